/*
 * Declares the RMI contract of a subscription server. It covers testing and registering
 * subscription databases, and creating, updating and removing subscriptions. It also covers
 * scheduling jobs, taking snapshots, synchronizing, and reporting node, database and version
 * details. Subscriptions are addressed by name rather than by id, and each call can fail in
 * transit with RemoteException.
 */
package com.drararix.replication.remote;

import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.common.RepException;
import com.drararix.replication.common.TableFilterRule;
import com.drararix.replication.nodes.SubscriptionDatabaseNode;
import com.drararix.replication.nodes.SubscriptionNode;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface SubscriberServer extends Remote {

	/**
	 * Same as PublisherServer.testDBMSConnection, except that it takes no changesetLogMode.
	 */
	public boolean testDBMSConnection(int mode, String dbHost, String port, String dbName, String dbUserName,
			String dbPassword, boolean oraServiceNameFlag, String urlOptions)
			throws RepException, RemoteException;

	public boolean authenticate(String authUser, String authPwd) throws RemoteException, RepException;

	public RepConstants.DATABASE_TYPE getCtrlDBType() throws RemoteException;

	public boolean isJobScheduled(String JobId) throws RepException, RemoteException;

	/**
	 * Takes two modes, one for the subscription database and one for the publication database,
	 * plus the publisher address as publisherIP and port.
	 */
	public SubscriptionNode createSubscription(int subDbMode, Long dbId, String subName, int pubDbMode, Long pubDBId, Long pubId,
			String publisherIP, int port, TableFilterRule[] tableFilterRule, String customColumnMapping) throws RemoteException, RepException;
	
	/**
	 * These schedule methods take a RepConstants.JobType and no replication group, unlike the
	 * publisher's, which take a PubSchedulerJobType and a REPLICATION_GROUP.
	 * getScheduledJobProperties likewise needs only the jobId.
	 */
	public void createRealtimeSchedule(String jobId, RepConstants.JobType jobType, int seconds)
			throws RepException, RemoteException;

	public void createDailySchedule(String jobId, RepConstants.JobType jobType, int minute, int hour)
			throws RepException, RemoteException;

	public void createWeeklySchedule(String jobId, RepConstants.JobType jobType, int hours, int minute, String days)
			throws RepException, RemoteException;

	public void createMonthlySchedule(String jobId, RepConstants.JobType jobType, int hours, int minute, int dayOfMonth, String months)
			throws RepException, RemoteException;

	public void createCronSchedule(String jobId, RepConstants.JobType jobType, String cronExrpession)
			throws RepException, RemoteException;

	public String[][] getScheduledJobProperties(String jobId) throws RemoteException;

	public String[] getSubscriberInfo(int dbMode, String subName) throws RemoteException, RepException;

	public boolean removeSchedule(String JobId) throws RemoteException, RepException;

	public RepConstants.REPLICATION_STATUS[] synchronize(int dbMode, String subName) throws RemoteException, RepException;

	/**
	 * The log callback is Remote, so an exported caller-side instance receives this server's
	 * snapShotOutput calls.
	 */
	public boolean takeSnapshot(int dbMode, String subName, SnapshotCallback log, boolean suppressVersionInfo) throws RemoteException,
			RepException;

	/**
	 * Takes the same subscription name and publisher address trio as updateSubscription below.
	 */
	public boolean takeSnapshotAfterUpdatingSubscriber(String subName, String publisherIP, int publisherPort)
			throws RemoteException, RepException;

	public boolean reloadControlDBConnection() throws RemoteException, RepException;

	public boolean removeSubscription(int dbMode, String subName, boolean firstAttempt) throws RemoteException, RepException;

	public boolean updateSubscription(String subName, String newPublisherIP, int newPublisherPort)
			throws RemoteException, RepException;

	public void isValid() throws RemoteException;

	/**
	 * These getters declare only RemoteException, unlike PublisherServer's getDBHostIP, getDBPort
	 * and getDBName, which also declare RepException.
	 */
	public String getDBHostIP() throws RemoteException;

	public String getDBPort() throws RemoteException;

	public String getDBName() throws RemoteException;

	public String[] getDBInfo() throws RemoteException;

	public boolean hasInitialSnapshot(String subscriptionName) throws RepException, RemoteException;

	public String getReplicationTypeFor(String subscriptionName) throws RemoteException, RepException;

	public long addSubDB(int dbMode, String host, int port, String dBName, String dBUser,
			String dBPassword, boolean oraServiceNameFlag, String urlOptions) throws RemoteException, RepException;

	public boolean updateSubDB(Long subDBID, String host, int port, String dBName, String user, String password,
			int dbMode, boolean oraServiceNameFlag, String urlOptions) throws RemoteException, RepException;

	/**
	 * Takes the database id boxed, but reqId and isMaintenance as primitives.
	 */
	public boolean removeSubDB(Long subDBNodeID, int reqId, boolean isMaintenance) throws RemoteException, RepException;

	public String[][] getSubscriptionDBMSSources(boolean allAttributes) throws RemoteException, RepException;

	public SubscriptionDatabaseNode[] getSubscriptionDatabaseNodes() throws RemoteException;

	/**
	 * Looks the node up by subscription name and declares no RepException.
	 */
	public SubscriptionNode getSubscriptionNode(String subscriptionName) throws RemoteException;

	/**
	 * getDatabaseMode and getSubscriptionList take primitive long database ids, while updateSubDB
	 * and removeSubDB take a boxed Long.
	 */
	public int getDatabaseMode(long subDBID) throws RepException, RemoteException;

	public boolean hasJDBCDriverLoaded(int dbMode, int dbTypeIndex) throws RemoteException;

	public String getVersion() throws RemoteException;

	public String getPasswordEncryptionMethod() throws RemoteException, RepException;

	public String[] getSubscriptionList(long subDBId) throws RemoteException, RepException;

	public long upTime() throws RemoteException;
	
	public void fireMgmtSyncEventsJob(String subName) throws RemoteException, RepException;

	public String reloadConf() throws RemoteException;
	
}
