package com.drararix.replication.backend.wal;

import com.drararix.replication.backend.MMRReplicationController;
import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.backend.ReplicationHandler;
import com.drararix.replication.backend.TxQuery;
import com.drararix.replication.backend.TxSet;
import com.drararix.replication.backend.Utility;
import com.drararix.replication.backend.dao.connection.ConnectionManager;
import com.drararix.replication.backend.dao.connection.RREPConnection;
import com.drararix.replication.backend.dao.publisher.PublisherUtil;
import com.drararix.replication.backend.metadata.Publication;
import com.drararix.replication.common.DBConnInfo;
import com.drararix.replication.common.RepException;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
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
 * Groups parsed WAL transactions, kept in commit-parse order, into numbered tx sets and records
 * which target databases each set must reach. Set creation and target-mapping removal are
 * serialized by txSetCreationLock.
 */
public class WALDataController implements Serializable, ILPQConnectionMonitor {
    private static final Logger logger = Logger.getLogger(WALDataController.class.getName());

    /**
     * Volatile, so a request made from another thread is seen by the next set creation, which
     * reloads the target list before cutting sets.
     */
    private volatile boolean reloadTargetDBList = false;

    private BlockingQueue<WALStreamData> walDataQueue;

    //Stores all parsed WALData indexed by WALTx object
    //Using thread safe implementation to keep memory
    //consistency for all threads reading the collection
    //Also, using multiple index key single map approach
    //instead of multi-tier one
    private final ConcurrentSkipListMap<WALTx, WALData> walTxMap;

    //Stores all created index TXSet using TXSet id
    private final ConcurrentSkipListMap<Long, TxSet> walTxSetMap;

    //Maps a target database id to the ids of the tx sets to be sent to it
    private final Map<Long, List<Long>> targetDBTxSetMap;

    private final Publication publication;

    private volatile long lastParsedXId = 0L;
    private volatile WALData activeWALData = null;

    private volatile long txSetLastTxId = 0L;
    private volatile long lastParsedSequenceId = 0L;
    private volatile long txSetLastTxParsedSequenceId = 0L;
    /**
     * These counters and timestamps are not volatile. In this code they are only read for logging.
     */
    private long lastWALTxParsedTime = 0L;
    private long parsedWALChunckCount = 0L;
    private long lastWALChunckParsedTime = 0L;

    private volatile boolean lastTxSetHasTxWithPartialChanges = false;

	//For MMR conflict tracking/prevention
	//For tx sets with in a tx
	private volatile long lastTxSetId = 0L;
	private volatile long parentTxSetIdWithMultiSetAssociation = 0L;

    /**
     * Static, so one limit is shared by every controller instance in the process.
     */
    private static int TX_SET_MAX_SIZE;
    private volatile boolean txSetCreationInProgress = false;
    private final Object txSetCreationInProgressLock = new Object();

    //True while WAL streaming is in progress
    private volatile boolean isStreamingInProgress = false;

    private DBConnInfo pubDBConnInfo;
    private RepConstants.REPLICATION_GROUP repGroup;
    private long dbId;
    private CopyOnWriteArrayList<Long> targetDBList;

    //Tx Set Creation Lock: A reentrant lock to allow only single Tx Set creation attempt at a time.
    private final ReentrantLock txSetCreationLock = new ReentrantLock(true);
    private boolean breakTxSetCreation = false;

    //Creating Tx Sets with Xid range
    private void createTXSet(boolean breakAfterFirstTxSetCreation) throws RepException, SQLException {

        try {
            // The lock is fair, so waiting callers get it in arrival order.
            // removeTxSetMappingForTargetDB takes the same lock.
            Utility.lock(txSetCreationLock, "createTXSet", "txSetCreationLock");

            //Marking Tx Set Creation In Progress
            txSetCreationInProgress = true;

            logger.log(Level.CONFIG, "pub db id {0}", pubDBConnInfo.getDBId());

            Connection pubDBConn = null;
            try {
                if (isStreamingInProgress && !walTxMap.isEmpty() && lastParsedSequenceId != 0
                        && lastParsedSequenceId != txSetLastTxParsedSequenceId) {
                    if (walDataQueue.size() > 0) {
                        logger.log(Level.CONFIG,
                            "walDataQueue size {0}, walTxMap size {1} for slot {2}",
                            new Object[] {walDataQueue.size(), walTxMap.size(), getSlotIdentity()});
                    }

                    if(reloadTargetDBList) {
                        //Reload at the time of creation of tx set
                        populateTargetDBIdList(true, true);
                    }

                    logger.log(Level.CONFIG, "pub db id {0}, new tx data available with last parsed xid {1} ...",
                       new Object[] {pubDBConnInfo.getDBId(), lastParsedXId});

                    //Only the txs parsed after the last tx set are taken, unless no tx set was created yet
                    ConcurrentNavigableMap<WALTx, WALData> xidWALTxMap = txSetLastTxParsedSequenceId>0?
                        walTxMap.subMap(new WALTx(txSetLastTxParsedSequenceId, txSetLastTxId, null),
                            false, new WALTx(lastParsedSequenceId, lastParsedXId, null), true):walTxMap;

                    logger.log(Level.CONFIG, "submap startxid {0}, endxid {1}, size {2}",
                            new Object[]{xidWALTxMap.firstKey().getXId(), xidWALTxMap.lastKey().getXId(), xidWALTxMap.size()});

                    Iterator<WALTx> xidWalTxMapIterator = xidWALTxMap.navigableKeySet().iterator();
                    int setSize = 0;
                    // startTxID equal to txSetLastTxId is the marker for "current set has no tx
                    // yet". The first tx taken replaces it, and it is restored after each set is
                    // cut.
                    long startTxID = txSetLastTxId, endTxID = txSetLastTxId;
                    long startTxParsedId = txSetLastTxParsedSequenceId, endTxParsedId = txSetLastTxParsedSequenceId;

                    WALData walData = null;

                    int iteratedTxCount=0, newTxSetCount=0;

                    WALTx walTx;
                    long walTxId;

                    boolean setHasTruncateTx=false;

                    while (xidWalTxMapIterator.hasNext()) {
                        walTx = xidWalTxMapIterator.next();
                        walTxId = walTx.getXId();
                        iteratedTxCount++;

                        //Getting Tx from the map instead on Tx List from walTx to enable one statement completed/available check...
                        walData = walTxMap.get(walTx);

                        //Having the flag true once set by any of the Txs in the set
                        if (!setHasTruncateTx) {
                            setHasTruncateTx = walData.hasTruncateTx();
                        }

                        // Scanning stops at the first incomplete tx, so later txs never get into a
                        // set ahead of it and wait for the next call. A tx flagged for multi-set
                        // association passes even when incomplete, because its chunks are meant to
                        // be spread across several sets.
                        if (!walData.hasTxWithMultiSetAssociation() && !walData.isCompleted()) {
                            if (iteratedTxCount == xidWALTxMap.size()) {
                                logger.info("Encountered last tx that is not marked completed, break to let it finish.");
                            } else {
                                logger.info("Encountered a tx that is not marked completed, break to let it finish.");
                            }
                            break;
                        }

                        if (startTxID == txSetLastTxId) {
                            startTxID = walTxId;
                            startTxParsedId = walTx.getParsedSequenceId();
                        }

                        endTxID = walTxId;
                        endTxParsedId = walTx.getParsedSequenceId();

                        List<TxQuery> txList = walData.getListTx();

                        // The empty tx has already moved endTxID and endTxParsedId, so it is
                        // covered by the next set's range. Continuing here also skips the break
                        // check at the end of the loop.
                        if (txList.isEmpty()) {
                            //No tx query found with in xid, move to next tx in xid map and continue
                            logger.log(Level.INFO, "Encountered a tx id {0} with no table data assicated with it.", walData.getXid());
                            continue;
                        }

                        // Counts queries, not txs. A whole tx is added before the limit check, so
                        // a set can exceed TX_SET_MAX_SIZE. For example, with a limit of 100, 90
                        // queued queries plus a 30-query tx give a 120-query set.
                        setSize += txList.size();
                        logger.log(Level.CONFIG, "WAL Tx Set size: {0}", setSize);

                        // A set is also cut after every tx chunk with multi-set association, and
                        // right after a set holding partial changes, so each chunk of a split tx
                        // ends up in its own set.
                        if (setSize >= TX_SET_MAX_SIZE || walData.hasTxWithMultiSetAssociation()
                                || lastTxSetHasTxWithPartialChanges) {

                            //Opened only when first time a tx set is created with this fetched connection
                            if (pubDBConn == null) {
                                pubDBConn = ConnectionManager.getInstance().getPublisherConnection(pubDBConnInfo.getDBId()).getConnection();
                            }

                            //Generate Tx Set ID just before everything is good to create a new set object.
                            long activeSetId = PublisherUtil.getNextSequenceID(pubDBConn, "rrep_txset_seq");

                            //Map the new tx set id to each target database it is to be sent to
                            updateTxSetTargetDBMap(activeSetId);

                            //Holds parent tx set id info with multi set tx associated
                            if (walData.hasFirstTxChunkWithMultiSetAssociation()) {
                                // The set holding a split tx's first chunk becomes the parent id
                                // that the following chunk sets carry.
                                parentTxSetIdWithMultiSetAssociation = activeSetId;
                            }

                            //Create Tx Set to hold the combined tx changes grabbed here.
                            TxSet txSet = new TxSet(activeSetId, startTxParsedId, endTxParsedId, startTxID, endTxID,
                                walData.getCommitTxLsn(), setHasTruncateTx,
                                ReplicationHandler.skipConflictDetection() ? RepConstants.CONFLICT_PROCESS_STATUS.READY : RepConstants.CONFLICT_PROCESS_STATUS.PENDING,
                                setSize, walData.hasTxWithMultiSetAssociation(), lastTxSetHasTxWithPartialChanges,
                                walData.hasFirstTxChunkWithMultiSetAssociation(), parentTxSetIdWithMultiSetAssociation);

                            //Put the new set into the tx set map
                            walTxSetMap.put(activeSetId, txSet);

                            // Moving the watermark makes the next call's submap start after this
                            // set's last tx.
                            txSetLastTxId = endTxID;
                            txSetLastTxParsedSequenceId = endTxParsedId;

                            //Reset parent tx set id once all tx change processing for the tx with chunk association is done and
                            //after last TX Set Flag is updated for in-parallel tx processing
                            if (!walData.hasTxWithMultiSetAssociation() && lastTxSetHasTxWithPartialChanges) {
                                // The reset comes after the TxSet is built, so the set with the
                                // final chunk still carries the parent id. It must also read
                                // lastTxSetHasTxWithPartialChanges before that flag is overwritten
                                // below.
                                parentTxSetIdWithMultiSetAssociation = 0;
                            }

                            // Updated only after the TxSet constructor has read the old value,
                            // which describes the previous set.
                            lastTxSetHasTxWithPartialChanges = walData.hasTxWithMultiSetAssociation();
                            lastTxSetId = activeSetId;

                            newTxSetCount++;

                            if (this.repGroup == RepConstants.REPLICATION_GROUP.MMR && !ReplicationHandler.skipConflictDetection()) {
                                //Submit Txs to Conflict Detection Module
                                MMRReplicationController.getInstance().submitTxSetForConflictDetection(dbId, publication.getId(), txSet);
                            }
                            // Wakes threads waiting on txSetCreationInProgressLock once for each
                            // new set, not only at the end of the call.
                            synchronized (txSetCreationInProgressLock) {
                                txSetCreationInProgressLock.notifyAll();
                            }

                            logger.log(Level.CONFIG, "A new tx set created in loop with id {0}, xid {1}, start_lsn {2}, "
                                + "end_lsn {3} and size {4}.", new Object[] {String.valueOf(activeSetId), String.valueOf(txSetLastTxId),
                                String.valueOf(startTxParsedId), String.valueOf(endTxParsedId), String.valueOf(setSize)});

                            // Starts the next set empty, with startTxID back at the no-tx marker.
                            setSize = 0;
                            setHasTruncateTx = false;
                            startTxID = txSetLastTxId;
                            startTxParsedId = txSetLastTxParsedSequenceId;
                        }

                        // Checked after every non-empty tx. With breakAfterFirstTxSetCreation, a
                        // call therefore yields at most one set: either the one just cut, or the
                        // remainder built below.
                        if (breakAfterFirstTxSetCreation || breakTxSetCreation) {
                            break;
                        }
                    } //End of while of xidWALTxMap


                    // Whatever was gathered below the size limit still becomes a set, so pending
                    // txs are not held back until more data arrives.
                    if (setSize > 0) {

                        //Opened only when first time a tx set is created with this fetched connection
                        if (pubDBConn == null) {
                            pubDBConn = ConnectionManager.getInstance().getPublisherConnection(pubDBConnInfo.getDBId()).getConnection();
                        }

                        //Generate Tx Set ID just before everything is good to create a new set object.
                        long activeSetId = PublisherUtil.getNextSequenceID(pubDBConn, "rrep_txset_seq");

                        //Map the new tx set id to each target database it is to be sent to
                        updateTxSetTargetDBMap(activeSetId);

                        //Holds parent tx set id info with multi set tx associated
                        if (walData.hasFirstTxChunkWithMultiSetAssociation()) {
                            parentTxSetIdWithMultiSetAssociation = activeSetId;
                        }

                        //Create Tx Set to hold the combined tx changes grabbed here.
                        TxSet txSet = new TxSet(activeSetId, startTxParsedId, endTxParsedId, startTxID, endTxID,
                            walData.getCommitTxLsn(), setHasTruncateTx, ReplicationHandler.skipConflictDetection() ?
                                RepConstants.CONFLICT_PROCESS_STATUS.READY : RepConstants.CONFLICT_PROCESS_STATUS.PENDING, setSize,
                            walData.hasTxWithMultiSetAssociation(), lastTxSetHasTxWithPartialChanges, walData.hasFirstTxChunkWithMultiSetAssociation(),
                            parentTxSetIdWithMultiSetAssociation);

                        //Put the new set into the tx set map
                        walTxSetMap.put(activeSetId, txSet);

                        txSetLastTxId = endTxID;
                        txSetLastTxParsedSequenceId = endTxParsedId;

                        //Reset parent tx set id once all tx change processing for the tx with chunk association is done and
                        //after last TX Set Flag is updated for in-parallel tx processing
                        if (!walData.hasTxWithMultiSetAssociation() && lastTxSetHasTxWithPartialChanges) {
                            parentTxSetIdWithMultiSetAssociation = 0;
                        }

                        lastTxSetHasTxWithPartialChanges = walData.hasTxWithMultiSetAssociation();
                        lastTxSetId = activeSetId;

                        newTxSetCount++;

                        if (this.repGroup == RepConstants.REPLICATION_GROUP.MMR && !ReplicationHandler.skipConflictDetection()) {
                            //Submit Txs to Conflict Detection Module
                            MMRReplicationController.getInstance().submitTxSetForConflictDetection(dbId, publication.getId(), txSet);
                        }

                        synchronized (txSetCreationInProgressLock) {
                            txSetCreationInProgressLock.notifyAll();
                        }

                        logger.log(Level.CONFIG, "A new tx set created with id {0}, xid {1}, walData {2} and size {3}.",
                            new Object[]{String.valueOf(activeSetId), String.valueOf(txSetLastTxId), String.valueOf(walData),
                            String.valueOf(setSize)});
                    }

                    if (newTxSetCount > 0) {
                        logger.log(Level.INFO, "Newly created Tx Set count on {0}: {1}", new Object[] {getSlotIdentity(), newTxSetCount});
                    }

                    // The return still runs both finally blocks, so the connection is closed and
                    // waiters are notified.
                    return;
                } else if (walDataQueue.size() > 0) {
                    //WAL parsing not started yet
                    logger.log(Level.CONFIG,
                        "walDataQueue has data available but not parsed yet, walTxSetMap size {0}, lastParsedSequenceId {1}, lastParsedXId {2}, "
                            + "txSetLastTxParsedSequenceId {3}, activeWalData {4}, lastWALChunckParsedTime {5}, lastWALTxParsedTime {6}, "
                            + "parsedWALChunckCount {7} skipping tx set creation for slot {8}", new Object[]{walTxSetMap.size(),
                            lastParsedSequenceId, lastParsedXId, txSetLastTxParsedSequenceId,
                            (activeWALData != null ? activeWALData.getListTx().size() : "null"), lastWALChunckParsedTime,
                            lastWALTxParsedTime, parsedWALChunckCount, getSlotIdentity()});
                }
            } finally {
                // Closes the publisher connection opened lazily for sequence ids. It stays null if
                // no set was created.
                RREPConnection.closeConnection(pubDBConn);
                // Cleared here, and waiters are notified in the outer finally. This happens even
                // when no set was made or an exception escaped.
                txSetCreationInProgress = false;
            }
        } finally {
            synchronized (txSetCreationInProgressLock) {
                txSetCreationInProgressLock.notifyAll();
            }
            Utility.unLock(txSetCreationLock, "createTXSet", "txSetCreationLock");
        }
    }

    //Make sure this is called from locked tx set creation block...
    private void updateTxSetTargetDBMap(long txSetId) throws RepException {
        //Get all the DB's which subscribe the data changes published from the source db..
        List<Long> targetDBIdList = loadTargetDBIdList(true, true);

        //It will have only one db ID when MMR is there.
        if (targetDBIdList.isEmpty() || (this.repGroup == RepConstants.REPLICATION_GROUP.MMR && targetDBIdList.size() == 1)) {
            // With MMR the list includes this node itself, so a single entry means there is no
            // other node to consume the set.
            throw new RepException("publisher.no_tx_set_consumer", new Object[]{pubDBConnInfo.getDBIdentity()});
        }

        logger.log(Level.CONFIG, "Tx Set Consumer Node Count: {0}", targetDBIdList.size());

        List<Long> targetDBSetList;
        for (Long targetDBId : targetDBIdList) {
            //Skip the current replication db
            if (targetDBId == dbId) {
                continue;
            }

            // The get-then-put below is not atomic. It relies on the caller holding
            // txSetCreationLock.
            targetDBSetList = targetDBTxSetMap.get(targetDBId);

            //Empty mapping found for this targetDB, create new list holding the tx set id.
            if (targetDBSetList == null) {
                // Each list is wrapped so that additions here are synchronized with other holders
                // of the same list.
                targetDBSetList = Collections.synchronizedList(new ArrayList<>());
                targetDBSetList.add(txSetId);
                targetDBTxSetMap.put(targetDBId, targetDBSetList);
            } else {
                targetDBSetList.add(txSetId);
            }

            logger.log(Level.CONFIG, "srcDBId: {0}, targetDBTxSetMap updated for targetDBId {1} with txSetID {2}.",
                new Object[] {dbId, targetDBId, txSetId});
        }
    }

    /**
     * When snapshot re-create command is issued for a table...
     *
     * @param targetDBId id of the target database whose tx set mapping is removed
     */
    public void removeTxSetMappingForTargetDB(long targetDBId) {
        try {
            Utility.lock(txSetCreationLock, "removeTxSetMappingForTargetDB", "txSetCreationLock");
            targetDBTxSetMap.remove(targetDBId);

            //when target node count is only 1, then remove tx sets available in queue not to block other tx sets down the line
            //getting a count of target db from the list and, unless SMR, decrement one for current source node
            int targetNodeCount = (repGroup == RepConstants.REPLICATION_GROUP.SMR) ? targetDBList.size() : targetDBList.size()-1;

            if (targetNodeCount == 1) {
                logger.log(Level.INFO, "Clearing walTxSetMap collection to remove any pending Tx Sets as Snapshot is "
                        + "repeated for the only target database id {0}...", targetDBId);
                // Drops every pending set, not just the ones mapped to this target. This happens
                // only when it is the sole target.
                walTxSetMap.clear();
            }
        } finally {
            Utility.unLock(txSetCreationLock, "removeTxSetMappingForTargetDB", "txSetCreationLock");
        }
    }
}
