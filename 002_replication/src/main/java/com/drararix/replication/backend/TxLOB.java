/*
 * Pairs a sync ID with an ITable in a mutable holder; the constructor sets both, and either one
 * can be replaced later through its setter.
 */
package com.drararix.replication.backend;

import com.drararix.replication.backend.metadata.ITable;

public class TxLOB {

    /**
     * These defaults never survive construction, because the single constructor always assigns
     * both fields.
     */
    private long syncId = 0;
    private ITable lobTable = null;

    public void setLOBTable(ITable lobTable) {
        this.lobTable = lobTable;
    }

    public ITable getLOBTable() {
        return lobTable;
    }

    public void setSyncId(long syncId) {
        this.syncId = syncId;
    }

    public long getSyncId() {
        return syncId;
    }

    public TxLOB(long syncId, ITable lobTable) {
        this.syncId = syncId;
        this.lobTable = lobTable;
    }
}
