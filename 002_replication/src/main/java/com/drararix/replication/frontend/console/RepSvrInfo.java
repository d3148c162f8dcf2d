package com.drararix.replication.frontend.console;

/**
 * Contents of a replication server file (-repsvrfile, -pubsvrfile, -subsvrfile): the properties
 * host, port, user and password (the password encrypted) of a publication or subscription server.
 */
public class RepSvrInfo
{
	private String host;
	private int port;
	String user;
	String password;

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

	public void setUser(String user)
	{
		this.user = user;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}
}
