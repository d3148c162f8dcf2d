package com.drararix.replication.utility;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The host and port checks the console and the dialogs run before they contact a server.
 */
class UtilityTest
{
	@Test
	void acceptsHostNamesAndIPv4AndIPv6Addresses()
	{
		for (String host : new String[] { "localhost", "db-1.example.com", "127.0.0.1", "10.20.30.40", "::1", "[fe80::1]", "2001:db8::8a2e:370:7334" })
			assertTrue(Utility.isValidNetworkAddress(host), host);
	}

	@Test
	void rejectsMalformedHosts()
	{
		for (String host : new String[] { "", "  ", "bad host", "256.1.1.1", "1.2.3", "-db.example.com", "db..example.com", "fe80::zz", "host:5432" })
			assertFalse(Utility.isValidNetworkAddress(host), host);
	}

	@Test
	void portMustBeANumberFrom1To65535()
	{
		assertTrue(Utility.isValidPort("1"));
		assertTrue(Utility.isValidPort("65535"));
		assertFalse(Utility.isValidPort("0"));
		assertFalse(Utility.isValidPort("65536"));
		assertFalse(Utility.isValidPort("54x"));
		assertFalse(Utility.isValidPort(""));
	}

	@Test
	void sslOptionsAlreadyGivenAreKept()
	{
		// whatever the PGSSL* environment holds, options that set sslcert, sslkey and sslrootcert stay as they are
		String options = "ssl=true&sslcert=/c.crt&sslkey=/k.pk8&sslrootcert=/root.crt";
		assertEquals(options, Utility.setPGSSLEnvInSSLConnParameters(options));
	}
}
