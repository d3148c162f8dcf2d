/*
 * Starts RepCLI as a user would, in a separate JVM using this JVM's java binary and class path.
 * run() returns the exit code, standard output and standard error as three strings, and each test
 * checks them for the help, version, unknown-option and parameter-file cases. Standard error is
 * added to the assertion messages so that a failure shows the tool's own output.
 */
package com.drararix.replication.frontend.console;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * The console's own jobs, run as a user runs them: java ... RepCLI ARGS in a child JVM.
 */
class RepCLITest
{
	/**
	 * Returns {exit code, stdout, stderr}.
	 */
	private static String[] run(String... args) throws Exception
	{
		List<String> command = new ArrayList<>(Arrays.asList(
				System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-cp", System.getProperty("java.class.path"), RepCLI.class.getName()));
		command.addAll(Arrays.asList(args));
		File err = File.createTempFile("repcli", ".err");
		err.deleteOnExit();
		// Standard error goes to a temp file, so reading standard output to its end cannot stall
		// on a full error pipe.
		Process process = new ProcessBuilder(command).redirectError(err).start();
		// Reads standard output until the child closes it, before waiting on the exit.
		String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(process.waitFor(60, TimeUnit.SECONDS), "RepCLI did not end");
		String stderr = new String(java.nio.file.Files.readAllBytes(err.toPath()), StandardCharsets.UTF_8);
		return new String[] { String.valueOf(process.exitValue()), out, stderr };
	}

	@Test
	void helpPrintsTheUsage() throws Exception
	{
		String[] r = run("-help");
		assertEquals("0", r[0], r[2]);
		// The usage text is printed on standard error, not on standard output.
		assertTrue(r[2].startsWith("Usage: java -jar edb-repcli.jar [OPTIONS]"), r[2]);
		assertTrue(r[2].contains("-replicateddl"), r[2]);
	}

	@Test
	void versionPrintsTheVersion() throws Exception
	{
		String[] r = run("-version");
		assertEquals("0", r[0], r[2]);
		assertEquals("Version: 7.12.1", r[1].trim());
	}

	@Test
	void unknownOptionPrintsItsErrorAndExits201() throws Exception
	{
		String[] r = run("-nosuchoption");
		assertEquals("201", r[0], r[2]);
		assertTrue(r[2].startsWith("Error: Unrecognized option: -nosuchoption"), r[2]);
	}

	@Test
	void paramFileValueInQuotesIsOneArgument() throws Exception
	{
		File dir = java.nio.file.Files.createTempDirectory("repcli").toFile();
		File in = new File(dir, "pw.txt");
		File out = new File(dir, "pw.enc");
		java.nio.file.Files.writeString(in.toPath(), "postgres\nadminpw\n");
		File params = new File(dir, "params.txt");
		// Both paths are quoted in the parameter file, so a temp path containing spaces still
		// stays one argument.
		java.nio.file.Files.writeString(params.toPath(),
				"-encrypt -input \"" + in.getPath() + "\" -output \"" + out.getPath() + "\"\n");
		String[] r = run("-paramfile", params.getPath());
		assertEquals("0", r[0], r[2]);
		assertTrue(out.length() > 0, r[1] + r[2]);
	}
}
