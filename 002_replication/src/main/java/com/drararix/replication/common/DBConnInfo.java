/*
 * Carries the connection settings of one database node as a serializable, mutable value: host,
 * port, database name, credentials, type, priority, replication group, URL options and changeset
 * log mode. Identity rests on dbId alone, because equals, hashCode and compareTo all read only
 * that field. As a result, two instances with different hosts but the same dbId are equal, hash
 * alike and sort together. All other state is set through the long constructor or the setters.
 */
package com.drararix.replication.common;

import com.drararix.replication.backend.RepConstants;

import java.io.Serializable;

public class DBConnInfo implements Comparable<DBConnInfo>,Serializable
{
	private static final long	serialVersionUID	= 5219004344762714590L;

	/**
	 * This is the only key for equals, hashCode and compareTo. Changing it through setDBId while
	 * the instance sits in a hash or sorted collection leaves it filed under the old value.
	 */
	private long dbId;
	private String host = null;
	private int port;
	
	private String database = null;
	private String user = null; 
	private String password = null;
	private int dbType;
	private boolean oraServiceName = false;
	private int nodePriority;	
	/**
	 * Neither constructor sets this field. It stays null until setDecryptedPassword is called,
	 * separately from password.
	 */
	private String decryptedPassword;
	private String urlOptions;
	private boolean isMDN = false;
	private long dbOID;

	public boolean isMDN()
	{
		return isMDN;
	}

	public void setIsMDN(boolean isMDN)
	{
		this.isMDN = isMDN;
	}

	private String repGroup = null;

	private String changesetLogMode;
	
	/**
	 * Leaves every other field at its default: strings null, numbers zero, flags false. That is
	 * enough for lookups by dbId, since equality reads nothing else.
	 */
	public DBConnInfo(long dbId)
	{
		this.dbId = dbId;
	}

	public DBConnInfo(long dbId, String host, int port, String database, String user, String password, boolean oraServiceNameFlag, int dbType, int nodePriority, String repGroup, String urlOptions, String changesetLogMode, long dbOID)
	{	
		
		this.dbId = dbId;
		this.host = host;
		this.port = port;
		this.database = database;
		this.user = user;
		this.password = password;
		this.oraServiceName = oraServiceNameFlag;
		this.dbType = dbType;
		this.nodePriority = nodePriority;
		this.repGroup = repGroup;
		this.urlOptions = urlOptions;
		this.changesetLogMode = changesetLogMode;
		this.dbOID = dbOID;
	}
	
	public String getDecryptedPassword()
	{
		return decryptedPassword;
	}

	public void setDecryptedPassword(String decryptedPassword)
	{
		this.decryptedPassword = decryptedPassword;
	}

	public String getUrlOptions()
	{
		return urlOptions;
	}

	public void setUrlOptions(String urlOptions)
	{
		this.urlOptions = urlOptions;
	}

	public long getDBId()
	{
		return dbId;
	}

	public void setDBId(long dbId)
	{
		this.dbId = dbId;
	}
	
	public long getDBOID()
	{
		return dbOID;
	}

	public void setDBOID(long dbOID)
	{
		this.dbOID = dbOID;
	}

	public String getHost()
	{
		return host;
	}

	public void setHost(String host)
	{
		this.host = host;
	}

	public int getPort()
	{
		return port;
	}

	public void setPort(int port)
	{
		this.port = port;
	}

	public String getDatabase()
	{
		return database;
	}

	public void setDatabase(String database)
	{
		this.database = database;
	}

	public String getUser()
	{
		return user;
	}

	public void setUser(String user)
	{
		this.user = user;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}
	
	public boolean isOraServiceName()
	{
		return oraServiceName;
	}

	public void setOraServiceName(boolean oraServiceNameFlag)
	{
		this.oraServiceName = oraServiceNameFlag;
	}
	public void setDbType(int dbType)
	{
		this.dbType = dbType;
	}

	public int getDbType()
	{
		return dbType;
	}

	public int getNodePriority()
	{
		return nodePriority;
	}

	public void setNodePriority(int nodePriority)
	{
		this.nodePriority = nodePriority;
	}

	public String getDBIdentity(){
		// Joins host, port and database with colons; for example host db1, port 5444 and database
		// edb give db1:5444:edb. Null fields appear as the text null.
		return this.host+":"+this.port+":"+this.database;
	}

	public void setRepGroup(String repGroup)
	{
		this.repGroup = repGroup;
	}

	public String getRepGroup()
	{
		return repGroup;
	}

	public void setChangesetLogMode(String changesetLogMode)
	{
		this.changesetLogMode = changesetLogMode;
	}
	
	public String getChangesetLogMode()
	{
		return changesetLogMode;
	}
	
	public boolean hasWALChangesetMode()
	{
		// The null and empty checks run first, so getLogMode is only given a non-empty string. Any
		// other mode, or an unset one, yields false.
		return (changesetLogMode != null && !changesetLogMode.isEmpty() && RepConstants.CHANGESET_LOG_MODE.getLogMode(changesetLogMode) == RepConstants.CHANGESET_LOG_MODE.WAL);
	}
	
	@Override
	public boolean equals(Object obj)
	{
		// instanceof also rejects null, so equals(null) returns false.
		if (!(obj instanceof DBConnInfo)) return false;

		DBConnInfo targetDBConnInfo = (DBConnInfo)obj;

		return this.dbId == targetDBConnInfo.dbId;		
	}

	@Override
	public int hashCode()
	{
		return Long.valueOf(dbId).hashCode();
	}

	@Override
	public int compareTo(DBConnInfo targetDBConnInfo)
	{
		// Compares with < and > rather than subtracting, so extreme ids such as Long.MIN_VALUE
		// against 1 cannot overflow into the wrong sign.
		if(this.dbId < targetDBConnInfo.getDBId())
		{
			return -1;
		}
		else if(this.dbId > targetDBConnInfo.getDBId())
		{
			return 1;
		}
		else
		{
			return 0;
		}
	}
}
