package com.drararix.replication.backend.dao.publisher;
import com.drararix.replication.backend.PublishedTablesInfo;
import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.backend.Utility;
import com.drararix.replication.backend.dao.connection.ConnectionManager;
import com.drararix.replication.backend.dao.connection.IRREPConnection;
import com.drararix.replication.backend.dao.connection.OraConnection;
import com.drararix.replication.backend.dao.connection.RREPConnection;
import com.drararix.replication.backend.metadata.ITable;
import com.drararix.replication.backend.metadata.Publication;
import com.drararix.replication.backend.wal.WALDataController;
import com.drararix.replication.common.DBConnInfo;
import com.drararix.replication.common.RepException;
import com.drararix.replication.common.ServerConf;
import com.drararix.replication.common.ServerConfProperty;
import com.drararix.replication.remote.SnapshotCallback;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.apache.commons.lang3.StringUtils;

public abstract class PublisherDAO implements IPublisher {

    /**
     * Defaults to Oracle. In this class, only SQLSERVER changes behaviour, by suppressing the
     * loader options for single-master snapshots.
     */
    protected RepConstants.DATABASE_TYPE publicationDBType = RepConstants.DATABASE_TYPE.ORACLE;

    /**
     * Gets the published tables of a publication together with the publisher
     * connection details.
     *
     * @param pubId -
     *                  publication id.
     * @return published tables info holding the publisher URL, user, password
     * and the tables grouped by schema
     */
    @Override
    public PublishedTablesInfo getPublishedTablesInfo(Long pubId) throws RepException {
        try {
            Publication publication = this.getPublication(pubId);
            IRREPConnection publisherConnection = ConnectionManager.getInstance()
                    .getPublisherConnection(publication.getPubDBId(), publication.getDatabaseMode());
            ArrayList<ITable> pubRepTables = publication.getTablesList();
            // An empty table list is treated as an error, because the publication's tables no
            // longer exist in the database.
            if (pubRepTables.size() > 0) {
                return new PublishedTablesInfo(publisherConnection.getUrl(false),
                        publisherConnection.getUser(),
                        publisherConnection.getPassword(),
                        PublisherUtil.convertToSchemaMap(pubRepTables, true, false));
            } else {
                throw new RepException("publisher.pub_tables_removed_in_db", null);
            }
        } catch (Exception e) {
            throw new RepException(e);
        }
    }

    @Override
    public List<String> getPublishedTablesNames(Long pubId, boolean schemaQualified) throws RepException {
        // Any error from getPublishedTablesInfo propagates, including the one for a publication
        // with no tables.
        PublishedTablesInfo pubTablesInfo = getPublishedTablesInfo(pubId);
        return pubTablesInfo.getAllTableNames(schemaQualified);
    }

    /**
     * Takes Snapshot on subscriber.
     * 
     * @param pubId                      -publication id
     * @param subId                      -subscription id 
     * @param subName                    -subscription name
     * @param subServerId                -subscription server id
     * @param subDBConnInfo              -subscriber connection data.
     * @param rs                         -Callback object to report Progress
     * 
     * @return true if snapshot was taken successfully.
     */
    private boolean takeSMRSnapShot(long pubId, long subId, String subName, long subServerId,
                             DBConnInfo subDBConnInfo, SnapshotCallback rs, String[] tables, boolean addTableToPublicationContext) throws RepException {
        RREPConnection mgmtSvrDBConnHandler = ConnectionManager.getInstance().getControlDBConnection();
        IRREPConnection subDBConn = ConnectionManager.getInstance().getSubscriberConnection(subDBConnInfo.getDBId());
        // Positional management server details: 0 host IP, 1 port, 2 database, 3 user, 4 password,
        // 5 URL options. The order must match what takeSnapshot reads.
        String[] arrMgmtSrvrConnInfo = new String[6];
        try {
            // The host is resolved to an IP address. A failed lookup is reported with the
            // subscription name as the first message argument.
            arrMgmtSrvrConnInfo[0] = Utility.getHostIPAddress(mgmtSvrDBConnHandler.getHost());
        } catch (UnknownHostException uhe) {
            throw new RepException("management.hostip_error",
                    new Object[]{subName, uhe.getMessage()});
        }
        arrMgmtSrvrConnInfo[1] = mgmtSvrDBConnHandler.getPort();
        arrMgmtSrvrConnInfo[2] = mgmtSvrDBConnHandler.getDb();
        arrMgmtSrvrConnInfo[3] = mgmtSvrDBConnHandler.getUser();
        arrMgmtSrvrConnInfo[4] = mgmtSvrDBConnHandler.getPassword();
        arrMgmtSrvrConnInfo[5] = mgmtSvrDBConnHandler.getUrlOptions();

        boolean oraServiceNameFlag = false;
        // The service name flag is only read for an Oracle subscriber connection and stays false
        // for every other type.
        if (subDBConn instanceof OraConnection) {
            oraServiceNameFlag = ((OraConnection) subDBConn).isServiceNameSelected();
        }

        ArrayList<String>  mtkOptions = new ArrayList();

        // A SQL Server publication gets no loader options, so the list stays empty and
        // takeSnapshot receives null instead of an empty array.
        if(publicationDBType != RepConstants.DATABASE_TYPE.SQLSERVER){

            int snapshotParallelLoadCount = ServerConf.getPositiveIntProperty(ServerConfProperty.SNAPSHOT_PARALLEL_LOAD_COUNT);

            mtkOptions.add("-loaderCount");
            mtkOptions.add(String.valueOf(snapshotParallelLoadCount));

            int snapshotParallelLoadRowLimit = ServerConf.getPositiveIntProperty(ServerConfProperty.SNAPSHOT_PARALLEL_LOAD_ROW_LIMIT);

            mtkOptions.add("-parallelLoadRowLimit");
            mtkOptions.add(String.valueOf(snapshotParallelLoadRowLimit));

            int snapshotParallelTableLoaderLimit = ServerConf.getPositiveIntProperty(ServerConfProperty.SNAPSHOT_PARALLEL_TABLE_LOADER_LIMIT);

            // Table loader limit is capped at the loader count, e.g. a loader count of 4 and a
            // table loader limit of 8 passes 4 as -tableLoaderLimit.
            if (snapshotParallelTableLoaderLimit > snapshotParallelLoadCount) {
                snapshotParallelTableLoaderLimit = snapshotParallelLoadCount;
            }
            // Fast copy is only allowed when the effective table loader limit is exactly 1. Any
            // other value combined with USE_FAST_COPY=true aborts before any snapshot work starts.
            if(snapshotParallelTableLoaderLimit != 1) {
                boolean fastCopy = Boolean.parseBoolean(ServerConf.getProperty(ServerConfProperty.USE_FAST_COPY));
                if (fastCopy) {
                    // fast copy cannot be combined with parallel table load
                    throw new RepException("general.fast_copy_with_parallel_table_load_error",  null);
                }
            }
            mtkOptions.add("-tableLoaderLimit");
            mtkOptions.add(String.valueOf(snapshotParallelTableLoaderLimit));
        }

        // The options array is null only when no option was added, which in this method means a
        // SQL Server publication.
        takeSnapshot(subServerId, subName, subId, subDBConn.getUrl(false), subDBConn.getUser(),
                subDBConn.getPassword(), rs, pubId, RepConstants.DATABASE_TYPE.getDatabaseType(subDBConnInfo.getDbType()),
                oraServiceNameFlag, arrMgmtSrvrConnInfo, mtkOptions.isEmpty() ? null : mtkOptions.toArray(new String[mtkOptions.size()]), RepConstants.REPLICATION_GROUP.SMR,
                tables, addTableToPublicationContext);

        // Always true. Every failure is reported by a thrown RepException instead.
        return true;
    }

    /**
     * Takes Snapshot from a publication database in a multi-master group.
     * 
     * @param pubName                    -publication name
     * @param pubID                      -publication id 
     * @param pubDBID                    -publication db id
     * @param MDNDBid                    -MDN db id
     * @param rs                         -Callback object to report Progress
     * @return true if snapshot was taken successfully.
     */
    @Override
    public boolean takeMMRSnapShot(String pubName, long pubID, long pubDBID, long MDNDBid,
                                    SnapshotCallback rs, String[] tables, boolean addTableToPublicationContext, boolean suppressVersionInfo, int targetDBMode) throws RepException {

        DBConnInfo dbConInfo = this.getPubDBConnInfo(pubDBID);
        RREPConnection mgmtSvrDBConnHandler = ConnectionManager.getInstance().getControlDBConnection();
        IRREPConnection pubDBConn = ConnectionManager.getInstance().getPublisherConnection(pubDBID,
                RepConstants.DATABASE_TYPE.getDatabaseType(dbConInfo.getDbType()));
        String[] arrMgmtSrvrConnInfo = new String[6];
        try {
            arrMgmtSrvrConnInfo[0] = Utility.getHostIPAddress(mgmtSvrDBConnHandler.getHost());
        } catch (UnknownHostException uhe) {
            throw new RepException("management.hostip_error",
                    new Object[]{pubName, uhe.getMessage()});
        }
        arrMgmtSrvrConnInfo[1] = mgmtSvrDBConnHandler.getPort();
        arrMgmtSrvrConnInfo[2] = mgmtSvrDBConnHandler.getDb();
        arrMgmtSrvrConnInfo[3] = mgmtSvrDBConnHandler.getUser();
        arrMgmtSrvrConnInfo[4] = mgmtSvrDBConnHandler.getPassword();
        boolean oraServiceNameFlag = false;
        if (pubDBConn instanceof OraConnection) {
            oraServiceNameFlag = ((OraConnection) pubDBConn).isServiceNameSelected();
        }
        arrMgmtSrvrConnInfo[5] = mgmtSvrDBConnHandler.getUrlOptions();

        ArrayList<String>  mtkOptions = new ArrayList();

        int snapshotParallelLoadCount = ServerConf.getPositiveIntProperty(ServerConfProperty.SNAPSHOT_PARALLEL_LOAD_COUNT);
        mtkOptions.add("-loaderCount");
        mtkOptions.add(String.valueOf(snapshotParallelLoadCount));

        int snapshotParallelLoadRowLimit = ServerConf.getPositiveIntProperty(ServerConfProperty.SNAPSHOT_PARALLEL_LOAD_ROW_LIMIT);
        mtkOptions.add("-parallelLoadRowLimit");
        mtkOptions.add(String.valueOf(snapshotParallelLoadRowLimit));

        int snapshotParallelTableLoaderLimit = ServerConf.getPositiveIntProperty(ServerConfProperty.SNAPSHOT_PARALLEL_TABLE_LOADER_LIMIT);
        // Same capping and fast copy rule as the single-master path, but here it applies to every
        // publication database type.
        if (snapshotParallelTableLoaderLimit > snapshotParallelLoadCount) {
            snapshotParallelTableLoaderLimit = snapshotParallelLoadCount;
        }
        if(snapshotParallelTableLoaderLimit != 1){
            boolean fastCopy = Boolean.parseBoolean(ServerConf.getProperty(ServerConfProperty.USE_FAST_COPY));
            if(fastCopy) {
                // fast copy cannot be combined with parallel table load
                throw new RepException("general.fast_copy_with_parallel_table_load_error",  null);
            }
        }
        mtkOptions.add("-tableLoaderLimit");
        mtkOptions.add(String.valueOf(snapshotParallelTableLoaderLimit));

        // -suppressVersionInfo is added after the loader options, and only in the multi-master
        // path.
        if(suppressVersionInfo) {
            mtkOptions.add("-suppressVersionInfo");
        }

        // The publication id fills both id slots here. The target database type comes from
        // targetDBMode, not from the publication database's own type.
        takeSnapshot(dbConInfo.getDBId(), pubName, pubID, pubDBConn.getUrl(false), pubDBConn.getUser(),
                pubDBConn.getPassword(), rs, pubID, RepConstants.DATABASE_TYPE.getDatabaseType(targetDBMode),
                oraServiceNameFlag, arrMgmtSrvrConnInfo, mtkOptions.isEmpty() ? null : mtkOptions.toArray(new String[mtkOptions.size()]), RepConstants.REPLICATION_GROUP.MMR, tables,addTableToPublicationContext);
        // Always true. Every failure is reported by a thrown RepException instead.
        return true;
    }

    /**
     * Each trust store and key store system property is forwarded as a -D argument only when it is
     * set and non-empty. With none set, the result is an empty array.
     */
    private static String[] getSSLArgumentsForMTK() {

        ArrayList<String> argumentsList = new ArrayList<>();

        if(System.getProperty("javax.net.ssl.trustStore") != null && !System.getProperty("javax.net.ssl.trustStore").isEmpty()){
            argumentsList.add("-Djavax.net.ssl.trustStore="+System.getProperty("javax.net.ssl.trustStore"));
        }

        if(System.getProperty("javax.net.ssl.trustStorePassword") != null && !System.getProperty("javax.net.ssl.trustStorePassword").isEmpty()) {
            argumentsList.add("-Djavax.net.ssl.trustStorePassword="+System.getProperty("javax.net.ssl.trustStorePassword"));
        }

        if(System.getProperty("javax.net.ssl.trustStoreType") != null && !System.getProperty("javax.net.ssl.trustStoreType").isEmpty()){
            argumentsList.add("-Djavax.net.ssl.trustStoreType="+System.getProperty("javax.net.ssl.trustStoreType"));
        }

        if(System.getProperty("javax.net.ssl.keyStore") != null && !System.getProperty("javax.net.ssl.keyStore").isEmpty()){
            argumentsList.add("-Djavax.net.ssl.keyStore="+System.getProperty("javax.net.ssl.keyStore"));
        }

        if(System.getProperty("javax.net.ssl.keyStorePassword") != null && !System.getProperty("javax.net.ssl.keyStorePassword").isEmpty()){
            argumentsList.add("-Djavax.net.ssl.keyStorePassword="+System.getProperty("javax.net.ssl.keyStorePassword"));
        }

        if(System.getProperty("javax.net.ssl.keyStoreType") != null && !System.getProperty("javax.net.ssl.keyStoreType").isEmpty()){
            argumentsList.add("-Djavax.net.ssl.keyStoreType="+System.getProperty("javax.net.ssl.keyStoreType"));
        }

        return argumentsList.toArray(new String[0]);

    }

    /**
     * The configured options are split on runs of whitespace, e.g. "-Xms256m -Xmx1g" gives two
     * arguments. A null or blank setting gives an empty array.
     */
    private static String[] getAdditionalJVMArgsForMTK() {
        String[] jvmOptions = new String[0];
        String mtkJvmOptionsStr = ServerConf.getProperty(ServerConfProperty.MTK_JVM_OPTIONS);
        if(StringUtils.isNotBlank(mtkJvmOptionsStr)) {
            jvmOptions = mtkJvmOptionsStr.split("\\s+");
        }
        return  jvmOptions;
    }
    /**
     * Enable "change set recording" on database in case of WAL mode, i.e. create the replication slot
     * and reset the last acknowledged LSN property.
     *
     * @param dbConnInfo             - connection details.
     * @param publication            - publication.
     * @param repGroup               - replication group.
     * @throws RepException if an error occur while enabling change set
     *                      recording
     */
    private void enableWALModeChangeSetRecording(DBConnInfo dbConnInfo, Publication publication, RepConstants.REPLICATION_GROUP repGroup)
            throws RepException {
        WALDataController walDataControllerMaster = WALDataController.getInstance(this,
                publication, dbConnInfo, repGroup);

        // The replication slot is created before the acknowledged LSN is reset, so the reset
        // applies to the new slot.
        walDataControllerMaster.createReplicationSlot(true, true, true);

        // update the last acknowledged LSN property through a temporary publisher connection.
        Connection targetDBConn = null;
        // This connection is separate from the controller's and is closed in finally whether or
        // not the update succeeds.
        try {
            targetDBConn = ConnectionManager.getInstance()
                    .getPublisherConnection(dbConnInfo.getDBId())
                    .getConnection();
            // Resetting the last acknowledged LSN to 0 means nothing has been acknowledged for
            // this publication yet.
            walDataControllerMaster.updateLastAcknowledgedLSNProperty(targetDBConn, 0L);
        } catch (SQLException sqle) {
            throw new RepException(sqle);
        } finally {
            // close/release the connection obtained for this purpose.
            RREPConnection.closeConnection(targetDBConn);
        }
    }

    /**
     * Enable or disable trigger based change set recording.
     *
     * @param dbConn         - connection object for database.
     * @param pubSchemaMap   - tables on which information has to be recorded.
     * @param repGroup       - replication group.
     * @param enable         - switch ON/OFF change set recording.
     * @throws RepException if an error occur while enabling change set
     *                      recording
     */
    private void enableTriggerModeChangeSetRecording(Connection dbConn,
            Map pubSchemaMap, RepConstants.REPLICATION_GROUP repGroup,
            boolean enable) throws RepException {
        //because we are in context of trigger based replication, enable/disable
        //triggers on the required tables.
        try {
            // Each map value must be an ArrayList of tables for its schema key. Any other value
            // type fails the cast.
            Iterator schemaNameIter = pubSchemaMap.keySet().iterator();
            while (schemaNameIter.hasNext()) {
                String schemaName = (String) schemaNameIter.next();
                ArrayList tableList = (ArrayList) pubSchemaMap.get(schemaName);
                // Triggers are switched schema by schema. A SQLException stops the loop, so
                // schemas that were already processed keep their new state.
                enableTableTriggers(schemaName, tableList, dbConn, enable, repGroup);
            }
        } catch (SQLException sqle) {
            throw new RepException(sqle);
        }
    }
}
