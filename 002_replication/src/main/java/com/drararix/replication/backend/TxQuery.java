/*
 * Holds one captured row change (insert, update, delete or truncate) for a table, together with
 * its new, old and where-clause column values and the conflicts recorded against it for target
 * databases. SQL text for a target is built by joining statement headers cached on the parent
 * table with values clauses cached here for one target id at a time. Prepared-statement parameters
 * are filled through the parent table in the same way. Conflicts accumulate in a list: the first
 * becomes the key conflict, the latest is the current one, and resolveMultipleConflicts decides
 * which of the two is kept. Ordering, equality and hashing use rrepSyncID alone, and value objects
 * for the row are built lazily under a fair lock.
 */
package com.drararix.replication.backend;

import com.drararix.replication.backend.dao.connection.IRREPConnection;
import com.drararix.replication.backend.dao.dbhandler.DBHandler;
import com.drararix.replication.backend.metadata.Column;
import com.drararix.replication.backend.metadata.ITable;
import com.drararix.replication.backend.wal.TableObjectFactory;
import com.drararix.replication.common.Conflict;
import com.drararix.replication.common.RepException;
import com.drararix.replication.common.ServerConf;
import com.drararix.replication.common.ServerConfProperty;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Instances compare, match and hash on rrepSyncID only, so two queries with the same sync id are
 * equal and sort together even if their tables or types differ.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class TxQuery implements Comparable, Serializable, Cloneable
{
    private static final long serialVersionUID = -1964224725338132635L;
    private static final Logger logger = Logger.getLogger(TxQuery.class.getName());
    private long parentTxId;
    
    // Unlike the five-argument constructor, this does not update parentTableId, so callers that
    // swap the table set the id separately.
    public void setParentTable(ITable parentTable)
    {
        this.parentTable = parentTable;
    }

    public long getParentTableId()
    {
        return parentTableId;
    }

    public void setParentTableId(long parentTableId)
    {
        this.parentTableId = parentTableId;
    }
    
    public void setUpdateTxMarkedRedundant(boolean updateTxMarkedRedundant)
    {
        this.updateTxMarkedRedundant = updateTxMarkedRedundant;
    }

    public boolean isUpdateTxMarkedRedundant()
    {
        return updateTxMarkedRedundant;
    }
    
    public enum QUERY_TYPE
    {
        INSERT, UPDATE, DELETE, TRUNCATE;

        /**
         * Gives the one-letter code for the type, for example "U" for UPDATE; the default branch
         * cannot be reached with the four constants and fails loudly if a constant is added
         * without a code.
         */
        public String getChar()
        {
            switch (this)
            {
                case INSERT:
                {
                    return "I";
                }
                case UPDATE:
                {
                    return "U";
                }
                case DELETE:
                {
                    return "D";
                }
                case TRUNCATE:
                {
                    return "T";
                }
                default:
                {
                    throw new AssertionError("Unknown Status: " + this);
                }
            }
        }
    }

    // Stays -1 when a constructor without an id is used; compareTo, equals and hashCode all read
    // this value.
    private long rrepSyncID;
    // A non-transient copy of the table's id, so it survives serialization while the transient
    // parentTable reference comes back null.
    private long parentTableId;
    private transient ITable parentTable;
    // Must be set before buildTxQuery or fillTxQueryPSParams, because a switch on a null enum
    // throws NullPointerException.
    private QUERY_TYPE queryType = null;
    private String txQuery;
    // Built on demand by getTableMappedValueObject, this one from the new values and
    // tableOldMappedValueObject from the old values; neither is serialized.
    private transient Object tableMappedValueObject;
    private transient Object tableOldMappedValueObject;
    // Fair lock that lets only one thread at a time build the lazily created value objects.
    private final ReentrantLock voInitLock = new ReentrantLock(true);
    private Timestamp txTimestamp;

    private boolean discarded;

    private boolean updateTxMarkedRedundant;
    // Status passed in at construction; conflictStatus below is a separate cache that
    // getConflictStatus refreshes from the key conflict on each call.
    private Conflict.CONFLICT_STATUS queryConflictStatus;
    private Conflict.CONFLICT_STATUS conflictStatus;

    public Conflict.CONFLICT_STATUS getQueryConflictStatus()
    {
        return queryConflictStatus;
    }

    // The conflict most recently passed to setConflict.
    private Conflict currentConflict;

    // Replaces the key conflict without adding it to or removing it from conflictList.
    public void setKeyConflict(Conflict keyConflict)
    {
        this.keyConflict = keyConflict;
    }

    // The first conflict passed to setConflict, unless later replaced by resolveMultipleConflicts
    // or setKeyConflict; null means the query has no conflict, which is what hasConflict tests.
    private Conflict keyConflict;

    /**
     * @return true if a conflict of this query saw non-conflicting column updates
     */
    public boolean hasNonConflictUpdate()
    {
        // Checks every recorded conflict and stops at the first that reports a non-conflicting
        // column update; with no list it returns false.
        if (conflictList != null)
        {
            for (Conflict conflict : conflictList)
            {
                if (conflict.hasNonConflictingColUpdate())
                    return true;
            }
        }
        return false;
    }

    public ArrayList<Conflict> getConflictList()
    {
        return conflictList;
    }

    // Gives 0 rather than failing when no conflict has been recorded, because the list is null in
    // that state.
    public int getConflictCount()
    {
        if (conflictList == null)
            return 0;
        else
            return conflictList.size();
    }

    // Null rather than empty when there are no conflicts: setConflict creates it, and
    // discardConflict and discardAllConflicts set it back to null once it is emptied.
    private ArrayList<Conflict> conflictList;

    // Re-sorted after each addition so that isColumnUpdated can binary-search it.
    private ArrayList<Column> updatedColumnsList;
    // Column sequence numbers concatenated in the order they were added, not in sorted order;
    // adding columns with sequences 3 and then 1 gives "31".
    private StringBuilder updatedColumnsSequence;
    // The three values clauses are cached for the single target id held in valuesClauseTargetDBId
    // and rebuilt when buildTxQuery is called for a different target.
    private String insertQueryColumnValuesClause;
    private String updateQueryColumnValuesClause;
    private String deleteQueryColumnValuesClause;
    private long valuesClauseTargetDBId;
    private boolean conflictColModified;
    private transient TxQuery insertTx;
    private transient TxQuery deleteTx;
    private boolean pkColModified;
    // The five-argument constructor falls back to rrepSyncID when it is given 0 here.
    private long parsedSequenceId;

    public long getParsedSequenceId()
    {
        return parsedSequenceId;
    }

    public boolean isPKColModified()
    {
        return pkColModified;
    }

    public void setPKColModified(boolean pkColModified)
    {
        this.pkColModified = pkColModified;
    }

    public TxQuery getInsertTx()
    {
        return insertTx;
    }

    public void setInsertTx(TxQuery insertTx)
    {
        this.insertTx = insertTx;
    }

    public TxQuery getDeleteTx()
    {
        return deleteTx;
    }

    public void setDeleteTx(TxQuery deleteTx)
    {
        this.deleteTx = deleteTx;
    }

    public boolean isConflictColModified()
    {
        return conflictColModified;
    }

    public void setConflictColModified(boolean isModified)
    {
        conflictColModified = isModified;
    }

    public String getUpdatedColumnsSequence()
    {
        // Returns "0" when no updated column has been added.
        return updatedColumnsSequence != null ? updatedColumnsSequence.toString() : "0";
    }

    public Conflict getKeyConflict()
    {
        return keyConflict;
    }

    public Conflict getCurrentConflict()
    {
        return currentConflict;
    }

    // Looks for the conflict recorded for the given target and otherwise falls back to the key
    // conflict, which is null when no conflict exists; with conflicts for targets 5 and 7, asking
    // for 9 returns the key conflict.
    public Conflict getConflict(long targetDBId)
    {
        if (conflictList == null)
        {
            return keyConflict;
        }
        Iterator iter = conflictList.iterator();
        while (iter.hasNext())
        {
            Conflict conflict = (Conflict) iter.next();
            if (conflict.getTargetDBID() == targetDBId)
            {
                return conflict;
            }
        }
        return keyConflict;
    }

    // The first conflict also becomes the key conflict; every conflict becomes the current one and
    // is appended, with no check for duplicates.
    public synchronized void setConflict(Conflict conflict)
    {
        if (conflictList == null)
        {
            conflictList = new ArrayList();
            keyConflict = conflict;
        }
        currentConflict = conflict;
        conflictList.add(conflict);
    }

    // Removal goes through ArrayList.remove, so it depends on Conflict equality. currentConflict
    // and keyConflict are cleared only when the list becomes empty, and resolveMultipleConflicts
    // reassigns keyConflict right after discarding it.
    public synchronized void discardConflict(Conflict conflict)
    {
        if (conflict == null)
        {
            return;
        }
        if (conflictList == null || conflictList.isEmpty())
        {
            return;
        }
        logger.info("Discarding conflict assicated with this Tx Query object;rrepSyncId,targetDBId, targetRrepSyncId:" + rrepSyncID
                + "," + conflict.getTargetDBID() + "," + conflict.getTargetRepSyncID());
        conflictList.remove(conflict);
        if (conflictList.isEmpty())
        {
            currentConflict = null;
            keyConflict = null;
            conflictList = null;
        }
    }

    // Applies the same status to every recorded conflict; it does nothing when there are none.
    public void setAllConflictsSrcTxStatus(Conflict.CONFLICT_STATUS conflictStatus)
    {
        if (conflictList == null)
            return;
        Iterator iter = conflictList.iterator();
        while (iter.hasNext())
        {
            Conflict conflict = (Conflict) iter.next();
            conflict.setConflictStatus(conflictStatus);
        }
    }

    /*
     * When a row has multiple resolved conflicts, decides which one is kept as
     * the key conflict depending upon the resolution strategy, and marks the
     * losing conflict as discarded.
     */
    public void resolveMultipleConflicts()
    {
        // With zero or one conflict there is nothing to choose between.
        if (conflictList == null || conflictList.size() == 1)
        {
            return;
        }
        // The latest conflict is already the key one, so there is no rival to compare.
        if (currentConflict == keyConflict)
        {
            return;
        }
        // Only two fully resolved conflicts are compared; if either side is still pending or has
        // failed, both are left as they are.
        if (keyConflict.getConflictStatus() == Conflict.CONFLICT_STATUS.PENDING)
        {
            return;
        }
        if (keyConflict.getConflictStatus() == Conflict.CONFLICT_STATUS.FAILED)
        {
            return;
        }
        if (currentConflict.getConflictStatus() == Conflict.CONFLICT_STATUS.PENDING)
        {
            return;
        }
        if (currentConflict.getConflictStatus() == Conflict.CONFLICT_STATUS.FAILED)
        {
            return;
        }
        // When the two strategies differ and the current one matches the table's configured
        // strategy, the current conflict becomes the key without the old key being marked.
        if (currentConflict.getResolutionStrategy() != keyConflict.getResolutionStrategy()
                && (currentConflict.getResolutionStrategy() == parentTable.getConflictOption().getResolutionStrategy()))
        {
            keyConflict = currentConflict;
            return;
        }
        // Both conflicts name the same winning database, so the outcome is the same whichever one
        // is kept.
        if (currentConflict.getWinDBID() == keyConflict.getWinDBID())
        {
            return;
        }

        Conflict.RESOLUTION_STRATEGY currResolutnStrategy = currentConflict.getResolutionStrategy();
        Conflict.RESOLUTION_STRATEGY keyResolutnStrategy = keyConflict.getResolutionStrategy();

        if (currResolutnStrategy == Conflict.RESOLUTION_STRATEGY.EARLIEST_TIMSTAMP
                || currResolutnStrategy == Conflict.RESOLUTION_STRATEGY.LATEST_TIMESTAMP)
        {
            // A key conflict resolved by a non-timestamp strategy carries no Timestamp value and is
            // kept.
            if (keyResolutnStrategy != Conflict.RESOLUTION_STRATEGY.EARLIEST_TIMSTAMP
                    && keyResolutnStrategy != Conflict.RESOLUTION_STRATEGY.LATEST_TIMESTAMP)
            {
                logger.log(Level.INFO,"Key conflict with a resolution strategy of {0} and winning db id {1} will be retained.",new Object[]{keyResolutnStrategy,keyConflict.getWinDBID()});
                return;
            }
            // Both casts are safe only because both strategies were just checked to be timestamp
            // based.
            Timestamp keyTs = (Timestamp) keyConflict.getResolutionValue();
            Timestamp currentTs = (Timestamp) currentConflict.getResolutionValue();
            // Earliest timestamp wins. With the key at 10:00 and the current conflict at 09:00,
            // the current one becomes the key, and the old key is removed from the list if its
            // target had non-conflicting column updates, or otherwise kept but marked DISCARDED.
            if (currResolutnStrategy == Conflict.RESOLUTION_STRATEGY.EARLIEST_TIMSTAMP)
            {
                if (currentTs.before(keyTs))
                {
                    if (keyConflict.isTargetDBHasNonConflictingColUpdate())
                    {
                        discardConflict(keyConflict);
                    }
                    else
                    {
                        keyConflict.setResolutionStatus(Conflict.CONFLICT_STATUS.DISCARDED);
                    }
                    keyConflict = currentConflict;
                }
                else if (currentTs.after(keyTs))
                {
                    // A losing current conflict inherits PARTIALLY_DISCARDED when the key was
                    // partially discarded and won on its own target. Equal timestamps match
                    // neither branch, so nothing changes.
                    if (keyConflict.getConflictStatus() == Conflict.CONFLICT_STATUS.PARTIALLY_DISCARDED && keyConflict.getWinDBID() == keyConflict.getTargetDBID())
                    {
                        currentConflict.setConflictStatus(Conflict.CONFLICT_STATUS.PARTIALLY_DISCARDED);
                    }
                    currentConflict.setResolutionStatus(Conflict.CONFLICT_STATUS.DISCARDED);
                }
            }
            else
            {
                // Latest timestamp wins, mirroring the earliest-timestamp branch with the
                // comparisons reversed.
                if (currentTs.after(keyTs))
                {
                    if (keyConflict.isTargetDBHasNonConflictingColUpdate())
                    {
                        discardConflict(keyConflict);
                    }
                    else
                    {
                        keyConflict.setResolutionStatus(Conflict.CONFLICT_STATUS.DISCARDED);
                    }
                    keyConflict = currentConflict;
                }
                else if (currentTs.before(keyTs))
                {
                    if (keyConflict.getConflictStatus() == Conflict.CONFLICT_STATUS.PARTIALLY_DISCARDED && keyConflict.getWinDBID() == keyConflict.getTargetDBID())
                    {
                        currentConflict.setConflictStatus(Conflict.CONFLICT_STATUS.PARTIALLY_DISCARDED);
                    }
                    currentConflict.setResolutionStatus(Conflict.CONFLICT_STATUS.DISCARDED);
                }
            }
        }
        else if (currResolutnStrategy == Conflict.RESOLUTION_STRATEGY.NODE_PRIORITY)
        {
            // For node priority the lower number wins: with a current priority of 1 and a key
            // priority of 2, the current conflict replaces the key. A current strategy other than
            // timestamp or node priority changes nothing.
            int currentPriority = ((Integer) (currentConflict.getResolutionValue())).intValue();
            if (keyResolutnStrategy != Conflict.RESOLUTION_STRATEGY.NODE_PRIORITY)
            {
                logger.log(Level.INFO,"Key conflict with a resolution strategy of timestamp and winning db id {0} will be retained.",keyConflict.getWinDBID());
                return;
            }
            int keyPriority = ((Integer) (keyConflict.getResolutionValue())).intValue();
            // The loser is handled as in the timestamp branches: the key is removed from the list
            // or marked DISCARDED, and a losing current conflict is marked DISCARDED.
            if (currentPriority < keyPriority)
            {
                if (keyConflict.isTargetDBHasNonConflictingColUpdate())
                {
                    discardConflict(keyConflict);
                }
                else
                {
                    keyConflict.setResolutionStatus(Conflict.CONFLICT_STATUS.DISCARDED);
                }
                keyConflict = currentConflict;
            }
            else if (currentPriority > keyPriority)
            {
                if (keyConflict.getConflictStatus() == Conflict.CONFLICT_STATUS.PARTIALLY_DISCARDED && keyConflict.getWinDBID() == keyConflict.getTargetDBID())
                {
                    currentConflict.setConflictStatus(Conflict.CONFLICT_STATUS.PARTIALLY_DISCARDED);
                }
                currentConflict.setResolutionStatus(Conflict.CONFLICT_STATUS.DISCARDED);
            }
            else
            {
                logger.log(Level.WARNING,"Same node priority level {0} observed for multiple conflicts associated with a single row. Key conflict with a resolution strategy of timestamp and winning db id {1} will be retained!",new Object[]{currentPriority,keyConflict.getWinDBID()});
            }

        }
    }

    public Conflict.CONFLICT_STATUS getConflictStatus()
    {
        // Derived from the key conflict on every call, giving null when there is no conflict, so
        // the cached field is only as fresh as the last call.
        conflictStatus = keyConflict == null ? null : keyConflict.getConflictStatus();
        return conflictStatus;
    }

    public Timestamp getTxTimestamp()
    {
        return txTimestamp;
    }

    public void setTxTimestamp(Timestamp txTimestamp)
    {
        this.txTimestamp = txTimestamp;
    }

    public void setParentTxId(long parentTxId)
    {
        this.parentTxId = parentTxId;
    }

    public long getParentTxId()
    {
        return parentTxId;
    }

    public boolean isDiscarded()
    {
        return discarded;
    }

    public void setDiscarded(boolean discarded)
    {
        this.discarded = discarded;
    }

    // Keeps the list sorted by Column ordering after every addition and extends the sequence
    // string in call order; adding the same column twice is not prevented.
    public void addUpdatedColumnToList(Column col)
    {
        updatedColumnsList.add(col);
        if (updatedColumnsSequence == null)
        {
            updatedColumnsSequence = new StringBuilder();
        }
        updatedColumnsSequence.append(col.getColSequence());
        Collections.sort(updatedColumnsList);
    }

    public boolean isColumnUpdated(Column col)
    {
        // Binary search depends on addUpdatedColumnToList keeping the list sorted.
        if (Collections.binarySearch(updatedColumnsList, col) >= 0)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public boolean isFilterCriteriaModified()
    {
        // True as soon as any updated column is part of the filter criteria.
        if (updatedColumnsList == null || updatedColumnsList.isEmpty())
            return false;
        else
        {
            for (Column column : updatedColumnsList)
            {
                if (column.isPartOfFilterCriteria())
                    return true;
            }
            return false;
        }
    }

    public int getUpdatedColumnsCount()
    {
        // Inserts and deletes always report 0, whatever the list holds.
        if (queryType == QUERY_TYPE.INSERT || queryType == QUERY_TYPE.DELETE || updatedColumnsList == null || updatedColumnsList.isEmpty())
        {
            return 0;
        }
        return updatedColumnsList.size();
    }

    // New values indexed by column position. queryOldColValues holds pre-update values and
    // queryClauseColValues holds where-clause values. Only the five-argument constructor allocates
    // these lists, and which ones it allocates depends on the query type.
    private ArrayList<String> queryColValues;
    private ArrayList<String> queryOldColValues;
    private ArrayList<String> queryClauseColValues;
    private Column conflictedColumn;

    public Column getConflictedColumn()
    {
        return conflictedColumn;
    }

    public void setConflictedColumn(Column conflictedColumn)
    {
        this.conflictedColumn = conflictedColumn;
    }

    public boolean hasConflict()
    {
        return (keyConflict != null);
    }

    public boolean hasInsertConflict()
    {
        return keyConflict != null && keyConflict.getConflictType() == Conflict.CONFLICT_TYPE.INSERT;
    }

    // Leaves parentTable, queryType and all value lists null.
    public TxQuery()
    {
        rrepSyncID = -1;
        this.txQuery = null;
        updatedColumnsList = new ArrayList();
        updatedColumnsSequence = null;
        insertQueryColumnValuesClause = null;
        updateQueryColumnValuesClause = null;
        deleteQueryColumnValuesClause = null;

    }

    // Sets only the parsed sequence id; rrepSyncID stays -1 and no value lists are created.
    public TxQuery(long parsedSequenceId)
    {
        rrepSyncID = -1;
        updatedColumnsList = new ArrayList();
        this.parsedSequenceId = parsedSequenceId;
    }
    
    public TxQuery(long rrepSyncID, String txQuery)
    {
        this.rrepSyncID = rrepSyncID;
        this.txQuery = txQuery;
        updatedColumnsList = new ArrayList();
        updatedColumnsSequence = null;
        insertQueryColumnValuesClause = null;
        updateQueryColumnValuesClause = null;
        deleteQueryColumnValuesClause = null;

    }

    public TxQuery(long rrepSyncID, ITable parentTable, QUERY_TYPE queryType, Conflict.CONFLICT_STATUS queryConflictStatus,
            long parsedSequenceId)
    {
        this.rrepSyncID = rrepSyncID;
        this.parentTable = parentTable;
        this.queryType = queryType;
        updatedColumnsList = new ArrayList();
        insertQueryColumnValuesClause = null;
        updateQueryColumnValuesClause = null;
        deleteQueryColumnValuesClause = null;
        this.queryConflictStatus = queryConflictStatus;
        if (parentTable != null)
        {
            this.parentTableId = this.parentTable.getTableID();
        }
        // A parsed sequence id of 0 means none was given, so (42, table, INSERT, status, 0) ends
        // with parsedSequenceId 42.
        if (parsedSequenceId == 0)
        {
            this.parsedSequenceId = this.rrepSyncID;
        }
        else
        {
            this.parsedSequenceId = parsedSequenceId;
        }
        // An insert gets only a new-values list; an update gets new, old and clause lists; delete
        // and truncate get new and clause lists, and their old-values list stays null.
        if (queryType == QUERY_TYPE.INSERT)
        {
            queryColValues = new ArrayList<String>();
        }
        else if (queryType == QUERY_TYPE.UPDATE)
        {
            queryColValues = new ArrayList<String>();
            queryOldColValues = new ArrayList<String>();
            queryClauseColValues = new ArrayList<String>();
        }
        else
        // DELETE and TRUNCATE queries
        {
            queryColValues = new ArrayList<String>();
            queryClauseColValues = new ArrayList<String>();
        }
    }

    public long getRrepSyncID()
    {
        return rrepSyncID;
    }

    public void setRrepSyncID(long rrepSyncID)
    {
        this.rrepSyncID = rrepSyncID;
    }

    public String getTxQuery()
    {
        return txQuery;
    }

    public void setTxQuery(String txQuery)
    {
        this.txQuery = txQuery;
    }

    public ArrayList<String> getQueryColValues()
    {
        return queryColValues;
    }

    public void setQueryColValue(int colIndex, String colValue)
    {
        // List.set needs an existing slot, so the value at colIndex must first have been appended
        // with setNextQueryColValue, or an IndexOutOfBoundsException is thrown.
        queryColValues.set(colIndex, colValue);
    }

    public ArrayList<String> getQueryOldColValues()
    {
        return queryOldColValues;
    }

    public void setQueryOldColValue(int colIndex, String colValue)
    {
        queryOldColValues.set(colIndex, colValue);
    }

    public ArrayList<String> getQueryClauseColValues()
    {
        return queryClauseColValues;
    }

    // Compares with < and > rather than subtracting, so the difference between two long ids can
    // never overflow the int result.
    @Override
    public int compareTo(Object obj)
    {
        TxQuery targetObject = (TxQuery) obj;
        long sourceSyncID = rrepSyncID;
        long targetSyncID = targetObject.getRrepSyncID();

        if (sourceSyncID < targetSyncID)
            return -1;
        else if (sourceSyncID > targetSyncID)
            return 1;
        else
        // they must be equal
        {
            return 0;
        }
    }

    @Override
    public boolean equals(Object obj)
    {
        assert (obj != null && obj instanceof TxQuery);
        TxQuery targetObject = (TxQuery) obj;
        // Matches compareTo, which returns 0 for the same sync id.
        return (rrepSyncID == targetObject.rrepSyncID);
    }

    @Override
    public int hashCode()
    {
        // Equal sync ids always give equal hashes, so this stays consistent with equals even
        // though the long is narrowed to an int.
        return (int) rrepSyncID;
    }

    public void setNextQueryColValue(String colValue)
    {
        // Values are appended in column order, so the nth call fills column index n-1.
        queryColValues.add(colValue);
    }

    public void setNextQueryOldColValue(String colValue)
    {
        queryOldColValues.add(colValue);
    }

    public boolean isColValModified(short colIndex)
    {
        // Only updates can report a change, and only for an index that exists in both the new and
        // the old list; any other case gives false.
        if (queryType == QUERY_TYPE.UPDATE && (colIndex < queryColValues.size()) && colIndex < queryOldColValues.size())
        {
            String oldValue = queryOldColValues.get(colIndex);
            String newValue = queryColValues.get(colIndex);
            return Column.isValueModified(oldValue, newValue);
        }
        return false;
    }

    public boolean hasOldNewColValuePairs()
    {
        // True for an update whose old-value list has as many entries as its new-value list.
        return (queryType == QUERY_TYPE.UPDATE) && (queryColValues.size() == queryOldColValues.size());
    }

    /**
     * Informs caller method about whether the publication table has full
     * replica identity or not.
     */
    public boolean parentTableHasFullReplicaIdentity()
    {
        // Compares the number of old values captured with the table's column count.
        return (queryType == QUERY_TYPE.UPDATE) && (parentTable.getColumns().size() == queryOldColValues.size());
    }

    public void setNextQueryClauseColValue(String colValue)
    {
        queryClauseColValues.add(colValue);
    }

    // Synchronized because it reads and rewrites the cached values clauses and
    // valuesClauseTargetDBId. Headers are created lazily on the parent table for each target,
    // while the values clauses live here.
    public synchronized String buildTxQuery(long targetDBId, RepConstants.DATABASE_TYPE targetDBType,
            String standardConformingStrings, String targetSchemaName, boolean upsertMode, float srcDBVersion, float targetDBVersion) throws RepException
    {
        String qry = null;
        // Without an explicit schema, a SQL Server target whose source schema is restricted gets
        // the restricted-schema suffix appended.
        if (targetSchemaName == null && targetDBType == RepConstants.DATABASE_TYPE.SQLSERVER && RepConstants.restrictedSchemas.contains(getParentTable().getSchemaName()))
        {
            targetSchemaName = getParentTable().getSchemaName() + RepConstants.RESTRICTED_SCHEMA_SUFIX;
        }
        // The values clauses are escaped for one target, so another target builds them again.
        if (targetDBId != valuesClauseTargetDBId)
        {
            insertQueryColumnValuesClause = null;
            updateQueryColumnValuesClause = null;
            deleteQueryColumnValuesClause = null;
            valuesClauseTargetDBId = targetDBId;
        }
        // A truncate uses only its header and carries no values clause.
        switch (queryType)
        {
            case INSERT:
            {
                if (parentTable.getInsertQueryHeader(targetDBId) == null)
                {
                    parentTable.initializeInsertQueryHeader(targetDBId, targetSchemaName);
                }
                if (queryColValues == null)
                {
                    throw new RepException("Tx Query is not initialized yet.");
                }
                // The clause is built on the first call for a target and reused by later calls
                // for the same target.
                if (insertQueryColumnValuesClause == null)
                {
                    insertQueryColumnValuesClause = parentTable.populateInsertQueryColValues(queryColValues,
                            targetDBType, targetDBId, standardConformingStrings);
                }
                // The upsert path reads insertQueryColumnValuesClause, which was filled just
                // above.
                if(upsertMode)
                {
                    qry = buildUpsertQuery(targetDBId, targetDBType, targetSchemaName, srcDBVersion, targetDBVersion);
                }
                else
                    qry = parentTable.getInsertQueryHeader(targetDBId) + insertQueryColumnValuesClause;
                break;
            }
            case UPDATE:
            {
                if (parentTable.getUpdateQueryHeader(targetDBId) == null)
                {
                    parentTable.initializeUpdateQueryHeader(targetDBId, targetSchemaName, targetDBType);
                }
                if (queryColValues == null)
                {
                    throw new RepException("Tx Query is not initialized yet.");
                }
                if (updateQueryColumnValuesClause == null)
                {
                    updateQueryColumnValuesClause = parentTable.populateUpdateQueryColValues(this, queryColValues,
                            queryClauseColValues, targetDBType, targetDBId, standardConformingStrings);
                }
                qry = parentTable.getUpdateQueryHeader(targetDBId) + updateQueryColumnValuesClause;
                break;
            }

            case DELETE:
            {
                if (parentTable.getDeleteQueryHeader(targetDBId) == null)
                {
                    parentTable.initializeDeleteQueryHeader(targetDBId, targetSchemaName, targetDBType);
                }
                if (queryClauseColValues == null)
                {
                    throw new RepException("Tx Query is not initialized yet.");
                }
                if (deleteQueryColumnValuesClause == null)
                {
                    deleteQueryColumnValuesClause = parentTable.populateDeleteQueryColValues(queryClauseColValues,
                            targetDBType, targetDBId, standardConformingStrings, true);
                }
                qry = parentTable.getDeleteQueryHeader(targetDBId) + deleteQueryColumnValuesClause;
                break;
            }
            case TRUNCATE:
                if (parentTable.getTruncateQueryHeader(targetDBId) == null)
                {
                    parentTable.initializeTruncateQueryHeader(targetDBId, targetSchemaName, targetDBType);
                }
                qry = parentTable.getTruncateQueryHeader(targetDBId);
        }
        return qry;
    }

    // PostgreSQL-family targets get the table's ON CONFLICT clause, chosen from the source and
    // target versions, after the insert; every other target type gets the plain insert.
    private String buildUpsertQuery(long targetDBId, RepConstants.DATABASE_TYPE targetDBType, String targetSchemaName, float srcDBVersion, float targetDBVersion)
    {
        StringBuilder upsertQuery = new StringBuilder();
        switch(targetDBType) 
        {
            case POSTGRESQL:
            case ENTERPRISEDB_PGMODE:
            case ENTERPRISEDB:
                upsertQuery.append(parentTable.getInsertQueryHeader(targetDBId)).append(insertQueryColumnValuesClause)
                           .append(parentTable.getOnConflictClause(srcDBVersion, targetDBVersion));
                break;
            default:
                upsertQuery.append(parentTable.getInsertQueryHeader(targetDBId)).append(insertQueryColumnValuesClause);
                break;
        }
        return upsertQuery.toString();
    }

    public String getPKWhereClause(RepConstants.DATABASE_TYPE targetDBType, String standardConformingStrings,
            boolean useNewPKValue, boolean prependWhereKeyword)
    {
        // Populate custom where clause
        String sqlQuery = null;
        // Inserts, and updates asking for the new key, read from the new values; deletes and
        // updates asking for the old key use the clause values.
        if (queryType == QUERY_TYPE.INSERT || (queryType == QUERY_TYPE.UPDATE && useNewPKValue))
        {
            // PK columns should be captured from queryColValues only.
            sqlQuery = parentTable.getPKWhereClause(queryColValues, targetDBType, standardConformingStrings,
                    prependWhereKeyword);
        }
        else
        {
            // PK columns should be captured from queryClauseColValues
            sqlQuery = parentTable.populateDeleteQueryColValues(queryClauseColValues, targetDBType, -1,
                    standardConformingStrings, prependWhereKeyword);
        }
        return sqlQuery;
    }

    // Truncate is not covered by the switch, so it fills nothing. Updates also pass the DB-level
    // conflict detection setting from the server configuration.
    public void fillTxQueryPSParams(RepConstants.DATABASE_TYPE srcDBType, long targetDBId, RepConstants.DATABASE_TYPE targetDBType, IRREPConnection targetIRREPDBConn) throws RepException
    {
        switch (queryType)
        {
            case INSERT:
            {
                parentTable.populateInsertQueryPS(queryColValues, srcDBType, targetDBId, targetDBType, targetIRREPDBConn);
                break;
            }
            case UPDATE:
            {
                parentTable.populateUpdateQueryPS(queryColValues, queryClauseColValues, srcDBType, targetDBId, targetDBType,
                        this, ServerConf.getBooleanProperty(ServerConfProperty.DB_LEVEL_CONFLICT_DETECTION), targetIRREPDBConn);
                break;
            }
            case DELETE:
            {
                
                parentTable.populateDeleteQueryPS(queryClauseColValues, srcDBType, targetDBId, targetDBType, targetIRREPDBConn);
                break;
            }
        }
    }

    public ITable getParentTable()
    {
        return parentTable;
    }

    public QUERY_TYPE getQueryType()
    {
        return queryType;
    }

    public void setQueryType(QUERY_TYPE type)
    {
        queryType = type;
    }

    @Deprecated
    public PreparedStatement getQueryPS(long targetDBId) throws RepException
    {
        // Passes only the target id, while the overload below also supplies the connection,
        // schema, target type and conflict detection setting.
        return parentTable.getQueryPS(targetDBId, queryType, this);
    }

    public PreparedStatement getQueryPS(long targetDBId, Connection connection, String targetSchemaName, RepConstants.DATABASE_TYPE targetDBType) throws RepException
    {
        return parentTable.getQueryPS(queryType, targetDBId, connection, this, ServerConf.getBooleanProperty(ServerConfProperty.DB_LEVEL_CONFLICT_DETECTION), targetSchemaName, targetDBType);
    }

    public boolean hasSameQueryDomain(TxQuery txQuery)
    {
        // Two queries share a domain when their parent tables are equal and their types match.
        if (this.getParentTable().equals(txQuery.getParentTable()) && this.queryType == txQuery.getQueryType())
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public boolean hasCommonPKValues(TxQuery refTxQuery)
    {
        // Comparing PK row key values

        if (!this.getParentTable().equals(refTxQuery.getParentTable()))
        {
            return false;
        }

        boolean flagCommonPKValues = false;
        int[] pkIndexes = parentTable.getIdentityColumnIndexes(true);
        int pkIndex = 0;
        ArrayList refTxQueryColValues = refTxQuery.getQueryColValues();

        // Walks column positions and steps to the next key index on each match, so it assumes
        // ascending key indexes. With keys {0,2}, only positions 0 and 2 are compared, and the
        // loop stops after the last key.
        for (int i = 0; pkIndex < pkIndexes.length && i < queryColValues.size(); i++)
        {
            if (i == pkIndexes[pkIndex])
            {
                flagCommonPKValues = queryColValues.get(i).equals(refTxQueryColValues.get(i));
                if (!flagCommonPKValues)
                {
                    return false;
                }
                pkIndex++; // Move to next PK column
            }
        }
        // Reaches here only when every compared key matched; with no key compared it returns
        // false.
        return flagCommonPKValues;
    }

    public boolean hasInDDConflictTargets(long targetDBId)
    {
        // Checks whether the given target DB already has a delete-delete
        // conflict for this Tx query
        if (conflictList == null)
            return false;
        // Matches only delete-delete conflicts recorded for the given target.
        Iterator iter = conflictList.iterator();
        while (iter.hasNext())
        {
            Conflict conflict = (Conflict) iter.next();
            if (conflict.getConflictType() == Conflict.CONFLICT_TYPE.DELETE_DELETE && conflict.getTargetDBID() == targetDBId)
                return true;
        }
        return false;
    }

    // Clears the list and resets the key and current conflicts together, so hasConflict returns
    // false afterwards.
    public synchronized void discardAllConflicts()
    {
        if (conflictList == null)
            return;
        conflictList.clear();
        conflictList = null;
        currentConflict = null;
        keyConflict = null;
        logger.info("Discarding earlier conflicts assicated with this Tx Query object;rrepSyncID:" + rrepSyncID);
    }

    public String getPKColValues()
    {
        int[] pkIndexes = parentTable.getIdentityColumnIndexes(true);
        StringBuilder commaSepPKColValues = new StringBuilder();
        int queryColValueIndex;
        ArrayList<String> localQueryColValues;
        // An update that changed the key reports the old key values so that they identify the row
        // before the change; a delete reads the clause values and everything else reads the new
        // values.
        if (pkColModified && queryType == QUERY_TYPE.UPDATE)
        {
            localQueryColValues = queryOldColValues;
        }
        else if (getQueryType() == QUERY_TYPE.DELETE)
        {
            localQueryColValues = queryClauseColValues;
        }
        else
        {
            localQueryColValues = queryColValues;
        }
        // With keys {1,3} and insert values [a,b,c,d] this gives "b,d"; a delete with clause
        // values [x,y] gives "x,y".
        for (int j = 0; j < pkIndexes.length && j < localQueryColValues.size(); j++)
        {
            // For delete queries the clause values are indexed by key
            // position, otherwise by column index
            if (getQueryType() == QUERY_TYPE.DELETE)
            {
                queryColValueIndex = j;
            }
            else
            {
                queryColValueIndex = pkIndexes[j];
            }
            if (commaSepPKColValues.length() == 0)
            {
                commaSepPKColValues.append(localQueryColValues.get(queryColValueIndex));
            }
            else
            {
                commaSepPKColValues.append(",").append(localQueryColValues.get(queryColValueIndex));
            }
        }
        return commaSepPKColValues.toString();
    }

    public String getPKColValues(String standardConformingStrings, RepConstants.DATABASE_TYPE dbType, boolean typeCastValue, boolean stripTrailingZeros)
    {
        int[] pkIndexes = parentTable.getIdentityColumnIndexes(true);
        StringBuilder commaSepPKColValues = new StringBuilder();
        int queryColValueIndex;
        Column column;
        String colValue;

        // Unlike the overload above, updates always use the new values here.
        ArrayList<String> localQueryColValues = getQueryType() == QUERY_TYPE.DELETE ? getQueryClauseColValues() : getQueryColValues();
        
        for (int j = 0; j < pkIndexes.length && j < localQueryColValues.size(); j++)
        {
            column = parentTable.getColumns().get(pkIndexes[j]);
            // For delete queries the clause values are indexed by key
            // position, otherwise by column index
            if (getQueryType() == QUERY_TYPE.DELETE)
            {
                queryColValueIndex = j;
            }
            else
            {
                queryColValueIndex = pkIndexes[j];
            }
            // A null value is written as the bare word null, without quotes.
            if ((colValue = localQueryColValues.get(queryColValueIndex)) == null)
            {
                commaSepPKColValues.append("null");
            }
            else if (column.isNumber())
            {
                // The regex removes only a trailing point followed by zeros, so "12.00" becomes
                // "12" while "12.50" is left unchanged.
                if (stripTrailingZeros && column.isFloatNumber())
                {
                    // Discard trailing zeros after decimal point, if any, for floating point key column values.
                    colValue = colValue.replaceAll("\\.0*$", "");
                }
                commaSepPKColValues.append(colValue);
            }
            else if (column.isTimeStamp() || column.isDate() || column.isTime() || column.isInterval())
            {
                // A value already starting with a type keyword such as timestamp is passed through
                // as is; any other value is quoted and, when typeCastValue is set, cast to DATE or
                // to the column's type string.
                if (colValue.toLowerCase().startsWith("timestamp") || colValue.toLowerCase().startsWith("date")
                        || colValue.toLowerCase().startsWith("time") || colValue.toLowerCase().startsWith("interval"))
                {
                    // Value already carries its type literal
                    commaSepPKColValues.append(colValue);
                }
                else
                // Add quotes around the value
                {
                    commaSepPKColValues.append("'").append(colValue).append("'");
                    if(typeCastValue)
                    {
                        if(column.isDate())
                        {
                            commaSepPKColValues.append("::DATE");
                        }
                        else
                            commaSepPKColValues.append("::").append(column.getDataTypeString()); 
                    }
                }

            }
            else
                // Escape special characters in the quoted value
                commaSepPKColValues.append("'").append(DBHandler.escapeSpecialChars(colValue.trim(), dbType, standardConformingStrings, parentTable.getParentPublication().getChangesetLogMode())).append("'");
            // The separator depends on the key count, not on how many values the loop actually
            // reaches.
            if (j < pkIndexes.length - 1)
            {
                commaSepPKColValues.append(",");
            }
        }
        return commaSepPKColValues.toString();
    }

    public Object getTableMappedValueObject(boolean useOldQueryColValues, List<String> filterList) throws RepException
    {
        try
        {
            try
            {
                // The unlocked check skips locking once the object wanted already exists; the
                // second null check under the lock makes sure only one of several racing threads
                // builds it.
                if ((!useOldQueryColValues && tableMappedValueObject == null) || (useOldQueryColValues && tableOldMappedValueObject == null))
                {
                    Utility.lock(voInitLock, "getTableMappedValueObject", "voInitLock");
                    logger.config("Getting table mapped value object...");
                    if (useOldQueryColValues)
                    {
                        if (tableOldMappedValueObject == null)
                        {
                            // Old and new objects are built from different value lists but with
                            // the same parsed sequence id and filter list.
                            tableOldMappedValueObject = TableObjectFactory.getTableObjectFactoryInstance(parentTable)
                                    .populateValueObjectForTXColValues(queryOldColValues, parsedSequenceId, filterList);
                        }
                    }
                    else
                    {
                        if (tableMappedValueObject == null)
                        {
                            tableMappedValueObject = TableObjectFactory.getTableObjectFactoryInstance(parentTable)
                                    .populateValueObjectForTXColValues(queryColValues, parsedSequenceId, filterList);
                        }
                    }
                }
            }
            finally
            {
                Utility.unLock(voInitLock, "getTableMappedValueObject", "voInitLock");
            }
        }
        catch (NoSuchMethodException | IllegalAccessException
                | InvocationTargetException | IllegalArgumentException ex)
        {
            // Reflection failures while building the value object are wrapped in a RepException
            // that names the table.
            throw new RepException("general.error", new Object[]
            {MessageFormat.format(
                    "Error occured while initializing Publication table {0} VO object. Reason: {1}",
                    parentTable.getFullName(), ex.getMessage())});
        }
        if (useOldQueryColValues) return tableOldMappedValueObject;
        else return tableMappedValueObject;
    }
    
    @Override
    public Object clone() throws CloneNotSupportedException
    {
       // Object.clone makes a shallow copy, so the clone shares the value lists, conflicts, lock
       // and cached objects with this instance.
       return super.clone();
    }

	/**
	 * Sets the WAL data body of this Tx query.
	 * 
	 * @param walDataBody - Tx query
	 */
	public void setWALDataBody(String walDataBody)
	{
		// Only stored and returned here; nothing else in this class reads it.
		this.walDataBody = walDataBody;
	}

	/**
	 * @return WAL data body of this Tx query
	 */
	public String getWALDataBody()
	{
		return walDataBody;
	}
	
	private String walDataBody = null;
}
