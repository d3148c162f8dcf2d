package com.drararix.replication.frontend.ui;

import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.common.Messages;
import com.drararix.replication.common.RepException;
import com.drararix.replication.frontend.proxy.MainFrameTablesController;
import com.drararix.replication.nodes.ColumnNode;
import com.drararix.replication.nodes.MMRGroupNode;
import com.drararix.replication.nodes.PublicationDatabaseNode;
import com.drararix.replication.nodes.PublicationNode;
import com.drararix.replication.nodes.PublicationServerNode;
import com.drararix.replication.nodes.SubscriptionDatabaseNode;
import com.drararix.replication.nodes.SubscriptionNode;
import com.drararix.replication.nodes.SubscriptionServerNode;
import com.drararix.replication.nodes.TableNode;
import com.drararix.replication.utility.SwingWorkerThread;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * Main window of the replication console.
 */
public class Main extends JFrame implements ActionListener, Commands
{
    private int subServerErr;

    enum TreeNodeId
    {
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

    private JTable firstPanelTable;
    private JTable secondPanelTable;
    private JTable thirdPanelTable;
    private JTable fourthPanelTable;

    private JButton btnCreatePub;
    private JButton btnRemovePub;
    private JButton btnAddTables;
    private JButton btnRemoveTables;
    private JButton btnCreateSub;
    private JButton btnSnapshot;
    private JButton btnSynchronize;
    private JButton btnAddSchedule;
    private JButton btnDropSchedule;
    private JButton btnDropSub;
    private JTree replicationTree;
    private JTabbedPane tabbedPane;

    private JCheckBox cbTxOnly;

    // Registration menu items
    private JMenuItem registerPubServer;
    private JMenuItem unregisterPubServer;
    private JMenuItem registerSubServer;
    private JMenuItem unregisterSubServer;

    private JMenuItem dropTablesMenuItem;
    private JMenuItem addPubDB;
    private JMenuItem addPubDBMS;
    private JMenuItem removePubDBMS;
    private JMenuItem removeSubDBMS;
    private JMenuItem addTablesMenuItem;
    private JMenuItem registerControlDB;
    private JMenuItem registerControlDBMS;
    private JMenuItem updatePubDBMS;
    private JMenuItem delAllPubRepHistory;
    private JMenuItem validatePublication;
    private JMenuItem validateAllPublication;
    private JMenuItem removeShadowHistory;
    private JMenuItem dropPublicationMenuItem;

    private JMenuItem addSubDBMS;
    private JMenuItem delPubRepHistoryMenuItem;
    private JMenuItem createPublicationMenuItem;
    private JMenuItem publicationServerPreferences;
    private JMenuItem menuUpdateFilters;
    private JMenuItem menuConfResolution;
    private JMenuItem updatePubSubHosts;
    private JMenu publisherMenu;
    private JMenu updatePublisherSubMenu;
    private JMenu pubHostDBMS;
    private JMenu subscriberMenu;

    // The entry point for this process to update the table for 
    // an appropriate table node
    public void loadTabsForPublishedTableNode()
    {
        SwingWorkerThread swt = new SwingWorkerThread(this)
        {
            DefaultTableModel[] models = null;

            protected void doNonUILogic() throws RuntimeException
            {
                cbTxOnly.setVisible(false);
                DefaultMutableTreeNode node = (DefaultMutableTreeNode)replicationTree.getLastSelectedPathComponent();
                TreeNode pNode = node.getParent();
                // Both parents are read here, before pNode is tested. A table node must sit two
                // levels below a publication database or subscription node, with a publication
                // node as its direct parent, because the cast on the next checked line assumes
                // that parent is a PublicationNode.
                TreeNode typeOfNode = node.getParent().getParent();               
                if (pNode != null && (typeOfNode instanceof PublicationDatabaseNode  || 
                		typeOfNode instanceof SubscriptionNode))
                {  
                    PublicationNode pubNode= (PublicationNode)pNode;       
                    String host = pubNode.getPubSvrHost();
                    int port = pubNode.getPubSvrPort();
                    Long pubId = pubNode.getPubID();
                    String tabName = node.getUserObject().toString();
                    models = MainFrameTablesController.getPublishedTableInformationModel(
                    		node,Main.this, host, port, pubId, tabName, pubNode.getDbMode(),pNode.getParent().getParent() instanceof MMRGroupNode);
                }            
            }

            protected void doUIUpdateLogic() throws RuntimeException
            {
                if(models != null)
                {
                    // One model fills only the first table. The third table is set only when
                    // exactly two models come back; any models past the second are ignored.
                    if (models.length >= 1)
                        firstPanelTable.setModel(models[0]);
                    if (models.length == 2)
                        thirdPanelTable.setModel(models[1]);
                    setHistoryTabColumnWidth();
                }
                // The first tab is selected even when no models were loaded, so the panels keep
                // whatever models they held before.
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
        SwingWorkerThread wv = new SwingWorkerThread(this)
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
                    	if ( subServerErr == 1)
                    		JOptionPane.showMessageDialog(
                    			Main.this,
                    			Messages.getString("err_sub_srv_conn"),
                    			"Error",
                    			JOptionPane.OK_OPTION);
                    }
                    finally
                    {
                        // Whether the remote call failed or returned null, the default models take
                        // the place of the server data. This keeps the panels filled when the
                        // subscription server is unreachable.
                        if(models == null)
                            models = MainFrameTablesController.getDefaultSubscriptionServiceTableModels(serverNode);
                    }
                    enableProgressBar(false);
                }
            }

            protected void doUIUpdateLogic() throws RuntimeException
            {
                if (models != null)
                {
                    if (models.length >= 1)
                        firstPanelTable.setModel(models[0]);
                    if (models.length == 2)
                        secondPanelTable.setModel(models[1]);
                    // Unlike the other loaders, the tab and panel switch happens only when some
                    // models are present.
                    tabbedPane.setSelectedIndex(0);
                    showRespectiveTabsFor(TreeNodeId.SUBSCRIPTION_SERVER_NODE);
                }
            }
        };
        wv.start();
    }

    public void loadTabsForSubscriptionDatabaseNode()
    {
        SwingWorkerThread wv = new SwingWorkerThread(this)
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
        wv.start();
    }

    public void loadTabsForSubscriptionNode()
    {
        SwingWorkerThread wv = new SwingWorkerThread(this)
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
                    // The node layout is subscription server, then subscription database, then
                    // subscription. The parent supplies the database mode, and the grandparent
                    // supplies host and port.
                    SubscriptionServerNode ssNode = (SubscriptionServerNode)subNode.getParent().getParent();
                    String host = ssNode.getHost();
                    // The port is stored as text, and a non-numeric value raises
                    // NumberFormatException here.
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
											  // Only a removed subscription is reported to the
											  // user. Any other RepException leaves model null, so
											  // the first table keeps its previous contents.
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
        wv.start();
    }

    /**
     * Returns the part before the first '@', so "sub1@host" gives "sub1". A string without '@' is
     * returned unchanged.
     */
    private String getSubscriptionID(String nodeID)
    {
        int index = nodeID.indexOf('@');
        return (index < 0) ? nodeID : nodeID.substring(0, index);
    }

    public void actionPerformed(ActionEvent evt)
    {
        DefaultMutableTreeNode node = 
            (DefaultMutableTreeNode)replicationTree.getLastSelectedPathComponent();

        // Only table and publication nodes open history details. Any other selection does nothing.
        if (!(node instanceof TableNode) && !(node instanceof PublicationNode))
            return;

        boolean isMMR = false;
        // A publication node's parent must be a PublicationDatabaseNode, or this cast fails. A
        // table node is only treated as MMR when its grandparent is one.
        if(node instanceof PublicationNode)
        	isMMR = (((PublicationDatabaseNode)node.getParent())).getRepGroup() == RepConstants.REPLICATION_GROUP.MMR;
        else if (node instanceof TableNode && node.getParent().getParent() instanceof PublicationDatabaseNode)
        	isMMR = (((PublicationDatabaseNode)node.getParent().getParent())).getRepGroup() == RepConstants.REPLICATION_GROUP.MMR; 
      
        // Tabs 2 and 3 of an MMR publication show conflict history rows from the fourth table.
        // Every other case reads the selected row of the third table.
        if( (	(node instanceof PublicationNode) ||(node instanceof TableNode) ) && 
             	isMMR && 
             	(tabbedPane.getSelectedIndex() == 2 || tabbedPane.getSelectedIndex() ==3) )    // Conflict history details for multi-master publications
        {
        	PublicationServerNode psNode = null;
        	PublicationNode pubNode = null;
        	
        	if(node instanceof PublicationNode)
        	{
        		// The publication server sits three levels above a publication node and four above
        		// a table node.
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
            // A row must be selected in the fourth table. getSelectedRow returns -1 otherwise, and
            // getValueAt fails on it.
            TableModel model = fourthPanelTable.getModel();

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
            
            // The wait cursor is never set in this branch, so these early returns do not leave it
            // showing.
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
        else
        {        
        	setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        	TableModel model = thirdPanelTable.getModel();
	        
	        PublicationNode publicationNode = (PublicationNode)((TableNode)node).getParent();
	        PublicationDatabaseNode pubDBNode = null;
	        
	        if(publicationNode.getParent() instanceof PublicationDatabaseNode)
        	{
        		pubDBNode = (PublicationDatabaseNode)publicationNode.getParent();
        	}	        	        	        
	         
	        ViewHistoryDataDialog tableContentsFrame = new ViewHistoryDataDialog(this, 
	        		(TableNode)node, evt.getActionCommand(),                                   
	        		model.getValueAt(thirdPanelTable.getSelectedRow(), 0).toString() /*schId*/,
	                model.getValueAt(thirdPanelTable.getSelectedRow(), 2).toString() /*pub name*/,
	                model.getValueAt(thirdPanelTable.getSelectedRow(), 3).toString() /*table name*/,
	                Long.valueOf(pubDBNode !=null?pubDBNode.getPubDBId():publicationNode.getPublicationDBId().longValue()),
	                publicationNode.getDbMode());
	                
	        // When the dialog reports a false status it is disposed unseen, so no empty window
	        // appears.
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
        setMenuEnabled(publisherMenu, enable);

        btnCreatePub.setEnabled(enable);
        btnRemovePub.setEnabled(enable);
        btnAddTables.setEnabled(enable);
        btnRemoveTables.setEnabled(enable);
        unregisterSubServer.setEnabled(enable);

        // setMenuEnabled only touches the items of the menu, so the menu itself must be toggled
        // separately.
        publisherMenu.setEnabled(enable);       
    }

    /**
     * All subscription actions are disabled and only removal of the publication database stays
     * available.
     */
    public void setInvalidPubDbRelatedItemsEnabled(boolean enable)
    {
        setAllSubscriptionRelatedItemsEnabled(false);
        removePubDBMS.setEnabled(true);
    }

    /**
     * Publication actions and adding a subscription database are disabled, leaving only removal of
     * the subscription database.
     */
    public void setInvalidSubDbRelatedItemsEnabled(boolean enable)
    {
        setAllPublicationRelatedItemsEnabled(false);
        addSubDBMS.setEnabled(false);
        removeSubDBMS.setEnabled(true);
    }

    public void setAllSubscriptionRelatedItemsEnabled(boolean enable)
    {
        setMenuEnabled(subscriberMenu, enable);

        btnCreateSub.setEnabled(enable);
        btnDropSub.setEnabled(enable);
        btnSnapshot.setEnabled(enable);
        btnSynchronize.setEnabled(enable);
        btnAddSchedule.setEnabled(enable);
        btnDropSchedule.setEnabled(enable);
        unregisterPubServer.setEnabled(enable);
    }

    /**
     * Enables or disables the items of a menu down to one submenu level. A submenu's own items are
     * set, but the submenu entry itself is not. Items nested deeper than that are not visited.
     */
    private void setMenuEnabled(JMenu menu, boolean enable)
    {
        JMenu tempMenu = null;
        JMenuItem menuItem = null;
        JMenuItem submenuItem = null;

        int mainMenuItemCount = menu.getItemCount();

        for (int i = 0; i < mainMenuItemCount; i++)
        {
            menuItem = menu.getItem(i);
            // JMenu.getItem returns null for separators and other non-item entries, so they are
            // skipped.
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
     * File menu registration is available for a replication server node, while the publisher and
     * subscriber menus are disabled.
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
        // All publisher items are disabled before the two below are re-enabled. pubHostDBMS must
        // be enabled on its own because setMenuEnabled sets a submenu's children, not the submenu
        // entry itself.
        setMenuEnabled(publisherMenu, false);
        pubHostDBMS.setEnabled(true);
        addPubDBMS.setEnabled(true);
    }

    public void setSMRNodeRelatedUIObjects()
    {
        subscriberMenu.setEnabled(false);
        publisherMenu.setEnabled(true);
        // Same order as the MMR case: disable everything in the publisher menu, then re-enable the
        // host and add entries.
        setMenuEnabled(publisherMenu, false);
        pubHostDBMS.setEnabled(true);
        addPubDBMS.setEnabled(true);
    }

    public void setPublicationServiceNodeRelatedUIObjects(PublicationServerNode node)
    {
        boolean hasPubChildren = false;
        Object o = null;

        // The scan stops at the first publication database that has any child. Deleting all
        // replication history is offered only when such a child exists.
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

        // The file menu is disabled first, so the re-enable of unregisterPubServer further down
        // must stay after this call.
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
        // Updating publication and subscription hosts is offered only while the publication server
        // is running.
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

}
