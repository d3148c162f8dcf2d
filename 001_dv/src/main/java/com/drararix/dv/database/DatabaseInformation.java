/*
 * Holds the connection settings for one database, plus an optional schema and a table name that is
 * set later through setTableName. All four constructors lead to the seven-argument one, so its
 * null check on the type covers every path. The schema and table getters pass the stored names
 * through DatabaseType, which folds their case or quotes them for the chosen DBMS.
 */
package com.drararix.dv.database;

import java.sql.SQLException;

public class DatabaseInformation {
  private DatabaseType dbms;
  private String host;
  private String port;
  private String database;
  private String user;
  private String password;
  /**
   * Only setTableName fills this, since no constructor takes a table name, so it stays null until
   * that call.
   */
  private String tableName;
  private String schemaName;
  
  public DatabaseInformation(String dbmsName, String host, String port, String database, String user, String password)
    throws SQLException
  {
    this(DatabaseType.getDatabaseType(dbmsName), host, port, database, user, password, null);
  }
  
  public DatabaseInformation(DatabaseType dbmsType, String host, String port, String database, String user, String password)
    throws SQLException
  {
    this(dbmsType, host, port, database, user, password, null);
  }
  
  public DatabaseInformation(String dbmsName, String host, String port, String database, String user, String password, String tableSchema)
    throws SQLException
  {
    this(DatabaseType.getDatabaseType(dbmsName), host, port, database, user, password, tableSchema);
  }
  
  public DatabaseInformation(DatabaseType dbmsType, String host, String port, String database, String user, String password, String tableSchema)
    throws SQLException
  {
    // The String constructors never reach this, because an unrecognised name maps to UNKNOWN
    // rather than null; it only guards callers that pass a DatabaseType directly.
    if (dbmsType == null) {
      throw new SQLException("Database type is null.");
    }
    this.dbms = dbmsType;
    this.host = host;
    this.port = port;
    this.database = database;
    this.user = user;
    this.password = password;
    this.schemaName = tableSchema;
  }
  
  public DatabaseType getDatabaseType()
  {
    return this.dbms;
  }
  
  public String getHost()
  {
    return this.host;
  }
  
  public String getPort()
  {
    return this.port;
  }
  
  public String getDatabase()
  {
    return this.database;
  }
  
  public String getUser()
  {
    return this.user;
  }
  
  public String getPassword()
  {
    return this.password;
  }
  
  public String getSchemaName()
  {
    return this.dbms.getMetaDataWithPreparedCase(this.schemaName);
  }
  
  public String getSchemaNameAsPreparedEntity()
  {
    return this.dbms.getMetaDataAsPreparedEntity(this.schemaName);
  }
  
  public void setTableName(String tableName)
  {
    this.tableName = tableName;
  }
  
  public String getTableName()
  {
    return this.dbms.getMetaDataWithPreparedCase(this.tableName);
  }
  
  public String getTableNameAsPreparedEntity()
  {
    return this.dbms.getMetaDataAsPreparedEntity(this.tableName);
  }
  
  /**
   * Joins host, port and database, as in db1:5432/sales; a null part is printed as "null".
   */
  public String getIdentity()
  {
    return this.host + ":" + this.port + "/" + this.database;
  }
}
