/*
 * Carries the outcome of one replication task from a source database to a target database: their
 * identities and IDs, the publication ID, a transaction count, the set of queries that hit
 * uniqueness conflicts, a subscriber host index and any exception raised. Values are set only
 * through the constructors and read back through getters, so an instance does not change after it
 * is built.
 */
package com.drararix.replication.backend;

import java.util.Set;

public class RepTaskResult {

	private String sourceDBIdentity;
    private String targetDBIdentity;
    private long sourceDBId;
    private long targetDBId;
    private long pubId;

    private long transactionCount;
	private	Set<TxQuery> listUniquenessConflictTxQuery = null;
    /**
     * Stays -1 unless the full constructor supplies a value.
     */
    private int	subDBHostIndex = -1;

    private boolean encounteredException = false;
	private	Exception exception = null;

	public long getPubId() {
		return pubId;
	}

	public RepTaskResult()
    {}

	/**
	 * Failure-only form: the identities and conflict set stay null, and the IDs and transaction
	 * count stay 0.
	 */
	public RepTaskResult(boolean exceptionFlag,
                         Exception exception)
    {
        this.encounteredException = exceptionFlag;
        this.exception = exception;
    }

	public RepTaskResult(String sourceDBIdentity,
                         String targetDBIdentity,
                         long sourceDBId,
                         long targetDBId,
                         long pubId,
                         long transactionCount,
                         boolean exceptionFlag,
                         Exception exception,
                         int subDBHostIndex,
                         Set<TxQuery> listUniquenessConflictTxQuery)
    {
        this.sourceDBIdentity = sourceDBIdentity;
        this.targetDBIdentity = targetDBIdentity;
        this.sourceDBId = sourceDBId;
        this.targetDBId = targetDBId;
        this.pubId = pubId;
        this.transactionCount = transactionCount;
        this.encounteredException = exceptionFlag;
        this.exception = exception;
        this.subDBHostIndex = subDBHostIndex;
        this.listUniquenessConflictTxQuery = listUniquenessConflictTxQuery;
    }

	public long getSourceDBId()
    {
        return sourceDBId;
    }

	public String getSourceDBIdentity()
    {
        return sourceDBIdentity;
    }

	public long getTargetDBId()
    {
        return targetDBId;
    }

	public String getTargetDBIdentity()
    {
        return targetDBIdentity;
    }

	public long getTransactionCount()
    {
        return transactionCount;
    }

	/**
	 * Reports the flag as passed to the constructor; it is not derived from whether the exception
	 * is null.
	 */
	public boolean encounteredException()
    {
        return encounteredException;
    }

	public Exception getException()
    {
        return this.exception;
    }

	public Set<TxQuery> getListUniquenessConflictTxQuery() {
		return listUniquenessConflictTxQuery;
	}

	public int getSubDBHostIndex() {
		return subDBHostIndex;
	}
}
