/*
 * Quartz job that purges event history and replication logs on publication databases, taking its
 * target from the job name split on underscores. If the name has four segments with "mmr" second,
 * every database read from the control table is cleaned, and the group's MDN id goes to each log
 * cleanup. Any other name cleans only the id in its first segment. On each database, events are
 * cleaned before replication logs, and the stored database mode picks the PostgreSQL, Oracle or
 * SQL Server variant.
 */
package com.drararix.replication.backend.schedule;

import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.backend.dao.connection.ConnectionManager;
import com.drararix.replication.backend.dao.connection.RREPConnection;
import com.drararix.replication.backend.dao.publisher.PublisherDAO;
import com.drararix.replication.common.RepException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.StatefulJob;

/**
 * The <code>HistoryCleanupJob</code> class provides an implementation of a
 * scheduled job to clean the replicated data and the replication log.
 *
 */
public class HistoryCleanupJob implements StatefulJob {

    private static final Logger logger = Logger.getLogger(HistoryCleanupJob.class.getName());

    /**
     * Set by getPublicationDBIdsForMMR from the row flagged is_mdn. If no row is flagged it keeps
     * its earlier value, 0 on a new instance, so it is read only after that call.
     */
    private long mmrMDNPubDBId;

    private boolean isMMR(String jobName[]) {
        boolean isMMR = false;
        // Example: "7_mmr_a_b" splits into four parts with "mmr" second, so it is MMR; "7_mmr_a"
        // has only three parts and is not.
        if (jobName.length == 4 && jobName[1].equalsIgnoreCase("mmr")) {
            isMMR = true;
        }
        return isMMR;
    }

    private List<Long> getPublicationDBIdsForMMR() {

        StringBuilder query = new StringBuilder();
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;

        List<Long> publicationDBIds = new ArrayList<Long>();

        try {
            conn = ConnectionManager.getInstance().getControlDBConnection().getConnection();

            // The qualifier is put directly in front of the table name, with no separator added.
            String pubControlSchema = ConnectionManager.getInstance().getCtrlDBType().getPubDBCtrlSchemaQualifier();

            // query construction
            query.append("SELECT ").append("pub_db_id").append(",")
                    .append("is_mdn").append(" FROM ").append(pubControlSchema)
                    .append("xdb_pub_database");

            stmt = conn.createStatement();
            rs = stmt.executeQuery(query.toString());
            while (rs.next()) {
                publicationDBIds.add(rs.getLong(1));
                // If several rows are flagged, the last one read wins.
                if (rs.getBoolean(2)) {
                    mmrMDNPubDBId = rs.getLong(1);
                }
            }
        } catch (RepException | SQLException ex) {
            // On failure the ids read so far, possibly none, are still returned, so the job cleans
            // only those.
            logger.log(Level.SEVERE,
                    MessageFormat.format("Error occured while retrieving Publication database ids. Reason: {0}.",
                            ex.getMessage()), ex);
        } finally {
            RREPConnection.closeResultSet(rs);
            RREPConnection.closeStatement(stmt);
            RREPConnection.closeConnection(conn);
        }
        return publicationDBIds;
    }

    /**
     * Common implementation for executing a Cleanup Job.
     *
     * @param context
     * @throws JobExecutionException
     */
    public void execute(JobExecutionContext context) throws JobExecutionException {

        String jobName = context.getJobDetail().getName();
        logger.log(Level.INFO, "Running HistoryCleanupJob - {0} at {1}", new Object[] { jobName, new Date() });

        String arrJobName[] = jobName.split("_");
        // Parsed before the MMR check, so MMR job names also need a numeric first segment; a
        // non-number throws NumberFormatException out of execute.
        long mdnPubDBId = Long.parseLong(arrJobName[0]);

        if (isMMR(arrJobName)) {
            // Get all the PublicationDBIds for MMR replication group
            List<Long> publicationDBIds = getPublicationDBIdsForMMR();
            for (Long publicationDBId : publicationDBIds) {
                executeCleanupOnDB(publicationDBId, mmrMDNPubDBId);
            }
        } else {
            // Outside MMR the same id serves both as the database to clean and as the MDN id.
            executeCleanupOnDB(mdnPubDBId, mdnPubDBId);
        }
    }

    private void executeCleanupOnDB(long pubDBId, long mdnPubDBId) {
        logger.log(Level.INFO, "Running HistoryCleanupJob on Publication db {0}...", pubDBId);
        IScheduledCleanup eventsCleanup = new EventsCleanup();
        // Events are cleaned before the replication log on the same database; only the log cleanup
        // receives the MDN id.
        IScheduledCleanup repLogCleanup = new RepLogCleanup(mdnPubDBId);

        exectuteCleanupOnDB(pubDBId, eventsCleanup);
        exectuteCleanupOnDB(pubDBId, repLogCleanup);

    }

    private void exectuteCleanupOnDB(long pubDBId, IScheduledCleanup scheduledCleanup) {
        try {
            int dbType = PublisherDAO.getDatabaseMode(pubDBId);
            String pubControlSchema = RepConstants.DATABASE_TYPE.getDatabaseType(dbType)
                    .getPubDBCtrlSchemaQualifier();
            // Modes 0, 3 and 4 take the PostgreSQL path, 1 takes Oracle and 2 takes SQL Server;
            // any other mode does nothing.
            switch (dbType) {
            case 0:
            case 3:
            case 4:
                scheduledCleanup.executePGCleanup(pubControlSchema, pubDBId);
                break;
            case 1:
                scheduledCleanup.executeOracleCleanup(pubControlSchema, pubDBId);
                break;
            case 2:
                scheduledCleanup.executeSQLServerCleanup(pubControlSchema, pubDBId);
                break;
            default:
                break;
            }
        } catch (RepException ex) {
            // A RepException on one database is logged and swallowed, so the caller goes on to the
            // next cleanup.
            logger.log(Level.SEVERE, MessageFormat.format(
                    "Error occurred while running cleanup job on Publication database id {0}.", pubDBId), ex);
        }
    }
}
