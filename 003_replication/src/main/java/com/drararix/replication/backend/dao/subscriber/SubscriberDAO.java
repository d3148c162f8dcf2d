package com.drararix.replication.backend.dao.subscriber;

import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.backend.RepConstants.DATABASE_TYPE;
import com.drararix.replication.backend.RepConstants.REPLICATION_GROUP;
import com.drararix.replication.backend.RepConstants.REPLICATION_STATUS;
import com.drararix.replication.backend.Utility;
import com.drararix.replication.backend.dao.connection.ConnectionManager;
import com.drararix.replication.backend.dao.connection.EDBConnection;
import com.drararix.replication.backend.dao.connection.IRREPConnection;
import com.drararix.replication.backend.dao.connection.OraConnection;
import com.drararix.replication.backend.dao.connection.RREPConnection;
import com.drararix.replication.backend.dao.publisher.PublisherUtil;
import com.drararix.replication.backend.metadata.Subscription;
import com.drararix.replication.backend.upgrade.UpgradeController;
import com.drararix.replication.common.DBConnInfo;
import com.drararix.replication.common.Messages;
import com.drararix.replication.common.RepException;
import com.drararix.replication.common.ServerConf;
import com.drararix.replication.common.ServerConfProperty;
import com.drararix.replication.common.TableFilterRule;
import com.drararix.replication.frontend.proxy.PublicationServiceProxy;
import com.drararix.replication.frontend.proxy.ServicesProxyFactory;
import com.drararix.replication.nodes.PublicationNode;
import com.drararix.replication.nodes.SubscriptionDatabaseNode;
import com.drararix.replication.nodes.SubscriptionNode;
import com.drararix.replication.remote.PublisherServer;
import com.drararix.replication.remote.PublisherSubServer;
import com.drararix.replication.remote.SnapshotCallback;
import com.drararix.replication.security.DESDecrypter;
import com.drararix.replication.security.DESEncrypter;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This is the Data Access Object (DAO) class for Subscription Service
 * operations.
 */
public abstract class SubscriberDAO implements ISubscriber {

    /**
     * Host under which this subscription server identifies itself to publication servers in
     * getSubServerId, saveSubscriptionData, removeSubscription and related calls. Only the
     * host/port constructor sets it; the protected one-argument constructor leaves it null.
     */
    private String subServiceHost = null;

    /**
     * Port paired with subServiceHost in every remote call that identifies this server. It stays
     * -1 unless the host/port constructor runs. updateSubServerIdRecord derives a publisher port
     * from it by subtracting one.
     */
    private Integer subServicePort = -1;

    /* Logger correctly initialized with the name of this class */
    protected static final Logger logger = Logger.getLogger(SubscriberDAO.class.getName());

    /**
     * Handle on the control (management) database. Many methods reassign it from ConnectionManager
     * before use, so getDBMSHost, getUrl, getDBInfo and executeQuery read whichever handle was
     * fetched last. The constructor only logs a failure to fetch it, which leaves it null until a
     * later method assigns it.
     */
    private RREPConnection mgmtSvrDBConnHandler = null;

    /** Map subscriptions objects having subscription name as the key */
    private static final Map<String, Subscription> mapSubscriptions = new HashMap<String, Subscription>();

    /** Map subscription DB connection information objects having subscriber database id as the key */
    private static Map<Long, DBConnInfo> mapSubDBConnInfo = null;

    /**
     * Subscriber database type that createSubscription sends to the publisher as the replication
     * target type. Both constructors overwrite this default, and setSubscriptionDBType can change
     * it afterwards.
     */
    protected DATABASE_TYPE subDBType = DATABASE_TYPE.ENTERPRISEDB;

    /*
     * Subscription database id is a field in xdb_subscriptions,
     * xdb_sub_database tables respectively.
     */
    private static final String QUERY_SUBSCRIPTIONS_DB_INFO = " SELECT sub_db_id,db_host,db_port,db_name,db_user,db_password,db_type,url_options" +
                                                              " FROM @CONTROL_SCHEMAxdb_sub_database ORDER BY sub_db_id";

    private static final String QUERY_SUBSCRIPTIONS_DB_MODE = " SELECT db_type FROM @CONTROL_SCHEMAxdb_sub_database " +
                                                              "WHERE sub_db_id=?";

    /**
     * Lists the subscriptions of one subscriber database for getSubscriptionNodes, ordered by
     * sub_name so the nodes come back alphabetically.
     */
    private static final String QUERY_SUBSCRIPTION_INFO_BY_SUBDBID = " SELECT sub_name,pub_id,pub_server_ip,pub_server_port" +
                                                                     " FROM @CONTROL_SCHEMAxdb_subscriptions" +
                                                                     " WHERE sub_db_id = ? " +
                                                                     " ORDER BY sub_name";

    /**
     * Finds the table ids registered for a given schema and table name across every subscription
     * of one publication, joining link rows to subscriptions by sub_id and to xdb_tables by
     * table_id. Only removeTableFromSubscription reads it.
     */
    private static String QUERY_PUB_SUB_TABLE_INFO = "SELECT a.table_id FROM @CONTROL_SCHEMAxdb_subscription_tables a, "
                                                   + "@CONTROL_SCHEMAxdb_subscriptions b, "
                                                   + "@CONTROL_SCHEMAxdb_tables c "
                                                   + "WHERE a.sub_id = b.sub_id AND pub_id = ? AND a.table_id = c.table_id AND c.schema_name = ? AND c.table_name = ?";

    /**
     * Deletes the link rows for one table id. removeTableFromSubscription runs it before
     * QUERY_DELETE_FROM_TABLES for the same id.
     */
    private static String QUERY_DELETE_FROM_SUB_TABLES = "DELETE FROM @CONTROL_SCHEMAxdb_subscription_tables WHERE table_id = ?";
    /**
     * Deletes the xdb_tables row itself once its link rows are gone.
     */
    private static String QUERY_DELETE_FROM_TABLES = "DELETE FROM @CONTROL_SCHEMAxdb_tables WHERE table_id = ?";

    /**
     * Captured once when the class loads, so upTime reports the same base for every instance.
     */
    protected static final long startTime = System.currentTimeMillis();

    /**
     * Sets only the database type. Host, port and the control handle stay at null, -1 and null,
     * and the remote calls that pass subServiceHost and subServicePort then send those values.
     */
    protected SubscriberDAO(DATABASE_TYPE subDBType) {
        super();
        this.subDBType = subDBType;
    }

    /**
     * Records the identity this server announces to publishers and fetches the control database
     * handle. A RepException from ConnectionManager is logged, not thrown, so construction always
     * completes.
     */
    public SubscriberDAO(String host, int port, DATABASE_TYPE subDBType) {
        this.subDBType = subDBType;
        this.subServiceHost = host;
        this.subServicePort = port;

        try {
            mgmtSvrDBConnHandler = ConnectionManager.getInstance().getControlDBConnection();
        }
        catch (RepException re) {
            logger.log(Level.SEVERE, re.getMessage(), re);
        }
    }


    /**
     * Called after this server's address has changed: for each subscription row it tells the row's
     * publication server to re-point the subscriber server record (sub_server_id) at the current
     * subServiceHost and subServicePort. A row whose publisher address equals oldSubHost is taken
     * to mean the publisher ran on this host; its target becomes subServiceHost at subServicePort
     * - 1, and the local row is rewritten to match. Example: with new port 9052, a matching row is
     * sent to port 9051 and stored as 9051.
     */
    @Override
    public void updateSubServerIdRecord(String oldSubHost, Integer oldSubPort) throws RepException {

        Connection conn = null;
        java.sql.ResultSet rs = null;
        Statement stmt = null;
        PreparedStatement preparedStmt = null;
        // The same builder holds the SELECT first and, after setLength(0), the UPDATE.
        StringBuilder sqlStmt = new StringBuilder();

        try {
            mgmtSvrDBConnHandler = ConnectionManager.getInstance().getControlDBConnection();
            conn = mgmtSvrDBConnHandler.getConnection();

            // The qualifier is prefixed directly to each table name in both statements built
            // below.
            String mgmtSchema = ConnectionManager.getInstance().getCtrlDBType().getSubDBCtrlSchemaQualifier();

            // Fetch publisher servers address from the affected subscriptions
            ArrayList subServers = new ArrayList();
            
            // Formulate the query to fetch all subscriber records
            sqlStmt.append(" SELECT ").append("sub_id").append(", ")
                   .append("sub_server_id").append(", ")
                   .append("pub_server_ip").append(", ")
                   .append("pub_server_port")
                   .append(" FROM ").append(mgmtSchema).append("xdb_subscriptions");
            
            // Every row is buffered into subServers before any remote call or update runs, so the
            // result set is fully read before the same connection executes the prepared UPDATE.
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sqlStmt.toString());
            // Four entries per row in fixed order (sub_id, sub_server_id, pub_server_ip,
            // pub_server_port); the loop below reads them back four at a time in the same order,
            // so the two must stay in step.
            while (rs.next()){
                subServers.add(rs.getString(1));
                subServers.add(rs.getString(2));
                subServers.add(rs.getString(3));
                subServers.add(rs.getString(4));
            }
            // An empty xdb_subscriptions table skips both the UPDATE preparation and every remote
            // call.
            if (subServers.size() > 0) {
                sqlStmt.setLength(0);
                // Formulate the query to update the publisher server address of a subscription
                sqlStmt.append(" UPDATE ").append(mgmtSchema).append("xdb_subscriptions").append(" SET ")
                       .append("pub_server_ip").append("=?,")
                       .append("pub_server_port").append("=?")
                       .append(" WHERE ").append("sub_id").append("=?");
                        
                preparedStmt = conn.prepareStatement(sqlStmt.toString());
                
                // Loop over each row
                int i = 0;
                int subId;
                int subServerId;
                String pubServerIp;
                int pubServerPort;
                boolean updateLocalPubHost = false;
                
                // i advances by four per pass. Example: two rows give eight entries and two
                // passes, with i ending at 8.
                while (i < subServers.size()) {
                	subId = Integer.parseInt(subServers.get(i++).toString());
                    subServerId = Integer.parseInt(subServers.get(i++).toString());
                	pubServerIp = subServers.get(i++).toString();
                	pubServerPort = Integer.parseInt(subServers.get(i++).toString());
                    
                    // Example: with oldSubHost "hostA", a row whose pub_server_ip is "hostA" is
                    // redirected to this server's new host and port minus one, and
                    // updateLocalPubHost marks it for the local UPDATE.
                    if (pubServerIp.equals(oldSubHost)) {
                        pubServerIp = subServiceHost;
                        pubServerPort = subServicePort - 1;
                        updateLocalPubHost = true;
                    }
                    
                    // Update the record in the publisher using publisher server APIs
                    getRemotePublisherSubServer(pubServerIp, pubServerPort).updateSubServerIdRecord(subServerId, subServiceHost, subServicePort);
                    
                    // Only rows rewritten above reach the local UPDATE. Resetting the flag
                    // afterwards keeps the next row from inheriting it.
                    if (updateLocalPubHost) {
                        // Update the local subscription entry with the new publisher server address.
                        try {
                            preparedStmt.setString(1, pubServerIp);
                            preparedStmt.setInt(2, pubServerPort);
                            preparedStmt.setInt(3, subId);
                            preparedStmt.execute();
                            
                        } catch (SQLException ex) {
                            // Failure to update the local entry is ignored
                        }
                        updateLocalPubHost = false;
                    }
                }
            }
        }
        catch (SQLException | RemoteException sqle) {
            // SQL and RMI failures are reported under the same message key with the original
            // message attached.
            throw new RepException("subscription.update_sub_server_id_failed", new Object[] {
                sqle.getMessage()
            });
        }
        finally {
            // The finally block closes the result set, both statements and the connection wherever
            // the try stopped.
            EDBConnection.closeResultSet(rs);
            EDBConnection.closeStatement(stmt);
            EDBConnection.closeStatement(preparedStmt);
            EDBConnection.closeConnection(conn);
        }
    }

    /**
     * Use this method to test database connection from the management console
     */
    abstract public boolean testDBMSConnection(String host, String port, String database, String user, String password, boolean oraServiceNameFlag, String urlOptions) throws RepException;

    public void setSubscriptionDBType(DATABASE_TYPE subDBType) {
        this.subDBType = subDBType;
    }

    /**
     * Returns the names of the subscriptions stored for one subscriber database, read straight
     * from the control database without the subscription cache. An empty list means none exist;
     * null is returned for the SQL state or error code tested below.
     */
    public ArrayList<String> getSubscriptionList(Long subDbId) throws RepException {
        Connection con = null;
        Statement stmt = null;
        java.sql.ResultSet rs = null;
        ArrayList<String> subscriptionList = new ArrayList<String>();
        try {
            con = ConnectionManager.getInstance().getControlDBConnection().getConnection();
            String subCtrlSchema = ConnectionManager.getInstance().getCtrlDBType().getSubDBCtrlSchemaQualifier();
            StringBuilder buffer = new StringBuilder();
            buffer.append(" SELECT ").append("sub_name").append(" FROM ").append(subCtrlSchema).append("xdb_subscriptions");
            // The id is appended into the SQL text rather than bound as a parameter.
            buffer.append(" WHERE sub_db_id=").append(subDbId);

            stmt = con.createStatement();
            rs = stmt.executeQuery(buffer.toString());
            while (rs.next()) {
                subscriptionList.add(rs.getString(1));
            }
            return subscriptionList;
        }
        catch (SQLException sqle) {
            // && binds tighter than ||, so this reads as (state non-null and equal to "00201") or
            // (error code 942); either one returns null.
            if (sqle.getSQLState() != null &&
                sqle.getSQLState().equalsIgnoreCase("00201") ||
                sqle.getErrorCode() == 942) {
                return null;
            }
            throw new RepException(sqle);
        }
        finally {
            RREPConnection.closeStatement(stmt);
            RREPConnection.closeResultSet(rs);
            RREPConnection.closeConnection(con);
        }
    }

    /**
     * Returns a flat array of triples (sub_db_id, sub_name, pub_name) for every subscription.
     * Example: two subscriptions give six strings. It returns null when the control schema is
     * missing, when there are no rows, or for the SQL state tested below.
     */
    public String[] getSubscriptionNodesInfo() throws RepException {
        Connection conn = null;
        java.sql.ResultSet rs = null;
        Statement stmt = null;

        try {
            mgmtSvrDBConnHandler = ConnectionManager.getInstance().getControlDBConnection();
            conn = mgmtSvrDBConnHandler.getConnection();
            // Checked before any query is built. The early return still passes through finally, so
            // the connection is closed.
            if (!isControlSchemaExist(conn))
                return null;

            String subCtrlSchema = ConnectionManager.getInstance().getCtrlDBType().getSubDBCtrlSchemaQualifier();

            ArrayList nodes = new ArrayList();
            StringBuilder query = new StringBuilder();
            query.append(" SELECT ").append("sub_db_id").append(", ")
                 .append("sub_name").append(", ")
                 .append("pub_name").append(" FROM ").append(subCtrlSchema)
                 .append("xdb_subscriptions");

            stmt = conn.createStatement();
            rs = stmt.executeQuery(query.toString());
            while (rs.next()) {
                nodes.add(rs.getString(1));
                nodes.add(rs.getString(2));
                nodes.add(rs.getString(3));
            }

            // The size can never be negative, so this is the empty-table case, reported as null
            // rather than an empty array.
            if (nodes.size() <= 0) {
                return null;
            }

            return ((String[]) nodes.toArray(new String[nodes.size()]));
        }
        catch (SQLException sqle) {
            if (sqle.getSQLState().equalsIgnoreCase("42P01"))
                return null;
            throw new RepException("subscription.node_info_error", new Object[] {
                    sqle.getMessage()
                });
        }
        finally {
            EDBConnection.closeResultSet(rs);
            EDBConnection.closeStatement(stmt);
            EDBConnection.closeConnection(conn);
        }
    }

    /**
     * Returns a seven-element array describing the subscription's publisher side, using the same
     * slot layout as getSubscriberInfo minus the subscription database host. Slot 0 starts as
     * subName but is always overwritten with the numeric subscription id.
     */
    public String[] getPublisherInfo(String subName) throws RepException {
        String[] subs_info = new String[] {
            subName, null, null,null, null, null, null
        };
        try {
            Subscription s = getSubscription(subName);
            if (s == null) {
                throw new RepException("subscription.subscription_does_not_exist", null);
            }
            // The slots are filled out of order; the index, not the statement order, defines the
            // layout.
            subs_info[0] = String.valueOf(s.getSubId());
            subs_info[3] = String.valueOf(s.getSubDBId());
            subs_info[1] = s.getPubServerIP();
            subs_info[2] = String.valueOf(s.getPubServerPort());
            subs_info[4] = String.valueOf(s.getPubId());
            subs_info[5] = String.valueOf(s.getPubDbMode());
            subs_info[6] = s.getSubServerID().toString();
            return subs_info;
        }
        catch (SQLException exc) {
            if (exc.getSQLState().equals("00201"))
                throw new RepException("subscription.subscription_does_not_exist", null);
            logger.log(Level.SEVERE, exc.getMessage(), exc);
            return null;
        }

    }

    /**
     * Returns nine slots, but only 0 through 7 are filled and slot 8 stays null. unsubscribe,
     * takeSnapshot, synchronize and fireMgmtSyncEventsJob parse these strings by index, so the
     * slot order is part of their contract.
     */
    public String[] getSubscriberInfo(String subName) throws RepException {
    	// subsInfo[] array contains following subscription information
    	// [0] -> Subscription ID
    	// [1] -> Publisher Host Name
    	// [2] -> Publisher Port
    	// [3] -> Subscription Database ID
    	// [4] -> Publication ID
    	// [5] -> Publication Database Mode
    	// [6] -> Subscription Server ID
        // [7] -> Subscription Database Host Name
    	String[] subsInfo = new String[] {subName, null, null, null, null, null, null, null, null};
        try {
        	// Goes through the subscription cache, so a cached entry is returned even if the
        	// control database row changed behind it. updateSubscription clears the cache before
        	// its own lookup.
        	Subscription s = getSubscription(subName);
        	if (s == null)
                throw new RepException("subscription.subscription_does_not_exist", null);

        	subsInfo[0] = String.valueOf(s.getSubId());
        	subsInfo[3] = String.valueOf(s.getSubDBId());
        	subsInfo[1] = s.getPubServerIP();
        	subsInfo[2] = String.valueOf(s.getPubServerPort());
        	subsInfo[4] = String.valueOf(s.getPubId());
        	subsInfo[5] = String.valueOf(s.getPubDbMode());
        	subsInfo[6] = s.getSubServerID().toString();
            subsInfo[7] = s.getSubDBHost();
        	return subsInfo;
        }
        catch (SQLException exc) {
            // Only this SQL state becomes the "does not exist" error. Other SQL errors are logged
            // and turn into a null result, which unsubscribe and takeSnapshot treat as nothing to
            // do.
            if (exc.getSQLState().equals("00201"))
                throw new RepException("subscription.subscription_does_not_exist", null);
            logger.log(Level.SEVERE, exc.getMessage(), exc);
            return null;
        }
    }

    /**
     * Returns the RMI lookup URL of the publication server running at the
     * given host and port.
     * 
     * @param publisherIP
     *            publisher host name or IP address
     * @param publisherPort
     *            publisher port number
     * @return RMI lookup URL of the publication server
     *
     * @exception RepException if the host cannot be resolved
     */
    protected static String getRemotePublisherServerLookupID(String publisherIP, int publisherPort) 
                                                        throws RepException {
        // The name is resolved first, so the URL always carries a numeric address, not the host
        // name given.
        String ipAddress = null;

    	// publisher_ip allowed is ipv6, ipv4 or hostname
        try {
		    ipAddress = InetAddress.getByName(publisherIP).getHostAddress();
	    } 
        catch (UnknownHostException ex) {
			throw new RepException("subscriber.publisher_error", new Object[] { 
				publisherIP, ex.getMessage() });
		}

        String url = "rmi://";

        // Add enclosing square brackets in case of literal IPV6 address
        if (ipAddress.contains(":")) {
            url = url + "[" + ipAddress + "]";
        }
        else { // ipv4
                url = url + ipAddress;
        }
        // The bound name repeats the port, so a publisher listening on port P is always looked up
        // as pubserver_P.
        url = url + ":" + publisherPort + "/pubserver_" + publisherPort;
        return url;
    }


    /**
     * Builds a fresh RMI stub on each call, with no caching, so every caller resolves and looks up
     * the publisher again. A host that cannot be resolved fails inside the URL builder with the
     * same message key used here.
     */
    protected static PublisherSubServer getRemotePublisherSubServer(String publisherIP, int publisherPort) throws RepException {
        try {
            return ((PublisherSubServer) Naming.lookup(getRemotePublisherServerLookupID(publisherIP, publisherPort)));
        }
        catch (RemoteException | MalformedURLException | NotBoundException ex) {
            throw new RepException("subscriber.publisher_error", new Object[] {
                    publisherIP, ex.getMessage()
                });
        }
    }

    /**
     * Returns the number of subscriptions of the publication with given id
     * 
     * @param pubId
     *            publication id
     * @param publisherIP
     *            publication host name or IP address
     * @param publisherPort
     *            publication port number
     * 
     * @return number of subscriptions of the publication
     * 
     * @exception RepException
     */
    protected static int getPubSubCount(Long pubId, String publisherIP, int publisherPort) throws RepException {
        // A remote failure is logged at SEVERE and rethrown as a general error carrying the remote
        // message.
        try {
            return getRemotePublisherSubServer(publisherIP, publisherPort).getPubSubCount(pubId);
        }
        catch (java.rmi.RemoteException re) {
            logger.log(Level.SEVERE, re.getMessage(), re);
            throw new RepException("general.error", new Object[] { re.getMessage() });
        }
    }

    /**
     * Returns the next value of the given sequence for the database of the given connection.
     * 
     * @param connection
     * @param sequenceName
     * @return next value of the given sequence
     * 
     * @throws RepException
     */
    protected static long getNextSequenceID(Connection connection, String sequenceName) throws RepException {
        // Picks the SQL by database product name: Oracle uses the bare sequence name against DUAL,
        // SQL Server is handed to PublisherUtil with the qualified name, and every other product
        // uses nextval on the qualified name. Example: with qualifier Q. and "rrep_common_seq" the
        // last form is SELECT nextval('Q.rrep_common_seq') AS nextID. The caller keeps ownership
        // of the connection and its transaction.
        Statement stmt = null;
        java.sql.ResultSet rs = null;

        try {
            stmt = connection.createStatement();

            String seqIDQuery = "";

            // The qualifier comes from the publisher-side helper even when the connection belongs
            // to the subscriber control database.
            String pubControlSchema = PublisherUtil.getPubDBSchemaQualifier(connection);
            String schemaQualifiedSeqName = pubControlSchema + sequenceName;

            // The Oracle form leaves out the qualifier computed above.
            if (connection.getMetaData().getDatabaseProductName().contains("Oracle")) {
                seqIDQuery = "SELECT " + sequenceName + ".NEXTVAL AS nextID from DUAL";
            }
            else if (connection.getMetaData().getDatabaseProductName().contains("Microsoft SQL Server")) {
                // Returns directly, so the statement created above is only closed in finally.
                return PublisherUtil.getNextSequenceIDSQLServer(connection, schemaQualifiedSeqName, "");
            }
            else {
                seqIDQuery = "SELECT nextval('" + schemaQualifiedSeqName + "') AS nextID";
            }
            rs = stmt.executeQuery(seqIDQuery);

            // A sequence query returns one row; no row at all is reported as a general error.
            if (!rs.next()) {
                throw new RepException("general.error", new Object[] { "Could not execute sequence to retrieve next id." });
            }
            // The column is read by the alias nextID that both SQL forms above assign.
            return rs.getLong("nextID");
        }
        catch (SQLException sqle) {
            throw new RepException("general.error", new Object[] { "Unable to obtain next sequence id due to - " + sqle.getMessage() });
        }
        finally {
            // Only the result set and statement are closed here; the connection belongs to the
            // caller.
            EDBConnection.closeResultSet(rs);
            EDBConnection.closeStatement(stmt);
        }
    }

    /**
     * Subclasses build the MTK argument array from source and target types, URLs, credentials, a
     * comma-separated table list, the source schema and a column filter file path.
     */
    protected abstract String[] contructMTKCmdLineArgs(String srcDBType, String targetDBType, String srcDBURL,
            String srcDBUser, String srcDBPassword, String targetDBURL, String targetDBUser,
            String targetDBPassword, String commaSepSourceTable, String srcSchema, String propColFilterFilePath);
    
    /*
     * Saves the subscription and its tables in the control schema and
     * notifies the publication server.
     */
    private void subscribe(String localServerName, String subscriptionName,
                           int pubDbMode, Long pubDBId, Long pubId,
                           String publisherIP, int port,
                           ArrayList tablesList, Long subDBId, TableFilterRule[] tableFilterRules, String customColumnMapping) 
                                throws RepException {
        // Everything except the remote notification runs in one transaction on the control
        // connection, with autocommit switched off and restored in finally.
        Connection conn = null;
        PreparedStatement stmt = null;
        boolean oldAutoCommitMode = false;
        PreparedStatement psRepTable = null;
        PreparedStatement psSubTable = null;

        try {
            mgmtSvrDBConnHandler = ConnectionManager.getInstance().getControlDBConnection();
            conn = mgmtSvrDBConnHandler.getConnection();
            // The previous autocommit mode is saved so the finally block can hand the connection
            // back in the state it arrived in.
            oldAutoCommitMode = conn.getAutoCommit();
            conn.setAutoCommit(false);

            // The replication type comes from the publisher before anything is written, so a
            // failure here leaves the control database untouched.
            String publication_repType =
                getReplicationTypeFromPublicationServer(pubDbMode, pubDBId,
                                                        publisherIP, port, pubId);

            // rrep_common_seq supplies subscription ids, table ids and subscriber database ids
            // alike, so the three never overlap.
            long subID = getNextSequenceID(conn, "rrep_common_seq");
            StringBuffer queryStmtBuffer = new StringBuffer();
            String subSchema = PublisherUtil.getSubDBSchemaQualifier(conn);
            // Ten columns, matching the ten placeholders bound below in the same order.
            queryStmtBuffer.append("INSERT INTO ").append(subSchema)
                           .append("xdb_subscriptions").append("(")
                           .append("sub_id").append(",")
                           .append("sub_name").append(",")
                           .append("pub_id").append(",")
                           .append("sub_server_name").append(",")
                           .append("pub_server_ip").append(",")
                           .append("pub_server_port").append(",")
                           .append("pub_db_type").append(",")
                           .append("sub_db_id").append(",")
                           .append("pub_rep_type").append(",")
                           .append("sub_server_id")
                           .append(") VALUES (?,?,?,?,?,?,?,?,?,?)");
            
            stmt = conn.prepareStatement(queryStmtBuffer.toString());
            stmt.setLong(1, subID);
            stmt.setString(2, subscriptionName);
            stmt.setLong(3, pubId);
            stmt.setString(4, localServerName);
            stmt.setString(5, publisherIP);
            stmt.setInt(6, port);
            stmt.setInt(7, pubDbMode);
            stmt.setLong(8, subDBId);
            stmt.setString(9, publication_repType);
            // The sub_server_id is whatever the publisher returns for this server's host, port and
            // the publication database mode; a RemoteException here goes to the handler that rolls
            // back and calls unsubscribe.
            stmt.setLong(10, getRemotePublisherSubServer(publisherIP, port).getSubServerId(subServiceHost, subServicePort, pubDbMode));
            stmt.executeUpdate();
            // Closed early so the variable can be reused; finally closes it again.
            stmt.close();

            // Two statements are prepared once and reused for every table in the loop.
            queryStmtBuffer.setLength(0);
            queryStmtBuffer.append("INSERT INTO ").append(subSchema)
                           .append("xdb_tables")
                           .append(" (table_id, schema_name, table_name) VALUES (?,?,?)");

            psRepTable = conn.prepareStatement(queryStmtBuffer.toString());

            queryStmtBuffer.setLength(0);
            queryStmtBuffer.append("INSERT INTO ").append(subSchema)
                           .append("xdb_subscription_tables")
                           .append(" (sub_id, table_id) VALUES (?,?)");

            psSubTable = conn.prepareStatement(queryStmtBuffer.toString());

            // Save tables data in the xdb_tables table
            for (int i = 0; i < tablesList.size(); i++) {
                // Each entry is expected as schema.table; the regex-escaped dot splits on the
                // literal character. Example: "public.emp" gives schema "public" and table "emp",
                // and only the first two parts are stored.
                String[] sqTableName =
                    ((String)tablesList.get(i)).split("\\.");

                // Each table gets a new id, even when the same table is already recorded for
                // another subscription, so xdb_tables rows are never shared between subscriptions.
                long tableID = getNextSequenceID(conn, "rrep_common_seq");
                psRepTable.setLong(1, tableID);

                // Restricted SQL Server schemas are stored with a suffixed schema name.
                if (pubDbMode == DATABASE_TYPE.SQLSERVER.getInt() &&
                    RepConstants.restrictedSchemas.contains(sqTableName[0]))
                    sqTableName[0] += RepConstants.RESTRICTED_SCHEMA_SUFIX;

                // The schema may already carry the restricted-schema suffix added above; the
                // stored name is what later lookups by schema name must match.
                psRepTable.setString(2, sqTableName[0]);
                psRepTable.setString(3, sqTableName[1]);
                psRepTable.executeUpdate();
                psSubTable.setLong(1, subID);
                psSubTable.setLong(2, tableID);
                psSubTable.executeUpdate();
            }

            // Committed before the remote call. If saveSubscriptionData then fails with a
            // RemoteException, the handler below removes these committed rows through unsubscribe.
            conn.commit();

            // Notify publication server to save subscription.
            getRemotePublisherSubServer(publisherIP, port).saveSubscriptionData(pubDbMode, pubDBId,
                    pubId,subID, subServiceHost,subServicePort, tableFilterRules, customColumnMapping);

            conn.commit();
        }
        catch (SQLException ex) {
            // A SQL failure rolls back whatever is still uncommitted and reports the subscription
            // name with the driver message.
            try {
                if (conn != null)
                    conn.rollback();
            }
            catch (SQLException e) {
                e.printStackTrace();
            }
            throw new RepException("subscription.creation_failed_error", new Object[] {subscriptionName, ex.getMessage()});
        }
        catch (RemoteException ex) {
            // firstAttempt false makes unsubscribe log publisher-side failures instead of
            // throwing, so it goes on to delete the rows this method committed.
            try {
                if (conn != null)
                    conn.rollback();
            }
            catch (SQLException e) {
                e.printStackTrace();
            }
            // The rows committed for the publication server to read are not undone by the
            // rollback; remove them as a subscription is removed.
            unsubscribe(subscriptionName, false);
            throw new RepException("subscription.creation_failed_error", new Object[] {subscriptionName, ex.getMessage()});
        }
        finally {
            // Autocommit is restored before the connection is closed, whichever path was taken.
            if (conn != null) {
                try {
                    conn.setAutoCommit(oldAutoCommitMode);
                }
                catch (SQLException ex) {
                    ex.printStackTrace();
                }
            }
            EDBConnection.closeStatement(stmt);
            EDBConnection.closeStatement(psRepTable);
            EDBConnection.closeStatement(psSubTable);
            EDBConnection.closeConnection(conn);
        }
    }

    /**
     * This method returns replication type for given publication.
     * 
     * @return replication type
     */
    public String getReplicationTypeFromPublicationServer(int dbMode,
                                                          Long pubDBId,
                                                          String publisherIP,
                                                          int publisherPort, 
                                                          Long pubId)
            throws RepException {
        // Only dbMode and pubId reach the publisher. A RemoteException is reported without its
        // message.
        try {
            return (getRemotePublisherSubServer(publisherIP,
                                                publisherPort).getReplicationTypeFor(dbMode,
                                                                                     pubId));
        }
        catch (RemoteException ex) {
            throw new RepException("subscriber.failure_determining_rep_type",
                                   null);
        }
    }

    /**
     * Answers from the stored pub_rep_type of the subscription, through the cache;
     * hasInitialSnapshot compares the same value with "T".
     */
    public String getReplicationTypeFor(String subscriptionName) throws RepException {
        try {
            Subscription subs = getSubscription(subscriptionName);
            if (subs == null) {
                throw new RepException("subscription.no_subscription", new Object[] {subscriptionName});
            }
            return subs.getPubRepType();
        }
        catch (SQLException sqlx) {
            throw new RepException("subscriber.sql_error", null);
        }
    }

    /**
     * Creates Subscription from given publication.
     * 
     * @param localServerName
     *            name of the server machine
     * @param subDbMode
     *            subscription database type
     * @param subDBId
     *            subscription database id
     * @param subName
     *            subscription name
     * @param pubDbMode
     *            publication data base type
     * @param pubDBId
     *            publication database id
     * @param pubId
     *            publication id
     * @param publisherIP
     *            publisher host name or IP address
     * @param port
     *            publisher port number
     * @param tableFilterRules
     *            array of TableFilterRule objects
     * @param customColumnMapping
     *            table custom column mapping in read custom mapping file format
     * 
     * @return SubscriptionNode of the created subscription if successful;
     *         otherwise null
     * 
     * @exception RepException
     */
    public SubscriptionNode createSubscription(String localServerName,
            int subDbMode,Long subDBId,
            String subName,
            int pubDbMode,Long pubDBId,Long pubId,
            String publisherIP,
            int port,
            TableFilterRule[] tableFilterRules,
            String customColumnMapping)
            throws RepException {
        // Checks run in a fixed order, each able to abort before anything is written:
        // Oracle-to-Oracle is refused; EnterpriseDB publishers in Redwood mode are matched against
        // the target; PostgreSQL-family publishers are checked for partitioned and range-typed
        // tables; then the name must be unused. Only after that are the schemas replicated and the
        // control rows written through subscribe.
        logger.log(Level.FINE,
                   "Create subscription {0} with publication {1}",
                   new Object[] { subName,pubDBId});

        // Refused only when both sides are ORACLE; an ORACLE subscriber with any other publisher
        // type passes this test.
        if (subDbMode == pubDbMode &&
            subDbMode == DATABASE_TYPE.ORACLE.getInt()) {
            throw new RepException("subscription.invalid_oracle_db_mode_error", null);
        }

        // Both flags treat POSTGRESQL, ENTERPRISEDB and ENTERPRISEDB_PGMODE as one family; they
        // are used later to decide on the -privileges option.
        boolean pubDBPGEDB = pubDbMode == DATABASE_TYPE.POSTGRESQL.getInt() ||
        pubDbMode == DATABASE_TYPE.ENTERPRISEDB.getInt() || pubDbMode == DATABASE_TYPE.ENTERPRISEDB_PGMODE.getInt();

        boolean subDBPGEDB = subDbMode == DATABASE_TYPE.POSTGRESQL.getInt() ||
        subDbMode == DATABASE_TYPE.ENTERPRISEDB.getInt() || subDbMode == DATABASE_TYPE.ENTERPRISEDB_PGMODE.getInt();

        // The Redwood checks apply only to ENTERPRISEDB and ENTERPRISEDB_PGMODE publishers.
        if (pubDbMode == DATABASE_TYPE.ENTERPRISEDB.getInt() || pubDbMode == DATABASE_TYPE.ENTERPRISEDB_PGMODE.getInt()) {

            try {
                // Now check if publication db is in Redwood mode or not
                boolean isPubEDBInOracleMode = getRemotePublisherSubServer(publisherIP, port).isEDBInOracleMode(pubDBId);

                // Only POSTGRESQL and ENTERPRISEDB targets are checked against a Redwood-mode
                // publisher; an ENTERPRISEDB_PGMODE target skips this block.
                if ((subDbMode == DATABASE_TYPE.ENTERPRISEDB.getInt() || subDbMode == DATABASE_TYPE.POSTGRESQL.getInt()) && isPubEDBInOracleMode ) {
                    if (subDbMode == DATABASE_TYPE.POSTGRESQL.getInt()) {
                        // parseBoolean is true only for "true" in any case; a missing property
                        // gives false, and the subscription is refused.
                        boolean enableEPASRedwood2PG = Boolean.parseBoolean(ServerConf.getProperty(ServerConfProperty.EPAS_REDWOOD2PG));
                        if (enableEPASRedwood2PG) {
                            //ok.
                        }
                        else {
                            throw new RepException("subscriber.pg_db.publisher.redwood_db.error",null);
                        }
                    }
                    else if (subDbMode == DATABASE_TYPE.ENTERPRISEDB.getInt()) {
                        // This ENTERPRISEDB target is accepted when it is itself in Redwood mode;
                        // otherwise EPAS_REDWOOD2EPAS_PG must be "true".
                        IRREPConnection subConn = ConnectionManager.getInstance().getSubscriberConnection(subDBId);
                        if (((EDBConnection)subConn).isRedwoodMode()) {
                            //ok.
                        }
                        else {
                            //Now check if the subscription server supports subscribing from redwood
                            boolean enableEPASRedwood2EPASpgmode = Boolean.parseBoolean(ServerConf.getProperty(ServerConfProperty.EPAS_REDWOOD2EPAS_PG));
                            if (enableEPASRedwood2EPASpgmode) {
                                //OK
                            }
                            else {
                                throw new RepException("subscriber.edb_pgmode_db.publisher.redwood_db.error",null);
                            }
                        }
                    }
                }
        }
        catch (SQLException | RemoteException ex) {
            // SQL and RMI failures during the Redwood check are both reported as a creation
            // failure naming the subscription.
            throw new RepException("subscription.creation_failed_error", new Object[] {subName, ex.getMessage()});            
        }
        }
            
        // If publisher has Range Type and it is not EDB target, then throw exception.
        Connection subConn = null;
        try {
            // Partition and range-type checks run only for PostgreSQL-family publishers, through
            // the publication service proxy rather than the sub-server stub.
            if (pubDbMode == DATABASE_TYPE.ENTERPRISEDB.getInt() ||
                pubDbMode == DATABASE_TYPE.POSTGRESQL.getInt() ||
                pubDbMode == DATABASE_TYPE.ENTERPRISEDB_PGMODE.getInt()) {
                PublicationServiceProxy proxy =
                    ServicesProxyFactory.getPublicationServiceProxy(publisherIP,
                                                                    port);
                
                // Subscriber database type is SQLServer.
                // Now check if the publication contains any partition table. If yes, throw exception.
                if (subDbMode == DATABASE_TYPE.SQLSERVER.getInt() && 
                    proxy.publicationContainsPartitionTable(pubDbMode, pubId)) {
                    // A SQLSERVER target is refused when the publication holds any partitioned
                    // table.
                    throw new RepException("subscriber.sqlserver.partition_not_supported.error", null);
                }
                
                PublicationNode pubNode = proxy.getPublicationNode(pubId);
                boolean hasRangeDataType = pubNode.hasTableWithRangeType();

                // A range type refuses SQLSERVER and ORACLE targets outright and requires a
                // PostgreSQL-family target at version 9.2 or later. Example: a version read as 9.1
                // is refused, while 9.6 or 10.0 passes.
                if (hasRangeDataType) {
                    if (subDbMode == DATABASE_TYPE.SQLSERVER.getInt() || subDbMode == DATABASE_TYPE.ORACLE.getInt()) {
                        throw new RepException(Messages.getString("range_datatype_subscription_oracle_sql"));
                    }
                    
                    if (subDbMode == DATABASE_TYPE.ENTERPRISEDB.getInt() || subDbMode == DATABASE_TYPE.POSTGRESQL.getInt()
                            || subDbMode == DATABASE_TYPE.ENTERPRISEDB_PGMODE.getInt()) {
                        // Opened only in this branch; subConn stays null otherwise and the finally
                        // block closes it either way.
                        subConn = ConnectionManager.getInstance().getSubscriberConnection(subDBId).getConnection();
                        float edbSubDBLevel = RREPConnection.getDBServerMajorMinorVersion(subConn);

                        if (edbSubDBLevel < 9.2f) {
                            throw new RepException(Messages.getString("range_datatype_db_add_mmr"));
                        }
                    }               
                }
            }
        }
        catch (SQLException | RemoteException ex) {
            throw new RepException("subscription.creation_failed_error", new Object[] {subName, ex.getMessage()});
        }
        finally {
            RREPConnection.closeConnection(subConn);
        }

        // Outside of transactions, check for already existing subscription first.
        if (isSubscriptionNameAlreadyTaken(subName)) {
            // The name test uses getSubscription with the cache, so a name already held in
            // mapSubscriptions counts as taken.
            throw new RepException("subscription.already_exist_error", new Object[] {subName});
        }
        
        try {
            // Each MTK flag is added only when its ServerConf property parses as "true"; missing
            // properties add nothing.
            ArrayList<String> listMTKConfOptions = new ArrayList<String>();
            
            boolean importPartitionAsTable = Boolean.parseBoolean(ServerConf.getProperty(ServerConfProperty.IMPORT_PARTTION_AS_TABLE));
            if (importPartitionAsTable) {
                listMTKConfOptions.add("-importPartitionAsTable");
            }
            
            // Fetch the current setting of "skipCheckConstraints" from the ServerConf property
            boolean skipCheckConst = Boolean.parseBoolean(ServerConf.getProperty(ServerConfProperty.SKIP_CHECK_CONSTRAINTS));
            if(skipCheckConst) {
                listMTKConfOptions.add("-skipCKConst");
            }
                        
            // skip column default clause if configured
           boolean skipColDefaultClause = Boolean.parseBoolean(ServerConf.getProperty(ServerConfProperty.SKIP_COL_DEFAULT_CLAUSE));
           if ( skipColDefaultClause) {
    	        listMTKConfOptions.add("-skipColDefaultClause");
           }
           
           boolean skipTablePrivileges = Boolean.parseBoolean(ServerConf.getProperty(ServerConfProperty.SUBSCRIBER_SKIP_TABLE_PRIVILEGES));
           // -privileges is passed only when both databases are PostgreSQL-family and
           // SUBSCRIBER_SKIP_TABLE_PRIVILEGES is not "true".
           if (!skipTablePrivileges &&  
               pubDBPGEDB && 
               subDBPGEDB ) {
	        	listMTKConfOptions.add("-privileges");
	        }
            
            String[] mtkOpt = null;

            // With no flags collected, mtkOpt stays null rather than becoming an empty array.
            if (!listMTKConfOptions.isEmpty()) {
                //create array
                mtkOpt = listMTKConfOptions.toArray(new String[listMTKConfOptions.size()]);
            }

            PublisherSubServer remotePublisherSubServer = getRemotePublisherSubServer(publisherIP, port);
            // The publisher replicates the publication's table schemas to the subscriber database
            // identified by subDBId. The list it returns is what subscribe splits on the dot into
            // schema and table names.
            ArrayList tablesList =
                (ArrayList) remotePublisherSubServer.replicatePubTablesSchema(pubDbMode,
                                                                              pubId,
                                                                              REPLICATION_GROUP.SMR,
                                                                              DATABASE_TYPE.getDatabaseType(pubDbMode),
                                                                              subDBType,
                                                                              subDBId,
                                                                              false,null,
                                                                              mtkOpt, customColumnMapping);
            // Control rows are written only after the schema replication call returns.
            subscribe(localServerName, subName, pubDbMode, pubDBId, pubId, publisherIP, port,
                      tablesList, subDBId,tableFilterRules, customColumnMapping);
        }
        catch (RemoteException re) {
            throw new RepException(re);
        }
        // Built by a fresh lookup; getSubscriptionNode only logs its errors and can return null.
        return getSubscriptionNode(subName);
    }

    /**
     * Removes a subscription in two phases: the publisher removes its side first, then the local
     * rows are deleted in one transaction. firstAttempt true lets a remote or lookup failure abort
     * before any local change; with false such failures are logged and the local deletes still
     * run. A publisher that answers false stops the method in both modes and keeps the local rows.
     */
    private boolean unsubscribe(String subName,boolean firstAttempt) throws RepException {
        Connection mgmtSvrDBConn = null;
        
        PreparedStatement ps4 = null;
        PreparedStatement ps3 = null;
        PreparedStatement ps2 = null;
        PreparedStatement ps1 = null;
        boolean mgmtSvrDBConnAutoCommit = false;
        
        /*
         * The information present in the array returned by getSubscriberInfo()
         * can be mapped as follows:
         * 
         * [0] -> Subscription ID
         * [1] -> Publication Server IP
         * [2] -> Publication Server Port
         * [3] -> Subscription Database ID
         * [4] -> Publication ID
         * [5] -> Publication Database Mode
         * [6] -> Subscription Server ID
         */
        try {

            // A missing subscription makes getSubscriberInfo throw. With firstAttempt false that
            // is only logged, and phase two runs anyway and matches no rows.
            String[] info = getSubscriberInfo(subName);
            if (info == null) {
                return false;
            }

            String pubHost = info[1];
            int pubPort = Integer.parseInt(info[2]);

            // Arguments by slot: [5] publication db mode, [4] publication id, [0] subscription id,
            // [3] subscriber db id, [6] subscription server id.
            if (!getRemotePublisherSubServer(pubHost,
                                             pubPort).removeSubscription(Integer.parseInt(info[5]),Long.parseLong(info[4]),Long.parseLong(info[0]),Long.parseLong(info[3]),
                    Long.parseLong(info[6]), subServiceHost,subServicePort,firstAttempt)) {
                logger.severe("Remote publisher server (" + pubHost + "," +
                              pubPort +
                              ") unable to remove subscription (" +
                              subName + ")- rolling back.");
                return false;
            }
        }
        catch (RemoteException re) {
            logger.log(Level.SEVERE, re.getMessage(), re);
            // With firstAttempt false the failure falls through to the local cleanup below.
            if(firstAttempt) {
                throw new RepException("subscription.unsubscribe_error", new Object[] {"Unable to connect with Publication Server."});
            }
        }
        catch (RepException re) {
            // RepExceptions are logged without their stack trace and rethrown as they are only on
            // a first attempt.
            logger.log(Level.SEVERE, re.getMessage());
            if(firstAttempt) {
                throw re;
            }
        }

        try {

            mgmtSvrDBConnHandler = ConnectionManager.getInstance().getControlDBConnection();
            mgmtSvrDBConn = mgmtSvrDBConnHandler.getConnection();
            // Saved so finally can restore it; the three deletes must commit or roll back
            // together.
            mgmtSvrDBConnAutoCommit = mgmtSvrDBConn.getAutoCommit();
            mgmtSvrDBConn.setAutoCommit(false);

            // remove subscription tables
            String subSchema = ConnectionManager.getInstance().getCtrlDBType().getSubDBCtrlSchemaQualifier();
            StringBuffer query = new StringBuffer();
            // ps1 deletes the link rows selected through the subscription name.
            query.append("DELETE FROM ").append(subSchema)
                 .append("xdb_subscription_tables")
                 .append(" WHERE sub_id IN (SELECT sub_id FROM ")
                 .append(subSchema).append("xdb_subscriptions").append(" WHERE sub_name = ?)");
            ps1 = mgmtSvrDBConn.prepareStatement(query.toString());
            ps1.setString(1, subName);

            query.setLength(0);
            // ps4 selects table ids through the link rows joined to the subscription by name, so
            // it only finds them while those links still exist.
            query.append("DELETE FROM ").append(subSchema).append("xdb_tables")
                 .append(" WHERE table_id IN (SELECT st.table_id FROM ")
                 .append(subSchema)
                 .append("xdb_subscription_tables").append(" st, ")
                 .append(subSchema).append("xdb_subscriptions")
                 .append(" s ")
                 .append(" WHERE st.sub_id = s.sub_id AND s.sub_name = ?)");

            ps4 = mgmtSvrDBConn.prepareStatement(query.toString());
            ps4.setString(1, subName);
            ps4.executeUpdate();

            // the links are removed after the tables they point to
            ps1.executeUpdate();

            // remove subscription
            query.setLength(0);
            // The subscription row goes last because both earlier deletes locate their rows
            // through it by sub_name.
            query.append("DELETE FROM ").append(subSchema)
                 .append("xdb_subscriptions")
                 .append(" WHERE sub_name=?");
            ps3 = mgmtSvrDBConn.prepareStatement(query.toString());
            ps3.setString(1, subName);
            ps3.executeUpdate();

            // The cache entry is evicted only after the commit succeeds, so a failed delete leaves
            // the cached subscription in place.
            mgmtSvrDBConn.commit();
            mapSubscriptions.remove(subName);
        }
        catch (SQLException ex) {
            // Rollback undoes any of the three deletes already run, and a rollback failure is
            // logged against the original error.
            try {
                if (mgmtSvrDBConn != null) {
                    mgmtSvrDBConn.rollback();
                }
            }
            catch (SQLException sqle) {
                logger.log(Level.WARNING, ex.getMessage(), sqle);
            }
            throw new RepException("subscription.unsubscribe_error", new Object[] { ex.getMessage() });
        }
        finally {
            try
            {
                if (mgmtSvrDBConn != null)
            	    mgmtSvrDBConn.setAutoCommit(mgmtSvrDBConnAutoCommit);
            }
            catch (SQLException ex) {
            	logger.log(Level.WARNING, ex.getMessage(), ex);
            }

            // All statements are closed after autocommit is restored, then the connection.
            RREPConnection.closeStatement(ps1);
            RREPConnection.closeStatement(ps2);
            RREPConnection.closeStatement(ps3);
            RREPConnection.closeStatement(ps4);
            RREPConnection.closeConnection(mgmtSvrDBConn);
        }

        return true;
    }

    /**
     * Public entry point; the firstAttempt flag keeps the meaning it has in unsubscribe.
     */
    public boolean removeSubscription(String subName,boolean firstAttempt) throws RepException {
        return unsubscribe(subName,firstAttempt);
    }

    /**
     * Moves a subscription to a new publication server address after confirming the subscribed
     * publication exists there with this subscription. The whole subscription cache is cleared
     * first, so the lookup reads current rows from the control database. The cached object is then
     * patched in place so later cached reads see the new address.
     */
    public boolean updateSubscription(String subName,
                                      String newPublisherIP,
                                      int newPublisherPort) throws RepException {
        Connection conn = null;
        PreparedStatement stmt = null;

        try {
            mapSubscriptions.clear();
            // Since the cache was just cleared, this reloads from the control database and caches
            // the result again.
            Subscription s = getSubscription(subName);

            if (s == null) {
                throw new RepException("subscription.no_subscription", new Object[] {subName});
            }

            PublisherSubServer pubSubServer =
                getRemotePublisherSubServer(newPublisherIP,
                                            newPublisherPort);

            // The check is made against the new address; nothing is written if the publication or
            // subscription is missing there.
            if (!pubSubServer.doesPublicationWithSubscriptionExist(s.getPubDbMode(),
                                                                   s.getPubId(), 
                                                                   s.getSubServerID(), s.getSubId(),
                                                                   subServiceHost, subServicePort)) {
                String reason =
                    "The subscribed publication does not exist on the newly specified\n" +
                    "Publication Server. Please check the new host and\n"+
                    "port number and retry.";
                throw new RepException("subscription.update_error", new Object[] { reason });
            }

            // update subscription
            String subCtrlSchema = ConnectionManager.getInstance().getCtrlDBType().getSubDBCtrlSchemaQualifier();
            String query =
                new StringBuilder().append(" UPDATE ").append(subCtrlSchema)
                                   .append("xdb_subscriptions")
                                   .append(" SET pub_server_ip=?, ")
                                   .append("pub_server_port=? WHERE sub_id=?").toString();

            mgmtSvrDBConnHandler = ConnectionManager.getInstance().getControlDBConnection();
            conn = mgmtSvrDBConnHandler.getConnection();
            stmt = conn.prepareStatement(query);
            stmt.setString(1, newPublisherIP);
            stmt.setInt(2, newPublisherPort);
            stmt.setLong(3, s.getSubId());
            // No commit is issued here, so the change persists according to the connection's
            // current autocommit mode.
            stmt.executeUpdate();
            
            // Update local subscription
            s.setPubServerIP(newPublisherIP);
            // The object came from the cache, so updating it also updates what getSubscription
            // returns.
            s.setPubServerPort(newPublisherPort);

            return true;
        }
        catch (RemoteException re) {
            throw new RepException("subscription.update_error", new Object[] { re.getMessage() });
        }
        catch (SQLException e) {
            throw new RepException("subscription.update_error", new Object[] { e.getMessage() });
        }
        finally {
            EDBConnection.closeStatement(stmt);
            EDBConnection.closeConnection(conn);
        }
    }


    /**
     * True when getSubscription finds the name, either in the cache or in the control database.
     */
    public boolean isSubscriptionNameAlreadyTaken(String subscriptionName) throws RepException {
        Connection conn = null;

        try {
            mgmtSvrDBConnHandler = ConnectionManager.getInstance().getControlDBConnection();
            conn = mgmtSvrDBConnHandler.getConnection();
            Subscription s = getSubscription(subscriptionName);
            return (s != null);
        }
        catch (SQLException sqle) {
            throw new RepException("subscription.name_error", new Object[] { sqle.getMessage() });
        }
        finally {
            RREPConnection.closeConnection(conn);
        }
    }

    /**
     * Empty here. addSubDB calls it only when isSubDBControlSchemaExist returns false, which the
     * base version never does.
     */
    public void createSubDBControlSchema(Connection conn) throws RepException {
    }

    /**
     * Creates rrep_common_seq, the one sequence getNextSequenceID draws every control id from. A
     * failure, including the sequence already existing, is wrapped as a general error.
     */
    protected void createControlSchemaSequences(Connection conn) throws RepException {
        Statement stmt = null;

        try {
            String subSchema = PublisherUtil.getSubDBSchemaQualifier(conn);

            // Sequence for all subcriber control schema tables.
            StringBuilder sequenceDDL = new StringBuilder();
            // The qualifier goes straight before the sequence name, matching the qualified name
            // getNextSequenceID builds.
            sequenceDDL.append(" CREATE SEQUENCE ")
                       .append(subSchema)
                       .append("rrep_common_seq")
                       .append(" INCREMENT 1 CACHE 50 ");
            stmt = conn.createStatement();
            stmt.executeUpdate(sequenceDDL.toString());
        }
        catch (SQLException ex) {
            throw new RepException("general.error", new Object[] { "sequence creation failed - " +
                                                        ex.getMessage() });
        }
        finally {
            EDBConnection.closeStatement(stmt);
        }
    }


    /**
     * Creates the rrep_txset_health table in the subscriber database, holding one status row per
     * (set_id, pub_id, sub_id) combination enforced by the composite primary key.
     * validateSubControlSchema probes for this table. Running it when the table already exists
     * fails and is wrapped as a control schema creation error.
     */
    protected void createSubDBControlSchemaTable(Connection conn) throws RepException, SQLException {
        StringBuilder subTableQuery = new StringBuilder();
        Statement stmt = null;

        try {
            String subSchemaQualifier = PublisherUtil.getSubDBSchemaQualifier(conn);
            
            stmt = conn.createStatement();
            
            // create subscription tx set health table
            subTableQuery.append("CREATE TABLE ").append(subSchemaQualifier +"rrep_txset_health")
                    .append(" ( ")
                    .append("set_id").append(" NUMERIC NOT NULL, ")
                    .append("pub_id").append(" NUMERIC NOT NULL, ")
                    .append("status").append(" CHAR(1) NOT NULL, ")
                    .append("sub_id").append(" NUMERIC NOT NULL, ")
                    .append("PRIMARY KEY ( ")
                    .append("set_id").append(",").append("pub_id").append(",")
                    .append("sub_id").append("))");
            stmt.executeUpdate(subTableQuery.toString());
            subTableQuery.setLength(0);
        }
        catch (SQLException ex) {
            throw new RepException("general.error",
                                   new Object[] { Messages.getMessage("control_schema_creation_failed",
                                                                      new Object[] {
                                                                                    ex.getMessage()
                                                                      }) });
        }
        finally {
            EDBConnection.closeStatement(stmt);
        }
    }

    public void upgradeControlSchemaInMgmtSrvrDB() throws RepException {
    }

    /**
     * Decides whether the subscription table still needs the pub_id upgrade: no pub_name column
     * means false; pub_name without pub_id means true; any row with a null pub_id means true.
     * Otherwise it drops pub_name as a side effect and returns false. SQL errors are logged and
     * give false.
     */
    @Deprecated
    private boolean needsUpgrade2V29(Connection mgmtSrvrConn) throws RepException {
        // First check if pub_name exist in the sub table
        // If not, it has already been upgraded, return
        if (isColumnExist(mgmtSrvrConn, "_edb_replicator_sub", "xdb_subscriptions", "pub_name")) {
            // If pub_id does not exist in the sub table, an upgrade is needed
            if (!isColumnExist(mgmtSrvrConn, "_edb_replicator_sub", "xdb_subscriptions", "pub_id")) {
                return true;
            }

            StringBuffer query = new StringBuffer();
            // Check to see if subscription table has any publication without publication id.
            // if not then drop pub_name column
            query.append("SELECT COUNT(sub_id) FROM ").append("_edb_replicator_sub").append(".")
                 .append("xdb_subscriptions").append(" WHERE ")
                 .append("pub_id").append(" IS NULL ");

            Statement st = null;
            ResultSet rs = null;

            try {
                st = mgmtSrvrConn.createStatement();
                rs = st.executeQuery(query.toString());
                // No row or a positive count both mean rows without a publication id remain.
                if (!rs.next() || rs.getInt(1) > 0) {
                    return true;
                }

                query.setLength(0);
                // Reached only when every row has a pub_id, so the old column can go.
                query.append("ALTER TABLE ").append("_edb_replicator_sub").append(".")
                .append("xdb_subscriptions").append(" DROP COLUMN ")
                .append("pub_name");
                st.execute(query.toString());
                return false;
            }
            catch (SQLException sqle) {
                logger.severe(sqle.getMessage());
            }
            finally {
                RREPConnection.closeResultSet(rs);
                RREPConnection.closeStatement(st);
            }
        }
        return false;
    }

    /**
     * Upgrades subscription rows to carry pub_id and sub_server_id inside one transaction. It
     * reads the rows still lacking pub_id, counts them per publisher host:port, adds the new
     * columns if needed, and for each publisher sends its [sub_id, sub_name] pairs to the remote
     * upgrade call. The returned ids are written back with upgradeSubscription. With no rows to
     * upgrade it drops pub_name instead.
     */
    public void upgradeSubCtrlSchema2V29(Connection mgmtServerConn) throws RepException {
        Statement stmt = null;
        java.sql.ResultSet rs = null;
        boolean oldAutoCommitMode = false;
        StringBuffer query = new StringBuffer();

        try {
            // Autocommit is off for the whole upgrade, so the column changes and the id updates
            // commit or roll back together.
            oldAutoCommitMode = mgmtServerConn.getAutoCommit();
            mgmtServerConn.setAutoCommit(false);

        	// Just to double check that the publications should have pub_name and pub_id is null column
        	boolean tableUpgradedWithNewColumns = isColumnExist(mgmtServerConn, "_edb_replicator_sub", "xdb_subscriptions", "pub_id");

        	// When pub_id does not exist yet, every subscription row is read; otherwise only rows
        	// with a null pub_id.
        	query.append("SELECT ")
        	.append("sub_id").append(", ")
        	.append("sub_name").append(", ")
        	.append("pub_server_ip").append(", ")
        	.append("pub_server_port").append(" FROM ")
        	.append("_edb_replicator_sub").append(".").append("xdb_subscriptions");
        	// During single upgrade, this column will not exist and query should not fail.
        	if (tableUpgradedWithNewColumns)
        		query.append(" WHERE ")
        		.append("pub_id").append(" IS NULL ");
        	// Grouping below depends on rows for one publisher arriving next to each other; the
        	// ordering is by pub_server_ip only.
        	query.append(" ORDER BY ")
        	.append("pub_server_ip");

        	stmt = mgmtServerConn.createStatement();

        	rs = stmt.executeQuery(query.toString());

        	// Starts with room for 20 rows and doubles when full. Example: the 21st row grows it
        	// to 40. copyOf leaves the new slots null, which is why each row is allocated below.
        	String[][] arrPubSubsInfo = new String[20][4]; 
        	final int SUB_ID = 0;
        	final int SUB_NAME = 1;
        	final int PUB_SERVER_HOST = 2;
        	final int PUB_SERVER_PORT = 3;
        	// totalPubSubAssociations counts every row, while pubSubAssociationsCount counts rows
        	// of the current publisher and is reset at each group boundary.
        	int totalPubSubAssociations = 0;
        	int pubSubAssociationsCount = 0;

        	Map<String, Integer> mapPubSubAssocCount = new HashMap<String, Integer>();
        	String lastPubServerIP = null;
        	String lastPubServerPort = null;
        	boolean dropColumnFlag = false;

        	while (rs.next()) {
        		// A new group starts at the first row or whenever host or port differ,
        		// case-insensitively, from the previous row.
        		if (lastPubServerIP == null ||
        				!lastPubServerIP.equalsIgnoreCase(rs.getString(3)) ||
        				!lastPubServerPort.equalsIgnoreCase(String.valueOf(rs.getInt(4)))) {

        			if (lastPubServerIP != null) {
        				// The finished group's size is stored under "host:port". Example: three
        				// rows for hostA port 9051 store hostA:9051 → 3, and the second pass uses
        				// it to size that group's array.
        				mapPubSubAssocCount.put(lastPubServerIP + ":" + lastPubServerPort, new Integer(pubSubAssociationsCount));
        				pubSubAssociationsCount = 0;
        			}
        			lastPubServerIP = rs.getString(3);
        			lastPubServerPort = String.valueOf(rs.getInt(4));
        		}

        		if (totalPubSubAssociations == arrPubSubsInfo.length) {
        			arrPubSubsInfo = Arrays.copyOf(arrPubSubsInfo, arrPubSubsInfo.length * 2);
        		}
        		arrPubSubsInfo[totalPubSubAssociations] = new String[4];
        		arrPubSubsInfo[totalPubSubAssociations][SUB_ID] = String.valueOf(rs.getInt(1));
        		arrPubSubsInfo[totalPubSubAssociations][SUB_NAME] =  rs.getString(2);
        		// Host and port are also kept as the "last" values so the next row compares
        		// against this one.
        		arrPubSubsInfo[totalPubSubAssociations][PUB_SERVER_HOST] =  lastPubServerIP = rs.getString(3);
        		arrPubSubsInfo[totalPubSubAssociations][PUB_SERVER_PORT] =  lastPubServerPort = String.valueOf(rs.getInt(4));

        		totalPubSubAssociations++;
        		pubSubAssociationsCount++;
        	}

        	// The last group has no following boundary, so its count is stored here.
        	if (lastPubServerIP != null) {
        		mapPubSubAssocCount.put(lastPubServerIP + ":" + lastPubServerPort, new Integer(pubSubAssociationsCount));
        	}

        	rs.close();

            // Columns are added only when pub_id was missing. sub_server_id gets DEFAULT 0 so
            // existing rows satisfy NOT NULL, and pub_name loses NOT NULL.
            if (!tableUpgradedWithNewColumns) {
        		query.setLength(0);
        		query.append("ALTER TABLE ").append("_edb_replicator_sub").append(".").append("xdb_subscriptions")
        		.append(" ADD COLUMN ").append("pub_id").append(" NUMERIC, ")
        		.append(" ADD COLUMN ").append("sub_server_id").append(" NUMERIC NOT NULL DEFAULT 0, ")
        		.append(" ALTER COLUMN ").append("pub_name").append(" DROP NOT NULL");

        		try {
        			stmt.execute(query.toString());
        		}
        		catch (SQLException sqle) {
        			// This SQL state rolls back, is logged at info, and ends the method without an
        			// error; any other state is rethrown into the outer handler.
        			if (sqle.getSQLState().equalsIgnoreCase("42701")) {
        				if (mgmtServerConn != null)
        					mgmtServerConn.rollback();
        				logger.info(sqle.getMessage());
        				return;
        			}

        			throw sqle;
        		}
        	}

        	// With nothing to upgrade, pub_name is dropped; a failure to drop is only logged and
        	// the transaction still commits.
        	if (totalPubSubAssociations == 0) {
        		query.setLength(0);
        		query.append("ALTER TABLE ").append("_edb_replicator_sub").append(".").append("xdb_subscriptions")
        		.append(" DROP COLUMN ").append("pub_name");
        		try {
        			stmt.execute(query.toString());
        		}
        		catch (SQLException sqle) {
        			logger.severe(sqle.getMessage());
        		}
        	}
        	else {
        		// Second pass over the buffered rows, with the same boundary test, sending each
        		// publisher's group to that publisher.
        		lastPubServerIP = null;
        		lastPubServerPort = null;
        		String[][] arrSubsInfo = null;
        		String[][] arrReturnSubsInfo = null;
        		int subInfoIndex = 0;
        		for(int i = 0; i < totalPubSubAssociations; i++) {
        			if (lastPubServerIP == null ||
        					!lastPubServerIP.equalsIgnoreCase(arrPubSubsInfo[i][PUB_SERVER_HOST]) ||
        					!lastPubServerPort.equalsIgnoreCase(arrPubSubsInfo[i][PUB_SERVER_PORT])) {

        				if (lastPubServerIP != null) {
        					// Sent when a boundary is found, so each remote call carries one
        					// complete group.
        					arrReturnSubsInfo = upgradeSubSrvrSubscriptions(lastPubServerIP, Integer.parseInt(lastPubServerPort), arrSubsInfo, subServiceHost, subServicePort);
        					upgradeSubscription(mgmtServerConn, arrReturnSubsInfo);
        				}

        				lastPubServerIP = arrPubSubsInfo[i][PUB_SERVER_HOST];
        				lastPubServerPort = arrPubSubsInfo[i][PUB_SERVER_PORT];

        				// Sized from the stored count. Example: a group of three rows gets a
        				// String[3][2] of [sub_id, sub_name].
        				arrSubsInfo = new String[mapPubSubAssocCount.get(lastPubServerIP + ":" + lastPubServerPort).intValue()][2];

        				subInfoIndex = 0;
        			}

        			arrSubsInfo[subInfoIndex][0] = arrPubSubsInfo[i][SUB_ID];
        			arrSubsInfo[subInfoIndex][1] = arrPubSubsInfo[i][SUB_NAME];
        			subInfoIndex++;
        		}

        		// Always true inside this branch; it sends the final group, which no boundary
        		// follows.
        		if (totalPubSubAssociations > 0) {
        			arrReturnSubsInfo = upgradeSubSrvrSubscriptions(lastPubServerIP, Integer.parseInt(lastPubServerPort), arrSubsInfo, subServiceHost, subServicePort);
        			upgradeSubscription(mgmtServerConn, arrReturnSubsInfo);
        		}
        	}

        	// A single commit covers the column changes and every id update.
        	mgmtServerConn.commit();
        }
        catch (SQLException ex) {
        	// SQL failures roll back everything and are rethrown as RepException with the driver
        	// message only.
        	try {
        		if (mgmtServerConn != null)
        			mgmtServerConn.rollback();
        	}
        	catch (SQLException sqle) {
        		logger.severe(sqle.getMessage());
        	}
        	throw new RepException(ex.getMessage());
        }
        catch (RepException re) {
        	// A RepException, including a failed remote upgrade call, rolls back the same way and
        	// is rethrown unchanged.
        	try {
        		if (mgmtServerConn != null)
        			mgmtServerConn.rollback();
        	}
        	catch (SQLException sqle) {
        		logger.severe(sqle.getMessage());
        	}
        	throw re;
        }
        finally {
        	try {
        		if (mgmtServerConn != null)
        			mgmtServerConn.setAutoCommit(oldAutoCommitMode);
        	}
        	catch (SQLException sqle) {
        		logger.severe(sqle.getMessage());
        	}
        	
        	RREPConnection.closeResultSet(rs);
        	RREPConnection.closeStatement(stmt);
        }
    }

    /**
     * Asks the publisher to upgrade its side for one group. upgradeSubscription reads the returned
     * rows as [pub_id, sub_id, sub_server_id].
     */
    private String[][] upgradeSubSrvrSubscriptions(String pubHost, int pubPort, String[][] arrSubsInfo, String subHost, int subPort) throws RepException {
        try {
            return (getRemotePublisherSubServer(pubHost, pubPort).upgradeSubSrvrSubscriptions(arrSubsInfo,subHost,subPort));
        }
        catch (RemoteException re) {
            throw new RepException("general.error", new Object[] {re.getMessage()});
        }
    }

    /**
     * Writes column 0 as pub_id and column 2 as sub_server_id for the row whose sub_id is column
     * 1, parsing each as an int. Runs on the caller's connection and transaction.
     */
    private boolean upgradeSubscription(Connection conn, String[][] arrPubSubsInfo) throws RepException {
        PreparedStatement ps = null;

        try {
            String subSchema = PublisherUtil.getSubDBSchemaQualifier(conn);

            // upgrade subscription
            String query =
                new StringBuilder().append(" UPDATE ").append(subSchema)
                                   .append("xdb_subscriptions")
                                   .append(" SET ").append("pub_id").append("=?, ")
                                   .append("sub_server_id").append("=? WHERE ")
                                   .append("sub_id").append("=?").toString();

            ps = conn.prepareStatement(query);

            for (int i = 0; i < arrPubSubsInfo.length;i++) {
                ps.setInt(1, Integer.parseInt(arrPubSubsInfo[i][0]));
                ps.setInt(2, Integer.parseInt(arrPubSubsInfo[i][2]));
                ps.setInt(3, Integer.parseInt(arrPubSubsInfo[i][1]));
                ps.executeUpdate();
            }

            return true;
        }
        catch (SQLException e) {
            throw new RepException("subscription.update_error", new Object[] { e.getMessage() });
        }
        finally {
            RREPConnection.closeStatement(ps);
        }

    }

   /**
    * Looks the column up in information_schema with all three names compared in upper case, so a
    * column counts as present whatever case it was created in.
    */
   static boolean isColumnExist(Connection connection, String schemaName, String tableName, String columnName) throws RepException {
        java.sql.ResultSet rs = null;
        PreparedStatement ps = null;

        try {
            // Names are compared in upper case
            String query = "SELECT column_name FROM information_schema.columns WHERE UPPER(table_schema) = ? AND UPPER(table_name) = ?  AND UPPER(column_name) = ?"; 
            ps = connection.prepareStatement(query);
            ps.setString(1, schemaName.toUpperCase());
            ps.setString(2, tableName.toUpperCase());
            ps.setString(3, columnName.toUpperCase());

            rs = ps.executeQuery();
            return rs.next();
        }
        catch (SQLException sqle) {
            throw new RepException(sqle);
        }
        finally {
            RREPConnection.closeResultSet(rs);
            RREPConnection.closeStatement(ps);
        }
    }

    /**
     * Drops the subscriber control schema with everything in it on every product whose name does
     * not contain Oracle; for Oracle it does nothing. Reached through cleanupMgmtDBControlSchema
     * once no subscriber databases remain.
     */
    @Deprecated
    private void removeControlSchema(Connection conn) throws RepException {
        Statement stmt = null;

        try {
        	if (!conn.getMetaData().getDatabaseProductName().contains("Oracle")) {
        		stmt = conn.createStatement();

        		String query = "DROP SCHEMA _edb_replicator_sub CASCADE";
        		stmt.executeUpdate(query);
        	}
        }
        catch (SQLException ex) {
            throw new RepException("general.error", new Object[] { ex.getMessage() });
        }
        finally {
            RREPConnection.closeStatement(stmt);
        }
    }

    /**
     * Publisher-side table information for one publication; RMI errors are passed to the caller
     * unwrapped.
     */
    protected String[][] getPublishedTablesInfo(int pubDbMode, Long pubId,String publisherIP,
                                                int publisherPort) throws RemoteException, RepException {
        PublisherSubServer remotePublisherSubServer =
            getRemotePublisherSubServer(publisherIP, publisherPort);

        return (remotePublisherSubServer.getPublishedTablesInfo(pubDbMode,pubId));
    }

    /**
     * Creates the _edb_scheduler schema owned by the control database user. The name is
     * double-quoted, so its exact case is used. SQL errors propagate as SQLException.
     */
    public void createSchedulerSchema() throws RepException, SQLException 
    {
        mgmtSvrDBConnHandler = ConnectionManager.getInstance().getControlDBConnection();

        StringBuffer sb = new StringBuffer();
        sb.append("CREATE SCHEMA ").append("_edb_scheduler")
                .append(" AUTHORIZATION \"").append(mgmtSvrDBConnHandler.getUser()).append("\"");

        Connection conn = null;
        Statement stmt = null;

        try
        {
            conn = mgmtSvrDBConnHandler.getConnection();
            stmt = conn.createStatement();
            stmt.execute(sb.toString());
        }
        finally
        {
            RREPConnection.closeStatement(stmt);
            RREPConnection.closeConnection(conn);
        }
    }

    /**
     * Loads /scripts/sub_scheduler.sql from the classpath root and runs it statement by statement.
     * Read errors are only logged. The script is split on every semicolon, so no statement may
     * contain one inside a literal or body. The first SQL failure stops the remaining statements
     * and is only logged at info.
     */
    protected void createSchedulerControlTables() 
    {
        String schdTablesScriptFile = "/scripts/sub_scheduler.sql";
        String schdDDLScript = "";
        try {
            schdDDLScript = Utility.readFileContents(getClass().getResourceAsStream(schdTablesScriptFile));
        }
        catch (FileNotFoundException ex) {
            logger.severe(ex.getMessage());
        }
        catch (IOException ex) {
            logger.severe(ex.getMessage());
        }

        try {
            String[] arrQuery = schdDDLScript.split(";");
            for (int i = 0; i < arrQuery.length; i++) {
                // Each piece runs through executeQuery on its own connection from
                // mgmtSvrDBConnHandler, which must already be set.
                executeQuery(arrQuery[i]);
            }
        } 
        catch (SQLException ex) {
            // Ignored, only logged
            logger.info(ex.getMessage());
        }
    }

    /**
     * Checks for the fixed schema _edb_replicator_sub through information_schema. Any product
     * whose name contains Oracle is reported as having the schema without a query.
     */
    public static boolean isControlSchemaExist(Connection conn) throws RepException {
        java.sql.ResultSet rs = null;
        Statement stmt = null;

        try {
            String subControlSchema = "_edb_replicator_sub";
            StringBuilder query = new StringBuilder();
            stmt = conn.createStatement();
            
            if (!conn.getMetaData().getDatabaseProductName().contains("Oracle")) {
                // The schema name is a constant inserted into the SQL text; only an exact-case
                // match counts.
                query.append("SELECT schema_name FROM information_schema.schemata WHERE schema_name = '").append(subControlSchema).append("'");
                rs = stmt.executeQuery(query.toString());
                if (!rs.next()) {
                    return false;
                }
                subControlSchema = subControlSchema + ".";
            }
            else
            {
                // For Oracle the control schema is not checked
                subControlSchema = "";
            }
            return true;
        }
        catch(SQLException sqle) {
            throw new RepException("subscriber.sub_schema_check_failed", new Object[] { sqle.getMessage() });
        }
        finally {
            EDBConnection.closeResultSet(rs);
            EDBConnection.closeStatement(stmt);
        }
    }

    /**
     * Probes xdb_subscriptions with WHERE 1=2, which succeeds without reading rows when the table
     * exists. Only the SQL state tested below is read as "missing"; other errors are rethrown.
     */
    public boolean validateControlSchema(Connection conn) throws RepException {
        java.sql.ResultSet rs = null;
        Statement stmt = null;

        try {
            String subSchema = PublisherUtil.getSubDBSchemaQualifier(conn);
            stmt = conn.createStatement();
            String query =
                new StringBuilder().append("SELECT 1 FROM ").append(subSchema)
                                   .append("xdb_subscriptions")
                                   .append(" WHERE 1=2").toString();
            rs = stmt.executeQuery(query);
            return true;
        }
        catch (SQLException sqle) {
            if (sqle.getSQLState().equalsIgnoreCase("42P01")) {
                return false;
            }
            throw new RepException(sqle);
        }
        finally {
            EDBConnection.closeResultSet(rs);
            EDBConnection.closeStatement(stmt);
        }
    }

    /**
     * The base class always answers true. addSubDB therefore never calls createSubDBControlSchema
     * here and falls through to validateSubControlSchema.
     */
    protected boolean isSubDBControlSchemaExist(Connection conn, boolean licenseVerificationFlag) throws RepException {
        return true;
    }

    /**
     * Same probe as validateControlSchema, against rrep_txset_health in the subscriber database.
     * One SQL state and two vendor error codes are treated as "table missing"; any other error is
     * rethrown.
     */
    protected boolean validateSubControlSchema(Connection conn) throws RepException {
        java.sql.ResultSet rs = null;
        Statement stmt = null;

        try {
            String subSchemaQulifier = PublisherUtil.getSubDBSchemaQualifier(conn);
            stmt = conn.createStatement();
            String query =
                new StringBuilder().append("SELECT 1 FROM ").append(subSchemaQulifier +"rrep_txset_health")

                                   .append(" WHERE 1=2").toString();
            rs = stmt.executeQuery(query);
            return true;
        }
        catch (SQLException sqle) {
            if (sqle.getSQLState().equalsIgnoreCase("42P01") ||
                sqle.getErrorCode() == 942 ||
                sqle.getErrorCode() == 208) {
                return false;
            }
            throw new RepException(sqle);
        }
        finally {
            EDBConnection.closeResultSet(rs);
            EDBConnection.closeStatement(stmt);
        }
    }

    /**
     * Reports true without querying when no control connection handle exists. Otherwise it looks
     * for _edb_scheduler by exact name in information_schema.
     */
    public boolean isSchedulerSchemaExist() throws RepException {
        Connection conn = null;
        java.sql.ResultSet rs = null;
        Statement stmt = null;
        try
        {
            mgmtSvrDBConnHandler = ConnectionManager.getInstance().getControlDBConnection();
            if (mgmtSvrDBConnHandler == null)
                return true;
            conn = mgmtSvrDBConnHandler.getConnection();
            stmt = conn.createStatement();
            String query = "SELECT schema_name FROM information_schema.schemata WHERE schema_name='_edb_scheduler'";
            rs = stmt.executeQuery(query);
            if (rs.next())
            return true;
            else
                return false;
        }
        catch (SQLException sqle)
        {
            throw new RepException(sqle);
        }
        finally 
        {
            EDBConnection.closeResultSet(rs);
            EDBConnection.closeStatement(stmt);
            EDBConnection.closeConnection(conn);
        }
    }

    /**
     * Probes sch_sub_locks through the subscriber control qualifier; only the one SQL state means
     * the table is missing.
     */
    public boolean validateSchedulerSchema() throws RepException
    {
        Connection conn = null;
        java.sql.ResultSet rs = null;
        Statement stmt = null;
        try
        {
            mgmtSvrDBConnHandler = ConnectionManager.getInstance().getControlDBConnection();
            conn = mgmtSvrDBConnHandler.getConnection();
            stmt = conn.createStatement();
            String schemaQualifier = PublisherUtil.getSubDBSchemaQualifier(conn);
            String query = new StringBuilder().append("SELECT 1 FROM ").append(schemaQualifier)
                    .append("sch_sub_locks").append(" WHERE 1=2").toString();
            rs = stmt.executeQuery(query);
            return true;
        }
        catch(SQLException sqle)
        {
            if (sqle.getSQLState().equalsIgnoreCase("42P01"))
                return false;
            throw new RepException(sqle);
        }
        finally
        {
            EDBConnection.closeResultSet(rs);
            EDBConnection.closeStatement(stmt);
            EDBConnection.closeConnection(conn);
        }
    }

    /**
     * Always returns true; a missing handle simply leaves the field null.
     */
    public boolean reloadControlDBConnection() throws RepException {
        this.mgmtSvrDBConnHandler = ConnectionManager.getInstance().getControlDBConnection();
        return true;
    }

    /**
     * These getters read the handle fetched most recently by any method; none fetches it anew.
     */
    public String getDBMSHost() {
        return this.mgmtSvrDBConnHandler.getHost();
    }

    public String getDBMSPort() {
        return this.mgmtSvrDBConnHandler.getPort();
    }

    public String getDBName() {
        return this.mgmtSvrDBConnHandler.getDb();
    }

    public String getUser() {
        return this.mgmtSvrDBConnHandler.getUser();
    }

    public String getUrl() {
        return this.mgmtSvrDBConnHandler.getUrl(false);
    }

    /**
     * Host, port, database and user of the control database, plus the subscription count as a
     * fifth string.
     */
    public String[] getDBInfo() throws RepException {

        return new String[] {
                this.mgmtSvrDBConnHandler.getHost(),
                this.mgmtSvrDBConnHandler.getPort(),
                this.mgmtSvrDBConnHandler.getDb(),
                this.mgmtSvrDBConnHandler.getUser(),
                String.valueOf(getSubscriptionCount())
        };
    }

    /**
     * Reads the publication name from the cached Subscription; null when the subscription is
     * unknown.
     */
    private String loadSubPublicationName(String subName) throws SQLException, RepException {

        Subscription s = getSubscription(subName);
        if (s != null) {
            return s.getPubName();
        }
        return null;
    }

    /**
     * Collects everything the publisher needs to copy data into the subscriber: the control
     * database connection details, the subscriber connection URL and credentials, and MTK options
     * built from ServerConf. The publisher then runs the snapshot through takeSnapshot. Passwords
     * are encrypted with the method the publisher reports, so both sides agree on it.
     */
    public boolean takeSnapshot(String subName, SnapshotCallback callback, boolean suppressVersionInfo) throws RepException{
        try {
            // Returns false when the lookup only logged an SQL error; a missing subscription
            // throws instead.
            String[] info = getSubscriberInfo(subName);

            if (info == null) {
                return false;
            }

            String[] arrMgmtSrvrConnInfo;

            // Slot 3 is the subscriber database id, used to obtain its pooled connection handle.
            IRREPConnection subDBConn = ConnectionManager.getInstance()
                .getSubscriberConnection(Long.valueOf(info[3]));
        
            PublisherSubServer remotePublisherSubServer =
                getRemotePublisherSubServer(info[1],
                                            Integer.parseInt(info[2]));
            // Six slots: [0] control host as an IP address, [1] port, [2] database, [3] user, [4]
            // encrypted password, [5] URL options; the same layout is built in synchronize.
            arrMgmtSrvrConnInfo = new String[6];
            try {
                // A host that cannot be resolved is reported with the subscription name.
                arrMgmtSrvrConnInfo[0] =
                                Utility.getHostIPAddress(mgmtSvrDBConnHandler.getHost());
            }
            catch (UnknownHostException uhe) {
                throw new RepException("management.hostip_error", new Object[] {
                                                   subName, uhe.getMessage()});
            }
            arrMgmtSrvrConnInfo[1] = mgmtSvrDBConnHandler.getPort();
            arrMgmtSrvrConnInfo[2] = mgmtSvrDBConnHandler.getDb();
            arrMgmtSrvrConnInfo[3] = mgmtSvrDBConnHandler.getUser();
            arrMgmtSrvrConnInfo[4] =
                    DESEncrypter.getInstance(remotePublisherSubServer.getPasswordEncryptionMethod()).encrypt(mgmtSvrDBConnHandler.getPassword());
            boolean oraServiceNameFlag = false;

            if (subDBConn instanceof OraConnection) {
                oraServiceNameFlag = ((OraConnection)subDBConn).isServiceNameSelected();
            }
            ArrayList<String> mtkOptions = new ArrayList<String>();
            int pubDBMode = Integer.parseInt(info[5]);
            DATABASE_TYPE pubDBType = DATABASE_TYPE.getDatabaseType(pubDBMode);

            // Parallel-load options are sent only when the publication database is not SQLSERVER;
            // for SQLSERVER only -suppressVersionInfo can be added.
            if (pubDBType != DATABASE_TYPE.SQLSERVER) {
                // Fetch the snapshot_parallel_load_count to be passed as -loaderCount for snapshot parallelism
                int snapshotParallelLoadCount = ServerConf.getPositiveIntProperty(ServerConfProperty.SNAPSHOT_PARALLEL_LOAD_COUNT);
                mtkOptions.add("-loaderCount");
                mtkOptions.add(String.valueOf(snapshotParallelLoadCount));
                
                int snapshotParallelLoadRowLimit = ServerConf.getPositiveIntProperty(ServerConfProperty.SNAPSHOT_PARALLEL_LOAD_ROW_LIMIT);
                mtkOptions.add("-parallelLoadRowLimit");
                mtkOptions.add(String.valueOf(snapshotParallelLoadRowLimit));
                
                // Fetch snapshot_parallel_table_loader_limit setting from serverconfprop
                int snapshotParallelTableLoaderLimit = ServerConf.getPositiveIntProperty(ServerConfProperty.SNAPSHOT_PARALLEL_TABLE_LOADER_LIMIT);
                
                // The table loader limit is capped at the parallel load count.
                // Parallel table load cannot be combined with fast copy.
                
                if (snapshotParallelTableLoaderLimit > snapshotParallelLoadCount) {
                    // Example: a load count of 4 with a table loader limit of 8 sends 4.
                    snapshotParallelTableLoaderLimit = snapshotParallelLoadCount;
                }
                // Any limit other than 1 conflicts with USE_FAST_COPY set to "true" and is
                // refused. Example: limit 2 with fast copy on throws, while limit 1 never checks
                // the property.
                if (snapshotParallelTableLoaderLimit != 1) {
                    boolean fastCopy = Boolean.parseBoolean(ServerConf.getProperty(ServerConfProperty.USE_FAST_COPY));
                    if(fastCopy) {
                        throw new RepException("general.fast_copy_with_parallel_table_load_error",null);
                    }
                }
                mtkOptions.add("-tableLoaderLimit");
                mtkOptions.add(String.valueOf(snapshotParallelTableLoaderLimit));
            }

            if (suppressVersionInfo) {
    			mtkOptions.add("-suppressVersionInfo");

            }
            // The takeSnapshot call below passes slot [5] as publication db mode, [6] as
            // subscription server id, [0] as subscription id and [4] as publication id. A null
            // option array is sent when the list is empty.
            arrMgmtSrvrConnInfo[5] = mgmtSvrDBConnHandler.getUrlOptions();
                
            // Take snapshot
            remotePublisherSubServer.takeSnapshot(Integer.parseInt(info[5]),Long.parseLong(info[6]),subName,
                                                  Long.parseLong(info[0]),
                                                  subDBConn.getUrl(false),
                                                  subDBConn.getUser(),
                                                  DESEncrypter.getInstance(remotePublisherSubServer.getPasswordEncryptionMethod()).
                                                  encrypt(subDBConn.getPassword()),
                                                  callback,
                                                  Long.valueOf(info[4]),
                                                  this.getSubDBMSType(),
                                                  oraServiceNameFlag,
                                                  arrMgmtSrvrConnInfo,
                                                  mtkOptions.isEmpty() ? null : mtkOptions.toArray(new String[mtkOptions.size()]),
                                                  REPLICATION_GROUP.SMR,
                                                  null);
            // The remote call returns nothing here; success means it did not throw.
            return true;
        }
        catch (RepException re) {
            throw re;
        }
        catch (Exception e) {
            // Any other exception, including NumberFormatException from the slot parsing or RMI
            // failures, is wrapped with the subscription name.
            throw new RepException("subscription.snapshot_error", new Object[] { subName, e.getMessage() });
        }
    }

    /**
     * The subscriber database type each subclass reports to the publisher in takeSnapshot and
     * synchronize.
     */
    protected abstract DATABASE_TYPE getSubDBMSType();

    /**
     * Same preparation as takeSnapshot without MTK options. The publisher's synchronize takes
     * arrays, so this subscription is sent as one-element arrays, with slot 7 as the subscriber
     * database host. The returned statuses come straight from the publisher; null means the lookup
     * only logged an SQL error.
     */
    public REPLICATION_STATUS[] synchronize(String subName) throws RepException {
        try {
			String[] info = getSubscriberInfo(subName);

            if (info == null) {
                return null;
            }
			
            String[] arrMgmtSrvrConnInfo = new String[6];
            IRREPConnection subDBConn = ConnectionManager.getInstance()
                .getSubscriberConnection(Long.valueOf(info[3]));
            try {
                arrMgmtSrvrConnInfo[0] =
                    Utility.getHostIPAddress(mgmtSvrDBConnHandler.getHost());
            }
            catch (UnknownHostException uhe) {
                throw new RepException("management.hostip_error",
                                       new Object[] { subName,
                                                      uhe.getMessage() });
            }

            arrMgmtSrvrConnInfo[1] = mgmtSvrDBConnHandler.getPort();
            arrMgmtSrvrConnInfo[2] = mgmtSvrDBConnHandler.getDb();
            arrMgmtSrvrConnInfo[3] = mgmtSvrDBConnHandler.getUser();
            PublisherSubServer remotePublisherSubServer =
                getRemotePublisherSubServer(info[1],
                                            Integer.parseInt(info[2]));
            // One encrypter instance serves both the control and the subscriber passwords.
            DESEncrypter desEncrypter = DESEncrypter.getInstance(remotePublisherSubServer.getPasswordEncryptionMethod());
            arrMgmtSrvrConnInfo[4] =
                    desEncrypter.encrypt(mgmtSvrDBConnHandler.getPassword());
            arrMgmtSrvrConnInfo[5] =
                mgmtSvrDBConnHandler.getUrlOptions();
            boolean oraServiceNameFlag = false;
            if (subDBConn instanceof OraConnection) {
                oraServiceNameFlag = ((OraConnection)subDBConn).isServiceNameSelected();
            }
            return remotePublisherSubServer.synchronize(
                                      Integer.parseInt(info[5]),
                                      new Long[]{Long.parseLong(info[6])},
                                      new String[]{subName},
                                      new Long[]{Long.parseLong(info[0])},
                                      Long.valueOf(info[4]),
                                      new String[]{info[7]},
                                      new String[]{subDBConn.getPort()},
                                      new String[]{subDBConn.getDb()},
                                      new String[]{subDBConn.getUser()},
                                      new String[]{
                                          desEncrypter.encrypt(subDBConn.getPassword())} , 
                                      getSubDBMSType(), 
                                      oraServiceNameFlag, 
                                      arrMgmtSrvrConnInfo, 
                                      REPLICATION_GROUP.SMR);
        }
        catch (RemoteException re) {
            throw new RepException("subscription.synchronize_error",
                                   new Object[] { subName, re.getMessage() });
        }
    }
    
    /**
     * Runs one statement on a fresh connection from the current handle and discards any result. No
     * commit is issued, so persistence depends on the connection's autocommit mode.
     */
    protected void executeQuery(String query) throws SQLException {
        Connection conn = null;
        Statement stmt = null;
        try {
            conn = mgmtSvrDBConnHandler.getConnection();
            stmt = conn.createStatement();
            stmt.execute(query);
        }
        finally {
            EDBConnection.closeStatement(stmt);
            EDBConnection.closeConnection(conn);
        }
    }

    public RREPConnection getControlDBConnection() {
        return this.mgmtSvrDBConnHandler;
    }

    /**
     * Allowed only for subscriptions whose stored replication type is "T". An unknown subscription
     * skips that check and is then reported as not found.
     */
    public boolean hasInitialSnapshot(String subName) throws RepException,
                                                             RemoteException {
        Subscription s = null;
        try {
            s = getSubscription(subName);
            if (s != null && !s.getPubRepType().equals("T")) {
                throw new RepException("subscription.not_transactional_rep_type_error",
                                       null);
            }
        }
        catch (SQLException ex) {
            throw new RepException("general.error", new Object[] {Messages.getMessage("subscriber.lookup_failed", new Object[] { ex.getMessage() })});
        }

        if (s != null) {
            return (getRemotePublisherSubServer(s.getPubServerIP(),
                                                s.getPubServerPort()).hasInitialSnapshot(s.getPubDbMode(), 
                                                                                         s.getSubServerID(),
                                                                                         s.getSubId(),
                                                                                         REPLICATION_GROUP.SMR));
        }else {
            throw new RepException("general.error", new Object[] {Messages.getMessage("subscriber.subscription_not_found", new Object[] { subName })});
        }
    }

    /**
     * Counts rows in xdb_subscriptions; 0 when no row comes back or for the SQL state tested
     * below.
     */
    public int getSubscriptionCount() throws RepException {
        StringBuilder query = new StringBuilder();
        Connection dbConn = null;
        java.sql.Statement st = null;
        java.sql.ResultSet rs = null;

        try {
            String subCtrlSchema = ConnectionManager.getInstance().getCtrlDBType().getSubDBCtrlSchemaQualifier();
            query.append("SELECT COUNT(sub_id) FROM ").append(subCtrlSchema)
                    .append("xdb_subscriptions");
            dbConn = mgmtSvrDBConnHandler.getConnection();
            st = dbConn.createStatement();
            rs = st.executeQuery(query.toString());
            return ((rs.next()) ? (rs.getInt(1)) : 0);
        }
        catch (java.sql.SQLException sqle) {
            if (sqle.getSQLState().equals("00201")) {
                return 0;
            }
            throw new RepException("subscription.count_error", new Object[] { sqle.getMessage() });
        }
        finally {
            EDBConnection.closeResultSet(rs);
            EDBConnection.closeStatement(st);
            EDBConnection.closeConnection(dbConn);
        }
    }

    /**
     * Uses the cache by default.
     */
    public static Subscription getSubscription(String subName) throws SQLException,RepException {
        return getSubscription(subName, true);
    }

    /**
     * The cache is consulted first and filled only when useCache is true; with false the row is
     * always read fresh and the cache is left alone. Null results are never cached. The inner join
     * means a subscription whose xdb_sub_database row is missing reads as null.
     */
    public static Subscription getSubscription(String subName, boolean useCache) throws SQLException,RepException {
        if (useCache && mapSubscriptions.containsKey(subName)) {
            return mapSubscriptions.get(subName);
        }

        Connection connection = null;
        java.sql.PreparedStatement stmt = null;
        java.sql.ResultSet rs = null;

        try {
            RREPConnection ctrlConnHandler = ConnectionManager.getInstance().getControlDBConnection();
            // Without a control connection handle there is nothing to query, so this fails before
            // any SQL.
            if (ctrlConnHandler == null)
                throw new RepException("ctrl_db_not_found_error", new String[] {
                        "Reason: Controller database connectivity information is not defined." });
            connection = ctrlConnHandler.getConnection();

            // Load information about given subscription
            String subCtrlSchema = ConnectionManager.getInstance().getCtrlDBType().getSubDBCtrlSchemaQualifier();
            String query =
                new StringBuilder().append("SELECT   s.sub_id, s.sub_name, s.pub_id, s.pub_server_ip, s.pub_server_port, s.pub_rep_type, s.pub_db_type, s.sub_db_id, d.db_type, s.sub_server_id, d.db_host, d.db_port, d.db_name FROM ")
                                   .append(subCtrlSchema)
                                   .append("xdb_subscriptions").append(" s,")
                                   .append(subCtrlSchema)
                                   .append("xdb_sub_database").append(" d  WHERE s.")
                                   .append("sub_name").append("=? AND  s.")
                                   .append("sub_db_id").append(" =  d.")
                                   .append("sub_db_id").toString();

            stmt = connection.prepareStatement(query);
            stmt.setString(1, subName);
            rs = stmt.executeQuery();
            // No row returns null and leaves the cache unchanged.
            if (!rs.next()) {
                return null;
            }
            Subscription sub = new Subscription();
            sub.setSubId(rs.getLong("sub_id"));
            sub.setSubName(rs.getString("sub_name"));
            sub.setPubId(rs.getLong("pub_id"));
            sub.setPubServerIP(rs.getString("pub_server_ip"));
            sub.setPubServerPort(rs.getInt("pub_server_port"));
            sub.setPubRepType(rs.getString("pub_rep_type"));
            sub.setPubDbMode(rs.getInt("pub_db_type"));
            sub.setSubDBId(rs.getLong("sub_db_id"));
            // The subscriber database mode comes from the joined xdb_sub_database row, not from
            // xdb_subscriptions.
            sub.setSubDbMode(rs.getInt("db_type"));
            sub.setSubServerID(rs.getLong("sub_server_id"));
            sub.setSubDBHost(rs.getString("db_host"));
            sub.setSubDBPort(rs.getInt("db_port"));
            sub.setSubDBName(rs.getString("db_name"));

            if (useCache) {
                mapSubscriptions.put(subName, sub);
            }
            return sub;
        }
        catch (SQLException sql) {
            // Every SQL error is logged here; this one state becomes "does not exist" and the rest
            // are rethrown.
            logger.log(Level.SEVERE, sql.getMessage(), sql);
            if (sql.getSQLState().equals("00201")) {
                throw new RepException("subscription.subscription_does_not_exist", null);
            }
            throw sql;
        }
        finally {
            EDBConnection.closeResultSet(rs);
            EDBConnection.closeStatement(stmt);
            EDBConnection.closeConnection(connection);
        }
    }

    /**
     * Rewrites host, port, user, password and database name of one subscriber database, leaving
     * url_options and db_type alone. releaseSubDBConnection then drops the pooled connection and
     * the cache entry, so the next getSubDBConnInfo reloads the row.
     */
    public static void updateSubDBConnInfo(Long subDbId,
            String host,
            Integer port,
            String db,
            String user,
            String password) throws RepException {
        java.sql.PreparedStatement ps = null;
        Connection conn = null;

        try {
            StringBuilder query = new StringBuilder();

            String subCtrlSchema = ConnectionManager.getInstance().getCtrlDBType().getSubDBCtrlSchemaQualifier();
            query.append("UPDATE ").append(subCtrlSchema)
                 .append("xdb_sub_database")
                 .append(" SET ")
                 .append("db_host = ?, db_port = ?, db_user = ?, db_password = ?, " +
                         "db_name = ?" +
                         " WHERE sub_db_id = ?");

            conn = ConnectionManager.getInstance().getControlDBConnection().getConnection();
            ps = conn.prepareStatement(query.toString());
            ps.setString(1, host);
            ps.setInt(2, port);
            ps.setString(3, user);
            ps.setString(4, password);
            ps.setString(5, db);
            ps.setLong(6, subDbId);

            // execute the preparedstatement
            ps.executeUpdate();
            // Runs only after the update succeeded, so a failed update keeps the old pooled
            // connection and cache entry.
            releaseSubDBConnection(subDbId);
        }
        catch (SQLException sqle) {
            logger.log(Level.SEVERE,sqle.getMessage(), sqle);
            throw new RepException("general.error", new Object[] {sqle.getMessage()});
        }
        finally {
            EDBConnection.closeStatement(ps);
            EDBConnection.closeConnection(conn);
        }
    }

    /**
     * Deletes only the control row; neither the pooled connection nor mapSubDBConnInfo is touched
     * here.
     */
    public static void deleteSubDBConnInfo(Integer subDBId) throws RepException {
        java.sql.PreparedStatement ps = null;
        Connection conn = null;

        try {
            StringBuilder query = new StringBuilder();

            String subCtrlSchema = ConnectionManager.getInstance().getCtrlDBType().getSubDBCtrlSchemaQualifier();
            query.append("DELETE FROM ").append(subCtrlSchema)
                 .append("xdb_sub_database").append(" WHERE sub_db_id = ?");

            conn = ConnectionManager.getInstance().getControlDBConnection().getConnection();
            ps = conn.prepareStatement(query.toString());
            ps.setInt(1, subDBId);
            ps.executeUpdate();
        }
        catch(SQLException sqle)
        {
            logger.log(Level.SEVERE,sqle.getMessage(), sqle);
            throw new RepException("general.error", new Object[] {sqle.getMessage()});
        }
        finally {
            EDBConnection.closeStatement(ps);
            EDBConnection.closeConnection(conn);
        }
    }

    /**
     * Reads one subscriber database row, including url_options, into a new DBConnInfo. The table
     * name goes through UpgradeController.convertXDBtoEREP. A missing row throws, the SQL state
     * below gives null, and every other failure becomes a general error.
     */
    public static DBConnInfo loadSubDBConnInfo(long subDBId) throws RepException {
        java.sql.Statement st = null;
        java.sql.ResultSet rs = null;
        Connection conn = null;
        StringBuilder query = new StringBuilder();

        try {
            conn = ConnectionManager.getInstance().getControlDBConnection().getConnection();
            String subCtrlSchema = ConnectionManager.getInstance().getCtrlDBType().getSubDBCtrlSchemaQualifier();
            query.append("SELECT ").append("db_host").append(",").append("db_port")
                 .append(",").append("db_name").append(",").append("db_user")
                 .append(",").append("db_password").append(",").append("db_type")
                 .append(",").append("url_options").append(" FROM ")
                 .append(subCtrlSchema).append(UpgradeController.convertXDBtoEREP("xdb_sub_database")).append(" WHERE ")
                 .append("sub_db_id=").append(subDBId);

            st = conn.createStatement();
            rs = st.executeQuery(query.toString());
            if (!rs.next()) {
                // Thrown inside the try, so the catch-all below catches it and rethrows it as a
                // general error carrying its message.
                throw new RepException("subscriber.db_conn_info_not_found",
                                       null);
            }
            DBConnInfo subDBConnInfo = new DBConnInfo(subDBId);
            subDBConnInfo.setHost(rs.getString(1));
            subDBConnInfo.setPort(rs.getInt(2));
            // check for service name for oracle
            String dbName = rs.getString(3);

            boolean oraServiceNameFlag = false;

            // A service-name placeholder in db_name is stripped and recorded as the Oracle
            // service-name flag, whatever the database type.
            if (OraConnection.hasServiceNamePlaceHolder(dbName)) {
                dbName = OraConnection.removeServiceNamePlaceHolder(dbName);
                oraServiceNameFlag = true;
            }else {
                oraServiceNameFlag = false;
            }
            subDBConnInfo.setDatabase(dbName);
            subDBConnInfo.setUser(rs.getString(4));
            subDBConnInfo.setPassword(rs.getString(5));
            subDBConnInfo.setDbType(rs.getInt(6));
            subDBConnInfo.setOraServiceName(oraServiceNameFlag);
            subDBConnInfo.setUrlOptions(rs.getString("url_options"));

            return subDBConnInfo;
        }
        catch(SQLException sqle) {
            // This state returns null; getSubDBConnInfo(long) treats null as not found.
            if (sqle.getSQLState().equals("00201")) {
                return null;
            }
            throw new RepException("general.error", new Object[] {sqle.getMessage()});
        }
        catch(Exception e) {
            throw new RepException("general.error", new Object[] {e.getMessage()});
        }
        finally {
            EDBConnection.closeResultSet(rs);
            EDBConnection.closeStatement(st);
            EDBConnection.closeConnection(conn);
        }
    }

    /**
     * Synchronized so concurrent loads cannot interleave clearing and refilling the shared map.
     * The map is rebuilt from all rows of xdb_sub_database, without url_options. Without a control
     * connection it only ensures an empty map exists. If the control schema is missing, an
     * existing map keeps its old entries. An empty result releases the control connection through
     * ConnectionManager.
     */
    public static synchronized void loadSubDBConnInfo() throws RepException {
        java.sql.Statement st = null;
        java.sql.ResultSet rs = null;
        Connection conn = null;
        StringBuilder query = new StringBuilder();

        try {
            String mgmtSchema = ConnectionManager.getInstance().getCtrlDBType().getSubDBCtrlSchemaQualifier();
            query.append("SELECT ").append("sub_db_id").append(",").append("db_host")
                 .append(",").append("db_port").append(",").append("db_name")
                 .append(",").append("db_user").append(",").append("db_password")
                 .append(",").append("db_type").append(" FROM ").append(mgmtSchema)
                 .append("xdb_sub_database");

            RREPConnection rrepConn = ConnectionManager.getInstance().getControlDBConnection();

            // Without a controller database connection, only create the cache map
            if (rrepConn == null) {
                // Only creates the map and returns, so callers never see it null on this path.
                if (mapSubDBConnInfo == null) {
                    mapSubDBConnInfo = new ConcurrentHashMap<Long, DBConnInfo>();
                }
                return;
            }

            conn = rrepConn.getConnection();

            if (isControlSchemaExist(conn)) {
                st = conn.createStatement();
                rs = st.executeQuery(query.toString());

                // An existing map is cleared and refilled rather than replaced, so references
                // other code holds keep seeing current data.
                if (mapSubDBConnInfo == null) {
                    mapSubDBConnInfo = new ConcurrentHashMap<Long, DBConnInfo>();
                }
                else {
                    mapSubDBConnInfo.clear();
                }

                // Each row becomes one entry keyed by sub_db_id; a repeated id would keep only the
                // last row.
                while (rs.next()) {
                    DBConnInfo subDBConnInfo = new DBConnInfo(rs.getLong(1));
                    subDBConnInfo.setHost(rs.getString(2));
                    subDBConnInfo.setPort(rs.getInt(3));
                    String dbName = rs.getString(4);
                    boolean oraServiceNameFlag;
                    if (OraConnection.hasServiceNamePlaceHolder(dbName)) {
                        dbName = OraConnection.removeServiceNamePlaceHolder(dbName);
                        oraServiceNameFlag = true;
                    } else {
                        oraServiceNameFlag = false;
                    }
                    subDBConnInfo.setDatabase(dbName);
                    subDBConnInfo.setUser(rs.getString(5));
                    subDBConnInfo.setPassword(rs.getString(6));
                    subDBConnInfo.setDbType(rs.getInt(7));
                    subDBConnInfo.setOraServiceName(oraServiceNameFlag);
                    mapSubDBConnInfo.put(subDBConnInfo.getDBId(), subDBConnInfo);
                }
            }

            // Covers a missing control schema on first load, so the map exists afterwards.
            if (mapSubDBConnInfo == null) {
                mapSubDBConnInfo = new ConcurrentHashMap<Long, DBConnInfo>();
            }

            // No subscriber databases leads ConnectionManager to release the control connection;
            // conn is closed here and again in finally.
            if (mapSubDBConnInfo.isEmpty()){
                RREPConnection.closeConnection(conn);
                ConnectionManager.getInstance().releaseControlDBConnection();
            }
        }
        catch(SQLException sqle) {
            // This state is swallowed, leaving the map as it was, possibly still null.
            if (!sqle.getSQLState().equals("00201"))
                throw new RepException("general.error", new Object[] {sqle.getMessage()});
        }
        finally {
            EDBConnection.closeResultSet(rs);
            EDBConnection.closeStatement(st);
            EDBConnection.closeConnection(conn);
        }
    }

    /**
     * Adds new subscriber database entry into the management.
     * 
     * @param host
     *            database host name or IP address
     * @param port
     *            database port number
     * @param db
     *            database name
     * @param user
     *            user name to connect with database
     * @param password
     *            password to connect with database
     * @param dbMode
     *            database mode
     * @param oraServiceNameFlag
     *            whether the database name is an Oracle service name
     * @param urlOptions
     *            connection URL options
     * 
     * @return new registration database id
     * 
     * @exception RepException
     */
    public long addSubDB(String host,
                           int port,
                           String db,
                           String user,
                           String password,
                           int dbMode,
                           boolean oraServiceNameFlag,
                           String urlOptions) throws RepException {
        // Registers a subscriber database: it connects with the decrypted password, makes sure the
        // subscriber-side control table exists, and then saveSubDBConnInfo stores the row and
        // returns the id drawn from rrep_common_seq. The password is stored in the form it was
        // passed in.
        Connection conn = null;
        Connection subDBConn = null;

        try {
            RREPConnection rrepConn = ConnectionManager.getInstance().getControlDBConnection();
            if (rrepConn == null) {
                throw new RepException("general.error", new Object[] {"Controller database is not initialized yet."});
            }
            // Adopts the control handle when the constructor could not obtain one.
            if (this.mgmtSvrDBConnHandler == null) {
                this.mgmtSvrDBConnHandler = rrepConn;
            }
            conn = rrepConn.getConnection();

            IRREPConnection rrepCon =
                ConnectionManager.getInstance().getSubscriberConnection(host, Integer.toString(port),
                                                                        db, user,
                                                                        DESDecrypter.getInstance(Utility.getPasswordEncryptionMethod()).decrypt(password),                                                                       
                                                                        DATABASE_TYPE.getDatabaseType(dbMode),
                                                                        oraServiceNameFlag,
                                                                        urlOptions);

            // The connection is validated before any DDL or control row is written.
            rrepCon.validateConnection(false,0);
            
            // A non-pooled connection runs the DDL and is closed in finally.
            subDBConn = rrepCon.getNonPooledConnection();
            
            // With the base isSubDBControlSchemaExist always true, only the second branch can run
            // here: the health table is created when the probe reports it missing.
            if (!isSubDBControlSchemaExist(subDBConn, false)) {
                createSubDBControlSchema(subDBConn);
                createSubDBControlSchemaTable(subDBConn);
            }
            else if (!validateSubControlSchema(subDBConn)){
                // okay associated schema exists, but the table does not, so add it.
                createSubDBControlSchemaTable(subDBConn);
            }
            
            // For Oracle supplied database name is actually an Oracle service name.
            if (this instanceof OraSubscriberDAO && oraServiceNameFlag)
                db = OraConnection.prependServiceNamePlaceHolder(db);
            // The control connection runs the insert; saveSubDBConnInfo also adds the entry to
            // mapSubDBConnInfo.
            return saveSubDBConnInfo(conn, host, port, db, user, password, dbMode, urlOptions);
        }
        catch (SQLException sqle) {
            logger.log(Level.SEVERE, sqle.getMessage(), sqle);
            throw new RepException("general.error", new Object[] {sqle.getMessage()});
        }
        catch (RepException re) {
            logger.severe(re.getMessage());
            throw new RepException("general.error", new Object[] {re.getMessage()});
        }
        finally {
            RREPConnection.closeConnection(conn);
            RREPConnection.closeConnection(subDBConn);            
        }
    }

    /**
     * Replaces the connection details of one subscriber database after proving the new details can
     * open a connection. It returns false when the control schema is missing. db_type is not
     * changed. After the update, the pooled connection is released and the whole mapSubDBConnInfo
     * cache is rebuilt.
     */
    public boolean updateSubDB(Long subDBId,
                                  String host,
                                  int port,
                                  String db,
                                  String user,
                                  String password,
                                  int dbMode,
                                  boolean oraServiceNameFlag,
                                  String urlOptions) throws RepException {
        Connection conn = null;
        java.sql.PreparedStatement ps = null;

        Connection subDBConn = null;

        try {
            conn = ConnectionManager.getInstance().getControlDBConnection().getConnection();

            // Check that the new connection information is usable
            try {
                IRREPConnection rrepCon =
                    ConnectionManager.getInstance().getSubscriberConnection(host,
                                                                            Integer.toString(port),
                                                                            db,
                                                                            user,
                                                                            DESDecrypter.getInstance(Utility.getPasswordEncryptionMethod()).decrypt(password),                                                                       
                                                                            DATABASE_TYPE.getDatabaseType(dbMode),
                                                                            oraServiceNameFlag,
                                                                            urlOptions);

                subDBConn =  rrepCon.getNonPooledConnection();
            }
            finally {
                // Closed as soon as it opens; only the successful open matters.
                RREPConnection.closeConnection(subDBConn);
            }
        
            if (!isControlSchemaExist(conn))
            {
                return false;
            }
            StringBuilder query = new StringBuilder();
            // The Oracle subclass stores service names with the placeholder prefix, which the
            // loaders strip again and turn into the service-name flag.
            if (this instanceof OraSubscriberDAO && oraServiceNameFlag)
                db = OraConnection.prependServiceNamePlaceHolder(db);
            String subCtrlSchema = ConnectionManager.getInstance().getCtrlDBType().getSubDBCtrlSchemaQualifier();
            query.append(" UPDATE ").append(subCtrlSchema)
                 .append("xdb_sub_database")
                 .append(" SET ")
                 .append("db_host")
                 .append("=?,")
                 .append("db_port")
                 .append("=?,")
                 .append("db_name")
                 .append("=?,")
                 .append("db_user")
                 .append("=?,")
                 .append("db_password")
                 .append("=?,")
                 .append("url_options")
                 .append("=?").append(" WHERE ")
                 .append("sub_db_id")
                 .append("=?");
            ps = conn.prepareStatement(query.toString());
            ps.setString(1, host);
            ps.setInt(2, port);
            ps.setString(3, db);
            ps.setString(4, user);
            ps.setString(5, password);
            ps.setString(6, urlOptions);
            ps.setLong(7, subDBId);
            ps.executeUpdate();
            // Releases the pooled connection built from the old details.
            releaseSubDBConnection(subDBId);
            // Setting the field to null before reloading makes loadSubDBConnInfo allocate a fresh
            // map instead of clearing the old one.
            mapSubDBConnInfo = null;
            loadSubDBConnInfo();

            return true;

        }
        catch (SQLException sqle) {
            throw new RepException("general.error", new Object[] {sqle.getMessage()});
        }
        finally {
            RREPConnection.closeStatement(ps);
            RREPConnection.closeConnection(conn);
        }
    }

    /**
     * Unsubscribes every subscription of the database with firstAttempt false, so an unreachable
     * publisher is logged and the local rows are still removed.
     */
    private void removaAllSubscriptionForDatabaseWith(Long subDbId)
    		throws RepException
    {
    	ArrayList<String> subsList = getSubscriptionList(subDbId);

    	for (String sub : subsList)
    	{
    		this.unsubscribe(sub, false);
    	}
    }


    /**
     * Removes a subscriber database registration. With a valid license it refuses while any
     * subscription still uses the database; without one it first unsubscribes them all. It then
     * drops the subscriber control schema, releases the pooled connection and cache entry, and
     * deletes the control row. It returns false when the control schema is missing.
     */
    public boolean removeSubDB(Long subDBId, boolean hasValidLicense) throws RepException{
        Connection ctrlDBConn = null;
        java.sql.PreparedStatement ps = null;
        Connection subDBConn = null;
    
        try {
            ctrlDBConn = ConnectionManager.getInstance().getControlDBConnection().getConnection();
    
            if (!isControlSchemaExist(ctrlDBConn)) {
                return false;                
            }

        	if(hasValidLicense)
        	{
        		// check for any subscription dependencies against this database
        		if(hasSubDBSubDependency(subDBId)) {
        			// If yes throw an exception.
        			throw new RepException("subscriber.db_conn_pub_dependency", null);
        		}
        	}
        	else
        	{
        		removaAllSubscriptionForDatabaseWith(subDBId);
        	}
            // Fetched before releaseSubDBConnection, so the schema drop runs on the pooled
            // connection of the database being removed.
            subDBConn = ConnectionManager.getInstance().getSubscriberConnection(subDBId).getConnection();
            
            dropSubDBControlSchema(subDBConn);
    
            releaseSubDBConnection(subDBId);

            String subCtrlSchema = ConnectionManager.getInstance().getCtrlDBType().getSubDBCtrlSchemaQualifier();
            StringBuilder query = new StringBuilder();
            // The id is appended into the SQL text rather than bound as a parameter.
            query.append(" DELETE FROM ").append(subCtrlSchema)
                 .append("xdb_sub_database")
                 .append(" WHERE ").append("sub_db_id")
                 .append("=").append(subDBId);
            ps = ctrlDBConn.prepareStatement(query.toString());
            ps.executeUpdate();
    
            ps.close();
            return true;
        } 
        catch (java.sql.SQLException sqle) {
            logger.log(Level.SEVERE, sqle.getMessage(), sqle);
            throw new RepException("subscription.db_source_remove_failed", new Object[] {sqle.getMessage()});
        } 
        finally {
            RREPConnection.closeStatement(ps);
            RREPConnection.closeConnection(subDBConn);
            RREPConnection.closeConnection(ctrlDBConn);
        }
    }
    
	/**
	 * Inserts the subscriber database row on the caller's connection, using an id drawn from
	 * rrep_common_seq on that connection. The new DBConnInfo then goes into mapSubDBConnInfo, with
	 * the service-name flag set to false. No commit is issued here.
	 */
	public static long saveSubDBConnInfo(Connection conn, String host,
			int port, String db, String user, String password, int dbMode,
			String urlOptions) throws RepException {
		java.sql.PreparedStatement ps = null;

		try {
			String subMgmtSchema = PublisherUtil
					.getSubDBSchemaQualifier(conn);

			StringBuffer query = new StringBuffer();
			query.append("INSERT INTO ").append(subMgmtSchema)
					.append("xdb_sub_database").append("(")
					.append("sub_db_id").append(",")
					.append("db_host").append(",")
					.append("db_port").append(",")
					.append("db_user").append(",")
					.append("db_password").append(",")
					.append("db_name").append(",")
					.append("db_type").append(",")
					.append("url_options")
					.append(") VALUES (?,?,?,?,?,?,?,?)");

			ps = conn.prepareStatement(query.toString());
			long subDBId = getNextSequenceID(conn, "rrep_common_seq");
			ps.setLong(1, subDBId);
			ps.setString(2, host);
			ps.setInt(3, port);
			ps.setString(4, user);
			ps.setString(5, password);
			ps.setString(6, db);
			ps.setInt(7, dbMode);
			ps.setString(8, urlOptions);
			ps.executeUpdate();
            
			// The cached entry keeps db exactly as stored, including any service-name placeholder
			// the caller prepended.
			DBConnInfo dbConnInfo = new DBConnInfo(subDBId, host, port, db,
					user, password, false, dbMode, 1, RepConstants.REPLICATION_GROUP.SMR.getChar(), urlOptions, null, 0L);

			// An unloaded cache is loaded first, so it does not hold the new database alone.
			if (mapSubDBConnInfo == null) {
				loadSubDBConnInfo();
			}

			// put replaces any entry for this id that the reload above may already have read from
			// the table.
			mapSubDBConnInfo.put(subDBId, dbConnInfo);

			return subDBId;
		} catch (SQLException sqle) {
			throw new RepException("general.error",
					new Object[] { sqle.getMessage() });
		} finally {
			EDBConnection.closeStatement(ps);
		}
	}



    // Returns DBConnInfo object corresponding to passed subscriber database id
    public static DBConnInfo getSubDBConnInfo(long subDBId) throws RepException {
        // Cache first. On a miss, the single row is read and added to the cache. Example: the
        // first call after startup loads every row, and a later call for an id added elsewhere
        // reads just that row.
        if (mapSubDBConnInfo == null) {
            loadSubDBConnInfo();
        }
        if (mapSubDBConnInfo.containsKey(subDBId)){
            return mapSubDBConnInfo.get(subDBId);    
        }

        // A missing row makes the loader throw, so the log and throw below are reached only when
        // it returned null for its SQL state.
        DBConnInfo dbConnInfo = loadSubDBConnInfo(subDBId);
        if (dbConnInfo != null) {
            mapSubDBConnInfo.put(subDBId, dbConnInfo);
            return dbConnInfo;
        }

          logger.severe("The connection information does not exist for the Subscription database id: " + subDBId);
        throw new RepException("subscriber.db_conn_info_not_found", new Object[] {subDBId});

    }

    /**
     * Returns the cached entries as a new list whose order follows the map's iteration order, so
     * it is not sorted by id.
     */
    public static List getSubDBConnInfo() throws RepException {

        List<DBConnInfo> listSubDBConnInfo = new ArrayList<DBConnInfo>();

        if (mapSubDBConnInfo == null) {
            loadSubDBConnInfo();
        }

        for (Iterator<Map.Entry<Long, DBConnInfo>> iterEntrySet = mapSubDBConnInfo.entrySet().iterator(); iterEntrySet.hasNext(); ){
            Map.Entry<Long, DBConnInfo> mapEntry = iterEntrySet.next();
            DBConnInfo dbConnInfo = mapEntry.getValue();
            listSubDBConnInfo.add(dbConnInfo);
        }

        return listSubDBConnInfo;
    }

    /**
     * Builds either an id-only column or six columns per database (id, host, port, database, user,
     * service-name flag as "true" or "false"). The row order follows getSubDBConnInfo(). Any
     * exception is wrapped as a general error.
     */
    public String[][] getSubscriptionDBMSSources(boolean allAttributes) throws RepException {
        try{
            List dbmsSourceList = getSubDBConnInfo();
            int sourcesCount = dbmsSourceList.size();
            String[][] rows = null;

            if (!allAttributes) {
                rows = new String[sourcesCount][1];
                if (rows != null) {
                    for (int i = 0; i < sourcesCount; i++) {
                        rows[i][0] =
                                String.valueOf(((DBConnInfo)dbmsSourceList.get(i)).getDBId());
                    }
                }
            }
            else {
                rows = new String[sourcesCount][6];
                if (rows != null) {
                    DBConnInfo connInfo = null;
                    for (int i = 0; i < sourcesCount; i++) {
                        connInfo = ((DBConnInfo)dbmsSourceList.get(i));
                        rows[i][0] = String.valueOf(connInfo.getDBId());
                        // Subscription db connectivity information begins here
                        rows[i][1] = connInfo.getHost();
                        rows[i][2] = String.valueOf(connInfo.getPort());
                        rows[i][3] = connInfo.getDatabase();
                        rows[i][4] = connInfo.getUser();
                        rows[i][5] = connInfo.isOraServiceName() ? "true" : "false";
                    }
                }
            }
            return rows;
        } catch (Exception sqle) {
            throw new RepException("general.error", new Object[] {sqle.getMessage()});
        }
    }

    /**
     * True when any subscription row names this database. The assert fires only when assertions
     * are enabled; the SQL state below counts as no dependency.
     */
    public static boolean hasSubDBSubDependency(Long subDBId) throws RepException{
        java.sql.Statement st = null;
        java.sql.ResultSet rs = null;
        Connection conn = null;
        assert subDBId != null:"Invalid parameter passed to hasSubDBSubDependency()";

        StringBuilder query = new StringBuilder();

        try {
            conn = ConnectionManager.getInstance().getControlDBConnection().getConnection();
            String subSchema = ConnectionManager.getInstance().getCtrlDBType().getSubDBCtrlSchemaQualifier();
            query.append("SELECT COUNT(*) FROM ").append(subSchema)
                 .append("xdb_subscriptions")
                 .append(" WHERE sub_db_id=").append(subDBId);

            st = conn.createStatement();
            rs = st.executeQuery(query.toString());
            if (!rs.next())
                return false;
            // COUNT(*) always returns one row, so the earlier no-row check is defensive.
            return (rs.getInt(1) >  0);                
        }
        catch (SQLException sqle) {
            if (sqle.getSQLState().equals("00201") ) {
                return false;
            }
            throw new RepException("general.error", new Object[] {sqle.getMessage()});
        }
        catch (Exception e) {
            throw new RepException("general.error", new Object[] { e.getMessage() });
        }
        finally {
            EDBConnection.closeResultSet(rs);
            EDBConnection.closeStatement(st);
            EDBConnection.closeConnection(conn);
        }
    }


    /**
     * Builds the tree shown to clients: one node per subscriber database, each holding its
     * subscription nodes, each of which may hold its publication node fetched over RMI. A
     * RepException or SQL error returns an empty array, discarding nodes already built; the SQL
     * state below is not logged.
     */
    public SubscriptionDatabaseNode[] getSubscriptionDatabaseNodes() {
        Connection mgmtServerDbConn = null;
        java.sql.ResultSet rs = null;
        java.sql.PreparedStatement ps = null;
        SubscriptionDatabaseNode subDBNode = null;
        ArrayList<SubscriptionDatabaseNode> listSubDBNode = new ArrayList<SubscriptionDatabaseNode>();
        try {
            RREPConnection rrepConn = ConnectionManager.getInstance().getControlDBConnection();
            // Without a control handle there is nothing to list, so an empty array is returned.
            if (rrepConn == null) {
                return new SubscriptionDatabaseNode[0];
            }
            mgmtServerDbConn = rrepConn.getConnection();
            String mgmtSchema = ConnectionManager.getInstance().getCtrlDBType().getSubDBCtrlSchemaQualifier();

            ps =
mgmtServerDbConn.prepareStatement(QUERY_SUBSCRIPTIONS_DB_INFO.replaceAll("@CONTROL_SCHEMA",
                                                                                                        mgmtSchema));
            rs = ps.executeQuery();
            String dbName = null;
            boolean oraServiceNameFlag = false;
            while (rs.next()) {
                int dbMode = rs.getInt("db_type");
                dbName = rs.getString("db_name");
                // Here the placeholder is stripped only for ORACLE rows, unlike loadSubDBConnInfo,
                // which strips it for any type.
                if ((dbMode == DATABASE_TYPE.ORACLE.getInt()) &&
                    OraConnection.hasServiceNamePlaceHolder(dbName)) {
                    dbName =
                            OraConnection.removeServiceNamePlaceHolder(dbName);
                    oraServiceNameFlag = true;
                }else {
                    oraServiceNameFlag = false;
                }
                // The port is read as a string for the node.
                subDBNode = new SubscriptionDatabaseNode(dbMode,
                                                         Long.valueOf(rs.getLong("sub_db_id")),
                                                         rs.getString("db_host"),
                                                         rs.getString("db_port"),
                                                         dbName,
                                                         rs.getString("db_user"),
                                                         rs.getString("db_password"), oraServiceNameFlag,
                                                         rs.getString("url_options")
                );
                listSubDBNode.add(subDBNode);
                // Each database triggers its own control query and one RMI lookup per
                // subscription.
                SubscriptionNode[] subNodes =
                    getSubscriptionNodes(subDBNode.getSubDBId());
                if (subNodes != null) {
                    for (SubscriptionNode subNode : subNodes) {
                        subDBNode.add(subNode);
                    }
                }
            }
            return listSubDBNode.toArray(new SubscriptionDatabaseNode[listSubDBNode.size()]);
        }
        catch (RepException re) {
            logger.log(Level.SEVERE, re.getMessage(), re);
        }
        catch (SQLException sqle) {
            if (!sqle.getSQLState().equals("00201"))
                logger.log(Level.SEVERE, sqle.getMessage(), sqle);
        }
        finally {
            EDBConnection.closeResultSet(rs);
            EDBConnection.closeStatement(ps);
            EDBConnection.closeConnection(mgmtServerDbConn);
        }

        return new SubscriptionDatabaseNode[0];
    }

    /**
     * Lists the subscriptions of one database as nodes, each with a child publication node when
     * the publisher answers. Any exception stops the loop and is logged, and the nodes collected
     * so far are still returned.
     */
    public SubscriptionNode[] getSubscriptionNodes(Long subDBId) {
        Connection mgmtServerDbConn = null;
        java.sql.ResultSet rs = null;
        java.sql.PreparedStatement ps = null;
        SubscriptionNode subNode = null;
        ArrayList<SubscriptionNode> listSubNodes = new ArrayList<SubscriptionNode>();
        try {
            mgmtServerDbConn =
                    ConnectionManager.getInstance().getControlDBConnection().getConnection();
            String subCtrlSchema = ConnectionManager.getInstance().getCtrlDBType().getSubDBCtrlSchemaQualifier();

            String query =
                QUERY_SUBSCRIPTION_INFO_BY_SUBDBID.replaceAll("@CONTROL_SCHEMA",
                                                              subCtrlSchema);

            ps = mgmtServerDbConn.prepareStatement(query);
            ps.setLong(1, subDBId.longValue());
            rs = ps.executeQuery();
            String subName = null;
            long pubID;
            String pubHost = null;
            int pubPort;

            while (rs.next()) {
                subName = rs.getString("sub_name");
                pubID = rs.getLong("pub_id");                
                pubHost = rs.getString("pub_server_ip");
                pubPort = rs.getInt("pub_server_port");
                subNode = new SubscriptionNode(subName, pubID,pubHost, Integer.valueOf(pubPort));

                // create publication node and set in subscription node.
                PublicationNode pnode =
                    getPublicationNode(pubID, pubHost, pubPort);

                // An unreachable publisher leaves the subscription node without a child rather
                // than dropping it.
                if (pnode != null) {
                    subNode.add(pnode);
                }
                listSubNodes.add(subNode);
            }
        }
        catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
        }
        finally {
            EDBConnection.closeResultSet(rs);
            EDBConnection.closeStatement(ps);
            EDBConnection.closeConnection(mgmtServerDbConn);
        }
        return listSubNodes.toArray(new SubscriptionNode[listSubNodes.size()]);
    }

    /**
     * Builds one subscription node carrying its subscriber database id and mode, and the
     * publication node when reachable. It returns null when the subscription is unknown or the
     * lookup fails, logging only a warning.
     */
    public SubscriptionNode getSubscriptionNode(String subName) {
        SubscriptionNode subNode = null;
        try {
            Subscription s = getSubscription(subName);
            if (s != null) {
                subNode =
                        new SubscriptionNode(subName, s.getPubId(),s.getPubServerIP(), Integer.valueOf(s.getPubServerPort()));
                subNode.setSubscriptionHostDBMSId(s.getSubDBId());
                subNode.setDatabaseMode(s.getSubDbMode());

                // create publication node and set in subscription node.
                PublicationNode pnode =
                    getPublicationNode(s.getPubId(),s.getPubServerIP(), s.getPubServerPort());
                if (pnode != null) {
                    subNode.add(pnode);
                }
            }
        }
        catch (SQLException ex) {
            logger.log(Level.WARNING, ex.getMessage(), ex);
        }
        catch (RepException ex) {
            logger.log(Level.WARNING, ex.getMessage(), ex);
        }
        return subNode;
    }

    /**
     * Unlike getRemotePublisherServerLookupID, this builds the RMI URL from the stored host string
     * without resolving it. Only a host containing a colon is bracketed. Every lookup or remote
     * failure is logged and gives null.
     */
    private PublicationNode getPublicationNode(Long pubId,String pubHost, int pubPort) {
        PublicationNode node = null;
        try {
            if (pubHost.contains(":")) {
                // Add enclosing square brackets in case of literal IPV6 address
                pubHost = "[" + pubHost + "]";
            }
            PublisherServer remote =
                (PublisherServer) Naming.lookup("rmi://" + pubHost + ":" + pubPort + "/pubserver_" +
                                                pubPort);
            return remote.getPublicationNode(pubId);
        }
        catch (MalformedURLException | RemoteException | NotBoundException | RepException  ex ) {
            logger.log(Level.WARNING, ex.getMessage(), ex);
            return node;
        }
    }


    /**
     * Counts registered subscriber databases on the caller's connection, which stays open. Both no
     * row and the SQL state below give 0.
     */
    public static int loadSubDBConnCount(Connection dbConn) throws RepException{
        java.sql.Statement st = null;
        java.sql.ResultSet rs = null;

        try {
            String subSchema = PublisherUtil.getSubDBSchemaQualifier(dbConn);
            
            StringBuilder query = new StringBuilder();
            query.append("SELECT COUNT(sub_db_id) FROM ")
                    .append(subSchema).append("xdb_sub_database");
            st = dbConn.createStatement();
            rs = st.executeQuery(query.toString());
            if (!rs.next()){
                return 0;
            }
            return rs.getInt(1);
        }
        catch (SQLException sqle) {
            if (sqle.getSQLState().equals("00201")){
                return 0;
            }
            throw new RepException("general.error", new Object[]{sqle.getMessage()});
        }
        catch (Exception e) {
            throw new RepException("general.error", new Object[]{e.getMessage()});
        }
        finally {
            RREPConnection.closeResultSet(rs);
            RREPConnection.closeStatement(st);
        }
    }

    /**
     * Drops the whole control schema once no subscriber database is registered.
     */
    void cleanupMgmtDBControlSchema(Connection conn) throws RepException{
        if (loadSubDBConnCount(conn) == 0) {
            removeControlSchema(conn);
        }
    }

    /**
     * Reads sub_id directly from the control database, bypassing the cache; an unknown name
     * throws.
     */
    public static int getSubscriptionID(String subName) throws RepException {
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            String subCtrlSchema = ConnectionManager.getInstance().getCtrlDBType().getSubDBCtrlSchemaQualifier();

            String selectSubID = new StringBuilder().append("SELECT sub_id")
                 .append(" FROM ").append(subCtrlSchema).append("xdb_subscriptions")
                 .append(" s WHERE s.sub_name = ?").toString();

            con = ConnectionManager.getInstance().getControlDBConnection().getConnection();
            ps = con.prepareStatement(selectSubID);
            ps.setString(1, subName);
            rs = ps.executeQuery();
            if (rs.next()) {
                return rs.getInt(1);
            }
            else {
                throw new RepException("subscription.no_subscription", new Object[] {subName});
            }
        }
        catch (SQLException sqe) {
            throw new RepException(sqe);
        }
        finally {
            RREPConnection.closeResultSet(rs);
            RREPConnection.closeStatement(ps);
            RREPConnection.closeConnection(con);
        }
    }

    /**
     * Requires a control handle and the control schema, and throws for an unknown id instead of
     * returning a default.
     */
    public static int getDatabaseMode(long subDBId) throws RepException {
        Connection ctrlDBConn = null;
        java.sql.ResultSet rs = null;
        java.sql.PreparedStatement ps = null;

        try {
            RREPConnection ctrlConnHandler = ConnectionManager.getInstance().getControlDBConnection();
            if (ctrlConnHandler == null)
                throw new RepException("ctrl_db_not_found_error", new String[] {
                        "Reason: Controller database connectivity information is not defined." });

            ctrlDBConn = ctrlConnHandler.getConnection();

            // The missing-schema error uses a plain message, not a message key.
            if (!isControlSchemaExist(ctrlDBConn)) {
                throw new RepException("Subscription Server control schema does not exist.");
            } else {
                String subCtrlSchema = ConnectionManager.getInstance().getCtrlDBType().getSubDBCtrlSchemaQualifier();
                String query =
                    QUERY_SUBSCRIPTIONS_DB_MODE.replaceAll("@CONTROL_SCHEMA", subCtrlSchema);
                ps = ctrlDBConn.prepareStatement(query);
                ps.setLong(1, subDBId);

                rs = ps.executeQuery();
                if (rs.next()) {
                    return rs.getInt(1);
                }
                throw new RepException("Subscription database mode not found for given Subscription database id: " + subDBId);
            }
        }
        catch(SQLException sqle)
        {
            throw new RepException(sqle);
        }
        finally {
            RREPConnection.closeResultSet(rs);
            RREPConnection.closeStatement(ps);
            RREPConnection.closeConnection(ctrlDBConn);
        }
    }

    /**
     * Delegates entirely to ConnectionManager.
     */
    public boolean hasJDBCDriverLoaded(int dbTypeIndex) {
        return ConnectionManager.getInstance().hasJDBCDriverLoaded(dbTypeIndex);
    }
    /**
     * Milliseconds since the class was loaded. Example: loaded at 1,000 ms and called at 91,000 ms
     * gives 90,000.
     */
    public long upTime() {
        return (System.currentTimeMillis() - startTime);
    }

    /**
     * Releases the pooled connection, then drops the matching cache entry. Whenever the map is
     * non-null it is a ConcurrentHashMap, whose key-set iteration allows the removal; the break
     * stops after the single match.
     */
    private static void releaseSubDBConnection(Long subDBId ){
       ConnectionManager.getInstance().releaseSubDBConnection(subDBId);
    logger.log(Level.CONFIG,"Releasing subDBID: {0} ", subDBId);
       // A cache not loaded since the server started holds nothing to remove.
       if (mapSubDBConnInfo != null)
       for (Long key : mapSubDBConnInfo.keySet()){
        logger.log(Level.CONFIG,"mapSubDBConnInfo saved value of Key: {0} ", key);
           // Keys are compared with equals, so a Long with the same value matches even when it is
           // a different object.
           if (key.equals(subDBId)){
               logger.log(Level.CONFIG,"Removing {0} from the  mapSubDBConnInfo", key);
            mapSubDBConnInfo.remove(key);
            break;
          }
       }
    }

    /**
     * Tells the subscription's publication server to run its management sync events job.
     */
    public void fireMgmtSyncEventsJob(String subName) throws RepException {
        // get the publisher info for a given subscriber, and then call fireMgmtSyncEventsJob()
        // on the corresponding PublisherSubServer remote.
        String[] subInfo = getSubscriberInfo(subName);

        // A missing subscription already throws inside getSubscriberInfo; null here comes only
        // from a logged SQL error.
        if (subInfo == null) {
            throw new RepException("subscription.no_subscription", new String[] {subName});            
        }
        // Obtain reference to the publisher server
        PublisherSubServer remotePublisherSubServer = getRemotePublisherSubServer(subInfo[1], 
                                                                          Integer.parseInt(subInfo[2]));
        try {
            remotePublisherSubServer.fireMgmtSyncEventsJob();
        }
        catch (RemoteException re) {
            throw new RepException(re);
        }
    }

    /**
     * Builds a SELECT over the subscriber database table for one db_type in the fixed
     * _edb_replicator_sub schema, with the table name passed through convertXDBtoEREP. Columns
     * come out in the order db_type, db_host, db_port, db_user, db_password, db_name, optionally
     * url_options, then sub_db_id, so positional readers must shift by one when url_options is
     * present. Example: isUrlOptions false with dbType 3 puts sub_db_id seventh and ends with
     * WHERE db_type=3.
     */
    static String constructSubscriberDBConnInfoQuery(boolean isUrlOptions, int dbType) {
        StringBuilder query = new StringBuilder();
        query.append("SELECT ")
             .append("db_type").append(",")
             .append("db_host").append(",")
             .append("db_port").append(",")
             .append("db_user").append(",")
                    .append("db_password").append(",")
                    .append("db_name")
                    .append(" ");
        if (isUrlOptions)
        {
            query.append(",").append("url_options").append(" ");
        }
                query.append(",").append("sub_db_id")
             .append(" ");
     query.append("FROM ").append("_edb_replicator_sub").append(".")
          .append(UpgradeController.convertXDBtoEREP("xdb_sub_database")).append(" WHERE ")
          .append("db_type").append("=").append(dbType);

        return query.toString();
    }

    /**
     * Deletes a published table from every subscription of the given publication, removing each
     * matching link row before its xdb_tables row. It works on the caller's connection and issues
     * no commit. On an SQL error it rolls back the caller's transaction and rethrows.
     */
    public static void removeTableFromSubscription(Connection ctrlDBConn, long pubId, String schemaName, String tableName)
        throws SQLException, RepException {
        PreparedStatement ps = null;
        PreparedStatement deleteSubTablePS = null;
        PreparedStatement deleteTablePS = null;

        try {
            String subCtrlSchema = ConnectionManager.getInstance().getCtrlDBType().getSubDBCtrlSchemaQualifier();
            String queryPubSubTableInfo = QUERY_PUB_SUB_TABLE_INFO.replaceAll("@CONTROL_SCHEMA", subCtrlSchema);
            ps = ctrlDBConn.prepareStatement(queryPubSubTableInfo);
            ps.setLong(1, pubId);
            ps.setString(2, schemaName);
            ps.setString(3, tableName);
            // The result set is closed by try-with-resources; the three statements are closed in
            // finally.
            try (ResultSet rs = ps.executeQuery()) {
                String queryDeleteFromSubTables = QUERY_DELETE_FROM_SUB_TABLES.replaceAll("@CONTROL_SCHEMA", subCtrlSchema);
                deleteSubTablePS = ctrlDBConn.prepareStatement(queryDeleteFromSubTables);                

                String queryDeleteFromTables = QUERY_DELETE_FROM_TABLES.replaceAll("@CONTROL_SCHEMA", subCtrlSchema);
                deleteTablePS = ctrlDBConn.prepareStatement(queryDeleteFromTables);

                // Each matching table id is deleted in both tables before the next row is read; no
                // match deletes nothing.
                while (rs.next()) {
                    long tableId = rs.getLong(1);
                    deleteSubTablePS.setLong(1, tableId);
                    deleteSubTablePS.executeUpdate();

                    deleteTablePS.setLong(1, tableId);
                    deleteTablePS.executeUpdate();
                }
            }

        } catch (SQLException sqle) {
            // The rollback covers everything pending on the caller's connection, not only the
            // deletes made here.
            if (ctrlDBConn != null) {
                ctrlDBConn.rollback();
            }
            logger.log(Level.WARNING, sqle.getMessage(), sqle);
            throw sqle;
        } finally {
            RREPConnection.closeStatement(ps);
            RREPConnection.closeStatement(deleteSubTablePS);
            RREPConnection.closeStatement(deleteTablePS);
        }
    }

}
