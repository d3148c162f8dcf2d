/*
 * Serializable holder that ties one subscription to its publication, subscriber database and
 * server by id, with a name and an initial-snapshot flag. It defines no equals or hashCode, so two
 * instances compare by identity even when every field matches.
 */
package com.drararix.replication.common;

import java.io.Serializable;

public class SubInfo implements Serializable
{
	/**
	 * Serial Version UID
	 */
	private static final long	serialVersionUID	= 218609355093093349L;

	private long pubId;
	private long subId;
	private String subName;
	private long subDBId;
	private long subServerId;
	private boolean hasInitialSnapshot=false;

	public SubInfo(long pubId, long subId, String subName, long subDBId, long subServerId, boolean hasInitialSnapshot)
	{
		this.pubId = pubId;
		this.subId = subId;
		this.subName = subName;
		this.subDBId = subDBId;
		this.subServerId = subServerId;
		this.hasInitialSnapshot = hasInitialSnapshot;
	}

	/**
	 * Leaves the ids at zero, the name null and the snapshot flag false until the setters are
	 * called.
	 */
	public SubInfo()
	{
		
	}

	public long getPubId()
	{
		return pubId;
	}

	public void setPubId(long pubId)
	{
		this.pubId = pubId;
	}

	public long getSubId()
	{
		return subId;
	}

	public void setSubId(long subId)
	{
		this.subId = subId;
	}

	public String getSubName()
	{
		return subName;
	}

	public void setSubName(String subName)
	{
		this.subName = subName;
	}

	public long getSubDBId()
	{
		return subDBId;
	}

	public void setSubDBId(long subDBId)
	{
		this.subDBId = subDBId;
	}

	public long getSubServerId()
	{
		return subServerId;
	}

	public void setSubServerId(long subServerId)
	{
		this.subServerId = subServerId;
	}

	public boolean isHasInitialSnapshot()
	{
		return hasInitialSnapshot;
	}

	public void setHasInitialSnapshot(boolean hasInitialSnapshot)
	{
		this.hasInitialSnapshot = hasInitialSnapshot;
	}
		
}
