/*
 * Drives the replication console from the tree selection outward. Selecting a tree node starts a
 * worker that calls the node's leftClick with this frame, and the node then calls back the
 * loadTabsFor* and set*RelatedUIObjects methods. Those methods swap in table models from
 * MainFrameTablesController and enable the matching menu items and buttons. Actions read
 * getLastSelectedPathComponent() and walk parent links, for example table to publication to
 * database to group to server, to find the host and port of a publication or subscription service
 * proxy. Successful remote calls are mirrored by inserting, replacing or removing nodes in the
 * shared ReplicationTreeModel singleton. A 5-second timer and the conflict paging fields share
 * state across handlers, and the frame-wide settings live in a per-user Preferences node.
 */
package com.drararix.replication.frontend.ui;

import com.drararix.commons.i18n.I18NUtils;
import com.drararix.replication.common.Conflict;
import com.drararix.replication.common.Messages;
import com.drararix.replication.nodes.PublicationServerNode;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.prefs.Preferences;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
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
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.table.DefaultTableCellRenderer;
import com.drararix.replication.nodes.ReplicationTreeCellRenderer;
import com.drararix.replication.nodes.ReplicationTreeModel;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;
import java.util.ResourceBundle;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;
import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.frontend.proxy.MainFrameTablesController;
import com.drararix.replication.nodes.MMRGroupNode;
import com.drararix.replication.nodes.PublicationDatabaseNode;
import com.drararix.replication.nodes.PublicationNode;
import com.drararix.replication.nodes.ReplicationServersNode;
import com.drararix.replication.nodes.ReplicationTreeNode;
import com.drararix.replication.nodes.SMRGroupNode;
import com.drararix.replication.nodes.SubscriptionServerNode;
import com.drararix.replication.utility.BrowserLauncher;
import com.drararix.replication.utility.EDBOptionPaneControl;
import com.drararix.replication.utility.StorageManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import com.drararix.replication.common.RepException;
import com.drararix.replication.frontend.proxy.PublicationServiceProxy;
import com.drararix.replication.frontend.proxy.ServicesProxyFactory;
import com.drararix.replication.frontend.proxy.SubscriptionServiceProxy;
import com.drararix.replication.nodes.SubscriptionDatabaseNode;
import com.drararix.replication.nodes.SubscriptionNode;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.tree.DefaultTreeModel;
import com.drararix.replication.common.ConnectionFailureException;
import com.drararix.replication.nodes.TableNode;
import com.drararix.replication.utility.ModifiedPublishedTable;
import com.drararix.replication.utility.PublicationInformation;
import com.drararix.replication.utility.SwingWorkerThread;
import java.util.ArrayList;
import java.text.MessageFormat;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.TreeNode;
import com.drararix.replication.common.KeyHandler;
import com.jgoodies.looks.FontPolicies;
import com.jgoodies.looks.FontPolicy;
import com.jgoodies.looks.FontSet;
import com.jgoodies.looks.FontSets;
import com.jgoodies.looks.plastic.PlasticLookAndFeel;
import com.jgoodies.looks.plastic.PlasticXPLookAndFeel;
import java.awt.Toolkit;
import javax.swing.AbstractCellEditor;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.table.TableCellEditor;
import com.drararix.replication.nodes.ColumnNode;
import javax.swing.table.TableModel;
import com.drararix.replication.utility.TreeExpansionUtil;

/**
 * Main frame of the replication console.
 * This is the main console window: the replication tree on the left, detail tabs on the right, a
 * toolbar above, and a message line with a progress bar below.
 * Through the Commands callbacks it enables or disables menu items and
 * toolbar buttons to match the kind of tree node that is selected.
 * The conflict history tab pages its rows 50 at a time, using
 * currentPageNumber, which starts at 1, and LAST_PAGE_INDEX.
 */
@SuppressWarnings("serial")
public class Main extends JFrame implements ActionListener, Commands {
	/**
	 * Counts publication-server connection failures met while loading server tabs. Only the
	 * failure that lifts it to 1 shows a dialog. refresh() sets it back to 0, so the first failure
	 * after each refresh is reported again and later ones stay quiet.
	 */
	private int pubServerErr = 0;
	/**
	 * Subscription-side twin of pubServerErr, starting at the int default 0.
	 * loadTabsForSubscriptionServiceNode increments it and reports only when it reaches 1, and
	 * refresh() resets it together with the publication counter.
	 */
	private int subServerErr;
	/**
	 * Per-user Preferences node for this class's package. The same keys are read and written by
	 * static and instance code alike: viewFontName, viewFontStyle and viewFontSize for the font,
	 * transactionCount for the history checkbox, and muteRegistration for the registration form.
	 * Values persist between runs of the console.
	 */
	private static Preferences appSettings = Preferences.userNodeForPackage(Main.class);
	/**
	 * The first entry, "All", is not a conflict status, so this array's indexes are offset by one
	 * from the statuses that follow it.
	 * Index 0 is "All", which the conflict status combo box selects at start. The remaining
	 * entries are the toString values of the Conflict statuses, in this order.
	 */
	public String[] PUB_CONFLICT_RES_STATUS = {"All", Conflict.CONFLICT_STATUS.PENDING.toString(),
			Conflict.CONFLICT_STATUS.COMPLETED.toString(), Conflict.CONFLICT_STATUS.FAILED.toString()};
	// Conflict history columns for manual resolution
	private int CONF_COLUMN_BLOCK_START_INDEX = 8;
	// Conflict history columns for manual resolution
	private int CONF_COLUMN_BLOCK_END_INDEX = 13;
	// Total rows updated
	private int totalUpdatedRowsCount = 0;
	/**
	 * Page size for the conflict history tab, used both as the row limit sent to the server and in
	 * the page-count arithmetic. For 120 conflicts the remainder is 20, so (120 - 20) / 50 = 2
	 * full pages plus 1 partial page gives LAST_PAGE_INDEX 3. For exactly 100 rows the result is
	 * 2, and for 0 rows it is 0.
	 */
	private final int TOTAL_ROWS_PER_PAGE = 50;
	/**
	 * Pages are counted from 1. Until a publication's conflict count is first loaded,
	 * currentPageNumber keeps the int default 0 and LAST_PAGE_INDEX keeps -1. Both are set
	 * together by conflictRefreshBtnActionPerformed and loadTabsForPublicationNode, and the next
	 * and previous handlers then move currentPageNumber between these bounds.
	 */
	private final int FIRST_PAGE_INDEX = 1;
	// Last page index
	private int LAST_PAGE_INDEX = -1;
	// Current active page in conflict resolution
	private int currentPageNumber;
	
	/**
	 * This flag and mouseEvt hand a right-click from replicationTreeMouseClicked over to the
	 * selection handler. When the click lands on a row that is not yet selected, the mouse handler
	 * only selects the row and stores the event. The selection worker then runs leftClick and
	 * afterwards rightClick with the stored event, so the popup is built for the newly selected
	 * node.
	 */
	private boolean _rightclick = false;
	private MouseEvent mouseEvt;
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
	//Combo from conflicting section when status changes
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
	// Conflict history table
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
	// label that show message about displaying records in conflict resolution
	// tab
	private JLabel lblMessage;
	/** User Interface Components Begin **/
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
	// Buttons showing next page
	private JButton nextButton;
	private JMenuItem optionsMenu;
	private JMenuItem pmAddSchedule;
	private JMenuItem pmDropSubscription;
	private JMenuItem pmMMRTakeSnapshot;
	private JMenuItem pmRemoveSchedule;
	private JMenuItem pmSynchronize;
	private JMenuItem pmTakeSnapshot;
	private JMenuItem pmUpdateSubscription;
	// Buttons showing previous page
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
	// Registration menu items
	private JMenuItem registerPubServer;
	private JMenuItem registerPubSvrPopMenuItem;
	private JMenuItem registerSubServer;
	private JMenuItem registerSubSvrPopMenuItem;
	private JMenuItem remPubPopMenuItem;
	private JMenuItem remPubTablesPopMenuItem;
	private JMenuItem remSchMenuItem;
	private JMenuItem remShadowHistPopMenuItem;
	private JMenuItem removeFilterClause;
	private JMenuItem removePubDBMS;
	private JMenuItem removePubDBMenuItem;
	private JMenuItem removeShadowHistory;
	private JMenuItem removeSubDBMS;
	private JMenuItem removeSubDBMenuItem;
	private JScrollPane repTreeScrollPane;
	private JPopupMenu replicationServersPopupMenu;
	// Replication tree
	private JTree replicationTree;
	private JMenu schMenu;
	private JPanel secondPanel;
	private JScrollPane secondPanelSP;
	private JTable secondPanelTable;
	private JMenuItem setControllerPopMenuItem;
	private JMenu snapShotMenu;
	private JSplitPane splitPane;
	private JPopupMenu subDBPopupMenu;
	private JMenu subHostDBMS;
	private JPopupMenu subPopupMenu;
	private JMenu subServerControlMenu;
	private JPopupMenu subServerPopupMenu;
	private JMenu subscriberMenu;
	private JMenuItem syncMenuItem;
	// Main tabbed pane
	private JTabbedPane tabbedPane;
	private JPanel thirdPanel;
	private JScrollPane thirdPanelSP;
	private JTable thirdPanelTable;
	private JMenuItem unregisterPubServer;
	private JMenuItem unregisterPubSvrPopMenuItem;
	private JMenuItem unregisterSubServer;
	private JMenuItem unregisterSubSvrPopMenuItem;
	private JMenuItem updateConflictResolution;
	private JMenuItem updateFilterClause;
	private JMenuItem updateFiltersPopMenuItem;
	private JMenuItem updateIndividualPubDB;
	private JMenuItem updateIndividualSubDB;
	private JMenuItem updatePubDBMS;
	private JPopupMenu.Separator updatePubSeparator;
	private JMenuItem updatePubSubHosts;
	private JMenu updatePubSubmenu;
	private JMenuItem updatePubSvrPopMenuItem;
	private JMenu updatePublisherSubMenu;
	private JMenuItem updateSubDBMS;
	private JMenuItem updateSubMenuItem;
	private JMenuItem updateSubSvrPopMenuItem;
	private JMenuItem usageGuideMenuItem;
	private JMenuItem validateAllPublication;
	private JMenuItem validateDBSource;
	private JMenuItem validatePublication;
	private JMenuItem viewFilterClause;

	static {
		// Runs once when the class is loaded, before the frame or any proxy exists. The default
		// JSSE context of the whole JVM therefore reads trusted certificates from this key store
		// file. The path is relative, so it resolves against the directory the console was started
		// from.
		System.setProperty("javax.net.ssl.trustStore", "./edb-client.ks");
	}

	/**
	 * <p>This method is helper during view's font configuration.</p>
	 * 
	 * @param font user configured view font.
	 */
	public static void saveFontSetting(Font font) {
		// A Font cannot be stored in Preferences directly, so its name, style and size are saved
		// as three separate entries. loadFontSetting rebuilds a Font from the same three keys.
		appSettings.put("viewFontName", font.getName());
		appSettings.putInt("viewFontStyle", font.getStyle());
		appSettings.putInt("viewFontSize", font.getSize());
	}

	@Override
	public void saveTransactionCountSetting(boolean transactionCount) {
		// Called each time cbTxOnly is toggled. realTimeMonitoring and loadTabsForPublicationNode
		// read the value back through loadTransactionCountSetting before requesting the history
		// model.
		appSettings.putBoolean("transactionCount", transactionCount);
	}

	@Override
	public void saveRegistrationMuteSetting(boolean muteRegistration) {
		// Persists the mute flag. registerProduct hands loadRegistrationFormSetting() to
		// RegistrationDialog when it builds the dialog.
		appSettings.putBoolean("muteRegistration", muteRegistration);
	}

	/**
	 * This method returns the registration form mute setting.
	 *
	 * @return boolean
	 */
	public boolean loadRegistrationFormSetting() {
		// Returns false when the key has never been written, so a fresh user profile starts with
		// the form not muted.
		return appSettings.getBoolean("muteRegistration", false);
	}

	/**
	 * This method returns the transaction count setting.
	 *
	 * @return boolean
	 */
	public boolean loadTransactionCountSetting() {
		// Returns false when the key was never saved. The history checkbox is set from this value
		// every time the publication tabs load or the timer ticks, so the last saved choice
		// reappears on each reload.
		return appSettings.getBoolean("transactionCount", false);
	}

	/**
	 * <p>This method is helper during view's font configuration. This methods
	 * is called during the first view initialization to load user configured
	 * view font settings, it returns user customized view font.</p>
	 * 
	 * @return Font
	 */
	public static Font loadFontSetting() {
		// User configured view font 
		Font font = null; 
		
		// We will initialize view with below default font if
		// there won't be any user configured values for font. 
		Font defaultFont = I18NUtils.getPrefferedChineseFont();
		
		String fontName = ""; // name of the font
		int fontStyle = 0; // style of the font
		int fontSize = 0; // size of the font
		
		// When a preferred default font exists, each missing key falls back to that font's own
		// name, style or size, so a first run returns an equivalent of the default. When no
		// default exists, missing keys fall back to an empty name and zeros.
		if(defaultFont != null) { // set user configured font settings or default values 
			fontName = appSettings.get("viewFontName", defaultFont.getName());
			fontStyle = appSettings.getInt("viewFontStyle", defaultFont.getStyle());
			fontSize = appSettings.getInt("viewFontSize", defaultFont.getSize());
		} else { // don't change existing/default font settings	
			fontName = appSettings.get("viewFontName", "");
			fontStyle = appSettings.getInt("viewFontStyle", 0);
			fontSize = appSettings.getInt("viewFontSize", 0);

			
		}
		
		// create user configured/default font
		if(fontName.length() > 0) {
			// An empty name means nothing was saved and no default is available. In that case the
			// method returns null and main leaves the look and feel's fonts unchanged. For
			// example, a saved name "Dialog" with style 1 and size 12 becomes new Font("Dialog",
			// 1, 12).
			font = new Font(fontName, fontStyle, fontSize);
		}
		
		// return user configured view font
		return font;
	}
	
	/**
	 * <p>Opens the dialog to update the subscription hosts of the currently
	 * selected publication server node.</p>
	 */
	private void updatePubSubHosts(){
		// Acts only when a publication server node is selected. A server whose last authentication
		// did not pass, as recorded by addPublicationServer or loadPublicationDbs, gets an error
		// dialog and the hosts dialog is not opened.
		PublicationServerNode node = null;
		Object o = replicationTree.getLastSelectedPathComponent();
		if (o != null && o instanceof PublicationServerNode) {
			node = (PublicationServerNode)o;
			if(!node.isAuthenticationPassed()){
				JOptionPane.showMessageDialog(this, 
						Messages.getMessage("rep_server_auth_failed", new String[]{"Publication"}),
						Messages.getString("update_sub_servers_title"),
						JOptionPane.ERROR_MESSAGE);
				return;
			}
			// The dialog receives the server node itself, so it can reach the server's host, port
			// and credentials through the node.
			PublicationSubscriptionHostsUpdate hostsUpdateDialog = new PublicationSubscriptionHostsUpdate(this, node);
			hostsUpdateDialog.setVisible(true);
		}
	}
	
	@Override
	public void showAddPubDBPopMenu(int x, int y) {
		// The coordinates are relative to the tree component, because every popup in this frame is
		// shown with the tree as its invoker.
		addPubDBPopupMenu.show(replicationTree, x, y);
	}
	
	/**
	 * Timer that periodically triggers the real time refresh of the
	 * replication tree.
	 */
	// Runs only while a publication node is selected in the replication tree.
	private Timer timer = null;
	
	/**
	 * This enumeration is used to provide unique identifiers to tree node.
	 * Chooses which tabs showRespectiveTabsFor builds for the selected tree node.
	 */
	enum TreeNodeId {
		ROOT_NODE,
		ORCL_SERVERS_NODE,
		PUB_DATABASE_HOST_NODE,
		PUBLICATION_SERVER_NODE,
		PUBLICATION_NODE,
		TABLE_NODE,
		EDB_SERVERS_NODE,
		SUB_DATABASE_HOST_NODE,
		SUBSCRIPTION_SERVER_NODE,
		PUBLICATION_SUBSCRIPTION_NODE,
		OTHER_NODE
	}
	
	/** Creates the main frame. */
	public Main() {
        // creating timer for dynamic replication tree synching.
        timer = new Timer(5000,new ActionListener(){
            // Swing timers deliver their events on the event dispatch thread every 5000 ms.
            // Creating the timer does not start it: only the tree selection handler starts and
            // stops it, depending on whether a publication node is selected.
            public void actionPerformed(ActionEvent e) {
                realTimeMonitoring();
            }
        });
		// initComponents must run first, because selectRootNode and setTablesHeaderAttributes use
		// the tree and tables it creates.
		initComponents();
		// Selecting row 0 fires the tree selection listener, so the root node's leftClick loads
		// the initial tab content during construction.
		selectRootNode();
		setTablesHeaderAttributes();
		// The two control-database items and the usage guide item remain in their menus and keep
		// their listeners, but they are hidden from the user.
		registerControlDB.setVisible(false);
		registerControlDBMS.setVisible(false);
		usageGuideMenuItem.setVisible(false);
	}

	/**
	 * This method is helper while building feel for the replication items tables. 
	 * For each item's table it disables column reordering and centers the
	 * header text.
	 */
	private void setTablesHeaderAttributes() {    
		// With reordering off, view column positions stay equal to model positions. The
		// column-hiding loops address columns by view index through getColumnModel().getColumn(i),
		// and actionPerformed reads cells by fixed model indexes, so both rely on this.
		firstPanelTable.getTableHeader().setReorderingAllowed(false);
		secondPanelTable.getTableHeader().setReorderingAllowed(false);
		thirdPanelTable.getTableHeader().setReorderingAllowed(false);
		fourthPanelTable.getTableHeader().setReorderingAllowed(false);
		
		// Center text alignment for header of first panel
		DefaultTableCellRenderer render = null;
		// Centres the header text through the header's default renderer. The cast expects that
		// renderer to be a DefaultTableCellRenderer. The same sequence is repeated for each of the
		// four tables, because each table header has its own renderer.
		render =(DefaultTableCellRenderer)firstPanelTable.getTableHeader().getDefaultRenderer();
	    if (render != null){ 
	    	render.setHorizontalAlignment(SwingConstants.CENTER);
	    }
	  
		// Center text alignment for header of second panel
	    render =(DefaultTableCellRenderer)secondPanelTable.getTableHeader().getDefaultRenderer();
	    if(render != null){
	    	render.setHorizontalAlignment(SwingConstants.CENTER);
	    }
	  
		// Center text alignment for header of third panel
	    render =(DefaultTableCellRenderer)thirdPanelTable.getTableHeader().getDefaultRenderer();
	    if(render != null){
	    	render.setHorizontalAlignment(SwingConstants.CENTER);
	    }
	  
		// Center text alignment for header of fourth panel
	    render =(DefaultTableCellRenderer)fourthPanelTable.getTableHeader().getDefaultRenderer();
	    if(render != null){
    		render.setHorizontalAlignment(SwingConstants.CENTER);
	    }
	}
	
	/**
	 * Enables/Disables window close operation.
	 * 
	 * @param enable flag indicating to close the window on close button
	 */
	private void setCloseOpertion(boolean enable) {
		// Switches the frame's own close action between disposing and ignoring the close request.
		// The removal workers turn it off before their remote calls and back on afterwards.
		setDefaultCloseOperation(enable ? DISPOSE_ON_CLOSE : DO_NOTHING_ON_CLOSE);
	} 

	/**
	 * Creates every component first, then configures them in this order: the popup menus, the
	 * toolbar, the split pane and its four tabs, the status panel, the menu bar and finally the
	 * content-pane layout. pack() at the end sizes the frame from the preferred sizes set along
	 * the way, and main centres the frame using that packed size.
	 */
	private void initComponents() {

		// The popup menus created here are filled further down and shown by the show*PopMenu
		// callbacks. Each callback adjusts item visibility for the selected node just before
		// showing its menu.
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
		// Tooltip override for the history table. Over a non-empty cell in the column headed
		// "Data" it returns "View Data"; anywhere else it returns the text of the cell under the
		// pointer. The row for the "Data" test is taken as the y offset divided by the row height,
		// which equals rowAtPoint while all rows share one height.
		thirdPanelTable = thirdPanelTable = new JTable() {
			@Override
			public String getToolTipText(MouseEvent e) {
				String tip = null;
				java.awt.Point p = e.getPoint();
				int rowIndex = rowAtPoint(p);
				int colIndex = columnAtPoint(p);
				// convertColumnIndexToModel maps the view column to the model column, so the
				// fallback text comes from the right model cell.
				int realColumnIndex = convertColumnIndexToModel(colIndex);

				// cells of the "Data" column show a link-like hint instead of their value
				int imgColIndex = getColumnModel().getColumnIndexAtX(
						e.getX());
				// Only a header value equal to "Data" triggers the hint, and only for a non-null
				// cell. Other headers and empty cells show the cell text instead.
				if (getColumnModel()
						.getColumn(imgColIndex)
						.getHeaderValue()
						.equals("Data"))
						if (getValueAt(
								e.getY() / thirdPanelTable.getRowHeight(),
								imgColIndex) != null)
							return "View Data";
				return getModel().getValueAt(rowIndex, realColumnIndex)
						.toString();
			}
		};
		cbTxOnly = new JCheckBox();
		lblOnlyToPreventUIDistortion = new JLabel();
		fourthPanel = new JPanel();
		fourthPanelSP = new JScrollPane();
		// Tooltip override for the conflict history table, built like the history table's
		// override. Here the link-style hint belongs to the column headed "Details".
		fourthPanelTable = fourthPanelTable = new JTable() {
			@Override
			public String getToolTipText(MouseEvent e) {
				String tip = null;
				java.awt.Point p = e.getPoint();
				int rowIndex = rowAtPoint(p);
				int colIndex = columnAtPoint(p);
				int realColumnIndex = convertColumnIndexToModel(colIndex);

				// getColumnIndexAtX finds the view column under the pointer, which is then checked
				// against the "Details" header.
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

		// Each listener only forwards to a named *ActionPerformed method. Popup items, main menu
		// items and toolbar buttons for the same action end up in the same shared method, so
		// behaviour changes belong there rather than in these listeners.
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

		// This item and registerControlDB both lead to registerControlDBActionPerformed. The
		// constructor hides both of them after initComponents returns.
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

		// The publication popup's snapshot item reuses the subscription popup's handler.
		// takeSnapshot then decides from the selected node's type whether to open the subscription
		// form or the MMR publication form.
		pmMMRTakeSnapshot.setText(Messages.getString("menu_snapshot"));
		pmMMRTakeSnapshot.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				pmTakeSnapshotActionPerformed(evt);
			}
		});
		pubPopupMenu.add(pmMMRTakeSnapshot);

		// Starts disabled. showPublicationNodePopMenu sets it enabled for MMR publications whose
		// group holds more than one database.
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

		// Same handler as the MMR snapshot item. It is reached from the subscription popup, where
		// the selected node is a SubscriptionNode.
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
		// menuUpdateFilterRule starts in the subscription popup. A Swing component can have only
		// one parent, so showPubDBPopMenu and showSubscriptionNodePopMenu each add it to their own
		// popup before showing, which moves it between the two menus.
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
		// The validate-all item's visibility is recomputed by showPubDBPopMenu each time the
		// database popup opens.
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
		// This separator and the two schedule items after it are shown only for an MMR control
		// database that has publications, as decided in showPubDBPopMenu.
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

		// Visibility is set per database in showPubDBPopMenu: the separator and this item appear
		// only for MMR databases that are not MDN.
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
		// Enabled in showPubDBPopMenu only when the database is not already the control database.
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
		// Visibility depends on the database group and type; see showPublisedTablePopMenu.
		publishedTablePopupMenu.add(jmAlterTable);

		addPubDB.setText(Messages.getString("menu_db_add"));
		addPubDB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				addPubDBActionPerformed(evt);
			}
		});
		addPubDBPopupMenu.add(addPubDB);

		// EXIT_ON_CLOSE is the starting close action. The windowClosing listener below calls
		// exit(), which saves the server connections, disposes the frame and ends the JVM. Because
		// that listener ends the process itself, the exit never depends on the default close
		// action.
		setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
		setTitle("EDB Replication Server Console (7.6.0)");
		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent evt) {
				formWindowClosing(evt);
			}
		});

		mainToolBar.setFloatable(false);

		// Icons are loaded from the classpath root under /icons. getResource returns null for a
		// missing file, and ImageIcon then fails on the null URL, so each named file must be
		// packaged with the console.
		btnRefresh.setIcon(new ImageIcon(getClass().getResource(
				"/icons/refresh.png")));
		btnRefresh.setToolTipText(Messages
				.getString("adv_pub_start_button_refresh"));
		btnRefresh.setBorder(null);
		// Minimum, preferred and maximum sizes are all 28 by 28, so the toolbar cannot stretch or
		// shrink the button. The same sizing is repeated for every toolbar button.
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

		// The tree starts with 250 pixels. The one-touch arrows let the user collapse either side
		// of the split pane.
		splitPane.setDividerLocation(250);
		splitPane.setDividerSize(7);
		splitPane.setOneTouchExpandable(true);

		repTreeScrollPane.setAutoscrolls(true);
		// The tree shows the ReplicationTreeModel singleton. Other methods insert and remove nodes
		// through ReplicationTreeModel.getInstance(), and those changes appear here because it is
		// the same model object.
		replicationTree.setModel(ReplicationTreeModel.getInstance());
		replicationTree
		.setCellRenderer(new ReplicationTreeCellRenderer());
		// Single selection means getLastSelectedPathComponent() always names the one node an
		// action works on, and every handler in this frame relies on that.
		replicationTree.getSelectionModel().setSelectionMode(
				javax.swing.tree.TreeSelectionModel.SINGLE_TREE_SELECTION);

		// Only right-button clicks do anything in the mouse handler. Left clicks are covered by
		// the selection listener registered next.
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
		// Each detail table starts with an empty model. Node handlers later replace it with models
		// built by MainFrameTablesController.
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
		// In these size arguments, -2 and -1 are GroupLayout's PREFERRED_SIZE and DEFAULT_SIZE.
		// The general table is fixed at 215 pixels high, and the gap below it absorbs the rest of
		// the panel's height.
		firstPanelLayout.setVerticalGroup(firstPanelLayout
				.createParallelGroup(GroupLayout.LEADING).add(
						firstPanelLayout.createSequentialGroup()
						.addContainerGap().add(firstPanelSP, -2, 215, -2)
						.addContainerGap(426, Short.MAX_VALUE)));

		// Tab 0, the general tab, is the one tab showRespectiveTabsFor never removes. Every tab
		// after it is rebuilt whenever a new node is selected.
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
		// A cell in a JButton-class column is drawn by returning the cell value itself as the
		// component, so such columns must hold Component objects. The _TableCellEditor returns
		// that same component while the cell is being edited, which lets clicks reach the button.
		thirdPanelTable.setDefaultRenderer(JButton.class,
				new TableCellRenderer() {
			public Component getTableCellRendererComponent(
					JTable table, Object value,
					boolean isSelected, boolean hasFocus,
					int row, int column) {
						return (Component) value;
					}
		});
		thirdPanelTable.setDefaultEditor(JButton.class, new _TableCellEditor());

		// When the pointer leaves the table, the frame's cursor is reset, because the motion
		// listener below may have left the hand cursor set on the frame.
		thirdPanelTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseExited(MouseEvent e) {
				setCursor(Cursor
						.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		});
		// The column model is captured once, when the listener is created. setModel on a JTable
		// with auto-created columns refills that same TableColumnModel rather than replacing it,
		// so the captured reference keeps matching the table after model swaps.
		thirdPanelTable.addMouseMotionListener(new MouseMotionAdapter() {
			int rowIndex;
			int colIndex;
			TableColumnModel model = thirdPanelTable.getColumnModel();

			public void mouseMoved(MouseEvent e) {
				colIndex = model.getColumnIndexAtX(e.getX());
				// The hand cursor appears only over a non-empty cell in the "Data" column, which
				// is where the tooltip override also offers "View Data".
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
		// Toggling the box only saves the preference. The history model uses it on the next load
		// or timer tick, when the box is reset from the saved value and passed to the controller.
		cbTxOnly.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				cbTxOnlyActionPerformed(evt);
			}
		});

		GroupLayout thirdPanelLayout = new GroupLayout(
				thirdPanel);
		thirdPanel.setLayout(thirdPanelLayout);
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

		// Same cursor handling as the history table, applied to the conflict table's "Details"
		// column.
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

		// This bundle is loaded directly rather than through Messages. getBundle throws
		// MissingResourceException if messages/Messages is not on the classpath.
		ResourceBundle resourceBundle = ResourceBundle
				.getBundle("messages/Messages");
		confDisplayLabel.setText(resourceBundle
				.getString("lb_conflict_status"));
		// The combo shows PUB_CONFLICT_RES_STATUS with "All" selected. The selected text is sent
		// as the status filter for both the conflict row count and each page request.
		confDisplayStatusCmb.setModel(new DefaultComboBoxModel(
				PUB_CONFLICT_RES_STATUS));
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

		// Both paging buttons start disabled. A conflict count above 50 enables next, and the next
		// and previous handlers then enable or disable each other as the page changes.
		nextButton.setText(resourceBundle.getString("view_hist_button_next"));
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

		// linkSize gives the previous and next buttons one common width.
		fourthPanelLayout.linkSize(new Component[] { nextButton,
				previousButton }, GroupLayout.HORIZONTAL);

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

		// The tab is first added with the title "Conflict History". When showRespectiveTabsFor
		// re-adds the panel, the title comes from the tab_conflict_resolution message instead.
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

		lblMsg.setText("   ");

		// Hidden until showProgressBar or enableProgressBar makes it visible and indeterminate.
		progressBar.setVisible(false);

		GroupLayout lowerPanelLayout = new GroupLayout(
				lowerPanel);
		lowerPanel.setLayout(lowerPanelLayout);
		lowerPanelLayout.setHorizontalGroup(lowerPanelLayout
				.createParallelGroup(GroupLayout.LEADING).add(
						lowerPanelLayout.createSequentialGroup()
						.addContainerGap()
						.add(progressBar, GroupLayout.PREFERRED_SIZE, -1,
								GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(LayoutStyle.RELATED)
								.add(lblMsg, GroupLayout.DEFAULT_SIZE, 797,
										Short.MAX_VALUE).add(12, 12, 12)));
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

		// Style 0 is Font.PLAIN, so the menu bar uses an 11-point plain Dialog font.
		mainMenuBar.setFont(new Font("Dialog", 0, 11));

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

		// Ctrl+O opens font options, Ctrl+R refreshes the whole tree, and Alt+F4 on the exit item
		// calls exit() just like closing the window.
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

		// These two items take their text from the bundle loaded above, not from Messages.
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
				// Both the main menu's filter item and the publication popup's filter item end in
				// updateFiltersPopMenuItemActionPerformed.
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
		// The snapshot submenu is hidden at creation, and no code in this frame makes it visible
		// again.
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

		// The content pane stacks three parts: the toolbar at a fixed 30 pixels, the middle panel,
		// which takes all extra height, and the status panel at its preferred height. Horizontally
		// the toolbar keeps its preferred width while the two panels stretch.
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

		// pack() sizes the frame from the layout's preferred sizes. main reads the packed width
		// and height when it centres the window.
		pack();
	}
    
    private void removeFilterClauseActionPerformed(java.awt.event.ActionEvent evt) {
        removePublishedTableFilterClause();
    }
    
    /**
     * The main menu item and the publication popup item both delete the selected publication's
     * history through the same worker.
     */
    private void delPubRepHistoryMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        deletePublicationReplicationHistory();
    }
    
    private void delAllPubRepHistoryActionPerformed(java.awt.event.ActionEvent evt) {
        deleteAllPublicationReplicationHistory();
    }
    
    /**
     * Popup twin of the main menu's history cleanup item.
     */
    private void delPubRepHistoryPMItemActionPerformed(java.awt.event.ActionEvent evt) {
        deletePublicationReplicationHistory();
    }
    
    private void updatePubSvrPopMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        updatePublicationServer();
    }
    
    private void updateFilterClauseActionPerformed(java.awt.event.ActionEvent evt) {
        updatePublishedTableFilterClause(false);
    }
    
    private void viewFilterClauseActionPerformed(java.awt.event.ActionEvent evt) {
        updatePublishedTableFilterClause(true);
    }
    
    private void usageGuideMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        BrowserLauncher.main(new String[] {"http://vendor.example/rrep/usage_guide.html"});
    }

    private void validateDBSourceActionPerformed(java.awt.event.ActionEvent evt) {
        validatePublicationDatabaseSource();
    }
    
    private void jmiValidatePubActionPerformed(java.awt.event.ActionEvent evt) {
        validatePublication();
    }
    
    private void remShadowHistPopMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        removePubcationSynchronizationHistory();
    }
    
    private void remPubTablesPopMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        removeTablesFromPublication();
    }
    
    private void addPubTablesPopMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        addTablesIntoPublication();
    }
    
    private void jmiPubDBPreferenceActionPerformed(java.awt.event.ActionEvent evt) {
        setPublicationDatabasePreference();
    }
    
    private void removeSubDBMSActionPerformed(java.awt.event.ActionEvent evt) {
        removeSubscriptionDatabase();
    }
    
    private void updateSubDBMSActionPerformed(java.awt.event.ActionEvent evt) {
        updateSubscriptionDB();
    }
    
    private void addSubDBMSActionPerformed(java.awt.event.ActionEvent evt) {
        addSubscriptionDB();
    }
    
    private void updatePubDBMSActionPerformed(java.awt.event.ActionEvent evt) {
        updatePublicationDB();
    }
    
    private void removePubDBMSActionPerformed(java.awt.event.ActionEvent evt) {
        removePublicationDatabase();
    }
    
    private void addPubDBMSActionPerformed(java.awt.event.ActionEvent evt) {
        addPublicationDB();
    }
    
    private void unregisterSubServerActionPerformed(java.awt.event.ActionEvent evt) {
        unregisterSubscriptionServer();
    }
    
    private void registerSubServerActionPerformed(java.awt.event.ActionEvent evt) {
        registerSubscriptionServer();
    }
    
    private void unregisterPubServerActionPerformed(java.awt.event.ActionEvent evt) {
        unregisterPublicationServer();
    }
    
    private void registerPubServerActionPerformed(java.awt.event.ActionEvent evt) {
        registerPublicationServer();
    }
    
    private void updateIndividualSubDBActionPerformed(java.awt.event.ActionEvent evt) {
        updateSubscriptionDB();
    }
    
    private void updateIndividualPubDBActionPerformed(java.awt.event.ActionEvent evt) {
        updatePublicationDB();
    }
    
    private void removeSubDBMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        removeSubscriptionDatabase();
    }
    
    private void removePubDBMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        removePublicationDatabase();
    }
    
    /**
     * Closing the window goes through exit(), so the server list is saved before the process ends.
     */
    private void formWindowClosing(java.awt.event.WindowEvent evt) {
        exit();
    }
    
    private void remPubPopMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        removePublication();
    }
    
    private void addSubDBActionPerformed(java.awt.event.ActionEvent evt) {
        addSubscriptionDB();
    }
    
    /**
     * Row 0 is the root while the root is visible. Selecting it triggers the selection listener,
     * which loads the root's tabs.
     */
    private void selectRootNode() {
        replicationTree.setSelectionRow(0);
    }
    
    private void addPubDBActionPerformed(java.awt.event.ActionEvent evt) {
        addPublicationDB();
    }
    
    private void addSubPopMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        createSubscription();
    }
    
    private void addPubPopMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        createPublication();
    }
    
    private void pmDropSubscriptionActionPerformed(java.awt.event.ActionEvent evt) {
        removeSubscription();
    }
    
    private void pmUpdateSubscriptionActionPerformed(java.awt.event.ActionEvent evt) {
        updateSubscription();
    }
    
    private void pmRemoveScheduleActionPerformed(java.awt.event.ActionEvent evt) {
        removeSubSchedule();
    }
    
    private void pmAddScheduleActionPerformed(java.awt.event.ActionEvent evt) {
        addSubSchedule();
    }
    
    private void pmSynchronizeActionPerformed(java.awt.event.ActionEvent evt) {
        doSynchronize();
    }
    
    /**
     * Timer callback, run on the event dispatch thread every 5 seconds while a publication node is
     * selected. It reloads the real-time and history tables, and it does nothing when the
     * selection is not a publication.
     */
    private void realTimeMonitoring() {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) replicationTree.getLastSelectedPathComponent();
        if (node instanceof PublicationNode) {
            final PublicationNode pubNode = (PublicationNode) node;
            // The transaction-count box is shown and reset from the saved setting, and its state
            // is then passed to the history request below.
            cbTxOnly.setVisible(true);
            cbTxOnly.setSelected(loadTransactionCountSetting());
            
            // Current widths are captured by column position before the model is replaced, so user
            // resizing can be restored afterwards.
            int repHistoryColumnsWidth[];
            repHistoryColumnsWidth = new int[thirdPanelTable.getColumnCount()];
            for (int i = 0; i < thirdPanelTable.getColumnCount(); i++) {
                repHistoryColumnsWidth[i] = thirdPanelTable.getColumnModel().getColumn(i).getWidth();
            }
            
            boolean enableProgressBar = false;
            // Remote calls are made only for a publication that has child table nodes. A
            // publication without tables gets the controller's default empty models in the else
            // branch.
            if (pubNode.getChildCount() > 0) {
                enableProgressBar = true;
                enableProgressBar(enableProgressBar);
                Long pubId = pubNode.getPubID();
                String host = pubNode.getPubSvrHost();
                int port = pubNode.getPubSvrPort();
                // Starts as SMR and takes the database node's group when the publication sits
                // directly under a PublicationDatabaseNode. The group is passed to the history
                // request.
                RepConstants.REPLICATION_GROUP repGroup = RepConstants.REPLICATION_GROUP.SMR;
                if (pubNode.getParent() instanceof PublicationDatabaseNode) {
                    repGroup = ((PublicationDatabaseNode) pubNode.getParent()).getRepGroup();
                }
                // The real-time model is keyed by the publication server's host and port, which
                // the publication node carries itself.
                secondPanelTable.setModel(MainFrameTablesController.getRealtimePublicationTableModel(host, port, pubId));
                
                thirdPanelTable.setModel(MainFrameTablesController.getHistoryPublicationTableModel(host, port, pubId, cbTxOnly.isSelected(), repGroup));
                
                // The saved widths are reapplied as preferred widths, position by position, so the
                // user's column sizes survive each 5-second reload.
                if (repHistoryColumnsWidth.length > 0) {
                    for (int i = 0; i < thirdPanelTable.getColumnCount(); i++) {
                        thirdPanelTable.getColumnModel().getColumn(i).setPreferredWidth(repHistoryColumnsWidth[i]);
                    }
                }
                // The progress bar is hidden again once both models are in place.
                enableProgressBar = false;
                enableProgressBar(enableProgressBar);
            }
            else {
                secondPanelTable.setModel(MainFrameTablesController.getDefaultRealtimePublicationTableModel());
                thirdPanelTable.setModel(MainFrameTablesController.getDefaultHistoryPublicationTableModel());
            }
        }
    }
    
    
    
    private void pmTakeSnapshotActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_pmTakeSnapshotActionPerformed
        takeSnapshot();
    }//GEN-LAST:event_pmTakeSnapshotActionPerformed
    
    /**
     * Writes the current server nodes through StorageManager. refresh() calls this after each
     * server node has been re-added.
     */
    public void saveReplicatorServersConnection() {
        StorageManager.saveReplicatorServersConnection(replicationTree);
    }
    
    /**
     * Saving comes first because System.exit does not return. dispose in between releases the
     * frame before the JVM stops.
     */
    private void exit() {
        StorageManager.saveReplicatorServersConnection(replicationTree);
        dispose();
        System.exit(0);
    }
    
    private void unregisterPubSvrPopMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_unregisterPubSvrPopMenuItemActionPerformed
        unregisterPublicationServer();
    }//GEN-LAST:event_unregisterPubSvrPopMenuItemActionPerformed
    
    private void registerSubSvrPopMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_registerSubSvrPopMenuItemActionPerformed
        registerSubscriptionServer();
    }//GEN-LAST:event_registerSubSvrPopMenuItemActionPerformed
    
    
    /*
     * Command Listener API
     */
    public void showRepSvrPopMenu(int x, int y) {
        replicationServersPopupMenu.show(replicationTree, x, y);
    }


    
    public void showPubSvrPopMenu(int x, int y) {
        pubServerPopupMenu.show(replicationTree, x, y);
    }
    
    public void showSubSvrPopMenu(int x, int y) {
        subServerPopupMenu.show(replicationTree, x, y);
    }
    
    public void showPubDBPopMenu(int x, int y,
            boolean hasPubDBValidLicense,
            RepConstants.REPLICATION_GROUP repGroup,
            boolean isMDN,
            boolean walModeReplication,
            boolean isControlDB) {
        // Builds the database popup for the selected PublicationDatabaseNode from the flags the
        // node passes in. The menu is then shown at the click position.
        boolean isMMR = (repGroup == RepConstants.REPLICATION_GROUP.MMR);
        ReplicationTreeNode node = (ReplicationTreeNode) replicationTree.getLastSelectedPathComponent();
        // Adding the shared filter-rule item here takes it out of the subscription popup, since a
        // component has one parent. Its visibility is set a few lines below.
        pubDBPopupMenu.add(menuUpdateFilterRule);
        
        // Creating a publication is allowed on an MMR database only when it is MDN, and on other
        // groups only with a valid license. For example, an MMR database that is not MDN gets a
        // disabled item even with a valid license.
        addPubPopMenuItem.setEnabled((isMMR && isMDN) || (!isMMR && hasPubDBValidLicense));
        // Validate-all appears only when three conditions hold: the changeset log mode is not WAL,
        // the same MDN or license condition as above is met, and the database already has at least
        // one publication child.
        validateDBSource.setVisible(!walModeReplication && ((isMMR && isMDN) || (!isMMR && hasPubDBValidLicense)) && (node.getChildCount() > 0));
        updateIndividualPubDB.setEnabled(hasPubDBValidLicense);
        // The schedule items need all three: an MMR group, the control database, and at least one
        // publication under it. The separator follows the same rule.
        boolean enableScheduleMenuPicks = isMMR && isControlDB &&  node.getChildCount()>0;
        jmmmrSperator1.setVisible(enableScheduleMenuPicks);
        jmmmrConfigurePushSchedule.setVisible(enableScheduleMenuPicks);
        jmmmrRemoveSchedule.setVisible(enableScheduleMenuPicks);
        // Set-as-MDN and its separator appear only for MMR databases that are not MDN yet. The
        // filter-rule item follows the same rule.
        jmmrSeparatorSetAsMDN.setVisible(isMMR && !isMDN);
        jmmrSetAsMDN.setVisible(isMMR && !isMDN);
        menuUpdateFilterRule.setVisible(isMMR&&!isMDN);
        // A database that already is the controller cannot be set as controller again.
        setControllerPopMenuItem.setEnabled( !isControlDB );
        pubDBPopupMenu.show(replicationTree, x, y);
        // This is applied after the popup is shown. The visible item still picks up the change,
        // because enabling a menu item updates it in place.
        jmiPubDBPreference.setEnabled(!walModeReplication && hasPubDBValidLicense);
    }
    
    public void showSubDBPopMenu(int x, int y,
            boolean hasSubDBValidLicense) {
        // Both creating a subscription and updating the database require a valid license on the
        // subscription database.
        addSubPopMenuItem.setEnabled(hasSubDBValidLicense);
        updateIndividualSubDB.setEnabled(hasSubDBValidLicense);
        subDBPopupMenu.show(replicationTree, x, y);
        
    }
    
    public void showPublicationNodePopMenu(int x, int y,
            RepConstants.REPLICATION_GROUP repGroup,
            boolean isMDN) {
        boolean isMMR = (repGroup == RepConstants.REPLICATION_GROUP.MMR);
        boolean isSMR = (repGroup == RepConstants.REPLICATION_GROUP.SMR);
        
        // Expects the selection to be a publication whose parent is a PublicationDatabaseNode. The
        // parent supplies the changeset log mode and, one level up, the group's database count.
        ReplicationTreeNode node = (ReplicationTreeNode) replicationTree.getLastSelectedPathComponent();
        PublicationDatabaseNode dbNode = (PublicationDatabaseNode) node.getParent();
        PublicationNode pubNode = (PublicationNode) node;
        boolean walModeReplication = dbNode.getChangesetLogMode() == RepConstants.CHANGESET_LOG_MODE.WAL;
        // Editing, removal and history items are shown for SMR publications and for MMR
        // publications on the MDN database. On other MMR databases they are hidden.
        updatePubSubmenu.setVisible((isMMR && isMDN) || isSMR);
        remPubPopMenuItem.setVisible((isMMR && isMDN) || isSMR);
        jSeparator20.setVisible((isMMR && isMDN) || isSMR);
        jmiValidatePub.setVisible(((isMMR && isMDN) || isSMR) && !walModeReplication);
        // jSeparator20 is set twice. This second assignment is the one that takes effect, so the
        // separator also disappears in WAL mode.
        jSeparator20.setVisible(((isMMR && isMDN) || isSMR) && !walModeReplication);
        jSeparator6.setVisible((isMMR && isMDN) || isSMR);
        delPubRepHistoryPMItem.setVisible((isMMR && isMDN) || isSMR);
        // Shadow-history cleanup is offered only for rep type "T" publications that are not in WAL
        // mode.
        remShadowHistPopMenuItem.setVisible((isMMR || isSMR) && pubNode.getRepType().equalsIgnoreCase("T") && !walModeReplication);
        jmmmrSperator.setVisible(isMMR && isMDN);
        // The MMR snapshot item is shown only on databases that are not MDN, and the MMR separator
        // only on the MDN database.
        pmMMRTakeSnapshot.setVisible(isMMR && !isMDN);
        jmmmrSync.setVisible(isMMR);
        // Sync is enabled when the MMR group node, the database's parent, holds more than one
        // database. For example, an MDN plus one other database gives 2, which enables it.
        jmmmrSync.setEnabled(isMMR && dbNode.getParent().getChildCount() > 1);
        jmmmrConflictManager.setVisible(isMMR);
        pubPopupMenu.show(replicationTree, x, y);
        
    }
    
    public void showSubscriptionNodePopMenu(int x, int y) {
        // Moves the shared filter-rule item back into this popup and makes it visible, because
        // showPubDBPopMenu may have hidden it.
        subPopupMenu.add(menuUpdateFilterRule);
        menuUpdateFilterRule.setVisible(true);
        subPopupMenu.show(replicationTree, x, y);
        
    }
    
    public void showPublisedTablePopMenu(int x, int y) {
        // Expects a table node under a publication under a database node. The database node
        // decides the group and the database type.
        ReplicationTreeNode node = ((ReplicationTreeNode) replicationTree.getLastSelectedPathComponent());
        PublicationNode pubNode = (PublicationNode) node.getParent();
        PublicationDatabaseNode pubDBNode = (PublicationDatabaseNode) pubNode.getParent();
        boolean isMMR = pubDBNode.getRepGroup() == RepConstants.REPLICATION_GROUP.MMR;
        // All three filter-clause items are hidden every time this popup is built.
        viewFilterClause.setVisible(false);
        updateFilterClause.setVisible(false);
        removeFilterClause.setVisible(false);
        // Alter Table is shown when the group is not MMR and the database mode is neither of the
        // two DATABASE_TYPE constants named here. It is also shown whenever the database is MDN,
        // whatever the group or type.
        jmAlterTable.setVisible((!isMMR && (pubDBNode.getDbMode() != RepConstants.DATABASE_TYPE.SQLSERVER.getInt()) && (pubDBNode.getDbMode() != RepConstants.DATABASE_TYPE.ORACLE.getInt())) || pubDBNode.isMDN());
        
        publishedTablePopupMenu.show(replicationTree, x, y);
    }
    
    /*
     *
     *
     *Actions for menu items
     *
     */
    public void registerPublicationServer() {
        (new PublicationServerRegister(this, true)).setVisible(true);
    }
    
    public void unregisterPublicationServer() {
        PublicationServerNode node = null;
        Object o = replicationTree.getLastSelectedPathComponent();
        if (o != null) {
            if (o instanceof PublicationServerNode) {
                node = (PublicationServerNode) o;
                ReplicationServersNode pnode = (ReplicationServersNode) node.getParent();
                // The confirmation names the server by its user object, which is the label shown
                // in the tree.
                int option = javax.swing.JOptionPane.showConfirmDialog(this, Messages.getMessage("general.remove_svr_conf_msg", new Object[] {node.getUserObject()}), Messages.getString("menu_pub_svr_remove"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                if (option == JOptionPane.YES_OPTION) {
                    try {
                        // The order matters. Children are cleared and the model is notified first,
                        // then the node is selected and removed, and finally its parent, the
                        // server list, is selected, so the selection handler loads the root's
                        // tabs.
                        node.removeAllChildren();
                        ReplicationTreeModel.getInstance().nodeChanged(node);
                        ReplicationTreeModel.getInstance().reload(node);
                        replicationTree.setSelectionPath(new TreePath(node.getPath()));
                        ReplicationTreeModel.getInstance().removeNodeFromParent(node);
                        replicationTree.setSelectionPath(new TreePath(pnode.getPath()));
                    }
                    catch (Exception ex) {
                        EDBOptionPaneControl.showMessageDialog(this, ex.getMessage(), Messages.getString("lb_error"), JOptionPane.ERROR_MESSAGE);
                    }
                    // Hides the progress bar and clears the status line after either the removal
                    // or its error dialog.
                    showProgressBar(false, null);
                }
            }
        }
    }
    
    public void updatePublicationServer() {
        PublicationServerNode node = null;
        Object o = replicationTree.getLastSelectedPathComponent();
        if (o != null) {
            if (o instanceof PublicationServerNode) {
                // The update dialog works on the node itself, so it can change the node's settings
                // directly.
                node = (PublicationServerNode) o;
                (new PublicationServerUpdate(this, node)).setVisible(true);
            }
        }
    }
    
    public void registerSubscriptionServer() {
        (new SubscriptionServerRegister(this, true)).setVisible(true);
    }
    
    public void unregisterSubscriptionServer() {
        SubscriptionServerNode node = null;
        Object o = replicationTree.getLastSelectedPathComponent();
        if (o != null) {
            if (o instanceof SubscriptionServerNode) {
                node = (SubscriptionServerNode) o;
                ReplicationServersNode pnode = (ReplicationServersNode) node.getParent();
                int option = javax.swing.JOptionPane.showConfirmDialog(this, Messages.getMessage("general.remove_svr_conf_msg", new Object[] {node.getUserObject()}), Messages.getString("menu_sub_svr_remove"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                if (option == JOptionPane.YES_OPTION) {
                    try {
                        node.removeAllChildren();
                        ReplicationTreeModel.getInstance().nodeChanged(node);
                        ReplicationTreeModel.getInstance().reload(node);
                        replicationTree.setSelectionPath(new TreePath(node.getPath()));
                        ReplicationTreeModel.getInstance().removeNodeFromParent(node);
                        replicationTree.setSelectionPath(new TreePath(pnode.getPath()));
                    }
                    catch (Exception ex) {
                        EDBOptionPaneControl.showMessageDialog(this, ex.getMessage(), Messages.getString("lb_error"), JOptionPane.ERROR_MESSAGE);
                    }
                    showProgressBar(false, null);
                }
            }
        }
    }
    
    public void updateSubscriptionServer() {
        SubscriptionServerNode node = null;
        Object o = replicationTree.getLastSelectedPathComponent();
        if (o != null) {
            if (o instanceof SubscriptionServerNode) {
                node = (SubscriptionServerNode) o;
                (new SubscriptionServerUpdate(this, node)).setVisible(true);
            }
        }
    }
    
    public void addPublicationServer(String host, String port, boolean allowSaveInfo, String user, String password) {
        ReplicationTreeModel model = (ReplicationTreeModel) replicationTree.getModel();
        ReplicationServersNode rnode = (ReplicationServersNode) model.getRoot();
        PublicationServerNode pnode = new PublicationServerNode(host, port);
        pnode.setUser(user);
        pnode.setPassword(password);
        pnode.setInfoSaveAllowed(allowSaveInfo);
        // The node is marked authenticated without a server call. Handlers that check
        // isAuthenticationPassed accept it until loadPublicationDbs authenticates it again and
        // stores the real result.
        pnode.setAuthenticationPassed(true);
        if (rnode != null) {
            // The node is inserted only when the model does not report it among the root's
            // children already. Whether a second node for the same host matches depends on the
            // node class's equality.
            if (model.getIndexOfChild(rnode, pnode) <= -1) {
                model.insertNodeInto(pnode, rnode, rnode.getChildCount());
                this.replicationTree.setSelectionPath(new TreePath(pnode.getPath()));
                //adding mandatory children to a pub svr node
                model.insertNodeInto(new SMRGroupNode(), pnode, pnode.getChildCount());
                // Each publication server node gets one SMR and one MMR group child, in that
                // order. This frame also builds them that way in refresh(). Databases are later
                // looked up and added under these two groups.
                model.insertNodeInto(new MMRGroupNode(), pnode, pnode.getChildCount());
            }
        }
    }
    
    public void addSubscriptionServer(String host, String port, boolean allowSaveInfo, String user, String password) {
        ReplicationTreeModel model = (ReplicationTreeModel) replicationTree.getModel();
        ReplicationServersNode rnode = (ReplicationServersNode) model.getRoot();
        SubscriptionServerNode snode = new SubscriptionServerNode(host, port);
        snode.setInfoSaveAllowed(allowSaveInfo);
        snode.setUser(user);
        snode.setPassword(password);
        snode.setAuthenticationPassed(true);
        if (rnode != null) {
            // Subscription servers hold their databases directly, so unlike publication servers no
            // group children are added.
            if (model.getIndexOfChild(rnode, snode) <= -1) {
                model.insertNodeInto(snode, rnode, rnode.getChildCount());
                replicationTree.setSelectionPath(new TreePath(snode.getPath()));
            }
        }
    }
    /** User Interface Components End **/

	public void addPublicationDB()
	{
		// Works from a selected SMR or MMR group node. The server host, port and authentication
		// state come from the group's parent PublicationServerNode.
		ReplicationTreeNode node = (ReplicationTreeNode) replicationTree.getLastSelectedPathComponent();
		if (node != null && (node instanceof SMRGroupNode || node instanceof MMRGroupNode))
		{
			// Get the Publication Server details from the parent of the replication group node.
			PublicationServerNode serverNode = (PublicationServerNode) node.getParent();
			if (!serverNode.isAuthenticationPassed())
			{
				JOptionPane.showMessageDialog(this, Messages.getMessage("rep_server_auth_failed", new String[] { "Publication" }), Messages.getString("pubDBAdd_title"), JOptionPane.ERROR_MESSAGE);
				return;
			}
			String pubServerHost = serverNode.getHost();
			String pubServerPort = serverNode.getPort();
			// Mark whether primary DB is already added or not
			boolean isMDN = (node instanceof MMRGroupNode && node.getChildCount() == 0);
			// pubID stays -1 and the changeset mode stays TRIGGER unless the loop below finds an
			// MDN database among the group's children.
			long pubID = -1;
			// Setting CHANGESET Mode to TRIGGER default
			RepConstants.CHANGESET_LOG_MODE changesetLogMode = RepConstants.CHANGESET_LOG_MODE.TRIGGER;

			// Search primary DB and get the CHANGESET Mode
			if (!isMDN)
			{
				// For a non-MDN database, the loop finds the group's MDN database and copies its
				// changeset log mode and the id of its first publication. If the MDN database has
				// no publication yet, an error is shown and the add stops.
				for (int i = 0; i < node.getChildCount(); i++)
				{
					PublicationDatabaseNode publicationDatabaseNode = (PublicationDatabaseNode) node.getChildAt(i);
					if (publicationDatabaseNode.isMDN())
					{
						changesetLogMode = publicationDatabaseNode.getChangesetLogMode();
						// check if at least one pub exist in MDN or not
						if (node.getChildAt(i).getChildCount() > 0)
						{
							// Get the publication id from first child of pub databases.
							pubID = ((PublicationNode) node.getChildAt(i).getChildAt(0)).getPubID();
							break;
						}
						else
						{
							JOptionPane.showMessageDialog(this, Messages.getString("pubDBAdd_label_add_mmr_db_without_pub"), Messages.getString("pubDBAdd_title"), JOptionPane.ERROR_MESSAGE);
							return;
						}
					}
				}
			}

			// Published database dialog input
			new PubDatabaseAddDialog(this, pubServerHost, pubServerPort, (RepConstants.REPLICATION_GROUP) node.getUserObject(), isMDN, pubID, node.getChildCount(), false, -1L, -1, changesetLogMode).setVisible(true);
		}
		else if (node instanceof PublicationServerNode)
		{
			// A server node is not a valid target. The user is shown a message asking to pick one
			// of its replication groups instead.
			if (!(node instanceof SMRGroupNode) && !(node instanceof MMRGroupNode))
				JOptionPane.showMessageDialog(this, Messages.getString("pubDBAdd_label_add_mmr_smr"), Messages.getString("pubDBAdd_title"), JOptionPane.ERROR_MESSAGE);
		}
	}

	public void updatePublicationDB()
	{
		// A selected server node opens the update dialog for the whole server. A selected database
		// node opens it for that one database, whose server sits two levels up behind the group
		// node.
		ReplicationTreeNode node = (ReplicationTreeNode) replicationTree.getLastSelectedPathComponent();
		if (node != null)
		{
			if (node instanceof PublicationServerNode)
			{
				PublicationServerNode serverNode = (PublicationServerNode) node;
				String pubServerHost = serverNode.getHost();
				String pubServerPort = serverNode.getPort();

				new PubDatabaseUpdateDialog(this, pubServerHost, pubServerPort, serverNode).setVisible(true);
			}
			else if (node instanceof PublicationDatabaseNode)
			{
				PublicationDatabaseNode dbNode = (PublicationDatabaseNode) node;
				PublicationServerNode serverNode = (PublicationServerNode) node.getParent().getParent();
				String pubServerHost = serverNode.getHost();
				String pubServerPort = serverNode.getPort();

				new PubDatabaseUpdateDialog(this, pubServerHost, pubServerPort, dbNode).setVisible(true);
			}
		}
	}

	@Override
	public void refreshPubDatabaseNode(ReplicationTreeNode node, Long pubDBId, String host, String port, String db, String user, String passwd, boolean oraServiceNameFlag, int nodePriority, String urlOptions)
	{
		// The node passed in is the one the update dialog was opened for. From a server node the
		// method searches both group nodes for the database whose id equals pubDBId; from a
		// database node it uses that node directly.
		if (node != null)
		{
			PublicationDatabaseNode dbNode = null;
			if (node instanceof PublicationServerNode)
			{
				PublicationServerNode pubNode = (PublicationServerNode) node;
				PublicationDatabaseNode tempDbNode = null;
				// The server's children are its SMR and MMR group nodes; the databases sit under
				// them.
				for (Enumeration g = pubNode.children(); g.hasMoreElements() && dbNode == null;)
				{
					// The outer loop stops as soon as dbNode is set, and the inner break stops the
					// search within the current group.
					for (Enumeration e = ((ReplicationTreeNode) g.nextElement()).children(); e.hasMoreElements();)
					{
						tempDbNode = (PublicationDatabaseNode) e.nextElement();
						// pubDBId is unboxed for the comparison, so it must not be null.
						if (tempDbNode.getPubDBId() == pubDBId.longValue())
						{
							dbNode = tempDbNode;
							break;
						}
					}
				}
			}
			else if (node instanceof PublicationDatabaseNode)
				dbNode = (PublicationDatabaseNode) node;

			if (dbNode != null)
			{
				dbNode.setHost(host);
				dbNode.setPort(port);
				dbNode.setDb(db);
				dbNode.setUser(user);
				dbNode.setEncryptedPassword(passwd);
				dbNode.setOraServiceName(oraServiceNameFlag);
				dbNode.setNodePriority(nodePriority);
				dbNode.setUrlOptions(urlOptions);

				// After the new connection fields are stored, the node's refresh() runs and the
				// tree model reloads the subtree rooted at the database node so the tree shows the
				// change.
				dbNode.refresh();
				((DefaultTreeModel) replicationTree.getModel()).reload(dbNode);
			}
		}
	}

	private void setPublicationDatabasePreference()
	{
		ReplicationTreeNode node = (ReplicationTreeNode) replicationTree.getLastSelectedPathComponent();
		RepConstants.REPLICATION_GROUP repGroup = RepConstants.REPLICATION_GROUP.SMR;
		if (node != null && node instanceof PublicationDatabaseNode)
		{
			PublicationDatabaseNode dbNode = (PublicationDatabaseNode) node;
			PublicationServerNode serverNode = (PublicationServerNode) dbNode.getParent().getParent();
			String host = serverNode.getHost();
			String port = serverNode.getPort();
			int i;
			// The group is inferred from the database's parent node type. SMR is the default
			// unless that parent is an MMRGroupNode.
			if (dbNode.getParent() instanceof MMRGroupNode)
				repGroup = RepConstants.REPLICATION_GROUP.MMR;
			PublicationNode pubNode;
			boolean isTransactionalPublication = false;
			if (repGroup == RepConstants.REPLICATION_GROUP.SMR)
			{
				try
				{
					// For SMR the publication server is asked for this database's publications,
					// and each one is fetched to inspect its rep type.
					PublicationServiceProxy proxy = ServicesProxyFactory.getPublicationServiceProxy(host, Integer.parseInt(port));
					String[][] list = proxy.getPublicationList(dbNode.getPubDBId(), false);
					if (list != null && list.length != 0)
					{
						for (i = 0; i < list.length; i++)
						{
							// Column 3 of each returned row is parsed as the publication id.
							// Integer.parseInt limits it to int range before it widens to long.
							long pubID = Integer.parseInt(list[i][3]);
							pubNode = proxy.getPublicationNode(pubID);

							// One publication with rep type "T" is enough to allow the preferences
							// form. If none qualifies, the snapshot-only error is shown instead.
							if (pubNode.getRepType().equalsIgnoreCase("T"))
							{
								isTransactionalPublication = true;
								break;
							}
						}
					}
					else
					{
						// A database without publications gets an error and the method returns
						// without opening the form.
						JOptionPane.showMessageDialog(this, Messages.getString("error_no_pub_job_schedule"), Messages.getString("lb_error"), JOptionPane.ERROR_MESSAGE);
						return;
					}
				}
				catch (RemoteException re)
				{
					JOptionPane.showMessageDialog(this, Messages.getMessage("general.remote_server_conn_fail_reason", new String[] { re.getMessage() }), Messages.getString("lb_error"), JOptionPane.ERROR_MESSAGE);
				}
				catch (RepException ex)
				{
					JOptionPane.showMessageDialog(this, Messages.getMessage("general.remote_server_conn_fail_reason", new String[] { ex.getMessage() }), Messages.getString("lb_error"), JOptionPane.ERROR_MESSAGE);
				}
			}
			else
			{
				isTransactionalPublication = true; //MMR only transactional.
			}
			if (!isTransactionalPublication)
			{
				JOptionPane.showMessageDialog(this, Messages.getString("error_snapshot_only_pub_job_schedule"), Messages.getString("lb_error"), JOptionPane.ERROR_MESSAGE);
			}
			else
			{
				// The form receives the database's label, id, mode and group, together with the
				// server host and port.
				new PublicationDatabasePreferenceForm(this, host, port, dbNode.getUserObject().toString(), dbNode.getPubDBId(), dbNode.getDbMode(), repGroup).setVisible(true);
			}
		}
	}

	
	private void addSubscriptionDB()
	{
		ReplicationTreeNode node = (ReplicationTreeNode) replicationTree.getLastSelectedPathComponent();
		if (node != null && node instanceof SubscriptionServerNode)
		{

			SubscriptionServerNode serverNode = (SubscriptionServerNode) node;
			// Adding a database needs a subscription server whose credentials were accepted.
			// Otherwise an error is shown and no dialog opens.
			if (!serverNode.isAuthenticationPassed())
			{
				JOptionPane.showMessageDialog(this, Messages.getMessage("rep_server_auth_failed", new String[] { "Subscription" }), Messages.getString("sub_db_add_title"), JOptionPane.ERROR_MESSAGE);
				return;
			}
			String subServerHost = serverNode.getHost();
			String subServerPort = serverNode.getPort();

			new SubDatabaseAddDialog(this, subServerHost, subServerPort).setVisible(true);
		}
	}

	public void updateSubscriptionDB()
	{
		ReplicationTreeNode node = (ReplicationTreeNode) replicationTree.getLastSelectedPathComponent();
		if (node != null)
		{
			if (node instanceof SubscriptionServerNode)
			{
				SubscriptionServerNode serverNode = (SubscriptionServerNode) node;
				String subHost = serverNode.getHost();
				String subPort = serverNode.getPort();

				new SubDatabaseUpdateDialog(this, subHost, subPort, serverNode).setVisible(true);
			}
			else if (node instanceof SubscriptionDatabaseNode)
			{
				SubscriptionDatabaseNode dbNode = (SubscriptionDatabaseNode) node;
				// A subscription database's direct parent is its server, since subscription
				// servers have no group level.
				SubscriptionServerNode serverNode = (SubscriptionServerNode) node.getParent();
				String subHost = serverNode.getHost();
				String subPort = serverNode.getPort();

				new SubDatabaseUpdateDialog(this, subHost, subPort, dbNode).setVisible(true);
			}
		}
	}

	@Override
	public void refreshSubDatabaseNode(ReplicationTreeNode node, Long subDBId, String host, String port, String db, String user, String passwd, boolean oraServiceNameFlag, String urlOptions)
	{
		if (node != null)
		{
			SubscriptionDatabaseNode dbNode = null;
			if (node instanceof SubscriptionServerNode)
			{
				SubscriptionServerNode pubNode = (SubscriptionServerNode) node;
				SubscriptionDatabaseNode tempDbNode = null;
				for (Enumeration e = pubNode.children(); e.hasMoreElements();)
				{
					tempDbNode = (SubscriptionDatabaseNode) e.nextElement();
					// Ids are compared with equals, so the comparison works on values rather than
					// on the identity of the Long objects.
					if (tempDbNode.getSubDBId().equals(subDBId))
					{
						dbNode = tempDbNode;
						break;
					}
				}
			}
			else if (node instanceof SubscriptionDatabaseNode)
				dbNode = (SubscriptionDatabaseNode) node;

			if (dbNode != null)
			{
				dbNode.setHost(host);
				dbNode.setPort(port);
				dbNode.setDb(db);
				dbNode.setUser(user);
				dbNode.setEncryptedPassword(passwd);
				dbNode.setOraServiceName(oraServiceNameFlag);
				dbNode.setUrlOptions(urlOptions);

				// The same refresh-then-reload sequence as refreshPubDatabaseNode, applied to the
				// subscription database node.
				dbNode.refresh();
				((DefaultTreeModel) replicationTree.getModel()).reload(dbNode);
			}
		}
	}

	public void removeSubscriptionDB()
	{
	}
	
	@Override
	public void addPubDatabaseNode(PublicationDatabaseNode pdNode)
	{
		ReplicationTreeNode node = (ReplicationTreeNode) replicationTree.getLastSelectedPathComponent();
		// The new database is inserted at the end of the selected group, and its path is expanded
		// so it becomes visible. If the selection is no longer a group node when this runs,
		// nothing is inserted.
		if (node != null && (node instanceof SMRGroupNode || node instanceof MMRGroupNode))
		{
			ReplicationTreeModel model = ReplicationTreeModel.getInstance();
			model.insertNodeInto(pdNode, node, node.getChildCount());

			replicationTree.expandPath(new TreePath(pdNode.getPath()));
		}
	}

	@Override
	public void addSubDatabaseNode(SubscriptionDatabaseNode sdNode)
	{
		ReplicationTreeNode node = (ReplicationTreeNode) replicationTree.getLastSelectedPathComponent();
		// Same pattern for subscription databases, inserted under the selected subscription
		// server.
		if (node != null && node instanceof SubscriptionServerNode)
		{
			ReplicationTreeModel model = ReplicationTreeModel.getInstance();
			model.insertNodeInto(sdNode, node, node.getChildCount());

			replicationTree.expandPath(new TreePath(sdNode.getPath()));
		}
	}

	@Override
	public void addPublicationNode(PublicationNode pNode)
        {
                ReplicationTreeNode node = (ReplicationTreeNode) replicationTree.getLastSelectedPathComponent();
                if (node != null && node instanceof PublicationDatabaseNode)
                {
			// The publication node copies its server's host and port, because later code such as
			// realTimeMonitoring and the validation methods reads them from the publication node
			// itself.
			PublicationServerNode psNode = (PublicationServerNode) node.getParent().getParent();
			pNode.setPubSvrHost(psNode.getHost());
			pNode.setPubSvrPort(Integer.parseInt(psNode.getPort()));
                        ReplicationTreeModel model = ReplicationTreeModel.getInstance();
                        model.insertNodeInto(pNode, node, node.getChildCount());

			replicationTree.expandPath(new TreePath(pNode.getPath()));
                }
        }

	@Override
	public void addPublicationNode(PublicationNode pNode, ReplicationTreeNode node)
	{
		// Variant with an explicit database node, so it does not depend on the current tree
		// selection.
		if (node != null && node instanceof PublicationDatabaseNode)
		{
			PublicationServerNode psNode = (PublicationServerNode) node.getParent().getParent();
			pNode.setPubSvrHost(psNode.getHost());
			pNode.setPubSvrPort(Integer.parseInt(psNode.getPort()));
			ReplicationTreeModel model = ReplicationTreeModel.getInstance();
			model.insertNodeInto(pNode, node, node.getChildCount());

			replicationTree.expandPath(new TreePath(pNode.getPath()));
		}
	}

	@Override
	public void addSubscriptionNode(SubscriptionNode sNode)
        {
                ReplicationTreeNode node = (ReplicationTreeNode) replicationTree.getLastSelectedPathComponent();
                if (node != null && node instanceof SubscriptionDatabaseNode)
                {
			// The subscription node likewise stores its server's host and port. The port is parsed
			// from the server node's string, so a non-numeric port throws NumberFormatException.
			SubscriptionServerNode ssNode = (SubscriptionServerNode) node.getParent();
			sNode.setSubSvrHost(ssNode.getHost());
			sNode.setSubSvrPort(Integer.parseInt(ssNode.getPort()));
                        ReplicationTreeModel model = ReplicationTreeModel.getInstance();
                        model.insertNodeInto(sNode, node, node.getChildCount());

			replicationTree.expandPath(new TreePath(sNode.getPath()));
                }
        }



	private int getPubPort(String mgmtPort)
	{
		// Converts the stored port string to an int. For example, "1234" gives 1234, and a
		// non-numeric string throws NumberFormatException.
		return Integer.valueOf(mgmtPort).intValue();
	}

	private int getSubPort(String mgmtPort)
	{
		return Integer.valueOf(mgmtPort).intValue();
	}


	@Override
	public void showServerDetails()
	{
	}

	/**
	 * Unlike enableProgressBar(boolean, String), this neither disables the frame nor changes the
	 * cursor. A null message clears the status line.
	 */
	private void showProgressBar(boolean show, String message)
	{
		progressBar.setVisible(show);
		progressBar.setIndeterminate(show);
		lblMsg.setText((message != null) ? message : "");
	}

	@Override
	public void loadPublicationDbs(String host, String port)
	{
		// Reloads the databases of the selected publication server from that server. It then
		// resets the publication UI state and tabs for the server node.
		Object o = replicationTree.getLastSelectedPathComponent();
		MMRGroupNode mmrGroupNode = null;
		SMRGroupNode smrGroupNode = null;
		if (o != null && o instanceof PublicationServerNode)
		{
			PublicationServerNode node = (PublicationServerNode) o;
			try
			{
				//remove existing publication database nodes
				for (int i = 0; i < node.getChildCount(); i++)
				{
					// Each child is treated as a group node. An SMRGroupNode child becomes the SMR
					// target and any other child the MMR target. Existing databases are removed
					// one at a time from index 0 through the model, so the tree is notified of
					// each removal.
					ReplicationTreeNode repGroupNode = (ReplicationTreeNode) node.getChildAt(i);
					if (repGroupNode instanceof SMRGroupNode)
						smrGroupNode = (SMRGroupNode) repGroupNode;
					else
						mmrGroupNode = (MMRGroupNode) repGroupNode;

					while (repGroupNode.getChildCount() > 0)
						ReplicationTreeModel.getInstance().removeNodeFromParent((PublicationDatabaseNode) repGroupNode.getChildAt(0));
				}

				Integer iPort = new Integer(port);
				int intPort = iPort.intValue();
				// The host and port come from the caller, while the credentials come from the
				// selected node.
				PublicationServiceProxy proxy = ServicesProxyFactory.getPublicationServiceProxy(host, intPort);

				/* Set authentication passed parameter */
				boolean authenticated = false;
				try
				{
					// The authentication result is stored on the node. If authenticate throws
					// RepException, the node keeps its previous flag and no databases are loaded.
					authenticated = proxy.authenticate(node.getUser(), node.getPassword());
					node.setAuthenticationPassed(authenticated);
				}
				catch (RepException ex)
				{
					authenticated = false;
				}

				if (authenticated)
				{
					PublicationDatabaseNode[] pdNodes = proxy.getPublicationDatabaseNodes();
					if (pdNodes != null)
					{
						for (PublicationDatabaseNode pdNode : pdNodes)
						{
							if (pdNode != null)
							{
								// Each fetched database goes under the group node that matches its
								// own replication group, appended at the end. Null entries in the
								// returned array are skipped.
								ReplicationTreeModel.getInstance().insertNodeInto(pdNode, (pdNode.getRepGroup() == RepConstants.REPLICATION_GROUP.SMR) ? smrGroupNode : mmrGroupNode, (pdNode.getRepGroup() == RepConstants.REPLICATION_GROUP.SMR) ? smrGroupNode.getChildCount() : mmrGroupNode.getChildCount());
							}
						}
					}
				}
				else
					Logger.getLogger(Main.class.getName()).log(Level.FINE, "Authentication Failed ({0}@{1}:{2})", new Object[] {node.getUser(), node.getHost(), node.getPort()});
			}
			catch (RemoteException remoteEx)
			{
			}

			// The server is already selected, so reselecting it does not fire a selection event;
			// the tree selection model only notifies when the selection changes. The UI state and
			// tabs are therefore set explicitly on the following lines.
			replicationTree.setSelectionPath(new TreePath(node.getPath()));
			setPublicationServiceNodeRelatedUIObjects(node);
			// While a publication server is selected, every subscription menu item and toolbar
			// button is disabled.
			setAllSubscriptionRelatedItemsEnabled(false);
			loadTabsForPublicationServiceNode();
		}
	}


	@Override
	public void loadSubscriptionDbs(String host, String port)
	{
		// Subscription counterpart of loadPublicationDbs. The databases are children of the server
		// node itself, so there is no group lookup.
		Object o = replicationTree.getLastSelectedPathComponent();
		if (o != null && o instanceof SubscriptionServerNode)
		{
			SubscriptionServerNode node = (SubscriptionServerNode) o;
			try
			{
				SubscriptionDatabaseNode subnode = null;
				//remove existing subscription database nodes
				while (node.getChildCount() > 0)
				{
					subnode = (SubscriptionDatabaseNode) node.getChildAt(0);
					ReplicationTreeModel.getInstance().removeNodeFromParent(subnode);
				}

				Integer iPort = new Integer(port);
				int intPort = iPort.intValue();
				SubscriptionServiceProxy proxy = ServicesProxyFactory.getSubscriptionServiceProxy(host, intPort);
				
				/* Set authentication passed parameter */
				boolean authenticated = false;
				try
				{
					authenticated = proxy.authenticate(node.getUser(), node.getPassword());
					node.setAuthenticationPassed(authenticated);
				}
				catch (RepException repEx)
				{
					authenticated = false;
				}
				
				if (authenticated)
				{
					SubscriptionDatabaseNode[] sdNodes = proxy.getSubscriptionDatabaseNodes();
					for (SubscriptionDatabaseNode sdNode : sdNodes)
					{
						if (sdNode != null)
						{
							ReplicationTreeModel.getInstance().insertNodeInto(sdNode, node, node.getChildCount());
						}
					}
				}
			}
			catch (RemoteException remoteEx)
			{
			}
			
			// As on the publication side, the selection is reset and the UI state and tabs are set
			// explicitly, since reselecting the same node fires no event.
			replicationTree.setSelectionPath(new TreePath(node.getPath()));
			setSubscriptionServiceNodeRelatedUIObjects(node);
			setAllPublicationRelatedItemsEnabled(false);
			loadTabsForSubscriptionServiceNode();
		}
	}

	private void createPublication()
	{
		ReplicationTreeNode node = (ReplicationTreeNode) replicationTree.getLastSelectedPathComponent();
		if ( (node != null) && (node instanceof PublicationDatabaseNode) )
		{
			PublicationDatabaseNode pubDBNode = (PublicationDatabaseNode)node;	
			//Get the replication group of the selected Db node.
			ReplicationTreeNode repGroupNode = (ReplicationTreeNode) pubDBNode.getParent();

			//Get the publication server host and port
			PublicationServerNode pubSvrNode = (PublicationServerNode) pubDBNode.getParent().getParent();

			RepConstants.REPLICATION_GROUP repGroup = (RepConstants.REPLICATION_GROUP)repGroupNode.getUserObject();
                        // An MMR database can hold a single publication. A second attempt is
                        // refused with a warning before the form opens.
                        if (repGroup == RepConstants.REPLICATION_GROUP.MMR && pubDBNode.getChildCount()> 0){
                                JOptionPane.showMessageDialog(this, Messages.getString("mmr_multiple_pubs_not_supported"), "Create Publication", JOptionPane.WARNING_MESSAGE);
                                return;
                        }
			// The form receives the server host and port, the database id and mode, and the group
			// read from the group node's user object.
			CreatePublicationForm createPubForm = new CreatePublicationForm(this,pubSvrNode.getHost(),
                                          Integer.parseInt(pubSvrNode.getPort()),
                                          Long.valueOf(pubDBNode.getPubDBId()),pubDBNode.getDbMode(),
                                          (RepConstants.REPLICATION_GROUP)repGroupNode.getUserObject());

			createPubForm.setVisible(true); 
			
		}

	}

	/**
	 * Opens the filter clause dialog for the selected published table.
	 * @param onlyViewing true to open the dialog read-only
	 */
	private void updatePublishedTableFilterClause(boolean onlyViewing) 
	{
		ReplicationTreeNode o = (ReplicationTreeNode) replicationTree.getLastSelectedPathComponent();
		if (o != null && o instanceof TableNode)
		{
			// The chain runs table to publication to database to group, so the group node three
			// levels up tells whether this is MMR.
			boolean isMMR = o.getParent().getParent().getParent() instanceof MMRGroupNode;
			// The filter clause is read from the value column of the general table: row 6 for MMR
			// tables and row 4 otherwise.
			int index = isMMR ? 6 : 4;
			new UpdateTableFilterClauseDialog(this, (TableNode) o, 
					               firstPanelTable.getModel().getValueAt(index,
										firstPanelTable.getColumnModel().getColumnIndex(Messages.getString("lb_val"))), 
					               onlyViewing).setVisible(true);
		}
	}
	
	private void removePublishedTableFilterClause() 
	{
		SwingWorkerThread swt = new SwingWorkerThread(this) {
			protected void doNonUILogic() throws RuntimeException {
				ReplicationTreeNode o = (ReplicationTreeNode) replicationTree.getLastSelectedPathComponent();
				String filterClause = null;
				if (o != null && o instanceof TableNode)
				{
					// Reads the current clause from row 4 of the general table's value column. A
					// null or blank clause ends the action with an information message.
					if (firstPanelTable.getModel().getValueAt(4,
							firstPanelTable.getColumnModel().getColumnIndex(Messages.getString("lb_val"))) != null)
						filterClause = firstPanelTable.getModel().getValueAt(4,
							firstPanelTable.getColumnModel().getColumnIndex(Messages.getString("lb_val"))).toString();
					if (filterClause == null || filterClause.trim().equals(""))
					{
						JOptionPane
						   .showMessageDialog(Main.this,
								   Messages.getString("err_filter_clause_not_defined"), 
							       Messages.getString("pop_menu_pub_remove_filter"), JOptionPane.INFORMATION_MESSAGE);
						return;
					}
					
					TableNode tableNode = (TableNode) o;
					PublicationNode pubNode = (PublicationNode) tableNode.getParent();
					PublicationDatabaseNode dbNode = (PublicationDatabaseNode) pubNode.getParent();
					String tableName = tableNode.getTableName();
					String schemaName = tableNode.getSchemaName();
					pubNode.getUserObject().toString(); 
					Long pubId = pubNode.getPubID();
					String pubHost = pubNode.getPubSvrHost();
					Integer pubPort = pubNode.getPubSvrPort();
					Integer	dbMode = pubNode.getDbMode();
					Long pubDBId = dbNode.getPubDBId();
					try 
					{
						// Sending an empty string as the new clause clears the filter on the
						// server. The same empty string is then written into the general table, so
						// the tab matches the server without a reload.
						ServicesProxyFactory.getPublicationServiceProxy(pubHost, pubPort).updateFilterClause(dbMode,
								pubId, pubDBId, schemaName, tableName, "");
						refreshPublishedTableFilterClauseInfo("");
						JOptionPane.showMessageDialog(Main.this,
		                        Messages.getString("publisher.removeFilterClause_success"), 
		                        Messages.getString("pop_menu_pub_remove_filter"),
		                        JOptionPane.INFORMATION_MESSAGE);
					} 
					catch (java.rmi.RemoteException ex) 
					{
						JOptionPane
					      .showMessageDialog(Main.this,
							       Messages.getMessage("general.remote_server_conn_fail_reason", new String[]{ex.getMessage()}), 
							       Messages.getString("pop_menu_pub_remove_filter"), JOptionPane.ERROR_MESSAGE);

					}
					catch (RepException re) 
					{
						EDBOptionPaneControl
						   .showMessageDialog(Main.this,
		                         Messages.getString("publisher.removeFilterClause_error")+"\nReason: \n"+re.getMessage(), 
		                         Messages.getString("pop_menu_pub_remove_filter"), JOptionPane.ERROR_MESSAGE);

					}
				}
			}

			protected void doUIUpdateLogic() throws RuntimeException {
			}
		};
		swt.start();
	}

	public void refreshPublishedTableFilterClauseInfo(
			String newFilterCluase) {
		// getColumnIndex finds the value column by its header text and throws
		// IllegalArgumentException if no column carries the lb_val header.
		firstPanelTable.getModel().setValueAt(newFilterCluase, 4, 
				firstPanelTable.getColumnModel().getColumnIndex(Messages.getString("lb_val")));
	}
	
	/**
	 * @return the subscription count shown for the publication, or -1 if none is shown
	 */
	private int getPublicationSubCount()
	{
		// Row 2 of the general table's value column holds the subscription count as text. The
		// method returns -1 when that cell is empty.
		Object subCount = firstPanelTable.getModel().getValueAt(2,
				firstPanelTable.getColumnModel().getColumnIndex(Messages.getString("lb_val")));
		if (subCount != null)
		{
			return Integer.parseInt(subCount.toString());
		}
		return -1; 
	}
	
	private void addTablesIntoPublication() 
	{
		ReplicationTreeNode o = (ReplicationTreeNode) replicationTree.getLastSelectedPathComponent();
		if (o != null)
		{
			// The selection is cast to PublicationNode, so this action expects a publication node
			// to be selected.
			new AddTablesIntoPublicationDialog(Main.this, (PublicationNode) o).setVisible(true);
		}
	}

	private void removeTablesFromPublication() 
	{
		ReplicationTreeNode o = (ReplicationTreeNode) replicationTree.getLastSelectedPathComponent();
		if (o != null && o instanceof PublicationNode)
		{
			new RemoveTablesFromPublicationDialog(Main.this, (PublicationNode) o).setVisible(true);
		}
	}
	/**
	 * Replaces the old publication node in the tree with the new one and selects it.
	 * @param oldPubNode
	 * @param newPubNode
	 */
	public void refreshPublicationNode(final PublicationNode oldPubNode, final PublicationNode newPubNode)
	{
		if (newPubNode != null)
		{
			ReplicationTreeModel model = ReplicationTreeModel.getInstance();
			PublicationDatabaseNode pubDBNode 
					= (PublicationDatabaseNode) oldPubNode.getParent();
			// The old node's index is read before removal, so the new node takes the same place
			// among its siblings.
			int index = model.getIndexOfChild(pubDBNode, oldPubNode);
			model.removeNodeFromParent(oldPubNode);
			model.insertNodeInto(newPubNode, pubDBNode, index);
			replicationTree.expandPath(new TreePath(newPubNode.getPath()));
			replicationTree.setSelectionPath(new TreePath(newPubNode.getPath()));
		}
	}
	
	/**
	 * Remove Publication Database.
	 * If the target database cannot be reached, the user may remove it without cleaning it up.
	 */
	private void removePublicationDatabase()
	{
		SwingWorkerThread swt = new SwingWorkerThread(this)
		{

			@Override
			protected void doNonUILogic() throws RuntimeException 
			{
				Object o = replicationTree.getLastSelectedPathComponent();
				if (o != null && o instanceof PublicationDatabaseNode)
				{
					PublicationDatabaseNode pubDBNode = (PublicationDatabaseNode) o;
					PublicationServerNode psNode = (PublicationServerNode) pubDBNode.getParent().getParent();
					Long pubDBID 	= pubDBNode.getPubDBId();
					String pubHost 	= psNode.getHost();
					int pubPort 	= Integer.parseInt(psNode.getPort());
					boolean isMMR = pubDBNode.getParent() instanceof MMRGroupNode;
					// The confirmation text differs depending on whether the database's license is
					// valid.
					String confirmationMessage = Messages.getString(
									pubDBNode.isLicenseValid() 
									? "publisher.remove_valid_db_conn_conf_mssg"
									: "publisher.remove_invalid_db_conn_conf_mssg");
					PublicationServiceProxy proxy = null;
					
					try 
                    {
                    	// The proxy is obtained before the user confirms, and it is reused if the
                    	// first removal attempt fails.
                    	proxy = ServicesProxyFactory.
							getPublicationServiceProxy(pubHost, pubPort);
                    	
                    	int option = JOptionPane.showConfirmDialog(Main.this, confirmationMessage
							    , Messages.getString("lb_rem_pub_db")
							    , JOptionPane.YES_NO_OPTION
							    , JOptionPane.QUESTION_MESSAGE);

                    	if (option == JOptionPane.YES_OPTION)
                    	{
                    		// The first attempt passes true as the last argument.
                    		boolean removed = proxy.removePubDB(pubDBNode.getDbMode(), pubDBID
                    						    , pubDBNode.isLicenseValid()
                    						    , isMMR ? RepConstants.REPLICATION_GROUP.MMR : RepConstants.REPLICATION_GROUP.SMR
                    							, true);
                    		if (removed)
                    		{
                    			ReplicationTreeModel.getInstance().removeNodeFromParent(pubDBNode);
                    			replicationTree.setSelectionPath(new TreePath(psNode.getPath()));
                    		}
                    		else
                    		{
                    			JOptionPane.showMessageDialog(Main.this
                        			, Messages.getString("err_unable_remove_pub_db")
                        			, Messages.getString("lb_error")
                        			, JOptionPane.ERROR_MESSAGE);
                    		}
                    	}
                    }
                    catch (java.rmi.RemoteException re) 
                    {
                        JOptionPane.showMessageDialog(Main.this
                        		, Messages.getMessage("general.remote_server_conn_fail_reason", new String[]{re.getMessage()})
                        		, Messages.getString("lb_error")
                        		, JOptionPane.ERROR_MESSAGE);
                    }
                    catch (RepException re) 
                    {
                    	// A ConnectionFailureException leads to a second confirmation. If the user
                    	// agrees, the call is repeated with false as the last argument; on success
                    	// the node is removed and its server is selected, just as after a normal
                    	// removal.
                    	if (re instanceof ConnectionFailureException)
                    	{
                    		try
                    		{
	                    		int option = JOptionPane.showConfirmDialog(Main.this
	                        		    , Messages.getString("pub_remove_db_target_node_down")
	                        		    , Messages.getString("lb_error")
	                        		    , JOptionPane.YES_NO_OPTION
	                        		    , JOptionPane.QUESTION_MESSAGE);
	
	                    		if (option == JOptionPane.YES_OPTION)
	                    		{
	                    			boolean removed = proxy.removePubDB(pubDBNode.getDbMode(), pubDBID
	                    							, pubDBNode.isLicenseValid()
	                    							, isMMR ? RepConstants.REPLICATION_GROUP.MMR : RepConstants.REPLICATION_GROUP.SMR, false);
	                    			if (removed)
	                    			{
	                    				// Tree changes happen only after the server reports the
	                    				// removal as successful.
	                    				ReplicationTreeModel.getInstance().removeNodeFromParent(pubDBNode);
	                                    replicationTree.setSelectionPath(new TreePath(psNode.getPath()));
	                    			}
	                    			else
	                    			{
										JOptionPane
									       .showMessageDialog(
										        Main.this,
										        Messages.getString("err_unable_remove_pub_db"),
										        Messages.getString("lb_error"),
										        JOptionPane.ERROR_MESSAGE);
	
	                    			}
	                    		}
                    		}
                    		catch (java.rmi.RemoteException remr)
                    		{
	                            JOptionPane
	                            	.showMessageDialog(Main.this
	                            			, Messages.getMessage("general.remote_server_conn_fail_reason", new String[]{remr.getMessage()})
	                        			    , Messages.getString("lb_error")
	                        			    , JOptionPane.ERROR_MESSAGE);
                    		}
                    		catch (RepException repx)
                    		{
	                            JOptionPane
	                            	.showMessageDialog(Main.this
	                            			, Messages.getMessage("err_db_remove_reason", new String[]{repx.getMessage()})
	                        			    , Messages.getString("lb_rem_pub_db")
	                        			    , JOptionPane.ERROR_MESSAGE);
                    		}
                    	}
                    	else
                    	{
                    		JOptionPane
                    		.showMessageDialog(Main.this
                    				, Messages.getMessage("err_db_remove_reason", new String[]{re.getMessage()})
                    			    , Messages.getString("lb_rem_pub_db")
                    			    , JOptionPane.ERROR_MESSAGE);
                    	}
                    }
				}
				
			}

			@Override
			protected void doUIUpdateLogic() throws RuntimeException {}
		};
		swt.start();
	}
	
	private void removePubcationSynchronizationHistory()
	{
		SwingWorkerThread swt = new SwingWorkerThread(this) {
			protected void doNonUILogic() throws RuntimeException {
				Object o = replicationTree.getLastSelectedPathComponent();
				if (o != null && o instanceof PublicationNode)
				{
					PublicationNode pubNode = (PublicationNode) o;
					String host = pubNode.getPubSvrHost();
					int port = pubNode.getPubSvrPort();
					String pubName = pubNode.getUserObject().toString();
					PublicationDatabaseNode pubDBNode = (PublicationDatabaseNode) pubNode.getParent();
					// The confirmation text names the database type through the title of its
					// DATABASE_TYPE.
					String infoMsg = Messages.getMessage("publisher.remove_shadow_history", 
							new String[]{RepConstants.DATABASE_TYPE.getDatabaseType(pubDBNode.getDbMode()).getTitle()});
					int userResponse = JOptionPane
					      .showConfirmDialog(Main.this,
					    		  infoMsg, 
								  Messages.getMessage("lb_clean_sync_hist", new String[]{pubName}), JOptionPane.YES_NO_OPTION,
								  JOptionPane.INFORMATION_MESSAGE);
					if (userResponse == JOptionPane.YES_OPTION)
					{
						try {
							Main.this.enableProgressBar(true);
							// For a publication under an MMR group, shadow history is removed for
							// the whole database by its database id. Otherwise it is removed for
							// this one publication by its publication id.
							if (pubNode.getParent().getParent() instanceof MMRGroupNode)
								ServicesProxyFactory.getPublicationServiceProxy(host, port)
					        			.removeShadowTableHistoryByPubDB(pubNode.getDbMode(), pubDBNode.getPubDBId());
							else
								ServicesProxyFactory.getPublicationServiceProxy(host, port)
				        			.removeShadowTableHistory(pubNode.getDbMode(), pubNode.getPubID());
							Main.this.enableProgressBar(false);
							JOptionPane.showMessageDialog(Main.this, 
									Messages.getString("publisher.success_remove_shadow_history"), 
									Messages.getString("lb_info"), JOptionPane.INFORMATION_MESSAGE);
				        } catch (java.rmi.RemoteException re) {
				        	Main.this.enableProgressBar(false);
				        	JOptionPane.showMessageDialog(Main.this,
	                                Messages.getString("GE036"), 
	                                Messages.getString("lb_info"), JOptionPane.INFORMATION_MESSAGE);
				        }
						catch (RepException re)
						{
							Main.this.enableProgressBar(false);
							// When the error code is publication_not_found, the server's own
							// message is shown; any other code gets the generic failure text.
							String message = re.getErrorCode().equals("publication_not_found")
							    ? re.getMessage() 
					        : Messages.getString("publisher.failure_remove_shadow_history");
							JOptionPane.showMessageDialog(Main.this, 
									message, Messages.getString("lb_info"), JOptionPane.INFORMATION_MESSAGE);
						}
					}
				}
			}

			protected void doUIUpdateLogic() throws RuntimeException {
				
			}
		};
		swt.start();
	}
	/**
	 * Validate all Table Publications under this DB for schema changes
	 */
	private void validatePublicationDatabaseSource()
	{
		SwingWorkerThread swt = new SwingWorkerThread(this) {
			protected void doNonUILogic() throws RuntimeException {
				Object o = replicationTree.getLastSelectedPathComponent();
				if (o != null && o instanceof PublicationDatabaseNode)
				{
					PublicationDatabaseNode dbNode = (PublicationDatabaseNode) o;
					// Validation from the menu passes true, so the helper reports both results and
					// problems in dialogs.
					validatePublicationDatabaseSource(dbNode, true);
				}
			}

			protected void doUIUpdateLogic() throws RuntimeException {
				
			}
		};
		swt.start();
	}
	
	/*
	 * Do validation of publications under this database
	 * @param dbNode PublicationDatabaseNode
	 * @param showMessage boolean
	 */
	private void validatePublicationDatabaseSource(PublicationDatabaseNode dbNode, boolean showMessage)
	{
		// A database without publications returns early, and the message appears only when
		// showMessage is true.
		if (dbNode.getChildCount() <= 0)
		{
			if (showMessage)
			{
				JOptionPane.showMessageDialog(Main.this, Messages.getString("publisher.no_publication_for_validation"), 
						Messages.getString("lb_info"), JOptionPane.INFORMATION_MESSAGE);
			}
			return;
		}
		boolean isPublishedTablesSchemaModified = false;
		String	updatedPublications = "";
		PublicationNode pubNode = null;
		ArrayList publications = new ArrayList();
		Enumeration e = dbNode.children();
		ArrayList<String> repTypePublicationsNameList = new ArrayList<String>();
		// Publications with rep type "t", compared without regard to case, are collected by id for
		// the schema check. All others are collected by name and later listed as not applicable.
		while(e.hasMoreElements())
		{
			pubNode = (PublicationNode) e.nextElement();
			if (pubNode.getRepType().equalsIgnoreCase("t"))
				publications.add(pubNode.getPubID());
			else
				repTypePublicationsNameList.add(pubNode.getUserObject().toString());
		}
		if (publications.size() > 0)
		{
			PublicationServerNode pubServerNode = (PublicationServerNode) dbNode.getParent().getParent();
			String host = pubServerNode.getHost();
			int port = Integer.parseInt(pubServerNode.getPort());
			String serverID = host + ":" + port;
			PublicationInformation status = null;
			try 
			{
				PublicationServiceProxy proxy = ServicesProxyFactory.getPublicationServiceProxy(host, port);
				// A single request covers every collected publication of the database, and the
				// returned list holds one status per publication.
				ArrayList publicationsStatus = proxy.getAllPublicationsTablesSchemaStatus(dbNode.getDbMode(),
						publications.toArray(), dbNode.getRepGroup()).getPublicaionsInformation();
				for (int j = 0; j < publicationsStatus.size(); j++)
				{
					status = (PublicationInformation) publicationsStatus.get(j);
					if (status.isPublishedTablesSchemaChanged())
					{
						isPublishedTablesSchemaModified = true;
						// Each publication whose published tables changed adds a line such as
						// "Publication: sales" to the dialog text.
						updatedPublications += "Publication: " + status.getPublicationName() + "\n";
						
						ArrayList list = status.getModifiedPublishedTables();
						String tablesName = "";
						ModifiedPublishedTable tables = null;
						
						for (int k = 0; k < list.size(); k++)
						{
							tables = (ModifiedPublishedTable) list.get(k);
							if (tables != null)
							{
								String[] publishedTable = tables.getTableID();
								// The changed table names are printed to standard output only; the
								// dialog lists publication names.
								System.out.println("Table name: " + publishedTable[0] + "." + publishedTable[1]);
							}
						}
						System.out.println("-----\n");
					}
				}
				// The dialog appears only when showMessage is true. It reports either the changed
				// publications or that all are in sync.
				if (isPublishedTablesSchemaModified && showMessage)
			        JOptionPane
			        .showMessageDialog(Main.this,
			        		Messages.getMessage("pub_validate_schema_changed"
			        				, new String[]{RepConstants.DATABASE_TYPE.getDatabaseType(dbNode.getDbMode()).getTitle()})
			        				+ updatedPublications,
			        		Messages.getString("lb_info"), JOptionPane.INFORMATION_MESSAGE);
				else if (showMessage)
			        JOptionPane
			        .showMessageDialog(Main.this,
			        		Messages.getMessage("pub_validate_schema_sync"
			        				, new String[]{RepConstants.DATABASE_TYPE.getDatabaseType(dbNode.getDbMode()).getTitle()})
			        				,
			        		Messages.getString("lb_info"), JOptionPane.INFORMATION_MESSAGE);
			}
			catch (RepException re)
			{
				JOptionPane
			       .showMessageDialog(Main.this,
			    		   Messages.getMessage("pub_config_not_available_reason", new String[]{re.getMessage()}),
						  Messages.getString("lb_error"), JOptionPane.ERROR_MESSAGE);
			}
			catch (Exception e1) 
			{}
		}
		if (repTypePublicationsNameList.size() > 0)
		{
			StringBuffer repTypePublicationsNameBuffer = new StringBuffer(); 
			// Builds a dash list, one name per line. For names A and B the text is "-  A" followed
			// by a newline and "-  B".
			repTypePublicationsNameBuffer.append("-  "+repTypePublicationsNameList.get(0));
			for(int  i =1; i < repTypePublicationsNameList.size(); i++)
			{
				repTypePublicationsNameBuffer.append("\n-  "+repTypePublicationsNameList.get(i));
			}
			
			JOptionPane
		        .showMessageDialog(Main.this,
		        		Messages.getMessage("pub_validate_not_apply_publist"
		        				, new String[]{repTypePublicationsNameBuffer.toString()})
		        				,
		        		Messages.getString("lb_info"), JOptionPane.INFORMATION_MESSAGE);
			
		}
	}
	
	private void validatePublication()
	{
		SwingWorkerThread swt = new SwingWorkerThread(this) {
			protected void doNonUILogic() throws RuntimeException {
				Object o = replicationTree.getLastSelectedPathComponent();
				if (o != null && o instanceof PublicationNode)
				{
					PublicationNode pubNode = (PublicationNode) o;
					// Only rep type "t" publications are validated. Any other type gets the
					// not-applicable message instead.
					if(pubNode.getRepType().equalsIgnoreCase("t"))
					 validatePublicationTables(pubNode, true);
					else
						JOptionPane
					      .showMessageDialog(Main.this,
					    		  Messages.getString("pub_validate_not_apply"),
								  Messages.getString("lb_info"), JOptionPane.INFORMATION_MESSAGE);
						
				}
			}

			protected void doUIUpdateLogic() throws RuntimeException {
				
			}
		};
		swt.start();
	}

	private void validatePublicationTables(PublicationNode pubNode, boolean showMessage)
	{
		// A null publication returns at once.
		if (pubNode == null)
			return;
		PublicationInformation status = null;
		try 
		{
			pubNode.getUserObject().toString();
			String host = pubNode.getPubSvrHost();
			int port = pubNode.getPubSvrPort();
			// The schema check needs the database mode, the publication id and the group of the
			// publication's parent database node.
			status = ServicesProxyFactory.getPublicationServiceProxy(host, port)
								.getPublicationTablesSchemaStatus(pubNode.getDbMode(), pubNode.getPubID(),
										((PublicationDatabaseNode) pubNode.getParent()).getRepGroup());
			if (status.isPublishedTablesSchemaChanged())
			{
				ArrayList modifiedTableList = status.getModifiedPublishedTables();
				StringBuffer tablesName = new StringBuffer();
				// Each modified table adds its schema-qualified name and a newline, for example
				// "public.orders" and then a line break. The dialog text is built from these
				// lines.
				for (int index = 0; index < modifiedTableList.size(); index++)
					tablesName.append(((ModifiedPublishedTable) modifiedTableList.get(index)).
							getSchemaQualifiedTableName()).append("\n");
				if (showMessage)
			        JOptionPane
			        .showMessageDialog(Main.this,
			        		Messages.getMessage("pub_validate_schema_changed_named", 
			        				new String[]{status.getPublicationName(), RepConstants.DATABASE_TYPE.getDatabaseType(pubNode.getDbMode()).getTitle()}) + "\n" 
			        				+ tablesName.toString(),
			        		Messages.getString("lb_info"), JOptionPane.INFORMATION_MESSAGE);
			}
			else if (showMessage)
			        JOptionPane
			        .showMessageDialog(Main.this,
			        		Messages.getMessage("pub_validate_schema_sync_named"
			        				, new String[]{status.getPublicationName()}),
			        		Messages.getString("lb_info"), JOptionPane.INFORMATION_MESSAGE);
		}
		catch (java.rmi.RemoteException e1) 
		{
		}
		catch (RepException re)
		{
			JOptionPane
		       .showMessageDialog(Main.this,
		    		   Messages.getMessage("pub_config_not_available_reason", new String[]{re.getMessage()}),
						  Messages.getString("lb_error"), JOptionPane.ERROR_MESSAGE);
		}
		catch (Exception e)
		{}
	}
	
	
    private void createSubscription() {
		Object o = replicationTree.getLastSelectedPathComponent();
		if (o != null && o instanceof SubscriptionDatabaseNode) {
			SubscriptionDatabaseNode subDBNode = (SubscriptionDatabaseNode) o;
			SubscriptionServerNode msNode = (SubscriptionServerNode) subDBNode.getParent();
			// The form receives the subscription server's host and port as strings, plus the
			// database's id and mode.
			new CreateSubscriptionForm(this, msNode.getHost(), msNode.getPort(), subDBNode.getSubDBId(), subDBNode.getDbMode()).setVisible(true);
		}
    }

    private void updateSubscription() {
    	
    	SwingWorkerThread swt = new SwingWorkerThread(this) {
    		@Override
    		protected void doNonUILogic() throws RuntimeException {
    			Object o = replicationTree.getLastSelectedPathComponent();
    			if (o != null && o instanceof SubscriptionNode) {
    				// The update form is built and shown from inside the worker's doNonUILogic
    				// step.
    				UpdateSubscriptionForm usf = new UpdateSubscriptionForm(Main.this, (SubscriptionNode)o);
    				usf.setVisible(true);
    			}
    		}

    		@Override
    		protected void doUIUpdateLogic()
    		throws RuntimeException {
    		}
    	};
    	swt.start();
    	
    }
    
    @Override
    public void refreshSubscriptionNode(SubscriptionNode oldSubNode, SubscriptionNode newSubNode) {
    	if (newSubNode != null) {
    		ReplicationTreeModel model = ReplicationTreeModel.getInstance();
    		SubscriptionDatabaseNode subDBNode = (SubscriptionDatabaseNode) oldSubNode.getParent();
    	
    		model.removeNodeFromParent(oldSubNode);
    		// Unlike refreshPublicationNode, the new subscription node is appended at the end
    		// rather than put back at the old position.
    		model.insertNodeInto(newSubNode, subDBNode, subDBNode.getChildCount());
    		replicationTree.expandPath(new TreePath(newSubNode.getPath()));
    	}
    }

    private void removeSubscriptionDatabase() {

    	SwingWorkerThread swt = new SwingWorkerThread(this) {
    		@Override
    		protected void doNonUILogic() throws RuntimeException {
    			Object o = replicationTree.getLastSelectedPathComponent();

    			if (o != null && o instanceof SubscriptionDatabaseNode) {
    				SubscriptionDatabaseNode subDBNode = (SubscriptionDatabaseNode) o;

    				SubscriptionServerNode ssNode = (SubscriptionServerNode) subDBNode.getParent();

    				Long subDBID = subDBNode.getSubDBId();

    				SubscriptionServerNode msNode = (SubscriptionServerNode) subDBNode.getParent();
    				String subHost = msNode.getHost();
    				int subPort = Integer.parseInt(msNode.getPort());
    				try {
    					int option = JOptionPane.showConfirmDialog(Main.this, 
    							Messages.getString("subscriber.remove_valid_db_conn_conf_msg"), 
    							Messages.getString("lb_remove_sub_db"),
    							JOptionPane.YES_NO_OPTION, 
    							JOptionPane.QUESTION_MESSAGE);
    					if (option == JOptionPane.YES_OPTION)
    					{
    						SubscriptionServiceProxy proxy = ServicesProxyFactory.getSubscriptionServiceProxy(subHost, subPort);
    						// The database mode is asked from the subscription server rather than
    						// taken from the node, and it is passed straight into the removal
    						// request.
    						int dbMode = proxy.getDatabaseMode(subDBID);
    						boolean removed = proxy.removeSubDB(subDBID, dbMode, subDBNode.isLicenseValid());
    						if (removed) {
    							ReplicationTreeModel.getInstance().removeNodeFromParent(subDBNode);
    							replicationTree.setSelectionPath(new TreePath(ssNode.getPath()));
    						} else {
    							JOptionPane.showMessageDialog(Main.this, 
    									Messages.getString("subscriber.remove_db_failed"), 
    									Messages.getString("lb_error"), 
    									JOptionPane.ERROR_MESSAGE);								
    						}
    					}
    				} catch (RemoteException re) {
    					JOptionPane.showMessageDialog(Main.this, Messages.getMessage("general.remote_server_conn_fail_reason",
    							new String[] {re.getMessage()}), Messages.getString("lb_error"), JOptionPane.ERROR_MESSAGE);
    				} catch (RepException re) {
    					JOptionPane.showMessageDialog(Main.this, re.getMessage(), Messages.getString("lb_error"), JOptionPane.ERROR_MESSAGE);
    				}
    			}
    		}

    		@Override
    		protected void doUIUpdateLogic()
    		throws RuntimeException {
    		}

    	};
    	swt.start();
    }

    private void removePublication() {
    	SwingWorkerThread swt = new SwingWorkerThread(this) {
    		@Override
    		protected void doNonUILogic() throws RuntimeException {
    			Object o = replicationTree.getLastSelectedPathComponent();

    			if (o != null && o instanceof PublicationNode) {
    				PublicationNode pNode = (PublicationNode) o;

    				PublicationDatabaseNode pdNode = (PublicationDatabaseNode) pNode.getParent();
    				PublicationServerNode psNode = (PublicationServerNode) pdNode.getParent().getParent();

    				int option = JOptionPane.showConfirmDialog(Main.this, 
    						Messages.getMessage("publisher.remove_pub_conf_msg", new Object[] {pNode.getUserObject()}), 
    						Messages.getString("menu_pub_remove"), 
    						JOptionPane.YES_NO_OPTION, 
    						JOptionPane.QUESTION_MESSAGE);
    				if (option == JOptionPane.YES_OPTION) {
    					boolean removed = false;
    					// The frame's close action is set to do nothing while the removal runs,
    					// and set back after the result is handled.
    					setCloseOpertion(false);
    					PublicationServiceProxy proxy = null;
    					try {
    						proxy = ServicesProxyFactory.getPublicationServiceProxy(psNode.getHost(), getPubPort(psNode.getPort()));
    						// If subscriptions depend on the publication, the user must confirm a
    						// second time before the publication is removed.
    						boolean subDependency = proxy.hasSubscriptionDependency(pNode.getDbMode(), pNode.getPubID());
    						boolean goodToRemove = true;
    						if(subDependency)
    						{
    							int subDepOption = JOptionPane.showConfirmDialog(Main.this, 
    									Messages.getString("publisher.subscription_dependency"), 
    									Messages.getString("menu_pub_remove"), 
    									JOptionPane.YES_NO_OPTION, 
    									JOptionPane.QUESTION_MESSAGE);
    							if(subDepOption != JOptionPane.YES_OPTION)
    								goodToRemove = false;
    						}
    						
    						if(pdNode.getRepGroup() == RepConstants.REPLICATION_GROUP.MMR){
    							MMRGroupNode mmrGroupNode = (MMRGroupNode)pdNode.getParent();
    							// An MMR publication is removed only while its group holds a
    							// single database. With more databases an error is shown and the
    							// method returns.
    							if(mmrGroupNode.getChildCount() > 1)
    							{
    								showProgressBar(false, "");
    								JOptionPane.showMessageDialog(Main.this,
    										Messages.getString("publisher.remove_pub_database_node_error"), 
    										Messages.getString("lb_error"),
    										JOptionPane.ERROR_MESSAGE);
    								return;
    							}
    						}
    						if(goodToRemove)
    						{
    							showProgressBar(true, Messages.getString("repcli.removing_pub"));
    							// The first removal attempt passes true as the last argument.
    							removed = proxy.unpublish(pdNode.getDbMode(), pNode.getPubID(), true);
    							showProgressBar(false, "");
    						}
    					} catch(RemoteException re) {
    						showProgressBar(false, "");
    						JOptionPane.showMessageDialog(Main.this, Messages.getString("GE036"), Messages.getString("lb_error"), 
    								JOptionPane.ERROR_MESSAGE );
    					} catch (RepException re) {
    						showProgressBar(false, "");
    						String errorCode = re.getErrorCode();
    						// These two error codes lead to a second confirmation, which names the
    						// publication. If the user agrees, unpublish is repeated with false as
    						// the last argument.
    						if(errorCode.startsWith("publisher.publication_not_found") || errorCode.startsWith("publisher.table_with_no_attributes")) {
    							MessageFormat mf = new MessageFormat(Messages.getString("publisher.remove_pub_confirmation_mssg"));
    							int reponse = JOptionPane.showConfirmDialog(Main.this, mf.format(new Object[]{"'" + pNode.getUserObject().toString() + "'", re.getMessage()}),
    									Messages.getString("menu_pub_remove"), JOptionPane.YES_NO_OPTION);
    							if (reponse == JOptionPane.YES_OPTION){
    								try {
    									showProgressBar(true, Messages.getString("repcli.removing_pub"));
    									removed = proxy.unpublish(pdNode.getDbMode(), pNode.getPubID(), false);
    									showProgressBar(false, "");
    								} catch (RemoteException re2) {
    									showProgressBar(false, "");
    									JOptionPane.showMessageDialog(Main.this, Messages.getString("GE036"), Messages.getString("lb_error"), 
    											JOptionPane.ERROR_MESSAGE );
    								} catch (RepException repe) {
    									showProgressBar(false, "");
    									if (re.getErrorCode().equals("publisher.publication_not_found")) {
    										JOptionPane.showMessageDialog(Main.this, Messages.getString("publisher.publication_not_found"), Messages.getString("lb_error"), 
    												JOptionPane.ERROR_MESSAGE );                            			
    									} else {
    										mf = new MessageFormat(Messages.getString("PE072"));
    										JOptionPane.showMessageDialog(Main.this, mf.format(new Object[]{re.getMessage()}), Messages.getString("lb_error"), 
    												JOptionPane.ERROR_MESSAGE );
    									}
    								}
    							}
    						} else {
    							MessageFormat mf = new MessageFormat(Messages.getString("PE072"));
    							JOptionPane.showMessageDialog(Main.this, mf.format(new Object[]{re.getMessage()}), Messages.getString("lb_error"), 
    									JOptionPane.ERROR_MESSAGE );
    						}
    					}
    					// The tree node is removed only when one of the unpublish calls returned
    					// true. The database node is then selected, which reloads its tabs.
    					if (removed) {
    						ReplicationTreeModel.getInstance().removeNodeFromParent(pNode);
    						replicationTree.setSelectionPath(new TreePath(pdNode.getPath()));
    					}
    					setCloseOpertion(true);
    				}
    			}
    		}

    		@Override
    		protected void doUIUpdateLogic()
    		throws RuntimeException {
    		}

    	};

    	swt.start();
    }

    private void takeSnapshot() {
    	
		Object o = replicationTree.getLastSelectedPathComponent();
		if (o != null) {
            if (o instanceof SubscriptionNode){
			SubscriptionNode node = (SubscriptionNode) o;

			SubscriptionDatabaseNode sdNode = (SubscriptionDatabaseNode) node.getParent();
			SubscriptionServerNode ssNode = (SubscriptionServerNode) sdNode.getParent();
			Integer iSubPort =new Integer( ssNode.getPort());
			int intSubPort =iSubPort.intValue();
	
			// A subscription snapshot always uses the SMR form, with the subscription server's
			// host and port and the subscription id.
			new SnapshotSubscriptionForm (this, ssNode.getHost(),intSubPort, node.getSubID(), false,
				sdNode.getDbMode(), RepConstants.REPLICATION_GROUP.SMR).setVisible(true);
            }
            else if(o instanceof PublicationNode)
            {
    			PublicationNode node = (PublicationNode) o;

    			PublicationDatabaseNode sdNode = (PublicationDatabaseNode) node.getParent();
    			PublicationServerNode ssNode = (PublicationServerNode) sdNode.getParent().getParent();
    			// A publication snapshot expects the publication's database to sit under an
    			// MMRGroupNode. The group's MDN node supplies the MDN database id and mode for the
    			// form.
    			MMRGroupNode mmrGroupNode = (MMRGroupNode)sdNode.getParent();
    			Integer iSubPort = new Integer(ssNode.getPort());
    			int intSubPort =iSubPort.intValue();

    			new SnapshotSubscriptionForm(this, ssNode.getHost(), intSubPort, String.valueOf(node.getPubID()),
    							false, sdNode.getDbMode(), RepConstants.REPLICATION_GROUP.MMR, node.getUserObject().toString(), sdNode.getPubDBId(), 
    							mmrGroupNode.getMDNNode().getPubDBId(), mmrGroupNode.getMDNNode().getDbMode()).setVisible(true);
    		
            }
		}
	}
    
    private void doMMRSynchronize()
    {
    	Object o = replicationTree.getLastSelectedPathComponent();
    	if(o != null && o instanceof PublicationNode)
    	{
    		PublicationNode node = (PublicationNode)o;
    		PublicationDatabaseNode pdNode = (PublicationDatabaseNode)node.getParent();
    		PublicationServerNode pubNode= (PublicationServerNode)pdNode.getParent().getParent();
    		String pubHost = pubNode.getHost();
    		int pubPort = Integer.valueOf(pubNode.getPort());
    		// The publication is identified by its label (toString). The form is keyed to the
    		// publication server's host and port.
    		new SynchronizeSubscriptionForm(this, pubHost, pubPort, node.toString(), pdNode.getDbMode(), RepConstants.REPLICATION_GROUP.MMR).setVisible(true);
    		// The publication is reselected after the form closes, but reselecting the already
    		// selected node fires no selection event.
    		replicationTree.setSelectionPath(new TreePath(node.getPath()));
    	}
    }

    private void doSynchronize() {
    	
		Object o = replicationTree.getLastSelectedPathComponent();
		if (o != null) {
            // Subscriptions use the SMR form. A publication is synchronized only when its database
            // belongs to the MMR group; an SMR publication gets no action here.
            if (o instanceof SubscriptionNode)
            {
			SubscriptionNode node = (SubscriptionNode) o;

			SubscriptionDatabaseNode sdNode = (SubscriptionDatabaseNode) node.getParent();
			SubscriptionServerNode ssNode = (SubscriptionServerNode) sdNode.getParent();
			String subHost = ssNode.getHost();
			Integer iSubPort =new Integer( ssNode.getPort());
			int subPort =iSubPort.intValue();
			String subID = node.getSubID();
			new SynchronizeSubscriptionForm(this, subHost, subPort, subID, sdNode.getDbMode(), RepConstants.REPLICATION_GROUP.SMR).setVisible(true);
			replicationTree.setSelectionPath(new TreePath(node.getPath()));
		}
			else if(o instanceof PublicationNode){
				PublicationNode node = (PublicationNode) o;

				PublicationDatabaseNode pdNode = (PublicationDatabaseNode) node.getParent();	
				if(pdNode.getRepGroup() == RepConstants.REPLICATION_GROUP.MMR){
					doMMRSynchronize();
				}
           }
       }
   }

 
    private void addSubSchedule() {

    	SwingWorkerThread swt = new SwingWorkerThread(this) {
    		@Override
    		protected void doNonUILogic() throws RuntimeException {
    			Object o = replicationTree.getLastSelectedPathComponent();
    			if (o != null) {
    				if (o instanceof SubscriptionNode) {
    					SubscriptionNode node = (SubscriptionNode)o;
    					SubscriptionDatabaseNode sdNode = (SubscriptionDatabaseNode) node.getParent();
    					SubscriptionServerNode ssNode = (SubscriptionServerNode) sdNode.getParent();
    					String subHost = ssNode.getHost();
    					Integer iSubPort =new Integer( ssNode.getPort());
    					int subPort =iSubPort.intValue();
    					String subID = node.getSubID();
    					long pubId = node.getPubId();
    					String pubHost = node.getPubSrvHost();
    					int pubPort = node.getPubSrvPort();
    					// Before scheduling, the publication server recorded in the subscription
    					// is asked for the publication. A missing host, a connection failure or an
    					// unknown publication each end the action with an error.
    					if (pubHost != null) {
    						try {
    							PublicationServiceProxy proxy = ServicesProxyFactory.getPublicationServiceProxy(pubHost, pubPort);
    							// The returned node is not used; the call only confirms that the
    							// publication server answers and still knows the publication.
    							proxy.getPublicationNode(pubId);
    						} catch (RemoteException ex) {
    							JOptionPane.showMessageDialog(Main.this, 
    									Messages.getString("ui.PubRMIError"), 
    									Messages.getString("lb_error"),
    									JOptionPane.ERROR_MESSAGE);
    							return;
    						}
    						catch(RepException ex) {
    							JOptionPane.showMessageDialog(Main.this, 
    									ex.getMessage(), 
    									Messages.getString("lb_error"),
    									JOptionPane.ERROR_MESSAGE);
    							return;
    						}

    					} 
    					else {
    						JOptionPane.showMessageDialog(Main.this, 
    								Messages.getString("ui.NullPubHost"), 
    								Messages.getString("lb_error"),
    								JOptionPane.ERROR_MESSAGE);
    						return;
    					}
    					
    					try {
    						// The progress message covers only the proxy lookup. It is hidden
    						// again before the job check and any confirmation dialog.
    						showProgressBar(true, Messages.getString("lb_check_schd_stats"));
    						SubscriptionServiceProxy proxy = ServicesProxyFactory.getSubscriptionServiceProxy(subHost,subPort);
    						showProgressBar(false, "");
    						boolean alreadyScheduled = proxy.isJobScheduled(subID);
    						// An existing job needs confirmation before the wizard opens, because
    						// the wizard configures the job again.
    						if (alreadyScheduled) {
    							int option = JOptionPane.showConfirmDialog(Main.this, 
    									Messages.getString("ui.configure_job_confirmation"), 
    									Messages.getString("lb_config_schd"),
    									JOptionPane.YES_NO_OPTION, 
    									JOptionPane.QUESTION_MESSAGE);
    							if (option != JOptionPane.YES_OPTION)
    								return;
    						}
    						SchedulerWizardForm addScheduleForm = new SchedulerWizardForm(Main.this, subHost, subPort, subID, RepConstants.REPLICATION_GROUP.SMR);
    						addScheduleForm.setVisible(true);
    						replicationTree.setSelectionPath(new TreePath(node.getPath()));
    					}//end try
    					catch(RemoteException re) {
    						showProgressBar(false, "");
    						JOptionPane.showMessageDialog(Main.this, Messages.getString("GE036"), Messages.getString("lb_error"),
    								JOptionPane.ERROR_MESSAGE);    						
    					}
    					catch( RepException re) {
    						showProgressBar(false, "");
    						JOptionPane.showMessageDialog(Main.this, Messages.getString("SE072"), Messages.getString("lb_error"),
    								JOptionPane.ERROR_MESSAGE);
    					}
    					// Hides the progress bar after every path that reaches this point,
    					// including the two catch blocks.
    					showProgressBar(false, "");
    				}
    			}      			
    		}
    		@Override
    		protected void doUIUpdateLogic()
    		throws RuntimeException {
    		}
    	};
    	swt.start();
    }


    private void removeSubSchedule() {

    	SwingWorkerThread swt = new SwingWorkerThread(this) {
    		@Override
    		protected void doNonUILogic() throws RuntimeException {
    			Object o = replicationTree.getLastSelectedPathComponent();
    			if (o != null) {
    				if (o instanceof SubscriptionNode) {

    					SubscriptionNode node = (SubscriptionNode)o;
    					SubscriptionDatabaseNode sdNode = (SubscriptionDatabaseNode) node.getParent();
    					SubscriptionServerNode ssNode = (SubscriptionServerNode) sdNode.getParent();
    					String subHost = ssNode.getHost();
    					int subPort = Integer.parseInt(ssNode.getPort());
    					String subID = node.getSubID();
    					// Closing the window is ignored until the schedule check and any removal
    					// are finished.
    					setCloseOpertion(false);
    					try {
    						showProgressBar(true, Messages.getString("lb_check_schd_stats"));
    						SubscriptionServiceProxy proxy = ServicesProxyFactory.getSubscriptionServiceProxy(subHost,subPort);
    						showProgressBar(false, "");
    						boolean alreadyScheduled = proxy.isJobScheduled(subID);
    						// Removal is attempted only when the server reports a job for this
    						// subscription id; otherwise an error is shown.
    						if (!alreadyScheduled) {
    							JOptionPane.showMessageDialog(Main.this, Messages.getString("ui.sch_job_not_found_error"), 
    									Messages.getString("lb_error"), 
    									JOptionPane.ERROR_MESSAGE);
    						}
    						else {                	  							
    							int option = JOptionPane.showConfirmDialog(Main.this, 
    									Messages.getString("SE104"), 
    									Messages.getString("lb_rem_schd"),
    									JOptionPane.YES_NO_OPTION, 
    									JOptionPane.QUESTION_MESSAGE);
    							if (option == JOptionPane.YES_OPTION) {
    								showProgressBar(true, Messages.getString("lb_rem_schd"));
    								proxy.removeSchedule(subID);
    								showProgressBar(false, "");
    								replicationTree.setSelectionPath(new TreePath(node.getPath()));
    							}
    						}
    					}//end try
    					catch(RemoteException re) {
    						showProgressBar(false, "");
    						JOptionPane.showMessageDialog(Main.this, Messages.getString("GE036"), Messages.getString("lb_error"), 
    								JOptionPane.ERROR_MESSAGE );
    					}
    					catch(RepException re) {
    						showProgressBar(false, "");
    						JOptionPane.showMessageDialog(Main.this, re.getMessage(), Messages.getString("lb_error"), 
    								JOptionPane.ERROR_MESSAGE);
    					}
    					showProgressBar(false, "");
    					setCloseOpertion(true);
    				}
    			}      
    		}
    		@Override
    		protected void doUIUpdateLogic()
    		throws RuntimeException {
    		}
    	};
    	swt.start();
    }





	/**
	** This removes the subscription from target system and the Subscription Node from GUI.
	**/
	private void removeSubscription()
	{
		SwingWorkerThread swt = new SwingWorkerThread(this)
		{
			@Override
			protected void doNonUILogic() throws RuntimeException
			{
				boolean isRemoved = false;
				Object o = Main.this.replicationTree.getLastSelectedPathComponent();

				if (o != null && o instanceof SubscriptionNode) 
				{
					SubscriptionNode node = (SubscriptionNode) o;
					SubscriptionDatabaseNode sdNode = (SubscriptionDatabaseNode) node.getParent();
					SubscriptionServerNode ssNode = (SubscriptionServerNode)sdNode.getParent();
					
					String subHost = ssNode.getHost();
					String subPortStr = ssNode.getPort();
					Integer iPort=new Integer(subPortStr);
					int subPort = iPort;
					String subID = node.getSubID();
					
					int option = JOptionPane.showConfirmDialog(Main.this, Messages.getMessage("rem_sub_conf_msg", new Object[]{node.getSubID()}), Messages.getString("menu_sub_remove"),JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
			
					if (option == JOptionPane.YES_OPTION)
					{	
						
						Main.this.setCloseOpertion(false);
						Main.this.showProgressBar(true,Messages.getString("lb_rem_sub"));
						try
						{
							// The first attempt passes true as the last argument.
							isRemoved = ServicesProxyFactory.getSubscriptionServiceProxy(subHost,subPort).removeSubscription(sdNode.getDbMode(),subID, true);
						}
						catch(RemoteException re){
							Main.this.showProgressBar(false,"");
							JOptionPane.showMessageDialog(Main.this,Messages.getString("GE036"),Messages.getString("lb_error"),JOptionPane.ERROR_MESSAGE);
						}
						catch(RepException re)
						{
							Main.this.showProgressBar(false,"");
							String errCode = re.getErrorCode();
							// These error codes lead to a second confirmation, which names the
							// subscription and the server's reason. If the user agrees,
							// removeSubscription is repeated with false as the last argument.
							if (errCode.equals("general.mgmt_svr_db_conn_error") ||
								errCode.equals("publisher.source_svr_db_conn_error")||
								errCode.equals("publisher.publication_not_found") ||
								errCode.equals("publisher.remove_sub_error") ||
								errCode.equals("general.error"))
							{
								MessageFormat mf = new MessageFormat(Messages.getString("subscriber.remove_sub_confirmation_mssg"));			
								int reponse = JOptionPane.showConfirmDialog(Main.this,mf.format(new Object[]{"'" + node.getUserObject().toString() + "'",re.getMessage()}),"Remove subscription" ,JOptionPane.YES_NO_OPTION);
								if(reponse == JOptionPane.YES_OPTION)
								{
									try
									{
										Main.this.showProgressBar(true,Messages.getString("lb_rem_sub"));
										isRemoved = ServicesProxyFactory.getSubscriptionServiceProxy(subHost,subPort).removeSubscription(sdNode.getDbMode(),subID, false);
										Main.this.showProgressBar(false,"");
									}
									catch(RemoteException re2)
									{
										Main.this.showProgressBar(false,"");
										JOptionPane.showMessageDialog(Main.this,Messages.getString("GE036"),Messages.getString("lb_error"),JOptionPane.ERROR_MESSAGE);
									}
									catch(RepException repe)
									{
										Main.this.showProgressBar(false,"");
										// When the repeated call reports that the subscription no
										// longer exists, a message says it has already been
										// removed; other codes get the generic error.
										if (repe.getErrorCode().equals("subscription.subscription_does_not_exist"))
											JOptionPane.showMessageDialog(Main.this,Messages.getString("subscription.has_been_removed"),Messages.getString("lb_error"),JOptionPane.ERROR_MESSAGE);
										else
											JOptionPane.showMessageDialog(Main.this,Messages.getString("SE072"),Messages.getString("lb_error"),JOptionPane.ERROR_MESSAGE);
									}
								}
							}
							else if (errCode.equals("subscription.subscription_does_not_exist"))
								JOptionPane.showMessageDialog(Main.this,Messages.getString("subscription.has_been_removed"),Messages.getString("lb_error"),JOptionPane.ERROR_MESSAGE);
							else
							{
								MessageFormat mf = new MessageFormat(Messages.getString("SE072"));
								JOptionPane.showMessageDialog(Main.this,mf.format(new Object[]{re.getMessage()}),Messages.getString("lb_error"),JOptionPane.ERROR_MESSAGE);
							}
						}

						// The node is removed from the tree only after a successful call, and its
						// database is selected afterwards.
						if(isRemoved)
						{
							ReplicationTreeModel.getInstance().removeNodeFromParent(node);
							
							replicationTree.setSelectionPath(new TreePath(sdNode.getPath()));
							
						}
						Main.this.setCloseOpertion(true);
						Main.this.showProgressBar(false,"");
					}
				}
			}
			@Override
			protected void doUIUpdateLogic() throws RuntimeException
			{

			}
		};
		swt.start();
	}

	/**
	** This expands/collapses the passed node and all its sub-nodes in the replication tree.
	**/
	private void expandNode(ReplicationTreeNode rnode, boolean expand) 
	{
		// Converts the node into a TreePath and delegates to expandAll for the whole subtree.
		expandAll(new TreePath(rnode.getPath()), expand);
	}

	/**
	** This expands/collapse all the sub-nodes of the given node in the replication tree.
	*@param parent Tree path of the node whose descendent nodes need to be expanded/collapsed.
	*@param expand Flag to indicate if the node needs to be expanded or collapsed.
	**/
	private void expandAll(TreePath parent, boolean expand) 
	{
		// Recurses depth-first, so every descendant is handled before its parent. When expanding,
		// JTree.expandPath on a leaf has no effect, so only paths with children open.
		TreeNode node = (TreeNode) parent.getLastPathComponent();
		
		if (node.getChildCount() >= 0)
		{
			for (Enumeration e= node.children(); e.hasMoreElements();) 
			{
				TreeNode n = (TreeNode)e.nextElement();
				TreePath path = parent.pathByAddingChild(n);
				expandAll(path, expand);
			}
		}

		if (expand)
			replicationTree.expandPath(parent);
		else
			replicationTree.collapsePath(parent);
	}
	
	private void cbTxOnlyActionPerformed(ActionEvent evt)
	{
		//save the transaction count setting
		saveTransactionCountSetting(cbTxOnly.isSelected());
	}
	
	/**
	 ** This fires when the mouse is clicked on a ReplicationTreeNode; only the right button is handled.
	 **/
	private void replicationTreeMouseClicked(MouseEvent evt) 
	{
		if (evt.getButton() == MouseEvent.BUTTON3) 
		{
			// getClosestPathForLocation returns the nearest row even when the click falls below
			// the last row, so a right-click in empty space targets that row.
			TreePath path = this.replicationTree.getClosestPathForLocation(evt.getX(), evt.getY());
			
			// If the row is already selected no selection event will follow, so the node's popup
			// is shown directly from here.
			if (this.replicationTree.isPathSelected(path))
			{
				ReplicationTreeNode node = (ReplicationTreeNode) this.replicationTree.getLastSelectedPathComponent();
				if (node != null)
					node.rightClick(this, evt);
			}
			else 
			{
				// Otherwise the row is selected and the event is saved. The selection worker shows
				// the popup after the node's leftClick has loaded its state.
				this.replicationTree.setSelectionPath(path);
				this._rightclick = true;
				this.mouseEvt = evt;
			}
		}
	}

	/**
	 * This is the method to deal with the reaction of a selection change
	 * in the tree.
	 *
	 * @param evt Holds information about the tree selection event. 
	 */
	private void replicationTreetreeValueChanged(TreeSelectionEvent evt) 
	{
		SwingWorkerThread swt = new SwingWorkerThread(this)
		{

			@Override
			protected void doNonUILogic() throws RuntimeException {
				ReplicationTreeNode node = (ReplicationTreeNode) Main.this.replicationTree.getLastSelectedPathComponent();
				
				if (node != null)
				{
					// leftClick lets the node call back this frame's load and enable methods that
					// fit its type.
					node.leftClick(Main.this);

					//handle the case when the node was selected using the right mouse button:
					//show its popup menu after the selection change has been processed
					if (Main.this._rightclick)
					{
						// The pending right-click is handled with the event stored by the mouse
						// handler, and the flag is cleared so the next plain selection does not
						// show a popup.
						node.rightClick(Main.this, Main.this.mouseEvt);
						Main.this._rightclick = false;
					}
				}
				
				// The 5-second refresh runs only while a publication node is selected. Any other
				// selection stops it, and starting or stopping is skipped when the timer is
				// already in that state.
				if (node instanceof PublicationNode) {
					if(!Main.this.timer.isRunning()){
						Main.this.timer.start();
					}

				}
				else
				{
					if (Main.this.timer.isRunning()){
						Main.this.timer.stop();
					}

				}
			}
			@Override
			protected void doUIUpdateLogic() throws RuntimeException {
			}
		};
		swt.start();


	}

	private void btnDropScheduleActionPerformed(ActionEvent evt)
	{
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) Main.this.replicationTree.getLastSelectedPathComponent();
		// On an MMR database that is MDN the button removes the publication schedule. On other
		// publication databases it does nothing, and for any other selection it removes the
		// subscription schedule.
		if(node instanceof PublicationDatabaseNode)
		{
			PublicationDatabaseNode pubDBNode = (PublicationDatabaseNode) node;
			if(pubDBNode.isMDN() && pubDBNode.getRepGroup() == RepConstants.REPLICATION_GROUP.MMR)
				removePubSchedule();
		}
		else
			this.removeSubSchedule();
	}

	private void btnAddScheduleActionPerformed(ActionEvent evt)
	{
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) Main.this.replicationTree.getLastSelectedPathComponent();
		// Same dispatch for adding a schedule: an MMR MDN database configures a publication
		// schedule, another publication database does nothing, and any other selection configures
		// a subscription schedule.
		if(node instanceof PublicationDatabaseNode)
		{
			PublicationDatabaseNode pubDBNode = (PublicationDatabaseNode) node;
			if(pubDBNode.isMDN() && pubDBNode.getRepGroup() == RepConstants.REPLICATION_GROUP.MMR)
				addPubSchedule();
		}
		else
		{
			this.addSubSchedule();
		}
	}
	
	private void btnSynchronizeActionPerformed(ActionEvent evt) 
	{
		this.doSynchronize();
	}
	
	private void btnSnapshotActionPerformed(ActionEvent evt) 
	{
		this.takeSnapshot();
	}
	
	private void btnDropSubActionPerformed(ActionEvent evt) 
	{
		this.removeSubscription();
	}
	
	private void btnCreateSubActionPerformed(ActionEvent evt) 
	{
		this.createSubscription();
	}
	
	private void btnRemoveTablesActionPerformed(ActionEvent evt) 
	{
		this.removeTablesFromPublication();
	}
	
	private void btnAddTablesActionPerformed(ActionEvent evt) 
	{
		this.addTablesIntoPublication();
	}
	
	private void btnRemovePubActionPerformed(ActionEvent evt) 
	{
		this.removePublication();
	}
	
	private void btnCreatePubActionPerformed(ActionEvent evt) 
	{
		this.createPublication();
	}
	
	private void btnRefreshActionPerformed(ActionEvent evt) 
	{
		// Rebuilds every server node and reloads their databases; see refresh().
		this.refresh();
	}
	
	private void aboutMenuItemActionPerformed(ActionEvent evt) 
	{
		AboutReplicatorApplication aboutReplicatorApplication = new AboutReplicatorApplication(Main.this,true);
		aboutReplicatorApplication.setVisible(true);
	}
	
	private void remSchMenuItemActionPerformed(ActionEvent evt) 
	{
		this.removeSubSchedule();
	}
	
	private void addSchMenuItemActionPerformed(ActionEvent evt) 
	{
		this.addSubSchedule();
	}

	private void dropSubMenuItemActionPerformed(ActionEvent evt) 
	{
		this.removeSubscription();
	}
	
	private void syncMenuItemActionPerformed(ActionEvent evt) 
	{
		this.doSynchronize();
	}
	
	private void afterUpdateSubSnapshotActionPerformed(ActionEvent evt) 
	{
		
	}
	
	private void afterCreateSubSnapshotActionPerformed(ActionEvent evt) 
	{
		this.takeSnapshot();
	}
	
	private void updateSubMenuItemActionPerformed(ActionEvent evt) 
	{
		this.updateSubscription();
	}
	
	private void createSubMenuItemActionPerformed(ActionEvent evt) 
	{
		this.createSubscription();
	}
	
	private void publicationServerPreferencesActionPerformed(ActionEvent evt) 
	{
		this.setPublicationDatabasePreference();
	}

	private void removeShadowHistoryActionPerformed(ActionEvent evt)
	{
		this.removePubcationSynchronizationHistory();
	}

	private void validateAllPublicationActionPerformed(ActionEvent evt)
	{
		this.validatePublicationDatabaseSource();
	}
	
	private void validatePublicationActionPerformed(ActionEvent evt) 
	{
		this.validatePublication();
	}
	
	private void dropPublicationMenuItemActionPerformed(ActionEvent evt) 
	{
		this.removePublication();
	}
	
	private void dropTablesMenuItemActionPerformed(ActionEvent evt) 
	{
		this.removeTablesFromPublication();
	}
	
	private void addTablesMenuItemActionPerformed(ActionEvent evt) 
	{
		this.addTablesIntoPublication();
	}
	
	private void createPublicationMenuItemActionPerformed(ActionEvent evt) 
	{
		this.createPublication();
	}
	
	private void exitMenuItemActionPerformed(ActionEvent evt) 
	{
		this.exit();
	}
	
	private void refreshMenuItemActionPerformed(ActionEvent evt) 
	{
		this.refresh();
	}
	
	private void unregisterSubSvrPopMenuItemActionPerformed(ActionEvent evt)
	{
		this.unregisterSubscriptionServer();
	}
	
	private void updateSubSvrPopMenuItemActionPerformed(ActionEvent evt) 
	{
		this.updateSubscriptionServer();
	}
	
	private void registerPubSvrPopMenuItemActionPerformed(ActionEvent evt) 
	{
		this.registerPublicationServer();
	}
	
	private void registerControlDBActionPerformed(ActionEvent evt)
	{
		ReplicationTreeNode node = (ReplicationTreeNode) this.replicationTree.getLastSelectedPathComponent();
		
		if (node != null && node instanceof PublicationServerNode)
		{
			PublicationServerNode serverNode =(PublicationServerNode)node;
			String pubServerHost = serverNode.getHost();
			String pubServerPort = serverNode.getPort();
			
			// The control-database dialog is built with the selected publication server's host and
			// port.
			new AddControlDBDialog(this, true,pubServerHost,pubServerPort);
		}
		
	}
	
	private void registerControlDBMSActionPerformed(ActionEvent evt) {
		registerControlDBActionPerformed(evt);
	}

	private void optionsMenuActionPerformed(ActionEvent evt) {
		// Opens the font preferences dialog, which is built as a modal child of this frame.
		new FontPreferencesDialog(this,true).setVisible(true);
	}

	private void updatePubSubHostsActionPerformed(ActionEvent evt)
	{
		this.updatePubSubHosts();	
	}
	
	private void mmrConfigurePSMenuItemActionPerformed(ActionEvent evt){
		this.addPubSchedule();
	}
	//MMR Job Scheduler
	
	private void addPubSchedule(){
		SwingWorkerThread swt=new SwingWorkerThread(this){
			
			@Override
			protected void doNonUILogic() throws RuntimeException {
				Object o = Main.this.replicationTree.getLastSelectedPathComponent();
				
				if (o != null && o instanceof PublicationDatabaseNode) 

				{
					PublicationDatabaseNode node = (PublicationDatabaseNode) o;
					PublicationServerNode serverNode = (PublicationServerNode)node.getParent().getParent();
					// The MMR schedule is keyed by the name of the database's first publication,
					// so the database must have at least one publication child.
					String pubName = ((PublicationNode)node.getChildAt(0)).getUserObject().toString();
					try{
						Main.this.showProgressBar(true,Messages.getString("lb_check_schd_stats"));
						PublicationServiceProxy proxy=ServicesProxyFactory.getPublicationServiceProxy(serverNode.getHost(), Integer.parseInt(serverNode.getPort()));
						Main.this.showProgressBar(false,"");
						// If a job already exists, the user must confirm before the wizard
						// configures it again.
						boolean alreadyScheduled = proxy.isJobScheduled(pubName);
						
						if(alreadyScheduled)
						{
							int option = JOptionPane.showConfirmDialog(Main.this,
													    			   Messages.getString("ui.configure_job_confirmation_pub"),
													    			   Messages.getString("lb_config_schd"),
																	   JOptionPane.YES_NO_OPTION,
																	   JOptionPane.QUESTION_MESSAGE);	
							if(option != JOptionPane.YES_OPTION)
								return ;
							
						}
						// The wizard is keyed by the publication name and the MMR group, where the
						// subscription version uses the subscription id and SMR.
						SchedulerWizardForm addScheduleForm = new SchedulerWizardForm(Main.this,serverNode.getHost(),Integer.parseInt(serverNode.getPort()),pubName,RepConstants.REPLICATION_GROUP.MMR);
						addScheduleForm.setVisible(true);
						Main.this.replicationTree.setSelectionPath(new TreePath(node.getPath()));	
					}
					catch(RemoteException re){
						Main.this.showProgressBar(false,"");
						JOptionPane.showMessageDialog(Main.this,Messages.getString("GE036"),Messages.getString("lb_error"),JOptionPane.ERROR_MESSAGE);
						
					}
					catch(RepException re){
						Main.this.showProgressBar(false,"");
						JOptionPane.showMessageDialog(Main.this,Messages.getString("SE072"),Messages.getString("lb_error"),JOptionPane.ERROR_MESSAGE);
						
					}
					
					Main.this.showProgressBar(false,"");
				}
				
			}
			@Override
			protected void doUIUpdateLogic() throws RuntimeException {
				
			}
			
		};
		swt.start();
	}
	
	
	public void removePubSchedule(){

		SwingWorkerThread swt = new SwingWorkerThread(this)
		{

			@Override
			protected void doNonUILogic() throws RuntimeException
			{
				Object o = Main.this.replicationTree.getLastSelectedPathComponent();
				
				if (o != null && o instanceof PublicationDatabaseNode) 
				{
					PublicationDatabaseNode node = (PublicationDatabaseNode) o;
					PublicationServerNode serverNode = (PublicationServerNode)node.getParent().getParent();
					// Uses the same first-publication name key as addPubSchedule, so both methods
					// find the same job.
					String pubName = ((PublicationNode)node.getChildAt(0)).getUserObject().toString();
					
					String host = serverNode.getHost();
					int port = Integer.parseInt(serverNode.getPort());
					
					Main.this.setCloseOpertion(false);
					
					try{
						Main.this.showProgressBar(true,Messages.getString("lb_check_schd_stats"));
						PublicationServiceProxy proxy=ServicesProxyFactory.getPublicationServiceProxy(host,port);
						Main.this.showProgressBar(false,"");
						
						boolean alreadyScheduled = proxy.isJobScheduled(pubName);
						if(!alreadyScheduled){
							JOptionPane.showMessageDialog(Main.this,Messages.getString("ui.sch_job_not_found_error_pub"),Messages.getString("lb_error"),JOptionPane.ERROR_MESSAGE);
						}
						else
						{
							// The user confirms before the schedule is removed. After removal the
							// database node is reselected.
							int option = JOptionPane.showConfirmDialog(Main.this,Messages.getString("SE104"),Messages.getString("lb_rem_schd"),JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);	
							if(option == JOptionPane.YES_OPTION ){
								Main.this.showProgressBar(true,Messages.getString("lb_rem_schd"));
								proxy.removeSchedule(pubName);
								Main.this.showProgressBar(false,"");
								Main.this.replicationTree.setSelectionPath(new TreePath(node.getPath()));	
							}
						}
					}
					catch(RemoteException re){
						Main.this.showProgressBar(false,"");
						JOptionPane.showMessageDialog(Main.this,Messages.getString("GE036"),Messages.getString("lb_error"),JOptionPane.ERROR_MESSAGE);
						
					}
					catch(RepException re){
						Main.this.showProgressBar(false,"");
						JOptionPane.showMessageDialog(Main.this,re.getMessage(),Messages.getString("lb_error"),JOptionPane.ERROR_MESSAGE);
						
					}
					
					Main.this.showProgressBar(false,"");
					Main.this.setCloseOpertion(true);

				}

			}
			@Override
			protected void doUIUpdateLogic() throws RuntimeException
			{

			}
		};
		swt.start();

	}


	private void jmmmrSyncActionPerformed(ActionEvent evt) {
		this.doMMRSynchronize();
	}
	
	private void confDisplayStatusCmbActionPerformed(ActionEvent evt)
	{
	}

    private void conflictRefreshBtnActionPerformed(java.awt.event.ActionEvent evt) {
        DefaultMutableTreeNode node;
        node = (DefaultMutableTreeNode) replicationTree.getLastSelectedPathComponent();
        DefaultTableModel conflictResTableModel = null;
        // The selected status text, "All" or a status name, filters both the count and the rows.
        String status = this.confDisplayStatusCmb.getSelectedItem().toString();
        RepConstants.CHANGESET_LOG_MODE changeSetLogMode = RepConstants.CHANGESET_LOG_MODE.TRIGGER;
        // Works for a selected publication or for a table node, whose parent is then used as the
        // publication.
        if (node instanceof PublicationNode || (node instanceof TableNode)) {
            PublicationNode pubNode;
            if (node instanceof PublicationNode) {
                pubNode = (PublicationNode) node;
            } else {
                pubNode = (PublicationNode) node.getParent();
            }
            Long pubId = pubNode.getPubID();
            changeSetLogMode = ((PublicationDatabaseNode) pubNode.getParent()).getChangesetLogMode();
            String host;
            int port;
            // The server chain is publication to database to group to server. A publication under
            // a SubscriptionNode would instead take the host and port recorded in that
            // subscription.
            if (node.getParent() instanceof SubscriptionNode) {
                final SubscriptionNode sNode = ((SubscriptionNode) node.getParent());
                host = sNode.getPubSrvHost();
                port = sNode.getPubSrvPort();
            } else {
                final PublicationServerNode psNode = (PublicationServerNode) pubNode.getParent().getParent().getParent();
                host = psNode.getHost();
                port = Integer.parseInt(psNode.getPort());
            }
            // The count below restarts paging at page 1, so the previous button is disabled when
            // the user was on a later page.
            if (currentPageNumber > FIRST_PAGE_INDEX) {
                previousButton.setEnabled(false);
            }
            // The row count is fetched first so that LAST_PAGE_INDEX and the next button reflect
            // the chosen status before the first page is loaded.
            totalUpdatedRowsCount = MainFrameTablesController.getPublicationConflictHistoryRowCount(this, host, port,
                    pubId, pubNode.getDbMode(), status);
            int remainder = totalUpdatedRowsCount % TOTAL_ROWS_PER_PAGE;
            // For example, 75 rows gives a remainder of 25 and (75 - 25) / 50 + 1 = 2 pages, so
            // next is enabled because 75 exceeds 50.
            LAST_PAGE_INDEX = (totalUpdatedRowsCount - remainder) / TOTAL_ROWS_PER_PAGE + (remainder == 0 ? 0 : 1);
            currentPageNumber = FIRST_PAGE_INDEX;
            if (totalUpdatedRowsCount > TOTAL_ROWS_PER_PAGE) {
                nextButton.setEnabled(true);
            } else {
                nextButton.setEnabled(false);
            }
            // The first page starts at row offset 0 and holds at most 50 rows.
            conflictResTableModel = MainFrameTablesController.getPublicationConflictHistoryTableModel(this, host, port,
                    pubId, pubNode.getDbMode(), 0, TOTAL_ROWS_PER_PAGE, this.confDisplayStatusCmb.getSelectedItem().toString());
            resetUserMessageText();
        }
        if (conflictResTableModel != null) {
            fourthPanelTable.setModel(conflictResTableModel);
            // Columns 8 to 12, and also 13 in WAL mode, are shrunk to zero width instead of being
            // removed. They stay in the model, so actionPerformed can still read the ids stored in
            // columns 8 to 12.
            int blockEndIndex = changeSetLogMode == RepConstants.CHANGESET_LOG_MODE.WAL ? CONF_COLUMN_BLOCK_END_INDEX + 1
                    : CONF_COLUMN_BLOCK_END_INDEX;
            for (int i = CONF_COLUMN_BLOCK_START_INDEX; i < blockEndIndex; i++) {
                fourthPanelTable.getColumnModel().getColumn(i).setMaxWidth(0);
                fourthPanelTable.getColumnModel().getColumn(i).setMinWidth(0);
                fourthPanelTable.getColumnModel().getColumn(i).setPreferredWidth(0);
            }
            this.confDisplayStatusCmbActionPerformed(evt);
        }
    }

    private void jmmmrRemoveScheduleActionPerformed(java.awt.event.ActionEvent evt) {
        removePubSchedule();
    }

    private void updateConflictResolutionActionPerformed(java.awt.event.ActionEvent evt) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) replicationTree.getLastSelectedPathComponent();
        if (node instanceof PublicationNode) {
            final PublicationNode pubNode = (PublicationNode) node;
            String host = "";
            int port = -1;
            // The server sits three levels above the publication: database, then group, then
            // server.
            final PublicationServerNode psNode = (PublicationServerNode) pubNode.getParent().getParent().getParent();
            host = psNode.getHost();
            port = Integer.parseInt(psNode.getPort());
            // Opens the publication form for an existing MMR publication. The same form is used by
            // updateFiltersPopMenuItemActionPerformed, which passes the two trailing flags
            // swapped.
            CreatePublicationForm createPubForm = new CreatePublicationForm(this, host, port,
                    pubNode.getPublicationDBId(), pubNode.getDbMode(), pubNode.getPubID(),
                    RepConstants.REPLICATION_GROUP.MMR, true, false);
            createPubForm.setVisible(true);
        }
    }

    private void nextButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // On the last page the click is ignored.
        if (currentPageNumber == LAST_PAGE_INDEX) {
            return;
        }
        enableProgressBar(true);
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) replicationTree.getLastSelectedPathComponent();
        RepConstants.CHANGESET_LOG_MODE changeSetLogMode = RepConstants.CHANGESET_LOG_MODE.TRIGGER;
        if (node instanceof PublicationNode) {
            PublicationNode pubNode = (PublicationNode) node;
            RepConstants.REPLICATION_GROUP repGroup = RepConstants.REPLICATION_GROUP.SMR;
            if (pubNode.getChildCount() > 0) {
                // Index 3 is the conflict tab, because publication nodes show general, real-time,
                // history and conflict tabs in that order.
                tabbedPane.setSelectedIndex(3);
                enableProgressBar(true);
                changeSetLogMode = ((PublicationDatabaseNode) pubNode.getParent()).getChangesetLogMode();
                Long pubId = pubNode.getPubID();
                String host;
                int port;
                PublicationDatabaseNode publicationNode = null;
                if (node.getParent() instanceof SubscriptionNode) {
                    SubscriptionNode sNode = ((SubscriptionNode) node.getParent());
                    host = sNode.getPubSrvHost();
                    port = sNode.getPubSrvPort();
                } else {
                    final PublicationServerNode psNode = (PublicationServerNode) pubNode.getParent().getParent().getParent();
                    host = psNode.getHost();
                    port = Integer.parseInt(psNode.getPort());
                    publicationNode = (PublicationDatabaseNode) node.getParent();
                    repGroup = RepConstants.REPLICATION_GROUP.MMR;
                }
                // currentPageNumber is still the page being left, so the offset of the next page
                // is currentPageNumber times 50. From page 1 the request starts at row 50, which
                // is where page 2 begins.
                int startingRow = (currentPageNumber) * TOTAL_ROWS_PER_PAGE;
                // This is a row count, not an end index; every page fetch asks
                // for at most 50 rows.
                int rowLimit = TOTAL_ROWS_PER_PAGE;
                DefaultTableModel conflictResTableModel = MainFrameTablesController.getPublicationConflictHistoryTableModel(this, host, port,
                        pubId, pubNode.getDbMode(), startingRow, rowLimit, this.confDisplayStatusCmb.getSelectedItem().toString());

                // The page counter advances even if the controller returned no model.
                currentPageNumber++;
                if (conflictResTableModel != null) {
                    fourthPanelTable.setModel(conflictResTableModel);
                    int blockEndIndex = changeSetLogMode == RepConstants.CHANGESET_LOG_MODE.WAL ? CONF_COLUMN_BLOCK_END_INDEX + 1
                            : CONF_COLUMN_BLOCK_END_INDEX;
                    for (int i = CONF_COLUMN_BLOCK_START_INDEX; i < blockEndIndex; i++) {
                        fourthPanelTable.getColumnModel().getColumn(i).setMaxWidth(0);
                        fourthPanelTable.getColumnModel().getColumn(i).setMinWidth(0);
                        fourthPanelTable.getColumnModel().getColumn(i).setPreferredWidth(0);
                    }
                }

                // Reaching LAST_PAGE_INDEX disables next, and previous is enabled because the user
                // is now past page 1.
                if (currentPageNumber == LAST_PAGE_INDEX) {
                    nextButton.setEnabled(false);
                }
                previousButton.setEnabled(true);
                resetUserMessageText();
                enableProgressBar(false);
            }
        }
    }

    private void previousButtonActionPerformed(java.awt.event.ActionEvent evt) {
        if (currentPageNumber == FIRST_PAGE_INDEX) {
            return;
        }
        enableProgressBar(true);
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) replicationTree.getLastSelectedPathComponent();
        RepConstants.CHANGESET_LOG_MODE changeSetLogMode = RepConstants.CHANGESET_LOG_MODE.TRIGGER;
        if (node instanceof PublicationNode) {
            PublicationNode pubNode = (PublicationNode) node;
            RepConstants.REPLICATION_GROUP repGroup = RepConstants.REPLICATION_GROUP.SMR;
            if (pubNode.getChildCount() > 0) {
                tabbedPane.setSelectedIndex(3);
                enableProgressBar(true);
                changeSetLogMode = ((PublicationDatabaseNode) pubNode.getParent()).getChangesetLogMode();
                Long pubId = pubNode.getPubID();
                String host;
                int port;
                if (node.getParent() instanceof SubscriptionNode) {
                    SubscriptionNode sNode = ((SubscriptionNode) node.getParent());
                    host = sNode.getPubSrvHost();
                    port = sNode.getPubSrvPort();
                } else {
                    final PublicationServerNode psNode = (PublicationServerNode) pubNode.getParent().getParent().getParent();
                    host = psNode.getHost();
                    port = Integer.parseInt(psNode.getPort());
                    repGroup = RepConstants.REPLICATION_GROUP.MMR;
                }
                // The counter is decremented first, so the offset is (page - 1) times 50. Going
                // back from page 3 gives page 2 and row offset 50.
                currentPageNumber--;
                int startingRow = (currentPageNumber) * TOTAL_ROWS_PER_PAGE - TOTAL_ROWS_PER_PAGE;
                int rowLimit = TOTAL_ROWS_PER_PAGE;
                DefaultTableModel conflictResTableModel = MainFrameTablesController.getPublicationConflictHistoryTableModel(this, host, port,
                        pubId, pubNode.getDbMode(), startingRow, rowLimit, this.confDisplayStatusCmb.getSelectedItem().toString());


                if (conflictResTableModel != null) {
                    fourthPanelTable.setModel(conflictResTableModel);
                    int blockEndIndex = changeSetLogMode == RepConstants.CHANGESET_LOG_MODE.WAL ? CONF_COLUMN_BLOCK_END_INDEX + 1
                            : CONF_COLUMN_BLOCK_END_INDEX;
                    for (int i = CONF_COLUMN_BLOCK_START_INDEX; i < blockEndIndex; i++) {
                        fourthPanelTable.getColumnModel().getColumn(i).setMaxWidth(0);
                        fourthPanelTable.getColumnModel().getColumn(i).setMinWidth(0);
                        fourthPanelTable.getColumnModel().getColumn(i).setPreferredWidth(0);
                    }
                }

                // Back on page 1 the previous button is disabled, and next is enabled because a
                // later page exists.
                if (currentPageNumber == FIRST_PAGE_INDEX) {
                    previousButton.setEnabled(false);
                }
                nextButton.setEnabled(true);
                resetUserMessageText();
                enableProgressBar(false);
            }
        }
    }

    private void confResolutionMenuActionPerformed(java.awt.event.ActionEvent evt) {
        updateConflictResolutionActionPerformed(evt);
    }

    private void jmmrSetAsMDNActionPerformed(java.awt.event.ActionEvent evt) {
        setAsMDN();
    }

    private void jmAlterTableActionPerformed(java.awt.event.ActionEvent evt) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) replicationTree.getLastSelectedPathComponent();
        if (node instanceof TableNode) {
            // For a table node the server sits four levels up: publication, database, group,
            // server.
            final PublicationServerNode pubServerNode = (PublicationServerNode) node.getParent().getParent().getParent().getParent();
            final PublicationNode pubNode = (PublicationNode) node.getParent();
            // The form is keyed by the publication and table labels (toString), with the
            // publication's mode and rep type.
            AlterPubTableForm alterPubTableForm = new AlterPubTableForm(this, true, pubServerNode.getHost(), Integer.parseInt(pubServerNode.getPort()), pubNode.toString(), node.toString(), pubNode.getDbMode(), pubNode.getRepType());
            alterPubTableForm.setVisible(true);

        }
    }

    private void updateFiltersPopMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) replicationTree.getLastSelectedPathComponent();
        if (node instanceof PublicationNode) {
            final PublicationNode pubNode = (PublicationNode) node;
            String host = "";
            int port = -1;
            final PublicationServerNode psNode = (PublicationServerNode) pubNode.getParent().getParent().getParent();
            host = psNode.getHost();
            port = Integer.parseInt(psNode.getPort());
            CreatePublicationForm createPubForm = new CreatePublicationForm(this, host, port,
                    pubNode.getPublicationDBId(), pubNode.getDbMode(), pubNode.getPubID(),
                    RepConstants.REPLICATION_GROUP.MMR, false, true);
            createPubForm.setVisible(true);
        }
    }

    private void menuUpdateFilterRuleActionPerformed(java.awt.event.ActionEvent evt) {

        //Updates the filter rules of the selected subscription or publication database.
        Object o = this.replicationTree.getLastSelectedPathComponent();
        if (o != null) {
            if (o instanceof SubscriptionNode) {
                SubscriptionNode node = (SubscriptionNode) o;
                final SubscriptionDatabaseNode sdNode = (SubscriptionDatabaseNode) node.getParent();
                final SubscriptionServerNode ssNode = (SubscriptionServerNode) sdNode.getParent();
                int subPort = Integer.parseInt(ssNode.getPort());

                // For a subscription, the subscription form opens in its update mode with the
                // publication server, publication id and subscription id recorded on the node.
                new CreateSubscriptionForm(this,
                        ssNode.getHost(),
                        subPort,
                        sdNode.getDbMode(),
                        sdNode.getSubDBId(),
                        node.getPubSrvHost(),
                        node.getPubSrvPort(),
                        node.getPubId(),
                        node.getSubID()).setVisible(true);
            } else if (o instanceof PublicationDatabaseNode) {
                PublicationDatabaseNode node = (PublicationDatabaseNode) o;
                // For a publication database, the add dialog opens in update mode for this
                // database. It uses the id of the database's first publication, so the database
                // must have one.
                PublicationNode pubNode = (PublicationNode) node.getChildAt(0);
                PublicationServerNode serverNode = ((PublicationServerNode) node.getParent().getParent());

                new PubDatabaseAddDialog(this,
                                         serverNode.getHost(), serverNode.getPort(),
                                         RepConstants.REPLICATION_GROUP.MMR, false, pubNode.getPubID(),
                                         1, true, node.getPubDBId(),
                                         node.getDbMode(), node.getChangesetLogMode()).setVisible(true);
            }



        }
    }
    private void menuUpdateRuleFilterActionPerformed(java.awt.event.ActionEvent evt) {
        menuUpdateFilterRuleActionPerformed(evt);
    }

    private void menuUpdateFiltersconfResolutionMenuActionPerformed(java.awt.event.ActionEvent evt) {
        updateFiltersPopMenuItemActionPerformed(evt);
    }

    private void setControllerPopMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        this.setAsController();
    }

    private void setAsController() {
        SwingWorkerThread swt = new SwingWorkerThread(this) {

            @Override
            protected void doNonUILogic() throws RuntimeException {
                Object o = Main.this.replicationTree.getLastSelectedPathComponent();
                if (o != null) {
                    if (o instanceof PublicationDatabaseNode) {
                        PublicationDatabaseNode pubDBNode = (PublicationDatabaseNode) o;
                        PublicationServerNode psNode = (PublicationServerNode) pubDBNode.getParent().getParent();
                        Long pubDBID = pubDBNode.getPubDBId();
                        String pubHost = psNode.getHost();
                        int pubPort = Integer.parseInt(psNode.getPort());
                        boolean isMMR = pubDBNode.getParent() instanceof MMRGroupNode;
                        // The confirmation is built before the proxy lookup, which happens inside
                        // the try block so that connection errors are reported there.
                        String confirmationMessage = Messages.getString(pubDBNode.isLicenseValid() ? "publisher.set_as_controller_conf_msg"
                                : "publisher.set_as_controller_conf_msg");
                        PublicationServiceProxy proxy = null;
                        try {
                            proxy = ServicesProxyFactory.getPublicationServiceProxy(pubHost, pubPort);
                            int option = JOptionPane.showConfirmDialog(Main.this, confirmationMessage,
                                    Messages.getString("lb_set_as_controller"),
                                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                            if (option == JOptionPane.YES_OPTION) {
                                // The call passes the database's mode, id, license state and
                                // group.
                                boolean successFlag = proxy.setAsController(pubDBNode.getDbMode(), pubDBID, pubDBNode.isLicenseValid()
                                        ,
                                        isMMR ? RepConstants.REPLICATION_GROUP.MMR : RepConstants.REPLICATION_GROUP.SMR,
                                        true);
                                if (successFlag) {
                                    JOptionPane.showMessageDialog(Main.this, Messages.getString("repcli.mark_database_controller_success"),
                                            Messages.getString("lb_set_as_controller"),
                                            JOptionPane.INFORMATION_MESSAGE);
                                } else {
                                    JOptionPane.showMessageDialog(Main.this, Messages.getString("err_unable_set_controller_pub_db"),
                                            Messages.getString("lb_error"), JOptionPane.ERROR_MESSAGE);

                                }
                                // The whole tree is refreshed after the user confirms, whether or
                                // not the server reported success, so roles shown in the tree are
                                // reloaded.
                                Main.this.refresh();
                            }
                        } catch (RemoteException re) {
                            JOptionPane.showMessageDialog(Main.this,
                                    Messages.getMessage("general.remote_server_conn_fail_reason",
                                    new String[]{re.getMessage()}),
                                    Messages.getString("lb_error"), JOptionPane.ERROR_MESSAGE);
                        } catch (RepException re) {
                            JOptionPane.showMessageDialog(Main.this,
                                    Messages.getMessage("err_set_as_controller_reason",
                                    new String[]{re.getMessage()}),
                                    Messages.getString("lb_rem_pub_db"), JOptionPane.ERROR_MESSAGE);

                        }
                    }
                }
            }

            @Override
            protected void doUIUpdateLogic() throws RuntimeException {
            }
        };
        swt.start();
    }

    /**
     * Shows the registration dialog and, once registration succeeds, reads the
     * license status from the publication server.
     */
    private void registerProduct(String host, int port, boolean showDialog) {
        RegistrationDialog register = new RegistrationDialog(this, true,
                host, port,
                this.loadRegistrationFormSetting());
        // The dialog is shown only when showDialog is true, but its status is checked either way.
        register.setVisible(showDialog);

        if (register.isStatus()) {
            try {
            PublicationServiceProxy proxy = ServicesProxyFactory.getPublicationServiceProxy(host, port);
            Object[] status = proxy.getLicenseStatus();
            // The license type is read from the first element of the returned array. Any failure
            // is logged at SEVERE level instead of being shown.
            KeyHandler.LICENSE_TYPE type = (KeyHandler.LICENSE_TYPE)status[0];
            } catch (Exception ex) {
                Logger.getLogger(Main.class.getName()).severe("Error retriving license status:" + ex.getMessage());
            }
        }
    }

    /**
     * Set the selected database as an MDN database.
     */
    private void setAsMDN() {
        try {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) this.replicationTree.getLastSelectedPathComponent();
            if (node instanceof PublicationDatabaseNode) {
                int value = JOptionPane.showConfirmDialog(this, Messages.getString("set_as_mdn_warning"), "Set As MDN", JOptionPane.YES_NO_OPTION);
                if (value == JOptionPane.YES_OPTION) {
                    PublicationDatabaseNode pubDBNode = (PublicationDatabaseNode) node;
                    PublicationServerNode pubServer = (PublicationServerNode) node.getParent().getParent();
                    PublicationServiceProxy proxy = ServicesProxyFactory.getPublicationServiceProxy(pubServer.getHost(),
                            Integer.parseInt(pubServer.getPort()));
                    // The server marks the database as MDN by mode and id, and the tree is then
                    // refreshed so every node shows its new role.
                    boolean successFlag = proxy.setAsMDN(pubDBNode.getDbMode(), pubDBNode.getPubDBId());
                    if (successFlag) {
                        JOptionPane.showMessageDialog(this, Messages.getString("repcli.mark_database_mdn_success"), "Set as MDN",
                                JOptionPane.INFORMATION_MESSAGE);
                    } else {
                        JOptionPane.showMessageDialog(this, Messages.getString("mark_database_mdn_failed"),
                                Messages.getString("lb_error"), JOptionPane.ERROR_MESSAGE);

                    }
                    this.refresh();
                }
            }
        } catch (RemoteException rex) {
            JOptionPane.showMessageDialog(this, "Setting MDN process failed.\nReason: " + rex.getMessage(),
                    "Set as MDN", JOptionPane.ERROR_MESSAGE);
        } catch (RepException ex) {
            JOptionPane.showMessageDialog(this, "Setting MDN process failed.\nReason: " + ex.getMessage(),
                    "Set as MDN", JOptionPane.ERROR_MESSAGE);
        }
    }

    private void resetUserMessageText() {
        // For page 2 of 120 rows the label reads "Displaying rows 51 - 100 of 120". For page 3 the
        // end is capped at the total: "101 - 120 of 120". With no rows it reads "0 - 0 of 0".
        int startingRow = (currentPageNumber - 1) * TOTAL_ROWS_PER_PAGE + 1;
        int endingRos = currentPageNumber * TOTAL_ROWS_PER_PAGE;
        lblMessage.setText("Displaying rows " + (totalUpdatedRowsCount == 0 ? 0 : startingRow) + " - "
                + (endingRos < totalUpdatedRowsCount ? endingRos : totalUpdatedRowsCount) + " of " + totalUpdatedRowsCount);
    }


	public static void main(String args[]) {
		/**
		 * Entry point of the replicator GUI: sets the look and feel, then
		 * creates, centres and shows the main window.
		 */
		try {
			// A saved or default font replaces every font of the Plastic look and feel through a
			// fixed font policy. A null font leaves the library's own font policy in place.
			Font font = loadFontSetting();
			if(font != null){
				// The same font is used for all three roles the font set takes.
				FontSet fontSet = FontSets.createDefaultFontSet(font,font,font);
				FontPolicy fixedPolicy = FontPolicies.createFixedPolicy(fontSet);
				PlasticLookAndFeel.setFontPolicy(fixedPolicy);
			}
			// If the Plastic XP look and feel or the font setup throws, the built-in Metal look
			// and feel is used instead.
			UIManager.setLookAndFeel(new PlasticXPLookAndFeel());
		} catch (Exception e) {
			try {
				UIManager.setLookAndFeel(new MetalLookAndFeel());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		Main m = new Main();
		m.setIconImage(new ImageIcon(Main.class.getResource("/icons/rep.png")).getImage());

		// Centres the packed frame, 10 pixels above the middle. A 1000 by 700 frame on a 1920 by
		// 1080 screen gets x = 460 and y = 180. These bounds become the restored size once the
		// maximised state below is left.
		int screen_x = (int) Toolkit.getDefaultToolkit().getScreenSize().getWidth();
		int screen_y = (int) Toolkit.getDefaultToolkit().getScreenSize().getHeight();
		int width = m.getWidth();
		int height = m.getHeight();
		m.setBounds((screen_x-width)/2,(screen_y-height)/2 - 10, width+2,
				height+2);

		m.setExtendedState(JFrame.MAXIMIZED_BOTH);

				m.setVisible(true);
				// Saved server connections are loaded only after the frame is visible, and this
				// frame is passed so they can be added to its tree.
				StorageManager.loadReplicatorServersConnection(m);
				// The initial state enables server registration and disables both the publication
				// and the subscription menus.
				m.setReplicationServerNodeRelatedUIObjectsEnabled();
	}

	/**
	 * Cell editor for button columns. It returns the cell's own component as the editor, and
	 * getCellEditorValue hands back that same component, so finishing an edit writes the unchanged
	 * button back into the model.
	 */
	private final class _TableCellEditor extends AbstractCellEditor implements
			TableCellEditor {
		Component comp = null;

		@Override
		public Object getCellEditorValue() {
			return comp;
		}

		@Override
		public Component getTableCellEditorComponent(JTable table,
				Object value, boolean isSelected, int row, int column) {
			comp = (Component) value;
			return (Component) value;
		}

	}

	private void enableProgressBar(boolean enable) {
		progressBar.setVisible(enable);
		progressBar.setIndeterminate(enable);
	}

	@Override
	public void enableProgressBar(boolean enable, String msg) {
		// While busy, the whole frame is disabled so it ignores input, and a wait cursor is set on
		// the main areas. Both are undone when enable is false.
		enableProgressBar(enable);
		lblMsg.setText(enable ? msg : "");

		if (enable) {

			setEnabled(!enable);
			changeCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		} else {

			setEnabled(!enable);
			changeCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}

	public void changeCursor(Cursor cursor) {
		// The cursor is set on the four main containers. Children without a cursor of their own
		// show their container's cursor.
		mainMenuBar.setCursor(cursor);
		mainToolBar.setCursor(cursor);
		midPanel.setCursor(cursor);
		lowerPanel.setCursor(cursor);
	}

	private void showRespectiveTabsFor(TreeNodeId nodeId) {
		try {
			if (nodeId == TreeNodeId.PUBLICATION_NODE
					|| nodeId == TreeNodeId.PUBLICATION_SUBSCRIPTION_NODE) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) replicationTree
						.getLastSelectedPathComponent();

				// Every tab except the general tab is removed, and then the tabs that fit the node
				// type are added back in a fixed order.
				while (tabbedPane.getTabCount() > 1)
					tabbedPane.removeTabAt((tabbedPane.getTabCount() - 1));

				tabbedPane.addTab(Messages.getString("tab_realtime"),
						secondPanel);
				tabbedPane.addTab(Messages.getString("tab_rephistroy"),
						thirdPanel);


				// A publication under a subscription gets the real-time and history tabs only. A
				// publication under a database also gets the conflict tab when the database is
				// MMR.
				if (nodeId != TreeNodeId.PUBLICATION_SUBSCRIPTION_NODE) {
					RepConstants.REPLICATION_GROUP repGroup = ((PublicationDatabaseNode) node
							.getParent()).getRepGroup();
					if(repGroup == RepConstants.REPLICATION_GROUP.MMR)
						tabbedPane.addTab(Messages
								.getString("tab_conflict_resolution"),
								fourthPanel);
				}

			} else if (nodeId == TreeNodeId.PUBLICATION_SERVER_NODE) {
				while (tabbedPane.getTabCount() > 1)
					tabbedPane.removeTabAt((tabbedPane.getTabCount() - 1));

				// For a publication server the second panel is reused under the publication
				// database title.
				if(secondPanel != null)
					tabbedPane.addTab(Messages.getString("tab_publication_db"),
						secondPanel);

			} else if (nodeId == TreeNodeId.SUBSCRIPTION_SERVER_NODE) {
				while (tabbedPane.getTabCount() > 1)
					tabbedPane.removeTabAt((tabbedPane.getTabCount() - 1));

				tabbedPane.addTab(Messages.getString("tab_sub_db"), secondPanel);

			} else if (nodeId == TreeNodeId.TABLE_NODE) {
				while (tabbedPane.getTabCount() > 1)
					tabbedPane.removeTabAt((tabbedPane.getTabCount() - 1));



				tabbedPane.addTab(Messages.getString("tab_rephistroy"),
						thirdPanel);
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) replicationTree
				.getLastSelectedPathComponent();

				PublicationDatabaseNode pubDBNode = null;

				// A table node's database is looked for among the node itself, its parent and its
				// grandparent. The conflict tab is added only for MMR databases.
				if (node  instanceof PublicationDatabaseNode)
					pubDBNode =  (PublicationDatabaseNode)node;
				else if(node.getParent()  instanceof PublicationDatabaseNode)
					pubDBNode =  (PublicationDatabaseNode)node.getParent();
				else if(node.getParent().getParent()  instanceof PublicationDatabaseNode)
					pubDBNode =  (PublicationDatabaseNode)node.getParent().getParent();
				if(pubDBNode != null && pubDBNode.getRepGroup() == RepConstants.REPLICATION_GROUP.MMR	)
				tabbedPane.addTab(Messages.getString("tab_conflict_resolution"),
						fourthPanel);
			} else if (nodeId == TreeNodeId.OTHER_NODE) {
				while (tabbedPane.getTabCount() > 1)
					tabbedPane.removeTabAt((tabbedPane.getTabCount() - 1));

			}
		} catch (IndexOutOfBoundsException e) {
		}

	}

	@Override
	public void showLicenseMessage() {
		EDBOptionPaneControl.showMessageDialog(this, Messages
				.getString("general.invalid_edb_license_error"),
				"License Exception", JOptionPane.INFORMATION_MESSAGE);
	}

	@Override
	public void loadTabsForReplicationServerNode() {
		SwingWorkerThread swt = new SwingWorkerThread(this) {
			// The anonymous class's fields carry the results from doNonUILogic to doUIUpdateLogic.
			DefaultTableModel model = null;
			@Override
			protected void doNonUILogic() throws RuntimeException {
				model = MainFrameTablesController.getRootNodeTableModel();
			}

			@Override
			protected void doUIUpdateLogic() throws RuntimeException {
				if (model != null)
					firstPanelTable.setModel(model);
				showRespectiveTabsFor(TreeNodeId.OTHER_NODE);
			}
		};
		swt.start();
	}

	@Override
	public void loadTabsForPublicationServiceNode() {
		SwingWorkerThread swt = new SwingWorkerThread(this) {
			DefaultTableModel[] models = null;
			@Override
			protected void doNonUILogic() throws RuntimeException {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) replicationTree
						.getLastSelectedPathComponent();

				if (node instanceof PublicationServerNode) {
					enableProgressBar(true);
					PublicationServerNode pubServerNode = (PublicationServerNode) node;


						// A RemoteException counts as a server failure; the dialog appears only
						// for the first failure since the last refresh.
						try{
							models = MainFrameTablesController.getPublicationServiceTableModels(pubServerNode);

						}catch(RemoteException re){
							pubServerErr++;

							// Only the first connection failure is reported to the user
							if(pubServerErr == 1)
							JOptionPane.showMessageDialog(Main.this, Messages
									.getString("err_pub_srv_conn"), "Error", JOptionPane.ERROR_MESSAGE);
						}finally{
							// When the remote call failed, the finally block falls back to the
							// controller's default models, so the tabs still get content.
							if(models == null)
							models = MainFrameTablesController.getDefaultPublicationServiceTableModels(pubServerNode);
						}

					enableProgressBar(false);
				}

			}

			@Override
			protected void doUIUpdateLogic() throws RuntimeException {
				if (models != null) {
					// models[0] fills the general tab. A second model, when present, fills the
					// second panel, which this node shows as its publication database tab.
					if (models.length >= 1)
						firstPanelTable.setModel(models[0]);
					if (models.length == 2)
						secondPanelTable.setModel(models[1]);

				}
				// The general tab is selected before the tab set is rebuilt for a publication
				// server.
				tabbedPane.setSelectedIndex(0);
				showRespectiveTabsFor(TreeNodeId.PUBLICATION_SERVER_NODE);
			}
		};
		swt.start();
	}


	@Override
	public void loadTabsForPublicationDatabaseNode() {
		SwingWorkerThread swt = new SwingWorkerThread(this) {
			boolean status = false;
			DefaultTableModel model = null;
			@Override
			protected void doNonUILogic() throws RuntimeException {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) replicationTree
						.getLastSelectedPathComponent();

				if (node instanceof PublicationDatabaseNode) {
					enableProgressBar(true);
					// One controller call builds the general model for the database, and the
					// progress bar is shown only around it.
					model = MainFrameTablesController
							.getPublicationDatabaseModel((PublicationDatabaseNode) node);
					enableProgressBar(false);
				}
			}


			@Override
			protected void doUIUpdateLogic() throws RuntimeException {
				if (model != null) {

					firstPanelTable.setModel(model);
				}
				tabbedPane.setSelectedIndex(0);
				showRespectiveTabsFor(TreeNodeId.OTHER_NODE);
			}
		};
		swt.start();
	}

	private void setHistoryTabColumnWidth() {

		DefaultMutableTreeNode activeNode = (DefaultMutableTreeNode) replicationTree
				.getLastSelectedPathComponent();
		TreeNode parentNode = activeNode.getParent();
        boolean isWALBased = false ;

		// Reached with a table node selected, whose parent is the publication; the WAL flag is
		// read from that publication.
		if (parentNode != null && parentNode instanceof PublicationNode) {
			PublicationNode pubNode = (PublicationNode) parentNode;

            if(pubNode.getChangesetLogMode() == RepConstants.CHANGESET_LOG_MODE.WAL ){
        	isWALBased = true;
            }

		}

		// The widths apply only when the history table has between 1 and 6 columns. Column 0 is
		// widened to 200 pixels, and in WAL mode column 4 is shrunk to zero width.
		if (thirdPanelTable.getColumnModel().getColumnCount()>0 && thirdPanelTable.getColumnModel().getColumnCount() < 7) {

			thirdPanelTable.getColumnModel().getColumn(0).setPreferredWidth(200);
			// Hide column 4 for WAL based publications
			if (isWALBased) {
				thirdPanelTable.getColumnModel().getColumn(4).setMaxWidth(0);
		        thirdPanelTable.getColumnModel().getColumn(4).setMinWidth(0);
				thirdPanelTable.getColumnModel().getColumn(4).setPreferredWidth(0);
			}
		}

	}

	@Override
	public void loadTabsForPublicationNode() {
		SwingWorkerThread swt = new SwingWorkerThread(this) {
			boolean status = false;
			DefaultTableModel generalPubTableModel = null;
			DefaultTableModel realPubTableModel = null;
			DefaultTableModel historyPubTableModel = null ;
			DefaultTableModel conflictResTableModel = null ;
			RepConstants.CHANGESET_LOG_MODE changeSetLogMode = RepConstants.CHANGESET_LOG_MODE.TRIGGER ;

			@Override
			protected void doNonUILogic() throws RuntimeException {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) replicationTree
						.getLastSelectedPathComponent();

				if (node instanceof PublicationNode) {
					PublicationNode pubNode = (PublicationNode) node;
					// The transaction-count box is shown for publications and reset from the saved
					// setting before the history request below uses it.
					cbTxOnly.setVisible(true);
					cbTxOnly.setSelected(loadTransactionCountSetting());

					RepConstants.REPLICATION_GROUP repGroup = RepConstants.REPLICATION_GROUP.SMR;
					// Remote data is loaded only for a publication with child table nodes. Without
					// them all four tables get the controller's default models.
					if (pubNode.getChildCount() > 0) {
						tabbedPane.setSelectedIndex(0);
						enableProgressBar(true);
						String status = confDisplayStatusCmb
								.getSelectedItem().toString();

						// The changeset mode comes from a parent database node; under any other
						// parent TRIGGER is assumed. The mode decides how many conflict columns
						// get hidden.
						if(pubNode.getParent()  instanceof PublicationDatabaseNode)
						changeSetLogMode =  ((PublicationDatabaseNode)pubNode.getParent()).getChangesetLogMode();
						else
						changeSetLogMode = RepConstants.CHANGESET_LOG_MODE.TRIGGER ;

						Long pubId = pubNode.getPubID();

						PublicationDatabaseNode publicationNode = null ;
						String host;
						int port;
						// A publication under a subscription uses the host and port recorded in
						// the subscription. Otherwise the server is found three levels up, and
						// repGroup is set to MMR.
						if (node.getParent()  instanceof SubscriptionNode) {
							SubscriptionNode sNode = (SubscriptionNode) node
									.getParent();
							host = sNode.getPubSrvHost();
							port = sNode.getPubSrvPort();
						} else {
							PublicationServerNode psNode = (PublicationServerNode) pubNode
									.getParent().getParent().getParent();
							host = psNode.getHost();
							port = Integer.parseInt(psNode.getPort());
							 publicationNode = (PublicationDatabaseNode) node.getParent();
							 repGroup = RepConstants.REPLICATION_GROUP.MMR;
						}
						try{
						if (node.getParent()  instanceof SubscriptionNode) {
							generalPubTableModel = MainFrameTablesController
							.getGeneralPublicationTableModel(host, port, pubId,
									pubNode.getDbMode(),RepConstants.REPLICATION_GROUP.SMR);
							enableProgressBar(false);
						}
						else {
							generalPubTableModel = MainFrameTablesController
							.getGeneralPublicationTableModel(host, port, pubId,
									pubNode.getDbMode(),publicationNode.getRepGroup());

					// The general model's cell (0, 1) reading "Not available" is taken as a failed
					// server answer. The real-time, history and conflict models are then skipped
					// and an error is shown.
					if (!generalPubTableModel.getValueAt(0, 1).toString().trim().equalsIgnoreCase("Not available"))
					 {

						realPubTableModel = MainFrameTablesController
								.getRealtimePublicationTableModel(host, port,
										pubId);
						historyPubTableModel = MainFrameTablesController
								.getHistoryPublicationTableModel(host, port,
										pubId,cbTxOnly.isSelected(),repGroup);
						// Loading the publication tabs also resets conflict paging to page 1 with
						// a fresh count, under whatever status is selected in the combo.
						totalUpdatedRowsCount = MainFrameTablesController
								.getPublicationConflictHistoryRowCount(
										Main.this, host, port, pubId, pubNode.getDbMode(), status);
						// Conflict history is paged in blocks of 50 rows
						int remainder = totalUpdatedRowsCount % TOTAL_ROWS_PER_PAGE;
						// Same page arithmetic as the refresh button: for example, 50 rows give
						// remainder 0 and LAST_PAGE_INDEX 1, so next stays disabled.
						LAST_PAGE_INDEX = ((totalUpdatedRowsCount - remainder) / TOTAL_ROWS_PER_PAGE)
								+ (remainder == 0 ? 0 : 1);
						currentPageNumber = FIRST_PAGE_INDEX;
						if (totalUpdatedRowsCount > TOTAL_ROWS_PER_PAGE)
							nextButton.setEnabled(true);
						else
							nextButton.setEnabled(false);
						conflictResTableModel = MainFrameTablesController
								.getPublicationConflictHistoryTableModel(
										Main.this, host, port, pubId,
										pubNode.getDbMode(), 0, TOTAL_ROWS_PER_PAGE,
										confDisplayStatusCmb.getSelectedItem()
												.toString());
						enableProgressBar(false);
						resetUserMessageText();
					} else {

						enableProgressBar(false);
						JOptionPane.showMessageDialog(Main.this, Messages
								.getString("err_pub_srv_conn"), "Error", JOptionPane.ERROR_MESSAGE);

					}

			}
						}catch(RepException re){
							enableProgressBar(false);
							// When the publication has been removed on the server, a specific
							// message is shown; other RepException codes produce no dialog.
							if(re.getErrorCode().equals("publisher.publication_not_found"))
							JOptionPane.showMessageDialog(Main.this, Messages
									.getString("err_pub_removed"), Messages.getString("lb_error"), JOptionPane.ERROR_MESSAGE);

						}
					} else {
						generalPubTableModel = MainFrameTablesController
								.getDefaultGeneralPublicationTableModel();
						realPubTableModel = MainFrameTablesController
								.getDefaultRealtimePublicationTableModel();
						historyPubTableModel = MainFrameTablesController
						.getDefaultHistoryPublicationTableModel();
						conflictResTableModel = MainFrameTablesController
								.getDefaultRealtimePublicationTableModel();
					}
					// Column widths are adjusted at the end of every path through this branch,
					// including the error paths.
					setHistoryTabColumnWidth();
				}

			}

			@Override
			protected void doUIUpdateLogic() throws RuntimeException {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) replicationTree
						.getLastSelectedPathComponent();
				if (generalPubTableModel != null)
                firstPanelTable.setModel(generalPubTableModel);
				if (realPubTableModel != null)
                secondPanelTable.setModel(realPubTableModel);
				if (historyPubTableModel != null)
                thirdPanelTable.setModel(historyPubTableModel);
				if(conflictResTableModel != null){
					fourthPanelTable.setModel(conflictResTableModel);
					// Hide the block of internal conflict columns, one more for WAL mode
					int blockEndIndex = changeSetLogMode == RepConstants.CHANGESET_LOG_MODE.WAL ? (CONF_COLUMN_BLOCK_END_INDEX+1) : CONF_COLUMN_BLOCK_END_INDEX;
					for (int i = CONF_COLUMN_BLOCK_START_INDEX; i < blockEndIndex; i++) {
						fourthPanelTable.getColumnModel().getColumn(i).setMaxWidth(0);
						fourthPanelTable.getColumnModel().getColumn(i).setMinWidth(0);
						fourthPanelTable.getColumnModel().getColumn(i).setPreferredWidth(0);
					}
				}

				// The tab set depends on the publication's parent: under a subscription the
				// conflict tab is never added.
				if (node instanceof PublicationNode)
					if (node.getParent()  instanceof SubscriptionNode)
						showRespectiveTabsFor(TreeNodeId.PUBLICATION_SUBSCRIPTION_NODE);
					else
						showRespectiveTabsFor(TreeNodeId.PUBLICATION_NODE);
			}
		};
		swt.start();
	}



    // The entry point for this process to update the table for 
    // an appropriate table node
    public void loadTabsForPublishedTableNode()
    {
        SwingWorkerThread swt = new SwingWorkerThread(this)
        {
            DefaultTableModel[] models = null;

            protected void doNonUILogic() throws RuntimeException
            {
                // Table nodes do not show the transaction-count box.
                cbTxOnly.setVisible(false);
                DefaultMutableTreeNode node = (DefaultMutableTreeNode)replicationTree.getLastSelectedPathComponent();
                TreeNode pNode = node.getParent();
                // The grandparent decides eligibility: a table under a publication whose parent is
                // a database node or a subscription node.
                TreeNode typeOfNode = node.getParent().getParent();               
                if (pNode != null && (typeOfNode instanceof PublicationDatabaseNode  || 
                		typeOfNode instanceof SubscriptionNode))
                {  
                    PublicationNode pubNode= (PublicationNode)pNode;       
                    String host = pubNode.getPubSvrHost();
                    int port = pubNode.getPubSvrPort();
                    Long pubId = pubNode.getPubID();
                    String tabName = node.getUserObject().toString();
                    // The MMR flag comes from the group node two levels above the publication.
                    models = MainFrameTablesController.getPublishedTableInformationModel(
                    		node,Main.this, host, port, pubId, tabName, pubNode.getDbMode(),pNode.getParent().getParent() instanceof MMRGroupNode);
                }            
            }

            protected void doUIUpdateLogic() throws RuntimeException
            {
                if(models != null)
                {
                    if (models.length >= 1)
                        firstPanelTable.setModel(models[0]);
                    // A second model fills the history tab, whose column widths are then adjusted.
                    if (models.length == 2)
                        thirdPanelTable.setModel(models[1]);
                    setHistoryTabColumnWidth();
                }
                tabbedPane.setSelectedIndex(0);
                showRespectiveTabsFor(TreeNodeId.TABLE_NODE);
            }
        };
        swt.start();
    } 

    public void loadTabsForTableColumnNode()
    {
        SwingWorkerThread swt = new SwingWorkerThread(this)
        {
            DefaultTableModel model = null;

            protected void doNonUILogic() throws RuntimeException
            {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode)replicationTree.getLastSelectedPathComponent();
                // Only column nodes get a model; any other selection leaves the general table
                // unchanged.
                if (ColumnNode.class.isInstance(node))
                {
                    model = MainFrameTablesController.getColumnNodeModel((ColumnNode)node);
                }
            }

            protected void doUIUpdateLogic() throws RuntimeException
            {
                if(model != null)
                    firstPanelTable.setModel(model);

                tabbedPane.setSelectedIndex(0);
                showRespectiveTabsFor(TreeNodeId.OTHER_NODE);
            }
        };
        swt.start();
    }

    public void loadTabsForSubscriptionServiceNode()
    {
        SwingWorkerThread swt = new SwingWorkerThread(this)
        {
            boolean status = false;
            DefaultTableModel[] models = null;

            protected void doNonUILogic() throws RuntimeException
            {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode)replicationTree.getLastSelectedPathComponent();
                if (node instanceof SubscriptionServerNode)
                {
                    enableProgressBar(true);
                    SubscriptionServerNode serverNode = (SubscriptionServerNode)node;
                    try
                    {
                        models = MainFrameTablesController.getSubscriptionServiceTableModels(serverNode);
                    }
                    catch(RemoteException e)
                    {
                    	// Only the first connection failure is reported to the user.
                    	subServerErr++;
                    	// As on the publication side, only the first failure since the last
                    	// refresh shows a dialog.
                    	if ( subServerErr == 1)
                    		JOptionPane.showMessageDialog(
                    			Main.this,
                    			Messages.getString("err_sub_srv_conn"),
                    			"Error",
                    			JOptionPane.OK_OPTION);
                    }
                    finally
                    {
                        if(models == null)
                            models = MainFrameTablesController.getDefaultSubscriptionServiceTableModels(serverNode);
                    }
                    enableProgressBar(false);
                }
            }

            protected void doUIUpdateLogic() throws RuntimeException
            {
                // Unlike the publication server loader, the tab set is rebuilt only when models
                // were produced.
                if (models != null)
                {
                    if (models.length >= 1)
                        firstPanelTable.setModel(models[0]);
                    if (models.length == 2)
                        secondPanelTable.setModel(models[1]);
                    tabbedPane.setSelectedIndex(0);
                    showRespectiveTabsFor(TreeNodeId.SUBSCRIPTION_SERVER_NODE);
                }
            }
        };
        swt.start();
    }

    public void loadTabsForSubscriptionDatabaseNode()
    {
        SwingWorkerThread swt = new SwingWorkerThread(this)
        {
            boolean status = false;
            DefaultTableModel model = null;

            protected void doNonUILogic() throws RuntimeException
            {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode)replicationTree.getLastSelectedPathComponent();
                if (node instanceof SubscriptionDatabaseNode)
                {
                    enableProgressBar(true);
                    model = MainFrameTablesController.getSubscriptionDatabaseModel((SubscriptionDatabaseNode)node);
                    enableProgressBar(false);
                }
            }

            protected void doUIUpdateLogic() throws RuntimeException
            {
                if (model != null)
                    firstPanelTable.setModel(model);
                tabbedPane.setSelectedIndex(0);
                showRespectiveTabsFor(TreeNodeId.OTHER_NODE);
            }
        };
        swt.start();
    }

    public void loadTabsForSubscriptionNode()
    {
        SwingWorkerThread swt = new SwingWorkerThread(this)
        {
            boolean status = false;
            DefaultTableModel model = null;

            protected void doNonUILogic() throws RuntimeException
            {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode)replicationTree.getLastSelectedPathComponent();
                if (node != null && node instanceof SubscriptionNode)
                {
                    SubscriptionNode subNode = (SubscriptionNode)node;
                    enableProgressBar(true);
                    // The server is two levels above the subscription, and the database mode comes
                    // from the direct parent.
                    SubscriptionServerNode ssNode = (SubscriptionServerNode)subNode.getParent().getParent();
                    String host = ssNode.getHost();
                    int port = Integer.parseInt(ssNode.getPort());
                    int dbMode = ((SubscriptionDatabaseNode)subNode.getParent()).getDbMode();
                    String subName = node.getUserObject().toString();
                    try
                    {
                        model = MainFrameTablesController.getGeneralSubscriptionTableModel(host, port, dbMode, subName);
                        enableProgressBar(false);
                    }
                    catch(RepException re)
                    {
                        enableProgressBar(false);
											  // A subscription missing on the server gets a
											  // dedicated message; other error codes produce no
											  // dialog.
											  if (re.getErrorCode().equals("subscription.subscription_does_not_exist"))
											  {
                            JOptionPane.showMessageDialog(
                                Main.this,
                                Messages.getString("err_sub_removed"),
                                Messages.getString("lb_error"),
                                JOptionPane.ERROR_MESSAGE);

										  }
					}
                }
            }

            protected void doUIUpdateLogic() throws RuntimeException
            {
                if (model != null)
                    firstPanelTable.setModel(model);
                tabbedPane.setSelectedIndex(0);
                showRespectiveTabsFor(TreeNodeId.OTHER_NODE);
            }
        };
        swt.start();
    }

    private String getSubscriptionID(String nodeID)
    {
        int index = nodeID.indexOf('@');
        // Returns the text before the first '@', for example "sub1" for "sub1@host". A string
        // without '@' is returned unchanged.
        return (index < 0) ? nodeID : nodeID.substring(0, index);
    }

    /**
     * Receives the action events of buttons placed in the history and conflict tables. Only
     * publication and table selections are handled; any other selection returns at once.
     */
    public void actionPerformed(ActionEvent evt)
    {
        DefaultMutableTreeNode node = 
            (DefaultMutableTreeNode)replicationTree.getLastSelectedPathComponent();

        if (!(node instanceof TableNode) && !(node instanceof PublicationNode))
            return;

        boolean isMMR = false;
        // A publication node is only treated as MMR when its parent is a PublicationDatabaseNode,
        // a table node when its grandparent is one.
        if(node instanceof PublicationNode && node.getParent() instanceof PublicationDatabaseNode)
        	isMMR = (((PublicationDatabaseNode)node.getParent())).getRepGroup() == RepConstants.REPLICATION_GROUP.MMR;
        else if (node instanceof TableNode && node.getParent().getParent() instanceof PublicationDatabaseNode)
        	isMMR = (((PublicationDatabaseNode)node.getParent().getParent())).getRepGroup() == RepConstants.REPLICATION_GROUP.MMR; 
      
        // Tabs 2 and 3 of an MMR publication show conflict history rows from the fourth table.
        // Otherwise only a table node reads the selected row of the third table.
        if( (	(node instanceof PublicationNode) ||(node instanceof TableNode) ) && 
             	isMMR && 
             	(tabbedPane.getSelectedIndex() == 2 || tabbedPane.getSelectedIndex() ==3) )    // Conflict history details for multi-master publications
        {
        	PublicationServerNode psNode = null;
        	PublicationNode pubNode = null;
        	
        	if(node instanceof PublicationNode)
        	{
        		// The server sits three levels above a publication and four above a table.
        		psNode= (PublicationServerNode)node.getParent().getParent().getParent();
        		pubNode = (PublicationNode)node;
        	}
        	else if (node instanceof TableNode)
        	{
        		psNode= (PublicationServerNode)node.getParent().getParent().getParent().getParent();
        		pubNode = (PublicationNode)node.getParent();
        	}
            
            String host = psNode.getHost();
            int port = Integer.parseInt(psNode.getPort());
            TableModel model = fourthPanelTable.getModel();

            // The zero-width columns 8 to 12 of the selected conflict row supply the ids sent with
            // this request, and column 0 supplies the function name. These cells must parse as
            // ints.
            DefaultTableModel conflictResTableModel = MainFrameTablesController.getConflictHistoryDetailsTableModel
            (
                host, 
                pubNode.getDbMode(),
                port,
                Integer.parseInt(model.getValueAt(fourthPanelTable.getSelectedRow(), 8).toString()) /*depID*/,
                Integer.parseInt(model.getValueAt(fourthPanelTable.getSelectedRow(), 9).toString()) /*errID*/, 
                pubNode.getPubID(), 
                Integer.parseInt(model.getValueAt(fourthPanelTable.getSelectedRow(), 10).toString()) /*entID*/,
                Integer.parseInt(model.getValueAt(fourthPanelTable.getSelectedRow(), 11).toString()) /*msgID*/,
                Integer.parseInt(model.getValueAt(fourthPanelTable.getSelectedRow(), 12).toString()) /*txID*/,
                model.getValueAt(fourthPanelTable.getSelectedRow(), 0).toString() /*functName*/,                                        
                "Synchronize" /*functBody*/
            );                                        
            
            // An empty result gets a warning. A single row whose first cell reads "DB_DOWN" means
            // the database could not be reached and gets its own warning. Otherwise the details
            // dialog opens.
            if(conflictResTableModel.getRowCount() == 0)
            {
            	JOptionPane.showMessageDialog(this, Messages.getString("publisher.no_transaction_history_data"),
         			  Messages.getString("lbl_conflict_history_details"), JOptionPane.WARNING_MESSAGE);
                return;
            }
            else if(conflictResTableModel.getRowCount() == 1  && conflictResTableModel.getValueAt(0, 0).toString().equalsIgnoreCase("DB_DOWN"))
            {
            	JOptionPane.showMessageDialog(this, Messages.getString("publisher.db_down_no_transaction_data"),
         			  Messages.getString("lbl_conflict_history_details"), JOptionPane.WARNING_MESSAGE);
            	return;
            }

        	ViewHistoryDataDialog conflictDetailsFrame = new ViewHistoryDataDialog(this, 
        			conflictResTableModel,        			
        			model.getValueAt(fourthPanelTable.getSelectedRow(), 0).toString());

        	conflictDetailsFrame.setVisible(true);
        }
        else if (node instanceof TableNode)
        {        
        	// A wait cursor is set while the history dialog gathers its data, and the shared reset
        	// at the end restores it.
        	setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        	TableModel model = thirdPanelTable.getModel();
	        
	        PublicationNode publicationNode = (PublicationNode)((TableNode)node).getParent();
	        PublicationDatabaseNode pubDBNode = null;
	        
	        if(publicationNode.getParent() instanceof PublicationDatabaseNode)
        	{
        		pubDBNode = (PublicationDatabaseNode)publicationNode.getParent();
        	}	        	        	        
	         
	        // The selected history row supplies the schedule id in column 0, the publication name
	        // in column 2 and the table name in column 3. The database id comes from the database
	        // node when present, otherwise from the publication.
	        ViewHistoryDataDialog tableContentsFrame = new ViewHistoryDataDialog(this, 
	        		(TableNode)node, evt.getActionCommand(),                                   
	        		model.getValueAt(thirdPanelTable.getSelectedRow(), 0).toString() /*schId*/,
	                model.getValueAt(thirdPanelTable.getSelectedRow(), 2).toString() /*pub name*/,
	                model.getValueAt(thirdPanelTable.getSelectedRow(), 3).toString() /*table name*/,
	                Long.valueOf(pubDBNode !=null?pubDBNode.getPubDBId():publicationNode.getPublicationDBId().longValue()),
	                publicationNode.getDbMode());
	                
	        // The dialog is shown only when it reports a good status; otherwise it is disposed
	        // unseen.
	        if (tableContentsFrame.getFrameStatus())
	        {
	            tableContentsFrame.setLocationRelativeTo(this);
	            tableContentsFrame.setVisible(true);
	        }
	        else
	        {
	            tableContentsFrame.dispose();
	        }
        }
        
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    public void setAllPublicationRelatedItemsEnabled(boolean enable)
    {
        // Toggles every publication menu item, the publication toolbar buttons and the File menu's
        // unregister item for subscription servers.
        setMenuEnabled(publisherMenu, enable);

        btnCreatePub.setEnabled(enable);
        btnRemovePub.setEnabled(enable);
        btnAddTables.setEnabled(enable);
        btnRemoveTables.setEnabled(enable);
        unregisterSubServer.setEnabled(enable);

        publisherMenu.setEnabled(enable);       
    }

    public void setInvalidPubDbRelatedItemsEnabled(boolean enable)
    {
        // Ignores its argument: it disables all subscription items and enables the remove item for
        // publication databases.
        setAllSubscriptionRelatedItemsEnabled(false);
        removePubDBMS.setEnabled(true);
    }

    public void setInvalidSubDbRelatedItemsEnabled(boolean enable)
    {
        // Disables all publication items and the add item for subscription databases, and enables
        // the remove item. The argument is not used.
        setAllPublicationRelatedItemsEnabled(false);
        addSubDBMS.setEnabled(false);
        removeSubDBMS.setEnabled(true);
    }

    public void setAllSubscriptionRelatedItemsEnabled(boolean enable)
    {
        // Toggles every subscription menu item, the subscription toolbar buttons and the File
        // menu's unregister item for publication servers.
        setMenuEnabled(subscriberMenu, enable);

        btnCreateSub.setEnabled(enable);
        btnDropSub.setEnabled(enable);
        btnSnapshot.setEnabled(enable);
        btnSynchronize.setEnabled(enable);
        btnAddSchedule.setEnabled(enable);
        btnDropSchedule.setEnabled(enable);
        unregisterPubServer.setEnabled(enable);
    }

    private void setMenuEnabled(JMenu menu, boolean enable)
    {
        JMenu tempMenu = null;
        JMenuItem menuItem = null;
        JMenuItem submenuItem = null;

        // Covers two levels: the menu's direct items and the items of its direct submenus. The
        // submenu entries themselves and deeper levels are left alone. getItem returns null for
        // separators, which the null checks skip.
        int mainMenuItemCount = menu.getItemCount();

        for (int i = 0; i < mainMenuItemCount; i++)
        {
            menuItem = menu.getItem(i);
            if (menuItem != null)
            {
                if (menuItem instanceof JMenu)
                {
                    tempMenu = (JMenu)menuItem;
                    int subMenuItemCount = tempMenu.getItemCount();
                    for (int j = 0; j < subMenuItemCount; j++)
                    {
                        submenuItem = tempMenu.getItem(j);
                        if (submenuItem != null)
                            submenuItem.setEnabled(enable);
                    }
                }
                else
                    menuItem.setEnabled(enable);
            }
        }
    }

    public void setFileMenuEnabled(boolean enabled)
    {
        registerPubServer.setEnabled(enabled);
        unregisterPubServer.setEnabled(enabled);
        registerSubServer.setEnabled(enabled);
        unregisterSubServer.setEnabled(enabled);
    }

    /**
     * Start-up state: server registration enabled, and both node menus disabled until a server
     * node is selected.
     */
    public void setReplicationServerNodeRelatedUIObjectsEnabled()
    {
        setFileMenuEnabled(true);
        subscriberMenu.setEnabled(false);
        publisherMenu.setEnabled(false);
    }

    public void setMMRNodeRelatedUIObjects()
    {
        subscriberMenu.setEnabled(false);
        publisherMenu.setEnabled(true);
        // Disables every publication item first, then re-enables only the add-database path for
        // the selected group.
        setMenuEnabled(publisherMenu, false);
        pubHostDBMS.setEnabled(true);
        addPubDBMS.setEnabled(true);
    }

    public void setSMRNodeRelatedUIObjects()
    {
        subscriberMenu.setEnabled(false);
        publisherMenu.setEnabled(true);
        setMenuEnabled(publisherMenu, false);
        pubHostDBMS.setEnabled(true);
        addPubDBMS.setEnabled(true);
    }

    public void setPublicationServiceNodeRelatedUIObjects(PublicationServerNode node)
    {
        boolean hasPubChildren = false;
        Object o = null;

        // Looks for a direct PublicationDatabaseNode child with publications. Only when one is
        // found is the cleanup item for all replication history enabled.
        for (int i = 0; i < node.getChildCount(); i++)
        {
            o = node.getChildAt(i);
            if (o != null && o instanceof PublicationDatabaseNode)
            {
                PublicationDatabaseNode pubDBNode = (PublicationDatabaseNode)o;
                if (pubDBNode.getChildCount() > 0)
                {
                    hasPubChildren = true;
                    break;
                }
            }   
        }

        setFileMenuEnabled(false);
        addPubDBMS.setEnabled(true);
        registerControlDBMS.setEnabled(true);
        updatePubDBMS.setEnabled(false);
        removePubDBMS.setEnabled(false);
        createPublicationMenuItem.setEnabled(false);
        updatePublisherSubMenu.setEnabled(false);
        addTablesMenuItem.setEnabled(false);
        dropTablesMenuItem.setEnabled(false);
        menuConfResolution.setEnabled(false);
        dropPublicationMenuItem.setEnabled(false);
        menuUpdateFilters.setEnabled(false);
        validatePublication.setEnabled(false);
        validateAllPublication.setEnabled(false);
        removeShadowHistory.setEnabled(false);
        delPubRepHistoryMenuItem.setEnabled(false);
        publicationServerPreferences.setEnabled(false);
        addPubDB.setEnabled(true);
        registerControlDB.setEnabled(true);
        delAllPubRepHistory.setEnabled(hasPubChildren);
        // Updating subscription hosts is allowed only while the node reports its server as
        // running.
        updatePubSubHosts.setEnabled(node.isRunning());
        btnCreatePub.setEnabled(false);
        btnRemovePub.setEnabled(false);
        btnAddTables.setEnabled(false);
        btnRemoveTables.setEnabled(false);
        unregisterPubServer.setEnabled(true);
        unregisterSubServer.setEnabled(false);
        subscriberMenu.setEnabled(false);
        publisherMenu.setEnabled(true);
    }



	@Override
	public void setPublicationDatabaseNodeRelatedUIObjects( PublicationDatabaseNode node ) {
		
		// WAL mode turns off the database preference item and, at the end, validate-all.
		boolean walModeReplication = (node.getChangesetLogMode() == RepConstants.CHANGESET_LOG_MODE.WAL) ;
		boolean hasChildren = (node.getChildCount() > 0);
		
		setFileMenuEnabled(false);

		// Enable/Disable menu items available for publication database node
		addPubDBMS.setEnabled(false);
		registerControlDBMS.setEnabled(false);
		updatePubDBMS.setEnabled(true);
		removePubDBMS.setEnabled(true);
		createPublicationMenuItem.setEnabled(true);
		updatePublisherSubMenu.setEnabled(false);
		addTablesMenuItem.setEnabled(false);
		dropTablesMenuItem.setEnabled(false);
		menuConfResolution.setEnabled(false);
		dropPublicationMenuItem.setEnabled(false);
		menuUpdateFilters.setEnabled(false);
		validatePublication.setEnabled(false);
		validateAllPublication.setEnabled(true);
		removeShadowHistory.setEnabled(false);
		delPubRepHistoryMenuItem.setEnabled(false);
		
		
		// Enable/Disable preferences and toolbar buttons available for publication database node
		publicationServerPreferences.setEnabled(true);
		jmiPubDBPreference.setEnabled(!walModeReplication);
		btnRemovePub.setEnabled(false);
		btnAddTables.setEnabled(false);		
		btnRemoveTables.setEnabled(false);
	
		// Enable/Disable UI elements based on replication group and replication type.
		if (node.getRepGroup() == RepConstants.REPLICATION_GROUP.MMR) {

			// MMR
			subscriberMenu.setEnabled(false);
			// On an MMR database the scheduling and create-publication controls are enabled only
			// for MDN; for any other database creation and validate-all are disabled.
			if (node.isMDN()){
				btnAddSchedule.setEnabled(true);		
				btnDropSchedule.setEnabled(true);
				btnCreatePub.setEnabled(true);
				createPublicationMenuItem.setEnabled(true);
				validateAllPublication.setEnabled(true);
			}else{
				// Creating publications and validating all publications is not
				// allowed if node is not master
				createPublicationMenuItem.setEnabled(false);
				validateAllPublication.setEnabled(false);
			}

		}
		
		if (node.getRepGroup() == RepConstants.REPLICATION_GROUP.SMR) {

			// SMR
			btnCreatePub.setEnabled(true);
		}
	
		
		// This last assignment decides validate-all for every database node and overrides the
		// choice made in the MMR branch above.
		validateAllPublication.setEnabled(node.getChangesetLogMode() != RepConstants.CHANGESET_LOG_MODE.WAL);
		
		
	}

	@Override
	public void setPublicationNodeRelatedUIObjects( PublicationNode node ) {

		boolean hasChildren = (node.getChildCount() > 0);
		setFileMenuEnabled(false);
		// Enable/Disable menu items related to publication node
		addPubDBMS.setEnabled(false);
		registerControlDBMS.setEnabled(false);
		updatePubDBMS.setEnabled(false);
		removePubDBMS.setEnabled(false);
		createPublicationMenuItem.setEnabled(false);
		updatePublisherSubMenu.setEnabled(true);
		addTablesMenuItem.setEnabled(true);
		dropTablesMenuItem.setEnabled(true);
		menuConfResolution.setEnabled(true);
		dropPublicationMenuItem.setEnabled(true);
		menuUpdateFilters.setEnabled(true);
		validatePublication.setEnabled(true);
		validateAllPublication.setEnabled(false);
		// Shadow-history cleanup starts disabled for rep type "S" and enabled for other types; the
		// WAL assignments at the end decide its final state.
		if (node.getRepType().equalsIgnoreCase("S")) {
			removeShadowHistory.setEnabled(false);
		} else {
			removeShadowHistory.setEnabled(true);
		}
		delPubRepHistoryMenuItem.setEnabled(true);
		
		// Enable/Disable preferences and toolbar buttons available for publication node
		publicationServerPreferences.setEnabled(false);
		btnCreatePub.setEnabled(false);
		
		// get the parent of publication node i.e. , publication database node
		// to check its replication group and if available MDN
		PublicationDatabaseNode pubDbNode = (PublicationDatabaseNode) node.getParent();

		// On the MDN database of an MMR group the publication can be edited and removed, and
		// synchronize is enabled when the group holds more than one database.
		if (pubDbNode.getRepGroup() == RepConstants.REPLICATION_GROUP.MMR && pubDbNode.isMDN()) {
			btnRemovePub.setEnabled(true);
			dropPublicationMenuItem.setEnabled(true);
			btnSynchronize.setEnabled((pubDbNode.getParent().getChildCount() > 1));
			btnAddTables.setEnabled(true);
			btnRemoveTables.setEnabled(true);
			
		} else {

			// On a non-MDN MMR database only snapshot and synchronize are enabled, and every
			// editing control is disabled.
			if (pubDbNode.getRepGroup() == RepConstants.REPLICATION_GROUP.MMR) {
				btnSnapshot.setEnabled(true);
				btnSynchronize.setEnabled(true);
				btnRemovePub.setEnabled(false);
				dropPublicationMenuItem.setEnabled(false);
				updatePublisherSubMenu.setEnabled(false);
				btnAddTables.setEnabled(false);
				btnRemoveTables.setEnabled(false);
			}
			
		}

		if (pubDbNode.getRepGroup() != RepConstants.REPLICATION_GROUP.MMR) {
			btnAddTables.setEnabled(true);
			btnRemoveTables.setEnabled(true);
		} else {
			subscriberMenu.setEnabled(false);
		}

		// for SMR removePublication button is enabled
		if (pubDbNode.getRepGroup() == RepConstants.REPLICATION_GROUP.SMR) {
			btnRemovePub.setEnabled(true);
		}
		
		// Disable functionality for WAL mode replication. 
		boolean walModeReplication = (node.getChangesetLogMode() == RepConstants.CHANGESET_LOG_MODE.WAL) ;
		// These three assignments run last and decide the final state of the cleanup and
		// validation items: all three are disabled in WAL mode.
		removeShadowHistory.setEnabled(!walModeReplication);
		validatePublication.setEnabled(!walModeReplication);
		validateAllPublication.setEnabled(!walModeReplication);


	}

	@Override
	public void setSubscriptionServiceNodeRelatedUIObjects( SubscriptionServerNode node ) {
		
		boolean hasChildren = (node.getChildCount() > 0);

		setFileMenuEnabled(false);
		
		// Enable/Disable menu items related to subscription service node
		addSubDBMS.setEnabled(true);
		updateSubDBMS.setEnabled(false);
		removeSubDBMS.setEnabled(false);
		createSubMenuItem.setEnabled(false);
		updateSubMenuItem.setEnabled(false);
		dropSubMenuItem.setEnabled(false);
		afterCreateSubSnapshot.setEnabled(false);
		syncMenuItem.setEnabled(false);
		menuUpdateRuleFilter.setEnabled(false);
		addSchMenuItem.setEnabled(false);
		remSchMenuItem.setEnabled(false);
		
		// Enable/Disable toolbar buttons related to subscription service node
		addSubDB.setEnabled(true);
		btnCreateSub.setEnabled(false);
		btnDropSub.setEnabled(false);
		btnSnapshot.setEnabled(false);			
		btnSynchronize.setEnabled(false);
		btnAddSchedule.setEnabled(false);		
		btnDropSchedule.setEnabled(false);		
		
		
		unregisterPubServer.setEnabled(false);
		unregisterSubServer.setEnabled(true);
		subscriberMenu.setEnabled(true);
		publisherMenu.setEnabled(false);
		

	}
	
	@Override
	public void setSubscriptionDatabaseNodeRelatedUIObjects( SubscriptionDatabaseNode node ) {
		
		boolean hasChildren = (node.getChildCount() > 0);
		setFileMenuEnabled(false);
		
		// Enable/Disable menu items related to subscription database node
		addSubDBMS.setEnabled(false);
		// A subscription database allows updating, removing and creating a subscription; every
		// action on an existing subscription stays disabled.
		updateSubDBMS.setEnabled(true);
		removeSubDBMS.setEnabled(true);
		createSubMenuItem.setEnabled(true);
		updateSubMenuItem.setEnabled(false);
		dropSubMenuItem.setEnabled(false);
		afterCreateSubSnapshot.setEnabled(false);
		syncMenuItem.setEnabled(false);
		menuUpdateRuleFilter.setEnabled(false);
		addSchMenuItem.setEnabled(false);
		remSchMenuItem.setEnabled(false);
				

		// Enable/Disable toolbar buttons related to subscription database node
		btnCreateSub.setEnabled(true);
		btnDropSub.setEnabled(false);
		btnSnapshot.setEnabled(false);			
		btnSynchronize.setEnabled(false);
		btnAddSchedule.setEnabled(false);		
		btnDropSchedule.setEnabled(false);	
				

	}
	
	@Override
	public void setSubscriptionNodeRelatedUIObjects( SubscriptionNode node ) {

		boolean hasChildren = (node.getChildCount() > 0);
		setFileMenuEnabled(false);
		
		// Enable/Disable menu items related to subscription node
		addSubDBMS.setEnabled(false);
		updateSubDBMS.setEnabled(false);
		removeSubDBMS.setEnabled(false);
		createSubMenuItem.setEnabled(false);
		// A subscription node enables every subscription action and toolbar button except creating
		// a new subscription.
		updateSubMenuItem.setEnabled(true);
		dropSubMenuItem.setEnabled(true);
		afterCreateSubSnapshot.setEnabled(true);
		syncMenuItem.setEnabled(true);
		menuUpdateRuleFilter.setEnabled(true);
		addSchMenuItem.setEnabled(true);
		remSchMenuItem.setEnabled(true);
				
		
		// Enable/Disable toolbar buttons related to subscription node
		btnCreateSub.setEnabled(false);
		btnDropSub.setEnabled(true);
		btnSnapshot.setEnabled(true);			
		btnSynchronize.setEnabled(true);
		btnAddSchedule.setEnabled(true);		
		btnDropSchedule.setEnabled(true);		
		

	}

	private void refresh() {
		SwingWorkerThread worker = new SwingWorkerThread(this) {
			String previousState = null;
			int selectedRow = 0;

			@Override
			protected void doNonUILogic() throws RuntimeException {
				// The whole frame is disabled with a loading message until the rebuild below
				// finishes.
				enableProgressBar(true, Messages.getString("ui.loading_server_nodes"));
			
				// Resetting both counters lets the first connection failure after this refresh
				// show its dialog again.
				subServerErr = 0;
				pubServerErr = 0;
				ReplicationTreeModel model = (ReplicationTreeModel) replicationTree.getModel();
				ReplicationServersNode rnode = (ReplicationServersNode) model.getRoot();
				// Holds fresh copies of the server nodes while the tree is rebuilt.
				Object[] serverNodes = new Object[rnode.getChildCount()];

				if (serverNodes != null) {
					// The selected row and the expansion state are saved before the rebuild, and
					// doUIUpdateLogic restores them.
					int[] selectedRows = replicationTree.getSelectionRows();
					if (selectedRows != null && selectedRows.length > 0)
						selectedRow = selectedRows[0];

					previousState = TreeExpansionUtil.getExpansionState(replicationTree, 0);

					int serverIndex = 0;
					Object objNode = null;
					for (int childIndex = 0, childCount = rnode.getChildCount(); childIndex < childCount; childIndex++) {
						// getFirstChild is read on each pass, because every pass removes that
						// first child. Each server is copied into a fresh node with its host,
						// port, credentials and save flag.
						objNode = rnode.getFirstChild();
						if (objNode == null)
							break;
						if (objNode instanceof PublicationServerNode) {
							PublicationServerNode tempPubNode = (PublicationServerNode) objNode;
							String pubServerHost = tempPubNode.getHost();
							String pubServerPort = tempPubNode.getPort();
							PublicationServerNode newPubNode = new PublicationServerNode(pubServerHost, pubServerPort);
							newPubNode.setInfoSaveAllowed(tempPubNode.isInfoSaveAllowed());

							newPubNode.setUser(tempPubNode.getUser());
							newPubNode.setPassword(tempPubNode.getPassword());

							serverNodes[serverIndex++] = newPubNode;

							// Selecting the old node before removing it keeps the selection on a
							// node that is still in the tree until the removal.
							replicationTree.setSelectionPath(new TreePath(tempPubNode.getPath()));
							ReplicationTreeModel.getInstance().removeNodeFromParent(tempPubNode);
							continue;
						}
						SubscriptionServerNode tempSubNode = (SubscriptionServerNode) objNode;
						String subServerHost = tempSubNode.getHost();
						String subServerPort = tempSubNode.getPort();
						SubscriptionServerNode newSubNode = new SubscriptionServerNode(subServerHost, subServerPort);

						newSubNode.setInfoSaveAllowed(tempSubNode.isInfoSaveAllowed());
						newSubNode.setUser(tempSubNode.getUser());
						newSubNode.setPassword(tempSubNode.getPassword());
						serverNodes[serverIndex++] = newSubNode;
						replicationTree.setSelectionPath(new TreePath(tempSubNode.getPath()));
						ReplicationTreeModel.getInstance().removeNodeFromParent(tempSubNode);
					}
					
				
					// Clears any children left on the root after the loop, before the saved copies
					// are added back.
					rnode.removeAllChildren();
					for (serverIndex = 0; serverIndex < serverNodes.length; serverIndex++) {
						objNode = serverNodes[serverIndex];
						if (objNode instanceof PublicationServerNode) {
							PublicationServerNode pnode = (PublicationServerNode) objNode;
							model.insertNodeInto(pnode, rnode, rnode.getChildCount());
							// Rebuilt publication servers get fresh SMR and MMR group nodes,
							// exactly like addPublicationServer.
							model.insertNodeInto(new SMRGroupNode(), pnode, pnode.getChildCount());
							model.insertNodeInto(new MMRGroupNode(), pnode, pnode.getChildCount());
							// loadPublicationDbs and loadSubscriptionDbs work on the selected
							// node, so each new server is selected before its databases load. The
							// connection list is saved after each one.
							replicationTree.setSelectionPath(new TreePath(pnode.getPath()));
							loadPublicationDbs(pnode.getHost(), pnode.getPort());							
							saveReplicatorServersConnection();
						}
						if (objNode instanceof SubscriptionServerNode) {
							SubscriptionServerNode snode = (SubscriptionServerNode) objNode;
							model.insertNodeInto(snode, rnode, rnode.getChildCount());
							replicationTree.setSelectionPath(new TreePath(snode.getPath()));
							loadSubscriptionDbs(snode.getHost(), snode.getPort());						
							saveReplicatorServersConnection();
						}
					}
					// Collapsing the root lets the saved expansion state be reapplied from a known
					// starting point.
					replicationTree.collapseRow(0);
				}
				enableProgressBar(false, null);
			}

			@Override
			protected void doUIUpdateLogic() throws RuntimeException {
				if (previousState != null) {
					TreeExpansionUtil.restoreExpanstionState(replicationTree, 0, previousState);
					// A saved row beyond the new row count is stepped down to the last row. For
					// example, row 12 with 8 rows becomes row 7.
					if (selectedRow > replicationTree.getRowCount()) {
						while (selectedRow != replicationTree.getRowCount() - 1) {
							selectedRow--;
						}
					}
					replicationTree.setSelectionRow(selectedRow);
				}
			}

		};
		worker.start();
	}
	
	private void deleteAllPublicationReplicationHistory() {
		SwingWorkerThread worker = new SwingWorkerThread(this) {
			@Override
			protected void doNonUILogic() throws RuntimeException {

				ReplicationTreeNode tnode = (ReplicationTreeNode) replicationTree.getLastSelectedPathComponent();
				// Runs only with a publication server selected; any other selection returns at
				// once.
				if (tnode == null || !(tnode instanceof PublicationServerNode))
					return;

				PublicationServerNode psnode = (PublicationServerNode) tnode;
				String pubHost = psnode.getHost();
				int pubPort = Integer.parseInt(psnode.getPort());

				try {
					int response =JOptionPane.showConfirmDialog(Main.this,
							Messages.getString("rep_history_cleanup_confirm"),
							Messages.getString("menu_pub_clean_rep_history"),JOptionPane.YES_NO_OPTION,
							JOptionPane.QUESTION_MESSAGE);
					if(response == JOptionPane.YES_OPTION){
						showProgressBar(true, Messages.getString("rep_history_cleanup_progress"));
						PublicationServiceProxy proxy = ServicesProxyFactory.getPublicationServiceProxy(
								pubHost, pubPort);						
						// Deletes the replication history of every publication on the server,
						// without publication or database arguments.
						proxy.deletePubRepHistory();						
						showProgressBar(false, "");
						JOptionPane.showMessageDialog(Main.this, Messages
								.getString("publisher.success_remove_replication_history"), Messages.getString("menu_pub_clean_rep_history"), JOptionPane.INFORMATION_MESSAGE);
					}	
				} catch (RemoteException re) {
					showProgressBar(false, "");
					JOptionPane.showMessageDialog(Main.this,Messages
							.getString("GE036"), Messages.getString("menu_pub_clean_rep_history"), JOptionPane.ERROR_MESSAGE);
				} catch (RepException re) {
					showProgressBar(false, "");
					JOptionPane.showMessageDialog(Main.this, Messages
							.getMessage("replication_history_delete_failure_reason", new String[] { re.getMessage() }) + '\n', Messages
							.getString("menu_pub_clean_rep_history"), JOptionPane.ERROR_MESSAGE);
				} finally {
					// The finally block hides the progress bar on every path, including a declined
					// confirmation.
					showProgressBar(false, "");
				}
			}

			@Override
			protected void doUIUpdateLogic() throws RuntimeException {
			}

		};
		worker.start();
	}
	
	private void deletePublicationReplicationHistory() {
		SwingWorkerThread worker = new SwingWorkerThread(this) {
			@Override
			protected void doNonUILogic() throws RuntimeException {

				ReplicationTreeNode tnode = (ReplicationTreeNode) replicationTree.getLastSelectedPathComponent();
				if (tnode == null || !(tnode instanceof PublicationNode))
					return;

				PublicationNode pnode = (PublicationNode) tnode;
				String pubHost = pnode.getPubSvrHost();
				int pubPort = pnode.getPubSvrPort();

				try {
					int response =JOptionPane.showConfirmDialog(Main.this,
							Messages.getString("rep_history_cleanup_confirm"),
							Messages.getString("menu_pub_clean_rep_history"),JOptionPane.YES_NO_OPTION,
							JOptionPane.QUESTION_MESSAGE);
					if(response == JOptionPane.YES_OPTION){
						showProgressBar(true, Messages.getString("rep_history_cleanup_progress"));
						PublicationServiceProxy proxy = ServicesProxyFactory.getPublicationServiceProxy(
								pubHost, pubPort);
						// Deletes history for this one publication, identified by its database
						// mode and publication id.
						proxy.deletePubRepHistory(pnode.getDbMode(), pnode.getPubID());
						showProgressBar(false, "");
						JOptionPane.showMessageDialog(Main.this, Messages
								.getString("publisher.success_remove_replication_history"), Messages.getString("menu_pub_clean_rep_history"), JOptionPane.INFORMATION_MESSAGE);
					
					}
			
				} catch (RemoteException re) {
					showProgressBar(false, "");
					JOptionPane.showMessageDialog(Main.this,Messages
							.getString("GE036"), Messages.getString("menu_pub_clean_rep_history"), JOptionPane.ERROR_MESSAGE);
					
				} catch (RepException re) {
					showProgressBar(false, "");
					JOptionPane.showMessageDialog(Main.this, Messages
							.getMessage("replication_history_delete_failure_reason", new String[] { re.getMessage() }) + '\n', Messages
							.getString("menu_pub_clean_rep_history"), JOptionPane.ERROR_MESSAGE);
				} finally {
					// As in the server-wide variant, finally hides the progress bar whatever
					// happened.
					showProgressBar(false, "");
				}
			}

			@Override
			protected void doUIUpdateLogic() throws RuntimeException {
			}

		};
		worker.start();
	}

}
