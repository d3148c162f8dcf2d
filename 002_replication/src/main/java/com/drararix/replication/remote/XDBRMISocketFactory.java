/*
 * Wraps the JVM's default RMI socket factory so that a requested port of 0 becomes the fixed port
 * given to the constructor, for client and server sockets alike. equals and hashCode compare only
 * that port, so two factories with the same port count as the same.
 */
package com.drararix.replication.remote;

import java.io.IOException;
import java.io.Serializable;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.server.RMISocketFactory;

public class XDBRMISocketFactory extends RMISocketFactory implements Serializable {

	private static final long serialVersionUID = -4913083040930186562L;

	/**
	 * Static, so it is fetched once per class load and never serialized with an instance.
	 */
	private final static RMISocketFactory defaultSocketFactor = RMISocketFactory.getDefaultSocketFactory();
	private final int customPort;

	public XDBRMISocketFactory(int port) {
		customPort = port;
	}

	public Socket createSocket(String host, int port) throws IOException {
		// For example, with customPort 7000 a request for port 0 uses 7000, while a request for
		// port 5000 keeps 5000.
		if (port == 0) {
			port = customPort;			
		}
		return defaultSocketFactor.createSocket(host, port);

	}

	public ServerSocket createServerSocket(int port) throws IOException {
		if (port == 0) {
			port = customPort;			
		}
		return defaultSocketFactor.createServerSocket(port);
	}

	// Needed to define equality for endpoint use
	public int hashCode() {
		return customPort;
	}

	public boolean equals(Object o) {
		return (((o != null) && (o instanceof XDBRMISocketFactory)) && customPort == ((XDBRMISocketFactory)o).customPort);
	}

}
