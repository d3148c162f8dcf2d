/*
 * Drives the replication console end to end against a running replication server process and two
 * new databases. The databases are named with the JVM's process id, so separate runs do not share
 * them. setUp gives both databases the same emp table but puts rows only in the first, starts the
 * server with the first database in its configuration, and opens the console. The single test then
 * works only through console actions: server registration, both masters, the publication,
 * synchronization and a conflict. It uses ConsoleJobsTest helpers that act on the shared static
 * main field, and tearDown undoes setUp's steps in reverse.
 */
package com.drararix.replication.frontend.ui;

import static com.drararix.replication.frontend.ui.ConsoleJobsTest.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drararix.replication.ReplicationServerProcess;
import com.drararix.replication.nodes.MMRGroupNode;
import com.drararix.replication.nodes.PublicationDatabaseNode;
import com.drararix.replication.nodes.PublicationNode;
import com.drararix.replication.nodes.PublicationServerNode;
import com.drararix.replication.nodes.ReplicationTreeModel;

import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * MMR through the console: the first master (the control database) gets a publication, a second
 * master is added by the add-database dialog with its initial snapshot, the publication is
 * synchronized, and one row changed on both masters shows in the Conflict History tab.
 * Shares ConsoleJobsTest's helpers and its Main field (run under Xvfb).
 */
class ConsoleMMRTest {

	private static final long PID = ProcessHandle.current().pid();
	/**
	 * The process id suffix keeps these names apart from databases left by another JVM running the
	 * same test.
	 */
	private static final String N1 = "gui_mmr1_" + PID;
	private static final String N2 = "gui_mmr2_" + PID;
	private static final String EMP_DDL = "CREATE TABLE public.emp (id INT PRIMARY KEY, name VARCHAR(40))";
	/**
	 * Each row is read back as one string, so row (1, 'a') becomes "1a", and ORDER BY id lets the
	 * lists from the two masters be compared with equals.
	 */
	private static final String EMP = "SELECT id || name FROM public.emp ORDER BY id";

	private static ReplicationServerProcess pub;

	@BeforeAll
	static void setUp() throws Exception {
		// Drops any leftovers first, so the CREATE DATABASE statements below do not fail on names
		// that already exist.
		ReplicationServerProcess.dropDatabases(N1, N2);
		ReplicationServerProcess.sql("postgres", "CREATE DATABASE " + N1, "CREATE DATABASE " + N2);
		// N2 gets the table but no rows; its rows are checked later to have arrived by the initial
		// snapshot.
		ReplicationServerProcess.sql(N2, EMP_DDL);
		ReplicationServerProcess.sql(N1, EMP_DDL,
				"INSERT INTO public.emp VALUES (1, 'a'), (2, 'b')");
		File home = Files.createTempDirectory("console-mmr").toFile();
		ReplicationServerProcess.writeReplConf(home, N1);
		pub = new ReplicationServerProcess("pubserver", home);
		pub.start();
		// Set before Main.main runs, so the console started next sees the temporary directory as
		// its home.
		System.setProperty("user.home", home.getAbsolutePath());
		// Clearing the tree and main makes the wait loop below find only the window this setup
		// opens.
		clearTree();
		main = null;
		Main.main(new String[0]);
		// Main.main may return before its window shows, so this polls up to 200 times at 100 ms,
		// about 20 seconds, for a showing Main frame.
		for (int i = 0; i < 200 && main == null; i++) {
			for (Frame frame : Frame.getFrames()) {
				if (frame instanceof Main && frame.isShowing()) main = (Main) frame;
			}
			Thread.sleep(100);
		}
		assertNotNull(main, "the console window did not open");
	}

	@AfterAll
	static void tearDown() throws Exception {
		// invokeAndWait makes sure the window is disposed on the EDT before the shared tree is
		// cleared.
		if (main != null) SwingUtilities.invokeAndWait(() -> main.dispose());
		main = null;
		clearTree();
		// The null check covers a setUp that failed before the server process was assigned.
		if (pub != null) pub.stop();
		ReplicationServerProcess.dropDatabases(N1, N2);
	}

	/** The tree model is one per JVM: another console test's nodes go. */
	private static void clearTree() throws Exception {
		// The model is changed on the EDT, and reload makes any tree view drop the removed nodes.
		onEdt(() -> {
			((DefaultMutableTreeNode) ReplicationTreeModel.getInstance().getRoot()).removeAllChildren();
			ReplicationTreeModel.getInstance().reload();
		});
	}

	@Test
	void secondMasterSynchronizeAndAConflictInTheConflictHistoryTab() throws Exception {
		action("registerPublicationServer");
		JDialog d = waitFor(PublicationServerRegister.class);
		fillServer(d, pub.port);
		click(d, "butReg");
		assertTrue(message().contains("loopback"));
		PublicationServerNode pubSvr = waitForNode(PublicationServerNode.class, n -> true);
		// The group is searched for under this server node only, not under any server left in the
		// tree.
		MMRGroupNode group = waitForNode(MMRGroupNode.class, n -> n.getParent() == pubSvr);
		// The console selects the new server node itself once it has loaded it.
		Thread.sleep(2000);

		select(group);
		action("addPublicationDB");
		d = waitFor(PubDatabaseAddDialog.class);
		fillDatabase(d, N1, "edbURLOptionTxt");
		click(d, "triggerRB");
		click(d, "buttonSave");
		PublicationDatabaseNode mdn = waitForNode(PublicationDatabaseNode.class, n -> n.getParent() == group);

		select(mdn);
		action("createPublication");
		d = waitFor(CreatePublicationForm.class);
		set(d, "tfName", "mpub");
		JTable tables = (JTable) get(d, "tablesTable");
		// The table list fills in after the form opens, so this waits up to 10 seconds for rows.
		for (int i = 0; i < 100 && tables.getRowCount() == 0; i++) Thread.sleep(100);
		onEdt(() -> {
			for (int i = 0; i < tables.getRowCount(); i++) {
				// Ticks column 0 only on rows whose last column ends with "emp", so only that
				// table is published.
				if (String.valueOf(tables.getValueAt(i, tables.getColumnCount() - 1)).endsWith("emp")) tables.setValueAt(Boolean.TRUE, i, 0);
			}
		});
		click(d, "btnOK");
		assertEquals("Publication mpub created.", message());
		waitForNode(PublicationNode.class, n -> n.getParent() == mdn);

		// The second master holds the table empty: its shadow table and triggers are made (not
		// copied from the first master) and its rows come by the dialog's initial snapshot.
		select(group);
		action("addPublicationDB");
		d = waitFor(PubDatabaseAddDialog.class);
		fillDatabase(d, N2, "edbURLOptionTxt");
		click(d, "cbReplicateDDL");
		click(d, "cbInitailSnapshot");
		shot("mmr-1-addnode");
		click(d, "buttonSave");
		// The n != mdn check tells the second master's node apart from the first one under the
		// same group.
		PublicationDatabaseNode node2 = waitForNode(PublicationDatabaseNode.class, n -> n.getParent() == group && n != mdn);
		// Polls up to 300 times at 100 ms, about 30 seconds, until the snapshot has copied N1's
		// rows; safeRows keeps the loop going if N2 cannot be read yet.
		for (int i = 0; i < 300 && !rows(N1, EMP).equals(safeRows(N2)); i++) Thread.sleep(100);
		assertEquals(rows(N1, EMP), rows(N2, EMP));
		// With a snapshot the dialog stays open on its output until Close.
		click(d, "buttonCancel");
		expandAll();
		shot("mmr-2-tree");

		// This row exists only on the second master, so seeing "3c" on N1 after synchronizing
		// shows the change went from N2 to N1.
		ReplicationServerProcess.sql(N2, "INSERT INTO public.emp VALUES (3, 'c')");
		synchronize(mdn);
		assertEquals(List.of("1a", "2b", "3c"), rows(N1, EMP));

		ReplicationServerProcess.sql(N1, "UPDATE public.emp SET name = 'first' WHERE id = 1");
		// The pause gives N1's update the earlier timestamp; the asserts below expect Earliest
		// Timestamp to resolve for N1, so N2 ends with "1first".
		Thread.sleep(200);
		ReplicationServerProcess.sql(N2, "UPDATE public.emp SET name = 'second' WHERE id = 1");
		synchronize(mdn);
		assertEquals(List.of("1first", "2b", "3c"), rows(N2, EMP));

		select(waitForNode(PublicationNode.class, n -> n.getParent() == mdn));
		JTabbedPane tabs = (JTabbedPane) get(main, "tabbedPane");
		onEdt(() -> {
			// The Conflict History tab is found by its title rather than a fixed index.
			for (int i = 0; i < tabs.getTabCount(); i++) if (tabs.getTitleAt(i).contains("Conflict")) tabs.setSelectedIndex(i);
		});
		click(main, "conflictRefreshBtn");
		JTable conflicts = (JTable) get(main, "fourthPanelTable");
		// Waits up to 10 seconds for the refresh to fill the table's model.
		for (int i = 0; i < 100 && conflicts.getModel().getRowCount() == 0; i++) Thread.sleep(100);
		shot("mmr-3-conflicts");
		assertEquals(1, conflicts.getModel().getRowCount());
		StringBuilder row = new StringBuilder();
		// Joins every column of the first conflict row with '|' so the asserts can match table,
		// both masters and conflict type at the start, and status, strategy and winner later in
		// the row.
		for (int c = 0; c < conflicts.getModel().getColumnCount(); c++) row.append(conflicts.getModel().getValueAt(0, c)).append('|');
		System.out.println("[conflict] " + row);
		assertTrue(row.toString().startsWith("public.emp|127.0.0.1:5432:" + N1 + "|127.0.0.1:5432:" + N2 + "|Update Update Conflict|"), row.toString());
		assertTrue(row.toString().contains("|Resolved|Earliest Timestamp|127.0.0.1:5432:" + N1 + "|"), row.toString());
	}

	/**
	 * An empty list on any failure lets the snapshot wait loop keep polling instead of ending the
	 * test early.
	 */
	private static List<String> safeRows(String db) {
		try {
			return rows(db, EMP);
		} catch (Exception e) {
			return List.of();
		}
	}

	/**
	 * Selects the publication under the given master, runs Synchronize from its form, requires the
	 * success message, then disposes the form on the EDT before returning.
	 */
	private static void synchronize(PublicationDatabaseNode mdn) throws Exception {
		select(waitForNode(PublicationNode.class, n -> n.getParent() == mdn));
		action("doSynchronize");
		JDialog s = waitFor(SynchronizeSubscriptionForm.class);
		click(s, "btnSynchronize");
		assertEquals("Synchronization completed successfully.", message());
		onEdt(() -> s.dispose());
	}
}
