package com.drararix.replication.backend.dao.dbhandler;

/**
 * EDB database specific functionalities are implemented here.
 * 
 * 
 */
public class EDBDBHandler extends PGDBHandler
{
    /** Default Product name*/
    private static final String DEFAULT_PRODUCT_NAME = "EnterpriseDB";
    
    /**The minimum supported version of the database.*/
    private static final String MINIMUM_SUPPORTED_DB_VERSION = "8.2.4";

    /** The default port of the database. */
    private static final String DEFAULT_DB_PORT = "5444";

    public EDBDBHandler()
    {
        super();
        
        // Assigned after super() returns, so these values replace any that the PGDBHandler
        // constructor set.
        productName = DEFAULT_PRODUCT_NAME;
        minimumSupportedDbVersion = MINIMUM_SUPPORTED_DB_VERSION;
        defaultDbPort = DEFAULT_DB_PORT;
    }
}
