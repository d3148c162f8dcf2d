package com.drararix.replication.frontend.proxy;

import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.common.RepException;
import com.drararix.replication.common.TableFilterRule;
import com.drararix.replication.nodes.SubscriptionDatabaseNode;
import com.drararix.replication.nodes.SubscriptionNode;
import com.drararix.replication.remote.SnapshotCallback;
import com.drararix.replication.remote.SubscriberServer;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;

/**
 *  The proxy class through which any interaction with a remote subscription service
 *  instance should be delegated.
 */
public class SubscriptionServiceProxy implements SubscriberServer {
    /**
     * Set only by lookup(). Every server method below forwards to it, so remote failures reach the
     * caller as RemoteException.
     */
    private SubscriberServer remote;
    private String host = "";
    private int port = 0;

    /**
     * Construct the proxy remote service used to provide access to the remote subscription service.
     *
     * @param host The network address of the desired remote subscription service.
     * @param port The port number used by the remote subscription service.
     * @throws RemoteException Thrown if we are unable to obtain a valid reference to the service.
     */
    protected SubscriptionServiceProxy(String host, int port) throws RemoteException {
        // Kept so getRmiURL() can rebuild the service URL from them.
        this.host = host;
        this.port = port;

        // Attempt to lookup the remote service.
        try {
            // Looking up in the constructor means a proxy never exists without a remote reference.
            lookup();
        } catch (MalformedURLException | NotBoundException | UnknownHostException ex) {
            // Lookup failures are wrapped so callers handle a single exception type. The original
            // exception stays as the cause.
            throw new RemoteException(ex.getMessage(), ex);
        }
    }
    /**
     * Return port value as integer.
     */
    public static int getSubscriptionServicePortAsInt(String port) {
    	// Throws NumberFormatException if the text is not a whole number.
    	return Integer.valueOf(port);
    }

    /**
     * Return port value as string.
     */
    public static String getSubscriptionServicePortAsString(String port) {
    	return String.valueOf(port);
    }

    /**
     * Splits a "host:port" management server id into its tokens.
     * 
     * @return The host and port tokens, or null if the id contains no ':' after its first character
     */
    public static String[] getSubscriptionServiceId(String mgmtServerId) {
    	
    	String [] mgmtServerIdTokens =null;
    	
    	// indexOf(':') > 0 rejects a null id and one starting with ':'; both return null. Example:
    	// "host1:9051" gives {"host1", "9051"}. Text after a second ':' becomes extra tokens.
    	if (mgmtServerId!=null && mgmtServerId.indexOf(':') >0){
    		
    		mgmtServerIdTokens = mgmtServerId.split(":");
    		mgmtServerIdTokens[1] = getSubscriptionServicePortAsString(mgmtServerIdTokens[1]);
		}    	
        return mgmtServerIdTokens;
    }
    
    /**
     * Gets the Database Management System type this server is associated with.
     *
     * @return Always 1.
     * 
     * @throws RemoteException Declared for remote callers.
     */
    public int getServerDBMSMode() throws RemoteException{
    	// Answered locally, without a remote call.
    	return 1;	
    }

    @Override
    public boolean testDBMSConnection(int dbMode, String host, String port, String db, String user, String passwd, boolean oraServiceNameFlag, String urlOptions) throws RemoteException, RepException {
        return remote.testDBMSConnection(dbMode, host, port, db, user, passwd, oraServiceNameFlag, urlOptions);
    }

    /**
     * Construct the RMI service URL used to lookup the remote service.
     * The host is resolved to its IP address; IPv6 addresses are enclosed in brackets.
     *
     * @return String representing the RMI URL used to find the service.
     */
    protected String getRmiURL() throws UnknownHostException{
    	// The host is resolved each time the URL is built. An unknown name throws
    	// UnknownHostException.
    	String ipAddress = java.net.InetAddress.getByName(host).getHostAddress();
    	String url = "rmi://";
    	if ( ipAddress.contains(":")) {
    		url = url + "["+ipAddress+"]";
    	}
    	else {
    		url = url + ipAddress;
    	}
        // The port appears twice: once as the registry port and once in the binding name.
        url = url +":" + port +"/subserver_" + port;
        return url;
    }

    /**
     * Obtains a reference to the remote subscription service.
     */
    protected void lookup() throws NotBoundException,MalformedURLException, RemoteException, UnknownHostException{
        // The cast throws ClassCastException if the object bound under that name is not a
        // SubscriberServer.
        remote = (SubscriberServer) Naming.lookup(getRmiURL());
    }

    /**
     * Ensures that the remote reference is still valid.
     *
     * @throws RemoteException Thrown if the remote reference is invalid.
     */
    @Override
    public void isValid() throws RemoteException {
        // ServicesProxyFactory uses this as a liveness probe. A RemoteException here makes the
        // factory drop this proxy and build a new one.
        remote.isValid();
    }

    @Override
    public boolean isJobScheduled(String subName) throws RepException, RemoteException {
        return remote.isJobScheduled(subName);
    }

    /**
     * To create a subscription through the remote subscription service.
     * @throws RemoteException
     * @throws RepException
     */
    @Override
    public SubscriptionNode createSubscription(int subDbMode, Long subDBId, String subName, int pubDbMode, Long pubDBId,
    					Long pubId, String publisherIP, int port, TableFilterRule[] tableFilterRules,
    					String customColumnMapping) throws RemoteException, RepException {
    	
        // All ids, filter rules and the column mapping are forwarded unchanged. The proxy does no
        // validation.
        return remote.createSubscription(subDbMode, subDBId, subName, pubDbMode, pubDBId, pubId, publisherIP,
                						 port, tableFilterRules, customColumnMapping);
    }

    /**
     * To create realtime schedule job
     * @param subName - Subscription name
     * @param jobType - Scheduled JOB type
     * @param repeatTimes - seconds value passed to the remote service
     * @throws RemoteException
     * @throws RepException
     */
    @Override
    public void createRealtimeSchedule(String subName, RepConstants.JobType jobType, int repeatTimes) throws RepException, RemoteException {
        // repeatTimes is passed through unchecked.
        remote.createRealtimeSchedule(subName, jobType, repeatTimes);
    }

    /**
     * To create daily schedule job
     * @param subName - Subscription name
     * @param jobType - Scheduled JOB type
     * @param minute - minute
     * @param hour - hour
     * @throws RemoteException
     * @throws RepException
     */
    @Override
    public void createDailySchedule(String subName, RepConstants.JobType jobType, int minute, int hour) throws RepException, RemoteException {
       // Argument order here is minute then hour. The weekly and monthly variants take hour first,
       // so swapped arguments still compile but schedule the wrong time.
       remote.createDailySchedule(subName, jobType, minute, hour);
    }

    /**
     * To create WeeklySchedule schedule job
     * @param subName - Subscription name
     * @param jobType - Scheduled JOB type
     * @param hour - hour
     * @param minute - minute
     * @param weeklyDays - weeklyDays
     * @throws RemoteException
     * @throws RepException
     */
    @Override
    public void createWeeklySchedule(String subName, RepConstants.JobType jobType, int hour, int minute, String weeklyDays) throws RepException, RemoteException {
       // Hour comes before minute here, unlike createDailySchedule.
       remote.createWeeklySchedule(subName, jobType, hour, minute, weeklyDays);
    }

    /**
     * To create MonthlySchedule schedule job
     * @param subName - Subscription name
     * @param jobType - Scheduled JOB type
     * @param hour - hour
     * @param minute - minute
     * @param dayOfMonth - dayOfMonth
     * @param month - month
     * @throws RemoteException
     * @throws RepException
     */
    @Override
    public void createMonthlySchedule(String subName, RepConstants.JobType jobType, int hour, int minute, int dayOfMonth, String month) throws RepException, RemoteException {
       // Hour before minute, as in the weekly variant. The month is passed as text.
       remote.createMonthlySchedule(subName, jobType, hour, minute, dayOfMonth, month);
    }

    /**
     * To create Cron Schedule
     * @param subName - Subscription name
     * @param jobType - Scheduled JOB type
     * @param cronExp - cron expression
     * @throws RemoteException
     * @throws RepException
     */
    @Override
    public void createCronSchedule(String subName, RepConstants.JobType jobType, String cronExp) throws RepException, RemoteException {
       remote.createCronSchedule(subName, jobType, cronExp);
    }

    /**
     * To get scheduled job properties
     * @param scheduleId - subscription name
     * @return String[][] - return job proprties
     * @throws RemoteException
     */
    @Override
    public String[][] getScheduledJobProperties(String scheduleId) throws RemoteException {
        return remote.getScheduledJobProperties(scheduleId);
    }

    /**
     * To get the subscription information from the remote subscription service.
     * @param subName - Subscription name
     * @return - the subscription information
     * @throws RemoteException, RepException
     */
    @Override
    public String[] getSubscriberInfo(int dbMode, String subName) throws RemoteException, RepException {
       return remote.getSubscriberInfo(dbMode, subName);
    }

    /**
     * To remove particular schedule 
     * @param jobName - subscription name
     * @return true - if successfully removed the schedule otherwise false
     * @throws RemoteException
     * @throws RepException
     */
    @Override
    public boolean removeSchedule(String jobName) throws RemoteException, RepException {
       return remote.removeSchedule(jobName);
    }

    /**
     * Synchronizes the given subscription through the remote subscription service.
     * 
     * @param subName - Subscription name
     * @return the replication status values
     * @throws RemoteException
     * @throws RepException
     */
    @Override
    public RepConstants.REPLICATION_STATUS[] synchronize(int dbMode, String subName) throws RemoteException, RepException {
        return remote.synchronize(dbMode, subName);
    }

    /**
     * Takes a snapshot for the given subscription through the remote subscription service.
     * 
     * @return true or false
     * @throws RemoteException
     * @throws RepException
     */
    @Override
    public boolean takeSnapshot(int dbMode, String subName, SnapshotCallback callback, boolean suppressVersionInfo) throws RemoteException, RepException {
        return remote.takeSnapshot(dbMode, subName, callback, suppressVersionInfo);
    }

/**
 * Takes a snapshot after updating the subscriber with the given publisher address.
 * 
 * @param subName - Subscription name
 * @param pubIP - Publisher IP address
 * @param pubPort - Publisher Port address
 * @return true or false
 * @throws RemoteException
 * @throws RepException
 */
   @Override
    public boolean takeSnapshotAfterUpdatingSubscriber(String subName, String pubIP, int pubPort) throws RemoteException, RepException {
        return remote.takeSnapshotAfterUpdatingSubscriber(subName, pubIP, pubPort);
    }

   /**
    * Reloads the connection pool to the control database.
    *
    * @return True if the connection pool was refreshed; otherwise, false.
    */
    @Override
    public boolean reloadControlDBConnection() throws RemoteException, RepException{
    	return remote.reloadControlDBConnection();
    }
    
    /**
     * Removes the given subscription through the remote subscription service.
     * 
     * @param subName - Subscription name
     * @param firstAttempt - first attempt flag
     * @return true or false
     * @throws RemoteException
     * @throws RepException
     */
    @Override
    public boolean removeSubscription(int dbMode, String subName, boolean firstAttempt) throws RemoteException, RepException {
        // firstAttempt is forwarded unchanged.
        return remote.removeSubscription(dbMode, subName, firstAttempt);
    }

    @Override
    public boolean updateSubscription(String subName, String newPubIP, int newPubPort) throws RemoteException, RepException{
        return remote.updateSubscription(subName, newPubIP, newPubPort);
    }
    
    /**
     * To get the database host IP from RMI Subscription service
     * @return String host IP
     * @throws RemoteException
     */
    @Override
    public String getDBHostIP() throws RemoteException {
        return remote.getDBHostIP();
    }

    /**
     * To get the database Port from RMI Subscription service
     * @return String port number
     * @throws RemoteException
     */
    @Override
    public String getDBPort() throws RemoteException {
        return remote.getDBPort();
    }

    /**
     * To get the database Name from RMI Subscription service
     * @return String DB name
     * @throws RemoteException
     */
    @Override
    public String getDBName() throws RemoteException {
        return remote.getDBName();
    }

    /**
     * Gets the database information from RMI Subscription service.
     * 
     * @return String array with the database information
     * @throws RemoteException
     */
    @Override
    public String[] getDBInfo() throws RemoteException {
        return remote.getDBInfo();
    }

    /**
     * To check snapshot has taken or not for the subscription Name
     * @param subName - Subscription Name
     * @return True or false
     * @throws RepException, RemoteException
     */
    @Override
    public boolean hasInitialSnapshot(String subName) throws RepException, RemoteException {
        return remote.hasInitialSnapshot(subName);
    }

    /**
     * To get replication type for the given subscription
     * @param subName - Subscription name
     * @return String - Replication type
     * @throws RemoteException, RepException
     */
    @Override
    public String getReplicationTypeFor(String subName) throws RemoteException, RepException {
        return remote.getReplicationTypeFor(subName);
    }
    
    /*
     * To add new subscription database.
     * @param host, port, database, userName, password - For connecting to the database
     * @return the new database ID
     * @throws RemoteException, RepException
     */
    
    @Override
    public long addSubDB(int dbMode, String hostName, int port, String database, String userName, String password, boolean oraServiceNameFlag, String urlOptions) throws RemoteException, RepException{
    	// The returned id is whatever the remote service assigns.
    	return remote.addSubDB(dbMode, hostName, port, database, userName, password, oraServiceNameFlag, urlOptions);
    }

    /*
	 * To update a subscription database.
	 * @param subDbID -  Database ID for update record
	 * @param host, port, database, userName, password - For making connection
	 * @return true or false
	 * @throws RemoteException, RepException
	 */
    @Override
    public boolean updateSubDB(Long subDbID, String hostName, int port, String database, String userName, String password, int dbMode, boolean oraServiceNameFlag, String urlOptions) throws RemoteException, RepException{
    	return remote.updateSubDB(subDbID, hostName, port, database, userName, password, dbMode, oraServiceNameFlag, urlOptions);
    }

    /*
	 * To remove selected subscription database.
	 * @param subDbID  -  Database ID
	 * @return true or false
	 * @throws RemoteException, RepException
	 */
    @Override
    public boolean removeSubDB(Long subDbID, int dbCType, boolean licenseFileValid) throws RemoteException, RepException{
    	return remote.removeSubDB(subDbID,dbCType, licenseFileValid );
    }

    /*
     * Name : getSubscription DB list
     * @return - String[][], one entry of database attributes per subscription database
     */
    @Override
    public String[][] getSubscriptionDBMSSources(boolean allAttributes) throws RemoteException, RepException {
    	return remote.getSubscriptionDBMSSources(allAttributes);
    }

    /**
     * Name : getSubscription Tree Node
     * Retrieves the tree nodes for the subscription databases.
     * @return SubscriptionDatabaseNode[]
     */
    @Override
    public SubscriptionDatabaseNode[] getSubscriptionDatabaseNodes() throws RemoteException {
    	return remote.getSubscriptionDatabaseNodes();
    }

    /**
     * Name : getSubscriptionNode
     * Return corresponding SubscriptionNode for the given id.
     * 
     */
    @Override
    public SubscriptionNode getSubscriptionNode(String subName) throws RemoteException {
    	return remote.getSubscriptionNode(subName);
    }

    @Override
    public int getDatabaseMode(long subDBId) throws RepException, RemoteException {
        return remote.getDatabaseMode(subDBId);
    }

    @Override
    public boolean hasJDBCDriverLoaded(int dbMode, int dbTypeIndex) throws RemoteException {
       return remote.hasJDBCDriverLoaded(dbMode, dbTypeIndex);
    }
    
    /**
     * Authenticates with the remote subscription service.
     * 
     * @param username user name
     * @param password password
     * @return true if authenticated; false otherwise.
     * @throws RemoteException
     * @throws RepException
     */
	@Override
	public boolean authenticate(String username, String password) throws RemoteException, RepException {
		return remote.authenticate(username, password);
	}

	@Override
	public RepConstants.DATABASE_TYPE getCtrlDBType() throws RemoteException{
		return remote.getCtrlDBType();
	}

	@Override
	public String getVersion() throws RemoteException {
		return remote.getVersion();
	}

	@Override
	public String getPasswordEncryptionMethod() throws RemoteException, RepException {
		return remote.getPasswordEncryptionMethod();
	}

	@Override
	public String[] getSubscriptionList(long subDBId) throws RemoteException, RepException {
		return remote.getSubscriptionList(subDBId);
	}

	@Override
	public long upTime() throws RemoteException {
		return remote.upTime();
	}

	@Override
	public void fireMgmtSyncEventsJob(String subName) throws RemoteException, RepException{
		remote.fireMgmtSyncEventsJob(subName);
	}
    
    /**
     * @see com.drararix.replication.remote.SubscriberServer#reloadConf()
     */
    @Override
    public String reloadConf() throws RemoteException {
    	// The message text from the server is returned unchanged, including null or empty values.
    	return remote.reloadConf();
    }
}
