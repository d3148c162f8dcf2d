package com.drararix.replication.backend.dao.publisher;
import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.backend.Utility;
import com.drararix.replication.backend.dao.connection.ConnectionManager;
import com.drararix.replication.backend.dao.connection.RREPConnection;
import com.drararix.replication.backend.metadata.Column;
import com.drararix.replication.backend.metadata.ITable;
import com.drararix.replication.backend.metadata.Publication;
import com.drararix.replication.common.Messages;
import com.drararix.replication.common.RepException;
import com.drararix.replication.utility.AllPublicationsInformation;
import com.drararix.replication.utility.PublicationInformation;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class PublisherDAO implements IPublisher {


    private static final Logger logger = Logger.getLogger(PublisherDAO.class.getName());

    protected RepConstants.DATABASE_TYPE publicationDBType = RepConstants.DATABASE_TYPE.ORACLE;
    protected String pubDBCtrlSchemaQualifier = "";
    protected int SEQUENCE_RREP_TX_SEQ_CACHE_SIZE = 5000;
    protected int SEQUENCE_RREP_TXSET_SEQ_CACHE_SIZE = 1000;

    /**
     * Counts the publications registered in the control database for the given publisher database.
     *
     * @param mdbServID The ID of the publisher database
     * @return the number of publications, or 0 if none
     */
    private long getMMRMDNPublicationCount(long mdbServID) throws RepException {
        // The qualifier comes from the control database type, not from pubDBCtrlSchemaQualifier,
        // because xdb_publications lives in the control database and not in the publisher
        // database.
        String pubControlSchema = ConnectionManager.getInstance().getCtrlDBType().getPubDBCtrlSchemaQualifier();
        String queryPublicationCount = "SELECT COUNT(*) FROM " +
                pubControlSchema + "xdb_publications" + " where pub_db_id = ? ";

        try (Connection connection = ConnectionManager.getInstance().getControlDBConnection().getConnection();
             PreparedStatement queryStmt = connection.prepareStatement(queryPublicationCount)
        ) {
            queryStmt.setLong(1, mdbServID);

            try (ResultSet rs = queryStmt.executeQuery()) {
                if (rs.next()) {
                    return rs.getLong(1);
                }
                return 0L;
            }
        } catch (SQLException sqle) {
            // A failure with this SQL state or vendor error code is read as "no publications" and
            // returns 0. Any other SQL failure is wrapped as publisher.publish_error.
            if (((sqle.getSQLState() != null) &&
                    (sqle.getSQLState().equalsIgnoreCase("00201"))) || sqle.getErrorCode() == 942) {
                /* The publications table may not exist */
                return 0;
            }
            throw new RepException("publisher.publish_error", new Object[]{sqle.getMessage()});
        } catch (Exception e) {
            throw new RepException("publisher.publish_error", new Object[]{e.getMessage()});
        }
    }

    protected abstract int getMaxColumnPosition(Connection pubDBConnection, String fullTableName) throws SQLException;

    protected abstract int getCommonSequenceCacheSize();

    /**
     * BDR detection runs first, on the same connection, so the sequences created below can be
     * switched to snowflakeid kind right after they exist.
     */
    protected void createSequences(Connection connection, RepConstants.REPLICATION_GROUP repGroup) throws SQLException {
        boolean isPubBDRNode = checkBDRNode(connection);
        // The cache sizes trade gaps for fewer round trips. The common sequence's cache size is
        // chosen by the subclass, while the tx and txset sequences use the protected fields (5000
        // and 1000 unless a subclass changes them).
        String sequenceDDL = constructSequenceExpr(pubDBCtrlSchemaQualifier + "rrep_common_seq", 1, getCommonSequenceCacheSize());
        PublisherUtil.executeQuery(sequenceDDL, connection, true);

        sequenceDDL = constructSequenceExpr(pubDBCtrlSchemaQualifier + "rrep_tx_seq", 1, SEQUENCE_RREP_TX_SEQ_CACHE_SIZE);
        PublisherUtil.executeQuery(sequenceDDL, connection, true);

        sequenceDDL = constructSequenceExpr(pubDBCtrlSchemaQualifier + "rrep_txset_seq", 1, SEQUENCE_RREP_TXSET_SEQ_CACHE_SIZE);
        PublisherUtil.executeQuery(sequenceDDL, connection, true);

        // bdr.alter_sequence_set_kind needs the sequence to exist, so these calls must stay after
        // the three CREATE statements above.
        if (isPubBDRNode) {
            PublisherUtil.executeQuery(
                    "select bdr.alter_sequence_set_kind('" + pubDBCtrlSchemaQualifier + "rrep_common_seq" + "','snowflakeid');",
                    connection, true);
            PublisherUtil.executeQuery(
                    "select bdr.alter_sequence_set_kind('" + pubDBCtrlSchemaQualifier + "rrep_tx_seq" + "','snowflakeid');",
                    connection, true);
            PublisherUtil.executeQuery(
                    "select bdr.alter_sequence_set_kind('" + pubDBCtrlSchemaQualifier + "rrep_txset_seq" + "','snowflakeid');",
                    connection, true);
        }

        // mmr_txid_seq is created only when performance stats are on and the group is MMR. It
        // reuses the txset cache size.
        if (isEnablePerformanceStats() &&
                repGroup == RepConstants.REPLICATION_GROUP.MMR) {
            int incrementBy = 3;
            sequenceDDL = constructSequenceExpr(pubDBCtrlSchemaQualifier + "mmr_txid_seq", incrementBy, SEQUENCE_RREP_TXSET_SEQ_CACHE_SIZE);
            PublisherUtil.executeQuery(sequenceDDL, connection, true);
        }
    }

    /**
     * The function builds SEQUENCE CREATE DDL based on DBMS type and specified parameters.
     *
     * @param paramString  stores sequence name.
     * @param incrementBy  the sequence increment.
     * @param cacheSize    the sequence cache size.
     * @return String containing sequence DDL.
     */
    protected abstract String constructSequenceExpr(String paramString, int incrementBy, int cacheSize);


    /**
     * Collects the schema change status of the published tables of each given publication.
     *
     * @param publications input param containing the publication IDs.
     * @param repGroup     the replication group
     * @return the schema status information of the publications
     */
    @Override
    public AllPublicationsInformation
    getAllPublicationsTablesSchemaStatus(
            Object[] publications,
            RepConstants.REPLICATION_GROUP repGroup) {
        // A null publications array yields an empty AllPublicationsInformation rather than null.
        // Each element is cast to Long.
        AllPublicationsInformation allPubsStatus = new AllPublicationsInformation();

        if (publications != null) {
            try {
                for (int i = 0; i < publications.length; i++) {
                    allPubsStatus.addPublicationInformation(this.
                            getPublicationTablesSchemaStatus((Long) publications[i], repGroup));
                }
            } catch (RepException re) {
            }
        }
        return allPubsStatus;
    }

    @Override
    public PublicationInformation
    getPublicationTablesSchemaStatus
            (Long pubId, RepConstants.REPLICATION_GROUP repGroup)
            throws RepException {
        PublicationInformation publicationInfo = null;

        try {
            Publication publication = getPublication(pubId);
            // BOTH is replaced by the publication's own replication group, so the shadow-table
            // comparison below always gets a concrete group.
            if (repGroup == RepConstants.REPLICATION_GROUP.BOTH) {
                repGroup = publication.getRepGroup();
            }
            // Publications of rep type "S" are always reported as unchanged, without touching the
            // publisher database.
            if (publication.getPubRepType().equals("S")) {
                publicationInfo = new PublicationInformation(publication.getPubName());
                publicationInfo.setPublishedTablesSchemaChanged(false);
                return publicationInfo;
            }
            publicationInfo = new PublicationInformation(publication.getPubName());

            StringBuilder queryPubTablesList = new StringBuilder();
            queryPubTablesList.append(" SELECT t.schema_name, t.table_name, t.table_id FROM ")
                    .append(pubDBCtrlSchemaQualifier).append("rrep_tables")
                    .append(" t, ").append(pubDBCtrlSchemaQualifier)
                    .append("rrep_publication_tables")
                    .append(" pt WHERE pt.pub_id = ? AND t.")
                    .append("table_id").append(" = pt.").append("table_id");
            try (Connection connection = ConnectionManager.getInstance().
                    getPublisherConnection(publication.getPubDBId(), publication.getDatabaseMode()).getConnection();
                 PreparedStatement pStatement = connection.prepareStatement(
                         queryPubTablesList.toString())) {
                pStatement.setLong(1, pubId);
                try (ResultSet rsPublishedTables = pStatement.executeQuery()) {
                    String publishedTableName = null;
                    String publishedTableSchemaName = null;
                    String shadowTableName = null;
                    String shadowTableSchemaName = null;
                    // Each row is a published table of this publication. table_id (column 3) links
                    // it back to the ITable held by the Publication.
                    while (rsPublishedTables.next()) {
                        publishedTableSchemaName = rsPublishedTables.getString(1);
                        publishedTableName = rsPublishedTables.getString(2);
                        shadowTableSchemaName = null;
                        /* get the shadow table name */
                        shadowTableName = loadShadowTableName(connection, publishedTableSchemaName, publishedTableName);
                        /* Get table schema qualifier from connection */
                        if (pubDBCtrlSchemaQualifier.equals("")) {
                            // With no control schema qualifier, the shadow schema is the publisher
                            // user name in upper case. This lookup uses publicationDBType, not the
                            // publication's database mode used for the connection above.
                            shadowTableSchemaName = ConnectionManager.getInstance().getPublisherConnection(publication.getPubDBId(), publicationDBType).getUser().toUpperCase();
                        } else
                            shadowTableSchemaName = pubDBCtrlSchemaQualifier.substring(0, pubDBCtrlSchemaQualifier.length() - 1).toLowerCase(); //Remove the trailing separator char
                        ITable t = publication.getPubTable(rsPublishedTables.getInt(3));
                        // Every row whose ITable is known must have all three triggers, or the
                        // whole call fails. Rows with no matching ITable skip the trigger check
                        // but are still compared.
                        if (t != null) {
                            /* Add check for triggers existence */
                            if (!containsTrigger(connection, t.getUpdateTriggerName())
                                    || !containsTrigger(connection, t.getDeleteTriggerName())
                                    || !containsTrigger(connection, t.getInsertTriggerName())
                            ) {
                                throw new RepException("published_tables_trigger.missing", null);
                            }
                        }
                        isPublishedTableSchemaChanged(publicationInfo, publishedTableSchemaName,
                                publishedTableName, shadowTableSchemaName, shadowTableName,
                                connection, repGroup);
                    }
                }
            }
        } catch (RepException re) {
            // RepException, including the missing-trigger case, reaches the caller. Any other
            // exception is only logged, and the method returns whatever publicationInfo holds at
            // that point, which is null if the failure came before it was created.
            throw re;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
        return publicationInfo;
    }

    /**
     * get the list of tables that can be added for publication
     *
     * @param pubDbId The ID of a Publisher database
     * @return The list of tables that can be added for publication
     */
    @Override
    public String[][] getTablesForCreate(Long pubDbId) throws RepException {
        logger.config("Fetching details of all tables to validate...");
        ArrayList<String> listTableNameType = new ArrayList<String>();
        String tableType = null;
        ResultSet rsCandidateTableNames = null;
        Connection connection = null;
        ResultSet rs = null;
        ResultSet rsColumn = null;
        Statement statement = null;

        try {
            connection = ConnectionManager.getInstance().getPublisherConnection(pubDbId).getConnection();

            // The catalog query below relies on pg_class.relispartition, which is why it is
            // limited to major version 10 and later.
            boolean isPGEDBv10 = publicationDBType.isPGFamily() && connection.getMetaData().getDatabaseMajorVersion() >= 10;
            // Oracle lists only non-temporary tables plus all views. view_type supplies the type
            // for views, so temporary views are dropped in the loop below.
            if (publicationDBType == RepConstants.DATABASE_TYPE.ORACLE) {
                statement = connection.createStatement();
                rsCandidateTableNames = statement.executeQuery("SELECT 'TABLE' AS TABLE_TYPE,table_name,all_tables.owner AS TABLE_SCHEM FROM all_tables WHERE temporary = 'N' " +
                        "UNION  SELECT view_type AS TABLE_TYPE,view_name,all_views.owner AS TABLE_SCHEM FROM all_views");
            } else if (isPGEDBv10) {
                statement = connection.createStatement();
                // Partitions are excluded, so only a partitioned parent (relkind 'p') is offered,
                // reported as TABLE. System, scheduler and replicator schemas are never offered.
                rsCandidateTableNames = statement.executeQuery("SELECT s.nspname as TABLE_SCHEM , CASE WHEN c.relkind = 'p' THEN 'TABLE' WHEN c.relkind = 'r' THEN 'TABLE'  WHEN c.relkind = 'v' THEN 'VIEW' END as TABLE_TYPE, c.relname AS TABLE_NAME from pg_class c, pg_namespace s where c.relispartition = false AND  ( c.relkind = 'r' OR c.relkind = 'p' OR c.relkind = 'v')  " +
                        "AND c.relnamespace = s.oid AND s.nspname NOT IN ('dbo','sys','pgagent','information_schema','pg_catalog','_edb_replicator_pub','_edb_replicator_sub','_edb_scheduler')");
            } else {
                // Other databases fall back to JDBC metadata, and schema filtering is left
                // entirely to isAllowedSchema.
                rsCandidateTableNames = connection.getMetaData().getTables(null, null, null, new String[]{"TABLE", "VIEW"});
            }

            /*
             * Fetch the list of tables which are already selected for publication
             * in this database so that they can be filtered out
             */
            List<String> alreadyPublishedTablesList = loadPublishedTableList(connection);

            while (rsCandidateTableNames.next()) {
                String schemaName = rsCandidateTableNames.getString("TABLE_SCHEM");
                if (isAllowedSchema(schemaName)) {
                    tableType = rsCandidateTableNames.getString("TABLE_TYPE");
                    if ("TEMPORARY VIEW".equalsIgnoreCase(tableType)) {
                        /* Ignore Local Temporary VIEWS of Oracle. */
                        continue;
                    }
                    String tableName = rsCandidateTableNames.getString("TABLE_NAME");
                    if (!isCandidatePublicationTable(tableName)) /* Unsupported table */ {
                        continue;
                    }

                    // SQL Server names are lowercased before the already-published check and
                    // before being returned. The check therefore only matches entries stored in
                    // lowercase.
                    if (RepConstants.DATABASE_TYPE.SQLSERVER == publicationDBType) {
                        schemaName = schemaName.toLowerCase();
                        tableName = tableName.toLowerCase();
                    }

                    String schemaQualifiedName = schemaName + "." + tableName;
                    if (!alreadyPublishedTablesList.contains(schemaQualifiedName)) {
                        // Each entry has the form "schema.table,TYPE", for example "hr.emp,TABLE".
                        listTableNameType.add(schemaQualifiedName + "," + rsCandidateTableNames.getString("TABLE_TYPE"));
                    }
                }

            }
            logger.config("Fetching details of all tables completed successfully.");
        } catch (SQLException ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
            throw new RepException("publisher.dbms_connection_failure", null);
        } finally {

            RREPConnection.closeResultSet(rsColumn);
            RREPConnection.closeResultSet(rs);
            RREPConnection.closeResultSet(rsCandidateTableNames);
            RREPConnection.closeStatement(statement);
            RREPConnection.closeConnection(connection);
        }

        // An empty result is returned as null, not as an empty array.
        if (listTableNameType.isEmpty()) {
            return null;

        }
        return PublisherUtil.convertListTo2DimArray(listTableNameType);
    }

    /**
     * Each row's first element must be "schema.table". When allTables is true, tables with a
     * LOB-type key are dropped and the rest are returned as copies. Otherwise any such table makes
     * the call throw, with all offending names listed.
     */
    public String[][] validateOrFilterLobPkFromSelectedTable(String[][] tables,
                                                             Connection pubDBConnection, boolean allTables) throws RepException {
        ArrayList<String> tablesWithLobPk = getSelectedTablesWithLobPk(tables, pubDBConnection);
        if (allTables) {
            ArrayList<ArrayList<String>> tablesWithoutLobPK = new ArrayList<ArrayList<String>>();
            ArrayList<String> detailsOfFilteredArray;
            for (int i = 0; i < tables.length; i++) {
                detailsOfFilteredArray = new ArrayList<String>();
                for (int j = 0; j < tables[i].length; j++) {
                    detailsOfFilteredArray.add(tables[i][j]);
                }
                if (!tablesWithLobPk.contains(tables[i][0])) {
                    tablesWithoutLobPK.add(detailsOfFilteredArray);
                }
            }
            // Rows are rebuilt from the copied lists, so the returned array does not share row
            // arrays with the input.
            String[][] filterTableArray = new String[tablesWithoutLobPK.size()][];
            for (int i = 0; i < tablesWithoutLobPK.size(); i++) {

                ArrayList<String> row = tablesWithoutLobPK.get(i);

                filterTableArray[i] = row.toArray(new String[row.size()]);

            }
            return filterTableArray;
        }
        if (!tablesWithLobPk.isEmpty()) {
            String tablesWithLobPkStr = "" + tablesWithLobPk.toString();
            throw new RepException(Messages.getMessage(
                    "repcli.createpub.error.lob_pk",
                    new String[]{tablesWithLobPkStr}));
        }
        return tables;
    }


    public ArrayList<String> getSelectedTablesWithLobPk(String[][] tables, Connection pubDBConnection) throws RepException {
        ResultSet rs = null;
        ResultSet rsColumn = null;

        boolean hasLargeObjectAsPk = false;
        ArrayList<String> tablesWithLobPk = new ArrayList<String>();
        try {
            for (int i = 0; i < tables.length; i++) {
                // The name is split on every dot. Only the first two parts are used, and a name
                // without a dot throws ArrayIndexOutOfBoundsException.
                String[] schemaTableToken = tables[i][0].split("\\.");
                String schemaName = schemaTableToken[0];
                String tableName = schemaTableToken[1];
                rs = pubDBConnection.getMetaData().getPrimaryKeys(null,
                        schemaName, tableName);
                // Scanning the key columns stops at the first large-object column, so each table
                // is listed at most once. The flag is reset before the next table.
                while (rs.next() && !hasLargeObjectAsPk) {
                    String colName = rs.getString("COLUMN_NAME");
                    rsColumn = pubDBConnection.getMetaData().getColumns(null, schemaName, tableName, colName);
                    if (rsColumn.next()) {
                        String type = rsColumn.getString("TYPE_NAME");

                        if (Column.isLargeObject(type) || Column.isClob(type) || Column.isLong(type)) {
                            if (!tablesWithLobPk.contains(tables[i][0])) {
                                tablesWithLobPk.add(tables[i][0]);
                            }
                            hasLargeObjectAsPk = true;
                            break;
                        } else if ((this instanceof SQLServerPublisherDAO) &&
                                (type.equalsIgnoreCase("NTEXT") || type.equalsIgnoreCase("TEXT")
                                || type.equalsIgnoreCase("IMAGE") || type.equalsIgnoreCase("TIMESTAMP"))) {
                            if (!tablesWithLobPk.contains(tables[i][0])) {
                                tablesWithLobPk.add(tables[i][0]);
                            }
                            hasLargeObjectAsPk = true;
                            break;
                        }
                    }
                    rsColumn.close();
                }
                hasLargeObjectAsPk = false;
                rs.close();
            }
        } catch (SQLException ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
            throw new RepException("publisher.dbms_connection_failure", null);
        } finally {
            RREPConnection.closeResultSet(rsColumn);
            RREPConnection.closeResultSet(rs);
        }
        return tablesWithLobPk;
    }


    /**
     * get the list of tables that can be added for publication
     *
     * @param pubId   The ID of a Publication
     * @param pubDbId The ID of a Publisher database
     * @return The list of tables that can be added for publication
     */
    @Override
    public String[][] getTablesForAdd(Long pubId, Long pubDbId) throws RepException {
        ArrayList<String> listTableNameType = new ArrayList<String>();
        List alreadyPublishedTable = new ArrayList();
        String tableType = null;
        String tempString = null;

        PreparedStatement queryStmt = null;
        ResultSet rsCandidateTableNames = null;
        ResultSet rsAlreadyPublishedTables = null;
        Connection connection = null;
        Statement statement =null;
        try {
            connection = ConnectionManager.getInstance()
                    .getPublisherConnection(pubDbId).getConnection();
            // The three branches mirror getTablesForCreate: Oracle catalog, PostgreSQL 10+
            // catalog, otherwise JDBC metadata.
            boolean isPGEDB10 = publicationDBType.isPGFamily() && connection.getMetaData().getDatabaseMajorVersion() >= 10;
            if (publicationDBType == RepConstants.DATABASE_TYPE.ORACLE) {
                statement = connection.createStatement();
                rsCandidateTableNames = statement.executeQuery("SELECT 'TABLE' AS TABLE_TYPE,table_name,all_tables.owner AS TABLE_SCHEM FROM all_tables WHERE temporary = 'N' " +
                        "UNION  SELECT view_type AS TABLE_TYPE,view_name,all_views.owner AS TABLE_SCHEM FROM all_views");
            } else if (isPGEDB10) {
                statement = connection.createStatement();
                rsCandidateTableNames = statement.executeQuery("SELECT s.nspname as TABLE_SCHEM , CASE WHEN c.relkind = 'p' THEN 'TABLE' WHEN c.relkind = 'r' THEN 'TABLE'  WHEN c.relkind = 'v' THEN 'VIEW' END as TABLE_TYPE, c.relname AS TABLE_NAME from pg_class c, pg_namespace s where c.relispartition = false AND  ( c.relkind = 'r' OR c.relkind = 'p' OR c.relkind = 'v')  " +
                        "AND c.relnamespace = s.oid AND s.nspname NOT IN ('dbo','sys','pgagent','information_schema','pg_catalog','_edb_replicator_pub','_edb_replicator_sub','_edb_scheduler')");
            } else{
                rsCandidateTableNames = connection.getMetaData().
                getTables(null, null, "%",
                        new String[]{"TABLE", "VIEW"});
            }
            String queryPublishedTablesForAPub = "SELECT DISTINCT a.schema_name, "
                    + "a.table_name, a.table_type "
                    + "FROM " + this.pubDBCtrlSchemaQualifier + "rrep_tables"
                    + " a, " + this.pubDBCtrlSchemaQualifier + "rrep_publication_tables"
                    + " b  WHERE b.table_id = a.table_id ";
            queryStmt = connection.prepareStatement(queryPublishedTablesForAPub);

            rsAlreadyPublishedTables = queryStmt.executeQuery();
            while (rsAlreadyPublishedTables.next()) {
                // Stored names may be quoted. The quotes are stripped so they compare equal to the
                // unquoted catalog names.
                tempString = Utility.removeEnclosingQuotes(rsAlreadyPublishedTables.getString(1))
                        + "." + Utility.removeEnclosingQuotes(rsAlreadyPublishedTables.getString(2));
                alreadyPublishedTable.add(tempString);
            }
            RREPConnection.closeResultSet(rsAlreadyPublishedTables);
            String schemaQualifiedTableName = null;
            while (rsCandidateTableNames.next()) {
                String schemaName = rsCandidateTableNames.getString("TABLE_SCHEM");
                if (isAllowedSchema(schemaName)) {
                    tableType = rsCandidateTableNames.getString("TABLE_TYPE");
                    if ("TEMPORARY VIEW".equalsIgnoreCase(tableType)) {
                        /* Ignore Local Temporary VIEWS of Oracle. */
                        continue;
                    }
                    String tableName = rsCandidateTableNames.getString("TABLE_NAME");
                    if (!isCandidatePublicationTable(tableName)) /* Unsupported table */ {
                        continue;
                    }

                    // No lowercasing is applied here, unlike in getTablesForCreate. SQL Server
                    // names are compared exactly as the driver returns them.
                    schemaQualifiedTableName = schemaName + "." + tableName;

                    if (!alreadyPublishedTable.contains(schemaQualifiedTableName)) {
                        listTableNameType.add(schemaQualifiedTableName + "," +
                                rsCandidateTableNames.getString("TABLE_TYPE"));

                    }

                }
            }
            RREPConnection.closeResultSet(rsCandidateTableNames);
            // As in getTablesForCreate, no candidates yields null. The finally block still
            // releases every resource.
            if (listTableNameType.size() <= 0) {
                return null;

            }
        } catch (SQLException ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
            throw new RepException("publisher.publish_error", new Object[]{ex.getMessage()});
        } finally {
            RREPConnection.closeResultSet(rsCandidateTableNames);
            RREPConnection.closeResultSet(rsAlreadyPublishedTables);
            RREPConnection.closeStatement(queryStmt);
            RREPConnection.closeStatement(statement);
            RREPConnection.closeConnection(connection);
        }

        return PublisherUtil.convertListTo2DimArray(listTableNameType);
    }

}
