package com.drararix.replication.frontend.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drararix.replication.common.Messages;
import com.drararix.replication.nodes.ReplicationServersNode;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Starts the console as its main method does, on a real display (run under Xvfb, e.g.
 * xvfb-run -a mvn test), and drives its tree and dialogs.
 */
class MainConsoleTest {

	private static Main main;

	@BeforeAll
	static void startConsole() throws Exception {
		// Keeps servers.xml and the other console files out of the real home folder, as long as
		// no earlier test in this JVM has loaded RepConstants.
		File home = Files.createTempDirectory("console-home").toFile();
		System.setProperty("user.home", home.getAbsolutePath());
		Main.main(new String[0]);
		for (int i = 0; i < 200 && main == null; i++) {
			for (Frame frame : Frame.getFrames()) {
				if (frame instanceof Main && frame.isShowing()) main = (Main) frame;
			}
			Thread.sleep(100);
		}
		assertNotNull(main, "the console window did not open");
	}

	@AfterAll
	static void closeConsole() throws Exception {
		// dispose, not exit(): exit() ends the JVM.
		SwingUtilities.invokeAndWait(() -> main.dispose());
	}

	@Test
	void treeShowsTheReplicationServersRootWithItsIcon() throws Exception {
		JTree tree = find(main, JTree.class);
		assertNotNull(tree);
		assertTrue(tree.isShowing());
		AtomicReference<Component> cell = new AtomicReference<Component>();
		SwingUtilities.invokeAndWait(() -> cell.set(tree.getCellRenderer().getTreeCellRendererComponent(tree,
				tree.getModel().getRoot(), true, true, false, 0, false)));
		assertTrue(tree.getModel().getRoot() instanceof ReplicationServersNode);
		assertEquals(Messages.getMessage("tree.replicationservernode", null), ((JLabel) cell.get()).getText());
		// The node's own icon, not the renderer's default folder icon.
		assertTrue(((ImageIcon) ((JLabel) cell.get()).getIcon()).getDescription().endsWith("/icons/server.png"));
		assertEquals(0, tree.getMinSelectionRow(), "the root is selected at start");
	}

	@Test
	void registeringASubscriptionServerWithoutUserShowsTheError() throws Exception {
		SwingUtilities.invokeLater(() -> new SubscriptionServerRegister(main, true).setVisible(true));
		JDialog dialog = waitForDialog("Register Subscription Server");
		// The dialog opens with host localhost, port 9052 and no user.
		SwingUtilities.invokeAndWait(() -> button(dialog, Messages.getString("reg_mgmt_button_register")).doClick());
		JDialog error = waitForDialog(dialog.getTitle() + "#message");
		assertEquals(Messages.getString("general.user_value_error"), find(error, JOptionPane.class).getMessage());
		SwingUtilities.invokeAndWait(() -> error.dispose());
		SwingUtilities.invokeAndWait(() -> dialog.dispose());
	}

	/**
	 * Waits for a showing dialog with this title; "title#message" asks for an option pane with
	 * that title.
	 */
	private static JDialog waitForDialog(String title) throws InterruptedException {
		boolean message = title.endsWith("#message");
		String wanted = message ? title.substring(0, title.length() - "#message".length()) : title;
		for (int i = 0; i < 100; i++) {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing() && wanted.equals(((JDialog) window).getTitle())
						&& (find((JDialog) window, JOptionPane.class) != null) == message) {
					return (JDialog) window;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog " + title);
	}

	private static JButton button(Container container, String text) {
		for (JButton button : findAll(container, JButton.class)) {
			if (text.equals(button.getText())) return button;
		}
		throw new AssertionError("no button " + text);
	}

	private static <T> T find(Container container, Class<T> type) {
		T[] all = findAll(container, type);
		return all.length > 0 ? all[0] : null;
	}

	@SuppressWarnings("unchecked")
	private static <T> T[] findAll(Container container, Class<T> type) {
		java.util.List<T> found = new java.util.ArrayList<T>();
		collect(container, type, found);
		return found.toArray((T[]) java.lang.reflect.Array.newInstance(type, 0));
	}

	private static <T> void collect(Container container, Class<T> type, java.util.List<T> found) {
		for (Component component : container.getComponents()) {
			if (type.isInstance(component)) found.add(type.cast(component));
			if (component instanceof Container) collect((Container) component, type, found);
		}
	}
}
