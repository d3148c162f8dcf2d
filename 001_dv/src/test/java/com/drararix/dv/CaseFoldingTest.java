/*
 * Checks name folding and quoting per database type, calling DatabaseType and the static Utilities
 * helpers directly without any database. Single-case names fold to the type's default case,
 * mixed-case names keep their case, and MySQL names are left as written.
 */
package com.drararix.dv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drararix.dv.database.DatabaseType;
import com.drararix.dv.util.Utilities;

import org.junit.jupiter.api.Test;

/** How table and column names are folded and quoted per database type. */
class CaseFoldingTest {
    @Test
    void singleCaseNamesFoldAndMixedCaseNamesKeepTheirCase() {
        // PostgreSQL folds a single-case name to lower case, and Oracle folds it to upper case.
        assertEquals("orders", DatabaseType.POSTGRESQL.getMetaDataWithPreparedCase("ORDERS"));
        assertEquals("ORDERS", DatabaseType.ORACLE.getMetaDataWithPreparedCase("orders"));
        // Mixed case marks a name as case-sensitive, so EnterpriseDB and Oracle both keep it as it
        // is.
        assertEquals("MixedCase", DatabaseType.ENTERPRISEDB.getMetaDataWithPreparedCase("MixedCase"));
        assertEquals("MixedCase", DatabaseType.ORACLE.getMetaDataWithPreparedCase("MixedCase"));
        assertEquals("ORDERS", DatabaseType.MYSQL.getMetaDataWithPreparedCase("ORDERS"));
    }

    @Test
    void onlyCaseSensitiveNamesAreQuoted() {
        // Only the case-sensitive name is wrapped in double quotes. "HR" is folded to hr and left
        // bare, and MySQL never quotes.
        assertEquals("\"MixedCase\"", DatabaseType.POSTGRESQL.getMetaDataAsPreparedEntity("MixedCase"));
        assertEquals("hr", DatabaseType.POSTGRESQL.getMetaDataAsPreparedEntity("HR"));
        assertEquals("MixedCase", DatabaseType.MYSQL.getMetaDataAsPreparedEntity("MixedCase"));
    }

    @Test
    void sourceNamesMapToTheTargetCase() {
        // As the validator maps a source table or column name onto the target.
        assertFalse(Utilities.isCaseSensitive("EMP", DatabaseType.ORACLE, false));
        // Because "EMP" is in one case, it is mapped with the target's default case instead of
        // being quoted.
        assertEquals("emp", Utilities.convertToDefaultCase("EMP", DatabaseType.POSTGRESQL));
        // For MySQL, isCaseSensitive returns false before looking at the letters at all.
        assertFalse(Utilities.isCaseSensitive("Name", DatabaseType.MYSQL, false));
        // Since isMetaDataName is false, a name written in double quotes counts as case-sensitive
        // even when it is all lower case.
        assertTrue(Utilities.isCaseSensitive("\"emp\"", DatabaseType.POSTGRESQL, false));
        assertTrue(Utilities.isCaseSensitive("MixedCase", DatabaseType.POSTGRESQL, false));
    }
}
