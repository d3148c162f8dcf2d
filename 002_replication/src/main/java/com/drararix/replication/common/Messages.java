package com.drararix.replication.common;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of the replication server, the console and the command line client, read from the bundle
 * messages/Messages (frontend.ui.Main also reads that bundle directly).
 */
public class Messages {

	private static final String BUNDLE_NAME = "messages.Messages";

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	/**
	 * Returns the text of the key as it stands. A key that is not in the bundle is returned
	 * itself, since a few callers pass a ready MessageFormat text as the error code of a
	 * RepException.
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}

	/**
	 * Returns the text of the key with {0}, {1}... filled from args (null fills nothing).
	 */
	public static String getMessage(String key, Object[] args) {
		return new MessageFormat(getString(key)).format(args);
	}
}
