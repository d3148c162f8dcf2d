/*
 * Builds the JDBC URL and login properties for one EDB server, and works out whether that server
 * runs in the redwood dialect. The constructor fixes the URL once: it may resolve the host to an
 * IP, brackets IPv6 hosts and adds any default timeouts the caller's options leave out.
 * isRedwoodMode reads db_dialect over a borrowed connection and caches the answer.
 * loadDBConfOptions fills the fields that getDBConfOption later returns by name.
 */
package com.drararix.replication.backend.dao.connection;

import com.drararix.replication.backend.Utility;
import com.drararix.replication.backend.dao.publisher.PublisherUtil;
import com.drararix.replication.common.RepException;

import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EDBConnection extends RREPConnection {
    private static final Logger     logger                  = Logger.getLogger(EDBConnection.class.getName());
    private static final String     JDBC_LOGIN_TIMEOUT      = "60"; // in secs
    private static final String     JDBC_CONNECT_TIMEOUT    = "30"; // in secs
    private static final String     JDBC_SOCKET_TIMEOUT     = "900"; // in secs
    protected String                standardConformingStrings   = "off";
    protected String                timezone = "off";

    public boolean isRedwoodMode() throws SQLException, RepException{
        // A null dbDialect means no lookup has succeeded yet, so a found dialect is read only once
        // per object. A lookup that returns no row leaves dbDialect null and redwoodMode false,
        // and the next call queries again.
        if(dbDialect == null){
            Connection conn=getConnection();
            try {
                dbDialect = PublisherUtil.readGUC(conn, "db_dialect");
            } catch (SQLException sqle) {
                // SQLState 42704 is taken as db_dialect not existing, and the server is then
                // treated as redwood; any other error is wrapped in a RepException, with the
                // connection still closed in finally.
                if(sqle.getSQLState().equals("42704"))  {
                    dbDialect="redwood";
                } else {
                    throw new RepException("general.error", new Object[]{sqle.getMessage()});
                }
            }finally {
                closeConnection(conn);
            }
            redwoodMode=(dbDialect != null && dbDialect.equalsIgnoreCase("redwood"));
        }

        return redwoodMode;
    }

    static {
        // lets make sure driver jar is added in class path and we can load
        // that class
        try {
            // This runs once, when the class is initialized, and logs the jar the driver came
            // from. A ClassNotFoundException surfaces only through the assertion, so with
            // assertions disabled the class still initializes.
            Class driverClass = Class.forName("com.drararix.Driver");
            logger.log(Level.CONFIG, "EDB JDBC Driver jar path: {0}",
                    driverClass.getClassLoader().getResource("com/drararix/Driver.class").getPath());
        } catch(ClassNotFoundException | SecurityException ex) {
            assert false: ex.getMessage();
        }
    }

    private boolean redwoodMode=true;
    private String dbDialect=null;
    private boolean edbRedwoodDate=true;
   

    EDBConnection(String host, String port, String db, String user, String password, boolean resolveHostIP, String urlOptions) {
        this.host = host;

        if (resolveHostIP) {
            try {
                this.host = Utility.getHostIPAddress(this.host);
            } catch (UnknownHostException uhe) {
                logger.log(Level.WARNING, "Failed to perform host to IP resolution. Reason: {0}", new Object[] {uhe.getMessage()});
            }
        }
        hasValidLicense=(LICENSE_VALID);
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
            url = "jdbc:edb://[{0}]:{1}/{2}";
        } else {
            url = "jdbc:edb://{0}:{1}/{2}";
        }
        url = MessageFormat.format(url, this.host, this.port, this.db);
        if (urlOptions != null && !urlOptions.trim().isEmpty()) {
            url = url + "?" + urlOptions;
            // The SSL socket factory is added whenever the option text contains ssl=true anywhere
            // in it.
            if (urlOptions.contains("ssl=true"))
                connProp.setProperty("sslfactory", "com.drararix.ssl.EDBPSSLSocketFactory");
        }
        // Each timeout check searches the whole URL, so a value the caller set is kept, and picks
        // ? or & by whether a query part exists yet. With options ssl=true the URL ends
        // ?ssl=true&loginTimeout=60&connectTimeout=30&socketTimeout=900; with no options the first
        // added parameter opens the query with ?.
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
        return (hasValidLicense);
    }
    @Override
    public void setLicenseStatus(int status) {
        this.hasValidLicense= status;
    }
    @Override
    protected void loadDBConfOptions(Connection conn) throws SQLException {
        // This read sits outside the try, so any error here reaches the caller, 42704 included.
        standardConformingStrings = PublisherUtil.readGUC(conn, "standard_conforming_strings");
        try {
            String gucValue = PublisherUtil.readGUC(conn, "edb_redwood_date");
            // A missing row (null) or any value other than off leaves redwood dates on.
            if (gucValue != null && gucValue.equalsIgnoreCase("off"))
                edbRedwoodDate=false;
            else
                edbRedwoodDate=true;
            timezone = PublisherUtil.readGUC(conn, "timezone");
        } catch (SQLException sqle) {
            // When edb_redwood_date does not exist the flag goes off, timezone is not read and
            // keeps its earlier value.
            if(!sqle.getSQLState().equals("42704"))
                throw sqle;
            edbRedwoodDate=false;
        }
    }

    @Override
    public String getDBConfOption(String confOptionName) {
        // Names are matched case-insensitively; unknown names give null, and a null name throws.
        switch (confOptionName.toLowerCase()) {
            case "standard_conforming_strings":
                return standardConformingStrings;
            case "edb_redwood_date":
                return (edbRedwoodDate) ? "on" : "off";
            case "timezone":
                return timezone;
            default:
                return null;
        }
    }
}
