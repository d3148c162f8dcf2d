/*
 * Tests the JNI libpq bindings through the LPQProxy singleton against a throwaway database holding
 * table t. One test runs TestAPP as a child JVM and checks its output and its slot test_1. The
 * others open replication connections and create a logical slot with test_decoding. They run
 * WALStreamLogger on its own thread, which queues each decoded message with its LSN. The test
 * thread steers the stream through flags on the shared WALLsnPtr (acknowledge, abort) and reads
 * the slot's confirmed_flush_lsn over ordinary JDBC. Cleanup waits for slots to go inactive, then
 * drops them and the database.
 */
package com.drararix.replication.backend.lpq;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drararix.replication.backend.wal.WALLsnPtr;
import com.drararix.replication.backend.wal.WALStreamLogger;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The native library pqjniwrapper against the local PostgreSQL (wal_level=logical): TestAPP as the
 * README starts it, and a WAL stream the way WALDataController runs one (a replication=database
 * connection, CREATE_REPLICATION_SLOT, WALStreamLogger -> logstream, acknowledgment through
 * WALLsnPtr). Needs -Djava.library.path pointing at the built library.
 */
class LPQJNIWrapperTest
{
	/**
	 * The pid suffix keeps concurrent runs apart; the slot name in the streaming test is derived
	 * from it.
	 */
	private static final String DB = "lpq_test_" + ProcessHandle.current().pid();
	private static final String URL = "jdbc:postgresql://127.0.0.1:5432/";

	@BeforeAll
	static void createDatabase() throws SQLException
	{
		// Throws UnsatisfiedLinkError unless the library is on java.library.path; it must load
		// before any LPQProxy call.
		System.loadLibrary("pqjniwrapper");
		try (Connection c = DriverManager.getConnection(URL + "postgres", "postgres", "");
				Statement s = c.createStatement()) {
			s.execute("CREATE DATABASE " + DB);
		}
		try (Connection c = DriverManager.getConnection(URL + DB, "postgres", "");
				Statement s = c.createStatement()) {
			s.execute("CREATE TABLE t (id int PRIMARY KEY, v text)");
		}
	}

	@AfterAll
	static void dropDatabase() throws Exception
	{
		try (Connection c = DriverManager.getConnection(URL + "postgres", "postgres", "");
				Statement s = c.createStatement()) {
			// TestAPP's walsender may still be ending: an active slot cannot be dropped.
			for (int i = 0; i < 50; i++) {
				// Up to 50 polls, 200 ms apart, give about 10 seconds; the drop below runs whether
				// or not the slots went inactive.
				try (ResultSet rs = s.executeQuery("SELECT count(*) FROM pg_replication_slots WHERE active AND database = '" + DB + "'")) {
					if (rs.next() && rs.getInt(1) == 0)
						break;
				}
				Thread.sleep(200);
			}
			// Every slot of the database, including TestAPP's test_1, is dropped first, because
			// PostgreSQL refuses to drop a database that still has logical replication slots.
			s.execute("SELECT pg_drop_replication_slot(slot_name) FROM pg_replication_slots WHERE database = '" + DB + "'");
			s.execute("DROP DATABASE IF EXISTS " + DB + " WITH (FORCE)");
		}
	}

	private static TYPE_p_pg_conn connect()
	{
		// Keywords and values pair by position; replication=database makes a walsender connection
		// bound to the database, which accepts commands such as CREATE_REPLICATION_SLOT. The final
		// 0 is libpq's expand_dbname flag.
		TYPE_p_pg_conn conn = LPQProxy.getInstance().PQconnectdbParams(
				new String[] { "dbname", "host", "port", "user", "password", "replication" },
				new String[] { DB, "127.0.0.1", "5432", "postgres", null, "database" }, 0);
		assertEquals(ConnStatusType.CONNECTION_OK, LPQProxy.getInstance().PQstatus(conn), LPQProxy.getInstance().PQerrorMessage(conn));
		return conn;
	}

	private static Thread stream(TYPE_p_pg_conn conn, String slot, BlockingQueue<String> received, WALLsnPtr walLsnPtr)
	{
		// Each callback's bytes are queued as "lsn text", the form next() splits and the commit
		// LSN is parsed from.
		Thread thread = new Thread(new WALStreamLogger(slot, conn,
				(data, lsn) -> received.add(lsn + " " + new String(data, StandardCharsets.UTF_8)), walLsnPtr));
		thread.start();
		return thread;
	}

	private static String next(BlockingQueue<String> received, String prefix) throws InterruptedException
	{
		String line;
		do {
			// Each message is waited for up to 30 seconds. Lines whose payload does not start with
			// the prefix are discarded, and the split limit of 2 keeps spaces inside the payload.
			line = received.poll(30, TimeUnit.SECONDS);
			assertNotNull(line, "no WAL data starting with " + prefix);
		} while (!line.split(" ", 2)[1].startsWith(prefix));
		return line;
	}

	private static void insert(int id) throws SQLException
	{
		try (Connection c = DriverManager.getConnection(URL + DB, "postgres", "");
				PreparedStatement ps = c.prepareStatement("INSERT INTO t VALUES (?, ?)")) {
			ps.setInt(1, id);
			ps.setString(2, "v" + id);
			ps.executeUpdate();
		}
	}

	private static long confirmedFlushLSN(String slot) throws SQLException
	{
		try (Connection c = DriverManager.getConnection(URL + "postgres", "postgres", "");
				PreparedStatement ps = c.prepareStatement(
						"SELECT confirmed_flush_lsn - '0/0'::pg_lsn FROM pg_replication_slots WHERE slot_name = ?")) {
			ps.setString(1, slot);
			try (ResultSet rs = ps.executeQuery()) {
				assertTrue(rs.next());
				return rs.getLong(1);
			}
		}
	}

	@Test
	void testAPPPrintsVersionCreatesSlotAndEndsOnQ() throws Exception
	{
		// The child uses the same java binary, library path and classpath; its arguments are host,
		// port, database and user.
		Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-Djava.library.path=" + System.getProperty("java.library.path"), "-cp", System.getProperty("java.class.path"),
				TestAPP.class.getName(), "127.0.0.1", "5432", DB, "postgres").redirectErrorStream(true).start();
		p.getOutputStream().write("hello\nq\n".getBytes(StandardCharsets.UTF_8));
		// Closing stdin after "hello" and "q" means TestAPP gets end of input instead of waiting;
		// readAllBytes then returns once the child closes its output.
		p.getOutputStream().close();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));

		assertEquals(0, p.exitValue(), out);
		assertTrue(out.contains("PQ Library Version: " + LPQProxy.getInstance().PQlibVersion()), out);
		// Matches the listing line for slot test_1: its LSN in hex X/X form, then the plugin
		// test_decoding.
		assertTrue(out.matches("(?s).*\ntest_1 +\\|\\d+/[0-9A-F]+ *\\|[^|]+\\|test_decoding +\\|.*"), out);
		assertTrue(out.contains("\nhello\n"), out);
		assertTrue(confirmedFlushLSN("test_1") > 0);
	}

	@Test
	void streamsInsertAcknowledgesCommitAndResumesAfterIt() throws Exception
	{
		String slot = DB + "_slot";
		TYPE_p_pg_conn conn = connect();
		// The slot is created before the insert, so the change is captured however late the logger
		// thread starts.
		TYPE_p_pg_result res = LPQProxy.getInstance().PQexec(conn, "CREATE_REPLICATION_SLOT \"" + slot + "\" LOGICAL \"test_decoding\"");
		assertEquals(ExecStatusType.PGRES_TUPLES_OK, LPQProxy.getInstance().PQresultStatus(res), LPQProxy.getInstance().PQerrorMessage(conn));
		// The CREATE_REPLICATION_SLOT reply has four columns: slot name, consistent point,
		// snapshot name and output plugin.
		assertEquals(4, LPQProxy.getInstance().PQnfields(res));
		LPQProxy.getInstance().PQclear(res);

		WALLsnPtr walLsnPtr = new WALLsnPtr();
		// With timestamps included, test_decoding appends "(at ...)" to COMMIT, which the regex
		// below requires.
		walLsnPtr.setIncludeTimestamp(true);
		walLsnPtr.setSkipEmptyXacts(true);
		walLsnPtr.setOnlyLocal(true);
		BlockingQueue<String> received = new LinkedBlockingQueue<>();
		Thread logger = stream(conn, slot, received, walLsnPtr);
		insert(1);

		next(received, "BEGIN ");
		assertTrue(next(received, "table ").endsWith(" table public.t: INSERT: id[integer]:1 v[text]:'v1'"));
		String commit = next(received, "COMMIT ");
		assertTrue(commit.matches("\\d+ COMMIT \\d+ \\(at .+\\)"), commit);
		// The stream has recorded the walsender's process id.
		assertTrue(walLsnPtr.getWALSenderPID() > 0);

		// As WALDataController.sendLSNAcknowledgment does: the slot moves to the acknowledged commit.
		long commitLSN = Long.parseLong(commit.split(" ")[0]);
		walLsnPtr.setLastConsumedLSN(commitLSN);
		walLsnPtr.setLastWrittenLSN(commitLSN);
		walLsnPtr.setSendLSNAck(true);
		// Polls up to 100 times, 100 ms apart, for the server to move the slot.
		for (int i = 0; i < 100 && confirmedFlushLSN(slot) != commitLSN; i++)
			Thread.sleep(100);
		assertEquals(commitLSN, confirmedFlushLSN(slot));
		// The logger clears the flag once the acknowledgment has gone out.
		assertFalse(walLsnPtr.isSendLSNAck());

		walLsnPtr.setCallToAbortStreaming(true);
		logger.join(10000);
		assertFalse(logger.isAlive());
		assertFalse(walLsnPtr.isErrorReportedByLPQWrapper());
		LPQProxy.getInstance().PQfinish(conn);

		// A new stream (abort flag still set from the stop) starts at the slot's confirmed position:
		// the next change, not the acknowledged one again.
		insert(2);
		// Drops whatever the first stream queued after the commit.
		received.clear();
		walLsnPtr.setLastConsumedLSN(0);
		walLsnPtr.setLastWrittenLSN(0);
		conn = connect();
		logger = stream(conn, slot, received, walLsnPtr);
		// If id 1 were delivered again, its table line would be returned first and fail this
		// check.
		assertTrue(next(received, "table ").endsWith(" table public.t: INSERT: id[integer]:2 v[text]:'v2'"));
		walLsnPtr.setCallToAbortStreaming(true);
		logger.join(10000);
		assertFalse(logger.isAlive());
		LPQProxy.getInstance().PQfinish(conn);
	}

	@Test
	void streamOnMissingSlotEndsAndReportsError() throws Exception
	{
		TYPE_p_pg_conn conn = connect();
		WALLsnPtr walLsnPtr = new WALLsnPtr();
		// The slot does not exist, so the stream cannot start.
		Thread logger = stream(conn, "no_such_slot", new LinkedBlockingQueue<>(), walLsnPtr);
		logger.join(10000);
		assertFalse(logger.isAlive());
		assertTrue(walLsnPtr.isErrorReportedByLPQWrapper());
		// The abort flag stays false: the thread ended on the error, not because it was stopped.
		assertFalse(walLsnPtr.isCallToAbortStreaming());
		LPQProxy.getInstance().PQfinish(conn);
	}
}
