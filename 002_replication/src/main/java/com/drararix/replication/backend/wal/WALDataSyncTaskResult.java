/*
 * Carries the outcome of one WAL sync task: the base task result fields plus the syncResultIndex
 * passed through unchanged and a flag telling the caller that the changes were deferred for a
 * later retry.
 */
package com.drararix.replication.backend.wal;

import com.drararix.replication.backend.RepTaskResult;
import com.drararix.replication.backend.TxQuery;

import java.util.Set;

public class WALDataSyncTaskResult extends RepTaskResult {

    protected final int syncResultIndex;
    /**
     * True when the task deferred the changes instead of applying them or failing outright.
     */
    protected final boolean persistChangesInOffheapMap;
    protected String logMessage = null;

    /**
     * WALDataSyncTask passes the replicated row count as transactionCount and its executionIndex
     * as subDBHostIndex.
     */
    public WALDataSyncTaskResult(String sourceDBIdentity, String targetDBIdentity,
            long sourceDBId, long targetDBId, long pubId,
            long transactionCount, boolean exceptionFlag,
            Exception exception, int subDBHostIndex,
            Set<TxQuery> listUniquenessConflictTxQuery,
            int syncResultIndex, boolean persistChangesInOffheapMap) {
        super(sourceDBIdentity, targetDBIdentity, sourceDBId, targetDBId, pubId,
                transactionCount, exceptionFlag, exception, subDBHostIndex,
                listUniquenessConflictTxQuery);

        this.syncResultIndex = syncResultIndex;
        this.persistChangesInOffheapMap = persistChangesInOffheapMap;
    }

    public int getSyncResultIndex() {
        return syncResultIndex;
    }

    public boolean isPersistChangesInOffheapMap() {
        return persistChangesInOffheapMap;
    }

}
