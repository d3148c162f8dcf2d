package com.drararix.replication.backend.dao.publisher;
import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.backend.ReplicationHandler;
import com.drararix.replication.backend.ReplicationServer;
import com.drararix.replication.backend.Utility;
import com.drararix.replication.backend.dao.dbhandler.DBHandlerFactory;
import com.drararix.replication.backend.dao.dbhandler.IDBHandler;
import com.drararix.replication.backend.metadata.Column;
import com.drararix.replication.backend.metadata.ITable;
import com.drararix.replication.backend.metadata.Publication;
import com.drararix.replication.backend.schedule.PubSchedulerManager;
import com.drararix.replication.common.DBConnInfo;
import com.drararix.replication.common.KeyHandler;
import com.drararix.replication.common.RepException;
import com.drararix.replication.common.ServerConf;
import com.drararix.replication.common.ServerConfProperty;
import com.drararix.replication.nodes.PublicationNode;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.apache.commons.lang3.tuple.ImmutablePair;

public abstract class PublisherDAO implements IPublisher {

    private final static Logger logger = Logger.getLogger(PublisherDAO.class.getName());

    public static final int QUERY_TIMEOUT = 120;
    public static final String SNAPSHOT_STATS_PROP_FILE_PREFIX = "snapshot_stats_";

    /**
     * Stays false unless the static block below loads the native library, so callers can check it
     * before using the wrapper.
     */
    protected static boolean LIBPQ_JNI_WRAPPER_LIB_LOADED = false;

    static {
        // The native library is loaded only in publication server mode. A failed load is logged
        // and the class still initialises, leaving the flag false.
        if (ReplicationServer.hasPubServerMode()) {
            try {
                System.loadLibrary("pqjniwrapper"); // The libpq JNI wrapper native library
                LIBPQ_JNI_WRAPPER_LIB_LOADED = true;
            } catch (UnsatisfiedLinkError ex) {
                logger.log(Level.SEVERE, "Unable to load libpq JNI wrapper native library 'pqjniwrapper': {0}", ex.getMessage());
            }
        }
    }

    @Override
    public boolean isOfflineSnapshot() {
        // parseBoolean yields false for null or any text other than "true" in any case, so an
        // unset property means false. The value is read on every call, not cached here.
        boolean offlineSnapshot = Boolean.parseBoolean(ServerConf.getProperty(ServerConfProperty.OFFLINE_SNAPSHOT));
        return offlineSnapshot;
    }

    @Override
    public boolean isPersistZeroTxRepEvent() {
        boolean persistZeroTxRepEvent = Boolean.parseBoolean(ServerConf.getProperty(ServerConfProperty.PERSIST_ZERO_TX_REP_EVENT));
        return persistZeroTxRepEvent;
    }

    @Override
    public boolean isPersistPubTableRepStats() {
        boolean persistPubTableRepStats = Boolean.parseBoolean(ServerConf.getProperty(ServerConfProperty.PERSIST_PUB_TABLE_REP_STATS));
        return persistPubTableRepStats;
    }

    public static boolean isEnablePerformanceStats() {
        boolean enablePerformanceStats = Boolean.parseBoolean(ServerConf.getProperty(ServerConfProperty.ENABLE_PERFORMANCE_STATS));
        return enablePerformanceStats;
    }

    private static final String MTK_PROPERTIES_FILE_NAME = "mtk";

    /**
     * Field initialisers, including the null ones declared further down, run before this body, so
     * the assignments made here are kept. The two ReplicationHandler instances are separate, and
     * both are bound to this DAO.
     */
    public PublisherDAO(RepConstants.DATABASE_TYPE publicationDBType) {
        // Create the DBHandler.
        dbHandler = DBHandlerFactory.createDBHandler(publicationDBType);
        setPublicationDBType(publicationDBType);
        replicationHandler = new ReplicationHandler(this);
        mmrReplicationHandler = new ReplicationHandler(this);
    }

    @Override
    public void initPublicationScheduler() {
        // Failures are only logged, so the caller gets no sign that the scheduler did not start.
        try {
            initPublicationScheduler(publicationDBType);
        } catch (SQLException | RepException re) {
            logger.severe(re.getMessage());
        }
    }

    public PubSchedulerManager getScheduler() {
        return PubSchedulerManager.getInstance();
    }

    @Override
    public boolean hasPubSMRSubAssociation(long pubId) {
        boolean hasSMRSubAssociation;
        try {
            List<DBConnInfo> listSubDBConnInfo = cachePubSubDBConnInfo.get(pubId);
            hasSMRSubAssociation = (listSubDBConnInfo.size() > 0);
        } catch (ExecutionException ee) {
            logger.log(Level.SEVERE, ee.getMessage(), ee);
            hasSMRSubAssociation = false;
        }
        return hasSMRSubAssociation;
    }

    protected Map<String, Long> subServerIdMap = new HashMap<String, Long>();
    /**
     * These two maps are static and shared by every PublisherDAO instance. subServerIdMap is per
     * instance.
     */
    protected static Map<Long, Publication> publicationMap = new ConcurrentHashMap<Long, Publication>();
    protected static Map<Long, Map<Long, PublicationNode>> publicationNodeMap = new ConcurrentHashMap<>();
    /** Indicates whether or not to use the caching for this instance of Publication DB. */
    private Boolean useCache = true;

    protected IDBHandler dbHandler = null;

    private final List<Thread> alterDDLMessagesThreads = new ArrayList<Thread>();

    @Override
    public void setMDNDBId(long mdnDBId) {
        this.mdnDBId = mdnDBId;
    }

    /** The MDN DB id. */
    protected long mdnDBId = -1;

    @Override
    public void setMDNDBType(int mdnDBType) {
        this.mdnDBType = mdnDBType;
    }

    /** The MDN DB type. */
    protected int mdnDBType = -1;

    protected static KeyHandler.LICENSE_TYPE licenseStatus;
    protected static String licenseKey;
    protected static long noOfDays;
    protected final static long TRIAL_DAYS = 60;

    /**
     * Set once, when the class is loaded.
     */
    protected final static long startTime = System.currentTimeMillis();
    protected static long checkCount = 1;

    protected abstract void createPackages(Connection connection, String... specificPackages) throws SQLException;

    public boolean isUseOldCreateTxSet() {
        boolean useOldCreateTxSet = Boolean.parseBoolean(ServerConf.getProperty(ServerConfProperty.USE_OLD_CREATE_TX_SET));
        return useOldCreateTxSet;
    }

    @Override
    public Map<Long, String> getSubIdToCustomColMapExpression() {
        return subIdToCustomColMapExpression;
    }

    protected Map<Long, String> subIdToCustomColMapExpression = null;
    protected Map<Long, Map<Column.DataType, ImmutablePair<Column.DataType, String>>> subIdToImplicitCustomColMap = null;

    /**
     * These caches have no size limit or expiry, so an entry stays for the life of the process
     * unless it is invalidated. A loader must not return null, so a missing row is turned into a
     * RepException with a specific message key. Guava does not cache a failed load, so the next
     * get retries it.
     */
    private static final LoadingCache<Long, DBConnInfo> cachePubDBConnInfo = CacheBuilder.newBuilder().build(new CacheLoader<Long, DBConnInfo>() {

        @Override
        public DBConnInfo load(Long pubDBId) throws Exception {
            DBConnInfo dbConnInfo = loadPubDBConnInfo(pubDBId.longValue());
            if (dbConnInfo == null) {
                logger.log(Level.SEVERE,
                        "The connection information does not exist for the publication database id: {0}", pubDBId);
                throw new RepException("publisher.db_conn_info_not_found", new Object[]{pubDBId});
            }
            return dbConnInfo;
        }
    });

    private static final LoadingCache<Long, List<PubDBNode>> cacheMMRPubGroup = CacheBuilder.newBuilder().build(
            new CacheLoader<Long, List<PubDBNode>>() {
                @Override
                public List<PubDBNode> load(Long pubId) throws Exception {
                    List<PubDBNode> listPubDBNode = loadMMRPublicationGroup(pubId);
                    if (listPubDBNode == null) {
                        logger.log(Level.SEVERE,
                                "The node information does not exist for the Publication id: {0}", pubId);
                        throw new RepException("publisher.pub_node_info_not_found", new Object[]{pubId});
                    }
                    return listPubDBNode;
                }
            });

    private static final LoadingCache<Long, List<DBConnInfo>> cachePubSubDBConnInfo = CacheBuilder.newBuilder().build(
            new CacheLoader<Long, List<DBConnInfo>>() {
                @Override
                public List<DBConnInfo> load(Long pubId) throws Exception {
                    List<DBConnInfo> listSubDBConnInfo = loadSubDBConnInfo(pubId.longValue());
                    if (listSubDBConnInfo == null) {
                        String errorMessage = MessageFormat.format("Failed to load Subscription connection information for the Publication id: {0}", pubId);
                        logger.log(Level.SEVERE, errorMessage);
                        throw new RepException("general.error", new Object[]{errorMessage});
                    }
                    return listSubDBConnInfo;
                }
            });

    protected static ArrayList<Long> nodeUnderCreationList = new ArrayList<Long>();
    protected RepConstants.DATABASE_TYPE publicationDBType = RepConstants.DATABASE_TYPE.ORACLE;
    /* Replication Handler instance for this Publisher. */
    private ReplicationHandler replicationHandler = null;
    private ReplicationHandler mmrReplicationHandler = null;

    protected abstract boolean isPakageExist(Connection connection, String packageName) throws SQLException, RepException;

    public abstract void checkPublicationPackageStatus(Connection connection, ArrayList<Connection> subDBConnList) throws Exception;

    protected String pubDBCtrlSchemaQualifier = "";
    /**
     * The default hooks accept everything, and subclasses override them to restrict tables,
     * schemas and data types.
     */
    protected boolean isCandidatePublicationTable(String table_Name) {
        // do nothing by default
        return true;
    }
    protected boolean isAllowedSchema(String schemaName) {
        //do nothing by default
        return true;
    }
    protected boolean isSupportedPKDataType(String dataType) {
        // do nothing by default
        return true;
    }
    protected boolean isSupportedDataType(String dataType, String exDataType, RepConstants.REPLICATION_TYPE replication_type) {
        // do nothing by default
        return true;
    }
    protected int SEQUENCE_RREP_TX_SEQ_CACHE_SIZE = 5000;
    protected int SEQUENCE_RREP_TXSET_SEQ_CACHE_SIZE = 1000;
    /**
     * Sequences are created first, then the control tables. Packages are created only when
     * RREP_PKG is absent, so existing packages are left as they are.
     */
    protected void createControlSchemaInPubDB(Connection connection, String pubDBUser, RepConstants.REPLICATION_GROUP repGroup) throws SQLException, RepException {
        createSequences(connection, repGroup);
        createCtrlTablesInPubDB(connection, repGroup);
        if (!isPakageExist(connection, "RREP_PKG")) {
            createPackages(connection);
        }
    }

    protected abstract void createMgmtControlSchema(Connection connection) throws SQLException, RepException;
    protected List<String> loadPublishedTableList(Connection dbConn) throws RepException
    {
        ArrayList<String> listPublishedTables = new ArrayList<String>();
        // The qualifier is joined straight onto the table name, so it must be empty or end with a
        // separator. For example, "_edb_replicator_pub." gives "_edb_replicator_pub.rrep_tables".
        String queryPublishedTables = "SELECT t.schema_name, t.table_name FROM "
            + pubDBCtrlSchemaQualifier + "rrep_tables" + " t, " + pubDBCtrlSchemaQualifier + "rrep_publication_tables" + " pt"
            + " WHERE t.table_id = pt.table_id ORDER BY t.schema_name, t.table_name"
        ;

        try (Statement st = dbConn.createStatement(); ResultSet rs = st.executeQuery(queryPublishedTables)) {
            while (rs.next()) {
                // Each entry has the form "schema.table", with enclosing quotes stripped from each
                // part. Entries are ordered by schema, then table.
                listPublishedTables.add(Utility.removeEnclosingQuotes(rs.getString(1)) + "." + Utility.removeEnclosingQuotes(rs.getString(2)));
            }
        }
        catch (SQLException sqle)
        {
            // SQLState 00201 and Oracle error 942 (table or view does not exist) do not throw. The
            // method returns the rows read so far, which is an empty list if the query itself
            // failed. Any other SQLException becomes a RepException.
            if (
                ((sqle.getSQLState() != null)&&(sqle.getSQLState().equalsIgnoreCase("00201")))
                 ||
                (sqle.getErrorCode() == 942)
            )
            {
                // ignore
            }
            else
            {
                throw new RepException("publisher.publish_error", new Object[] {sqle.getMessage()});
            }
        }

        return listPublishedTables;
    }
    protected abstract String parentChildDependencyCheck(String[][] dependencies, ArrayList<String> actualDependencies, Connection pubDBConnection) throws RepException;
    protected boolean hasRREPAdminPrivileges(Connection connection, boolean checkAnyTriggerPrivilege) throws RepException {
        // do nothing by default
        return true;
    }
    protected void setShadowTablePrivilages(
            String schemaQualifier, String shadowTableName, ITable table, Connection connection, RepConstants.REPLICATION_GROUP repGroup, String txSequenceName
    )
            throws RepException
    {
        //do nothing by default
    }

    private static final String QUERY_PUBLICATIONS_NAMES = " SELECT pub_db_id,pub_name FROM _edb_replicator_pub.xdb_publications ORDER BY pub_db_id,pub_name";
    private static final String QUERY_PUBLICATIONS_IDS = " SELECT pub_id,pub_db_id FROM @CONTROL_SCHEMAxdb_publications ORDER BY pub_db_id";
    private static final String QUERY_MMR_PUBLICATIONS_IDS = " SELECT pub_id,pub_db_id FROM @CONTROL_SCHEMAxdb_mmr_pub_group ORDER BY pub_db_id";
    private static final String QUERY_TABLE_NAMES_BY_PUBID = "SELECT DISTINCT a.schema_name, a.table_name FROM _edb_replicator_pub.rrep_tables a, _edb_replicator_pub.rrep_publication_tables b "
        + " WHERE b.pub_id = ? AND b.table_id = a.table_id ";
    /**
     * Rows with the higher is_mdn value come first.
     */
    private static final String QUERY_PUBLICATIONS_DB_INFO = " SELECT pub_db_id,db_host,db_port,db_name,db_user,db_password,rep_group,is_mdn,db_type,db_priority,url_options,changeset_log_mode FROM @CONTROL_SCHEMAxdb_pub_database ORDER BY is_mdn DESC";
    private static final String QUERY_PUBLICATIONS_DB_MODE = " SELECT db_type FROM @CONTROL_SCHEMAxdb_pub_database WHERE pub_db_id=?";
    private static final String QUERY_PUBLICATIONS_NAMES_BY_PUBDBID = " SELECT pub_id FROM @CONTROL_SCHEMAxdb_publications WHERE pub_db_id = ?  ORDER BY pub_name";
    /**
     * The inner query keeps the newest rows by start_time, and each dialect fills one of the three
     * limit placeholders with its own syntax. The outer query sorts those rows back to ascending
     * order, so callers get the latest N in chronological order.
     */
    private static final String QUERY_PUB_REPLOG = "SELECT * FROM (SELECT @SQL_TOP_CLAUSE * FROM @CONTROL_SCHEMAxdb_pub_replog WHERE pub_id = ? @ORA_LIMIT_CLAUSE ORDER BY start_time DESC @LIMIT_CLAUSE) a "
        + " ORDER BY start_time";
    private static final String QUERY_PUB_TABLE_REPLOG = "SELECT * FROM @CONTROL_SCHEMAxdb_pub_table_replog WHERE pub_rep_id = ? ";
    private static final String QUERY_DELETE_PUB_REPLOG = "DELETE FROM @CONTROL_SCHEMAxdb_pub_replog WHERE pub_id = ? ";
    private static final String QUERY_DELETE_PUB_TABLE_REPLOG = "DELETE FROM @CONTROL_SCHEMAxdb_pub_table_replog WHERE table_id = ? ";
    /**
     * Standard form. The SQL Server variant below needs the "DELETE a FROM" alias syntax instead.
     */
    private static final String QUERY_DELETE_PUB_TABLE_REPLOG_BY_PUB_ID = "DELETE FROM @CONTROL_SCHEMAxdb_pub_table_replog a "
        + "WHERE EXISTS (SELECT pub_rep_id FROM @CONTROL_SCHEMAxdb_pub_replog b WHERE pub_id = ? AND a.pub_rep_id = b.pub_rep_id)";
    private static final String QUERY_DELETE_PUB_TABLE_REPLOG_BY_PUB_ID_SQLSERVER = "DELETE a FROM @CONTROL_SCHEMAxdb_pub_table_replog a "
        + "WHERE EXISTS (SELECT pub_rep_id FROM @CONTROL_SCHEMAxdb_pub_replog b WHERE pub_id = ? AND a.pub_rep_id = b.pub_rep_id)";
    private static final String QUERY_DELETE_PUB_SUB_REPLOG = "DELETE FROM @CONTROL_SCHEMAxdb_pub_replog WHERE pub_id = ? AND sub_server_id = ? AND sub_id = ?";
    private static final String QUERY_DELETE_PUB_MASTER_REPLOG = "DELETE FROM @CONTROL_SCHEMAxdb_pub_replog WHERE pub_id = ? AND (pub_server_id = ? OR sub_server_id = ?) ";
    private static final String QUERY_DELETE_ALL_PUB_REPLOG = "DELETE FROM @CONTROL_SCHEMAxdb_pub_replog";
    private static final String QUERY_ORA_GET_TABLES = "SELECT 'TABLE' AS TABLE_TYPE,table_name,all_tables.owner AS TABLE_SCHEM FROM all_tables WHERE temporary = 'N' UNION "
        + " SELECT view_type AS TABLE_TYPE,view_name,all_views.owner AS TABLE_SCHEM FROM all_views";
    /**
     * relispartition = false drops partitions, so only top-level objects are listed. That column
     * exists only from PostgreSQL 10. Plain ('r') and partitioned ('p') tables are both reported
     * as TABLE.
     */
    private static final String QUERY_PG_EPAS_V10_GET_TABLES = "SELECT s.nspname as TABLE_SCHEM , CASE WHEN c.relkind = 'p' THEN 'TABLE' WHEN c.relkind = 'r' THEN 'TABLE' "
        + " WHEN c.relkind = 'v' THEN 'VIEW' END as TABLE_TYPE, c.relname AS TABLE_NAME from pg_class c, pg_namespace s where c.relispartition = false AND "
        + " ( c.relkind = 'r' OR c.relkind = 'p' OR c.relkind = 'v') "
        + " AND c.relnamespace = s.oid AND s.nspname NOT IN ('dbo','sys','pgagent','information_schema','pg_catalog','_edb_replicator_pub','_edb_replicator_sub','_edb_scheduler')";
    private static final String QUERY_EPAS10_GET_CHILD_PARTITION_TABLES = "SELECT backing_table FROM all_tab_partitions WHERE schema_name='@SCHEMA_NAME' AND table_name='@TABLE_NAME' UNION "
        + "SELECT backing_table FROM all_tab_subpartitions WHERE schema_name='@SCHEMA_NAME' AND table_name='@TABLE_NAME'";
    private static final String QUERY_PG10_GET_CHILD_PARTITION_TABLES = "SELECT rel.relname AS partition_name,nsp.nspname AS schema_name, (CASE WHEN rel.relkind = 'p' THEN true ELSE false END) AS is_partitioned "
        + "FROM (SELECT * FROM pg_inherits WHERE inhparent = (SELECT relfilenode::oid FROM pg_class c,pg_namespace n WHERE c.relnamespace = n.oid AND n.nspname='@SCHEMA_NAME' AND c.relname='@TABLE_NAME')::oid) inh "
        + "LEFT JOIN pg_class rel ON inh.inhrelid = rel.oid LEFT JOIN pg_namespace nsp ON rel.relnamespace = nsp.oid "
        + "WHERE rel.relispartition";
    protected boolean hasSubServerIdsListLoaded = false;
    /**
     * This variant takes the schema and table as bind parameters, in that order. Partitions are
     * returned as "schema.partition" in oid order.
     */
    private static final String QUERY_PG10_EPAS10_GET_CHILD_PARTITION_TABLES = "SELECT nsp.nspname || '.' || rel.relname AS partition_name FROM \n"
        + "(SELECT * FROM pg_inherits WHERE inhparent = \n"
        + "   (select c.oid from pg_class c,pg_namespace n \n"
        + "   where c.relnamespace = n.oid\n"
        + "   and n.nspname =?\n"
        + "   and c.relname = ?)::oid) inh\n"
        + "LEFT JOIN pg_class rel ON inh.inhrelid = rel.oid\n"
        + "LEFT JOIN pg_namespace nsp ON rel.relnamespace = nsp.oid\n"
        + "WHERE rel.relispartition\n"
        + "ORDER BY rel.oid";

    /**
     * The %s placeholders are filled by String.format, taking the schema qualifier first and then,
     * in the second query, the table name.
     */
    private static final String QUERY_INSERT_INTO_RREP_LOCK = "INSERT INTO %srrep_lock VALUES(?)";
    private static final String QUERY_CUSTOM_COLUMN_MAP_DETAILS = "SELECT * FROM %s%s WHERE pub_id=?";
    private static final String QUERY_PUBLICATION_DB_ID = " SELECT pub_db_id FROM @CONTROL_SCHEMAxdb_publications WHERE pub_id=?";
}
