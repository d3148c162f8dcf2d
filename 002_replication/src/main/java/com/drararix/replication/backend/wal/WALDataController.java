package com.drararix.replication.backend.wal;
import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.backend.ReplicationHandler;
import com.drararix.replication.backend.TxQuery;
import com.drararix.replication.backend.TxSet;
import com.drararix.replication.backend.Utility;
import com.drararix.replication.backend.dao.publisher.IPublisher;
import com.drararix.replication.backend.dao.publisher.PublisherDAO;
import com.drararix.replication.backend.lpq.TYPE_p_pg_conn;
import com.drararix.replication.backend.metadata.Column;
import com.drararix.replication.backend.metadata.ITable;
import com.drararix.replication.backend.metadata.Publication;
import com.drararix.replication.common.DBConnInfo;
import com.drararix.replication.common.RepException;
import com.drararix.replication.common.ServerConf;
import com.drararix.replication.common.ServerConfProperty;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.TraversalHandler;
import org.apache.cayenne.exp.parser.ASTObjPath;
import org.apache.cayenne.exp.parser.ConditionNode;
import org.apache.commons.collections.Transformer;
import org.mapdb.DB;
import org.mapdb.DBMaker;

public class WALDataController implements Serializable, ILPQConnectionMonitor {
    private static final Logger logger = Logger.getLogger(WALDataController.class.getName());
    private static final long serialVersionUID = -3663073097794200203L;
    private static final String PUB_SLOT_LAST_ACK_LSN_KEY = "{0}_slot_last_ack_lsn";
    public static Map<String, String> customCharacterMapping = null;
    public static Properties pg2JavaEncodingMapping = null;
    private static final String OFFHEAP_TXSET_MAP_FILE_NAME_PATTERN = "map_txset_{0}_{1}_{2}";
    private static final String OFFHEAP_TXSET_GROUP_MAP_FILE_NAME_PATTERN = "map_txset_group_{0}_{1}_{2}";
    private volatile boolean reloadTargetDBList = false;
    /**
     * Matches the per-change header of the test_decoding output, e.g. "table public.emp: UPDATE:
     * ". Schema and table may each be a plain identifier or a double-quoted name. Only INSERT,
     * UPDATE and DELETE are accepted.
     */
    private final Pattern walDataHeaderPattern = Pattern.compile("table\\s(([_a-zA-Z][_0-9a-zA-Z]*)|([\\\"][^\\\"]*[\\\"])+)[.](([_a-zA-Z][_0-9a-zA-Z]*)|([\\\"][^\\\"]*[\\\"])+)[:]\\s(INSERT|UPDATE|DELETE)[:][\\s]*");
    private static Map<String, String> filterMap = new HashMap<>();
    private static Map<String, List> filterJsonPropertyMap = new HashMap<>();
    /**
     * Flag 256 is Pattern.UNICODE_CHARACTER_CLASS, so \w also matches non-ASCII letters in column
     * names. Each match is one column entry name[type]:value, where the type may carry a second
     * dotted part and a trailing [] for arrays. The value is either a single-quoted literal with
     * '' as the quote escape (optionally prefixed by B) or an unquoted run of non-space, non-quote
     * characters. For example, id[integer]:1 or name[text]:'O''Brien'.
     */
    private final Pattern walDataBodyPattern = Pattern.compile("((([\"][^\"]*[\"])|([\\w\\$]+))[\\[]([\"]?((\\w+(\\s*\\w+)*?)(\\[\\s*\\])?)[\"]?(\\.[\"]?((\\w+(\\s*\\w+)*?)(\\[\\s*\\])?)[\"]?)?)[\\]][:]((B)?(([']('')*[^']*['])+)|([^\\s'])+))+",
            256);

    private BlockingQueue<WALStreamData> walDataQueue;
    private WALStreamLogger walStreamLogger;
    private ExecutorService executorService;
    private WALDataReceiver walDataReceiver;
    private ExecutorService walDataSyncTaskExecuter = null;
    private String replicationSlotName = null;
    private TYPE_p_pg_conn srcDBNativeConn;
    private TYPE_p_pg_conn srcDBExportedSnapshotConn = null;
    /**
     * The header and body patterns above follow this plugin's text output format.
     */
    private static final String DECODE_PLUGIN = "test_decoding";

    private final ConcurrentSkipListMap<WALTx, WALData> walTxMap;
    private final ConcurrentSkipListMap<Long, TxSet> walTxSetMap;
    private final Map<Long, List<Long>> targetDBTxSetMap;
    private final Publication publication;
    private final IPublisher publisher;
    private final ReplicationHandler repHandler;

    private volatile long activeXId = 0;
    private volatile long lastParsedXId = 0;
    private volatile long lastDiscardedXId = 0;

    private volatile WALTx activeWALTx = null;
    private volatile WALData activeWALData = null;

    private volatile long txSetLastTxId = 0;

    private volatile long lastParsedSequenceId = 0;
    private volatile long txSetLastTxParsedSequenceId = 0;
    private volatile long txQueryParsedSequenceId = 0;
    private long lastWALTxParsedTime = 0;
    private long logParsedActivityTime = 0;
    private long parsedWALChunckCount = 0;
    private long lastWALChunckParsedTime = 0;
    private volatile long lastAcknowledgedLSN = 0;
    private volatile long lastDiscardedLSN = 0;
    private volatile long exportedSnapshotWALLSN = 0;
    private String exportedSnapshotId = null;

    private volatile long lastAcknowledgedLSNTime = 0;

    private volatile WALTx lastWALTxWithConflictProcessed = null;

    private volatile boolean lastTxSetHasTxWithPartialChanges = false;

    private volatile long lastTxSetId = 0;

    private volatile long parentTxSetIdWithMultiSetAssociation = 0;

    private static int TX_SET_MAX_SIZE = 10000;
    private final boolean isRealTime = false;
    private static final String EXIT_PARSE_WAL_DATA = "EXIT_PARSE_WAL_DATA";
    private static final String REPLICATION_ORIGIN_SESSION_RESET_QUERY = "SELECT pg_replication_origin_session_reset()";
    private static final String REPLICATION_ORIGIN_SESSION_SETUP_QUERY = "SELECT pg_replication_origin_session_is_setup()";
    protected static boolean OFFHEAP_TIMESTAMP_CHECK = true;
    private static int MULTI_TX_SET_SPLIT_THRESHOLD = 50000;
    private boolean pendingTxSetThresholdBlockState = false;
    public String lockedTableFullName = null;

    private volatile boolean txSetCreationInProgress = false;
    private final Object txSetCreationInProgressLock = new Object();
    private final WALLsnPtr walLsnPtr;
    private volatile boolean isStreamingInProgress = false;
    Connection walDataRecieverConnection;
    private DBConnInfo pubDBConnInfo;
    private RepConstants.REPLICATION_GROUP repGroup;
    private long dbId;
    private static HashMap<Long, WALDataController> walDataControllerInstanceMapSMR = new HashMap<>();
    private static HashMap<Long, WALDataController> walDataControllerInstanceMapMMR = new HashMap<>();
    private CopyOnWriteArrayList<Long> targetDBList;
    private Map<Long, List<TxQuery>> txSetPersistenceMap = null;
    private Map<Long, List<Long>> txSetGroupPersistenceMap = null;
    /**
     * Relative to the process working directory, so the files land in an xdata directory beside
     * it.
     */
    private static final String PERSISTENCE_DATA_PATH = ".." + File.separatorChar + "xdata" + File.separatorChar;
    /**
     * All locks are fair, so waiting threads acquire them in arrival order.
     */
    private final ReentrantLock syncLock = new ReentrantLock(true);
    private final ReentrantLock txSetCreationLock = new ReentrantLock(true);
    private final ReentrantLock txMapClearLock = new ReentrantLock(true);
    private final ReentrantLock feedbackLock = new ReentrantLock(true);
    private final Object txSetThresholdLock = new Object();
    private final ReentrantLock startStreamingLock = new ReentrantLock(true);
    private final ReentrantLock offheapDataReplicationLock = new ReentrantLock(true);
    private final ReentrantLock tableFilterClauseCheckLock = new ReentrantLock(true);
    private volatile boolean lastReplicatedTxSetXIDAcknowleded = false;
    private volatile boolean inconsistentTxSetStatusCheck = false;
    private boolean walStreamAbnormalTermination = false;
    private boolean breakTxSetCreation = false;
    private boolean isStreamingLocked = false;
    private String filterColumnName;
    private String divisor;
    private String modValue;
    private final Object alterDDLLock = new Object();
    /**
     * Static, so the flag is shared by every controller in the JVM.
     */
    private static boolean alterTableDDLCompleted = true;

    static {
        String jvmOpt = System.getProperty("walStreamQueueLimit");
        jvmOpt = System.getProperty("walTxSetCreationInterval");
        MULTI_TX_SET_SPLIT_THRESHOLD = ServerConf.getPositiveOrZeroIntProperty(ServerConfProperty.MULTI_TX_SET_SPLIT_THRESHOLD);
        // Only "true" or "false", in any case, change the flag; any other value leaves the default
        // of true.
        jvmOpt = System.getProperty("offheapTimeStampCheck");
        if (jvmOpt != null) {
            if (jvmOpt.equalsIgnoreCase("true")) {
                OFFHEAP_TIMESTAMP_CHECK = true;
            } else if (jvmOpt.equalsIgnoreCase("false")) {
                OFFHEAP_TIMESTAMP_CHECK = false;
            }
        }
        // A threshold of zero is left as zero, since only positive values are compared. For
        // example, a threshold of 5000 with a set size of 10000 is raised to 10000.
        TX_SET_MAX_SIZE = ReplicationHandler.getTxSetMaxSize();
        // the split threshold may not be smaller than a single transaction set
        if (MULTI_TX_SET_SPLIT_THRESHOLD > 0 && MULTI_TX_SET_SPLIT_THRESHOLD < TX_SET_MAX_SIZE) {
            logger.log(Level.INFO,
                    "The MULTI_TX_SET_SPLIT_THRESHOLD value {0} is less than TX_SET_MAX_SIZE value {1}, setting it equal to TX_SET_MAX_SIZE.",
                    new Object[]{String.valueOf(MULTI_TX_SET_SPLIT_THRESHOLD), String.valueOf(TX_SET_MAX_SIZE)});
            MULTI_TX_SET_SPLIT_THRESHOLD = TX_SET_MAX_SIZE;
        }
    }

    public static boolean hasAlterTableDDLCompleted() {
        return alterTableDDLCompleted;
    }

    public static void setAlterTableDDLCompleted(boolean alterTableDDLCompleted) {
        WALDataController.alterTableDDLCompleted = alterTableDDLCompleted;
    }

    public Object getAlterDDLLock() {
        return alterDDLLock;
    }

    public void setBreakTxSetCreation(boolean breakTxSetCreation) {
        this.breakTxSetCreation = breakTxSetCreation;
    }

    public void setInconsistentTxSetStatusCheck(boolean inconsistentTxSetStatusCheck) {
        this.inconsistentTxSetStatusCheck = inconsistentTxSetStatusCheck;
    }

    public boolean isPendingTxSetThresholdBlockState() {
        return pendingTxSetThresholdBlockState;
    }

    public String getLockedTableFullName() {
        return lockedTableFullName;
    }

    public void setLockedTableFullName(String lockedTableFullName) {
        this.lockedTableFullName = lockedTableFullName;
    }

    /**
     * The lock is a ReentrantLock, so it is held per thread and may be re-entered. Callers pair
     * this with unlockTxSetCreation on the same thread.
     */
    public void lockTxSetCreation(String callingMethodName) {
        Utility.lock(txSetCreationLock, callingMethodName, "txSetCreationLock");
    }

    public void unlockTxSetCreation(String callingMethodName) {
        Utility.unLock(txSetCreationLock, callingMethodName, "txSetCreationLock");
    }

    /*
     * Orders objects by the value of their getSyncID() method, looked up reflectively.
     */
    private class TxQueryVOComparator implements Comparator<Object> {
        @Override
        public int compare(Object o1, Object o2) {
            try {
                // Returns -1 when o1 has the smaller sync id, 0 when the ids are equal, and 1
                // otherwise. Any reflection failure is logged and yields a negative result, so o1
                // sorts first.
                if ((Long) o1.getClass().getMethod("getSyncID").invoke(o1)
                        < (Long) o2.getClass().getMethod("getSyncID").invoke(o2)) {
                    return -1;
                }
                if ((Long) o1.getClass().getMethod("getSyncID").invoke(o1)
                        <= (Long) o2.getClass().getMethod("getSyncID").invoke(o2)) {
                    return 0;
                }
                return 1;
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException ex) {
                Logger.getLogger(WALDataController.class.getName()).log(Level.SEVERE, null, ex);
                return -2;
            }
        }
    }

    private class TxQueryComparator implements Comparator<TxQuery> {
        @Override
        public int compare(TxQuery o1, TxQuery o2) {
            // Compares instead of subtracting, so large sequence ids cannot overflow into a wrong
            // sign. Ordering is ascending by parsed sequence id.
            if (o1.getParsedSequenceId() < o2.getParsedSequenceId()) {
                return -1;
            }
            if (o1.getParsedSequenceId() > o2.getParsedSequenceId()) {
                return 1;
            }
            return 0;
        }
    }

    private WALDataController(IPublisher publisher, Publication publication, DBConnInfo pubDBInfo, RepConstants.REPLICATION_GROUP repGroup) {
        executorService = Executors.newFixedThreadPool(5);
        walTxMap = new ConcurrentSkipListMap<>();
        walTxSetMap = new ConcurrentSkipListMap<>();
        walLsnPtr = new WALLsnPtr();

        // Wrapped because the target database lists are touched from several threads; iterating
        // still needs the map's own monitor.
        targetDBTxSetMap = Collections.synchronizedMap(new HashMap<>());
        this.publisher = publisher;
        this.publication = publication;
        this.pubDBConnInfo = pubDBInfo;
        this.repGroup = repGroup;
        this.dbId = pubDBConnInfo.getDBId();

        this.targetDBList = new CopyOnWriteArrayList<>();
        this.repHandler = new ReplicationHandler((PublisherDAO) this.publisher);

        // Both maps are only reattached when their files already exist; otherwise they stay null.
        // Any failure, including an Error, is logged and construction continues with null maps.
        try {
            initializeOffHeapTxSetMap(true);
            initializeOffHeapTxSetGroupMap(true);
        } catch (RepException | Error re) {
            logger.log(Level.SEVERE, "Unable to create offheap persistence map file. Reason: {0}", re.getMessage());
        }
        this.repHandler.setParentWALDataController(this);
    }

    private boolean isEnableCtrlDBReplicationOrigin() {
        // A missing or any non-"true" value (case-insensitive) disables the option.
        boolean enableCtrlDBReplicationOrigin = Boolean.parseBoolean(ServerConf.getProperty(ServerConfProperty.ENABLE_CTRL_DB_REPLICATION_ORIGIN));
        return enableCtrlDBReplicationOrigin;
    }

    private String getOffHeapTxSetMapFileName() {
        // String.valueOf keeps MessageFormat from applying number grouping. Publication 3, db 7
        // and OID 16384 give "map_txset_3_7_16384", not "16,384".
        return MessageFormat.format(OFFHEAP_TXSET_MAP_FILE_NAME_PATTERN, String.valueOf(publication.getId()), String.valueOf(pubDBConnInfo.getDBId()), String.valueOf(pubDBConnInfo.getDBOID()));
    }

    private String getOffHeapTxSetGroupMapFileName() {
        return MessageFormat.format(OFFHEAP_TXSET_GROUP_MAP_FILE_NAME_PATTERN, String.valueOf(publication.getId()), String.valueOf(pubDBConnInfo.getDBId()), String.valueOf(pubDBConnInfo.getDBOID()));
    }

    private void initializeOffHeapTxSetMap(boolean skipIfNoExistingFile) throws RepException {
        this.txSetPersistenceMap = initializeOffHeapMap(this.txSetPersistenceMap, getOffHeapTxSetMapFileName(), skipIfNoExistingFile, false);
    }

    private void removeOffHeapMap(Map offHeapMap, String persistenceFileName) throws RepException {
        // A null map means it was never opened, so its file is left on disk even if it exists.
        // Otherwise the entries are cleared before the file is deleted.
        if (offHeapMap != null) {
            offHeapMap.clear();
            String persistenceFilePath = PERSISTENCE_DATA_PATH + persistenceFileName;
            Path filePath = Paths.get(persistenceFilePath);
            try {
                Files.deleteIfExists(filePath);
            } catch (IOException ioe) {
                throw new RepException(ioe);
            }
        }
    }

    private void removePersistenceData() throws RepException {
            removeOffHeapMap(txSetGroupPersistenceMap, getOffHeapTxSetGroupMapFileName());
            removeOffHeapMap(txSetPersistenceMap, getOffHeapTxSetMapFileName());
    }

    private void initializeOffHeapTxSetGroupMap(boolean skipIfNoExistingFile) throws RepException {
        this.txSetGroupPersistenceMap = initializeOffHeapMap(this.txSetGroupPersistenceMap, getOffHeapTxSetGroupMapFileName(), skipIfNoExistingFile, true);
    }

    private Map initializeOffHeapMap(Map offHeapMap, String persistenceFileName, boolean skipIfNoExistingFile, boolean isTree)
            throws RepException {
        String persistenceFilePath = PERSISTENCE_DATA_PATH + persistenceFileName;
        try {
            logger.log(Level.INFO, "Initializing off-heap map {0}...", new Object[]{persistenceFileName});
            Path filePath = Paths.get(persistenceFilePath);
            boolean persistenceFileExists = Files.exists(filePath, new LinkOption[]{LinkOption.NOFOLLOW_LINKS});
            // Returns null here, not the map passed in, so a caller assigning the result drops any
            // earlier reference.
            if (skipIfNoExistingFile && !persistenceFileExists) {
                return null;
            }
            File dbFile = new File(persistenceFilePath);
            if (!dbFile.getParentFile().exists()) {
                dbFile.getParentFile().mkdirs();
            }
            // The file is closed on JVM shutdown, stored compressed and cached with hard
            // references.
            DBMaker dbMaker = DBMaker.newFileDB(dbFile).closeOnJvmShutdown().compressionEnable().cacheHardRefEnable();
            DB db = dbMaker.make();
            // The group map is a tree map so its keys stay sorted; the txset map is a hash map.
            // The collection name inside the file is the file name itself.
            if (isTree) {
                if (db.exists(persistenceFileName)) {
                    offHeapMap = db.getTreeMap(persistenceFileName);
                } else {
                    offHeapMap = db.createTreeMap(persistenceFileName).make();
                }
            } else if (db.exists(persistenceFileName)) {
                offHeapMap = db.getHashMap(persistenceFileName);
            } else {
                offHeapMap = db.createHashMap(persistenceFileName).make();
            }
            String osName = System.getProperty("os.name").toLowerCase();
            if (osName.contains("windows")) {
                logger.log(Level.INFO, "Skipping explicit file permission settings of off-heap file for Windows OS: {0}", osName);
            } else if (!persistenceFileExists) {
                Utility.setFilePermissions(persistenceFilePath, "rwx------");
            }
            logger.log(Level.INFO, "Initialization of off-heap map {0} completed.", new Object[]{persistenceFileName});
        } catch (IOException ioe) {
            throw new RepException("Failed to initialize off-heap map {0}. Reason: {1}", new Object[]{persistenceFileName, ioe.getMessage()});
        }
        return offHeapMap;
    }

    private class WALFilterExpTransformer implements Transformer {

        final ITable filterTable;
        Column contextColumn = null;

        public WALFilterExpTransformer(ITable filterTable) {
            this.filterTable = filterTable;
        }

        /*
         * Invoked for each node during a traverseWith operation.
         * The column a String or Object[] value belongs to is not known exactly here,
         * so the last column seen in the expression is kept as contextColumn and
         * used to convert the values that follow it.
         */
        @Override
        public Object transform(Object object) {
            // parse only for leaf and not for whole expression
            if (object instanceof ASTObjPath) {
                contextColumn = filterTable.getColumnByName(object.toString());
            } else if (object instanceof String || object instanceof Integer) {
                // Values seen before any column, or after a name that matches no column, are left
                // unconverted.
                if (contextColumn != null) {
                    object = transformExpValue(object, contextColumn);
                }
            } else if (object instanceof Object[]) {
                if (contextColumn != null) {
                    Object[] objectItems = (Object[]) object;
                    int index = 0;
                    for (Object objectItem : objectItems) {
                        if (objectItem instanceof String) {
                            objectItems[index] = transformExpValue(objectItem, contextColumn);
                        }
                        index++;
                    }
                    return objectItems;
                }
            } else if (object instanceof ConditionNode) {
                // A new condition clears the column context, so a value in one condition is never
                // converted using the column of the previous one.
                contextColumn = null;
            }
            return object;
        }

        private Object transformExpValue(Object object, Column contextColumn) {
            switch (contextColumn.getDataType()) {
                case MONEY:
                    if (contextColumn.isMoney()) {
                        String moneyValue = object.toString().trim();
                        // Double.valueOf accepts a trailing D type suffix, so "12.50" becomes
                        // "12.50D" and parses to 12.5.
                        moneyValue = moneyValue + 'D';
                        return Double.valueOf(moneyValue);
                    }
                    break;
                case RANGE_TYPES:
                    if (contextColumn.isDateRange() || contextColumn.isTimestampRange()) {
                        // Date and timestamp ranges are rendered in GMT. On a parse failure the
                        // original value is kept.
                        try {
                            return Utility.formatPGDateRange(object.toString(), "dd-MM-yyyy HH:mm:ss.SSS", TimeZone.getTimeZone("GMT"));
                        } catch (ParseException pe) {
                            logger.log(Level.SEVERE, "Failed to format daterange type value.", pe);
                        }
                    }
                    break;
                case DATE:
                case TIME:
                case TIMESTAMP:
                    String dateTimeValue = object.toString();
                    try {
                        // The zone offset hour is normalized to two digits before parsing in GMT.
                        // On failure the original string is kept.
                        dateTimeValue = Utility.convertTZHourToTwoDigits(dateTimeValue);
                        return Utility.parseDate(dateTimeValue, TimeZone.getTimeZone("GMT"), true);
                    } catch (ParseException pe) {
                        logger.log(Level.WARNING, "Failed to parse date/time string {0}. Reason: {1}", new Object[]{dateTimeValue, pe.getMessage()});
                    }
                    break;
                default:
                    return object;
            }
            return object;
        }
    }

    private class WALFilterExpTraversalHandler implements TraversalHandler {

        ITable filterTable;
        Column contextColumn;

        public WALFilterExpTraversalHandler(ITable filterTable) {
            this.filterTable = filterTable;
        }

        @Override
        public void startNode(Expression node, Expression parentNode) {
            logger.log(Level.CONFIG, "Starting children processing for node {0} ...", node.expName());
        }

        @Override
        public void objectNode(Object leaf, Expression parentNode) {
            logger.log(Level.CONFIG, "A non-expression leaf node for parent node {0} encountered...", parentNode.expName());
            // Every non-expression leaf is looked up as a column name of the filter table.
            contextColumn = filterTable.getColumnByName(leaf.toString());
        }

        @Override
        public void finishedChild(Expression node, int childIndex, boolean hasMoreChildren) {
            logger.log(Level.CONFIG, "Child node for expression {0} visited.", node.expName());
        }

        @Override
        public void endNode(Expression node, Expression parentNode) {
            logger.log(Level.CONFIG, "Finished children processing for node {0} ...", node.expName());
        }

    }
}
