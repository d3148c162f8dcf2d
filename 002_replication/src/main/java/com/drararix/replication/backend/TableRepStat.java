package com.drararix.replication.backend;

import com.drararix.replication.backend.metadata.ITable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This class represents a table belonging to a source database. It maintains metadata about 
 * the table which is needed to do the replication for this source table.
 * We maintain a list of previous Table Replication 
 * run in TableRepRun Instance.
 */
public class TableRepStat {
    
    /** The property name used for TableRepStat.tableName. */
    public static final String PROP_TABLE_NAME = "TABLE_NAME";
    /** The property name used for TableRepStat.tableColumns. */
    public static final String PROP_TABLE_COLUMNS = "TABLE_COLUMNS";

    /** The size of last run data list. */
    public static final int REP_RUN_LIST_THRESHOLD = 20;
    
    /** Internal database assigned ID of the table */
    private long tableID;

    /** Table name that this Instance represents. */
    private String tableName;

    /** The name of shadow table corresponding to this table. */
    private String shadowTableName;

    /** Columns that are a part of the table which should be replicated. */
    private String tableColumns;

    /** The list of the most recent replication runs belonging to this table. */
    private final List<TableRepRun> listTableRepRun = Collections.synchronizedList(new ArrayList<TableRepRun>());

    /** The ITable object of this table */
    private ITable repTable;

    /**
     * Constructs an empty TableRepStat object.
     */
    public TableRepStat() {
    }

    /**
     * Constructs a TableRepStat with the table ID, name, shadow table name and ITable object.
     */
    public TableRepStat(long tableID, String tableName, String shadowTableName, ITable repTable) {
        this.tableID = tableID;
        this.tableName = tableName;
        this.shadowTableName = shadowTableName;
        this.repTable = repTable;
    }

    public String getTableName() {
        return tableName;
    }

    public String getShadowTableName() {
        return shadowTableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public void setShadowTableName(String shadowTableName) {
        this.shadowTableName = shadowTableName;
    }

    /**
     * @return the columns that are a part of the table.
     */
    public String getTableColumns() {
        return tableColumns;
    }

    /**
     * @return the columns that are a part of the table in an array.
     */
    public String[] getTableColumnsArray() {
        // split does not trim: "id, name" gives "id" and " name". An empty string gives one empty
        // element.
        if (this.tableColumns != null)
            return tableColumns.split(",");

        return null;
    }

    /**
     * @return the columns of the shadow table in the form of a comma separated string.
     * The operation type column will be prefixed to the list of table columns.
     */
    public String getShadowTableColumns() {
        // Example: "id,name" becomes "RREP_OPERATION_TYPE,id,name", so table column i sits at
        // index i+1 of the shadow array.
        if (this.tableColumns != null)
            return "RREP_OPERATION_TYPE," + this.tableColumns;

        return null;
    }

    /**
     * @return the columns of the shadow table in the form of an array.
     * The operation type column will be prefixed to the list of table columns.
     */
    public String[] getShadowTableColumnsArray() {
        String shadowTableColumns = getShadowTableColumns();
        if (shadowTableColumns != null)
            return shadowTableColumns.split(",");

        return null;
    }

    public void setTableColumns(String tableColumns) {
        this.tableColumns = tableColumns;
    }

    public long getTableID() {
        return tableID;
    }

    public void setTableID(long tableID) {
        this.tableID = tableID;
    }
    /**
     * @return the ITable object of the table.
     */
    public ITable getRepTable() {
        return this.repTable;
    }

    /**
     * Adds a new TableRepRun for this table to the head of the list. 
     * The size of the list is maintained at maximum of REP_RUN_LIST_THRESHOLD entries.
     * @param tableRepRun The new TableRepRun instance.
     */
    public void addTableRepRun(TableRepRun tableRepRun) {
        addTableRepRun(tableRepRun, 0);
    }

    /**
     * Adds a new TableRepRun at the particular index. 
     * The size of the list is maintained at maximum of REP_RUN_LIST_THRESHOLD entries.
     * @param tableRepRun The new TableRepRun instance.
     * @param index The index where the TableRepRun instance will be added.
     */
    public void addTableRepRun(TableRepRun tableRepRun, int index) {
        // The parent is set before insertion, so every run added here has one.
        tableRepRun.setParentTableRepStat(this);

        // An index past the current size throws IndexOutOfBoundsException.
        listTableRepRun.add(index, tableRepRun);

        // The size check and the removal share one lock, so they happen together. Only the entry
        // at index 20 is dropped, which is the oldest when adding at the head: 20 runs plus one
        // new gives 21, then back to 20. Adding at index 20 drops the new run itself.
        synchronized (listTableRepRun) {
            if (listTableRepRun.size() > REP_RUN_LIST_THRESHOLD)
                listTableRepRun.remove(REP_RUN_LIST_THRESHOLD);
        }
    }

    /**
     * Retrieves the table replication run instance.
     * @param index the array index on the list
     * @return the table replication run instance
     */
    public TableRepRun getTableRepRun(int index) {
        return listTableRepRun.get(index);
    }

    /**
     * Removes the table replication run instance 
     * @param index the array index to remove
     */
    public void removeTableRepRun(int index) {
        listTableRepRun.remove(index);
    }

    /**
     * Retrieves the list of table replication runs.
     * @return the list of table replication runs.
     */
    public List<TableRepRun> getTableRepRunList() {
            // This is the live synchronized list. Iteration must hold its lock, and adds made
            // through it skip the size limit and the parent assignment.
            return listTableRepRun;
    }

    /**
     * @return the filter SQL clause which has been defined by the user on
     * the table.
     */
    public final String getTableFilterClause() {
        // Needs repTable. The no-argument constructor leaves it null and this class has no setter
        // for it, so the call then throws NullPointerException.
        return repTable.getFilterClause();
    }
}
