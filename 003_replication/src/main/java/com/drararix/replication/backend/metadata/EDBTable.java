package com.drararix.replication.backend.metadata;

import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.backend.dao.publisher.PublisherDAO;
import com.drararix.replication.backend.dao.publisher.PublisherUtil;

/**
 * Reuses all PGTable behaviour and changes only the identifier case rule and the reported database
 * type.
 */
public class EDBTable extends PGTable {
	
	/**
	 * Constructor for creating a new EDBTable.
	 * 
	 * @param schemaName Table's schema name.
	 * @param tableName Name of the Table.
	 * @param isSchemaNameCaseSensitive Whether schema of the table is case sensitive.
	 * @param isCaseSensitive Whether name of the table is case sensitive.
	 * @param sourcePublisher Calling publisher.
	 */
	public EDBTable(String schemaName, String tableName, boolean isSchemaNameCaseSensitive, boolean isCaseSensitive, PublisherDAO sourcePublisher)
	{
		super(schemaName, tableName, isSchemaNameCaseSensitive, isCaseSensitive, sourcePublisher);
	}

	/**
	 * @see PGTable#PGTable(String, String, String)
	 */
	public EDBTable(String schemaName, String tableName, String shadowTableName)
	{
		super(schemaName, tableName, shadowTableName);
	}
	
	/**
	 * Checks if the identifier is case sensitive.
	 * 
	 * @param identifier Column name/table name
	 * @return true : If columnName/tableName is case sensitive
	 * 		   false: If columnName/tableName is case insensitive
	 */
	@Override
	public boolean isIdentifierCaseSensitive(String identifier)
	{
		// Case sensitivity is judged by the EnterpriseDB rules in PublisherUtil, not by the rule
		// inherited from PGTable.
		return PublisherUtil.isIdentifierCaseSensitive(identifier, RepConstants.DATABASE_TYPE.ENTERPRISEDB);		
	}

	/**
	 * @see ITable#parentDBType()
	 */
	@Override
	public RepConstants.DATABASE_TYPE parentDBType()
	{
		// Although this extends PGTable, callers that branch on parentDBType see EnterpriseDB, not
		// PostgreSQL.
		return RepConstants.DATABASE_TYPE.ENTERPRISEDB;
	}
	
}
