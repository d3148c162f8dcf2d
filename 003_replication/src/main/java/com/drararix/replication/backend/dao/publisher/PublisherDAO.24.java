package com.drararix.replication.backend.dao.publisher;
import com.drararix.replication.backend.PubRepRun;
import com.drararix.replication.backend.PubRepStat;
import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.backend.RepStatMonitor;
import com.drararix.replication.backend.ReplicationHandler;
import com.drararix.replication.backend.TableRepRun;
import com.drararix.replication.backend.TableRepStat;
import com.drararix.replication.backend.dao.connection.ConnectionManager;
import com.drararix.replication.backend.dao.connection.RREPConnection;
import com.drararix.replication.backend.metadata.ITable;
import com.drararix.replication.backend.metadata.Publication;
import com.drararix.replication.common.DBConnInfo;
import com.drararix.replication.common.Messages;
import com.drararix.replication.common.RepException;
import com.drararix.replication.common.SubInfo;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Database-neutral publisher operations. Subclasses set publicationDBType and
 * pubDBCtrlSchemaQualifier, which shape the procedure calls and shadow table names built here.
 */
public abstract class PublisherDAO implements IPublisher {

    private static final Logger logger = Logger.getLogger(PublisherDAO.class.getName());
    protected RepConstants.DATABASE_TYPE publicationDBType = RepConstants.DATABASE_TYPE.ORACLE;
    protected String pubDBCtrlSchemaQualifier = "";

    @Override
    public String[] getPublishedTableConflictResolutionStrategies(Long pubId, String tableName) throws RepException {
        // Index 0 holds the resolution strategy, 1 the standby strategy and 2 the custom handler
        // procedure name, with "" when none is set. Every element stays null if the table is not
        // found or has no conflict option.
        String[] resolutionStrategy = new String[3];

        try {
            Publication pub = this.getPublication(pubId);
            ArrayList<ITable> tables = pub.getTablesList();

            for (ITable table : tables) {
                if (table.getFullName(false, true).equals(tableName)) {
                    if (table.getConflictOption() != null) {

                        resolutionStrategy[0] = table.getConflictOption().getResolutionStrategy().toString();
                        resolutionStrategy[1] = table.getConflictOption().getStandByResolutionStrategy().toString();
                        resolutionStrategy[2] = table.getConflictOption().getCustomHandlerProcName() == null ? "" : table.getConflictOption().getCustomHandlerProcName();
                    }
                    break;
                }
            }
        } catch (Exception ex) {
            logger.warning("Failed to load table resolution strategies. Reason: " + ex.getMessage());
        }

        return resolutionStrategy;
    }

    @Override
    public void executeJobCleanup(Long pubDBId) throws SQLException, RepException {
        Connection publicationHostDBconn = null;

        try {
            logger.log(Level.INFO, "Running shadow table cleanup job for Publication database id {0}...", pubDBId);

            publicationHostDBconn = ConnectionManager.getInstance().getPublisherConnection(pubDBId, publicationDBType).getConnection();
            invokeJobCleanup(publicationHostDBconn);

            logger.log(Level.INFO, "Shadow table cleanup job execution completed for Publication database id {0}.", pubDBId);
        } catch (Exception e) {
            throw new RepException("general.error", new Object[] {e.getMessage()});
        } finally {
            RREPConnection.closeConnection(publicationHostDBconn);
        }
    }

    /**
     * Executes the JobCleanup() procedure on the publication host.
     * 
     * @param pubDBConn - publication database connection
     * @throws SQLException
     */
    protected void invokeJobCleanup(Connection pubDBConn) throws SQLException {
        CallableStatement cstJobCleanup = null;

        String queryJobCleanup = "{call " + publicationDBType.getPubDBCtrlSchemaQualifier() +
                                 publicationDBType.getPubDBCtrlPackageQualifier();
        try {
            // Only PG-family databases take the transaction monitor threshold as an argument. The
            // placeholder count in the call string must match the setInt below.
            if (publicationDBType.isPGFamily()) {
                queryJobCleanup += "JobCleanup(?)}";
            } else {
                queryJobCleanup += "JobCleanup()}";
            }

            cstJobCleanup = pubDBConn.prepareCall(queryJobCleanup);
            if (publicationDBType.isPGFamily()) {
                cstJobCleanup.setInt(1, ReplicationHandler.getTxMonitorThresholdTime());
            }
            cstJobCleanup.executeUpdate();
        } finally {
            RREPConnection.closeStatement(cstJobCleanup);
        }
    }

    @Override
    public void executeMMRJobCleanup() throws SQLException, RepException {
        ExecutorService cleanupExecuterPool = null;

        try {
            List<DBConnInfo> tmpListPubDBConnInfo = getPubDBConnInfo(RepConstants.REPLICATION_GROUP.MMR);
            if (tmpListPubDBConnInfo.isEmpty()) {
                return;
            }

            // The pool has one thread per MMR publication database, so all cleanups run at once.
            // The early return above is required because a fixed pool of size zero throws
            // IllegalArgumentException.
            cleanupExecuterPool = Executors.newFixedThreadPool(tmpListPubDBConnInfo.size());
            Collection<ShadowTableCleanupTask> listShadowTableCleanupTask = new ArrayList<ShadowTableCleanupTask>();
            for (DBConnInfo pubDBConnInfo : tmpListPubDBConnInfo) {
                ShadowTableCleanupTask shadowTableCleanupTask = new ShadowTableCleanupTask(this, null, pubDBConnInfo);
                listShadowTableCleanupTask.add(shadowTableCleanupTask);
            }

            // invokeAll blocks until every task has finished. The returned futures are not read,
            // so an exception thrown inside a task does not reach this method.
            cleanupExecuterPool.invokeAll(listShadowTableCleanupTask);
        } catch (Exception ex) {
            throw new RepException("general.error", new Object[] {ex.getMessage()});
        } finally {
            if (cleanupExecuterPool != null) {
                // Shut down in finally so the pool threads end even when submission or waiting
                // fails.
                cleanupExecuterPool.shutdown();
            }
        }
    }

    @Override
    public void executeMMRJobCleanup(DBConnInfo pubDBConnInfo) throws SQLException, RepException {
        try {
            ShadowTableCleanupTask shadowTableCleanupTask = new ShadowTableCleanupTask(this, null, pubDBConnInfo);
            // Runs the cleanup synchronously on the caller's thread rather than through a pool.
            shadowTableCleanupTask.call();
        } catch (Exception ex) {
            throw new RepException("general.error", new Object[] {ex.getMessage()});
        }
    }

    @Override
    public void executeMMRJobCleanup(long pubDBId) throws SQLException, RepException {
        try {
            ShadowTableCleanupTask shadowTableCleanupTask = new ShadowTableCleanupTask(this, null, pubDBId);
            shadowTableCleanupTask.call();
        } catch (Exception ex) {
            throw new RepException("general.error", new Object[] {ex.getMessage()});
        }
    }

    @Override
    public void executeJobCreateTxSet(Long pubDBId) throws SQLException, RepException {
        Connection publicationHostDBconn = null;
        CallableStatement cstJobCreateTxSet = null;
        String queryJobCreateTxSet = "{call " + publicationDBType.getPubDBCtrlSchemaQualifier() +
                                     publicationDBType.getPubDBCtrlPackageQualifier() + "JobCreateTxSet()}";
        // Unlike JobCleanup, this procedure takes no arguments on any database type.
        try {
            publicationHostDBconn = ConnectionManager.getInstance().getPublisherConnection(pubDBId, publicationDBType).getConnection();
            cstJobCreateTxSet = publicationHostDBconn.prepareCall(queryJobCreateTxSet);
            cstJobCreateTxSet.executeUpdate();
        } catch (Exception e) {
            throw new RepException("general.error", new Object[] {e.getMessage()});
        } finally {
            RREPConnection.closeStatement(cstJobCreateTxSet);
            RREPConnection.closeConnection(publicationHostDBconn);
        }
    }

    /**
     * Load replication history for Publication
     *     - Load only the last 100 pub replication history records from management database.
     *
     * @param publication Publication to load replication history
     */
    public void loadPubRepHistory(Publication publication) {
        Connection mgmtDBConn = null;
        PreparedStatement ps = null;
        PreparedStatement psTableRep = null;
        ResultSet rs = null;
        ResultSet rsTableRep = null;

        try {
            mgmtDBConn = ConnectionManager.getInstance().getControlDBConnection().getConnection();
            String mgmtSchema = ConnectionManager.getInstance().getCtrlDBType().getPubDBCtrlSchemaQualifier();

            // get the last 100 pub rep history records
            String query = "SELECT * FROM (SELECT @SQL_TOP_CLAUSE * FROM @CONTROL_SCHEMAxdb_pub_replog WHERE pub_id = ? @ORA_LIMIT_CLAUSE ORDER BY start_time DESC @LIMIT_CLAUSE) a  ORDER BY start_time";
            query = query.replaceAll("@CONTROL_SCHEMA", mgmtSchema);

            if (ConnectionManager.getInstance().getCtrlDBType() == RepConstants.DATABASE_TYPE.ORACLE) {
                query = query.replaceAll("@SQL_TOP_CLAUSE", "");
                query = query.replaceAll("@ORA_LIMIT_CLAUSE", "AND rownum <= 100");
                query = query.replaceAll("@LIMIT_CLAUSE", "");
            }

            if (ConnectionManager.getInstance().getCtrlDBType() == RepConstants.DATABASE_TYPE.SQLSERVER) {
                query = query.replaceAll("@SQL_TOP_CLAUSE", "TOP 100");
                query = query.replaceAll("@ORA_LIMIT_CLAUSE", "");
                query = query.replaceAll("@LIMIT_CLAUSE", "");
            }

            else { // other database types
                query = query.replaceAll("@SQL_TOP_CLAUSE", "");
                query = query.replaceAll("@ORA_LIMIT_CLAUSE", "");
                query = query.replaceAll("@LIMIT_CLAUSE", "LIMIT 100");
            }

            ps = mgmtDBConn.prepareStatement(query);
            ps.setLong(1, publication.getId());
            rs = ps.executeQuery();

            RepStatMonitor repStatMonitor = RepStatMonitor.getInstance();
            PubRepRun pubRepRun = null;
            PubRepStat pubRepStat = null;
            TableRepRun tableRepRun = null;
            TableRepStat tableRepStat = null;
            String repType = null;
            long pubRepId = -1;
            long tableId = -1;
            ITable pubTable = null;

            while (rs.next()) {
                pubRepId = rs.getLong("pub_rep_id");
                repType = rs.getString("rep_type");
                // Only "S", in either case, means Snapshot; every other value is reported as
                // Synchronize.
                if (repType.equalsIgnoreCase("S")) {
                    repType = "Snapshot";
                } else {
                    repType = "Synchronize";
                }

                pubRepRun = new PubRepRun(repType, rs.getLong("sub_server_id"), rs.getLong("sub_id"), null);
                pubRepStat = repStatMonitor.addPubRepRun(publication, pubRepRun);

                pubRepRun.setStartTime(new Date(rs.getTimestamp("start_time").getTime()));
                pubRepRun.setStatus(rs.getString("status"));
                pubRepRun.setRowCount(rs.getLong("row_count"));
                pubRepRun.setBytesSizeKB(rs.getLong("byte_size_kb"));
                pubRepRun.setErrorMessage(rs.getString("error_msg"));

                if (rs.getTimestamp("end_time") != null) {
                    pubRepRun.setEndTime(new Date(rs.getTimestamp("end_time").getTime()));
                }

                pubRepRun.setPubServerId(rs.getLong("pub_server_id"));
                // Source and target databases are resolved only when pub_server_id is positive.
                // Otherwise both stay unset.
                if (pubRepRun.getPubServerId() > 0) {
                    pubRepRun.setSrcDB(getPubDBConnInfo(pubRepRun.getPubServerId()).getDBIdentity());

                    // For SMR, or when the run's sub id differs from the publication id, the
                    // target is resolved through the publication's subscriptions. Otherwise
                    // sub_server_id is treated as a publication database id.
                    if ((publication.getRepGroup() == RepConstants.REPLICATION_GROUP.SMR) || (pubRepRun.getSubId() != publication.getId())) {
                        ArrayList<SubInfo> listSubInfo = (ArrayList<SubInfo>) loadSubInfo(publication.getId());
                        long targetSubDBId = 0;
                        for (SubInfo subInfo : listSubInfo) {
                            if (subInfo.getSubId() == pubRepRun.getSubId()) {
                                targetSubDBId = subInfo.getSubDBId();
                                break;
                            }
                        }

                        // A sub id with no matching subscription leaves targetDB unset and only
                        // logs a warning. The row is still loaded.
                        if (targetSubDBId > 0) {
                            ArrayList<DBConnInfo> listSubDBConnInfo = (ArrayList<DBConnInfo>) loadSubDBConnInfo(publication.getId(), false);
                            for (DBConnInfo subDBConnInfo : listSubDBConnInfo) {
                                if (subDBConnInfo.getDBId() == targetSubDBId) {
                                    pubRepRun.setTargetDB(subDBConnInfo.getDBIdentity());
                                    break;
                                }
                            }
                        } else {
                            logger.log(Level.WARNING, "The database id for the target Subscription id {0} (Publication id {1}) is not found!.", new String[] {String.valueOf(pubRepRun.getSubId()), String.valueOf(publication.getId())});
                        }
                    } else {
                        pubRepRun.setTargetDB(getPubDBConnInfo(pubRepRun.getSubServerId()).getDBIdentity());
                    }
                }

                // Marks the run as already stored, since it was read from the management database.
                pubRepRun.setPersisted(true);

                // The table-log statement is prepared once, on the first run row, and reused for
                // later rows. Re-executing a statement closes its previous ResultSet under JDBC
                // rules.
                if (psTableRep == null) {
                    psTableRep = mgmtDBConn.prepareStatement("SELECT * FROM @CONTROL_SCHEMAxdb_pub_table_replog WHERE pub_rep_id = ? ".replaceAll("@CONTROL_SCHEMA", mgmtSchema));
                } else {
                    psTableRep.clearParameters();
                }

                psTableRep.setLong(1, pubRepId);
                rsTableRep = psTableRep.executeQuery();

                while (rsTableRep.next()) {
                    tableRepRun = new TableRepRun(tableRepStat, repType, pubRepRun.getStartTime());
                    tableRepRun.setRowCount(rsTableRep.getLong("row_count"));
                    tableRepRun.setBytesSizeKB(rsTableRep.getLong("byte_size_kb"));
                    tableRepRun.setStartRepSyncID(rsTableRep.getLong("start_rep_sync_id"));
                    tableRepRun.setEndRepSyncID(rsTableRep.getLong("end_rep_sync_id"));
                    // A table run always takes the status of its parent publication run.
                    tableRepRun.setStatus(pubRepRun.getStatus());

                    tableId = rsTableRep.getLong("table_id");
                    pubTable = publication.getPubTable(tableId);
                    // Table rows whose id is no longer in the publication are skipped with a
                    // warning. The run itself is kept.
                    if (pubTable == null) {
                        logger.log(Level.WARNING, "The table with id {0} is not associated with Publication {1}.", new Object[] {tableId, publication.getPubName()});
                        continue;
                    }

                    // The shadow table name is prefixed with this DAO's control schema qualifier,
                    // not with the management schema used in the queries.
                    tableRepStat = pubRepStat.addTableRepRun(tableId, pubTable.getFullName(), pubDBCtrlSchemaQualifier + pubTable.getShadowTableName(), pubTable, tableRepRun);
                    tableRepStat.setTableColumns(pubTable.getCommaSepColNames(true));
                }
            }
        }
        catch(RepException | SQLException e) {
            logger.warning("Failed to load replication history for " + publication.getPubName() +
                    ".\nReason: " + e.getMessage());
        }
        finally {
            RREPConnection.closeResultSet(rsTableRep);
            RREPConnection.closeStatement(psTableRep);
            RREPConnection.closeResultSet(rs);
            RREPConnection.closeStatement(ps);
            RREPConnection.closeConnection(mgmtDBConn);
        }
    }

    @Override
    public void deletePubRepHistory(Long pubId) throws RepException {
        Connection mgmtDBConn = null;

        try {
            mgmtDBConn = ConnectionManager.getInstance().getControlDBConnection().getConnection();
            deletePubRepHistory(pubId, mgmtDBConn);

            // Delete the processed tx set history for SMR and MMR publications with WAL-mode replication
            Publication publication = this.getPublication(pubId);
            // Tx set history lives on the publication databases. MMR clears it on every MMR
            // publication database, while other groups clear only the publication's own database.
            if (publication.hasWALModeReplication()) {
                List<DBConnInfo> pubDBConnInfoList;
                if (publication.getRepGroup() == RepConstants.REPLICATION_GROUP.MMR) {
                    pubDBConnInfoList = getPubDBConnInfo(RepConstants.REPLICATION_GROUP.MMR);
                } else {
                    pubDBConnInfoList = new ArrayList<DBConnInfo>();
                    pubDBConnInfoList.add(getPubDBConnInfo(publication.getPubDBId()));
                }

                for (DBConnInfo pubDBConnInfo : pubDBConnInfoList) {
                    Connection pubConn = ConnectionManager.getInstance().getPublisherConnection(pubDBConnInfo.getDBId()).getConnection();
                    try {
                        deleteProcessedTxSetHistory(publication, pubConn);
                    }
                    catch(SQLException sqle) {
                        logger.warning(MessageFormat.format("Tx set history cannot be removed for Publication database id {0}! Reason: {1}", pubDBConnInfo.getDBId(), sqle.getMessage()));
                    }
                    finally {
                        RREPConnection.closeConnection(pubConn);
                    }
                }
            }
        } catch (SQLException sqle) {
            logger.log(Level.SEVERE, "Failed to delete replication history.\nReason: {0}", sqle.getMessage());
            throw new RepException("replication_history_delete_failure", null);
        } finally {
            RREPConnection.closeConnection(mgmtDBConn);
        }
    }

    /**
     * Delete replication history for Publication
     *
     * @param pubId id of Publication
     * @throws RepException
     */
    private void deletePubRepHistory(Long pubId, Connection mgmtDBConn) throws RepException {
        logger.log(Level.CONFIG, "START: PublisherDAO.deletePubRepHistory");

        PreparedStatement ps = null;

        try {
            RepConstants.DATABASE_TYPE ctrlDBType = ConnectionManager.getInstance().getCtrlDBType();
            if (ctrlDBType == RepConstants.DATABASE_TYPE.ORACLE || ctrlDBType == RepConstants.DATABASE_TYPE.SQLSERVER) {
                // The table-level rows are found through an EXISTS join on xdb_pub_replog, so they
                // must be deleted before the parent rows below. Afterwards the join would match
                // nothing. Only Oracle and SQL Server control databases get this explicit delete.
                deletePubRepTableHistory(pubId);
            }

            String mgmtSchema = ctrlDBType.getPubDBCtrlSchemaQualifier();
            ps = mgmtDBConn.prepareStatement("DELETE FROM @CONTROL_SCHEMAxdb_pub_replog WHERE pub_id = ? ".replaceAll("@CONTROL_SCHEMA", mgmtSchema));
            ps.setLong(1, pubId);
            ps.executeUpdate();

            RepStatMonitor.getInstance().resetPubRepStat(pubId);
            // The trigger fires only after both the table-level and run-level deletes and the
            // in-memory reset have succeeded.
            getScheduler().fireMgmtSyncEventsTrigger();

        } catch (SQLException sqle) {
            logger.log(Level.SEVERE, "Failed to delete replication history.\nReason: {0}", sqle.getMessage());
            throw new RepException("replication_history_delete_failure", null);
        } finally {
            RREPConnection.closeStatement(ps);
        }

        logger.log(Level.CONFIG, "END: PublisherDAO.deletePubRepHistory");
    }

    /**
     * Delete table-level replication history for the given table.
     *
     * @param tableId id of table
     * @throws RepException
     */
    private void deletePubRepTableHistoryByTable(long tableId) throws RepException {
        PreparedStatement ps = null;
        Connection ctrlDBConn = null;

        try {
            ctrlDBConn = ConnectionManager.getInstance().getControlDBConnection().getConnection();
            String mgmtSchema = ConnectionManager.getInstance().getCtrlDBType().getPubDBCtrlSchemaQualifier();
            ps = ctrlDBConn.prepareStatement("DELETE FROM @CONTROL_SCHEMAxdb_pub_table_replog WHERE table_id = ? ".replaceAll("@CONTROL_SCHEMA", mgmtSchema));
            ps.setLong(1, tableId);
            ps.executeUpdate();

            getScheduler().fireMgmtSyncEventsTrigger();
        } catch (SQLException sqle) {
            logger.log(Level.SEVERE, "Failed to delete table-level replication history.\nReason: {0}", sqle.getMessage());
            throw new RepException("replication_history_delete_failure", null);
        } finally {
            RREPConnection.closeStatement(ps);
            RREPConnection.closeConnection(ctrlDBConn);
        }
    }

    /**
     * Delete table-level replication history for the given Publication.
     *
     * @param pubId id of Publication
     * @throws RepException
     */
    protected void deletePubRepTableHistory(long pubId) throws RepException {
        logger.log(Level.CONFIG, "START: PublisherDAO.deletePubRepTableHistory");
        PreparedStatement ps = null;
        Connection ctrlDBConn = null;

        try {
            RepConstants.DATABASE_TYPE ctrlDBType = ConnectionManager.getInstance().getCtrlDBType();
            // Uses its own control database connection, separate from the caller's, so this delete
            // is not part of the caller's statements on that connection.
            ctrlDBConn = ConnectionManager.getInstance().getControlDBConnection().getConnection();
            String mgmtSchema = ConnectionManager.getInstance().getCtrlDBType().getPubDBCtrlSchemaQualifier();

            if (ctrlDBType == RepConstants.DATABASE_TYPE.SQLSERVER) { // SQL Server query
                // SQL Server needs the "DELETE alias FROM" form to use a table alias in a DELETE.
                // Other types accept the alias directly after the table name.
                ps = ctrlDBConn.prepareStatement(("DELETE a FROM @CONTROL_SCHEMAxdb_pub_table_replog a WHERE EXISTS (" + "SELECT pub_rep_id FROM @CONTROL_SCHEMAxdb_pub_replog b WHERE pub_id = ? AND a.pub_rep_id = b.pub_rep_id)").replaceAll("@CONTROL_SCHEMA", mgmtSchema));
            } else { // other database types
                ps = ctrlDBConn.prepareStatement(("DELETE FROM @CONTROL_SCHEMAxdb_pub_table_replog a WHERE EXISTS (" + "SELECT pub_rep_id FROM @CONTROL_SCHEMAxdb_pub_replog b WHERE pub_id = ? AND a.pub_rep_id = b.pub_rep_id)").replaceAll("@CONTROL_SCHEMA", mgmtSchema));
            }

            ps.setLong(1, pubId);
            ps.executeUpdate();

            getScheduler().fireMgmtSyncEventsTrigger();
        } catch (SQLException sqle) {
            logger.log(Level.SEVERE, "Failed to delete table-level replication history.\nReason: {0}", sqle.getMessage());
            throw new RepException("replication_history_delete_failure", null);
        } finally {
            RREPConnection.closeStatement(ps);
            RREPConnection.closeConnection(ctrlDBConn);
        }

        logger.log(Level.CONFIG, "END: PublisherDAO.deletePubRepTableHistory");
    }

    @Override
    public void deletePubRepHistory() throws RepException {
        Connection mgmtDBConn = null;
        PreparedStatement ps = null;

        try {
            mgmtDBConn = ConnectionManager.getInstance().getControlDBConnection().getConnection();
            // Removes every publication run row but never the table-level rows, and fires no sync
            // trigger, unlike the per-publication delete.
            ps = mgmtDBConn.prepareStatement("DELETE FROM @CONTROL_SCHEMAxdb_pub_replog".replaceAll("@CONTROL_SCHEMA",
                    ConnectionManager.getInstance().getCtrlDBType().getPubDBCtrlSchemaQualifier()));
            ps.executeUpdate();

            // In-memory stats are reset only after the delete succeeds. On SQLException they are
            // left unchanged.
            RepStatMonitor.getInstance().resetAllPubRepStats();

        } catch (SQLException sqle) {
            logger.severe(Messages.getMessage("replication_history_delete_failure_reason", new String[] {sqle.getMessage()}));
            throw new RepException("replication_history_delete_failure", null);
        } finally {
            RREPConnection.closeStatement(ps);
            RREPConnection.closeConnection(mgmtDBConn);
        }
    }
}
