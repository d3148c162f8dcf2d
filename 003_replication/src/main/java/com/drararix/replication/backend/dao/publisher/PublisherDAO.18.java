package com.drararix.replication.backend.dao.publisher;
import com.drararix.replication.backend.PubRepRun;
import com.drararix.replication.backend.PubRepStat;
import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.backend.RepStatMonitor;
import com.drararix.replication.backend.ReplicationHandler;
import com.drararix.replication.backend.Utility;
import com.drararix.replication.backend.dao.connection.RREPConnection;
import com.drararix.replication.backend.dao.subscriber.SubscriberDAO;
import com.drararix.replication.backend.metadata.ITable;
import com.drararix.replication.backend.metadata.Publication;
import com.drararix.replication.backend.wal.WALDataController;
import com.drararix.replication.common.DBConnInfo;
import com.drararix.replication.common.Messages;
import com.drararix.replication.common.RepException;
import com.drararix.replication.common.ServerConf;
import com.drararix.replication.common.ServerConfProperty;
import com.drararix.replication.remote.SnapshotCallback;
import java.io.File;
import java.io.IOException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class PublisherDAO implements IPublisher{

	/**
	 * Logger for this class.
	 */
	private static final Logger logger;
	
	/*
	 * Initial load of subscription servers is done or not.
	 * Flag set to true if initial load of subscription DB already done.
	 */
	protected boolean hasSubServerIdsListLoaded	=	false;
	
	/*
	 * Map for subscription server IDs, 
	 * where the key would be a combination of host:port values. 
	 */
	protected Map<String, Long> subServerIdMap	=	new HashMap<String, Long>();

	/**
	 * Database type of the publication.
	 */
	protected RepConstants.DATABASE_TYPE publicationDBType	=	RepConstants.DATABASE_TYPE.ORACLE;

	/**
	 * Replication handler used for non-MMR replication.
	 */
	private ReplicationHandler replicationHandler	=	null;

	/**
	 * Replication handler used for MMR replication.
	 */
	private ReplicationHandler mmrReplicationHandler	=	null;

	/**
	 * Prepares MTK properties file by filling it with all the necessary database 
	 * connection details required by the MTK utility for migration.
	 * @param srcDBURL
	 * @param srcDBUser
	 * @param srcDBPassword
	 * @param targetDBURL
	 * @param targetDBUser
	 * @param targetDBPassword
	 * @return file path of the MTK properties file
	 * @throws RepException
	 */
	private static String prepareMTKPropertiesFile(String srcDBURL,
			String srcDBUser,
			String srcDBPassword,
			String targetDBURL,
			String targetDBUser,
			String targetDBPassword) throws RepException
	{
		StringBuilder connProperties	=	new StringBuilder();
		
		// A null or empty password is written as "trust", so each property line always has a
		// value.
		if (srcDBPassword == null || srcDBPassword.isEmpty())
			srcDBPassword	=	"trust";
		if (targetDBPassword == null || targetDBPassword.isEmpty())
			targetDBPassword	=	"trust";
		
		// enable ssl connection of MTK
		if (srcDBURL.contains("ssl=true") && srcDBURL.contains("jdbc:edb"))
			srcDBURL	=	srcDBURL + "&sslfactory=com.drararix.ssl.EDBPSSLSocketFactory";
		if (targetDBURL.contains("ssl=true") && targetDBURL.contains("jdbc:edb"))
			targetDBURL	=	targetDBURL + "&sslfactory=com.drararix.ssl.EDBPSSLSocketFactory";
			
		// Values are written verbatim as key=value lines without escaping. The last line has no
		// trailing separator.
		connProperties.append("SRC_DB_URL=").append(srcDBURL).append(System.lineSeparator())
					  .append("SRC_DB_USER=").append(srcDBUser).append(System.lineSeparator())
					  .append("SRC_DB_PASSWORD=").append(srcDBPassword).append(System.lineSeparator())
					  .append("TARGET_DB_URL=").append(targetDBURL).append(System.lineSeparator())
					  .append("TARGET_DB_USER=").append(targetDBUser).append(System.lineSeparator())
					  .append("TARGET_DB_PASSWORD=").append(targetDBPassword);
		try
		{
			// createTempFile already creates the empty file, which is why WRITE with
			// TRUNCATE_EXISTING works without CREATE. SYNC makes write return only after the
			// content reaches storage.
			Path filePath	=	Paths.get(File.createTempFile("mtk", ".prop").getAbsolutePath());
			Files.write(filePath, connProperties.toString().getBytes(),
						StandardOpenOption.WRITE, 
						StandardOpenOption.TRUNCATE_EXISTING,
						StandardOpenOption.SYNC);
			// The rwx string is POSIX style, so Windows hosts keep the default permissions.
			String osName	=	System.getProperty("os.name").toLowerCase();
			if (osName.contains("windows")) 
				logger.log(Level.CONFIG, "Skipping file permission handling for Windows OS: {0}", osName);
			else
			{
				/*
				 *  Permission-id rwx------ means, user will have rwx permission
				 *  while group and public will have no permission. 
				 */
				try {
						// Owner-only access, because the file holds both passwords. This
						// RepException is not an IOException, so it skips the logging in the catch
						// below.
						Utility.setFilePermissions(filePath.toString(), "rwx------");
					}
					catch(IOException ioe)
					{
						throw new RepException("Failed to create MTK properties file. Reason: {0}",
											   new Object[] { ioe.getMessage() });
					}
			}
			return filePath.toString();
		}
		catch (IOException e)
		{
			// A FileAlreadyExistsException adds " already exists." after the reason; {0} is filled
			// from the exception message.
			String errorMsg	=	MessageFormat.format("Failed to prepare MTK properties file. Reason: {0}"	+
													 ((e instanceof FileAlreadyExistsException ?
													  " already exists."										: "")), 
													 e.getMessage());
			logger.log(Level.SEVERE, errorMsg, e);
			throw new RepException(errorMsg);
		}
	}
	
	/**
	 * Used to send progress logs to the client using RMI.
	 * @param snapshotCallback
	 * @param message
	 */
	private void notifyUser(SnapshotCallback snapshotCallback, String message)
	{
		// A null callback means no client is listening. A RemoteException is only logged, so
		// progress reporting never aborts the operation.
		if (snapshotCallback != null)
			try
			  {
				 snapshotCallback.snapShotOutput(message);
			  }
			  catch(RemoteException re)
			  {
				  logger.log(Level.WARNING, "Failed to send progress message to RMI client, Reason: {0}", re.getMessage());
			  }
	}

	/**
	 * Constructs MTK command line arguments.
	 * @param srcDBType
	 * @param targetDBType
	 * @param srcDBURL
	 * @param srcDBUser
	 * @param srcDBPassword
	 * @param targetDBURL
	 * @param targetDBUser
	 * @param targetDBPassword
	 * @param targetDBName
	 * @param tableNames
	 * @param migrationOptions
	 * @param migrationType
	 * @param repGroup
	 * @param dropTargetTables
	 * @param createTargetTables
	 * @param loadData
	 * @param createIndexes
	 * @param truncateTargetTables
	 * @param logDirectory
	 * @return command line args for MTK invocation
	 */
	protected abstract String[] constructMTKCmdLineArgs(RepConstants.DATABASE_TYPE srcDBType,
														RepConstants.DATABASE_TYPE targetDBType,
														String srcDBURL, String srcDBUser, String srcDBPassword,
														String targetDBURL, String targetDBUser, String targetDBPassword,
														String targetDBName, String[] tableNames, String migrationOptions,
														RepConstants.MIGRATION_TYPE migrationType,
														RepConstants.REPLICATION_GROUP repGroup,
														boolean dropTargetTables,
														boolean createTargetTables,
														boolean loadData,
														boolean createIndexes,
														boolean truncateTargetTables,
														String logDirectory);
	
	/**
	 * Replicates Changes to Subscriber(s).
	 * @param srcDBId
	 * @param subServerIds
	 * @param subName
	 * @param subId
	 * @param pubId
	 * @param subDBHost
	 * @param subDBPort
	 * @param subDBName
	 * @param subDBUser
	 * @param subDBPassword
	 * @param subDBTypeVal
	 * @param oraServiceNameFlag
	 * @param batchMode
	 * @param snapshotContext
	 * @param arrMgmtSrvrConnInfo
	 * @param repGroup
	 * @param subDBRepStatus
	 * @param arrTargetDBStartEndSyncID
	 * @param hasPartiallyReplicatedTxSet
	 * @param postSnapshotImplicitSync
	 * @return replication status
	 * @throws RepException
	 */
	@Override
	public RepConstants.REPLICATION_STATUS[] synchronize(Long				srcDBId,
											Long[]				subServerIds,
											String[]			subName,
											Long[]				subId,
											Long				pubId,
											String[]			subDBHost,
											String[]			subDBPort,
											String[]			subDBName,
											String[]			subDBUser,
											String[]			subDBPassword,
											RepConstants.DATABASE_TYPE	subDBTypeVal,
											boolean				oraServiceNameFlag,
											boolean				batchMode,
											boolean				snapshotContext,
											String[]			arrMgmtSrvrConnInfo,
											RepConstants.REPLICATION_GROUP repGroup,
											RepConstants.REPLICATION_STATUS[] subDBRepStatus,
											String[][]			arrTargetDBStartEndSyncID,
											boolean				hasPartiallyReplicatedTxSet,
											boolean				postSnapshotImplicitSync) throws RepException
	{
		logger.log(Level.CONFIG, "START: PublisherDAO.synchronize");
		Publication						publication				=	null;
		boolean							isMMR					=	(repGroup == RepConstants.REPLICATION_GROUP.MMR);
		PubRepRun[]						pubRepRuns				=	null;
		ReplicationHandler				targetClusterReplicationHandler;
		if(isMMR)
			targetClusterReplicationHandler	=	mmrReplicationHandler;
		else
			targetClusterReplicationHandler	=	replicationHandler;

		boolean							walModeReplication	=	false;
		RepConstants.REPLICATION_STATUS[]	repStatus			=	null;

		try
		{
			RepStatMonitor repStatMonitor	=	RepStatMonitor.getInstance();
			PubRepStat		pubRepStat		=	null;

			boolean[] arrBatchMode			=	new boolean[subServerIds.length];

			String[] arrSnapshotCurrentStatus	=	new String[subServerIds.length];

			publication		=	getPublication(pubId);
			// Only publications of type "T" can be synchronized; others allow only snapshots.
			if(!publication.getPubRepType().equals("T"))
			{
				throw new RepException("publisher.only_snapshot_allowed", null);
			}
			/*Get the lock for current publisher*/
			publication.lockSync(repGroup.toString() + " synchronize");
			logger.log(Level.INFO, "Performing Synchronize operation for publication {0}...", publication.getPubName());
			// A DDL change returns a fixed two-element result of FAILED, NOT_APPLICABLE, whatever
			// the number of targets. The lock is still released by the finally below.
			if ((DDLChangeDetector.isTableDDLChangedAfterPublication() &&
				 DDLChangeDetector.checkDDLChangedForPublication(publication, true)))
			{
				RepConstants.REPLICATION_STATUS[]	arrSyncResults	=	new RepConstants.REPLICATION_STATUS[2];
				arrSyncResults[0]						=	RepConstants.REPLICATION_STATUS.FAILED;
				arrSyncResults[1]						=	RepConstants.REPLICATION_STATUS.NOT_APPLICABLE;
				return arrSyncResults;
			}
			// For non-MMR a missing source id defaults to the publication database. MMR keeps the
			// caller's value, even if null.
			if (!isMMR && srcDBId == null)
				srcDBId		=	publication.getPubDBId();
			
			DBConnInfo dbConnInfo	=	getPubDBConnInfo(publication.getPubDBId());
			walModeReplication	=	dbConnInfo.hasWALChangesetMode();

			if (walModeReplication && !isMMR)
				pubRepRuns					=	new PubRepRun[2];
			else
				pubRepRuns					=	new PubRepRun[subServerIds.length];

			for (int i = 0; i < subServerIds.length; i++)
			{
				String snapshotCurrentStatus	=	getPubSubInitialSnapshotStatus(subServerIds[i], subId[i], repGroup);
				arrSnapshotCurrentStatus[i]		=	snapshotCurrentStatus;
				// Only snapshot status "Y" or "O" counts as done. Any other value triggers an
				// implicit snapshot of this target first, unless the caller is already inside a
				// snapshot.
				if (!snapshotContext && (snapshotCurrentStatus.equalsIgnoreCase("Y") == false) && (snapshotCurrentStatus.equalsIgnoreCase("O") == false))
				{
					logger.log(Level.INFO, "Snapshot is pending for target database {0}, performing implicit Snapshot operation...", subDBName[i]);
					String	subDBURL				=	RREPConnection.getDBURL(subDBTypeVal, subDBHost[i], subDBPort[i], subDBName[i], oraServiceNameFlag);

					// Options are loaded for this single target database only
					String[] subscriptionDBUrlOptions	=	loadSubDBUrlOptions(new String[]{subDBHost[i]}, new String[]{subDBPort[i]}, new String[]{subDBName[i]});

					// Handle subscription DB URL options
					if (subDBTypeVal == RepConstants.DATABASE_TYPE.SQLSERVER)
					{
						// SQL Server options are appended after ";" and PG-family options after
						// "?". Other target types get none. Example: "...;encrypt=true".
						if (subscriptionDBUrlOptions[0] != null && !subscriptionDBUrlOptions[0].trim().isEmpty())
							subDBURL			+=	(";" + subscriptionDBUrlOptions[0]);
					}
					else if (subDBTypeVal.isPGFamily())
					{
						if (subscriptionDBUrlOptions[0] != null && !subscriptionDBUrlOptions[0].trim().isEmpty())
							subDBURL			+=	("?" + subscriptionDBUrlOptions[0]);
					}

					takeSnapshot(subServerIds[i], subName[i], subId[i], subDBURL, subDBUser[i], subDBPassword[i], null, pubId, subDBTypeVal, oraServiceNameFlag, arrMgmtSrvrConnInfo, null, repGroup, null, false);
				}
				// Batch mode is switched off for a target when duplicate rows are to be skipped.
				// It is also off for an offline snapshot whose first sync is pending ("O"), unless
				// batched initial sync is enabled. Otherwise the caller's batchMode applies.
				boolean skipDuplicateRows	=	Boolean.parseBoolean(ServerConf.getProperty(ServerConfProperty.SKIP_DUPLICATE_ROWS));
				boolean batchInitialSync	=	Boolean.parseBoolean(ServerConf.getProperty(ServerConfProperty.BATCG_INITIAL_SYNC));
				if (skipDuplicateRows || 
					(isOfflineSnapshot() && !batchInitialSync && snapshotCurrentStatus.equalsIgnoreCase("O")))
				{
					arrBatchMode[i]			=	false;
				}
				else
					arrBatchMode[i]			=	batchMode;

				pubRepRuns[i]				=	new PubRepRun("Synchronize", subServerIds[i].longValue(), subId[i], new Date(), null);
				pubRepRuns[i].setStartTime(new Date());

				// MMR runs and publications with an SMR subscription record the caller's source
				// id. Others record the publication database.
				if (isMMR || hasPubSMRSubAssociation(publication.getId()))
					pubRepRuns[i].setPubServerId(srcDBId);
				else
					pubRepRuns[i].setPubServerId(publication.getPubDBId());

				// Source and target identities are resolved only for a positive server id. A
				// target identity is set only for MMR or SMR.
				if (pubRepRuns[i].getPubServerId() > 0)
				{
					pubRepRuns[i].setSrcDB			(getPubDBConnInfo(pubRepRuns[i].getPubServerId()).getDBIdentity());
					if (isMMR)
						pubRepRuns[i].setTargetDB	(getPubDBConnInfo(pubRepRuns[i].getSubServerId()).getDBIdentity());
					else if (hasPubSMRSubAssociation(publication.getId()))
						pubRepRuns[i].setTargetDB	(SubscriberDAO.getSubDBConnInfo(SubscriberDAO.getSubscription(subName[i]).getSubDBId()).getDBIdentity());
				}

				// Runs are registered with the monitor only in non-WAL mode, so pubRepStat stays
				// null for WAL replication. With several targets it ends up holding the value
				// returned for the last one.
				if(walModeReplication == false)
					pubRepStat					=	repStatMonitor.addPubRepRun(publication, pubRepRuns[i]);
			}

			String[] subDBUrlOptions;
			// MMR targets are publication databases, so their URL options come from their own
			// connection info. Non-MMR targets are looked up by host, port and database name.
			if (isMMR)
			{
				subDBUrlOptions	=	new String[subServerIds.length];
				for (int i = 0; i < subServerIds.length; i++)
					subDBUrlOptions[i]	=	getPubDBConnInfo(subServerIds[i]).getUrlOptions();
			}
			else
				subDBUrlOptions		=	loadSubDBUrlOptions(subDBHost, subDBPort, subDBName);
	
			/*
			 * Handle replication for WAL based publication data
			 */
			if (walModeReplication)
			{
				WALDataController walDataController							=
					WALDataController.getInstance(this, publication, dbConnInfo, repGroup);
				
				boolean srcDBStreamingInProgress							=	walDataController.isStreamingInProgress();
				boolean mdnStreamingInProgress								=	(srcDBStreamingInProgress && isMMR);

				Long implicitSyncTargetDBId									=	null;
				// For Oracle targets the schema is the first target's user name.
				String targetSchemaName										=	(subDBTypeVal == RepConstants.DATABASE_TYPE.ORACLE) ? subDBUser[0] : null;
				if (!isMMR && batchMode)
				{
					loadSubDBConnInfo(pubId, false);
					repStatus												=	WALDataController.getInstance(this, publication, dbConnInfo, repGroup).
																					synchronize(pubRepStat, null, subDBTypeVal,
																								targetSchemaName, implicitSyncTargetDBId,
																								arrBatchMode[0], subId, postSnapshotImplicitSync, subServerIds);
				}
				else
				{
					if (!isMMR)
						loadSubDBConnInfo(pubId, false);
					// Streaming is started only when not already running, so repeated synchronize
					// calls reuse one stream.
					if (!srcDBStreamingInProgress)
					{
						walDataController.startStreaming();
					}

					// In non-batch mode the first target is named as the implicit sync target.
					if (!batchMode)
						implicitSyncTargetDBId								=	subServerIds[0];
					if (isMMR)
					{
						// In MMR the target node must also be streaming before changes are
						// applied. The source type passed is publicationDBType, not subDBTypeVal.
						WALDataController targetDBWALDataController	=	WALDataController.
																			getInstance(this, publication,
																						getPubDBConnInfo(subServerIds[0]), repGroup);
						if (!targetDBWALDataController.isStreamingInProgress())
						{
							targetDBWALDataController.startStreaming();
						}
						repStatus											=	walDataController.
																					synchronize (pubRepStat, pubRepRuns, publicationDBType,
																								 targetSchemaName, implicitSyncTargetDBId,
																								 arrBatchMode[0], subId, postSnapshotImplicitSync,
																								 subServerIds);
					}
					else
					{
						repStatus											=	WALDataController.getInstance(this, publication, dbConnInfo, repGroup).
																					synchronize(pubRepStat, null, subDBTypeVal,
																								targetSchemaName, implicitSyncTargetDBId,
																								arrBatchMode[0], subId, postSnapshotImplicitSync, subServerIds);
					}
				}
			}
			else
			{
				ArrayList<ITable>	pubRepTables		=	publication.getTablesList();

				if (pubRepTables.isEmpty())
					throw new RepException("subscription.synchronize_error", new Object[]{subName[0], "The publication table(s) are not found on the source database."});

				// Allocated here when the caller passed none, so the finally block has an array to
				// fill.
				if (subDBRepStatus == null)
					subDBRepStatus						=	new RepConstants.REPLICATION_STATUS[subServerIds.length];

				targetClusterReplicationHandler.performPullReplication(
																		srcDBId,
																		subId,
																		publication,
																		subName,
																		pubRepTables,
																		subDBHost,
																		subDBPort,
																		subDBName,
																		subDBUser,
																		subDBPassword,
																		subDBUrlOptions,
																		arrBatchMode,
																		subDBTypeVal,
																		oraServiceNameFlag,
																		pubRepStat,
																		pubRepRuns,
																		arrMgmtSrvrConnInfo,
																		repGroup,
																		subServerIds,
																		arrTargetDBStartEndSyncID,
																		hasPartiallyReplicatedTxSet,
																		postSnapshotImplicitSync);
			}
			// Reached only when synchronization returned without throwing. Targets whose snapshot
			// status was "O" are promoted to "Y". The management sync trigger fires once, no
			// matter how many targets changed.
			boolean statusUpdated	=	false;
			for (int i = 0; i < subServerIds.length; i++)
			{
				if (arrSnapshotCurrentStatus[i].equalsIgnoreCase("O"))
				{
					updatePubSubInitialSnapshotStatus(subServerIds[i], subId[i], "Y", repGroup);
					statusUpdated	=	true;
				}
			}
			if (statusUpdated)
			{
				getScheduler().fireMgmtSyncEventsTrigger();
			}
			
			// Shadow table history is cleared only for non-MMR replication, when the handler asks
			// for it and the last run moved at least one row.
			if (targetClusterReplicationHandler.isPostSyncShadowTableCleanUp() && 
				isMMR == false && 
				RepStatMonitor.getInstance().getLastPubRepRunRowCounts(pubId, 1) > 0)
				removeShadowTableHistory(pubId);
		}
		catch(SQLException sqle)
		{
			logger.log(Level.SEVERE, sqle.getMessage(), sqle);
			// Marks every created run as failed so the finally block records FAILED and saves the
			// error message.
			for (int i = 0; i < subServerIds.length; i++)
			{
				if (pubRepRuns[i] != null)
				{
					pubRepRuns[i].setStatus("F");
					pubRepRuns[i].setErrorMessage(sqle.getMessage());
				}
			}
			throw new RepException("synchronize.error", new Object[]{sqle.getMessage()});
		}
		catch (RepException re)
		{
			// Rethrown as is, so its message key is not wrapped in "synchronize.error".
			throw re;
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, Messages.getString("synchronize.error"), e);
			throw new RepException("synchronize.error", new Object[]{e.getMessage()});
		}
		finally
		{
			try
			{
				// In non-WAL mode the returned array is always subDBRepStatus, rebuilt here from
				// each run's status: only a run whose status is "S" counts as SUCCESS. Every other
				// target, including one with no run, is FAILED. Runs are saved even when
				// synchronization threw. In WAL mode the status returned by the WAL controller is
				// kept.
				if (walModeReplication == false)
				{
					for (int i = 0; i < subServerIds.length; i++)
					{
						if (subDBRepStatus != null)
						{
							if (pubRepRuns != null && pubRepRuns[i] != null && pubRepRuns[i].getStatus().equals("S"))
								subDBRepStatus[i] = RepConstants.REPLICATION_STATUS.SUCCESS;
							else
								subDBRepStatus[i] = RepConstants.REPLICATION_STATUS.FAILED;
						}
			
						if (pubRepRuns != null && pubRepRuns[i] != null)
							pubRepRuns[i].save(!isPersistZeroTxRepEvent(), isPersistPubTableRepStats());
					}
					repStatus					=	subDBRepStatus;
				}
			}
			finally
			{
				/* Free up the publication lock*/
				if (publication != null)
					publication.unlockSync(repGroup.toString() + " synchronize");
			}
		}
		logger.log(Level.CONFIG, "END: PublisherDAO.synchronize");
		return repStatus;
	}
	
	/**
	 * Retrieves subscription server ID,
	 * in case of non-existence creates and returns a new Id.
	 * @param mgmtServerConn
	 * @param subHost
	 * @param subPort
	 * @return subscription server ID value
	 * @throws RepException
	 * @throws SQLException
	 */
	@Override
	public Long getSubServerId(Connection		mgmtServerConn,
							   String			subHost,
							   int				subPort) throws RepException, SQLException
	{
		StringBuilder	queryStrBuffer		=	new StringBuilder();
		String			pubControlSchema	=	PublisherUtil.getPubDBSchemaQualifier(mgmtServerConn);
		if (!hasSubServerIdsListLoaded)
		{
			queryStrBuffer.append("SELECT ").append("sub_server_ip").append(",").
				append("sub_server_port").append(",").
				append("sub_server_id").append(" FROM ").
				append(pubControlSchema).
				append("xdb_sub_servers");
			try (Statement stmt = mgmtServerConn.createStatement();
					ResultSet rs = stmt.executeQuery(queryStrBuffer.toString())) {
				while (rs.next()) {
					subServerIdMap.put(rs.getString(1)+":"+rs.getInt(2), (long) rs.getLong(3));
				}
			}
			queryStrBuffer.setLength(0);
			// The flag is set only after the whole table was read. If the query throws, the next
			// call loads it again. After loading, rows added through other instances are not seen.
			hasSubServerIdsListLoaded	=	true;
		}
		if (subServerIdMap.containsKey(subHost+":"+subPort))
			return (Long)subServerIdMap.get(subHost+":"+subPort);
		else
		{
			Long subServerId = getNextSubServerSequenceID(mgmtServerConn, pubControlSchema + "rrep_common_seq");
			/*insert**/
			queryStrBuffer.append(" INSERT INTO").append(" ").
    			   	append(pubControlSchema).append("xdb_sub_servers").
    			   	append(" (").append("sub_server_id").append(","). 
    			   	append("sub_server_ip").append(",").
    			   	append("sub_server_port").append(" )").            
    			   	append(" VALUES").
    			   	append(" (?,?,?)");
			try (PreparedStatement ps = mgmtServerConn.prepareStatement(queryStrBuffer.toString())) {
				ps.setLong(1, subServerId);
				ps.setString(2, subHost);
				ps.setInt(3, subPort);
				ps.execute();
			}
			// No commit is issued here; whether the inserted row persists depends on the caller's
			// connection. The cache entry is added regardless.
			subServerIdMap.put(subHost+":"+subPort, subServerId);
			return subServerId;
		}
	}

	/**
	 * Updates the sub server table.
	 * @param mgmtServerConn
	 * @param subServerId
	 * @param subHost
	 * @param subPort
	 * @throws SQLException
	 */
	public static void updateSubServer(Connection mgmtServerConn,
									   long subServerId, String subHost, int subPort) throws SQLException
	{
		// This static method does not touch any instance's subServerIdMap, so a cached "host:port"
		// key keeps pointing at this id.
		PreparedStatement ps = null;
	    StringBuilder 	  query = new StringBuilder();
		try {
		   	String pubControlSchema = PublisherUtil.getPubDBSchemaQualifier
																(mgmtServerConn);
			query.append("UPDATE ").append(pubControlSchema).append("xdb_sub_servers").append(" SET ").append("sub_server_ip")
				 .append("=?").append(", ").append("sub_server_port").append("=?").append(" WHERE ").append("sub_server_id")
				 .append("=?");
			ps	=	mgmtServerConn.prepareStatement(query.toString());													
			ps.setString(1, subHost);
			ps.setInt(2, subPort);
			ps.setLong(3, subServerId);
			ps.executeUpdate();
		}
		finally {
			RREPConnection.closeStatement(ps);
		}
	}
	
	/**
	 * Deletes the sub server table.
	 * @param mgmtServerConn
	 * @param subServerId
	 * @throws SQLException
	 */
	public static void deleteSubServer(Connection mgmtServerConn, int subServerId) throws SQLException
	{
		// Like updateSubServer, this leaves cached host:port entries in subServerIdMap unchanged.
		PreparedStatement ps = null;
	    StringBuilder 	  query = new StringBuilder();
		try {
		    String pubControlSchema = PublisherUtil.getPubDBSchemaQualifier(mgmtServerConn);
			query.append("DELETE FROM ").append(pubControlSchema).append("xdb_sub_servers").append(" WHERE ")
				 .append("sub_server_id").append("=?");
			ps	=	mgmtServerConn.prepareStatement(query.toString());
			ps.setInt(1, subServerId);
			ps.executeUpdate();
		}
		finally 
		{
			RREPConnection.closeStatement(ps);
		}
	}

}
