/*
 * Ordered tests that drive the PostgreSQL publication DAO against two databases created for the
 * run, checking results with plain SQL. Each test builds on the one before, through the shared
 * DAO, encrypted password and registered database id set up once in registerPublicationDatabase.
 * Test 2 publishes public.item and leaves four shadow rows. Test 3 registers the second database
 * and replays a queued control event onto it. Test 4 makes transaction sets over those shadow rows
 * and cleans them up. The helpers connect, sql and rows open a fresh connection for every call.
 */
package com.drararix.replication.backend.dao.publisher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.backend.Utility;
import com.drararix.replication.backend.dao.connection.ConnectionManager;
import com.drararix.replication.backend.schedule.SyncEventsJob;
import com.drararix.replication.security.DESEncrypter;
import com.drararix.replication.utility.PublicationServerPreference;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The PostgreSQL scripts through the publication DAO's own entry points, on databases made here:
 * registering a database builds its control, scheduler and subscription schemas; publishing a
 * table gives it a shadow table and triggers that log its changes; a control-table change is
 * queued in xdb_events and replayed on the other node; the tx set and cleanup jobs work on the
 * shadow rows.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PGScriptsTest {

    /**
     * The JVM's process id in the name gives two test runs on one server distinct databases; DB2
     * stays empty until test 3 registers it.
     */
    private static final String DB1 = "pgscripts_a_" + ProcessHandle.current().pid();
    private static final String DB2 = "pgscripts_b_" + ProcessHandle.current().pid();

    /**
     * Set once in registerPublicationDatabase; pubDBId is the id addPubDB returned, used by every
     * later DAO call and inside the expected event text.
     */
    private static PGPublisherDAO dao;
    private static String password;
    private static long pubDBId;

    private static Connection connect(String db) throws SQLException {
        // The empty password means the local server must accept the postgres user without one.
        return DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/" + db, "postgres", "");
    }

    private static void sql(String db, String... statements) throws SQLException {
        // Each call opens its own connection in JDBC's default autocommit, so every statement
        // commits as it runs. That is also what lets CREATE DATABASE run, since it cannot run
        // inside a transaction block. A failing statement throws and leaves earlier ones
        // committed.
        try (Connection c = connect(db); Statement st = c.createStatement()) {
            for (String s : statements)
                st.execute(s);
        }
    }

    /** The rows of a query, each as its columns joined with '|'. */
    private static List<String> rows(String db, String query) throws SQLException {
        List<String> rows = new ArrayList<>();
        try (Connection c = connect(db); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(query)) {
            int n = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                StringBuilder row = new StringBuilder();
                for (int i = 1; i <= n; i++)
                    row.append(i > 1 ? "|" : "").append(rs.getString(i));
                rows.add(row.toString());
            }
        }
        return rows;
    }

    @BeforeAll
    static void registerPublicationDatabase() throws Exception {
        // The DAOs live inside a publication server; its mode is set as starting one sets it.
        for (String field : new String[] { "serverMode", "replicationServerMode" }) {
            // Reflection writes the static mode fields of ReplicationServer, and only when they
            // are null, so a mode already set in this JVM is kept.
            Field mode = com.drararix.replication.backend.ReplicationServer.class.getDeclaredField(field);
            mode.setAccessible(true);
            if (mode.get(null) == null)
                mode.set(null, "pubserver");
        }
        // Removes leftovers of an earlier run with this pid; dao is still null here, so
        // dropDatabases skips the scheduler shutdown.
        dropDatabases();
        sql("postgres", "CREATE DATABASE " + DB1, "CREATE DATABASE " + DB2);
        sql(DB1, "CREATE TABLE public.item (id INT PRIMARY KEY, name VARCHAR(20), price NUMERIC(8,2))");

        File conf = Files.createTempDirectory("pgscripts").toFile();
        new File(conf, "edb-repl.conf").createNewFile();
        conf.deleteOnExit();
        // The DAO layer reads its configuration from this temporary directory, which holds only an
        // empty edb-repl.conf.
        ConnectionManager.setCustomConfigPath(conf.getPath());

        dao = (PGPublisherDAO) PublisherDAOFactory.getPGPublisherDAO();
        // The same cipher text is passed again for DB2 in test 3 and expected verbatim in the
        // event row of test 1.
        password = DESEncrypter.getInstance(Utility.getPasswordEncryptionMethod()).encrypt("postgres");
        // The "S", 1 and "T" arguments reappear in the queued event as rep_group 'S', db_priority
        // 1 and changeset_log_mode 'T'.
        pubDBId = dao.addPubDB("127.0.0.1", 5432, DB1, "postgres", password,
                RepConstants.DATABASE_TYPE.POSTGRESQL.getInt(), false, "S", false, 1, null, null, "T");
    }

    @AfterAll
    static void dropDatabases() throws Exception {
        // dao is null when setup failed before the factory call, or on the first call from
        // registerPublicationDatabase.
        if (dao != null)
            dao.shutdownScheduler(false, true);
        // The scheduler is shut down first; WITH (FORCE) then ends any sessions still connected,
        // without which DROP DATABASE would fail.
        sql("postgres", "DROP DATABASE IF EXISTS " + DB1 + " WITH (FORCE)", "DROP DATABASE IF EXISTS " + DB2 + " WITH (FORCE)");
    }

    @Test
    @Order(1)
    void registeredDatabaseGetsControlSchedulerAndSubscriptionSchemas() throws Exception {
        try (Connection c = connect(DB1)) {
            assertTrue(dao.isPakageExist(c, "RREP_PKG"));
            assertEquals("7.12.1", PGPublisherDAO.getPackageVersion(c, RepConstants.DATABASE_TYPE.POSTGRESQL, false));
        }
        // Five rows are expected in each of the two scheduler lock tables.
        assertEquals(List.of("5|5"), rows(DB1, "SELECT (SELECT count(*) FROM _edb_scheduler.sch_pub_locks), "
                + "(SELECT count(*) FROM _edb_scheduler.sch_sub_locks)"));
        // Counts the subscription schema tables whose names start with xdb; four are expected.
        assertEquals(List.of("4"), rows(DB1, "SELECT count(*) FROM information_schema.tables "
                + "WHERE table_schema = '_edb_replicator_sub' AND table_name LIKE 'xdb%'"));
        // the controller's own row is queued as an event like any other control-table change
        assertTrue(rows(DB1, "SELECT event_data FROM _edb_replicator_pub.xdb_events").contains(
                "INSERT INTO @CONTROL_SCHEMAxdb_pub_database (pub_db_id, db_host, db_port, db_user, db_password, db_name, "
                + "db_type, url_options, rep_group, is_mdn, status, db_priority, changeset_log_mode, db_oid) VALUES ("
                + pubDBId + ", '127.0.0.1', 5432, 'postgres', '" + password + "', '" + DB1 + "', "
                + RepConstants.DATABASE_TYPE.POSTGRESQL.getInt() + ", NULL, 'S', '0', ' ', 1, 'T', 0)"));
    }

    @Test
    @Order(2)
    void changesOfAPublishedTableLandInItsShadowTable() throws Exception {
        dao.createPublication("pub_item", "T", new String[][] { { "public.item", "TABLE" } }, null, null, null,
                pubDBId, RepConstants.REPLICATION_GROUP.SMR, false);
        // The shadow table's name is read from rrep_tables rather than assumed; get(0) throws if
        // item was not registered.
        String shadow = "_edb_replicator_pub." + rows(DB1, "SELECT shadow_table_name FROM _edb_replicator_pub.rrep_tables "
                + "WHERE table_name = 'item'").get(0);
        // without a subscription the triggers wait disabled; the DAO switches them on
        String triggers = "SELECT tgname, tgenabled FROM pg_trigger WHERE tgrelid = 'public.item'::regclass ORDER BY 1";
        // In pg_trigger, tgenabled 'D' means disabled and 'O' means the trigger fires in origin
        // and local modes.
        assertEquals(List.of("rrpd_public_item|D", "rrpi_public_item|D", "rrpu_public_item|D"), rows(DB1, triggers));
        try (Connection c = connect(DB1)) {
            assertTrue(dao.enableTableTriggers("public", "item", false, false, c, true, RepConstants.REPLICATION_GROUP.SMR, false));
        }
        assertEquals(List.of("rrpd_public_item|O", "rrpi_public_item|O", "rrpu_public_item|O"), rows(DB1, triggers));

        // One insert, one update of a non-key column, one key change and one delete, each
        // committed on its own.
        sql(DB1, "INSERT INTO public.item VALUES (1, 'pen', 2.50)",
                "UPDATE public.item SET name = 'ink pen' WHERE id = 1",
                "UPDATE public.item SET id = 2 WHERE id = 1",
                "DELETE FROM public.item WHERE id = 2");
        // Update rows carry new values and old values only for the key and the columns that
        // changed. For the key change 1 to 2, the row is id 2 with rrep_old_id 1 and the other
        // columns null. The delete keeps only the key. Ordering by rrep_sync_id gives the
        // statements' order.
        assertEquals(List.of("I|1|pen|2.50|null|null|null",
                        "U|1|ink pen|null|1|pen|null",
                        "U|2|null|null|1|null|null",
                        "D|2|null|null|null|null|null"),
                rows(DB1, "SELECT rrep_operation_type, id, name, price, rrep_old_id, rrep_old_name, rrep_old_price FROM "
                        + shadow + " ORDER BY rrep_sync_id"));
    }

    @Test
    @Order(3)
    void controlTableChangeIsQueuedForTheOtherNodeAndReplayedThere() throws Exception {
        // DB2 is registered on the same server as a second node and returns its own id.
        long otherDBId = dao.addPubDB("127.0.0.1", 5432, DB2, "postgres", password,
                RepConstants.DATABASE_TYPE.POSTGRESQL.getInt(), false, "S", false, 1, null, null, "T");
        // the control tables are on the new node now, as the management tables copy leaves them
        PublisherDAO.getNodeUnderCreationList().remove(Long.valueOf(otherDBId));

        // A daily cleanup at hour 3; the 3 shows up below as rec_time 3 and sch_type 'd'.
        dao.configureCleanupJob(pubDBId, new PublicationServerPreference(RepConstants.JOB_CLEANUP.DAILY, null, 3, null),
                RepConstants.REPLICATION_GROUP.SMR);
        String cleanupConf = "SELECT pub_db_id, sch_type, rec_time FROM _edb_replicator_pub.xdb_cleanup_conf";
        assertEquals(List.of(pubDBId + "|d|3"), rows(DB1, cleanupConf));
        // Exactly one status row, targeting otherDBId, shows the change is queued only for the
        // other node and not for DB1 itself.
        assertEquals(List.of("INSERT INTO @CONTROL_SCHEMAxdb_cleanup_conf (pub_db_id, sch_type, rec_day, rec_time, cron_expr) "
                        + "VALUES (" + pubDBId + ", 'd', 0, 3, NULL)|" + otherDBId),
                rows(DB1, "SELECT e.event_data, s.target_db_id FROM _edb_replicator_pub.xdb_events e "
                        + "JOIN _edb_replicator_pub.xdb_events_status s ON s.event_id = e.event_id "
                        + "WHERE e.event_data LIKE '%xdb_cleanup_conf%'"));

        // the scheduler's own events job may replay it first, and queues events of its own meanwhile
        SyncEventsJob.syncControllerEvents("PGScriptsTest", null, true);
        assertEquals(List.of(pubDBId + "|d|3"), rows(DB2, cleanupConf));
        // and so is the cleanup job the scheduler stored for it
        assertEquals(List.of(pubDBId + "_cleanup|0 0 3 ? * *"), rows(DB2, "SELECT trigger_name, cron_expression "
                + "FROM _edb_scheduler.sch_pub_cron_triggers WHERE trigger_name = '" + pubDBId + "_cleanup'"));
        // On DB1 the event's status for the other node has become 'C' after the replay.
        assertEquals(List.of("C"), rows(DB1, "SELECT s.event_status FROM _edb_replicator_pub.xdb_events e "
                + "JOIN _edb_replicator_pub.xdb_events_status s ON s.event_id = e.event_id "
                + "WHERE e.event_data LIKE '%xdb_cleanup_conf%'"));

        // an event the other node refuses stays pending; a run that marks no event says so, so
        // the runs over all pending events end
        sql(DB1, "INSERT INTO _edb_replicator_pub.xdb_events (event_id, event_type, event_data) VALUES "
                + "(nextval('_edb_replicator_pub.rrep_common_seq'), 'DML', 'INSERT INTO public.no_such_table VALUES (1)')",
                "INSERT INTO _edb_replicator_pub.xdb_events_status (event_id, target_db_id, event_status) VALUES "
                + "(currval('_edb_replicator_pub.rrep_common_seq'), " + otherDBId + ", 'P')");
        // syncControllerEvents returns true while a run reports events processed; ten runs bound
        // the loop, so an endless true fails the test instead of hanging it.
        int runs = 0;
        while (SyncEventsJob.syncControllerEvents("PGScriptsTest", null, true))
            assertTrue(++runs < 10, "the refused event is loaded and reported as processed again and again");
        // Moves the refused event out of 'P', the status it was inserted with.
        sql(DB1, "UPDATE _edb_replicator_pub.xdb_events_status SET event_status = 'D' WHERE event_id IN "
                + "(SELECT event_id FROM _edb_replicator_pub.xdb_events WHERE event_data LIKE '%no_such_table%')");
    }

    @Test
    @Order(4)
    void txSetJobCoversNewShadowRowsAndCleanupKeepsUnfinishedOnes() throws Exception {
        // The single publication created in test 2.
        long pubId = Long.parseLong(rows(DB1, "SELECT pub_id FROM _edb_replicator_pub.rrep_publication_tables").get(0));
        // The third column prints as t when a set's start sync id is below its end, that is, when
        // the set spans shadow rows.
        String txSets = "SELECT sub_id, status, start_rrep_sync_id < end_rrep_sync_id FROM _edb_replicator_pub.rrep_txset ORDER BY set_id, sub_id";
        // no subscription yet: nothing to make a set for
        dao.executeJobCreateTxSet(pubDBId);
        assertEquals(List.of(), rows(DB1, txSets));

        // Two subscriptions, 11 and 12, are inserted directly into the control table for the
        // publication.
        sql(DB1, "INSERT INTO _edb_replicator_pub.rrep_publication_subscriptions VALUES (" + pubId + ", 1, 11), (" + pubId + ", 1, 12)");
        dao.executeJobCreateTxSet(pubDBId);
        // One pending set per subscription, covering the four shadow rows left by test 2.
        assertEquals(List.of("11|P|t", "12|P|t"), rows(DB1, txSets));
        dao.executeJobCreateTxSet(pubDBId);
        // A second run with no new shadow rows adds no sets.
        assertEquals(2, rows(DB1, txSets).size(), "no new change, no new set");

        String shadow = "_edb_replicator_pub." + rows(DB1, "SELECT shadow_table_name FROM _edb_replicator_pub.rrep_tables").get(0);
        dao.executeJobCleanup(pubDBId);
        assertEquals(List.of("4"), rows(DB1, "SELECT count(*) FROM " + shadow), "pending set: rows stay");

        // This row gets a sync id after the existing sets, so no set covers it.
        sql(DB1, "INSERT INTO public.item VALUES (3, 'cap', 1.00)");
        // Every set is marked 'C', so cleanup may now remove the rows those sets cover.
        sql(DB1, "UPDATE _edb_replicator_pub.rrep_txset SET status = 'C'");
        dao.executeJobCleanup(pubDBId);
        assertEquals(List.of("I|3"), rows(DB1, "SELECT rrep_operation_type, id FROM " + shadow),
                "rows of finished sets go, the row after the last set stays");
    }
}
