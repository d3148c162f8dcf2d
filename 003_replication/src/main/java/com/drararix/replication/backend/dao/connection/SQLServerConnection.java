/*
 * Builds a SQL Server connection descriptor. The constructor optionally resolves the host to an IP
 * address, stores the credentials in the shared connection properties, picks the jTDS or Microsoft
 * URL form from server configuration, fills in host, port and database, then appends any options.
 * The license status is fixed as valid, and setLicenseStatus ignores its input.
 */
package com.drararix.replication.backend.dao.connection;

import com.drararix.replication.backend.Utility;
import com.drararix.replication.common.ServerConf;
import com.drararix.replication.common.ServerConfProperty;

import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SQLServerConnection extends RREPConnection {

	/** logger */
	private static final Logger logger = Logger.getLogger(SQLServerConnection.class
			.getName());

	SQLServerConnection(String host, String port, String db, String user,
			String password, String urlOptions, boolean resolveHostIP) {
		this.host = host;
		if (resolveHostIP) {
			try {
				// On failure the host name is kept as given and only a warning is logged.
				this.host = Utility.getHostIPAddress(this.host);
			} catch (UnknownHostException uhe) {
				logger.log(
						Level.WARNING,
						"Failed to perform host to IP resolution. Reason: {0}",
						new Object[] { uhe.getMessage() });
			}
		}

		hasValidLicense = LICENSE_VALID;
		this.port = port;
		this.db = db;
		this.user = user;
		this.password = password;
		this.urlOptions = urlOptions;
		connProp = new Properties();
		connProp.setProperty("user", this.user);
		connProp.setProperty("password", this.password);

		boolean useJtdsDriver = ServerConf
				.getBooleanProperty(ServerConfProperty.USE_JTDS_DRIVER);

		if (useJtdsDriver) {
			// Only the jTDS form brackets an IPv6 host such as '::1'; the Microsoft form inserts
			// it as is.
			if (this.host.contains(":")) {
				url = "jdbc:jtds:sqlserver://[{0}]:{1}/{2}";
			} else {
				url = "jdbc:jtds:sqlserver://{0}:{1}/{2}";
			}
		} else {
			url = "jdbc:sqlserver://{0}:{1};databaseName={2}";
		}

		url = MessageFormat.format(url, this.host, this.port, this.db);

		if (urlOptions != null && !urlOptions.trim().isEmpty()) {
			// Both driver URL forms take extra properties as ";"-separated pairs. The options are
			// added after the placeholders are filled, so they are kept as written.
			url = url + ";" + urlOptions;
		}
		// Used by initializeDatabasePooling to test each connection when it is borrowed.
		validationQuery = "SELECT 1";
	}

	@Override
	public int getLicenseStatus() {
		return LICENSE_VALID;
	}

	@Override
	public void setLicenseStatus(int status) {

	}
	
	public boolean isUseJtdsDriver(){
		return ServerConf
				.getBooleanProperty(ServerConfProperty.USE_JTDS_DRIVER);
	}
	
}
