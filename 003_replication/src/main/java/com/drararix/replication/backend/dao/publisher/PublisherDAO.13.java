package com.drararix.replication.backend.dao.publisher;

import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.backend.RepConstants.CHANGESET_LOG_MODE;
import com.drararix.replication.backend.RepConstants.DATABASE_TYPE;
import com.drararix.replication.backend.RepConstants.PubSchedulerJobType;
import com.drararix.replication.backend.RepConstants.REPLICATION_GROUP;
import com.drararix.replication.backend.dao.connection.ConnectionManager;
import com.drararix.replication.backend.dao.connection.RREPConnection;
import com.drararix.replication.backend.metadata.ITable;
import com.drararix.replication.backend.metadata.Publication;
import com.drararix.replication.backend.wal.WALDataController;
import com.drararix.replication.common.RepException;
import com.drararix.replication.common.ServerConf;
import com.drararix.replication.common.ServerConfProperty;
import com.drararix.replication.common.TableFilter;
import com.drararix.replication.common.TableFilterRule;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class PublisherDAO implements IPublisher {

    /** Global java logger */
    private static final Logger logger;

    /** Holds all the publications. First map key is for publication id! */
    protected static Map<Long, Publication> publicationMap = new ConcurrentHashMap<Long, Publication>();
    /* Publication database type */
    protected DATABASE_TYPE publicationDBType = DATABASE_TYPE.ORACLE;
    /* Publication control schema related with source DB type */
    protected String pubDBCtrlSchemaQualifier = "";

    /**
     * Enables every trigger whose name starts with "<table>_part_" on any table in the publication
     * table's schema. Each trigger is altered on its own table (column 1), not on the publication
     * table. The mode check is an assert, so it only runs when assertions are enabled.
     */
    private void changePartitionTriggersMode(Connection pubDBConn, ITable pubTable, String triggerMode) throws SQLException {
        assert(triggerMode.equalsIgnoreCase("ENABLE") || triggerMode.equalsIgnoreCase("ENABLE ALWAYS"));
        Statement stmtLoadPartitionTriggers = null;
        ResultSet rs = null;

        StringBuilder tablePartitionTriggersQuery = new StringBuilder();
        tablePartitionTriggersQuery.append("SELECT c.relname, tg.tgname FROM pg_class c JOIN pg_trigger tg ON tg.tgrelid = c.oid ")
                                   .append("JOIN pg_namespace nsp ON nsp.oid=c.relnamespace ")
                                   .append("WHERE nsp.nspname = '").append(pubTable.getSchemaName()).append("' AND tgname LIKE '")
                                   .append(pubTable.getName(true)).append("_part_%'");
        try {
            stmtLoadPartitionTriggers = pubDBConn.createStatement();
            rs = stmtLoadPartitionTriggers.executeQuery(tablePartitionTriggersQuery.toString());
            while(rs.next()) {
                // Schema, table and trigger names go into the SQL as they are, with no quoting.
                PublisherUtil.executeQuery("ALTER TABLE " + pubTable.getSchemaName() + "." + rs.getString(1) + " " + triggerMode +
                                           " TRIGGER " + rs.getString(2), pubDBConn, true);
            }
        } finally {
            RREPConnection.closeResultSet(rs);
            RREPConnection.closeStatement(stmtLoadPartitionTriggers);
        }
    }

    protected void scheduleSyncEventJob() throws RepException {
        int ctrlSchemaSyncEventsJobInterval = ServerConf.getPositiveIntProperty(
                                                                                            ServerConfProperty.CTRL_SCHEMA_SYNC_EVENTS_JOB_INTERVAL);
        getScheduler().createRealtimeSchedule("", ctrlSchemaSyncEventsJobInterval, PubSchedulerJobType.syncEvents);            
    }
    
    private void scheduleHistoryCleanupJob(String pubDBID, boolean isMMR) throws RepException {
        getScheduler().createDailySchedule(pubDBID, 0, PubSchedulerJobType.historyCleanup, isMMR ? REPLICATION_GROUP.MMR : REPLICATION_GROUP.SMR);            
    }

    @Override
    public boolean unpublish(Long pubId, boolean firstAttempt) throws RepException {
        invalidatePubNodeCache(pubId, null, false);
        Connection pubDBConn = null;
        Statement stmtMgmt = null, stmt = null;
        Connection mgmtSrvDBConn = null;
        boolean mgmtConnOldAutoCommit = false, pubConnOldAutoCommit = false;

        Publication publication = null;

        logger.log(Level.INFO, "Removing Publication with pub id {0}...", pubId);

        //obtain publication details
        try {
            publication = getPublication(pubId);
        } catch(SQLException ex) {
            // On a retry (firstAttempt false), a failed lookup is only logged and removal goes on
            // with a null publication. Then only the pub_id keyed control rows are deleted and the
            // table, WAL and lock steps are skipped.
            if (firstAttempt)
                throw new RepException("publisher.publication_not_found_sql_error", new Object[]{ex.getMessage()});
            else
                logger.log(Level.WARNING, "Error encountered while removing Publication!", ex);
        } catch(RepException rex) {
            if (firstAttempt)
                throw rex;
            else
                logger.log(Level.WARNING, "Error encountered while removing Publication!", rex);
        }

        // Stays empty when the publication could not be loaded; it is only used in the error
        // message.
        String pubName = "";
        try {
            // The lock is held for the whole removal and released in the finally block, but only
            // when the publication was loaded.
            if (publication != null)
                publication.lock("unpublish");

            mgmtSrvDBConn = ConnectionManager.getInstance().getControlDBConnection().getConnection();

            String pubControlSchema = ConnectionManager.getInstance().getCtrlDBType().getPubDBCtrlSchemaQualifier();
            boolean triggerModeReplication = false;
            if (publication != null) {
                triggerModeReplication = (publication.getChangesetLogMode() == CHANGESET_LOG_MODE.TRIGGER);
                pubName = ("'" + publication.getPubName() + "'");
                // This non-pooled connection is closed in the finally block.
                pubDBConn = ConnectionManager.getInstance().getPublisherConnection(publication.getPubDBId(),
                                                                                   publicationDBType)
                                                           .getNonPooledConnection();
            }

            //remove shadow tables or drop table triggers
            if ((publication != null) && publication.getPubRepType().equalsIgnoreCase("T")) {
                stmt = pubDBConn.createStatement();
                if (triggerModeReplication) {
                    logger.log(Level.CONFIG, "Removing shadow tables related with pub id {0}...", pubId);
                    PublisherUtil.removeShadowTables(pubDBConn, stmt, pubId, pubDBCtrlSchemaQualifier,
                                                     publication.getDatabaseMode(), publication.getRepGroup());
                } else {
                    PublisherUtil.dropTableTriggers(pubDBConn, publication.getTablesList(), false, true, publicationDBType);
                    if (publication.getRepGroup() == REPLICATION_GROUP.MMR) {
                        WALDataController walDataController = WALDataController.getInstance(this, publication,
                                                                                            getPubDBConnInfo(publication.getPubDBId().longValue()),
                                                                                            publication.getRepGroup());
                        if (walDataController != null) {
                            //check if Stream is in progress for this publication ; if then stop it
                            if(walDataController.isStreamingInProgress())
                                walDataController.stopStreaming(true, true);

                            //Check the replication slot from the source node.
                            if (walDataController.isReplicationSlotExist(pubDBConn)) //Replication slot exist then drop it
                                walDataController.dropReplicationSlot(pubDBConn, true);

                            //destroy the cache node!
                            WALDataController.clearPublicationCache(publication);
                            WALDataController.removeInstance(walDataController);
                        }
                    }
                }
                stmt.close();
            }

            // Auto-commit is turned off only after the shadow table, trigger and slot removal, so
            // those earlier steps are not undone by the rollback below. The saved modes are
            // restored in the finally block.
            mgmtConnOldAutoCommit = mgmtSrvDBConn.getAutoCommit();
            mgmtSrvDBConn.setAutoCommit(false);
            if (pubDBConn != null) {
                pubConnOldAutoCommit = pubDBConn.getAutoCommit();
                pubDBConn.setAutoCommit(false);
            }

            StringBuilder query = new StringBuilder();
            boolean isMgmtSvrPubControlSchemaExist = isMgmtSvrPubControlSchemaExist(mgmtSrvDBConn, false);
            // stmtMgmt is only created here, so the later uses of it sit under the same condition.
            if (isMgmtSvrPubControlSchemaExist) {
                logger.log(Level.CONFIG, "Running DELETE query against control table {0} for pub id {1}...",
                                         new String[]{"xdb_pubtables_ignoredcols", String.valueOf(pubId)});
                query.append("DELETE FROM ").append(pubControlSchema).append("xdb_pubtables_ignoredcols")
                     .append(" WHERE pub_id = ").append(pubId);
                stmtMgmt = mgmtSrvDBConn.createStatement();
                stmtMgmt.executeUpdate(query.toString());
            }

            // Control data in the publication database is removed only when that database's
            // control schema is complete.
            if ((pubDBConn != null) && isCtrlSchemaInPubDBComplete(pubDBConn)) {
                logger.log(Level.CONFIG, "Executing deletePubControlData for pub id {0}...", pubId);
                deletePubControlData(publication, pubDBConn);
            }

            //drop tx seq (if any) for SMR publication
            if (publication != null && publication.getRepGroup() == REPLICATION_GROUP.SMR &&
                publicationDBType != DATABASE_TYPE.SQLSERVER) {
                String txSequenceName = getPublicationTxSequence(pubDBConn, publication.getRepGroup(), pubId);
                //in case of sequence is not default then drop it.
                if (!txSequenceName.endsWith("rrep_tx_seq")) {
                    try {
                        if (publicationDBType == DATABASE_TYPE.ORACLE)
                            PublisherUtil.executeQuery("DROP SEQUENCE " + txSequenceName, pubDBConn, true);
                        else
                            PublisherUtil.executeQuery("DROP SEQUENCE IF EXISTS " + txSequenceName, pubDBConn, true);
                    } catch(SQLException sqle) {
                        logger.warning(sqle.getMessage());
                    }
                }
            }

            //delete publication information!
            if (isMgmtSvrPubControlSchemaExist) {
                logger.log(Level.CONFIG, "Running queries to remove meta data from different Publication control tables for pub id {0}...",
                                         pubId);
                query.setLength(0);
                query.append("DELETE FROM ").append(pubControlSchema).append("xdb_mmr_pub_group")
                                            .append(" WHERE pub_id=").append(pubId);
                stmtMgmt.executeUpdate(query.toString());

                //delete publication replication history
                deletePubRepHistory(pubId, mgmtSrvDBConn);

                // Filter data is only deleted from the control database for Oracle and SQL Server
                // publications.
                if (publicationDBType == DATABASE_TYPE.ORACLE || publicationDBType == DATABASE_TYPE.SQLSERVER)
                    deletePublicationFilterData(pubId, mgmtSrvDBConn);

                // The xdb_publications row is deleted after the rows in the other control tables
                // that refer to the same pub_id.
                query.setLength(0);
                query.append("DELETE FROM ").append(pubControlSchema).append("xdb_publications")
                                            .append(" WHERE pub_id=").append(pubId);
                stmtMgmt.executeUpdate(query.toString());
            }

            if (publication != null && publication.getRepGroup() == REPLICATION_GROUP.MMR)
                getScheduler().deleteJob(publication.getPubName());            

            // The control database is committed before the publication database; the two commits
            // are separate.
            mgmtSrvDBConn.commit();
            if (pubDBConn != null)
                pubDBConn.commit();

            // In-memory state is cleared only after both commits succeed, so a rolled-back removal
            // leaves the cached publication intact.
            if (publication != null) {
                //remove all TableList details!
                for (ITable table : publication.getTablesList()) {
                    DDLChangeDetector.removeTableWithModifiedDDL(table.getFullName());
                    ArrayList tableFilters = table.getTableFilters();
                    if(tableFilters != null)
                        tableFilters.clear();
                }

                //clear the publication details held in memory
                publication.clearAll();
            }
            publicationMap.remove(pubId);
            if (publicationMap.isEmpty()) {
                publicationMap.clear();
                publicationMap = null;
                publicationMap = new HashMap<Long, Publication>();
            }

            cacheMMRPubGroup.invalidate(pubId);

            logger.log(Level.INFO, "Publication with pub id {0} removed.", pubId);
            return true;
        } catch (SQLException sqle) {
            logger.log(Level.SEVERE, sqle.getMessage(), sqle);
            try {
                if (mgmtSrvDBConn != null)
                    mgmtSrvDBConn.rollback();
                if (pubDBConn != null)
                    pubDBConn.rollback();
            } catch (SQLException ex) {
                logger.warning(ex.getMessage());
            }
            throw new RepException("publisher.unpublish_error", new Object[]{pubName, sqle.getMessage()});
        } catch (RepException rex) {
            logger.warning(rex.getMessage());
            return true;
        } finally {
            // Errors while restoring auto-commit are ignored so that the closes and the unlock
            // below still run.
            try {
                if (mgmtSrvDBConn != null)
                    mgmtSrvDBConn.setAutoCommit(mgmtConnOldAutoCommit);
                if (pubDBConn != null)
                    pubDBConn.setAutoCommit(pubConnOldAutoCommit);
            } catch (SQLException e) {
                /*ignore*/
            }

            RREPConnection.closeStatement(stmt);
            RREPConnection.closeStatement(stmtMgmt);
            RREPConnection.closeConnection(mgmtSrvDBConn);
            RREPConnection.closeConnection(pubDBConn);

            if (publication != null) {
                releasePubDBConnection(publication.getPubDBId(), false);
                publication.unlock("unpublish");
            }
        }
    }

    /**
     * Returns the cached publication when present; otherwise it is loaded by id from the database.
     */
    public static Publication getPublication(String pubName) throws RepException {
        long pubId = getPublicationId(pubName);
        if (publicationMap.containsKey(pubId))
            return publicationMap.get(pubId);
        else
            return loadPubInfoByPubId(pubId, null);
    }

    /**
     * With pubDbIdOrSubId == -1 no filter rules are read, and every filter is marked not applied.
     * Otherwise a filter is applied only if the rule list holds a TableFilterRule for its id and
     * this node. The flags are set on the publication's own TableFilter objects, so they stay on
     * those shared objects after the call. Tables without filters add nothing, so the result can
     * be an empty array.
     */
    @Override
    public TableFilter[] getAllTablesFilters(long pubID, long pubDbIdOrSubId) throws RepException {
        ArrayList<TableFilter> filterList = new ArrayList<TableFilter>();
        ArrayList<TableFilterRule> filterRuleList = null;
        try {
            Publication pub = getPublication(Long.valueOf(pubID));
            ArrayList<ITable> tableList = pub.getTablesList();
            if (pubDbIdOrSubId != -1)
                filterRuleList = pub.getFilterRuleList(pubDbIdOrSubId);
            for (ITable table : tableList) {
                if (table.getTableFilters() != null) {
                    if(filterRuleList != null) {
                        ArrayList<TableFilter> listTableFilter = table.getTableFilters();
                        for (TableFilter tFilter : listTableFilter) {
                            if (filterRuleList.contains(new TableFilterRule(tFilter.getFilterID(), pubDbIdOrSubId)))
                                tFilter.setApplied(true);
                            else
                                tFilter.setApplied(false);
                        }
                    } else {
                        ArrayList<TableFilter> listTableFilter = table.getTableFilters();
                        for (TableFilter tFilter : listTableFilter)
                            tFilter.setApplied(false);
                    }
                    filterList.addAll(table.getTableFilters());
                }
            }
        } catch(SQLException sqlex) {
            throw new RepException(sqlex.getMessage());
        }
        return filterList.toArray(new TableFilter[0]);
    }

    /**
     * The stored rules for dbID come first. Every other filter of the publication gets a new rule
     * marked not applied. Example: stored rules for filters 1 and 3, and filters 1, 2 and 3
     * defined, give [1, 3, 2(not applied)]. The contains check keeps one rule per filter.
     */
    @Override
    public TableFilterRule[] getAllTableFilterRules(long pubID, long dbID) throws RepException {
        try {
            ArrayList<TableFilterRule> allTableFilterRules = new ArrayList<TableFilterRule>();

            Publication pub = getPublication(Long.valueOf(pubID));
            TableFilter[] filterList = getAllTablesFilters(pubID, dbID);
            ArrayList<TableFilterRule> filterRuleList = pub.getFilterRuleList(dbID);

            allTableFilterRules.addAll(filterRuleList);

            for(TableFilter tFilter : filterList) {
                TableFilterRule filterRule = new TableFilterRule(tFilter.getFilterID(), dbID);
                if(!allTableFilterRules.contains(filterRule)) {
                    filterRule.setApplied(false);
                    allTableFilterRules.add(filterRule);
                }
            }
            return allTableFilterRules.toArray(new TableFilterRule[0]);
        } catch(SQLException ex) {
            throw new RepException(ex.getMessage());
        }
    }

}
