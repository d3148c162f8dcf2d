/*
 * Test support that runs Main in a separate JVM, so its exit status and all of its output can be
 * captured without ending the test JVM. It also runs set-up SQL over JDBC against the local
 * PostgreSQL and MySQL servers. main replaces each "@LOGS" argument with a new logging folder and
 * then collects the first .diff and .log files left there.
 */
package com.drararix.dv;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Test support: runs Main in a child JVM and makes the databases the tests compare. */
final class Dv {
    /**
     * The PostgreSQL URL gets a database name appended by pg. The MySQL URL has none, so
     * statements sent through my must qualify their names with a database.
     */
    static final String PG_URL = "jdbc:postgresql://127.0.0.1:5432/";
    static final String MY_URL = "jdbc:mysql://127.0.0.1:3306/";

    /** What a run printed, its exit code and the .diff/.log files it left in its logging folder. */
    record Run(int exit, String out, String diff, String log) {}

    private Dv() {}

    static Run main(Path dir, String... args) throws IOException, InterruptedException {
        // Each run gets a new folder under dir, so read finds only the files of this run.
        Path logs = Files.createTempDirectory(dir, "logs");
        List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), Main.class.getName()));
        for (String a : args) {
            cmd.add(a.equals("@LOGS") ? logs.toString() : a);
        }
        // Merging stderr into stdout puts every message into Run.out, in the order it was printed.
        Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
        // All output is read to its end before waiting, so the child never blocks on a full pipe.
        // The wait that follows is capped at 120 seconds.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (!p.waitFor(120, TimeUnit.SECONDS)) {
            p.destroyForcibly();
        }
        return new Run(p.exitValue(), out, read(logs, ".diff"), read(logs, ".log"));
    }

    private static String read(Path logs, String suffix) throws IOException {
        // listFiles gives null when the folder cannot be listed. Only the first matching file is
        // read, and null is returned when there is none, as for a run that kept no .diff.
        // ISO-8859-1 decodes any byte without error.
        File[] files = logs.toFile().listFiles((d, n) -> n.endsWith(suffix));
        return files == null || files.length == 0 ? null : Files.readString(files[0].toPath(), StandardCharsets.ISO_8859_1);
    }

    static void pg(String db, String... sql) throws SQLException {
        exec(PG_URL + db, "postgres", sql);
    }

    static void my(String... sql) throws SQLException {
        exec(MY_URL, "root", sql);
    }

    private static void exec(String url, String user, String... sql) throws SQLException {
        // The password is empty. All statements run in order on one connection in JDBC's default
        // auto-commit mode, which CREATE DATABASE needs on PostgreSQL.
        try (Connection c = DriverManager.getConnection(url, user, ""); Statement st = c.createStatement()) {
            for (String s : sql) {
                st.execute(s);
            }
        }
    }
}
