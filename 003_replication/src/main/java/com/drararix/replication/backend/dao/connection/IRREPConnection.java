/*
 * Declares what callers use to reach a database: pooled and non-pooled connections, connection
 * locking, URL and login details, pool setup and validation, server version queries and a
 * per-server configuration lookup. License status is held as an int, with three boolean queries
 * over it.
 */
package com.drararix.replication.backend.dao.connection;

import com.drararix.replication.common.RepException;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Interface IRREPConnection
 *
 * Publish the methods which will be used to connect to databases respective to
 * the context in which they are used. It hides the connection specific details
 * from the consumers.
 * 
 */
public interface IRREPConnection {
    public Connection getConnection() throws SQLException;
    public void lockConnection(String callingMethodName);
    public void unlockConnection(String callingMethodName);
    public boolean isLicenseValid();
    public boolean isLicenseInvalid();
    public boolean isLicenseStatusNotDetermined();
    public int     getLicenseStatus();
    public void    setLicenseStatus(int status);
    public String getDb();
    public String getHost();
    public Connection getNonPooledConnection() throws SQLException;
    public Connection getNonPooledConnection(int loginTimeout) throws SQLException;
    public String getPassword();
    public String getPort();
    public String getUrl(boolean appendOptions);
    public String getUser();
    public void initializeDatabasePooling();
    public void initializeDatabasePooling(int maxIdle);
    public boolean validateConnection(boolean catalogConn, int loginTimeout) throws RepException;
    public void removeConnectionFromPool () throws RepException;
    public int getDBServerMajorVersion(Connection connection) throws SQLException;
    public int getDBServerMinorVersion(Connection connection) throws SQLException;
    public float getDBServerMajorMinorVersion() throws SQLException;
    public String getUrlOptions();
    public void setUrlOptions(String urlOptions);
    /**
     * In PGConnection and EDBConnection this answers from values cached by loadDBConfOptions and
     * returns null for names it does not know.
     */
    public String getDBConfOption(String confOptionName);
    public String getDBIdentity();
    public boolean isCtrlDBConn();
}
