package com.drararix.replication.backend;

import com.drararix.replication.backend.metadata.ITable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The class contains information about all tables published by 
 * one publication.
 */
public class PublishedTablesInfo implements Serializable
{	
	private static final long serialVersionUID = -8211958463417959584L;
	
	private String url;
	private String user;
	private String passwd;
	
	/**
	 * Mapping between schema name and List of Table objects in this schema.
	 */
	private Map tablesInfo;
	
	/**
	 * Null connection values become empty strings, so the getters never return null. The map is
	 * stored as given and shared with the caller.
	 */
	public PublishedTablesInfo(String url, String user, String passwd, Map info)
	{
		this.url = url != null ? url : "";
		this.user = user != null ? user : "";
		this.passwd = passwd != null ? passwd : "";
		
		tablesInfo = info;
	}
	
	/**
	 * @return url of the main database server.
	 */
	public String getURL()
	{
		return url;
	}
	
	/**
	 * @return the name of user, required to connect to the database.
	 */
	public String getUserName()
	{
		return user;
	}
	
	/**
	 * @return the password of the user, required to connect to the database.
	 */
	public String getPassword()
	{
		return passwd;
	}
	
	/**
	 * @return Mapping between schema name and List of Table objects in this schema.
	 */
	public Map getTablesInfo()
	{
		return tablesInfo;
	}
	
	/**
	 * This method returns names of all tables in this object. 
	 * @param schemaQualify specifies whether to schema qualify the table names 
	 * 			before adding them in {@link List} containing all the table names.
	 * @return all tables names extracted from attribute tablesInfo.
	 */
	public List<String> getAllTableNames(boolean schemaQualify)
	{ 
		// Each map value must be an ArrayList of ITable, or the casts throw ClassCastException.
		Iterator schemaNameIter = tablesInfo.keySet().iterator();
		
		List<String> tableNamesList = new ArrayList<String>();
		
		while(schemaNameIter.hasNext())
		{
			String schemaName = (String)schemaNameIter.next();
			ArrayList tableList = (ArrayList)tablesInfo.get(schemaName);
			String tableName;
			for(int i=0;i<tableList.size();i++)
			{
				ITable repTable = (ITable)tableList.get(i);
				tableName = repTable.getName(true);
				if (schemaQualify)
					tableName = schemaName + "." + tableName;
				tableNamesList.add(tableName);
			}	
		}
		return tableNamesList;		
	}

	/**
	 * @param tableId
	 * @return the table name
	 */
	public String getTableName(long tableId, boolean schemaQualified)
	{
		String tableName;
		
		ITable pubTable = getTable(tableId);
		if (pubTable == null)
			return null;
		
		if (schemaQualified) {
			tableName = pubTable.getSchemaName() + "." + pubTable.getName(true);
			return tableName;
		} else {
			tableName = pubTable.getName(true);
			return tableName;
		}		
	}

	/**
	 * @param tableId the table ID
	 * @return the table instance
	 */
	public ITable getTable(long tableId)
	{
		// Extract all tables from all schemas of the current database
		// and filter tables based on the given tableId parameter
		Iterator schemaNameIter = tablesInfo.keySet().iterator();
		// Schemas are scanned in the map's key order, and the first table with a matching ID is
		// returned. The result is null if there is none.
		while(schemaNameIter.hasNext())
		{
			String schemaName = (String)schemaNameIter.next();
			ArrayList tableList = (ArrayList)tablesInfo.get(schemaName);
			for(int i=0; i<tableList.size(); i++)
			{
				ITable pubTable = (ITable)tableList.get(i);
				if (pubTable.getTableID() == tableId)
					return pubTable;
			}	
		}
		return null;
	}

	/**
	 * @param tableName the table name
	 * @return the table ID
	 */
	public long getTableID(String tableName)
	{
		// Extract all tables from all schemas of the current database
		// and filter tables based on the given tableName parameter
		Iterator schemaNameIter = tablesInfo.keySet().iterator();
		while(schemaNameIter.hasNext())
		{
			String schemaName = (String)schemaNameIter.next();
			ArrayList <ITable> tableList = (ArrayList <ITable>)tablesInfo.get(schemaName);
			for(int i=0; i<tableList.size(); i++)
			{
				ITable pubTable = (ITable)tableList.get(i);
				// Table name in tablesInfo is not schema qualified,
				// so get the qualified name
				String qualifiedName = schemaName + "." + pubTable.getName();
				if (qualifiedName.equals(tableName))
				{
					return pubTable.getTableID();
				}
			}	
		}
		return 0;
	}

	
	/**
	 * @param tableName the table name
	 * @return the table ID and the table type
	 */
	public String[][] getTableIDandType(String tableName)
	{
		// Extract all tables from all schemas of the current database
		// and filter tables based on the given tableName parameter
		Iterator schemaNameIter = tablesInfo.keySet().iterator();
		String[][] tableInfo = new String[1][2];
		// The scan does not stop at a match, so the last match wins. If nothing matches, both
		// cells of the 1x2 array stay null.
		while(schemaNameIter.hasNext())
		{
			String schemaName = (String)schemaNameIter.next();
			ArrayList <ITable> tableList = (ArrayList <ITable>)tablesInfo.get(schemaName);
			for(int i=0; i<tableList.size(); i++)
			{
				ITable pubTable = (ITable)tableList.get(i);
				// Table name in tablesInfo is not schema qualified,
				// so get the qualified name
				if ((schemaName + "." + pubTable.getName(true)).equals(tableName))
				{
					tableInfo[0][0] = String.valueOf(pubTable.getTableID());
					tableInfo[0][1] = pubTable.getTableType().toString();
				}
			}	
		}
		return tableInfo;
	}
}
