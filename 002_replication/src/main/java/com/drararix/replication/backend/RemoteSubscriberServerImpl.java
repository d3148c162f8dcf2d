/*
 * Serves a subscriber node's remote operations by sending each call to one of four
 * per-database-type subscriber DAOs, and by managing one scheduler manager bound to the control
 * database. The DAOs sit in a static array indexed by each database type's integer code. Calls
 * that take a dbMode index into that array; calls without one go to the ENTERPRISEDB entry. The
 * scheduler field is created or cleared only while holding schManagerUpdateLock.
 * startSubScheduleManager, reloadControlDBConnection and addSubDB can create it, while
 * reloadControlDBConnection and shutdownScheduler clear it. Schedule calls fail while it is null.
 */
package com.drararix.replication.backend;

import com.drararix.replication.backend.dao.connection.ConnectionManager;
import com.drararix.replication.backend.dao.connection.RREPConnection;
import com.drararix.replication.backend.dao.subscriber.ISubscriber;
import com.drararix.replication.backend.dao.subscriber.SubsciberDAOFactory;
import com.drararix.replication.backend.dao.subscriber.SubscriberDAO;
import com.drararix.replication.backend.metadata.Subscription;
import com.drararix.replication.backend.schedule.SubSchedulerManager;
import com.drararix.replication.common.Messages;
import com.drararix.replication.common.RepException;
import com.drararix.replication.common.TableFilterRule;
import com.drararix.replication.nodes.SubscriptionDatabaseNode;
import com.drararix.replication.nodes.SubscriptionNode;
import com.drararix.replication.remote.RemoteServer;
import com.drararix.replication.remote.SnapshotCallback;
import com.drararix.replication.remote.SubscriberServer;

import java.io.IOException;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RemoteSubscriberServerImpl extends RemoteServerImpl implements SubscriberServer, RemoteServer {

	protected static final Logger log = Logger.getLogger(RemoteSubscriberServerImpl.class.getName());
	
	/**
	 * Static, so it is shared by every instance, and each constructor call overwrites all four
	 * slots. Slots are indexed by DATABASE_TYPE.getInt(), and a dbMode argument outside 0..3
	 * raises ArrayIndexOutOfBoundsException in any method that indexes it.
	 */
	private final static ISubscriber[] subscriberDAOList = new ISubscriber[4];

	/**
	 * Stays null until a control DB connection is available. It is reassigned only while holding
	 * schManagerUpdateLock, so schedule calls made under the same lock never see it swapped
	 * mid-call.
	 */
	private SubSchedulerManager schManager = null;
	/**
	 * Holds the control DB settings most recently read by reloadControlDBConnection, so that a
	 * later call with identical settings can skip the reload.
	 */
	private Properties connProperties = null;
	
	private final Object schManagerUpdateLock = new Object();

	/**
	 * Resolves the local host address once and builds all four DAOs with the same host and
	 * subscriber port. A resolution failure is turned into a RepException carrying a localized
	 * message.
	 */
	public RemoteSubscriberServerImpl(Integer subPort) throws RemoteException, RepException {
		
		/* Get the Subcsriber HOST address */
			try {
				String subHost = Utility.getHostIPAddress("localhost");
				
				subscriberDAOList[RepConstants.DATABASE_TYPE.ENTERPRISEDB.getInt()] = SubsciberDAOFactory.getEDBSubscriberDAO(subHost, subPort);
				subscriberDAOList[RepConstants.DATABASE_TYPE.ORACLE.getInt()] = SubsciberDAOFactory.getOraSubscriberDAO(subHost, subPort);				
				subscriberDAOList[RepConstants.DATABASE_TYPE.SQLSERVER.getInt()] = SubsciberDAOFactory.getSQLServerSubscriberDAO(subHost, subPort);
				subscriberDAOList[RepConstants.DATABASE_TYPE.POSTGRESQL.getInt()] = SubsciberDAOFactory.getPGSubscriberDAO(subHost, subPort);
				
			} catch (UnknownHostException ex) {
				String message = Messages.getMessage("subscriber.host_resolution_failed", new String[] { ex.getMessage() });
				throw new RepException(message);
			}
	}

	/**
	 * Returns silently when no control DB connection exists, so callers cannot tell a skipped
	 * start from a real one. It creates the scheduler at most once, and later calls keep the
	 * existing manager.
	 */
	public synchronized void startSubScheduleManager() throws RepException {
		
		RREPConnection con = ConnectionManager.getInstance().getControlDBConnection();
		
		if (con == null) {
			return;
		}
		
		synchronized (schManagerUpdateLock) {
			if (schManager == null) {
				log.config("Starting Subscriber scheduler manager...");
				schManager = new SubSchedulerManager(con.getUrl(true), con.getUser(), con
						.getPassword(), this);
			}
		}
	}
	
	/**
	 * Static lookup that picks a DAO by the stored subscription's database mode. Lookup errors are
	 * logged as warnings and give null, and so does a name with no subscription.
	 */
	public static ISubscriber getSubscriberDAO(String subName) {
		Subscription subscription = null;
		
		try {
			subscription = SubscriberDAO.getSubscription(subName);
		} catch (SQLException | RepException ex) {
			log.log(Level.WARNING, ex.getMessage(), ex);
		}
		
		if (subscription != null) {
			return subscriberDAOList[subscription.getSubDbMode()];
		}
		return null;
	}
	
	public boolean testDBMSConnection(int dbMode, String host, String port, String db, String user,
			String passwd, boolean oraServiceNameFlag, String urlOptions) throws RepException, RemoteException {
		
		// The connection test is delegated to the DAO for the requested database type; no
		// scheduler or control DB state is touched.
		return subscriberDAOList[dbMode].testDBMSConnection(host, port, db, user, passwd, oraServiceNameFlag, urlOptions);
	}
	
	public SubscriptionNode createSubscription(int subDbMode, Long subDBId, String subName, int pubDbMode,
											   Long pubDBId, Long pubId, String publisherIP, int port, TableFilterRule[] tableFilterRules,
											   String customColumnMapping) throws RemoteException, RepException {
		// An empty string is passed as the DAO's first argument, and all other arguments are
		// forwarded unchanged.
		return subscriberDAOList[subDbMode].createSubscription("", subDbMode, subDBId, subName, pubDbMode,
				 	                                           pubDBId, pubId, publisherIP, port, tableFilterRules, customColumnMapping);
	}

	@Override
	public String[] getSubscriberInfo(int dbMode, String subName) throws RemoteException, RepException {
		return subscriberDAOList[dbMode].getSubscriberInfo(subName);
	}
	
	@Override
	public String[] getSubscriptionList(long subDBId) throws RemoteException, RepException {
		// A null list from the DAO becomes an empty array, so remote callers never receive null.
		ArrayList<String> array = subscriberDAOList[RepConstants.DATABASE_TYPE.ENTERPRISEDB.getInt()].getSubscriptionList(subDBId);
		
		if (array != null) {
			return array.toArray(new String[array.size()]);
		}
		return new String[0];
	}
	
	@Override
	public boolean updateSubscription(String subName, String newPublisherIP, int newPublisherPort)
			throws RemoteException, RepException {
		return subscriberDAOList[RepConstants.DATABASE_TYPE.ENTERPRISEDB.getInt()].updateSubscription(subName, newPublisherIP, newPublisherPort);
	}

	@Override
	public boolean takeSnapshot(int dbMode, String subName, SnapshotCallback snapshotCallback, boolean suppressVersionInfo)
					throws RemoteException, RepException {
		return subscriberDAOList[dbMode].takeSnapshot(subName, snapshotCallback, suppressVersionInfo);
	}
	
	@Override
	public boolean takeSnapshotAfterUpdatingSubscriber(String subName,
				/* new publisher IP */ String publisherIP, /* new publisher port */ int publisherPort)
				throws RemoteException, RepException {

		// Always throws, whatever the arguments.
		throw new RepException("Not yet implemented");
	}

	@Override
	public RepConstants.REPLICATION_STATUS[] synchronize(int dbMode, String subName) throws RemoteException, RepException {
		return subscriberDAOList[dbMode].synchronize(subName);
	}

	@Override
	public boolean removeSubscription(int dbMode, String subName, boolean firstAttempt) throws RemoteException, RepException {

		try {
			log.config("[removeSubscription] Removing Subscription...");
			// Removes the schedule before the subscription. A RepException from this step,
			// including "scheduler is not running", is logged and swallowed so the subscription
			// removal still runs.
			removeSchedule(subName);
		} catch (RepException re) {
			/* Failed to remove the scheduler, but let us go ahead to remove subscritpion */
			log.info("Unable to delete schedule for subscription " + subName + ":" + re.getMessage());
		}
		
		return subscriberDAOList[dbMode].removeSubscription(subName, firstAttempt);
	}

	/**
	 * Rebuilds the control DB connection and the scheduler when the stored connection settings
	 * have changed. It returns false if the settings are unchanged, if comparing them throws, if
	 * no connection can be obtained, or on an SQL or IO error. It returns true only after all four
	 * DAOs have reloaded.
	 */
	@Override
	public synchronized boolean reloadControlDBConnection() throws RepException, RemoteException {
		
		Connection connection = null;
	
		try {
			Properties props = ConnectionManager.readControlDBConnInfoFromFile();
			
			if (connProperties != null) {
				try {
					if (connProperties.equals(props)) {
						return false;
					}
				} catch (Exception ex) {
					return false;
				}
			}
			// The new settings are stored before any reconnect is tried. A later call with the
			// same file contents therefore returns false at once, even if this attempt failed.
			connProperties = props;
			
			// The old control connection is released before the scheduler is torn down, so the
			// following getControlDBConnection opens a fresh one from the new settings.
			ConnectionManager.getInstance().releaseControlDBConnection();
			
			synchronized (schManagerUpdateLock) {
				/* Shutdown current scheduler services */
				if (schManager != null) {
					log.config("Shutting down scheduler...");
					schManager.shutdown(true, true);
					/* Reset scheduler to null */
					schManager = null;
				}				
		
				RREPConnection rrepConn = ConnectionManager.getInstance().getControlDBConnection();
				
				if (rrepConn != null) {
					// This JDBC connection is only opened so that the finally block can close it.
					// The new scheduler receives the URL, user and password, not the connection.
					connection = rrepConn.getConnection();
					/* recreates new scheduler service */
					log.config("Starting Subscriber scheduler manager...");
					schManager = new SubSchedulerManager(rrepConn.getUrl(true), rrepConn.getUser(), rrepConn.getPassword(), this);
				} else {
					/* No control DB connection available */
					return false;
				}
			}
		} catch (SQLException | IOException sqle) {
			log.severe(sqle.getMessage());
			return false;
		} finally {
			RREPConnection.closeConnection(connection);
		}

		/* Reload the control DB connection of each subscriber DAO */
		subscriberDAOList[RepConstants.DATABASE_TYPE.ENTERPRISEDB.getInt()].reloadControlDBConnection();
		subscriberDAOList[RepConstants.DATABASE_TYPE.POSTGRESQL.getInt()].reloadControlDBConnection();
		subscriberDAOList[RepConstants.DATABASE_TYPE.ORACLE.getInt()].reloadControlDBConnection();
		subscriberDAOList[RepConstants.DATABASE_TYPE.SQLSERVER.getInt()].reloadControlDBConnection();

		return true;
	}
	
	public String getReplicationTypeFor(String subscriptionName) throws RemoteException, RepException {
		return subscriberDAOList[RepConstants.DATABASE_TYPE.ENTERPRISEDB.getInt()].getReplicationTypeFor(subscriptionName);
	}
	
	public String getDBHostIP() throws RemoteException {
		return subscriberDAOList[RepConstants.DATABASE_TYPE.ENTERPRISEDB.getInt()].getDBMSHost();
	}

	public String getDBPort() throws RemoteException {
		return subscriberDAOList[RepConstants.DATABASE_TYPE.ENTERPRISEDB.getInt()].getDBMSPort();
	}

	public String getDBName() throws RemoteException {
		return subscriberDAOList[RepConstants.DATABASE_TYPE.ENTERPRISEDB.getInt()].getDBName();
	}

	public String[] getDBInfo() throws RemoteException {
		try {
			return subscriberDAOList[RepConstants.DATABASE_TYPE.ENTERPRISEDB.getInt()].getDBInfo();
		} catch (Exception e) {
			throw new RemoteException(e.getMessage());
		}
	}

	/**
	 * Reads the field without locking itself, so every caller in this class invokes it while
	 * holding schManagerUpdateLock.
	 */
	private SubSchedulerManager getRunningScheduler() throws RepException {
		if (schManager == null) {
			throw new RepException("Subscription scheduler is not running");
		}
		return schManager;
	}

	public void createRealtimeSchedule(String subName, RepConstants.JobType type, int seconds) throws RepException,
			RemoteException {
		synchronized (schManagerUpdateLock) {
			// The lock keeps reloadControlDBConnection or shutdownScheduler from replacing the
			// scheduler between the null check and the call.
			getRunningScheduler().createRealtimeSchedule(subName, type, seconds);
		}
	}

	public void createDailySchedule(String subName, RepConstants.JobType type, int minute, int hour) throws RepException,
			RemoteException {
		synchronized (schManagerUpdateLock) {
			getRunningScheduler().createDailySchedule(subName, type, minute, hour);
		}
	}

	public void createWeeklySchedule(String subName, RepConstants.JobType type, int hour, int minute, String days)
			throws RepException, RemoteException {
		synchronized (schManagerUpdateLock) {
			getRunningScheduler().createWeeklySchedule(subName, type, hour, minute, days);
		}
	}

	public void createMonthlySchedule(String subName, RepConstants.JobType type, int hour, int minute, int dayOfMonth, String months)
			throws RepException, RemoteException {
		synchronized (schManagerUpdateLock) {
			getRunningScheduler().createMonthlySchedule(subName, type, hour, minute, dayOfMonth, months);
		}
	}

	public void createCronSchedule(String subName, RepConstants.JobType type, String cronExpression) throws RepException,
			RemoteException {
		synchronized (schManagerUpdateLock) {
			getRunningScheduler().createCronSchedule(subName, type, cronExpression);
		}
	}

	/**
	 * The status is always true; failures such as a stopped scheduler surface only as exceptions.
	 */
	public boolean removeSchedule(String subName) throws RemoteException, RepException {
		
		boolean status = true;
		
		log.config("[removeSchedule] Removing scheduler...");
		
		synchronized (schManagerUpdateLock) {
			getRunningScheduler().deleteJob(subName);
		}
		
		return status;
	}

	public String[][] getScheduledJobProperties(String subName) throws RemoteException {
		String[][] jobProperties;
		synchronized (schManagerUpdateLock) {
			if (schManager == null) {
				// Throws RemoteException rather than the RepException used by getRunningScheduler,
				// because this method declares only RemoteException.
				throw new RemoteException("Subscription scheduler is not running");
			}
			jobProperties = schManager.getJobProperties(subName);
		}
		return jobProperties;
	}
	
	public boolean hasInitialSnapshot(String subName) throws RepException, RemoteException {
		return subscriberDAOList[RepConstants.DATABASE_TYPE.ENTERPRISEDB.getInt()].hasInitialSnapshot(subName);
	}
	
	/**
	 * Package-private shutdown path. The first argument passed to shutdown is false here, unlike
	 * the reload path, and the field is reset so that a later addSubDB or start call can create a
	 * new manager.
	 */
	void shutdownScheduler(boolean waitForJobsToComplete) throws RepException {
		synchronized (schManagerUpdateLock) {
			if (schManager != null) {
				schManager.shutdown(false, waitForJobsToComplete);
				schManager = null;
			}
		}
	}
	
	@Override
	public boolean isJobScheduled(String subName) throws RepException, RemoteException {
		// Only checked when assertions are enabled with -ea; otherwise a null name goes straight
		// to the scheduler.
		assert (subName != null) : "Null subscription name";
		
		boolean jobScheduled = false;
		
		synchronized (schManagerUpdateLock) {
			jobScheduled = getRunningScheduler().isJobScheduled(subName);
		}
		return jobScheduled;
	}

	/**
	 * Adds a subscription DB and makes sure a scheduler exists once there is at least one. If this
	 * DAO has no control connection yet, a full reload runs first, which also creates the
	 * scheduler. Its boolean result is ignored, and the count check below is skipped.
	 */
	@Override
	public long addSubDB(int dbMode, String host, int port, String db, String user, String password,
			boolean oraServiceNameFlag, String urlOptions) throws RepException, RemoteException {
		boolean controlDBConnReloaded = false;
		long subDBId;
		
		if (subscriberDAOList[dbMode].getControlDBConnection() == null) {
			reloadControlDBConnection();
			/* Scheduler is now loaded, no need to load it again after adding 1st connection */
			controlDBConnReloaded = true;
		}
		
		subDBId = subscriberDAOList[dbMode].addSubDB(host, port, db, user, password, dbMode, oraServiceNameFlag, urlOptions);
		
		if (!controlDBConnReloaded) {
			Connection ctrlDBConn = null;
		
			try {
				RREPConnection rrepConn = ConnectionManager.getInstance().getControlDBConnection();
				if (rrepConn != null) {
					ctrlDBConn = rrepConn.getConnection();
					// The count is read after the insert, so a value of 1 means this call added
					// the first subscription DB. For example, with zero DBs before the call the
					// count is 1 and the scheduler is started; with two before, it is 3 and
					// nothing is started.
					int subDBCount = SubscriberDAO.loadSubDBConnCount(ctrlDBConn);
					
					if (subDBCount == 1) {
						/* Start the scheduler for the first subscription DB, under the scheduler lock */
						synchronized (schManagerUpdateLock) {
							// Rechecked under the lock because startSubScheduleManager or a reload
							// may have created the scheduler in the meantime.
							if (schManager == null) {
								log.config("Starting Subscription scheduler manager...");
									schManager = new SubSchedulerManager(rrepConn.getUrl(true), rrepConn
											.getUser(), rrepConn.getPassword(), this);
							}
						}
					}
				}
			} catch (SQLException sqle) {
				// SQL errors are only logged, so the new DB id is still returned even when the
				// scheduler could not be started.
				log.log(Level.WARNING, sqle.getMessage(), sqle);
			} finally {
				RREPConnection.closeConnection(ctrlDBConn);
			}
		}
		return subDBId;
	}

	@Override
	public boolean updateSubDB(Long subDBId, String host, int port, String db, String user, String password,
			int dbMode, boolean oraServiceNameFlag, String urlOptions) throws RemoteException, RepException {
		return subscriberDAOList[dbMode].updateSubDB(subDBId, host, port, db, user, password, dbMode, oraServiceNameFlag, urlOptions);
	}

	@Override
	public boolean removeSubDB(Long subDBId, int dbMode, boolean hasValidLicense) throws RemoteException, RepException {
		
		// The DB is removed first, so the count read below already excludes it. The DAO's status
		// is returned even if the later control DB steps fail.
		boolean status = subscriberDAOList[dbMode].removeSubDB(subDBId, hasValidLicense);
		Connection ctrlDBConn = null;
		
		try {
			RREPConnection rrepConn = ConnectionManager.getInstance().getControlDBConnection();
			if (rrepConn == null) {
				log.warning("No control DB connection available after removing subscription DB");
				// The missing connection is logged as a warning, and the removal status is still
				// returned.
				return status;
			}
			ctrlDBConn = rrepConn.getConnection();
			int subDBCount = SubscriberDAO.loadSubDBConnCount(ctrlDBConn);
			/* if last subscription DB was removed then stop the scheduler service. Scheduler service
			 * would have been started when the first subscriotpn DB connection was added */
			if (subDBCount == 0) {
				// When the count is 0, the last subscription DB is gone. The scheduler is stopped
				// after running jobs finish, then the control connection is released until a new
				// DB is added.
				shutdownScheduler(true);//we wait for all jobs to complete
				/* release the control DB connection */
				RREPConnection.closeConnection(ctrlDBConn);
				
				ConnectionManager.getInstance().releaseControlDBConnection();
			}
		} catch (SQLException sqle) {
			// SQL errors here are logged and do not change the returned status.
			log.log(Level.WARNING, sqle.getMessage(), sqle);
		} finally {
			RREPConnection.closeConnection(ctrlDBConn);
		}
		
		return status;
	}
	
	@Override
	public String[][] getSubscriptionDBMSSources(boolean allAttributes) throws RemoteException, RepException {
		return subscriberDAOList[RepConstants.DATABASE_TYPE.ENTERPRISEDB.getInt()].getSubscriptionDBMSSources(allAttributes);
	}
	
	@Override
	public SubscriptionDatabaseNode[] getSubscriptionDatabaseNodes() {
		return subscriberDAOList[RepConstants.DATABASE_TYPE.ENTERPRISEDB.getInt()].getSubscriptionDatabaseNodes();
	}
	
	@Override
	public SubscriptionNode getSubscriptionNode(String subName) {
		return subscriberDAOList[RepConstants.DATABASE_TYPE.ENTERPRISEDB.getInt()].getSubscriptionNode(subName);
	}
	
	/**
	 * Package-private; it runs the control schema upgrade through the ENTERPRISEDB DAO only.
	 */
	void upgradeControlSchemaInMgmtSrvrDB() throws RepException, RemoteException {
		subscriberDAOList[RepConstants.DATABASE_TYPE.ENTERPRISEDB.getInt()].upgradeControlSchemaInMgmtSrvrDB();
	}
	
	@Override
	public int getDatabaseMode(long subDBId) throws RepException, RemoteException {
		// Resolved statically from the subscription DB id, without going through a per-type DAO.
		return SubscriberDAO.getDatabaseMode(subDBId);
	}
	
	@Override
	public boolean hasJDBCDriverLoaded(int dbMode, int dbTypeIndex)
			throws RemoteException {
		// The dbMode chooses which DAO answers, and dbTypeIndex is passed on for that DAO to
		// interpret.
		return subscriberDAOList[dbMode].hasJDBCDriverLoaded(dbTypeIndex);
	}
	
	/**
	 * Compares the given credentials with the admin_user and admin_password entries in the control
	 * DB settings file. A missing file entry gives false, and any exception, including a failed
	 * file read, is rethrown as a RepException with its message.
	 */
	@Override
	public boolean authenticate(String user, String password) throws RemoteException, RepException {
		try {
			ConnectionManager.getInstance();
			Properties prop = ConnectionManager.readControlDBConnInfoFromFile();
			
			if (prop != null && prop.get("admin_user") != null && prop.get("admin_password") != null) {
				if ( prop.get("admin_user").equals(user) && prop.get("admin_password").equals(password) ) {
					return true;
				}
			}
		} catch (Exception ex) {
			throw new RepException(ex.getMessage());
		}
		return false;
	}

	@Override
	public RepConstants.DATABASE_TYPE getCtrlDBType() throws RemoteException {
		return ConnectionManager.getInstance().getCtrlDBType();
	}
	
	@Override
	public String getVersion() throws RemoteException {
		// A fixed version string, independent of any DAO or database.
		return "7.6.0";
	}

	@Override
	public String getPasswordEncryptionMethod() throws RemoteException {
		return Utility.getPasswordEncryptionMethod();
	}
	
	@Override
	public long upTime() throws RemoteException {
		// The uptime is taken from the ENTERPRISEDB DAO alone.
		return subscriberDAOList[RepConstants.DATABASE_TYPE.ENTERPRISEDB.getInt()].upTime();
	}
	
	@Override
	public void fireMgmtSyncEventsJob(String subName) throws RemoteException, RepException {
		// The job is fired through the ENTERPRISEDB DAO whatever the subscription's database type,
		// and no scheduler lock is taken.
		subscriberDAOList[RepConstants.DATABASE_TYPE.ENTERPRISEDB.getInt()].fireMgmtSyncEventsJob(subName);
	}

}
