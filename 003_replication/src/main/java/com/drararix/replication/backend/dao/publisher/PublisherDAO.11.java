package com.drararix.replication.backend.dao.publisher;

import com.drararix.replication.backend.RemotePublisherServerImpl;
import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.backend.Utility;
import com.drararix.replication.backend.dao.connection.ConnectionManager;
import com.drararix.replication.backend.dao.connection.IRREPConnection;
import com.drararix.replication.backend.dao.connection.OraConnection;
import com.drararix.replication.backend.dao.connection.RREPConnection;
import com.drararix.replication.backend.dao.dbhandler.DBHandler;
import com.drararix.replication.backend.metadata.ITable;
import com.drararix.replication.backend.metadata.Publication;
import com.drararix.replication.backend.upgrade.UpgradeController;
import com.drararix.replication.common.Messages;
import com.drararix.replication.common.RepException;
import com.drararix.replication.nodes.PublicationDatabaseNode;
import com.drararix.replication.nodes.PublicationNode;
import com.drararix.replication.nodes.PublicationServerNode;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base for the publisher DAOs. It defaults to an Oracle publication database and an empty
 * control-schema qualifier; both fields are protected, so subclasses can change them.
 */
public abstract class PublisherDAO implements IPublisher {
    private static final Logger logger;
    protected RepConstants.DATABASE_TYPE publicationDBType = RepConstants.DATABASE_TYPE.ORACLE;
    protected String pubDBCtrlSchemaQualifier = "";

    @Override
    public String[][] getTablesForDrop(Long pubId, Long pubDbId) throws RepException {
        ArrayList<String> listTableNameType = new ArrayList<String>();
        try {
            Publication publication = this.getPublication(pubId);
            // DISTINCT collapses duplicate schema/table rows produced by the join. The names may
            // be stored quoted, so quotes are stripped before use.
            String queryPublishedTablesForAPub = "SELECT DISTINCT a.schema_name, a.table_name, a.table_type FROM " + this.pubDBCtrlSchemaQualifier + "rrep_tables" + " a, " + this.pubDBCtrlSchemaQualifier + "rrep_publication_tables" + " b  WHERE b.pub_id = ? AND b.table_id = a.table_id ";
            try (Connection connection = ConnectionManager.getInstance().getPublisherConnection(pubDbId).getConnection();
                 PreparedStatement queryStmt = connection.prepareStatement(queryPublishedTablesForAPub);){
                queryStmt.setLong(1, publication.getId());
                try (ResultSet rsAlreadyPublishedTables = queryStmt.executeQuery();){
                    String databaseProductName = connection.getMetaData().getDatabaseProductName();
                    // The child-partition check runs only on PostgreSQL or EnterpriseDB version 10
                    // and later. Child partitions are left out, so only their parent is listed.
                    boolean isPGEDB10 = (databaseProductName.equalsIgnoreCase("EnterpriseDB") || databaseProductName.equalsIgnoreCase("PostgreSQL")) && DBHandler.getProductVersion(connection) >= 10.0f;
                    while (rsAlreadyPublishedTables.next()) {
                        // Only table_type "V" becomes "View"; every other type is reported as
                        // "Table".
                        String tableType = rsAlreadyPublishedTables.getString(3).equalsIgnoreCase("V") ? "View" : "Table";
                        if (isPGEDB10) {
                            boolean isChildPartitionTable = this.isChildPartitionTable(connection, Utility.removeEnclosingQuotes(rsAlreadyPublishedTables.getString(1)), Utility.removeEnclosingQuotes(rsAlreadyPublishedTables.getString(2)));
                            if (isChildPartitionTable) continue;
                        }
                        // Each entry has the form "schema.table,Type", for example "hr.emp,Table".
                        listTableNameType.add(Utility.removeEnclosingQuotes(rsAlreadyPublishedTables.getString(1)) + "." + Utility.removeEnclosingQuotes(rsAlreadyPublishedTables.getString(2)) + "," + tableType);
                    }
                    if (listTableNameType.size() > 0) {
                        return PublisherUtil.convertListTo2DimArray(listTableNameType);
                    }
                    // Returns null, not an empty array, when no table remains.
                    return null;
                }
            }
        }
        catch (SQLException se) {
            logger.log(Level.SEVERE, se.getMessage(), se);
            throw new RepException("publisher.publish_error", new Object[]{se.getMessage()});
        }
    }

    @Override
    public PublicationNode getPublicationNode(Long pubId) throws RepException {
        Connection connection = null;
        try {
            Publication pub = this.getPublication(pubId);
            connection = ConnectionManager.getInstance().getPublisherConnection(pub.getPubDBId(), pub.getDatabaseMode()).getConnection();
            // The connection is closed in finally, also when building the node fails.
            PublicationNode node = this.getPublicationNode(pubId, connection, pub.getPubDBId());
            node.setRepGroup(pub.getRepGroup());
            return node;
        }
        catch (SQLException sqle) {
            throw new RepException(sqle);
        }
        finally {
            RREPConnection.closeConnection(connection);
        }
    }

    /**
     * Uses ctrlDBConn when it is non-null and leaves it open for the caller. With null, it opens a
     * control DB connection and closes it in finally.
     */
    protected static final Publication loadPubInfoByPubId(Long pubId, Connection ctrlDBConn) throws RepException {
        Connection conn = ctrlDBConn;
        StringBuilder query = new StringBuilder();
        Publication publication;
        try {
            if (ctrlDBConn == null) {
                conn = ConnectionManager.getInstance().getControlDBConnection().getConnection();
            }
            String pubControlSchema = PublisherUtil.getPubDBSchemaQualifier(conn);
            query.append(" SELECT ").append("p.").append("pub_name").append(",").append("p.").append("pub_db_id").append(",").append("p.").append("rep_type").append(",").append("d.").append("db_type").append(",").append("d.").append("rep_group");
            // During the 5-to-6 upgrade a literal 'T' is selected instead of changeset_log_mode.
            // This keeps the result at six columns, so rs.getString(6) still works.
            if (UpgradeController.upgrading5to6) {
                query.append(", 'T'");
            } else {
                query.append(",d.").append("changeset_log_mode");
            }
            query.append(" FROM ").append(pubControlSchema).append(UpgradeController.convertXDBtoEREP("xdb_publications")).append(" p, ").append(pubControlSchema).append(UpgradeController.convertXDBtoEREP("xdb_pub_database")).append(" d WHERE p.").append("pub_id").append("=").append(pubId).append(" AND ").append("p.").append("pub_db_id").append(" = ").append("d.").append("pub_db_id");
            try (PreparedStatement ps = conn.prepareStatement(query.toString());
                 ResultSet rs = ps.executeQuery();){
                // An empty result counts as a missing publication, not a null return.
                if (!rs.next()) throw new RepException("publisher.publication_not_found", new Object[]{pubId});
                String pubName = rs.getString(1);
                Long pubDBId = rs.getLong(2);
                String repType = rs.getString(3);
                int pubDBType = rs.getInt(4);
                RepConstants.REPLICATION_GROUP repGroup = RepConstants.REPLICATION_GROUP.getRepGroup(rs.getString(5));
                String changesetLogModeVal = rs.getString(6);
                RepConstants.CHANGESET_LOG_MODE changesetLogMode = null;
                // A null or empty changeset_log_mode leaves the publication's log mode null.
                if (changesetLogModeVal != null && !changesetLogModeVal.isEmpty()) {
                    changesetLogMode = RepConstants.CHANGESET_LOG_MODE.getLogMode(changesetLogModeVal);
                }
                publication = new Publication(pubId, pubName, repType, null, pubDBId, RepConstants.DATABASE_TYPE.getDatabaseType(pubDBType), repGroup, changesetLogMode);
            }
        }
        catch (SQLException sqle) {
            // && binds tighter than ||, so error code 942 maps to publication_not_found whatever
            // the SQL state is. Only SQL state 00201 needs a non-null state.
            if (sqle.getSQLState() != null && sqle.getSQLState().equalsIgnoreCase("00201") || sqle.getErrorCode() == 942) {
                throw new RepException("publisher.publication_not_found", new Object[]{String.valueOf(pubId)});
            }
            throw new RepException("general.error", new Object[]{sqle.getMessage()});
        }
        finally {
            if (ctrlDBConn == null) {
                RREPConnection.closeConnection(conn);
            }
        }
        return publication;
    }

    /**
     * Returns the int db_type stored for pubDBId. It throws if control DB details are not defined,
     * the control schema is absent, or no row matches.
     */
    public static int getDatabaseMode(long pubDBId) throws RepException {
        Connection ctrlDBConn = null;
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            IRREPConnection rrepConn = ConnectionManager.getInstance().getControlDBConnection(true);
            if (rrepConn == null) {
                throw new RepException("ctrl_db_not_found_error", new String[]{"Reason: Controller database connectivity information is not defined."});
            }
            ctrlDBConn = rrepConn.getConnection();
            if (!PublisherUtil.isMgmtSvrPubControlSchemaExist(ctrlDBConn, false)) {
                throw new RepException("Publication Server control schema does not exist.");
            }
            String mgmtSchema = ConnectionManager.getInstance().getCtrlDBType().getPubDBCtrlSchemaQualifier();
            // An empty qualifier leaves the table name unqualified.
            String query = " SELECT db_type FROM @CONTROL_SCHEMAxdb_pub_database WHERE pub_db_id=?".replaceAll("@CONTROL_SCHEMA", mgmtSchema);
            ps = ctrlDBConn.prepareStatement(query);
            ps.setLong(1, pubDBId);
            rs = ps.executeQuery();
            if (rs.next()) return rs.getInt(1);
            throw new RepException("Publication Database mode not found for given publication database id: " + pubDBId);
        }
        catch (SQLException sqle) {
            throw new RepException(sqle);
        }
        finally {
            RREPConnection.closeResultSet(rs);
            RREPConnection.closeStatement(ps);
            RREPConnection.closeConnection(ctrlDBConn);
        }
    }

    /**
     * Synchronized, and it never throws. RepException and SQLException are only logged, and the
     * nodes collected before the failure are still returned.
     */
    @Override
    public synchronized PublicationDatabaseNode[] getPublicationDatabaseNodes() {
        Connection controlDBConn = null;
        ResultSet rs = null;
        PreparedStatement ps = null;
        PublicationDatabaseNode MDNNode = null;
        ArrayList<PublicationDatabaseNode> listPubDBNode = new ArrayList<PublicationDatabaseNode>();
        try {
            RREPConnection controlDBConnHandler = ConnectionManager.getInstance().getControlDBConnection();
            controlDBConn = controlDBConnHandler.getConnection();
            String controlDBIdentity = controlDBConnHandler.getDBIdentity();
            String pubControlSchemaQualifier = ConnectionManager.getInstance().getCtrlDBType().getPubDBCtrlSchemaQualifier();
            // Rows are ordered by is_mdn DESC so the MDN row is read first. MDNNode is then
            // already set when the later non-MDN MMR rows reach the pubDBID choice below.
            String queryPublicationDBInfo = " SELECT pub_db_id,db_host,db_port,db_name,db_user,db_password,rep_group,is_mdn,db_type,db_priority,url_options,changeset_log_mode FROM @CONTROL_SCHEMAxdb_pub_database ORDER BY is_mdn DESC";
            queryPublicationDBInfo = queryPublicationDBInfo.replaceAll("@CONTROL_SCHEMA", pubControlSchemaQualifier);
            ps = controlDBConn.prepareStatement(queryPublicationDBInfo);
            rs = ps.executeQuery();
            boolean oraServiceNameFlag = false;
            while (rs.next()) {
                int dbMode = rs.getInt("db_type");
                String dbName = rs.getString("db_name");
                // The flag is set again for every row, so one Oracle service-name row does not
                // carry over to the next row.
                if (dbMode == RepConstants.DATABASE_TYPE.ORACLE.getInt() && OraConnection.hasServiceNamePlaceHolder(dbName)) {
                    dbName = OraConnection.removeServiceNamePlaceHolder(dbName);
                    oraServiceNameFlag = true;
                } else {
                    oraServiceNameFlag = false;
                }
                PublicationDatabaseNode pubDBNode = new PublicationDatabaseNode(dbMode, Long.valueOf(rs.getLong("pub_db_id")), rs.getString("db_host"), rs.getString("db_port"), dbName, rs.getString("db_user"), rs.getString("db_password"), oraServiceNameFlag, rs.getInt("db_priority"));
                pubDBNode.setRepGroup(RepConstants.REPLICATION_GROUP.getRepGroup(rs.getString("rep_group")));
                pubDBNode.setMDN(rs.getBoolean("is_mdn"));
                pubDBNode.setUrlOptions(rs.getString("url_options"));
                pubDBNode.setChangesetLogMode(RepConstants.CHANGESET_LOG_MODE.getLogMode(rs.getString("changeset_log_mode")));
                // The control DB is matched on "host:port:db", using the name after any
                // service-name placeholder is removed. An example is "dbhost:5444:edb".
                if (controlDBIdentity.equals(pubDBNode.getHost() + ":" + pubDBNode.getPort() + ":" + pubDBNode.getDb())) {
                    pubDBNode.setControlDB(true);
                } else {
                    pubDBNode.setControlDB(false);
                }
                // Records the MDN's type and id on the publisher for its mode. If several rows are
                // flagged MDN, the last one read wins.
                if (pubDBNode.isMDN()) {
                    MDNNode = pubDBNode;
                    IPublisher mdnPublisher = RemotePublisherServerImpl.getPublisher(MDNNode.getDbMode());
                    mdnPublisher.setMDNDBType(MDNNode.getDbMode());
                    mdnPublisher.setMDNDBId(MDNNode.getPubDBId());
                }
                // Non-MDN nodes of an MMR group read their publications through the MDN
                long pubDBID;
                // If no MDN row has been read yet, MDNNode is still null and the node falls back
                // to its own id.
                if (pubDBNode.getRepGroup() == RepConstants.REPLICATION_GROUP.MMR && !pubDBNode.isMDN() && MDNNode != null) {
                    pubDBID = MDNNode.getPubDBId();
                } else {
                    pubDBID = pubDBNode.getPubDBId();
                }
                IPublisher pubDBPublisher = RemotePublisherServerImpl.getPublisher(dbMode);
                // pubDBID picks which database's publications are read. The node's own id is
                // passed separately for caching.
                PublicationNode[] pubNodes = pubDBPublisher.getPublicationNodes(dbMode, pubDBID, pubDBNode.getRepGroup(), pubDBNode.getPubDBId());
                if (pubNodes != null) {
                    for (PublicationNode pubNode : pubNodes) {
                        if (pubNode != null) {
                            PublicationServerNode psNode = (PublicationServerNode) pubDBNode.getParent();
                            pubDBNode.add(pubNode);
                        }
                    }
                }
                listPubDBNode.add(pubDBNode);
            }
        }
        catch (RepException re) {
            logger.log(Level.SEVERE, re.getMessage(), re);
        }
        catch (SQLException sqle) {
            // Failures with SQL state 00201 are dropped without logging.
            if (!"00201".equalsIgnoreCase(sqle.getSQLState())) {
                logger.log(Level.SEVERE, sqle.getMessage(), sqle);
            }
        }
        finally {
            RREPConnection.closeResultSet(rs);
            RREPConnection.closeStatement(ps);
            RREPConnection.closeConnection(controlDBConn);
        }
        PublicationDatabaseNode[] dataBaseNodes = listPubDBNode.toArray(new PublicationDatabaseNode[listPubDBNode.size()]);
        // Move the MDN node to the front of the array
        for (int i = 0; i < dataBaseNodes.length; i++) {
            if (dataBaseNodes[i].isMDN()) {
                if (i == 0) {
                    break;
                }
                PublicationDatabaseNode oldMDN = dataBaseNodes[0];
                dataBaseNodes[0] = dataBaseNodes[i];
                dataBaseNodes[i] = oldMDN;
                break;
            }
        }
        return dataBaseNodes;
    }

    /**
     * Never returns null. It gives an empty array on any failure, because every exception is
     * logged and swallowed.
     */
    @Override
    public PublicationNode[] getPublicationNodes(int dbMode, Long pubDBId, RepConstants.REPLICATION_GROUP repGroup, Long pubDBIdForCaching) {
        Connection mgmtServerDbConn = null;
        Connection publicationHostDBconn = null;
        ResultSet pubRS = null;
        PreparedStatement ps = null;
        PublicationNode pubNode = null;
        ArrayList<PublicationNode> nodes = new ArrayList<PublicationNode>();
        try {
            try {
                publicationHostDBconn = ConnectionManager.getInstance().getPublisherConnection(pubDBId, RepConstants.DATABASE_TYPE.getDatabaseType(dbMode)).getConnection();
            }
            catch (SQLException sqle) {
                // Only MMR groups fall back to an active non-MDN node when the publication host is
                // unreachable. Other groups rethrow and end with an empty result.
                if (repGroup != RepConstants.REPLICATION_GROUP.MMR) throw sqle;
                logger.warning(sqle.getMessage());
                publicationHostDBconn = this.getActiveNonMDNNodeConnection(pubDBId);
                if (publicationHostDBconn == null) {
                    throw new RepException(Messages.getString("all_target_databases_down"));
                }
            }
            mgmtServerDbConn = ConnectionManager.getInstance().getControlDBConnection().getConnection();
            String pubControlSchemaQualifier = ConnectionManager.getInstance().getCtrlDBType().getPubDBCtrlSchemaQualifier();
            String queryPublicationNamesByPubId = " SELECT pub_id FROM @CONTROL_SCHEMAxdb_publications WHERE pub_db_id = ?  ORDER BY pub_name";
            queryPublicationNamesByPubId = queryPublicationNamesByPubId.replaceAll("@CONTROL_SCHEMA", pubControlSchemaQualifier);
            ps = mgmtServerDbConn.prepareStatement(queryPublicationNamesByPubId);
            ps.setLong(1, pubDBId);
            pubRS = ps.executeQuery();
            while (pubRS.next()) {
                Long pubId = pubRS.getLong(1);
                pubNode = this.getPublicationNode(pubId, publicationHostDBconn, pubDBIdForCaching);
                if (pubNode == null) continue;
                // The node is tagged with the id its publications were read from, which may be the
                // MDN's id, not pubDBIdForCaching.
                pubNode.setPublicationDBId(pubDBId);
                nodes.add(pubNode);
            }
        }
        catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
        }
        finally {
            RREPConnection.closeResultSet(pubRS);
            RREPConnection.closeStatement(ps);
            RREPConnection.closeConnection(mgmtServerDbConn);
            RREPConnection.closeConnection(publicationHostDBconn);
        }
        return nodes.toArray(new PublicationNode[nodes.size()]);
    }

    /**
     * tables[i][0] holds the full table name. With addTableContext false, no publication is
     * loaded. The error message name and publishedTables are then null, and the dependency check
     * runs on the given tables only.
     */
    @Override
    public void validateParentChildDependency(Long pubId, String[][] tables, Long pubDBId, boolean addTableContext) throws RepException {
        Connection pubDBConn = null;
        try {
            Publication pub = null;
            String pubName = null;
            if (addTableContext) {
                pub = this.getPublication(pubId);
                pubName = pub.getPubName();
            }
            // Rejects null or empty input before any connection is opened.
            if (tables == null || tables.length == 0) {
                throw new RepException("publisher.no_tables_error", new Object[]{pubName});
            }
            IRREPConnection rrepCon = ConnectionManager.getInstance().getPublisherConnection(pubDBId, this.publicationDBType);
            // Uses a non-pooled connection, which is closed in finally.
            pubDBConn = rrepCon.getNonPooledConnection();
            ArrayList<String> publishedTables = null;
            if (addTableContext) {
                ArrayList<String> tl = new ArrayList<String>();
                for (int i = 0; i < tables.length; ++i) {
                    tl.add(tables[i][0]);
                }
                ArrayList<ITable> tableList = pub.getTablesList();
                publishedTables = new ArrayList<String>();
                for (ITable table : tableList) {
                    if (tl.contains(table.getFullName())) {
                        // A table that is already in the publication fails the whole call.
                        throw new RepException("publisher.already_published_table_error", new Object[]{table.getFullName()});
                    }
                    publishedTables.add(table.getFullName());
                }
            }
            String unselectedParentTableName = null;
            if ((unselectedParentTableName = this.parentChildDependencyCheck(tables, publishedTables, pubDBConn)) != null) {
                throw new RepException("publisher.parent_child_dependency_warning", new Object[]{unselectedParentTableName});
            }
        }
        catch (SQLException ex) {
            throw new RepException("publisher.publish_error", new Object[]{ex.getMessage()});
        }
        finally {
            RREPConnection.closeConnection(pubDBConn);
        }
    }

    /**
     * Always false at this level. Subclasses can override it.
     */
    @Override
    public boolean hasSpatialType(String[][] tables, Long pubDBId) throws RepException {
        return false;
    }

    /**
     * Inserts one conflict-options row per table. It does not commit and does not close
     * mgmtDBConn. An empty list prepares nothing and still returns true. Otherwise it returns true
     * or throws.
     */
    private boolean saveMMRResolutionOptions(Connection mgmtDBConn, long pubID, ArrayList<ITable> pubRepTables) throws SQLException {
        PreparedStatement stmt = null;
        try {
            String pubControlSchema = PublisherUtil.getPubDBSchemaQualifier(mgmtDBConn);
            for (ITable table : pubRepTables) {
                // The insert is prepared once, on the first table, and its parameters are cleared
                // for each later table.
                if (stmt != null) {
                    stmt.clearParameters();
                } else {
                    StringBuilder insertQuery = new StringBuilder();
                    insertQuery.append("INSERT INTO ").append(pubControlSchema).append("xdb_conflicts_options").append("(").append("table_id").append(",").append("resolution_strategy").append(",").append("standby_resolution_strategy").append(",").append("custom_handler_proc_name").append(",").append("pub_id").append(") VALUES(?,?,?,?,?)");
                    stmt = mgmtDBConn.prepareStatement(insertQuery.toString());
                }
                stmt.setLong(1, table.getTableID());
                stmt.setString(2, table.getConflictOption().getResolutionStrategy().getChar());
                stmt.setString(3, table.getConflictOption().getStandByResolutionStrategy().getChar());
                // A null custom handler name is stored as an empty string.
                stmt.setString(4, table.getConflictOption().getCustomHandlerProcName() == null ? "" : table.getConflictOption().getCustomHandlerProcName());
                stmt.setLong(5, pubID);
                stmt.executeUpdate();
            }
            return true;
        }
        finally {
            RREPConnection.closeStatement(stmt);
        }
    }
}
