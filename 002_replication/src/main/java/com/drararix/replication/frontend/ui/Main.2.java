package com.drararix.replication.frontend.ui;
import com.drararix.replication.common.Conflict;
import com.drararix.replication.common.Messages;
import com.drararix.replication.nodes.ReplicationTreeCellRenderer;
import com.drararix.replication.nodes.ReplicationTreeModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ResourceBundle;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * This is the main console window: the replication tree on the left, detail tabs on the right, a
 * toolbar above, and a message line with a progress bar below.
 */
public class Main extends JFrame implements ActionListener,
Commands {
	/**
	 * Index 0 is "All", which the conflict status combo box selects at start. The remaining
	 * entries are the toString values of the Conflict statuses, in this order.
	 */
	public String[] PUB_CONFLICT_RES_STATUS = new String[] { "All",
		Conflict.CONFLICT_STATUS.PENDING.toString(),
		Conflict.CONFLICT_STATUS.COMPLETED.toString(),
		Conflict.CONFLICT_STATUS.FAILED.toString() };
	private JMenuItem aboutMenuItem;
	private JMenuItem addPubDB;
	private JMenuItem addPubDBMS;
	private JPopupMenu addPubDBPopupMenu;
	private JMenuItem addPubPopMenuItem;
	private JMenuItem addPubTablesPopMenuItem;
	private JMenuItem addSchMenuItem;
	private JMenuItem addSubDB;
	private JMenuItem addSubDBMS;
	private JMenuItem addSubPopMenuItem;
	private JMenuItem addTablesMenuItem;
	private JMenuItem afterCreateSubSnapshot;
	private JMenuItem afterUpdateSubSnapshot;
	private JButton btnAddSchedule;
	private JButton btnAddTables;
	private JButton btnCreatePub;
	private JButton btnCreateSub;
	private JButton btnDropSchedule;
	private JButton btnDropSub;
	private JButton btnRefresh;
	private JButton btnRemovePub;
	private JButton btnRemoveTables;
	private JButton btnSnapshot;
	private JButton btnSynchronize;
	private JCheckBox cbTxOnly;
	private JLabel confDisplayLabel;
	private JComboBox confDisplayStatusCmb;
	private JButton conflictRefreshBtn;
	private JMenu consoleMenu;
	private JMenuItem createPublicationMenuItem;
	private JMenuItem createSubMenuItem;
	private JMenuItem delAllPubRepHistory;
	private JMenuItem delPubRepHistoryMenuItem;
	private JMenuItem delPubRepHistoryPMItem;
	private JMenuItem dropPublicationMenuItem;
	private JMenuItem dropSubMenuItem;
	private JMenuItem dropTablesMenuItem;
	private JMenuItem exitMenuItem;
	private JPanel firstPanel;
	private JScrollPane firstPanelSP;
	private JTable firstPanelTable;
	private JPanel fourthPanel;
	private JScrollPane fourthPanelSP;
	private JTable fourthPanelTable;
	private JMenu helpMenu;
	private JSeparator jSeparator1;
	private JSeparator jSeparator10;
	private JSeparator jSeparator11;
	private JSeparator jSeparator12;
	private JSeparator jSeparator13;
	private JSeparator jSeparator14;
	private JSeparator jSeparator15;
	private JPopupMenu.Separator jSeparator16;
	private JPopupMenu.Separator jSeparator17;
	private JSeparator jSeparator18;
	private JSeparator jSeparator19;
	private JSeparator jSeparator20;
	private JSeparator jSeparator5;
	private JSeparator jSeparator6;
	private JSeparator jSeparator7;
	private JSeparator jSeparator8;
	private JSeparator jSeparator9;
	private JMenuItem jmAlterTable;
	private JMenuItem jmiPubDBPreference;
	private JMenuItem jmiValidatePub;
	private JMenuItem jmmmrConfigurePushSchedule;
	private JMenuItem jmmmrConflictManager;
	private JMenuItem jmmmrRemoveSchedule;
	private JPopupMenu.Separator jmmmrSperator;
	private JPopupMenu.Separator jmmmrSperator1;
	private JMenuItem jmmmrSync;
	private JPopupMenu.Separator jmmrSeparatorSetAsMDN;
	private JMenuItem jmmrSetAsMDN;
	private JLabel lblMessage;
	private JLabel lblMsg;
	private JLabel lblOnlyToPreventUIDistortion;
	private JPanel lowerPanel;
	private JMenuBar mainMenuBar;
	private JToolBar mainToolBar;
	private JMenuItem menuConfResolution;
	private JMenuItem menuUpdateFilterRule;
	private JMenuItem menuUpdateFilters;
	private JMenuItem menuUpdateRuleFilter;
	private JPanel midPanel;
	private JButton nextButton;
	private JMenuItem optionsMenu;
	private JMenuItem pmAddSchedule;
	private JMenuItem pmDropSubscription;
	private JMenuItem pmMMRTakeSnapshot;
	private JMenuItem pmRemoveSchedule;
	private JMenuItem pmSynchronize;
	private JMenuItem pmTakeSnapshot;
	private JMenuItem pmUpdateSubscription;
	private JButton previousButton;
	private JProgressBar progressBar;
	private JPopupMenu pubDBMMR;
	private JPopupMenu pubDBPopupMenu;
	private JMenu pubHostDBMS;
	private JPopupMenu pubPopupMenu;
	private JMenu pubServerControlMenu;
	private JPopupMenu pubServerPopupMenu;
	private JMenuItem publicationServerPreferences;
	private JPopupMenu publishedTablePopupMenu;
	private JMenu publisherMenu;
	private JMenuItem refreshMenuItem;
	private JMenuItem registerControlDB;
	private JMenuItem registerControlDBMS;

	/**
	 * This method creates every component first, then sets text, listeners and layouts, and
	 * finally packs the frame. Each listener only forwards to a handler method of this class.
	 */
	private void initComponents() {

		// Every field is created before any is configured, because the listeners and layouts below
		// refer to several of them at once.
		replicationServersPopupMenu = new JPopupMenu();
		registerPubSvrPopMenuItem = new JMenuItem();
		registerSubSvrPopMenuItem = new JMenuItem();
		pubServerPopupMenu = new JPopupMenu();
		registerControlDBMS = new JMenuItem();
		delAllPubRepHistory = new JMenuItem();
		jSeparator18 = new JSeparator();
		updatePubSvrPopMenuItem = new JMenuItem();
		updatePubSubHosts = new JMenuItem();
		unregisterPubSvrPopMenuItem = new JMenuItem();
		pubPopupMenu = new JPopupMenu();
		updatePubSubmenu = new JMenu();
		addPubTablesPopMenuItem = new JMenuItem();
		remPubTablesPopMenuItem = new JMenuItem();
		updatePubSeparator = new JPopupMenu.Separator();
		updateConflictResolution = new JMenuItem();
		updateFiltersPopMenuItem = new JMenuItem();
		remPubPopMenuItem = new JMenuItem();
		jSeparator20 = new JSeparator();
		jmiValidatePub = new JMenuItem();
		jSeparator6 = new JSeparator();
		delPubRepHistoryPMItem = new JMenuItem();
		remShadowHistPopMenuItem = new JMenuItem();
		jmmmrSperator = new JPopupMenu.Separator();
		pmMMRTakeSnapshot = new JMenuItem();
		jmmmrSync = new JMenuItem();
		jmmmrConflictManager = new JMenuItem();
		subServerPopupMenu = new JPopupMenu();
		addSubDB = new JMenuItem();
		jSeparator19 = new JSeparator();
		updateSubSvrPopMenuItem = new JMenuItem();
		unregisterSubSvrPopMenuItem = new JMenuItem();
		subPopupMenu = new JPopupMenu();
		pmTakeSnapshot = new JMenuItem();
		pmSynchronize = new JMenuItem();
		jSeparator8 = new JSeparator();
		pmAddSchedule = new JMenuItem();
		pmRemoveSchedule = new JMenuItem();
		jSeparator10 = new JSeparator();
		pmUpdateSubscription = new JMenuItem();
		pmDropSubscription = new JMenuItem();
		menuUpdateFilterRule = new JMenuItem();
		pubDBPopupMenu = new JPopupMenu();
		addPubPopMenuItem = new JMenuItem();
		validateDBSource = new JMenuItem();
		jSeparator5 = new JSeparator();
		updateIndividualPubDB = new JMenuItem();
		removePubDBMenuItem = new JMenuItem();
		jmmmrSperator1 = new JPopupMenu.Separator();
		jmmmrConfigurePushSchedule = new JMenuItem();
		jmmmrRemoveSchedule = new JMenuItem();
		jmmrSeparatorSetAsMDN = new JPopupMenu.Separator();
		jmmrSetAsMDN = new JMenuItem();
		jSeparator15 = new JSeparator();
		jmiPubDBPreference = new JMenuItem();
		setControllerPopMenuItem = new JMenuItem();
		subDBPopupMenu = new JPopupMenu();
		addSubPopMenuItem = new JMenuItem();
		jSeparator11 = new JSeparator();
		updateIndividualSubDB = new JMenuItem();
		removeSubDBMenuItem = new JMenuItem();
		publishedTablePopupMenu = new JPopupMenu();
		viewFilterClause = new JMenuItem();
		updateFilterClause = new JMenuItem();
		removeFilterClause = new JMenuItem();
		jmAlterTable = new JMenuItem();
		addPubDBPopupMenu = new JPopupMenu();
		addPubDB = new JMenuItem();
		pubDBMMR = new JPopupMenu();
		mainToolBar = new JToolBar();
		btnRefresh = new JButton();
		btnCreatePub = new JButton();
		btnRemovePub = new JButton();
		btnAddTables = new JButton();
		btnRemoveTables = new JButton();
		btnCreateSub = new JButton();
		btnDropSub = new JButton();
		btnSnapshot = new JButton();
		btnSynchronize = new JButton();
		btnAddSchedule = new JButton();
		btnDropSchedule = new JButton();
		midPanel = new JPanel();
		splitPane = new JSplitPane();
		repTreeScrollPane = new JScrollPane();
		replicationTree = new JTree();
		tabbedPane = new JTabbedPane();
		firstPanel = new JPanel();
		firstPanelSP = new JScrollPane();
		firstPanelTable = new JTable();
		secondPanel = new JPanel();
		secondPanelSP = new JScrollPane();
		secondPanelTable = new JTable();
		thirdPanel = new JPanel();
		thirdPanelSP = new JScrollPane();
		thirdPanelTable = thirdPanelTable = new JTable() {
			@Override
			public String getToolTipText(MouseEvent e) {
				String tip = null;
				java.awt.Point p = e.getPoint();
				int rowIndex = rowAtPoint(p);
				int colIndex = columnAtPoint(p);
				int realColumnIndex = convertColumnIndexToModel(colIndex);

				// cells of the "Data" column show a link-like hint instead of their value
				int imgColIndex = getColumnModel().getColumnIndexAtX(
						e.getX());
				// The column is matched by its header's literal text, so renaming the heading
				// turns off both this hint and the hand cursor. The row comes from y divided by
				// the row height, so y 50 with 16-pixel rows gives row 3.
				if (getColumnModel()
						.getColumn(imgColIndex)
						.getHeaderValue()
						.equals("Data"))
						if (getValueAt(
								e.getY() / thirdPanelTable.getRowHeight(),
								imgColIndex) != null)
							return "View Data";
				// Any other cell's tooltip is the string form of its model value. The column index
				// is converted to model order so that a dragged column still shows its own value.
				return getModel().getValueAt(rowIndex, realColumnIndex)
						.toString();
			}
		};
		cbTxOnly = new JCheckBox();
		lblOnlyToPreventUIDistortion = new JLabel();
		fourthPanel = new JPanel();
		fourthPanelSP = new JScrollPane();
		// This follows the same scheme as the table above, but is keyed on the "Details" column
		// header.
		fourthPanelTable = fourthPanelTable = new JTable() {
			@Override
			public String getToolTipText(MouseEvent e) {
				String tip = null;
				java.awt.Point p = e.getPoint();
				int rowIndex = rowAtPoint(p);
				int colIndex = columnAtPoint(p);
				int realColumnIndex = convertColumnIndexToModel(colIndex);

				int imgColIndex = getColumnModel().getColumnIndexAtX(e.getX());
				if (getColumnModel().getColumn(imgColIndex).getHeaderValue()
						.equals("Details"))
					if (getValueAt(e.getY() / thirdPanelTable.getRowHeight(),
							imgColIndex) != null)
						return "View Data";
				return getModel().getValueAt(rowIndex, realColumnIndex)
						.toString();
			}
		};
		confDisplayLabel = new JLabel();
		confDisplayStatusCmb = new JComboBox();
		conflictRefreshBtn = new JButton();
		nextButton = new JButton();
		previousButton = new JButton();
		lblMessage = new JLabel();
		lowerPanel = new JPanel();
		lblMsg = new JLabel();
		progressBar = new JProgressBar();
		mainMenuBar = new JMenuBar();
		consoleMenu = new JMenu();
		pubServerControlMenu = new JMenu();
		registerPubServer = new JMenuItem();
		unregisterPubServer = new JMenuItem();
		subServerControlMenu = new JMenu();
		registerSubServer = new JMenuItem();
		unregisterSubServer = new JMenuItem();
		jSeparator1 = new JSeparator();
		optionsMenu = new JMenuItem();
		refreshMenuItem = new JMenuItem();
		exitMenuItem = new JMenuItem();
		publisherMenu = new JMenu();
		registerControlDB = new JMenuItem();
		pubHostDBMS = new JMenu();
		addPubDBMS = new JMenuItem();
		updatePubDBMS = new JMenuItem();
		removePubDBMS = new JMenuItem();
		jSeparator12 = new JSeparator();
		createPublicationMenuItem = new JMenuItem();
		updatePublisherSubMenu = new JMenu();
		addTablesMenuItem = new JMenuItem();
		dropTablesMenuItem = new JMenuItem();
		jSeparator16 = new JPopupMenu.Separator();
		menuConfResolution = new JMenuItem();
		menuUpdateFilters = new JMenuItem();
		dropPublicationMenuItem = new JMenuItem();
		jSeparator7 = new JSeparator();
		validatePublication = new JMenuItem();
		validateAllPublication = new JMenuItem();
		jSeparator9 = new JSeparator();
		removeShadowHistory = new JMenuItem();
		delPubRepHistoryMenuItem = new JMenuItem();
		publicationServerPreferences = new JMenuItem();
		subscriberMenu = new JMenu();
		subHostDBMS = new JMenu();
		addSubDBMS = new JMenuItem();
		updateSubDBMS = new JMenuItem();
		removeSubDBMS = new JMenuItem();
		jSeparator13 = new JSeparator();
		createSubMenuItem = new JMenuItem();
		updateSubMenuItem = new JMenuItem();
		dropSubMenuItem = new JMenuItem();
		afterCreateSubSnapshot = new JMenuItem();
		syncMenuItem = new JMenuItem();
		snapShotMenu = new JMenu();
		afterUpdateSubSnapshot = new JMenuItem();
		jSeparator14 = new JSeparator();
		schMenu = new JMenu();
		addSchMenuItem = new JMenuItem();
		remSchMenuItem = new JMenuItem();
		jSeparator17 = new JPopupMenu.Separator();
		menuUpdateRuleFilter = new JMenuItem();
		helpMenu = new JMenu();
		usageGuideMenuItem = new JMenuItem();
		aboutMenuItem = new JMenuItem();

		registerPubSvrPopMenuItem.setText(Messages
				.getString("pop_menu_register_pub_svr"));
		registerPubSvrPopMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				registerPubSvrPopMenuItemActionPerformed(evt);
			}
		});

		replicationServersPopupMenu.add(registerPubSvrPopMenuItem);

		registerSubSvrPopMenuItem.setText(Messages
				.getString("pop_menu_register_sub_svr"));
		registerSubSvrPopMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				registerSubSvrPopMenuItemActionPerformed(evt);
			}
		});
		replicationServersPopupMenu.add(registerSubSvrPopMenuItem);

		registerControlDBMS.setText("Register Coltrol Database");
		registerControlDBMS.setActionCommand("registerControlDBMS");
		registerControlDBMS.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				registerControlDBMSActionPerformed(evt);
			}
		});
		pubServerPopupMenu.add(registerControlDBMS);
		registerControlDBMS.getAccessibleContext()
		.setAccessibleName("registerControlDBMS");

		delAllPubRepHistory.setText(Messages
				.getString("menu_pub_clean_rep_history"));
		delAllPubRepHistory.setToolTipText(Messages
				.getString("lb_cleanup_all_pubs_rep_history"));
		delAllPubRepHistory.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				delAllPubRepHistoryActionPerformed(evt);
			}
		});
		pubServerPopupMenu.add(delAllPubRepHistory);
		pubServerPopupMenu.add(jSeparator18);

		updatePubSvrPopMenuItem.setText(Messages
				.getString("pop_menu_update_mgmt"));
		updatePubSvrPopMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				updatePubSvrPopMenuItemActionPerformed(evt);
			}
		});
		pubServerPopupMenu.add(updatePubSvrPopMenuItem);

		updatePubSubHosts.setText(Messages
				.getString("update_sub_servers_title"));
		updatePubSubHosts.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				updatePubSubHostsActionPerformed(evt);
			}
		});
		pubServerPopupMenu.add(updatePubSubHosts);

		unregisterPubSvrPopMenuItem.setText(Messages
				.getString("pop_menu_unregister_mgmt"));
		unregisterPubSvrPopMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				unregisterPubSvrPopMenuItemActionPerformed(evt);
			}
		});
		pubServerPopupMenu.add(unregisterPubSvrPopMenuItem);

		updatePubSubmenu.setText(Messages.getString("menu_pub_update"));

		addPubTablesPopMenuItem.setText(Messages
				.getString("menu_pub_add_table"));
		addPubTablesPopMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				addPubTablesPopMenuItemActionPerformed(evt);
			}
		});
		updatePubSubmenu.add(addPubTablesPopMenuItem);

		remPubTablesPopMenuItem.setText(Messages
				.getString("menu_pub_remove_table"));
		remPubTablesPopMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				remPubTablesPopMenuItemActionPerformed(evt);
			}
		});
		updatePubSubmenu.add(remPubTablesPopMenuItem);

		updatePubSubmenu.add(updatePubSeparator);

		updateConflictResolution.setText(Messages
				.getString("menu_update_pub_conf_resolution"));
		updateConflictResolution.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				updateConflictResolutionActionPerformed(evt);
			}
		});
		updatePubSubmenu.add(updateConflictResolution);

		updateFiltersPopMenuItem.setText(Messages
				.getString("menu_pub_update_filter"));
		updateFiltersPopMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				updateFiltersPopMenuItemActionPerformed(evt);
			}
		});
		updatePubSubmenu.add(updateFiltersPopMenuItem);

		pubPopupMenu.add(updatePubSubmenu);

		remPubPopMenuItem.setText(Messages.getString("menu_pub_remove"));
		remPubPopMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				remPubPopMenuItemActionPerformed(evt);
			}
		});
		pubPopupMenu.add(remPubPopMenuItem);
		pubPopupMenu.add(jSeparator20);

		jmiValidatePub.setText(Messages.getString("menu_pub_validate"));
		jmiValidatePub.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jmiValidatePubActionPerformed(evt);
			}
		});
		pubPopupMenu.add(jmiValidatePub);

		pubPopupMenu.add(jSeparator6);

		delPubRepHistoryPMItem.setText(Messages
				.getString("menu_pub_clean_rep_history"));
		delPubRepHistoryPMItem.setToolTipText("");

		delPubRepHistoryPMItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				delPubRepHistoryPMItemActionPerformed(evt);
			}
		});
		pubPopupMenu.add(delPubRepHistoryPMItem);

		remShadowHistPopMenuItem.setText(Messages
				.getString("menu_pub_clean_shadow_history"));
		remShadowHistPopMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				remShadowHistPopMenuItemActionPerformed(evt);
			}
		});
		pubPopupMenu.add(remShadowHistPopMenuItem);
		pubPopupMenu.add(jmmmrSperator);

		// This item shares pmTakeSnapshotActionPerformed with pmTakeSnapshot in the subscription
		// menu, so both run the same handler.
		pmMMRTakeSnapshot.setText(Messages.getString("menu_snapshot"));
		pmMMRTakeSnapshot.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				pmTakeSnapshotActionPerformed(evt);
			}
		});
		pubPopupMenu.add(pmMMRTakeSnapshot);

		jmmmrSync.setText("Synchronize");
		jmmmrSync.setEnabled(false);
		jmmmrSync.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jmmmrSyncActionPerformed(evt);
			}
		});
		pubPopupMenu.add(jmmmrSync);

		jmmmrConflictManager.setText("Conflict Manager");
		jmmmrConflictManager.setEnabled(false);
		pubPopupMenu.add(jmmmrConflictManager);

		addSubDB.setText(Messages.getString("menu_db_add"));
		addSubDB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				addSubDBActionPerformed(evt);
			}
		});
		subServerPopupMenu.add(addSubDB);
		subServerPopupMenu.add(jSeparator19);

		updateSubSvrPopMenuItem.setText(Messages
				.getString("pop_menu_update_svr"));
		updateSubSvrPopMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				updateSubSvrPopMenuItemActionPerformed(evt);
			}
		});
		subServerPopupMenu.add(updateSubSvrPopMenuItem);

		unregisterSubSvrPopMenuItem.setText(Messages
				.getString("pop_menu_unregister_mgmt"));
		unregisterSubSvrPopMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				unregisterSubSvrPopMenuItemActionPerformed(evt);
			}
		});
		subServerPopupMenu.add(unregisterSubSvrPopMenuItem);

		pmTakeSnapshot.setText(Messages.getString("menu_snapshot"));
		pmTakeSnapshot.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				pmTakeSnapshotActionPerformed(evt);
			}
		});
		subPopupMenu.add(pmTakeSnapshot);

		pmSynchronize.setText(Messages.getString("menu_sync"));
		pmSynchronize.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				pmSynchronizeActionPerformed(evt);
			}
		});
		subPopupMenu.add(pmSynchronize);
		subPopupMenu.add(jSeparator8);

		pmAddSchedule.setText(Messages.getString("menu_sub_schedule_configure"));

		pmAddSchedule.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				pmAddScheduleActionPerformed(evt);
			}
		});
		subPopupMenu.add(pmAddSchedule);

		pmRemoveSchedule.setText(Messages.getString("menu_sub_schedule_remove"));
		pmRemoveSchedule.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				pmRemoveScheduleActionPerformed(evt);
			}
		});
		subPopupMenu.add(pmRemoveSchedule);

		subPopupMenu.add(jSeparator10);

		pmUpdateSubscription.setText(Messages.getString("menu_sub_update"));
		pmUpdateSubscription.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				pmUpdateSubscriptionActionPerformed(evt);
			}
		});
		subPopupMenu.add(pmUpdateSubscription);

		pmDropSubscription.setText(Messages.getString("menu_sub_remove"));
		pmDropSubscription.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				pmDropSubscriptionActionPerformed(evt);
			}
		});
		subPopupMenu.add(pmDropSubscription);

		menuUpdateFilterRule.setText(Messages
				.getString("menu_update_filter_rule"));
		menuUpdateFilterRule.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				menuUpdateFilterRuleActionPerformed(evt);
			}
		});
		subPopupMenu.add(menuUpdateFilterRule);

		addPubPopMenuItem.setText(Messages.getString("menu_pub_create"));
		addPubPopMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				addPubPopMenuItemActionPerformed(evt);
			}
		});
		pubDBPopupMenu.add(addPubPopMenuItem);

		validateDBSource.setText(Messages.getString("menu_pub_validate_all"));
		validateDBSource.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				validateDBSourceActionPerformed(evt);
			}
		});
		pubDBPopupMenu.add(validateDBSource);
		pubDBPopupMenu.add(jSeparator5);

		updateIndividualPubDB.setText(Messages.getString("menu_db_update"));
		updateIndividualPubDB.setToolTipText(Messages
				.getString("repcli.start_pub_srvr_usage"));
		updateIndividualPubDB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				updateIndividualPubDBActionPerformed(evt);
			}
		});
		pubDBPopupMenu.add(updateIndividualPubDB);

		removePubDBMenuItem.setText(Messages.getString("menu_db_remove"));
		removePubDBMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				removePubDBMenuItemActionPerformed(evt);
			}
		});
		pubDBPopupMenu.add(removePubDBMenuItem);
		pubDBPopupMenu.add(jmmmrSperator1);

		jmmmrConfigurePushSchedule.setText("Configure Schedule");
		jmmmrConfigurePushSchedule.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				mmrConfigurePSMenuItemActionPerformed(evt);
			}
		});
		pubDBPopupMenu.add(jmmmrConfigurePushSchedule);

		jmmmrRemoveSchedule.setText("Remove Schedule");
		jmmmrRemoveSchedule.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jmmmrRemoveScheduleActionPerformed(evt);
			}
		});
		pubDBPopupMenu.add(jmmmrRemoveSchedule);

		pubDBPopupMenu.add(jmmrSeparatorSetAsMDN);

		jmmrSetAsMDN.setText("Set As MDN");
		jmmrSetAsMDN.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jmmrSetAsMDNActionPerformed(evt);
			}
		});
		pubDBPopupMenu.add(jmmrSetAsMDN);
		pubDBPopupMenu.add(jSeparator15);

		jmiPubDBPreference.setText(Messages.getString("menu_pub_pref"));
		jmiPubDBPreference.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jmiPubDBPreferenceActionPerformed(evt);
			}
		});
		pubDBPopupMenu.add(jmiPubDBPreference);

		setControllerPopMenuItem.setText(Messages
				.getString("menu_set_controller"));
		setControllerPopMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				setControllerPopMenuItemActionPerformed(evt);
			}
		});
		pubDBPopupMenu.add(setControllerPopMenuItem);

		addSubPopMenuItem.setText(Messages.getString("menu_sub_create"));
		addSubPopMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				addSubPopMenuItemActionPerformed(evt);
			}
		});
		subDBPopupMenu.add(addSubPopMenuItem);
		subDBPopupMenu.add(jSeparator11);

		updateIndividualSubDB.setText(Messages.getString("menu_db_update"));
		updateIndividualSubDB.setToolTipText(Messages
				.getString("repcli.start_pub_srvr_usage"));
		updateIndividualSubDB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				updateIndividualSubDBActionPerformed(evt);
			}
		});
		subDBPopupMenu.add(updateIndividualSubDB);

		removeSubDBMenuItem.setText(Messages.getString("menu_db_remove"));
		removeSubDBMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				removeSubDBMenuItemActionPerformed(evt);
			}
		});
		subDBPopupMenu.add(removeSubDBMenuItem);

		viewFilterClause.setText(Messages.getString("pop_menu_pub_view_filter"));
		viewFilterClause.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				viewFilterClauseActionPerformed(evt);
			}
		});
		publishedTablePopupMenu.add(viewFilterClause);

		updateFilterClause.setText(Messages
				.getString("pop_menu_pub_update_filter"));
		updateFilterClause.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				updateFilterClauseActionPerformed(evt);
			}
		});
		publishedTablePopupMenu.add(updateFilterClause);

		removeFilterClause.setText(Messages
				.getString("pop_menu_pub_remove_filter"));
		removeFilterClause.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				removeFilterClauseActionPerformed(evt);
			}
		});
		publishedTablePopupMenu.add(removeFilterClause);

		jmAlterTable.setText("Alter Table");
		jmAlterTable.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jmAlterTableActionPerformed(evt);
			}
		});
		publishedTablePopupMenu.add(jmAlterTable);

		addPubDB.setText(Messages.getString("menu_db_add"));
		addPubDB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				addPubDBActionPerformed(evt);
			}
		});
		addPubDBPopupMenu.add(addPubDB);

		// JFrame passes the closing event to window listeners before it applies the close
		// operation, so formWindowClosing runs before the process exits.
		setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
		setTitle("EDB Replication Server Console (7.6.0)");
		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent evt) {
				formWindowClosing(evt);
			}
		});

		mainToolBar.setFloatable(false);

		// getResource returns null when the icon is not on the classpath, and ImageIcon then fails
		// on the null URL. A missing icon therefore stops the frame from being built.
		btnRefresh.setIcon(new ImageIcon(getClass().getResource(
				"/icons/refresh.png")));
		btnRefresh.setToolTipText(Messages
				.getString("adv_pub_start_button_refresh"));
		btnRefresh.setBorder(null);
		// Minimum, maximum and preferred are all 28, so the toolbar keeps every button at 28 by 28
		// pixels inside its fixed 30-pixel height.
		btnRefresh.setMaximumSize(new Dimension(28, 28));
		btnRefresh.setMinimumSize(new Dimension(28, 28));
		btnRefresh.setPreferredSize(new Dimension(28, 28));
		btnRefresh.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnRefreshActionPerformed(evt);
			}
		});
		mainToolBar.add(btnRefresh);

		mainToolBar.addSeparator();

		btnCreatePub.setIcon(new ImageIcon(getClass().getResource(
				"/icons/create_publication.png")));
		btnCreatePub.setToolTipText(Messages.getString("create_pub_tile"));
		btnCreatePub.setBorder(null);
		btnCreatePub.setMaximumSize(new Dimension(28, 28));
		btnCreatePub.setMinimumSize(new Dimension(28, 28));
		btnCreatePub.setPreferredSize(new Dimension(28, 28));
		btnCreatePub.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnCreatePubActionPerformed(evt);
			}
		});
		mainToolBar.add(btnCreatePub);

		btnRemovePub.setIcon(new ImageIcon(getClass().getResource(
				"/icons/drop_publication.png")));
		btnRemovePub.setToolTipText(Messages.getString("menu_pub_remove"));
		btnRemovePub.setBorder(null);
		btnRemovePub.setMaximumSize(new Dimension(28, 28));
		btnRemovePub.setMinimumSize(new Dimension(28, 28));
		btnRemovePub.setPreferredSize(new Dimension(28, 28));
		btnRemovePub.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnRemovePubActionPerformed(evt);
			}
		});
		mainToolBar.add(btnRemovePub);

		btnAddTables.setIcon(new ImageIcon(getClass().getResource(
				"/icons/add_table_publication.png")));
		btnAddTables.setToolTipText(Messages.getString("add_table_pub_title"));
		btnAddTables.setBorder(null);
		btnAddTables.setMaximumSize(new Dimension(28, 28));
		btnAddTables.setMinimumSize(new Dimension(28, 28));
		btnAddTables.setPreferredSize(new Dimension(28, 28));
		btnAddTables.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnAddTablesActionPerformed(evt);
			}
		});
		mainToolBar.add(btnAddTables);

		btnRemoveTables.setIcon(new ImageIcon(getClass().getResource(
				"/icons/drop_table_publication.png")));
		btnRemoveTables.setToolTipText(Messages
				.getString("remove_table_pub_title"));
		btnRemoveTables.setBorder(null);
		btnRemoveTables.setMaximumSize(new Dimension(28, 28));
		btnRemoveTables.setMinimumSize(new Dimension(28, 28));
		btnRemoveTables.setPreferredSize(new Dimension(28, 28));
		btnRemoveTables.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnRemoveTablesActionPerformed(evt);
			}
		});
		mainToolBar.add(btnRemoveTables);

		mainToolBar.addSeparator();

		btnCreateSub.setIcon(new ImageIcon(getClass().getResource(
				"/icons/create_subscription.png")));
		btnCreateSub.setToolTipText(Messages.getString("menu_sub_create"));
		btnCreateSub.setBorder(null);
		btnCreateSub.setMaximumSize(new Dimension(28, 28));
		btnCreateSub.setMinimumSize(new Dimension(28, 28));
		btnCreateSub.setPreferredSize(new Dimension(28, 28));
		btnCreateSub.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnCreateSubActionPerformed(evt);
			}
		});
		mainToolBar.add(btnCreateSub);

		btnDropSub.setIcon(new ImageIcon(getClass().getResource(
				"/icons/drop_subscription.png")));
		btnDropSub.setToolTipText(Messages.getString("menu_sub_remove"));
		btnDropSub.setBorder(null);
		btnDropSub.setMaximumSize(new Dimension(28, 28));
		btnDropSub.setMinimumSize(new Dimension(28, 28));
		btnDropSub.setPreferredSize(new Dimension(28, 28));
		btnDropSub.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnDropSubActionPerformed(evt);
			}
		});
		mainToolBar.add(btnDropSub);

		btnSnapshot.setIcon(new ImageIcon(getClass().getResource(
				"/icons/snapshot.png")));
		btnSnapshot.setToolTipText(Messages.getString("menu_snapshot"));
		btnSnapshot.setBorder(null);
		btnSnapshot.setMaximumSize(new Dimension(28, 28));
		btnSnapshot.setMinimumSize(new Dimension(28, 28));
		btnSnapshot.setPreferredSize(new Dimension(28, 28));
		btnSnapshot.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnSnapshotActionPerformed(evt);
			}
		});
		mainToolBar.add(btnSnapshot);

		btnSynchronize.setIcon(new ImageIcon(getClass().getResource(
				"/icons/synchronize.png")));
		btnSynchronize.setToolTipText(Messages.getString("menu_sync"));
		btnSynchronize.setBorder(null);
		btnSynchronize.setMaximumSize(new Dimension(28, 28));
		btnSynchronize.setMinimumSize(new Dimension(28, 28));
		btnSynchronize.setPreferredSize(new Dimension(28, 28));
		btnSynchronize.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnSynchronizeActionPerformed(evt);
			}
		});
		mainToolBar.add(btnSynchronize);

		btnAddSchedule.setIcon(new ImageIcon(getClass().getResource(
				"/icons/create_schedule.png")));
		btnAddSchedule.setToolTipText(Messages
				.getString("menu_sub_schedule_configure"));
		btnAddSchedule.setBorder(null);
		btnAddSchedule.setMaximumSize(new Dimension(28, 28));
		btnAddSchedule.setMinimumSize(new Dimension(28, 28));
		btnAddSchedule.setPreferredSize(new Dimension(28, 28));
		btnAddSchedule.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnAddScheduleActionPerformed(evt);
			}
		});
		mainToolBar.add(btnAddSchedule);

		btnDropSchedule.setIcon(new ImageIcon(getClass().getResource(
				"/icons/drop_schedule.png")));
		btnDropSchedule.setToolTipText(Messages
				.getString("menu_sub_schedule_remove"));
		btnDropSchedule.setBorder(null);
		btnDropSchedule.setMaximumSize(new Dimension(28, 28));
		btnDropSchedule.setMinimumSize(new Dimension(28, 28));
		btnDropSchedule.setPreferredSize(new Dimension(28, 28));
		btnDropSchedule.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnDropScheduleActionPerformed(evt);
			}
		});
		mainToolBar.add(btnDropSchedule);

		// The tree on the left starts 250 pixels wide, and the one-touch arrows let the user
		// collapse either side.
		splitPane.setDividerLocation(250);
		splitPane.setDividerSize(7);
		splitPane.setOneTouchExpandable(true);

		repTreeScrollPane.setAutoscrolls(true);
		replicationTree.setModel(ReplicationTreeModel.getInstance());
		replicationTree
		.setCellRenderer(new ReplicationTreeCellRenderer());
		// Only one tree node can be selected at a time, so each selection event carries at most
		// one path.
		replicationTree.getSelectionModel().setSelectionMode(
				javax.swing.tree.TreeSelectionModel.SINGLE_TREE_SELECTION);

		// A click that changes the selection sends both mouseClicked and valueChanged. A click on
		// a node that is already selected sends only mouseClicked.
		replicationTree.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent evt) {
				replicationTreeMouseClicked(evt);
			}
		});
		replicationTree
		.addTreeSelectionListener(new javax.swing.event.TreeSelectionListener() {
			public void valueChanged(
					javax.swing.event.TreeSelectionEvent evt) {
				replicationTreetreeValueChanged(evt);
			}

		});
		repTreeScrollPane.setViewportView(replicationTree);
		splitPane.setLeftComponent(repTreeScrollPane);

		firstPanelSP.setBorder(null);
		firstPanelSP.setPreferredSize(new Dimension(450, 500));

		firstPanelTable.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		// The table starts with no columns and no rows.
		firstPanelTable.setModel(new DefaultTableModel(new Object[][] {},
				new String[] {}));
		firstPanelSP.setViewportView(firstPanelTable);

		GroupLayout firstPanelLayout = new GroupLayout(
				firstPanel);
		firstPanel.setLayout(firstPanelLayout);
		firstPanelLayout.setHorizontalGroup(firstPanelLayout
				.createParallelGroup(GroupLayout.LEADING).add(
						firstPanelLayout.createSequentialGroup()
						.addContainerGap().add(firstPanelSP,
								GroupLayout.DEFAULT_SIZE, -1,
								Short.MAX_VALUE).addContainerGap()));
		// The -2 arguments are GroupLayout.PREFERRED_SIZE, so minimum and maximum both equal the
		// preferred 215. The table area stays 215 pixels high, and the closing gap of at least 426
		// takes any extra height.
		firstPanelLayout.setVerticalGroup(firstPanelLayout
				.createParallelGroup(GroupLayout.LEADING).add(
						firstPanelLayout.createSequentialGroup()
						.addContainerGap().add(firstPanelSP, -2, 215, -2)
						.addContainerGap(426, Short.MAX_VALUE)));

		tabbedPane.addTab(Messages.getString("tab_general"), firstPanel);

		secondPanelSP.setBorder(null);

		secondPanelTable.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		secondPanelTable.setModel(new DefaultTableModel(new Object[][] {},
				new String[] {}));
		secondPanelSP.setViewportView(secondPanelTable);

		GroupLayout secondPanelLayout = new GroupLayout(
				secondPanel);
		secondPanel.setLayout(secondPanelLayout);
		secondPanelLayout
		.setHorizontalGroup(secondPanelLayout
				.createParallelGroup(GroupLayout.LEADING)
				.add(secondPanelLayout
						.createSequentialGroup()
						.addContainerGap()
						.add(secondPanelSP,
								GroupLayout.DEFAULT_SIZE, 637,
								Short.MAX_VALUE).addContainerGap()));
		// As in the general tab, the table area is fixed at 140 pixels high, and the gap of at
		// least 491 below it takes the rest.
		secondPanelLayout
		.setVerticalGroup(secondPanelLayout
				.createParallelGroup(GroupLayout.LEADING)
				.add(secondPanelLayout
						.createSequentialGroup()
						.addContainerGap()
						.add(secondPanelSP, -2, 140, -2)
						.addContainerGap(491, Short.MAX_VALUE)));

		tabbedPane.addTab(Messages.getString("tab_realtime"), secondPanel);

		thirdPanelTable
		.setModel(new DefaultTableModel(new Object[][] {}, new String[] {}));
		// Cells of class JButton hold the component itself, which is drawn as is, ignoring
		// selection and focus. The DefaultTableModel set above reports Object for every column, so
		// this renderer only applies with a model whose getColumnClass returns JButton.
		thirdPanelTable.setDefaultRenderer(JButton.class,
				new TableCellRenderer() {
			public Component getTableCellRendererComponent(
					JTable table, Object value,
					boolean isSelected, boolean hasFocus,
					int row, int column) {
						return (Component) value;
					}
		});
		// This is registered under the same JButton class key as the renderer, so both apply to
		// exactly the same columns.
		thirdPanelTable.setDefaultEditor(JButton.class, new _TableCellEditor());

		thirdPanelTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseExited(MouseEvent e) {
				// MouseAdapter has no setCursor, so this call goes to the enclosing frame, not the
				// table. The hand cursor set on mouse motion therefore covers the whole window,
				// and it must be reset here when the pointer leaves the table.
				setCursor(Cursor
						.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		});
		thirdPanelTable.addMouseMotionListener(new MouseMotionAdapter() {
			int rowIndex;
			int colIndex;
			// The column model is captured once, when the listener is built. When a table creates
			// its columns from the model, setModel rebuilds them inside this same
			// TableColumnModel, so the reference stays current unless setColumnModel is called.
			TableColumnModel model = thirdPanelTable.getColumnModel();

			public void mouseMoved(MouseEvent e) {
				colIndex = model.getColumnIndexAtX(e.getX());
				// This is the same test the tooltip uses: the header text must be exactly "Data"
				// and the cell must be non-null to get the hand cursor. The row is y divided by
				// the row height, so y 37 with 16-pixel rows gives row 2. That only holds while
				// every row has the same height.
				if (model.getColumn(colIndex).getHeaderValue()
						.equals("Data")
						&& thirdPanelTable.getValueAt(e.getY()
										/ thirdPanelTable
										.getRowHeight(), colIndex) != null) {
							setCursor(Cursor
									.getPredefinedCursor(Cursor.HAND_CURSOR));
						} else
							setCursor(Cursor
									.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

			}
		});

		thirdPanelSP.setViewportView(thirdPanelTable);

		cbTxOnly.setText(Messages.getString("tab_rephistory_label_count"));
		cbTxOnly.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		cbTxOnly.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				cbTxOnlyActionPerformed(evt);
			}
		});

		GroupLayout thirdPanelLayout = new GroupLayout(
				thirdPanel);
		thirdPanel.setLayout(thirdPanelLayout);
		// The scroll pane, check box and label share one column and stretch to the panel width.
		thirdPanelLayout
		.setHorizontalGroup(thirdPanelLayout
				.createParallelGroup(GroupLayout.LEADING)
				.add(thirdPanelLayout
						.createSequentialGroup()
						.addContainerGap()
						.add(thirdPanelLayout
								.createParallelGroup(
										GroupLayout.LEADING)
										.add(GroupLayout.TRAILING,
												thirdPanelSP,
												GroupLayout.DEFAULT_SIZE,
												637,
												Short.MAX_VALUE)
												.add(cbTxOnly,
														GroupLayout.DEFAULT_SIZE,
														637,
														Short.MAX_VALUE)
														.add(lblOnlyToPreventUIDistortion,
																GroupLayout.DEFAULT_SIZE,
																637,
																Short.MAX_VALUE))
																.addContainerGap()));
		// Here the scroll pane takes the spare height instead. The check box and label are stacked
		// below it, with 2 pixels between them.
		thirdPanelLayout
		.setVerticalGroup(thirdPanelLayout
				.createParallelGroup(GroupLayout.LEADING)
				.add(GroupLayout.TRAILING,
						thirdPanelLayout
						.createSequentialGroup()
						.addContainerGap()
						.add(thirdPanelSP,
								GroupLayout.DEFAULT_SIZE, 585,
								Short.MAX_VALUE)
								.addPreferredGap(
										LayoutStyle.RELATED)
										.add(cbTxOnly)
										.add(2, 2, 2)
										.add(lblOnlyToPreventUIDistortion)
										.addContainerGap()));

		tabbedPane.addTab(Messages.getString("tab_rephistroy"), thirdPanel);

		fourthPanelSP.setBorder(null);
		fourthPanelTable.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		fourthPanelTable.setModel(new DefaultTableModel(new Object[][] {},
				new String[] {}));
		fourthPanelTable.setDefaultRenderer(JButton.class,
				new TableCellRenderer() {
			public Component getTableCellRendererComponent(
					JTable table, Object value,
					boolean isSelected, boolean hasFocus,
					int row, int column) {
						return (Component) value;
					}
		});
		fourthPanelTable.setDefaultEditor(JButton.class, new _TableCellEditor());

		fourthPanelTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseExited(MouseEvent e) {
				setCursor(Cursor
						.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		});
		fourthPanelTable.addMouseMotionListener(new MouseMotionAdapter() {
			int rowIndex;
			int colIndex;
			TableColumnModel model = fourthPanelTable.getColumnModel();

			public void mouseMoved(MouseEvent e) {
				colIndex = model.getColumnIndexAtX(e.getX());
				if (model.getColumn(colIndex).getHeaderValue()
						.equals("Details")
						&& fourthPanelTable.getValueAt(e.getY()
								/ fourthPanelTable
								.getRowHeight(), colIndex) != null) {
									setCursor(Cursor
											.getPredefinedCursor(Cursor.HAND_CURSOR));
								} else
									setCursor(Cursor
											.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

			}
		});

		fourthPanelSP.setViewportView(fourthPanelTable);

		// This bundle is looked up directly rather than through Messages. getBundle throws
		// MissingResourceException when "messages/Messages" cannot be found, and getString does
		// the same for a missing key.
		ResourceBundle resourceBundle = ResourceBundle
				.getBundle("messages/Messages");
		confDisplayLabel.setText(resourceBundle
				.getString("lb_conflict_status"));
		confDisplayStatusCmb.setModel(new DefaultComboBoxModel(
				PUB_CONFLICT_RES_STATUS));
		// "All" is selected before the listener is attached, so the initial selection does not run
		// confDisplayStatusCmbActionPerformed.
		confDisplayStatusCmb.setSelectedIndex(0);
		confDisplayStatusCmb.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				confDisplayStatusCmbActionPerformed(evt);
			}
		});
		conflictRefreshBtn.setText(resourceBundle.getString("menu_refresh"));
		conflictRefreshBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				conflictRefreshBtnActionPerformed(evt);
			}
		});

		nextButton.setText(resourceBundle.getString("view_hist_button_next"));
		// Both paging buttons start disabled.
		nextButton.setEnabled(false);
		nextButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				nextButtonActionPerformed(evt);
			}
		});
		previousButton.setText(resourceBundle
				.getString("view_hist_button_previous"));
		previousButton.setEnabled(false);
		previousButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				previousButtonActionPerformed(evt);
			}
		});

		lblMessage.setText(resourceBundle
				.getString("view_hist_label_user_message"));

		GroupLayout fourthPanelLayout = new GroupLayout(
				fourthPanel);
		fourthPanel.setLayout(fourthPanelLayout);
		fourthPanelLayout
		.setHorizontalGroup(fourthPanelLayout
				.createParallelGroup(GroupLayout.LEADING)
				.add(fourthPanelLayout
						.createSequentialGroup()
						.addContainerGap()
						.add(fourthPanelLayout
								.createParallelGroup(
										GroupLayout.LEADING)
										.add(fourthPanelLayout
												.createSequentialGroup()
												.add(confDisplayLabel)
												.addPreferredGap(
														LayoutStyle.RELATED)
														.add(confDisplayStatusCmb,
																GroupLayout.PREFERRED_SIZE,
																88,
																GroupLayout.PREFERRED_SIZE)
																.addPreferredGap(
																		LayoutStyle.RELATED,
																		298,
																		Short.MAX_VALUE)
																		.add(conflictRefreshBtn)
																		.add(20, 20,
																				20))
																				.add(GroupLayout.TRAILING,
																						fourthPanelLayout
																						.createSequentialGroup()
																						.add(fourthPanelLayout
																								.createParallelGroup(
																										GroupLayout.TRAILING)
																										.add(fourthPanelSP,
																												GroupLayout.DEFAULT_SIZE,
																												637,
																												Short.MAX_VALUE)
																												.add(fourthPanelLayout
																														.createSequentialGroup()
																														.add(lblMessage)
																														.addPreferredGap(
																																LayoutStyle.RELATED,
																																351,
																																Short.MAX_VALUE)
																																.add(previousButton)
																																.addPreferredGap(
																																		LayoutStyle.RELATED)
																																		.add(nextButton,
																																				GroupLayout.PREFERRED_SIZE,
																																				90,
																																				GroupLayout.PREFERRED_SIZE)))
																																				.addContainerGap()))));

		// The two paging buttons share one width, the larger of their preferred sizes, with next
		// given 90.
		fourthPanelLayout.linkSize(new Component[] { nextButton,
				previousButton }, GroupLayout.HORIZONTAL);

		// A fixed 38-pixel gap sits above the status row, and the table between the two rows takes
		// the spare height.
		fourthPanelLayout
		.setVerticalGroup(fourthPanelLayout
				.createParallelGroup(GroupLayout.LEADING)
				.add(fourthPanelLayout
						.createSequentialGroup()
						.add(38, 38, 38)
						.add(fourthPanelLayout
								.createParallelGroup(
										GroupLayout.BASELINE)
										.add(confDisplayLabel)
										.add(confDisplayStatusCmb,
												GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE)
												.add(conflictRefreshBtn))
												.addPreferredGap(
														LayoutStyle.RELATED)
														.add(fourthPanelSP,
																GroupLayout.DEFAULT_SIZE,
																539,
																Short.MAX_VALUE)
																.addPreferredGap(
																		LayoutStyle.RELATED)
																		.add(fourthPanelLayout
																				.createParallelGroup(
																						GroupLayout.BASELINE)
																						.add(previousButton)
																						.add(nextButton)
																						.add(lblMessage))));

		// Tabs are added in this order, giving index 0 general, 1 realtime, 2 replication history
		// and 3 conflict history. This title is fixed text, not a Messages key.
		tabbedPane.addTab("Conflict History", fourthPanel);

		splitPane.setRightComponent(tabbedPane);

		GroupLayout midPanelLayout = new GroupLayout(
				midPanel);
		midPanel.setLayout(midPanelLayout);
		midPanelLayout
		.setHorizontalGroup(midPanelLayout
				.createParallelGroup(GroupLayout.LEADING)
				.add(midPanelLayout
						.createSequentialGroup()
						.addContainerGap()
						.add(splitPane,
								GroupLayout.DEFAULT_SIZE, 957,
								Short.MAX_VALUE).addContainerGap()));
		midPanelLayout.setVerticalGroup(midPanelLayout.createParallelGroup(
				GroupLayout.LEADING).add(
						midPanelLayout.createSequentialGroup().add(splitPane)
						.addContainerGap()));

		lowerPanel.setBorder(BorderFactory.createLineBorder(new Color(153, 153,
		153)));

		// Three spaces keep the label at one line of text height while no message is shown.
		lblMsg.setText("   ");

		progressBar.setVisible(false);

		GroupLayout lowerPanelLayout = new GroupLayout(
				lowerPanel);
		lowerPanel.setLayout(lowerPanelLayout);
		// The progress bar stays at its preferred width, while the message label takes the
		// remaining width with 12 pixels on the right.
		lowerPanelLayout.setHorizontalGroup(lowerPanelLayout
				.createParallelGroup(GroupLayout.LEADING).add(
						lowerPanelLayout.createSequentialGroup()
						.addContainerGap()
						.add(progressBar, GroupLayout.PREFERRED_SIZE, -1,
								GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(LayoutStyle.RELATED)
								.add(lblMsg, GroupLayout.DEFAULT_SIZE, 797,
										Short.MAX_VALUE).add(12, 12, 12)));
		// The progress bar may shrink to 0 and grow without limit vertically, so showing or hiding
		// it does not set the panel's height; lblMsg does.
		lowerPanelLayout
		.setVerticalGroup(lowerPanelLayout
				.createParallelGroup(GroupLayout.LEADING)
				.add(GroupLayout.TRAILING,
						lowerPanelLayout
						.createSequentialGroup()
						.add(lowerPanelLayout
								.createParallelGroup(
										GroupLayout.TRAILING)
										.add(GroupLayout.LEADING, lblMsg)
										.add(progressBar,
												GroupLayout.PREFERRED_SIZE,
												0,
												Short.MAX_VALUE))
												.addContainerGap()));

		// Style 0 is Font.PLAIN, at size 11.
		mainMenuBar.setFont(new Font("Dialog", 0, 11));

		// Mnemonics F, P, S and H open the four menus with Alt plus the letter.
		consoleMenu.setMnemonic('F');
		consoleMenu.setText(Messages.getString("menu_file"));

		pubServerControlMenu.setText(Messages
				.getString("menu_file_pub_service"));

		registerPubServer.setText(Messages
				.getString("menu_file_service_start"));
		registerPubServer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				registerPubServerActionPerformed(evt);
			}
		});
		pubServerControlMenu.add(registerPubServer);

		unregisterPubServer.setText(Messages
				.getString("menu_file_service_stop"));
		unregisterPubServer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				unregisterPubServerActionPerformed(evt);
			}
		});
		pubServerControlMenu.add(unregisterPubServer);

		consoleMenu.add(pubServerControlMenu);

		subServerControlMenu.setText(Messages.getString("menu_file_sub_service"));

		registerSubServer.setText(Messages
				.getString("menu_file_service_start"));
		registerSubServer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				registerSubServerActionPerformed(evt);
			}
		});
		subServerControlMenu.add(registerSubServer);

		unregisterSubServer.setText(Messages
				.getString("menu_file_service_stop"));
		unregisterSubServer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				unregisterSubServerActionPerformed(evt);
			}
		});
		subServerControlMenu.add(unregisterSubServer);

		consoleMenu.add(subServerControlMenu);
		consoleMenu.add(jSeparator1);

		// Ctrl+O, Ctrl+R and Alt+F4 reach these items while the frame has focus, even with the
		// menu closed.
		optionsMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O,
				InputEvent.CTRL_MASK));
		optionsMenu.setText(Messages.getString("menu.option"));
		optionsMenu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				optionsMenuActionPerformed(evt);
			}
		});
		consoleMenu.add(optionsMenu);

		refreshMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R,
				InputEvent.CTRL_MASK));
		refreshMenuItem.setMnemonic('R');
		refreshMenuItem.setText(Messages.getString("menu_refresh"));
		refreshMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				refreshMenuItemActionPerformed(evt);
			}
		});
		consoleMenu.add(refreshMenuItem);

		exitMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F4,
				InputEvent.ALT_MASK));
		exitMenuItem.setMnemonic('X');
		exitMenuItem.setText(Messages.getString("menu_exit"));
		exitMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				exitMenuItemActionPerformed(evt);
			}
		});
		consoleMenu.add(exitMenuItem);

		mainMenuBar.add(consoleMenu);

		publisherMenu.setMnemonic('P');
		publisherMenu.setText(Messages.getString("menu_publication"));

		registerControlDB.setText("Register Control Database");
		registerControlDB.setToolTipText("Register Control Database");
		registerControlDB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				registerControlDBActionPerformed(evt);
			}
		});
		publisherMenu.add(registerControlDB);

		pubHostDBMS.setText(Messages.getString("menu_pub_db"));

		addPubDBMS.setText(Messages.getString("menu_db_add"));
		addPubDBMS.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				addPubDBMSActionPerformed(evt);
			}
		});
		pubHostDBMS.add(addPubDBMS);

		updatePubDBMS.setText(Messages.getString("menu_db_update"));
		updatePubDBMS.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				updatePubDBMSActionPerformed(evt);
			}
		});
		pubHostDBMS.add(updatePubDBMS);

		removePubDBMS.setText(Messages.getString("menu_db_remove"));
		removePubDBMS.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				removePubDBMSActionPerformed(evt);
			}
		});

		pubHostDBMS.add(removePubDBMS);

		publisherMenu.add(pubHostDBMS);
		publisherMenu.add(jSeparator12);

		createPublicationMenuItem.setText(Messages
				.getString("menu_pub_create"));
		createPublicationMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				createPublicationMenuItemActionPerformed(evt);
			}
		});
		publisherMenu.add(createPublicationMenuItem);

		updatePublisherSubMenu.setText(Messages.getString("menu_pub_update"));

		addTablesMenuItem.setText(Messages.getString("menu_pub_add_table"));
		addTablesMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				addTablesMenuItemActionPerformed(evt);
			}
		});
		updatePublisherSubMenu.add(addTablesMenuItem);

		dropTablesMenuItem.setText(Messages
				.getString("menu_pub_remove_table"));
		dropTablesMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				dropTablesMenuItemActionPerformed(evt);
			}
		});
		updatePublisherSubMenu.add(dropTablesMenuItem);
		updatePublisherSubMenu.add(jSeparator16);

		menuConfResolution.setText(resourceBundle
				.getString("menu_update_pub_conf_resolution"));
		menuConfResolution.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				confResolutionMenuActionPerformed(evt);
			}
		});
		updatePublisherSubMenu.add(menuConfResolution);

		menuUpdateFilters.setText(resourceBundle
				.getString("menu_pub_update_filter"));
		menuUpdateFilters.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				menuUpdateFiltersconfResolutionMenuActionPerformed(evt);
			}
		});
		updatePublisherSubMenu.add(menuUpdateFilters);

		publisherMenu.add(updatePublisherSubMenu);

		dropPublicationMenuItem
		.setText(Messages.getString("menu_pub_remove"));
		dropPublicationMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				dropPublicationMenuItemActionPerformed(evt);
			}
		});
		publisherMenu.add(dropPublicationMenuItem);

		publisherMenu.add(jSeparator7);

		validatePublication.setText(Messages.getString("menu_pub_validate"));
		validatePublication.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				validatePublicationActionPerformed(evt);
			}
		});
		publisherMenu.add(validatePublication);

		validateAllPublication.setText(Messages
				.getString("menu_pub_validate_all"));
		validateAllPublication.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				validateAllPublicationActionPerformed(evt);
			}
		});
		publisherMenu.add(validateAllPublication);

		publisherMenu.add(jSeparator9);

		removeShadowHistory.setText(Messages
				.getString("menu_pub_clean_shadow_history"));
		removeShadowHistory.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				removeShadowHistoryActionPerformed(evt);
			}
		});
		publisherMenu.add(removeShadowHistory);

		delPubRepHistoryMenuItem.setText(Messages
				.getString("menu_pub_clean_rep_history"));
		delPubRepHistoryMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				delPubRepHistoryMenuItemActionPerformed(evt);
			}
		});
		publisherMenu.add(delPubRepHistoryMenuItem);

		publicationServerPreferences.setText(Messages
				.getString("menu_pub_pref"));
		publicationServerPreferences.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				publicationServerPreferencesActionPerformed(evt);
			}
		});
		publisherMenu.add(publicationServerPreferences);

		mainMenuBar.add(publisherMenu);

		subscriberMenu.setMnemonic('S');
		subscriberMenu.setText(Messages.getString("menu_sub_schedule"));

		subHostDBMS.setText(Messages.getString("menu_sub_db"));

		addSubDBMS.setText(Messages.getString("menu_db_add"));
		addSubDBMS.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				addSubDBMSActionPerformed(evt);
			}
		});
		subHostDBMS.add(addSubDBMS);

		updateSubDBMS.setText(Messages.getString("menu_db_update"));
		updateSubDBMS.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				updateSubDBMSActionPerformed(evt);
			}
		});
		subHostDBMS.add(updateSubDBMS);

		removeSubDBMS.setText(Messages.getString("menu_db_remove"));
		removeSubDBMS.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				removeSubDBMSActionPerformed(evt);
			}
		});
		subHostDBMS.add(removeSubDBMS);

		subscriberMenu.add(subHostDBMS);
		subscriberMenu.add(jSeparator13);

		createSubMenuItem.setText(Messages.getString("menu_sub_create"));
		createSubMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				createSubMenuItemActionPerformed(evt);
			}
		});
		subscriberMenu.add(createSubMenuItem);

		updateSubMenuItem.setText(Messages.getString("menu_sub_update"));
		updateSubMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				updateSubMenuItemActionPerformed(evt);
			}
		});
		subscriberMenu.add(updateSubMenuItem);

		dropSubMenuItem.setText(Messages.getString("menu_sub_remove"));
		dropSubMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				dropSubMenuItemActionPerformed(evt);
			}
		});
		subscriberMenu.add(dropSubMenuItem);

		afterCreateSubSnapshot.setText(Messages.getString("menu_snapshot"));
		afterCreateSubSnapshot.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				afterCreateSubSnapshotActionPerformed(evt);
			}
		});
		subscriberMenu.add(afterCreateSubSnapshot);

		syncMenuItem.setText(Messages.getString("menu_sync"));
		syncMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				syncMenuItemActionPerformed(evt);
			}
		});
		subscriberMenu.add(syncMenuItem);

		snapShotMenu.setText(Messages.getString("menu_sub_snapshot"));
		snapShotMenu.setVisible(false);

		afterUpdateSubSnapshot.setText(Messages
				.getString("menu_sub_snapshot_update_sub"));
		afterUpdateSubSnapshot.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				afterUpdateSubSnapshotActionPerformed(evt);
			}
		});
		snapShotMenu.add(afterUpdateSubSnapshot);

		subscriberMenu.add(snapShotMenu);
		subscriberMenu.add(jSeparator14);

		schMenu.setText(Messages.getString("lb_schedule"));

		addSchMenuItem.setText(Messages.getString("menu_sub_schedule_configure"));
		addSchMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				addSchMenuItemActionPerformed(evt);
			}
		});
		schMenu.add(addSchMenuItem);

		remSchMenuItem.setText(Messages.getString("menu_sub_schedule_remove"));
		remSchMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				remSchMenuItemActionPerformed(evt);
			}
		});
		schMenu.add(remSchMenuItem);

		subscriberMenu.add(schMenu);
		subscriberMenu.add(jSeparator17);

		menuUpdateRuleFilter.setText(Messages
				.getString("menu_update_filter_rule"));
		menuUpdateRuleFilter.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				menuUpdateRuleFilterActionPerformed(evt);
			}
		});
		subscriberMenu.add(menuUpdateRuleFilter);

		mainMenuBar.add(subscriberMenu);

		helpMenu.setMnemonic('H');
		helpMenu.setText(Messages.getString("menu_help"));

		usageGuideMenuItem.setText(Messages.getString("menu_help_guide"));
		usageGuideMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				usageGuideMenuItemActionPerformed(evt);
			}
		});
		helpMenu.add(usageGuideMenuItem);

		aboutMenuItem.setText(Messages.getString("menu_help_about"));
		aboutMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				aboutMenuItemActionPerformed(evt);
			}
		});

		helpMenu.add(aboutMenuItem);

		mainMenuBar.add(helpMenu);

		setJMenuBar(mainMenuBar);

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING)
				.add(mainToolBar, GroupLayout.PREFERRED_SIZE,
						GroupLayout.DEFAULT_SIZE,
						GroupLayout.PREFERRED_SIZE)
						.add(lowerPanel, GroupLayout.DEFAULT_SIZE,
								GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.add(midPanel, GroupLayout.DEFAULT_SIZE,
										GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
		// The toolbar is fixed at 30 pixels high and the lower panel stays at its preferred
		// height, so all spare height goes to the middle panel.
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(
				layout.createSequentialGroup().add(mainToolBar,
						GroupLayout.PREFERRED_SIZE, 30,
						GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.RELATED).add(midPanel,
								GroupLayout.DEFAULT_SIZE,
								GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addPreferredGap(LayoutStyle.RELATED).add(lowerPanel,
										GroupLayout.PREFERRED_SIZE,
										GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE)));

		// pack is called last so that the frame is sized from the menu bar and layouts set up
		// above.
		pack();
	}
}
