package com.drararix.replication.utility;

import java.awt.Desktop;
import java.net.URI;

/**
 * Opens the URL given as the first argument in the desktop's web browser.
 */
public class BrowserLauncher {

	public static void main(String[] args) {
		try {
			Desktop.getDesktop().browse(new URI(args[0]));
		} catch (Exception e) {
			System.err.println("Unable to open " + args[0] + ": " + e);
		}
	}
}
