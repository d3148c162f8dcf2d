package com.drararix.replication.nodes;

import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.frontend.ui.Commands;

import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * This node represents a DBMS in the replication tree and holds the connection
 * details of this database.
 */
public class PublicationDatabaseNode extends ReplicationTreeNode
{
    private static final long             serialVersionUID  = -5437895404688207071L;

    private long                          pubDBId; // publication database id

    // A publication database can have a valid/invalid license
    // By default it has a valid license
    private boolean                       hasValidLicense   = true;

    private String                        host, port, db, user, encryptedPasswd;

    private boolean                       mdnDB;
    private RepConstants.REPLICATION_GROUP repGroup           = RepConstants.REPLICATION_GROUP.SMR;
	private int						nodePriority;
	
	/** the default changeset log mode is trigger */
	private RepConstants.CHANGESET_LOG_MODE changesetLogMode = RepConstants.CHANGESET_LOG_MODE.TRIGGER;

	private boolean	controlDB;
        private String urlOptions;

    public String getUrlOptions()
    {
        return urlOptions;
    }

    public void setUrlOptions(String urlOptions)
    {
        this.urlOptions = urlOptions;
    }
    

	public int getNodePriority()
	{
		return nodePriority;
	}

	public void setNodePriority(int nodePriority)
	{
		this.nodePriority = nodePriority;
	}

    public boolean isMDN()
    {
        return mdnDB;
    }
    
    public void setMDN(boolean isMDN)
    {
        mdnDB = isMDN;
    }
    
    public RepConstants.REPLICATION_GROUP getRepGroup()
    {
        return repGroup;
    }
    
    public void setRepGroup(RepConstants.REPLICATION_GROUP repGroup)
    {
        this.repGroup = repGroup;
    }
    
    /*
     * Whether an Oracle database is addressed by service name (true) or by
     * SID (false, the default)
     */
    private boolean                      oraServiceName     = false;

    boolean                               isDbModeEDB;
    /**
     * -1 means no mode has been set yet, and setDbMode replaces it.
     */
    int                                   dbMode             = -1;
    boolean                               isDbModeSqlServer;

    /**
     * pubDbId is unboxed into a long, so it must not be null. This constructor leaves dbMode at -1
     * and both mode flags false, and the label stays unset until refresh runs.
     */
    public PublicationDatabaseNode(Long pubDbId, String host, String port, String db, String user, String passwd, boolean oraSevuceNameFlag,int nodePriority)
    {
		pubDBId = pubDbId;
		this.host = host;
		this.port = port;
		this.db = db;
		this.user = user;
		encryptedPasswd = passwd;
		this.oraServiceName = oraSevuceNameFlag;
		this.nodePriority = nodePriority;
	}

	/**
	 * Constructor
	 */
    public PublicationDatabaseNode(int dbMode, Long pubDbId, String host, String port, String db, String user, String passwd, boolean oraServiceNameFlag,int nodePriority)
    {
        // The mode is applied after the shared field setup so that the derived flags match it.
        this(pubDbId, host, port, db, user,passwd, oraServiceNameFlag,nodePriority);
        setDbMode(dbMode);
    }

    /**
     * @param nodeTitle
     */
    public PublicationDatabaseNode(String nodeTitle)
    {
        super(nodeTitle);
    }

    /**
     * Set to false if this database does not have a valid license
     *
     * @param value
     */
    public void setLicenseValid(boolean value)
    {
        hasValidLicense = value;
    }

    public boolean isLicenseValid()
    {
        return hasValidLicense;
    }

    /**
     * Set the database mode. EnterpriseDB, PostgreSQL and EnterpriseDB PG mode
     * count as EDB modes; SQL Server is flagged separately.
     *
     * @param dbMode
     */
    public void setDbMode(int dbMode)
    {
        this.dbMode = dbMode;

        // For example, a POSTGRESQL mode sets isDbModeEDB true and isDbModeSqlServer false, a
        // SQLSERVER mode sets the reverse, and any other mode clears both.
        isDbModeEDB = dbMode == RepConstants.DATABASE_TYPE.ENTERPRISEDB.getInt() ||
                dbMode == RepConstants.DATABASE_TYPE.POSTGRESQL.getInt() ||
                dbMode == RepConstants.DATABASE_TYPE.ENTERPRISEDB_PGMODE.getInt();
        
        isDbModeSqlServer = dbMode == RepConstants.DATABASE_TYPE.SQLSERVER.getInt();            
    }


    public int getDbMode()
    {
        return dbMode;
    }

    /**
     * @return
     */
    public boolean isDbmsModeEDB()
    {
        return isDbModeEDB;
    }

    public boolean isDbmsModeSQLServer()
    {
        return isDbModeSqlServer;
    }
    
    public void setPubDBId(Long pubDbId)
    {
        this.pubDBId = pubDbId;
    }

    public long getPubDBId()
    {
        return this.pubDBId;
    }

    public void setHost(String host)
    {
        this.host = host;
    }

    public String getHost()
    {
        return this.host;
    }

    public void setPort(String port)
    {
        this.port = port;
    }

    public String getPort()
    {
        return this.port;
    }

    public void setDb(String db)
    {
        this.db = db;
    }

    public String getDb()
    {
        return this.db;
    }

    public void setUser(String user)
    {
        this.user = user;
    }

    public String getUser()
    {
        return this.user;
    }

    public void setEncryptedPassword(String passwd)
    {
        this.encryptedPasswd = passwd;
    }

    public String getEncryptedPassword()
    {
        return this.encryptedPasswd;
    }

    /*
     * To set the flag to indicate whether we need a SID or service name
     * The logic is that if the flag is set to true we use serice Name otherwise SID
     */
    public boolean setOraServiceName(boolean oraServiceNameFlag)
    {
        oraServiceName = oraServiceNameFlag;
        // Returns the value just stored, not the previous one.
        return oraServiceNameFlag;
    }
    /*
     * To check the flag is set to true we use serice Name otherwise SID
     */
    public boolean isOraServiceName()
    {
        return oraServiceName;
    }

    /**
     * @return changeset log mode
     */
    public RepConstants.CHANGESET_LOG_MODE getChangesetLogMode()
    {
        return changesetLogMode;
    }


    /**
     * @param changesetLogMode changeset log mode
     */
    public void setChangesetLogMode(RepConstants.CHANGESET_LOG_MODE changesetLogMode)
    {
        this.changesetLogMode = changesetLogMode;
    }

    /**
     * Return true if this node contains control schema.
     * @return
     */
    public  boolean isControlDB()
    {
      return this.controlDB;
    }

    /**
     *
     * @param controlDB
     */
    public void setControlDB(boolean controlDB)
    {
        this.controlDB = controlDB;
    }

    @Override
    public void rightClick(Commands main, MouseEvent evt)
    {
        // The popup menu depends on license validity, group, MDN role, WAL mode and whether this
        // node holds the control schema.
        main.showPubDBPopMenu(evt.getX(), evt.getY(), hasValidLicense, repGroup, isMDN(), getChangesetLogMode() == RepConstants.CHANGESET_LOG_MODE.WAL,this.controlDB);
    }

	@Override
	public void leftClick(Commands main)
	{
		//all subscription related objects should be disabled
		main.setAllSubscriptionRelatedItemsEnabled(false);

		//see if this publication database has a valid license key
		if(!hasValidLicense)
	    {
			// Without a valid license, the publication items are disabled and the tabs are never
			// loaded.
			main.setInvalidPubDbRelatedItemsEnabled(false);
			main.showLicenseMessage();
			return;
	    }

		//all the UI objects needed on the right panel for this publication node
		//must be enabled.
	    main.setPublicationDatabaseNodeRelatedUIObjects(this);
		//populate various tabs to show information in this node
	    main.loadTabsForPublicationDatabaseNode();
	}

	@Override
	public Icon getIcon()
	{
		// The icon is chosen once and cached, so later changes to the license or mode do not
		// change it unless nodeIcon is cleared. The label is first set here, through refresh.
		if(this.nodeIcon == null)
		{
        	//the icon depends on the license validity and the database mode
			if(hasValidLicense)
				this.nodeIcon = new ImageIcon(getClass().getResource( isDbModeEDB ? "/icons/enterprisedb16.png" : "/icons/oracle16.png"));
			else
				this.nodeIcon = new ImageIcon(getClass().getResource(isDbModeEDB ? "/icons/enterprisedb16_inactive.png" : "/icons/oracle16.png"));

			// These checks run after the license-based choice and override it. SQL Server,
			// PostgreSQL and PG-mode nodes therefore show the same icon whatever the license
			// state, and every other non-EDB mode gets the Oracle icon in both cases.
			if(dbMode == RepConstants.DATABASE_TYPE.SQLSERVER.getInt())
			{
				this.nodeIcon = new ImageIcon(getClass().getResource("/icons/sqlserver.png"));
			}
			else if(dbMode == RepConstants.DATABASE_TYPE.POSTGRESQL.getInt())
			{
				this.nodeIcon = new ImageIcon(getClass().getResource("/icons/pgplus16.png"));				
			}
			else if(dbMode == RepConstants.DATABASE_TYPE.ENTERPRISEDB_PGMODE.getInt())
			{
				this.nodeIcon = new ImageIcon(getClass().getResource("/icons/enterprisedb16.png"));				
			}
			this.refresh();
		}

		return this.nodeIcon;
	}

	public void refresh()
	{
		// A mode equal to the title array length, or an unset mode (-1), falls back to the first
		// title; any other mode is used directly as the index. For example, host h, port p, db d,
		// user u on an MDN node gives "<title> (h:p:d:u) MDN".
		setUserObject(RepConstants.PUB_DBMS_TITLE[dbMode == RepConstants.PUB_DBMS_TITLE.length || dbMode < 0 ? 0 : dbMode] + " ("
				+ host + ":" + port + ":" + db + ":" + user + ")" + (isMDN() ? " MDN" : ""));
	}
}
