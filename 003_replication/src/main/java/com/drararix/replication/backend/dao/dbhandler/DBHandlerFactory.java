/*
 * Maps a database type to a newly created handler for it, so each call returns a separate
 * instance, with both EnterpriseDB modes sharing one handler class.
 */
package com.drararix.replication.backend.dao.dbhandler;

import com.drararix.replication.backend.RepConstants;

/**
 * A factory class to create different types of database handlers.
 * 
 */
public class DBHandlerFactory
{
    /**
     * Private so the class serves only through its static method.
     */
    private DBHandlerFactory()
    {
    }
    
    public static IDBHandler createDBHandler(RepConstants.DATABASE_TYPE dbType)
    {        
        // A null dbType makes this switch throw NullPointerException before any case is tried.
        switch(dbType)
        {
            case POSTGRESQL:
                return new PGDBHandler();
            case ENTERPRISEDB:
            case ENTERPRISEDB_PGMODE:
                return new EDBDBHandler();
            case ORACLE:
                return new OraDBHandler();
            case SQLSERVER:
                return new SQLServerDBHandler();
            default:
                // Any other type fails with an AssertionError, which is an Error, not an
                // Exception.
                throw new AssertionError("The database type " + dbType + " is not supported.");
        }
    }
}
