/*
 * Base for per-database connection descriptors, which subclasses fill with host, port, database,
 * credentials, a JDBC URL and driver properties. Callers get connections through getConnection. It
 * uses the DBCP pool once an initializeDatabasePooling overload has set the data source, or opens
 * a direct DriverManager connection otherwise, and after the first success it lets subclasses load
 * server options. Static helpers build URLs for each database type and parse them back into host,
 * port and database, and close JDBC objects while logging failures. A fair lock lets callers
 * serialize their use of one descriptor.
 */
package com.drararix.replication.backend.dao.connection;

import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.backend.ReplicationHandler;
import com.drararix.replication.backend.Utility;
import com.drararix.replication.common.RepException;
import com.drararix.replication.common.ServerConf;
import com.drararix.replication.common.ServerConfProperty;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Properties;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

import org.apache.commons.dbcp.ConnectionFactory;
import org.apache.commons.dbcp.DriverManagerConnectionFactory;
import org.apache.commons.dbcp.PoolableConnectionFactory;
import org.apache.commons.dbcp.PoolingDataSource;
import org.apache.commons.pool.impl.GenericObjectPool;

public abstract class RREPConnection implements IRREPConnection{

	/**
	 * Fair lock, so threads waiting in lockConnection acquire it in arrival order; each instance
	 * has its own, and callers pair lockConnection with unlockConnection.
	 */
	private ReentrantLock connLock=new ReentrantLock(true);
	/**
	 * Values held in hasValidLicense; only EDBConnection instances consult them in the isLicense
	 * checks.
	 */
	public static int LICENSE_VALID=1;
	public static int LICENSE_INVALID=2;
	public static int LICENSE_NOT_DETERMINED=3;
	
	/** logger */
	private static final Logger logger = Logger.getLogger(RREPConnection.class.getName());
	
	/**
	 * MessageFormat templates with {0} host, {1} port and {2} database, SID or service; the port
	 * is passed as a String, so it is inserted verbatim without digit grouping.
	 */
	private static final String SQL_SERVER_JDBC_URL_PATTERN = "jdbc:jtds:sqlserver://{0}:{1}/{2}";
	private static final String MS_SQL_SERVER_JDBC_URL_PATTERN = "jdbc:sqlserver://{0}:{1};databaseName={2}";
	private static final String PG_JDBC_URL_PATTERN = "jdbc:postgresql://{0}:{1}/{2}";
	private static final String EDB_JDBC_URL_PATTERN = "jdbc:edb://{0}:{1}/{2}";
	private static final String ORA_JDBC_THIN_URL_PATTERN = "jdbc:oracle:thin:@{0}:{1}:{2}";
	private static final String ORA_JDBC_THIN_SERVICE_URL_PATTERN = "jdbc:oracle:thin:@//{0}:{1}/{2}";
	
	protected String host;
	protected String port;
	protected String db;
	protected String user;
	protected String password;
	
	/**
	 * Set by either initializeDatabasePooling overload and nulled by removeConnectionFromPool;
	 * while null, getConnection falls back to direct DriverManager connections.
	 */
	protected DataSource ds=null;
	protected Properties connProp=null;
	protected String url=null;
	protected PoolableConnectionFactory poolableConnectionFactory=null;
	
	/**
	 * Appended only by getUrl(true); the pool and getNonPooledConnection connect with the url
	 * field as it stands.
	 */
	protected String urlOptions=null;
	
	protected int hasValidLicense=LICENSE_VALID;
	
	/**
	 * keeps the validation query
	 */
	protected String validationQuery=null;
	
	/**
	 * Set after the first successful loadDBConfOptions call so it runs once per pool life; reset
	 * by removeConnectionFromPool.
	 */
	private boolean confOptionsLoaded=false;

	/**
	 * only used for identify control DB connection.
	 */
	private boolean ctrlDBConn=false;

	protected RREPConnection(){
		
	}
	
	/**
	 * The calling method name and the label "connLock" are handed to Utility together with the
	 * lock.
	 */
	public void lockConnection(String callingMethodName){
		Utility.lock(connLock,callingMethodName, "connLock");
	}
	
	public void unlockConnection(String callingMethodName){
		Utility.unLock(connLock,callingMethodName, "connLock");
	}
	
	/**
	 * For EDBConnection instances the three checks are mutually exclusive views of
	 * hasValidLicense; every other type reports valid, never invalid and never undetermined.
	 */
	public boolean isLicenseValid(){
		if(this instanceof EDBConnection){
			return hasValidLicense==LICENSE_VALID;
		}else{
			return true;
		}
	}
	
	public boolean isLicenseInvalid(){
		if(this instanceof EDBConnection){
			return hasValidLicense==LICENSE_INVALID;
		}else{
			return false;
		}
	}
	
	public boolean isLicenseStatusNotDetermined(){
		if(this instanceof EDBConnection){
			return hasValidLicense==LICENSE_NOT_DETERMINED;
		}else{
			return false;
		}
	}
	
	public String getUrlOptions(){
		return urlOptions;
	}
	
	public void setUrlOptions(String urlOptions){
		this.urlOptions=urlOptions;
	}
	
	private String appendURLOptions(String url){
		if(urlOptions!=null&&!urlOptions.trim().isEmpty()){
			//append options seperator
			if(isUseMicrosftDriver()){
				url=url+";";
			}else{
				if(url.contains("?")){
					url=url+"&";
				}else{
					url=url+"?";
				}
			}
			url=url+urlOptions;
		}
		return url;
	}
	
	private boolean isUseMicrosftDriver(){
		return url.contains("jdbc:sqlserver");
	}
	
	/**
	 * Initializes connection pool.
	 */
	public void initializeDatabasePooling(){
		logger.log(Level.INFO,"Initializing connection pooling for database {0} ...",new Object[]{getDBIdentity()});
		// create an object pool
	    GenericObjectPool connectionPool = new GenericObjectPool(null);
	    connectionPool.setMaxWait(10000L);
	    int  maxIdleConnCount;
	    // The idle cap is the sync-load thread limit up to 8, e.g. limit 4 gives 4 and limit 12
	    // gives 8; with WHEN_EXHAUSTED_GROW a borrow past the active limit creates a new
	    // connection instead of waiting.
	    if(ReplicationHandler.getSyncLoadThreadLimit()<=8){
	    	maxIdleConnCount=ReplicationHandler.getSyncLoadThreadLimit();
	    }else{
	    	maxIdleConnCount=8;
	    }
	    connectionPool.setMaxIdle(maxIdleConnCount);
	    connectionPool.setMinIdle(0);
	    // Connections idle for 3 minutes are closed by an evictor that runs every 4 minutes; min
	    // idle 0 lets the pool shrink to empty.
	    connectionPool.setMinEvictableIdleTimeMillis(3*60000);
	    connectionPool.setTimeBetweenEvictionRunsMillis(4*60000);
	    connectionPool.setWhenExhaustedAction(GenericObjectPool.WHEN_EXHAUSTED_GROW);
	    // Each borrow is checked with validationQuery, which subclasses set, so stale connections
	    // are dropped before use.
	    connectionPool.setTestOnBorrow(true);
	    // create a connection factory
	    ConnectionFactory connectionFactory = new DriverManagerConnectionFactory(getUrl(false), connProp);
	    // create a poolable connection factory
	    poolableConnectionFactory = new PoolableConnectionFactory(connectionFactory, connectionPool, null, validationQuery, false, true);  
	    // The factory above uses no statement pool, the subclass validation query, read-write and
	    // auto-commit defaults; its validation query timeout comes from server configuration and
	    // is zero or more.
	    int jdbcPoolValidationQueryTimeout=ServerConf.getPositiveOrZeroIntProperty(ServerConfProperty.JDBC_POOL_VALIDATION_QUERY_TIMEOUT);
	    poolableConnectionFactory.setValidationQueryTimeout(jdbcPoolValidationQueryTimeout);
	    // create the pooling data source
	    PoolingDataSource dataSource = new PoolingDataSource(connectionPool);
	    ds=dataSource;
	}
	
	/**
	 * Creates connection pool with the specified max idle instances 
	 * 
	 * @param maxIdle maximum number of idle instances
	 */
	public void initializeDatabasePooling(int maxIdle){
		// Lighter variant: only max idle is set, the rest keep GenericObjectPool defaults, and no
		// validation query is passed.
		logger.log(Level.INFO,"Initializing connection pooling for database {0} with max idle instance count {1} ...",new Object[]{getDBIdentity(),maxIdle});
		// create an object pool
	    GenericObjectPool connectionPool = new GenericObjectPool(null);
	    connectionPool.setMaxIdle(maxIdle);
	    // create a connection factory
	    ConnectionFactory connectionFactory = new DriverManagerConnectionFactory(getUrl(false), connProp);
	    // create a poolable connection factory
	    poolableConnectionFactory = new PoolableConnectionFactory(connectionFactory, connectionPool, null, null, false, true);  
	    // create the pooling data source
	    PoolingDataSource dataSource = new PoolingDataSource(connectionPool);
	    ds=dataSource;
	}

	/**
	 * These close helpers log and swallow SQLException so they can run in finally blocks without
	 * hiding the original error; null arguments are ignored.
	 */
	public static void closeConnection(Connection con) {
		if(con!=null){
			try {
				con.close();
			} catch (SQLException ex) {
				logger.log(Level.WARNING, ex.getMessage(), ex);
			}
		}
	}
	
	/**
	 * Each element is closed independently, so one failure does not stop the rest; a null or empty
	 * list does nothing.
	 */
	public static void closeConnection(ArrayList<Connection> conList) {
		if(conList!=null&&conList.size()>0){
			for(Connection con:conList){
				if(con!=null){
					try {
						con.close();
					} catch (SQLException ex) {
						logger.log(Level.WARNING, ex.getMessage(), ex);
					}
				}
			}
		}
	}
	
	public static void closeResultSet(ResultSet rs) {
		if(rs!=null){
			try {
				rs.close();
			} catch (SQLException ex) {
				logger.log(Level.WARNING, ex.getMessage(), ex);
			}
		}
	}
	
	public static void setAutoCommit(Connection conn,boolean autoCommit) {
		if(conn!=null){
			try {
				conn.setAutoCommit(autoCommit);
			} catch (SQLException ex) {
				logger.log(Level.WARNING, ex.getMessage(), ex);
			}
		}
	}
	
	public static void closeStatement(Statement st) {
		if(st!=null){
			try {
				st.close();
			} catch (SQLException ex) {
				logger.log(Level.WARNING, ex.getMessage(), ex);
			}
		}
	}
	
	public Connection getConnection() throws SQLException{
		Connection conn;
		// Read on every call; a missing property parses as false, so the pool is used whenever it
		// exists.
		boolean useNonPooledConnection=Boolean.parseBoolean(ServerConf.getProperty(ServerConfProperty.USE_NON_POOLED_CONNECTION));
		// if non pooled connection requested or connection pool is not created, get a new connection
		if(ds!=null&&!useNonPooledConnection){
			conn=ds.getConnection();
		}else{
			conn=getNonPooledConnection();
		}
		// Subclass options are loaded from the first connection obtained; a failure is only
		// logged, and the load is retried on the next call.
		if(!confOptionsLoaded){
			try {
				loadDBConfOptions(conn);
				//mark as conf options are loaded
				confOptionsLoaded=true;
			} catch (SQLException sqle) {
				logger.log(Level.WARNING, sqle.getMessage(), sqle);
			}
		}
		return conn;
	}

	/**
	 * Load DB specific configuration options. 
	 * Sub classes may override this method.
	 * 
	 * @param conn connection instance
	 * @throws SQLException if fails
	 */
	protected void loadDBConfOptions(Connection conn) throws SQLException {

	}

	public String getDb() {
		return db;
	}

	public String getHost() {
		return host;
	}

	public String getPassword() {
		return password;
	}

	public String getPort() {
		return port;
	}

	/**
	 * Without options this returns the url field, which pool setup uses.
	 */
	public String getUrl(boolean appendOptions) {
		if(appendOptions){
			return appendURLOptions(url);
		}else{
			return url;
		}
	}

	public String getUser() {
		return user;
	}
	
	/**
	 * Returns a new non pooled connection
	 * 
	 * @return new connection
	 * @throws SQLException
	 */
	public Connection getNonPooledConnection() throws SQLException{
		return DriverManager.getConnection(url, connProp);
	}
	
	public Connection getNonPooledConnection(int loginTimeout) throws SQLException{
		// Cloning keeps the timeout out of the shared connProp used by pooled and other direct
		// connections; zero or a negative value leaves the driver's default.
		Properties nonPoolConnProp=(Properties)connProp.clone();
		if(loginTimeout>0){
			nonPoolConnProp.setProperty("loginTimeout",String.valueOf(loginTimeout));
		}
		return DriverManager.getConnection(url, nonPoolConnProp);
	}
	
	/**
	 * Opens and immediately closes a direct connection to prove the server is reachable and the
	 * credentials work; any SQLException becomes a RepException with the same message.
	 */
	public boolean validateConnection(boolean checkLicense,int loginTimeout) throws RepException{
		Connection conn=null;
		try {
			conn=getNonPooledConnection(loginTimeout);
			return true;
		} catch (SQLException sqle) {
			logger.log(Level.SEVERE,sqle.getMessage(),sqle);
			throw new RepException(sqle.getMessage());
		}finally{
			closeConnection(conn);
		}
	}
	
	public static String[] resolveDBURL(RepConstants.DATABASE_TYPE dbType, String url, boolean oraServiceNameFlag){
		String[] dbInfo=new String[3];
		String[] temp=null;
		switch(dbType){
		case ENTERPRISEDB:
		case POSTGRESQL:
		case SQLSERVER:
				temp=url.split("//");
				if(url.contains("jdbc:sqlserver")){
					String[] temp2=temp[1].split(":");
					String[] temp3=temp2[1].split(";");
					dbInfo[0]=temp2[0];
					dbInfo[1]=temp3[0];
					dbInfo[2]=temp3[1].split("=")[1];
				}else{
					// The host is the text between '[' and ']', and parsing resumes two characters
					// later, past ']' and the ':' before the port.
					if(temp[1].startsWith("[")){
						int closingBracketIndex=temp[1].indexOf("]");
						dbInfo[0]=temp[1].substring(1,closingBracketIndex);
						//+2 for closing bracket and port separator
						String temp2=temp[1].substring(closingBracketIndex+2);
						String[] temp3=temp2.split("/");
						dbInfo[1]=temp3[0];
						dbInfo[2]=temp3[1].split("\\?")[0];
					}else{
						String[] temp2=temp[1].split(":");
						String[] temp3=temp2[1].split("/");
						dbInfo[0]=temp2[0];
						dbInfo[1]=temp3[0];
						dbInfo[2]=temp3[1].split("\\?")[0];
					}
				}
				break;
		case ORACLE:
				//if oraServiceNameFlag is true then use the service name pattern of oracle url, which is:
				//jdbc:oracle:thin:@//[hostname]:[port]/[service name]
				//otherwise use the SID based pattern which is:
				//jdbc:oracle:thin:@[hostname]:[port]:[sid]
				if(oraServiceNameFlag){
					temp=url.split("@//");
					if(temp[1].startsWith("[")){
						int closingBracketIndex=temp[1].indexOf("]");
						dbInfo[0]=temp[1].substring(1,closingBracketIndex);
						//+2 for closing bracket and port separator
						String temp2=temp[1].substring(closingBracketIndex+2);
						String[] temp3=temp2.split("/");
						dbInfo[1]=temp3[0];
						dbInfo[2]=temp3[1];
					}else{
						// 'jdbc:oracle:thin:@//h:1521/svc' splits into 'h:1521' and 'svc', then
						// host and port are split on ':'.
						String[] temp2=temp[1].split("/");
						dbInfo[2]=temp2[1];
						String[] temp3=temp2[0].split(":");
						dbInfo[0]=temp3[0];
						dbInfo[1]=temp3[1];
					}
				}else{
					temp=url.split("@");
					if(temp[1].startsWith("[")){
						int closingBracketIndex=temp[1].indexOf("]");
						dbInfo[0]=temp[1].substring(1,closingBracketIndex);
						//+2 for closing bracket and port separator
						String temp2=temp[1].substring(closingBracketIndex+2);
						String[] temp3=temp2.split(":");
						dbInfo[1]=temp3[0];
						dbInfo[2]=temp3[1];
					}else{
						// SID form: 'jdbc:oracle:thin:@h:1521:orcl' splits on ':' into host, port
						// and SID.
						String[] temp2=temp[1].split(":");
						dbInfo[0]=temp2[0];
						dbInfo[1]=temp2[1];
						dbInfo[2]=temp2[2];
					}
				}
				break;
		}
		return dbInfo;
	}
	
	/**
	 * Both ENTERPRISEDB modes share the edb pattern; any other type throws RepException.
	 */
	public static String getDBURL(RepConstants.DATABASE_TYPE dbType,String host,String port,String database,boolean oraServiceNameFlag) throws RepException{
		switch(dbType){
		case SQLSERVER:
			return getSQLServerDBURL(host, port, database);
		case ENTERPRISEDB_PGMODE:
		case ENTERPRISEDB:
			return getEDBDBURL(host, port, database);
		case POSTGRESQL:
			return getPGDBURL(host, port, database);
		case ORACLE:
			return getOraDBURL(host, port, database, oraServiceNameFlag);
		}
		throw new RepException("The database type is not supported.");
	}
	
	public static String getOraDBURL(String host,String port,String service,boolean oraServiceNameFlag){
		//put [ and ] if IPV6 address
		if(host!=null){
			if(host.contains(":")){
				host="["+host+"]";
			}
		}
		String url=ORA_JDBC_THIN_URL_PATTERN;
		if(oraServiceNameFlag){
			url=ORA_JDBC_THIN_SERVICE_URL_PATTERN;
		}
		return MessageFormat.format(url, host,port,service);
	}
	
	public static String getEDBDBURL(String host,String port,String database){
		if(host!=null){
			if(host.contains(":")){
				host="["+host+"]";
			}
		}
		return MessageFormat.format(EDB_JDBC_URL_PATTERN, host,port,database);
	}
	
	public static String getPGDBURL(String host,String port,String database){
		if(host!=null){
			if(host.contains(":")){
				host="["+host+"]";
			}
		}
		return MessageFormat.format(PG_JDBC_URL_PATTERN, host,port,database);
	}
	
	public static String getSQLServerDBURL(String host,String port,String database){
		// The setting is read on each call, and the bracketing below applies to both the jtds and
		// the Microsoft form.
		boolean useJtdsDriver=ServerConf.getBooleanProperty(ServerConfProperty.USE_JTDS_DRIVER);
		if(host!=null){
			if(host.contains(":")){
				host="["+host+"]";
			}
		}
		if(useJtdsDriver){
			return MessageFormat.format(SQL_SERVER_JDBC_URL_PATTERN, host, port, database);
		}else{
			return MessageFormat.format(MS_SQL_SERVER_JDBC_URL_PATTERN, host, port, database);
		}
	}
	
	public void removeConnectionFromPool() throws RepException{
		try{
			// ds is nulled first so later getConnection calls open direct connections; the pool's
			// idle connections are then cleared and the pool closed, and conf options reload with
			// the next connection. Any exception, including one from a pool never created, is
			// wrapped in RepException.
			ds=null;
			poolableConnectionFactory.getPool().clear();
			poolableConnectionFactory.getPool().close();
			confOptionsLoaded=false;
		}catch(Exception ex){
			throw new RepException("general.edb_remove_conn_from_pool_error",new Object[]{ ex.getMessage()});
		}
	}
	
	public int getDBServerMajorVersion(Connection conn) throws SQLException{
		return conn.getMetaData().getDatabaseMajorVersion();
	}
	
	public int getDBServerMinorVersion(Connection conn) throws SQLException{
		return conn.getMetaData().getDatabaseMinorVersion();
	}
	
	@Override
	public String toString(){
		// Formats host:port:db, which getDBIdentity returns for the pool log messages.
		return host + ":" + port + ":" + db;
	}
	
	public String getDBConfOption(String confOptionName){
		// The base version knows no options and returns null for every name.
		return null;
	}
	
	public String getDBIdentity(){
		return toString();
	}
	
	public float getDBServerMajorMinorVersion() throws SQLException{
		// Borrows through getConnection and joins major and minor with '.', e.g. 12 and 2 give
		// 12.2f; the connection is closed even if a metadata call fails.
		Connection conn=getConnection();
		try{
			return Float.parseFloat(getDBServerMajorVersion(conn)+"."+getDBServerMinorVersion(conn));
		}finally{
			closeConnection(conn);
		}
	}
	
	public static float getDBServerMajorMinorVersion(Connection conn) throws SQLException{
		return Float.parseFloat(conn.getMetaData().getDatabaseMajorVersion()+"."+conn.getMetaData().getDatabaseMinorVersion());
	}
	
	/**
	 * called only when current connection represents control database connection.
	 */
	void markAsCtrlDBConn() {
		// Package-private; no shown code clears the flag once it is set.
		ctrlDBConn=true;
	}

	/**
	 * @return true if current connection represents control database connection,
	 *         false, otherwise.
	 */
	public boolean isCtrlDBConn() {
		return ctrlDBConn;
	}
}
