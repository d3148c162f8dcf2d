package com.drararix.replication.frontend.ui;

import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.common.Messages;
import com.drararix.replication.common.RepException;
import com.drararix.replication.frontend.proxy.PublicationServiceProxy;
import com.drararix.replication.frontend.proxy.ServicesProxyFactory;
import com.drararix.replication.nodes.PublicationDatabaseNode;
import com.drararix.replication.nodes.PublicationNode;
import com.drararix.replication.nodes.PublicationServerNode;
import com.drararix.replication.nodes.ReplicationTreeModel;
import com.drararix.replication.nodes.ReplicationTreeNode;
import com.drararix.replication.nodes.SubscriptionDatabaseNode;
import com.drararix.replication.nodes.SubscriptionNode;
import com.drararix.replication.nodes.SubscriptionServerNode;
import com.drararix.replication.utility.SwingWorkerThread;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.Enumeration;
import javax.swing.JCheckBox;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 ** This is the main window of the replication console.
 **/

public class Main extends javax.swing.JFrame implements ActionListener, Commands
{
	// Runs only while a publication node is selected in the replication tree.
	private javax.swing.Timer timer = null;

	/**
	 * Set only when a right-click lands on a node that is not yet selected. The selection listener
	 * then shows that node's popup using the saved event and clears the flag.
	 */
	private boolean _rightclick = false;
	private MouseEvent mouseEvt;
	private JCheckBox cbTxOnly;
	private JTree replicationTree;
	private JMenuItem updatePubSubHosts;
	private JMenuItem validatePublication;

	/**
	** This removes the subscription from target system and the Subscription Node from GUI.
	**/
	private void removeSubscription()
	{
		// All prompts and remote calls run from the worker's non-UI step. The UI-update step is
		// empty.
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
					// This assumes the tree nesting subscription, then database, then server. Any
					// other parent type throws ClassCastException.
					SubscriptionDatabaseNode sdNode = (SubscriptionDatabaseNode) node.getParent();
					SubscriptionServerNode ssNode = (SubscriptionServerNode)sdNode.getParent();
					
					String subHost = ssNode.getHost();
					String subPortStr = ssNode.getPort();
					// A non-numeric port throws NumberFormatException before any dialog is shown.
					Integer iPort=new Integer(subPortStr);
					int subPort = iPort;
					String subID = node.getSubID();
					
					int option = JOptionPane.showConfirmDialog(Main.this, Messages.getMessage("rem_sub_conf_msg", new Object[]{node.getSubID()}), Messages.getString("menu_sub_remove"),JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
			
					if (option == JOptionPane.YES_OPTION)
					{	
						
						// Closing the window is blocked while the remote removal and its optional
						// retry are in progress.
						Main.this.setCloseOpertion(false);
						Main.this.showProgressBar(true,Messages.getString("lb_rem_sub"));
						try
						{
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
							// Only these error codes offer a second attempt. The first call passes
							// true as its last argument, and the retry passes false, and only
							// after the user confirms.
							if (errCode.equals("general.mgmt_svr_db_conn_error") ||
								errCode.equals("publisher.source_svr_db_conn_error")||
								errCode.equals("publisher.publication_not_found") ||
								errCode.equals("publisher.remove_sub_error") ||
								errCode.equals("general.error"))
							{
								MessageFormat mf = new MessageFormat(Messages.getString("subscriber.remove_sub_confirmation_mssg"));			
								// The quotes are part of the argument, not the pattern, so
								// MessageFormat prints them literally. For example, a node named
								// sub1 is shown as 'sub1'.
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
										// A subscription that has already disappeared gets its own
										// message instead of the generic SE072 text.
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
								// Here SE072 is used as a pattern that takes the exception
								// message, while the retry path shows it unformatted.
								MessageFormat mf = new MessageFormat(Messages.getString("SE072"));
								JOptionPane.showMessageDialog(Main.this,mf.format(new Object[]{re.getMessage()}),Messages.getString("lb_error"),JOptionPane.ERROR_MESSAGE);
							}
						}

						// The node is dropped only when the service reports success. Selection
						// then moves to the parent database node, which fires the selection
						// listener again.
						if(isRemoved)
						{
							ReplicationTreeModel.getInstance().removeNodeFromParent(node);
							
							replicationTree.setSelectionPath(new TreePath(sdNode.getPath()));
							
						}
						// This runs after every confirmed attempt, whether it succeeded or failed,
						// so closing is always re-enabled and the progress bar is always hidden.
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
		expandAll(new TreePath(rnode.getPath()), expand);
	}

	/**
	** This expands/collapse all the sub-nodes of the given node in the replication tree.
	*@param parent Tree path of the node whose descendent nodes need to be expanded/collapsed.
	*@param expand Flag to indicate if the node needs to be expanded or collapsed.
	**/
	private void expandAll(TreePath parent, boolean expand) 
	{
		TreeNode node = (TreeNode) parent.getLastPathComponent();
		
		// This check is always true. For a leaf, the enumeration is simply empty, which ends the
		// recursion.
		if (node.getChildCount() >= 0)
		{
			for (Enumeration e= node.children(); e.hasMoreElements();) 
			{
				TreeNode n = (TreeNode)e.nextElement();
				TreePath path = parent.pathByAddingChild(n);
				expandAll(path, expand);
			}
		}

		// Children are handled before their parent. A collapse therefore starts from the deepest
		// nodes and ends with the node passed in.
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
			TreePath path = this.replicationTree.getClosestPathForLocation(evt.getX(), evt.getY());
			
			// If the clicked path is already selected, changing the selection fires no event, so
			// the popup is shown here. Otherwise the new selection is applied and the popup is
			// deferred until the selection change has been handled.
			if (this.replicationTree.isPathSelected(path))
			{
				ReplicationTreeNode node = (ReplicationTreeNode) this.replicationTree.getLastSelectedPathComponent();
				if (node != null)
					node.rightClick(this, evt);
			}
			else 
			{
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
		// Selection handling runs in a SwingWorkerThread, so leftClick, rightClick and the timer
		// changes happen from that worker.
		SwingWorkerThread swt = new SwingWorkerThread(this)
		{

			@Override
			protected void doNonUILogic() throws RuntimeException {
				ReplicationTreeNode node = (ReplicationTreeNode) Main.this.replicationTree.getLastSelectedPathComponent();
				
				if (node != null)
				{
					node.leftClick(Main.this);

					//handle the case when the node was selected using the right mouse button:
					//show its popup menu after the selection change has been processed
					if (Main.this._rightclick)
					{
						node.rightClick(Main.this, Main.this.mouseEvt);
						Main.this._rightclick = false;
					}
				}
				
				// A null selection is not a PublicationNode, so clearing the selection also stops
				// the timer. The timer must already be assigned before any selection event
				// arrives.
				if (node instanceof PublicationNode) {
					// Starting the timer only when it is not running keeps repeated publication
					// selections from restarting it.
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
		// A publication database node acts only when it is an MDN in the MMR group, and otherwise
		// nothing happens. Every other selection, including null, goes to the subscription
		// schedule.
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
		// This uses the same rule as the drop-schedule button: MDN plus MMR for publication
		// databases, and the subscription schedule for everything else.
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
			
			new AddControlDBDialog(this, true,pubServerHost,pubServerPort);
		}
		
	}
	
	/**
	 * The menu entry reuses the control database handler, so it acts only when a
	 * PublicationServerNode is selected.
	 */
	private void registerControlDBMSActionPerformed(ActionEvent evt) {
		registerControlDBActionPerformed(evt);
	}

	private void optionsMenuActionPerformed(ActionEvent evt) {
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
					// This assumes the database node sits two levels below its server node. The
					// first child must be the publication, and a database node with no children
					// throws ArrayIndexOutOfBoundsException.
					PublicationServerNode serverNode = (PublicationServerNode)node.getParent().getParent();
					String pubName = ((PublicationNode)node.getChildAt(0)).getUserObject().toString();
					try{
						Main.this.showProgressBar(true,Messages.getString("lb_check_schd_stats"));
						PublicationServiceProxy proxy=ServicesProxyFactory.getPublicationServiceProxy(serverNode.getHost(), Integer.parseInt(serverNode.getPort()));
						// The progress bar covers only obtaining the proxy. The isJobScheduled
						// call after it runs with the bar hidden.
						Main.this.showProgressBar(false,"");
						boolean alreadyScheduled = proxy.isJobScheduled(pubName);
						
						if(alreadyScheduled)
						{
							int option = JOptionPane.showConfirmDialog(Main.this,
													    			   Messages.getString("ui.configure_job_confirmation_pub"),
													    			   Messages.getString("lb_config_schd"),
																	   JOptionPane.YES_NO_OPTION,
																	   JOptionPane.QUESTION_MESSAGE);	
							// Returning here skips the final showProgressBar call, which is
							// harmless because the bar was already hidden above.
							if(option != JOptionPane.YES_OPTION)
								return ;
							
						}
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
						// Every RepException is reported with the fixed SE072 text. The server's
						// message is not shown.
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
					String pubName = ((PublicationNode)node.getChildAt(0)).getUserObject().toString();
					
					String host = serverNode.getHost();
					// The port is parsed before closing is disabled, so a bad port fails without
					// changing the close state.
					int port = Integer.parseInt(serverNode.getPort());
					
					// Closing stays blocked until the schedule check and removal finish. It is
					// re-enabled below on both the success path and the error paths.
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
						// Unlike addPubSchedule, this shows the service's own message.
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
}
