/*
 * Groups the ITable entries parsed from the write-ahead log for one transaction, together with its
 * xid, time, commit LSN and a parse sequence id. Ordering, equality and hashing all use only the
 * parse sequence id. Sorted collections and hash sets therefore treat two WALTx objects with the
 * same id as the same transaction, even if their xid or tables differ.
 */
package com.drararix.replication.backend.wal;

import com.drararix.replication.backend.metadata.ITable;

import java.util.ArrayList;
import java.util.Date;

/**
 * A class used to group all WAL log tables that occurred in a same transaction.
 */
public class WALTx implements Comparable<WALTx> {

	private long xid;

	private Date txTime;

	private long commitLSN;

	//parse sequence id, used for ordering
	private long parsedSequenceId;

	private ArrayList<ITable> tableList;

	/**
	 * Orders by parse sequence id, so 5 sorts before 9. Explicit comparisons are used instead of
	 * subtraction, which avoids long overflow and truncation to int.
	 */
	@Override
	public int compareTo(WALTx targetWALTx) {
		if (parsedSequenceId < targetWALTx.parsedSequenceId)
			return -1;
		if (parsedSequenceId > targetWALTx.parsedSequenceId)
			return 1;
		return 0;
	}

	/**
	 * Leaves parsedSequenceId, xid and commitLSN at 0 and txTime null until the setters run.
	 */
	public WALTx() {	
		tableList = new ArrayList<ITable>();
	}

	public WALTx(long parsedSequenceID,long xid, Date txTime) {
		tableList = new ArrayList<ITable>();
		this.parsedSequenceId = parsedSequenceID;
		this.xid = xid;
		this.txTime = txTime;		
	}

	public long getXId() {
		return xid;
	}

	public void setXId(long xid) {
		this.xid = xid;
	}

	public Date getTxTime() {
		return txTime;
	}

	public void setTxTime(Date timeStamp) {
		this.txTime = timeStamp;
	}

	public void setCommitLSN(long commitLSN){
		this.commitLSN = commitLSN;
	}

	public long getCommitLSN(){
		return this.commitLSN;
	}

	public long getParsedSequenceId() {
		return parsedSequenceId;
	}

	public void setParsedSequenceId(long parsedSequenceId) {
		this.parsedSequenceId = parsedSequenceId;
	}

	public ArrayList<ITable> getTableList() {
		return tableList;
	}

	public void setTableList(ArrayList<ITable> tableList) {
		this.tableList = tableList;
	}

	/**
	 * Adds a table into transaction's table list
	 *
	 * @param table
	 */
	public void addTable(ITable table) {
		tableList.add(table);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof WALTx))
			return false;
		WALTx targetWALTx = (WALTx) obj;
		return targetWALTx.parsedSequenceId == parsedSequenceId;
	}

	public int hashCode() {
		return Long.hashCode(parsedSequenceId);
	}
}
