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

/**
 * Main frame of the replication console.
 */
public class Main extends JFrame implements ActionListener, Commands {
	private int pubServerErr;
	private int subServerErr;
	/**
	 * The node is keyed by this class's package and the current user, so every class in the same
	 * package shares these keys.
	 */
	private static Preferences appSettings = Preferences.userNodeForPackage(Main.class);
	/**
	 * The first entry, "All", is not a conflict status, so this array's indexes are offset by one
	 * from the statuses that follow it.
	 */
	public String[] PUB_CONFLICT_RES_STATUS = {"All", Conflict.CONFLICT_STATUS.PENDING.toString(),
			Conflict.CONFLICT_STATUS.COMPLETED.toString(), Conflict.CONFLICT_STATUS.FAILED.toString()};
	private int CONF_COLUMN_BLOCK_START_INDEX = 8;
	private int CONF_COLUMN_BLOCK_END_INDEX = 13;
	private int totalUpdatedRowsCount;
	private final int TOTAL_ROWS_PER_PAGE = 50;
	private final int FIRST_PAGE_INDEX = 1;
	private int LAST_PAGE_INDEX = -1;
	private int currentPageNumber;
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
		// Set in a static block so the trust store path is in place before any SSL connection is
		// made, since JSSE reads this property once, when the default SSL context is first
		// created. The relative path is resolved against the process working directory, not the
		// location of this class.
		System.setProperty("javax.net.ssl.trustStore", "./edb-client.ks");
	}

	/**
	 * <p>This method is helper during view's font configuration.</p>
	 * 
	 * @param font user configured view font.
	 */
	public static void saveFontSetting(Font font) {
		// The keys must match those read in loadFontSetting. All three are written together, so a
		// saved name always comes with a saved style and size.
		appSettings.put("viewFontName", font.getName());
		appSettings.putInt("viewFontStyle", font.getStyle());
		appSettings.putInt("viewFontSize", font.getSize());
	}

	@Override
	public void saveTransactionCountSetting(boolean transactionCount) {
		appSettings.putBoolean("transactionCount", transactionCount);
	}

	@Override
	public void saveRegistrationMuteSetting(boolean muteRegistration) {
		appSettings.putBoolean("muteRegistration", muteRegistration);
	}

	/**
	 * This method returns the registration form mute setting.
	 *
	 * @return boolean
	 */
	public boolean loadRegistrationFormSetting() {
		// Returns false when nothing has been saved yet.
		return appSettings.getBoolean("muteRegistration", false);
	}

	/**
	 * This method returns the transaction count setting.
	 *
	 * @return boolean
	 */
	public boolean loadTransactionCountSetting() {
		// Returns false when nothing has been saved yet.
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
		
		if(defaultFont != null) { // set user configured font settings or default values 
			// Any value that was never saved falls back to the preferred font's own value.
			fontName = appSettings.get("viewFontName", defaultFont.getName());
			fontStyle = appSettings.getInt("viewFontStyle", defaultFont.getStyle());
			fontSize = appSettings.getInt("viewFontSize", defaultFont.getSize());
		} else { // don't change existing/default font settings	
			// With no preferred font, an empty name makes this method return null, so the caller
			// keeps its current font.
			fontName = appSettings.get("viewFontName", "");
			fontStyle = appSettings.getInt("viewFontStyle", 0);
			fontSize = appSettings.getInt("viewFontSize", 0);

			
		}
		
		// create user configured/default font
		if(fontName.length() > 0) {
			// Only the name is checked. A saved name always comes with a saved style and size,
			// because saveFontSetting stores all three together.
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
		PublicationServerNode node = null;
		Object o = replicationTree.getLastSelectedPathComponent();
		// Does nothing unless a publication server node is selected, including when nothing is
		// selected.
		if (o != null && o instanceof PublicationServerNode) {
			node = (PublicationServerNode)o;
			// The dialog is opened only for a server that has passed authentication. Otherwise an
			// error is shown and nothing changes.
			if(!node.isAuthenticationPassed()){
				JOptionPane.showMessageDialog(this, 
						Messages.getMessage("rep_server_auth_failed", new String[]{"Publication"}),
						Messages.getString("update_sub_servers_title"),
						JOptionPane.ERROR_MESSAGE);
				return;
			}
			// This frame is passed as the owner of the dialog.
			PublicationSubscriptionHostsUpdate pwd = new PublicationSubscriptionHostsUpdate(this, node);
			pwd.setVisible(true);
		}
	}
	
	@Override
	public void showAddPubDBPopMenu(int x, int y) {
		// x and y are taken relative to the replication tree, not to the frame.
		addPubDBPopupMenu.show(replicationTree, x, y);
	}
	
	/**
	 * Timer that periodically triggers the real time refresh of the
	 * replication tree.
	 */
	private Timer timer = null;
	
	/**
	 * This enumeration is used to provide unique identifiers to tree node.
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
            // A Swing Timer fires on the event dispatch thread, so realTimeMonitoring runs there
            // every 5000 ms once the timer is started. It is only created here, not started.
            public void actionPerformed(ActionEvent e) {
                realTimeMonitoring();
            }
        });
		// initComponents must run first, because every following call uses components it creates.
		initComponents();
		selectRootNode();
		setTablesHeaderAttributes();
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
		// With reordering disabled, each column index always matches the order the model defines.
		firstPanelTable.getTableHeader().setReorderingAllowed(false);
		secondPanelTable.getTableHeader().setReorderingAllowed(false);
		thirdPanelTable.getTableHeader().setReorderingAllowed(false);
		fourthPanelTable.getTableHeader().setReorderingAllowed(false);
		
		// Center text alignment for header of first panel
		DefaultTableCellRenderer render = null;
		// Each header gets the same centering. The null checks skip a header that has no default
		// renderer.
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
		// While disabled, the close button is ignored. When enabled, closing disposes this frame
		// instead of calling System.exit.
		setDefaultCloseOperation(enable ? DISPOSE_ON_CLOSE : DO_NOTHING_ON_CLOSE);
	} 
}
