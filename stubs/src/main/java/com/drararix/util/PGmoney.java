// Stand-in for the maker's com.drararix.util.PGmoney (part of its JDBC driver, which can't be
// had): the PostgreSQL driver's org.postgresql.util.PGmoney (field val) under the maker's name.
package com.drararix.util;

import java.sql.SQLException;

public class PGmoney extends org.postgresql.util.PGmoney {
    public PGmoney(String value) throws SQLException {
        super(value);
    }
}
