package com.drararix.replication.remote;

import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.common.RepException;
import com.drararix.replication.common.TableFilterRule;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.List;

/**
 * Remote interface under the same RMI rules: RemoteException on every method, and serializable or
 * Remote arguments and results.
 */
public interface PublisherSubServer extends Remote {

	public String getReplicationTypeFor(int subId, Long dbId) throws RemoteException, RepException;

	public String getPasswordEncryptionMethod() throws RemoteException, RepException;

	public boolean removeSubscription(int mode, Long publicationId, Long pubDBId, Long subscriptionId, Long dbId, String adminUser,
			Integer subscriptionId_insubsrvrrec, boolean unPublish) throws RepException, RemoteException;

	/**
	 * Calls on log run in the caller's JVM, provided the caller has exported it. Every array here
	 * is a copy on the server side.
	 */
	public void takeSnapshot(int publicationServerId, Long dbId, String clientIP, Long pubDBId, String uid, String remoteDbPassword,
			String publicationName, SnapshotCallback log, Long forUserInfoReqId, RepConstants.DATABASE_TYPE targetDBType, boolean isControlDB, String[] tableNames, String[] foreignKeyColumns, RepConstants.REPLICATION_GROUP repGroup, String[] remoteDbProps)
			throws RepException, RemoteException;

	public RepConstants.REPLICATION_STATUS[] synchronize(int mode, Long[] subscriptionId, String[] eteServerHost, Long[] dbIds, Long userId, String[] subscriberUid,
			String[] publicationName, String[] password, String[] acl, String[] info, RepConstants.DATABASE_TYPE type, boolean slaveAsMaster,
			String[] host, RepConstants.REPLICATION_GROUP repGroup) throws RepException, RemoteException;

	public String[][] getPublishedTablesInfo(int mode, Long pubSubId) throws RepException, RemoteException;

	/**
	 * Declares only RemoteException, so checked failures on the server must be handled or wrapped
	 * there.
	 */
	public long saveSubscriptionData(int userId, Long pubDBId, Long publicationId, long subsrvrAdminId, String hostOrIP, int port, TableFilterRule[] tableFilterRule, String acl) throws RemoteException;

	public void updateSubServerIdRecord(Integer subsrvrAdminId, String hostOrIP, Integer port) throws RepException, RemoteException;

	public int getPubSubCount(Long pubDBId) throws RepException, RemoteException;

	public void cleanupControlSchema() throws RepException, RemoteException;

	public boolean hasInitialSnapshot(int subID, Long pubSubId, Long forUserInfoReqId, RepConstants.REPLICATION_GROUP repGroup) throws RepException, RemoteException;

	public boolean doesPublicationWithSubscriptionExist(int mode, Long forUserInfoReqId, Long publicationServerId, Long dbId, String eteServerHost, int eteServerPort)
			throws RepException, RemoteException;

	public String[][] upgradeSubSrvrSubscriptions(String[][] distinctPubID, String currentVersionIndator, int mode) throws RepException, RemoteException;

	public boolean isEDBInOracleMode(Long id) throws RepException, RemoteException;

	public List replicatePubTablesSchema(int mode, Long dbId, RepConstants.REPLICATION_GROUP replicationGroup, RepConstants.DATABASE_TYPE sourceDBType, RepConstants.DATABASE_TYPE targetDBType, Long repTxCount, boolean emptyLog, String[] tables,
			String[] per, String acl) throws RepException,
			RemoteException;

	public void clearSubDBConnectionPool(Long dbId) throws RepException, RemoteException;

	public void fireMgmtSyncEventsJob() throws RemoteException, RepException;

	/**
	 * SQLException is serializable like every Throwable, so it reaches the caller as thrown rather
	 * than wrapped.
	 */
	public long getSubServerId(String eteHostServerIP, Integer eteServerPort, int mode) throws RemoteException, RepException, SQLException;

}
