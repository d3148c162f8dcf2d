/*
 * Drives the Oracle, SQL Server and EPAS script loaders over proxy JDBC objects that record every
 * execute call instead of running it. recordingConnection hands out one recording Statement plus
 * metadata that reports the chosen product and major version, which is where version-dependent
 * code paths diverge. Each test clears the shared list, runs one or more loaders and uses
 * assertAll to check the piece count, the dialect shape of every piece and that no placeholder is
 * left. Further tests match routine or table names found in the sent text against the package
 * routine list, the DAO's private repPackageContents array and Quartz's own INSERT statements.
 */
package com.drararix.replication.backend.dao.publisher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drararix.replication.backend.RepConstants;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The scripts of the Oracle, SQL Server and EPAS Oracle-compatible paths, loaded by the code's own
 * loaders over a connection that records the SQL they send (those servers can't run here). Each
 * piece a loader sends must be one statement of its dialect, with its placeholders filled.
 */
class NonPGScriptsTest {

    /** The DAOs live inside a publication server; its mode is set as starting one sets it. */
    @BeforeAll
    static void publicationServerMode() throws Exception {
        // Both static fields are reached by reflection and set only while null, so a mode already
        // set in the same JVM is kept.
        for (String field : new String[] { "serverMode", "replicationServerMode" }) {
            Field mode = com.drararix.replication.backend.ReplicationServer.class.getDeclaredField(field);
            mode.setAccessible(true);
            if (mode.get(null) == null)
                mode.set(null, "pubserver");
        }
    }

    /** A connection to a server of the given product and major version that records what is sent. */
    private static Connection recordingConnection(String product, int majorVersion, List<String> sent) {
        // The metadata answers only product name, major version and user name; every other method
        // returns null.
        DatabaseMetaData md = (DatabaseMetaData) Proxy.newProxyInstance(NonPGScriptsTest.class.getClassLoader(),
                new Class<?>[] { DatabaseMetaData.class }, (p, m, a) -> {
                    switch (m.getName()) {
                        case "getDatabaseProductName": return product;
                        case "getDatabaseMajorVersion": return majorVersion;
                        case "getUserName": return "PUBUSER";
                        default: return null;
                    }
                });
        // Every execute* call whose first argument is a String is recorded; SQL passed through
        // other methods, such as addBatch, is not.
        Statement st = (Statement) Proxy.newProxyInstance(NonPGScriptsTest.class.getClassLoader(),
                new Class<?>[] { Statement.class }, (p, m, a) -> {
                    if (m.getName().startsWith("execute") && a != null && a.length > 0 && a[0] instanceof String) {
                        sent.add((String) a[0]);
                        return m.getReturnType() == boolean.class ? Boolean.FALSE : Integer.valueOf(0);
                    }
                    return m.getReturnType() == boolean.class ? Boolean.FALSE : m.getReturnType() == int.class ? Integer.valueOf(0) : null;
                });
        // createStatement always hands back the same recording Statement, so one list sees
        // everything a loader sends through it.
        return (Connection) Proxy.newProxyInstance(NonPGScriptsTest.class.getClassLoader(),
                new Class<?>[] { Connection.class }, (p, m, a) -> {
                    switch (m.getName()) {
                        case "createStatement": return st;
                        case "getMetaData": return md;
                        case "getAutoCommit": return Boolean.TRUE;
                        case "isClosed": return Boolean.FALSE;
                        default: return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
                    }
                });
    }

    private static Connection oracle(int version, List<String> sent) {
        return recordingConnection("Oracle", version, sent);
    }

    private static Connection sqlServer(int version, List<String> sent) {
        return recordingConnection("Microsoft SQL Server", version, sent);
    }

    /** The text without comments and string literals, so separators inside them don't count. */
    private static String code(String sql) {
        // Quoted literals, including doubled '' escapes, become '' and -- comments are removed; "x
        // ';' -- a;b" becomes "x '' ", so neither ';' counts. Block comments are left in.
        return sql.replaceAll("'(?:[^']|'')*+'", "''").replaceAll("--[^\n]*", "");
    }

    private static String firstWords(String sql, int n) {
        String[] w = code(sql).trim().toUpperCase(Locale.ROOT).split("\\s+");
        return String.join(" ", java.util.Arrays.copyOf(w, Math.min(n, w.length)));
    }

    /**
     * DOTALL lets the trailing .* run past line ends, so the whole multi-line unit matches.
     */
    private static final Pattern PL_UNIT = Pattern.compile(
            "^(CREATE (OR REPLACE )?(PACKAGE|TRIGGER|PROCEDURE|FUNCTION)|BEGIN|DECLARE)\\b.*", Pattern.DOTALL);

    /** One Oracle (or EPAS Oracle-mode) statement: a PL/SQL unit ending in ';', or plain SQL with no ';'. */
    private static void assertOracleStatement(String sql) {
        String c = code(sql).trim();
        String head = c.toUpperCase(Locale.ROOT);
        assertTrue(head.matches("(?s)^(CREATE|ALTER|DROP|INSERT|UPDATE|BEGIN|DECLARE|\\{CALL)\\b.*") || head.startsWith("{CALL"),
                "not a statement: " + sql);
        // A line holding only '/' is the SQL*Plus terminator, which a JDBC statement can't carry,
        // so the loader must have cut it.
        assertFalse(Pattern.compile("^\\s*/\\s*$", Pattern.MULTILINE).matcher(c).find(), "SQL*Plus '/' in: " + sql);
        // Oracle needs the final END; of a PL/SQL unit but rejects ';' in plain SQL, so the rule
        // depends on how the piece starts.
        if (PL_UNIT.matcher(head).matches()) {
            assertTrue(c.endsWith(";"), "PL/SQL unit must end with ';': " + sql);
        } else {
            assertFalse(c.contains(";"), "more than one statement: " + sql);
        }
    }

    /** One SQL Server batch: a routine or trigger first in its batch, or one plain statement. */
    private static void assertSqlServerBatch(String sql) {
        String c = code(sql).trim();
        String head = c.toUpperCase(Locale.ROOT);
        assertTrue(head.matches("(?s)^(CREATE|ALTER|DROP|INSERT|EXEC|BEGIN)\\b.*"), "not a statement: " + sql);
        // GO, with or without a trailing '/', is a client batch separator rather than T-SQL, so it
        // must not reach the server.
        assertFalse(Pattern.compile("^\\s*GO/?\\s*$", Pattern.MULTILINE | Pattern.CASE_INSENSITIVE).matcher(c).find(),
                "batch separator left in: " + sql);
        // CREATE PROCEDURE, FUNCTION and TRIGGER must come first in their batch and their bodies
        // hold many statements, so only other pieces must have no ';' and exactly one line
        // starting with CREATE, ALTER, INSERT or EXEC.
        if (!head.matches("(?s)^(CREATE (PROCEDURE|FUNCTION|TRIGGER)|BEGIN)\\b.*")) {
            assertFalse(c.contains(";"), "more than one statement: " + sql);
            assertEquals(1, Pattern.compile("^\\s*(CREATE|ALTER|INSERT|EXEC)\\b", Pattern.MULTILINE).matcher(head).results().count(),
                    "more than one statement: " + sql);
        }
    }

    private static void assertAll(List<String> sent, int expected, java.util.function.Consumer<String> check) {
        assertEquals(expected, sent.size(), "statements sent: " + sent);
        sent.forEach(check);
        sent.forEach(s -> assertFalse(s.matches("(?s).*@@[A-Z_]+@@.*") || s.contains("@VERSION_NUMBER") || s.contains("@ORA_VERSION_DEPENDENT_CODE"),
                "placeholder left in: " + s));
    }

    @Test
    void oracleScriptsLoadAsTheirLoadersSplitThem() throws Exception {
        OraPublisherDAO dao = new OraPublisherDAO();
        List<String> sent = new ArrayList<>();

        dao.createPackages(oracle(19, sent));
        assertAll(sent, 2, NonPGScriptsTest::assertOracleStatement);
        assertTrue(sent.get(0).contains("CREATE OR REPLACE PACKAGE RREP_PKG"));
        // The second piece is the package body; version 19 runs the trigger body directly, while
        // version 10 runs it through DBMS_LOB.SUBSTR of its first 32767 characters.
        assertTrue(sent.get(1).contains("RETURN '7.12.1'") && sent.get(1).contains("EXECUTE IMMEDIATE p_trigger_body;"), sent.get(1));
        sent.clear();
        dao.createPackages(oracle(10, sent));
        assertAll(sent, 2, NonPGScriptsTest::assertOracleStatement);
        assertTrue(sent.get(1).contains("EXECUTE IMMEDIATE DBMS_LOB.SUBSTR(p_trigger_body, 32767, 1);"), sent.get(1));

        sent.clear();
        dao.createMgmtControlSchema(oracle(19, sent));
        assertAll(sent, 16 + 13, NonPGScriptsTest::assertOracleStatement);
        sent.clear();
        dao.createSchedulerControlTables(oracle(19, sent));
        // Two loaders append to the same list, so the expected count is the total of both: 12 + 5
        // + 8 = 25.
        PublisherUtil.createSchedulerSchemaTriggers(oracle(19, sent), false);
        assertAll(sent, 12 + 5 + 8, NonPGScriptsTest::assertOracleStatement);
        sent.clear();
        dao.createSubSchedulerTables(oracle(19, sent));
        PublisherUtil.createSubSchedulerSchemaTriggers(oracle(19, sent), false);
        assertAll(sent, 12 + 5 + 8, NonPGScriptsTest::assertOracleStatement);
        sent.clear();
        dao.createSubMgmtSchemaTables(oracle(19, sent));
        dao.createSubControlSchemaFunctions(oracle(19, sent), false);
        assertAll(sent, 4 + 4, NonPGScriptsTest::assertOracleStatement);
        sent.clear();
        dao.rename51ControlTablesTo60(oracle(19, sent));
        dao.rename51SubscriptionControlTablesTo60(oracle(19, sent));
        assertAll(sent, 15 + 3, NonPGScriptsTest::assertOracleStatement);
        sent.clear();
        PublisherUtil.disableAllTriggersOra(oracle(19, sent));
        PublisherUtil.enableAllTriggersOra(oracle(19, sent));
        // Disable and enable each send 33 pieces, 66 in all.
        assertAll(sent, 33 + 33, NonPGScriptsTest::assertOracleStatement);
        sent.clear();
        dao.createForeignKeysInControlSchema(oracle(19, sent));
        dao.createColumnMappingsTable(oracle(19, sent));
        assertAll(sent, 3, NonPGScriptsTest::assertOracleStatement);
        // The JDBC escape call must arrive exactly as written, as the second of three pieces.
        assertEquals("{call create_foreign_keys}", sent.get(1));
    }

    @Test
    void oraclePackageDeclaresEveryRoutineTheDAOsCall() throws Exception {
        List<String> sent = new ArrayList<>();
        new OraPublisherDAO().createPackages(oracle(19, sent));
        for (String routine : new String[] { "getPackageVersionNumber", "CreateTableLogTrigger", "EnableTableTriggers",
                "JobCreateTxSet", "ConfigureCreateTxSetJob", "RemoveCreateTxSetJob", "CleanupShadowTables", "JobCleanup",
                "ConfigureCleanupJob", "RemoveCleanupJob", "GetCleanupJobInterval" }) {
            // Every routine must be found in both the package spec and the body; \b stops a longer
            // name that begins with the routine name from passing.
            assertTrue(Pattern.compile("(FUNCTION|PROCEDURE) " + routine + "\\b").matcher(sent.get(0)).find(), routine);
            assertTrue(Pattern.compile("(FUNCTION|PROCEDURE) " + routine + "\\b").matcher(sent.get(1)).find(), routine);
        }
    }

    @Test
    void sqlServerScriptsLoadAsTheirLoadersSplitThem() throws Exception {
        SQLServerPublisherDAO dao = new SQLServerPublisherDAO();
        List<String> sent = new ArrayList<>();

        // Sequence objects exist from SQL Server major version 11, so version 11 uses NEXT VALUE
        // FOR and version 10 falls back to the nextval procedure with an output parameter.
        dao.createPackages(sqlServer(11, sent));
        assertAll(sent, 15, NonPGScriptsTest::assertSqlServerBatch);
        assertTrue(String.join("\n", sent).contains("SELECT @currentTxSetId=NEXT VALUE FOR _edb_replicator_pub.rrep_txset_seq"));
        // An @CONTROL_SCHEMA left in a piece would mean the schema name was never substituted.
        sent.forEach(s -> assertFalse(s.contains("@CONTROL_SCHEMA"), s));
        sent.clear();
        dao.createPackages(sqlServer(10, sent));
        assertAll(sent, 15, NonPGScriptsTest::assertSqlServerBatch);
        assertTrue(String.join("\n", sent).contains("exec _edb_replicator_pub.nextval '_edb_replicator_pub.rrep_txset_seq',@currentTxSetId output"));

        sent.clear();
        dao.createSequences(sqlServer(10, sent), RepConstants.REPLICATION_GROUP.SMR);
        assertAll(sent, 3 + 3, NonPGScriptsTest::assertSqlServerBatch);
        assertTrue(sent.get(0).contains("CREATE PROCEDURE _edb_replicator_pub.sp_createsequence"));
        assertTrue(sent.get(2).contains("CREATE PROCEDURE _edb_replicator_pub.nextval @sequenceName VARCHAR(256), @nextVal BIGINT OUTPUT"));

        sent.clear();
        dao.createMgmtControlSchema(sqlServer(9, sent));
        assertAll(sent, 16 + 13, NonPGScriptsTest::assertSqlServerBatch);
        // Version 9 predates sysdatetime, so the defaults must use getdate; the indexes 6 and 20
        // follow the order in which pieces are sent.
        assertTrue(sent.get(6).contains("DEFAULT getdate()") && !String.join("", sent).contains("sysdatetime"), sent.get(6));
        assertTrue(sent.get(20).contains("exec _edb_replicator_pub.nextval @sequenceName, @nextVal = @event_id output;"));
        sent.clear();
        dao.createSchedulerControlTables(sqlServer(11, sent));
        PublisherUtil.createSQLServerSchedulerSchemaTriggers(sqlServer(11, sent), false);
        assertAll(sent, 12 + 5 + 8, NonPGScriptsTest::assertSqlServerBatch);
        assertTrue(sent.get(20).contains("SELECT @event_id=NEXT VALUE FOR _edb_replicator_pub.rrep_common_seq;"));
        sent.clear();
        dao.createSubSchedulerTables(sqlServer(11, sent));
        PublisherUtil.createSQLServerSubSchedulerSchemaTriggers(sqlServer(11, sent), false);
        assertAll(sent, 12 + 5 + 8, NonPGScriptsTest::assertSqlServerBatch);
        sent.clear();
        dao.createSubMgmtSchemaTables(sqlServer(11, sent));
        dao.createSubControlSchemaFunctions(sqlServer(11, sent), false);
        assertAll(sent, 4 + 4, NonPGScriptsTest::assertSqlServerBatch);
        sent.clear();
        dao.rename51ControlTablesTo60(sqlServer(11, sent));
        dao.rename51SubscriptionControlTablesTo60(sqlServer(11, sent));
        assertAll(sent, 15 + 4, NonPGScriptsTest::assertSqlServerBatch);
        sent.clear();
        PublisherUtil.disableAllTriggersSQLServer(sqlServer(11, sent));
        PublisherUtil.enableAllTriggersSQLServer(sqlServer(11, sent));
        assertAll(sent, 33 + 33, NonPGScriptsTest::assertSqlServerBatch);
        sent.clear();
        dao.createForeignKeysInControlSchema(sqlServer(11, sent));
        dao.createColumnMappingsTable(sqlServer(11, sent));
        assertAll(sent, 2, NonPGScriptsTest::assertSqlServerBatch);
    }

    @Test
    void sqlServerPackageCreatesExactlyTheObjectsIsPakageExistCounts() throws Exception {
        List<String> sent = new ArrayList<>();
        new SQLServerPublisherDAO().createPackages(sqlServer(11, sent));
        Set<String> created = new LinkedHashSet<>();
        // Every piece must begin with CREATE PROCEDURE or CREATE FUNCTION, and the captured names
        // form the set compared below.
        Pattern p = Pattern.compile("^\\s*CREATE (?:PROCEDURE|FUNCTION) (\\w+)");
        for (String s : sent) {
            Matcher m = p.matcher(s);
            assertTrue(m.find(), s);
            created.add(m.group(1));
        }
        Field f = SQLServerPublisherDAO.class.getDeclaredField("repPackageContents");
        f.setAccessible(true);
        // Set equality ignores order and collapses duplicates, so the check is that both sides
        // name the same objects.
        assertEquals(new LinkedHashSet<>(List.of((String[]) f.get(null))), created);
    }

    @Test
    void edbOracleModePackageLoadsAsTwoStatements() throws Exception {
        List<String> sent = new ArrayList<>();
        new EDBPublisherDAO().createPackages(recordingConnection("EnterpriseDB", 15, sent));
        assertAll(sent, 2, NonPGScriptsTest::assertOracleStatement);
        // Both pieces are qualified with _edb_replicator_pub, and the spec comes before the body.
        assertTrue(sent.get(0).startsWith("CREATE OR REPLACE PACKAGE _edb_replicator_pub.RREP_PKG"));
        assertTrue(sent.get(1).startsWith("CREATE OR REPLACE PACKAGE BODY _edb_replicator_pub.RREP_PKG")
                && sent.get(1).contains("RETURN '7.12.1'"));
        sent.forEach(s -> assertFalse(s.contains("@CONTROL_SCHEMA"), s));
    }

    /** Every column Quartz 1.8.6's JDBC delegate inserts must be in the job-store tables. */
    @Test
    void schedulerTablesHaveTheColumnsQuartzWrites() throws Exception {
        // Quartz writes the table prefix as {0}, so "INSERT INTO {0}X (A, B)" yields X as group 1
        // and "A, B" as group 2.
        Pattern insert = Pattern.compile("INSERT INTO \\{0\\}(\\w+)\\s*\\(([^)]*)\\)");
        // Four runs: the Oracle and SQL Server loaders, each with the publication prefix and the
        // subscription prefix.
        for (boolean oracleDB : new boolean[] { true, false }) {
            for (String prefix : new String[] { "sch_pub_", "sch_sub_" }) {
                List<String> sent = new ArrayList<>();
                if (oracleDB) {
                    OraPublisherDAO dao = new OraPublisherDAO();
                    if (prefix.equals("sch_pub_")) dao.createSchedulerControlTables(oracle(19, sent));
                    else dao.createSubSchedulerTables(oracle(19, sent));
                } else {
                    SQLServerPublisherDAO dao = new SQLServerPublisherDAO();
                    if (prefix.equals("sch_pub_")) dao.createSchedulerControlTables(sqlServer(11, sent));
                    else dao.createSubSchedulerTables(sqlServer(11, sent));
                }
                // Lowercasing the DDL makes the table and column searches ignore case.
                String ddl = String.join("\n", sent).toLowerCase(Locale.ROOT);
                int checked = 0;
                for (Field f : org.quartz.impl.jdbcjobstore.StdJDBCConstants.class.getFields()) {
                    if (f.getType() != String.class) continue;
                    Matcher m = insert.matcher((String) f.get(null));
                    if (!m.find()) continue;
                    String table = prefix + m.group(1).toLowerCase(Locale.ROOT);
                    // SQL Server tables are qualified with _edb_scheduler and Oracle tables are
                    // not, so the searched CREATE TABLE text differs.
                    int at = ddl.indexOf("create table " + (oracleDB ? "" : "_edb_scheduler.") + table + " (");
                    assertTrue(at >= 0, "missing table " + table);
                    // The table body runs up to the first line that starts with ')'.
                    String body = ddl.substring(at, ddl.indexOf("\n)", at));
                    for (String col : m.group(2).split(",")) {
                        // A column must start an indented line and be followed by a space, so a
                        // column whose name merely contains it does not count.
                        assertTrue(Pattern.compile("\\n\\s+" + col.trim().toLowerCase(Locale.ROOT) + " ").matcher(body).find(),
                                table + " lacks " + col.trim());
                    }
                    checked++;
                }
                // At least 10 matched inserts are required, so a scan that finds no Quartz
                // statement can't pass.
                assertTrue(checked >= 10, "Quartz insert statements found: " + checked);
                // Besides the tables, the DDL must also insert the trigger_access row into the
                // locks table.
                assertTrue(ddl.contains("insert into " + (oracleDB ? "" : "_edb_scheduler.") + prefix + "locks (lock_name) values ('trigger_access')"));
            }
        }
    }
}
