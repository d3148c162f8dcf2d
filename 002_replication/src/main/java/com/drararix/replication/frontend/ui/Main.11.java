package com.drararix.replication.frontend.ui;

import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.common.Messages;
import com.drararix.replication.common.RepException;
import com.drararix.replication.frontend.proxy.PublicationServiceProxy;
import com.drararix.replication.frontend.proxy.ServicesProxyFactory;
import com.drararix.replication.nodes.MMRGroupNode;
import com.drararix.replication.nodes.PublicationDatabaseNode;
import com.drararix.replication.nodes.PublicationNode;
import com.drararix.replication.nodes.PublicationServerNode;
import com.drararix.replication.nodes.ReplicationServersNode;
import com.drararix.replication.nodes.ReplicationTreeModel;
import com.drararix.replication.nodes.ReplicationTreeNode;
import com.drararix.replication.nodes.SMRGroupNode;
import com.drararix.replication.nodes.SubscriptionDatabaseNode;
import com.drararix.replication.nodes.SubscriptionNode;
import com.drararix.replication.nodes.SubscriptionServerNode;
import com.drararix.replication.utility.SwingWorkerThread;
import com.drararix.replication.utility.TreeExpansionUtil;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * Main application frame. Through the Commands callbacks it enables or disables menu items and
 * toolbar buttons to match the kind of tree node that is selected.
 */
public class Main extends JFrame implements ActionListener, Commands {

	private int pubServerErr;

	private int subServerErr;

	private JMenuItem jmiPubDBPreference;

	private JMenuItem addPubDBMS;

	private JMenuItem removePubDBMS;

	private JMenuItem addSubDBMS;

	private JMenuItem addTablesMenuItem;

	private JMenuItem dropTablesMenuItem;

	private JMenuItem dropPublicationMenuItem;

	private JMenuItem menuUpdateFilters;

	private JMenuItem menuConfResolution;

	private JMenuItem validatePublication;

	private JMenuItem validateAllPublication;

	private JMenuItem delPubRepHistoryMenuItem;

	private JMenuItem removeShadowHistory;

	private JMenu publisherMenu;

	private JMenu subscriberMenu;

	private JMenuItem updateSubMenuItem;

	private JMenuItem dropSubMenuItem;

	private JMenuItem afterCreateSubSnapshot;

	private JMenuItem syncMenuItem;

	private JMenuItem menuUpdateRuleFilter;

	private JMenuItem addSchMenuItem;

	private JMenuItem remSchMenuItem;

	private JMenuItem createSubMenuItem;

	private JMenu updatePublisherSubMenu;

	private JMenuItem addSubDB;

	private JMenuItem createPublicationMenuItem;

	private JMenuItem updatePubDBMS;

	private JMenuItem removeSubDBMS;

	private JMenuItem registerControlDBMS;

	private JButton btnCreateSub;

	private JButton btnDropSub;

	private JButton btnAddSchedule;

	private JButton btnDropSchedule;

	private JButton btnAddTables;

	private JButton btnRemoveTables;

	private JButton btnRemovePub;

	private JButton btnSnapshot;

	private JButton btnSynchronize;

	private JButton btnCreatePub;

	private JMenuItem publicationServerPreferences;

	private JMenuItem unregisterPubServer;

	private JMenuItem unregisterSubServer;

	private JMenuItem updateSubDBMS;

	private JTree replicationTree;


	@Override
	public void setPublicationDatabaseNodeRelatedUIObjects( PublicationDatabaseNode node ) {
		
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
		// Database preferences are unavailable for WAL-mode replication.
		jmiPubDBPreference.setEnabled(!walModeReplication);
		btnRemovePub.setEnabled(false);
		btnAddTables.setEnabled(false);		
		btnRemoveTables.setEnabled(false);
	
		// Enable/Disable UI elements based on replication group and replication type.
		if (node.getRepGroup() == RepConstants.REPLICATION_GROUP.MMR) {

			// MMR
			subscriberMenu.setEnabled(false);
			// Only the MDN of an MMR group gets the schedule and create-publication controls.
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
	
		
		// Runs last, so WAL mode alone decides this item's final state and overrides the earlier
		// settings in this method.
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
		// "S" is matched without regard to case. This value is provisional: the WAL check at the
		// end of the method decides the final state of removeShadowHistory.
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

		if (pubDbNode.getRepGroup() == RepConstants.REPLICATION_GROUP.MMR && pubDbNode.isMDN()) {
			btnRemovePub.setEnabled(true);
			dropPublicationMenuItem.setEnabled(true);
			// Synchronize is enabled only when the parent of the publication database node has
			// more than one child. With a single child it stays disabled.
			btnSynchronize.setEnabled((pubDbNode.getParent().getChildCount() > 1));
			btnAddTables.setEnabled(true);
			btnRemoveTables.setEnabled(true);
			
		} else {

			// An MMR database that is not the MDN may snapshot and synchronize, but it may not
			// drop the publication or change its tables.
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

		// Outside MMR, table add and remove are enabled regardless of the branch above.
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
		// These three run last, so in WAL mode they disable the items whatever was set for them
		// earlier.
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
		
		
		// A subscription server selection turns off the publisher menu and enables only
		// subscriber-side actions.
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

	/**
	 * Rebuilds every server node under the root on a worker thread, keeping connection details.
	 * The previous expansion state and selected row are then restored in the UI step.
	 */
	private void refresh() {
		SwingWorkerThread worker = new SwingWorkerThread(this) {
			String previousState = null;
			// Stays 0 when nothing was selected, so the first row is selected after the refresh.
			int selectedRow = 0;

			@Override
			protected void doNonUILogic() throws RuntimeException {
				enableProgressBar(true, Messages.getString("ui.loading_server_nodes"));
			
				subServerErr = 0;
				pubServerErr = 0;
				ReplicationTreeModel model = (ReplicationTreeModel) replicationTree.getModel();
				ReplicationServersNode rnode = (ReplicationServersNode) model.getRoot();
				// Holds fresh copies of the server nodes while the tree is rebuilt.
				Object[] serverNodes = new Object[rnode.getChildCount()];

				if (serverNodes != null) {
					int[] selectedRows = replicationTree.getSelectionRows();
					if (selectedRows != null && selectedRows.length > 0)
						selectedRow = selectedRows[0];

					previousState = TreeExpansionUtil.getExpansionState(replicationTree, 0);

					int serverIndex = 0;
					Object objNode = null;
					for (int childIndex = 0, childCount = rnode.getChildCount(); childIndex < childCount; childIndex++) {
						// Each pass takes the first child rather than the child at childIndex,
						// because the node handled in the pass before was already removed from the
						// root. The count is read once before the loop for the same reason: with
						// three servers, childCount stays 3 while the root shrinks 3, 2, 1.
						objNode = rnode.getFirstChild();
						if (objNode == null)
							break;
						if (objNode instanceof PublicationServerNode) {
							PublicationServerNode tempPubNode = (PublicationServerNode) objNode;
							String pubServerHost = tempPubNode.getHost();
							String pubServerPort = tempPubNode.getPort();
							// A fresh node is built from host, port, save flag, user and password
							// only. Nothing else held by the old node's subtree carries over, so
							// any child data must be reloaded after reinsertion.
							PublicationServerNode newPubNode = new PublicationServerNode(pubServerHost, pubServerPort);
							newPubNode.setInfoSaveAllowed(tempPubNode.isInfoSaveAllowed());

							newPubNode.setUser(tempPubNode.getUser());
							newPubNode.setPassword(tempPubNode.getPassword());

							serverNodes[serverIndex++] = newPubNode;

							replicationTree.setSelectionPath(new TreePath(tempPubNode.getPath()));
							ReplicationTreeModel.getInstance().removeNodeFromParent(tempPubNode);
							continue;
						}
						// Anything that is not a PublicationServerNode is cast to
						// SubscriptionServerNode. A third kind of child under the root would throw
						// ClassCastException here.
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
					
				
					// Clears whatever the loop above left, so the rebuild starts from an empty
					// root.
					rnode.removeAllChildren();
					int pubIndex = 0;
					for (serverIndex = 0; serverIndex < serverNodes.length; serverIndex++) {
						objNode = serverNodes[serverIndex];
						if (objNode instanceof PublicationServerNode) {
							PublicationServerNode pnode = (PublicationServerNode) objNode;
							// Appending at the current child count keeps the servers in the order
							// they had before the refresh.
							model.insertNodeInto(pnode, rnode, rnode.getChildCount());
							model.insertNodeInto(new SMRGroupNode(), pnode, pubIndex);
							model.insertNodeInto(new MMRGroupNode(), pnode, pubIndex);
							pubIndex ++;
							replicationTree.setSelectionPath(new TreePath(pnode.getPath()));
							// Publication databases load only after the group nodes are in place
							// under the server node.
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
					// The expansion state saved above is reapplied in doUIUpdateLogic. Collapsing
					// here only resets the view until then.
					replicationTree.collapseRow(0);
				}
				enableProgressBar(false, null);
			}

			@Override
			protected void doUIUpdateLogic() throws RuntimeException {
				// previousState is set only once the background step reached the snapshot. If it
				// is still null, the old expansion and selection are not restored.
				if (previousState != null) {
					TreeExpansionUtil.restoreExpanstionState(replicationTree, 0, previousState);
					// Pulls a stale selection back into range once the rebuilt tree has fewer
					// rows. For example, with selectedRow 7 and 5 rows left, it steps down to row
					// 4, the last one.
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
	
	/**
	 * Removes replication history for the whole publication server that is selected. Nothing
	 * happens unless the selected node is a PublicationServerNode.
	 */
	private void deleteAllPublicationReplicationHistory() {
		SwingWorkerThread worker = new SwingWorkerThread(this) {
			@Override
			protected void doNonUILogic() throws RuntimeException {

				ReplicationTreeNode tnode = (ReplicationTreeNode) replicationTree.getLastSelectedPathComponent();
				if (tnode == null || !(tnode instanceof PublicationServerNode))
					return;

				PublicationServerNode psnode = (PublicationServerNode) tnode;
				String pubHost = psnode.getHost();
				// The port is stored as text. A non-numeric value throws NumberFormatException
				// here, before any dialog is shown.
				int pubPort = Integer.parseInt(psnode.getPort());

				try {
					int response =JOptionPane.showConfirmDialog(Main.this,
							Messages.getString("rep_history_cleanup_confirm"),
							Messages.getString("menu_pub_clean_rep_history"),JOptionPane.YES_NO_OPTION,
							JOptionPane.QUESTION_MESSAGE);
					// Any answer other than Yes leaves the server untouched.
					if(response == JOptionPane.YES_OPTION){
						showProgressBar(true, Messages.getString("rep_history_cleanup_progress"));
						PublicationServiceProxy proxy = ServicesProxyFactory.getPublicationServiceProxy(
								pubHost, pubPort);						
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
					showProgressBar(false, "");
				}
			}

			@Override
			protected void doUIUpdateLogic() throws RuntimeException {
			}

		};
		worker.start();
	}
	
	/**
	 * Removes replication history for the single publication that is selected, identified by its
	 * database mode and publication ID. Nothing happens unless a PublicationNode is selected.
	 */
	private void deletePublicationReplicationHistory() {
		SwingWorkerThread worker = new SwingWorkerThread(this) {
			@Override
			protected void doNonUILogic() throws RuntimeException {

				ReplicationTreeNode tnode = (ReplicationTreeNode) replicationTree.getLastSelectedPathComponent();
				if (tnode == null || !(tnode instanceof PublicationNode))
					return;

				PublicationNode pnode = (PublicationNode) tnode;
				String pubHost = pnode.getPubSvrHost();
				// Unlike the server-wide variant, this port is already an int, so no parsing is
				// needed.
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
