/*
 * Runs the single-master RepCLI jobs end to end against one publication server and one
 * subscription server, which share a temporary home and an edb-repl.conf whose control database is
 * the publication database. Setup makes two PostgreSQL databases named with this JVM's pid and
 * fills the publication one with an hr schema. The ordered tests build on each other through
 * static state: publication database ID 1, the publications pubt and pubs, and the filterId and
 * subDBId read from RepCLI output. Orders 100 to 104 check exit codes and a startup setting, and
 * order 200 removes the databases last.
 */
package com.drararix.replication;

import static com.drararix.replication.ReplicationServerProcess.ok;
import static com.drararix.replication.ReplicationServerProcess.rows;
import static com.drararix.replication.ReplicationServerProcess.cli;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The single-master jobs of RepCLI against a publication and a subscription server started as the
 * README starts them, on PostgreSQL databases made here: one test per purpose group, in the order a
 * user goes through them, then the error paths.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SingleMasterJobsTest
{
	/**
	 * The pid suffix gives each JVM its own database names on the shared local PostgreSQL.
	 */
	private static final long PID = ProcessHandle.current().pid();
	private static final String PUBDB = "smr_pub_" + PID;
	private static final String SUBDB = "smr_sub_" + PID;

	/**
	 * These fields are static because each ordered test uses what earlier tests created, and JUnit
	 * makes a new instance for every test.
	 */
	private static File home;
	private static ReplicationServerProcess pub;
	private static ReplicationServerProcess sub;
	private static String pubFile;
	private static String subFile;

	@BeforeAll
	static void startServers() throws Exception
	{
		// Dropping first clears databases left by an earlier run that had the same pid, so CREATE
		// DATABASE does not fail.
		ReplicationServerProcess.dropDatabases(PUBDB, SUBDB);
		ReplicationServerProcess.sql("postgres", "CREATE DATABASE " + PUBDB, "CREATE DATABASE " + SUBDB);
		// hr.nopk has no primary key and hr.v_emp is a view; both go into the snapshot-only
		// publication pubs later. The two emp rows reappear as "1|1|x|10" and "2|2|y|20" after the
		// snapshot.
		ReplicationServerProcess.sql(PUBDB, "CREATE SCHEMA hr",
				"CREATE TABLE hr.dept (id int PRIMARY KEY, name text)",
				"CREATE TABLE hr.emp (id int PRIMARY KEY, dept_id int REFERENCES hr.dept, name text, sal numeric)",
				"CREATE TABLE hr.loc (id int PRIMARY KEY, city text)", "CREATE TABLE hr.nopk (a int)",
				"INSERT INTO hr.dept VALUES (1, 'a'), (2, 'b')", "INSERT INTO hr.emp VALUES (1, 1, 'x', 10), (2, 2, 'y', 20)",
				"CREATE VIEW hr.v_emp AS SELECT * FROM hr.emp");
		// Both servers get the same home, so they read one conf/edb-repl.conf, and each writes its
		// own etc/xdb_MODE.conf.
		home = Files.createTempDirectory("smr").toFile();
		ReplicationServerProcess.writeReplConf(home, PUBDB);
		pub = new ReplicationServerProcess("pubserver", home);
		sub = new ReplicationServerProcess("subserver", home);
		// start blocks until the server prints its started line, polling 600 times at 100 ms
		// (about 60 s), and fails if the process dies first.
		pub.start();
		sub.start();
		pubFile = pub.svrFile();
		subFile = sub.svrFile();
	}

	@AfterAll
	static void stopServers() throws Exception
	{
		// The null checks cover a @BeforeAll that failed before a server was built. The
		// subscription server stops before the publication server.
		if (sub != null)
			sub.stop();
		if (pub != null)
			pub.stop();
		// PUBDB2 is dropped here too because furtherPublicationDatabase creates it, in case its
		// own removal did not run.
		ReplicationServerProcess.dropDatabases(PUBDB, SUBDB, PUBDB2);
	}

	/**
	 * The encrypted form of "postgres", passed with -dbpassword.
	 */
	private static final String DBPW = ReplicationServerProcess.ENC_DB_PASSWORD;

	@Test
	@Order(1)
	void serverInformation() throws Exception
	{
		// ok returns { exit code, stdout, stderr }, so index 1 is the standard output.
		assertEquals("7.6.0", ok(home, "-repversion", "-repsvrfile", pubFile)[1].trim());
		// (?s) lets the trailing .* cross the newline after "minutes".
		assertTrue(ok(home, "-uptime", "-repsvrfile", pubFile)[1].matches("(?s)\\d+ days \\d+ hours \\d+ minutes.*"));
		assertTrue(ok(home, "-reloadconf", "-repsvrfile", pubFile)[1].contains("Configuration was reloaded successfully."));
		assertTrue(ok(home, "-reloadconf", "-repsvrfile", subFile)[1].contains("subscription server"));
		// -encrypt encrypts each input line, so "postgres" and "adminpw" must come out as the two
		// constants used in the config files.
		File in = new File(home, "pw.txt");
		File out = new File(home, "pw.enc");
		Files.writeString(in.toPath(), "postgres\nadminpw\n");
		ok(home, "-encrypt", "-input", in.getPath(), "-output", out.getPath());
		assertEquals(ReplicationServerProcess.ENC_DB_PASSWORD + "\n" + ReplicationServerProcess.ENC_ADMIN_PASSWORD + "\n",
				Files.readString(out.toPath()));
	}

	@Test
	@Order(2)
	void publicationDatabases() throws Exception
	{
		// The first publication database on a new control database gets ID 1, and later tests pass
		// "1" as -pubdbid.
		assertTrue(ok(home, "-addpubdb", "-repsvrfile", pubFile, "-dbtype", "postgresql", "-dbhost", "127.0.0.1", "-dbport",
				"5432", "-dbuser", "postgres", "-dbpassword", DBPW, "-database", PUBDB, "-repgrouptype", "s")[1]
						.contains("Publication database ID: 1"));
		// The first publication database is the controller: its keys are written into edb-repl.conf.
		assertTrue(Files.readString(new File(home, "conf/edb-repl.conf").toPath()).contains("database=" + PUBDB));
		assertTrue(ok(home, "-updatepubdb", "-repsvrfile", pubFile, "-pubdbid", "1", "-dbhost", "127.0.0.1", "-dbport", "5432",
				"-dbuser", "postgres", "-dbpassword", DBPW, "-database", PUBDB)[1].contains("has been updated"));
		// endsWith("\n1\n") requires the ID to be the last line, below any header RepCLI prints.
		assertTrue(ok(home, "-printpubdbids", "-repsvrfile", pubFile)[1].endsWith("\n1\n"));
		assertTrue(ok(home, "-printpubdbidsdetails", "-repsvrfile", pubFile)[1].contains("1:127.0.0.1:5432:" + PUBDB + ":postgres"));
		assertTrue(ok(home, "-printcontrollerdbid", "-repsvrfile", pubFile)[1].endsWith("\n1\n"));
		// The table without a primary key and the view are both offered; the view is tagged VIEW.
		assertTrue(ok(home, "-gettablesfornewpub", "-repsvrfile", pubFile, "-pubdbid", "1")[1]
				.contains("[[hr.dept, TABLE], [hr.emp, TABLE], [hr.loc, TABLE], [hr.nopk, TABLE], [hr.v_emp, VIEW]]"));
	}

	@Test
	@Order(3)
	void publications() throws Exception
	{
		ok(home, "-createpub", "pubt", "-repsvrfile", pubFile, "-pubdbid", "1", "-reptype", "t", "-tables", "hr.dept", "hr.emp");
		// snapshot-only, with a view
		ok(home, "-createpub", "pubs", "-repsvrfile", pubFile, "-pubdbid", "1", "-reptype", "s", "-tables", "hr.nopk", "-views", "hr.v_emp");
		// The last two lines must be pubs, then pubt.
		assertTrue(ok(home, "-printpublist", "-repsvrfile", pubFile)[1].endsWith("pubs\npubt\n"));
		// tail skips header lines. Here it keeps the last two lines, the two published objects.
		assertEquals("hr.nopk\nhr.v_emp", tail(ok(home, "-printpublishedtables", "pubs", "-repsvrfile", pubFile)[1], 2));
		ok(home, "-addtablesintopub", "pubt", "-repsvrfile", pubFile, "-tables", "hr.loc");
		assertEquals("hr.dept\nhr.emp\nhr.loc", tail(ok(home, "-printpublishedtables", "pubt", "-repsvrfile", pubFile)[1], 3));
		ok(home, "-removetablesfrompub", "pubt", "-repsvrfile", pubFile, "-tables", "hr.loc");
		assertEquals("hr.dept\nhr.emp", tail(ok(home, "-printpublishedtables", "pubt", "-repsvrfile", pubFile)[1], 2));
		// each removal gives its control database connection back, so removals in a row open no more
		String conns = "SELECT count(*) FROM pg_stat_activity WHERE datname = current_database() AND pid <> pg_backend_pid() "
				+ "AND backend_type = 'client backend'";
		// Six add/remove pairs may leave at most one more connection than before. If before is 5,
		// an after of 6 passes and 7 fails.
		int before = Integer.parseInt(rows(PUBDB, conns).get(0));
		for (int i = 0; i < 6; i++) {
			ok(home, "-addtablesintopub", "pubt", "-repsvrfile", pubFile, "-tables", "hr.loc");
			ok(home, "-removetablesfrompub", "pubt", "-repsvrfile", pubFile, "-tables", "hr.loc");
		}
		int after = Integer.parseInt(rows(PUBDB, conns).get(0));
		assertTrue(after < before + 2, before + " -> " + after);
		assertTrue(ok(home, "-validatepub", "pubt", "-repsvrfile", pubFile)[1].contains("are up to date"));
		assertTrue(ok(home, "-validatepubs", "-repsvrfile", pubFile, "-pubdbid", "1")[1].contains("snapshot-only publications:-  pubs"));
		// a publication whose check fails is reported, not taken as in sync
		String trigger = rows(PUBDB, "SELECT tgname FROM pg_trigger WHERE tgrelid = 'hr.dept'::regclass AND NOT tgisinternal LIMIT 1").get(0);
		ReplicationServerProcess.sql(PUBDB, "ALTER TRIGGER " + trigger + " ON hr.dept RENAME TO gone");
		String[] r = cli(home, "-validatepubs", "-repsvrfile", pubFile, "-pubdbid", "1");
		// The trigger gets its name back before the assertions, so a failing assertion cannot
		// leave pubt broken for the later tests.
		ReplicationServerProcess.sql(PUBDB, "ALTER TRIGGER gone ON hr.dept RENAME TO " + trigger);
		assertEquals("200", r[0], r[1]);
		assertTrue(r[2].contains("A replication trigger of a published table is missing."), r[2]);
		assertTrue(ok(home, "-printusercolmapping", "pubt", "-repsvrfile", pubFile)[1].contains("No user column mappings"));
	}

	@Test
	@Order(4)
	void filters() throws Exception
	{
		// Listed afterwards as FilterName:highsal and FilterClause:sal > 15. The update below
		// passes only the ID and the new clause.
		ok(home, "-addfilter", "pubt", "-repsvrfile", pubFile, "-tables", "hr.emp", "-tablesfilterclause", "1:highsal:sal > 15");
		String listed = ok(home, "-printpubfilterslist", "pubt", "-repsvrfile", pubFile)[1];
		assertTrue(listed.contains("FilterName:highsal\t FilterClause:sal > 15"), listed);
		// The greedy (?s).* before FilterID picks the last FilterID in the output. With one filter
		// that is its ID.
		filterId = listed.replaceAll("(?s).*FilterID:(\\d+).*", "$1");
		ok(home, "-updatefilter", "pubt", "-repsvrfile", pubFile, "-tablesfilterclause", filterId + ":sal > 12");
		assertTrue(ok(home, "-printpubfilterslist", "pubt", "-repsvrfile", pubFile)[1].contains("FilterClause:sal > 12"));
	}

	/**
	 * Set in filters (Order 4) and used in subscriptions (Order 5).
	 */
	private static String filterId;

	@Test
	@Order(5)
	void subscriptions() throws Exception
	{
		String added = ok(home, "-addsubdb", "-repsvrfile", subFile, "-dbtype", "postgresql", "-dbhost", "127.0.0.1", "-dbport",
				"5432", "-dbuser", "postgres", "-dbpassword", DBPW, "-database", SUBDB)[1];
		// The ID is read from the output, because subscription database IDs are not fixed the way
		// publication database ID 1 is.
		subDBId = added.replaceAll("(?s).*Subscription database ID: (\\d+).*", "$1");
		// The URL option with an apostrophe is checked in the snapshot output of
		// snapshotAndSynchronize.
		ok(home, "-updatesubdb", "-repsvrfile", subFile, "-subdbid", subDBId, "-dbhost", "127.0.0.1", "-dbport", "5432",
				"-dbuser", "postgres", "-dbpassword", DBPW, "-database", SUBDB, "-urloptions", "ApplicationName=o'brien");
		assertTrue(ok(home, "-printsubdbids", "-repsvrfile", subFile)[1].endsWith("\n" + subDBId + "\n"));
		assertTrue(ok(home, "-printsubdbidsdetails", "-repsvrfile", subFile)[1].contains(subDBId + ":127.0.0.1:5432:" + SUBDB + ":postgres"));
		ok(home, "-createsub", "subt", "-subsvrfile", subFile, "-pubsvrfile", pubFile, "-subdbid", subDBId, "-pubname", "pubt");
		ok(home, "-createsub", "subs", "-subsvrfile", subFile, "-pubsvrfile", pubFile, "-subdbid", subDBId, "-pubname", "pubs");
		// the subscription tables were made on the target
		assertEquals(List.of("dept", "emp", "nopk", "v_emp"),
				rows(SUBDB, "SELECT table_name FROM information_schema.tables WHERE table_schema = 'hr' ORDER BY 1"));
		assertEquals(Set.of("subs", "subt"), subscriptionNames());
		// Points subt at the publication server's own host and port.
		ok(home, "-updatesub", "subt", "-subsvrfile", subFile, "-pubsvrfile", pubFile, "-host", "127.0.0.1", "-port", String.valueOf(pub.port));
		assertTrue(ok(home, "-enablefilter", "-repsvrfile", pubFile, "-subname", "subt", "-filterids", filterId)[1].contains("enabled successfully"));
		ok(home, "-disablefilter", "-repsvrfile", pubFile, "-subname", "subt", "-filterids", filterId);
		ok(home, "-removefilter", "pubt", "-repsvrfile", pubFile, "-filterid", filterId);
		// With the only filter removed, listing the filters exits 200 rather than 0.
		assertEquals("200", cli(home, "-printpubfilterslist", "pubt", "-repsvrfile", pubFile)[0]);
	}

	private static String subDBId;

	/**
	 * With two subscriptions, the last two lines hold their names. The Set makes the comparison
	 * ignore their order.
	 */
	private static Set<String> subscriptionNames() throws Exception
	{
		return Set.of(tail(ok(home, "-printsublist", "-repsvrfile", subFile, "-subdbid", subDBId)[1], 2).split("\n"));
	}

	@Test
	@Order(6)
	void snapshotAndSynchronize() throws Exception
	{
		// verbose output (the default) comes back through the CLI's snapshot callback
		String out = ok(home, "-dosnapshot", "subt", "-repsvrfile", subFile)[1];
		// Two rows, because setup inserted ids 1 and 2 into hr.emp.
		assertTrue(out.contains("Table hr.emp: 2 rows loaded.") && out.contains("Snapshot completed successfully."), out);
		// the subscription database's URL options reach its URL as given
		assertTrue(out.contains("?ApplicationName=o'brien&"), out);
		// With verbose output off, no per-table row counts are printed.
		out = ok(home, "-dosnapshot", "subs", "-repsvrfile", subFile, "-verboseSnapshotOutput", "false")[1];
		assertFalse(out.contains("rows loaded"), out);
		assertEquals(List.of("1|1|x|10", "2|2|y|20"), rows(SUBDB, "SELECT * FROM hr.v_emp ORDER BY id"));
		// An insert, an update and a delete. After synchronize, SUBDB holds row 1 with sal 11, has
		// no row 2, and gains row 3.
		ReplicationServerProcess.sql(PUBDB, "INSERT INTO hr.emp VALUES (3, 1, 'z', 30)",
				"UPDATE hr.emp SET sal = 11 WHERE id = 1", "DELETE FROM hr.emp WHERE id = 2");
		assertTrue(ok(home, "-dosynchronize", "subt", "-repsvrfile", subFile)[1].contains("Synchronize completed successfully."));
		assertEquals(List.of("1|1|x|11", "3|1|z|30"), rows(SUBDB, "SELECT * FROM hr.emp ORDER BY id"));
	}

	@Test
	@Order(7)
	void schedulesAndCleanup() throws Exception
	{
		// The real-time schedule should apply row 4 without a manual synchronize. The loop waits
		// at most 60 × 500 ms = 30 s.
		ok(home, "-confschedule", "subt", "-repsvrfile", subFile, "-jobtype", "t", "-realtime", "2");
		ReplicationServerProcess.sql(PUBDB, "INSERT INTO hr.emp VALUES (4, 2, 'w', 40)");
		for (int i = 0; i < 60 && rows(SUBDB, "SELECT id FROM hr.emp WHERE id = 4").isEmpty(); i++)
			Thread.sleep(500);
		assertEquals(List.of("4|2|w|40"), rows(SUBDB, "SELECT * FROM hr.emp WHERE id = 4"), "the scheduled synchronize did not fire");
		assertTrue(ok(home, "-printschedule", "subt", "-repsvrfile", subFile)[1].contains("Job type\t\tSynchronize"));
		// -daily 3 15 is stored as the cron expression "0 15 3 * * ?": second 0, minute 15, hour
		// 3.
		ok(home, "-confschedule", "subt", "-repsvrfile", subFile, "-jobtype", "t", "-daily", "3", "15");
		assertTrue(ok(home, "-printschedule", "subt", "-repsvrfile", subFile)[1].contains("Cron expression\t\t0 15 3 * * ?"));
		ok(home, "-confschedule", "subt", "-repsvrfile", subFile, "-jobtype", "s", "-cronexpr", "0 0/5 * * * ?");
		String printed = ok(home, "-printschedule", "subt", "-repsvrfile", subFile)[1];
		assertTrue(printed.contains("Job type\t\tSnapshot") && printed.contains("0 0/5 * * * ?"), printed);
		// After -remove, printing the schedule exits 210.
		ok(home, "-confschedule", "subt", "-repsvrfile", subFile, "-remove");
		// options that make no schedule are refused
		assertEquals("201", cli(home, "-confschedule", "subt", "-repsvrfile", subFile, "-jobtype", "t", "-monthly", "jan", "0", "2", "30")[0]);
		assertEquals("210", cli(home, "-printschedule", "subt", "-repsvrfile", subFile)[0]);

		// Enabling the cleanup job for publication database 1 adds a scheduler row named
		// "1_cleanup", and disabling it removes that row.
		String jobs = "SELECT job_name FROM _edb_scheduler.sch_pub_job_details WHERE job_name = '1_cleanup'";
		ok(home, "-confcleanupjob", "1", "-repsvrfile", pubFile, "-enable", "-hourly", "2");
		assertEquals(List.of("1_cleanup"), rows(PUBDB, jobs));
		ok(home, "-confcleanupjob", "1", "-repsvrfile", pubFile, "-disable");
		assertEquals(List.of(), rows(PUBDB, jobs));
		assertTrue(ok(home, "-cleanrephistory", "-repsvrfile", pubFile)[1].contains("The replication history has been removed."));
		ok(home, "-cleanrephistoryforpub", "pubt", "-repsvrfile", pubFile);
		// Cleaning pubt's history leaves the replication log of the control database empty.
		assertEquals(List.of("0"), rows(PUBDB, "SELECT count(*) FROM _edb_replicator_pub.xdb_pub_replog"));
		assertTrue(ok(home, "-cleanshadowhistforpub", "pubt", "-repsvrfile", pubFile)[1].contains("The shadow table history has been removed."));
	}

	@Test
	@Order(8)
	void upgradeOfAnOlderControlSchemaAtStart() throws Exception
	{
		// Both servers stop before the version function is replaced, so the publication server
		// finds "7.5.0" when it next starts and upgrades the control schema to 7.12.1.
		sub.stop();
		pub.stop();
		ReplicationServerProcess.sql(PUBDB, "CREATE OR REPLACE FUNCTION _edb_replicator_pub.getpackageversionnumber() "
				+ "RETURNS VARCHAR AS $$ BEGIN RETURN '7.5.0'; END; $$ LANGUAGE plpgsql");
		pub.start();
		assertTrue(pub.output().contains("Please wait while xDB performs an upgrade of Control schema"), pub.output());
		assertEquals(List.of("7.12.1"), rows(PUBDB, "SELECT _edb_replicator_pub.getpackageversionnumber()"));
		// the subscription server starts only on an upgraded control schema
		sub.start();
		assertEquals(Set.of("subs", "subt"), subscriptionNames());
	}

	/**
	 * Also dropped in stopServers.
	 */
	private static final String PUBDB2 = "smr_pub2_" + PID;

	@Test
	@Order(9)
	void furtherPublicationDatabase() throws Exception
	{
		// the control rows copied to it include a filter and subscriptions, which refer to the publications
		ok(home, "-addfilter", "pubt", "-repsvrfile", pubFile, "-tables", "hr.dept", "-tablesfilterclause", "1:f:id > 1");
		ReplicationServerProcess.sql("postgres", "CREATE DATABASE " + PUBDB2);
		String id = ok(home, "-addpubdb", "-repsvrfile", pubFile, "-dbtype", "postgresql", "-dbhost", "127.0.0.1", "-dbport", "5432",
				"-dbuser", "postgres", "-dbpassword", DBPW, "-database", PUBDB2, "-repgrouptype", "s")[1]
						.replaceAll("(?s).*Publication database ID: (\\d+).*", "$1");
		String copied = "SELECT (SELECT count(*) FROM _edb_replicator_pub.xdb_publication_filter), "
				+ "(SELECT count(*) FROM _edb_replicator_pub.xdb_publication_subscriptions)";
		assertEquals(List.of("1|2"), rows(PUBDB2, copied));
		// Removed again so that only the controller is left for removeDatabases.
		ok(home, "-removepubdb", "-repsvrfile", pubFile, "-pubdbid", id);
	}

	@Test
	@Order(10)
	void removals() throws Exception
	{
		// With subscriptions still attached, removal without -force exits 200 and asks for -force.
		String[] r = cli(home, "-removepub", "pubt", "-repsvrfile", pubFile);
		assertEquals("200", r[0]);
		assertTrue(r[2].contains("To continue, use the -force option."), r[2]);
		ok(home, "-removesub", "subt", "-repsvrfile", subFile);
		ok(home, "-removesub", "subs", "-repsvrfile", subFile);
		// the table rows of the removed subscriptions go with them
		assertEquals(List.of("0"), rows(PUBDB, "SELECT count(*) FROM _edb_replicator_sub.xdb_tables"));
		ok(home, "-removepub", "pubt", "-repsvrfile", pubFile);
		// pubs is removed with -force, and after that no published tables remain.
		ok(home, "-removepub", "pubs", "-repsvrfile", pubFile, "-force");
		assertEquals(List.of("0"), rows(PUBDB, "SELECT count(*) FROM _edb_replicator_pub.rrep_tables"));
		// The no-publications message goes to stderr, not stdout.
		assertTrue(cli(home, "-printpublist", "-repsvrfile", pubFile)[2].contains("No publications found."));
		assertEquals("200", cli(home, "-printsublist", "-repsvrfile", subFile, "-subdbid", subDBId)[0]);
	}

	@Test
	@Order(100)
	void wrongAdminPasswordExits204() throws Exception
	{
		File bad = new File(home, "bad.prop");
		// The password is plain text, not the encrypted form, so authentication fails with exit
		// 204.
		Files.writeString(bad.toPath(), "host=127.0.0.1\nport=" + pub.port + "\nuser=admin\npassword=wrong\n");
		String[] r = cli(home, "-uptime", "-repsvrfile", bad.getPath());
		assertEquals("204", r[0], r[1] + r[2]);
		assertTrue(r[2].contains("Authentication failed"), r[2]);
	}

	@Test
	@Order(101)
	void serverDownExits205And207() throws Exception
	{
		// The subscription server's port has no publication server, and the reverse.
		assertEquals("205", cli(home, "-uptime", "-repsvrfile", subFile)[0]);
		// A publication command sent to the subscription server's port exits 205, and a
		// subscription command sent to the publication server's port exits 207.
		assertEquals("207", cli(home, "-printsubdbids", "-repsvrfile", pubFile)[0]);
	}

	@Test
	@Order(102)
	void missingRequiredOptionRunsNothing() throws Exception
	{
		// -createpub without -reptype matches no command.
		String[] r = cli(home, "-createpub", "p", "-repsvrfile", pubFile, "-pubdbid", "1");
		// The exit code is 0 even though no command ran; only stderr reports the argument
		// mismatch.
		assertEquals("0", r[0]);
		assertTrue(r[2].contains("Unexpected combination of arguments"), r[2]);
	}

	@Test
	@Order(103)
	void unknownPublication() throws Exception
	{
		// Exit 200, with the message on stderr, for a publication name that does not exist.
		String[] r = cli(home, "-printpublishedtables", "nopub", "-repsvrfile", pubFile);
		assertEquals("200", r[0]);
		assertTrue(r[2].contains("The publication was not found."), r[2]);
	}

	@Test
	@Order(104)
	void logFileSizeOf2048MBStarts() throws Exception
	{
		// 2048 MB in bytes is more than an int holds.
		sub.stop();
		// 2048 MB is 2048 × 1048576 = 2147483648 bytes, one more than Integer.MAX_VALUE. start
		// fails if the server does not print its started line.
		Files.writeString(new File(home, "etc/xdb_subserver.conf").toPath(),
				"logging.level=INFO\nlogging.file.count=5\nlogging.file.size=2048\n");
		sub.start();
	}

	@Test
	@Order(200)
	void removeDatabases() throws Exception
	{
		// Subscription database first. After removal, listing the IDs prints its none-found
		// message on stderr.
		ok(home, "-removesubdb", "-repsvrfile", subFile, "-subdbid", subDBId);
		assertTrue(cli(home, "-printsubdbids", "-repsvrfile", subFile)[2].contains("No Subscription database ids obtained."));
		// the controller goes last, and its keys leave edb-repl.conf
		ok(home, "-removepubdb", "-repsvrfile", pubFile, "-pubdbid", "1");
		assertFalse(Files.readString(new File(home, "conf/edb-repl.conf").toPath()).contains("database="));
	}

	/** The last N lines of TEXT. */
	private static String tail(String text, int n)
	{
		// Trimming keeps a trailing newline from counting as an empty last line. For
		// "h\npubs\npubt\n" with n = 2, the result is "pubs\npubt". An n larger than the line
		// count makes copyOfRange throw.
		String[] lines = text.trim().split("\n");
		return String.join("\n", java.util.Arrays.copyOfRange(lines, lines.length - n, lines.length));
	}
}
