// Stand-in for the maker's com.drararix.util.PGInterval (part of its JDBC driver, which can't be
// had): the PostgreSQL driver's org.postgresql.util.PGInterval under the maker's name.
package com.drararix.util;

import java.sql.SQLException;

public class PGInterval extends org.postgresql.util.PGInterval {
    public PGInterval(String value) throws SQLException {
        super(value);
    }

    public PGInterval(int years, int months, int days, int hours, int minutes, double seconds) {
        super(years, months, days, hours, minutes, seconds);
    }
}
