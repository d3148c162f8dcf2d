package com.drararix.replication.backend.dao.publisher;
import com.drararix.replication.backend.RepConstants.CHANGESET_LOG_MODE;
import com.drararix.replication.backend.RepConstants.DATABASE_TYPE;
import com.drararix.replication.backend.RepConstants.PubSchedulerJobType;
import com.drararix.replication.backend.RepConstants.REPLICATION_GROUP;
import com.drararix.replication.backend.RepStatMonitor;
import com.drararix.replication.backend.dao.connection.ConnectionManager;
import com.drararix.replication.backend.dao.connection.IRREPConnection;
import com.drararix.replication.backend.dao.connection.OraConnection;
import com.drararix.replication.backend.dao.connection.RREPConnection;
import com.drararix.replication.backend.dao.subscriber.SubscriberDAO;
import com.drararix.replication.backend.metadata.Publication;
import com.drararix.replication.backend.schedule.PubSchedulerManager;
import com.drararix.replication.backend.schedule.SyncEventsJob;
import com.drararix.replication.backend.upgrade.UpgradeController;
import com.drararix.replication.backend.wal.WALDataController;
import com.drararix.replication.common.ConnectionFailureException;
import com.drararix.replication.common.DBConnInfo;
import com.drararix.replication.common.Messages;
import com.drararix.replication.common.RepException;
import com.drararix.replication.common.TableFilter.TABLE_FILTER_UPDATE_MODE;
import com.drararix.replication.common.TableFilterRule;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class PublisherDAO implements IPublisher {

    private static final Logger logger = Logger.getLogger(PublisherDAO.class.getName());

    /**
     * The database type of publication database.
     */
    protected DATABASE_TYPE publicationDBType = DATABASE_TYPE.ORACLE;

    /*
     * Schema qualifier for publisher objects placed in publication/target database.
     */
    protected String pubDBCtrlSchemaQualifier = "" ;
    
    /** MDN DB ID not set initially */
    protected long mdnDBId = -1;


    /**
     * Removes a publication database in this order: deny checks, cleanup on the node itself, then
     * scheduler jobs, cleanup on other MMR nodes, control metadata and caches. The control
     * connection and the publication stay locked throughout.
     */
    @Override
    public boolean removePubDB(Long pubDbId, boolean hasValidLicense,
                               REPLICATION_GROUP repGroup, boolean removePubControlObjects) throws RepException {
        logger.log(Level.INFO, "Removing Publication Database with id {0}...", pubDbId);
        // Cached node data for this database is invalidated before any check, so it happens even
        // when removal is later denied.
        invalidatePubNodeCache(null, pubDbId, false);

        boolean isMMR = (repGroup == REPLICATION_GROUP.MMR);
        boolean isMDN = (getMDNDBId() == pubDbId);
        long pubId = 0;
        Publication publication = null;
        int pubDBCount = -1;
        Long mgmtDBId = null;
        
        try {
        	mgmtDBId = ConnectionManager.getInstance().getControlDBId();
        } catch (RepException sqle) {
            logger.log(Level.SEVERE, sqle.getMessage(), sqle);
            throw new RepException(sqle);
        }
        boolean isLast = false; // Last database

        IRREPConnection ctrlDBConnHandler = ConnectionManager.getInstance().getControlDBConnection();
        Connection connection = null;
        try {
           	connection = ctrlDBConnHandler.getConnection();
           	pubDBCount = loadPubDBConnCount(connection);
            int subDBCount = SubscriberDAO.loadSubDBConnCount(connection);
            // isLast holds only when exactly one database, publication or subscription, is
            // registered. If counting fails, the error is only logged, isLast stays false and
            // pubDBCount stays -1.
            isLast = (pubDBCount + subDBCount == 1);
            logger.log(Level.CONFIG, "Is last database :{0} ", isLast);
        } catch (SQLException sqle) {
            logger.log(Level.SEVERE, sqle.getMessage(), sqle);
        } finally {
            RREPConnection.closeConnection(connection);
        }

        /*
         *  Deny removal of Control DB if it is not the last existing DB in a cluster.
         */
        if (pubDbId.equals(mgmtDBId) && !isLast) {
            // The Controller database may be removed only when it is the last database. A failed
            // count leaves isLast false, so removal is then denied.
            throw new RepException(Messages.getString("pub_control_db_remove_deny"));
        }

        /* Without a valid license the publications of this database are removed */
        if (hasValidLicense) {
            // Check if any publication is still using this Source
            if (hasPubDBPubDependency(pubDbId)) {
                // With a valid license, a database still used by any publication cannot be
                // removed.
                throw new RepException("publisher.db_conn_pub_dependency", null);
            }
        } else {
            try {
                // Without a valid license the database's publications are removed first. Failures
                // are logged, and removal continues.
                removaAllPublicationForDatabaseWith(pubDbId);
            } catch (RepException sqle) {
                logger.warning(sqle.getMessage());
            }
        }

        try {
        	// Everything from here runs under the control connection lock. The finally block below
        	// releases it on every path, including the early return.
        	ctrlDBConnHandler.lockConnection("removePubDB");
            /**
             * Removal in Publication database
             */
            if (isMMR && !isMDN) {
                Connection pubDBConn = null;
                Statement stmt = null;
            	try {
	            	// Publication hosted on the MDN node
	            	String[][] pub = getPublicationList(getMDNDBId(), false);
	            	DATABASE_TYPE dbType = DATABASE_TYPE.getDatabaseType(Integer.parseInt(pub[0][0]));
		            CHANGESET_LOG_MODE changesetLogMode = CHANGESET_LOG_MODE.getLogMode(pub[0][4]);
		            pubId = Long.parseLong(pub[0][3]);

		            publication = getPublication(pubId);
		            // This lock is released in the finally block only when publication was
		            // assigned.
		            publication.lock("removePubDB");

	                if (removePubControlObjects) {
	                	try {
	                		pubDBConn = ConnectionManager.getInstance().getPublisherConnection(pubDbId).getConnection();
	                    } catch (SQLException | RepException sqle) {
	                    	RepException re = new ConnectionFailureException(sqle.getMessage());
	                    	throw re;
	                    }

	                    // check if connection is null or closed
	                    if ((pubDBConn == null) || pubDBConn.isClosed()) {
	                    	RepException re = new ConnectionFailureException(Messages.getString("publisher.target_connection_failed"));
	                    	throw re;
	                    }  	
	                    	
	                	
	                	stmt = pubDBConn.createStatement();
	                	// Trigger mode keeps changes in shadow tables. Otherwise the table
	                	// triggers are dropped and the node's replication slot and WAL controller
	                	// are removed.
	                	if (changesetLogMode == CHANGESET_LOG_MODE.TRIGGER) {
	                        PublisherUtil.removeShadowTables(pubDBConn, stmt,
	                                Integer.parseInt(pub[0][3]), this.pubDBCtrlSchemaQualifier, dbType, repGroup);
	                    } else {
	                		PublisherUtil.dropTableTriggers(pubDBConn, publication
	                                .getTablesList(), false, true, publicationDBType);
	                	
	                		// This block runs only when isMMR is true, so the WAL controller is
	                		// always looked up by pubDbId here.
	                		WALDataController walDataController = WALDataController.getInstance(isMMR ? pubDbId : pubId, repGroup);
	                    	if (walDataController != null) {
	                    		if (walDataController.isStreamingInProgress()) {
	                    			// Streaming is stopped before the slot is dropped, because
	                    			// PostgreSQL refuses to drop a replication slot that is in
	                    			// use.
	                    			walDataController.stopStreaming(true, true);
	                    		}
	                    		
	                    		if (walDataController.isReplicationSlotExist(pubDBConn)) {
	                    			walDataController.dropReplicationSlot(pubDBConn, true);
	                    		}
	                    		WALDataController.removeInstance(walDataController);
	                    	}	
	                    	WALDataController.reloadTargetDBList(repGroup);
	                	}
	                }
	            } catch (SQLException ex) {
	                logger.log(Level.SEVERE, ex.getMessage(), ex);
	                throw new RepException(ex);
	            } finally {
		            RREPConnection.closeStatement(stmt);
		            RREPConnection.closeConnection(pubDBConn);
	            }
           }
            /**
             * Removal in Master Control database
             */
            try {
            	if (isLast == false) {
                    // Remove the MMR scheduler jobs of this database
                    if (isMMR) {
                        try {
                            if (getMDNDBId() == pubDbId) {
                                removeCleanupJob(pubDbId, REPLICATION_GROUP.MMR);
                            }
                            removeCreateTxSetJob(pubDbId);
                        } catch (SQLException sqle) {
                            throw new RepException(sqle);
                        } catch (RepException re) {
                            // A missing scheduler job is only logged, so removal of a node whose
                            // jobs are already gone still proceeds.
                            if (!re.getErrorCode().equalsIgnoreCase("scheduler.job_not_found")) {
                                throw re;
                            }
                            logger.warning(re.getMessage());
                        }
                    }
                    
                } else {
                    // Remove Control DB Connection File
                	try {
                		logger.log(Level.CONFIG, "Removing the controlDBConnInfo...");
                		// With the last database gone, the stored control connection info is
                		// removed. I/O failures are logged and do not stop removal.
                		ConnectionManager.removeControlDBConnInfo();
                    } catch (FileNotFoundException fnfe) {
                        logger.log(Level.SEVERE, fnfe.getMessage(), fnfe);
                    } catch (IOException ioe) {
                        logger.log(Level.SEVERE, ioe.getMessage(), ioe);
                    }
                }
            	
            } catch (RepException re) {
                logger.log(Level.SEVERE, re.getMessage(), re);
                throw re;
            }

            // The remaining MMR nodes hold tx set and monitor rows for the node being removed. A
            // failure on one node is logged and the loop continues with the others. publication is
            // non-null here because the same condition above assigned it or threw.
            if (isMMR && !isMDN) {
                List<DBConnInfo> listDBConnInfo = getPubDBConnInfo(REPLICATION_GROUP.MMR);
                for (DBConnInfo pubDBConnInfo : listDBConnInfo) {
                    if (pubDbId.equals(pubDBConnInfo.getDBId())) {
                        continue;
                    }
                    Connection pubDBConn = null;
                    try {
                        logger.log(Level.CONFIG, "Deleting TXSet and TXMonitor data for {0}", pubDBConnInfo.getDBIdentity());
                        pubDBConn = ConnectionManager.getInstance().getPublisherConnection(pubDBConnInfo.getDBId()).getConnection();
                        deleteTargetDBTxSet(pubDBConn, publication.getId(), pubDbId, repGroup);
                        deleteTargetDBTxMonitorData(pubDBConn, pubDbId);
                    } catch (RepException | SQLException sqle) {
                        logger.log(Level.WARNING, "Failed to discard pending tx set associations for "
                                + "Publication database id " + pubDbId + " availabe on "
                                + pubDBConnInfo.getDBIdentity(), sqle);
                    } finally {
                        RREPConnection.closeConnection(pubDBConn);
                    }
                }
            }

            // Remove History Cleanup Jobs...
            removeHistoryCleanUpJob(pubDbId, isMMR);
            
            // Remove Metadata from xdb'ish tables for the publication source
        	Connection conn = null;
            try {
            	conn = ConnectionManager.getInstance().getControlDBConnection().getConnection();
            	String pubCtrlSchemaQualifier = ConnectionManager.getInstance().getCtrlDBType().getPubDBCtrlSchemaQualifier();
            	
            	// jobs
            	removeCleanupJob(pubDbId, repGroup);
            	// xdb objects
                removePubDBConnInfo(conn, pubDbId, pubCtrlSchemaQualifier);
                if (isLast == false) {
                    // Trigger event sync for the controller database
                    getScheduler().fireMgmtSyncEventsTrigger();
                }
                // pubId is set only in the non-MDN MMR branch above, so removing the MDN leaves
                // history and statistics untouched.
                if (isMMR && (pubId > 0)) {
                    // Remove replication history
                    deletePubSubRepHistory(repGroup, pubId, pubDbId, pubId);

                    // Remove Publication Statistics
                    RepStatMonitor.getInstance().removePubRepStat(pubId);

                    // Reload the publication's replication history
                    loadPubRepHistory(publication);
                }
                
                // Reload the publication database count
                pubDBCount = loadPubDBConnCount(conn);
                logger.log(Level.CONFIG, "pubDBCount:{0}  ", pubDBCount);
                // With a single MMR node left, the publication's scheduler job is deleted.
                if (isMMR && (pubDBCount == 1) && (pubId > 0)) {
                    // Only one MMR node left: remove the publication's job
                    getScheduler().deleteJob(getPublication(pubId).getPubName());
                }
                // Shut down the scheduler for the last database
                if (isLast == true) {
                    shutdownScheduler(false, true);
                }
                
                // Remove of Publication Database objects
                if (removePubControlObjects) {
                	// Remove xdb objects
                	cleanupPubDBControlSchema(pubDbId);
                }

                // If it was last entry, drop all the Publication management tables
                if ((pubDBCount == 0) && !(ConnectionManager.getInstance().getCtrlDBType().equals(DATABASE_TYPE.ORACLE))) {
                	// Oracle control databases keep the publisher system tables even when no
                	// publication database remains.
                	PublisherUtil.dropPublisherSystemTablesInMgmtDB(conn, false);
                }

	            // Release the control database connection if it is last database
	            // or no publication databases are left.
	            if ((isLast == true) || (pubDBCount == 0)) {
                	logger.log(Level.CONFIG, "Calling releasePubDBConnection and releaseControlDBConnection to clean up internal cache.");
                	ConnectionManager.getInstance().releaseControlDBConnection();
	            }
            } catch (SQLException sqle) {
                throw new RepException("general.error", new Object[]{sqle.getMessage()});
            } finally {
                RREPConnection.closeConnection(conn);
            }

            // Remove Table Filter information from cache
            if (!isMDN && (pubDBCount > 0)) {
            	// A count of -1 from a failed first query has been replaced by the recount above,
            	// so this check uses the current number.
            	String[][] pub = getPublicationList(pubDbId, false);
	            if ((pub != null) && (pub.length > 0)) {
	            	long pubID = Long.parseLong(pub[0][3]);
	            	try {
	                    getPublication(pubID).removeFilterRuleforPubDB(pubDbId);
	        		} catch (SQLException sqlex) {
	        			throw new RepException(sqlex);
	        		}
	            }
            }

            if (isMMR && (pubDbId == getMDNDBId())) {
                // -1 marks that no Master Definition Node is set.
                mdnDBId = -1;   // Master Definition Node not set
            }

            // Remove publication database connection details cache
            releasePubDBConnection(pubDbId, true);
        // The return happens inside try, so the finally block still invalidates the cache and
        // releases both locks.
        logger.log(Level.INFO, "Publication database with id {0} removed.", pubDbId);
        return true;
        } finally {
            // Unlock publication
            if (publication != null) {
            	if (isMMR) {
            		// The MMR group cache entry is dropped while the publication lock is still
            		// held.
            		PublisherDAO.cacheMMRPubGroup.invalidate(publication.getId());
            	}
                publication.unlock("removePubDB");
            }
            // Unlock control connection 
            if (ctrlDBConnHandler != null) {
                ctrlDBConnHandler.unlockConnection("removePubDB");
            }
        }
    }

    /**
     * Removes History Cleanup Job for replication publication database.
     *
     * @param pubDBId database id of publication
     * @param isMMR {@code true} if replication group is multi-master; {@code false} otherwise
     */
    private void removeHistoryCleanUpJob(Long pubDBId, boolean isMMR) {
        REPLICATION_GROUP repGroup;
        if (isMMR) {
            repGroup = REPLICATION_GROUP.MMR;
        } else {
            repGroup = REPLICATION_GROUP.SMR;
        }

        PubSchedulerManager scheduler = getScheduler();
        
        if (scheduler != null) {
            try {
                // Errors are logged, not thrown, so removing a database never fails on this job.
                scheduler.deleteJob(scheduler.getJobName(pubDBId.toString(), PubSchedulerJobType.historyCleanup, repGroup));
            } catch (RepException ex) {
                logger.log(Level.SEVERE, "Error encountered while deleting history cleanup job. Reason: {0}", ex.getMessage());
            }
        } else {
            logger.log(Level.WARNING, "Unable to obtain scheduler instance for deleting history cleanup job!");
        }
    }
    
    

    /**
     * Synchronized so two switchovers on this instance cannot interleave.
     */
    @Override
    public synchronized boolean setAsController(Long pubDbId, boolean hasValidLicense,
    							REPLICATION_GROUP repGroup, boolean shutdownAsyncCall) throws RepException {
        logger.log(Level.INFO, "Switching over role of Controller database host to Publication database with id {0}...", pubDbId);
        DBConnInfo connInfo = getPubDBConnInfo(pubDbId);
        Connection pubDBConn = null;
        RREPConnection lastControlDBConnHandler = null;
        DATABASE_TYPE ctrlDBType = ConnectionManager.getInstance().getCtrlDBType();
        
        /* Skip below checks when upgrading from pe5 to pe6*/
        if (!UpgradeController.upgrading5to6) {
	        // The connection is opened only to prove the new controller is reachable and is closed
	        // at once. A failure becomes a ConnectionFailureException.
	        try {
	        	IRREPConnection pubDBRREPConn = ConnectionManager.getInstance().getPublisherConnection(pubDbId);
	            pubDBConn = pubDBRREPConn.getConnection();
	        } catch (SQLException | RepException sqle) {
	        	RepException re = new ConnectionFailureException(sqle.getMessage());
	        	throw re;
	        } finally {
	            RREPConnection.closeConnection(pubDBConn);
	        }
	        // Load Controller database identifier
	        try {
	            Long mgmtDBId = ConnectionManager.getInstance().getControlDBId();
	
	            // Same database?
	            if (mgmtDBId.equals(pubDbId)) {
	                logger.log(Level.WARNING, "The Publication Database with id {0} is already defined as the Controller database.", pubDbId);
	                return true;
	            }
	            lastControlDBConnHandler = ConnectionManager.getInstance().getControlDBConnection();
	        } catch (RepException re) {
	            // If the current controller id cannot be read, the error is logged and
	            // lastControlDBConnHandler stays null, so the final sync below is skipped.
	            logger.log(Level.WARNING, re.getMessage(), re);
	        }
        }
        Connection conn = null;
        boolean isControllerUpdated = false;
        try {

            String db = connInfo.getDatabase();
            // For Oracle, a service name has to be marked with a placeholder before the connection
            // info is saved.
            if (this instanceof OraPublisherDAO && connInfo.isOraServiceName()) {
                db = OraConnection.prependServiceNamePlaceHolder(db);
            }

            // Set the Publication source role as Controller database
            isControllerUpdated = ConnectionManager.saveControlDBConnInfo(
                    publicationDBType,
                    connInfo.getHost(), String.valueOf(connInfo.getPort()),
                    db, connInfo.getUser(), connInfo.getPassword(), connInfo.getUrlOptions());
            
            // The switchover runs only when the new connection info was saved. The order is: stop
            // the scheduler, do a final sync over the old controller, release the old connection,
            // connect to the new one, discard events already handled, restart the scheduler.
            if(isControllerUpdated) {
            	
            	//Stop Scheduler before switching the new Controller
            	shutdownScheduler(shutdownAsyncCall, false);
            	
            	if (lastControlDBConnHandler != null) {
                	try {
                		// Do final sync before switching over
                        if (lastControlDBConnHandler.validateConnection(false, 15)) {
                            // A failed final sync is only logged; the switchover continues.
                            SyncEventsJob.SyncAll("SetAsController", pubDbId, lastControlDBConnHandler, ctrlDBType, shutdownAsyncCall);
                        }
                    } catch (Exception ex) {
						logger.log(Level.WARNING, ex.getMessage(), ex);
					}
                }
                
                // The previous controller's handler is released before a connection to the new one
                // is obtained below.
                ConnectionManager.getInstance().releaseControlDBConnection();
                
                /* Clear the upgrade flag */
    	        UpgradeController.upgrading5to6 = false;
                
                // Obtain a connection to the new controller database
                conn = ConnectionManager.getInstance().getControlDBConnection().getConnection();
                
                // Mark all the previous known events (processed by the previous controller) as discarded
                SyncEventsJob.markPendingEventsDiscarded();
                                
              //Start Scheduler 
    	        startScheduler(publicationDBType, true);
                
                // Trigger sync event for the application
                getScheduler().fireMgmtSyncEventsTrigger();
            } 
            
           
        } catch (SQLException sqle) {
            throw new RepException("general.error", new Object[]{sqle.getMessage()});
        } catch (IOException ex) {
            // An I/O failure while saving is only logged, and the method returns whatever
            // isControllerUpdated holds.
            Logger.getLogger(PublisherDAO.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            RREPConnection.closeConnection(conn);
        }
        logger.log(Level.INFO, "The Controller database host switched over to Publication database with id {0}.", pubDbId);
        return isControllerUpdated;
    }

    /**
     * Retrieves control database id
     *
     * @return Control database id if available otherwise -1 is returned
     * @throws RepException if any error occurs
     */
    private long getControllerDBId() throws RepException {
    	// A missing controller id is reported as -1. Lookup errors are rethrown wrapped as
    	// general.error.
    	try {
            Long controllerDBId = ConnectionManager.getInstance().getControlDBId();

            if (controllerDBId == null) {
                return -1;
            }
            return controllerDBId;
        } catch (RepException re) {
            logger.log(Level.WARNING, re.getMessage(), re);
            throw new RepException("general.error", new Object[]{re.getMessage()});
        }
    }

    @Override
    public void updateTableFilterRule(long pubID, long pubDBID,
            TableFilterRule[] tableFilterRules)
            throws RepException {
        try {
            Publication pub = getPublication(pubID);
            ArrayList<TableFilterRule> cacheFilterRuleList = pub.getFilterRuleList(pubDBID);
            ArrayList<Integer> removalIndexList = new ArrayList<Integer>();

            List<TableFilterRule> filterRuleList = new ArrayList<TableFilterRule>();
            Collections.addAll(filterRuleList, tableFilterRules);

            for (TableFilterRule tFilterRule : filterRuleList) {
                // The cache list is created lazily, so an empty rule array with no cached list
                // leaves the publication unchanged.
                if (cacheFilterRuleList == null) {
                    cacheFilterRuleList = new ArrayList<TableFilterRule>();
                    pub.putFilterRuleList(pubDBID, cacheFilterRuleList);
                }
                if (!cacheFilterRuleList.contains(tFilterRule)) {
                    tFilterRule.setUpdateMode(TABLE_FILTER_UPDATE_MODE.INSERT);
                    cacheFilterRuleList.add(tFilterRule);
                } else {
                    tFilterRule.setUpdateMode(TABLE_FILTER_UPDATE_MODE.UPDATE);
                }
            }

            // Mark cached rules missing from the new list for deletion
            for (int i = 0; (cacheFilterRuleList != null) && (i < cacheFilterRuleList.size()); i++) {
                TableFilterRule tFilterRule = cacheFilterRuleList.get(i);
                if (!filterRuleList.contains(tFilterRule)) {
                    tFilterRule.setUpdateMode(TABLE_FILTER_UPDATE_MODE.DELETE);
                    filterRuleList.add(tFilterRule);
                    removalIndexList.add(i);
                }
            }

            // Only INSERT and DELETE rules touch the table; UPDATE rules are already stored and
            // pass through unchanged.
            saveFilterRules(filterRuleList.toArray(new TableFilterRule[0]), pubDBID, pubID, true);

            // Update cache
            for (int j = (removalIndexList.size() - 1);
                    ((cacheFilterRuleList != null) && (j >= 0)); j--) {
                // index is an int, so List.remove(int) drops the entry by position rather than by
                // equality. Indexes were collected in ascending order, so walking them backwards
                // keeps the earlier ones valid. Example: cache [A,B,C] with removals at 0 and 2
                // removes C first, then A, leaving [B].
                int index = removalIndexList.get(j);
                cacheFilterRuleList.remove(index);
            }

            // A database left with no rules loses its cache entry entirely instead of keeping an
            // empty list.
            if ((cacheFilterRuleList != null) && (cacheFilterRuleList.size() == 0)) {
                pub.removeFilterRuleforPubDB(pubDBID);
            }
        } catch (Exception sqlex) {
            // Every failure, including a RepException, is rethrown as a new RepException that
            // carries only the message.
            throw new RepException(sqlex.getMessage());
        }
    }

    /**
     * Saves TableFilterRule to replication schema
     *
     * @param filterRules TableFilterRul array to be saved in replication schema
     * @param pubDBID Id of target database
     * @param pubID Id of publication
     * @param updateMode update mode flag
     * @throws RepException
     * @throws SQLException
     */
    private void saveFilterRules(TableFilterRule[] filterRules, long pubDBID,
            long pubID, boolean updateMode) throws RepException, SQLException {

        PreparedStatement ps = null;
        PreparedStatement deletePS = null;

        Connection controlDBConn = null;
        try {
            controlDBConn = ConnectionManager.getInstance().getControlDBConnection().getConnection();
            String pubControlSchema = ConnectionManager.getInstance().getCtrlDBType().getPubDBCtrlSchemaQualifier();

            for (TableFilterRule filterRule : filterRules) {
                if (filterRule.getUpdateMode() == TABLE_FILTER_UPDATE_MODE.INSERT) {
                    // Each statement is prepared on first use and reused for later rules of the
                    // same kind. Both are closed in finally even if never prepared.
                    if (ps == null) {
                        StringBuilder query = new StringBuilder();
                        query.append("INSERT INTO ").append(pubControlSchema).append("xdb_publication_filter_rule").append(" VALUES ").append("(?,?,?)");
                        ps = controlDBConn.prepareStatement(query.toString());
                    } else {
                        ps.clearParameters();
                    }

                    // The rule object is stamped with the target database id before its row is
                    // inserted.
                    filterRule.setTargetDBID(pubDBID);
                    ps.setLong(1, filterRule.getFilterID());
                    ps.setLong(2, filterRule.getTargetDBID());
                    ps.setString(3, "N");
                    ps.executeUpdate();
                } else if (filterRule.getUpdateMode() == TABLE_FILTER_UPDATE_MODE.DELETE) {
                    if (deletePS == null) {
                        StringBuilder query = new StringBuilder();
                        query.append("DELETE FROM ").append(pubControlSchema).append("xdb_publication_filter_rule").append(" WHERE filter_id =? AND target_db_id = ?");
                        deletePS = controlDBConn.prepareStatement(query.toString());
                    } else {
                        deletePS.clearParameters();
                    }

                    deletePS.setLong(1, filterRule.getFilterID());
                    deletePS.setLong(2, filterRule.getTargetDBID());
                    deletePS.executeUpdate();
                }
            }
        } finally {
            RREPConnection.closeStatement(ps);
            RREPConnection.closeStatement(deletePS);
            RREPConnection.closeConnection(controlDBConn);
        }
    }

    private void savePubDBProperties(Properties prop, long pubDBID, int dbMode)
            throws RepException, SQLException {
        Connection conn = null;
        try {
            // The connection is opened for the database type given by dbMode and closed after the
            // insert.
            conn = ConnectionManager.getInstance().getPublisherConnection(pubDBID, DATABASE_TYPE.getDatabaseType(dbMode)).getConnection();
            savePubDBProperties(prop, conn);
        } finally {
            RREPConnection.closeConnection(conn);
        }
    }

    private void savePubDBProperties(Properties prop, Connection conn) throws RepException, SQLException {

        StringBuilder query = new StringBuilder();
        query.append("INSERT INTO ").append(this.pubDBCtrlSchemaQualifier).append("rrep_properties").append(" VALUES ").append("(?,?)");

        try (PreparedStatement ps = conn.prepareStatement(query.toString())) {
            // Inserts one row per property key. stringPropertyNames also includes keys from the
            // default Properties, and an empty Properties inserts nothing.
            for (Iterator it = prop.stringPropertyNames().iterator(); it.hasNext();) {
                ps.clearParameters();
                String key = it.next().toString();
                ps.setString(1, key);
                ps.setString(2, prop.getProperty(key));
                ps.executeUpdate();
            }
        }
    }

}
