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
import com.drararix.replication.backend.dao.connection.ConnectionManager;
import com.drararix.replication.backend.dao.connection.RREPConnection;
import com.drararix.replication.common.Messages;
import java.sql.Savepoint;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import com.drararix.replication.backend.metadata.Table;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.Types;
import java.util.Collections;
import java.util.Iterator;
import java.util.Properties;
import com.drararix.replication.backend.dao.dbhandler.DBHandler;
import com.drararix.replication.backend.metadata.MetaDataFactory;
import com.drararix.replication.backend.RepConstants.DATABASE_TYPE;
import com.drararix.replication.backend.RepConstants.REPLICATION_GROUP;
import com.drararix.replication.backend.dao.subscriber.SubscriberDAO;
import com.drararix.replication.backend.metadata.Subscription;
import com.drararix.replication.remote.SubServers;
import com.drararix.replication.utility.ModifiedPublishedTable;
import com.drararix.replication.utility.PublicationInformation;
import java.util.Hashtable;
import com.drararix.replication.backend.RepConstants.CHANGESET_LOG_MODE;
import com.drararix.replication.nodes.ColumnNode;
import com.drararix.replication.nodes.DatetimeColumnNode;
import com.drararix.replication.nodes.NumericColumnNode;
import com.drararix.replication.nodes.PKColumnNode;
import com.drararix.replication.nodes.TableNode;
import com.drararix.replication.nodes.TextColumnNode;
import java.util.HashSet;
import java.util.Set;
import com.drararix.replication.backend.dao.connection.EDBConnection;
import com.drararix.replication.backend.dao.connection.IRREPConnection;
import com.drararix.replication.backend.upgrade.UpgradeController;
import java.io.FileNotFoundException;
import java.io.IOException;
import com.drararix.replication.utility.AllPublicationsInformation;
import com.drararix.replication.backend.RemotePublisherServerImpl;
import com.drararix.replication.backend.dao.connection.OraConnection;
import com.drararix.replication.nodes.PublicationDatabaseNode;
import com.drararix.replication.nodes.PublicationServerNode;
import com.drararix.replication.backend.wal.WALDataController;
import com.drararix.replication.common.ConflictOption;
import com.drararix.replication.common.TableFilter;
import org.apache.cayenne.exp.ExpressionException;
import org.apache.cayenne.exp.ExpressionFactory;
import com.drararix.replication.backend.RepConstants.PubSchedulerJobType;
import com.drararix.replication.common.TableFilterRule;
import com.drararix.replication.backend.RepStatMonitor;
import com.drararix.replication.common.Conflict;
import java.util.Arrays;
import com.drararix.replication.backend.PublishedTablesInfo;
import com.drararix.replication.remote.SnapshotCallback;
import java.net.UnknownHostException;
import org.apache.commons.lang3.StringUtils;
import com.drararix.replication.backend.PubRepRun;
import com.drararix.replication.backend.PubRepStat;
import com.drararix.replication.backend.dao.dbhandler.PGDBHandler;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.Locale;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import com.drararix.replication.utility.PublicationServerPreference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import com.drararix.replication.backend.schedule.SyncEventsJob;
import com.drararix.replication.security.DESDecrypter;
import com.drararix.replication.common.ConnectionFailureException;
import com.drararix.replication.common.TableFilter.TABLE_FILTER_UPDATE_MODE;
import com.drararix.replication.backend.TableRepRun;
import com.drararix.replication.backend.TableRepStat;
import com.drararix.replication.common.SubInfo;
import com.drararix.replication.common.AlteredDDLDBInfo;
import com.drararix.replication.frontend.proxy.ServicesProxyFactory;
import com.drararix.replication.frontend.proxy.SubscriptionServiceProxy;
import com.drararix.replication.backend.dao.dbhandler.SQLServerDBHandler;
import com.drararix.replication.backend.wal.TableObjectFactory;
import com.drararix.replication.parser.ReplicateDDLParser;
import java.util.concurrent.Future;
import com.drararix.replication.backend.dao.connection.PGConnection;
import com.drararix.replication.backend.dao.connection.SQLServerConnection;
import java.util.regex.Pattern;
import com.drararix.replication.backend.MMRReplicationController;
import java.util.LinkedList;
import java.util.TreeMap;
import com.drararix.replication.backend.metadata.Column.DataType;

/**
 * This abstract class offers a generic implementation of {@link IPublisher} methods. To support a specific database server type,
 * derived classes only need to implement the methods that are specific to that particular server type.
 * <p>
 * Builds and installs the trigger DDL that records row changes of a published table into its
 * shadow table.
 * <p>
 * Shared publisher logic. The database type defaults to Oracle, and the MDN database id and type
 * are cached per instance once found.
 * <p>
 * Base of the publisher DAO layer.
 * <p>
 * Abstract base for publication-side data access. The publication-node cache is static, so every
 * subclass instance shares it.
 * <p>
 * Shared publisher logic that issues control-table queries. Subclasses supply the
 * database-specific scheduler schema creation.
 * <p>
 * Base for the publisher DAOs. It defaults to an Oracle publication database and an empty
 * control-schema qualifier; both fields are protected, so subclasses can change them.
 * <p>
 * PublisherDAO implements the common code for database specific DAOs. It contains commonly used methods
 * for Publications. This DAO connects to the control database for reading and writing metadata.
 * <p>
 * Base DAO for publication metadata. It keeps a shared cache of loaded publications, which are
 * rebuilt from the publication and control databases when marked for reload.
 * <p>
 * Publication table management shared by all publication database types. Names are built by
 * prefixing pubDBCtrlSchemaQualifier directly, so a non-empty qualifier includes its trailing
 * separator.
 * <p>
 * Base for publisher DAOs. Subclasses such as OraPublisherDAO and SQLServerPublisherDAO change
 * behaviour through instanceof checks here, and publicationDBType stays ORACLE unless a subclass
 * sets it.
 * <p>
 * This class  do the following tasks
 * update filter clauses of published table
 * <p>
 * Database-neutral publisher operations. Subclasses set publicationDBType and
 * pubDBCtrlSchemaQualifier, which shape the procedure calls and shadow table names built here.
 * <p>
 * Base for database-specific publishers. Subclasses set the database type, the control schema
 * qualifier and the matching DB handler used to parse and build DDL.
 * <p>
 * Base for publisher data access. It replicates tables added to or removed from a publication to
 * the other SMR and MMR nodes, and rolls the publication context back when that fails.
 * <p>
 * Base class for publisher access. Subclasses set publicationDBType, which defaults to Oracle.
 * They also set pubDBCtrlSchemaQualifier, which is prepended directly to table names, so a
 * non-blank value must end with its separator.
 * <p>
 * Shared base for the publisher DAOs: control-table property access, publication id lookups,
 * subscription control schema creation, and the choice of publisher implementation by database
 * type.
 * <p>
 * Base for publisher DAOs. publicationNodeMap is static and shared across all instances, while
 * useCache, the custom mapping map and the database type are per instance.
 * <p>
 * Base for publishers; shared column-mapping reports are built from publication and subscription
 * metadata.
 */
@SuppressWarnings("unchecked")
public abstract class PublisherDAO implements IPublisher {

    /**
     * Global java logger
     * Logger for this class.
     * The Constant logger.
     * A reference to the logger.
     */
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
        loadLicenseInfo();
    }

    @Override
    public boolean isOfflineSnapshot() {
        // parseBoolean yields false for null or any text other than "true" in any case, so an
        // unset property means false. The value is read on every call, not cached here.
        return Boolean.parseBoolean(ServerConf.getProperty(ServerConfProperty.OFFLINE_SNAPSHOT));
    }

    @Override
    public boolean isPersistZeroTxRepEvent() {
        return Boolean.parseBoolean(ServerConf.getProperty(ServerConfProperty.PERSIST_ZERO_TX_REP_EVENT));
    }

    @Override
    public boolean isPersistPubTableRepStats() {
        return Boolean.parseBoolean(ServerConf.getProperty(ServerConfProperty.PERSIST_PUB_TABLE_REP_STATS));
    }

    public static boolean isEnablePerformanceStats() {
        return Boolean.parseBoolean(ServerConf.getProperty(ServerConfProperty.ENABLE_PERFORMANCE_STATS));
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

    /**
     * Map for subscription server IDs,
     * where the key would be a combination of host:port values.
     */
    protected Map<String, Long> subServerIdMap = new HashMap<String, Long>();

    /**
     * These two maps are static and shared by every PublisherDAO instance. subServerIdMap is per
     * instance.
     * Shared by all publisher instances. The concurrent map allows lookups from several threads
     * without extra locking.
     * This map is shared by every DAO instance and keyed by publication ID, so concurrent creates
     * can update it safely.
     * Holds all the publications. First map key is for publication id!
     * Cache of loaded publications keyed by publication id
     */
    protected static Map<Long, Publication> publicationMap = new ConcurrentHashMap<Long, Publication>();

    /**
     * Cache keyed first by publication id, then by pubDBIdForCaching. The same publication can
     * hold a separately built tree per publication database.
     * Memory cache for publication node by pub_id and pub_db_id Cache is invalidated when an add,
     * drop or modify table is done
     */
    protected static Map<Long, Map<Long/* publication db id */, PublicationNode/* publication node */>> publicationNodeMap = new ConcurrentHashMap<Long, Map<Long, PublicationNode>>();

    /** Indicates whether or not to use the caching for this instance of Publication DB. */
    private Boolean useCache = true;

    /**
     * The reference of the database handler specific to the database type
     */
    protected IDBHandler dbHandler = null;

    /**
     * Storing the ALTER Table threads list.
     */
    private final List<Thread> alterDDLMessagesThreads = new ArrayList<Thread>();

    @Override
    public void setMDNDBId(long mdnDBId) {
        this.mdnDBId = mdnDBId;
    }

    /**
     * The MDN DB id.
     * Cached MDN DB ID
     * Stays -1 until an MDN is added through this instance. Non-MDN MMR adds read it to find the
     * MDN's publication and to count MMR nodes.
     * MDN DB ID not set initially
     */
    protected long mdnDBId = -1;

    @Override
    public void setMDNDBType(int mdnDBType) {
        this.mdnDBType = mdnDBType;
    }

    /**
     * The MDN DB type.
     * Cache MDN DB type
     */
    protected int mdnDBType = -1;

    /**
     * License status of this Application
     */
    protected static KeyHandler.LICENSE_TYPE licenseStatus;

    /**
     * License key used for this Application
     */
    protected static String licenseKey;

    /**
     * Remaining trial days, or the age of the installation once the trial has ended.
     */
    protected static long noOfDays;

    protected final static long TRIAL_DAYS = 60;

    /**
     * Set once, when the class is loaded.
     * Server start time
     */
    protected final static long startTime = System.currentTimeMillis();

    /**
     * Elapsed day count at which the license is checked next
     */
    protected static long checkCount = 1;

    protected abstract void createPackages(Connection connection, String... specificPackages) throws SQLException;

    public boolean isUseOldCreateTxSet() {
        return Boolean.parseBoolean(ServerConf.getProperty(ServerConfProperty.USE_OLD_CREATE_TX_SET));
    }

    @Override
    public Map<Long, String> getSubIdToCustomColMapExpression() {
        return subIdToCustomColMapExpression;
    }

    /**
     * Map to maintain the user-defined mapping of the user expressions to a particular mapping pair
     * such as <pub_id,sub_id> or <pub_db_id,sub_db_id>
     */
    protected Map<Long, String> subIdToCustomColMapExpression = null;

    /**
     * Keyed by subscription id; holds the per-subscription map of incompatible type to (compatible
     * type, text) pairs.
     */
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

    /**
     * list to temperorily store pubNodeId which are being created
     * Shared by every instance and read outside this class, so changes happen under
     * SyncEventsJob's sync query lock. An id is removed in the finally block below, even when the
     * copy fails or returns early.
     * Static, so one list is shared by every DAO instance.
     */
    protected static ArrayList<Long> nodeUnderCreationList = new ArrayList<Long>();

    /**
     * The database type defaults to Oracle, and every non-Oracle branch depends on it being set
     * differently.
     * Default Oracle Database
     * Drives the quoting, version and partition branches in getTable.
     * Publication database type
     * Database type this publisher serves. When it differs from a publication's database mode,
     * table metadata and custom column details come from the publisher for that mode instead.
     * Type of the publication database. See also {@link #pubDBCtrlSchemaQualifier}
     * Defaults to Oracle. In this class, only SQLSERVER changes behaviour, by suppressing the
     * loader options for single-master snapshots.
     * Database type of the publication.
     * This defaults to Oracle. It selects the connection type and the cleanup procedure syntax, so
     * a subclass for another database must change it.
     * The database type of publication database.
     * Decides which identifiers count as case-sensitive and are therefore quoted.
     * Database type of the publication node
     * Database type used to open the rollback connections in the MMR add path, whatever each
     * node's own type is.
     * Defaults to ORACLE. ENTERPRISEDB case folding in the partition walks and the script folder
     * in createForeignKeysInControlSchema both depend on it.
     */
    protected RepConstants.DATABASE_TYPE publicationDBType = RepConstants.DATABASE_TYPE.ORACLE;

    /**
     * Replication Handler instance for this Publisher.
     * The MMR handler serves MMR snapshots; every other group uses the default handler.
     * Replication handler used for non-MMR replication.
     */
    private ReplicationHandler replicationHandler = null;

    /**
     * Replication handler used for MMR replication.
     * MMR Replication Handler instance
     */
    private ReplicationHandler mmrReplicationHandler = null;

    protected abstract boolean isPakageExist(Connection connection, String packageName) throws SQLException, RepException;

    public abstract void checkPublicationPackageStatus(Connection connection, ArrayList<Connection> subDBConnList) throws Exception;

    /**
     * This is prepended directly to shadow table names, so it must be empty or already end with
     * the schema separator.
     * Default Oracle DB Control Schema
     * Prefixes control table names in populatePubSubCtrlTable. Only setPublicationDBType replaces
     * it, and only for the PostgreSQL family and SQL Server.
     * Prepended directly to control table names in queries, so when it is set it must carry its
     * own trailing separator.
     * Publication control schema related with source DB type
     * Control schema in publication database. Used for accessing resources in publication database that are created in
     * control schema.
     * Schema qualifier for publisher objects placed in publication/target database.
     * The pub db ctrl schema qualifier.
     * Database schema qualifier for tables in publication database control schema
     * Prefixed directly onto table names, so a non-empty value must end with the separator, as in
     * "schema." followed by "rrep_properties".
     */
    protected String pubDBCtrlSchemaQualifier = ""; // By default, the qualifier is blank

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

    /**
     * This is the cache size passed to each per-publication transaction sequence.
     */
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

    /**
     * Initial load of subscription servers is done or not.
     * Flag set to true if initial load of subscription DB already done.
     */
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

	/**
	 * Create shadow table for the given table at the publisher database.
	 * 
	 * @param schemaQualifier
	 *            schema qualifier for the schema in which the table exists, to be used in the SQL statements
	 * @param table
	 *            table object
	 * @param connection
	 *            connection to the publisher database.
	 * @param repGroup
	 *            replication system type for this publication
	 * @param txSequenceName
	 *            sequence name for the common transaction identifier
	 * @param listCreatedShadowTables
	 *            list of shadow tables, to which the method will add the shadow table it creates.
	 * @exception RepException if an internal exception occurs
	 */
    protected void createShadowTable(String schemaQualifier, ITable table, Connection connection, RepConstants.REPLICATION_GROUP repGroup,
			    String txSequenceName, List<String> listCreatedShadowTables) throws RepException {
		StringBuffer shadowTableQuery = new StringBuffer();
		String allOldColSequence = "";
		String shadowTableName = table.getShadowTableName();
		boolean isMMR = (repGroup == RepConstants.REPLICATION_GROUP.MMR);

		// 1) Add columns for "INSERT" operation
		String allColSequence = table.getNonLOBColumnSQL(null, true);
		// Only non-LOB columns are copied into the shadow table, so a table whose columns are all
		// LOBs leaves nothing to capture and is rejected before any DDL runs.
		if (allColSequence.length() == 0) {
			// the table must have at least one non-LOB column
			throw new RepException("publisher.lob_only.columns", new Object[] { table.getFullName() });
		}

		// 2) Add columns for "DELETE" operation
		if (!isMMR && publicationDBType != RepConstants.DATABASE_TYPE.POSTGRESQL 
				&& publicationDBType != RepConstants.DATABASE_TYPE.ENTERPRISEDB_PGMODE
				&& publicationDBType != RepConstants.DATABASE_TYPE.ENTERPRISEDB
				&& publicationDBType != RepConstants.DATABASE_TYPE.ORACLE
				&& publicationDBType != RepConstants.DATABASE_TYPE.SQLSERVER) {

			String oldPrimColSequence = table.getPKColumnSQL(RepConstants.PRIMARY_KEY_PREFIX, true);
			if (oldPrimColSequence == null) {
				validateTableIdentityKey(table, false);
			}
			allColSequence = allColSequence + ", " + oldPrimColSequence;
		} else {
			allOldColSequence = table.getNonLOBColumnSQL(RepConstants.PRIMARY_KEY_PREFIX, true);
			allColSequence = allColSequence + "," + allOldColSequence;
		}

		// Make the shadow table's columns nullable
		allColSequence = allColSequence.replaceAll("NOT NULL", "NULL");

		// On SQL Server the shadow table is created without a schema prefix. The emptied qualifier
		// is also what gets passed to setShadowTablePrivilages.
		if (publicationDBType == RepConstants.DATABASE_TYPE.SQLSERVER) {
			schemaQualifier = "";
		}

		// Every column fragment ends with a comma, so the PRIMARY KEY clause appended last closes
		// the list. Reordering these appends means the separators must be moved with them.
		shadowTableQuery.append(" CREATE TABLE ").append(schemaQualifier).append(shadowTableName).append(" ( \n")
				.append("rrep_sync_id").append(" ").append(getDBCompatibleType(Column.DataType.NUMERIC))
				.append(" NOT NULL, ").append("rrep_common_id").append(" ")
				.append(getDBCompatibleType(Column.DataType.NUMERIC)).append(" , ")
				.append("rrep_is_lob_changed").append(" ")
				.append(getDBCompatibleType(Column.DataType.NUMERIC)).append(" , ")
				.append("rrep_operation_type").append(" CHAR(1), ");
		// MMR always uses this PostgreSQL timestamp syntax, whatever publicationDBType is.
		if (isMMR) {
			shadowTableQuery.append("rrep_tx_timestamp")
					.append(" TIMESTAMP WITHOUT TIME ZONE DEFAULT CURRENT_TIMESTAMP,");
		} else {
			shadowTableQuery.append("rrep_tx_timestamp").append(" ")
					.append(getDBCompatibleType(Column.DataType.TIMESTAMP));
			if  (publicationDBType == RepConstants.DATABASE_TYPE.POSTGRESQL 
    				|| publicationDBType == RepConstants.DATABASE_TYPE.ENTERPRISEDB
    				|| publicationDBType == RepConstants.DATABASE_TYPE.ENTERPRISEDB_PGMODE) {
				shadowTableQuery.append(" WITHOUT TIME ZONE DEFAULT CURRENT_TIMESTAMP,");
			} else if  (publicationDBType == RepConstants.DATABASE_TYPE.ORACLE) {
				shadowTableQuery.append(" DEFAULT  SYSTIMESTAMP,");
			} else if (publicationDBType == RepConstants.DATABASE_TYPE.SQLSERVER) {
				shadowTableQuery.append(" default  current_timestamp,");
			} else {
				// This throws an unchecked exception rather than RepException, so callers that
				// catch only RepException will not roll back on it.
				throw new UnsupportedOperationException("rrep_tx_timestamp not supported.");
			}
		}

		shadowTableQuery.append(allColSequence).append(", ");
		if (isMMR) {
			shadowTableQuery.append("rrep_tx_conflict_status").append(" char ,");
		}

		shadowTableQuery.append(" PRIMARY KEY (").append("rrep_sync_id").append(") ) ");

		try{
		// This is a hook for subclasses to rewrite the DDL, and the base version returns it
		// unchanged. Any SQLException it throws is reported as a table creation error.
		shadowTableQuery = applyDBMSChangesOnShadowTable(connection, shadowTableQuery);
		} 
		catch ( SQLException ex) {
			logger.severe(ex.getMessage());
			throw new RepException("publisher.create_table_error", new String[] { shadowTableName, ex.getMessage() });
		}

		boolean retryFlag = true;
		String tempShadowTableQuery = shadowTableQuery.toString();
		Savepoint shadowTablesSavePoint = null;
		// The loop ends only on success or on an error that is not "table already exists". Each
		// name collision moves to the next shadow table name option and tries again.
		while (retryFlag) {
			try {
				boolean autoCommit = connection.getAutoCommit();
				// Savepoint so that a failed CREATE can be rolled back before retrying
				if (!autoCommit && publicationDBType.isPGFamily()) {
					shadowTablesSavePoint = connection.setSavepoint();
				}
				PublisherUtil.executeQuery(tempShadowTableQuery, connection, false);

				// The name is recorded before privileges are granted. If granting fails with an
				// error that ends the loop, the caller still finds the table in the list and drops
				// it.
				listCreatedShadowTables.add(shadowTableName);

				setShadowTablePrivilages(schemaQualifier, shadowTableName, table, connection, repGroup, txSequenceName);
				retryFlag = false;
			} catch (SQLException ex) {
				// These error codes and SQL states are the ones treated as "table already exists"
				// here. Any other failure ends creation with a RepException.
				if (ex.getErrorCode() == 955 || ex.getErrorCode() == 2714 ||
						(ex.getSQLState() != null && (ex.getSQLState().equalsIgnoreCase("42P07") || ex.getSQLState().equalsIgnoreCase("42S01"))) ) {
					// the error code indecate the table is already exist

					String prevShadowTableName = shadowTableName;
					shadowTableName = table.getNextShadowTableNameOption();

					// Only the first occurrence is replaced, which is the name right after CREATE
					// TABLE. Column names containing the same text stay as they are.
					tempShadowTableQuery = Utility.replaceFirst(tempShadowTableQuery, prevShadowTableName, shadowTableName);
				} else { // otherwise exception/ throw exception that we have face.
					logger.log(Level.SEVERE, ex.getMessage(), ex);
					throw new RepException("publisher.create_table_error", new String[] { shadowTableName, ex.getMessage() });
				}
				// for retry adding SAVEPOINT
				if (shadowTablesSavePoint != null) {
					try {
						connection.rollback(shadowTablesSavePoint);
					} catch (SQLException sqle) {
						logger.log(Level.SEVERE, sqle.getMessage(), sqle);
					}
				}	
			}
		}
	}

	/**
	 * Returns the column type compatible with the publisher database server.
	 * 
	 * @param columnType
	 *            generic column data type
	 * @return String name of the column type.
	 */
    protected String getDBCompatibleType(Column.DataType columnType) {
		// By default this returns the enum constant's name, for example NUMERIC. Subclasses
		// override it where the server spells the type differently.
		return columnType.toString();
	}

	/**
	 * Applies the custom changes as required by DBMS related to the shadow table.
	 * 
	 * @param connection
	 *            connection to the publisher database.
	 * @param shadowTableQuery
	 *            buffer that has shadow table create query.
	 * @return shadowTableQuery
	 * @throws SQLException 
	 */
    protected StringBuffer applyDBMSChangesOnShadowTable(Connection connection, StringBuffer shadowTableQuery) throws SQLException {
		return shadowTableQuery;
	}

	
	/**
	 * Applies the custom changes as required by DBMS related to the txsetlog table.
	 * 
	 * @param txSetLogTableQuery
	 *            buffer that has txseqlog table create query
	 * @return txSetLogTableQuery after the changes
	 */
    protected StringBuffer applyDBMSChangesOnTxSetLogTable(StringBuffer txSetLogTableQuery) {
		return txSetLogTableQuery;
	}

	/**
	 * Formats the primary key column sequence as required by DBMS while constructing the shadow table triggers.
	 * 
	 * @param colNameSeq
	 *            comma separated list of primary key column sequence.
	 * @return column name sequence.
	 */
    protected String formatPrimaryKeyColSeqForUpdateTrigger(String colNameSeq) {
		// Joins key columns with a quoted comma concatenation for trigger SQL. For example, "a,b"
		// becomes "a||''','''||b". Tokens are not trimmed, and an empty input returns "".
		StringBuilder colSeq = new StringBuilder();

		String[] tokens = colNameSeq.split(",");
		if (tokens != null) {
			for (int i = 0; i < tokens.length; i++) {
				if (i == 0) {
					colSeq.append(tokens[i]);
				} else {
					colSeq.append("||''','''||");
					colSeq.append(tokens[i]);
				}
			}
		}

		return colSeq.toString();
	}

	/**
	 * Creates the table level shadow tables and shadow table triggers on each table that is a part of the given publication.
	 * 
	 * @param pubId
	 *            is the unique identifier of the publication.
	 * @param pubDBId
	 *            is the unique identifier of the publication database.
	 * @exception RepException if an internal exception occurs
	 */
    @Override
	public void createShadowTableTriggers(long pubId, long pubDBId) throws RepException {
		// Everything is created as MMR. If one table fails, every shadow table created so far is
		// dropped, along with the triggers of tables that finished, and then the error is
		// rethrown. The shadow table of the failing table is in the list, but its trigger is not.
		Connection pubDBConn = null;
		List<ITable> listTablesWithCreatedTriggers = new ArrayList<ITable>();
		List<String> listCreatedShadowTables = new ArrayList<String>();

		try {
			Publication pub = getPublication(pubId);
			pubDBConn = ConnectionManager.getInstance().getPublisherConnection(pubDBId).getNonPooledConnection();

			@SuppressWarnings("unchecked")
			ArrayList<ITable> tableList = pub.getTablesList();
			for (ITable table : tableList) {
				try {
					createShadowTable(pubDBCtrlSchemaQualifier, table, pubDBConn,
							RepConstants.REPLICATION_GROUP.MMR, pubDBCtrlSchemaQualifier + "rrep_tx_seq",
							listCreatedShadowTables);
					createShadowTableTriggers(table, pubDBConn, RepConstants.REPLICATION_GROUP.MMR, true,
							 pubDBCtrlSchemaQualifier + "rrep_tx_seq");
					listTablesWithCreatedTriggers.add(table);
				} catch (RepException re) {
					logger.severe(Messages.getMessage("general.error", new Object[] { re.getMessage() }));

					if (listCreatedShadowTables.size() > 0) {
						PublisherUtil.dropSchemaObjects(pubDBConn, listCreatedShadowTables,
								RepConstants.SCHEMA_OBJECT_TYPE.TABLE, pubDBCtrlSchemaQualifier, publicationDBType);
					}

					if (listTablesWithCreatedTriggers.size() > 0) {
						PublisherUtil
								.dropTableTriggers(pubDBConn, listTablesWithCreatedTriggers, true, false, publicationDBType);
					}

					throw re;
				}
			}
		} catch (SQLException ex) {
			throw new RepException(ex);
		} finally {
			// The non-pooled connection is closed on every path, including after a rollback.
			RREPConnection.closeConnection(pubDBConn);
		}
	}

	/**
	 * Drops and recreates the shadow table triggers on each table that is a part of the given publication. The recreated
	 * triggers are enabled unless the existing triggers were disabled.
	 * 
	 * @param pubId
	 *            is the unique identifier of the publication.
	 * @param pubDBId
	 *            is the unique identifier of the publication database.
	 * @exception RepException if an internal exception occurs
	 */
    @Override
	public void upgradeShadowTableTriggers(long pubId, long pubDBId) throws RepException {
		Connection pubDBConn = null;

		try {
			Publication pub = getPublication(pubId);
			pubDBConn = ConnectionManager.getInstance().getPublisherConnection(pubDBId).getNonPooledConnection();

			@SuppressWarnings("unchecked")
			ArrayList<ITable> tableList = pub.getTablesList();
			boolean isTriggerDisabled = false;

			// the first table's insert trigger tells whether the triggers are disabled
			for(ITable table : tableList) {
				isTriggerDisabled = isTriggerDisabled(pubDBConn, table.getInsertTriggerName(), table.getSchemaName());
				break;
			}
			
			// All triggers are dropped before any are recreated. A failure later leaves the tables
			// already processed with new triggers and the rest with none.
			PublisherUtil.dropTableTriggers(pubDBConn, tableList, true, false, publicationDBType);

			for (ITable table : tableList) {
				try {
					createShadowTableTriggers(table, pubDBConn, pub.getRepGroup(), true, pubDBCtrlSchemaQualifier
							+ "rrep_tx_seq");
					if (!isTriggerDisabled && !enableTableTriggers(Utility.removeEnclosingQuotes(table.getSchemaName()), table.getName(true),
							table.isSchemaNameCaseSensitive(), table.isCaseSensitive(), pubDBConn,
							true, RepConstants.REPLICATION_GROUP.SMR, table.getParentPublication().isParentBDRNode())) {
						logger.severe("Triggers not enabled:" +table.getFullName());
					}
				} catch (RepException re) {
					logger.severe(Messages.getMessage("general.error", new Object[] { re.getMessage() }));
					throw re;
				}
			}
		} catch (SQLException ex) {
			throw new RepException(ex);
		} finally {
			RREPConnection.closeConnection(pubDBConn);
		}
	}

	/**
	 * Creates the table level TRUNCATE triggers on each table that is a part of the given publication.
	 * 
	 * @param pubId
	 *            is the unique identifier of the publication.
	 * @param pubDBId
	 *            is the unique identifier of the publication database.
	 * @exception RepException if an internal exception occurs
	 */
    @Override
	public void createWALEventTriggers(long pubId, long pubDBId) throws RepException {
		// On failure only the truncate triggers created so far are dropped, because of the
		// false/true flags. Row triggers are left as they are.
		Connection pubDBConn = null;
		List<ITable> listTablesWithCreatedTriggers = new ArrayList<ITable>();

		try {
			Publication pub = getPublication(pubId);
			pubDBConn = ConnectionManager.getInstance().getPublisherConnection(pubDBId).getNonPooledConnection();

			@SuppressWarnings("unchecked")
			ArrayList<ITable> tableList = pub.getTablesList();
			for (ITable table : tableList) {
				try {
					createTableTruncateEventTrigger(pubDBConn, table, RepConstants.REPLICATION_GROUP.MMR, true);
					listTablesWithCreatedTriggers.add(table);
				} catch (RepException re) {
					logger.severe(Messages.getMessage("general.error", new Object[] { re.getMessage() }));

					if (listTablesWithCreatedTriggers.size() > 0) {
						PublisherUtil
								.dropTableTriggers(pubDBConn, listTablesWithCreatedTriggers, false, true, publicationDBType);
					}
					throw re;
				}
			}
		} catch (SQLException ex) {
			throw new RepException(ex);
		} finally {
			RREPConnection.closeConnection(pubDBConn);
		}
	}

	/**
	 * Creates the table TRUNCATE trigger. Not supported by default.
	 * 
	 * @param conn
	 *            connection to the publication database
	 * @param table
	 *            table object
	 * @param repGroup
	 *            replication system type for this table
	 * @param acquireExclusiveLock
	 *            <code>true</code> if trigger creation should acquire an exclusive lock on the table
	 * @exception RepException if an internal exception occurs
	 */
    protected void createTableTruncateEventTrigger(Connection conn, ITable table, RepConstants.REPLICATION_GROUP repGroup,
			boolean acquireExclusiveLock) throws RepException {

		// Database types that support truncate triggers override this method.
		throw new UnsupportedOperationException();
	}

	
	 /**
	  * Builds the insert, update and delete log triggers that write into the shadow table, then
	  * creates them in that order. For MMR, or for a PostgreSQL or EDB publication database, the
	  * update trigger is the dynamic one that records only the non-key columns that changed.
	  */
    protected void createShadowTableTriggers(ITable table, Connection connection, RepConstants.REPLICATION_GROUP repGroup, boolean acquireExclusiveLock, String txSequenceName) throws RepException
	     {
	         boolean isMMR = repGroup == RepConstants.REPLICATION_GROUP.MMR;
	         boolean isPGEDBPubDB = publicationDBType == RepConstants.DATABASE_TYPE.POSTGRESQL
	                 || publicationDBType == RepConstants.DATABASE_TYPE.ENTERPRISEDB
	                 || publicationDBType == RepConstants.DATABASE_TYPE.ENTERPRISEDB_PGMODE;
	         String colNames[] = new String[0];
	         String colTypes[] = new String[0];
	         List<String> colNameList = new ArrayList<String>();
	         List<String> colTypeList = new ArrayList<String>();
	         // colNames and colTypes are filled in step, so index i in one always matches index i
	         // in the other.
	         for (Column col : table.getColumns())
	         {
	             // Skip LONG and raw binary columns
	             if (!col.isRawBinary() && !col.isLong())
	             {
	                 colNameList.add(col.getName());
	                 // The type string comes from a different getter per database. The later
	                 // type-name tests, such as "bytea" or "JSONB", match only the PostgreSQL or
	                 // EDB form.
	                 if (isPGEDBPubDB)
	                 {
	                     colTypeList.add(col.getExDataType());
	                 }
	                 else
	                 {
	                     colTypeList.add(col.getDataTypeString());
	                 }
	             }
	         }

	         colNames = colNameList.toArray(colNames);
	         colTypes = colTypeList.toArray(colTypes);

	         // contains() against colNames matches only when key names are spelled exactly like
	         // column names.
	         Collection<String> primColsList = table.getIdentityKeys();
	         String primCols[] = primColsList.toArray(new String[0]);

	         String tableName = table.getFullName();
	         String primaryColNameSeq = PublisherUtil.getPrimaryColumnNameList(primCols);
	         String colNameSeqPrefixNewRow = this.getColumnNameSequence(colNames, ":NEW.", table, false);
	         String primColNameSeqPrefixOldRow = this.getColumnNameSequence(primCols, ":OLD.", table, false);
	         this.getColumnNameSequence(primCols, ":NEW.", table, false);

	         // The generation time is embedded in every trigger's header, so regenerated DDL
	         // differs on each run.
	         String currentDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z").format(Calendar.getInstance().getTime());

	         StringBuffer triggerHeaderComment = new StringBuffer();
	         triggerHeaderComment.append("--------------------------------------------------------\n")
	         .append("--  GENERATED BY EnterpriseDB Replicator\n").append("--  ").append(currentDateTime)
	         .append(" \n").append("--  DON'T MAKE CHANGES IN THE CODE.\n")
	         .append("--------------------------------------------------------\n\n");

	         StringBuffer updateMMRTrigger = new StringBuffer();
	        if (isMMR || isPGEDBPubDB) {
	        	
	        	// This stays null on Oracle, which disables the bytea-specific logging.
	        	String byteaOutput = null;
	            if (isPGEDBPubDB)
	            {
	                byteaOutput = PublisherUtil.getByteaOutputGUC(connection);
	            }

	            updateMMRTrigger.append(" CREATE TRIGGER ").append(table.getUpdateTriggerName()).append("\n").append(" AFTER UPDATE ON ").append(tableName).append("\n")
	            .append(triggerHeaderComment.toString()).append(" FOR EACH ROW \n").append("DECLARE \n");

	            // On Oracle, col and col_value are declared with a length, so each one holds at
	            // most 4000 characters of changed names or values.
	            if (publicationDBType == RepConstants.DATABASE_TYPE.ORACLE)
	            {
	               updateMMRTrigger.append(" col varchar2(4000); \n").append(" col_value varchar2(4000); \n");
	            }
	            else
	            {
		            updateMMRTrigger.append(" col varchar2; \n")
		            .append(" col_value varchar2; \n");
	            }

	            updateMMRTrigger.append("BEGIN \n");
	            for (int i = 0; i < colNames.length; i++)
	            {
	                // Key columns are skipped here because every logged row already carries the
	                // new and old key values in their own columns.
	                if (!primColsList.contains(colNames[i]))
	                {
	                	//PG: if column name is a procedural language SQL keyword, enclose in double-quotes
	                    String referencedColName = (isProcLanguageKeyword(colNames[i]) ? "\"" + colNames[i] + "\"" : colNames[i]);
	                    // Types listed here are compared and logged through a cast to text
	                    if (!colTypes[i].equalsIgnoreCase("BOX") && !colTypes[i].equalsIgnoreCase("CIRCLE") && !colTypes[i].equalsIgnoreCase("LSEG")
	                            && !colTypes[i].equalsIgnoreCase("PATH") && !colTypes[i].equalsIgnoreCase("POINT") && !colTypes[i].equalsIgnoreCase("POLYGON")
	                            && !colTypes[i].equalsIgnoreCase("XML") && !colTypes[i].equalsIgnoreCase("XMLTYPE") && !colTypes[i].equalsIgnoreCase("JSON")
	                            && !colTypes[i].equalsIgnoreCase("JSONB") && !colTypes[i].equalsIgnoreCase("TXID_SNAPSHOT") && !colTypes[i].equalsIgnoreCase("MONEY")
	                            && !colTypes[i].equalsIgnoreCase("smallint[]") && !colTypes[i].equalsIgnoreCase("text[]") && !colTypes[i].equalsIgnoreCase("real[]")
	                            && !colTypes[i].equalsIgnoreCase("bigint[]") && !colTypes[i].equalsIgnoreCase("time with time zone[]")
	                            && !colTypes[i].equalsIgnoreCase("time(6) with time zone[]") && !colTypes[i].equalsIgnoreCase("time(6) without time zone[]"))
	                    {
	                        // Bytea values are cast to text and each backslash is doubled inside
	                        // an E'' literal, so the text \x41 is written as E'\\x41', which reads
	                        // back as \x41. This branch runs only on PostgreSQL or EDB, because
	                        // byteaOutput stays null on Oracle.
	                        if (byteaOutput != null && colTypes[i].equalsIgnoreCase("bytea"))
	                        {
	                            // The null transitions are tested separately because <> yields
	                            // NULL when either side is NULL. Without them, a change to or from
	                            // NULL would not be logged.
	                            updateMMRTrigger.append("IF (:NEW.").append(referencedColName).append(" IS NULL AND :OLD.").append(referencedColName).append(" IS NOT NULL)")
	                            .append(" OR (:NEW.").append(referencedColName).append(" IS NOT NULL AND :OLD.").append(referencedColName).append(" IS NULL)")
	                            .append(" OR :NEW.").append(referencedColName).append(" <> :OLD.").append(referencedColName)
	                            .append(" THEN \n").append("  IF :NEW.").append(referencedColName).append(" IS NOT NULL THEN \n").append("   col := col || '")
	                            .append(referencedColName).append(",';\n").append("   col_value := col_value || 'E'''||REPLACE(:NEW.").append(referencedColName).append("::TEXT,E'\\\\',E'\\\\\\\\') ||''',' ;\n").append("  END IF;\n")
	                            .append("  IF :OLD.").append(referencedColName).append(" IS NOT NULL THEN \n")
	                            .append("   col := col || '").append(Column.getPrefixedName("rrep_old_", colNames[i], table)).append(",';\n")
	                            .append("   col_value := col_value || 'E'''||REPLACE(:OLD.").append(referencedColName).append("::TEXT,E'\\\\',E'\\\\\\\\') ||''',' ;\n")
	                            .append("  END IF;\n").append("END IF ;\n");
	                        }
	                        else
	                        {
	                            updateMMRTrigger.append(" IF (:NEW.").append(referencedColName).append(" IS NULL AND :OLD.").append(referencedColName).append(" IS NOT NULL)")
	                            .append(" OR (:NEW.").append(referencedColName).append(" IS NOT NULL AND :OLD.").append(referencedColName).append(" IS NULL)")
	                            .append(" OR :NEW.").append(referencedColName).append(" <> :OLD.").append(referencedColName)
	                            .append(" THEN \n").append("  IF :NEW.").append(referencedColName).append(" IS NOT NULL THEN \n").append("   col := col || '")
	                            .append(referencedColName).append(",';\n");
	                            if (colTypes[i].equalsIgnoreCase("TSQUERY") || colTypes[i].equalsIgnoreCase("TSVECTOR"))
	                            {
	                                updateMMRTrigger.append("   col_value := col_value || cast(:NEW.").append(referencedColName).append(" as text) ").append("||',' ;\n");
	                            }
	                            else
	                            if (colTypes[i].equalsIgnoreCase("CIDR") || colTypes[i].equalsIgnoreCase("INET") || colTypes[i].equalsIgnoreCase("MACADDR") || colTypes[i].toUpperCase().startsWith("BIT"))
	                            {
	                                updateMMRTrigger.append("   col_value := col_value || ''''||cast(:NEW.").append(referencedColName).append(" as text) ").append("||''',' ;\n");
	                            }
	                            else
	                            if (this instanceof EDBPublisherDAO && (colTypes[i].toUpperCase().startsWith("CHARACTER") || colTypes[i].equalsIgnoreCase("text") || colTypes[i].equalsIgnoreCase("clob")))
	                            {
	                                updateMMRTrigger.append("   col_value := col_value || quote_literal(:NEW.").append(referencedColName).append(") ").append("||',' ;\n");
	                            }
	                            else
	                            {
	                                updateMMRTrigger.append("   col_value := col_value || ").append(quotedTriggerValue(":NEW." + referencedColName)).append("||',' ;\n");
	                            }
	                            updateMMRTrigger.append("  END IF;\n").append("  IF :OLD.").append(referencedColName).append(" IS NOT NULL THEN \n")
	                            .append("   col := col || '").append(Column.getPrefixedName("rrep_old_", colNames[i], table)).append(",';\n");
	                            if (colTypes[i].equalsIgnoreCase("TSQUERY") || colTypes[i].equalsIgnoreCase("TSVECTOR"))
	                            {
	                                updateMMRTrigger.append("   col_value := col_value || cast(:OLD.").append(referencedColName).append(" as text)").append("||',' ;\n");
	                            }
	                            else
	                            if (colTypes[i].equalsIgnoreCase("CIDR") || colTypes[i].equalsIgnoreCase("INET") || colTypes[i].equalsIgnoreCase("MACADDR") || colTypes[i].toUpperCase().startsWith("BIT"))
	                            {
	                                updateMMRTrigger.append("   col_value := col_value || ''''||cast(:OLD.").append(referencedColName).append(" as text) ").append("||''',' ;\n");
	                            }
	                            else
	                            if (this instanceof EDBPublisherDAO && (colTypes[i].toUpperCase().startsWith("CHARACTER") || colTypes[i].equalsIgnoreCase("text") || colTypes[i].equalsIgnoreCase("clob")))
	                            {
	                                updateMMRTrigger.append("   col_value := col_value ||quote_literal(:OLD.").append(referencedColName).append(")||',' ;\n");
	                            }
	                            else
	                            {
	                                updateMMRTrigger.append("   col_value := col_value || ").append(quotedTriggerValue(":OLD." + referencedColName)).append("||',' ;\n");
	                            }
	                            updateMMRTrigger.append("  END IF;\n").append(" END IF ;\n");
	                        }
	                    }
	                    else
	                    {
	                        // The listed types are compared and logged through their text form,
	                        // while the NULL checks still use the raw values.
	                        updateMMRTrigger.append(" IF (:NEW.").append(referencedColName).append(" IS NULL AND :OLD.").append(referencedColName).append(" IS NOT NULL)").append(" OR (:NEW.")
	                        .append(referencedColName).append(" IS NOT NULL AND :OLD.").append(referencedColName).append(" IS NULL)")
	                        .append(" OR cast(:NEW.").append(referencedColName).append(" as text) ").append(" <> cast(:OLD.").append(referencedColName).append(" as text) ").append(" THEN \n")
	                        .append("  IF :NEW.").append(referencedColName).append(" IS NOT NULL THEN \n").append("   col := col || '").append(referencedColName).append(",';\n")
	                        .append("   col_value := col_value || ").append(quotedTriggerValue("cast(:NEW." + referencedColName + " as text)")).append("||',' ;\n").append("  END IF;\n")
	                        .append("  IF :OLD.").append(referencedColName).append(" IS NOT NULL THEN \n").append("   col := col || '").append(Column.getPrefixedName("rrep_old_", colNames[i], table)).append(",';\n")
	                        .append("   col_value := col_value || ").append(quotedTriggerValue("cast(:OLD." + referencedColName + " as text)")).append("||',' ;\n").append("  END IF;\n").append(" END IF ;\n");
	                    }
	                }
	            }

	            // When no non-key column changed, col is still empty and a row is logged only if
	            // the key changed. Both NULL and '' are tested because Oracle treats the empty
	            // string as NULL.
	            updateMMRTrigger.append(" IF (col IS NULL OR col = '') THEN\n");
	            updateMMRTrigger.append("  IF (").append(getPKChangeCheckCondition(primCols, ":OLD.", ":NEW.")).append(") THEN\n");
	            updateMMRTrigger.append("   EXECUTE  immediate ").append("'INSERT INTO ").append(pubDBCtrlSchemaQualifier)
	            .append((table.isChildPartitionTable() ? table.getParentPartitionTable().getShadowTableName() : table.getShadowTableName())).append(" \n (")
	            .append("rrep_sync_id")
	            .append(", ").append("rrep_operation_type")
	            .append(",").append(getColumnNameSequence(primCols, "", table, false))
	            .append(",").append(getColumnNameSequence(primCols, RepConstants.PRIMARY_KEY_PREFIX, table, false));

	            // Single quotes in the sequence construct are doubled because it sits inside the
	            // EXECUTE IMMEDIATE string literal. For example, nextval('s') becomes
	            // nextval(''s'').
	            updateMMRTrigger.append(" ) VALUES ( ")
	            .append(getSequenceNextValConstruct(txSequenceName).replaceAll("'", "''")).append(",''U'',''' ||")
	            .append(formatPrimaryKeyColSeqForUpdateTrigger(getColumnNameSequence(primCols, ":NEW.", table, false)))
	            .append("||''','''||")
	            .append(formatPrimaryKeyColSeqForUpdateTrigger(getColumnNameSequence(primCols, ":OLD.", table, false)))
	            .append(" || ");

	            updateMMRTrigger.append(" ''' )'; \n");

	            // On non-Oracle databases the trigger returns NULL when no column changed
	            if(publicationDBType == RepConstants.DATABASE_TYPE.ORACLE)
	            {}
	                else
	                {
	                    updateMMRTrigger.append("  ELSE\n ");
	                    updateMMRTrigger.append("  RETURN NULL;\n ");
	                }

	            updateMMRTrigger.append(" END IF;\n ");
	            updateMMRTrigger.append("ELSE\n");
	            updateMMRTrigger.append("  col_value := RTRIM(col_value, ','); \n"); // strip last , from sequence
	            updateMMRTrigger.append("  col := RTRIM(col, ','); \n"); // strip last , from sequence

	            updateMMRTrigger.append("  EXECUTE immediate").append("'INSERT INTO ").append(pubDBCtrlSchemaQualifier)
	            .append((table.isChildPartitionTable() ? table.getParentPartitionTable().getShadowTableName() : table.getShadowTableName())).append(" \n (")
	            .append("rrep_sync_id") .append(", ")
	            .append("rrep_operation_type").append(",")
	            .append(getColumnNameSequence(primCols, "", table, false)).append(",")
	            .append(getColumnNameSequence(primCols, RepConstants.PRIMARY_KEY_PREFIX, table, false));
	            // When every logged column is a key column, col and col_value are never filled.
	            // The dynamic column list and its values are then left out, so no trailing comma
	            // reaches the INSERT.
	            if (colNames.length != primColsList.size())
	            {
	                // col is spliced into the statement text at trigger run time, so its names
	                // must line up one for one with the values in col_value.
	                updateMMRTrigger.append(", '").append("|| col || ' ");
	            }
	            updateMMRTrigger.append(" ) VALUES ( ")
	            .append(getSequenceNextValConstruct(txSequenceName).replaceAll("'", "''")).append(",''U'',''' ||")
	            .append(formatPrimaryKeyColSeqForUpdateTrigger(getColumnNameSequence(primCols, ":NEW.", table, false)))
	            .append("||''','''||")
	            .append(formatPrimaryKeyColSeqForUpdateTrigger(getColumnNameSequence(primCols, ":OLD.", table, false)))
	            .append(" || ");
	            if (colNames.length != primColsList.size())
	            {
	                updateMMRTrigger.append("''',' || col_value ||");
	            }
	            updateMMRTrigger.append("')'; \n");

	            updateMMRTrigger.append(" END IF;\n");
	            updateMMRTrigger.append("END; \n");
	        }

	        // VALUES is left open, and the trigger bodies append the operation type and column
	        // values in the same order as the column list.
	        StringBuffer shadowTableQuery = new StringBuffer();
	        // Child partitions log into the parent partition's shadow table.
	        shadowTableQuery.append(" INSERT INTO ").append(pubDBCtrlSchemaQualifier).append((table.isChildPartitionTable() ? table.getParentPartitionTable().getShadowTableName() : table.getShadowTableName())).append(" \n (")
	        .append("rrep_sync_id").append(", ")
	        .append("rrep_is_lob_changed").append(", ")
	        .append("rrep_operation_type").append(", ").append(getColumnNameSequence(colNames, "", table, false))
	        .append(") \n VALUES (")
	        .append(getSequenceNextValConstruct(txSequenceName)).append(", ").append("v_isLOBChanged");

	        // The update variant also lists the old key columns under PRIMARY_KEY_PREFIX, and
	        // these are filled from the :OLD row.
	        StringBuffer updateTrigShadowTableQuery = new StringBuffer();
	        updateTrigShadowTableQuery.append(" INSERT INTO ").append(pubDBCtrlSchemaQualifier).append((table.isChildPartitionTable() ? table.getParentPartitionTable().getShadowTableName() : table.getShadowTableName())).append(" \n (")
	        .append("rrep_sync_id").append(", ")
	        .append("rrep_is_lob_changed").append(", ")
	        .append("rrep_operation_type").append(", ")
	        .append(getColumnNameSequence(colNames, "", table, false))
	        .append(", ").append(getColumnNameSequence(primCols, RepConstants.PRIMARY_KEY_PREFIX, table, false))
	        .append(") \n VALUES (")
	        .append(getSequenceNextValConstruct(txSequenceName)).append(", ").append("v_isLOBChanged");

	        // Deletes log only the key columns.
	        StringBuffer delTriggerShadowTableQuery = new StringBuffer();
	        delTriggerShadowTableQuery.append(" INSERT INTO ").append(pubDBCtrlSchemaQualifier).append((table.isChildPartitionTable() ? table.getParentPartitionTable().getShadowTableName() : table.getShadowTableName())).append(" \n (")
	        .append("rrep_sync_id").append(", ").append("rrep_operation_type")
	        .append(", ").append(getColumnNameSequence(primCols, "", table, false)).append(") \n VALUES (")
	        .append(getSequenceNextValConstruct(txSequenceName));

	        StringBuffer bUpdTriggerQuery = new StringBuffer();
	        bUpdTriggerQuery.append(" CREATE TRIGGER ").append(RepConstants.getBeforeUpdateTriggerName(tableName)).append("\n").append(" BEFORE UPDATE OF ")
	        .append(primaryColNameSeq).append(" ON ").append(tableName).append("\n").append(triggerHeaderComment.toString())
	        .append(" DECLARE \n commonID NUMBER; \n").append("BEGIN \n")
	        .append(" SELECT ").append(getSequenceNextValConstruct(txSequenceName)).append(" INTO commonID FROM dual;\n")
	        .append(" -- the post-update trigger will read rrep_common_seq.CURRVAL into \"common_id\"\n")
	        .append(" -- that is used to group together the related txs in a single Update statement.\n\n").append("END; ");

	        String piTriggerName = table.getInsertTriggerName();
	        StringBuffer insTriggerQuery = new StringBuffer();
	        // The LOB check statement runs before the insert so that v_isLOBChanged is set when
	        // the row is written.
	        insTriggerQuery.append(" CREATE TRIGGER ").append(piTriggerName).append(" \n").append(" AFTER INSERT ON ").append(tableName).append(" \n").append(triggerHeaderComment.toString())
	        .append(" FOR EACH ROW ").append(" \n").append(" DECLARE ").append("v_isLOBChanged")
	        .append(" NUMBER := 0; \n").append("BEGIN \n").append(table.getShadowTableLOBCheckStatement()).append(shadowTableQuery.toString()).append(", 'I', ")
	        .append(colNameSeqPrefixNewRow).append("); \n").append("END; ");

	        String puTriggerName = table.getUpdateTriggerName();
	        StringBuffer updTriggerQuery = new StringBuffer();
	        updTriggerQuery.append(" CREATE TRIGGER ").append(puTriggerName).append("\n").append(" AFTER UPDATE ON ")
	        .append(tableName).append("\n").append(triggerHeaderComment.toString()).append(" FOR EACH ROW ").append(" \n")
	        .append(" DECLARE ").append("v_isLOBChanged").append(" NUMBER := 0; \n").append("BEGIN \n")
	        .append(table.getShadowTableLOBCheckStatement()).append(updateTrigShadowTableQuery.toString()).append(", 'U',").append(colNameSeqPrefixNewRow).append(", ")
	        .append(primColNameSeqPrefixOldRow).append("); \n").append("END;");

	        String pdTriggerName = table.getDeleteTriggerName();
	        StringBuffer delTriggerQuery = new StringBuffer();
	        delTriggerQuery.append(" CREATE TRIGGER ").append(pdTriggerName).append("\n").append(" AFTER DELETE ON ").append(tableName).append("\n")
	        .append(triggerHeaderComment.toString()).append(" FOR EACH ROW ").append("\n").append("BEGIN ").append("\n")
	        .append(delTriggerShadowTableQuery.toString()).append(", 'D', ").append(primColNameSeqPrefixOldRow).append("); \n")
	        .append("END; ");

	        // The disable flag is set only when an exclusive lock is requested and the snapshot is
	        // not offline.
	        boolean disableTriggerFlag = true;
	        if (!acquireExclusiveLock || isOfflineSnapshot())
	        {
	            disableTriggerFlag = false;
	        }

	        // Each trigger is created in its own try block, and a false return is reported as a
	        // timeout.
	        try
	        {
	            if (!createTableLogTrigger(tableName, piTriggerName, insTriggerQuery.toString(), disableTriggerFlag, connection, acquireExclusiveLock))
	            {
	                throw new RepException("publisher.trigger_creation_timeout", null);
	            }
	        }
	        catch (SQLException sqle)
	        {
	        	logger.log(Level.SEVERE, sqle.getMessage(), sqle);
	            // Oracle error 1013 (ORA-01013) is reported as a timeout. Only this first creation
	            // also matches the message text, and it is also the only one that attaches the
	            // reason to the timeout.
	            if (sqle.getErrorCode() == 1013 || sqle.getMessage().indexOf("ORA-01013") >= 0)
	            {
	                throw new RepException("publisher.trigger_creation_timeout", new Object[] { "\nReason:\n" + sqle.getMessage() });
	            }
	            else
	            {
	                throw new RepException("publisher.trigger_creation_failed", new Object[] { "\nReason:\n" + sqle.getMessage() });
	            }
	        }

	        try
	        {
	            // The static update trigger is used only for a non-MMR group on a database that is
	            // not PostgreSQL or EDB.
	            if (!createTableLogTrigger(tableName, puTriggerName, (!isMMR && !isPGEDBPubDB) ? updTriggerQuery.toString() : updateMMRTrigger.toString(), disableTriggerFlag, connection, acquireExclusiveLock))
	            {
	                throw new RepException("publisher.trigger_creation_timeout", null);
	            }
	        }
	        catch (SQLException sqle)
	        {
	        	logger.log(Level.SEVERE, sqle.getMessage(), sqle);
	            if (sqle.getErrorCode() == 1013)
	            {
	                throw new RepException("publisher.trigger_creation_timeout", null);
	            }
	            else
	            {
	                throw new RepException("publisher.trigger_creation_failed", new Object[] { "\nReason:\n" + sqle.getMessage() });
	            }
	        }

	        try
	        {
	            if (!createTableLogTrigger(tableName, pdTriggerName, delTriggerQuery.toString(), disableTriggerFlag, connection, acquireExclusiveLock))
	            {
	                throw new RepException("publisher.trigger_creation_timeout", null);
	            }
	        }
	        catch (SQLException sqle)
	        {
	        	logger.log(Level.SEVERE, sqle.getMessage(), sqle);
	            if (sqle.getErrorCode() == 1013)
	            {
	                throw new RepException("publisher.trigger_creation_timeout", null);
	            }
	            else
	            {
	                throw new RepException("publisher.trigger_creation_failed", new Object[] { "\nReason:\n" + sqle.getMessage() });
	            }
	        }

	        if(publicationDBType == RepConstants.DATABASE_TYPE.ORACLE)
	        {
	        	try
	        	{
	        		// On Oracle, the table's own shadow table is truncated after all three
	        		// triggers exist. A failure is only logged.
	        		PublisherUtil.executeQuery("TRUNCATE TABLE " + pubDBCtrlSchemaQualifier + table.getShadowTableName(), connection, true);
	        	}
	        	catch(SQLException e)
	        	{
	        		// a failed truncate is only logged
	        		logger.log(Level.WARNING, e.getMessage(), e);
	        	}
	        }
	    }

	 /**
	  * On Oracle, quotes are doubled and the value is wrapped, so O'Brien is logged as 'O''Brien'.
	  * Other databases use quote_literal.
	  */
    private String quotedTriggerValue(String valueExpr)
	 {
	     if (publicationDBType == RepConstants.DATABASE_TYPE.ORACLE)
	     {
	         return "''''||REPLACE(" + valueExpr + ",'''','''''')||''''";
	     }
	     return "quote_literal(" + valueExpr + ")";
	 }

    protected boolean isTriggerDisabled(Connection dbConn, String triggerName, String schema) throws SQLException,
            RepException {
        throw new UnsupportedOperationException("This method is not supported yet.");
    }

    /**
     * Builds a condition that is true when any primary key column differs between its old and new value.
     */
    protected String getPKChangeCheckCondition(String[] primaryCol, String colOldValuePrefix, String colNewValuePrefix) {
        // For example, {"id", "code"} with prefixes ":OLD." and ":NEW." gives ":OLD.id <> :NEW.id
        // OR :OLD.code <> :NEW.code". An empty array gives an empty string.
        StringBuilder pkChangeCheckCondition = new StringBuilder();
        for (int i = 0; i < primaryCol.length; i++) {
            if (i > 0) {
                pkChangeCheckCondition.append(" OR ");
            }
            pkChangeCheckCondition.append(colOldValuePrefix);
            pkChangeCheckCondition.append(primaryCol[i]);
            pkChangeCheckCondition.append(" <> ");
            pkChangeCheckCondition.append(colNewValuePrefix);
            pkChangeCheckCondition.append(primaryCol[i]);
        }
        return pkChangeCheckCondition.toString();
    }

    protected String getSequenceNextValConstruct(String sequenceName) {
        // For example, "rrep_seq" gives "rrep_seq.NEXTVAL".
        return sequenceName + ".NEXTVAL";
    }

    protected String getSequenceCurrValConstruct(String sequenceName) {
        return sequenceName + ".CURRVAL";
    }

    protected abstract String getColumnNameSequence(final String[] primaryKeys, final String checkSum,
                                                    final ITable table, final boolean insertTable);

    /**
     * For SMR, the ids are sub_server_id and sub_id of a subscription. For every other group they
     * are read as pub_db_id and pub_id of the MMR group table. Returns null when no row matches.
     */
    public static String getPubSubInitialSnapshotStatus(Long subServerId,
                                                        Long subId, RepConstants.REPLICATION_GROUP repGroup) throws RepException {
        // Each call opens its own control DB connection and closes it before returning.
        try (Connection connection = ConnectionManager.getInstance().getControlDBConnection().getConnection();) {
            String schemaQualifier = PublisherUtil.getPubDBSchemaQualifier(connection);
            StringBuilder query = new StringBuilder();
            if (repGroup == RepConstants.REPLICATION_GROUP.SMR) {
                query.append(" SELECT ").append("has_initial_snapshot")
                        .append(" FROM ").append(schemaQualifier)
                        .append("xdb_publication_subscriptions")
                        .append(" WHERE ").append("sub_server_id")
                        .append("=").append(subServerId).append(" AND ")
                        .append("sub_id")
                        .append("=").append(subId);
            } else {
                query.append(" SELECT ").append("has_initial_snapshot")
                        .append(" FROM ").append(schemaQualifier)
                        .append("xdb_mmr_pub_group")
                        .append(" WHERE ").append("pub_db_id")
                        .append("=").append(subServerId).append(" AND ")
                        .append("pub_id")
                        .append("=").append(subId);
            }
            try (PreparedStatement ps = connection.prepareStatement(query.toString())) {
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        return rs.getString(1);
                    }
                    return null;
                }
            }
        } catch (SQLException sqle) {
            // A missing table means no snapshot status is recorded yet
            if ((sqle.getSQLState() != null
                    && sqle.getSQLState().equalsIgnoreCase("00201"))
                    || sqle.getErrorCode() == 942) {
                return null;
            }
            throw new RepException(sqle);
        }
    }

    /**
     * Create table specific trigger
     *
     * @param tableName         : Name of the table on which the trigger is to be created.
     * @param triggerName       : Name of the trigger which is to be created.
     * @param triggerBody       : DML to be applied at time of trigger creation.
     * @param disableTrigger    : Whether the table specific trigger is to be disabled or not
     * @param conn              : A valid db connection
     * @param acquireExclusiveLock  :Whether table lock to be acquired.
     *
     * @return true if the trigger is created successfully, else false.
     *
     * @throws SQLException
     */
    protected boolean createTableLogTrigger(String tableName, String triggerName, String triggerBody,
                                            boolean disableTrigger, Connection conn, boolean acquireExclusiveLock) throws SQLException {
        CallableStatement cstTableLogTrigger = null;
        // Return value at index 1, then five inputs at indexes 2 to 6: table, trigger, body,
        // disable flag and lock flag.
        String queryTxSet = "{? = call " + publicationDBType.getPubDBCtrlSchemaQualifier()
                + publicationDBType.getPubDBCtrlPackageQualifier() + "CreateTableLogTrigger(?, ?, ?, ?,?)}";

        try {
            cstTableLogTrigger = conn.prepareCall(queryTxSet);
            if (publicationDBType == RepConstants.DATABASE_TYPE.ORACLE) {
                // The 120-second timeout is set only for Oracle. Other databases keep the driver
                // default.
                cstTableLogTrigger.setQueryTimeout(QUERY_TIMEOUT);
            }
            cstTableLogTrigger.registerOutParameter(1, Types.INTEGER);
            cstTableLogTrigger.setString(2, tableName);
            cstTableLogTrigger.setString(3, triggerName);
            cstTableLogTrigger.setString(4, triggerBody);

            if (disableTrigger) {
                cstTableLogTrigger.setString(5, "Y");
            } else {
                cstTableLogTrigger.setString(5, "N");
            }
            if (acquireExclusiveLock) {
                cstTableLogTrigger.setString(6, "Y");
            } else {
                cstTableLogTrigger.setString(6, "N");
            }
            cstTableLogTrigger.executeUpdate();
            int status = cstTableLogTrigger.getInt(1);
            // A negative status from the procedure means the trigger was not created.
            return status >= 0;
        } catch (Exception e) {
            String message = e.getMessage();
            // The driver message is cut just before its "Where: SQL statement" context, also
            // dropping the one character before it. For example, "ERROR: bad name\nWhere: SQL
            // statement ..." becomes "ERROR: bad name". If the marker is at index 0 or 1, the
            // message is kept whole.
            if (message.contains("Where: SQL statement")) {
                int i = message.indexOf("Where: SQL statement");
                if (i > 1) {
                    message = message.substring(0, i  - 1);
                }
            }
            // Any exception, not only an SQLException, is rethrown as a plain SQLException that
            // carries only the trimmed message.
            throw new SQLException(message);
        } finally {
            if (cstTableLogTrigger != null) {
                cstTableLogTrigger.close();
            }
        }
    }

    private long getMDNDBId() throws RepException {
        // -1 means not yet loaded. A found id is cached for the life of this object. When no MDN
        // row exists, -1 is returned without caching, so the query runs again on the next call.
        if (mdnDBId != -1) {
            return mdnDBId;
        }
        try {
            String pubControlSchema = ConnectionManager.getInstance().getCtrlDBType().getPubDBCtrlSchemaQualifier();
            StringBuilder query = new StringBuilder();
            query.append("SELECT ").append("pub_db_id").append(" FROM ")
                    .append(pubControlSchema).append("xdb_pub_database").append(" WHERE ")
                    .append("is_mdn").append(" = '1'");
            try (Connection conn = ConnectionManager.getInstance().getControlDBConnection().getConnection();) {
                try (Statement stmt = conn.createStatement();
                     ResultSet rs = stmt.executeQuery(query.toString());) {
                    if (rs.next()) {
                        return mdnDBId = rs.getLong(1);
                    }
                }
                return -1;
            }
        } catch (SQLException ex) {
            throw new RepException(ex);
        }
    }

    private int getMDNDBMode() throws RepException {
        // Same caching rule as getMDNDBId: only a found db_type is kept, and -1 means none was
        // found.
        if (mdnDBType != -1) {
            return mdnDBType;
        }
        try {
            String pubControlSchema = ConnectionManager.getInstance().getCtrlDBType().getPubDBCtrlSchemaQualifier();
            StringBuilder query = new StringBuilder();
            query.append("SELECT ").append("db_type").append(" FROM ")
                    .append(pubControlSchema).append("xdb_pub_database").append(" WHERE ")
                    .append("is_mdn").append(" = '1'");
            try (Connection conn = ConnectionManager.getInstance().getControlDBConnection().getConnection();) {
                try (Statement stmt = conn.createStatement();
                     ResultSet rs = stmt.executeQuery(query.toString());) {
                    if (rs.next()) {
                        return mdnDBType = rs.getInt(1);
                    }
                }
                return -1;
            }
        } catch (SQLException ex) {
            throw new RepException(ex);
        }
    }

    /**
     * Save the publication data
     *
     * @param ctrlDBConn
     * @param pubName
     * @param replicationType
     * @param pubRepTables
     * @param pubDBId
     * @param repGroup
     * @param pubID
     * @return the publication id
     * @throws RepException
     */
    private long savePublicationData(final Connection ctrlDBConn, final String pubName, final String replicationType,
                                     final ArrayList<ITable> pubRepTables, final long pubDBId, RepConstants.REPLICATION_GROUP repGroup, long pubID) throws RepException {
        boolean isMMR = repGroup == RepConstants.REPLICATION_GROUP.MMR;
        try {
            final String pubControlSchema = ConnectionManager.getInstance().getCtrlDBType().getPubDBCtrlSchemaQualifier();
            final StringBuilder insertQuery = new StringBuilder();
            insertQuery.append("INSERT INTO ").append(pubControlSchema).append("xdb_publications").append("(")
                    .append("pub_id").append(",")
                    .append("pub_name").append(",")
                    .append("pub_db_id").append(",")
                    .append("rep_type")
                    .append(") VALUES(?,?,?,?)");

            try (PreparedStatement stmt = ctrlDBConn.prepareStatement(insertQuery.toString())) {
                stmt.setLong(1, pubID);
                stmt.setString(2, pubName);
                stmt.setLong(3, pubDBId);
                stmt.setString(4, replicationType);
                stmt.executeUpdate();
            }

            if (isMMR) {
                insertQuery.setLength(0);
                insertQuery.append("INSERT INTO ").append(pubControlSchema)
                        .append("xdb_mmr_pub_group").append(" VALUES ")
                        .append("(?,?,?,?)");
                try (PreparedStatement stmtMMRGroup = ctrlDBConn.prepareStatement(insertQuery.toString())) {

                    stmtMMRGroup.setLong(1, pubID);
                    stmtMMRGroup.setLong(2, pubDBId);
                    // Both the second and third columns of the group row are set to the publishing
                    // database id.
                    stmtMMRGroup.setLong(3, pubDBId);
                    // getMDNDBId uses its own control DB connection, not ctrlDBConn. If no MDN is
                    // recorded it returns -1, so the flag becomes "N".
                    stmtMMRGroup.setString(4, getMDNDBId() == pubDBId ? "Y" : "N");
                    stmtMMRGroup.executeUpdate();
                }
            }
            if (isMMR) {
                final boolean flagPersistConflictResolution = saveMMRResolutionOptions(ctrlDBConn, pubID, pubRepTables);
                // A failure to save conflict options is only logged. The publication row stays and
                // the method still returns pubID.
                if (!flagPersistConflictResolution) {
                    logger.log(Level.SEVERE, "The conflict options could not be saved for publication ''{0}''", pubName);
                }
            }
            saveTableFilters(ctrlDBConn, pubID, pubDBId, pubRepTables);
            return pubID;
        } catch (SQLException ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
            throw new RepException("publisher.save_publication_error", new Object[]{pubName, ex.getMessage()});
        }
    }

    /**
     * Enabling Triggers for all tables of a publication.
     *
     * @param schemaName    :Name of the schema to which table belongs.
     * @param tableList     :List of tables for which trigger is to be enabled.
     * @param enableTrigger :Whether table specific trigger is to be enabled or not
     * @return              :true is operation is successful
     * @throws java.sql.SQLException
     */
    protected boolean enableTableTriggers(String schemaName, ArrayList tableList, Connection conn,
                                          boolean enableTrigger, RepConstants.REPLICATION_GROUP repGroup) throws SQLException {

        // Stops at the first table whose procedure call reports failure. Tables handled before it
        // keep their new trigger state. Every element must be an ITable.
        for (final Iterator it = tableList.iterator(); it.hasNext();) {
            ITable table = (ITable) it.next();
            // Quotes are removed from the schema name once and the result is shared by all tables
            // in the list.
            if (!enableTableTriggers(Utility.removeEnclosingQuotes(schemaName), table.getName(true), table.isSchemaNameCaseSensitive(),
                    table.isCaseSensitive(), conn, enableTrigger, repGroup, table.getParentPublication().isParentBDRNode())) {
                return false;
            }
        }
        return true;
    }

    protected boolean enableTableTriggers(String schemaName, String tableName, boolean schemaCaseSensitive,
                                          boolean tableCaseSensitive, Connection conn, boolean enableTrigger, RepConstants.REPLICATION_GROUP repGroup, boolean isBDRNode) throws SQLException {
        RepConstants.DATABASE_TYPE targetDBType = RepConstants.DATABASE_TYPE.getDatabaseType(conn);
        CallableStatement cstTableEnableTrigger = null;
        boolean isMMR = repGroup == RepConstants.REPLICATION_GROUP.MMR;
        boolean isEDB_PG = (targetDBType == RepConstants.DATABASE_TYPE.ENTERPRISEDB
                || targetDBType == RepConstants.DATABASE_TYPE.ENTERPRISEDB_PGMODE
                || targetDBType == RepConstants.DATABASE_TYPE.POSTGRESQL);
        // The procedure and its parameter count follow the database type detected on conn, not
        // publicationDBType. PG-family targets take one extra argument.
        String queryTxSet = "{? = call " + targetDBType.getPubDBCtrlSchemaQualifier()
                + targetDBType.getPubDBCtrlPackageQualifier()
                + (isEDB_PG ? "EnableTableTriggers(?, ?, ?, ?, ?)}" : "EnableTableTriggers(?, ?, ?, ?)}");

        try {
            cstTableEnableTrigger = conn.prepareCall(queryTxSet);
            if (targetDBType == RepConstants.DATABASE_TYPE.ORACLE) {
                cstTableEnableTrigger.setQueryTimeout(QUERY_TIMEOUT);
            }
            cstTableEnableTrigger.registerOutParameter(1, Types.INTEGER);
            cstTableEnableTrigger.setString(2, schemaName);
            cstTableEnableTrigger.setString(3, tableName);
            // Case flags: "B" means schema and table are both case sensitive, "S" means schema
            // only, "Y" means table only, "N" means neither.
            if (schemaCaseSensitive && tableCaseSensitive) {
                cstTableEnableTrigger.setString(4, "B");
            } else if (schemaCaseSensitive) {
                cstTableEnableTrigger.setString(4, "S");
            } else if (tableCaseSensitive) {
                cstTableEnableTrigger.setString(4, "Y");
            } else {
                cstTableEnableTrigger.setString(4, "N");
            }

            if (enableTrigger) {
                cstTableEnableTrigger.setString(5, "Y");
            } else {
                cstTableEnableTrigger.setString(5, "N");
            }
            if(isEDB_PG) {
                // Only the PG-family call takes this sixth parameter. A BDR node always sends the
                // SMR_PGD code, whatever repGroup is.
                cstTableEnableTrigger.setString(6, isBDRNode? RepConstants.REPLICATION_GROUP.SMR_PGD.getChar(): repGroup.getChar());
            }
            cstTableEnableTrigger.executeUpdate();
            int status = cstTableEnableTrigger.getInt(1);
            return status >= 0;
        } finally {
            if (cstTableEnableTrigger != null) {
                cstTableEnableTrigger.close();
            }
        }
    }

    /**
     * Update publication data in publisher db.
     *
     * @param addLock           :Whether pub id should be added to lock table.
     * @param pubID             :Id of the current pub
     * @param pubdbID           :Id of pub db to which current pub belongs.
     * @param pubName           :Name of the current pub
     * @param replicationType   :Type of current replication
     * @param pubRepTables      :List of tables that belong to current pub
     * @param pubDBConn         :A valid connection to pub DB
     * @param repGroup          :Replication type
     * @throws RepException
     */
    private void updatePublicationData(boolean addLock, long pubID, long pubdbID, final String pubName, final String replicationType,
                                       final ArrayList<ITable> pubRepTables, Connection pubDBConn, final RepConstants.REPLICATION_GROUP repGroup) throws RepException {

        try {
            final StringBuilder rrepTableInsertQuery = new StringBuilder();
            if (addLock) {
                /*
                 * Record the pub id in the lock table before the publication tables are registered.
                 */
                insertPubIdIntoRREPLock(pubID, pubDBConn);
            }
            rrepTableInsertQuery.append("INSERT INTO ").append(pubDBCtrlSchemaQualifier).append("rrep_tables").append(
                    " (table_id, schema_name, table_name, shadow_table_name, table_type) VALUES (?,?,?,?,?)");

            /*
             * Filter clause is inserted as empty string.
             */
            final StringBuilder rrepPubTablesInsertQuery = new StringBuilder();
            rrepPubTablesInsertQuery.append("INSERT INTO ").append(pubDBCtrlSchemaQualifier)
                    .append("rrep_publication_tables").append(
                            " (pub_id, table_id, filter_clause, rep_type) VALUES (?,?,?,?)");

            try (PreparedStatement psRepTable = pubDBConn.prepareStatement(rrepTableInsertQuery.toString());
                 PreparedStatement psPubTable = pubDBConn.prepareStatement(rrepPubTablesInsertQuery.toString());) {

                String tableType = "T";
                for (final ITable table : pubRepTables) {
                    psRepTable.setLong(1, table.getTableID());
                    psRepTable.setString(2, table.getSchemaName());
                    psRepTable.setString(3, table.getName());
                    // The shadow table name is stored only when replicationType is "T". Otherwise
                    // the fixed placeholder "do_not_exist" is stored.
                    psRepTable.setString(4, replicationType.equals("T") ? table.getShadowTableName() : "do_not_exist");
                    if (table.getTableType() == Table.TABLE_TYPE.VIEW) {
                        tableType = "V";
                    } else {
                        tableType = "T";
                    }

                    psRepTable.setString(5, tableType);
                    psRepTable.executeUpdate();

                    psPubTable.setLong(1, pubID);
                    psPubTable.setLong(2, table.getTableID());
                    // The filter clause is always an empty string here, never null.
                    psPubTable.setString(3, "");
                    psPubTable.setString(4, replicationType);
                    psPubTable.executeUpdate();
                }
            }
            if (addLock) {
                Properties prop = new Properties();
                // Stays 0 if the sequence cannot be read. The failure is only logged, so the
                // property is still saved, as "0".
                long rrepTxSeqCurrValue = 0;
                try {
                    String txSequenceName = getPublicationTxSequence(pubDBConn, repGroup, pubID);
                    if (publicationDBType == RepConstants.DATABASE_TYPE.SQLSERVER) {
                        rrepTxSeqCurrValue = PublisherUtil.getNextSequenceIDSQLServer(pubDBConn, txSequenceName, null);
                    } else {
                        rrepTxSeqCurrValue = getSequenceNextVal(pubDBConn, txSequenceName);
                    }

                } catch (SQLException sqle) {
                    logger.log(Level.WARNING, "Error loading sequence value. Reason: {0}", sqle.getMessage());
                }
                // For example, pubID 7 gives the keys "7_txset_max_sync_id" and
                // "7_slot_last_ack_lsn".
                prop.put(pubID + "_" + "txset_max_sync_id", String.valueOf(rrepTxSeqCurrValue));
                prop.put(pubID + "_" + "slot_last_ack_lsn", "0");
                savePubDBProperties(prop, pubDBConn);
            }
        } catch (SQLException ex) {
            // Rolls back what this connection inserted in the current transaction, including the
            // lock row. A rollback failure is ignored so that the original error is the one
            // reported.
            try {
                if (pubDBConn != null) {
                    pubDBConn.rollback();
                }
            } catch (SQLException e) { }
            logger.log(Level.SEVERE, ex.getMessage(), ex);
            throw new RepException("publisher.save_publication_error", new Object[]{pubName, ex.getMessage()});
        }
    }

    /**
     * Add pub id in lock table in publication db.
     *
     * @param pubID             : Pub id which goes to initial sync mode
     * @param pubName           : Name of the pub
     * @param pubDBConn         : Pub DB Conn
     * @throws RepException     : On error
     */
    private void insertPubIdIntoRREPLock(long pubID, String pubName, Connection pubDBConn) throws RepException {
        try {
            insertPubIdIntoRREPLock(pubID, pubDBConn);
        } catch (SQLException ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
            try {
                pubDBConn.rollback();
            } catch (SQLException e) {
                logger.log(Level.FINE, e.getMessage());
            }
            throw new RepException("publisher.save_publication_lock_error", new Object[]{pubName, ex.getMessage()});
        }
    }

    private void insertPubIdIntoRREPLock(final long pubID, Connection pubDBConn) throws SQLException {
        StringBuilder rrepTableInsertQuery = new StringBuilder();
        // There is no column list, so the single value goes into the first column of rrep_lock.
        rrepTableInsertQuery.append(String.format(QUERY_INSERT_INTO_RREP_LOCK, pubDBCtrlSchemaQualifier));

        try (PreparedStatement psRepTable = pubDBConn.prepareStatement(rrepTableInsertQuery.toString());) {
            psRepTable.setLong(1, pubID);
            psRepTable.executeUpdate();
        }
    }

    /*
     Get the column detailed related to partition key
     */
    private Collection<String> loadTablePartitionKeys(Connection connection, String schemaName, String tableName) throws SQLException {
        // Stays null until the first row arrives.
        Collection<String> partitionKeys = null;
        String schema = schemaName;
        // Enclosing quotes are stripped from the schema only outside the PG family. The table name
        // is always stripped.
        if (!publicationDBType.isPGFamily()) {
            schema = Utility.removeEnclosingQuotes(schema);
            logger.log(Level.FINE, "[loadTablePartitionKeys] schema: {0}", schema);
        }
        String table = Utility.removeEnclosingQuotes(tableName);

        try (PreparedStatement ps = createTablePartitionKeyColumnDetailStatement(connection, schema, table);
             ResultSet rs = ps.executeQuery();) {
            while (rs.next()) {
                if (partitionKeys == null) {
                    partitionKeys = new ArrayList<>();
                }
                String partColName = rs.getString("COLUMN_NAME");
                // Case-sensitive column names are quoted again so they can be used as-is in SQL.
                if (PublisherUtil.isIdentifierCaseSensitive(partColName, publicationDBType)) {
                    partColName = "\"" + partColName + "\"";
                }
                partitionKeys.add(partColName);
            }
        }
        // With no partition key rows, the shared immutable empty list is returned, so callers must
        // not add to it.
        return partitionKeys == null ? Collections.EMPTY_LIST : partitionKeys;
    }

    @Override
    public ITable getTable(boolean isTransReplication, String fullyQualifiedTableName, Connection connection, RepConstants.CHANGESET_LOG_MODE changesetLogMode)
            throws SQLException, RepException
    {
        String schemaName = null;
        String tableName = null;
        Collection<String> replIdentityKeys = null;
        ITable table = null;
        String tableNameParam = fullyQualifiedTableName;
        logger.log(Level.FINE, "[getTable] tableNameParam: {0}, changesetLogMode: {1}", new String[]
                {tableNameParam, changesetLogMode.toString()});
        // Splits at the first dot only, so "a.b.c" gives schema "a" and table "b.c". An
        // unqualified name gives an empty schema.
        String[] fqTableName = fullyQualifiedTableName.split("\\.", 2);
        schemaName = fqTableName.length == 1 ? "" : fqTableName[0];
        tableName = fqTableName.length == 1 ? fqTableName[0] : fqTableName[1];
        logger.log(Level.FINE, "[getTable] schemaName: {0}, tableName:{1}, fqTableName.length: {2}", new String[]
                {schemaName, tableName, String.valueOf(fqTableName.length)});
        // The column query receives the schema and table with enclosing quotes removed. The quoted
        // forms built below are used only for the metadata objects.
        try (Connection ctrlDBConn = ConnectionManager.getInstance().getControlDBConnection().getConnection();
                PreparedStatement ps = createTableColumnDetailsStatement(connection, Utility.removeEnclosingQuotes(schemaName),
                    Utility.removeEnclosingQuotes(tableName));
                ResultSet rs = ps.executeQuery();)
        {
            if (!rs.next())
            {
                logger.log(Level.CONFIG, "Checking schema {0} or table {1} present in database or not...", new String[]
                        {schemaName, fullyQualifiedTableName});
                // Tells apart a table that exists but returned no column rows from a schema or
                // table that does not exist, so each case gets its own error.
                if (PublisherUtil.isSchemaExist(connection, schemaName)
                        && PublisherUtil.isTableExist(connection, schemaName, tableName))
                {
                    logger.log(Level.WARNING, "No metadata details found for table {0}!", new String[]
                            {tableNameParam});
                    throw new RepException("publisher.table_with_no_attributes", null);
                }
                else
                {
                    logger.log(Level.WARNING, "Schema {0} or table {1} not found in database.", new String[]
                            {schemaName, fullyQualifiedTableName});
                    throw new RepException(Messages.getString("publisher.schema_or_table_not_found"));

                }
            }
            else
            {
                // Names already starting with a quote count as case-sensitive and are left
                // unchanged. Otherwise a case-sensitive name such as MyTab is wrapped to "MyTab".
                boolean schemaNameCaseSensitive = schemaName.startsWith("\"")
                        || PublisherUtil.isIdentifierCaseSensitive(schemaName, this.publicationDBType);
                if (schemaNameCaseSensitive && false == schemaName.startsWith("\""))
                {
                    schemaName = "\"" + schemaName + "\"";
                    logger.log(Level.FINE, "schemaNameCaseSensitive: {0}, schemaName:{1}", new String[]
                            {Boolean.toString(schemaNameCaseSensitive), schemaName});
                }
                boolean tableNameCaseSensitive = tableName.startsWith("\"")
                        || PublisherUtil.isIdentifierCaseSensitive(tableName, this.publicationDBType);
                if (tableNameCaseSensitive && false == tableName.startsWith("\""))
                {
                    tableName = "\"" + tableName + "\"";
                    logger.log(Level.FINE, "tableNameCaseSensitive: {0}, tableName:{1}", new String[]
                            {Boolean.toString(tableNameCaseSensitive), tableName});
                }
                String tableReplicaIdentity = null;
                // Gets the publisher DB product version
                float pubDBVersion = DBHandler.getProductVersion(connection);
                // The first row was already consumed by the rs.next() check above, so a do-while
                // is needed here; a plain while loop would skip the first column.
                do
                {
                    // The table object is built only once, on the first row. Its table-level
                    // fields (replica identity, OIDs, partition flags, identity keys) are read
                    // from that row alone.
                    if (table == null)
                    {
                        table = MetaDataFactory.getInstance().createTable(this.publicationDBType, schemaName, tableName, schemaNameCaseSensitive,
                            tableNameCaseSensitive, this);
                        long tableID = PublisherUtil.getTableIDFromPubDB(connection, table.getFullName());
                        // A table ID of 0 means the publication database has no ID for this table,
                        // so a new one is drawn from the control database sequence instead.
                        if (tableID == 0)
                            tableID = PublisherUtil.getNextSequenceID(ctrlDBConn, "rrep_common_seq");
                        table.setTableID(tableID);
                        boolean isPartitioned = false;
                        if (tableReplicaIdentity == null)
                        {
                            // relreplident is read only for PostgreSQL-family servers newer than
                            // 9.3, so 9.4 reads it and 9.3 does not. All others use "d".
                            if (this.publicationDBType.isPGFamily() && pubDBVersion > 9.3f)
                                tableReplicaIdentity = rs.getString("relreplident");
                            else
                                tableReplicaIdentity = "d";
                            table.setReplicaIdentity(tableReplicaIdentity);
                            if (this.publicationDBType.isPGFamily())
                                table.setRelHasOIDs(rs.getBoolean("relhasoids"));
                        }

                        if (this.publicationDBType.isPGFamily() && pubDBVersion >= 10)
                        {
                            isPartitioned = isParentPartitionTable(connection, schemaName, table.getName(true));
                            if (isPartitioned)
                            {
                                // In trigger mode, a parent partitioned table is rejected. In
                                // other modes its keys come from the partition-specific primary
                                // key lookup.
                                if (changesetLogMode == RepConstants.CHANGESET_LOG_MODE.TRIGGER)
                                {
                                    throw new RepException("partition_table_not_supported_in_v10", null);
                                }
                                else
                                {
                                    replIdentityKeys = getPartitionTablePrimaryKeys(connection,
                                            Utility.removeEnclosingQuotes(schemaName), table.getName(true), this.publicationDBType);
                                    table.setPartitionTable(true);
                                }
                            }
                            else
                            {
                                replIdentityKeys = PublisherUtil.getReplicationIdentityKeys(
                                        Utility.removeEnclosingQuotes(schemaName), table.getName(true), connection,
                                        table.getReplicaIdentity(), this.publicationDBType, changesetLogMode);
                                if (isChildPartitionTable(connection, schemaName, table.getName(true)))
                                    table.setChildPartitionTable(true);
                            }
                        }
                        else if (this.publicationDBType == RepConstants.DATABASE_TYPE.ENTERPRISEDB && pubDBVersion > 9.3f && pubDBVersion <= 9.6f)
                        {
                            isPartitioned = isParentPartitionTablePPAS94To96(connection, schemaName, table.getName(true));
                            if (isPartitioned)
                            {
                                table.setPartitionTable(true);
                            }
                            else
                            {
                                if (isChildPartitionTablePPAS94To96(connection, schemaName, table.getName(true)))
                                    table.setChildPartitionTable(true);
                            }
                            replIdentityKeys = PublisherUtil.getReplicationIdentityKeys(Utility.removeEnclosingQuotes(schemaName),
                                    table.getName(true), connection, table.getReplicaIdentity(), this.publicationDBType, changesetLogMode);
                        }
                        else
                        {
                            // Oracle receives the table name as quoted here. Every other database
                            // receives the unquoted form.
                            boolean nonQuotedTableName = this.publicationDBType != RepConstants.DATABASE_TYPE.ORACLE;
                            replIdentityKeys = PublisherUtil.getReplicationIdentityKeys(Utility.removeEnclosingQuotes(schemaName),
                                    table.getName(nonQuotedTableName), connection, table.getReplicaIdentity(), this.publicationDBType, changesetLogMode);
                        }
                        table.setIdentityKeys(replIdentityKeys);
                    }
                    String colName = rs.getString("column_name");
                    boolean colNameCaseSensitive;
                    // The assignment inside the condition keeps the case-sensitivity flag for
                    // populateColumnDetails below, even when no quoting is applied.
                    if (colNameCaseSensitive = PublisherUtil.isIdentifierCaseSensitive(colName, this.publicationDBType))
                    {
                        if (this instanceof SQLServerPublisherDAO)
                        {
                            // SQL Server column names are lowercased before quoting, so "MyCol"
                            // becomes "\"mycol\"". Other databases keep the original case inside
                            // the quotes.
                            colName = "\"" + colName.toLowerCase() + "\"";
                        }
                        else
                        {
                            colName = "\"" + colName + "\"";
                        }
                    }
                    boolean isVirtual = isVirtual(rs);
                    Column column = new Column(table, colName);
                    // The lookup uses the column name after quoting, so a case-sensitive key only
                    // matches if replIdentityKeys holds the same quoted form.
                    boolean isIdentityColumn = replIdentityKeys != null && replIdentityKeys.contains(colName);
                    column.setIdentityKey(isIdentityColumn);
                    if (isIdentityColumn)
                    {
                        column.setColIdentityKeySequence(table.getIdentityColumnIndex(colName));
                    }
                    String columnDataType = rs.getString("data_type");
                    // For transactional replication, an identity key column whose type fails
                    // isSupportedPKDataType stops the whole table load.
                    if (isTransReplication && isIdentityColumn)
                    {
                        if (!isSupportedPKDataType(columnDataType))
                        {
                            throw new RepException("general.not_supported_orcl_pk_datatype", new Object[]
                                    {schemaName + "." + tableName, colName});
                        }
                    }

                    populateColumnDetails(schemaName + "." + tableName, column, rs, colNameCaseSensitive,
                        (isTransReplication ? RepConstants.REPLICATION_TYPE.SYNCHRONIZE : RepConstants.REPLICATION_TYPE.SNAPSHOT), isVirtual);
                    // Consider custom column datatypes if available.
                    Map<Long, Column.DataType> subIdToTargetDbCustomDataType = PublisherUtil.getSubIdToColumnDataTypeMapping(schemaName, tableName,
                            colName, subIdToCustomColMapExpression);
                    // This must run after populateColumnDetails, because column.getDataType() is
                    // only filled in by that call.
                    subIdToTargetDbCustomDataType = PublisherUtil.appendImplicitMapToUserSpecificMap(column.getDataType(),
                            subIdToTargetDbCustomDataType, subIdToImplicitCustomColMap);
                    // A custom type map is attached only when at least one subscription maps this
                    // column. Otherwise the column keeps no map.
                    if (subIdToTargetDbCustomDataType != null && !subIdToTargetDbCustomDataType.isEmpty())
                    {
                        column.setSubIdToTargetDbCustomDataType(subIdToTargetDbCustomDataType);
                    }
                    table.addColumn(column);
                }
                while (rs.next());

                // Partition keys are not loaded for SQL Server, and for PostgreSQL family
                // databases only from version 10 onwards
                if (this.publicationDBType != RepConstants.DATABASE_TYPE.SQLSERVER)
                {
                    // The version test applies only to POSTGRESQL and ENTERPRISEDB_PGMODE. Other
                    // types, including ENTERPRISEDB, always have their partition keys loaded.
                    if ((this.publicationDBType != RepConstants.DATABASE_TYPE.POSTGRESQL
                            && this.publicationDBType != RepConstants.DATABASE_TYPE.ENTERPRISEDB_PGMODE) || !(pubDBVersion < 10))
                    {
                        Collection<String> partitionKeys = loadTablePartitionKeys(connection, schemaName, tableName);
                        // A non-empty key list marks the table as partitioned even if the checks
                        // in the loop did not.
                        if (partitionKeys.size() > 0)
                        {
                            table.setPartitionTable(true);
                            table.setPartitionKeys(partitionKeys);
                        }
                    }

                }
                // Correct the identity key sequence for the identity key columns in
                // case of composite identity keys
                if ((replIdentityKeys != null) && (replIdentityKeys.size() > 1))
                {
                    int[] pkColIndexes = table.getIdentityColumnIndexes(true);
                    ArrayList<String> sortedKeys = new ArrayList<String>();
                    for (int i = 0; i < pkColIndexes.length; i++)
                    {
                        sortedKeys.add((table.getColumns().get(pkColIndexes[i])).getName());
                    }
                    table.setIdentityKeys(sortedKeys);

                    ArrayList<Column> columnList = table.getColumns();
                    for (int j = 0; j < columnList.size(); j++)
                    {
                        Column col = columnList.get(j);
                        if (col.isIdentityKey())
                        {
                            col.setColIdentityKeySequence(table.getIdentityColumnIndex(col.getName()));
                        }
                    }
                }
            }

        }

        // Never null here, because an empty result set throws before any table is built.
        return table;
    }

    protected abstract boolean isVirtual(ResultSet rs) throws SQLException;

    protected abstract PreparedStatement createTableColumnDetailsStatement(Connection connection, String schemaName, String tableName)
            throws SQLException;

    protected abstract PreparedStatement createTablePartitionKeyColumnDetailStatement(Connection connection, String schemaName,
            String tableName) throws SQLException;

    protected void populateColumnDetails(String tableName, Column column, ResultSet rs, boolean colNameCaseSensitive,
            RepConstants.REPLICATION_TYPE replicationType, boolean virtual) throws SQLException, RepException
    {
        // The type is lowercased and trimmed only for this check. The exception reports it in
        // upper case, and addDetail receives the raw value.
        String dataType = rs.getString("data_type").toLowerCase().trim();
        if (dataType.equals("mlslabel") || dataType.equals("bfile") || dataType.equals("binary_double") || dataType.equals("binary_float"))
        {
            throw new RepException("general.not_supported_orcl_datatype", new Object[]
                    {tableName, column.getName(), dataType.toUpperCase()});
        }

        // getInt returns 0 for SQL NULL, so a missing length, precision or scale reaches addDetail
        // as 0.
        column.addDetail(rs.getString("data_type"), rs.getInt("data_length"), rs.getInt("data_precision"), rs.getInt("data_scale"),
            rs.getString("nullable"), colNameCaseSensitive, null, null, rs.getInt("column_id"), virtual);

    }

    protected abstract String dropTimeParentChildDependencyCheck(ArrayList<String> childTables, List<String> parentTables,
            Connection connection) throws RepException;

    /**
     * In MMR mode, subServerId is bound to pub_db_id and subId to pub_id in xdb_mmr_pub_group.
     * Otherwise they bind to sub_server_id and sub_id in xdb_publication_subscriptions.
     */
    private static void updatePubSubInitialSnapshotStatus(Long subServerId, Long subId, String status, RepConstants.REPLICATION_GROUP repGroup)
            throws RepException
    {

        boolean isMMR = repGroup == RepConstants.REPLICATION_GROUP.MMR;
        try
        {
            StringBuilder query = new StringBuilder();
            String pubControlSchema = ConnectionManager.getInstance().getCtrlDBType().getPubDBCtrlSchemaQualifier();
            if (isMMR)
            {
                query.append(" UPDATE ").append(pubControlSchema).append("xdb_mmr_pub_group").append(" SET ")
                        .append("has_initial_snapshot").append("=?").append(" WHERE ").append("pub_db_id").append("=?")
                        .append(" AND ").append("pub_id").append("=?");
            }
            else
            {
                query.append(" UPDATE ").append(pubControlSchema).append("xdb_publication_subscriptions").append(" SET ")
                        .append("has_initial_snapshot").append("=?").append(" WHERE ").append("sub_server_id")
                        .append("=?").append(" AND ").append("sub_id").append("=?");
            }

            try (Connection connection = ConnectionManager.getInstance().getControlDBConnection().getConnection();
                    PreparedStatement ps = connection.prepareStatement(query.toString());)
            {
                ps.setString(1, status);
                ps.setLong(2, subServerId);
                ps.setLong(3, subId);
                // Execute the query
                ps.executeUpdate();
            }

            // The cached group for this publication is invalidated only after the update has run,
            // so the next lookup reloads the new snapshot status. If the update throws, the cache
            // entry is left as it was.
            if (isMMR)
            {
                cacheMMRPubGroup.invalidate(subId);
            }

        }
        catch (SQLException sqle)
        {
            throw new RepException(sqle);
        }
    }

    protected Map loadParentChildPartitionMapping(String pubTables[][], Connection connection) throws SQLException
    {
        // Returns null unless a subclass supplies the mapping.
        return null;
    }

    private static boolean hasPublication(String pubName) throws RepException
    {
        boolean result = false;
        StringBuilder query = new StringBuilder();
        String pubControlSchema = ConnectionManager.getInstance().getCtrlDBType().getPubDBCtrlSchemaQualifier();
        query.append("SELECT ").append("pub_id").append(" FROM ").append(pubControlSchema)
                .append("xdb_publications").append(" WHERE UPPER(").append("pub_name").append(") = ?");
        try (Connection conn = ConnectionManager.getInstance().getControlDBConnection().getConnection();
                PreparedStatement st = conn.prepareStatement(query.toString()))
        {
            st.setString(1, pubName.toUpperCase());
            try (ResultSet rs = st.executeQuery())
            {
                if (rs.next())
                {
                    result = true;
                }
            }

            return result;
        }
        catch (SQLException sqle)
        {
            // These SQL state and error codes are treated as the control table being absent, so
            // the method reports no publication instead of an error.
            if ((sqle.getSQLState() != null && sqle.getSQLState().equalsIgnoreCase("00201")) || sqle.getErrorCode() == 942)
                return false;
            else
                throw new RepException("publisher.publish_error", new Object[]
                        {sqle.getMessage()});
        }
    }

    public static List<PubDBNode> getMMRPublicationGroup(long pubID, boolean skipDBWithNoInitialSnapshot,
            boolean includeDBWithSnapshotInProgress) throws RepException
    {
        try
        {
            List<PubDBNode> listPubDBNode = null;
            // Reading the cache and filtering it happen under the same lock. Without filtering,
            // the cached list itself is returned to the caller.
            synchronized (cacheMMRPubGroup)
            {
                listPubDBNode = cacheMMRPubGroup.get(pubID);

                if (skipDBWithNoInitialSnapshot)
                {
                    List<PubDBNode> listPubDBNodeWithInitialSnapshot = new ArrayList<PubDBNode>();
                    for (PubDBNode pubDBNode : listPubDBNode)
                    {
                        // A node is kept if its initial snapshot is complete. It is also kept
                        // while the snapshot is in progress, but only when
                        // includeDBWithSnapshotInProgress is set.
                        if (pubDBNode.hasInitialSnapshotCompleted()
                                || (includeDBWithSnapshotInProgress && pubDBNode.hasInitialSnapshotInProgress()))
                        {
                            listPubDBNodeWithInitialSnapshot.add(pubDBNode);
                        }
                    }
                    return listPubDBNodeWithInitialSnapshot;
                }
            }
            return listPubDBNode;
        }
        catch (ExecutionException ee)
        {
            logger.log(Level.SEVERE, ee.getMessage(), ee);
            throw new RepException("publisher.pub_node_info_not_found", new Object[]
                    {pubID});
        }

    }

    /**
     * Returns null when the group has no node with this dbId. Any failure while loading the group
     * is reported as that node not being found.
     */
    public static PubDBNode getMMRPubDBNode(long pubId, long dbId) throws RepException
    {
        try
        {
            List<PubDBNode> listPubDBNode = getMMRPublicationGroup(pubId, false, false);
            for (PubDBNode pubDBNode : listPubDBNode)
            {
                if (pubDBNode.getDBId() == dbId)
                {
                    return pubDBNode;
                }
            }
        }
        catch (RepException ee)
        {
            logger.log(Level.SEVERE, ee.getMessage(), ee);
            throw new RepException("publisher.pub_db_node_info_not_found", new Object[]
                    {String.valueOf(dbId)});
        }
        return null;
    }

    public static List<PubDBNode> loadMMRPublicationGroup(long pubID) throws RepException
    {
        logger.log(Level.CONFIG, "Loading MMR Pub group from controller database...");
        StringBuilder query = new StringBuilder();
        List<PubDBNode> mmrPubGroupList = new ArrayList<PubDBNode>();
        String pubControlSchema = ConnectionManager.getInstance().getCtrlDBType().getPubDBCtrlSchemaQualifier();
        query.append("SELECT a.pub_db_id, a.mdn_db_id, has_initial_snapshot"
                + " FROM ").append(pubControlSchema).append("xdb_mmr_pub_group").append(" a,").append(pubControlSchema)
                .append("xdb_pub_database").append(" b");

        query.append(" WHERE a.pub_db_id = b.pub_db_id AND ").append("pub_id")
                .append(" = ? ");
        // MDN nodes are listed first. The MDN flag itself is derived by comparing pub_db_id with
        // mdn_db_id, not read from is_mdn.
        query.append(" ORDER BY b.is_mdn DESC");
        try (Connection conn = ConnectionManager.getInstance().getControlDBConnection().getConnection(); PreparedStatement st = conn
                .prepareStatement(query.toString()))
        {
            st.setLong(1, pubID);
            try (ResultSet rs = st.executeQuery())
            {
                while (rs.next())
                {
                    boolean isMDN = rs.getLong(1) == rs.getLong(2);
                    PubDBNode pubDBNode = new PubDBNode(rs.getLong(1), isMDN, rs.getString(3));
                    mmrPubGroupList.add(pubDBNode);
                }
            }
            // Empty when the publication has no rows in xdb_mmr_pub_group.
            return mmrPubGroupList;
        }
        catch (SQLException sqle)
        {
            if ((sqle.getSQLState() != null && sqle.getSQLState().equalsIgnoreCase("00201")) || sqle.getErrorCode() == 942)
                throw new RepException("Publication Server control schema does not exist.");
            else
                throw new RepException("publisher.publish_error", new Object[]
                        {sqle.getMessage()});
        }
    }

    public static long getPublicationId(String pubName) throws RepException
    {
        // The cache scan matches the name exactly, case included. A miss falls back to the control
        // database, where the match ignores case.
        Iterator<Map.Entry<Long, Publication>> iterEntrySet = publicationMap.entrySet().iterator();
        while (iterEntrySet.hasNext())
        {
            Map.Entry<Long, Publication> mapEntry = iterEntrySet.next();
            Publication publication = mapEntry.getValue();
            if (publication.getPubName().equals(pubName))
            {
                return publication.getId();
            }
        }
        return loadPublicationId(pubName);
    }

    public static Long loadPublicationId(String pubName) throws RepException
    {
        StringBuilder query = new StringBuilder();
        try
        {
            RREPConnection rrepConn = ConnectionManager.getInstance().getControlDBConnection();
            // Without control database connection details, the lookup fails with a clear error
            // instead of a later null dereference.
            if (rrepConn == null)
            {
                throw new RepException("ctrl_db_not_found_error",
                        new String[]
                        {"Reason: Controller database connectivity information is not defined."});
            }
            String pubControlSchema = ConnectionManager.getInstance().getCtrlDBType().getPubDBCtrlSchemaQualifier();
            query.append("SELECT ").append("pub_id").append(" FROM ").append(pubControlSchema)
                    .append("xdb_publications").append(" WHERE UPPER(").append("pub_name").append(") = ?");
            try (Connection conn = rrepConn.getConnection(); PreparedStatement st = conn.prepareStatement(query.toString()))
            {
                st.setString(1, pubName.toUpperCase());
                try (ResultSet rs = st.executeQuery())
                {
                    if (rs.next())
                    {
                        return rs.getLong(1);
                    }
                    else
                    {
                        // An unknown publication name is an error, never a default ID.
                        throw new RepException("publisher.publication_not_found", new String[]
                                {pubName});
                    }

                }
            }
        }
        catch (SQLException sqle)
        {
            if ((sqle.getSQLState() != null && sqle.getSQLState().equalsIgnoreCase("00201")) || sqle.getErrorCode() == 942)
                throw new RepException("Publication Server control schema does not exist.");
            else
                throw new RepException("publisher.publish_error", new Object[]
                        {sqle.getMessage()});
        }
    }

    public static List<Long> loadMMRPublicationId(Long pubDBId) throws RepException
    {
        ArrayList<Long> pubIdList = new ArrayList<Long>();
        try
        {
            String pubControlSchema = ConnectionManager.getInstance().getCtrlDBType().getPubDBCtrlSchemaQualifier();
            StringBuilder query = new StringBuilder();
            query.append(" SELECT ").append("pub_id").append(" FROM ").append(pubControlSchema)
                    .append("xdb_mmr_pub_group").append(" WHERE ").append("pub_db_id").append("=").append(pubDBId);

            try (Connection conn = ConnectionManager.getInstance().getControlDBConnection().getConnection(); Statement stmt = conn
                    .createStatement(); ResultSet rs = stmt.executeQuery(query.toString()))
            {
                while (rs.next())
                {
                    pubIdList.add(rs.getLong(1));
                }
            }
        }
        catch (SQLException sqle)
        {
            // A missing control table yields an empty list here, whereas loadPublicationId throws
            // in the same case.
            if ((sqle.getSQLState() != null && sqle.getSQLState().equalsIgnoreCase("00201")) || sqle.getErrorCode() == 942)
                return Collections.emptyList();
            else
                throw new RepException(sqle);
        }
        return pubIdList;
    }

    /**
	 *
	 * Loads pub_id & sub_id given sub name
	 * @param subName
	 * @return
	 * @throws RepException
	 */
    public static long[] getPubSubIds(String subName) throws RepException {
		try {
			Subscription subscription = SubscriberDAO.getSubscription(subName,false);
			if(subscription == null) {
				throw new RepException("subscription.no_subscription", new Object[]{subName});
			}
			// The returned array is always { pubId, subId, pubDbMode }, and callers index it by
			// position. A subscription that is not found throws instead of returning null.
			long[] subInfo = new long[3];
			subInfo[0] = subscription.getPubId();
			subInfo[1] = subscription.getSubId();
			subInfo[2] = subscription.getPubDbMode();
			return subInfo;
		} catch (SQLException sqle) {
			// SQLState 00201 is reported as a missing subscription rather than a load failure.
			// Every other SQL error keeps its message.
			if("00201".equals(sqle.getSQLState())) {
				throw new RepException("subscription.subscription_does_not_exist", null);
			} else {
				throw new RepException("subscription.load_error", new Object[]{sqle.getMessage()});
			}
		}
	}

	/**
	 * returns the count of subscriptions on a publication db
	 * @param connection
	 * @param pubDBId
	 * @return
	 * @throws RepException
	 */
    private static int getPubServerSubCount(Connection connection, Long pubDBId) throws RepException {
		String schemaQualifier = null;
		int subCount = 0;
		StringBuilder query = null;
		try {
			schemaQualifier = PublisherUtil.getPubDBSchemaQualifier(connection);
			query = new StringBuilder();
			// The count covers every publication whose pub_db_id is pubDBId. pubDBId is
			// concatenated into the SQL text rather than bound as a parameter.
			query.
				append(" SELECT COUNT("	).append("sub_id").append(") FROM ").append(schemaQualifier).
				append("xdb_publication_subscriptions").append(" ps, ").
				append(schemaQualifier).append("xdb_publications").append(" p ").
				append(" WHERE ps."	).append("pub_id"	).append(" = p." ).append("pub_id"	).
				append(" AND p."	).append("pub_db_id"	).append(" = "   ).append(pubDBId)
			;

			try (Statement stmt = connection.createStatement(); ResultSet rs = stmt.executeQuery(query.toString())) {
				if(rs.next()) subCount = rs.getInt(1);
			}

		} catch (SQLException sqle) {
			
			// A missing table or view (SQLState 00201, or Oracle error 942) is treated as having
			// no subscriptions, so the method returns 0 instead of throwing.
			if((sqle.getSQLState() != null && sqle.getSQLState().equalsIgnoreCase("00201")) ||
                (sqle.getErrorCode() == 942)) { // Oracle Error Code for missing table or view
				return 0;
			} else {
				throw new RepException(sqle);
			}
		}

		return subCount;
	}

	/**
	 * returns no. of subscriptions a subscription db has.
	 * @param connection
	 * @param subDBId
	 * @return
	 * @throws RepException
	 */
    private static int getSubDBSubscriptionCount(Connection connection, Long subDBId) throws RepException {
		String schemaQualifier = null;
		int subCount = 0;
		StringBuilder query = null;
		try {
			schemaQualifier = PublisherUtil.getSubDBSchemaQualifier(connection);
			query = new StringBuilder();
			query.
				append(" SELECT COUNT("	).append("sub_id").append(") FROM ").append(schemaQualifier).
				append("xdb_subscriptions" ).
				append(" WHERE " ).append("sub_db_id").append(" = " ).append(subDBId)
			;

			try (Statement stmt = connection.createStatement(); ResultSet rs = stmt.executeQuery(query.toString())) {
				if(rs.next()) subCount = rs.getInt(1);
			}

		} catch (SQLException sqle) {
			
			// As on the publication side, a missing subscription table makes the count 0 rather
			// than an error.
			if((sqle.getSQLState() != null && sqle.getSQLState().equalsIgnoreCase("00201")) ||
                (sqle.getErrorCode() == 942)) { // Oracle Error Code for missing table or view
				return 0;
			} else {
				throw new RepException(sqle);
			}
		}

		return subCount;
	}

	/**
	 * Returns an array of subscription hosts
	 * @return
	 * @throws RepException
	 */
    public static SubServers[] getSubscriptionHosts() throws RepException {
		ArrayList<SubServers> servers = new ArrayList<SubServers>();
		String pubControlSchema = null;
		try (Connection connection = ConnectionManager.getInstance().getControlDBConnection().getConnection()) {
			// Attention: use controlDB Schema
			pubControlSchema = ConnectionManager.getInstance().getCtrlDBType().getPubDBCtrlSchemaQualifier();
			String query = "SELECT * FROM " +  pubControlSchema + "xdb_sub_servers";

			// Outside Oracle the control schema is read only if it exists in the MgmtServer database
            if(ConnectionManager.getInstance().getCtrlDBType() == DATABASE_TYPE.ORACLE ||
                PublisherUtil.isPubControlSchemaExistInMgmtSvr(connection)) {
				try (Statement stmt = connection.createStatement(); ResultSet rs = stmt.executeQuery(query)) {
					while(rs.next()) {
						SubServers subserver = new SubServers();
						// Columns are read by position as id, host and port, so the column order
						// of xdb_sub_servers must match.
						subserver.id = rs.getLong(1);
						subserver.host = rs.getString(2);
						subserver.port = rs.getInt(3);
						servers.add(subserver);
					}
				}
			}
		} catch (SQLException sqle) {
			
			// 00201 - Invalid Table (Table does not exist)
            if( (sqle.getSQLState() != null && sqle.getSQLState().equalsIgnoreCase("00201")) ||
                (sqle.getErrorCode() == 942)) { // Oracle Error Code for missing table or view
				// Hosts already collected are returned when the table turns out to be missing.
				// This is usually an empty array.
				return servers.toArray(new SubServers[servers.size()]);
			} else {
				throw new RepException(sqle);
			}
		}

		return servers.toArray(new SubServers[servers.size()]);
	}

	/**
	 * Updates subscriber hosts
	 * @param servers
	 * @throws RepException
	 */
    public static void updateSubscriptionHosts(SubServers[] servers) throws RepException {
		Connection conn = null;
		
		boolean oldAutoCommit=false;

		try {
			conn = ConnectionManager.getInstance().getControlDBConnection().getConnection();
			oldAutoCommit = conn.getAutoCommit();
			// Auto-commit is turned off so that all hosts are updated in one transaction. If any
			// update fails, the whole batch is rolled back. An empty array commits nothing.
			conn.setAutoCommit(false);
			

			for(SubServers server: servers)
				PublisherDAO.updateSubServer(conn, server.id, server.host, server.port);

			conn.commit();
		} catch(SQLException sqle) {
			if(conn != null) {
				try{
					conn.rollback();
				}catch(SQLException ex){
					Logger.getLogger(PublisherDAO.class.getName()).log(Level.SEVERE, ex.getMessage(), ex);
				}
			}
			throw new RepException(sqle);
		} finally {
			if(conn != null) {
				try {
					// The original auto-commit mode is restored before the connection is closed,
					// even after a rollback. A failure while restoring it is only logged.
					conn.setAutoCommit(oldAutoCommit);
				} catch (SQLException ex) {
					Logger.getLogger(PublisherDAO.class.getName()).log(Level.SEVERE, ex.getMessage(), ex);
				}
			}
			RREPConnection.closeConnection(conn);
		}
	}

	/**
	 * Gets the table id, given schemaName and tableName combination; returns NULL if no entry is found
	 */
    private Integer loadPubTableIDByTableName(Connection dbConn,
	    String schemaName, String tableName)
	    throws SQLException, RepException {
	    // Local vars
	    Integer tableIDValue = null;
	    StringBuilder query
	        = new StringBuilder();

	    // Build the complete query
	    query.append("SELECT pt.table_id ");
	    query.append("FROM ").append(pubDBCtrlSchemaQualifier).append("rrep_tables").append(" t");
	    query.append(", ").append(pubDBCtrlSchemaQualifier).append("rrep_publication_tables").append(" pt");
	    // Schema and table names are matched exactly here, unlike loadShadowTableName, which
	    // matches them case insensitively. Only tables that belong to some publication are found,
	    // and the first row wins.
	    query.append(" WHERE t.").append("schema_name").append(" = ? AND t.").append("table_name").append(" = ? ");
	    query.append("AND t.").append("table_id").append(" = pt.").append("table_id").append(" ");

	    try (PreparedStatement pst = dbConn.prepareStatement(query.toString())) {
	      pst.setString(1, schemaName);
	      pst.setString(2, tableName);
	      try (ResultSet rs = pst.executeQuery()) {
	        if (rs.next()) {
	          tableIDValue = new Integer(rs.getInt(1));
	        }
	      }
	    } catch (Exception e) {
	      // Any failure, including a bad connection, is rethrown as a general.error RepException
	      // that carries only the message.
	      throw new RepException("general.error", new Object[]{e.getMessage()});
	    }

	    return tableIDValue;
	}

    public abstract boolean configureCreateTxSetJob(Long pubId) throws SQLException, RepException;

	/**
	 *
	 * retuns the publication name for a given subscription name
	 * @param dbConn
	 * @param subName subscription name
	 * @return
	 * @throws SQLException
	 * @throws RepException
	 */
    private static String loadSubPublicationName(Connection dbConn, String subName) throws SQLException, RepException {
		StringBuilder query = new StringBuilder();
		try{
		    String schemaQualifier = PublisherUtil.getPubDBSchemaQualifier(dbConn);
		    // Build the complete query
            query.append("SELECT p.pub_name");
            query.append(" FROM ").append(schemaQualifier).append("xdb_publication_subscriptions").append(" b");
            query.append(", ").append(schemaQualifier).append("xdb_publications");
            query.append(" p WHERE UPPER(b.sub_name) = ? AND b.pub_id = p.pub_id ");

            try(PreparedStatement st = dbConn.prepareStatement(query.toString()))
            {
                // The subscription name is matched case insensitively, since both sides are
                // uppercased. Only the first matching publication is returned, and null is
                // returned when none matches. A null subName ends up as a general.error
                // RepException through the generic catch.
                st.setString(1, subName.toUpperCase());
                try (ResultSet rs = st.executeQuery()) {
                    if (rs.next()) {
                        return rs.getString(1);
                    }
                }
            }
			}
		catch (SQLException sqle) {
		    throw new RepException("general.error", new Object[]{sqle.getMessage()});
		} catch (Exception e) {
		    throw new RepException("general.error", new Object[]{e.getMessage()});
		}
		    return null;
	}

    public abstract boolean removeCreateTxSetJob(Long pubId) throws SQLException, RepException;

	/*!
	 * Returns the shadow table name of the given schema qualified table name
	 */
    private String loadShadowTableName(Connection dbConn, String schemaQualTableName) throws SQLException {
		assert ((schemaQualTableName != null) && (schemaQualTableName.length() > 0)): "An invalid value is passed as a method argument to PublicationManager.loadShadowTableName()";
		// The name must contain exactly one dot. For example, "hr.emp" becomes schema "hr" and
		// table "emp". This is checked only when assertions are enabled.
		String[] temp = schemaQualTableName.split("\\.");
		assert temp.length == 2 : "A non-schema qualified table name is passed when method expects a schema qualified table name.";
		return loadShadowTableName(dbConn, temp[0], temp[1]);
	}

	/*!
	 * Returns the shadow table name of the given table, or null if none is found.
	 * Schema and table names are matched case insensitively.
	 */
    private String loadShadowTableName(Connection dbConn, String schemaName, String tableName) throws SQLException {
	    // Local vars
	    String tableNameValue = null;
	    StringBuilder query = new StringBuilder();

	    // Build the complete query
	    query.append("SELECT ").append("shadow_table_name").append(" FROM ");
	    query.append(pubDBCtrlSchemaQualifier).append("rrep_tables");
	    query.append(" WHERE UPPER(").append("schema_name").append(") = ? AND ").append("UPPER(").append("table_name").append(") = ? ");

	    try (PreparedStatement pst = dbConn.prepareStatement(query.toString())) {
	    	// Both arguments are uppercased to match the UPPER() columns. A null schemaName or
	    	// tableName throws before the query runs.
	    	pst.setString(1,schemaName. toUpperCase());
	        pst.setString(2, tableName.toUpperCase());
	        try (ResultSet rs = pst.executeQuery()) {
	          if (rs.next()) {
	        	  tableNameValue= rs.getString(1);
	          }
	        }
	      }
	    return tableNameValue;
	  }

	/*!
	 * Returns the schema qualified shadow table names of the tables in the given publication
	 */
    private ArrayList loadShadowTableNames(Connection dbConn, Integer pubId) throws SQLException {
		 // Local vars
	    ArrayList<String> shadowTableNames = new ArrayList<String>();

	    // Build the complete query
	    StringBuilder query = new StringBuilder();
	    query.append("SELECT ").append("shadow_table_name").append(" FROM ");
	    query.append(pubDBCtrlSchemaQualifier).append("rrep_tables").append(" t");
	    query.append(", ").append(pubDBCtrlSchemaQualifier).append("rrep_publication_tables").append(" pt");
	    query.append(" WHERE t.").append("table_id").append(" = pt.").append("table_id").append(" AND ");
	    query.append("pt.").append("pub_id").append(" = ?");

		try (PreparedStatement pst = dbConn.prepareStatement(query.toString())) {
			pst.setInt(1,pubId);
			try (ResultSet rs = pst.executeQuery()) {
            	while(rs.next()) shadowTableNames.add(pubDBCtrlSchemaQualifier+rs.getString(1));
            }
        }
	    return shadowTableNames;
	}

	/**
	 * Checks whether the published table schema is changed or not
     * @param publicationInfo
     * @param publishedTableSchemaName
     * @param publishedTableName
     * @param shadowTableSchemaName
     * @param shadowTableName
     * @param connection
     * @param repGroup
     * @throws SQLException
     */
    private void isPublishedTableSchemaChanged(PublicationInformation publicationInfo,
            String publishedTableSchemaName, String publishedTableName,
            String shadowTableSchemaName, String shadowTableName,
            Connection connection, REPLICATION_GROUP repGroup) throws SQLException
    {
        ModifiedPublishedTable table = null;
        boolean changed = false;
        ResultSet rsShadowTableColumns = null, rsRealTableColumns = null, rsRealTablePKsColumns = null;
        Hashtable<String, Boolean> htShadowTableColumns = null;

        int actualTablesColumnsCount = 0;
        int shadowTablesColumnsCount = 0;
        int actualTablesPKsCount = 0;
        boolean columnFound = true;
        try
        {
            htShadowTableColumns = new Hashtable<String, Boolean>();
            if ((PublisherUtil.isIdentifierCaseSensitive(shadowTableName, 
                    publicationDBType)) && 
                (publicationDBType == DATABASE_TYPE.ENTERPRISEDB || 
                    publicationDBType == RepConstants.DATABASE_TYPE.POSTGRESQL || 
                    publicationDBType == RepConstants.DATABASE_TYPE.ENTERPRISEDB_PGMODE)) {
                // For the PostgreSQL-family types, an unquoted shadow name is lowercased before
                // the metadata lookup, while a quoted name keeps its case.
                if (!(shadowTableName.startsWith("\"")))
                    shadowTableName = shadowTableName.toLowerCase();                
            }

            // Oracle keeps unquoted identifiers in upper case, so the shadow name is uppercased
            // there after its quotes are removed. Other databases get the name with quotes removed
            // and its case unchanged.
            if(publicationDBType == DATABASE_TYPE.ORACLE)
                rsShadowTableColumns = connection.getMetaData().getColumns(null, shadowTableSchemaName, Utility.removeEnclosingQuotes(shadowTableName).toUpperCase(), "%");
            else
                rsShadowTableColumns = connection.getMetaData().getColumns(null, shadowTableSchemaName, Utility.removeEnclosingQuotes(shadowTableName), "%");
            // Each shadow column is keyed as name:type[:precision][:scale], with scale left off
            // when it is "0". For example, a NUMBER column "amt" of size 10 and scale 2 becomes
            // "amt:NUMBER:10:2". The key is built the same way for the real table, so both sides
            // must stay in step.
            while(rsShadowTableColumns.next())
            {
                // Create column ID
                String columnID = rsShadowTableColumns.getString(4) + ":" + rsShadowTableColumns.getString("TYPE_NAME");
                String shadowTableColPrecision = rsShadowTableColumns.getString("COLUMN_SIZE");
                String shadowTableColScale = rsShadowTableColumns.getString("DECIMAL_DIGITS");
                String shadowTableColType = rsShadowTableColumns.getString("TYPE_NAME");
                // On Oracle, a shadow NUMBER column reported with size "0" gets no precision or
                // scale. It is keyed as just "name:NUMBER" so that it matches a real NUMBER(38,0)
                // column, which the loop below also reduces to "name:NUMBER".
                if (!((publicationDBType == DATABASE_TYPE.ORACLE) && (shadowTableColType.equalsIgnoreCase("NUMBER"))
                        && (shadowTableColPrecision != null) && shadowTableColPrecision.equals("0")))
                {
                    if (shadowTableColPrecision != null)
                        columnID += ":"+shadowTableColPrecision ;
                    if (shadowTableColScale != null && !(shadowTableColScale.equalsIgnoreCase("0")))
                        columnID += ":"+shadowTableColScale;
                }

                htShadowTableColumns.put(columnID, (columnFound));
                ++shadowTablesColumnsCount;
            }

            rsRealTableColumns = connection.getMetaData().getColumns(null, Utility.removeEnclosingQuotes(publishedTableSchemaName),
                    Utility.removeEnclosingQuotes(publishedTableName), "%");
            while(rsRealTableColumns.next())
            {
                String colType = rsRealTableColumns.getString("TYPE_NAME");
                String columnID = rsRealTableColumns.getString(4) + ":" + colType;
                String colPrecision = rsRealTableColumns.getString("COLUMN_SIZE");
                String colScale = rsRealTableColumns.getString("DECIMAL_DIGITS");
                // This is the counterpart of the shadow-side rule above. A real Oracle NUMBER of
                // size 38 and scale 0 gets no suffix, so it can match the bare shadow key.
                if (!((publicationDBType == DATABASE_TYPE.ORACLE) && (colType.equalsIgnoreCase("NUMBER"))
                        && (colPrecision != null) && colPrecision.equals("38") && colScale.equals("0")))                            
                {
                    if (colPrecision != null) {
                        columnID += ":"+colPrecision;
                    }
                    if (colScale != null && !(colScale.equalsIgnoreCase("0"))) {
                        columnID += ":"+colScale;
                    }
                }

                // Large objects that are not LOBs are neither matched nor counted, so they also
                // stay out of the column count used in the size check below.
                if (Column.isLargeObject(colType) && (!Column.isLOB(colType)))
                {
                    // Large objects that are not LOBs are skipped.
                }
                else
                {
                    // A column of the real table that is missing from the shadow table means the table was changed.
                    if(htShadowTableColumns.containsKey(columnID))
                        ++actualTablesColumnsCount;
                    else
                    {
                        // A bigserial, serial or smallserial column of the real table has
                        // an int8, int4 or int2 column in the shadow table.

                        if ((colType.equalsIgnoreCase("bigserial")) || (colType.equalsIgnoreCase("serial"))
                                || (colType.equalsIgnoreCase("smallserial")))
                        {
                            // The key is remapped only when it is exactly name:type:precision,
                            // with no scale. For example, "id:serial:10" becomes "id:int4:10" and
                            // is then looked up in the shadow keys. Any other shape counts as a
                            // change.
                            String[] tokens = columnID.split(":");                            
                            if(tokens != null && tokens.length == 3)
                            {
                                String id = tokens[0] + ":";
                                if (colType.equalsIgnoreCase("bigserial")) {
                                    id += "int8";
                                } else if(colType.equalsIgnoreCase("serial")) {
                                   id += "int4";
                                } else {
                                    id += "int2";
                                }
                                id += ":"+tokens[2];
                                
                                // Now id consists of columnName:intN:precision
                                if(htShadowTableColumns.containsKey(id)) {
                                    ++actualTablesColumnsCount;
                                } else {
                                    // Table schema is changed. So add it to modified publication list.
                                    changed = true;
                                    break;
                                }
                            } else {
                                // Table schema is changed. So add it to modified publication list.
                                changed = true;
                                break;
                            }
                        }
                        else
                        {
                            // Table schema is changed. So add it to modified publication list.
                            changed = true;
                            // The first real column without a shadow match ends the scan. That
                            // column alone is enough to mark the table as changed.
                            break;
                        }
                    }
                }
            }

            // If table scheme is not changed from above check being then only continue the search.
            if(!changed)
            {
                rsRealTablePKsColumns = connection.getMetaData().getPrimaryKeys(null,
                        Utility.removeEnclosingQuotes(publishedTableSchemaName),
                        Utility.removeEnclosingQuotes(publishedTableName));
                while(rsRealTablePKsColumns.next())
                    ++actualTablesPKsCount;

                if(repGroup == REPLICATION_GROUP.SMR)
                {
                    /* shadow table columns = (2*published tables columns) + 5 management columns
                     */
                    if (shadowTablesColumnsCount != ((2*actualTablesColumnsCount) + 5))                   
                    // Table schema must be changed because, the number of columns are modified. So add it to modified publication list.
                        changed = true;
                }
                else if(repGroup == REPLICATION_GROUP.MMR)
                {
                    /* shadow table columns = (2*published tables columns) + 6 management columns
                     */
                    if (shadowTablesColumnsCount != ((2*actualTablesColumnsCount) + 6))
                    // Table schema must be changed because, the number of columns are modified. So add it to modified publication list.
                        changed = true;

                }
            }

            if(changed)
            {
                /* The published table schema is changed, so record the table with its schema
                 * as modified in the PublicationInformation object.
                 */

                publicationInfo.setPublishedTablesSchemaChanged(changed);
                table = publicationInfo.createModifiedPublishedTablesInstance();
                table.setTableID(publishedTableSchemaName, publishedTableName);
                publicationInfo.addModifiedPublishedTable(table);
            }
        }
        finally
        {
            // The finally block runs on both normal exit and SQLException, so the metadata result
            // sets are always released.
            htShadowTableColumns.clear();

            RREPConnection.closeResultSet(rsShadowTableColumns);

            RREPConnection.closeResultSet(rsRealTableColumns);

            RREPConnection.closeResultSet(rsRealTablePKsColumns);

        }
    }

    /**
     * Creates the control tables and objects in the publication database.
     * @param connection
     * @param repGroup
     * @throws SQLException
     */
    protected void createCtrlTablesInPubDB(Connection connection, RepConstants.REPLICATION_GROUP repGroup)
            throws SQLException {

        StringBuffer pubsTableQuery = new StringBuffer();

        // Creating the tables table
        pubsTableQuery.append(" CREATE TABLE ").append(this.pubDBCtrlSchemaQualifier).append("rrep_tables")
                .append(" ( ").append("table_id").append(" ")
                .append(getDBCompatibleType(Column.DataType.NUMERIC)).append(" NOT NULL, ")
                .append("schema_name").append(" VARCHAR(256), ").append("table_name")
                .append(" VARCHAR(256), ").append("shadow_table_name").append(" VARCHAR(256), ")
                .append("table_type").append(" CHAR(1), ").append("PRIMARY KEY ( ").append("table_id")
                .append(") ) ");

        // Execute Query
        PublisherUtil.executeQuery(pubsTableQuery.toString(), connection, true);
        pubsTableQuery.setLength(0);

        // Creating Publication tables table
        pubsTableQuery.append(" CREATE TABLE ").append(this.pubDBCtrlSchemaQualifier)
                .append("rrep_publication_tables").append(" ( ").append("pub_id").append(" ")
                .append(getDBCompatibleType(Column.DataType.NUMERIC)).append(" NOT NULL, ")
                .append("table_id").append(" ").append(getDBCompatibleType(Column.DataType.NUMERIC))
                .append(" NOT NULL, ").append("rep_type").append(" CHAR(1), ")
                .append("filter_clause").append(" VARCHAR(256), ").append("cyclic_dependency")
                .append(" CHAR(1), ").append("PRIMARY KEY ( ").append("pub_id").append(", ")
                .append("table_id").append(") ) ");

        // Execute Query
        PublisherUtil.executeQuery(pubsTableQuery.toString(), connection, true);
        pubsTableQuery.setLength(0);

        // Creating the transaction table
        pubsTableQuery.append(" CREATE TABLE ").append(this.pubDBCtrlSchemaQualifier).append("rrep_txset")
                .append(" ( ").append("set_id").append(" ")
                .append(getDBCompatibleType(Column.DataType.NUMERIC)).append(" NOT NULL, ")
                .append("pub_id").append(" ").append(getDBCompatibleType(Column.DataType.NUMERIC))
                .append(" NOT NULL, ").append("sub_id").append(" ")
                .append(getDBCompatibleType(Column.DataType.NUMERIC)).append(" NOT NULL, ")
                .append("status").append(" CHAR(1) NOT NULL, ").append("start_rrep_sync_id")
                .append(" ").append(getDBCompatibleType(Column.DataType.NUMERIC)).append(", ")
                .append("end_rrep_sync_id").append(" ").append(getDBCompatibleType(Column.DataType.NUMERIC))
                .append(", ").append("creation_timestamp").append(" ")
                .append(getDBCompatibleType(Column.DataType.TIMESTAMP));

        if (this.publicationDBType == RepConstants.DATABASE_TYPE.POSTGRESQL
                || this.publicationDBType == RepConstants.DATABASE_TYPE.ENTERPRISEDB
                || this.publicationDBType == RepConstants.DATABASE_TYPE.ENTERPRISEDB_PGMODE) {
            pubsTableQuery.append(" WITHOUT TIME ZONE DEFAULT CURRENT_TIMESTAMP,");
        } else if (this.publicationDBType == RepConstants.DATABASE_TYPE.ORACLE) {
            pubsTableQuery.append(" DEFAULT SYSTIMESTAMP,");
        } else if (this.publicationDBType == RepConstants.DATABASE_TYPE.SQLSERVER) {
            pubsTableQuery.append(" default  current_timestamp,");
        } else {
            throw new UnsupportedOperationException("creation_timestamp not supported.");
        }

        pubsTableQuery.append("last_repl_xid").append(" ")
                .append(getDBCompatibleType(Column.DataType.NUMERIC)).append(", ")
                .append("last_repl_xid_timestamp").append(" ")
                .append(getDBCompatibleType(Column.DataType.TIMESTAMP));

        if (this.publicationDBType == RepConstants.DATABASE_TYPE.POSTGRESQL
                || this.publicationDBType == RepConstants.DATABASE_TYPE.ENTERPRISEDB
                || this.publicationDBType == RepConstants.DATABASE_TYPE.ENTERPRISEDB_PGMODE) {
            pubsTableQuery.append(" WITHOUT TIME ZONE");
        }

        pubsTableQuery.append(",").append("PRIMARY KEY ( ").append("set_id").append(",")
                .append("sub_id").append(") ) ");

        // Execute Query
        PublisherUtil.executeQuery(pubsTableQuery.toString(), connection, true);
        pubsTableQuery.setLength(0);

        // Creating the transaction log table
        pubsTableQuery.append(" CREATE TABLE ").append(this.pubDBCtrlSchemaQualifier).append("rrep_txset_log")
                .append(" ( ").append("tx_set_id").append(" ")
                .append(getDBCompatibleType(Column.DataType.NUMERIC)).append(" NOT NULL, ")
                .append("table_id").append(" ").append(getDBCompatibleType(Column.DataType.NUMERIC))
                .append(" NOT NULL, ").append("rrep_sync_id").append(" ")
                .append(getDBCompatibleType(Column.DataType.NUMERIC)).append(" NOT NULL, ").append("PRIMARY KEY ( ")
                .append("rrep_sync_id").append(") ) ");

        pubsTableQuery = applyDBMSChangesOnTxSetLogTable(pubsTableQuery);

        // Execute Query
        PublisherUtil.executeQuery(pubsTableQuery.toString(), connection, true);

        // Adding the index on the transaction set id
        if (this.getPublicationDBType() == RepConstants.DATABASE_TYPE.ENTERPRISEDB
                || this.getPublicationDBType() == RepConstants.DATABASE_TYPE.ENTERPRISEDB_PGMODE
                || this.getPublicationDBType() == RepConstants.DATABASE_TYPE.POSTGRESQL) {

            pubsTableQuery.setLength(0);
            pubsTableQuery.append("CREATE INDEX index_").append("rrep_txset_log").append("_")
                    .append("tx_set_id").append(" ON ").append(this.pubDBCtrlSchemaQualifier)
                    .append("rrep_txset_log").append(" USING BTREE ( ").append("tx_set_id")
                    .append(" )");

            // Execute Query
            PublisherUtil.executeQuery(pubsTableQuery.toString(), connection, true);
        } else if (this.getPublicationDBType() == RepConstants.DATABASE_TYPE.ORACLE) {
            pubsTableQuery.setLength(0);
            pubsTableQuery.append("CREATE INDEX index_").append("rrep_txset_log").append("_")
                    .append("tx_set_id").append(" ON ").append(this.pubDBCtrlSchemaQualifier)
                    .append("rrep_txset_log").append(" (").append("tx_set_id").append(")");

            // Execute Query
            PublisherUtil.executeQuery(pubsTableQuery.toString(), connection, true);
        } else if (this.getPublicationDBType() == RepConstants.DATABASE_TYPE.SQLSERVER) {
            pubsTableQuery.setLength(0);
            pubsTableQuery.append("CREATE INDEX index_").append("rrep_txset_log").append("_")
                    .append("tx_set_id").append(" ON ").append(this.pubDBCtrlSchemaQualifier)
                    .append("rrep_txset_log").append(" (").append("tx_set_id").append(")");

            // Execute Query
            PublisherUtil.executeQuery(pubsTableQuery.toString(), connection, true);

        }

        // Creating the lock table
        pubsTableQuery.setLength(0);
        pubsTableQuery.append(" CREATE TABLE ").append(this.pubDBCtrlSchemaQualifier).append("rrep_lock")
                .append(" ( ").append("lock_id").append(" ")
                .append(getDBCompatibleType(Column.DataType.NUMERIC)).append(" NOT NULL, ").append("PRIMARY KEY ( ")
                .append("lock_id").append(") ) ");

        // Execute Query
        PublisherUtil.executeQuery(pubsTableQuery.toString(), connection, true);

        // Tables added for MMR
        this.createMMRCtrlTablesInPubDB(connection, repGroup);

        // Create the transaction monitor control tables
        this.createV51CtrlTablesInPubDB(connection);

        // Create control objects for a PG family pub DB newer than 9.3
        this.createV60CtrlObjectsInPubDB(connection);
    }

    /**
     * Creates the MMR control tables in the publication database.
     * @param connection
     * @param repGroup
     * @throws SQLException
     */
    protected void createMMRCtrlTablesInPubDB(Connection connection, RepConstants.REPLICATION_GROUP repGroup)
            throws SQLException {

        StringBuilder pubsTableQuery = new StringBuilder();

        // Creating the transaction table
        pubsTableQuery.append(" CREATE TABLE ").append(this.pubDBCtrlSchemaQualifier).append("rrep_mmr_txset")
                .append(" ( ").append("set_id").append(" ")
                .append(getDBCompatibleType(Column.DataType.NUMERIC)).append(" NOT NULL, ")
                .append("pub_id").append(" ").append(getDBCompatibleType(Column.DataType.NUMERIC))
                .append(" NOT NULL, ").append("db_id").append(" ")
                .append(getDBCompatibleType(Column.DataType.NUMERIC)).append(" NOT NULL, ")
                .append("status").append(" CHAR(1) NOT NULL, ").append("start_rrep_sync_id")
                .append(" ").append(getDBCompatibleType(Column.DataType.NUMERIC)).append(", ")
                .append("end_rrep_sync_id").append(" ").append(getDBCompatibleType(Column.DataType.NUMERIC))
                .append(", ").append("creation_timestamp").append(" ")
                .append(getDBCompatibleType(Column.DataType.TIMESTAMP));

        if (this.publicationDBType == RepConstants.DATABASE_TYPE.POSTGRESQL
                || this.publicationDBType == RepConstants.DATABASE_TYPE.ENTERPRISEDB
                || this.publicationDBType == RepConstants.DATABASE_TYPE.ENTERPRISEDB_PGMODE) {
            pubsTableQuery.append(" WITHOUT TIME ZONE DEFAULT CURRENT_TIMESTAMP,");
        } else if (this.publicationDBType == RepConstants.DATABASE_TYPE.ORACLE) {
            pubsTableQuery.append(" DEFAULT SYSTIMESTAMP,");
        } else if (this.publicationDBType == RepConstants.DATABASE_TYPE.SQLSERVER) {
            pubsTableQuery.append(" default  current_timestamp,");
        } else {
            throw new UnsupportedOperationException("creation_timestamp not supported.");
        }

        pubsTableQuery.append("last_repl_xid").append(" ")
                .append(getDBCompatibleType(Column.DataType.NUMERIC)).append(", ")
                .append("last_repl_xid_timestamp").append(" ")
                .append(getDBCompatibleType(Column.DataType.TIMESTAMP));

        if (this.publicationDBType == RepConstants.DATABASE_TYPE.POSTGRESQL
                || this.publicationDBType == RepConstants.DATABASE_TYPE.ENTERPRISEDB
                || this.publicationDBType == RepConstants.DATABASE_TYPE.ENTERPRISEDB_PGMODE) {
            pubsTableQuery.append(" WITHOUT TIME ZONE");
        }

        pubsTableQuery.append(",").append("PRIMARY KEY ( ").append("set_id").append(",")
                .append("db_id").append(") ) ");

        PublisherUtil.executeQuery(pubsTableQuery.toString(), connection, true);
        pubsTableQuery.setLength(0);

        pubsTableQuery.append(" CREATE TABLE ").append(this.pubDBCtrlSchemaQualifier)
                .append("rrep_publication_subscriptions").append(" ( ").append("pub_id")
                .append(" ").append(getDBCompatibleType(Column.DataType.NUMERIC)).append(" NOT NULL, ")
                .append("sub_server_id").append(" ")
                .append(getDBCompatibleType(Column.DataType.NUMERIC)).append(" NOT NULL, ")
                .append("sub_id").append(" ")
                .append(getDBCompatibleType(Column.DataType.NUMERIC)).append(" NOT NULL, ").append("PRIMARY KEY (")
                .append("pub_id").append(", ").append("sub_server_id")
                .append(", ").append("sub_id").append(") ) ");

        PublisherUtil.executeQuery(pubsTableQuery.toString(), connection, true);
        pubsTableQuery.setLength(0);

        // Create the pub group table
        pubsTableQuery.append("CREATE TABLE ").append(this.pubDBCtrlSchemaQualifier).append("rrep_mmr_pub_group")
                .append(" ( ").append("pub_id").append(" NUMERIC NOT NULL, ").append("pub_db_id")
                .append(" NUMERIC NOT NULL, ").append("mdn_db_id").append(" NUMERIC NOT NULL, ")
                .append("PRIMARY KEY ( ").append("pub_id").append(", ").append("pub_db_id").append(") ) ");

        PublisherUtil.executeQuery(pubsTableQuery.toString(), connection, true);

        StringBuilder keyColName = new StringBuilder();

        if (this.publicationDBType == RepConstants.DATABASE_TYPE.SQLSERVER) {
            keyColName.append("\"").append("key").append("\"");
        } else {
            keyColName.append("key");
        }

        // Creation rrep_properties
        pubsTableQuery.setLength(0);
        pubsTableQuery.append("CREATE TABLE ").append(this.pubDBCtrlSchemaQualifier).append("rrep_properties")
                .append(" ( ").append(keyColName).append(" VARCHAR(255) NOT NULL, ").append("value")
                .append(" VARCHAR(255) NOT NULL, ").append("PRIMARY KEY ( ").append(keyColName).append(") ) ");

        // Execute Query
        PublisherUtil.executeQuery(pubsTableQuery.toString(), connection, true);
        pubsTableQuery.setLength(0);

        // Creating the txset_health table
        pubsTableQuery.append(" CREATE TABLE ").append(this.pubDBCtrlSchemaQualifier).append("rrep_txset_health")
                .append(" ( ").append("set_id").append(" ")
                .append(getDBCompatibleType(Column.DataType.NUMERIC)).append(" NOT NULL, ")
                .append("src_db_id").append(" ")
                .append(getDBCompatibleType(Column.DataType.NUMERIC)).append(" NOT NULL, ")
                .append("target_db_id").append(" ")
                .append(getDBCompatibleType(Column.DataType.NUMERIC)).append(" NOT NULL, ")
                .append("status").append(" CHAR(1) NOT NULL, ").append("PRIMARY KEY ( ")
                .append("set_id").append(",").append("src_db_id")
                .append(",").append("target_db_id").append(") ) ");

        // Execute Query
        PublisherUtil.executeQuery(pubsTableQuery.toString(), connection, true);

        if (isEnablePerformanceStats() && repGroup == RepConstants.REPLICATION_GROUP.MMR) {
            pubsTableQuery.setLength(0);
            pubsTableQuery.append("CREATE TABLE ").append("_edb_replicator_pub").append(".")
                    .append("mmr_transaction_history").append(" ( ").append("txn_id").append(" int, ")
                    .append("txn_type").append(" int, ").append("txn_time")
                    .append(" timestamp default null, ").append("master_hn").append(" varchar(40) default null, ")
                    .append("replica_txn_time").append(" interval default null, ")
                    .append("replica_hn").append(" varchar(40) default null) ");

            PublisherUtil.executeQuery(pubsTableQuery.toString(), connection, true);
        }
    }

    /**
     * Creates the transaction monitor control tables.
     * @param connection
     * @throws SQLException
     */
    protected void createV51CtrlTablesInPubDB(Connection connection) throws SQLException {
        StringBuilder pubsTableQuery = new StringBuilder();

        pubsTableQuery.setLength(0);
        // Create a new tx_monitor table.
        pubsTableQuery.append(" CREATE TABLE ").append(this.pubDBCtrlSchemaQualifier).append("rrep_tx_monitor")
                .append(" ( ").append("id").append(" ")
                .append(getDBCompatibleType(Column.DataType.NUMERIC)).append(" NOT NULL, ")
                .append("tx_set_id").append(" ")
                .append(getDBCompatibleType(Column.DataType.NUMERIC)).append(" NOT NULL, ")
                .append("target_node_id").append(" ")
                .append(getDBCompatibleType(Column.DataType.NUMERIC)).append(" NOT NULL, ")
                .append("tx_sync_id_list").append(" ")
                .append(getDBCompatibleType(Column.DataType.VARCHAR));
        StringBuilder txSyncIdListVarcharTypeAppender = new StringBuilder();
        if (this.publicationDBType == RepConstants.DATABASE_TYPE.ORACLE) {
            txSyncIdListVarcharTypeAppender.append(" (4000),");
        } else if (this.publicationDBType == RepConstants.DATABASE_TYPE.SQLSERVER) {
            txSyncIdListVarcharTypeAppender.append(" (MAX),");
        } else {
            txSyncIdListVarcharTypeAppender.append(",");
        }
        pubsTableQuery.append(txSyncIdListVarcharTypeAppender).append("processed_tx_sync_id_list")
                .append(" ").append(getDBCompatibleType(Column.DataType.VARCHAR)).append(txSyncIdListVarcharTypeAppender)
                .append("status").append(" CHAR(1) NOT NULL, ")
                .append("creation_timestamp").append(" ")
                .append(getDBCompatibleType(Column.DataType.TIMESTAMP));
        if (this.publicationDBType == RepConstants.DATABASE_TYPE.POSTGRESQL
                || this.publicationDBType == RepConstants.DATABASE_TYPE.ENTERPRISEDB
                || this.publicationDBType == RepConstants.DATABASE_TYPE.ENTERPRISEDB_PGMODE) {
            pubsTableQuery.append(" WITHOUT TIME ZONE DEFAULT CURRENT_TIMESTAMP,");
        } else if (this.publicationDBType == RepConstants.DATABASE_TYPE.ORACLE) {
            pubsTableQuery.append(" WITH TIME ZONE DEFAULT SYSTIMESTAMP,");
        } else if (this.publicationDBType == RepConstants.DATABASE_TYPE.SQLSERVER) {
            pubsTableQuery.append(" default  current_timestamp,");
        } else {
            throw new UnsupportedOperationException("creation_timestamp not supported.");
        }
        pubsTableQuery.append("update_timestamp").append(" ")
                .append(getDBCompatibleType(Column.DataType.TIMESTAMP)).append(",").append("PRIMARY KEY (")
                .append("id").append(") ) ");

        // Execute Query
        PublisherUtil.executeQuery(pubsTableQuery.toString(), connection, true);

        // Oracle uses a global temporary table.
        if (this.publicationDBType == RepConstants.DATABASE_TYPE.ORACLE) {
            pubsTableQuery.setLength(0);
            pubsTableQuery.append("CREATE GLOBAL TEMPORARY TABLE ").append("rrep_tx_monitor_temp")
                    .append("(rrep_sync_id NUMBER NOT NULL) ON COMMIT PRESERVE ROWS");

            PublisherUtil.executeQuery(pubsTableQuery.toString(), connection, true);
        }
    }

    /**
     * Creates the WAL events queue table and the truncate capture function for a PG family
     * publication database newer than 9.3.
     * @param connection
     * @throws SQLException
     */
    protected void createV60CtrlObjectsInPubDB(Connection connection) throws SQLException {
        if (this.publicationDBType.isPGFamily() && DBHandler.getProductVersion(connection) > 9.3f) {
            StringBuilder pubsTableQuery = new StringBuilder();

            pubsTableQuery.append("CREATE TABLE ").append(this.pubDBCtrlSchemaQualifier)
                    .append("rrep_wal_events_queue").append(" ( ").append("event_id")
                    .append(" bigserial NOT NULL, ").append("wal_lsn").append(" pg_lsn NOT NULL, ")
                    .append("wal_txid").append(" bigint NOT NULL, ").append("event_user").append(" text, ")
                    .append("event_object").append(" text NOT NULL, ").append("event_type")
                    .append(" varchar(50) NOT NULL, ").append("event_command").append(" text NOT NULL, ")
                    .append("creation_timestamp").append(" timestamp with time zone NOT NULL, ")
                    .append("PRIMARY KEY (").append("event_id").append("))");

            // Execute Query
            PublisherUtil.executeQuery(pubsTableQuery.toString(), connection, true);
            pubsTableQuery.setLength(0);

            pubsTableQuery.append("CREATE FUNCTION ")
                    .append(pubDBCtrlSchemaQualifier).append("capturetruncateevent")
                    .append("()\n").append(" RETURNS TRIGGER\n")
                    .append(" LANGUAGE plpgsql\n").append(" AS $FUNCTION$\n").append("DECLARE\n")
                    .append(" table_name TEXT;\n").append("BEGIN\n")
                    .append(" table_name := quote_ident(TG_TABLE_SCHEMA) || '.' || quote_ident(TG_TABLE_NAME);\n")
                    .append(" INSERT INTO ").append(pubDBCtrlSchemaQualifier).append("rrep_wal_events_queue")
                    .append("\n")
                    .append(" (wal_lsn, wal_txid, event_user, event_object, event_type, event_command, creation_timestamp)\n")
                    .append(" VALUES (");

            if (DBHandler.getProductVersion(connection) < 10) {
                pubsTableQuery.append("pg_current_xlog_location(),");
            } else {
                pubsTableQuery.append("pg_current_wal_lsn(),");
            }

            pubsTableQuery.append("txid_current(), CURRENT_USER, table_name, 'DML', 'TRUNCATE', NOW());\n")
                    .append("\n").append(" RETURN NULL;\n").append("END;\n").append("$FUNCTION$;\n");

            // Execute Query
            PublisherUtil.executeQuery(pubsTableQuery.toString(), connection, true);
        }
    }

    protected void populatePubSubCtrlTable(Connection ctrlDBConn, Connection pubDBConn) throws SQLException {

		Statement ctrlDBStmt = null;
		ResultSet ctrlDBRS = null;
		
		PreparedStatement pubDBPubSubPS = null;
		PreparedStatement pubDBTxSetPS = null;
		
		// The SELECT is qualified for the control database, while the INSERT and UPDATE below use
		// this instance's publication-database qualifier.
		String pubControlSchema = PublisherUtil.getPubDBSchemaQualifier(ctrlDBConn);
		StringBuilder ctrlDBQuery = new StringBuilder();
		ctrlDBQuery.append("SELECT pub_id, sub_server_id, sub_id")
				   .append(" FROM ").append(pubControlSchema).append("xdb_publication_subscriptions");
		
		// Copy each pub/sub row into the publication database and link its transaction sets to the subscription
		StringBuilder pubDBPubSubQuery = new StringBuilder();
		pubDBPubSubQuery.append("INSERT INTO ").append(pubDBCtrlSchemaQualifier).append("rrep_publication_subscriptions").append(" (pub_id, sub_server_id, sub_id) VALUES (?,?,?)");
		
		StringBuilder pubDBTxSetQuery = new StringBuilder();
		// Sets sub_id on every transaction set of the publication. When a publication has several
		// subscriptions, each later row overwrites it, so the last row read decides.
		pubDBTxSetQuery.append("UPDATE ").append(pubDBCtrlSchemaQualifier).append("rrep_txset").append(" SET sub_id = ? WHERE pub_id = ?");
		
		try {
			ctrlDBStmt = ctrlDBConn.createStatement();
			ctrlDBRS = ctrlDBStmt.executeQuery(ctrlDBQuery.toString());
			
			pubDBPubSubPS = pubDBConn.prepareStatement(pubDBPubSubQuery.toString());
			pubDBTxSetPS = pubDBConn.prepareStatement(pubDBTxSetQuery.toString());
			
			// Each source row is written to the publication database immediately. Nothing here
			// commits, so persistence depends on pubDBConn's commit mode.
			while (ctrlDBRS.next()) {
				pubDBPubSubPS.setLong(1, ctrlDBRS.getLong(1));
				pubDBPubSubPS.setLong(2, ctrlDBRS.getLong(2));
				pubDBPubSubPS.setLong(3, ctrlDBRS.getLong(3));
				pubDBPubSubPS.executeUpdate();
				pubDBPubSubPS.clearParameters();
				
				pubDBTxSetPS.setLong(1, ctrlDBRS.getLong(3));
				pubDBTxSetPS.setLong(2, ctrlDBRS.getLong(1));
				pubDBTxSetPS.executeUpdate();
				pubDBTxSetPS.clearParameters();
			}
		} finally {
			RREPConnection.closeResultSet(ctrlDBRS);
			RREPConnection.closeStatement(ctrlDBStmt);
			RREPConnection.closeStatement(pubDBPubSubPS);
			RREPConnection.closeStatement(pubDBTxSetPS);
		}
	}

	/**
	 * @param dbConn 
	 * @return number of publication databases, 0 if none
	 * @throws RepException 
	 */
    protected static int loadPubDBConnCount(Connection dbConn)  throws RepException {		
		try {
			String pubDBControlSchema = PublisherUtil.getPubDBSchemaQualifier(dbConn);
			StringBuilder query = new StringBuilder();
			query.append("SELECT COUNT(pub_db_id) FROM ").append(pubDBControlSchema).append("xdb_pub_database");
			try (Statement st = dbConn.createStatement()) {
				try (ResultSet rs = st.executeQuery(query.toString())) {
					if (rs.next()) return rs.getInt(1);
					return 0;
				}
			}
		}// catch: SQL state 00201 yields a count of 0
		catch (SQLException sqle) {
			// This one SQL state is treated as "no publication databases" rather than an error.
			// Every other SQL failure becomes a RepException.
			if (sqle.getSQLState().equals("00201")) 
				return 0;
			throw new RepException("general.error", new Object[]{sqle.getMessage()});
		}
		catch (Exception e) {
			throw new RepException("general.error", new Object[]{e.getMessage()});
		}
	}

	/**
	 * Builds the publication tree with its tables and columns, caching it per
	 * publication and pubDBIdForCaching when the cache is enabled.
	 * 
	 * @param pubId
	 * @param connection
	 * @param pubDBIdForCaching
	 * @return
	 * @throws RepException
	 * @throws SQLException
	 */
    protected PublicationNode getPublicationNode(Long pubId, 
												 Connection connection,
												 Long pubDBIdForCaching) throws RepException, SQLException {
		Map<Long, PublicationNode> pubDBNodeMap = null;

		// On a cache miss, an empty inner map is registered before the tree is built. pubDBNodeMap
		// is therefore non-null whenever useCache is true.
		if (useCache) {
			pubDBNodeMap = publicationNodeMap.get(pubId);
			if (pubDBNodeMap != null) {
				PublicationNode pubNode = pubDBNodeMap.get(pubDBIdForCaching);
				if (pubNode != null)
					return pubNode;
			}
			else {
				pubDBNodeMap = new ConcurrentHashMap<Long, PublicationNode>();
				publicationNodeMap.put(pubId, pubDBNodeMap);
			}
		}
		
		Publication publication = this.getPublication(pubId);
		PublicationNode pubNode = new PublicationNode(publication.getPubName(), publication.getId());
		int pubDbMode = publication.getDatabaseMode().getInt();
		pubNode.setRepType(publication.getPubRepType());
		pubNode.setDbMode(pubDbMode);
		pubNode.setPublicationDBId(publication.getPubDBId());
		pubNode.setChangesetLogMode(publication.getChangesetLogMode());

		PreparedStatement pstRepTable = null;
		// Taken from the publication's database mode, not from pubDBCtrlSchemaQualifier, so it
		// fits the connection passed in.
		String currentConnSchemaQualifier = DATABASE_TYPE.getDatabaseType(pubDbMode).getPubDBCtrlSchemaQualifier();
		ResultSet rsTable = null;
		ResultSet pkColumns = null;
		ResultSet rsColumns = null;
		boolean walModeReplication = (publication.getChangesetLogMode() == CHANGESET_LOG_MODE.WAL);

		try {
			// get table details
			String queryPubNodeData = new StringBuilder()
					.append(" SELECT a.table_name, a.schema_name, b.rep_type FROM ").append(currentConnSchemaQualifier)
					.append("rrep_tables").append(" a, ")
					.append(currentConnSchemaQualifier).append("rrep_publication_tables")
					.append(" b  WHERE b.pub_id = ? AND b.table_id = a.table_id ORDER BY a.").append("table_id")
					.toString();
			pstRepTable = connection.prepareStatement(queryPubNodeData);
			pstRepTable.setLong(1, publication.getId());
			rsTable = pstRepTable.executeQuery();
			// Reused for every table and cleared after each one, so primary keys of one table
			// never mark columns of the next.
			Hashtable pkColumnsList = new Hashtable();
			// Read once per call. Partition handling applies only from version 10 upward.
			float pubDBVersion = DBHandler.getProductVersion(connection);
			while (rsTable.next()) {
				String tableName = rsTable.getString(1);
				tableName = Utility.removeEnclosingQuotes(tableName);

				String schemaName = Utility.removeEnclosingQuotes(rsTable.getString(2));
				String pubRepType = rsTable.getString(3);
				// A null schema leaves the bare table name, for example "emp" instead of "hr.emp".
				String schemaQualTableName = (schemaName != null) ? schemaName + "." + tableName : tableName;
				//If wal replication and source database is postgres (vanilla/enterprisedb) then  
				//take partitioning into account
				
				if (publication.getDatabaseMode().isPGFamily() && walModeReplication && pubDBVersion >= 10.0f) {
					//If this is a partitioned parent, get the primary keys of the partitioned table.
					//If this is a child partition, skip the table.
					//Otherwise find primary keys like for a normal table.
					boolean isPartitioned = isParentPartitionTable(connection, schemaName, tableName);
					if (isPartitioned) {
						pkColumns = getPartitionTablePrimaryKeys(connection, schemaName, tableName);
					} 
					else if (isChildPartitionTable(connection, schemaName, tableName)) {
						// A child partition gets no table node and adds nothing to the primary key
						// list.
						continue;
					}
					else {
						pkColumns = connection.getMetaData().getPrimaryKeys(null, schemaName, tableName);
					}
				} else {
					pkColumns = connection.getMetaData().getPrimaryKeys(null, schemaName, tableName);
				}

				TableNode tableNode = new TableNode(schemaQualTableName);
				// Each table's rep_type replaces the node's value, so the last table read
				// overrides the publication value set above.
				pubNode.setRepType(pubRepType);
				pubNode.add(tableNode);
				while (pkColumns.next()) // Create hashtable containing table's PK name and sequence
					pkColumnsList.put(pkColumns.getString("COLUMN_NAME"), new Short(pkColumns.getShort("KEY_SEQ")));
				pkColumns.close();
				// Find foreign keys of the table
				Set<String> fkSet = getForeignKeys(pubDbMode, connection, schemaName, tableName);
				// Find columns
				String _tableName = "";
				DATABASE_TYPE dbType = DATABASE_TYPE.getDatabaseType(pubDbMode);
				/*
				 * Following code handles escape characters for "%" and "_" in table name 
				 * in case of ORACLE & PostgreSQL.
				 */
				if (dbType == DATABASE_TYPE.ORACLE) {
					// getColumns takes a LIKE pattern, so "%" and "_" in a name would match other
					// tables. Oracle escapes them with "/", so EMP_A becomes EMP/_A.
					_tableName = replaceString(tableName, "%", "/%");
					_tableName = replaceString(_tableName, "_", "/_");
				} else if (dbType == DATABASE_TYPE.ENTERPRISEDB || dbType == DATABASE_TYPE.POSTGRESQL || dbType == DATABASE_TYPE.ENTERPRISEDB_PGMODE) {
					// The PostgreSQL family escapes with a backslash, so "emp_a" becomes "emp\_a".
					_tableName = replaceString(tableName, "%", "\\%");
					_tableName = replaceString(_tableName, "_", "\\_");
				} else if (dbType == DATABASE_TYPE.SQLSERVER) {
					_tableName = tableName;
				}
				rsColumns = connection.getMetaData().getColumns(null, schemaName, _tableName, "%");

				while (rsColumns.next()) {
					String columnName = rsColumns.getString("COLUMN_NAME");
					ColumnNode columnNode = null;
					// Case-sensitive match against the names returned by getPrimaryKeys.
					if (pkColumnsList.containsKey(columnName)) {
						PKColumnNode pkNode = new PKColumnNode(columnName);
						switch (rsColumns.getInt("DATA_TYPE")) {
							case Types.DECIMAL:  // 3
							case Types.DOUBLE:   // 8
							case Types.FLOAT:    // 6
							case Types.INTEGER:  // 4
							case Types.REAL:     // 7
							case Types.SMALLINT: // 5
							case Types.TINYINT:  // -6
							case Types.BIGINT:   // -5
							case Types.BINARY:   // -2
							case Types.ARRAY:    // 2003
							case Types.NUMERIC:  // 2
							{
								int precision = rsColumns.getInt("COLUMN_SIZE");
								int scale = rsColumns.getInt("DECIMAL_DIGITS");
								String typeName = rsColumns.getString("TYPE_NAME");
								
								// These types are shown without precision and scale
								if(typeName.equalsIgnoreCase("int2") || 
								   typeName.equalsIgnoreCase("int4") || 
								   typeName.equalsIgnoreCase("int8") || 
								   typeName.equalsIgnoreCase("float4") || 
								   typeName.equalsIgnoreCase("float8") || 
								   typeName.equalsIgnoreCase("bytea") || 
								   typeName.equalsIgnoreCase("raw")) {
									// Precision 0 with scale -1 fails both size branches below, so
									// only the bare type name is kept.
									precision = 0; scale = -1;
								}
							    
								// Precision 10 and scale 2 give "numeric(10, 2)". With no usable
								// precision, scale 3 gives "numeric(1, 3)". A precision above 1000
								// is dropped.
								if (precision >= 1 && precision <= 1000)
									pkNode.setTypeName(typeName + "(" + precision + ", "	+ scale + ")");
							    else if (scale >= 1)
							        pkNode.setTypeName(typeName + "(1, " + scale + ")");
							    else
							        pkNode.setTypeName(typeName);
								break;
							}
							case Types.CHAR: 
							case Types.LONGVARCHAR:
							case Types.VARCHAR: {
								String columnTypeName = rsColumns.getString("TYPE_NAME");
								int columnSize = rsColumns.getInt("COLUMN_SIZE");
								
								// bpchar with a size is shown as character
								if(columnTypeName.equalsIgnoreCase("bpchar") && (columnSize > 0)) {
									columnTypeName = "character";
								}
								// text is shown without a size
								if(columnTypeName.equalsIgnoreCase("text"))
									columnSize = -1;
								
								// Sizes from 0 to 10485760 are shown, so varchar of size 50 gives
								// "varchar (50)". Text, set to -1 above, shows no size.
								if (columnSize >= 0 && columnSize <= 10*1024*1024)
									pkNode.setTypeName(columnTypeName + " (" + String.valueOf(columnSize)+")");
								else
									pkNode.setTypeName(columnTypeName);
								break;
							}
							default: {
								int colSize = rsColumns.getInt("COLUMN_SIZE");
								String colType = rsColumns.getString("TYPE_NAME");
								// NVARCHAR2 and NCHAR SIZE return size in bytes
								if (colType.equalsIgnoreCase("nvarchar2") || colType.equalsIgnoreCase("nchar")) {
									// The reported size is halved, so 40 gives "nvarchar2 (20)". A
									// size of 1 or less is left off.
									pkNode.setTypeName(colType + (colSize > 1 ? " (" + (colSize / 2) + ")" : ""));
								} else if (colType.equalsIgnoreCase("timestamp(0)")) {
									pkNode.setTypeName(colType);
								} else if (colType.equalsIgnoreCase("raw")) {
									// raw on EnterpriseDB is shown without a size
									if(publication.getDatabaseMode() == DATABASE_TYPE.ENTERPRISEDB) {
										colSize = 0;
									}
									pkNode.setTypeName(colType + (colSize > 1 ? " (" + colSize + ")" : ""));
								} else if (colType.equalsIgnoreCase("urowid")) {
									pkNode.setTypeName(colType + (colSize > 1 ? " (" + colSize + ")" : ""));
								} else {
									pkNode.setTypeName(colType);
								}
								break;
							}
						}
						pkNode.setPK(true);
						pkNode.setFK(fkSet.contains(columnName));
						// Relies on every key in pkColumnsList holding a Short.
						short keySeq = ((Short) pkColumnsList.get(columnName)).shortValue();
						pkNode.setKeySequence(keySeq);
						tableNode.add(pkNode);
						columnNode = pkNode;
					}
					else {
						int columnType = rsColumns.getInt("DATA_TYPE");
						switch (columnType) {
							case Types.DECIMAL:  // 3
							case Types.DOUBLE:   // 8
							case Types.FLOAT:    // 6
							case Types.INTEGER:  // 4
							case Types.REAL:     // 7
							case Types.SMALLINT: // 5
							case Types.TINYINT:  // -6
							case Types.BIGINT:   // -5
							case Types.BINARY:   // -2
							case Types.ARRAY:    // 2003
							case Types.NUMERIC:  // 2
							{
								NumericColumnNode numericColumnNode = new NumericColumnNode(columnName);
								int precision = rsColumns.getInt("COLUMN_SIZE");
								int scale = rsColumns.getInt("DECIMAL_DIGITS");
								String typeName = rsColumns.getString("TYPE_NAME");
								// These types are shown without precision and scale
								if(typeName.equalsIgnoreCase("int2") || 
								   typeName.equalsIgnoreCase("int4") || 
								   typeName.equalsIgnoreCase("int8") || 
								   typeName.equalsIgnoreCase("float4") || 
								   typeName.equalsIgnoreCase("float8") || 
								   typeName.equalsIgnoreCase("bytea") || 
								   typeName.equalsIgnoreCase("raw")) {
									precision = 0; scale = -1;
								}
								if (precision >= 1 && precision <= 1000)
									numericColumnNode.setTypeName(typeName + "(" + precision + ", " + scale + ")");
								else if (scale >= 1)
									numericColumnNode.setTypeName(typeName + "(1, " + scale + ")");
							    else
							    	numericColumnNode.setTypeName(typeName);
								tableNode.add(numericColumnNode);
								columnNode = numericColumnNode;
								break;
							}
							case Types.CHAR:
							case Types.LONGVARCHAR:
							case Types.VARCHAR: {
								TextColumnNode textColumnNode = new TextColumnNode(columnName);
								String columnTypeName = rsColumns.getString("TYPE_NAME");
								int columnSize = rsColumns.getInt("COLUMN_SIZE");
								// bpchar with a size is shown as character
								if(columnTypeName.equalsIgnoreCase("bpchar") && (columnSize > 0)) {
									columnTypeName = "character";
								}
								// text is shown without a size
								if(columnTypeName.equalsIgnoreCase("text"))
									columnSize = -1;
								if (columnSize >= 0 && columnSize <= 10*1024*1024)
									textColumnNode.setTypeName(columnTypeName + " (" + String.valueOf(columnSize)+")");
								else
									textColumnNode.setTypeName(columnTypeName);
								tableNode.add(textColumnNode);
								columnNode = textColumnNode;
								break;
							}
							case Types.DATE:
							case Types.TIMESTAMP:
							case Types.TIME: {
								DatetimeColumnNode datetimeColumnNode = new DatetimeColumnNode(columnName);
								datetimeColumnNode.setTypeName(rsColumns.getString("TYPE_NAME"));
								tableNode.add(datetimeColumnNode);
								columnNode = datetimeColumnNode;
								break;
							}
							default: {
								// Other types get a plain column node with the type name and, if any, its size
								columnNode =new ColumnNode(columnName);
								int colSize = rsColumns.getInt("COLUMN_SIZE");
								String colType = rsColumns.getString("TYPE_NAME");
								// NVARCHAR2 and NCHAR SIZE return size in bytes
								if (colType.equalsIgnoreCase("nvarchar2") || colType.equalsIgnoreCase("nchar")) {
									// Halved before the "> 1" check below, so a reported size of 2
									// or 3 shows no size.
									colSize = colSize / 2;
								}
								// timestamp types are shown without a size
								else if(colType.toLowerCase().startsWith("timestamp")) {
									colSize = 0;
								}
								// interval types are shown without a size
								else if(colType.toLowerCase().startsWith("interval")) {
									colSize = 0;
								}

								// Sizes of 0 or 1 are omitted, so "nchar" with size 20 becomes
								// "nchar (10)", and timestamp or interval types show no size.
								columnNode.setTypeName(colType + (colSize > 1 ? " (" + colSize + ")"	: ""));
								tableNode.add(columnNode);
								break;
							}
						}//End: switch: columnType value
						columnNode.setPK(false);
						columnNode.setFK(fkSet.contains(columnName));
					}
					if (columnNode != null) {
						columnNode.setDefaultValue(rsColumns.getString("COLUMN_DEF"));
						columnNode.setNullable(rsColumns.getInt("NULLABLE"));
						columnNode.setOrdinalPostion(rsColumns.getInt("ORDINAL_POSITION"));
						columnNode.setRemarks(rsColumns.getString("REMARKS"));
					}
				}// while columns
				// Closed per table so the next iteration can open a new column result set.
				RREPConnection.closeResultSet(rsColumns);
				pkColumnsList.clear();
			}// while table loop ends
			RREPConnection.closeResultSet(rsTable);
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		} finally {
			RREPConnection.closeResultSet(pkColumns);
			RREPConnection.closeResultSet(rsColumns);
			RREPConnection.closeResultSet(rsTable);
			RREPConnection.closeStatement(pstRepTable);
		}

		// Stored after the build, so two concurrent misses may each build a tree, and the later
		// put replaces the earlier one.
		if (useCache) {
			pubDBNodeMap.put(pubDBIdForCaching, pubNode);
		}
		return pubNode;
	}

	/**
	 * Returns the identifiers used for foreign key flags on the table's columns. An unknown
	 * database mode raises an AssertionError.
	 */
    private Set<String> getForeignKeys(int pubDBMode, Connection con, String schemaName, String tableName) throws SQLException {
		DATABASE_TYPE dbType = DATABASE_TYPE.getDatabaseType(pubDBMode);
		if (dbType == DATABASE_TYPE.ORACLE) {
			StringBuilder sb = new StringBuilder();
			// Table and owner are bound as given, so they must match the stored case of the Oracle
			// dictionary names.
			sb.append("select UCC.COLUMN_NAME ")
			  .append("from ALL_CONS_COLUMNS UCC, ALL_CONSTRAINTS UC ")
			  .append("where UCC.CONSTRAINT_NAME = UC.CONSTRAINT_NAME ")
			  .append("and UCC.TABLE_NAME = ? and UCC.OWNER=? and UC.CONSTRAINT_TYPE='R' ")
			  .append("order by UCC.CONSTRAINT_NAME");
			Set<String> foreignKeys = new HashSet<String>();
			try (PreparedStatement ps = con.prepareStatement(sb.toString())) {
				ps.setString(1, tableName);
				ps.setString(2, schemaName);
				try (ResultSet rs = ps.executeQuery()) {
					while (rs.next())
						foreignKeys.add(rs.getString(1));
				}
			}
			return foreignKeys;
		}
		else if (dbType == DATABASE_TYPE.ENTERPRISEDB || dbType == DATABASE_TYPE.POSTGRESQL || dbType == DATABASE_TYPE.ENTERPRISEDB_PGMODE) {
			Set<String> foreignKeys = new HashSet<String>();
			try (ResultSet fkColumns = con.getMetaData().getImportedKeys(null, schemaName, tableName)) {
				while (fkColumns.next()) {
					foreignKeys.add(fkColumns.getString("FKCOLUMN_NAME"));
				}
			}
			return foreignKeys;
		}
		else if (dbType == DATABASE_TYPE.SQLSERVER) {
			
			StringBuilder sb = new StringBuilder();
			// Returns the names of foreign key objects whose parent is the given table.
			sb.append("SELECT name from sysobjects ")
			  .append(" WHERE parent_obj=")
			  .append("OBJECT_ID(?) ")
			  .append(" AND UPPER(xtype)= 'F'");
			  
			Set<String> foreignKeys = new HashSet<String>();
			try (PreparedStatement ps = con.prepareStatement(sb.toString())) {
				// For MS SQLSERVER, the object is looked up as schemaName.tableName (e.g. "dbo.table1")
				ps.setString(1, schemaName + "." + tableName);
				try (ResultSet rs = ps.executeQuery()) {
					while (rs.next())
						foreignKeys.add(rs.getString(1));
				}
			}
			return foreignKeys;
		}
		else {
			// AssertionError is an Error, so the catch of Exception in getPublicationNode does not
			// absorb it. The finally block still closes the result sets.
			throw new AssertionError("Invalid DB Mode:" + pubDBMode);
		}
	}

    @Override
	public final DATABASE_TYPE getPublicationDBType() {
		return this.publicationDBType;
	}

    protected void setPublicationDBType(DATABASE_TYPE publicationDBType) {
		this.publicationDBType = publicationDBType;
		// Other types, including ORACLE, keep the previous qualifier.
		if(publicationDBType == DATABASE_TYPE.ENTERPRISEDB  || 
		   publicationDBType == DATABASE_TYPE.POSTGRESQL    || 
		   publicationDBType == DATABASE_TYPE.ENTERPRISEDB_PGMODE ||
		   publicationDBType == DATABASE_TYPE.SQLSERVER) {
			this.pubDBCtrlSchemaQualifier = publicationDBType.getPubDBCtrlSchemaQualifier();
		}
	}

    protected void initPublicationScheduler(RepConstants.DATABASE_TYPE publicationDBType) throws RepException, SQLException {
        // The scheduler schema is only created when a controller database is
        // available and it is of the same type as the publication database.
        if (ConnectionManager.getInstance().getControlDBConnection() == null
                || !ConnectionManager.getInstance().getCtrlDBType().toString().equals(publicationDBType.toString())) {
            return;
        }

        Connection conn = null;
        try {
            conn = ConnectionManager.getInstance().getControlDBConnection().getConnection();

            boolean hasWhenTriggerConditionSupport = false;
            if (ConnectionManager.getInstance().getCtrlDBType() == RepConstants.DATABASE_TYPE.ENTERPRISEDB
                    || ConnectionManager.getInstance().getCtrlDBType() == RepConstants.DATABASE_TYPE.POSTGRESQL
                    || ConnectionManager.getInstance().getCtrlDBType() == RepConstants.DATABASE_TYPE.ENTERPRISEDB_PGMODE) {
                // Conditional WHEN clauses on triggers are enabled only for PostgreSQL-family
                // controllers at server version 9.0 or later. For every other controller type the
                // flag stays false.
                hasWhenTriggerConditionSupport = RREPConnection.getDBServerMajorMinorVersion(conn) >= 9.0f;
            }

            initScheduler(conn, ConnectionManager.getInstance().getControlDBConnection().getUser(),
                    hasWhenTriggerConditionSupport);
        } finally {
            RREPConnection.closeConnection(conn);
        }
    }

    /**
     * Synchronized on this object so that the instance check and its creation below are not
     * interleaved by callers sharing this DAO.
     */
    private synchronized void startScheduler(RepConstants.DATABASE_TYPE publicationDBType, boolean initializeSchedulerSchema)
            throws SQLException, RepException {
        if (initializeSchedulerSchema) {
            initPublicationScheduler(publicationDBType);
        }

        // Create the scheduler manager instance if it does not exist yet
        if (PubSchedulerManager.getInstance() == null) {
            // The scheduler manager is built from the controller's URL and credentials. Without a
            // controller it is not created, and only a warning is logged.
            RREPConnection rrepConn = ConnectionManager.getInstance().getControlDBConnection();
            if (rrepConn == null) {
                logger.warning("Controller database is not available, scheduler cannot be started.");
            } else {
                PubSchedulerManager.createInstance(rrepConn.getUrl(true), rrepConn.getUser(), rrepConn.getPassword());
            }
        }
    }

    @Override
    public void shutdownScheduler(boolean shutdownAsyncCall, boolean waitForJobsToComplete) {
        // Does nothing when no scheduler was created. A shutdown failure is logged and not passed
        // on to the caller.
        PubSchedulerManager pubSchedulerManager = PubSchedulerManager.getInstance();
        if (pubSchedulerManager != null) {
            try {
                pubSchedulerManager.shutdown(shutdownAsyncCall, waitForJobsToComplete);
            } catch (RepException ex) {
                logger.log(Level.SEVERE, "Failed to shutdown Publisher Scheduler.", ex);
            }
        }
    }

    protected void initScheduler(Connection conn, String user, boolean hasWhenTriggerConditionSupport) {
        try {
            if (!isSchedulerSchemaExist(conn)) {
                createSchedulerSchema(conn, user);

                // create scheduler control tables
                createSchedulerControlTables(conn);

                PublisherUtil.createSchedulerSchemaFunctions(conn, false, hasWhenTriggerConditionSupport);
            } else {
                // An existing schema that fails the locks-table probe gets its tables and
                // functions rebuilt, but the schema itself is not created again.
                if (!validateSchedulerSchema(conn)) {
                    createSchedulerControlTables(conn);

                    PublisherUtil.createSchedulerSchemaFunctions(conn, false, hasWhenTriggerConditionSupport);
                }
            }
        } catch (SQLException sqle) {
        	//42P06 : Schema exists.
        	if(!sqle.getSQLState().equals("42P06")) {
        		logger.log(Level.SEVERE, sqle.getMessage(), sqle);
        	}
        } catch (RepException ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    protected boolean isSchedulerSchemaExist(Connection conn) throws RepException {
        Connection ctrlConn = conn;
        try {
            if (ctrlConn == null) {
                IRREPConnection ctrlDBConnHandler = ConnectionManager.getInstance().getControlDBConnection();
                if (ctrlDBConnHandler == null) {
                    return false;
                }
                ctrlConn = ctrlDBConnHandler.getConnection();
            }

            String query = "SELECT schema_name FROM information_schema.schemata WHERE schema_name='_edb_scheduler'";
            try (Statement stmt = ctrlConn.createStatement();
                 ResultSet rs = stmt.executeQuery(query)) {
                return rs.next();
            }
        } catch (SQLException sqle) {
            throw new RepException(sqle);
        } finally {
            // The connection is closed only when this method opened it. A caller-supplied
            // connection stays open for the caller to use and close.
            if (conn == null) {
                RREPConnection.closeConnection(ctrlConn);
            }
        }
    }

    protected abstract void createSchedulerSchema(Connection conn, String user) throws SQLException, RepException;

    /**
     * Create different tables which are required for scheduler functionality.
     */
    protected void createSchedulerControlTables(Connection conn) {
        String schdTablesScriptFile = "/scripts/pub_scheduler.sql";
        String schdDDLScript = "";
        try {
            // If the script cannot be read, the error is logged and the DDL text stays an empty
            // string.
            schdDDLScript = Utility.readFileContents(getClass().getResourceAsStream(schdTablesScriptFile));
        } catch (FileNotFoundException ex) {
            logger.severe(ex.getMessage());
        } catch (IOException ex) {
            logger.severe(ex.getMessage());
        }
        try {
            // Statements are separated by a plain split on ';', so no statement in the script may
            // contain a semicolon inside a literal or a function body. The first failing statement
            // stops the rest, and the failure is only logged.
            String[] arrQuery = schdDDLScript.split(";");

            for (int i = 0; i < arrQuery.length; i++) {
                executeSchQuery(arrQuery[i], conn);
            }
        } catch (SQLException ex) {
            logger.severe(ex.getMessage());
        } catch (RepException re) {
            logger.severe(re.getMessage());
        }
    }

    protected void initSubScheduler(Connection conn, String user, boolean hasWhenTriggerConditionSupport) {
        // Tables are created before the functions that are defined over them. A table-creation
        // failure is logged inside that step and does not stop function creation.
        createSubSchedulerTables(conn);
        try {
            PublisherUtil.createSubSchedulerSchemaFunctions(conn, false, hasWhenTriggerConditionSupport);
        } catch (SQLException sqle) {
        	//42P06 : Schema exists.
        	if(!sqle.getSQLState().equals("42P06")) {
        		logger.log(Level.SEVERE, sqle.getMessage(), sqle);
        	}
        } catch (RepException ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    private void executeSchQuery(String query, Connection conn) throws SQLException, RepException {
        Connection ctrlConn = conn;
        try {
            if (ctrlConn == null) {
                ctrlConn = ConnectionManager.getInstance().getControlDBConnection().getConnection();
            }
            try (Statement stmt = ctrlConn.createStatement()) {
                stmt.execute(query);
            }
        } finally {
            // The same ownership rule applies here: only a connection opened inside this method is
            // closed.
            if (conn == null) {
                EDBConnection.closeConnection(ctrlConn);
            }
        }
    }

    public boolean validateSchedulerSchema(Connection conn) throws RepException {
        try {
            String schedulerSchema = PublisherUtil.getSchedulerSchemaQualifier(conn);
            // WHERE 1=2 never returns rows. The query only checks that the locks table can be
            // resolved, so success alone means the table exists.
            String query = "SELECT 1 FROM " + (schedulerSchema + "sch_pub_") + "locks WHERE 1=2";
            try (Statement stmt = conn.createStatement();
                 ResultSet rs = stmt.executeQuery(query)) {
                return true;
            }
        } catch (SQLException sqle) {
            // Both the PostgreSQL "undefined table" state and the Oracle error code are treated as
            // a missing table. Any other error is rethrown.
            if (sqle.getSQLState().equalsIgnoreCase("42P01") || sqle.getErrorCode() == 942) { // table does not exist
                return false;
            }
            throw new RepException(sqle);
        }
    }

    public final String getPubDBCtrlSchemaQualifier() {
		return pubDBCtrlSchemaQualifier;
	}

    public final String getPubDBCtrlSchemaName() {
		// An Oracle publication database has no separate control schema name, so callers must
		// handle null.
		if (publicationDBType == RepConstants.DATABASE_TYPE.ORACLE) {
			return null;
		}
		return "_edb_replicator_pub";
	}

    @Override
    public List getPubSchemaList(Long pubId) throws RepException {
        ArrayList pubSchemaList = new ArrayList<>();
        // Ids are concatenated straight into the SQL text. They are Long values, so only digits
        // are inserted.
        StringBuilder query;
        try {
            Publication publication = getPublication(pubId);

            try (Connection pubDBConn = ConnectionManager.getInstance().getPublisherConnection(publication.getPubDBId(), publicationDBType).getConnection();
                 Statement stmt = pubDBConn.createStatement()) {

                query = new StringBuilder();
                query.append("SELECT DISTINCT schema_name").append(" FROM ").append(pubDBCtrlSchemaQualifier)
                        .append("rrep_publication_tables").append(" pt, ")
                        .append(pubDBCtrlSchemaQualifier).append("rrep_tables")
                        .append(" t ").append(" WHERE pt.pub_id = ").append(publication.getId())
                        .append(" AND pt.table_id = t.table_id ");

                try (ResultSet rs = stmt.executeQuery(query.toString())) {
                    // An empty result is reported as an unknown publication rather than as an
                    // empty list. A missing control table still yields an empty list.
                    if (!rs.next()) {
                        throw new RepException("publisher.publication_not_found", new Object[]{String.valueOf(pubId)});
                    }
                    pubSchemaList.add(rs.getString(1));
                    while (rs.next()) {
                        pubSchemaList.add(rs.getString(1));
                    }
                }
                return pubSchemaList;
            }
        } catch (SQLException sqle) {
            int errorCode = sqle.getErrorCode();
            if ((sqle.getSQLState() != null && sqle.getSQLState().equalsIgnoreCase("00201")) || (errorCode == 942)) {
                // TABLE OR VIEW DOESN'T EXIST
                return pubSchemaList;
            } else if (errorCode == 17002) {
                throw new RepException("publisher.dbms_connection_failure", null);
            }
            throw new RepException(sqle);
        }
    }

    @Override
    public int getPubTableCount(Long pubId) throws RepException {
        StringBuilder query;
        Publication publication = null;
        try {
            publication = getPublication(pubId);

            // The lock label must match the unlock in the finally block. The unlock runs only when
            // the publication was obtained, because a failed lookup never locked anything.
            publication.lockPublication("getPubTableCount");

            try (Connection conn = ConnectionManager.getInstance().getPublisherConnection(publication.getPubDBId(), publicationDBType).getConnection();
                 Statement stmt = conn.createStatement()) {

                query = new StringBuilder();
                query.append("SELECT COUNT(table_id)").append(" FROM ").append(pubDBCtrlSchemaQualifier)
                        .append("rrep_publication_tables")
                        .append(" WHERE pub_id = ").append(publication.getId());

                try (ResultSet rs = stmt.executeQuery(query.toString())) {
                    if (rs.next()) {
                        return rs.getInt(1);
                    } else {
                        return 0;
                    }
                }
            }
        } catch (SQLException sqle) {
            // A missing control table counts as zero tables instead of an error.
            if ((sqle.getSQLState() != null && sqle.getSQLState().equalsIgnoreCase("00201")) || (sqle.getErrorCode() == 942)) {
                // TABLE OR VIEW DOESN'T EXIST
                return 0;
            }
            throw new RepException(sqle);
        } finally {
            if (publication != null)
                publication.unlockPublication("getPubTableCount");
        }
    }

    /**
     * Get subscription count for given publication
     * 
     * @param pubId publication id
     * @return the number of subscription for given publication
     * @throws RepException if any error occurs
     */
    @Override
    public int getPubSubCount(Long pubId) throws RepException {
        StringBuilder query;
        try (Connection conn = ConnectionManager.getInstance().getControlDBConnection().getConnection();
                Statement stmt = conn.createStatement()) {

            String pubControlSchema = ConnectionManager.getInstance().getCtrlDBType().getPubDBCtrlSchemaQualifier();

            query = new StringBuilder();

            query.append(" SELECT COUNT(sub_id)")
                    .append(" FROM ").append(pubControlSchema).append("xdb_publication_subscriptions")
                    .append(" WHERE pub_id=").append(pubId);
            try (ResultSet rs = stmt.executeQuery(query.toString())) {
                if (rs.next()) {
                    return rs.getInt(1);
                } else {
                    return 0;
                }
            }
        } catch (SQLException sqle) {
            if ((sqle.getSQLState() != null && sqle.getSQLState().equalsIgnoreCase("00201")) || sqle.getErrorCode() == 942) {
                // TABLE OR VIEW DOESN'T EXIST
                return 0;
            }
            throw new RepException(sqle);
        }
    }

    @Override
	public List<Long> getPubSubIdList(Long pubId) throws RepException {
		ArrayList<Long> subIdList = new ArrayList<Long>();
		String pubControlSchema = ConnectionManager.getInstance().getCtrlDBType().getPubDBCtrlSchemaQualifier();
		try (Connection conn = ConnectionManager.getInstance().getControlDBConnection().getConnection();
				Statement stmt = conn.createStatement()) {

			StringBuilder query;

			query = new StringBuilder();

			query.append(" SELECT sub_id").append(" FROM ").append(pubControlSchema)
					.append("xdb_publication_subscriptions").append(" WHERE pub_id=")
					.append(pubId);
			try (ResultSet rs = stmt.executeQuery(query.toString())) {
				while (rs.next()) {
					subIdList.add(rs.getLong(1));
				}
				return subIdList;
			}
		} catch (SQLException sqle) {
			// On a missing table this returns the shared immutable empty list, while the normal
			// path returns a modifiable ArrayList. Callers must not add to the result.
			if ((sqle.getSQLState() != null && sqle.getSQLState().equalsIgnoreCase("00201"))
					|| sqle.getErrorCode() == 942) {
				// TABLE OR VIEW DOESN'T EXIST
				return Collections.EMPTY_LIST;
			}
			throw new RepException(sqle);
		}
	}

    /**
     * Get subscription name list for given publication
     * 
     * @param pubId publication id
     * @return a list of subscription for given publication
     * @throws RepException if any error occurs
     */
    @Override
    public List<String> getPubSubNameList(Long pubId) throws RepException {
        StringBuilder query;
        ArrayList<String> subNameList = new ArrayList<String>();
        try (Connection con = ConnectionManager.getInstance().getControlDBConnection().getConnection()) {

            String pubControlSchema = ConnectionManager.getInstance()
                    .getCtrlDBType().getPubDBCtrlSchemaQualifier();
            String subControlSchema = ConnectionManager.getInstance().
                    getCtrlDBType().getSubDBCtrlSchemaQualifier();

            query = new StringBuilder();
            // Joins the publication-side and subscription-side control tables on sub_id, so a
            // subscription with no row in xdb_subscriptions is left out.
            query.append("SELECT s.sub_name")
                .append(" FROM ").append(pubControlSchema).append("xdb_publication_subscriptions").append(" AS ps, ")
                .append(subControlSchema).append("xdb_subscriptions").append(" AS s ")
                .append(" WHERE ps.sub_id = s.sub_id AND ps.pub_id = ").append(pubId);

            try (Statement stmt = con.createStatement();
                 ResultSet rs = stmt.executeQuery(query.toString())) {
                while (rs.next()) {
                    String subName = rs.getString(1);
                    subNameList.add(subName);
                }
                return subNameList;
            }
        } catch (SQLException sqle) {
            // Like the id list, a missing table yields the immutable empty list.
            if ((sqle.getSQLState() != null && sqle.getSQLState().equalsIgnoreCase("00201")) || (sqle.getErrorCode() == 942)) {  //TABLE OR VIEW DOESN'T EXIST
                return Collections.EMPTY_LIST;
            }
            throw new RepException(sqle);
        }
    }

    @Override
    public List<Long> getAllNonMDNDbIdsList(Long pubId) throws RepException {
        StringBuilder query;
        ArrayList<Long> nonMdnDbIdsList = new ArrayList<Long>();
        try (Connection con = ConnectionManager.getInstance().getControlDBConnection().getConnection()){
            String pubControlSchema = ConnectionManager.getInstance()
                    .getCtrlDBType().getPubDBCtrlSchemaQualifier();
            query = new StringBuilder();
            // Lists the group's member databases other than the MDN itself.
            query.append("SELECT pub_db_id").append(" FROM ").append(pubControlSchema)
                    .append("xdb_mmr_pub_group")
                    .append(" WHERE pub_id = ").append(pubId)
                    .append(" AND pub_db_id != mdn_db_id");
            try (Statement stmt = con.createStatement();
                 ResultSet rs = stmt.executeQuery(query.toString())) {
                while (rs.next()) {
                    nonMdnDbIdsList.add(rs.getLong(1));
                }
                return nonMdnDbIdsList;
            }
        } catch (SQLException sqle) {
            // A missing table yields the immutable empty list.
            if ((sqle.getSQLState() != null && sqle.getSQLState().equalsIgnoreCase("00201"))
                    || (sqle.getErrorCode() == 942)) {  // TABLE OR VIEW DOESN'T EXIST
                return Collections.EMPTY_LIST;
            }
            throw new RepException(sqle);
        }
	}

    @Override
    public String[][] getPublicationList(Long pubDbId, boolean skipMMRPublication)
            throws RepException {
        StringBuilder pubQuery;
        String pubControlSchema;
        ArrayList<String> publicationsList = new ArrayList<String>();

        String[][] list;
        try {
            IRREPConnection connHandler = ConnectionManager.getInstance().getControlDBConnection();
            if (connHandler == null) {
                // Returns null when there is no controller connection or the tables are missing,
                // but an empty array when the query simply finds no publications.
                return null;
            }
            try (Connection conn = connHandler.getConnection()) {

                pubControlSchema = ConnectionManager.getInstance().getCtrlDBType().getPubDBCtrlSchemaQualifier();
                pubQuery = new StringBuilder();
                // With MMR publications included, the whole UNION is wrapped as a derived table
                // "p" so the final ORDER BY on pub_name sorts rows from both branches together.
                if (!skipMMRPublication) {
                    pubQuery.append("SELECT * from (");
                }
                pubQuery.append("SELECT pd.").append("db_type").append(", pd.").append("pub_db_id")
                        .append(", p.").append("pub_name").append(", p.").append("pub_id");
                // The select list must keep the same six columns in the same order in both
                // branches of the UNION and in the row reader below.
                if (UpgradeController.upgrading5to6) {
                    pubQuery.append(", 'T'"); // changeset log mode defaults to 'T' while upgrading
                } else {
                    pubQuery.append(", pd.").append("changeset_log_mode");
                }
                pubQuery.append(", pd.").append("rep_group");

                // The first branch lists only publications whose database has no replication group
                // or a group other than MMR. MMR publications come from the UNION branch below.
                pubQuery.append(" FROM ").append(pubControlSchema).append(UpgradeController.convertXDBtoEREP("xdb_publications")).append(" p,").append(pubControlSchema)
                        .append(UpgradeController.convertXDBtoEREP("xdb_pub_database"))
                        .append(" pd").append(" WHERE p.").append("pub_db_id").append("=")
                        .append("pd.").append("pub_db_id")
                        .append(" AND (pd.").append("rep_group").append(" IS NULL OR pd.")
                        .append("rep_group").append("<>'").append(RepConstants.REPLICATION_GROUP.MMR.getChar())
                        .append("')");
                if (pubDbId != null) {
                    pubQuery.append(" AND pd.").append("pub_db_id").append("=").append(pubDbId);
                }
                if (!skipMMRPublication) {
                    pubQuery.append(" UNION SELECT pd.").append("db_type").append(", pd.")
                            .append("pub_db_id").append(", p.").append("pub_name").append(", p.")
                            .append("pub_id").append(", pd.").append("changeset_log_mode")
                            .append(", pd.").append("rep_group");
                    pubQuery.append(" FROM ").append(pubControlSchema).append("xdb_publications").append(" p,").append(pubControlSchema)
                            .append("xdb_pub_database").append(" pd,").append(pubControlSchema)
                            .append("xdb_mmr_pub_group").append(" mpg")
                            .append(" WHERE pd.").append("pub_db_id").append("=mpg.")
                            .append("pub_db_id").append(" AND p.").append("pub_db_id")
                            .append("=mpg.").append("mdn_db_id");

                    // Without a database filter, only the MDN member of each MMR group is matched,
                    // so each MMR publication appears once rather than once per member database.
                    if (pubDbId != null) {
                        pubQuery.append(" AND pd.").append("pub_db_id").append("=").append(pubDbId);
                    } else {
                        pubQuery.append(" AND pd.").append("is_mdn").append("='1'");
                    }
                }
                if (!skipMMRPublication) {
                    pubQuery.append(") p");
                }

                pubQuery.append(" ORDER BY p.").append("pub_name");

                try (Statement stmt = conn.createStatement();
                        ResultSet rs = stmt.executeQuery(pubQuery.toString())) {
                        while (rs.next()) {
                            publicationsList.add(String.valueOf(rs.getInt(1)));
                            publicationsList.add(String.valueOf(rs.getLong(2)));
                            publicationsList.add(rs.getString(3));
                            publicationsList.add(String.valueOf(rs.getLong(4)));
                            publicationsList.add(rs.getString(5));
                            publicationsList.add(rs.getString(6));
                        }
                    // Each row was flattened into six consecutive entries, so the row count is the
                    // list size over six. For example, 3 rows give 18 entries and row 1 is rebuilt
                    // from indices 6 through 11.
                    int totalRows = publicationsList.size() / 6;
                        list = new String[totalRows][6];
                        for (int i = 0; i < list.length; i++) {
                            list[i][0] = publicationsList.get((6 * i));
                            list[i][1] = publicationsList.get((6 * i) + 1);
                            list[i][2] = publicationsList.get((6 * i) + 2);
                            list[i][3] = publicationsList.get((6 * i) + 3);
                            list[i][4] = publicationsList.get((6 * i) + 4);
                            list[i][5] = publicationsList.get((6 * i) + 5);
                        }
                    }
            }
        } catch (SQLException sqle) {
            if ((sqle.getSQLState() != null && sqle.getSQLState().equalsIgnoreCase("00201")) || (sqle.getErrorCode() == 942)) { //TABLE OR VIEW DOESN'T EXIST
                return null;
            }
            throw new RepException(sqle);
        }

        return list;
    }

    /**
     * get count of publications for given pub db id
     * 
     * @param pubDBId publication database ID of which count is to be calculated
     * @return 0 if no publications are associated in given pub db id, otherwise
     * return greater value
     * @throws RepException any error occurs
     */
    @Override
    public int getPublicationCount(long pubDBId) throws RepException {
        StringBuilder query = new StringBuilder();
        String pubControlSchema;
        try {
            pubControlSchema = ConnectionManager.getInstance().getCtrlDBType().getPubDBCtrlSchemaQualifier();
            query.append("SELECT COUNT(pub_id)")
                    .append(" FROM ").append(pubControlSchema).append("xdb_publications")
                    .append(" WHERE pub_db_id=").append(pubDBId);
            try (Connection con = ConnectionManager.getInstance().getControlDBConnection().getConnection();
                 Statement st = con.createStatement();
                 ResultSet rs = st.executeQuery(query.toString())) {
                if (rs.next()) {
                    return rs.getInt(1);
                }
            }
        } catch (SQLException sqle) {
            if ((sqle.getSQLState() != null && sqle.getSQLState().equalsIgnoreCase("00201")) || (sqle.getErrorCode() == 942)) {
                //TABLE OR VIEW DOESN'T EXIST
                return 0;
            }
            // Both SQL and repository errors are rewrapped as a publish error that carries only
            // the original message.
            throw new RepException("publisher.publish_error", new Object[] {sqle.getMessage()});
        } catch (RepException e) {
            throw new RepException("publisher.publish_error", new Object[] {e.getMessage()});
        }
        // Reached only when COUNT returns no row. Zero means there are no publications for this
        // database.
        return 0;
    }

    @Override
    public int getMMRDBCount(long mdnPubDBId) throws SQLException, RepException {
        StringBuilder query = new StringBuilder();
        String pubControlSchema = ConnectionManager.getInstance().getCtrlDBType().getPubDBCtrlSchemaQualifier();
        // Counts each member database of the MDN's group once, even if it appears in several group
        // rows. SQL errors here are not mapped and propagate to the caller.
        query.append("SELECT COUNT(*) FROM (")
                .append("SELECT DISTINCT ").append("pub_db_id")
                .append(" FROM ").append(pubControlSchema).append("xdb_mmr_pub_group")
                .append(" WHERE ").append("mdn_db_id").append(" = ").append(mdnPubDBId)
                .append(") db_count");

        try (Connection conn = ConnectionManager.getInstance().getControlDBConnection().getConnection();
             Statement st = conn.createStatement();
             ResultSet rs = st.executeQuery(query.toString())) {
            if (rs.next()) {
                return rs.getInt(1);
            }
        }
        return 0;
    }

    public static int getMMRClusterSize(long pubId) throws RepException {
        List<PubDBNode> mmrPubGroupListAll = getMMRPublicationGroup(pubId,false, false);
        // The cluster size is the number of entries returned for the group, with both flags passed
        // as false.
        return mmrPubGroupListAll.size();

    }

    /**
     * Counts the publications registered in the control database for the given publisher database.
     *
     * @param mdbServID The ID of the publisher database
     * @return the number of publications, or 0 if none
     */
    private long getMMRMDNPublicationCount(long mdbServID) throws RepException {
        // The qualifier comes from the control database type, not from pubDBCtrlSchemaQualifier,
        // because xdb_publications lives in the control database and not in the publisher
        // database.
        String pubControlSchema = ConnectionManager.getInstance().getCtrlDBType().getPubDBCtrlSchemaQualifier();
        String queryPublicationCount = "SELECT COUNT(*) FROM " +
                pubControlSchema + "xdb_publications" + " where pub_db_id = ? ";

        try (Connection connection = ConnectionManager.getInstance().getControlDBConnection().getConnection();
             PreparedStatement queryStmt = connection.prepareStatement(queryPublicationCount)
        ) {
            queryStmt.setLong(1, mdbServID);

            try (ResultSet rs = queryStmt.executeQuery()) {
                if (rs.next()) {
                    return rs.getLong(1);
                }
                return 0L;
            }
        } catch (SQLException sqle) {
            // A failure with this SQL state or vendor error code is read as "no publications" and
            // returns 0. Any other SQL failure is wrapped as publisher.publish_error.
            if (((sqle.getSQLState() != null) &&
                    (sqle.getSQLState().equalsIgnoreCase("00201"))) || sqle.getErrorCode() == 942) {
                /* The publications table may not exist */
                return 0;
            }
            throw new RepException("publisher.publish_error", new Object[]{sqle.getMessage()});
        } catch (Exception e) {
            throw new RepException("publisher.publish_error", new Object[]{e.getMessage()});
        }
    }

    protected abstract int getMaxColumnPosition(Connection pubDBConnection, String fullTableName) throws SQLException;

    protected abstract int getCommonSequenceCacheSize();

    /**
     * BDR detection runs first, on the same connection, so the sequences created below can be
     * switched to snowflakeid kind right after they exist.
     */
    protected void createSequences(Connection connection, RepConstants.REPLICATION_GROUP repGroup) throws SQLException {
        boolean isPubBDRNode = checkBDRNode(connection);
        // The cache sizes trade gaps for fewer round trips. The common sequence's cache size is
        // chosen by the subclass, while the tx and txset sequences use the protected fields (5000
        // and 1000 unless a subclass changes them).
        String sequenceDDL = constructSequenceExpr(pubDBCtrlSchemaQualifier + "rrep_common_seq", 1, getCommonSequenceCacheSize());
        PublisherUtil.executeQuery(sequenceDDL, connection, true);

        sequenceDDL = constructSequenceExpr(pubDBCtrlSchemaQualifier + "rrep_tx_seq", 1, SEQUENCE_RREP_TX_SEQ_CACHE_SIZE);
        PublisherUtil.executeQuery(sequenceDDL, connection, true);

        sequenceDDL = constructSequenceExpr(pubDBCtrlSchemaQualifier + "rrep_txset_seq", 1, SEQUENCE_RREP_TXSET_SEQ_CACHE_SIZE);
        PublisherUtil.executeQuery(sequenceDDL, connection, true);

        // bdr.alter_sequence_set_kind needs the sequence to exist, so these calls must stay after
        // the three CREATE statements above.
        if (isPubBDRNode) {
            PublisherUtil.executeQuery(
                    "select bdr.alter_sequence_set_kind('" + pubDBCtrlSchemaQualifier + "rrep_common_seq" + "','snowflakeid');",
                    connection, true);
            PublisherUtil.executeQuery(
                    "select bdr.alter_sequence_set_kind('" + pubDBCtrlSchemaQualifier + "rrep_tx_seq" + "','snowflakeid');",
                    connection, true);
            PublisherUtil.executeQuery(
                    "select bdr.alter_sequence_set_kind('" + pubDBCtrlSchemaQualifier + "rrep_txset_seq" + "','snowflakeid');",
                    connection, true);
        }

        // mmr_txid_seq is created only when performance stats are on and the group is MMR. It
        // reuses the txset cache size.
        if (isEnablePerformanceStats() &&
                repGroup == RepConstants.REPLICATION_GROUP.MMR) {
            int incrementBy = 3;
            sequenceDDL = constructSequenceExpr(pubDBCtrlSchemaQualifier + "mmr_txid_seq", incrementBy, SEQUENCE_RREP_TXSET_SEQ_CACHE_SIZE);
            PublisherUtil.executeQuery(sequenceDDL, connection, true);
        }
    }

    /**
     * The function builds SEQUENCE CREATE DDL based on DBMS type and specified parameters.
     *
     * @param paramString  stores sequence name.
     * @param incrementBy  the sequence increment.
     * @param cacheSize    the sequence cache size.
     * @return String containing sequence DDL.
     */
    protected abstract String constructSequenceExpr(String paramString, int incrementBy, int cacheSize);

    /**
     * Collects the schema change status of the published tables of each given publication.
     *
     * @param publications input param containing the publication IDs.
     * @param repGroup     the replication group
     * @return the schema status information of the publications
     */
    @Override
    public AllPublicationsInformation
    getAllPublicationsTablesSchemaStatus(
            Object[] publications,
            RepConstants.REPLICATION_GROUP repGroup) throws RepException {
        // A null publications array yields an empty AllPublicationsInformation rather than null.
        // Each element is cast to Long. The first publication whose check fails ends the call
        // with its error.
        AllPublicationsInformation allPubsStatus = new AllPublicationsInformation();

        if (publications != null) {
            for (int i = 0; i < publications.length; i++) {
                allPubsStatus.addPublicationInformation(this.
                        getPublicationTablesSchemaStatus((Long) publications[i], repGroup));
            }
        }
        return allPubsStatus;
    }

    @Override
    public PublicationInformation
    getPublicationTablesSchemaStatus
            (Long pubId, RepConstants.REPLICATION_GROUP repGroup)
            throws RepException {
        PublicationInformation publicationInfo = null;

        try {
            Publication publication = getPublication(pubId);
            // BOTH is replaced by the publication's own replication group, so the shadow-table
            // comparison below always gets a concrete group.
            if (repGroup == RepConstants.REPLICATION_GROUP.BOTH) {
                repGroup = publication.getRepGroup();
            }
            // Publications of rep type "S" are always reported as unchanged, without touching the
            // publisher database.
            if (publication.getPubRepType().equals("S")) {
                publicationInfo = new PublicationInformation(publication.getPubName());
                publicationInfo.setPublishedTablesSchemaChanged(false);
                return publicationInfo;
            }
            publicationInfo = new PublicationInformation(publication.getPubName());

            StringBuilder queryPubTablesList = new StringBuilder();
            queryPubTablesList.append(" SELECT t.schema_name, t.table_name, t.table_id FROM ")
                    .append(pubDBCtrlSchemaQualifier).append("rrep_tables")
                    .append(" t, ").append(pubDBCtrlSchemaQualifier)
                    .append("rrep_publication_tables")
                    .append(" pt WHERE pt.pub_id = ? AND t.")
                    .append("table_id").append(" = pt.").append("table_id");
            try (Connection connection = ConnectionManager.getInstance().
                    getPublisherConnection(publication.getPubDBId(), publication.getDatabaseMode()).getConnection();
                 PreparedStatement pStatement = connection.prepareStatement(
                         queryPubTablesList.toString())) {
                pStatement.setLong(1, pubId);
                try (ResultSet rsPublishedTables = pStatement.executeQuery()) {
                    String publishedTableName = null;
                    String publishedTableSchemaName = null;
                    String shadowTableName = null;
                    String shadowTableSchemaName = null;
                    // Each row is a published table of this publication. table_id (column 3) links
                    // it back to the ITable held by the Publication.
                    while (rsPublishedTables.next()) {
                        publishedTableSchemaName = rsPublishedTables.getString(1);
                        publishedTableName = rsPublishedTables.getString(2);
                        shadowTableSchemaName = null;
                        /* get the shadow table name */
                        shadowTableName = loadShadowTableName(connection, publishedTableSchemaName, publishedTableName);
                        /* Get table schema qualifier from connection */
                        if (pubDBCtrlSchemaQualifier.equals("")) {
                            // With no control schema qualifier, the shadow schema is the publisher
                            // user name in upper case. This lookup uses publicationDBType, not the
                            // publication's database mode used for the connection above.
                            shadowTableSchemaName = ConnectionManager.getInstance().getPublisherConnection(publication.getPubDBId(), publicationDBType).getUser().toUpperCase();
                        } else
                            shadowTableSchemaName = pubDBCtrlSchemaQualifier.substring(0, pubDBCtrlSchemaQualifier.length() - 1).toLowerCase(); //Remove the trailing separator char
                        ITable t = publication.getPubTable(rsPublishedTables.getInt(3));
                        // Every row whose ITable is known must have all three triggers, or the
                        // whole call fails. Rows with no matching ITable skip the trigger check
                        // but are still compared.
                        if (t != null) {
                            /* Add check for triggers existence */
                            if (!containsTrigger(connection, t.getUpdateTriggerName())
                                    || !containsTrigger(connection, t.getDeleteTriggerName())
                                    || !containsTrigger(connection, t.getInsertTriggerName())
                            ) {
                                throw new RepException("published_tables_trigger.missing", null);
                            }
                        }
                        isPublishedTableSchemaChanged(publicationInfo, publishedTableSchemaName,
                                publishedTableName, shadowTableSchemaName, shadowTableName,
                                connection, repGroup);
                    }
                }
            }
        } catch (RepException re) {
            // RepException, including the missing-trigger case, reaches the caller. Any other
            // exception is only logged, and the method returns whatever publicationInfo holds at
            // that point, which is null if the failure came before it was created.
            throw re;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
        return publicationInfo;
    }

    /**
     * get the list of tables that can be added for publication
     *
     * @param pubDbId The ID of a Publisher database
     * @return The list of tables that can be added for publication
     */
    @Override
    public String[][] getTablesForCreate(Long pubDbId) throws RepException {
        logger.config("Fetching details of all tables to validate...");
        ArrayList<String> listTableNameType = new ArrayList<String>();
        String tableType = null;
        ResultSet rsCandidateTableNames = null;
        Connection connection = null;
        ResultSet rs = null;
        ResultSet rsColumn = null;
        Statement statement = null;

        try {
            connection = ConnectionManager.getInstance().getPublisherConnection(pubDbId).getConnection();

            // The catalog query below relies on pg_class.relispartition, which is why it is
            // limited to major version 10 and later.
            boolean isPGEDBv10 = publicationDBType.isPGFamily() && connection.getMetaData().getDatabaseMajorVersion() >= 10;
            // Oracle lists only non-temporary tables plus all views. view_type supplies the type
            // for views, so temporary views are dropped in the loop below.
            if (publicationDBType == RepConstants.DATABASE_TYPE.ORACLE) {
                statement = connection.createStatement();
                rsCandidateTableNames = statement.executeQuery(QUERY_ORA_GET_TABLES);
            } else if (isPGEDBv10) {
                statement = connection.createStatement();
                // Partitions are excluded, so only a partitioned parent (relkind 'p') is offered,
                // reported as TABLE. System, scheduler and replicator schemas are never offered.
                rsCandidateTableNames = statement.executeQuery(QUERY_PG_EPAS_V10_GET_TABLES);
            } else {
                // Other databases fall back to JDBC metadata, and schema filtering is left
                // entirely to isAllowedSchema.
                rsCandidateTableNames = connection.getMetaData().getTables(null, null, null, new String[]{"TABLE", "VIEW"});
            }

            /*
             * Fetch the list of tables which are already selected for publication
             * in this database so that they can be filtered out
             */
            List<String> alreadyPublishedTablesList = loadPublishedTableList(connection);

            while (rsCandidateTableNames.next()) {
                String schemaName = rsCandidateTableNames.getString("TABLE_SCHEM");
                if (isAllowedSchema(schemaName)) {
                    tableType = rsCandidateTableNames.getString("TABLE_TYPE");
                    if ("TEMPORARY VIEW".equalsIgnoreCase(tableType)) {
                        /* Ignore Local Temporary VIEWS of Oracle. */
                        continue;
                    }
                    String tableName = rsCandidateTableNames.getString("TABLE_NAME");
                    if (!isCandidatePublicationTable(tableName)) /* Unsupported table */ {
                        continue;
                    }

                    // SQL Server names are lowercased before the already-published check and
                    // before being returned. The check therefore only matches entries stored in
                    // lowercase.
                    if (RepConstants.DATABASE_TYPE.SQLSERVER == publicationDBType) {
                        schemaName = schemaName.toLowerCase();
                        tableName = tableName.toLowerCase();
                    }

                    String schemaQualifiedName = schemaName + "." + tableName;
                    if (!alreadyPublishedTablesList.contains(schemaQualifiedName)) {
                        // Each entry has the form "schema.table,TYPE", for example "hr.emp,TABLE".
                        listTableNameType.add(schemaQualifiedName + "," + rsCandidateTableNames.getString("TABLE_TYPE"));
                    }
                }

            }
            logger.config("Fetching details of all tables completed successfully.");
        } catch (SQLException ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
            throw new RepException("publisher.dbms_connection_failure", null);
        } finally {

            RREPConnection.closeResultSet(rsColumn);
            RREPConnection.closeResultSet(rs);
            RREPConnection.closeResultSet(rsCandidateTableNames);
            RREPConnection.closeStatement(statement);
            RREPConnection.closeConnection(connection);
        }

        // An empty result is returned as null, not as an empty array.
        if (listTableNameType.isEmpty()) {
            return null;

        }
        return PublisherUtil.convertListTo2DimArray(listTableNameType);
    }

    /**
     * Each row's first element must be "schema.table". When allTables is true, tables with a
     * LOB-type key are dropped and the rest are returned as copies. Otherwise any such table makes
     * the call throw, with all offending names listed.
     */
    public String[][] validateOrFilterLobPkFromSelectedTable(String[][] tables,
                                                             Connection pubDBConnection, boolean allTables) throws RepException {
        ArrayList<String> tablesWithLobPk = getSelectedTablesWithLobPk(tables, pubDBConnection);
        if (allTables) {
            ArrayList<ArrayList<String>> tablesWithoutLobPK = new ArrayList<ArrayList<String>>();
            ArrayList<String> detailsOfFilteredArray;
            for (int i = 0; i < tables.length; i++) {
                detailsOfFilteredArray = new ArrayList<String>();
                for (int j = 0; j < tables[i].length; j++) {
                    detailsOfFilteredArray.add(tables[i][j]);
                }
                if (!tablesWithLobPk.contains(tables[i][0])) {
                    tablesWithoutLobPK.add(detailsOfFilteredArray);
                }
            }
            // Rows are rebuilt from the copied lists, so the returned array does not share row
            // arrays with the input.
            String[][] filterTableArray = new String[tablesWithoutLobPK.size()][];
            for (int i = 0; i < tablesWithoutLobPK.size(); i++) {

                ArrayList<String> row = tablesWithoutLobPK.get(i);

                filterTableArray[i] = row.toArray(new String[row.size()]);

            }
            return filterTableArray;
        }
        if (!tablesWithLobPk.isEmpty()) {
            String tablesWithLobPkStr = "" + tablesWithLobPk.toString();
            throw new RepException(Messages.getMessage(
                    "repcli.createpub.error.lob_pk",
                    new String[]{tablesWithLobPkStr}));
        }
        return tables;
    }

    public ArrayList<String> getSelectedTablesWithLobPk(String[][] tables, Connection pubDBConnection) throws RepException {
        ResultSet rs = null;
        ResultSet rsColumn = null;

        boolean hasLargeObjectAsPk = false;
        ArrayList<String> tablesWithLobPk = new ArrayList<String>();
        try {
            for (int i = 0; i < tables.length; i++) {
                // The name is split on every dot. Only the first two parts are used, and a name
                // without a dot throws ArrayIndexOutOfBoundsException.
                String[] schemaTableToken = tables[i][0].split("\\.");
                String schemaName = schemaTableToken[0];
                String tableName = schemaTableToken[1];
                rs = pubDBConnection.getMetaData().getPrimaryKeys(null,
                        schemaName, tableName);
                // Scanning the key columns stops at the first large-object column, so each table
                // is listed at most once. The flag is reset before the next table.
                while (rs.next() && !hasLargeObjectAsPk) {
                    String colName = rs.getString("COLUMN_NAME");
                    rsColumn = pubDBConnection.getMetaData().getColumns(null, schemaName, tableName, colName);
                    if (rsColumn.next()) {
                        String type = rsColumn.getString("TYPE_NAME");

                        if (Column.isLargeObject(type) || Column.isClob(type) || Column.isLong(type)) {
                            if (!tablesWithLobPk.contains(tables[i][0])) {
                                tablesWithLobPk.add(tables[i][0]);
                            }
                            hasLargeObjectAsPk = true;
                            break;
                        } else if ((this instanceof SQLServerPublisherDAO) &&
                                (type.equalsIgnoreCase("NTEXT") || type.equalsIgnoreCase("TEXT")
                                || type.equalsIgnoreCase("IMAGE") || type.equalsIgnoreCase("TIMESTAMP"))) {
                            if (!tablesWithLobPk.contains(tables[i][0])) {
                                tablesWithLobPk.add(tables[i][0]);
                            }
                            hasLargeObjectAsPk = true;
                            break;
                        }
                    }
                    rsColumn.close();
                }
                hasLargeObjectAsPk = false;
                rs.close();
            }
        } catch (SQLException ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
            throw new RepException("publisher.dbms_connection_failure", null);
        } finally {
            RREPConnection.closeResultSet(rsColumn);
            RREPConnection.closeResultSet(rs);
        }
        return tablesWithLobPk;
    }

    /**
     * get the list of tables that can be added for publication
     *
     * @param pubId   The ID of a Publication
     * @param pubDbId The ID of a Publisher database
     * @return The list of tables that can be added for publication
     */
    @Override
    public String[][] getTablesForAdd(Long pubId, Long pubDbId) throws RepException {
        ArrayList<String> listTableNameType = new ArrayList<String>();
        List alreadyPublishedTable = new ArrayList();
        String tableType = null;

        PreparedStatement queryStmt = null;
        ResultSet rsCandidateTableNames = null;
        ResultSet rsAlreadyPublishedTables = null;
        Connection connection = null;
        Statement statement =null;
        try {
            connection = ConnectionManager.getInstance()
                    .getPublisherConnection(pubDbId).getConnection();
            // The three branches mirror getTablesForCreate: Oracle catalog, PostgreSQL 10+
            // catalog, otherwise JDBC metadata.
            boolean isPGEDB10 = publicationDBType.isPGFamily() && connection.getMetaData().getDatabaseMajorVersion() >= 10;
            if (publicationDBType == RepConstants.DATABASE_TYPE.ORACLE) {
                statement = connection.createStatement();
                rsCandidateTableNames = statement.executeQuery(QUERY_ORA_GET_TABLES);
            } else if (isPGEDB10) {
                statement = connection.createStatement();
                rsCandidateTableNames = statement.executeQuery(QUERY_PG_EPAS_V10_GET_TABLES);
            } else{
                rsCandidateTableNames = connection.getMetaData().
                getTables(null, null, "%",
                        new String[]{"TABLE", "VIEW"});
            }
            String queryPublishedTablesForAPub = "SELECT DISTINCT a.schema_name, "
                    + "a.table_name, a.table_type "
                    + "FROM " + this.pubDBCtrlSchemaQualifier + "rrep_tables"
                    + " a, " + this.pubDBCtrlSchemaQualifier + "rrep_publication_tables"
                    + " b  WHERE b.table_id = a.table_id ";
            queryStmt = connection.prepareStatement(queryPublishedTablesForAPub);

            rsAlreadyPublishedTables = queryStmt.executeQuery();
            while (rsAlreadyPublishedTables.next()) {
                // Stored names may be quoted. The quotes are stripped so they compare equal to the
                // unquoted catalog names.
                alreadyPublishedTable.add(Utility.removeEnclosingQuotes(rsAlreadyPublishedTables.getString(1))
                        + "." + Utility.removeEnclosingQuotes(rsAlreadyPublishedTables.getString(2)));
            }
            RREPConnection.closeResultSet(rsAlreadyPublishedTables);
            String schemaQualifiedTableName = null;
            while (rsCandidateTableNames.next()) {
                String schemaName = rsCandidateTableNames.getString("TABLE_SCHEM");
                if (isAllowedSchema(schemaName)) {
                    tableType = rsCandidateTableNames.getString("TABLE_TYPE");
                    if ("TEMPORARY VIEW".equalsIgnoreCase(tableType)) {
                        /* Ignore Local Temporary VIEWS of Oracle. */
                        continue;
                    }
                    String tableName = rsCandidateTableNames.getString("TABLE_NAME");
                    if (!isCandidatePublicationTable(tableName)) /* Unsupported table */ {
                        continue;
                    }

                    // No lowercasing is applied here, unlike in getTablesForCreate. SQL Server
                    // names are compared exactly as the driver returns them.
                    schemaQualifiedTableName = schemaName + "." + tableName;

                    if (!alreadyPublishedTable.contains(schemaQualifiedTableName)) {
                        listTableNameType.add(schemaQualifiedTableName + "," +
                                rsCandidateTableNames.getString("TABLE_TYPE"));

                    }

                }
            }
            RREPConnection.closeResultSet(rsCandidateTableNames);
            // As in getTablesForCreate, no candidates yields null. The finally block still
            // releases every resource.
            if (listTableNameType.size() <= 0) {
                return null;

            }
        } catch (SQLException ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
            throw new RepException("publisher.publish_error", new Object[]{ex.getMessage()});
        } finally {
            RREPConnection.closeResultSet(rsCandidateTableNames);
            RREPConnection.closeResultSet(rsAlreadyPublishedTables);
            RREPConnection.closeStatement(queryStmt);
            RREPConnection.closeStatement(statement);
            RREPConnection.closeConnection(connection);
        }

        return PublisherUtil.convertListTo2DimArray(listTableNameType);
    }

    @Override
    public String[][] getTablesForDrop(Long pubId, Long pubDbId) throws RepException {
        ArrayList<String> listTableNameType = new ArrayList<String>();
        try {
            Publication publication = this.getPublication(pubId);
            // DISTINCT collapses duplicate schema/table rows produced by the join. The names may
            // be stored quoted, so quotes are stripped before use.
            String queryPublishedTablesForAPub = "SELECT DISTINCT a.schema_name, a.table_name, a.table_type FROM " + this.pubDBCtrlSchemaQualifier + "rrep_tables" + " a, " + this.pubDBCtrlSchemaQualifier + "rrep_publication_tables" + " b  WHERE b.pub_id = ? AND b.table_id = a.table_id ";
            try (Connection connection = ConnectionManager.getInstance().getPublisherConnection(pubDbId).getConnection();
                 PreparedStatement queryStmt = connection.prepareStatement(queryPublishedTablesForAPub);){
                queryStmt.setLong(1, publication.getId());
                try (ResultSet rsAlreadyPublishedTables = queryStmt.executeQuery();){
                    String databaseProductName = connection.getMetaData().getDatabaseProductName();
                    // The child-partition check runs only on PostgreSQL or EnterpriseDB version 10
                    // and later. Child partitions are left out, so only their parent is listed.
                    boolean isPGEDB10 = (databaseProductName.equalsIgnoreCase("EnterpriseDB") || databaseProductName.equalsIgnoreCase("PostgreSQL")) && DBHandler.getProductVersion(connection) >= 10.0f;
                    while (rsAlreadyPublishedTables.next()) {
                        // Only table_type "V" becomes "View"; every other type is reported as
                        // "Table".
                        String tableType = rsAlreadyPublishedTables.getString(3).equalsIgnoreCase("V") ? "View" : "Table";
                        if (isPGEDB10) {
                            boolean isChildPartitionTable = this.isChildPartitionTable(connection, Utility.removeEnclosingQuotes(rsAlreadyPublishedTables.getString(1)), Utility.removeEnclosingQuotes(rsAlreadyPublishedTables.getString(2)));
                            if (isChildPartitionTable) continue;
                        }
                        // Each entry has the form "schema.table,Type", for example "hr.emp,Table".
                        listTableNameType.add(Utility.removeEnclosingQuotes(rsAlreadyPublishedTables.getString(1)) + "." + Utility.removeEnclosingQuotes(rsAlreadyPublishedTables.getString(2)) + "," + tableType);
                    }
                    if (listTableNameType.size() > 0) {
                        return PublisherUtil.convertListTo2DimArray(listTableNameType);
                    }
                    // Returns null, not an empty array, when no table remains.
                    return null;
                }
            }
        }
        catch (SQLException se) {
            logger.log(Level.SEVERE, se.getMessage(), se);
            throw new RepException("publisher.publish_error", new Object[]{se.getMessage()});
        }
    }

    @Override
    public PublicationNode getPublicationNode(Long pubId) throws RepException {
        Connection connection = null;
        try {
            Publication pub = this.getPublication(pubId);
            connection = ConnectionManager.getInstance().getPublisherConnection(pub.getPubDBId(), pub.getDatabaseMode()).getConnection();
            // The connection is closed in finally, also when building the node fails.
            PublicationNode node = this.getPublicationNode(pubId, connection, pub.getPubDBId());
            node.setRepGroup(pub.getRepGroup());
            return node;
        }
        catch (SQLException sqle) {
            throw new RepException(sqle);
        }
        finally {
            RREPConnection.closeConnection(connection);
        }
    }

    /**
     * Uses ctrlDBConn when it is non-null and leaves it open for the caller. With null, it opens a
     * control DB connection and closes it in finally.
     */
    protected static final Publication loadPubInfoByPubId(Long pubId, Connection ctrlDBConn) throws RepException {
        Connection conn = ctrlDBConn;
        StringBuilder query = new StringBuilder();
        Publication publication;
        try {
            if (ctrlDBConn == null) {
                conn = ConnectionManager.getInstance().getControlDBConnection().getConnection();
            }
            String pubControlSchema = PublisherUtil.getPubDBSchemaQualifier(conn);
            query.append(" SELECT ").append("p.").append("pub_name").append(",").append("p.").append("pub_db_id").append(",").append("p.").append("rep_type").append(",").append("d.").append("db_type").append(",").append("d.").append("rep_group");
            // During the 5-to-6 upgrade a literal 'T' is selected instead of changeset_log_mode.
            // This keeps the result at six columns, so rs.getString(6) still works.
            if (UpgradeController.upgrading5to6) {
                query.append(", 'T'");
            } else {
                query.append(",d.").append("changeset_log_mode");
            }
            query.append(" FROM ").append(pubControlSchema).append(UpgradeController.convertXDBtoEREP("xdb_publications")).append(" p, ").append(pubControlSchema).append(UpgradeController.convertXDBtoEREP("xdb_pub_database")).append(" d WHERE p.").append("pub_id").append("=").append(pubId).append(" AND ").append("p.").append("pub_db_id").append(" = ").append("d.").append("pub_db_id");
            try (PreparedStatement ps = conn.prepareStatement(query.toString());
                 ResultSet rs = ps.executeQuery();){
                // An empty result counts as a missing publication, not a null return.
                if (!rs.next()) throw new RepException("publisher.publication_not_found", new Object[]{pubId});
                String pubName = rs.getString(1);
                Long pubDBId = rs.getLong(2);
                String repType = rs.getString(3);
                int pubDBType = rs.getInt(4);
                RepConstants.REPLICATION_GROUP repGroup = RepConstants.REPLICATION_GROUP.getRepGroup(rs.getString(5));
                String changesetLogModeVal = rs.getString(6);
                RepConstants.CHANGESET_LOG_MODE changesetLogMode = null;
                // A null or empty changeset_log_mode leaves the publication's log mode null.
                if (changesetLogModeVal != null && !changesetLogModeVal.isEmpty()) {
                    changesetLogMode = RepConstants.CHANGESET_LOG_MODE.getLogMode(changesetLogModeVal);
                }
                publication = new Publication(pubId, pubName, repType, null, pubDBId, RepConstants.DATABASE_TYPE.getDatabaseType(pubDBType), repGroup, changesetLogMode);
            }
        }
        catch (SQLException sqle) {
            // && binds tighter than ||, so error code 942 maps to publication_not_found whatever
            // the SQL state is. Only SQL state 00201 needs a non-null state.
            if (sqle.getSQLState() != null && sqle.getSQLState().equalsIgnoreCase("00201") || sqle.getErrorCode() == 942) {
                throw new RepException("publisher.publication_not_found", new Object[]{String.valueOf(pubId)});
            }
            throw new RepException("general.error", new Object[]{sqle.getMessage()});
        }
        finally {
            if (ctrlDBConn == null) {
                RREPConnection.closeConnection(conn);
            }
        }
        return publication;
    }

    /**
     * Returns the int db_type stored for pubDBId. It throws if control DB details are not defined,
     * the control schema is absent, or no row matches.
     */
    public static int getDatabaseMode(long pubDBId) throws RepException {
        Connection ctrlDBConn = null;
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            IRREPConnection rrepConn = ConnectionManager.getInstance().getControlDBConnection(true);
            if (rrepConn == null) {
                throw new RepException("ctrl_db_not_found_error", new String[]{"Reason: Controller database connectivity information is not defined."});
            }
            ctrlDBConn = rrepConn.getConnection();
            if (!PublisherUtil.isMgmtSvrPubControlSchemaExist(ctrlDBConn, false)) {
                throw new RepException("Publication Server control schema does not exist.");
            }
            String mgmtSchema = ConnectionManager.getInstance().getCtrlDBType().getPubDBCtrlSchemaQualifier();
            // An empty qualifier leaves the table name unqualified.
            String query = QUERY_PUBLICATIONS_DB_MODE.replaceAll("@CONTROL_SCHEMA", mgmtSchema);
            ps = ctrlDBConn.prepareStatement(query);
            ps.setLong(1, pubDBId);
            rs = ps.executeQuery();
            if (rs.next()) return rs.getInt(1);
            throw new RepException("Publication Database mode not found for given publication database id: " + pubDBId);
        }
        catch (SQLException sqle) {
            throw new RepException(sqle);
        }
        finally {
            RREPConnection.closeResultSet(rs);
            RREPConnection.closeStatement(ps);
            RREPConnection.closeConnection(ctrlDBConn);
        }
    }

    /**
     * Synchronized, and it never throws. RepException and SQLException are only logged, and the
     * nodes collected before the failure are still returned.
     */
    @Override
    public synchronized PublicationDatabaseNode[] getPublicationDatabaseNodes() {
        Connection controlDBConn = null;
        ResultSet rs = null;
        PreparedStatement ps = null;
        PublicationDatabaseNode MDNNode = null;
        ArrayList<PublicationDatabaseNode> listPubDBNode = new ArrayList<PublicationDatabaseNode>();
        try {
            RREPConnection controlDBConnHandler = ConnectionManager.getInstance().getControlDBConnection();
            controlDBConn = controlDBConnHandler.getConnection();
            String controlDBIdentity = controlDBConnHandler.getDBIdentity();
            String pubControlSchemaQualifier = ConnectionManager.getInstance().getCtrlDBType().getPubDBCtrlSchemaQualifier();
            // Rows are ordered by is_mdn DESC so the MDN row is read first. MDNNode is then
            // already set when the later non-MDN MMR rows reach the pubDBID choice below.
            String queryPublicationDBInfo = QUERY_PUBLICATIONS_DB_INFO;
            queryPublicationDBInfo = queryPublicationDBInfo.replaceAll("@CONTROL_SCHEMA", pubControlSchemaQualifier);
            ps = controlDBConn.prepareStatement(queryPublicationDBInfo);
            rs = ps.executeQuery();
            boolean oraServiceNameFlag = false;
            while (rs.next()) {
                int dbMode = rs.getInt("db_type");
                String dbName = rs.getString("db_name");
                // The flag is set again for every row, so one Oracle service-name row does not
                // carry over to the next row.
                if (dbMode == RepConstants.DATABASE_TYPE.ORACLE.getInt() && OraConnection.hasServiceNamePlaceHolder(dbName)) {
                    dbName = OraConnection.removeServiceNamePlaceHolder(dbName);
                    oraServiceNameFlag = true;
                } else {
                    oraServiceNameFlag = false;
                }
                PublicationDatabaseNode pubDBNode = new PublicationDatabaseNode(dbMode, Long.valueOf(rs.getLong("pub_db_id")), rs.getString("db_host"), rs.getString("db_port"), dbName, rs.getString("db_user"), rs.getString("db_password"), oraServiceNameFlag, rs.getInt("db_priority"));
                pubDBNode.setRepGroup(RepConstants.REPLICATION_GROUP.getRepGroup(rs.getString("rep_group")));
                pubDBNode.setMDN(rs.getBoolean("is_mdn"));
                pubDBNode.setUrlOptions(rs.getString("url_options"));
                pubDBNode.setChangesetLogMode(RepConstants.CHANGESET_LOG_MODE.getLogMode(rs.getString("changeset_log_mode")));
                // The control DB is matched on "host:port:db", using the name after any
                // service-name placeholder is removed. An example is "dbhost:5444:edb".
                if (controlDBIdentity.equals(pubDBNode.getHost() + ":" + pubDBNode.getPort() + ":" + pubDBNode.getDb())) {
                    pubDBNode.setControlDB(true);
                } else {
                    pubDBNode.setControlDB(false);
                }
                // Records the MDN's type and id on the publisher for its mode. If several rows are
                // flagged MDN, the last one read wins.
                if (pubDBNode.isMDN()) {
                    MDNNode = pubDBNode;
                    IPublisher mdnPublisher = RemotePublisherServerImpl.getPublisher(MDNNode.getDbMode());
                    mdnPublisher.setMDNDBType(MDNNode.getDbMode());
                    mdnPublisher.setMDNDBId(MDNNode.getPubDBId());
                }
                // Non-MDN nodes of an MMR group read their publications through the MDN
                long pubDBID;
                // If no MDN row has been read yet, MDNNode is still null and the node falls back
                // to its own id.
                if (pubDBNode.getRepGroup() == RepConstants.REPLICATION_GROUP.MMR && !pubDBNode.isMDN() && MDNNode != null) {
                    pubDBID = MDNNode.getPubDBId();
                } else {
                    pubDBID = pubDBNode.getPubDBId();
                }
                IPublisher pubDBPublisher = RemotePublisherServerImpl.getPublisher(dbMode);
                // pubDBID picks which database's publications are read. The node's own id is
                // passed separately for caching.
                PublicationNode[] pubNodes = pubDBPublisher.getPublicationNodes(dbMode, pubDBID, pubDBNode.getRepGroup(), pubDBNode.getPubDBId());
                if (pubNodes != null) {
                    for (PublicationNode pubNode : pubNodes) {
                        if (pubNode != null) {
                            PublicationServerNode psNode = (PublicationServerNode) pubDBNode.getParent();
                            pubDBNode.add(pubNode);
                        }
                    }
                }
                listPubDBNode.add(pubDBNode);
            }
        }
        catch (RepException re) {
            logger.log(Level.SEVERE, re.getMessage(), re);
        }
        catch (SQLException sqle) {
            // Failures with SQL state 00201 are dropped without logging.
            if (!"00201".equalsIgnoreCase(sqle.getSQLState())) {
                logger.log(Level.SEVERE, sqle.getMessage(), sqle);
            }
        }
        finally {
            RREPConnection.closeResultSet(rs);
            RREPConnection.closeStatement(ps);
            RREPConnection.closeConnection(controlDBConn);
        }
        PublicationDatabaseNode[] dataBaseNodes = listPubDBNode.toArray(new PublicationDatabaseNode[listPubDBNode.size()]);
        // Move the MDN node to the front of the array
        for (int i = 0; i < dataBaseNodes.length; i++) {
            if (dataBaseNodes[i].isMDN()) {
                if (i == 0) {
                    break;
                }
                PublicationDatabaseNode oldMDN = dataBaseNodes[0];
                dataBaseNodes[0] = dataBaseNodes[i];
                dataBaseNodes[i] = oldMDN;
                break;
            }
        }
        return dataBaseNodes;
    }

    /**
     * Never returns null. It gives an empty array on any failure, because every exception is
     * logged and swallowed.
     */
    @Override
    public PublicationNode[] getPublicationNodes(int dbMode, Long pubDBId, RepConstants.REPLICATION_GROUP repGroup, Long pubDBIdForCaching) {
        Connection mgmtServerDbConn = null;
        Connection publicationHostDBconn = null;
        ResultSet pubRS = null;
        PreparedStatement ps = null;
        PublicationNode pubNode = null;
        ArrayList<PublicationNode> nodes = new ArrayList<PublicationNode>();
        try {
            try {
                publicationHostDBconn = ConnectionManager.getInstance().getPublisherConnection(pubDBId, RepConstants.DATABASE_TYPE.getDatabaseType(dbMode)).getConnection();
            }
            catch (SQLException sqle) {
                // Only MMR groups fall back to an active non-MDN node when the publication host is
                // unreachable. Other groups rethrow and end with an empty result.
                if (repGroup != RepConstants.REPLICATION_GROUP.MMR) throw sqle;
                logger.warning(sqle.getMessage());
                publicationHostDBconn = this.getActiveNonMDNNodeConnection(pubDBId);
                if (publicationHostDBconn == null) {
                    throw new RepException(Messages.getString("all_target_databases_down"));
                }
            }
            mgmtServerDbConn = ConnectionManager.getInstance().getControlDBConnection().getConnection();
            String pubControlSchemaQualifier = ConnectionManager.getInstance().getCtrlDBType().getPubDBCtrlSchemaQualifier();
            String queryPublicationNamesByPubId = QUERY_PUBLICATIONS_NAMES_BY_PUBDBID;
            queryPublicationNamesByPubId = queryPublicationNamesByPubId.replaceAll("@CONTROL_SCHEMA", pubControlSchemaQualifier);
            ps = mgmtServerDbConn.prepareStatement(queryPublicationNamesByPubId);
            ps.setLong(1, pubDBId);
            pubRS = ps.executeQuery();
            while (pubRS.next()) {
                Long pubId = pubRS.getLong(1);
                pubNode = this.getPublicationNode(pubId, publicationHostDBconn, pubDBIdForCaching);
                if (pubNode == null) continue;
                // The node is tagged with the id its publications were read from, which may be the
                // MDN's id, not pubDBIdForCaching.
                pubNode.setPublicationDBId(pubDBId);
                nodes.add(pubNode);
            }
        }
        catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
        }
        finally {
            RREPConnection.closeResultSet(pubRS);
            RREPConnection.closeStatement(ps);
            RREPConnection.closeConnection(mgmtServerDbConn);
            RREPConnection.closeConnection(publicationHostDBconn);
        }
        return nodes.toArray(new PublicationNode[nodes.size()]);
    }

    /**
     * tables[i][0] holds the full table name. With addTableContext false, no publication is
     * loaded. The error message name and publishedTables are then null, and the dependency check
     * runs on the given tables only.
     */
    @Override
    public void validateParentChildDependency(Long pubId, String[][] tables, Long pubDBId, boolean addTableContext) throws RepException {
        Connection pubDBConn = null;
        try {
            Publication pub = null;
            String pubName = null;
            if (addTableContext) {
                pub = this.getPublication(pubId);
                pubName = pub.getPubName();
            }
            // Rejects null or empty input before any connection is opened.
            if (tables == null || tables.length == 0) {
                throw new RepException("publisher.no_tables_error", new Object[]{pubName});
            }
            IRREPConnection rrepCon = ConnectionManager.getInstance().getPublisherConnection(pubDBId, this.publicationDBType);
            // Uses a non-pooled connection, which is closed in finally.
            pubDBConn = rrepCon.getNonPooledConnection();
            ArrayList<String> publishedTables = null;
            if (addTableContext) {
                ArrayList<String> selectedTableNames = new ArrayList<String>();
                for (int i = 0; i < tables.length; ++i) {
                    selectedTableNames.add(tables[i][0]);
                }
                ArrayList<ITable> tableList = pub.getTablesList();
                publishedTables = new ArrayList<String>();
                for (ITable table : tableList) {
                    if (selectedTableNames.contains(table.getFullName())) {
                        // A table that is already in the publication fails the whole call.
                        throw new RepException("publisher.already_published_table_error", new Object[]{table.getFullName()});
                    }
                    publishedTables.add(table.getFullName());
                }
            }
            String unselectedParentTableName = null;
            if ((unselectedParentTableName = this.parentChildDependencyCheck(tables, publishedTables, pubDBConn)) != null) {
                throw new RepException("publisher.parent_child_dependency_warning", new Object[]{unselectedParentTableName});
            }
        }
        catch (SQLException ex) {
            throw new RepException("publisher.publish_error", new Object[]{ex.getMessage()});
        }
        finally {
            RREPConnection.closeConnection(pubDBConn);
        }
    }

    /**
     * Always false at this level. Subclasses can override it.
     */
    @Override
    public boolean hasSpatialType(String[][] tables, Long pubDBId) throws RepException {
        return false;
    }

    /**
     * Inserts one conflict-options row per table. It does not commit and does not close
     * mgmtDBConn. An empty list prepares nothing and still returns true. Otherwise it returns true
     * or throws.
     */
    private boolean saveMMRResolutionOptions(Connection mgmtDBConn, long pubID, ArrayList<ITable> pubRepTables) throws SQLException {
        PreparedStatement stmt = null;
        try {
            String pubControlSchema = PublisherUtil.getPubDBSchemaQualifier(mgmtDBConn);
            for (ITable table : pubRepTables) {
                // The insert is prepared once, on the first table, and its parameters are cleared
                // for each later table.
                if (stmt != null) {
                    stmt.clearParameters();
                } else {
                    StringBuilder insertQuery = new StringBuilder();
                    insertQuery.append("INSERT INTO ").append(pubControlSchema).append("xdb_conflicts_options").append("(").append("table_id").append(",").append("resolution_strategy").append(",").append("standby_resolution_strategy").append(",").append("custom_handler_proc_name").append(",").append("pub_id").append(") VALUES(?,?,?,?,?)");
                    stmt = mgmtDBConn.prepareStatement(insertQuery.toString());
                }
                stmt.setLong(1, table.getTableID());
                stmt.setString(2, table.getConflictOption().getResolutionStrategy().getChar());
                stmt.setString(3, table.getConflictOption().getStandByResolutionStrategy().getChar());
                // A null custom handler name is stored as an empty string.
                stmt.setString(4, table.getConflictOption().getCustomHandlerProcName() == null ? "" : table.getConflictOption().getCustomHandlerProcName());
                stmt.setLong(5, pubID);
                stmt.executeUpdate();
            }
            return true;
        }
        finally {
            RREPConnection.closeStatement(stmt);
        }
    }

	
	/**
	 * Writes filter changes for each table according to each filter's update mode. It returns true
	 * or throws, and never returns false.
	 */
    private boolean saveTableFilters(Connection mgmtDBConn, long pubID, long pubDBID,
			ArrayList<ITable> pubRepTables) throws SQLException, RepException {
		PreparedStatement stmt = null;
		PreparedStatement updateStmt = null;
		PreparedStatement deleteStmt = null;
		PreparedStatement filterRuleDeleteStmt = null;
		StringBuilder filterRuleDeleteQuery = null;
		long filterID = -1;
		ArrayList<Integer> removalIndexList = new ArrayList<Integer>();
		try {
			String pubControlSchema = PublisherUtil.getPubDBSchemaQualifier(mgmtDBConn);
			for (ITable table : pubRepTables) {
				ArrayList<TableFilter> filterList = table.getTableFilters();
				if (filterList != null && filterList.size() > 0) {
					removalIndexList.clear();
					for (int i = 0; i < filterList.size(); i++) {
						TableFilter tFilter = filterList.get(i);
						tFilter.setTableID(table.getTableID());
						if (tFilter.getUpdateMode() == TableFilter.TABLE_FILTER_UPDATE_MODE.DELETE) {
							// Each statement is prepared once, on first use, and reused for later
							// filters across all tables. Filters whose update mode is none of
							// DELETE, UPDATE or INSERT are left untouched.
							if (deleteStmt == null) {
								StringBuilder deleteQuery = new StringBuilder();
								filterRuleDeleteQuery = new StringBuilder();
								deleteQuery.append("Delete from ").append(pubControlSchema).append("xdb_publication_filter").append(" where ")
								.append("filter_id").append("= ?");

								filterRuleDeleteQuery.append("DELETE FROM ").append(pubControlSchema).append("xdb_publication_filter_rule").append(" WHERE ")
								.append("filter_id").append("= ?");
								filterRuleDeleteStmt = mgmtDBConn.prepareStatement(filterRuleDeleteQuery.toString());
								deleteStmt = mgmtDBConn.prepareStatement(deleteQuery.toString());
							} else {
								deleteStmt.clearParameters();
								filterRuleDeleteStmt.clearParameters();
							}							
							// Rule rows keyed by this filter_id are deleted before the filter row,
							// so no rule is left pointing at a removed filter.
							filterRuleDeleteStmt.setLong(1, tFilter.getFilterID());
							filterRuleDeleteStmt.executeUpdate();
							
							deleteStmt.setLong(1, tFilter.getFilterID());
							deleteStmt.executeUpdate();
							// The index is recorded rather than removed now, because removing
							// inside the loop would shift the indexes still to be visited.
							removalIndexList.add(i);
						} else if (tFilter.getUpdateMode() == TableFilter.TABLE_FILTER_UPDATE_MODE.UPDATE) {
							if (updateStmt == null) {
								StringBuilder updateQuery = new StringBuilder();
								updateQuery.append("update  ").append(pubControlSchema).append("xdb_publication_filter").append(" SET ")
								.append("filter_name").append(" = ?, ")
								.append("filter_clause").append(" = ? WHERE ")
								.append("filter_id").append(" = ? ");
								
								updateStmt = mgmtDBConn.prepareStatement(updateQuery.toString());
							} else {
								updateStmt.clearParameters();
							}
							updateStmt.setString(1, tFilter.getFilterName());
							updateStmt.setString(2, tFilter.getFilterClause());
							updateStmt.setLong(3, tFilter.getFilterID());
							updateStmt.executeUpdate();
						} else if (tFilter.getUpdateMode() == TableFilter.TABLE_FILTER_UPDATE_MODE.INSERT) {
							if (stmt == null) {
								StringBuilder insertQuery = new StringBuilder();
								insertQuery.append("INSERT INTO ")
								.append(pubControlSchema)
								.append("xdb_publication_filter")
								.append("(")
								.append("filter_id").append(",")
								.append("filter_name").append(",")
								.append("filter_clause")
								.append(",")
								.append("pub_id").append(",")
								.append("table_id").append(",")
								.append("pub_db_id").append(")")
								.append(" VALUES(?,?,?,?,?,?)");
								stmt = mgmtDBConn.prepareStatement(insertQuery.toString());
							} else {
								stmt.clearParameters();
							}
							// New filters take their ID from the same rrep_common_seq used for
							// publication IDs. The ID is written back onto the filter.
							filterID = PublisherUtil
									.getNextSequenceID(
											mgmtDBConn,
											"rrep_common_seq");
							tFilter.setFilterID(filterID);
							stmt.setLong(1, filterID);
							stmt.setString(2, tFilter.getFilterName());
							stmt.setString(3, tFilter.getFilterClause());
							stmt.setLong(4, pubID);
							stmt.setLong(5, table.getTableID());
							stmt.setLong(6, pubDBID);
							stmt.executeUpdate();
						}
					}

					if (removalIndexList.size() > 0) {
						Publication pub = getPublication(pubID);
						// remove from the highest index down so earlier removals don't shift later ones
						for (int k = removalIndexList.size() - 1; k >= 0; k--) {
							int j = removalIndexList.get(k);
							// The filter ID is read before the list entry is removed. The cached
							// publication drops the matching filter rules as well.
							pub.removeFilterRuleByFilterID(filterList.get(j)
									.getFilterID());
							filterList.remove(j);
						}
					}
				}
			}
			return true;
		} catch (SQLException ex) {
			throw ex;
		} finally {
			RREPConnection.closeStatement(stmt);
			RREPConnection.closeStatement(deleteStmt);
			RREPConnection.closeStatement(updateStmt);
			RREPConnection.closeStatement(filterRuleDeleteStmt);
	   }
	}

	
	/**
	 * Create a publication
	 * @param pubName
	 * @param replicationType
	 * @param tables
	 * @param tableFilterClause
	 * @param tableConflictOptions
	 * @param tableFilters
	 * @param pubDBId
	 * @param repGroup
	 * @param allTables
	 * @return the node of the created publication
	 */
    @Override
	public PublicationNode createPublication(String pubName,
			String replicationType, String[][] tables,
			String[] tableFilterClause, ConflictOption[] tableConflictOptions,
			TableFilter[] tableFilters, Long pubDBId,
			RepConstants.REPLICATION_GROUP repGroup, Boolean allTables)
			throws RepException {

		boolean isMMR = repGroup == RepConstants.REPLICATION_GROUP.MMR;

		Connection pubDBConn = null, mgmtDBConn = null;
		
		DBConnInfo pubDBConnInfo = getPubDBConnInfo(pubDBId);

		logger.log(Level.INFO, "Creating publication {0}...", pubName);

		if (tables==null || tables.length==0) {
			throw new RepException("publisher.no_tables_error",
					new Object[] {pubName});
		}

		for (int i=0;i<tables.length;i++) {
			if (tables[i][0]==null) {
				throw new RepException("publisher.invalid_table_error",
					null);
			}
		}

		boolean pubDBHasWALChangesetMode = pubDBConnInfo.hasWALChangesetMode();
				
		// On the MDN database an MMR setup allows a single publication, so a second one is
		// refused.
		if (isMMR && getMDNDBId()==pubDBId && getMMRMDNPublicationCount(getMDNDBId())==1) {
			throw new RepException(
					"publisher.mmr_one_publication", null);
		}
		// The captured value is restored on both connections in the finally block.
		boolean oldAutoCommit = false;
		try {
			IRREPConnection rrepCon = ConnectionManager.getInstance().getPublisherConnection(
					pubDBId, publicationDBType);

			pubDBConn = rrepCon.getNonPooledConnection();
			oldAutoCommit = pubDBConn.getAutoCommit();
			// Objects created on the publication database are committed together at the end, or
			// rolled back on failure.
			pubDBConn.setAutoCommit(false);
			if ("t".equalsIgnoreCase(replicationType)) {
				// For transactional replication, tables is replaced by the result of this check.
				tables = validateOrFilterLobPkFromSelectedTable(tables, pubDBConn, allTables);
			}
			String pubDBUser = rrepCon.getUser();
			List<String> alreadyPublishedTables = loadPublishedTableList(pubDBConn);
			for (int i=0;i<tables.length;i++) {
				// Matching is exact and case-sensitive on the qualified name.
				if (alreadyPublishedTables.contains(tables[i][0])) {
					throw new RepException("publisher.already_published_table_error",
							new Object[] {tables[i][0]});
				}
			}
			
			// check duplicated publication name first.
			if (hasPublication(pubName)) {
				throw new RepException("publisher.already_exist_error",
						new Object[] {pubName });
			}
			
			boolean hasNonOwnerSchema = false;
			// detect tables selected from a schema other than the connecting user's
			for (int i=0;i<tables.length;i++) {
				// The schema is the text before the first dot: "hr.emp" gives "hr". One table
				// outside the connecting user's schema is enough to require the wider scheduler
				// privileges.
				String schemaName = tables[i][0].split("\\.")[0];
				if (!schemaName.equalsIgnoreCase(Utility.removeEnclosingQuotes(pubDBUser))) {
					hasNonOwnerSchema = true;
					break;
				}
			}
			if (!hasRREPAdminPrivileges(pubDBConn, hasNonOwnerSchema)) {
				if (hasNonOwnerSchema) {
					// check if scheduler specific exception
					if (this instanceof SQLServerPublisherDAO) {
						throw new RepException(
								"scheduler.sql_server_insufficient_privileges", null);
					}
					throw new RepException(
							"scheduler.insufficient_privileges", null);
				} else {
					// throw the RREP admin privileges exception
					if (this instanceof SQLServerPublisherDAO) {
						throw new RepException(
								"publisher.sql_server_insufficient_privileges", null);
					} else {
						float databaseVersion = RREPConnection.getDBServerMajorMinorVersion(pubDBConn);
						// Version 19 and later also needs CREATE JOB. For example, 19.3 gives
						// 19.3f, which is at least 19.0.
						if ((databaseVersion) >= 19.0f) {
							throw new RepException(
									"publisher.insufficient_privileges", new Object[]{"\n1. CONNECT\n2. RESOURCE\n3. CREATE TRIGGER\n4. CREATE JOB"});
						}
						throw new RepException(
								"publisher.insufficient_privileges", new Object[]{"\n1. CONNECT\n2. RESOURCE\n3. CREATE TRIGGER"});
					}
				}
			}

			// load parent child partition mapping
			Map<String, String> partitionTableMap = null;
			//will load partitionTableMap for only EDB
			if(publicationDBType == RepConstants.DATABASE_TYPE.ENTERPRISEDB) {
				// The parent/child partition map is loaded only for ENTERPRISEDB.
				partitionTableMap = loadParentChildPartitionMapping(tables, pubDBConn);
			}

			ArrayList<ITable> tableList = new ArrayList<ITable>();
			
			boolean isPGEDB10 = publicationDBType.isPGFamily() && pubDBConn.getMetaData().getDatabaseMajorVersion() >= 10;
			boolean isTransReplication = replicationType.equalsIgnoreCase("T");
			
			for (int i=0;i<tables.length;i++) {
					ITable table = getTable(isTransReplication, tables[i][0], pubDBConn, pubDBHasWALChangesetMode ?
								RepConstants.CHANGESET_LOG_MODE.WAL : RepConstants.CHANGESET_LOG_MODE.TRIGGER);
					if (table==null) {
						throw new RepException("publisher.no_table_database_error",
								new Object[] {tables[i][0] });
					}
					
					if (isMMR) {
						// The conflict options are indexed in parallel with tables, so for MMR
						// they need one entry per table row.
						table.setConflictOption(tableConflictOptions[i]);
					}
					
					// partitioned tables on PG/EDB 10 and later in WAL mode
					if(isPGEDB10 
							&& pubDBHasWALChangesetMode	&& table.isPartitionTable()) {
						
						// In WAL mode on PG-family 10 and later, each child partition is published
						// as its own table ahead of the parent. The parent is still added at the
						// end of this iteration.
						List<ITable> childPartitionTableList = getChildPartitionTableList(isTransReplication, pubDBConn, table, RepConstants.CHANGESET_LOG_MODE.WAL, repGroup);
						
						if(!childPartitionTableList.isEmpty()) {
							tableList.addAll(childPartitionTableList);
						}
						
						if (isTransReplication) {
							for(ITable childPartitionTable : childPartitionTableList) {
								// For transactional replication, every ordinary child partition
								// must have a primary key.
								if (isOrdinaryChildPartitionedTable(pubDBConn, childPartitionTable.getSchemaName(), childPartitionTable.getName(true))) {
									ResultSet rsPrimaryKeys = pubDBConn.getMetaData().getPrimaryKeys(null, childPartitionTable.getSchemaName(), childPartitionTable.getName(true));
									try {
										if (!rsPrimaryKeys.next()) {
											throw new RepException("publisher.ordinary_child_partition_no_primary_key_error",
													new Object[] {childPartitionTable.getFullName(), table.getFullName()});
										}
									} finally {
										rsPrimaryKeys.close();
									}
								}
							}
						}
					}
					
					if(isPGEDB10 
							&& pubDBHasWALChangesetMode	&& table.isChildPartitionTable()) {
						
						// In this mode a child partition cannot be selected directly; only its
						// partitioned parent can.
						throw new RepException("publisher.add_child_partition_error", null);
					}
					
					
					if (isTransReplication) {
						validateTableIdentityKey(table, pubDBHasWALChangesetMode);
					}
					
					// Each row's second element must be non-null. A case-insensitive "VIEW" marks
					// the table as a view.
					if(tables[i][1].equalsIgnoreCase("VIEW"))
						table.setTableType(Table.TABLE_TYPE.VIEW);
					
					// if partitionTableMap.size > 0 then validate the config
					if((!isPGEDB10 || !pubDBHasWALChangesetMode) && partitionTableMap != null 
							&& partitionTableMap.size() > 0) {
						checkParentChildPartitionMapping(partitionTableMap, table, tableList, pubDBConn, pubDBHasWALChangesetMode ?
								RepConstants.CHANGESET_LOG_MODE.WAL : RepConstants.CHANGESET_LOG_MODE.TRIGGER);
					}
					
					// add table filters
					if (tableFilters != null && tableFilters.length > 0) {
						ArrayList<TableFilter> tableFilterList = new ArrayList<TableFilter>();
						for (TableFilter tableFilter : tableFilters) {
							// Filters are matched to the table by full name, ignoring case. A
							// filter naming no selected table is ignored.
							if (tableFilter.getTableName().equalsIgnoreCase(table.getFullName())) {
								PublisherUtil.verifyFilterClause(table, tableFilter.getFilterClause(), pubDBConn, pubDBHasWALChangesetMode);
								if (pubDBHasWALChangesetMode) {
									String expressionCompatibleFilterClause = WALDataController.getExpressionCompatibleFilterClause(tableFilter.getFilterClause());
									// Mod filters can't be run as expressions
									if (!WALDataController.isModFilter(expressionCompatibleFilterClause)) {
										try {
											ExpressionFactory.exp(expressionCompatibleFilterClause);
										} catch (ExpressionException ex) {
											RepException rex = new RepException(
													"publisher.setFilterClause_error",
													new Object[] { table.getFullName(),
															ex.getMessage() });
											throw rex;
										}
									}
								}
								tableFilter.setTableID(table.getTableID());
								tableFilterList.add(tableFilter);
							}
						}
						if (tableFilterList.size() > 0) {
							// In WAL mode, MMR or transactional tables that carry filters must
							// have replica identity FULL.
							if (pubDBHasWALChangesetMode
									&& (isMMR || isTransReplication)
									&& table.getReplicaIdentity() != Table.TABLE_REPLICA_IDENTITY.FULL) {
								throw new RepException(
										"publisher.table_repl_identity_not_full_error",
										new Object[] {
												tables[i][0],
												table.getReplicaIdentity()
														.toString() });
							}
							
							table.setTableFilters(tableFilterList);
						}
					}
					tableList.add(table);
			}
			
			// The control database connection is opened only after every table has passed
			// validation.
			mgmtDBConn = ConnectionManager.getInstance().getControlDBConnection().getConnection();
			mgmtDBConn.setAutoCommit(false);

			// get publicationID
			long pubID = PublisherUtil.getNextSequenceID(mgmtDBConn,
					"rrep_common_seq");

			// create Sequence for tx_seq only when it is SMR.
			String txSequenceName;
			//do not need to create SEQ for WAL mode.
			if (!pubDBHasWALChangesetMode && repGroup==RepConstants.REPLICATION_GROUP.SMR
					&& this.publicationDBType!=RepConstants.DATABASE_TYPE.SQLSERVER
					&& getPublicationCount(pubDBId)>=1) {

				txSequenceName = Utility.getTxSequenceName(repGroup, publicationDBType, pubDBCtrlSchemaQualifier, pubID);
				String sequenceDDL = constructSequenceExpr(txSequenceName, 1, SEQUENCE_RREP_TX_SEQ_CACHE_SIZE);
				try {
					PublisherUtil.executeQuery(sequenceDDL,
							pubDBConn,true);
				} catch (SQLException sqle) {
					// ignore "sequence already exists"
					if (!((publicationDBType==RepConstants.DATABASE_TYPE.ORACLE && sqle.getErrorCode() ==955 )
							|| (publicationDBType!=RepConstants.DATABASE_TYPE.ORACLE && sqle.getSQLState().equalsIgnoreCase("42P07")))) {
						throw sqle;
					}
				}
			} else { // Use default "rrep_tx_seq" as transaction seq
				txSequenceName = pubDBCtrlSchemaQualifier+"rrep_tx_seq";
			}
			
			List<String> listCreatedShadowTables = new ArrayList<String>();
			List<ITable> listTablesWithCreatedTriggers = new ArrayList<ITable>();
			
			if (isTransReplication) {
				try {
					// the tableList contains all replicated tables
					for (ITable table : tableList) {
						if (pubDBHasWALChangesetMode) {
							createTableTruncateEventTrigger(pubDBConn, table,
									repGroup, true);
							listTablesWithCreatedTriggers.add(table);
						} else {
							createShadowTable(pubDBCtrlSchemaQualifier,
									table, pubDBConn, repGroup, txSequenceName,
									listCreatedShadowTables);
							// The table is recorded before its triggers are created, so a failure
							// partway through trigger creation still gets those triggers dropped.
							listTablesWithCreatedTriggers.add(table);
							createShadowTableTriggers(table, pubDBConn,
									repGroup, true, txSequenceName);
							table.setHasOldNewColPairs(true);
						}
					}
				} catch (RepException re) {
					logger.severe(Messages
							.getMessage("general.error", new Object[] {re.getMessage()}));
					try {
						// Drop all created shadow tables
						if (listCreatedShadowTables.size() > 0) {
							PublisherUtil.dropSchemaObjects(
									pubDBConn,
									listCreatedShadowTables,
									RepConstants.SCHEMA_OBJECT_TYPE.TABLE,
									pubDBCtrlSchemaQualifier,
									publicationDBType);
						}
						// Drop all created triggers
						if (listTablesWithCreatedTriggers.size() > 0) {
							PublisherUtil.dropTableTriggers(
									pubDBConn,
									listTablesWithCreatedTriggers,
									!pubDBHasWALChangesetMode,
									pubDBHasWALChangesetMode,
									publicationDBType);
						}
						 //Drop sequence
						if (!pubDBHasWALChangesetMode
								&& repGroup == RepConstants.REPLICATION_GROUP.SMR
								&& publicationDBType != RepConstants.DATABASE_TYPE.SQLSERVER
								&& !txSequenceName
										.endsWith("rrep_tx_seq")) {
							try {
								if (publicationDBType == RepConstants.DATABASE_TYPE.ORACLE) {
									PublisherUtil
											.executeQuery(
													"DROP SEQUENCE " + txSequenceName, pubDBConn, true);
								} else {
									PublisherUtil
											.executeQuery(
													"DROP SEQUENCE IF EXISTS " + txSequenceName, pubDBConn, true);
								}
							} catch (SQLException sqle) {
								logger.warning(sqle.getMessage());
							}
						}
					} catch (RepException repex) {
						logger.warning(Messages.getMessage("general.error",
								new Object[] {repex.getMessage()}));
					}
	
					// Cleanup failures are only logged, so the error rethrown here is always the
					// one that started the cleanup.
					throw re;
				} 
			} 
			
			savePublicationData(mgmtDBConn, pubName, replicationType, tableList,
					pubDBId, repGroup, pubID);
			// Control metadata is committed here, before the publication database commit near the
			// end. A failure after this point rolls back only the publication database.
			mgmtDBConn.commit();
			
			getScheduler().fireMgmtSyncEventsTrigger();
			
			updatePublicationData(true, pubID, pubDBId, pubName, replicationType, tableList,pubDBConn, repGroup);
			
			Publication pub = new Publication(pubID, pubName, replicationType,
					tableList, pubDBId, publicationDBType, repGroup,
					RepConstants.CHANGESET_LOG_MODE.getLogMode(pubDBConnInfo
							.getChangesetLogMode()));
			
			// The publication is cached before the publication database commit.
			publicationMap.put(pubID, pub);
			
			for (ITable  pubTable: tableList) {
				pubTable.setParentPublication(pub);
				
				// Changing partition trigger mode for MMR replication
				if (isMMR && pubTable.isPartitionTable()) {
					// MMR partition triggers are switched to ENABLE ALWAYS.
					changePartitionTriggersMode(pubDBConn, pubTable,
							"ENABLE ALWAYS");
				}
			}
			
			pubDBConn.commit();
			
			pub.setParentBDRNode(checkBDRNode(pubDBConn));
			
			logger.log(Level.INFO, "Publication {0} created.", pubName);
			return getPublicationNode(pubID);
		}
		catch (SQLException | RepException ex) {
			try {
				if (pubDBConn!=null) {
					pubDBConn.rollback();
				}
			} catch (SQLException sqle) {}
			try {
				if (mgmtDBConn!=null) {
					mgmtDBConn.rollback();
				}
			} catch (SQLException sqle) {}
			// Every failure is reported as publisher.publish_error carrying the original message.
			throw new RepException("publisher.publish_error",
					new Object[] {ex.getMessage()});
		} finally {
			try {
				if (pubDBConn!=null) {
					pubDBConn.setAutoCommit(oldAutoCommit);
				}
			}
			catch (SQLException sqle) {}
			try {
				if (mgmtDBConn!=null) {
					mgmtDBConn.setAutoCommit(oldAutoCommit);
				}
			}
			catch (SQLException sqle) {}
	
			RREPConnection.closeConnection(pubDBConn);
			RREPConnection.closeConnection(mgmtDBConn);
		}
	}

	
	/**
	 * This check applies only when the table has no identity keys. In that case it always throws,
	 * with the message chosen by replica identity and WAL mode.
	 */
    private void validateTableIdentityKey(ITable table, boolean pubDBHasWALChangesetMode)
			throws RepException {
		if (table.getIdentityKeys() == null) {
			String tableName = table.getFullName();
			switch (table.getReplicaIdentity()) {
			case NOTHING:
				if (pubDBHasWALChangesetMode) {
					throw new RepException("publisher.replica_identity_nothing_wal_mode_error",
							new Object[] { tableName });
				}
				throw new RepException("publisher.replica_identity_nothing_trigger_mode_error",
						new Object[] { tableName });
			case DEFAULT:
				throw new RepException("publisher.no_primary_key_error",
						new Object[] { tableName });
			case INDEX:
				throw new RepException("publisher.no_unique_keys_error",
						new Object[] { tableName });				
			case FULL:
				throw new RepException("publisher.replica_identity_full_error",
						new Object[] { tableName });
			default:
				throw new RepException("Unknown Replica Identity: " + table.getReplicaIdentity());
			}
		}
	}

    /**
     * Enables every trigger whose name starts with "<table>_part_" on any table in the publication
     * table's schema. Each trigger is altered on its own table (column 1), not on the publication
     * table. The mode check is an assert, so it only runs when assertions are enabled.
     */
    private void changePartitionTriggersMode(Connection pubDBConn, ITable pubTable, String triggerMode) throws SQLException {
        assert(triggerMode.equalsIgnoreCase("ENABLE") || triggerMode.equalsIgnoreCase("ENABLE ALWAYS"));
        Statement stmtLoadPartitionTriggers = null;
        ResultSet rs = null;

        StringBuilder tablePartitionTriggersQuery = new StringBuilder();
        tablePartitionTriggersQuery.append("SELECT c.relname, tg.tgname FROM pg_class c JOIN pg_trigger tg ON tg.tgrelid = c.oid ")
                                   .append("JOIN pg_namespace nsp ON nsp.oid=c.relnamespace ")
                                   .append("WHERE nsp.nspname = '").append(pubTable.getSchemaName()).append("' AND tgname LIKE '")
                                   .append(pubTable.getName(true)).append("_part_%'");
        try {
            stmtLoadPartitionTriggers = pubDBConn.createStatement();
            rs = stmtLoadPartitionTriggers.executeQuery(tablePartitionTriggersQuery.toString());
            while(rs.next()) {
                // Schema, table and trigger names go into the SQL as they are, with no quoting.
                PublisherUtil.executeQuery("ALTER TABLE " + pubTable.getSchemaName() + "." + rs.getString(1) + " " + triggerMode +
                                           " TRIGGER " + rs.getString(2), pubDBConn, true);
            }
        } finally {
            RREPConnection.closeResultSet(rs);
            RREPConnection.closeStatement(stmtLoadPartitionTriggers);
        }
    }

    protected void scheduleSyncEventJob() throws RepException {
        int ctrlSchemaSyncEventsJobInterval = ServerConf.getPositiveIntProperty(
                                                                                            ServerConfProperty.CTRL_SCHEMA_SYNC_EVENTS_JOB_INTERVAL);
        getScheduler().createRealtimeSchedule("", ctrlSchemaSyncEventsJobInterval, PubSchedulerJobType.syncEvents);            
    }

    private void scheduleHistoryCleanupJob(String pubDBID, boolean isMMR) throws RepException {
        getScheduler().createDailySchedule(pubDBID, 0, PubSchedulerJobType.historyCleanup, isMMR ? REPLICATION_GROUP.MMR : REPLICATION_GROUP.SMR);            
    }

    @Override
    public boolean unpublish(Long pubId, boolean firstAttempt) throws RepException {
        invalidatePubNodeCache(pubId, null, false);
        Connection pubDBConn = null;
        Statement stmtMgmt = null, stmt = null;
        Connection mgmtSrvDBConn = null;
        boolean mgmtConnOldAutoCommit = false, pubConnOldAutoCommit = false;

        Publication publication = null;

        logger.log(Level.INFO, "Removing Publication with pub id {0}...", pubId);

        //obtain publication details
        try {
            publication = getPublication(pubId);
        } catch(SQLException ex) {
            // On a retry (firstAttempt false), a failed lookup is only logged and removal goes on
            // with a null publication. Then only the pub_id keyed control rows are deleted and the
            // table, WAL and lock steps are skipped.
            if (firstAttempt)
                throw new RepException("publisher.publication_not_found_sql_error", new Object[]{ex.getMessage()});
            else
                logger.log(Level.WARNING, "Error encountered while removing Publication!", ex);
        } catch(RepException rex) {
            if (firstAttempt)
                throw rex;
            else
                logger.log(Level.WARNING, "Error encountered while removing Publication!", rex);
        }

        // Stays empty when the publication could not be loaded; it is only used in the error
        // message.
        String pubName = "";
        try {
            // The lock is held for the whole removal and released in the finally block, but only
            // when the publication was loaded.
            if (publication != null)
                publication.lock("unpublish");

            mgmtSrvDBConn = ConnectionManager.getInstance().getControlDBConnection().getConnection();

            String pubControlSchema = ConnectionManager.getInstance().getCtrlDBType().getPubDBCtrlSchemaQualifier();
            boolean triggerModeReplication = false;
            if (publication != null) {
                triggerModeReplication = (publication.getChangesetLogMode() == CHANGESET_LOG_MODE.TRIGGER);
                pubName = ("'" + publication.getPubName() + "'");
                // This non-pooled connection is closed in the finally block.
                pubDBConn = ConnectionManager.getInstance().getPublisherConnection(publication.getPubDBId(),
                                                                                   publicationDBType)
                                                           .getNonPooledConnection();
            }

            //remove shadow tables or drop table triggers
            if ((publication != null) && publication.getPubRepType().equalsIgnoreCase("T")) {
                stmt = pubDBConn.createStatement();
                if (triggerModeReplication) {
                    logger.log(Level.CONFIG, "Removing shadow tables related with pub id {0}...", pubId);
                    PublisherUtil.removeShadowTables(pubDBConn, stmt, pubId, pubDBCtrlSchemaQualifier,
                                                     publication.getDatabaseMode(), publication.getRepGroup());
                } else {
                    PublisherUtil.dropTableTriggers(pubDBConn, publication.getTablesList(), false, true, publicationDBType);
                    if (publication.getRepGroup() == REPLICATION_GROUP.MMR) {
                        WALDataController walDataController = WALDataController.getInstance(this, publication,
                                                                                            getPubDBConnInfo(publication.getPubDBId().longValue()),
                                                                                            publication.getRepGroup());
                        if (walDataController != null) {
                            //check if Stream is in progress for this publication ; if then stop it
                            if(walDataController.isStreamingInProgress())
                                walDataController.stopStreaming(true, true);

                            //Check the replication slot from the source node.
                            if (walDataController.isReplicationSlotExist(pubDBConn)) //Replication slot exist then drop it
                                walDataController.dropReplicationSlot(pubDBConn, true);

                            //destroy the cache node!
                            WALDataController.clearPublicationCache(publication);
                            WALDataController.removeInstance(walDataController);
                        }
                    }
                }
                stmt.close();
            }

            // Auto-commit is turned off only after the shadow table, trigger and slot removal, so
            // those earlier steps are not undone by the rollback below. The saved modes are
            // restored in the finally block.
            mgmtConnOldAutoCommit = mgmtSrvDBConn.getAutoCommit();
            mgmtSrvDBConn.setAutoCommit(false);
            if (pubDBConn != null) {
                pubConnOldAutoCommit = pubDBConn.getAutoCommit();
                pubDBConn.setAutoCommit(false);
            }

            StringBuilder query = new StringBuilder();
            boolean isMgmtSvrPubControlSchemaExist = isMgmtSvrPubControlSchemaExist(mgmtSrvDBConn, false);
            // stmtMgmt is only created here, so the later uses of it sit under the same condition.
            if (isMgmtSvrPubControlSchemaExist) {
                logger.log(Level.CONFIG, "Running DELETE query against control table {0} for pub id {1}...",
                                         new String[]{"xdb_pubtables_ignoredcols", String.valueOf(pubId)});
                query.append("DELETE FROM ").append(pubControlSchema).append("xdb_pubtables_ignoredcols")
                     .append(" WHERE pub_id = ").append(pubId);
                stmtMgmt = mgmtSrvDBConn.createStatement();
                stmtMgmt.executeUpdate(query.toString());
            }

            // Control data in the publication database is removed only when that database's
            // control schema is complete.
            if ((pubDBConn != null) && isCtrlSchemaInPubDBComplete(pubDBConn)) {
                logger.log(Level.CONFIG, "Executing deletePubControlData for pub id {0}...", pubId);
                deletePubControlData(publication, pubDBConn);
            }

            //drop tx seq (if any) for SMR publication
            if (publication != null && publication.getRepGroup() == REPLICATION_GROUP.SMR &&
                publicationDBType != DATABASE_TYPE.SQLSERVER) {
                String txSequenceName = getPublicationTxSequence(pubDBConn, publication.getRepGroup(), pubId);
                //in case of sequence is not default then drop it.
                if (!txSequenceName.endsWith("rrep_tx_seq")) {
                    try {
                        if (publicationDBType == DATABASE_TYPE.ORACLE)
                            PublisherUtil.executeQuery("DROP SEQUENCE " + txSequenceName, pubDBConn, true);
                        else
                            PublisherUtil.executeQuery("DROP SEQUENCE IF EXISTS " + txSequenceName, pubDBConn, true);
                    } catch(SQLException sqle) {
                        logger.warning(sqle.getMessage());
                    }
                }
            }

            //delete publication information!
            if (isMgmtSvrPubControlSchemaExist) {
                logger.log(Level.CONFIG, "Running queries to remove meta data from different Publication control tables for pub id {0}...",
                                         pubId);
                query.setLength(0);
                query.append("DELETE FROM ").append(pubControlSchema).append("xdb_mmr_pub_group")
                                            .append(" WHERE pub_id=").append(pubId);
                stmtMgmt.executeUpdate(query.toString());

                //delete publication replication history
                deletePubRepHistory(pubId, mgmtSrvDBConn);

                // Filter data is only deleted from the control database for Oracle and SQL Server
                // publications.
                if (publicationDBType == DATABASE_TYPE.ORACLE || publicationDBType == DATABASE_TYPE.SQLSERVER)
                    deletePublicationFilterData(pubId, mgmtSrvDBConn);

                // The xdb_publications row is deleted after the rows in the other control tables
                // that refer to the same pub_id.
                query.setLength(0);
                query.append("DELETE FROM ").append(pubControlSchema).append("xdb_publications")
                                            .append(" WHERE pub_id=").append(pubId);
                stmtMgmt.executeUpdate(query.toString());
            }

            if (publication != null && publication.getRepGroup() == REPLICATION_GROUP.MMR)
                getScheduler().deleteJob(publication.getPubName());            

            // The control database is committed before the publication database; the two commits
            // are separate.
            mgmtSrvDBConn.commit();
            if (pubDBConn != null)
                pubDBConn.commit();

            // In-memory state is cleared only after both commits succeed, so a rolled-back removal
            // leaves the cached publication intact.
            if (publication != null) {
                //remove all TableList details!
                for (ITable table : publication.getTablesList()) {
                    DDLChangeDetector.removeTableWithModifiedDDL(table.getFullName());
                    ArrayList tableFilters = table.getTableFilters();
                    if(tableFilters != null)
                        tableFilters.clear();
                }

                //clear the publication details held in memory
                publication.clearAll();
            }
            publicationMap.remove(pubId);
            if (publicationMap.isEmpty()) {
                publicationMap.clear();
                publicationMap = null;
                publicationMap = new ConcurrentHashMap<Long, Publication>();
            }

            cacheMMRPubGroup.invalidate(pubId);

            logger.log(Level.INFO, "Publication with pub id {0} removed.", pubId);
            return true;
        } catch (SQLException sqle) {
            logger.log(Level.SEVERE, sqle.getMessage(), sqle);
            try {
                if (mgmtSrvDBConn != null)
                    mgmtSrvDBConn.rollback();
                if (pubDBConn != null)
                    pubDBConn.rollback();
            } catch (SQLException ex) {
                logger.warning(ex.getMessage());
            }
            throw new RepException("publisher.unpublish_error", new Object[]{pubName, sqle.getMessage()});
        } catch (RepException rex) {
            logger.warning(rex.getMessage());
            try {
                if (mgmtSrvDBConn != null)
                    mgmtSrvDBConn.rollback();
                if (pubDBConn != null)
                    pubDBConn.rollback();
            } catch (SQLException ex) {
                logger.warning(ex.getMessage());
            }
            throw rex;
        } finally {
            // Errors while restoring auto-commit are ignored so that the closes and the unlock
            // below still run.
            try {
                if (mgmtSrvDBConn != null)
                    mgmtSrvDBConn.setAutoCommit(mgmtConnOldAutoCommit);
                if (pubDBConn != null)
                    pubDBConn.setAutoCommit(pubConnOldAutoCommit);
            } catch (SQLException e) {
                /*ignore*/
            }

            RREPConnection.closeStatement(stmt);
            RREPConnection.closeStatement(stmtMgmt);
            RREPConnection.closeConnection(mgmtSrvDBConn);
            RREPConnection.closeConnection(pubDBConn);

            if (publication != null) {
                releasePubDBConnection(publication.getPubDBId(), false);
                publication.unlock("unpublish");
            }
        }
    }

    /**
     * Returns the cached publication when present; otherwise it is loaded by id from the database.
     */
    public static Publication getPublication(String pubName) throws RepException {
        long pubId = getPublicationId(pubName);
        if (publicationMap.containsKey(pubId))
            return publicationMap.get(pubId);
        else
            return loadPubInfoByPubId(pubId, null);
    }

    /**
     * With pubDbIdOrSubId == -1 no filter rules are read, and every filter is marked not applied.
     * Otherwise a filter is applied only if the rule list holds a TableFilterRule for its id and
     * this node. The flags are set on the publication's own TableFilter objects, so they stay on
     * those shared objects after the call. Tables without filters add nothing, so the result can
     * be an empty array.
     */
    @Override
    public TableFilter[] getAllTablesFilters(long pubID, long pubDbIdOrSubId) throws RepException {
        ArrayList<TableFilter> filterList = new ArrayList<TableFilter>();
        ArrayList<TableFilterRule> filterRuleList = null;
        try {
            Publication pub = getPublication(Long.valueOf(pubID));
            ArrayList<ITable> tableList = pub.getTablesList();
            if (pubDbIdOrSubId != -1)
                filterRuleList = pub.getFilterRuleList(pubDbIdOrSubId);
            for (ITable table : tableList) {
                if (table.getTableFilters() != null) {
                    if(filterRuleList != null) {
                        ArrayList<TableFilter> listTableFilter = table.getTableFilters();
                        for (TableFilter tFilter : listTableFilter) {
                            if (filterRuleList.contains(new TableFilterRule(tFilter.getFilterID(), pubDbIdOrSubId)))
                                tFilter.setApplied(true);
                            else
                                tFilter.setApplied(false);
                        }
                    } else {
                        ArrayList<TableFilter> listTableFilter = table.getTableFilters();
                        for (TableFilter tFilter : listTableFilter)
                            tFilter.setApplied(false);
                    }
                    filterList.addAll(table.getTableFilters());
                }
            }
        } catch(SQLException sqlex) {
            throw new RepException(sqlex.getMessage());
        }
        return filterList.toArray(new TableFilter[0]);
    }

    /**
     * The stored rules for dbID come first. Every other filter of the publication gets a new rule
     * marked not applied. Example: stored rules for filters 1 and 3, and filters 1, 2 and 3
     * defined, give [1, 3, 2(not applied)]. The contains check keeps one rule per filter.
     */
    @Override
    public TableFilterRule[] getAllTableFilterRules(long pubID, long dbID) throws RepException {
        try {
            ArrayList<TableFilterRule> allTableFilterRules = new ArrayList<TableFilterRule>();

            Publication pub = getPublication(Long.valueOf(pubID));
            TableFilter[] filterList = getAllTablesFilters(pubID, dbID);
            ArrayList<TableFilterRule> filterRuleList = pub.getFilterRuleList(dbID);

            allTableFilterRules.addAll(filterRuleList);

            for(TableFilter tFilter : filterList) {
                TableFilterRule filterRule = new TableFilterRule(tFilter.getFilterID(), dbID);
                if(!allTableFilterRules.contains(filterRule)) {
                    filterRule.setApplied(false);
                    allTableFilterRules.add(filterRule);
                }
            }
            return allTableFilterRules.toArray(new TableFilterRule[0]);
        } catch(SQLException ex) {
            throw new RepException(ex.getMessage());
        }
    }

	/**
	 * Returns the cached publication unless it is flagged for reload. A flagged publication keeps
	 * its object, but its table list, filters, conflict options and filter rules are read again.
	 * Throws RepException if the publication has no tables.
	 */
    @Override
	public synchronized Publication getPublication(Long pubId)
			throws RepException, SQLException {
		Publication publication = null;

		if (publicationMap.containsKey(pubId))
			publication = publicationMap.get(pubId);

		if (publication == null) {
			publication = loadPubInfoByPubId(pubId, null);
		} else {
			if (!publication.isReloadState())
				return publication;
		}

		// keep cached tables
		ArrayList<ITable> cachedTableList = publication.getTablesList();

		StringBuilder queryConflicts = new StringBuilder();
		StringBuilder queryTableFilters = new StringBuilder();
		StringBuilder queryTableFilterRules = new StringBuilder();

		boolean isMMR = publication.getRepGroup() == RepConstants.REPLICATION_GROUP.MMR;
		Connection conn = null;
		PreparedStatement conflictStmt = null;
		PreparedStatement tableFilerStmt = null;
		PreparedStatement tableFilerRulesStmt = null;

		ResultSet conflictRs = null;
		ResultSet tableFilterRs = null;
		ResultSet tableFilterRulesRs = null;

		String pubControlSchema = ConnectionManager.getInstance().getCtrlDBType()
				.getPubDBCtrlSchemaQualifier();

		String pubDBControlSchemaQualifier = publication.getDatabaseMode().getPubDBCtrlSchemaQualifier();
		String query = "SELECT a.schema_name, a.table_name, a.shadow_table_name, b.filter_clause, a.table_id FROM "
				+ pubDBControlSchemaQualifier
				+ "rrep_tables"
				+ " a, "
				+ pubDBControlSchemaQualifier
				+ "rrep_publication_tables"
				+ " b  WHERE b."
				+ "pub_id"
				+ " = ? AND a."
				+ "table_id"
				+ " = b."
				+ "table_id"
				+ " ORDER BY a.schema_name, a.table_name";

		if (isMMR) {
			queryConflicts
					.append("SELECT ").append("table_id").append(",")
					.append("resolution_strategy").append(",")
					.append("alert_type").append(",")
					.append("column_scope").append(",")
					.append("standby_resolution_strategy").append(",")
					.append("custom_handler_proc_name")
					.append(" FROM ").append(pubControlSchema).append("xdb_conflicts_options")
					.append(" WHERE ").append("table_id").append("=?");
		}

		queryTableFilters
				.append("SELECT ").append("filter_id").append(",")
				.append("filter_name").append(",")
				.append("filter_clause").append(",")
				.append("pub_id").append(",")
				.append("table_id").append(",")
				.append("pub_db_id")
				.append(" FROM ").append(pubControlSchema)
				.append(UpgradeController.convertXDBtoEREP("xdb_publication_filter"))
				.append(" WHERE ").append("table_id").append("=? AND ")
				.append("pub_id").append("=?");

		queryTableFilterRules.append("SELECT ").append("filter_id").append(",")
				.append("target_db_id").append(",")
				.append("skip_table")
				.append(" FROM ").append(pubControlSchema)
				.append(UpgradeController.convertXDBtoEREP("xdb_publication_filter_rule"))
				.append(" WHERE ").append("filter_id").append("=?");

		Connection pubDBConn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			try {
				pubDBConn = ConnectionManager.getInstance().getPublisherConnection(
						publication.getPubDBId()).getConnection();
			} catch (SQLException sqle) {
				// Only MMR publications fall back to another node when their own database cannot
				// be reached. Any other group fails with the original SQLException.
				if (publication.getRepGroup() != RepConstants.REPLICATION_GROUP.MMR) {
					throw sqle;
				} else {
					logger.warning(sqle.getMessage());
					// Null means every other MMR node also refused a connection.
					pubDBConn = getActiveNonMDNNodeConnection(publication.getPubDBId());
					if (pubDBConn == null)
						throw new RepException(Messages.getString("all_target_databases_down"));
				}
			}

			// Partition handling below applies only to PG-family publishers on server major
			// version 10 or later, with WAL changeset mode.
			boolean isPGEDB10 = publicationDBType.isPGFamily()
					&& (pubDBConn.getMetaData().getDatabaseMajorVersion() >= 10);

			IPublisher pubDBPublisher = null;
			/* Set the custom column details on the publisher that matches the publication database type. */
			if (publicationDBType != publication.getDatabaseMode()) {
				// Publisher and publication database have different type
				pubDBPublisher = RemotePublisherServerImpl.getPublisher(publication.getDatabaseMode().getInt());
				pubDBPublisher.setSubIdToCustomColumnDetails(pubDBConn, pubId);
				pubDBPublisher.setSubIdToImpicitCustomMap(getSubIdToImpicitCustomMap(pubId));
			} else {
				setSubIdToCustomColumnDetails(pubDBConn, pubId);
				setSubIdToImpicitCustomMap(getSubIdToImpicitCustomMap(pubId));
			}


			// Conflict options and filters live in the control database. The table list comes from
			// the publication database.
			conn = ConnectionManager.getInstance().getControlDBConnection().getConnection();

			if (isMMR)
				conflictStmt = conn.prepareStatement(queryConflicts.toString());

			tableFilerStmt = conn.prepareStatement(queryTableFilters.toString());
			tableFilerRulesStmt = conn.prepareStatement(queryTableFilterRules.toString());
			stmt = pubDBConn.prepareStatement(query);
			stmt.setLong(1, publication.getId());
			rs = stmt.executeQuery();

			// The first row is consumed here, so the loop below is a do-while to avoid skipping
			// it.
			if (!rs.next())
				throw new RepException("publisher.publication_not_found",
						new Object[]{String.valueOf(pubId)});

			boolean pubDBHasWALChangesetMode = (publication.getChangesetLogMode() == RepConstants.CHANGESET_LOG_MODE.WAL);
			boolean isTransReplication = publication.getPubRepType().equalsIgnoreCase("T");

			/* Mark whether the publication database is a BDR node. */
			publication.setParentBDRNode(checkBDRNode(pubDBConn));
			ArrayList<ITable> tableList = new ArrayList<ITable>();
			ITable table;

			do {
				String schemaName = rs.getString(1);
				String tableName = rs.getString(2);

				try {
					/*
					 * Table metadata is read from the publication database.
					 * */
					if (publicationDBType != publication.getDatabaseMode()) {
						// Publisher and publication database have different type
						table = pubDBPublisher.getTable(false, schemaName + "." + tableName,
								pubDBConn, publication.getChangesetLogMode());
					} else {
						table = getTable(false, schemaName + "." + tableName, pubDBConn,
								publication.getChangesetLogMode());
					}
				} catch (RepException re) {
					// A table with no attributes is treated as dropped: it is logged and left out,
					// and loading goes on. Any other RepException aborts the load.
					if (re.getErrorCode().equalsIgnoreCase("publisher.table_with_no_attributes"))
						table = null;
					else
						throw re;
				}

				if (table == null) {
					logger.severe(Messages.getMessage("err_tab_removed",
							new String[]{schemaName + "." + tableName}));
				} else if (isPGEDB10 && pubDBHasWALChangesetMode
						&& table.isChildPartitionTable()) {
					// ignore child partition table of a WAL sync mode table, it is
					//	added through its parent partition table
				} else {
					table.setShadowTableName(rs.getString(3));
					table.setFilterClause(rs.getString(4), true);
					table.setTableID(rs.getLong(5));
					table.setParentPublication(publication);

					// detect shadow table version if the sync mode is TRIGGER
					if (publication.getChangesetLogMode() == RepConstants.CHANGESET_LOG_MODE.TRIGGER)
						table.detectShadowTableVersion(pubDBConn);

					// Only the first conflict-options row for a table is used.
					if (isMMR) {
						conflictStmt.clearParameters();
						conflictStmt.setLong(1, rs.getLong(5));
						conflictRs = conflictStmt.executeQuery();

						if (conflictRs.next()) {
							ConflictOption conflictOption = new ConflictOption();
							conflictOption.setTable_id(conflictRs.getLong(1));
							conflictOption
									.setResolutionStrategy(Conflict.RESOLUTION_STRATEGY
											.getResolutionStrategyByCode(conflictRs
													.getString(2)));
							conflictOption.setAlertType(conflictRs.getString(3));
							conflictOption.setColumnScope(conflictRs.getString(4));
							conflictOption
									.setStandByResolutionStrategy(Conflict.RESOLUTION_STRATEGY
											.getResolutionStrategyByCode(conflictRs
													.getString(5)));
							conflictOption.setCustomHandlerProcName(conflictRs
									.getString("custom_handler_proc_name"));

							table.setConflictOption(conflictOption);
						}

						// Closed on each pass so that one result set per table does not stay open.
						// The finally block closes the last one again if an exception cuts the
						// loop short.
						RREPConnection.closeResultSet(conflictRs);
					}

					tableFilerStmt.clearParameters();
					tableFilerStmt.setLong(1, table.getTableID());
					tableFilerStmt.setLong(2, pubId);
					tableFilterRs = tableFilerStmt.executeQuery();

					// Stays null when the table has no filters, so setTableFilters receives null
					// rather than an empty list.
					ArrayList<TableFilter> tableFilterList = null;
					while (tableFilterRs.next()) {
						if (tableFilterList == null) {
							tableFilterList = new ArrayList<TableFilter>();
						}

						TableFilter tableFilter = new TableFilter(table
								.getFullName(), tableFilterRs.getString(2),
								tableFilterRs.getString(3));
						tableFilter.setTableID(table.getTableID());
						tableFilter.setFilterID(tableFilterRs.getLong(1));
						tableFilterList.add(tableFilter);

						tableFilerRulesStmt.clearParameters();
						tableFilerRulesStmt.setLong(1, tableFilter.getFilterID());
						tableFilterRulesRs = tableFilerRulesStmt.executeQuery();

						while (tableFilterRulesRs.next()) {
							// Rules are registered on the publication keyed by target database id,
							// not on the table.
							publication.addFilterRule(tableFilterRulesRs.getLong(2),
									new TableFilterRule(tableFilter.getFilterID(),
											tableFilterRulesRs.getLong(2)));
						}
						RREPConnection.closeResultSet(tableFilterRulesRs);
					}
					RREPConnection.closeResultSet(tableFilterRs);

					table.setTableFilters(tableFilterList);

					// Copies the exported snapshot XID from the matching cached table so a reload
					// does not lose it. Matching relies on ITable equality.
					if (publicationDBType.isPGFamily() && cachedTableList != null && !cachedTableList.isEmpty()) {
						int idxOfMatchedTable = cachedTableList.indexOf(table);
						// a table not in the cache has no exported snapshot to keep
						if (idxOfMatchedTable >= 0)
							table.setExportedSnapshotXID(cachedTableList.get(idxOfMatchedTable).
									getExportedSnapshotXID());
					}

					// Child partitions are appended right after their parent, so each parent
					// precedes its children in the list.
					tableList.add(table);
					/**
					 * Add the child partition tables of a partitioned table.
					 * */
					if (isPGEDB10 && pubDBHasWALChangesetMode
							&& table.isPartitionTable()) {
						List<ITable> childPartitionTableList = getChildPartitionTableList(
								isTransReplication, pubDBConn, table,
								RepConstants.CHANGESET_LOG_MODE.WAL, publication.getRepGroup());
						if (!childPartitionTableList.isEmpty()) {
							if (publicationDBType.isPGFamily() && cachedTableList != null && !cachedTableList.isEmpty()) {
								for (ITable childPartitionTable : childPartitionTableList) {
									int indexOfMatchedTable = cachedTableList.indexOf(childPartitionTable);
									if (indexOfMatchedTable >= 0)
										childPartitionTable.setExportedSnapshotXID(cachedTableList.get(indexOfMatchedTable).
												getExportedSnapshotXID());
								}
							}
							tableList.addAll(childPartitionTableList);
						}
					}
				}
			} while (rs.next());

			publication.setTablesList(tableList);

			// While upgrading 5 to 6, a freshly loaded publication is not cached and replication
			// history is not loaded. Later calls then load it again.
			if (!UpgradeController.upgrading5to6) {
				if (!RepStatMonitor.getInstance()
						.hasPubRepStat(publication.getId()))
					loadPubRepHistory(publication);

				publicationMap.put(pubId, publication);
			}

			// Cleared even when the publication was not cached, so a cached object counts as
			// current until it is flagged again.
			publication.setReloadState(false);

			return publication;
		} finally {
			RREPConnection.closeResultSet(rs);
			RREPConnection.closeStatement(stmt);
			RREPConnection.closeResultSet(conflictRs);
			RREPConnection.closeStatement(conflictStmt);
			RREPConnection.closeResultSet(tableFilterRs);
			RREPConnection.closeResultSet(tableFilterRulesRs);
			RREPConnection.closeStatement(tableFilerStmt);
			RREPConnection.closeStatement(tableFilerRulesStmt);
			RREPConnection.closeConnection(conn);
			RREPConnection.closeConnection(pubDBConn);
		}
	}

	/**
	 * Returns a connection to the first MMR publication database, other than the given id, that
	 * accepts one. Returns null if none does. Connection failures are logged and skipped.
	 */
    private Connection getActiveNonMDNNodeConnection(long mdnPubDBId) throws RepException {
		Connection nonMDNNodeConn = null;

		List listDBConnInfo = PublisherDAO.getPubDBConnInfo(RepConstants.REPLICATION_GROUP.MMR);
		for (Iterator iter = listDBConnInfo.iterator(); iter.hasNext(); ) {
			DBConnInfo pubDBConnInfo = ((DBConnInfo) iter.next());

			if (pubDBConnInfo.getDBId() == mdnPubDBId)
				continue;

			try {
				nonMDNNodeConn = ConnectionManager.getInstance().
						getPublisherConnection(Long.valueOf(pubDBConnInfo.getDBId())).
						getConnection();
			} catch (SQLException sqle) {
				logger.warning(sqle.getMessage());
				continue;
			}
			// Stop at the first successful connection. Later nodes are not tried.
			break;
		}

		return nonMDNNodeConn;
	}

    /**
     * Adds the given tables, where column 0 is the table name and column 1 its type, to an
     * existing publication. It validates, creates shadow tables and triggers, saves metadata, then
     * commits the control database before the publication database.
     */
    @Override
    public PublicationNode addTablesToPublication(Long pubId, Long pubDBId, String[][] tables,
                                                  ConflictOption[] tableConflictOptions, TableFilter[] tableFilters,
                                                  RepConstants.REPLICATION_GROUP repGroup, Boolean allTables) throws RepException {
        boolean isMMR = repGroup == RepConstants.REPLICATION_GROUP.MMR;

        // Invalidating the pubNode cache before updating properties of the publication.
        invalidatePubNodeCache(pubId, null, false);
        Connection pubDBConn = null;
        ArrayList<ITable> tableList = null;
        Connection mgmtDBConn = null;
        boolean oldAutoCommit = false;

        try {
            // The cluster check runs before any connection is opened, so a dead node stops the
            // call with nothing changed.
            performClusterNodesAliveCheck(getPubDBConnInfo(repGroup), repGroup);
            Publication pub = getPublication(pubId);
            boolean hasWALMode = pub.getChangesetLogMode() == RepConstants.CHANGESET_LOG_MODE.WAL;

            if (tables == null || tables.length == 0)
                throw new RepException("publisher.no_tables_error", new Object[]{pub.getPubName()});

            for (String[] table : tables)
                if (table[0] == null)
                    throw new RepException("publisher.invalid_table_error", null);

            mgmtDBConn = ConnectionManager.getInstance().getControlDBConnection().getConnection();
            oldAutoCommit = mgmtDBConn.getAutoCommit();
            // Auto-commit is off on both connections so the control-schema rows and publication
            // database objects commit together at the end, and the catch blocks can undo them.
            mgmtDBConn.setAutoCommit(false);

            pubDBConn = ConnectionManager.getInstance().getPublisherConnection(pubDBId).getConnection();
            pubDBConn.setAutoCommit(false);

            String replicationType = pub.getPubRepType();
            // For transactional publications the selection may be replaced by the array this call
            // returns, and every later step, including the index i used below, works on that
            // array.
            if ("t".equalsIgnoreCase(replicationType))
                tables = validateOrFilterLobPkFromSelectedTable(tables, pubDBConn, allTables);

            ArrayList<String> selectedTableNames = new ArrayList<String>();
            for (int i = 0; i < tables.length; i++) {
                selectedTableNames.add(tables[i][0]);
            }
            tableList = pub.getTablesList();

            ArrayList<String> publishedTables = new ArrayList<String>();
            for (ITable table : tableList) {
                // Callers must name tables in the getFullName(false, true) form, since that is
                // what the duplicate check compares against. The error reports the default full
                // name.
                if (selectedTableNames.contains(table.getFullName(false, true))) {
                    throw new RepException("publisher.already_published_table_error",
                            new Object[]{table.getFullName()});
                }
                publishedTables.add(table
                        .getFullName());
            }

            // Load the parent-child partition mapping of the selected tables
            Map<String, String> partitionTableMap = null;
            if (publicationDBType == RepConstants.DATABASE_TYPE.ENTERPRISEDB)
                partitionTableMap = loadParentChildPartitionMapping(tables, pubDBConn);

            boolean isPGEDB10 = publicationDBType.isPGFamily() && pubDBConn.getMetaData()
                    .getDatabaseMajorVersion() >= 10;

            ArrayList<ITable> newTableList = new ArrayList<>();
            boolean isTransReplication = replicationType.equalsIgnoreCase("T");

            for (int i = 0; i < tables.length; i++) {
                ITable table = getTable(isTransReplication, tables[i][0], pubDBConn, pub.getChangesetLogMode());
                if (table == null)
                    throw new RepException("publisher.no_table_database_error", new Object[]{tables[i][0]});

                if (isMMR && tableConflictOptions != null)
                    table.setConflictOption(tableConflictOptions[i]);

                // On PostgreSQL-family databases of major version 10 or later in WAL mode, a
                // partitioned parent brings its child partitions along. They enter newTableList
                // before the parent, which is added later in this loop.
                if (isPGEDB10 && hasWALMode && table.isPartitionTable()) {
                    List<ITable> childPartitionTableList = getChildPartitionTableList(isTransReplication, pubDBConn, table, RepConstants.CHANGESET_LOG_MODE.WAL, repGroup);
                    if (!childPartitionTableList.isEmpty())
                        newTableList.addAll(childPartitionTableList);
                    // For transactional replication, ordinary child partitions must have a primary key.
                    if (isTransReplication) {
                        for (ITable childPartitionTable : childPartitionTableList) {
                            if (isOrdinaryChildPartitionedTable(pubDBConn, childPartitionTable.getSchemaName(), childPartitionTable.getName(true))) {
                                try (ResultSet rsPrimaryKeys = pubDBConn.getMetaData().getPrimaryKeys(
                                        null, childPartitionTable.getSchemaName(), childPartitionTable.getName(true))) {
                                    // An empty primary-key result means the child partition has no
                                    // primary key.
                                    if (!rsPrimaryKeys.next()) {
                                        throw new RepException("publisher.ordinary_child_partition_no_primary_key_error",
                                                new Object[]{childPartitionTable.getFullName(), table.getFullName()});
                                    }
                                }
                            }
                        }
                    }
                }

                if (isTransReplication)
                    validateTableIdentityKey(table, hasWALMode);

                // The second column holds the object type and must be non-null. "VIEW" in any case
                // marks the entry as a view.
                if (tables[i][1].equalsIgnoreCase("VIEW"))
                    table.setTableType(Table.TABLE_TYPE.VIEW);

                // Setting Table Filter array attributes to the table
                if (tableFilters != null && tableFilters.length > 0) {
                    ArrayList<TableFilter> tableFilterList = new ArrayList<TableFilter>();

                    for (TableFilter tableFilter : tableFilters) {
                        // Filters are matched to tables by case-insensitive full name, and a
                        // filter naming no selected table is ignored. Each match is validated
                        // against the publication database and gets the table ID so it can be
                        // saved with the table.
                        if (tableFilter.getTableName().equalsIgnoreCase(table.getFullName())) {
                            PublisherUtil.verifyFilterClause(table, tableFilter.getFilterClause(),
                                    pubDBConn, getPubDBConnInfo(pubDBId).hasWALChangesetMode());
                            tableFilter.setTableID(table.getTableID());
                            tableFilterList.add(tableFilter);
                        }
                    }

                    // In WAL mode a filtered table requires FULL replica identity
                    if (tableFilterList.size() > 0) {
                        if (hasWALMode) {
                            if (table.getReplicaIdentity() != Table.TABLE_REPLICA_IDENTITY.FULL) {
                                throw new RepException("publisher.table_repl_identity_not_full_error", new Object[]{tables[i][0], table.getReplicaIdentity().toString()});
                            }
                        }
                        table.setTableFilters(tableFilterList);
                    }
                }

                // Without caller-supplied options, MMR tables default to earliest-timestamp
                // resolution with manual resolution as the fallback.
                if (isMMR) {
                    if (tableConflictOptions != null)
                        table.setConflictOption(tableConflictOptions[i]);
                    else
                        table.setConflictOption(new ConflictOption(table.getTableID(),
                                Conflict.RESOLUTION_STRATEGY.EARLIEST_TIMSTAMP, null, null,
                                Conflict.RESOLUTION_STRATEGY.MANUAL, null));
                }

                // The EDB parent-child mapping check applies only when native partition handling
                // in WAL mode is not in use. partitionTableMap stays null on other database types.
                if ((!isPGEDB10 || !hasWALMode) &&
                        partitionTableMap != null && partitionTableMap.size() > 0)
                    checkParentChildPartitionMapping(partitionTableMap, table, tableList, pubDBConn, pub.getChangesetLogMode());

                newTableList.add(table);
            }

            // Track the created shadow tables so they can be removed again
            // if the addition fails later on.
            List<String> listCreatedShadowTables = new ArrayList<String>();
            // Track the tables for which the triggers were created, so they can be removed again
            // later on.
            List<ITable> listTablesWithCreatedTriggers = new ArrayList<ITable>();

            // One sequence name is looked up up front and shared by every shadow table and trigger
            // created below.
            String txSequenceName = getPublicationTxSequence(pubDBConn, repGroup, pubId);

            // Triggers are switched on right away only when changes have somewhere to go: an SMR
            // publication with at least one subscription, or an MMR group with more than one
            // database. Otherwise they are created but left as they are.
            boolean enableTriggers = (!isMMR && getPubSubCount(pubId) > 0) ||
                    (isMMR && getMMRDBCount(pubDBId) > 1);

            // create shadow tables
            try {
                // Created shadow tables and trigger-bearing tables are tracked so a RepException
                // can drop them explicitly. DDL does not take part in the transaction on every
                // supported database, so a rollback alone would leave them in place.
                for (ITable table : newTableList) {
                    if (isTransReplication) {
                        table.setParentPublication(pub);
                        if (!hasWALMode) {
                            createShadowTable(pubDBCtrlSchemaQualifier, table, pubDBConn, repGroup,
                                    txSequenceName, listCreatedShadowTables);
                            createShadowTableTriggers(table, pubDBConn, repGroup, true, txSequenceName);

                            table.detectShadowTableVersion(pubDBConn);
                            listTablesWithCreatedTriggers.add(table);

                            if (enableTriggers)
                                enableTableTriggers(
                                        Utility.removeEnclosingQuotes(table.getSchemaName()),
                                        table.getName(true),
                                        table.isSchemaNameCaseSensitive(),
                                        table.isCaseSensitive(), pubDBConn, true, repGroup,
                                        table.getParentPublication().isParentBDRNode());
                        } else if (!table.isChildPartitionTable()) {
                            // In WAL mode only the table truncate event trigger is created, and the table is
                            // tracked so the trigger can be dropped again on failure.
                            createTableTruncateEventTrigger(pubDBConn, table, repGroup, true);
                            listTablesWithCreatedTriggers.add(table);
                        }
                    }

                    if (isMMR) {
                        if (tableConflictOptions == null) {
                            table.setConflictOption(new ConflictOption(table.getTableID(),
                                    Conflict.RESOLUTION_STRATEGY.EARLIEST_TIMSTAMP, null, null,
                                    Conflict.RESOLUTION_STRATEGY.MANUAL, null));
                        }
                        // ENABLE ALWAYS makes the partition triggers fire even in sessions running
                        // in replica mode.
                        if (!hasWALMode && table.isPartitionTable())
                            changePartitionTriggersMode(pubDBConn, table, "ENABLE ALWAYS");
                    }

                    table.setExportedSnapshotXID(Long.MAX_VALUE);

                    tableList.add(table);
                    pub.addTableToHashMap(table);
                }
            } catch (RepException repex) {
                logger.severe(Messages.getMessage("general.error", new Object[]{repex.getMessage()}));
                // An error occurred, try to clean up changes so far...

                // Let's rollback the publication database connection (i.e. undo changes from
                // "createShadowTable") and the management database connection.
                try {
                    pubDBConn.rollback();
                } catch (SQLException e) {
                }
                try {
                    mgmtDBConn.rollback();
                } catch (SQLException e) {
                    // We don't care about a failed rollback, as an exception will
                    // be thrown to the caller anyway.
                }

                if (listCreatedShadowTables.size() > 0) {
                    // Drop the shadow tables created so far.
                    PublisherUtil.dropSchemaObjects(pubDBConn,
                            listCreatedShadowTables /* Object Names */,
                            RepConstants.SCHEMA_OBJECT_TYPE.TABLE,
                            pubDBCtrlSchemaQualifier,
                            publicationDBType);
                }

                // Remove created triggers again
                if (listTablesWithCreatedTriggers.size() > 0) {
                    PublisherUtil.dropTableTriggers(pubDBConn, listTablesWithCreatedTriggers, !hasWALMode, hasWALMode, publicationDBType);
                }

                // Let's remove the broken table entries in our publication object.
                for (ITable table : listTablesWithCreatedTriggers) {
                    tableList.remove(table);
                    pub.removeTableFromHashMap(table.getFullName(false, true));
                }

                throw repex;
            }

            // A failure to save conflict options is only logged and does not abort the addition.
            if (repGroup == RepConstants.REPLICATION_GROUP.MMR) {
                boolean flagPersistConflictResolution = saveMMRResolutionOptions(mgmtDBConn, pubId, newTableList);
                if (!flagPersistConflictResolution)
                    logger.log(Level.SEVERE, "The conflict options could not be saved for " +
                            "publication ''{0}''", pub.getPubName());
            }

            // Saving the table filters if there are any
            if (tableFilters != null && tableFilters.length > 0)
                saveTableFilters(mgmtDBConn, pubId, pubDBId, newTableList);

            // Commit all Publication information
            mgmtDBConn.commit();
            getScheduler().fireMgmtSyncEventsTrigger();

            // The control database was committed just above. If updatePublicationData or this
            // commit fails, the outer catch can roll back only the publication database
            // connection.
            updatePublicationData(false, pub.getId(), pubDBId, pub.getPubName(), replicationType,
                    newTableList, pubDBConn, repGroup);
            pubDBConn.commit();

            pub.setReloadState(true);

            return getPublicationNode(pubId);

        } catch (SQLException | RepException ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);

            try {
                if (pubDBConn != null)
                    pubDBConn.rollback();
            } catch (SQLException e1) {
            }

            try {
                if (mgmtDBConn != null)
                    mgmtDBConn.rollback();
            } catch (SQLException e1) {
            }

            // SQL and replication errors alike reach the caller as publish_error carrying the
            // original message.
            throw new RepException("publisher.publish_error", new Object[]{ex.getMessage()});
        } finally {
            try {
                if (pubDBConn != null)
                    pubDBConn.setAutoCommit(oldAutoCommit);
            } catch (SQLException sqle) { /* we don't care */ }
            try {
                if (mgmtDBConn != null)
                    mgmtDBConn.setAutoCommit(oldAutoCommit);
            } catch (SQLException sqle) { /* we don't care */ }
            RREPConnection.closeConnection(pubDBConn);
            RREPConnection.closeConnection(mgmtDBConn);
        }
    }

    /**
     * Returns the transaction sequence name used by the shadow tables and triggers of this
     * publication.
     */
    private String getPublicationTxSequence(Connection dbConn, RepConstants.REPLICATION_GROUP repGroup, long pubId) throws SQLException {
        // SMR publications on databases other than SQL Server use a dedicated sequence when it exists in the
        // publication database; otherwise the default rrep_tx_seq sequence in the control schema is used.
        String txSequenceName;
        if (repGroup == RepConstants.REPLICATION_GROUP.SMR && publicationDBType != RepConstants.DATABASE_TYPE.SQLSERVER) {
            txSequenceName = Utility.getTxSequenceName(
                    repGroup, publicationDBType,
                    pubDBCtrlSchemaQualifier, pubId);
            boolean pubHasDedicatedSeq;
            String[] arraySequenceName = txSequenceName.split("\\.");
            // A qualified "schema.name" is looked up by its bare name. Any other number of
            // dot-separated parts keeps the whole string.
            String tempSequenceName = arraySequenceName.length == 2 ? arraySequenceName[1] : txSequenceName;
            // Oracle is searched with the upper-cased name, as unquoted Oracle identifiers are
            // stored in upper case.
            if (publicationDBType == RepConstants.DATABASE_TYPE.ORACLE)
                pubHasDedicatedSeq = checkObjectInPubDB(dbConn, "SEQUENCE",
                        tempSequenceName.toUpperCase());
            else if (publicationDBType == RepConstants.DATABASE_TYPE.SQLSERVER)
                pubHasDedicatedSeq = checkObjectInPubDB(dbConn, "U", tempSequenceName);
            else
                pubHasDedicatedSeq = checkObjectInPubDB(dbConn, "S", tempSequenceName);
            // Without a dedicated sequence in the publication database, the shared control-schema
            // sequence is used. The qualifier is concatenated directly, so it must already end
            // with its separator.
            if (!pubHasDedicatedSeq)
                txSequenceName = pubDBCtrlSchemaQualifier + "rrep_tx_seq";
        } else {
            txSequenceName = pubDBCtrlSchemaQualifier + "rrep_tx_seq";
        }
        return txSequenceName;
    }

    /**
     * Method to drop tables from a publication
     */
    @Override
    public PublicationNode dropTablesFromPublication(Long pubId, Long pubDBId, String[] tables, boolean firstAttempt,
                                                     RepConstants.REPLICATION_GROUP repGroup, boolean reloadPublication) throws RepException {
        boolean isMMR = repGroup == RepConstants.REPLICATION_GROUP.MMR;

        // Invalidating the pubNode cache before updating properties of the publication.
        invalidatePubNodeCache(pubId, null, false);
        Connection con = null;
        Connection controlDBConn = null;
        Statement stt = null;
        Statement stmt = null;

        boolean oldAutoCommit = true;
        boolean oldControlAutoCommit = true;
        StringBuilder query = new StringBuilder();
        Publication pub = null;

        try {
            pub = getPublication(pubId);
            //get individual lock on publication
            pub.lock("dropTablesFromPublication");
            boolean walModeReplication = pub.getChangesetLogMode() == RepConstants.CHANGESET_LOG_MODE.WAL;
            if (tables == null || tables.length == 0)
                throw new RepException("publisher.no_tables_error", new Object[]{pub.getPubName()});

            for (String t : tables)
                if (t == null)
                    throw new RepException("publisher.invalid_table_error", null);

            con = ConnectionManager.getInstance().getPublisherConnection(pubDBId, publicationDBType).getConnection();
            DBConnInfo pubDBConnInfo = getPubDBConnInfo(pubDBId);
            // For MMR nodes other than the MDN, don't validate whether the provided table names are part of the publication.
            boolean validateTableExistenceInPublication = !isMMR || pubDBConnInfo.isMDN();

            boolean isPGEDB10 = publicationDBType.isPGFamily() && con.getMetaData().getDatabaseMajorVersion() >= 10;
            String replicationType = pub.getPubRepType();
            ArrayList<ITable> publishedTables = pub.getTablesList();
            ArrayList<String> _pubTablesList = new ArrayList<String>();
            // The list is matched by exact, case-sensitive string comparison against
            // getFullName(false, true).
            List<String> tablesList = Arrays.asList(tables);
            // If the partition table is dropped, then all the child partitions needs to be dropped too.
            ArrayList<ITable> dropTables = new ArrayList<>();
            // Collect the published table names and the published tables selected for dropping
            for (ITable publishedTable : publishedTables) {
                _pubTablesList.add(publishedTable.getFullName(false, true));
                if (tablesList.contains(publishedTable.getFullName(false, true))) {
                    // Dropping a partitioned parent on PostgreSQL-family version 10 or later also
                    // drops its children, which are queued ahead of the parent.
                    if (isPGEDB10 && isParentPartitionTable(con, publishedTable.getSchemaName(), publishedTable.getName()))
                        dropTables.addAll(getChildPartitionTableList(false, con, publishedTable, RepConstants.CHANGESET_LOG_MODE.WAL, repGroup));
                    dropTables.add(publishedTable);
                }
            }

            for (String tableToDrop : tablesList) {
                if (!_pubTablesList.contains(tableToDrop) && validateTableExistenceInPublication)
                    throw new RepException("publication.no_table_in_publication_error", new Object[]{tableToDrop, pub.getPubName()});
            }
            // A publication must keep at least one table, and the condition groups as A || (B &&
            // C). With 3 published tables, dropping 3 is refused and dropping 2 is allowed. When
            // existence validation is off (an MMR node that is not the MDN), only the size check
            // of one or fewer applies.
            if ((_pubTablesList.size() <= 1)
                    || (tablesList.size() >= publishedTables.size()) && validateTableExistenceInPublication) {
                throw new RepException("publisher.all_tables_drop_error", new Object[]{pub.getPubName()});
            }

            //Checking parent-child dependency, If all are deleted or not
            String selectedParentTableName = null;
            // A non-null result names the table whose parent-child dependency blocks the drop.
            // Nothing has been dropped yet at this point.
            if ((selectedParentTableName = dropTimeParentChildDependencyCheck(_pubTablesList, tablesList, con)) != null) {
                throw new RepException("publisher.parent_child_dependency_drop_error", new Object[]{selectedParentTableName});
            }

            // Make sure the cluster nodes of the replication group are alive before dropping anything.
            performClusterNodesAliveCheck(getPubDBConnInfo(repGroup), repGroup);

            //Drop the shadow tables and triggers of the tables
            for (ITable table : dropTables) {
                if (replicationType.equals("T")) {
                    try {
                        if (walModeReplication)
                            PublisherUtil.dropTableTrigger(con, publicationDBType, table.getFullName(), table.getTruncateTriggerName());
                        else
                            PublisherUtil.dropTriggersAndShadowTable(table.getShadowTableName(), con,
                                    pubDBCtrlSchemaQualifier, pub.getDatabaseMode(), table.getName(),
                                    table.getSchemaName(), repGroup);
                    } catch (SQLException ex) {
                        // Only the first attempt fails on a trigger or shadow-table drop error. A
                        // repeated call ignores it so the metadata removal below can still finish.
                        if (firstAttempt) {
                            throw ex;
                        }
                    }
                }
            }
            // Auto-commit is turned off only after the trigger and shadow-table drops above, so
            // those drops are not part of the rolled-back work.
            oldAutoCommit = con.getAutoCommit();
            con.setAutoCommit(false);
            stt = con.createStatement();

            // get control schema database connection
            controlDBConn = ConnectionManager.getInstance().getControlDBConnection().getConnection();
            oldControlAutoCommit = controlDBConn.getAutoCommit();
            controlDBConn.setAutoCommit(false);

            if (isMMR) {
                stmt = controlDBConn.createStatement();
            }

            for (ITable t : dropTables) {
                // Escape single quotes in names used as SQL literals
                String escapedTableName = t.getName().replace("'", "''");
                String escapedSchemaName = t.getSchemaName().replace("'", "''");
                query.setLength(0);
                // Table and schema names are inlined as SQL literals using the quote-doubled
                // values above. Table and publication IDs are numeric.
                query.append(" DELETE FROM  ").append(pubDBCtrlSchemaQualifier).append("rrep_publication_tables")
                        .append(" WHERE table_id IN (SELECT table_id FROM ").append(pubDBCtrlSchemaQualifier).append("rrep_tables")
                        .append(" WHERE table_name = '")
                        .append(escapedTableName).append("' AND schema_name = '" + escapedSchemaName + "')");
                stt.executeUpdate(query.toString());
                query.setLength(0);
                query.append(" DELETE FROM  ").append(pubDBCtrlSchemaQualifier).append("rrep_tables")
                        .append(" WHERE table_name = '").append(escapedTableName).append("' AND schema_name = '" + escapedSchemaName + "'");
                stt.executeUpdate(query.toString());

                //Delete table info from rrep_pub_rep_tables_history
                deletePubRepTableHistoryByTable(t.getTableID());
                // The publication database is committed once per table. If a later table fails,
                // the earlier ones stay fully dropped.
                con.commit();

                //Delete the table from subscriptions
                SubscriberDAO.removeTableFromSubscription(controlDBConn, pub.getId(), t.getSchemaName(), t.getName());
                if (isMMR) {
                    query.setLength(0);
                    query.append("DELETE from ").append(pubDBCtrlSchemaQualifier).append("xdb_conflicts_options").append(" WHERE ")
                            .append("table_id").append("=").append(t.getTableID())
                            .append(" AND ").append("pub_id").append("=")
                            .append(pub.getId());
                    stmt.executeUpdate(query.toString());
                    controlDBConn.commit();
                    getScheduler().fireMgmtSyncEventsTrigger();
                } else {
                    controlDBConn.commit();
                }

                // Remove the table object from the in memory publication object
                if (!isMMR) {
                    publishedTables.remove(t);
                    pub.removeTableFromHashMap(t.getFullName(false, true));
                }

                // Remove the table from the items on which we want to detect
                // changes in DDL.
                DDLChangeDetector.removeTableWithModifiedDDL(t.getFullName());
            }
            if (!isMMR || reloadPublication)
                pub.setReloadState(true);

            return getPublicationNode(pubId);
        } catch (SQLException ex) {
            try {
                // On a first attempt both connections are rolled back and the error is reported as
                // an invalid control schema. A later attempt, or a failing rollback, yields
                // publish_error instead.
                if (firstAttempt) {
                    if (con != null) {
                        con.rollback();
                    }
                    if (controlDBConn != null) {
                        controlDBConn.rollback();
                    }
                    throw new RepException("publisher.ctrl_schema_invalid", new Object[]{ex.getMessage()});
                }
            } catch (SQLException e) {
            }
            throw new RepException("publisher.publish_error", new Object[]{ex.getMessage()});
        } finally {
            try {
                if (con != null)
                    con.setAutoCommit(oldAutoCommit);
                if (controlDBConn != null)
                    controlDBConn.setAutoCommit(oldControlAutoCommit);
            } catch (SQLException sqle) {
                logger.log(Level.WARNING, "Failed to reset auto-commit! Reason: {0}", new Object[]{sqle.getMessage()});
            }
            RREPConnection.closeStatement(stt);
            RREPConnection.closeConnection(con);
            if (isMMR) {
                RREPConnection.closeStatement(stmt);
            }
            RREPConnection.closeConnection(controlDBConn);

            if (pub != null) {
                // The publication database connection is released before the publication lock is
                // given up.
                releasePubDBConnection(pub.getPubDBId(), false);
                //unlock the lock obtained
                pub.unlock("dropTablesFromPublication");
            }
        }
    }

    /**
     * Method to get the replication type for a publication
     */
    @Override
    public String getReplicationTypeFor(Long pubId)
            throws RepException {
        Publication pub = null;
        try {
            pub = getPublication(pubId);
        } catch (SQLException ex) {
            throw new RepException("publisher.failure_determining_rep_type", null);
        }

        String replicationType = pub.getPubRepType();
        // Only "T" and "S" are accepted, compared case-sensitively.
        if (!replicationType.equals("T")
                && !replicationType.equals("S"))
            throw new RepException("publisher.invalid_replication_type", null);

        return replicationType;
    }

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

    /*
     * Takes a Snapshot of the publication tables into the target database by running the Migration Toolkit
     * as a child process.
     */
    @Override
    public void takeSnapshot(Long subServerId, String subName, Long subId, String subDBURL, String subDBUser, String subDBPassword, SnapshotCallback rs, Long pubId, 
    		RepConstants.DATABASE_TYPE targetDBType, boolean oraServiceNameFlag, String[] arrMgmtSrvrConnInfo, String[] mtkOpt, RepConstants.REPLICATION_GROUP repGroup, String[] tables,
                    boolean addTableToPublicationContext) throws RepException {

    	RepConstants.DATABASE_TYPE logicalTargetDBType = null;
        boolean isMMR = false;
        isMMR = (repGroup == RepConstants.REPLICATION_GROUP.MMR);

    	ReplicationHandler targetClusterReplicationHandler = null;
    	if (isMMR)
        	targetClusterReplicationHandler = mmrReplicationHandler;
        else 
        	targetClusterReplicationHandler = replicationHandler;
    	
    	// ENTERPRISEDB_PGMODE maps to ENTERPRISEDB. Any other type is rejected before a
    	// connection, lock or run record is created.
    	if (targetDBType == RepConstants.DATABASE_TYPE.ORACLE)
    		logicalTargetDBType = RepConstants.DATABASE_TYPE.ORACLE;
    	else if (targetDBType == RepConstants.DATABASE_TYPE.ENTERPRISEDB || 
    			targetDBType == RepConstants.DATABASE_TYPE.ENTERPRISEDB_PGMODE)
    		logicalTargetDBType = RepConstants.DATABASE_TYPE.ENTERPRISEDB;
    	else if (targetDBType == RepConstants.DATABASE_TYPE.POSTGRESQL)
    		logicalTargetDBType = RepConstants.DATABASE_TYPE.POSTGRESQL;
        else if (targetDBType == RepConstants.DATABASE_TYPE.SQLSERVER)
            logicalTargetDBType = RepConstants.DATABASE_TYPE.SQLSERVER;
        else {
    	    throw new RepException("subscriber.unsupportedDbMode", null);
	    }

        RepStatMonitor rm = RepStatMonitor.getInstance();
        PubRepRun pubRepRun = new PubRepRun("Snapshot", subServerId, subId, null);
        pubRepRun.setStartTime(new Date());

        PubRepStat pubRepStat = null;
        Connection pubDbConn = null;
        Publication publication = null;
        IRREPConnection pubIRREPConn = null;

        // The file is named per publication and subscription, so pubId 3 and subId 7 give
        // snapshot_stats_3_7.properties. MTK writes it and processSnapshotStatsPropFile reads it
        // back after the run.
        String mtkStatsFileName = SNAPSHOT_STATS_PROP_FILE_PREFIX + pubId + "_" + subId + ".properties";
        String propFilePath = null, propColFilterFilePath = null, mtkPropertiesFilePath = null;
        List<String> tablesToBeReplicated = null;
        boolean isCustom = false;
        boolean txSetCreationLockAcquired = false;
        WALDataController srcDBWALDataController = null;
        String customColumnMapping = null;

        String exportedSnapshotSlotName = null;
        
        try {
            publication = getPublication(pubId);
        	boolean isWALReplication = getPubDBConnInfo(publication.getPubDBId()).getChangesetLogMode().
                     equalsIgnoreCase(RepConstants.CHANGESET_LOG_MODE.WAL.getChar());

            pubIRREPConn = ConnectionManager.getInstance().getPublisherConnection(publication.getPubDBId());

            boolean srcDBEDBRedwoodMode = pubIRREPConn instanceof EDBConnection ? ((EDBConnection) pubIRREPConn).isRedwoodMode() : false;

            // Taking Snapshot lock
            publication.lockSnapshot("takeSnapshot");

            pubDbConn = pubIRREPConn.getConnection();

            if (!isMMR)
                customColumnMapping = getCustomColMapExpressionFromSubId(pubDbConn, pubId, subId, publication.getDatabaseMode());

            // The snapshot steps need auto-commit. If switching fails, the open transaction is
            // rolled back and the switch is tried once more.
            if (!pubDbConn.getAutoCommit()) {
    			logger.log(Level.WARNING, "Pubication database connection auto-commit is disabled, enabling it for Snapshot operation!");
    			try {
    				pubDbConn.setAutoCommit(true);
    			} catch (SQLException sqle) {
    				logger.log(Level.WARNING, "An error occured while changing auto-commit mode, active transaction will be rolled back! Error: {0}", sqle.getMessage());
    				pubDbConn.rollback();
    				pubDbConn.setAutoCommit(true);
    			}
    		}

            pubRepStat = rm.addPubRepRun(publication, pubRepRun);
            String snapshotCurrentStatus = getPubSubInitialSnapshotStatus(subServerId, subId, repGroup);
            DBConnInfo pubDBConnInfo = getPubDBConnInfo(publication.getPubDBId());
            boolean isPubDBPGEDB10 = 
            	publication.getDatabaseMode().isPGFamily() && 
            	pubDbConn.getMetaData().getDatabaseMajorVersion() >= 10;
            String[] targetDBURLInfo = RREPConnection.resolveDBURL(logicalTargetDBType, subDBURL, oraServiceNameFlag);
            // The database part may carry URL parameters after "?". Only the part before "?" goes
            // into the identity. For example, host "h", port "5444" and "db?ssl=true" give
            // "h:5444/db".
            String[] arrDBURLInfo = targetDBURLInfo[2].split("\\?");
            String targetDBIdentity = targetDBURLInfo[0] + ":" + targetDBURLInfo[1] + "/" + arrDBURLInfo[0];
            boolean repCLISuppressFlag = false;

            if (mtkOpt != null) {
            	// When this option is given, the post-snapshot synchronize progress is only logged
            	// and not sent to the caller.
            	repCLISuppressFlag = Arrays.asList(mtkOpt).contains("-suppressVersionInfo");
            }

            boolean snapshotFailure = false;
            final String publicationRepType = publication.getPubRepType();
            WALDataController targetDBWALDataController = WALDataController.getInstance(subServerId, repGroup);

            try {
                /*
                 * When the Snapshot status is 'Y' or 'R', pending replication data for the target database
                 * is discarded before the Snapshot is taken again.
                 */

                if (!addTableToPublicationContext && snapshotCurrentStatus != null && 
                		(snapshotCurrentStatus.equalsIgnoreCase("Y") || snapshotCurrentStatus.equalsIgnoreCase("R"))) {
                	String cancelMessage = "";
                	if (!isWALReplication) {
                		cancelMessage = "Setting any pending transactions status to cancelled...";
                	} else if (isMMR) {
                		cancelMessage = "Dropping replication slot on target Master database...";
                	}
                    notifyUser(rs, cancelMessage); 

                    if (!isWALReplication) {
                    	// In trigger mode a transaction set is created before the status updates,
                    	// so the updates below apply to it as well.
                    	if (getPubDBConnInfo(publication.getPubDBId()).getChangesetLogMode().
                            	equalsIgnoreCase(RepConstants.CHANGESET_LOG_MODE.TRIGGER.getChar()))
                        	targetClusterReplicationHandler.createTxSet(pubDbConn, publication, repGroup);
                    	// SMR transaction sets are keyed by subscription id, MMR ones by the
                    	// target server id.
                    	long targetDBId = subId;
                    	if (isMMR)
                    		targetDBId = subServerId;
                    	// Pending ("P") and replicated ("R") transaction sets are both moved to
                    	// "D" for this target.
                    	targetClusterReplicationHandler.updateTxSetStatus(pubDbConn, publication.getId(), targetDBId, "P", "D", repGroup);
                    	targetClusterReplicationHandler.updateTxSetStatus(pubDbConn, publication.getId(), targetDBId, "R", "D", repGroup);

                    	if (isMMR && !isWALReplication) {
                    		Connection targetDBConn = null;
                    		try {
                    			targetDBConn = ConnectionManager.getInstance().getPublisherConnection(subServerId, logicalTargetDBType).getConnection();
                    			targetClusterReplicationHandler.createTxSet(targetDBConn, publication, repGroup);
                    			// On the target master the transaction sets are updated with
                    			// target id 0.
                    			targetClusterReplicationHandler.updateTxSetStatus(targetDBConn, publication.getId(), 0L, "P", "D", repGroup);
                    			targetClusterReplicationHandler.updateTxSetStatus(targetDBConn, publication.getId(), 0L, "R", "D", repGroup);
                    		} finally {
                    			RREPConnection.closeConnection(targetDBConn);
                    		}
                    	}
                    } else {

                    	WALDataController.getInstance(this, publication, pubDBConnInfo, repGroup).removeTxSetMappingForTargetDB(subServerId);

                    	if (isMMR) {
                    		Connection targetDBConn = null;
                    		try {
                    			targetDBConn = ConnectionManager.getInstance().getPublisherConnection(subServerId, logicalTargetDBType).getConnection();
                    			if (targetDBWALDataController != null) {
                    				// Streaming to the target master is stopped and its slot
                    				// dropped before the data is copied. Streaming is locked only
                    				// outside the add-table context.
                    				if (targetDBWALDataController.isStreamingInProgress()) {	
                    					targetDBWALDataController.stopStreaming(true, true);
                    					if (!addTableToPublicationContext)
                    					    targetDBWALDataController.lockStreaming("takeSnapshot");
                    				}
                    				if (targetDBWALDataController.isReplicationSlotExist(targetDBConn))
                    					targetDBWALDataController.dropReplicationSlot(targetDBConn, true);
                    			}
                    		} finally {
                    			RREPConnection.closeConnection(targetDBConn);
                    		}
                    	}
                    }
                }

                if (pubId == null){
                        throw new RepException("publisher.invalid_subscription_replication", null);
                }

                ArrayList<ITable> pubRepTables = publication.getTablesList();
                // "S" marks snapshot-only publications; they get no change recording and no WAL
                // snapshot export.
                boolean snapshotOnlyReplication = publicationRepType.equals("S");

                // A publication without tables fails before MTK is started.
                if (pubRepTables.isEmpty()) {
                    String reason = "The publication tables are removed from the source database.";
                    if (isMMR)
                        throw new RepException("mmr.snapshot_error", new Object[] {targetDBIdentity, reason});
                    else
                        throw new RepException("subscription.snapshot_error", new Object[] {subName, reason});
                }

                // With more than one schema, MTK gets schema-qualified table names; with a single
                // schema it gets bare names.
                Map schemaMap = PublisherUtil.convertToSchemaMap(pubRepTables, true, false);
                boolean flagPubHasMultipleSchemas = (schemaMap.size() > 1);
                Iterator schemaNameIter = schemaMap.keySet().iterator();

                // Filter property file will be used only if table level has filter condition. 
                // Key => Table name
                // Value => Filter condition
                Properties propTableFilterClause = new Properties();
                Properties propColumnsFilterList = new Properties();

                if (tables != null && tables.length > 0) {
                        isCustom = true;
                        // Only tables whose getFullName(false, true) appears in this list are
                        // replicated. Without a list, every publication table is replicated.
                        tablesToBeReplicated = Arrays.asList(tables);
                }

                try {
                    if (schemaMap.size() > 0){

                        StringBuilder commaSepSourceTableStr = new StringBuilder(), nonQuotedSchemaNameList = new StringBuilder();
                        ArrayList<ITable> pubTableList = new ArrayList<ITable>();
                        Map addTableSchemaMap = null;
                        ArrayList<ITable> addTableList = new ArrayList<ITable>();

                        while (schemaNameIter.hasNext()) {
                            String schemaName = (String)schemaNameIter.next();
                            ArrayList tableList = (ArrayList)schemaMap.get(schemaName);
                            pubTableList.addAll(tableList);

                            if (!nonQuotedSchemaNameList.toString().isEmpty())
                                nonQuotedSchemaNameList.append(",");

                            nonQuotedSchemaNameList.append(schemaName);

                            for (int i = 0; i < tableList.size(); i++) {
                                ITable repTable = (ITable)tableList.get(i);
                                
                                /*
                                 * Skip child partition tables during WAL replication from a PG family database of version 10 or later.
                                 */ 
                                if ((!isCustom || 
                                        (isCustom && tablesToBeReplicated.contains(repTable.getFullName(false, true)))) && 
                                        !(isWALReplication && isPubDBPGEDB10 && repTable.isChildPartitionTable())) {
                                    String tableName = repTable.getName(true);

                                    if (!commaSepSourceTableStr.toString().isEmpty())
                                        commaSepSourceTableStr.append(",");

                                    commaSepSourceTableStr.append(flagPubHasMultipleSchemas ? repTable.getFullName(false, true) : tableName);

                                    /* 
                                     * Check if user has applied filter on any Table, if yes need to create property file. 
                                     */
                                    ArrayList<TableFilterRule> filterRules = publication.getFilterRuleList(isMMR ? subServerId : subId);
                                    String filterClause = null;
                                    if (filterRules != null) {
                                        ArrayList<TableFilter> tableFilterList = repTable.getTableFilters();
                                        if (tableFilterList != null) {
                                            for(int k=0; k < tableFilterList.size(); k++) {
                                                TableFilter tFilter = tableFilterList.get(k);
                                                if (filterRules.contains(new TableFilterRule(tFilter.getFilterID(), isMMR ? subServerId:subId))) {
                                                    filterClause = tFilter.getFilterClause();
                                                    break;
                                                } // if
                                            } // for
                                        } // if
                                    } // if

                                    // Null and empty filter clauses are not written, so such a
                                    // table is copied unfiltered.
                                    if (filterClause != null && !filterClause.equals("")) {
                                        // Keys in both filter files are getName(true), not the
                                        // qualified name.
                                        propTableFilterClause.setProperty(tableName, filterClause);
                                    } // if

                                    // Add the filter properties on columns
                                    if (repTable.getColumnsFilterListAsString() != null) {
                                        propColumnsFilterList.setProperty(tableName, repTable.getColumnsFilterListAsString());
                                    }
                                    addTableList.add(repTable);
                                } // if
                            }
                        }

                        // The schema map of the chosen tables is needed later to enable trigger
                        // recording on the target master.
                        if (isCustom) {
                            addTableSchemaMap = PublisherUtil.convertToSchemaMap(addTableList, true, false);
                        }
                        
                        /* If there is filter clause in some tables, create temporary property file 
                         * to pass that to migration toolkit as option.
                         */
                        if (propTableFilterClause.size() > 0) {
                            try {
                                propFilePath = Utility.getTempPath() + "filter_clause.properties";
                                Utility.saveProperties(propTableFilterClause, null, propFilePath);
                            } catch (IOException ioe) {
                                throw new RepException("general.error", new Object[] {ioe.getMessage()});
                            }	
                        }

                        if (propColumnsFilterList.size() > 0) {
                            try {
                                propColFilterFilePath = Utility.getTempPath() + "col_filter_list.properties";
                                Utility.saveProperties(propColumnsFilterList, null, propColFilterFilePath);
                            } catch (IOException ioe) {
                                throw new RepException("general.error", new Object[] {ioe.getMessage()});
                            }	
                        }

                        // Enable trigger based change set recording on all Publication tables
                        if (snapshotCurrentStatus != null && !snapshotOnlyReplication && 
                        		snapshotCurrentStatus.equalsIgnoreCase("N")) {
                            enableTriggerModeChangeSetRecording(pubDbConn, schemaMap, publication.getRepGroup(), true);
                        }

                        pubRepRun.setSrcDB(pubIRREPConn.getHost() + ":" + pubIRREPConn.getPort() + ":" + pubIRREPConn.getDb());
                        pubRepRun.setPubServerId(publication.getPubDBId());

                        if (isMMR)
                            pubRepRun.setTargetDB(getPubDBConnInfo(subServerId).getDBIdentity());
                        else {
                            if (hasPubSMRSubAssociation(publication.getId()))
                                pubRepRun.setTargetDB(SubscriberDAO.getSubDBConnInfo(SubscriberDAO.getSubscription(subName).getSubDBId().longValue()).getDBIdentity());
                        }

                        long exportedSnapshotWALLSN = 0;
                        long exportedSnapshotXID = 0;
                        String exportedSnapshotId = null;
                        String[] newMtkOpt = null;
                        boolean slotCreationExpSnapshotContext = false;

                        if (isWALReplication && !snapshotOnlyReplication) {

                            srcDBWALDataController = WALDataController.getInstance(this, publication, pubDBConnInfo, repGroup);
                            try {
                                // Tx-set creation is interrupted and locked while the status is
                                // set to "I" and the current TXID and snapshot LSN are recorded.
                                // This keeps the recorded position consistent with the exported
                                // snapshot MTK will read.
                                srcDBWALDataController.setBreakTxSetCreation(true);
                                srcDBWALDataController.lockTxSetCreation("takeSnapshot");
                                txSetCreationLockAcquired = true;

                                updatePubSubInitialSnapshotStatus(subServerId,isMMR ? pubId : subId, "I", repGroup);
                                WALDataController.reloadTargetDBList(repGroup);

                                exportedSnapshotXID = PGDBHandler.readPGCurrentTXID(pubDbConn);

                                if (!srcDBWALDataController.isReplicationSlotExist(pubDbConn)) {

                                    // A newly created slot exports its own snapshot. Element 0 is
                                    // the WAL location and element 1 is the snapshot id.
                                    String[] createSlotOutput = srcDBWALDataController.createReplicationSlot(false, false, true);
                                    exportedSnapshotWALLSN = Utility.convertPGWALLocationToLong(createSlotOutput[0], publicationDBType.isEPASFamily());
                                    exportedSnapshotId = createSlotOutput[1];
                                    slotCreationExpSnapshotContext = true;
                                } else {
                                    // Above 9.6 the snapshot is exported through a temporary slot.
                                    // Otherwise a named slot is returned in element 2 and is
                                    // dropped after MTK finishes.
                                    boolean createTempSlot = (RREPConnection.getDBServerMajorMinorVersion(pubDbConn) > 9.6f);
                                    String[] exportSnapshotOutput = srcDBWALDataController.exportSnapshot(createTempSlot, 0);
                                    exportedSnapshotId = exportSnapshotOutput[1];
                                    exportedSnapshotWALLSN = Utility.convertPGWALLocationToLong(exportSnapshotOutput[0], publicationDBType.isEPASFamily());
                                    if (!createTempSlot)
                                        exportedSnapshotSlotName = exportSnapshotOutput[2];
                                }

                                srcDBWALDataController.setExportedSnapshotWALLSN(exportedSnapshotWALLSN);
                                srcDBWALDataController.setExportedSnapshotId(exportedSnapshotId);
                            } finally {
                                // In the add-table context the tx-set creation lock stays held
                                // here. It is released only by the finally block further down,
                                // after MTK has run.
                                if (!addTableToPublicationContext) {
                                    srcDBWALDataController.setBreakTxSetCreation(false);
                                    srcDBWALDataController.unlockTxSetCreation("takeSnapshot");
                                    txSetCreationLockAcquired = false;
                                }
                            }

                            // The snapshot id is appended after any caller options. For example,
                            // {"-suppressVersionInfo"} becomes {"-suppressVersionInfo",
                            // "-txSnapShotID", id}.
                            if (mtkOpt == null) { 
                                    newMtkOpt = new String[2];
                                    newMtkOpt[0] = "-txSnapShotID";
                                    newMtkOpt[1] = exportedSnapshotId;
                            } else {
                                    newMtkOpt = new String[mtkOpt.length + 2];
                                    newMtkOpt[newMtkOpt.length - 2] = "-txSnapShotID";
                                    newMtkOpt[newMtkOpt.length - 1] = exportedSnapshotId;
                                    System.arraycopy(mtkOpt, 0, newMtkOpt, 0, mtkOpt.length);
                            }
                        }

                        String mtkVerboseOption = "on";

                        String[] mtkCmd = constructMTKCmdLineArgs(
                                publicationDBType,
                                logicalTargetDBType,
                                pubIRREPConn.getUser(),
                                subDBUser,
                                mtkVerboseOption,
                                propFilePath,
                                commaSepSourceTableStr.toString(),
                                nonQuotedSchemaNameList.toString(),
                                mtkStatsFileName,
                                newMtkOpt == null ? mtkOpt : newMtkOpt,
                                propColFilterFilePath,
                                RepConstants.MIGRATION_TYPE.DATA,
                                repGroup,
                                isWALReplication,
                                addTableToPublicationContext,
                                false,
                                srcDBEDBRedwoodMode,
                                false,
                                customColumnMapping);

                        String[] mtkJVMArg = getAdditionalJVMArgsForMTK(); 
                        String[] sslArg = getSSLArgumentsForMTK();
                        // Command layout: slot 0 is the java binary, slots 1-2 the heap options,
                        // then the extra JVM arguments, then the SSL arguments, then seven fixed
                        // entries (temp path, language, region, "-classpath", the class path,
                        // "-Dprop", main class), and finally the MTK arguments. The 10 reserved
                        // slots are 3 + 7. Example: 2 JVM args, 1 SSL arg and 20 MTK args give 33
                        // slots, with the MTK args copied from index 13.
                        Object newArray = Array.newInstance(mtkCmd.getClass().getComponentType(), 10 + mtkJVMArg.length + sslArg.length + Array.getLength(mtkCmd));
                        System.arraycopy(mtkCmd, 0, newArray, 10 + mtkJVMArg.length + sslArg.length, Array.getLength(mtkCmd));
                        String[] cmd = (String[])newArray;

                        cmd[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";

                        // Heap size of the MTK process depends on the heap size of the current VM
                        if (Runtime.getRuntime().maxMemory() <= 128L * 1024L * 1024L) {
                            cmd[1] = "-Xms64m";
                            cmd[2] = "-Xmx128m";
                        } else {
                            cmd[1] = "-Xms128m";
                            cmd[2] = "-Xmx" + String.valueOf(Runtime.getRuntime().maxMemory());
                        }

                        // index points at the last filled slot. Continuing the example, the JVM
                        // args go to 3-4 and the SSL arg to 5. The fixed entries then fill 6-12,
                        // which ends exactly where the MTK args begin at 13.
                        int index = 2;

                        if (mtkJVMArg.length > 0) {
                            for (int i = 0; i < mtkJVMArg.length; i++) {
                                index++;
                                cmd[index] = mtkJVMArg[i];
                            }
                        }

                        if (sslArg.length > 0) {
                            for (int i = 0; i < sslArg.length; i++) {
                                index++;
                                cmd[index] = sslArg[i];
                            }
                        }

                        // generate MTK properties file and append location to MTK options
                        mtkPropertiesFilePath = prepareMTKPropertiesFile(pubIRREPConn.getUrl(false), pubIRREPConn.getUser(), pubIRREPConn.getPassword(), subDBURL, subDBUser, subDBPassword);

                        index++;
                        cmd[index] = "-DrepTempPath=" + Utility.getTempPath();

                        index++;
                        cmd[index] = "-Duser.language=" + Locale.getDefault().getLanguage();

                        index++;
                        cmd[index] = "-Duser.region=" + Locale.getDefault().getCountry();

                        index++;
                        cmd[index] = "-classpath";

                        index++;
                        cmd[index] = System.getProperty("java.class.path");

                        index++;
                        cmd[index] = "-Dprop=" + mtkPropertiesFilePath;

                        index++;
                        cmd[index] = "com.drararix.MigrationToolkit";

                        // Redirect standard error to standard output
                        ProcessBuilder pb = new ProcessBuilder(cmd);
                        pb.redirectErrorStream(true);

                        Process p = pb.start();
                        InputStream is = p.getInputStream();

                        try {
                            BufferedReader buff = new BufferedReader(new InputStreamReader(is));
                            String mtkOutput = null;

                            // Notify snapshot callback with snapshot output
                            if (rs != null) {
                                // The merged output must be read to the end, or the child can
                                // block on a full pipe and waitFor() would never return. A failing
                                // callback is ignored so the reading goes on.
                                while ((mtkOutput = buff.readLine()) != null) {
                                	try {
                                		rs.snapShotOutput(mtkOutput);
                                	} catch(RemoteException re) {}
                                }
                            } else {
                                while ((mtkOutput = buff.readLine()) != null) {
                                }
                            }
                            buff.close();
                        } catch (IOException ioe) {
                            logger.log(Level.SEVERE, "Migration toolkit process exception:{0}", ioe.getMessage());
                        } finally {
                            // The exported snapshot or slot connection is kept open until MTK's
                            // output has ended, because a PostgreSQL exported snapshot can only be
                            // imported while its exporting session is still open.
                            if (isWALReplication && !snapshotOnlyReplication) {
                                if (slotCreationExpSnapshotContext) {

                                    if (srcDBWALDataController != null)
                                        srcDBWALDataController.closeReplicationConnection();
                                } else {
                                    if (srcDBWALDataController != null) {
                                         if (exportedSnapshotSlotName != null) {
                                             logger.log(Level.CONFIG, "Dropping temporary replication slot {0} from Publication database {1}...",
                                                 new Object[] {exportedSnapshotSlotName, pubDBConnInfo.getDBIdentity()});
                                             srcDBWALDataController.dropReplicationSlot(pubDbConn, exportedSnapshotSlotName);
                                         }
                                         logger.log(Level.CONFIG, "Closing exported Snapshot connection for Publication database {0}...",
                                             new Object[] {pubDBConnInfo.getDBIdentity()});
                                         srcDBWALDataController.closeExportedSnapshotConnection();
                                    }
                                }
                            }
                        }

                        int exitCode = p.waitFor();
                        
                        // The publication connection is replaced with a new one before the stats
                        // are processed. The outer finally closes whichever connection is current.
                        RREPConnection.closeConnection(pubDbConn);
                        pubDbConn = pubIRREPConn.getConnection();

                        // Exit code 8 is reported as a connection failure, and the stats file is
                        // not read. Any other code lets the stats file decide whether the snapshot
                        // failed.
                        if (exitCode == 8) {
                            snapshotFailure = true;
                        } else
                            snapshotFailure = PublisherUtil.processSnapshotStatsPropFile(mtkStatsFileName, pubRepStat, pubRepRun, 
                                    pubTableList, pubDbConn, getPubDBCtrlSchemaQualifier(), 
                                    tablesToBeReplicated, exportedSnapshotXID, exportedSnapshotId);

                        if (snapshotFailure) {
                            String snapshotErrMsg = null, msgId = null;

                            // The error text is the fixed connection message or the run's own
                            // message. A null message falls back to general.database_failure.
                            if (exitCode == 8) {
                                snapshotErrMsg = "MTK snapshot session terminated due to a connection failure.";
                            } else {
                                    snapshotErrMsg = pubRepRun.getErrorMessage();
                            }

                            if (snapshotErrMsg != null) {
                                if (isMMR)
                                    msgId = "mmr.snapshot_error";
                                else
                                    msgId = "subscription.snapshot_error";
                            } else
                                msgId = "general.database_failure";

                            throw new RepException(msgId, new Object[] {isMMR ? targetDBIdentity : subName, snapshotErrMsg});
                        }

                        // Enable change set recording on the target master database
                        if (isMMR) {
                            // On a target master, WAL recording is enabled outside the add-table
                            // context. Otherwise trigger recording is enabled for the copied
                            // tables, or for the chosen subset when a list was given.
                            if (isWALReplication && !addTableToPublicationContext)
                                enableWALModeChangeSetRecording(getPubDBConnInfo(subServerId), publication, repGroup);
                            else {
                                Connection targetDBConn = null;
                                try {
                                    targetDBConn = ConnectionManager.getInstance().getPublisherConnection(subServerId).getConnection();
                                    enableTriggerModeChangeSetRecording(targetDBConn, isCustom ? addTableSchemaMap : schemaMap, repGroup, true);
                                } finally {
                                    RREPConnection.closeConnection(targetDBConn);
                                }
                            }
                        }

                        // Paths are set to null after deletion so the outer finally does not
                        // delete them again.
                        try {
                            if (propFilePath != null) {
                                File propFile = new File(propFilePath);
                                propFile.delete();
                                propFilePath = null;
                            }
                            if (propColFilterFilePath != null) {
                                File propColFilterFile = new File(propColFilterFilePath);
                                propColFilterFile.delete();
                                propColFilterFilePath = null;
                            }
                            if (mtkPropertiesFilePath != null) {
                                File mtkPropertiesFile = new File(mtkPropertiesFilePath);
                                mtkPropertiesFile.delete();
                                mtkPropertiesFilePath = null;
                            }
                        } catch (SecurityException e) {
                            logger.severe(e.getMessage());
                        }

                        // Clear the property lists
                        propTableFilterClause.clear();
                        propColumnsFilterList.clear();
                    }
                } finally {
                    // Releases the tx-set creation lock if it is still held. That happens in the
                    // add-table context, or when an exception left the earlier finally unreached.
                    if (srcDBWALDataController != null && txSetCreationLockAcquired) {
                        srcDBWALDataController.setBreakTxSetCreation(false);
                        srcDBWALDataController.unlockTxSetCreation("takeSnapshot");
                        txSetCreationLockAcquired = false;
                    }
                }
            } finally {
                // This runs on every exit from the block above, whether or not lockStreaming was
                // called there.
                if (targetDBWALDataController != null)
                    targetDBWALDataController.unlockStreaming("takeSnapshot");
            }

            // Perform an implicit Synchronize operation after a successful Snapshot of a transactional replication
            if (publicationRepType.equals("T") && !snapshotFailure) {
                updatePubSubInitialSnapshotStatus(subServerId, isMMR ? pubId : subId, "Y", repGroup);

                // Inform user
                String progressMessage = MessageFormat.format("Performing post-Snapshot implicit Synchronize operation for target database {0}...", targetDBIdentity);
                logger.log(Level.INFO, progressMessage);

                if (!repCLISuppressFlag)
                    notifyUser(rs, progressMessage);

                try {
                    // MMR passes a single {"0", "0", "0"} entry; SMR passes null.
                    synchronize(publication.getPubDBId(), new Long[] {subServerId}, new String[] {subName}, new Long[] {subId}, pubId,  
                            new String[] {targetDBURLInfo[0]}, new String[] {targetDBURLInfo[1]}, new String[] {targetDBURLInfo[2]}, 
                            new String[] {subDBUser},new String[] {subDBPassword}, targetDBType, oraServiceNameFlag,
                            false, true, arrMgmtSrvrConnInfo, repGroup, null, isMMR ? new String[][] {{"0", "0", "0"}} : null,
                            false, true);
                    progressMessage = MessageFormat.format("The post-Snapshot implicit Synchronize operation for target database {0} completed successfully.", targetDBIdentity);
                    logger.log(Level.INFO, progressMessage);
    
                    if (!repCLISuppressFlag)
                        notifyUser(rs, progressMessage);
                } catch (Exception ex) {
                    progressMessage = MessageFormat.format("The post-Snapshot implicit Synchronize operation for target database {0} failed to complete, it will be re-attempted as part of next Sync cycle.\n Reason: {1}", targetDBIdentity, ex.getMessage());
                    logger.log(Level.WARNING, progressMessage);

                    if (!repCLISuppressFlag)
                        notifyUser(rs, progressMessage);
                }

                if (isWALReplication)
                    WALDataController.reloadTargetDBList(repGroup);
                
                getScheduler().fireMgmtSyncEventsTrigger();
            }
        } catch (SQLException sqle) {
            if (sqle.getErrorCode() == 1013)
                throw new RepException("publisher.resource_lock_timeout", null);
            else
                throw new RepException("general.error", new Object[]{sqle.getMessage()});
        } catch (IOException ioe) {
            throw new RepException("general.error", new Object[] {ioe.getMessage()});
        } catch (RepException re) {
            logger.log(Level.SEVERE, Messages.getString("general.error") + "\nError Details: " + re.getMessage(), re);
            // A RepException caused by an SQLException is rethrown as a new exception carrying
            // only its message, without the cause.
            if (re.getCause() != null && re.getCause() instanceof SQLException)
                throw new RepException(re.getMessage());
            else
                throw re;
        } catch(Exception e) {
            logger.log(Level.SEVERE, Messages.getString("general.database_failure") + "\nError Details: " + e.getMessage(), e);
            throw new RepException("general.database_failure", null);
        } finally {
            try {
            	// A run still marked running ("R") when the method exits is saved as failed ("F"),
            	// with an end time if none was set.
            	if (pubRepRun.getStatus().equalsIgnoreCase("R"))
            		pubRepRun.setStatus("F");
            	if (pubRepRun.getEndTime() == null)
            		pubRepRun.setEndTime(new Date());
                pubRepRun.save(!isPersistZeroTxRepEvent(), isPersistPubTableRepStats());
            } finally {
                RREPConnection.closeConnection(pubDbConn);

                // Releasing Snapshot lock on Publication
                if (publication != null)
                    publication.unlockSnapshot("takeSnapshot");

                // The temporary files are deleted again here on every exit path. Deletion errors
                // are ignored.
                try {
                    if (propFilePath !=null) {
                        File propFile = new File(propFilePath);
                        propFile.delete();
                    }
                    if (propColFilterFilePath != null) {
                        File propColFilterFile = new File(propColFilterFilePath);
                        propColFilterFile.delete();
                    }
                    if (mtkPropertiesFilePath != null) {
                        File mtkPropertiesFile = new File(mtkPropertiesFilePath);
                        mtkPropertiesFile.delete();
                        mtkPropertiesFilePath = null;
                    }
                } catch (Exception e) { }
            }
        }
    }

	/**
	 * Prepares MTK properties file by filling it with all the necessary database 
	 * connection details required by the MTK utility for migration.
	 * @param srcDBURL
	 * @param srcDBUser
	 * @param srcDBPassword
	 * @param targetDBURL
	 * @param targetDBUser
	 * @param targetDBPassword
	 * @return file path of the MTK properties file
	 * @throws RepException
	 */
    private static String prepareMTKPropertiesFile(String srcDBURL,
			String srcDBUser,
			String srcDBPassword,
			String targetDBURL,
			String targetDBUser,
			String targetDBPassword) throws RepException
	{
		StringBuilder connProperties	=	new StringBuilder();
		
		// A null or empty password is written as "trust", so each property line always has a
		// value.
		if (srcDBPassword == null || srcDBPassword.isEmpty())
			srcDBPassword	=	"trust";
		if (targetDBPassword == null || targetDBPassword.isEmpty())
			targetDBPassword	=	"trust";
		
		// enable ssl connection of MTK
		if (srcDBURL.contains("ssl=true") && srcDBURL.contains("jdbc:edb"))
			srcDBURL	=	srcDBURL + "&sslfactory=com.drararix.ssl.EDBPSSLSocketFactory";
		if (targetDBURL.contains("ssl=true") && targetDBURL.contains("jdbc:edb"))
			targetDBURL	=	targetDBURL + "&sslfactory=com.drararix.ssl.EDBPSSLSocketFactory";
			
		// Values are written verbatim as key=value lines without escaping. The last line has no
		// trailing separator.
		connProperties.append("SRC_DB_URL=").append(srcDBURL).append(System.lineSeparator())
					  .append("SRC_DB_USER=").append(srcDBUser).append(System.lineSeparator())
					  .append("SRC_DB_PASSWORD=").append(srcDBPassword).append(System.lineSeparator())
					  .append("TARGET_DB_URL=").append(targetDBURL).append(System.lineSeparator())
					  .append("TARGET_DB_USER=").append(targetDBUser).append(System.lineSeparator())
					  .append("TARGET_DB_PASSWORD=").append(targetDBPassword);
		try
		{
			// createTempFile already creates the empty file, which is why WRITE with
			// TRUNCATE_EXISTING works without CREATE. SYNC makes write return only after the
			// content reaches storage.
			Path filePath	=	Paths.get(File.createTempFile(MTK_PROPERTIES_FILE_NAME, ".prop").getAbsolutePath());
			Files.write(filePath, connProperties.toString().getBytes(),
						StandardOpenOption.WRITE, 
						StandardOpenOption.TRUNCATE_EXISTING,
						StandardOpenOption.SYNC);
			// The rwx string is POSIX style, so Windows hosts keep the default permissions.
			String osName	=	System.getProperty("os.name").toLowerCase();
			if (osName.contains("windows")) 
				logger.log(Level.CONFIG, "Skipping file permission handling for Windows OS: {0}", osName);
			else
			{
				/*
				 *  Permission-id rwx------ means, user will have rwx permission
				 *  while group and public will have no permission. 
				 */
				try {
						// Owner-only access, because the file holds both passwords. This
						// RepException is not an IOException, so it skips the logging in the catch
						// below.
						Utility.setFilePermissions(filePath.toString(), "rwx------");
					}
					catch(IOException ioe)
					{
						throw new RepException("Failed to create MTK properties file. Reason: {0}",
											   new Object[] { ioe.getMessage() });
					}
			}
			return filePath.toString();
		}
		catch (IOException e)
		{
			// A FileAlreadyExistsException adds " already exists." after the reason; {0} is filled
			// from the exception message.
			String errorMsg	=	MessageFormat.format("Failed to prepare MTK properties file. Reason: {0}"	+
													 ((e instanceof FileAlreadyExistsException ?
													  " already exists."										: "")), 
													 e.getMessage());
			logger.log(Level.SEVERE, errorMsg, e);
			throw new RepException(errorMsg);
		}
	}

	
	/**
	 * Used to send progress logs to the client using RMI.
	 * @param snapshotCallback
	 * @param message
	 */
    private void notifyUser(SnapshotCallback snapshotCallback, String message)
	{
		// A null callback means no client is listening. A RemoteException is only logged, so
		// progress reporting never aborts the operation.
		if (snapshotCallback != null)
			try
			  {
				 snapshotCallback.snapShotOutput(message);
			  }
			  catch(RemoteException re)
			  {
				  logger.log(Level.WARNING, "Failed to send progress message to RMI client, Reason: {0}", re.getMessage());
			  }
	}

	/**
	 * Constructs MTK command line arguments.
	 * @param srcDBType
	 * @param targetDBType
	 * @param srcDBURL
	 * @param srcDBUser
	 * @param srcDBPassword
	 * @param targetDBURL
	 * @param targetDBUser
	 * @param targetDBPassword
	 * @param targetDBName
	 * @param tableNames
	 * @param migrationOptions
	 * @param migrationType
	 * @param repGroup
	 * @param dropTargetTables
	 * @param createTargetTables
	 * @param loadData
	 * @param createIndexes
	 * @param truncateTargetTables
	 * @param logDirectory
	 * @return command line args for MTK invocation
	 */
    protected abstract String[] constructMTKCmdLineArgs(RepConstants.DATABASE_TYPE srcDBType,
														RepConstants.DATABASE_TYPE targetDBType,
														String srcDBURL, String srcDBUser, String srcDBPassword,
														String targetDBURL, String targetDBUser, String targetDBPassword,
														String targetDBName, String[] tableNames, String migrationOptions,
														RepConstants.MIGRATION_TYPE migrationType,
														RepConstants.REPLICATION_GROUP repGroup,
														boolean dropTargetTables,
														boolean createTargetTables,
														boolean loadData,
														boolean createIndexes,
														boolean truncateTargetTables,
														String logDirectory);

	
	/**
	 * Replicates Changes to Subscriber(s).
	 * @param srcDBId
	 * @param subServerIds
	 * @param subName
	 * @param subId
	 * @param pubId
	 * @param subDBHost
	 * @param subDBPort
	 * @param subDBName
	 * @param subDBUser
	 * @param subDBPassword
	 * @param subDBTypeVal
	 * @param oraServiceNameFlag
	 * @param batchMode
	 * @param snapshotContext
	 * @param arrMgmtSrvrConnInfo
	 * @param repGroup
	 * @param subDBRepStatus
	 * @param arrTargetDBStartEndSyncID
	 * @param hasPartiallyReplicatedTxSet
	 * @param postSnapshotImplicitSync
	 * @return replication status
	 * @throws RepException
	 */
    @Override
	public RepConstants.REPLICATION_STATUS[] synchronize(Long				srcDBId,
											Long[]				subServerIds,
											String[]			subName,
											Long[]				subId,
											Long				pubId,
											String[]			subDBHost,
											String[]			subDBPort,
											String[]			subDBName,
											String[]			subDBUser,
											String[]			subDBPassword,
											RepConstants.DATABASE_TYPE	subDBTypeVal,
											boolean				oraServiceNameFlag,
											boolean				batchMode,
											boolean				snapshotContext,
											String[]			arrMgmtSrvrConnInfo,
											RepConstants.REPLICATION_GROUP repGroup,
											RepConstants.REPLICATION_STATUS[] subDBRepStatus,
											String[][]			arrTargetDBStartEndSyncID,
											boolean				hasPartiallyReplicatedTxSet,
											boolean				postSnapshotImplicitSync) throws RepException
	{
		logger.log(Level.CONFIG, "START: PublisherDAO.synchronize");
		Publication						publication				=	null;
		boolean							isMMR					=	(repGroup == RepConstants.REPLICATION_GROUP.MMR);
		PubRepRun[]						pubRepRuns				=	null;
		ReplicationHandler				targetClusterReplicationHandler;
		if(isMMR)
			targetClusterReplicationHandler	=	mmrReplicationHandler;
		else
			targetClusterReplicationHandler	=	replicationHandler;

		boolean							walModeReplication	=	false;
		RepConstants.REPLICATION_STATUS[]	repStatus			=	null;

		try
		{
			RepStatMonitor repStatMonitor	=	RepStatMonitor.getInstance();
			PubRepStat		pubRepStat		=	null;

			boolean[] arrBatchMode			=	new boolean[subServerIds.length];

			String[] arrSnapshotCurrentStatus	=	new String[subServerIds.length];

			publication		=	getPublication(pubId);
			// Only publications of type "T" can be synchronized; others allow only snapshots.
			if(!publication.getPubRepType().equals("T"))
			{
				throw new RepException("publisher.only_snapshot_allowed", null);
			}
			/*Get the lock for current publisher*/
			publication.lockSync(repGroup.toString() + " synchronize");
			logger.log(Level.INFO, "Performing Synchronize operation for publication {0}...", publication.getPubName());
			// A DDL change returns a fixed two-element result of FAILED, NOT_APPLICABLE, whatever
			// the number of targets. The lock is still released by the finally below.
			if ((DDLChangeDetector.isTableDDLChangedAfterPublication() &&
				 DDLChangeDetector.checkDDLChangedForPublication(publication, true)))
			{
				RepConstants.REPLICATION_STATUS[]	arrSyncResults	=	new RepConstants.REPLICATION_STATUS[2];
				arrSyncResults[0]						=	RepConstants.REPLICATION_STATUS.FAILED;
				arrSyncResults[1]						=	RepConstants.REPLICATION_STATUS.NOT_APPLICABLE;
				return arrSyncResults;
			}
			// For non-MMR a missing source id defaults to the publication database. MMR keeps the
			// caller's value, even if null.
			if (!isMMR && srcDBId == null)
				srcDBId		=	publication.getPubDBId();
			
			DBConnInfo dbConnInfo	=	getPubDBConnInfo(publication.getPubDBId());
			walModeReplication	=	dbConnInfo.hasWALChangesetMode();

			pubRepRuns					=	new PubRepRun[subServerIds.length];

			for (int i = 0; i < subServerIds.length; i++)
			{
				String snapshotCurrentStatus	=	getPubSubInitialSnapshotStatus(subServerIds[i], subId[i], repGroup);
				arrSnapshotCurrentStatus[i]		=	snapshotCurrentStatus;
				// Only snapshot status "Y" or "O" counts as done. Any other value triggers an
				// implicit snapshot of this target first, unless the caller is already inside a
				// snapshot.
				if (!snapshotContext && (snapshotCurrentStatus.equalsIgnoreCase("Y") == false) && (snapshotCurrentStatus.equalsIgnoreCase("O") == false))
				{
					logger.log(Level.INFO, "Snapshot is pending for target database {0}, performing implicit Snapshot operation...", subDBName[i]);
					String	subDBURL				=	RREPConnection.getDBURL(subDBTypeVal, subDBHost[i], subDBPort[i], subDBName[i], oraServiceNameFlag);

					// Options are loaded for this single target database only
					String[] subscriptionDBUrlOptions	=	loadSubDBUrlOptions(new String[]{subDBHost[i]}, new String[]{subDBPort[i]}, new String[]{subDBName[i]});

					// Handle subscription DB URL options
					if (subDBTypeVal == RepConstants.DATABASE_TYPE.SQLSERVER)
					{
						// SQL Server options are appended after ";" and PG-family options after
						// "?". Other target types get none. Example: "...;encrypt=true".
						if (subscriptionDBUrlOptions[0] != null && !subscriptionDBUrlOptions[0].trim().isEmpty())
							subDBURL			+=	(";" + subscriptionDBUrlOptions[0]);
					}
					else if (subDBTypeVal.isPGFamily())
					{
						if (subscriptionDBUrlOptions[0] != null && !subscriptionDBUrlOptions[0].trim().isEmpty())
							subDBURL			+=	("?" + subscriptionDBUrlOptions[0]);
					}

					takeSnapshot(subServerIds[i], subName[i], subId[i], subDBURL, subDBUser[i], subDBPassword[i], null, pubId, subDBTypeVal, oraServiceNameFlag, arrMgmtSrvrConnInfo, null, repGroup, null, false);
				}
				// Batch mode is switched off for a target when duplicate rows are to be skipped.
				// It is also off for an offline snapshot whose first sync is pending ("O"), unless
				// batched initial sync is enabled. Otherwise the caller's batchMode applies.
				boolean skipDuplicateRows	=	Boolean.parseBoolean(ServerConf.getProperty(ServerConfProperty.SKIP_DUPLICATE_ROWS));
				boolean batchInitialSync	=	Boolean.parseBoolean(ServerConf.getProperty(ServerConfProperty.BATCG_INITIAL_SYNC));
				if (skipDuplicateRows || 
					(isOfflineSnapshot() && !batchInitialSync && snapshotCurrentStatus.equalsIgnoreCase("O")))
				{
					arrBatchMode[i]			=	false;
				}
				else
					arrBatchMode[i]			=	batchMode;

				pubRepRuns[i]				=	new PubRepRun("Synchronize", subServerIds[i].longValue(), subId[i], new Date(), null);
				pubRepRuns[i].setStartTime(new Date());

				// MMR runs and publications with an SMR subscription record the caller's source
				// id. Others record the publication database.
				if (isMMR || hasPubSMRSubAssociation(publication.getId()))
					pubRepRuns[i].setPubServerId(srcDBId);
				else
					pubRepRuns[i].setPubServerId(publication.getPubDBId());

				// Source and target identities are resolved only for a positive server id. A
				// target identity is set only for MMR or SMR.
				if (pubRepRuns[i].getPubServerId() > 0)
				{
					pubRepRuns[i].setSrcDB			(getPubDBConnInfo(pubRepRuns[i].getPubServerId()).getDBIdentity());
					if (isMMR)
						pubRepRuns[i].setTargetDB	(getPubDBConnInfo(pubRepRuns[i].getSubServerId()).getDBIdentity());
					else if (hasPubSMRSubAssociation(publication.getId()))
						pubRepRuns[i].setTargetDB	(SubscriberDAO.getSubDBConnInfo(SubscriberDAO.getSubscription(subName[i]).getSubDBId()).getDBIdentity());
				}

				// Runs are registered with the monitor only in non-WAL mode, so pubRepStat stays
				// null for WAL replication. With several targets it ends up holding the value
				// returned for the last one.
				if(walModeReplication == false)
					pubRepStat					=	repStatMonitor.addPubRepRun(publication, pubRepRuns[i]);
			}

			String[] subDBUrlOptions;
			// MMR targets are publication databases, so their URL options come from their own
			// connection info. Non-MMR targets are looked up by host, port and database name.
			if (isMMR)
			{
				subDBUrlOptions	=	new String[subServerIds.length];
				for (int i = 0; i < subServerIds.length; i++)
					subDBUrlOptions[i]	=	getPubDBConnInfo(subServerIds[i]).getUrlOptions();
			}
			else
				subDBUrlOptions		=	loadSubDBUrlOptions(subDBHost, subDBPort, subDBName);
	
			/*
			 * Handle replication for WAL based publication data
			 */
			if (walModeReplication)
			{
				WALDataController walDataController							=
					WALDataController.getInstance(this, publication, dbConnInfo, repGroup);
				
				boolean srcDBStreamingInProgress							=	walDataController.isStreamingInProgress();
				boolean mdnStreamingInProgress								=	(srcDBStreamingInProgress && isMMR);

				Long implicitSyncTargetDBId									=	null;
				// For Oracle targets the schema is the first target's user name.
				String targetSchemaName										=	(subDBTypeVal == RepConstants.DATABASE_TYPE.ORACLE) ? subDBUser[0] : null;
				if (!isMMR && batchMode)
				{
					loadSubDBConnInfo(pubId, false);
					repStatus												=	WALDataController.getInstance(this, publication, dbConnInfo, repGroup).
																					synchronize(pubRepStat, null, subDBTypeVal,
																								targetSchemaName, implicitSyncTargetDBId,
																								arrBatchMode[0], subId, postSnapshotImplicitSync, subServerIds);
				}
				else
				{
					if (!isMMR)
						loadSubDBConnInfo(pubId, false);
					// Streaming is started only when not already running, so repeated synchronize
					// calls reuse one stream.
					if (!srcDBStreamingInProgress)
					{
						walDataController.startStreaming();
					}

					// In non-batch mode the first target is named as the implicit sync target.
					if (!batchMode)
						implicitSyncTargetDBId								=	subServerIds[0];
					if (isMMR)
					{
						// In MMR the target node must also be streaming before changes are
						// applied. The source type passed is publicationDBType, not subDBTypeVal.
						WALDataController targetDBWALDataController	=	WALDataController.
																			getInstance(this, publication,
																						getPubDBConnInfo(subServerIds[0]), repGroup);
						if (!targetDBWALDataController.isStreamingInProgress())
						{
							targetDBWALDataController.startStreaming();
						}
						repStatus											=	walDataController.
																					synchronize (pubRepStat, pubRepRuns, publicationDBType,
																								 targetSchemaName, implicitSyncTargetDBId,
																								 arrBatchMode[0], subId, postSnapshotImplicitSync,
																								 subServerIds);
					}
					else
					{
						repStatus											=	WALDataController.getInstance(this, publication, dbConnInfo, repGroup).
																					synchronize(pubRepStat, null, subDBTypeVal,
																								targetSchemaName, implicitSyncTargetDBId,
																								arrBatchMode[0], subId, postSnapshotImplicitSync, subServerIds);
					}
				}
			}
			else
			{
				ArrayList<ITable>	pubRepTables		=	publication.getTablesList();

				if (pubRepTables.isEmpty())
					throw new RepException("subscription.synchronize_error", new Object[]{subName[0], "The publication table(s) are not found on the source database."});

				// Allocated here when the caller passed none, so the finally block has an array to
				// fill.
				if (subDBRepStatus == null)
					subDBRepStatus						=	new RepConstants.REPLICATION_STATUS[subServerIds.length];

				targetClusterReplicationHandler.performPullReplication(
																		srcDBId,
																		subId,
																		publication,
																		subName,
																		pubRepTables,
																		subDBHost,
																		subDBPort,
																		subDBName,
																		subDBUser,
																		subDBPassword,
																		subDBUrlOptions,
																		arrBatchMode,
																		subDBTypeVal,
																		oraServiceNameFlag,
																		pubRepStat,
																		pubRepRuns,
																		arrMgmtSrvrConnInfo,
																		repGroup,
																		subServerIds,
																		arrTargetDBStartEndSyncID,
																		hasPartiallyReplicatedTxSet,
																		postSnapshotImplicitSync);
			}
			// Reached only when synchronization returned without throwing. Targets whose snapshot
			// status was "O" are promoted to "Y". The management sync trigger fires once, no
			// matter how many targets changed.
			boolean statusUpdated	=	false;
			for (int i = 0; i < subServerIds.length; i++)
			{
				if (arrSnapshotCurrentStatus[i].equalsIgnoreCase("O"))
				{
					updatePubSubInitialSnapshotStatus(subServerIds[i], subId[i], "Y", repGroup);
					statusUpdated	=	true;
				}
			}
			if (statusUpdated)
			{
				getScheduler().fireMgmtSyncEventsTrigger();
			}
			
			// Shadow table history is cleared only for non-MMR replication, when the handler asks
			// for it and the last run moved at least one row.
			if (targetClusterReplicationHandler.isPostSyncShadowTableCleanUp() && 
				isMMR == false && 
				RepStatMonitor.getInstance().getLastPubRepRunRowCounts(pubId, 1) > 0)
				removeShadowTableHistory(pubId);
		}
		catch(SQLException sqle)
		{
			logger.log(Level.SEVERE, sqle.getMessage(), sqle);
			// Marks every created run as failed so the finally block records FAILED and saves the
			// error message.
			for (int i = 0; i < subServerIds.length; i++)
			{
				if (pubRepRuns[i] != null)
				{
					pubRepRuns[i].setStatus("F");
					pubRepRuns[i].setErrorMessage(sqle.getMessage());
				}
			}
			throw new RepException("synchronize.error", new Object[]{sqle.getMessage()});
		}
		catch (RepException re)
		{
			// Rethrown as is, so its message key is not wrapped in "synchronize.error".
			throw re;
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, Messages.getString("synchronize.error"), e);
			throw new RepException("synchronize.error", new Object[]{e.getMessage()});
		}
		finally
		{
			try
			{
				// In non-WAL mode the returned array is always subDBRepStatus, rebuilt here from
				// each run's status: only a run whose status is "S" counts as SUCCESS. Every other
				// target, including one with no run, is FAILED. Runs are saved even when
				// synchronization threw. In WAL mode the status returned by the WAL controller is
				// kept.
				if (walModeReplication == false)
				{
					for (int i = 0; i < subServerIds.length; i++)
					{
						if (subDBRepStatus != null)
						{
							if (pubRepRuns != null && pubRepRuns[i] != null && pubRepRuns[i].getStatus().equals("S"))
								subDBRepStatus[i] = RepConstants.REPLICATION_STATUS.SUCCESS;
							else
								subDBRepStatus[i] = RepConstants.REPLICATION_STATUS.FAILED;
						}
			
						if (pubRepRuns != null && pubRepRuns[i] != null)
							pubRepRuns[i].save(!isPersistZeroTxRepEvent(), isPersistPubTableRepStats());
					}
					repStatus					=	subDBRepStatus;
				}
			}
			finally
			{
				/* Free up the publication lock*/
				if (publication != null)
					publication.unlockSync(repGroup.toString() + " synchronize");
			}
		}
		logger.log(Level.CONFIG, "END: PublisherDAO.synchronize");
		return repStatus;
	}

	
	/**
	 * Retrieves subscription server ID,
	 * in case of non-existence creates and returns a new Id.
	 * @param mgmtServerConn
	 * @param subHost
	 * @param subPort
	 * @return subscription server ID value
	 * @throws RepException
	 * @throws SQLException
	 */
    @Override
	public Long getSubServerId(Connection		mgmtServerConn,
							   String			subHost,
							   int				subPort) throws RepException, SQLException
	{
		StringBuilder	queryStrBuffer		=	new StringBuilder();
		String			pubControlSchema	=	PublisherUtil.getPubDBSchemaQualifier(mgmtServerConn);
		if (!hasSubServerIdsListLoaded)
		{
			queryStrBuffer.append("SELECT ").append("sub_server_ip").append(",").
				append("sub_server_port").append(",").
				append("sub_server_id").append(" FROM ").
				append(pubControlSchema).
				append("xdb_sub_servers");
			try (Statement stmt = mgmtServerConn.createStatement();
					ResultSet rs = stmt.executeQuery(queryStrBuffer.toString())) {
				while (rs.next()) {
					subServerIdMap.put(rs.getString(1)+":"+rs.getInt(2), rs.getLong(3));
				}
			}
			queryStrBuffer.setLength(0);
			// The flag is set only after the whole table was read. If the query throws, the next
			// call loads it again. After loading, rows added through other instances are not seen.
			hasSubServerIdsListLoaded	=	true;
		}
		if (subServerIdMap.containsKey(subHost+":"+subPort))
			return subServerIdMap.get(subHost+":"+subPort);
		else
		{
			Long subServerId = getNextSubServerSequenceID(mgmtServerConn, pubControlSchema + "rrep_common_seq");
			/*insert**/
			queryStrBuffer.append(" INSERT INTO").append(" ").
    			   	append(pubControlSchema).append("xdb_sub_servers").
    			   	append(" (").append("sub_server_id").append(","). 
    			   	append("sub_server_ip").append(",").
    			   	append("sub_server_port").append(" )").            
    			   	append(" VALUES").
    			   	append(" (?,?,?)");
			try (PreparedStatement ps = mgmtServerConn.prepareStatement(queryStrBuffer.toString())) {
				ps.setLong(1, subServerId);
				ps.setString(2, subHost);
				ps.setInt(3, subPort);
				ps.execute();
			}
			// No commit is issued here; whether the inserted row persists depends on the caller's
			// connection. The cache entry is added regardless.
			subServerIdMap.put(subHost+":"+subPort, subServerId);
			return subServerId;
		}
	}

	/**
	 * Updates the sub server table.
	 * @param mgmtServerConn
	 * @param subServerId
	 * @param subHost
	 * @param subPort
	 * @throws SQLException
	 */
    public static void updateSubServer(Connection mgmtServerConn,
									   long subServerId, String subHost, int subPort) throws SQLException
	{
		// This static method does not touch any instance's subServerIdMap, so a cached "host:port"
		// key keeps pointing at this id.
		PreparedStatement ps = null;
	    StringBuilder 	  query = new StringBuilder();
		try {
		   	String pubControlSchema = PublisherUtil.getPubDBSchemaQualifier
																(mgmtServerConn);
			query.append("UPDATE ").append(pubControlSchema).append("xdb_sub_servers").append(" SET ").append("sub_server_ip")
				 .append("=?").append(", ").append("sub_server_port").append("=?").append(" WHERE ").append("sub_server_id")
				 .append("=?");
			ps	=	mgmtServerConn.prepareStatement(query.toString());													
			ps.setString(1, subHost);
			ps.setInt(2, subPort);
			ps.setLong(3, subServerId);
			ps.executeUpdate();
		}
		finally {
			RREPConnection.closeStatement(ps);
		}
	}

	
	/**
	 * Deletes the sub server table.
	 * @param mgmtServerConn
	 * @param subServerId
	 * @throws SQLException
	 */
    public static void deleteSubServer(Connection mgmtServerConn, int subServerId) throws SQLException
	{
		// Like updateSubServer, this leaves cached host:port entries in subServerIdMap unchanged.
		PreparedStatement ps = null;
	    StringBuilder 	  query = new StringBuilder();
		try {
		    String pubControlSchema = PublisherUtil.getPubDBSchemaQualifier(mgmtServerConn);
			query.append("DELETE FROM ").append(pubControlSchema).append("xdb_sub_servers").append(" WHERE ")
				 .append("sub_server_id").append("=?");
			ps	=	mgmtServerConn.prepareStatement(query.toString());
			ps.setInt(1, subServerId);
			ps.executeUpdate();
		}
		finally 
		{
			RREPConnection.closeStatement(ps);
		}
	}

    /**
     * @see IPublisher
     */
    @Override
    public long saveSubscriptionData(Long pubDBId,Long pubId, long subId, String subHost, int subPort,TableFilterRule[] tableFilterRules, String customColumnMapping) throws RepException {
        Publication publication;
        try {
            publication = getPublication(pubId);
        } catch (SQLException se) {
            throw new RepException(se);
        }
        Connection mgmtServerConn = null;

        boolean oldAutoCommitMode = false;
        Connection pubConn = null;

        StringBuilder queryStrBuffer = new StringBuilder();
        try {
            mgmtServerConn = ConnectionManager.getInstance().getControlDBConnection().getConnection();
            String pubControlSchema =  ConnectionManager.getInstance().getCtrlDBType().getPubDBCtrlSchemaQualifier();
            // Save the caller's auto-commit mode before turning it off. The finally block restores
            // it, whether the method returns or throws.
            oldAutoCommitMode = mgmtServerConn.getAutoCommit();
            mgmtServerConn.setAutoCommit(false);

            long subServerId = getSubServerId(mgmtServerConn, subHost, subPort);
            // "O" marks an offline snapshot. hasInitialSnapshot treats "O" the same as "Y", so
            // such a subscription counts as already snapshotted.
            String hasInitialSnapshot = "N";

            if (isOfflineSnapshot())
                hasInitialSnapshot = "O";
             //Insert subscription data into xdb_publication_subscriptions table.
            queryStrBuffer.append(" INSERT INTO ").append(pubControlSchema).append("xdb_publication_subscriptions")
            .append(" (").append("pub_id").append(",")
                    .append("sub_server_id").append(",")
                    .append("sub_id").append(",")
                    .append("has_initial_snapshot").append(" ) VALUES (")
               .append(publication.getId()).append(",")
               .append(subServerId).append(",")
               .append(subId).append(",'")
               .append(hasInitialSnapshot).append("')");

        try (Statement stmt = mgmtServerConn.createStatement()){
                stmt.execute(queryStrBuffer.toString());
            }

            boolean isWal = RepConstants.CHANGESET_LOG_MODE.WAL ==  RepConstants.CHANGESET_LOG_MODE.getLogMode(getPubDBConnInfo(pubDBId).getChangesetLogMode());
            if (!isWal) {
                // Runs on the same uncommitted transaction, so the row inserted above is counted.
                // A count of exactly 1 means this is the first subscription on the publication
                // server, and the create-txset and weekly Sunday cleanup jobs are set up only once
                // per publication database in trigger mode.
                if (getPubServerSubCount(mgmtServerConn,pubDBId) == 1) {
                    configureCreateTxSetJob(publication.getPubDBId());
                    //configure cleanup jobs.
                    this.configureCleanupJob(pubDBId, new PublicationServerPreference(RepConstants.JOB_CLEANUP.WEEKDAY, "Sunday", 0, null),RepConstants.REPLICATION_GROUP.SMR);
                }
            }
            // The control-DB insert and any job setup commit together here. Later steps use a
            // separate publisher connection. If one of them throws, these committed rows stay, and
            // the rollback in the catch blocks has nothing left to undo.
            mgmtServerConn.commit();

            pubConn = ConnectionManager.getInstance().getPublisherConnection(publication.getPubDBId()).getConnection();

            queryStrBuffer.setLength(0);

            queryStrBuffer.append(" INSERT INTO ").append(pubDBCtrlSchemaQualifier).append("rrep_publication_subscriptions")
            .append(" (").append("pub_id").append(",")
                    .append("sub_server_id").append(",")
                    .append("sub_id").append(" ) VALUES (")
               .append(publication.getId()).append(",")
               .append(subServerId).append(",")
               .append(subId).append(")");

            try(Statement stmt = pubConn.createStatement()){
                stmt.execute(queryStrBuffer.toString());
            }

            // A mapping that is null, empty or only whitespace is ignored.
            if (customColumnMapping != null && customColumnMapping.trim().length() > 0) {
                populateCustomColumnMapping(pubConn, subId, pubId, customColumnMapping);
            }
            getScheduler().fireMgmtSyncEventsTrigger();

            // If the snapshot is offline,
            // start change set recording for the publication DB.
            if (isOfflineSnapshot()){
                if (isWal){
                    enableWALModeChangeSetRecording(getPubDBConnInfo(pubDBId), publication, RepConstants.REPLICATION_GROUP.SMR);
                    WALDataController.reloadTargetDBList(RepConstants.REPLICATION_GROUP.SMR);
                } else {
                    ArrayList<ITable> pubRepTables = publication.getTablesList();
                    Map schemaMap = PublisherUtil.convertToSchemaMap(pubRepTables, true, false);
                    enableTriggerModeChangeSetRecording(pubConn, schemaMap, publication.getRepGroup(),true);
                }
            }
            // Filter rules are written to the database and also added to the in-memory
            // publication, so both agree without waiting for a reload.
            if (tableFilterRules != null && tableFilterRules.length > 0) {
                saveFilterRules(tableFilterRules, subId, pubId,false);
                for (TableFilterRule filterRule : tableFilterRules) {
                    publication.addFilterRule(subId,filterRule);
                }
            }
            loadSubDBConnInfo(pubId, true);
            publication.setReloadState(true);
            return subServerId;
        } catch (SQLException ex) {
            try {
                if (mgmtServerConn != null)
                    mgmtServerConn.rollback();
            } catch (SQLException e) {
                //ToDo: log error or throw error
            	e.printStackTrace();
            }
            throw new RepException(ex.getMessage());
        } catch (RepException ex) {
            try {
                if (mgmtServerConn != null)
                    mgmtServerConn.rollback();
                // Only the SQL Server publisher removes the create-txset and cleanup jobs when a
                // RepException occurs. The other database types keep whatever jobs already exist.
                if (this instanceof SQLServerPublisherDAO) {
                    removeCreateTxSetJob(publication.getPubDBId());
                    removeCleanupJob(pubDBId,RepConstants.REPLICATION_GROUP.SMR);
                }
            } catch (SQLException e) {
                //ToDo: log error or throw error
            	e.printStackTrace();
            }
            throw new RepException(ex.getMessage());
        }  finally {
            if (mgmtServerConn != null) {
                try {
                    mgmtServerConn.setAutoCommit(oldAutoCommitMode);
                } catch (SQLException ex) {
                    //ToDo: log error or throw error
                	ex.printStackTrace();
                }
            }
            RREPConnection.closeConnection(pubConn);
            RREPConnection.closeConnection(mgmtServerConn);
        }
    }

    /**
     * @see IPublisher
     */
    @Override
    public void updateSubServerIdRecord(Integer subServerId,
            String newSubServerHost,Integer newSubServerPort) throws RepException {
        StringBuilder queryStrBuffer = new StringBuilder();
        try (Connection mgmtServerConn = ConnectionManager.getInstance().getControlDBConnection().getConnection()){
            String pubControlSchema =  ConnectionManager.getInstance().getCtrlDBType().getPubDBCtrlSchemaQualifier();
            // The host is bound as a parameter, while the port and id are appended as numbers. A
            // null subServerId renders as "=null", which matches no row, so nothing is updated.
            queryStrBuffer.append(" UPDATE ").append(pubControlSchema).append("xdb_sub_servers")
            .append(" SET ").append("sub_server_ip").append("=?")
            .append(",").append("sub_server_port").append("=")
            .append(newSubServerPort).append(" WHERE ")
            .append("sub_server_id").append("=")
            .append(subServerId);

            try (PreparedStatement stmt = mgmtServerConn.prepareStatement(queryStrBuffer.toString())){
                stmt.setString(1, newSubServerHost);
                stmt.execute();
            }

        } catch (Exception ex) {
            throw new RepException(ex.getMessage());
        }
    }

    protected long getNextSubServerSequenceID(Connection connection, String sequenceName) throws RepException {
        Statement stmt = null;
        ResultSet rs = null;
        long nextSubServerIDValue = 0;
        try {
            stmt = connection.createStatement();
            String seqIDQuery = "";

            // The sequence syntax is chosen by database product name. Oracle reads NEXTVAL from
            // DUAL, SQL Server is handled by PublisherUtil, and every other product uses
            // nextval('name').
            if (connection.getMetaData().getDatabaseProductName().contains("Oracle")) {
                seqIDQuery = "SELECT " + sequenceName + ".NEXTVAL AS nextID from DUAL";
            } else {
                if (connection.getMetaData().getDatabaseProductName().contains("Microsoft SQL Server")) {
                    // Returning from inside try still runs the finally block, which closes the
                    // statement created above.
                    return PublisherUtil.getNextSequenceIDSQLServer(connection,sequenceName, "");
                }
                seqIDQuery = "SELECT nextval('" + sequenceName + "') AS nextID";
            }

            rs = stmt.executeQuery(seqIDQuery);
            if (rs.next()) {
                nextSubServerIDValue = rs.getLong("nextID");
            } else {
                throw new RepException("general.error",new Object[] {"Could not execute sequence to retrieve next id."});
            }
        } catch (SQLException sqle) {
            throw new RepException("general.error",new Object[] {"Unable to obtain next sequence id due to - "+sqle.getMessage()});
        } finally {
            //close statement and resultset.
            EDBConnection.closeResultSet(rs);
            EDBConnection.closeStatement(stmt);
        }
        return nextSubServerIDValue;
    }

    /**
     * @see IPublisher
     */
    @Override
    public boolean removeSubscription(Long pubId,Long subId,Long subDBId,Long subServerId,
            String subHost, Integer subPort,boolean firstAttempt)
                    throws RepException {

        Connection conn = null;
        Statement stmt = null;
        Connection pubDBConn = null;
        Statement pubStmt = null;
        Publication publication = null;
        try {
            logger.log(Level.INFO, "Removing subscription with sub id {0}...", subId);

            // On the first attempt a lookup failure is thrown. On later attempts it is only
            // logged, and the removal ends there as done, since every step below needs the
            // publication. SQL errors in the deletion block below are swallowed on later attempts
            // too, so the rest of the cleanup keeps going.
            try {
                publication = getPublication(pubId);
            } catch(RepException re) {
                if (firstAttempt)
                    throw re;
                else {
                    logger.log(Level.WARNING, "Error removing subscription!", re);
                    return true;
                }
            }
            pubDBConn = ConnectionManager.getInstance().getPublisherConnection(publication.getPubDBId()).getConnection();
            conn = ConnectionManager.getInstance().getControlDBConnection().getConnection();
            String pubControlSchema =  ConnectionManager.getInstance().getCtrlDBType().getPubDBCtrlSchemaQualifier();

            // Captured before any removal so the later teardown and job removal branch on the mode
            // the publication had.
            boolean triggerReplicationMode = publication.getChangesetLogMode() == RepConstants.CHANGESET_LOG_MODE.TRIGGER;
            try {
                stmt = conn.createStatement();

                //remove mapping for Subscription and publication db server.
                StringBuilder queryStmt = new StringBuilder();
                queryStmt.append(" DELETE FROM ").append(pubControlSchema).append("xdb_publication_subscriptions")
                .append(" WHERE ").append("pub_id").append("=").append(pubId).append(" AND ")
                     .append("sub_id").append("=").append(subId).append(" AND ")
                     .append("sub_server_id").append("=").append(subServerId);

                stmt.execute(queryStmt.toString());
                //remove subscription from publication database

                pubStmt = pubDBConn.createStatement();

                StringBuilder queryBuffer = new StringBuilder();
                queryBuffer.append("Delete from ").append(pubDBCtrlSchemaQualifier).append("rrep_publication_subscriptions")
                .append(" where ").append("sub_id").append("=").append(subId);
                pubStmt.execute(queryBuffer.toString());

                queryBuffer.setLength(0);
                // Delete the tx monitor rows first. The subquery finds their set ids in
                // rrep_txset, so deleting the txsets first would leave the monitor rows behind,
                // because the subquery would then match nothing.
                queryBuffer.append("DELETE FROM ").append(pubDBCtrlSchemaQualifier).append("rrep_tx_monitor")
                            .append(" WHERE ").append("tx_set_id").append(" IN (")
                            .append("SELECT ").append("set_id").append(" FROM ")
                            .append(pubDBCtrlSchemaQualifier).append("rrep_txset").append(" WHERE ").append("sub_id")
                            .append("=").append(subId).append(")");

                pubStmt.execute(queryBuffer.toString());
                queryBuffer.setLength(0);
               // delete txsets of this subscription
                queryBuffer.append("Delete from ").append(pubDBCtrlSchemaQualifier).append("rrep_txset")
                .append(" where ").append("sub_id").append("=").append(subId);

                pubStmt.execute(queryBuffer.toString());

                // Delete replication history of this subscription
                deletePubSubRepHistory(RepConstants.REPLICATION_GROUP.SMR, pubId, subServerId, subId);

                // Delete row corresponding to this sub from xdb_publication_filter_rule
                queryBuffer.setLength(0);
                // Filter rules are keyed by target_db_id, which holds the subscription id here.
                queryBuffer.append("DELETE FROM ").append(pubControlSchema).append("xdb_publication_filter_rule")
                            .append(" WHERE ").append("target_db_id")
                            .append("=").append(subId);
                stmt.execute(queryBuffer.toString());

                // Delete from memory map
                publication.removeFilterRuleforPubDB(subId);
                // remove all custom expressions associated
                removeCustomMapExpresionAssociatedWithDb(pubId, subId, pubDBConn);

            } catch(SQLException sqle) {
                if (firstAttempt)
                    throw new RepException("general.mgmt_svr_db_conn_error",new Object[] {sqle.getMessage()});
            }

            // The last subscription of this publication is gone. In trigger mode the table
            // triggers are re-enabled and a fresh txset is created. In WAL mode streaming is
            // stopped, the replication slot is dropped and the cached controller is discarded.
            // Errors in this block are only logged.
            if(getPubSubCount(pubId) == 0) { //The subscription removed was the last subscription for a publication.
            try {
                try {
                    // Only publications with rep type "T" get the trigger or WAL teardown. Other
                    // types skip straight to job removal.
                    if (publication.getPubRepType().equals("T")) {
                        if (triggerReplicationMode){ //trigger mode.
                            // Enable triggers on all publication tables.
                            for (ITable table:publication.getTablesList()){
                                enableTableTriggers(
                                        Utility.removeEnclosingQuotes(table.getSchemaName()),
                                        table.getName(true),
                                        table.isSchemaNameCaseSensitive(),
                                        table.isCaseSensitive(),
                                        pubDBConn,
                                        false,
                                        RepConstants.REPLICATION_GROUP.SMR,
                                        table.getParentPublication().isParentBDRNode());
                            }

                            // Create a transaction set for this publication.
                            replicationHandler.createTxSet(pubDBConn, publication, RepConstants.REPLICATION_GROUP.SMR);
                        } else {
                            // Clear up replication slot.
                            WALDataController walDataController = WALDataController.getInstance(this,publication,getPubDBConnInfo(publication.getPubDBId()),RepConstants.REPLICATION_GROUP.SMR);
                            // getInstance may return null. In that case there is no streaming or
                            // slot to tear down.
                            if (walDataController != null) {// Stop streaming.
                                if (walDataController.isStreamingInProgress())
                                    walDataController.stopStreaming(true,true);
                                // Drop replication slot.
                                if (walDataController.isReplicationSlotExist(pubDBConn))
                                    walDataController.dropReplicationSlot(pubDBConn,true);
                                WALDataController.clearPublicationCache(publication);
                                WALDataController.removeInstance(walDataController);
                            }
                        }
                        /* Txset status set to D for P and R txsets of the subscription */
                        replicationHandler.updateTxSetStatus(pubDBConn,publication.getId(), subId, "P", "D", RepConstants.REPLICATION_GROUP.SMR);
                        replicationHandler.updateTxSetStatus(pubDBConn, publication.getId(), subId, "R", "D", RepConstants.REPLICATION_GROUP.SMR);
                    }
                } catch(SQLException | RepException e) {
                    //ToDo: Just log this exception for now.
                	logger.warning(e.getMessage());
                }

                //remove create txset and cleanup jobs configured for pub db on publication server
                //once no more subscriptions are there.
                if (triggerReplicationMode && getPubServerSubCount(conn,publication.getPubDBId()) == 0) {
                    removeCreateTxSetJob(publication.getPubDBId());
                    removeCleanupJob(publication.getPubDBId(),RepConstants.REPLICATION_GROUP.SMR);
                }
                invalidateSubServerCache();
            } catch(SQLException sqle) {
                if (firstAttempt)
                    throw new RepException("publisher.source_svr_db_conn_error",new Object[] {sqle.getMessage()});
            }
            }

            // The subscription DB connection is released, and the cached connection info is
            // invalidated, only when the count is at most one.
            if (getSubDBSubscriptionCount(conn,subDBId) <= 1 ) {
                // Release the subscription DB connection
                // if all subscriptions for the sub DB have been removed.
                ConnectionManager.getInstance().releaseSubDBConnection(subDBId);

                if (publication.hasWALModeReplication()) {
                    //preprare a new stream of target db for wal mode
                    WALDataController.reloadTargetDBList(RepConstants.REPLICATION_GROUP.SMR);
                }
                cachePubSubDBConnInfo.invalidate(publication.getId());
            }

            logger.log(Level.INFO, "Subscription with sub id {0} removed.", subId);

            RepStatMonitor.getInstance().removePubRepStat(pubId);
            loadPubRepHistory(publication);
            publication.setReloadState(true);
            return true;
        } catch (SQLException ex) {
        	// In case of error with subscription, metadata might have already been removed.
            // Return true if error is related to table not present.
        	if ((ex.getSQLState() != null && ex.getSQLState().equals("00201")) || (ex.getErrorCode() == 942)) {
                       return true;
                   }
        	throw new RepException("publisher.remove_sub_error", new Object[] {ex.getMessage()});

        } finally {
            RREPConnection.closeStatement(stmt);
            RREPConnection.closeStatement(pubStmt);

            RREPConnection.closeConnection(pubDBConn);
            RREPConnection.closeConnection(conn);
        }
    }

    /**
     * @see IPublisher
     */
    @Override
    public boolean hasInitialSnapshot(Long subServerId,Long subId,RepConstants.REPLICATION_GROUP repGroup) throws RepException{
        // A null status means the subscription is not registered, and that is an error. Any status
        // other than "Y" or "O", in any letter case, returns false.
        String status = getPubSubInitialSnapshotStatus(subServerId, subId,repGroup);
        if (status != null) {
            return status.equalsIgnoreCase("Y") || status.equalsIgnoreCase("O");

        } else {
            throw new RepException("publisher.sub_not_registered",new Object[] {subServerId,subId});
        }
    }

    /**
     * @see IPublisher
     */
    @Override
    public boolean removeShadowTableHistory(Long pubId) throws RepException {

        Connection conn = null;
        try {
            logger.log(Level.INFO, "Running shadow table cleanup operation for Publication database id {0}...", pubId);
            Publication publication = getPublication(pubId);

            conn = ConnectionManager.getInstance().getPublisherConnection(publication.getPubDBId(),this.publicationDBType).getConnection();
            removeShadowTableHistory(publication, conn);

            logger.log(Level.INFO, "Shadow table cleanup operation completed for Publication database id {0}.", pubId);

            return true;

        } catch(SQLException sqle) {
            throw new RepException("general.error",new Object[] {sqle.getMessage()});
        } finally {
            RREPConnection.closeConnection(conn);
        }
    }

    @Override
    public boolean removeShadowTableHistoryByPubDB(long pubDBID) throws RepException {
        try {
            this.executeJobCleanup(pubDBID);
            return true;
        } catch (SQLException ex) {
            throw new RepException(ex.getMessage());
        }
    }

    @Override
    public boolean removeMMRClusterShadowTableHistory(long pubId) throws RepException {
        ExecutorService cleanupExecuterPool = null;
        try {
            Publication publication = getPublication(pubId);
            List<DBConnInfo> tmpListPubDBConnInfo = getPubDBConnInfo(RepConstants.REPLICATION_GROUP.MMR);
            // Return false when no MMR publication database is registered, before any pool is
            // created.
            if (tmpListPubDBConnInfo.isEmpty())
                return false;
            // The empty case has already returned, so the pool size is at least 1.
            // newFixedThreadPool rejects 0. There is one thread per MMR publication database, so
            // all cleanups run at once.
            cleanupExecuterPool = Executors.newFixedThreadPool(tmpListPubDBConnInfo.size());
            Collection<ShadowTableCleanupTask> listShadowTableCleanupTask = new ArrayList<>();
            for (DBConnInfo pubDBConnInfo : tmpListPubDBConnInfo) {
                ShadowTableCleanupTask shadowTableCleanupTask = new ShadowTableCleanupTask(this, publication, pubDBConnInfo);
                listShadowTableCleanupTask.add(shadowTableCleanupTask);
            }
            // invokeAll blocks until every task has finished. Any task failure stays inside the
            // returned futures, which are not read here, so the method still reaches return true.
            cleanupExecuterPool.invokeAll(listShadowTableCleanupTask);
        } catch (Exception ex) {
            throw new RepException("general.error", new Object[]{ex.getMessage()});
        } finally {
            // Shut the pool down in every case, including after a failure. Otherwise its worker
            // threads would stay alive.
            if (cleanupExecuterPool != null)
                cleanupExecuterPool.shutdown();
        }

        return true;
    }

	/**
	 * The caller owns pubDBConn and closes it. Only the callable statement is closed here.
	 */
    protected void removeShadowTableHistory(Publication publication, Connection pubDBConn) throws SQLException {
		CallableStatement cstCleanupShadowTable = null;
		String queryCleanupShadowTable = "{call "
		        + publicationDBType.getPubDBCtrlSchemaQualifier()
		        + publicationDBType.getPubDBCtrlPackageQualifier();
		 try {
			 // SQL Server's procedure takes only the publication id. The others also take the tx
			 // monitor threshold time. For example, the call becomes "{call
			 // <schema><package>CleanupShadowTables(?,?)}".
			 if (publicationDBType == RepConstants.DATABASE_TYPE.SQLSERVER) {
				 queryCleanupShadowTable += "CleanupShadowTables(?)}";
			 }
			 else {
				 queryCleanupShadowTable += "CleanupShadowTables(?,?)}";
			 }
			 cstCleanupShadowTable = pubDBConn.prepareCall(queryCleanupShadowTable);

			 cstCleanupShadowTable.setLong(1, publication.getId());

	            if (publicationDBType != RepConstants.DATABASE_TYPE.SQLSERVER) {

	            	cstCleanupShadowTable.setInt(2, ReplicationHandler.getTxMonitorThresholdTime());
	            }

	            cstCleanupShadowTable.executeUpdate();
		 } finally {
			 RREPConnection.closeStatement(cstCleanupShadowTable);
		 }
	}

    /**
     * @see IPublisher
     */
    @Override
    public boolean hasSubscriptionDependency(Long pubId) throws RepException {
        StringBuffer sb = new StringBuffer();
        Statement stmt = null;
        ResultSet rs = null;
        Connection conn = null;
        try {

            conn =  ConnectionManager.getInstance().getControlDBConnection().getConnection();
            String pubControlSchema =  ConnectionManager.getInstance().getCtrlDBType().getPubDBCtrlSchemaQualifier();

            sb.append(" SELECT ").append("pub_id")
            .append(" FROM ").append(pubControlSchema).append("xdb_publication_subscriptions")
            .append(" WHERE ").append("pub_id")
            .append("=").append(pubId);

            // Any single matching row is enough, so only the first row is checked.
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sb.toString());
            if (rs.next()) {
                return true;
            } else {
                return false;

            }

        } catch(SQLException ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
            throw new RepException("publisher.unpublish_error",new Object[] {ex.getMessage()});
        } finally {
            RREPConnection.closeResultSet(rs);
            RREPConnection.closeStatement(stmt);

            RREPConnection.closeConnection(conn);
        }
    }

    protected boolean resetSequenceID(Connection connection,String sequenceName, String schemaName, long newSequenceValue) throws RepException {
      return PublisherUtil.resetSequenceID(connection, sequenceName, schemaName, newSequenceValue, 0L);
    }

    /**
     * The history cleanup is always scheduled for non-MMR databases. For MMR it is scheduled only
     * when isMDN is set. A scheduling failure is logged, not thrown.
     */
    public void addHistoryCleanupScheduler(long PubDBId,boolean isMMR,boolean isMDN) {

        boolean isAddCleanupScheduler = false;

        if (isMMR) {
            if (isMDN)
                isAddCleanupScheduler = true;
        }
        if (!isMMR) {
            isAddCleanupScheduler = true;
        }
        if (isAddCleanupScheduler) {
            try {
                scheduleHistoryCleanupJob(String.valueOf(PubDBId), isMMR);
            } catch (RepException ex) {
                logger.log(Level.WARNING, "An error encountered while adding history cleanup scheduler." ,ex);
            }
        }
    }

    
    /**
     * The third set_config argument false makes the setting last for the session, not just the
     * transaction. The method returns true only when the returned value equals the requested one.
     */
    private boolean setDDLRepInBDR(Connection dbConn, boolean valueForDDLRep) {
		boolean isPubBDRNode = checkBDRNode(dbConn);
		if (!isPubBDRNode) {
			logger.log(Level.INFO,
					"DDL Replication setting is applicable only for a BDR node.");
			return false;
		} else {
			StringBuilder query = new StringBuilder();

			if (valueForDDLRep) {
				query.append("SELECT set_config('bdr.ddl_replication', 'on', false);");
			} else {
				query.append("SELECT set_config('bdr.ddl_replication', 'off', false);");
			}

			try (Statement stmt = dbConn.createStatement();
					ResultSet rs = stmt.executeQuery(query.toString())) {
				// With no row returned, "any" matches neither value, so the method reports
				// failure.
				String result = "any";
				if (rs.next()) {
					result = rs.getString(1);
				}
				if (valueForDDLRep) {
					if (result.equals("on")) {
						logger.log(Level.INFO, "DDL Replication turned ON for BDR node.");
						return true;
					}
				} else {
					if (result.equals("off")) {
						logger.log(Level.INFO, "DDL Replication turned OFF for BDR node.");
						return true;
					}
				}

				logger.log(Level.WARNING, "DDL Replication could not be set for BDR node!");
				return false;
			} catch (SQLException sqle) {
				logger.log(Level.SEVERE, "DDL Replication configuration not supported! Error: {0}",
						sqle.getMessage());
				return false;
			}
		}
	}

    private boolean checkBDRNode(Connection dbConn) {
		if (!publicationDBType.isPGFamily()) {
			logger.log(Level.CONFIG, "BDR supports only PG and EDB.");
			return false;
		}

		String query = "SELECT bdr.bdr_version_num()";
		try (Statement stmt = dbConn.createStatement(); ResultSet rs = stmt.executeQuery(query)) {
			int result = 0;
			if (rs.next()) {
				result = rs.getInt(1);
			}
			// Versions below 50200 are rejected, and so is 0 when the query returns no row.
			if (result >= 50200) {
				logger.log(Level.INFO, "BDR node version {0} added as a Publisher.", result);
				return true;
			} else {
				logger.log(Level.INFO, "BDR node version {0} not supported.", result);
				return false;
			}
		} catch (SQLException sqle) {
			logger.log(Level.INFO, "BDR node version query not supported. Reason: {0}", sqle.getMessage());
			return false;
		}
	}

    /* (non-Javadoc)
     * @see com.drararix.replication.backend.dao.publisher.IPublisher#addPubDB
     */
    @Override
	public long addPubDB(String host, int port, String db,
			String user, String password, int dbMode, boolean oraServiceNameFlag, String repGroup, boolean isMDN,
			int nodePriority, TableFilterRule[] tableFilterRule, String urlOptions, String changesetLogMode)
					throws RepException {
		// IMPORTANT: java.sql.Connection needs to be closed, IRREPConnection is pooled and
		// needs to be released
		Connection pubDBConn = null;

		IRREPConnection rrepCon = null;

		boolean isNewMgmtServer = false;

		try {
			boolean isMMR;
			isMMR = RepConstants.REPLICATION_GROUP.getRepGroup(repGroup) == RepConstants.REPLICATION_GROUP.MMR;

			// A controller on Oracle or SQL Server cannot take an Oracle or SQL Server publication
			// database. This is checked before any connection is made to the new database.
			if (ConnectionManager.getInstance().getControlDBConnection() != null
					&& (ConnectionManager.getInstance().getCtrlDBType() == RepConstants.DATABASE_TYPE.ORACLE
							|| ConnectionManager.getInstance().getCtrlDBType() == RepConstants.DATABASE_TYPE.SQLSERVER)
					&& (this.publicationDBType == RepConstants.DATABASE_TYPE.SQLSERVER
							|| this.publicationDBType == RepConstants.DATABASE_TYPE.ORACLE)) {
				throw new RepException("non_pg_ppas_controller.restricted", null);
			}

			// test the connection with the decrypted password
			rrepCon = ConnectionManager.getInstance().getDBConnection(host,
					String.valueOf(port), db, user,
					DESDecrypter.getInstance(Utility.getPasswordEncryptionMethod()).decrypt(password),
					RepConstants.DATABASE_TYPE.getDatabaseType(dbMode), oraServiceNameFlag, urlOptions);

			// The connection is validated before the non-pooled connection is taken, so bad
			// credentials fail here with nothing created yet.
			rrepCon.validateConnection(false, 0);

			// if ok then return the non-pooled java.sql.Connection
			pubDBConn = rrepCon.getNonPooledConnection();
			// BDR
			checkBDRNode(pubDBConn);

			// WAL mode needs at least one free replication slot. This is checked before any schema
			// is created, so the failure leaves the target database unchanged.
			if (changesetLogMode.equalsIgnoreCase(RepConstants.CHANGESET_LOG_MODE.WAL.getChar())) {
				int slots = WALDataController.getAvailableReplicationSlots(pubDBConn);

				if (slots <= 0)
					throw new RepException("replication_slot_not_available", null);
			}

			// Check for database type compatibility
			if (publicationDBType != RepConstants.DATABASE_TYPE.SQLSERVER && publicationDBType != RepConstants.DATABASE_TYPE.ORACLE
					&& !publicationDBType.toString().equalsIgnoreCase(
							pubDBConn.getMetaData().getDatabaseProductName())) {
				logger.warning("The selected Database Type is not " + "compatible with the target "
						+ "database product " + pubDBConn.getMetaData().getDatabaseProductName()
						+ "!");
				throw new RepException("publisher.database_type_conflict", null);
			}

			if (repGroup.equalsIgnoreCase(RepConstants.REPLICATION_GROUP.MMR.getChar()) && !isMDN) {
				RepConstants.DATABASE_TYPE mdnDBType = RepConstants.DATABASE_TYPE
						.getDatabaseType(this.getMDNDBMode());
				RepConstants.DATABASE_TYPE targetDBType = RepConstants.DATABASE_TYPE
						.getDatabaseType(dbMode);

				// A non-MDN MMR node must be the same type as the MDN. The only exception is
				// ENTERPRISEDB_PGMODE and POSTGRESQL, which may pair in either direction.
				if (mdnDBType != targetDBType
						&& (!(mdnDBType == RepConstants.DATABASE_TYPE.ENTERPRISEDB_PGMODE && targetDBType == RepConstants.DATABASE_TYPE.POSTGRESQL))
						&& (!(mdnDBType == RepConstants.DATABASE_TYPE.POSTGRESQL && targetDBType == RepConstants.DATABASE_TYPE.ENTERPRISEDB_PGMODE))) {
					throw new RepException("publisher.mmr_database_different", null);
				}

				// The MDN must already own a publication before another MMR node can join it.
				if (this.getMMRMDNPublicationCount(this.getMDNDBId()) == 0) {
					throw new RepException("publisher.mmr_no_publication_mdn", null);
				}

				PublicationNode pubNode = null;

				PublicationDatabaseNode[] pubDBNodes = this.getPublicationDatabaseNodes();

				for (PublicationDatabaseNode pubDBNode : pubDBNodes) {
					if (pubDBNode.getRepGroup() == RepConstants.REPLICATION_GROUP.MMR
							&& pubDBNode.isMDN()) {
						// The first child of the MDN tree node is taken as the MMR publication.
						pubNode = (PublicationNode) pubDBNode.getChildAt(0);
						break;
					}
				}

				if (pubNode != null) {
					// check if table with Range data type then check server version.
					boolean hasRangeDataType = pubNode.hasTableWithRangeType();

					// Tables with range types need a PostgreSQL-family server at version 9.2 or
					// later.
					if (hasRangeDataType
							&& (publicationDBType == RepConstants.DATABASE_TYPE.ENTERPRISEDB
									|| publicationDBType == RepConstants.DATABASE_TYPE.POSTGRESQL || publicationDBType == RepConstants.DATABASE_TYPE.ENTERPRISEDB_PGMODE)
							&& (RREPConnection.getDBServerMajorMinorVersion(pubDBConn) < 9.2F)) {
						// MMR publication having Range datatype tables Add it as MMR
						// publication
						throw new RepException(
								Messages.getString("range_datatype_db_add_mmr"));
					}
				}
			}

			// check user rights
			if (!this.hasRREPAdminPrivileges(pubDBConn, false)) {
				logger.severe("User rights invalid.");
				if (this instanceof SQLServerPublisherDAO) {
					throw new RepException("publisher.sql_server_insufficient_privileges", null);
				} else {
					// Servers at version 19 or above also need CREATE JOB, so the listed
					// privileges differ.
					if (RREPConnection.getDBServerMajorMinorVersion(pubDBConn) >= 19) {
						throw new RepException(
								"publisher.insufficient_privileges",
								new Object[] { "\n1. CONNECT\n" + "2. RESOURCE\n"
										+ "3. CREATE TRIGGER\n" + "4. CREATE JOB" });
					} else {
						throw new RepException(
								"publisher.insufficient_privileges",
								new Object[] { "\n1. CONNECT\n" + "2. RESOURCE\n"
										+ "3. CREATE TRIGGER" });
					}
				}
			}

			// Test if RREP_ADMIN schema exists
			if (!isCtrlSchemaInPubDBEmpty(pubDBConn)) {
				if (!isCtrlSchemaInPubDBComplete(pubDBConn)) {

					if (publicationDBType == RepConstants.DATABASE_TYPE.ENTERPRISEDB
							|| publicationDBType == RepConstants.DATABASE_TYPE.POSTGRESQL
							|| publicationDBType == RepConstants.DATABASE_TYPE.ENTERPRISEDB_PGMODE) {
						if (isReplicationControlSchemaInitialized(pubDBConn)) {
							throw new RepException(
									"publisher.control_db_not_allowed_as_pub_db", null);
						} else {
							throw new RepException("publisher.addDBPartialError", null);
						}
					} else {
						throw new RepException("publisher.addDBPartialError", null);
					}
				} else {
					// control schema already exists completely
					throw new RepException("publisher.addDBError", null);
				}
			}

			// If the RREP_PKG package already exists, the database is treated as already
			// registered.
			if (isPakageExist(pubDBConn, "RREP_PKG")) {
				throw new RepException("publisher.addDBError", null);
			}

			boolean nonMDNMMRPubDB = (!isMDN && isMMR);

			// create the publication control schema as pubUser
			createControlSchemaInPubDB(pubDBConn, user,
					RepConstants.REPLICATION_GROUP.getRepGroup(repGroup));
			/* create the management control schema */
			createMgmtControlSchema(pubDBConn);

			// WHEN conditions on triggers are used only on PostgreSQL-family servers at version 9
			// or above. Every other type gets false.
			boolean hasWhenTriggerConditionSupport = false;
			if (publicationDBType == RepConstants.DATABASE_TYPE.ENTERPRISEDB
					|| publicationDBType == RepConstants.DATABASE_TYPE.POSTGRESQL
					|| publicationDBType == RepConstants.DATABASE_TYPE.ENTERPRISEDB_PGMODE) {
				hasWhenTriggerConditionSupport = (RREPConnection
						.getDBServerMajorMinorVersion(pubDBConn) >= 9);
			}
			initScheduler(pubDBConn, user, hasWhenTriggerConditionSupport);
			// init for publisher scheduler
			createSubMgmtSchema(pubDBConn);
			createSubMgmtSchemaSequences(pubDBConn);
			createSubMgmtSchemaTables(pubDBConn);
			createSubControlSchemaFunctions(pubDBConn, false);
			initSubScheduler(pubDBConn, user, hasWhenTriggerConditionSupport);

			// Create foreign key related constraints
			createForeignKeysInControlSchema(pubDBConn);

			// the first publication database becomes the control database
			if (ConnectionManager.getInstance().getControlDBConnection() == null) {
				try {
					String database = db;
					if (this instanceof OraPublisherDAO && oraServiceNameFlag) {
						database = OraConnection
								.prependServiceNamePlaceHolder(database);
					}
					ConnectionManager.saveControlDBConnInfo(publicationDBType, host, String
							.valueOf(port), database, user, password, urlOptions);
					ConnectionManager.getInstance().getControlDBConnection();
					isNewMgmtServer = true;
				} catch (IOException ex) {
					Logger.getLogger(PublisherDAO.class.getName()).log(Level.SEVERE, null, ex);
				}
			}

			// The database OID is read only in WAL mode and stays 0 otherwise.
			long pubDBOID = 0;
			if (changesetLogMode.equalsIgnoreCase(RepConstants.CHANGESET_LOG_MODE.WAL.getChar())) {
				pubDBOID = dbHandler.readDatabaseOID(pubDBConn, db);
			}
			long pubDBID;

			/*
			 * No sync queries must get executed from
			 * controller while registering any new tNode
			 */
			try {
				// Controller sync queries are held off while the node row is saved and listed. The
				// finally releases the lock even if the save throws.
				SyncEventsJob.acquireSyncQueryLock("addPubDB");

				pubDBID = savePubDBConnInfo(host, port, db, user, password, dbMode,
						oraServiceNameFlag, repGroup.toUpperCase(), isMDN, nodePriority,
						urlOptions, changesetLogMode, pubDBOID);

				// add to node list which are being created
				nodeUnderCreationList.add(pubDBID);

			} finally {
				SyncEventsJob.releaseSyncQueryLock("addPubDB");
			}

			// A fresh controller starts its scheduler. Otherwise the new database's
			// rrep_common_seq is set to the controller's last value, so ids continue from there.
			if (isNewMgmtServer) {
				/* initialize scheduler and save its info */
				setPublicationDBType(publicationDBType);
				startScheduler(publicationDBType, true);
				scheduleSyncEventJob();
			} else {
				// reset rrep_common_seq
				java.sql.Connection conn = null;
				try {
					// get the last sequence id from db
					conn = ConnectionManager.getInstance().getControlDBConnection()
							.getConnection();
					long lastSequence = PublisherUtil.getLastSequenceID(conn,
							"rrep_common_seq", "_edb_replicator_pub");

					// update this value against new publication
					resetSequenceID(pubDBConn, "rrep_common_seq", "_edb_replicator_pub",
							lastSequence);
				} finally {
					RREPConnection.closeConnection(conn);
				}
			}
			// add history cleanup job for the publication database
			this.addHistoryCleanupScheduler(pubDBID, isMMR, isMDN);

			// Store the Publication Database properties
			Properties prop = new Properties();
			prop.put("my_db_id", String.valueOf(pubDBID));
			prop.put("my_db_rep_group", repGroup);
			prop.put("add_table_snapshot", "xdb");
			prop.put("last_mcr_timestamp", "null");

			// In case of MMR - we need to insert rows against
			// txset_max_sync_id and slot_last_ack_lsn
			Publication publication = null;
			// Row 0 of the MDN publication list is used, with column 3 as the publication id and
			// column 2 as its name. For pubID 12 the keys become "12_txset_max_sync_id" and
			// "12_slot_last_ack_lsn", both "0".
			if (nonMDNMMRPubDB) {
				String[][] pub = this.getPublicationList(mdnDBId, false);
				long pubID = Long.parseLong(pub[0][3]);

				// get the publicaion object
				publication = this.getPublication(pubID);

				prop.put(pubID + "_" + "txset_max_sync_id", "0");
				prop.put(pubID + "_" + "slot_last_ack_lsn", "0");

				// Since adding new publication to MMR Publication hence invalidate its
				// publications
				cacheMMRPubGroup.invalidate(pubID);

				// add the entry of new publication id to rrep_lock for
				// "CREATE TRANSACTION SET"
				String pubName = pub[0][2];
				insertPubIdIntoRREPLock(pubID, pubName, pubDBConn);
			}

			// save the preferences
			this.savePubDBProperties(prop, pubDBID, dbMode);

			// save filter rules for non-mdn MMR publication
			if (nonMDNMMRPubDB && tableFilterRule != null && tableFilterRule.length > 0) {
				// publication is set whenever nonMDNMMRPubDB is true, so it is never null here.
				saveFilterRules(tableFilterRule, pubDBID, publication.getId(), false);
			}

			// add non-mdn MMR database publication info
			if (nonMDNMMRPubDB) {
				// "N" means no initial snapshot and "O" means an offline snapshot.
				String hasInitialSnapshot = "N";

				if (isOfflineSnapshot()) {
					hasInitialSnapshot = "O";
				}

				saveNonMDNMMRDatabasePublicationInfo(pubDBID, hasInitialSnapshot);
			}

			// Recording the MDN here is what later non-MDN MMR adds rely on.
			if (isMDN) {
				mdnDBId = pubDBID;
				mdnDBType = dbMode;
			}
			else if(nonMDNMMRPubDB && tableFilterRule != null && tableFilterRule.length > 0){
				for (TableFilterRule filterRule : tableFilterRule) {
					publication.addFilterRule(pubDBID, filterRule);
				}
			}

			// Schedule the transaction set creation job for non WAL
			// mode MMR tNodes
			if ((isMMR && nonMDNMMRPubDB)
					&& (!changesetLogMode.equalsIgnoreCase(RepConstants.CHANGESET_LOG_MODE.WAL.getChar()))) {
				this.configureCreateTxSetJob(pubDBID);

				// adding default properties for TXN set
				PublicationServerPreference pubDBPref = new PublicationServerPreference(
						RepConstants.JOB_CLEANUP.WEEKDAY, "Sunday", 0, null);

				// configure the interval(weekly) based mmr transaction set cleanup
				// background job
				this.configureCleanupJob(pubDBID, pubDBPref,
						RepConstants.REPLICATION_GROUP.MMR);
				// job for mdn when second node is added
				if (this.getMMRDBCount(this.mdnDBId) == 2) {
					this.configureCleanupJob(mdnDBId, new PublicationServerPreference(
							RepConstants.JOB_CLEANUP.WEEKDAY, "Sunday", 0, null),
							RepConstants.REPLICATION_GROUP.MMR);
					this.configureCreateTxSetJob(mdnDBId);
				}
			}

			//start syncing events on first tNode addition.
			try {
				// A sync failure is only logged, and the node stays registered.
				SyncEventsJob.syncControllerEvents("addPubDB", pubDBID, true);
			} catch (RepException re) {
				logger.log(Level.WARNING, re.getMessage());
			}

			return pubDBID;
		} catch (RepException re) {
			if (rrepCon != null) {
				ConnectionManager.getInstance().releaseDBConnection(host, String.valueOf(port),
						db, user);
			}
			throw re;
		} catch (SQLException sqle) {
			logger.log(Level.SEVERE, sqle.getMessage(), sqle);
			boolean cleanupNeeded = false;

			try {
				if (pubDBConn != null) {
					this.removeCtrlSchemaInPubDB(pubDBConn);
					ConnectionManager.getInstance().releaseDBConnection(host, String
							.valueOf(port), db, user);
				}

				if (isNewMgmtServer) {
					try {
						ConnectionManager.removeControlDBConnInfo();
					} catch (FileNotFoundException fnfe) {
						logger.log(Level.SEVERE, fnfe.getMessage(), fnfe);
					} catch (IOException ioe) {
						logger.log(Level.SEVERE, ioe.getMessage(), ioe);
					}
					this.shutdownScheduler(false, true);
					ConnectionManager.getInstance().releaseControlDBConnection();
				}
			} catch (Exception e) {
				cleanupNeeded = true;
			}
			if (cleanupNeeded) {
				throw new RepException("publisher.add_db_conn_failed_cleanup_needed",
						new Object[] { sqle.getMessage() });
			}
			throw new RepException("publisher.add_db_conn_failed_cleanup_not_needed",
					new Object[] { sqle.getMessage() });
		} finally {
			// The non-pooled connection is closed on every path.
			RREPConnection.closeConnection(pubDBConn);
		}
	}

	/* (non-Javadoc)
	 * @see com.drararix.replication.backend.dao.publisher.IPublisher#updatePubDB
	 */
    @Override
    public boolean updatePubDB(Long pubDBId, String host, int port, String db,
            String user, String password, int dbMode, boolean oraServiceNameFlag, int nodePriority, String urlOptions)
            throws RepException {
        java.sql.Connection pubDBConn = null;
        java.sql.Connection ctrlDBConn = null;
        // The connection is obtained outside the try, so its exceptions go straight to the caller.
        IRREPConnection rrepCon = ConnectionManager.getInstance().getDBConnection(host, String.valueOf(port), db, user,
                DESDecrypter.getInstance(Utility.getPasswordEncryptionMethod()).decrypt(password),
                RepConstants.DATABASE_TYPE.getDatabaseType(dbMode), oraServiceNameFlag, urlOptions);
        Long ctrlDBId = null;

        try {
            // get non pooled connection
            pubDBConn = rrepCon.getNonPooledConnection();
            
            // check user rights
            if (!this.hasRREPAdminPrivileges(pubDBConn, false)) {
                logger.severe("User rights invalid.");
                if (this instanceof SQLServerPublisherDAO) {
                    throw new RepException("publisher.sql_server_insufficient_privileges"
                            , null);
                } else {
	                	if (RREPConnection.getDBServerMajorMinorVersion(pubDBConn) >= 19) {
	                    throw new RepException("publisher.insufficient_privileges",
	                            new Object[]{"\n1. CONNECT\n" + "2. RESOURCE\n"
	                        + "3. CREATE TRIGGER\n" + "4. CREATE JOB"});
	                } else {
	                    throw new RepException("publisher.insufficient_privileges",
	                            new Object[]{"\n1. CONNECT\n"
	                        + "2. RESOURCE\n" + "3. CREATE TRIGGER"});
	                }
                }
            }

            // if RREP ADMIN does not exists then it is of no use to apply
            ctrlDBConn = ConnectionManager.getInstance().getControlDBConnection().getConnection();
            // If the controller has no publication control schema, nothing is updated and false is
            // returned.
            if (!isMgmtSvrPubControlSchemaExist(ctrlDBConn, false)) {
                return false;
            } else {
                ctrlDBId = ConnectionManager.getInstance().getControlDBId();
            }

        } catch (SQLException sqle) {
            logger.severe(sqle.getMessage());
            throw new RepException("general.error", new Object[]{sqle.getMessage()});

        } finally {
            RREPConnection.closeConnection(pubDBConn);
            RREPConnection.closeConnection(ctrlDBConn);
        }

        // The service name placeholder is added after the connection is used, so only the stored
        // form carries it.
        if (this instanceof OraPublisherDAO
                && oraServiceNameFlag) {
            db = OraConnection.prependServiceNamePlaceHolder(db);
        }

        // if ctrl id matches with id attached to update operation 
        if (null != ctrlDBId && ctrlDBId.equals(pubDBId)) {
            try {
                ConnectionManager.saveControlDBConnInfo(
                        publicationDBType, host, String.valueOf(port), db, user, password, urlOptions);
                this.shutdownScheduler(false, true);
                ConnectionManager.getInstance().releaseControlDBConnection();
                this.startScheduler(publicationDBType, true);

            } catch (IOException | SQLException fnfe) {
                throw new RepException(fnfe);
            }
        }

        // update the publication connection information
        this.updatePubDBConnInfo(pubDBId, host, port, db, user, password, nodePriority, urlOptions);

        // fire the management sync events trigger
        this.getScheduler().fireMgmtSyncEventsTrigger();

        return true;
    }

    
    /* (non-Javadoc)
     * @see com.drararix.replication.backend.dao.publisher.IPublisher#isPubSchemaExist
     */
    @Override
    public boolean isPubSchemaExist(Long pubDBId, String host, int port, String db,
            String user, String password, int dbMode, boolean oraServiceNameFlag, String urlOptions)
            throws RepException {
        java.sql.Connection pubDBConn = null;
        try {
            // test the connection
            IRREPConnection rrepCon = ConnectionManager.getInstance().getDBConnection(host, String.valueOf(port), db,
                    user, DESDecrypter.getInstance(Utility.getPasswordEncryptionMethod()).decrypt(password),
                    RepConstants.DATABASE_TYPE.getDatabaseType(dbMode), oraServiceNameFlag, urlOptions);

            // if ok then return the non-pooled java.sql.Connection
            pubDBConn = rrepCon.getNonPooledConnection();
            // The result reports whether the RREP_PKG package exists on the given database.
            return isPakageExist(pubDBConn, "RREP_PKG");

        } catch (SQLException sqle) {
            logger.severe(sqle.getMessage());
            throw new RepException("general.error", new Object[]{sqle.getMessage()});
        } finally {
            RREPConnection.closeConnection(pubDBConn);
        }
    }

    /*
     * unpublishes every publication of the given database, ignoring failures
     */
    private void removaAllPublicationForDatabaseWith(Long pubDbId) throws RepException {
        String pubList[][] = null;

        pubList = getPublicationList(pubDbId,false);

        for (String[] pub : pubList) {
            try {
                unpublish(Long.valueOf(pub[3]),false);
            } catch (RepException re) {
                ; // DO nothing
            }
        }

    }

    /**
     * Removes a publication database in this order: deny checks, cleanup on the node itself, then
     * scheduler jobs, cleanup on other MMR nodes, control metadata and caches. The control
     * connection and the publication stay locked throughout.
     */
    @Override
    public boolean removePubDB(Long pubDbId, boolean hasValidLicense,
                               REPLICATION_GROUP repGroup, boolean removePubControlObjects) throws RepException {
        logger.log(Level.INFO, "Removing Publication Database with id {0}...", pubDbId);
        // Cached node data for this database is invalidated before any check, so it happens even
        // when removal is later denied.
        invalidatePubNodeCache(null, pubDbId, false);

        boolean isMMR = (repGroup == REPLICATION_GROUP.MMR);
        boolean isMDN = (getMDNDBId() == pubDbId);
        long pubId = 0;
        Publication publication = null;
        int pubDBCount = -1;
        Long mgmtDBId = null;
        
        try {
        	mgmtDBId = ConnectionManager.getInstance().getControlDBId();
        } catch (RepException sqle) {
            logger.log(Level.SEVERE, sqle.getMessage(), sqle);
            throw new RepException(sqle);
        }
        boolean isLast = false; // Last database

        IRREPConnection ctrlDBConnHandler = ConnectionManager.getInstance().getControlDBConnection();
        Connection connection = null;
        try {
           	connection = ctrlDBConnHandler.getConnection();
           	pubDBCount = loadPubDBConnCount(connection);
            int subDBCount = SubscriberDAO.loadSubDBConnCount(connection);
            // isLast holds only when exactly one database, publication or subscription, is
            // registered. If counting fails, the error is only logged, isLast stays false and
            // pubDBCount stays -1.
            isLast = (pubDBCount + subDBCount == 1);
            logger.log(Level.CONFIG, "Is last database :{0} ", isLast);
        } catch (SQLException sqle) {
            logger.log(Level.SEVERE, sqle.getMessage(), sqle);
        } finally {
            RREPConnection.closeConnection(connection);
        }

        /*
         *  Deny removal of Control DB if it is not the last existing DB in a cluster.
         */
        if (pubDbId.equals(mgmtDBId) && !isLast) {
            // The Controller database may be removed only when it is the last database. A failed
            // count leaves isLast false, so removal is then denied.
            throw new RepException(Messages.getString("pub_control_db_remove_deny"));
        }

        /* Without a valid license the publications of this database are removed */
        if (hasValidLicense) {
            // Check if any publication is still using this Source
            if (hasPubDBPubDependency(pubDbId)) {
                // With a valid license, a database still used by any publication cannot be
                // removed.
                throw new RepException("publisher.db_conn_pub_dependency", null);
            }
        } else {
            try {
                // Without a valid license the database's publications are removed first. Failures
                // are logged, and removal continues.
                removaAllPublicationForDatabaseWith(pubDbId);
            } catch (RepException sqle) {
                logger.warning(sqle.getMessage());
            }
        }

        try {
        	// Everything from here runs under the control connection lock. The finally block below
        	// releases it on every path, including the early return.
        	ctrlDBConnHandler.lockConnection("removePubDB");
            /**
             * Removal in Publication database
             */
            if (isMMR && !isMDN) {
                Connection pubDBConn = null;
                Statement stmt = null;
            	try {
	            	// Publication hosted on the MDN node
	            	String[][] pub = getPublicationList(getMDNDBId(), false);
	            	DATABASE_TYPE dbType = DATABASE_TYPE.getDatabaseType(Integer.parseInt(pub[0][0]));
		            CHANGESET_LOG_MODE changesetLogMode = CHANGESET_LOG_MODE.getLogMode(pub[0][4]);
		            pubId = Long.parseLong(pub[0][3]);

		            publication = getPublication(pubId);
		            // This lock is released in the finally block only when publication was
		            // assigned.
		            publication.lock("removePubDB");

	                if (removePubControlObjects) {
	                	try {
	                		pubDBConn = ConnectionManager.getInstance().getPublisherConnection(pubDbId).getConnection();
	                    } catch (SQLException | RepException sqle) {
	                    	RepException re = new ConnectionFailureException(sqle.getMessage());
	                    	throw re;
	                    }

	                    // check if connection is null or closed
	                    if ((pubDBConn == null) || pubDBConn.isClosed()) {
	                    	RepException re = new ConnectionFailureException(Messages.getString("publisher.target_connection_failed"));
	                    	throw re;
	                    }  	
	                    	
	                	
	                	stmt = pubDBConn.createStatement();
	                	// Trigger mode keeps changes in shadow tables. Otherwise the table
	                	// triggers are dropped and the node's replication slot and WAL controller
	                	// are removed.
	                	if (changesetLogMode == CHANGESET_LOG_MODE.TRIGGER) {
	                        PublisherUtil.removeShadowTables(pubDBConn, stmt,
	                                Integer.parseInt(pub[0][3]), this.pubDBCtrlSchemaQualifier, dbType, repGroup);
	                    } else {
	                		PublisherUtil.dropTableTriggers(pubDBConn, publication
	                                .getTablesList(), false, true, publicationDBType);
	                	
	                		// This block runs only when isMMR is true, so the WAL controller is
	                		// always looked up by pubDbId here.
	                		WALDataController walDataController = WALDataController.getInstance(isMMR ? pubDbId : pubId, repGroup);
	                    	if (walDataController != null) {
	                    		if (walDataController.isStreamingInProgress()) {
	                    			// Streaming is stopped before the slot is dropped, because
	                    			// PostgreSQL refuses to drop a replication slot that is in
	                    			// use.
	                    			walDataController.stopStreaming(true, true);
	                    		}
	                    		
	                    		if (walDataController.isReplicationSlotExist(pubDBConn)) {
	                    			walDataController.dropReplicationSlot(pubDBConn, true);
	                    		}
	                    		WALDataController.removeInstance(walDataController);
	                    	}	
	                    	WALDataController.reloadTargetDBList(repGroup);
	                	}
	                }
	            } catch (SQLException ex) {
	                logger.log(Level.SEVERE, ex.getMessage(), ex);
	                throw new RepException(ex);
	            } finally {
		            RREPConnection.closeStatement(stmt);
		            RREPConnection.closeConnection(pubDBConn);
	            }
           }
            /**
             * Removal in Master Control database
             */
            try {
            	if (isLast == false) {
                    // Remove the MMR scheduler jobs of this database
                    if (isMMR) {
                        try {
                            if (getMDNDBId() == pubDbId) {
                                removeCleanupJob(pubDbId, REPLICATION_GROUP.MMR);
                            }
                            removeCreateTxSetJob(pubDbId);
                        } catch (SQLException sqle) {
                            throw new RepException(sqle);
                        } catch (RepException re) {
                            // A missing scheduler job is only logged, so removal of a node whose
                            // jobs are already gone still proceeds.
                            if (!re.getErrorCode().equalsIgnoreCase("scheduler.job_not_found")) {
                                throw re;
                            }
                            logger.warning(re.getMessage());
                        }
                    }
                    
                } else {
                    // Remove Control DB Connection File
                	try {
                		logger.log(Level.CONFIG, "Removing the controlDBConnInfo...");
                		// With the last database gone, the stored control connection info is
                		// removed. I/O failures are logged and do not stop removal.
                		ConnectionManager.removeControlDBConnInfo();
                    } catch (FileNotFoundException fnfe) {
                        logger.log(Level.SEVERE, fnfe.getMessage(), fnfe);
                    } catch (IOException ioe) {
                        logger.log(Level.SEVERE, ioe.getMessage(), ioe);
                    }
                }
            	
            } catch (RepException re) {
                logger.log(Level.SEVERE, re.getMessage(), re);
                throw re;
            }

            // The remaining MMR nodes hold tx set and monitor rows for the node being removed. A
            // failure on one node is logged and the loop continues with the others. publication is
            // non-null here because the same condition above assigned it or threw.
            if (isMMR && !isMDN) {
                List<DBConnInfo> listDBConnInfo = getPubDBConnInfo(REPLICATION_GROUP.MMR);
                for (DBConnInfo pubDBConnInfo : listDBConnInfo) {
                    if (pubDbId.equals(pubDBConnInfo.getDBId())) {
                        continue;
                    }
                    Connection pubDBConn = null;
                    try {
                        logger.log(Level.CONFIG, "Deleting TXSet and TXMonitor data for {0}", pubDBConnInfo.getDBIdentity());
                        pubDBConn = ConnectionManager.getInstance().getPublisherConnection(pubDBConnInfo.getDBId()).getConnection();
                        deleteTargetDBTxSet(pubDBConn, publication.getId(), pubDbId, repGroup);
                        deleteTargetDBTxMonitorData(pubDBConn, pubDbId);
                    } catch (RepException | SQLException sqle) {
                        logger.log(Level.WARNING, "Failed to discard pending tx set associations for "
                                + "Publication database id " + pubDbId + " availabe on "
                                + pubDBConnInfo.getDBIdentity(), sqle);
                    } finally {
                        RREPConnection.closeConnection(pubDBConn);
                    }
                }
            }

            // Remove History Cleanup Jobs...
            removeHistoryCleanUpJob(pubDbId, isMMR);
            
            // Remove Metadata from xdb'ish tables for the publication source
        	Connection conn = null;
            try {
            	conn = ConnectionManager.getInstance().getControlDBConnection().getConnection();
            	String pubCtrlSchemaQualifier = ConnectionManager.getInstance().getCtrlDBType().getPubDBCtrlSchemaQualifier();
            	
            	// jobs
            	removeCleanupJob(pubDbId, repGroup);
            	// xdb objects
                removePubDBConnInfo(conn, pubDbId, pubCtrlSchemaQualifier);
                if (isLast == false) {
                    // Trigger event sync for the controller database
                    getScheduler().fireMgmtSyncEventsTrigger();
                }
                // pubId is set only in the non-MDN MMR branch above, so removing the MDN leaves
                // history and statistics untouched.
                if (isMMR && (pubId > 0)) {
                    // Remove replication history
                    deletePubSubRepHistory(repGroup, pubId, pubDbId, pubId);

                    // Remove Publication Statistics
                    RepStatMonitor.getInstance().removePubRepStat(pubId);

                    // Reload the publication's replication history
                    loadPubRepHistory(publication);
                }
                
                // Reload the publication database count
                pubDBCount = loadPubDBConnCount(conn);
                logger.log(Level.CONFIG, "pubDBCount:{0}  ", pubDBCount);
                // With a single MMR node left, the publication's scheduler job is deleted.
                if (isMMR && (pubDBCount == 1) && (pubId > 0)) {
                    // Only one MMR node left: remove the publication's job
                    getScheduler().deleteJob(getPublication(pubId).getPubName());
                }
                // Shut down the scheduler for the last database
                if (isLast == true) {
                    shutdownScheduler(false, true);
                }
                
                // Remove of Publication Database objects
                if (removePubControlObjects) {
                	// Remove xdb objects
                	cleanupPubDBControlSchema(pubDbId);
                }

                // If it was last entry, drop all the Publication management tables
                if ((pubDBCount == 0) && !(ConnectionManager.getInstance().getCtrlDBType().equals(DATABASE_TYPE.ORACLE))) {
                	// Oracle control databases keep the publisher system tables even when no
                	// publication database remains.
                	PublisherUtil.dropPublisherSystemTablesInMgmtDB(conn, false);
                }

	            // Release the control database connection if it is last database
	            // or no publication databases are left.
	            if ((isLast == true) || (pubDBCount == 0)) {
                	logger.log(Level.CONFIG, "Calling releasePubDBConnection and releaseControlDBConnection to clean up internal cache.");
                	ConnectionManager.getInstance().releaseControlDBConnection();
	            }
            } catch (SQLException sqle) {
                throw new RepException("general.error", new Object[]{sqle.getMessage()});
            } finally {
                RREPConnection.closeConnection(conn);
            }

            // Remove Table Filter information from cache
            if (!isMDN && (pubDBCount > 0)) {
            	// A count of -1 from a failed first query has been replaced by the recount above,
            	// so this check uses the current number.
            	String[][] pub = getPublicationList(pubDbId, false);
	            if ((pub != null) && (pub.length > 0)) {
	            	long pubID = Long.parseLong(pub[0][3]);
	            	try {
	                    getPublication(pubID).removeFilterRuleforPubDB(pubDbId);
	        		} catch (SQLException sqlex) {
	        			throw new RepException(sqlex);
	        		}
	            }
            }

            if (isMMR && (pubDbId == getMDNDBId())) {
                // -1 marks that no Master Definition Node is set.
                mdnDBId = -1;   // Master Definition Node not set
            }

            // Remove publication database connection details cache
            releasePubDBConnection(pubDbId, true);
        // The return happens inside try, so the finally block still invalidates the cache and
        // releases both locks.
        logger.log(Level.INFO, "Publication database with id {0} removed.", pubDbId);
        return true;
        } finally {
            // Unlock publication
            if (publication != null) {
            	if (isMMR) {
            		// The MMR group cache entry is dropped while the publication lock is still
            		// held.
            		PublisherDAO.cacheMMRPubGroup.invalidate(publication.getId());
            	}
                publication.unlock("removePubDB");
            }
            // Unlock control connection 
            if (ctrlDBConnHandler != null) {
                ctrlDBConnHandler.unlockConnection("removePubDB");
            }
        }
    }

    /**
     * Removes History Cleanup Job for replication publication database.
     *
     * @param pubDBId database id of publication
     * @param isMMR {@code true} if replication group is multi-master; {@code false} otherwise
     */
    private void removeHistoryCleanUpJob(Long pubDBId, boolean isMMR) {
        REPLICATION_GROUP repGroup;
        if (isMMR) {
            repGroup = REPLICATION_GROUP.MMR;
        } else {
            repGroup = REPLICATION_GROUP.SMR;
        }

        PubSchedulerManager scheduler = getScheduler();
        
        if (scheduler != null) {
            try {
                // Errors are logged, not thrown, so removing a database never fails on this job.
                scheduler.deleteJob(scheduler.getJobName(pubDBId.toString(), PubSchedulerJobType.historyCleanup, repGroup));
            } catch (RepException ex) {
                logger.log(Level.SEVERE, "Error encountered while deleting history cleanup job. Reason: {0}", ex.getMessage());
            }
        } else {
            logger.log(Level.WARNING, "Unable to obtain scheduler instance for deleting history cleanup job!");
        }
    }

    
    

    /**
     * Synchronized so two switchovers on this instance cannot interleave.
     */
    @Override
    public synchronized boolean setAsController(Long pubDbId, boolean hasValidLicense,
    							REPLICATION_GROUP repGroup, boolean shutdownAsyncCall) throws RepException {
        logger.log(Level.INFO, "Switching over role of Controller database host to Publication database with id {0}...", pubDbId);
        DBConnInfo connInfo = getPubDBConnInfo(pubDbId);
        Connection pubDBConn = null;
        RREPConnection lastControlDBConnHandler = null;
        DATABASE_TYPE ctrlDBType = ConnectionManager.getInstance().getCtrlDBType();
        
        /* Skip below checks when upgrading from pe5 to pe6*/
        if (!UpgradeController.upgrading5to6) {
	        // The connection is opened only to prove the new controller is reachable and is closed
	        // at once. A failure becomes a ConnectionFailureException.
	        try {
	        	IRREPConnection pubDBRREPConn = ConnectionManager.getInstance().getPublisherConnection(pubDbId);
	            pubDBConn = pubDBRREPConn.getConnection();
	        } catch (SQLException | RepException sqle) {
	        	RepException re = new ConnectionFailureException(sqle.getMessage());
	        	throw re;
	        } finally {
	            RREPConnection.closeConnection(pubDBConn);
	        }
	        // Load Controller database identifier
	        try {
	            Long mgmtDBId = ConnectionManager.getInstance().getControlDBId();
	
	            // Same database?
	            if (mgmtDBId.equals(pubDbId)) {
	                logger.log(Level.WARNING, "The Publication Database with id {0} is already defined as the Controller database.", pubDbId);
	                return true;
	            }
	            lastControlDBConnHandler = ConnectionManager.getInstance().getControlDBConnection();
	        } catch (RepException re) {
	            // If the current controller id cannot be read, the error is logged and
	            // lastControlDBConnHandler stays null, so the final sync below is skipped.
	            logger.log(Level.WARNING, re.getMessage(), re);
	        }
        }
        Connection conn = null;
        boolean isControllerUpdated = false;
        try {

            String db = connInfo.getDatabase();
            // For Oracle, a service name has to be marked with a placeholder before the connection
            // info is saved.
            if (this instanceof OraPublisherDAO && connInfo.isOraServiceName()) {
                db = OraConnection.prependServiceNamePlaceHolder(db);
            }

            // Set the Publication source role as Controller database
            isControllerUpdated = ConnectionManager.saveControlDBConnInfo(
                    publicationDBType,
                    connInfo.getHost(), String.valueOf(connInfo.getPort()),
                    db, connInfo.getUser(), connInfo.getPassword(), connInfo.getUrlOptions());
            
            // The switchover runs only when the new connection info was saved. The order is: stop
            // the scheduler, do a final sync over the old controller, release the old connection,
            // connect to the new one, discard events already handled, restart the scheduler.
            if(isControllerUpdated) {
            	
            	//Stop Scheduler before switching the new Controller
            	shutdownScheduler(shutdownAsyncCall, false);
            	
            	if (lastControlDBConnHandler != null) {
                	try {
                		// Do final sync before switching over
                        if (lastControlDBConnHandler.validateConnection(false, 15)) {
                            // A failed final sync is only logged; the switchover continues.
                            SyncEventsJob.SyncAll("SetAsController", pubDbId, lastControlDBConnHandler, ctrlDBType, shutdownAsyncCall);
                        }
                    } catch (Exception ex) {
						logger.log(Level.WARNING, ex.getMessage(), ex);
					}
                }
                
                // The previous controller's handler is released before a connection to the new one
                // is obtained below.
                ConnectionManager.getInstance().releaseControlDBConnection();
                
                /* Clear the upgrade flag */
    	        UpgradeController.upgrading5to6 = false;
                
                // Obtain a connection to the new controller database
                conn = ConnectionManager.getInstance().getControlDBConnection().getConnection();
                
                // Mark all the previous known events (processed by the previous controller) as discarded
                SyncEventsJob.markPendingEventsDiscarded();
                                
              //Start Scheduler 
    	        startScheduler(publicationDBType, true);
                
                // Trigger sync event for the application
                getScheduler().fireMgmtSyncEventsTrigger();
            } 
            
           
        } catch (SQLException sqle) {
            throw new RepException("general.error", new Object[]{sqle.getMessage()});
        } catch (IOException ex) {
            // An I/O failure while saving is only logged, and the method returns whatever
            // isControllerUpdated holds.
            Logger.getLogger(PublisherDAO.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            RREPConnection.closeConnection(conn);
        }
        logger.log(Level.INFO, "The Controller database host switched over to Publication database with id {0}.", pubDbId);
        return isControllerUpdated;
    }

    /**
     * Retrieves control database id
     *
     * @return Control database id if available otherwise -1 is returned
     * @throws RepException if any error occurs
     */
    private long getControllerDBId() throws RepException {
    	// A missing controller id is reported as -1. Lookup errors are rethrown wrapped as
    	// general.error.
    	try {
            Long controllerDBId = ConnectionManager.getInstance().getControlDBId();

            if (controllerDBId == null) {
                return -1;
            }
            return controllerDBId;
        } catch (RepException re) {
            logger.log(Level.WARNING, re.getMessage(), re);
            throw new RepException("general.error", new Object[]{re.getMessage()});
        }
    }

    @Override
    public void updateTableFilterRule(long pubID, long pubDBID,
            TableFilterRule[] tableFilterRules)
            throws RepException {
        try {
            Publication pub = getPublication(pubID);
            ArrayList<TableFilterRule> cacheFilterRuleList = pub.getFilterRuleList(pubDBID);
            ArrayList<Integer> removalIndexList = new ArrayList<Integer>();

            List<TableFilterRule> filterRuleList = new ArrayList<TableFilterRule>();
            Collections.addAll(filterRuleList, tableFilterRules);

            for (TableFilterRule tFilterRule : filterRuleList) {
                // The cache list is created lazily, so an empty rule array with no cached list
                // leaves the publication unchanged.
                if (cacheFilterRuleList == null) {
                    cacheFilterRuleList = new ArrayList<TableFilterRule>();
                    pub.putFilterRuleList(pubDBID, cacheFilterRuleList);
                }
                if (!cacheFilterRuleList.contains(tFilterRule)) {
                    tFilterRule.setUpdateMode(TABLE_FILTER_UPDATE_MODE.INSERT);
                    cacheFilterRuleList.add(tFilterRule);
                } else {
                    tFilterRule.setUpdateMode(TABLE_FILTER_UPDATE_MODE.UPDATE);
                }
            }

            // Mark cached rules missing from the new list for deletion
            for (int i = 0; (cacheFilterRuleList != null) && (i < cacheFilterRuleList.size()); i++) {
                TableFilterRule tFilterRule = cacheFilterRuleList.get(i);
                if (!filterRuleList.contains(tFilterRule)) {
                    tFilterRule.setUpdateMode(TABLE_FILTER_UPDATE_MODE.DELETE);
                    filterRuleList.add(tFilterRule);
                    removalIndexList.add(i);
                }
            }

            // Only INSERT and DELETE rules touch the table; UPDATE rules are already stored and
            // pass through unchanged.
            saveFilterRules(filterRuleList.toArray(new TableFilterRule[0]), pubDBID, pubID, true);

            // Update cache
            for (int j = (removalIndexList.size() - 1);
                    ((cacheFilterRuleList != null) && (j >= 0)); j--) {
                // index is an int, so List.remove(int) drops the entry by position rather than by
                // equality. Indexes were collected in ascending order, so walking them backwards
                // keeps the earlier ones valid. Example: cache [A,B,C] with removals at 0 and 2
                // removes C first, then A, leaving [B].
                int index = removalIndexList.get(j);
                cacheFilterRuleList.remove(index);
            }

            // A database left with no rules loses its cache entry entirely instead of keeping an
            // empty list.
            if ((cacheFilterRuleList != null) && (cacheFilterRuleList.size() == 0)) {
                pub.removeFilterRuleforPubDB(pubDBID);
            }
        } catch (Exception sqlex) {
            // Every failure, including a RepException, is rethrown as a new RepException that
            // carries only the message.
            throw new RepException(sqlex.getMessage());
        }
    }

    /**
     * Saves TableFilterRule to replication schema
     *
     * @param filterRules TableFilterRul array to be saved in replication schema
     * @param pubDBID Id of target database
     * @param pubID Id of publication
     * @param updateMode update mode flag
     * @throws RepException
     * @throws SQLException
     */
    private void saveFilterRules(TableFilterRule[] filterRules, long pubDBID,
            long pubID, boolean updateMode) throws RepException, SQLException {

        PreparedStatement ps = null;
        PreparedStatement deletePS = null;

        Connection controlDBConn = null;
        try {
            controlDBConn = ConnectionManager.getInstance().getControlDBConnection().getConnection();
            String pubControlSchema = ConnectionManager.getInstance().getCtrlDBType().getPubDBCtrlSchemaQualifier();

            for (TableFilterRule filterRule : filterRules) {
                if (filterRule.getUpdateMode() == TABLE_FILTER_UPDATE_MODE.INSERT) {
                    // Each statement is prepared on first use and reused for later rules of the
                    // same kind. Both are closed in finally even if never prepared.
                    if (ps == null) {
                        StringBuilder query = new StringBuilder();
                        query.append("INSERT INTO ").append(pubControlSchema).append("xdb_publication_filter_rule").append(" VALUES ").append("(?,?,?)");
                        ps = controlDBConn.prepareStatement(query.toString());
                    } else {
                        ps.clearParameters();
                    }

                    // The rule object is stamped with the target database id before its row is
                    // inserted.
                    filterRule.setTargetDBID(pubDBID);
                    ps.setLong(1, filterRule.getFilterID());
                    ps.setLong(2, filterRule.getTargetDBID());
                    ps.setString(3, "N");
                    ps.executeUpdate();
                } else if (filterRule.getUpdateMode() == TABLE_FILTER_UPDATE_MODE.DELETE) {
                    if (deletePS == null) {
                        StringBuilder query = new StringBuilder();
                        query.append("DELETE FROM ").append(pubControlSchema).append("xdb_publication_filter_rule").append(" WHERE filter_id =? AND target_db_id = ?");
                        deletePS = controlDBConn.prepareStatement(query.toString());
                    } else {
                        deletePS.clearParameters();
                    }

                    deletePS.setLong(1, filterRule.getFilterID());
                    deletePS.setLong(2, filterRule.getTargetDBID());
                    deletePS.executeUpdate();
                }
            }
        } finally {
            RREPConnection.closeStatement(ps);
            RREPConnection.closeStatement(deletePS);
            RREPConnection.closeConnection(controlDBConn);
        }
    }

    private void savePubDBProperties(Properties prop, long pubDBID, int dbMode)
            throws RepException, SQLException {
        Connection conn = null;
        try {
            // The connection is opened for the database type given by dbMode and closed after the
            // insert.
            conn = ConnectionManager.getInstance().getPublisherConnection(pubDBID, DATABASE_TYPE.getDatabaseType(dbMode)).getConnection();
            savePubDBProperties(prop, conn);
        } finally {
            RREPConnection.closeConnection(conn);
        }
    }

    private void savePubDBProperties(Properties prop, Connection conn) throws RepException, SQLException {

        StringBuilder query = new StringBuilder();
        query.append("INSERT INTO ").append(this.pubDBCtrlSchemaQualifier).append("rrep_properties").append(" VALUES ").append("(?,?)");

        try (PreparedStatement ps = conn.prepareStatement(query.toString())) {
            // Inserts one row per property key. stringPropertyNames also includes keys from the
            // default Properties, and an empty Properties inserts nothing.
            for (Iterator it = prop.stringPropertyNames().iterator(); it.hasNext();) {
                ps.clearParameters();
                String key = it.next().toString();
                ps.setString(1, key);
                ps.setString(2, prop.getProperty(key));
                ps.executeUpdate();
            }
        }
    }

	
	/** 
	 * Save the publisher database entry against all publications of the MDN database.
	 * @param pubDBID 
	 * @param hasInitialSnapshot 
	 * @throws RepException
	 * @throws SQLException
	 */
    private static void saveNonMDNMMRDatabasePublicationInfo(long pubDBID, String hasInitialSnapshot) throws RepException, SQLException {
		try(Connection conn = ConnectionManager.getInstance().getControlDBConnection().getConnection()) {
			String pubControlSchema = ConnectionManager.getInstance().getCtrlDBType().getPubDBCtrlSchemaQualifier();

			StringBuilder query = new StringBuilder();
			// Pairs the new database with every publication owned by the MDN database: one row per
			// publication. Each row holds the publication id, pubDBID, the MDN database's
			// pub_db_id and hasInitialSnapshot, in that order.
			query.append("insert into ").append(pubControlSchema).append("xdb_mmr_pub_group")
					.append(" select ").append("pub_id").append(",?,")
					.append("d.").append("pub_db_id")
					.append(",? from ").append(pubControlSchema).append("xdb_publications").append(" p ")
					.append(",").append(pubControlSchema).append("xdb_pub_database").append(" d ")
					.append(" where d.").append("pub_db_id")
					.append("=").append(" p.").append("pub_db_id")
					.append(" and ").append(" d.").append("is_mdn")
					.append("=").append("'1'");

			try(PreparedStatement ps = conn.prepareStatement(query.toString())) {
				ps.setLong(1, pubDBID);
				ps.setString(2, hasInitialSnapshot);
				ps.executeUpdate();
			}
		}
	}

	
	/**
	 * Save database connection information into the database
	 * @param host
	 * @param port
	 * @param db
	 * @param user
	 * @param password
	 * @param nodePriority
	 * @return
	 * @throws RepException
	 * @throws SQLException 
	 */
    private long savePubDBConnInfo(String host, int port, String db, String user, String password, int dbMode,
			boolean oraServiceNameFlag, String repGroup, boolean isMDN, int nodePriority, String urlOptions,
			String changesetLogMode, long dbOID) throws RepException,SQLException {

		Connection conn = null;
		boolean oldAutoCommit = false;
		long pubDBId = -1;

		try {
			String database = db;
			// A service name is stored as the database name with a placeholder added.
			// loadPubDBConnInfo strips it again and sets the service-name flag from it.
			if (dbMode == RepConstants.DATABASE_TYPE.ORACLE.getInt() && oraServiceNameFlag) {
				database = OraConnection.prependServiceNamePlaceHolder(database);
			}

			String pubDBControlSchemaQualifier = ConnectionManager.getInstance().getCtrlDBType().getPubDBCtrlSchemaQualifier();
			StringBuilder eventData = new StringBuilder(); // to be stored in the xdb_events table.
			StringBuilder query = new StringBuilder();

			query.append("INSERT INTO ").append(pubDBControlSchemaQualifier).append("xdb_pub_database").append("(")
					.append("pub_db_id").append(",").append("db_host").append(",").append("db_port").append(",")
					.append("db_user").append(",").append("db_password").append(",").append("db_name").append(",")
					.append("db_type").append(",").append("url_options").append(",").append("rep_group").append(",")
					.append("is_mdn").append(",").append("db_priority").append(",").append("changeset_log_mode")
					.append(",").append("db_oid").append(") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)");
			// eventData repeats the same insert as literal SQL, with @CONTROL_SCHEMA in place of
			// the schema. It has no column list, so its values must follow the table's column
			// order, which differs from the order of the prepared insert above.
			eventData.append("INSERT INTO ").append("@CONTROL_SCHEMA")
					.append("xdb_pub_database").append(" VALUES (");

			conn = ConnectionManager.getInstance().getControlDBConnection().getConnection();
			oldAutoCommit = conn.getAutoCommit();
			// Auto-commit is off so the publisher row and, on Oracle, its event rows become
			// visible together at the single commit below.
			conn.setAutoCommit(false);

			try (PreparedStatement ps = conn.prepareStatement(query.toString())) {
				// The id is taken on the same connection, before any parameter is bound, because
				// eventData needs it as its first value.
				pubDBId = PublisherUtil.getNextSequenceID(conn, "rrep_common_seq");
				ps.setLong(1, pubDBId);
				eventData.append(pubDBId).append(",'");

				ps.setString(2, host);
				eventData.append(escapeLiteral(host)).append("',");

				ps.setInt(3, port);
				eventData.append(port).append(",'");

				ps.setString(4, user);
				eventData.append(escapeLiteral(user)).append("','");

				ps.setString(5, password);
				eventData.append(escapeLiteral(password)).append("','");

				ps.setString(6, database);
				eventData.append(escapeLiteral(database)).append("',");

				ps.setInt(7, dbMode);
				eventData.append(dbMode).append(",'");

				ps.setString(8, urlOptions);
				eventData.append(escapeLiteral(urlOptions)).append("','");

				ps.setString(9, repGroup);
				eventData.append(escapeLiteral(repGroup)).append("','");

				ps.setBoolean(10, isMDN);
				eventData.append(isMDN ? "1" : "0").append("',");

				// Keeps the positional VALUES list in step with the table, which has one more
				// column after is_mdn than the prepared insert sets.
				eventData.append("'',"); // empty value for the column that follows is_mdn

				ps.setInt(11, nodePriority);
				eventData.append(nodePriority).append(",'");

				ps.setString(12, changesetLogMode);
				eventData.append(escapeLiteral(changesetLogMode)).append("',");

				ps.setLong(13, dbOID);
				eventData.append(dbOID).append(")");

				ps.executeUpdate();
			}

			// Only an Oracle control database records the change as an event for the other nodes
			// to replay.
			if (ConnectionManager.getInstance().getCtrlDBType() == RepConstants.DATABASE_TYPE.ORACLE) {
				long eventId = PublisherUtil.getNextSequenceID(conn, "rrep_common_seq");

				query = new StringBuilder();
				query.append("INSERT INTO xdb_events (event_id,event_type,event_data) VALUES (?,'DML', ?)");

				try (PreparedStatement ps = conn.prepareStatement(query.toString())) {
					ps.setLong(1, eventId);
					ps.setString(2, eventData.toString());
					ps.executeUpdate();
				}

				// Adds one pending ('P') status row for every publisher database except the local
				// one named by my_db_id. If my_db_id is not set, the count check adds no rows at
				// all.
				query = new StringBuilder();
				query.append("INSERT INTO xdb_events_status ")
						.append("SELECT ").append(eventId).append(", pub_db_id, 'P' ")
						.append("FROM xdb_pub_database WHERE pub_db_id not in ")
						.append("(select value from rrep_properties where key = 'my_db_id') AND ")
						.append("(select count(*) from rrep_properties where key = 'my_db_id') > 0");

				try (PreparedStatement ps = conn.prepareStatement(query.toString())) {
					ps.executeUpdate();
				}
			}

			// Commit comes before caching, so the cache never holds an id whose row was not
			// committed.
			conn.commit();

			// cache PubDBConnInfo object for the given pubDBId to avoid load from base.
			DBConnInfo dbConnInfo = new DBConnInfo(pubDBId, host, port, db, user, password,
					oraServiceNameFlag, dbMode, nodePriority, repGroup, urlOptions, changesetLogMode, dbOID);
			cachePubDBConnInfo.put(pubDBId, dbConnInfo);
			return pubDBId;
		} finally {
			// Auto-commit is restored before the connection is closed. The nested finally still
			// closes it if the restore throws.
			try {
				if(conn != null)
					conn.setAutoCommit(oldAutoCommit);
			} finally {
				RREPConnection.closeConnection(conn);
			}
		}
	}

	/**
	 * Update database connection information into the database
	 * 
	 * @param pubDbId
	 * @param host
	 * @param port
	 * @param db
	 * @param user
	 * @param password
	 * @param nodePriority
	 * @throws RepException
	 */
    private static DBConnInfo updatePubDBConnInfo(Long pubDbId, String host, Integer port, String db, String user,
			String password, int nodePriority, String urlOptions)
			throws RepException {

		String pubControlSchema = ConnectionManager.getInstance().getCtrlDBType().getPubDBCtrlSchemaQualifier();
		StringBuilder query = new StringBuilder();
		query.append(" UPDATE ").append(pubControlSchema).append("xdb_pub_database").append(" SET ")
				.append("db_host").append("=?,")
				.append("db_port").append("=?,")
				.append("db_name").append("=?,")
				.append("db_user").append("=?,")
				.append("db_password").append("=?,")
				.append("url_options").append("=?");

		// A priority of 0 or below leaves db_priority unchanged. The id then binds at index 7
		// instead of 8.
		if (nodePriority > 0) {
			query.append(",").append("db_priority").append("=?");
		}

		query.append(" WHERE ").append("pub_db_id").append("=?");

		// This connection keeps its own auto-commit setting, so the update and the event rows are
		// not written as one unit.
		try(Connection conn = ConnectionManager.getInstance().getControlDBConnection().getConnection()) {	
			try(PreparedStatement ps = conn.prepareStatement(query.toString())) {

				ps.setString(1, host);
				ps.setInt(2, port);
				ps.setString(3, db);
				ps.setString(4, user);
				ps.setString(5, password);
				ps.setString(6, urlOptions);
				
				if (nodePriority > 0) {
					ps.setInt(7, nodePriority);
					ps.setLong(8, pubDbId);
				} else {
					ps.setLong(7, pubDbId);
				}
				ps.executeUpdate();
			}
			
			if(ConnectionManager.getInstance().getCtrlDBType() == RepConstants.DATABASE_TYPE.ORACLE) {
				StringBuilder eventData = new StringBuilder();
				eventData.append(" UPDATE ").append("@CONTROL_SCHEMA").append("xdb_pub_database")
						.append(" SET ").append("db_host").append("='").append(escapeLiteral(host)).append("', ")
						.append("db_port").append("=").append(port).append(", ")
						.append("db_name").append("='").append(escapeLiteral(db)).append("', ")
						.append("db_user").append("='").append(escapeLiteral(user)).append("', ")
						.append("db_password").append("='").append(escapeLiteral(password)).append("', ")
						.append("url_options").append("='").append(escapeLiteral(urlOptions)).append("'");
				
				// The event text mirrors the prepared update: the priority is included only when
				// it was set above.
				if (nodePriority>0) {
					eventData.append(", ").append("db_priority").append("=").append(nodePriority);
				}

				eventData.append(" WHERE ").append("pub_db_id").append("=").append(pubDbId);
							
				long eventId = PublisherUtil.getNextSequenceID(conn, "rrep_common_seq");
				
				query = new StringBuilder();
				query.append("INSERT INTO xdb_events (event_id,event_type,event_data) VALUES (?,'DML', ?)");
				try(PreparedStatement ps = conn.prepareStatement(query.toString())) {
					ps.setLong(1, eventId);
					ps.setString(2, eventData.toString());
					ps.executeUpdate();
				}
				
				query  = new StringBuilder();
				query.append("INSERT INTO xdb_events_status ")
				.append("SELECT ").append(eventId).append(", pub_db_id, 'P' ")
				.append("FROM xdb_pub_database WHERE pub_db_id not in ")
				.append("(select value from rrep_properties where key = 'my_db_id') AND ")
				.append("(select count(*) from rrep_properties where key = 'my_db_id') > 0");
				
				try(PreparedStatement ps = conn.prepareStatement(query.toString())) {
					ps.executeUpdate();
				}
			}
		} catch (SQLException sqle) {
			logger.log(Level.SEVERE, sqle.getMessage(), sqle);
			throw new RepException("general.error", new Object[] { sqle.getMessage() });
		}

		// Reloads the row so the caller gets what was stored, including the decrypted password.
		return reloadPubDBConnInfo(pubDbId);
	}

	// Doubles single quotes so the value can be embedded in a quoted SQL literal.
    private static String escapeLiteral(String value) {
		// A null value stays null. Every single quote is doubled: O'Brien becomes O''Brien.
		return value == null ? null : value.replace("'", "''");
	}

    @Override
	public String[][] getPublicationDBMSSources(boolean allAttributes) throws RepException {
		// BOTH selects the databases of every replication group.
		List dbmsSourceList = getPubDBConnInfo(RepConstants.REPLICATION_GROUP.BOTH);
		int sourcesCount = dbmsSourceList.size();
		String[][] rows = null;

		if (!allAttributes) {
			// only DBMS source ids is required
			rows = new String[sourcesCount][1];
			if (rows != null) {
				for (int i = 0; i < sourcesCount; ++i) {
					rows[i][0] = String.valueOf(((DBConnInfo) dbmsSourceList.get(i)).getDBId());
				}
			}
		} else {
			// all attributes are fetch
			rows = new String[sourcesCount][7];
			// 7 attributes are fetched
			// 0 - pub_db_id
			// 1 - db_host
			// 2 - db_port
			// 3 - db_name
			// 4 - db_user
			// 5- service name or sid
			// 6- db priority
			if (rows != null) {
				DBConnInfo connInfo = null;
				for (int i = 0; i < sourcesCount; ++i) {
					connInfo = ((DBConnInfo) dbmsSourceList.get(i));
					if (connInfo != null) {
						rows[i][0] = String.valueOf(connInfo.getDBId());
						rows[i][1] = connInfo.getHost();
						rows[i][2] = String.valueOf(connInfo.getPort());
						rows[i][3] = connInfo.getDatabase();
						rows[i][4] = connInfo.getUser();
						// Column 5 holds the service-name flag as "true" or "false", not the name
						// itself.
						rows[i][5] = connInfo.isOraServiceName() ? "true" : "false";
						rows[i][6] = String.valueOf(connInfo.getNodePriority());
					}
				}
			}
		}
		return rows;
	}

	
	// Load URL Options from the sub-database control schema
    private static String[] loadSubDBUrlOptions(String[] subDBHost,
			String[] subDBPort,
			String[] subDBName) throws RepException {

		// One entry per host. An entry stays null when no sub-database row matches its host, port
		// and name. The three arrays must be the same length.
		String[] urlOptions = new String[subDBHost.length];
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Connection conn = null;

		try {

			conn = ConnectionManager.getInstance().getControlDBConnection().getConnection();

			String subCtrlSchema = ConnectionManager.getInstance().getCtrlDBType().getSubDBCtrlSchemaQualifier();

			StringBuilder query = new StringBuilder();
			query.append("SELECT ").append("url_options").append(" FROM ").append(subCtrlSchema)
							.append("xdb_sub_database").append(" WHERE ")
							.append("db_host").append("=? AND ")
							.append("db_port").append("=? AND ")
							.append("db_name").append("=?");

			// The lookup runs only on an Oracle control database or when the publisher control
			// schema exists. Otherwise every entry stays null.
			if (ConnectionManager.getInstance().getCtrlDBType() == RepConstants.DATABASE_TYPE.ORACLE
					|| PublisherUtil.isPubControlSchemaExistInMgmtSvr(conn)) {
				stmt = conn.prepareStatement(query.toString());
				for (int i = 0; i < subDBHost.length; i++) {
					// One statement is reused for every host, so the previous binds are cleared
					// first.
					stmt.clearParameters();
					stmt.setString(1, subDBHost[i]);
					// Each port must be numeric text. A NumberFormatException is not caught here.
					stmt.setInt(2, Integer.parseInt(subDBPort[i]));
					stmt.setString(3, subDBName[i]);
					rs = stmt.executeQuery();

					if(rs.next()) {
						urlOptions[i] = rs.getString(1);
					}
					RREPConnection.closeResultSet(rs);
				}
			}
		} catch (SQLException sqle) {
			// This SQL state yields the options found so far instead of an error.
			if(sqle.getSQLState().equals("00201"))
				return urlOptions;
			else
				throw new RepException("general.error",new Object[] { sqle.getMessage() });
		} finally {
			RREPConnection.closeResultSet(rs);
			RREPConnection.closeStatement(stmt);
			RREPConnection.closeConnection(conn);
		}

		return urlOptions;
	}

	
	/**
	 * returns the requested publisher database connection info from the
	 * database
	 * 
	 * @param pubDBID
	 * @return
	 * @throws RepException
	 */
    private static DBConnInfo loadPubDBConnInfo(long pubDBID) throws RepException {
		Statement st = null;
		ResultSet rs = null;
		Connection conn = null;
		boolean oraServiceNameFlag = false;
		DBConnInfo pubDBConnInfo = null;
		StringBuilder query = new StringBuilder();
		try {
			// This variant can return null, so the missing control database is reported before any
			// query runs.
			IRREPConnection rrepConn = ConnectionManager.getInstance().getControlDBConnection(true);
			if(rrepConn == null) {
				logger.severe(Messages.getMessage("publisher.db_conn_info_not_found", new Object[] { pubDBID }) );
				throw new RepException("ctrl_db_not_found_error",
					new String[] { "Reason: Controller database connectivity information is not defined." });
			}
			conn = rrepConn.getConnection();
			RepConstants.DATABASE_TYPE dbType = ConnectionManager.getInstance().getCtrlDBType();

			String pubControlSchema = dbType.getPubDBCtrlSchemaQualifier();
			query.append("SELECT ").append("pub_db_id").append(",")
					.append("db_host").append(",")
					.append("db_port").append(",")
					.append("db_name").append(",")
					.append("db_user").append(",")
					.append("db_password").append(",")
					.append("db_type").append(",")
					.append("db_priority").append(",")
					.append("rep_group").append(",")
					.append("url_options").append(",");

				// During the 5-to-6 upgrade the constant 'T' takes the place of
				// changeset_log_mode. This keeps is_mdn at index 12.
				if (!UpgradeController.upgrading5to6) {
					query.append("changeset_log_mode").append(",");
				} else {
					query.append("'T',");
				}

				query.append("is_mdn");

				// db_oid is read only outside the upgrade, so index 13 exists only then and the DB
				// OID is left unset during it.
				if (!UpgradeController.upgrading5to6) {
					query.append(",").append("db_oid");
				}
				query.append(" FROM ").append(pubControlSchema)
					.append(UpgradeController.convertXDBtoEREP("xdb_pub_database"))
					.append(" WHERE ").append("pub_db_id").append("=").append(pubDBID);

			st = conn.createStatement();
			rs = st.executeQuery(query.toString());

			if (rs.next()) {
				pubDBConnInfo = new DBConnInfo(rs.getLong(1));
				pubDBConnInfo.setHost(rs.getString(2));
				pubDBConnInfo.setPort(rs.getInt(3));

				String dbName = rs.getString(4);
				if (OraConnection.hasServiceNamePlaceHolder(dbName)) {
					dbName = OraConnection.removeServiceNamePlaceHolder(dbName);
					oraServiceNameFlag = true;
				} else {
					oraServiceNameFlag = false;
				}

				pubDBConnInfo.setDatabase(dbName);
				pubDBConnInfo.setUser(rs.getString(5));
				pubDBConnInfo.setPassword(rs.getString(6));
				pubDBConnInfo.setDbType(rs.getInt(7));
				pubDBConnInfo.setOraServiceName(oraServiceNameFlag);
				pubDBConnInfo.setNodePriority(rs.getInt(8));
				pubDBConnInfo.setRepGroup(rs.getString(9));
				pubDBConnInfo.setUrlOptions(rs.getString(10));
				pubDBConnInfo.setChangesetLogMode(rs.getString(11));
				pubDBConnInfo.setIsMDN(rs.getBoolean(12));

				if (!UpgradeController.upgrading5to6) {
					pubDBConnInfo.setDBOID(rs.getLong(13));
				}

				// A failed decryption is not fatal. The entry is still returned, without a
				// decrypted password.
				try{
					pubDBConnInfo.setDecryptedPassword(DESDecrypter.getInstance(Utility.getPasswordEncryptionMethod())
								.decrypt(pubDBConnInfo.getPassword()));
				}
				catch(Exception ex) {
					// a failed decryption is only logged; the password is kept as loaded.
					logger.log(Level.WARNING, "Failed to decrypt Password for database :{0}",pubDBConnInfo.getDBId());
				}
			}

			} catch (SQLException sqle) {
				// For this SQL state the method returns null instead of throwing.
				if(sqle.getSQLState().equals("00201"))
					return pubDBConnInfo;
				throw new RepException("general.error",new Object[] { sqle.getMessage() });
			} finally {
				RREPConnection.closeResultSet(rs);
				RREPConnection.closeStatement(st);
				RREPConnection.closeConnection(conn);
			}
			return pubDBConnInfo;
	}

	/**
	 * Returns the node priority level of publisher database.
	 * @param pubDBId
	 * @return
	 * @throws RepException 
	 */
    public static int getPubDBNodePriorityLevel(long pubDBId) throws RepException {
		// The lookup goes through the cache, which loads the entry on a miss.
		DBConnInfo dbConnInfo = getPubDBConnInfo(pubDBId);
		return dbConnInfo.getNodePriority();
	}

	
	/**
	 * returns the requested publisher database connection info data from the
	 * cache
	 * 
	 * @param pubDBId
	 * @return
	 * @throws RepException
	 */
    public static DBConnInfo getPubDBConnInfo(long pubDBId) throws RepException {
		try {
			// A failed load of a missing entry surfaces as an ExecutionException and is reported
			// as "connection info not found".
			return(cachePubDBConnInfo.get(pubDBId));
		}catch(ExecutionException ee) {
			logger.log(Level.SEVERE, ee.getMessage(), ee);
			throw new RepException("publisher.db_conn_info_not_found",new Object[] { pubDBId });
		}
	}

	/**
	 * Returns the sorted list of publisher database connection info of the
	 * given replication group, read from the cache. The cache is filled first
	 * if it is empty.
	 *
	 * @param repGroup
	 * @return
	 * @throws RepException
	 */
    public static List getPubDBConnInfo(RepConstants.REPLICATION_GROUP repGroup) throws RepException {

		ArrayList<DBConnInfo> listPubDBConnInfo = new ArrayList<DBConnInfo>();

		Iterator<Map.Entry<Long, DBConnInfo>> iterEntrySet = getAllPubDBConnInfo().entrySet().iterator();
		while(iterEntrySet.hasNext()) {
			Map.Entry<Long, DBConnInfo> mapEntry = iterEntrySet.next();
			DBConnInfo dbConnInfo = mapEntry.getValue();
			// With BOTH every cached database is listed, whatever its group.
			if (dbConnInfo.getRepGroup().equalsIgnoreCase(repGroup.getChar()) ||
					repGroup == RepConstants.REPLICATION_GROUP.BOTH) {
				listPubDBConnInfo.add(dbConnInfo);
			}
		}
		// The list is in DBConnInfo's natural order, not in cache order.
		Collections.sort(listPubDBConnInfo);
		return listPubDBConnInfo;
	}

    public static Map<Long, DBConnInfo> getAllPubDBConnInfo() throws RepException {

		// The full load runs only while the cache is empty. Once any entry is cached, entries
		// missing from it are not loaded here.
		if(cachePubDBConnInfo.size() == 0 ) {
			cachePubDBConnInfo.putAll(loadPubDBConnInfo());
		}

		// The map is backed by the cache, so later cache changes show through it.
		return cachePubDBConnInfo.asMap();
	}

	
	/**
	 * Reads every publication database entry from the control database into a map keyed by
	 * pub_db_id, in ascending id order.
	 */
    private static Map<Long, DBConnInfo> loadPubDBConnInfo ( ) throws RepException{
		Statement st = null;
		ResultSet rs = null;
		Connection conn = null; 
		Map<Long, DBConnInfo> mapPubDBConnInfo = new HashMap<Long, DBConnInfo>();
		StringBuilder query = new StringBuilder();

		try {
			ConnectionManager connMgr = ConnectionManager.getInstance();

			RREPConnection connHandler = connMgr.getControlDBConnection();
			if(connHandler == null)
				throw new RepException("ctrl_db_not_found_error", new String[]{"Reason: Controller database connectivity information is not defined."});

			conn  = connHandler.getConnection();

			String pubCtrlSchemaQualifier  = ConnectionManager.getInstance().getCtrlDBType().
					getPubDBCtrlSchemaQualifier();

			query.append("SELECT ").append("pub_db_id").append(",").append("db_host").append(",")
			.append("db_port").append(",").append("db_name").append(",").append(
					"db_user").append(",").append("db_password").append(
					",").append("db_type").append(",").append("db_priority").append(
							",").append("rep_group").append(",").append("url_options").append(",");

			// Columns are read back by position, so during a 5-to-6 upgrade a literal 'T' takes
			// the place of changeset_log_mode to keep is_mdn at index 12, and db_oid is left out.
			if( !UpgradeController.upgrading5to6 )
				query.append("changeset_log_mode").append(",");
			else
				query.append("'T',");

			query.append("is_mdn");

			if(!UpgradeController.upgrading5to6)
				query.append(",").append("db_oid");

			query.append(" FROM ").append(pubCtrlSchemaQualifier).append(UpgradeController.convertXDBtoEREP("xdb_pub_database")).append(
					" ORDER BY ").append("pub_db_id"); 

			st = conn.createStatement();
			rs = st.executeQuery(query.toString());
			String dbName = null;
			boolean oraServiceNameFlag = false;

			while(rs.next()){

				DBConnInfo pubDBConnInfo = new DBConnInfo(rs.getLong(1));
				pubDBConnInfo.setHost(rs.getString(2));
				pubDBConnInfo.setPort(rs.getInt(3));

				dbName = rs.getString(4);
				// The flag is set again on every row so a service-name marker on one row does not
				// carry over to the next.
				if(OraConnection.hasServiceNamePlaceHolder(dbName)) {

					dbName = OraConnection.removeServiceNamePlaceHolder(dbName);
					oraServiceNameFlag = true;
				}
				else
					oraServiceNameFlag = false;

				pubDBConnInfo.setDatabase(dbName);
				pubDBConnInfo.setUser(rs.getString(5));
				pubDBConnInfo.setPassword(rs.getString(6));
				pubDBConnInfo.setDbType(rs.getInt(7));
				pubDBConnInfo.setOraServiceName(oraServiceNameFlag);
				pubDBConnInfo.setNodePriority(rs.getInt(8));

				pubDBConnInfo.setRepGroup(rs.getString(9));
				pubDBConnInfo.setUrlOptions(rs.getString(10));
				pubDBConnInfo.setChangesetLogMode(rs.getString(11));

				pubDBConnInfo.setIsMDN(rs.getBoolean(12));
				// Index 13 exists only when db_oid was selected, so this read must stay guarded by
				// the same upgrade flag as the query.
				if(!UpgradeController.upgrading5to6)
					pubDBConnInfo.setDBOID(rs.getLong(13));

				// A password that fails to decrypt is only logged; the entry is still added to the
				// map without a decrypted password.
				try{
					pubDBConnInfo.setDecryptedPassword(DESDecrypter.getInstance(Utility.getPasswordEncryptionMethod()).
							decrypt(pubDBConnInfo.getPassword()));

				}catch(Exception ex){
					if(logger.isLoggable(Level.WARNING)){
					logger.warning("Failed to decrypt Password for pubDbId :"+pubDBConnInfo.getDBId());
					}
				}
				// Rows are keyed by pub_db_id, so a repeated id keeps only the last row read.
				mapPubDBConnInfo.put(pubDBConnInfo.getDBId(), pubDBConnInfo);
			}
			
			return mapPubDBConnInfo; 
		}
		catch(SQLException sqle) {
			// A SQL state of 00201 is treated as "no publication databases" and yields an empty,
			// unmodifiable map; any other SQL error is rethrown as a general error.
			if( !sqle.getSQLState().equals("00201") )
				throw new RepException("general.error", new Object[]{sqle.getMessage()});
			else
				return Collections.emptyMap();
		}
		finally {
			RREPConnection.closeResultSet(rs);
			RREPConnection.closeStatement(st);
			RREPConnection.closeConnection(conn);
		}

	}

	/**
	 * True when at least one publication row still refers to the given publication database.
	 */
    private static boolean hasPubDBPubDependency(Long pubDbId) throws RepException {

		Statement st = null;
		ResultSet rs = null;
		Connection conn = null;
		assert(pubDbId != null): "Invalid parameter passed to hasPubDBPubDependency()";

		StringBuilder query = new StringBuilder();

		try {
			String pubDBCtrlSchemaQualifier  = ConnectionManager.getInstance().getCtrlDBType().
					getPubDBCtrlSchemaQualifier();

			query.append("SELECT ").append("COUNT(*)").append(
					" FROM ").append(pubDBCtrlSchemaQualifier).append("xdb_publications").append(
							" WHERE ").append("pub_db_id").append("=").append(pubDbId);

			conn  = ConnectionManager.getInstance().getControlDBConnection().getConnection();
			st = conn.createStatement();
			rs = st.executeQuery(query.toString());

			if(rs.next()) {

				int pubCount = rs.getInt(1);
				return pubCount > 0;
			} 

			return false;

		}
		catch(SQLException sqle) {
			// As in loadPubDBConnInfo, SQL state 00201 is read as "no publications", so the answer
			// is false rather than an error.
			if( sqle.getSQLState().equals("00201") )
				return false;
			else
				throw new RepException("general.error", new Object[]{sqle.getMessage()});
		}
		catch (Exception e){
			throw new RepException("general.error", new Object[]{e.getMessage()});
		}
		finally {
			RREPConnection.closeResultSet(rs);
			RREPConnection.closeStatement(st);
			RREPConnection.closeConnection(conn);
		}

	}

	/**
	 * Deletes the publication database entry and, on an Oracle control database, records the
	 * delete as an event; auto-commit is turned off so all of these statements commit together,
	 * and it is restored afterwards.
	 */
    private static void removePubDBConnInfo(Connection conn, Long pubDbId, String schemaQualifier) throws RepException
	{

		Boolean oldAutoCommit = true ;
		try 
		{
			oldAutoCommit = conn.getAutoCommit(); 
			conn.setAutoCommit(false);
			StringBuilder query = new StringBuilder();
			StringBuilder eventData = new StringBuilder();
			eventData.append("DELETE FROM ").append("@CONTROL_SCHEMA").append("xdb_pub_database") 
			.append(" WHERE ").append("pub_db_id").append("=").append(pubDbId);

			// The event keeps the @CONTROL_SCHEMA placeholder, while the statement run here has it
			// replaced by the given schema qualifier.
			query.append(eventData.toString().replaceAll("@CONTROL_SCHEMA", schemaQualifier));
			try(PreparedStatement psDelete = conn.prepareStatement(query.toString());)
			{
				psDelete.executeUpdate();
			}

			if(ConnectionManager.getInstance().getCtrlDBType() == RepConstants.DATABASE_TYPE.ORACLE )
			{
				long eventId = PublisherUtil.getNextSequenceID(conn, 
						"rrep_common_seq");

				query = new StringBuilder();
				query.append("INSERT INTO xdb_events (event_id,event_type,event_data) VALUES (?,'DML', ?)");
				try(PreparedStatement psInsert = conn.prepareStatement(query.toString());)
				{
					psInsert.setLong(1, eventId);
					psInsert.setString(2, eventData.toString());
					psInsert.executeUpdate();
				}

				query = new StringBuilder();
				// Adds one pending ('P') status row for every remaining publication database
				// except the one whose id is stored as my_db_id, and adds none when no my_db_id
				// property exists. The row deleted above is already gone, so it gets no status
				// row.
				query.append("INSERT INTO xdb_events_status ").
				append("SELECT ").append(eventId).append(", ").
				append("pub_db_id").append(", 'P' ").
				append("FROM xdb_pub_database WHERE pub_db_id not in ").
				append("(select value from rrep_properties where key = 'my_db_id') AND ").
				append("(select count(*) from rrep_properties where key = 'my_db_id') > 0");
				try(PreparedStatement psInsertEventStatus = conn.prepareStatement(query.toString()); )
				{
					psInsertEventStatus.executeUpdate();

				}
			}
			conn.commit();
		}
		catch (SQLException sqle) 
		{
			if(logger.isLoggable(Level.SEVERE))
			{
				logger.log(Level.SEVERE,sqle.getMessage(), sqle);
			}
			throw new RepException("publisher.db_source_remove_failed", new Object[]{sqle.getMessage()});
		}
		finally 
		{
			if ( conn != null ) {

				try 
				{
					conn.setAutoCommit( oldAutoCommit );
				}
				catch( SQLException ignoreThis ) 
				{}
			}
		}
	}

	/**
	 * Always releases the pooled connection; the cached connection details are dropped only when
	 * asked.
	 */
    private static void releasePubDBConnection(Long pubDbId, boolean removeConnDetailsFromCache) {

		if(logger.isLoggable(Level.CONFIG))
			logger.log(Level.CONFIG, "Releasing pubDB Connection for pubDbId {0}", pubDbId);

		ConnectionManager.getInstance().releasePubDBConnection(pubDbId);

		if(removeConnDetailsFromCache) {

			if(logger.isLoggable(Level.CONFIG))
				logger.log(Level.CONFIG, "Invalidating cache entry for pubDbId {0}",pubDbId);

			cachePubDBConnInfo.invalidate(pubDbId);
		}
	}

	/**
	 * Holding the cache lock keeps the release, the cache invalidation and the reload together, so
	 * another caller locking the same object cannot observe them half done.
	 */
    private static DBConnInfo	reloadPubDBConnInfo(Long pubDBId) throws RepException {

		DBConnInfo pubDBConnInfo;
		synchronized(cachePubDBConnInfo) {

			releasePubDBConnection(pubDBId, true);
			pubDBConnInfo = PublisherDAO.getPubDBConnInfo(pubDBId.longValue());
		}

		return pubDBConnInfo;
	}

	/**
	 * Returns quietly when no control database is configured or its publication schema is absent;
	 * the scheduler and the publisher system tables are torn down only when no publication
	 * database is left.
	 */
    @Override
	public void cleanupMgmtDBControlSchema( ) throws RepException {

		Connection conn = null;
		try {
			IRREPConnection ctrlDBConnHandler = ConnectionManager.getInstance().getControlDBConnection();
			if(ctrlDBConnHandler == null) // Controller DB is wrong or stale
				return;

			conn = ctrlDBConnHandler.getConnection();
			if(!PublisherUtil.isMgmtSvrPubControlSchemaExist(conn, false)) // Management Server doesn't support Publication
				return;

			if(loadPubDBConnCount(conn) == 0) { // no publication server is defined, tear down publication metadata tables

				shutdownScheduler(false, true);
				PublisherUtil.dropPublisherSystemTablesInMgmtDB(conn, true);
			}

		} catch (SQLException sqle) {
			throw new RepException("general.error", new Object[]{sqle.getMessage()});

		} finally {				
			RREPConnection.closeConnection(conn);
		}
	}

	/**
	 * This method performs publication DB control schema cleanup for a publication DBMS
	 * 
	 * @throws RepException - thrown if the cleanup fails
	 */
    protected abstract void cleanupPubDBControlSchema(Long pubDbId) throws RepException ;

    @Override
	public abstract PublicationServerPreference getCleanupJobConfiguration(Long pubDbId) throws RepException;

    @Override
	public abstract boolean configureCleanupJob(Long pubDbId, PublicationServerPreference preference, RepConstants.REPLICATION_GROUP repGroup) throws RepException;

    @Override
	public abstract boolean isMgmtSvrPubControlSchemaExist(Connection conn, boolean checkOnly) throws RepException;

    @Override
	public boolean verifyFilterClause(Long pubDBId,
			String schemaName,String tableName,String filterClause) throws RepException 
			{

		Connection conn 	 = null;

		
		// Case-sensitive names are wrapped in double quotes, e.g. MyTab becomes "MyTab", before
		// the qualified name is built; the schema is optional.
		if(PublisherUtil.isIdentifierCaseSensitive(tableName, this.publicationDBType))
			tableName = "\""	+ tableName + "\"";
	    if ((schemaName != null) && (PublisherUtil.isIdentifierCaseSensitive(schemaName, this.publicationDBType)))
	            schemaName = "\""	+ schemaName + "\"";
		try {


			RepConstants.CHANGESET_LOG_MODE changesetLogMode = RepConstants.CHANGESET_LOG_MODE.getLogMode(
					getPubDBConnInfo(pubDBId.longValue()).getChangesetLogMode()) ;

			ConnectionManager connMgr = ConnectionManager.getInstance();
			conn = connMgr.getPublisherConnection(pubDBId).getConnection();
			Boolean hasWalMode = getPubDBConnInfo(pubDBId.longValue()).hasWALChangesetMode();
			//dummy table ITable object with tablename and schema.
			ITable table = getTable(true, ((schemaName!=null)?(schemaName+"."):"")+tableName, conn,changesetLogMode);

			PublisherUtil.verifyFilterClause(table, filterClause, conn, hasWalMode);

			// In WAL mode a filter that is not a mod filter must also parse as a Cayenne
			// expression, otherwise it is rejected with the table name.
			if(hasWalMode)
			{
				String expressionCompatibleFilterClause = WALDataController.getExpressionCompatibleFilterClause(filterClause);
				if(!WALDataController.isModFilter(expressionCompatibleFilterClause))
				{
					try {
						ExpressionFactory.exp(expressionCompatibleFilterClause);
					}catch(ExpressionException ex){  
						RepException rex = new RepException(
								"publisher.setFilterClause_error",
								new Object[]{tableName, ex.getMessage()});

						throw rex;
					}
				}
			}

			// Returns true or throws; a SQL error is reported as a connection failure.
			return true;
		} catch (SQLException sqle) {
			throw new RepException("publisher.dbms_connection_failure",null);
		}  finally  {				
			RREPConnection.closeConnection(conn);
		}

			}

    @Override
	public boolean updateTableFilter(long pubID, long pubDBID, TableFilter[] tableFilters) throws RepException {

		Connection conn = null;
		try{
			Publication pub = getPublication(Long.valueOf(pubID));

			ArrayList<ITable> tableList =  pub.getTablesList();
			List<TableFilter> tableFilterList = Arrays.asList(tableFilters);

			for(ITable repTable: tableList){

				ArrayList<TableFilter> cachedFilterList =repTable.getTableFilters();
				if(cachedFilterList== null)
					cachedFilterList = new ArrayList<TableFilter>();

				for(TableFilter tfilter:tableFilterList){

					// A filter applies to a table when either its table ID or its fully qualified
					// name matches.
					if(tfilter.getTableID()==repTable.getTableID() || tfilter.getTableName().equals(repTable.getFullName(false, true))){

						//check if filter is correct.
						this.verifyFilterClause(pubDBID, repTable.getSchemaName(), repTable.getName(true), tfilter.getFilterClause());

						// Filter IDs 0 and -1 mark new filters, which are appended; other IDs
						// update the matching cached filter, and an ID with no match in the cache
						// is ignored.
						if(tfilter.getFilterID() == 0 || tfilter.getFilterID() == -1 ){

							cachedFilterList.add(tfilter);
						}
						else{
							if(cachedFilterList.contains(tfilter)){
								TableFilter cachedFilter = cachedFilterList.get(cachedFilterList.indexOf(tfilter));
								cachedFilter.setFilterClause(tfilter.getFilterClause());
								cachedFilter.setFilterName(tfilter.getFilterName());
								cachedFilter.setUpdateMode(TableFilter.TABLE_FILTER_UPDATE_MODE.UPDATE);
							}
						}
					}
				}
				//set the action to be performed on rrep_table_filters. either add,update or delete.
				for(TableFilter cacheFilter : cachedFilterList){
					// Any cached filter absent from the incoming list is marked for deletion. New
					// filters were taken from that list, so they are never marked; matching relies
					// on TableFilter equality.
					if(Collections.frequency(tableFilterList, cacheFilter)<=0){
						cacheFilter.setUpdateMode(TableFilter.TABLE_FILTER_UPDATE_MODE.DELETE);
					}
				}
				repTable.setTableFilters(cachedFilterList);
			}


			conn = ConnectionManager.getInstance().getControlDBConnection().getConnection();
			// Filters are saved for every table of the publication, and management sync events are
			// triggered after the save.
			boolean result = saveTableFilters(conn, pubID, pubDBID, tableList);
			this.getScheduler().fireMgmtSyncEventsTrigger();
			return result;
		}catch(SQLException sqlex){
			throw new RepException(sqlex.getMessage());
		}
		finally  {				
			RREPConnection.closeConnection(conn);
		}


	}

    @Override
	public boolean updateConflictResolutions(int dbMode, ConflictOption[] conflictOptions) throws RepException {

		Connection conn = null;
		PreparedStatement stmt = null;
		boolean isUpdated = false;		
		long pubID=0;		
		try {

			conn = ConnectionManager.getInstance().getControlDBConnection().getConnection();
			String pubControlSchema  = ConnectionManager.getInstance().getCtrlDBType().
					getPubDBCtrlSchemaQualifier();

			StringBuilder updateFilter = new StringBuilder();
			updateFilter.append(" UPDATE ").append(pubControlSchema).append("xdb_conflicts_options").
			append( " SET resolution_strategy = ? , standby_resolution_strategy = ?, custom_handler_proc_name = ? ").
			append(" WHERE  table_id = ? AND pub_id = ? ");

			//Update xdb_conflicts_options
			stmt = conn.prepareStatement(updateFilter.toString());
			int count = 0;
			ConflictOption objConfOption = null;
			// With an empty array nothing is updated, so false is returned and the cache is left
			// unchanged.
			for(int i=0;i<conflictOptions.length;i++){

				objConfOption = conflictOptions[i];
				pubID = objConfOption.getPudID();
				stmt.clearParameters();
				stmt.setString(1, objConfOption.getResolutionStrategy().getChar());
				stmt.setString(2, objConfOption.getStandByResolutionStrategy().getChar());
				// A missing custom handler is stored as an empty string.
				stmt.setString(3, (objConfOption.getCustomHandlerProcName() == null) ? "" : objConfOption.getCustomHandlerProcName());
				stmt.setLong(4, objConfOption.getTable_id());
				stmt.setLong(5, objConfOption.getPudID());
				count = stmt.executeUpdate();
			}

			// Only the update count of the last option processed is kept here.
			isUpdated = count > 0;

			if(isUpdated){
				//Now refresh the local cache for publication.
				Publication pub = getPublication(Long.valueOf(pubID));
				ArrayList<ITable> tables = pub.getTablesList();
				for(ConflictOption conflictOption :conflictOptions){
					for(ITable table:tables ){
						if(table.getTableID()==conflictOption.getTable_id()){
							table.setConflictOption(conflictOption);
							break;
						}
					}
				}	
				this.getScheduler().fireMgmtSyncEventsTrigger();
			}

		} catch (SQLException ex) {
			throw new RepException("update_conflict_option_error", new Object[]{ex.getMessage()});
		} finally {
			RREPConnection.closeStatement(stmt);
			RREPConnection.closeConnection(conn);
		}				
		return isUpdated;
	}

    @Override
	public boolean updateFilterClause(Long pubId,Long pubDBId, String schemaName,
			String tableName, String filterClause) throws RepException 
			{
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean isUpdated = false;


		if(PublisherUtil.isIdentifierCaseSensitive(tableName, this.publicationDBType))
			tableName = "\""	+ tableName + "\"";
		if(schemaName != null)
			if(PublisherUtil.isIdentifierCaseSensitive(schemaName, this.publicationDBType))
				schemaName = "\""	+ schemaName + "\"";

		try {

			conn = ConnectionManager.getInstance().getPublisherConnection(pubDBId, this.publicationDBType).getConnection();

			Publication pub = getPublication(pubId);

			// Verification is skipped for a null or empty filter, which is then stored as given.
			if(! (filterClause == null || (filterClause.equals("")))){
				ITable table = getTable(true, schemaName+"."+tableName, conn,pub.getChangesetLogMode());
				PublisherUtil.verifyFilterClause(table, filterClause, conn,getPubDBConnInfo(pubDBId.longValue()).hasWALChangesetMode());

			}



			StringBuffer updateFilter = new StringBuffer();
			updateFilter.append(" UPDATE ").append(this.pubDBCtrlSchemaQualifier).append("rrep_publication_tables").
			append( " SET filter_clause = ? WHERE  PUB_ID = ? AND TABLE_ID IN ").
			append(" (SELECT TABLE_ID FROM ").append( this.pubDBCtrlSchemaQualifier).append("rrep_tables").
			append(" WHERE TABLE_NAME = ? AND SCHEMA_NAME = ?)");

			//Update rrep_publication_tables
			stmt = conn.prepareStatement(updateFilter.toString());
			stmt.setString(1, filterClause);
			stmt.setLong(2,pub.getId());
			stmt.setString(3, tableName);
			stmt.setString(4, schemaName);


			int count = stmt.executeUpdate();
			isUpdated = count>0;

			//Update filter clause of locally cached table.

			ArrayList<ITable> tables = pub.getTablesList();
			for(ITable table :tables ){
				if(table.isEqual(schemaName, tableName)){
					// In WAL mode a cached table may take a filter only if its replica identity is
					// FULL; otherwise an error is thrown after the database update has already
					// run.
					if(pub.getChangesetLogMode()  == RepConstants.CHANGESET_LOG_MODE.WAL 
							&& table.getReplicaIdentity() != Table.TABLE_REPLICA_IDENTITY.FULL)
					{
						throw new RepException("publisher.table_repl_identity_not_full_error",new Object[]{table.getFullName(),
								table.getReplicaIdentity().toString()});
					}
					
					table.setFilterClause(filterClause, true);
					break;
				}

			}
		} catch (SQLException ex) {
			throw new RepException("publisher.updateFilterClause_error",new Object[]{ex.getMessage()});

		} finally {
			RREPConnection.closeResultSet(rs);
			RREPConnection.closeStatement(stmt);
			RREPConnection.closeConnection(conn);
		}				
		return isUpdated;
			}

    @Override
	public String[][] getPublishedTableFilterClause(Long pubId, String tableName) throws RepException
	{
		// "Not available" is returned when the table is not found, has no filters, or the lookup
		// fails, since those exceptions are swallowed.
		String filterClause = "Not available";
		try {
			Publication pub = getPublication(pubId);

			ArrayList<ITable> tables = pub.getTablesList();
			for(ITable table :tables ){
				if(table.getFullName(false, true).equals(tableName)){
					ArrayList<TableFilter> tableFilterList = table.getTableFilters();

					if(tableFilterList != null && tableFilterList.size()>0){
						filterClause = "";
						for(TableFilter tableFilter:tableFilterList){
							// Each filter is bracketed and followed by a space, e.g. filters a>1
							// and b<2 give "[a>1] [b<2] ".
							filterClause = filterClause +"[" + tableFilter.getFilterClause() + "]" + " "   ;
						}
					}

					break;
				}
			}

		}
		catch (RepException re) {}
		catch (SQLException sqle) {}

		return new String[][] { { Messages.getString("tab_filter"), filterClause != null ? filterClause : null } };	

	}

    @Override
    public String[] getPublishedTableConflictResolutionStrategies(Long pubId, String tableName) throws RepException {
        // Index 0 holds the resolution strategy, 1 the standby strategy and 2 the custom handler
        // procedure name, with "" when none is set. Every element stays null if the table is not
        // found or has no conflict option.
        String[] resolutionStrategy = new String[3];

        try {
            Publication pub = this.getPublication(pubId);
            ArrayList<ITable> tables = pub.getTablesList();

            for (ITable table : tables) {
                if (table.getFullName(false, true).equals(tableName)) {
                    if (table.getConflictOption() != null) {

                        resolutionStrategy[0] = table.getConflictOption().getResolutionStrategy().toString();
                        resolutionStrategy[1] = table.getConflictOption().getStandByResolutionStrategy().toString();
                        resolutionStrategy[2] = table.getConflictOption().getCustomHandlerProcName() == null ? "" : table.getConflictOption().getCustomHandlerProcName();
                    }
                    break;
                }
            }
        } catch (Exception ex) {
            logger.warning("Failed to load table resolution strategies. Reason: " + ex.getMessage());
        }

        return resolutionStrategy;
    }

    @Override
    public void executeJobCleanup(Long pubDBId) throws SQLException, RepException {
        Connection publicationHostDBconn = null;

        try {
            logger.log(Level.INFO, "Running shadow table cleanup job for Publication database id {0}...", pubDBId);

            publicationHostDBconn = ConnectionManager.getInstance().getPublisherConnection(pubDBId, publicationDBType).getConnection();
            invokeJobCleanup(publicationHostDBconn);

            logger.log(Level.INFO, "Shadow table cleanup job execution completed for Publication database id {0}.", pubDBId);
        } catch (Exception e) {
            throw new RepException("general.error", new Object[] {e.getMessage()});
        } finally {
            RREPConnection.closeConnection(publicationHostDBconn);
        }
    }

    /**
     * Executes the JobCleanup() procedure on the publication host.
     * 
     * @param pubDBConn - publication database connection
     * @throws SQLException
     */
    protected void invokeJobCleanup(Connection pubDBConn) throws SQLException {
        CallableStatement cstJobCleanup = null;

        String queryJobCleanup = "{call " + publicationDBType.getPubDBCtrlSchemaQualifier() +
                                 publicationDBType.getPubDBCtrlPackageQualifier();
        try {
            // Only PG-family databases take the transaction monitor threshold as an argument. The
            // placeholder count in the call string must match the setInt below.
            if (publicationDBType.isPGFamily()) {
                queryJobCleanup += "JobCleanup(?)}";
            } else {
                queryJobCleanup += "JobCleanup()}";
            }

            cstJobCleanup = pubDBConn.prepareCall(queryJobCleanup);
            if (publicationDBType.isPGFamily()) {
                cstJobCleanup.setInt(1, ReplicationHandler.getTxMonitorThresholdTime());
            }
            cstJobCleanup.executeUpdate();
        } finally {
            RREPConnection.closeStatement(cstJobCleanup);
        }
    }

    @Override
    public void executeMMRJobCleanup() throws SQLException, RepException {
        ExecutorService cleanupExecuterPool = null;

        try {
            List<DBConnInfo> tmpListPubDBConnInfo = getPubDBConnInfo(RepConstants.REPLICATION_GROUP.MMR);
            if (tmpListPubDBConnInfo.isEmpty()) {
                return;
            }

            // The pool has one thread per MMR publication database, so all cleanups run at once.
            // The early return above is required because a fixed pool of size zero throws
            // IllegalArgumentException.
            cleanupExecuterPool = Executors.newFixedThreadPool(tmpListPubDBConnInfo.size());
            Collection<ShadowTableCleanupTask> listShadowTableCleanupTask = new ArrayList<ShadowTableCleanupTask>();
            for (DBConnInfo pubDBConnInfo : tmpListPubDBConnInfo) {
                ShadowTableCleanupTask shadowTableCleanupTask = new ShadowTableCleanupTask(this, null, pubDBConnInfo);
                listShadowTableCleanupTask.add(shadowTableCleanupTask);
            }

            // invokeAll blocks until every task has finished. The returned futures are not read,
            // so an exception thrown inside a task does not reach this method.
            cleanupExecuterPool.invokeAll(listShadowTableCleanupTask);
        } catch (Exception ex) {
            throw new RepException("general.error", new Object[] {ex.getMessage()});
        } finally {
            if (cleanupExecuterPool != null) {
                // Shut down in finally so the pool threads end even when submission or waiting
                // fails.
                cleanupExecuterPool.shutdown();
            }
        }
    }

    @Override
    public void executeMMRJobCleanup(DBConnInfo pubDBConnInfo) throws SQLException, RepException {
        try {
            ShadowTableCleanupTask shadowTableCleanupTask = new ShadowTableCleanupTask(this, null, pubDBConnInfo);
            // Runs the cleanup synchronously on the caller's thread rather than through a pool.
            shadowTableCleanupTask.call();
        } catch (Exception ex) {
            throw new RepException("general.error", new Object[] {ex.getMessage()});
        }
    }

    @Override
    public void executeMMRJobCleanup(long pubDBId) throws SQLException, RepException {
        try {
            ShadowTableCleanupTask shadowTableCleanupTask = new ShadowTableCleanupTask(this, null, pubDBId);
            shadowTableCleanupTask.call();
        } catch (Exception ex) {
            throw new RepException("general.error", new Object[] {ex.getMessage()});
        }
    }

    @Override
    public void executeJobCreateTxSet(Long pubDBId) throws SQLException, RepException {
        Connection publicationHostDBconn = null;
        CallableStatement cstJobCreateTxSet = null;
        String queryJobCreateTxSet = "{call " + publicationDBType.getPubDBCtrlSchemaQualifier() +
                                     publicationDBType.getPubDBCtrlPackageQualifier() + "JobCreateTxSet()}";
        // Unlike JobCleanup, this procedure takes no arguments on any database type.
        try {
            publicationHostDBconn = ConnectionManager.getInstance().getPublisherConnection(pubDBId, publicationDBType).getConnection();
            cstJobCreateTxSet = publicationHostDBconn.prepareCall(queryJobCreateTxSet);
            cstJobCreateTxSet.executeUpdate();
        } catch (Exception e) {
            throw new RepException("general.error", new Object[] {e.getMessage()});
        } finally {
            RREPConnection.closeStatement(cstJobCreateTxSet);
            RREPConnection.closeConnection(publicationHostDBconn);
        }
    }

    /**
     * Load replication history for Publication
     *     - Load only the last 100 pub replication history records from management database.
     *
     * @param publication Publication to load replication history
     */
    public void loadPubRepHistory(Publication publication) {
        Connection mgmtDBConn = null;
        PreparedStatement ps = null;
        PreparedStatement psTableRep = null;
        ResultSet rs = null;
        ResultSet rsTableRep = null;

        try {
            mgmtDBConn = ConnectionManager.getInstance().getControlDBConnection().getConnection();
            String mgmtSchema = ConnectionManager.getInstance().getCtrlDBType().getPubDBCtrlSchemaQualifier();

            // get the last 100 pub rep history records
            String query = QUERY_PUB_REPLOG;
            query = query.replaceAll("@CONTROL_SCHEMA", mgmtSchema);

            if (ConnectionManager.getInstance().getCtrlDBType() == RepConstants.DATABASE_TYPE.ORACLE) {
                query = query.replaceAll("@SQL_TOP_CLAUSE", "");
                query = query.replaceAll("@ORA_LIMIT_CLAUSE", "AND rownum <= 100");
                query = query.replaceAll("@LIMIT_CLAUSE", "");
            }

            if (ConnectionManager.getInstance().getCtrlDBType() == RepConstants.DATABASE_TYPE.SQLSERVER) {
                query = query.replaceAll("@SQL_TOP_CLAUSE", "TOP 100");
                query = query.replaceAll("@ORA_LIMIT_CLAUSE", "");
                query = query.replaceAll("@LIMIT_CLAUSE", "");
            }

            else { // other database types
                query = query.replaceAll("@SQL_TOP_CLAUSE", "");
                query = query.replaceAll("@ORA_LIMIT_CLAUSE", "");
                query = query.replaceAll("@LIMIT_CLAUSE", "LIMIT 100");
            }

            ps = mgmtDBConn.prepareStatement(query);
            ps.setLong(1, publication.getId());
            rs = ps.executeQuery();

            RepStatMonitor repStatMonitor = RepStatMonitor.getInstance();
            PubRepRun pubRepRun = null;
            PubRepStat pubRepStat = null;
            TableRepRun tableRepRun = null;
            TableRepStat tableRepStat = null;
            String repType = null;
            long pubRepId = -1;
            long tableId = -1;
            ITable pubTable = null;

            while (rs.next()) {
                pubRepId = rs.getLong("pub_rep_id");
                repType = rs.getString("rep_type");
                // Only "S", in either case, means Snapshot; every other value is reported as
                // Synchronize.
                if (repType.equalsIgnoreCase("S")) {
                    repType = "Snapshot";
                } else {
                    repType = "Synchronize";
                }

                pubRepRun = new PubRepRun(repType, rs.getLong("sub_server_id"), rs.getLong("sub_id"), null);
                pubRepStat = repStatMonitor.addPubRepRun(publication, pubRepRun);

                pubRepRun.setStartTime(new Date(rs.getTimestamp("start_time").getTime()));
                pubRepRun.setStatus(rs.getString("status"));
                pubRepRun.setRowCount(rs.getLong("row_count"));
                pubRepRun.setBytesSizeKB(rs.getLong("byte_size_kb"));
                pubRepRun.setErrorMessage(rs.getString("error_msg"));

                if (rs.getTimestamp("end_time") != null) {
                    pubRepRun.setEndTime(new Date(rs.getTimestamp("end_time").getTime()));
                }

                pubRepRun.setPubServerId(rs.getLong("pub_server_id"));
                // Source and target databases are resolved only when pub_server_id is positive.
                // Otherwise both stay unset.
                if (pubRepRun.getPubServerId() > 0) {
                    pubRepRun.setSrcDB(getPubDBConnInfo(pubRepRun.getPubServerId()).getDBIdentity());

                    // For SMR, or when the run's sub id differs from the publication id, the
                    // target is resolved through the publication's subscriptions. Otherwise
                    // sub_server_id is treated as a publication database id.
                    if ((publication.getRepGroup() == RepConstants.REPLICATION_GROUP.SMR) || (pubRepRun.getSubId() != publication.getId())) {
                        ArrayList<SubInfo> listSubInfo = (ArrayList<SubInfo>) loadSubInfo(publication.getId());
                        long targetSubDBId = 0;
                        for (SubInfo subInfo : listSubInfo) {
                            if (subInfo.getSubId() == pubRepRun.getSubId()) {
                                targetSubDBId = subInfo.getSubDBId();
                                break;
                            }
                        }

                        // A sub id with no matching subscription leaves targetDB unset and only
                        // logs a warning. The row is still loaded.
                        if (targetSubDBId > 0) {
                            ArrayList<DBConnInfo> listSubDBConnInfo = (ArrayList<DBConnInfo>) loadSubDBConnInfo(publication.getId(), false);
                            for (DBConnInfo subDBConnInfo : listSubDBConnInfo) {
                                if (subDBConnInfo.getDBId() == targetSubDBId) {
                                    pubRepRun.setTargetDB(subDBConnInfo.getDBIdentity());
                                    break;
                                }
                            }
                        } else {
                            logger.log(Level.WARNING, "The database id for the target Subscription id {0} (Publication id {1}) is not found!.", new String[] {String.valueOf(pubRepRun.getSubId()), String.valueOf(publication.getId())});
                        }
                    } else {
                        pubRepRun.setTargetDB(getPubDBConnInfo(pubRepRun.getSubServerId()).getDBIdentity());
                    }
                }

                // Marks the run as already stored, since it was read from the management database.
                pubRepRun.setPersisted(true);

                // The table-log statement is prepared once, on the first run row, and reused for
                // later rows. Re-executing a statement closes its previous ResultSet under JDBC
                // rules.
                if (psTableRep == null) {
                    psTableRep = mgmtDBConn.prepareStatement(QUERY_PUB_TABLE_REPLOG.replaceAll("@CONTROL_SCHEMA", mgmtSchema));
                } else {
                    psTableRep.clearParameters();
                }

                psTableRep.setLong(1, pubRepId);
                rsTableRep = psTableRep.executeQuery();

                while (rsTableRep.next()) {
                    tableRepRun = new TableRepRun(tableRepStat, repType, pubRepRun.getStartTime());
                    tableRepRun.setRowCount(rsTableRep.getLong("row_count"));
                    tableRepRun.setBytesSizeKB(rsTableRep.getLong("byte_size_kb"));
                    tableRepRun.setStartRepSyncID(rsTableRep.getLong("start_rep_sync_id"));
                    tableRepRun.setEndRepSyncID(rsTableRep.getLong("end_rep_sync_id"));
                    // A table run always takes the status of its parent publication run.
                    tableRepRun.setStatus(pubRepRun.getStatus());

                    tableId = rsTableRep.getLong("table_id");
                    pubTable = publication.getPubTable(tableId);
                    // Table rows whose id is no longer in the publication are skipped with a
                    // warning. The run itself is kept.
                    if (pubTable == null) {
                        logger.log(Level.WARNING, "The table with id {0} is not associated with Publication {1}.", new Object[] {tableId, publication.getPubName()});
                        continue;
                    }

                    // The shadow table name is prefixed with this DAO's control schema qualifier,
                    // not with the management schema used in the queries.
                    tableRepStat = pubRepStat.addTableRepRun(tableId, pubTable.getFullName(), pubDBCtrlSchemaQualifier + pubTable.getShadowTableName(), pubTable, tableRepRun);
                    tableRepStat.setTableColumns(pubTable.getCommaSepColNames(true));
                }
            }
        }
        catch(RepException | SQLException e) {
            logger.warning("Failed to load replication history for " + publication.getPubName() +
                    ".\nReason: " + e.getMessage());
        }
        finally {
            RREPConnection.closeResultSet(rsTableRep);
            RREPConnection.closeStatement(psTableRep);
            RREPConnection.closeResultSet(rs);
            RREPConnection.closeStatement(ps);
            RREPConnection.closeConnection(mgmtDBConn);
        }
    }

    @Override
    public void deletePubRepHistory(Long pubId) throws RepException {
        Connection mgmtDBConn = null;

        try {
            mgmtDBConn = ConnectionManager.getInstance().getControlDBConnection().getConnection();
            deletePubRepHistory(pubId, mgmtDBConn);

            // Delete the processed tx set history for SMR and MMR publications with WAL-mode replication
            Publication publication = this.getPublication(pubId);
            // Tx set history lives on the publication databases. MMR clears it on every MMR
            // publication database, while other groups clear only the publication's own database.
            if (publication.hasWALModeReplication()) {
                List<DBConnInfo> pubDBConnInfoList;
                if (publication.getRepGroup() == RepConstants.REPLICATION_GROUP.MMR) {
                    pubDBConnInfoList = getPubDBConnInfo(RepConstants.REPLICATION_GROUP.MMR);
                } else {
                    pubDBConnInfoList = new ArrayList<DBConnInfo>();
                    pubDBConnInfoList.add(getPubDBConnInfo(publication.getPubDBId()));
                }

                for (DBConnInfo pubDBConnInfo : pubDBConnInfoList) {
                    Connection pubConn = ConnectionManager.getInstance().getPublisherConnection(pubDBConnInfo.getDBId()).getConnection();
                    try {
                        deleteProcessedTxSetHistory(publication, pubConn);
                    }
                    catch(SQLException sqle) {
                        logger.warning(MessageFormat.format("Tx set history cannot be removed for Publication database id {0}! Reason: {1}", pubDBConnInfo.getDBId(), sqle.getMessage()));
                    }
                    finally {
                        RREPConnection.closeConnection(pubConn);
                    }
                }
            }
        } catch (SQLException sqle) {
            logger.log(Level.SEVERE, "Failed to delete replication history.\nReason: {0}", sqle.getMessage());
            throw new RepException("replication_history_delete_failure", null);
        } finally {
            RREPConnection.closeConnection(mgmtDBConn);
        }
    }

    /**
     * Delete replication history for Publication
     *
     * @param pubId id of Publication
     * @throws RepException
     */
    private void deletePubRepHistory(Long pubId, Connection mgmtDBConn) throws RepException {
        logger.log(Level.CONFIG, "START: PublisherDAO.deletePubRepHistory");

        PreparedStatement ps = null;

        try {
            RepConstants.DATABASE_TYPE ctrlDBType = ConnectionManager.getInstance().getCtrlDBType();
            if (ctrlDBType == RepConstants.DATABASE_TYPE.ORACLE || ctrlDBType == RepConstants.DATABASE_TYPE.SQLSERVER) {
                // The table-level rows are found through an EXISTS join on xdb_pub_replog, so they
                // must be deleted before the parent rows below. Afterwards the join would match
                // nothing. Only Oracle and SQL Server control databases get this explicit delete.
                deletePubRepTableHistory(pubId);
            }

            String mgmtSchema = ctrlDBType.getPubDBCtrlSchemaQualifier();
            ps = mgmtDBConn.prepareStatement(QUERY_DELETE_PUB_REPLOG.replaceAll("@CONTROL_SCHEMA", mgmtSchema));
            ps.setLong(1, pubId);
            ps.executeUpdate();

            RepStatMonitor.getInstance().resetPubRepStat(pubId);
            // The trigger fires only after both the table-level and run-level deletes and the
            // in-memory reset have succeeded.
            getScheduler().fireMgmtSyncEventsTrigger();

        } catch (SQLException sqle) {
            logger.log(Level.SEVERE, "Failed to delete replication history.\nReason: {0}", sqle.getMessage());
            throw new RepException("replication_history_delete_failure", null);
        } finally {
            RREPConnection.closeStatement(ps);
        }

        logger.log(Level.CONFIG, "END: PublisherDAO.deletePubRepHistory");
    }

    /**
     * Delete table-level replication history for the given table.
     *
     * @param tableId id of table
     * @throws RepException
     */
    private void deletePubRepTableHistoryByTable(long tableId) throws RepException {
        PreparedStatement ps = null;
        Connection ctrlDBConn = null;

        try {
            ctrlDBConn = ConnectionManager.getInstance().getControlDBConnection().getConnection();
            String mgmtSchema = ConnectionManager.getInstance().getCtrlDBType().getPubDBCtrlSchemaQualifier();
            ps = ctrlDBConn.prepareStatement(QUERY_DELETE_PUB_TABLE_REPLOG.replaceAll("@CONTROL_SCHEMA", mgmtSchema));
            ps.setLong(1, tableId);
            ps.executeUpdate();

            getScheduler().fireMgmtSyncEventsTrigger();
        } catch (SQLException sqle) {
            logger.log(Level.SEVERE, "Failed to delete table-level replication history.\nReason: {0}", sqle.getMessage());
            throw new RepException("replication_history_delete_failure", null);
        } finally {
            RREPConnection.closeStatement(ps);
            RREPConnection.closeConnection(ctrlDBConn);
        }
    }

    /**
     * Delete table-level replication history for the given Publication.
     *
     * @param pubId id of Publication
     * @throws RepException
     */
    protected void deletePubRepTableHistory(long pubId) throws RepException {
        logger.log(Level.CONFIG, "START: PublisherDAO.deletePubRepTableHistory");
        PreparedStatement ps = null;
        Connection ctrlDBConn = null;

        try {
            RepConstants.DATABASE_TYPE ctrlDBType = ConnectionManager.getInstance().getCtrlDBType();
            // Uses its own control database connection, separate from the caller's, so this delete
            // is not part of the caller's statements on that connection.
            ctrlDBConn = ConnectionManager.getInstance().getControlDBConnection().getConnection();
            String mgmtSchema = ConnectionManager.getInstance().getCtrlDBType().getPubDBCtrlSchemaQualifier();

            if (ctrlDBType == RepConstants.DATABASE_TYPE.SQLSERVER) { // SQL Server query
                // SQL Server needs the "DELETE alias FROM" form to use a table alias in a DELETE.
                // Other types accept the alias directly after the table name.
                ps = ctrlDBConn.prepareStatement(QUERY_DELETE_PUB_TABLE_REPLOG_BY_PUB_ID_SQLSERVER.replaceAll("@CONTROL_SCHEMA", mgmtSchema));
            } else { // other database types
                ps = ctrlDBConn.prepareStatement(QUERY_DELETE_PUB_TABLE_REPLOG_BY_PUB_ID.replaceAll("@CONTROL_SCHEMA", mgmtSchema));
            }

            ps.setLong(1, pubId);
            ps.executeUpdate();

            getScheduler().fireMgmtSyncEventsTrigger();
        } catch (SQLException sqle) {
            logger.log(Level.SEVERE, "Failed to delete table-level replication history.\nReason: {0}", sqle.getMessage());
            throw new RepException("replication_history_delete_failure", null);
        } finally {
            RREPConnection.closeStatement(ps);
            RREPConnection.closeConnection(ctrlDBConn);
        }

        logger.log(Level.CONFIG, "END: PublisherDAO.deletePubRepTableHistory");
    }

    @Override
    public void deletePubRepHistory() throws RepException {
        Connection mgmtDBConn = null;
        PreparedStatement ps = null;

        try {
            mgmtDBConn = ConnectionManager.getInstance().getControlDBConnection().getConnection();
            // Removes every publication run row but never the table-level rows, and fires no sync
            // trigger, unlike the per-publication delete.
            ps = mgmtDBConn.prepareStatement(QUERY_DELETE_ALL_PUB_REPLOG.replaceAll("@CONTROL_SCHEMA",
                    ConnectionManager.getInstance().getCtrlDBType().getPubDBCtrlSchemaQualifier()));
            ps.executeUpdate();

            // In-memory stats are reset only after the delete succeeds. On SQLException they are
            // left unchanged.
            RepStatMonitor.getInstance().resetAllPubRepStats();

        } catch (SQLException sqle) {
            logger.severe(Messages.getMessage("replication_history_delete_failure_reason", new String[] {sqle.getMessage()}));
            throw new RepException("replication_history_delete_failure", null);
        } finally {
            RREPConnection.closeStatement(ps);
            RREPConnection.closeConnection(mgmtDBConn);
        }
    }

    public void deletePubSubRepHistory(RepConstants.REPLICATION_GROUP repGroup, Long pubId, Long subDBId, Long subId) throws RepException {
        Connection ctrlDBConn = null;
        PreparedStatement ps = null;

        try {
            ctrlDBConn = ConnectionManager.getInstance().getControlDBConnection().getConnection();

            String mgmtSchema = ConnectionManager.getInstance().getCtrlDBType().getPubDBCtrlSchemaQualifier();

            if (repGroup == RepConstants.REPLICATION_GROUP.SMR) {
                ps = ctrlDBConn.prepareStatement(
                        QUERY_DELETE_PUB_SUB_REPLOG.replaceAll("@CONTROL_SCHEMA", mgmtSchema));
            } else {
                ps = ctrlDBConn.prepareStatement(
                        QUERY_DELETE_PUB_MASTER_REPLOG.replaceAll("@CONTROL_SCHEMA", mgmtSchema));
            }

            ps.setLong(1, pubId);

            if (repGroup == RepConstants.REPLICATION_GROUP.SMR) {
                ps.setLong(2, subDBId);
                ps.setLong(3, subId);
            } else {
                ps.setLong(2, subDBId);
                ps.setLong(3, subDBId);
            }

            ps.executeUpdate();
        } catch (SQLException sqle) {
            logger.severe("Failed to delete replication history.\nReason: " + sqle.getMessage());
            throw new RepException("replication_history_delete_failure", null);
        } finally {
            RREPConnection.closeStatement(ps);
            RREPConnection.closeConnection(ctrlDBConn);
        }
    }

    /**
     * This method is used to migrate the table filters from old tables viz.
     * rrep_publication_tables to xdb_publication_filter
     */
    public void upgradeTableFiltersAndRules(
            Connection pubDBConn, Connection controlDBConn,
            long pubDBID) throws SQLException, RepException {

        StringBuilder query = new StringBuilder();
        StringBuilder ctrlQuery = new StringBuilder();
        PreparedStatement insertFilterStmt = null;
        Statement pubSubStmt = null;
        Statement filterRuleStmt = null;
        Statement filterStmt = null;
        ResultSet rs = null;
        ResultSet pubRs = null;

        try {
            String pubControlSchema = PublisherUtil.getPubDBSchemaQualifier(
                    controlDBConn);

            filterStmt = pubDBConn.createStatement();

            query.append("Select ").append("pub_id").append(",")
                    .append("table_id").append(",")
                    .append("filter_clause").append(" ").append(" from ")
                    .append(getPubDBCtrlSchemaQualifier())
                    .append("rrep_publication_tables");

            ctrlQuery.append("Insert into ").append(pubControlSchema)
                    .append("xdb_publication_filter").append(" (")
                    .append("filter_id").append(",").append("table_id").append(",")
                    .append("pub_db_id").append(",").append("pub_id")
                    .append(",").append("filter_name").append(",")
                    .append("filter_clause").append(")").append(" values (?,?,?,?,?,?)");

            insertFilterStmt = controlDBConn
                    .prepareStatement(ctrlQuery.toString());

            rs = filterStmt.executeQuery(query.toString());

            while (rs.next()) {
                if ((rs.getString(3) != null) && !(rs.getString(3).isEmpty())) {
                    insertFilterStmt.clearParameters();
                    insertFilterStmt.setLong(1, PublisherUtil.getNextSequenceID(
                            controlDBConn, "rrep_common_seq"));
                    insertFilterStmt.setInt(2, rs.getInt(2));
                    insertFilterStmt.setLong(3, pubDBID);
                    insertFilterStmt.setInt(4, rs.getInt(1));
                    insertFilterStmt.setString(5, "");
                    insertFilterStmt.setString(6, rs.getString(3));
                    insertFilterStmt.executeUpdate();
                }
            }

            query.setLength(0);
            query.append("select f.filter_id,s.sub_id from  _edb_replicator_pub.erep_publication_filter f, ")
                    .append(" _edb_replicator_pub.erep_publication_subscriptions s, ")
                    .append(" _edb_replicator_pub.erep_publications  p where  ")
                    .append(" s.pub_id = p.pub_id ")
                    .append(" and f.pub_id = p.pub_id and p.pub_db_id =").append(pubDBID);

            pubSubStmt = controlDBConn.createStatement();

            pubRs = pubSubStmt.executeQuery(query.toString());

            filterRuleStmt = controlDBConn.createStatement();

            while (pubRs.next()) {
                filterRuleStmt.executeUpdate("insert into _edb_replicator_pub.erep_publication_filter_rule "
                        + "values(" + pubRs.getInt(1) + "," + pubRs.getInt(2) + ",'N')");
            }
        } finally {
            RREPConnection.closeResultSet(rs);
            RREPConnection.closeStatement(filterStmt);
            RREPConnection.closeStatement(insertFilterStmt);
            RREPConnection.closeResultSet(pubRs);
            RREPConnection.closeStatement(pubSubStmt);
            RREPConnection.closeStatement(filterRuleStmt);
        }

    }

    @Override
    public void upgradeControlSchemaInMgmtSrvrDB() throws RepException {
        /*
         * Do nothing by default
         */
    }

    @Override
    public boolean doesPublicationWithSubscriptionExist(Long pubId, Long subServerId, Long subId, String subHost, int subPort)
            throws RepException {
        Connection mgmtDBConn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        boolean retVal = true;
        try {
            mgmtDBConn = ConnectionManager.getInstance().getControlDBConnection().getConnection();
            String pubControlSchema = ConnectionManager.getInstance().getCtrlDBType().getPubDBCtrlSchemaQualifier();
            StringBuilder query = new StringBuilder();
            query.append(" SELECT count(*) FROM ").append(pubControlSchema).append("xdb_publication_").append("subscriptions").append(" PS,")
                    .append(pubControlSchema).append("xdb_sub_servers").append(" SS WHERE SS.").append("sub_server_id").append("=? AND SS.").append("sub_server_ip")
                    .append("=? AND SS.").append("sub_server_port").append("=? AND SS.").append("sub_server_id").append("=PS.").append("sub_server_id").append(" AND PS.")
                    .append("pub_id").append("=? AND PS.").append("sub_id").append("=?");

            ps = mgmtDBConn.prepareStatement(query.toString());
            ps.setLong(1, subServerId);
            ps.setString(2, subHost);
            ps.setInt(3, subPort);
            ps.setLong(4, pubId);
            ps.setLong(5, subId);
            rs = ps.executeQuery();

            if (rs.next()) {
                if (rs.getInt(1) >= 1)
                    retVal = true;
                else
                    retVal = false;
            } else {
                throw new RepException("subscription.update_error", new Object[]{"Verification query result set is empty."});
            }
        } catch (SQLException sqle) {
            throw new RepException("subscription.update_error", new Object[]{sqle.getMessage()});
        } finally {
            RREPConnection.closeResultSet(rs);
            RREPConnection.closeStatement(ps);
            RREPConnection.closeConnection(mgmtDBConn);
        }

        return retVal;
    }

    @Override
    public String[][] upgradeSubSrvrSubscriptions(String[][] arrSubsInfo, String subHost, int subPort) throws RepException {
        Connection conn = null;
        try {
            conn = ConnectionManager.getInstance().getControlDBConnection().getConnection();
            return PublisherUtil.upgradeSubSrvrSubscriptions(this, conn, arrSubsInfo, subHost, subPort);
        } catch (SQLException sqle) {
            throw new RepException(sqle.getMessage());
        } finally {
            RREPConnection.closeConnection(conn);
        }
    }

    protected abstract boolean isCtrlSchemaInPubDBEmpty(Connection pubDBConn) throws SQLException;

    protected abstract boolean isCtrlSchemaInPubDBComplete(Connection pubDBConn) throws SQLException;

    protected abstract boolean isReplicationControlSchemaInitialized(Connection conn) throws SQLException;

    protected abstract void removeCtrlSchemaInPubDB(Connection pubDBConn);

    protected abstract void loadSchemaMViewList(Connection mgmtDBConn,
                                                String schemaName,
                                                ArrayList<String> schemaMViewList)
            throws RepException;

    /**
     * Method that returns whether there are any transaction with matching filter that match the given criteria.
     *
     * @param pubId       the publication id
     * @param tableName   the table name on which transaction check has to be performed.
     * @param selectQuery The complete select query containing column list , where clause and having clause.
     * @return true if the query matches the requirements , otherwise false
     * @throws RepException thrown in case of error
     */
    @Override
    public boolean checkTableRepTxCount(Long pubId, String tableName, String selectQuery)
            throws RepException {
        Connection con = null;
        ResultSet rs = null;
        Statement stmt = null;
        try {
            try {
                Publication publication = getPublication(pubId);
                con = ConnectionManager.getInstance().getPublisherConnection(
                        publication.getPubDBId(), publicationDBType).getConnection();
                StringBuffer query = new StringBuffer();

                query.append("SELECT COUNT(*) ").append(selectQuery.substring(
                        selectQuery.indexOf(" FROM "), selectQuery.indexOf(" ORDER BY ")));

                stmt = con.createStatement();
                rs = stmt.executeQuery(query.toString());

                int rowCount = 0;
                if (rs.next()) {
                    rowCount = rs.getInt(1);
                }
                if (rowCount <= 0) {
                    return false;
                } else {
                    return true;
                }
            } catch (SQLException se) {
                throw new RepException(se.getMessage());
            }
        } finally {
            RREPConnection.closeResultSet(rs);
            RREPConnection.closeStatement(stmt);
            RREPConnection.closeConnection(con);
        }
    }

    protected abstract boolean containsTrigger(Connection conn, String triggerName) throws SQLException;

    static String replaceString(String str, String pattern, String replace) {
        int s = 0;
        int e = 0;
        StringBuffer result = new StringBuffer();

        while ((e = str.indexOf(pattern, s)) >= 0) {
            result.append(str.substring(s, e));
            result.append(replace);
            s = e + pattern.length();
        }
        result.append(str.substring(s));
        return result.toString();
    }

    public String getNullReplacementChar() {
        return ServerConf.getProperty(ServerConfProperty.NULL_REPLACEMENT_CHAR);
    }

    public boolean isFlagReplaceNullChar() {
        return Boolean.parseBoolean(ServerConf.getProperty(ServerConfProperty.REPLACE_NULL_CHAR));
    }

    public boolean isEscapeTabDelimiter() {
        return Boolean.parseBoolean(ServerConf.getProperty(ServerConfProperty.ESCAPE_TAB_DELIMITER));
    }

    @Override
    public boolean hasJDBCDriverLoaded(int dbTypeIndex) {
        return ConnectionManager.getInstance().hasJDBCDriverLoaded(dbTypeIndex);
    }

    /**
     * method to set the given publication database as MDN.
     */
    @Override
    public boolean setAsMDN(long pubDBID) throws RepException {
        Connection controlDBConnection = null;
        boolean oldAutoCommit = false;
        Publication pub = null;
        long pubID = -1L;

        try {
            if (pubDBID == getMDNDBId()) {
                throw new RepException("set_as_mdn_already_mdn",
                        (Object[]) null);
            }
            String[][] pubList = getPublicationList(getMDNDBId(), false);
            if (pubList != null && pubList.length > 0) {
                try{
                    pubID = Integer.parseInt(pubList[0][3]);
                }
                catch(NumberFormatException nex){
                    logger.warning("Error getting publication ID "+ nex.getMessage());
                }
            }
            pub = getPublication(pubID);
            pub.lock("setAsMDN");
            getScheduler().fireMgmtSyncEventsTrigger();
            controlDBConnection = ConnectionManager.getInstance().getControlDBConnection().getConnection();
            oldAutoCommit = controlDBConnection.getAutoCommit();
            controlDBConnection.setAutoCommit(false);

            StringBuilder query = new StringBuilder();

            query.append("Update ").append(pubDBCtrlSchemaQualifier).append("xdb_pub_database").append(" SET ")
                    .append("is_mdn").append(" = ?").append(" WHERE ")
                    .append("pub_db_id").append(" = ?");

            try (PreparedStatement stmt = controlDBConnection.prepareStatement(query.toString())) {
                stmt.setBoolean(1, false);
                stmt.setLong(2, mdnDBId);

                stmt.executeUpdate();
                stmt.clearParameters();

                stmt.setBoolean(1, true);
                stmt.setLong(2, pubDBID);

                stmt.executeUpdate();
            }

            query.setLength(0);
            query.append("Update ").append(pubDBCtrlSchemaQualifier).append("xdb_publications").append(" SET ")
                    .append("pub_db_id").append(" = ?").append(" WHERE ")
                    .append("pub_db_id").append(" = ?");

            try (PreparedStatement pubStmtPublications = controlDBConnection.prepareStatement(query.toString())) {

                pubStmtPublications.setLong(1, pubDBID);
                pubStmtPublications.setLong(2, mdnDBId);

                pubStmtPublications.executeUpdate();
            }

            query.setLength(0);
            query.append("UPDATE ").append(pubDBCtrlSchemaQualifier).append("xdb_mmr_pub_group").append(" SET ")
                    .append("mdn_db_id").append(" = ?").append(" WHERE ").append("mdn_db_id").append(" = ?");

            try (PreparedStatement pubStmtMMRPubGroup = controlDBConnection.prepareStatement(query.toString())) {
                pubStmtMMRPubGroup.setLong(1, pubDBID);
                pubStmtMMRPubGroup.setLong(2, mdnDBId);

                pubStmtMMRPubGroup.executeUpdate();
            }

            // Updating instance variables to hold the new information...
            pub.setPubDBId(pubDBID);

            // Set current mdn database id to the new database id.
            mdnDBId = pubDBID;

            // Commiting the transaction...

            controlDBConnection.commit();
            getScheduler().fireMgmtSyncEventsTrigger();
            return true;
        } catch (SQLException ex) {
            try {
                if (controlDBConnection != null) {
                    controlDBConnection.rollback();
                }
            } catch (SQLException sqlex) {
                throw new RepException(sqlex.getMessage());
            }
            throw new RepException(ex.getMessage());
        } finally {
            try {
                if (controlDBConnection != null) {
                    controlDBConnection.setAutoCommit(oldAutoCommit);
                    RREPConnection.closeConnection(controlDBConnection);
                }
            } catch (SQLException ex) {

            }
            if (pub != null) {
                if (pub.getRepGroup() == RepConstants.REPLICATION_GROUP.MMR) {
                    cacheMMRPubGroup.invalidate(pub.getId());
                }

                pub.unlock("setAsMDN");
            }
        }
    }

    /**
     * Perform synchronization (for SMR only)
     */
    private String performSMRSync(DBConnInfo connInfo, String subDBPrefix, boolean isMMR, boolean snapshotOnlyReplication)
            throws RepException, SQLException, RemoteException {
        String dbPrefix = subDBPrefix;
        if (!isMMR && !snapshotOnlyReplication) {
            SubServers[] subscriptionHosts = getSubscriptionHosts();

            for (SubServers subscriptionHost : subscriptionHosts) {
                try {
                    SubscriptionServiceProxy subProxy = ServicesProxyFactory.getSubscriptionServiceProxy(subscriptionHost.host, subscriptionHost.port);

                    String[] subNameList = subProxy.getSubscriptionList(connInfo.getDBId());

                    for (String subName : subNameList) {
                        subProxy.synchronize(subProxy.getDatabaseMode(connInfo.getDBId()), subName);
                    }

                } catch (RemoteException | RepException re) {
                    logger.log(Level.SEVERE, re.getMessage(), re);
                    throw re;
                }
            }
        }
        return dbPrefix;
    }

    private void addToAlteredDBInfoMap(DBConnInfo connInfo, Connection conn, Hashtable<String, AlteredDDLDBInfo> alteredDBInfoMap, String dbPrefix) throws SQLException {

        AlteredDDLDBInfo alteredDBConnInfo = new AlteredDDLDBInfo(
                connInfo.getDBId(), conn, connInfo.getDBIdentity(),
                RepConstants.DATABASE_TYPE.getDatabaseType(
                        connInfo.getDbType()));

        alteredDBConnInfo.setOldAutoCommitStatus(conn.getAutoCommit());

        conn.setAutoCommit(false);

        alteredDBInfoMap.put(connInfo.getDBId() + dbPrefix, alteredDBConnInfo);
    }

    private void executeSmrDDLChanges(AlteredDDLDBInfo alteredDBConnInfo, Statement stmt, String sql) throws SQLException {
        if (alteredDBConnInfo.getDbType() == RepConstants.DATABASE_TYPE.ORACLE || alteredDBConnInfo.getDbType() == RepConstants.DATABASE_TYPE.SQLSERVER) {
            String[] arrAlterTableSQLCommand = alteredDBConnInfo.getAlterTableSQL().split("\\s*;\\s*(?=([^']*'[^']*')*[^']*$)");
            for (String alterTableSQLCommand : arrAlterTableSQLCommand) {
                if (alterTableSQLCommand.contains(" DEFAULT ")) {
                    String sqlSetDefaultParts[] = sql.split("(?i)DEFAULT");
                    if (sqlSetDefaultParts.length == 2) {
                        alterTableSQLCommand = alterTableSQLCommand.split("(?i)DEFAULT")[0] + "DEFAULT" + sqlSetDefaultParts[1];
                        stmt.executeUpdate(alterTableSQLCommand);
                    }
                } else
                    stmt.executeUpdate(alterTableSQLCommand);
            }
        } else
            stmt.executeUpdate(alteredDBConnInfo.getAlterTableSQL());
    }

    /**
     * Applies an ALTER TABLE script to one publication table on the source node, its shadow table
     * and every other node. Each node has its own transaction. Any failure rolls back all nodes
     * not yet committed.
     */
    @Override
    public void replicateDDLChanges(String pubName, String tableName, String sql) throws RepException
    {
        // The cached node data is dropped first, so the publication and node list read below are
        // current.
        Long pubID = getPublicationId(pubName);
        invalidatePubNodeCache(pubID, null, false);

        Publication publication = null;
        List<WALDataController> walDataControllers = new ArrayList<WALDataController>();

        // Marks an ALTER TABLE as in progress for the WAL controllers. The finally block always
        // sets it back.
        WALDataController.setAlterTableDDLCompleted(false);

        try
        {
            publication = getPublication(pubID);
        }
        catch (SQLException sqle)
        {
            throw new RepException("Unable to apply DDL changes. Reason: " + sqle.getMessage());
        }

        boolean isMMR = publication.getRepGroup() == RepConstants.REPLICATION_GROUP.MMR;
        RepConstants.CHANGESET_LOG_MODE changesetLogMode = publication.getChangesetLogMode();
        boolean logBasedReplication =  changesetLogMode == RepConstants.CHANGESET_LOG_MODE.WAL;
        // "S" is the snapshot-only replication type. Such publications get no shadow table changes
        // and no WAL handling.
        boolean snapshotOnlyReplication = publication.getPubRepType().equalsIgnoreCase("S");

        if (sql == null || sql.isEmpty())
            throw new RepException("The DDL script is invalid.");

        if (!ReplicateDDLParser.validate(sql))
            throw new RepException("The DDL script contains one or more invalid commands!");

        ITable table = publication.getPubTableFromHashMap(tableName);

        if (table == null)
            throw new RepException("Specified table '"+tableName+"' does not exist in the publication '"+pubName+"'.");

        int subCount = getPubSubCount(pubID);
        boolean isSubToMMR = false;
        if (isMMR && subCount > 0)
                isSubToMMR = true;

        // Structure Key : DBId + "_pub" for publication, DBId + "_sub" for subscription
        Hashtable<String, AlteredDDLDBInfo> alteredDBInfoMap = new Hashtable<>();
        List<ITable> alteredTableList = new ArrayList<>();
        Statement stmt = null;

        long srcPubDBId = 0;
        try
        {
            // The source node is the MDN in MMR and the publication database otherwise. Its
            // connection info is stored under the "_pub" key.
            srcPubDBId = isMMR ? getMDNDBId() : publication.getPubDBId();
            DBConnInfo mdnDBConnInfo = null;
            String dbPrefix = null;
            String pubDBPrefix = "_pub";
            String subDBPrefix = "_sub";
            boolean targetDBIsNonPG = false;
            List<DBConnInfo> listDBConnInfo;

            if(isMMR )
            {
                listDBConnInfo = getPubDBConnInfo(RepConstants.REPLICATION_GROUP.MMR);
                if(isSubToMMR)
                {
                   List<DBConnInfo> subDBInfoList = loadSubDBConnInfo(publication.getId(), false);

                   listDBConnInfo.addAll(subDBInfoList);
                }
            }
            else
            {
                listDBConnInfo = new ArrayList<>();
                mdnDBConnInfo = getPubDBConnInfo(srcPubDBId);
                listDBConnInfo.add(mdnDBConnInfo);

                List<DBConnInfo> subDBInfoList = loadSubDBConnInfo(publication.getId(), false);

                listDBConnInfo.addAll(subDBInfoList);
            }

            // cannot apply DDL change if there is no active publication node
            if (!listDBConnInfo.isEmpty())
            {
                // Maximum column position of the publication table, used to number
                // columns added to the shadow table.
                int columnsMaxSequence = 0;

                try
                {
                    for(DBConnInfo connInfo : listDBConnInfo)
                    {
                        if(connInfo == null)
                            continue;

                        // In MMR the MDN is found by DB id. mdnDBConnInfo stays null until it is
                        // reached, so the MDN must be in the list returned at 114.
                        if(isMMR && connInfo.getDBId() ==  srcPubDBId)
                            mdnDBConnInfo = connInfo;

                        // In non-MMR mode this is a reference comparison. It matches only the
                        // exact object added to the list at 126, and every other entry is a
                        // subscription node.
                        if(!isMMR && connInfo != mdnDBConnInfo)
                        {
                            Connection conn = ConnectionManager.getInstance().getSubscriberConnection(connInfo.getDBId()).getConnection();
                            // check if SMR group is in sync with MMR.
                            dbPrefix = performSMRSync(connInfo, subDBPrefix, isMMR, snapshotOnlyReplication);
                            addToAlteredDBInfoMap(connInfo, conn, alteredDBInfoMap, dbPrefix);
                        }
                        else if(!isSubToMMR || connInfo.getRepGroup().equals(RepConstants.REPLICATION_GROUP.MMR.getChar()))
                        {
                            dbPrefix = pubDBPrefix;
                            Connection conn = ConnectionManager.getInstance().getPublisherConnection(connInfo.getDBId(), publication.getDatabaseMode()).getConnection();
                            columnsMaxSequence = getMaxColumnPosition(conn, table.getFullName());
                            addToAlteredDBInfoMap(connInfo, conn, alteredDBInfoMap, dbPrefix);
                        }
                        // SMR subscription nodes attached to an MMR cluster are recorded under the
                        // "_sub" key. Their repGroup is not MMR, so the branch above skips them.
                        if (isSubToMMR && connInfo.getRepGroup().equals(RepConstants.REPLICATION_GROUP.SMR.getChar()))
                        {
                            Connection conn = ConnectionManager.getInstance().getSubscriberConnection(connInfo.getDBId()).getConnection();

                            // check if SMR group is in sync with MMR.
                            dbPrefix = performSMRSync(connInfo, subDBPrefix, isMMR, snapshotOnlyReplication);
                            addToAlteredDBInfoMap(connInfo, conn, alteredDBInfoMap, dbPrefix);
                        }
                        // Once any node is Oracle or SQL Server the flag stays true. COLLATE and
                        // USING are then refused for the whole script at 244.
                        if (!targetDBIsNonPG)
                        {
                            RepConstants.DATABASE_TYPE targetDBType = RepConstants.DATABASE_TYPE.getDatabaseType(connInfo.getDbType());
                            targetDBIsNonPG = (targetDBType == RepConstants.DATABASE_TYPE.ORACLE || targetDBType == RepConstants.DATABASE_TYPE.SQLSERVER);
                        }
                    }
                }
                catch (SQLException sqle)
                {
                    logger.warning(sqle.getMessage());
                    // A connection failure here stops the run before any DDL is executed anywhere.
                    throw new RepException("replicate_ddl_node_down", new Object[]{ (isMMR ? "MMR" : "SMR"), sqle.getMessage() });
                }

                WALDataController walDataController = null;
                if (isMMR)
                {
                    // Pending MMR changes are synchronized before any schema changes.
                    synchronize(pubName, RepConstants.REPLICATION_GROUP.MMR);
                    if (logBasedReplication)
                    {
                        walDataController = WALDataController.getInstance(srcPubDBId, RepConstants.REPLICATION_GROUP.MMR);
                        if (walDataController.isPendingTxSetThresholdBlockState())
                            throw new RepException("Unable to apply DDL changes.\nReason: Transaction set creation is pending as tx set creation threshold limit reached.");

                        if (!walDataController.isStreamingInProgress())
                            throw new RepException("Unable to apply DDL changes.\nReason: Streaming should be in running status to apply the DDL changes.");
                    }
                }
                else
                {
                    if (logBasedReplication && !snapshotOnlyReplication)
                    {
                        walDataController = WALDataController.getInstance(pubID, RepConstants.REPLICATION_GROUP.SMR);
                    }
                }

                if (walDataController != null)
                    walDataControllers.add(walDataController);

                // Held until the finally block, so no other publication operation runs while the
                // DDL is applied.
                publication.lock("replicateDDLChanges");

                // Splits the script on semicolons that sit outside single-quoted literals. The
                // lookahead only matches when an even number of quotes follows, so in "ALTER TABLE
                // t ADD c text DEFAULT 'a;b'; ALTER TABLE t DROP d" only the second semicolon
                // splits. Trailing empty pieces are dropped by split, and blank pieces are skipped
                // below.
                String[] ddlCommandString = sql.split(";(?=([^']*'[^']*')*[^']*$)");

                /*
                 * Accumulate this variable as we iterate each column under ALTER TABLE command and allow STM changes applied
                 * as a single DDL to remote databases (target)
                 */
                StringBuilder shadowTableAlterSQL = new StringBuilder();
                StringBuilder subTableAlterSQL = new StringBuilder();
                for (int k = 0; k < ddlCommandString.length; k++)
                {
                    if (ddlCommandString[k].trim().isEmpty())
                        continue;

                    // split removes the terminator, so it is put back and each command reaches the
                    // parser as one complete statement.
                    ddlCommandString[k] = ddlCommandString[k] + ";";
                    DBHandler.AlterTableCommand alterTableCommand = dbHandler.parseAlterTableCommand(ddlCommandString[k], tableName);

                    // Every command in the script must target this publication table.
                    if (!alterTableCommand.getTableName().equals(table.getFullName()))
                        throw new RepException("The table '"+alterTableCommand.getTableName()+"' referenced in the DDL script does not belong to the publication '"+pubName+"'.");

                    if (alterTableCommand.getAlterAction() == DBHandler.ALTER_TABLE_ACTION_TYPE.DROP)
                    {
                        // Throw exception if the current table is pk based table and a primary key column needs to drop
                        if (publication.getPubRepType().equalsIgnoreCase("T") && table.getIdentityColumnIndex(
                                alterTableCommand.getColName()) >= 0) {
                            logger.warning("The column " + alterTableCommand.getColName() + " is part of PK attributes of table " + table.getFullName() + ", it cannot be dropped.");
                            throw new RepException(Messages.getMessage("drop_pk_column_deny", null));
                        }
                        // A table must keep at least one column. The count is the one loaded
                        // before the script runs.
                        if (table.getColumns().size() == 1)
                            throw new RepException(Messages.getMessage("drop_all_column_deny", new String[]{alterTableCommand.getTableName()}));
                    }
                    String columnConstraint = alterTableCommand.getColConstraint();

                    if (alterTableCommand.getAlterAction() == DBHandler.ALTER_TABLE_ACTION_TYPE.ALTER_TYPE && columnConstraint != null &&
                            (columnConstraint.contains("COLLATE ") || columnConstraint.contains("USING ")) && targetDBIsNonPG)
                    {
                        throw new RepException(Messages.getMessage("publisher.replicate_ddl_collate_using_not_supported", null));
                    }

                    /* - No need to modify shadow table in case of SET DEFAULT, DROP DEFAULT, SET NOT NULL,
                     *   and DROP NOT NULL as these clauses do not modify column definition
                     */

                    if (alterTableCommand.getAlterAction() != DBHandler.ALTER_TABLE_ACTION_TYPE.ALTER_SET_DEFAULT &&
                        alterTableCommand.getAlterAction() != DBHandler.ALTER_TABLE_ACTION_TYPE.ALTER_DROP_DEFAULT &&
                        alterTableCommand.getAlterAction() != DBHandler.ALTER_TABLE_ACTION_TYPE.ALTER_SET_NOT_NULL &&
                        alterTableCommand.getAlterAction() != DBHandler.ALTER_TABLE_ACTION_TYPE.ALTER_DROP_NOT_NULL &&
                        !snapshotOnlyReplication &&
                        changesetLogMode != RepConstants.CHANGESET_LOG_MODE.WAL)
                    {
                        // Apply shadow table changes
                        DBHandler.AlterTableCommand shadowTableSrcColAlterCommand = new DBHandler.AlterTableCommand(alterTableCommand);
                        if (shadowTableSrcColAlterCommand.getAlterAction() == DBHandler.ALTER_TABLE_ACTION_TYPE.ADD)
                        {
                            //As we can not add NOT NULL constraint on existing table -hence don't add column constraint
                            shadowTableSrcColAlterCommand.setColConstraint(null);
                        }

                        // The shadow table lives in the publication control schema, so its name is
                        // qualified with that schema.
                        shadowTableSrcColAlterCommand.setTableName(pubDBCtrlSchemaQualifier + table.getShadowTableName());
                        shadowTableAlterSQL.append(dbHandler.constructAlterTableCommand(shadowTableSrcColAlterCommand));

                        // Every source column has a second "old value" column in the shadow table.
                        // The same command is repeated for it under the prefixed, length-truncated
                        // name.
                        DBHandler.AlterTableCommand shadowTableOldColAlterCommand = new DBHandler.AlterTableCommand(shadowTableSrcColAlterCommand);
                        // Construct the new oldcolumn name and apply on shadow table
                        int colID = table.getColumnID(shadowTableOldColAlterCommand.getColName());

                        // The column ID is passed to the name truncation. A new column has no ID
                        // yet, so it takes the next position after the current maximum. If the
                        // maximum is 5, the first ADD uses 6 and a second ADD in the same script
                        // uses 7.
                        if (alterTableCommand.getAlterAction() == DBHandler.ALTER_TABLE_ACTION_TYPE.ADD) {
                            // For ALTER TABLE ADD the new column takes the next position
                            columnsMaxSequence++;
                            colID = columnsMaxSequence;
                        }

                        String oldColName = RepConstants.PRIMARY_KEY_PREFIX + Column.removeEnclosingQuotes(shadowTableOldColAlterCommand.getColName());
                        oldColName = Utility.truncateToDBIdentifierLength(oldColName, publicationDBType, colID, 3);
                        shadowTableOldColAlterCommand.setColName(oldColName);

                        if (alterTableCommand.getAlterAction() == DBHandler.ALTER_TABLE_ACTION_TYPE.RENAME)
                        {
                            String prefixedNewColName = alterTableCommand.getNewColName();
                            // Quotes are removed before the prefix is added and restored
                            // afterwards, so the prefix lands inside them. "Foo" becomes a quoted
                            // PRIMARY_KEY_PREFIX + Foo. The renamed column keeps the ID of the
                            // original column.
                            boolean isQuotedName = prefixedNewColName.startsWith("\"");
                            if (isQuotedName)
                            {
                                prefixedNewColName = Column.removeEnclosingQuotes(prefixedNewColName);
                            }
                            prefixedNewColName = RepConstants.PRIMARY_KEY_PREFIX + prefixedNewColName;
                            prefixedNewColName = Utility.truncateToDBIdentifierLength(prefixedNewColName, publicationDBType, table.getColumnID(alterTableCommand.getColName()), 3);
                            if (isQuotedName)
                                prefixedNewColName = "\"" + prefixedNewColName + "\"";

                            shadowTableOldColAlterCommand.setNewColName(prefixedNewColName);
                        }

                        shadowTableAlterSQL.append(dbHandler.constructAlterTableCommand(shadowTableOldColAlterCommand));
                    }

                    // Prepare alter table command for SMR group in case of MMR
                    if (!isMMR || isSubToMMR)
                    {
                        for (DBConnInfo connInfo : listDBConnInfo)
                        {
                            if (connInfo != mdnDBConnInfo && connInfo.getRepGroup().equals(RepConstants.REPLICATION_GROUP.SMR.getChar()))
                            {
                                AlteredDDLDBInfo alteredDBConnInfo = alteredDBInfoMap.get(connInfo.getDBId() + subDBPrefix);

                                // Store all the Alter table SQL's sequentially for execution on target nodes later in STM.
                                String currAlterTableSQL = alteredDBConnInfo.getAlterTableSQL();

                                // The builder is reused across nodes. It is cleared and seeded
                                // with the SQL this node has collected so far, so each node ends
                                // up with every translated command in script order.
                                subTableAlterSQL.setLength(0);

                                if (currAlterTableSQL != null)
                                    subTableAlterSQL.append(currAlterTableSQL);

                                // Each SMR node gets the command rebuilt by its own database
                                // handler. Oracle targets take the unqualified table name, and all
                                // other targets take the schema-qualified one.
                                subTableAlterSQL.append(alteredDBConnInfo.getDbHandler().constructAlterTableCommand(alterTableCommand.getAlterAction(),
                                        alterTableCommand.getTableObject(),
                                        alteredDBConnInfo.getDbType() == RepConstants.DATABASE_TYPE.ORACLE ? table.getName() : table.getFullName(),
                                        alterTableCommand.getColName(),
                                        alterTableCommand.getColType(),
                                        columnConstraint,
                                        alterTableCommand.getNewColName()));

                                alteredDBConnInfo.setAlterTableSQL(subTableAlterSQL.toString());
                            }
                        }
                    }
                }

                // PostgreSQL lock syntax, used for the source node and for PG-family targets.
                String tableLockSQL = "LOCK TABLE " + table.getFullName() + " IN EXCLUSIVE MODE";
                alteredTableList.add(table);

                AlteredDDLDBInfo mdnAlteredDBConnInfo = alteredDBInfoMap.get(srcPubDBId + pubDBPrefix);
                Connection mdnConn = mdnAlteredDBConnInfo.getConnection();

                String sourcePubDBTitle = (isMMR) ? "MDN" : "Publication";
                // When the setting is false, no table locks are taken and no WAL alter-table
                // messages are sent.
                boolean ddlChangeTableLock = Boolean.parseBoolean(ServerConf.getProperty(ServerConfProperty.DDL_CHANGE_TABLE_LOCK));

                if (mdnConn == null || mdnConn.isClosed())
                    throw new RepException("replicate_ddl_node_down", new Object[]{ (isMMR ? "MMR" : "SMR") , ""});

                logger.info("Applying DDL changes on "+sourcePubDBTitle+" database "+mdnAlteredDBConnInfo.getDbIdentity()+"...");

                // The statement is stored in the node info so the finally block closes it on every
                // path.
                stmt = mdnConn.createStatement();
                mdnAlteredDBConnInfo.setStatement(stmt);

                // Lock the publication table on the source database
                if (ddlChangeTableLock)
                {
                    // The source table is locked before waiting, so no new writes reach it while
                    // pending changes drain. In log-based mode an alter-table message is also sent
                    // to the WAL controller.
                    stmt.executeUpdate(tableLockSQL);
                    if (logBasedReplication && !snapshotOnlyReplication)
                        sendAlterTableMessage(walDataController, mdnAlteredDBConnInfo.getDbId(), table.getFullName());
                }

                // Blocks until the WAL controller reports that the alter-table message has been
                // handled, so the drain below starts from a known point in the stream.
                if (ddlChangeTableLock && logBasedReplication && !snapshotOnlyReplication)
                    waitForAlterTableMessage(walDataController);

                // Wait until the table's tx are finished and allow new tx's on table to proceed after DDL change.
                long waitStartTime = System.currentTimeMillis();
                long lastLogTime = System.currentTimeMillis();
                // Milliseconds, compared against currentTimeMillis. A value of 0 turns the timeout
                // off, since both checks require it to be greater than 0.
                long alterDDLMaximumWaitTime = ServerConf.getPositiveOrZeroLongProperty(ServerConfProperty.ALTER_DDL_MAX_WAITTIME);

                if (isMMR && logBasedReplication && !snapshotOnlyReplication)
                {
                    long updatedTime;
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    MMRSynchronizationTask syncTask = new MMRSynchronizationTask(this, pubName);

                    try
                    {
                        // Unlocking sync so that we do not delay in starting the sync
                        publication.unlockSync("replicateDDLChanges");

                        // MMR sync is repeated until the WAL controller has no pending
                        // transactions and no locked table. One pass may not drain changes that
                        // arrived while it ran.
                        while (!walDataController.getWalTxMap().isEmpty() || walDataController.getLockedTableFullName() != null)
                        {
                            // Start the MMR sync, wait until sync finish and check
                            Future<RepConstants.REPLICATION_STATUS[]> future = executor.submit(syncTask);
                            while (!future.isDone())
                            {
                                try
                                {
                                    // Polls once a second, and interrupts are ignored here. The
                                    // elapsed time is measured from waitStartTime, so the limit
                                    // covers all passes together.
                                    Thread.sleep(1000);
                                }
                                catch (Exception ex)
                                {
                                }

                                updatedTime = System.currentTimeMillis();
                                if (alterDDLMaximumWaitTime > 0 && updatedTime - waitStartTime > alterDDLMaximumWaitTime)
                                {
                                    stmt.close();
                                    throw new RepException("Timeout while waiting for synchronization to finish. Please try again later.");
                                }

                                // A progress line at most every 30 seconds, showing how many WAL
                                // transactions are still pending.
                                if (updatedTime - lastLogTime > 30000)
                                {
                                    lastLogTime = updatedTime;
                                    logger.info("Waiting for synchronization to complete. Record count " + walDataController.getWalTxMap().size());
                                }
                            }

                            try
                            {
                                // A failed sync status, or any exception from the task, closes the
                                // source statement and is rethrown. The outer catch then rolls
                                // back all nodes.
                                RepConstants.REPLICATION_STATUS[] replicationStatus = future.get();
                                if (isAnySyncFailed(replicationStatus))
                                    throw new RepException("Synchronization Failed. Please see the logs for possible issue.");
                            }
                            catch (Exception ex)
                            {
                                stmt.close();
                                logger.log(Level.SEVERE, ex.getMessage(), ex);
                                throw ex;
                            }
                        }
                    }
                    finally
                    {
                        executor.shutdown();
                        publication.lockSync("replicateDDLChanges-1");
                    }

                    // WAL state is checked again after draining, since blocking or a stopped
                    // stream may have come up while the sync ran.
                    if (logBasedReplication)
                    {
                        walDataController = WALDataController.getInstance(srcPubDBId, RepConstants.REPLICATION_GROUP.MMR);
                        if (walDataController.isPendingTxSetThresholdBlockState())
                            throw new RepException("Unable to apply DDL changes.\nReason: Transaction set creation is pending as tx set creation threshold limit reached.");

                        if (!walDataController.isStreamingInProgress())
                            throw new RepException("Unable to apply DDL changes.\nReason: Streaming should be in running status to apply the DDL changes.");
                    }
                }
                // Wait for the subscriptions to synchronize the pending transactions
                if (!isMMR && logBasedReplication && !snapshotOnlyReplication )
                {
                    long updatedTime;
                    while (!walDataController.getWalTxMap().isEmpty() || walDataController.getLockedTableFullName() != null)
                    {
                        ArrayList<Future<RepConstants.REPLICATION_STATUS[]>> futureObjects = new ArrayList<>();
                        try
                        {
                            publication.unlockSync("replicateDDLChanges-1");
                            for (DBConnInfo connInfo : listDBConnInfo)
                            {
                                SubServers[] subscriptionHosts = getSubscriptionHosts();
                                for (SubServers subscriptionHost : subscriptionHosts)
                                {
                                    try
                                    {
                                        SubscriptionServiceProxy subProxy = ServicesProxyFactory.getSubscriptionServiceProxy(subscriptionHost.host, subscriptionHost.port);
                                        String[] subNameList = subProxy.getSubscriptionList(connInfo.getDBId());
                                        Future future;

                                        if (subNameList.length > 0)
                                        {
                                            // One thread per subscription name, so all
                                            // subscriptions of a node are synchronized in
                                            // parallel. Servers with no subscriptions are skipped.
                                            ExecutorService executor = Executors.newFixedThreadPool(subNameList.length);
                                            for (String subName : subNameList)
                                            {
                                                SMRSynchronizationTask smrSyncTask = new SMRSynchronizationTask(subProxy, connInfo.getDBId(), subName);
                                                future = executor.submit(smrSyncTask);
                                                futureObjects.add(future);
                                            }
                                            executor.shutdown();
                                        }
                                    }
                                    catch (RemoteException | RepException re)
                                    {
                                        logger.log(Level.SEVERE, re.getMessage(), re);
                                        throw re;
                                    }
                                }
                                // wait until all sync's complete
                                for (Future<RepConstants.REPLICATION_STATUS[]> future : futureObjects)
                                {
                                    while (!future.isDone())
                                    {
                                        try
                                        {
                                            Thread.sleep(1000);
                                        }
                                        catch (Exception ex)
                                        {
                                        }
                                        updatedTime = System.currentTimeMillis();
                                        if (alterDDLMaximumWaitTime > 0 && updatedTime - waitStartTime > alterDDLMaximumWaitTime)
                                        {
                                            stmt.close();
                                            throw new RepException("Timeout while waiting for synchronization to finish. Please try again later.");
                                        }
                                        if (updatedTime - lastLogTime > 30000)
                                        {
                                            lastLogTime = updatedTime;
                                            logger.info("Waiting for synchronization to complete. Record count " + walDataController.getWalTxMap().size());
                                        }
                                    }
                                    try
                                    {
                                        RepConstants.REPLICATION_STATUS[] replicationStatus = future.get();
                                        if (isAnySyncFailed(replicationStatus))
                                            throw new RepException("Synchronization Failed. Please see the logs for possible issue.");
                                    }
                                    catch (Exception ex)
                                    {
                                        stmt.close();
                                        logger.log(Level.SEVERE, ex.getMessage(), ex);
                                        throw ex;
                                    }
                                }
                            }
                        }
                        finally
                        {
                            publication.lockSync("replicateDDLChanges-2");
                        }
                    }
                }

                //Apply changes on main table
                logger.info("Executing ALTER TABLE script against publication table '"+tableName+"'...");
                // The original script runs unchanged on the source node. It is committed only at
                // 726, after every remote node has committed.
                stmt.executeUpdate(sql);

                if (!shadowTableAlterSQL.toString().isEmpty())
                {
                    logger.info("Executing ALTER TABLE script against publication shadow table '"+table.getShadowTableName()+"'...");
                    String[] arrShadowTableAlterSQL = shadowTableAlterSQL.toString().split(";");
                    for (int i = 0; i < arrShadowTableAlterSQL.length; i++)
                    {
                        try
                        {
                            // Each shadow table statement gets its own savepoint. In PostgreSQL a
                            // failed statement aborts the whole transaction, so a rollback to the
                            // savepoint is the only way to go on after an expected error.
                            stmt.executeUpdate("SAVEPOINT src_shadow_table_change_"+i);
                            stmt.executeUpdate(arrShadowTableAlterSQL[i]);
                        }
                        catch (SQLException sqle)
                        {
                            // 42701 is PostgreSQL's duplicate_column state: the old-value column
                            // is already there, and only that error is tolerated. Any other error
                            // propagates, and the outer catch rolls back every node that has not
                            // completed.
                            if (!sqle.getSQLState().equals("42701"))
                                throw sqle;

                            // Column already exists: undo the failed statement and go on
                            stmt.executeUpdate("ROLLBACK TO SAVEPOINT src_shadow_table_change_"+i);
                        }
                    }
                }

                // Trigger-based mode reloads the table here so the shadow triggers recreated below
                // see the new column list.
                if (!logBasedReplication)
                {
                    table = table.reloadTable(mdnConn, this);
                }

                // The shadow table changed, so its triggers are dropped and rebuilt against the
                // new definition.
                if (!shadowTableAlterSQL.toString().isEmpty())
                {
                    //Recreate the shadow table triggers as the shadow table has been altered.
                    PublisherUtil.dropTriggers(table.getShadowTableName(), mdnConn, pubDBCtrlSchemaQualifier, publicationDBType,
                            tableName, table.getSchemaName(), publication.getRepGroup());

                    logger.info("Applying DDL changes on shadow table triggers...");

                    String txSequenceName = getPublicationTxSequence(mdnConn, publication.getRepGroup(), pubID);
                    createShadowTableTriggers(table, mdnConn, publication.getRepGroup(), false, txSequenceName);
                }

                stmt.close();

                logger.log(Level.INFO, "DDL changes successully completed on {0} database.", sourcePubDBTitle);

                // Oracle targets are locked through the unqualified table name, in the same way as
                // their translated ALTER statements at 322.
                String oraTableLockSQL = "LOCK TABLE " + table.getName() + " IN EXCLUSIVE MODE";
                // SQL Server has no LOCK TABLE. An empty SELECT with TABLOCKX returns no rows but
                // holds an exclusive table lock until the transaction ends.
                final String sqlTableLockSQL = "SELECT 1 FROM " + SQLServerDBHandler.getDBCompatibleSchemaName(tableName) + " WITH (TABLOCKX) WHERE 1=2";

                // Counts nodes from 1 and is used only in savepoint names.
                int index = 0;
                boolean isSubDBInfo = false;
                for (DBConnInfo connInfo : listDBConnInfo)
                {
                    index++;
                    if (connInfo != mdnDBConnInfo)
                    {
                        if (isMMR)
                        {
                            dbPrefix = pubDBPrefix;
                        }
                        else
                        {
                            dbPrefix = subDBPrefix;
                        }
                        // Remote nodes are keyed with "_pub" in MMR and "_sub" otherwise. SMR
                        // subscription nodes of an MMR cluster are not under "_pub", so the lookup
                        // falls back to "_sub" and marks the node for translated DDL.
                        AlteredDDLDBInfo alteredDBConnInfo = alteredDBInfoMap.get(connInfo.getDBId() + dbPrefix);
                        if (isSubToMMR && alteredDBConnInfo == null)
                        {
                            if (connInfo.getRepGroup().equals(RepConstants.REPLICATION_GROUP.SMR.getChar()))
                            {
                                alteredDBConnInfo = alteredDBInfoMap.get(connInfo.getDBId() + subDBPrefix);
                                isSubDBInfo = true;
                            }
                        }
                        Connection dbConn = alteredDBConnInfo.getConnection();

                        if (dbConn == null || dbConn.isClosed())
                            throw new RepException("replicate_ddl_node_down", new Object[]{(isMMR ? "MMR" : "SMR"), ""});

                        if (isSubToMMR)
                            logger.info("Applying DDL changes on (Master/Subscription) database " + alteredDBConnInfo.getDbIdentity() + "...");
                        else
                            logger.info("Applying DDL changes on " + (isMMR ? "Master" : "Subscription") + " database " + alteredDBConnInfo.getDbIdentity() + "...");

                        // Create database statement and lock the target table
                        Statement targetStmt = dbConn.createStatement();
                        alteredDBConnInfo.setStatement(targetStmt);

                        if (ddlChangeTableLock)
                        {
                            logger.fine("Acquiring exclusive lock on " + table.getName() + "...");
                            // Lock syntax depends on the target type. Only PG-family MMR nodes
                            // also get a WAL alter-table message, and their controllers are kept
                            // so the finally block can wake them.
                            if (alteredDBConnInfo.getDbType() == RepConstants.DATABASE_TYPE.ORACLE) {
                                targetStmt.executeUpdate(oraTableLockSQL);
                            } else if (alteredDBConnInfo.getDbType() == RepConstants.DATABASE_TYPE.SQLSERVER) {
                                targetStmt.executeQuery(sqlTableLockSQL);
                            } else {
                                targetStmt.executeUpdate(tableLockSQL);
                                if (isMMR && logBasedReplication)
                                {
                                    walDataController = WALDataController.getInstance(alteredDBConnInfo.getDbId(), RepConstants.REPLICATION_GROUP.MMR);
                                    walDataControllers.add(walDataController);
                                    sendAlterTableMessage(walDataController, alteredDBConnInfo.getDbId(), table.getFullName());
                                }
                            }
                        }

                        if (isSubToMMR)
                            logger.info("Executing ALTER TABLE script against (publication/subscription) table '" + tableName + "'...");
                        else
                            logger.info("Executing ALTER TABLE script against " + (isMMR ? "Publication" : "Subscription") + " table '" + tableName + "'...");

                        if (!isSubDBInfo)
                        {
                            // Non-PG subscription nodes run the SQL translated at 322.
                            // PostgreSQL-family nodes run the original script.
                            if (!isMMR && !alteredDBConnInfo.getDbType().isPGFamily())
                                executeSmrDDLChanges(alteredDBConnInfo, targetStmt, sql);
                            else
                            {
                                targetStmt.executeUpdate(sql);
                                if (isMMR && ddlChangeTableLock && logBasedReplication)
                                    waitForAlterTableMessage(walDataController);
                            }
                        }
                        else
                            executeSmrDDLChanges(alteredDBConnInfo, targetStmt, sql);

                        // MMR nodes keep shadow tables of their own. The same shadow statements
                        // run there, and triggers are rebuilt from that node's own table metadata.
                        if (isMMR && !shadowTableAlterSQL.toString().isEmpty() && !isSubDBInfo)
                        {
                            //Apply all changes on target MMR shadow table
                            logger.info("Executing ALTER TABLE script against Publication shadow table '" + table.getShadowTableName() + "'...");
                            String[] arrShadowTableAlterSQL = shadowTableAlterSQL.toString().split(";");
                            for (int i = 0; i < arrShadowTableAlterSQL.length; i++)
                            {
                                try
                                {
                                    // The name joins the node index and the statement index as
                                    // text. Node 2, statement 3 gives
                                    // target_shadow_table_change_23.
                                    targetStmt.executeUpdate("SAVEPOINT target_shadow_table_change_"+index+i);
                                    targetStmt.executeUpdate(arrShadowTableAlterSQL[i]);
                                }
                                catch (SQLException sqle)
                                {
                                    if (!sqle.getSQLState().equals("42701"))
                                        throw sqle;

                                    // Column already exists: undo the failed statement and go on
                                    targetStmt.executeUpdate("ROLLBACK TO SAVEPOINT target_shadow_table_change_"+index+i);
                                }
                            }

                            ITable tempTable = getTable(true, tableName, dbConn, changesetLogMode);
                            tempTable.setShadowTableName(table.getShadowTableName());

                            logger.info("Applying DDL changes on shadow table triggers...");

                            //Recreate the shadow table triggers as we have applied alter data statement on target shadow table.
                            PublisherUtil.dropTriggers(tempTable.getShadowTableName(), dbConn, pubDBCtrlSchemaQualifier, publicationDBType,
                                    tableName, tempTable.getSchemaName(), publication.getRepGroup());

                            // The transaction sequence name is read through the source connection,
                            // not the target one.
                            String txSequenceName = getPublicationTxSequence(mdnConn, publication.getRepGroup(), pubID);
                            createShadowTableTriggers(tempTable, dbConn, RepConstants.REPLICATION_GROUP.MMR, false, txSequenceName);
                        }

                        targetStmt.close();

                        logger.log(Level.INFO, "DDL changes successully completed on {0} database {1}.", new Object[]{(isMMR ? "Master" : "Subscription"), alteredDBConnInfo.getDbIdentity()});
                    }
                }

                // Message threads are joined before any commit, so no node commits while an
                // alter-table message is still outstanding.
                for (Thread t : alterDDLMessagesThreads)
                {
                    t.join();
                }

                // Re-load table metadata from publication node
                table = table.reloadTable(mdnConn, this);

                //Invalidate the cache having old copy of table object
                TableObjectFactory.dropTableObjectFactoryInstance(table);

                // Commit the DDL changes on remote databases now
                for (DBConnInfo connInfo : listDBConnInfo)
                {
                    if (connInfo != mdnDBConnInfo)
                    {
                        if (isMMR)
                        {
                            dbPrefix = pubDBPrefix;
                        }
                        else
                        {
                            dbPrefix = subDBPrefix;
                        }
                        AlteredDDLDBInfo alteredDBConnInfo = alteredDBInfoMap.get(connInfo.getDBId() + dbPrefix);
                        if (isSubToMMR && alteredDBConnInfo == null)
                        {
                            if (connInfo.getRepGroup().equals(RepConstants.REPLICATION_GROUP.SMR.getChar()))
                            {
                                alteredDBConnInfo = alteredDBInfoMap.get(connInfo.getDBId() + subDBPrefix);
                            }
                        }
                        Connection dbConn = alteredDBConnInfo.getConnection();
                        dbConn.commit();
                        alteredDBConnInfo.setCompleted(true);
                    }
                }

                // Commit and free up resources
                mdnConn.commit();
                mdnAlteredDBConnInfo.setCompleted(true);
                table.resetAllQueryHeaders();
            }
        }
        catch(Exception ex)
        {
            // Rolls back every connection not yet marked completed. Rollback errors are only
            // logged, so every node gets its attempt, and the original cause is rethrown.
            logger.log(Level.WARNING, ex.getMessage(), ex);
            //Rollback the dirty databases
            Collection<AlteredDDLDBInfo> connList = alteredDBInfoMap.values();
            for(AlteredDDLDBInfo dbInfo : connList)
            {
                // Rollback the DB schema changes
                if(!dbInfo.isCompleted())
                {
                    try
                    {
                        dbInfo.getConnection().rollback();
                    }
                    catch(SQLException sqlex)
                    {
                        logger.warning(sqlex.getMessage());
                    }
                }
            }

            throw new RepException("Unable to apply DDL changes.\nReason: "+ex.getMessage());
        }
        finally
        {
            try
            {
                // Always runs. It clears the DDL-in-progress flag set at 64 and wakes every thread
                // waiting on each controller's alter-DDL lock.
                WALDataController.setAlterTableDDLCompleted(true);
                for (WALDataController walDataController : walDataControllers)
                {
                    synchronized (walDataController.getAlterDDLLock())
                    {
                        walDataController.getAlterDDLLock().notifyAll();
                    }
                }
                alterDDLMessagesThreads.clear();
                Collection<AlteredDDLDBInfo> connList = alteredDBInfoMap.values();
                for (AlteredDDLDBInfo dbInfo : connList)
                {
                    // Restores each connection's earlier auto-commit setting before closing its
                    // statement and connection.
                    RREPConnection.setAutoCommit(dbInfo.getConnection(), dbInfo.getOldAutoCommitStatus());
                    RREPConnection.closeStatement(dbInfo.getStatement());
                    RREPConnection.closeConnection(dbInfo.getConnection());

                    // Pooled publication connections are released only for MMR nodes and the
                    // source node. Subscription connections are only closed.
                    if (isMMR || srcPubDBId == dbInfo.getDbId())
                        releasePubDBConnection(dbInfo.getDbId(), false);
                }
            }
            finally
            {
                if(publication != null)
                {
                    // Matches the lock taken at 210. It runs even when cleanup fails, and is
                    // skipped when the publication could not be loaded.
                    publication.unlock("replicateDDLChanges-2");
                }
            }
        }
        logger.log(Level.INFO, "DDL changes replicated successfully across {0} cluster.", (isMMR ? "MMR" : "SMR"));
    }

    private boolean isAnySyncFailed(RepConstants.REPLICATION_STATUS[] repStatus){

		// True as soon as one entry is FAILED. An empty array gives false.
		for(int i=0;i<repStatus.length;i++){

			if(repStatus[i] == RepConstants.REPLICATION_STATUS.FAILED){
				return true;
			}
		}
		return false;
	}

    private void sendAlterTableMessage(WALDataController walDataController, long dbID, String tableFullName){

		// Records a locked table only when none is locked yet, no threshold block is pending and
		// streaming is running, so at most one table is locked at a time.
		if(walDataController.getLockedTableFullName() == null && !walDataController.isPendingTxSetThresholdBlockState() && walDataController.isStreamingInProgress() ){

			addLockedTableInfo(walDataController, dbID, tableFullName);
		}
	}

    private void waitForAlterTableMessage(final WALDataController walDataController){

		// Polls once a second until the lock is released, a threshold block begins or streaming
		// stops, then clears the lock. The thread is kept in alterDDLMessagesThreads.
		final Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (walDataController.getLockedTableFullName() != null && !(walDataController.isPendingTxSetThresholdBlockState())
							&& walDataController.isStreamingInProgress()) {
						Thread.sleep(1000);
					}
				} catch (InterruptedException e) {

				}
				// Runs even after an interrupt, so the locked table name is cleared whenever the
				// thread ends.
				walDataController.setLockedTableFullName(null);

			}

		});
		t.start();
		alterDDLMessagesThreads.add(t);
	}

    @Override
    public void replicateAddedPublicationTables(long pubID,String[] tables,RepConstants.REPLICATION_GROUP	repGroup,boolean replicateTableSchema,boolean initialSnapshot)throws RepException{
		
		// The SMR group replicates to SMR only. Otherwise MMR nodes come first, and SMR
		// subscribers follow only if the publication has an SMR subscription.
		if(repGroup == RepConstants.REPLICATION_GROUP.SMR){
			
			replicateSMRAddedPublicationTables(pubID, tables, replicateTableSchema, initialSnapshot);
		}
		else{
			
			replicateMMRAddedPublicationTables(pubID, tables, replicateTableSchema, initialSnapshot);
			
			if(this.hasPubSMRSubAssociation(pubID)){
				
				replicateSMRAddedPublicationTables(pubID, tables, replicateTableSchema, initialSnapshot);
			}
		}
	}

    protected void replicateSMRAddedPublicationTables(long pubID,String[] tables,boolean replicateTableSchema,boolean initialSnapshot)throws RepException{
		
		ArrayList<Connection> connList = new ArrayList<Connection>();
		Publication publication   = null;
		boolean removed = false;
		List<String> tablesList = Arrays.asList(tables);
		ArrayList<ITable> dropTables = new ArrayList<ITable>();
		ArrayList<ITable> publishedTables = null;
		
		try{
			publication  = this.getPublication(pubID);
			// Held for the whole method. The finally block unlocks whenever the publication was
			// obtained.
			publication.lock("replicateSMRAddedPublicationTables");
			
			publishedTables = publication.getTablesList();
			
			List<DBConnInfo> listDBConnInfo = new ArrayList<DBConnInfo>();
			DBConnInfo pubDBConnInfo = PublisherDAO.getPubDBConnInfo(publication.getPubDBId());
			listDBConnInfo.add(pubDBConnInfo);
		    listDBConnInfo.addAll(loadSubDBConnInfo(publication.getId(),false));
			
			DBConnInfo  connInfo     = null;
			Connection conn = null;
			String dbPrefix = null;
			String pubDBPrefix = "_pub";
			String subDBPrefix = "_sub";
			
			if(!listDBConnInfo.isEmpty()){
			// Connections are opened only to prove every node is reachable and are always closed
			// in the finally block. One unreachable node aborts with replicate_ddl_node_down
			// before any schema change.
			try{
				
				for(Iterator it = listDBConnInfo.iterator();it.hasNext();){
					
					connInfo = (DBConnInfo)it.next();
					
					if(connInfo != null){
						
						// Reference comparison works because the publisher entry is the exact
						// object added first to the list.
						if(connInfo == pubDBConnInfo){
							
							dbPrefix = pubDBPrefix;
							conn=ConnectionManager.getInstance().getPublisherConnection(connInfo.getDBId(),publication.getDatabaseMode()).getConnection();
						}
						else{
							
							dbPrefix = subDBPrefix;
							conn=ConnectionManager.getInstance().getSubscriberConnection(connInfo.getDBId()).getConnection();
						}
						
						connList.add(conn);
					}
				}
			}
			catch(SQLException sqle){
				
				logger.log(Level.SEVERE,sqle.getMessage(),sqle);
				throw new RepException("replicate_ddl_node_down", new String[] { "SMR", sqle.getMessage() });
			}
			finally{
				
				for(Iterator it = connList.iterator();it.hasNext();){
					
					conn =(Connection)it.next();
					RREPConnection.closeConnection(conn);
				}
			}
			
			ArrayList<SubInfo> listSubInfo = (ArrayList)PublisherDAO.loadSubInfo(publication.getId());
			ArrayList<Long> replicatedDBIds = new ArrayList<Long>();
			
			for(Iterator it = listDBConnInfo.iterator();it.hasNext();){
				
				connInfo = (DBConnInfo)it.next();
				
				// The publisher database already has the tables, so schema and snapshot go only to
				// subscriber databases.
				if(connInfo != null && connInfo != pubDBConnInfo){
				
					try{
								
						if(replicateTableSchema){

								this.replicatePubTablesSchema(pubID,RepConstants.REPLICATION_GROUP.SMR,publication.getDatabaseMode(),
																		RepConstants.DATABASE_TYPE.getDatabaseType(connInfo.getDbType()),connInfo.getDBId(),
																		 false,tables, true, null, null);

							replicatedDBIds.add(connInfo.getDBId());
						}
						
						
						if(initialSnapshot){
							
							SubInfo	targetSubInfo = null;
							
							for(Iterator itSub = listSubInfo.iterator();itSub.hasNext();){
								
								SubInfo subInfo = (SubInfo)itSub.next();
								
								// Finds the subscription whose subscriber database is this node,
								// to take its snapshot.
								if(subInfo.getSubDBId() == connInfo.getDBId()){
									
									targetSubInfo = subInfo;
									break;
								}
							}
							
							takeSMRSnapShot(pubID,targetSubInfo.getSubId(),targetSubInfo.getSubName(),targetSubInfo.getSubServerId(),connInfo,null,tables,true);
						}
					}
					catch(Exception ex){
						
						try{
							
							// A failure on any subscriber drops the added tables from the
							// publication on the publisher database. A drop error is only logged,
							// so the original error is the one rethrown.
							this.dropTablesFromPublication(pubID, publication.getPubDBId(),tables,true,RepConstants.REPLICATION_GROUP.SMR,false);
						}
						catch(RepException re){
							
							logger.warning(re.getMessage());
						}
												
						removed = true;
						throw new RepException(ex.getMessage());
					}
				}
			}
			}
		}
		catch(RepException re){
			// Passes a RepException through unchanged, so the generic catch does not wrap it again
			// or set removed.
			throw re;
		}
		catch(Exception ex){
			removed = true;
			throw new RepException(ex.getMessage());
		}
		finally{
			
			if(publication != null){
				
				// On failure remove the added tables from the publication context
				
				if(removed){
					
					// Matching tables are gathered first and removed afterwards, because removing
					// while iterating publishedTables would throw ConcurrentModificationException.
					for(ITable t : publishedTables){
						
						if(tablesList.contains(t.getFullName(false, true))){
							
							dropTables.add(t);
						}
					}
					
					for(ITable table : dropTables){
						
						publishedTables.remove(table);
						publication.removeTableFromHashMap(table.getFullName(false,true));
					}
				}
			
				publication.unlock("replicateSMRAddedPublicationTables");
			}
		}
	}

    private void performClusterNodesAliveCheck(List<DBConnInfo> listDBConnInfo, RepConstants.REPLICATION_GROUP repGroup) throws RepException {
		ArrayList<Connection> connList = new ArrayList<>();
		try {
			DBConnInfo  connInfo     = null;
			Connection conn;
			for (DBConnInfo aListDBConnInfo : listDBConnInfo) {

				connInfo = aListDBConnInfo;

				if (connInfo != null) {

					// Each node is opened with its own database type. Every connection is closed
					// again, whether or not the check passes.
					conn = ConnectionManager.getInstance().getPublisherConnection(connInfo.getDBId(), RepConstants.DATABASE_TYPE.getDatabaseType(connInfo.getDbType())).getConnection();
					connList.add(conn);
				}
			}
		} catch (SQLException sqle) {
			throw new RepException("replicate_ddl_node_down", new String[] { repGroup.toString(), sqle.getMessage() });
		} finally {

			for (Connection conn : connList) {
				RREPConnection.closeConnection(conn);
			}
		}
	}

    protected void replicateMMRAddedPublicationTables(long pubID,String[] tables,boolean replicateTableSchema,boolean initialSnapshot)throws RepException{
		
		Publication publication   = null;
		boolean removed = false;
		List<String> tablesList = Arrays.asList(tables);
		ArrayList<ITable> dropTables = new ArrayList<ITable>();
		ArrayList<ITable> publishedTables = null;

		try{
			publication  = this.getPublication(pubID);
			publication.lock("replicateMMRAddedPublicationTables");

			publishedTables = publication.getTablesList();


			List<DBConnInfo> listDBConnInfo = PublisherDAO.getPubDBConnInfo(RepConstants.REPLICATION_GROUP.MMR);

			if(!listDBConnInfo.isEmpty()){

				performClusterNodesAliveCheck(listDBConnInfo, RepConstants.REPLICATION_GROUP.MMR);

				DBConnInfo  connInfo     = null;

				ArrayList<Long> replicatedDBIds = new ArrayList<Long>();
				for (DBConnInfo aListDBConnInfo : listDBConnInfo) {

					connInfo = aListDBConnInfo;

					// Skips the publication database, where the tables were added.
					if (connInfo != null && publication.getPubDBId() != connInfo.getDBId()) {

						try {
							if (replicateTableSchema) {

								this.replicatePubTablesSchema(pubID, RepConstants.REPLICATION_GROUP.MMR, publication.getDatabaseMode(),
										RepConstants.DATABASE_TYPE.getDatabaseType(connInfo.getDbType()), connInfo.getDBId(),
										false, tables, true, null, null);

								replicatedDBIds.add(connInfo.getDBId());
							}

							if (initialSnapshot) {

								takeMMRSnapShot(publication.getPubName(), pubID, connInfo.getDBId(), publication.getPubDBId(), null, tables, true, false, connInfo.getDbType());
							}
						} catch (Exception ex) {
							// mdnDBId is added so the rollback also drops the tables from the
							// publication on that node. For mdnDBId only the publication entry is
							// dropped, with no DROP TABLE.
							replicatedDBIds.add(this.mdnDBId);
							for (Long replicatedDBId : replicatedDBIds) {
								Connection dbConn = null;
								try{

									this.dropTablesFromPublication(pubID, replicatedDBId, tables, true, RepConstants.REPLICATION_GROUP.MMR, false);

									if(replicatedDBId != this.mdnDBId){

										// Physical tables are dropped on each node whose schema
										// was replicated before the failure.
										dbConn = ConnectionManager.getInstance().getPublisherConnection(replicatedDBId, publicationDBType).getConnection();
										for(String pubTable : tables){

											PublisherUtil.executeQuery("DROP TABLE IF EXISTS " + pubTable, dbConn, true);
										}
									}

								}
								catch(RepException re){

									logger.warning(re.getMessage());
								}finally {
									RREPConnection.closeConnection(dbConn);
								}
							}

							removed = true;
							throw new RepException(ex.getMessage());
						}
					}
				}
			}
		} catch (Exception ex) {
			// Every failure here, a RepException included, is rewrapped with its message only and
			// marks the added tables for removal.
			removed = true;
			throw new RepException(ex.getMessage());
		} finally {

			if (publication != null) {

				// On failure remove the added tables from the publication context

				if (removed) {

					for (ITable t : publishedTables) {

						if (tablesList.contains(t.getFullName(false, true))) {

							dropTables.add(t);
						}
					}

					for (ITable table : dropTables) {

						publishedTables.remove(table);
						publication.removeTableFromHashMap(table.getFullName(false, true));
					}
				}

				publication.unlock("replicateMMRAddedPublicationTables");
			}
		}
	}

    @Override
    public void replicateMMRRemovedPublicationTables(long pubID,String[] tables)throws RepException{
		Publication publication   = null;
		List<String> tablesList = Arrays.asList(tables);
		ArrayList<ITable> dropTables = new ArrayList<ITable>();
		ArrayList<ITable> publishedTables = null;

		try{
			publication  = this.getPublication(pubID);
			publication.lock("replicateMMRRemovedPublicationTables");

			publishedTables = publication.getTablesList();

			List<DBConnInfo> listDBConnInfo = PublisherDAO.getPubDBConnInfo(RepConstants.REPLICATION_GROUP.MMR);

			if(!listDBConnInfo.isEmpty()) {

				performClusterNodesAliveCheck(listDBConnInfo, RepConstants.REPLICATION_GROUP.MMR);

				DBConnInfo connInfo = null;

				for (DBConnInfo aListDBConnInfo : listDBConnInfo) {

					connInfo = aListDBConnInfo;

					if (connInfo != null && publication.getPubDBId() != connInfo.getDBId()) {

						try {
							this.dropTablesFromPublication(pubID, connInfo.getDBId(), tables, true, RepConstants.REPLICATION_GROUP.MMR, false);
						} catch (Exception ex) {

							// After a failed drop, the drop is repeated with the fourth argument
							// false, then the first error is rethrown.
							this.dropTablesFromPublication(pubID, connInfo.getDBId(), tables, false, RepConstants.REPLICATION_GROUP.MMR, false);

							throw new RepException(ex.getMessage());

						}
					}

				}

				// Reload is requested only after every node has been processed without error.
				publication.setReloadState(true);
			}
		}catch(Exception ex) {
			throw new RepException(ex.getMessage());
		}finally {
			if(publication != null) {
				// The tables leave the in-memory context whether or not the remote drops
				// succeeded.
				for (ITable t : publishedTables) {

					if (tablesList.contains(t.getFullName(false, true))) {

						dropTables.add(t);
					}
				}

				for (ITable table : dropTables) {

					publishedTables.remove(table);
					publication.removeTableFromHashMap(table.getFullName(false, true));
				}

				publication.unlock("replicateMMRRemovedPublicationTables");
			}
		}
	}

    @Override
	public void replicateMMRTableSchema(RepConstants.DATABASE_TYPE targetDBType,long targetDBID, boolean dataOnly) throws RepException {
		
		long pubid = -1;
		int srcDBMode = -1;
		
		try{
			
			String  pubControlSchema = ConnectionManager.getInstance().getCtrlDBType().getPubDBCtrlSchemaQualifier();
			StringBuilder queryBuffer=new StringBuilder();
			
			// Selects the publication and database type of the database flagged is_mdn = '1'. Only
			// the first row is read.
			queryBuffer.append(" select ").append("pub_id")
		               .append(",").append("d.").append("db_type")
		               .append(" from ").append(pubControlSchema).append("xdb_publications")
		               .append(" p,").append(pubControlSchema).append("xdb_pub_database")
		               .append(" d where d.is_mdn=").append("'1' and d.").append("pub_db_id")
		               .append("=p.").append("pub_db_id");

			try (Connection conn = ConnectionManager.getInstance().getControlDBConnection().getConnection();
				 Statement stmt = conn.createStatement();
				 ResultSet rs = stmt.executeQuery(queryBuffer.toString())) {
				// With no matching row, pubid and srcDBMode stay -1 and are passed on as they are.
				if (rs.next()) {
					pubid = rs.getLong(1);
					srcDBMode = rs.getInt(2);
				}
			}

			this.replicatePubTablesSchema(pubid,RepConstants.REPLICATION_GROUP.MMR,
										RepConstants.DATABASE_TYPE.getDatabaseType(srcDBMode),targetDBType,
										  targetDBID,dataOnly, null, false, null,
										null);

		}
		catch(SQLException sqle){

			throw new RepException(sqle);
		}
	}

    @Override
	public List replicatePubTablesSchema(Long pubId,
			RepConstants.REPLICATION_GROUP repGroup,
			RepConstants.DATABASE_TYPE srcDBType,
			RepConstants.DATABASE_TYPE targetDBType, Long targetDBId,
			boolean dataOnly, String[] tables, boolean alterPubFlag, String[] mtkOpt,
			String customColumnMapping) throws RepException {

		Map<String, String> customTargetDBColumnToDataTypeMapping = null;
		String propColFilterFilePath = null;
		Connection targetConn = null;

		boolean isCustom = false;
		List<String> tobeReplicatedTablesList = null;
		
		IDBHandler smr_dbBHandler = null;
		boolean isMMR = (repGroup == RepConstants.REPLICATION_GROUP.MMR);

		try {
			Publication publication = null;

			if (pubId != -1)
				publication = getPublication(pubId);
			IRREPConnection targetConnHandler = null;
			// SMR targets a subscriber database; MMR targets another publisher node, so the lookup
			// goes through the publisher side.
			if (repGroup == RepConstants.REPLICATION_GROUP.SMR) {
				targetConnHandler = ConnectionManager.getInstance().getSubscriberConnection(targetDBId);
			} else {
				targetConnHandler = ConnectionManager.getInstance()
						.getPublisherConnection(targetDBId);
			}
			
			IRREPConnection srcDBConnHandler = ConnectionManager.getInstance()
					.getPublisherConnection(publication.getPubDBId());
			
			boolean srcDBEDBRedwoodMode = (srcDBConnHandler instanceof EDBConnection)
					&& ((EDBConnection) srcDBConnHandler).isRedwoodMode() ? true
					: false;

			boolean targetDBEDBRedwoodMode = (targetConnHandler instanceof EDBConnection)
					&& ((EDBConnection) targetConnHandler)
							.isRedwoodMode() ? true : false;
									
			
			PublishedTablesInfo info = getPublishedTablesInfo(pubId);
			targetConn = targetConnHandler.getConnection();
			
			// Only Postgres-family targets are checked; major version 10 and up decides whether
			// child partitions are skipped below.
			boolean isTargetDBPGEDB10 = targetDBType.isPGFamily()? targetConn.getMetaData().getDatabaseMajorVersion() >= 10: false; 
					
			
			boolean isTargetOraPre122Version = false;
			if(targetDBType == DATABASE_TYPE.ORACLE) {
				// Product version is compared as a float, so 12.1 counts as pre-12.2 and 12.2 does
				// not.
				isTargetOraPre122Version = DBHandler.getProductVersion(targetConn) < 12.2f;
			}
			
			boolean isWALStreaming = (publication.getChangesetLogMode() == RepConstants.CHANGESET_LOG_MODE.WAL);
			
			if (tables != null && tables.length > 0) {
				isCustom = true;
				tobeReplicatedTablesList = Arrays.asList(tables);
			}

			if (!isOfflineSnapshot()) {
				List<String> pubTablesList = null;
				if(alterPubFlag) {
					pubTablesList = tobeReplicatedTablesList;
				} else {
					// When altering a publication only the given tables are checked; otherwise
					// every published table is.
					pubTablesList = info
						.getAllTableNames((targetConnHandler instanceof PGConnection
								|| targetConnHandler instanceof EDBConnection || targetConnHandler instanceof SQLServerConnection));
				}
				
				if(isMMR) {
					// MMR tolerates existing tables only for a data-only copy; SMR refuses any
					// existing published table.
					if (!dataOnly && dbHandler.dbContainsAnyTable(pubTablesList, targetConn)) {
						throw new RepException("subscriber.table_already_exist", null);
					}
				} else {
					smr_dbBHandler = DBHandlerFactory.createDBHandler(targetDBType);
					if(smr_dbBHandler.dbContainsAnyTable(pubTablesList, targetConn)) 
						throw new RepException("subscriber.table_already_exist", null);
				}
			}
			// For SMR without an explicit mapping, the mapping stored for this subscription is
			// read from the publication database.
			if (!isMMR && customColumnMapping == null) {
				// We need this only for SMR
				Connection pubDbConn = null;
				try {
					pubDbConn = srcDBConnHandler != null ? srcDBConnHandler.getConnection() : null;   
					Long subId = getSubIdFromSubDBId(targetDBId, pubId);
					customColumnMapping = getCustomColMapExpressionFromSubId(pubDbConn, pubId, subId, publication.getDatabaseMode());
				} finally {
					RREPConnection.closeConnection(pubDbConn);
				}
			}

			String sourceURL = info.getURL();
			String sourceUserName = info.getUserName();
			String sourceUserPass = info.getPassword();
			Map schemaMap = info.getTablesInfo();
			// With more than one schema, source tables are listed by full name so MTK can tell
			// them apart.
			boolean flagPubHasMultipleSchemas = schemaMap.size() > 1;
			Iterator schemaNameIter = schemaMap.keySet().iterator();
			String schemaName;
			ArrayList tableList;
			ITable repTable;
			String tableName;
			String pubSchemaName = null;
			
			if (tables != null && tables.length > 0) {
				isCustom = true;
				tobeReplicatedTablesList = Arrays.asList(tables);
			}

			Properties propColumnsFilterList = new Properties();
			ArrayList subRepTables = new ArrayList();
			if (schemaMap.size() > 0) {
				StringBuilder commaSepSourceTableStr = new StringBuilder();
				StringBuilder commaSepShadowTableStr = new StringBuilder();
				StringBuilder commaSepSchemaNameList = new StringBuilder();
				StringBuilder nonQuotedSchemaNameList = new StringBuilder();
				ArrayList<ITable> addTableList = new ArrayList<ITable>();
				Map addTableSchemaMap = null;
				boolean[] customColMappingCountBooleanArray = null;
				while (schemaNameIter.hasNext()) {
					schemaName = (String) schemaNameIter.next();
					pubSchemaName = schemaName;
					tableList = (ArrayList) schemaMap.get(schemaName);

					// Separators go in only before non-first entries, keeping both schema lists
					// aligned.
					if (!nonQuotedSchemaNameList.toString().isEmpty()) {
						nonQuotedSchemaNameList.append(",");
						commaSepSchemaNameList.append(",");
					}
					
					nonQuotedSchemaNameList.append(schemaName);
					// Case-sensitive names not already quoted are double-quoted for the later
					// GRANT statements; the unquoted list goes to MTK.
					if (PublisherUtil.isIdentifierCaseSensitive(schemaName, publicationDBType) && 
							!PublisherUtil.isDoubleQuoteEnclosed(schemaName)) {
						commaSepSchemaNameList.append("\"").append(schemaName).append("\"");
					} else {
						commaSepSchemaNameList.append(schemaName);
					}
					
					if(customColumnMapping != null && customColumnMapping
							.trim().length() >0) {
						customTargetDBColumnToDataTypeMapping = new HashMap<String, String>();
						PublisherUtil.loadCustomColTypeMap(customColumnMapping.split(";"), 
								customTargetDBColumnToDataTypeMapping);
						// One flag per mapping entry, set when the entry matches a table or a
						// wildcard; any flag left false fails the whole call at line 303. Array
						// and map are rebuilt for each schema.
						customColMappingCountBooleanArray = new boolean[customTargetDBColumnToDataTypeMapping.size()];
					}
					
					for (int i = 0; i < tableList.size(); i++) {
						repTable = (ITable) tableList.get(i);
						if (isCustom) {
							if (!tobeReplicatedTablesList.contains(
									repTable.getFullName(false, true))) {
								continue;
							}
						}
						
						// With WAL streaming, child partitions are left out when the target is
						// Postgres-family 10+ or Oracle.
						if(isWALStreaming && repTable.isChildPartitionTable() 
								&& (isTargetDBPGEDB10 || targetDBType == DATABASE_TYPE.ORACLE)) 
							continue;
						
						tableName = repTable.getName(true);
						
						if(customTargetDBColumnToDataTypeMapping != null && 
								!customTargetDBColumnToDataTypeMapping.isEmpty()) {
							
							int counter = 0;
							for (String mapping: customTargetDBColumnToDataTypeMapping.keySet()) {
								// Each mapping key is split on a backslash followed by a dot, so
								// "emp\.sal" gives table "emp" and column "sal", and a key without
								// that sequence stays as one element.
								String[] customColMappingTbleName = mapping.split("\\\\\\.");
								
								//check if either table or column name contain *
								if(customColMappingTbleName.length == 1 && customColMappingTbleName[0].contains("*")) {
									customColMappingCountBooleanArray[counter] = true;
									List<Column> list = repTable.getColumns();
									for (Column currentCol : list) {
										boolean isMatched = Pattern.compile(customColMappingTbleName[0], Pattern.CASE_INSENSITIVE)
												.matcher(currentCol.getName()).matches();
										
										if(isMatched) {
											logger.log(Level.INFO, "Custom column mapping matched {0}...", 
													customColMappingTbleName[0]);
										}
									}
								} else if(customColMappingTbleName.length == 2 && 
										tableName.equalsIgnoreCase((customColMappingTbleName[0])) ) {
									customColMappingCountBooleanArray[counter] = true;
									
									// A wildcard column for a matching table is accepted without
									// checking the columns; the counter still moves to the next entry.
									if(customColMappingTbleName[1].contains("*")) {
										counter++;
										continue;
									}
									
									//check if table and column mapping is correct or not
									List<Column> list = repTable.getColumns();
									boolean isValid = false;
									
									for (Column currentCol : list) {
										
										// The column part is a case-insensitive regex; at least
										// one column must match, or the table's mapping is
										// rejected.
										isValid = Pattern.compile(customColMappingTbleName[1], Pattern.CASE_INSENSITIVE)
												.matcher(currentCol.getName()).matches();
									
										if(isValid)
											break;
									}
									
									if(!isValid) {
										throw new RepException("repcli.invalid_array_of_col_mapping_for_table",
												new String[]{tableName});
									}
									
								}
								
								// The counter follows keySet order, which stays the same for this
								// map, and moves on for every entry, so it indexes the same flag
								// for a given entry on every table.
								counter++;
							}
						}
						
						// Oracle before 12.2 limits identifiers to 30 characters, so longer table
						// names from a Postgres-family source are refused before any DDL runs.
						if(((srcDBType == DATABASE_TYPE.ENTERPRISEDB || 
								srcDBType == DATABASE_TYPE.POSTGRESQL || 
								srcDBType == DATABASE_TYPE.ENTERPRISEDB_PGMODE)   && 
								(targetDBType == DATABASE_TYPE.ORACLE) && 
								isTargetOraPre122Version) && 
								tableName.length() > RepConstants.ORA_IDENTIFIER_MAX_LENGTH) {
							throw new RepException("subscriber.identifier.legth.error", new String[] {tableName});
						}
							
						
						if (!commaSepSourceTableStr.toString().isEmpty()) {
							commaSepSourceTableStr.append(",");
							if (repGroup == RepConstants.REPLICATION_GROUP.MMR){
								if(!commaSepShadowTableStr.toString().isEmpty())
									commaSepShadowTableStr.append(",");
							}
						}
						commaSepSourceTableStr
								.append(flagPubHasMultipleSchemas ? repTable
										.getFullName(false, true) : tableName);
						
						if (repGroup == RepConstants.REPLICATION_GROUP.MMR) {
								commaSepShadowTableStr
								.append(Utility
										.removeEnclosingQuotes(repTable
												.getShadowTableName()));
						} 
						
						
						// Record each replicated table as schema.table.
						subRepTables.add(schemaName + "." + tableName);

						// Column filters are keyed by table name and passed to MTK through a
						// temporary properties file.
						if (repTable.getColumnsFilterListAsString() != null) {
							propColumnsFilterList.setProperty(tableName,
									repTable.getColumnsFilterListAsString());
						}
								// Collected tables give the schema map used for trigger setup when
								// altering a publication.
								addTableList.add(repTable);
					}
				}
				
				// Every custom mapping entry must have matched something, or the mapping is
				// rejected as invalid.
				if(customTargetDBColumnToDataTypeMapping!= null && !customTargetDBColumnToDataTypeMapping.isEmpty()) {
					for (int i = 0; i < customColMappingCountBooleanArray.length; i++) {
						if(!customColMappingCountBooleanArray[i]) {
							throw new RepException("repcli.invalid_array_of_col_mapping",
									null);
						}
					}
				}
				
				if(alterPubFlag)
					addTableSchemaMap = PublisherUtil.convertToSchemaMap(addTableList, true, false);
				
				if (propColumnsFilterList.size() > 0) {
					try {
						propColFilterFilePath = Utility.getTempPath()
								+ "col_filter_list.properties";
						Utility.saveProperties(propColumnsFilterList, null,
								propColFilterFilePath);
					} catch (IOException ioe) {
						throw new RepException("general.error",
								new Object[] { ioe.getMessage() });
					}
				}
				
				// MTK's source type folds the EDB Postgres mode into ENTERPRISEDB; the shadow and
				// control table runs below pass srcDBType unchanged.
				RepConstants.DATABASE_TYPE pubDBType = null;
				if (srcDBType == RepConstants.DATABASE_TYPE.ORACLE) {
					pubDBType = RepConstants.DATABASE_TYPE.ORACLE;
				} else if (srcDBType == RepConstants.DATABASE_TYPE.ENTERPRISEDB || 
						srcDBType == RepConstants.DATABASE_TYPE.ENTERPRISEDB_PGMODE) {
					pubDBType  = RepConstants.DATABASE_TYPE.ENTERPRISEDB;
				} else if (srcDBType == RepConstants.DATABASE_TYPE.SQLSERVER) {
					pubDBType = RepConstants.DATABASE_TYPE.SQLSERVER;
				} else if (srcDBType == RepConstants.DATABASE_TYPE.POSTGRESQL) {
					pubDBType  = RepConstants.DATABASE_TYPE.POSTGRESQL;
				} else {
					throw new RepException("subscriber.unsupportedDbMode", null);
				}
				
				// If no source table was selected, fall back to the given
				// tables that belong to the _edb_replicator_pub schema.
				if(commaSepSourceTableStr.toString().isEmpty()) {
					nonQuotedSchemaNameList.setLength(0);
					if(tables != null && tables.length == 2) {
						commaSepSourceTableStr.setLength(0);
						for (int i=0; i<tables.length; i++) {
							String[] tokens = tables[i].split("\\.");
							if (tokens != null && tokens.length == 2) {
								if (tokens[0].equals("_edb_replicator_pub")) {
									if (!commaSepSourceTableStr.toString().isEmpty()) {
										commaSepSourceTableStr.append(",");
									}
									commaSepSourceTableStr.append(tokens[1]);
									
									schemaName = tokens[0];
									if(nonQuotedSchemaNameList.toString().isEmpty()) {
										nonQuotedSchemaNameList.append(schemaName);
									}
								}
							}
						}
					}
				}

				// SMR offline snapshots skip the MTK schema run; MMR always runs it.
				if (isMMR || !isOfflineSnapshot()) {
				
					if(!commaSepSourceTableStr.toString().isEmpty()) {
							String[] mtkCmd = constructMTKCmdLineArgs(pubDBType,
							targetDBType, Utility
									.removeEnclosingQuotes(sourceUserName),
							targetConnHandler.getUser(), "on", null,
							commaSepSourceTableStr.toString(),
							nonQuotedSchemaNameList.toString(), "mtk_substats.properties", 
							mtkOpt, propColFilterFilePath, (dataOnly) ? 
									RepConstants.MIGRATION_TYPE.DATA : 
										RepConstants.MIGRATION_TYPE.SCHEMA, repGroup, 
										false, false, false, srcDBEDBRedwoodMode, 
										targetDBEDBRedwoodMode, customColumnMapping);

						
						String[] mtkStatsValue =   runMTKForReplication(mtkCmd,
								"schema DDL replication", prepareMTKPropertiesFile(sourceURL, 
										Utility.removeEnclosingQuotes(sourceUserName), sourceUserPass,
											targetConnHandler
												.getUrl(false),
											targetConnHandler.getUser(), targetConnHandler.getPassword()));
						// MTK reports status in element 0, where "F" means failure and element 1
						// holds the reason.
						if (mtkStatsValue[0] != null
									&& mtkStatsValue[0].equalsIgnoreCase("F"))
							throw new RepException(mtkStatsValue[1]);
					
						
						if (isMMR) {
							enableTriggerModeChangeSetRecording(targetConn, (alterPubFlag)? addTableSchemaMap: schemaMap, 
									repGroup, false);
						} else {
							// Replicate schema level privileges if required.
							if (mtkOpt != null) {

								boolean replicatePrivileges = false;
								for (String option : mtkOpt) {
									// Option matching ignores case; only "-privileges" triggers
									// the schema grants.
									if (option.equalsIgnoreCase("-privileges")) {
										replicatePrivileges = true;
										break;
									}
								}
								
								if(replicatePrivileges) {
									Connection pubDBConn = null;
									try {
										pubDBConn = ConnectionManager
												.getInstance()
												.getPublisherConnection(
														publication.getPubDBId(),
														srcDBType)
												.getConnection();

										// Users come from the publication database, while grants
										// are applied on the target.
										List<String> shadowTableUsersList = loadShadowTablesUsersList(pubDBConn);
										if (!shadowTableUsersList.isEmpty()) {
											grantUsageOnDBObjects(targetConn,
													"SCHEMA",
													commaSepSchemaNameList.toString(),
													shadowTableUsersList);
										}
									} finally {
										RREPConnection.closeConnection(pubDBConn);
									}
								}
							}
							
						}
					}
				}

				DBConnInfo pubDBConnInfo = getPubDBConnInfo(publication
						.getPubDBId());
				
				if (repGroup == RepConstants.REPLICATION_GROUP.MMR) {
					if(!commaSepShadowTableStr.toString().isEmpty()) {
						// Shadow tables are created only in trigger mode; the control table copy
						// below runs in both modes.
						if(!isWALStreaming) {
							String[] mtkCmd = constructMTKCmdLineArgs(srcDBType,
									targetDBType, Utility
											.removeEnclosingQuotes(sourceUserName),
									targetConnHandler.getUser(), "on", null,
									commaSepShadowTableStr.toString(),
									Utility.removeEnclosingQuotes((pubDBCtrlSchemaQualifier.length() == 0?
											nonQuotedSchemaNameList.toString(): pubDBCtrlSchemaQualifier.replace(".", ""))),
											"mtk_substats.properties", mtkOpt, propColFilterFilePath, 
											(dataOnly) ? 
													RepConstants.MIGRATION_TYPE.DATA
													: RepConstants.MIGRATION_TYPE.SCHEMA,
													repGroup, false, false, false,  srcDBEDBRedwoodMode,  targetDBEDBRedwoodMode, null);
							try {
								String[] mtkStatsValue = runMTKForReplication(
										mtkCmd, "shadow table DDL replication",
										prepareMTKPropertiesFile(sourceURL,
														Utility.removeEnclosingQuotes(sourceUserName), 
														sourceUserPass,
														targetConnHandler.getUrl(false), targetConnHandler.getUser(), 
													targetConnHandler.getPassword()));
								// A missing status is also treated as failure.
								if (mtkStatsValue[0] == null) {
									throw new RepException("subscription.shadow_table_creation_failed", new String[]{"Refer to log file for more details."});
								} else if (mtkStatsValue[0].equalsIgnoreCase("F")) {
									throw new RepException("subscription.shadow_table_creation_failed", new Object[] { mtkStatsValue[1] });
								}
							} catch (RepException re) {
								throw new RepException("subscription.shadow_table_creation_failed", new Object[] { re.getMessage() });
							}
						}
						
						// Copy rrep_tables, rrep_publication_tables from the source control schema to the target control schema.
						commaSepShadowTableStr.setLength(0);
						// The two control tables are copied as data only, into the control schema
						// derived from the qualifier.
						commaSepShadowTableStr.append("rrep_publication_tables").append(",").append("rrep_tables");
						
						String[] mtkCmd = constructMTKCmdLineArgs(srcDBType,
								targetDBType, Utility
										.removeEnclosingQuotes(sourceUserName),
								targetConnHandler.getUser(), "on", null,
								commaSepShadowTableStr.toString(),
								Utility.removeEnclosingQuotes((pubDBCtrlSchemaQualifier.length() == 0?
										nonQuotedSchemaNameList.toString(): pubDBCtrlSchemaQualifier.replace(".", ""))),
										"mtk_substats.properties", mtkOpt, propColFilterFilePath, 
										RepConstants.MIGRATION_TYPE.DATA,
										repGroup, false, false, false,  srcDBEDBRedwoodMode,  targetDBEDBRedwoodMode, null);
						try {
							String[] mtkStatsValue = runMTKForReplication(
									mtkCmd, "Publication database control tables data replication",
									prepareMTKPropertiesFile(sourceURL,
													Utility.removeEnclosingQuotes(sourceUserName), 
													sourceUserPass,
													targetConnHandler.getUrl(false), targetConnHandler.getUser(), 
												targetConnHandler.getPassword()));
							if (mtkStatsValue[0] == null) {
								throw new RepException("mmr.pub_db_control_table_replication_failed", new String[]{"Refer to log file for more details."});
							} else if (mtkStatsValue[0].equalsIgnoreCase("F")) {
								throw new RepException("mmr.pub_db_control_table_replication_failed", new Object[] { mtkStatsValue[1] });
							}
						} catch (RepException re) {
							throw new RepException("mmr.pub_db_control_table_replication_failed", new Object[] { re.getMessage() });
						}
					
						// Grants are skipped in WAL mode or when the server property asks to skip
						// table privileges.
						boolean skipTablePrivileges = Boolean.parseBoolean(ServerConf.getProperty(ServerConfProperty.PUBLISHER_SKIP_TABLE_PRIVILEGES));
						if (!isWALStreaming && !skipTablePrivileges) {
							List<String> shadowTableUsersList = loadShadowTablesUsersList(targetConn);
				
							if (!shadowTableUsersList.isEmpty()) {
								grantUsageOnDBObjects(
										targetConn,	
										"SEQUENCE",
										Utility.getTxSequenceName(repGroup, publicationDBType, pubDBCtrlSchemaQualifier, pubId), shadowTableUsersList);
								
								grantUsageOnDBObjects(
										targetConn,	
										"SCHEMA",
										pubDBCtrlSchemaQualifier.substring(0,pubDBCtrlSchemaQualifier.length()-1), 
										shadowTableUsersList);
								
								grantUsageOnDBObjects(
										targetConn,	
										"SCHEMA",
										commaSepSchemaNameList.toString(), 
										shadowTableUsersList
									);
							}
						}
					}
				}
				if (isMMR) {
					if (isOfflineSnapshot()) {
						Connection pubDBConn = null;
						try {
							pubDBConn = ConnectionManager.getInstance()
									.getPublisherConnection(
											publication
													.getPubDBId())
									.getConnection();
						
							if(isWALStreaming) {
								WALDataController srcDBWALDataController = null; 
								srcDBWALDataController = WALDataController.getInstance(
											this, publication, pubDBConnInfo, repGroup);
									
									// The source slot is created only when missing, while WAL
									// recording is always enabled on the target node and the
									// target list is reloaded.
									if(!srcDBWALDataController.isReplicationSlotExist(pubDBConn)) {
										enableWALModeChangeSetRecording(pubDBConnInfo, publication, repGroup);
									}
									
									enableWALModeChangeSetRecording(getPubDBConnInfo(targetDBId), 
											publication, repGroup);
									WALDataController.reloadTargetDBList(repGroup);
							} else {
								// For an offline snapshot, triggers go on both source and target,
								// using only the added tables when altering.
								enableTriggerModeChangeSetRecording(pubDBConn, (alterPubFlag)? addTableSchemaMap: schemaMap, 
										repGroup, true);
								enableTriggerModeChangeSetRecording(targetConn,(alterPubFlag)? addTableSchemaMap: schemaMap, 
										repGroup, true);
							}
							
							
						} finally {
							RREPConnection.closeConnection(pubDBConn);
						}
					}
					
					List<ITable> partitionTableList = publication.getPartitionTables();
					for (ITable partitionTable : partitionTableList)
					{
						// "ENABLE ALWAYS" makes partition triggers fire on the target even for
						// sessions in replica role.
						changePartitionTriggersMode(targetConn, partitionTable, "ENABLE ALWAYS");
					}
				}

				propColumnsFilterList.clear();
			}
			// The cached connection info for this publication is dropped only after success.
			cachePubSubDBConnInfo.invalidate(pubId);
			return subRepTables;
		} catch (RemoteException re) {
			throw new RepException("subscriber.schema_creation_comm_error",
					new Object[] { re.getMessage() });
		} catch (SQLException sqe) {
			throw new RepException("subscriber.schema_creation_error_reason",
					new Object[] { sqe.getMessage() });
		} catch (Exception e) {
			// Other failures are reported under an MMR or SMR key, keeping the original message.
			if(isMMR)
				throw new RepException(
						"master.schema_table_creation_failed",
						new Object[] { e.getMessage() });
			else 
				throw new RepException(
						"subscription.schema_table_creation_failed",
						new Object[] { e.getMessage() });
				
			
		} finally {
			// The temporary column filter file is removed on every path; a failed delete is
			// ignored.
			if (propColFilterFilePath != null) {
				try {
					File propColFile = new File(propColFilterFilePath);
					propColFile.delete();
				} catch (Exception e) {
					;
				}
			}
			// The target connection is closed on every path, including after success.
			RREPConnection.closeConnection(targetConn);
		}
	}

	/***
	 * This method replicates the data of the management (control schema) tables
	 * to the target database. It uses the MTK internally.
	 * 
	 */
    @Override
	public List replicateMgmtTablesSchema(Long pubId, REPLICATION_GROUP repGroup, DATABASE_TYPE targetDBType,
			Long targetDBId, boolean dataOnly, String tables[], boolean alterPublication, String mtkOpt[])
			throws RepException {

		// Returns null when the target is the control database itself. Otherwise it returns an
		// empty list; nothing is ever added to subRepTables.
		Connection targetConn = null;
		boolean isMMR = repGroup == REPLICATION_GROUP.MMR;

		String propColFilterFilePath = null;
		try {
			RREPConnection rrepConn = ConnectionManager.getInstance().getControlDBConnection();
			String srcUserName = rrepConn.getUser();
			String srcUserPass = rrepConn.getPassword();
			String srcURL = rrepConn.getUrl(false);
			DATABASE_TYPE srcDBType = ConnectionManager.getInstance().getCtrlDBType();

			String mgmtDBId = loadControlDBId();

			// The control database already holds these tables, so copying them onto itself is
			// skipped. The finally block still runs and clears targetDBId from
			// nodeUnderCreationList.
			if (mgmtDBId.equals(targetDBId.toString()))
				return null;

			boolean srcDBEDBRedwoodMode = false;
			if (rrepConn instanceof EDBConnection)
				srcDBEDBRedwoodMode = ((EDBConnection) rrepConn).isRedwoodMode();

			IRREPConnection targetConnHandler = ConnectionManager.getInstance().getPublisherConnection(targetDBId,
					targetDBType);

			boolean targetDBEDBRedwoodMode = false;
			if (targetConnHandler instanceof EDBConnection)
				targetDBEDBRedwoodMode = ((EDBConnection) targetConnHandler).isRedwoodMode();

			targetConn = targetConnHandler.getConnection();

			// Triggers on an Oracle or SQL Server target are turned off before the bulk load and
			// turned back on only after all MTK runs have passed.
			if (targetDBType == DATABASE_TYPE.ORACLE) {
				Thread.sleep(1000);
				PublisherUtil.disableAllTriggersOra(targetConn);
			} else if (targetDBType == DATABASE_TYPE.SQLSERVER) {
				PublisherUtil.disableAllTriggersSQLServer(targetConn);
			}

			List subRepTables = new ArrayList();

			// The qualifiers carry a trailing dot; stripping it gives bare schema names for the
			// MTK schema lists.
			String schedulerSchema = srcDBType.getSchedulerSchemaQualifier().replace(".", "");
			String pubDBSchema = srcDBType.getPubDBCtrlSchemaQualifier().replace(".", "");
			String subDBSchema = srcDBType.getSubDBCtrlSchemaQualifier().replace(".", "");
			String subSchemaQualifier, pubSchemaQualifier, schedulerSchemaQualifier;

			// With an Oracle control database, all control tables sit in the connecting user's
			// schema. Table names therefore stay unqualified and the source schema is that user.
			if (srcDBType == DATABASE_TYPE.ORACLE) {
				subSchemaQualifier = "";
				pubSchemaQualifier = "";
				schedulerSchemaQualifier = "";
			} else {
				schedulerSchemaQualifier = schedulerSchema + ".";
				pubSchemaQualifier = pubDBSchema + ".";
				subSchemaQualifier = subDBSchema + ".";
			}

			StringBuilder commaSepSchedulerTableNames = new StringBuilder();

			commaSepSchedulerTableNames.append(schedulerSchemaQualifier).append("sch_pub_job_details").append(",")
					.append(schedulerSchemaQualifier).append("sch_pub_job_listeners").append(",")
					.append(schedulerSchemaQualifier).append("sch_pub_blob_triggers").append(",")
					.append(schedulerSchemaQualifier).append("sch_pub_calendars").append(",")
					.append(schedulerSchemaQualifier).append("sch_pub_cron_triggers").append(",")
					.append(schedulerSchemaQualifier).append("sch_pub_fired_triggers").append(",")
					.append(schedulerSchemaQualifier).append("sch_pub_locks").append(",")
					.append(schedulerSchemaQualifier).append("sch_pub_paused_trigger_grps").append(",")
					.append(schedulerSchemaQualifier).append("sch_pub_scheduler_state").append(",")
					.append(schedulerSchemaQualifier).append("sch_pub_simple_triggers").append(",")
					.append(schedulerSchemaQualifier).append("sch_pub_trigger_listeners").append(",")
					.append(schedulerSchemaQualifier).append("sch_pub_triggers").append(",")
					.append(schedulerSchemaQualifier).append("sch_sub_blob_triggers").append(",")
					.append(schedulerSchemaQualifier).append("sch_sub_calendars").append(",")
					.append(schedulerSchemaQualifier).append("sch_sub_cron_triggers").append(",")
					.append(schedulerSchemaQualifier).append("sch_sub_fired_triggers").append(",")
					.append(schedulerSchemaQualifier).append("sch_sub_job_details").append(",")
					.append(schedulerSchemaQualifier).append("sch_sub_job_listeners").append(",")
					.append(schedulerSchemaQualifier).append("sch_sub_locks").append(",")
					.append(schedulerSchemaQualifier).append("sch_sub_paused_trigger_grps").append(",")
					.append(schedulerSchemaQualifier).append("sch_sub_scheduler_state").append(",")
					.append(schedulerSchemaQualifier).append("sch_sub_simple_triggers").append(",")
					.append(schedulerSchemaQualifier).append("sch_sub_trigger_listeners").append(",")
					.append(schedulerSchemaQualifier).append("sch_sub_triggers");

			StringBuilder commaSepPubCtrlTableNames = new StringBuilder();

			commaSepPubCtrlTableNames.append(pubSchemaQualifier).append("xdb_cleanup_conf").append(",")
					.append(pubSchemaQualifier).append("xdb_conflicts").append(",").append(pubSchemaQualifier)
					.append("xdb_conflicts_options").append(",").append(pubSchemaQualifier).append("xdb_mmr_pub_group")
					.append(",").append(pubSchemaQualifier).append("xdb_pub_database").append(",")
					.append(pubSchemaQualifier).append("xdb_pub_replog").append(",").append(pubSchemaQualifier)
					.append("xdb_pub_table_replog").append(",").append(pubSchemaQualifier)
					.append("xdb_publication_filter").append(",").append(pubSchemaQualifier)
					.append("xdb_publication_filter_rule").append(",").append(pubSchemaQualifier)
					.append("xdb_publication_subscriptions").append(",").append(pubSchemaQualifier)
					.append("xdb_publications").append(",").append(pubSchemaQualifier)
					.append("xdb_pubtables_ignoredcols").append(",").append(pubSchemaQualifier)
					.append("xdb_sub_servers");

			StringBuilder commaSepSubCtrlTableNames = new StringBuilder();

			commaSepSubCtrlTableNames.append(subSchemaQualifier).append("xdb_sub_database").append(",")
					.append(subSchemaQualifier).append("xdb_subscriptions").append(",").append(subSchemaQualifier)
					.append("xdb_subscription_tables").append(",").append(subSchemaQualifier).append("xdb_tables");

			StringBuilder commaSepCtrlTableNames = new StringBuilder();

			commaSepCtrlTableNames.append(commaSepSchedulerTableNames);

			// With an Oracle source, only the scheduler tables go in this first run. Pub and sub
			// tables need their own target schemas, so they are copied in two more runs further
			// down.
			if (srcDBType != DATABASE_TYPE.ORACLE)
				commaSepCtrlTableNames.append(",").append(commaSepPubCtrlTableNames).append(",")
						.append(commaSepSubCtrlTableNames);

			String[] mtkCmd;
			String[] mtkStatsValue;
			String commaSepTables = commaSepCtrlTableNames.toString();
			String srcSchemaList, targetSchemaList;

			if (srcDBType == DATABASE_TYPE.ORACLE) {
				// Oracle source names are matched in upper case, so table and schema names are
				// uppercased before they reach MTK.
				commaSepTables = commaSepTables.toUpperCase();
				srcSchemaList = Utility.removeEnclosingQuotes(srcUserName).toUpperCase();
				targetSchemaList = "_edb_scheduler";
			} else {
				// Source and target schema lists pair up by position (scheduler, pub, sub), so
				// both must keep the same order and length. For an Oracle target, all three map to
				// the target user's uppercased schema.
				srcSchemaList = Utility.removeEnclosingQuotes(schedulerSchema.replace(".", "")) + ","
						+ Utility.removeEnclosingQuotes(pubDBSchema.replace(".", "")) + ","
						+ Utility.removeEnclosingQuotes(subDBSchema.replace(".", ""));
						
				if (targetDBType == DATABASE_TYPE.ORACLE) {
					String oraUser = Utility.removeEnclosingQuotes(targetConnHandler.getUser()).toUpperCase();
					targetSchemaList = oraUser + "," + oraUser + "," + oraUser;
				} else 
					targetSchemaList = "_edb_scheduler,_edb_replicator_pub,_edb_replicator_sub";
			}

			mtkCmd = PublisherUtil.constructMTKCmdLineArgs(srcDBType, targetDBType,
					Utility.removeEnclosingQuotes(srcUserName), targetConnHandler.getUser(), "on", null, commaSepTables,
					srcSchemaList, targetSchemaList, "mtk_substats.properties", mtkOpt, propColFilterFilePath,
					isFlagReplaceNullChar(), getNullReplacementChar(), isEscapeTabDelimiter(),
					RepConstants.MIGRATION_TYPE.DATA, repGroup, true,
					srcDBEDBRedwoodMode, targetDBEDBRedwoodMode, null);

			try {
				mtkStatsValue = runMTKForReplication(mtkCmd, "control schema data replication",
						prepareMTKPropertiesFile(srcURL, Utility.removeEnclosingQuotes(srcUserName), srcUserPass, targetConnHandler.getUrl(false), targetConnHandler.getUser(), targetConnHandler.getPassword()));

				// Slot 0 holds the MTK run status and slot 1 the failure reason. A null status
				// means MTK gave no result, and "F" means the run failed.
				if (mtkStatsValue[0] == null) {
					throw new RepException("mmr.control_db_replication_failed",
							new String[] { "Refer to log file for more details." });
				}
				if (mtkStatsValue[0].equalsIgnoreCase("F")) {
					throw new RepException("mmr.control_db_replication_failed", new Object[] { mtkStatsValue[1] });
				}
			} catch (RepException re) {
				throw new RepException("mmr.control_db_replication_failed", new Object[] { re.getMessage() });
			}

			// Second and third runs for an Oracle source. They map the pub tables to
			// _edb_replicator_pub and the sub tables to _edb_replicator_sub, one target schema per
			// run.
			if (srcDBType == DATABASE_TYPE.ORACLE) {
				commaSepTables = commaSepPubCtrlTableNames.toString();
				commaSepTables = commaSepTables.toUpperCase();

				mtkCmd = PublisherUtil.constructMTKCmdLineArgs(srcDBType, targetDBType,
						Utility.removeEnclosingQuotes(srcUserName), targetConnHandler.getUser(), "on", null,
						commaSepTables, Utility.removeEnclosingQuotes(pubDBSchema), "_edb_replicator_pub",
						"mtk_substats.properties", mtkOpt, propColFilterFilePath, isFlagReplaceNullChar(),
						getNullReplacementChar(), isEscapeTabDelimiter(), RepConstants.MIGRATION_TYPE.DATA, repGroup,
						true, srcDBEDBRedwoodMode, targetDBEDBRedwoodMode, null);

				try {
					mtkStatsValue = runMTKForReplication(mtkCmd, "pub control schema data replication",
							prepareMTKPropertiesFile(srcURL, Utility.removeEnclosingQuotes(srcUserName), srcUserPass, targetConnHandler.getUrl(false), targetConnHandler.getUser(), targetConnHandler.getPassword()));

					if (mtkStatsValue[0] == null) {
						throw new RepException("mmr.control_db_replication_failed",
								new String[] { "Refer to log file for more details." });
					}
					if (mtkStatsValue[0].equalsIgnoreCase("F")) {
						throw new RepException("mmr.control_db_replication_failed", new Object[] { mtkStatsValue[1] });
					}
				} catch (RepException re) {
					throw new RepException("mmr.control_db_replication_failed", new Object[] { re.getMessage() });
				}

				commaSepTables = commaSepSubCtrlTableNames.toString();
				commaSepTables = commaSepTables.toUpperCase();

				mtkCmd = PublisherUtil.constructMTKCmdLineArgs(srcDBType, targetDBType,
						Utility.removeEnclosingQuotes(srcUserName), targetConnHandler.getUser(), "on", null,
						commaSepTables, Utility.removeEnclosingQuotes(subDBSchema), "_edb_replicator_sub",
						"mtk_substats.properties", mtkOpt, propColFilterFilePath, isFlagReplaceNullChar(),
						getNullReplacementChar(), isEscapeTabDelimiter(), RepConstants.MIGRATION_TYPE.DATA, repGroup,
						true, srcDBEDBRedwoodMode, targetDBEDBRedwoodMode, null);

				try {
					mtkStatsValue = runMTKForReplication(mtkCmd, "sub control schema data replication",
							prepareMTKPropertiesFile(srcURL, Utility.removeEnclosingQuotes(srcUserName), srcUserPass, targetConnHandler.getUrl(false), targetConnHandler.getUser(), targetConnHandler.getPassword()));

					if (mtkStatsValue[0] == null) {
						throw new RepException("mmr.control_db_replication_failed",
								new String[] { "Refer to log file for more details." });
					}
					if (mtkStatsValue[0].equalsIgnoreCase("F")) {
						throw new RepException("mmr.control_db_replication_failed", new Object[] { mtkStatsValue[1] });
					}
				} catch (RepException re) {
					throw new RepException("mmr.control_db_replication_failed", new Object[] { re.getMessage() });
				}
			}

			// Reached only when every run succeeded. An exception skips this, and the triggers are
			// not turned back on here.
			if (targetDBType == DATABASE_TYPE.ORACLE) {
				PublisherUtil.enableAllTriggersOra(targetConn);
			} else if (targetDBType == DATABASE_TYPE.SQLSERVER) {
				PublisherUtil.enableAllTriggersSQLServer(targetConn);
			}

			return subRepTables;

		} catch (RemoteException re) {
			throw new RepException("subscriber.schema_creation_comm_error", new Object[] { re.getMessage() });
		} catch (SQLException sqe) {
			throw new RepException("subscriber.schema_creation_error_reason", new Object[] { sqe.getMessage() });
		} catch (Exception e) {
			if (isMMR)
				throw new RepException("master.schema_table_creation_failed", new Object[] { e.getMessage() });
			else
				throw new RepException("subscription.schema_table_creation_failed", new Object[] { e.getMessage() });
		} finally {

			if (propColFilterFilePath != null) {
				try {
					new File(propColFilterFilePath).delete();
				} catch (Exception ex) {
				}
			}
			// The target connection is closed on every exit path, including the early return and
			// all exceptions.
			RREPConnection.closeConnection(targetConn);

			// Removal is done under the same lock SyncEventsJob uses, so it never changes the list
			// during a sync pass. remove(Object) is used because targetDBId is a Long, not an
			// index.
			SyncEventsJob.acquireSyncQueryLock("replicateMgmtTablesSchema");
			nodeUnderCreationList.remove(targetDBId);
			SyncEventsJob.releaseSyncQueryLock("replicateMgmtTablesSchema");
		}

	}

	
	/**
	 * Copies the control database's scheduler tables, publication control tables and, when
	 * present, subscription control tables to the target publisher database, one MTK run per
	 * group. It then brings the target's rrep_common_seq up to the source value. The returned list
	 * is the one created below and nothing is ever added to it, so callers always get an empty
	 * list.
	 */
    List copyMgmtTablesSchema(RepConstants.REPLICATION_GROUP repGroup, RepConstants.DATABASE_TYPE targetDBType, Long targetDBId, boolean dataOnly, 
			String[] tables, boolean alterPubFlag, String[] mtkOpt) throws RepException {
		String propColFilterFilePath = null;

		Connection targetConn = null;
		// Used only to pick the error key in the catch-all handler.
		boolean isMMR = (repGroup == RepConstants.REPLICATION_GROUP.MMR);
		Connection srcConnection = null;
		try {        
			RREPConnection rrepConn = ConnectionManager.getInstance().getControlDBConnection();
			String srcUserName = rrepConn.getUser();
			String srcUserPass = rrepConn.getPassword();
			String srcURL = rrepConn.getUrl(false);
			RepConstants.DATABASE_TYPE srcDBType = ConnectionManager.getInstance().getCtrlDBType();
			
			// Redwood mode is read only from EDB connections; any other connection type counts as
			// off.
			boolean srcDBEDBRedwoodMode = false;
			if (rrepConn instanceof EDBConnection) {
				srcDBEDBRedwoodMode = ((EDBConnection)rrepConn).isRedwoodMode();
			}
			
			IRREPConnection targetConnHandler = ConnectionManager.getInstance().getPublisherConnection(targetDBId, targetDBType);
			
			boolean targetDBEDBRedwoodMode = false;
			
			if (targetConnHandler instanceof EDBConnection) {
				targetDBEDBRedwoodMode = ((EDBConnection)targetConnHandler).isRedwoodMode();
			}
			targetConn = targetConnHandler.getConnection();

			srcConnection=rrepConn.getConnection();

			ArrayList subRepTables = new ArrayList();

			// The qualifiers end with a dot; removing it leaves the bare schema name that MTK
			// expects.
			String schedulerSchema  = srcDBType.getSchedulerSchemaQualifier().replace(".","");
			String pubDBSchema = srcDBType.getPubDBCtrlSchemaQualifier().replace(".","");
			String subDBSchema = srcDBType.getSubDBCtrlSchemaQualifier().replace(".","");

			//Scheduler Tables qualifier with "rrep_" if it not a fresh installations
			String schedulerSchemaQualifier = "rrep_";
			// The rrep_ prefix is used only during a 5.x to 6.0 upgrade. Otherwise the scheduler
			// source table names carry no prefix.
			if (!UpgradeController.upgrading5to6) schedulerSchemaQualifier = "";
			//No qualifier for publication and subscription control tables
			String pubSchemaQualifier = "";  
			String subSchemaQualifier = ""; 

			//Scheduler schema tables list
			StringBuilder commaSepSchedulerTableNames  = new StringBuilder();

			commaSepSchedulerTableNames
			.append(schedulerSchemaQualifier).append("sch_pub_job_details").append(",")
			.append(schedulerSchemaQualifier).append("sch_pub_job_listeners").append(",")
			.append(schedulerSchemaQualifier).append("sch_pub_blob_triggers").append(",")
			.append(schedulerSchemaQualifier).append("sch_pub_calendars").append(",")
			.append(schedulerSchemaQualifier).append("sch_pub_cron_triggers").append(",")
			.append(schedulerSchemaQualifier).append("sch_pub_fired_triggers").append(",")
			.append(schedulerSchemaQualifier).append("sch_pub_locks").append(",")
			.append(schedulerSchemaQualifier).append("sch_pub_paused_trigger_grps").append(",")
			.append(schedulerSchemaQualifier).append("sch_pub_scheduler_state").append(",")
			.append(schedulerSchemaQualifier).append("sch_pub_simple_triggers").append(",")
			.append(schedulerSchemaQualifier).append("sch_pub_trigger_listeners").append(",")
			.append(schedulerSchemaQualifier).append("sch_pub_triggers");

			// The same check at the sequence step decides whether the subscription control tables
			// are copied or created fresh. Both must agree, or scheduler tables would be copied
			// for a schema that is then recreated.
			if (PublisherUtil.isSubSchemaExistInPubCtrlSchema ( srcConnection )){
				commaSepSchedulerTableNames
				.append(",").append(schedulerSchemaQualifier).append("sch_sub_blob_triggers")
				.append(",").append(schedulerSchemaQualifier).append("sch_sub_calendars")
				.append(",").append(schedulerSchemaQualifier).append("sch_sub_cron_triggers")
				.append(",").append(schedulerSchemaQualifier).append("sch_sub_fired_triggers")
				.append(",").append(schedulerSchemaQualifier).append("sch_sub_job_details")
				.append(",").append(schedulerSchemaQualifier).append("sch_sub_job_listeners")
				.append(",").append(schedulerSchemaQualifier).append("sch_sub_locks")
				.append(",").append(schedulerSchemaQualifier).append("sch_sub_paused_trigger_grps")
				.append(",").append(schedulerSchemaQualifier).append("sch_sub_scheduler_state")
				.append(",").append(schedulerSchemaQualifier).append("sch_sub_simple_triggers")
				.append(",").append(schedulerSchemaQualifier).append("sch_sub_trigger_listeners")
				.append(",").append(schedulerSchemaQualifier).append("sch_sub_triggers");
			}
			
			//Control Tables list for publiaction/Master
			StringBuilder commaSepPubCtrlTableNames  = new StringBuilder();
			commaSepPubCtrlTableNames
			.append(pubSchemaQualifier).append(UpgradeController.convertXDBtoEREP("xdb_cleanup_conf")).append(",")
			.append(pubSchemaQualifier).append(UpgradeController.convertXDBtoEREP("xdb_conflicts")).append(",")
			.append(pubSchemaQualifier).append(UpgradeController.convertXDBtoEREP("xdb_conflicts_options")).append(",")
			.append(pubSchemaQualifier).append(UpgradeController.convertXDBtoEREP("xdb_mmr_pub_group")).append(",")
			.append(pubSchemaQualifier).append(UpgradeController.convertXDBtoEREP("xdb_pub_database")).append(",")
			.append(pubSchemaQualifier).append(UpgradeController.convertXDBtoEREP("xdb_pub_replog")).append(",")
			.append(pubSchemaQualifier).append(UpgradeController.convertXDBtoEREP("xdb_pub_table_replog")).append(",")
			.append(pubSchemaQualifier).append(UpgradeController.convertXDBtoEREP("xdb_publication_filter")).append(",")
			.append(pubSchemaQualifier).append(UpgradeController.convertXDBtoEREP("xdb_publication_filter_rule")).append(",")
			.append(pubSchemaQualifier).append(UpgradeController.convertXDBtoEREP("xdb_publication_subscriptions")).append(",")
			.append(pubSchemaQualifier).append(UpgradeController.convertXDBtoEREP("xdb_publications")).append(",")
			.append(pubSchemaQualifier).append(UpgradeController.convertXDBtoEREP("xdb_pubtables_ignoredcols")).append(",")
			.append(pubSchemaQualifier).append(UpgradeController.convertXDBtoEREP("xdb_sub_servers")).append(",")
			.append(pubSchemaQualifier).append(UpgradeController.convertXDBtoEREP("xdb_events")).append(",")
			.append(pubSchemaQualifier).append(UpgradeController.convertXDBtoEREP("xdb_events_status"));

			//MTK Option to create Fkey 
			String[] schedulerMtkOpts={"-constraints"};

			//construct command arguments for scheduler schema
			String srcSchemaList = Utility.removeEnclosingQuotes(schedulerSchema.replace(".",""));
			String targetSchemaList;

			//On Oracle use the user's schema with the rrep_ table prefix, otherwise _edb_scheduler
			if(targetDBType == RepConstants.DATABASE_TYPE.ORACLE){
				// Oracle targets receive the tables in the connecting user's schema, upper-cased,
				// with the rrep_ table prefix option.
				targetSchemaList = Utility.removeEnclosingQuotes(targetConnHandler.getUser()).toUpperCase();
				schedulerMtkOpts = new String[] {"-constraints","-tablePrefix","rrep_,"};
			}
			else{
				targetSchemaList="_edb_scheduler";
			}

			//Constrtructing MTK Agrument for replicating schema data
			String[] mtkCmd = PublisherUtil.constructMTKCmdLineArgs(srcDBType, targetDBType,
					Utility.removeEnclosingQuotes(srcUserName), targetConnHandler.getUser(), "on",
					null,commaSepSchedulerTableNames.toString(), srcSchemaList, targetSchemaList,
					"mtk_substats.properties", schedulerMtkOpts, propColFilterFilePath,
					isFlagReplaceNullChar(), getNullReplacementChar(), isEscapeTabDelimiter(),
					RepConstants.MIGRATION_TYPE.BOTH, repGroup, true, srcDBEDBRedwoodMode, targetDBEDBRedwoodMode, null);

			try{
				//Running MTK for scheduler schema
				String[] mtkStatsValue = runMTKForReplication(mtkCmd,
						"control schema data replication", prepareMTKPropertiesFile(srcURL,
								Utility.removeEnclosingQuotes(srcUserName),
								srcUserPass,
								targetConnHandler.getUrl(false),
								targetConnHandler.getUser(),
								targetConnHandler.getPassword()));
				// A null status means MTK reported nothing; "F" means it failed, with the reason
				// in element 1. Any other status counts as success and the next group is copied.
				if (mtkStatsValue[0] == null) {
					throw new RepException("subscription.schema_table_creation_failed",new String[]{"Refer to log file for more details."});
				} else if (mtkStatsValue[0].equalsIgnoreCase("F")) {
					throw new RepException("subscription.schema_table_creation_failed",new Object[]{mtkStatsValue[1]});
				}
				//MTK Options for Publication control schema
				String[] pubCtrlMtkOpts={"-constraints"};

				srcSchemaList = Utility.removeEnclosingQuotes(pubDBSchema.replace(".",""));

				//Add Column mapping required for Oracle
				if(targetDBType == RepConstants.DATABASE_TYPE.ORACLE){
					targetSchemaList = Utility.removeEnclosingQuotes(targetConnHandler.getUser()).toUpperCase();
					// Forces Oracle column types for these columns. In the erep_pub_replog keys
					// the dot is escaped so it matches a literal table.column separator, in line
					// with the pattern-style keys of the SQL Server mapping.
					String customColTypeMapping = "event_data=VARCHAR2(4000);conflict_time=TIMESTAMP(3);resolution_time=TIMESTAMP(3);event_time=TIMESTAMP(3);erep_pub_replog\\.start_time=TIMESTAMP(3);erep_pub_replog\\.end_time=TIMESTAMP(3)";
					pubCtrlMtkOpts = new String[] {"-constraints","-customColTypeMapping",customColTypeMapping,"-tablePrefix","erep,xdb"};
				}
				else if(targetDBType == RepConstants.DATABASE_TYPE.SQLSERVER){
					// SQL Server targets keep the target schema chosen for the scheduler pass.
					pubCtrlMtkOpts = new String[]{"-constraints","-customColTypeMapping",".*_db_id=bigint;.*ub_id=bigint;.*server_id=bigint;table_id=bigint"}; 
				}
				else{
					targetSchemaList="_edb_replicator_pub";
				}

				//Generating MTK command atgumens 
				mtkCmd = PublisherUtil.constructMTKCmdLineArgs(srcDBType, targetDBType,
						Utility.removeEnclosingQuotes(srcUserName), targetConnHandler.getUser(), "on",
						null,commaSepPubCtrlTableNames.toString(), srcSchemaList, targetSchemaList,
						"mtk_substats.properties", pubCtrlMtkOpts,propColFilterFilePath,
						isFlagReplaceNullChar(), getNullReplacementChar(), isEscapeTabDelimiter(),
						RepConstants.MIGRATION_TYPE.BOTH, repGroup, true,  srcDBEDBRedwoodMode, targetDBEDBRedwoodMode, null);

				//Running MTK for publication control schema
				mtkStatsValue = runMTKForReplication(mtkCmd,
						"control schema data replication", prepareMTKPropertiesFile(srcURL,
								Utility.removeEnclosingQuotes(srcUserName),
								srcUserPass,
								targetConnHandler.getUrl(false),
								targetConnHandler.getUser(),
								targetConnHandler.getPassword()));

				if (mtkStatsValue[0] == null) {
					throw new RepException("subscription.schema_table_creation_failed",new String[]{"Refer to log file for more details."});
				} else if (mtkStatsValue[0].equalsIgnoreCase("F")) {
					throw new RepException("subscription.schema_table_creation_failed",new Object[]{mtkStatsValue[1]});
				}

				//Get last sequence value from source
				long pubSequenceValue = PublisherUtil.getLastSequenceID(srcConnection, "rrep_common_seq", "_edb_replicator_pub");
				long subSequenceValue = 1;
				if (PublisherUtil.isSubSchemaExistInPubCtrlSchema ( srcConnection )){
					subSequenceValue = PublisherUtil.getLastSequenceID(srcConnection, "rrep_common_seq", "_edb_replicator_sub");

					if (subSequenceValue > pubSequenceValue){
						pubSequenceValue = subSequenceValue;
					}

					//Control Tables list for subscription/Slave
					StringBuilder commaSepSubCtrlTableNames=new StringBuilder();
					commaSepSubCtrlTableNames
					.append(subSchemaQualifier).append(UpgradeController.convertXDBtoEREP("xdb_sub_database")).append(",")
					.append(subSchemaQualifier).append(UpgradeController.convertXDBtoRREP("xdb_subscriptions")).append(",")
					.append(subSchemaQualifier).append(UpgradeController.convertXDBtoRREP("xdb_subscription_tables")).append(",")
					.append(subSchemaQualifier).append(UpgradeController.convertXDBtoRREP("xdb_tables")); 

					//MTK Options for Subscripton control schema
					String[] subCtrlMtkOpts={"-constraints","-sequences","rrep_common_seq"}; 

					srcSchemaList = Utility.removeEnclosingQuotes(subDBSchema.replace(".",""));
					if(targetDBType == RepConstants.DATABASE_TYPE.ORACLE){
						targetSchemaList = Utility.removeEnclosingQuotes(targetConnHandler.getUser()).toUpperCase();
						subCtrlMtkOpts = new String[] {"-constraints","-tablePrefix","rrep,xdb"};
					}
					else if(targetDBType == RepConstants.DATABASE_TYPE.SQLSERVER){
						subCtrlMtkOpts = new String[] {"-constraints"};
					}
					else{
						targetSchemaList="_edb_replicator_sub";
					}

					//Generating MTK command atgumens for subscription
					mtkCmd = PublisherUtil.constructMTKCmdLineArgs(srcDBType, targetDBType,
							Utility.removeEnclosingQuotes(srcUserName), targetConnHandler.getUser(), "on",
							null,commaSepSubCtrlTableNames.toString(), srcSchemaList, targetSchemaList,
							"mtk_substats.properties", subCtrlMtkOpts,propColFilterFilePath,
							isFlagReplaceNullChar(), getNullReplacementChar(), isEscapeTabDelimiter(),
							RepConstants.MIGRATION_TYPE.BOTH, repGroup, true,  srcDBEDBRedwoodMode, targetDBEDBRedwoodMode, null); 

					//Running MTK for subscription control schema
					mtkStatsValue = runMTKForReplication(mtkCmd,
							"control schema data replication", prepareMTKPropertiesFile(srcURL,
									Utility.removeEnclosingQuotes(srcUserName),
									srcUserPass,
									targetConnHandler.getUrl(false),
									targetConnHandler.getUser(),
									targetConnHandler.getPassword()));

					if (mtkStatsValue[0] == null) {
						throw new RepException("subscription.schema_table_creation_failed",new String[]{"Refer to log file for more details."});
					} else if (mtkStatsValue[0].equalsIgnoreCase("F")) {
						throw new RepException("subscription.schema_table_creation_failed",new Object[]{mtkStatsValue[1]});
					} 

					//Rename V51 Control tables to V60
					if(UpgradeController.upgrading5to6){
						rename51ControlTablesTo60(targetConn);
						rename51SubscriptionControlTablesTo60(targetConn);
					}	    	  
				}
				else{
					//Rename V51 Control tables to V60
					if(UpgradeController.upgrading5to6){
						rename51ControlTablesTo60(targetConn);		 
					}

					//Creating subscription scheduler tables and control schema
					createSubSchedulerTables(targetConn);
					createSubMgmtSchema(targetConn);
					//Sequences are not created on SQL Server
					if( targetDBType != RepConstants.DATABASE_TYPE.SQLSERVER){
						createSubMgmtSchemaSequences(targetConn);
					}
					createSubMgmtSchemaTables(targetConn);
				}

				//Get the current value of publication sequence from target DB
				long targetSequenceValue = PublisherUtil.getLastSequenceID(targetConn, "rrep_common_seq", "_edb_replicator_pub");

				//Reset sequence in target if the source sequenc value is greater
				if (targetSequenceValue < pubSequenceValue){
					PublisherUtil.resetSequenceID(targetConn, "rrep_common_seq", "_edb_replicator_pub", pubSequenceValue, targetSequenceValue);
				}

				//When upgrading from 5.x to 6.0, recreate the scheduler and control schema
				//triggers and functions on the target
				if(UpgradeController.upgrading5to6){
					if(targetDBType == RepConstants.DATABASE_TYPE.SQLSERVER){
						PublisherUtil.createSQLServerSchedulerSchemaTriggers(targetConn, false);
						PublisherUtil.createSQLServerSubSchedulerSchemaTriggers(targetConn, false);
						PublisherUtil.createControlSchemaTriggersSQLServer(targetConn, false);
						PublisherUtil.createSubControlSchemaTriggersSQLServer(targetConn, false);
					}
					else if(targetDBType == RepConstants.DATABASE_TYPE.ORACLE){
						PublisherUtil.createSchedulerSchemaTriggers(targetConn, false);
						PublisherUtil.createSubSchedulerSchemaTriggers(targetConn, false);
						PublisherUtil.createControlSchemaTriggers(targetConn, false);
						PublisherUtil.createSubControlSchemaTriggers(targetConn, false);
					}
					else{
						// Support for the trigger WHEN condition is decided from the source
						// server's version, not the target's.
						boolean hasWhenTriggerConditionSupport = (RREPConnection.getDBServerMajorMinorVersion(srcConnection) >= 9.0f);
						PublisherUtil.createSchedulerSchemaFunctions(targetConn, false, hasWhenTriggerConditionSupport);
						PublisherUtil.createSubSchedulerSchemaFunctions(targetConn, false, hasWhenTriggerConditionSupport);

						// Functions are recreated only on upgrade, because copying with MTK moves
						// tables, constraints and sequences but not these triggers and functions.
						PublisherUtil.createMMRControlFunctions(targetConn, false, false);
						PublisherUtil.createV51ControlFunctions(targetConn);

						//Recreating replication related Functions on subscription
						PublisherUtil.createSubControlSchemaFunctions(targetConn, false, hasWhenTriggerConditionSupport);
					}
				}	    

				return  subRepTables;
			}catch (RepException re) {
				throw new RepException("mmr.control_db_replication_failed", new Object[]{re.getMessage()});
			} 
		}catch (RemoteException re) {
			throw new RepException("subscriber.schema_creation_comm_error", new Object[]{re.getMessage()});
		}catch (SQLException sqe) {
			throw new RepException("subscriber.schema_creation_error_reason", new Object[]{sqe.getMessage()});
		}catch (Exception e) {
			if (isMMR)
				throw new RepException("master.schema_table_creation_failed", new Object[]{e.getMessage()});
			else 
				throw new RepException("subscription.schema_table_creation_failed",new Object[]{e.getMessage()});
		} finally {
			if (propColFilterFilePath != null) {
				try {
					new File(propColFilterFilePath).delete();
				} catch (Exception e) {
				}
			}

			// Both connections are closed on every path. If a step failed before a connection was
			// obtained, null is passed.
			RREPConnection.closeConnection(targetConn);

			RREPConnection.closeConnection(srcConnection);
		}
	}

	/**
	 * Copies the subscription control table schema and data from the control
	 * database to the target subscription database using MTK.
	 * 
	 * @param repGroup
	 * @param targetDBType
	 * @param targetDBId
	 * @param dataOnly
	 * @param tables
	 * @param alterPubFlag
	 * @param mtkOpt
	 * @return
	 * @throws RepException
	 */
    public static List copyMgmtSubscriptionTablesSchema(RepConstants.REPLICATION_GROUP repGroup,RepConstants.DATABASE_TYPE targetDBType, Long targetDBId, boolean dataOnly, String[] tables, boolean alterPubFlag, String[] mtkOpt)
			throws RepException {


		String propColFilterFilePath = null;
		Connection targetConn = null;
		
		try {
			// Get source database connection from controller. It is controldb.
			RREPConnection rrepConn = ConnectionManager.getInstance()
					.getControlDBConnection();
			String srcUserName = rrepConn.getUser();
			String srcUserPass = rrepConn.getPassword();

			String srcURL = rrepConn.getUrl(false);
			 RepConstants.DATABASE_TYPE srcDBType = ConnectionManager.getInstance()
					.getCtrlDBType();
			// This is true only for an EDBConnection in Redwood mode; MTK gets one such flag for
			// each side.
			boolean srcDBEDBRedwoodMode = (rrepConn instanceof EDBConnection && ((EDBConnection) rrepConn).isRedwoodMode()) ? true : false;

			// get target database connection from connection manager.
			IRREPConnection targetConnHandler = ConnectionManager
					.getInstance().getSubscriberConnection(targetDBId);
			boolean targetDBEDBRedwoodMode = (targetConnHandler instanceof EDBConnection && ((EDBConnection) targetConnHandler)
					.isRedwoodMode()) ? true : false;
			// Java connection for executing DML/DDL statements
			 targetConn = targetConnHandler.getConnection();

			ArrayList<String> subRepTables = new ArrayList<String>();

			StringBuilder commaSepSubCtrlTableNames = null;
			// Control tables to copy from the subscription control schema
			String subDBSchema = srcDBType.getSubDBCtrlSchemaQualifier()
					.replace(".", "");

			commaSepSubCtrlTableNames = new StringBuilder();
			commaSepSubCtrlTableNames.append("rrep_txset");

			try {
				
				boolean isFlagReplaceNullChar=false; 
				String nullReplacementChar="";
				boolean flagEscapeTabDelimiter = true; 

				// Construct mtk cmd line args for replicating rrep tables from
				// source to target database. If destination is oracle then
				// destination schema must be upper case because oracle is case
				// sensitive.
				String srcSchema = Utility
						.removeEnclosingQuotes(subDBSchema
								.replace(".", ""));
				String targetSchema = null;
				// For Oracle the target schema is the connecting user, and the null-character and
				// tab options come from the Oracle settings. Other targets use the defaults set
				// above.
				if (targetDBType == RepConstants.DATABASE_TYPE.ORACLE) {
					String oraUser = Utility
							.removeEnclosingQuotes(targetConnHandler.getUser()).toUpperCase();
					targetSchema = oraUser;
					
					/* Fetch the Oracle specific MTK options */
					isFlagReplaceNullChar=OraPublisherDAO.readReplaceNullChar();
					nullReplacementChar=OraPublisherDAO.readNullReplacementChar();
					flagEscapeTabDelimiter=OraPublisherDAO.readEscapeTabDelimiter();
					
				} else
					targetSchema = "_edb_replicator_sub";

				String[] mtkCmd = PublisherUtil.constructMTKCmdLineArgs(
						srcDBType, targetDBType,
						Utility.removeEnclosingQuotes(srcUserName),
						targetConnHandler.getUser(), "on", null,
						commaSepSubCtrlTableNames.toString(), srcSchema,
						targetSchema, "mtk_substats.properties", mtkOpt,
						propColFilterFilePath,
						isFlagReplaceNullChar, nullReplacementChar,flagEscapeTabDelimiter
						, RepConstants.MIGRATION_TYPE.BOTH

						, repGroup
						, true
						/*
						 * true - if source DB is EDB in Redwood mode, false otherwise
						 */
						, srcDBEDBRedwoodMode
						/*
						 * true - if target DB is EDB in Redwood mode, false otherwise
						 */
						, targetDBEDBRedwoodMode
						, null);

				// Construct mtk properties file and run mtk using constructed
				// properties file.

				String[] mtkStatsValue = runMTKForReplication(mtkCmd,
						"subscription schema data replication",
						prepareMTKPropertiesFile(srcURL, Utility
								.removeEnclosingQuotes(srcUserName), srcUserPass,
								targetConnHandler.getUrl(false),
								targetConnHandler.getUser(), targetConnHandler
										.getPassword()));

				// Element 0 is the status MTK wrote to mtk_substats.properties and element 1 its
				// message. A null status means no status was recorded.
				if (mtkStatsValue[0] == null)
					throw new RepException(
							"subscription.schema_table_creation_failed",
							new String[] { "Refer to log file for more details." });
				if (mtkStatsValue[0].equalsIgnoreCase("F"))
					throw new RepException(
							"subscription.schema_table_creation_failed",
							new Object[] { mtkStatsValue[1] });

				/*
				 * while upgrading from 5 to 6, rename the copied rrep_txset
				 * table on the target
				 */
				if (UpgradeController.upgrading5to6) {
					String query = "ALTER TABLE " + targetSchema
							+ ".rrep_txset RENAME TO rrep_txset_health";
					try (Statement stmt = targetConn.createStatement()) {
						stmt.executeUpdate(query);
					}
				}
			} catch (RepException re) {
				throw new RepException(
						"subscription.shadow_table_creation_failed",
						new Object[] { re.getMessage() });
			}

			return subRepTables;
		} catch (RemoteException re) {
			throw new RepException("subscriber.schema_creation_comm_error",
					new Object[] { re.getMessage() });
		} catch (SQLException sqe) {
			throw new RepException("subscriber.schema_creation_error_reason",
					new Object[] { sqe.getMessage() });
		} catch (Exception e) {
			// any other failure
			throw new RepException("subscription.schema_table_creation_failed",
					new Object[] { e.getMessage() });
		} finally {
			if (propColFilterFilePath != null) {
				try {
					new File(propColFilterFilePath).delete();
				} catch (Exception e) {
				}
			}

			// The target connection is closed on success as well as on failure.
			RREPConnection.closeConnection(targetConn);
		}
	}

	

	/**
	 * Grants USAGE on the given database objects to the given users.
	 * 
	 * @param dbConn
	 * @param dbObjectType
	 * @param commaSepObjectNames
	 * @param usersList
	 * @throws SQLException
	 */
    protected void grantUsageOnDBObjects(Connection dbConn, String dbObjectType,
			String commaSepObjectNames, List<String> usersList) throws SQLException {

		// An empty list returns early so no GRANT with an empty grantee list is sent.
		if (usersList.isEmpty())
			return;

		// comma separated list of grantees
		StringBuilder users = new StringBuilder();

		// iterate over users list and write individual users
		for (String userName : usersList) {
			// The names are joined with commas, e.g. ["u1","u2"] gives "GRANT USAGE ON <type>
			// <objects> TO u1,u2".
			if (users.length() > 0)
				users.append(",");
			users.append(userName);
		}

		// grant usage on the objects to all users
		StringBuilder grantQuery = new StringBuilder();
		grantQuery.append("GRANT USAGE ON ").append(dbObjectType).append(" ")
				.append(commaSepObjectNames).append(" TO ").append(users);
		PublisherUtil.executeQuery(grantQuery.toString(), dbConn, true);
	}

	/**
	 * The method reads the users that have INSERT, UPDATE or DELETE
	 * privileges on the shadow tables.
	 * 
	 * @param dbConn
	 * @return
	 * @throws SQLException 
	 */
    protected List<String> loadShadowTablesUsersList(Connection dbConn) throws SQLException {

		// read users list from source
		List<String> usersList = new ArrayList<String>(); 
		
		// DISTINCT lists each grantee once, even when it holds several of these privileges on
		// several shadow tables.
		String query = "SELECT DISTINCT grantee FROM information_schema.table_privileges WHERE table_schema = '_edb_replicator_pub' AND table_name LIKE 'rrst_%' AND privilege_type IN ('INSERT','UPDATE','DELETE');"; 
		
		try (Statement stmt = dbConn.createStatement();
				ResultSet rs = stmt.executeQuery(query);) {
			
			while (rs.next()) {
				usersList.add(rs.getString(1));	
			}

		} 
		
		return usersList;
	}

	/**
	 * This method reads and check the current license status and get remaining
	 * number of days for the trial to expire
	 */
    static void loadLicenseInfo() {
		
		// Any failure to read the file or load the native key library falls back to a trial
		// license. It does not stop startup.
		try {
			Properties prop = ConnectionManager.readControlDBConnInfoFromFile();
			String key = prop.getProperty("license_key");
			if (key != null) {
                boolean isValid = KeyHandler.isKeyValid(key);
                if (!isValid) {
                    logger.severe("Invalid key specified in xDB configuration file.");
					licenseStatus = KeyHandler.LICENSE_TYPE.LIC_TRIAL;
				} else {
					licenseStatus = KeyHandler.LICENSE_TYPE.LIC_FULL;
					licenseKey = key;
				}
			} else {
                logger.info("No key specified in xDB configuration file.");
				licenseStatus = KeyHandler.LICENSE_TYPE.LIC_TRIAL;
			}

		} catch (FileNotFoundException fnfe) {
            logger.severe("The xDB configuration file not found. Reason: " + fnfe.getMessage());
			licenseStatus = KeyHandler.LICENSE_TYPE.LIC_TRIAL;
		} catch (IOException ioe) {
            logger.severe("Error reading xDB configuration file. Reason: " + ioe.getMessage());
			licenseStatus = KeyHandler.LICENSE_TYPE.LIC_TRIAL;
        } catch (final UnsatisfiedLinkError linkex) {
            logger.severe("Error loading nativehandler lib. Reason: " + linkex.getMessage());
			licenseStatus = KeyHandler.LICENSE_TYPE.LIC_TRIAL;
		}

		// A trial gets 60 days from installation. An age of 45 leaves 15 days. A negative age or
		// one over 60 restricts access, and noOfDays then keeps the raw age.
		if (licenseStatus == KeyHandler.LICENSE_TYPE.LIC_TRIAL) {
			noOfDays = KeyHandler.howOldIsInstallation();
			if (noOfDays >= 0 && noOfDays <= 60) {
				noOfDays = 60 - noOfDays;
				KeyHandler.LICENSE_TYPE.LIC_TRIAL.setTrialDays(noOfDays);
			} else {
				licenseStatus = KeyHandler.LICENSE_TYPE.LIC_RESTRCITED;
			}
		}

	}

     

	/**
	 * <p>
	 * {@inheritDoc}
	 * </p>
	 */
    @Override
	public Object[] getLicenseStatus() {
		// The elements are status, trial days (or installation age), and key. The key is null
		// unless a valid key was loaded or validated.
		Object[] obj = new Object[3];

		// A trial is recomputed on every call, so the remaining days stay current.
		if (licenseStatus == KeyHandler.LICENSE_TYPE.LIC_TRIAL) {
			isTrialExpired();
		} else if (licenseStatus == KeyHandler.LICENSE_TYPE.LIC_FULL) {
			try {
                if (!KeyHandler.isKeyValid(licenseKey)) {
					licenseStatus = KeyHandler.LICENSE_TYPE.LIC_RESTRCITED;
                    logger.warning(Messages.getString("mmr.license.expired"));
                }
            } catch (final UnsatisfiedLinkError linkex) {
                logger.severe("Error loading nativehandler lib. Reason: " + linkex.getMessage());
				isTrialExpired();
			}
		}

		obj[0] = licenseStatus;
		obj[1] = noOfDays;
        obj[2] = licenseKey;
		return obj;
	}

	/** Number of elapsed days since server start*/
    long elapsedDays() {
		// Integer division rounds down, so 36 hours count as 1 day. 86,400,000 ms per day fits in
		// an int.
		long days = (System.currentTimeMillis() - startTime)
				/ (24 * 60 * 60 * 1000);
		return days;
	}

 
	/**
	 * <p>
	 * {@inheritDoc}
	 * </p>
	 */
    @Override
	public long upTime() {
		return System.currentTimeMillis() - startTime;
	}

	/**
	 * <p>
	 * {@inheritDoc}
	 * </p>
	 */
    @Override
	public long serverStartTime() {
		return startTime;
	}

	/**
	 * This method will decide whether to restrict or allow the access for
	 * currently installed license
	 * 
	 * @return true : if  licensed expired, false : otherwise
	 */
    boolean isTrialExpired() {
		// Same rule as at startup: days left = 60 - age for an age of 0 to 60, otherwise
		// restricted.
		noOfDays = KeyHandler.howOldIsInstallation();
		if (noOfDays >= 0 && noOfDays <= 60) {
			noOfDays = 60 - noOfDays;
			KeyHandler.LICENSE_TYPE.LIC_TRIAL.setTrialDays(noOfDays);
			return false;
		} else {
			licenseStatus = KeyHandler.LICENSE_TYPE.LIC_RESTRCITED;
			return true;
		}
	}

	/**
	 * This method determines whether access to this product need to be locked.
	 * The license is checked again at most once per elapsed day.
	 * 
	 * @return true : if access to be locked, false : otherwise
	 */
    boolean lockIt() {
		// A check runs only while the license is trial or full and at least checkCount whole days
		// have passed. Each check raises checkCount by one, so after a 5-day gap with checkCount
		// at 1, the next five calls each check again.
		if ((licenseStatus == KeyHandler.LICENSE_TYPE.LIC_TRIAL || licenseStatus == KeyHandler.LICENSE_TYPE.LIC_FULL)
				&& elapsedDays() >= checkCount) {
			checkCount++;
			
			if (licenseStatus == KeyHandler.LICENSE_TYPE.LIC_TRIAL) {
				return isTrialExpired();
			} else {
				try {
                    if (!KeyHandler.isKeyValid(licenseKey)) {
						licenseStatus = KeyHandler.LICENSE_TYPE.LIC_RESTRCITED;
                        logger.warning(Messages.getString("mmr.license.expired"));
                    }
                } catch (final UnsatisfiedLinkError linkex) {
                    logger.severe("Error loading nativehandler lib. Reason: " + linkex.getMessage());
					// When the native key check cannot load, the full license falls back to the
					// trial-age rule, which can restrict access.
					return isTrialExpired();
				}
			}
		}
		// Only the restricted status locks. Once set, it stays until validateLicenseKey accepts a
		// key.
		return (licenseStatus == KeyHandler.LICENSE_TYPE.LIC_RESTRCITED);
	}

	/**
	 * <p>
	 * {@inheritDoc}
	 * </p>
	 */
    @Override
    public boolean validateLicenseKey(String key, boolean save) throws RepException {
        boolean isValidated = false;

        try {
			// An invalid key returns false and leaves the current status and key as they were. A
			// linkage error is not an Exception and is not wrapped here.
			isValidated = KeyHandler.isKeyValid(key);
			if(isValidated) {
                licenseStatus = KeyHandler.LICENSE_TYPE.LIC_FULL;
				licenseKey = key;
			}
        } catch (Exception ex) {
			throw new RepException(ex.getMessage());
		}

        // Save failures are only logged. The key still counts as valid for this run but will not
        // be reloaded at the next start.
        if (isValidated && save) {
			try {
				Properties prop = ConnectionManager.readControlDBConnInfoFromFile();
				prop.put("license_key", key);
				ConnectionManager.saveControlDBConnInfo(prop);
			} catch (FileNotFoundException fnfe) {
                logger.severe("The xDB configuration file not found, license key could not be saved. Reason: " + fnfe.getMessage());
			} catch (IOException ioe) {
                logger.severe("Error accessing xDB configuration file, license key could not be saved. Reason: " + ioe.getMessage());
            }
        }

        return isValidated;
    }

    
	/**
	 * Runs MTK as a child Java process with the given command line arguments
	 * and properties file, then reads the MTK status from the
	 * mtk_substats.properties file. The properties file is deleted afterwards.
	 * 
	 * @param mtkCmdArgs
	 * @param taskMessage
	 * @param mtkPropertiesFilePath
	 * @return mtkStatus
	 * @throws Exception
	 */
    private static String[] runMTKForReplication(String[] mtkCmdArgs,
			String taskMessage, String mtkPropertiesFilePath) throws Exception {
		try
		{
			String[] mtkJVMArg = getAdditionalJVMArgsForMTK();
			String[] sslArg = getSSLArgumentsForMTK();
		
			// The array holds the fixed 6 slots (java binary, repTempPath, -classpath, its value,
			// -Dprop, main class), then the JVM and SSL arguments, then the MTK arguments. For
			// example, 2 JVM args, 1 SSL arg and 10 MTK args give 19 slots, with the MTK args
			// starting at index 9.
			String cmd[] = (String[]) Array.newInstance(mtkCmdArgs.getClass()
					.getComponentType(), (6 + mtkJVMArg.length + sslArg.length + Array
					.getLength(mtkCmdArgs)));
	
			// The MTK arguments are copied to the tail first. The writes below fill indexes 1
			// through (5 + JVM + SSL args) and must end exactly where this block starts.
			System.arraycopy(mtkCmdArgs, 0, cmd,(6 + mtkJVMArg.length + sslArg.length), Array
					.getLength(mtkCmdArgs));
			
			cmd[0] = System.getProperty("java.home") + File.separator + "bin"
					+ File.separator + "java";
			
			// Every write below pre-increments, so the first option lands at index 1, right after
			// the java binary.
			int index = 0;
			if(mtkJVMArg.length > 0)
			{
				for(int i = 0; i < mtkJVMArg.length ; i++)
				{
					cmd[++index] = mtkJVMArg[i];
				}
			}
			
			if(sslArg.length > 0)
			{
				for(int i = 0; i < sslArg.length ; i++)
				{
					cmd[++index] = sslArg[i];
				}
			}
			
			// these args must pass to mtk
			cmd[++index] = "-DrepTempPath=" + Utility.getTempPath();
			
			cmd[++index] = "-classpath";
			cmd[++index] = System.getProperty("java.class.path");
			cmd[++index] = "-Dprop=" + mtkPropertiesFilePath;
			cmd[++index] = "com.drararix.MigrationToolkit";
			ProcessBuilder pb = new ProcessBuilder(cmd);
			// Stderr is merged into stdout so one reader drains all output. Otherwise the child
			// could block on a full stderr pipe while this thread waits on stdout.
			pb.redirectErrorStream(true);
			
			// Start the MTK process
			Process childProcess = pb.start();
	
			// read the output of the MTK process
			InputStream is = childProcess.getInputStream();
	
			StringBuilder lastMTKMessage = new StringBuilder();
			
			try {
				// log the process output until it completes
				logger.log(Level.INFO,"Running MTK for {0}...", taskMessage);
				BufferedReader buff = new BufferedReader(
						new InputStreamReader(is));
				
				String mtkOutput = null;				
				
				// Output is read to the end before waitFor, so the child never stalls on a full
				// pipe. Lines are appended with no separator, so the text is the whole output run
				// together.
				while ((mtkOutput = buff.readLine()) != null) {
					logger.info(mtkOutput);
					lastMTKMessage.append(mtkOutput);
				}
				buff.close();
			} catch (IOException ioe) {
				logger.log(Level.SEVERE, "Migration toolkit process exception:{0}",
						ioe.getMessage());
			}
	
			// wait for the process to finish
			if (childProcess.waitFor() != 0) {
				logger.severe("The MTK session terminated with an error.");
				// report the output of the MTK
				throw new RepException(lastMTKMessage.toString());
			}
	
			// if the MTK commands are invalid
			String msg ="One or more of the command-line arguments are invalid. Run runMTK -help to see the usage details.";
			// This matches only when the whole output is exactly this one message. Any extra line
			// of output makes the comparison fail.
			if(msg.equalsIgnoreCase(lastMTKMessage.toString()))
				{
				logger.severe("The MTK session found invalid command-line arguments.\nThe MTK command line arguments: "+ Arrays.asList(cmd) +"\nCommand output was: "+ msg);
				throw new RepException("The Migration Toolkit process had invalid command-line arguments.");
				}
	
			logger.log(Level.INFO,"The MTK completed the {0}.", taskMessage);
			
		}finally
		{
			//try to delete the property file
			if(mtkPropertiesFilePath != null)
			{
				try
				{
					new File(mtkPropertiesFilePath).delete();					
				}
				catch (SecurityException e)
				{
					logger.log(Level.WARNING, "The MTK properties file {0} could not be removed. Reason: {1}",new Object[] { mtkPropertiesFilePath, e.getMessage() });					
				}
			}
		}
		// read and return the mtk status properties in array format
		return Utility
				.processMTKStatsPropFile("mtk_substats.properties");
	}

	
	/**
	 * <p>{@inheritDoc}</p>
	 */
    @Override
	public RepConstants.REPLICATION_STATUS[] synchronize(String pubName, RepConstants.REPLICATION_GROUP repGroup) throws RepException
	{
		// Only MMR is handled; every other group returns null, which callers must allow for.
		if(repGroup == RepConstants.REPLICATION_GROUP.MMR)
		{
			return MMRReplicationController.getInstance().synchronize(this, mmrReplicationHandler, pubName);
		}
		// other replication groups are not handled here
		return null;
	}

	

	/**
	 * Helper method: read conflict information of a publication from the
	 * publication control schema, filtered by resolution status and limited
	 * to the given number of rows.
	 * 
	 * @param pubId
	 * @param startingRow
	 * @param rowLimit
	 * @param status
	 * @return
	 * @throws RepException
	 */
    @Override
	public List loadPubConflicts(long pubId, int startingRow, int rowLimit,
			String status) throws RepException {

		PreparedStatement pst = null;
		ResultSet rs = null;
		Connection conn = null;
		ArrayList<Conflict> listPubConflict = new ArrayList<Conflict>();

		StringBuilder query = new StringBuilder();
		try {

			conn = ConnectionManager.getInstance().getControlDBConnection()
					.getConnection();
			String pubControlSchema = ConnectionManager.getInstance()
					.getCtrlDBType().getPubDBCtrlSchemaQualifier();
			query.append("SELECT * FROM (").append("SELECT ");

			if (ConnectionManager.getInstance().getCtrlDBType() == RepConstants.DATABASE_TYPE.SQLSERVER) {
				query.append("TOP ").append(rowLimit).append(" ");
			}
			query.append("src_db_id").append(",").append("target_db_id")
					.append(", b.").append("table_id").append(",")
					.append("conflict_type").append(",").append("conflict_time")
					.append(",").append("resolution_status").append(", b.")
					.append("resolution_strategy").append(",").append("win_db_id")
					.append(",").append("src_rrep_sync_id").append(",")
					.append("target_rrep_sync_id")
					.append(" FROM ").append(pubControlSchema)
					.append("xdb_conflicts_options").append(" a, ")
					.append(pubControlSchema).append("xdb_conflicts")
					.append(" b WHERE a.")
					.append("pub_id")
					.append("=? AND a.")
					.append("table_id")
					.append("=b.")
					.append("table_id");

			// Null, blank or "ALL" means no filter. "RESOLVED" maps to 'C'; any other value
			// becomes its upper-cased first letter, e.g. "pending" becomes 'P'.
			if (status != null && status.trim().length() > 0
					&& (!status.equalsIgnoreCase("ALL"))) {
				query.append(" AND b.")
						.append("resolution_status").append("='")
						.append(status.equalsIgnoreCase("RESOLVED") ? 'C'
								: status.toUpperCase().charAt(0)).append("'");
			}

			// The ORDER BY is in the outer SELECT; other databases than
			// Oracle and SQL Server use OFFSET and LIMIT
			if (ConnectionManager.getInstance().getCtrlDBType() == RepConstants.DATABASE_TYPE.ORACLE) {
				// For Oracle and SQL Server only rowLimit is applied and startingRow is not used.
				// Other databases get "OFFSET startingRow LIMIT rowLimit".
				query.append(" AND ROWNUM <= ").append(rowLimit);
			} else if (ConnectionManager.getInstance().getCtrlDBType() != RepConstants.DATABASE_TYPE.SQLSERVER){
				query.append(" OFFSET ").append(startingRow).append(" LIMIT ")
						.append(rowLimit);
			}
			// Row limits are applied inside the subquery, so the outer ORDER BY sorts only the
			// rows already chosen. It does not decide which rows are chosen.
			query.append(") c ORDER BY ")
					.append("conflict_time").append(" DESC");

			pst = conn.prepareStatement(query.toString());
			// pubId is the only bind parameter; every other value is written into the SQL text.
			pst.setLong(1, pubId);

			rs = pst.executeQuery();
			while (rs.next()) {
				// The column indexes 1 to 10 follow the order of the select list built above.
				// Changing that list shifts every getter below.
				Conflict conflict = new Conflict();
				conflict.setSourceDBIdentity(PublisherDAO.getPubDBConnInfo(
						rs.getLong(1)).getDBIdentity());
				conflict.setTargetDBIdentity(PublisherDAO.getPubDBConnInfo(
						rs.getLong(2)).getDBIdentity());
				conflict.setSourceDBID(rs.getLong(1));
				conflict.setTargetDBID(rs.getLong(2));

				conflict.setTableID(rs.getInt(3));
				conflict.setConflictType(Conflict.CONFLICT_TYPE
						.getConflictType(rs.getString(4)));
				conflict.setConflictTime(rs.getTimestamp(5));
				conflict.setResolutionStatus(Conflict.CONFLICT_STATUS
						.getConflictStatus(rs.getString(6)));

				// A null or blank strategy code leaves the conflict without a resolution strategy.
				if (rs.getString(7) != null
						&& !"".equals(rs.getString(7).trim()))
					conflict.setResolutionStrategy(Conflict.RESOLUTION_STRATEGY
							.getResolutionStrategyByCode(rs.getString(7)));
				else
					conflict.setResolutionStrategy(null);

				conflict.setWinDBID(rs.getLong(8));
				conflict.setSrcRepSyncID(rs.getLong(9));
				conflict.setTargetRepSyncID(rs.getLong(10));
				listPubConflict.add(conflict);
			}
			return listPubConflict;
		} catch (SQLException sqle) {
			throw new RepException("general.error",
					new Object[] { sqle.getMessage() });
		} finally {
			RREPConnection.closeResultSet(rs);
			RREPConnection.closeStatement(pst);
			RREPConnection.closeConnection(conn);
		}
	}

	
    @Override
	public int getPubConflictsCount(long pubId, String status) throws RepException {
		PreparedStatement pst = null;
		ResultSet rs = null;
		Connection conn = null;
		int rowCount = 0;
		StringBuilder query = new StringBuilder();	
		try {
			conn = ConnectionManager.getInstance().getControlDBConnection().getConnection();
			// Conflict tables are read through the control database, so its own qualifier is used
			// here rather than pubDBCtrlSchemaQualifier.
			String pubControlSchema = ConnectionManager.getInstance().getCtrlDBType().getPubDBCtrlSchemaQualifier();
			query.append("SELECT ").
			append(" COUNT(*) ").
			append(" FROM ").append(pubControlSchema).append("xdb_conflicts_options").append(" a, ").append(pubControlSchema).append("xdb_conflicts").append(" b").
			append(" WHERE a.").append("pub_id").append("=?").
			append(" AND a.").append("table_id").append("=b.").append("table_id");
			if(status!=null && status.trim().length()>0 && !status.equalsIgnoreCase("ALL")) {
				// "RESOLVED" maps to 'C' and any other status to its first letter in upper case,
				// so "pending" filters on 'P'. A null, blank or "ALL" status adds no filter and
				// counts every conflict of the publication.
				query.append(" AND b.").append("resolution_status").append("='").append(status.equalsIgnoreCase("RESOLVED") ? "C" : status.toUpperCase().charAt(0)).append("'");
			}
			
			pst = conn.prepareStatement(query.toString());
			pst.setLong(1, pubId);
			rs = pst.executeQuery();
			// COUNT(*) yields a single row. A non-positive count is returned as 0.
			while (rs.next()) {
				rowCount = rs.getInt(1) > 0 ? rs.getInt(1): 0;
			}
		} catch (SQLException sqle) {
			throw new RepException("general.error", new Object[] { sqle.getMessage() });
		} finally {
			RREPConnection.closeResultSet(rs);
			RREPConnection.closeStatement(pst);
			RREPConnection.closeConnection(conn);
		}
		
		return rowCount;
	}

    @Override
	public Object[][] loadShadowTableBySyncID(long databaseId,long pubId, long tableId, long rrepSyncId) throws RepException {
		
		PublishedTablesInfo pubTablesInfo = getPublishedTablesInfo(pubId);
		ITable pubTable = pubTablesInfo.getTable(tableId);
		
		StringBuilder query = new StringBuilder();
		query.append("SELECT ").append(pubTable.getCommaSepColNames(true)).
		append(" FROM ").
		append("_edb_replicator_pub").append(".").append(pubTable.getShadowTableName()).
		append(" WHERE ").append("rrep_sync_id").append("=").append(rrepSyncId);
		
		Connection pubDBConn = null;
		
		try {
			pubDBConn = ConnectionManager.getInstance().getPublisherConnection(Long.valueOf(databaseId),this.getPublicationDBType()).getConnection();
			return Utility.loadTableRepTxRows(pubDBConn, query.toString(),0);
		}catch(SQLException sqle) {
		    throw new RepException(sqle);
		}finally {
			RREPConnection.closeConnection(pubDBConn);
		}	
	}

    @Override
	public List<Long> getSMRSubcriptionListByPubID(long pubID) throws RepException{
	  ArrayList<Long> targetDBList = new ArrayList<>();
	  try {
		  // Uses the cached list; pass force=true to loadSubDBConnInfo to reload it.
		  List<DBConnInfo> subDBConnInfoList = loadSubDBConnInfo(pubID,false);
		  for (int i = 0; i < subDBConnInfoList.size(); i++) {
			  targetDBList.add(subDBConnInfoList.get(i).getDBId());
		  }
		  return targetDBList;
	  }
	  catch(SQLException ex) {
		  throw new RepException(ex.getMessage());
	  }
			  
	}

    @SuppressWarnings("unchecked")
	protected List loadSubDBConnInfo(long pubId,boolean force) throws SQLException, RepException {	
		try {
		    // Without force, the cached list for the publication is returned and loaded on first
		    // use. With force, the entry is dropped so the get below reloads it from the control
		    // database.
		    if(!force) {
		    	return cachePubSubDBConnInfo.get(pubId);			
		    }else {
				// remove the caches so that subDBConnInfo can be reloaded 
				cachePubSubDBConnInfo.invalidate(pubId);
				// this step will refill the cache once again
				return cachePubSubDBConnInfo.get(pubId);
		    }			
		}catch(ExecutionException ee ) {
			throw new RepException(ee);
		}
	}

	/**
	 * Loads connection details of every database subscribed to the publication. The three-table
	 * join means a subscription without a matching subscriber database row is skipped. Every entry
	 * is tagged with the SMR group.
	 */
    private static List<DBConnInfo> loadSubDBConnInfo(long pubId) throws SQLException, RepException {
		Statement st = null;
		ResultSet rs = null;
		Connection conn = null;
		ArrayList<DBConnInfo> listSubDBConnInfo = new ArrayList<>();
		StringBuilder query = new StringBuilder();
		try {
			conn = ConnectionManager.getInstance().getControlDBConnection().getConnection();
			String pubControlSchema = ConnectionManager.getInstance().getCtrlDBType().getPubDBCtrlSchemaQualifier();
			String subControlSchema = ConnectionManager.getInstance().getCtrlDBType().getSubDBCtrlSchemaQualifier();
			
			query.append("SELECT c.").append("sub_db_id").append(",c.")
				.append("db_host").append(",c.")
				.append("db_port").append(",c.")
				.append("db_name").append(",c.")
				.append("db_user").append(",c.")
				.append("db_password").append(",c.")
				.append("db_type").append(",c.")
				.append("url_options").append(" FROM ")
				.append(pubControlSchema).append("xdb_publication_subscriptions").append(" a, ")
				.append(subControlSchema).append("xdb_subscriptions").append(" b, ")
				.append(subControlSchema).append("xdb_sub_database").append(" c ")
				.append(" WHERE a.pub_id=").append(pubId)
				.append(" AND a.sub_id= b.sub_id AND b.sub_db_id = c.sub_db_id" );
			
			st = conn.createStatement();
			rs = st.executeQuery(query.toString());
			
			String dbName = null;
			boolean oraServiceNameFlag = false;
			while (rs.next()) {
				DBConnInfo subDBConnInfo = new DBConnInfo(rs.getLong(1));
				subDBConnInfo.setHost(rs.getString(2));
				subDBConnInfo.setPort(rs.getInt(3));
				dbName = rs.getString(4);
				if(OraConnection.hasServiceNamePlaceHolder(dbName)) {
					dbName = OraConnection.removeServiceNamePlaceHolder(dbName);
					oraServiceNameFlag = true;
				}
				else
					oraServiceNameFlag = false;
				subDBConnInfo.setDatabase(dbName);
				subDBConnInfo.setUser(rs.getString(5));
				subDBConnInfo.setPassword(rs.getString(6));
				subDBConnInfo.setDbType(rs.getInt(7));
				subDBConnInfo.setOraServiceName(oraServiceNameFlag);
				subDBConnInfo.setUrlOptions(rs.getString(8));		
				try {
					subDBConnInfo.setDecryptedPassword(DESDecrypter.getInstance(Utility.getPasswordEncryptionMethod()).decrypt(subDBConnInfo.getPassword()));
				}catch (Exception ex) {
					logger.warning("Failed to decrypt password. Reason: " + ex.getMessage() + "");
				}
				subDBConnInfo.setRepGroup(RepConstants.REPLICATION_GROUP.SMR.getChar());		
				listSubDBConnInfo.add(subDBConnInfo);	
			}
			return listSubDBConnInfo;

		} finally {
			RREPConnection.closeResultSet(rs);
			RREPConnection.closeStatement(st);
			RREPConnection.closeConnection(conn);
		}
	}

	
	/**
	 * Loads the subscriptions of a publication, joined with the same three tables as the
	 * connection loader.
	 */
    protected static List<SubInfo> loadSubInfo(long pubId) throws SQLException, RepException {
		Statement st = null;
		ResultSet rs = null;
		Connection conn = null;
		ArrayList<SubInfo> listSubInfo = new ArrayList<>();
		StringBuilder query = new StringBuilder();
		try {
			conn = ConnectionManager.getInstance().getControlDBConnection()
					.getConnection();
			String pubControlSchema = ConnectionManager.getInstance()
					.getCtrlDBType().getPubDBCtrlSchemaQualifier();
			String subControlSchema = ConnectionManager.getInstance()
					.getCtrlDBType().getSubDBCtrlSchemaQualifier();
			
			query.append("SELECT a.").append("pub_id").append(",a.")
					.append("sub_id").append(",b.")
					.append("sub_name").append(",a.")
					.append("sub_server_id").append(",c.")
					.append("sub_db_id").append(",a.")
					.append("has_initial_snapshot").append(" FROM ")
					.append(pubControlSchema)
					.append("xdb_publication_subscriptions")
					.append(" a, ").append(subControlSchema)
					.append("xdb_subscriptions")
					.append(" b, ").append(subControlSchema).append(
							"xdb_sub_database").append(
							" c ").append(" WHERE a.pub_id=").append(pubId)
					.append(" AND a.sub_id= b.sub_id AND b.sub_db_id = c.sub_db_id");

			st = conn.createStatement();
			rs = st.executeQuery(query.toString());

			while (rs.next()) {
				SubInfo subInfo = new SubInfo();
				subInfo.setPubId(rs.getLong(1));
				subInfo.setSubId(rs.getLong(2));
				subInfo.setSubName(rs.getString(3));
				subInfo.setSubServerId(rs.getLong(4));
				subInfo.setSubDBId(rs.getLong(5));
				// Any value other than "N", in any case, counts as having an initial snapshot.
				subInfo.setHasInitialSnapshot(!rs.getString(6).equalsIgnoreCase("N"));			
				listSubInfo.add(subInfo);
			}
			return listSubInfo;

		} finally {
			RREPConnection.closeResultSet(rs);
			RREPConnection.closeStatement(st);
			RREPConnection.closeConnection(conn);
		}
	}

    @Override
	public long createTxSet(Connection dbConn, Publication publication, RepConstants.REPLICATION_GROUP repGroup) throws SQLException, RepException {
		ReplicationHandler targetClusterReplicationHandler;
        // Only SMR uses the single-master handler; every other group goes to the MMR handler.
        if (repGroup == RepConstants.REPLICATION_GROUP.SMR) {
            targetClusterReplicationHandler = this.replicationHandler;
        } else {
            targetClusterReplicationHandler = this.mmrReplicationHandler;
        }
		return targetClusterReplicationHandler.createTxSet(dbConn,publication,repGroup);
	}

	 /**
	  * Does nothing unless the table is a partition child in the map. The parent is taken from
	  * tableList when present, so the flag is set on the same object being published. Only if it
	  * is absent is the parent loaded separately.
	  */
    private void checkParentChildPartitionMapping(Map<String, String> partitionTableMap, ITable pubTable, ArrayList<ITable> tableList, Connection pubDBConn, RepConstants.CHANGESET_LOG_MODE changeSetLogMode) throws RepException, SQLException{
			if(!partitionTableMap.containsKey(pubTable.getFullName()))
				return;
			String parentPartitionTableName = partitionTableMap.get(pubTable.getFullName());
			ITable parentPartitionTable = null;
			for(ITable addedTable : tableList) {
				if(addedTable.getFullName().equals(parentPartitionTableName)) {
					pubTable.setParentPartitionTable(addedTable);
					addedTable.setPartitionTable(true);
					break;
				}
			}
			if(pubTable.getParentPartitionTable() == null) {
				parentPartitionTable = getTable(false, parentPartitionTableName, pubDBConn, changeSetLogMode);
				pubTable.setParentPartitionTable(parentPartitionTable);
				parentPartitionTable.setPartitionTable(true);
			}
			pubTable.setChildPartitionTable(true);
		}

	
		  
	 /**
	  * Removes all control data of the publication from the publisher database. The statements run
	  * one by one on the caller's connection, so whether they commit together depends on that
	  * connection.
	  */
    private void deletePubControlData(Publication publication, Connection pubDBConn) throws SQLException {
			Statement stmt = null;
			try {
			    String rrepTxSetTable = "rrep_mmr_txset";
				if (publication.getRepGroup() == RepConstants.REPLICATION_GROUP.SMR) {
				  rrepTxSetTable = "rrep_txset";
				}
				rrepTxSetTable = pubDBCtrlSchemaQualifier + rrepTxSetTable;
				long pubId = publication.getId();
				stmt = pubDBConn.createStatement();
				StringBuilder query = new StringBuilder();		
				
				// Monitor and health rows are found through a subquery on the txset table, so both
				// deletes must run before the txset rows go. Otherwise the subqueries match
				// nothing and those rows are left behind.
				query.append("DELETE FROM ").append(pubDBCtrlSchemaQualifier).append("rrep_tx_monitor").append(" WHERE tx_set_id IN (SELECT DISTINCT set_id FROM ").append(rrepTxSetTable).append(" WHERE pub_id = ").append(pubId).append(")");
				stmt.executeUpdate(query.toString());
				query.setLength(0);
				query.append("DELETE FROM ").append(pubDBCtrlSchemaQualifier).append("rrep_txset_health").append(" WHERE set_id IN (SELECT DISTINCT set_id FROM ").append(rrepTxSetTable).append(" WHERE pub_id = ").append(pubId).append(")");
				stmt.executeUpdate(query.toString());
				query.setLength(0);
				query.append("DELETE FROM ").append(rrepTxSetTable).append(" WHERE pub_id = ").append(pubId);
				stmt.executeUpdate(query.toString());
				query.setLength(0);
				query.append(" DELETE FROM ").append(pubDBCtrlSchemaQualifier).append("rrep_lock").append(" WHERE lock_id=").append(pubId);
				stmt.executeUpdate(query.toString());
				query.setLength(0);
				query.append("DELETE FROM ").append(pubDBCtrlSchemaQualifier).append("rrep_tables").append(" WHERE table_id IN (SELECT table_id FROM ").append(pubDBCtrlSchemaQualifier).append("rrep_publication_tables").append(" pt WHERE pt.pub_id = ").append(pubId).append(")");
				stmt.executeUpdate(query.toString());
				query.setLength(0);
				query.append("DELETE FROM ").append(pubDBCtrlSchemaQualifier).append("rrep_publication_tables").append(" WHERE pub_id = ").append(pubId);
				stmt.executeUpdate(query.toString());
				query.setLength(0);
				query.append("DELETE FROM ").append(pubDBCtrlSchemaQualifier).append("rrep_publication_subscriptions").append(" WHERE pub_id = ").append(pubId);
				stmt.executeUpdate(query.toString());
				
				// Keys are prefixed with the publication id, e.g. pub 7 removes
				// '7_txset_max_sync_id' and '7_slot_last_ack_lsn'.
				String pubMaxSyncIdKey = pubId + "_txset_max_sync_id";
				String pubSlotLastAckLSNKey = pubId + "_" + "slot_last_ack_lsn";
				query.setLength(0);
				query.append("DELETE FROM ").append(pubDBCtrlSchemaQualifier).append("rrep_properties")
						.append(" WHERE ").append((this instanceof SQLServerPublisherDAO) ? "\"key\"" : " key ").append(" IN ('")
						.append(pubMaxSyncIdKey).append("','").append(pubSlotLastAckLSNKey).append("')");
				stmt.executeUpdate(query.toString());

			} finally {
				RREPConnection.closeStatement(stmt);
			}
		}

		/**
		 * Clears only completed ('C') transaction sets of the publication and their health rows.
		 */
    private void deleteProcessedTxSetHistory(Publication publication, Connection pubDBConn) throws SQLException {
			Statement stmt = null;
			try {
				String rrepTxSetTable = "rrep_mmr_txset";
				if (publication.getRepGroup() == RepConstants.REPLICATION_GROUP.SMR) {
					rrepTxSetTable = "rrep_txset";
				}
				rrepTxSetTable = pubDBCtrlSchemaQualifier + rrepTxSetTable;
				long pubId = publication.getId();
				stmt = pubDBConn.createStatement();
				StringBuilder query = new StringBuilder();

				// Health rows go first because they are matched through completed ('C') txset
				// rows, which the next statement deletes.
				query.append("DELETE FROM ").append(pubDBCtrlSchemaQualifier).append("rrep_txset_health")
					.append(" WHERE set_id IN (SELECT DISTINCT set_id FROM ").append(rrepTxSetTable)
					.append(" WHERE pub_id = ").append(pubId).append(" AND status = 'C')");
				stmt.executeUpdate(query.toString());
				query.setLength(0);
				query.append("DELETE FROM ").append(rrepTxSetTable).append(" WHERE pub_id = ").append(pubId)
					 .append(" AND status = 'C'");
				stmt.executeUpdate(query.toString());
			} finally {
				RREPConnection.closeStatement(stmt);
			}
		}

    protected long getSequenceNextVal(Connection dbConn, String sequenceName)
			throws SQLException {

		Statement st = null;
		ResultSet rs = null;
		StringBuilder query = new StringBuilder();
		query.append("SELECT ").append(getSequenceNextValConstruct(sequenceName));
		// Oracle needs FROM DUAL for a SELECT without a table; the other supported databases
		// accept the bare expression.
		if (publicationDBType == RepConstants.DATABASE_TYPE.ORACLE) {
			query.append(" FROM DUAL");
		}

		try {
			st = dbConn.createStatement();
			rs = st.executeQuery(query.toString());

			// An empty result is returned as 0, so callers cannot tell it apart from a real value
			// of 0.
			if (!rs.next()) {
				return 0;
			}

			return rs.getLong(1);

		} finally {
			RREPConnection.closeResultSet(rs);
			RREPConnection.closeStatement(st);
		}
	}

    protected long getSequenceCurrVal(Connection dbConn, String sequenceName)
					throws SQLException {
		
				Statement st = null;
				ResultSet rs = null;
				StringBuilder query = new StringBuilder();
				query.append("SELECT ").append(getSequenceCurrValConstruct(sequenceName));
				if (publicationDBType == RepConstants.DATABASE_TYPE.ORACLE) {
					query.append(" FROM DUAL");
				}
		
				try {
					st = dbConn.createStatement();
					rs = st.executeQuery(query.toString());
		
					if (!rs.next()) {
						return 0;
					}
		
					return rs.getLong(1);
		
				} finally {
					RREPConnection.closeResultSet(rs);
					RREPConnection.closeStatement(st);
				}
	}

	
	/**
	 * Fills each txset row with the lowest and highest sync id logged for it. E.g. log rows 10, 11
	 * and 14 for set 5 give start 10 and end 14. Sets with no log rows are left unchanged.
	 */
    protected void upgradeStartEndSyncId(Connection pubDBConn, String repGroupType)
			throws SQLException {

		Statement st = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		StringBuilder txSetStartEndSyncIdsLoadQuery = new StringBuilder();
		txSetStartEndSyncIdsLoadQuery
				.append("SELECT tx_set_id, MIN(rrep_sync_id) AS start_rrep_sync_id, MAX(rrep_sync_id) AS end_rrep_sync_id FROM ")
				.append(pubDBCtrlSchemaQualifier).append("rrep_txset_log").append(" GROUP BY tx_set_id ORDER BY tx_set_id");
		// "S" in any case selects the SMR txset table; any other value selects the MMR one.
		String rrepTxSetTable = repGroupType.equalsIgnoreCase("S") ? "rrep_txset"
				: "rrep_mmr_txset";
		StringBuilder txSetStartEndSyncIdsUpdateQuery = new StringBuilder();
		txSetStartEndSyncIdsUpdateQuery.append("UPDATE ").append(pubDBCtrlSchemaQualifier).append(rrepTxSetTable)
				.append(" SET start_rrep_sync_id = ?, end_rrep_sync_id = ? ").append("WHERE set_id = ?");

		try {
			
			st = pubDBConn.createStatement();
			rs = st.executeQuery(txSetStartEndSyncIdsLoadQuery.toString());

			ps = pubDBConn.prepareStatement(txSetStartEndSyncIdsUpdateQuery.toString());
			
			while(rs.next()) {
				int txSetId = rs.getInt(1);
				long startSyncId = rs.getLong(2);
				long endSyncId = rs.getLong(3);
				
				ps.setLong(1, startSyncId);
				ps.setLong(2, endSyncId);
				ps.setInt(3, txSetId);
				ps.executeUpdate();
				ps.clearParameters();
				ps.clearWarnings();
			}
		} finally {
			RREPConnection.closeResultSet(rs);
			RREPConnection.closeStatement(st);
			RREPConnection.closeStatement(ps);
		}
	}

	
	/**
	 * Writes one max-sync-id property per publication, e.g. pub 3 whose highest end_rrep_sync_id
	 * is 120 gets key "3_txset_max_sync_id" with value "120". This is an INSERT, so the key must
	 * not already exist.
	 */
    protected void upgradePubsMaxSyncId(Connection pubDBConn, long pubDBId,
			String repGroupType) throws SQLException, RepException {

		Statement st = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		String rrepTxSetTable = repGroupType.equalsIgnoreCase("S") ? "rrep_txset"
				: "rrep_mmr_txset";
		StringBuilder txSetPubMaxSyncIdQuery = new StringBuilder();
		txSetPubMaxSyncIdQuery
				.append("SELECT pub_id, MAX(end_rrep_sync_id) AS txset_max_sync_id FROM ")
				.append(pubDBCtrlSchemaQualifier).append(rrepTxSetTable)
				.append(" GROUP BY pub_id ORDER BY pub_id");
		StringBuilder propertiesQuery = new StringBuilder();
		propertiesQuery.append("INSERT INTO ").append(pubDBCtrlSchemaQualifier)
				.append("rrep_properties").append(" VALUES (?,?)");

		try {
			
			// Publications left in this list after the loop have no txset rows and get "0" below.
			List<Long> pubIDList = loadPubIdList(pubDBId, RepConstants.REPLICATION_GROUP.getRepGroup(repGroupType));

			st = pubDBConn.createStatement();
			rs = st.executeQuery(txSetPubMaxSyncIdQuery.toString());

			ps = pubDBConn.prepareStatement(propertiesQuery.toString());
			
			while(rs.next()) {
				Long pubID = rs.getLong(1);
				long txSetMaxSyncId = rs.getLong(2);
				
				ps.setString(1, pubID + "_txset_max_sync_id");
				ps.setString(2, String.valueOf(txSetMaxSyncId));
				ps.executeUpdate();
				ps.clearParameters();
				ps.clearWarnings();
				
				// pubID is a Long, so this calls List.remove(Object) and drops the matching id
				// by value. With an int it would call remove(int) and drop by index instead.
				pubIDList.remove(pubID);
			}
			
			// Publications without any transaction set get a max txset sync id of 0.
			for (Long pubID : pubIDList) {
				ps.setString(1, pubID + "_txset_max_sync_id");
				ps.setString(2, "0");
				ps.executeUpdate();
				ps.clearParameters();
				ps.clearWarnings();
			}
		} finally {
			RREPConnection.closeResultSet(rs);
			RREPConnection.closeStatement(st);
			RREPConnection.closeStatement(ps);
		}
	}

    @Override
	public String loadPubDBProperty(Connection pubDBConn, String propertyName) 
			throws SQLException {
		PreparedStatement st = null;
		ResultSet rs = null;
		logger.log(Level.CONFIG, "Loading value for property key {0} from control table {1}...", 
				new Object[]{propertyName, pubDBCtrlSchemaQualifier + "rrep_properties"});
		StringBuilder query = new StringBuilder();
		query.append("SELECT value FROM ").append(pubDBCtrlSchemaQualifier).append("rrep_properties")
				.append(" WHERE ");
		// Quoting is chosen by the DAO subclass here, not by the controller database type as in
		// loadControlDBId.
		if(this instanceof SQLServerPublisherDAO)
			query.append("\"key\"");
		else
			query.append("key");
		query.append("= ?");
		logger.log(Level.FINE, "loadPubDBProperty() query: {0}", query);
		try {
			st = pubDBConn.prepareStatement(query.toString());
			st.setString(1, propertyName);
			rs = st.executeQuery();
			// Only the first matching row is read; a missing key is logged and falls through to
			// return null.
			if(rs.next())
				return rs.getString(1);
			else
				logger.log(Level.WARNING, "loadPubDBProperty() query returned null for property key {0}!", propertyName);
		} finally {
			RREPConnection.closeResultSet(rs);
			RREPConnection.closeStatement(st);
		}
		return null;
	}

    @Override
	public void updatePubDBProperty(Connection pubDBConn, String propertyName,
			String propertyValue) throws SQLException {
		PreparedStatement pst = null;
		StringBuilder query = new StringBuilder();
		query.append("UPDATE ").append(pubDBCtrlSchemaQualifier).append("rrep_properties")
		.append(" SET ")
		.append("value").append("=? WHERE ");
		if(this instanceof SQLServerPublisherDAO)
			query.append("\"").append("key").append("\"");
		else
			query.append("key");
		query.append("=?");
		try {
			pst = pubDBConn.prepareStatement(query.toString());
			pst.setString(1, propertyValue);
			// Parameter order follows the SQL text: the new value binds first, the key second.
			pst.setString(2, propertyName);
			pst.executeUpdate();
		} finally {
			RREPConnection.closeStatement(pst);
		}
	}

    protected String loadPubDBRepGroup(Connection pubDBConn) throws SQLException {
		return loadPubDBProperty(pubDBConn, "my_db_rep_group");
	}

    protected String loadControlDBId() throws SQLException, RepException {
		Statement st = null;
		ResultSet rs = null;
		Connection pubDBConn =  ConnectionManager.getInstance().getControlDBConnection().getConnection();
		String pubControlSchema =  ConnectionManager.getInstance().getCtrlDBType().getPubDBCtrlSchemaQualifier();
		StringBuilder query = new StringBuilder();
		query.append("SELECT value FROM ").append(pubControlSchema).append("rrep_properties")
				.append(" WHERE ");
		/* SQL Server needs the key column quoted */
		if(ConnectionManager.getInstance().getCtrlDBType() == RepConstants.DATABASE_TYPE.SQLSERVER)
			query.append("\"key\"");
		else
			query.append("key");
		// The key is a fixed literal, so a plain Statement is used instead of a bound parameter.
		query.append("= 'my_db_id'");
		try {
			st = pubDBConn.createStatement();
			rs = st.executeQuery(query.toString());
			if(rs.next())
				return rs.getString(1);
		} finally {
			RREPConnection.closeResultSet(rs);
			RREPConnection.closeStatement(st);
			// Unlike loadPubDBProperty, this method obtains its own controller connection and so
			// closes it as well.
			RREPConnection.closeConnection(pubDBConn);
		}
		return null;
	}

    @Override
    public List loadPubIdList(long pubDBId, RepConstants.REPLICATION_GROUP repGroup) 
    		throws SQLException, RepException {
        Connection ctrlDBConn = null;
        Statement st = null;
        ResultSet rs = null;
        ArrayList<Long> pubIDList = new ArrayList<Long>();
        StringBuilder query = new StringBuilder();
        query.append("SELECT pub_id FROM ").append(pubDBCtrlSchemaQualifier);
        // Only SMR reads xdb_publications; every other group value, including null, reads
        // xdb_mmr_pub_group.
        if(repGroup == RepConstants.REPLICATION_GROUP.SMR)
        	query.append("xdb_publications");
        else
        	query.append("xdb_mmr_pub_group");
        query.append(" WHERE pub_db_id=").append(pubDBId);
        try {
            ctrlDBConn = ConnectionManager.getInstance().getControlDBConnection().getConnection();
            st = ctrlDBConn.createStatement();
            rs = st.executeQuery(query.toString());
            while (rs.next()) {
                pubIDList.add(rs.getLong(1));
            }
        } finally {
        	RREPConnection.closeResultSet(rs);
        	RREPConnection.closeStatement(st);
        	RREPConnection.closeConnection(ctrlDBConn);
        }
        return pubIDList;
    }

    protected int loadMMRPubId(Connection pubDBConn) throws SQLException {
		Statement st = null;
        ResultSet rs = null;
		StringBuilder query = new StringBuilder();
		query.append("SELECT DISTINCT pub_id")
				.append(" FROM ").append(pubDBCtrlSchemaQualifier)
				.append("rrep_publication_tables");
		try {
			st = pubDBConn.createStatement();
			rs = st.executeQuery(query.toString());
			// With several distinct pub_id values, which one comes first is up to the database; an
			// empty table returns 0.
			if(rs.next()) {
				return rs.getInt(1);
			}
		} finally {
			RREPConnection.closeResultSet(rs);
			RREPConnection.closeStatement(st);
		}
		return 0;
	}

    protected abstract boolean checkObjectInPubDB(Connection connection, String objectName, 
			String objectCatalogName) throws SQLException;

	/**
	 * Default: no identifier counts as a keyword; subclasses can override.
	 */
    protected boolean isProcLanguageKeyword(String identifierName) {
		return 	false;
	}

	/**
	 * No-op by default; subclasses that need the subscription schema or its sequences override
	 * this and the next hook.
	 */
    protected void createSubMgmtSchema(Connection conn) throws RepException {
		
	}

    protected void createSubMgmtSchemaSequences(Connection conn) throws RepException {
		
	}

    public void createSubMgmtSchemaTables(Connection conn) 
			throws RepException, SQLException{
		StringBuilder subTableQuery 	= new StringBuilder();
		Statement stmt = null;
		try {
			stmt =conn.createStatement();
			String subDBControlSchema =  PublisherUtil.getSubDBSchemaQualifier(conn);
			
			// The default calls nextval on rrep_common_seq in the same schema, so that sequence
			// must already exist or this CREATE TABLE fails.
			subTableQuery.append("CREATE TABLE ").append(subDBControlSchema).append("xdb_sub_database")
			.append(" ( ")
			.append("sub_db_id").append(" NUMERIC NOT NULL DEFAULT nextval('").append(subDBControlSchema)
			.append("rrep_common_seq").append("')").append(", ")
			.append("db_host").append(" VARCHAR(256) NOT NULL").append(", ")
			.append("db_port").append(" NUMERIC").append(", ")
			.append("db_user").append(" VARCHAR(256)").append(", ")
			.append("db_password").append(" VARCHAR(256)").append(", ")
			.append("db_name").append(" VARCHAR(256)").append(", ")
			.append("db_type").append(" SMALLINT").append(", ")
			.append("url_options").append(" VARCHAR").append(", ")
			.append("PRIMARY KEY ( ").append("sub_db_id").append(") ) ");
			stmt.executeUpdate(subTableQuery.toString());
			subTableQuery.setLength(0);

			subTableQuery.append("CREATE TABLE ").append(subDBControlSchema).append("xdb_tables").append(" ( ")
			.append("table_id").append(" NUMERIC NOT NULL").append(", ")
			.append("schema_name").append(" VARCHAR(256)").append(", ")
			.append("table_name").append(" VARCHAR(256)").append(", ")
			.append("PRIMARY KEY ( ").append("table_id").append("))");
			stmt.executeUpdate(subTableQuery.toString());
			subTableQuery.setLength(0);
			
			subTableQuery.append("CREATE TABLE ").append(subDBControlSchema).append("xdb_subscriptions").append(" ( ")
			.append("sub_id").append(" NUMERIC NOT NULL").append(", ")
			.append("sub_name").append(" VARCHAR(256) NOT NULL").append(", ")
			.append("sub_db_id").append(" NUMERIC NOT NULL").append(", ")
			.append("sub_server_id").append(" NUMERIC NOT NULL DEFAULT 0").append(", ")
			.append("sub_server_name").append(" VARCHAR(256)").append(", ")
			.append("pub_id").append(" NUMERIC NOT NULL").append(", ")
			.append("pub_server_ip").append(" VARCHAR(256) NOT NULL").append(", ")
			.append("pub_server_port").append(" NUMERIC NOT NULL").append(", ")
			.append("pub_rep_type").append(" CHAR(1) NOT NULL").append(", ")
			.append("pub_db_type").append(" SMALLINT NOT NULL").append(", ")
			.append("PRIMARY KEY ( ").append("sub_id").append(") ) ");
			stmt.executeUpdate(subTableQuery.toString());

			subTableQuery.setLength(0);
			subTableQuery.append("CREATE TABLE ").append(subDBControlSchema).append("xdb_subscription_tables")
			.append(" ( ")
			.append("sub_id").append(" NUMERIC NOT NULL").append(", ")
			.append("table_id").append(" NUMERIC NOT NULL").append(", ")
			.append("PRIMARY KEY ( ").append("sub_id").append(", ")
			.append("table_id").append("))");
			stmt.executeUpdate(subTableQuery.toString());
			subTableQuery.setLength(0);

		} catch (SQLException ex) {
			throw new RepException("general.error", new Object[]{
				Messages.getMessage("control_schema_creation_failed",
				new Object[]{ex.getMessage()})});
			
		} finally {
			EDBConnection.closeStatement(stmt);
		}
	}

	
	/**
	 * No-op by default for both fresh install and upgrade.
	 */
    public void createSubControlSchemaFunctions(Connection connection, boolean isUpgrade) throws SQLException, RepException {
		
	}

    abstract void createSubSchedulerTables(Connection conn);

    protected void rename51ControlTablesTo60(Connection conn)
	{
		String scriptFileName = "rename51to60.sql";
		try {
			// Servers below 9.2 get the _91 script variant; if the version lookup throws, the
			// default script is kept.
			if(DBHandler.getProductVersion(conn) < (float)9.2)
				scriptFileName = "rename51to60_91.sql";
		} catch (SQLException ex) {
			logger.severe(ex.getMessage());
		}
		String schdTablesScriptFile = "/scripts/postgres/"+scriptFileName;
		// Stays empty if the resource cannot be read; splitting it then yields one empty string.
		String schdDDLScript = "";
		try {
			schdDDLScript = Utility.readFileContents(getClass()
					.getResourceAsStream(schdTablesScriptFile));
		} catch (FileNotFoundException ex) {
			logger.severe(ex.getMessage());
		} catch (IOException ex) {
			logger.severe(ex.getMessage());
		}
		int i = 0;
		// Every ';' ends a statement, so the script must not hold semicolons inside literals or
		// bodies.
		String[] arrQuery = schdDDLScript.split(";");
		try {
			// The first failing statement ends the loop, and i still points at it for the log;
			// later statements are skipped and nothing is rethrown.
			for (i = 0; i < arrQuery.length; i++) {
				PublisherUtil.executeQuery(arrQuery[i], conn, true);
			}
		} catch (SQLException ex) {
			logger.log(Level.INFO, "{0}::{1}", new Object[]{ex.getMessage(), arrQuery[i]});
		}
		try {
			// Runs even when the rename loop stopped early.
			createV60CtrlObjectsInPubDB(conn);
		} catch (SQLException sqle) {
			logger.log(Level.INFO, "{0}", new Object[]{sqle.getMessage()});
		}
	}

    protected void rename51SubscriptionControlTablesTo60(Connection conn)
	{
		String scriptFileName = "rename51to60_sub.sql";
		try {
			if(DBHandler.getProductVersion(conn) < (float)9.2)
				scriptFileName = "rename51to60_sub_91.sql";
		} catch (SQLException ex) {
			logger.severe(ex.getMessage());
		}
		String schdTablesScriptFile = "/scripts/postgres/"+scriptFileName;
		String schdDDLScript = "";
		try {
			schdDDLScript = Utility.readFileContents(getClass()
					.getResourceAsStream(schdTablesScriptFile));
		} catch (FileNotFoundException ex) {
			logger.severe(ex.getMessage());
		} catch (IOException ex) {
			logger.severe(ex.getMessage());
		}
		int i = 0;
		String[] arrQuery = schdDDLScript.split(";");
		try {
			for (i = 0; i < arrQuery.length; i++) {
				PublisherUtil.executeQuery(arrQuery[i], conn, true);
			}
		} catch (SQLException ex) {
			logger.log(Level.INFO, "{0}::{1}", new Object[]{ex.getMessage(), arrQuery[i]});
		}
	}

	
	/**
	 * Never returns null; a lookup failure yields an empty set.
	 */
    public static final Set<Long> getRegisteredPubDBIdList() {
		try {
			return getAllPubDBConnInfo().keySet();
		} catch (RepException re) {
			logger.log(Level.WARNING, re.getMessage());
		}
		return Collections.emptySet();
	}

    public static final Map<Long, DBConnInfo> getRegisteredPubDBConnInfoList() {
		try {
			return getAllPubDBConnInfo();
		} catch (RepException re) {
			logger.log(Level.WARNING, re.getMessage());
		}
		return Collections.emptyMap();
	}

    public static IPublisher getPublisher(long pubDBId){
		RepConstants.DATABASE_TYPE dbType = null;
		try {
			DBConnInfo dbConnInfo = getPubDBConnInfo(pubDBId);
			dbType = RepConstants.DATABASE_TYPE.getDatabaseType(dbConnInfo.getDbType());
		} catch (RepException re) {
			logger.warning(Messages.getMessage("general.error",
					new String[]{re.getMessage()}));
		}

		IPublisher publisher = null;
		// An unknown type, or a failed lookup that leaves dbType null, falls back to the PG-mode
		// publisher.
		if(dbType != null && dbType == RepConstants.DATABASE_TYPE.ENTERPRISEDB)
			publisher = RemotePublisherServerImpl.getPublisherDAOEDBMode();
		else if(dbType != null && dbType == RepConstants.DATABASE_TYPE.ENTERPRISEDB_PGMODE)
			publisher = RemotePublisherServerImpl.getPublisherDAOEDBPGMode();
		else if (dbType != null && dbType == RepConstants.DATABASE_TYPE.ORACLE) {
            publisher = RemotePublisherServerImpl.getPublisherDAOOracle();
        } else if (dbType != null && dbType == RepConstants.DATABASE_TYPE.SQLSERVER) {
            publisher = RemotePublisherServerImpl.getPublisherDAOSQLServer();
        }else
			publisher = RemotePublisherServerImpl.getPublisherDAOPGMode();
		return publisher;
	}

    public static Long getNextAvailablePublicationDBId(boolean verifyConnection) throws RepException {
		IRREPConnection ctrlDBConnHandler = ConnectionManager.getInstance().getControlDBConnection();
		Long publicationDBId = null;
		Connection conn = null;
		/* if flag to verify connection is set verify Control DB connection is pointing to an active database  
		 * also else retrieve the first publication database where connection
		 * can be established.
		 */
		if(verifyConnection && null != ctrlDBConnHandler) {
			try {
				conn = ctrlDBConnHandler.getConnection();
				publicationDBId = ConnectionManager.getInstance().getControlDBId();
			} catch (SQLException sqle) {
				logger.log(Level.WARNING, "Active Controller database is not accessible, reason:{0}",
						sqle.getMessage());
			} finally {
				RREPConnection.closeConnection(conn);
			}
		}
		// conn is non-null here only when the verify step got a connection, because that finally
		// block closes conn but does not reset it. With verifyConnection false, or a failed
		// connect, the standby search runs.
		if(null == conn) {
			logger.info("Opening Controller database connection with the first available Publication database" +
					" to be used as standby Controller database...");
			Long controlDBId = ConnectionManager.getInstance().getControlDBId();
			// Counts connection attempts; the current controller id is skipped and not counted.
			short index = 0;
			Set<Long> pubDBIdList = getRegisteredPubDBIdList();
			for (Long pubDBId : pubDBIdList) {
				if(pubDBId.equals(controlDBId))
					continue;
				try {
					index++;
					ctrlDBConnHandler = ConnectionManager.getInstance().getPublisherConnection(pubDBId);
					conn = ctrlDBConnHandler.getConnection();
					publicationDBId = pubDBId;
					break;
				} catch (SQLException nsqle) {
					// A failure on the attempt whose count equals the set size ends the search
					// with an exception; other failures move on to the next id.
					if(index == pubDBIdList.size()) {
						throw new RepException("No Controller database is available. Reason:"
								+ nsqle.getMessage());
					}
					continue;
				} finally {
					// The connection is only a probe: it is closed and reset even on success, and
					// the caller gets just the id.
					RREPConnection.closeConnection(conn);
					conn = null;
				}	
			}
		}
		return publicationDBId;
	}

    static String constructPublicationDBConnInfoQuery(boolean isUrlOptions, 
			int dbType) {
		StringBuilder query = new StringBuilder();
		query.append("SELECT ")
				.append("db_type")
				.append(",").append("db_host")
				.append(",").append("db_port")
				.append(",").append("db_user")
				.append(",").append("db_password")
				.append(",").append("db_name")
				.append(" ");
		// url_options shifts the later columns: pub_db_id is column 8 and is_mdn column 9 with it,
		// and 7 and 8 without it.
		if(isUrlOptions)
			query.append(",").append("url_options").append(" ");
		query.append(",").append("pub_db_id");
		query.append(",")
		 		.append("is_mdn").append(" ");
		query.append("FROM ")
				.append((ConnectionManager.getInstance().getCtrlDBType() != RepConstants.DATABASE_TYPE.ORACLE)? "_edb_replicator_pub." : "")
				.append(UpgradeController.convertXDBtoEREP("xdb_pub_database"))
			.append(" WHERE ")
				.append("db_type").append("=").append(dbType);
		return query.toString();
	}

    public static String getPackageVersion(Connection pubDBConn, RepConstants.DATABASE_TYPE dbType, 
			boolean ignoreException) throws SQLException {
		// Every type other than SQL Server and Oracle is handled by the PG implementation.
		if(dbType == RepConstants.DATABASE_TYPE.SQLSERVER ) {
			return SQLServerPublisherDAO.getPackageVersion(pubDBConn, dbType, ignoreException, false);
		}else if(dbType == RepConstants.DATABASE_TYPE.ORACLE ) {
			return OraPublisherDAO.getPackageVersion(pubDBConn, dbType, ignoreException);
		} else {
			return PGPublisherDAO.getPackageVersion(pubDBConn, dbType, ignoreException);
		}
	}

    private void deleteTargetDBTxSet(Connection dbConn, long pubId, long targetDBId, RepConstants.REPLICATION_GROUP repGroup) throws SQLException, RepException{
		PreparedStatement ps = null;
		StringBuilder query = new StringBuilder();
		// targetDBId binds to db_id for MMR and to sub_id otherwise.
		if(repGroup == RepConstants.REPLICATION_GROUP.MMR){
			query.append("DELETE FROM ").append(this.pubDBCtrlSchemaQualifier).append("rrep_mmr_txset").append(" WHERE pub_id = ? AND db_id = ?");
		}else{
			query.append("DELETE FROM ").append(this.pubDBCtrlSchemaQualifier).append("rrep_txset").append(" WHERE pub_id = ? AND sub_id = ?");
		}
		try {
			ps = dbConn.prepareStatement(query.toString());
			ps.setLong(1, pubId);
			ps.setLong(2, targetDBId);
			ps.executeUpdate();
		} catch (SQLException sqle) {
			throw new RepException("general.error", new Object[]{sqle.getMessage()});
		} finally {
			RREPConnection.closeStatement(ps);
		}
	}

    private void deleteTargetDBTxMonitorData(Connection dbConn, long targetDBId) throws SQLException, RepException{
		PreparedStatement ps = null;
		StringBuilder query = new StringBuilder();
		query.append("DELETE FROM ").append(this.pubDBCtrlSchemaQualifier).append("rrep_tx_monitor").append(" WHERE target_node_id = ?");
		try {
			ps = dbConn.prepareStatement(query.toString());
			ps.setLong(1, targetDBId);
			ps.executeUpdate();
		} catch (SQLException sqle) {
			throw new RepException("general.error", new Object[]{sqle.getMessage()});
		} finally {
			RREPConnection.closeStatement(ps);
		}
	}

    @Override
	public long readMDNDBId() throws RepException{
		return getMDNDBId();
	}

    @Override
	public long readControllerDBId() throws RepException{
		return getControllerDBId();
	}

    private void invalidateSubServerCache() {
		// The flag and the map are reset together, so a cleared map is never taken as loaded.
		hasSubServerIdsListLoaded = false;
		subServerIdMap.clear();
	}

	/**
	 * Returns the live static list, not a copy; changes made through it are seen by every caller.
	 */
    public static List getNodeUnderCreationList(){
		return nodeUnderCreationList;
	}

	/**
	 * Delete the Publication Filter data and the Filter Rule data associated with the publication
	 * 
	 * @param pubId Publication Id whose filter data is to be deleted
	 * @param ctrlDBConn {@link Connection} object for Controller DB
	 * @throws RepException
	 */
    private void deletePublicationFilterData(long pubId, Connection ctrlDBConn) throws RepException {
		logger.log(Level.CONFIG, "START: PublisherDAO.deletePublicationFilterData");
		Statement stmt = null;
		StringBuilder query = new StringBuilder();
		try {
			String pubControlSchema =  ConnectionManager.getInstance().getCtrlDBType().getPubDBCtrlSchemaQualifier();
			stmt = ctrlDBConn.createStatement();
			// Rules go first because their subquery finds filter_id through
			// xdb_publication_filter; deleting the filters first would leave the rules unmatched.
			query.append("DELETE FROM ").append(pubControlSchema).append("xdb_publication_filter_rule")
			.append(" WHERE ").append("filter_id").append(" IN (")
				.append("SELECT ").append("filter_id")
				.append(" FROM ").append(pubControlSchema).append("xdb_publication_filter")
				.append(" WHERE ").append("pub_id").append(" = ").append(pubId)
				.append(")");
			stmt.executeUpdate(query.toString());
			query.setLength(0);
			query.append("DELETE FROM ").append(pubControlSchema).append("xdb_publication_filter")
				.append(" WHERE ").append("pub_id").append(" = ").append(pubId);
			stmt.execute(query.toString());
		} catch (SQLException sqle) {
			logger.log(Level.SEVERE, "Failed to delete Publication Filter data.\nReason: {0}", sqle.getMessage());
            // The SQL reason is only logged; the thrown exception carries just the publication id.
            throw new RepException("publisher.filter_delete_failed", new Object[]{pubId});
		} finally {
			RREPConnection.closeStatement(stmt);
		}
		logger.log(Level.CONFIG, "END: PublisherDAO.deletePublicationFilterData");
	}

    /**
     * True when edb_partdef has a definition for the named table in the named schema.
     */
    private boolean isParentPartitionTablePPAS94To96(Connection conn, String schemaName, String tableName) throws SQLException {
        boolean isPartitioned = false;
        String sql = "SELECT c.relname from edb_partdef p, pg_class c, pg_namespace s" +
                " WHERE p.pdefrel=c.oid AND c.relnamespace = s.oid AND c.relname = ? AND s.nspname = ?";
        try (PreparedStatement connStmt = conn.prepareStatement(sql)) {
            connStmt.setString(1, tableName);
            connStmt.setString(2, schemaName);
            try (ResultSet rs = connStmt.executeQuery()) {
                if (rs.next()) {
                    isPartitioned = true;
                }
            }
        }
        return isPartitioned;
    }

    /**
     * Verify whether the passed table is a child partition table for PPAS 9.4,9.5,9.6
     * <p>
     * This method looks the passed table up in the edb_partition catalog joined with pg_class and
     * pg_namespace.
     *
     * @param conn the connection object
     * @param schemaName owning schema of the table to be verified.
     * @param tableName name of the table to be verified.
     * @return true if the passed table is a child partition table otherwise false.
     * @throws SQLException if a database access error occurs. (PostgreSQL)
     */
    private boolean isChildPartitionTablePPAS94To96(Connection conn, String schemaName,
            String tableName)
                throws SQLException {
        // this method to check partition table for PPAS94/95/96
        final String sql = "SELECT c.relname from edb_partition p, pg_class c, pg_namespace s "
                + "WHERE p.partrelid=c.oid AND c.relnamespace = s.oid AND " + "c.relname = ? AND s.nspname = ?";

        // Any matching row means the table is listed in edb_partition as a partition. No row means
        // false.
        boolean isChildPartitionTable = false;
        try (PreparedStatement connStmt = conn.prepareStatement(sql)) {
            connStmt.setString(1, tableName);
            connStmt.setString(2, schemaName);
            try (ResultSet rs = connStmt.executeQuery()) {
                if (rs.next()) {
                    isChildPartitionTable = true;
                }
            }
        }
        return isChildPartitionTable;
    }

    /**
     * Verify whether the passed table is a parent partition table.
     * <p>
     * This method checks in pg_catalog.pg_class whether the passed table is a partitioned table
     * that is not itself a partition.
     *
     * @param conn the connection object
     * @param schemaName owning schema of the table to be verified.
     * @param tableName name of the table to be verified.
     * @return true if the passed table is a parent partition table otherwise false.
     * @throws SQLException if a database access error occurs. (PostgreSQL)
     */
    private boolean isParentPartitionTable(Connection conn, String schemaName, String tableName)
            throws SQLException {
        // SQL to check partition table for PPAS 10 and above
        final String sql = "SELECT c.relkind = 'p' AS isPartitioned "
                + "FROM pg_catalog.pg_class c, pg_namespace s "
                + "WHERE c.relispartition=false AND c.relname = ? "
                + "AND c.relnamespace = s.oid AND s.nspname = ?";

        // The loop keeps the value of the last row. Schema plus name match at most one pg_class
        // row, and a missing table or one that is itself a partition gives false.
        boolean isPartitioned = false;

        try (PreparedStatement connStmt = conn.prepareStatement(sql)) {
            connStmt.setString(1, tableName);
            connStmt.setString(2, schemaName);
            try (ResultSet rs = connStmt.executeQuery()) {
                while (rs.next()) {
                    isPartitioned = rs.getBoolean(1);
                }
            }
        }

        return isPartitioned;
    }

    /**
     * Verify whether the passed table is a child partition table for PPAS 10+ or EnterpriseDB 11
     * <p>
     * This method verifies whether the passed table is a child partition table for PPAS 10+ or
     * EnterpriseDB 11 by fetching required information from the pg_catalog system view.
     *
     * @param conn the connection object
     * @param schemaName owning schema of the table to be verified.
     * @param tableName name of the table to be verified.
     * @return true if the passed table is a child partition table otherwise false.
     * @throws SQLException if a database access error occurs. (PostgreSQL)
     */
    private boolean isChildPartitionTable(Connection conn, String schemaName, String tableName)
            throws SQLException {
        // SQL to check partition table for PPAS 10 and above
        final String sql =
                "SELECT  relispartition AS isPartition FROM pg_catalog.pg_class c, pg_namespace s "
                        + " WHERE c.relname = ? AND c.relnamespace = s.oid AND "
                        + "s.nspname = ?";

        // A table that does not exist gives false.
        boolean isChildPartitionTable = false;
        try (PreparedStatement connStmt = conn.prepareStatement(sql)) {
            connStmt.setString(1, tableName);
            connStmt.setString(2, schemaName);
            try (ResultSet rs = connStmt.executeQuery()) {
                while (rs.next()) {
                    isChildPartitionTable = rs.getBoolean(1);
                }
            }
        }

        return isChildPartitionTable;
    }

    /**
     * Verify whether the passed table is an ordinary table which is a partition of a partitioned
     * table.
     * <p>
     * This method checks in pg_catalog.pg_class whether the passed table is a partition with
     * relkind 'r'.
     *
     * @param conn the connection object
     * @param schemaName owning schema of the table to be verified.
     * @param tableName name of the table to be verified.
     * @return true if the passed table is an ordinary child partition table otherwise false.
     * @throws SQLException if a database access error occurs. (PostgreSQL)
     */
    private boolean isOrdinaryChildPartitionedTable(Connection conn, String schemaName,
            String tableName) throws SQLException {
        // SQL to check partition table for PPAS 10 and above
        final String sql =
                "SELECT c.relkind = 'r' AS isPartitioned FROM pg_catalog.pg_class c, pg_namespace s "
                        + "WHERE c.relispartition=true AND c.relname = ?"
                        + " AND c.relnamespace = s.oid AND s.nspname = ?";

        // Only partitions are matched, so a non-partition or a missing table gives false, as does
        // a partition whose relkind is not 'r'.
        boolean isOrdinaryChildPartitionedTable = false;

        try (PreparedStatement connStmt = conn.prepareStatement(sql)) {
            connStmt.setString(1, tableName);
            connStmt.setString(2, schemaName);
            try (ResultSet rs = connStmt.executeQuery()) {
                while (rs.next()) {
                    isOrdinaryChildPartitionedTable = rs.getBoolean(1);
                }
            }
        }

        return isOrdinaryChildPartitionedTable;
    }

    /**
     * Method to return a list of all child tables in a partition hierarchy. The list is prepared and
     * returned to the caller.
     * <p>
     *
     * @param isTransReplication replication mode flag passed on to the table lookup.
     * @param conn the valid database connection object
     * @param table table object for which child partitions has to be searched.
     * @param changesetLogMode changeset log mode passed on to the table lookup.
     * @param repGroup replication group
     * @return list of child partition tables in the partition hierarchy.
     * @throws RepException if any invalid or unexpected program state is identified.
     */
    private List<ITable> getChildPartitionTableList(boolean isTransReplication, Connection conn, ITable table,
            RepConstants.CHANGESET_LOG_MODE changesetLogMode, RepConstants.REPLICATION_GROUP repGroup) throws RepException {
        // The walk is breadth-first: direct partitions in oid order, then their partitions. For
        // example, parent P with partitions A and B, where A has A1, yields [A, B, A1].
        List<ITable> list = new ArrayList<>();
        ResultSet rsChildPartitions = null;
        // Only direct partitions come back, because rel.relispartition drops plain inheritance
        // children. The same statement is rebound for each level with clearParameters.
        final String sqlStr =
                "SELECT nsp.nspname || '.' || rel.relname AS partition_name FROM \n"
                + "(SELECT * FROM pg_inherits WHERE inhparent = \n" + "   (select c.oid from "
                + "pg_class c,pg_namespace n \n" + "   where c.relnamespace = n.oid\n"
                + "   and n.nspname =?\n" + "   and c.relname = ?)::oid) inh\n"
                + "LEFT JOIN pg_class rel ON inh.inhrelid = rel.oid\n"
                + "LEFT JOIN pg_namespace nsp ON rel.relnamespace = nsp.oid\n"
                + "WHERE rel.relispartition\n" + "ORDER BY rel.oid";

        try (PreparedStatement psChildPartitions = conn.prepareStatement(sqlStr)) {
            LinkedList<String> queue = new LinkedList<>();
            /* fetch list of child partition tables. */
            psChildPartitions.setString(1, table.getSchemaName());
            // A case-sensitive name is held with enclosing quotes, but pg_class stores it bare, so
            // the quotes are stripped for the lookup. Names of lower levels come from the catalog
            // already bare.
            if (table.isCaseSensitive()) {
                psChildPartitions.setString(2, Column.removeEnclosingQuotes(table.getName()));
            } else {
                psChildPartitions.setString(2, table.getName());
            }
            rsChildPartitions = psChildPartitions.executeQuery();
            while (rsChildPartitions.next()) {
                queue.add(rsChildPartitions.getString("partition_name"));
            }
            rsChildPartitions.close();
            /* lookup further partition tables in the partition hierarchy. */
            while (!queue.isEmpty()) {
                String childPartitionTableName = queue.remove();
                String childPartitionSchemaName = table.getSchemaName();
                /* check whether it is schema qualified table name */
                String arrSchemaQualifiedTableName[] = childPartitionTableName.split("\\.", 2);
                if (arrSchemaQualifiedTableName.length > 1) {
                    childPartitionSchemaName = arrSchemaQualifiedTableName[0];
                    childPartitionTableName = arrSchemaQualifiedTableName[1];
                }

                // On ENTERPRISEDB, a name not judged case-sensitive is lowercased. The lowercased
                // name is used both for the ITable and for the next-level catalog lookup.
                if (publicationDBType == RepConstants.DATABASE_TYPE.ENTERPRISEDB) {
                    /* Child partition case sensitivity is not as per parent partition table */
                    if (!PublisherUtil.isIdentifierCaseSensitive(
                            childPartitionTableName, publicationDBType)) {
                        childPartitionTableName = childPartitionTableName.toLowerCase();
                    }
                }

                // ITable object creation from table object.
                String schemaQualifiedChildPartitionTableName =
                        childPartitionSchemaName + "." + childPartitionTableName;
                ITable childPartitionTable = getTable(isTransReplication, schemaQualifiedChildPartitionTableName, conn,
                        changesetLogMode);
                /*
                 * Set that this is child partition table and parent table information.
                 */
                childPartitionTable.setChildPartitionTable(true);
                childPartitionTable.setParentPartitionTable(table);
                // Set the parent publication.
                childPartitionTable.setParentPublication(table.getParentPublication());
                // The conflict option is inherited from the parent only in MMR groups. The parent
                // publication is always inherited.
                if (repGroup == RepConstants.REPLICATION_GROUP.MMR) {
                    childPartitionTable.setConflictOption(table.getConflictOption());
                }

                list.add(childPartitionTable);

                /* check further child partitions */
                psChildPartitions.clearParameters();
                psChildPartitions.setString(1, childPartitionSchemaName);
                psChildPartitions.setString(2, childPartitionTableName);
                rsChildPartitions = psChildPartitions.executeQuery();
                while (rsChildPartitions.next()) {
                    queue.add(rsChildPartitions.getString("partition_name"));
                }
                rsChildPartitions.close();
            }
        } catch (SQLException | RepException ex) {
            // A RepException from getTable is wrapped again, so callers see it as the cause of a
            // new RepException.
            throw new RepException(ex);
        } finally {
            // This covers an exception thrown while the current result set is still open. On
            // normal exit it was already closed in the loop.
            RREPConnection.closeResultSet(rsChildPartitions);
        }
        return list;
    }

    /**
     * Method to retrieve the primary key(s) of a partition table. The partitions of the partition
     * hierarchy are searched until one with a primary key is found.
     * <p>
     *
     * @param conn the valid database connection object
     * @param schemaName of the partition table
     * @param tableName of the partition table
     * @return the primary key result set of the first partition found with a primary key, or the
     *         last looked up result set if none has one; null if the table has no partitions.
     * @throws SQLException if an error occurs during fetching the primary keys.
     */
    private ResultSet getPartitionTablePrimaryKeys(Connection conn, String schemaName,
            String tableName) throws SQLException {
        final String sqlStr =
                "SELECT nsp.nspname || '.' || rel.relname AS partition_name FROM \n"
                + "(SELECT * FROM pg_inherits WHERE inhparent = \n" + "   (select c.oid from "
                + "pg_class c,pg_namespace n \n" + "   where c.relnamespace = n.oid\n"
                + "   and n.nspname =?\n" + "   and c.relname = ?)::oid) inh\n"
                + "LEFT JOIN pg_class rel ON inh.inhrelid = rel.oid\n"
                + "LEFT JOIN pg_namespace nsp ON rel.relnamespace = nsp.oid\n"
                + "WHERE rel.relispartition\n" + "ORDER BY rel.oid";

        // The search is breadth-first and stops at the first partition whose primary key result
        // set has rows; that partition's own children are then not searched. If no partition has a
        // key, the empty result set of the last partition looked up is returned, not null. Null
        // comes back only when the table has no partitions. The returned result set is left open
        // for the caller to close.
        ResultSet rsPrimaryKey = null;
        ResultSet rsChildPartitions = null;
        try {
            try (PreparedStatement psChildPartitions = conn.prepareStatement(sqlStr)) {
                psChildPartitions.setString(1, schemaName);
                psChildPartitions.setString(2, tableName);
                rsChildPartitions = psChildPartitions.executeQuery();
                LinkedList<String> queue = new LinkedList<>();
                while (rsChildPartitions.next()) {
                    queue.add(rsChildPartitions.getString("partition_name"));
                }
                rsChildPartitions.close();
                while (!queue.isEmpty()) {
                    String childPartitionSchemaName = schemaName;
                    String childPartitionTableName = queue.remove();
                    // check whether it is schema qualified table name
                    String arrSchemaQualifiedTableName[] = childPartitionTableName.split("\\.", 2);
                    if (arrSchemaQualifiedTableName.length > 1) {
                        childPartitionSchemaName = arrSchemaQualifiedTableName[0];
                        childPartitionTableName = arrSchemaQualifiedTableName[1];
                    }
                    if (publicationDBType == RepConstants.DATABASE_TYPE.ENTERPRISEDB) {
                        /*
                         * For quoted identifier user can provide case-sensitive name. For, unquoted identifier
                         * folds it to lowercase.
                         */
                        if (childPartitionTableName.startsWith("\"")) {
                            childPartitionTableName =
                                    Column.removeEnclosingQuotes(childPartitionTableName);
                        } else if (!PublisherUtil.isIdentifierCaseSensitive(
                                childPartitionTableName, publicationDBType)) {
                            childPartitionTableName = childPartitionTableName.toLowerCase();
                        }
                    }
                    rsPrimaryKey = conn.getMetaData().getPrimaryKeys(null,
                            childPartitionSchemaName, childPartitionTableName);
                    // isBeforeFirst is true only when the result set has at least one row and the
                    // cursor has not moved, so it tests for a key without consuming a row.
                    if (rsPrimaryKey.isBeforeFirst()) {
                        queue.clear(); // break
                        break;
                    }
                    psChildPartitions.clearParameters();
                    psChildPartitions.setString(1, childPartitionSchemaName);
                    psChildPartitions.setString(2, childPartitionTableName);
                    rsChildPartitions = psChildPartitions.executeQuery();
                    while (rsChildPartitions.next()) {
                        queue.add(rsChildPartitions.getString("partition_name"));
                    }
                    rsChildPartitions.close();
                }
            }
        } catch (SQLException ex) {
            // The original exception is kept as the cause of the new SQLException.
            throw new SQLException(ex);
        } finally {
            RREPConnection.closeResultSet(rsChildPartitions);
        }
        return rsPrimaryKey;
    }

    /**
     * Returns the primary key names of a partition table
     * <p>
     * This method returns primary key names taken from the database metadata of the partitions
     * of the table, ordered by key sequence.
     *
     * @param conn the connection object
     * @param schemaName parent table owning schema
     * @param tableName parent table name
     * @param publicationDBType database type
     * @return A list of the column names of the primary key, or null if none is found
     * @exception RepException if an SQLException occurs while reading the primary keys
     */
    private Collection<String> getPartitionTablePrimaryKeys(Connection conn, String schemaName,
            String tableName, RepConstants.DATABASE_TYPE publicationDBType) throws RepException,
            SQLException {
        ResultSet rsPrimaryKey = null;
        Map<Integer, String> primaryKeyMap = null;
        String colName;

        try {
            rsPrimaryKey = getPartitionTablePrimaryKeys(conn, schemaName, tableName);
            if (rsPrimaryKey != null) {
                // TreeMap keyed by KEY_SEQ orders columns by their position in the key, whatever
                // the row order. For example, KEY_SEQ 2→"b" and 1→"a" gives [a, b]. Case-sensitive
                // names are wrapped in double quotes. When no key rows exist the method returns
                // null, never an empty collection.
                if (rsPrimaryKey.next()) {
                    primaryKeyMap = new TreeMap<>();
                    do {
                        colName = rsPrimaryKey.getString("COLUMN_NAME");
                        if (PublisherUtil.isIdentifierCaseSensitive(colName, publicationDBType)) {
                            colName = "\"" + colName + "\"";
                        }
                        primaryKeyMap.put(rsPrimaryKey.getInt("KEY_SEQ"), colName);
                    } while (rsPrimaryKey.next());
                }
            }
        } catch (SQLException ex) {
            throw new RepException(ex);
        } finally {
            RREPConnection.closeResultSet(rsPrimaryKey);
        }
        // values() is a view backed by the TreeMap, in key-sequence order.
        return primaryKeyMap == null ? null : primaryKeyMap.values();
    }

    /**
     * convert user specified publication,control or subscription schema or identifier name to
     * appropriate name for ORACLE-compatibe partition
     *
     *
     * @param identifierName whose value need to be converted.
     * @return oraPartitionCompatibleName
     */
    private String getOraPartitionCompatibleIdentifierName(String identifierName) {
        // A null or empty name is returned unchanged. A case-sensitive name is quoted, and any
        // other name is upper-cased, so emp becomes EMP.
        String oraPartitionCompatibleName;
        if (identifierName == null || identifierName.length() == 0) {
            return identifierName;
        }

        if (PublisherUtil.isIdentifierCaseSensitive(identifierName, publicationDBType)) {
            oraPartitionCompatibleName = "\"" + identifierName + "\"";
        } else {
            oraPartitionCompatibleName = identifierName.toUpperCase();
        }

        return oraPartitionCompatibleName;
    }

    /**
     * Add locked table information against publication database.
     *
     * @param walDataController database replicator
     * @param dbID publication database id
     * @param tableFullName name of the locked table
     */
    private void addLockedTableInfo(WALDataController walDataController, long dbID,
            String tableFullName) {
        // The locked table name is set before the property update and reset to null if the
        // connection or update fails, so the two are not left disagreeing. Other exception types
        // propagate with the name still set.
        try (Connection conn =
                ConnectionManager.getInstance().getPublisherConnection(dbID).getConnection()) {
            walDataController.setLockedTableFullName(tableFullName);
            // The stored value is the prefix plus the full name, for example
            // "_ALTER_DDL_public.emp".
            updateXDBProperties(conn, "_ALTER_DDL_" + tableFullName);
        } catch (RepException | SQLException ex) {
            walDataController.setLockedTableFullName(null);
            logger.log(Level.WARNING, "Error Encountered: ", ex);
        }
    }

    /**
     * Update the add_table_snapshot property with the given value in the rrep_properties table.
     *
     * @param dbConn database connection
     * @param tableName name of table which is being added in snapshot
     */
    protected void updateXDBProperties(Connection dbConn, String tableName) throws SQLException {
        // Only an existing add_table_snapshot row is updated. If that row is absent, zero rows
        // change and no error is raised.
        String propSQL = "UPDATE _edb_replicator_pub.rrep_properties " + "SET value = ?"
                + " WHERE key = 'add_table_snapshot'";
        try (PreparedStatement propStmt = dbConn.prepareStatement(propSQL)) {
            propStmt.setString(1, tableName);
            propStmt.executeUpdate();
        }
    }

    /**
     * Remove cached publication nodes of the given publication database, or of the given
     * publication when no database id is passed, and optionally stop caching.
     *
     * @param pubId publication id
     * @param pubDBId publication database id
     * @param stopCaching flag to stop caching
     */
    @Override
    public void invalidatePubNodeCache(Long pubId, Long pubDBId, Boolean stopCaching) {
        // A non-null pubDBId takes precedence and pubId is then ignored. The database entry is
        // removed from every publication's inner map, and inner maps left empty stay cached.
        if (pubDBId != null) {
            // get cached publications
            Collection<Map<Long, PublicationNode>> pubDBNodesMaps = publicationNodeMap.values();
            // Iterate over each publication and remove the cache for given pub db id
            for (Map<Long, PublicationNode> pubDBNodesMap : pubDBNodesMaps) {
                pubDBNodesMap.remove(pubDBId);
            }
            logger.log(Level.INFO,
                    "The Publication node cache invalidated successfully for pubdb id {0}.",
                    pubDBId);
        } else {
            // pubId must not be null here, since ConcurrentHashMap.remove(null) throws
            // NullPointerException.
            publicationNodeMap.remove(pubId);
            logger.log(Level.INFO,
                    "The Publication node cache invalidated successfully for pub id {0}.", pubId);
        }
        // stopCaching is unboxed, so it must not be null. useCache is per instance, while
        // publicationNodeMap is static and shared by all instances.
        if (stopCaching) {
            useCache = false;
            logger.log(Level.INFO,
                    "Invalidated and stopped Publication node cache successfully for pub id {0}.",
                    pubId);
        }
    }

    
    /*
     * Get the list of publication Ids configured on the cluster.
     */
    public static List<Long> getPublicationIds(RepConstants.REPLICATION_GROUP repGroup, long... pubDBId) throws SQLException, RepException {
        // Only the first vararg is used as a pub_db_id filter, and with no argument every
        // publication is returned. SMR reads xdb_publications, and any other group reads
        // xdb_mmr_pub_group.
        List<Long> pubIds = new ArrayList<Long>();

        String ctrlSchema = ConnectionManager.getInstance().getCtrlDBType().getPubDBCtrlSchemaQualifier();
        String pubQuery;

        if(repGroup == RepConstants.REPLICATION_GROUP.SMR) {
            // replaceAll treats ctrlSchema as a regex replacement string, so a '$' or '\' in it
            // would be interpreted rather than copied. The qualifier is joined directly to the
            // table name.
            pubQuery = QUERY_PUBLICATIONS_IDS.
                               replaceAll("@CONTROL_SCHEMA", ctrlSchema);
        } else {
            pubQuery = QUERY_MMR_PUBLICATIONS_IDS.
                               replaceAll("@CONTROL_SCHEMA", ctrlSchema);
        }

        try (Connection ctrlDBConn = ConnectionManager.getInstance().getControlDBConnection().getConnection();
                Statement stmt = ctrlDBConn.createStatement();
                ResultSet rs = stmt.executeQuery(pubQuery);) {
            while(rs.next()) {
                if (pubDBId.length > 0 && pubDBId[0] != rs.getLong(2)) {
                    logger.log(Level.CONFIG, "[getPublicationIds] Skipping Publication for Publication database id {0}...", rs.getLong(2));
                    continue;
                }
                pubIds.add(rs.getLong(1));
            }
        }
        return pubIds;
    }

    /**
     * Get list of publication table names with schema info
     *
     * @param pubId publication id
     * @param dbConn database connection object
     * @return list of table names
     * @throws SQLException if any error occured
     */
    public static List<String> getPublicationTableNames(long pubId, Connection dbConn)
            throws SQLException {
        List<String> tableNames = new ArrayList<String>();

        // DISTINCT drops repeated schema/table pairs. Each name is returned as schema.table
        // without quoting.
        try (PreparedStatement ps = dbConn.prepareStatement("SELECT DISTINCT a.schema_name, "
                + "a.table_name FROM _edb_replicator_pub.rrep_tables a, "
                + "_edb_replicator_pub.rrep_publication_tables b  WHERE b.pub_id = ? "
                + "AND b.table_id = a.table_id ")) {
            ps.setLong(1, pubId);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    tableNames.add(rs.getString(1) + "." + rs.getString(2));
                }
            }
        }

        return tableNames;
    }

    /**
     * Upgrade old control schema by adding the foreign keys
     * <p>
     * Runs the v7 control schema upgrade script for the publication database type and creates the
     * foreign keys.
     *
     * @param connection publication control database connection
     * @return true when the upgrade has been applied
     * @throws RepException if the database type is not supported or the upgrade fails
     */
    @Override
    public boolean createForeignKeysInControlSchema(Connection connection)
            throws RepException {
        String dbTypeFolderName;
        // The PG family is tested first. Unsupported types throw before any script is read or
        // executed.
        if (publicationDBType.isPGFamily())
            dbTypeFolderName = "postgres";
        else if (publicationDBType == RepConstants.DATABASE_TYPE.ORACLE)
            dbTypeFolderName = "oracle";
        else if (publicationDBType == RepConstants.DATABASE_TYPE.SQLSERVER)
            dbTypeFolderName = "sqlserver";
        else {
            throw new RepException("general.error",
                    new Object[] { "The FK upgrade schema is not available for the database type "
                            + publicationDBType.toString() + "." });
        }

        // create foreign keys
        String v7ScriptFile = new StringBuilder("/scripts/").append(dbTypeFolderName).append("/")
                .append("v7_control_schema_upgrade.sql").toString();
        logger.log(Level.CONFIG, "v7ScriptFile: {0}", v7ScriptFile);
        try {
            // The path is absolute on the classpath, resolved through the PublisherUtil class.
            String v7DDLScript = Utility.readFileContents(PublisherUtil.class.getResourceAsStream(v7ScriptFile));
            PublisherUtil.executeQuery(v7DDLScript, connection, true);
            // Invoke procedure
            if (publicationDBType == RepConstants.DATABASE_TYPE.ORACLE) {
                PublisherUtil.executeQuery("{call create_foreign_keys}", connection, true);
            } else if (publicationDBType.isPGFamily()) {
                PublisherUtil.createMMRControlFunctions(connection, false, true);
            }
            return true;
        } catch (SQLException | IOException ex) {
            throw new RepException(ex);
        }
    }

    /**
     * Create control table where column mapping will be maintained.
     *
     * @param connection publication control database connection
     * @return true when the table has been created
     * @throws RepException if the upgrade script cannot be read or executed
     */
    @Override
    public boolean createColumnMappingsTable(Connection connection)
            throws RepException {
        String scriptFileLoc = PublisherUtil.getScriptFileLoc(publicationDBType);

        try {
            // The file name is appended directly to the location from getScriptFileLoc.
            String v7DDLScript = Utility.readFileContents(PublisherUtil.class.getResourceAsStream(
                    scriptFileLoc + "ctrl_tbl_column_mappings_upgrade.sql"));
            PublisherUtil.executeQuery(v7DDLScript, connection, true);
            return true;
        } catch (SQLException | IOException ex) {
            throw new RepException(ex);
        }
    }

     /**
      * Maintain the details related to the whether custom mapping expression exists the details
      * for a pair in this map
      * <p>
      * This method maintains the details related to the whether custom mapping expression exists or not
      * for a particular pair(subId,pubId).  Such details are maintained in a map.
      *
      * @param pubDbConn publication control database connection
      * @param pubID id of the publication for which details is needed.
      * @throws RepException
      */
    @Override
    public void setSubIdToCustomColumnDetails(Connection pubDbConn,Long pubID) throws RepException {
        // The map is built locally and assigned at the end, so the field is replaced whole. It
        // stays null when the publication has no rows. On SQLException the previous value is kept.
        ConcurrentHashMap<Long, String> subIdToCustomColMapExp = null;

        String query = null;
        try {
            query = String.format(QUERY_CUSTOM_COLUMN_MAP_DETAILS,
                    PublisherUtil.getPubDBSchemaQualifier(pubDbConn),
                    "xdb_column_mappings");
            logger.config(query);
            try (PreparedStatement pstmt = pubDbConn.prepareStatement(query)) {
                pstmt.setLong(1, pubID);
                try (ResultSet rs = pstmt.executeQuery()) {
                    while (rs.next()) {
                        if (subIdToCustomColMapExp == null)
                            subIdToCustomColMapExp = new ConcurrentHashMap<>();
                        // getLong returns 0 for an SQL NULL sub_id.
                        Long subId = rs.getLong("sub_id");
                        String userExpression = rs.getString("custom_map_user_expression");
                        // ConcurrentHashMap rejects null values, so a NULL
                        // custom_map_user_expression makes put throw NullPointerException.
                        subIdToCustomColMapExp.put(subId, userExpression);
                    }
                }
            }
        } catch (SQLException sqle) {
            throw new RepException(sqle);
        }

        this.subIdToCustomColMapExpression = subIdToCustomColMapExp;
    }

    
   /**
    * Write the details to xdb_column_mappings table.
    */
    public void populateCustomColumnMapping(Connection conn, Long subId, Long pubId,
            String customColumnMapping) throws SQLException {

        StringBuilder queryStrBuffer = new StringBuilder();

        // The column order is pub_id, sub_id, expression, while the parameters arrive as subId,
        // pubId, so the binds below follow the column order.
        queryStrBuffer.append(" INSERT INTO ").append(PublisherUtil.getPubDBSchemaQualifier(conn))
                .append("xdb_column_mappings")
                .append(" (").append("pub_id").append(",")
                .append("sub_id").append(",")
                .append("custom_map_user_expression").append(" ) VALUES (?,?,?)");
        try (PreparedStatement stmt = conn.prepareStatement(queryStrBuffer.toString())) {
            stmt.setLong(1, pubId);
            stmt.setLong(2, subId);
            stmt.setString(3, customColumnMapping);
            stmt.executeUpdate();
        }

    }

    
    /**
     * Remove column mapping entry from related column mapping control table
     * for given combination <pub_id(publication id),sub_id(subscription id)>
     *
     * @param pubId id of the pub_id
     * @param subId id of the sub_id
     * @param pubDbConn database connection object
     * @throws SQLException if error occured to execute errors
     */
    public void removeCustomMapExpresionAssociatedWithDb(long pubId, long subId, Connection pubDbConn) throws SQLException {
        StringBuilder queryBuffer = new StringBuilder();
        String pubControlSchema = PublisherUtil.getPubDBSchemaQualifier(pubDbConn);

        // A pair with no mapping row deletes nothing and raises no error.
        queryBuffer.append("DELETE FROM ").
                    append(pubControlSchema).append("xdb_column_mappings").
                    append(" WHERE ").append("pub_id").append("= ?  AND ").
                    append("sub_id").append("= ?");
        
        try (PreparedStatement pstmt = pubDbConn.prepareStatement(queryBuffer.toString())) {
            pstmt.setLong(1, pubId);
            pstmt.setLong(2, subId);
            pstmt.executeUpdate();
        }
    }

    /**
     * Get subscription_id (sub_id) assigned to given database in the given publication.
     *
     * @param targetDBId target database id (or target_db_id)
     * @param pubId publication id
     * @return the subscription_id (sub_id) assigned to given database in the given publication,
     * else null
     * @throws SQLException occurs if any error encountered
     * @throws RepException
     */
    public Long getSubIdFromSubDBId(Long targetDBId, Long pubId) throws SQLException, RepException {
        // The first subscription whose sub db id matches is returned, or null when none does.
        List<SubInfo> multiSubInfo = loadSubInfo(pubId);
        for (SubInfo subInfo : multiSubInfo) {
            if (subInfo.getSubDBId() == targetDBId)
                return subInfo.getSubId();
        }
        return null;
    }

    
    /**
     * Get the custom column mapping expression configured for the given subscription of the
     * given publication.
     *
     * @param pubDbConn publication control database connection
     * @param pubId publication id
     * @param subId subscription id
     * @param databaseMode publication database type
     * @return the custom column mapping expression, or null if none is configured
     */
    public String getCustomColMapExpressionFromSubId(Connection pubDbConn, Long pubId, Long subId,
            RepConstants.DATABASE_TYPE databaseMode) throws RepException {
        String customColMapExpression = null;
        Map<Long, String> subIdToCustomColMapExpressions =
                getCustomColMapExpression(pubDbConn, pubId, databaseMode);
        // The null check on subId is needed because ConcurrentHashMap.get(null) throws
        // NullPointerException. A null subId or a missing map yields null.
        if (subIdToCustomColMapExpressions != null && subId != null) {
            customColMapExpression = subIdToCustomColMapExpressions.get(subId);
        }
        return customColMapExpression;
    }

    /**
     * Load the custom column mapping expressions of the given publication, using the publisher of
     * the given database type, and return them keyed by subscription id.
     *
     * @param pubDbConn publication control database connection
     * @param pubId publication id
     * @param databaseMode publication database type
     * @return map of subscription id to custom column mapping expression, or null if none exist
     */
    public Map<Long, String> getCustomColMapExpression(Connection pubDbConn, Long pubId,
            RepConstants.DATABASE_TYPE databaseMode) throws RepException {
        // When databaseMode differs from this instance's type, the publisher registered for that
        // type loads and keeps the map, replacing its own field. Every call reloads from the
        // database.
        IPublisher pubDBPublisher = this;
        if (publicationDBType != databaseMode) {
            pubDBPublisher = RemotePublisherServerImpl.getPublisher(databaseMode.getInt());
        }
        pubDBPublisher.setSubIdToCustomColumnDetails(pubDbConn, pubId);
        return pubDBPublisher.getSubIdToCustomColMapExpression();
    }

    @Override
    public Map<Integer, List<String>> getUserColumnMapping(String pubName,
                                                            String subName,
                                                            boolean details) throws RepException {

        // Key 0 holds user expressions, key 1 implicit type mappings and key 2 in-memory column
        // mappings; keys 1 and 2 appear only when details is true.
        Map<Integer, List<String>> userColMapping = new HashMap<>();

        Map<Long, String> subIdToUserExpression = null;
        List<String> userColumnMappingExpressions = null;
        List<String> implicitColumnMapping = null;
        List<String> inMemoryAppliedMapping = null;

        long pubId = PublisherDAO.getPublicationId(pubName);

        try {
            subIdToUserExpression = getCustomMappingWithPubId(pubId);
            userColumnMappingExpressions = getUserColumnExpressions(pubId, pubName, subName, subIdToUserExpression);
            userColMapping.put(0, userColumnMappingExpressions);
            if (details) {
                implicitColumnMapping = getImplicitColumnMapping(pubId, pubName, subName);
                userColMapping.put(1, implicitColumnMapping);
                inMemoryAppliedMapping = getInMemoryColumnMapping(pubId, pubName, subName);
                userColMapping.put(2, inMemoryAppliedMapping);
            }
            return userColMapping;
        } catch (SQLException sqe) {
            logger.log(Level.SEVERE, String.format("Error in getUserColumnMapping while retrieving user expressions "
                    + "from user column mapping table. %s", sqe));
            throw new RepException(sqe.getMessage());
        }
    }

    public List<String> getUserColumnExpressions(Long pubId,
                                                        String pubName,
                                                        String subName,
                                                        Map<Long, String> subIdToUserExpression) throws SQLException,
            RepException {

        List<String> userColumnMappingExpressions = new ArrayList<>();

        // With no expressions loaded the report is an empty list with no header line.
        if (subIdToUserExpression == null) {
            return userColumnMappingExpressions;
        }

        StringBuilder printExpression = new StringBuilder();
        List<SubInfo> multiSubInfo = loadSubInfo(pubId);

        for (SubInfo subInfo : multiSubInfo) {
            String subscriptionName = subInfo.getSubName();
            // Subscriptions with no user expression are left out of the report.
            String userExpression = subIdToUserExpression.get(subInfo.getSubId());

            // A null subName reports every subscription; otherwise the name is matched ignoring
            // case.
            if (userExpression != null && (subName == null || subName.equalsIgnoreCase(subscriptionName))) {
                // The builder is reused per row, so it must be cleared first or rows would run
                // together.
                printExpression.setLength(0);
                String pubNameToSubExpression = printExpression.append(pubName).append(":")
                                                               .append(subscriptionName)
                                                               .append(":")
                                                               .append(userExpression)
                                                               .toString();
                userColumnMappingExpressions.add(pubNameToSubExpression);
            }
        }

        // Sorting happens before the header is added so the header always stays at index 0.
        Collections.sort(userColumnMappingExpressions);

        // The header is added only when at least one row exists, so callers can test for
        // emptiness.
        if (!userColumnMappingExpressions.isEmpty()) {
            userColumnMappingExpressions.add(0, "Publication name:Subscription name:User expressions");
        }

        return userColumnMappingExpressions;
    }

    /**
     * Rows read pub:sub:incompatible-->compatible, both types lowercased, for example
     * "p1:s1:clob-->text" for a CLOB key mapped to TEXT.
     */
    public List<String> getImplicitColumnMapping(Long pubId,
                                                        String pubName,
                                                        String subName) throws SQLException, RepException {

        Map<Long, Map<DataType, ImmutablePair<DataType, String>>> subIdToImpliciDataTypeMap =
                getSubIdToImpicitCustomMap(pubId);
        List<String> implicitColumnMapping = new ArrayList<>();
        if (subIdToImpliciDataTypeMap == null) {
            return implicitColumnMapping;
        }
        StringBuilder printExpression = new StringBuilder();

        List<SubInfo> subInfoList = loadSubInfo(pubId);

        for (SubInfo subInfo : subInfoList) {
            String subscriptionName = subInfo.getSubName();
            Map<DataType, ImmutablePair<DataType, String>> implicitCustomColPairMap =
                    subIdToImpliciDataTypeMap.get(subInfo.getSubId());

            // A subscription with no entry in the map contributes no rows.
            if (implicitCustomColPairMap != null) {
                for(Map.Entry<DataType, ImmutablePair<DataType, String>> entry : implicitCustomColPairMap.entrySet()) {
                    DataType incompatibleDataType = entry.getKey();
                    ImmutablePair<DataType, String> customColTypePair = entry.getValue();

                    if (subName == null || subName.equalsIgnoreCase(subscriptionName)) {
                        printExpression.setLength(0);
                        String pubNameToImplicitMapping = printExpression.append(pubName)
                                                                         .append(":")
                                                                         .append(subscriptionName)
                                                                         .append(":")
                                                                         .append(incompatibleDataType.toString().toLowerCase())
                                                                         .append("-->")
                                                                         .append(customColTypePair.getKey().toString().toLowerCase())
                                                                         .toString();
                        implicitColumnMapping.add(pubNameToImplicitMapping);
                    }
                }
            }
        }

        Collections.sort(implicitColumnMapping);

        if (!implicitColumnMapping.isEmpty()) {
            implicitColumnMapping.add(0,
                    "Publication name:Subscription name:Database incompatible datatype-->Database compatible datatype");
        }

        return implicitColumnMapping;
    }

    /**
     * Lists every column whose data type is overridden for a subscription, one row per table,
     * column and subscription.
     */
    public List<String> getInMemoryColumnMapping(Long pubId,
                                                        String pubName,
                                                        String subName) throws SQLException, RepException {

        List<String> inMemoryColumnMappingExpressions = new ArrayList<>();
        StringBuilder printExpression = new StringBuilder();

        List<SubInfo> multiSubInfo = loadSubInfo(pubId);
        Publication pub = getPublication(pubId);
        ArrayList<ITable> pubTableList = pub.getTablesList();

        for (ITable table : pubTableList) {
            ArrayList<Column> columnList = table.getColumns();
            for (Column column : columnList) {
                for (SubInfo subInfo : multiSubInfo) {
                    DataType targetDbDataType = column.getSubIdToTargetDbCustomDataType(subInfo.getSubId());
                    // Only columns that carry a custom target type for this subscription are
                    // reported, filtered by subName as in the other reports.
                    if (targetDbDataType != null && (subName == null || subName.equalsIgnoreCase(subInfo.getSubName()))) {
                        printExpression.setLength(0);
                        printExpression.append(pubName).append(":")
                                       .append(subInfo.getSubName()).append(":")
                                       .append(table.getFullName()).append(":")
                                       .append(column.getName()).append(":")
                                       .append(column.getDataTypeString().toLowerCase())
                                       .append("-->")
                                       .append(targetDbDataType.toString().toLowerCase());
                        inMemoryColumnMappingExpressions.add(printExpression.toString());
                    }
                }
            }
        }

        // Sort first, then insert the header at the front, matching the other two reports.
        Collections.sort(inMemoryColumnMappingExpressions);

        if (!inMemoryColumnMappingExpressions.isEmpty()) {
            inMemoryColumnMappingExpressions.add(0,
                    "Publication name:Subscription name:Table name:Column name:Source datatype-->Target datatype");
        }

        return inMemoryColumnMappingExpressions;
    }

    /**
     * Opens a publisher database connection just for this lookup.
     */
    public Map<Long, String> getCustomMappingWithPubId(Long pubId) throws SQLException, RepException {

        Connection pubDBConn;
        Map<Long, String> subIdToUserExpression;
        Publication pub;
        pubDBConn = null;

        try {
            pub = getPublication(pubId);
            pubDBConn = ConnectionManager.getInstance().getPublisherConnection(pub.getPubDBId()).getConnection();
            subIdToUserExpression = getCustomColMapExpression(pubDBConn, pubId, pub.getDatabaseMode());
        } finally {
            RREPConnection.closeConnection(pubDBConn);
        }

        return subIdToUserExpression;
    }

    /**
     * Errors are logged and swallowed, so callers get whatever entries were collected before the
     * failure, possibly an empty map.
     */
    public Map<Long, Map<DataType, ImmutablePair<DataType, String>>> getSubIdToImpicitCustomMap(Long pubId) {
        Map<Long, Map<DataType, ImmutablePair<DataType, String>>> subIdToImpliciDataTypeMap = new HashMap<>();

        try {
            List<SubInfo> subInfoList = loadSubInfo(pubId);
            List<DBConnInfo> dbConnInfoList = loadSubDBConnInfo(pubId.longValue(), false);

            for (DBConnInfo dbConnInfo : dbConnInfoList) {
                // Only Oracle subscriber databases get implicit type mappings; all other database
                // types are skipped.
                if (DATABASE_TYPE.getDatabaseType(dbConnInfo.getDbType()) != DATABASE_TYPE.ORACLE) {
                    continue;
                }

                for (SubInfo subInfo : subInfoList) {
                    // A subscription is paired with the subscriber database whose id matches its
                    // subscription database id.
                    if (subInfo.getSubDBId() == dbConnInfo.getDBId()) {
                        setSubIdToImplicitDataTypeInMap(dbConnInfo, subInfo, subIdToImpliciDataTypeMap);
                    }
                }
            }
        } catch (RepException | SQLException ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
        }

        return subIdToImpliciDataTypeMap;
    }

    /**
     * The compatible types depend on both the target database type and its major version, so a
     * live connection is needed to read the version.
     */
    public void setSubIdToImplicitDataTypeInMap(DBConnInfo dbConnInfo,
                                                       SubInfo subInfo,
                                                       Map<Long, Map<DataType, ImmutablePair<DataType, String>>>
                                                               subIdToImpliciDataTypeMap) throws RepException {

        Connection conn = null;

        try {
            conn = ConnectionManager.getInstance().getSubscriberConnection(dbConnInfo.getDBId()).getConnection();
                Map<DataType, ImmutablePair<DataType, String>> sourceTypeToTargeTypePair = PublisherUtil
                        .getTargetDbCompatibleDataType(DATABASE_TYPE.getDatabaseType(dbConnInfo.getDbType()),
                                conn.getMetaData()
                                    .getDatabaseMajorVersion());

                // A null result leaves the subscription out of the map instead of storing null.
                if (sourceTypeToTargeTypePair != null) {
                    subIdToImpliciDataTypeMap.put(subInfo.getSubId(), sourceTypeToTargeTypePair);
                }
        } catch (SQLException sqle) {
            // A failure to reach the subscriber is reported as a node-down error.
            String[] replicateStrings = {"SMR", sqle.getMessage()};
            throw new RepException("replicate_ddl_node_down", replicateStrings);
        } finally {
            RREPConnection.closeConnection(conn);
        }
    }

    /**
     * Stores the caller's map reference as given.
     */
    @Override
    public void setSubIdToImpicitCustomMap(Map<Long,
                                                   Map<DataType, ImmutablePair<DataType, String>>> subIdToImplicitCustomColMap) {
        this.subIdToImplicitCustomColMap = subIdToImplicitCustomColMap;
    }

    public static Long getPubDBId(Long pubId) throws RepException {

          try {
                RREPConnection rrepConn = ConnectionManager.getInstance().getControlDBConnection();
                // Without a control database connection there is nowhere to look up the
                // publication.
                if (null == rrepConn) {
                    String[] replicateStrings = {"Reason: Controller database connectivity information is not defined."};
                    throw new RepException("ctrl_db_not_found_error", replicateStrings);
                }

                String pubControlSchema = ConnectionManager.getInstance().getCtrlDBType().getPubDBCtrlSchemaQualifier();

                // The schema qualifier is placed directly before xdb_publications, so any
                // separator has to be part of the qualifier itself.
                String query =  QUERY_PUBLICATION_DB_ID.replace("@CONTROL_SCHEMA", pubControlSchema);

                // Connection and statement are closed by try-with-resources on every path,
                // including the not-found throw.
                try (Connection conn = rrepConn.getConnection();
                     PreparedStatement st = conn.prepareStatement(query))
                {
                    st.setLong(1, pubId);
                    try (ResultSet rs = st.executeQuery()) {
                        if (rs.next()) {
                            return rs.getLong(1);
                        }else {
                            // An unknown pub_id throws instead of returning null; this
                            // RepException is not caught by the SQLException handler below.
                            throw new RepException("publisher.publication_not_found", new Object[]{pubId});
                        }
                    }
                }
            }catch (SQLException sqle) {
                throw new RepException("general.database_id_not_found", new Object[]{sqle.getMessage()});
        }

    }
}
