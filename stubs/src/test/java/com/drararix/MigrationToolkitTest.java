// Tests of the stand-in for the maker's migration tool (com.drararix.MigrationToolkit), run as the
// snapshot runs it: a child JVM with -DrepTempPath, -Dprop and the arguments PublisherUtil.constructMTKCmdLineArgsPG
// builds (default server settings, SMR, trigger mode), against two PostgreSQL databases made here.
package com.drararix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MigrationToolkitTest {

    private static final String SERVER = "jdbc:postgresql://127.0.0.1:5432/";
    private final String srcDB = "mtk_src_" + ProcessHandle.current().pid();
    private final String tgtDB = "mtk_tgt_" + ProcessHandle.current().pid();
    private final String tempPath = System.getProperty("java.io.tmpdir") + File.separator;
    private final String statsFile = "snapshot_stats_1_1.properties";

    @BeforeEach
    void createDatabases() throws SQLException {
        dropDatabases();
        sql("postgres", "CREATE DATABASE " + srcDB, "CREATE DATABASE " + tgtDB);
        sql(srcDB, "CREATE SCHEMA hr",
                "CREATE TABLE hr.dept (id int PRIMARY KEY, name varchar(30) NOT NULL)",
                "CREATE TABLE hr.emp (id int PRIMARY KEY, name varchar(20), salary numeric(10,2), note text DEFAULT 'none')",
                "INSERT INTO hr.dept VALUES (1, 'sales'), (2, 'it')",
                "INSERT INTO hr.emp VALUES (1, 'ann', 50, 'a'), (2, 'bob', 150, 'b'), (3, 'cy', 250, NULL)");
    }

    @AfterEach
    void dropDatabases() throws SQLException {
        sql("postgres", "DROP DATABASE IF EXISTS " + srcDB + " WITH (FORCE)", "DROP DATABASE IF EXISTS " + tgtDB + " WITH (FORCE)");
        new File(tempPath + statsFile).delete();
    }

    @Test
    void schemaOnlyRunCreatesTablesThenDataOnlyRunCopiesFilteredRows() throws Exception {
        assertEquals(0, runTool(schemaArgs("dept,emp", "hr")));
        assertEquals("S", stats().getProperty("STATUS"));
        assertEquals("2", query(tgtDB, "SELECT count(*) FROM information_schema.table_constraints"
                + " WHERE table_schema = 'hr' AND constraint_type = 'PRIMARY KEY'"));
        assertEquals("'none'::text", query(tgtDB, "SELECT column_default FROM information_schema.columns"
                + " WHERE table_schema = 'hr' AND table_name = 'emp' AND column_name = 'note'"));

        sql(tgtDB, "INSERT INTO hr.emp VALUES (9, 'old', 1, NULL)"); // -truncLoad empties it first
        Properties filter = new Properties();
        filter.setProperty("emp", "salary > 100");
        File filterFile = new File(tempPath + "filter_clause_test.properties");
        try (FileOutputStream out = new FileOutputStream(filterFile)) {
            filter.store(out, null);
        }
        try {
            assertEquals(0, runTool(dataArgs(filterFile.getPath(), "dept,emp", "hr")));
        } finally {
            filterFile.delete();
        }
        Properties stats = stats();
        assertEquals("S", stats.getProperty("STATUS"));
        assertEquals("2", stats.getProperty("hr.dept"));
        assertEquals("2", stats.getProperty("hr.emp"));
        assertEquals("4", stats.getProperty("ROW_COUNT"));
        assertEquals("2,3", query(tgtDB, "SELECT string_agg(id::text, ',' ORDER BY id) FROM hr.emp"));
        assertEquals("250.00", query(tgtDB, "SELECT salary FROM hr.emp WHERE id = 3"));
    }

    @Test
    void missingTableFailsInStatsAndExitStatus() throws Exception {
        sql(tgtDB, "CREATE SCHEMA hr", "CREATE TABLE hr.dept (id int PRIMARY KEY, name varchar(30))");
        int exit = runTool(dataArgs(null, "dept,nosuch", "hr"));
        assertTrue(exit != 0);
        Properties stats = stats();
        assertEquals("F", stats.getProperty("STATUS"));
        assertTrue(stats.getProperty("ERROR_MESSAGE").contains("hr.nosuch"));
        assertNull(stats.getProperty("hr.nosuch"));
        assertEquals("0", query(tgtDB, "SELECT count(*) FROM hr.dept"));
    }

    @Test
    void snapshotRunWithServerConnRetryAndParallelLoadOptionsCopiesRows() throws Exception {
        sql(tgtDB, "CREATE SCHEMA hr", "CREATE TABLE hr.dept (id int PRIMARY KEY, name varchar(30))");
        // as the snapshot builds it with the default server settings: retry options, then takeSnapshot's loader options
        List<String> args = dataArgs(null, "dept", "hr");
        args.addAll(args.indexOf("-xdbLogMode"), Arrays.asList("-connRetryCount", "3", "-connRetryInterval", "30",
                "-pgIdleTxSessionTimeout", "180"));
        args.addAll(args.indexOf("-xdbLogMode") + 2, Arrays.asList("-loaderCount", "4", "-parallelLoadRowLimit", "100000",
                "-tableLoaderLimit", "2"));
        assertEquals(0, runTool(args));
        assertEquals("S", stats().getProperty("STATUS"));
        assertEquals("2", query(tgtDB, "SELECT count(*) FROM hr.dept"));
    }

    @Test
    void mmrSchemaRunCopiesTheTableTriggerAndItsFunction() throws Exception {
        sql(srcDB, "CREATE SCHEMA cap", "CREATE TABLE cap.log (id int)",
                "CREATE FUNCTION cap.rrpi_emp() RETURNS trigger LANGUAGE plpgsql AS $$BEGIN INSERT INTO cap.log VALUES (NEW.id); RETURN NEW; END$$",
                "CREATE TRIGGER rrpi_emp AFTER INSERT ON hr.emp FOR EACH ROW EXECUTE FUNCTION cap.rrpi_emp()");
        // constructMTKCmdLineArgsPG for MMR: -triggers and -privileges in place of -skipFKConst
        List<String> args = schemaArgs("emp", "hr");
        args.set(args.indexOf("-skipFKConst"), "-triggers");
        args.add(args.indexOf("-triggers") + 1, "-privileges");
        assertEquals(0, runTool(args));
        assertEquals("S", stats().getProperty("STATUS"));
        assertEquals("cap.rrpi_emp", query(tgtDB, "SELECT tgfoid::regproc::text FROM pg_trigger WHERE tgname = 'rrpi_emp'"
                + " AND tgrelid = 'hr.emp'::regclass"));
    }

    /** constructMTKCmdLineArgsPG, MIGRATION_TYPE.SCHEMA, SMR, no server settings. */
    private List<String> schemaArgs(String tables, String schemas) {
        return new ArrayList<>(Arrays.asList("-schemaOnly", "-allDomains", "-constraints", "-indexes", "-skipFKConst",
                "-analyze", "-logDir", "/var/log/edb/xdb", "-sourceDBType", "PostgreSQL", "-targetDBType", "PostgreSQL",
                "-targetSchema", schemas, "-verbose", "on", "-genStats", "-statsFile", statsFile, "-exitOnError",
                "-importViewAsTable", "-escapeTabDelimiter", "true", "-tables", tables, schemas));
    }

    /** constructMTKCmdLineArgsPG, MIGRATION_TYPE.DATA, SMR, trigger mode, no server settings. */
    private List<String> dataArgs(String filterFile, String tables, String schemas) {
        List<String> args = new ArrayList<>();
        if (filterFile != null)
            args.addAll(Arrays.asList("-filterProp", filterFile, "-filterProp", filterFile));
        args.addAll(Arrays.asList("-dataOnly", "-truncLoad", "-escapeTabDelimiter", "true", "-analyze",
                "-replicationMode", "S", "-xdbLogMode", "T", "-analyze", "-logDir", "/var/log/edb/xdb",
                "-sourceDBType", "PostgreSQL", "-targetDBType", "PostgreSQL", "-targetSchema", schemas,
                "-verbose", "on", "-genStats", "-statsFile", statsFile, "-exitOnError", "-importViewAsTable",
                "-escapeTabDelimiter", "true", "-tables", tables, schemas));
        return args;
    }

    /** Starts the tool as PublisherDAO.runMTKForReplication does, with a file as prepareMTKPropertiesFile writes it. */
    private int runTool(List<String> args) throws Exception {
        File prop = File.createTempFile("mtk", ".prop");
        String nl = System.lineSeparator();
        Files.write(prop.toPath(), ("SRC_DB_URL=" + SERVER + srcDB + nl + "SRC_DB_USER=postgres" + nl + "SRC_DB_PASSWORD=trust" + nl
                + "TARGET_DB_URL=" + SERVER + tgtDB + nl + "TARGET_DB_USER=postgres" + nl + "TARGET_DB_PASSWORD=trust")
                .getBytes(StandardCharsets.UTF_8));
        List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-DrepTempPath=" + tempPath, "-classpath", System.getProperty("java.class.path"), "-Dprop=" + prop.getPath(),
                "com.drararix.MigrationToolkit"));
        cmd.addAll(args);
        try {
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            try (InputStream in = p.getInputStream()) {
                System.out.print(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            return p.waitFor();
        } finally {
            prop.delete();
        }
    }

    private Properties stats() throws Exception {
        Properties p = new Properties();
        File f = new File(tempPath + statsFile);
        assertTrue(f.exists(), "stats file " + f);
        try (InputStream in = new FileInputStream(f)) {
            p.load(in);
        }
        assertFalse(p.isEmpty());
        return p;
    }

    private static void sql(String db, String... statements) throws SQLException {
        try (Connection c = DriverManager.getConnection(SERVER + db, "postgres", ""); Statement st = c.createStatement()) {
            for (String s : statements)
                st.execute(s);
        }
    }

    private static String query(String db, String select) throws SQLException {
        try (Connection c = DriverManager.getConnection(SERVER + db, "postgres", "");
                Statement st = c.createStatement(); ResultSet rs = st.executeQuery(select)) {
            rs.next();
            return rs.getString(1);
        }
    }
}
