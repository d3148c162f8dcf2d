/*
 * Reads one table of a JDBC database so it can be compared with the same table in another
 * database. initializeSQLQuery finds the primary key columns and the other columns, and builds the
 * column list, a WHERE template with @col_value@ placeholders and the key ORDER BY.
 * startFetchingData then reads every row on a background thread in key order. For each row it
 * builds a key string and a CRC32 of all the values, and hands them in batches to the
 * DataBufferMonitor. getDataRowWith later turns one key string back into a single-row query for
 * display. How values are formatted depends on the source and target database types that
 * DataValidator reports.
 */
package com.drararix.dv;

import com.drararix.dv.database.ConnectionManager;
import com.drararix.dv.database.DatabaseInformation;
import com.drararix.dv.database.DatabaseType;
import com.drararix.dv.util.ColumnDetails;
import com.drararix.dv.util.DataValidatorException;
import com.drararix.dv.util.Utilities;

import java.io.IOException;
import java.io.Reader;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import oracle.jdbc.OracleTypes;
import oracle.sql.CLOB;

import org.apache.commons.lang3.StringUtils;

public class DataProvider
{
	/**
	 * Shared Utilities singleton; it supplies the column display widths and padding used by
	 * getDataRowWith and getTableHeaderFor.
	 */
	protected Utilities uInstance = Utilities.getInstance();
	protected DatabaseType dbms;
	/**
	 * The one statement created by the constructor. The fetch thread's full-table query and every
	 * getDataRowWith lookup both run on it.
	 */
	protected Statement connStmt;
	protected Connection connection;
	protected DatabaseMetaData dbMetaData;
	protected DataBufferMonitor buffMonitor;
	protected DatabaseInformation dbInfo;
	protected String queryColumnsClause = null;
	protected String queryWhereClause = null;
	protected String queryOrderByClause = null;
	/**
	 * The number of distinct key strings collected before one map is handed to the buffer monitor.
	 */
	protected int batchSize;
	/**
	 * Scratch buffers reused by several methods. Each use first resets them with setLength(0).
	 */
	protected StringBuffer dpBuffer1 = new StringBuffer();
	protected StringBuffer dpBuffer2 = new StringBuffer();
	/**
	 * Static, so each constructor call overwrites it and every instance uses the value passed to
	 * the most recent constructor.
	 */
	private static boolean trimAttrValue;

	/**
	 * Lists the direct child partitions of the table named by the two parameters (schema, then
	 * table) as "schema.name", ordered by oid. Only rows with relispartition set are returned.
	 */
	private static final String QUERY_PG10_EPAS10_GET_CHILD_PARTITION_TABLES = 
			"SELECT nsp.nspname || '.' || rel.relname AS partition_name FROM \n" + 
			"(SELECT * FROM pg_inherits WHERE inhparent = \n" + 
			"   (select c.oid from pg_class c,pg_namespace n \n" + 
			"   where c.relnamespace = n.oid\n" + 
			"   and n.nspname =?\n" + 
			"   and c.relname = ?)::oid) inh\n" + 
			"LEFT JOIN pg_class rel ON inh.inhrelid = rel.oid\n" + 
			"LEFT JOIN pg_namespace nsp ON rel.relnamespace = nsp.oid\n" + 
			"WHERE rel.relispartition\n" + 
			"ORDER BY rel.oid";

	/**
	 * Clears the column lists, then closes the statement before the connection. After this call
	 * the provider can no longer query.
	 */
	public void cleanupDataProvider()
	{
		pkcolumnsIdList.clear();
		pkcolumnsList.clear();
		non_pkcolumnsIdList.clear();
		non_pkcolumnsList.clear();
		ConnectionManager.closeStatement(connStmt);
		ConnectionManager.closeConnection(connection);
	}

	public DatabaseType getDatabaseType()
	{
		return this.dbms;
	}
	/**
	 * Ordinal positions of the key columns, sorted. Index k here gives the k-th key value in every
	 * key string.
	 */
	private ArrayList<Integer> pkcolumnsIdList = new ArrayList<Integer>();
	private ArrayList<Integer> non_pkcolumnsIdList = new ArrayList<Integer>();
	/**
	 * Key column names exactly as getPrimaryKeys returns them. The fetch loop matches result-set
	 * column names against this set to choose which values go into the key string.
	 */
	private Hashtable<String,Boolean> pkcolumnsNamesList = new Hashtable<String,Boolean>();
	private Hashtable<Integer, ColumnDetails> pkcolumnsList = new Hashtable<Integer, ColumnDetails>();
	/**
	 * Despite its name, it holds every column that was not skipped, key columns included, keyed by
	 * ordinal position; it is the SELECT list.
	 */
	private Hashtable<Integer, ColumnDetails> non_pkcolumnsList = new Hashtable<Integer, ColumnDetails>();


	/**
	 * Rejects a null dbInfo or monitor, then opens the connection through ConnectionManager. It
	 * creates the shared statement with DataValidator's fetch size and keeps the metadata. An
	 * SQLException is rethrown with only its message.
	 */
	public DataProvider(DatabaseInformation dbInfo, DataBufferMonitor buffMonitor, boolean trimAttrValue)
			throws DataValidatorException
	{

		if (dbInfo == null)
			throw new DataValidatorException(new NullPointerException("No database connection information provide; dbInfo is null."));

		if (buffMonitor == null)
		{
			throw new DataValidatorException(new NullPointerException("No database data buffer available; data buffer monitor is null."));
		}
		DataProvider.trimAttrValue = trimAttrValue;
		this.dbInfo = dbInfo;
		this.buffMonitor = buffMonitor;
		this.dbms = this.dbInfo.getDatabaseType();
		try
		{
			this.connection = ConnectionManager.getInstance().getConnection(this.dbInfo);
			this.connStmt = this.connection.createStatement();
			this.connStmt.setFetchSize(DataValidator.getInstance().getFetchSize());
			this.dbMetaData = this.connection.getMetaData();
		}
		catch (SQLException e)
		{
			throw new DataValidatorException(e.getMessage());
		}
	}

	/**
	 * Fills pkcolumnsList and pkcolumnsNamesList for the table named in dbInfo. For a partitioned
	 * parent table on PostgreSQL or EnterpriseDB 10 or later, the keys come from the first
	 * descendant partition that has any. Throws "no_pk_exist" when no key column is found.
	 */
	private void initializeTablesUniqueKeysList()
			throws DataValidatorException
	{
		ResultSet rsPrimaryKeys = null;
		ResultSet rsColumns = null;
		try
		{
			String tabName = this.dbInfo.getTableName();
			String schemaName = this.dbInfo.getSchemaName();
			// Check if table name is partition parent table which has no keys, 
			// retrieve the key from its child table
			if ((!this.dbms.equals(DatabaseType.ENTERPRISEDB)) && 
					(!this.dbms.equals(DatabaseType.POSTGRESQL)) 	|| 
					getDatabaseMajorMinorVersion() < 10.0) {
				if(this.dbms == DatabaseType.MYSQL) {
					// For MySQL the schema name is passed as the catalog, with a "%" schema
					// pattern.
					rsPrimaryKeys = this.dbMetaData.getPrimaryKeys(schemaName, "%", tabName);
				}else {
					rsPrimaryKeys = this.dbMetaData.getPrimaryKeys(null, schemaName, tabName);
				}
			} else if (isParentPartitionTable(this.connection,schemaName, tabName)) {
				rsPrimaryKeys = getPartitionTablePrimaryKeys(this.connection,schemaName, tabName);
				// A null comes back when no child partition has a primary key; in that case the
				// parent's own keys are read.
				if(rsPrimaryKeys == null) {
					rsPrimaryKeys = this.dbMetaData.getPrimaryKeys(null, schemaName, tabName);
				}
			} else {
				rsPrimaryKeys = this.dbMetaData.getPrimaryKeys(null, schemaName, tabName);
			}
			while (rsPrimaryKeys.next())
			{
				String colName = rsPrimaryKeys.getString(4);
				// Runs one metadata query per key column, filtered by that column's name. Only the
				// first row matters.
				rsColumns = this.dbMetaData.getColumns(null, schemaName, tabName, colName);
				boolean columnFound = rsColumns.next();

				// In getPrimaryKeys, column 4 is COLUMN_NAME and column 5 is KEY_SEQ. The map is
				// keyed by the column's position in the table (getColumns column 17), so sorted
				// ids follow the SELECT list, the order in which each row's key string is built.
				// When getColumns finds no match, the key sequence is used, the type is 0 and the
				// type name "".
				this.pkcolumnsList.put(columnFound ? rsColumns.getInt(17) : rsPrimaryKeys.getInt(5),
						new ColumnDetails(colName, columnFound ? rsColumns.getInt(5) : 0, 0, 0, true,
								columnFound ? rsColumns.getString(6) : ""));

				this.pkcolumnsNamesList.put(colName, true);

				// Closed on every pass. The finally block closes the last one again, and the first
				// one too if an exception is thrown mid-loop.
				ConnectionManager.closeResultSet(rsColumns);
			}
			if (this.pkcolumnsList.size() == 0)throw new DataValidatorException("no_pk_exist", null);

			// Sorting the ordinal positions gives table column order. For example, a key on the
			// columns at positions 3 and 1 gives ids [1, 3].
			this.pkcolumnsIdList.addAll(this.pkcolumnsList.keySet());
			Collections.sort(this.pkcolumnsIdList);
		}
		catch (SQLException e)
		{
			throw new DataValidatorException(e.getMessage());
		}finally {
			ConnectionManager.closeResultSet(rsPrimaryKeys);
			ConnectionManager.closeResultSet(rsColumns);
		}
	}

	private void initializeWhereAndOrderByClause()
			throws DataValidatorException
	{
		try
		{
			boolean isNumericDataType = this.pkcolumnsList.get(this.pkcolumnsIdList.get(0)).hasNumericDataType();
			String colName = this.pkcolumnsList.get(this.pkcolumnsIdList.get(0)).getNameAsPreparedEntity(this.dbms);

			this.dpBuffer1.setLength(0);
			this.dpBuffer1.append(colName + " IN (").append(isNumericDataType ? "@col_value@" : "'@col_value@'");
			for (int j = 1; j < this.pkcolumnsList.size(); j++)
			{
				isNumericDataType = this.pkcolumnsList.get(this.pkcolumnsIdList.get(j)).hasNumericDataType();
				colName = this.pkcolumnsList.get(this.pkcolumnsIdList.get(j)).getNameAsPreparedEntity(this.dbms);

				this.dpBuffer1.append(") AND " + colName + " IN (").append(isNumericDataType ? "@col_value@" : "'@col_value@'");
			}
			this.dpBuffer1.append(")");

			this.queryWhereClause = this.dpBuffer1.toString();

			this.dpBuffer1.setLength(0);
			this.dpBuffer1.append(this.pkcolumnsList.get(this.pkcolumnsIdList.get(0)).getNameAsPreparedEntity(this.dbms));
			for (int k = 1; k < this.pkcolumnsList.size(); k++)
			{
				this.dpBuffer1.append(",").append(this.pkcolumnsList.get(this.pkcolumnsIdList.get(k)).getNameAsPreparedEntity(this.dbms));
			}
			this.queryOrderByClause = this.dpBuffer1.toString();
		}
		catch (Exception e)
		{
			throw new DataValidatorException(e.getMessage());
		}
	}

	/**
	 * Loads every column of the table into non_pkcolumnsList by ordinal position, with COLUMN_SIZE
	 * (7) and DECIMAL_DIGITS (9). Throws "no_col_for_validation" when none remain.
	 */
	private void initializeTablesAllColumnsList(Hashtable<Integer,String> skippedColumns)
			throws DataValidatorException
	{
		ResultSet rsColumns = null;
		try
		{
			if (this.dbms == DatabaseType.MYSQL)
				rsColumns = this.dbMetaData.getColumns(dbInfo.getSchemaName(), "%", dbInfo.getTableName(), "%");
			else
				rsColumns = this.dbMetaData.getColumns(null, dbInfo.getSchemaName(), dbInfo.getTableName(), null);

			if(skippedColumns != null && skippedColumns.size() > 0)
			{
				while(rsColumns.next())
				{
					String currentCol = rsColumns.getString(4);
					String skippedCol = skippedColumns.get(rsColumns.getInt(17));

					// A column is dropped only when both its position and its name match. For
					// example, {4:"notes"} drops the column at position 4 only if its name equals
					// the case-adjusted "notes"; any other column at position 4 is kept.
					if(skippedCol == null || !currentCol.equals(dbms.getMetaDataWithPreparedCase(skippedCol)))
					{
						this.non_pkcolumnsList.put(rsColumns.getInt(17), new ColumnDetails(currentCol, rsColumns.getInt(5), rsColumns.getInt(7), rsColumns.getInt(9), false, rsColumns.getString(6)));
					}
				}
			}
			else
			{
				while(rsColumns.next())
				{
					this.non_pkcolumnsList.put(rsColumns.getInt(17), new ColumnDetails(rsColumns.getString(4), rsColumns.getInt(5), rsColumns.getInt(7), rsColumns.getInt(9), false, rsColumns.getString(6)));
				}
			}


			// if no non primary key column exist, then throw exception.
			if (this.non_pkcolumnsList.isEmpty()) throw new DataValidatorException("no_col_for_validation", null);

			// Add all non primary key column ids to array list.
			this.non_pkcolumnsIdList.addAll(this.non_pkcolumnsList.keySet());

			// Sort ArrayList
			Collections.sort(this.non_pkcolumnsIdList);
		}
		catch (SQLException e)
		{
			throw new DataValidatorException(e.getMessage());
		}finally {
			ConnectionManager.closeResultSet(rsColumns);
		}
	}

	/**
	 * Joins the column names in ordinal order. Because this becomes the SELECT list, result-set
	 * column i matches non_pkcolumnsIdList.get(i-1), which both the fetch loop and getDataRowWith
	 * depend on.
	 */
	private void initializeTableColumnsClause() throws DataValidatorException
	{
		try
		{
			this.dpBuffer1.setLength(0);
			this.dpBuffer1.append(this.non_pkcolumnsList.get(this.non_pkcolumnsIdList.get(0)).getNameAsPreparedEntity(this.dbms));
			for (int i = 1; i < this.non_pkcolumnsList.size(); i++)
			{
				this.dpBuffer1.append(",").append(this.non_pkcolumnsList.get(this.non_pkcolumnsIdList.get(i)).getNameAsPreparedEntity(this.dbms));
			}

			this.queryColumnsClause = this.dpBuffer1.toString();
		}
		catch (Exception e)
		{
			throw new DataValidatorException(e.getMessage());
		}
	}

	/**
	 * Prepares the provider for one table and must run before startFetchingData or getDataRowWith.
	 * It stores the table name in dbInfo and resets the monitor and every list, so nothing carries
	 * over from the previous table. Key discovery must come before the WHERE/ORDER BY clauses, and
	 * column discovery before the column clause, because each step reads the lists the one before
	 * it built.
	 */
	public void initializeSQLQuery(int batchSize,String tableName,Hashtable<Integer,String> skippedColumns)
			throws DataValidatorException
	{
		this.batchSize = batchSize;
		this.dbInfo.setTableName(tableName);
		this.buffMonitor.initializeBufferMonitor();

		this.pkcolumnsList.clear();
		this.pkcolumnsNamesList.clear();
		this.non_pkcolumnsList.clear();
		this.pkcolumnsIdList.clear();
		this.non_pkcolumnsIdList.clear();

		initializeTablesUniqueKeysList();
		initializeWhereAndOrderByClause();

		initializeTablesAllColumnsList(skippedColumns);
		initializeTableColumnsClause();
	}

	/**
	 * A single checksum object, reset before each row's value is computed.
	 */
	private CRC32 crc = new CRC32();

	/** The error that ended the last fetch early, or null when it read the whole table. */
	protected volatile Exception fetchError = null;

	/**
	 * Returns at once. The table is read on a new thread, which always calls
	 * monitor.notifyJobCompletionMessage(true) when it ends, whether or not it succeeded. A caller
	 * should check fetchError after that signal.
	 */
	public void startFetchingData()
	{
		this.fetchError = null;
		this.dpBuffer1.setLength(0);
		this.dpBuffer2.setLength(0);

		Runnable r = new Runnable()
		{
			// Keyed by the key string. A second row with the same key string replaces the first
			// row's checksum instead of adding an entry.
			Hashtable<String, Long> currentTableData = new Hashtable<String, Long>(); 
			final DatabaseType dbmsType = DataProvider.this.dbms;
			final String tableName = DataProvider.this.dbInfo.getTableNameAsPreparedEntity();
			final String schemaName = DataProvider.this.dbInfo.getSchemaNameAsPreparedEntity();
			final String columnClause = DataProvider.this.queryColumnsClause;
			final String orderbyClause = DataProvider.this.queryOrderByClause;
			final Hashtable pkcolumns = (Hashtable)DataProvider.this.pkcolumnsList.clone();
			final ArrayList columnsId = new ArrayList(this.pkcolumns.keySet());
			// The same object as dpBuffer1. It first holds the query text and is then reset for
			// the row strings.
			final StringBuffer buffer = DataProvider.this.dpBuffer1; 
			final DataBufferMonitor monitor = DataProvider.this.buffMonitor;

			public void run()
			{
				ResultSet resultSet = null;
				try
				{
					// Generating query
					buffer.setLength(0);
					// Builds SELECT <all columns> FROM schema.table t ORDER BY <key columns in table
					// column order>, so rows arrive sorted by primary key.
					buffer.append("SELECT ")
					.append(this.columnClause)
					.append(" FROM ")
					.append(this.schemaName)
					.append(".")
					.append(this.tableName)
					.append(" t ")
					.append(" ORDER BY ")
					.append(this.orderbyClause);

					// Execute the select query
					if (DataProvider.this.dbms.isPGFamily())
					{
						// For postgres,need to set auto commit to false to set
						// fetch size.
						DataProvider.this.connection.setAutoCommit(false);
						// The fetch size is set again after auto-commit is turned off for the PG
						// family.
						DataProvider.this.connStmt.setFetchSize(DataValidator.getInstance().getFetchSize());
					}
					resultSet = DataProvider.this.connStmt.executeQuery(buffer.toString());

					buffer.setLength(0);

					String colValue = "";
					int columnType = 0;
					Object columnObject = null;
					// Both providers must be registered with DataValidator before the fetch
					// starts, because the formatting branches below depend on the two database
					// types.
					DatabaseType dbmsSrcDBtype = DataValidator.getInstance().getSourceDataProvider().getDatabaseType();
					DatabaseType dbmsTrgDBtype = DataValidator.getInstance().getTargetDataProvider().getDatabaseType();
					// One decimal place, rounded toward positive infinity. For example, 2.71
					// becomes "2.8", 3.0 becomes "3", and -2.71 becomes "-2.7".
					DecimalFormat df = new DecimalFormat("#.#");
					df.setRoundingMode(RoundingMode.CEILING);

					while (resultSet.next())
					{
						DataProvider.this.dpBuffer1.setLength(0);
						DataProvider.this.dpBuffer2.setLength(0);

						int numberOfColumns = resultSet.getMetaData().getColumnCount();
						for (int i = 1; i <= numberOfColumns; i++)
						{
							columnType = resultSet.getMetaData().getColumnType(i);
							String colType = resultSet.getMetaData().getColumnTypeName(i);
							// SQL Server datetimeoffset values are handled in the timestamp branch
							// below.
							if (DataProvider.this.dbms.equals(DatabaseType.SQLSERVER) && "datetimeoffset".equalsIgnoreCase(colType)) columnType = Types.TIMESTAMP;

							// use resultSet.getString for double columns going to a PG target
							if (columnType == Types.DOUBLE && 
									(dbmsSrcDBtype.isPGFamily() || 
											dbmsSrcDBtype == DatabaseType.SQLSERVER) && 
											dbmsTrgDBtype.isPGFamily())
								columnObject = resultSet.getString(i);
							//check if column is bit, then use getString
							else if(columnType == Types.BIT && 
									(this.dbmsType == DatabaseType.POSTGRESQL || 
									this.dbmsType == DatabaseType.ENTERPRISEDB))
								columnObject = resultSet.getString(i);

							else columnObject = resultSet.getObject(i);
							
							if (!resultSet.wasNull()) 
							{
								
								switch (columnType)
								{
								case Types.DATE:
								case Types.TIMESTAMP:
									// From SQL Server to the PG family, a midnight time is removed
									// from the timestamp text. For example, "YYYY-MM-DD
									// 00:00:00.0" becomes "YYYY-MM-DD".
									if (dbmsSrcDBtype == DatabaseType.SQLSERVER && dbmsTrgDBtype.isPGFamily())
									{									
										String value = resultSet.getTimestamp(i).toString();
										Matcher removeTimeFromTimestamp = Pattern.compile("00:00:00.0").matcher(value);
										colValue = removeTimeFromTimestamp.replaceAll("").toString().trim();
									}else if (dbmsSrcDBtype.isPGFamily() && dbmsTrgDBtype == DatabaseType.SQLSERVER) {
										// timestamptz is formatted in GMT with milliseconds, so
										// the text does not depend on the JVM's time zone.
										if ("timestamptz".equalsIgnoreCase(colType)) {
											Timestamp postgresql_timestampTZ_value = resultSet.getTimestamp(i);
											SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
											sdf.setTimeZone(TimeZone.getTimeZone("GMT"));											
											colValue = sdf.format(postgresql_timestampTZ_value);
										} else if("datetimeoffset".equalsIgnoreCase(colType)) {
											colValue = resultSet.getString(i);
										} else {
											colValue = resultSet.getTimestamp(i).toString();
										}											
										
									
										// Keeps at most three fractional digits. For example,
										// "…10:15:30.123456" has its dot at d, d+4 is less than
										// the length, and the value is cut to "…10:15:30.123".
										// Text with no dot only has a midnight time removed.
										int dotIndex = colValue.indexOf(".");										 
										if(dotIndex > 0) {											
											if(dotIndex + 4 < colValue.length()) {												
												colValue = colValue.substring(0, dotIndex + 4);
											}												
										}else {
											Matcher removeTimeFromTimestamp = Pattern.compile("00:00:00.0").matcher(colValue);
											colValue = removeTimeFromTimestamp.replaceAll("").toString().trim();
										}																			
									}else if (colType.equalsIgnoreCase("YEAR") && dbmsType == DatabaseType.MYSQL && 
											  dbmsTrgDBtype.isPGFamily( )) 
									{
										// From MySQL YEAR to the PG family, the first four
										// characters are kept and ".0" is added.
										colValue = resultSet.getString(i).substring(0, 4) + ".0";
									}
									else
										colValue = resultSet.getTimestamp(i).toString();
									break;

								case Types.TIME:
									Time time = resultSet.getTime(i);
									if ("timetz".equalsIgnoreCase(colType) && dbmsSrcDBtype.isPGFamily() && dbmsTrgDBtype == DatabaseType.SQLSERVER) 
									{
										SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSS");
										sdf.setTimeZone(TimeZone.getTimeZone("GMT"));									
										String value = sdf.format(time);	
										// From PG timetz to SQL Server, the time is written in GMT
										// to milliseconds and given the fixed date prefix shown.
										colValue = "1900-01-01 " + value;	
									}else if("time".equalsIgnoreCase(colType) && (dbmsSrcDBtype == DatabaseType.ENTERPRISEDB || dbmsSrcDBtype == DatabaseType.POSTGRESQL) && dbmsTrgDBtype == DatabaseType.SQLSERVER) {
										// Read and formatted with a GMT calendar, so the clock
										// time is not shifted by the local zone before the fixed
										// date is added.
										Time postgresql_time = resultSet.getTime(i, Calendar.getInstance(TimeZone.getTimeZone("GMT")));
										SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSS");//millisec
										sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
										colValue = sdf.format(postgresql_time);	
										colValue = "1900-01-01 " + colValue;										
									}
									else if(dbmsSrcDBtype == DatabaseType.ENTERPRISEDB && dbmsTrgDBtype == DatabaseType.ORACLE) {
										SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.S");
										String rawValue = sdf.format(time);
										colValue = "1970-01-01 " + rawValue;
									}
									else
									{
										colValue = resultSet.getTime(i).toString(); 
									}
									
									
									break;

								case Types.BIT:
									// From the PG family to SQL Server, single-character bits map
									// "1" or "t" to "1" and anything else to "0". Longer bit
									// strings such as "101" are kept as they are.
									if (dbmsSrcDBtype.isPGFamily() && dbmsTrgDBtype == DatabaseType.SQLSERVER)
									{
										if(resultSet.getString(i).length() > 1) {
											colValue = resultSet.getString(i);
										}else {
											colValue = (resultSet.getString(i).equalsIgnoreCase("1") || resultSet.getString(i).equalsIgnoreCase("t")) ? "1" : "0";
										}

									} else if (this.dbmsType == DatabaseType.MYSQL && dbmsTrgDBtype.isPGFamily( ))
									{
										// From MySQL to the PG family, the value becomes a binary
										// string left-padded with zeros to the column size; for
										// example, 5 in a column of size 8 becomes "00000101". It
										// looks up the column by position i-1, which relies on the
										// SELECT list order.
										colValue = StringUtils.leftPad(Integer.toBinaryString(resultSet.getInt(i)),
												DataProvider.this.non_pkcolumnsList.get(DataProvider.this.non_pkcolumnsIdList.get(i - 1)).getSize(), "0");									
									}

									else {
										colValue = resultSet.getString(i);
									}									
									break;

								case Types.TINYINT:
								case Types.SMALLINT:
								case Types.INTEGER:
								case Types.BIGINT:
								case Types.DOUBLE:
								case Types.DECIMAL:
								case Types.NUMERIC:
									// SQL Server money read as PGmoney keeps two decimals and
									// drops the currency sign and commas. "$1,234.50" becomes
									// "1234.50". "-$1,234.567" becomes "-" plus "1,234.56", then
									// "-1234.56".
									if ((dbmsSrcDBtype == DatabaseType.SQLSERVER) && 
											dbmsTrgDBtype.isPGFamily() && 
											resultSet.getMetaData().getColumnClassName(i).endsWith("util.PGmoney"))
									{
										// Convert money to two decimal places
										String money = resultSet.getString(i);
										String formattedMoney = "";
										if (money.startsWith("-") || money.startsWith("("))
											formattedMoney = "-".concat(money.substring(2, money.indexOf(".") + 3));
										else
											formattedMoney = money.substring(1, money.indexOf(".") + 3);
										colValue = formattedMoney.replaceAll(",", "");
									}
									else if (resultSet.getMetaData().getColumnClassName(i).endsWith("util.PGmoney") && (dbmsSrcDBtype.isPGFamily()) &&
											dbmsTrgDBtype.isPGFamily())
									{
										colValue = resultSet.getString(i);
									}else if(dbmsSrcDBtype == DatabaseType.SQLSERVER && resultSet.getMetaData().getColumnClassName(i).equalsIgnoreCase("java.math.BigDecimal") && dbmsTrgDBtype.isPGFamily()) {
										colValue= resultSet.getString(i);
										if(colValue.indexOf(".") > 0) {
											String[] valueSplit = colValue.split("\\.");
											String before_decimal = valueSplit[0];
											String after_decimal = valueSplit[1];
											if(after_decimal.length() > 2) {
												after_decimal = after_decimal.substring(0,2);											
											}
											colValue = before_decimal + "." + after_decimal;
										}											
									}else if (dbmsSrcDBtype.isPGFamily() && (dbmsTrgDBtype == DatabaseType.ORACLE || dbmsTrgDBtype == DatabaseType.SQLSERVER))
										colValue = String.valueOf(df.format(resultSet.getFloat(i)));
									else
									{
										// Whole numbers are printed without a fraction or
										// exponent: 42.0 becomes "42" and 1.0E10 becomes
										// "10000000000". Other values use Double.toString, so 42.5
										// becomes "42.5".
										double _value = resultSet.getDouble(i);
										if (Math.floor(_value) == _value)
											colValue = String.format("%.0f", _value);
										else
											colValue = String.valueOf(_value);
									}
									break;
								case Types.FLOAT:
								case Types.REAL:
									// When either side is SQL Server, the text is parsed as a
									// double and narrowed to float, so both sides are compared at
									// float precision.
									if ((dbmsSrcDBtype == DatabaseType.SQLSERVER) || (dbmsTrgDBtype == DatabaseType.SQLSERVER))
										colValue = String.valueOf(new Double(resultSet.getString(i)).floatValue());
									else if (dbmsSrcDBtype.isPGFamily() && dbmsTrgDBtype == DatabaseType.ORACLE)
									{
										colValue = String.valueOf(df.format(resultSet.getFloat(i)));
									}
									else if (resultSet.getMetaData().getColumnClassName(i).equalsIgnoreCase("java.lang.Float") && (dbmsSrcDBtype != DatabaseType.MYSQL))
									{
										colValue = String.valueOf(resultSet.getFloat(i));
									}
									else
										colValue = String.valueOf(resultSet.getDouble(i));
									break;

								// Most binary, LOB and structured types become "", so they add
								// nothing but a separator to the checksum. The exceptions are PG
								// text going to SQL Server and Oracle CLOB/NCLOB, which are read
								// in full.
								case Types.BINARY:
								case Types.VARBINARY:
								case Types.LONGVARBINARY:
								case OracleTypes.BFILE:
								case Types.STRUCT:
								case Types.ARRAY:
								case Types.BLOB:
								case Types.CLOB:
								case Types.REF:
								case Types.NCLOB:
									// If text data type from PG and
									// target SQL server, then use getString()
									// method; Oracle CLOB values are read from the stream
									if (dbmsSrcDBtype.isPGFamily() && dbmsTrgDBtype == DatabaseType.SQLSERVER && (colType.equalsIgnoreCase("NTEXT") || colType.equalsIgnoreCase("TEXT"))) 
									{
										colValue = resultSet.getString(i);
									}
									else if(dbmsSrcDBtype == DatabaseType.ORACLE && (columnType == Types.CLOB || columnType == Types.NCLOB)) 
									{
										if (columnObject instanceof oracle.sql.CLOB)
										{
											colValue = readOraCLOBValue(columnObject);
										}
										else
										{
											colValue = columnObject.toString();
										}
									}
									else
										colValue = "";
									break;

								case OracleTypes.INTERVALDS:
									// Oracle INTERVAL DAY TO SECOND
									colValue = Utilities.convertToEDBIntervalDSFormat(resultSet.getString(i));
									break;
								case OracleTypes.INTERVALYM:
									// Oracle INTERVAL YEAR TO MONTH
									colValue = Utilities.convertToEDBIntervalYMFormat(resultSet.getString(i));
									break;
								case OracleTypes.TIMESTAMPTZ:
									// Oracle timestamp with time zone, read in GMT
									colValue = resultSet.getTimestamp(i, Calendar.getInstance(TimeZone.getTimeZone("GMT"))).toString();
									break;
								case OracleTypes.TIMESTAMPLTZ:
									colValue = resultSet.getTimestamp(i, Calendar.getInstance(TimeZone.getTimeZone("GMT"))).toString();
									break;
								// PG-to-PG keeps the text, except that RAW becomes "". Geometric
								// and XML types going to SQL Server become "". Oracle-to-PG keeps
								// only interval. All other cases go through
								// stripTrailingZerosFromEDBInterval.
								case Types.OTHER:									
									if (dbmsSrcDBtype.isPGFamily() && dbmsTrgDBtype.isPGFamily())
									{
										if(colType.equalsIgnoreCase("RAW")) 
										{
											colValue = "";
										}else if(colType.equalsIgnoreCase("JSON") || colType.equalsIgnoreCase("daterange")) 
										{
											colValue = resultSet.getString(i);
										}else {
											colValue = resultSet.getString(i);
										}
									}
									else if (dbmsSrcDBtype.isPGFamily() && dbmsTrgDBtype == DatabaseType.SQLSERVER && 
											(colType.equalsIgnoreCase("BOX") || 
											colType.equalsIgnoreCase("LSEG") || 
											colType.equalsIgnoreCase("PATH") || 
											colType.equalsIgnoreCase("POLYGON") || 
											colType.equalsIgnoreCase("POINT") || 
											colType.equalsIgnoreCase("XML")))
									{
										colValue = "";
									}else if (dbmsSrcDBtype == DatabaseType.ORACLE && dbmsTrgDBtype.isPGFamily()) {
										if(colType.equalsIgnoreCase("interval")) {
											colValue = resultSet.getString(i);	
										}else {
											colValue = "";
										}
									}
									else
										colValue = Utilities.stripTrailingZerosFromEDBInterval(resultSet.getString(i));
									break;
								case Types.SQLXML:	
		                            // XML becomes "" when SQL Server is the target.
		                            if (dbmsTrgDBtype == DatabaseType.SQLSERVER)
	                                {
		                            	colValue = "";
	                                }
		                            else
		                            {
		                            	colValue = resultSet.getString(i);
		                            }
									break;
								default:
									// This check comes first: any value containing NUL characters
									// has them removed, whatever its type name.
									if(columnObject.toString().contains("\0"))
									{
										colValue = columnObject.toString().replaceAll("\0", "");
									}
									else if(dbmsSrcDBtype.isPGFamily() && dbmsTrgDBtype == DatabaseType.SQLSERVER &&  colType.equalsIgnoreCase("XML")) {
										colValue = resultSet.getString(i);
									}
									else if(dbmsSrcDBtype.isPGFamily() &&  colType.equalsIgnoreCase("bpchar")) {
										colValue = resultSet.getString(i);
									}else if(dbmsSrcDBtype.isPGFamily() && dbmsTrgDBtype == DatabaseType.SQLSERVER &&  colType.equalsIgnoreCase("NVARCHAR")) {
										colValue = columnObject.toString();
										
										// From PG to SQL Server NVARCHAR, ".0000000" without the "
										// +00:00" offset is cut off, so "12:30:00.0000000" becomes
										// "12:30:00". With the offset, the text is cut to end in
										// ".0", and for the checked date prefixes only the time
										// part after position 11 is kept.
										if(colValue.indexOf(".0000000") > 1 && colValue.indexOf(".0000000 +00:00") == -1) {
											colValue = colValue.substring(0, colValue.indexOf(".00000"));
										}else if(colValue.indexOf(".0000000 +00:00") > 1 && colValue.indexOf("1900-01-01") == -1) {
											colValue = colValue.substring(0, colValue.indexOf(".00000") + 2);
											if(colValue.indexOf("1970-01-01") == 0 && colValue.indexOf(".0") > 1) {
												colValue = colValue.substring(11, colValue.indexOf(".0"));
											}											
										} else if(colValue.indexOf("1900-01-01") == 0 && colValue.indexOf(".0000000 +00:00")  > 1) {
											colValue = colValue.substring(11, colValue.indexOf(".00000"));
										}										
									}
									else
										colValue = columnObject.toString();
									break;
								}
							} else {
								colValue = " ";
							}							
							if(DataProvider.trimAttrValue) {
								colValue = colValue.trim();
							}

							// Every value ends with "|", and key columns are also added to
							// dpBuffer2 in result-set order, which is ordinal order. For example,
							// id=7 and name=a give the row string "7|a|" and the key string "7|".
							DataProvider.this.dpBuffer1.append(colValue).append("|");							
							if (DataProvider.this.pkcolumnsNamesList.containsKey(resultSet.getMetaData().getColumnName(i)))
								DataProvider.this.dpBuffer2.append(colValue).append("|");								

						}

						// The checksum covers the whole row string, encoded with String.getBytes()
						// and the platform default charset.
						DataProvider.this.crc.reset();
						DataProvider.this.crc.update(DataProvider.this.dpBuffer1.toString().getBytes());
						this.currentTableData.put(DataProvider.this.dpBuffer2.toString(), DataProvider.this.crc.getValue());
						// The batch is flushed when it reaches batchSize, and a fresh map is
						// started so the one handed over is not filled further.
						if (this.currentTableData.size() == DataProvider.this.batchSize)
						{
							DataProvider.this.buffMonitor.putTableRecords(this.currentTableData);
							this.currentTableData = new Hashtable();
						}
					}

					if (this.currentTableData.size() > 0)
					{
						DataProvider.this.buffMonitor.putTableRecords(this.currentTableData);
					}
				}
				catch (Exception ex)
				{
					// This runs on its own thread, so errors are printed and kept in fetchError
					// rather than thrown, and the batches already delivered stay delivered.
					System.out.println("ERROR: " + ex.getMessage());
					DataProvider.this.fetchError = ex;
				}
				finally
				{
					// The monitor is always told the job is complete, even after an error. For the
					// PG family, auto-commit is set back to true, and any failure while doing so
					// is ignored.
					this.pkcolumns.clear();
					this.monitor.notifyJobCompletionMessage(true);
					ConnectionManager.closeResultSet(resultSet);
					if (DataProvider.this.dbms.isPGFamily())
						try {
							DataProvider.this.connection.setAutoCommit(true);
						} catch (SQLException e) {
							
						}
					}
			}
		};
		// A plain, non-daemon thread. Nothing here joins it; completion is reported only through
		// the monitor.
		new Thread(r).start();
	}

	/**
	 * Reads the whole Oracle CLOB through its character stream, in chunks of the CLOB's own buffer
	 * size. A temporary CLOB is freed afterwards, even when the read fails, and an error while
	 * closing the reader is ignored.
	 */
	protected static String readOraCLOBValue(Object clob) throws SQLException, IOException
	{
		CLOB oraClob = (oracle.sql.CLOB)clob;
		Reader reader = oraClob.getCharacterStream();
		try
		{
			int bufferLen = oraClob.getBufferSize();
			char[] chrs = new char[bufferLen];
			int len = 0;
			StringBuilder sb = new StringBuilder();
			while ((len = reader.read(chrs)) != -1)
			{
				sb.append(chrs, 0, len);
			}
			return sb.toString();
		}
		finally
		{
			try
			{
				reader.close();
			}
			catch (IOException e) {}
			if (oraClob.isTemporary()) {
				oraClob.freeTemporary();
			}
		}
	}

	private String getSQLSelectStatement(String row)
	{
		// The key string ends with "|", which is cut off. The limit gives one value per key column,
		// in table column order, keeps empty values and leaves a "|" inside the last value, so
		// "7||" gives ["7", ""] and "7|a|b|" gives ["7", "a|b"] for two key columns.
		String[] values = (row.endsWith("|") ? row.substring(0, row.length() - 1) : row).split("\\|", this.pkcolumnsIdList.size());
		// The work is done on a copy, so the template keeps its placeholders for the next key.
		String whereClause = new String(this.queryWhereClause);
		String newValue = null;
		for (int i = 0; i < values.length; i++)
		{
			newValue = values[i];
			//Apply conversion to the fetched values in case the column is sourced from ORACLE INTERVAL DS or Y2M types
			if(this.dbms == DatabaseType.ORACLE)
			{
				ColumnDetails currentCol = this.pkcolumnsList.get(this.pkcolumnsIdList.get(i));
				if(currentCol!=null)
					switch(currentCol.getDataType())
					{
					case OracleTypes.INTERVALDS:
						//Apply conversion to Interval Day to Second columns
						newValue = Utilities.convertToORCLIntervalDSFormat(newValue);
						break;
					case OracleTypes.INTERVALYM:
						//Apply conversion to Interval Year to Month columns
						newValue = Utilities.convertToORCLIntervalYMFormat(newValue);
						break;
					}
			}
			int placeholderIndex = whereClause.indexOf("@col_value@");
			// A quote just before the first remaining placeholder marks a text column, and only
			// those values are escaped.
			if (placeholderIndex > 0 && whereClause.charAt(placeholderIndex - 1) == '\'')
			{
				newValue = escapeStringLiteral(newValue);
			}
			// quoteReplacement makes any "$" or "\" in the value count as literal text in
			// replaceFirst.
			whereClause = whereClause.replaceFirst("@col_value@", Matcher.quoteReplacement(newValue));
		}
		this.dpBuffer1.setLength(0);
		this.dpBuffer1.append("SELECT ").append(this.queryColumnsClause).append(" FROM ")
		.append(this.dbInfo.getSchemaNameAsPreparedEntity())
		.append(".")
		.append(this.dbInfo.getTableNameAsPreparedEntity())
		.append(" WHERE ")
		.append(whereClause);
		return this.dpBuffer1.toString();
	}

	/**
	 * Doubles single quotes. For MySQL it first doubles backslashes, so a\'b becomes a\\''b. A
	 * null comes back as null.
	 */
	private String escapeStringLiteral(String value)
	{
		if (value == null)
			return null;
		String escaped = value;
		if (this.dbms == DatabaseType.MYSQL)
			escaped = escaped.replace("\\", "\\\\");
		return escaped.replace("'", "''");
	}

	/**
	 * Runs the single-row query for a key and formats each column by the JDBC type stored in
	 * non_pkcolumnsList. Each value is padded to its display width unless column widths are
	 * ignored, and followed by a space. A null becomes "" before padding. When no row matches, the
	 * result is "".
	 */
	public String getDataRowWith(String key)
			throws DataValidatorException
	{
		ResultSet resultSet = null;
		try
		{
			DatabaseType dbmsSrcDBtype = DataValidator.getInstance().getSourceDataProvider().getDatabaseType();
			DatabaseType dbmsTrgDBtype = DataValidator.getInstance().getTargetDataProvider().getDatabaseType();

			resultSet = this.connStmt.executeQuery(getSQLSelectStatement(key));
			String colValue = "";
			ColumnDetails columnDetails = null;
			boolean ignoreColumnWidth = DataValidator.getInstance().isIgnoreColWidth();
			this.dpBuffer1.setLength(0);
			while (resultSet.next())
			{
				for (int i = 1; i <= resultSet.getMetaData().getColumnCount(); i++)
				{
					Object colObject = null;
					String colType = resultSet.getMetaData().getColumnTypeName(i);

					// Bit columns from PG are read with getString()
					if (colType.equalsIgnoreCase("bit") && dbmsSrcDBtype.isPGFamily())
					{
						colObject = resultSet.getString(i);
					}
					else
					{
						colObject = resultSet.getObject(i);
					}


					// Result-set column i maps to non_pkcolumnsIdList.get(i-1) because the query
					// uses queryColumnsClause as its SELECT list.
					columnDetails = this.non_pkcolumnsList.get(this.non_pkcolumnsIdList.get(i - 1));
					if (!resultSet.wasNull()) {
						switch (columnDetails.getDataType())
						{
						case Types.VARCHAR:
							if (!columnDetails.isURowId() && columnDetails.getTypeName().equalsIgnoreCase("datetimeoffset") && dbmsSrcDBtype.isPGFamily() && dbmsTrgDBtype == DatabaseType.SQLSERVER )
							{
								colValue = resultSet.getTime(i).toString();
							}else {
								colValue = colObject.toString();
							}
							break;

						case Types.DATE:
						case Types.TIMESTAMP:
							colValue = resultSet.getTimestamp(i).toString();
							break;
						case Types.TIME:
							colValue = resultSet.getTime(i).toString();
							break;

						case Types.OTHER:
							if (!columnDetails.isURowId() && columnDetails.getTypeName().trim().startsWith("TIMESTAMP") && columnDetails.getTypeName().trim().endsWith("WITH TIME ZONE"))
							{
								// Timestamp with time zone is read in GMT
								colValue = resultSet.getTimestamp(i, Calendar.getInstance(TimeZone.getTimeZone("GMT"))).toString();
							}
							else
							{
								colValue = colObject.toString();
							}
							break;

						case Types.BIT:
							// PG-family bits keep their text form. Other databases print the int,
							// for example "1".
							colValue = this.dbms.isPGFamily() ? colObject.toString() : resultSet.getInt(i)+"";
							break;

						case Types.DECIMAL:
						case Types.DOUBLE:
						case Types.FLOAT:
						case Types.REAL:
						case Types.NUMERIC:
							// Every value here is printed as a double, so an integer 5 stored as
							// NUMERIC prints as "5.0".
							colValue = String.valueOf(resultSet.getDouble(i));
							break;

						case Types.INTEGER:
							colValue = colObject.toString();
							break;

						// If text data type from edb and target SQL server, then use getString() method 
						case Types.CLOB:
							if (dbmsSrcDBtype.isPGFamily() && dbmsTrgDBtype == DatabaseType.SQLSERVER && (colType.equalsIgnoreCase("NTEXT") || colType.equalsIgnoreCase("TEXT"))) 
							{
								colValue = resultSet.getString(i);
							}else {
								colValue = colObject.toString();
							}
							break;
						default:
							colValue = colObject.toString();
							break;
						}
					}
					else {
						colValue = "";
					}
					// Start - Append the column value
					this.dpBuffer1.append(colValue);

					// Start - Append the space after the column value, as per the column width
					if (!ignoreColumnWidth) {
						this.dpBuffer1.append(this.uInstance.getPadString(this.uInstance.getColumnWidthDisplay(columnDetails.getDataType(), columnDetails.getSize(), columnDetails.getPercision()) - colValue.length()));
					}

					// Start - Append space after each column value to separate from next column value.
					this.dpBuffer1.append(" ");
				}
			}


		} catch (Exception ex) {
			throw new DataValidatorException(ex.getMessage());
		} finally {
			ConnectionManager.closeResultSet(resultSet);
		}
		return this.dpBuffer1.toString();
	}

	/**
	 * Builds two lines: the column names, each adjusted to its width, and beneath them a row of
	 * dashes of the same widths, with single spaces between columns. When widths are ignored, each
	 * width is the name's length, so "id" gets "--".
	 */
	public String getTableHeaderFor(String tableName) throws DataValidatorException
	{
		try
		{
			this.dpBuffer1.setLength(0);
			this.dpBuffer2.setLength(0);
			boolean ignoreColumnWidth = DataValidator.getInstance().isIgnoreColWidth();
			for (int i = 0; i < this.non_pkcolumnsList.size(); i++)
			{
				ColumnDetails columnDetails = this.non_pkcolumnsList.get(this.non_pkcolumnsIdList.get(i));
				int width = 0;
				// Know size of the column
				if (ignoreColumnWidth)
					width = columnDetails.getName(this.dbms).length();
				else
					width = this.uInstance.getColumnWidthDisplay(columnDetails.getDataType(), columnDetails.getSize(), columnDetails.getPercision());
				// Generate underline under the column
				for (int chars = 0; chars < width; chars++) {
					this.dpBuffer2.append('-');
				}
				this.dpBuffer2.append(" ");
				// Append column name
				this.dpBuffer1.append(this.uInstance.adjustColumnName(columnDetails.getName(this.dbms), width)).append(" ");
			}
			this.dpBuffer1.append("\n").append(this.dpBuffer2);
			return this.dpBuffer1.toString();
		} catch (Exception ex) {
			throw new DataValidatorException(ex.getMessage());
		}
	}

	/**
	 * Returns "host:port/database" from dbInfo.
	 */
	public String getIdentity()
	{
		return this.dbInfo.getHost() + ":" + this.dbInfo.getPort() + "/" + this.dbInfo.getDatabase();
	}

	/**
	 * True only when a row shows the table is a partitioned parent (relkind 'p') and not itself a
	 * partition. Returns false when no row matches.
	 */
	private boolean isParentPartitionTable(Connection conn, String schemaName, String tableName)
			throws SQLException {
		boolean isPartitionedTable = false;
		String result_query = 
			"SELECT c.relkind = 'p' AS isPartitioned FROM pg_catalog.pg_class c, pg_namespace s " + 
			"WHERE c.relispartition=false AND c.relname = ? AND c.relnamespace = s.oid AND s.nspname = ?";
		try( PreparedStatement st = conn.prepareStatement(result_query); ){
			st.setString(1, tableName);
			st.setString(2, schemaName);
			try (ResultSet rs = st.executeQuery()) {
				while(rs.next()) {
					isPartitionedTable = rs.getBoolean(1);
				}
			}
		}
		return isPartitionedTable;
	}
	
	/**
	 * Returns the table's relispartition flag, or false when no pg_class row matches.
	 */
	protected boolean isChildPartitionTable(Connection conn, String schemaName, String tableName)
			throws SQLException {
		boolean isChildPartitionTable = false;
		String result_query = 
			"SELECT  relispartition AS isPartition FROM pg_catalog.pg_class c, pg_namespace s " + 
			" WHERE c.relname = ? AND c.relnamespace = s.oid AND s.nspname = ?";
		try(PreparedStatement st = conn.prepareStatement(result_query);) {
			st.setString(1, tableName);
			st.setString(2, schemaName);
			try (ResultSet rs = st.executeQuery()) {
				while(rs.next()) {
					isChildPartitionTable = rs.getBoolean(1);
				}
			}
		}
		return isChildPartitionTable;
	}
	
	
	/**
	 * Searches the partitions breadth-first, starting with the direct children and adding each
	 * child's own partitions to the queue. It returns the still-open primary key result of the
	 * first partition that has any key rows; the caller reads and closes it. Returns null when no
	 * partition has a key.
	 */
	private ResultSet getPartitionTablePrimaryKeys(Connection conn, String schemaName, String tableName)throws SQLException
	{
		ResultSet pks = null;
		ResultSet rs = null;
		try( PreparedStatement ps = conn.prepareStatement(QUERY_PG10_EPAS10_GET_CHILD_PARTITION_TABLES);){
			ps.setString(1, schemaName);
			ps.setString(2, tableName);
			rs = ps.executeQuery();

			LinkedList<String> partitionQueue = new LinkedList<String>();

			while (rs.next()) {
				partitionQueue.add(rs.getString("partition_name"));
			}
			rs.close();

			while (!partitionQueue.isEmpty()) {
				String currSchema = schemaName;
				String partitionTable = partitionQueue.remove();

				// Splits at the first dot only, so "s.t" gives schema "s" and table "t".
				String[] tableNameParts = partitionTable.split("\\.", 2);
				if (tableNameParts.length > 1) {
					currSchema = tableNameParts[0];
					partitionTable = tableNameParts[1];
				}
				pks = conn.getMetaData().getPrimaryKeys(null, currSchema, partitionTable);
				// isBeforeFirst is true only when the result has at least one row, which stops the
				// search at this partition.
				if (pks.isBeforeFirst()) {
					partitionQueue.clear();
					break;
				}
				ConnectionManager.closeResultSet(pks);
				pks = null;
				ps.clearParameters();
				ps.setString(1, currSchema);
				ps.setString(2, partitionTable);
				rs = ps.executeQuery();

				while (rs.next()) {
					partitionQueue.add(rs.getString("partition_name"));
				}
				rs.close();	
			}
		}
		catch(SQLException e) {
			// Wraps the failure in a new SQLException with the original as its cause.
			throw new SQLException(e);
		}
		finally {
			ConnectionManager.closeResultSet(rs);
		}
		return pks;
	}

	protected String getDatabaseProductVersion() throws DataValidatorException{
		try {
			return this.dbMetaData.getDatabaseProductVersion();
		} catch (SQLException e) {				
			throw new DataValidatorException(e.getMessage());
		}		
	}

	/**
	 * Joins the major and minor versions into a float. For example, 12 and 3 give 12.3, which the
	 * key lookup compares with 10.0.
	 */
	protected float getDatabaseMajorMinorVersion() throws DataValidatorException {
		try {
			return  Float.parseFloat( this.dbMetaData.getDatabaseMajorVersion() + "." + this.dbMetaData.getDatabaseMinorVersion());
		} catch (SQLException e) {				
			throw new DataValidatorException(e.getMessage());
		}		
	}
}
