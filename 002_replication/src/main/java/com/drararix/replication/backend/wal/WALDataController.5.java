package com.drararix.replication.backend.wal;
import com.drararix.replication.backend.MMRReplicationController;
import com.drararix.replication.backend.PubRepRun;
import com.drararix.replication.backend.PubRepStat;
import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.backend.ReplicationHandler;
import com.drararix.replication.backend.TxQuery;
import com.drararix.replication.backend.TxSet;
import com.drararix.replication.backend.Utility;
import com.drararix.replication.backend.dao.connection.ConnectionManager;
import com.drararix.replication.backend.dao.connection.RREPConnection;
import com.drararix.replication.backend.dao.publisher.IPublisher;
import com.drararix.replication.backend.lpq.TYPE_p_pg_conn;
import com.drararix.replication.backend.metadata.Publication;
import com.drararix.replication.common.DBConnInfo;
import com.drararix.replication.common.RepException;
import com.drararix.replication.common.ServerConf;
import com.drararix.replication.common.ServerConfProperty;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentNavigableMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WALDataController implements Serializable,ILPQConnectionMonitor
{
    private static final Logger logger = Logger.getLogger(WALDataController.class.getName());

    private volatile boolean reloadTargetDBList = false;

    private ExecutorService walDataSyncTaskExecuter = null;

    private String replicationSlotName = null;

    private TYPE_p_pg_conn srcDBNativeConn;

    private final ConcurrentSkipListMap<WALTx, WALData> walTxMap;

    private final ConcurrentSkipListMap<Long, TxSet> walTxSetMap;

    private final Map<Long, List<Long>> targetDBTxSetMap;

    private final Publication publication;

    private final IPublisher publisher;

    private final ReplicationHandler repHandler;

    private long lastWALChunckParsedTime = 0;

    private boolean pendingTxSetThresholdBlockState = false;

    private volatile boolean txSetCreationInProgress = false;

    private final Object txSetCreationInProgressLock = new Object();

    private volatile boolean isStreamingInProgress = false;

    private DBConnInfo pubDBConnInfo;

    private RepConstants.REPLICATION_GROUP repGroup;

    private long dbId;

    private CopyOnWriteArrayList<Long> targetDBList;

    private final ReentrantLock syncLock = new ReentrantLock(true);

    private final ReentrantLock txMapClearLock = new ReentrantLock(true);

    private final Object txSetThresholdLock = new Object();

    private volatile boolean lastReplicatedTxSetXIDAcknowleded = false;

    public RepConstants.REPLICATION_STATUS[] synchronize(PubRepStat pubRepStat, PubRepRun[] pubRepRuns, RepConstants.DATABASE_TYPE targetDBType, String targetSchemaName,
            Long implicitSyncTargetDBId, boolean batchMode, Long subId[], boolean postSnapshotImplicitSync, Long[] subServerId) throws RepException
    {
        // Streaming is started lazily on the first sync call, so the loop below has a live source
        // channel to draw tx sets from.
        if (!isStreamingInProgress)
        {
            logger.info("Streaming is not started, starting it now...");

            startStreaming(2000L);
        }

        // Load the target database list if it is empty or marked for reload
        if (reloadTargetDBList || this.targetDBList.isEmpty())
        {
            populateTargetDBIdList(true, true);
        }

        boolean isMMR = this.repGroup == RepConstants.REPLICATION_GROUP.MMR;

        long srcDBId = this.pubDBConnInfo.getDBId();

        // An MMR cluster with only the local node has no peer to replicate to. The implicit sync
        // target is appended to the shared target list so that this cycle has a candidate.
        if (isMMR && targetDBList.size() == 1 && implicitSyncTargetDBId != null)
        {
            // This is checked only when assertions are enabled. Otherwise a self-sync target would
            // be added and then skipped as the local node.
            assert !targetDBList.get(0).equals(implicitSyncTargetDBId) : "There is only one node in the clsuter, self Sync is not applicable!";

            targetDBList.add(implicitSyncTargetDBId);
        }

        boolean repHistoryInitFlag = false;

        // Run records are rebuilt when the caller supplies none, or for implicit sync. MMR leaves
        // out the local node, so a 3-node MMR list yields 2 runs, while SMR yields one run per
        // listed target.
        if (pubRepStat == null || pubRepRuns == null || implicitSyncTargetDBId != null)
        {
            if (isMMR)
            {
                pubRepRuns = new PubRepRun[targetDBList.size() - 1];
            }
            else
            {
                pubRepRuns = new PubRepRun[targetDBList.size()];
            }

            repHistoryInitFlag = true;
        }

        if (!isMMR)
        {
            // SMR case
            List<Long> subIdList = publisher.getPubSubIdList(publication.getId());
            // With several subscriptions, SMR replaces the caller's ids with every subscription of
            // the publication. Below, subId is indexed by repRunIndex, so its order must follow
            // the order of the run records.
            if (subIdList.size() > 1)
            {
                // assign all sub-ids for SMR
                Long[] subIdArray = new Long[subIdList.size()];
                int index = 0;
                for (long subIdVal : subIdList)
                {
                    subIdArray[index] = subIdVal;
                    index++;
                }

                subId = subIdArray;
            }
        }

        // Results are indexed by position in targetDBList, not by run index. The local node's slot
        // is NOT_APPLICABLE and takes no run record.
        RepConstants.REPLICATION_STATUS[] arrSyncResults = new RepConstants.REPLICATION_STATUS[targetDBList.size()];

        int repRunIndex = 0;

        for (int index = 0; index < targetDBList.size(); index++)
        {
            if (targetDBList.get(index) == dbId)
            {
                arrSyncResults[index] = RepConstants.REPLICATION_STATUS.NOT_APPLICABLE;
            }
            else
            {
                arrSyncResults[index] = RepConstants.REPLICATION_STATUS.SUCCESS;

                if (repHistoryInitFlag)
                {
                    pubRepStat = initializePubRepRun(pubRepRuns, repRunIndex, index, isMMR, subId);

                    repRunIndex++;
                }
            }
        }

        ArrayList<TxQuery> sourceDBTxList = null;

        long lastCommitTxLsn = 0;

        Map<Long, Connection> targetDBConnMap = null;

        Connection ctrlDBConn = null;

        Connection sourceDBConn = null;

        try
        {
            // The fair lock serialises sync cycles for this source. The outer finally always
            // releases it.
            Utility.lockInterruptibly(syncLock, "synchronize", "WALDataController syncLock");

            sourceDBConn = ConnectionManager.getInstance().getPublisherConnection(this.pubDBConnInfo.getDBId()).getConnection();

            targetDBConnMap = this.openTargetDBConnections();

            ctrlDBConn = ConnectionManager.getInstance().getControlDBConnection().getConnection();

            HashSet<TxQuery> listUniquenessConflictTxQuery = new HashSet<>();

            // Persisted transactions are handled first. A true result ends this cycle early so the
            // next node can take its turn.
            boolean switchSyncCycleToNextNode = this.handlePersistedTransactions(implicitSyncTargetDBId, targetDBConnMap, targetDBType, targetSchemaName,
                    subId, sourceDBConn, batchMode, listUniquenessConflictTxQuery, pubRepStat, pubRepRuns,  arrSyncResults, ctrlDBConn, postSnapshotImplicitSync,subServerId);

            if (switchSyncCycleToNextNode)
            {
                return arrSyncResults;
            }

            // With no tx set available, the code waits for the creator already running to signal
            // the first set, or else builds one synchronously.
            if (this.walTxSetMap.isEmpty())
            {
                if (this.txSetCreationInProgress)
                {
                    synchronized (this.txSetCreationInProgressLock)
                    {
                        logger.info("Tx set creation in progress, wait for the first set availability...");

                        // The wait has no timeout, so it relies on the set creator notifying
                        // txSetCreationInProgressLock.
                        this.txSetCreationInProgressLock.wait();

                        logger.info("Wait over, first Tx set is available.");
                    }
                }
                else
                {
                    this.createTXSet(false);
                }

                // Detect conflicts on the first available Tx set of a new sync schedule
                MMRReplicationController.getInstance().notifyConflictDetection();
            }

            // The key iterator over the skip-list map is weakly consistent, and its remove()
            // deletes from walTxSetMap itself. It is rebuilt further down to pick up sets added
            // later.
            Iterator<Long> txSetIterator = this.walTxSetMap.navigableKeySet().iterator();

            repRunIndex = 0;

            // This snapshot of the set count is compared with processedTxSetCount to decide the
            // optional switch-over after the first pool.
            int availableTxSetCount = this.walTxSetMap.size();

            logger.log(Level.INFO, "Available transaction set count for source node id {0}: {1}", new Object[]
            {
                String.valueOf(srcDBId), String.valueOf(availableTxSetCount)
            });

            int processedTxSetCount = 0;

            Collection<WALDataSyncTask> walDataSyncTaskList = null;

            // Under SMR every listed target receives data. Under MMR the local node is excluded,
            // so a 3-node list gives 2.
            int targetNodeCount = this.repGroup == RepConstants.REPLICATION_GROUP.SMR ? this.targetDBList.size() : (this.targetDBList.size() - 1);

            boolean hasTxSetWithPartialTxChanges = false;

            long lastTxSetStartXID = 0;

            boolean terminateSyncCycle = false;

            while (true)
            {
                // A set is processed only while the streaming channel and its native connection
                // are alive. Otherwise control falls through to the exit checks.
                if (txSetIterator.hasNext() && this.isStreamingInProgress && this.srcDBNativeConn != null)
                {
                    // The source connection can be closed between sets, so it is reopened before
                    // building the next set's tasks.
                    if (sourceDBConn == null || sourceDBConn.isClosed())
                    {
                        logger.log(Level.INFO, "The connection for source node id {0} is closed! Re-opening the connection...", String.valueOf(srcDBId));

                        sourceDBConn = ConnectionManager.getInstance().getPublisherConnection(this.pubDBConnInfo.getDBId()).getConnection();

                        logger.log(Level.INFO, "Acquired new connection for source node id {0}.", String.valueOf(srcDBId));
                    }

                    if (walDataSyncTaskList == null)
                    {
                        walDataSyncTaskList = new ArrayList<WALDataSyncTask>();
                    }
                    else
                    {
                        walDataSyncTaskList.clear();
                    }

                    Long txSetId = txSetIterator.next();

                    TxSet txSet = this.walTxSetMap.get(txSetId);

                    logger.log(Level.INFO, "Starting Sync cycle for Tx set {0} on source node id {1}...", new Object[]
                    {
                        String.valueOf(txSet.getTxSetID()), this.pubDBConnInfo.getDBIdentity()
                    });


                    // Under MMR a set may be replicated only after conflict detection marks it
                    // READY, except during implicit sync. The iterator has already moved past this
                    // set, but it is rebuilt below before the next pass, so the same set is
                    // retried.
                    if (isMMR && implicitSyncTargetDBId == null && txSet.getConflictProcessStatus() != RepConstants.CONFLICT_PROCESS_STATUS.READY)
                    {
                        if (MMRReplicationController.getInstance().conflictDetectorWaiting())
                        {
                            logger.log(Level.CONFIG, "Conflict detection thread is blocked, sending notify() call to resume it back as new Tx set(s) available on source node {0}...", new Object[] { this.pubDBConnInfo.getDBIdentity() });

                            MMRReplicationController.getInstance().notifyConflictDetection();
                        }

                        logger.log(Level.INFO, "Conflict detection is pending for Tx set {0} on source node id {1}, waiting for it to complete (will be re-attempted on next Sync cycle)...", new Object[]
                        {
                            String.valueOf(txSet.getTxSetID()), this.pubDBConnInfo.getDBIdentity()
                        });

                        txSet.waitForReady(1000);
                    }
                    else
                    {
                        // These values come from the current set and are read again after the set
                        // is processed, in the wait-for-remaining-sets logic.
                        hasTxSetWithPartialTxChanges = txSet.hasTxWithPartialChanges();

                        lastTxSetStartXID = txSet.getStartTxID();

                        lastCommitTxLsn = txSet.getEndTxCommitLSN();

                        sourceDBTxList = this.setupSourceDBTxList(txSet, pubRepStat);

                        Utility.printMessage("TX count is ::::" + sourceDBTxList.size());

                        repRunIndex = 0;

                        // The acknowledgment flag is reset for each set, so the offheap persist
                        // decision and the acknowledgment below apply to this set alone.
                        this.lastReplicatedTxSetXIDAcknowleded = false;

                        terminateSyncCycle = false;

                        for (int i = 0; i < this.targetDBList.size(); i++)
                        {
                            Long targetDBId = this.targetDBList.get(i);

                            if (targetDBId != dbId)
                            {
                                // A target is a candidate only when targetDBTxSetMap lists this
                                // set id for it. Other targets keep their earlier result.
                                if (this.targetDBTxSetMap.get(targetDBId) != null && this.targetDBTxSetMap.get(targetDBId).contains(txSet.getTxSetID()))
                                {
                                    boolean implicitSyncContext = false;

                                    boolean targetNodeBatchMode;

                                    // During implicit sync only the implicit target uses the
                                    // caller's batch mode, and every other target is forced into
                                    // batch mode. The assignment inside the condition records
                                    // which target is the implicit one.
                                    if (implicitSyncTargetDBId == null || (implicitSyncTargetDBId != null && (implicitSyncContext = implicitSyncTargetDBId.equals(targetDBId))))
                                    {
                                        targetNodeBatchMode = batchMode;
                                    }
                                    else
                                    {
                                        targetNodeBatchMode = true;
                                    }

                                    try
                                    {
                                        // More candidates than run records means a node joined
                                        // after the arrays were sized. Both arrays grow by one,
                                        // and the new result slot starts as NOT_APPLICABLE.
                                        if (repRunIndex == pubRepRuns.length)
                                        {
                                            logger.log(Level.CONFIG, "A new node is added in the cluster, expanding the pubRepRun array...");

                                            pubRepRuns = Utility.expandArray(pubRepRuns, PubRepRun.class, 1);

                                            arrSyncResults = Utility.expandArray(arrSyncResults, RepConstants.REPLICATION_STATUS.class, 1);

                                            arrSyncResults[arrSyncResults.length - 1] = RepConstants.REPLICATION_STATUS.NOT_APPLICABLE;

                                            logger.log(Level.CONFIG, "A new node addition detected, expanding pubRepRun array with target DB index {0}...", i);

                                            pubRepStat = this.initializePubRepRun(pubRepRuns, repRunIndex, i, isMMR, subId);
                                        }

                                        Connection targetDBConn = targetDBConnMap.get(targetDBId);

                                        if (targetDBConn == null)
                                        {
                                            arrSyncResults[i] = RepConstants.REPLICATION_STATUS.FAILED;
                                        }

                                        targetDBType = RepConstants.DATABASE_TYPE.getDatabaseType(targetDBConn);

                                        // Under MMR the target id is passed in the subscription-id
                                        // position. Under SMR the subscription is chosen by run
                                        // index.
                                        WALDataSyncTask walDataSyncTask = new WALDataSyncTask(this, pubDBConnInfo, targetDBId, targetDBType, sourceDBConn, targetDBConn, targetSchemaName, publication.getId(),
                                                isMMR ? targetDBId : subId[repRunIndex], txSet, sourceDBTxList, this.repHandler, this.repGroup, this.targetDBTxSetMap, targetNodeBatchMode, targetNodeCount, pubRepStat, pubRepRuns[repRunIndex], repRunIndex, i, implicitSyncContext);

                                        walDataSyncTaskList.add(walDataSyncTask);

                                        repRunIndex++;
                                    }
                                    catch (Throwable e)
                                    {
                                        repRunIndex++;

                                        throw e;
                                    }
                                }
                                else
                                {
                                    logger.log(Level.INFO, "Target database id {0} is not a candidate for Tx set {1} on source node {2}.", new Object[]
                                    {
                                        String.valueOf(targetDBId), String.valueOf(txSet.getTxSetID()), this.pubDBConnInfo.getDBIdentity()
                                    });
                                }
                            }
                            else
                            {
                                if (this.repGroup == RepConstants.REPLICATION_GROUP.MMR)
                                {
                                    arrSyncResults[i] = RepConstants.REPLICATION_STATUS.NOT_APPLICABLE;
                                }
                            }
                        }

                        // If no target wants this set, the cycle ends rather than spinning on the
                        // same pending sets.
                        if (walDataSyncTaskList.isEmpty())
                        {
                            logger.log(Level.WARNING, "Pending Tx Sets available without any candidate target node(s), terminating current Sync cycle on source node {0}...", this.pubDBConnInfo.getDBIdentity());

                            terminateSyncCycle = true;
                        }
                        else
                        {
                            // The executor is created on first use with the target node count and
                            // reused by later cycles.
                            if (this.walDataSyncTaskExecuter == null)
                            {
                                this.initDataSyncTaskExecutor(targetNodeCount);
                            }

                            boolean lastTxSetPersistedInOffheapMap = false;
                            // invokeAll blocks until every target task has finished, so the
                            // results below are complete for this set.
                            List<Future<WALDataSyncTaskResult>> walDataSyncTaskResultList = this.walDataSyncTaskExecuter.invokeAll(walDataSyncTaskList);

                            for (Future<WALDataSyncTaskResult> futureWALDataSyncTaskResult : walDataSyncTaskResultList)
                            {
                                try
                                {
                                    WALDataSyncTaskResult walDataSyncTaskResult = futureWALDataSyncTaskResult.get();

                                    // Changes are kept offheap only with several targets, and only
                                    // when some targets may still need them later: the last set
                                    // was acknowledged, at least one target already has the set,
                                    // or fewer tasks ran than there are targets.
                                    if (walDataSyncTaskResult.isPersistChangesInOffheapMap() && targetNodeCount > 1 &&
                                            (this.lastReplicatedTxSetXIDAcknowleded || txSet.replicatedTargetDBListSize() > 0 || targetNodeCount > walDataSyncTaskResultList.size()))
                                    {
                                        this.persistTxSetChangesInOffheapMap(txSet, sourceDBTxList, walDataSyncTaskResult.getTargetDBId());

                                        lastTxSetPersistedInOffheapMap = true;
                                    }

                                    // A failure is ignored for a target already recorded as having
                                    // received this set.
                                    if (walDataSyncTaskResult.encounteredException())
                                    {
                                        if (!txSet.existsInReplicatedTargetDBList(walDataSyncTaskResult.getTargetDBId()))
                                        {
                                            arrSyncResults[walDataSyncTaskResult.getSyncResultIndex()] = RepConstants.REPLICATION_STATUS.FAILED;

                                            // With a single target there is nowhere else to make
                                            // progress, so a failure ends the whole call.
                                            if (targetNodeCount == 1)
                                            {
                                                throw new RepException(walDataSyncTaskResult.getException());      //FATAL CASE FOR MMR/SMR IF DATA APPLICATION TO THE CANDIDATE TARGET NODE FAILS!
                                            }
                                        }
                                    }
                                }
                                catch (InterruptedException | ExecutionException ie)
                                {
                                    // An interrupted or aborted task is only logged. Its result
                                    // slot keeps the value set before the tasks ran.
                                    logger.log(Level.WARNING, "The data replication task terminated abnormally. Reason {0}", ie.getMessage());
                                }
                            }

                            // Failing on every target is fatal unless the set holds only part of a
                            // transaction whose commit is still pending.
                            if (txSet.replicatedTargetDBListSize() == 0 && !hasTxSetWithPartialTxChanges) throw new RepException("general.error", new Object[]
                            {
                                "The data replication task(s) failed for all target nodes."
                            });

                            logger.log(Level.INFO, "Tx set {0} successfully replicated to {1} target node(s).", new Object[]
                            {
                                String.valueOf(txSet.getTxSetID()), String.valueOf(txSet.replicatedTargetDBListSize())
                            });
                            
                            // The commit LSN is acknowledged once for a set whose changes were
                            // persisted offheap, so the source can release it even though some
                            // targets still lag.
                            if(!this.lastReplicatedTxSetXIDAcknowleded && lastTxSetPersistedInOffheapMap)
                            {
                                this.sendLastTxSetAcknowledgment(txSet.getEndTxCommitLSN());
                            }

                            // A set that no target received, and that was not persisted offheap,
                            // stays in the map and is retried on the next cycle.
                            if (!this.lastReplicatedTxSetXIDAcknowleded && !lastTxSetPersistedInOffheapMap && txSet.replicatedTargetDBListSize() <= 0 && !hasTxSetWithPartialTxChanges)
                            {
                                terminateSyncCycle = true;

                                logger.log(Level.WARNING, 
                                           "The tx set # {0} could not be applied on the target candidate node(s), see log for more details. Terminating current Sync cycle on source node {1}...", 
                                           new Object[] { String.valueOf(txSet.getTxSetID()), this.pubDBConnInfo.getDBIdentity() });
                            }
                            else
                            {
                                // This is read before removal. WAL entries up to this sequence id
                                // are the ones covered by the replicated set.
                                long lastCommitTxParsedSequenceId = txSet.getEndTxParsedSequenceId();

                                // The set leaves walTxSetMap before its WAL entries are cleared,
                                // so it is never replicated twice.
                                txSetIterator.remove();

                                try
                                {
                                    Utility.lock(txMapClearLock, "synchronize", "txMapClearLock");

                                    // The inclusive bounds run from the set's first transaction to
                                    // its last. txMapClearLock keeps this clearing from
                                    // interleaving with other holders of that lock.
                                    ConcurrentNavigableMap<WALTx, WALData> xidWALTxMap = this.walTxMap.subMap(new WALTx(txSet.getStartTxParsedSequenceId(), txSet.getStartTxID(), null), true, 
                                                                                                              new WALTx(txSet.getEndTxParsedSequenceId(), txSet.getEndTxID(),null), true);

                                    Iterator<WALTx> xidKeyWalTxMapIterator = xidWALTxMap.navigableKeySet().iterator();

                                    while (xidKeyWalTxMapIterator.hasNext())
                                    {
                                        WALTx walTx = xidKeyWalTxMapIterator.next();

                                        WALData walData = this.walTxMap.get(walTx);

                                        // Entries in the range beyond the set's last parsed
                                        // sequence id are still pending and are kept.
                                        if (walTx.getParsedSequenceId() <= lastCommitTxParsedSequenceId)
                                        {
                                            walData.clearTxList();

                                            xidKeyWalTxMapIterator.remove();

                                            this.walTxMap.remove(walTx);
                                        }
                                        else
                                        {
                                            logger.log(Level.WARNING, "Skipping removal of xid {0}, commit lsn {1}, parsed sequence id {2} that is yet to be processed.",
                                            new Object[] { walData.getXid(), walData.getCommitTxLsn(), walTx.getParsedSequenceId() });
                                        }
                                    }
                                }
                                finally
                                {
                                    Utility.unLock(txMapClearLock, "synchronize", "txMapClearLock");
                                }

                                // A set creator blocked on the pending-set threshold is woken,
                                // because a set slot has just been freed.
                                if (this.pendingTxSetThresholdBlockState)
                                {
                                    synchronized (this.txSetThresholdLock)
                                    {
                                        this.txSetThresholdLock.notifyAll();
                                    }
                                }

                                processedTxSetCount++;

                                logger.log(Level.INFO, "Processed transaction set {0} for source node id {1}.", new Object[]
                                {
                                    String.valueOf(processedTxSetCount), String.valueOf(srcDBId)
                                });

                                // The property is read for every processed set, so a change takes
                                // effect within the running cycle.
                                boolean switchSyncAfterFirstTxSetPoolProcessed = Boolean.parseBoolean(ServerConf.getProperty(ServerConfProperty.SWITCH_SYNC_AFTER_FIRST_TX_SET_POOL_PROCESSED));

                                // For a partial transaction, processing continues with the next
                                // set, which should carry the rest of it. Without the switch-over
                                // option, or before the first pool is done, it also continues.
                                // Only a completed first pool falls through to the wait and exit
                                // checks.
                                if (hasTxSetWithPartialTxChanges)
                                {
                                    logger.log(Level.INFO, "Replicated changes for tx set # {0} contains partial changes from a transaction {1} in slot {2}, COMMIT is pending.", new Object[]
                                    {
                                        String.valueOf(txSet.getTxSetID()), String.valueOf(lastTxSetStartXID), this.replicationSlotName
                                    });

                                    continue;
                                }
                                else if (switchSyncAfterFirstTxSetPoolProcessed && processedTxSetCount == availableTxSetCount)
                                {
                                    logger.log(Level.INFO, "Switching over Sync cycle after first tx set pool in current cycle is processed for slot {0}.", this.replicationSlotName);
                                }
                                else
                                {
                                    continue;
                                }
                            }
                        }
                    }
                }

                // This point is reached when no set was processed on this pass, after the
                // switch-over, or after a set whose conflict check is pending.
                if (!terminateSyncCycle)
                {
                    // Set when the remaining tx sets of a partially replicated transaction are still expected on an active channel
                    boolean waitForRemainingTxSets = false;

                    // The remaining sets of a partially replicated transaction must follow before
                    // the cycle can end, because the target holds changes whose commit has not
                    // arrived yet.
                    if (hasTxSetWithPartialTxChanges)
                    {
                        logger.log(Level.INFO, "A database transaction {0} with multiple tx sets found in slot {1}, waiting for the availability of remaining tx set(s) that belong to the same transaction...", 
                                               new Object[] { String.valueOf(lastTxSetStartXID), this.replicationSlotName });

                        if (this.txSetCreationInProgress)
                        {
                            synchronized (this.txSetCreationInProgressLock)
                            {
                                logger.info("Tx set creation in progress, wait for the next set availability...");

                                this.txSetCreationInProgressLock.wait(1000);

                                logger.info("Wait over, check for next set availability...");
                            }
                        }
                        else
                        {
                            logger.config("Wait 500ms before checking for next set availability...");

                            this.sleep(500);
                        }

                        // The iterator is rebuilt so that sets created during the wait are seen.
                        txSetIterator = this.walTxSetMap.navigableKeySet().iterator();

                        if (this.isStreamingInProgress)
                        {
                            long elapsedTimeSinceLastWALChunkParseed = System.currentTimeMillis() - this.lastWALChunckParsedTime;

                            // The wait is abandoned only when no set is queued, nothing has been
                            // parsed for 60 seconds, and the source connection fails a 30-second
                            // validity check.
                            if (this.walTxSetMap.isEmpty() && elapsedTimeSinceLastWALChunkParseed >= 60000L && !sourceDBConn.isValid(30))
                            {
                                logger.log(Level.WARNING, "The streaming channel for slot {0} is inactive for {1} seconds, aborting current sync cycle...", 
                                           new Object[] { this.replicationSlotName, (elapsedTimeSinceLastWALChunkParseed / 1000L) });
                            }
                            else
                            {
                                waitForRemainingTxSets = true;
                            }
                        }
                    }

                    // SMR ends the cycle here. MMR keeps polling while other nodes' sync tasks are
                    // still running, so a set arriving late is not stranded.
                    if (!waitForRemainingTxSets)
                    {
                        if (isMMR)
                        {
                            txSetIterator = this.walTxSetMap.navigableKeySet().iterator();

                            // The availability check and the wait share the creator's monitor, so
                            // a notify from the creator cannot slip in between them.
                            if (!txSetIterator.hasNext())
                            {
                                synchronized (this.txSetCreationInProgressLock)
                                {
                                    // When no other node's sync task is running, waiters on the
                                    // monitor are released and this source stops.
                                    if (!MMRReplicationController.getInstance().targetNodeSyncTasksRunning(srcDBId))
                                    {
                                        this.txSetCreationInProgressLock.notifyAll();

                                        logger.log(Level.INFO, "No other node sync tasks running, not continuing to process Tx sets for source node {0}.", new Object[]
                                        {
                                            String.valueOf(srcDBId)
                                        });

                                        break;
                                    }
                                    else
                                    {
                                        logger.log(Level.INFO, "Waiting for the next Tx set availability for source node {0}...", new Object[]
                                        {
                                            String.valueOf(srcDBId)
                                        });

                                        //SYNC TASK NOW WAITING FOR NEXT TX SET APPEARANCE
                                        MMRReplicationController.getInstance().updateNodeSyncTaskStatus(srcDBId, RepConstants.NODE_SYNC_TASK_STATUS.WAITING);

                                        // This is a bounded 1-second wait, so the liveness of the
                                        // other nodes is checked again even without a notify.
                                        this.txSetCreationInProgressLock.wait(1000);

                                        logger.log(Level.INFO, "Wait over, check Tx set availability for source node {0}.", new Object[] { Long.valueOf(srcDBId) });

                                        if (!MMRReplicationController.getInstance().targetNodeSyncTasksRunning(srcDBId))
                                        {
                                            this.txSetCreationInProgressLock.notifyAll();

                                            logger.log(Level.CONFIG, "No other node sync tasks running, not continuing to process Tx sets for source node {0}.", new Object[]
                                            {
                                                String.valueOf(srcDBId)
                                            });

                                            break;
                                        }
                                        else
                                        {
                                            logger.log(Level.CONFIG, "Other node sync tasks running, continuing to process Tx sets for source node {0}...", new Object[]
                                            {
                                                String.valueOf(srcDBId)
                                            });

                                            // The task is marked RUNNING again, and conflict
                                            // detection is prodded, only when a new set has
                                            // actually appeared.
                                            txSetIterator = this.walTxSetMap.navigableKeySet().iterator();

                                            if (txSetIterator.hasNext())
                                            {                                            
                                                MMRReplicationController.getInstance().updateNodeSyncTaskStatus(srcDBId, RepConstants.NODE_SYNC_TASK_STATUS.RUNNING);

                                                logger.log(Level.INFO, "Next Tx set is available for source node {0}.", new Object[]
                                                {
                                                    Long.valueOf(srcDBId)
                                                });

                                                //NEXT TX SET NOW AVAILABLE SO INFORM THE CONFLICT DETECTION FOR SAME!
                                                MMRReplicationController.getInstance().notifyConflictDetection();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        else
                        {
                            break;
                        }
                    }
                }

                // The loop also ends when streaming stops or the native connection is lost, even
                // while sets are still queued.
                if ((terminateSyncCycle || !this.isStreamingInProgress || this.srcDBNativeConn == null))
                {
                    break;
                }
            }

            if (this.repGroup == RepConstants.REPLICATION_GROUP.MMR)
            {
                MMRReplicationController.getInstance().updateNodeSyncTaskStatus(srcDBId, RepConstants.NODE_SYNC_TASK_STATUS.TERMINATED);

                logger.log(Level.INFO, "Finished data replication from source node {0}, terminating synchronization thread...", new Object[]
                {
                    String.valueOf(srcDBId)
                });
            }

            // Runs already marked "F" are left untouched. Every other run gets an end time if it
            // has none, is marked "S" and is saved using the publisher's persistence settings.
            for (int i = 0; i < pubRepRuns.length; i++)
            {
                if (pubRepRuns[i] != null && !pubRepRuns[i].getStatus().equals("F"))
                {
                    if (pubRepRuns[i].getEndTime() == null)
                    {
                        pubRepRuns[i].setEndTime(new Date());
                    }

                    pubRepRuns[i].setStatus("S");

                    pubRepRuns[i].save(!publisher.isPersistZeroTxRepEvent(), publisher.isPersistPubTableRepStats());
                }
            }

            return arrSyncResults;
        }
        catch (Error err)
        {
            // Errors are logged and rethrown as they are, not wrapped.
            logger.log(Level.SEVERE, MessageFormat.format("Synchronize operation encountered an error. Reason: {0}", err == null ? "Error is null" : err.getMessage()), err);

            throw err;
        }
        catch (SQLException | RepException | InterruptedException ex)
        {
            // Checked failures, including interruption of a wait, reach the caller as
            // RepException.
            logger.log(Level.SEVERE, ex.getMessage(), ex);

            throw new RepException(ex);
        }
        catch (Exception ex)
        {
            logger.log(Level.SEVERE, MessageFormat.format("Synchronize operation encountered an exception. Reason: {0}", ex.getMessage() == null ? "" : ex.getMessage()), ex);

            throw new RepException(ex);
        }
        finally
        {
            // The nested finally releases syncLock even if closing a connection throws.
            try
            {
                if (batchMode)
                {
                    this.publication.closeTxQueryPreparedStatements();
                }

                RREPConnection.closeConnection(sourceDBConn);

                if (targetDBConnMap != null)
                {
                    this.closeTargetDBConnections(targetDBConnMap);
                }

                RREPConnection.closeConnection(ctrlDBConn);
            }
            finally
            {
                Utility.unLock(syncLock, "synchronize", "WALDataController syncLock");
            }
        }
    }
}
