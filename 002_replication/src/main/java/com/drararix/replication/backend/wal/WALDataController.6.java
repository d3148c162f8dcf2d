package com.drararix.replication.backend.wal;
import com.drararix.replication.backend.PubRepRun;
import com.drararix.replication.backend.PubRepStat;
import com.drararix.replication.backend.RepConstants.DATABASE_TYPE;
import com.drararix.replication.backend.RepConstants.REPLICATION_GROUP;
import com.drararix.replication.backend.RepConstants.REPLICATION_STATUS;
import com.drararix.replication.backend.ReplicationHandler;
import com.drararix.replication.backend.TxQuery;
import com.drararix.replication.backend.TxSet;
import com.drararix.replication.backend.Utility;
import com.drararix.replication.backend.dao.connection.ConnectionManager;
import com.drararix.replication.backend.dao.dbhandler.DBHandler;
import com.drararix.replication.backend.dao.dbhandler.PGDBHandler;
import com.drararix.replication.backend.dao.publisher.IPublisher;
import com.drararix.replication.backend.dao.publisher.PubDBNode;
import com.drararix.replication.backend.dao.publisher.PublisherDAO;
import com.drararix.replication.backend.dao.subscriber.SubscriberDAO;
import com.drararix.replication.backend.metadata.Publication;
import com.drararix.replication.common.DBConnInfo;
import com.drararix.replication.common.RepException;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.mapdb.BTreeMap;
import org.mapdb.HTreeMap;

/**
 * Keeps per-target queues of pending tx sets in off-heap maps: one map holds each tx set's query
 * list by tx set ID, the other lists pending tx set IDs per target DB ID.
 */
public class WALDataController implements Serializable, ILPQConnectionMonitor {

	private static final Logger logger = Logger
			.getLogger(WALDataController.class.getName());

	private final Publication publication;
	private final IPublisher publisher;
	private final ReplicationHandler repHandler;


	protected static boolean OFFHEAP_TIMESTAMP_CHECK;
	private DBConnInfo pubDBConnInfo;
	private REPLICATION_GROUP repGroup;
	private long dbId;

	private CopyOnWriteArrayList<Long> targetDBList;

	private Map<Long, List<TxQuery>> txSetPersistenceMap = null;
	private Map<Long, List<Long>> txSetGroupPersistenceMap = null;
	private final ReentrantLock feedbackLock = new ReentrantLock(true);
	private final ReentrantLock offheapDataReplicationLock = new ReentrantLock(true);

	/**
	 * Once true, further calls skip sending and just return true. A failed send leaves it false,
	 * so a later call retries.
	 */
	private volatile boolean lastReplicatedTxSetXIDAcknowleded = false;

	public boolean sendLastTxSetAcknowledgment(long lastCommitTxLsn) {
		Utility.lock(feedbackLock, "sendLastTxSetAcknowledgment",
		        "feedbackLock");
		try {
			if (!lastReplicatedTxSetXIDAcknowleded) {
				lastReplicatedTxSetXIDAcknowleded = sendLSNAcknowledgment(
						lastCommitTxLsn, null);

			} else
				logger.log(
						Level.CONFIG,
						"LSN {0} has already been acknowledged for slot {1}.",
						new Object[] { String.valueOf(lastCommitTxLsn),
								getSlotIdentity() });

			return lastReplicatedTxSetXIDAcknowleded;
		} finally {
			Utility.unLock(feedbackLock, "sendLastTxSetAcknowledgment",
			        "feedbackLock");
		}
	}

	private String getPubSlotLastAcknowledgedLSNKey() {
		// String.valueOf keeps MessageFormat from adding grouping separators, so publication 1234
		// yields "1234_slot_last_ack_lsn".
		String pubSlotLastAcknowledgedLSNKey = MessageFormat.format(
				"{0}_slot_last_ack_lsn",
				String.valueOf(publication.getId()));
		logger.log(Level.FINE, "pubSlotLastAcknowledgedLSNKey: {0}",
				pubSlotLastAcknowledgedLSNKey);
		return pubSlotLastAcknowledgedLSNKey;
	}

	public void updateLastAcknowledgedLSNProperty(long pubDBId,
			long lastReplicatedLSN) throws SQLException, RepException {
		// try-with-resources returns the publisher connection after the update.
		try (Connection pubDBConn = ConnectionManager.getInstance()
		        .getPublisherConnection(pubDBId).getConnection()) {
			updateLastAcknowledgedLSNProperty(pubDBConn, lastReplicatedLSN);
		}
	}

	public void updateLastAcknowledgedLSNProperty(Connection pubDBConn,
			long lastReplicatedLSN) throws SQLException {
		String pubSlotLastAcknowledgedLSNKey = getPubSlotLastAcknowledgedLSNKey();
		logger.log(Level.CONFIG,
				"Updating the rrep_properties key {0} with value {1}...",
				new Object[] { pubSlotLastAcknowledgedLSNKey,
						String.valueOf(lastReplicatedLSN) });
		publisher.updatePubDBProperty(pubDBConn, pubSlotLastAcknowledgedLSNKey,
				String.valueOf(lastReplicatedLSN));
	}

	/*
	 * This method saves tx list for the tx set into off-heap map and update the
	 * tx set ID list against the target DB ID.
	 */
	private void persistTxSetChangesInOffheapMap(TxSet txSet,
			ArrayList<TxQuery> sourceDBTxList, Long targetDBId)
			throws RepException {
		// The maps are opened lazily on first use.
		if (txSetPersistenceMap == null)
			initializeOffHeapTxSetMap(false);

		if (txSetGroupPersistenceMap == null)
			initializeOffHeapTxSetGroupMap(false);

		// The first persisted list for a tx set ID wins; a repeat keeps the stored list. The ID is
		// still queued for this target below.
		if (!txSetPersistenceMap.containsKey(txSet.getTxSetID())) {
			logger.log(Level.INFO,
					"Persisting delta changes for tx set # {0} in off-heap map...",
					new Object[] { String.valueOf(txSet.getTxSetID()) });
			txSetPersistenceMap.put(txSet.getTxSetID(), sourceDBTxList);
			// Committing makes the entry durable; only HTreeMap and BTreeMap engines are committed
			// here.
			if (txSetPersistenceMap instanceof HTreeMap)
				((HTreeMap) txSetPersistenceMap).getEngine()
						.commit();
			else if (txSetPersistenceMap instanceof BTreeMap)
				((BTreeMap) txSetPersistenceMap).getEngine()
						.commit();
		} else {
			logger.log(
					Level.WARNING,
					"Delta changes for tx set # {0} are already persisted in off-heap map!",
					new Object[] { String.valueOf(txSet.getTxSetID()) });
		}

		List<Long> txSetGroupList;
		// Copy because the stored list may be the unmodifiable one written during cleanup.
		if (txSetGroupPersistenceMap.containsKey(targetDBId)) {
			// get list of gTxIds for targetDbs from map
			txSetGroupList = txSetGroupPersistenceMap.get(targetDBId);
			// ArrayList to make a mutable copy of an Immutable list
			txSetGroupList = new ArrayList<>(txSetGroupList);
		} else
			txSetGroupList = new ArrayList<>();

		// add current group tx ID in list
		txSetGroupList.add(txSet.getTxSetID());

		// update the map [targetDBId -> List<gTxIds>]
		txSetGroupPersistenceMap.put(targetDBId, txSetGroupList);
		
		((BTreeMap) txSetGroupPersistenceMap).getEngine().commit();
	}


	void persistedTransactionsCheck(DATABASE_TYPE targetDBType,
	        String targetSchemaName, Connection sourceDBConn,
	        boolean targetNodeBatchMode,
	        HashSet<TxQuery> listUniquenessConflictTxQuery, PubRepStat pubRepStat,
	        PubRepRun pubRepRun, Connection targetDBConn, Long targetDBId,
	        Long subId, ArrayList<TxQuery> sourceDBTxList, boolean postSnapshotImplicitSync)
	        throws SQLException, RepException {
		try {

			// Off-heap replay is serialized with a fair lock; targets without a queue are skipped.
			Utility.lock(offheapDataReplicationLock, "persistedTransactionsCheck",
			        "offheapDataReplicationLock");

			// Check the required offheap entry....
			if (txSetGroupPersistenceMap != null
			        && txSetGroupPersistenceMap.containsKey(targetDBId))
				processPersistedTransactions(targetDBType, targetSchemaName,
				        sourceDBConn, targetNodeBatchMode,
				        listUniquenessConflictTxQuery, pubRepStat, pubRepRun,
				        targetDBConn, targetDBId, subId, sourceDBTxList, true,
				        postSnapshotImplicitSync);
		} finally {
			Utility.unLock(offheapDataReplicationLock, "persistedTransactionsCheck",
			        "offheapDataReplicationLock");
		}
	}

	private boolean handlePersistedTransactions(Long implicitSyncTargetDBId,
	        Map<Long, Connection> targetDBConnMap, DATABASE_TYPE targetDBType,
	        String targetSchemaName, Long[] subId, Connection sourceDBConn,
	        boolean batchMode, HashSet<TxQuery> listUniquenessConflictTxQuery,
	        PubRepStat pubRepStat, PubRepRun[] pubRepRun,
	        REPLICATION_STATUS[] arrSyncResults, Connection ctrlDBConn, boolean postSnapshotImplicitSync, Long subServerId[])
	        throws RepException, SQLException {

		boolean switchSyncCycleToNextNode = false;
		if (txSetGroupPersistenceMap == null
		        || txSetGroupPersistenceMap.isEmpty())
			return switchSyncCycleToNextNode;
		Connection targetDBConn = null;
		ArrayList<TxQuery> sourceDBTxList = null;

		String errorMsg;
		Long targetDBId;
		boolean targetNodeHasInitialSnapshotInProgress;
		// repRunIndex counts only eligible targets, so pubRepRun and arrSyncResults use it, while
		// subId and the NOT_APPLICABLE result use i.
		int repRunIndex = 0;
		for (int i = 0; i < targetDBList.size(); i++) {
			targetDBId = (Long) targetDBList.get(i);
			boolean implicitSyncForTargetDB = implicitSyncTargetDBId != null
					&& implicitSyncTargetDBId.equals(targetDBId);

			if (repGroup == REPLICATION_GROUP.SMR) {
				String initialSnapshotStatus = PublisherDAO
						.getPubSubInitialSnapshotStatus(subServerId[0],subId[i],
								repGroup);
				// A null snapshot status counts as not in progress; only "I" marks one in
				// progress.
				if (initialSnapshotStatus == null)
					targetNodeHasInitialSnapshotInProgress = false;
				else
					targetNodeHasInitialSnapshotInProgress = initialSnapshotStatus
							.equalsIgnoreCase("I");
			}

			else {
				PubDBNode targetDBNode = PublisherDAO.getMMRPubDBNode(
						publication.getId(), targetDBId);
				targetNodeHasInitialSnapshotInProgress = targetDBNode
						.hasInitialSnapshotInProgress();
			} // MMR

			// The source node is never its own target. A target with an initial snapshot in
			// progress is synced only when it is the implicit-sync target.
			if (targetDBId.longValue() != dbId
					&& (implicitSyncForTargetDB || !targetNodeHasInitialSnapshotInProgress))
				try {
					targetDBConn = targetDBConnMap.get(targetDBId);

					if (targetDBConn == null || targetDBConn.isClosed()) {
						if (repGroup == REPLICATION_GROUP.SMR) {
							logger.log(
									Level.WARNING,
									"The connection with the Subscription database (id: {0}) could not be opened.",
									targetDBId);
						} else {
							logger.log(
									Level.WARNING,
									"The connection with the target Master database (id: {0}) could not be opened, skipping it from Synchronize replication...",
									targetDBId);
						}
						arrSyncResults[repRunIndex] = REPLICATION_STATUS.FAILED;
						pubRepRun[repRunIndex].setStatus("F");
						pubRepRun[repRunIndex]
								.setErrorMessage("The connection with the target database could not be opened.");
						// The finally block still runs on continue, so repRunIndex advances for
						// this target too.
						continue;
					}

					if (txSetGroupPersistenceMap.containsKey(targetDBId)) {
						if (sourceDBTxList == null)
							sourceDBTxList = new ArrayList<>();
						else
							sourceDBTxList.clear();
						boolean isMMR = (repGroup == REPLICATION_GROUP.MMR);
						// On MMR the target DB ID doubles as the subscription ID.
						Long subscriptionId = isMMR ? targetDBId : subId[i];
						boolean allOffheapPendingTxSetsApplied = processPersistedTransactions(
								targetDBType, targetSchemaName, sourceDBConn,
								batchMode, listUniquenessConflictTxQuery,
								pubRepStat, pubRepRun[repRunIndex],
								targetDBConn, targetDBId, subscriptionId,
								sourceDBTxList, false, postSnapshotImplicitSync);

						// True means at least one target deferred sets because of the timestamp
						// gate, and the caller should move the cycle to the next node.
						if (!allOffheapPendingTxSetsApplied)
							switchSyncCycleToNextNode = true;
					}

				} catch (SQLException | RepException ex) {
					// On SMR with a single target the error is rethrown; otherwise the target is
					// marked failed and the loop goes on.
					if (repGroup == REPLICATION_GROUP.MMR) {
						logger.log(Level.WARNING, ex.getMessage(), ex);
						// On MM-R, we can continue to try with other target
						// database nodes.
						arrSyncResults[repRunIndex] = REPLICATION_STATUS.FAILED;
					} else if (targetDBList.size() == 1)
						throw new RepException(ex);
					else {
						logger.log(Level.WARNING, ex.getMessage(), ex);
						arrSyncResults[repRunIndex] = REPLICATION_STATUS.FAILED;
					}
					pubRepRun[repRunIndex].setStatus("F");
					errorMsg = "An error occurred while replicating from source Master node to target Master node, skipping it from Synchronize replication.";
					pubRepRun[repRunIndex].setErrorMessage(errorMsg);
				} finally {
					// Conflicts are logged in finally, so they are recorded for MMR even after a
					// failure.
					if ((repGroup == REPLICATION_GROUP.MMR)
					        && (targetDBConn != null)
					        && (sourceDBTxList != null))
						repHandler.logConflicts(pubDBConnInfo.getDBId(),
								targetDBConn, ctrlDBConn, sourceDBTxList,
								targetDBId.longValue(), true);

					repRunIndex++;
				}
			else if (repGroup == REPLICATION_GROUP.MMR)
				// target DB is the source node or is not eligible for sync
				arrSyncResults[i] = REPLICATION_STATUS.NOT_APPLICABLE;
		}
		return switchSyncCycleToNextNode;
	}

	/**
	 * Applies the queued tx sets for one target in queue order, then removes the applied ones from
	 * the off-heap maps. With throwException set, a target type detection failure is rethrown
	 * rather than recorded on pubRepRun.
	 */
	private boolean processPersistedTransactions(DATABASE_TYPE targetDBType,
	        String targetSchemaName, Connection sourceDBConn, boolean batchMode,
	        HashSet<TxQuery> listUniquenessConflictTxQuery, PubRepStat pubRepStat,
	        PubRepRun pubRepRun, Connection targetDBConn, Long targetDBId,
	        Long subId, ArrayList<TxQuery> sourceDBTxList, boolean throwException,
	        boolean postSnapshotImplicitSync) throws RepException, SQLException {

		assert (txSetGroupPersistenceMap != null && txSetGroupPersistenceMap
				.containsKey(targetDBId)) : "No offheap data available to process!";

		boolean allOffheapPendingTxSetsApplied = true;

		long transactionCount = 0;
		try {
			// The passed targetDBType is replaced by the type read from the live target
			// connection.
			targetDBType = DATABASE_TYPE.getDatabaseType(targetDBConn);
		} catch (Exception ex) {
			if (throwException)
				throw new RepException(ex);
			pubRepRun.setStatus("F");
			String errorMsg = MessageFormat
					.format("An error occured while applying offheap pending set on target Master node {0}.",
							pubDBConnInfo.getDBIdentity());
			pubRepRun.setErrorMessage(errorMsg);
			logger.log(Level.WARNING, errorMsg, ex);
			return false;
		}

		boolean isMMR = repGroup == REPLICATION_GROUP.MMR;
		if (repGroup == REPLICATION_GROUP.SMR) {
			publication.resetTablesQueryHeaders();
			DBConnInfo subDBConnInfo = SubscriberDAO.getSubDBConnInfo(targetDBId);
			// On SMR the passed schema is overridden: an Oracle target uses the subscriber user,
			// any other type uses null.
			targetSchemaName = (targetDBType == DATABASE_TYPE.ORACLE) ? subDBConnInfo
					.getUser() : null;
		}

		// On MMR the source node is itself in targetDBList, so 3 masters give 2 targets. On SMR
		// every entry is a target.
		int targetNodeCount = (repGroup == REPLICATION_GROUP.SMR) ? targetDBList.size()
				: targetDBList.size() - 1;

		long minTxCommitTimeOnTargetNodes = 0;
		if (targetNodeCount > 1)
			minTxCommitTimeOnTargetNodes = getMMRTargetDBMinTxCommitTime(dbId);

		List<Long> listPendingTxSetForTargetDB = txSetGroupPersistenceMap
				.get(targetDBId);
		// Work on a copy: the stored list may be the unmodifiable one written by the cleanup
		// below, and the cleanup removes from this copy.
		listPendingTxSetForTargetDB = new ArrayList<>(
				listPendingTxSetForTargetDB);
		ArrayList<Long> completedTxSetList = new ArrayList<>();

		for (int j = 0; j < listPendingTxSetForTargetDB.size(); j++) {
			// The source connection is checked before each set and reopened if closed, so one
			// dropped connection does not end the loop.
			if (sourceDBConn == null || sourceDBConn.isClosed()) {
				logger.log(Level.INFO,
						"The connection for source node id {0} is closed! Re-opening it...",
						String.valueOf(dbId));
				sourceDBConn = ConnectionManager.getInstance()
						.getPublisherConnection(dbId).getConnection();
				logger.log(Level.INFO,
						"Acquired connection for source node id {0}.",
						String.valueOf(dbId));
			}

			long pendingSetId = ((Long) listPendingTxSetForTargetDB.get(j))
					.longValue();
			logger.log(
					Level.INFO,
					"Processing offheap tx set # {0} for source db id {1} to apply on target db id {2}...",
					new Object[] { String.valueOf(pendingSetId),
							String.valueOf(dbId), String.valueOf(targetDBId) });

			List<TxQuery> pendingTxList = txSetPersistenceMap.get(pendingSetId);
			if (pendingTxList != null && !pendingTxList.isEmpty()) {
				// Ordering gate, used only with several target nodes. If this set's first
				// transaction committed after the earliest commit time pending on the target
				// nodes, stop. The sync cycle then moves to the next node, so the earlier changes
				// apply first. A minimum of 0 disables the gate.
				if (OFFHEAP_TIMESTAMP_CHECK && (targetNodeCount > 1)) {
					// Check the commit timestamp of the first transaction.
					TxQuery firstTxQuery = (TxQuery) pendingTxList.get(0);

					// For source versions between 9.4 and 9.6, read the commit
					// timestamp of the first query's parent XID.
					float srcDBVersion = DBHandler.getProductVersion(sourceDBConn);
					// The bounds are exclusive: 9.5 qualifies, while 9.4 and 9.6 do not. TRUNCATE
					// queries keep their own timestamp.
					if ((srcDBVersion > 9.4F) && (srcDBVersion < 9.6F))
						if (firstTxQuery.getQueryType() != TxQuery.QUERY_TYPE.TRUNCATE)
							firstTxQuery.setTxTimestamp(PGDBHandler
									.readXIDCommitTimestamp(
											sourceDBConn,
											Long.toString(firstTxQuery
													.getParentTxId())));

					Timestamp txTimestamp = firstTxQuery.getTxTimestamp();
					if (txTimestamp != null) {
						long firstTxCommitTime = txTimestamp.getTime();
						if ((minTxCommitTimeOnTargetNodes > 0)
								&& (firstTxCommitTime > minTxCommitTimeOnTargetNodes)) {
							allOffheapPendingTxSetsApplied = false;
							logger.log(Level.INFO ,"An offheap pending tx set with an earlier timestamp available on a target node, switching over the Sync from db id {0} to next node...", new Object[] { dbId });
							break;
						}
					}
				}

				setTableRefInTxList(pendingTxList);
				// sourceDBTxList gathers every set applied to this target in this call. Conflict
				// detection and the caller's conflict logging see the whole batch.
				sourceDBTxList.addAll(pendingTxList);
				if (isMMR && !ReplicationHandler.skipConflictDetection()) {
					WALTx[] srcDBWALTxRange = getTxRange(true);
					performConflictDetection(sourceDBTxList, srcDBWALTxRange,
							targetDBId, pubRepStat);
				}

				try {
					// On MMR the filter is keyed by target DB ID, on SMR by subscription ID. A
					// null result means no filtering, and the full list is applied.
					ArrayList<TxQuery> filteredTxList = applyFilterRule(
							pendingTxList, isMMR ? targetDBId : subId);

					transactionCount = repHandler.executeDMLQueries(
							sourceDBConn,
							targetDBConn,
							null,
							pendingSetId,
							true,
							publication.getId(),
							subId,
							filteredTxList == null ? pendingTxList
									: filteredTxList, null, batchMode,
							publisher.getPublicationDBType(), targetDBType,
							pubDBConnInfo.getDBId(), targetDBId, repGroup,
							listUniquenessConflictTxQuery, -1, null, null,
							false, null, null, "on", null, targetSchemaName,
							0L, false, false, false, postSnapshotImplicitSync, null);

					completedTxSetList.add(pendingSetId);

					pubRepRun.setStatus("S");
					// Row counts accumulate across sets in this run, e.g. 10 rows already recorded
					// plus 5 from this set gives 15.
					transactionCount = transactionCount + pubRepRun.getRowCount() ;
					pubRepRun.setRowCount(transactionCount);
					logger.log(
							Level.INFO,
							"The offheap tx set # {0} for source db id {1} is successfully applied on target db id {2}.",
							new Object[] { String.valueOf(pendingSetId),
									String.valueOf(dbId),
									String.valueOf(targetDBId) });
				} catch (SQLException | RepException ex) {
					pubRepRun.setStatus("F");
					String errorMsg = MessageFormat
							.format("An error occured while applying offheap pending set {0} from source db {1} to target db {2}.",
									String.valueOf(pendingSetId),
									pubDBConnInfo.getDBIdentity(),
									String.valueOf(targetDBId));
					pubRepRun.setErrorMessage(errorMsg);
					logger.log(Level.WARNING , errorMsg , ex) ;
					// Stop at the first failed set so later sets are not applied ahead of it. The
					// failed set and all later ones stay queued. The method still returns true in
					// this case; false comes only from the type check or the timestamp gate.
					break;
				} finally {
					// Mark the end time...
					pubRepRun.setEndTime(new Date());
				}
			} else {
				logger.log(
						Level.WARNING,
						"The tx list for offheap tx set # {0} on source db id {1} for target db id {2} is {3}",
						new Object[] {
								String.valueOf(pendingSetId),
								String.valueOf(dbId),
								String.valueOf(targetDBId),
								pendingTxList == null ? "null!" : "empty!" });
				// A null or empty tx list counts as completed, so the cleanup drops it from the
				// queues.
				completedTxSetList.add(Long.valueOf(pendingSetId));
			}

		}

		// Cleanup...
		for (Long completedSet : completedTxSetList) {
		    // completedSet is a Long, so this calls remove(Object) and drops the value, not the
		    // element at that index. Set 7 is removed even when it sits at position 0.
		    listPendingTxSetForTargetDB.remove(completedSet);
			// The list is stored wrapped as unmodifiable, so every reader copies it before
			// changing it.
			txSetGroupPersistenceMap.put(targetDBId, Collections.unmodifiableList(listPendingTxSetForTargetDB));

			boolean found = false;
			// A tx set's query list is shared by every target queued for it. It is deleted only
			// once no target's pending list still holds its ID.
			for(List<Long> value : txSetGroupPersistenceMap.values()) {
			   if(value.contains(completedSet)) {
			      found = true; break;
			   }
			}

			if(!found) {
				// The target's entry is dropped only after its list is empty. The commit and
				// compact persist the removal and reclaim off-heap space.
				if(listPendingTxSetForTargetDB.isEmpty()) {
					txSetGroupPersistenceMap.remove(targetDBId);
					((BTreeMap)txSetGroupPersistenceMap).getEngine().commit();
					((BTreeMap)txSetGroupPersistenceMap).getEngine().compact();
				}

				txSetPersistenceMap.remove(completedSet);
				if (txSetPersistenceMap instanceof HTreeMap) {
					((HTreeMap)txSetPersistenceMap).getEngine().commit();
					((HTreeMap)txSetPersistenceMap).getEngine().compact();
				} else if (txSetPersistenceMap instanceof BTreeMap) {
					((BTreeMap)txSetPersistenceMap).getEngine().commit();
					((BTreeMap)txSetPersistenceMap).getEngine().compact();
				}
			}
		}
		//clean up complete
		
		return allOffheapPendingTxSetsApplied;
	}

}
