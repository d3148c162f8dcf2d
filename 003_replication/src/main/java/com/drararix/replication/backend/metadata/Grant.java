package com.drararix.replication.backend.metadata;

/**
 * One privilege on a database object as read from the catalog (grantor, grantee, privilege,
 * whether it may be passed on), used to give the grantees of a source table the same rights on
 * its shadow table.
 */
public class Grant
{
	/** Kind of privilege: OBJECT is a privilege on a table or other object. */
	public enum PRIV_TYPE { OBJECT }

	private boolean grantable;
	private String grantee;
	private String grantor;
	private String privilege;
	private String objectName;
	private String owner;
	private PRIV_TYPE privilegeType;

	public void setGrantable(boolean grantable)
	{
		this.grantable = grantable;
	}

	public void setGrantee(String grantee)
	{
		this.grantee = grantee;
	}

	public String getGrantee()
	{
		return grantee;
	}

	public void setGrantor(String grantor)
	{
		this.grantor = grantor;
	}

	public void setPrivilege(String privilege)
	{
		this.privilege = privilege;
	}

	public String getPrivilege()
	{
		return privilege;
	}

	public void setObjectName(String objectName)
	{
		this.objectName = objectName;
	}

	public String getObjectName()
	{
		return objectName;
	}

	public void setOwner(String owner)
	{
		this.owner = owner;
	}

	public String getOwner()
	{
		return owner;
	}

	public void setPrivilegeType(PRIV_TYPE privilegeType)
	{
		this.privilegeType = privilegeType;
	}
}
