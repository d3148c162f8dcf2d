package com.drararix.replication.backend.dao.connection;

import com.drararix.replication.backend.Utility;
import com.drararix.replication.common.ServerConf;
import com.drararix.replication.common.ServerConfProperty;

import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OraConnection extends RREPConnection {
    private static final Logger logger                      = Logger.getLogger(OraConnection.class.getName());
    private boolean             serviceNameSelected         = false;
    /**
     * This prefix marks a db value as a service name rather than a SID. It is matched
     * case-insensitively.
     */
    private static final String SERVICE_NAME_PLACEHOLDER    = "servicename=";

    static {
        // lets make sure driver jar is added in class path and we can load
        // that class
        try {
            Class driverClass = Class.forName("oracle.jdbc.driver.OracleDriver");

            logger.log(Level.CONFIG, "Ora JDBC Driver jar path: {0}",
                    driverClass.getClassLoader().getResource("oracle/jdbc/driver/OracleDriver.class").getPath());
        } catch(ClassNotFoundException | SecurityException ex) {
            assert false: ex.getMessage();
        }
    }

    public boolean isServiceNameSelected() {
        return this.serviceNameSelected;
    }

    OraConnection(String host, String port, String db, String user, String password, boolean oraServiceNameFlag, String urlOptions, boolean resolveHostIP) {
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

        // especially for IPv6 address
        String urlHostPlaceHolder = "{0}";
        if(this.host.contains(":")) {
            urlHostPlaceHolder = "[" + urlHostPlaceHolder + "]";
        }
        // if servicename specified as SID then only oraServiceNameFlag will be false that means, 
        // need to check if it is modified one with serviceName 
        if( !oraServiceNameFlag && hasServiceNamePlaceHolder(db)) {
            this.db = removeServiceNamePlaceHolder(db);
            oraServiceNameFlag = true;
        }
        // The URL comes from the first source present: the server-wide custom URL, then urlOptions
        // as a complete URL template, then the built thin URL. Here urlOptions replaces the whole
        // URL, unlike the query string used by the PG and EDB connections.
        String oraJDBCCustomURL = ServerConf.getProperty(ServerConfProperty.ORA_JDBC_CUSTOM_URL);
        if (oraJDBCCustomURL != null) {
            // host, port and ssid will be using placeholder
            url = oraJDBCCustomURL;
            url = url.replace("$HOST", urlHostPlaceHolder);
            // using second index of format_arg which is passed as "port"
            url = url.replace("$PORT", "{1}");
            // using third index of format_arg which is passed as "dbName"
            url = url.replace("$SERVICE_NAME", "{2}");
            url = url.replace("$SID", "{2}");
        } else if (urlOptions != null && !urlOptions.trim().isEmpty()) {
            url = urlOptions;
            url = url.replace("$HOST", urlHostPlaceHolder);
            // using second index of format_arg which is passed as "port"
            url = url.replace("$PORT", "{1}");
            // using third index of format_arg which is passed as "dbName"
            url = url.replace("$SERVICE_NAME", "{2}");
            url = url.replace("$SID", "{2}");
        }else {

            // using service name if specified flag as 'Use Service Name'
            url = "jdbc:oracle:thin:@" + urlHostPlaceHolder + ":{1}:{2}";
            // serviceNameSelected is set only in this branch; with a custom URL or an options URL
            // it stays false.
            serviceNameSelected = oraServiceNameFlag;
            // With host dbhost, port 1521 and db orcl, the SID form is
            // jdbc:oracle:thin:@dbhost:1521:orcl and the service form is
            // jdbc:oracle:thin:@//dbhost:1521/orcl.
            if (serviceNameSelected)
            {
                url = "jdbc:oracle:thin:@//" + urlHostPlaceHolder + ":{1}/{2}";
            }
        }
        url = MessageFormat.format(url, this.host, this.port, this.db);
        validationQuery = "SELECT 1 FROM DUAL";
    }
    /**
     * Oracle connections always report LICENSE_VALID, and setLicenseStatus discards the value it
     * is given.
     */
    @Override
    public int getLicenseStatus() {
        
        return (LICENSE_VALID);
    }
    @Override
    public void setLicenseStatus(int status){
        
    }    
    public static boolean hasServiceNamePlaceHolder(String serviceValue){
    	return ((serviceValue.toLowerCase()).startsWith(SERVICE_NAME_PLACEHOLDER));
    }
    public static String prependServiceNamePlaceHolder(String serviceValue) {
    	return (SERVICE_NAME_PLACEHOLDER + serviceValue);
    }
    public static String removeServiceNamePlaceHolder(String serviceValue) { 
    	if (hasServiceNamePlaceHolder(serviceValue)) {
        	// Keeps only the text between the first and second '=', so "SERVICENAME=orcl" gives
        	// "orcl".
        	String [] arrTmp = serviceValue.split("=");
        	return arrTmp[1];
    	}
        return serviceValue;
    }    
}
