package com.drararix.replication.backend;

import com.drararix.replication.common.RepException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Date;
import java.util.Properties;

/**
 * This class represents the data related to the statistics for the replication 
 * on a table belonging to a source database. It is a child class of the {@link RepRun RepRun}
 * class and adds some attributes that relate to a table which is being replicated.
 * Instances of this class always occur in the context of a {@link TableRepStat TableRepStat}.
 *
 */
public class TableRepRun extends RepRun {
    /**
     * Bound by save(); the six placeholders map to the listed columns in order.
     */
    static final String PUB_TABLE_REPLOG_INSERT_QUERY = "INSERT INTO @CONTROL_SCHEMAxdb_pub_table_replog(pub_rep_id,table_id,row_count,byte_size_kb,start_rep_sync_id,end_rep_sync_id) VALUES(?,?,?,?,?,?) ";

    /** The property name used for TableRepRun.startRepSyncID. */
    public static final String PROP_START_REP_SYNC_ID = "START_REP_SYNC_ID";
    /** The property name used for TableRepRun.endRepSyncID. */
    public static final String PROP_END_REP_SYNC_ID = "END_REP_SYNC_ID";

    /** The first sync ID replicated as part of this run. */
    private long startRepSyncID;
    /** The last sync ID replicated as part of this run. */
    private long endRepSyncID;

    /** The TableRepStat that this TableRepRun is associated with. */
    private TableRepStat parentTableRepStat;

    /** The clause which is used to fetch only the rows in the shadow table
     *  which need to be replicated in this run. Built lazily and cached. */
    private String filterClause;

    private long pubDBId;

    /**
     * Constructs a TableRepRun for the given TableRepStat.
     */
    public TableRepRun(TableRepStat parentTableRepStat) {
        // Both sync IDs start at 0, so a run whose range is never set filters on "rrep_sync_id =
        // 0".
        this.startRepSyncID = 0;
        this.endRepSyncID = 0;
        this.filterClause = null;
        this.parentTableRepStat = parentTableRepStat;
    }

    /**
     * Constructs a TableRepRun with the Replication Type.
     * @param repType The Replication Type value.
     */
    public TableRepRun(TableRepStat parentTableRepStat, String repType) {
        super(repType);
        this.startRepSyncID = 0;
        this.endRepSyncID = 0;
        this.filterClause = null;
        this.parentTableRepStat = parentTableRepStat;
    }

    /**
     * Constructs a TableRepRun with the Replication Type and start time value set.
     * @param repType The Replication Type value.
     * @param startTime The start time for the Replication Run.
     */
    public TableRepRun(TableRepStat parentTableRepStat, String repType, Date startTime) {
        super(repType, startTime);
        this.startRepSyncID = 0;
        this.endRepSyncID = 0;
        this.filterClause = null;
        this.parentTableRepStat = parentTableRepStat;
    }

    /**
     * Constructs a TableRepRun with the Replication Type, start time and status value set.
     * @param repType The Replication Type value.
     * @param startTime The start time for the Replication Run.
     * @param status The status for the Replication Run.
     */
    public TableRepRun(TableRepStat parentTableRepStat, String repType, Date startTime, String status) {
        super(repType, startTime, status);
        this.startRepSyncID = 0;
        this.endRepSyncID = 0;
        this.filterClause = null;
        this.parentTableRepStat = parentTableRepStat;
    }

    /**
     * Sets the TableRepStat which this TableRepRun is a part of.
     * @param parentTableRepStat The TableRepStat which this TableRepRun is a part of.
     */
    public void setParentTableRepStat(TableRepStat parentTableRepStat) {
        this.parentTableRepStat = parentTableRepStat;
    }

    /**
     * Gets the sync ID from the origin table indicating which synchronisation set 
     * was the first one to be replicated in this table replication run.
     */
    public long getStartRepSyncID() {
        return startRepSyncID;
    }

    /**
     * Sets the sync ID from the origin table indicating which synchronisation set 
     * was the first one to be replicated in this table replication run.
     */
    public void setStartRepSyncID(long startRepSyncID) {
        this.startRepSyncID = startRepSyncID;
    }

    /**
     * Gets the sync ID from the origin table indicating which synchronisation set 
     * would be the last one to be replicated in this table replication run.
     */
    public long getEndRepSyncID() {
        return endRepSyncID;
    }

    /**
     * Sets the sync ID from the origin table indicating which 
     * synchronisation set would be the last one to be replicated in this table replication run.
     */
    public void setEndRepSyncID(long endRepSyncID) {
        this.endRepSyncID = endRepSyncID;
    }

    /**
     * @return The TableRepStat which this TableRepRun is a part of.
     */
    public TableRepStat getParentTableRepStat() {
        return parentTableRepStat;
    }

    /**
     * @return the SQL filter clause which is used to fetch only the shadow table rows 
     *      within the sync ID range of this run.
     */
    public String getFilterClause() {
        // The cached clause is returned from here on, so changing the sync IDs or the user filter
        // after the first call does not change the result.
        if (this.filterClause != null)
            return this.filterClause;

        // Example: start 5 and end 5 give "rrep_sync_id = 5"; start 5 and end 9 give "rrep_sync_id
        // >= 5 AND rrep_sync_id <= 9".
        if (startRepSyncID == endRepSyncID) {
            this.filterClause = "rrep_sync_id = " + startRepSyncID;
        } else {
            this.filterClause = "rrep_sync_id >= " + startRepSyncID + " AND rrep_sync_id <= " + endRepSyncID;
        }

        // Add filter criterion defined by the user as well, if provided.
        String tableFilterClause = parentTableRepStat.getTableFilterClause();
        if (tableFilterClause != null && !tableFilterClause.equals("")) {
            // The user clause is wrapped in parentheses so an OR inside it stays within the sync
            // ID range: "x OR y" becomes "... AND (x OR y)".
            this.filterClause = this.filterClause + " AND (" + tableFilterClause + ")"; 
        }

        return this.filterClause;
    }

    /**
     * @return the SQL SELECT statement which will be used to select the rows of this run from 
     *      the shadow table of this table.
     */
    public String getRepRunSyncSelectSQL() throws RepException {
        // Checked here because getFilterClause() and the column and table lookups all dereference
        // the parent without a check.
        if (parentTableRepStat == null)
            throw new RepException("This TableRepRun is not associated with a TableRepStat object.");

        StringBuffer selectQuery = new StringBuffer();

        // Example: columns "id,name", shadow table s and range 5 to 9 give "SELECT
        // RREP_OPERATION_TYPE,id,name FROM s WHERE rrep_sync_id >= 5 AND rrep_sync_id <= 9 ORDER
        // BY rrep_sync_id".
        selectQuery.append("SELECT ").append(parentTableRepStat.getShadowTableColumns()).append(" FROM ")
            .append(parentTableRepStat.getShadowTableName()).append(" WHERE ")
            .append(getFilterClause()).append(" ORDER BY ").append("rrep_sync_id");

        return selectQuery.toString();
    }

    /**
     * @return the SQL SELECT statement which will be used to select all the rows from the table.
     * @throws RepException
     */
    public String getRepRunSnapshotSelectSQL() throws RepException {
        if (parentTableRepStat == null)
            throw new RepException("This TableRepRun is not associated with a TableRepStat object.");

        StringBuffer selectQuery = new StringBuffer();

        // Unlike the sync query, this reads the base table with no WHERE clause, so neither the
        // sync ID range nor the user filter applies.
        selectQuery.append("SELECT ").append(parentTableRepStat.getTableColumns()).append(" FROM ")
            .append(parentTableRepStat.getTableName());

        return selectQuery.toString();
    }


    /**
     * Loads the statistics for this table replication run in a {@link Properties Properties}
     * object. Besides the statistics of the run itself, this method loads the table name,
     * table columns and the start and end sync IDs.
     * @param prop The properties list in which the statistics have to be loaded.
     * @throws RepException If {@code prop} is null.
     */
    @Override
    public void loadStatsInProp(Properties prop) throws RepException {
        if (prop == null)
            throw new RepException("The input parameter is null.");
        super.loadStatsInProp(prop);
        // Properties rejects null values, so the parent's table name and columns must be set
        // before this is called, or a NullPointerException is thrown.
        prop.setProperty(TableRepStat.PROP_TABLE_NAME, parentTableRepStat.getTableName());
        prop.setProperty(TableRepStat.PROP_TABLE_COLUMNS, parentTableRepStat.getTableColumns());
        prop.setProperty(PROP_START_REP_SYNC_ID, String.valueOf(startRepSyncID));
        prop.setProperty(PROP_END_REP_SYNC_ID, String.valueOf(endRepSyncID));
    }

    /**
     * Saves the TableRepRun data using the given insert statement.
     */
    void save (long pubRepID, Connection conn, PreparedStatement ps) throws SQLException {
        // Parameter positions follow the column order of PUB_TABLE_REPLOG_INSERT_QUERY. The
        // statement is neither closed nor committed here; the caller owns it and the transaction.
        ps.setLong(1, pubRepID);
        ps.setLong(2, parentTableRepStat.getTableID());
        ps.setLong(3, rowCount);
        ps.setLong(4, bytesSizeKB);
        ps.setLong(5, startRepSyncID);
        ps.setLong(6, endRepSyncID);

        ps.executeUpdate();
    }

    public void setPubDBId(long pubDBId) {
        this.pubDBId = pubDBId;
    }

    public long getPubDBId() {
        return this.pubDBId;
    }

    @Override
    public boolean equals(Object o) {
        // Runs are equal when their parents share a table ID, whatever their sync range or status.
        // Both runs need a parent, or this throws NullPointerException. hashCode uses the same ID
        // to stay consistent with this.
        if (!(o instanceof TableRepRun))
            return false;
        else
            return (((TableRepRun) o).getParentTableRepStat().getTableID() == this.getParentTableRepStat().getTableID());
    }

    @Override
    public int hashCode() {
        return Long.valueOf(this.getParentTableRepStat().getTableID()).hashCode();
    }
}
