/*
 * Applies an already loaded transaction list for one Tx Set to the single target chosen by
 * subDBHostIndex and records the outcome in that target's PubRepRun. call() opens source, target
 * and control connections and runs executeDMLQueries. When the cause is SQL state 40P01, which the
 * code's log reports as a deadlock, it waits and retries up to the configured deadlock retry
 * count. On success it marks the target's Tx Set status "C", updates the tx monitor, adds to the
 * run's row count and, in MMR, advances the target's start/end sync IDs. Failures set the run to
 * "F" with a message and return a failed result. The finally block closes the publication's
 * prepared statements, logs conflicts in MMR and always closes the three connections.
 */
package com.drararix.replication.backend;

import com.drararix.replication.backend.dao.connection.IRREPConnection;
import com.drararix.replication.backend.dao.connection.RREPConnection;
import com.drararix.replication.backend.metadata.ITable;
import com.drararix.replication.backend.metadata.Publication;
import com.drararix.replication.common.Messages;
import com.drararix.replication.common.RepException;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RepDataSyncTask implements Callable<RepTaskResult> {
	
	private static final Logger log =
		    Logger.getLogger(RepDataSyncTask.class.getName());
	
	private ReplicationHandler repHandler;
	
	private IRREPConnection sourceIRREPDBConn;
	private IRREPConnection[] targetIRREPDBConn;
	private IRREPConnection mgmtSvrIRREPDBConnection;
	
	private long currentTxSetID;
	
	private long pubId;
	
	private long subId;
	
	private ArrayList<TxQuery> listDMLQueries;
	private ArrayList<TxLOB> listSyncIdsWithLOBChanges;
	
	private boolean batchMode;
	
	private RepConstants.DATABASE_TYPE srcDBType;
	private RepConstants.DATABASE_TYPE targetDBType;
	
	private long sourceDBId;
	private long targetDBId;	
	
	private RepConstants.REPLICATION_GROUP repGroup;
	
	private boolean isMMR;
	
	private PubRepStat pubRepStat;
	
	private PubRepRun pubRepRun;
	
	private ArrayList<ITable> pubRepTables;
	
	private String sourceDBIdentity;
	private String targetDBIdentity;
	
	/**
	 * Selects the target connection, the row of arrTargetDBStartEndSyncID and, through
	 * subServerId, targetDBId.
	 */
	private int subDBHostIndex;
	
	private Long[] subServerId;
	
	private String[][] arrTargetDBStartEndSyncID;
	
	private ReplicationHandler.TxMonitor txMonitor;
	
	/**
	 * Per-target filter data forwarded to executeDMLQueries.
	 */
	private ArrayList<FilteredTx> targetDBFilteredSyncIDList;
	
	private boolean hasFilterRule;
	
	private ArrayList<String> filterTableList;
	
	private final String targetSchemaName;
	
	/**
	 * Forwarded unchanged to executeDMLQueries.
	 */
	private final boolean postSnapshotImplicitSync;
	
	public RepDataSyncTask(ReplicationHandler repHandler, IRREPConnection sourceIRREPDBConn,
			IRREPConnection[] targetIRREPDBConn, IRREPConnection mgmtSvrConn, long currentTxSetID, long pubId, 
			long subID, ArrayList<TxQuery> listDMLQueries, ArrayList<TxLOB> listSyncIdsWithLOBChanges, boolean batchMode, RepConstants.DATABASE_TYPE srcDBType,
			RepConstants.DATABASE_TYPE targetDBType, long sourceDBId, Long[] subSvrId, RepConstants.REPLICATION_GROUP repGroup, PubRepRun pubRepRun, 
			ArrayList<ITable> pubRepTables, String sourceDBIdentity, String targetDBIdentity,
			int subDBHostIndex, PubRepStat pubRepStat, String[][] arrTargetDBStartEndSyncID, 
			ArrayList<FilteredTx> targetDBFilteredSyncIDList, boolean hasFilterRule, ReplicationHandler.TxMonitor txMonitor, 
			ArrayList<String> filterTableList, final String targetSchemaName, final boolean postSnapshotImplicitSync) {
		
		this.repHandler = repHandler;
		this.sourceIRREPDBConn = sourceIRREPDBConn;
		this.targetIRREPDBConn = targetIRREPDBConn;
		this.mgmtSvrIRREPDBConnection = mgmtSvrConn;
		this.currentTxSetID = currentTxSetID;
		this.pubId = pubId;
		this.subId = subID;
		this.listDMLQueries = listDMLQueries;
		this.listSyncIdsWithLOBChanges = listSyncIdsWithLOBChanges;
		this.batchMode = batchMode;
		this.srcDBType = srcDBType;
		this.targetDBType = targetDBType;
		this.sourceDBId = sourceDBId;
		this.subServerId = subSvrId;
		this.repGroup = repGroup;
		this.pubRepRun = pubRepRun;
		this.pubRepTables = pubRepTables;
		this.sourceDBIdentity = sourceDBIdentity;
		this.targetDBIdentity = targetDBIdentity;
		this.subDBHostIndex = subDBHostIndex;
		// Derived from the server ID array; with subSvrId {7, 9} and index 1, targetDBId is 9.
		this.targetDBId = subSvrId[subDBHostIndex];
		this.pubRepStat = pubRepStat;
		this.arrTargetDBStartEndSyncID = arrTargetDBStartEndSyncID;
		this.targetDBFilteredSyncIDList = targetDBFilteredSyncIDList;
		this.hasFilterRule = hasFilterRule;
		// Chooses targetDBId (MMR) or subId as the key for status updates, monitor updates and
		// closing prepared statements.
		this.isMMR = repGroup == RepConstants.REPLICATION_GROUP.MMR;
		this.txMonitor = txMonitor;
		this.filterTableList = filterTableList;
		this.targetSchemaName = targetSchemaName;
		this.postSnapshotImplicitSync = postSnapshotImplicitSync;
	}
	
	@Override
	public RepTaskResult call() throws Exception {
		
		Thread.currentThread().setName("Rep Data Sync Task");
		
		long transactionCount = 0;
		// Filled by executeDMLQueries and returned in both the success and the failure result.
		HashSet<TxQuery> listUniquenessConflictTxQuery = new HashSet<TxQuery>();
		Connection sourceDBConn = null;
		Connection targetDBConn = null;
		Connection controlDBConn = null;
		String standardConformingStrings = null;
		Publication publication = null;
		
		try {
			if (isMMR)
				log.log(Level.INFO, "Performing data replication for Tx Set # {0} from source Master Node {1} to target Master node {2}...", 
						new Object[] {Long.toString(currentTxSetID), sourceDBIdentity,  targetDBIdentity});
			else
				log.log(Level.INFO, "Performing data replication for Tx Set # {0} from Publication database {1} to Subscription database {2}...", 
							new Object[] {Long.toString(currentTxSetID), sourceDBIdentity,  targetDBIdentity});
			
			publication = repHandler.getPubDAO().getPublication(pubId);
			
			sourceDBConn = sourceIRREPDBConn.getConnection();
			targetDBConn = targetIRREPDBConn[subDBHostIndex].getConnection();
			standardConformingStrings = targetIRREPDBConn[subDBHostIndex].getDBConfOption("standard_conforming_strings");
			controlDBConn = mgmtSvrIRREPDBConnection.getConnection();

			// retryCounter counts deadlocks across attempts; with a retry count of 3 the fourth
			// deadlock rethrows.
			boolean	retryFlag = false;
			int retryCounter = 0;
			
			do {
				try {
					transactionCount = repHandler.executeDMLQueries(sourceDBConn, targetDBConn, controlDBConn, 
							currentTxSetID, false, pubId, subId, 
							listDMLQueries, listSyncIdsWithLOBChanges, batchMode, srcDBType, 
							targetDBType, sourceDBId, targetDBId, repGroup, 
							listUniquenessConflictTxQuery, subDBHostIndex, arrTargetDBStartEndSyncID, 
							targetDBFilteredSyncIDList, hasFilterRule, filterTableList, 
							txMonitor, standardConformingStrings, targetIRREPDBConn[subDBHostIndex], targetSchemaName, 0, false, false, false, 
							postSnapshotImplicitSync, null);	
					retryFlag = false;
				} catch(RepException re) {
					// Only a RepException whose cause is an SQLException with state 40P01 is
					// retried; every other failure is rethrown to the outer catch.
					Throwable throwable = re.getCause();
					if (throwable != null && throwable instanceof SQLException) {
						if("40P01".equals(((SQLException)throwable).getSQLState())) {
							// Re-attempt DML.
							retryCounter++;
							if (retryCounter > ReplicationHandler.getDeadlockRetryCount()) {
								throw re;
							}
							log.info("A deadlock is detected on target database, the replication will be re-attempted...");
							retryFlag = true;
							// Waits before the loop repeats the whole executeDMLQueries call with
							// the same list.
							TimeUnit.MILLISECONDS.sleep(ReplicationHandler.getDeadlockWaitTime());
						} else {
							throw re;
						}
					} else {
						throw re;
					}
				}
			}while(retryFlag);
			// Update Tx Set status of target node as completed.
			repHandler.updateTxSetStatus(sourceDBConn, currentTxSetID,(isMMR ? targetDBId:
				subId), "C", repGroup);
				
				if (txMonitor != null) {
					repHandler.updateTxMonitorSyncStatus(sourceDBConn, repGroup, txMonitor,
							(isMMR ? targetDBId: subId));
				}
				
			// Adds to whatever count the run already holds; 100 existing rows plus 25 new gives
			// 125, and that total is also what the result carries.
			transactionCount = transactionCount+pubRepRun.getRowCount();
			pubRepRun.setRowCount(transactionCount);
			pubRepRun.setEndTime(new Date());
			// Update the min and max sync IDs for the current Tx Set.
			if (isMMR) {
				// The start ID is set only while it is still 0, from the first queued query; the
				// end ID is always moved to the last one. A pair ["0","0"] with sync IDs 51 to 80
				// becomes ["51","80"], and a later set 81 to 90 makes it ["51","90"].
				if (Long.parseLong(arrTargetDBStartEndSyncID[subDBHostIndex][0]) == 0) {
					arrTargetDBStartEndSyncID[subDBHostIndex][0] = String.valueOf(listDMLQueries.get(0).getRrepSyncID());
				}

				arrTargetDBStartEndSyncID[subDBHostIndex][1] = String.valueOf(
						listDMLQueries.get(listDMLQueries.size()-1).getRrepSyncID());
				
				log.log(Level.INFO, "Completed data replication for Tx Set # {0} from source Master Node {1} to target Master node {2}.", 
						new Object[] {Long.toString(currentTxSetID), sourceDBIdentity,
						targetDBIdentity});
			} else {
				log.log(Level.INFO, "Completed data replication for Tx Set # {0} from Publication database {1} to Subscription database {2}.", 
						new Object[] {Long.toString(currentTxSetID), sourceDBIdentity,
						targetDBIdentity});
			}
		} catch(Exception ex) {
			log.warning(Messages.getMessage("synchronize.error", new String[] {ex.getMessage()}));
			pubRepRun.setStatus("F");
			pubRepRun.setEndTime(new Date());
			
			String errorMsg = null;
			
			Throwable throwable = ex.getCause();
			
			// SQL state 57014 gets a lock-specific message; any other failure falls through to the
			// generic message below.
			if (throwable != null && throwable instanceof SQLException) {
				if("57014".equals(((SQLException)throwable).getSQLState())) {
					errorMsg = MessageFormat.format("One or more tables are locked by another client on Master node {0}, aborting further replication to it for current replication session!",
							targetDBIdentity);	
					log.warning(errorMsg);
				}
			} 
			
			if(errorMsg == null) {
				if (isMMR) {
					errorMsg = MessageFormat.format("Data replication failed for target Master node {0}, skipping it from Synchronize replication!"
							, targetDBIdentity);	
					log.severe(errorMsg);
				} else {
					errorMsg = MessageFormat.format("Data replication failed for target Subscription database {0}!", 
							targetDBIdentity);
					log.severe(errorMsg);
				}
			}
			// Returns the failed result rather than throwing, carrying the exception and the count
			// reached so far.
			pubRepRun.setErrorMessage(errorMsg);
			// Return with except = true.
			return new RepTaskResult(sourceDBIdentity, targetDBIdentity, sourceDBId, targetDBId, 
					pubId, transactionCount, true, ex, subDBHostIndex, listUniquenessConflictTxQuery);
		} finally {
			// Publication may still be null if getPublication itself failed.
			if (publication != null ) {
				publication.closeTxQueryPreparedStatements(isMMR ? targetDBId:
					subId);
			}
			// Conflict logging in MMR runs after both success and failure; the nested finally
			// closes the connections even if it throws.
			try {
				if (isMMR) {
					repHandler.logConflicts(sourceDBConn,targetDBConn, controlDBConn, listDMLQueries, targetDBId, false);
				}
			} finally {
				RREPConnection.closeConnection(sourceDBConn);
				RREPConnection.closeConnection(targetDBConn);
				RREPConnection.closeConnection(controlDBConn);
			}
		}
		
		return new RepTaskResult(sourceDBIdentity, targetDBIdentity, sourceDBId, targetDBId, pubId, 
				transactionCount, false, null, subDBHostIndex, listUniquenessConflictTxQuery);
	}
}
