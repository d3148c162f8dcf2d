/*
 * Declares the RMI calls a publication server answers that deal with subscriptions and
 * subscription servers. These cover saving, snapshotting, synchronizing and removing
 * subscriptions, recording subscription-server addresses, and replicating table schemas. As with
 * PublisherServer, arguments and results are serialized copies, and each call can fail with
 * RemoteException.
 */
package com.drararix.replication.remote;

import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.common.RepException;
import com.drararix.replication.common.TableFilterRule;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.List;

public interface PublisherSubServer extends Remote {

	public String getReplicationTypeFor(int dbMode, Long pubId) throws RemoteException, RepException;

	public String getPasswordEncryptionMethod() throws RemoteException, RepException;

	public boolean removeSubscription(int mode, Long pubId, Long subId, Long subDBId, Long subServerId, String subHost,
			Integer subPort, boolean firstAttempt) throws RepException, RemoteException;

	public void takeSnapshot(int dbMode, Long subServerId, String subName, Long subId, String subDBURL, String subDBUser,
			String subDBPassword, SnapshotCallback log, Long pubId, RepConstants.DATABASE_TYPE subDBMSType, boolean oraServiceNameFlag, String[] arrMgmtSrvrConnInfo, String[] mtkOpt, RepConstants.REPLICATION_GROUP repGroup, String[] tables)
			throws RepException, RemoteException;

	/**
	 * Each per-subscription detail arrives as its own array (server ids, names, hosts, ports,
	 * credentials). The DBMS type, the service-name flag and the replication group are single
	 * values that apply to the whole call.
	 */
	public RepConstants.REPLICATION_STATUS[] synchronize(int mode, Long[] subServerId, String[] subName, Long[] subId, Long pubId, String[] subDBHost,
			String[] subDBPort, String[] subDBName, String[] subDBUser, String[] subDBPassword, RepConstants.DATABASE_TYPE subDBMSType, boolean oraServiceNameFlag,
			String[] arrMgmtSrvrConnInfo, RepConstants.REPLICATION_GROUP repGroup) throws RepException, RemoteException;

	public String[][] getPublishedTablesInfo(int mode, Long pubId) throws RepException, RemoteException;

	/**
	 * Declares only RemoteException and returns a primitive long; subId is primitive while pubDBId
	 * and pubId are boxed.
	 */
	public long saveSubscriptionData(int dbMode, Long pubDBId, Long pubId, long subId, String subHost, int subPort, TableFilterRule[] tableFilterRule, String customColumnMapping) throws RemoteException;

	/**
	 * Here subServerId and the port are boxed Integer values, whereas other methods use Long or
	 * long for ids.
	 */
	public void updateSubServerIdRecord(Integer subServerId, String newSubServerHost, Integer newSubServerPort) throws RepException, RemoteException;

	public int getPubSubCount(Long pubId) throws RepException, RemoteException;

	public void cleanupControlSchema() throws RepException, RemoteException;

	public boolean hasInitialSnapshot(int dbMode, Long subServerId, Long subId, RepConstants.REPLICATION_GROUP repGroup) throws RepException, RemoteException;

	public boolean doesPublicationWithSubscriptionExist(int mode, Long pubId, Long subServerId, Long subId, String subHost, int subPort)
			throws RepException, RemoteException;

	public String[][] upgradeSubSrvrSubscriptions(String[][] arrSubsInfo, String subHost, int subPort) throws RepException, RemoteException;

	public boolean isEDBInOracleMode(Long pubDBId) throws RepException, RemoteException;

	/**
	 * Has the same signature as PublisherServer.replicatePubTablesSchema, so keep the two in step
	 * when either changes.
	 */
	public List replicatePubTablesSchema(int mode, Long pubId, RepConstants.REPLICATION_GROUP replicationGroup, RepConstants.DATABASE_TYPE sourceDBType, RepConstants.DATABASE_TYPE targetDBType, Long targetDBId, boolean dataOnly, String[] tables,
			String[] mtkOpt, String customColumnMapping) throws RepException,
			RemoteException;

	public void clearSubDBConnectionPool(Long dbId) throws RepException, RemoteException;

	public void fireMgmtSyncEventsJob() throws RemoteException, RepException;

	/**
	 * Also declares SQLException, so a JDBC failure can reach the caller as a serialized
	 * SQLException rather than wrapped in RepException.
	 */
	public long getSubServerId(String subServiceHost, Integer subServicePort, int mode) throws RemoteException, RepException, SQLException;

}
