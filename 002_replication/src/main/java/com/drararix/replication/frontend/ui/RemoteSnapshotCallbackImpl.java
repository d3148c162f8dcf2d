package com.drararix.replication.frontend.ui;

import com.drararix.replication.remote.SnapshotCallback;

import java.rmi.RemoteException;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Receives the snapshot output lines the server sends while it takes a snapshot: the console
 * appends them to its text area, the command line client (no-argument constructor) prints them.
 */
@SuppressWarnings("serial")
public class RemoteSnapshotCallbackImpl extends UnicastRemoteObject implements SnapshotCallback {

	private final JTextArea outputArea;

	public RemoteSnapshotCallbackImpl() throws RemoteException {
		this.outputArea = null;
	}

	public RemoteSnapshotCallbackImpl(JTextArea outputArea) throws RemoteException {
		this.outputArea = outputArea;
	}

	public RemoteSnapshotCallbackImpl(JTextArea outputArea, int port) throws RemoteException {
		super(port);
		this.outputArea = outputArea;
	}

	public RemoteSnapshotCallbackImpl(JTextArea outputArea, int port, RMIClientSocketFactory csf,
			RMIServerSocketFactory ssf) throws RemoteException {
		super(port, csf, ssf);
		this.outputArea = outputArea;
	}

	public void snapShotOutput(final String line) throws RemoteException {
		if (outputArea == null) {
			System.out.println(line);
			return;
		}
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				outputArea.append(line + "\n");
				outputArea.setCaretPosition(outputArea.getDocument().getLength());
			}
		});
	}
}
