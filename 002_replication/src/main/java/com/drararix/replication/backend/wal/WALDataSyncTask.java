/*
 * Applies one captured transaction set from a source node to a single target node and reports the
 * outcome as a WALDataSyncTaskResult. call() first decides whether the target can take changes
 * now. If the target connection is missing or closed, or a snapshot is running outside an implicit
 * sync, it flags the changes to be persisted and retried instead of applied. Otherwise it checks
 * persisted transactions, filters the list, executes the DML through the replication handler and
 * records the last applied LSN and time. When the changes reach the target, the finally block
 * removes the set id from the shared per-target map, marks the run successful and, for MMR, logs
 * conflicts.
 */
package com.drararix.replication.backend.wal;

import com.drararix.replication.backend.PubRepRun;
import com.drararix.replication.backend.PubRepStat;
import com.drararix.replication.backend.RepConstants.DATABASE_TYPE;
import com.drararix.replication.backend.RepConstants.REPLICATION_GROUP;
import com.drararix.replication.backend.ReplicationHandler;
import com.drararix.replication.backend.TxQuery;
import com.drararix.replication.backend.TxSet;
import com.drararix.replication.backend.dao.connection.ConnectionManager;
import com.drararix.replication.backend.dao.connection.RREPConnection;
import com.drararix.replication.backend.dao.publisher.PubDBNode;
import com.drararix.replication.backend.dao.publisher.PublisherDAO;
import com.drararix.replication.backend.metadata.Publication;
import com.drararix.replication.common.DBConnInfo;
import com.drararix.replication.common.RepException;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WALDataSyncTask implements Callable<WALDataSyncTaskResult> {

    private static final Logger logger = Logger.getLogger(WALDataSyncTask.class.getName());

    // WAL Replication related fields
    private final WALDataController walDataController;
    private final long sourceDBId;
    private final long targetDBId;
    private final DATABASE_TYPE sourceDBType;
    private final DATABASE_TYPE targetDBType;
    private final Connection sourceDBConn;
    private final Connection targetDBConn;
    private final String targetSchemaName;
    private final long pubId;
    private final long subId;
    private final TxSet txSet;
    private final ArrayList<TxQuery> sourceDBTxList;
    private final ReplicationHandler repHandler;
    private final REPLICATION_GROUP repGroup;
    /**
     * Lists of tx set ids keyed by target node id; once this set's changes reach the target, its
     * id is removed from this target's list.
     */
    private final Map<Long, List<Long>> targetDBTxSetMap;
    private final boolean isMMR;
    private final boolean targetNodeBatchMode;
    /**
     * Decides how a failure is handled: with more than one target the changes are deferred for a
     * retry instead of failing the whole run.
     */
    private final int targetNodeCount;
    private final PubRepStat pubRepStat;
    private final PubRepRun pubRepRun;
    /**
     * When true, a snapshot in progress on the target does not stop the changes from being
     * applied.
     */
    private final boolean implicitSyncContext;
    /**
     * Set only when the target holds this set's changes, whether applied now or found in the set's
     * replicated-target list; it gates all work in the finally block.
     */
    private boolean changesReplicatedToTargetDB;
    /**
     * Both indexes are not used here; they are handed unchanged to the result so the caller can
     * place it.
     */
    private final int executionIndex;
    private final int syncResultIndex;

    // Outcome state of the sync task
    protected boolean persistChangesInOffheapMap = false;
    protected RepException repException = null;
    protected String logMessage = null;

    private final String sourceDBIdentity;

    public WALDataSyncTask(WALDataController walDataController,
            DBConnInfo sourceDBConnInfo,
            long targetDBId,
            DATABASE_TYPE targetDBType,
            Connection sourceDBConn,
            Connection targetDBConn,
            String targetSchemaName,
            long pubId,
            long subId,
            TxSet txSet,
            ArrayList<TxQuery> sourceDBTxList,
            ReplicationHandler repHandler,
            REPLICATION_GROUP repGroup,
            Map<Long, List<Long>> targetDBTxSetMap,
            boolean targetNodeBatchMode,
            int targetNodeCount,
            PubRepStat pubRepStat,
            PubRepRun pubRepRun,
            int executionIndex,
            int syncResultIndex,
            boolean implicitSyncContext) {
        this.walDataController = walDataController;
        this.sourceDBId = sourceDBConnInfo.getDBId();
        this.sourceDBType = DATABASE_TYPE.getDatabaseType(sourceDBConnInfo.getDbType());
        this.sourceDBIdentity = sourceDBConnInfo.getDBIdentity();
        this.targetDBId = targetDBId;
        this.targetDBType = targetDBType;
        this.sourceDBConn = sourceDBConn;
        this.targetDBConn = targetDBConn;
        this.targetSchemaName = targetSchemaName;
        this.pubId = pubId;
        this.subId = subId;
        this.txSet = txSet;
        this.sourceDBTxList = sourceDBTxList;
        this.repHandler = repHandler;
        this.repGroup = repGroup;
        this.isMMR = repGroup == REPLICATION_GROUP.MMR;
        this.targetDBTxSetMap = targetDBTxSetMap;
        this.targetNodeBatchMode = targetNodeBatchMode;
        this.targetNodeCount = targetNodeCount;
        this.pubRepStat = pubRepStat;
        this.pubRepRun = pubRepRun;
        this.executionIndex = executionIndex;
        this.syncResultIndex = syncResultIndex;
        this.implicitSyncContext = implicitSyncContext;
        this.changesReplicatedToTargetDB = false;
    }

    @Override
    public WALDataSyncTaskResult call() throws Exception {
        Thread.currentThread().setName("WAL Data Sync Task");

        long replicatedRowCount = 0;
        // Reset at the start of each call so a deferral flag from an earlier run cannot leak into
        // this result.
        persistChangesInOffheapMap = false;
        // Uniqueness-conflict queries gathered by the persisted-transactions check and the DML
        // execution, then returned in the result.
        HashSet<TxQuery> listUniquenessConflictTxQuery = new HashSet<>();

        logger.log(Level.INFO, "Processing set id {0} from source node id {1} to apply on target node id {2}...",
                new Object[]{txSet.getTxSetID(), sourceDBId, targetDBId});

        try {
            if (targetDBConn == null) {
                if (repGroup == REPLICATION_GROUP.SMR) {
                    logMessage = "The connection with the Subscription database could not be opened.";
                } else {
                    logMessage = "The connection with the target Master database could not be opened, skipping it from Synchronize replication...";
                }

                pubRepRun.setStatus("F");
                pubRepRun.setEndTime(new Date());

                // With at most one target, a missing connection is a failure. The throw is caught
                // by the catch below, so it ends up in repException unless the set is already
                // listed as replicated to this target. With more targets the changes are deferred
                // so other targets can proceed.
                if (targetNodeCount <= 1) {
                    throw new RepException(logMessage);
                } else {
                    persistChangesInOffheapMap = true;
                }
            }

            // May return null; the snapshot test below checks for null before using it.
            PubDBNode targetDBNode = PublisherDAO.getMMRPubDBNode(pubId, targetDBId);
            // isClosed can throw SQLException, which the catch below handles like any other
            // failure.
            boolean targetDBNotAccessible = targetDBConn == null || targetDBConn.isClosed();

            if (targetDBNotAccessible || (targetDBNode != null && targetDBNode.hasInitialSnapshotInProgress() && !implicitSyncContext)) {
                // Target database is not accessible or Initial snapshot is in progress, persist the changes and retry later
                String infoMessage;
                if (targetDBNotAccessible) {
                    infoMessage = "The target database id {0} is not accessible";
                } else {
                    infoMessage = "The target database id {0} has Snapshot in progress";
                }
                infoMessage += ", changes for tx set # {1} will be persisted and re-attempted later.";
                logger.log(Level.INFO, infoMessage, new Object[]{String.valueOf(targetDBId), String.valueOf(txSet.getTxSetID())});
                persistChangesInOffheapMap = true;

            } else {
                // Runs before filtering so that both steps share the same conflict set, which is
                // then handed to executeDMLQueries.
                walDataController.persistedTransactionsCheck(targetDBType, targetSchemaName, sourceDBConn, targetNodeBatchMode, listUniquenessConflictTxQuery, pubRepStat, pubRepRun, targetDBConn, targetDBId, subId, sourceDBTxList, implicitSyncContext);

                // -------------------------------------------------------------
                // Filter out data based on filtering rules
                // -------------------------------------------------------------
                ArrayList<TxQuery> filteredTxList = walDataController.applyFilterRule(sourceDBTxList, (isMMR ? targetDBId : subId));

                // Returns the number of rows replicated, which drives the lag update below and the
                // run's row count.
                replicatedRowCount = repHandler.executeDMLQueries(sourceDBConn, targetDBConn,
                        null, txSet.getTxSetID(), txSet.hasTruncateTx(), pubId, subId,
                        (filteredTxList == null ? sourceDBTxList : filteredTxList), null, targetNodeBatchMode,
                        sourceDBType, targetDBType, sourceDBId, targetDBId, repGroup, listUniquenessConflictTxQuery,
                        -1, null, null, false, null, null,
                        "on", null, targetSchemaName, txSet.getEndTxCommitLSN(),
                        txSet.hasTxWithPartialChanges(), txSet.firstTxSetWithPartialChanges(),
                        txSet.lastTxSetWithPartialChanges(), implicitSyncContext, txSet);
                // -------------------------------------------------------------
                // update replication lag info
                // -------------------------------------------------------------
                long lastAppliedLSN = 0L;
                long lastAppliedTime = 0L;

                Publication publication = repHandler.getPublication(pubId);

                // With rows applied, the set's end commit LSN becomes the new position. With zero
                // rows the Publication's previous values are copied, so the run record keeps the
                // last real position instead of dropping to zero.
                if (replicatedRowCount > 0) {
                    lastAppliedLSN = txSet.getEndTxCommitLSN();
                    lastAppliedTime = System.currentTimeMillis();

                    publication.setLastAppliedLSN(lastAppliedLSN);
                    publication.setLastAppliedTime(lastAppliedTime);
                } else {
                    lastAppliedLSN = publication.getLastAppliedLSN();
                    lastAppliedTime = publication.getLastAppliedTime();
                }

                pubRepRun.setLastAppliedLSN(lastAppliedLSN);
                pubRepRun.setLastAppliedTime(lastAppliedTime);
                // -------------------------------------------------------------
                changesReplicatedToTargetDB = true;
            }
        } catch (SQLException | RepException ex) {
            // A failure after the data was committed, for example while updating acknowledgement,
            // is not treated as a failure: the set counts as replicated, and its size is reported
            // as the row count.
            if (txSet.existsInReplicatedTargetDBList(targetDBId)) {
                // Data is committed in target DB, no need to re-sync it again.
                changesReplicatedToTargetDB = true;
                replicatedRowCount = txSet.getTxSize();
                logger.log(Level.WARNING, MessageFormat.format("Changes are successfully replicated for Tx set {0} from source Master node id {1} to target Master node id {2}, "
                        + "however acknowledgement/LSN status could not be updated in source node that will be re-attempted later. Reason: {3}",
                        String.valueOf(txSet.getTxSetID()), String.valueOf(sourceDBId), String.valueOf(targetDBId), ex.getMessage()), ex);
            } else {
                // A single target gets no deferral, so its failed changes are reported only
                // through the exception.
                if (targetNodeCount > 1) {
                    persistChangesInOffheapMap = true;
                }

                String errorMsg = MessageFormat.format("An error occurred while replicating Tx set {0} from source Master node id {1} to target Master node id {2}, "
                        + "skipping it from Synchronize replication.", String.valueOf(txSet.getTxSetID()), String.valueOf(sourceDBId), String.valueOf(targetDBId));

                pubRepRun.setStatus("F");
                pubRepRun.setErrorMessage(errorMsg);
                pubRepRun.setEndTime(new Date());

                // Wraps the original cause; the result's exception flag is derived from this field
                // being non-null.
                repException = new RepException(ex);
                logger.log(Level.WARNING, errorMsg, ex);
            }
        } finally {
            Connection ctrlDBConn = null;

            try {
                if (changesReplicatedToTargetDB) {
                    // The map is locked as a whole so that concurrent updates to the per-target
                    // lists do not interleave.
                    if (targetDBTxSetMap != null) synchronized (targetDBTxSetMap) {
                        List<Long> targetDBTxSetList;
                        if (targetDBTxSetMap != null && (targetDBTxSetList = targetDBTxSetMap.get(targetDBId)) != null) {
                            // Long.valueOf makes this List.remove(Object), removing the id by
                            // value; passing a primitive long would not compile as an index
                            // removal.
                            targetDBTxSetList.remove(Long.valueOf(txSet.getTxSetID()));
                        }
                    }

                    pubRepRun.setStatus("S");
                    // Adds to the run's existing count rather than overwriting it. For example, a
                    // run already holding 10 rows plus 5 from this task ends at 15.
                    replicatedRowCount += pubRepRun.getRowCount();
                    pubRepRun.setRowCount(replicatedRowCount);
                    pubRepRun.setEndTime(new Date());

                    // Conflicts are logged only for MMR, with a non-empty change list, an open
                    // target connection and changes that were not deferred.
                    if (repGroup == REPLICATION_GROUP.MMR && !sourceDBTxList.isEmpty()
                            && targetDBConn != null && !persistChangesInOffheapMap) {
                        ctrlDBConn = ConnectionManager.getInstance().getControlDBConnection().getConnection();

                        repHandler.logConflicts(sourceDBId, targetDBConn, ctrlDBConn, sourceDBTxList, targetDBId, true);
                    }
                }
            } catch (SQLException | RepException ex) {
                // A failure to save conflicts is only logged; the set still counts as replicated.
                logger.log(Level.WARNING, "Failed to save conflicts of Tx set {0} for source Master node id {1} and target Master node id {2} in control schema. Reason: {3}",
                        new Object[]{String.valueOf(txSet.getTxSetID()), String.valueOf(sourceDBId), String.valueOf(targetDBId), ex.getMessage()});
            } finally {
                // Runs whether or not conflict logging succeeded, so the control connection opened
                // above is released.
                RREPConnection.closeConnection(ctrlDBConn);
            }
        }

        // The target identity is the target id as text; the exception flag is true only when a
        // failure was recorded in repException.
        return new WALDataSyncTaskResult(sourceDBIdentity, String.valueOf(targetDBId), sourceDBId, targetDBId, pubId,
                replicatedRowCount, repException != null, repException, executionIndex, listUniquenessConflictTxQuery,
                syncResultIndex, persistChangesInOffheapMap);
    }

}
