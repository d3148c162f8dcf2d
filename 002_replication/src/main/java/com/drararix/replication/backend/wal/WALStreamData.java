/*
 * One WAL stream record: its LSN and text payload are fixed at construction, while the transaction
 * id is set afterwards and stays 0 until then.
 */
package com.drararix.replication.backend.wal;

public class WALStreamData {

    private final long lsn;
    private final String data;
    private long xid;

    public WALStreamData(long lsn, String data) {
        this.lsn = lsn;
        this.data = data;
    }

    public long getLsn() {
        return lsn;
    }

    public String getData() {
        return data;
    }

    public long getXid() {
        return xid;
    }

    public void setXid(long xid) {
        this.xid = xid;
    }

}
