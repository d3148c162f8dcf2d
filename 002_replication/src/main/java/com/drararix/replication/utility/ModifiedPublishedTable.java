/*
 * Serializable record of one published table, by schema and table name, and the list of
 * ModifiedTablesColumns entries collected for it. The names are never null, because both the
 * constructor and setTableID turn null into an empty string.
 */
package com.drararix.replication.utility;

import java.io.Serializable;
import java.util.ArrayList;

public class ModifiedPublishedTable implements Serializable
{
	private static final long serialVersionUID = -6699167755802026085L;
	
	/**
	 * Index constants into the array returned by getTableID.
	 */
	public static final int SCHEMA_NAME = 0;
	public static final int TABLE_NAME = 1;
	
	String tableName = "";
	String schemaName = "";
	
	ArrayList modifiedColumnsList = new ArrayList();
	
	public ModifiedPublishedTable(){}
	
	public ModifiedPublishedTable(String schemaName, String tableName)
	{
		this.schemaName = (schemaName != null)? schemaName : "";
		this.tableName = (tableName != null)? tableName : "";
	}
	
	public String getSchemaName()
	{
		return schemaName;
	}
	
	public String getTableName()
	{
		return tableName;
	}
	
	public String getSchemaQualifiedTableName()
	{
		// For schema sales and table orders this gives sales.orders; with both names empty it
		// gives a lone dot.
		return schemaName + "." + tableName;
	}
	
	// Method to set table IDs
	public void setTableID(String schemaName, String tableName)
	{
		this.schemaName = (schemaName != null)? schemaName : "";
		this.tableName = (tableName != null)? tableName : "";
	}
	
	// Method to get table IDs
	public String[] getTableID()
	{
		return new String[]{schemaName, tableName};
	}
	
	public ModifiedTablesColumns createModifiedTablesColumnsInstance()
	{
		// The new object is not added to this table; pass it to addModifiedTablesColumn.
		return new ModifiedTablesColumns();
	}
	
	public boolean addModifiedTablesColumn(ModifiedTablesColumns mtc)
	{
		return modifiedColumnsList.add(mtc);
	}

        public ArrayList getModifiedTablesColumns()
        {
                return modifiedColumnsList;
        }
}
