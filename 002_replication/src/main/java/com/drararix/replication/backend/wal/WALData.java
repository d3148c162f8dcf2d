/*
 * Holds one transaction read from the WAL, or a chunk of one. It keeps the begin and commit LSNs,
 * the xid and the decoded row queries in the order they were added. Status flags are set and read
 * by callers; the class enforces no order between them.
 */
package com.drararix.replication.backend.wal;

import com.drararix.replication.backend.TxQuery;
import com.drararix.replication.backend.metadata.ITable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WALData
{
	private long beginTxLsn;

	private long commitTxLsn;
	
	/**
	 * Null until the first addTx. isEmpty tells null apart from an empty list, so counts should
	 * come from getRowCount or getTxListSize.
	 */
	private ArrayList<TxQuery> listTx;

	private long xid;

	public enum WAL_TX_TYPE
	{
		BEGIN_TX, DML_TX, COMMIT_TX
	}

	private WAL_TX_TYPE walTxType;

	private boolean isConsumed = false;

	// set once all the transactions of the WAL have been completed
	private boolean isCompleted = false;

	// flag for a WAL transaction which is read but should not be replicated
	private boolean skipFromReplication = false;

	private long timeOfTx;

	private boolean hasTruncateTx;

	private boolean txWithMultiSetAssociation = false;

	private boolean firstTxChunkWithMultiSetAssociation = false;


	public boolean hasTxWithMultiSetAssociation()
	{
		return this.txWithMultiSetAssociation;
	}

	public void setTxWithMultiSetAssociation(boolean txWithMultiSetAssociation)
	{
		this.txWithMultiSetAssociation = txWithMultiSetAssociation;
	}

	public boolean hasFirstTxChunkWithMultiSetAssociation()
	{
		return firstTxChunkWithMultiSetAssociation;
	}

	public void setFirstTxChunkWithMultiSetAssociation(boolean firstTxChunkWithMultiSetAssociation)
	{
		this.firstTxChunkWithMultiSetAssociation = firstTxChunkWithMultiSetAssociation;
	}

	public boolean hasTruncateTx()
	{
		return hasTruncateTx;
	}

	public void setHasTruncateTx(boolean hasTruncateTx)
	{
		this.hasTruncateTx = hasTruncateTx;
	}

	public long getTimeOfTx()
	{
		return timeOfTx;
	}

	public void setTimeOfTx(long timeOfTx)
	{
		this.timeOfTx = timeOfTx;
	}

	public WALData()
	{
	}

	public WALData(long lsn, long commitLsn, long xid)
	{
		this.beginTxLsn = lsn;
		this.commitTxLsn = commitLsn;
		this.xid = xid;
	}

	public boolean isCompleted()
	{
		return isCompleted;
	}

	public void setIsCompleted(boolean isCompleted)
	{
		this.isCompleted = isCompleted;
	}

	public void addTx(TxQuery tx)
	{
		if(listTx==null)
		{
			this.listTx=new ArrayList<TxQuery>();
		}
		this.listTx.add(tx);
	}

	public long getBeginTxLsn()
	{
		return beginTxLsn;
	}

	public void setBeginTxLsn(long lsn)
	{
		this.beginTxLsn = lsn;
	}

	public long getCommitTxLsn()
	{
		return commitTxLsn;
	}

	public void setCommitTxLsn(long commitTxLsn)
	{
		this.commitTxLsn = commitTxLsn;
	}

	/**
	 * While no row has been added, this is an immutable empty list, so rows must be added through
	 * addTx, not through the returned list.
	 */
	public List<TxQuery> getListTx()
	{
			return listTx == null ? Collections.<TxQuery>emptyList() : listTx;
	}

	public int getRowCount()
	{
		return this.getListTx().size();

	}

	/**
	 * True only while the list is null. After setListTx with an empty list this is false although
	 * getRowCount is 0; clearTxList makes it true again.
	 */
	public boolean isEmpty()
	{
		return this.listTx == null;
	}

	public int getTxListSize()
	{
		return this.listTx == null ? 0 : this.listTx.size();
	}

	public void setListTx( ArrayList<TxQuery> listTx)
	{
		this.listTx = listTx;
	}

	/**
	 * The list is emptied before being dropped, so a list obtained earlier from getListTx or given
	 * to setListTx is emptied too.
	 */
	public void clearTxList()
	{
		if (null != listTx)
		{
			this.listTx.clear();
			this.listTx = null;
		}
	}

	public long getXid()
	{
		return xid;
	}

	public void setXid(long xid)
	{
		this.xid = xid;
	}

	public WAL_TX_TYPE getWalTxType()
	{
		return walTxType;
	}

	public void setWalTxType(WAL_TX_TYPE walTxType)
	{
		this.walTxType = walTxType;
	}

	public boolean isConsumed()
	{
		return isConsumed;
	}

	public void setIsConsumed(boolean isConsumed)
	{
		this.isConsumed = isConsumed;
	}

	public boolean skipFromReplication()
	{
		return skipFromReplication;
	}

	public void setSkipFromReplication(boolean skipFromReplication)
	{
		this.skipFromReplication = skipFromReplication;
	}

	/**
	 * Counts rows whose parent table is this very ITable object, compared by reference. With
	 * skipInsertConflictRow true, rows flagged with an insert conflict are left out; e.g. 3 rows
	 * of the table with one conflict give 2.
	 */
	public long getRowCountByTable(ITable table, boolean skipInsertConflictRow)
	{
		long tableRowCount = 0;
		for (TxQuery txQuery : getListTx())
		{
			if(txQuery.getParentTable() == table && (! skipInsertConflictRow || ! txQuery.hasInsertConflict())){
				tableRowCount++;
			}
		}
		return tableRowCount;
	}

}
