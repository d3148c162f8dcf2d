package com.drararix.replication.backend.dao.publisher;
import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.backend.Utility;
import com.drararix.replication.backend.dao.connection.ConnectionManager;
import com.drararix.replication.backend.metadata.ITable;
import com.drararix.replication.backend.metadata.Table;
import com.drararix.replication.common.RepException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Shared publisher logic. The database type defaults to Oracle, and the MDN database id and type
 * are cached per instance once found.
 */
public abstract class PublisherDAO implements IPublisher {

    private static final Logger logger = Logger.getLogger(PublisherDAO.class.getName());
    /* Default Oracle Database*/
    protected RepConstants.DATABASE_TYPE publicationDBType = RepConstants.DATABASE_TYPE.ORACLE;
    /* Default Oracle DB Control Schema */
    protected String pubDBCtrlSchemaQualifier = "";
    /*Cached MDN DB ID*/
    protected long mdnDBId = -1;
    /*Cache MDN DB type*/
    protected int mdnDBType = -1;

    protected boolean isTriggerDisabled(Connection dbConn, String triggerName, String schema) throws SQLException,
            RepException {
        throw new UnsupportedOperationException("This method is not supported yet.");
    }

    /**
     * Builds a condition that is true when any primary key column differs between its old and new value.
     */
    protected String getPKChangeCheckCondition(String[] primaryCol, String colOldValuePrefix, String colNewValuePrefix) {
        // For example, {"id", "code"} with prefixes ":OLD." and ":NEW." gives ":OLD.id <> :NEW.id
        // OR :OLD.code <> :NEW.code". An empty array gives an empty string.
        StringBuilder pkChangeCheckCondition = new StringBuilder();
        for (int i = 0; i < primaryCol.length; i++) {
            if (i > 0) {
                pkChangeCheckCondition.append(" OR ");
            }
            pkChangeCheckCondition.append(colOldValuePrefix);
            pkChangeCheckCondition.append(primaryCol[i]);
            pkChangeCheckCondition.append(" <> ");
            pkChangeCheckCondition.append(colNewValuePrefix);
            pkChangeCheckCondition.append(primaryCol[i]);
        }
        return pkChangeCheckCondition.toString();
    }

    protected String getSequenceNextValConstruct(String sequenceName) {
        // For example, "rrep_seq" gives "rrep_seq.NEXTVAL".
        return sequenceName + ".NEXTVAL";
    }

    protected String getSequenceCurrValConstruct(String sequenceName) {
        return sequenceName + ".CURRVAL";
    }

    protected abstract String getColumnNameSequence(final String[] primaryKeys, final String checkSum,
                                                    final ITable table, final boolean insertTable);

    /**
     * For SMR, the ids are sub_server_id and sub_id of a subscription. For every other group they
     * are read as pub_db_id and pub_id of the MMR group table. Returns null when no row matches.
     */
    public static String getPubSubInitialSnapshotStatus(Long subServerId,
                                                        Long subId, RepConstants.REPLICATION_GROUP repGroup) throws RepException {
        // Each call opens its own control DB connection and closes it before returning.
        try (Connection connection = ConnectionManager.getInstance().getControlDBConnection().getConnection();) {
            String schemaQualifier = PublisherUtil.getPubDBSchemaQualifier(connection);
            StringBuilder query = new StringBuilder();
            if (repGroup == RepConstants.REPLICATION_GROUP.SMR) {
                query.append(" SELECT ").append("has_initial_snapshot")
                        .append(" FROM ").append(schemaQualifier)
                        .append("xdb_publication_subscriptions")
                        .append(" WHERE ").append("sub_server_id")
                        .append("=").append(subServerId).append(" AND ")
                        .append("sub_id")
                        .append("=").append(subId);
            } else {
                query.append(" SELECT ").append("has_initial_snapshot")
                        .append(" FROM ").append(schemaQualifier)
                        .append("xdb_mmr_pub_group")
                        .append(" WHERE ").append("pub_db_id")
                        .append("=").append(subServerId).append(" AND ")
                        .append("pub_id")
                        .append("=").append(subId);
            }
            try (PreparedStatement ps = connection.prepareStatement(query.toString())) {
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        return rs.getString(1);
                    }
                    return null;
                }
            }
        } catch (SQLException sqle) {
            // A missing table means no snapshot status is recorded yet
            if ((sqle.getSQLState() != null
                    && sqle.getSQLState().equalsIgnoreCase("00201"))
                    || sqle.getErrorCode() == 942) {
                return null;
            }
            throw new RepException(sqle);
        }
    }

    /**
     * Create table specific trigger
     *
     * @param tableName         : Name of the table on which the trigger is to be created.
     * @param triggerName       : Name of the trigger which is to be created.
     * @param triggerBody       : DML to be applied at time of trigger creation.
     * @param disableTrigger    : Whether the table specific trigger is to be disabled or not
     * @param conn              : A valid db connection
     * @param acquireExclusiveLock  :Whether table lock to be acquired.
     *
     * @return true if the trigger is created successfully, else false.
     *
     * @throws SQLException
     */
    protected boolean createTableLogTrigger(String tableName, String triggerName, String triggerBody,
                                            boolean disableTrigger, Connection conn, boolean acquireExclusiveLock) throws SQLException {
        CallableStatement cstTableLogTrigger = null;
        // Return value at index 1, then five inputs at indexes 2 to 6: table, trigger, body,
        // disable flag and lock flag.
        String queryTxSet = "{? = call " + publicationDBType.getPubDBCtrlSchemaQualifier()
                + publicationDBType.getPubDBCtrlPackageQualifier() + "CreateTableLogTrigger(?, ?, ?, ?,?)}";

        try {
            cstTableLogTrigger = conn.prepareCall(queryTxSet);
            if (publicationDBType == RepConstants.DATABASE_TYPE.ORACLE) {
                // The 120-second timeout is set only for Oracle. Other databases keep the driver
                // default.
                cstTableLogTrigger.setQueryTimeout(120);
            }
            cstTableLogTrigger.registerOutParameter(1, Types.INTEGER);
            cstTableLogTrigger.setString(2, tableName);
            cstTableLogTrigger.setString(3, triggerName);
            cstTableLogTrigger.setString(4, triggerBody);

            if (disableTrigger) {
                cstTableLogTrigger.setString(5, "Y");
            } else {
                cstTableLogTrigger.setString(5, "N");
            }
            if (acquireExclusiveLock) {
                cstTableLogTrigger.setString(6, "Y");
            } else {
                cstTableLogTrigger.setString(6, "N");
            }
            cstTableLogTrigger.executeUpdate();
            int status = cstTableLogTrigger.getInt(1);
            // A negative status from the procedure means the trigger was not created.
            return status >= 0;
        } catch (Exception e) {
            String message = e.getMessage();
            // The driver message is cut just before its "Where: SQL statement" context, also
            // dropping the one character before it. For example, "ERROR: bad name\nWhere: SQL
            // statement ..." becomes "ERROR: bad name". If the marker is at index 0 or 1, the
            // message is kept whole.
            if (message.contains("Where: SQL statement")) {
                int i = message.indexOf("Where: SQL statement");
                if (i > 1) {
                    message = message.substring(0, i  - 1);
                }
            }
            // Any exception, not only an SQLException, is rethrown as a plain SQLException that
            // carries only the trimmed message.
            throw new SQLException(message);
        } finally {
            if (cstTableLogTrigger != null) {
                cstTableLogTrigger.close();
            }
        }
    }

    private long getMDNDBId() throws RepException {
        // -1 means not yet loaded. A found id is cached for the life of this object. When no MDN
        // row exists, -1 is returned without caching, so the query runs again on the next call.
        if (mdnDBId != -1) {
            return mdnDBId;
        }
        try {
            String pubControlSchema = ConnectionManager.getInstance().getCtrlDBType().getPubDBCtrlSchemaQualifier();
            StringBuilder query = new StringBuilder();
            query.append("SELECT ").append("pub_db_id").append(" FROM ")
                    .append(pubControlSchema).append("xdb_pub_database").append(" WHERE ")
                    .append("is_mdn").append(" = '1'");
            try (Connection conn = ConnectionManager.getInstance().getControlDBConnection().getConnection();) {
                try (Statement stmt = conn.createStatement();
                     ResultSet rs = stmt.executeQuery(query.toString());) {
                    if (rs.next()) {
                        return mdnDBId = rs.getLong(1);
                    }
                }
                return -1;
            }
        } catch (SQLException ex) {
            throw new RepException(ex);
        }
    }

    private int getMDNDBMode() throws RepException {
        // Same caching rule as getMDNDBId: only a found db_type is kept, and -1 means none was
        // found.
        if (mdnDBType != -1) {
            return mdnDBType;
        }
        try {
            String pubControlSchema = ConnectionManager.getInstance().getCtrlDBType().getPubDBCtrlSchemaQualifier();
            StringBuilder query = new StringBuilder();
            query.append("SELECT ").append("db_type").append(" FROM ")
                    .append(pubControlSchema).append("xdb_pub_database").append(" WHERE ")
                    .append("is_mdn").append(" = '1'");
            try (Connection conn = ConnectionManager.getInstance().getControlDBConnection().getConnection();) {
                try (Statement stmt = conn.createStatement();
                     ResultSet rs = stmt.executeQuery(query.toString());) {
                    if (rs.next()) {
                        return mdnDBType = rs.getInt(1);
                    }
                }
                return -1;
            }
        } catch (SQLException ex) {
            throw new RepException(ex);
        }
    }

    /**
     * Save the publication data
     *
     * @param ctrlDBConn
     * @param pubName
     * @param replicationType
     * @param pubRepTables
     * @param pubDBId
     * @param repGroup
     * @param pubID
     * @return the publication id
     * @throws RepException
     */
    private long savePublicationData(final Connection ctrlDBConn, final String pubName, final String replicationType,
                                     final ArrayList<ITable> pubRepTables, final long pubDBId, RepConstants.REPLICATION_GROUP repGroup, long pubID) throws RepException {
        boolean isMMR = repGroup == RepConstants.REPLICATION_GROUP.MMR;
        try {
            final String pubControlSchema = ConnectionManager.getInstance().getCtrlDBType().getPubDBCtrlSchemaQualifier();
            final StringBuilder insertQuery = new StringBuilder();
            insertQuery.append("INSERT INTO ").append(pubControlSchema).append("xdb_publications").append("(")
                    .append("pub_id").append(",")
                    .append("pub_name").append(",")
                    .append("pub_db_id").append(",")
                    .append("rep_type")
                    .append(") VALUES(?,?,?,?)");

            try (PreparedStatement stmt = ctrlDBConn.prepareStatement(insertQuery.toString())) {
                stmt.setLong(1, pubID);
                stmt.setString(2, pubName);
                stmt.setLong(3, pubDBId);
                stmt.setString(4, replicationType);
                stmt.executeUpdate();
            }

            if (isMMR) {
                insertQuery.setLength(0);
                insertQuery.append("INSERT INTO ").append(pubControlSchema)
                        .append("xdb_mmr_pub_group").append(" VALUES ")
                        .append("(?,?,?,?)");
                try (PreparedStatement stmtMMRGroup = ctrlDBConn.prepareStatement(insertQuery.toString())) {

                    stmtMMRGroup.setLong(1, pubID);
                    stmtMMRGroup.setLong(2, pubDBId);
                    // Both the second and third columns of the group row are set to the publishing
                    // database id.
                    stmtMMRGroup.setLong(3, pubDBId);
                    // getMDNDBId uses its own control DB connection, not ctrlDBConn. If no MDN is
                    // recorded it returns -1, so the flag becomes "N".
                    stmtMMRGroup.setString(4, getMDNDBId() == pubDBId ? "Y" : "N");
                    stmtMMRGroup.executeUpdate();
                }
            }
            if (isMMR) {
                final boolean flagPersistConflictResolution = saveMMRResolutionOptions(ctrlDBConn, pubID, pubRepTables);
                // A failure to save conflict options is only logged. The publication row stays and
                // the method still returns pubID.
                if (!flagPersistConflictResolution) {
                    logger.log(Level.SEVERE, "The conflict options could not be saved for publication ''{0}''", pubName);
                }
            }
            saveTableFilters(ctrlDBConn, pubID, pubDBId, pubRepTables);
            return pubID;
        } catch (SQLException ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
            throw new RepException("publisher.save_publication_error", new Object[]{pubName, ex.getMessage()});
        }
    }

    /**
     * Enabling Triggers for all tables of a publication.
     *
     * @param schemaName    :Name of the schema to which table belongs.
     * @param tableList     :List of tables for which trigger is to be enabled.
     * @param enableTrigger :Whether table specific trigger is to be enabled or not
     * @return              :true is operation is successful
     * @throws java.sql.SQLException
     */
    protected boolean enableTableTriggers(String schemaName, ArrayList tableList, Connection conn,
                                          boolean enableTrigger, RepConstants.REPLICATION_GROUP repGroup) throws SQLException {

        // Stops at the first table whose procedure call reports failure. Tables handled before it
        // keep their new trigger state. Every element must be an ITable.
        for (final Iterator it = tableList.iterator(); it.hasNext();) {
            ITable table = (ITable) it.next();
            // Quotes are removed from the schema name once and the result is shared by all tables
            // in the list.
            if (!enableTableTriggers(Utility.removeEnclosingQuotes(schemaName), table.getName(true), table.isSchemaNameCaseSensitive(),
                    table.isCaseSensitive(), conn, enableTrigger, repGroup, table.getParentPublication().isParentBDRNode())) {
                return false;
            }
        }
        return true;
    }


    protected boolean enableTableTriggers(String schemaName, String tableName, boolean schemaCaseSensitive,
                                          boolean tableCaseSensitive, Connection conn, boolean enableTrigger, RepConstants.REPLICATION_GROUP repGroup, boolean isBDRNode) throws SQLException {
        RepConstants.DATABASE_TYPE targetDBType = RepConstants.DATABASE_TYPE.getDatabaseType(conn);
        CallableStatement cstTableEnableTrigger = null;
        boolean isMMR = repGroup == RepConstants.REPLICATION_GROUP.MMR;
        boolean isEDB_PG = (targetDBType == RepConstants.DATABASE_TYPE.ENTERPRISEDB
                || targetDBType == RepConstants.DATABASE_TYPE.ENTERPRISEDB_PGMODE
                || targetDBType == RepConstants.DATABASE_TYPE.POSTGRESQL);
        // The procedure and its parameter count follow the database type detected on conn, not
        // publicationDBType. PG-family targets take one extra argument.
        String queryTxSet = "{? = call " + targetDBType.getPubDBCtrlSchemaQualifier()
                + targetDBType.getPubDBCtrlPackageQualifier()
                + (isEDB_PG ? "EnableTableTriggers(?, ?, ?, ?, ?)}" : "EnableTableTriggers(?, ?, ?, ?)}");

        try {
            cstTableEnableTrigger = conn.prepareCall(queryTxSet);
            if (targetDBType == RepConstants.DATABASE_TYPE.ORACLE) {
                cstTableEnableTrigger.setQueryTimeout(120);
            }
            cstTableEnableTrigger.registerOutParameter(1, Types.INTEGER);
            cstTableEnableTrigger.setString(2, schemaName);
            cstTableEnableTrigger.setString(3, tableName);
            // Case flags: "B" means schema and table are both case sensitive, "S" means schema
            // only, "Y" means table only, "N" means neither.
            if (schemaCaseSensitive && tableCaseSensitive) {
                cstTableEnableTrigger.setString(4, "B");
            } else if (schemaCaseSensitive) {
                cstTableEnableTrigger.setString(4, "S");
            } else if (tableCaseSensitive) {
                cstTableEnableTrigger.setString(4, "Y");
            } else {
                cstTableEnableTrigger.setString(4, "N");
            }

            if (enableTrigger) {
                cstTableEnableTrigger.setString(5, "Y");
            } else {
                cstTableEnableTrigger.setString(5, "N");
            }
            if(isEDB_PG) {
                // Only the PG-family call takes this sixth parameter. A BDR node always sends the
                // SMR_PGD code, whatever repGroup is.
                cstTableEnableTrigger.setString(6, isBDRNode? RepConstants.REPLICATION_GROUP.SMR_PGD.getChar(): repGroup.getChar());
            }
            cstTableEnableTrigger.executeUpdate();
            int status = cstTableEnableTrigger.getInt(1);
            return status >= 0;
        } finally {
            if (cstTableEnableTrigger != null) {
                cstTableEnableTrigger.close();
            }
        }
    }

    /**
     * Update publication data in publisher db.
     *
     * @param addLock           :Whether pub id should be added to lock table.
     * @param pubID             :Id of the current pub
     * @param pubdbID           :Id of pub db to which current pub belongs.
     * @param pubName           :Name of the current pub
     * @param replicationType   :Type of current replication
     * @param pubRepTables      :List of tables that belong to current pub
     * @param pubDBConn         :A valid connection to pub DB
     * @param repGroup          :Replication type
     * @throws RepException
     */
    private void updatePublicationData(boolean addLock, long pubID, long pubdbID, final String pubName, final String replicationType,
                                       final ArrayList<ITable> pubRepTables, Connection pubDBConn, final RepConstants.REPLICATION_GROUP repGroup) throws RepException {

        try {
            final StringBuilder rrepTableInsertQuery = new StringBuilder();
            if (addLock) {
                /*
                 * Record the pub id in the lock table before the publication tables are registered.
                 */
                insertPubIdIntoRREPLock(pubID, pubDBConn);
            }
            rrepTableInsertQuery.append("INSERT INTO ").append(pubDBCtrlSchemaQualifier).append("rrep_tables").append(
                    " (table_id, schema_name, table_name, shadow_table_name, table_type) VALUES (?,?,?,?,?)");

            /*
             * Filter clause is inserted as empty string.
             */
            final StringBuilder rrepPubTablesInsertQuery = new StringBuilder();
            rrepPubTablesInsertQuery.append("INSERT INTO ").append(pubDBCtrlSchemaQualifier)
                    .append("rrep_publication_tables").append(
                            " (pub_id, table_id, filter_clause, rep_type) VALUES (?,?,?,?)");

            try (PreparedStatement psRepTable = pubDBConn.prepareStatement(rrepTableInsertQuery.toString());
                 PreparedStatement psPubTable = pubDBConn.prepareStatement(rrepPubTablesInsertQuery.toString());) {

                String tableType = "T";
                for (final ITable table : pubRepTables) {
                    psRepTable.setLong(1, table.getTableID());
                    psRepTable.setString(2, table.getSchemaName());
                    psRepTable.setString(3, table.getName());
                    // The shadow table name is stored only when replicationType is "T". Otherwise
                    // the fixed placeholder "do_not_exist" is stored.
                    psRepTable.setString(4, replicationType.equals("T") ? table.getShadowTableName() : "do_not_exist");
                    if (table.getTableType() == Table.TABLE_TYPE.VIEW) {
                        tableType = "V";
                    } else {
                        tableType = "T";
                    }

                    psRepTable.setString(5, tableType);
                    psRepTable.executeUpdate();

                    psPubTable.setLong(1, pubID);
                    psPubTable.setLong(2, table.getTableID());
                    // The filter clause is always an empty string here, never null.
                    psPubTable.setString(3, "");
                    psPubTable.setString(4, replicationType);
                    psPubTable.executeUpdate();
                }
            }
            if (addLock) {
                Properties prop = new Properties();
                // Stays 0 if the sequence cannot be read. The failure is only logged, so the
                // property is still saved, as "0".
                long rrepTxSeqCurrValue = 0;
                try {
                    String txSequenceName = getPublicationTxSequence(pubDBConn, repGroup, pubID);
                    if (publicationDBType == RepConstants.DATABASE_TYPE.SQLSERVER) {
                        rrepTxSeqCurrValue = PublisherUtil.getNextSequenceIDSQLServer(pubDBConn, txSequenceName, null);
                    } else {
                        rrepTxSeqCurrValue = getSequenceNextVal(pubDBConn, txSequenceName);
                    }

                } catch (SQLException sqle) {
                    logger.log(Level.WARNING, "Error loading sequence value. Reason: {0}", sqle.getMessage());
                }
                // For example, pubID 7 gives the keys "7_txset_max_sync_id" and
                // "7_slot_last_ack_lsn".
                prop.put(pubID + "_" + "txset_max_sync_id", String.valueOf(rrepTxSeqCurrValue));
                prop.put(pubID + "_" + "slot_last_ack_lsn", "0");
                savePubDBProperties(prop, pubDBConn);
            }
        } catch (SQLException ex) {
            // Rolls back what this connection inserted in the current transaction, including the
            // lock row. A rollback failure is ignored so that the original error is the one
            // reported.
            try {
                if (pubDBConn != null) {
                    pubDBConn.rollback();
                }
            } catch (SQLException e) { }
            logger.log(Level.SEVERE, ex.getMessage(), ex);
            throw new RepException("publisher.save_publication_error", new Object[]{pubName, ex.getMessage()});
        }
    }

    /**
     * Add pub id in lock table in publication db.
     *
     * @param pubID             : Pub id which goes to initial sync mode
     * @param pubName           : Name of the pub
     * @param pubDBConn         : Pub DB Conn
     * @throws RepException     : On error
     */
    private void insertPubIdIntoRREPLock(long pubID, String pubName, Connection pubDBConn) throws RepException {
        try {
            insertPubIdIntoRREPLock(pubID, pubDBConn);
        } catch (SQLException ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
            try {
                pubDBConn.rollback();
            } catch (SQLException e) {
                logger.log(Level.FINE, e.getMessage());
            }
            throw new RepException("publisher.save_publication_lock_error", new Object[]{pubName, ex.getMessage()});
        }
    }

    private void insertPubIdIntoRREPLock(final long pubID, Connection pubDBConn) throws SQLException {
        StringBuilder rrepTableInsertQuery = new StringBuilder();
        // There is no column list, so the single value goes into the first column of rrep_lock.
        rrepTableInsertQuery.append(String.format("INSERT INTO %srrep_lock VALUES(?)", pubDBCtrlSchemaQualifier));

        try (PreparedStatement psRepTable = pubDBConn.prepareStatement(rrepTableInsertQuery.toString());) {
            psRepTable.setLong(1, pubID);
            psRepTable.executeUpdate();
        }
    }

    /*
     Get the column detailed related to partition key
     */
    private Collection<String> loadTablePartitionKeys(Connection connection, String schemaName, String tableName) throws SQLException {
        // Stays null until the first row arrives.
        Collection<String> partitionKeys = null;
        String schema = schemaName;
        // Enclosing quotes are stripped from the schema only outside the PG family. The table name
        // is always stripped.
        if (!publicationDBType.isPGFamily()) {
            schema = Utility.removeEnclosingQuotes(schema);
            logger.log(Level.FINE, "[loadTablePartitionKeys] schema: {0}", schema);
        }
        String table = Utility.removeEnclosingQuotes(tableName);

        try (PreparedStatement ps = createTablePartitionKeyColumnDetailStatement(connection, schema, table);
             ResultSet rs = ps.executeQuery();) {
            while (rs.next()) {
                if (partitionKeys == null) {
                    partitionKeys = new ArrayList<>();
                }
                String partColName = rs.getString("COLUMN_NAME");
                // Case-sensitive column names are quoted again so they can be used as-is in SQL.
                if (PublisherUtil.isIdentifierCaseSensitive(partColName, publicationDBType)) {
                    partColName = "\"" + partColName + "\"";
                }
                partitionKeys.add(partColName);
            }
        }
        // With no partition key rows, the shared immutable empty list is returned, so callers must
        // not add to it.
        return partitionKeys == null ? Collections.EMPTY_LIST : partitionKeys;
    }

}
