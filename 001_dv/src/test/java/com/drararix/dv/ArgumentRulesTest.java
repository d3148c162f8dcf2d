/*
 * Runs Main in a child JVM through Dv.main with bad command lines and checks each run's exit
 * status and printed message. The parameterized test splits each row's argument text on single
 * spaces. The last test writes a small properties file into the shared folder and passes it as the
 * final argument.
 */
package com.drararix.dv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** Main's argument rules: each bad command line prints its message and exits with -1. */
class ArgumentRulesTest {
    /**
     * One temporary folder is shared by every test in the class; it is the child JVM's working
     * folder, so a relative argument such as c.properties is looked up there, and this class never
     * creates that file.
     */
    @TempDir
    static Path dir;

    /**
     * With '|' as delimiter, each row holds the argument text and an expected message fragment.
     * Unquoted values are trimmed, so "Usage: " is checked as "Usage:". The quoted '' gives an
     * empty string, not null.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
        "''                                       | Usage: ",
        "-ss hr -sp 80 c.properties               | The value for option '80' is not in the valid range [1024-65535]!",
        "-ss hr -bs many c.properties             | An invalid value 'many' specified for option '-bs'.",
        "-ss hr -bs 0 c.properties                | not in the valid range [1-2147483647]",
        "-ss hr -srs yes c.properties             | An invalid value 'yes' specified for option '-srs'.",
        "c.properties -ss                         | Value is missing for command-line option '-ss'.",
        "-ss hr --bogus c.properties              | The option --bogus is not supported!",
        "c.properties                             | ERROR: Invalid command line arguments.",
    })
    void badArgumentsExitMinusOne(String args, String message) throws Exception {
        // An empty string split on a space would give one empty argument, so the empty row passes
        // no arguments at all.
        Dv.Run r = Dv.main(dir, args.isEmpty() ? new String[0] : args.split(" "));
        // An exit of -1 in the child is seen as 255, because a process exit status keeps only its
        // low 8 bits; the output is shown if the check fails.
        assertEquals(255, r.exit(), r.out());
        assertTrue(r.out().contains(message), r.out());
    }

    @Test
    void mysqlTargetIsRejected() throws Exception {
        Path props = dir.resolve("my.properties");
        // The file names only the two database types. The expected message shows the target type
        // upper-cased to MYSQL although the file writes MySQL.
        Files.writeString(props, "source_dbms=POSTGRESQL\ntarget_dbms=MySQL\n");
        Dv.Run r = Dv.main(dir, "-ss", "hr", props.toString());
        assertEquals(255, r.exit(), r.out());
        assertTrue(r.out().contains("Result: FAILURE") && r.out().contains("Invalid target database type: MYSQL"), r.out());
    }
}
