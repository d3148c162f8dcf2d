/*
 * Drives the Swing replication console in-process against real publication and subscription
 * servers running as child processes. setUp makes the databases, starts the servers, points
 * user.home at a temp directory and waits for Main's window. The ordered tests then call Main's
 * private action methods by reflection, fill the dialogs' private fields, click their buttons and
 * answer the message boxes that follow. The helpers share one pattern: start the work with
 * invokeLater so a modal dialog cannot block the test thread, then poll the open windows or the
 * ReplicationTreeModel every 100 ms until the expected dialog, message box or node appears. Each
 * test relies on the tree, servers and metadata left by the ones before it.
 */
package com.drararix.replication.frontend.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drararix.replication.ReplicationServerProcess;
import com.drararix.replication.nodes.PublicationDatabaseNode;
import com.drararix.replication.nodes.PublicationNode;
import com.drararix.replication.nodes.PublicationServerNode;
import com.drararix.replication.nodes.ReplicationTreeModel;
import com.drararix.replication.nodes.SMRGroupNode;
import com.drararix.replication.nodes.SubscriptionDatabaseNode;
import com.drararix.replication.nodes.SubscriptionNode;
import com.drararix.replication.nodes.SubscriptionServerNode;
import com.drararix.replication.security.DESEncrypter;
import com.drararix.replication.utility.SwingWorkerThread;

import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Enumeration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The console's jobs against a publication and a subscription server started in child JVMs
 * and PostgreSQL databases made here, each through Main's own action and its dialog (run under
 * Xvfb, e.g. xvfb-run -a mvn test).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ConsoleJobsTest {

	private static final long PID = ProcessHandle.current().pid();
	private static final String PUBDB = "gui_pub_" + PID;
	private static final String SUBDB = "gui_sub_" + PID;

	private static File home;
	private static ReplicationServerProcess pub;
	private static ReplicationServerProcess sub;
	/**
	 * Set once by setUp from the open frames; read by the action helpers and by reflection on its
	 * private fields.
	 */
	static Main main;
	/**
	 * Numbers the screenshots taken at each message box.
	 */
	private static int messages;

	@BeforeAll
	static void setUp() throws Exception {
		ReplicationServerProcess.dropDatabases(PUBDB, SUBDB);
		ReplicationServerProcess.sql("postgres", "CREATE DATABASE " + PUBDB, "CREATE DATABASE " + SUBDB);
		ReplicationServerProcess.sql(PUBDB, "CREATE TABLE public.emp (id INT PRIMARY KEY, name VARCHAR(40))",
				"CREATE TABLE public.dept (id INT PRIMARY KEY, dname VARCHAR(40))",
				"INSERT INTO public.emp VALUES (1, 'a'), (2, 'b')");
		home = Files.createTempDirectory("console-jobs").toFile();
		ReplicationServerProcess.writeReplConf(home, PUBDB);
		pub = new ReplicationServerProcess("pubserver", home);
		sub = new ReplicationServerProcess("subserver", home);
		pub.start();
		sub.start();
		// Set before Main starts, so anything the console keeps under the user's home goes to the
		// temp directory.
		System.setProperty("user.home", home.getAbsolutePath());
		Main.main(new String[0]);
		// Waits up to 20 s (200 × 100 ms) for a showing Main frame.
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
		if (main != null) SwingUtilities.invokeAndWait(() -> main.dispose());
		if (sub != null) sub.stop();
		if (pub != null) pub.stop();
		ReplicationServerProcess.dropDatabases(PUBDB, SUBDB);
	}

	@Test
	@Order(0)
	void treeShowsTheReplicationServersRootWithItsIcon() throws Exception {
		JTree tree = (JTree) get(main, "replicationTree");
		assertTrue(tree.isShowing());
		AtomicReference<java.awt.Component> cell = new AtomicReference<java.awt.Component>();
		// Renders the root cell on the event thread as selected and focused, so the test can read
		// the label's text and icon.
		onEdt(() -> cell.set(tree.getCellRenderer().getTreeCellRendererComponent(tree,
				tree.getModel().getRoot(), true, true, false, 0, false)));
		assertTrue(tree.getModel().getRoot() instanceof com.drararix.replication.nodes.ReplicationServersNode);
		assertEquals(com.drararix.replication.common.Messages.getMessage("tree.replicationservernode", null), ((javax.swing.JLabel) cell.get()).getText());
		// The node's own icon, not the renderer's default folder icon.
		assertTrue(((javax.swing.ImageIcon) ((javax.swing.JLabel) cell.get()).getIcon()).getDescription().endsWith("/icons/server.png"));
		assertEquals(0, tree.getMinSelectionRow(), "the root is selected at start");
	}

	@Test
	@Order(1)
	void registerServersAddDatabasesCreatePublicationAndSubscription() throws Exception {
		// action() returns at once; waitFor then polls for the dialog that the action opens.
		action("registerPublicationServer");
		JDialog d = waitFor(PublicationServerRegister.class);
		fillServer(d, pub.port);
		click(d, "butReg");
		assertTrue(message().contains("loopback"));
		// A predicate that is always true takes the first node of the class in breadth-first
		// order.
		PublicationServerNode pubSvr = waitForNode(PublicationServerNode.class, n -> true);

		action("registerSubscriptionServer");
		d = waitFor(SubscriptionServerRegister.class);
		fillServer(d, sub.port);
		click(d, "butReg");
		assertTrue(message().contains("loopback"));
		SubscriptionServerNode subSvr = waitForNode(SubscriptionServerNode.class, n -> true);

		// addPublicationDB acts on the selected node, which here is the SMR group under this
		// publication server.
		select(waitForNode(SMRGroupNode.class, n -> n.getParent() == pubSvr));
		action("addPublicationDB");
		d = waitFor(PubDatabaseAddDialog.class);
		// The field for URL options has a different name in each of the two add dialogs, hence the
		// parameter.
		fillDatabase(d, PUBDB, "edbURLOptionTxt");
		// The trigger choice is what later gives public.emp the replication trigger that the
		// validation case renames.
		click(d, "triggerRB");
		click(d, "buttonSave");
		PublicationDatabaseNode pubDB = waitForNode(PublicationDatabaseNode.class, n -> true);
		shot("1-pubdb");

		select(pubDB);
		action("createPublication");
		d = waitFor(CreatePublicationForm.class);
		set(d, "tfName", "pub1");
		click(d, "rbTransactional");
		javax.swing.JTable tables = (javax.swing.JTable) get(d, "tablesTable");
		// The table list loads in the background; this waits up to 10 s for its rows.
		for (int i = 0; i < 100 && tables.getRowCount() == 0; i++) Thread.sleep(100);
		onEdt(() -> {
			for (int i = 0; i < tables.getRowCount(); i++) {
				// The last column holds the table name and column 0 holds the tick; only tables
				// ending in emp are ticked.
				if (String.valueOf(tables.getValueAt(i, tables.getColumnCount() - 1)).endsWith("emp")) tables.setValueAt(Boolean.TRUE, i, 0);
			}
		});
		shot("2-createpub");
		click(d, "btnOK");
		assertEquals("Publication pub1 created.", message());
		PublicationNode pubNode = waitForNode(PublicationNode.class, n -> n.getParent() == pubDB);

		select(subSvr);
		action("addSubscriptionDB");
		d = waitFor(SubDatabaseAddDialog.class);
		fillDatabase(d, SUBDB, "edbUrlOptionsTxt");
		click(d, "buttonSave");
		SubscriptionDatabaseNode subDB = waitForNode(SubscriptionDatabaseNode.class, n -> true);

		select(subDB);
		action("createSubscription");
		d = waitFor(CreateSubscriptionForm.class);
		set(d, "tbSubscriptioName", "sub1");
		set(d, "tbMgmtServerHost", "127.0.0.1");
		set(d, "tbMgmtServerPort", String.valueOf(pub.port));
		set(d, "txtUser", "admin");
		set(d, "txtPassword", "adminpw");
		// Loading asks the publication server for its publication names; the combo box is polled
		// until they arrive.
		click(d, "btnLoad");
		JComboBox<?> pubs = (JComboBox<?>) get(d, "cbPubNames");
		for (int i = 0; i < 100 && pubs.getItemCount() == 0; i++) Thread.sleep(100);
		onEdt(() -> pubs.setSelectedItem("pub1"));
		click(d, "btnCreate");
		SubscriptionNode subNode = waitForNode(SubscriptionNode.class, n -> n.getParent() == subDB);
		// The form adds the node before its message box shows: answer that box before the next case.
		for (int i = 0; i < 100 && d.isDisplayable(); i++) {
			waitForNode(SubscriptionNode.class, n -> true);
			Thread.sleep(100);
		}
		expandAll();
		shot("3-tree");
		assertTrue(pubNode.getParent() == pubDB);
	}

	@Test
	@Order(2)
	void snapshotThenSynchronizeChangedRows() throws Exception {
		SubscriptionNode subNode = waitForNode(SubscriptionNode.class, n -> true);
		select(subNode);
		action("takeSnapshot");
		JDialog d = waitFor(SnapshotSubscriptionForm.class);
		click(d, "btnTakeSnapshot");
		assertEquals("Snapshot completed successfully.", message());
		shot("4-snapshot");
		// Disposed explicitly after success, so the next selection does not find this form still
		// open.
		onEdt(() -> d.dispose());

		ReplicationServerProcess.sql(PUBDB, "INSERT INTO public.emp VALUES (3, 'c')", "UPDATE public.emp SET name = 'aa' WHERE id = 1");
		select(subNode);
		action("doSynchronize");
		JDialog s = waitFor(SynchronizeSubscriptionForm.class);
		click(s, "btnSynchronize");
		assertEquals("Synchronization completed successfully.", message());
		shot("5-synchronize");
		onEdt(() -> s.dispose());
		// id || name joins the two columns without a separator, so row 1 reads 1aa.
		assertEquals(java.util.List.of("1aa", "2b", "3c"), rows(SUBDB, "SELECT id || name FROM public.emp ORDER BY id"));
	}

	/**
	 * Unlike ReplicationServerProcess.rows, this returns only the first column of each row.
	 */
	static java.util.List<String> rows(String db, String query) throws Exception {
		java.util.List<String> rows = new java.util.ArrayList<String>();
		try (java.sql.Connection c = java.sql.DriverManager.getConnection(ReplicationServerProcess.PG_URL + db, "postgres", "");
				java.sql.ResultSet rs = c.createStatement().executeQuery(query)) {
			while (rs.next()) rows.add(rs.getString(1));
		}
		return rows;
	}

	@Test
	@Order(3)
	void scheduleSynchronizeAndViewHistory() throws Exception {
		SubscriptionNode subNode = waitForNode(SubscriptionNode.class, n -> true);
		select(subNode);
		action("addSubSchedule");
		JDialog w = waitFor(SchedulerWizardForm.class);
		// These choose a synchronize schedule that runs continuously; the third Next is the Finish
		// step.
		click(w, "jrSync");
		click(w, "jrContinously");
		click(w, "nextButton");
		click(w, "nextButton");
		shot("6-schedule-summary");
		click(w, "nextButton");
		// Finish closes the wizard without a message when the schedule is made.
		for (int i = 0; i < 100 && w.isShowing(); i++) Thread.sleep(100);
		assertTrue(!w.isShowing());
		// Selecting another node and then the subscription again reloads its tabs, so the general
		// table shows the new schedule.
		select(waitForNode(SubscriptionDatabaseNode.class, n -> true));
		select(subNode);
		Thread.sleep(2000);
		shot("7-scheduled");
		javax.swing.JTable general = (javax.swing.JTable) get(main, "firstPanelTable");
		// "Not available" before the schedule, its next run time after.
		assertTrue(String.valueOf(general.getValueAt(general.getRowCount() - 1, 1)).startsWith("20"));

		// This is the publication under the publication database, not the one shown under the
		// subscription.
		select(waitForNode(PublicationNode.class, n -> n.getParent() instanceof PublicationDatabaseNode));
		javax.swing.JTabbedPane tabs = (javax.swing.JTabbedPane) get(main, "tabbedPane");
		// Gives the History tab time to load the snapshot and synchronize runs.
		Thread.sleep(6000);
		onEdt(() -> {
			for (int i = 0; i < tabs.getTabCount(); i++) if (tabs.getTitleAt(i).contains("History")) tabs.setSelectedIndex(i);
		});
		Thread.sleep(1000);
		shot("8-history");
		javax.swing.JTable history = (javax.swing.JTable) get(main, "thirdPanelTable");
		// The snapshot and the synchronize runs.
		assertTrue(history.getRowCount() >= 2);
		// The snapshot, as the oldest run, is listed last.
		assertEquals("Snapshot", history.getValueAt(history.getRowCount() - 1, history.getColumnCount() - 1));

		// The table's history has a view button for the synchronize run; the publication above it,
		// selected next, leaves that table in its History tab, where the button does nothing.
		PublicationNode subPub = waitForNode(PublicationNode.class, n -> n.getParent() instanceof SubscriptionNode);
		select(waitForNode(com.drararix.replication.nodes.TableNode.class, n -> n.getParent() == subPub));
		AtomicReference<AbstractButton> view = new AtomicReference<AbstractButton>();
		// Polls the model, not the view, for up to 10 s until column 4 holds a view button.
		for (int i = 0; i < 100 && view.get() == null; i++) {
			onEdt(() -> {
				for (int r = 0; r < history.getModel().getRowCount(); r++)
					if (history.getModel().getValueAt(r, 4) instanceof AbstractButton) view.set((AbstractButton) history.getModel().getValueAt(r, 4));
			});
			Thread.sleep(100);
		}
		assertNotNull(view.get());
		select(subPub);
		onEdt(() -> {
			for (int i = 0; i < tabs.getTabCount(); i++) if (tabs.getTitleAt(i).contains("History")) tabs.setSelectedIndex(i);
		});
		// invokeAndWait rethrows anything the click throws, which fails the test; nothing else is
		// checked.
		onEdt(() -> view.get().doClick());
	}

	@Test
	@Order(4)
	void addAndRemoveTablesAndSetAFilter() throws Exception {
		PublicationNode pubNode = waitForNode(PublicationNode.class, n -> n.getParent() instanceof PublicationDatabaseNode);
		select(pubNode);
		action("addTablesIntoPublication");
		JDialog d = waitFor(AddTablesIntoPublicationDialog.class);
		javax.swing.JTable tables = (javax.swing.JTable) get(d, "tblAvailableTables");
		for (int i = 0; i < 100 && tables.getRowCount() == 0; i++) Thread.sleep(100);
		// Ticks the first listed table; the tree wait after the add expects that table to be dept.
		onEdt(() -> tables.getModel().setValueAt(Boolean.TRUE, 0, 0));
		shot("9-addtables");
		click(d, "btnAddTables");
		assertEquals("The selected tables have been added to the publication.", message());
		// The refresh puts new publication nodes in the tree.
		waitForNode(com.drararix.replication.nodes.TableNode.class, n -> n.getParent() instanceof PublicationNode && n.toString().endsWith("dept"));
		// Fetched again because the refresh has replaced the earlier publication node.
		PublicationNode pubNode2 = waitForNode(PublicationNode.class, n -> n.getParent() instanceof PublicationDatabaseNode);
		select(pubNode2);
		action("removeTablesFromPublication");
		d = waitFor(RemoveTablesFromPublicationDialog.class);
		javax.swing.JTable drop = (javax.swing.JTable) get(d, "tblAvailableTables");
		for (int i = 0; i < 100 && drop.getRowCount() == 0; i++) Thread.sleep(100);
		onEdt(() -> {
			for (int i = 0; i < drop.getRowCount(); i++)
				if (String.valueOf(drop.getModel().getValueAt(i, drop.getColumnCount() - 1)).endsWith("dept")) drop.getModel().setValueAt(Boolean.TRUE, i, 0);
		});
		shot("10-removetables");
		click(d, "btnRemove");
		// The first box is the confirmation and the second the result; message() answers each one
		// OK / Yes.
		assertEquals("Do you really want to remove selected tables?", message());
		assertEquals("The selected tables have been removed from the publication.", message());

		select(waitForNode(PublicationNode.class, n -> n.getParent() instanceof PublicationDatabaseNode));
		// The filter editor is the create form opened in update mode.
		actionEvt("updateFiltersPopMenuItemActionPerformed");
		JDialog f = waitFor(CreatePublicationForm.class);
		// Gives the form time to load the publication before a filter row is added.
		Thread.sleep(2000);
		click(f, "btnAddFilter");
		Thread.sleep(500);
		// Row 0 is the row the click added, with its table, filter name and clause columns.
		javax.swing.table.DefaultTableModel filters = (javax.swing.table.DefaultTableModel) get(f, "filterModel");
		onEdt(() -> {
			filters.setValueAt("public.emp", 0, 0);
			filters.setValueAt("low_ids", 0, 1);
			filters.setValueAt("id < 100", 0, 2);
		});
		shot("11-filter");
		click(f, "btnOK");
		assertEquals("Publication updated.", message());
		// The new filter must be stored in the publication's metadata.
		assertEquals(java.util.List.of("low_ids|id < 100"), rows(PUBDB, "SELECT filter_name || '|' || filter_clause FROM _edb_replicator_pub.xdb_publication_filter"));
		expandAll();
		shot("12-tree");

		// A publication whose check fails is reported, not taken as in sync.
		String trigger = rows(PUBDB, "SELECT tgname FROM pg_trigger WHERE tgrelid = 'public.emp'::regclass AND NOT tgisinternal LIMIT 1").get(0);
		ReplicationServerProcess.sql(PUBDB, "ALTER TRIGGER " + trigger + " ON public.emp RENAME TO gone");
		select(waitForNode(PublicationDatabaseNode.class, n -> true));
		action("validatePublicationDatabaseSource");
		String m = message();
		// Restored before the assertion, so later cases keep a working trigger even if the
		// assertion fails.
		ReplicationServerProcess.sql(PUBDB, "ALTER TRIGGER gone ON public.emp RENAME TO " + trigger);
		assertTrue(m.endsWith("A replication trigger of a published table is missing."), m);
	}

	@Test
	@Order(5)
	void removeTheSubscriptionAndThePublication() throws Exception {
		select(waitForNode(SubscriptionNode.class, n -> true));
		action("removeSubscription");
		// waitForNoNode then answers whatever further boxes the removal shows.
		assertEquals("Are you sure you want to remove subscription sub1?", message());
		waitForNoNode(SubscriptionNode.class);
		shot("13-sub-removed");
		select(waitForNode(PublicationNode.class, n -> n.getParent() instanceof PublicationDatabaseNode));
		action("removePublication");
		assertEquals("Are you sure you want to remove publication pub1?", message());
		waitForNoNode(PublicationNode.class);
		shot("14-pub-removed");

		// A subscription whose publication was removed with -force goes on the retry the console offers.
		String pubDB = String.valueOf(waitForNode(PublicationDatabaseNode.class, n -> true).getPubDBId());
		String subDB = String.valueOf(waitForNode(SubscriptionDatabaseNode.class, n -> true).getSubDBId());
		ReplicationServerProcess.sql(PUBDB, "CREATE TABLE public.loc (id INT PRIMARY KEY)");
		// Sets up pub2 and sub2 through the CLI; removing pub2 with -force then leaves sub2
		// pointing at a publication that no longer exists.
		ReplicationServerProcess.ok(home, "-createpub", "pub2", "-repsvrfile", pub.svrFile(), "-pubdbid", pubDB, "-reptype", "t", "-tables", "public.loc");
		ReplicationServerProcess.ok(home, "-createsub", "sub2", "-subsvrfile", sub.svrFile(), "-pubsvrfile", pub.svrFile(), "-subdbid", subDB, "-pubname", "pub2");
		ReplicationServerProcess.ok(home, "-removepub", "pub2", "-repsvrfile", pub.svrFile(), "-force");
		// Refreshed so that the tree shows sub2, which the CLI made outside the console.
		action("refresh");
		select(waitForNode(SubscriptionNode.class, n -> true));
		action("removeSubscription");
		assertEquals("Are you sure you want to remove subscription sub2?", message());
		String m = message();
		assertTrue(m.startsWith("Subscription 'sub2' could not be removed cleanly."), m);
		waitForNoNode(SubscriptionNode.class);
	}

	/**
	 * Polls for up to 30 s until no node of the class is left in the tree, answering message boxes
	 * as they show.
	 */
	private static void waitForNoNode(Class<?> type) throws Exception {
		for (int i = 0; i < 300; i++) {
			boolean found = false;
			Enumeration<?> e = ((DefaultMutableTreeNode) ReplicationTreeModel.getInstance().getRoot()).breadthFirstEnumeration();
			while (e.hasMoreElements()) found |= type.isInstance(e.nextElement());
			if (!found) return;
			for (Window w : Window.getWindows()) {
				JOptionPane pane = w instanceof JDialog && w.isShowing() ? find((JDialog) w) : null;
				if (pane != null) {
					System.out.println("[message] " + pane.getMessage());
					answer(pane);
				}
			}
			Thread.sleep(100);
		}
		shot("still-" + type.getSimpleName());
		throw new AssertionError("still a tree node " + type.getSimpleName());
	}

	@Test
	@Order(6)
	void fontPreferencesAboutAndTheErrorsTheDialogsCheck() throws Exception {
		// An empty user: the register dialog opens with no user.
		action("registerSubscriptionServer");
		JDialog reg = waitFor(SubscriptionServerRegister.class);
		click(reg, "butReg");
		// The register dialog checks for a missing user before it contacts the server.
		assertEquals(com.drararix.replication.common.Messages.getString("general.user_value_error"), message());
		onEdt(() -> reg.dispose());

		actionEvt("optionsMenuActionPerformed");
		JDialog font = waitFor(FontPreferencesDialog.class);
		shot("15-font");
		click(font, "btnFontOk");
		for (int i = 0; i < 50 && font.isShowing(); i++) Thread.sleep(100);
		assertTrue(!font.isShowing());
		// A current size that the size list lacks leaves no size selected: OK keeps that size.
		actionEvt("optionsMenuActionPerformed");
		JDialog font2 = waitFor(FontPreferencesDialog.class);
		javax.swing.JList<?> sizes = (javax.swing.JList<?>) get(font2, "lstSize");
		onEdt(() -> sizes.clearSelection());
		click(font2, "btnFontOk");
		for (int i = 0; i < 50 && font2.isShowing(); i++) Thread.sleep(100);
		assertTrue(!font2.isShowing());
		// OK with no size selected must save the size the dialog opened with, which the button's
		// font also shows.
		assertEquals(((AbstractButton) get(font2, "btnFontOk")).getFont().getSize(), Main.loadFontSetting().getSize());
		// Its own main opens it with no parent.
		onEdt(() -> FontPreferencesDialog.main(new String[0]));
		JDialog alone = waitFor(FontPreferencesDialog.class);
		click(alone, "btnFontCamcel");
		for (int i = 0; i < 50 && alone.isShowing(); i++) Thread.sleep(100);
		assertTrue(!alone.isShowing());
		actionEvt("aboutMenuItemActionPerformed");
		JDialog about = waitFor(AboutReplicatorApplication.class);
		shot("16-about");
		click(about, "btnOK");

		// The server's update dialog: another database type shows its own panel, with the list.
		select(waitForNode(SubscriptionServerNode.class, n -> true));
		action("updateSubscriptionDB");
		JDialog upd = waitFor(SubDatabaseUpdateDialog.class);
		Thread.sleep(500);
		JComboBox<?> types = (JComboBox<?>) get(upd, "dbmsTypeComboBox");
		// Switches the database type; index 2 only needs to differ from the one the dialog opens
		// with.
		onEdt(() -> types.setSelectedIndex(2));
		click(upd, "buttonTestConn");
		// The test's own result, not an error box.
		String m = message();
		assertTrue(m.equals(com.drararix.replication.common.Messages.getString("db_conn_test_pass"))
				|| m.startsWith(com.drararix.replication.common.Messages.getString("db_conn_test_fail")), m);
		onEdt(() -> upd.dispose());

		// The subscription server stays stopped for the remaining cases, which expect its
		// connection error.
		sub.stop();
		select(waitForNode(SubscriptionServerNode.class, n -> true));
		shot("17-subserver-down");
		action("refresh");
		assertEquals("Unable to connect to the subscription server.", message());
	}

	@Test
	@Order(7)
	void updatingAServerKeepsItsSavedLogin() throws Exception {
		PublicationServerNode pubSvr = waitForNode(PublicationServerNode.class, n -> true);
		// The first pass ticks the box; the second checks that it opens ticked and still saves the
		// login.
		for (boolean tick : new boolean[] {true, false}) {
			select(pubSvr);
			action("updatePublicationServer");
			Window u = waitFor(PublicationServerUpdate.class);
			set(u, "txtPassword", "adminpw");
			// The first update ticks "save login"; the second leaves the box as it opens.
			if (tick) click(u, "cbSaveLoginInfo");
			else assertTrue(((AbstractButton) get(u, "cbSaveLoginInfo")).isSelected(), "the box shows the saved setting");
			click(u, "butReg");
			// The stopped subscription server of the case before may still be reported first.
			String m = message();
			// A box left over from the stopped subscription server is skipped to reach the
			// registration's own message.
			if (m.startsWith("Unable to connect to the subscription server")) m = message();
			assertTrue(m.contains("loopback"), m);
			for (int i = 0; i < 100 && u.isShowing(); i++) Thread.sleep(100);
			assertTrue(!u.isShowing());
			// After both passes the saved login must still be allowed.
			assertTrue(pubSvr.isInfoSaveAllowed());
		}
	}

	@Test
	@Order(8)
	void refreshKeepsTheGroupsOfEachPublicationServer() throws Exception {
		// The same server registered once more: two publication servers.
		action("registerPublicationServer");
		JDialog d = waitFor(PublicationServerRegister.class);
		fillServer(d, pub.port);
		click(d, "butReg");
		assertTrue(message().contains("loopback"));
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) ReplicationTreeModel.getInstance().getRoot();
		// Waits for three root children: two publication servers and the subscription server.
		for (int i = 0; i < 100 && root.getChildCount() < 3; i++) Thread.sleep(100);
		// The refresh ends by selecting that row again: its tab loader reports the stopped server.
		select(waitForNode(SubscriptionServerNode.class, n -> true));
		action("refresh");
		// The subscription server stopped in a case before.
		assertEquals("Unable to connect to the subscription server.", message());
		Thread.sleep(3000);
		// The refresh must rebuild the same three servers, each publication server with an SMR
		// group first and an MMR group second.
		assertEquals(3, root.getChildCount());
		for (int i = 0; i < root.getChildCount(); i++) {
			if (!(root.getChildAt(i) instanceof PublicationServerNode)) continue;
			assertTrue(root.getChildAt(i).getChildAt(0) instanceof SMRGroupNode);
			assertTrue(root.getChildAt(i).getChildAt(1) instanceof com.drararix.replication.nodes.MMRGroupNode);
		}
	}

	@Test
	@Order(9)
	void registeringAServerSetToAESSendsThePasswordInItsCipher() throws Exception {
		File aesHome = Files.createTempDirectory("console-aes").toFile();
		ReplicationServerProcess.writeReplConf(aesHome, PUBDB);
		File conf = new File(aesHome, "conf/edb-repl.conf");
		DESEncrypter aes = DESEncrypter.getInstance("AES-SHA256");
		// Replaces the default encrypted passwords in the copied configuration with their
		// AES-SHA256 ciphers.
		Files.writeString(conf.toPath(), Files.readString(conf.toPath())
				.replace(ReplicationServerProcess.ENC_DB_PASSWORD, aes.encrypt("postgres"))
				.replace(ReplicationServerProcess.ENC_ADMIN_PASSWORD, aes.encrypt("adminpw")));
		ReplicationServerProcess aesSub = new ReplicationServerProcess("subserver", aesHome);
		// Appended before start, so the new server reads the setting at startup.
		Files.writeString(new File(aesHome, "etc/xdb_subserver.conf").toPath(), "passwordEncryptionMethod=AES-SHA256\n",
				StandardOpenOption.APPEND);
		aesSub.start();
		try {
			action("registerSubscriptionServer");
			JDialog d = waitFor(SubscriptionServerRegister.class);
			fillServer(d, aesSub.port);
			click(d, "butReg");
			assertTrue(message().contains("loopback"));
			// Encrypted with the default DES-MD5, the login was refused as "Invalid User name/password".
			waitForNode(SubscriptionServerNode.class, n -> n.getPort().equals(String.valueOf(aesSub.port)));
		} finally {
			aesSub.stop();
		}
	}

	// ---- helpers: Main's own actions and its dialogs' fields ----

	static void fillServer(JDialog d, int port) throws Exception {
		set(d, "tfHost", "127.0.0.1");
		set(d, "tfPort", String.valueOf(port));
		set(d, "txtUser", "admin");
		set(d, "txtPassword", "adminpw");
	}

	static void fillDatabase(JDialog d, String db, String urlOptions) throws Exception {
		JComboBox<?> type = (JComboBox<?>) get(d, "dbmsTypeComboBox");
		// Selects the last entry whose name begins with PostgreSQL, since the loop does not stop
		// at the first match.
		onEdt(() -> {
			for (int i = 0; i < type.getItemCount(); i++) {
				if (String.valueOf(type.getItemAt(i)).startsWith("PostgreSQL")) type.setSelectedIndex(i);
			}
		});
		set(d, "edbHostTextField", "127.0.0.1");
		set(d, "edbPortTextField", "5432");
		set(d, "edbUserTextField", "postgres");
		set(d, "edbPasswdTextField", "postgres");
		set(d, "edbDbTextField", db);
	}

	/** Runs Main's action method NAME on the event thread, without waiting for its modal dialog. */
	static void action(String name) throws Exception {
		// getDeclaredMethod finds Main's private, parameterless action. invokeLater keeps a modal
		// dialog from blocking the test thread; an exception from the action goes to the event
		// thread, not to the test.
		Method m = Main.class.getDeclaredMethod(name);
		m.setAccessible(true);
		SwingUtilities.invokeLater(() -> {
			try {
				m.invoke(main);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	/** Runs Main's handler NAME(ActionEvent) with no event, as action() does. */
	private static void actionEvt(String name) throws Exception {
		// Passing (Object) null hands the handler one null ActionEvent rather than a null argument
		// array.
		Method m = Main.class.getDeclaredMethod(name, java.awt.event.ActionEvent.class);
		m.setAccessible(true);
		SwingUtilities.invokeLater(() -> {
			try {
				m.invoke(main, (Object) null);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	/**
	 * Waits for the code to finish on the event thread, so it must not be given anything that
	 * opens a modal dialog.
	 */
	static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/**
	 * Looks only at fields declared on the owner's own runtime class, not on its superclasses.
	 */
	static Object get(Object owner, String field) throws Exception {
		Field f = owner.getClass().getDeclaredField(field);
		f.setAccessible(true);
		return f.get(owner);
	}

	static void set(Object owner, String field, String text) throws Exception {
		JTextComponent c = (JTextComponent) get(owner, field);
		onEdt(() -> c.setText(text));
	}

	static void click(Object owner, String field) throws Exception {
		AbstractButton b = (AbstractButton) get(owner, field);
		// Not waited for: the click may open a modal box.
		SwingUtilities.invokeLater(() -> b.doClick());
		// Gives the click time to start before the caller polls for its result.
		Thread.sleep(300);
	}

	@SuppressWarnings("unchecked")
	static <T extends Window> T waitFor(Class<T> type) throws Exception {
		// Polls for up to 30 s; a screenshot is taken before failing.
		for (int i = 0; i < 300; i++) {
			for (Window w : Window.getWindows()) {
				if (type.isInstance(w) && w.isShowing()) return (T) w;
			}
			Thread.sleep(100);
		}
		shot("missing-" + type.getSimpleName());
		throw new AssertionError("no " + type.getSimpleName());
	}

	/** Waits for a message box, answers it OK / Yes (option 0) and returns its message. */
	static String message() throws Exception {
		// Polls for up to 60 s; the screenshot is taken while the box is still showing, before it
		// is answered.
		for (int i = 0; i < 600; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					JOptionPane pane = find((JDialog) w);
					if (pane != null) {
						String text = String.valueOf(pane.getMessage());
						shot("message-" + (++messages));
						answer(pane);
						return text;
					}
				}
			}
			Thread.sleep(100);
		}
		shot("no-message");
		throw new AssertionError("no message box");
	}

	/**
	 * Answers PANE OK / Yes (option 0). Its dialog resets the value when it takes its shown event,
	 * which may come after the dialog shows: an answer given before that is lost.
	 */
	static void answer(JOptionPane pane) throws Exception {
		Thread.sleep(500);
		// Setting the value closes the box, as choosing that option would.
		onEdt(() -> pane.setValue(Integer.valueOf(0)));
	}

	/**
	 * Searches the component tree depth-first and returns the first JOptionPane found, or null.
	 */
	static JOptionPane find(java.awt.Container c) {
		for (java.awt.Component child : c.getComponents()) {
			if (child instanceof JOptionPane) return (JOptionPane) child;
			if (child instanceof java.awt.Container) {
				JOptionPane p = find((java.awt.Container) child);
				if (p != null) return p;
			}
		}
		return null;
	}

	/** Waits for a tree node, answering OK / Yes to the message boxes shown meanwhile (printed). */
	@SuppressWarnings("unchecked")
	static <T> T waitForNode(Class<T> type, Predicate<T> test) throws Exception {
		// Each of up to 300 rounds first answers any showing message box, so a box opened by a
		// background job cannot stall the tree update being waited for.
		for (int i = 0; i < 300; i++) {
			for (Window w : Window.getWindows()) {
				JOptionPane pane = w instanceof JDialog && w.isShowing() ? find((JDialog) w) : null;
				if (pane != null) {
					System.out.println("[message] " + pane.getMessage());
					answer(pane);
				}
			}
			Enumeration<?> e = ((DefaultMutableTreeNode) ReplicationTreeModel.getInstance().getRoot()).breadthFirstEnumeration();
			while (e.hasMoreElements()) {
				Object n = e.nextElement();
				if (type.isInstance(n) && test.test((T) n)) return (T) n;
			}
			Thread.sleep(100);
		}
		shot("missing-" + type.getSimpleName());
		throw new AssertionError("no tree node " + type.getSimpleName());
	}

	static void select(DefaultMutableTreeNode node) throws Exception {
		JTree tree = (JTree) get(main, "replicationTree");
		idle();
		// A worker that is still ending may select its own node: select again until the choice holds.
		for (int i = 0; i < 10 && (i == 0 || tree.getLastSelectedPathComponent() != node); i++) {
			onEdt(() -> tree.setSelectionPath(new TreePath(node.getPath())));
			Thread.sleep(1500);
		}
	}

	static void expandAll() throws Exception {
		JTree tree = (JTree) get(main, "replicationTree");
		idle();
		onEdt(() -> {
			// Expanding a row adds rows below it, and the loop bound is read again each round, so
			// nested nodes are expanded as well.
			for (int i = 0; i < tree.getRowCount(); i++) tree.expandRow(i);
		});
	}

	/**
	 * Waits until no SwingWorkerThread of the console runs, other than one that waits on a dialog.
	 * They change the tree off the event thread: a selection or expansion made meanwhile can break
	 * the tree's row cache, and a later refresh then fails with ArrayIndexOutOfBoundsException.
	 */
	static void idle() throws Exception {
		// Waits up to 10 s. A thread counts as busy when any frame of its stack is in
		// SwingWorkerThread and its state is anything but WAITING, which includes TIMED_WAITING.
		for (int i = 0; i < 100 && Thread.getAllStackTraces().entrySet().stream().anyMatch(t -> t.getKey().getState() != Thread.State.WAITING
				&& java.util.Arrays.stream(t.getValue()).anyMatch(f -> f.getClassName().startsWith(SwingWorkerThread.class.getName()))); i++)
			Thread.sleep(100);
	}

	/** A screenshot of the display into target/console-shots (kept for a look). */
	static void shot(String name) {
		try {
			File dir = new File("target/console-shots");
			dir.mkdirs();
			// Captures the whole display into a PNG file and waits for the command to finish.
			new ProcessBuilder("import", "-window", "root", new File(dir, name + ".png").getPath()).start().waitFor();
		} catch (Exception e) {
			// no imagemagick: no screenshot
		}
	}
}
