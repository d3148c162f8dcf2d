/*
 * Runs the periodic cleanup of replication history on a publication database, with one entry point
 * per database type. Each entry point gets query text for the given control schema from
 * RepLogCleanupQueryProvider and runs it on a connection that ConnectionManager opens for pubDBId.
 * It then looks up the publication id, resets that publication's cached RepStat figures and fires
 * the management sync trigger of PubSchedulerManager. The history threshold from
 * RepLogCleanupQueryProvider decides, in each cleanup method, whether it is bound as the query's
 * first parameter or the query runs as plain text. SQL and RepException failures in each step are
 * logged rather than thrown, so later steps still run after an earlier one fails.
 */
package com.drararix.replication.backend.schedule;

import com.drararix.replication.backend.RepStatMonitor;
import com.drararix.replication.backend.dao.connection.ConnectionManager;
import com.drararix.replication.backend.dao.connection.RREPConnection;
import com.drararix.replication.backend.dao.publisher.IPublisher;
import com.drararix.replication.backend.dao.publisher.PublisherDAOFactory;
import com.drararix.replication.backend.dao.publisher.RepLogCleanupQueryProvider;
import com.drararix.replication.backend.metadata.Publication;
import com.drararix.replication.common.RepException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RepLogCleanup implements IScheduledCleanup {
    private final static Logger	logger = Logger.getLogger(RepLogCleanup.class.getName());
    /**
     * Bound as the parameter of the publication-id query, while the pubDBId arguments only choose
     * which connection runs it, so the two can differ.
     */
    private final long pubDBAssociatedWithPublication;
    
    RepLogCleanup(long pubDBAssociatedWithPublication) {
		this.pubDBAssociatedWithPublication = pubDBAssociatedWithPublication;
	}
    
    /**
     * Returns null both when the lookup gives no usable id (-1, or any value up to 0) and when the
     * DAO call fails, so callers treat both as "no publication".
     */
    private Publication getPublication(String pubControlSchema, long pubDBId) {
    	long pubId = getPublicationId(pubControlSchema, pubDBId);
    	IPublisher iPublisher =  PublisherDAOFactory.getPGPublisherDAO();
    	try {
			if (pubId <= 0L)
				return null;
			return iPublisher.getPublication(pubId);
		}
    	catch (RepException | SQLException ex) {
			logger.log(Level.SEVERE, MessageFormat.format("Error occured while getting Publication details. Reason: {0}.", ex.getMessage()), ex);
		}
    	return null;
    }
    
    /**
     * Returns the first column of the first row, or -1 when there is no row or when opening the
     * connection or running the query fails; any further rows are ignored. The finally block
     * closes result set, statement and connection in reverse order of opening, also on the early
     * returns.
     */
    public long getPublicationId(String pubControlSchema, long pubDBId) {
    	
    	Connection conn = null;
    	PreparedStatement ps = null;
    	ResultSet rs = null;
    	try {
			conn = ConnectionManager.getInstance().getPublisherConnection(Long.valueOf(pubDBId)).getConnection();
			String getPublicationIdQuery = RepLogCleanupQueryProvider.getPublicationIdQuery(pubControlSchema);
			logger.log(Level.CONFIG, "Query to get Publication id: {0}", getPublicationIdQuery);
			ps = conn.prepareStatement(getPublicationIdQuery);
			ps.setLong(1, pubDBAssociatedWithPublication);
			rs = ps.executeQuery();
			if (!rs.next())
				return -1;
			return rs.getLong(1);
		}
    	catch(RepException | SQLException ex) {
			logger.log(Level.SEVERE, MessageFormat.format("Error occured while getting Publication details. Reason: {0}.", ex.getMessage()), ex);
		}
    	finally {
			RREPConnection.closeResultSet(rs);
			RREPConnection.closeStatement(ps);
			RREPConnection.closeConnection(conn);
		}
    	return -1;
    }
    
    /**
     * A RepException from either call is logged; if the reset throws, the sync trigger is not
     * fired.
     */
    private void clearCacheAndFireMgmtSync(long pubId) {
    	/////////////////////////////////////////////////
		// Reset the RepStat monitor as well as       // 
		// trigger Publication Management Sync Job.   //
		//////////////////////////////////////////////
		try {
			logger.log(Level.INFO, "Clear cache and fire mgmt sync for Publication id {0}...", Long.valueOf(pubId));
			RepStatMonitor.getInstance().resetPubRepStat(pubId);
			getScheduler().fireMgmtSyncEventsTrigger();
		}
		catch(RepException exp) {
			logger.log(Level.SEVERE, MessageFormat.format("Error occured while executing mgmt synch event for Publication id {0}. Reason: {1}.", pubId, exp.getMessage()), exp);
		}
    }
    
    /* PG Code */
    @Override
    public void executePGCleanup(String pubControlSchema, Long pubDBId){
    	// History cleanup runs before the publication lookup, so it happens even when no
    	// publication is configured and the method then returns early.
    	String repLogCleanupQuery = RepLogCleanupQueryProvider.getPubRepLogCleanUpQueryForPG(pubControlSchema);
    	executeRepLogCleanupforPG(repLogCleanupQuery, pubDBId);
    	
    	Publication publication = getPublication(pubControlSchema, pubDBId);
    	if (publication == null) {
    		logger.log(Level.WARNING, "No Publication is configured for the Publication database id {0}, cleanup job will be skipped!", pubDBId);
    		return;
    	}
    	clearCacheAndFireMgmtSync(publication.getId());
    	
    	// The processed-txset tables are cleaned here only for publications with WAL mode
    	// replication, and their queries are built from the publication as well as the schema.
    	if (publication.hasWALModeReplication()) {
	    	String rrepTxsetHealthCleanupQuery = RepLogCleanupQueryProvider.getRrepTxsetHealthCleanupQueryForPG(pubControlSchema, publication);
	    	String rrepTxsetCleanupQuery = RepLogCleanupQueryProvider.getRrepTxsetCleanupQueryForPG(pubControlSchema, publication);
	    	executeProcessedTxSetCleanup(rrepTxsetHealthCleanupQuery, rrepTxsetCleanupQuery, pubDBId);
    	}
    }

	/* Oracle Code */
    @Override
    public void executeOracleCleanup(String pubControlSchema, Long pubDBId) {
    	String repLogCleanupQuery = RepLogCleanupQueryProvider.getPubRepLogCleanUpQueryForOracle(pubControlSchema);
        String repLogTableCleanupQuery = RepLogCleanupQueryProvider.getPubTableRepLogCleanUpQueryForOracle(pubControlSchema);
        executeRepLogCleanupforOracleAndSQLServer(repLogCleanupQuery, repLogTableCleanupQuery, pubDBId);
        // The id is passed on as returned, including -1 from a failed lookup.
        long pubId = getPublicationId(pubControlSchema, pubDBId);
        clearCacheAndFireMgmtSync(pubId);
    }
    
    @Override
    public void executeSQLServerCleanup(String pubControlSchema, Long pubDBId) {
    	String repLogCleanupQuery = RepLogCleanupQueryProvider.getPubRepLogCleanUpQueryForSQLServer(pubControlSchema);
        String repLogTableCleanupQuery = RepLogCleanupQueryProvider.getPubTableRepLogCleanUpQueryForSQLServer(pubControlSchema);
        executeRepLogCleanupforOracleAndSQLServer(repLogCleanupQuery, repLogTableCleanupQuery, pubDBId);
        // Now clean up rrep_txset table for SQL Server
        String rrepTxsetHealthCleanupQuery = RepLogCleanupQueryProvider.getRrepTxsetHealthCleanupQueryForSQLServer(pubControlSchema);
		String rrepTxsetCleanupQuery = RepLogCleanupQueryProvider.getRrepTxsetCleanupQueryForSQLServer(pubControlSchema);
		// On SQL Server the txset cleanup runs for every call, while on PostgreSQL it depends on
		// WAL mode.
		executeProcessedTxSetCleanup(rrepTxsetHealthCleanupQuery, rrepTxsetCleanupQuery, pubDBId);
		long pubId = getPublicationId(pubControlSchema, pubDBId);
        clearCacheAndFireMgmtSync(pubId);
	}
    
    /* PG Code */
    private void executeRepLogCleanupforPG(String repLogCleanupQuery, Long pubDBId) {
		Connection conn = null;
		Statement stmt = null;
		PreparedStatement ps = null;
		// Read once per call: a value above 0 is bound as the single parameter of the prepared
		// query, and 0 or less runs the query text unbound through the plain Statement.
		int historyCleanupDaysThreshold = RepLogCleanupQueryProvider.getHistoryCleanupDaysThreshold();

		try {
			conn = ConnectionManager.getInstance().getPublisherConnection(pubDBId).getConnection();			
			logger.log(Level.CONFIG, "RepLog cleanup query:{0}", repLogCleanupQuery);
			stmt = conn.createStatement();
			// In PostgreSQL the 'replica' role makes this session skip ordinary triggers, so row
			// triggers on the cleaned tables do not fire during the cleanup. It is set before the
			// branch so it covers both forms of the query.
			stmt.executeUpdate("SET session_replication_role to 'replica'");
			if (historyCleanupDaysThreshold > 0) {
				ps = conn.prepareStatement(repLogCleanupQuery);
				ps.setInt(1, historyCleanupDaysThreshold);
				ps.executeUpdate();

			} else {
				stmt.executeUpdate(repLogCleanupQuery);
				/* History Table has become empty. So, reset all cached 
	        	 * Publication stats. */
				RepStatMonitor.getInstance().resetAllPubRepStats();
			}			
		} catch (RepException | SQLException ex) {
			logger.log(Level.SEVERE, MessageFormat.format("Error occured while executing History cleanup query on Publication database id {0}. Reason: {1}.", pubDBId, ex.getMessage()), ex);
		} finally {
			try {
				// The reset is only tried when the Statement exists. A failure here is logged as a
				// warning, and the statements and connection are still closed below.
				if (stmt != null) {
					stmt.executeUpdate("SET session_replication_role to 'origin'");
				}
			} catch (SQLException sqle) {
				logger.log(Level.WARNING, "[executeRepLogCleanupforPG] Failed to reset session_replication_role to 'origin'. Reason: {0}", sqle.getMessage());
			}

			
			RREPConnection.closeStatement(stmt);
			RREPConnection.closeStatement(ps);
			RREPConnection.closeConnection(conn);
		}
    }
    
  /* Oracle Code */
    
    private void executeRepLogCleanupforOracleAndSQLServer(String repLogCleanupQuery, String repLogTableCleanupQuery, Long pubDBId) {
		// Both statements are prepared before the branch and closed by try-with-resources in
		// reverse order. The per-table cleanup always runs before the general history cleanup, and
		// a failure in the first skips the second.
		int historyCleanupDaysThreshold = RepLogCleanupQueryProvider.getHistoryCleanupDaysThreshold();	
		try (Connection conn = ConnectionManager.getInstance().getPublisherConnection(pubDBId).getConnection();
				PreparedStatement repLogTableCleanupStmt = conn.prepareStatement(repLogTableCleanupQuery);
				PreparedStatement repLogCleanupStmt = conn.prepareStatement(repLogCleanupQuery)
				) {
			logger.log(Level.CONFIG, "RepLog cleanup query:{0}", repLogCleanupQuery);
			logger.log(Level.CONFIG, "RepLogTable cleanup query:{0}", repLogTableCleanupQuery);			
			if (historyCleanupDaysThreshold > 0) {				
				repLogTableCleanupStmt.setInt(1, historyCleanupDaysThreshold);
				repLogTableCleanupStmt.executeUpdate();
				repLogCleanupStmt.setInt(1, historyCleanupDaysThreshold);
				repLogCleanupStmt.executeUpdate();
			} else {
				repLogTableCleanupStmt.executeUpdate();
				repLogCleanupStmt.executeUpdate();
				RepStatMonitor.getInstance().resetAllPubRepStats();
			}			
		} catch (RepException | SQLException ex) {
			logger.log(Level.SEVERE, MessageFormat.format("Error occured while executing History cleanup query on Publication database id {0}. Reason: {1}.", pubDBId, ex.getMessage()), ex);
		} 
	}
	
	
	/**
	 * Runs the txset cleanup, with the threshold bound when it is above 0, then the health
	 * cleanup, always as plain text. A failure in the first step skips the second.
	 */
	private void executeProcessedTxSetCleanup(String rrepTxsetHealthCleanup, String rrepTxsetCleanupQuery, Long pubDBId) {
		Connection conn = null;
		Statement stmt = null;
		PreparedStatement ps = null;
		int historyCleanupDaysThreshold = RepLogCleanupQueryProvider.getHistoryCleanupDaysThreshold();

		try {
			conn = ConnectionManager.getInstance().getPublisherConnection(pubDBId).getConnection();			
			logger.log(Level.CONFIG, "rrep_txset(SMR/MMR) cleanup query:{0}", rrepTxsetCleanupQuery);	
			logger.log(Level.CONFIG, "rrep_txset_health cleanup query:{0}", rrepTxsetHealthCleanup);	
			
			// First clean up rrep_txset
			
			if (historyCleanupDaysThreshold > 0) {
				ps = conn.prepareStatement(rrepTxsetCleanupQuery);
				ps.setInt(1, historyCleanupDaysThreshold);
				ps.executeUpdate();
			} else {
				stmt = conn.createStatement();
				stmt.executeUpdate(rrepTxsetCleanupQuery);				
			}
			
			// Second, clean up rrep_txset_health after all processed tx rows within configured period are removed

			if (stmt == null) {
				stmt = conn.createStatement();
			}
			stmt.executeUpdate(rrepTxsetHealthCleanup);
		} catch (RepException | SQLException ex) {
			logger.log(Level.SEVERE, "Ex {0} while executing processed txset cleanup query", ex);
			logger.log(Level.SEVERE, MessageFormat.format("Error occured while executing processed txset cleanup query on Publication database id {0}. Reason: {1}.", pubDBId, ex.getMessage()), ex);
		} finally {
			RREPConnection.closeStatement(stmt);
			RREPConnection.closeStatement(ps);
			RREPConnection.closeConnection(conn);
		}
	}
    
    /**
     * Looked up on every call rather than stored, so clearCacheAndFireMgmtSync uses whatever
     * instance getInstance returns at that moment.
     */
    public PubSchedulerManager getScheduler() {
        return PubSchedulerManager.getInstance();
    }
}
