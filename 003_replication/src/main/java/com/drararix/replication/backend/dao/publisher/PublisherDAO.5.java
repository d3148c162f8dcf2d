package com.drararix.replication.backend.dao.publisher;
import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.backend.Utility;
import com.drararix.replication.backend.dao.connection.ConnectionManager;
import com.drararix.replication.backend.dao.connection.RREPConnection;
import com.drararix.replication.backend.dao.dbhandler.DBHandler;
import com.drararix.replication.backend.metadata.Column;
import com.drararix.replication.backend.metadata.ITable;
import com.drararix.replication.backend.metadata.MetaDataFactory;
import com.drararix.replication.backend.metadata.Publication;
import com.drararix.replication.common.Messages;
import com.drararix.replication.common.RepException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.apache.commons.lang3.tuple.ImmutablePair;

public abstract class PublisherDAO implements IPublisher
{

    private static final Logger logger;

    /**
     * Shared by all publisher instances. The concurrent map allows lookups from several threads
     * without extra locking.
     */
    protected static Map<Long, Publication> publicationMap = new ConcurrentHashMap<Long, Publication>();

    protected Map<Long, String> subIdToCustomColMapExpression = null;
    protected Map<Long, Map<Column.DataType, ImmutablePair<Column.DataType, String>>> subIdToImplicitCustomColMap = null;

    /**
     * Drives the quoting, version and partition branches in getTable.
     */
    protected RepConstants.DATABASE_TYPE publicationDBType = RepConstants.DATABASE_TYPE.ORACLE;

    @Override
    public ITable getTable(boolean isTransReplication, String fullyQualifiedTableName, Connection connection, RepConstants.CHANGESET_LOG_MODE changesetLogMode)
            throws SQLException, RepException
    {
        String schemaName = null;
        String tableName = null;
        Collection<String> replIdentityKeys = null;
        ITable table = null;
        String tableNameParam = fullyQualifiedTableName;
        logger.log(Level.FINE, "[getTable] tableNameParam: {0}, changesetLogMode: {1}", new String[]
                {tableNameParam, changesetLogMode.toString()});
        // Splits at the first dot only, so "a.b.c" gives schema "a" and table "b.c". An
        // unqualified name gives an empty schema.
        String[] fqTableName = fullyQualifiedTableName.split("\\.", 2);
        schemaName = fqTableName.length == 1 ? "" : fqTableName[0];
        tableName = fqTableName.length == 1 ? fqTableName[0] : fqTableName[1];
        logger.log(Level.FINE, "[getTable] schemaName: {0}, tableName:{1}, fqTableName.length: {2}", new String[]
                {schemaName, tableName, String.valueOf(fqTableName.length)});
        // The column query receives the schema and table with enclosing quotes removed. The quoted
        // forms built below are used only for the metadata objects.
        try (Connection ctrlDBConn = ConnectionManager.getInstance().getControlDBConnection().getConnection();
                PreparedStatement ps = createTableColumnDetailsStatement(connection, Utility.removeEnclosingQuotes(schemaName),
                    Utility.removeEnclosingQuotes(tableName));
                ResultSet rs = ps.executeQuery();)
        {
            if (!rs.next())
            {
                logger.log(Level.CONFIG, "Checking schema {0} or table {1} present in database or not...", new String[]
                        {schemaName, fullyQualifiedTableName});
                // Tells apart a table that exists but returned no column rows from a schema or
                // table that does not exist, so each case gets its own error.
                if (PublisherUtil.isSchemaExist(connection, schemaName)
                        && PublisherUtil.isTableExist(connection, schemaName, tableName))
                {
                    logger.log(Level.WARNING, "No metadata details found for table {0}!", new String[]
                            {tableNameParam});
                    throw new RepException("publisher.table_with_no_attributes", null);
                }
                else
                {
                    logger.log(Level.WARNING, "Schema {0} or table {1} not found in database.", new String[]
                            {schemaName, fullyQualifiedTableName});
                    throw new RepException(Messages.getString("publisher.schema_or_table_not_found"));

                }
            }
            else
            {
                // Names already starting with a quote count as case-sensitive and are left
                // unchanged. Otherwise a case-sensitive name such as MyTab is wrapped to "MyTab".
                boolean schemaNameCaseSensitive = schemaName.startsWith("\"")
                        || PublisherUtil.isIdentifierCaseSensitive(schemaName, this.publicationDBType);
                if (schemaNameCaseSensitive && false == schemaName.startsWith("\""))
                {
                    schemaName = "\"" + schemaName + "\"";
                    logger.log(Level.FINE, "schemaNameCaseSensitive: {0}, schemaName:{1}", new String[]
                            {Boolean.toString(schemaNameCaseSensitive), schemaName});
                }
                boolean tableNameCaseSensitive = tableName.startsWith("\"")
                        || PublisherUtil.isIdentifierCaseSensitive(tableName, this.publicationDBType);
                if (tableNameCaseSensitive && false == tableName.startsWith("\""))
                {
                    tableName = "\"" + tableName + "\"";
                    logger.log(Level.FINE, "tableNameCaseSensitive: {0}, tableName:{1}", new String[]
                            {Boolean.toString(tableNameCaseSensitive), tableName});
                }
                String tableReplicaIdentity = null;
                // Gets the publisher DB product version
                float pubDBVersion = DBHandler.getProductVersion(connection);
                // The first row was already consumed by the rs.next() check above, so a do-while
                // is needed here; a plain while loop would skip the first column.
                do
                {
                    // The table object is built only once, on the first row. Its table-level
                    // fields (replica identity, OIDs, partition flags, identity keys) are read
                    // from that row alone.
                    if (table == null)
                    {
                        table = MetaDataFactory.getInstance().createTable(this.publicationDBType, schemaName, tableName, schemaNameCaseSensitive,
                            tableNameCaseSensitive, this);
                        long tableID = PublisherUtil.getTableIDFromPubDB(connection, table.getFullName());
                        // A table ID of 0 means the publication database has no ID for this table,
                        // so a new one is drawn from the control database sequence instead.
                        if (tableID == 0)
                            tableID = PublisherUtil.getNextSequenceID(ctrlDBConn, "rrep_common_seq");
                        table.setTableID(tableID);
                        boolean isPartitioned = false;
                        if (tableReplicaIdentity == null)
                        {
                            // relreplident is read only for PostgreSQL-family servers newer than
                            // 9.3, so 9.4 reads it and 9.3 does not. All others use "d".
                            if (this.publicationDBType.isPGFamily() && pubDBVersion > 9.3f)
                                tableReplicaIdentity = rs.getString("relreplident");
                            else
                                tableReplicaIdentity = "d";
                            table.setReplicaIdentity(tableReplicaIdentity);
                            if (this.publicationDBType.isPGFamily())
                                table.setRelHasOIDs(rs.getBoolean("relhasoids"));
                        }

                        if (this.publicationDBType.isPGFamily() && pubDBVersion >= 10)
                        {
                            isPartitioned = isParentPartitionTable(connection, schemaName, table.getName(true));
                            if (isPartitioned)
                            {
                                // In trigger mode, a parent partitioned table is rejected. In
                                // other modes its keys come from the partition-specific primary
                                // key lookup.
                                if (changesetLogMode == RepConstants.CHANGESET_LOG_MODE.TRIGGER)
                                {
                                    throw new RepException("partition_table_not_supported_in_v10", null);
                                }
                                else
                                {
                                    replIdentityKeys = getPartitionTablePrimaryKeys(connection,
                                            Utility.removeEnclosingQuotes(schemaName), table.getName(true), this.publicationDBType);
                                    table.setPartitionTable(true);
                                }
                            }
                            else
                            {
                                replIdentityKeys = PublisherUtil.getReplicationIdentityKeys(
                                        Utility.removeEnclosingQuotes(schemaName), table.getName(true), connection,
                                        table.getReplicaIdentity(), this.publicationDBType, changesetLogMode);
                                if (isChildPartitionTable(connection, schemaName, table.getName(true)))
                                    table.setChildPartitionTable(true);
                            }
                        }
                        else if (this.publicationDBType == RepConstants.DATABASE_TYPE.ENTERPRISEDB && pubDBVersion > 9.3f && pubDBVersion <= 9.6f)
                        {
                            isPartitioned = isParentPartitionTablePPAS94To96(connection, schemaName, table.getName(true));
                            if (isPartitioned)
                            {
                                table.setPartitionTable(true);
                            }
                            else
                            {
                                if (isChildPartitionTablePPAS94To96(connection, schemaName, table.getName(true)))
                                    table.setChildPartitionTable(true);
                            }
                            replIdentityKeys = PublisherUtil.getReplicationIdentityKeys(Utility.removeEnclosingQuotes(schemaName),
                                    table.getName(true), connection, table.getReplicaIdentity(), this.publicationDBType, changesetLogMode);
                        }
                        else
                        {
                            // Oracle receives the table name as quoted here. Every other database
                            // receives the unquoted form.
                            boolean nonQuotedTableName = this.publicationDBType != RepConstants.DATABASE_TYPE.ORACLE;
                            replIdentityKeys = PublisherUtil.getReplicationIdentityKeys(Utility.removeEnclosingQuotes(schemaName),
                                    table.getName(nonQuotedTableName), connection, table.getReplicaIdentity(), this.publicationDBType, changesetLogMode);
                        }
                        table.setIdentityKeys(replIdentityKeys);
                    }
                    String colName = rs.getString("column_name");
                    boolean colNameCaseSensitive;
                    // The assignment inside the condition keeps the case-sensitivity flag for
                    // populateColumnDetails below, even when no quoting is applied.
                    if (colNameCaseSensitive = PublisherUtil.isIdentifierCaseSensitive(colName, this.publicationDBType))
                    {
                        if (this instanceof SQLServerPublisherDAO)
                        {
                            // SQL Server column names are lowercased before quoting, so "MyCol"
                            // becomes "\"mycol\"". Other databases keep the original case inside
                            // the quotes.
                            colName = "\"" + colName.toLowerCase() + "\"";
                        }
                        else
                        {
                            colName = "\"" + colName + "\"";
                        }
                    }
                    boolean isVirtual = isVirtual(rs);
                    Column column = new Column(table, colName);
                    // The lookup uses the column name after quoting, so a case-sensitive key only
                    // matches if replIdentityKeys holds the same quoted form.
                    boolean isIdentityColumn = replIdentityKeys != null && replIdentityKeys.contains(colName);
                    column.setIdentityKey(isIdentityColumn);
                    if (isIdentityColumn)
                    {
                        column.setColIdentityKeySequence(table.getIdentityColumnIndex(colName));
                    }
                    String columnDataType = rs.getString("data_type");
                    // For transactional replication, an identity key column whose type fails
                    // isSupportedPKDataType stops the whole table load.
                    if (isTransReplication && isIdentityColumn)
                    {
                        if (!isSupportedPKDataType(columnDataType))
                        {
                            throw new RepException("general.not_supported_orcl_pk_datatype", new Object[]
                                    {schemaName + "." + tableName, colName});
                        }
                    }

                    populateColumnDetails(schemaName + "." + tableName, column, rs, colNameCaseSensitive,
                        (isTransReplication ? RepConstants.REPLICATION_TYPE.SYNCHRONIZE : RepConstants.REPLICATION_TYPE.SNAPSHOT), isVirtual);
                    // Consider custom column datatypes if available.
                    Map<Long, Column.DataType> subIdToTargetDbCustomDataType = PublisherUtil.getSubIdToColumnDataTypeMapping(schemaName, tableName,
                            colName, subIdToCustomColMapExpression);
                    // This must run after populateColumnDetails, because column.getDataType() is
                    // only filled in by that call.
                    subIdToTargetDbCustomDataType = PublisherUtil.appendImplicitMapToUserSpecificMap(column.getDataType(),
                            subIdToTargetDbCustomDataType, subIdToImplicitCustomColMap);
                    // A custom type map is attached only when at least one subscription maps this
                    // column. Otherwise the column keeps no map.
                    if (subIdToTargetDbCustomDataType != null && !subIdToTargetDbCustomDataType.isEmpty())
                    {
                        column.setSubIdToTargetDbCustomDataType(subIdToTargetDbCustomDataType);
                    }
                    table.addColumn(column);
                }
                while (rs.next());

                // Partition keys are not loaded for SQL Server, and for PostgreSQL family
                // databases only from version 10 onwards
                if (this.publicationDBType != RepConstants.DATABASE_TYPE.SQLSERVER)
                {
                    // The version test applies only to POSTGRESQL and ENTERPRISEDB_PGMODE. Other
                    // types, including ENTERPRISEDB, always have their partition keys loaded.
                    if ((this.publicationDBType != RepConstants.DATABASE_TYPE.POSTGRESQL
                            && this.publicationDBType != RepConstants.DATABASE_TYPE.ENTERPRISEDB_PGMODE) || !(pubDBVersion < 10))
                    {
                        Collection<String> partitionKeys = loadTablePartitionKeys(connection, schemaName, tableName);
                        // A non-empty key list marks the table as partitioned even if the checks
                        // in the loop did not.
                        if (partitionKeys.size() > 0)
                        {
                            table.setPartitionTable(true);
                            table.setPartitionKeys(partitionKeys);
                        }
                    }

                }
                // Correct the identity key sequence for the identity key columns in
                // case of composite identity keys
                if ((replIdentityKeys != null) && (replIdentityKeys.size() > 1))
                {
                    int[] pkColIndexes = table.getIdentityColumnIndexes(true);
                    ArrayList<String> sortedKeys = new ArrayList<String>();
                    for (int i = 0; i < pkColIndexes.length; i++)
                    {
                        sortedKeys.add((table.getColumns().get(pkColIndexes[i])).getName());
                    }
                    table.setIdentityKeys(sortedKeys);

                    ArrayList<Column> columnList = table.getColumns();
                    for (int j = 0; j < columnList.size(); j++)
                    {
                        Column col = columnList.get(j);
                        if (col.isIdentityKey())
                        {
                            col.setColIdentityKeySequence(table.getIdentityColumnIndex(col.getName()));
                        }
                    }
                }
            }

        }

        // Never null here, because an empty result set throws before any table is built.
        return table;
    }

    protected abstract boolean isVirtual(ResultSet rs) throws SQLException;

    protected abstract PreparedStatement createTableColumnDetailsStatement(Connection connection, String schemaName, String tableName)
            throws SQLException;

    protected abstract PreparedStatement createTablePartitionKeyColumnDetailStatement(Connection connection, String schemaName,
            String tableName) throws SQLException;

    protected void populateColumnDetails(String tableName, Column column, ResultSet rs, boolean colNameCaseSensitive,
            RepConstants.REPLICATION_TYPE replicationType, boolean virtual) throws SQLException, RepException
    {
        // The type is lowercased and trimmed only for this check. The exception reports it in
        // upper case, and addDetail receives the raw value.
        String dataType = rs.getString("data_type").toLowerCase().trim();
        if (dataType.equals("mlslabel") || dataType.equals("bfile") || dataType.equals("binary_double") || dataType.equals("binary_float"))
        {
            throw new RepException("general.not_supported_orcl_datatype", new Object[]
                    {tableName, column.getName(), dataType.toUpperCase()});
        }

        // getInt returns 0 for SQL NULL, so a missing length, precision or scale reaches addDetail
        // as 0.
        column.addDetail(rs.getString("data_type"), rs.getInt("data_length"), rs.getInt("data_precision"), rs.getInt("data_scale"),
            rs.getString("nullable"), colNameCaseSensitive, null, null, rs.getInt("column_id"), virtual);

    }

    protected abstract String dropTimeParentChildDependencyCheck(ArrayList<String> childTables, List<String> parentTables,
            Connection connection) throws RepException;

    /**
     * In MMR mode, subServerId is bound to pub_db_id and subId to pub_id in xdb_mmr_pub_group.
     * Otherwise they bind to sub_server_id and sub_id in xdb_publication_subscriptions.
     */
    private static void updatePubSubInitialSnapshotStatus(Long subServerId, Long subId, String status, RepConstants.REPLICATION_GROUP repGroup)
            throws RepException
    {

        boolean isMMR = repGroup == RepConstants.REPLICATION_GROUP.MMR;
        try
        {
            StringBuilder query = new StringBuilder();
            String pubControlSchema = ConnectionManager.getInstance().getCtrlDBType().getPubDBCtrlSchemaQualifier();
            if (isMMR)
            {
                query.append(" UPDATE ").append(pubControlSchema).append("xdb_mmr_pub_group").append(" SET ")
                        .append("has_initial_snapshot").append("=?").append(" WHERE ").append("pub_db_id").append("=?")
                        .append(" AND ").append("pub_id").append("=?");
            }
            else
            {
                query.append(" UPDATE ").append(pubControlSchema).append("xdb_publication_subscriptions").append(" SET ")
                        .append("has_initial_snapshot").append("=?").append(" WHERE ").append("sub_server_id")
                        .append("=?").append(" AND ").append("sub_id").append("=?");
            }

            try (Connection connection = ConnectionManager.getInstance().getControlDBConnection().getConnection();
                    PreparedStatement ps = connection.prepareStatement(query.toString());)
            {
                ps.setString(1, status);
                ps.setLong(2, subServerId);
                ps.setLong(3, subId);
                // Execute the query
                ps.executeUpdate();
            }

            // The cached group for this publication is invalidated only after the update has run,
            // so the next lookup reloads the new snapshot status. If the update throws, the cache
            // entry is left as it was.
            if (isMMR)
            {
                cacheMMRPubGroup.invalidate(subId);
            }

        }
        catch (SQLException sqle)
        {
            throw new RepException(sqle);
        }
    }

    protected Map loadParentChildPartitionMapping(String pubTables[][], Connection connection) throws SQLException
    {
        // Returns null unless a subclass supplies the mapping.
        return null;
    }

    private static boolean hasPublication(String pubName) throws RepException
    {
        boolean result = false;
        StringBuilder query = new StringBuilder();
        String pubControlSchema = ConnectionManager.getInstance().getCtrlDBType().getPubDBCtrlSchemaQualifier();
        query.append("SELECT ").append("pub_id").append(" FROM ").append(pubControlSchema)
                .append("xdb_publications").append(" WHERE UPPER(").append("pub_name").append(") = ?");
        try (Connection conn = ConnectionManager.getInstance().getControlDBConnection().getConnection();
                PreparedStatement st = conn.prepareStatement(query.toString()))
        {
            st.setString(1, pubName.toUpperCase());
            try (ResultSet rs = st.executeQuery())
            {
                if (rs.next())
                {
                    result = true;
                }
            }

            return result;
        }
        catch (SQLException sqle)
        {
            // These SQL state and error codes are treated as the control table being absent, so
            // the method reports no publication instead of an error.
            if ((sqle.getSQLState() != null && sqle.getSQLState().equalsIgnoreCase("00201")) || sqle.getErrorCode() == 942)
                return false;
            else
                throw new RepException("publisher.publish_error", new Object[]
                        {sqle.getMessage()});
        }
    }

    public static List<PubDBNode> getMMRPublicationGroup(long pubID, boolean skipDBWithNoInitialSnapshot,
            boolean includeDBWithSnapshotInProgress) throws RepException
    {
        try
        {
            List<PubDBNode> listPubDBNode = null;
            // Reading the cache and filtering it happen under the same lock. Without filtering,
            // the cached list itself is returned to the caller.
            synchronized (cacheMMRPubGroup)
            {
                listPubDBNode = cacheMMRPubGroup.get(pubID);

                if (skipDBWithNoInitialSnapshot)
                {
                    List<PubDBNode> listPubDBNodeWithInitialSnapshot = new ArrayList<PubDBNode>();
                    for (PubDBNode pubDBNode : listPubDBNode)
                    {
                        // A node is kept if its initial snapshot is complete. It is also kept
                        // while the snapshot is in progress, but only when
                        // includeDBWithSnapshotInProgress is set.
                        if (pubDBNode.hasInitialSnapshotCompleted()
                                || (includeDBWithSnapshotInProgress && pubDBNode.hasInitialSnapshotInProgress()))
                        {
                            listPubDBNodeWithInitialSnapshot.add(pubDBNode);
                        }
                    }
                    return listPubDBNodeWithInitialSnapshot;
                }
            }
            return listPubDBNode;
        }
        catch (ExecutionException ee)
        {
            logger.log(Level.SEVERE, ee.getMessage(), ee);
            throw new RepException("publisher.pub_node_info_not_found", new Object[]
                    {pubID});
        }

    }

    /**
     * Returns null when the group has no node with this dbId. Any failure while loading the group
     * is reported as that node not being found.
     */
    public static PubDBNode getMMRPubDBNode(long pubId, long dbId) throws RepException
    {
        try
        {
            List<PubDBNode> listPubDBNode = getMMRPublicationGroup(pubId, false, false);
            for (PubDBNode pubDBNode : listPubDBNode)
            {
                if (pubDBNode.getDBId() == dbId)
                {
                    return pubDBNode;
                }
            }
        }
        catch (RepException ee)
        {
            logger.log(Level.SEVERE, ee.getMessage(), ee);
            throw new RepException("publisher.pub_db_node_info_not_found", new Object[]
                    {String.valueOf(dbId)});
        }
        return null;
    }

    public static List<PubDBNode> loadMMRPublicationGroup(long pubID) throws RepException
    {
        logger.log(Level.CONFIG, "Loading MMR Pub group from controller database...");
        StringBuilder query = new StringBuilder();
        List<PubDBNode> mmrPubGroupList = new ArrayList<PubDBNode>();
        String pubControlSchema = ConnectionManager.getInstance().getCtrlDBType().getPubDBCtrlSchemaQualifier();
        query.append("SELECT a.pub_db_id, a.mdn_db_id, has_initial_snapshot"
                + " FROM ").append(pubControlSchema).append("xdb_mmr_pub_group").append(" a,").append(pubControlSchema)
                .append("xdb_pub_database").append(" b");

        query.append(" WHERE a.pub_db_id = b.pub_db_id AND ").append("pub_id")
                .append(" = ? ");
        // MDN nodes are listed first. The MDN flag itself is derived by comparing pub_db_id with
        // mdn_db_id, not read from is_mdn.
        query.append(" ORDER BY b.is_mdn DESC");
        try (Connection conn = ConnectionManager.getInstance().getControlDBConnection().getConnection(); PreparedStatement st = conn
                .prepareStatement(query.toString()))
        {
            st.setLong(1, pubID);
            try (ResultSet rs = st.executeQuery())
            {
                while (rs.next())
                {
                    boolean isMDN = rs.getLong(1) == rs.getLong(2);
                    PubDBNode pubDBNode = new PubDBNode(rs.getLong(1), isMDN, rs.getString(3));
                    mmrPubGroupList.add(pubDBNode);
                }
            }
            // Empty when the publication has no rows in xdb_mmr_pub_group.
            return mmrPubGroupList;
        }
        catch (SQLException sqle)
        {
            if ((sqle.getSQLState() != null && sqle.getSQLState().equalsIgnoreCase("00201")) || sqle.getErrorCode() == 942)
                throw new RepException("Publication Server control schema does not exist.");
            else
                throw new RepException("publisher.publish_error", new Object[]
                        {sqle.getMessage()});
        }
    }

    public static long getPublicationId(String pubName) throws RepException
    {
        // The cache scan matches the name exactly, case included. A miss falls back to the control
        // database, where the match ignores case.
        Iterator<Map.Entry<Long, Publication>> iterEntrySet = publicationMap.entrySet().iterator();
        while (iterEntrySet.hasNext())
        {
            Map.Entry<Long, Publication> mapEntry = iterEntrySet.next();
            Publication publication = mapEntry.getValue();
            if (publication.getPubName().equals(pubName))
            {
                return publication.getId();
            }
        }
        return loadPublicationId(pubName);
    }

    public static Long loadPublicationId(String pubName) throws RepException
    {
        StringBuilder query = new StringBuilder();
        try
        {
            RREPConnection rrepConn = ConnectionManager.getInstance().getControlDBConnection();
            // Without control database connection details, the lookup fails with a clear error
            // instead of a later null dereference.
            if (rrepConn == null)
            {
                throw new RepException("ctrl_db_not_found_error",
                        new String[]
                        {"Reason: Controller database connectivity information is not defined."});
            }
            String pubControlSchema = ConnectionManager.getInstance().getCtrlDBType().getPubDBCtrlSchemaQualifier();
            query.append("SELECT ").append("pub_id").append(" FROM ").append(pubControlSchema)
                    .append("xdb_publications").append(" WHERE UPPER(").append("pub_name").append(") = ?");
            try (Connection conn = rrepConn.getConnection(); PreparedStatement st = conn.prepareStatement(query.toString()))
            {
                st.setString(1, pubName.toUpperCase());
                try (ResultSet rs = st.executeQuery())
                {
                    if (rs.next())
                    {
                        return rs.getLong(1);
                    }
                    else
                    {
                        // An unknown publication name is an error, never a default ID.
                        throw new RepException("publisher.publication_not_found", new String[]
                                {pubName});
                    }

                }
            }
        }
        catch (SQLException sqle)
        {
            if ((sqle.getSQLState() != null && sqle.getSQLState().equalsIgnoreCase("00201")) || sqle.getErrorCode() == 942)
                throw new RepException("Publication Server control schema does not exist.");
            else
                throw new RepException("publisher.publish_error", new Object[]
                        {sqle.getMessage()});
        }
    }

    public static List<Long> loadMMRPublicationId(Long pubDBId) throws RepException
    {
        ArrayList<Long> pubIdList = new ArrayList<Long>();
        try
        {
            String pubControlSchema = ConnectionManager.getInstance().getCtrlDBType().getPubDBCtrlSchemaQualifier();
            StringBuilder query = new StringBuilder();
            query.append(" SELECT ").append("pub_id").append(" FROM ").append(pubControlSchema)
                    .append("xdb_mmr_pub_group").append(" WHERE ").append("pub_db_id").append("=").append(pubDBId);

            try (Connection conn = ConnectionManager.getInstance().getControlDBConnection().getConnection(); Statement stmt = conn
                    .createStatement(); ResultSet rs = stmt.executeQuery(query.toString()))
            {
                while (rs.next())
                {
                    pubIdList.add(rs.getLong(1));
                }
            }
        }
        catch (SQLException sqle)
        {
            // A missing control table yields an empty list here, whereas loadPublicationId throws
            // in the same case.
            if ((sqle.getSQLState() != null && sqle.getSQLState().equalsIgnoreCase("00201")) || sqle.getErrorCode() == 942)
                return Collections.emptyList();
            else
                throw new RepException(sqle);
        }
        return pubIdList;
    }
}
