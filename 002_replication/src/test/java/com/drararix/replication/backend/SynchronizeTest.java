/*
 * Checks trigger-mode synchronize of the emp table from a publication database to a subscription
 * database, both created per process. setUp starts both servers, publishes emp and loads the
 * subscriber by hand with the same three rows. Each test then changes the publisher, runs
 * -dosynchronize through the subscription server and compares the tables, the xdb_pub_replog
 * history and the rrep_txset status list. The tests depend on running in order: each expected row
 * list and set count carries forward what the earlier tests left behind.
 */
package com.drararix.replication.backend;

import static com.drararix.replication.ReplicationServerProcess.ok;
import static com.drararix.replication.ReplicationServerProcess.publishEmp;
import static com.drararix.replication.ReplicationServerProcess.rows;
import static com.drararix.replication.ReplicationServerProcess.cli;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drararix.replication.ReplicationServerProcess;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Trigger-mode synchronize of a single-master publication through RepCLI -dosynchronize, that is
 * the subscription server, the publication server and PublisherDAO.synchronize, on PostgreSQL
 * databases made here. The subscription takes its initial data offline (offlineSnapshot=true),
 * so the run does not depend on the migration tool.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SynchronizeTest
{
	/**
	 * The process id in the names keeps concurrent runs on one PostgreSQL server apart.
	 */
	private static final long PID = ProcessHandle.current().pid();
	private static final String PUBDB = "sync_pub_" + PID;
	private static final String SUBDB = "sync_sub_" + PID;

	private static File home;
	private static ReplicationServerProcess pub;
	private static ReplicationServerProcess sub;
	private static String pubFile;
	private static String subFile;

	@BeforeAll
	static void setUp() throws Exception
	{
		ReplicationServerProcess.dropDatabases(PUBDB, SUBDB);
		ReplicationServerProcess.sql("postgres", "CREATE DATABASE " + PUBDB, "CREATE DATABASE " + SUBDB);
		ReplicationServerProcess.sql(PUBDB, "CREATE TABLE public.emp (id INT PRIMARY KEY, name VARCHAR(40), sal NUMERIC(10,2))",
				"INSERT INTO public.emp VALUES (1, 'a', 10), (2, 'b', 20), (3, 'c', 30)");
		home = Files.createTempDirectory("sync").toFile();
		ReplicationServerProcess.writeReplConf(home, PUBDB);
		pub = new ReplicationServerProcess("pubserver", home);
		// offlineSnapshot=true is written before the servers start, and the hand-made subscriber
		// table below stands in for the initial load.
		Files.writeString(new File(home, "etc/xdb_pubserver.conf").toPath(), "logging.level=INFO\nofflineSnapshot=true\n");
		sub = new ReplicationServerProcess("subserver", home);
		pub.start();
		sub.start();
		pubFile = pub.svrFile();
		subFile = sub.svrFile();

		publishEmp(home, pubFile, subFile, PUBDB, SUBDB);
		// The offline initial load.
		ReplicationServerProcess.sql(SUBDB, "CREATE TABLE public.emp (id INT PRIMARY KEY, name VARCHAR(40), sal NUMERIC(10,2))",
				"INSERT INTO public.emp VALUES (1, 'a', 10), (2, 'b', 20), (3, 'c', 30)");
	}

	@AfterAll
	static void tearDown() throws Exception
	{
		if (sub != null)
			sub.stop();
		if (pub != null)
			pub.stop();
		ReplicationServerProcess.dropDatabases(PUBDB, SUBDB);
	}

	/**
	 * Only the joined output text is returned, and the exit status is not checked; callers look
	 * for "completed successfully" or "failed".
	 */
	private static String synchronize() throws Exception
	{
		String[] r = cli(home, "-dosynchronize", "sub1", "-repsvrfile", subFile);
		return r[1] + r[2];
	}

	private static final String EMP = "SELECT id, name, sal FROM public.emp ORDER BY id";
	/**
	 * Only rows with rep_type 'T' are kept, ordered by pub_rep_id, so each synchronize that
	 * applies or fails a set adds one line at the end.
	 */
	private static final String HISTORY = "SELECT status, row_count, error_msg FROM _edb_replicator_pub.xdb_pub_replog"
			+ " WHERE rep_type = 'T' ORDER BY pub_rep_id";

	@Test
	@Order(1)
	void synchronizeAppliesInsertsUpdatesAndDeletesOnce() throws Exception
	{
		// Changing id 2 to 22 is an update of the primary key, so the row has to be found by its
		// old key on the target.
		ReplicationServerProcess.sql(PUBDB, "INSERT INTO public.emp VALUES (4, 'd', 40)",
				"UPDATE public.emp SET sal = 11 WHERE id = 1", "UPDATE public.emp SET id = 22, name = 'bb' WHERE id = 2",
				"DELETE FROM public.emp WHERE id = 3");

		assertTrue(synchronize().contains("Synchronize completed successfully."));
		// Traced: row 1 becomes sal 11, row 2 becomes 22|bb and keeps sal 20, row 3 is deleted and
		// row 4 is added; ordered by id this gives 1, 4, 22.
		assertEquals(List.of("1|a|11.00", "4|d|40.00", "22|bb|20.00"), rows(SUBDB, EMP));
		assertEquals(rows(PUBDB, EMP), rows(SUBDB, EMP));
		// One set of four changes gives status S, row_count 4 and no error.
		assertEquals(List.of("S|4|null"), rows(PUBDB, HISTORY));
		assertEquals(List.of("C"), rows(PUBDB, "SELECT status FROM _edb_replicator_pub.rrep_txset"));

		// Nothing new: no tx set, nothing applied, no history entry.
		assertTrue(synchronize().contains("Synchronize completed successfully."));
		// A second run with no new changes leaves one set and one history line.
		assertEquals(List.of("C"), rows(PUBDB, "SELECT status FROM _edb_replicator_pub.rrep_txset"));
		assertEquals(List.of("S|4|null"), rows(PUBDB, HISTORY));
	}

	@Test
	@Order(2)
	void updateOfRowMissingOnTargetFailsTheSetAndKeepsIt() throws Exception
	{
		// Removing row 4 on the subscriber leaves the following update of row 4 with no row to
		// change.
		ReplicationServerProcess.sql(SUBDB, "DELETE FROM public.emp WHERE id = 4");
		ReplicationServerProcess.sql(PUBDB, "UPDATE public.emp SET sal = 41 WHERE id = 4", "INSERT INTO public.emp VALUES (5, 'e', 50)");

		assertTrue(synchronize().contains("Synchronize failed"));
		// The whole set is rolled back on the target, reported in the history and left pending.
		assertEquals(List.of("1|a|11.00", "22|bb|20.00"), rows(SUBDB, EMP));
		List<String> history = rows(PUBDB, HISTORY);
		assertEquals(2, history.size());
		assertTrue(history.get(1).startsWith("F|0|Data replication failed for target Subscription database"), history.get(1));
		// The first set stays C and the failed set stays P, so the next run can apply it again.
		assertEquals(List.of("C", "P"), rows(PUBDB, "SELECT status FROM _edb_replicator_pub.rrep_txset ORDER BY set_id"));

		// Once the row is back, the next synchronize applies the kept set.
		ReplicationServerProcess.sql(SUBDB, "INSERT INTO public.emp VALUES (4, 'd', 40)");
		assertTrue(synchronize().contains("Synchronize completed successfully."));
		assertEquals(rows(PUBDB, EMP), rows(SUBDB, EMP));
		assertEquals(List.of("C", "C"), rows(PUBDB, "SELECT status FROM _edb_replicator_pub.rrep_txset ORDER BY set_id"));
	}

	@Test
	@Order(3)
	void filteredSynchronizeFollowsRowsIntoAndOutOfTheFilter() throws Exception
	{
		ok(home, "-addfilter", "pub1", "-repsvrfile", pubFile, "-tables", "public.emp", "-tablesfilterclause", "1:not_us:name <> 'us'");
		// The filter id is read from the printed list, because it is needed to enable the filter
		// for sub1.
		Matcher filterId = Pattern.compile("FilterID:(\\d+)").matcher(ok(home, "-printpubfilterslist", "pub1", "-repsvrfile", pubFile)[1]);
		assertTrue(filterId.find());
		ok(home, "-enablefilter", "-repsvrfile", pubFile, "-subname", "sub1", "-filterids", filterId.group(1));
		// Traced: 6 is inserted as eu and then renamed us, so it leaves the filter; 7 is inserted
		// as us and renamed eu, so it enters; 8 stays us and is deleted; only row 1's sal change
		// is an ordinary update.
		ReplicationServerProcess.sql(PUBDB, "INSERT INTO public.emp VALUES (6, 'eu', 60), (7, 'us', 70), (8, 'us', 80)",
				"UPDATE public.emp SET sal = 12 WHERE id = 1", "UPDATE public.emp SET sal = 81 WHERE id = 8",
				"UPDATE public.emp SET name = 'us' WHERE id = 6", "UPDATE public.emp SET name = 'eu' WHERE id = 7",
				"DELETE FROM public.emp WHERE id = 8");

		assertTrue(synchronize().contains("Synchronize completed successfully."));
		// The subscriber must equal exactly the publisher rows that pass name <> 'us', so 7 must
		// arrive while 6 and 8 must be absent.
		assertEquals(rows(PUBDB, "SELECT id, name, sal FROM public.emp WHERE name <> 'us' ORDER BY id"), rows(SUBDB, EMP));
	}
}
