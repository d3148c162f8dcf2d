package com.drararix.replication.backend.dao.publisher;

import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.backend.Utility;
import com.drararix.replication.backend.dao.connection.RREPConnection;
import com.drararix.replication.common.RepException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Logger;

public class PublisherUtil {

    private static final Logger logger = Logger.getLogger(PublisherUtil.class.getName());

    public static boolean isPubControlSchemaExistInMgmtSvr(Connection connection) throws RepException {
        return isSchemaExist(connection, "_edb_replicator_pub");
    }

    /**
     * Any SQLException, including one for a table that already exists, is logged as severe and not
     * passed to the caller.
     */
    private static void createCleanupJobConfigurationTable(Connection connection) {
        StringBuilder pubsTableQuery = new StringBuilder();
        pubsTableQuery.setLength(0);
        pubsTableQuery.append("CREATE TABLE ").append("_edb_replicator_pub").append(".").append("xdb_cleanup_conf")
                .append(" ( ")
                .append("pub_db_id numeric not null,")
                .append("sch_type char(1) not null,")
                .append("rec_day numeric default 0,")
                .append("rec_time numeric default 0,")
                .append("cron_expr character varying(80),")
                .append("primary key(pub_db_id) )");


        try {
            executeQuery(pubsTableQuery.toString(), connection, true);
        } catch (SQLException ex) {
            logger.severe(ex.getMessage());
        }
    }

    /**
     * Creates the replication history log tables. A table that already exists
     * (SQLState 42P07) is only logged as a warning.
     *
     * @param connection
     */
    private static void createRepHistoryLogTables(Connection connection) {
        StringBuffer pubsTableQuery = new StringBuffer();

        pubsTableQuery.append("CREATE TABLE ").append("_edb_replicator_pub").append(".").append("xdb_pub_replog")
                .append(" ( ")
                .append("pub_rep_id").append(" NUMERIC NOT NULL, ")
                .append("pub_id").append(" NUMERIC NOT NULL, ")
                .append("sub_server_id").append(" NUMERIC NOT NULL, ")
                .append("pub_server_id").append(" NUMERIC , ")
                .append("sub_id").append(" NUMERIC NOT NULL, ")
                .append("rep_type").append(" CHAR(1) NOT NULL, ")
                .append("start_time").append(" TIMESTAMP NOT NULL, ")
                .append("end_time").append(" TIMESTAMP, ")
                .append("status").append(" CHAR(1), ")
                .append("row_count").append(" NUMERIC DEFAULT 0, ")
                .append("byte_size_kb").append(" NUMERIC, ")
                .append("error_msg").append(" VARCHAR(512), ")
                .append("PRIMARY KEY (").append("pub_rep_id").append(") ) ");

        try {
            executeQuery(pubsTableQuery.toString(), connection, true);
        } catch (SQLException ex) {
            if (ex.getSQLState().equalsIgnoreCase("42P07")) {
                logger.warning(ex.getMessage());
            } else {
                logger.severe(ex.getMessage());
            }
        }
        // reuse the buffer
        pubsTableQuery.setLength(0);
        // This table references xdb_pub_replog, so it has to be created after it. ON DELETE
        // CASCADE removes a run's per-table rows together with the run row.
        pubsTableQuery.append("CREATE TABLE ").append("_edb_replicator_pub").append(".").append("xdb_pub_table_replog")
                .append(" ( ")
                .append("pub_rep_id").append(" NUMERIC NOT NULL REFERENCES ").append("_edb_replicator_pub").append(".").append("xdb_pub_replog")
                .append(" ON DELETE CASCADE, ")
                .append("table_id").append(" NUMERIC NOT NULL, ")
                .append("row_count").append(" NUMERIC, ")
                .append("byte_size_kb").append(" NUMERIC, ")
                .append("start_rep_sync_id").append(" NUMERIC, ")
                .append("end_rep_sync_id").append(" NUMERIC, ")
                .append("PRIMARY KEY (").append("pub_rep_id").append(", ")
                .append("table_id").append(") ) ");

        try {
            executeQuery(pubsTableQuery.toString(), connection, true);
        } catch (SQLException ex) {
            if (ex.getSQLState().equalsIgnoreCase("42P07")) {
                logger.warning(ex.getMessage());
            } else {
                logger.severe(ex.getMessage());
            }
        }
    }

    /**
     * Unlike the history log tables, any failure here is thrown. The tables after the failing one
     * are then not created.
     */
    private static void createMMRControlTables(Connection connection) throws SQLException {
        StringBuilder pubsTableQuery = new StringBuilder();

        pubsTableQuery.append("CREATE TABLE ").append("_edb_replicator_pub").append(".").append("xdb_mmr_pub_group").append(
                " ( ").append("pub_id").append(" NUMERIC NOT NULL, ")
                .append("pub_db_id").append(" NUMERIC NOT NULL, ")
                .append("mdn_db_id").append(" NUMERIC NOT NULL, ")
                .append("has_initial_snapshot").append(" CHAR(1) DEFAULT 'N', ")
                .append("PRIMARY KEY ( ").append("pub_id").append(", ")
                .append("pub_db_id").append(") ) ");


        executeQuery(pubsTableQuery.toString(), connection, true);

        pubsTableQuery.setLength(0);
        pubsTableQuery.append("CREATE TABLE ").append("_edb_replicator_pub").append(".").append("xdb_events")
                .append(" ( ")
                .append("event_id").append(" NUMERIC NOT NULL, ")
                .append("source_db_id").append(" NUMERIC , ")
                .append("event_time").append(" TIMESTAMP default current_timestamp, ")
                .append("event_type").append(" varchar(255) default 'DDL', ")
                .append("event_data").append(" varchar, ")
                .append(" PRIMARY KEY ( ").append("event_id").append(" ))");

        executeQuery(pubsTableQuery.toString(), connection, true);

        pubsTableQuery.setLength(0);
        pubsTableQuery.append("CREATE TABLE ").append("_edb_replicator_pub").append(".").append("xdb_events_status")
                .append(" ( ")
                .append("event_id").append(" NUMERIC NOT NULL, ")
                .append("target_db_id").append(" NUMERIC NOT NULL, ")
                .append("event_status").append(" char, ")
                .append(" PRIMARY KEY ( ").append("event_id").append(" , ").append("target_db_id").append(" ))");

        executeQuery(pubsTableQuery.toString(), connection, true);

        pubsTableQuery.setLength(0);
        // A conflict is identified by both databases and both sync ids, so the same pair of
        // databases can hold many conflicts.
        pubsTableQuery.append("create table ").append("_edb_replicator_pub").append(".").append("xdb_conflicts")
                .append("( ")
                .append("src_db_id").append(" numeric not null, ")
                .append("target_db_id").append(" numeric not null ")
                .append(" , ").append("src_rrep_sync_id").append(" numeric not null, ")
                .append("target_rrep_sync_id").append(" numeric not null, ")
                .append("table_id").append(" numeric not null, ")
                .append(" ").append("conflict_time").append(" timestamp default current_timestamp, ")
                .append("resolution_status").append(" char default 'P', ")
                .append("resolution_strategy").append(" char , ")
                .append(" ").append("resolution_time").append(" timestamp, ")
                .append("alert_status").append(" char, ")
                .append("conflict_type").append(" char(2), ")
                .append("win_db_id").append(" numeric, ")
                .append("win_rrep_sync_id").append(" numeric, ")
                .append(" ").append("notes").append(" varchar, ")
                .append("pk_value").append(" varchar, ")
                .append("primary key (").append("src_db_id")
                .append(",").append("target_db_id")
                .append(",").append("src_rrep_sync_id")
                .append(",").append("target_rrep_sync_id")
                .append(")) ");

        executeQuery(pubsTableQuery.toString(), connection, true);

        pubsTableQuery.setLength(0);
        // The key is table_id alone, so each table has at most one conflict option row, whichever
        // publication it belongs to.
        pubsTableQuery.append("create table ").append("_edb_replicator_pub").append(".").append("xdb_conflicts_options")
                .append(" ( ")
                .append("table_id").append(" numeric, ")
                .append("resolution_strategy").append(" char not null, ")
                .append("alert_type").append(" char DEFAULT '' , ")
                .append(" ").append("column_scope").append(" char DEFAULT '' , ")
                .append("standby_resolution_strategy").append(" char , ")
                .append("pub_id").append(" numeric not null , ")
                .append("custom_handler_proc_name").append(" varchar(256) DEFAULT '' , ")
                .append(" primary key (").append("table_id")
                .append(")) ");
        executeQuery(pubsTableQuery.toString(), connection, true);

    }

    /**
     * filter_id is filled from the _edb_replicator_pub.rrep_common_seq sequence, so that sequence
     * must already exist when this table is created.
     */
    private static void createV51ControlTables(Connection connection) throws SQLException {
        StringBuilder pubsTableQuery = new StringBuilder();
        pubsTableQuery.setLength(0);

        pubsTableQuery.append("CREATE TABLE ").append("_edb_replicator_pub").append(".").append("xdb_publication_filter").append(" ( ")
                .append("filter_id").append(" NUMERIC NOT NULL DEFAULT nextval('").append("_edb_replicator_pub").append(".").append(
                "rrep_common_seq").append("'), ")
                .append("filter_name").append(" VARCHAR(255) NOT NULL, ")
                .append("filter_clause").append(" VARCHAR NOT NULL, ")
                .append("pub_id").append(" NUMERIC NOT NULL, ")
                .append("table_id").append(" NUMERIC NOT NULL, ")
                .append("pub_db_id").append(" NUMERIC NOT NULL, ")
                .append("PRIMARY KEY (").append("filter_id").append(") ) ");

        executeQuery(pubsTableQuery.toString(), connection, true);

        pubsTableQuery.setLength(0);
        // There is one rule row per filter and target database. skip_table defaults to 'N'.
        pubsTableQuery.append("CREATE TABLE ").append("_edb_replicator_pub").append(".").append("xdb_publication_filter_rule").append(" ( ")
                .append("filter_id").append(" NUMERIC NOT NULL, ")
                .append("target_db_id").append(" NUMERIC NOT NULL, ")
                .append("skip_table").append(" CHAR(1) DEFAULT 'N', ")
                .append("PRIMARY KEY (").append("filter_id").append(", ").append("target_db_id").append(") ) ");

        executeQuery(pubsTableQuery.toString(), connection, true);

    }

    /**
     * Fails with RepException "publisher.plpgsql_check_failed" unless pg_language holds at least
     * one plpgsql row. The name is compared in lower case, so any spelling of the name counts. The
     * result set and statement are closed even when the check throws.
     */
    private static void checkPLpgSQLLanguage(Connection conn) throws SQLException, RepException {
        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.createStatement();
            rs = stmt.executeQuery("SELECT COUNT(*) FROM pg_language WHERE LOWER(lanname) = 'plpgsql'");
            if (!(rs.next() && rs.getInt(1) > 0)) {
                throw new RepException("publisher.plpgsql_check_failed", null);
            }
        } finally {
            RREPConnection.closeResultSet(rs);
            RREPConnection.closeStatement(stmt);
        }
    }

    /**
     * Creates the delete trigger functions on the publication database and
     * publication control tables, and their triggers unless upgrading.
     *
     * @param connection
     * @param isUpgrade
     * @param updateTriggers
     * @throws SQLException
     * @throws RepException
     */
    public static void createMMRControlFunctions(Connection connection, boolean isUpgrade, boolean updateTriggers) throws SQLException, RepException {
        // The trigger functions below are written in PL/pgSQL, so the language is checked before
        // anything is dropped or created.
        checkPLpgSQLLanguage(connection);

        // The server version decides whether the generated trigger definitions may use a WHEN
        // condition; the comparison is on a float, so 8.4 gives false and 9.0 or 9.6 give true.
        boolean hasWhenTriggerConditionSupport = (RREPConnection.getDBServerMajorMinorVersion(connection) >= 9.0f);
        StringBuilder pubsTableQuery = new StringBuilder();
        String controlSchemaQualifier = "_edb_replicator_pub.";
        String schedulerSchemaQualifier = "_edb_scheduler.";
        // The drops run before anything else, so any failure in them stops the method before the
        // functions are replaced.
        if (updateTriggers) {
            // drop the existing triggers before the functions are recreated
            StringBuilder dropTriggerQuery = new StringBuilder();
            dropTriggerQuery.append("DROP TRIGGER ").append("erep_pub_database_trigger").append(" ON ").append(
                    controlSchemaQualifier).append("xdb_pub_database");
            executeQuery(dropTriggerQuery.toString(), connection, true);
            dropTriggerQuery.setLength(0);
            dropTriggerQuery.append("DROP TRIGGER ").append("erep_publication_delete_trigger").append(" ON ").append(
                    controlSchemaQualifier).append("xdb_publications");
            executeQuery(dropTriggerQuery.toString(), connection, true);
        }

        // Cleans up the rows that point at a publication database when its xdb_pub_database row is
        // deleted. Multi-master group and conflict rows go only when the deleted row has rep_group
        // 'M'. Event status, filter rules and scheduler simple triggers go in every case.
        pubsTableQuery.append("CREATE OR REPLACE FUNCTION ").append(controlSchemaQualifier).append("erep_pub_database_trigger")
                .append("_tgfunc()").append(" \n")
                .append(" RETURNS TRIGGER AS $$ ").append(" \n")
                .append("BEGIN \n")
                .append("   IF (old.rep_group = 'M') THEN \n")
                .append("       delete from ").append(controlSchemaQualifier).append("xdb_mmr_pub_group")
                .append(" where pub_db_id = old.pub_db_id; \n")
                .append("\tdelete from ").append(controlSchemaQualifier).append("xdb_conflicts")
                .append(" where (src_db_id = old.pub_db_id OR target_db_id = old.pub_db_id); \n")
                .append("   END IF; \n")
                .append("   delete from ").append(controlSchemaQualifier).append("xdb_events_status")
                .append(" where target_db_id = old.pub_db_id; \n")
                .append("   delete from ").append(controlSchemaQualifier).append("xdb_publication_filter_rule").append(" where target_db_id = old.pub_db_id; \n")
                .append("   delete from ").append(schedulerSchemaQualifier).append("sch_pub_simple_triggers").append(" where trigger_name like old.pub_db_id || '%'" +
                "; \n").append("   RETURN OLD; \n")
                .append("END; \n").append("$$ LANGUAGE PLPGSQL;");
        executeQuery(pubsTableQuery.toString(), connection, true);

        // create trigger
        if (!isUpgrade) {
            executeQuery(PGPublisherDAO.getTriggerDefinition("erep_pub_database_trigger", controlSchemaQualifier + "xdb_pub_database", "_edb_replicator_pub", "DELETE", true,
                    false, hasWhenTriggerConditionSupport, false, false), connection, true);
        }

        pubsTableQuery.setLength(0);
        // Deleting a publication removes its conflict options and row filters, and these tables
        // only have their pub_id as the link back to the publication.
        pubsTableQuery.append("CREATE OR REPLACE FUNCTION ").append(controlSchemaQualifier).append("erep_publication_delete_trigger")
                .append("_tgfunc()").append(" \n")
                .append(" RETURNS TRIGGER AS $$ ").append(" \n")
                .append("BEGIN \n")
                .append("   DELETE FROM ").append(controlSchemaQualifier).append("xdb_conflicts_options").append(" WHERE pub_id = old.pub_id; \n")
                .append("   DELETE FROM ").append(controlSchemaQualifier).append("xdb_publication_filter").append(" WHERE pub_id = old.pub_id; \n")
                .append("   RETURN OLD; \n")
                .append("END; \n").append("$$ LANGUAGE PLPGSQL;");

        executeQuery(pubsTableQuery.toString(), connection, true);

        // create trigger
        if (!isUpgrade) {
            executeQuery(PGPublisherDAO.getTriggerDefinition("erep_publication_delete_trigger", controlSchemaQualifier + "xdb_publications", "_edb_replicator_pub", "DELETE", true,
                    false, hasWhenTriggerConditionSupport, false, false), connection, true);
        }

        // createControlSchemaFunctions runs only when the triggers are not being updated.
        if (!updateTriggers) {
            createControlSchemaFunctions(connection, isUpgrade, hasWhenTriggerConditionSupport);
        }
    }

    public static void createSQLServerSchedulerSchemaTriggers(Connection connection, boolean isUpgrade) throws SQLException, RepException {
        final String pkgScriptFile = "/scripts/sqlserver/scheduler_schema_triggers_body.sql";

        createTriggersSQLServer(connection, pkgScriptFile);
    }

    public static void createSQLServerSubSchedulerSchemaTriggers(Connection connection, boolean isUpgrade) throws SQLException, RepException {
        final String pkgScriptFile = "/scripts/sqlserver/scheduler_schema_sub_triggers_body.sql";

        createTriggersSQLServer(connection, pkgScriptFile);
    }

    public static void createSchedulerSchemaTriggers(Connection connection, boolean isUpgrade) throws SQLException, RepException {
        final String pkgScriptFile = "/scripts/oracle/scheduler_schema_triggers_body.sql";

        createTriggers(connection, pkgScriptFile);
    }

    public static void createSubSchedulerSchemaTriggers(Connection connection, boolean isUpgrade) throws SQLException, RepException {
        String pkgScriptFile = "/scripts/oracle/scheduler_schema_sub_triggers_body.sql";

        createTriggers(connection, pkgScriptFile);
    }

    private static void createTriggers(Connection connection, String pkgScriptFile) {
        try {
            String packageDDLScript = Utility.readFileContents(PublisherUtil.class.getResourceAsStream(pkgScriptFile));

            // the script holds several statements separated by --@SPLIT
            String[] arrQuery = packageDDLScript.split("--@SPLIT");
            for (String arrQuery1 : arrQuery) {
                executeQuery(arrQuery1, connection, true);
            }
        } catch (FileNotFoundException ex) {
            logger.severe(ex.getMessage());
        } catch (IOException ex) {
            logger.severe(ex.getMessage());
        } catch (SQLException ex) {
            // SQL errors, e.g. for already existing triggers, are only logged
            logger.info(ex.getMessage());
        }
    }

    private static void createTriggersSQLServer(Connection connection, String pkgScriptFile) {
        try {
            String packageDDLScript = Utility.readFileContents(PublisherUtil.class.getResourceAsStream(pkgScriptFile));

            // if version is greater than eq 2012, then we directly use the
            // sequence number
            // else we use our own update/seq functionality
            if (SQLServerPublisherDAO.isVersion2012OrGreater(connection)) {
                packageDDLScript = packageDDLScript.replaceAll("@@EVENT_ID_SEQ_CONSTRUCT@@", "SELECT @event_id=NEXT VALUE FOR _edb_replicator_pub" +
                        ".rrep_common_seq;");
            } else {
                // The stored procedure form relies on the script declaring @sequenceName and
                // @event_id in the same batch as the placeholder.
                packageDDLScript = packageDDLScript.replaceAll("@@EVENT_ID_SEQ_CONSTRUCT@@", "exec _edb_replicator_pub.nextval @sequenceName, " +
                        "@nextVal = @event_id output;");
            }

            // the script holds several statements separated by --@SPLIT
            String[] arrQuery = packageDDLScript.split("--@SPLIT");
            for (String arrQuery1 : arrQuery) {
                executeQuery(arrQuery1, connection, true);
            }
        } catch (FileNotFoundException ex) {
            logger.severe(ex.getMessage());
        } catch (IOException ex) {
            logger.severe(ex.getMessage());
        } catch (SQLException ex) {
            // SQL errors, e.g. for already existing triggers, are only logged
            logger.info(ex.getMessage());
        }
    }

    public static void createSchedulerSchemaFunctions(Connection connection, boolean isUpgrade, boolean hasWhenTriggerConditionSupport) throws SQLException, RepException {
        String pkgScriptFile = "/scripts/postgres/scheduler_schema_triggers_body.sql";
        String packageDDLScript = "";

        try {
            packageDDLScript = Utility.readFileContents(PublisherUtil.class.getResourceAsStream(pkgScriptFile));
            // The edb_redwood_strings setting is only written into the script for servers that are
            // not plain PostgreSQL. On plain PostgreSQL the placeholder is just removed.
            RepConstants.DATABASE_TYPE dbType = RepConstants.DATABASE_TYPE.getDatabaseType(connection);
            if (dbType == RepConstants.DATABASE_TYPE.POSTGRESQL) {
                packageDDLScript = packageDDLScript.replaceAll("@EDB_REDWOOD_STRINGS_OFF", "");
            } else {
                packageDDLScript = packageDDLScript.replaceAll("@EDB_REDWOOD_STRINGS_OFF", "SET edb_redwood_strings TO off;");
            }

        } catch (FileNotFoundException ex) {
            logger.severe(ex.getMessage());
        } catch (IOException ex) {
            logger.severe(ex.getMessage());
        }
        // The scheduler script is sent as a single statement, unlike the split scripts used for
        // the other servers, and a failure is logged at info level without stopping the trigger
        // creation below.
        try {
            executeQuery(packageDDLScript, connection, true);
        } catch (SQLException ex) {
            logger.info(ex.getMessage());

        }

        String controlSchemaQualifier = "_edb_scheduler.";

        // create triggers on the scheduler tables
        if (!isUpgrade) {
            executeQuery(PGPublisherDAO.getTriggerDefinition("sch_pub_blob_triggers_trigger", controlSchemaQualifier + "sch_pub_blob_triggers", "_edb_scheduler", "INSERT OR UPDATE OR DELETE", false,
                    false, hasWhenTriggerConditionSupport, false, false), connection, true);

            executeQuery(PGPublisherDAO.getTriggerDefinition("sch_pub_calendars_trigger", controlSchemaQualifier + "sch_pub_calendars", "_edb_scheduler", "INSERT OR UPDATE OR DELETE", false,
                    false, hasWhenTriggerConditionSupport, false, false), connection, true);

            executeQuery(PGPublisherDAO.getTriggerDefinition("sch_pub_cron_triggers_trigger", controlSchemaQualifier + "sch_pub_cron_triggers", "_edb_scheduler", "INSERT OR UPDATE OR DELETE", false,
                    false, hasWhenTriggerConditionSupport, false, false), connection, true);

            executeQuery(PGPublisherDAO.getTriggerDefinition("sch_pub_job_details_trigger", controlSchemaQualifier + "sch_pub_job_details", "_edb_scheduler", "INSERT OR UPDATE OR DELETE", false,
                    false, hasWhenTriggerConditionSupport, false, false), connection, true);

            executeQuery(PGPublisherDAO.getTriggerDefinition("sch_pub_job_listeners_trigger", controlSchemaQualifier + "sch_pub_job_listeners", "_edb_scheduler", "INSERT OR UPDATE OR DELETE", false,
                    false, hasWhenTriggerConditionSupport, false, false), connection, true);

            executeQuery(PGPublisherDAO.getTriggerDefinition("sch_pub_triggers_trigger", controlSchemaQualifier + "sch_pub_triggers", "_edb_scheduler", "INSERT OR DELETE", false,
                    false, hasWhenTriggerConditionSupport, false, false), connection, true);

            executeQuery(PGPublisherDAO.getTriggerDefinition("sch_pub_simple_triggers_trigger", controlSchemaQualifier + "sch_pub_simple_triggers", "_edb_scheduler", "INSERT OR UPDATE OR DELETE", false,
                    false, hasWhenTriggerConditionSupport, false, false), connection, true);

            executeQuery(PGPublisherDAO.getTriggerDefinition("sch_pub_trigger_listeners_trigger", controlSchemaQualifier + "sch_pub_trigger_listeners", "_edb_scheduler", "INSERT OR UPDATE OR DELETE", false,
                    false, hasWhenTriggerConditionSupport, false, false), connection, true);
        }
    }

}
