package com.drararix.replication.backend.dao.publisher;

import com.drararix.replication.common.ServerConf;
import com.drararix.replication.common.ServerConfProperty;

import java.util.logging.Logger;

/**
 * This class contains all string constants of queries for deleting history of events at publication server
 */
public class EventsCleanupQueryProvider {
    private static final Logger logger = Logger.getLogger(EventsCleanupQueryProvider.class.getName());
    //Query for deleting older events from xdb_events_status table in Oracle and Postgres
    private static final String QUERY_ORACLE_PG_DELETE_EVENTS_STATUS_TABLE = "DELETE FROM @CONTROL_SCHEMAxdb_events_status "
            + "WHERE event_id IN (" + "SELECT event_id FROM @CONTROL_SCHEMAxdb_events a "
            + "WHERE NOT EXISTS" + "(SELECT event_id FROM @CONTROL_SCHEMAxdb_events_status b "
            + "WHERE a.event_id= b.event_id AND event_status IN ('P', 'D')))";
    //Query for deleting older events from xdb_events_status table in PG with threshold
    private static final String QUERY_PG_DELETE_EVENTS_STATUS_TABLE_WITH_THRESHOLD = "DELETE FROM @CONTROL_SCHEMAxdb_events_status WHERE event_id IN (SELECT event_id FROM @CONTROL_SCHEMAxdb_events a"
            + " WHERE NOT EXISTS(SELECT event_id FROM @CONTROL_SCHEMAxdb_events_status b WHERE a.event_id= b.event_id AND event_status IN ('P', 'D'))"
            + " AND EXTRACT (day FROM current_timestamp - a.event_time) >= ?)";
    //Query for deleting older events from xdb_events table in Oracle and Postgres
    private static final String QUERY_ORACLE_PG_DELETE_EVENTS_TABLE = "DELETE FROM @CONTROL_SCHEMAxdb_events a "
            + "WHERE NOT EXISTS " + "(SELECT event_id FROM @CONTROL_SCHEMAxdb_events_status b "
            + "WHERE a.event_id= b.event_id AND event_status IN ('P', 'D'))";
    //Query for deleting older events from xdb_events table in PG with threshold
    private static final String QUERY_PG_DELETE_EVENTS_TABLE_WITH_THRESHOLD =
            "DELETE FROM @CONTROL_SCHEMAxdb_events a WHERE NOT EXISTS (SELECT event_id FROM @CONTROL_SCHEMAxdb_events_status b"
                    + " WHERE a.event_id= b.event_id AND event_status IN ('P', 'D')) AND EXTRACT (day FROM current_timestamp - a.event_time)"
                    + " >= ?";
    //Query for deleting older events from xdb_events_status table in Oracle with threshold
    private static final String QUERY_ORACLE_DELETE_EVENTS_STATUS_TABLE_WITH_THRESHOLD = "DELETE FROM @CONTROL_SCHEMAxdb_events_status WHERE event_id IN (SELECT event_id FROM @CONTROL_SCHEMAxdb_events a"
            + " WHERE NOT EXISTS(SELECT event_id FROM @CONTROL_SCHEMAxdb_events_status b WHERE a.event_id= b.event_id AND event_status IN ('P', 'D'))"
            + " AND EXTRACT (DAY FROM SYSTIMESTAMP - event_time) >= ?)";
    //Query for deleting older events from xdb_events table in Oracle with threshold
    private static final String QUERY_ORACLE_DELETE_EVENTS_TABLE_WITH_THRESHOLD =
            "DELETE FROM @CONTROL_SCHEMAxdb_events a WHERE NOT EXISTS (SELECT event_id FROM @CONTROL_SCHEMAxdb_events_status b"
                    + " WHERE a.event_id= b.event_id AND event_status IN ('P', 'D')) AND EXTRACT (DAY FROM SYSTIMESTAMP - event_time)"
                    + " >= ?";
    //Query for deleting older events from xdb_events_status table in SQL Server
    private static final String QUERY_SQL_SERVER_DELETE_EVENTS_STATUS_TABLE = "DELETE FROM @CONTROL_SCHEMAxdb_events_status "
            + "WHERE event_id IN (" + "SELECT event_id FROM @CONTROL_SCHEMAxdb_events "
            + "WHERE NOT EXISTS" + "(SELECT event_id FROM @CONTROL_SCHEMAxdb_events_status "
            + "WHERE xdb_events.event_id=xdb_events_status.event_id AND event_status IN ('P', 'D')))";
    //Query for deleting older events from xdb_events_status table in SQL Server with threshold
    private static final String QUERY_SQL_SERVER_DELETE_EVENTS_STATUS_TABLE_WITH_THRESHOLD = "DELETE FROM @CONTROL_SCHEMAxdb_events_status WHERE event_id IN (SELECT event_id FROM @CONTROL_SCHEMAxdb_events"
            + " WHERE NOT EXISTS(SELECT event_id FROM @CONTROL_SCHEMAxdb_events_status WHERE xdb_events.event_id=xdb_events_status.event_id AND event_status IN ('P', 'D'))"
            + " AND DATEDIFF(day,xdb_events.event_time, GETDATE()) >= ?)";
    //Query for deleting older events from xdb_events table in SQL Server
    private static final String QUERY_SQL_SERVER_DELETE_EVENTS_TABLE = "DELETE FROM @CONTROL_SCHEMAxdb_events "
            + "WHERE NOT EXISTS " + "(SELECT event_id FROM @CONTROL_SCHEMAxdb_events_status "
            + "WHERE xdb_events.event_id=xdb_events_status.event_id AND event_status IN ('P', 'D'))";
    //Query for deleting older events from xdb_events table in SQL Server with threshold
    private static final String QUERY_SQL_SERVER_DELETE_EVENTS_TABLE_WITH_THRESHOLD =
            "DELETE FROM @CONTROL_SCHEMAxdb_events WHERE NOT EXISTS (SELECT event_id FROM @CONTROL_SCHEMAxdb_events_status"
                    + " WHERE xdb_events.event_id=xdb_events_status.event_id AND event_status IN ('P', 'D')) AND DATEDIFF(day,xdb_events.event_time, GETDATE())"
                    + " >= ?";

    /**
     * This method returns the history cleanup threshold days. If events are older than threshold
     * days, those are eligible for clean up.
     * 0 means no threshold.
     *
     * @return HISTORY_CLEANUP_DAYS_THRESHOLD
     */
    public static int getHistoryCleanupDaysThreshold() {
        // Read on every call rather than cached, so each getter sees the current setting; 0
        // selects the queries without a date filter.
        return ServerConf
                .getPositiveOrZeroIntProperty(ServerConfProperty.HISTORY_CLEANUP_DAYS_THRESHOLD);
    }

    /**
     * This method returns query to delete older events from xdb_events_status table for PG.
     * 0 means no threshold.
     *
     * @param pubControlSchema PubControlSchema
     * @return query to delete events with threshold if value is greater than zero otherwise returns query without threshold.
     */
    public static String getEventStatusCleanupQueryForPG(String pubControlSchema) {
        // Only the threshold queries contain a ? placeholder, so the caller must bind the
        // threshold exactly when this is greater than zero and bind nothing otherwise.
        if (getHistoryCleanupDaysThreshold() > 0) {
            // The schema is pasted directly before the table name, so it must carry its own
            // separator: "s." yields "s.xdb_events". As a replaceAll replacement, '$' and '\' in
            // it are treated specially.
            return QUERY_PG_DELETE_EVENTS_STATUS_TABLE_WITH_THRESHOLD.replaceAll("@CONTROL_SCHEMA", pubControlSchema);
        }
        // With no threshold, PG uses the query shared with Oracle.
        return QUERY_ORACLE_PG_DELETE_EVENTS_STATUS_TABLE.replaceAll("@CONTROL_SCHEMA", pubControlSchema);
    }

    /**
     * This method returns query to delete older events from xdb_events table for PG.
     * 0 means no threshold.
     *
     * @param pubControlSchema PubControlSchema
     * @return query to delete events with threshold if value is greater than zero otherwise returns query without threshold.
     */
    public static String getEventsCleanupQueryForPG(String pubControlSchema) {
        if (getHistoryCleanupDaysThreshold() > 0) {
            return QUERY_PG_DELETE_EVENTS_TABLE_WITH_THRESHOLD.replaceAll("@CONTROL_SCHEMA", pubControlSchema);
        }
        return QUERY_ORACLE_PG_DELETE_EVENTS_TABLE.replaceAll("@CONTROL_SCHEMA", pubControlSchema);
    }

    /**
     * This method returns query to delete older events from xdb_events_status table for Oracle.
     * 0 means no threshold.
     *
     * @param pubControlSchema PubControlSchema
     * @return query to delete events with threshold if value is greater than zero otherwise returns query without threshold.
     */
    public static String getEventStatusCleanupQueryForOracle(String pubControlSchema) {
        // The Oracle threshold form measures age as SYSTIMESTAMP minus event_time.
        if (getHistoryCleanupDaysThreshold() > 0) {
            return QUERY_ORACLE_DELETE_EVENTS_STATUS_TABLE_WITH_THRESHOLD.replaceAll("@CONTROL_SCHEMA", pubControlSchema);
        }
        return QUERY_ORACLE_PG_DELETE_EVENTS_STATUS_TABLE.replaceAll("@CONTROL_SCHEMA", pubControlSchema);
    }

    /**
     * This method returns query to delete older events from xdb_events table for Oracle.
     * 0 means no threshold.
     *
     * @param pubControlSchema PubControlSchema
     * @return query to delete events with threshold if value is greater than zero otherwise returns query without threshold.
     */
    public static String getEventsCleanupQueryForOracle(String pubControlSchema) {
        if (getHistoryCleanupDaysThreshold() > 0) {
            return QUERY_ORACLE_DELETE_EVENTS_TABLE_WITH_THRESHOLD.replaceAll("@CONTROL_SCHEMA", pubControlSchema);
        }
        return QUERY_ORACLE_PG_DELETE_EVENTS_TABLE.replaceAll("@CONTROL_SCHEMA", pubControlSchema);
    }

    /**
     * This method returns query to delete older events from xdb_events_status table for SQL Server.
     * 0 means no threshold.
     *
     * @param pubControlSchema PubControlSchema
     * @return query to delete events with threshold if value is greater than zero otherwise returns query without threshold.
     */
    public static String getEventStatusCleanupQueryForSQLServer(String pubControlSchema) {
        // SQL Server has its own queries because of its alias-free correlation and DATEDIFF.
        if (getHistoryCleanupDaysThreshold() > 0) {
            return QUERY_SQL_SERVER_DELETE_EVENTS_STATUS_TABLE_WITH_THRESHOLD.replaceAll("@CONTROL_SCHEMA", pubControlSchema);
        }
        return QUERY_SQL_SERVER_DELETE_EVENTS_STATUS_TABLE.replaceAll("@CONTROL_SCHEMA", pubControlSchema);
    }

    /**
     * This method returns query to delete older events from xdb_events table for SQL Server.
     * 0 means no threshold.
     *
     * @param pubControlSchema PubControlSchema
     * @return query to delete events with threshold if value is greater than zero otherwise returns query without threshold.
     */
    public static String getEventsCleanupQueryForSQLServer(String pubControlSchema) {
        if (getHistoryCleanupDaysThreshold() > 0) {
            return QUERY_SQL_SERVER_DELETE_EVENTS_TABLE_WITH_THRESHOLD.replaceAll("@CONTROL_SCHEMA", pubControlSchema);
        }
        return QUERY_SQL_SERVER_DELETE_EVENTS_TABLE.replaceAll("@CONTROL_SCHEMA", pubControlSchema);
    }
}
