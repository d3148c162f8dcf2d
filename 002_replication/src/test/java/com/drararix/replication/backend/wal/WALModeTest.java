/*
 * Exercises logical-decoding replication end to end against one PostgreSQL server. setUp creates a
 * source and a target database, starts a publication and a subscription server as child processes,
 * publishes public.emp with change-set mode W and snapshots it into sub1. Each ordered test
 * changes the source, then polls -dosynchronize (through the CLI, or once through the server's
 * remote synchronize) until the target rows match, and checks the row counts in the publication's
 * replication log. Later tests build on the rows, filter and subscriptions left by earlier ones,
 * so the @Order values must be kept. tearDown stops both servers, drops the source's replication
 * slots and then every database.
 */
package com.drararix.replication.backend.wal;

import static com.drararix.replication.ReplicationServerProcess.ok;
import static com.drararix.replication.ReplicationServerProcess.publishEmp;
import static com.drararix.replication.ReplicationServerProcess.rows;
import static com.drararix.replication.ReplicationServerProcess.cli;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drararix.replication.ReplicationServerProcess;
import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.backend.TxSet;
import com.drararix.replication.remote.PublisherSubServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.rmi.Naming;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.function.Function;
import java.util.function.IntFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * WAL (logical decoding) mode: a PostgreSQL publication database added with -changesetlogmode W,
 * a publication, a subscription and a snapshot through RepCLI; the publication server streams the
 * source's changes itself and -dosynchronize applies them; a restarted publication server resumes
 * from the slot's last confirmed position.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class WALModeTest
{
	/**
	 * Suffixing every database name with this JVM's pid lets separate test runs share one
	 * PostgreSQL server without clashing.
	 */
	private static final long PID = ProcessHandle.current().pid();
	private static final String PUBDB = "wal_pub_" + PID;
	private static final String SUBDB = "wal_sub_" + PID;
	private static final String SUBDB2 = "wal_sub2_" + PID;
	private static final String SUBDB3 = "wal_sub3_" + PID;
	/**
	 * ORDER BY id makes the row lists order-exact; rows() joins the columns with '|', so a row
	 * reads like 1|a|10.00.
	 */
	private static final String EMP = "SELECT id, name, sal FROM public.emp ORDER BY id";
	/**
	 * Feeds applied(). The initial snapshot is not counted here: after the three-row snapshot and
	 * seven changes, test 1 expects a sum of 7.
	 */
	private static final String COUNTS = "SELECT row_count FROM _edb_replicator_pub.xdb_pub_replog WHERE rep_type = 'T'"
			+ " AND status = 'S' ORDER BY pub_rep_id";

	/**
	 * The config home and the two server files are shared by every test and by every CLI call it
	 * makes.
	 */
	private static File home;
	private static ReplicationServerProcess pub;
	private static ReplicationServerProcess sub;
	private static String pubFile;
	private static String subFile;

	@BeforeAll
	static void setUp() throws Exception
	{
		// Dropping first means the CREATE DATABASE statements cannot fail on leftovers with the
		// same names; SUBDB2 and SUBDB3 are only created later by subscribe().
		ReplicationServerProcess.dropDatabases(PUBDB, SUBDB, SUBDB2, SUBDB3);
		ReplicationServerProcess.sql("postgres", "CREATE DATABASE " + PUBDB, "CREATE DATABASE " + SUBDB);
		ReplicationServerProcess.sql(PUBDB, "CREATE TABLE public.emp (id INT PRIMARY KEY, name VARCHAR(40), sal NUMERIC(10,2))",
				"INSERT INTO public.emp VALUES (1, 'a', 10), (2, 'b', 20), (3, 'c', 30)");
		home = Files.createTempDirectory("wal").toFile();
		ReplicationServerProcess.writeReplConf(home, PUBDB);
		pub = new ReplicationServerProcess("pubserver", home);
		sub = new ReplicationServerProcess("subserver", home);
		pub.start();
		sub.start();
		pubFile = pub.svrFile();
		subFile = sub.svrFile();

		// The extra arguments select WAL mode; the snapshot copies the three seed rows into SUBDB
		// before the first test runs.
		publishEmp(home, pubFile, subFile, PUBDB, SUBDB, "-changesetlogmode", "W");
		ok(home, "-dosnapshot", "sub1", "-repsvrfile", subFile);
	}

	@AfterAll
	static void tearDown() throws Exception
	{
		// The null checks cover a setUp that failed before a server was constructed.
		if (sub != null)
			sub.stop();
		if (pub != null)
			pub.stop();
		// PostgreSQL refuses to drop a database that still has a logical replication slot, and it
		// refuses to drop a slot that is still in use, so the servers are stopped before this and
		// the databases dropped after it.
		try (Connection c = DriverManager.getConnection(ReplicationServerProcess.PG_URL + "postgres", "postgres", "");
				PreparedStatement ps = c.prepareStatement(
						"SELECT pg_drop_replication_slot(slot_name) FROM pg_replication_slots WHERE database = ?")) {
			ps.setString(1, PUBDB);
			ps.executeQuery().close();
		}
		ReplicationServerProcess.dropDatabases(PUBDB, SUBDB, SUBDB2, SUBDB3);
	}

	/**
	 * Synchronizes until the streamed changes have reached the target (the stream runs on its own),
	 * that is until the target's rows are those of SOURCE on the source.
	 */
	private static void synchronizeUntilEqual(String source) throws Exception
	{
		// The stream runs independently of synchronize, so a run may find nothing new yet. Up to
		// 30 rounds about a second apart, and none at all if the rows already match.
		for (int i = 0; i < 30 && !rows(PUBDB, source).equals(rows(SUBDB, EMP)); i++) {
			String[] r = cli(home, "-dosynchronize", "sub1", "-repsvrfile", subFile);
			// Each run must report success even when it applies nothing.
			assertTrue(r[1].contains("Synchronize completed successfully."), r[1] + r[2]);
			Thread.sleep(1000);
		}
		// Repeated after the loop so that a target still different after 30 rounds fails with both
		// row lists shown.
		assertEquals(rows(PUBDB, source), rows(SUBDB, EMP));
	}

	/** Rows applied by all successful synchronize runs, from the replication history. */
	private static int applied() throws Exception
	{
		// Each row_count is parsed and summed; no successful runs yield 0.
		return rows(PUBDB, COUNTS).stream().mapToInt(Integer::parseInt).sum();
	}

	@Test
	@Order(1)
	void streamedChangesAndTruncateReplicate() throws Exception
	{
		// Rows copied by the snapshot in setUp.
		assertEquals(List.of("1|a|10.00", "2|b|20.00", "3|c|30.00"), rows(SUBDB, EMP));
		// Covers an insert, a plain update, an update of the primary key (2 becomes 22) and a
		// delete.
		ReplicationServerProcess.sql(PUBDB, "INSERT INTO public.emp VALUES (4, 'd', 40)",
				"UPDATE public.emp SET sal = 11 WHERE id = 1", "UPDATE public.emp SET id = 22, name = 'bb' WHERE id = 2",
				"DELETE FROM public.emp WHERE id = 3");
		synchronizeUntilEqual(EMP);
		// Numeric ordering puts 22 after 4.
		assertEquals(List.of("1|a|11.00", "4|d|40.00", "22|bb|20.00"), rows(SUBDB, EMP));

		// The TRUNCATE and the insert commit together in one transaction; the update follows in a
		// transaction of its own.
		ReplicationServerProcess.sql(PUBDB, "BEGIN", "TRUNCATE public.emp", "INSERT INTO public.emp VALUES (5, 'e', 50)",
				"COMMIT", "UPDATE public.emp SET name = 'ee' WHERE id = 5");
		synchronizeUntilEqual(EMP);
		assertEquals(List.of("5|ee|50.00"), rows(SUBDB, EMP));
		// Each change applied once: 4 rows, then truncate, insert and update.
		assertEquals(7, applied());
	}

	@Test
	@Order(2)
	void restartedServerResumesFromLastConfirmedPosition() throws Exception
	{
		// One change streamed but not yet applied when the server stops, one made while it is down.
		ReplicationServerProcess.sql(PUBDB, "INSERT INTO public.emp VALUES (6, 'f', 60)");
		// Gives the stream time to pick up the insert before the server goes down.
		Thread.sleep(3000);
		pub.stop();
		// Made while the publication server is stopped, so only the slot keeps these changes.
		ReplicationServerProcess.sql(PUBDB, "UPDATE public.emp SET sal = 51 WHERE id = 5", "INSERT INTO public.emp VALUES (7, 'g', 70)");
		pub.start();

		synchronizeUntilEqual(EMP);
		assertEquals(List.of("5|ee|51.00", "6|f|60.00", "7|g|70.00"), rows(SUBDB, EMP));
		// The 7 from test 1 plus the insert of 6, the update of 5 and the insert of 7. A replay of
		// changes already confirmed, or a lost change, would change this sum.
		assertEquals(7 + 3, applied());
	}

	@Test
	@Order(3)
	void filteredSynchronizeFollowsRowsIntoAndOutOfTheFilter() throws Exception
	{
		// With REPLICA IDENTITY FULL, PostgreSQL logs every old column of an updated or deleted
		// row, including name, which the filter tests, not only the key.
		ReplicationServerProcess.sql(PUBDB, "ALTER TABLE public.emp REPLICA IDENTITY FULL");
		ok(home, "-addfilter", "pub1", "-repsvrfile", pubFile, "-tables", "public.emp", "-tablesfilterclause", "1:not_us:name <> 'us'");
		// Takes the first FilterID printed; this is the only filter on pub1.
		Matcher filterId = Pattern.compile("FilterID:(\\d+)").matcher(ok(home, "-printpubfilterslist", "pub1", "-repsvrfile", pubFile)[1]);
		assertTrue(filterId.find());
		// Enabled for sub1 only; sub2 and sub3, subscribed later, get unfiltered rows.
		ok(home, "-enablefilter", "-repsvrfile", pubFile, "-subname", "sub1", "-filterids", filterId.group(1));
		// Row 8 enters the filter and leaves it by rename, row 9 starts outside and enters it, and
		// row 10 is updated and deleted while outside. The target should therefore gain row 9,
		// keep row 5 with sal 52, and never hold rows 8 or 10.
		ReplicationServerProcess.sql(PUBDB, "INSERT INTO public.emp VALUES (8, 'eu', 80), (9, 'us', 90), (10, 'us', 100)",
				"UPDATE public.emp SET sal = 52 WHERE id = 5", "UPDATE public.emp SET sal = 101 WHERE id = 10",
				"UPDATE public.emp SET name = 'us' WHERE id = 8", "UPDATE public.emp SET name = 'eu' WHERE id = 9",
				"DELETE FROM public.emp WHERE id = 10");

		// The expected rows are the source's rows that pass the same clause.
		synchronizeUntilEqual("SELECT id, name, sal FROM public.emp WHERE name <> 'us' ORDER BY id");
	}

	@Test
	@Order(4)
	void subscriptionDownDuringSynchronizeGetsItsChangesOnceBack() throws Exception
	{
		subscribe("sub2", SUBDB2);
		// sub2 has no filter enabled, so its snapshot holds every source row.
		assertEquals(rows(PUBDB, EMP), rows(SUBDB2, EMP));

		// sub2's database takes no connection while a change is synchronized: sub1 gets it at once,
		// sub2 once its database is back.
		ReplicationServerProcess.sql("postgres", "ALTER DATABASE " + SUBDB2 + " ALLOW_CONNECTIONS false",
				"SELECT pg_terminate_backend(pid) FROM pg_stat_activity WHERE datname = '" + SUBDB2 + "'");
		// Inserted while SUBDB2 refuses connections.
		ReplicationServerProcess.sql(PUBDB, "INSERT INTO public.emp VALUES (11, 'k', 110)");
		// sub1 still carries the filter from test 3.
		String sub1Rows = "SELECT id, name, sal FROM public.emp WHERE name <> 'us' ORDER BY id";
		for (int i = 0; i < 30 && !rows(PUBDB, sub1Rows).equals(rows(SUBDB, EMP)); i++) {
			// Unlike synchronizeUntilEqual, the output is not checked, because these runs also
			// meet sub2's closed database.
			cli(home, "-dosynchronize", "sub1", "-repsvrfile", subFile);
			Thread.sleep(1000);
		}
		assertEquals(rows(PUBDB, sub1Rows), rows(SUBDB, EMP));

		ReplicationServerProcess.sql("postgres", "ALTER DATABASE " + SUBDB2 + " ALLOW_CONNECTIONS true");
		// Only sub1 is synchronized, yet SUBDB2 is the target waited on, so the change held back
		// for sub2 must arrive through these runs.
		for (int i = 0; i < 30 && !rows(PUBDB, EMP).equals(rows(SUBDB2, EMP)); i++) {
			cli(home, "-dosynchronize", "sub1", "-repsvrfile", subFile);
			Thread.sleep(1000);
		}
		assertEquals(rows(PUBDB, EMP), rows(SUBDB2, EMP));
	}

	@Test
	void waitForReadyWaitsForItsOwnSetNotAnother() throws Exception
	{
		// The two sets differ only in their first argument.
		TxSet own = new TxSet(1, 0, 0, 0, 0, 0, false, RepConstants.CONFLICT_PROCESS_STATUS.IN_PROGRESS, 0, false, false, false, 0);
		TxSet other = new TxSet(2, 0, 0, 0, 0, 0, false, RepConstants.CONFLICT_PROCESS_STATUS.IN_PROGRESS, 0, false, false, false, 0);
		Thread readier = new Thread(() -> {
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				return;
			}
			other.setConflictProcessStatus(RepConstants.CONFLICT_PROCESS_STATUS.READY);
		});
		readier.start();
		long start = System.currentTimeMillis();
		own.waitForReady(2000);
		assertTrue(System.currentTimeMillis() - start >= 1900, "returned when another set became READY");
	}

	@Test
	@Order(5)
	void replicatedDDLLeavesNoSynchronizeThreadsBehind() throws Exception
	{
		// Finds, among this JVM's child processes, the one whose command line names the
		// publication server and its port, so that its threads can be read under /proc.
		long server = ProcessHandle.current().children()
				.filter(p -> p.info().commandLine().orElse("").contains("pubserver " + pub.port)).findFirst().orElseThrow().pid();
		int before = syncTaskThreads(server);
		File script = new File(home, "ddl.sql");
		Files.writeString(script.toPath(), "ALTER TABLE public.emp ADD COLUMN dept VARCHAR(10);\n");
		// A FutureTask so the CLI call can run on its own thread while this one holds the table
		// lock; get() collects its output afterwards.
		FutureTask<String[]> ddl = new FutureTask<>(() -> cli(home, "-replicateddl", "pub1", "-table", "public.emp", "-ddlscriptfile",
				script.getPath(), "-repsvrfile", pubFile));
		// With autocommit off, the insert keeps its lock on public.emp until commit, so the ALTER
		// TABLE in the DDL script has to wait for it.
		try (Connection c = DriverManager.getConnection(ReplicationServerProcess.PG_URL + PUBDB, "postgres", "")) {
			// A change committed while the DDL waits for its table lock: the DDL first synchronizes it
			// to both subscriptions.
			c.setAutoCommit(false);
			c.createStatement().executeUpdate("INSERT INTO public.emp VALUES (12, 'l', 120)");
			new Thread(ddl).start();
			// Polls for up to 30 s (300 × 100 ms) until an ungranted lock on public.emp shows that
			// the DDL is waiting, then commits to release it.
			for (int i = 0; i < 300 && rows(PUBDB, "SELECT 1 FROM pg_locks WHERE NOT granted AND relation = 'public.emp'::regclass").isEmpty(); i++)
				Thread.sleep(100);
			c.commit();
		}
		String[] r = ddl.get();
		assertTrue(r[1].contains("DDL changes successfully replicated to all database nodes."), r[1] + r[2]);
		// EMP selects only id, name and sal, so the new dept column does not affect this
		// comparison; row 12 must be in SUBDB2.
		assertEquals(rows(PUBDB, EMP), rows(SUBDB2, EMP));
		// Gives finishing synchronize threads time to end before they are counted.
		Thread.sleep(2000);
		// A thread named SMR Sync Task left over from the DDL would raise this count.
		assertEquals(before, syncTaskThreads(server));
	}

	@Test
	@Order(6)
	void synchronizeOfThreeSubscriptionsInOneCall() throws Exception
	{
		// Makes three subscriptions: sub1, sub2 and sub3.
		subscribe("sub3", SUBDB3);
		ReplicationServerProcess.sql(PUBDB, "INSERT INTO public.emp VALUES (13, 'm', 130)");

		// The publication server's synchronize of all three subscriptions at once, as a subscription
		// server calls it for one.
		List<String> subs = rows(PUBDB, "SELECT s.sub_server_id, s.sub_id, s.sub_name, d.db_name, s.pub_id, s.pub_db_type"
				+ " FROM _edb_replicator_sub.xdb_subscriptions s JOIN _edb_replicator_sub.xdb_sub_database d ON d.sub_db_id = s.sub_db_id ORDER BY s.sub_id");
		assertEquals(3, subs.size());
		// c[row][column], one row per subscription.
		String[][] c = subs.stream().map(r -> r.split("\\|")).toArray(String[][]::new);
		// col(j) gives column j of all three subscriptions, and ids(j) the same column parsed as
		// Long.
		IntFunction<String[]> col = j -> new String[] { c[0][j], c[1][j], c[2][j] };
		IntFunction<Long[]> ids = j -> Arrays.stream(col.apply(j)).map(Long::valueOf).toArray(Long[]::new);
		Function<String, String[]> three = v -> new String[] { v, v, v };
		PublisherSubServer server = (PublisherSubServer) Naming.lookup("rmi://127.0.0.1:" + pub.port + "/pubserver_" + pub.port);
		for (int i = 0; i < 30 && !rows(PUBDB, EMP).equals(rows(SUBDB3, EMP)); i++) {
			// Each per-subscription array is built column-wise, in sub_id order. Host, port, user
			// and password are the same for all three, and the publication database type and
			// publication id come from the first row.
			RepConstants.REPLICATION_STATUS[] status = server.synchronize(Integer.parseInt(c[0][5]), ids.apply(0), col.apply(2), ids.apply(1),
					Long.valueOf(c[0][4]), three.apply("127.0.0.1"), three.apply("5432"), col.apply(3), three.apply("postgres"),
					three.apply(ReplicationServerProcess.ENC_DB_PASSWORD), RepConstants.DATABASE_TYPE.POSTGRESQL, false,
					new String[] { "127.0.0.1", "5432", PUBDB, "postgres", ReplicationServerProcess.ENC_DB_PASSWORD, null },
					RepConstants.REPLICATION_GROUP.SMR);
			// No subscription may report FAILED in any round, even before its rows have arrived.
			assertFalse(Arrays.asList(status).contains(RepConstants.REPLICATION_STATUS.FAILED), Arrays.toString(status));
			Thread.sleep(1000);
		}
		assertEquals(rows(PUBDB, EMP), rows(SUBDB3, EMP));
	}

	/** Creates database DB, adds it on the subscription server and subscribes SUB to pub1, with a snapshot. */
	private static void subscribe(String sub, String db) throws Exception
	{
		// The database is created here and then registered with the subscription server; the ID
		// parsed from the output names it in -createsub.
		ReplicationServerProcess.sql("postgres", "CREATE DATABASE " + db);
		String subDBId = ReplicationServerProcess.id(ok(home, "-addsubdb", "-repsvrfile", subFile, "-dbtype", "postgresql",
				"-dbhost", "127.0.0.1", "-dbport", "5432", "-dbuser", "postgres", "-dbsimplepassword", "postgres", "-database", db),
				"Subscription database ID");
		ok(home, "-createsub", sub, "-subsvrfile", subFile, "-pubsvrfile", pubFile, "-subdbid", subDBId, "-pubname", "pub1");
		ok(home, "-dosnapshot", sub, "-repsvrfile", subFile);
	}

	/** The number of threads of process PID that run or ran a synchronize task of a DDL replication. */
	private static int syncTaskThreads(long pid) throws Exception
	{
		// Reads each thread's name from the comm file the Linux kernel keeps. That name holds at
		// most 15 characters, and SMR Sync Task has 13, so it is compared whole.
		int n = 0;
		// Each entry under /proc/PID/task is one thread of that process.
		for (File task : new File("/proc/" + pid + "/task").listFiles()) {
			try {
				if (Files.readString(new File(task, "comm").toPath()).trim().equals("SMR Sync Task"))
					n++;
			} catch (NoSuchFileException e) {
				// the thread has ended
			}
		}
		return n;
	}
}
