package com.drararix.replication.frontend.ui;
import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.common.ConnectionFailureException;
import com.drararix.replication.common.Messages;
import com.drararix.replication.common.RepException;
import com.drararix.replication.frontend.proxy.PublicationServiceProxy;
import com.drararix.replication.frontend.proxy.ServicesProxyFactory;
import com.drararix.replication.nodes.MMRGroupNode;
import com.drararix.replication.nodes.PublicationDatabaseNode;
import com.drararix.replication.nodes.PublicationNode;
import com.drararix.replication.nodes.PublicationServerNode;
import com.drararix.replication.nodes.ReplicationTreeModel;
import com.drararix.replication.nodes.ReplicationTreeNode;
import com.drararix.replication.nodes.TableNode;
import com.drararix.replication.utility.EDBOptionPaneControl;
import com.drararix.replication.utility.ModifiedPublishedTable;
import com.drararix.replication.utility.PublicationInformation;
import com.drararix.replication.utility.SwingWorkerThread;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Enumeration;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

public class Main extends JFrame implements
	ActionListener, Commands{

	private JTable firstPanelTable;

	private JTree replicationTree;
	
	private JMenuItem updateFilterClause;
	
	private JMenuItem validatePublication;
	/**
	 * Opens the filter clause dialog for the selected published table.
	 * @param onlyViewing true to open the dialog read-only
	 */
	private void updatePublishedTableFilterClause(boolean onlyViewing) 
	{
		// Nothing opens unless a table node is selected.
		ReplicationTreeNode o = (ReplicationTreeNode) replicationTree.getLastSelectedPathComponent();
		if (o != null && o instanceof TableNode)
		{
			// The selected table sits three levels below the group node, so an MMRGroupNode there
			// marks a multi-master table. The filter clause value is then in row 6 of the details
			// table instead of row 4.
			boolean isMMR = o.getParent().getParent().getParent() instanceof MMRGroupNode;
			int index = isMMR ? 6 : 4;
			new UpdateTableFilterClauseDialog(this, (TableNode) o, 
					               firstPanelTable.getModel().getValueAt(index,
										firstPanelTable.getColumnModel().getColumnIndex(Messages.getString("lb_val"))), 
					               onlyViewing).setVisible(true);
		}
	}
	
	/**
	 * Clears the filter clause of the selected published table on the publication server, after
	 * checking that one is set.
	 */
	private void removePublishedTableFilterClause() 
	{
		// All work, including every dialog, runs in doNonUILogic; doUIUpdateLogic is left empty.
		SwingWorkerThread swt = new SwingWorkerThread(this) {
			protected void doNonUILogic() throws RuntimeException {
				ReplicationTreeNode o = (ReplicationTreeNode) replicationTree.getLastSelectedPathComponent();
				String filterClause = null;
				if (o != null && o instanceof TableNode)
				{
					if (firstPanelTable.getModel().getValueAt(4,
							firstPanelTable.getColumnModel().getColumnIndex(Messages.getString("lb_val"))) != null)
						filterClause = firstPanelTable.getModel().getValueAt(4,
							firstPanelTable.getColumnModel().getColumnIndex(Messages.getString("lb_val"))).toString();
					// A null, empty or whitespace-only clause counts as no filter. The user is
					// told so and nothing is sent to the server.
					if (filterClause == null || filterClause.trim().equals(""))
					{
						JOptionPane
						   .showMessageDialog(Main.this,
								   Messages.getString("err_filter_clause_not_defined"), 
							       Messages.getString("pop_menu_pub_remove_filter"), JOptionPane.INFORMATION_MESSAGE);
						return;
					}
					
					// The tree shape assumed here is table, then publication, then publication
					// database.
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
						// Sending an empty string as the new clause is what removes the filter on
						// the server.
						ServicesProxyFactory.getPublicationServiceProxy(pubHost, pubPort).updateFilterClause(dbMode,
								pubId, pubDBId, schemaName, tableName, "");
						// The displayed clause is cleared only after the server call returned
						// without an exception.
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

	/**
	 * Writes the clause into row 4 of the value column, the row that removal reads.
	 */
	public void refreshPublishedTableFilterClauseInfo(
			String newFilterCluase) {
		firstPanelTable.getModel().setValueAt(newFilterCluase, 4, 
				firstPanelTable.getColumnModel().getColumnIndex(Messages.getString("lb_val")));
	}
	
	/**
	 * @return the subscription count shown for the publication, or -1 if none is shown
	 */
	private int getPublicationSubCount()
	{
		// Row 2 of the value column holds the subscription count. Non-numeric text there makes
		// parseInt throw NumberFormatException.
		Object subCount = firstPanelTable.getModel().getValueAt(2,
				firstPanelTable.getColumnModel().getColumnIndex(Messages.getString("lb_val")));
		if (subCount != null)
		{
			return Integer.parseInt(subCount.toString());
		}
		return -1; 
	}
	
	/**
	 * Opens the dialog for adding tables to the selected publication.
	 */
	private void addTablesIntoPublication() 
	{
		ReplicationTreeNode o = (ReplicationTreeNode) replicationTree.getLastSelectedPathComponent();
		if (o != null)
		{
			// The selection must be a PublicationNode, because the cast is not guarded.
			new AddTablesIntoPublicationDialog(Main.this, (PublicationNode) o).setVisible(true);
		}
	}

	/**
	 * Opens the dialog for removing tables from the selected publication.
	 */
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
		// A null new node leaves the tree and the selection unchanged.
		if (newPubNode != null)
		{
			ReplicationTreeModel model = ReplicationTreeModel.getInstance();
			PublicationDatabaseNode pubDBNode 
					= (PublicationDatabaseNode) oldPubNode.getParent();
			// The index must be read before the old node is removed, because removing it shifts
			// the later siblings. For example, an old node at position 2 is replaced by a new node
			// inserted at position 2.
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
					// A publication database node sits under a group node, which sits under the
					// server node.
					PublicationServerNode psNode = (PublicationServerNode) pubDBNode.getParent().getParent();
					Long pubDBID 	= pubDBNode.getPubDBId();
					String pubHost 	= psNode.getHost();
					// The server node keeps its port as text; a non-numeric value throws
					// NumberFormatException here.
					int pubPort 	= Integer.parseInt(psNode.getPort());
					boolean isMMR = pubDBNode.getParent() instanceof MMRGroupNode;
					String confirmationMessage = Messages.getString(
									pubDBNode.isLicenseValid() 
									? "publisher.remove_valid_db_conn_conf_mssg"
									: "publisher.remove_invalid_db_conn_conf_mssg");
					PublicationServiceProxy proxy = null;
					
					try 
                    {
                    	proxy = ServicesProxyFactory.
							getPublicationServiceProxy(pubHost, pubPort);
                    	
                    	// The proxy is obtained before asking, so an unreachable publication
                    	// server is reported without a confirmation prompt.
                    	int option = JOptionPane.showConfirmDialog(Main.this, confirmationMessage
							    , Messages.getString("lb_rem_pub_db")
							    , JOptionPane.YES_NO_OPTION
							    , JOptionPane.QUESTION_MESSAGE);

                    	if (option == JOptionPane.YES_OPTION)
                    	{
                    		// The final true asks the server to remove the publication database
                    		// together with its clean-up. The retry below passes false, which
                    		// removes it without clean-up when the target node cannot be reached.
                    		boolean removed = proxy.removePubDB(pubDBNode.getDbMode(), pubDBID
                    						    , pubDBNode.isLicenseValid()
                    						    , isMMR ? RepConstants.REPLICATION_GROUP.MMR : RepConstants.REPLICATION_GROUP.SMR
                    							, true);
                    		// The tree node is removed only when the server reports success, so
                    		// the tree keeps matching the server.
                    		if (removed)
                    		{
                    			ReplicationTreeModel.getInstance().removeNodeFromParent(pubDBNode);
                    			// Selection moves to the server node so it no longer refers to the
                    			// removed node.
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
                    	// Only a connection failure offers the user a second removal without
                    	// clean-up. Any other RepException just reports its reason.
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
	                    			// This reuses the proxy obtained in the try above, so it
	                    			// depends on that lookup having succeeded before the
	                    			// connection failure was raised.
	                    			boolean removed = proxy.removePubDB(pubDBNode.getDbMode(), pubDBID
	                    							, pubDBNode.isLicenseValid()
	                    							, isMMR ? RepConstants.REPLICATION_GROUP.MMR : RepConstants.REPLICATION_GROUP.SMR, false);
	                    			if (removed)
	                    			{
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
	
	/**
	 * After confirmation, removes shadow table history for the selected publication on its
	 * publication server.
	 */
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
							// The progress bar is switched on only around the remote call. Each
							// handled outcome below switches it off before showing its dialog.
							Main.this.enableProgressBar(true);
							// MMR publications clear shadow history for the whole publication
							// database. Other publications clear it only for their own publication
							// ID.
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
							// For a missing publication the server's own message is shown; any
							// other error gets the generic failure text.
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
		// A database with no publications only informs the user, and only when showMessage is
		// true.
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
		while(e.hasMoreElements())
		{
			pubNode = (PublicationNode) e.nextElement();
			// Only publications whose rep type is "t" (any case) are sent for schema validation.
			// All others are collected by name and reported as not applicable.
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
				// A single remote call returns the schema status of every "t" publication under
				// this database.
				ArrayList publicationsStatus = proxy.getAllPublicationsTablesSchemaStatus(dbNode.getDbMode(),
						publications.toArray(), dbNode.getRepGroup()).getPublicaionsInformation();
				for (int j = 0; j < publicationsStatus.size(); j++)
				{
					status = (PublicationInformation) publicationsStatus.get(j);
					if (status.isPublishedTablesSchemaChanged())
					{
						isPublishedTablesSchemaModified = true;
						// This builds one line per changed publication, appended to the dialog
						// text. Changed publications A and B give "Publication: A\nPublication:
						// B\n".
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
								// The changed table IDs go only to standard output as element 0
								// "." element 1. The dialog lists publication names only.
								System.out.println("Table name: " + publishedTable[0] + "." + publishedTable[1]);
							}
						}
						System.out.println("-----\n");
					}
				}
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
			catch (Exception e1) 
			{}
		}
		// This dialog appears whenever non-"t" publications exist, even when showMessage is false.
		if (repTypePublicationsNameList.size() > 0)
		{
			StringBuffer repTypePublicationsNameBuffer = new StringBuffer(); 
			// The first name gets no leading newline. Names A and B become "-  A\n-  B".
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
	
	/**
	 * Validates the selected publication's tables. Publications whose rep type is not "t" only get
	 * a not-applicable notice.
	 */
	private void validatePublication()
	{
		SwingWorkerThread swt = new SwingWorkerThread(this) {
			protected void doNonUILogic() throws RuntimeException {
				Object o = replicationTree.getLastSelectedPathComponent();
				if (o != null && o instanceof PublicationNode)
				{
					PublicationNode pubNode = (PublicationNode) o;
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

	/**
	 * Asks the publication server whether any published table of this publication has a changed
	 * schema. With showMessage false, only server errors produce a dialog.
	 */
	private void validatePublicationTables(PublicationNode pubNode, boolean showMessage)
	{
		// A null node returns without any message.
		if (pubNode == null)
			return;
		PublicationInformation status = null;
		try 
		{
			pubNode.getUserObject().toString();
			String host = pubNode.getPubSvrHost();
			int port = pubNode.getPubSvrPort();
			status = ServicesProxyFactory.getPublicationServiceProxy(host, port)
								.getPublicationTablesSchemaStatus(pubNode.getDbMode(), pubNode.getPubID(),
										((PublicationDatabaseNode) pubNode.getParent()).getRepGroup());
			if (status.isPublishedTablesSchemaChanged())
			{
				ArrayList modifiedTableList = status.getModifiedPublishedTables();
				// Lists each changed table by its schema-qualified name, one per line, below the
				// dialog header.
				StringBuffer tablesName = new StringBuffer();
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
			// A RepException is shown even when showMessage is false. A RemoteException above and
			// any other exception below end the check silently.
			JOptionPane
		       .showMessageDialog(Main.this,
		    		   Messages.getMessage("pub_config_not_available_reason", new String[]{re.getMessage()}),
						  Messages.getString("lb_error"), JOptionPane.ERROR_MESSAGE);
		}
		catch (Exception e)
		{}
	}
	
}
