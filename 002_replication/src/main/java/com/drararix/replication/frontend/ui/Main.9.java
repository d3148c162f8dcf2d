package com.drararix.replication.frontend.ui;

import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.common.Messages;
import com.drararix.replication.common.RepException;
import com.drararix.replication.frontend.proxy.MainFrameTablesController;
import com.drararix.replication.nodes.PublicationDatabaseNode;
import com.drararix.replication.nodes.PublicationNode;
import com.drararix.replication.nodes.PublicationServerNode;
import com.drararix.replication.nodes.SubscriptionNode;
import com.drararix.replication.utility.EDBOptionPaneControl;
import com.drararix.replication.utility.StorageManager;
import com.drararix.replication.utility.SwingWorkerThread;
import com.jgoodies.looks.FontPolicies;
import com.jgoodies.looks.FontPolicy;
import com.jgoodies.looks.FontSet;
import com.jgoodies.looks.FontSets;
import com.jgoodies.looks.plastic.PlasticLookAndFeel;
import com.jgoodies.looks.plastic.PlasticXPLookAndFeel;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;

import javax.swing.AbstractCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

public class Main extends JFrame implements ActionListener, Commands {
	private int pubServerErr = 0 ;
	/**
	 * Start of the hidden conflict column block (inclusive). The end index is exclusive.
	 */
	private int CONF_COLUMN_BLOCK_START_INDEX = 8;
	private int CONF_COLUMN_BLOCK_END_INDEX = 13;

	private int totalUpdatedRowsCount 		= 0;
	/**
	 * Stays -1 until a conflict row count has been loaded.
	 */
	private int LAST_PAGE_INDEX 			= -1;
	private int currentPageNumber;

	private JCheckBox cbTxOnly;
	private JComboBox confDisplayStatusCmb;
	private JTable firstPanelTable;
	private JPanel fourthPanel;
	private JTable fourthPanelTable;
	private JLabel lblMsg;
	private JPanel lowerPanel;
	private JMenuBar mainMenuBar;
	private JToolBar mainToolBar;
	private JPanel midPanel;
	private JButton nextButton;
	private JProgressBar progressBar;
	private JTree replicationTree;
	private JPanel secondPanel;
	private JTable secondPanelTable;
	private JTabbedPane tabbedPane;
	private JPanel thirdPanel;
	private JTable thirdPanelTable;

	/**
	 * Chooses which tabs showRespectiveTabsFor builds for the selected tree node.
	 */
	enum TreeNodeId {
		ROOT_NODE, ORCL_SERVERS_NODE, PUB_DATABASE_HOST_NODE, PUBLICATION_SERVER_NODE, PUBLICATION_NODE, TABLE_NODE, EDB_SERVERS_NODE, SUB_DATABASE_HOST_NODE, SUBSCRIPTION_SERVER_NODE, PUBLICATION_SUBSCRIPTION_NODE, OTHER_NODE
	}

	public static void main(String args[]) {
		/**
		 * Entry point of the replicator GUI: sets the look and feel, then
		 * creates, centres and shows the main window.
		 */
		try {
			// A fixed font policy is applied only when a font setting was loaded. The same font is
			// used for controls, menus and titles.
			Font font = loadFontSetting();
			if(font != null){
				FontSet fontSet = FontSets.createDefaultFontSet(font,font,font);
				FontPolicy fixedPolicy = FontPolicies.createFixedPolicy(fontSet);
				PlasticLookAndFeel.setFontPolicy(fixedPolicy);
			}
			UIManager.setLookAndFeel(new PlasticXPLookAndFeel());
		} catch (Exception e) {
			// Metal is the fallback if the font or Plastic setup throws.
			try {
				UIManager.setLookAndFeel(new MetalLookAndFeel());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		Main m = new Main();
		m.setIconImage(new ImageIcon(Main.class.getResource("/icons/rep.png")).getImage());

		int screen_x = (int) Toolkit.getDefaultToolkit().getScreenSize().getWidth();
		int screen_y = (int) Toolkit.getDefaultToolkit().getScreenSize().getHeight();
		int width = m.getWidth();
		int height = m.getHeight();
		// Centres the window and lifts it 10 px. For example, a 1920 px screen with an 800 px
		// window gives x = 560.
		m.setBounds((screen_x-width)/2,(screen_y-height)/2 - 10, width+2,
				height+2);

		m.setState(JFrame.MAXIMIZED_BOTH);

				m.setVisible(true);
				// Saved server connections are loaded only after the frame is shown. Controls tied
				// to the server node are enabled after that.
				StorageManager.loadReplicatorServersConnection(m);
				m.setReplicationServerNodeRelatedUIObjectsEnabled();
	}

	/**
	 * The cell value is itself a Component and is used as the editor. A non-Component value throws
	 * ClassCastException.
	 */
	private final class _TableCellEditor extends AbstractCellEditor implements
			TableCellEditor {
		Component comp = null;

		@Override
		public Object getCellEditorValue() {
			// Returns the editing component, not a data value.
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
		enableProgressBar(enable);
		lblMsg.setText(enable ? msg : "");

		if (enable) {

			// The whole frame is disabled while work runs and enabled again when it stops.
			setEnabled(!enable);
			changeCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		} else {

			setEnabled(!enable);
			changeCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}

	public void changeCursor(Cursor cursor) {
		// The wait cursor is set on these four areas rather than on the frame itself.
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

				// Removes every tab but the first, so each branch rebuilds the tab list on top of
				// the first tab.
				while (tabbedPane.getTabCount() > 1)
					tabbedPane.removeTabAt((tabbedPane.getTabCount() - 1));

				tabbedPane.addTab(Messages.getString("tab_realtime"),
						secondPanel);
				tabbedPane.addTab(Messages.getString("tab_rephistroy"),
						thirdPanel);


				// Subscription-side publications never get the conflict tab. On the publication
				// side the tab appears only for MMR, and the parent is assumed to be a
				// PublicationDatabaseNode.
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

				// A table node finds its publication database at most two levels up. If none is
				// found, no conflict tab is added.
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
			DefaultTableModel model = null;
			@Override
			protected void doNonUILogic() throws RuntimeException {
				// The model is fetched in doNonUILogic and applied in doUIUpdateLogic. A null
				// model leaves the table unchanged.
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


						try{
							models = MainFrameTablesController.getPublicationServiceTableModels(pubServerNode);

						}catch(RemoteException re){
							// This counter is never reset in this class, so the error dialog
							// appears at most once for the life of the frame.
							pubServerErr++;

							// Only the first connection failure is reported to the user
							if(pubServerErr == 1)
							JOptionPane.showMessageDialog(Main.this, Messages
									.getString("err_pub_srv_conn"), "Error", JOptionPane.ERROR_MESSAGE);
						}finally{
							// Falls back to default models when the fetch failed or returned null,
							// so the tables are always given models.
							if(models == null)
							models = MainFrameTablesController.getDefaultPublicationServiceTableModels(pubServerNode);
						}

					enableProgressBar(false);
				}

			}

			@Override
			protected void doUIUpdateLogic() throws RuntimeException {
				if (models != null) {
					// models[0] always goes to the first table. The second table is set only when
					// exactly two models are returned.
					if (models.length >= 1)
						firstPanelTable.setModel(models[0]);
					if (models.length == 2)
						secondPanelTable.setModel(models[1]);

				}
				tabbedPane.setSelectedIndex(0);
				showRespectiveTabsFor(TreeNodeId.PUBLICATION_SERVER_NODE);
			}
		};
		swt.start();
	}


	@Override
	public void loadTabsForPublicationDatabaseNode() {
		SwingWorkerThread wv = new SwingWorkerThread(this) {
			boolean status = false;
			DefaultTableModel model = null;
			@Override
			protected void doNonUILogic() throws RuntimeException {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) replicationTree
						.getLastSelectedPathComponent();

				if (node instanceof PublicationDatabaseNode) {
					enableProgressBar(true);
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
		wv.start();
	}

	private void setHistoryTabColumnWidth() {

		DefaultMutableTreeNode activeNode = (DefaultMutableTreeNode) replicationTree
				.getLastSelectedPathComponent();
		TreeNode parentNode = activeNode.getParent();
        boolean isWALBased = false ;

		if (parentNode != null && parentNode instanceof PublicationNode) {
			PublicationNode pubNode = (PublicationNode) parentNode;

            if(pubNode.getChangesetLogMode() == RepConstants.CHANGESET_LOG_MODE.WAL ){
        	isWALBased = true;
            }

		}

		// Widths are set only for history tables with 1 to 6 columns. Hiding column 4 needs at
		// least 5 of them.
		if (thirdPanelTable.getColumnModel().getColumnCount()>0 && thirdPanelTable.getColumnModel().getColumnCount() < 7) {

			thirdPanelTable.getColumnModel().getColumn(0).setPreferredWidth(200);
			// Hide column 4 for WAL based publications
			if (isWALBased) {
				// Max, min and preferred widths are all zeroed, because the preferred width is
				// clamped between min and max.
				thirdPanelTable.getColumnModel().getColumn(4).setMaxWidth(0);
		        thirdPanelTable.getColumnModel().getColumn(4).setMinWidth(0);
				thirdPanelTable.getColumnModel().getColumn(4).setPreferredWidth(0);
			}
		}

	}

	@Override
	public void loadTabsForPublicationNode() {
		SwingWorkerThread wv = new SwingWorkerThread(this) {
			boolean status = false;
			DefaultTableModel generalPubTableModel = null;
			DefaultTableModel realPubTableModel = null;
			DefaultTableModel historyPubTableModel = null ;
			DefaultTableModel conflictResTableModel = null ;
			// TRIGGER is the default, so unless the parent database reports WAL, the smaller
			// conflict column block is hidden.
			RepConstants.CHANGESET_LOG_MODE changeSetLogMode = RepConstants.CHANGESET_LOG_MODE.TRIGGER ;

			@Override
			protected void doNonUILogic() throws RuntimeException {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) replicationTree
						.getLastSelectedPathComponent();

				if (node instanceof PublicationNode) {
					PublicationNode pubNode = (PublicationNode) node;
					cbTxOnly.setVisible(true);
					cbTxOnly.setSelected(loadTransactionCountSetting());

					RepConstants.REPLICATION_GROUP repGroup = RepConstants.REPLICATION_GROUP.SMR;
					// A publication with no children makes no server call and gets default models.
					if (pubNode.getChildCount() > 0) {
						tabbedPane.setSelectedIndex(0);
						enableProgressBar(true);
						String status = confDisplayStatusCmb
								.getSelectedItem().toString();

						// The log mode comes from the parent publication database. A subscription
						// parent falls back to TRIGGER.
						if(pubNode.getParent()  instanceof PublicationDatabaseNode)
						changeSetLogMode =  ((PublicationDatabaseNode)pubNode.getParent()).getChangesetLogMode();
						else
						changeSetLogMode = RepConstants.CHANGESET_LOG_MODE.TRIGGER ;

						Long pubId = pubNode.getPubID();

						PublicationDatabaseNode publicationNode = null ;
						String host;
						int port;
						if (node.getParent()  instanceof SubscriptionNode) {
							SubscriptionNode sNode = (SubscriptionNode) node
									.getParent();
							host = sNode.getPubSrvHost();
							port = sNode.getPubSrvPort();
						} else {
							// On the publication side, the publication server node is three levels
							// above the publication. Its port is stored as text, so a non-numeric
							// value throws NumberFormatException here.
							PublicationServerNode psNode = (PublicationServerNode) pubNode
									.getParent().getParent().getParent();
							host = psNode.getHost();
							port = Integer.parseInt(psNode.getPort());
							 publicationNode = (PublicationDatabaseNode) node.getParent();
							 // The MMR group set here is passed only to the history model. The
							 // general model takes the group from the parent publication database
							 // node.
							 repGroup = RepConstants.REPLICATION_GROUP.MMR;
						}
						try{
						// Publications under a subscription only get the general model, always as
						// SMR. The realtime, history and conflict models are fetched only on the
						// publication database side.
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

					// A general model whose first row reads "Not available" in column 1 means no
					// details came back. In that case the other three models stay null and those
					// tables keep their previous models.
					if (!generalPubTableModel.getValueAt(0, 1).toString().trim().equalsIgnoreCase("Not available"))
					 {

						realPubTableModel = MainFrameTablesController
								.getRealtimePublicationTableModel(host, port,
										pubId);
						historyPubTableModel = MainFrameTablesController
								.getHistoryPublicationTableModel(host, port,
										pubId,cbTxOnly.isSelected(),repGroup);
						// The row count is filtered by the status chosen in the combo box, and
						// paging restarts at page 1.
						totalUpdatedRowsCount = MainFrameTablesController
								.getPublicationConflictHistoryRowCount(
										Main.this, host, port, pubId, pubNode.getDbMode(), status);
						// Conflict history is paged in blocks of 50 rows
						int remainder = totalUpdatedRowsCount % 50;
						// Ceiling division of the row count by the 50-row page size. For example,
						// 120 rows gives remainder 20 and (100 / 50) + 1 = 3 pages, 100 rows gives
						// 2, and 0 rows gives 0.
						LAST_PAGE_INDEX = ((totalUpdatedRowsCount - remainder) / 50)
								+ (remainder == 0 ? 0 : 1);
						currentPageNumber = 1;
						// Next is enabled only when there is more than one page, so exactly 50
						// rows stays a single page.
						if (totalUpdatedRowsCount > 50)
							nextButton.setEnabled(true);
						else
							nextButton.setEnabled(false);
						// Loads the first page: offset 0, up to 50 rows.
						conflictResTableModel = MainFrameTablesController
								.getPublicationConflictHistoryTableModel(
										Main.this, host, port, pubId,
										pubNode.getDbMode(), 0, 50,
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
							// Only a removed publication shows a message. Any other RepException
							// just stops the progress bar and leaves the models null.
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

				if (node instanceof PublicationNode)
					if (node.getParent()  instanceof SubscriptionNode)
						showRespectiveTabsFor(TreeNodeId.PUBLICATION_SUBSCRIPTION_NODE);
					else
						showRespectiveTabsFor(TreeNodeId.PUBLICATION_NODE);
			}
		};
		wv.start();
	}


}
