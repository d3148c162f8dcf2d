package com.drararix.replication.backend;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class TxSet
 *
 * Represents a set of Transactions that may contain one or more individual
 * transactions.
 * 
 */

public class TxSet {
	/**
	 * Each add appends, so a target ID added twice is counted twice by
	 * replicatedTargetDBListSize(). The copy-on-write list lets readers iterate while another
	 * thread adds.
	 */
	private static  final Logger logger	= Logger.getLogger(TxSet.class.getName());

    /** Set ID */
    private long txSetID;
    /** First transaction ID in set */
    private long startTxID;
    /** Last transaction ID in set */
    private long endTxID;
    /** The commit LSN of the last transaction in this transaction work set. */
    private long endTxCommitLSN;
    /**
     * Unlike the transaction IDs, the parsed sequence IDs are fixed at construction and have no
     * setters.
     */
    private final long startTxParsedSequenceId;
    private final long endTxParsedSequenceId;
    /** Whether the transaction set contains a TRUNCATE. */
    private boolean hasTruncateTx;
    /** Total size of the messages that belong to this transaction set. */
    private long txSize;

    private boolean endLSNAcknowledged =  false;

    private final CopyOnWriteArrayList<Long> replicatedTargetDBList = new CopyOnWriteArrayList<>();
    private Long commitTimeStamp;
    private boolean txWithPartialChanges = false;
    // second Txset part of same TX
    private boolean lastTxSetWithPartialChanges = false;
    private boolean firstTxSetWithPartialChanges = false;

    // multi-txset association between txsets
    private long parentTxSetIdWithMultiSetAssociation = 0;

    public long getParentTxSetIdWithMultiSetAssociation() {
		return parentTxSetIdWithMultiSetAssociation;
	}

    public void setTxWithPartialChanges(boolean partialTxChanges) {
        this.txWithPartialChanges = partialTxChanges;
    }

    public boolean hasTxWithPartialChanges() {
        return txWithPartialChanges;
    }

    public boolean lastTxSetWithPartialChanges() {
        return lastTxSetWithPartialChanges;
    }

    public boolean firstTxSetWithPartialChanges() {
        return firstTxSetWithPartialChanges;
    }

    public boolean hasTruncateTx() {
        return hasTruncateTx;
    }

    private RepConstants.CONFLICT_PROCESS_STATUS conflictProcessStatus;
    /**
     * Static, so every TxSet shares one monitor: setting any set to READY wakes the waiters of all
     * sets.
     */
    private static final Object statusLock = new Object();

    /**
     * Initializes a transaction work set object.
     * @param txsetID Transaction work set ID
     * @param startTxID Start transaction ID
     * @param endTxID Last transaction ID
     * @param txSize total size of the messages associated with the current transaction set
     */
    public TxSet(long txsetID, long startTxParsedSequenceId, long endTxParsedSequenceId, long startTxID, long endTxID,
                 long endTxCommitLSN, boolean hasTruncateTx, RepConstants.CONFLICT_PROCESS_STATUS conflictProcessStatus,
                 long txSize, boolean partialTxChanges, boolean lastTxSetHasTxWithPartialChanges, boolean firstTxSetWithPartialChanges, long parentTxSetIdWithMultiSetAssociation)
    {
        this.txSetID = txsetID;
        this.startTxParsedSequenceId = startTxParsedSequenceId;
        this.endTxParsedSequenceId = endTxParsedSequenceId;
        this.startTxID = startTxID;
        this.endTxID = endTxID;
        this.endTxCommitLSN = endTxCommitLSN;
        this.hasTruncateTx = hasTruncateTx;
        this.conflictProcessStatus = conflictProcessStatus;
        this.txSize = txSize;

        this.txWithPartialChanges = partialTxChanges;
        // At most one of these two flags holds. When this set itself carries a partial
        // transaction, lastTxSetWithPartialChanges is forced false whatever the caller passed.
        this.lastTxSetWithPartialChanges = !partialTxChanges && lastTxSetHasTxWithPartialChanges;
        this.firstTxSetWithPartialChanges = firstTxSetWithPartialChanges;

        this.parentTxSetIdWithMultiSetAssociation = parentTxSetIdWithMultiSetAssociation;
    }

    public long getTxSetID()
    {
        return this.txSetID;
    }

    public void setTxSetID(long txsetID)
    {
        this.txSetID = txsetID;
    }

    public long getStartTxID()
    {
        return this.startTxID;
    }

    public void setStartTxID(long startID)
    {
        this.startTxID = startID;
    }

    public long getEndTxID()
    {
        return this.endTxID;
    }

    public void setEndTxID(long endID)
    {
        this.endTxID = endID;
    }

    public long getEndTxCommitLSN()
    {
        return this.endTxCommitLSN;
    }

    public void setEndTxCommitLSN(long endTxCommitLSN) {
        this.endTxCommitLSN = endTxCommitLSN;
    }

    public long getStartTxParsedSequenceId() {
        return  this.startTxParsedSequenceId;
    }

    public long getEndTxParsedSequenceId() {
        return  this.endTxParsedSequenceId;
    }

    public RepConstants.CONFLICT_PROCESS_STATUS getConflictProcessStatus() {
        synchronized (statusLock) {
            return conflictProcessStatus;
        }
    }

    /**
     * Only a change to READY notifies waiters; other statuses are stored without waking anyone.
     */
    public void setConflictProcessStatus(RepConstants.CONFLICT_PROCESS_STATUS conflictProcessStatus) {

        synchronized(statusLock) {
            this.conflictProcessStatus = conflictProcessStatus;
            if(conflictProcessStatus == RepConstants.CONFLICT_PROCESS_STATUS.READY)
                statusLock.notifyAll();
        }
    }

    /**
     * Waits at most timeout ms, and a timeout of 0 waits with no limit. It returns on timeout, on
     * interrupt or once this set is READY; a notify for another set of the shared lock, or a
     * spurious wake-up, only makes it wait again for the time left.
     */
    public void waitForReady(long timeout) throws InterruptedException{

        synchronized (statusLock) {
            if (this.conflictProcessStatus != RepConstants.CONFLICT_PROCESS_STATUS.READY)
            {
                logger.log(Level.CONFIG,"[waitForReady] Waiting for maximum of {0} ms for Tx Set # {1} conflict processing to complete...",new Object[]{String.valueOf(timeout),String.valueOf(this.txSetID)});
                long end = System.currentTimeMillis() + timeout;
                while (this.conflictProcessStatus != RepConstants.CONFLICT_PROCESS_STATUS.READY && (timeout == 0 || System.currentTimeMillis() < end))
                    statusLock.wait(timeout == 0 ? 0 : Math.max(1, end - System.currentTimeMillis()));
            }
        }
    }

    public void setEndLSNAcknowledged(boolean endLSNAcknowledged) {
        this.endLSNAcknowledged = endLSNAcknowledged;
    }

    public boolean isEndLSNAcknowledged() {
        return endLSNAcknowledged;
    }

    public void addToReplicatedTargetDBList(long targetDBId) {
        this.replicatedTargetDBList.add(targetDBId);
    }

    public boolean existsInReplicatedTargetDBList(long targetDBId) {
        return this.replicatedTargetDBList.contains(targetDBId);
    }

    public int replicatedTargetDBListSize() {
        return this.replicatedTargetDBList.size();
    }

    public void setCommitTimeStamp(Long txDate) {
        this.commitTimeStamp = txDate;
    }

    public Long getCommitTimeStamp() {
        return commitTimeStamp;
    }

    public long getTxSize()
	{
		return txSize;
	}
}
