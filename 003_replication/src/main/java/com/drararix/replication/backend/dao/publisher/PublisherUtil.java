/*
 * Static helpers for the publisher side of replication. They read primary-key, unique-index and
 * replica-identity metadata over JDBC and decide identifier quoting per database type. They also
 * validate row filters, drop triggers and shadow tables, read and reset sequences, create and
 * upgrade the control and scheduler schemas from inline DDL and bundled SQL scripts, and build MTK
 * argument arrays. No instance state is kept, and most DDL goes through executeQuery, which opens
 * and closes its own Statement. Control tables must exist before the steps that put triggers on
 * them, an order createCtrlTablesInMgmtSrvrDB follows.
 */
package com.drararix.replication.backend.dao.publisher;

import com.drararix.commons.db.Keywords;
import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.backend.Utility;
import com.drararix.replication.backend.dao.connection.RREPConnection;
import com.drararix.replication.backend.metadata.ITable;
import com.drararix.replication.backend.metadata.Table;
import com.drararix.replication.common.Messages;
import com.drararix.replication.common.RepException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.HashMap;
import com.drararix.replication.backend.PubRepRun;
import com.drararix.replication.backend.PubRepStat;
import com.drararix.replication.backend.TableRepRun;
import com.drararix.replication.backend.TableRepStat;
import com.drararix.replication.backend.dao.connection.ConnectionManager;
import com.drararix.replication.backend.dao.dbhandler.DBHandler;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;
import java.util.Properties;
import com.drararix.replication.backend.RepConstants.DATABASE_TYPE;
import com.drararix.replication.backend.RepConstants.MIGRATION_TYPE;
import com.drararix.replication.backend.RepConstants.REPLICATION_GROUP;
import com.drararix.replication.common.ServerConf;
import com.drararix.replication.common.ServerConfProperty;
import java.util.Arrays;
import com.drararix.replication.backend.metadata.Column;
import com.drararix.replication.backend.metadata.Column.DataType;
import java.util.Enumeration;
import java.util.regex.Pattern;
import org.apache.commons.lang3.tuple.ImmutablePair;

/**
 * Utility methods for publisher database work: replica identity lookup, key and
 * constraint discovery, identifier case handling, filter clause checks, schema
 * qualifiers, trigger and object drops, and sequence ID retrieval.
 * <p>
 * Static helpers that issue DDL against the publication database to install and upgrade the
 * scheduler and control schemas. Some steps only log SQL failures and carry on, while others let
 * them propagate, so callers cannot assume every object exists after a call returns.
 * <p>
 * Static helpers for the publisher control schema on the management or control database, and for
 * building MTK argument lists.
 */
public class PublisherUtil {

    /**
     * Shared by the methods of this class for progress messages, SQL text at FINE level and
     * failures; several DDL helpers report errors only through this logger and do not throw, so
     * the log is the only record of what they skipped.
     */
    private static final Logger logger = Logger.getLogger(PublisherUtil.class.getName());

    /**
     * Returns the server's bytea_output setting, the text format PostgreSQL uses for binary
     * values, or null. Servers below 9.0 are not queried and yield null, and a SQLException is
     * logged at SEVERE and also yields null, so callers must read null as "unknown" rather than as
     * an error.
     */
    public static String getByteaOutputGUC(Connection conn) {
        String bytea_output = null;
        Statement stmt = null;
        ResultSet rs = null;
        try {
            // The version arrives as a float of the form major.minor, so a server reporting 8.4
            // compares as 8.4f and returns here before SHOW is sent.
            if (RREPConnection.getDBServerMajorMinorVersion(conn)<9.0f)
                return bytea_output;

            stmt = conn.createStatement();
            rs = stmt.executeQuery("Show bytea_output");
            if(rs.next()) {
                bytea_output = rs.getString(1);
            }
        } catch (SQLException ex) {
            logger.log(Level.SEVERE, "Error occured while retriving bytea_output value: {0}", ex.getMessage());
        } finally {
            RREPConnection.closeResultSet(rs);
            RREPConnection.closeStatement(stmt);
        }
        return bytea_output;
    }

    /**
     * Turns "a,b" strings into rows {a, b, "FALSE"}, so "hr,emp" becomes {"hr","emp","FALSE"}.
     * Text after a second comma is dropped, and an item with no comma makes temp[1] throw
     * ArrayIndexOutOfBoundsException, so each item must hold at least one comma.
     */
    static String[][] convertListTo2DimArray(ArrayList<String> objList) {
		String objArray[][] = new String[objList.size()][3];
		int index = 0;
		for (String listItem:objList) {
			String temp[] = listItem.split("\\,");
			objArray[index][0] = temp[0];
			objArray[index][1] = temp[1];
			objArray[index][2] = "FALSE";
			index++;
		}
		return objArray;
	}

    /**
     * Flattens a String-to-String map into {key, value} rows in the map's own key iteration order,
     * so a TreeMap yields sorted rows while a HashMap yields no fixed order. A key or value that
     * is not a String raises ClassCastException at the cast.
     */
    static String[][] convertMapTo2DimArray(Map objMap) {
		String objArray[][] = new String[objMap.size()][2];
		Iterator mapTablesIter = objMap.keySet().iterator();
		int index = 0;
		while (mapTablesIter.hasNext()) {
			objArray[index][0] = (String) mapTablesIter.next();
			objArray[index][1] = (String) objMap.get(objArray[index][0]);
			index++;
		}// while
		return objArray;
	}

    /**
     * Builds {key, value[0], value[1]} rows from a Hashtable whose values are String arrays of
     * length two or more, so "hr.emp" mapped to {"x","y"} becomes {"hr.emp","x","y"}. Row order
     * follows the Hashtable's key set and is not sorted; a shorter array throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String[][] convertHashTableTo2DimArray(Hashtable objHashTable) {
		String objArray[][] = new String[objHashTable.size()][3];
		Set set = objHashTable.keySet();
		Iterator mapTablesIter = set.iterator();
		int index = 0;
		while (mapTablesIter.hasNext()) {
			String str = (String) mapTablesIter.next();
			objArray[index][0] = str;
			String strTemp[] = (String[]) objHashTable.get(str);
			objArray[index][1] = strTemp[0];
			objArray[index][2] = strTemp[1];
			index++;
		}
		return objArray;
	}

   /**
    * Returns Collection of primary keys/unique index columns from the table
    * @param tableName
    * @param conn Connection to the database
    * @return
    * @throws SQLException
    */
    static Collection<String> getReplicationIdentityKeysAlt(String schemaName, String tableName,
    														Connection conn, Table.TABLE_REPLICA_IDENTITY replicaIdentity,
    														RepConstants.DATABASE_TYPE publicationDBType) 
                                                               throws SQLException, RepException {
    	// Picks the key source from the replica identity: DEFAULT reads primary keys, INDEX reads
    	// unique index columns, NOTHING returns null at once, and FULL logs a message and also
    	// returns null because replIdentityKeys stays unset. Unlike getReplicationIdentityKeys
    	// there is no fallback from primary key to unique index here.
    	DatabaseMetaData dbmd = conn.getMetaData();
    	Collection<String> replIdentityKeys = null;
    	switch (replicaIdentity) {
    		case NOTHING:
    			return null;

    		case DEFAULT:
    			replIdentityKeys = getPrimaryKeys(schemaName, tableName, dbmd, publicationDBType);
                logger.log(Level.CONFIG, "Primary Keys for table {0}.{1} are: {2}", new Object[]{schemaName, tableName, replIdentityKeys});
    			break;

    		case INDEX:
				replIdentityKeys = getUniqueConstraints(schemaName, tableName, dbmd, publicationDBType);
				logger.log(Level.CONFIG, "Unique Constraints for table {0}.{1} are: {2}", new Object[]{schemaName, tableName, replIdentityKeys});
    			break;

    		case FULL:
    			logger.config("Not implemented yet : REPLICA IDENTITY FULL");
    			break;

    		default:
    			throw new RepException("Unknown Replica Identity: " + replicaIdentity);
    	}

    	return replIdentityKeys;
    }

    /**
     * Returns Collection of primary keys/unique index columns from the table
     * @param schemaName
     * @param tableName
     * @param conn Connection to the database
     * @param replicaIdentity table level replica identity
     * @param publicationDBType publication database type
     * @param changesetLogMode changeset mode for publication
     * @return Collection of primary key/ unique index
     * @throws SQLException
     * @throws RepException
     */
    static Collection<String> getReplicationIdentityKeys(String schemaName, String tableName,
                                                               Connection conn, Table.TABLE_REPLICA_IDENTITY replicaIdentity,
                                                               RepConstants.DATABASE_TYPE publicationDBType,
                                                               RepConstants.CHANGESET_LOG_MODE changesetLogMode)
                                                               throws SQLException, RepException {
        // The lookup order is primary key first, then unique index columns; the first non-null
        // collection wins and null means the table has neither. Replica identity is consulted only
        // for the NOTHING-with-WAL rejection, so a table with identity INDEX that also has a
        // primary key still gets its primary key columns. Names needing quotes come back wrapped
        // in double quotes by the helpers.
        Collection<String> replIdentityKeys;

        // if replica identity is NOTHING and changeset log mode is WAL then return null
        if ((replicaIdentity == Table.TABLE_REPLICA_IDENTITY.NOTHING) && (changesetLogMode == RepConstants.CHANGESET_LOG_MODE.WAL)) {
            logger.log(Level.WARNING, "Replica Identity for table {0}.{1} is NOTHING. It cannot be used for Log-Based replication.", new Object[]{schemaName, tableName});
            return null;
        }

        DatabaseMetaData dbmd = conn.getMetaData();
        // Always add primary key info
        replIdentityKeys = getPrimaryKeys(schemaName, tableName, dbmd, publicationDBType);
        // A non-null result from getPrimaryKeys holds at least one column, because that method
        // returns null when the first metadata row is missing.
        if (replIdentityKeys != null) {
            logger.log(Level.CONFIG, "Primary Key is found for table {0}.{1}: {2}", new Object[]{schemaName, tableName, replIdentityKeys});
            return replIdentityKeys;
        } else {
            logger.log(Level.INFO, "Table {0}.{1} has no Primary Key.", new Object[]{schemaName, tableName});

            // Table has no Primary Key and Replica Identity can consider Unique Constraint
            replIdentityKeys = getUniqueConstraints(schemaName, tableName, dbmd, publicationDBType);

            if (replIdentityKeys != null) {
                logger.log(Level.INFO, "Unique Columns are found for table {0}.{1}: {2}", new Object[]{schemaName, tableName, replIdentityKeys});
                return replIdentityKeys;
            } else {
                logger.log(Level.INFO, "Table {0}.{1} has no Unique Columns.", new Object[]{schemaName, tableName});
            }
        }

        logger.log(Level.WARNING, "Table {0}.{1} has no Primary Key and no Unique Columns. This kind of table is not supported yet", new Object[]{schemaName, tableName});

        return null;
    }

    /**
     * Returns replica identity setting of the table
     *
     * @param schemaName
     * @param tableName
     * @param conn Connection to the database
     * @return String
     * @throws SQLException
     */
    public static String getReplicaIdentity(String schemaName, String tableName, Connection conn) throws SQLException {

        // Reads pg_class.relreplident for the table and maps its one-letter code to default,
        // nothing, full or index, so it works only against the PostgreSQL catalog. Schema and
        // table are joined with a dot without quoting, so mixed-case names must arrive already
        // double-quoted for the regclass cast to resolve them; a name the cast cannot resolve
        // makes the server raise an error, which surfaces as SQLException rather than a null
        // return.
        String replicaIdentity = null;

        // get the replica identity from server
        String schemaQualifiedTableName = schemaName + "." + tableName;
        String query = "SELECT CASE relreplident " +
                "     WHEN 'd' THEN 'default' " +
                "     WHEN 'n' THEN 'nothing'  " +
                "     WHEN 'f' THEN 'full' " +
                "     WHEN 'i' THEN 'index' " +
                "  END AS replica_identity " +
                "FROM pg_class " +
                "WHERE oid = ?::regclass";

        try (PreparedStatement stmt = conn.prepareStatement(query)) {
            stmt.setString(1, schemaQualifiedTableName);
            try (ResultSet rs = stmt.executeQuery()) {
                // An oid matches at most one pg_class row, so the loop keeps at most one value; a
                // code outside the four CASE branches makes the column NULL and the method returns
                // null with a warning.
                while (rs.next()) {
                    replicaIdentity = rs.getString("replica_identity");
                }
            }
        }

        if (replicaIdentity == null) {
            logger.log(Level.WARNING, "Replica Identity is not found for table {0}", schemaQualifiedTableName);
        } else {
            logger.log(Level.CONFIG, "Replica Identity for table {0}: {1}", new Object[]{schemaQualifiedTableName, replicaIdentity});
        }

        return replicaIdentity;
    }

   /**
    * Returns Collection of primary key columns from the table
    * @param schemaName
    * @param tableName
    * @param dbmd DatabaseMetaData
    * @param publicationDBType
    * @return Collection of primary key
    * @throws SQLException
    */
    private static Collection<String> getPrimaryKeys(String schemaName, String tableName,
                                                                   DatabaseMetaData dbmd,
                                                                   RepConstants.DATABASE_TYPE publicationDBType)
                                                                                    throws SQLException {
       // JDBC metadata expects the bare stored name, so surrounding double quotes are stripped
       // first: "\"Emp\"" becomes Emp, while unquoted names are passed as given and must already
       // be in the stored case. Returns null rather than an empty collection when the table has no
       // primary key, which callers use to choose the unique-index fallback.
       if (isDoubleQuoteEnclosed(tableName)) {
           tableName = Utility.removeEnclosingQuotes(tableName);
       }

      // A null catalog leaves the catalog out of the match; schemaName is passed unchanged, so it
      // must be unquoted and in stored case as well.
      try (ResultSet rs = dbmd.getPrimaryKeys(null, schemaName, tableName)) {
        if (!rs.next()) {
            return null;
        }

        // KEY_SEQ is the column's 1-based position inside the key and the TreeMap orders by it, so
        // rows reported as (2,"b") then (1,"a") come back as [a, b] whatever order the driver
        // uses. Two rows with the same KEY_SEQ would overwrite one another.
        Map<Integer, String> primaryKeyMap = new TreeMap<Integer, String>();
        do {
            String colName = rs.getString("COLUMN_NAME");
                if (isIdentifierCaseSensitive(colName, publicationDBType)) {
                    colName = "\"" + colName + "\"";
                }
            primaryKeyMap.put(rs.getInt("KEY_SEQ"), colName);
        } while (rs.next());

        return primaryKeyMap.values();
      }
    }

   /**
    * Returns Collection of unique constraint columns from the table
    * @param schema
    * @param table
    * @param dbmd DatabaseMetaData
    * @param publicationDBType
    * @return Collection of unique constraint columns
    * @throws SQLException
    */ 
    private static Collection<String> getUniqueConstraints(String schema, String table,
                                                                         DatabaseMetaData dbmd,
                                                                         RepConstants.DATABASE_TYPE publicationDBType)
                                                                                     throws SQLException {
        // Collects column names from getIndexInfo with unique=true, merging every unique index of
        // the table into one de-duplicated list in driver row order; unique indexes (a) and (b, c)
        // yield [a, b, c]. Returns null instead of an empty list when nothing was found, matching
        // getPrimaryKeys so callers test only for null.
        List<String> constraints = new ArrayList<String>();      

        if (isDoubleQuoteEnclosed(table)) {
            table = Utility.removeEnclosingQuotes(table);
        }

        // The fourth argument restricts rows to unique indexes and the fifth lets the driver
        // answer from approximate statistics; rows with a null column_name, such as the statistics
        // row JDBC drivers may report, are skipped below.
        try (ResultSet rs = dbmd.getIndexInfo(null, schema, table, true, true)) {
            while (rs.next()) {
                String columnName = rs.getString("column_name");

                // Quoting is applied before the duplicate check, so the list compares and stores
                // the quoted form, the same form getPrimaryKeys returns.
                if ((columnName != null) && isIdentifierCaseSensitive(columnName, publicationDBType)) {
                    columnName = "\"" + columnName + "\"";
                }

                if ((columnName != null) && (!constraints.contains(columnName)))
                    constraints.add(columnName);
            }
        }

        if (constraints.isEmpty()) {
            logger.log(Level.INFO, "ERROR: Could not get index information for table:{0}.{1}", new Object[]{schema, table});
            return null;
        }

        return constraints;
    }

    /**
     * Decides whether a name must be double-quoted in SQL for the given database type. Oracle: a
     * character that changes under upper-casing or an invalid Oracle identifier, so "EMP" is false
     * and "Emp" true. PostgreSQL family: a character that changes under lower-casing, an invalid
     * identifier, a leading underscore, a reserved keyword, or for ENTERPRISEDB a keyword from the
     * extra list, so "_id" is true. SQL Server: a reserved keyword or whitespace inside the name.
     * Other types return false.
     */
    public static boolean isIdentifierCaseSensitive(String identifierName, RepConstants.DATABASE_TYPE publicationDBType) {

        // ensuring case
        if (publicationDBType == RepConstants.DATABASE_TYPE.ORACLE) {
            if (!identifierName.equals(identifierName.toUpperCase())
                    || !Utility.isValidOracleIdentifier(identifierName)) {
                return true;
            }
        } else if ((publicationDBType == RepConstants.DATABASE_TYPE.ENTERPRISEDB)
                || (publicationDBType == RepConstants.DATABASE_TYPE.POSTGRESQL)
                || (publicationDBType == RepConstants.DATABASE_TYPE.ENTERPRISEDB_PGMODE)) {

            if (!identifierName.equals(identifierName.toLowerCase())
                    || !Utility.isValidEDBIdentifier(identifierName)
                    || identifierName.startsWith("_")
                    || Keywords.isReservedKeyword(identifierName)
                    || (publicationDBType == RepConstants.DATABASE_TYPE.ENTERPRISEDB
                    && Keywords.isEDBReservedKeyword(identifierName))
            ) {
                return true;
            }

        } else if (publicationDBType == RepConstants.DATABASE_TYPE.SQLSERVER) {
            if (Keywords.isReservedKeyword(identifierName)) {
                return true;
            }

            // Splitting on whitespace runs counts words, so "order date" gives two parts and
            // returns true; a name with leading whitespace also gives two parts, the first one
            // empty.
            String[] temp = identifierName.split("\\s+");
            return ((temp != null) && (temp.length > 1));
        }

        return false;
    }

    /**
     * Validates a row filter in two stages: column-type rules checked against the table's
     * metadata, then a trial query on the live connection so the database parses the clause. The
     * finally block clears the marks set by markFilterClauseColumns even when a type check throws,
     * so the ITable is not left with stale filter membership for later calls. hasWalMode is
     * unboxed, so it must not be null.
     */
    static void verifyFilterClause(ITable table, String filterClause, Connection connection, Boolean hasWalMode) throws RepException {
        try {
            table.markFilterClauseColumns(filterClause);
            if (table.filterClauseHasBinaryTypeColumns()) {
                throw new RepException(Messages.getString("publisher.non_supported_filter_type"));
            }
            if (hasWalMode && table.filterClauseHasJsonTypeColumns()) {
                throw new RepException("Filter on JSON data type is not supported in WAL mode. Try defining filter on JSONB data type.");
            }
        } finally {
            table.resetColumnsFilterCriteriaMembership();
        }

        Statement stmt = null;
        ResultSet rs = null;
        String tableName = table.getFullName();
        // A clause the database cannot parse, or that names a missing column, makes executeQuery
        // fail below, and that failure is rethrown as RepException with key
        // publisher.setFilterClause_error carrying the table name and driver message.
        String testQuery = "SELECT 1 FROM "+ tableName + " WHERE " + filterClause;        
        try {
            // On Oracle rownum = 1 limits the probe to one row; elsewhere AND 1=2 makes the
            // predicate false, so the server still parses and plans the clause but returns no
            // rows, keeping the check cheap on large tables.
            if(connection.getMetaData().getDatabaseProductName().contains("Oracle")) {
                    testQuery = testQuery + " AND rownum = 1";
            } else {
            	testQuery = testQuery + " AND 1=2";
            }
            stmt = connection.createStatement();
            rs = stmt.executeQuery(testQuery);
            rs.next();
        } catch (SQLException ex) {
            RepException rex = new RepException("publisher.setFilterClause_error", new Object[]{tableName,ex.getMessage()});
            // Copying the SQL exception's stack trace onto the RepException keeps the driver's
            // call stack in logs.
            rex.setStackTrace(ex.getStackTrace());
            throw rex;
        } finally {
            RREPConnection.closeResultSet(rs);
            RREPConnection.closeStatement(stmt);
        }
    }

    /**
     * Joins names with ", " after lowercasing each, so {"ID","Name"} gives "id, name" and an empty
     * array gives "". Quoted names are lowercased inside the quotes too, so "\"Emp\"" becomes
     * "\"emp\"".
     */
    static String getPrimaryColumnNameList(String[] primaryColumnNames) {
       StringBuilder sb = new StringBuilder();
	   
	   for(int i=0; i<primaryColumnNames.length; i++) {
	      if(i > 0) sb.append(", ");
	      sb.append(primaryColumnNames[i].toLowerCase());
	   }
       return sb.toString();
    }

    /**
     * Returns the publisher control schema prefix with its trailing dot, ready to paste before an
     * object name, or an empty string when the product name contains "Oracle", where control
     * objects are addressed without a schema prefix. The subscriber and scheduler helpers below
     * follow the same rule; getSubDBSchemaName differs only in leaving out the dot.
     */
    public static String getPubDBSchemaQualifier(Connection dbConn)
                                                             throws SQLException {

        String pubDBControlSchemaQualifier = "_edb_replicator_pub.";
        
        //Control Schema Qualifier
        if (dbConn.getMetaData().getDatabaseProductName().contains("Oracle")) {
            pubDBControlSchemaQualifier = "";
        }

        return pubDBControlSchemaQualifier;
    }

    public static String getSubDBSchemaQualifier(Connection dbConn)
                                                             throws SQLException {
        
        String subDBControlSchemaQualifier = "_edb_replicator_sub.";
        
        //Control Schema Qualifier
        if (dbConn.getMetaData().getDatabaseProductName().contains("Oracle")) {
            subDBControlSchemaQualifier = "";
        }

        return subDBControlSchemaQualifier;
    }

    public static String getSchedulerSchemaQualifier(Connection dbConn)
            throws SQLException {
        
        String schedulerSchemaQualifier = "_edb_scheduler.";
        
        //Control Schema Qualifier
        if (dbConn.getMetaData().getDatabaseProductName().contains("Oracle")) {
            schedulerSchemaQualifier = "";
        }

        return schedulerSchemaQualifier;
    }

    public static String getSubDBSchemaName(Connection dbConn)
            throws SQLException {
        
        String subDBControlSchemaQualifier = "_edb_replicator_sub";
                
        //Control Schema Qualifier
        if (dbConn.getMetaData().getDatabaseProductName().contains("Oracle")) {
            subDBControlSchemaQualifier = "";
        }
        return subDBControlSchemaQualifier;
    }

    /**
     * Drops each named object with one shared Statement, building "DROP <TYPE> " plus the
     * qualifier and the name; a null qualifier counts as "", and any other value must end in a
     * dot. For a PostgreSQL-family trigger the prefix becomes "DROP TRIGGER  IF EXISTS ". An
     * unlisted object type leaves the bare "DROP" prefix. Errors in the tolerated vendor-code and
     * SQLState set are skipped so the remaining names still get dropped; the first other error
     * ends the loop and is rethrown as RepException "general.error".
     */
    static void dropSchemaObjects(Connection connection, List<String> listSchemaObjects,
            RepConstants.SCHEMA_OBJECT_TYPE schemaObjectType, String pubDBCtrlSchemaQualifier, RepConstants.DATABASE_TYPE publicationDBType) throws RepException {
        
        Statement st = null;
        if (pubDBCtrlSchemaQualifier == null) pubDBCtrlSchemaQualifier = "";

        try {
            StringBuilder queryPrefix = new StringBuilder("DROP");
            
            switch(schemaObjectType) {
                case TABLE:
                    queryPrefix.append(" TABLE ");
                    break;
                    
                case VIEW:
                    queryPrefix.append(" VIEW ");
                    break;                        
                    
                case SEQUENCE:
                    queryPrefix.append(" SEQUENCE ");
                    break;

                case TRIGGER:
                    queryPrefix.append(" TRIGGER ");
                    if (publicationDBType != null && publicationDBType.isPGFamily()) {
                        queryPrefix.append(" IF EXISTS ");
                    }
                    break;

                case PACKAGE:
                    queryPrefix.append(" PACKAGE ");
                    break;
                    
                default:
                    ;
            }
            
            st = connection.createStatement();
            for (String objectName : listSchemaObjects) {
                try {
                    String dropQuery = queryPrefix.toString() + pubDBCtrlSchemaQualifier + objectName;
                    st.executeUpdate(dropQuery);
                } catch (SQLException sqle) {
                    if (!((sqle.getErrorCode() == 903) || (sqle.getErrorCode() == 4070)
                            || (sqle.getErrorCode() == 942) || (sqle.getErrorCode() == 4080)
                            || (sqle.getSQLState().equalsIgnoreCase("42P01")))) {
                        throw sqle;
                    }
                    // if error is Oracle error ORA-00903, ORA-04070, ORA-00942 - ignore error
                    // object doesn't exist in table
                }

            }
        } catch (SQLException sqle) { 
            throw new RepException("general.error", new Object[]{sqle.getMessage()});
        } finally {
            RREPConnection.closeStatement(st);
        }

    }

    /**
     * For each table, drops the insert, update and delete capture triggers when
     * includeShadowTableTriggers is set and the truncate trigger when includeEventTriggers is set.
     * Each drop is a separate dropTableTrigger call, whose IF EXISTS and tolerated error codes
     * keep one missing trigger from stopping the rest. On SQL Server the three capture trigger
     * names get the table's schema prefix; the truncate trigger name is passed without it on every
     * database type.
     */
    static void dropTableTriggers(Connection connection, List<ITable> listTables, boolean includeShadowTableTriggers, boolean includeEventTriggers, RepConstants.DATABASE_TYPE publicationDBType) throws RepException {
    	
    	for (ITable table: listTables) {
    		
    		String schema = "";
    		if (publicationDBType == RepConstants.DATABASE_TYPE.SQLSERVER)
    			schema = table.getSchemaName() + ".";
    		
        	if (includeShadowTableTriggers) {
    			dropTableTrigger(connection, publicationDBType, table.getFullName(), schema + table.getInsertTriggerName());
    			dropTableTrigger(connection, publicationDBType, table.getFullName(), schema + table.getUpdateTriggerName());
    			dropTableTrigger(connection, publicationDBType, table.getFullName(), schema + table.getDeleteTriggerName());
    		}
    		
    		if (includeEventTriggers)
    			dropTableTrigger(connection, publicationDBType, table.getFullName(), table.getTruncateTriggerName());
    	}
    }

    /**
     * PostgreSQL-family triggers belong to a table, so the statement there is "DROP TRIGGER IF
     * EXISTS t ON tbl"; other databases get "DROP TRIGGER t" and tableName is not used.
     * publicationDBType must not be null because isPGFamily is called on it. Errors in the
     * tolerated set are swallowed; others surface as RepException "general.error".
     */
    static void dropTableTrigger(Connection connection, RepConstants.DATABASE_TYPE publicationDBType, String tableName, String triggerName) throws RepException {
        Statement stmt = null;
        try {
            StringBuilder dropQuery = new StringBuilder("DROP TRIGGER ");
            if (publicationDBType.isPGFamily()) {
                dropQuery.append("IF EXISTS ");
            }
            dropQuery.append(triggerName);
            if (publicationDBType.isPGFamily()) {
                dropQuery.append(" ON ").append(tableName);
            }
            try {
                stmt = connection.createStatement();
                stmt.executeUpdate(dropQuery.toString());
            } catch (SQLException sqle) {
                if (!((sqle.getErrorCode() == 903) || (sqle.getErrorCode() == 4070)
                        || (sqle.getErrorCode() == 942) || (sqle.getErrorCode() == 4080)
                        || (sqle.getSQLState().equalsIgnoreCase("42P01")))) {
                    throw sqle;
                }
                // if error is Oracle error ORA-00903, ORA-04070, ORA-00942 - ignore error
                // cannot delete trigger on object because the object does not exist
            }
        } catch (SQLException sqle) { 
            throw new RepException("general.error", new Object[]{sqle.getMessage()});
        } finally {
            RREPConnection.closeStatement(stmt);
        }
    }

    /**
     * Fetches the next value of a SQL Server sequence. From 2012 onward the server has sequence
     * objects, so SELECT NEXT VALUE FOR is used; older servers go through the control schema's
     * nextval procedure, which hands the value back in the second, BIGINT output parameter. A
     * missing row or a SQLException, including one raised while closing, ends as RepException
     * "general.error".
     */
    public static long getNextSequenceIDSQLServer(Connection connection, String sequenceName, String schemaName) throws RepException {

        CallableStatement cstmt = null;
        ResultSet rs = null;
        Statement stmt = null;
        try {
            if(SQLServerPublisherDAO.isVersion2012OrGreater(connection)) {
	            String seqIDQuery = "SELECT NEXT VALUE FOR " + sequenceName;
	            stmt = connection.createStatement();
	            rs = stmt.executeQuery(seqIDQuery);
	            if(rs.next()) 
	                return rs.getLong(1);
	            else
	                throw new RepException("general.error", new Object[]{"Sequence value could not be fetched."});
            } else {
            	String seqIDQuery = "{call _edb_replicator_pub.nextval (?,?)}";
            	cstmt = connection.prepareCall(seqIDQuery);

            	cstmt.setString(1, sequenceName);
            	cstmt.registerOutParameter(2, Types.BIGINT);

            	cstmt.execute();

            	return cstmt.getLong(2);
            }
        } catch(SQLException sqle) { 
            throw new RepException("general.error", new Object[]{sqle.getMessage()});
        } finally {
            try {
            	if(rs != null) rs.close();
            	if(cstmt != null) cstmt.close();
                if(stmt != null) stmt.close();
            } catch(SQLException sqle) { 
                throw new RepException("general.error", new Object[]{sqle.getMessage()});
            }
            
        }
    }

    /**
     * Advances a control sequence and returns the new value, choosing SQL by product name. Oracle
     * reads <name>.NEXTVAL from DUAL with the bare name, since the control qualifier is empty
     * there; SQL Server 2012 and later uses NEXT VALUE FOR the qualified name; older SQL Server is
     * handed to getNextSequenceIDSQLServer; any other product calls nextval on the qualified name
     * inside a string literal. Each failure is reported as RepException "general.error".
     */
    public static long getNextSequenceID(Connection connection, String sequenceName) throws RepException {

        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = connection.createStatement();
            String seqIDQuery = "";

            String pubControlSchema = getPubDBSchemaQualifier(connection);
            String schemaQualifiedSeqName;

            schemaQualifiedSeqName = pubControlSchema + sequenceName;

            if(connection.getMetaData().getDatabaseProductName().contains("Oracle")) {
                seqIDQuery = "SELECT " + sequenceName + ".NEXTVAL AS nextID FROM DUAL";
            } else if(connection.getMetaData().getDatabaseProductName().contains("Microsoft SQL Server")) {
            	
            	if (!SQLServerPublisherDAO.isVersion2012OrGreater(connection)) {
            		// This early return bypasses the query below; the Statement already created is
            		// still closed by the finally block.
            		return getNextSequenceIDSQLServer(connection, schemaQualifiedSeqName, "");
            	} else {
            		seqIDQuery = "SELECT NEXT VALUE FOR " + schemaQualifiedSeqName + " AS nextID";
            	}
            	
            } else {
                seqIDQuery = "SELECT nextval('" + schemaQualifiedSeqName + "') AS nextID";
            }
            // Every branch aliases the value as nextID, so one getLong call reads it regardless of
            // database.
            rs = stmt.executeQuery(seqIDQuery);
            if(rs.next()) 
                return rs.getLong("nextID");
            else
                throw new RepException("general.error", new Object[]{"Could not execute sequence to retrieve next id."});
        } catch(SQLException sqle) { 
            throw new RepException("general.error", new Object[]{sqle.getMessage()});
        } finally {
            try {
          	    if(rs != null) rs.close();
                if(stmt != null) stmt.close();
            } catch(SQLException sqle) { 
                throw new RepException("general.error", new Object[]{sqle.getMessage()});
            }
        }
    }

	/**
	 * The method gets the table ID from the publication database
     * @param publicationDBConn publication database connection
     * @param tableWithSchemaQualifiedName is the schema qualified table name
	 * @return the value of tableID, or 0 if the table is not found
	 * @throws RepException
	 */
    public static long getTableIDFromPubDB(Connection publicationDBConn
			,String tableWithSchemaQualifiedName) throws RepException
	{
		// Looks up the table id by comparing schema_name and table_name joined with a dot against
		// the given name, joining rrep_tables to rrep_publication_tables so only tables that
		// belong to some publication match. SQL Server concatenates with + and other databases
		// with ||. Single quotes are doubled before the name goes into the literal, so a'b.emp is
		// written as 'a''b.emp'. The name must be unquoted and in stored case, e.g. "hr.emp" for
		// schema hr and table emp.
		long tableID;
        try (Statement stmt = publicationDBConn.createStatement())
        {
            String pubControlSchema = getPubDBSchemaQualifier(publicationDBConn);
            String concatTableName;
            if (publicationDBConn.getMetaData().getDatabaseProductName().contains("Microsoft SQL Server"))
            	concatTableName = "ON t.table_id = pt.table_id WHERE t.schema_name + '.' + t.table_name = '";
            else
            	concatTableName = "ON t.table_id = pt.table_id WHERE t.schema_name || '.' || t.table_name = '";
	        String seqIDQuery = "SELECT t.table_id"
					+ " FROM " + pubControlSchema + "" + "rrep_tables" + " t"
					+ " JOIN " + pubControlSchema + "" + "rrep_publication_tables" + " pt "
					+ concatTableName + tableWithSchemaQualifiedName.replace("'", "''") + "'";
	        try (ResultSet rs = stmt.executeQuery(seqIDQuery))
	        {
				// A table in several publications gives several rows with the same id; the first
				// one is read, and no row at all yields 0.
				if(rs.next())
					tableID = rs.getLong(1);
				else
					tableID = 0L;
	        }
        }
		catch (SQLException sqle) {
			throw new RepException("general.error",
						new Object[]
						{ sqle.getMessage() });
		}
		return tableID;
	}

    
    /**
     * Each branch advances the sequence and returns the value it produces: Oracle reads NEXTVAL
     * from DUAL with the bare name, SQL Server goes through getNextSequenceIDSQLServer with the
     * schema-qualified name, and other products call nextval on the schema-qualified name. A null
     * schemaName leaves the name unqualified. Each call consumes one sequence value.
     */
    public static long getLastSequenceID(Connection connection, String sequenceName, String schemaName) throws RepException
	{
		long lastSequenceID;
		Statement stmt = null;
		ResultSet rs = null;	
		try
		{
			stmt = connection.createStatement();
			String schemaQualifiedSeqName = sequenceName;
			if(schemaName != null)
				schemaQualifiedSeqName = schemaName + "." + sequenceName;
			String seqIDQuery;
			
			if (connection.getMetaData().getDatabaseProductName().contains("Oracle"))
				seqIDQuery = "SELECT " + sequenceName + ".NEXTVAL AS last_value FROM DUAL";
			else if (connection.getMetaData().getDatabaseProductName().contains("Microsoft SQL Server"))
				return getNextSequenceIDSQLServer(connection, schemaQualifiedSeqName, "");
			else
				seqIDQuery = "SELECT nextval('" + schemaQualifiedSeqName + "') AS last_value";
			
			rs = stmt.executeQuery(seqIDQuery);
			if(rs.next())
				lastSequenceID = rs.getLong("last_value");
			else
				throw new RepException("general.error",
						new Object[]
						{ "Could not execute sequence to retrieve next id." });		
		}
		catch (SQLException sqle)
		{
			throw new RepException("general.error",
					new Object[]
					{ sqle.getMessage() });
        }
		finally
		{
			try
			{	
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			}
			
			catch (SQLException sqle)
			{
				throw new RepException("general.error",
						new Object[]
						{ sqle.getMessage() });				
			}
		}
		return lastSequenceID;
	}

	
    /**
     * Moves a sequence so its next value is newSequenceVal. SQL Server 2012 and later uses ALTER
     * SEQUENCE RESTART WITH, and other non-Oracle products use restart with as well; older SQL
     * Server uses DBCC CHECKIDENT RESEED, so the name there must denote a table with an identity
     * column. Oracle is stepped by a temporary increment, traced below. The auto-commit mode read
     * at the start is written back in finally. Returns true on success; failures are thrown as
     * RepException.
     */
    public static boolean resetSequenceID(Connection connection, String sequenceName, String schemaName, long newSequenceVal, long oldSequenceVal) throws RepException
	{
		Statement stmt = null;
		boolean autoCommit = true;
		try
		{
			autoCommit = connection.getAutoCommit();
						
			stmt = connection.createStatement();
			String schemaQualifiedSeqName = sequenceName;
			if(schemaName != null)
				schemaQualifiedSeqName = schemaName + "." + sequenceName;
			
			if (connection.getMetaData().getDatabaseProductName().contains("Oracle"))
			{
				// The step is new - old - 1, so one NEXTVAL lands one short of the target and the
				// restored increment of 1 makes the following value equal newSequenceVal, assuming
				// the sequence's last value is oldSequenceVal. With old 100 and new 150 the step
				// is 49, the probe NEXTVAL yields 149, and the next caller gets 150. A step of
				// zero or less is not applied, so the probe then advances by the sequence's
				// current increment.
				long incrementSequenceVal = newSequenceVal - oldSequenceVal - 1;
				String seqIDQuery;
			
				if(incrementSequenceVal > 0)
				{
					seqIDQuery = "ALTER SEQUENCE " + sequenceName + " INCREMENT BY " + incrementSequenceVal;	
					stmt.executeUpdate(seqIDQuery);
				}
			
				seqIDQuery	= "SELECT " + sequenceName + ".NEXTVAL FROM dual";
				stmt.executeQuery(seqIDQuery);
		
				// The increment is set to 1 whatever it was before, so a sequence defined with
				// another step ends up stepping by 1.
				seqIDQuery = "ALTER SEQUENCE " + sequenceName + " INCREMENT BY 1";
				stmt.executeUpdate(seqIDQuery);
			}
			else if (connection.getMetaData().getDatabaseProductName().contains("Microsoft SQL Server"))
			{
				String seqIDQuery;
				if(SQLServerPublisherDAO.isVersion2012OrGreater(connection))
					seqIDQuery	= "ALTER SEQUENCE " + schemaQualifiedSeqName + " RESTART WITH " + newSequenceVal;
				else
					seqIDQuery = "DBCC CHECKIDENT ('" + schemaQualifiedSeqName + "',RESEED," + newSequenceVal + ")";
				stmt.executeUpdate(seqIDQuery);
			}
			else
			{
				String seqIDQuery = "ALTER SEQUENCE " + schemaQualifiedSeqName  + " restart with " + newSequenceVal;	
				stmt.executeUpdate(seqIDQuery);
			}		
		}
		catch (SQLException sqle)
		{
			throw new RepException("general.error",
					new Object[]
					{ sqle.getMessage() });
        }
		finally
		{
			try
			{	
				connection.setAutoCommit(autoCommit);
				if (stmt != null)
					stmt.close();
			}
			
			catch (SQLException sqle)
			{
				throw new RepException("general.error",
						new Object[]
						{ sqle.getMessage() });				
			}
		}
		return true;
	}

	
	
    /**
     * Lists the shadow, table and schema names of every table in publication pubID by joining the
     * two control tables, then removes each table's capture triggers and shadow table through
     * dropTriggersAndShadowTable. The caller owns stmt and it stays open; only the ResultSet is
     * closed here. The drops run on new Statements inside executeQuery, so the ResultSet being
     * read on stmt is not closed by them mid-loop. The qualifier must end with a dot.
     */
    static void removeShadowTables(Connection con, Statement stmt, long pubID, String pubDBCtrlSchemaQualifier, RepConstants.DATABASE_TYPE dbtype, RepConstants.REPLICATION_GROUP repGroup) throws SQLException, 
																	RepException
	{
		StringBuilder tablesToDelete;
		ResultSet  rs = null;
		try
		{
			tablesToDelete = new StringBuilder();
			tablesToDelete.append("SELECT ").append("shadow_table_name")
								.append(",").append("table_name")
								.append(",").append("schema_name")
							.append(" FROM ").append(pubDBCtrlSchemaQualifier).append("rrep_tables")
								.append(" t, ").append(pubDBCtrlSchemaQualifier).append("rrep_publication_tables")
								.append(" pt WHERE t.table_id = pt.table_id ")
								.append("AND pt.pub_id = ").append(pubID);
			rs = stmt.executeQuery(tablesToDelete.toString());
			while(rs.next())
	    	{
				//drop triggers and shadow tables of replicated tables
				dropTriggersAndShadowTable(rs.getString("shadow_table_name"), con, pubDBCtrlSchemaQualifier, dbtype,rs.getString("table_name"),rs.getString("schema_name"), repGroup);
	    	}
		}
		finally
		{
			if(rs != null)
				rs.close();
		}
	}

    /**
     * Removes the capture triggers of one shadow table without dropping the table. On the
     * PostgreSQL family the trigger functions are dropped with CASCADE, which also removes
     * triggers depending on them; ENTERPRISEDB additionally issues explicit DROP TRIGGER ... ON
     * tableName, and with performance statistics enabled in an MMR group four extra mmr_* trigger
     * functions are dropped. Other databases except SQL Server use names built without the schema
     * argument; SQL Server passes the schema. SQL errors are logged with their stack and rethrown.
     */
    static void dropTriggers(String shadowTableName, Connection connection, 
			String pubDBCtrlSchemaQualifier, RepConstants.DATABASE_TYPE dbType, String tableName, String schema, RepConstants.REPLICATION_GROUP repGroup) 
			throws SQLException, RepException
	{
		if(dbType == RepConstants.DATABASE_TYPE.POSTGRESQL || dbType == RepConstants.DATABASE_TYPE.ENTERPRISEDB_PGMODE
				|| dbType == RepConstants.DATABASE_TYPE.ENTERPRISEDB)
			{
				//drop functions
				executeQuery("DROP FUNCTION IF EXISTS " + Table.checkForCaseSensitiveTriggerName(Table.getInsertTriggerName(shadowTableName, schema))
					+ " CASCADE", connection, true); // PG Server will automatically drop the trigger then
				executeQuery("DROP FUNCTION IF EXISTS " + Table.checkForCaseSensitiveTriggerName(Table.getUpdateTriggerName(shadowTableName, schema))
					+ " CASCADE", connection, true); // PG Server will automatically drop the trigger then 
				executeQuery("DROP FUNCTION IF EXISTS " + Table.checkForCaseSensitiveTriggerName(Table.getDeleteTriggerName(shadowTableName, schema))
					+ " CASCADE", connection, true); // PG Server will automatically drop the trigger then
				// drop triggers
				if(dbType == RepConstants.DATABASE_TYPE.ENTERPRISEDB)
				{
					// tableName is used as given here, so it must carry any schema prefix the
					// server needs; dropTriggersAndShadowTable instead builds schema.tableName
					// itself.
					executeQuery("DROP TRIGGER IF EXISTS " + Table.getInsertTriggerName(shadowTableName) + " ON " + tableName + " CASCADE", connection, true);
					executeQuery("DROP TRIGGER IF EXISTS " + Table.getUpdateTriggerName(shadowTableName) + " ON " + tableName + " CASCADE", connection, true);
					executeQuery("DROP TRIGGER IF EXISTS " + Table.getDeleteTriggerName(shadowTableName) + " ON " + tableName + " CASCADE", connection, true);
				}
				
				if(PublisherDAO.isEnablePerformanceStats() && repGroup == RepConstants.REPLICATION_GROUP.MMR)
				{
					//Drop performance stat triggers
					executeQuery("DROP FUNCTION IF EXISTS " + Table.getTriggerName(shadowTableName, schema, "mmr_bi_") + "_tgfunc()" + " cascade", connection, true);
					executeQuery("DROP FUNCTION IF EXISTS " + Table.getTriggerName(shadowTableName, schema, "mmr_bu_") + "_tgfunc()" + " cascade", connection, true);
					executeQuery("DROP FUNCTION IF EXISTS " + Table.getTriggerName(shadowTableName, schema, "mmr_bir_") + "_tgfunc()" + " cascade", connection, true);
					executeQuery("DROP FUNCTION IF EXISTS " + Table.getTriggerName(shadowTableName, schema, "mmr_bur_") + "_tgfunc()" + " cascade", connection, true);			
				}
			}
			else if(dbType != RepConstants.DATABASE_TYPE.SQLSERVER)
			{
				executeQuery("DROP TRIGGER " + Table.getInsertTriggerName(shadowTableName), connection, true);
				executeQuery("DROP TRIGGER " + Table.getUpdateTriggerName(shadowTableName), connection, true);
				executeQuery("DROP TRIGGER " + Table.getDeleteTriggerName(shadowTableName), connection, true);
			}
			else
			{
				executeQuery("DROP TRIGGER " + Table.getInsertTriggerName(shadowTableName, schema),
						connection, true);
				executeQuery("DROP TRIGGER " + Table.getUpdateTriggerName(shadowTableName, schema),
						connection, true);
				executeQuery("DROP TRIGGER " + Table.getDeleteTriggerName(shadowTableName, schema),
						connection, true);
			}
	}

    /**
     * Same trigger removal as dropTriggers, followed by dropping the shadow table itself.
     * Differences: ENTERPRISEDB qualifies the table as schema.tableName (the assert is checked
     * only when assertions are enabled), and on Oracle and other databases except SQL Server each
     * trigger drop tolerates vendor code 4080 with a warning so the remaining drops still run.
     */
    static void dropTriggersAndShadowTable(String shadowTableName, Connection connection, 
			String pubDBCtrlSchemaQualifier, RepConstants.DATABASE_TYPE dbType, String tableName, String schema, RepConstants.REPLICATION_GROUP repGroup) 
			throws SQLException, RepException
	{
		if(dbType == RepConstants.DATABASE_TYPE.POSTGRESQL || dbType == RepConstants.DATABASE_TYPE.ENTERPRISEDB_PGMODE
				|| dbType == RepConstants.DATABASE_TYPE.ENTERPRISEDB)
			{
				//drop functions
				executeQuery("DROP FUNCTION IF EXISTS " + Table.checkForCaseSensitiveTriggerName(Table.getInsertTriggerName(shadowTableName, schema))
					+ " cascade", connection, true); // PG Server will automatically drop the trigger then
				executeQuery("DROP FUNCTION IF EXISTS " + Table.checkForCaseSensitiveTriggerName(Table.getUpdateTriggerName(shadowTableName, schema))
					+ " cascade", connection, true); // PG Server will automatically drop the trigger then
				executeQuery("DROP FUNCTION IF EXISTS " + Table.checkForCaseSensitiveTriggerName(Table.getDeleteTriggerName(shadowTableName, schema))
					+ " cascade", connection, true); // PG Server will automatically drop the trigger then
				// drop triggers
				if(dbType == RepConstants.DATABASE_TYPE.ENTERPRISEDB)
				{
					assert (schema != null) && (!schema.isEmpty());
					String schemaQualifiedTableName = schema.concat(".").concat(tableName);
					executeQuery("DROP TRIGGER IF EXISTS " + Table.getInsertTriggerName(shadowTableName)
							+ " ON " + schemaQualifiedTableName + " CASCADE", connection, true);
					executeQuery("DROP TRIGGER IF EXISTS " + Table.getUpdateTriggerName(shadowTableName)
							+ " ON " + schemaQualifiedTableName + " CASCADE", connection, true);
					executeQuery("DROP TRIGGER IF EXISTS " + Table.getDeleteTriggerName(shadowTableName)
							+ " ON " + schemaQualifiedTableName + " CASCADE", connection, true);
				}
				
				if(PublisherDAO.isEnablePerformanceStats() && repGroup == RepConstants.REPLICATION_GROUP.MMR)
				{
					//Drop performance stat triggers
					executeQuery("DROP FUNCTION IF EXISTS " + Table.getTriggerName(shadowTableName, schema, "mmr_bi_") + "_tgfunc()" + " cascade", connection, true);
					executeQuery("DROP FUNCTION IF EXISTS " + Table.getTriggerName(shadowTableName, schema, "mmr_bu_") + "_tgfunc()" + " cascade", connection, true);
					executeQuery("DROP FUNCTION IF EXISTS " + Table.getTriggerName(shadowTableName, schema, "mmr_bir_") + "_tgfunc()" + " cascade", connection, true);
					executeQuery("DROP FUNCTION IF EXISTS " + Table.getTriggerName(shadowTableName, schema, "mmr_bur_") + "_tgfunc()" + " cascade", connection, true);			
				}
			}
			else if(dbType != RepConstants.DATABASE_TYPE.SQLSERVER)
			{
				// The three drops are wrapped separately so a tolerated failure on one still lets
				// the other two run; any other vendor code is rethrown at once and the shadow
				// table is left in place.
				try
				{
					executeQuery("DROP TRIGGER " + Table.getInsertTriggerName(shadowTableName), connection, true);
				} catch(SQLException sqle)
				{
					if(sqle.getErrorCode() != 4080)
						throw sqle;
					else
						logger.warning("Failed to drop trigger. Reason: " + sqle.getMessage());
				}
				try
				{
					executeQuery("DROP TRIGGER " + Table.getUpdateTriggerName(shadowTableName), connection, true);
				} catch(SQLException sqle)
				{
					if(sqle.getErrorCode() != 4080)
						throw sqle;
					else
						logger.warning("Failed to drop trigger. Reason: " + sqle.getMessage());
				}
				try
				{
					executeQuery("DROP TRIGGER " + Table.getDeleteTriggerName(shadowTableName), connection, true);
				} catch(SQLException sqle)
				{
					if(sqle.getErrorCode() != 4080)
						throw sqle;
					else
						logger.warning("Failed to drop trigger. Reason: " + sqle.getMessage());
				}
			}
			else
			{
				executeQuery("DROP TRIGGER " + Table.getInsertTriggerName(shadowTableName, schema),
						connection, true);
				executeQuery("DROP TRIGGER " + Table.getUpdateTriggerName(shadowTableName, schema),
						connection, true);
				executeQuery("DROP TRIGGER " + Table.getDeleteTriggerName(shadowTableName, schema),
						connection, true);
		}
			
		// The shadow table lives in the control schema except on SQL Server, where shadowTableName
		// is used bare. IF EXISTS is added only for the PostgreSQL family; on Oracle vendor code
		// 942 on the table drop becomes a warning, and any other failure propagates.
		String ifExists = "";
		if(dbType == RepConstants.DATABASE_TYPE.POSTGRESQL||dbType == RepConstants.DATABASE_TYPE.ENTERPRISEDB_PGMODE||dbType==RepConstants.DATABASE_TYPE.ENTERPRISEDB)
			ifExists = "IF EXISTS ";
		try
		{
			executeQuery("DROP TABLE " + ifExists + ((dbType == RepConstants.DATABASE_TYPE.SQLSERVER)? "" : pubDBCtrlSchemaQualifier) + shadowTableName, connection, true);
		} catch(SQLException sqle)
		{
			if(dbType == RepConstants.DATABASE_TYPE.ORACLE && sqle.getErrorCode() == 942)
				logger.warning("Failed to drop shadow table. Reason: " + sqle.getMessage());
			else
				throw sqle;
		}
	}

	
    /**
     * Groups tables by schema into a TreeMap, collecting consecutive runs and appending a later
     * run to an existing key. With repTableFlag the list holds ITable objects, otherwise
     * "schema.table" strings split on dots, taking parts 0 and 1; onlySchemaName stores plain
     * table names instead. For [s1.a, s1.b, s2.c, s1.d], [s1.a, s1.b] is stored when s2 appears,
     * [s2.c] when s1 returns, and the final [s1.d] is appended, giving s1=[s1.a, s1.b, s1.d],
     * s2=[s2.c]. An empty list gives an empty map.
     */
    static Map convertToSchemaMap(ArrayList tablesList, boolean repTableFlag, boolean onlySchemaName)
	{
		Map schemaMap = new TreeMap();
		ArrayList schemaTableList = new ArrayList();
		String tableName = null;
		String schemaName = null;
		String lastSchemaName = null;
		ITable repTable = null;
		String schemaQualTableName = null;
		int i = 0;
		while(i < tablesList.size())
		{
			if(repTableFlag == true)
			{
				repTable = (ITable)tablesList.get(i);
				tableName = repTable.getName();
		        schemaName = repTable.getSchemaName();
			}
			else
			{
				schemaQualTableName = (String)tablesList.get(i);
				String[] tempArray = schemaQualTableName.split("\\.");
				schemaName = tempArray[0];
				tableName = tempArray[1];
			}
	        
	        if(null == lastSchemaName)
	        	lastSchemaName = schemaName;
	        else if(schemaName.equalsIgnoreCase(lastSchemaName) == false)
	        {
	        	if(schemaMap.containsKey(lastSchemaName))
	        	{
	        		List tempTableList = (ArrayList) schemaMap.get(lastSchemaName);
	        		tempTableList.addAll(schemaTableList);
	        	}
	        	else
	        		schemaMap.put(lastSchemaName, schemaTableList);
	        		// These two assignments belong to the enclosing else-if block, not to the
	        		// one-line else above them, so they run whether the finished run was merged or
	        		// newly stored, starting a fresh list for the new schema.
	        		lastSchemaName = schemaName;
	        		schemaTableList = new ArrayList();
	        }
	        if(repTableFlag == true)
	        {
	        	if(onlySchemaName == false)
	        		schemaTableList.add(repTable);
	        	else
	        		schemaTableList.add(tableName);	
	        }
	        else
	        {
	        	if(onlySchemaName == false)
	        		schemaTableList.add(schemaQualTableName);
	        	else
	        		schemaTableList.add(tableName);
	        }
	        i++;
         }//end while loop
		// The last run is stored after the loop because the loop stores a run only when the schema
		// changes; schemaName here equals the last run's schema up to case.
		if(schemaTableList.size() > 0)
		{
			if(schemaMap.containsKey(schemaName))
        	{
        		List tempTableList = (ArrayList) schemaMap.get(schemaName);
        		tempTableList.addAll(schemaTableList);
        	}
        	else
        		schemaMap.put(schemaName, schemaTableList);
		}
		return schemaMap;
	}

    /**
     * Array form of the grouping above: reads "schema.table" from column 0 of each row and keeps
     * the qualified string, or just the table name when schemaQualifiedTableName is false. Results
     * go into a HashMap, so key order is not defined, unlike the TreeMap of the list form.
     */
    static HashMap convertToSchemaMap(String[][] tables, boolean schemaQualifiedTableName)
	{
		HashMap schemaMap = new HashMap();
		ArrayList schemaTableList = new ArrayList();
		String tableName = null;
		String schemaName = null;
		String lastSchemaName = null;
		String schemaQualTableName = null;
		for(int i = 0; i < tables.length; i++)
		{
			schemaQualTableName = tables[i][0];
			String[] tempArray = schemaQualTableName.split("\\.");
			schemaName = tempArray[0];
			tableName = tempArray[1];
	        if(null == lastSchemaName)
	        	lastSchemaName = schemaName;
	        else if(schemaName.equalsIgnoreCase(lastSchemaName) == false)
	        {
	        	if(schemaMap.containsKey(lastSchemaName))
	        	{
	        		List tempTableList = (ArrayList) schemaMap.get(lastSchemaName);
	        		tempTableList.addAll(schemaTableList);
	        	}
	        	else
	        		schemaMap.put(lastSchemaName, schemaTableList);
	        		// As in the list form, these lines run on every schema change, after either
	        		// the merge or the put.
	        		lastSchemaName = schemaName;
	        		schemaTableList = new ArrayList();
	        }
	        if(schemaQualifiedTableName == true)
	        	schemaTableList.add(schemaQualTableName);
	        else
	        	schemaTableList.add(tableName);	        
	    }//end for loop
		if(schemaTableList.size() > 0)
		{
			if(schemaMap.containsKey(schemaName))
        	{
        		List tempTableList = (ArrayList) schemaMap.get(schemaName);
        		tempTableList.addAll(schemaTableList);
        	}
        	else
        		schemaMap.put(schemaName, schemaTableList);
		}
		return schemaMap;
	}

    /**
     * Reads the properties file the snapshot copy wrote into the temp directory and records the
     * outcome on pubRepRun and on per-table TableRepRun entries in pubRepStat; returns true when
     * the snapshot counts as failed. The end time is stamped before the file is opened, so failure
     * records carry it too. The finally block deletes the file on every path, including the early
     * returns, so it can be processed once. Other exceptions, such as a non-numeric row count, are
     * wrapped into RepException.
     */
    static boolean processSnapshotStatsPropFile(String propFile, PubRepStat pubRepStat, PubRepRun pubRepRun,
			ArrayList<ITable> pubRepTables, Connection conn,String pubDBCtrlSchemaQualifier,List<String> tablesToBeReplicated,long exportedSnapshotXID,String exportedSnapshotId)
			throws RepException {
		FileInputStream fio = null;
		Properties propSnapshotStats = new Properties();
		boolean snapshotFailure = false;
		String tableName;
		boolean isCustom=false;
		try {
			// isSQLServer selects the property key format for row counts below; isEnterpriseDB and
			// isPostgreSQL together with pubDBVersion gate the partition rule.
			boolean isSQLServer=conn.getMetaData().getDatabaseProductName().equalsIgnoreCase("Microsoft SQL server");
			boolean isEnterpriseDB = conn.getMetaData().getDatabaseProductName().equalsIgnoreCase("EnterpriseDB");
			boolean isPostgreSQL = conn.getMetaData().getDatabaseProductName().equalsIgnoreCase("PostgreSQL");
			//if tablesToBeReplicated size is zero then full database else custom
			if(tablesToBeReplicated!=null && tablesToBeReplicated.size()>0)
				isCustom=true;
			pubRepRun.setEndTime(new Date());
			try {
				fio = new FileInputStream(Utility.getTempPath() + propFile);
			} catch (FileNotFoundException fnfe) {
				pubRepRun.setStatus("F");
				pubRepRun.setErrorMessage(fnfe.getMessage());
				logger.log(Level.SEVERE, "Snapshot process failed.\nReason:{0}", fnfe.getMessage());
				return true;
			}
			propSnapshotStats.load(fio);
			String snapshotStatus = propSnapshotStats.getProperty("STATUS");
			// A file without STATUS is treated as "F", which later sends it through the failure
			// branch that copies ERROR_MESSAGE.
			if (snapshotStatus == null) {
				snapshotStatus = "F";
			}
			// The version is compared with 10.0 below, so on a 9.6 server child partitions are
			// counted like any other table.
			float pubDBVersion = DBHandler.getProductVersion(conn);
			TableRepStat tableRepStat;
			TableRepRun tableRepRun;
		    long tableRowCount;
			for (ITable pubRepTable : pubRepTables) {
				// On PostgreSQL/EnterpriseDB 10 and later, child partition tables get no row count entry of their own
				if ((!(isEnterpriseDB || isPostgreSQL)) || !(pubDBVersion>=10.0) || !pubRepTable.isChildPartitionTable()) {
					// The custom list is matched against getFullName(false,true), the same form
					// recorded as the table name below; tables outside the list get no
					// TableRepRun.
					if (isCustom && !tablesToBeReplicated.contains(pubRepTable.getFullName(false,true))) {
						continue;
					}
					tableName = pubRepTable.getFullName(false,true);
					tableRepRun = new TableRepRun(null, "Snapshot", pubRepRun.getStartTime());
					tableRepStat = pubRepStat.addTableRepRun(pubRepTable.getTableID(), tableName,
							pubDBCtrlSchemaQualifier + pubRepTable.getShadowTableName(), pubRepTable, tableRepRun);
					tableRepStat.setTableColumns(pubRepTable.getCommaSepColNames(true));
					String strTableRowCount =  null;
					if(isSQLServer) {
						// On SQL Server the key is the full name lowercased with double quotes
						// removed, so "dbo"."Emp" is looked up as dbo.emp; other databases try
						// getFullName() first and then getFullName(false,true).
						String tname =  pubRepTable.getFullName().toLowerCase().replaceAll("\\"+'"',"");
						strTableRowCount = propSnapshotStats.getProperty(tname);
					}else {
						strTableRowCount = propSnapshotStats.getProperty(pubRepTable.getFullName());
						if(strTableRowCount == null)
							strTableRowCount = propSnapshotStats.getProperty(pubRepTable.getFullName(false,true));
					}

					if (strTableRowCount == null) { // Something went wrong.
						snapshotFailure = true;
						pubRepRun.setErrorMessage("The snapshot failed for table " + tableName + ".");
					}

					// A missing or empty count is recorded as 0 rather than skipped, so the table
					// still appears in the statistics; the missing case has already set the
					// failure flag.
					tableRowCount = (strTableRowCount != null && !strTableRowCount.equals("")
							? Long.valueOf(strTableRowCount) : 0);
					tableRepRun.setRowCount(tableRowCount);
					// A positive exported snapshot XID and its id are stored on the table; 0 or
					// less leaves the table's values unchanged.
					if(exportedSnapshotXID>0) {
						pubRepTable.setExportedSnapshotXID(exportedSnapshotXID);
						pubRepTable.setExportedSnapshotId(exportedSnapshotId);
					}
				}else
				{
					// Child partitions take the exported snapshot when their parent table is replicated
					if(exportedSnapshotXID>0 && (!isCustom || tablesToBeReplicated.contains(pubRepTable.getParentPartitionTable().getFullName())))
					{
						pubRepTable.setExportedSnapshotXID(exportedSnapshotXID);
						pubRepTable.setExportedSnapshotId(exportedSnapshotId);
					}
				}
				
			}

			// Status rules: S or W require ROW_COUNT, whose absence turns the run into F and
			// returns true at once; W records the count but is changed to F with its
			// ERROR_MESSAGE; any other status keeps its value and marks failure. STATUS=W with
			// ROW_COUNT=500 gives row count 500, status F, return true; STATUS=S with
			// ROW_COUNT=500 gives status S and returns snapshotFailure, still true if a table's
			// count was missing.
			pubRepRun.setStatus(snapshotStatus);
			if (snapshotStatus.equalsIgnoreCase("S") || snapshotStatus.equalsIgnoreCase("W")) {
				String rowCount = propSnapshotStats.getProperty("ROW_COUNT");
				if (rowCount == null) {
					pubRepRun.setStatus("F");
					pubRepRun.setErrorMessage(
							"Snapshot process failed. Reason: Migration Toolkit failed to load data.");
					logger.log(Level.SEVERE,
							"Snapshot process failed. Reason: Migration Toolkit failed to load data. The {0} file does not contain the row count.",
							propFile);
					return true;
				}

				// Long.valueOf throws NumberFormatException for a non-numeric count; the outer
				// catch turns it into RepException.
				pubRepRun.setRowCount(Long.valueOf(propSnapshotStats.getProperty("ROW_COUNT")));
				if (snapshotStatus.equalsIgnoreCase("W")) {
					snapshotFailure = true;
					pubRepRun.setErrorMessage(propSnapshotStats.getProperty("ERROR_MESSAGE"));
					pubRepRun.setStatus("F");
				}
			} else {
				snapshotFailure = true;
				pubRepRun.setErrorMessage(propSnapshotStats.getProperty("ERROR_MESSAGE"));
			}

		} catch (Exception e) {
			throw new RepException(e);
		} finally {
			try {
				if (fio != null)
					fio.close();
				// Remove file from temp folder
				new File(Utility.getTempPath() + propFile).delete();
			} catch (IOException ioe) {
				logger.warning(ioe.getMessage());
			}
		}

		return snapshotFailure;
	}

	/**
	 * Creates xDB database objects inside the xDB control database.
	 * @param conn
	 * @throws SQLException
	 * @throws RepException
	 */
    static void createControlSchemaInMgmtSrvrDB(Connection conn) throws SQLException, RepException {
		// Make sure PL/pgSQL is available before creating the tables
		checkPLpgSQLLanguage(conn);
		// A RepException from the language check stops the method before any DDL, since table,
		// function and trigger creation all happen inside createCtrlTablesInMgmtSrvrDB.
		createCtrlTablesInMgmtSrvrDB(conn);
	}

	/**
	 * Creates the publisher control schema and its common sequence.
	 * @param connection
	 */
    @Deprecated
	private static void createCtrlSequencesInMgmtSrvrDB(Connection connection) {
		// Creates the publisher control schema and rrep_common_seq, the sequence whose nextval is
		// the column default for pub_db_id, pub_id and filter_id in tables created later, so it
		// must run before them. An existing schema is passed over silently, other schema errors
		// are logged, and the sequence step follows either way; sequence errors are logged unless
		// the SQLState is 42P07. Nothing is thrown.
		StringBuffer sequenceDDL;
		Statement st = null;

		try {
			sequenceDDL = new StringBuffer();

			st = connection.createStatement();
			try {
				sequenceDDL.append("CREATE SCHEMA ").append("_edb_replicator_pub").toString();
				st.executeUpdate(sequenceDDL.toString());
			} catch (SQLException sqle) {
				// SQLState for schema already exists
				if (!sqle.getSQLState().equalsIgnoreCase("42P06")) {
					logger.severe(sqle.getMessage());
				}
			}

			// The buffer still holds the CREATE SCHEMA text, so it must be cleared before the
			// sequence DDL is appended.
			sequenceDDL.delete(0, sequenceDDL.length());
			sequenceDDL.append("CREATE SEQUENCE ").append("_edb_replicator_pub").append(".").append("rrep_common_seq")
					.append(" INCREMENT BY 1 CACHE 5 ");
			st.executeUpdate(sequenceDDL.toString());

		} catch (SQLException sqle) {
			// SQLState for table already exists
			if (!sqle.getSQLState().equalsIgnoreCase("42P07")) {
				logger.severe(sqle.getMessage());
			}
			return;
		} finally {
			// Try to close the statement.
			RREPConnection.closeStatement(st);
		}

	}

	/**
	 * Creates the publisher control tables and functions in the control database.
	 * @param connection
	 * @throws SQLException
	 * @throws RepException
	 */
    private static void createCtrlTablesInMgmtSrvrDB(Connection connection) throws SQLException, RepException {
		// Builds the publisher control schema in dependency order. The first tables use
		// rrep_common_seq defaults, so the schema and sequence must already exist, and their
		// failures propagate and stop the rest. The V29 step runs with a null PublisherDAO, so it
		// only creates xdb_sub_servers, and it precedes createMMRControlFunctions because the
		// control-schema triggers created there include one on xdb_sub_servers.
		StringBuffer pubsTableQuery;
		String controlSchemaQualifier="_edb_replicator_pub" + ".";

		// Create xdb_pub_database table
		pubsTableQuery = new StringBuffer();
		// Each registered database takes its id from the shared sequence; db_host is the only
		// connection column declared NOT NULL.
		pubsTableQuery.append("CREATE TABLE ").append("_edb_replicator_pub").append(".").append("xdb_pub_database")
			.append(" ( ").append("pub_db_id").append(" NUMERIC NOT NULL DEFAULT nextval('").append("_edb_replicator_pub")
			.append(".").append("rrep_common_seq").append("')").append(", ").append("db_host")
			.append(" VARCHAR(256) NOT NULL").append(", ").append("db_port")
			.append(" NUMERIC").append(", ").append("db_user").append(" VARCHAR(256)")
			.append(", ").append("db_password").append(" VARCHAR(256)").append(", ")
			.append("db_name").append(" VARCHAR(256)").append(", ").append("db_type")
			.append(" SMALLINT").append(", ").append("url_options").append(" VARCHAR, ")
			.append("rep_group").append(" CHAR(1), ").append("is_mdn")
			.append(" BOOLEAN, ").append("status").append(" CHAR(1) DEFAULT '', ")
			.append("db_priority").append(" SMALLINT, ")
			.append("changeset_log_mode").append(" CHAR(1), ")
			.append("db_oid").append(" NUMERIC, ").append("PRIMARY KEY ( ")
			.append("pub_db_id").append(") ) ");
		executeQuery(pubsTableQuery.toString(), connection, true);

		// Create xdb_publications table
		pubsTableQuery.setLength(0);
		// The pub_name_unique constraint rejects a second publication with the same name at insert
		// time.
		pubsTableQuery.append("CREATE TABLE ").append("_edb_replicator_pub").append(".").append("xdb_publications")
			.append(" ( ").append("pub_id").append(" NUMERIC NOT NULL DEFAULT nextval('").append("_edb_replicator_pub").append(".").append("rrep_common_seq")
			.append("')").append(", ").append("pub_name").append(" VARCHAR(256) NOT NULL").append(", ")
			.append("rep_type").append(" CHAR(1) NOT NULL").append(", ").append("pub_db_id").append(" NUMERIC NOT NULL").append(", ")
			.append("PRIMARY KEY ( ").append("pub_id").append("), ").append("CONSTRAINT ")
			.append("pub_name").append("_unique UNIQUE (").append("pub_name").append(")").append(") ");
		executeQuery(pubsTableQuery.toString(), connection, true);

        // Create xdb_pubtables_ignoredcols table
        pubsTableQuery.setLength(0);
        // One row per column left out of replication, keyed by publication, table and column name,
        // so the same column can be left out in several publications.
        pubsTableQuery.append("CREATE TABLE ").append("_edb_replicator_pub").append(".")
                .append("xdb_pubtables_ignoredcols").append(" ( ").append("pub_id")
                .append(" NUMERIC NOT NULL").append(", ").append("table_id")
                .append(" NUMERIC NOT NULL").append(", ")
                .append("ignored_col_name").append(" VARCHAR(256) NOT NULL").append(", ")
                .append("PRIMARY KEY ( ").append("pub_id").append(", ")
                .append("table_id").append(", ")
                .append("ignored_col_name").append(") ").append(") ");
        executeQuery(pubsTableQuery.toString(), connection, true);

		// Create xdb_publication_subscriptions table
		pubsTableQuery.setLength(0);
		// considered_id defaults to 0 and both flags to 'N'; the key (pub_id, sub_server_id,
		// sub_id) identifies one subscription of a publication on one subscription server.
		pubsTableQuery.append("CREATE TABLE ").append("_edb_replicator_pub").append(".").append("xdb_publication_subscriptions").append(" ( ")
				.append("pub_id").append(" NUMERIC NOT NULL").append(", ")
				.append("sub_server_id").append(" NUMERIC NOT NULL").append(", ")
				.append("sub_id").append(" NUMERIC NOT NULL").append(", ")
				.append("considered_id").append(" NUMERIC NOT NULL DEFAULT 0").append(", ")
				.append("is_deleted_table").append(" CHAR(1) DEFAULT 'N' ").append(", ")
				.append("has_initial_snapshot").append(" CHAR(1) DEFAULT 'N'").append(", ")
				.append("PRIMARY KEY (")
				.append("pub_id").append(", ").append("sub_server_id").append(", ").append("sub_id")
				.append(") ) ");
		executeQuery(pubsTableQuery.toString(), connection, true);

        // The remaining tables are created before any trigger-creating call, because
        // createMMRControlFunctions and createControlSchemaFunctions put triggers on
        // xdb_mmr_pub_group, xdb_conflicts, xdb_cleanup_conf, xdb_pub_replog and the filter
        // tables.
        createCustomColMapTable(connection);
        createMMRControlTables(connection);
		createCleanupJobConfigurationTable(connection);
		createRepHistoryLogTables(connection);
		createV51ControlTables(connection);
		createV51ControlFunctions(connection);
			// A RepException from the V29 step is logged rather than thrown so function and
			// trigger setup still runs; SQL errors inside that step are already logged there.
			try {
			upgradePubCtrlSchemaToV29(null, connection);
		} catch (RepException re) {
			logger.severe(re.getMessage());
		}

		createMMRControlFunctions(connection, false, false);
	}

    /**
     * Creates xdb_column_mappings table.
     * @param connection
     * @throws SQLException
     */
    private static void createCustomColMapTable(Connection connection)
            throws SQLException {
        // Stores up to 4000 characters of mapping expression per (pub_id, sub_id) pair; a failure
        // propagates as SQLException to the table build.
        StringBuilder pubsTableQuery = new StringBuilder();

        pubsTableQuery.append("CREATE TABLE ").append("_edb_replicator_pub").append(".")
                .append("xdb_column_mappings").append(" ( ").append("pub_id")
                .append(" NUMERIC NOT NULL").append(", ")
                .append("sub_id")
                .append(" NUMERIC NOT NULL").append(", ")
                .append("custom_map_user_expression")
                .append(" VARCHAR(4000)").append(", ")
                .append("PRIMARY KEY ( ").append("pub_id").append(", ")
                .append("sub_id").append(") ").append(") ");
        executeQuery(pubsTableQuery.toString(), connection, true);
    }

	/**
	 * Upgrades the publisher control schema in the xDB control database.
	 * @param pubDAO
	 * @param connection
	 * @param currentVersion Version compared with 7.12.1 to decide whether the stored version must be updated.
	 * @throws Exception
	 */
    public static void upgradeControlSchemaInMgmtSrvrDB(PublisherDAO pubDAO, Connection connection, String currentVersion) throws Exception {
		// Brings an existing control database up to date by testing for objects added over time
		// and creating only the missing ones, so on a current schema the work reduces to a version
		// check. Auto-commit is switched off for the duration and restored in finally; under the
		// JDBC contract, switching back to true commits the open transaction. Nothing happens when
		// the publisher control schema is absent. SQL failures are logged and rethrown;
		// currentVersion must not be null when the V51 check finds its table.
		RepConstants.DATABASE_TYPE ctrlDBType;
		boolean pubDBConnDefaultAutoCommit = true;
		try {
			ctrlDBType = ConnectionManager.getInstance().getCtrlDBType();

			pubDBConnDefaultAutoCommit = connection.getAutoCommit();
			connection.setAutoCommit(false);
			// Check whether _edb_replicator_pub schema exists before executing any ALTER query.
			if (isPubControlSchemaExistInMgmtSvr(connection)) {


				// The replog check comes before the sub_server_id column check because
				// isColumnExist on xdb_pub_replog needs the table; a newly created table already
				// has that column, so the ALTER below is then skipped.
				if (!isTableExistInPubCtrlSchema(connection, "xdb_pub_replog")) {
					createRepHistoryLogTables(connection);
				}

				// V29 check.
				if (!isTableExistInPubCtrlSchema(connection, "xdb_sub_servers")) {
					// With a non-null pubDAO this also rewrites xdb_publication_subscriptions from
					// the old sub_name layout, committing that work by itself.
					upgradePubCtrlSchemaToV29(pubDAO, connection);
				}
				// column sub_server_id
				if (!isColumnExist(connection, "_edb_replicator_pub", "xdb_pub_replog", "sub_server_id", ctrlDBType)) {
					upgradeRepLogTableToV29(connection);
				}

				// New table for cleanup job configuration
				if (!isTableExistInPubCtrlSchema(connection, "xdb_cleanup_conf")) {
					createCleanupJobConfigurationTable(connection);
				}

				// MMR check.
				if (!isTableExistInPubCtrlSchema(connection, "xdb_conflicts")) {
					logger.info("Upgrading xDB control database to incorporate objects introduced for MMR...");

					// New tables for MMR feature
					logger.info("Creating new control tables...");
					createMMRControlTables(connection);

					logger.info("Altering _edb_replicator_pub.xdb_pub_database table...");
					StringBuilder alterQuery = new StringBuilder();
					try {
						alterQuery.append("ALTER TABLE ").append("_edb_replicator_pub").append(".").append("xdb_pub_database")
								.append(" ADD COLUMN ").append("rep_group")
								.append(" CHAR(1) DEFAULT 'S', ").append(" ADD COLUMN ")
								.append("is_mdn")
								.append(" BOOLEAN DEFAULT FALSE, ").append(" ADD COLUMN ").append("status")
								.append(" CHAR(1), ").append(" ADD COLUMN ")
								.append("db_priority")
								.append(" SMALLINT,").append(" ADD COLUMN ")
								.append("changeset_log_mode")
								.append(" CHAR(1) DEFAULT 'T' ");
						// Existing rows take the defaults rep_group 'S', is_mdn false and
						// changeset_log_mode 'T'; status and db_priority stay null.
						executeQuery(alterQuery.toString(), connection, true);
					} catch (SQLException ex) {
						logger.severe(ex.getMessage());
						throw ex;
					}

					logger.info("Altering _edb_replicator_pub.xdb_pub_replog table...");
					alterQuery.setLength(0);
					try {
						alterQuery.append("ALTER TABLE ").append("_edb_replicator_pub").append(".").append("xdb_pub_replog").append(" ADD COLUMN ").append("pub_server_id").append(" NUMERIC");
						executeQuery(alterQuery.toString(), connection, true);
					}catch (SQLException ex) {
						logger.severe(ex.getMessage());
						throw ex;
					}

					logger.info("Altering _edb_replicator_pub.rrep_txset table...");
					alterQuery.setLength(0);
					// The subscriber schema may live in the same database; its rrep_txset table is
					// altered only when that schema exists.
					if (isSubSchemaExistInPubCtrlSchema(connection)) {
						alterQuery.append("ALTER TABLE ").append("_edb_replicator_sub").append(".").append("rrep_txset").append(" ADD COLUMN ").append("sub_id").append(" NUMERIC");
						executeQuery(alterQuery.toString(), connection, true);
					}

					logger.info("Upgrading control functions/triggers...");
					createMMRControlFunctions(connection, false, false);
				}
				// V51 check.
				if (!isTableExistInPubCtrlSchema(connection, "xdb_publication_filter")) {
					logger.info("Upgrading xDB control database to incorporate objects introduced in 5.1.0...");

					logger.info("Creating new control tables...");
					createV51ControlTables(connection);

					logger.info("Altering _edb_replicator_pub.xdb_cleanup_conf table...");
					StringBuilder alterQuery = new StringBuilder();
					alterQuery.append("ALTER TABLE ").append("_edb_replicator_pub").append(".").append("xdb_cleanup_conf").append(" ADD COLUMN ").append("cron_expr").append(" VARCHAR(80)");
					executeQuery(alterQuery.toString(), connection, true);

					if(!isColumnExist(connection, "_edb_replicator_pub", "xdb_conflicts_options", "custom_handler_proc_name", ctrlDBType)) {
						logger.info("Altering _edb_replicator_pub.xdb_conflicts_options table...");
						alterQuery.setLength(0);
						alterQuery.append("ALTER TABLE ").append("_edb_replicator_pub").append(".").append("xdb_conflicts_options").append(" ADD COLUMN ").append("custom_handler_proc_name").append(" VARCHAR(256)");
						executeQuery(alterQuery.toString(), connection, true);
					}

					logger.info("Altering _edb_replicator_pub.xdb_pub_database table...");
					alterQuery.setLength(0);
					alterQuery.append("ALTER TABLE ").append("_edb_replicator_pub").append(".").append("xdb_pub_database").append(" ADD COLUMN ").append("url_options").append(" VARCHAR");
					executeQuery(alterQuery.toString(), connection, true);

					if (isSubSchemaExistInPubCtrlSchema(connection)) {
						if(!isColumnExist(connection, "_edb_replicator_sub", "xdb_sub_database", "url_options", ctrlDBType)) {
							logger.info("Altering _edb_replicator_sub.xdb_sub_database table...");
							alterQuery.setLength(0);
							alterQuery.append("ALTER TABLE ").append("_edb_replicator_sub").append(".").append("xdb_sub_database").append( " ADD COLUMN ").append("url_options").append(" VARCHAR");
							executeQuery(alterQuery.toString(), connection, true);
						}
					}

					createV51ControlFunctions(connection);
					createMMRControlFunctions(connection, true, false);
					logger.info("The xDB Controller database upgraded successfully.");
				}else{
					// At the V51 level only the stored version function is rewritten, and only
					// when currentVersion differs from "7.12.1", the literal
					// upgradeControlSchemaVersion writes.
					if(!currentVersion.equals("7.12.1")) {
						logger.info("Upgrading xDB Controller database version...");
						upgradeControlSchemaVersion(connection, "_edb_replicator_pub" + ".");
						logger.info("xDB Controller database version upgraded to 7.12.1");						}

				}
			}
		}  catch (SQLException sqle) {
			logger.severe("The xDB Controller database upgrade process failed. Reason: " + sqle.getMessage());
			throw sqle;
		}finally{
			connection.setAutoCommit(pubDBConnDefaultAutoCommit);
        }
    }

	/**
	 * 
	 * @param connection
	 * @param tableName
	 * @return true if a table of given name exists in publisher control schema, i.e.,
	 * _edb_replicator_pub.
	 * @throws RepException
	 */
    static boolean isTableExistInPubCtrlSchema(Connection connection, String tableName)
			throws RepException {
		return isTableExist(connection, "_edb_replicator_pub", tableName);
	}

    /**
     * On Oracle a schema is detected through ALL_TABLES, so it reads as present only when the
     * owner has at least one table visible to the current user; elsewhere
     * information_schema.schemata is queried. Both compare the name with an exact = match, and SQL
     * errors become RepException.
     */
    static boolean isSchemaExist(Connection connection, String schemaName)
            throws RepException {
        ResultSet rs = null;
        PreparedStatement ps = null;
        RepConstants.DATABASE_TYPE dbType;
        StringBuilder query = null;

        try {
            dbType = RepConstants.DATABASE_TYPE.getDatabaseType(connection);
            if (dbType == RepConstants.DATABASE_TYPE.ORACLE) {
                query = new StringBuilder("SELECT OWNER FROM ALL_TABLES WHERE OWNER = ?");
            } else {
                query = new StringBuilder("SELECT schema_name FROM information_schema.schemata WHERE ");
                query.append("schema_name = ?");
            }

            ps = connection.prepareStatement(query.toString());
            ps.setString(1, schemaName);
            rs = ps.executeQuery();

            if (rs.next()) {
                return true;
            } else {
                return false;
            }
        } catch (SQLException sqle) {
            throw new RepException(sqle);
        } finally {
            RREPConnection.closeResultSet(rs);
            RREPConnection.closeStatement(ps);
        }
    }

    /**
     * @param connection Connection to management database.
     * @param schemaName
     * @param tableName
     * @return true if a table with given name exists in given schema in management database.
     * @throws RepException If there is any problem in finding if table exits.
     */
    static boolean isTableExist(Connection connection, String schemaName, String tableName)
            throws RepException {
        // Oracle reads ALL_TABLES by owner and table name, other databases
        // information_schema.tables by table_schema and table_name; both use = on the given
        // strings, so names must match the stored spelling. SQL errors become RepException.
        ResultSet rs = null;
        PreparedStatement ps = null;
        RepConstants.DATABASE_TYPE dbType;
        StringBuilder query = null;

        try {
            dbType = RepConstants.DATABASE_TYPE.getDatabaseType(connection);
            if (dbType == RepConstants.DATABASE_TYPE.ORACLE) {
                query = new StringBuilder("SELECT TABLE_NAME FROM ALL_TABLES WHERE ");
                query.append("OWNER = ? AND TABLE_NAME = ?");
            } else {
                query = new StringBuilder("SELECT table_name FROM information_schema.tables ");
                query.append("WHERE table_schema = ? AND table_name = ?");
            }

            ps = connection.prepareStatement(query.toString());
            ps.setString(1, schemaName);
            ps.setString(2, tableName);
            rs = ps.executeQuery();

            if (rs.next()) {
                return true;
            } else {
                return false;
            }
        } catch (SQLException sqle) {
            throw new RepException(sqle);
        } finally {
            RREPConnection.closeResultSet(rs);
            RREPConnection.closeStatement(ps);
        }
    }

	/**
	 * Checks if a table exists in the subscriber schema _edb_replicator_sub in the
	 * control database.
	 * 
	 * @param connection
	 * @param tableName
	 * @return true if the table exists in provided connection's database.
	 * @throws RepException
	 */
    static boolean isTableExistInSubCtrlSchema(Connection connection, String tableName)
			throws RepException {
		return isTableExist(connection, "_edb_replicator_sub", tableName);
	}

    /**
     * Checks if xDB control subscriber schema exists within XDB control database.
     * @param connection
     * @return true if the schema exists within the give connection's database.
     * @throws RepException
     */
    public static boolean isSubSchemaExistInPubCtrlSchema(Connection connection) throws RepException {
        return (isSchemaExist(connection, "_edb_replicator_sub"));
    }

    /**
     * Checks if given rep table contains a mentioned column.
     * @param connection
     * @param schemaName
     * @param tableName
     * @param columnName
     * @param ctrlDBType
     * @return true if the column exists.
     * @throws RepException
     */
    public static boolean isColumnExist(Connection connection, String schemaName, String tableName,
            String columnName, RepConstants.DATABASE_TYPE ctrlDBType) throws RepException {
        // Both sides are upper-cased, so the match ignores case: sub_server_id on xdb_pub_replog
        // is found however the catalog spells it. On Oracle the given schemaName is replaced by
        // the connection's user name, matching the empty control-schema qualifier used for Oracle
        // elsewhere in this class.
        ResultSet rs = null;
        PreparedStatement ps = null;
        StringBuilder query = new StringBuilder("SELECT column_name FROM ");

        try {
            if (ctrlDBType == RepConstants.DATABASE_TYPE.ORACLE) {
                schemaName = connection.getMetaData().getUserName();
                query.append("all_tab_columns WHERE UPPER(owner) = ? ");
            } else {
                query.append("information_schema.columns WHERE UPPER(table_schema) = ? ");
            }
            query.append("AND UPPER(table_name) = ? AND UPPER(column_name) = ?");

            ps = connection.prepareStatement(query.toString());
            ps.setString(1, schemaName.toUpperCase());
            ps.setString(2, tableName.toUpperCase());
            ps.setString(3, columnName.toUpperCase());

            rs = ps.executeQuery();
            if (rs.next()) {
                return true;
            } else {
                return false;
            }
        } catch (SQLException sqle) {
            throw new RepException(sqle);
        } finally {
            RREPConnection.closeResultSet(rs);
            RREPConnection.closeStatement(ps);
        }
    }

    public static boolean isPubControlSchemaExistInMgmtSvr(Connection connection) throws RepException {
        return isSchemaExist(connection, "_edb_replicator_pub");
    }

    /**
     * One cleanup schedule per publication database, keyed by pub_db_id, with cron_expr already
     * included; any failure, including an existing table, is only logged at SEVERE, so callers
     * continue.
     */
    private static void createCleanupJobConfigurationTable(Connection connection) {
        StringBuilder pubsTableQuery = new StringBuilder();
        pubsTableQuery.setLength(0);
        pubsTableQuery.append("CREATE TABLE ").append("_edb_replicator_pub").append(".").append("xdb_cleanup_conf")
                .append(" ( ")
                .append("pub_db_id numeric not null,")
                .append("sch_type char(1) not null,")
                .append("rec_day numeric default 0,")
                .append("rec_time numeric default 0,")
                .append("cron_expr character varying(80),")
                .append("primary key(pub_db_id) )");


        try {
            executeQuery(pubsTableQuery.toString(), connection, true);
        } catch (SQLException ex) {
            logger.severe(ex.getMessage());
        }
    }

    /**
     * Creates the replication history log tables. A table that already exists
     * (SQLState 42P07) is only logged as a warning.
     *
     * @param connection
     */
    private static void createRepHistoryLogTables(Connection connection) {
        // xdb_pub_replog holds one row per replication run and its pub_rep_id has no default, so
        // writers must supply it. Errors other than an existing table are logged at SEVERE and not
        // thrown either, so neither failure stops the second table.
        StringBuffer pubsTableQuery = new StringBuffer();

        pubsTableQuery.append("CREATE TABLE ").append("_edb_replicator_pub").append(".").append("xdb_pub_replog")
                .append(" ( ")
                .append("pub_rep_id").append(" NUMERIC NOT NULL, ")
                .append("pub_id").append(" NUMERIC NOT NULL, ")
                .append("sub_server_id").append(" NUMERIC NOT NULL, ")
                .append("pub_server_id").append(" NUMERIC , ")
                .append("sub_id").append(" NUMERIC NOT NULL, ")
                .append("rep_type").append(" CHAR(1) NOT NULL, ")
                .append("start_time").append(" TIMESTAMP NOT NULL, ")
                .append("end_time").append(" TIMESTAMP, ")
                .append("status").append(" CHAR(1), ")
                .append("row_count").append(" NUMERIC DEFAULT 0, ")
                .append("byte_size_kb").append(" NUMERIC, ")
                .append("error_msg").append(" VARCHAR(512), ")
                .append("PRIMARY KEY (").append("pub_rep_id").append(") ) ");

        try {
            executeQuery(pubsTableQuery.toString(), connection, true);
        } catch (SQLException ex) {
            if (ex.getSQLState().equalsIgnoreCase("42P07")) {
                logger.warning(ex.getMessage());
            } else {
                logger.severe(ex.getMessage());
            }
        }
        // reuse the buffer
        pubsTableQuery.setLength(0);
        // xdb_pub_table_replog references xdb_pub_replog, so it must be created second; ON DELETE
        // CASCADE removes a run's per-table rows when the run row is deleted.
        pubsTableQuery.append("CREATE TABLE ").append("_edb_replicator_pub").append(".").append("xdb_pub_table_replog")
                .append(" ( ")
                .append("pub_rep_id").append(" NUMERIC NOT NULL REFERENCES ").append("_edb_replicator_pub").append(".").append("xdb_pub_replog")
                .append(" ON DELETE CASCADE, ")
                .append("table_id").append(" NUMERIC NOT NULL, ")
                .append("row_count").append(" NUMERIC, ")
                .append("byte_size_kb").append(" NUMERIC, ")
                .append("start_rep_sync_id").append(" NUMERIC, ")
                .append("end_rep_sync_id").append(" NUMERIC, ")
                .append("PRIMARY KEY (").append("pub_rep_id").append(", ")
                .append("table_id").append(") ) ");

        try {
            executeQuery(pubsTableQuery.toString(), connection, true);
        } catch (SQLException ex) {
            if (ex.getSQLState().equalsIgnoreCase("42P07")) {
                logger.warning(ex.getMessage());
            } else {
                logger.severe(ex.getMessage());
            }
        }
    }

    /**
     * Creates the multi-master tables in a fixed order and lets the first SQLException propagate,
     * leaving later tables uncreated; unlike the replog helper, an existing table is not
     * tolerated. The upgrade path calls it when xdb_conflicts is missing.
     */
    private static void createMMRControlTables(Connection connection) throws SQLException {
        StringBuilder pubsTableQuery = new StringBuilder();

        pubsTableQuery.append("CREATE TABLE ").append("_edb_replicator_pub").append(".").append("xdb_mmr_pub_group").append(
                " ( ").append("pub_id").append(" NUMERIC NOT NULL, ")
                .append("pub_db_id").append(" NUMERIC NOT NULL, ")
                .append("mdn_db_id").append(" NUMERIC NOT NULL, ")
                .append("has_initial_snapshot").append(" CHAR(1) DEFAULT 'N', ")
                .append("PRIMARY KEY ( ").append("pub_id").append(", ")
                .append("pub_db_id").append(") ) ");


        executeQuery(pubsTableQuery.toString(), connection, true);

        pubsTableQuery.setLength(0);
        pubsTableQuery.append("CREATE TABLE ").append("_edb_replicator_pub").append(".").append("xdb_events")
                .append(" ( ")
                .append("event_id").append(" NUMERIC NOT NULL, ")
                .append("source_db_id").append(" NUMERIC , ")
                .append("event_time").append(" TIMESTAMP default current_timestamp, ")
                .append("event_type").append(" varchar(255) default 'DDL', ")
                .append("event_data").append(" varchar, ")
                .append(" PRIMARY KEY ( ").append("event_id").append(" ))");

        executeQuery(pubsTableQuery.toString(), connection, true);

        pubsTableQuery.setLength(0);
        pubsTableQuery.append("CREATE TABLE ").append("_edb_replicator_pub").append(".").append("xdb_events_status")
                .append(" ( ")
                .append("event_id").append(" NUMERIC NOT NULL, ")
                .append("target_db_id").append(" NUMERIC NOT NULL, ")
                .append("event_status").append(" char, ")
                .append(" PRIMARY KEY ( ").append("event_id").append(" , ").append("target_db_id").append(" ))");

        executeQuery(pubsTableQuery.toString(), connection, true);

        pubsTableQuery.setLength(0);
        // A conflict is keyed by source and target database plus the sync id on each side, so one
        // source change conflicting at two targets is stored as two rows; resolution_status starts
        // as 'P'.
        pubsTableQuery.append("create table ").append("_edb_replicator_pub").append(".").append("xdb_conflicts")
                .append("( ")
                .append("src_db_id").append(" numeric not null, ")
                .append("target_db_id").append(" numeric not null ")
                .append(" , ").append("src_rrep_sync_id").append(" numeric not null, ")
                .append("target_rrep_sync_id").append(" numeric not null, ")
                .append("table_id").append(" numeric not null, ")
                .append(" ").append("conflict_time").append(" timestamp default current_timestamp, ")
                .append("resolution_status").append(" char default 'P', ")
                .append("resolution_strategy").append(" char , ")
                .append(" ").append("resolution_time").append(" timestamp, ")
                .append("alert_status").append(" char, ")
                .append("conflict_type").append(" char(2), ")
                .append("win_db_id").append(" numeric, ")
                .append("win_rrep_sync_id").append(" numeric, ")
                .append(" ").append("notes").append(" varchar, ")
                .append("pk_value").append(" varchar, ")
                .append("primary key (").append("src_db_id")
                .append(",").append("target_db_id")
                .append(",").append("src_rrep_sync_id")
                .append(",").append("target_rrep_sync_id")
                .append(")) ");

        executeQuery(pubsTableQuery.toString(), connection, true);

        pubsTableQuery.setLength(0);
        // One conflict-handling row per table; table_id is not declared NOT NULL, but as the
        // primary key it cannot hold null.
        pubsTableQuery.append("create table ").append("_edb_replicator_pub").append(".").append("xdb_conflicts_options")
                .append(" ( ")
                .append("table_id").append(" numeric, ")
                .append("resolution_strategy").append(" char not null, ")
                .append("alert_type").append(" char DEFAULT '' , ")
                .append(" ").append("column_scope").append(" char DEFAULT '' , ")
                .append("standby_resolution_strategy").append(" char , ")
                .append("pub_id").append(" numeric not null , ")
                .append("custom_handler_proc_name").append(" varchar(256) DEFAULT '' , ")
                .append(" primary key (").append("table_id")
                .append(")) ");
        executeQuery(pubsTableQuery.toString(), connection, true);

    }

    /**
     * A filter belongs to a publication table and takes its id from rrep_common_seq; filter rules
     * hold one row per (filter_id, target_db_id), with skip_table defaulting to 'N'. Errors
     * propagate.
     */
    private static void createV51ControlTables(Connection connection) throws SQLException {
        StringBuilder pubsTableQuery = new StringBuilder();
        pubsTableQuery.setLength(0);

        pubsTableQuery.append("CREATE TABLE ").append("_edb_replicator_pub").append(".").append("xdb_publication_filter").append(" ( ")
                .append("filter_id").append(" NUMERIC NOT NULL DEFAULT nextval('").append("_edb_replicator_pub").append(".").append(
                "rrep_common_seq").append("'), ")
                .append("filter_name").append(" VARCHAR(255) NOT NULL, ")
                .append("filter_clause").append(" VARCHAR NOT NULL, ")
                .append("pub_id").append(" NUMERIC NOT NULL, ")
                .append("table_id").append(" NUMERIC NOT NULL, ")
                .append("pub_db_id").append(" NUMERIC NOT NULL, ")
                .append("PRIMARY KEY (").append("filter_id").append(") ) ");

        executeQuery(pubsTableQuery.toString(), connection, true);

        pubsTableQuery.setLength(0);
        pubsTableQuery.append("CREATE TABLE ").append("_edb_replicator_pub").append(".").append("xdb_publication_filter_rule").append(" ( ")
                .append("filter_id").append(" NUMERIC NOT NULL, ")
                .append("target_db_id").append(" NUMERIC NOT NULL, ")
                .append("skip_table").append(" CHAR(1) DEFAULT 'N', ")
                .append("PRIMARY KEY (").append("filter_id").append(", ").append("target_db_id").append(") ) ");

        executeQuery(pubsTableQuery.toString(), connection, true);

    }

    /**
     * Looks for plpgsql in pg_language ignoring case; zero rows raise RepException
     * "publisher.plpgsql_check_failed" before any function DDL is attempted. The query reads the
     * PostgreSQL catalog, so on other databases it fails with SQLException instead.
     */
    private static void checkPLpgSQLLanguage(Connection conn) throws SQLException, RepException {
        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.createStatement();
            rs = stmt.executeQuery("SELECT COUNT(*) FROM pg_language WHERE LOWER(lanname) = 'plpgsql'");
            if (!(rs.next() && rs.getInt(1) > 0)) {
                throw new RepException("publisher.plpgsql_check_failed", null);
            }
        } finally {
            RREPConnection.closeResultSet(rs);
            RREPConnection.closeStatement(stmt);
        }
    }

    /**
     * Creates the delete trigger functions on the publication database and
     * publication control tables, and their triggers unless upgrading.
     *
     * @param connection
     * @param isUpgrade
     * @param updateTriggers
     * @throws SQLException
     * @throws RepException
     */
    public static void createMMRControlFunctions(Connection connection, boolean isUpgrade, boolean updateTriggers) throws SQLException, RepException {
        // The flags combine as follows: updateTriggers drops the two delete triggers first and
        // skips createControlSchemaFunctions, and isUpgrade skips creating triggers, so
        // updateTriggers with isUpgrade false drops and recreates both triggers. Functions use
        // CREATE OR REPLACE and can be rerun. The DROP TRIGGER statements have no IF EXISTS, so
        // updateTriggers requires both triggers to exist. hasWhenTriggerConditionSupport is true
        // on servers 9.0 and later.
        checkPLpgSQLLanguage(connection);

        boolean hasWhenTriggerConditionSupport = (RREPConnection.getDBServerMajorMinorVersion(connection) >= 9.0f);
        StringBuilder pubsTableQuery = new StringBuilder();
        String controlSchemaQualifier = "_edb_replicator_pub.";
        String schedulerSchemaQualifier = "_edb_scheduler.";
        if (updateTriggers) {
            // drop the existing triggers before the functions are recreated
            StringBuilder dropTriggerQuery = new StringBuilder();
            dropTriggerQuery.append("DROP TRIGGER ").append("erep_pub_database_trigger").append(" ON ").append(
                    controlSchemaQualifier).append("xdb_pub_database");
            executeQuery(dropTriggerQuery.toString(), connection, true);
            dropTriggerQuery.setLength(0);
            dropTriggerQuery.append("DROP TRIGGER ").append("erep_publication_delete_trigger").append(" ON ").append(
                    controlSchemaQualifier).append("xdb_publications");
            executeQuery(dropTriggerQuery.toString(), connection, true);
        }

        // On delete of a registered database: for an MMR member ('M') its group membership and
        // conflicts naming it are removed; for any database its event statuses, filter rules
        // naming it as target, and scheduler simple triggers whose names begin with its id text
        // are removed.
        pubsTableQuery.append("CREATE OR REPLACE FUNCTION ").append(controlSchemaQualifier).append("erep_pub_database_trigger")
                .append("_tgfunc()").append(" \n")
                .append(" RETURNS TRIGGER AS $$ ").append(" \n")
                .append("BEGIN \n")
                .append("   IF (old.rep_group = 'M') THEN \n")
                .append("       delete from ").append(controlSchemaQualifier).append("xdb_mmr_pub_group")
                .append(" where pub_db_id = old.pub_db_id; \n")
                .append("\tdelete from ").append(controlSchemaQualifier).append("xdb_conflicts")
                .append(" where (src_db_id = old.pub_db_id OR target_db_id = old.pub_db_id); \n")
                .append("   END IF; \n")
                .append("   delete from ").append(controlSchemaQualifier).append("xdb_events_status")
                .append(" where target_db_id = old.pub_db_id; \n")
                .append("   delete from ").append(controlSchemaQualifier).append("xdb_publication_filter_rule").append(" where target_db_id = old.pub_db_id; \n")
                .append("   delete from ").append(schedulerSchemaQualifier).append("sch_pub_simple_triggers").append(" where trigger_name like old.pub_db_id || '%'" +
                "; \n").append("   RETURN OLD; \n")
                .append("END; \n").append("$$ LANGUAGE PLPGSQL;");
        executeQuery(pubsTableQuery.toString(), connection, true);

        // create trigger
        if (!isUpgrade) {
            executeQuery(PGPublisherDAO.getTriggerDefinition("erep_pub_database_trigger", controlSchemaQualifier + "xdb_pub_database", "_edb_replicator_pub", "DELETE", true,
                    false, hasWhenTriggerConditionSupport, false, false), connection, true);
        }

        pubsTableQuery.setLength(0);
        // Deleting a publication also deletes its conflict options and filters; their filter rules
        // then follow through the delete trigger on xdb_publication_filter installed by
        // createV51ControlFunctions.
        pubsTableQuery.append("CREATE OR REPLACE FUNCTION ").append(controlSchemaQualifier).append("erep_publication_delete_trigger")
                .append("_tgfunc()").append(" \n")
                .append(" RETURNS TRIGGER AS $$ ").append(" \n")
                .append("BEGIN \n")
                .append("   DELETE FROM ").append(controlSchemaQualifier).append("xdb_conflicts_options").append(" WHERE pub_id = old.pub_id; \n")
                .append("   DELETE FROM ").append(controlSchemaQualifier).append("xdb_publication_filter").append(" WHERE pub_id = old.pub_id; \n")
                .append("   RETURN OLD; \n")
                .append("END; \n").append("$$ LANGUAGE PLPGSQL;");

        executeQuery(pubsTableQuery.toString(), connection, true);

        // create trigger
        if (!isUpgrade) {
            executeQuery(PGPublisherDAO.getTriggerDefinition("erep_publication_delete_trigger", controlSchemaQualifier + "xdb_publications", "_edb_replicator_pub", "DELETE", true,
                    false, hasWhenTriggerConditionSupport, false, false), connection, true);
        }

        // createControlSchemaFunctions creates triggers on the control tables, so those tables,
        // xdb_sub_servers included, must exist before this call.
        if (!updateTriggers) {
            createControlSchemaFunctions(connection, isUpgrade, hasWhenTriggerConditionSupport);
        }
    }

    /**
     * Runs the bundled SQL Server script for the publisher scheduler tables through
     * createTriggersSQLServer; errors are logged there and not thrown.
     */
    public static void createSQLServerSchedulerSchemaTriggers(Connection connection, boolean isUpgrade) throws SQLException, RepException {
        final String pkgScriptFile = "/scripts/sqlserver/scheduler_schema_triggers_body.sql";

        createTriggersSQLServer(connection, pkgScriptFile);
    }

    public static void createSQLServerSubSchedulerSchemaTriggers(Connection connection, boolean isUpgrade) throws SQLException, RepException {
        final String pkgScriptFile = "/scripts/sqlserver/scheduler_schema_sub_triggers_body.sql";

        createTriggersSQLServer(connection, pkgScriptFile);
    }

    /**
     * Oracle variant: runs the bundled script through createTriggers without placeholder
     * substitution.
     */
    public static void createSchedulerSchemaTriggers(Connection connection, boolean isUpgrade) throws SQLException, RepException {
        final String pkgScriptFile = "/scripts/oracle/scheduler_schema_triggers_body.sql";

        createTriggers(connection, pkgScriptFile);
    }

    public static void createSubSchedulerSchemaTriggers(Connection connection, boolean isUpgrade) throws SQLException, RepException {
        String pkgScriptFile = "/scripts/oracle/scheduler_schema_sub_triggers_body.sql";

        createTriggers(connection, pkgScriptFile);
    }

    private static void createTriggers(Connection connection, String pkgScriptFile) {
        try {
            String packageDDLScript = Utility.readFileContents(PublisherUtil.class.getResourceAsStream(pkgScriptFile));

            // the script holds several statements separated by --@SPLIT
            String[] arrQuery = packageDDLScript.split("--@SPLIT");
            for (String arrQuery1 : arrQuery) {
                executeQuery(arrQuery1, connection, true);
            }
        } catch (FileNotFoundException ex) {
            logger.severe(ex.getMessage());
        } catch (IOException ex) {
            logger.severe(ex.getMessage());
        } catch (SQLException ex) {
            // SQL errors, e.g. for already existing triggers, are only logged
            logger.info(ex.getMessage());
        }
    }

    private static void createTriggersSQLServer(Connection connection, String pkgScriptFile) {
        try {
            String packageDDLScript = Utility.readFileContents(PublisherUtil.class.getResourceAsStream(pkgScriptFile));

            // if version is greater than eq 2012, then we directly use the
            // sequence number
            // else we use our own update/seq functionality
            if (SQLServerPublisherDAO.isVersion2012OrGreater(connection)) {
                packageDDLScript = packageDDLScript.replaceAll("@@EVENT_ID_SEQ_CONSTRUCT@@", "SELECT @event_id=NEXT VALUE FOR _edb_replicator_pub" +
                        ".rrep_common_seq;");
            } else {
                packageDDLScript = packageDDLScript.replaceAll("@@EVENT_ID_SEQ_CONSTRUCT@@", "exec _edb_replicator_pub.nextval @sequenceName, " +
                        "@nextVal = @event_id output;");
            }

            // the script holds several statements separated by --@SPLIT
            String[] arrQuery = packageDDLScript.split("--@SPLIT");
            for (String arrQuery1 : arrQuery) {
                executeQuery(arrQuery1, connection, true);
            }
        } catch (FileNotFoundException ex) {
            logger.severe(ex.getMessage());
        } catch (IOException ex) {
            logger.severe(ex.getMessage());
        } catch (SQLException ex) {
            // SQL errors, e.g. for already existing triggers, are only logged
            logger.info(ex.getMessage());
        }
    }

    public static void createSchedulerSchemaFunctions(Connection connection, boolean isUpgrade, boolean hasWhenTriggerConditionSupport) throws SQLException, RepException {
        String pkgScriptFile = "/scripts/postgres/scheduler_schema_triggers_body.sql";
        String packageDDLScript = "";

        try {
            packageDDLScript = Utility.readFileContents(PublisherUtil.class.getResourceAsStream(pkgScriptFile));
            RepConstants.DATABASE_TYPE dbType = RepConstants.DATABASE_TYPE.getDatabaseType(connection);
            if (dbType == RepConstants.DATABASE_TYPE.POSTGRESQL) {
                packageDDLScript = packageDDLScript.replaceAll("@EDB_REDWOOD_STRINGS_OFF", "");
            } else {
                packageDDLScript = packageDDLScript.replaceAll("@EDB_REDWOOD_STRINGS_OFF", "SET edb_redwood_strings TO off;");
            }

        } catch (FileNotFoundException ex) {
            logger.severe(ex.getMessage());
        } catch (IOException ex) {
            logger.severe(ex.getMessage());
        }
        try {
            executeQuery(packageDDLScript, connection, true);
        } catch (SQLException ex) {
            logger.info(ex.getMessage());

        }

        String controlSchemaQualifier = "_edb_scheduler.";

        // create triggers on the scheduler tables
        if (!isUpgrade) {
            executeQuery(PGPublisherDAO.getTriggerDefinition("sch_pub_blob_triggers_trigger", controlSchemaQualifier + "sch_pub_blob_triggers", "_edb_scheduler", "INSERT OR UPDATE OR DELETE", false,
                    false, hasWhenTriggerConditionSupport, false, false), connection, true);

            executeQuery(PGPublisherDAO.getTriggerDefinition("sch_pub_calendars_trigger", controlSchemaQualifier + "sch_pub_calendars", "_edb_scheduler", "INSERT OR UPDATE OR DELETE", false,
                    false, hasWhenTriggerConditionSupport, false, false), connection, true);

            executeQuery(PGPublisherDAO.getTriggerDefinition("sch_pub_cron_triggers_trigger", controlSchemaQualifier + "sch_pub_cron_triggers", "_edb_scheduler", "INSERT OR UPDATE OR DELETE", false,
                    false, hasWhenTriggerConditionSupport, false, false), connection, true);

            executeQuery(PGPublisherDAO.getTriggerDefinition("sch_pub_job_details_trigger", controlSchemaQualifier + "sch_pub_job_details", "_edb_scheduler", "INSERT OR UPDATE OR DELETE", false,
                    false, hasWhenTriggerConditionSupport, false, false), connection, true);

            executeQuery(PGPublisherDAO.getTriggerDefinition("sch_pub_job_listeners_trigger", controlSchemaQualifier + "sch_pub_job_listeners", "_edb_scheduler", "INSERT OR UPDATE OR DELETE", false,
                    false, hasWhenTriggerConditionSupport, false, false), connection, true);

            // sch_pub_triggers is the one scheduler table here whose trigger fires on INSERT OR
            // DELETE without UPDATE.
            executeQuery(PGPublisherDAO.getTriggerDefinition("sch_pub_triggers_trigger", controlSchemaQualifier + "sch_pub_triggers", "_edb_scheduler", "INSERT OR DELETE", false,
                    false, hasWhenTriggerConditionSupport, false, false), connection, true);

            executeQuery(PGPublisherDAO.getTriggerDefinition("sch_pub_simple_triggers_trigger", controlSchemaQualifier + "sch_pub_simple_triggers", "_edb_scheduler", "INSERT OR UPDATE OR DELETE", false,
                    false, hasWhenTriggerConditionSupport, false, false), connection, true);

            executeQuery(PGPublisherDAO.getTriggerDefinition("sch_pub_trigger_listeners_trigger", controlSchemaQualifier + "sch_pub_trigger_listeners", "_edb_scheduler", "INSERT OR UPDATE OR DELETE", false,
                    false, hasWhenTriggerConditionSupport, false, false), connection, true);
        }
    }

	/**************************************************************************
	 * Creates package in the database for Global schedular
	 *************************************************************************/
    public static void createSubSchedulerSchemaFunctions(Connection connection,
		boolean isUpgrade,boolean hasWhenTriggerConditionSupport) throws SQLException, RepException
	{
		// Subscriber-side twin of createSchedulerSchemaFunctions: same placeholder rule and error
		// handling, with the sch_sub_* tables as trigger targets.
		final String	pkgScriptFile = "/scripts/postgres/scheduler_schema_sub_triggers_body.sql";
		String		packageDDLScript = "";
		
		try {
			// Get sql script file content into packageDDLScript
			packageDDLScript = Utility.readFileContents(PublisherUtil.class.getResourceAsStream(pkgScriptFile));

			// Replace @EDB_REDWOOD_STRINGS_OFF with string
			RepConstants.DATABASE_TYPE dbType =
					RepConstants.DATABASE_TYPE.getDatabaseType(connection);
			if (dbType == RepConstants.DATABASE_TYPE.POSTGRESQL) {
				packageDDLScript = packageDDLScript.replaceAll("@EDB_REDWOOD_STRINGS_OFF", "");
			}
			else {
				// To disable quoting strings using single or double quotes
				packageDDLScript = packageDDLScript
					.replaceAll("@EDB_REDWOOD_STRINGS_OFF",
						"SET edb_redwood_strings TO off;");
			}
		} catch (FileNotFoundException ex) {
			logger.severe(ex.getMessage());
		} catch (IOException ex) {
			logger.severe(ex.getMessage());
		}

		// Create package
		try {
			executeQuery(packageDDLScript, connection, true);
		} catch (SQLException ex) {
			logger.info(ex.getMessage());
		}

		String controlSchemaQualifier = "_edb_scheduler.";
		if(!isUpgrade){
		executeQuery(PGPublisherDAO.getTriggerDefinition("sch_sub_blob_triggers_trigger",
				controlSchemaQualifier+"sch_sub_blob_triggers","_edb_scheduler",
				"INSERT OR UPDATE OR DELETE",false, false,hasWhenTriggerConditionSupport,false,false),connection , true);

		executeQuery(PGPublisherDAO.getTriggerDefinition("sch_sub_calendars_trigger",
				controlSchemaQualifier+"sch_sub_calendars","_edb_scheduler",
				"INSERT OR UPDATE OR DELETE",false, false,hasWhenTriggerConditionSupport,false,false),connection , true);

		executeQuery(PGPublisherDAO.getTriggerDefinition("sch_sub_cron_triggers_trigger",
				controlSchemaQualifier+"sch_sub_cron_triggers","_edb_scheduler",
				"INSERT OR UPDATE OR DELETE",false, false,hasWhenTriggerConditionSupport,false,false),connection , true);

		executeQuery(PGPublisherDAO.getTriggerDefinition("sch_sub_job_details_trigger",
				controlSchemaQualifier+"sch_sub_job_details","_edb_scheduler",
				"INSERT OR UPDATE OR DELETE",false, false,hasWhenTriggerConditionSupport,false,false),connection , true);

		executeQuery(PGPublisherDAO.getTriggerDefinition("sch_sub_job_listeners_trigger",
				controlSchemaQualifier+"sch_sub_job_listeners","_edb_scheduler",
				"INSERT OR UPDATE OR DELETE",false, false,hasWhenTriggerConditionSupport,false,false),connection , true);

		executeQuery(PGPublisherDAO.getTriggerDefinition("sch_sub_triggers_trigger",
				controlSchemaQualifier+"sch_sub_triggers","_edb_scheduler",
				"INSERT OR DELETE",false, false,hasWhenTriggerConditionSupport,false,false),connection , true);

		executeQuery(PGPublisherDAO.getTriggerDefinition("sch_sub_simple_triggers_trigger",
				controlSchemaQualifier+"sch_sub_simple_triggers","_edb_scheduler",
				"INSERT OR UPDATE OR DELETE",false, false,hasWhenTriggerConditionSupport,false,false),connection , true);

		executeQuery(PGPublisherDAO.getTriggerDefinition("sch_sub_trigger_listeners_trigger",
				controlSchemaQualifier+"sch_sub_trigger_listeners","_edb_scheduler",
				"INSERT OR UPDATE OR DELETE",false, false,hasWhenTriggerConditionSupport,false,false),connection , true);
		}

	}

	/**************************************************************************
	 * Creates package and triggers in the database for the control schema
	 *************************************************************************/
    public static void createControlSchemaFunctions(Connection connection,boolean isUpgrade,
		boolean hasWhenTriggerConditionSupport) throws SQLException, RepException
	{
		// Installs the PostgreSQL control-schema script, then, unless isUpgrade, one trigger on
		// each publisher control table via PGPublisherDAO.getTriggerDefinition. The script failure
		// is only logged, while trigger failures propagate as SQLException. Since the targets
		// include xdb_sub_servers and the filter tables, those must exist first.
		final String	pkgScriptFile = "/scripts/postgres/control_schema_triggers_body.sql";
		String		packageDDLScript = "";
		
		try {

			// Get sql script file content into packageDDLScript
			packageDDLScript = Utility.readFileContents(PublisherUtil.class.getResourceAsStream(pkgScriptFile));

			// Replace @EDB_REDWOOD_STRINGS_OFF with string
			RepConstants.DATABASE_TYPE dbType =
					RepConstants.DATABASE_TYPE.getDatabaseType(connection);
			if (dbType == RepConstants.DATABASE_TYPE.POSTGRESQL) {
				packageDDLScript = packageDDLScript.replaceAll("@EDB_REDWOOD_STRINGS_OFF", "");
			}
			else {
				// To disable quoting strings using single or double quotes
				packageDDLScript = packageDDLScript
					.replaceAll("@EDB_REDWOOD_STRINGS_OFF",
						"SET edb_redwood_strings TO off;");
			}
		} catch (FileNotFoundException ex) {
			logger.severe(ex.getMessage());
		} catch (IOException ex) {
			logger.severe(ex.getMessage());
		}

		// Create package
		try {
			executeQuery(packageDDLScript, connection, true);
		} catch (SQLException ex) {
			logger.info(ex.getMessage());
		}

		String controlSchemaQualifier = "_edb_replicator_pub.";
		if(!isUpgrade){
				executeQuery(PGPublisherDAO.getTriggerDefinition("xdb_cleanup_conf_trigger",
						controlSchemaQualifier+"xdb_cleanup_conf","_edb_replicator_pub",
						"INSERT OR UPDATE OR DELETE",false, false,hasWhenTriggerConditionSupport,false,false),connection , true);

				executeQuery(PGPublisherDAO.getTriggerDefinition("xdb_conflicts_trigger",
						controlSchemaQualifier+"xdb_conflicts","_edb_replicator_pub",
						"INSERT OR UPDATE OR DELETE",false, false,hasWhenTriggerConditionSupport,false,false),connection , true);

				executeQuery(PGPublisherDAO.getTriggerDefinition("xdb_conflicts_options_trigger",
						controlSchemaQualifier+"xdb_conflicts_options","_edb_replicator_pub",
						"INSERT OR UPDATE OR DELETE",false, false,hasWhenTriggerConditionSupport,false,false),connection , true);

				executeQuery(PGPublisherDAO.getTriggerDefinition("xdb_mmr_pub_group_trigger",
						controlSchemaQualifier+"xdb_mmr_pub_group","_edb_replicator_pub",
						"INSERT OR UPDATE OR DELETE",false, false,hasWhenTriggerConditionSupport,false,false),connection , true);

				executeQuery(PGPublisherDAO.getTriggerDefinition("xdb_pub_database_trigger",
						controlSchemaQualifier+"xdb_pub_database","_edb_replicator_pub",
						"INSERT OR UPDATE OR DELETE",false, false,hasWhenTriggerConditionSupport,false,false),connection , true);

				executeQuery(PGPublisherDAO.getTriggerDefinition("xdb_pub_replog_trigger",
						controlSchemaQualifier+"xdb_pub_replog","_edb_replicator_pub",
						"INSERT OR UPDATE OR DELETE",false, false,hasWhenTriggerConditionSupport,false,false),connection , true);

				executeQuery(PGPublisherDAO.getTriggerDefinition("xdb_pub_table_replog_trigger",
						controlSchemaQualifier+"xdb_pub_table_replog","_edb_replicator_pub",
						"INSERT OR UPDATE OR DELETE",false, false,hasWhenTriggerConditionSupport,false,false),connection , true);

				executeQuery(PGPublisherDAO.getTriggerDefinition("xdb_publication_filter_trigger",
						controlSchemaQualifier+"xdb_publication_filter","_edb_replicator_pub",
						"INSERT OR UPDATE OR DELETE",false, false,hasWhenTriggerConditionSupport,false,false),connection , true);

				executeQuery(PGPublisherDAO.getTriggerDefinition("xdb_publication_filter_rule_trigger",
						controlSchemaQualifier+"xdb_publication_filter_rule","_edb_replicator_pub",
						"INSERT OR UPDATE OR DELETE",false, false,hasWhenTriggerConditionSupport,false,false),connection , true);

				executeQuery(PGPublisherDAO.getTriggerDefinition("xdb_publication_subscriptions_trigger",
						controlSchemaQualifier+"xdb_publication_subscriptions","_edb_replicator_pub",
						"INSERT OR UPDATE OR DELETE",false, false,hasWhenTriggerConditionSupport,false,false),connection , true);

				executeQuery(PGPublisherDAO.getTriggerDefinition("xdb_publications_trigger",
						controlSchemaQualifier+"xdb_publications","_edb_replicator_pub",
						"INSERT OR UPDATE OR DELETE",false, false,hasWhenTriggerConditionSupport,false,false),connection , true);

				executeQuery(PGPublisherDAO.getTriggerDefinition("xdb_pubtables_ignoredcols_trigger",
						controlSchemaQualifier+"xdb_pubtables_ignoredcols","_edb_replicator_pub",
						"INSERT OR UPDATE OR DELETE",false, false,hasWhenTriggerConditionSupport,false,false),connection , true);

				executeQuery(PGPublisherDAO.getTriggerDefinition("xdb_sub_servers_trigger",
						controlSchemaQualifier+"xdb_sub_servers","_edb_replicator_pub",
						"INSERT OR UPDATE OR DELETE",false, false,hasWhenTriggerConditionSupport,false,false),connection , true);

			}

	}

    /**
     * Makes deleting a row from xdb_publication_filter remove its rows from
     * xdb_publication_filter_rule, then rewrites the version function. The trigger here is created
     * on every call, with no upgrade flag, and its failure propagates.
     */
    public static void createV51ControlFunctions(Connection connection) throws SQLException, RepException
	{
		checkPLpgSQLLanguage(connection);
		StringBuilder pubsTableQuery=new StringBuilder();
		String controlSchemaQualifier = "_edb_replicator_pub.";
		float dbServerVer = RREPConnection.getDBServerMajorMinorVersion(connection);
		boolean useWhenTriggerCondition = dbServerVer >= 9.0f ;
		pubsTableQuery.setLength(0);
		pubsTableQuery.append("CREATE OR REPLACE FUNCTION ").append(controlSchemaQualifier).append("erep_filter_rule_delete_trigger").append("_tgfunc()")
			.append(" \n") .append(" RETURNS TRIGGER AS $$ ").append(" \n").append("BEGIN \n")
			.append("   DELETE FROM " ) .append(controlSchemaQualifier) .append("xdb_publication_filter_rule") .append(" WHERE filter_id = old.filter_id; \n")
			.append("   RETURN OLD; \n") .append("END; \n").append("$$ LANGUAGE PLPGSQL;");
		executeQuery(pubsTableQuery.toString(), connection, true);
		executeQuery(PGPublisherDAO.getTriggerDefinition("erep_filter_rule_delete_trigger",
				controlSchemaQualifier+"xdb_publication_filter","_edb_replicator_pub",
				"DELETE",false, false,useWhenTriggerCondition,false,false),connection , true);
		upgradeControlSchemaVersion(connection, controlSchemaQualifier);
	}

    /**
     * Recreates getpackageversionnumber() in the given schema returning the fixed "7.12.1"; the
     * qualifier must end with a dot. upgradeControlSchemaInMgmtSrvrDB skips calling this when
     * currentVersion already equals that literal.
     */
    public static void upgradeControlSchemaVersion(Connection connection, String controlSchemaQualifier) throws SQLException {
        StringBuilder query = new StringBuilder();                
        query.append("CREATE OR REPLACE FUNCTION ")
                .append(controlSchemaQualifier)
                .append("getpackageversionnumber").append("() \n")
                .append("RETURNS VARCHAR \n")
                .append("AS $$ \n")
                .append("BEGIN \n")
                .append("RETURN '").append("7.12.1").append("'; \n")
                .append("END; \n").append("$$ LANGUAGE plpgsql;\n");
        executeQuery(query.toString(), connection, true);
    }

    /**
     * Creates xdb_sub_servers, where (sub_server_ip, sub_server_port) is unique so a subscription
     * server is recorded once; an existing table is a warning and other errors SEVERE, neither
     * thrown. With a pubDAO the old subscription associations are then migrated; with null, as in
     * a fresh build, that step is skipped.
     */
    private static void upgradePubCtrlSchemaToV29(
		PublisherDAO pubDAO, Connection connection)
	throws RepException
	{
		StringBuilder pubsTableQuery=new StringBuilder();

		// create "xdb_sub_servers" table
		pubsTableQuery.append("CREATE TABLE ").append("_edb_replicator_pub")
				.append(".").append("xdb_sub_servers").append(" ( ")
				.append("sub_server_id").append(" NUMERIC PRIMARY KEY, ")
				.append("sub_server_ip").append(" VARCHAR(256) NOT NULL, ")
				.append("sub_server_port").append(" NUMERIC NOT NULL, ")
				.append("UNIQUE (").append("sub_server_ip")
				.append(",").append("sub_server_port")
				.append(") ) ");
		try {
			executeQuery(pubsTableQuery.toString(), connection, true);
		} catch (SQLException ex) {
			// 42P07: table already exists
			if (ex.getSQLState().equalsIgnoreCase("42P07")) {
				logger.warning(ex.getMessage());
			} else {
				logger.severe(ex.getMessage());
			}
		}

		// Upgrade sub_name field 
		if(pubDAO != null) {
			upgradePubSubAssociations(pubDAO, connection);
        }
	}

    /**
     * One ALTER adds sub_server_id and sub_id and drops sub_name, so on PostgreSQL the three
     * changes apply together or not at all; a failure is only logged.
     */
    private static void upgradeRepLogTableToV29(Connection connection)
	throws RepException
	{
		StringBuilder remPubrepLogQry=new StringBuilder();
		// modify pub_replog table
		try {
			remPubrepLogQry.append("ALTER TABLE ").append("_edb_replicator_pub").append(".").append("xdb_pub_replog")
				.append(" ADD COLUMN ").append("sub_server_id").append(" NUMERIC,").append(" ADD COLUMN ").append("sub_id").append(" NUMERIC,")
				.append(" DROP COLUMN ").append("sub_name");
			executeQuery(remPubrepLogQry.toString(),connection, true);
		} catch (SQLException ex) {
			logger.severe(ex.getMessage());
		}
	}

    /**
     * Runs on the publication database: rrep_txset_log is unqualified and resolves through the
     * connection's current schema, and DROP PRIMARY KEY is Oracle syntax. The key becomes
     * (shadow_row_id, table_id); if the drop fails the add is not attempted, and the error is only
     * logged.
     */
    public static void upgradePubDBTxSetLogTableToV30(Connection connection)
    throws RepException {
        StringBuilder query = new StringBuilder();
        try {
			// Drop Primary Key
			query.append("ALTER TABLE ").append("rrep_txset_log").append(" DROP PRIMARY KEY");
			executeQuery(query.toString(), connection, true);
            
			// Add composite primary key
            query.setLength(0);
            query.append("ALTER TABLE ").append("rrep_txset_log").append(" ADD PRIMARY KEY(")
            		.append("shadow_row_id").append(",").append("table_id").append(")");
            executeQuery(query.toString(), connection, true);
        } catch (SQLException ex) {
        	logger.severe(ex.getMessage());
        }
    }

    /**
     * Replaces the key with rrep_sync_id alone. shadow_row_id must leave the key before MODIFY can
     * make it nullable, since Oracle keeps primary key columns NOT NULL, hence drop, modify, then
     * add. A failure stops the remaining steps and is only logged.
     */
    public static void upgradePubDBTxSetLogTableToV31(Connection connection)
    throws RepException {
        StringBuilder query = new StringBuilder();
        try{
        	// Drop Primary Key
	        query.append("ALTER TABLE ").append("rrep_txset_log").append(" DROP PRIMARY KEY");
    		executeQuery(query.toString(), connection, true);
        
        	// Make it null able
        	query.setLength(0);
        	query.append("ALTER TABLE ").append("rrep_txset_log").append(" MODIFY (")
        		.append("shadow_row_id").append(" ROWID NULL)");
        	executeQuery(query.toString(), connection, true);
            
            // Add sync_id as primary key
	        query.setLength(0);
	        query.append("ALTER TABLE ").append("rrep_txset_log")
	        	.append(" ADD PRIMARY KEY(").append("rrep_sync_id").append(")");
	        executeQuery(query.toString(), connection, true);
        }catch(SQLException ex){
        	logger.severe(ex.getMessage());
        }
    }

    /**
     * Migrates xdb_publication_subscriptions from the sub_name layout in one transaction: read
     * distinct (pub_id, sub_name, has_initial_snapshot) rows, delete all rows, alter the table,
     * reinsert. Deleting first lets sub_server_id and sub_id be added as NOT NULL without
     * defaults, which PostgreSQL rejects on a non-empty table. On a SQL or RepException the work
     * is rolled back and the original auto-commit mode restored.
     */
    private static void upgradePubSubAssociations(PublisherDAO pubDAO, Connection mgmtServerConn)
	throws RepException
	{
		Statement stmt = null;
		ResultSet rs = null;
		boolean oldAutoCommitMode = false;

		StringBuilder query=new StringBuilder();
		try {
			oldAutoCommitMode = mgmtServerConn.getAutoCommit();
			mgmtServerConn.setAutoCommit(false);
		// Get sub_name from publication_subscriptions table and store into an array
			query.append("SELECT DISTINCT pub_id, sub_name, has_initial_snapshot FROM ")
					.append("_edb_replicator_pub").append(".").append("xdb_publication_subscriptions");
			stmt = mgmtServerConn.createStatement();
			rs = stmt.executeQuery(query.toString());
			// The capacity starts at 30 associations and grows as needed.
			String arrPubSubAssociations[][] = new String[30][3];
			int pubSubAssociationsCount = 0;
			final int PUB_ID = 0,
			SUB_NAME = 1,
			HAS_INITIALSNAPSHOT = 2;
			while(rs.next()){
				if (pubSubAssociationsCount == arrPubSubAssociations.length) {
					// Capacity doubles when full, 30 to 60 to 120; Arrays.copyOf pads with nulls,
					// and each slot gets a fresh row on the next line before use.
					arrPubSubAssociations = Arrays.copyOf(arrPubSubAssociations, pubSubAssociationsCount * 2);
				}
				arrPubSubAssociations[pubSubAssociationsCount] = new String[3];
				arrPubSubAssociations[pubSubAssociationsCount][PUB_ID] = String.valueOf(rs.getInt(1));
				arrPubSubAssociations[pubSubAssociationsCount][SUB_NAME] = rs.getString(2);
				arrPubSubAssociations[pubSubAssociationsCount][HAS_INITIALSNAPSHOT] = rs.getString(3);
				pubSubAssociationsCount++;
			}
			rs.close();

		// clear existing rows, add new columns and redefine the primary key
			query.setLength(0);
			query.append("DELETE FROM ").append("_edb_replicator_pub").append(".").append("xdb_publication_subscriptions");
			stmt.executeUpdate(query.toString());

			query.setLength(0);
			// The key is dropped and re-added inside the same ALTER, so it moves to (pub_id,
			// sub_server_id, sub_id); table_id must become nullable because the reinserted rows do
			// not supply it.
			query.append("ALTER TABLE ").append("_edb_replicator_pub").append(".").append("xdb_publication_subscriptions")
				.append(" ADD COLUMN ").append("sub_server_id").append(" NUMERIC NOT NULL,")
				.append(" ADD COLUMN ").append("sub_id").append(" NUMERIC NOT NULL,")
				.append(" DROP CONSTRAINT erep_publication_subscriptions_pkey,")
				.append(" ALTER COLUMN ").append("sub_name").append(" DROP NOT NULL,")
				.append(" ALTER COLUMN ").append("table_id").append(" DROP NOT NULL,")
				.append(" ADD CONSTRAINT erep_publication_subscriptions_pkey PRIMARY KEY(")
					.append("pub_id").append(",").append("sub_server_id").append(",").append("sub_id").append(")");
			stmt.execute(query.toString());

		// insert data	
			if(pubSubAssociationsCount == 0) {
				query.setLength(0);
				query.append("ALTER TABLE ").append("_edb_replicator_pub").append(".").append("xdb_publication_subscriptions")
						.append(" DROP COLUMN ").append("sub_name").append(", ")
						.append(" DROP COLUMN ").append("table_id");
				stmt.execute(query.toString());
			} else {
				for(int i = 0; i<pubSubAssociationsCount; i++) {

					// The subscription server id is looked up by the old sub_name and written to
					// both sub_server_id and sub_id, so each migrated row starts with sub_id equal
					// to its server id; upgradeSubSrvrSubscriptions can later set sub_id per
					// sub_name.
					long subServerId = pubDAO.getSubServerId(mgmtServerConn, arrPubSubAssociations[i][SUB_NAME],
						0);
					// escape single quotes of the subscription name for the SQL literal
					String subName = arrPubSubAssociations[i][SUB_NAME] == null ? null
						: arrPubSubAssociations[i][SUB_NAME].replace("'", "''");
					query.setLength(0);
					query.append(" INSERT INTO ").append("_edb_replicator_pub").append(".").append("xdb_publication_subscriptions")
						.append(" (").append("pub_id").append(",").append("sub_server_id")
								.append(",").append("sub_id")
								.append(",").append("sub_name")
								.append(",").append("has_initial_snapshot")
								.append(" ) VALUES (").append(arrPubSubAssociations[i][PUB_ID])
								.append(",").append(subServerId).append(",").append(subServerId).append(",")				
								.append("'").append(subName).append("'")
					            .append(",'").append(arrPubSubAssociations[i][HAS_INITIALSNAPSHOT])
								.append("')");
					stmt.execute(query.toString());
				}
			}
			// The commit covers the delete, the ALTER and all reinserts together; PostgreSQL runs
			// DDL inside transactions, so a failed insert also undoes the ALTER.
			mgmtServerConn.commit();

		} catch(SQLException ex) {
			try {
				if (mgmtServerConn != null)
					mgmtServerConn.rollback();
			} catch (SQLException sqle) {
				logger.severe(sqle.getMessage());
			}
			throw new RepException(ex.getMessage());
		}
		catch(RepException re) {
			try {
				if (mgmtServerConn != null)
					mgmtServerConn.rollback();
			} catch (SQLException sqle) {
				logger.severe(sqle.getMessage());
			}
			throw re;
		}
		finally {

			if(mgmtServerConn != null)
				try {
					mgmtServerConn.setAutoCommit(oldAutoCommitMode);
				} catch (SQLException sqle) {
					logger.severe(sqle.getMessage());
				}
			RREPConnection.closeResultSet(rs);
			RREPConnection.closeStatement(stmt);
		}
	}

    /**
     * Re-points migrated subscriptions to the subscription server at subHost:subPort. arrSubsInfo
     * rows are {subId, subName}; matching rows are found by sub_name, the first sub_server_id seen
     * is kept and updated with host and port, a different server id met later is deleted, and each
     * row gets the kept server id plus its subId. Returns rows {pub_id, subId, serverId} in result
     * order. The change commits together or rolls back on SQLException.
     */
    public static String[][] upgradeSubSrvrSubscriptions(PublisherDAO pubDAO, Connection mgmtServerConn,
			String[][] arrSubsInfo, String subHost, int subPort) throws RepException {
		Statement stmt = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		boolean oldAutoCommitMode = false;
		StringBuilder query = new StringBuilder();
		String[][] arrPubSubsInfo = null;

		try {
			oldAutoCommitMode = mgmtServerConn.getAutoCommit();
			mgmtServerConn.setAutoCommit(false);

			// build a comma separated list of the quoted subscription names and a map
			// subName => subId
			String commaSepSubSrvrSubNames = "";
			Map<String, Integer> mapSubNameSubIds = new HashMap<String, Integer>();

			arrPubSubsInfo = new String[arrSubsInfo.length][3];

			for (int i = 0; i < arrSubsInfo.length; i++) {
				if (i > 0) {
					commaSepSubSrvrSubNames += ",";
				}

				// String.valueOf turns a null name into the text "null"; single quotes are
				// doubled, so sub'a appears as 'sub''a' in the IN list.
				commaSepSubSrvrSubNames += ("'" + String.valueOf(arrSubsInfo[i][1]).replace("'", "''") + "'");

				mapSubNameSubIds.put(arrSubsInfo[i][1], Integer.valueOf(arrSubsInfo[i][0]));
			}

			query.append("SELECT pub_id, sub_server_id, sub_id, sub_name FROM ").append("_edb_replicator_pub").append(".")
					.append("xdb_publication_subscriptions").append(" WHERE sub_name IN(")
					.append(commaSepSubSrvrSubNames).append(")");
			stmt = mgmtServerConn.createStatement();

			rs = stmt.executeQuery(query.toString());

			query.setLength(0);
			query.append("UPDATE ").append("_edb_replicator_pub").append(".")
					.append("xdb_publication_subscriptions").append(" SET ").append("sub_server_id").append("=?,")
					.append("sub_id").append("=? ").append(" WHERE sub_name=?");

			ps = mgmtServerConn.prepareStatement(query.toString());

			int subServerId = 0;
			int i = 0;
			while (rs.next()) {
				// the first sub server found is kept and updated with the given host/port
				if (subServerId == 0) {
					subServerId = rs.getInt("sub_server_id");
					PublisherDAO.updateSubServer(mgmtServerConn, subServerId, subHost, subPort);
				} else if (rs.getInt("sub_server_id") != subServerId) {
					// any other sub server is no longer required
					PublisherDAO.deleteSubServer(mgmtServerConn, rs.getInt("sub_server_id"));
				}

				ps.setInt(1, subServerId);
				ps.setInt(2, mapSubNameSubIds.get(rs.getString("sub_name")));
				ps.setString(3, rs.getString("sub_name"));
				ps.executeUpdate();

				arrPubSubsInfo[i][0] = String.valueOf(rs.getInt("pub_id"));
				arrPubSubsInfo[i][1] = String.valueOf(mapSubNameSubIds.get(rs.getString("sub_name")));
				arrPubSubsInfo[i][2] = String.valueOf(subServerId); // the sub server which is now being pointed
																	// with this subscription

				i++;
			}

			rs.close();

			mgmtServerConn.commit();

		} catch (SQLException ex) {
			try {
				if (mgmtServerConn != null) {
					mgmtServerConn.rollback();
				}
			} catch (SQLException sqle) {
				logger.severe(sqle.getMessage());
			}

			throw new RepException(ex.getMessage());
		} finally {
			if (mgmtServerConn != null) {
				try {
					mgmtServerConn.setAutoCommit(oldAutoCommitMode);
				} catch (SQLException sqle) {
					logger.severe(sqle.getMessage());
				}
			}

			RREPConnection.closeResultSet(rs);
			RREPConnection.closeStatement(stmt);
			RREPConnection.closeStatement(ps);
		}

		return arrPubSubsInfo;
	}

	/**
	 * Utility function to check whether or not publisher control schema exist
	 * 
	 * @param ctrlDBConn,
	 *            Control DB connection object
	 * @param licenseVerificationFlag,
	 *            flag to check license
	 * @return boolean, whether or not control schema exist
	 * @throws RepException
	 */
    static boolean isMgmtSvrPubControlSchemaExist(Connection ctrlDBConn, boolean licenseVerificationFlag)
			throws RepException {
		// Reports whether the publisher control schema is present and, with
		// licenseVerificationFlag, writable. A null ctrlDBConn makes it open a control database
		// connection and close it in finally; a passed connection is left open. PostgreSQL-family
		// and SQL Server check information_schema.schemata, while other types reach true without a
		// catalog check. The flag inserts a test publication with pub_id 0 and deletes it again,
		// so a missing table or privilege surfaces as RepException.
		logger.log(Level.CONFIG, "START: PublisherUtil.isMgmtSvrPubControlSchemaExist");
		Connection conn = ctrlDBConn;
		ResultSet rs = null;
		Statement stmt = null;

		try {
			if (ctrlDBConn == null) {
				conn = ConnectionManager.getInstance().getControlDBConnection().getConnection();
			}

			stmt = conn.createStatement();
			DATABASE_TYPE dbType = ConnectionManager.getInstance().getCtrlDBType();

			if (dbType.isPGFamily() || dbType == DATABASE_TYPE.SQLSERVER) {
				String query = "SELECT schema_name FROM information_schema.schemata WHERE schema_name = '_edb_replicator_pub'";
				rs = stmt.executeQuery(query.toString());

				if (!rs.next()) {
					return false;
				}
			} 

			String mgmtSchema = dbType.getPubDBCtrlSchemaQualifier();

			StringBuilder query2 = new StringBuilder();

			if (licenseVerificationFlag) {
				query2.setLength(0);
				query2.append("INSERT INTO ").append(mgmtSchema).append("xdb_publications").append(" VALUES(0,")
						.append("'test1','t',0)");

				if (stmt.executeUpdate(query2.toString()) > 0) {
					query2.setLength(0);
					query2.append("DELETE FROM ").append(mgmtSchema).append("xdb_publications")
							.append(" WHERE pub_id=0");
					stmt.executeUpdate(query2.toString());
				}
			}

			logger.log(Level.CONFIG, "END: PublisherUtil.isMgmtSvrPubControlSchemaExist");
			return true;
		} catch (SQLException sqle) {
			throw new RepException(sqle);
		} finally {
			RREPConnection.closeResultSet(rs);
			RREPConnection.closeStatement(stmt);

			if (ctrlDBConn == null) {
				RREPConnection.closeConnection(conn);
			}
		}
	}

	/**
	 * Drops the publisher control schema and, if requested, the scheduler schema.
	 * 
	 * @param con
	 * @param dropSchedulerSchema
	 */
    static void dropPublisherSystemTablesInMgmtDB(Connection con, boolean dropSchedulerSchema) {

		// Drops the publisher control schema with CASCADE, removing its tables, functions and
		// triggers. The scheduler schema drop has no IF EXISTS, so when that schema is absent the
		// error is logged at SEVERE and swallowed like any other. Nothing is thrown.
		Statement stmt = null;

		try {
			stmt = con.createStatement();

			// drop _edb_replicator_pub schema of publisher cluster
			stmt.executeUpdate("DROP SCHEMA IF EXISTS _edb_replicator_pub CASCADE");

			if(dropSchedulerSchema) {
				stmt.executeUpdate("DROP SCHEMA _edb_scheduler CASCADE");
			}
		} catch (SQLException ex) {
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		} finally {
			RREPConnection.closeStatement(stmt);
		}
	}

	/**
	 * Executes the passed query using given connection object
	 * 
	 * @param query
	 * @param connection
	 * @param logStackTrace
	 * @exception SQLException
	 */
    public static void executeQuery(String query, Connection connection, boolean logStackTrace) throws SQLException {
		// The path through which most DDL here runs: a new Statement per call, closed in finally,
		// and execute rather than executeQuery so both queries and DDL work. With logStackTrace
		// the failure is logged at SEVERE with its stack before being rethrown unchanged, so
		// callers that also log record it twice.
		logger.log(Level.CONFIG, "START: PublisherUtil.executeQuery");

		Statement stmt = null;

		try {
			logger.log(Level.FINE, "[executeQuery] query: {0}", query);

			stmt = connection.createStatement();
			stmt.execute(query);
		} catch (SQLException ex) {
			if (logStackTrace) {
				logger.log(Level.SEVERE, ex.getMessage(), ex);
			}
			throw ex;
		} finally {
			RREPConnection.closeStatement(stmt);
		}

		logger.log(Level.CONFIG, "END: PublisherUtil.executeQuery");
	}

	/**
	 * Reads the value of the given GUC using SHOW.
	 * 
	 * @param connection
	 * @param gucName
	 * @return the value, or null if no row is returned
	 * @throws SQLException
	 */
    @Deprecated
	public static String readGUC(Connection connection, String gucName) throws SQLException {
		// gucName goes into the SHOW text as is, so it must be a plain parameter name; the value
		// is the first column of the single row SHOW returns.
		try (Statement stmt = connection.createStatement();
				ResultSet rs = stmt.executeQuery("SHOW " + gucName + ";");) {
			if (rs.next()) {
				return rs.getString(1);
			}
		}

		return null;
	}

	/**
	 * Determines whether there are any records pending in the shadow table of
	 * given <code>dbConn</code>.
	 * 
	 * @param dbConn          database connection
	 * @param pubId
	 * @param shadowTableName name of the shadow table
	 * @return true if any data to sync are pending, false otherwise.
	 * @throws SQLException if DB operation fails.
	 */
    public static boolean hasShadowTablePendingTxns(Connection dbConn, long pubId, long tableId, String schemaName,
			String shadowTableName, REPLICATION_GROUP repGroup) throws SQLException {

		// Counts shadow rows whose rrep_sync_id is not recorded in the txset log under a committed
		// ('C') transaction set of this publication and table; any such row means data still to
		// sync. MMR uses rrep_mmr_txset, others rrep_txset. A non-empty schemaName qualifies all
		// three tables; otherwise they resolve through the current schema. Shadow sync ids 1, 2, 3
		// with 1 and 2 logged under a committed set give count 1, so true.
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		String txSetTableName = "";
		String txSetLogTableName = "rrep_txset_log";
		boolean isMMR = (repGroup == REPLICATION_GROUP.MMR) ? true : false;

		if (isMMR)
			txSetTableName = "rrep_mmr_txset";
		else
			txSetTableName = "rrep_txset";

		if (!(schemaName == null || schemaName.equals(""))) {
			txSetTableName = schemaName + "." + txSetTableName;
			txSetLogTableName = schemaName + "." + txSetLogTableName;
			shadowTableName = schemaName + "." + shadowTableName;
		}

		StringBuilder query = new StringBuilder();

		query.append("SELECT COUNT(rrep_sync_id)").append(" FROM ").append(shadowTableName).append(" a")
				.append(" WHERE NOT EXISTS (").append("SELECT rrep_sync_id").append(" FROM ").append(txSetLogTableName)
				.append(" b, ").append(txSetTableName).append(" c").append(" WHERE pub_id = ?")
				.append(" AND status='C'").append(" AND b.tx_set_id=c.set_id")
				.append(" AND table_id = ?").append(" AND b.rrep_sync_id=a.rrep_sync_id").append(")");
		try {
			pstmt = dbConn.prepareStatement(query.toString());

			pstmt.setLong(1, pubId);
			pstmt.setLong(2, tableId);

			rs = pstmt.executeQuery();
			if (!rs.next()) {
				return false;
			} else {
				return rs.getInt(1) > 0;
			}
		} finally {
			RREPConnection.closeResultSet(rs);
			RREPConnection.closeStatement(pstmt);
		}
	}

    /**
     * Dispatches on source type. An Oracle source replaces srcSchema with the source user
     * upper-cased, so the schema argument is not used there. A SQL Server source gets safeMode
     * false; any other source takes the PostgreSQL path with safeMode, walMode and
     * addTableInPublicationContext all false, so callers needing WAL mode or the add-table context
     * must call constructMTKCmdLineArgsPG directly.
     */
    public static String[] constructMTKCmdLineArgs(DATABASE_TYPE srcDBType, DATABASE_TYPE targetDBType,
			String srcDBUser, String targetDBUser, String mtkVerboseOption, String propFilePath,
			String commaSepSourceTable, String srcSchema, String targetSchema, String mtkStatsFileName, String[] mtkOpt,
			String propColFilterFilePath, boolean isFlagReplaceNullChar, String nullReplacementChar,
			boolean flagEscapeTabDelimiter, MIGRATION_TYPE migrationType, REPLICATION_GROUP repGroup,
			boolean ctrlSchemaContext, boolean srcDBEDBRedwoodMode, boolean targetDBEDBRedwoodMode, String customColumnMapStr) {

		if (srcDBType == DATABASE_TYPE.ORACLE) { // oracle source
			
			srcSchema = srcDBUser.toUpperCase();
			return constructMTKCmdLineArgsOra(srcDBType, targetDBType, mtkVerboseOption, propFilePath,
					commaSepSourceTable, srcSchema, targetSchema, mtkStatsFileName, mtkOpt, propColFilterFilePath,
					isFlagReplaceNullChar, nullReplacementChar, flagEscapeTabDelimiter, migrationType, repGroup,
					ctrlSchemaContext, srcDBEDBRedwoodMode, targetDBEDBRedwoodMode, customColumnMapStr);

		} else if (srcDBType == DATABASE_TYPE.SQLSERVER) { // sql server source
			
			return constructMTKCmdLineArgsSQL(srcDBType, targetDBType, mtkVerboseOption, propFilePath,
					commaSepSourceTable, srcSchema, mtkStatsFileName, mtkOpt, propColFilterFilePath,
					isFlagReplaceNullChar, nullReplacementChar, flagEscapeTabDelimiter, migrationType, repGroup,
					false, ctrlSchemaContext, srcDBEDBRedwoodMode, targetDBEDBRedwoodMode, customColumnMapStr);
		}

		// source database is postgres / edb

		boolean safeMode = false;
		return constructMTKCmdLineArgsPG(srcDBType, targetDBType, targetDBUser, mtkVerboseOption, propFilePath,
				commaSepSourceTable, srcSchema, mtkStatsFileName, mtkOpt, propColFilterFilePath, isFlagReplaceNullChar,
				nullReplacementChar, flagEscapeTabDelimiter, migrationType, repGroup, safeMode, false, false,
				ctrlSchemaContext, srcDBEDBRedwoodMode, targetDBEDBRedwoodMode, customColumnMapStr);
	}

    /**
     * Builds the argument array in three parts: options from ServerConf and flags, a block
     * specific to DATA or SCHEMA migration, and a fixed tail ending with -tables followed by the
     * table list and srcSchema as the last two values. Unset properties add nothing.
     */
    public static String[] constructMTKCmdLineArgsPG(DATABASE_TYPE srcDBType, DATABASE_TYPE targetDBType,
			String targetDBUser, String mtkVerboseOption, String propFilePath, String commaSepSourceTable,
			String srcSchema, String mtkStatsFileName, String[] mtkOpt, String propColFilterFilePath,
			boolean isFlagReplaceNullChar, String nullReplacementChar, boolean flagEscapeTabDelimiter,
			MIGRATION_TYPE migrationType, REPLICATION_GROUP repGroup, boolean safeMode, boolean walMode,
			boolean addTableInPublicationContext, boolean ctrlSchemaContext, boolean srcDBEDBRedwoodMode,
			boolean targetDBEDBRedwoodMode, String customColumnMapStr) {

		boolean skipAnalyze = Boolean.parseBoolean(ServerConf.getProperty(ServerConfProperty.SKIP_ANALYZE));
		StringBuilder targetSchema = new StringBuilder();

		// The target schema list mirrors the comma-separated source list item for item: an Oracle
		// target repeats the upper-cased target user, so "hr,sales" with user rep gives "REP,REP";
		// a SQL Server target keeps each name and appends RESTRICTED_SCHEMA_SUFIX to names in
		// restrictedSchemas; other targets keep the names.
		String[] arrSrcSchema = srcSchema.split(",");

		for (String srcSchemaName : arrSrcSchema) {

			if (!targetSchema.toString().isEmpty()) {

				targetSchema.append(",");
			}

			if (targetDBType == DATABASE_TYPE.ORACLE) {

				targetSchema.append(targetDBUser.toUpperCase());

			} else if (targetDBType == DATABASE_TYPE.SQLSERVER) {

				targetSchema.append(srcSchemaName);

				if (RepConstants.restrictedSchemas.contains(srcSchemaName)) {
					targetSchema.append(RepConstants.RESTRICTED_SCHEMA_SUFIX);
				}
			} else {
				targetSchema.append(srcSchemaName);
			}
		}

		ArrayList<String> cla = new ArrayList<String>();

		// Log file size and count options are added only when the lookup returns a non-null value.
		String mtkLogFileSize = ServerConf
				.getPositiveIntPropertyStringValue(ServerConfProperty.MTK_LOGGING_FILE_SIZE);

		if (mtkLogFileSize != null) {
			cla.add("-logFileSize");
			cla.add(mtkLogFileSize);
		}

		String mtkLogFileCount = ServerConf
				.getPositiveIntPropertyStringValue(ServerConfProperty.MTK_LOGGING_FILE_COUNT);

		if (mtkLogFileCount != null) {
			cla.add("-logFileCount");
			cla.add(mtkLogFileCount);
		}

		if (ctrlSchemaContext) {
			cla.add("-xdbCtrlSchemaContext");
		}

		if (migrationType == MIGRATION_TYPE.DATA) {

			if (propFilePath != null) {
				cla.add("-filterProp");
				cla.add(propFilePath);
			}

			if (targetDBType != DATABASE_TYPE.SQLSERVER && targetDBType != DATABASE_TYPE.ORACLE) {
				boolean fastCopyFlag = Boolean
						.parseBoolean(ServerConf.getProperty(ServerConfProperty.USE_FAST_COPY));
				if (fastCopyFlag) {
					cla.add("-fastCopy");
				}
			}

			if (safeMode) {
				cla.add("-safeMode");
			}

			// an explicit setting wins; otherwise MMR uses the serializable level
			String snapshotTxLevelSerializable = ServerConf
					.getProperty(ServerConfProperty.SNAPSHOT_TX_LEVEL_SERIALIZABLE);

			// A value of "false" suppresses the flag even for MMR, since any non-null setting
			// bypasses the MMR default; an unset property with SMR adds nothing.
			if (snapshotTxLevelSerializable != null) {
				if (snapshotTxLevelSerializable.equalsIgnoreCase("true")) {
					cla.add("-oraTxLevelSerializable");
				}
			}
			else {
				if (repGroup == REPLICATION_GROUP.MMR) {
					cla.add("-oraTxLevelSerializable");
				}
			}

			// -columnsFilterProp option
			if (propColFilterFilePath != null) {
				cla.add("-columnsFilterProp");
				cla.add(propColFilterFilePath);
			}

			if (targetDBType != DATABASE_TYPE.SQLSERVER) {

				String mtkCopyDelimiter = ServerConf.getProperty(ServerConfProperty.MTK_COPY_DELIMITER);
				boolean fastCopyFlag = false;

				if (mtkCopyDelimiter != null && mtkCopyDelimiter.length() > 0) {
					cla.add("-copyDelimiter");
					cla.add(mtkCopyDelimiter);

					// if copyDelimiter is provided, then we consider that fastCopy value also
					fastCopyFlag = Boolean.parseBoolean(ServerConf.getProperty(ServerConfProperty.USE_FAST_COPY));
				}

				boolean enableConstBeforeDataLoad = Boolean
						.parseBoolean(ServerConf.getProperty(ServerConfProperty.ENABLE_CONSTRAINTS_BEFORE_DATALOAD));

				if (enableConstBeforeDataLoad) {
					cla.add("-enableConstBeforeDataLoad");
				}

				if (targetDBType != DATABASE_TYPE.ORACLE) {
					if (fastCopyFlag) {
						cla.add("-fastCopy");
					}
				}
			}

			String cpBatchSize = ServerConf.getProperty(ServerConfProperty.CP_BATCH_SIZE);

			if (cpBatchSize != null) {
				cla.add("-cpBatchSize");
				cla.add(cpBatchSize.trim());
			}

			String fetchSize = ServerConf.getProperty(ServerConfProperty.FETCH_SIZE);

			if (fetchSize != null) {
				cla.add("-fetchSize");
				cla.add(fetchSize.trim());
			}

			String batchSize = ServerConf.getProperty(ServerConfProperty.BATCH_SIZE);
			if (batchSize != null) {
				cla.add("-batchSize");
				cla.add(batchSize.trim());
			}

			String lobBatchSize = ServerConf
					.getPositiveIntPropertyStringValue(ServerConfProperty.LOB_BATCH_SIZE);
			if (lobBatchSize != null) {
				cla.add("-lobBatchSize");
				cla.add(lobBatchSize.trim());
			}

			// nullReplacementChar must be non-null whenever isFlagReplaceNullChar is true, since
			// isEmpty is called on it; an empty value adds no -replaceNullChar option.
			if (isFlagReplaceNullChar && !nullReplacementChar.isEmpty()) {
				cla.add("-replaceNullChar");
				cla.add(nullReplacementChar);
			}

			if (propFilePath != null) {
				cla.add("-filterProp");
				cla.add(propFilePath);
			}

			cla.add("-dataOnly");
			cla.add("-truncLoad");
			cla.add("-escapeTabDelimiter");
			// -escapeTabDelimiter takes the flag as the text true or false.
			cla.add(String.valueOf(flagEscapeTabDelimiter));

			boolean recreateConst = Boolean
					.parseBoolean(ServerConf.getProperty(ServerConfProperty.RECREATE_CONSTRAINTS));
			if (recreateConst) {
				cla.add("-recreateConst");
			}

			// run analyze only for pg/edb targets, not for SQLServer and Oracle
			if (!skipAnalyze) {

				if (targetDBType != DATABASE_TYPE.ORACLE && targetDBType != DATABASE_TYPE.SQLSERVER) {

					cla.add("-analyze");
				}
			}

			// running in which publisher support group...SMR/MMR
			cla.add("-replicationMode");
			// Any group other than SMR, null included, is passed as the MMR character.
			if (repGroup == REPLICATION_GROUP.SMR) {
				cla.add(RepConstants.REPLICATION_GROUP.SMR.getChar());
			} else {
				cla.add(RepConstants.REPLICATION_GROUP.MMR.getChar());
			}

			// Retry options are appended in DATA mode only; SCHEMA copies get none.
			setSnapshotConnRetryOptions(cla);

			// logging table mode (W/T)(WAL/Trigger)
			cla.add("-xdbLogMode");
			cla.add(walMode ? "W" : "T");

			if (addTableInPublicationContext) {
				cla.add("-xdbAddTableContext");
			}
		} else if (migrationType == MIGRATION_TYPE.SCHEMA) {

			cla.add("-schemaOnly");

			if (targetDBType != DATABASE_TYPE.SQLSERVER && targetDBType != DATABASE_TYPE.ORACLE) {
				cla.add("-allDomains");
			}

			// object types are migrated only from a Redwood-mode EDB source to an Oracle target
			if (srcDBType == DATABASE_TYPE.ENTERPRISEDB && srcDBEDBRedwoodMode
					&& targetDBType == DATABASE_TYPE.ORACLE) {
				cla.add("-objecttypes");
			}

			cla.add("-constraints");
			cla.add("-indexes");

			// for MMR also migrate triggers
			if (repGroup == REPLICATION_GROUP.MMR) {
				cla.add("-triggers");

				boolean skipCheckConst = Boolean
						.parseBoolean(ServerConf.getProperty(ServerConfProperty.SKIP_CHECK_CONSTRAINTS));
				if (skipCheckConst) {
					cla.add("-skipCKConst");
				}

				// not applied if target db is Oracle or SQLSERVER
				boolean skipTablePrivileges = Boolean
						.parseBoolean(ServerConf.getProperty(ServerConfProperty.PUBLISHER_SKIP_TABLE_PRIVILEGES));
				// Table privileges are copied for MMR to targets other than Oracle and SQL Server
				// unless PUBLISHER_SKIP_TABLE_PRIVILEGES is true.
				if (!skipTablePrivileges && targetDBType != DATABASE_TYPE.ORACLE
						&& targetDBType != DATABASE_TYPE.SQLSERVER) {
					cla.add("-privileges");
				}
			} else {
				// SMR schema copies get -skipFKConst instead of the MMR trigger, check-constraint
				// and privilege options.
				cla.add("-skipFKConst");
			}
		}

		// Caller-supplied mtkOpt entries are appended unchanged after the generated options and
		// before the fixed tail.
		if (mtkOpt != null) {
			cla.addAll(Arrays.asList(mtkOpt));
		}

		if (!skipAnalyze) {
			
			if (targetDBType != DATABASE_TYPE.ORACLE && targetDBType != DATABASE_TYPE.SQLSERVER) {

				cla.add("-analyze");
			}
		}

		// Using default path to set log path for MTK
		if (System.getProperty("os.name").toLowerCase().contains("windows")) {
			cla.add("-logDir");
			cla.add(RepConstants.LOG_PATH_FOR_WINDOWS);
		} else {
			cla.add("-logDir");
			cla.add("/var/log/edb/xdb");
		}

		if (propColFilterFilePath != null) {
			cla.add("-columnsFilterProp");
			cla.add(propColFilterFilePath);
		}

		cla.add("-sourceDBType");
		cla.add(srcDBType.toString());
		cla.add("-targetDBType");
		cla.add(targetDBType.toString());
		cla.add("-targetSchema");
		cla.add(targetSchema.toString());

		cla.add("-verbose");
		cla.add(mtkVerboseOption);
		cla.add("-genStats");
		cla.add("-statsFile");
		cla.add(mtkStatsFileName);
		cla.add("-exitOnError");
		cla.add("-importViewAsTable");

		// A blank mapping string adds no -customColTypeMapping option.
		if (customColumnMapStr != null && customColumnMapStr.trim().length() > 0) {
			cla.add("-customColTypeMapping");
			cla.add(customColumnMapStr);
		}

		cla.add("-escapeTabDelimiter");
		cla.add(String.valueOf(flagEscapeTabDelimiter));

		cla.add("-tables");

		// These two values are positional: the comma-separated table list, then the source schema
		// list.
		cla.add(commaSepSourceTable);
		cla.add(srcSchema);

		logger.config("MTK command line arguments: " + cla);
		return cla.toArray(new String[cla.size()]);
	}

    /**
     * Oracle-source variant. DATA copies add -fastCopy only when USE_FAST_COPY is true and
     * COPY_VIA_DBLINK_ORA is not, add -copyViaDBLinkOra when that property is true, and add
     * serializable snapshots only on an explicit "true", with no MMR default. A non-null
     * targetSchema adds -targetSchema and also -safeMode. -importPartitionAsTable follows
     * IMPORT_PARTTION_AS_TABLE.
     */
    public static String[] constructMTKCmdLineArgsOra(RepConstants.DATABASE_TYPE srcDBType, RepConstants.DATABASE_TYPE targetDBType,
                                                      String mtkVerboseOption, String propFilePath, String commaSepSourceTable,
                                                      String srcSchema, String targetSchema, String mtkStatsFileName, String mtkOpt[],
                                                      String propColFilterFilePath, boolean isFlagReplaceNullChar, String nullReplacementChar,
                                                      boolean flagEscapeTabDelimiter, RepConstants.MIGRATION_TYPE migrationType, RepConstants.REPLICATION_GROUP repGroup,
                                                      boolean ctrlSchemaContext, boolean srcDBEDBRedwoodMode, boolean targetDBEDBRedwoodMode,
                                                      String customColumnMapStr) {
        ArrayList<String> cla = new ArrayList<String>();
        String mtkLogFileSize = ServerConf.getPositiveIntPropertyStringValue(ServerConfProperty.MTK_LOGGING_FILE_SIZE);

        if (mtkLogFileSize != null) {
            cla.add("-logFileSize");
            cla.add(mtkLogFileSize);
        }

        String mtkLogFileCount = ServerConf.getPositiveIntPropertyStringValue(ServerConfProperty.MTK_LOGGING_FILE_COUNT);
        if (mtkLogFileCount != null) {
            cla.add("-logFileCount");
            cla.add(mtkLogFileCount);
        }

        if (ctrlSchemaContext) {
            cla.add("-xdbCtrlSchemaContext");
        }

        if (migrationType == RepConstants.MIGRATION_TYPE.DATA) {
            boolean fastCopyFlag = Boolean.parseBoolean(ServerConf.getProperty(ServerConfProperty.USE_FAST_COPY));
            boolean copyViaDBLinkOra = Boolean.parseBoolean(ServerConf.getProperty(ServerConfProperty.COPY_VIA_DBLINK_ORA));

            if (fastCopyFlag && !copyViaDBLinkOra)
                cla.add("-fastCopy");

            String snapshotTxLevelSerializable = ServerConf.getProperty(ServerConfProperty.SNAPSHOT_TX_LEVEL_SERIALIZABLE);
            if ((snapshotTxLevelSerializable != null) && (snapshotTxLevelSerializable.equalsIgnoreCase("true"))) {
                cla.add("-oraTxLevelSerializable");
            }

            String mtkCopyDelimiter = ServerConf.getProperty(ServerConfProperty.MTK_COPY_DELIMITER);
            if (mtkCopyDelimiter != null && mtkCopyDelimiter.length() > 0) {
                cla.add("-copyDelimiter");
                cla.add(mtkCopyDelimiter);
            }

            boolean enableConstBeforeDataLoad = Boolean.parseBoolean(ServerConf.getProperty(ServerConfProperty.ENABLE_CONSTRAINTS_BEFORE_DATALOAD));
            if (enableConstBeforeDataLoad)
                cla.add("-enableConstBeforeDataLoad");


            String cpBatchSize = ServerConf.getProperty(ServerConfProperty.CP_BATCH_SIZE);
            if (cpBatchSize != null) {
                cla.add("-cpBatchSize");
                cla.add(cpBatchSize);
            }

            String fetchSize = ServerConf.getProperty(ServerConfProperty.FETCH_SIZE);
            if (fetchSize != null) {
                cla.add("-fetchSize");
                cla.add(fetchSize);
            }

            String batchSize = ServerConf.getProperty(ServerConfProperty.BATCH_SIZE);
            if (batchSize != null) {
                cla.add("-batchSize");
                cla.add(batchSize.trim());
            }

            String lobBatchSize = ServerConf.getPositiveIntPropertyStringValue(ServerConfProperty.LOB_BATCH_SIZE);
            if (lobBatchSize != null) {
                cla.add("-lobBatchSize");
                cla.add(lobBatchSize.trim());
            }

            if (copyViaDBLinkOra)
                cla.add("-copyViaDBLinkOra");

            if (isFlagReplaceNullChar && !nullReplacementChar.isEmpty()) {
                cla.add("-replaceNullChar");
                cla.add(nullReplacementChar);
            }

            cla.add("-dataOnly");

            cla.add("-truncLoad");

            cla.add("-escapeTabDelimiter");
            cla.add(String.valueOf(flagEscapeTabDelimiter));

            boolean recreateConst = Boolean.parseBoolean(ServerConf.getProperty(ServerConfProperty.RECREATE_CONSTRAINTS));
            if (recreateConst)
                cla.add("-recreateConst");

            if (propFilePath != null) {
                cla.add("-filterProp");
                cla.add(propFilePath);
            }

            boolean skipAnalyze = Boolean.parseBoolean(ServerConf.getProperty(ServerConfProperty.SKIP_ANALYZE));
            if (!skipAnalyze)
                cla.add("-analyze");

            cla.add("-replicationMode");
            if (repGroup == RepConstants.REPLICATION_GROUP.SMR)
                cla.add(RepConstants.REPLICATION_GROUP.SMR.getChar());
            else // MMR only
                cla.add(RepConstants.REPLICATION_GROUP.MMR.getChar());

            setSnapshotConnRetryOptions(cla);
        } else if (migrationType == RepConstants.MIGRATION_TYPE.SCHEMA) {
            cla.add("-schemaOnly");

            // Object types are added only for an ENTERPRISEDB target with targetDBEDBRedwoodMode
            // set.
            if (targetDBType == RepConstants.DATABASE_TYPE.ENTERPRISEDB && targetDBEDBRedwoodMode)
                cla.add("-objecttypes");

            cla.add("-constraints");
            if (repGroup == RepConstants.REPLICATION_GROUP.MMR) {
                boolean skipCheckConst = Boolean.parseBoolean(ServerConf.getProperty(ServerConfProperty.SKIP_CHECK_CONSTRAINTS));
                if (skipCheckConst)
                    cla.add("-skipCKConst");
            }

            if (repGroup == RepConstants.REPLICATION_GROUP.SMR) {
                // SMR mode
                cla.add("-skipFKConst");
            }
            cla.add("-indexes");
        }

        if (mtkOpt != null) {
            cla.addAll(Arrays.asList(mtkOpt));
        }

        String osname = System.getProperty("os.name");
        if (osname.toLowerCase().contains("windows")) {
            cla.add("-logDir");
            cla.add(RepConstants.LOG_PATH_FOR_WINDOWS);
        } else {
            cla.add("-logDir");
            cla.add("/var/log/edb/xdb");
        }

        if (propColFilterFilePath != null) {
            cla.add("-columnsFilterProp");
            cla.add(propColFilterFilePath);
        }

        boolean importPartitionAsTable = Boolean.parseBoolean(ServerConf.getProperty(ServerConfProperty.IMPORT_PARTTION_AS_TABLE));
        if (importPartitionAsTable) {
            cla.add("-importPartitionAsTable");
        }

        cla.add("-sourceDBType");
        cla.add(srcDBType.toString());

        cla.add("-targetDBType");
        cla.add(targetDBType.toString());

        if (targetSchema != null) {
            cla.add("-targetSchema");
            cla.add(targetSchema);
            cla.add("-safeMode");
        }


        cla.add("-verbose");
        cla.add(mtkVerboseOption);
        cla.add("-genStats");
        cla.add("-statsFile");
        cla.add(mtkStatsFileName);
        cla.add("-exitOnError");


        cla.add("-importViewAsTable");

        // Here the trimmed mapping string needs more than one character, so a single character
        // adds nothing.
        if (customColumnMapStr != null && customColumnMapStr.trim().length() > 1) {
            cla.add("-customColTypeMapping");
            cla.add(customColumnMapStr);
        }

        cla.add("-tables");
        cla.add(commaSepSourceTable);
        cla.add(srcSchema);

        String mtkCmdLineArg[] = cla.toArray(new String[cla.size()]);

        return mtkCmdLineArg;
    }

    /**
     * SQL Server-source variant. Target schemas mirror the source list with
     * RESTRICTED_SCHEMA_SUFIX on restricted names, so "s1,hr" with s1 restricted becomes s1 plus
     * the suffix, then hr. In DATA mode safeMode replaces the fast-copy decision with -safeMode;
     * SCHEMA mode always passes -skipFKConst. There are no fetch-size or cp batch options here.
     */
    public static String[] constructMTKCmdLineArgsSQL(RepConstants.DATABASE_TYPE srcDBType, RepConstants.DATABASE_TYPE targetDBType,
                                                      String mtkVerboseOption, String propFilePath, String commaSepSourceTable, String srcSchema,
                                                      String mtkStatsFileName, String mtkOpt[], String propColFilterFilePath,
                                                      boolean isFlagReplaceNullChar, String nullReplacementChar,
                                                      boolean flagEscapeTabDelimiter, RepConstants.MIGRATION_TYPE migrationType, RepConstants.REPLICATION_GROUP repGroup,
                                                      boolean safeMode, boolean ctrlSchemaContext,
                                                      boolean srcDBEDBRedwoodMode, boolean targetDBEDBRedwoodMode,
                                                      String customColumnMapStr) {
        StringBuilder targetSchema = new StringBuilder();
        String[] arrSrcSchema = srcSchema.split(",");
        for (String srcSchemaName : arrSrcSchema) {
            if (!targetSchema.toString().isEmpty()) {
                targetSchema.append(",");
            }
            targetSchema.append(srcSchemaName);

            if (RepConstants.restrictedSchemas.contains(srcSchemaName)) {
                targetSchema.append(RepConstants.RESTRICTED_SCHEMA_SUFIX);
            }
        }

        ArrayList<String> cla = new ArrayList<String>();

        String mtkLogFileSize = ServerConf.getPositiveIntPropertyStringValue(ServerConfProperty.MTK_LOGGING_FILE_SIZE);

        if (mtkLogFileSize != null) {
            cla.add("-logFileSize");
            cla.add(mtkLogFileSize);
        }

        String mtkLogFileCount = ServerConf.getPositiveIntPropertyStringValue(ServerConfProperty.MTK_LOGGING_FILE_COUNT);
        if (mtkLogFileCount != null) {
            cla.add("-logFileCount");
            cla.add(mtkLogFileCount);
        }

        if (ctrlSchemaContext) {
            cla.add("-xdbCtrlSchemaContext");
        }

        if (migrationType == RepConstants.MIGRATION_TYPE.DATA) {

            if (!safeMode) {
                boolean fastCopyFlag = Boolean.parseBoolean(ServerConf.getProperty(ServerConfProperty.USE_FAST_COPY));
                boolean copyViaDBLinkOra = Boolean.parseBoolean(ServerConf.getProperty(ServerConfProperty.COPY_VIA_DBLINK_ORA));

                if (fastCopyFlag && !copyViaDBLinkOra)
                    cla.add("-fastCopy");
            } else {
                cla.add("-safeMode");
            }

            String snapshotTxLevelSerializable = ServerConf.getProperty(ServerConfProperty.SNAPSHOT_TX_LEVEL_SERIALIZABLE);
            if ((snapshotTxLevelSerializable != null) && (snapshotTxLevelSerializable.equalsIgnoreCase("true"))) {
                cla.add("-oraTxLevelSerializable");
            }

            String mtkCopyDelimiter = ServerConf.getProperty(ServerConfProperty.MTK_COPY_DELIMITER);
            if (mtkCopyDelimiter != null && mtkCopyDelimiter.length() > 0) {
                cla.add("-copyDelimiter");
                cla.add(mtkCopyDelimiter);
            }

            if (isFlagReplaceNullChar && !nullReplacementChar.isEmpty()) {
                cla.add("-replaceNullChar");
                cla.add(nullReplacementChar);
            }

            String lobBatchSize = ServerConf.getPositiveIntPropertyStringValue(ServerConfProperty.LOB_BATCH_SIZE);
            if (lobBatchSize != null) {
                cla.add("-lobBatchSize");
                cla.add(lobBatchSize.trim());
            }

            String batchSize = ServerConf.getProperty(ServerConfProperty.BATCH_SIZE);
            if (batchSize != null) {
                cla.add("-batchSize");
                cla.add(batchSize.trim());
            }

            if (propFilePath != null) {
                cla.add("-filterProp");
                cla.add(propFilePath);
            }

            cla.add("-dataOnly");

            cla.add("-truncLoad");

            boolean recreateConst = Boolean.parseBoolean(ServerConf.getProperty(ServerConfProperty.RECREATE_CONSTRAINTS));
            if (recreateConst)
                cla.add("-recreateConst");

            boolean skipAnalyze = Boolean.parseBoolean(ServerConf.getProperty(ServerConfProperty.SKIP_ANALYZE));
            if (!skipAnalyze)
                cla.add("-analyze");

            cla.add("-replicationMode");
            if (repGroup == RepConstants.REPLICATION_GROUP.SMR)
                cla.add(RepConstants.REPLICATION_GROUP.SMR.getChar());
            else // MMR only
                cla.add(RepConstants.REPLICATION_GROUP.MMR.getChar());

            setSnapshotConnRetryOptions(cla);
        } else if (migrationType == RepConstants.MIGRATION_TYPE.SCHEMA) {
            cla.add("-schemaOnly");

            cla.add("-constraints");
            cla.add("-skipFKConst");
            if (repGroup == RepConstants.REPLICATION_GROUP.MMR) {
                boolean skipCheckConst = Boolean.parseBoolean(ServerConf.getProperty(ServerConfProperty.SKIP_CHECK_CONSTRAINTS));
                if (skipCheckConst)
                    cla.add("-skipCKConst");
            }

            cla.add("-indexes");
        }

        if (mtkOpt != null) {
            cla.addAll(Arrays.asList(mtkOpt));
        }

        String osname = System.getProperty("os.name");
        if (osname.toLowerCase().contains("windows")) {
            cla.add("-logDir");
            cla.add(RepConstants.LOG_PATH_FOR_WINDOWS);
        } else {
            cla.add("-logDir");
            cla.add("/var/log/edb/xdb");
        }

        if (propColFilterFilePath != null) {
            cla.add("-columnsFilterProp");
            cla.add(propColFilterFilePath);
        }

        cla.add("-targetSchema");
        cla.add(targetSchema.toString());
        cla.add("-sourceDBType");
        cla.add(srcDBType.toString());


        cla.add("-targetDBType");
        cla.add(targetDBType.toString());

        cla.add("-verbose");
        cla.add(mtkVerboseOption);

        cla.add("-genStats");
        cla.add("-statsFile");
        cla.add(mtkStatsFileName);
        cla.add("-exitOnError");


        cla.add("-importViewAsTable");
        cla.add("-escapeTabDelimiter");
        cla.add(String.valueOf(flagEscapeTabDelimiter));

        if (customColumnMapStr != null && customColumnMapStr.trim().length() > 0) {
            cla.add("-customColTypeMapping");
            cla.add(customColumnMapStr);
        }

        cla.add("-tables");
        cla.add(commaSepSourceTable);
        cla.add(srcSchema);

        return cla.toArray(new String[cla.size()]);
    }

    /**
     * Adds the connection retry settings shared by the three DATA builders. Count, interval and
     * idle-session timeout are passed through trimmed when set; -abortOnConnFailure is added only
     * when the property reads "false" ignoring case and surrounding spaces.
     */
    private static void setSnapshotConnRetryOptions(List<String> cla) {
        String snapshotConnRetryCount = ServerConf.getProperty(ServerConfProperty.SNAPSHOT_CONN_RETRY_COUNT);
        if (snapshotConnRetryCount != null) {
            cla.add("-connRetryCount");
            cla.add(snapshotConnRetryCount.trim());
        }

        String snapshotConnRetryInterval = ServerConf.getProperty(ServerConfProperty.SNAPSHOT_CONN_RETRY_INTERVAL);
        if (snapshotConnRetryInterval != null) {
            cla.add("-connRetryInterval");
            cla.add(snapshotConnRetryInterval.trim());
        }

        String snapshotAbortOnConnFailure = ServerConf.getProperty(ServerConfProperty.SNAPSHOT_ABORT_ON_CONN_FAILURE);
        if (snapshotAbortOnConnFailure != null && snapshotAbortOnConnFailure.trim().equalsIgnoreCase("false")) {
            cla.add("-abortOnConnFailure");
            cla.add(snapshotAbortOnConnFailure.trim());
        }

        String snapshotPGIdleTxSessionTimeout = ServerConf.getProperty(ServerConfProperty.SNAPSHOT_PG_IDLE_TX_SESSION_TIMEOUT);
        if (snapshotPGIdleTxSessionTimeout != null) {
            cla.add("-pgIdleTxSessionTimeout");
            cla.add(snapshotPGIdleTxSessionTimeout.trim());
        }
    }

    /**
     * Subscriber counterpart of createControlSchemaFunctions: same placeholder rule and
     * logged-only script failure, then, unless isUpgrade, triggers on the four subscriber control
     * tables, whose failures propagate.
     */
    public static void createSubControlSchemaFunctions(Connection connection, boolean isUpgrade, boolean hasWhenTriggerConditionSupport)
            throws SQLException, RepException {
        String pkgScriptFile = "/scripts/postgres/control_schema_sub_triggers_body.sql";

        String packageDDLScript = "";
        try {
            packageDDLScript = Utility.readFileContents(PublisherUtil.class.getResourceAsStream(pkgScriptFile));
            RepConstants.DATABASE_TYPE dbType = RepConstants.DATABASE_TYPE.getDatabaseType(connection);
            if (dbType == RepConstants.DATABASE_TYPE.POSTGRESQL) {
                packageDDLScript = packageDDLScript.replaceAll("@EDB_REDWOOD_STRINGS_OFF", "");
            } else {
                packageDDLScript = packageDDLScript.replaceAll("@EDB_REDWOOD_STRINGS_OFF", "SET edb_redwood_strings TO off;");

            }
        } catch (FileNotFoundException ex) {
            logger.severe(ex.getMessage());
        } catch (IOException ex) {
            logger.severe(ex.getMessage());
        }

        try {
            executeQuery(packageDDLScript, connection, true);
        } catch (SQLException ex) {
            logger.info(ex.getMessage());
        }

        final String controlSchemaQualifier = "_edb_replicator_sub.";

        if (!isUpgrade) {
            /* Create triggers*/
            executeQuery(PGPublisherDAO
                            .getTriggerDefinition("xdb_sub_database_trigger", controlSchemaQualifier + "xdb_sub_database",
                                    "_edb_replicator_sub", "INSERT OR UPDATE OR DELETE", false, false,
                                    hasWhenTriggerConditionSupport, false, false), connection,
                    true);

            executeQuery(PGPublisherDAO
                            .getTriggerDefinition("xdb_subscription_tables_trigger", controlSchemaQualifier + "xdb_subscription_tables",
                                    "_edb_replicator_sub", "INSERT OR UPDATE OR DELETE", false, false,
                                    hasWhenTriggerConditionSupport, false, false), connection,
                    true);

            executeQuery(PGPublisherDAO
                            .getTriggerDefinition("xdb_subscriptions_trigger", controlSchemaQualifier + "xdb_subscriptions",
                                    "_edb_replicator_sub", "INSERT OR UPDATE OR DELETE", false, false,
                                    hasWhenTriggerConditionSupport, false, false), connection,
                    true);

            executeQuery(PGPublisherDAO
                            .getTriggerDefinition("xdb_tables_trigger", controlSchemaQualifier + "xdb_tables",
                                    "_edb_replicator_sub", "INSERT OR UPDATE OR DELETE", false, false,
                                    hasWhenTriggerConditionSupport, false, false), connection,
                    true);
        }
    }

    public static void createControlSchemaTriggers(Connection connection, boolean isUpgrade)
            throws SQLException, RepException {
        String pkgScriptFile = "/scripts/oracle/control_schema_triggers_body.sql";

        try {
            String packageDDLScript = Utility.readFileContents(PublisherUtil.class.getResourceAsStream(pkgScriptFile));

            String[] arrQuery = packageDDLScript.split("--@SPLIT");
            for (String query : arrQuery) {
                executeQuery(query, connection, true);
            }

        } catch (FileNotFoundException ex) {
            logger.severe(ex.getMessage());
        } catch (IOException ex) {
            logger.severe(ex.getMessage());
        } catch (SQLException ex) {
            logger.info(ex.getMessage());
        }
    }

    /**
     * Subscriber-side Oracle twin of createControlSchemaTriggers with the same splitting and error
     * handling.
     */
    public static void createSubControlSchemaTriggers(Connection connection, boolean isUpgrade)
            throws SQLException, RepException {
        String pkgScriptFile = "/scripts/oracle/control_schema_sub_triggers_body.sql";

        try {
            String packageDDLScript = Utility.readFileContents(PublisherUtil.class.getResourceAsStream(pkgScriptFile));

            String[] arrQuery = packageDDLScript.split("--@SPLIT");
            for (String query : arrQuery) {
                executeQuery(query, connection, true);
            }
        } catch (FileNotFoundException ex) {
            logger.severe(ex.getMessage());
        } catch (IOException ex) {
            logger.severe(ex.getMessage());
        } catch (SQLException ex) {
            logger.info(ex.getMessage());
        }
    }

    /**
     * SQL Server control-schema triggers: the event-id construct is chosen by server version, as
     * in createTriggersSQLServer, then the parts run in order until the first failure, which is
     * only logged.
     */
    public static void createControlSchemaTriggersSQLServer(Connection connection, boolean isUpgrade)
            throws SQLException, RepException {
        String pkgScriptFile = "/scripts/sqlserver/control_schema_triggers_body.sql";

        try {
            String packageDDLScript = Utility.readFileContents(PublisherUtil.class.getResourceAsStream(pkgScriptFile));

            //Available from SQL server 2012
            if (SQLServerPublisherDAO.isVersion2012OrGreater(connection)) {
                packageDDLScript = packageDDLScript.
                        replaceAll("@@EVENT_ID_SEQ_CONSTRUCT@@", "SELECT @event_id=NEXT VALUE FOR _edb_replicator_pub.rrep_common_seq;");
            } else {
                packageDDLScript = packageDDLScript.
                        replaceAll("@@EVENT_ID_SEQ_CONSTRUCT@@", "exec _edb_replicator_pub.nextval @sequenceName, @nextVal = @event_id output;");
            }

            String[] arrQuery = packageDDLScript.split("--@SPLIT");
            for (String query : arrQuery) {
                executeQuery(query, connection, true);

            }
        } catch (FileNotFoundException ex) {
            logger.severe(ex.getMessage());
        } catch (IOException ex) {
            logger.severe(ex.getMessage());
        } catch (SQLException ex) {
            logger.info(ex.getMessage());
        }
    }

	/**
	 * Create subscription control schema triggers in SQL Server database
	 * @param conn
	 * @param isUpgrade
	 * @throws SQLException
	 * @throws RepException
	 */
    public static void createSubControlSchemaTriggersSQLServer(Connection conn, boolean isUpgrade) throws SQLException, RepException {
		String pkgScriptFile = "/scripts/sqlserver/control_schema_sub_triggers_body.sql";

		try {
			String packageDDLScript = Utility.readFileContents(PublisherUtil.class.getResourceAsStream(pkgScriptFile));

			// Pick the event id construct by server version, then execute statements separated by --@SPLIT
			if (SQLServerPublisherDAO.isVersion2012OrGreater(conn))
				packageDDLScript = packageDDLScript.replaceAll("@@EVENT_ID_SEQ_CONSTRUCT@@", "SELECT @event_id=NEXT VALUE FOR _edb_replicator_pub.rrep_common_seq;");
			else
				packageDDLScript = packageDDLScript.replaceAll("@@EVENT_ID_SEQ_CONSTRUCT@@", "exec _edb_replicator_pub.nextval @sequenceName, @nextVal = @event_id output;");
			String[] arrQuery = packageDDLScript.split("--@SPLIT");
			for (String query : arrQuery) {
				executeQuery(query, conn, true);
			}
		} catch (FileNotFoundException ex) {
	  		logger.severe(ex.getMessage());
		} catch (IOException ex) {
	  		logger.severe(ex.getMessage());
		} catch (SQLException ex) {
	  		logger.info(ex.getMessage());
		} 
	}

    /**
     * Runs the bundled disable script statement by statement; nothing here re-enables triggers on
     * failure, so a caller must run enableAllTriggersSQLServer afterwards to restore them.
     */
    public static void disableAllTriggersSQLServer(Connection conn){
		String scriptFile = "/scripts/sqlserver/mgmt_schema_disable_triggers.sql";
		try {
			runScript(conn, scriptFile);
		}catch (IOException ex) {
	  		logger.severe(ex.getMessage());
		} catch (SQLException ex) {
	  		logger.info(ex.getMessage());
		} 
	}

    public static void enableAllTriggersSQLServer(Connection conn){
		String scriptFile = "/scripts/sqlserver/mgmt_schema_enable_triggers.sql";
		try {
			runScript(conn, scriptFile);
		}catch (IOException ex) {
	  		logger.severe(ex.getMessage());
		} catch (SQLException ex) {
	  		logger.info(ex.getMessage());
		} 		
	}

    /**
     * Oracle equivalents of the SQL Server disable and enable pair, with the same logged-only
     * error handling.
     */
    public static void disableAllTriggersOra(Connection conn){
		String scriptFile = "/scripts/oracle/mgmt_schema_disable_triggers.sql";
		try {
			runScript(conn, scriptFile);
		}catch (IOException ex) {
	  		logger.severe(ex.getMessage());
		} catch (SQLException ex) {
	  		logger.info(ex.getMessage());
		} 
	}

    public static void enableAllTriggersOra(Connection conn){
		String scriptFile = "/scripts/oracle/mgmt_schema_enable_triggers.sql";
		try {
			runScript(conn, scriptFile);
		}catch (IOException ex) {
	  		logger.severe(ex.getMessage());
		} catch (SQLException ex) {
	  		logger.info(ex.getMessage());
		}
	}

    private static void runScript(Connection conn, String scriptFile) throws FileNotFoundException, IOException, SQLException {
		String script = Utility.readFileContents(PublisherUtil.class.getResourceAsStream(scriptFile));
		String[] arrQuery = script.split(";");
		for(String query : arrQuery){
			query = query.trim();
			if(query.isEmpty() || query.startsWith("--"))
				continue;
			executeQuery(query, conn, true);
		}
	}

	
    /**
     * Return true if passed identifier string represents double quote
     * enclosed identifier
     * @param identifierName
     * @return
     */
    public static boolean isDoubleQuoteEnclosed(String identifierName)
    {
        // Checks only the first and last character: "\"Emp\"" is true, Emp is false, and the
        // one-character string "\"" is true as well since it both starts and ends with a quote.
        if (identifierName == null)
            return false;
        return identifierName.startsWith("\"") && identifierName.endsWith("\"");
    }

    
    /**
	 * Return true after loading custom columnName:dataType mapping in 
	 * input argument Map customColTypeMapping
	 * @param arrCustomColTypeMapping
	 * @param customColTypeMapping
	 * @return
	 */
    public static boolean loadCustomColTypeMap(String[] arrCustomColTypeMapping, Map<String, String> customColTypeMapping) {
		// Fills the map from "pattern=type" entries, replacing earlier content. An empty array
		// returns false and leaves the map untouched; an entry that does not split into exactly
		// two parts on '=', such as a=b=c, clears the map and returns false. A later entry with
		// the same pattern overwrites an earlier one. The array must not be null.
		if (arrCustomColTypeMapping.length == 0)
			return false;
		
		customColTypeMapping.clear();
		for (int i = 0; i < arrCustomColTypeMapping.length; i++) {
			String[] colNameTypePair = arrCustomColTypeMapping[i].split("=");
			if (colNameTypePair.length != 2) {
				customColTypeMapping.clear();
				logger.severe("Invalid array of custom column type mapping."); 
				return false;
			}
			customColTypeMapping.put(colNameTypePair[0], colNameTypePair[1]);
		}// end of for loop		
		return true;
	}

    
    /**
	 * Return true after loading custom columnName:dataType mapping in 
	 * input argument Map customColTypeMapping
	 * @param customColTypeMappingFile
	 * @param customColTypeMapping
	 * @return boolean
	 */
    public static boolean loadCustomColTypeMap(String customColTypeMappingFile, Map<String, String> customColTypeMapping) {
		// Loads a properties file of pattern=type lines. A read or parse failure returns false
		// with the map untouched; an entry with an empty value clears the map and returns false;
		// an empty file returns false. Properties syntax applies, so a backslash meant for the
		// pattern must be written doubled in the file.
		Properties customColTypeMappingProp = new Properties();
		try (FileInputStream fis =  new FileInputStream(customColTypeMappingFile)) {
			customColTypeMappingProp.load(fis);			
		} catch (IOException | RuntimeException e) {
			logger.log(Level.SEVERE, "Error loading entries from custom mapping properties file : {0}", e.getMessage());
			return false;
		}
		customColTypeMapping.clear();
		
		String colName = null, colType = null;
		Enumeration e = customColTypeMappingProp.propertyNames();
		while (e.hasMoreElements()) {
			colName= (String) e.nextElement();
			colType = customColTypeMappingProp.getProperty(colName);		
			/* validate the specified custom colType
			 *  check for non-empty string value
			 */
			 if (colType == null || colType.equals("")) {
				 customColTypeMapping.clear();
				 logger.log(Level.SEVERE, "The custom type mapping file contains an invalid mapping entry for column {0}. \\nPlease make the correction and retry", colName);
				 return false;
			 }
			customColTypeMapping.put(colName, colType);			 
		}
		
		if (customColTypeMapping.isEmpty()) {
			logger.severe("The custom type mapping file contains invalid mappings or no entries. \\nPlease make the correction and retry.");
			return false;
		}
		return true;
	}

	
	/**
     * This return custom type for specific colum having regular expression in 
     * <schemaName>.<tableName>.<colName> format or
     * <tableName>.<colName> format or
     * <colName> format
     * 
     * @param schemaName
     * @param tableName
     * @param colName
     * @param customColTypeMapping
     * @return
     */
    private static String getCustomColType(String schemaName, String tableName, String colName, Map<String, String> customColTypeMapping)
    {
    	// Each key is split on the two-character separator backslash-dot: three parts match
    	// schema, table and column, two parts table and column, and any other count matches the
    	// whole key against the column name. Patterns are full-match, case-insensitive regexes
    	// compiled on each call, and a plain dot inside a part stays a wildcard. The first
    	// matching key in iteration order wins. Example: key emp\..*_date matches table EMP,
    	// column hire_date.
    	if (customColTypeMapping == null)
			return null;
    	
    	String customColType = null;
		Iterator customColTypeMappingIter = customColTypeMapping.keySet().iterator();
		String[] tableColName = null;
		while(customColTypeMappingIter.hasNext()) {			
			String colNamePattern = (String) customColTypeMappingIter.next();
			
			tableColName = colNamePattern.split("\\\\\\.");
			
			if (tableColName.length == 3) {
				if (Pattern.compile(tableColName[0], Pattern.CASE_INSENSITIVE).matcher(schemaName).matches() 
				&& Pattern.compile(tableColName[1], Pattern.CASE_INSENSITIVE).matcher(tableName).matches()
				&& Pattern.compile(tableColName[2], Pattern.CASE_INSENSITIVE).matcher(colName).matches()) {
					customColType = customColTypeMapping.get(colNamePattern);
					break;
				}
			} else if (tableColName.length == 2) {				
				if (Pattern.compile(tableColName[0], Pattern.CASE_INSENSITIVE).matcher(tableName).matches() 
				&& Pattern.compile(tableColName[1], Pattern.CASE_INSENSITIVE).matcher(colName).matches()) {
					customColType = customColTypeMapping.get(colNamePattern);
					break;
				}
			} else if (Pattern.compile(colNamePattern, Pattern.CASE_INSENSITIVE).matcher(colName).matches()) {
				customColType = customColTypeMapping.get(colNamePattern);
				break;
			}
		}
		return customColType;		
	} // end of getCustomColType() method

    /**
     * Get user specified data type as per regular expression specified in 
     * <schemaName>.<tableName>.<colName> format or
     * <tableName>.<colName> format or
     * <colName> format
     * Also accept escape sequence for .(dot) i.e. \\. used in input regular expression 
     * @param schemaName
     * @param tableName
     * @param colName
     * @param customTargetDBColumnToDataTypeMapping
     * @return
     *            Column.DataType or null
     */
    public static DataType getUserSpecifiedCustomDataType(String schemaName, String tableName, String colName, Map<String, String> customTargetDBColumnToDataTypeMapping)
    {
        /*
         * Get column custom type name ...
         */
    	String columnCustomTypeName = getCustomColType(schemaName, tableName, colName, customTargetDBColumnToDataTypeMapping);
    	
    	// Only the base name before "(" is mapped, so "varchar(100)" is looked up as "varchar";
    	// Column.getSupportedDataType decides the resulting type.
    	if(columnCustomTypeName != null)
        {
            // keep part before ( as it may contain length also
            int index = columnCustomTypeName.indexOf("(");
            if(index > -1)
                columnCustomTypeName = columnCustomTypeName.substring(0, index);
        	
            Column col = new Column(); // dummy variable
            return col.getSupportedDataType(columnCustomTypeName);
        }
        else
            return null;
    }

    
    /**
     * Get subscription Id to target DB specific custom data type map
     * 
     * @param schemaName
     * @param tableName
     * @param columnName
     * @param subIdToCustomColMapExpression
     * @return
     *       Map<Long, DataType> subIdToTargetDbCustomDataType
     *       Key is subId and value is custom DataType
     */
    public static Map<Long, DataType> getSubIdToColumnDataTypeMapping(String schemaName, String tableName, String columnName,
                        Map<Long, String> subIdToCustomColMapExpression) {
        // Re-parses every subscription's expression on each call, then resolves the column against
        // each subscription's patterns. Returns null when the input is null or no subscription
        // yields a non-null DataType, otherwise a map holding only the subscriptions that matched.
        // With sub 1 "sal=numeric" and sub 2 "id=int", column sal gives an entry for sub 1 only.
        if (subIdToCustomColMapExpression == null)
            return null;
        
        Map<Long, DataType>  subIdToTargetDbCustomDataType = null;  // return variable
        
        Map<Long, Map<String, String>> subIdToCustomTargetDBColumnToDataTypeMapping = convertUserExpressionToCustomTargetDBColumnDataTypeMap(
                subIdToCustomColMapExpression);
        
        for (Map.Entry<Long, Map<String, String>> entry : subIdToCustomTargetDBColumnToDataTypeMapping.entrySet()) {
            Long subId = entry.getKey();
            Map<String, String> customTargetDBColumnToDataTypeMapping = entry.getValue();
            
        		
            DataType targetDbDataType = getUserSpecifiedCustomDataType(schemaName, tableName, columnName,
        			customTargetDBColumnToDataTypeMapping);
            if(targetDbDataType != null) {
                if(subIdToTargetDbCustomDataType == null) {
                    subIdToTargetDbCustomDataType = new HashMap<>();
                }
                
               subIdToTargetDbCustomDataType.put(subId, targetDbDataType);
            }
        }// for loop
        
        return subIdToTargetDbCustomDataType;
    }

        
    /*
     * Convert each user specified expressions to Map of custom targetDBColumnToDataType
     * @param subIdToCustomColMapExpression
     * @return
     *      Map<Long, Map<String, String>>
     *      return Map key is subId and value is custom targetDBColumnToDataType mapping
     */
    public static Map<Long, Map<String, String>> convertUserExpressionToCustomTargetDBColumnDataTypeMap(Map<Long, String> subIdToCustomColMapExpression){
        // Each value is split at ';' into "pattern=type" entries; an expression whose trimmed
        // length is 0 or 1 gives an empty map. loadCustomColTypeMap clears the map on a malformed
        // entry, so one bad entry leaves that subscription with no mappings. A null expression
        // throws NullPointerException. Example: "emp\.sal=numeric(10,2);id=int" gives {emp\.sal:
        // numeric(10,2), id: int}.
        Map<Long, Map<String, String>> subIdTocustomTargetDBColumnToDataTypeMapping = new HashMap<>();
	for (Map.Entry<Long, String> entry : subIdToCustomColMapExpression.entrySet()) {
            Long subId = entry.getKey();
            String userExpression = entry.getValue();
            
            Map<String, String> customTargetDBColumnToDataTypeMapping
                            = new HashMap<String, String>();
            
            // Load custom columnName:dataType mapping in Map
            if(userExpression.trim().length() > 1) {
                loadCustomColTypeMap(userExpression.split(";"),
                                customTargetDBColumnToDataTypeMapping);
            }
            subIdTocustomTargetDBColumnToDataTypeMapping.put(subId, customTargetDBColumnToDataTypeMapping);
        }// for loop
        return subIdTocustomTargetDBColumnToDataTypeMapping;
    }

    
    /** return script file location based on DB type
    * @param publicationDBType
    * @return script folder path for the database type
    */
    public static String getScriptFileLoc(DATABASE_TYPE publicationDBType)
   {
       // Maps a database type to its resource folder with leading and trailing slashes, e.g.
       // "/scripts/oracle/"; PostgreSQL-family types share "postgres", and a type in none of the
       // groups yields "/scripts//". isPGFamily is called first, so the type must not be null.
       String dbTypeFolderName = "";
       if(publicationDBType.isPGFamily())
           dbTypeFolderName = "postgres";
       else if(publicationDBType == DATABASE_TYPE.ORACLE)
           dbTypeFolderName = "oracle";
       else if(publicationDBType == DATABASE_TYPE.SQLSERVER)
           dbTypeFolderName = "sqlserver";
       
       return "/scripts/" + dbTypeFolderName + "/";
   }

   
   /**
    * Return target database compatible data type, when no compatible data type then null
    * @param targetDB
    * @param targetDBVersion
    * @return
    *     Map<Column.DataType, ImmutablePair<DataType, String>> 
    *       Key is source data type and Value is ImmutablePair with target data type and target data type string
    */
    public static Map<DataType, ImmutablePair<DataType, String>> getTargetDbCompatibleDataType (DATABASE_TYPE targetDB, int targetDBVersion){
       // Any other target or version returns null rather than an empty map.
       Map<DataType, ImmutablePair<DataType, String>> sourceTypeToTargeTypePair = null;
       if(targetDB == DATABASE_TYPE.ORACLE && targetDBVersion < 21) {
             sourceTypeToTargeTypePair = new HashMap<>();
             // Oracle JSON data type is supported at Version >= 21 
             /*
              *  fallback to this data type for JSON data type at older version of oracle 
              *  using maximum limit on VARCHAR2 data type size
              */
             sourceTypeToTargeTypePair.put(DataType.JSON,
                     new ImmutablePair<Column.DataType, String>(DataType.VARCHAR, "varchar(4000)"));
         }
         return sourceTypeToTargeTypePair;
   }

   
    /**
     * Add implicit custom column to data type map defined for a source datatype. 
     * Implicit custom columns data type are filled in only when no user specified custom mapping is defined.
     * @param dataType
     * @param subIdToTargetDbCustomDataType
     * @param subIdToImplicitCustomColMap
     * @return
     *              Map<Long, DataType>
     *              Key is subID and value is implicit custom DataType
     */
    public static Map<Long, DataType> appendImplicitMapToUserSpecificMap(DataType dataType, Map<Long, DataType>  subIdToTargetDbCustomDataType,
            Map<Long, Map<DataType, ImmutablePair<DataType, String>>> subIdToImplicitCustomColMap) {
        // Merges fallback types into the user map without overriding it: for each subscription
        // whose implicit map has an entry for dataType, the fallback type is added only when the
        // user map has none for that subscription. With dataType JSON, user map {2: X} and
        // JSON-to-VARCHAR implicit maps for subs 1 and 2, the result is {1: VARCHAR, 2: X}. The
        // passed map is changed in place, or a new one is made when it was null.
        if(subIdToImplicitCustomColMap == null) 
            return subIdToTargetDbCustomDataType;
        for(Map.Entry<Long, Map<DataType, ImmutablePair<DataType, String>>> entry : subIdToImplicitCustomColMap.entrySet()) {
            Long subId = entry.getKey();
            Map<Column.DataType, ImmutablePair<DataType, String>> implicitCustomColPairMap = entry.getValue();
            
            ImmutablePair<DataType, String> customColDataTypePair = implicitCustomColPairMap.get(dataType);
            if(customColDataTypePair != null) {
                DataType customColDataType = customColDataTypePair.getKey();
                
                if(subIdToTargetDbCustomDataType == null) {
                    subIdToTargetDbCustomDataType = new HashMap<>();
                }
                
                if(subIdToTargetDbCustomDataType.get(subId) == null)
                    subIdToTargetDbCustomDataType.put(subId, customColDataType);
            }
        }
        return subIdToTargetDbCustomDataType;
    }// end of appendImplicitMapToUserSpecificMap() method
}
