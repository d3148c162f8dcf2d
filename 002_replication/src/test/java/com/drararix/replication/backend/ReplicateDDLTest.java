/*
 * Runs -replicateddl against a trigger-mode single-master publication and checks where the DDL
 * lands. setUp builds a publication and a subscription database and starts a publication and a
 * subscription server that share one temporary home. It then publishes emp and loads the
 * subscription's copy by hand. replicateDDL writes the statement to a script file and returns the
 * raw RepCLI result, so each test can check either success or refusal. The tests must run in
 * order: the refusal test records column lists that already include the column the first test
 * adds, and shows that they stay the same.
 */
package com.drararix.replication.backend;

import static com.drararix.replication.ReplicationServerProcess.publishEmp;
import static com.drararix.replication.ReplicationServerProcess.rows;
import static com.drararix.replication.ReplicationServerProcess.cli;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drararix.replication.ReplicationServerProcess;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * DDL replication of a trigger-mode single-master publication through RepCLI -replicateddl, that is
 * the publication server, PublisherDAO.replicateDDLChanges and PGDBHandler, on PostgreSQL databases
 * made here. The subscription takes its initial data offline (offlineSnapshot=true).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ReplicateDDLTest
{
	/**
	 * The process id in the database names keeps concurrent JVMs on one PostgreSQL server from
	 * using the same databases.
	 */
	private static final long PID = ProcessHandle.current().pid();
	private static final String PUBDB = "ddl_pub_" + PID;
	private static final String SUBDB = "ddl_sub_" + PID;

	private static File home;
	private static ReplicationServerProcess pub;
	private static ReplicationServerProcess sub;
	private static String pubFile;
	private static String subFile;

	@BeforeAll
	static void setUp() throws Exception
	{
		// Dropping first clears databases of the same names left by an earlier run, which would
		// otherwise make CREATE DATABASE fail.
		ReplicationServerProcess.dropDatabases(PUBDB, SUBDB);
		ReplicationServerProcess.sql("postgres", "CREATE DATABASE " + PUBDB, "CREATE DATABASE " + SUBDB);
		ReplicationServerProcess.sql(PUBDB, "CREATE TABLE public.emp (id INT PRIMARY KEY, name VARCHAR(40))",
				"INSERT INTO public.emp VALUES (1, 'a')");
		home = Files.createTempDirectory("ddl").toFile();
		ReplicationServerProcess.writeReplConf(home, PUBDB);
		pub = new ReplicationServerProcess("pubserver", home);
		// The config is written before either server starts, so offlineSnapshot=true is already in
		// place when the servers come up.
		Files.writeString(new File(home, "etc/xdb_pubserver.conf").toPath(), "logging.level=INFO\nofflineSnapshot=true\n");
		sub = new ReplicationServerProcess("subserver", home);
		pub.start();
		sub.start();
		pubFile = pub.svrFile();
		subFile = sub.svrFile();

		// The rest of the class refers to the publication as pub1 and the subscription as sub1.
		publishEmp(home, pubFile, subFile, PUBDB, SUBDB);
		// The offline initial load.
		ReplicationServerProcess.sql(SUBDB, "CREATE TABLE public.emp (id INT PRIMARY KEY, name VARCHAR(40))",
				"INSERT INTO public.emp VALUES (1, 'a')");
	}

	@AfterAll
	static void tearDown() throws Exception
	{
		// The null checks cover a setUp that failed before the servers were built; the
		// subscription server is stopped before the publication server.
		if (sub != null)
			sub.stop();
		if (pub != null)
			pub.stop();
		ReplicationServerProcess.dropDatabases(PUBDB, SUBDB);
	}

	/**
	 * Every call overwrites the same ddl.sql in home, and the result is returned without being
	 * checked, so a refused script can still be examined.
	 */
	private static String[] replicateDDL(String ddl) throws Exception
	{
		File script = new File(home, "ddl.sql");
		Files.writeString(script.toPath(), ddl);
		return cli(home, "-replicateddl", "pub1", "-table", "public.emp", "-ddlscriptfile", script.getPath(), "-repsvrfile", pubFile);
	}

	/**
	 * Names come back in ordinal order, so two lists compare column by column; schema and table go
	 * into the SQL as literal text.
	 */
	private static List<String> columns(String db, String schema, String table) throws Exception
	{
		return rows(db, "SELECT column_name FROM information_schema.columns WHERE table_schema = '" + schema
				+ "' AND table_name = '" + table + "' ORDER BY ordinal_position");
	}

	@Test
	@Order(1)
	void addColumnReachesPublicationShadowTriggerAndSubscription() throws Exception
	{
		String[] r = replicateDDL("ALTER TABLE public.emp ADD COLUMN dept VARCHAR(10);\n");
		// r[0] must be "0"; r[1] and r[2] are joined only to explain a failure.
		assertEquals("0", r[0], r[1] + r[2]);
		assertTrue(r[1].contains("DDL changes successfully replicated to all database nodes."), r[1]);
		assertTrue(columns(PUBDB, "public", "emp").contains("dept"));
		assertTrue(columns(SUBDB, "public", "emp").contains("dept"));
		// The shadow table is rrst_ plus schema and table, and it must gain both the new column
		// and its rrep_old_ counterpart.
		List<String> shadow = columns(PUBDB, "_edb_replicator_pub", "rrst_public_emp");
		assertTrue(shadow.contains("dept") && shadow.contains("rrep_old_dept"), shadow.toString());

		// The trigger now records the new column, and synchronize carries it.
		ReplicationServerProcess.sql(PUBDB, "INSERT INTO public.emp VALUES (2, 'b', 'sales')");
		// Synchronize goes through the subscription server's file, which differs from the one
		// -replicateddl used.
		String[] s = cli(home, "-dosynchronize", "sub1", "-repsvrfile", subFile);
		assertTrue(s[1].contains("Synchronize completed successfully."), s[1] + s[2]);
		// Row 1 existed before dept was added, so it reads null; row 2 shows that the trigger
		// captured the new column.
		assertEquals(List.of("1|a|null", "2|b|sales"), rows(SUBDB, "SELECT id, name, dept FROM public.emp ORDER BY id"));
	}

	@Test
	@Order(2)
	void refusedStatementChangesNothing() throws Exception
	{
		// Taken after the first test, this list already holds dept, so the two equality checks
		// show that neither side changed.
		List<String> pubCols = columns(PUBDB, "public", "emp");
		String[] r = replicateDDL("DROP TABLE public.emp;\n");
		// The message is searched in both output parts, because a refusal may appear in either of
		// them.
		assertTrue((r[1] + r[2]).contains("The DDL script contains one or more invalid commands!"), r[1] + r[2]);
		assertEquals(pubCols, columns(PUBDB, "public", "emp"));
		assertEquals(pubCols, columns(SUBDB, "public", "emp"));
	}
}
