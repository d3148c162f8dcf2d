/*
 * Declares the operations a subscriber backend offers. These cover registering, updating and
 * removing subscription databases; creating, validating and upgrading control and scheduler
 * schemas; creating, querying, updating and removing subscriptions; and running snapshots and
 * synchronization. Most methods report failures through RepException, while the plain getters for
 * host, port, database name, URL, user, nodes and uptime declare no checked exceptions.
 */
package com.drararix.replication.backend.dao.subscriber;

import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.backend.dao.connection.RREPConnection;
import com.drararix.replication.common.RepException;
import com.drararix.replication.common.TableFilterRule;
import com.drararix.replication.nodes.SubscriptionDatabaseNode;
import com.drararix.replication.nodes.SubscriptionNode;
import com.drararix.replication.remote.SnapshotCallback;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;

public interface ISubscriber {

    /**
     * Takes the full connection details of a subscription database, including an Oracle
     * service-name flag and extra URL options, and returns a long value.
     */
    long addSubDB(String host, int port, String db, String user, String password, int dbMode, boolean oraServiceNameFlag, String urlOptions) throws RepException;
    
    void createSubDBControlSchema(Connection con) throws RepException;

    void dropSubDBControlSchema(Connection con) throws RepException;

    void createSchedulerSchema() throws RepException, SQLException;

    /**
     * The subscriber side is given by its database mode and id and the publication side by mode,
     * database id, publication id, address and port; table filter rules and a custom column
     * mapping are passed through as well.
     */
    SubscriptionNode createSubscription(String localServerName, int subDbMode, Long subDBId, String subName, int pubDbMode, Long pubDBId, Long pubId, String publisherIP, int port, TableFilterRule[] tableFilterRules, String customColumnMapping) throws RepException;

    void updateSubServerIdRecord(String oldSubHost, Integer oldSubPort) throws RepException;

    String[] getDBInfo() throws RepException;

    String getDBMSHost();

    String getDBMSPort();

    String getDBName();

    String getReplicationTypeFor(String subscriptionName) throws RepException;

    /**
     * Unlike getReplicationTypeFor, which takes only a subscription name, this variant takes the
     * publisher's address, port and ids explicitly.
     */
    String getReplicationTypeFromPublicationServer(int dbMode, Long pubDBId, String publisherIP, int publisherPort, Long pubId) throws RepException;

    RREPConnection getControlDBConnection();

    String[] getSubscriberInfo(String subName) throws RepException;

    int getSubscriptionCount() throws RepException;

    String[][] getSubscriptionDBMSSources(boolean allAttributes) throws RepException;

    SubscriptionDatabaseNode[] getSubscriptionDatabaseNodes();

    SubscriptionNode getSubscriptionNode(String subName);

    SubscriptionNode[] getSubscriptionNodes(Long subDBId);

    String[] getSubscriptionNodesInfo() throws RepException;

    String getUrl();

    String getUser();

    boolean hasInitialSnapshot(String subName) throws RepException, RemoteException;

    boolean isSchedulerSchemaExist() throws RepException;

    boolean isSubscriptionNameAlreadyTaken(String subscriptionName) throws RepException;

    boolean reloadControlDBConnection() throws RepException;

    boolean removeSubDB(Long subDBId, boolean deleteSubscriber) throws RepException;

    /**
     * The firstAttempt flag is part of the contract, so each implementation decides how a repeated
     * removal behaves.
     */
    boolean removeSubscription(String subName, boolean firstAttempt) throws RepException;

    /**
     * Returns one REPLICATION_STATUS entry per element of the array the implementation builds, not
     * a single flag.
     */
    RepConstants.REPLICATION_STATUS[] synchronize(String subName) throws RepException;

    boolean takeSnapshot(String subName, SnapshotCallback callback, boolean suppressVersionInfo) throws RepException;

    /**
     * The Oracle implementation decrypts the password argument before connecting, so callers of
     * that implementation pass it in encrypted form.
     */
    boolean testDBMSConnection(String address, String port, String dbname, String user, String password, boolean oraServiceNameFlag, String urlOptions) throws RepException;

    /**
     * Takes the same connection fields as addSubDB plus the id of the record to change, and
     * reports the outcome as a boolean.
     */
    boolean updateSubDB(Long subDBId, String host, int port, String db, String user, String password, int dbMode, boolean oraServiceNameFlag, String urlOptions) throws RepException;

    boolean updateSubscription(String subName, String newPublisherIP, int newPublisherPort) throws RepException;

    boolean validateControlSchema(Connection con) throws RepException;

    boolean validateSchedulerSchema() throws RepException;

    void upgradeControlSchemaInMgmtSrvrDB() throws RepException;

    /**
     * Takes a database type index rather than a DATABASE_TYPE value.
     */
    boolean hasJDBCDriverLoaded(int dbTypeIndex);

    ArrayList<String> getSubscriptionList(Long subDBId) throws RepException;
    
    long upTime();
    
    void fireMgmtSyncEventsJob(String subName) throws RepException;
}
