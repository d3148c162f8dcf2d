package com.drararix.replication.backend.dao.publisher;
import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.backend.RepStatMonitor;
import com.drararix.replication.backend.ReplicationHandler;
import com.drararix.replication.backend.Utility;
import com.drararix.replication.backend.dao.connection.ConnectionManager;
import com.drararix.replication.backend.dao.connection.EDBConnection;
import com.drararix.replication.backend.dao.connection.RREPConnection;
import com.drararix.replication.backend.metadata.ITable;
import com.drararix.replication.backend.metadata.Publication;
import com.drararix.replication.backend.wal.WALDataController;
import com.drararix.replication.common.DBConnInfo;
import com.drararix.replication.common.RepException;
import com.drararix.replication.common.TableFilterRule;
import com.drararix.replication.utility.PublicationServerPreference;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class PublisherDAO  implements IPublisher {

    private static final Logger logger = Logger.getLogger(PublisherDAO.class.getName());
    /**
     * This defaults to Oracle. It selects the connection type and the cleanup procedure syntax, so
     * a subclass for another database must change it.
     */
    protected RepConstants.DATABASE_TYPE publicationDBType = RepConstants.DATABASE_TYPE.ORACLE;
    private ReplicationHandler replicationHandler = null;
    protected String pubDBCtrlSchemaQualifier = "";

    /**
     * @see IPublisher
     */
    @Override
    public long saveSubscriptionData(Long pubDBId,Long pubId, long subId, String subHost, int subPort,TableFilterRule[] tableFilterRules, String customColumnMapping) throws RepException {
        Publication publication;
        try {
            publication = getPublication(pubId);
        } catch (SQLException se) {
            throw new RepException(se);
        }
        Connection mgmtServerConn = null;

        boolean oldAutoCommitMode = false;
        Connection pubConn = null;

        StringBuilder queryStrBuffer = new StringBuilder();
        try {
            mgmtServerConn = ConnectionManager.getInstance().getControlDBConnection().getConnection();
            String pubControlSchema =  ConnectionManager.getInstance().getCtrlDBType().getPubDBCtrlSchemaQualifier();
            // Save the caller's auto-commit mode before turning it off. The finally block restores
            // it, whether the method returns or throws.
            oldAutoCommitMode = mgmtServerConn.getAutoCommit();
            mgmtServerConn.setAutoCommit(false);

            long subServerId = getSubServerId(mgmtServerConn, subHost, subPort);
            // "O" marks an offline snapshot. hasInitialSnapshot treats "O" the same as "Y", so
            // such a subscription counts as already snapshotted.
            String hasInitialSnapshot = "N";

            if (isOfflineSnapshot())
                hasInitialSnapshot = "O";
             //Insert subscription data into xdb_publication_subscriptions table.
            queryStrBuffer.append(" INSERT INTO ").append(pubControlSchema).append("xdb_publication_subscriptions")
            .append(" (").append("pub_id").append(",")
                    .append("sub_server_id").append(",")
                    .append("sub_id").append(",")
                    .append("has_initial_snapshot").append(" ) VALUES (")
               .append(publication.getId()).append(",")
               .append(subServerId).append(",")
               .append(subId).append(",'")
               .append(hasInitialSnapshot).append("')");

        try (Statement stmt = mgmtServerConn.createStatement()){
                stmt.execute(queryStrBuffer.toString());
            }

            boolean isWal = RepConstants.CHANGESET_LOG_MODE.WAL ==  RepConstants.CHANGESET_LOG_MODE.getLogMode(getPubDBConnInfo(pubDBId).getChangesetLogMode());
            if (!isWal) {
                // Runs on the same uncommitted transaction, so the row inserted above is counted.
                // A count of exactly 1 means this is the first subscription on the publication
                // server, and the create-txset and weekly Sunday cleanup jobs are set up only once
                // per publication database in trigger mode.
                if (getPubServerSubCount(mgmtServerConn,pubDBId) == 1) {
                    configureCreateTxSetJob(publication.getPubDBId());
                    //configure cleanup jobs.
                    this.configureCleanupJob(pubDBId, new PublicationServerPreference(RepConstants.JOB_CLEANUP.WEEKDAY, "Sunday", 0, null),RepConstants.REPLICATION_GROUP.SMR);
                }
            }
            // The control-DB insert and any job setup commit together here. Later steps use a
            // separate publisher connection. If one of them throws, these committed rows stay, and
            // the rollback in the catch blocks has nothing left to undo.
            mgmtServerConn.commit();

            pubConn = ConnectionManager.getInstance().getPublisherConnection(publication.getPubDBId()).getConnection();

            queryStrBuffer.setLength(0);

            queryStrBuffer.append(" INSERT INTO ").append(pubDBCtrlSchemaQualifier).append("rrep_publication_subscriptions")
            .append(" (").append("pub_id").append(",")
                    .append("sub_server_id").append(",")
                    .append("sub_id").append(" ) VALUES (")
               .append(publication.getId()).append(",")
               .append(subServerId).append(",")
               .append(subId).append(")");

            try(Statement stmt = pubConn.createStatement()){
                stmt.execute(queryStrBuffer.toString());
            }

            // A mapping that is null, empty or only whitespace is ignored.
            if (customColumnMapping != null && customColumnMapping.trim().length() > 0) {
                populateCustomColumnMapping(pubConn, subId, pubId, customColumnMapping);
            }
            getScheduler().fireMgmtSyncEventsTrigger();

            // If the snapshot is offline,
            // start change set recording for the publication DB.
            if (isOfflineSnapshot()){
                if (isWal){
                    enableWALModeChangeSetRecording(getPubDBConnInfo(pubDBId), publication, RepConstants.REPLICATION_GROUP.SMR);
                    WALDataController.reloadTargetDBList(RepConstants.REPLICATION_GROUP.SMR);
                } else {
                    ArrayList<ITable> pubRepTables = publication.getTablesList();
                    Map schemaMap = PublisherUtil.convertToSchemaMap(pubRepTables, true, false);
                    enableTriggerModeChangeSetRecording(pubConn, schemaMap, publication.getRepGroup(),true);
                }
            }
            // Filter rules are written to the database and also added to the in-memory
            // publication, so both agree without waiting for a reload.
            if (tableFilterRules != null && tableFilterRules.length > 0) {
                saveFilterRules(tableFilterRules, subId, pubId,false);
                for (TableFilterRule filterRule : tableFilterRules) {
                    publication.addFilterRule(subId,filterRule);
                }
            }
            loadSubDBConnInfo(pubId, true);
            publication.setReloadState(true);
            return subServerId;
        } catch (SQLException ex) {
            try {
                if (mgmtServerConn != null)
                    mgmtServerConn.rollback();
            } catch (SQLException e) {
                //ToDo: log error or throw error
            	e.printStackTrace();
            }
            throw new RepException(ex.getMessage());
        } catch (RepException ex) {
            try {
                if (mgmtServerConn != null)
                    mgmtServerConn.rollback();
                // Only the SQL Server publisher removes the create-txset and cleanup jobs when a
                // RepException occurs. The other database types keep whatever jobs already exist.
                if (this instanceof SQLServerPublisherDAO) {
                    removeCreateTxSetJob(publication.getPubDBId());
                    removeCleanupJob(pubDBId,RepConstants.REPLICATION_GROUP.SMR);
                }
            } catch (SQLException e) {
                //ToDo: log error or throw error
            	e.printStackTrace();
            }
            throw new RepException(ex.getMessage());
        }  finally {
            if (mgmtServerConn != null) {
                try {
                    mgmtServerConn.setAutoCommit(oldAutoCommitMode);
                } catch (SQLException ex) {
                    //ToDo: log error or throw error
                	ex.printStackTrace();
                }
            }
            RREPConnection.closeConnection(pubConn);
            RREPConnection.closeConnection(mgmtServerConn);
        }
    }

    /**
     * @see IPublisher
     */
    @Override
    public void updateSubServerIdRecord(Integer subServerId,
            String newSubServerHost,Integer newSubServerPort) throws RepException {
        StringBuilder queryStrBuffer = new StringBuilder();
        try (Connection mgmtServerConn = ConnectionManager.getInstance().getControlDBConnection().getConnection()){
            String pubControlSchema =  ConnectionManager.getInstance().getCtrlDBType().getPubDBCtrlSchemaQualifier();
            // The host is bound as a parameter, while the port and id are appended as numbers. A
            // null subServerId renders as "=null", which matches no row, so nothing is updated.
            queryStrBuffer.append(" UPDATE ").append(pubControlSchema).append("xdb_sub_servers")
            .append(" SET ").append("sub_server_ip").append("=?")
            .append(",").append("sub_server_port").append("=")
            .append(newSubServerPort).append(" WHERE ")
            .append("sub_server_id").append("=")
            .append(subServerId);

            try (PreparedStatement stmt = mgmtServerConn.prepareStatement(queryStrBuffer.toString())){
                stmt.setString(1, newSubServerHost);
                stmt.execute();
            }

        } catch (Exception ex) {
            throw new RepException(ex.getMessage());
        }
    }

    protected long getNextSubServerSequenceID(Connection connection, String sequenceName) throws RepException {
        Statement stmt = null;
        ResultSet rs = null;
        long nextSubServerIDValue = 0;
        try {
            stmt = connection.createStatement();
            String seqIDQuery = "";

            // The sequence syntax is chosen by database product name. Oracle reads NEXTVAL from
            // DUAL, SQL Server is handled by PublisherUtil, and every other product uses
            // nextval('name').
            if (connection.getMetaData().getDatabaseProductName().contains("Oracle")) {
                seqIDQuery = "SELECT " + sequenceName + ".NEXTVAL AS nextID from DUAL";
            } else {
                if (connection.getMetaData().getDatabaseProductName().contains("Microsoft SQL Server")) {
                    // Returning from inside try still runs the finally block, which closes the
                    // statement created above.
                    return PublisherUtil.getNextSequenceIDSQLServer(connection,sequenceName, "");
                }
                seqIDQuery = "SELECT nextval('" + sequenceName + "') AS nextID";
            }

            rs = stmt.executeQuery(seqIDQuery);
            if (rs.next()) {
                nextSubServerIDValue = rs.getLong("nextID");
            } else {
                throw new RepException("general.error",new Object[] {"Could not execute sequence to retrieve next id."});
            }
        } catch (SQLException sqle) {
            throw new RepException("general.error",new Object[] {"Unable to obtain next sequence id due to - "+sqle.getMessage()});
        } finally {
            //close statement and resultset.
            EDBConnection.closeResultSet(rs);
            EDBConnection.closeStatement(stmt);
        }
        return nextSubServerIDValue;
    }

    /**
     * @see IPublisher
     */
    @Override
    public boolean removeSubscription(Long pubId,Long subId,Long subDBId,Long subServerId,
            String subHost, Integer subPort,boolean firstAttempt)
                    throws RepException {

        Connection conn = null;
        Statement stmt = null;
        Connection pubDBConn = null;
        Statement pubStmt = null;
        Publication publication = null;
        try {
            logger.log(Level.INFO, "Removing subscription with sub id {0}...", subId);

            // On the first attempt a lookup failure is thrown. On later attempts it is only
            // logged, and SQL errors in the deletion block below are swallowed the same way, so
            // the rest of the cleanup keeps going.
            try {
                publication = getPublication(pubId);
            } catch(RepException re) {
                if (firstAttempt)
                    throw re;
                else
                    logger.log(Level.WARNING, "Error removing subscription!", re);
            }
            pubDBConn = ConnectionManager.getInstance().getPublisherConnection(publication.getPubDBId()).getConnection();
            conn = ConnectionManager.getInstance().getControlDBConnection().getConnection();
            String pubControlSchema =  ConnectionManager.getInstance().getCtrlDBType().getPubDBCtrlSchemaQualifier();

            // Captured before any removal so the later teardown and job removal branch on the mode
            // the publication had.
            boolean triggerReplicationMode = publication.getChangesetLogMode() == RepConstants.CHANGESET_LOG_MODE.TRIGGER;
            try {
                stmt = conn.createStatement();

                //remove mapping for Subscription and publication db server.
                StringBuilder queryStmt = new StringBuilder();
                queryStmt.append(" DELETE FROM ").append(pubControlSchema).append("xdb_publication_subscriptions")
                .append(" WHERE ").append("pub_id").append("=").append(pubId).append(" AND ")
                     .append("sub_id").append("=").append(subId).append(" AND ")
                     .append("sub_server_id").append("=").append(subServerId);

                stmt.execute(queryStmt.toString());
                //remove subscription from publication database

                pubStmt = pubDBConn.createStatement();

                StringBuilder queryBuffer = new StringBuilder();
                queryBuffer.append("Delete from ").append(pubDBCtrlSchemaQualifier).append("rrep_publication_subscriptions")
                .append(" where ").append("sub_id").append("=").append(subId);
                pubStmt.execute(queryBuffer.toString());

                queryBuffer.setLength(0);
                // Delete the tx monitor rows first. The subquery finds their set ids in
                // rrep_txset, so deleting the txsets first would leave the monitor rows behind,
                // because the subquery would then match nothing.
                queryBuffer.append("DELETE FROM ").append(pubDBCtrlSchemaQualifier).append("rrep_tx_monitor")
                            .append(" WHERE ").append("tx_set_id").append(" IN (")
                            .append("SELECT ").append("set_id").append(" FROM ")
                            .append(pubDBCtrlSchemaQualifier).append("rrep_txset").append(" WHERE ").append("sub_id")
                            .append("=").append(subId).append(")");

                pubStmt.execute(queryBuffer.toString());
                queryBuffer.setLength(0);
               // delete txsets of this subscription
                queryBuffer.append("Delete from ").append(pubDBCtrlSchemaQualifier).append("rrep_txset")
                .append(" where ").append("sub_id").append("=").append(subId);

                pubStmt.execute(queryBuffer.toString());

                // Delete replication history of this subscription
                deletePubSubRepHistory(RepConstants.REPLICATION_GROUP.SMR, pubId, subServerId, subId);

                // Delete row corresponding to this sub from xdb_publication_filter_rule
                queryBuffer.setLength(0);
                // Filter rules are keyed by target_db_id, which holds the subscription id here.
                queryBuffer.append("DELETE FROM ").append(pubControlSchema).append("xdb_publication_filter_rule")
                            .append(" WHERE ").append("target_db_id")
                            .append("=").append(subId);
                stmt.execute(queryBuffer.toString());

                // Delete from memory map
                publication.removeFilterRuleforPubDB(subId);
                // remove all custom expressions associated
                removeCustomMapExpresionAssociatedWithDb(pubId, subId, pubDBConn);

            } catch(SQLException sqle) {
                if (firstAttempt)
                    throw new RepException("general.mgmt_svr_db_conn_error",new Object[] {sqle.getMessage()});
            }

            // The last subscription of this publication is gone. In trigger mode the table
            // triggers are re-enabled and a fresh txset is created. In WAL mode streaming is
            // stopped, the replication slot is dropped and the cached controller is discarded.
            // Errors in this block are only logged.
            if(getPubSubCount(pubId) == 0) { //The subscription removed was the last subscription for a publication.
            try {
                try {
                    // Only publications with rep type "T" get the trigger or WAL teardown. Other
                    // types skip straight to job removal.
                    if (publication.getPubRepType().equals("T")) {
                        if (triggerReplicationMode){ //trigger mode.
                            // Enable triggers on all publication tables.
                            for (ITable table:publication.getTablesList()){
                                enableTableTriggers(
                                        Utility.removeEnclosingQuotes(table.getSchemaName()),
                                        table.getName(true),
                                        table.isSchemaNameCaseSensitive(),
                                        table.isCaseSensitive(),
                                        pubDBConn,
                                        false,
                                        RepConstants.REPLICATION_GROUP.SMR,
                                        table.getParentPublication().isParentBDRNode());
                            }

                            // Create a transaction set for this publication.
                            replicationHandler.createTxSet(pubDBConn, publication, RepConstants.REPLICATION_GROUP.SMR);
                        } else {
                            // Clear up replication slot.
                            WALDataController walDataController = WALDataController.getInstance(this,publication,getPubDBConnInfo(publication.getPubDBId()),RepConstants.REPLICATION_GROUP.SMR);
                            // getInstance may return null. In that case there is no streaming or
                            // slot to tear down.
                            if (walDataController != null) {// Stop streaming.
                                if (walDataController.isStreamingInProgress())
                                    walDataController.stopStreaming(true,true);
                                // Drop replication slot.
                                if (walDataController.isReplicationSlotExist(pubDBConn))
                                    walDataController.dropReplicationSlot(pubDBConn,true);
                                WALDataController.clearPublicationCache(publication);
                                WALDataController.removeInstance(walDataController);
                            }
                        }
                        /* Txset status set to D for P and R txsets of the subscription */
                        replicationHandler.updateTxSetStatus(pubDBConn,publication.getId(), subId, "P", "D", RepConstants.REPLICATION_GROUP.SMR);
                        replicationHandler.updateTxSetStatus(pubDBConn, publication.getId(), subId, "R", "D", RepConstants.REPLICATION_GROUP.SMR);
                    }
                } catch(SQLException | RepException e) {
                    //ToDo: Just log this exception for now.
                	logger.warning(e.getMessage());
                }

                //remove create txset and cleanup jobs configured for pub db on publication server
                //once no more subscriptions are there.
                if (triggerReplicationMode && getPubServerSubCount(conn,publication.getPubDBId()) == 0) {
                    removeCreateTxSetJob(publication.getPubDBId());
                    removeCleanupJob(publication.getPubDBId(),RepConstants.REPLICATION_GROUP.SMR);
                }
                invalidateSubServerCache();
            } catch(SQLException sqle) {
                if (firstAttempt)
                    throw new RepException("publisher.source_svr_db_conn_error",new Object[] {sqle.getMessage()});
            }
            }

            // The subscription DB connection is released, and the cached connection info is
            // invalidated, only when the count is at most one.
            if (getSubDBSubscriptionCount(conn,subDBId) <= 1 ) {
                // Release the subscription DB connection
                // if all subscriptions for the sub DB have been removed.
                ConnectionManager.getInstance().releaseSubDBConnection(subDBId);

                if (publication.hasWALModeReplication()) {
                    //preprare a new stream of target db for wal mode
                    WALDataController.reloadTargetDBList(RepConstants.REPLICATION_GROUP.SMR);
                }
                cachePubSubDBConnInfo.invalidate(publication.getId());
            }

            logger.log(Level.INFO, "Subscription with sub id {0} removed.", subId);

            RepStatMonitor.getInstance().removePubRepStat(pubId);
            loadPubRepHistory(publication);
            publication.setReloadState(true);
            return true;
        } catch (SQLException ex) {
        	// In case of error with subscription, metadata might have already been removed.
            // Return true if error is related to table not present.
        	if ((ex.getSQLState() != null && ex.getSQLState().equals("00201")) || (ex.getErrorCode() == 942)) {
                       return true;
                   }
        	throw new RepException("publisher.remove_sub_error", new Object[] {ex.getMessage()});

        } finally {
            RREPConnection.closeStatement(stmt);
            RREPConnection.closeStatement(pubStmt);

            RREPConnection.closeConnection(pubDBConn);
            RREPConnection.closeConnection(conn);
        }
    }

    /**
     * @see IPublisher
     */
    @Override
    public boolean hasInitialSnapshot(Long subServerId,Long subId,RepConstants.REPLICATION_GROUP repGroup) throws RepException{
        // A null status means the subscription is not registered, and that is an error. Any status
        // other than "Y" or "O", in any letter case, returns false.
        String status = getPubSubInitialSnapshotStatus(subServerId, subId,repGroup);
        if (status != null) {
            return status.equalsIgnoreCase("Y") || status.equalsIgnoreCase("O");

        } else {
            throw new RepException("publisher.sub_not_registered",new Object[] {subServerId,subId});
        }
    }

    /**
     * @see IPublisher
     */
    @Override
    public boolean removeShadowTableHistory(Long pubId) throws RepException {

        Connection conn = null;
        try {
            logger.log(Level.INFO, "Running shadow table cleanup operation for Publication database id {0}...", pubId);
            Publication publication = getPublication(pubId);

            conn = ConnectionManager.getInstance().getPublisherConnection(publication.getPubDBId(),this.publicationDBType).getConnection();
            removeShadowTableHistory(publication, conn);

            logger.log(Level.INFO, "Shadow table cleanup operation completed for Publication database id {0}.", pubId);

            return true;

        } catch(SQLException sqle) {
            throw new RepException("general.error",new Object[] {sqle.getMessage()});
        } finally {
            RREPConnection.closeConnection(conn);
        }
    }

    @Override
    public boolean removeShadowTableHistoryByPubDB(long pubDBID) throws RepException {
        try {
            this.executeJobCleanup(pubDBID);
            return true;
        } catch (SQLException ex) {
            throw new RepException(ex.getMessage());
        }
    }

    @Override
    public boolean removeMMRClusterShadowTableHistory(long pubId) throws RepException {
        ExecutorService cleanupExecuterPool = null;
        try {
            Publication publication = getPublication(pubId);
            List<DBConnInfo> tmpListPubDBConnInfo = getPubDBConnInfo(RepConstants.REPLICATION_GROUP.MMR);
            // Return false when no MMR publication database is registered, before any pool is
            // created.
            if (tmpListPubDBConnInfo.isEmpty())
                return false;
            // The empty case has already returned, so the pool size is at least 1.
            // newFixedThreadPool rejects 0. There is one thread per MMR publication database, so
            // all cleanups run at once.
            cleanupExecuterPool = Executors.newFixedThreadPool(tmpListPubDBConnInfo.size());
            Collection<ShadowTableCleanupTask> listShadowTableCleanupTask = new ArrayList<>();
            for (DBConnInfo pubDBConnInfo : tmpListPubDBConnInfo) {
                ShadowTableCleanupTask shadowTableCleanupTask = new ShadowTableCleanupTask(this, publication, pubDBConnInfo);
                listShadowTableCleanupTask.add(shadowTableCleanupTask);
            }
            // invokeAll blocks until every task has finished. Any task failure stays inside the
            // returned futures, which are not read here, so the method still reaches return true.
            cleanupExecuterPool.invokeAll(listShadowTableCleanupTask);
        } catch (Exception ex) {
            throw new RepException("general.error", new Object[]{ex.getMessage()});
        } finally {
            // Shut the pool down in every case, including after a failure. Otherwise its worker
            // threads would stay alive.
            if (cleanupExecuterPool != null)
                cleanupExecuterPool.shutdown();
        }

        return true;
    }

	/**
	 * The caller owns pubDBConn and closes it. Only the callable statement is closed here.
	 */
	protected void removeShadowTableHistory(Publication publication, Connection pubDBConn) throws SQLException {
		CallableStatement cstCleanupShadowTable = null;
		String queryCleanupShadowTable = "{call "
		        + publicationDBType.getPubDBCtrlSchemaQualifier()
		        + publicationDBType.getPubDBCtrlPackageQualifier();
		 try {
			 // SQL Server's procedure takes only the publication id. The others also take the tx
			 // monitor threshold time. For example, the call becomes "{call
			 // <schema><package>CleanupShadowTables(?,?)}".
			 if (publicationDBType == RepConstants.DATABASE_TYPE.SQLSERVER) {
				 queryCleanupShadowTable += "CleanupShadowTables(?)}";
			 }
			 else {
				 queryCleanupShadowTable += "CleanupShadowTables(?,?)}";
			 }
			 cstCleanupShadowTable = pubDBConn.prepareCall(queryCleanupShadowTable);

			 cstCleanupShadowTable.setLong(1, publication.getId());

	            if (publicationDBType != RepConstants.DATABASE_TYPE.SQLSERVER) {

	            	cstCleanupShadowTable.setInt(2, ReplicationHandler.getTxMonitorThresholdTime());
	            }

	            cstCleanupShadowTable.executeUpdate();
		 } finally {
			 RREPConnection.closeStatement(cstCleanupShadowTable);
		 }
	}

    /**
     * @see IPublisher
     */
    @Override
    public boolean hasSubscriptionDependency(Long pubId) throws RepException {
        StringBuffer sb = new StringBuffer();
        Statement stmt = null;
        ResultSet rs = null;
        Connection conn = null;
        try {

            conn =  ConnectionManager.getInstance().getControlDBConnection().getConnection();
            String pubControlSchema =  ConnectionManager.getInstance().getCtrlDBType().getPubDBCtrlSchemaQualifier();

            sb.append(" SELECT ").append("pub_id")
            .append(" FROM ").append(pubControlSchema).append("xdb_publication_subscriptions")
            .append(" WHERE ").append("pub_id")
            .append("=").append(pubId);

            // Any single matching row is enough, so only the first row is checked.
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sb.toString());
            if (rs.next()) {
                return true;
            } else {
                return false;

            }

        } catch(SQLException ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
            throw new RepException("publisher.unpublish_error",new Object[] {ex.getMessage()});
        } finally {
            RREPConnection.closeResultSet(rs);
            RREPConnection.closeStatement(stmt);

            RREPConnection.closeConnection(conn);
        }
    }

    protected boolean resetSequenceID(Connection connection,String sequenceName, String schemaName, long newSequenceValue) throws RepException {
      return PublisherUtil.resetSequenceID(connection, sequenceName, schemaName, newSequenceValue, 0L);
    }

    /**
     * The history cleanup is always scheduled for non-MMR databases. For MMR it is scheduled only
     * when isMDN is set. A scheduling failure is logged, not thrown.
     */
    public void addHistoryCleanupScheduler(long PubDBId,boolean isMMR,boolean isMDN) {

        boolean isAddCleanupScheduler = false;

        if (isMMR) {
            if (isMDN)
                isAddCleanupScheduler = true;
        }
        if (!isMMR) {
            isAddCleanupScheduler = true;
        }
        if (isAddCleanupScheduler) {
            try {
                scheduleHistoryCleanupJob(String.valueOf(PubDBId), isMMR);
            } catch (RepException ex) {
                logger.log(Level.WARNING, "An error encountered while adding history cleanup scheduler." ,ex);
            }
        }
    }
}
