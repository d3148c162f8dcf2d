package com.drararix.replication.frontend.console;

import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.common.Messages;
import com.drararix.replication.common.RepException;
import com.drararix.replication.frontend.proxy.PublicationServiceProxy;
import com.drararix.replication.frontend.ui.RemoteSnapshotCallbackImpl;
import com.drararix.replication.nodes.PublicationDatabaseNode;
import com.drararix.replication.nodes.PublicationNode;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * PublicationDelegate delegates console commands to the PublicationService.
 */
public final class PublicationDelegate
{
	/**
	 * Prints the controller database id.
	 * 
	 * @param repSvrFile
	 */
	public static void printControllerDBId(String repSvrFile)
	{
		RepSvrInfo info = Commons.getServerFileContents(repSvrFile, true);

		checkPublicationServiceAvailability(info);

		PublicationServiceProxy proxy = null;

		try
		{
			proxy = authenticatePubService(info);
			Long controllerDBId = proxy.readControllerDBId();
			
			// Only a positive id counts as a controller. Both branches end the JVM, so the return
			// at the end is never reached from this try block.
			if(controllerDBId>0)
			{
				System.out.println(controllerDBId);
				// An exit code of 0 is reported only when a positive controller id was printed.
				System.exit(0);
			}
			else
			{
				System.err.println(Messages.getString("repcli.print_no_controller_found"));
				System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
			}
		}
		catch (RemoteException ex)
		{
			System.err.println("Error: Remote Exception:" + ex.getMessage());
			System.exit(ERROR_CODES.REMOTE_EXCEPTION.getCode());
		}
		catch (RepException ex)
		{
			System.err.println("Error: " + ex.getMessage());
			System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
		}

		return;
	}
	
	public static void getPublishedTableConflictResolutionStrategies(String repsvrfile,String pubName, 
			String tableName)
	{
		RepSvrInfo info = Commons.getServerFileContents(repsvrfile,true);

		checkPublicationServiceAvailability(info);
		
		PublicationServiceProxy proxy = null;

		try
		{
			proxy = authenticatePubService(info);
			long pubID = proxy.getPublicationId(pubName);
			
			PublicationNode node = proxy.getPublicationNode(pubID);
			
			// Exiting here means node is never dereferenced while null in the call below.
			if(node == null)
			{
				System.err.println("Error: Publication data not available.");
				System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
			}
			
			String [] conflictResolution = proxy.getPublishedTableConflictResolutionStrategies(node.getDbMode(), node.getPubID(), tableName);
				
			// The strategies array is read at index 0 for the primary option and index 1 for the
			// backup option, so it must hold at least two entries.
			System.out.println(Messages.getString("repcli.conf_res_option") + "[ " + conflictResolution[0] + " ]");
			System.out.println(Messages.getString("repcli.backup_conf_res_option") + "[ " + conflictResolution[1] + " ]");
		}
		catch (RemoteException ex)
		{
			System.err.println("Error: Remote Exception:" + ex.getMessage());
			System.exit(ERROR_CODES.REMOTE_EXCEPTION.getCode());
		}
		catch (RepException ex)
		{
			System.err.println("Error: " + ex.getMessage());
			System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
		}
	}
	
	public static void doMMRInitialSnapshot(String repsvrfile,long pubHostDBId,boolean suppressVersionInfo,boolean verboseSnapshotOutput)
	{
		RepSvrInfo info = Commons.getServerFileContents(repsvrfile,true);
		String pubName = null;
		
		checkPublicationServiceAvailability(info);
		
		PublicationServiceProxy proxy = null;
		
		try
		{
			proxy = authenticatePubService(info);
			
			PublicationDatabaseNode [] pubDBNodes = proxy.getPublicationDatabaseNodes();
			for(int i = 0;i<pubDBNodes.length;i++)
			{
				PublicationDatabaseNode pubDBNode = pubDBNodes[i];
			
				// Only MMR nodes flagged as MDN are searched for a publication name.
				if(pubDBNode.getRepGroup() == RepConstants.REPLICATION_GROUP.MMR && pubDBNode.isMDN())
				{
					long publicationDBID = pubDBNode.getPubDBId();
					
					//the publication name is the third field of each row
					String[][] data = proxy.getPublicationList(publicationDBID, false);
					
					// A null list is skipped silently, but an empty list exits with "No
					// publications found."
					if(data != null)
					{
						if(data.length > 0)
						{	
							// Each matching row overwrites pubName, so the snapshot uses the third
							// field of the last row of the last MMR MDN node found.
							for(int j = 0;j < data.length; j++)
							{
								String[] subdata = data[j];
								
								// A row with fewer than three fields ends the program, because the
								// name is read from index 2.
								if(subdata != null && subdata.length >= 3)
								{
									pubName = subdata[2];
								}
								else
								{
									System.err.println("Error: Invalid publication data obtained.");
									
									System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
								}
							}
						}
						else
						{
							System.err.println("Error: No publications found.");
							System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
						}
					}
				}			
			}			
			
			// If no MMR MDN node exists, or its publication list is null, pubName stays null and
			// the method returns without output or an exit code.
			if(pubName != null)
			{
				doMMRSnapshot(repsvrfile,pubName,pubHostDBId,suppressVersionInfo,verboseSnapshotOutput);
			}
		}
		catch (RemoteException ex)
		{
			System.err.println("Error: Remote Exception:" + ex.getMessage());
			System.exit(ERROR_CODES.REMOTE_EXCEPTION.getCode());
		}
		catch (RepException ex)
		{
			System.err.println("Error: " + ex.getMessage());
			System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
		}		
	}
	
	public static void replicateDDL(String repsvrfile,String pubName,String tableName,String scriptFilePath)
	{
		RepSvrInfo info = Commons.getServerFileContents(repsvrfile,true);

		checkPublicationServiceAvailability(info);
		
		PublicationServiceProxy proxy = null;

		RandomAccessFile reader = null;
		try
		{
			File file = new File(scriptFilePath);

			StringBuilder ddlSql = new StringBuilder();
			String sql = null;
			if(!file.exists())
			{
				System.err.println("Script file does not exist.");
				System.exit(ERROR_CODES.IO_ERROR.getCode());
			}

			reader = new RandomAccessFile(file, "r");

			// RandomAccessFile.readLine turns each byte into one char rather than decoding a
			// charset. Lines are rejoined with the platform separator, and the last line also gets
			// one.
			while((sql = reader.readLine()) != null)
			{
				ddlSql.append(sql);
				ddlSql.append(System.getProperty("line.separator"));
			}

			// The file is closed here before any remote call. The close in the finally block is
			// then a second close, which has no further effect on a closed stream.
			reader.close();

			// Authentication comes after the script is read, so a missing or unreadable file exits
			// before the server is contacted.
			proxy = authenticatePubService(info);

			long pubID = proxy.getPublicationId(pubName);

			PublicationNode node = proxy.getPublicationNode(pubID);
			
			PublicationDatabaseNode[] pubDBNodes = proxy.getPublicationDatabaseNodes();
			for(PublicationDatabaseNode pubDBNode : pubDBNodes)
			{
				// Oracle and SQL Server publication databases are rejected before
				// replicateDDLChanges is called. Any match exits with FEATURE_NOT_SUPPORTED.
				if(node.getPublicationDBId().equals(pubDBNode.getPubDBId()) 
						&& (pubDBNode.getDbMode() == RepConstants.DATABASE_TYPE.SQLSERVER.getInt() 
						|| pubDBNode.getDbMode() == RepConstants.DATABASE_TYPE.ORACLE.getInt()))
				{
					System.err.println("Error: The replicateDDL command is not supported for Oracle and SQL Server Publication database.");
					System.exit(ERROR_CODES.FEATURE_NOT_SUPPORTED.getCode());
				}
			}		

			proxy.replicateDDLChanges(node.getDbMode(), pubName, tableName, ddlSql.toString());

			System.out.println("DDL changes successfully replicated to all database nodes.");
		}
		catch (RemoteException ex)
		{
			System.err.println("Error: Remote Exception:" + ex.getMessage());
			System.exit(ERROR_CODES.REMOTE_EXCEPTION.getCode());
		}
		catch (IOException | RepException ex)
		{
			System.err.println("Error: " + ex.getMessage());
			// A RepException maps to VALIDATION_ERROR and an IOException maps to GENERAL_ERROR.
			if(ex instanceof RepException)
			{
				System.exit(ERROR_CODES.VALIDATION_ERROR.getCode());
			}
			else
				System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
		}
		finally
		{
			if(reader != null)
			{
				try
				{
					reader.close();
				} catch (IOException ex) 
				{
					Logger.getLogger(PublicationDelegate.class.getName()).log(Level.SEVERE, null, ex);
				}
			}
		}
	}
	
	public static void registerReplicationServerKey(String repsvrfile,String keyFilePath)
	{
		RepSvrInfo info = Commons.getServerFileContents(repsvrfile,true);

		checkPublicationServiceAvailability(info);

		PublicationServiceProxy proxy = null;

		RandomAccessFile reader = null;
		try
		{
			File file = new File(keyFilePath);

			String licenseKey = null;
			if(!file.exists())
			{
				System.err.println("Product key file " + keyFilePath + " does not exist.");
				System.exit(ERROR_CODES.IO_ERROR.getCode());
			}

			reader = new RandomAccessFile(file, "r");

			// The first non-blank line is taken and trimmed. If every line is blank, the loop ends
			// with licenseKey null, and the check below exits with IO_ERROR.
			while((licenseKey = reader.readLine()) != null)
			{
				if(!licenseKey.trim().isEmpty())
				{
					licenseKey = licenseKey.trim();
					break;
				}
			}

			reader.close();
			
			if(licenseKey == null || licenseKey.isEmpty())
			{
				System.err.println("No product key found in the file " + keyFilePath + ".");
				System.exit(ERROR_CODES.IO_ERROR.getCode());
			}

			proxy = authenticatePubService(info);

			System.out.println("Registering xDB Replication Server product key...");
			// The key is sent only after it has been read and checked as non-empty, and an invalid
			// key exits with GENERAL_ERROR.
			boolean validated = proxy.validateLicenseKey(licenseKey, true);
			
			if(validated)
				System.out.println("Product key registered successfully.\n");
			else
			{
				System.err.println("Product key is invalid.\n");
				System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
			}
				
		}
		catch (RemoteException ex)
		{
			System.err.println("Error: Remote Exception:" + ex.getMessage());
			System.exit(ERROR_CODES.REMOTE_EXCEPTION.getCode());
		}
		catch (IOException|NumberFormatException| RepException ex)
		{
			System.err.println("Error: " + ex.getMessage());
			System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
		}
		finally
		{
			if(reader != null)
			{
				try
				{
					reader.close();
				} catch (IOException ex) 
				{
					Logger.getLogger(PublicationDelegate.class.getName()).log(Level.SEVERE, null, ex);
				}
			}
		}
		
	}
	
	/**
	 * Prints the current MDN database id.
	 * 
	 * @param repsvrfile
	 */
	public static void printMDNDBId(String repsvrfile)
	{
		RepSvrInfo info = Commons.getServerFileContents(repsvrfile, true);

		checkPublicationServiceAvailability(info);

		PublicationServiceProxy proxy = null;

		try
		{
			proxy = authenticatePubService(info);
			long mdnDBId = proxy.readMDNDBId();
			
			// Only a positive id counts as an MDN. On success this method returns normally instead
			// of calling System.exit(0).
			if(mdnDBId>0)
			{
				System.out.println(mdnDBId);
			}
			else
			{
				System.err.println(Messages.getString("repcli.print_no_mdn_found"));
				System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
			}
		}
		catch (RemoteException ex)
		{
			System.err.println("Error: Remote Exception:" + ex.getMessage());
			System.exit(ERROR_CODES.REMOTE_EXCEPTION.getCode());
		}
		catch (RepException ex)
		{
			System.err.println("Error: " + ex.getMessage());
			System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
		}

		return;
	}

	public static void doMMRSnapshot(String repsvrfile,String pubName,long pubHostDBId,boolean suppressVersionInfo,boolean verboseSnapshotOutput)
	{
		RepSvrInfo info = Commons.getServerFileContents(repsvrfile,true);
		boolean isValidPubHostID = false;

		checkPublicationServiceAvailability(info);
		PublicationServiceProxy proxy = null;

		try
		{
			proxy = authenticatePubService(info);

			long pubID = proxy.getPublicationId(pubName);
			
			PublicationNode node = proxy.getPublicationNode(pubID);
			
			if(node == null)
			{
				System.err.println("Error: Publication data not available.");
				System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
			}
			
			PublicationDatabaseNode [] pubDBNodes = proxy.getPublicationDatabaseNodes();
			int targetDBMode = node.getDbMode();
			for(int i = 0;i<pubDBNodes.length;i++)
			{
				PublicationDatabaseNode pubDBNode = pubDBNodes[i];
				// The host id must name an existing non-MDN publication database. The snapshot
				// target mode defaults to the publication's mode and is replaced by that host's
				// mode when it is found.
				if(pubDBNode.getPubDBId() == pubHostDBId)				
				{
					if(pubDBNode.isMDN())
					{	
						System.err.println(Messages.getString("repcli.mmr_mdn_db_id_snapshot"));
						System.exit(ERROR_CODES.INVALID_COMMAND.getCode());						
					}
					
					isValidPubHostID = true;	
					targetDBMode = pubDBNode.getDbMode();
					break;
				}
			}
			
			if(!isValidPubHostID)
			{
				System.err.println(Messages.getString("repcli.mmr_non_existent_pub_host_db_id"));
				System.exit(ERROR_CODES.INVALID_COMMAND.getCode());				
			}				

			// A snapshot callback is passed only when verbose output is requested; otherwise null
			// is sent.
			boolean success = proxy.takeMMRSnapShot(node.getDbMode(),pubName,node.getPubID(),pubHostDBId,
													node.getPublicationDBId(),verboseSnapshotOutput?
													new RemoteSnapshotCallbackImpl():null,null,suppressVersionInfo,targetDBMode);
			
			if(success)
			{
				System.out.println(Messages.getString("repcli.snapshot_success"));
				// Success exits with code 0, and a false result from takeMMRSnapShot exits with
				// GENERAL_ERROR.
				System.exit(0);
			}
			else
			{
				System.err.println("Error: Snapshot failed.");
				System.exit(ERROR_CODES.GENERAL_ERROR.getCode());				
			}
		}
		catch (RemoteException ex)
		{
			System.err.println("Error: Remote Exception:" + ex.getMessage());
			System.exit(ERROR_CODES.REMOTE_EXCEPTION.getCode());
		}
		catch (RepException ex)
		{
			System.err.println("Error: " + ex.getMessage());
			System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
		}		
	}

	/**
	 * This returns true when no entry is SUCCESS, including for an empty array.
	 */
	private static boolean isAllSyncFailed(RepConstants.REPLICATION_STATUS[] repStatus)
	{
		boolean allFailed = true;
		for(int i=0;i<repStatus.length;i++)
		{
			if(repStatus[i] == RepConstants.REPLICATION_STATUS.SUCCESS)
			{
				allFailed = false;
				break;
			}
		}
		
		return allFailed;
	}
	
	public static void doMMRSynchronize(String repsvrfile, String pubName)
	{
		RepSvrInfo info = Commons.getServerFileContents(repsvrfile,true);

		checkPublicationServiceAvailability(info);
		
		PublicationServiceProxy proxy = null;
		try
		{
			proxy = authenticatePubService(info);

			long pubID = proxy.getPublicationId(pubName);
			
			PublicationNode node = proxy.getPublicationNode(pubID);
			
			if(node == null)
			{
				System.err.println("Error: Publication data not available.");
				System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
			}
			
			// A result of 1 from printPubDBIds is treated as a single publication database, and
			// the command exits before the MMR node count is taken.
			if(printPubDBIds(repsvrfile,false) == 1/*single pub db node*/)
			{
				System.err.println(Messages.getString("repcli.mmr_sync_need_multiple_nodes"));
				System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
			}
			
			PublicationDatabaseNode[] pubDBNodes = proxy.getPublicationDatabaseNodes();
			
			int mmrNodeCount = 0;

            for (int i = 0; i < pubDBNodes.length; i++)
			{
				PublicationDatabaseNode pubDBNode = pubDBNodes[i];
				if(pubDBNode.getRepGroup() == RepConstants.REPLICATION_GROUP.MMR)
				{
					mmrNodeCount++;
				}
			}
			
			// At least two MMR-group nodes are required. Nodes in other replication groups are not
			// counted.
			if(mmrNodeCount<=1)
			{
				System.err.println(Messages.getString("repcli.mmr_sync_need_multiple_nodes"));
				System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
			}
			
			RepConstants.REPLICATION_STATUS[] repStatus = proxy.synchronize(node.getDbMode(), pubName, RepConstants.REPLICATION_GROUP.MMR);
			
			// All-failed is checked before partial failure, so a mix of SUCCESS and FAILED reaches
			// the second branch. An empty status array counts as all failed.
			if(isAllSyncFailed(repStatus))
			{
					System.out.println(Messages.getString("mmr.sync.failed.all"));
					System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
			}
			else if(Arrays.asList(repStatus).contains(RepConstants.REPLICATION_STATUS.FAILED))
			{
				System.out.println(Messages.getString("mmr.sync.failed.partial"));
				System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
			}
			else
			{
				System.out.println(Messages.getString("mmr.sync.success"));	
			}
		}
		catch(RepException rep_exc)
		{
			System.err.println("Error: "+rep_exc.getMessage());
			System.exit(ERROR_CODES.REMOTE_EXCEPTION.getCode());
		}
		catch (RemoteException rx)
		{
			System.err.println(Messages.getString("GE036"));
			System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
		}		
		
		return;		
	}

	public static void printPubDBIdsDetails(String repsvrfile, boolean isMMR)
	{
		RepSvrInfo info = Commons.getServerFileContents(repsvrfile, true);

		checkPublicationServiceAvailability(info);
		
		PublicationServiceProxy proxy = null;

		try
		{
			proxy = authenticatePubService(info);
			/* reads all publication databases */
			String[][] data = proxy.getPublicationDBMSSources(true);
			if(data != null)
			{
				if(data.length > 0)
				{
					// The non-MMR listing omits the node priority column, and the MMR listing
					// includes it.
					if(isMMR == false)
					{
						System.out.println("id:host:port:database|sid:user");
						
						for (int i = 0; i < data.length; i++)
						{
							String[] subdata = data[i];
							String displayString = "";
						
							// The bound j <= length-3 leaves out the last two fields of each row.
							// The MMR branch below prints every field, which adds the node
							// priority column to the header.
							for(int j=0; j<=subdata.length-3; j++)
							{
								displayString += subdata[j] + ":";
							}
							
							// Only one boolean token is stripped per row, chosen by whether
							// "false:" appears after position 0. For example,
							// "3:h:5432:db:true:u:" has no "false:", so "true:" is removed, giving
							// "3:h:5432:db:u:".
							if(displayString.indexOf("false:") > 0)
								displayString = displayString.replaceAll("false:", "");
							else
								displayString = displayString.replaceAll("true:", "");
							
							// This drops the trailing ":" left by the join loop.
							displayString = displayString.substring(0, displayString.length() - 1);							
							System.out.println(displayString);
						}
					}
					else
					{
						System.out.println("id:host:port:database|sid:user:nodepriority");

						for (int i = 0; i < data.length; i++)
						{
							String[] subdata = data[i];
							String displayString = "";
							
							for(int j=0; j<=subdata.length-1; j++)
							{
								displayString += subdata[j] + ":";
							}
							
							if(displayString.indexOf("false:") > 0)
								displayString = displayString.replaceAll("false:", "");
							else
								displayString = displayString.replaceAll("true:", "");
							
							displayString = displayString.substring(0, displayString.length() - 1);							
							System.out.println(displayString);
						}
					}
				}
				else
				{
					// An empty result and a null result both exit with the same message and
					// GENERAL_ERROR code.
					System.err.println("Error: No publication database ids found.");
					System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
				}
			}
			else
			{
				System.err.println("Error: No publication database ids found.");
				System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
			}
		}
		catch (RemoteException ex)
		{
			System.err.println("Error: Remote Exception:" + ex.getMessage());
			System.exit(ERROR_CODES.REMOTE_EXCEPTION.getCode());
		}
		catch (RepException ex)
		{
			System.err.println("Error:" + ex.getMessage());
			System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
		}

		return;
	}
}
