/*
 * Holds one publication's in-memory metadata: its tables, its table filter rules grouped by
 * database id, its replication settings, and the locks that serialize work on it. The table list
 * is mirrored in publishedTablesMap for name lookups. The constructor and setTablesList rebuild
 * that map, and after that only addTableToHashMap and removeTableFromHashMap keep it in step.
 * Filter rules sit in filterRuleMap under the publication database or subscription id they belong
 * to, and clearAll empties tables, rules and the map together. lock takes publicationLock, then
 * snapshotLock, then the sync locks, and unlock releases them in reverse, so callers that take
 * locks one by one must follow the same order.
 */
package com.drararix.replication.backend.metadata;

import com.drararix.replication.backend.RepConstants.CHANGESET_LOG_MODE;
import com.drararix.replication.backend.RepConstants.DATABASE_TYPE;
import com.drararix.replication.backend.RepConstants.REPLICATION_GROUP;
import com.drararix.replication.backend.Utility;
import com.drararix.replication.common.RepException;
import com.drararix.replication.common.TableFilterRule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Publication {

    //Internal Logger instance
    private static final Logger logger = Logger.getLogger(Publication.class.getName());

    /**
     * Locks ordering is very important to avoid dead-lock. The order is:
     * 1) publicationLock
     * 2) snapshotLock
     * 3a) SMRsyncLock
     * 3b) MMRsyncLock
     */
    private final ReentrantLock publicationLock = new ReentrantLock(true);
    /**
     * Each lock is fair, so waiting threads get it roughly in arrival order; lock() takes
     * snapshotLock after publicationLock, and unlock() releases it before publicationLock.
     */
    private final ReentrantLock snapshotLock = new ReentrantLock(true);
    /**
     * lockSync and unlockSync pick SMRSyncLock or MMRSyncLock from the caller name's prefix; a
     * caller that needs both takes SMR first, matching the 3a/3b order above.
     */
    private final ReentrantLock SMRSyncLock = new ReentrantLock(true);
    private final ReentrantLock MMRSyncLock = new ReentrantLock(true);

    /**
     * Publication name
     */
    private String pubName;
    /*
     * The type of replication specified for a publication:
     * SMR, MMR, etc.
     */
    private String replicationType;

    /**
     * Publication database ID
     */
    private Long pubDBId;

    /**
     * List of publication tables.
     */
    private ArrayList<ITable> tablesList;
    /**
     * Maps each table's getFullName(false, true) name to the table; it is separate from
     * tablesList, so changes made to the list returned by getTablesList do not reach it.
     */
    private final Map<String, ITable> publishedTablesMap = new HashMap<String, ITable>();

    /*
     * Publication Object ID.
     */
    private long id = -1;


    /**
     * The database type tells whether this publication is on EnterpriseDB database or other database type.
     */
    private DATABASE_TYPE databaseType;

    /**
     * Snapshot and ChangeSet exporting group.
     */
    private REPLICATION_GROUP repGroup;

    /**
     * Changeset logging mode: Trigger-based / WAL-based
     */
    private CHANGESET_LOG_MODE changesetLogMode = CHANGESET_LOG_MODE.TRIGGER;

    /*
     * dbId -> List of table filter rule objects
     */
    private Hashtable<Long, ArrayList<TableFilterRule>> filterRuleMap = new Hashtable<Long, ArrayList<TableFilterRule>>();

    /**
     * Publication´s reloading state;
     */
    private boolean reloadState = false;

    /**
     * Whether this publication belongs to the parent node of a BDR replication.
     */
    private boolean parentBDRNode = false;

    /**
     * Last applied LSN.
     */
    private long lastAppliedLSN = 0;

    private long lastAppliedTime;

    public boolean isReloadState() {
        return reloadState;
    }

    public void setReloadState(boolean reloadState) {
        this.reloadState = reloadState;
    }

    public REPLICATION_GROUP getRepGroup() {
        return repGroup;
    }

    public void setRepGroup(REPLICATION_GROUP repGroup) {
        this.repGroup = repGroup;
    }

    public Publication(long id, String pubName, String replicationType, ArrayList<ITable> tablesList, Long pubDBId,
                       DATABASE_TYPE databaseType, REPLICATION_GROUP repGroup, CHANGESET_LOG_MODE changesetLogMode) {


        this.id = id;
        this.pubName = pubName;
        this.replicationType = replicationType;
        this.tablesList = tablesList;
        this.pubDBId = pubDBId;
        this.databaseType = databaseType;
        this.repGroup = repGroup;
        // A null changesetLogMode keeps the TRIGGER default set on the field.
        if (changesetLogMode != null)
            this.changesetLogMode = changesetLogMode;

        // A null tablesList leaves the map empty and the list null, so the methods that loop over
        // tablesList need setTablesList first.
        if (tablesList != null) {
            for (ITable table : tablesList) {
                publishedTablesMap.put(table.getFullName(false, true), table);
            }
        }

    }

    /**
     * Replaces the list and rebuilds the name map from scratch, so tables left out of the new list
     * no longer resolve through getPubTableFromHashMap; the list must not be null.
     */
    public void setTablesList(ArrayList<ITable> tablesList) {
        this.tablesList = tablesList;
        publishedTablesMap.clear();
        for (ITable table : tablesList) {
            publishedTablesMap.put(table.getFullName(false, true), table);
        }
    }

    public void setPubDBId(Long pubDBId) {
        this.pubDBId = pubDBId;
    }

    /**
     * Takes all locks in the documented order; pass the same callingMethodName to unlock so the
     * same sync locks are released.
     */
    public void lock(String callingMethodName) {

        logger.log(Level.CONFIG, "Acquiring locks for Publication {0}...", pubName);

        lockPublication(callingMethodName);
        lockSnapshot(callingMethodName);
        lockSync(callingMethodName);

        logger.log(Level.CONFIG, "Locks acquired for Publication {0}...", pubName);

    }

    /**
     * Releases in the reverse of lock's order, the sync locks first.
     */
    public void unlock(String callingMethodName) {

        logger.log(Level.CONFIG, "Releasing locks for Publication {0}...", pubName);

        unlockSync(callingMethodName);
        unlockSnapshot(callingMethodName);
        unlockPublication(callingMethodName);

        logger.log(Level.CONFIG, "Locks released for Publication {0}...", pubName);

    }

    public void lockPublication(String callingMethodName) {
        Utility.lock(publicationLock, callingMethodName, "publicationLock");
    }

    public void unlockPublication(String callingMethodName) {
        Utility.unLock(publicationLock, callingMethodName, "publicationLock");
    }

    public void lockSnapshot(String callingMethodName) {
        Utility.lock(snapshotLock, callingMethodName, "snapshotLock");
    }

    public void unlockSnapshot(String callingMethodName) {
        Utility.unLock(snapshotLock, callingMethodName, "snapshotLock");
    }

    public void lockSync(String callingMethodName) {

        // Upper-casing makes the prefix test case-insensitive, so "smrSync" and "SMRSync" both
        // select only SMRSyncLock.
        callingMethodName = callingMethodName.toUpperCase();

        if (callingMethodName.startsWith("SMR")) {
            Utility.lock(SMRSyncLock, callingMethodName, "SMR Publication syncLock for " + pubName);
        } else if (callingMethodName.startsWith("MMR")) {
            Utility.lock(MMRSyncLock, callingMethodName, "MMR Publication syncLock for " + pubName);
        } else {
            // Any other caller name takes both sync locks, SMR before MMR, so it blocks SMR and
            // MMR sync work alike.
            Utility.lock(SMRSyncLock, callingMethodName, "SMR Publication syncLock for " + pubName);
            Utility.lock(MMRSyncLock, callingMethodName, "MMR Publication syncLock for " + pubName);
        }
    }

    public void unlockSync(String callingMethodName) {

        // The name must have the same prefix as in the matching lockSync call, or a different set
        // of locks is released than was taken.
        callingMethodName = callingMethodName.toUpperCase();
        if (callingMethodName.startsWith("SMR")) {
            Utility.unLock(SMRSyncLock, callingMethodName, "SMR Publication syncLock for " + pubName);
        } else if (callingMethodName.startsWith("MMR")) {
            Utility.unLock(MMRSyncLock, callingMethodName, "MMR Publication syncLock for " + pubName);
        } else {
            Utility.unLock(SMRSyncLock, callingMethodName, "SMR Publication syncLock for " + pubName);
            Utility.unLock(MMRSyncLock, callingMethodName, "MMR Publication syncLock for " + pubName);
        }
    }

    public String getPubName() {
        return this.pubName;
    }

    public ArrayList<ITable> getTablesList() {
        return this.tablesList;
    }

    /**
     * Looks up by the key form getFullName(false, true) produces; a name in another form, or a
     * table present only in tablesList, yields null.
     */
    public ITable getPubTableFromHashMap(String tableName) {
        return publishedTablesMap.get(tableName);
    }

    public void removeTableFromHashMap(String tableName) {
        publishedTablesMap.remove(tableName);
    }

    public void addTableToHashMap(ITable tbl) {
        publishedTablesMap.put(tbl.getFullName(false, true), tbl);
    }

    public long getId() {
        return this.id;
    }

    public Long getPubDBId() {
        return this.pubDBId;
    }

    @Override
    public boolean equals(Object obj) {

        /*
         * The publication name is the basis to compare two publications.
         */
        if (obj != null && obj instanceof Publication && pubName != null) {
            Publication _pub = (Publication) obj;
            return pubName.equals(_pub.getPubName());
        } else {
            return false;
        }

    }

    @Override
    public int hashCode() {
        // Hashes the name alone, in line with equals; a null name hashes to 0.
        return (pubName != null) ? pubName.hashCode() : 0;
    }

    public String getPubRepType() {
        return replicationType;
    }

    /**
     * @return database type this publication object is belonging to
     */
    public DATABASE_TYPE getDatabaseMode() {
        return databaseType;
    }

    public CHANGESET_LOG_MODE getChangesetLogMode() {
        return this.changesetLogMode;
    }

    public boolean hasWALModeReplication() {
        // True only for WAL; TRIGGER, the default, and any other mode give false.
        return (changesetLogMode == CHANGESET_LOG_MODE.WAL) ? true : false;
    }

    /**
     * Return the table object for a schema object id.
     */
    public ITable getPubTable(long tableID) {

        // Linear scan that returns the first table whose id matches, or null when none does.
        for (ITable table : tablesList) {
            if (table.getTableID() == tableID) {
                return table;
            }
        }

        return null;

    }

    /**
     * Return the table object for a table name.
     */
    public ITable getPubTable(String tableName, boolean nonQuoted) throws RepException {

        // With nonQuoted true this compares against the same key form the name map uses, but it
        // scans the list on every call instead of hashing.
        for (ITable table : tablesList) {
            if (table.getFullName(false, nonQuoted).equals(tableName)) {
                return table;
            }
        }

        return null;

    }

    /**
     * Returns a list of <code>Table</code> objects that are partition tables.
     * If no partition tables found, this could be an empty list
     * @return List
     */
    public List<ITable> getPartitionTables() {
        List<ITable> partitionTables = new ArrayList<ITable>();
        for (ITable table : tablesList) {
            if (table.isPartitionTable()) {
                partitionTables.add(table);
            }
        }
        return partitionTables;
    }

    /**
     * This returns if publication has any partition table or not
     * @return true if partition table exists, else false
     */
    public boolean hasPartitionTable() {
        // Returns as soon as one partition table is found; an empty table list gives false.
        boolean hasPartitionTable = false;
        for (ITable table : tablesList) {
            if (table.isPartitionTable()) {
                hasPartitionTable = true;
                break;
            }
        }
        return hasPartitionTable;
    }

    public String getPubTableFullName(long tableID) {

        // Returns null when no table has this id; getPubTableName below works the same way but
        // returns the table's name instead of its full name.
        ITable table = getPubTable(tableID);

        if (table != null) {
            return table.getFullName();
        } else {
            return null;
        }

    }

    public String getPubTableName(long tableID) {

        ITable table = getPubTable(tableID);

        if (table != null) {
            return table.getName();
        } else {
            return null;
        }

    }

    /**
     * @param publisherOrSubscriptionDBId: the id of the publication database or subscription the rule belongs to.
     * @param tableFilterRule the rule to add, unless one with the same filter id is already present
     */
    public void addFilterRule(long publisherOrSubscriptionDBId, TableFilterRule tableFilterRule) {
        // The first rule for a database id creates its list. Later rules are appended unless one
        // with the same filter id is already there: with filters 1 and 2 stored for database 5,
        // adding filter 2 does nothing and adding filter 3 gives 1, 2, 3.
        if (this.getFilterRuleList(publisherOrSubscriptionDBId) == null) {
            ArrayList<TableFilterRule> ruleList = new ArrayList<TableFilterRule>();
            ruleList.add(tableFilterRule);
            filterRuleMap.put(publisherOrSubscriptionDBId, ruleList);
        } else {
            ArrayList<TableFilterRule> filterRules = filterRuleMap.get(publisherOrSubscriptionDBId);
            for (TableFilterRule filterRule : filterRules) {
                // If both id matched, stop adding here.
                if (filterRule.getFilterID() == tableFilterRule.getFilterID()) {
                    return;
                }
            }
            this.getFilterRuleList(publisherOrSubscriptionDBId).add(tableFilterRule);
        }
    }

    /**
     * Replaces any list stored for dbID outright, without the duplicate check that addFilterRule
     * makes; because filterRuleMap is a Hashtable, a null list throws NullPointerException.
     */
    public void putFilterRuleList(long dbID, ArrayList<TableFilterRule> filterRuleList) {
        filterRuleMap.put(dbID, filterRuleList);
    }

    /**
     * Returns the stored list itself, so a caller's changes affect this publication; null means no
     * rules are stored for that id.
     */
    public ArrayList<TableFilterRule> getFilterRuleList(Long dbID) {
        return filterRuleMap.get(dbID);
    }

    public void removeFilterRuleforPubDB(long pubDBID) {
        filterRuleMap.remove(pubDBID);
    }

    public void clearAll() {
        // Detaches each table's filters before emptying the list, then drops every rule list and
        // the name map; tablesList must be set.
        for (ITable table : tablesList) {
            table.setTableFilters(null);
        }
        tablesList.clear();
        filterRuleMap.clear();
        publishedTablesMap.clear();
        filterRuleMap = null;
        // filterRuleMap is left as a new empty Hashtable, so later addFilterRule calls start from
        // scratch.
        filterRuleMap = new Hashtable<Long, ArrayList<TableFilterRule>>();
    }

    public void removeFilterRuleByFilterID(long filterID) {
        Collection<ArrayList<TableFilterRule>> ruleCollection = filterRuleMap.values();
        // Within each database's list, only the first rule with this filter id is removed before
        // moving on, so lists [1,4] and [4,4] become [1] and [4].
        for (ArrayList<TableFilterRule> filterRuleList : ruleCollection) {
            if (filterRuleList.size() > 0) {
                for (int i = 0; i < filterRuleList.size(); i++) {
                    if (filterRuleList.get(i).getFilterID() == filterID) {
                        filterRuleList.remove(i);
                        break;
                    }

                }
            }
        }
    }

    /**
     * Resets the query headers on all the tables of this publication.
     */
    public void resetTablesQueryHeaders() {
        // The assertion runs only when assertions are enabled; otherwise a null tablesList fails
        // in the loop with NullPointerException.
        assert (tablesList != null) : "Publication tables list is not initialized.";

        for (ITable table : tablesList) {
            table.resetAllQueryHeaders();
        }
    }

    /**
     * Closes the transaction query <code>PreparedStatement</code>s on the tables of this publication.
     */

    public void closeTxQueryPreparedStatements() {
        assert (tablesList != null) : "Publication tables list is not initialized.";

        for (ITable table : tablesList) {
            table.closeTxQueryPreparedStatements();
        }
    }


    public void closeTxQueryPreparedStatements(long targetDBId) {
        assert (tablesList != null) : "Publication tables list is not initialized.";

        // Logged at CONFIG with the name and target id as message parameters, so it appears only
        // when the logger level allows it.
        logger.log(Level.CONFIG, "Closing PreparedStatements associated with Publication {0} and target database/Subscription id {1}...", new String[]{pubName,
                String.valueOf(targetDBId)});

        for (ITable table : tablesList) {
            table.closeTxQueryPreparedStatements(targetDBId);
        }
    }

    /**
     * Clears out all the <code>PreparedStatement</code>s on the tables of this
     * publication.
     */
    public void clearTxQueryPreparedStatements() {
        assert (tablesList != null) : "Publication tables list is not initialized.";

        for (ITable table : tablesList) {
            table.clearTxQueryPreparedStatements();
        }
    }

    /**
     * Clears the <code>PreparedStatement</code> of the tables in the publication for a given targetDbId.
     */
    public void clearTxQueryPreparedStatements(long targetDbId) {
        assert (tablesList != null) : "Publication tables list is not initialized.";

        for (ITable table : tablesList) {
            table.clearTxQueryPreparedStatements(targetDbId);
        }
    }

    public void setParentBDRNode(boolean parentBDRNode) {
        this.parentBDRNode = parentBDRNode;
    }

    public boolean isParentBDRNode() {
        return this.parentBDRNode;
    }

    public long getLastAppliedLSN() {
        return lastAppliedLSN;
    }

    public void setLastAppliedLSN(long lastAppliedLSN) {
        this.lastAppliedLSN = lastAppliedLSN;
    }

    public long getLastAppliedTime() {
        return lastAppliedTime;
    }

    public void setLastAppliedTime(long lastAppliedTime) {
        this.lastAppliedTime = lastAppliedTime;
    }
}
