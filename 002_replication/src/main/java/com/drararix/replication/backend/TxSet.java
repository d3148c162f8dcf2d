package com.drararix.replication.backend;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The class represents a set of transactions that are related to each other 
 * and which are processed and replicated as a unit.
 */
public class TxSet {
    
    private static final Logger logger = Logger.getLogger(TxSet.class.getName());
    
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

    /**
     * Whether the transaction set contains a TRUNCATE.
     */
    private boolean hasTruncateTx;
    /**
     * Total size of the messages that belong to this transaction set.
     */
    private long txSize;
    /**
     * Whether this set has a transaction with partial changes.
     */ 
    private boolean txWithPartialChanges = false;
    /**
     * Whether this set is the last one of a group of linked transaction sets
     * holding partial changes. Only true when this set itself has no partial changes.
     */
    private boolean lastTxSetWithPartialChanges = false;
    /**
     * Whether this set is the first one of a group of linked transaction sets
     * holding partial changes.
     */
    private boolean firstTxSetWithPartialChanges = false;
    /**
     * Set ID of the parent transaction set with a multi-set association, or 0 if
     * there is no such parent.
     */
    private long parentTxSetIdWithMultiSetAssociation = 0;

    /** The conflict processing status of this transaction set. */
    private RepConstants.CONFLICT_PROCESS_STATUS conflictProcessStatus;

    /**
     * 0 means this set has no parent with a multi-set association.
     */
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

    /**
     * @return true if this set contains a TRUNCATE operation
     */
    public boolean hasTruncateTx() {
        return hasTruncateTx;
    }

    /**
     * This object is used for synchronising the access to the conflict 
     * process status between threads.
     */
    private final static Object statusLock = new Object();

    /**
     * Initializes a transaction work set object.
     * @param txsetID Transaction work set ID
     * @param startTxID Start transaction ID
     * @param endTxID Last transaction ID
     * @param txSize total size of the messages associated with the current transaction set
     */
    public TxSet(long txsetID, long startTxParsedSequenceId, long endTxParsedSequenceId, long startTxID,
            long endTxID, long endTxCommitLSN, boolean hasTruncateTx, RepConstants.CONFLICT_PROCESS_STATUS conflictProcessStatus,
            long txSize, boolean partialTxChanges, boolean lastTxSetHasTxWithPartialChanges, 
            boolean firstTxSetWithPartialChanges, long parentTxSetIdWithMultiSetAssociation) {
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
        // Forced false when this set has partial changes itself. A true partialTxChanges gives
        // false whatever the last-set flag says.
        this.lastTxSetWithPartialChanges = !partialTxChanges && lastTxSetHasTxWithPartialChanges;
        this.firstTxSetWithPartialChanges = firstTxSetWithPartialChanges;
        this.parentTxSetIdWithMultiSetAssociation = parentTxSetIdWithMultiSetAssociation;
    }

    public long getTxSetID() {
        return txSetID;
    }

    public void setTxSetID(long txsetID) {
        this.txSetID = txsetID;
    }

    public long getStartTxID() {
        return startTxID;
    }

    public void setStartTxID(long startID) {
        this.startTxID = startID;
    }

    public long getEndTxID() {
        return endTxID;
    }

    public void setEndTxID(long endID) {
        this.endTxID = endID;
    }
    
    /**
     * @return the endTxCommitLSN
     */
    public long getEndTxCommitLSN() {
        return this.endTxCommitLSN;
    }
    
    public void setEndTxCommitLSN(long endTxCommitLSN) {
        this.endTxCommitLSN = endTxCommitLSN;
    }
       
    public long getStartTxParsedSequenceId() {
        return startTxParsedSequenceId;        
    }
    
    public long getEndTxParsedSequenceId() {
        return endTxParsedSequenceId;
    }

    public RepConstants.CONFLICT_PROCESS_STATUS getConflictProcessStatus() {
        synchronized (statusLock) {
            return conflictProcessStatus;
        }
    }

    public void setConflictProcessStatus(RepConstants.CONFLICT_PROCESS_STATUS conflictProcessStatus) {
        // statusLock is static, so all TxSet instances share it, and setting READY on any set
        // wakes the waiters of every set.
        synchronized (statusLock) {
            this.conflictProcessStatus = conflictProcessStatus;
            // Only READY wakes waiters; other statuses are stored without notifying.
            if (conflictProcessStatus == RepConstants.CONFLICT_PROCESS_STATUS.READY)
                statusLock.notifyAll();
        }
    }

    public void waitForReady(long timeout) throws InterruptedException {
        synchronized (statusLock) {
            // Returns once this set is READY or the timeout is over. A wake-up for another set
            // of the shared lock, or a spurious one, waits again for the time left. A timeout of
            // 0 waits until READY, as Object.wait defines.
            if (conflictProcessStatus != RepConstants.CONFLICT_PROCESS_STATUS.READY) {
                logger.log(Level.CONFIG, "[waitForReady] Waiting for maximum of {0} ms for Tx Set # {1} conflict processing to complete...", new Object[]{String.valueOf(timeout), String.valueOf(txSetID)});
                long end = System.currentTimeMillis() + timeout;
                while (conflictProcessStatus != RepConstants.CONFLICT_PROCESS_STATUS.READY && (timeout == 0 || System.currentTimeMillis() < end))
                    statusLock.wait(timeout == 0 ? 0 : Math.max(1, end - System.currentTimeMillis()));
            }
        }
    }

    /**
     * Marks whether the end LSN of this transaction set has been acknowledged.
     */
    public void setEndLSNAcknowledged(boolean endLSNAcknowledged){
        this.endLSNAcknowledged = endLSNAcknowledged;
    }
    public boolean isEndLSNAcknowledged(){
        return endLSNAcknowledged;
    }
    private boolean endLSNAcknowledged = false;

    /**
     * Set of target databases to which this Tx Set has been replicated.
     */
    private final CopyOnWriteArrayList<Long> replicatedTargetDBList = new CopyOnWriteArrayList<>();

    public void addToReplicatedTargetDBList(long targetDBId){
        // The list does not reject repeats, so adding a target twice makes the size count it
        // twice.
        replicatedTargetDBList.add(targetDBId);
    }

    public boolean existsInReplicatedTargetDBList(long targetDBId){
        return replicatedTargetDBList.contains(targetDBId);
    }

    public int replicatedTargetDBListSize(){
        return replicatedTargetDBList.size();
    }
}
