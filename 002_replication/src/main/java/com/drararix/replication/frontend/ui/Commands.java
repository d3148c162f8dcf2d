/*
 * Declares what a console frame offers to the code around it. It can show popup menus at tree
 * coordinates and switch menu items and toolbar buttons for the selected node. It loads that
 * node's tabs and adds or refreshes server, database, publication and subscription nodes. It also
 * shows progress and saves two preferences. In the shown code, CreatePublicationForm holds its
 * parent frame as this type only when the frame implements it. After a publication is created, the
 * form calls addPublicationNode.
 */
package com.drararix.replication.frontend.ui;

import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.nodes.PublicationDatabaseNode;
import com.drararix.replication.nodes.PublicationNode;
import com.drararix.replication.nodes.PublicationServerNode;
import com.drararix.replication.nodes.ReplicationTreeNode;
import com.drararix.replication.nodes.SubscriptionDatabaseNode;
import com.drararix.replication.nodes.SubscriptionNode;
import com.drararix.replication.nodes.SubscriptionServerNode;

/**
 * Call-backs of the console's main frame, through which the tree nodes, the dialogs and
 * StorageManager drive the frame without depending on Main itself.
 */
public interface Commands {

	// Popup menus; x and y are in tree coordinates.
	void showRepSvrPopMenu(int x, int y);

	void showPubSvrPopMenu(int x, int y);

	void showSubSvrPopMenu(int x, int y);

	void showAddPubDBPopMenu(int x, int y);

	/**
	 * The publication database menu alone also receives the node's license state, replication
	 * group and four flags. The subscription database menu receives only a license flag.
	 */
	void showPubDBPopMenu(int x, int y, boolean hasPubDBValidLicense, RepConstants.REPLICATION_GROUP repGroup,
			boolean isMDN, boolean walModeReplication, boolean isControlDB);

	void showSubDBPopMenu(int x, int y, boolean hasSubDBValidLicense);

	/**
	 * The publication node menu takes the same replication group and isMDN flag as the publication
	 * database menu, but no license state.
	 */
	void showPublicationNodePopMenu(int x, int y, RepConstants.REPLICATION_GROUP repGroup, boolean isMDN);

	void showSubscriptionNodePopMenu(int x, int y);

	void showPublisedTablePopMenu(int x, int y);

	// Menu items and toolbar buttons for the selected node.
	void setReplicationServerNodeRelatedUIObjectsEnabled();

	void setAllPublicationRelatedItemsEnabled(boolean enable);

	void setAllSubscriptionRelatedItemsEnabled(boolean enable);

	void setInvalidPubDbRelatedItemsEnabled(boolean enable);

	void setInvalidSubDbRelatedItemsEnabled(boolean enable);

	void setMMRNodeRelatedUIObjects();

	void setSMRNodeRelatedUIObjects();

	void setPublicationServiceNodeRelatedUIObjects(PublicationServerNode node);

	void setPublicationDatabaseNodeRelatedUIObjects(PublicationDatabaseNode node);

	void setPublicationNodeRelatedUIObjects(PublicationNode node);

	void setSubscriptionServiceNodeRelatedUIObjects(SubscriptionServerNode node);

	void setSubscriptionDatabaseNodeRelatedUIObjects(SubscriptionDatabaseNode node);

	void setSubscriptionNodeRelatedUIObjects(SubscriptionNode node);

	void showLicenseMessage();

	// Tabs for the selected node.
	void loadTabsForReplicationServerNode();

	void loadTabsForPublicationServiceNode();

	void loadTabsForPublicationDatabaseNode();

	void loadTabsForPublicationNode();

	void loadTabsForPublishedTableNode();

	void loadTabsForTableColumnNode();

	void loadTabsForSubscriptionServiceNode();

	void loadTabsForSubscriptionDatabaseNode();

	void loadTabsForSubscriptionNode();

	// Servers and tree nodes.
	void addPublicationServer(String host, String port, boolean allowSaveInfo, String user, String password);

	void addSubscriptionServer(String host, String port, boolean allowSaveInfo, String user, String password);

	void loadPublicationDbs(String host, String port);

	void loadSubscriptionDbs(String host, String port);

	void saveReplicatorServersConnection();

	void addPubDatabaseNode(PublicationDatabaseNode pdNode);

	void addSubDatabaseNode(SubscriptionDatabaseNode sdNode);

	/**
	 * CreatePublicationForm calls this one-argument form with the node returned by the publication
	 * service, and only when that node is not null.
	 */
	void addPublicationNode(PublicationNode pNode);

	/**
	 * Same as the one-argument form but also given a tree node.
	 */
	void addPublicationNode(PublicationNode pNode, ReplicationTreeNode node);

	void addSubscriptionNode(SubscriptionNode sNode);

	/**
	 * Same connection fields as refreshSubDatabaseNode, plus nodePriority, which only the
	 * publication variant takes.
	 */
	void refreshPubDatabaseNode(ReplicationTreeNode node, Long pubDBId, String host, String port, String db,
			String user, String passwd, boolean oraServiceNameFlag, int nodePriority, String urlOptions);

	void refreshSubDatabaseNode(ReplicationTreeNode node, Long subDBId, String host, String port, String db,
			String user, String passwd, boolean oraServiceNameFlag, String urlOptions);

	void refreshPublicationNode(PublicationNode oldPubNode, PublicationNode newPubNode);

	void refreshSubscriptionNode(SubscriptionNode oldSubNode, SubscriptionNode newSubNode);

	void refreshPublishedTableFilterClauseInfo(String newFilterCluase);

	void showServerDetails();

	// Status line and preferences.
	void enableProgressBar(boolean enable, String msg);

	void saveTransactionCountSetting(boolean transactionCount);

	void saveRegistrationMuteSetting(boolean muteRegistration);
}
