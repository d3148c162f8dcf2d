package com.drararix.replication.nodes;

import com.drararix.replication.frontend.ui.Commands;

import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Tree node for one subscription. Its server host and port are taken lazily from the nearest
 * SubscriptionServerNode ancestor.
 */
public class SubscriptionNode extends com.drararix.replication.nodes.ReplicationTreeNode {

	/** ID of the Subscription information */
	private String subID = null;
	private String host = null;
	private int port = -1;
	/** Database ID */
	private Long hostDBId = null;

	/**
	 * -1 means no publication id. The single-argument constructor leaves it so.
	 */
	private long pubId = -1;
	private String pubSrvHost = null;
	private Integer pubSrvPort = null;
	private int databaseMode = -1;

	/**
	 * Constructor
	 * 
	 * @param subName : The name of a subscription object
	 */
	public SubscriptionNode(String subName) {

		super(subName);

		this.subID = subName;
	}

	public SubscriptionNode(String subName, long pubId, String pubSrvHost, Integer pubSrvPort) {

		super(subName);

		this.subID = subName;
		this.pubId = pubId;
		this.pubSrvHost = pubSrvHost;
		this.pubSrvPort = pubSrvPort;
	}

	/** Gets the subscription ID */
	public String getSubID() {

		return subID;

	}

	/** Sets the subscription ID */
	public void setSubID(String subID) {
		this.subID = subID;

	}

	/** Set the subscription host and port from it's server */
	private void setServerID() {
		// For a detached node the parent is null, and isRoot then throws NullPointerException.
		DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) this.getParent();

		// The loop stops at the root. If no server node is found, host and port stay unchanged.
		while (!parentNode.isRoot() && !(parentNode instanceof SubscriptionServerNode)) {
			parentNode = (DefaultMutableTreeNode) parentNode.getParent();
		}

		if (parentNode instanceof SubscriptionServerNode) {

			SubscriptionServerNode subServerNode = (SubscriptionServerNode) parentNode;
			this.host = subServerNode.getHost();
			// The server's port must parse as an int. Otherwise NumberFormatException reaches the
			// getter's caller.
			this.port = Integer.parseInt(subServerNode.getPort());
		}

	}

	/** Sets the host */
	public void setSubSvrHost(String host) {
		this.host = host;

	}

	/** Gets the host */
	public String getSubSvrHost() {
		// While host is null or empty, each call repeats the ancestor search.
		if (this.host == null || this.host.equals("")) {

			setServerID();
		}
		return host;
	}

	/** Sets the port */
	public void setSubSvrPort(int port) {
		this.port = port;
	}

	/** Gets the port */
	public int getSubSvrPort() {
		// port starts at -1, so zero or below counts as unresolved and triggers the search.
		if (this.port <= 0) {

			setServerID();
		}
		return this.port;
	}

	/** Sets the subscription host DBMS id */
	public void setSubscriptionHostDBMSId(Long hostId) {
		this.hostDBId = hostId;

	}

	/** Gets the subscription host database id */
	public Long getSubscriptionHostDBMSId() {
		return hostDBId;
	}

	public String getPubSrvHost() {
		return pubSrvHost;
	}

	public void setPubSrvHost(String pubSrvHost) {
		this.pubSrvHost = pubSrvHost;
	}

	public Integer getPubSrvPort() {
		return pubSrvPort;
	}

	public void setPubSrvPort(Integer pubSrvPort) {
		this.pubSrvPort = pubSrvPort;
	}

	public long getPubId() {
		return pubId;
	}

	public void setPubId(long pubId) {
		this.pubId = pubId;
	}

	/** Right clicking a subscription node */
	@Override
	public void rightClick(Commands main, MouseEvent evt) {

		main.showSubscriptionNodePopMenu(evt.getX(), evt.getY());
	}

	/** Left clicking a subscription node */
	@Override
	public void leftClick(Commands main) {
		main.setAllPublicationRelatedItemsEnabled(false);
		main.setSubscriptionNodeRelatedUIObjects(this);
		main.loadTabsForSubscriptionNode();
	}

	/** Get the subscription icon */
	@Override
	public Icon getIcon() {

		// A new ImageIcon is built on every call.
		return new ImageIcon(getClass().getResource("/icons/subscription_16.png"));
	}

	public int getDatabaseMode() {
		return databaseMode;
	}

	public void setDatabaseMode(int databaseMode) {
		this.databaseMode = databaseMode;
	}
}
