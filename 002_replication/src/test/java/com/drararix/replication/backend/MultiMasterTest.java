package com.drararix.replication.backend;

import static com.drararix.replication.ReplicationServerProcess.ok;
import static com.drararix.replication.ReplicationServerProcess.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drararix.replication.ReplicationServerProcess;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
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
 * Multi-master replication through RepCLI and the publication server on three PostgreSQL
 * databases made here: the first node is the master definition node, the second gets the table
 * by -initialsnapshot, the third by the default schema copy and -dommrsnapshot; -dosynchronize -repgrouptype m carries
 * changes both ways, and one row changed on two nodes is a conflict resolved by the earliest
 * change and kept in xdb_conflicts; one key inserted on two nodes is a uniqueness conflict skipped on
 * apply; -cleanshadowhistforpub -mmrdbid removes from a node's shadow table what the others applied.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MultiMasterTest
{
	private static final long PID = ProcessHandle.current().pid();
	private static final String N1 = "mmr_n1_" + PID;
	private static final String N2 = "mmr_n2_" + PID;
	private static final String N3 = "mmr_n3_" + PID;
	private static final String EMP_DDL = "CREATE TABLE public.emp (id INT PRIMARY KEY, name VARCHAR(40), sal NUMERIC(10,2))";
	private static final String EMP = "SELECT id, name, sal FROM public.emp ORDER BY id";

	private static File home;
	private static ReplicationServerProcess pub;
	private static String pubFile;
	private static String id1;
	private static String id2;
	private static String id3;

	@BeforeAll
	static void setUp() throws Exception
	{
		ReplicationServerProcess.dropDatabases(N1, N2, N3);
		ReplicationServerProcess.sql("postgres", "CREATE DATABASE " + N1, "CREATE DATABASE " + N2, "CREATE DATABASE " + N3);
		ReplicationServerProcess.sql(N1, EMP_DDL, "INSERT INTO public.emp VALUES (1, 'a', 10), (2, 'b', 20), (3, 'c', 30)");
		// The second master holds the table empty; the third gets it (and its capture triggers) by the schema copy.
		ReplicationServerProcess.sql(N2, EMP_DDL);
		home = Files.createTempDirectory("mmr").toFile();
		ReplicationServerProcess.writeReplConf(home, N1);
		pub = new ReplicationServerProcess("pubserver", home);
		pub.start();
		pubFile = pub.svrFile();
	}

	@AfterAll
	static void tearDown() throws Exception
	{
		if (pub != null)
			pub.stop();
		ReplicationServerProcess.dropDatabases(N1, N2, N3);
	}

	private static String addNode(String db, String priority, String... more) throws Exception
	{
		List<String> args = new ArrayList<>(List.of("-addpubdb", "-repsvrfile", pubFile, "-dbtype", "postgresql", "-dbhost",
				"127.0.0.1", "-dbport", "5432", "-dbuser", "postgres", "-dbsimplepassword", "postgres", "-database", db,
				"-repgrouptype", "m", "-nodepriority", priority));
		args.addAll(List.of(more));
		String[] r = ok(home, args.toArray(new String[0]));
		Matcher m = Pattern.compile("Publication database ID: (\\d+)").matcher(r[1]);
		assertTrue(m.find(), r[1] + r[2]);
		return m.group(1);
	}

	private static String synchronize() throws Exception
	{
		return String.join("", ok(home, "-dosynchronize", "mpub", "-repsvrfile", pubFile, "-repgrouptype", "m"));
	}

	@Test
	@Order(1)
	void threeNodesGetTheTablesBySnapshot() throws Exception
	{
		id1 = addNode(N1, "1");
		ok(home, "-createpub", "mpub", "-repsvrfile", pubFile, "-pubdbid", id1, "-reptype", "t", "-tables", "public.emp",
				"-conflictresolution", "public.emp:E");
		id2 = addNode(N2, "2", "-replicatepubschema", "false", "-initialsnapshot", "true");
		id3 = addNode(N3, "3");
		assertTrue(String.join("", ok(home, "-dommrsnapshot", "mpub", "-repsvrfile", pubFile, "-pubhostdbid", id3))
				.contains("Snapshot completed successfully."));

		assertTrue(String.join("", ok(home, "-printmdndbid", "-repsvrfile", pubFile)).contains(id1));
		assertEquals(rows(N1, EMP), rows(N2, EMP));
		assertEquals(rows(N1, EMP), rows(N3, EMP));
	}

	@Test
	@Order(2)
	void changesOnEveryNodeReachTheOthers() throws Exception
	{
		ReplicationServerProcess.sql(N1, "INSERT INTO public.emp VALUES (4, 'd', 40)");
		ReplicationServerProcess.sql(N2, "UPDATE public.emp SET sal = 21 WHERE id = 2");
		ReplicationServerProcess.sql(N3, "DELETE FROM public.emp WHERE id = 3");

		assertTrue(synchronize().contains("Synchronization completed successfully."));
		assertEquals(List.of("1|a|10.00", "2|b|21.00", "4|d|40.00"), rows(N1, EMP));
		assertEquals(rows(N1, EMP), rows(N2, EMP));
		assertEquals(rows(N1, EMP), rows(N3, EMP));
	}

	@Test
	@Order(3)
	void sameRowChangedOnTwoNodesIsResolvedByTheEarliestChange() throws Exception
	{
		ReplicationServerProcess.sql(N1, "UPDATE public.emp SET name = 'first' WHERE id = 1");
		Thread.sleep(200);
		ReplicationServerProcess.sql(N3, "UPDATE public.emp SET name = 'second' WHERE id = 1");

		synchronize();
		// The earlier change (node 1) wins on every node, also on the node whose schema was copied, and the conflict is kept.
		assertEquals(List.of("1|first"), rows(N3, "SELECT id, name FROM public.emp WHERE id = 1"));
		assertEquals(rows(N1, EMP), rows(N2, EMP));
		assertEquals(rows(N1, EMP), rows(N3, EMP));
		assertEquals(List.of("UU|E|C|" + id1 + "|" + id3), rows(N1, "SELECT conflict_type, resolution_strategy,"
				+ " resolution_status, win_db_id, target_db_id FROM _edb_replicator_pub.xdb_conflicts"));
	}

	@Test
	@Order(4)
	void sameKeyInsertedOnTwoNodesIsSkippedAsAUniquenessConflict() throws Exception
	{
		ReplicationServerProcess.sql(N2, "INSERT INTO public.emp VALUES (9000, 'n2', 1), (9001, 'e', 50)");
		ReplicationServerProcess.sql(N3, "INSERT INTO public.emp VALUES (9000, 'n3', 2), (9002, 'f', 60)");

		// Each node keeps its own row 9000; the other changes of the same sets reach every node.
		assertTrue(synchronize().contains("Synchronization completed successfully."));
		String others = "SELECT id, name, sal FROM public.emp WHERE id <> 9000 ORDER BY id";
		assertTrue(rows(N1, others).containsAll(List.of("9001|e|50.00", "9002|f|60.00")));
		assertEquals(rows(N1, others), rows(N2, others));
		assertEquals(rows(N1, others), rows(N3, others));
		assertEquals(List.of("n3"), rows(N3, "SELECT name FROM public.emp WHERE id = 9000"));

		ReplicationServerProcess.sql(N1, "UPDATE public.emp SET sal = 11 WHERE id = 1");
		synchronize();
		assertEquals(List.of("11.00"), rows(N3, "SELECT sal FROM public.emp WHERE id = 1"));
		assertEquals(rows(N1, others), rows(N2, others));
	}

	@Test
	@Order(5)
	void shadowCleanupOfANodeRemovesWhatTheOtherNodesApplied() throws Exception
	{
		ReplicationServerProcess.sql(N1, "UPDATE public.emp SET sal = 12 WHERE id = 1");
		ReplicationServerProcess.sql(N2, "UPDATE public.emp SET sal = 22 WHERE id = 2");
		synchronize();
		ReplicationServerProcess.sql(N2, "UPDATE public.emp SET sal = 23 WHERE id = 2");

		String shadow = "SELECT sal FROM _edb_replicator_pub.rrst_public_emp";
		ok(home, "-cleanshadowhistforpub", "mpub", "-repsvrfile", pubFile, "-mmrdbid", id1 + "," + id2);
		assertEquals(List.of(), rows(N1, shadow));
		assertEquals(List.of("23.00"), rows(N2, shadow));
		synchronize();
		assertEquals(List.of("23.00"), rows(N3, "SELECT sal FROM public.emp WHERE id = 2"));
	}

	@Test
	@Order(6)
	void backslashReachesNodesOfEitherStringSetting() throws Exception
	{
		// The server reads the setting when it first connects, so it is restarted after the change.
		ReplicationServerProcess.sql("postgres", "ALTER DATABASE " + N3 + " SET standard_conforming_strings = off");
		pub.stop();
		pub.start();
		ReplicationServerProcess.sql(N1, "INSERT INTO public.emp VALUES (10, 'a\\b', 100)");
		synchronize();
		String name = "SELECT name FROM public.emp WHERE id = 10";
		assertEquals(List.of("a\\b"), rows(N2, name));
		assertEquals(List.of("a\\b"), rows(N3, name));
	}
}
