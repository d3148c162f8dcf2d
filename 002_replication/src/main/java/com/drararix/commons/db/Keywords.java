package com.drararix.commons.db;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * SQL key words that cannot stand as plain identifiers, so a table, column or user of that name
 * must be written in double quotes.
 */
public class Keywords
{
	/** Key words reserved in PostgreSQL (also when they can be function or type names). */
	private static final Set<String> RESERVED = new HashSet<>(Arrays.asList(
			"ALL", "ANALYSE", "ANALYZE", "AND", "ANY", "ARRAY", "AS", "ASC", "ASYMMETRIC", "AUTHORIZATION",
			"BINARY", "BOTH", "CASE", "CAST", "CHECK", "COLLATE", "COLLATION", "COLUMN", "CONCURRENTLY",
			"CONSTRAINT", "CREATE", "CROSS", "CURRENT_CATALOG", "CURRENT_DATE", "CURRENT_ROLE", "CURRENT_SCHEMA",
			"CURRENT_TIME", "CURRENT_TIMESTAMP", "CURRENT_USER", "DEFAULT", "DEFERRABLE", "DESC", "DISTINCT",
			"DO", "ELSE", "END", "EXCEPT", "FALSE", "FETCH", "FOR", "FOREIGN", "FREEZE", "FROM", "FULL",
			"GRANT", "GROUP", "HAVING", "ILIKE", "IN", "INITIALLY", "INNER", "INTERSECT", "INTO", "IS",
			"ISNULL", "JOIN", "LATERAL", "LEADING", "LEFT", "LIKE", "LIMIT", "LOCALTIME", "LOCALTIMESTAMP",
			"NATURAL", "NOT", "NOTNULL", "NULL", "OFFSET", "ON", "ONLY", "OR", "ORDER", "OUTER", "OVERLAPS",
			"PLACING", "PRIMARY", "REFERENCES", "RETURNING", "RIGHT", "SELECT", "SESSION_USER", "SIMILAR",
			"SOME", "SYMMETRIC", "TABLE", "TABLESAMPLE", "THEN", "TO", "TRAILING", "TRUE", "UNION", "UNIQUE",
			"USER", "USING", "VARIADIC", "VERBOSE", "WHEN", "WHERE", "WINDOW", "WITH"));

	/** Further key words reserved by an Oracle-compatible (redwood mode) server. */
	private static final Set<String> EDB_RESERVED = new HashSet<>(Arrays.asList(
			"ACCESS", "ADD", "ALTER", "AUDIT", "BETWEEN", "BY", "CHAR", "CLUSTER", "COMMENT", "COMPRESS",
			"CONNECT", "CURRENT", "DATE", "DECIMAL", "DELETE", "DROP", "EXCLUSIVE", "EXISTS", "FILE", "FLOAT",
			"IDENTIFIED", "IMMEDIATE", "INCREMENT", "INDEX", "INITIAL", "INSERT", "INTEGER", "LEVEL", "LOCK",
			"LONG", "MAXEXTENTS", "MINUS", "MLSLABEL", "MODE", "MODIFY", "NOAUDIT", "NOCOMPRESS", "NOWAIT",
			"NUMBER", "OF", "OFFLINE", "ONLINE", "OPTION", "PCTFREE", "PRIOR", "PRIVILEGES", "PUBLIC", "RAW",
			"RENAME", "RESOURCE", "REVOKE", "ROW", "ROWID", "ROWNUM", "ROWS", "SESSION", "SET", "SHARE",
			"SIZE", "SMALLINT", "START", "SUCCESSFUL", "SYNONYM", "SYSDATE", "TRIGGER", "UID", "UPDATE",
			"VALIDATE", "VALUES", "VARCHAR", "VARCHAR2", "VIEW", "WHENEVER"));

	/** @return true if the name, in any letter case, is a reserved SQL key word */
	public static boolean isReservedKeyword(String name)
	{
		return name != null && RESERVED.contains(name.toUpperCase(Locale.ROOT));
	}

	/** @return true if the name, in any letter case, is reserved only on an Oracle-compatible server */
	public static boolean isEDBReservedKeyword(String name)
	{
		return name != null && EDB_RESERVED.contains(name.toUpperCase(Locale.ROOT));
	}
}
