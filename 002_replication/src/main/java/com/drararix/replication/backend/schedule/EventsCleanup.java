/*
 * Deletes aged replication events from a publication database. Each public method picks the
 * PostgreSQL, Oracle or SQL Server form of two queries from EventsCleanupQueryProvider and hands
 * both to executeEventsCleanup. That method opens a publisher connection for the given database id
 * and runs the event-status cleanup before the event cleanup. It logs any failure instead of
 * throwing it, and no state is kept between calls.
 */
package com.drararix.replication.backend.schedule;

import com.drararix.replication.backend.dao.connection.ConnectionManager;
import com.drararix.replication.backend.dao.publisher.EventsCleanupQueryProvider;
import com.drararix.replication.common.RepException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The <code>EventsCleanup</code> class provides an implementation of
 * <code>IScheduledCleanup</code> to delete events (replicated data).
 *
 */
public class EventsCleanup implements IScheduledCleanup {

    private static final Logger logger = Logger.getLogger(EventsCleanup.class.getName());

    @Override
    public void executePGCleanup(String pubControlSchema, Long pubDBId) {
        String eventsStatusCleanupQuery = EventsCleanupQueryProvider.getEventStatusCleanupQueryForPG(pubControlSchema);
        String eventsCleanUpQuery = EventsCleanupQueryProvider.getEventsCleanupQueryForPG(pubControlSchema);
        executeEventsCleanup(eventsStatusCleanupQuery, eventsCleanUpQuery, pubDBId);
    }

    @Override
    public void executeOracleCleanup(String pubControlSchema, Long pubDBId) {
        String eventsStatusCleanupQuery = EventsCleanupQueryProvider.getEventStatusCleanupQueryForOracle(pubControlSchema);
        String eventsCleanUpQuery = EventsCleanupQueryProvider.getEventsCleanupQueryForOracle(pubControlSchema);
        executeEventsCleanup(eventsStatusCleanupQuery, eventsCleanUpQuery, pubDBId);
    }

    @Override
    public void executeSQLServerCleanup(String pubControlSchema, Long pubDBId) {
        String eventsStatusCleanupQuery = EventsCleanupQueryProvider.getEventStatusCleanupQueryForSQLServer(pubControlSchema);
        String eventsCleanUpQuery = EventsCleanupQueryProvider.getEventsCleanupQueryForSQLServer(pubControlSchema);
        executeEventsCleanup(eventsStatusCleanupQuery, eventsCleanUpQuery, pubDBId);
    }

    private void executeEventsCleanup(String eventsStatusCleanupQuery, String eventsCleanupQuery, Long pubDBId) {

        // A threshold above 0 is bound as the only parameter of both queries; a value of 0 or less
        // runs each query exactly as the provider built it, with nothing bound.
        int historyCleanupDaysThreshold = EventsCleanupQueryProvider.getHistoryCleanupDaysThreshold();

        // Execute
        try (Connection conn = ConnectionManager.getInstance().getPublisherConnection(pubDBId).getConnection();
                PreparedStatement eventsStatusCleanupStmt = conn.prepareStatement(eventsStatusCleanupQuery);
                PreparedStatement eventsCleanupStmt = conn.prepareStatement(eventsCleanupQuery)) {

            // Logged at CONFIG, so the SQL text appears only when that level is enabled.
            logger.log(Level.CONFIG, "Event Status cleanup query: {0}", eventsStatusCleanupQuery);
            logger.log(Level.CONFIG, "Event cleanup query: {0}", eventsCleanupQuery);

            if (historyCleanupDaysThreshold > 0) {
                // execute event and event status cleanup queries (using Prepared
                // Statements)
                eventsStatusCleanupStmt.setInt(1, historyCleanupDaysThreshold);
                // Status rows are removed first; if this update throws, the event cleanup below is
                // skipped, because both share one try block.
                eventsStatusCleanupStmt.executeUpdate();

                eventsCleanupStmt.setInt(1, historyCleanupDaysThreshold);
                eventsCleanupStmt.executeUpdate();
            } else {
                // execute event and event status cleanup queries
                eventsStatusCleanupStmt.executeUpdate();
                // Same order as above: statuses first, then events.
                eventsCleanupStmt.executeUpdate();
            }
        } catch (RepException | SQLException ex) {
            // Errors end here and the caller gets no exception; the connection and both statements
            // are still closed by the try-with-resources.
            logger.log(Level.SEVERE, MessageFormat
                    .format("Error occured while executing History cleanup query on Publication database id {0}.",
                            pubDBId), ex);
        }
    }
}
