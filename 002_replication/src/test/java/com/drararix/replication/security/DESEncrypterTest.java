/*
 * Runs the password encryption commands in a child JVM and decrypts their output in-process to
 * check the round trip. run starts the child and returns its exit code and its standard error
 * text. inputFile writes the fixed password list to a temporary UTF-8 file, one password per line.
 * The tests cover DES-MD5 and AES-SHA256 output, exit code 2 for a missing input file and exit
 * code 1 for wrong arguments. They also check that each method rejects the other's text.
 */
package com.drararix.replication.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drararix.replication.common.RepException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The password file commands, run as a user runs them (a child JVM on the module's class path):
 * DESEncrypter -inputFile IN -outputFile OUT (DES-MD5), and the console's
 * RepCLI -encrypt -input IN -output OUT -passwordEncryptionMethod METHOD; their output is read
 * back through DESDecrypter.
 */
class DESEncrypterTest
{
	/**
	 * The empty entry and the umlaut entry check that a blank line and non-ASCII characters
	 * survive. The input is written as UTF-8 and the output is read back as UTF-8.
	 */
	private static final List<String> PASSWORDS = Arrays.asList("postgres", "s3cr3t p@ss", "", "pässwört-with-ümlauts");

	/**
	 * JUnit gives each test a fresh directory, so every test's passwords.txt and output files
	 * start from nothing.
	 */
	@TempDir
	Path dir;

	private static final class Result
	{
		int exitCode;
		String stderr;
	}

	/**
	 * The child uses the same java binary and class path as the test JVM, so it runs the module's
	 * current classes.
	 */
	private static Result run(String mainClass, String... args) throws IOException, InterruptedException
	{
		List<String> command = new ArrayList<>(Arrays.asList(
				System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-cp", System.getProperty("java.class.path"), mainClass));
		command.addAll(Arrays.asList(args));
		// Standard output is discarded, so the child never blocks on a full stdout pipe. Only
		// stderr is kept for failure messages.
		Process process = new ProcessBuilder(command).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		Result result = new Result();
		// Reading stderr to its end comes before waitFor, so a child writing many error lines
		// cannot stall on a pipe nobody reads.
		result.stderr = new String(process.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
		// The 60-second limit makes a hung child fail the test instead of blocking the run.
		assertTrue(process.waitFor(60, TimeUnit.SECONDS), "the command did not end");
		result.exitCode = process.exitValue();
		return result;
	}

	private Path inputFile() throws IOException
	{
		return Files.write(dir.resolve("passwords.txt"), PASSWORDS, StandardCharsets.UTF_8);
	}

	@Test
	void encryptsEachLineOfTheFileAndDecrypterReadsThemBack() throws Exception
	{
		Path out = dir.resolve("passwords.enc");
		Result result = run(DESEncrypter.class.getName(), "-inputFile", inputFile().toString(), "-outputFile", out.toString());

		// The child's stderr is the failure message, so a nonzero exit code shows why the command
		// failed.
		assertEquals(0, result.exitCode, result.stderr);
		List<String> encrypted = Files.readAllLines(out, StandardCharsets.UTF_8);
		assertEquals(PASSWORDS.size(), encrypted.size());
		for (int i = 0; i < PASSWORDS.size(); i++)
		{
			assertNotEquals(PASSWORDS.get(i), encrypted.get(i));
			// The no-argument decrypter must read DES-MD5 output just as the explicitly named
			// DES-MD5 one does.
			assertEquals(PASSWORDS.get(i), DESDecrypter.getInstance().decrypt(encrypted.get(i)));
			assertEquals(PASSWORDS.get(i), DESDecrypter.getInstance("DES-MD5").decrypt(encrypted.get(i)));
		}
	}

	@Test
	void consoleEncryptsWithAesSha256GivenInAnyLetterCase() throws Exception
	{
		Path out = dir.resolve("passwords-aes.enc");
		// The console class is named as a string. The lower-case "aes-sha256" is then decrypted
		// with "AES-SHA256" to show that the method name ignores letter case.
		Result result = run("com.drararix.replication.frontend.console.RepCLI", "-encrypt", "-input", inputFile().toString(),
				"-output", out.toString(), "-passwordEncryptionMethod", "aes-sha256");

		assertEquals(0, result.exitCode, result.stderr);
		List<String> encrypted = Files.readAllLines(out, StandardCharsets.UTF_8);
		assertEquals(PASSWORDS.size(), encrypted.size());
		for (int i = 0; i < PASSWORDS.size(); i++)
		{
			assertEquals(PASSWORDS.get(i), DESDecrypter.getInstance("AES-SHA256").decrypt(encrypted.get(i)));
			// the methods are not interchangeable: the AES text differs from the DES-MD5 one
			assertNotEquals(DESEncrypter.getInstance("DES-MD5").encrypt(PASSWORDS.get(i)), encrypted.get(i));
		}
	}

	@Test
	void missingInputFileGivesItsMessageAndExitCode2() throws Exception
	{
		Path missing = dir.resolve("no-such-file.txt");
		Path out = dir.resolve("out.enc");
		Result result = run(DESEncrypter.class.getName(), "-inputFile", missing.toString(), "-outputFile", out.toString());

		// A missing input file must give exit code 2, name the path on stderr and leave no output
		// file behind.
		assertEquals(2, result.exitCode, result.stderr);
		assertTrue(result.stderr.contains(missing.toString()), result.stderr);
		assertTrue(Files.notExists(out));
	}

	@Test
	void wrongArgumentsGiveExitCode1() throws Exception
	{
		// -outputFile is left out, so the argument check fails before any file is read.
		Result result = run(DESEncrypter.class.getName(), "-inputFile", inputFile().toString());
		assertEquals(1, result.exitCode, result.stderr);
	}

	@Test
	void textEncryptedByOneMethodIsRejectedByTheOtherWhichThenStillWorks() throws Exception
	{
		String aes = DESEncrypter.getInstance("AES-SHA256").encrypt("postgres");
		String des = DESEncrypter.getInstance().encrypt("postgres");
		// Each decrypter must throw RepException on the other method's text.
		assertThrows(RepException.class, () -> DESDecrypter.getInstance("DES-MD5").decrypt(aes));
		assertThrows(RepException.class, () -> DESDecrypter.getInstance("AES-SHA256").decrypt(des));
		// a rejected text must not spoil the next decryption
		assertEquals("postgres", DESDecrypter.getInstance("DES-MD5").decrypt(des));
		assertEquals("postgres", DESDecrypter.getInstance("AES-SHA256").decrypt(aes));
	}
}
