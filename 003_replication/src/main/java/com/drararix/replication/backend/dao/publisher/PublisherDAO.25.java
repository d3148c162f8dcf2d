package com.drararix.replication.backend.dao.publisher;

import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.backend.dao.connection.ConnectionManager;
import com.drararix.replication.backend.dao.connection.RREPConnection;
import com.drararix.replication.backend.metadata.Publication;
import com.drararix.replication.common.AlteredDDLDBInfo;
import com.drararix.replication.common.DBConnInfo;
import com.drararix.replication.common.RepException;
import com.drararix.replication.common.ServerConf;
import com.drararix.replication.common.ServerConfProperty;
import com.drararix.replication.frontend.proxy.ServicesProxyFactory;
import com.drararix.replication.frontend.proxy.SubscriptionServiceProxy;
import com.drararix.replication.remote.SubServers;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class PublisherDAO implements IPublisher {
    private static final Logger logger;

    protected RepConstants.DATABASE_TYPE publicationDBType = RepConstants.DATABASE_TYPE.ORACLE;

    protected String pubDBCtrlSchemaQualifier = "";

    protected long mdnDBId = -1;

    public void deletePubSubRepHistory(RepConstants.REPLICATION_GROUP repGroup, Long pubId, Long subDBId, Long subId) throws RepException {
        Connection ctrlDBConn = null;
        PreparedStatement ps = null;

        try {
            ctrlDBConn = ConnectionManager.getInstance().getControlDBConnection().getConnection();

            String mgmtSchema = ConnectionManager.getInstance().getCtrlDBType().getPubDBCtrlSchemaQualifier();

            if (repGroup == RepConstants.REPLICATION_GROUP.SMR) {
                ps = ctrlDBConn.prepareStatement(
                        "DELETE FROM @CONTROL_SCHEMAxdb_pub_replog WHERE pub_id = ? AND sub_server_id = ? AND sub_id = ?".replaceAll("@CONTROL_SCHEMA", mgmtSchema));
            } else {
                ps = ctrlDBConn.prepareStatement(
                        "DELETE FROM @CONTROL_SCHEMAxdb_pub_replog WHERE pub_id = ? AND (pub_server_id = ? OR sub_server_id = ?) ".replaceAll("@CONTROL_SCHEMA", mgmtSchema));
            }

            ps.setLong(1, pubId);

            if (repGroup == RepConstants.REPLICATION_GROUP.SMR) {
                ps.setLong(2, subDBId);
                ps.setLong(3, subId);
            } else {
                ps.setLong(2, subDBId);
                ps.setLong(3, subDBId);
            }

            ps.executeUpdate();
        } catch (SQLException sqle) {
            logger.severe("Failed to delete replication history.\nReason: " + sqle.getMessage());
            throw new RepException("replication_history_delete_failure", null);
        } finally {
            RREPConnection.closeStatement(ps);
            RREPConnection.closeConnection(ctrlDBConn);
        }
    }

    /**
     * This method is used to migrate the table filters from old tables viz.
     * rrep_publication_tables to xdb_publication_filter
     */
    public void upgradeTableFiltersAndRules(
            Connection pubDBConn, Connection controlDBConn,
            long pubDBID) throws SQLException, RepException {

        StringBuilder query = new StringBuilder();
        StringBuilder ctrlQuery = new StringBuilder();
        PreparedStatement insertFilterStmt = null;
        Statement pubSubStmt = null;
        Statement filterRuleStmt = null;
        Statement filterStmt = null;
        ResultSet rs = null;
        ResultSet pubRs = null;

        try {
            String pubControlSchema = PublisherUtil.getPubDBSchemaQualifier(
                    controlDBConn);

            filterStmt = pubDBConn.createStatement();

            query.append("Select ").append("pub_id").append(",")
                    .append("table_id").append(",")
                    .append("filter_clause").append(" ").append(" from ")
                    .append(getPubDBCtrlSchemaQualifier())
                    .append("rrep_publication_tables");

            ctrlQuery.append("Insert into ").append(pubControlSchema)
                    .append("xdb_publication_filter").append(" (")
                    .append("filter_id").append(",").append("table_id").append(",")
                    .append("pub_db_id").append(",").append("pub_id")
                    .append(",").append("filter_name").append(",")
                    .append("filter_clause").append(")").append(" values (?,?,?,?,?,?)");

            insertFilterStmt = controlDBConn
                    .prepareStatement(ctrlQuery.toString());

            rs = filterStmt.executeQuery(query.toString());

            while (rs.next()) {
                if ((rs.getString(3) != null) && !(rs.getString(3).isEmpty())) {
                    insertFilterStmt.clearParameters();
                    insertFilterStmt.setLong(1, PublisherUtil.getNextSequenceID(
                            controlDBConn, "rrep_common_seq"));
                    insertFilterStmt.setInt(2, rs.getInt(2));
                    insertFilterStmt.setLong(3, pubDBID);
                    insertFilterStmt.setInt(4, rs.getInt(1));
                    insertFilterStmt.setString(5, "");
                    insertFilterStmt.setString(6, rs.getString(3));
                    insertFilterStmt.executeUpdate();
                }
            }

            query.setLength(0);
            query.append("select f.filter_id,s.sub_id from  _edb_replicator_pub.erep_publication_filter f, ")
                    .append(" _edb_replicator_pub.erep_publication_subscriptions s, ")
                    .append(" _edb_replicator_pub.erep_publications  p where  ")
                    .append(" s.pub_id = p.pub_id ")
                    .append(" and f.pub_id = p.pub_id and p.pub_db_id =").append(pubDBID);

            pubSubStmt = controlDBConn.createStatement();

            pubRs = pubSubStmt.executeQuery(query.toString());

            filterRuleStmt = controlDBConn.createStatement();

            while (pubRs.next()) {
                filterRuleStmt.executeUpdate("insert into _edb_replicator_pub.erep_publication_filter_rule "
                        + "values(" + pubRs.getInt(1) + "," + pubRs.getInt(2) + ",'N')");
            }
        } finally {
            RREPConnection.closeResultSet(rs);
            RREPConnection.closeStatement(filterStmt);
            RREPConnection.closeStatement(insertFilterStmt);
            RREPConnection.closeResultSet(pubRs);
            RREPConnection.closeStatement(pubSubStmt);
            RREPConnection.closeStatement(filterRuleStmt);
        }

    }

    @Override
    public void upgradeControlSchemaInMgmtSrvrDB() throws RepException {
        /*
         * Do nothing by default
         */
    }

    @Override
    public boolean doesPublicationWithSubscriptionExist(Long pubId, Long subServerId, Long subId, String subHost, int subPort)
            throws RepException {
        Connection mgmtDBConn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        boolean retVal = true;
        try {
            mgmtDBConn = ConnectionManager.getInstance().getControlDBConnection().getConnection();
            String pubControlSchema = ConnectionManager.getInstance().getCtrlDBType().getPubDBCtrlSchemaQualifier();
            StringBuilder query = new StringBuilder();
            query.append(" SELECT count(*) FROM ").append(pubControlSchema).append("xdb_publication_").append("subscriptions").append(" PS,")
                    .append(pubControlSchema).append("xdb_sub_servers").append(" SS WHERE SS.").append("sub_server_id").append("=? AND SS.").append("sub_server_ip")
                    .append("=? AND SS.").append("sub_server_port").append("=? AND SS.").append("sub_server_id").append("=PS.").append("sub_server_id").append(" AND PS.")
                    .append("pub_id").append("=? AND PS.").append("sub_id").append("=?");

            ps = mgmtDBConn.prepareStatement(query.toString());
            ps.setLong(1, subServerId);
            ps.setString(2, subHost);
            ps.setInt(3, subPort);
            ps.setLong(4, pubId);
            ps.setLong(5, subId);
            rs = ps.executeQuery();

            if (rs.next()) {
                if (rs.getInt(1) >= 1)
                    retVal = true;
                else
                    retVal = false;
            } else {
                throw new RepException("subscription.update_error", new Object[]{"Verification query result set is empty."});
            }
        } catch (SQLException sqle) {
            throw new RepException("subscription.update_error", new Object[]{sqle.getMessage()});
        } finally {
            RREPConnection.closeResultSet(rs);
            RREPConnection.closeStatement(ps);
            RREPConnection.closeConnection(mgmtDBConn);
        }

        return retVal;
    }

    @Override
    public String[][] upgradeSubSrvrSubscriptions(String[][] arrSubsInfo, String subHost, int subPort) throws RepException {
        Connection conn = null;
        try {
            conn = ConnectionManager.getInstance().getControlDBConnection().getConnection();
            return PublisherUtil.upgradeSubSrvrSubscriptions(this, conn, arrSubsInfo, subHost, subPort);
        } catch (SQLException sqle) {
            throw new RepException(sqle.getMessage());
        } finally {
            RREPConnection.closeConnection(conn);
        }
    }

    protected abstract boolean isCtrlSchemaInPubDBEmpty(Connection pubDBConn) throws SQLException;

    protected abstract boolean isCtrlSchemaInPubDBComplete(Connection pubDBConn) throws SQLException;

    protected abstract boolean isReplicationControlSchemaInitialized(Connection conn) throws SQLException;

    protected abstract void removeCtrlSchemaInPubDB(Connection pubDBConn);

    protected abstract void loadSchemaMViewList(Connection mgmtDBConn,
                                                String schemaName,
                                                ArrayList<String> schemaMViewList)
            throws RepException;

    /**
     * Method that returns whether there are any transaction with matching filter that match the given criteria.
     *
     * @param pubId       the publication id
     * @param tableName   the table name on which transaction check has to be performed.
     * @param selectQuery The complete select query containing column list , where clause and having clause.
     * @return true if the query matches the requirements , otherwise false
     * @throws RepException thrown in case of error
     */
    @Override
    public boolean checkTableRepTxCount(Long pubId, String tableName, String selectQuery)
            throws RepException {
        Connection con = null;
        ResultSet rs = null;
        Statement stmt = null;
        try {
            try {
                Publication publication = getPublication(pubId);
                con = ConnectionManager.getInstance().getPublisherConnection(
                        publication.getPubDBId(), publicationDBType).getConnection();
                StringBuffer query = new StringBuffer();

                query.append("SELECT COUNT(*) ").append(selectQuery.substring(
                        selectQuery.indexOf(" FROM "), selectQuery.indexOf(" ORDER BY ")));

                stmt = con.createStatement();
                rs = stmt.executeQuery(query.toString());

                int rowCount = 0;
                if (rs.next()) {
                    rowCount = rs.getInt(1);
                }
                if (rowCount <= 0) {
                    return false;
                } else {
                    return true;
                }
            } catch (SQLException se) {
                throw new RepException(se.getMessage());
            }
        } finally {
            RREPConnection.closeResultSet(rs);
            RREPConnection.closeStatement(stmt);
            RREPConnection.closeConnection(con);
        }
    }

    protected abstract boolean containsTrigger(Connection conn, String triggerName) throws SQLException;

    static String replaceString(String str, String pattern, String replace) {
        int s = 0;
        int e = 0;
        StringBuffer result = new StringBuffer();

        while ((e = str.indexOf(pattern, s)) >= 0) {
            result.append(str.substring(s, e));
            result.append(replace);
            s = e + pattern.length();
        }
        result.append(str.substring(s));
        return result.toString();
    }

    public String getNullReplacementChar() {
        String nullReplacementChar = ServerConf.getProperty(ServerConfProperty.NULL_REPLACEMENT_CHAR);
        return nullReplacementChar;
    }

    public boolean isFlagReplaceNullChar() {
        boolean replaceNullChar = Boolean.parseBoolean(ServerConf.getProperty(ServerConfProperty.REPLACE_NULL_CHAR));
        return replaceNullChar;
    }

    public boolean isEscapeTabDelimiter() {
        boolean escapeTabDelimiter = Boolean.parseBoolean(ServerConf.getProperty(ServerConfProperty.ESCAPE_TAB_DELIMITER));
        return escapeTabDelimiter;
    }

    @Override
    public boolean hasJDBCDriverLoaded(int dbTypeIndex) {
        return ConnectionManager.getInstance().hasJDBCDriverLoaded(dbTypeIndex);
    }

    /**
     * method to set the given publication database as MDN.
     */
    @Override
    public boolean setAsMDN(long pubDBID) throws RepException {
        Connection controlDBConnection = null;
        boolean oldAutoCommit = false;
        Publication pub = null;
        long pubID = -1L;

        try {
            if (pubDBID == getMDNDBId()) {
                throw new RepException("set_as_mdn_already_mdn",
                        (Object[]) null);
            }
            String[][] pubList = getPublicationList(getMDNDBId(), false);
            if (pubList != null && pubList.length > 0) {
                try{
                    pubID = Integer.parseInt(pubList[0][3]);
                }
                catch(NumberFormatException nex){
                    logger.warning("Error getting publication ID "+ nex.getMessage());
                }
            }
            pub = getPublication(pubID);
            pub.lock("setAsMDN");
            getScheduler().fireMgmtSyncEventsTrigger();
            controlDBConnection = ConnectionManager.getInstance().getControlDBConnection().getConnection();
            oldAutoCommit = controlDBConnection.getAutoCommit();
            controlDBConnection.setAutoCommit(false);

            StringBuilder query = new StringBuilder();

            query.append("Update ").append(pubDBCtrlSchemaQualifier).append("xdb_pub_database").append(" SET ")
                    .append("is_mdn").append(" = ?").append(" WHERE ")
                    .append("pub_db_id").append(" = ?");

            try (PreparedStatement stmt = controlDBConnection.prepareStatement(query.toString())) {
                stmt.setBoolean(1, false);
                stmt.setLong(2, mdnDBId);

                stmt.executeUpdate();
                stmt.clearParameters();

                stmt.setBoolean(1, true);
                stmt.setLong(2, pubDBID);

                stmt.executeUpdate();
            }

            query.setLength(0);
            query.append("Update ").append(pubDBCtrlSchemaQualifier).append("xdb_publications").append(" SET ")
                    .append("pub_db_id").append(" = ?").append(" WHERE ")
                    .append("pub_db_id").append(" = ?");

            try (PreparedStatement pubStmtPublications = controlDBConnection.prepareStatement(query.toString())) {

                pubStmtPublications.setLong(1, pubDBID);
                pubStmtPublications.setLong(2, mdnDBId);

                pubStmtPublications.executeUpdate();
            }

            query.setLength(0);
            query.append("UPDATE ").append(pubDBCtrlSchemaQualifier).append("xdb_mmr_pub_group").append(" SET ")
                    .append("mdn_db_id").append(" = ?").append(" WHERE ").append("mdn_db_id").append(" = ?");

            try (PreparedStatement pubStmtMMRPubGroup = controlDBConnection.prepareStatement(query.toString())) {
                pubStmtMMRPubGroup.setLong(1, pubDBID);
                pubStmtMMRPubGroup.setLong(2, mdnDBId);

                pubStmtMMRPubGroup.executeUpdate();
            }

            // Updating instance variables to hold the new information...
            pub.setPubDBId(pubDBID);

            // Set current mdn database id to the new database id.
            mdnDBId = pubDBID;

            // Commiting the transaction...

            controlDBConnection.commit();
            getScheduler().fireMgmtSyncEventsTrigger();
            return true;
        } catch (SQLException ex) {
            try {
                if (controlDBConnection != null) {
                    controlDBConnection.rollback();
                }
            } catch (SQLException sqlex) {
                throw new RepException(sqlex.getMessage());
            }
            throw new RepException(ex.getMessage());
        } finally {
            try {
                if (controlDBConnection != null) {
                    controlDBConnection.setAutoCommit(oldAutoCommit);
                    RREPConnection.closeConnection(controlDBConnection);
                }
            } catch (SQLException ex) {

            }
            if (pub != null) {
                if (pub.getRepGroup() == RepConstants.REPLICATION_GROUP.MMR) {
                    cacheMMRPubGroup.invalidate(pub.getId());
                }

                pub.unlock("setAsMDN");
            }
        }
    }

    /**
     * Perform synchronization (for SMR only)
     */
    private String performSMRSync(DBConnInfo connInfo, String subDBPrefix, boolean isMMR, boolean snapshotOnlyReplication)
            throws RepException, SQLException, RemoteException {
        String dbPrefix = subDBPrefix;
        if (!isMMR && !snapshotOnlyReplication) {
            SubServers[] subscriptionHosts = getSubscriptionHosts();

            for (SubServers subscriptionHost : subscriptionHosts) {
                try {
                    SubscriptionServiceProxy subProxy = ServicesProxyFactory.getSubscriptionServiceProxy(subscriptionHost.host, subscriptionHost.port);

                    String[] subNameList = subProxy.getSubscriptionList(connInfo.getDBId());

                    for (String subName : subNameList) {
                        subProxy.synchronize(subProxy.getDatabaseMode(connInfo.getDBId()), subName);
                    }

                } catch (RemoteException | RepException re) {
                    logger.log(Level.SEVERE, re.getMessage(), re);
                    throw re;
                }
            }
        }
        return dbPrefix;
    }

    private void addToAlteredDBInfoMap(DBConnInfo connInfo, Connection conn, Hashtable<String, AlteredDDLDBInfo> alteredDBInfoMap, String dbPrefix) throws SQLException {

        AlteredDDLDBInfo alteredDBConnInfo = new AlteredDDLDBInfo(
                connInfo.getDBId(), conn, connInfo.getDBIdentity(),
                RepConstants.DATABASE_TYPE.getDatabaseType(
                        connInfo.getDbType()));

        alteredDBConnInfo.setOldAutoCommitStatus(conn.getAutoCommit());

        conn.setAutoCommit(false);

        alteredDBInfoMap.put(connInfo.getDBId() + dbPrefix, alteredDBConnInfo);
    }

    private void executeSmrDDLChanges(AlteredDDLDBInfo alteredDBConnInfo, Statement stmt, String sql) throws SQLException {
        if (alteredDBConnInfo.getDbType() == RepConstants.DATABASE_TYPE.ORACLE || alteredDBConnInfo.getDbType() == RepConstants.DATABASE_TYPE.SQLSERVER) {
            String[] arrAlterTableSQLCommand = alteredDBConnInfo.getAlterTableSQL().split("\\s*;\\s*(?=([^']*'[^']*')*[^']*$)");
            for (String alterTableSQLCommand : arrAlterTableSQLCommand) {
                if (alterTableSQLCommand.contains(" DEFAULT ")) {
                    String sqlSetDefaultParts[] = sql.split("(?i)DEFAULT");
                    if (sqlSetDefaultParts.length == 2) {
                        alterTableSQLCommand = alterTableSQLCommand.split("(?i)DEFAULT")[0] + "DEFAULT" + sqlSetDefaultParts[1];
                        stmt.executeUpdate(alterTableSQLCommand);
                    }
                } else
                    stmt.executeUpdate(alterTableSQLCommand);
            }
        } else
            stmt.executeUpdate(alteredDBConnInfo.getAlterTableSQL());
    }
}
