/*
 * Oracle-specific table metadata that turns JDBC column values into text and builds the SQL used
 * to read a table and its shadow table. Select lists wrap ROWID columns in ROWIDTOCHAR and XML
 * columns in getClobVal(). They leave out LOB, CLOB and LONG columns. Those columns are handled
 * separately. The shadow table gains an rrep_is_lob_changed flag and copies of the BLOB/CLOB
 * columns through an ALTER TABLE statement. A trigger fragment sets v_isLOBChanged when a LOB
 * differs. Paired select and update statements then move LOB values by sync id and key. The
 * columns list and pubDAO come from the Table base class.
 */
package com.drararix.replication.backend.metadata;

import com.drararix.replication.backend.RepConstants.DATABASE_TYPE;
import com.drararix.replication.backend.Utility;
import com.drararix.replication.backend.dao.publisher.PublisherDAO;
import com.drararix.replication.backend.dao.publisher.PublisherUtil;
import com.drararix.replication.common.RepException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Struct;
import java.sql.Types;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.jdbc.OracleTypes;
import oracle.sql.BLOB;
import oracle.sql.CLOB;

public class OraTable extends Table {

	private static final Logger logger = Logger
			.getLogger(OraTable.class.getName());

	public OraTable() {
	}

	public OraTable(String schemaName, String tableName,
			boolean schemaNameCaseSensitive, boolean tableNameCaseSensitive,
			PublisherDAO pubDAO) {
		super(schemaName, tableName, schemaNameCaseSensitive,
				tableNameCaseSensitive, pubDAO);
	}

	public OraTable(String schemaName, String tableName,
			String shadowTableName) {
		super(schemaName, tableName, shadowTableName);
	}

	/**
	 * Returns the value as text. It returns null when the value is SQL NULL, when the JDBC type
	 * has no case below, or when the column is an mdsys.sdo_geometry struct.
	 */
	@Override
	protected String getColValueStr(ResultSet rs, ResultSetMetaData rsmd,
			int colIndex, DATABASE_TYPE targetDBType) throws RepException,
			SQLException {
		StringBuilder colValueStr = new StringBuilder();
		int colJDBCType = rsmd.getColumnType(colIndex);

		// Reading the raw object first detects SQL NULL before any typed getter runs. Otherwise
		// getInt or getDouble would turn a NULL into 0 and it would be replicated as a real zero.
		Object objColValue = rs.getObject(colIndex);
		if (objColValue == null)
			return null;

		switch (colJDBCType) {

		case Types.BIT:
			colValueStr.append(rs.getBoolean(colIndex));
			break;

		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
			colValueStr.append(rs.getInt(colIndex));
			break;

		case Types.BIGINT:
			colValueStr.append(rs.getLong(colIndex));
			break;

		case Types.REAL:
			colValueStr.append(rs.getFloat(colIndex));
			break;

		case Types.FLOAT:
		case Types.DOUBLE:
			colValueStr.append(rs.getDouble(colIndex));
			break;

		case Types.NUMERIC:
		case Types.DECIMAL:
			// BigDecimal keeps the column's scale, so a stored 12.50 is sent as "12.50" rather
			// than "12.5".
			colValueStr.append(rs.getBigDecimal(colIndex).toString());
			break;

		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
		case Types.NCHAR:
		case Types.NVARCHAR:
		case Types.ROWID:
		case Types.OTHER:
			// When the publisher flag is set, every NUL character in the string is replaced with
			// the configured replacement before appending. Otherwise the string is copied
			// unchanged.
			if (pubDAO.isFlagReplaceNullChar()) {
				String colValue = rs.getString(colIndex);
				if (colValue != null) {
					// The Java literal "\0" is the NUL character. replace inserts the
					// replacement literally, so a '$' or '\' in it has no special
					// meaning.
					colValue = colValue.replace("\0",
							pubDAO.getNullReplacementChar());
					colValueStr.append(colValue);
				}
			} else {
				colValueStr.append(rs.getString(colIndex));
			}
			break;

		case OracleTypes.INTERVALYM:
		case OracleTypes.INTERVALDS:
			// The interval's string form is passed through convertToEDBIntervalFormat before it is
			// appended.
			colValueStr.append(convertToEDBIntervalFormat(rs
					.getString(colIndex)));
			break;

		case Types.DATE:
		case Types.TIMESTAMP:
			colValueStr.append(Utility.getTimestampWithoutDST(rs, colIndex));
			break;

		case OracleTypes.TIMESTAMPTZ:
			// Timestamp.toString prints yyyy-mm-dd hh:mm:ss.fffffffff, so the value carries no
			// zone offset text.
			colValueStr.append(rs.getTimestamp(colIndex).toString());
			break;

		case Types.TIME:
			colValueStr.append(rs.getTime(colIndex).toString());
			break;

		case Types.CLOB:
			// An oracle.sql.CLOB is streamed in full by readOraCLOBValue. Any other object
			// reported as CLOB falls back to its toString.
			if (objColValue instanceof CLOB) {
				colValueStr.append(readOraCLOBValue(objColValue));
			} else {
				colValueStr.append(objColValue.toString());
			}
			break;

		case Types.STRUCT:
			if (rsmd.getColumnTypeName(colIndex).equalsIgnoreCase(
					"mdsys.sdo_geometry")) {
				return null;
			} else {
				// Attributes are joined in order and strings are wrapped in double quotes. For
				// example, attributes "abc", 5 and null give ("abc",5,), so a null attribute
				// leaves an empty slot.
				Struct objStruct = (Struct) rs.getObject(colIndex);
				Object[] objStructAttrs = objStruct.getAttributes();
				// store struct attributes comma separated and enclosed in ()
				colValueStr.append("(");
				for (int index = 0; index < objStructAttrs.length; index++) {
					if (index > 0)
						colValueStr.append(",");
					if (objStructAttrs[index] != null)
						if (objStructAttrs[index] instanceof String)
							colValueStr.append("\"").append(
									objStructAttrs[index]).append("\"");
						else
							colValueStr.append(objStructAttrs[index]);
				}
				colValueStr.append(")");
			}
			break;

		default:
			return null;
		}

		return colValueStr.toString();
	}

	@Override
	public boolean isIdentifierCaseSensitive(String identifierName) {
		return PublisherUtil.isIdentifierCaseSensitive(identifierName,
				DATABASE_TYPE.ORACLE);
	}

	@Override
	public DATABASE_TYPE parentDBType() {
		return DATABASE_TYPE.ORACLE;
	}

	/**
	 * Builds the select list for non-LOB columns in table order. Only the ROWIDTOCHAR and
	 * getClobVal expressions carry the alias prefix; plain columns are appended by bare name.
	 */
	private String constructCommaSepColumnList(String tableAliasPrefix) {

		Column column;
		// The first included column gets no leading comma. For example, columns ID, R (ROWID) and
		// DOC (CLOB) with prefix "t." give "ID, ROWIDTOCHAR(t.R) as R", and DOC is skipped.
		boolean addComma = false;
		StringBuilder commaSepColNames = new StringBuilder();
		for (int i = 0; i < columns.size(); i++) {
			column = columns.get(i);

			// skip LOB, CLOB and LONG columns
			if (!column.isLargeObject() && !column.isClob()
					&& !column.isLong()) {
				if (addComma)
					commaSepColNames.append(",");
				else
					addComma = true;
				if (column.isRowID()) {
					// convert ROWID to its character string format
					commaSepColNames.append(" ROWIDTOCHAR(")
							.append(tableAliasPrefix)
							.append(column.getName()).append(")");
					commaSepColNames.append(" as ").append(column.getName());
				} else if (column.isXML()) {
					// This class's parentDBType always returns ORACLE, so the bare-name branch
					// runs only in a subclass that overrides it.
					if(this.parentDBType() == DATABASE_TYPE.ORACLE) {
						commaSepColNames.append(tableAliasPrefix)
								.append(column.getName()).append(".getClobVal()");
						commaSepColNames.append(" as ").append(column.getName());
					}else
						commaSepColNames.append(column.getName());
				} else
					commaSepColNames.append(column.getName());
			}
		}

		return commaSepColNames.toString();

	}

	/*
	 * Return table column list, skipping LOB and LONG columns
	 */
	@Override
	public String getTableColumnList(String tableAlias) {
		// An alias "t" becomes the prefix "t.", and a null or empty alias becomes "".
		String tableAliasPrefix = tableAlias;
		if (tableAlias != null && !tableAlias.isEmpty()) {
			tableAliasPrefix = tableAliasPrefix + ".";
		} else
			tableAliasPrefix = "";

		// Without ROWID or XML columns a plain "*" is enough. In that case LOB columns are
		// included, since nothing is filtered.
		if (!hasRowIDType() && !hasXMLType())
			return tableAliasPrefix + "*";

		return constructCommaSepColumnList(tableAliasPrefix);
	}

	/*
	 * Return shadow table column list, skipping LOB and LONG columns
	 */
	@Override
	public String getShadowTableColumnList(String tableAlias) {
		Column column;
		boolean addComma = false;

		String tableAliasPrefix = tableAlias;
		if (tableAlias != null && !tableAlias.isEmpty()) {
			tableAliasPrefix = tableAliasPrefix + ".";
		} else
			tableAliasPrefix = "";

		// The shadow table needs an explicit list only when ROWID, XML or LOB columns exist;
		// otherwise "*" is returned.
		if (!hasRowIDType() && !hasXMLType() && !hasLOBType())
			return tableAliasPrefix + "*";

		StringBuilder commaSepColNames = new StringBuilder();
		// Order is five control columns, then the current-value columns, then the RREP_OLD_
		// columns. Callers that read by position depend on this order.
		commaSepColNames.append(tableAliasPrefix).append("RREP_SYNC_ID, ")
				.append(tableAliasPrefix).append("RREP_COMMON_ID, ")
				.append(tableAliasPrefix).append("RREP_IS_LOB_CHANGED, ")
				.append(tableAliasPrefix).append("RREP_OPERATION_TYPE, ")
				.append(tableAliasPrefix).append("RREP_TX_TIMESTAMP, ");
		commaSepColNames
				.append(constructCommaSepColumnList(tableAliasPrefix));
		// This separating comma is always added. The second loop starts with addComma false, so
		// the old-value list begins without a comma of its own.
		commaSepColNames.append(",");

		for (int j = 0; j < columns.size(); j++) {
			column = columns.get(j);
			if (!column.isLargeObject() && !column.isClob()
					&& !column.isLong()) {
				if (addComma)
					commaSepColNames.append(",");
				else
					addComma = true;

				if (column.isRowID()) {
					// Old-value column names are RREP_OLD_ plus the column name. They pass through
					// Utility.truncateToDBIdentifierLength with the column's id, so the same call
					// must be used wherever the shadow columns are created.
					commaSepColNames
					.append(" ROWIDTOCHAR(")
					.append(tableAliasPrefix)
					.append(Utility
							.truncateToDBIdentifierLength(
									"RREP_OLD_"
									+ column.getName(),
									DATABASE_TYPE.ORACLE,
									getColumnID(column
											.getName()), 3))
											.append(")");
					commaSepColNames
					.append(" as ")
					.append(Utility
							.truncateToDBIdentifierLength(
									"RREP_OLD_"
									+ column.getName(),
									DATABASE_TYPE.ORACLE,
									getColumnID(column
											.getName()), 3));
				} else if (column.isXML() && parentDBType() == DATABASE_TYPE.ORACLE) {
					commaSepColNames
							.append(tableAliasPrefix)
							.append(Utility
									.truncateToDBIdentifierLength(
											"RREP_OLD_"
											+ column.getName(),
											DATABASE_TYPE.ORACLE,
											getColumnID(column
													.getName()), 3))
											.append(".getClobVal()");
					commaSepColNames
							.append(" as ")
							.append(Utility
									.truncateToDBIdentifierLength(
											"RREP_OLD_"
											+ column.getName(),
											DATABASE_TYPE.ORACLE,
											getColumnID(column
													.getName()), 3));
				} else {
					commaSepColNames
							.append(Utility
									.truncateToDBIdentifierLength(
											"RREP_OLD_"
											+ column.getName(),
											DATABASE_TYPE.ORACLE,
											getColumnID(column
													.getName()), 3));
				}

			}
		}
		return commaSepColNames.toString();
	}

	/**
	 * Returns "" when the table has no LOB columns. Otherwise it returns the five control columns
	 * followed by the BLOB/CLOB names; the alias prefix applies only to the control columns.
	 */
	public String getShadowTableLOBColumnList(String tableAlias) {
		String tableAliasPrefix = tableAlias;
		if (tableAlias != null && !tableAlias.isEmpty()) {
			tableAliasPrefix = tableAliasPrefix + ".";
		} else
			tableAliasPrefix = "";

		if (!hasLOBType())
			return "";

		StringBuilder commaSepColNames = new StringBuilder();
		commaSepColNames.append(tableAliasPrefix).append("RREP_SYNC_ID, ")
				.append(tableAliasPrefix).append("RREP_COMMON_ID, ")
				.append(tableAliasPrefix).append("RREP_IS_LOB_CHANGED, ")
				.append(tableAliasPrefix).append("RREP_OPERATION_TYPE, ")
				.append(tableAliasPrefix).append("RREP_TX_TIMESTAMP, ");
		commaSepColNames.append(getShadowTableLOBColumns());

		return commaSepColNames.toString();
	}

	/*
	 * Get LOB column names
	 */
	public String getShadowTableLOBColumns() {
		boolean addComma = false;

		if (!hasLOBType())
			return "";

		StringBuilder commaSepColNames = new StringBuilder();
		Column column;

		for (int j = 0; j < columns.size(); j++) {
			column = columns.get(j);

			// Only BLOB and CLOB columns are listed, comma separated, in table order.
			if (column.isBlob() || column.isClob()) {
				if (addComma) {
					commaSepColNames.append(",");
				} else
					addComma = true;

				commaSepColNames.append(column.getName());

			}
		}

		return commaSepColNames.toString();
	}

	/**
	 * Returns a PL/SQL IF block whose enclosing trigger body must declare v_isLOBChanged.
	 * dbms_lob.compare gives 0 for equal values and NULL when either side is NULL. nvl maps NULL
	 * to 1, so a NULL on either side counts as a change. For columns B and C the conditions are
	 * joined with OR.
	 */
	@Override
	public String getShadowTableLOBCheckStatement() {
		boolean addOR = false;

		if (!hasLOBType())
			return "";

		StringBuilder ifStmt = new StringBuilder();
		Column column;
		ifStmt.append(" IF (");

		for (int j = 0; j < columns.size(); j++) {
			column = columns.get(j);

			if (column.isBlob() || column.isClob()) {
				if (addOR) {
					ifStmt.append(" OR ");
				} else
					addOR = true;

				ifStmt.append("nvl ( dbms_lob.compare(").append(":NEW."+column.getName()).append(", ").append(":OLD."+column.getName()).append("), 1) != 0");

			}
		}

		ifStmt.append(" ) THEN ").append("v_isLOBChanged").append(":= 1; END IF;\n");

		return ifStmt.toString();
	}

	/**
	 * Produces " SELECT <key columns>, B, C FROM <shadow table>". It returns "" when there are no
	 * LOB columns, and both LOB select queries treat that as "nothing to query".
	 */
	private String buildSelectLOBQueryHeader() {
		if (!hasLOBType())
			return "";

		StringBuilder selectQuery = new StringBuilder();

		Column column;
		selectQuery.append(" SELECT ");

		selectQuery
				.append(getIdentityKeyColumnNameAsCSV());

		for (int j = 0; j < columns.size(); j++) {
			column = columns.get(j);

			if (column.isBlob() || column.isClob()) {
				selectQuery.append(", ").append(column.getName());

			}
		}

		selectQuery.append(" FROM ").append(getShadowTableName());

		return selectQuery.toString();

	}

	@Override
	public String queryToSelectPKandLOBviaId() {
		String selectQuery = buildSelectLOBQueryHeader();
		if (selectQuery.isEmpty())
			return "";

		StringBuilder queryBuilder =  new StringBuilder(selectQuery);
		queryBuilder.append(" WHERE ").append("rrep_sync_id").append(" = ?");

		return queryBuilder.toString();
	}

	@Override
	public String queryToSelectPKandLOBviaIdRange() {
		String selectQuery = buildSelectLOBQueryHeader();
		if (selectQuery.isEmpty())
			return "";

		StringBuilder queryBuilder =  new StringBuilder(selectQuery);
		// Both bounds are inclusive. For example, binding 100 and 200 selects sync ids 100 through
		// 200 whose LOB flag is 1.
		queryBuilder.append(" WHERE ").append("rrep_sync_id").append(" >= ? AND ").
		append("rrep_sync_id").append(" <= ? AND ").
		append("rrep_is_lob_changed").append(" = 1");

		return queryBuilder.toString();
	}

	/**
	 * Produces " UPDATE <full name> SET B = ?, C = ?" followed by the prepared-statement WHERE
	 * clause. LOB values must be bound first, in column order, and the key values after them.
	 */
	@Override
	public String queryToUpdateLOBviaPK(
        DATABASE_TYPE targetDBType, long targetDBId, String standardConformingStrings) {

        boolean addComma = false;
		if (!hasLOBType())
			return "";

		StringBuilder updateQuery = new StringBuilder();
		Column column;

		updateQuery.append(" UPDATE ").append(getFullName()).append(" SET ");

		for (int j = 0; j < columns.size(); j++) {
			column = columns.get(j);

			if (column.isBlob() || column.isClob()) {
				if (addComma) {
					updateQuery.append(", ");
				} else
					addComma = true;

				updateQuery.append(column.getName()).append(" = ?");

			}

		}
		
		StringBuilder psWhereClause = buildUpdateQueryPSWhereClause(targetDBId, false, false);		
		updateQuery.append(psWhereClause);

		return updateQuery.toString();
	}

	/**
	 * The argument must be an oracle.sql.CLOB, or the cast throws ClassCastException. The text is
	 * read in chunks of the CLOB's buffer size, and only the characters actually read are
	 * appended.
	 */
	public static String readOraCLOBValue(Object objVal) throws SQLException,
			RepException {
		CLOB clobRef = (CLOB) objVal;
		Reader charStreamReader;
		charStreamReader = clobRef.getCharacterStream();
		// read the CLOB value in chunks of the CLOB buffer size
		try {

			int readBufferSize, defaultBufferSize = clobRef.getBufferSize();

			char[] buffer = new char[defaultBufferSize];
			StringBuilder sb = new StringBuilder();

			while ((readBufferSize = charStreamReader.read(buffer)) != -1) {
				sb.append(buffer, 0, readBufferSize);
			}

			return sb.toString();

		} catch (IOException e) {
			// Read errors are wrapped in RepException. The finally block still closes the reader,
			// and any error from closing is discarded.
			throw new RepException(e);
		} finally {
			try {
				charStreamReader.close();
			} catch (IOException e) {
				// ignore exception when closing stream
			}
		}
	}

	/**
	 * Each BLOB/CLOB column yields " , NAME TYPE", using its data type's toString. The leading
	 * comma lets the result follow an existing column definition.
	 */
	private String getLOBColumnsAndTypes() {

		if (!hasLOBType()) {
			logger.log(Level.CONFIG, "[getLOBColumnsAndTypes] Table {0} has no LOB type columns.", getFullName());
			return "";
		}

		Column column;
		StringBuilder commaSepColNames = new StringBuilder();

		for (int j = 0; j < columns.size(); j++) {
			column = columns.get(j);

			if (column.isBlob() || column.isClob()) {

				commaSepColNames.append(" , ");

				commaSepColNames.append(column.getName());
				commaSepColNames.append(" ");
				commaSepColNames.append(column.getDataType().toString());

			}

		}

		logger.log(Level.CONFIG, "[getLOBColumnsAndTypes] tableName: {0} commaSepColNames: {1}",
				new String[]{getFullName(), commaSepColNames.toString()});

		return commaSepColNames.toString();

	}

	/**
	 * For example, a table with one BLOB column B gives " ALTER TABLE <shadow> ADD (
	 * rrep_is_lob_changed NUMBER  , B <type> ) ". With no LOB columns only the flag column is
	 * added.
	 */
	@Override
	public String queryToAddLOBCtrlColumnToShadowTable() {

		StringBuilder selectQuery = new StringBuilder();

		selectQuery.append(" ALTER TABLE ");
		selectQuery.append(getShadowTableName());
		selectQuery.append(" ADD ( ");
		selectQuery.append("rrep_is_lob_changed");
		selectQuery.append(" NUMBER ");

		selectQuery.append(getLOBColumnsAndTypes());

		selectQuery.append(" ) ");

		return selectQuery.toString();

	}

	/**
	 * The argument must be an oracle.sql.BLOB. Bytes are collected in chunks of its buffer size
	 * and decoded as UTF-8. ByteArrayOutputStream.toString replaces invalid sequences with
	 * replacement characters, so arbitrary binary data does not survive unchanged.
	 */
	public static String readOraBLOBValue(Object objVal) throws SQLException,
			RepException {
		BLOB blobRef = (BLOB) objVal;
		InputStream bis = blobRef.getBinaryStream();

		try {

			int readBufferSize, defaultBufferSize = blobRef.getBufferSize();

			byte[] buffer = new byte[defaultBufferSize];
			StringBuilder sb = new StringBuilder();

			ByteArrayOutputStream out = new ByteArrayOutputStream();

			while ((readBufferSize = bis.read(buffer)) != -1) {

				// write only the bytes actually read by the previous
				// bis.read(buffer), not the whole buffer
				out.write(buffer, 0, readBufferSize);
			}

			return out.toString("UTF-8");

		} catch (IOException e) {
			// Read errors become RepException. The stream is closed in finally, and errors on
			// close are ignored.
			throw new RepException(e);
		} finally {
			try {
				bis.close();
			} catch (IOException e) {
				// ignore exception when closing stream
			}
		}
	}
}
