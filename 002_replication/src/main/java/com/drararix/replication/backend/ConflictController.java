/*
 * Detects and resolves data conflicts between changes replicated from a source database and
 * changes already recorded for the same primary keys on a target database. detectWALConflicts
 * compares two in-memory lists of TxQuery: it sorts the target list by PK and binary-searches it
 * for each source change. detectConflicts builds a SQL query over the target's shadow table,
 * limited to the source PK values, and maps each returned row back to source TxQueries through a
 * PK-string map. Both paths attach Conflict objects to the TxQueries and pass update-update and
 * delete-delete cases to resolveConflict. resolveConflict applies the table's strategy and retries
 * once with the standby strategy on failure; the custom strategy serializes rows and calls a
 * stored procedure. The single shared instance keeps no per-call fields, but detectConflicts sets
 * and clears flags on the table's Column objects while it runs.
 */
package com.drararix.replication.backend;

import com.drararix.replication.backend.dao.connection.ConnectionManager;
import com.drararix.replication.backend.dao.connection.RREPConnection;
import com.drararix.replication.backend.dao.dbhandler.DBHandler;
import com.drararix.replication.backend.dao.dbhandler.PGDBHandler;
import com.drararix.replication.backend.dao.publisher.PublisherDAO;
import com.drararix.replication.backend.dao.publisher.PublisherUtil;
import com.drararix.replication.backend.metadata.Column;
import com.drararix.replication.backend.metadata.ITable;
import com.drararix.replication.common.Conflict;
import com.drararix.replication.common.ConflictOption;
import com.drararix.replication.common.RepException;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Struct;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;

/**
 * <b>ConflictController</b> is a responsible to detect data conflicts in 
 * multi master replication environment. It detects the conflicts by comparing 
 * the source database transactions and target database transactions 
 * (that are stored in target database as shadow table rows).
 * 
 */
public class ConflictController 
{
	// class variables
	
	private static final Logger logger = Logger.getLogger(ConflictController.class.getName());	
	/**
	 * The lazily created shared instance. getInstance assigns it once and returns it on every
	 * later call.
	 */
	private static ConflictController conflictController;
	
	/** 
	 * <b>Constructor, Singleton</b><br/>
	 * A private constructor, creates single instance of ConflictController object.
	 * Hence the caller must call static method "getInstance()" to get ConflictController object.
	 * 
	 */
	private ConflictController()
	{}
	
	/** 
	 * <b>getInstance, Singleton</b><br/>
	 * Creates a new instance of ConflictController if not already created. 
	 * 
	 */	
	public static ConflictController getInstance()
	{
		// The first call creates the instance. Each later call returns that same object.
		if (conflictController == null)
		{
			conflictController = new ConflictController();
		}

		return conflictController;
	}

	// Orders TxQueries by their PK column values.
	private class TxQueryPKComparator implements Comparator<TxQuery>
	{
		@Override
		public int compare(TxQuery txQuery1, TxQuery txQuery2) {
			// Two TxQueries with equal PK values compare as 0. Collections.binarySearch and the
			// backward scan in detectWALConflicts rely on this to treat all changes to one row as
			// a contiguous run of the sorted target list.
			return txQuery1.getPKColValues().compareTo(txQuery2.getPKColValues());
		}
	}

	/**
	 * Pairs each source change with every target change that has the same primary key and
	 * classifies the operation pair. When the pair is a conflict, one Conflict object is shared by
	 * both TxQueries, and UU and DD conflicts are resolved on the spot. The target list is
	 * reordered in place. Source entries are taken in the given order. lastTxQuery and
	 * lastTxQueryConflict hold the most recent source change that produced a conflict, not simply
	 * the previous element.
	 */
	public void detectWALConflicts(List<TxQuery> listSourceTxQuery, List<TxQuery> listTargetTxQuery, ITable repTable, long srcDBId,
								   long targetDBId, PubRepStat pubRepStat, int clusterSize) throws RepException
	{
		int i;
		Conflict sourceQueryConflict;
		TxQuery sourceTxQuery;
		TxQuery targetTxQuery;
		TxQuery lastTxQuery = null;
		Conflict targetQueryConflict;
		Conflict lastTxQueryConflict = null;
		Column column;
		
		logger.log(Level.INFO, "Detecting data conflicts for {0}...", new Object[] {repTable.getFullName()});
		logger.log(Level.CONFIG, "Source row count {0}, target row count {1}", new Object[] {String.valueOf(listSourceTxQuery.size()),
			String.valueOf(listTargetTxQuery.size())});

		TxQueryPKComparator txQueryPKComparator = new TxQueryPKComparator();
		// Collections.binarySearch below is only defined on a list sorted by the same comparator.
		// Without this sort the search could miss existing matches. The caller's list stays in the
		// new order afterwards.
		Collections.sort(listTargetTxQuery, txQueryPKComparator);

		// The node count comes from the publication's metadata. It is used only for the
		// lazy-uniqueness INSERT skip below. The clusterSize parameter is a separate value used
		// for row-count statistics.
		int mmrClusterNodeCount = PublisherDAO.getMMRClusterSize(repTable.getParentPublication().getId());

		boolean sameSourceRowChange, targetHasMoreMatchingTxQuery;
		for (i = 0; i < listSourceTxQuery.size(); i++)
		{
			sourceTxQuery = listSourceTxQuery.get(i);
			sourceQueryConflict = sourceTxQuery.getKeyConflict();

			// sameSourceRowChange is true only when this source change has the same PK as the last
			// source change that got a conflict. For example, source changes to rows 7, 7, 9 give
			// true for the second 7 only if the first 7 produced a conflict.
			if ((lastTxQuery == null) || (lastTxQuery.getPKColValues().compareTo(sourceTxQuery.getPKColValues()) != 0))
			{
				sameSourceRowChange = false;
			}
			else
			{
				sameSourceRowChange = true;
			}

			// A source change is skipped in two cases. The first is when it already has a key
			// conflict won by some database other than srcDBId. The second is when it continues a
			// row whose last created conflict was won by the source.
			if ((sourceQueryConflict != null && sourceQueryConflict.getWinDBID() != srcDBId) ||
					(sameSourceRowChange && lastTxQueryConflict != null && lastTxQueryConflict.getWinDBID() == srcDBId))
				continue;

			// When lazy uniqueness detection is on, INSERTs are not matched here if the cluster
			// has fewer than three nodes. Such an INSERT gets no conflict from this method.
			if (ReplicationHandler.hasLazyUniquenessConflictDetection() &&
					sourceTxQuery.getQueryType() == TxQuery.QUERY_TYPE.INSERT && mmrClusterNodeCount < 3)
			 	continue;

			// Find the first target change having the same PK value.
			int index = Collections.binarySearch(listTargetTxQuery, sourceTxQuery, txQueryPKComparator);
			// A negative index means the target has no change with this PK, so the source change
			// is left without a conflict. A non-negative index may point anywhere inside a run of
			// equal keys.
			if (index >= 0) {

				if(index > 0) {
					// Steps back to the first entry of the run. For target PKs [1,2,2,2,3], a
					// search that lands on index 3 is moved back to index 1. The do-while then
					// starts there.
					for (int j = index - 1; j >= 0 && listTargetTxQuery.get(j).getPKColValues().compareTo(sourceTxQuery.getPKColValues()) == 0; j--) {
						index--;
					}
				}

				// The flag starts false so the first pass skips the "further match" branch. Each
				// branch must set it. In a do-while, continue jumps to the loop condition, so
				// setting it false before continue ends the scan of this PK.
				targetHasMoreMatchingTxQuery = false;
				do {
					targetTxQuery = listTargetTxQuery.get(index);
					targetQueryConflict = targetTxQuery.getKeyConflict();

					// Identity comparison. When both sides already hold the same Conflict object,
					// this pair was linked earlier and the scan of this PK stops.
					if((sourceQueryConflict != null) && (targetQueryConflict != null) &&
							(sourceQueryConflict == targetQueryConflict)) {
						// Conflict already created against the current source row.
						targetHasMoreMatchingTxQuery = false;
					} else if (targetHasMoreMatchingTxQuery && (lastTxQueryConflict != null) &&
							(lastTxQueryConflict.getWinDBID() == targetDBId)) {
						// This branch is reached only from the second matching target entry
						// onward. If the last created conflict was won by the target, this entry
						// is passed over without a new conflict and the scan advances.
						index++;
						targetHasMoreMatchingTxQuery = (index < listTargetTxQuery.size()) &&
								listTargetTxQuery.get(index).getPKColValues().compareTo(sourceTxQuery.getPKColValues()) == 0 ;
					} else {

						// The operation branches below set this. The INSERT-vs-DELETE and
						// DELETE-vs-INSERT cases end the scan through continue without creating a
						// conflict.
						Conflict.CONFLICT_TYPE conflictType = null;

						// Check the operation type
						if(sourceTxQuery.getQueryType() == TxQuery.QUERY_TYPE.INSERT) {

							// A source INSERT against a target DELETE of the same key produces no
							// conflict and ends the scan.
							if(targetTxQuery.getQueryType() == TxQuery.QUERY_TYPE.DELETE) {
								targetHasMoreMatchingTxQuery = false;
								continue; // no conflict for DELETE-INSERT
							} else if(targetTxQuery.getQueryType() == TxQuery.QUERY_TYPE.UPDATE && targetQueryConflict != null) {
								// A target UPDATE already tied to an INSERT-type conflict means
								// the row was involved in an earlier INSERT clash. The source
								// INSERT joins that same conflict, is discarded, and no new
								// conflict is created.
								Conflict.CONFLICT_TYPE targetConflictType = targetQueryConflict.getConflictType();
								if (targetConflictType == Conflict.CONFLICT_TYPE.INSERT) { // add this conflict to source query
									sourceTxQuery.setConflict(targetQueryConflict);
									sourceTxQuery.setDiscarded(true);
									targetHasMoreMatchingTxQuery = false;
									continue;
								}
							}

							// INSERT-INSERT conflict
							conflictType = Conflict.CONFLICT_TYPE.INSERT;

							// Each INSERT-INSERT conflict subtracts one row from the replication
							// statistics for srcDBId. clusterSize - 1 is passed along, so a
							// clusterSize of 3 sends 2.
							if (pubRepStat != null) {
								long rowCount = 1;
								pubRepStat.decrementRowCountForAllTargets(srcDBId, repTable.getFullName(false, true), rowCount, clusterSize - 1);
							}

						} else if(sourceTxQuery.getQueryType() == TxQuery.QUERY_TYPE.DELETE) {

							// A source DELETE becomes DELETE_DELETE against a target DELETE and
							// DELETE_UPDATE against a target UPDATE. Against any other target type
							// it is only logged and the scan ends.
							if(targetTxQuery.getQueryType() == TxQuery.QUERY_TYPE.DELETE) {
								conflictType = Conflict.CONFLICT_TYPE.DELETE_DELETE;
							} else if (targetTxQuery.getQueryType() == TxQuery.QUERY_TYPE.UPDATE) {
									conflictType = Conflict.CONFLICT_TYPE.DELETE_UPDATE;
							} else {
								logger.log(Level.CONFIG, "TxQuery col values: {0}", sourceTxQuery.getQueryClauseColValues().toString());
								logger.log(Level.INFO, "A DELETE-INSERT case detected, source db id {0}, target db id {1}, pk value {2}",
										new String[]{Long.toString(srcDBId),
														Long.toString(targetDBId),
														sourceTxQuery.getPKWhereClause(RepConstants.DATABASE_TYPE.ENTERPRISEDB, null, false, false)});
								targetHasMoreMatchingTxQuery = false;
								continue;
							}
						} else if (sourceTxQuery.getQueryType() == TxQuery.QUERY_TYPE.UPDATE) {

							// A source UPDATE becomes UPDATE_DELETE against a target DELETE.
							// Against a target INSERT it joins an existing INSERT conflict or
							// becomes a new INSERT-type conflict. Any other pairing is
							// UPDATE_UPDATE, pending the column check below.
							if (targetTxQuery.getQueryType() == TxQuery.QUERY_TYPE.DELETE) {
								conflictType = Conflict.CONFLICT_TYPE.UPDATE_DELETE;
							} else if (targetTxQuery.getQueryType() == TxQuery.QUERY_TYPE.INSERT) {

								logger.log(Level.INFO, "An UPDATE-INSERT case detected, source db id {0}, target db id {1}, pk value {2}",
										new String[]{Long.toString(srcDBId),
														Long.toString(targetDBId),
														sourceTxQuery.getPKWhereClause(RepConstants.DATABASE_TYPE.ENTERPRISEDB, null, true, false)});
								if(targetQueryConflict != null && targetQueryConflict.getConflictType() == Conflict.CONFLICT_TYPE.INSERT) {
									sourceTxQuery.setConflict(targetQueryConflict);
									sourceTxQuery.setDiscarded(true);
									targetHasMoreMatchingTxQuery = false;
									continue;
								} else {
									conflictType = Conflict.CONFLICT_TYPE.INSERT;
								}
							} else
								conflictType = Conflict.CONFLICT_TYPE.UPDATE_UPDATE;
						}

						// Check for column conflict
						boolean hasConflictedColumn = false;
						// A UU pair becomes a conflict only when at least one column counts as
						// modified on both sides, and the first such column is recorded. Values
						// are walked by position j and taken from repTable.getColumns(), so the
						// TxQuery values must follow the table's column order.
						if(conflictType == Conflict.CONFLICT_TYPE.UPDATE_UPDATE) {
							for (short j = 0; j < sourceTxQuery.getQueryColValues().size(); j++) {

								column = repTable.getColumns().get(j);
								boolean srcColModified, targetColModified;

								// Handle full replica identity
								if (sourceTxQuery.parentTableHasFullReplicaIdentity()) {
									srcColModified = sourceTxQuery.isColumnUpdated(column);
								} else {
									// Without full replica identity, every non-key column counts
									// as modified, and a key column counts only when the PK itself
									// changed. For such a table, any non-key column makes every UU
									// pair conflict.
									srcColModified = !column.isIdentityKey() || sourceTxQuery.isPKColModified();
								}

								if (targetTxQuery.parentTableHasFullReplicaIdentity()) {
									targetColModified = targetTxQuery.isColumnUpdated(column);
								} else {
									targetColModified = !column.isIdentityKey() || targetTxQuery.isPKColModified();
								}

								if(srcColModified && targetColModified) {

									sourceTxQuery.setConflictedColumn(repTable.getColumns().get(j));
									hasConflictedColumn = true;
									break;
								}
							}
						}

						// No shared modified column means no conflict for this pair. The scan
						// moves to the next target change, and continues only while that change
						// still has the same PK.
						if((conflictType == Conflict.CONFLICT_TYPE.UPDATE_UPDATE && !hasConflictedColumn)) {
							index++;
							targetHasMoreMatchingTxQuery = (index < listTargetTxQuery.size()) &&
									listTargetTxQuery.get(index).getPKColValues().compareTo(sourceTxQuery.getPKColValues()) == 0 ;
						} else {

							// From here a conflict exists. The same Conflict instance is set on
							// both TxQueries, and this shared identity is what the earlier
							// "already created" check compares.
							Utility.printMessage("Conflict found across source db id " + srcDBId + " and target db id " + targetDBId);
							Utility.printMessage("Conflicting Txn PK value is " + sourceTxQuery.getPKColValues());

							Conflict conflict = new Conflict(srcDBId, targetDBId, sourceTxQuery.getRrepSyncID(), targetTxQuery.getRrepSyncID(),
									repTable.getTableID(), conflictType, Conflict.CONFLICT_STATUS.PENDING);

							// The PK is stored as where-clause text built for the table's parent
							// database type.
							conflict.setPKValue(sourceTxQuery.getPKWhereClause(repTable.parentDBType(), null, false, false));

							sourceTxQuery.setConflict(conflict);
							targetTxQuery.setConflict(conflict);

							// Only UU and DD conflicts are resolved immediately. isWAL is true, so
							// resolveConflict rereads commit timestamps through the publisher
							// connections, and any custom handler receives the WAL row format. A
							// RepException is logged and the loop goes on with the conflict as
							// left.
							if(conflictType== Conflict.CONFLICT_TYPE.UPDATE_UPDATE || conflictType == Conflict.CONFLICT_TYPE.DELETE_DELETE) {

								try {
									resolveConflict(targetTxQuery.getTxTimestamp(), repTable.getConflictOption(), sourceTxQuery, targetTxQuery, repTable, null,
											srcDBId, RepConstants.DATABASE_TYPE.POSTGRESQL, targetDBId, true);
								} catch(RepException ex) {
									logger.log(Level.SEVERE, ex.getMessage(), ex);
								}
							}

							// Recording the last conflict feeds the sameSourceRowChange skip and
							// the "further match" branch for later entries.
							lastTxQuery = sourceTxQuery;
							lastTxQueryConflict = conflict;
							index++;
							targetHasMoreMatchingTxQuery = (index < listTargetTxQuery.size()) &&
									listTargetTxQuery.get(index).getPKColValues().compareTo(sourceTxQuery.getPKColValues()) == 0 ;
						}
					}
				} while(targetHasMoreMatchingTxQuery);
			}
		}

		logger.log(Level.INFO, "Finished detecting data conflicts for {0}...", repTable.getFullName());
	}

	/**
	 * Detects conflicts between the given source database transactions and the
	 * target shadow table rows having matching PK values, and resolves them when
	 * a resolution strategy is defined.
	 * 
	 * @throws RepException
	 */
	public void detectConflicts(long mdnDBID, Connection targetDBConnection, ArrayList<TxQuery> listSourceTxQuery, ITable reptable, 
			long sourceDBID, long targetDBID, RepConstants.DATABASE_TYPE sourceDBType, RepConstants.DATABASE_TYPE targetDBType,
			String[] arrTargetDBStartEndSyncID, long currentTxSetID, String standardConformingStrings) throws RepException
	{
		// Runs in three phases. First it indexes the source TxQueries by a normalized comma-joined
		// PK string. Next it queries the target shadow table for rows with those keys that are not
		// yet settled. Finally it walks the rows in rrep_sync_id order, matching each one back to
		// its source TxQueries to create and resolve conflicts. SQLExceptions surface as
		// RepException. Autocommit on the target connection is restored before returning.
		logger.info("Detecting data conflicts...");
		Statement stmt = null;
		ResultSet rs = null;
		int pkIndex = 0, queryColValueIndex = 0;

		// Generate the query with the set of PK column to avoid FULL TABLE SCAN on remote table.
		int[] pkIndexes = reptable.getIdentityColumnIndexes(true);

		// Per PK column index, an accumulating comma-separated list of quoted values for an IN
		// clause. It is filled only when the CTE query is not used.
		Hashtable<Integer, StringBuilder> pkColValuesMap = new Hashtable<Integer, StringBuilder>();
		StringBuilder query = new StringBuilder(); 
		StringBuilder commaSepPKColValues = new StringBuilder();
		boolean useCTEQuery = ReplicationHandler.isRunCTEConflictDetectionQuery();
		// A TreeMap, so entries iterate in ascending sync-id order. getTargetRrepSyncIdCommitTime
		// relies on that order to return the first sync id at or above a given one.
		Map<Long, Long> mapTargetRrepSyncIdCommitTime = new TreeMap<Long, Long>();
		String[] arrRrepSyncIdCommitTimePairs;
		String[] arrRrepSyncIdCommitTime;
		boolean hasResolution = reptable.getConflictOption() != null;
		
		// Maps the comma separated PK values to the indexes of the matching source TxQueries.
		Hashtable<String, List<Integer>> tablePKValues = new Hashtable<String, List<Integer>>();
		String tmpCommaSepPKColValues;
		List<Integer> listTxQueryIndex;
		
		if (useCTEQuery == false)
		{
			for (int i: pkIndexes)
				pkColValuesMap.put(i, new StringBuilder());
		}
		
		for (int i = 0; i < listSourceTxQuery.size(); i++)
		{
			TxQuery txQuery = listSourceTxQuery.get(i);
			
			// Discarded TxQueries, such as source INSERTs absorbed into an existing conflict, take
			// no part here.
			if(txQuery.isDiscarded()==true) {
				continue; // Ignore the discarded TxQuery from further processing.
			}

			// Under lazy uniqueness detection, source INSERTs are not indexed. The query below
			// also excludes 'I' rows in that mode.
			if(ReplicationHandler.hasLazyUniquenessConflictDetection() && txQuery.getQueryType() == TxQuery.QUERY_TYPE.INSERT) {
				continue;
			}

			pkIndex = 0;
			queryColValueIndex = 0;
			ArrayList<String> queryColValues;
			
			// A DELETE carries only its PK values, in PK order, in the clause list, so the value
			// for key j sits at position j. Other types carry the full row, where the key sits at
			// its column index.
			if (txQuery.getQueryType() == TxQuery.QUERY_TYPE.DELETE)
				queryColValues = txQuery.getQueryClauseColValues();
			else
				queryColValues = txQuery.getQueryColValues();
			
			commaSepPKColValues.setLength(0);
			// The bound on queryColValues.size() stops early when a DELETE clause holds fewer
			// values than there are PK columns.
			for (int j = 0; j < pkIndexes.length && j < queryColValues.size(); j++) 
			{
				pkIndex = pkIndexes[j];
				
				if (txQuery.getQueryType() == TxQuery.QUERY_TYPE.DELETE)
					queryColValueIndex = j; // DELETE's query clause doesn't contain all table column, hence index of PK column will be change
				else
					queryColValueIndex = pkIndexes[j];
				
				String pkColValue = queryColValues.get(queryColValueIndex);
				boolean isFloatNumber = reptable.isColumnFloatNumber(pkIndex);
				boolean isTimestamp = reptable.isColumnTimestamp(pkIndex);
	
				// The float regex removes a fractional part only when it is all zeros. "12.0"
				// becomes "12", while "12.50" stays unchanged. The timestamp regex drops a
				// trailing "." or ".0", so "10:00:00.0" becomes "10:00:00".
				if (isFloatNumber)
				{
					// truncate trailing zeros appended after decimal point
					pkColValue = pkColValue.replaceAll("\\.0*$", "");
				}
				else if (isTimestamp)
				{
					// truncate trailing decimal point appended by PG driver
					pkColValue = pkColValue.replaceAll("\\.0?$", "");
				}
				
				// Each IN-list entry is single-quoted. Non-float values also get embedded quotes
				// doubled, so it's becomes 'it''s'.
				if (useCTEQuery == false)
				{
					if (pkColValuesMap.get(pkIndex).length() > 0)
						pkColValuesMap.get(pkIndex).append(",");
					
					// Quote the values, escaping single quotes of non-float values.
					if (isFloatNumber == false)
						pkColValuesMap.get(pkIndex).append("'").append(pkColValue.replaceAll("'", "''")).append("'");
					else
						pkColValuesMap.get(pkIndex).append("'").append(pkColValue).append("'");
				}
					
				if (commaSepPKColValues.length() > 0)
					commaSepPKColValues.append(",");

				// The lookup key uses the trimmed value for float and timestamp columns. Other
				// values are used as read. A PK of (7, a) yields "7,a".
				if (isFloatNumber || isTimestamp)
					commaSepPKColValues.append(pkColValue);
				else
					commaSepPKColValues.append(queryColValues.get(queryColValueIndex));
			}
			
			tmpCommaSepPKColValues = commaSepPKColValues.toString();

			// Groups source positions by key. Two updates to row 7 at positions 0 and 3 give "7" →
			// [0, 3].
			if (tablePKValues.containsKey(tmpCommaSepPKColValues))
				listTxQueryIndex = tablePKValues.get(tmpCommaSepPKColValues);
			else
			{
				listTxQueryIndex = new ArrayList<Integer>();
				tablePKValues.put(tmpCommaSepPKColValues, listTxQueryIndex);
			}
			
			listTxQueryIndex.add(i);
		}

		boolean hasTargetShadowTablePendingTxns = true;

		// When no source change was indexed, the method returns without using the target
		// connection.
		if (tablePKValues.isEmpty())
			return;
		// Skip the detection when the target shadow table has no pending txns.
		if(tablePKValues.size() >= 5000 && Long.parseLong(arrTargetDBStartEndSyncID[0])==0) {
			// This check runs only for 5000 or more distinct keys with a start sync id of 0. If
			// the shadow table has no pending transactions the query is skipped. On SQLException
			// the flag stays true and detection continues.
			try {
				logger.info("Checking for pending txns on target shadow table...");
				hasTargetShadowTablePendingTxns = PublisherUtil.hasShadowTablePendingTxns(targetDBConnection, reptable.getParentPublication().getId(), reptable.getTableID(), "_edb_replicator_pub", reptable.getShadowTableName(), RepConstants.REPLICATION_GROUP.MMR);
			} catch(SQLException sqle) {
				logger.warning(sqle.getMessage());
			}
		}

		if(hasTargetShadowTablePendingTxns==false) {
			logger.info("Target shadow table has zero pending txns, hence skipping conflict detection...");
			return;
		}

		// Each PK column gets its own IN list, and the lists are ANDed. Keys (1,a) and (2,b)
		// therefore also match a shadow row (1,b). Such rows find no entry in tablePKValues and
		// are dropped in the row loop.
		if (useCTEQuery == false)
		{
			query.append("SELECT * FROM ").append("_edb_replicator_pub").append(".")
			.append(reptable.getShadowTableName()).append(" WHERE ");

			// With no PK columns, WHERE is followed directly by the status filter appended below.
			if (pkIndexes.length > 0)
			{
				for (int i = 0; i < pkIndexes.length; i++) 
				{
					if (i > 0)
						query.append(" AND ");
	
					query.append(reptable.getColumns().get(pkIndexes[i]).getName()).append(" IN ( ");
					query.append(pkColValuesMap.get(pkIndexes[i]).toString());
					query.append(" ) ");
				}
				
				query.append(" AND ");
			}
		}
		else
		{
			// The CTE form supplies the source PK tuples as a VALUES list, deduplicated through a
			// HashSet, and joins them to the shadow table on each PK column. It reads every source
			// TxQuery, including those skipped above. Rows matching only those keys are dropped
			// later by the lookup.
			query.append("WITH src_st_pk(").append(reptable.getIdentityKeyColumnNameAsCSV()).append(") AS (VALUES");

			HashSet<String> pkColValuesSet = new HashSet<String>();
			
			for (TxQuery txQuery: listSourceTxQuery)
			{
				String pkColValues = txQuery.getPKColValues(standardConformingStrings, targetDBType, true, false);
				pkColValuesSet.add("(" + pkColValues + ")");
			}

			query.append(StringUtils.join(pkColValuesSet, ","));
			pkColValuesSet.clear();

			query.append(") SELECT * FROM ").append("_edb_replicator_pub").append(".")
			.append(reptable.getShadowTableName())
			.append(" st, src_st_pk pk WHERE ");

			List<String> pkColumnNameList = reptable.getIdentityKeyColumnNameAsList();			
			int queryIndex = 0;
			
			for (String pkColumnName: pkColumnNameList)
			{
				if (queryIndex > 0)
					query.append(" AND ");
			
				query.append("st.").append(pkColumnName);

				Column pkColumn = reptable.getColumnByName(pkColumnName);
				String pkColumnType = pkColumn.getDataTypeString();
				
				// Compare these column types as text.
				if (pkColumnType.endsWith("range") ||
						pkColumnType.startsWith("uuid") ||
						pkColumnType.equalsIgnoreCase("money") ||
						pkColumn.isBitString() ||
						pkColumn.isMACAddress() ||
						pkColumn.isLSN() ||
						pkColumn.isTextSearchType())
				{
					query.append("::text");
					query.append("=pk.").append(pkColumnName);
				}
				else if (pkColumn.isNetworkAddress()) // Compare network addresses as inet
				{
					query.append("::inet").append("=pk.").append(pkColumnName).append("::inet");
				}
				else
				query.append("=pk.").append(pkColumnName);

				++queryIndex;
			}
			
			query.append(" AND ");
		}

		// Under lazy uniqueness detection, INSERT rows on the target are left out entirely.
		if(ReplicationHandler.hasLazyUniquenessConflictDetection()) {
			query.append("rrep_operation_type").append(" <> '").append("I").append("' AND ");
		}

		// Include the target rows that have no conflict status or the status "C" or "T".
		query.append("(").append("rrep_tx_conflict_status").append(" IS NULL ").
		append("OR ").append("rrep_tx_conflict_status").append(" IN ('C','T')) AND (");
		
		// Include the rows with a higher rrepSyncId than the last committed or deleted tx set.
		query.append("rrep_sync_id").append(" > ")
		.append("(SELECT COALESCE(MAX(").append("end_rrep_sync_id").
		append("), 0) FROM ").append("_edb_replicator_pub").append(".")
		.append("rrep_mmr_txset").append(" WHERE (").append("STATUS").append(" = '").append("C").append("'");
		// The row filter so far requires a null, 'C' or 'T' conflict status. It also requires a
		// sync id above the highest end_rrep_sync_id of any tx set with status 'C' or 'D', with 0
		// when there is none.
		query.append(" OR ").append("STATUS").append(" = '").append("D").
		append("')").append(")");

		// Element 0 is a start sync id, element 1 an end sync id, and element 2 is "0" or a list
		// like "105,t1;118,t2". With a start above 0, UPDATE rows inside [start, end] are also
		// selected even when they are below the committed watermark.
		if(Long.parseLong(arrTargetDBStartEndSyncID[0])>0) { // Process target txns with consideration of PK change updates.

		query.append(" OR (").append("rrep_operation_type").append("='U' AND ")
		.append("rrep_sync_id").append(" >= ").append(arrTargetDBStartEndSyncID[0])
		.append(" AND ").append("rrep_sync_id").append(" <= ")
		.append(arrTargetDBStartEndSyncID[1]).append(")");
		// Load the (rrepSyncId, commit time) pairs of the PK change updates in the current txset.
		if(!arrTargetDBStartEndSyncID[2].equals("0")) {
			arrRrepSyncIdCommitTimePairs = arrTargetDBStartEndSyncID[2].split(";"); 
			logger.fine("mapTargetRrepSyncIdCommitTime pairs for tx set # "+currentTxSetID);
			for(int syncIndex=0;syncIndex<arrRrepSyncIdCommitTimePairs.length;syncIndex++) {
				arrRrepSyncIdCommitTime = arrRrepSyncIdCommitTimePairs[syncIndex].split(",");
				// A pair that does not split into exactly two parts is ignored. Each kept pair
				// maps a target sync id to its commit time.
				if(arrRrepSyncIdCommitTime.length==2) {
					// (target rrepSyncId, target updated PK value commit time)
					mapTargetRrepSyncIdCommitTime.put(Long.valueOf(arrRrepSyncIdCommitTime[0]), Long.valueOf(arrRrepSyncIdCommitTime[1]));
					logger.fine("target rrepSyncId,commitTime:"+arrRrepSyncIdCommitTime[0]+","+arrRrepSyncIdCommitTime[1]);
				}
			}
		}
		}
			
		query.append(") ORDER BY ").append("rrep_sync_id");

		// The PostgreSQL JDBC driver only fetches through a cursor, in batches of the fetch size,
		// when autocommit is off. For the three database types checked, autocommit is turned off
		// and the prior mode is saved for the finally block.
		boolean targetDBDefaultAutoCommitMode = true; // default JDBC autocommit mode is true, we set it to false to use cursor (need for large data)
		
		try
		{
			if (targetDBType == RepConstants.DATABASE_TYPE.ENTERPRISEDB || targetDBType == RepConstants.DATABASE_TYPE.POSTGRESQL || targetDBType == RepConstants.DATABASE_TYPE.ENTERPRISEDB_PGMODE)
			{
				targetDBDefaultAutoCommitMode = targetDBConnection.getAutoCommit();
				targetDBConnection.setAutoCommit(false);
			}

			stmt = targetDBConnection.createStatement();

			if (targetDBType == RepConstants.DATABASE_TYPE.ENTERPRISEDB || targetDBType == RepConstants.DATABASE_TYPE.POSTGRESQL || targetDBType == RepConstants.DATABASE_TYPE.ENTERPRISEDB_PGMODE)
			{
				// fetch the rows in batches through a cursor
				stmt.setFetchSize(100); 
			}
			
			rs = stmt.executeQuery(query.toString());
			// The identity key names, in the table's key order. They rebuild the row's PK string,
			// which must equal the string built from the source values for the lookup to succeed.
			String[] arrPKName = new String[reptable.getIdentityKeys().size()];
			arrPKName = reptable.getIdentityKeys().toArray(arrPKName);

			String targetDBTxType;
			boolean isTargetDBTxProcessedAgainstSrcDB=false;
			while (rs.next() == true) 
			{
				targetDBTxType = rs.getString("rrep_operation_type");
				long targetRrepSyncId =  rs.getLong("rrep_sync_id");
				Conflict.CONFLICT_STATUS targetConflictStatus = Conflict.CONFLICT_STATUS.getConflictStatus(rs.getString("rrep_tx_conflict_status"));
				rs.getTimestamp("rrep_tx_timestamp");
								
				// True when the row's sync id lies inside the given [start, end] range. For start
				// 100 and end 120, row 110 gives true and row 121 gives false.
				isTargetDBTxProcessedAgainstSrcDB = (targetRrepSyncId>=Long.parseLong(arrTargetDBStartEndSyncID[0]) && targetRrepSyncId<=Long.parseLong(arrTargetDBStartEndSyncID[1]))?true:false;

				// build PKValue from query result
				commaSepPKColValues.setLength(0);

				 for (String keyName : arrPKName) {
				if (commaSepPKColValues.length() > 0)
					commaSepPKColValues.append(",");
				// The column is read by its name with enclosing quotes removed. The trimming below
				// mirrors the source-side key building.
				String PKValue = rs.getString(Utility.removeEnclosingQuotes(keyName));
				
				boolean isFloatNumber = reptable.isColumnFloatNumber(keyName);
				if (isFloatNumber)
				{
					// truncate trailing zeros appended after decimal point
					PKValue = PKValue.replaceAll("\\.0*$", "");
				}
				else if (reptable.isColumnTimestamp(keyName))
				{
					// truncate trailing decimal point appended by PG driver
					PKValue = PKValue.replaceAll("\\.0?$", "");
				}

				commaSepPKColValues.append(PKValue);
			}

				// Get the TxQueries having the same PK value as the current shadow table row.
				List<Integer> listTxIndex = tablePKValues.get(commaSepPKColValues.toString());

				// Rows whose key has no source entry come from the IN-list cross product or from
				// CTE keys skipped earlier. They are logged and ignored.
				if (listTxIndex == null) {
					logger.log(Level.CONFIG, "Discarding redundant row loaded in memory: No matching row found in source table for a target row with PK:{0}, table: {1}", 
							new Object[] {commaSepPKColValues.toString(), reptable.getFullName()});
					
					continue;
				}

			// These flags are reset for every shadow row. They are shared across all source
			// TxQueries for that row's key.
			TxQuery lastTxQuery = null;
			boolean srcHasNonConflictingUpdate = false, targetHasNonConflictingUpdate = false;
			boolean skipAdditionalUpdateForSamePKOnSrcDB=false, skipAdditionalUpdateForSamePKOnTargetDB=false;
			//Get all TxQueries for the given primary key value and check for the conflict.
			for (Integer txIndex : listTxIndex) {

				TxQuery txQuery = listSourceTxQuery.get(txIndex);
				// Skip the TxQuery if it was marked as a redundant update, or its conflict was
				// discarded and won by this target database.
				Conflict txQueryKeyConflict = txQuery.getKeyConflict();
				// A source change is skipped when it is marked as a redundant update. It is also
				// skipped when its key conflict was discarded with this target as the winner.
				if ((txQuery.isUpdateTxMarkedRedundant() == false) && 
						(txQueryKeyConflict == null || txQueryKeyConflict.getConflictStatus() != Conflict.CONFLICT_STATUS.DISCARDED 
								|| txQueryKeyConflict.getWinDBID() != targetDBID)) {

				Conflict currentConflict = null;
				Conflict.CONFLICT_STATUS sourceQueryConflictStatus = txQuery.getQueryConflictStatus();
				Timestamp sourceDBTxTS = txQuery.getTxTimestamp();
				// hasDuplicateConflict keeps lastTxQuery unchanged for a duplicate.
				// isPreConflictColumnsReset makes the revert of earlier target-only columns happen
				// at most once per source change.
				boolean hasDuplicateConflict=false, isPreConflictColumnsReset=false;

				// handle the case for the conflict type and set the type of conflict (UPDATE-UPDATE or UPDATE-DELETE)
				if (txQuery.getQueryType() == TxQuery.QUERY_TYPE.UPDATE) 
				{					
					//Check there is any conflicted column
					if (targetDBTxType.equalsIgnoreCase("U")) 
					{
						// For UPDATE against UPDATE, each column is compared on both sides. The
						// source side uses the TxQuery's old and new value lists by position i.
						// The target side uses the shadow row's current column and its prefixed
						// old-value column.
						ArrayList<Column> columnsList = reptable.getColumns(true);
						ArrayList<String> listColValues = txQuery.getQueryColValues();
						ArrayList<String> listOldColValues = txQuery.getQueryOldColValues();
						
						boolean srcIsModified, targetIsModified, srcOldValTargetNewValDifferent;
						
						for (int i = 0; i < columnsList.size(); i++) 
						{
							Column column = columnsList.get(i);
							int currentColIndex = rs.findColumn(column.getNameWithoutQuotes());
							String oldColName = column.getPrefixedName(RepConstants.PRIMARY_KEY_PREFIX, true);
							// findColumn throws SQLException if the prefixed old-value column is
							// missing. The method reports that as a RepException.
							int oldColIndex=rs.findColumn(oldColName);
							String srcCurrentVal = listColValues.get(i), srcOldVal = listOldColValues.get(i);
							// Strip single quotes from geometric values.
							if (column.isGeometric())
							{
								if (srcCurrentVal != null)
									srcCurrentVal = srcCurrentVal.replace("'", "");
								
								if (srcOldVal != null)
									srcOldVal = srcOldVal.replace("'", "");
							}
							String targetCurrentVal = rs.getString(currentColIndex), targetOldVal=rs.getString(oldColIndex);	

							// When the source change is already COMPLETED and this target row is
							// PARTIALLY_DISCARDED, a source-won COMPLETED conflict is created
							// once. currentConflict is null only on the first column.
							if(currentConflict==null && sourceQueryConflictStatus==Conflict.CONFLICT_STATUS.COMPLETED && targetConflictStatus==Conflict.CONFLICT_STATUS.PARTIALLY_DISCARDED) {
								logger.fine("Source tx query has Win status and target tx query is partially discarded, " +
								"reverting non-conflicting UPDATE(s) in target database; srcRrepSyncId,targetRrepSyncId:"+txQuery.getRrepSyncID()+","+targetRrepSyncId);

								Conflict conflict = new Conflict(sourceDBID, targetDBID, txQuery.getRrepSyncID(), targetRrepSyncId,
										reptable.getTableID(), Conflict.CONFLICT_TYPE.UPDATE_UPDATE, Conflict.CONFLICT_STATUS.COMPLETED);
								conflict.setShadowTable("_edb_replicator_pub." + reptable.getShadowTableName());
									conflict.setWinDBID(sourceDBID);
									conflict.setWinRepSyncID(txQuery.getRrepSyncID());
									conflict.setResolutionValue(txQuery.getTxTimestamp());
									conflict.setResolutionStatus(Conflict.CONFLICT_STATUS.COMPLETED);								

								conflict.setResolutionStrategy(reptable.getConflictOption().getResolutionStrategy());
								txQuery.setConflict(conflict);
								lastTxQuery = txQuery;
								currentConflict=conflict;
								txQuery.resolveMultipleConflicts();
							}

							// Null-safe equality. Both null means unchanged. One null and one
							// non-null means modified, as do two different strings.
							if((srcOldVal==null && srcCurrentVal==null) || (srcOldVal!=null && srcCurrentVal!=null && srcOldVal.equals(srcCurrentVal))) {
								srcIsModified = false;
							} else {
								srcIsModified = true;
							}

							column.setIsModified(srcIsModified);
							
							// Until a conflict exists, a column the source did not touch never
							// counts as target-modified here. A target-only change is instead
							// flagged on the Column just below.
							if((currentConflict==null && !srcIsModified) || (targetOldVal==null && targetCurrentVal==null) || 
									(targetOldVal!=null && targetCurrentVal!=null && targetOldVal.equals(targetCurrentVal))) {
								targetIsModified = false;
							} else {
								targetIsModified = true;
							}

							// Mark a column updated only on the target as a target non-conflicting update.
							if(currentConflict==null && !srcIsModified && (targetOldVal!=null || targetCurrentVal!=null) &&
									(targetOldVal==null && targetCurrentVal!=null || targetOldVal!=null && targetCurrentVal==null ||
									!targetOldVal.equals(targetCurrentVal)) ) {
								column.setIsTargetModified(true);
							}

							srcOldValTargetNewValDifferent=false;
							if(srcIsModified && targetIsModified) {
								// True when the source's old value differs from the target's new
								// value, with nulls handled. For a source old value of 5 and a
								// target new value of 5 it is false.
								srcOldValTargetNewValDifferent=((srcOldVal!=null || targetCurrentVal!=null) && (srcOldVal==null || !srcOldVal.equals(targetCurrentVal)))?true:false;
							}

							if(srcIsModified && targetIsModified) {
								// A non-null target status means the row has been through conflict
								// handling before. COMPLETED, DISCARDED and PARTIALLY_DISCARDED
								// each get their own branch. Any other status falls through to the
								// fresh-row handling.
								if(targetConflictStatus!=null) {
									if(targetConflictStatus==Conflict.CONFLICT_STATUS.COMPLETED) {
										// Skip this row if another update of the same PK from the source db has already been handled
										// or the target row was committed before this source txn.
										if(skipAdditionalUpdateForSamePKOnSrcDB==true || (isTargetDBTxProcessedAgainstSrcDB && sourceDBTxTS.getTime()>=getTargetRrepSyncIdCommitTime(mapTargetRrepSyncIdCommitTime, targetRrepSyncId))) {
											break;
										}
										// In the processed range, a source old value equal to the
										// target's new value ends the walk, and later source
										// changes for this PK are skipped.
										if(isTargetDBTxProcessedAgainstSrcDB && srcOldValTargetNewValDifferent==false) {
											skipAdditionalUpdateForSamePKOnSrcDB=true;
											break;
										}
										logger.info("Data conflict detected against a row with C status on target db; srcRrepSyncId,targetRrepSyncId,columnName,srcDBTxTS,targetSyncCommitTime:"+txQuery.getRrepSyncID()+","+targetRrepSyncId+","+column.getName()+","+sourceDBTxTS.getTime()+","+getTargetRrepSyncIdCommitTime(mapTargetRrepSyncIdCommitTime, targetRrepSyncId));
										// Discard the source row if it was committed before the PK change update of the target
										if(isTargetDBTxProcessedAgainstSrcDB && (sourceDBTxTS.getTime()<getTargetRrepSyncIdCommitTime(mapTargetRrepSyncIdCommitTime, targetRrepSyncId))) {
											txQuery.setUpdateTxMarkedRedundant(true);
											// Discard all the conflicts won by this source db
											if(txQuery.hasConflict()==true && txQuery.getKeyConflict().getWinDBID()==sourceDBID) {
												txQuery.discardAllConflicts();
											}
										}
										// The target wins and the source is DISCARDED. The walk
										// continues so later columns can still be classified as
										// non-conflicting changes.
										Conflict conflict = new Conflict(sourceDBID, targetDBID, txQuery.getRrepSyncID(), targetRrepSyncId,
												reptable.getTableID(), Conflict.CONFLICT_TYPE.UPDATE_UPDATE, Conflict.CONFLICT_STATUS.DISCARDED);
										conflict.setShadowTable("_edb_replicator_pub." + reptable.getShadowTableName());
										conflict.setWinDBID(targetDBID);
										conflict.setWinRepSyncID(targetRrepSyncId);				
										conflict.setResolutionValue(rs.getTimestamp("rrep_tx_timestamp"));
										conflict.setResolutionStatus(Conflict.CONFLICT_STATUS.COMPLETED);								
										conflict.setResolutionStrategy(reptable.getConflictOption().getResolutionStrategy());
										txQuery.setConflict(conflict);
										txQuery.setConflictedColumn(column);
										lastTxQuery = txQuery;
										currentConflict=conflict;
										txQuery.resolveMultipleConflicts();
										continue;
									} else if(targetConflictStatus==Conflict.CONFLICT_STATUS.DISCARDED) {
										// A target row already DISCARDED ends the column walk with
										// no new conflict.
										break;
									}else if(targetConflictStatus==Conflict.CONFLICT_STATUS.PARTIALLY_DISCARDED) {
										// Set this column update as conflicted
										txQuery.setConflictedColumn(column);
										continue;
									}
								} else if(currentConflict!=null) {
									// Set this column update as conflicted if it not already conflicted
									if(txQuery.getConflictedColumn()==null) {
										// Only the first conflicting column is recorded on an
										// existing conflict. Later ones are logged at fine level.
										txQuery.setConflictedColumn(column);
									} else {
										logger.fine("The conflicting row has additional column conflict; srcRrepSyncId,targetRrepSyncId,columnName:"+txQuery.getRrepSyncID()+","+targetRrepSyncId+","+column.getName());
									}
									continue;
								}

									if(isTargetDBTxProcessedAgainstSrcDB) {
										// This path handles a fresh target row that is inside the
										// range already applied to the source. The checks below
										// decide between skipping, a target win, or dropping
										// earlier conflicts.
										Conflict txQueryCurrentConflict = txQuery.getCurrentConflict();
										// Skip this row if another update of the same PK from the source db has already been handled
										// or the target row was committed before this source txn.
										if((sourceDBTxTS.getTime()>=getTargetRrepSyncIdCommitTime(mapTargetRrepSyncIdCommitTime, targetRrepSyncId))
												|| sourceQueryConflictStatus==Conflict.CONFLICT_STATUS.COMPLETED
												|| (txQueryCurrentConflict!=null && txQueryCurrentConflict.getConflictStatus()==Conflict.CONFLICT_STATUS.COMPLETED && txQueryCurrentConflict.getTargetDBID()==targetDBID)
												|| skipAdditionalUpdateForSamePKOnSrcDB==true) {
											skipAdditionalUpdateForSamePKOnSrcDB=true;
											break;
										}

										// The target wins here, and EARLIEST_TIMSTAMP is recorded
										// as the strategy whatever the table's option is. A source
										// change older than the target commit time is also marked
										// redundant.
										if (targetConflictStatus==Conflict.CONFLICT_STATUS.COMPLETED || srcOldValTargetNewValDifferent==true) {
											logger.info("Data conflict detected against an already processed row on target db; srcRrepSyncId,targetRrepSyncId,columnName,srcDBTxTS,targetSyncCommitTime:"
													+txQuery.getRrepSyncID()+","+targetRrepSyncId+","+column.getName()+","+sourceDBTxTS.getTime()+","
													+getTargetRrepSyncIdCommitTime(mapTargetRrepSyncIdCommitTime, targetRrepSyncId));

											// Discard the source row if it was committed before the PK change update of the target
											if((sourceDBTxTS.getTime()<getTargetRrepSyncIdCommitTime(mapTargetRrepSyncIdCommitTime, targetRrepSyncId))) {
												txQuery.setUpdateTxMarkedRedundant(true);
												// Discard all the conflicts won by this source db
												if(txQuery.hasConflict()==true && txQuery.getKeyConflict().getWinDBID()==sourceDBID) {
													txQuery.discardAllConflicts();
												}
											}
											Conflict conflict = new Conflict(sourceDBID, targetDBID, txQuery.getRrepSyncID(), targetRrepSyncId,
													reptable.getTableID(), Conflict.CONFLICT_TYPE.UPDATE_UPDATE, Conflict.CONFLICT_STATUS.DISCARDED);
											conflict.setShadowTable("_edb_replicator_pub." + reptable.getShadowTableName());
											conflict.setWinDBID(targetDBID);
											conflict.setWinRepSyncID(targetRrepSyncId);				
											conflict.setResolutionValue(rs.getTimestamp("rrep_tx_timestamp"));
											conflict.setResolutionStatus(Conflict.CONFLICT_STATUS.COMPLETED);								
											conflict.setResolutionStrategy(Conflict.RESOLUTION_STRATEGY.EARLIEST_TIMSTAMP);
											txQuery.setConflict(conflict);
											txQuery.setConflictedColumn(column);
											lastTxQuery = txQuery;
											currentConflict=conflict;
											txQuery.resolveMultipleConflicts();
										} else {
											// Otherwise, a current conflict that was discarded in
											// favour of another database is cleared, and later
											// source changes for this PK are skipped.
											if(txQueryCurrentConflict!=null && txQueryCurrentConflict.getConflictStatus()==Conflict.CONFLICT_STATUS.DISCARDED
													&& txQueryCurrentConflict.getWinDBID()!=sourceDBID) {
												txQuery.discardAllConflicts();
											}
											skipAdditionalUpdateForSamePKOnSrcDB=true;
											break;
										}
									} else {

										// Avoid adding a duplicate conflict for the same column from the same target row.

										if(listTxIndex.size() > 1)
										{
											// When several source changes share this key, the same
											// target row may already have produced a conflict on
											// this column. That happens through this TxQuery's
											// current conflict or through lastTxQuery's, and such
											// repeats are copied or skipped instead of being
											// created again.
											Conflict currentTxQueryConflict = txQuery.getCurrentConflict(); // This txquery coflict has been added to this txquery
											Conflict lastTxQueryConflict = null;
											if(lastTxQuery != null) {
												lastTxQueryConflict = lastTxQuery.getCurrentConflict(); // last txquery conflict added to this txquery
											}

											if(currentTxQueryConflict != null && txQuery.getConflictedColumn() == column) // Same current conflict added
											{
												// (a).If the conflict belongs to same source db then remove this as duplicate and conflict append to current txquery
												// (b).If the conflict belongs to target db then this conflict already exists,
												// ignore this as a duplicate and continue after setting it as rejected

												if(currentTxQueryConflict.getWinDBID() == sourceDBID)
												{
													// A source-won conflict on this column is copied for
													// the current row, using its rrep_sync_id as the
													// target sync id. The win details are kept from the
													// earlier conflict.
													Conflict conflict= new Conflict(sourceDBID, targetDBID, txQuery.getRrepSyncID(), rs.getInt("rrep_sync_id"),
															reptable.getTableID(), currentTxQueryConflict.getConflictType(),
															currentTxQueryConflict.getConflictStatus());
													conflict.setShadowTable(currentTxQueryConflict.getShadowTable());
													conflict.setWinDBID(currentTxQueryConflict.getWinDBID());
													conflict.setWinRepSyncID(currentTxQueryConflict.getSrcRepSyncID());
													conflict.setResolutionValue(currentTxQueryConflict.getResolutionValue());
													conflict.setResolutionStatus(currentTxQueryConflict.getResolutionStatus());
													conflict.setResolutionStrategy(currentTxQueryConflict.getResolutionStrategy());

													txQuery.setConflict(conflict);
													txQuery.setConflictedColumn(column);

													lastTxQuery = txQuery;
													currentConflict=conflict;
													txQuery.resolveMultipleConflicts();
													continue;
												}
												else if(currentTxQueryConflict.getWinDBID() == targetDBID)
												{
													// A target-won conflict on this column already
													// covers this row. It is treated as a duplicate, so
													// the walk stops and lastTxQuery stays unchanged.
													hasDuplicateConflict = true;
													break;
												}
											}
											else if(lastTxQueryConflict != null && lastTxQuery.getConflictedColumn() == column) // Last conflict already added.
											{
												// (a). If last conflict win for target then add this as duplicate conflict to this txQuery
												// (b). If last conflict win for source then this conflict already exists.
												// ignore this as a duplicate and continue after setting it as rejected

												if(lastTxQueryConflict.getWinDBID() == sourceDBID)
												{
													hasDuplicateConflict = true;
													break;
												}
												else if(lastTxQueryConflict.getWinDBID() == targetDBID )  {
													// The last source change lost this column to the
													// target, so the same outcome is copied to this
													// change. The copy keeps the earlier target sync id
													// as both target and winning sync id.
													Conflict conflict = new Conflict(sourceDBID, targetDBID, txQuery.getRrepSyncID(),
															lastTxQueryConflict.getTargetRepSyncID(),
															reptable.getTableID(), lastTxQueryConflict.getConflictType(),
															lastTxQueryConflict.getConflictStatus());

													conflict.setShadowTable(lastTxQueryConflict.getShadowTable());
													conflict.setWinDBID(lastTxQueryConflict.getWinDBID());
													conflict.setWinRepSyncID(lastTxQueryConflict.getTargetRepSyncID());
													conflict.setResolutionValue(lastTxQueryConflict.getResolutionValue());
													conflict.setResolutionStatus(lastTxQueryConflict.getResolutionStatus());
													conflict.setResolutionStrategy(lastTxQueryConflict.getResolutionStrategy());

													txQuery.setConflict(conflict);
													txQuery.setConflictedColumn(column);

													lastTxQuery = txQuery;
													currentConflict=conflict;
													txQuery.resolveMultipleConflicts();
													continue;
												}
											}
										}
										else 
										{
											// With one source change for the key, a repeat is
											// detected from this TxQuery's own current conflict on
											// the same column against this target.
											Conflict currentQueryConflict = txQuery.getCurrentConflict();

											if(currentQueryConflict != null && txQuery.getConflictedColumn() == column
													&& currentQueryConflict.getTargetDBID() == targetDBID)
											{
												if(currentQueryConflict.getWinDBID() == targetDBID)
												{
													hasDuplicateConflict = true;
													break;
												}
												else if(currentQueryConflict.getWinDBID() == sourceDBID) 
												{
													Conflict conflict= new Conflict(sourceDBID, targetDBID, txQuery.getRrepSyncID(), rs.getInt("rrep_sync_id"),
															reptable.getTableID(), currentQueryConflict.getConflictType(),
															currentQueryConflict.getConflictStatus());

													conflict.setShadowTable(currentQueryConflict.getShadowTable());
													conflict.setWinDBID(currentQueryConflict.getWinDBID());
													conflict.setWinRepSyncID(currentQueryConflict.getSrcRepSyncID());
													conflict.setResolutionValue(currentQueryConflict.getResolutionValue());
													conflict.setResolutionStatus(currentQueryConflict.getResolutionStatus());
													conflict.setResolutionStrategy(currentQueryConflict.getResolutionStrategy());

													txQuery.setConflict(conflict);
													txQuery.setConflictedColumn(column);

													lastTxQuery = txQuery;
													currentConflict=conflict;
													txQuery.resolveMultipleConflicts();
													continue;
												}
											}
										}

										// A fresh UU conflict starts as PENDING. The offending
										// column is recorded before the conflict is attached.
										logger.info("Data conflict detected: table=" + txQuery.getParentTable().getFullName() + ", column=" + column.getName()
												+ ", conflict type=UU, source column value=" + srcCurrentVal + ", target column value=" + targetCurrentVal);
										txQuery.setConflictedColumn(column);

										Conflict conflict = new Conflict(sourceDBID, targetDBID, txQuery.getRrepSyncID(), rs.getInt("rrep_sync_id"),
												reptable.getTableID(),  Conflict.CONFLICT_TYPE.UPDATE_UPDATE, Conflict.CONFLICT_STATUS.PENDING);
										conflict.setShadowTable("_edb_replicator_pub." + reptable.getShadowTableName());

										txQuery.setConflict(conflict);

										// Resolve conflict if a resolution strategy is defined.
										if (hasResolution)
										{
											// When checking a new tx set and the source and target old values differ,
											// the source wins this conflict.
											if(ReplicationHandler.isCheckNewTxSet()==true && (srcOldVal!=null || targetOldVal!=null) && (srcOldVal==null && targetOldVal!=null || srcOldVal!=null && targetOldVal==null || !srcOldVal.equals(targetOldVal)))
											{
												// When a new tx set is being checked and the source
												// and target old values differ (for example 5 and
												// 6), the source wins outright and resolveConflict
												// is not called.
												conflict.setWinDBID(sourceDBID);
												conflict.setWinRepSyncID(txQuery.getRrepSyncID());
												conflict.setResolutionValue(txQuery.getTxTimestamp());
												conflict.setConflictStatus(Conflict.CONFLICT_STATUS.COMPLETED);									
												conflict.setResolutionStatus(Conflict.CONFLICT_STATUS.COMPLETED);									
												conflict.setResolutionStrategy(reptable.getConflictOption().getResolutionStrategy());																		

												currentConflict=conflict;
												txQuery.resolveMultipleConflicts();

												continue;
											}

											// The table's strategy is set first. resolveConflict
											// overwrites it with the strategy actually used when
											// the result is COMPLETED or DISCARDED.
											conflict.setResolutionStrategy(reptable.getConflictOption().getResolutionStrategy());

											// resolve the conflict
											resolveConflict(rs.getTimestamp("rrep_tx_timestamp"), reptable.getConflictOption(), txQuery, null, reptable, rs, mdnDBID, sourceDBType, targetDBID, false);
											// After a source win, columns before this one that
											// only the target changed get the target's old value
											// in the source change and are marked updated.
											// Example: columns a, b, c with a conflict on b, where
											// a changed from 1 to 2 on the target only: the
											// source's value for a becomes 1.
											if(isPreConflictColumnsReset==false && conflict.getWinDBID() == sourceDBID && conflict.getResolutionStatus() != Conflict.CONFLICT_STATUS.DISCARDED) {
												// Revert the target-only updates of the preceding columns to their old values
												for(int ii=0;ii<i;ii++) {
													if(columnsList.get(ii).isTargetModified()==true) {
														String oldColumnName = columnsList.get(ii).getPrefixedName(RepConstants.PRIMARY_KEY_PREFIX, true);
														int oldColumnIndex = rs.findColumn(oldColumnName);
														logger.fine("Target tx query is discarded, reverting non-conflicting UPDATE(s) in target database; srcRrepSyncId,targetRrepSyncId:"+txQuery.getRrepSyncID()+","+targetRrepSyncId);
														txQuery.setQueryColValue(ii, rs.getString(oldColumnIndex));
														txQuery.addUpdatedColumnToList(columnsList.get(ii));
														conflict.setTargetDBHasNonConflictingColUpdate(true);
														columnsList.get(ii).setIsTargetModified(false);
													}
												}
												isPreConflictColumnsReset=true;
											}
										} else {
											// Without a conflict option the conflict stays PENDING
											// and nothing is resolved.
											logger.warning("No conflict resolution strategy found, set the conflict status as 'Pending'...");
											conflict.setConflictStatus(Conflict.CONFLICT_STATUS.PENDING);
										}

										currentConflict=conflict;
									}
							} else {
								// Before any conflict, only a source-only change is recorded. The
								// flag is checked after the walk to mark a losing source change as
								// partially discarded.
								if(currentConflict==null) {
									if(srcIsModified && srcHasNonConflictingUpdate==false) {
										srcHasNonConflictingUpdate=true;
									} else if(targetIsModified && targetHasNonConflictingUpdate==false) {
										targetHasNonConflictingUpdate=true;
									}
								} else {

									// After a conflict exists, a non-conflicting change is handled
									// by who won. If the source won, a target-only change is
									// either marked partially discarded or reverted by copying the
									// target's old value. If the target won, a source-only change
									// becomes PENDING when the target is already applied, or
									// PARTIALLY_DISCARDED otherwise.
									if(srcIsModified || targetIsModified) {
										if(currentConflict.getWinDBID()==sourceDBID) {
											if(targetIsModified) {
												if(currentConflict.getResolutionStatus()==Conflict.CONFLICT_STATUS.DISCARDED) {
													logger.fine("Both source and target tx query are discarded, " +
													"the target contains non-conflicting UPDATE(s), marking it as 'Partially Discarded'; srcRrepSyncId,targetRrepSyncId:"+txQuery.getRrepSyncID()+","+targetRrepSyncId);
													currentConflict.setResolutionStatus(Conflict.CONFLICT_STATUS.PARTIALLY_DISCARDED);
													currentConflict.setTargetDBHasNonConflictingColUpdate(true);
												} else { // Set old value
													logger.fine("Target tx query is discarded, reverting non-conflicting UPDATE(s) in target database; srcRrepSyncId,targetRrepSyncId:"+txQuery.getRrepSyncID()+","+targetRrepSyncId);
													txQuery.setQueryColValue(i, targetOldVal);
													txQuery.addUpdatedColumnToList(column);
												}
												currentConflict.setTargetDBHasNonConflictingColUpdate(true);
											} else {
												currentConflict.setSrcDBHasNonConflictingColUpdate(true);
											}
										} else if(srcIsModified) {
											if(isTargetDBTxProcessedAgainstSrcDB) {
												logger.fine("Source tx query is discarded and contains non-conflicting UPDATE(s), the target tx is already applied on source db so marking conflict as 'Pending'; srcRrepSyncId,targetRrepSyncId:"+txQuery.getRrepSyncID()+","+targetRrepSyncId);
												currentConflict.setConflictStatus(Conflict.CONFLICT_STATUS.PENDING);
											} else {
												logger.fine("Source tx query is discarded and contains non-conflicting UPDATE(s), marking it as 'Partially Discarded'; srcRrepSyncId,targetRrepSyncId:"+txQuery.getRrepSyncID()+","+targetRrepSyncId);
												if(txQuery.getConflictCount()>1) {
													txQuery.setAllConflictsSrcTxStatus(Conflict.CONFLICT_STATUS.PARTIALLY_DISCARDED);
												} else {
													currentConflict.setConflictStatus(Conflict.CONFLICT_STATUS.PARTIALLY_DISCARDED);
												}
												currentConflict.setSrcDBHasNonConflictingColUpdate(true);
											}
										} else {
											currentConflict.setTargetDBHasNonConflictingColUpdate(true);
										}
									}
								}
							}	
						}

						// Source changes to other columns seen before the conflicting column were
						// not yet known to be on the losing side. They are accounted for here, and
						// all of the change's conflicts are marked when it has more than one.
						if(currentConflict!=null) {
							// Mark the non-conflicting updates that appeared before the conflicting column
							if(currentConflict.getWinDBID()!=sourceDBID && srcHasNonConflictingUpdate==true) {
								logger.info("non-conflicting update appeared before conflicting col in source db "+ sourceDBID);
								if(txQuery.getConflictCount()>1) {
									txQuery.setAllConflictsSrcTxStatus(Conflict.CONFLICT_STATUS.PARTIALLY_DISCARDED);
								} else {
									currentConflict.setConflictStatus(Conflict.CONFLICT_STATUS.PARTIALLY_DISCARDED);
								}
								currentConflict.setSrcDBHasNonConflictingColUpdate(true);
							} else if (currentConflict.getWinDBID() == sourceDBID && targetHasNonConflictingUpdate==true) {
									currentConflict.setTargetDBHasNonConflictingColUpdate(true);
							}
						}

					} else if (targetDBTxType.equalsIgnoreCase("D")){
						//Conflict between UPDATE and DELETE
						Conflict conflict = new Conflict(sourceDBID, targetDBID, txQuery.getRrepSyncID(), rs.getInt("rrep_sync_id"),
								reptable.getTableID(), Conflict.CONFLICT_TYPE.UPDATE_DELETE, Conflict.CONFLICT_STATUS.PENDING);
						conflict.setShadowTable("_edb_replicator_pub." + reptable.getShadowTableName());
						txQuery.setConflict(conflict);
					}

				} else if (txQuery.getQueryType() == TxQuery.QUERY_TYPE.INSERT) {

					if (targetDBTxType.equalsIgnoreCase("I")) {
						// An INSERT against a target INSERT of the same key is recorded as a
						// PENDING INSERT conflict. Against any other target type no conflict is
						// created.
						Conflict conflict = new Conflict(sourceDBID, targetDBID, txQuery.getRrepSyncID(), rs.getInt("rrep_sync_id"),
								reptable.getTableID(), Conflict.CONFLICT_TYPE.INSERT, Conflict.CONFLICT_STATUS.PENDING);
						conflict.setShadowTable("_edb_replicator_pub." + reptable.getShadowTableName());
						txQuery.setConflict(conflict);
					}

				} else if (txQuery.getQueryType() == TxQuery.QUERY_TYPE.DELETE) {
					//Conflict between DELETE-UPDATE and DELETE-DELETE
					if (targetDBTxType.equalsIgnoreCase("D")) {
						// DELETE against DELETE is resolved immediately, and resolveConflict makes
						// the source win. DELETE against UPDATE only records a PENDING conflict.
						Conflict conflict = new Conflict(sourceDBID, targetDBID, txQuery.getRrepSyncID(), rs.getInt("rrep_sync_id"),
								reptable.getTableID(), Conflict.CONFLICT_TYPE.DELETE_DELETE, Conflict.CONFLICT_STATUS.PENDING);
						conflict.setShadowTable("_edb_replicator_pub." + reptable.getShadowTableName());
						txQuery.setConflict(conflict);

						// Resolve conflict if a resolution strategy is defined
						resolveConflict(null, reptable.getConflictOption(), txQuery, null, reptable, rs, mdnDBID, sourceDBType, targetDBID, false);

					} else if (targetDBTxType.equalsIgnoreCase("U")){
						//Conflict between DELETE-UPDATE
						Conflict conflict = new Conflict(sourceDBID, targetDBID, txQuery.getRrepSyncID(), rs.getInt("rrep_sync_id"),
								reptable.getTableID(), Conflict.CONFLICT_TYPE.DELETE_UPDATE, Conflict.CONFLICT_STATUS.PENDING);
						conflict.setShadowTable("_edb_replicator_pub." + reptable.getShadowTableName());
						txQuery.setConflict(conflict);
					}
				}
				// Set the last source conflict txquery if it is not duplicate.
				if(hasDuplicateConflict==false ) {
					// Updated after each source change so the duplicate checks can compare with
					// it. A detected duplicate leaves it pointing at the earlier change.
					lastTxQuery = txQuery;
				}

				// Clear the target-modified flags of all columns.
				resetAllColumns(reptable.getColumns(true));
				}
			}
			}
			logger.info("Data conflicts detection completed.");
		}
		catch (SQLException ex)
		{
			// SQL failures from the query, the cursor or column lookups reach the caller as
			// RepException.
			throw new RepException(ex);
		}
		finally {
			try {
				if (targetDBType == RepConstants.DATABASE_TYPE.ENTERPRISEDB || targetDBType == RepConstants.DATABASE_TYPE.POSTGRESQL || targetDBType == RepConstants.DATABASE_TYPE.ENTERPRISEDB_PGMODE) {
					// Restores the autocommit mode saved earlier. A failure here is only logged,
					// and the result set and statement are still closed.
					targetDBConnection.setAutoCommit(targetDBDefaultAutoCommitMode);
				}
			}catch (SQLException sqle) {
				logger.warning("Failed to reset auto commit mode. Reason: "+sqle.getMessage());
			}

			RREPConnection.closeResultSet(rs);
			RREPConnection.closeStatement(stmt);
		}
	}

	/**
	 * For each database, the TxQuery's timestamp is replaced by the commit timestamp of its parent
	 * transaction id. This happens only when that server's reported product version lies strictly
	 * between 9.4 and 9.6; otherwise the existing timestamp stays. On SQLException the timestamps
	 * stay as they were and the method returns normally. Both connections are closed in every
	 * case.
	 */
	private void readTxCommitTimestamp(long srcDBId, long targetDBId, TxQuery sourceTxQuery, TxQuery targetTxQuery) throws RepException {
		Connection srcDBConn = null, targetDBConn = null;
		try {
			srcDBConn = ConnectionManager.getInstance().getPublisherConnection(srcDBId).getConnection();
			targetDBConn = ConnectionManager.getInstance().getPublisherConnection(targetDBId).getConnection();
			float srcDBVersion = DBHandler.getProductVersion(srcDBConn);
			if(srcDBVersion > 9.4F && srcDBVersion < 9.6F) {
				sourceTxQuery.setTxTimestamp(PGDBHandler.readXIDCommitTimestamp(srcDBConn, Long.toString(sourceTxQuery.getParentTxId())));
			}			
			float targetDBVersion = DBHandler.getProductVersion(targetDBConn);
			if(targetDBVersion > 9.4F && targetDBVersion < 9.6F) {
				targetTxQuery.setTxTimestamp(PGDBHandler.readXIDCommitTimestamp(targetDBConn, Long.toString(targetTxQuery.getParentTxId())));
			}
		} catch(SQLException sqle) {
			logger.log(Level.WARNING, "Failed to find the tx commit timestamp for conflict resolution. Reason: {0}", sqle.getMessage());
			return;
		} finally {
			RREPConnection.closeConnection(srcDBConn);
			RREPConnection.closeConnection(targetDBConn);
		}
	}
		
	/**
	 * This method resolves the current conflict of the source query using the
	 * resolution strategy of the table, falling back to the standby strategy if
	 * the resolution fails.
	 * 
	 */

	private void resolveConflict(Timestamp targetTS, ConflictOption conflictOption, TxQuery sourceQuery, 
			TxQuery targetQuery, ITable repTable, ResultSet rsTargetDBShadowTable, 
			long mdnDBID, RepConstants.DATABASE_TYPE sourceDBType, long targetDBID, boolean isWAL) throws RepException
	{
		// The conflict acted on is the source query's current conflict. UU conflicts go through
		// the strategy loop. DD conflicts always go to the source. Other types are only logged.
		logger.info("Resolving data conflicts...");
		
		// Without an option, the conflict is left exactly as passed in.
		if (conflictOption == null)
		{
			logger.log(Level.WARNING, "Conflict resolution option is not defined for the table {0}",
					sourceQuery.getParentTable().getFullName());
			
			return;
		}
		
		int retVal = -1;
		
		// the conflict resolution is dependent on conflict type.
		Conflict conflict = sourceQuery.getCurrentConflict();
		
		if (conflict.getConflictType() == Conflict.CONFLICT_TYPE.UPDATE_UPDATE)
		{
			Timestamp sourceTS = sourceQuery.getTxTimestamp();

			final Conflict.RESOLUTION_STRATEGY primaryResolutionStrategy =  conflictOption.getResolutionStrategy();
			final Conflict.RESOLUTION_STRATEGY standbyResolutionStrategy = conflictOption.getStandByResolutionStrategy();
			// The loop runs once with the primary strategy and at most once more with the standby.
			// The second run uses the standby as the active strategy, so the retry condition can
			// no longer hold.
			boolean attempStandbyResolutionStrategy = false;
			Conflict.RESOLUTION_STRATEGY activeResolutionStrategy = primaryResolutionStrategy;

			// Resolve UU conflict
			do {
				try {
					// The earlier timestamp wins. With the target at 10:00:01 and the source at
					// 10:00:02, the target wins and the source is DISCARDED. Equal timestamps give
					// FAILED, which can trigger the standby strategy.
					if (activeResolutionStrategy == Conflict.RESOLUTION_STRATEGY.EARLIEST_TIMSTAMP)
					{
						logger.info("Applying 'Earliest Timestamp' resolution strategy...");
	
						if(isWAL) {
							readTxCommitTimestamp(mdnDBID, targetDBID, sourceQuery, targetQuery);
	
							sourceTS = sourceQuery.getTxTimestamp();
							targetTS = targetQuery.getTxTimestamp();
						}
	
						// A missing timestamp throws. The catch below turns that into FAILED with
						// the message stored in notes.
						if(sourceTS==null || targetTS==null) {
							throw new RepException("Failed to apply 'Earliest Timestamp' resolution strategy, the timestamp value is not available for source/target transaction.");
						} else if (targetTS.before(sourceTS)) 
						{ // discards source DB update
							logger.log(Level.INFO, "Discarding updated value on source database, database id = {0}", conflict.getSourceDBID());
							conflict.setConflictStatus(Conflict.CONFLICT_STATUS.DISCARDED);
							conflict.setWinDBID(conflict.getTargetDBID());
							conflict.setWinRepSyncID(conflict.getTargetRepSyncID());
							conflict.setResolutionValue(targetTS);
							conflict.setResolutionStatus(Conflict.CONFLICT_STATUS.COMPLETED);
						}
						else if (sourceTS.before(targetTS)) 
						{ // commit source DB update and discard target DB update
	
							logger.log(Level.INFO, "Discarding updated value on target database, database id = {0}", conflict.getTargetDBID());
	
							conflict.setConflictStatus(Conflict.CONFLICT_STATUS.COMPLETED);
							conflict.setWinDBID(conflict.getSourceDBID());
							conflict.setWinRepSyncID(conflict.getSrcRepSyncID());
							conflict.setResolutionValue(sourceTS);
							conflict.setResolutionStatus(Conflict.CONFLICT_STATUS.COMPLETED);
						} else 
						{
							logger.warning("Conflict resolution failed! Reason: source and target databases have same timestamp value.");
							conflict.setConflictStatus(Conflict.CONFLICT_STATUS.FAILED);
							conflict.setResolutionStatus(Conflict.CONFLICT_STATUS.FAILED);
						}
					} 
					else if (activeResolutionStrategy == Conflict.RESOLUTION_STRATEGY.LATEST_TIMESTAMP)
					{
						// This mirrors Earliest Timestamp with the comparison reversed, so the
						// later commit wins.
						logger.info("Applying 'Latest Timestamp' resolution strategy...");
	
						if(isWAL) {
							readTxCommitTimestamp(mdnDBID, targetDBID, sourceQuery, targetQuery);
	
							sourceTS = sourceQuery.getTxTimestamp();
							targetTS = targetQuery.getTxTimestamp();
						}
	
						if(sourceTS==null || targetTS==null) {
							throw new RepException("Failed to apply 'Latest Timestamp' resolution strategy, the timestamp value is not available for source/target transaction.");
						} else if (targetTS.after(sourceTS)) 
						{ // discards source DB update
							logger.log(Level.INFO, "Discarding updated value on source database, database id = {0}", conflict.getSourceDBID());
							conflict.setConflictStatus(Conflict.CONFLICT_STATUS.DISCARDED);
							conflict.setWinDBID(conflict.getTargetDBID());
							conflict.setWinRepSyncID(conflict.getTargetRepSyncID());
							conflict.setResolutionValue(targetTS);
							conflict.setResolutionStatus(Conflict.CONFLICT_STATUS.COMPLETED);
						}
						else if (sourceTS.after(targetTS)) 
						{ // commit source DB update and discard target DB update
	
							logger.log(Level.INFO, "Discarding updated value on target database, database id = {0}", conflict.getTargetDBID());
	
							conflict.setConflictStatus(Conflict.CONFLICT_STATUS.COMPLETED);
							conflict.setWinDBID(conflict.getSourceDBID());
							conflict.setWinRepSyncID(conflict.getSrcRepSyncID());
							conflict.setResolutionValue(sourceTS);
							conflict.setResolutionStatus(Conflict.CONFLICT_STATUS.COMPLETED);
						} else 
						{
							logger.warning("Conflict resolution failed! Reason: source and target databases have same timestamp value.");
							conflict.setConflictStatus(Conflict.CONFLICT_STATUS.FAILED);
							conflict.setResolutionStatus(Conflict.CONFLICT_STATUS.FAILED);
						}
					}
					else if (activeResolutionStrategy == Conflict.RESOLUTION_STRATEGY.NODE_PRIORITY) 
					{
						logger.info("Applying 'Node Priority' resolution strategy...");
	
						// The lower priority number wins. With a source of 1 and a target of 2,
						// the source wins and the resolution value records 1. Equal levels give
						// FAILED.
						int sourceDBNodePriority = PublisherDAO.getPubDBNodePriorityLevel(conflict.getSourceDBID());
						int targetDBNodePriority = PublisherDAO.getPubDBNodePriorityLevel(conflict.getTargetDBID());
	
						if (sourceDBNodePriority < targetDBNodePriority) {
	
							logger.info("Discarding updated value on target database, database id = " + conflict.getTargetDBID());
							conflict.setConflictStatus(Conflict.CONFLICT_STATUS.COMPLETED);
							conflict.setWinDBID(conflict.getSourceDBID());
							conflict.setWinRepSyncID(conflict.getSrcRepSyncID());
							conflict.setResolutionValue(sourceDBNodePriority);
							conflict.setResolutionStatus(Conflict.CONFLICT_STATUS.COMPLETED);
						}
						else if(sourceDBNodePriority > targetDBNodePriority) 
						{
							logger.info("Discarding updated value on source database, database id = " + conflict.getSourceDBID());
	
							conflict.setConflictStatus(Conflict.CONFLICT_STATUS.DISCARDED);
							conflict.setWinDBID(conflict.getTargetDBID());
							conflict.setWinRepSyncID(conflict.getTargetRepSyncID());
							conflict.setResolutionValue(targetDBNodePriority);
							conflict.setResolutionStatus(Conflict.CONFLICT_STATUS.COMPLETED);
						}
						else 
						{							
							logger.warning("Conflict resolution failed! Reason: source and target databases have same node priority level.");
							conflict.setConflictStatus(Conflict.CONFLICT_STATUS.FAILED);
							conflict.setResolutionStatus(Conflict.CONFLICT_STATUS.FAILED);
						}
					}
					else if (activeResolutionStrategy == Conflict.RESOLUTION_STRATEGY.CUSTOM)
					{
						logger.info("Applying 'Custom' resolution strategy to resolve conflicts via custom handler...");
						
						try {
							// SOURCE_WINS and MERGED both make the source the winner, and
							// TARGET_WINS makes the target the winner. Any other return code, or
							// an SQLException from the call, is FAILED with the reason in notes.
							retVal = executeCustomHandler(rsTargetDBShadowTable, repTable, sourceQuery, targetQuery, 
									mdnDBID, sourceDBType, conflictOption.getCustomHandlerProcName(), targetDBID, isWAL);
				
							//WON SOURCE
							if (retVal == Conflict.RESOLUTION_TYPE.SOURCE_WINS.getInt() || 
									retVal ==Conflict.RESOLUTION_TYPE.MERGED.getInt()) 
							{
								logger.info("The source node is selected as the winner by custom handler, return code: " + retVal);
								conflict.setConflictStatus(Conflict.CONFLICT_STATUS.COMPLETED);
								conflict.setWinDBID(conflict.getSourceDBID());
								conflict.setWinRepSyncID(conflict.getSrcRepSyncID());
								conflict.setResolutionStatus(Conflict.CONFLICT_STATUS.COMPLETED); 
							} 
							//WON TARGET
							else if (retVal == Conflict.RESOLUTION_TYPE.TARGET_WINS.getInt()) 
							{
								logger.info("The target node is selected as the winner by custom handler.");
								conflict.setConflictStatus(Conflict.CONFLICT_STATUS.DISCARDED);
									conflict.setWinDBID(conflict.getTargetDBID());
									conflict.setWinRepSyncID(conflict.getTargetRepSyncID());
								conflict.setResolutionStatus(Conflict.CONFLICT_STATUS.COMPLETED);
							}
							else
							{
								String errMessage = "Custom handler failed to resolve conflict due to an unexpected Return value: " + retVal;
								
								logger.warning(errMessage);
								conflict.setConflictStatus(Conflict.CONFLICT_STATUS.FAILED);
								conflict.setResolutionStatus(Conflict.CONFLICT_STATUS.FAILED);
								conflict.setNotes(errMessage);
							}
						} catch (SQLException sqle) {
							
							String errMessage = "Custom handler failed to reslove conflict. Reason:" + sqle.getMessage();
							logger.warning(errMessage);
							conflict.setConflictStatus(Conflict.CONFLICT_STATUS.FAILED);
							conflict.setResolutionStatus(Conflict.CONFLICT_STATUS.FAILED);
							conflict.setNotes(errMessage);
						}
					} 
					else if (activeResolutionStrategy == Conflict.RESOLUTION_STRATEGY.MANUAL)
					{
						// Manual gives PENDING rather than FAILED, so the standby strategy is
						// never tried after it.
						logger.info("Resolution strategy is defined as 'Manual', mark the source and target transaction status as Pending...");
						conflict.setConflictStatus(Conflict.CONFLICT_STATUS.PENDING);
						conflict.setResolutionStatus(Conflict.CONFLICT_STATUS.PENDING);
					}
				}
				catch (RepException re) {
					logger.warning(re.getMessage());
					conflict.setConflictStatus(Conflict.CONFLICT_STATUS.FAILED);
					conflict.setResolutionStatus(Conflict.CONFLICT_STATUS.FAILED);
					conflict.setNotes(re.getMessage());
				}
	
				// Example: primary EARLIEST_TIMSTAMP with standby NODE_PRIORITY and equal
				// timestamps fails first. The loop then runs again with NODE_PRIORITY. A null
				// standby, or one equal to the failing strategy, ends the loop.
				if(conflict.getConflictStatus()==Conflict.CONFLICT_STATUS.FAILED && activeResolutionStrategy!=standbyResolutionStrategy && standbyResolutionStrategy!=null) {
					logger.info("The conflict resolution will be attempted using standby resolution strategy '"+standbyResolutionStrategy.toString()+"'...");
					activeResolutionStrategy = standbyResolutionStrategy;	
					attempStandbyResolutionStrategy=true;
				} else {
					attempStandbyResolutionStrategy=false;
				}
			} while(attempStandbyResolutionStrategy);

			// Only a decisive outcome records which strategy produced it. FAILED and PENDING
			// conflicts keep their earlier strategy value.
			if(conflict.getConflictStatus()==Conflict.CONFLICT_STATUS.COMPLETED || conflict.getConflictStatus()==Conflict.CONFLICT_STATUS.DISCARDED)
				conflict.setResolutionStrategy(activeResolutionStrategy);
			
			sourceQuery.resolveMultipleConflicts();
		}
		else if (conflict.getConflictType() == Conflict.CONFLICT_TYPE.DELETE_DELETE) {
			// The source always wins a DD conflict. In WAL mode the target change is also marked
			// discarded so it takes no further part in detection.
			logger.info("A DELETE-DELETE conflict case, hence applying source database transaction and discarding target database"
					+ " transaction; source database id = " + conflict.getSourceDBID());
			conflict.setConflictStatus(Conflict.CONFLICT_STATUS.COMPLETED);
			conflict.setWinDBID(conflict.getSourceDBID());
			conflict.setWinRepSyncID(conflict.getSrcRepSyncID());
			conflict.setResolutionStatus(Conflict.CONFLICT_STATUS.COMPLETED);
			
			if (isWAL)
				targetQuery.setDiscarded(true);
		}

		logger.info("Data conflicts resolution completed.");
	}

	/**
	 * Walks the sync-id map in ascending key order and returns the commit time of the first sync
	 * id at or above the given one. With {105→t1, 118→t2}, id 110 gives t2, id 100 gives t1, and
	 * id 120 gives 0. An empty or null map also gives 0, against which any positive source
	 * timestamp is not earlier.
	 */
	private long getTargetRrepSyncIdCommitTime(Map mapRrepSyncIdCommitTime, long targetRrepSyncId) {
		if(mapRrepSyncIdCommitTime==null || mapRrepSyncIdCommitTime.isEmpty()) {
			return 0;
		} else {

			for(Iterator<Map.Entry<Long, Long>> iterRrepSyncIdCommitTimeSet=mapRrepSyncIdCommitTime.entrySet().iterator();iterRrepSyncIdCommitTimeSet.hasNext();) {
				Map.Entry<Long, Long> mapEntry = iterRrepSyncIdCommitTimeSet.next();
				Long rrepSyncId = mapEntry.getKey();
				if(targetRrepSyncId <= rrepSyncId) {
					return mapEntry.getValue();
				}
			}
			// return 0 if no matching rrepSyncId is found
			return 0;
		}
	}

	private String generateTargetRow(ResultSet rs) throws SQLException
	{
		// In CTE mode, SELECT * also returns the joined VALUES columns, and the last result column
		// is left out of the row text.
		int rowCount = (ReplicationHandler.isRunCTEConflictDetectionQuery() == false ? rs.getMetaData().getColumnCount() : rs.getMetaData().getColumnCount() - 1);
		StringBuilder target_row = new StringBuilder();
		target_row.append("(");
		for(int k=1;k<=rowCount;k++) {
			// Null values and the literal text "null" both become empty fields. Values 5, null and
			// x give "(5,,x)".
			if(rs.getString(k)!=null && !rs.getString(k).equalsIgnoreCase("null"))
				target_row.append(rs.getString(k));
			else
				target_row.append("");
			if(k!=rowCount)
				target_row.append(",");
		}	
		target_row.append(")");
		return target_row.toString();
	}

	private String generateSourceRow(TxQuery tx, ITable repTable)
	{
		StringBuilder source_row = new StringBuilder();
		// The row starts with five fields: sync id, two empty fields, the operation character and
		// the timestamp. The custom handler's returned row is read with this same five-field
		// offset.
		source_row.append("(").append(tx.getRrepSyncID()).append(",,,").append(tx.getQueryType().getChar()).
		append(",").append(tx.getTxTimestamp().toString()).append(",");

		ArrayList<String> colValues = tx.getQueryColValues();
		ArrayList<String> oldColValues = tx.getQueryOldColValues();
		ArrayList<Column> columnList = repTable.getColumns();
		Column col;
		// New values follow, then old values, each with a trailing comma. Sync id 42 with new
		// values [1,a] and old values [1,b] gives "(42,,,<op>,<ts>,1,a,1,b,)".
		for(int i=0;i<colValues.size();i++) {
			col = columnList.get(i);
			if(colValues.get(i)!=null && !colValues.get(i).equalsIgnoreCase("null"))
				source_row.append(colValues.get(i));		
			else 
				source_row.append("");

			source_row.append(",");
		}

		for(int j=0;j<oldColValues.size();j++) {
			if(oldColValues.get(j)!=null && !oldColValues.get(j).equalsIgnoreCase("null"))
				source_row.append(oldColValues.get(j));		
			else 
				source_row.append("");

			source_row.append(",");
		}	
		source_row.append(")");

		return source_row.toString();
	}

	private String generateRowForWalData(TxQuery txQuery)
	{
		StringBuilder source_row = new StringBuilder("(");

		ArrayList<String> colValues = txQuery.getQueryColValues();
		
		// Only column values are written, with commas between them and none after the last. [1,
		// null, a] gives "(1,,a)".
		for(int i=0;i<colValues.size();i++) {
			// We are not adding any system columns for WAL
			if(colValues.get(i)!=null && !colValues.get(i).equalsIgnoreCase("null"))
				source_row.append(colValues.get(i));
			else
				source_row.append("");
			
			if (i < colValues.size() - 1)
				source_row.append(",");
		}
		
		source_row.append(")");

		return source_row.toString();
	}


	/**
	 * This method calls the custom handler procedure
	 * 
	 * @return the return code of the custom handler
	 * @throws SQLException 
	 */
	private int executeCustomHandler(ResultSet rs, ITable repTable, TxQuery srcTx, TxQuery targetTx, long mdnDBID, RepConstants.DATABASE_TYPE dbType, String customHandler, long targetDBID, boolean isWAL) throws SQLException
	{

		// Serializes both rows and calls the named procedure on the publisher connection of
		// mdnDBID. Parameter 1 is the in/out source row, 2 the target row, 3 the conflicted column
		// name, 4 an out message, and 5 an out return code. The code is returned, or -1 if no
		// connection could be obtained.
		String srcRow, targetRow;
		if(isWAL) {
			srcRow = generateRowForWalData(srcTx);
			targetRow = generateRowForWalData(targetTx);
		} else {
			srcRow = generateSourceRow(srcTx, repTable);
			targetRow = generateTargetRow(rs);
		}

		Connection conn = null;
		CallableStatement stmt = null;
		int retVal = -1;
		try 
		{
			conn = ConnectionManager.getInstance().getPublisherConnection(mdnDBID).getConnection();
			stmt =  conn.prepareCall("{call " + customHandler + "(?,?,?,?,?)}");

			stmt.setObject(1, srcRow, Types.OTHER);
			stmt.setObject(2, targetRow, Types.OTHER);
			// The source change must already have a conflicted column. The UU detection paths set
			// it before resolution reaches the custom strategy.
			stmt.setString(3, srcTx.getConflictedColumn().getName());

			// Major and minor driver versions are joined and parsed as a float, so driver 42.2
			// gives 42.2.
			float jdbcDriverVersion = Float.parseFloat(conn.getMetaData().getDriverMajorVersion() + "." + conn.getMetaData().getDriverMinorVersion());

			logger.log(Level.CONFIG, "PG/PPAS JDBC driver version {0}", new Object[]{jdbcDriverVersion});

			// The first parameter's out type is STRUCT in WAL mode or for a PostgreSQL-family
			// source when the driver version is above 9.3 or reads as 0. Otherwise it is OTHER.
			if((isWAL || dbType.isPGFamily()) && (jdbcDriverVersion > Float.parseFloat("9.3") || (jdbcDriverVersion==0)))
				stmt.registerOutParameter(1, Types.STRUCT);
			else
				stmt.registerOutParameter(1, Types.OTHER);

			stmt.registerOutParameter(4, Types.VARCHAR);
			stmt.registerOutParameter(5, Types.INTEGER);

			stmt.execute();

			retVal = stmt.getInt(5);
			String message = stmt.getString(4);
			// For return code 3, the procedure's returned row supplies a new value for the
			// conflicted column. Its position is looked up in the table's column list and used to
			// pick the token.
			if(retVal==3) {
				int index = repTable.getColumns().indexOf(new Column(repTable, srcTx.getConflictedColumn().getName()));

				Object objModifiedRow = stmt.getObject(1);
				assert (objModifiedRow != null);

				String modifiedRow;

				// the modified row may be returned as java.sql.Struct
				if(objModifiedRow instanceof Struct) {
					try {
						modifiedRow = Arrays.toString(((Struct) objModifiedRow).getAttributes());
						// Arrays.toString wraps the attributes in square brackets. The brackets
						// are cut off so the text can be split on commas like the text form.
						modifiedRow = modifiedRow.substring(1, modifiedRow.length() - 1);
					} catch (SQLException sqle) {
						logger.log(Level.CONFIG, "Failed to parse custom handler result! Reason: {0}", sqle.getMessage());
						modifiedRow = stmt.getObject(1).toString();
					}
				} else {
					modifiedRow = stmt.getObject(1).toString();
				}

				String[] tokens = modifiedRow.split(",");
				// WAL rows hold only column values, so the column position is used directly.
				// Source rows have five leading fields, so a column at position 2 reads token 7.
				String modifiedValue = tokens[isWAL?index:(index + 5)];

				// A value wrapped in double quotes loses the first and last quote and is trimmed,
				// so "\" a b \"" becomes "a b".
				if (modifiedValue.startsWith("\"") && modifiedValue.endsWith("\"")) {
					modifiedValue = modifiedValue.replaceFirst("\"", "");
					modifiedValue = modifiedValue.substring(0, modifiedValue.lastIndexOf("\""));
					modifiedValue = modifiedValue.trim();
				}
				// The merged value overwrites the source change's column value, and the change is
				// flagged as having a modified conflict column.
				srcTx.setQueryColValue(index, modifiedValue);
				srcTx.setConflictColModified(true);
			}
			// The procedure's message is stored as notes on the source change's conflict with this
			// target, even when it is null.
			srcTx.getConflict(targetDBID).setNotes(message);

			logger.log(Level.INFO, "Custom conflict handler routine ''{0}'' execution completed successfully.", 
					new String[] {customHandler});

			if (message != null && message.isEmpty() == false)
			{
				logger.log(Level.INFO, "Custom conflict resolution message: {0}", new String[]{message});
			}
			
		} catch(RepException ex) {
			logger.log(Level.WARNING, "Error occured while getting publisher connection. Reason: {0}", 
					ex.getMessage());
		}
		finally {
			RREPConnection.closeStatement(stmt);
			RREPConnection.closeConnection(conn);
		}
		return retVal;
	}

	/**
	 * Clears the target-modified flag on every column. These flags live on the table's shared
	 * Column objects, so without this reset one source change's flags would carry into the next.
	 */
	private void resetAllColumns(ArrayList<Column> columnsList) {
		// Clear the target-modified flag of every column
		for(int j=0;j<columnsList.size(); j++) {
			columnsList.get(j).setIsTargetModified(false);
		}
	}
}
