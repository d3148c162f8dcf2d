/*
 * Loads one table's pending shadow-table transactions for the current Tx Set and merges them into
 * lists and maps shared with the other tasks of the same run. call() takes the source connection
 * (reusing the one passed in for an Oracle source) and tries every target connection, marking
 * unreachable targets failed. It then has the ReplicationHandler load the transactions through the
 * last reachable target and records per-target filter results. For MMR it runs conflict detection
 * per target, then appends the transactions and LOB sync IDs to the shared lists under
 * synchronization. Any escaping exception marks every target run failed and is returned in the
 * RepTaskResult instead of thrown.
 */
package com.drararix.replication.backend;

import com.drararix.replication.backend.dao.connection.IRREPConnection;
import com.drararix.replication.backend.dao.connection.RREPConnection;
import com.drararix.replication.backend.metadata.ITable;
import com.drararix.replication.backend.metadata.Publication;
import com.drararix.replication.common.Messages;
import com.drararix.replication.common.RepException;
import com.drararix.replication.common.TableFilterRule;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Loads the pending shadow table transactions of a table for the current Tx Set,
 * detects conflicts against the target databases and collects the transactions
 * into the shared lists used for replication.
 */
public class RepDataLoadTask implements Callable<RepTaskResult> {

	private static final Logger log =
		    Logger.getLogger(RepDataLoadTask.class.getName());
	
	private ReplicationHandler repHandler;
	
	private IRREPConnection sourceIRREPDBConn;
	private IRREPConnection[] targetIRREPDBConn;
	
	private ITable repTable;
	
	/**
	 * Passed unchanged to loadShadowTableTxs.
	 */
	private List usedActualTables;
	
	private TableRepRun tableRepRun;
	
	private RepConstants.DATABASE_TYPE taregetDBType;
	private RepConstants.REPLICATION_GROUP repGroup;
	
	private long currentTxSetID;
	
	private boolean isMMR;
	
	/**
	 * One run record per target, indexed in step with subDBHost, subDBPort, subDBName and
	 * targetIRREPDBConn; status "F" marks a target that is skipped.
	 */
	private PubRepRun[] pubRepRun;
	
	private Publication publication;
	
	private String[] subDBPort;
	private String[] subDBName;
	
	private boolean firstTimeTableReplication;
	
	/**
	 * Output lists shared with other tasks; they are only appended to while holding the list's own
	 * monitor.
	 */
	private final ArrayList<TxQuery> listTxDMLQueries;
	private final ArrayList<TxLOB> listSyncIdsWithLOBChanges;
	
	private PubRepStat pubRepStat;
	
	private String tableColumns;
	
	private String[] subDBHost;
	
	private Long[] subServerId;
	
	/**
	 * Per-target start/end sync ID pairs handed to conflict detection; when null, conflict
	 * detection is skipped for every target.
	 */
	private String[][] arrTargetDBStartEndSyncID;
	
	private ReplicationHandler.TxMonitor txMonitor;
	
	// Hash table to store filtered sync ID details corresponding to each target database.
	private Hashtable<Long, ArrayList<FilteredTx>> targetDBFilteredSyncIDMap;
	
	// Hash table to store the value of hasFilterRule flag corresponding to each target database.
	private Hashtable<Long, Boolean> hasFilterRuleMap;
	
	// Array of subscription IDs.
	private Long[] subID;
	
	// Hashtable to store the list of tables which qualify for filter rule defined for a subscription.
	private Hashtable<Long, ArrayList<String>> targetDBTableFilterMap; 
	
	/**
	 * Decides whether the source connection is taken from sourceIRREPDBConn and closed in call(),
	 * or is the Connection passed in and left open.
	 */
	private RepConstants.DATABASE_TYPE srcDBType;
	// Source database connection
	private Connection sourceDBConn = null;
	// Source database ID
	private Long srcDBId;
	
	// Array containing tx set sync IDs.
	private long[] txSetSyncIds;
	
	/**
	 * Stores the given references as they are, so the lists, maps and run records are mutated in
	 * place and the caller sees the results.
	 */
	public RepDataLoadTask(Long srcDBId, ReplicationHandler repHandler, IRREPConnection sourceDBConn, 
			IRREPConnection[] targetDBConn, ITable sourceTable, long currentTxSetID, List usedActualTables, 
			TableRepRun tableRepRun, RepConstants.DATABASE_TYPE taregetDBType, RepConstants.REPLICATION_GROUP repGroup, PubRepRun[] repRun,
			Publication publication, String[] subDBPort, String[] subDBName, boolean firstTimeTableReplication, 
			ArrayList<TxQuery> listTxDMLQueries, ArrayList<TxLOB> listSyncIdsWithLOBChanges,
			PubRepStat pubRepStat, String tableColumns, String[] subDBHost, Long[] subServerId, 
			String[][] arrTargetDBStartEndSyncID, long[] txSetSyncIds, ReplicationHandler.TxMonitor txMonitor,  
			Hashtable<Long, ArrayList<FilteredTx>> targetDBFilteredSyncIDList, Hashtable<Long, Boolean> hasFilterRule, 
			Long[] subID, Hashtable<Long, ArrayList<String>> targetDBTableFilterMap, RepConstants.DATABASE_TYPE srcDBType, Connection srcDBConn) {
		this.srcDBId = srcDBId;
		this.repHandler = repHandler;
		this.sourceIRREPDBConn = sourceDBConn;
		this.targetIRREPDBConn = targetDBConn;
		this.repTable = sourceTable;		
		this.usedActualTables = usedActualTables;
		this.tableRepRun = tableRepRun;
		this.taregetDBType = taregetDBType;
		this.repGroup = repGroup;
		this.currentTxSetID = currentTxSetID;
		this.pubRepRun = repRun;
		this.publication = publication;
		this.subDBPort = subDBPort;
		this.subDBName = subDBName;
		this.firstTimeTableReplication = firstTimeTableReplication;
		this.listTxDMLQueries = listTxDMLQueries;
		this.listSyncIdsWithLOBChanges = listSyncIdsWithLOBChanges;
		this.pubRepStat = pubRepStat;
		this.tableColumns = tableColumns;
		this.subDBHost = subDBHost;
		this.subServerId = subServerId;
		this.arrTargetDBStartEndSyncID = arrTargetDBStartEndSyncID;
		// In MMR the per-target maps are keyed by subServerId, otherwise by subID.
		this.isMMR = repGroup == RepConstants.REPLICATION_GROUP.MMR;
		this.txSetSyncIds = txSetSyncIds;
		this.txMonitor = txMonitor;
		this.targetDBFilteredSyncIDMap = targetDBFilteredSyncIDList;
		this.hasFilterRuleMap = hasFilterRule;
		this.subID = subID;
		this.targetDBTableFilterMap = targetDBTableFilterMap;
		this.srcDBType = srcDBType;
		this.sourceDBConn = srcDBConn;
	}
	
	@Override
	public RepTaskResult call() throws Exception {
		Thread.currentThread().setName("Rep Data Load Task");
		
		// Slots of targets whose connection cannot be opened stay null; every slot is still handed
		// to closeConnection in the finally block.
		Connection[] targetDBConn = new Connection[subDBHost.length];
		List listShadowTableTxs = null;
		String standardConformingStrings = null;
		
		try{
			// For an Oracle source the connection passed to the constructor is used.
			if (srcDBType != RepConstants.DATABASE_TYPE.ORACLE) {
				sourceDBConn = sourceIRREPDBConn.getConnection();
			}
			// Ends as the index of the last target whose connection and option query both
			// succeeded; with targets 0 and 2 up and 1 down it is 2. standardConformingStrings
			// likewise holds that last target's value. If getConnection succeeds but
			// getDBConfOption throws, the connection stays in the array for closing while the
			// target is marked failed.
			int aliveConnIndex = -1;
			for (int i = 0; i < subDBHost.length; i++) {
				try {
					targetDBConn[i] = targetIRREPDBConn[i].getConnection();
					standardConformingStrings = targetIRREPDBConn[i].getDBConfOption("standard_conforming_strings");
					aliveConnIndex = i;
				} catch(SQLException sqle) {
					// If the database is down then skip it from further replication.
					pubRepRun[i].setStatus("F");
					pubRepRun[i].setEndTime(new Date());
					String errorMsg = MessageFormat.format("Master node ''{0}:{1}:{2}'' is not accessible, skipping it from Synchronize replication...", subDBHost[i],
							subDBPort[i], subDBName[i]);
					pubRepRun[i].setErrorMessage(errorMsg);
					log.warning(errorMsg);
					log.log(Level.WARNING, "Reason: {0}", sqle.getMessage());
				}
			}
			
			// Reached when no target succeeded; the outer catch turns this into a failed result
			// for all targets.
			if (aliveConnIndex == -1) {
				throw new RepException(Messages.getString("all_target_databases_down"));
			}
			
			// The new array is replaced by the returned one: index 0 holds the transactions, index
			// 1 the LOB sync IDs used further down.
			List[] retList = new List[2];
			retList = repHandler.loadShadowTableTxs(sourceDBConn, targetDBConn[aliveConnIndex], repTable, currentTxSetID, 
					usedActualTables, tableRepRun, taregetDBType, repGroup, txSetSyncIds, txMonitor, standardConformingStrings);
			listShadowTableTxs = retList[0];
			
			// Load a list of Filtered Sync IDs from this table corresponding to every target database.
			for (int i = 0; i < subServerId.length; i++) {
				ArrayList<TableFilterRule> filterRuleList = publication.getFilterRuleList(isMMR ? subServerId[i] : subID[i]);
				// False when the subscription has no rule list or an empty one.
				boolean hasFilterRule = filterRuleList != null && filterRuleList.size() > 0;
				hasFilterRuleMap.put(isMMR ? subServerId[i] : subID[i], hasFilterRule);
				ArrayList<FilteredTx> filteredSyncIDList = repHandler.loadShadowTableRepSyncIdByFilterClause(sourceDBConn,
						repTable, filterRuleList, isMMR ? subServerId[i] : subID[i], currentTxSetID, isMMR, txSetSyncIds, listShadowTableTxs.size());
				// Add table into filtered table list for this target database (subscription).
				if (filteredSyncIDList != null) {
					synchronized (targetDBTableFilterMap) {
					if (targetDBTableFilterMap.get(isMMR ? subServerId[i] : subID[i]) != null) { 
						targetDBTableFilterMap.get(isMMR ? subServerId[i] : subID[i]).add(repTable.getFullName());
					} else {
						ArrayList<String> tableList = new ArrayList<String>();
						tableList.add(repTable.getFullName());
						targetDBTableFilterMap.put(isMMR ? subServerId[i] : subID[i], tableList);
					}
					}
				}
				// The first task to reach a key stores its returned list (or a new empty one) as
				// the map value; later tasks append to that list. A null result contributes
				// nothing.
				synchronized (targetDBFilteredSyncIDMap) {
				if (targetDBFilteredSyncIDMap.get(isMMR ? subServerId[i] : subID[i]) == null) {
					targetDBFilteredSyncIDMap.put(isMMR ? subServerId[i] : subID[i], (filteredSyncIDList == null ? new ArrayList<FilteredTx>() : filteredSyncIDList));
				} else {
					targetDBFilteredSyncIDMap.get(isMMR ? subServerId[i] : subID[i]).
						addAll(filteredSyncIDList == null ? new ArrayList() : filteredSyncIDList);
				}
				}
			}
			
			// Conflict detection runs only in MMR, only when not globally skipped, and only when
			// this table has transactions.
			if (isMMR && !ReplicationHandler.skipConflictDetection() && listShadowTableTxs.size()>0) {
				for(int j=0; j<subDBHost.length; j++) {
					try {
						if (!pubRepRun[j].getStatus().equals("F") && arrTargetDBStartEndSyncID !=null ) {
							ConflictController.getInstance().detectConflicts(publication.getPubDBId(), 
									targetDBConn[j], (ArrayList<TxQuery>)listShadowTableTxs, repTable, 
									srcDBId, subServerId[j], repHandler.getPubDAO().getPublicationDBType(),taregetDBType, 
									arrTargetDBStartEndSyncID[j], currentTxSetID, standardConformingStrings);
						}
						
					} catch(RepException re) {
						// If conflict detection fails then mark this target as failed.
						pubRepRun[j].setStatus("F");
						pubRepRun[j].setEndTime(new Date());
						String errorMsg = MessageFormat.format("An error occurred while performing conflict detection against target Master node ''{0}:{1}:{2}''.",
								subDBHost[j], subDBPort[j], subDBName[j]);
						pubRepRun[j].setErrorMessage(errorMsg);
						log.severe(errorMsg);
						log.log(Level.SEVERE, "Reason: {0}", re);
					}
				}
			}
			// Transactions are copied into the shared list and the loaded list is emptied; LOB
			// sync IDs move only when there were transactions.
			if (listShadowTableTxs.size() > 0 ) {
				
				synchronized(listTxDMLQueries) {
					listTxDMLQueries.addAll(listShadowTableTxs);
				}
				listShadowTableTxs.clear();
				
				synchronized (listSyncIdsWithLOBChanges) {
					listSyncIdsWithLOBChanges.addAll(retList[1]);
				}
				retList[1].clear();
				
				// Table statistics are registered only on first replication of the table and only
				// when it had transactions.
				if (firstTimeTableReplication) {
					TableRepStat tableRepStat =  pubRepStat.addTableRepRun(repTable.getTableID(), 
							repTable.getFullName(false, true), repHandler.getPubDAO()
							.getPubDBCtrlSchemaQualifier()+repTable.getShadowTableName(), repTable, tableRepRun);
					tableRepStat.setTableColumns(tableColumns);
				}
			} 
		}catch(Exception ex) {
			for (int i = 0; i < subDBHost.length; i++) {
				pubRepRun[i].setStatus("F");
				pubRepRun[i].setEndTime(new Date());
				pubRepRun[i].setErrorMessage(ex.getMessage());
			}
			if (listShadowTableTxs != null) {
				listShadowTableTxs.clear();
			}
			log.log(Level.SEVERE, ex.getMessage(), ex);
			return new RepTaskResult(true, ex);
		} finally {
			// An Oracle source connection is not closed here.
			if (srcDBType != RepConstants.DATABASE_TYPE.ORACLE) {
				RREPConnection.closeConnection(sourceDBConn);	
			}
			// Closes all target slots, including those of failed targets.
			for (int i = 0; i < targetDBConn.length; i++) {
				RREPConnection.closeConnection(targetDBConn[i]);
			}
		}
		
		return new RepTaskResult(false, null);
	}

}
