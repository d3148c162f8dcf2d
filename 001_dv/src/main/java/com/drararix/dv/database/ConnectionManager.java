package com.drararix.dv.database;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

public class ConnectionManager {
	  private static ConnectionManager instance = null;
	  
	  /**
	   * Prefix that marks an Oracle database name as a service name rather than a SID; it is
	   * matched without regard to case.
	   */
	  private static final String SERVICE_NAME_PLACEHOLDER = "servicename=";
	  
	  private ConnectionManager() {}
	  
	  public static ConnectionManager getInstance() {
	    if (instance != null)
	    {
	      return instance;
	    }
	    instance = new ConnectionManager();
	    return instance;
	  }
	  
	  public static boolean hasServiceNamePlaceHolder(String oraDBName) {
		    return oraDBName.toLowerCase().startsWith(SERVICE_NAME_PLACEHOLDER);
		  }
		  
		  private static String prependServiceNamePlaceHolder(String oraServiceName) {
		    return SERVICE_NAME_PLACEHOLDER + oraServiceName;
		  }
		  
		  /**
		   * Keeps the text after the '=' of a prefixed name, so "servicename=ORCLPDB" gives
		   * "ORCLPDB"; a name without the prefix comes back unchanged.
		   */
		  private static String removeServiceNamePlaceHolder(String oraDBName) {
		    if (hasServiceNamePlaceHolder(oraDBName))
		    {
		      return oraDBName.split("=")[1];
		    }
		    return oraDBName;
		  }
		  
		  /**
		   * Returns a two-element array: the name with any service-name prefix removed, and the
		   * string "true" or "false" telling whether the prefix was there. For "servicename=XE"
		   * the result is {"XE", "true"}, and for "XE" it is {"XE", "false"}; callers turn the
		   * second element back into a boolean with Boolean.parseBoolean.
		   */
		  public static String[] parseOraServiceName(String rawDBName) {
		    String[] parsedDBName = { rawDBName, "false" };
		    if (hasServiceNamePlaceHolder(rawDBName))
		    {
		      parsedDBName[0] = removeServiceNamePlaceHolder(rawDBName);
		      parsedDBName[1] = "true";
		    }
		    return parsedDBName;
		  }
		  
		  /**
		   * Loading the class by name lets the driver register itself with DriverManager, and a
		   * missing class comes back as an SQLException with the original message. MySQL is
		   * skipped, so DriverManager must find that driver by itself, and for UNKNOWN the
		   * class-name lookup throws AssertionError, which is not converted.
		   */
		  public void loadDBDriver(DatabaseType dbmsType) throws SQLException
		  {
		    if (dbmsType != DatabaseType.MYSQL) {
		      try
		      {
		        Class.forName(dbmsType.getDatabaseDriverClassName());
		      }
		      catch (ClassNotFoundException e)
		      {
		        throw new SQLException(e.getMessage());
		      }
		    }
		  }
		  
		  /**
		   * Reads the keys dbms, host, port, database, user and password into a
		   * DatabaseInformation, and any key that is absent becomes null. A null host or port is
		   * later replaced by defaults in getConnection, and an unrecognised dbms value becomes
		   * UNKNOWN rather than an error here.
		   */
		  public DatabaseInformation getDatabaseInformationFor(String propertyFiles) throws SQLException {
			    FileInputStream in = null;
			    try
			    {
			      in = new FileInputStream(new File(propertyFiles));
			      Properties props = new Properties();
			      props.load(in);
			      
			      return new DatabaseInformation(props.getProperty("dbms"), 
			        props.getProperty("host"), 
			        props.getProperty("port"), 
			        
			        props.getProperty("database"), 
			        props.getProperty("user"), 
			        
			        props.getProperty("password"));
			    }
			    catch (FileNotFoundException e)
			    {
			      System.err.println("FileNotFoundException while reading connection file: " + e.getMessage());
			      throw new SQLException(e.getMessage());
			    }
			    catch (IOException e)
			    {
			      System.err.println("IOException while loading connenction: " + e.getMessage());
			      throw new SQLException(e.getMessage());
			    }
			    finally
			    {
			      closeConnectionInfoFile(in);
			    }
			  }
			  
			  public Connection getConnection(String propertyFiles) throws SQLException {
			    return getConnection(getDatabaseInformationFor(propertyFiles));
			  }
			  
			  public Connection getConnection(DatabaseInformation dbInfo) throws SQLException {
			    return getConnection(dbInfo.getDatabaseType(), dbInfo
			      .getHost(), dbInfo.getPort(), dbInfo
			      .getDatabase(), dbInfo.getUser(), dbInfo.getPassword());
			  }
			  
			  /**
			   * Splits the settings over two files: the first supplies dbms, host, port and
			   * database. The second is handed whole to the driver as connection properties, so it
			   * must carry the login keys the driver reads, such as user and password.
			   */
			  public Connection getConnection(String propertyFile1, String propertyFile2) throws SQLException
			  {
			    FileInputStream in = null;
			    try
			    {
			      in = new FileInputStream(new File(propertyFile1));
			      Properties dbmsAndHostAndDbNameProps = new Properties();
			      dbmsAndHostAndDbNameProps.load(in);
			      
			      String dbms = dbmsAndHostAndDbNameProps.getProperty("dbms");
			      String host = dbmsAndHostAndDbNameProps.getProperty("host");
			      String port = dbmsAndHostAndDbNameProps.getProperty("port");
			      String database = dbmsAndHostAndDbNameProps.getProperty("database");
			      // The first stream is closed before the variable is reused, because the finally
			      // block only sees whichever stream the variable holds when it runs.
			      closeConnectionInfoFile(in);
			      
			      in = new FileInputStream(new File(propertyFile2));
			      Properties usernameAndPwProps = new Properties();
			      usernameAndPwProps.load(in);
			      
			      return getConnection(DatabaseType.getDatabaseType(dbms), host, port, database, usernameAndPwProps);
			    }
			    catch (FileNotFoundException e)
			    {
			      System.err.println("FileNotFoundException while reading connection or information file: " + e.getMessage());
			      throw new SQLException(e.getMessage());
			    }
			    catch (IOException e)
			    {
			      System.err.println("IOException while loading connenction or information file: " + e.getMessage());
			      throw new SQLException(e.getMessage());
			    }
			    finally
			    {
			      closeConnectionInfoFile(in);
			    }
			  }
			  
			  public Connection getConnection(DatabaseType dbmsType, String host, String port, String database, Properties props)
										    throws SQLException
										  {
										    if (host == null) {
										      host = "127.0.0.1";
										    }
										    if (port == null) {
										      port = dbmsType.getDatabaseDefaultPort();
										    }
										    boolean isServiceNameExplicitlySet = false;
										    if (dbmsType == DatabaseType.ORACLE)
										    {
										      // Only Oracle URLs tell a service name from a SID,
										      // so the prefix is parsed for Oracle alone; other
										      // types receive a servicename= name unchanged.
										      String[] parsedOraDBName = parseOraServiceName(database);
										      database = parsedOraDBName[0];
										      isServiceNameExplicitlySet = Boolean.parseBoolean(parsedOraDBName[1]);
										    }
										    loadDBDriver(dbmsType);
										    
										    return DriverManager.getConnection(dbmsType.getDatabaseURL(host, port, database, isServiceNameExplicitlySet), props);
										  }
			  
			  public Connection getConnection(DatabaseType dbmsType, String host, String port, String database, String user, String pw)
										   throws SQLException
										 {
										   if (host == null) {
										     host = "127.0.0.1";
										   }
										   if (port == null) {
										     port = dbmsType.getDatabaseDefaultPort();
										   }
										   boolean isServiceNameExplicitlySet = false;
										   if (dbmsType == DatabaseType.ORACLE)
										   {
										     String[] parsedOraDBName = parseOraServiceName(database);
										     database = parsedOraDBName[0];
										     isServiceNameExplicitlySet = Boolean.parseBoolean(parsedOraDBName[1]);
										   }
										   loadDBDriver(dbmsType);
										   
										   return DriverManager.getConnection(dbmsType.getDatabaseURL(host, port, database, isServiceNameExplicitlySet), user, pw);
										 }
										  
			  
			  
			  
			  /**
			   * Ignores close failures so that cleanup in a finally block cannot replace the
			   * exception already on its way out.
			   */
			  private void closeConnectionInfoFile(FileInputStream in) {
			    if (in != null) {
			      try
			      {
			        in.close();
			      }
			      catch (Exception localException) {}
			    }
			  }
			  
			  /**
			   * These static helpers accept null and ignore SQLException on close, so callers can
			   * call them unconditionally in finally blocks, even for resources that were never
			   * opened.
			   */
			  public static void closeResultSet(ResultSet rs)
			  {
			    if (rs != null) {
			      try
			      {
			        rs.close();
			      }
			      catch (SQLException localSQLException) {}
			    }
			  }
			  
			  public static void closeStatement(Statement stmt)
			  {
			    if (stmt != null) {
			      try
			      {
			        stmt.close();
			      }
			      catch (SQLException localSQLException) {}
			    }
			  }
			  
			  public static void closeConnection(Connection conn)
			  {
			    if (conn != null) {
			      try
			      {
			        conn.close();
			      }
			      catch (SQLException localSQLException) {}
			    }
			  }
	  

}
