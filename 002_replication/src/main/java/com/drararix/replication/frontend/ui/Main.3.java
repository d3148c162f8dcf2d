package com.drararix.replication.frontend.ui;
import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.common.Messages;
import com.drararix.replication.frontend.proxy.MainFrameTablesController;
import com.drararix.replication.nodes.MMRGroupNode;
import com.drararix.replication.nodes.PublicationDatabaseNode;
import com.drararix.replication.nodes.PublicationNode;
import com.drararix.replication.nodes.PublicationServerNode;
import com.drararix.replication.nodes.ReplicationServersNode;
import com.drararix.replication.nodes.ReplicationTreeModel;
import com.drararix.replication.nodes.ReplicationTreeNode;
import com.drararix.replication.nodes.SMRGroupNode;
import com.drararix.replication.nodes.SubscriptionServerNode;
import com.drararix.replication.utility.BrowserLauncher;
import com.drararix.replication.utility.EDBOptionPaneControl;
import com.drararix.replication.utility.StorageManager;
import java.awt.event.ActionListener;
import javax.swing.JCheckBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Main frame of the replication front end.
 */
@SuppressWarnings("serial")
public class Main extends javax.swing.JFrame implements ActionListener, Commands {
    private JMenuItem addPubPopMenuItem;
    private JMenuItem addSubPopMenuItem;
    private JCheckBox cbTxOnly;
    private JMenuItem delPubRepHistoryPMItem;
    private JSeparator jSeparator20;
    private JSeparator jSeparator6;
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
    private JMenuItem menuUpdateFilterRule;
    private JMenuItem pmMMRTakeSnapshot;
    private JPopupMenu pubDBPopupMenu;
    private JPopupMenu pubPopupMenu;
    private JPopupMenu pubServerPopupMenu;
    private JPopupMenu publishedTablePopupMenu;
    private JMenuItem remPubPopMenuItem;
    private JMenuItem remShadowHistPopMenuItem;
    private JMenuItem removeFilterClause;
    private JPopupMenu replicationServersPopupMenu;
    private JTree replicationTree;
    private JTable secondPanelTable;
    private JMenuItem setControllerPopMenuItem;
    private JPopupMenu subDBPopupMenu;
    private JPopupMenu subPopupMenu;
    private JPopupMenu subServerPopupMenu;
    private JTable thirdPanelTable;
    private JMenuItem updateFilterClause;
    private JMenuItem updateIndividualPubDB;
    private JMenuItem updateIndividualSubDB;
    private JMenu updatePubSubmenu;
    private JMenuItem validateDBSource;
    private JMenuItem validatePublication;
    private JMenuItem viewFilterClause;
    
    private void removeFilterClauseActionPerformed(java.awt.event.ActionEvent evt) {
        removePublishedTableFilterClause();
    }
    
    private void delPubRepHistoryMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        deletePublicationReplicationHistory();
    }
    
    private void delAllPubRepHistoryActionPerformed(java.awt.event.ActionEvent evt) {
        deleteAllPublicationReplicationHistory();
    }
    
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
    
    private void formWindowClosing(java.awt.event.WindowEvent evt) {
        exit();
    }
    
    private void remPubPopMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        removePublication();
    }
    
    private void addSubDBActionPerformed(java.awt.event.ActionEvent evt) {
        addSubscriptionDB();
    }
    
    private void selectRootNode() {
        // Row 0 is the first visible row of the tree.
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
    
    private void realTimeMonitoring() {
        // Does nothing unless the selected node is a PublicationNode; a null selection also fails
        // the instanceof test.
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) replicationTree.getLastSelectedPathComponent();
        if (node instanceof PublicationNode) {
            final PublicationNode pubNode = (PublicationNode) node;
            cbTxOnly.setVisible(true);
            // The checkbox state is read from the stored setting first because it is passed to the
            // history model request below.
            cbTxOnly.setSelected(loadTransactionCountSetting());
            
            // Column widths are captured before the models are swapped, because setting a new
            // model rebuilds the table's columns and loses widths the user has set.
            int repHistoryColumnsWidth[];
            repHistoryColumnsWidth = new int[thirdPanelTable.getColumnCount()];
            for (int i = 0; i < thirdPanelTable.getColumnCount(); i++) {
                repHistoryColumnsWidth[i] = thirdPanelTable.getColumnModel().getColumn(i).getWidth();
            }
            
            boolean enableProgressBar = false;
            // Only a publication with child nodes queries its server; an empty publication gets
            // the default empty models instead.
            if (pubNode.getChildCount() > 0) {
                enableProgressBar = true;
                // The progress bar stays on only while the two models are fetched from the
                // publication server.
                enableProgressBar(enableProgressBar);
                Long pubId = pubNode.getPubID();
                String host = pubNode.getPubSvrHost();
                int port = pubNode.getPubSvrPort();
                // SMR is the default group; it is replaced only when the parent is a
                // PublicationDatabaseNode.
                RepConstants.REPLICATION_GROUP repGroup = RepConstants.REPLICATION_GROUP.SMR;
                if (pubNode.getParent() instanceof PublicationDatabaseNode) {
                    repGroup = ((PublicationDatabaseNode) pubNode.getParent()).getRepGroup();
                }
                secondPanelTable.setModel(MainFrameTablesController.getRealtimePublicationTableModel(host, port, pubId));
                
                thirdPanelTable.setModel(MainFrameTablesController.getHistoryPublicationTableModel(host, port, pubId, cbTxOnly.isSelected(), repGroup));
                
                // The saved widths are reapplied to the new columns by position.
                if (repHistoryColumnsWidth.length > 0) {
                    for (int i = 0; i < thirdPanelTable.getColumnCount(); i++) {
                        thirdPanelTable.getColumnModel().getColumn(i).setPreferredWidth(repHistoryColumnsWidth[i]);
                    }
                }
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
     * Persists the current server entries in the tree through StorageManager.
     */
    public void saveReplicatorServersConnection() {
        StorageManager.saveReplicatorServersConnection(replicationTree);
    }
    
    private void exit() {
        // Connections are saved before dispose so the tree still holds every server; System.exit
        // then ends the whole process, including any other open windows.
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
        // Menus are shown relative to the tree, so x and y are in tree coordinates.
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
        boolean isMMR = (repGroup == RepConstants.REPLICATION_GROUP.MMR);
        ReplicationTreeNode node = (ReplicationTreeNode) replicationTree.getLastSelectedPathComponent();
        // The filter rule item is shared with the subscription menu, and a Swing component has
        // only one parent, so it is added back here before each show, which moves it out of the
        // other menu.
        pubDBPopupMenu.add(menuUpdateFilterRule);
        
        // In MMR only the MDN may add publications; in SMR a valid license on the publication
        // database is required instead.
        addPubPopMenuItem.setEnabled((isMMR && isMDN) || (!isMMR && hasPubDBValidLicense));
        // Validation is also hidden in WAL mode and when the database has no child nodes.
        validateDBSource.setVisible(!walModeReplication && ((isMMR && isMDN) || (!isMMR && hasPubDBValidLicense)) && (node.getChildCount() > 0));
        updateIndividualPubDB.setEnabled(hasPubDBValidLicense);
        // Push schedule items appear only on the MMR control database that has at least one child
        // node.
        boolean enableScheduleMenuPicks = isMMR && isControlDB &&  node.getChildCount()>0;
        jmmmrSperator1.setVisible(enableScheduleMenuPicks);
        jmmmrConfigurePushSchedule.setVisible(enableScheduleMenuPicks);
        jmmmrRemoveSchedule.setVisible(enableScheduleMenuPicks);
        // Setting a database as MDN is offered only on MMR databases that are not already the MDN.
        jmmrSeparatorSetAsMDN.setVisible(isMMR && !isMDN);
        jmmrSetAsMDN.setVisible(isMMR && !isMDN);
        menuUpdateFilterRule.setVisible(isMMR&&!isMDN);
        // A database that is already the controller cannot be set as controller again.
        setControllerPopMenuItem.setEnabled( !isControlDB );
        pubDBPopupMenu.show(replicationTree, x, y);
        jmiPubDBPreference.setEnabled(!walModeReplication && hasPubDBValidLicense);
    }
    
    public void showSubDBPopMenu(int x, int y,
            boolean hasSubDBValidLicense) {
        addSubPopMenuItem.setEnabled(hasSubDBValidLicense);
        updateIndividualSubDB.setEnabled(hasSubDBValidLicense);
        subDBPopupMenu.show(replicationTree, x, y);
        
    }
    
    public void showPublicationNodePopMenu(int x, int y,
            RepConstants.REPLICATION_GROUP repGroup,
            boolean isMDN) {
        boolean isMMR = (repGroup == RepConstants.REPLICATION_GROUP.MMR);
        boolean isSMR = (repGroup == RepConstants.REPLICATION_GROUP.SMR);
        
        ReplicationTreeNode node = (ReplicationTreeNode) replicationTree.getLastSelectedPathComponent();
        // Assumes the selected node is a PublicationNode whose parent is a
        // PublicationDatabaseNode; any other shape throws ClassCastException.
        PublicationDatabaseNode dbNode = (PublicationDatabaseNode) node.getParent();
        PublicationNode pubNode = (PublicationNode) node;
        boolean walModeReplication = dbNode.getChangesetLogMode() == RepConstants.CHANGESET_LOG_MODE.WAL;
        // Items that change the publication are shown for SMR, or for MMR only on the MDN.
        updatePubSubmenu.setVisible((isMMR && isMDN) || isSMR);
        remPubPopMenuItem.setVisible((isMMR && isMDN) || isSMR);
        jSeparator20.setVisible((isMMR && isMDN) || isSMR);
        jmiValidatePub.setVisible(((isMMR && isMDN) || isSMR) && !walModeReplication);
        jSeparator20.setVisible(((isMMR && isMDN) || isSMR) && !walModeReplication);
        jSeparator6.setVisible((isMMR && isMDN) || isSMR);
        delPubRepHistoryPMItem.setVisible((isMMR && isMDN) || isSMR);
        // Shadow history removal needs replication type "T" and a non-WAL changeset log mode.
        remShadowHistPopMenuItem.setVisible((isMMR || isSMR) && pubNode.getRepType().equalsIgnoreCase("T") && !walModeReplication);
        jmmmrSperator.setVisible(isMMR && isMDN);
        pmMMRTakeSnapshot.setVisible(isMMR && !isMDN);
        jmmmrSync.setVisible(isMMR);
        // Synchronize is enabled only when the group node above this database holds more than one
        // database, so there is something to sync with.
        jmmmrSync.setEnabled(isMMR && dbNode.getParent().getChildCount() > 1);
        jmmmrConflictManager.setVisible(isMMR);
        pubPopupMenu.show(replicationTree, x, y);
        
    }
    
    public void showSubscriptionNodePopMenu(int x, int y) {
        // Moves the shared filter rule item into this menu; see the publication database menu.
        subPopupMenu.add(menuUpdateFilterRule);
        menuUpdateFilterRule.setVisible(true);
        subPopupMenu.show(replicationTree, x, y);
        
    }
    
    public void showPublisedTablePopMenu(int x, int y) {
        // Assumes the published table node sits under a PublicationNode, which sits under a
        // PublicationDatabaseNode.
        ReplicationTreeNode node = ((ReplicationTreeNode) replicationTree.getLastSelectedPathComponent());
        PublicationNode pubNode = (PublicationNode) node.getParent();
        PublicationDatabaseNode pubDBNode = (PublicationDatabaseNode) pubNode.getParent();
        boolean isMMR = pubDBNode.getRepGroup() == RepConstants.REPLICATION_GROUP.MMR;
        // The filter clause items are always hidden from this menu.
        viewFilterClause.setVisible(false);
        updateFilterClause.setVisible(false);
        removeFilterClause.setVisible(false);
        // Alter table is shown for non-MMR databases other than SQL Server and Oracle, or for an
        // MDN whatever its group or type.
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
                // Only an explicit Yes removes the server; No or closing the dialog leaves the
                // tree unchanged.
                int option = javax.swing.JOptionPane.showConfirmDialog(this, Messages.getMessage("general.remove_svr_conf_msg", new Object[] {node.getUserObject()}), Messages.getString("menu_pub_svr_remove"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                if (option == JOptionPane.YES_OPTION) {
                    try {
                        // Children are dropped and the model notified before the node itself is
                        // removed.
                        node.removeAllChildren();
                        ReplicationTreeModel.getInstance().nodeChanged(node);
                        ReplicationTreeModel.getInstance().reload(node);
                        replicationTree.setSelectionPath(new TreePath(node.getPath()));
                        ReplicationTreeModel.getInstance().removeNodeFromParent(node);
                        // Selection moves to the parent so the tree does not keep the removed node
                        // selected.
                        replicationTree.setSelectionPath(new TreePath(pnode.getPath()));
                    }
                    catch (Exception ex) {
                        // A failure is reported in a dialog and the method still goes on to hide
                        // the progress bar.
                        EDBOptionPaneControl.showMessageDialog(this, ex.getMessage(), Messages.getString("lb_error"), JOptionPane.ERROR_MESSAGE);
                    }
                    // Hidden after either outcome of the removal attempt.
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
                node = (PublicationServerNode) o;
                (new PublicationServerUpdate(this, node)).setVisible(true);
            }
        }
    }
    
    public void registerSubscriptionServer() {
        (new SubscriptionServerRegister(this, true)).setVisible(true);
    }
    
    /**
     * Same removal sequence as for a publication server, applied to a subscription server node.
     */
    public void unregisterSubscriptionServer() {
        SubscriptionServerNode node = null;
        Object o = replicationTree.getLastSelectedPathComponent();
        if (o != null) {
            if (o instanceof SubscriptionServerNode) {
                node = (SubscriptionServerNode) o;
                ReplicationServersNode pnode = (ReplicationServersNode) node.getParent();
                // Only an explicit Yes removes the server.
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
    
    /**
     * Builds a publication server node under the root; it is created already marked as
     * authenticated and keeps the given credentials.
     */
    public void addPublicationServer(String host, String port, boolean allowSaveInfo, String user, String password) {
        ReplicationTreeModel model = (ReplicationTreeModel) replicationTree.getModel();
        ReplicationServersNode rnode = (ReplicationServersNode) model.getRoot();
        PublicationServerNode pnode = new PublicationServerNode(host, port);
        pnode.setUser(user);
        pnode.setPassword(password);
        pnode.setInfoSaveAllowed(allowSaveInfo);
        pnode.setAuthenticationPassed(true);
        if (rnode != null) {
            // A server the model already reports as a child of the root is not added again;
            // nothing happens then, nor when the root is null.
            if (model.getIndexOfChild(rnode, pnode) <= -1) {
                model.insertNodeInto(pnode, rnode, rnode.getChildCount());
                // The new server is selected before its group children are added.
                this.replicationTree.setSelectionPath(new TreePath(pnode.getPath()));
                //adding mandatory children to a pub svr node
                model.insertNodeInto(new SMRGroupNode(), pnode, pnode.getChildCount());
                // Insertion order fixes the SMR group as the first child and the MMR group as the
                // second.
                model.insertNodeInto(new MMRGroupNode(), pnode, pnode.getChildCount());
            }
        }
    }
    
    /**
     * Like addPublicationServer, but a subscription server node gets no SMR or MMR group children.
     */
    public void addSubscriptionServer(String host, String port, boolean allowSaveInfo, String user, String password) {
        ReplicationTreeModel model = (ReplicationTreeModel) replicationTree.getModel();
        ReplicationServersNode rnode = (ReplicationServersNode) model.getRoot();
        SubscriptionServerNode snode = new SubscriptionServerNode(host, port);
        snode.setInfoSaveAllowed(allowSaveInfo);
        snode.setUser(user);
        snode.setPassword(password);
        snode.setAuthenticationPassed(true);
        if (rnode != null) {
            // A server the model already reports as a child of the root is not added again.
            if (model.getIndexOfChild(rnode, snode) <= -1) {
                model.insertNodeInto(snode, rnode, rnode.getChildCount());
                replicationTree.setSelectionPath(new TreePath(snode.getPath()));
            }
        }
    }
}
