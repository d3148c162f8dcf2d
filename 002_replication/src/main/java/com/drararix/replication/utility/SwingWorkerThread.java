package com.drararix.replication.utility;

import java.awt.Component;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import com.drararix.replication.common.Messages;

/**
 * Runs doNonUILogic on a background thread and then, once it has finished normally,
 * doUIUpdateLogic on the event dispatch thread.
 */
public abstract class SwingWorkerThread {

	private final Component owner;

	/**
	 * @param owner the window that starts the work
	 */
	public SwingWorkerThread(Component owner) {
		this.owner = owner;
	}

	/**
	 * The slow part, such as remote calls; runs off the event dispatch thread.
	 */
	protected abstract void doNonUILogic() throws RuntimeException;

	/**
	 * Updates the components with the outcome of doNonUILogic; runs on the event dispatch thread.
	 */
	protected abstract void doUIUpdateLogic() throws RuntimeException;

	public void start() {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					doNonUILogic();
				} catch (final RuntimeException e) {
					e.printStackTrace();
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							JOptionPane.showMessageDialog(owner, e.toString(), Messages.getString("lb_error"), JOptionPane.ERROR_MESSAGE);
						}
					});
					return;
				}
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						doUIUpdateLogic();
					}
				});
			}
		});
		thread.setDaemon(true);
		thread.start();
	}
}
