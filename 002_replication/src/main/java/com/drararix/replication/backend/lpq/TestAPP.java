package com.drararix.replication.backend.lpq;

import java.io.PrintStream;
import java.nio.charset.Charset;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TestAPP implements IWALStreamData {
	public static void main(String[] args) throws Exception {
		System.out.println(System.getProperty("java.library.path"));
		// This must run before any LPQProxy call, because its native methods bind to this library.
		// The library path printed above helps diagnose a failed load.
		System.loadLibrary("pqjniwrapper");
		PrintStream out = System.out;
		LPQProxy.getInstance();

		out.println("PQ Library Version: " + LPQProxy.getInstance().PQlibVersion());

		// Host, port, database and user: the arguments in that order, else the system properties
		// testapp.host, testapp.port, testapp.db and testapp.user, else the values below.
		TYPE_p_pg_conn connection = connectToPostgres(args.length > 0 ? args[0] : System.getProperty("testapp.host", "172.16.109.184"),
				args.length > 1 ? args[1] : System.getProperty("testapp.port", "5435"),
				args.length > 2 ? args[2] : System.getProperty("testapp.db", "postgres"),
				args.length > 3 ? args[3] : System.getProperty("testapp.user", "repuser"), "");
		TYPE_p_pg_result res = createReplicationSlot(connection);

		// Print the slot information.
		printTuples(res);

		// Clear the result only after printTuples, because PQfname and PQgetvalue read from it.
		LPQProxy.getInstance().PQclear(res);

		ExecutorService executor = Executors.newSingleThreadExecutor();

		executor.submit(new Runnable() {
			@Override
			public void run() {
			}
		});

		String value = "";
		// The loop also ends if input ends before "q" is typed.
		Scanner reader = new Scanner(System.in);

		// Echo input until "q" is entered
		while (reader.hasNext() && !((value = reader.next()).equalsIgnoreCase("q"))) {
			System.out.println(value);
		}

		LPQProxy.getInstance().timeToAbort();
		executor.shutdownNow();
	}

	private static TYPE_p_pg_conn connectToPostgres(String host, String port, String db, String username,
			String password) {
		// Make a connection to the database
		final String[] keywords = { "dbname", "host", "port", "user", "password", "replication" };
		final String[] values = { db, host, port, username, password, "database" };

		// The "replication" = "database" pair opens a logical replication connection, which
		// CREATE_REPLICATION_SLOT below requires.
		final TYPE_p_pg_conn connection = LPQProxy.getInstance().PQconnectdbParams(keywords, values, 0);

		// Check to see that the backend connection was successfully made
		if (LPQProxy.getInstance().PQstatus(connection) != ConnStatusType.CONNECTION_OK) {
			System.out.println("Connection to database failed: " + LPQProxy.getInstance().PQerrorMessage(connection));
			// exitNicely ends the JVM, so this method only returns a connection whose status is
			// CONNECTION_OK.
			exitNicely(connection);
		}

		return connection;
	}

	private static void exitNicely(TYPE_p_pg_conn connection) {
		LPQProxy.getInstance().PQfinish(connection);
		System.exit(1);
	}

	private static TYPE_p_pg_result createReplicationSlot(TYPE_p_pg_conn connection) {
		final String queryString = "CREATE_REPLICATION_SLOT \"test_1\" LOGICAL \"test_decoding\" ";

		// A successful slot creation returns one row, so the expected status is PGRES_TUPLES_OK
		// rather than PGRES_COMMAND_OK.
		final TYPE_p_pg_result res = LPQProxy.getInstance().PQexec(connection, queryString);

		// Check result
		if (LPQProxy.getInstance().PQresultStatus(res) != ExecStatusType.PGRES_TUPLES_OK) {
			System.out.println("SELECT failed: " + LPQProxy.getInstance().PQerrorMessage(connection));
			LPQProxy.getInstance().PQclear(res);
			exitNicely(connection);
		}

		return res;
	}

	/**
	 * Each cell is left-aligned and padded to 15 characters; longer values are printed in full,
	 * not cut.
	 */
	private static void printTuples(TYPE_p_pg_result res) {
		final int nTuples = LPQProxy.getInstance().PQntuples(res);
		final int nFields = LPQProxy.getInstance().PQnfields(res);

		// First, print out the attribute names
		for (int i = 0; i < nFields; i++)
			System.out.printf("%-15s|", LPQProxy.getInstance().PQfname(res, i));
		System.out.println("");

		// Next, print out the instances
		for (int i = 0; i < nTuples; i++) {
			for (int j = 0; j < nFields; j++)
				System.out.printf("%-15s|", LPQProxy.getInstance().PQgetvalue(res, i, j));
			System.out.println("");
		}
	}

	@Override
	public void dataReceived(byte[] data, long logPtr) {

		// The payload is decoded as UTF-8, and logPtr is printed as the raw number.
		String walData = new String(data, Charset.forName("UTF-8"));
		System.out.println("JAVA message is : " + logPtr + " : " + walData);
	}
}
