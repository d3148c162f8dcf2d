/*
 * Builds the JDBC URL and login properties for one PostgreSQL server and caches two server
 * settings for lookup by name. The constructor fixes the URL once: it may resolve the host to an
 * IP, brackets IPv6 hosts, appends the caller's options and then adds the default login, connect
 * and socket timeouts the options leave out. getDBConfOption returns the server's values only
 * after loadDBConfOptions has run; before that it returns the defaults below.
 */
package com.drararix.replication.backend.dao.connection;

import com.drararix.replication.backend.Utility;
import com.drararix.replication.backend.dao.publisher.PublisherUtil;

import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PGConnection extends RREPConnection {
    private static final Logger     logger                  = Logger.getLogger(PGConnection.class.getName());
    private static final String     JDBC_LOGIN_TIMEOUT      = "60"; // in secs
    private static final String     JDBC_CONNECT_TIMEOUT    = "30"; // in secs
    private static final String     JDBC_SOCKET_TIMEOUT     = "900"; // in secs
    /**
     * Both hold off until loadDBConfOptions replaces them.
     */
    protected String                standardConformingStrings   = "off";
    protected String                timezone = "off";

    static {
        // lets make sure driver jar is added in class path and we can load
        // that class
        try {
            // This runs once, when the class is initialized; a missing driver surfaces only
            // through the assertion, so with assertions disabled the class still loads.
            Class driverClass = Class.forName("org.postgresql.Driver");
            logger.log(Level.CONFIG, "PG JDBC Driver jar path: {0}",
                    driverClass.getClassLoader().getResource("org/postgresql/Driver.class").getPath());
        } catch(ClassNotFoundException | SecurityException ex) {
            assert false: ex.getMessage();
        }
    }

    PGConnection(String host, String port, String db, String user, String password, boolean resolveHostIP, String urlOptions) {
        this.host = host;

        if (resolveHostIP) {
            try {
                this.host = Utility.getHostIPAddress(this.host);
            } catch (UnknownHostException uhe) {
                logger.log(Level.WARNING, "Failed to perform host to IP resolution. Reason: {0}", new Object[] {uhe.getMessage()});
            }
        }

        // Unlike EDBConnection, this constructor does not assign hasValidLicense; here it changes
        // only through setLicenseStatus.
        this.port = port;
        this.db = db;
        this.user = user;
        this.password = password;
        this.urlOptions = urlOptions;

        connProp = new Properties();
        connProp.setProperty("user", this.user);
        connProp.setProperty("password", this.password);

        // {index} is for java string format
        // [ and ] added around host for IPv6 for valid URL
        if(this.host.contains(":")) {
            url = "jdbc:postgresql://[{0}]:{1}/{2}";
        } else {
            url = "jdbc:postgresql://{0}:{1}/{2}";
        }
        url = MessageFormat.format(url, this.host, this.port, this.db);
        if (urlOptions != null && !urlOptions.trim().isEmpty())
            url = url + "?" + urlOptions;

        // Each check looks for the parameter name anywhere in the URL, so a caller's own value
        // wins; with options sslmode=require the URL ends
        // ?sslmode=require&loginTimeout=60&connectTimeout=30&socketTimeout=900.
        if (!url.contains("loginTimeout=")) {
            if(url.contains("?"))
                url += "&";
            else
                url += "?";
            url += "loginTimeout=" + JDBC_LOGIN_TIMEOUT;
        }
        if (!url.contains("connectTimeout=")) {
            if(url.contains("?"))
                url += "&";
            else
                url += "?";
            url += "connectTimeout=" + JDBC_CONNECT_TIMEOUT;
        }
        if (!url.contains("socketTimeout=")) {
            if(url.contains("?"))
                url += "&";
            else
                url += "?";
            url += "socketTimeout=" + JDBC_SOCKET_TIMEOUT;
        }

        validationQuery = "SELECT 1";
    }

    @Override
    public int getLicenseStatus() {
        return hasValidLicense;
    }
    @Override
    public void setLicenseStatus(int statusValue) {        
        hasValidLicense=(statusValue);
    }     
    @Override
    protected void loadDBConfOptions(Connection conn) throws SQLException {
        // Neither read catches anything, so any SQLException reaches the caller, and timezone is
        // not read if the first read fails.
        standardConformingStrings = PublisherUtil.readGUC(conn, "standard_conforming_strings");
        timezone = PublisherUtil.readGUC(conn, "timezone");
    }

    @Override
    public String getDBConfOption(String confOptionName) {
        // The name is lowercased first; unknown names give null.
        switch (confOptionName.toLowerCase()) {
        case "standard_conforming_strings":
            return standardConformingStrings;
        case "timezone":
            return timezone;
        default:
            return null;
        }
    }

}
