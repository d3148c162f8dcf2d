package com.drararix.replication.frontend.ui;
import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.common.Messages;
import com.drararix.replication.common.RepException;
import com.drararix.replication.frontend.proxy.PublicationServiceProxy;
import com.drararix.replication.frontend.proxy.ServicesProxyFactory;
import com.drararix.replication.frontend.proxy.SubscriptionServiceProxy;
import com.drararix.replication.nodes.MMRGroupNode;
import com.drararix.replication.nodes.PublicationDatabaseNode;
import com.drararix.replication.nodes.PublicationNode;
import com.drararix.replication.nodes.PublicationServerNode;
import com.drararix.replication.nodes.ReplicationTreeModel;
import com.drararix.replication.nodes.SubscriptionDatabaseNode;
import com.drararix.replication.nodes.SubscriptionNode;
import com.drararix.replication.nodes.SubscriptionServerNode;
import com.drararix.replication.utility.SwingWorkerThread;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * The primary frame used for the Replication 
 */

public class Main extends JFrame implements ActionListener, Commands {
	
	/**
	 * Every action here works on the last selected node of this tree and does nothing when that
	 * node is not of the expected type.
	 */
	private JTree replicationTree;
	
    private void createSubscription() {
		Object o = replicationTree.getLastSelectedPathComponent();
		if (o != null && o instanceof SubscriptionDatabaseNode) {
			SubscriptionDatabaseNode subDBNode = (SubscriptionDatabaseNode) o;
			SubscriptionServerNode msNode = (SubscriptionServerNode) subDBNode.getParent();
			// This form opens directly, unlike the update and remove actions, which go through a
			// SwingWorkerThread.
			new CreateSubscriptionForm(this, msNode.getHost(), msNode.getPort(), subDBNode.getSubDBId(), subDBNode.getDbMode()).setVisible(true);
		}
    }

    private void updateSubscription() {
    	
    	// All the work is done in doNonUILogic; doUIUpdateLogic is left empty.
    	SwingWorkerThread swt = new SwingWorkerThread(this) {
    		@Override
    		protected void doNonUILogic() throws RuntimeException {
    			Object o = replicationTree.getLastSelectedPathComponent();
    			if (o != null && o instanceof SubscriptionNode) {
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
    	// A null new node leaves the tree unchanged, old node included.
    	if (newSubNode != null) {
    		ReplicationTreeModel model = ReplicationTreeModel.getInstance();
    		// The parent is read before the old node is removed from it, because the new node is
    		// inserted under that same parent.
    		SubscriptionDatabaseNode subDBNode = (SubscriptionDatabaseNode) oldSubNode.getParent();
    	
    		model.removeNodeFromParent(oldSubNode);
    		// The new node is added as the last child, not at the old node's index, so sibling
    		// order can change after a refresh.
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
    				// The port is held as a string. A non-numeric value throws
    				// NumberFormatException, which neither catch block handles.
    				int subPort = Integer.parseInt(msNode.getPort());
    				try {
    					int option = JOptionPane.showConfirmDialog(Main.this, 
    							Messages.getString("subscriber.remove_valid_db_conn_conf_msg"), 
    							Messages.getString("lb_remove_sub_db"),
    							JOptionPane.YES_NO_OPTION, 
    							JOptionPane.QUESTION_MESSAGE);
    					// Any answer other than Yes, including closing the dialog, leaves the
    					// database in place.
    					if (option == JOptionPane.YES_OPTION)
    					{
    						SubscriptionServiceProxy proxy = (SubscriptionServiceProxy)ServicesProxyFactory.getSubscriptionServiceProxy(subHost, subPort);
    						// The database mode comes from the subscription server, not from the
    						// node, just before the removal call.
    						int dbMode = proxy.getDatabaseMode(subDBID);
    						boolean removed = proxy.removeSubDB(subDBID, dbMode, subDBNode.isLicenseValid());
    						if (removed) {
    							ReplicationTreeModel.getInstance().removeNodeFromParent(subDBNode);
    							// Selection moves to the server node because the removed database
    							// node is no longer in the tree.
    							replicationTree.setSelectionPath(new TreePath(ssNode.getPath()));
    						} else {
    							JOptionPane.showMessageDialog(Main.this, 
    									Messages.getString("subscriber.remove_db_failed"), 
    									Messages.getString("lb_error"), 
    									JOptionPane.ERROR_MESSAGE);								
    						}
    					}
    				} catch (RemoteException re) {
    					// For a remote failure, the exception's message is placed into the
    					// connection-failure text. For a RepException, its message is shown as it
    					// is.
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
    				// A publication database node sits under a group node, so the publication
    				// server node is two levels above it: server, group, database, publication.
    				PublicationServerNode psNode = (PublicationServerNode) pdNode.getParent().getParent();

    				int option = JOptionPane.showConfirmDialog(Main.this, 
    						Messages.getMessage("publisher.remove_pub_conf_msg", new Object[] {pNode.getUserObject()}), 
    						Messages.getString("menu_pub_remove"), 
    						JOptionPane.YES_NO_OPTION, 
    						JOptionPane.QUESTION_MESSAGE);
    				if (option == JOptionPane.YES_OPTION) {
    					boolean removed = false;
    					// This is turned off for the whole remote removal and turned back on at
    					// the end of this branch.
    					setCloseOpertion(false);
    					PublicationServiceProxy proxy = null;
    					try {
    						proxy = (PublicationServiceProxy)ServicesProxyFactory.getPublicationServiceProxy(psNode.getHost(), getPubPort(psNode.getPort()));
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
    						
    						// The subscription-dependency prompt above comes first, so the user
    						// may confirm it and still be stopped here.
    						if(pdNode.getRepGroup() == RepConstants.REPLICATION_GROUP.MMR){
    							MMRGroupNode mmrGroupNode = (MMRGroupNode)pdNode.getParent();
    							// An MMR publication is removed from here only when its group
    							// holds a single database node. With two or more, the method shows
    							// an error and returns without calling unpublish.
    							if(mmrGroupNode.getChildCount() > 1)
    							{
    								// The bar is hidden before the error, even though this branch
    								// never shows it.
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
    							removed = proxy.unpublish(pdNode.getDbMode(), pNode.getPubID(), true);
    							showProgressBar(false, "");
    						}
    					} catch(RemoteException re) {
    						showProgressBar(false, "");
    						// For a remote failure, a fixed message is shown and the exception
    						// text is not included.
    						JOptionPane.showMessageDialog(Main.this, Messages.getString("GE036"), Messages.getString("lb_error"), 
    								JOptionPane.ERROR_MESSAGE );
    					} catch (RepException re) {
    						showProgressBar(false, "");
    						String errorCode = re.getErrorCode();
    						// The error code is matched by prefix, so codes that extend these two
    						// keys take the same retry path.
    						if(errorCode.startsWith("publisher.publication_not_found") || errorCode.startsWith("publisher.table_with_no_attributes")) {
    							// The publication name is quoted and passed as the first format
    							// argument, and the server's message as the second.
    							MessageFormat mf = new MessageFormat(Messages.getString("publisher.remove_pub_confirmation_mssg"));
    							int reponse = JOptionPane.showConfirmDialog(Main.this, mf.format(new Object[]{"'" + pNode.getUserObject().toString() + "'", re.getMessage()}),
    									Messages.getString("menu_pub_remove"), JOptionPane.YES_NO_OPTION);
    							if (reponse == JOptionPane.YES_OPTION){
    								try {
    									showProgressBar(true, Messages.getString("repcli.removing_pub"));
    									// This second attempt runs only after a
    									// publication-not-found or table-with-no-attributes error
    									// and the user's consent. It passes false as the last
    									// argument where the first attempt passed true.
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
    					// removed is true only when an unpublish call returned true, so the tree
    					// keeps the node after any error, refusal or failed call.
    					if (removed) {
    						ReplicationTreeModel.getInstance().removeNodeFromParent(pNode);
    						// The removed node no longer has a path, so selection moves to its
    						// database node.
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
			// The port string is parsed here, and a non-numeric value throws
			// NumberFormatException.
			Integer iSubPort =new Integer( ssNode.getPort());
			int intSubPort =iSubPort.intValue();
	
			// A subscription snapshot is always requested as SMR, while the publication branch
			// below always uses MMR.
			new SnapshotSubscriptionForm (this, ssNode.getHost(),intSubPort, node.getSubID(), false,
				sdNode.getDbMode(), RepConstants.REPLICATION_GROUP.SMR).setVisible(true);
            }
            else if(o instanceof PublicationNode)
            {
    			PublicationNode node = (PublicationNode) o;

    			PublicationDatabaseNode sdNode = (PublicationDatabaseNode) node.getParent();
    			PublicationServerNode ssNode = (PublicationServerNode) sdNode.getParent().getParent();
    			// This cast assumes a publication's database node sits directly under an MMR group
    			// node. The group's getMDNNode supplies the last two snapshot arguments.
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
    		// The publication node's display text is passed where the SMR path passes a
    		// subscription ID.
    		new SynchronizeSubscriptionForm(this, pubHost, pubPort, node.toString(), pdNode.getDbMode(), RepConstants.REPLICATION_GROUP.MMR).setVisible(true);
    		replicationTree.setSelectionPath(new TreePath(node.getPath()));
    	}
    }

    private void doSynchronize() {
    	
		Object o = replicationTree.getLastSelectedPathComponent();
		if (o != null) {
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
			// The subscription node is reselected after the form closes.
			replicationTree.setSelectionPath(new TreePath(node.getPath()));
		}
			else if(o instanceof PublicationNode){
				PublicationNode node = (PublicationNode) o;

				PublicationDatabaseNode pdNode = (PublicationDatabaseNode) node.getParent();	
				// Only MMR publications can be synchronized here; any other publication selection
				// does nothing.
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
    					// Scheduling starts only if the publication server is known and answers
    					// for this publication. A null host, a remote failure or a RepException
    					// each end the action before the subscription server is contacted.
    					if (pubHost != null) {
    						try {
    							PublicationServiceProxy proxy = (PublicationServiceProxy) ServicesProxyFactory.getPublicationServiceProxy(pubHost, pubPort);
    							// The returned node is not used; the call is made only for the
    							// exceptions it can throw.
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
    						showProgressBar(true, Messages.getString("lb_check_schd_stats"));
    						SubscriptionServiceProxy proxy = (SubscriptionServiceProxy)ServicesProxyFactory.getSubscriptionServiceProxy(subHost,subPort);
    						showProgressBar(false, "");
    						boolean alreadyScheduled = proxy.isJobScheduled(subID);
    						if (alreadyScheduled) {
    							int option = JOptionPane.showConfirmDialog(Main.this, 
    									Messages.getString("ui.configure_job_confirmation"), 
    									Messages.getString("lb_config_schd"),
    									JOptionPane.YES_NO_OPTION, 
    									JOptionPane.QUESTION_MESSAGE);
    							// Declining to reconfigure an existing job ends the action without
    							// opening the wizard.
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
    					// The bar is hidden again here whatever path the try block took.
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
    					setCloseOpertion(false);
    					try {
    						showProgressBar(true, Messages.getString("lb_check_schd_stats"));
    						SubscriptionServiceProxy proxy = (SubscriptionServiceProxy)ServicesProxyFactory.getSubscriptionServiceProxy(subHost,subPort);
    						showProgressBar(false, "");
    						boolean alreadyScheduled = proxy.isJobScheduled(subID);
    						// When no job is scheduled, the user gets an error and nothing is
    						// removed.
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
    					// Close is enabled again after both success and error, but only on this
    					// subscription branch.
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




}
