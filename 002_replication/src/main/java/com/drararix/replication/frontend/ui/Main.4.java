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
import com.drararix.replication.nodes.ReplicationTreeNode;
import com.drararix.replication.nodes.SMRGroupNode;
import com.drararix.replication.nodes.SubscriptionDatabaseNode;
import com.drararix.replication.nodes.SubscriptionNode;
import com.drararix.replication.nodes.SubscriptionServerNode;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class Main extends JFrame implements ActionListener, Commands {

    /** User Interface Components Begin **/
    private JLabel lblMsg;
    private JProgressBar progressBar;

    private JTree replicationTree;
    /** User Interface Components End **/

	public void addPublicationDB()
	{
		ReplicationTreeNode node = (ReplicationTreeNode) replicationTree.getLastSelectedPathComponent();
		if (node != null && (node instanceof SMRGroupNode || node instanceof MMRGroupNode))
		{
			// Get the Publication Server details from the parent of the replication group node.
			PublicationServerNode serverNode = (PublicationServerNode) node.getParent();
			// The server must have passed authentication in loadPublicationDbs before any database
			// can be added under it.
			if (!serverNode.isAuthenticationPassed())
			{
				JOptionPane.showMessageDialog(this, Messages.getMessage("rep_server_auth_failed", new String[] { "Publication" }), Messages.getString("pubDBAdd_title"), JOptionPane.ERROR_MESSAGE);
				return;
			}
			String pubServerHost = serverNode.getHost();
			String pubServerPort = serverNode.getPort();
			// Mark whether primary DB is already added or not
			boolean isMDN = (node instanceof MMRGroupNode && node.getChildCount() == 0);
			long pubID = -1;
			// Setting CHANGESET Mode to TRIGGER default
			RepConstants.CHANGESET_LOG_MODE changesetLogMode = RepConstants.CHANGESET_LOG_MODE.TRIGGER;

			// Search primary DB and get the CHANGESET Mode
			if (!isMDN)
			{
				// Scans the group for its MDN to copy its changeset log mode and first publication
				// ID. If no MDN is found, pubID stays -1 and the mode stays TRIGGER.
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
							// Adding a further database to an MMR group is refused while its MDN
							// has no publication.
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
			// Selecting the server itself, rather than one of its replication groups, gets an
			// error asking for an SMR or MMR group.
			if (!(node instanceof SMRGroupNode) && !(node instanceof MMRGroupNode))
				JOptionPane.showMessageDialog(this, Messages.getString("pubDBAdd_label_add_mmr_smr"), Messages.getString("pubDBAdd_title"), JOptionPane.ERROR_MESSAGE);
		}
	}

	public void updatePublicationDB()
	{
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
				// Tree layout is server, then replication group, then database, then publication,
				// so a database's grandparent is its server.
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
		if (node != null)
		{
			PublicationDatabaseNode dbNode = null;
			if (node instanceof PublicationServerNode)
			{
				PublicationServerNode pubNode = (PublicationServerNode) node;
				PublicationDatabaseNode tempDbNode = null;
				for (Enumeration e = pubNode.children(); e.hasMoreElements();)
				{
					tempDbNode = (PublicationDatabaseNode) e.nextElement();
					// pubDBId is unboxed for the comparison, so it must not be null when a server
					// node is passed.
					if (tempDbNode.getPubDBId() == pubDBId.longValue())
					{
						dbNode = tempDbNode;
						break;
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

				// Refresh the node's own state first, then reload so the tree redraws it and its
				// subtree.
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
			if (dbNode.getParent() instanceof MMRGroupNode)
				repGroup = RepConstants.REPLICATION_GROUP.MMR;
			PublicationNode pubNode;
			boolean isTransactionalPublication = false;
			if (repGroup == RepConstants.REPLICATION_GROUP.SMR)
			{
				try
				{
					PublicationServiceProxy proxy = ServicesProxyFactory.getPublicationServiceProxy(host, Integer.parseInt(port));
					String[][] list = proxy.getPublicationList(dbNode.getPubDBId(), false);
					if (list != null && list.length != 0)
					{
						for (i = 0; i < list.length; i++)
						{
							// Column 3 of each row holds the publication ID. It is parsed as an
							// int, so an ID outside int range throws NumberFormatException.
							long pubID = Integer.parseInt(list[i][3]);
							pubNode = proxy.getPublicationNode(pubID);

							// One transactional ("T") publication is enough to allow the
							// preference form. An empty or null list stops here with its own
							// error.
							if (pubNode.getRepType().equalsIgnoreCase("T"))
							{
								isTransactionalPublication = true;
								break;
							}
						}
					}
					else
					{
						JOptionPane.showMessageDialog(this, Messages.getString("error_no_pub_job_schedule"), Messages.getString("lb_error"), JOptionPane.ERROR_MESSAGE);
						return;
					}
				}
				catch (RemoteException re)
				{
					// After a remote failure the flag stays false, so the snapshot-only error
					// below is also shown.
					JOptionPane.showMessageDialog(this, Messages.getMessage("general.remote_server_conn_fail_reason", new String[] { re.getMessage() }), Messages.getString("lb_error"), JOptionPane.ERROR_MESSAGE);
				}
				catch (RepException ex)
				{
					JOptionPane.showMessageDialog(this, Messages.getMessage("general.remote_server_conn_fail_reason", new String[] { ex.getMessage() }), Messages.getString("lb_error"), JOptionPane.ERROR_MESSAGE);
				}
			}
			else
			{
				// MMR groups are treated as transactional without asking the server.
				isTransactionalPublication = true; //MMR only transactional.
			}
			if (!isTransactionalPublication)
			{
				JOptionPane.showMessageDialog(this, Messages.getString("error_snapshot_only_pub_job_schedule"), Messages.getString("lb_error"), JOptionPane.ERROR_MESSAGE);
			}
			else
			{
				// The form receives the database mode and the replication group, which is MMR only
				// when the database sits under an MMR group node.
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
				// Subscription databases sit directly under their server, with no group level.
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
					// IDs are compared by value with equals, not by Long identity.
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
		if (node != null && (node instanceof SMRGroupNode || node instanceof MMRGroupNode))
		{
			ReplicationTreeModel model = ReplicationTreeModel.getInstance();
			// The new database is appended under whatever group node is selected now. The
			// selection must still be the group the add dialog was opened from.
			model.insertNodeInto(pdNode, node, node.getChildCount());

			replicationTree.expandPath(new TreePath(pdNode.getPath()));
		}
	}

	@Override
	public void addSubDatabaseNode(SubscriptionDatabaseNode sdNode)
	{
		// The new database is appended under the currently selected subscription server only.
		ReplicationTreeNode node = (ReplicationTreeNode) replicationTree.getLastSelectedPathComponent();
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
			PublicationServerNode psNode = (PublicationServerNode) node.getParent().getParent();
			pNode.setPubSvrHost(psNode.getHost());
			// The node stores the port as an int, parsed from the server node's string port.
			pNode.setPubSvrPort(Integer.parseInt(psNode.getPort()));
                        ReplicationTreeModel model = ReplicationTreeModel.getInstance();
                        model.insertNodeInto(pNode, node, node.getChildCount());

			replicationTree.expandPath(new TreePath(pNode.getPath()));
                }
        }

	@Override
	public void addPublicationNode(PublicationNode pNode, ReplicationTreeNode node)
	{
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
			// The subscription server is the database node's direct parent.
			SubscriptionServerNode ssNode = (SubscriptionServerNode) node.getParent();
			sNode.setSubSvrHost(ssNode.getHost());
			sNode.setSubSvrPort(Integer.parseInt(ssNode.getPort()));
                        ReplicationTreeModel model = ReplicationTreeModel.getInstance();
                        model.insertNodeInto(sNode, node, node.getChildCount());

			replicationTree.expandPath(new TreePath(sNode.getPath()));
                }
        }



	/**
	 * Parses the management port string. A non-numeric value throws NumberFormatException.
	 */
	private int getPubPort(String mgmtPort)
	{
		int port = Integer.valueOf(mgmtPort).intValue();
		return port;
	}

	private int getSubPort(String mgmtPort)
	{
		int port = Integer.valueOf(mgmtPort).intValue();
		return port;
	}


	@Override
	public void showServerDetails()
	{
	}

	private void showProgressBar(boolean show, String message)
	{
		// One flag both shows the bar and starts its indeterminate animation, so hiding it also
		// stops the animation. A null message clears the label.
		progressBar.setVisible(show);
		progressBar.setIndeterminate(show);
		lblMsg.setText((message != null) ? message : "");
	}

	@Override
	public void loadPublicationDbs(String host, String port)
	{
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
					ReplicationTreeNode repGroupNode = (ReplicationTreeNode) node.getChildAt(i);
					// Any child that is not an SMR group is cast to MMRGroupNode. Publication
					// server children are expected to be replication group nodes only.
					if (repGroupNode instanceof SMRGroupNode)
						smrGroupNode = (SMRGroupNode) repGroupNode;
					else
						mmrGroupNode = (MMRGroupNode) repGroupNode;

					// Always removes index 0, because each removal shifts the remaining children
					// down. The outer loop only removes grandchildren, so its index over group
					// nodes stays valid.
					while (repGroupNode.getChildCount() > 0)
						ReplicationTreeModel.getInstance().removeNodeFromParent((PublicationDatabaseNode) repGroupNode.getChildAt(0));
				}

				// Throws NumberFormatException on a non-numeric port. That exception is not caught
				// here.
				Integer iPort = new Integer(port);
				int intPort = iPort.intValue();
				PublicationServiceProxy proxy = ServicesProxyFactory.getPublicationServiceProxy(host, intPort);

				/* Set authentication passed parameter */
				boolean authenticated = false;
				try
				{
					// The node's authentication flag is set only when authenticate returns. On a
					// RepException the node keeps its previous flag, and no databases are loaded.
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
								// Each database goes under the SMR or MMR group node recorded by
								// the removal loop above, and is appended as that group's last
								// child. This relies on the server having a child group node for
								// every group the proxy reports.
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

			// This runs even after a RemoteException, so the server node is reselected with its
			// database children already removed.
			replicationTree.setSelectionPath(new TreePath(node.getPath()));
			setPublicationServiceNodeRelatedUIObjects(node);
			// Selecting a publication server disables every subscription action.
			// loadSubscriptionDbs does the reverse.
			setAllSubscriptionRelatedItemsEnabled(false);
			loadTabsForPublicationServiceNode();
		}
	}


	@Override
	public void loadSubscriptionDbs(String host, String port)
	{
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
					// Null entries in the returned array are skipped.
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
                        // An MMR database may hold only one publication.
                        if (repGroup == RepConstants.REPLICATION_GROUP.MMR && pubDBNode.getChildCount()> 0){
                                JOptionPane.showMessageDialog(this, Messages.getString("mmr_multiple_pubs_not_supported"), "Create Publication", JOptionPane.WARNING_MESSAGE);
                                return;
                        }
			CreatePublicationForm createPubForm = new CreatePublicationForm(this,pubSvrNode.getHost(),
                                          Integer.parseInt(pubSvrNode.getPort()),
                                          Long.valueOf(pubDBNode.getPubDBId()),pubDBNode.getDbMode(),
                                          (RepConstants.REPLICATION_GROUP)repGroupNode.getUserObject());

			createPubForm.setVisible(true); 
			
		}

	}

}
