/*
 * Checks the static Utilities interval converters against fixed pairs of Oracle text and
 * EnterpriseDB/PostgreSQL text. It also checks that EnterpriseDB text survives a trip through
 * Oracle form, and that trailing zeros are stripped only from interval seconds.
 */
package com.drararix.dv;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.drararix.dv.util.Utilities;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * Oracle interval text (as the Oracle driver gives it) against EnterpriseDB/PostgreSQL interval
 * text (as the server prints it), both ways, as the validator compares and looks up interval keys.
 */
class IntervalConversionTest {
    @ParameterizedTest
    @CsvSource({
        "1 2:3:4.5,        1 day 02:03:04.5",
        "-1 2:3:4.5,       -1 days -02:03:04.5",
        "3 0:0:0.0,        3 days",
        "0 12:0:1.000123,  12:00:01.000123",
        "0 0:0:0.0,        00:00:00",
    })
    void dayToSecond(String oracle, String edb) {
        // Going to Oracle form and back must rebuild the same text. For example, "-1 days
        // -02:03:04.5" gives "-1 2:3:4.5" and then the original again. A direct check against the
        // Oracle column would fail for "3 days", which gives "3 0:0:0".
        assertEquals(edb, Utilities.convertToEDBIntervalDSFormat(oracle));
        assertEquals(edb, Utilities.convertToEDBIntervalDSFormat(Utilities.convertToORCLIntervalDSFormat(edb)));
    }

    @ParameterizedTest
    @CsvSource({
        "1-2,   1 year 2 mons",
        "-1-2,  -1 years -2 mons",
        "5-0,   5 years",
        "0-1,   1 mon",
        "0-0,   00:00:00",
    })
    void yearToMonth(String oracle, String edb) {
        assertEquals(edb, Utilities.convertToEDBIntervalYMFormat(oracle));
        // Year-to-month text maps back exactly. "-1 years -2 mons" gives -1-2, and "00:00:00"
        // matches with no year or month, giving 0-0.
        assertEquals(oracle, Utilities.convertToORCLIntervalYMFormat(edb));
    }

    @ParameterizedTest
    @CsvSource({
        "1 day 02:03:04.500000,  1 day 02:03:04.5",
        "02:03:04.000000,        02:03:04",
        "3 days,                 3 days",
        "{\"a\": 1.50},          {\"a\": 1.50}",
    })
    void trailingZerosOfEDBIntervals(String in, String out) {
        // The last row is not an interval: the pattern needs d:dd:dd before the fraction, so 1.50
        // stays as it is.
        assertEquals(out, Utilities.stripTrailingZerosFromEDBInterval(in));
    }
}
