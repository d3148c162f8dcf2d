package com.drararix.replication.backend.dao.publisher;

import com.drararix.replication.backend.RemotePublisherServerImpl;
import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.backend.Utility;
import com.drararix.replication.backend.dao.connection.ConnectionManager;
import com.drararix.replication.backend.dao.connection.RREPConnection;
import com.drararix.replication.backend.metadata.Column;
import com.drararix.replication.backend.metadata.ITable;
import com.drararix.replication.backend.wal.WALDataController;
import com.drararix.replication.common.RepException;
import com.drararix.replication.common.SubInfo;
import com.drararix.replication.nodes.PublicationNode;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base for publisher DAOs. publicationNodeMap is static and shared across all instances, while
 * useCache, the custom mapping map and the database type are per instance.
 */
public abstract class PublisherDAO implements IPublisher {

    private static final Logger logger;
    /*
     * Memory cache for publication node by pub_id and pub_db_id Cache is invalidated when an add,
     * drop or modify table is done
     */
    protected static Map<Long, Map<Long/* publication db id */, PublicationNode/* publication node */>> publicationNodeMap = new ConcurrentHashMap<Long, Map<Long, PublicationNode>>();
    
    private Boolean useCache = true;
    /*
     * Map to maintain the user-defined mapping of the user expressions to a particular mapping pair
     * such as <pub_id,sub_id> or <pub_db_id,sub_db_id>
     */
    protected Map<Long, String> subIdToCustomColMapExpression = null;
    
    /**
     * Defaults to ORACLE. ENTERPRISEDB case folding in the partition walks and the script folder
     * in createForeignKeysInControlSchema both depend on it.
     */
    protected RepConstants.DATABASE_TYPE publicationDBType = RepConstants.DATABASE_TYPE.ORACLE;

    /**
     * Verify whether the passed table is a child partition table for PPAS 9.4,9.5,9.6
     * <p>
     * This method looks the passed table up in the edb_partition catalog joined with pg_class and
     * pg_namespace.
     *
     * @param conn the connection object
     * @param schemaName owning schema of the table to be verified.
     * @param tableName name of the table to be verified.
     * @return true if the passed table is a child partition table otherwise false.
     * @throws SQLException if a database access error occurs. (PostgreSQL)
     */
    private boolean isChildPartitionTablePPAS94To96(Connection conn, String schemaName,
            String tableName)
                throws SQLException {
        // this method to check partition table for PPAS94/95/96
        final String sql = "SELECT c.relname from edb_partition p, pg_class c, pg_namespace s "
                + "WHERE p.partrelid=c.oid AND c.relnamespace = s.oid AND " + "c.relname = ? AND s.nspname = ?";

        // Any matching row means the table is listed in edb_partition as a partition. No row means
        // false.
        boolean isChildPartitionTable = false;
        try (PreparedStatement connStmt = conn.prepareStatement(sql)) {
            connStmt.setString(1, tableName);
            connStmt.setString(2, schemaName);
            try (ResultSet rs = connStmt.executeQuery()) {
                if (rs.next()) {
                    isChildPartitionTable = true;
                }
            }
        }
        return isChildPartitionTable;
    }

    /**
     * Verify whether the passed table is a parent partition table.
     * <p>
     * This method checks in pg_catalog.pg_class whether the passed table is a partitioned table
     * that is not itself a partition.
     *
     * @param conn the connection object
     * @param schemaName owning schema of the table to be verified.
     * @param tableName name of the table to be verified.
     * @return true if the passed table is a parent partition table otherwise false.
     * @throws SQLException if a database access error occurs. (PostgreSQL)
     */
    private boolean isParentPartitionTable(Connection conn, String schemaName, String tableName)
            throws SQLException {
        // SQL to check partition table for PPAS 10 and above
        final String sql = "SELECT c.relkind = 'p' AS isPartitioned "
                + "FROM pg_catalog.pg_class c, pg_namespace s "
                + "WHERE c.relispartition=false AND c.relname = ? "
                + "AND c.relnamespace = s.oid AND s.nspname = ?";

        // The loop keeps the value of the last row. Schema plus name match at most one pg_class
        // row, and a missing table or one that is itself a partition gives false.
        boolean isPartitioned = false;

        try (PreparedStatement connStmt = conn.prepareStatement(sql)) {
            connStmt.setString(1, tableName);
            connStmt.setString(2, schemaName);
            try (ResultSet rs = connStmt.executeQuery()) {
                while (rs.next()) {
                    isPartitioned = rs.getBoolean(1);
                }
            }
        }

        return isPartitioned;
    }

    /**
     * Verify whether the passed table is a child partition table for PPAS 10+ or EnterpriseDB 11
     * <p>
     * This method verifies whether the passed table is a child partition table for PPAS 10+ or
     * EnterpriseDB 11 by fetching required information from the pg_catalog system view.
     *
     * @param conn the connection object
     * @param schemaName owning schema of the table to be verified.
     * @param tableName name of the table to be verified.
     * @return true if the passed table is a child partition table otherwise false.
     * @throws SQLException if a database access error occurs. (PostgreSQL)
     */
    private boolean isChildPartitionTable(Connection conn, String schemaName, String tableName)
            throws SQLException {
        // SQL to check partition table for PPAS 10 and above
        final String sql =
                "SELECT  relispartition AS isPartition FROM pg_catalog.pg_class c, pg_namespace s "
                        + " WHERE c.relname = ? AND c.relnamespace = s.oid AND "
                        + "s.nspname = ?";

        // A table that does not exist gives false.
        boolean isChildPartitionTable = false;
        try (PreparedStatement connStmt = conn.prepareStatement(sql)) {
            connStmt.setString(1, tableName);
            connStmt.setString(2, schemaName);
            try (ResultSet rs = connStmt.executeQuery()) {
                while (rs.next()) {
                    isChildPartitionTable = rs.getBoolean(1);
                }
            }
        }

        return isChildPartitionTable;
    }

    /**
     * Verify whether the passed table is an ordinary table which is a partition of a partitioned
     * table.
     * <p>
     * This method checks in pg_catalog.pg_class whether the passed table is a partition with
     * relkind 'r'.
     *
     * @param conn the connection object
     * @param schemaName owning schema of the table to be verified.
     * @param tableName name of the table to be verified.
     * @return true if the passed table is an ordinary child partition table otherwise false.
     * @throws SQLException if a database access error occurs. (PostgreSQL)
     */
    private boolean isOrdinaryChildPartitionedTable(Connection conn, String schemaName,
            String tableName) throws SQLException {
        // SQL to check partition table for PPAS 10 and above
        final String sql =
                "SELECT c.relkind = 'r' AS isPartitioned FROM pg_catalog.pg_class c, pg_namespace s "
                        + "WHERE c.relispartition=true AND c.relname = ?"
                        + " AND c.relnamespace = s.oid AND s.nspname = ?";

        // Only partitions are matched, so a non-partition or a missing table gives false, as does
        // a partition whose relkind is not 'r'.
        boolean isOrdinaryChildPartitionedTable = false;

        try (PreparedStatement connStmt = conn.prepareStatement(sql)) {
            connStmt.setString(1, tableName);
            connStmt.setString(2, schemaName);
            try (ResultSet rs = connStmt.executeQuery()) {
                while (rs.next()) {
                    isOrdinaryChildPartitionedTable = rs.getBoolean(1);
                }
            }
        }

        return isOrdinaryChildPartitionedTable;
    }

    /**
     * Method to return a list of all child tables in a partition hierarchy. The list is prepared and
     * returned to the caller.
     * <p>
     *
     * @param isTransReplication replication mode flag passed on to the table lookup.
     * @param conn the valid database connection object
     * @param table table object for which child partitions has to be searched.
     * @param changesetLogMode changeset log mode passed on to the table lookup.
     * @param repGroup replication group
     * @return list of child partition tables in the partition hierarchy.
     * @throws RepException if any invalid or unexpected program state is identified.
     */
    private List<ITable> getChildPartitionTableList(boolean isTransReplication, Connection conn, ITable table,
            RepConstants.CHANGESET_LOG_MODE changesetLogMode, RepConstants.REPLICATION_GROUP repGroup) throws RepException {
        // The walk is breadth-first: direct partitions in oid order, then their partitions. For
        // example, parent P with partitions A and B, where A has A1, yields [A, B, A1].
        List<ITable> list = new ArrayList<>();
        ResultSet rsChildPartitions = null;
        // Only direct partitions come back, because rel.relispartition drops plain inheritance
        // children. The same statement is rebound for each level with clearParameters.
        final String sqlStr =
                "SELECT nsp.nspname || '.' || rel.relname AS partition_name FROM \n"
                + "(SELECT * FROM pg_inherits WHERE inhparent = \n" + "   (select c.oid from "
                + "pg_class c,pg_namespace n \n" + "   where c.relnamespace = n.oid\n"
                + "   and n.nspname =?\n" + "   and c.relname = ?)::oid) inh\n"
                + "LEFT JOIN pg_class rel ON inh.inhrelid = rel.oid\n"
                + "LEFT JOIN pg_namespace nsp ON rel.relnamespace = nsp.oid\n"
                + "WHERE rel.relispartition\n" + "ORDER BY rel.oid";

        try (PreparedStatement psChildPartitions = conn.prepareStatement(sqlStr)) {
            LinkedList<String> queue = new LinkedList<>();
            /* fetch list of child partition tables. */
            psChildPartitions.setString(1, table.getSchemaName());
            // A case-sensitive name is held with enclosing quotes, but pg_class stores it bare, so
            // the quotes are stripped for the lookup. Names of lower levels come from the catalog
            // already bare.
            if (table.isCaseSensitive()) {
                psChildPartitions.setString(2, Column.removeEnclosingQuotes(table.getName()));
            } else {
                psChildPartitions.setString(2, table.getName());
            }
            rsChildPartitions = psChildPartitions.executeQuery();
            while (rsChildPartitions.next()) {
                queue.add(rsChildPartitions.getString("partition_name"));
            }
            rsChildPartitions.close();
            /* lookup further partition tables in the partition hierarchy. */
            while (!queue.isEmpty()) {
                String childPartitionTableName = queue.remove();
                String childPartitionSchemaName = table.getSchemaName();
                /* check whether it is schema qualified table name */
                String arrSchemaQualifiedTableName[] = childPartitionTableName.split("\\.", 2);
                if (arrSchemaQualifiedTableName.length > 1) {
                    childPartitionSchemaName = arrSchemaQualifiedTableName[0];
                    childPartitionTableName = arrSchemaQualifiedTableName[1];
                }

                // On ENTERPRISEDB, a name not judged case-sensitive is lowercased. The lowercased
                // name is used both for the ITable and for the next-level catalog lookup.
                if (publicationDBType == RepConstants.DATABASE_TYPE.ENTERPRISEDB) {
                    /* Child partition case sensitivity is not as per parent partition table */
                    if (!PublisherUtil.isIdentifierCaseSensitive(
                            childPartitionTableName, publicationDBType)) {
                        childPartitionTableName = childPartitionTableName.toLowerCase();
                    }
                }

                // ITable object creation from table object.
                String schemaQualifiedChildPartitionTableName =
                        childPartitionSchemaName + "." + childPartitionTableName;
                ITable childPartitionTable = getTable(isTransReplication, schemaQualifiedChildPartitionTableName, conn,
                        changesetLogMode);
                /*
                 * Set that this is child partition table and parent table information.
                 */
                childPartitionTable.setChildPartitionTable(true);
                childPartitionTable.setParentPartitionTable(table);
                // Set the parent publication.
                childPartitionTable.setParentPublication(table.getParentPublication());
                // The conflict option is inherited from the parent only in MMR groups. The parent
                // publication is always inherited.
                if (repGroup == RepConstants.REPLICATION_GROUP.MMR) {
                    childPartitionTable.setConflictOption(table.getConflictOption());
                }

                list.add(childPartitionTable);

                /* check further child partitions */
                psChildPartitions.clearParameters();
                psChildPartitions.setString(1, childPartitionSchemaName);
                psChildPartitions.setString(2, childPartitionTableName);
                rsChildPartitions = psChildPartitions.executeQuery();
                while (rsChildPartitions.next()) {
                    queue.add(rsChildPartitions.getString("partition_name"));
                }
                rsChildPartitions.close();
            }
        } catch (SQLException | RepException ex) {
            // A RepException from getTable is wrapped again, so callers see it as the cause of a
            // new RepException.
            throw new RepException(ex);
        } finally {
            // This covers an exception thrown while the current result set is still open. On
            // normal exit it was already closed in the loop.
            RREPConnection.closeResultSet(rsChildPartitions);
        }
        return list;
    }

    /**
     * Method to retrieve the primary key(s) of a partition table. The partitions of the partition
     * hierarchy are searched until one with a primary key is found.
     * <p>
     *
     * @param conn the valid database connection object
     * @param schemaName of the partition table
     * @param tableName of the partition table
     * @return the primary key result set of the first partition found with a primary key, or the
     *         last looked up result set if none has one; null if the table has no partitions.
     * @throws SQLException if an error occurs during fetching the primary keys.
     */
    private ResultSet getPartitionTablePrimaryKeys(Connection conn, String schemaName,
            String tableName) throws SQLException {
        final String sqlStr =
                "SELECT nsp.nspname || '.' || rel.relname AS partition_name FROM \n"
                + "(SELECT * FROM pg_inherits WHERE inhparent = \n" + "   (select c.oid from "
                + "pg_class c,pg_namespace n \n" + "   where c.relnamespace = n.oid\n"
                + "   and n.nspname =?\n" + "   and c.relname = ?)::oid) inh\n"
                + "LEFT JOIN pg_class rel ON inh.inhrelid = rel.oid\n"
                + "LEFT JOIN pg_namespace nsp ON rel.relnamespace = nsp.oid\n"
                + "WHERE rel.relispartition\n" + "ORDER BY rel.oid";

        // The search is breadth-first and stops at the first partition whose primary key result
        // set has rows; that partition's own children are then not searched. If no partition has a
        // key, the empty result set of the last partition looked up is returned, not null. Null
        // comes back only when the table has no partitions. The returned result set is left open
        // for the caller to close.
        ResultSet rsPrimaryKey = null;
        ResultSet rsChildPartitions = null;
        try {
            try (PreparedStatement psChildPartitions = conn.prepareStatement(sqlStr)) {
                psChildPartitions.setString(1, schemaName);
                psChildPartitions.setString(2, tableName);
                rsChildPartitions = psChildPartitions.executeQuery();
                LinkedList<String> queue = new LinkedList<>();
                while (rsChildPartitions.next()) {
                    queue.add(rsChildPartitions.getString("partition_name"));
                }
                rsChildPartitions.close();
                while (!queue.isEmpty()) {
                    String childPartitionSchemaName = schemaName;
                    String childPartitionTableName = queue.remove();
                    // check whether it is schema qualified table name
                    String arrSchemaQualifiedTableName[] = childPartitionTableName.split("\\.", 2);
                    if (arrSchemaQualifiedTableName.length > 1) {
                        childPartitionSchemaName = arrSchemaQualifiedTableName[0];
                        childPartitionTableName = arrSchemaQualifiedTableName[1];
                    }
                    if (publicationDBType == RepConstants.DATABASE_TYPE.ENTERPRISEDB) {
                        /*
                         * For quoted identifier user can provide case-sensitive name. For, unquoted identifier
                         * folds it to lowercase.
                         */
                        if (childPartitionTableName.startsWith("\"")) {
                            childPartitionTableName =
                                    Column.removeEnclosingQuotes(childPartitionTableName);
                        } else if (!PublisherUtil.isIdentifierCaseSensitive(
                                childPartitionTableName, publicationDBType)) {
                            childPartitionTableName = childPartitionTableName.toLowerCase();
                        }
                    }
                    rsPrimaryKey = conn.getMetaData().getPrimaryKeys(null,
                            childPartitionSchemaName, childPartitionTableName);
                    // isBeforeFirst is true only when the result set has at least one row and the
                    // cursor has not moved, so it tests for a key without consuming a row.
                    if (rsPrimaryKey.isBeforeFirst()) {
                        queue.clear(); // break
                        break;
                    }
                    psChildPartitions.clearParameters();
                    psChildPartitions.setString(1, childPartitionSchemaName);
                    psChildPartitions.setString(2, childPartitionTableName);
                    rsChildPartitions = psChildPartitions.executeQuery();
                    while (rsChildPartitions.next()) {
                        queue.add(rsChildPartitions.getString("partition_name"));
                    }
                    rsChildPartitions.close();
                }
            }
        } catch (SQLException ex) {
            // The original exception is kept as the cause of the new SQLException.
            throw new SQLException(ex);
        } finally {
            RREPConnection.closeResultSet(rsChildPartitions);
        }
        return rsPrimaryKey;
    }

    /**
     * Returns the primary key names of a partition table
     * <p>
     * This method returns primary key names taken from the database metadata of the partitions
     * of the table, ordered by key sequence.
     *
     * @param conn the connection object
     * @param schemaName parent table owning schema
     * @param tableName parent table name
     * @param publicationDBType database type
     * @return A list of the column names of the primary key, or null if none is found
     * @exception RepException if an SQLException occurs while reading the primary keys
     */
    private Collection<String> getPartitionTablePrimaryKeys(Connection conn, String schemaName,
            String tableName, RepConstants.DATABASE_TYPE publicationDBType) throws RepException,
            SQLException {
        ResultSet rsPrimaryKey = null;
        Map<Integer, String> primaryKeyMap = null;
        String colName;

        try {
            rsPrimaryKey = getPartitionTablePrimaryKeys(conn, schemaName, tableName);
            if (rsPrimaryKey != null) {
                // TreeMap keyed by KEY_SEQ orders columns by their position in the key, whatever
                // the row order. For example, KEY_SEQ 2→"b" and 1→"a" gives [a, b]. Case-sensitive
                // names are wrapped in double quotes. When no key rows exist the method returns
                // null, never an empty collection.
                if (rsPrimaryKey.next()) {
                    primaryKeyMap = new TreeMap<>();
                    do {
                        colName = rsPrimaryKey.getString("COLUMN_NAME");
                        if (PublisherUtil.isIdentifierCaseSensitive(colName, publicationDBType)) {
                            colName = "\"" + colName + "\"";
                        }
                        primaryKeyMap.put(rsPrimaryKey.getInt("KEY_SEQ"), colName);
                    } while (rsPrimaryKey.next());
                }
            }
        } catch (SQLException ex) {
            throw new RepException(ex);
        } finally {
            RREPConnection.closeResultSet(rsPrimaryKey);
        }
        // values() is a view backed by the TreeMap, in key-sequence order.
        return primaryKeyMap == null ? null : primaryKeyMap.values();
    }

    /**
     * convert user specified publication,control or subscription schema or identifier name to
     * appropriate name for ORACLE-compatibe partition
     *
     *
     * @param identifierName whose value need to be converted.
     * @return oraPartitionCompatibleName
     */
    private String getOraPartitionCompatibleIdentifierName(String identifierName) {
        // A null or empty name is returned unchanged. A case-sensitive name is quoted, and any
        // other name is upper-cased, so emp becomes EMP.
        String oraPartitionCompatibleName;
        if (identifierName == null || identifierName.length() == 0) {
            return identifierName;
        }

        if (PublisherUtil.isIdentifierCaseSensitive(identifierName, publicationDBType)) {
            oraPartitionCompatibleName = "\"" + identifierName + "\"";
        } else {
            oraPartitionCompatibleName = identifierName.toUpperCase();
        }

        return oraPartitionCompatibleName;
    }

    /**
     * Add locked table information against publication database.
     *
     * @param walDataController database replicator
     * @param dbID publication database id
     * @param tableFullName name of the locked table
     */
    private void addLockedTableInfo(WALDataController walDataController, long dbID,
            String tableFullName) {
        // The locked table name is set before the property update and reset to null if the
        // connection or update fails, so the two are not left disagreeing. Other exception types
        // propagate with the name still set.
        try (Connection conn =
                ConnectionManager.getInstance().getPublisherConnection(dbID).getConnection()) {
            walDataController.setLockedTableFullName(tableFullName);
            // The stored value is the prefix plus the full name, for example
            // "_ALTER_DDL_public.emp".
            updateXDBProperties(conn, "_ALTER_DDL_" + tableFullName);
        } catch (RepException | SQLException ex) {
            walDataController.setLockedTableFullName(null);
            logger.log(Level.WARNING, "Error Encountered: ", ex);
        }
    }

    /**
     * Update the add_table_snapshot property with the given value in the rrep_properties table.
     *
     * @param dbConn database connection
     * @param tableName name of table which is being added in snapshot
     */
    protected void updateXDBProperties(Connection dbConn, String tableName) throws SQLException {
        // Only an existing add_table_snapshot row is updated. If that row is absent, zero rows
        // change and no error is raised.
        String propSQL = "UPDATE _edb_replicator_pub.rrep_properties " + "SET value = ?"
                + " WHERE key = 'add_table_snapshot'";
        try (PreparedStatement propStmt = dbConn.prepareStatement(propSQL)) {
            propStmt.setString(1, tableName);
            propStmt.executeUpdate();
        }
    }

    /**
     * Remove cached publication nodes of the given publication database, or of the given
     * publication when no database id is passed, and optionally stop caching.
     *
     * @param pubId publication id
     * @param pubDBId publication database id
     * @param stopCaching flag to stop caching
     */
    @Override
    public void invalidatePubNodeCache(Long pubId, Long pubDBId, Boolean stopCaching) {
        // A non-null pubDBId takes precedence and pubId is then ignored. The database entry is
        // removed from every publication's inner map, and inner maps left empty stay cached.
        if (pubDBId != null) {
            // get cached publications
            Collection<Map<Long, PublicationNode>> pubDBNodesMaps = publicationNodeMap.values();
            // Iterate over each publication and remove the cache for given pub db id
            for (Map<Long, PublicationNode> pubDBNodesMap : pubDBNodesMaps) {
                pubDBNodesMap.remove(pubDBId);
            }
            logger.log(Level.INFO,
                    "The Publication node cache invalidated successfully for pubdb id {0}.",
                    pubDBId);
        } else {
            // pubId must not be null here, since ConcurrentHashMap.remove(null) throws
            // NullPointerException.
            publicationNodeMap.remove(pubId);
            logger.log(Level.INFO,
                    "The Publication node cache invalidated successfully for pub id {0}.", pubId);
        }
        // stopCaching is unboxed, so it must not be null. useCache is per instance, while
        // publicationNodeMap is static and shared by all instances.
        if (stopCaching) {
            useCache = false;
            logger.log(Level.INFO,
                    "Invalidated and stopped Publication node cache successfully for pub id {0}.",
                    pubId);
        }
    }
    
    /*
     * Get the list of publication Ids configured on the cluster.
     */
    public static List<Long> getPublicationIds(RepConstants.REPLICATION_GROUP repGroup, long... pubDBId) throws SQLException, RepException {
        // Only the first vararg is used as a pub_db_id filter, and with no argument every
        // publication is returned. SMR reads xdb_publications, and any other group reads
        // xdb_mmr_pub_group.
        List<Long> pubIds = new ArrayList<Long>();

        String ctrlSchema = ConnectionManager.getInstance().getCtrlDBType().getPubDBCtrlSchemaQualifier();
        String pubQuery;

        if(repGroup == RepConstants.REPLICATION_GROUP.SMR) {
            // replaceAll treats ctrlSchema as a regex replacement string, so a '$' or '\' in it
            // would be interpreted rather than copied. The qualifier is joined directly to the
            // table name.
            pubQuery = " SELECT pub_id,pub_db_id FROM @CONTROL_SCHEMAxdb_publications ORDER BY pub_db_id".
                               replaceAll("@CONTROL_SCHEMA", ctrlSchema);
        } else {
            pubQuery = " SELECT pub_id,pub_db_id FROM @CONTROL_SCHEMAxdb_mmr_pub_group ORDER BY pub_db_id".
                               replaceAll("@CONTROL_SCHEMA", ctrlSchema);
        }

        try (Connection ctrlDBConn = ConnectionManager.getInstance().getControlDBConnection().getConnection();
                Statement stmt = ctrlDBConn.createStatement();
                ResultSet rs = stmt.executeQuery(pubQuery);) {
            while(rs.next()) {
                if (pubDBId.length > 0 && pubDBId[0] != rs.getLong(2)) {
                    logger.log(Level.CONFIG, "[getPublicationIds] Skipping Publication for Publication database id {0}...", rs.getLong(2));
                    continue;
                }
                pubIds.add(rs.getLong(1));
            }
        }
        return pubIds;
    }

    /**
     * Get list of publication table names with schema info
     *
     * @param pubId publication id
     * @param dbConn database connection object
     * @return list of table names
     * @throws SQLException if any error occured
     */
    public static List<String> getPublicationTableNames(long pubId, Connection dbConn)
            throws SQLException {
        List<String> tableNames = new ArrayList<String>();

        // DISTINCT drops repeated schema/table pairs. Each name is returned as schema.table
        // without quoting.
        try (PreparedStatement ps = dbConn.prepareStatement("SELECT DISTINCT a.schema_name, "
                + "a.table_name FROM _edb_replicator_pub.rrep_tables a, "
                + "_edb_replicator_pub.rrep_publication_tables b  WHERE b.pub_id = ? "
                + "AND b.table_id = a.table_id ")) {
            ps.setLong(1, pubId);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    tableNames.add(rs.getString(1) + "." + rs.getString(2));
                }
            }
        }

        return tableNames;
    }

    /**
     * Upgrade old control schema by adding the foreign keys
     * <p>
     * Runs the v7 control schema upgrade script for the publication database type and creates the
     * foreign keys.
     *
     * @param connection publication control database connection
     * @return true when the upgrade has been applied
     * @throws RepException if the database type is not supported or the upgrade fails
     */
    @Override
    public boolean createForeignKeysInControlSchema(Connection connection)
            throws RepException {
        String dbTypeFolderName;
        // The PG family is tested first. Unsupported types throw before any script is read or
        // executed.
        if (publicationDBType.isPGFamily())
            dbTypeFolderName = "postgres";
        else if (publicationDBType == RepConstants.DATABASE_TYPE.ORACLE)
            dbTypeFolderName = "oracle";
        else if (publicationDBType == RepConstants.DATABASE_TYPE.SQLSERVER)
            dbTypeFolderName = "sqlserver";
        else {
            throw new RepException("general.error",
                    new Object[] { "The FK upgrade schema is not available for the database type "
                            + publicationDBType.toString() + "." });
        }

        // create foreign keys
        String v7ScriptFile = new StringBuilder("/scripts/").append(dbTypeFolderName).append("/")
                .append("v7_control_schema_upgrade.sql").toString();
        logger.log(Level.CONFIG, "v7ScriptFile: {0}", v7ScriptFile);
        try {
            // The path is absolute on the classpath, resolved through the PublisherUtil class.
            String v7DDLScript = Utility.readFileContents(PublisherUtil.class.getResourceAsStream(v7ScriptFile));
            PublisherUtil.executeQuery(v7DDLScript, connection, true);
            // Invoke procedure
            if (publicationDBType == RepConstants.DATABASE_TYPE.ORACLE) {
                PublisherUtil.executeQuery("{call create_foreign_keys}", connection, true);
            } else if (publicationDBType.isPGFamily()) {
                PublisherUtil.createMMRControlFunctions(connection, false, true);
            }
            return true;
        } catch (SQLException | IOException ex) {
            throw new RepException(ex);
        }
    }

    /**
     * Create control table where column mapping will be maintained.
     *
     * @param connection publication control database connection
     * @return true when the table has been created
     * @throws RepException if the upgrade script cannot be read or executed
     */
    @Override
    public boolean createColumnMappingsTable(Connection connection)
            throws RepException {
        String scriptFileLoc = PublisherUtil.getScriptFileLoc(publicationDBType);

        try {
            // The file name is appended directly to the location from getScriptFileLoc.
            String v7DDLScript = Utility.readFileContents(PublisherUtil.class.getResourceAsStream(
                    scriptFileLoc + "ctrl_tbl_column_mappings_upgrade.sql"));
            PublisherUtil.executeQuery(v7DDLScript, connection, true);
            return true;
        } catch (SQLException | IOException ex) {
            throw new RepException(ex);
        }
    }

     /**
      * Maintain the details related to the whether custom mapping expression exists the details
      * for a pair in this map
      * <p>
      * This method maintains the details related to the whether custom mapping expression exists or not
      * for a particular pair(subId,pubId).  Such details are maintained in a map.
      *
      * @param pubDbConn publication control database connection
      * @param pubID id of the publication for which details is needed.
      * @throws RepException
      */
    @Override
    public void setSubIdToCustomColumnDetails(Connection pubDbConn,Long pubID) throws RepException {
        // The map is built locally and assigned at the end, so the field is replaced whole. It
        // stays null when the publication has no rows. On SQLException the previous value is kept.
        ConcurrentHashMap<Long, String> subIdToCustomColMapExp = null;

        String query = null;
        try {
            query = String.format("SELECT * FROM %s%s WHERE pub_id=?",
                    PublisherUtil.getPubDBSchemaQualifier(pubDbConn),
                    "xdb_column_mappings");
            logger.config(query);
            try (PreparedStatement pstmt = pubDbConn.prepareStatement(query)) {
                pstmt.setLong(1, pubID);
                try (ResultSet rs = pstmt.executeQuery()) {
                    while (rs.next()) {
                        if (subIdToCustomColMapExp == null)
                            subIdToCustomColMapExp = new ConcurrentHashMap<>();
                        // getLong returns 0 for an SQL NULL sub_id.
                        Long subId = rs.getLong("sub_id");
                        String userExpression = rs.getString("custom_map_user_expression");
                        // ConcurrentHashMap rejects null values, so a NULL
                        // custom_map_user_expression makes put throw NullPointerException.
                        subIdToCustomColMapExp.put(subId, userExpression);
                    }
                }
            }
        } catch (SQLException sqle) {
            throw new RepException(sqle);
        }

        this.subIdToCustomColMapExpression = subIdToCustomColMapExp;
    }

    
   /**
    * Write the details to xdb_column_mappings table.
    */
    public void populateCustomColumnMapping(Connection conn, Long subId, Long pubId,
            String customColumnMapping) throws SQLException {

        StringBuilder queryStrBuffer = new StringBuilder();

        // The column order is pub_id, sub_id, expression, while the parameters arrive as subId,
        // pubId, so the binds below follow the column order.
        queryStrBuffer.append(" INSERT INTO ").append(PublisherUtil.getPubDBSchemaQualifier(conn))
                .append("xdb_column_mappings")
                .append(" (").append("pub_id").append(",")
                .append("sub_id").append(",")
                .append("custom_map_user_expression").append(" ) VALUES (?,?,?)");
        try (PreparedStatement stmt = conn.prepareStatement(queryStrBuffer.toString())) {
            stmt.setLong(1, pubId);
            stmt.setLong(2, subId);
            stmt.setString(3, customColumnMapping);
            stmt.executeUpdate();
        }

    }
    
    /**
     * Remove column mapping entry from related column mapping control table
     * for given combination <pub_id(publication id),sub_id(subscription id)>
     *
     * @param pubId id of the pub_id
     * @param subId id of the sub_id
     * @param pubDbConn database connection object
     * @throws SQLException if error occured to execute errors
     */
    public void removeCustomMapExpresionAssociatedWithDb(long pubId, long subId, Connection pubDbConn) throws SQLException {
        StringBuilder queryBuffer = new StringBuilder();
        String pubControlSchema = PublisherUtil.getPubDBSchemaQualifier(pubDbConn);

        // A pair with no mapping row deletes nothing and raises no error.
        queryBuffer.append("DELETE FROM ").
                    append(pubControlSchema).append("xdb_column_mappings").
                    append(" WHERE ").append("pub_id").append("= ?  AND ").
                    append("sub_id").append("= ?");
        
        try (PreparedStatement pstmt = pubDbConn.prepareStatement(queryBuffer.toString())) {
            pstmt.setLong(1, pubId);
            pstmt.setLong(2, subId);
            pstmt.executeUpdate();
        }
    }

    /**
     * Get subscription_id (sub_id) assigned to given database in the given publication.
     *
     * @param targetDBId target database id (or target_db_id)
     * @param pubId publication id
     * @return the subscription_id (sub_id) assigned to given database in the given publication,
     * else null
     * @throws SQLException occurs if any error encountered
     * @throws RepException
     */
    public Long getSubIdFromSubDBId(Long targetDBId, Long pubId) throws SQLException, RepException {
        // The first subscription whose sub db id matches is returned, or null when none does.
        List<SubInfo> multiSubInfo = loadSubInfo(pubId);
        for (SubInfo subInfo : multiSubInfo) {
            if (subInfo.getSubDBId() == targetDBId)
                return subInfo.getSubId();
        }
        return null;
    }
    
    /**
     * Get the custom column mapping expression configured for the given subscription of the
     * given publication.
     *
     * @param pubDbConn publication control database connection
     * @param pubId publication id
     * @param subId subscription id
     * @param databaseMode publication database type
     * @return the custom column mapping expression, or null if none is configured
     */
    public String getCustomColMapExpressionFromSubId(Connection pubDbConn, Long pubId, Long subId,
            RepConstants.DATABASE_TYPE databaseMode) throws RepException {
        String customColMapExpression = null;
        Map<Long, String> subIdToCustomColMapExpressions =
                getCustomColMapExpression(pubDbConn, pubId, databaseMode);
        // The null check on subId is needed because ConcurrentHashMap.get(null) throws
        // NullPointerException. A null subId or a missing map yields null.
        if (subIdToCustomColMapExpressions != null && subId != null) {
            customColMapExpression = subIdToCustomColMapExpressions.get(subId);
        }
        return customColMapExpression;
    }

    /**
     * Load the custom column mapping expressions of the given publication, using the publisher of
     * the given database type, and return them keyed by subscription id.
     *
     * @param pubDbConn publication control database connection
     * @param pubId publication id
     * @param databaseMode publication database type
     * @return map of subscription id to custom column mapping expression, or null if none exist
     */
    public Map<Long, String> getCustomColMapExpression(Connection pubDbConn, Long pubId,
            RepConstants.DATABASE_TYPE databaseMode) throws RepException {
        // When databaseMode differs from this instance's type, the publisher registered for that
        // type loads and keeps the map, replacing its own field. Every call reloads from the
        // database.
        IPublisher pubDBPublisher = this;
        if (publicationDBType != databaseMode) {
            pubDBPublisher = RemotePublisherServerImpl.getPublisher(databaseMode.getInt());
        }
        pubDBPublisher.setSubIdToCustomColumnDetails(pubDbConn, pubId);
        return pubDBPublisher.getSubIdToCustomColMapExpression();
    }
}
