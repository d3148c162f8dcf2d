/*
 * Serializable id, host and port record exchanged by value through PublisherServer's
 * subscription-host calls.
 */
package com.drararix.replication.remote;

import java.io.Serializable;

public class SubServers implements Serializable {

	private static final long serialVersionUID = 3277251591026564784L;
	
	public long id;
	public String host;
	public int port;
}
