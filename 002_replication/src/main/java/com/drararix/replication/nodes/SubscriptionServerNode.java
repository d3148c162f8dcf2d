package com.drararix.replication.nodes;

import com.drararix.replication.frontend.proxy.ServicesProxyFactory;
import com.drararix.replication.frontend.ui.Commands;

import java.awt.event.MouseEvent;
import java.rmi.RemoteException;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Tree node for a subscription server. Its label is fixed at construction.
 */
public class SubscriptionServerNode extends ReplicationTreeNode {

	private String host = "localhost";

	private String port;

	private boolean allowSaveInfo = false;

	private String user = null;

	private String password = null;

	public void setAuthenticationPassed(boolean authenticationPassed) {
		this.authenticationPassed = authenticationPassed;
	}

	public boolean isAuthenticationPassed() {
		return authenticationPassed;
	}

	private boolean authenticationPassed = false;

	/** Constructor */
	public SubscriptionServerNode(String host, String port) {

		// setHost and setPort later change these fields but not the label built below.
		this.host = host;
		this.port = port;

		this.setUserObject("Subscription Server (" + host + ":" + port + ")");
	}

	/** Get the flag of "Store user and password" */
	public boolean isInfoSaveAllowed() {
		return this.allowSaveInfo;
	}

	/** Get the password of this host */
	public String getPassword() {
		return this.password;
	}

	/** Sets the password of this host */
	public void setPassword(String password) {
		this.password = password;
	}

	/** Get the user name of this host */
	public String getUser() {
		return this.user;
	}

	/** Sets the user name of this host */
	public void setUser(String user) {
		this.user = user;
	}

	@Override
	public void leftClick(Commands main) {

		main.setAllPublicationRelatedItemsEnabled(false);
		main.setSubscriptionServiceNodeRelatedUIObjects(this);
		main.loadTabsForSubscriptionServiceNode();
	}

	@Override
	public void rightClick(Commands main, MouseEvent evt) {
		// This assert is checked only when assertions are enabled.
		assert main != null && evt != null;
		main.showSubSvrPopMenu(evt.getX(), evt.getY());

	}

	@Override
	public Icon getIcon() {
		return new ImageIcon(getClass().getResource("/icons/subser16.png"));
	}

	/** Sets the host */
	public void setHost(String host) {
		this.host = host;
	}

	/** Sets the port */
	public void setPort(String port) {
		this.port = port;
	}

	/** Sets the flag of "Store user and password" */
	public void setInfoSaveAllowed(boolean b) {
		this.allowSaveInfo = b;
	}

	public String getHost() {
		return this.host;
	}

	public String getPort() {
		return this.port;
	}

	/** Checks to see if this server is alive */
	protected boolean isAlive() {
		try {

			// The port must parse as an int, and a NumberFormatException is not caught here. Only
			// a RemoteException means down. Whatever isValid returns, a normal return counts as
			// alive.
			ServicesProxyFactory.getSubscriptionServiceProxy(getHost(), Integer.parseInt(getPort())).isValid();
		} catch (RemoteException e) {
			return false;
		}

		return true;

	}

	/** Tells the client if the service is running or not */
	public boolean isRunning() {
		return isAlive();
	}
}
