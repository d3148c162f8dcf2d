package com.drararix.replication;

import static com.drararix.replication.ReplicationServerProcess.cli;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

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
	private static final long PID = ProcessHandle.current().pid();
	private static final String PUBDB = "smr_pub_" + PID;
	private static final String SUBDB = "smr_sub_" + PID;

	private static File home;
	private static ReplicationServerProcess pub;
	private static ReplicationServerProcess sub;
	private static String pubFile;
	private static String subFile;

	@BeforeAll
	static void startServers() throws Exception
	{
		ReplicationServerProcess.dropDatabases(PUBDB, SUBDB);
		ReplicationServerProcess.sql("postgres", "CREATE DATABASE " + PUBDB, "CREATE DATABASE " + SUBDB);
		home = Files.createTempDirectory("smr").toFile();
		ReplicationServerProcess.writeReplConf(home, PUBDB);
		pub = new ReplicationServerProcess("pubserver", home);
		sub = new ReplicationServerProcess("subserver", home);
		pub.start();
		sub.start();
		pubFile = pub.svrFile();
		subFile = sub.svrFile();
	}

	@AfterAll
	static void stopServers() throws Exception
	{
		if (sub != null)
			sub.stop();
		if (pub != null)
			pub.stop();
		ReplicationServerProcess.dropDatabases(PUBDB, SUBDB);
	}

	private static String[] ok(String... args) throws Exception
	{
		String[] r = cli(home, args);
		assertEquals("0", r[0], String.join(" ", args) + "\n" + r[1] + r[2]);
		return r;
	}

	@Test
	@Order(1)
	void serverInformation() throws Exception
	{
		assertEquals("7.6.0", ok("-repversion", "-repsvrfile", pubFile)[1].trim());
		assertTrue(ok("-uptime", "-repsvrfile", pubFile)[1].matches("(?s)\\d+ days \\d+ hours \\d+ minutes.*"));
		assertTrue(ok("-reloadconf", "-repsvrfile", pubFile)[1].contains("Configuration was reloaded successfully."));
		assertTrue(ok("-reloadconf", "-repsvrfile", subFile)[1].contains("subscription server"));
		File in = new File(home, "pw.txt");
		File out = new File(home, "pw.enc");
		Files.writeString(in.toPath(), "postgres\nadminpw\n");
		ok("-encrypt", "-input", in.getPath(), "-output", out.getPath());
		assertEquals(ReplicationServerProcess.ENC_DB_PASSWORD + "\n" + ReplicationServerProcess.ENC_ADMIN_PASSWORD + "\n",
				Files.readString(out.toPath()));
	}

	@Test
	@Order(100)
	void wrongAdminPasswordExits204() throws Exception
	{
		File bad = new File(home, "bad.prop");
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
		assertEquals("207", cli(home, "-printsubdbids", "-repsvrfile", pubFile)[0]);
	}

	@Test
	@Order(102)
	void missingRequiredOptionRunsNothing() throws Exception
	{
		// -createpub without -reptype matches no command.
		String[] r = cli(home, "-createpub", "p", "-repsvrfile", pubFile, "-pubdbid", "1");
		assertEquals("0", r[0]);
		assertTrue(r[2].contains("Unexpected combination of arguments"), r[2]);
	}
}
