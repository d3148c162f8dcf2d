package com.drararix.replication.backend.dao.publisher;

import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.backend.metadata.ITable;
import com.drararix.replication.backend.metadata.Table;
import com.drararix.replication.common.RepException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Logger;

public class PublisherUtil {
	private static final Logger logger = Logger.getLogger(PublisherUtil.class.getName());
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
		long tableID;
        try (Statement stmt = publicationDBConn.createStatement())
        {
            String pubControlSchema = getPubDBSchemaQualifier(publicationDBConn);
            String concatTableName;
            // SQL Server joins strings with + and the others with ||, so the WHERE clause is built
            // per database.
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
				// A table listed in several publications yields several rows, all with the same
				// t.table_id, so reading the first row is enough; no row gives 0.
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
	 * The query draws NEXTVAL, so each call advances the sequence. A missing row raises
	 * RepException instead of returning a value.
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
	 * Returns true on success; every SQL failure is raised as RepException instead.
	 */
	public static boolean resetSequenceID(Connection connection, String sequenceName, String schemaName, long newSequenceVal, long oldSequenceVal) throws RepException
	{
		Statement stmt = null;
		boolean autoCommit = true;
		try
		{
			// Read first so that the finally block can put back the caller's setting; if this read
			// fails, true is restored.
			autoCommit = connection.getAutoCommit();
						
			stmt = connection.createStatement();
			String schemaQualifiedSeqName = sequenceName;
			if(schemaName != null)
				schemaQualifiedSeqName = schemaName + "." + sequenceName;
			
			if (connection.getMetaData().getDatabaseProductName().contains("Oracle"))
			{
				// With old 100 and new 150 the step becomes 49; if the sequence stands at 100, the
				// NEXTVAL below lands on 149, and once the step is back to 1 the next value drawn
				// is 150. A step of 0 or less skips the ALTER, so the NEXTVAL advances by the
				// current step.
				long incrementSequenceVal = newSequenceVal - oldSequenceVal - 1;
				String seqIDQuery;
			
				if(incrementSequenceVal > 0)
				{
					seqIDQuery = "ALTER SEQUENCE " + sequenceName + " INCREMENT BY " + incrementSequenceVal;	
					stmt.executeUpdate(seqIDQuery);
				}
			
				seqIDQuery	= "SELECT " + sequenceName + ".NEXTVAL FROM dual";
				stmt.executeQuery(seqIDQuery);
		
				// The step must go back to 1 after the single NEXTVAL, or every later draw would
				// jump by the temporary step.
				seqIDQuery = "ALTER SEQUENCE " + sequenceName + " INCREMENT BY 1";
				stmt.executeUpdate(seqIDQuery);
			}
			else if (connection.getMetaData().getDatabaseProductName().contains("Microsoft SQL Server"))
			{
				String seqIDQuery;
				// From SQL Server 2012 on a SEQUENCE is restarted, while older servers reseed the
				// identity with DBCC CHECKIDENT.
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
	 * The caller owns stmt and must close it; only the result set is closed here. Every table in
	 * publication pubID gets its triggers and its shadow table dropped.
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
	 * Same trigger drops as dropTriggersAndShadowTable, but with no tolerated error codes, and the
	 * EnterpriseDB triggers are dropped ON the unqualified table name.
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
					executeQuery("DROP TRIGGER IF EXISTS " + Table.getInsertTriggerName(shadowTableName) + " ON " + tableName + " CASCADE", connection, true);
					executeQuery("DROP TRIGGER IF EXISTS " + Table.getUpdateTriggerName(shadowTableName) + " ON " + tableName + " CASCADE", connection, true);
					executeQuery("DROP TRIGGER IF EXISTS " + Table.getDeleteTriggerName(shadowTableName) + " ON " + tableName + " CASCADE", connection, true);
				}
				
				// Performance stat functions exist only for MMR groups with stats enabled, so they
				// are dropped only under those same conditions.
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
					// Schema must be non-null and non-empty; the assert checks this only when
					// assertions are on, and otherwise a null schema fails in concat.
					assert (schema != null) && (!schema.isEmpty());
					String schemaQualifiedTableName = schema.concat(".").concat(tableName);
					// IF EXISTS keeps these from failing when the CASCADE on the functions above
					// has already removed the trigger.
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
				try
				{
					executeQuery("DROP TRIGGER " + Table.getInsertTriggerName(shadowTableName), connection, true);
				} catch(SQLException sqle)
				{
					// Only error code 4080 is logged and skipped; any other failure propagates and
					// stops the remaining drops.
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
			
		String ifExists = "";
		if(dbType == RepConstants.DATABASE_TYPE.POSTGRESQL||dbType == RepConstants.DATABASE_TYPE.ENTERPRISEDB_PGMODE||dbType==RepConstants.DATABASE_TYPE.ENTERPRISEDB)
			ifExists = "IF EXISTS ";
		try
		{
			// SQL Server drops the shadow table without the control schema qualifier, and only the
			// PostgreSQL-family types get IF EXISTS.
			executeQuery("DROP TABLE " + ifExists + ((dbType == RepConstants.DATABASE_TYPE.SQLSERVER)? "" : pubDBCtrlSchemaQualifier) + shadowTableName, connection, true);
		} catch(SQLException sqle)
		{
			// On Oracle, error 942 is only logged so that cleanup can go on; on any other database
			// every failure is rethrown.
			if(dbType == RepConstants.DATABASE_TYPE.ORACLE && sqle.getErrorCode() == 942)
				logger.warning("Failed to drop shadow table. Reason: " + sqle.getMessage());
			else
				throw sqle;
		}
	}
	
	/**
	 * Keys come back sorted because of the TreeMap. When onlySchemaName is true the lists hold
	 * bare table names, otherwise ITable objects or the qualified strings.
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
				// Every entry must contain a dot, or reading the table part throws
				// ArrayIndexOutOfBoundsException; for "a.b.c" the schema is "a" and the table is
				// "b", and the rest is dropped.
				String[] tempArray = schemaQualTableName.split("\\.");
				schemaName = tempArray[0];
				tableName = tempArray[1];
			}
	        
	        if(null == lastSchemaName)
	        	lastSchemaName = schemaName;
	        else if(schemaName.equalsIgnoreCase(lastSchemaName) == false)
	        {
	        	// Schemas are grouped as runs of consecutive entries compared ignoring case; a
	        	// schema that shows up again after another one is appended to its existing list
	        	// instead of replacing it.
	        	if(schemaMap.containsKey(lastSchemaName))
	        	{
	        		List tempTableList = (ArrayList) schemaMap.get(lastSchemaName);
	        		tempTableList.addAll(schemaTableList);
	        	}
	        	else
	        		schemaMap.put(lastSchemaName, schemaTableList);
	        		// These two lines run after both the merge and the put, so each schema change
	        		// starts a fresh run list.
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
		// The last run is only stored here, after the loop; an empty input never reaches this and
		// returns an empty map.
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
	 * Keys come back unordered. Only column 0 of each row is read, and it must be a
	 * schema-qualified name.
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
			// Same split rule as the list version: a dot is required, and only the first two parts
			// are used.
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
}
