/*
 * End-to-end runs of the validator. Two PostgreSQL databases and one MySQL database are created
 * once, with known differences between them, and dropped at the end. Each test starts Main in a
 * child JVM with its own options and checks stdout, the .diff file and the .log file. The tests
 * read the shared databases, and one test adds and then removes a login role. Local servers must
 * accept the postgres and root accounts.
 */
package com.drararix.dv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The validator's jobs, each run as a user would: Main in a child JVM against databases made here. */
class MainTest {
    /**
     * The process id in each name keeps concurrent test JVMs that share the same servers from
     * clashing.
     */
    static final long ID = ProcessHandle.current().pid();
    static final String SRC = "dvt_src_" + ID, TGT = "dvt_tgt_" + ID, MY = "dvt_my_" + ID;

    @TempDir
    static Path dir;

    @BeforeAll
    static void createDatabases() throws Exception {
        // Dropping first clears databases left over by an earlier run that reached these names
        // without cleaning up.
        dropDatabases();
        Dv.pg("postgres", "CREATE DATABASE " + SRC, "CREATE DATABASE " + TGT);
        for (String db : new String[] {SRC, TGT}) {
            // Both databases get identical schemas and shared rows; the statements that follow
            // make them differ.
            Dv.pg(db, "CREATE SCHEMA hr",
                    "CREATE TABLE hr.orders(id int PRIMARY KEY, name varchar(20), amount numeric(10,2), flag boolean)",
                    "CREATE TABLE hr.equal_t(code varchar(5) PRIMARY KEY, val text)",
                    "CREATE TABLE hr.\"MixedCase\"(\"Id\" int PRIMARY KEY, \"Val\" varchar(10))",
                    "CREATE TABLE hr.trimt(id int PRIMARY KEY, s varchar(10))",
                    "CREATE TABLE hr.nopk(a int)",
                    "INSERT INTO hr.orders VALUES (1,'apple',1.50,true),(2,'pear',2.00,false)",
                    "INSERT INTO hr.equal_t VALUES ('a','x'),('b','O''Brien')",
                    "INSERT INTO hr.\"MixedCase\" VALUES (1,'one'),(2,'two')",
                    "CREATE SCHEMA hk", "CREATE TABLE hk.proj(code varchar(10), yr int, title text, PRIMARY KEY (yr, code))",
                    "INSERT INTO hk.proj VALUES ('a',2023,'alpha'),('b',2024,'beta')",
                    "CREATE SCHEMA hp", "CREATE TABLE hp.codes(code varchar(10) PRIMARY KEY, val text)",
                    "CREATE TABLE hp.tags(id int, tag varchar(10), note text, PRIMARY KEY (id, tag))");
        }
        // Source-only changes: orders row 3 is added and row 2's amount becomes 2.10, and
        // MixedCase row 2 becomes TWO. There is also a trimt row, a proj row c, a codes key that
        // contains '|', and a tags row whose key ends in an empty string.
        Dv.pg(SRC, "INSERT INTO hr.orders VALUES (3,'plum',3.25,null)", "UPDATE hr.orders SET amount=2.10 WHERE id=2",
                "UPDATE hr.\"MixedCase\" SET \"Val\"='TWO' WHERE \"Id\"=2", "INSERT INTO hr.trimt VALUES (1,'abc')",
                "INSERT INTO hk.proj VALUES ('c',2025,'gamma')", "INSERT INTO hp.codes VALUES ('x|y','one')",
                "INSERT INTO hp.tags VALUES (1,'','a')");
        // Target-only changes: orders row 4 and a trimt value with trailing spaces. The target
        // also gets the myt schema, which is compared against the MySQL table.
        Dv.pg(TGT, "INSERT INTO hr.orders VALUES (4,'kiwi',4.00,true)", "INSERT INTO hr.trimt VALUES (1,'abc  ')",
                "UPDATE hk.proj SET title='BETA' WHERE code='b'", "INSERT INTO hp.codes VALUES ('x|y','ONE')",
                "INSERT INTO hp.tags VALUES (1,'','b')",
                "CREATE SCHEMA myt", "CREATE TABLE myt.items(id int PRIMARY KEY, name varchar(20), placed timestamp)",
                "INSERT INTO myt.items VALUES (1,'apple','2024-01-01 10:00'),(2,'pear','2024-01-02 11:00')");
        // The MySQL table differs from myt.items in row 2's letter case and in row 3, which exists
        // only in MySQL. Its column Name is mixed case.
        Dv.my("CREATE DATABASE " + MY, "CREATE TABLE " + MY + ".items(id int PRIMARY KEY, Name varchar(20), placed datetime)",
                "INSERT INTO " + MY + ".items VALUES (1,'apple','2024-01-01 10:00:00'),(2,'PEAR','2024-01-02 11:00:00'),(3,'plum','2024-01-03 00:00:00')");
    }

    @AfterAll
    static void dropDatabases() throws Exception {
        // FORCE ends any session still connected, so the drop does not fail.
        Dv.pg("postgres", "DROP DATABASE IF EXISTS " + SRC + " WITH (FORCE)", "DROP DATABASE IF EXISTS " + TGT + " WITH (FORCE)");
        Dv.my("DROP DATABASE IF EXISTS " + MY);
    }

    /**
     * The source port and user follow the source type. The target is always the PostgreSQL TGT
     * database.
     */
    static List<String> conn(String sdbms, String sdb, String spw) {
        return List.of("-sdbms", sdbms, "-sh", "127.0.0.1", "-sp", sdbms.equals("mysql") ? "3306" : "5432", "-sdb", sdb,
                "-su", sdbms.equals("mysql") ? "root" : "postgres", "-spw", spw,
                "-tdbms", "postgresql", "-th", "127.0.0.1", "-tp", "5432", "-tdb", TGT, "-tu", "postgres", "-tpw", "x");
    }

    static Dv.Run run(List<String> conn, String... opts) throws Exception {
        // "-ld @LOGS" comes first so that Dv.main can swap in the run's own logging folder.
        // Connection arguments go last, which puts a properties file at the end.
        List<String> args = new ArrayList<>(List.of("-ld", "@LOGS"));
        args.addAll(List.of(opts));
        args.addAll(conn);
        return Dv.main(dir, args.toArray(new String[0]));
    }

    /** Every difference of the hr schema, as the full comparison reports it. */
    static void assertAllDifferences(Dv.Run r) {
        // The diff lines show the source row with '-' and the target row with '+'. Each column is
        // padded to its display width plus one space; for example, Val varchar(10) takes 11
        // characters.
        assertEquals(0, r.exit(), r.out());
        assertTrue(r.diff().contains("Table: MixedCase\nId          Val        \n"), r.diff());
        assertTrue(r.diff().contains("-2           TWO        \n+2           two        \n"), r.diff());
        // Amounts print as 2.1 and 2.0, and row 3's null flag prints as blanks.
        assertTrue(r.diff().contains("-2           pear                 2.1          false \n"
                + "+2           pear                 2.0          false \n"
                + "-3           plum                 3.25               \n"
                + "+4           kiwi                 4.0          true  \n"), r.diff());
        // The trailing spaces of the target value are lost in the padding, yet the row still
        // counts.
        assertTrue(r.diff().contains("-1           abc        \n+1           abc        \n"), r.diff());
        assertFalse(r.diff().contains("equal_t"), r.diff());
        // The five errors are three in orders, one in MixedCase and one in trimt. nopk has no
        // primary key, which gives the single limitation.
        assertTrue(r.log().contains("Errors count: 5"), r.log());
        assertTrue(r.log().contains("Tables having primary key limitation count: 1"), r.log());
    }

    @Test
    void commandLineModeComparesTheSchema() throws Exception {
        Dv.Run r = run(conn("postgresql", SRC, "x"), "-ss", "hr");
        assertAllDifferences(r);
        assertTrue(r.log().contains("Finished validating table equal_t with 0 errors."), r.log());
        assertTrue(r.out().contains("Finished validating table orders with 3 errors."), r.out());
    }

    @Test
    void keyDeclaredInAnotherOrderThanItsColumns() throws Exception {
        // The key is declared as (yr, code), but the diff lists columns in table order and the run
        // reports no error.
        Dv.Run r = run(conn("postgresql", SRC, "x"), "-ss", "hk");
        assertFalse(r.out().contains("ERROR"), r.out());
        assertTrue(r.diff().contains("-b          2024        beta ") && r.diff().contains("+b          2024        BETA ")
                && r.diff().contains("-c          2025        gamma "), r.diff());
    }

    @Test
    void keyValueWithSeparatorOrEmptyLastValue() throws Exception {
        // A key containing '|' and a key ending in an empty value are each reported as a single
        // changed row.
        Dv.Run r = run(conn("postgresql", SRC, "x"), "-ss", "hp");
        assertTrue(r.out().contains("Finished validating table codes with 1 errors.")
                && r.out().contains("Finished validating table tags with 1 errors."), r.out());
        assertTrue(r.diff().contains("-x|y        one ") && r.diff().contains("+x|y        ONE "), r.diff());
        assertTrue(r.diff().contains("-1                      a ") && r.diff().contains("+1                      b "), r.diff());
    }

    @Test
    void failedFetchIsReportedNotCompared() throws Exception {
        String ro = "dvt_ro_" + ID;
        // Roles belong to the whole server, hence the pid suffix. The new role has no grant on hr,
        // so reading orders fails.
        Dv.pg("postgres", "CREATE ROLE " + ro + " LOGIN");
        try {
            List<String> c = new ArrayList<>(conn("postgresql", SRC, "x"));
            c.set(c.indexOf("-su") + 1, ro);
            Dv.Run r = run(c, "-ss", "hr", "-it", "orders");
            assertTrue(r.log().contains("permission denied"), r.out());
            assertFalse(r.out().contains("Finished validating table orders"), r.out());
        } finally {
            // The role is dropped even when an assertion fails.
            Dv.pg("postgres", "DROP ROLE " + ro);
        }
    }

    @Test
    void propertyFileModeWithSummaryOnly() throws Exception {
        // Both connections come from the file instead of the command line.
        Path props = dir.resolve("conn.properties");
        Files.writeString(props, "source_dbms=POSTGRESQL\nsource_host=127.0.0.1\nsource_port=5432\nsource_database=" + SRC
                + "\nsource_user=postgres\nsource_password=x\ntarget_dbms=POSTGRESQL\ntarget_host=127.0.0.1\ntarget_port=5432\n"
                + "target_database=" + TGT + "\ntarget_user=postgres\ntarget_password=x\n");
        // With -ds true, stdout keeps only the summary, and the same differences are still
        // reported.
        Dv.Run r = run(List.of(props.toString()), "-ss", "hr", "-ds", "true");
        assertAllDifferences(r);
        assertFalse(r.out().contains("Validating Table"), r.out());
        assertTrue(r.out().contains("DataValidator Summary") && r.out().contains("Errors count: 5"), r.out());
    }

    @Test
    void includeAndExcludeTables() throws Exception {
        // The include run counts MixedCase (1 error) and equal_t (0). The exclude run leaves
        // orders (3) and trimt (1), which gives 4.
        Dv.Run in = run(conn("postgresql", SRC, "x"), "-ss", "hr", "-it", "MixedCase,equal_t");
        assertTrue(in.out().contains("All tables count: 2") && in.out().contains("Errors count: 1"), in.out());
        assertFalse(in.diff().contains("orders"), in.diff());
        Dv.Run ex = run(conn("postgresql", SRC, "x"), "-ss", "hr", "-et", "MixedCase,equal_t,nopk");
        assertTrue(ex.out().contains("All tables count: 2") && ex.out().contains("Errors count: 4"), ex.out());
        assertFalse(ex.diff().contains("MixedCase"), ex.diff());
    }

    @Test
    void skipAndTrimOptionsChangeTheReport() throws Exception {
        List<String> c = conn("postgresql", SRC, "x");
        // With -srs, the source-only row 3 is not reported.
        String srs = run(c, "-ss", "hr", "-it", "orders", "-srs", "true").diff();
        assertFalse(srs.contains("-3 "), srs);
        assertTrue(srs.contains("+4 ") && srs.contains("-2 "), srs);
        // With -srt, the target-only row 4 is not reported.
        String srt = run(c, "-ss", "hr", "-it", "orders", "-srt", "true").diff();
        assertFalse(srt.contains("+4 "), srt);
        assertTrue(srt.contains("-3 ") && srt.contains("+2 "), srt);
        // With -srb, the changed row 2 that exists on both sides is not reported.
        String srb = run(c, "-ss", "hr", "-it", "orders", "-srb", "true").diff();
        assertFalse(srb.contains("-2 ") || srb.contains("+2 "), srb);
        assertTrue(srb.contains("-3 ") && srb.contains("+4 "), srb);
        // With -tav, trailing spaces are ignored, so trimt matches, and no .diff file is left,
        // which makes Dv.read return null.
        Dv.Run tav = run(c, "-ss", "hr", "-it", "trimt", "-tav", "true");
        assertTrue(tav.out().contains("Finished validating table trimt with 0 errors."), tav.out());
        assertNull(tav.diff(), "no .diff is kept without errors");
    }

    @Test
    void mysqlSourceAgainstPostgresTarget() throws Exception {
        // The MySQL database name is used as the source schema and myt as the target schema. The
        // two errors are row 2 (PEAR against pear) and row 3, which is missing in the target.
        // Equal timestamps are not counted.
        Dv.Run r = run(conn("mysql", MY, ""), "-ss", MY, "-ts", "myt");
        assertEquals(0, r.exit(), r.out());
        assertTrue(r.out().contains("Finished validating table items with 2 errors."), r.out());
        assertTrue(r.diff().startsWith("---MYSQL"), r.diff());
        assertTrue(r.diff().contains("-2           PEAR ") && r.diff().contains("+2           pear ")
                && r.diff().contains("-3           plum "), r.diff());
    }

    @Test
    void enterprisedbSourceThroughTheStandInDriver() throws Exception {
        // The PostgreSQL source database is named as type enterprisedb. It must give the same
        // differences, with a .diff header naming ENTERPRISEDB.
        Dv.Run r = run(conn("enterprisedb", SRC, "x"), "-ss", "hr");
        assertAllDifferences(r);
        assertTrue(r.diff().startsWith("---ENTERPRISEDB"), r.diff());
    }

    @Test
    void versionAndHelpExitZero() throws Exception {
        Dv.Run v = Dv.main(dir, "-v");
        assertEquals(0, v.exit());
        assertTrue(v.out().contains("DataValidator Build 3"), v.out());
        // With -h, usage is printed and the run exits 0 even though --bogus is also given, while
        // --bogus alone fails in ArgumentRulesTest.
        Dv.Run h = Dv.main(dir, "-h", "--bogus");
        assertEquals(0, h.exit());
        assertTrue(h.out().startsWith("Usage: "), h.out());
    }

    @Test
    void incompleteConnectionOptionsExitMinusOne() throws Exception {
        // Only the source type and host are given, so the connection set is incomplete.
        Dv.Run r = Dv.main(dir, "-ss", "hr", "-sdbms", "postgresql", "-sh", "127.0.0.1");
        assertEquals(255, r.exit());
        assertTrue(r.out().contains("Please provide the full set of parameter(s) for command line connection"), r.out());
    }

    @Test
    void wrongPasswordGivesFailure() throws Exception {
        // The local PostgreSQL trusts every password, so the MariaDB root account is used.
        Dv.Run r = run(conn("mysql", MY, "wrong"), "-ss", MY, "-ts", "myt");
        // The run reports FAILURE, followed by an ERROR line that carries the server's
        // access-denied text.
        assertTrue(r.out().contains("Result: FAILURE\nERROR: "), r.out());
        assertTrue(r.out().contains("Access denied"), r.out());
    }
}
