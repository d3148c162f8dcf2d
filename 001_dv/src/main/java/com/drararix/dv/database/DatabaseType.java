/*
 * Lists the supported DBMSs and gives, for each, the JDBC driver class, URL format, default port,
 * rules for folding and quoting object names, and system-table prefixes. getDatabaseType turns a
 * configured name into a constant and returns UNKNOWN for anything it does not recognise. The
 * switch-based methods have no branch for UNKNOWN, so once past their null checks they throw
 * AssertionError for it, while isPGFamily returns false.
 */
package com.drararix.dv.database;

import com.drararix.dv.util.Utilities;

public enum DatabaseType {
	   POSTGRESQL, ENTERPRISEDB, MYSQL, ORACLE, SQLSERVER, SYBASE, UNKNOWN;

	  /**
	   * The comparison ignores case, so "oracle" and "Oracle" both give ORACLE, and the result is
	   * never null.
	   */
	  public static DatabaseType getDatabaseType(String dbmsName)
	  {
	    if (dbmsName.toUpperCase().equalsIgnoreCase("ENTERPRISEDB")) {
	      return ENTERPRISEDB;
	    }
	    if (dbmsName.toUpperCase().equalsIgnoreCase("POSTGRESQL")) {
	      return POSTGRESQL;
	    }
	    if (dbmsName.toUpperCase().equalsIgnoreCase("ORACLE")) {
	      return ORACLE;
	    }
	    if (dbmsName.toUpperCase().equalsIgnoreCase("MYSQL")) {
	      return MYSQL;
	    }
	    if (dbmsName.toUpperCase().equalsIgnoreCase("SQLSERVER")) {
	        return SQLSERVER;
	      }
	    if (dbmsName.toUpperCase().equalsIgnoreCase("SYBASE")) {
	        return SYBASE;
	      }
	   
	    return UNKNOWN;
	  }

	  public String getDatabaseDriverClassName()
	  {
	    switch (this)
	    {
	    case ENTERPRISEDB: 
	      return "com.drararix.Driver";
	    case POSTGRESQL: 
	      return "org.postgresql.Driver";
	    case ORACLE: 
	      return "oracle.jdbc.driver.OracleDriver";
	      case MYSQL:
	          return "com.mysql.cj.jdbc.Driver";
	    case SYBASE:
	    	return "net.sourceforge.jtds.jdbc.Driver";
	    case SQLSERVER:
	    	return "com.microsoft.sqlserver.jdbc.SQLServerDriver";
	    }
	    throw new AssertionError("Unknown database type: " + this);
	  }

	  public String getDatabaseURL(String host, String port, String dbName, boolean isServiceNameExplicitlySet)
	  {
	    switch (this)
	    {
	    case ENTERPRISEDB: 
	      return "jdbc:edb://" + host + ":" + port + "/" + dbName;
	    case POSTGRESQL: 
	      return "jdbc:postgresql://" + host + ":" + port + "/" + dbName;
	    case ORACLE: 
	      if (isServiceNameExplicitlySet) {
	        return "jdbc:oracle:thin:@//" + host + ":" + port + "/" + dbName;
	      }
	      return "jdbc:oracle:thin:@" + host + ":" + port + ":" + dbName;
	    case MYSQL: 
	      return "jdbc:mysql://" + host + ":" + port + "/" + dbName;
	      case SYBASE:
	    	  return "jdbc:jtds:sybase://" + host + ":" + port + "/" + dbName;
	      case SQLSERVER:
	            return "jdbc:sqlserver://" + host + ":" + port + ";databaseName=" + dbName + ";encrypt=true;trustServerCertificate=false";
	    }
	    throw new AssertionError("Unknown database type: " + this);
	  }

	  /**
	   * ConnectionManager falls back on this when no port was configured.
	   */
	  public String getDatabaseDefaultPort()
	  {
	    switch (this)
	    {
	    case ENTERPRISEDB: 
	      return "5444";
	    case POSTGRESQL: 
	      return "5432";
	    case ORACLE: 
	      return "1521";
	    case MYSQL: 
	      return "3306";
	    case SYBASE:
	    	return "5000";
	    case SQLSERVER:
	        return "1433";
	    }
	    throw new AssertionError("Unknown database type: " + this);
	  }

	  /**
	   * Names that Utilities reports as case-sensitive come back unchanged. Others are folded to
	   * lower case for the PostgreSQL family, Sybase and SQL Server, to upper case for Oracle, and
	   * left as is for MySQL. So "orders" becomes "ORDERS" on Oracle and "ORDERS" becomes
	   * "orders" on PostgreSQL, while the mixed-case "Orders" is case-sensitive and kept.
	   */
	  public String getMetaDataWithPreparedCase(String metaDataName)
	  {
	    // A null name comes back before the switch, so even UNKNOWN does not throw here.
	    if (metaDataName == null) {
	      return metaDataName;
	    }
	    switch (this)
	    {
	    case ENTERPRISEDB: 
	    case POSTGRESQL: 
	      return Utilities.isCaseSensitive(metaDataName, this, true) ? metaDataName : metaDataName.toLowerCase();
	    case ORACLE: 
	      return Utilities.isCaseSensitive(metaDataName, this, true) ? metaDataName : metaDataName.toUpperCase();
	    case MYSQL: 
	      return metaDataName;
	    case SYBASE:
	    	return Utilities.isCaseSensitive(metaDataName, this, true) ? metaDataName : metaDataName.toLowerCase();
	    case SQLSERVER:
	        return Utilities.isCaseSensitive(metaDataName, this, true) ? metaDataName : metaDataName.toLowerCase();
	      
	    }
	    throw new AssertionError("Unknown database type: " + this);
	  }

	  /**
	   * On Oracle, if Utilities counts Orders as case-sensitive it comes back as "Orders" inside
	   * double quotes, while a name it does not count that way comes back folded and unquoted, as
	   * when orders becomes ORDERS. MySQL names are never quoted.
	   */
	  public String getMetaDataAsPreparedEntity(String metaDataName)
	  {
	    switch (this)
	    {
	    case ENTERPRISEDB: 
	    case POSTGRESQL: 
	    case ORACLE:
	    case SYBASE:
	        // Case-sensitive names are quoted so the database keeps their case
	        return Utilities.isCaseSensitive(metaDataName, this, true) ? "\"" + metaDataName + "\"" : getMetaDataWithPreparedCase(metaDataName);
	    case SQLSERVER:
	        return Utilities.isCaseSensitive(metaDataName, this, true) ? "\"" + metaDataName + "\"" : getMetaDataWithPreparedCase(metaDataName);
	    case MYSQL: 
	      return getMetaDataWithPreparedCase(metaDataName);
	    }
	    throw new AssertionError("Unknown database type: " + this);
	  }

	  /**
	   * Prefixes are matched on the lower-cased name, so "BIN$ABC" on Oracle and "RREP_LOG" on
	   * EnterpriseDB count as system tables. PostgreSQL, MySQL, SQL Server and Sybase report none,
	   * and a null name is never one.
	   */
	  public boolean isSystemTable(String tableName)
	  {
	    if (tableName == null) {
	      return false;
	    }
	    String tableNameLowerCased = tableName.toLowerCase();
	    switch (this)
	    {
	    case ENTERPRISEDB: 
	      return tableNameLowerCased.startsWith("rrep_");
	    case POSTGRESQL: 
	    case MYSQL:
	    case SQLSERVER:
	    case SYBASE:
	    	return false;
	    case ORACLE: 
	      return (tableNameLowerCased.startsWith("rrep_")) || (tableNameLowerCased.startsWith("bin$")) || (tableNameLowerCased.startsWith("dm$")) || (tableNameLowerCased.startsWith("dr$")) || (tableNameLowerCased.startsWith("wk$")) || (tableNameLowerCased.startsWith("wm$")) || (tableNameLowerCased.startsWith("xdb$"));
	    }
	    throw new AssertionError("Unknown database type: " + this);
	  }

	  /**
	   * The switch has no default, so every other constant, UNKNOWN included, falls through to
	   * false.
	   */
	  public boolean isPGFamily()
	  {
	    switch (this)
	    {
	    case ENTERPRISEDB: 
	    case POSTGRESQL: 
	      return true;
	    }
	    return false;
	  }
}
