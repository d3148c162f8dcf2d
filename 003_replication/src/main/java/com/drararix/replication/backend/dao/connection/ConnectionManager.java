package com.drararix.replication.backend.dao.connection;

import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.backend.RepConstants.DATABASE_TYPE;
import com.drararix.replication.backend.Utility;
import com.drararix.replication.backend.dao.publisher.PublisherDAO;
import com.drararix.replication.backend.dao.subscriber.SubscriberDAO;
import com.drararix.replication.backend.upgrade.UpgradeController;
import com.drararix.replication.common.DBConnInfo;
import com.drararix.replication.common.Messages;
import com.drararix.replication.common.RepException;
import com.drararix.replication.common.ServerConf;
import com.drararix.replication.common.ServerConfProperty;
import com.drararix.replication.security.DESDecrypter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.vfs2.FileListener;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemManager;
import org.apache.commons.vfs2.VFS;
import org.apache.commons.vfs2.impl.DefaultFileMonitor;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Manages database connections
 * 
 */
public class ConnectionManager
{
    private static final Logger logger = Logger.getLogger(ConnectionManager.class.getName());

    private static final String MGMT_SVR_CONN_DS_FILE = "enterprisedb-ds.xml";

    private static File getMgmtScrConnDSFile()
    {
        // The data source file two directories up is preferred. Otherwise the name is resolved in
        // the working directory, and its existence is checked only when it is read.
        String path = "./../../enterprisedb-ds.xml";
        File f = new File(path);
        if (f.exists())
            return f;
        else
            return new File(MGMT_SVR_CONN_DS_FILE);
    }

    private static final ConnectionManager INSTANCE = new ConnectionManager();

    private final Map<String, IRREPConnection> mapPubConnections = new HashMap<String, IRREPConnection>();
    private final Map<String, IRREPConnection> mapSubConnections = new HashMap<String, IRREPConnection>();
    /**
     * Keys are host:port:db:user, as built in getDBConnection and releaseDBConnection.
     */
    private final Map<String, IRREPConnection> mapDBConnections = new HashMap<String, IRREPConnection>();

    private EDBConnection mgmtSrvrDBConn = null;
    private RREPConnection controlDBConn = null;
    /**
     * Stays ENTERPRISEDB until a controller configuration with a recognised type is read.
     */
    private DATABASE_TYPE ctrlDBType = DATABASE_TYPE.ENTERPRISEDB;
    /**
     * Null selects the platform default location for the configuration file.
     */
    private static String customConfigPath = null;
    private static boolean pendingUpgradeContext = false; // this flag keeps
                                                          // track if there is
                                                          // pending upgrade
                                                          // work to be done
                                                          // after upgrade

    private ConnectionManager()
    {
    }

    /**
     * @return the single instance of ConnectionManager
     */
    public static ConnectionManager getInstance()
    {
        return INSTANCE;
    }

    /**
     * Set a custom config path for Replication
     * 
     * @param customConfigPath
     */
    public static void setCustomConfigPath(String customConfigPath)
    {
        ConnectionManager.customConfigPath = customConfigPath;
    }

    /**
     * Remove the database connection for Publication database from cached
     * connection list, identified by its pubDBID
     * 
     * @param pubDBID
     */
    public void releasePubDBConnection(Long pubDBID)
    {
        // Failures are logged and not rethrown, so callers cannot tell whether anything was
        // released.
        try
        {
            DBConnInfo pubDBConnInfo = PublisherDAO.getPubDBConnInfo(pubDBID);
            releaseDBConnection(pubDBConnInfo);
        }
        catch (RepException re)
        {
            logger.log(Level.SEVERE, "Unable to release pub db connection", re);
        }
    }

    /**
     * Remove the database connection for Subscription database from cached
     * connection list, identified by its subDBID
     * 
     * @param subDBID
     */
    public void releaseSubDBConnection(Long subDBID)
    {
        try
        {
            DBConnInfo subDBConnInfo = SubscriberDAO.loadSubDBConnInfo(subDBID);
            releaseDBConnection(subDBConnInfo);
        }
        catch (RepException re)
        {
            logger.log(Level.SEVERE, "Unable to release sub db connection", re);
        }
    }

    /**
     * Removes the database connection for Control database from cached
     * connection list
     * 
     * @throws RepException
     */
    public void releaseControlDBConnection() throws RepException
    {
        if (controlDBConn != null)
        {
            // Clearing the field makes the next getControlDBConnection call build and pool a new
            // controller connection.
            controlDBConn.removeConnectionFromPool();
            controlDBConn = null;
        }
    }

    /**
     * Removes the database connection from cached connection list, identified
     * by the key (host:port:db:user) combination
     * 
     * @param host
     * @param port
     * @param db
     * @param user
     */
    public void releaseDBConnection(String host, String port, String db, String user)
    {
        StringBuilder key = new StringBuilder();
        key.append(host).append(":").append(port).append(":").append(db).append(":").append(user);

        releaseDBConnection(key.toString());
    }

    /**
     * Removes the database connection from cached connection list, identified
     * by the connection key (host:port:db:user) combination
     * 
     * @param connKey
     */
    private void releaseDBConnection(String connKey)
    {
        try
        {
            if (mapDBConnections.containsKey(connKey))
            {
                // The entry is removed from the map only if pool removal succeeds. If it throws,
                // the connection stays cached and the failure is only logged.
                mapDBConnections.get(connKey).removeConnectionFromPool();
                mapDBConnections.remove(connKey);
            }
        }
        catch (RepException re)
        {
            logger.log(Level.WARNING, "Unable to release database connection from pool!", re);
        }
    }

    /**
     * Removes the database connection from cached connection list, identified
     * by db connection information object
     * 
     * @param dbConnInfo
     */
    public void releaseDBConnection(DBConnInfo dbConnInfo)
    {
        // The port is turned into a string the same way as in getDBConnection, so both build the
        // same key for one DBConnInfo.
        releaseDBConnection(dbConnInfo.getHost(), String.valueOf(dbConnInfo.getPort()), dbConnInfo.getDatabase(),
                dbConnInfo.getUser());
    }

    /**
     * Returns the JDBC connection for Publication database identified by
     * publication database id. Creates the connection if not cached already and
     * adds it to connection list
     * 
     * @param pubDBId
     * @return Publication database connection
     * @throws RepException
     */
    public IRREPConnection getPublisherConnection(Long pubDBId) throws RepException
    {
        DBConnInfo pubDBConnInfo = PublisherDAO.getPubDBConnInfo(pubDBId);
        IRREPConnection pubDBConn = getDBConnection(pubDBConnInfo);
        mapPubConnections.put(pubDBId.toString(), pubDBConn);
        return pubDBConn;
    }

    /**
     * Deprecated - Use getPublisherConnection()
     * 
     * @param pubDBId
     * @param pubDBType
     * @return database connection
     * @throws RepException
     */
    @Deprecated
    public IRREPConnection getPublisherConnection(Long pubDBId, DATABASE_TYPE pubDBType) throws RepException
    {
        // The database type argument is ignored; the type comes from the stored connection info.
        return getPublisherConnection(pubDBId);
    }

    /**
     * Get the JDBC connection using DBConnInfo object
     * 
     * @param dbConnInfo
     * @return database connection
     * @throws RepException
     */
    private IRREPConnection getDBConnection(DBConnInfo dbConnInfo) throws RepException
    {
        String decryptedPwd = dbConnInfo.getDecryptedPassword();
        if (decryptedPwd == null)
        {
            boolean retry = false;

            // try to decrypt the password at most twice before giving up
            do
            {
                decryptedPwd = DESDecrypter.getInstance(Utility.getPasswordEncryptionMethod()).decrypt(
                        dbConnInfo.getPassword());
                if (decryptedPwd == null)
                {
                    if (retry)
                    {
                        throw new RepException("general.error", new String[] { "Failed to decrypt password" });
                    }
                    retry = true;
                }
                else
                {
                    dbConnInfo.setDecryptedPassword(decryptedPwd);
                    retry = false;
                }
            }
            while (retry);
        }
        return getDBConnection(dbConnInfo.getHost(), String.valueOf(dbConnInfo.getPort()), dbConnInfo.getDatabase(),
                dbConnInfo.getUser(), decryptedPwd,
                DATABASE_TYPE.getDatabaseType(dbConnInfo.getDbType()), dbConnInfo.isOraServiceName(),
                dbConnInfo.getUrlOptions());
    }

    /**
     * Get the JDBC connection using DB connection details, creates the
     * connection if it does not exist and creates an associated pool
     * 
     * @param host
     * @param port
     * @param db
     * @param user
     * @param password
     * @param dbType
     * @param oraServiceNameFlag
     * @param urlOptions
     * @return database connection
     * @throws RepException
     */
    public IRREPConnection getDBConnection(String host, String port, String db, String user, String password,
            DATABASE_TYPE dbType, boolean oraServiceNameFlag, String urlOptions) throws RepException
    {
        return getDBConnection(host, port, db, user, password, dbType, oraServiceNameFlag, urlOptions, true);
    }

    /**
     * Get the JDBC connection using DB connection details. If a cached
     * connection exists but its password or URL options have changed, it is
     * released and a new connection is created.
     * @param host
     * @param port
     * @param db
     * @param user
     * @param password
     * @param dbType
     * @param oraServiceNameFlag
     * @param urlOptions
     * @param createPool
     * @return connection
     * @throws RepException
     */
    public IRREPConnection getDBConnection(String host, String port, String db, String user, String password,
            DATABASE_TYPE dbType, boolean oraServiceNameFlag, String urlOptions, boolean createPool)
            throws RepException
    {
        StringBuilder key = new StringBuilder();
        // The key has the form host:port:db:user, for example "h1:5432:db1:u1". Password and
        // database type are not part of it, so requests that differ only in those share one map
        // entry.
        key.append(host).append(":").append(port).append(":").append(db).append(":").append(user);

        if (mapDBConnections.containsKey(key.toString()))
        {
            IRREPConnection conn = mapDBConnections.get(key.toString());
            // Null and null count as unchanged, and null against any string counts as changed. So
            // switching between no options and an empty string also forces a rebuild.
            boolean urlOptionsModified = false;
            String existingURLOptions = conn.getUrlOptions();
            if (existingURLOptions == null)
            {
                if (urlOptions != null)
                {
                    urlOptionsModified = true;
                }
            }
            else if (urlOptions == null || !existingURLOptions.equals(urlOptions))
            {
                urlOptionsModified = true;
            }

            // A cached connection is reused only when both the password and the URL options match
            // the new request. Otherwise it is released and rebuilt, so a changed password or
            // option set never keeps an old connection in the map.
            if (!conn.getPassword().equals(password) || urlOptionsModified)
            {
                // The old entry is dropped before the new one is built, so the map never holds two
                // connections under one key.
                releaseDBConnection(key.toString());
            }
            else
            {
                return mapDBConnections.get(key.toString());
            }
        }
        IRREPConnection conn = createDBConnection(host, port, db, user, password, dbType, oraServiceNameFlag, urlOptions);
        // With createPool false, the new connection is neither pooled nor cached, so the caller
        // owns it. Any stale entry released above is not replaced in that case.
        if (createPool)
        {
            conn.initializeDatabasePooling();
            mapDBConnections.put(key.toString(), conn);
        }

        return conn;
    }

    /**
     * Get the JDBC connection using DB connection details
     * 
     * @param host
     * @param port
     * @param db
     * @param user
     * @param password
     * @param dbType
     * @param oraServiceNameFlag
     * @param urlOptions
     * @return connection
     * @throws RepException
     */
    private IRREPConnection createDBConnection(String host, String port, String db, String user, String password,
            DATABASE_TYPE dbType, boolean oraServiceNameFlag, String urlOptions) throws RepException
    {
        IRREPConnection connection = null;
        Connection pubDBConn = null;
        switch (dbType)
        {
            case ORACLE:
                connection = createOraConnection(host, port, db, user, password, oraServiceNameFlag, urlOptions, false);
                break;

            case ENTERPRISEDB:
            case ENTERPRISEDB_PGMODE:
                connection = createEDBConnection(host, port, db, user, password, false, urlOptions);
                break;

            case SQLSERVER:
                connection = createSQLServerConnection(host, port, db, user, password, urlOptions, false);
                break;

            case POSTGRESQL:
                connection = createPGConnection(host, port, db, user, password, false, urlOptions);
                break;

            default:
                throw new RepException("Database vendor type is not supported.");
        }

        try
        {
            // Check distribution db and make sure it is upgraded for version to
            // which user is trying to connect to
            // Following check should apply to specific cases (refer
            // pendingUpgradeContext)
            if (UpgradeController.upgrading5to6)
            {
                // no version check while upgrading from 5 to 6
                return connection;
            }
            else
            {
                if (!pendingUpgradeContext)
                {
                    return connection;
                }
            }

            pubDBConn = connection.getConnection();
            String packageVersion = PublisherDAO.getPackageVersion(pubDBConn, dbType, true);
            // A null package version is accepted as well as an exact, case-insensitive match with
            // "7.12.1". Any other value refuses the connection.
            if ((packageVersion == null) || ("7.12.1".equalsIgnoreCase(packageVersion)))
            {
                return connection;
            }
            throw new RepException(
                    "Connection refused as the database is not upgraded for this version. Please see the documentation for upgrade instructions.");
        }
        catch (SQLException sqle)
        {
            logger.warning(Messages.getMessage("general.error", new Object[] { sqle.getMessage() }));
            throw new RepException(sqle.getMessage());
        }
        finally
        {
            // This runs on every return path. On the early returns pubDBConn is still null,
            // because only the version check borrows a connection.
            RREPConnection.closeConnection(pubDBConn);
        }
    }

    /**
     * Get the database type of the specified publication database
     * 
     * @param pubDBId
     * @return Database Type of the publication database
     *         <p>
     *         Returns null if the database is not found from cached list.
     */
    public DATABASE_TYPE getDBType(Integer pubDBId)
    {

        IRREPConnection rrepConn = null;
        // This looks only at mapPubConnections, keyed by the id in decimal form, and returns null
        // when nothing is cached there.
        if (mapPubConnections.containsKey(pubDBId.toString()))
        {
            rrepConn = mapPubConnections.get(pubDBId.toString());
        }

        if (rrepConn != null)
        {

            // If the mode query fails, the warning is logged and ENTERPRISEDB is reported.
            if (rrepConn instanceof EDBConnection)
            {
                boolean isRedwoodMode = true;
                try
                {
                    isRedwoodMode = ((EDBConnection)rrepConn).isRedwoodMode();
                }
                catch (Exception e)
                {
                    logger.warning(Messages.getMessage("general.error", new Object[] { e.getMessage() }));
                }
                if (isRedwoodMode)
                    return DATABASE_TYPE.ENTERPRISEDB;
                else
                    return DATABASE_TYPE.ENTERPRISEDB_PGMODE;

            }
            else if (rrepConn instanceof PGConnection)
            {
                return DATABASE_TYPE.POSTGRESQL;
            }
            else if (rrepConn instanceof OraConnection)
            {
                return DATABASE_TYPE.ORACLE;
            }
            else if (rrepConn instanceof SQLServerConnection)
            {
                return DATABASE_TYPE.SQLSERVER;
            }
        }

        return null;
    }

    /**
     * Deprecated
     * 
     * @param host
     * @param port
     * @param db
     * @param user
     * @param password
     * @param pubDBType
     * @param oraServiceNameFlag
     * @param urlOptions
     * @return RREPConnection
     * @throws RepException
     */
    @Deprecated
    public IRREPConnection getPublisherConnection(String host, String port, String db, String user, String password,
            DATABASE_TYPE pubDBType, boolean oraServiceNameFlag, String urlOptions) throws RepException
    {
        IRREPConnection pubDBConnection = null;

        // Connections made here are never pooled or cached.
        switch (pubDBType)
        {
            case ORACLE:
                pubDBConnection = createOraConnection(host, port, db, user, password, oraServiceNameFlag, urlOptions,
                        false);
                break;

            case ENTERPRISEDB:
            case ENTERPRISEDB_PGMODE:
                pubDBConnection = createEDBConnection(host, port, db, user, password, false, urlOptions);
                break;

            case SQLSERVER:
                pubDBConnection = createSQLServerConnection(host, port, db, user, password, urlOptions, false);
                break;

            case POSTGRESQL:
                pubDBConnection = createPGConnection(host, port, db, user, password, false, urlOptions);
                break;

            default:
                throw new RepException("Database vendor type is not supported.");
        }

        return pubDBConnection;
    }

    public IRREPConnection getSubscriberConnection(Long subDBId) throws RepException
    {
        DBConnInfo subDBConnInfo = SubscriberDAO.loadSubDBConnInfo(subDBId);
        return getDBConnection(subDBConnInfo);
    }

    /**
     * Deprecated
     * 
     * @param host
     * @param port
     * @param db
     * @param user
     * @param password
     * @param subDBType
     * @param oraServiceNameFlag
     * @param urlOptions
     * @return RREPConnection
     * @throws RepException
     */
    @Deprecated
    public IRREPConnection getSubscriberConnection(String host, String port, String db, String user, String password,
            DATABASE_TYPE subDBType, boolean oraServiceNameFlag, String urlOptions) throws RepException
    {
        IRREPConnection subscriberConnection = null;

        switch (subDBType)
        {
            case ORACLE:
                subscriberConnection = createOraConnection(host, port, db, user, password, oraServiceNameFlag,
                        urlOptions, false);
                break;

            // ENTERPRISEDB_PGMODE has no case here and is rejected by the default branch.
            case ENTERPRISEDB:
                subscriberConnection = createEDBConnection(host, port, db, user, password, false, urlOptions);
                break;

            case SQLSERVER:
                subscriberConnection = createSQLServerConnection(host, port, db, user, password, urlOptions, false);
                break;

            case POSTGRESQL:
                subscriberConnection = createPGConnection(host, port, db, user, password, false, urlOptions);
                break;

            default:
                throw new RepException("Database vendor type is not supported.");
        }
        return subscriberConnection;
    }

    /**
     * Deprecated
     * 
     * @param host
     * @param port
     * @param db
     * @param user
     * @param password
     * @param subDBType
     * @param oraServiceNameFlag
     * @param urlOptions
     * @return RREPConnection
     * @throws RepException
     */
    @Deprecated
    public IRREPConnection getSubscriberConnectionWithPool(String host, String port, String db, String user,
            String password, DATABASE_TYPE subDBType, boolean oraServiceNameFlag, String urlOptions)
            throws RepException
    {
        StringBuilder key = new StringBuilder();
        key.append(host).append(":").append(port).append(":").append(db).append(":").append(user);

        // A cache hit is returned without comparing password or URL options, unlike
        // getDBConnection.
        if (mapSubConnections.containsKey(key.toString()))
        {
            return mapSubConnections.get(key.toString());
        }

        IRREPConnection subscriberConnection = null;

        switch (subDBType)
        {
            case ORACLE:
                subscriberConnection = createOraConnection(host, port, db, user, password, oraServiceNameFlag,
                        urlOptions, false);
                break;

            case ENTERPRISEDB:
                subscriberConnection = createEDBConnection(host, port, db, user, password, false, urlOptions);
                break;

            case SQLSERVER:
                // SQLSERVER connections are returned here without pooling and without entering
                // mapSubConnections.
                return createSQLServerConnection(host, port, db, user, password, urlOptions, false);

            case POSTGRESQL:
                subscriberConnection = createPGConnection(host, port, db, user, password, false, urlOptions);
                break;

            default:
                throw new RepException("Database vendor type is not supported.");
        }

        // The pooled connection is cached under host:port:db:user in mapSubConnections, which is
        // separate from mapDBConnections.
        subscriberConnection.initializeDatabasePooling(2);
        mapSubConnections.put(key.toString(), subscriberConnection);

        return subscriberConnection;
    }

    /**
     * Loads publication database connection info from database
     * 
     * @param pubDBId
     *            - publication database id
     * @return Database connection info object for the given pubDB id
     * @throws RepException
     */
    @Deprecated
    private DBConnInfo loadPubDBConnInfo(Integer pubDBId) throws RepException
    {
        Statement st = null;
        ResultSet rs = null;
        Connection conn = null;

        StringBuffer query = new StringBuffer();
        query.append("SELECT ").append("db_host").append(",").append("db_port")
                .append(",").append("db_name").append(",").append("db_user")
                .append(",").append("db_password").append(",").append("db_type")
                .append(",").append("rep_group").append(" FROM ").append("_edb_replicator_pub")
                .append(".").append("xdb_pub_database").append(" WHERE ")
                .append("pub_db_id").append("=").append(pubDBId);

        try
        {
            conn = getControlDBConnection().getConnection();
            st = conn.createStatement();
            rs = st.executeQuery(query.toString());

            if (rs.next())
            {
                DBConnInfo pubDBConnInfo = new DBConnInfo(pubDBId);
                pubDBConnInfo.setHost(rs.getString(1));
                pubDBConnInfo.setPort(rs.getInt(2));
                String dbName = rs.getString(3);
                boolean oraServiceNameFlag = false;
                // A stored name with the service-name placeholder is stripped of it, and the
                // connection is flagged to use an Oracle service name.
                if (OraConnection.hasServiceNamePlaceHolder(dbName))
                {
                    dbName = OraConnection.removeServiceNamePlaceHolder(dbName);
                    oraServiceNameFlag = true;
                }
                else
                {
                    oraServiceNameFlag = false;
                }
                pubDBConnInfo.setDatabase(dbName);
                pubDBConnInfo.setUser(rs.getString(4));
                pubDBConnInfo.setPassword(rs.getString(5));
                pubDBConnInfo.setDbType(rs.getInt(6));
                pubDBConnInfo.setRepGroup(rs.getString(7));
                pubDBConnInfo.setOraServiceName(oraServiceNameFlag);
                return pubDBConnInfo;
            }
            // This RepException is caught by the generic handler below and rethrown as
            // general.error with its message.
            throw new RepException("publisher.db_conn_info_not_found", null);
        }
        catch (SQLException sqle)
        {
            // SQL state "00201" yields null instead of an exception.
            if (sqle.getSQLState().equals("00201"))
            {
                return null;
            }
            throw new RepException("general.error", new Object[] { sqle.getMessage() });
        }
        catch (Exception e)
        {
            throw new RepException("general.error", new Object[] { e.getMessage() });
        }
        finally
        {
            EDBConnection.closeResultSet(rs);
            EDBConnection.closeStatement(st);
            EDBConnection.closeConnection(conn);
        }
    }

    /**
     * Initializes a connection to EnterpriseDB database with connection details
     * provided
     * 
     * @param host
     *            - host name
     * @param port
     *            - port number
     * @param user
     *            - user name
     * @param password
     *            - password
     * @param urlOptions
     * @throws RepException
     */
    @Deprecated
    public EDBConnection initMgmtSrvrDBConnection(String host, String port, String user, String password,
            String urlOptions) throws RepException
    {
        return createEDBConnection(host, port, "mgmtsvr", user, password, false, urlOptions);
    }

    /**
     * Initializes a controller database connection with the connection details
     * provided
     * 
     * @param dbType
     *            - database type
     * @param host
     *            - host name
     * @param port
     *            - port number
     * @param database
     *            - database name
     * @param user
     *            - user name
     * @param password
     *            - password
     * @param urlOptions
     * @throws RepException
     */
    public RREPConnection initControlDBConnection(String dbType, String host, String port, String database,
            String user, String password, String urlOptions) throws RepException
    {
        if (dbType.equalsIgnoreCase(DATABASE_TYPE.ORACLE.toString()))
        {
            return createOraConnection(host, port, database, user, password, false, urlOptions, false);
        }
        else if (dbType.equalsIgnoreCase(DATABASE_TYPE.ENTERPRISEDB.toString()))
        {
            return createEDBConnection(host, port, database, user, password, false, urlOptions);
        }
        else if (dbType.equalsIgnoreCase(DATABASE_TYPE.SQLSERVER.toString()))
        {
            return createSQLServerConnection(host, port, database, user, password, urlOptions, false);
        }
        else
        {
            // Any type string not matching the three above, including ENTERPRISEDB_PGMODE, yields
            // a PGConnection.
            return createPGConnection(host, port, database, user, password, false, urlOptions);
        }

    }

    /**
     * Make a connection to the management server database
     * 
     * @return EnterpriseDB connection object
     * @throws RepException
     */
    @Deprecated
    private EDBConnection initMgmtSrvrDBConnection() throws RepException
    {
        String[] mgmtSvrConnInfo = readMgmtSvrConnInfo();
        // Index 2 is not used; the database name is fixed by the overload it calls.
        return initMgmtSrvrDBConnection(mgmtSvrConnInfo[0], mgmtSvrConnInfo[1], mgmtSvrConnInfo[3], mgmtSvrConnInfo[4],
                mgmtSvrConnInfo[5]);
    }

    /**
     * Returns a connection to the controller database. Make a new
     * connection if not cached already.
     * 
     * @return controller database connection object
     * @throws RepException
     */
    public RREPConnection getControlDBConnection() throws RepException
    {
        // The controller connection is created and pooled once and then reused. A null result is
        // not cached, so the next call tries again.
        if (controlDBConn == null)
        {
            controlDBConn = initControlDBConnection();
            if (controlDBConn != null)
            {
                controlDBConn.initializeDatabasePooling();
            }
        }

        return controlDBConn;
    }

    /**
     * Returns a connection to the controller database. Make a new
     * connection if not cached already. If verification is requested and the
     * controller database is not accessible, the first accessible publication
     * database is used instead.
     * 
     * @return controller database connection object
     * @throws RepException
     */
    public IRREPConnection getControlDBConnection(boolean verifyConnection) throws RepException
    {
        // The probe connection taken below is only used to test reachability and is closed in the
        // finally block. The returned handle stays open.
        IRREPConnection ctrlDBConnHandler = getControlDBConnection();
        if (verifyConnection && (ctrlDBConnHandler != null))
        {
            Connection conn = null;
            try
            {
                conn = ctrlDBConnHandler.getConnection();
            }
            catch (SQLException sqle)
            {
                // Initialize connection to control db from first accessible pub
                // db
                logger.log(Level.WARNING, "Active Controller database is not accessible, reason:{0}",
                        sqle.getMessage());
                logger.info("Opening Controller database connection with the first available Publication database to be used as standby Controller database...");
                // The fallback skips the publication database that is itself the controller, and
                // returns the handle of the first one whose connection opens.
                Long controlDBId = getControlDBId();
                short index = 0;
                Set<Long> pubDBIdList = PublisherDAO.getRegisteredPubDBIdList();
                for (Long pubDBId : pubDBIdList)
                {
                    if (pubDBId.equals(controlDBId))
                        continue;
                    try
                    {
                        index++;
                        ctrlDBConnHandler = getInstance().getPublisherConnection(pubDBId);
                        conn = ctrlDBConnHandler.getConnection();
                        break;
                    }
                    catch (SQLException nsqle)
                    {
                        if (index == pubDBIdList.size()
                                - ((controlDBId != null && pubDBIdList.contains(controlDBId)) ? 1 : 0))
                            throw new RepException("No Controller database is available. Reason:" + nsqle.getMessage());
                    }
                }
            }
            finally
            {
                RREPConnection.closeConnection(conn);
            }

        }
        return ctrlDBConnHandler;
    }

    /**
     * Returns a connection to the management server database. Make a new
     * connection if not cached already.
     * 
     * @return EnterpriseDB connection object
     * @throws RepException
     *             Deprecated, use getControlDBConnection
     * @throws RepException
     */
    @Deprecated
    public EDBConnection getMgmtSrvrDBConnection() throws RepException
    {
        if (mgmtSrvrDBConn == null)
        {
            mgmtSrvrDBConn = initMgmtSrvrDBConnection();
        }

        return mgmtSrvrDBConn;
    }

    /**
     * Make a connection to the controller database
     * 
     * @return controller database connection object, or null if no
     *         controller host is configured
     * @throws RepException
     */
    private RREPConnection initControlDBConnection() throws RepException
    {
        String[] controlDBSvrConnInfo = readControlDBConnInfo();

        logger.log(Level.CONFIG, "controlDBSvrConnInfo[1]:{0}", controlDBSvrConnInfo[1]);
        // An empty host means no controller is configured, and the caller receives null instead of
        // a connection.
        if (controlDBSvrConnInfo == null || controlDBSvrConnInfo[1].equals(""))
        {
            return null;
        }
        // A type string matching none of these leaves ctrlDBType at its previous value. The
        // connection is still built, by the fallback branch of the overload below.
        if (controlDBSvrConnInfo[0].equalsIgnoreCase("postgresql"))
        {
            ctrlDBType = DATABASE_TYPE.POSTGRESQL;
        }
        else if (controlDBSvrConnInfo[0].equalsIgnoreCase("enterprisedb"))
        {
            ctrlDBType = DATABASE_TYPE.ENTERPRISEDB;
        }
        else if (controlDBSvrConnInfo[0].equalsIgnoreCase("oracle"))
        {
            ctrlDBType = DATABASE_TYPE.ORACLE;
        }
        else if (controlDBSvrConnInfo[0].equalsIgnoreCase("sqlserver"))
        {
            ctrlDBType = DATABASE_TYPE.SQLSERVER;
        }
        RREPConnection rrepConn = initControlDBConnection(controlDBSvrConnInfo[0], controlDBSvrConnInfo[1],
                controlDBSvrConnInfo[2], controlDBSvrConnInfo[3], controlDBSvrConnInfo[4], controlDBSvrConnInfo[5],
                controlDBSvrConnInfo[6]);
        // The connection is marked as the controller connection before it is handed back.
        rrepConn.markAsCtrlDBConn();

        return rrepConn;
    }

    /**
     * Note the argument order: urlOptions comes before resolveHostIP here and in
     * createSQLServerConnection, but after it in the EDB and PG variants.
     */
    private OraConnection createOraConnection(String host, String port, String sid, String user, String password,
            boolean oraServiceNameFlag, String urlOptions, boolean resolveHostIP)
    {
        return new OraConnection(host, port, sid, user, password, oraServiceNameFlag,
                urlOptions, resolveHostIP);
    }

    private EDBConnection createEDBConnection(String host, String port, String db, String user, String password,
            boolean resolveHostIP, String urlOptions)
    {
        return new EDBConnection(host, port, db, user, password, resolveHostIP, urlOptions);
    }

    private SQLServerConnection createSQLServerConnection(String host, String port, String db, String user,
            String password, String urlOptions, boolean resolveHostIP)
    {
        return new SQLServerConnection(host, port, db, user, password, urlOptions, resolveHostIP);
    }

    private PGConnection createPGConnection(String host, String port, String db, String user, String password,
            boolean resolveHostIP, String urlOptions)
    {
        return new PGConnection(host, port, db, user, password, resolveHostIP, urlOptions);
    }

    /**
     * Read the connection info of the database acting as the management server
     * 
     * @param dsFile
     *            data source file holding the connection info
     * @return connection info of the database server hosting xDB Management
     *         Server
     * @throws RepException
     *             throws exception if the file containing the mgmt server
     *             connection info could not be read
     */
    public static String[] readMgmtSvrConnInfo(File dsFile) throws RepException
    {
        if (!dsFile.exists())
        {
            throw new RepException("mgmtsvr.db_conn_info_not_found", null);
        }

        Document document = null;
        SAXReader reader = new SAXReader();
        try
        {
            document = reader.read(dsFile);
        }
        catch (DocumentException ex)
        {
            // An unparsable file and a missing file raise the same error code.
            throw new RepException("mgmtsvr.db_conn_info_not_found", null);
        }

        Element root = document.getRootElement();
        Element localTxDatasource = root.element("local-tx-datasource");

        String connectionURL = localTxDatasource.element("connection-url").getText();
        String[] hostPortDB = RREPConnection.resolveDBURL(DATABASE_TYPE.ENTERPRISEDB, connectionURL, false);

        // Slots 0 to 2 come from the parsed connection URL, and 3 to 5 are user, password and URL
        // options.
        String[] mgmtSvrDBConnInfo = new String[6];
        for (int i = 0; i < hostPortDB.length; i++)
        {
            mgmtSvrDBConnInfo[i] = hostPortDB[i];
        }

        mgmtSvrDBConnInfo[3] = localTxDatasource.element("user-name").getText();
        mgmtSvrDBConnInfo[4] = localTxDatasource.element("password").getText();
        mgmtSvrDBConnInfo[5] = localTxDatasource.element("urloptions").getText();

        return mgmtSvrDBConnInfo;
    }

    /**
     * Read the connection info of the database acting as the controller
     * 
     * @return connection info of the database server hosting xDB Replication
     *         Server
     * @throws RepException
     */
    public static String[] readControlDBConnInfo() throws RepException
    {
        try
        {
            Properties props = ConnectionManager.readControlDBConnInfoFromFile();
            String propUpgradePending = props.getProperty("upgrade_pending");
            // This flag is refreshed on every read of the configuration file. Any value of
            // upgrade_pending, even an empty one, counts as pending.
            pendingUpgradeContext = propUpgradePending != null;
            final String passwordEncryptionMethod = Utility.getPasswordEncryptionMethod();
            // While upgrading from 5 to 6 with a pending marker, the saved "51_" settings are
            // returned instead of the current controller settings.
            if (UpgradeController.upgrading5to6 && propUpgradePending != null)
                return new String[] { props.getProperty("51_type", "EnterpriseDB"), props.getProperty("51_host", ""),
                        props.getProperty("51_port", ""), props.getProperty("51_database", ""),
                        props.getProperty("51_user", ""),
                        DESDecrypter.getInstance(passwordEncryptionMethod).decrypt(props.getProperty("51_password", "")),
                        props.getProperty("51_urloptions", "") };
            // The array order is type, host, port, database, user, decrypted password and URL
            // options. Callers read it by these indices, and a missing key becomes "" except type.
            return new String[] { props.getProperty("type", "EnterpriseDB"), props.getProperty("host", ""),
                    props.getProperty("port", ""), props.getProperty("database", ""), props.getProperty("user", ""),
                    DESDecrypter.getInstance(passwordEncryptionMethod).decrypt(props.getProperty("password", "")),
                    props.getProperty("urloptions", "")
            };
        }
        catch (Exception exp)
        {
            // Every failure, including a missing file or a failed decryption, is reported as
            // repcli.file_read_error with the cause's message.
            throw new RepException("repcli.file_read_error", new String[] { exp.getMessage() });
        }
    }

    public static Properties readControlDBConnInfoFromFile() throws FileNotFoundException, IOException
    {
        File file = null;
        // Reads, writes and the file monitor all choose the path in the same order: custom path,
        // then the Windows location, then the other location.
        if (customConfigPath != null)
            file = new File(customConfigPath + File.separator + "edb-repl.conf");
        else if (System.getProperty("os.name").toLowerCase().contains("windows"))
            file = new File(RepConstants.CONFIG_LOCATION_WINDOWS);
        else
            file = new File(RepConstants.CONFIG_LOCATION_OTHER);
        Properties props = new Properties();
        try (InputStreamReader isr = new InputStreamReader(new FileInputStream(file), "UTF-8"))
        {
            props.load(isr);
        }
        return props;
    }

    private DefaultFileMonitor fm = null;

    public void registerConfigurationChangeHandler(FileListener listener) throws FileNotFoundException, IOException
    {
        // Only the first listener is registered; later calls return without changing it.
        if (fm != null)
            return;
        FileSystemManager fsManager = VFS.getManager();
        FileObject listenFolder;
        if (customConfigPath != null)
        {
            String filePath = customConfigPath + File.separator + "edb-repl.conf";
            File file = new File(filePath);
            // The custom path is made absolute before VFS resolves it.
            filePath = file.getAbsolutePath();
            listenFolder = fsManager.resolveFile(filePath);
        }
        else if (System.getProperty("os.name").toLowerCase().contains("windows"))
            listenFolder = fsManager.resolveFile(RepConstants.CONFIG_LOCATION_WINDOWS);
        else
            listenFolder = fsManager.resolveFile(RepConstants.CONFIG_LOCATION_OTHER);

        fm = new DefaultFileMonitor(listener); // Create monitor for 1 level of
                                               // children.
        fm.setDelay(3000L);
        fm.addFile(listenFolder);
        fm.start();
    }

    public static void removeControlDBConnInfo() throws FileNotFoundException, IOException
    {
        logger.log(Level.CONFIG, "Removing controlDB connection info...");
        Properties props = readControlDBConnInfoFromFile();
        Properties newProps = new Properties();
        // Only admin_password, admin_user and license_key survive. All controller keys, the
        // upgrade marker and the "51_" keys are dropped when the file is overwritten.
        if (props.getProperty("admin_password") != null)
            newProps.put("admin_password", props.getProperty("admin_password"));
        if (props.getProperty("admin_user") != null)
            newProps.put("admin_user", props.getProperty("admin_user"));
        if (props.getProperty("license_key") != null)
            newProps.put("license_key", props.getProperty("license_key"));
        ConnectionManager.saveControlDBConnInfo(newProps);
        logger.log(Level.CONFIG, "Removed controlDB connection info");
    }

    /**
     * Method that updates control DB connection info to a file in local file
     * system
     * 
     * @param dbType
     * @param host
     * @param port
     * @param database
     * @param user
     * @param encryptedPass
     * @param urlOptions
     * @return true, if saved successfully
     * @throws FileNotFoundException
     * @throws IOException
     */
    public static boolean saveControlDBConnInfo(DATABASE_TYPE dbType, String host, String port, String database,
            String user, String encryptedPass, String urlOptions) throws FileNotFoundException, IOException
    {
        Properties props = ConnectionManager.readControlDBConnInfoFromFile();
        // During a 5-to-6 upgrade the file is always rewritten, even when no new controller values
        // are stored.
        boolean controllerUpdated = UpgradeController.upgrading5to6;
        Object upgradePending = props.get("upgrade_pending");
        if (controllerUpdated)
        {
            // The first upgrade run with failed nodes keeps the current controller settings under
            // "51_" keys. upgrade_pending is set to the failure count, for example "2" for two
            // failed nodes.
            if (upgradePending == null && UpgradeController.nodesFailed > 0)
            {
                props.put("51_type", props.get("type"));
                props.put("51_host", props.get("host"));
                props.put("51_port", props.get("port"));
                props.put("51_database", props.get("database"));
                props.put("51_user", props.get("user"));
                props.put("51_password", props.get("password"));
                if (props.get("urloptions") != null)
                {
                    props.put("51_urloptions", props.get("urloptions"));
                }

                props.put("upgrade_pending", String.valueOf(UpgradeController.nodesFailed));
            }
            else if (upgradePending != null && UpgradeController.nodesFailed == 0)
            {
                pendingUpgradeContext = false;

                props.remove("upgrade_pending");

                props.remove("51_type");
                props.remove("51_host");
                props.remove("51_port");
                props.remove("51_database");
                props.remove("51_user");
                props.remove("51_password");
                props.remove("51_urloptions");
            }
        }
        // The new controller values are written only when the file had no marker on entry. Outside
        // an upgrade, a pending marker makes this method return false and write nothing.
        if (upgradePending == null)
        {
            props.put("type", dbType.toString().toLowerCase());
            props.put("host", host);
            props.put("port", port);
            props.put("database", database);
            props.put("user", user);
            props.put("password", encryptedPass);
            // A null or empty urlOptions leaves any earlier urloptions entry in place rather than
            // removing it.
            if (urlOptions != null && !urlOptions.isEmpty())
            {
                props.put("urloptions", urlOptions);
            }

            controllerUpdated = true;
        }
        if (controllerUpdated)
        {
            saveControlDBConnInfo(props);
        }
        return controllerUpdated;
    }

    public static void saveControlDBConnInfo(Properties props) throws FileNotFoundException, IOException
    {
        File file = null;
        if (customConfigPath != null)
            file = new File(customConfigPath + File.separator + "edb-repl.conf");
        else if (System.getProperty("os.name").toLowerCase().contains("windows"))
            file = new File(RepConstants.CONFIG_LOCATION_WINDOWS);
        else
            file = new File(RepConstants.CONFIG_LOCATION_OTHER);
        // The whole file is replaced with exactly the given properties. Keys not in props are
        // lost.
        try (OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(file), "UTF-8"))
        {
            props.store(osw, "xDB Replication Server Configuration Properties");
            logger.log(Level.CONFIG, "ControlDB connection info saved");
        }
    }

    /**
     * Read the connection info of the database acting as the management server
     * 
     * @return connection info of the database server hosting xDB Management
     *         Server
     * @throws RepException
     */
    private static String[] readMgmtSvrConnInfo() throws RepException
    {
        File mgmtSvrDBConnFile = getMgmtScrConnDSFile();
        return readMgmtSvrConnInfo(mgmtSvrDBConnFile);
    }

    @SuppressWarnings("unused")
    private static void setLicenseValidationStatus(IRREPConnection conn)
    {
        // Other connection types are left untouched.
        if (conn instanceof EDBConnection)
        {
            try
            {
                conn.validateConnection(true, 0);

                conn.setLicenseStatus(RREPConnection.LICENSE_VALID);
            }
            catch (RepException re)
            {
                // Only the general.invalid_edb_license_error code marks the license invalid. Any
                // other validation failure leaves the status undetermined.
                if (re.getErrorCode().equals("general.invalid_edb_license_error"))
                {
                    conn.setLicenseStatus(RREPConnection.LICENSE_INVALID);
                }
                else
                {
                    conn.setLicenseStatus(RREPConnection.LICENSE_NOT_DETERMINED);
                }
            }
        }
    }

    /**
     * Checks whether the JDBC driver for a database type has been loaded
     * 
     * @param dbTypeIndex
     *            Type of the database to be checked for JDBC driver
     * @return true if JDBC driver is loaded; false otherwise
     */
    public boolean hasJDBCDriverLoaded(int dbTypeIndex)
    {
        String jdbcDriverClass = "oracle.jdbc.driver.OracleDriver";

        // These types report true without loading any class.
        if (dbTypeIndex == DATABASE_TYPE.ENTERPRISEDB.getInt()
                || dbTypeIndex == DATABASE_TYPE.POSTGRESQL.getInt()
                || dbTypeIndex == DATABASE_TYPE.ENTERPRISEDB_PGMODE.getInt())
        {
            return true;
        }
        else if (dbTypeIndex == DATABASE_TYPE.SQLSERVER.getInt())
        {
            // For SQLSERVER the driver class follows the USE_JTDS_DRIVER server setting.
            boolean useJtdsDriver = ServerConf.getBooleanProperty(ServerConfProperty.USE_JTDS_DRIVER);

            if (useJtdsDriver)
            {
                jdbcDriverClass = "net.sourceforge.jtds.jdbc.Driver";
            }
            else
            {
                jdbcDriverClass = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
            }
        }

        // ORACLE and any unrecognised index fall through to the Oracle driver class. A successful
        // Class.forName counts as loaded.
        try
        {
            Class.forName(jdbcDriverClass);
        }
        catch (ClassNotFoundException cnfe)
        {
            return false;
        }

        return true;
    }

    public RepConstants.DATABASE_TYPE getCtrlDBType()
    {
        return ctrlDBType;
    }

    public Long getControlDBId() throws RepException
    {
        Long controlDBId = null;
        // This may create the controller connection as a side effect.
        RREPConnection controlDBConnHandler = getControlDBConnection();
        if (controlDBConnHandler != null)
        {
            String controlDBIdentity = controlDBConnHandler.getDBIdentity();
            logger.log(Level.CONFIG, "controlDB Identity:{0}", controlDBIdentity);

            Map<Long, DBConnInfo> mapPubDBConnInfo = PublisherDAO.getRegisteredPubDBConnInfoList();
            Iterator<Entry<Long, DBConnInfo>> iterPubDBConnInfo = mapPubDBConnInfo.entrySet().iterator();
            while (iterPubDBConnInfo.hasNext())
            {
                Entry<Long, DBConnInfo> mapEntry = iterPubDBConnInfo.next();
                DBConnInfo pubDBConnInfo = mapEntry.getValue();
                // The controller is matched to a registered publication database by DB identity.
                // The first match wins, and null is returned when there is no controller or no
                // match.
                if (pubDBConnInfo.getDBIdentity().equals(controlDBIdentity))
                {
                    controlDBId = mapEntry.getKey();
                    logger.log(Level.CONFIG, "returning controlDB Identity:{0}", controlDBId);
                    return controlDBId;
                }
            }
        }
        logger.log(Level.CONFIG, "returning null for controlDBId");
        return controlDBId;
    }

    public static boolean isPendingUpgradeContext()
    {
        return pendingUpgradeContext;
    }

}
