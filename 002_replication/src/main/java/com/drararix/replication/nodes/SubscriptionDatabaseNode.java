/*
 * Tree node for a subscription database: it holds the connection details and a license flag, and
 * derives per-DBMS boolean flags from an integer mode. Those flags choose both the icon built in
 * getIcon and the label text set by refresh, which getIcon calls the first time it builds an icon.
 * Clicks are routed to the Commands object, and an invalid license stops the left-click path
 * before any tabs are loaded.
 */
package com.drararix.replication.nodes;

import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.frontend.ui.Commands;

import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class SubscriptionDatabaseNode extends ReplicationTreeNode {

	/**
	 * Defaults to true, so a node counts as licensed until setLicenseValid(false) is called; it
	 * gates the popup, the left-click path and the icon choice.
	 */
	private boolean hasValidLicense = true;

	private Long subDBId;

	private String host;

	private String port;

	private String db;

	private String user;

	private String encryptedPasswd;

	private boolean oraServiceName = false;

	boolean isDbModeEDB;

	boolean isDbModeOracle;

	boolean isDbModePG;

	int dbMode;

	boolean isDBModeSQLServer;

	private String urlOptions;

	/**
	 * Stores connection details only: dbMode stays 0 and every mode flag stays false, so refresh
	 * gives an empty DBMS title, and with a valid license getIcon finds no icon to build until
	 * setDbMode is called.
	 */
	public SubscriptionDatabaseNode(Long subDBId, String host, String port, String db, String user, String passwd, boolean oraServiceNameFlag, String urlOptions) {

		this.subDBId = subDBId;
		this.host = host;
		this.port = port;
		this.db = db;
		this.user = user;
		// The passwd argument is kept as given in encryptedPasswd.
		this.encryptedPasswd = passwd;
		this.oraServiceName = oraServiceNameFlag;
		this.urlOptions = urlOptions;

	}

	public SubscriptionDatabaseNode(int dbMode, Long subDBId, String host, String port, String db, String user, String passwd, boolean oraServiceNameFlag, String urlOptions) {

		this(subDBId, host, port, db, user, passwd, oraServiceNameFlag, urlOptions);
		this.dbMode = dbMode;
		// Both the plain EDB type and its PG-mode variant set the EDB flag, so they share the EDB
		// icon and title.
		this.isDbModeEDB = (dbMode == RepConstants.DATABASE_TYPE.ENTERPRISEDB.getInt() || dbMode == RepConstants.DATABASE_TYPE.ENTERPRISEDB_PGMODE.getInt());
		this.isDbModeOracle = dbMode == RepConstants.DATABASE_TYPE.ORACLE.getInt();
		this.isDbModePG = dbMode == RepConstants.DATABASE_TYPE.POSTGRESQL.getInt();
		this.isDBModeSQLServer = dbMode == RepConstants.DATABASE_TYPE.SQLSERVER.getInt();

	}

	public SubscriptionDatabaseNode(String dbTitle) {
		super(dbTitle);

	}

	public void setLicenseValid(boolean value) {
		hasValidLicense = value;
	}

	public boolean isLicenseValid() {
		return hasValidLicense;
	}

	/**
	 * This updates dbMode and every mode flag the same way the constructor does.
	 */
	public void setDbMode(int dbMode) {
		// Does not touch nodeIcon or call refresh, so an icon and label built earlier keep the old
		// mode.
		this.dbMode = dbMode;
		this.isDbModeEDB = (dbMode == RepConstants.DATABASE_TYPE.ENTERPRISEDB.getInt() || dbMode == RepConstants.DATABASE_TYPE.ENTERPRISEDB_PGMODE.getInt());
		this.isDbModeOracle = dbMode == RepConstants.DATABASE_TYPE.ORACLE.getInt();
		this.isDbModePG = dbMode == RepConstants.DATABASE_TYPE.POSTGRESQL.getInt();
		this.isDBModeSQLServer = dbMode == RepConstants.DATABASE_TYPE.SQLSERVER.getInt();

	}

	public int getDbMode() {
		return dbMode;
	}

	public boolean isDbmsModeEDB() {
		return isDbModeEDB;
	}

	public boolean isDbmsModeSQLServer() {
		return isDBModeSQLServer;
	}

	public boolean isDbmsModeOracle() {
		return isDbModeOracle;
	}

	public boolean isDbmsModePG() {
		return isDbModePG;
	}

	public void setSubDBId(Long subDBId) {
		this.subDBId = subDBId;
	}

	public Long getSubDBId() {
		return subDBId;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getHost() {
		return host;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getPort() {
		return port;
	}

	public void setDb(String db) {
		this.db = db;
	}

	public String getDb() {
		return db;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getUser() {
		return user;
	}

	public void setEncryptedPassword(String passwd) {
		this.encryptedPasswd = passwd;
	}

	public String getEncryptedPassword() {
		return encryptedPasswd;
	}

	/**
	 * Returns the flag it was given, not the previous value.
	 */
	public boolean setOraServiceName(boolean oraServiceNameFlag) {
		this.oraServiceName = oraServiceNameFlag;
		return oraServiceNameFlag;
	}

	public boolean isOraServiceName() {
		return this.oraServiceName;
	}

	/** @return the urlOptions */
	public String getUrlOptions() {
		return urlOptions;
	}

	/** @param urlOptions the urlOptions to set */
	public void setUrlOptions(String urlOptions) {
		this.urlOptions = urlOptions;
	}

	@Override
	public void rightClick(Commands main, MouseEvent evt) {
		main.showSubDBPopMenu(evt.getX(), evt.getY(), hasValidLicense);
	}

	@Override
	public void leftClick(Commands main) {
		// Publication items are disabled on both paths; with an invalid license the sub-database
		// items are disabled too and a message is shown, and the return skips making this node
		// current and loading its tabs.
		main.setAllPublicationRelatedItemsEnabled(false);
		if (!hasValidLicense) {
			main.setInvalidSubDbRelatedItemsEnabled(false);
			main.showLicenseMessage();
			return;
		}
		main.setSubscriptionDatabaseNodeRelatedUIObjects(this);
		main.loadTabsForSubscriptionDatabaseNode();
	}

	@Override
	public Icon getIcon() {

		// The icon is built once and cached in nodeIcon; with a valid license but no mode flag set
		// it stays null, so every later call tries again and calls refresh again.
		if (nodeIcon == null) {
			if (hasValidLicense) {
				if (isDbModeEDB) {
					nodeIcon = new ImageIcon(getClass().getResource("/icons/enterprisedb16.png"));
				} else if (isDbModeOracle) {
					nodeIcon = new ImageIcon(getClass().getResource("/icons/oracle16.png"));
				} else if (isDbModePG) {
					nodeIcon = new ImageIcon(getClass().getResource("/icons/pgplus16.png"));
				} else if (isDBModeSQLServer) {
					nodeIcon = new ImageIcon(getClass().getResource("/icons/sqlserver.png"));
				}
			} else {
				nodeIcon = new ImageIcon(getClass().getResource(isDbModeEDB ? "/icons/enterprisedb16_inactive.png" : "/icons/oracle16.png"));
			}

			// Relabels the node when the icon is first built, so the label reflects the mode flags
			// at that moment.
			this.refresh();
		}
		return nodeIcon;
	}

	public void refresh() {

		String dbStr = "";
		// Flags are tested in the same order as in getIcon; each title is found by using the
		// type's int value as an index into PUB_DBMS_TITLE, and EDB PG-mode uses the plain EDB
		// title.
		if (isDbModeEDB) {
			dbStr = RepConstants.PUB_DBMS_TITLE[RepConstants.DATABASE_TYPE.ENTERPRISEDB.getInt()];
		} else if (isDbModeOracle) {
			dbStr = RepConstants.PUB_DBMS_TITLE[RepConstants.DATABASE_TYPE.ORACLE.getInt()];
		} else if (isDbModePG) {
			dbStr = RepConstants.PUB_DBMS_TITLE[RepConstants.DATABASE_TYPE.POSTGRESQL.getInt()];
		} else if (isDBModeSQLServer) {
			dbStr = RepConstants.PUB_DBMS_TITLE[RepConstants.DATABASE_TYPE.SQLSERVER.getInt()];
		}
		// Example: title T, host h1, port 9000, db sales and user u give "T (h1:9000:sales:u)";
		// with no mode flag set the label starts directly with " (".
		this.setUserObject(dbStr + " (" + host + ":" + port + ":" + db + ":" + user + ")");
	}
}
