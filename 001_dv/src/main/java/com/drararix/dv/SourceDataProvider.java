package com.drararix.dv;

import com.drararix.dv.database.ConnectionManager;
import com.drararix.dv.database.DatabaseInformation;
import com.drararix.dv.database.DatabaseType;
import com.drararix.dv.util.DataValidatorException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;

import oracle.jdbc.OracleTypes;

/**
 * Contains functionality required to get data from the source database server.
 * 
 */
public class SourceDataProvider extends DataProvider {
    
	public SourceDataProvider(DatabaseInformation dbInfo, DataBufferMonitor dataBufferMonitor, boolean trimAttrValue) throws DataValidatorException {
		super(dbInfo, dataBufferMonitor, trimAttrValue);
	}
	/**
     * Gets the list of tables to be validated in the source database server.
	 * @throws DataValidatorException 
     */
	public ArrayList<String> getDataValidationTablesList(String includeTablesListArg, String excludeTablesListArg) throws DataValidatorException {

		ArrayList<String> tablesToBeValidated = new ArrayList<String>();
		ResultSet tablesList = null;
		boolean isPG10OrLater = false;
		
		// The child-partition filter applies only to EnterpriseDB or PostgreSQL, and only when the
		// reported version is 10 or higher.
		if (dbms == DatabaseType.ENTERPRISEDB || dbms == DatabaseType.POSTGRESQL){
			isPG10OrLater = getDatabaseMajorMinorVersion() >= 10?true:false;
		}

		// Compile the list of tables, if table name is provided
		if (includeTablesListArg != null) {
			// Add the tables to be validated to the list
			for (String tableName : includeTablesListArg.split(",")) {
				// Names in the include list are trimmed and case-prepared but not checked against
				// the catalog. For example, "emp, dept" gives two names.
				tablesToBeValidated.add(dbms.getMetaDataWithPreparedCase(tableName.trim()));
			}
		} else {
			// Add all the tables to the list to be validated if include table names are not provided
			try {
				if (dbms == DatabaseType.MYSQL) {
					// For MySQL the schema name is passed as the catalog. For servers that fail
					// this version test, '_' and '%' in the name are escaped first.
					if (dbMetaData.getDatabaseMajorVersion() >= 8 || (dbMetaData.getDatabaseMajorVersion() >= 5 && dbMetaData.getDatabaseMinorVersion() >= 1 )) {
						tablesList = dbMetaData.getTables(dbInfo.getSchemaName(), "%", "%", new String[] { "TABLE", "PARTITIONED TABLE" });
					} else {
						tablesList = dbMetaData.getTables(escapeWildCharacters(dbInfo.getSchemaName(), dbMetaData.getSearchStringEscape()), "%", "%", new String[] { "TABLE", "PARTITIONED TABLE" });
					}
				} else {
					// For other databases the schema goes in the schema argument, and the null
					// table pattern matches every table.
					tablesList = dbMetaData.getTables(null,	dbInfo.getSchemaName(), null, new String[] { "TABLE", "PARTITIONED TABLE" });
				}

				// Add the table name to the list if it does not represents a child partitioned table.
				String tableName;
				while (tablesList.next()) {
					// Column 3 of getTables is TABLE_NAME.
					tableName = tablesList.getString(3);
					if (!dbms.isSystemTable(tableName)) {
						// The short-circuit means the partition-child query runs only when
						// isPG10OrLater is set.
						if (!isPG10OrLater || !isChildPartitionTable(connection, dbInfo.getSchemaName(), tableName)) {
							tablesToBeValidated.add(dbms.getMetaDataWithPreparedCase(tableName.trim()));
						}
					}
				}

			} catch (SQLException e) {
				throw new DataValidatorException(e.getMessage());
			} finally {
				ConnectionManager.closeResultSet(tablesList);
			}
		}
		// Remove any table that is to be excluded.
		if (excludeTablesListArg != null) {
			for (String tableName : excludeTablesListArg.split(",")) {
				// Uses the same case preparation as when the list was built, so names match.
				// ArrayList.remove drops only the first match, and a name not in the list is
				// ignored.
				tablesToBeValidated.remove(dbms.getMetaDataWithPreparedCase(tableName.trim()));
			}
		}
		// Return the table names to be validated.
		return tablesToBeValidated;
	}

    /**
     * Escape any wild card characters (_,%) specified in the given name string.
     * 
     * @param nameStr Name string that may contains any wild card characters.
     * @param escapeString The escape string value to be prefixed to any wild card characters.
     * @return Name string containing escaped wild card character.
     */
	public String escapeWildCharacters(String nameStr, String escapeString) {
		// For example, "my_db" with escape "\\" becomes "my\\_db".
		StringBuilder pattern = new StringBuilder();
		char c;

		for (int i = 0; i < nameStr.length(); i++) {
			c = nameStr.charAt(i);
			if (c == '_' || c == '%') {
				pattern.append(escapeString).append(c);
			} else {
				pattern.append(c);
			}
		}
		return pattern.toString();
	}
    
    /**
     * Get the list of columns to be excluded for data validation in the given table.
     * 
     * @param tableName The name of the table from where the list of untransferrable columns needs to be derived.
     * @param targetDatabaseType Target database type
     * @return List of column names.
     */
	
	public Hashtable<Integer, String> getExcludedColumnListFor(String tableName, DatabaseType targetDatabaseType) throws DataValidatorException {
		
    	ResultSet pkResultSet = null;
    	ResultSet columnsResultSet = null;
    	ArrayList<String> pkList = new ArrayList<String>();
    	
    	try {
    		String originalSourceSchemaName = dbInfo.getSchemaName();
			tableName = dbms.getMetaDataWithPreparedCase(tableName);

			// Get the primary keys of the table
			pkResultSet = dbMetaData.getPrimaryKeys(null, originalSourceSchemaName, tableName);
			while (pkResultSet.next()) {
				// Column 4 of getPrimaryKeys is COLUMN_NAME.
				pkList.add(pkResultSet.getString(4));
			}

			Hashtable<Integer, String> columnList = new Hashtable<Integer, String>();
			columnsResultSet = dbMetaData.getColumns(null, originalSourceSchemaName, tableName, null);
			int colIdx, colType;
			String colName;
			while (columnsResultSet.next()) {
				
				// Text columns are excluded when the target database is Oracle.
				if(columnsResultSet.getString("TYPE_NAME").equalsIgnoreCase("text") && targetDatabaseType == DatabaseType.ORACLE){
					// Columns 17 and 4 of getColumns are ORDINAL_POSITION and COLUMN_NAME, so the
					// map is keyed by column position. Text columns skip the primary-key check
					// below.
					colIdx = columnsResultSet.getInt(17);
					colName = columnsResultSet.getString(4);
					columnList.put(colIdx, colName);
					continue;
				}
					
				// Column 5 of getColumns is DATA_TYPE.
				colType = columnsResultSet.getInt(5);
				switch (colType) {
				case OracleTypes.BFILE:
				case Types.LONGVARBINARY:
				case Types.VARBINARY:
				case Types.BINARY:
				case Types.STRUCT:
				case Types.ARRAY:
				case Types.BLOB:
				case Types.CLOB:
				case Types.REF:
					colIdx = columnsResultSet.getInt(17);
					colName = columnsResultSet.getString(4);
					// A column of one of these types is excluded, but one that is part of the
					// primary key stops validation of the table with an exception.
					if (pkList.contains(colName)) {
						throw new DataValidatorException("not_supported_datatype_as_pk", null);
					}
					columnList.put(colIdx, colName);
					break;
				}
			}
			return columnList;
		} catch (SQLException e) {
			throw new DataValidatorException(e.getMessage());
		} finally {
			// Runs on every path, so both result sets are closed even when an exception is thrown.
			pkList.clear();
			ConnectionManager.closeResultSet(pkResultSet);
			ConnectionManager.closeResultSet(columnsResultSet);
		}
	}
}
