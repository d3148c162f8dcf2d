package com.drararix.replication.backend.wal;

import com.drararix.replication.backend.MMRReplicationController;
import com.drararix.replication.backend.PubRepRun;
import com.drararix.replication.backend.PubRepStat;
import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.backend.ReplicationHandler;
import com.drararix.replication.backend.TableRepRun;
import com.drararix.replication.backend.TxQuery;
import com.drararix.replication.backend.TxSet;
import com.drararix.replication.backend.Utility;
import com.drararix.replication.backend.dao.connection.ConnectionManager;
import com.drararix.replication.backend.dao.connection.RREPConnection;
import com.drararix.replication.backend.dao.dbhandler.DBHandler;
import com.drararix.replication.backend.dao.dbhandler.PGDBHandler;
import com.drararix.replication.backend.dao.publisher.PublisherUtil;
import com.drararix.replication.backend.lpq.ConnStatusType;
import com.drararix.replication.backend.lpq.LPQProxy;
import com.drararix.replication.backend.lpq.TYPE_p_pg_conn;
import com.drararix.replication.common.DBConnInfo;
import com.drararix.replication.common.RepException;
import com.drararix.replication.common.ServerConf;
import com.drararix.replication.common.ServerConfProperty;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentNavigableMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Tracks WAL streaming state for a replication slot.
 */
public class WALDataController implements Serializable, ILPQConnectionMonitor
{
    private static final Logger logger = Logger.getLogger(WALDataController.class.getName());

    private BlockingQueue<WALStreamData> walDataQueue;
    private String replicationSlotName = null;
    private TYPE_p_pg_conn srcDBNativeConn;

    /**
     * Ordered by WALTx, so a tx set's tx range can be taken with subMap.
     */
    private final ConcurrentSkipListMap<WALTx, WALData> walTxMap;
    private final ConcurrentSkipListMap<Long, TxSet> walTxSetMap;
    private final Map<Long, List<Long>> targetDBTxSetMap;
    private final ReplicationHandler repHandler;

    private volatile long activeXId = 0;

    private volatile long lastParsedXId = 0;

    private volatile long lastDiscardedXId = 0;

    // Used to track latest tx and WAL data only
    private volatile WALTx activeWALTx = null;
    private volatile WALData activeWALData = null;
    private volatile long txSetLastTxId = 0;

    private volatile long lastParsedSequenceId = 0;
    private volatile long txSetLastTxParsedSequenceId = 0;
    private volatile long txQueryParsedSequenceId = 0;
    private long lastWALTxParsedTime = 0;
    private long parsedWALChunckCount = 0;
    private long lastWALChunckParsedTime = 0;

    // Std Replication data
    private volatile long lastAcknowledgedLSN = 0;

    // Used to track latest WAL item sent to dispatch for discard
    private volatile long lastDiscardedLSN = 0;

    private volatile long lastAcknowledgedLSNTime = 0;

    // MMR
    private volatile WALTx lastWALTxWithConflictProcessed = null;
    private volatile boolean lastTxSetHasTxWithPartialChanges = false;

    // Used to sync multiple tx sets for current TX
    private volatile long lastTxSetId = 0;
    private volatile long parentTxSetIdWithMultiSetAssociation = 0;

    // used to identify if call to stopStreaming() is due to queue
    // threshold exceeding
    private boolean pendingTxSetThresholdBlockState = false;

    // The following indicates the current LSN Pointer
    private final WALLsnPtr walLsnPtr;

    // to identify if streaming is really in progress
    private volatile boolean isStreamingInProgress = false;

    // The following information is maintained to provide detail information about
    // the streaming status
    private DBConnInfo pubDBConnInfo;
    private RepConstants.REPLICATION_GROUP repGroup;
    private long dbId;
    private CopyOnWriteArrayList<Long> targetDBList;

    // Off-heap pending tx per tx set
    private Map<Long, List<TxQuery>> txSetPersistenceMap = null;

    // This lock is used to sync processing of WAL chunk/activity with
    // LSN sent as acknowledgment for slot
    private final ReentrantLock syncLock = new ReentrantLock(true);
    // This lock is used to sync default removal of completed full tx from collections
    // with a new tx set getting created
    private final ReentrantLock txSetCreationLock = new ReentrantLock(true);
    /**
     * Taken while walTxMap is read by setupSourceDBTxList and while it is cleared. In
     * resetTxCollections it is taken inside txSetCreationLock.
     */
    private final ReentrantLock txMapClearLock = new ReentrantLock(true);

    // flag to discard WAL received due to previous inconsistent startup
    private volatile boolean inconsistentTxSetStatusCheck = false;

    // flag used to identify if streaming was aborted due parent connection termination
    // used to identify status of tx set upon restart
    private boolean walStreamAbnormalTermination = false;

    /**
     * The following will return commit timestamp for the oldest pending off-heap
     * tx
     *
     * @return
     */
    private long getFirstOffheapPendingTxCommitTime() {
        // Stays 0 when there is no off-heap map or no entry has a commit time.
        long firstOffheapPendingTxCommitTime = 0;

        // this will provide commit time of the first offheap tx so that all further
        // tx with commit below it can be dropped off
        if (txSetPersistenceMap != null) {
            Iterator<Map.Entry<Long, List<TxQuery>>> iterOffheapPendingTxList = txSetPersistenceMap.entrySet().iterator();
            Connection parentDBConn = null;

            try {
                parentDBConn = ConnectionManager.getInstance().getPublisherConnection(dbId).getConnection();

                while (iterOffheapPendingTxList.hasNext()) {
                    Map.Entry<Long, List<TxQuery>> mapEntry = iterOffheapPendingTxList.next();
                    List<TxQuery> offheapPendingTxList = mapEntry.getValue();
                    // Each off-heap list must hold at least one query. An empty list throws
                    // IndexOutOfBoundsException, which this method does not catch.
                    TxQuery firstTxQuery = offheapPendingTxList.get(0);

                    float targetDBVersion = DBHandler.getProductVersion(parentDBConn);

                    // for 9.5, read the commit timestamp of the first offheap tx from the DB
                    // (not for TRUNCATE)
                    if (targetDBVersion > 9.4f && targetDBVersion < 9.6f && firstTxQuery.getQueryType() != TxQuery.QUERY_TYPE.TRUNCATE) {
                        firstTxQuery.setTxTimestamp(PGDBHandler.readXIDCommitTimestamp(parentDBConn, Long.toString(firstTxQuery.getParentTxId())));
                    }

                    long currentTxSetFirstTxCommitTime;
                    if (firstTxQuery.getTxTimestamp() == null) {
                        currentTxSetFirstTxCommitTime = 0;
                        logger.log(Level.WARNING, "Commit timestamp for first offheap tx of tx set {0} not available.", String.valueOf(mapEntry.getKey()));
                    } else {
                        currentTxSetFirstTxCommitTime = firstTxQuery.getTxTimestamp().getTime();
                    }

                    // A missing timestamp (0) never replaces a known one, but a known one replaces
                    // a held 0. Times 500, 0, 300 give 500, then 500, then 300; times 0, 500 give
                    // 0, then 500.
                    if (firstOffheapPendingTxCommitTime == 0
                            || (currentTxSetFirstTxCommitTime > 0 && currentTxSetFirstTxCommitTime < firstOffheapPendingTxCommitTime)) {
                        firstOffheapPendingTxCommitTime = currentTxSetFirstTxCommitTime;
                    }
                }
            } catch (SQLException | RepException re) {
                logger.log(Level.WARNING, "Failed to read commit time for first offheap tx. Reason: {0}", re.getMessage());
            } finally {
                RREPConnection.closeConnection(parentDBConn);
            }

            logger.log(Level.INFO, "Commit time for first off-heap tx for db id {0}: {1}", new Object[]{String.valueOf(dbId), firstOffheapPendingTxCommitTime});
        }

        // 0 means there is no off-heap pending tx, or no commit time was available for any of
        // them.
        return firstOffheapPendingTxCommitTime;
    }

    /**
     * The following will clear existing WAL collection
     */
    private void resetTxCollections() {
        try {
            // Lock order is txSetCreationLock, then txMapClearLock. setupSourceDBTxList takes only
            // txMapClearLock, so walTxMap is never cleared while a tx set's range is being read.
            // Taking these locks in the opposite order elsewhere could deadlock.
            Utility.lock(txSetCreationLock, "resetTxCollections", "txSetCreationLock");

            if (!walTxMap.isEmpty()) {
                Utility.lock(txMapClearLock, "resetTxCollections", "txMapClearLock");

                try {
                    walTxMap.clear();
                } finally {
                    Utility.unLock(txMapClearLock, "resetTxCollections", "txMapClearLock");
                }
            }

            if (!walTxSetMap.isEmpty()) {
                // For MMR with conflict detection on, each tx set is removed from conflict
                // detection before the map is cleared. Once the map is cleared, those sets can no
                // longer be reached to remove.
                if (repGroup == RepConstants.REPLICATION_GROUP.MMR && !ReplicationHandler.skipConflictDetection()) {
                    Iterator<Long> iter = (walTxSetMap.navigableKeySet()).iterator();
                    while (iter.hasNext()) {
                        TxSet txSet = walTxSetMap.get(iter.next());
                        MMRReplicationController.getInstance().removeTxSetForConflictDetection(txSet);
                    }
                }

                walTxSetMap.clear();
            }

            // targetDBTxSetMap is guarded by its own monitor, not by the locks above.
            synchronized (targetDBTxSetMap) {
                if (!targetDBTxSetMap.isEmpty()) {
                    targetDBTxSetMap.clear();
                }
            }

            txSetLastTxId = 0;
            txSetLastTxParsedSequenceId = 0;

            lastParsedXId = 0;
            lastParsedSequenceId = 0;
            txQueryParsedSequenceId = 0;

            lastDiscardedXId = 0;
            activeXId = 0;

            activeWALTx = null;
            activeWALData = null;

            lastAcknowledgedLSN = 0;
            lastDiscardedLSN = 0;

            lastWALTxParsedTime = 0;

            lastTxSetHasTxWithPartialChanges = false;
            // Set to now rather than 0, so feedbackTimeoutCheck measures elapsed time from this
            // reset instead of from the epoch, which would trigger a timeout feedback at once.
            lastAcknowledgedLSNTime = System.currentTimeMillis();

            parsedWALChunckCount = 0;
            lastWALChunckParsedTime = 0;

            lastTxSetId = 0;
            parentTxSetIdWithMultiSetAssociation = 0;
        } finally {
            Utility.unLock(txSetCreationLock, "resetTxCollections", "txSetCreationLock");
        }
    }

    /**
     * implement ILPQConnectionMonitor.connectionCloseCall()
     */
    @Override
    public void connectionCloseCall() {
        try {
            logger.log(Level.CONFIG, "[START] connectionCloseCall");

            // Streaming is stopped before the flags are set and before syncLock is taken, so no
            // further WAL chunks arrive while the collections are reset.
            stopStreaming(true, false);

            // These flags make the next start treat tx set status as possibly inconsistent and
            // discard WAL received before that check.
            walStreamAbnormalTermination = true;
            inconsistentTxSetStatusCheck = true;

            // Held so the reset cannot interleave with WAL chunk processing or an LSN
            // acknowledgment for the slot.
            Utility.lock(syncLock, "connectionCloseCall", "WALDataController syncLock");

            resetTxCollections();
        } finally {
            Utility.unLock(syncLock, "connectionCloseCall", "WALDataController syncLock");

            logger.log(Level.CONFIG, "[END] connectionCloseCall");
        }
    }

    /**
     * This will check underlying connection status for streaming. In case of
     * unexpected failure, the underlying processing will be stopped
     *
     * Note: 1-minute timeout for activity
     */
    private void connectionHeartbeatCheck() {
        if (isStreamingInProgress) {
            boolean badConnection = false;

            // A missing native connection or a non-OK status counts as failure without a JDBC
            // test.
            if (srcDBNativeConn == null || LPQProxy.getInstance().PQstatus(srcDBNativeConn) != ConnStatusType.CONNECTION_OK) {
                badConnection = true;
            } else if (lastWALChunckParsedTime != 0) {
                long elapsedTimeSinceLastWALChunkParseed = (System.currentTimeMillis() - lastWALChunckParsedTime);

                // perform a non-intrusive JDBC connection test in case of no WAL received
                // for a minute
                if (elapsedTimeSinceLastWALChunkParseed >= 60000) {
                    logger.log(Level.INFO, "No activity observed on slot {0} for the past {1} seconds, performing connection health check...", new Object[]{getSlotIdentity(), (elapsedTimeSinceLastWALChunkParseed / 1000)});

                    Connection sourceDBConn = null;

                    try {
                        sourceDBConn = ConnectionManager.getInstance().getPublisherConnection(pubDBConnInfo.getDBId()).getConnection();

                        if (sourceDBConn == null || !sourceDBConn.isValid(60)) {
                            badConnection = true;
                        }
                    } catch (RepException | SQLException ex) {
                        logger.log(Level.SEVERE, MessageFormat.format("Failed to open JDBC connection for database id {0}, Reasons: {1}", pubDBConnInfo.getDBId(), ex.getMessage()), ex);

                        badConnection = true;
                    } finally {
                        RREPConnection.closeConnection(sourceDBConn);
                    }
                }

                // Logged on every check that reaches here, including those under a minute where no
                // JDBC test ran.
                if (!badConnection) {
                    logger.log(Level.INFO, "Replication connection health check for slot {0} passed.", new Object[]{getSlotIdentity()});
                }
            }

            if (badConnection) {
                logger.log(Level.WARNING, "Replication connection health check for slot {0} failed!", new Object[]{getSlotIdentity()});

                // to release underlying connection
                ConnectionManager.getInstance().releaseDBConnection(pubDBConnInfo);

                stopStreaming(true, false);
                walStreamAbnormalTermination = true;
                inconsistentTxSetStatusCheck = true;

                // perform clean-up for WAL data
                resetTxCollections();
            }
        }
    }

    /**
     * The following will identify LSN acknowledgment timeout and sends
     * acknowledgment for last transmitted LSN
     *
     */
    private void feedbackTimeoutCheck() {
        logger.log(Level.CONFIG, "Performing LSN feedback check for slot {0}...", getSlotIdentity());

        boolean sendTimeoutFeedback = Boolean.parseBoolean(ServerConf.getProperty(ServerConfProperty.SEND_TIMEOUT_FEEDBACK));

        // only check for timeout while streaming is blocked by the pending tx set
        // threshold or a full WAL data queue
        if (sendTimeoutFeedback && !walLsnPtr.isCallToAbortStreaming()) {
            // remainingCapacity() of 0 means the WAL data queue is full.
            if (pendingTxSetThresholdBlockState || walDataQueue.remainingCapacity() <= 0) {
                long feedbackElapsedTime = System.currentTimeMillis() - lastAcknowledgedLSNTime;
                int timeoutFeedbackInterval = ServerConf.getPositiveOrZeroIntProperty(ServerConfProperty.TIMEOUT_FEEDBACK_INTERVAL);

                // The interval is in seconds: 30 gives 30000 ms. An interval of 0 sends feedback
                // on any elapsed time above 0 ms.
                if (((timeoutFeedbackInterval * 1000) < feedbackElapsedTime)) {
                    boolean status = sendLSNAcknowledgment(0
                            , MessageFormat.format("Feedback timeout detected for slot {0}, sending feedback acknowledgment (after {1} sec) for last consumed LSN {2}..."
                                    , getSlotIdentity(), (feedbackElapsedTime / 1000), lastAcknowledgedLSN));

                    if (!status) {
                        logger.log(Level.WARNING, "Failed to send acknowledgment for last consumed LSN {0} on slot {1}!", new Object[]{lastAcknowledgedLSN, getSlotIdentity()});
                    }
                }
            }
        }
    }

    /**
     * The following will cause the current thread to sleep for specified amount
     * of time
     *
     * @param waitTime
     */
    private void sleep(long waitTime) {
        try {
            Thread.sleep(waitTime);
        } catch (InterruptedException ie) {
            logger.log(Level.WARNING, "Failed to sleep. Reason: {0}", ie.getMessage());
        }
    }

    /**
     * The following will fix inconsistent TX set status on source DB due to
     * improper/abnormal termination of replication process. This is done for
     * both MMR and Standard replication at source and target DBs
     *
     * @param sourceDBConn
     * @param targetDBConn
     * @param pubId
     * @param targetId
     * @param repGroup
     * @param srcDBId
     * @return
     * @throws java.sql.SQLException
     * @throws com.drararix.replication.common.RepException
     */
    private long fixInconsistentTxSetStatus(Connection sourceDBConn, Connection targetDBConn, long pubId,
                                            long targetId, RepConstants.REPLICATION_GROUP repGroup, long srcDBId)
            throws SQLException, RepException {
        boolean isMMR = (repGroup == RepConstants.REPLICATION_GROUP.MMR);

        // Load all TX sets for source, whose status is "R"
        List srcDBInProgTxSetList = repHandler.loadTxSetsByStatus(sourceDBConn, pubId, targetId,
                "R", "_edb_replicator_pub", repGroup, null, false);
        // Maps source tx set id to its target status. Sets not found completed on target keep "R"
        // and are reverted to "P" below.
        Map<Long, String> srcDBTxSetStatusMap = new HashMap<>();

        Iterator iter = srcDBInProgTxSetList.iterator();

        while (iter.hasNext()) {
            srcDBTxSetStatusMap.put((Long) iter.next(), "R");
        }

        List targetDBCompletedTxSetList;

        if (isMMR) {
            targetDBCompletedTxSetList = repHandler.loadTxSetsByStatus(targetDBConn, pubId, targetId,
                    "C", "_edb_replicator_pub", repGroup, srcDBId, true);
        } else {
            String subSchemaName = PublisherUtil.getSubDBSchemaName(targetDBConn);

            // Load all TX sets for target, whose status is "C"
            targetDBCompletedTxSetList = repHandler.loadTxSetsByStatus(targetDBConn, pubId, targetId,
                    "C", subSchemaName, repGroup, null, true);
        }

        // Checked only when assertions are enabled.
        assert (targetDBCompletedTxSetList != null);

        // Identify the status to be set on source DB
        iter = targetDBCompletedTxSetList.iterator();
        ArrayList<Long> txSetHealthDelCandidatesList = null;
        long txSetIdWithPendingAcknowledgement = 0;

        while (iter.hasNext()) {
            Long completedTxSetId = (Long) iter.next();

            // The set is in progress on source and completed on target, so source is marked "C".
            if (srcDBTxSetStatusMap.containsKey(completedTxSetId)) {
                srcDBTxSetStatusMap.put(completedTxSetId, "C");
                txSetIdWithPendingAcknowledgement = completedTxSetId;
            } else {
                // In case of MMR, delete rows from tx set health instead of
                // deleting the tx set
                if (isMMR) {
                    if (txSetHealthDelCandidatesList == null) {
                        txSetHealthDelCandidatesList = new ArrayList<>();
                    }

                    txSetHealthDelCandidatesList.add(completedTxSetId);
                } else {
                    // Delete the tx set for which no entry available for source database
                    repHandler.deleteSubTxSet(targetDBConn, completedTxSetId, pubId);
                }
            }
        }

        if (txSetHealthDelCandidatesList != null && !txSetHealthDelCandidatesList.isEmpty()) {
            repHandler.deleteTxSetHealth(targetDBConn, txSetHealthDelCandidatesList, srcDBId, targetId);
        }

        Iterator<Long> iterKeys = srcDBTxSetStatusMap.keySet().iterator();
        String txSetStatus;
        Long srcDBTxSetId;

        while (iterKeys.hasNext()) {
            srcDBTxSetId = iterKeys.next();
            txSetStatus = srcDBTxSetStatusMap.get(srcDBTxSetId);

            if (txSetStatus.equalsIgnoreCase("C")) {
                // Corresponsing TX set is completed on target, hence set source to 'C'
                logger.log(Level.INFO, "Correcting status to Completed for TX set {0} of database id {1}...",
                        new Object[]{String.valueOf(srcDBTxSetId), String.valueOf(targetId)});
                repHandler.updateTxSetStatus(sourceDBConn, srcDBTxSetId, targetId, "C", repGroup);
            } else {
                logger.log(Level.INFO, "Reverting status to Pending for TX set {0} of database id {1}...",
                        new Object[]{String.valueOf(srcDBTxSetId), String.valueOf(targetId)});
                repHandler.updateTxSetStatus(sourceDBConn, srcDBTxSetId, targetId, "P", repGroup);
            }
        }

        // Returns the end value (index 1) of the sync id range for the last source set found
        // completed on target, or 0 when none was. The "last" one follows target list order, not
        // the highest id.
        if (txSetIdWithPendingAcknowledgement > 0) {
            long[] startEndLSN = repHandler.loadTxSetSyncIdRange(sourceDBConn, "_edb_replicator_pub",
                    repGroup, txSetIdWithPendingAcknowledgement, targetId);

            return startEndLSN[1];
        } else {
            return 0;
        }
    }

    /**
     * The following will return unique identification for slot
     *
     * @return
     */
    public String getSlotIdentity() {
        // Result is slot name and DB identity joined by '@'. pubDBConnInfo must already be set.
        return replicationSlotName + '@' + pubDBConnInfo.getDBIdentity();
    }

    /**
     * As transaction gets parsed, it is being put on walTxMap along with WALData.
     * This method will return list of Tx available in the walTxMap for the active transaction for tx set
     *
     * @param txSet
     * @param pubRepStat to update rowCount of involved table
     * @return
     */
    public ArrayList<TxQuery> setupSourceDBTxList(TxSet txSet, PubRepStat pubRepStat) {
        ArrayList<TxQuery> sourceDBTxList = new ArrayList<>();

        try {
            // Keeps resetTxCollections from clearing walTxMap while this range is read.
            Utility.lock(txMapClearLock, "setupSourceDBTxList", "txMapClearLock");

            // Inclusive on both ends. The bounds are lookup keys built with no data, so only the
            // fields WALTx ordering compares (parsed sequence id, xid) select the range.
            ConcurrentNavigableMap<WALTx, WALData> xidWALTxMap = walTxMap.subMap(
                    new WALTx(txSet.getStartTxParsedSequenceId(), txSet.getStartTxID(), null), true,
                    new WALTx(txSet.getEndTxParsedSequenceId(), txSet.getEndTxID(), null), true
            );

            if (xidWALTxMap.isEmpty()) {
                return sourceDBTxList;
            }

            logger.log(Level.CONFIG, "xid submap startxid {0}, endxid {1}, size {2}", new Object[]{xidWALTxMap.firstKey().getXId(),
                    xidWALTxMap.lastKey().getXId(), xidWALTxMap.size()});

            // Collect tx of all WAL tx within the range of the tx set
            Iterator<WALTx> xidKeyWalTxMapIterator = xidWALTxMap.navigableKeySet().iterator();
            int nullTxIdKeyCounter = 0;

            while (xidKeyWalTxMapIterator.hasNext()) {
                WALTx xidKey = xidKeyWalTxMapIterator.next();
                // Read from walTxMap, not the submap; both give the same entry for a key in range.
                WALData walData = walTxMap.get(xidKey);

                if (walData == null) {
                    if (xidKey == null) {
                        // warn only once, the total count is logged afterwards
                        if (++nullTxIdKeyCounter == 1) {
                            logger.log(Level.WARNING, "The walTxMap collection contains null tx id for tx set id {0} on slot {1}!",
                                    new Object[]{txSet != null ? txSet.getTxSetID() : "null", getSlotIdentity()});
                        }

                        continue;
                    }

                    logger.log(Level.SEVERE, "The walTxMap collection contains no WALData for a tx id {0} and tx set id {1} on slot {2}.",
                            new Object[]{xidKey.getXId(), txSet.getTxSetID(), getSlotIdentity()});

                    continue;
                }

                if (!walData.isEmpty()) {
                    sourceDBTxList.addAll(walData.getListTx());

                    if (pubRepStat != null) {
                        for (Long targetDBId : targetDBList) {
                            PubRepRun currentPubRepRun = pubRepStat.getLastPubRepRun(dbId, targetDBId);

                            if (currentPubRepRun != null) {
                                List<TableRepRun> pubTableRepRun = currentPubRepRun.getTableRepRunList();

                                try {
                                    // Held so row counts are not changed while another thread
                                    // reads the table run list.
                                    currentPubRepRun.acquireListTableRepRunLock("setupSourceDBTxList");

                                    for (TableRepRun tableRepRun : pubTableRepRun) {
                                        // set total row count based on pending tx for table
                                        tableRepRun.setRowCount(walData.getRowCountByTable(tableRepRun.getParentTableRepStat().getRepTable(), true));
                                    }
                                } finally {
                                    currentPubRepRun.releaseListTableRepRunLock("setupSourceDBTxList");
                                }
                            }
                        }
                    }
                } else {
                    logger.log(Level.INFO, "An empty tx found in set id {0} with xid {1}.", new Object[]{txSet.getTxSetID(), walData.getXid()});
                }
            }

            // Only counts above 1 are logged, because the first null was already warned about.
            if (nullTxIdKeyCounter > 1) {
                logger.log(Level.WARNING, "The walTxMap collection contained {0} null tx ids for tx set id {1} on slot {2}!", new Object[]{nullTxIdKeyCounter, txSet != null ? txSet.getTxSetID() : "null", getSlotIdentity()});
            }
        } finally {
            Utility.unLock(txMapClearLock, "setupSourceDBTxList", "txMapClearLock");
        }

        return sourceDBTxList;
    }

    /**
     * Last WAL tx which had been parsed for conflict detection.
     *
     * @return
     */
    private WALTx getLastWALTxWithConflictProcessed() {
        return lastWALTxWithConflictProcessed;
    }

    /**
     * The following is used to set last WAL tx which had been parsed for
     * conflict detection
     *
     * @param lastWALTxWithConflictPerformed
     */
    public void setLastWALTxWithConflictProcessed(WALTx lastWALTxWithConflictPerformed) {
        this.lastWALTxWithConflictProcessed = lastWALTxWithConflictPerformed;
    }
}
