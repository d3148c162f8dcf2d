package com.drararix.replication.backend.metadata;

import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.backend.dao.publisher.PublisherDAO;
import com.drararix.replication.common.RepException;

public class MetaDataFactory {

	/**
	 * Created once during class initialisation, so every getInstance call returns the same object
	 * without locking.
	 */
	private static final MetaDataFactory INSTANCE;

	static {
		INSTANCE = new MetaDataFactory();
	}

	private MetaDataFactory()
	{
		// Nothing for now
	}

	public static MetaDataFactory getInstance()
	{
		return INSTANCE;
	}

	/**
	 * To create ITable object according to the database vendor type.
	 * 
	 * @param	dbType
	 *        	Database vendor type. Oracle/PostgreSQL/SQL Server/EnterpriseDB
	 * @param	schemaName
	 *        	Table's schema name.
	 * @param	tableName
	 *        	Table Name
	 * @param	isSchemaNameCaseSensitive
	 *        	Whether table's schema name is case sensitive
	 * @param	isCaseSensitive
	 *        	Whether table name is case sensitive
	 * @param	sourcePublisher
	 *        	PublisherDAO object
	 * 
	 * @return	ITable object. It can be an object of one of the following classes: PGTable,
	 *        	OraTable, SQLServerTable and EDBTable
	 */
	public ITable createTable(RepConstants.DATABASE_TYPE dbType, String schemaName, String tableName,
			boolean isSchemaNameCaseSensitive, boolean isCaseSensitive, PublisherDAO sourcePublisher)
			throws RepException
	{
		switch (dbType) {
			case ENTERPRISEDB:
				return new EDBTable(schemaName, tableName, isSchemaNameCaseSensitive, isCaseSensitive, sourcePublisher);
			case ORACLE:
				return new OraTable(schemaName, tableName, isSchemaNameCaseSensitive, isCaseSensitive, sourcePublisher);
			case SQLSERVER:
				return new SQLServerTable(schemaName, tableName, isSchemaNameCaseSensitive, isCaseSensitive, sourcePublisher);
			case POSTGRESQL:
			// ENTERPRISEDB_PGMODE gets a PGTable, not an EDBTable, so it follows PostgreSQL
			// identifier rules and reports no EnterpriseDB type.
			case ENTERPRISEDB_PGMODE:
				return new PGTable(schemaName, tableName, isSchemaNameCaseSensitive, isCaseSensitive, sourcePublisher);
		}
		// Reached for any enum value not listed above. A null dbType throws NullPointerException
		// at the switch instead.
		throw new RepException("The database type is not supported.");
	}// End of createTable

	/**
	 * To create ITable object according to the database vendor type.
	 * @throws RepException
	 */
	public ITable createTable(RepConstants.DATABASE_TYPE dbType, String schemaName, String tableName,
			String shadowTableName) throws RepException
	{
		// This overload has no SQLSERVER or ENTERPRISEDB_PGMODE case, so those types throw
		// RepException here, even though the other overload accepts them.
		switch (dbType) {
			case ENTERPRISEDB:
				return new EDBTable(schemaName, tableName, shadowTableName);
			case ORACLE:
				return new OraTable(schemaName, tableName, shadowTableName);
			case POSTGRESQL:
				return new PGTable(schemaName, tableName, shadowTableName);
		}
		throw new RepException("The database type is not supported.");
	}// End of createTable
	
}// End of class MetaDataFactory
