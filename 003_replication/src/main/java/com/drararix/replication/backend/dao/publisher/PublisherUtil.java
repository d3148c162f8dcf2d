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

/**
 * Utility methods for publisher database work: replica identity lookup, key and
 * constraint discovery, identifier case handling, filter clause checks, schema
 * qualifiers, trigger and object drops, and sequence ID retrieval.
 */
public class PublisherUtil {
    private static final Logger logger = Logger.getLogger(PublisherUtil.class.getName());


    public static String getByteaOutputGUC(Connection conn) {
        String bytea_output = null;
        Statement stmt = null;
        ResultSet rs = null;
        try {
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
        Collection<String> replIdentityKeys;

        // if replica identity is NOTHING and changeset log mode is WAL then return null
        if ((replicaIdentity == Table.TABLE_REPLICA_IDENTITY.NOTHING) && (changesetLogMode == RepConstants.CHANGESET_LOG_MODE.WAL)) {
            logger.log(Level.WARNING, "Replica Identity for table {0}.{1} is NOTHING. It cannot be used for Log-Based replication.", new Object[]{schemaName, tableName});
            return null;
        }

        DatabaseMetaData dbmd = conn.getMetaData();
        // Always add primary key info
        replIdentityKeys = getPrimaryKeys(schemaName, tableName, dbmd, publicationDBType);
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
       if (isDoubleQuoteEnclosed(tableName)) {
           tableName = Utility.removeEnclosingQuotes(tableName);
       }

      try (ResultSet rs = dbmd.getPrimaryKeys(null, schemaName, tableName)) {
        if (!rs.next()) {
            return null;
        }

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
        List<String> constraints = new ArrayList<String>();      

        try (ResultSet rs = dbmd.getIndexInfo(null, null, table, true, true)) {
            while (rs.next()) {
                String columnName = rs.getString("column_name");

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

            String[] temp = identifierName.split("\\s+");
            return ((temp != null) && (temp.length > 1));
        }

        return false;
    }
    
    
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
        String testQuery = "SELECT 1 FROM "+ tableName + " WHERE " + filterClause;        
        try {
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
            rex.setStackTrace(ex.getStackTrace());
            throw rex;
        } finally {
            RREPConnection.closeResultSet(rs);
            RREPConnection.closeStatement(stmt);
        }
    }
    
    static String getPrimaryColumnNameList(String[] primaryColumnNames) {
       StringBuilder sb = new StringBuilder();
	   
	   for(int i=0; i<primaryColumnNames.length; i++) {
	      if(i > 0) sb.append(", ");
	      sb.append(primaryColumnNames[i].toLowerCase());
	   }
       return sb.toString();
    }
    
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

            	long nextval = cstmt.getLong(2);            
    		    return nextval;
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
            		return getNextSequenceIDSQLServer(connection, schemaQualifiedSeqName, "");
            	} else {
            		seqIDQuery = "SELECT NEXT VALUE FOR " + schemaQualifiedSeqName + " AS nextID";
            	}
            	
            } else {
                seqIDQuery = "SELECT nextval('" + schemaQualifiedSeqName + "') AS nextID";
            }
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
    

    
}
