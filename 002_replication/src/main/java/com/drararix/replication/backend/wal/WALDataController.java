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
import com.drararix.replication.backend.dao.connection.ConnectionManager;
import com.drararix.replication.backend.dao.connection.RREPConnection;
import com.drararix.replication.backend.dao.dbhandler.DBHandler;
import com.drararix.replication.backend.lpq.ConnStatusType;
import com.drararix.replication.backend.lpq.ExecStatusType;
import com.drararix.replication.backend.lpq.LPQProxy;
import com.drararix.replication.backend.lpq.TYPE_p_pg_result;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import com.drararix.replication.backend.PubRepRun;
import com.drararix.replication.backend.PubRepStat;
import com.drararix.replication.backend.RepStatMonitor;
import com.drararix.replication.backend.TableRepRun;
import java.sql.PreparedStatement;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import com.drararix.replication.backend.dao.publisher.PubDBNode;
import com.drararix.replication.backend.upgrade.UpgradeController;
import java.util.concurrent.LinkedBlockingQueue;
import com.drararix.replication.backend.MMRReplicationController;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.ConcurrentNavigableMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import com.drararix.replication.backend.RepConstants.DATABASE_TYPE;
import com.drararix.replication.backend.RepConstants.REPLICATION_GROUP;
import com.drararix.replication.backend.RepConstants.REPLICATION_STATUS;
import com.drararix.replication.backend.dao.dbhandler.PGDBHandler;
import com.drararix.replication.backend.dao.subscriber.SubscriberDAO;
import java.sql.Timestamp;
import org.mapdb.BTreeMap;
import org.mapdb.HTreeMap;
import com.drararix.replication.backend.ConflictController;
import com.drararix.replication.common.TableFilter;
import com.drararix.replication.common.TableFilterRule;
import java.util.function.Function;
import java.util.regex.Matcher;
import org.apache.cayenne.exp.ExpressionException;
import org.apache.cayenne.exp.ExpressionFactory;
import com.drararix.replication.backend.dao.publisher.PublisherUtil;
import com.drararix.replication.backend.dao.publisher.DDLChangeDetector;
import java.util.Calendar;
import java.util.TreeMap;
import com.drararix.replication.common.Messages;
import java.math.BigInteger;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

/**
 * Streams WAL changes for one publication on the publication database and manages the PostgreSQL
 * replication origins and slot it uses. Stopping and starting the stream are serialized through
 * startStreamingLock.
 * <p>
 * Starts streaming from a publication database's replication slot. It runs the stream logger plus
 * the parse, transaction set and heartbeat tasks on a shared executor, and a separate pool for
 * per-target data sync.
 * <p>
 * Keeps per-target queues of pending tx sets in off-heap maps: one map holds each tx set's query
 * list by tx set ID, the other lists pending tx set IDs per target DB ID.
 * <p>
 * Groups parsed WAL transactions, kept in commit-parse order, into numbered tx sets and records
 * which target databases each set must reach. Set creation and target-mapping removal are
 * serialized by txSetCreationLock.
 * <p>
 * WAL stream data chunks {@link WALStreamData} are taken from the wal data
 * queue {@link WALDataController#walDataQueue} and parsed.
 * <p>
 * This class maintains output data structures {@link WALTx} and
 * {@link WALData} that represent a parsed WAL transaction and are stored in
 * {@link WALDataController#walTxMap}. WALTx represents header transaction
 * data, and WALData contains the transaction data as a sequence of txQuery
 * objects representing each DML statement. A transaction with too many row
 * changes is split into multiple WALTx and WALData pairs.
 * <p>
 * Tracks WAL streaming state for a replication slot.
 */
public class WALDataController implements Serializable, ILPQConnectionMonitor {
    /**
     * Shared by every instance; the inner classes and the anonymous task runnables log through it
     * as WALDataController.logger.
     */
    private static final Logger logger = Logger.getLogger(WALDataController.class.getName());
    private static final long serialVersionUID = -3663073097794200203L;
    /**
     * Same pattern that getPubSlotLastAcknowledgedLSNKey writes inline. MessageFormat fills {0}
     * with the publication id after String.valueOf, so publication 1234 gives the key
     * 1234_slot_last_ack_lsn and not a grouped 1,234_slot_last_ack_lsn, which is what a raw long
     * would produce.
     */
    private static final String PUB_SLOT_LAST_ACK_LSN_KEY = "{0}_slot_last_ack_lsn";
    // define static mapping for characters whose values should be mapped exactly as per db-java charset mismatch
    public static Map<String, String> customCharacterMapping = null;
    /**
     * Properties read from RepConstants.ENCODING_MAPPING_FILE by loadPG2JavaEncodingMapping during
     * startStreaming. It stays null after a failed read, which makes the next start try the file
     * again and makes getPG2JavaEncodingName answer null for every name in the meantime.
     */
    public static Properties pg2JavaEncodingMapping = null;
    /**
     * Off-heap file names carry the publication id, database id and database OID in that order,
     * e.g. publication 3 on database 5 with OID 16384 gives map_txset_3_5_16384 under
     * PERSISTENCE_DATA_PATH. The same string also names the map inside the MapDB file, so
     * reopening the file finds the map again by that name.
     */
    private static final String OFFHEAP_TXSET_MAP_FILE_NAME_PATTERN = "map_txset_{0}_{1}_{2}";
    /**
     * Companion file holding, per target database id, the persisted tx set ids that target still
     * has to receive; its name differs from the tx set file only by the _group part, so both files
     * of one controller sit side by side.
     */
    private static final String OFFHEAP_TXSET_GROUP_MAP_FILE_NAME_PATTERN = "map_txset_group_{0}_{1}_{2}";
    /**
     * Volatile so a change made on one thread is seen by the others; cleared once the target list
     * has been rebuilt.
     * Volatile, so a request made from another thread is seen by the next set creation, which
     * reloads the target list before cutting sets.
     */
    private volatile boolean reloadTargetDBList = false;
    /**
     * Matches the header of a test_decoding row line, such as table public.orders: UPDATE: . Group
     * 1 is the schema and group 4 the table, each either a plain identifier or a double-quoted one
     * kept with its quotes; group 7 is the operation. parseWAlStreamData runs it only on the text
     * up to the first operation token, so column values after that point can't change what it
     * finds.
     */
    private final Pattern walDataHeaderPattern = Pattern.compile("table\\s(([_a-zA-Z][_0-9a-zA-Z]*)|([\\\"][^\\\"]*[\\\"])+)[.](([_a-zA-Z][_0-9a-zA-Z]*)|([\\\"][^\\\"]*[\\\"])+)[:]\\s(INSERT|UPDATE|DELETE)[:][\\s]*");
    /**
     * Cache from a raw filter clause to its Cayenne-ready form, filled by
     * getExpressionCompatibleFilterClause. It is static, so equal clause texts on different
     * publications or controllers share one converted entry.
     */
    private static Map<String, String> filterMap = new HashMap<>();
    /**
     * Per raw filter clause, the dotted JSON property paths that were the first operand of a JSON
     * condition. applyFilterRule passes this list to getTableMappedValueObject so those paths are
     * present on the value objects the expression is evaluated on; clauses without JSON get an
     * empty list.
     */
    private static Map<String, List> filterJsonPropertyMap = new HashMap<>();
    /**
     * Matches one column item of a row body, name[type]:value, repeatedly. Group 2 is the column
     * name, plain or double-quoted; the type may be schema-qualified and end in [] for arrays;
     * group 15 is the value: an optional B prefix and one or more single-quoted runs, or a run
     * with no spaces or quotes. For id[integer]:5 name[text]:'O''Hara' the finds give (id, 5) and
     * (name, 'O''Hara'). Flag 256 is Pattern.UNICODE_CHARACTER_CLASS, so \w also accepts non-ASCII
     * letters in names.
     */
    private final Pattern walDataBodyPattern = Pattern.compile("((([\"][^\"]*[\"])|([\\w\\$]+))[\\[]([\"]?((\\w+(\\s*\\w+)*?)(\\[\\s*\\])?)[\"]?(\\.[\"]?((\\w+(\\s*\\w+)*?)(\\[\\s*\\])?)[\"]?)?)[\\]][:]((B)?(([']('')*[^']*['])+)|([^\\s'])+))+",
            256);

    /**
     * Hand-off between WALDataReceiver, which fills it, and parseWAlStreamData, which takes one
     * item per call. startStreaming replaces it on each start, unbounded when
     * WAL_STREAM_QUEUE_LIMIT is 0 and bounded otherwise; stopStreaming may push an
     * EXIT_PARSE_WAL_DATA item into it and then clears it.
     */
    private BlockingQueue<WALStreamData> walDataQueue;
    /**
     * Task that reads the replication connection. A new one is made per start, and stopStreaming
     * uses it as the monitor it waits on while the stream winds down.
     */
    private WALStreamLogger walStreamLogger;
    /**
     * Five threads, running the stream logger, parse, tx set creation and heartbeat tasks
     * submitted by startStreaming. A shut-down executor rejects new tasks, so stopStreaming
     * replaces it with a fresh pool right after shutting it down.
     */
    private ExecutorService executorService;
    private WALDataReceiver walDataReceiver;
    /**
     * Pool that runs one WALDataSyncTask per candidate target during synchronize.
     * initDataSyncTaskExecutor creates it and refuses when one exists;
     * shutdownDataSyncTaskExecutor nulls it, and its null check makes repeated shutdowns do
     * nothing.
     */
    private ExecutorService walDataSyncTaskExecuter = null;
    /**
     * Null means no slot is known to this controller. getReplicationSlotName and
     * isReplicationSlotExist fill it; both public and private dropReplicationSlot paths clear it,
     * which makes the next startStreaming verify the slot on the server before going on.
     */
    private String replicationSlotName = null;
    /**
     * libpq replication connection shared by slot creation, the stream logger and
     * commitExportedSnapshotTx. openReplicationConnection reopens it when it is missing, not OK,
     * or flagged by the libpq wrapper.
     */
    private TYPE_p_pg_conn srcDBNativeConn;
    /**
     * Second libpq connection used only by exportSnapshot, kept apart from the streaming
     * connection and released by closeExportedSnapshotConnection.
     */
    private TYPE_p_pg_conn srcDBExportedSnapshotConn = null;
    /**
     * Output plugin name; the slot creation statements in this class write the same name as a
     * literal.
     */
    private static final String DECODE_PLUGIN = "test_decoding";

    //Stores all parsed WALData indexed by WALTx object
    //Using thread safe implementation to keep memory
    //consistency for all threads reading the collection
    //Also, using multiple index key single map approach
    //instead of multi-tier one
    /**
     * Key value map between a WALTx and a WALData object. The WALData object
     * can represent more than one table changes, as they are encountered in
     * the same transaction, i.e. WALTx.
     * Transactions are kept sorted by WALTx order. The range queries above depend on this order.
     * Ordered by WALTx, so a tx set's tx range can be taken with subMap.
     */
    private final ConcurrentSkipListMap<WALTx, WALData> walTxMap;
    //Stores all created index TXSet using TXSet id
    private final ConcurrentSkipListMap<Long, TxSet> walTxSetMap;
    //Maps a target database id to the ids of the tx sets to be sent to it
    private final Map<Long, List<Long>> targetDBTxSetMap;
    private final Publication publication;
    private final IPublisher publisher;
    /**
     * Created per controller over the publisher cast to PublisherDAO; the constructor registers
     * this controller as its parent before returning.
     */
    private final ReplicationHandler repHandler;

    /**
     * Xid of the transaction between its BEGIN and COMMIT lines, 0 while none is open. A split
     * chunk keeps the same value, so every chunk of one transaction shares the xid.
     */
    private volatile long activeXId = 0;
    /**
     * Xid of the last WALData put into walTxMap. With lastParsedSequenceId it forms the inclusive
     * upper bound createTXSet uses, and the split code compares it with activeXId to tell the
     * first chunk of a transaction from later chunks.
     */
    private volatile long lastParsedXId = 0;
    /**
     * Xid of the last transaction dropped at COMMIT, skipped or empty; it is recorded together
     * with lastDiscardedLSN and only when the publication's DDL has not changed.
     */
    private volatile long lastDiscardedXId = 0;

    // Used to track latest tx and WAL data only
    private volatile WALTx activeWALTx = null;
    /**
     * Body of the open transaction. Rows are added to it as they are parsed; it moves into
     * walTxMap at COMMIT or when the split threshold closes a chunk, and is nulled afterwards.
     */
    private volatile WALData activeWALData = null;

    /**
     * Xid at the end of the last tx set. createTXSet also uses it as a marker: while startTxID
     * still equals it, the set being built has no first transaction yet.
     */
    private volatile long txSetLastTxId = 0;

    /**
     * Number of WALTx entries put into walTxMap since the last reset; each new entry gets the
     * previous value plus one as its parsed sequence id. createTXSet does nothing while it is 0 or
     * equals txSetLastTxParsedSequenceId, since nothing arrived after the last set.
     */
    private volatile long lastParsedSequenceId = 0;
    /**
     * Parsed sequence id at the end of the last tx set. createTXSet starts its next range just
     * after it, and takes the whole walTxMap while it is 0.
     */
    private volatile long txSetLastTxParsedSequenceId = 0;
    /**
     * Per-row counter, pre-incremented for each TxQuery, so the first row after a reset gets 1.
     * TxQueryComparator orders rows by it, and applyFilterRule matches value-object sync ids
     * against it through the parsedSequenceId property.
     */
    private volatile long txQueryParsedSequenceId = 0;
    /**
     * Wall-clock time of the last COMMIT line; it only appears in the set creation log.
     */
    private long lastWALTxParsedTime = 0;
    /**
     * Time of the last periodic activity log in parseWAlStreamData; the log repeats once more than
     * 30 seconds have passed since it.
     */
    private long logParsedActivityTime = 0;
    /**
     * Chunks taken from walDataQueue since the last reset, used to identify skipped chunks in log
     * messages.
     */
    private long parsedWALChunckCount = 0;
    /**
     * Time the last chunk was taken, 0 after a reset. The heartbeat skips its idle check while it
     * is 0, and synchronize measures a stalled channel from it when waiting for the rest of a
     * split transaction.
     */
    private long lastWALChunckParsedTime = 0;
    // Std Replication data
    private volatile long lastAcknowledgedLSN = 0;
    // Used to track latest WAL item sent to dispatch for discard
    private volatile long lastDiscardedLSN = 0;
    /**
     * Consistent-point LSN of an exported snapshot. With EXPORTED_SNAPSHOT_TX_CHECK on, rows of
     * publication tables at or below it are dropped by the parser, whose log calls them
     * pre-snapshot rows; 0 turns the test off.
     */
    private volatile long exportedSnapshotWALLSN = 0;
    /**
     * Snapshot name paired with exportedSnapshotWALLSN; only the skip log message reads it.
     */
    private String exportedSnapshotId = null;

    /**
     * Time of the last LSN acknowledgment. resetTxCollections sets it to the current time, which
     * satisfies the assertion in periodicLSNAcknowledgmentCheck, and both periodic and timeout
     * feedback measure their intervals from it.
     */
    private volatile long lastAcknowledgedLSNTime = 0;

    // MMR
    private volatile WALTx lastWALTxWithConflictProcessed = null;

    /**
     * True when the last tx set ended with a chunk of a split transaction. createTXSet then cuts
     * the next set right after its first transaction with rows, so consecutive chunks land in
     * separate sets.
     */
    private volatile boolean lastTxSetHasTxWithPartialChanges = false;

    //For MMR conflict tracking/prevention
    //For tx sets with in a tx
    // Used to sync multiple tx sets for current TX
    private volatile long lastTxSetId = 0;

    /**
     * Id of the set holding the first chunk of a split transaction; the sets made for later chunks
     * carry it as their parent id. It returns to 0 once a set ends on an ordinary transaction
     * right after a set that ended with a chunk.
     */
    private volatile long parentTxSetIdWithMultiSetAssociation = 0;

    /**
     * Row count at which createTXSet cuts a set. The static block replaces this default with
     * ReplicationHandler.getTxSetMaxSize().
     */
    private static int TX_SET_MAX_SIZE = 10000;
    private final boolean isRealTime = false;
    /**
     * Payload of the marker item stopStreaming enqueues under the same literal. The parser accepts
     * it as a line even with no open transaction, and it matches none of the COMMIT or table
     * cases, so its only effect is to end a blocking take().
     */
    private static final String EXIT_PARSE_WAL_DATA = "EXIT_PARSE_WAL_DATA";
    private static final String REPLICATION_ORIGIN_SESSION_RESET_QUERY = "SELECT pg_replication_origin_session_reset()";
    private static final String REPLICATION_ORIGIN_SESSION_SETUP_QUERY = "SELECT pg_replication_origin_session_is_setup()";
    /**
     * Enables the commit-time ordering check in processPersistedTransactions. The
     * offheapTimeStampCheck system property switches it, and values other than true or false leave
     * it on.
     */
    protected static boolean OFFHEAP_TIMESTAMP_CHECK = true;
    /**
     * Row count at which one transaction is cut into several WALData chunks; 0 turns splitting
     * off. The static block raises a positive value that is below TX_SET_MAX_SIZE up to that size.
     */
    private static int MULTI_TX_SET_SPLIT_THRESHOLD = 50000;
    // used to identify if call to stopStreaming() is due to queue
    // threshold exceeding
    private boolean pendingTxSetThresholdBlockState = false;
    /**
     * Table whose ALTER DDL marker the parser watches for in the replicator's properties table.
     * Seeing the marker clears this field and blocks parsing until alterTableDDLCompleted becomes
     * true.
     */
    public String lockedTableFullName = null;

    /**
     * True while createTXSet runs. synchronize reads it to choose between waiting on
     * txSetCreationInProgressLock and creating a set itself.
     */
    private volatile boolean txSetCreationInProgress = false;
    /**
     * Monitor for wait and notify between createTXSet, which notifies after each new set and on
     * every exit, and synchronize, which waits for sets to appear or for the rest of a split
     * transaction.
     */
    private final Object txSetCreationInProgressLock = new Object();
    // The following indicates the current LSN Pointer
    private final WALLsnPtr walLsnPtr;
    /**
     * It is volatile because other controllers check this flag on a target instance.
     */
    //True while WAL streaming is in progress
    // to identify if streaming is really in progress
    private volatile boolean isStreamingInProgress = false;
    /**
     * JDBC connection opened by startStreaming and closed in the finally block of stopStreaming; a
     * failure to open it is only logged and leaves it null.
     */
    Connection walDataRecieverConnection;
    // The following information is maintained to provide detail information about
    // the streaming status
    private DBConnInfo pubDBConnInfo;
    /**
     * Decides instance keying and replication origin handling: MMR instances are keyed by database
     * and manage origins, SMR instances are keyed by publication.
     */
    private RepConstants.REPLICATION_GROUP repGroup;
    //DB Id
    private long dbId;
    /**
     * SMR controllers keyed by publication id.
     */
    private static HashMap<Long, WALDataController> walDataControllerInstanceMapSMR = new HashMap<>();
    /**
     * MMR controllers keyed by publication database id, so every publication on one database gets
     * the same controller. getMMRTargetDBMinTxCommitTime and the remote origin helpers look other
     * nodes' controllers up here.
     */
    private static HashMap<Long, WALDataController> walDataControllerInstanceMapMMR = new HashMap<>();
    /**
     * Target database ids. In MMR it includes this database, which the loops skip by comparing
     * with dbId. The copy-on-write list lets synchronize and other readers iterate a stable
     * snapshot while populateTargetDBIdList swaps in a new list; synchronize may also append an
     * implicit sync target to it.
     */
    private CopyOnWriteArrayList<Long> targetDBList;
    // Off-heap pending tx per tx set
    private Map<Long, List<TxQuery>> txSetPersistenceMap = null;
    /**
     * MapDB tree map from target database id to the ids of persisted tx sets that target still
     * needs. A stored list may be unmodifiable, so writers copy it before changing it and store
     * the copy back.
     */
    private Map<Long, List<Long>> txSetGroupPersistenceMap = null;
    /**
     * Resolved against the working directory: ../xdata/ with the platform's separator character.
     */
    private static final String PERSISTENCE_DATA_PATH = ".." + File.separatorChar + "xdata" + File.separatorChar;
    // This lock is used to sync processing of WAL chunk/activity with
    // LSN sent as acknowledgment for slot
    private final ReentrantLock syncLock = new ReentrantLock(true);
    //Tx Set Creation Lock: A reentrant lock to allow only single Tx Set creation attempt at a time.
    /**
     * The lock is fair, so waiting threads acquire it in arrival order.
     */
    // This lock is used to sync default removal of completed full tx from collections
    // with a new tx set getting created
    private final ReentrantLock txSetCreationLock = new ReentrantLock(true);
    /**
     * This fair lock keeps readers of walTxMap from running while the map is being cleared.
     * Taken while walTxMap is read by setupSourceDBTxList and while it is cleared. In
     * resetTxCollections it is taken inside txSetCreationLock.
     */
    private final ReentrantLock txMapClearLock = new ReentrantLock(true);
    /**
     * Serializes LSN feedback. sendLastTxSetAcknowledgment takes it and then calls
     * sendLSNAcknowledgment, which takes it again, so it has to stay a reentrant lock.
     */
    private final ReentrantLock feedbackLock = new ReentrantLock(true);
    /**
     * The parse thread waits on this monitor while too many tx sets are pending; synchronize calls
     * notifyAll on it after removing a set.
     */
    private final Object txSetThresholdLock = new Object();
    /**
     * This is a fair lock, so threads waiting to stop or start streaming get it in arrival order.
     * The fair lock serializes startStreaming calls and grants it to waiting callers in arrival
     * order.
     */
    // Taken by lockStreaming and released by unlockStreaming
    private final ReentrantLock startStreamingLock = new ReentrantLock(true);
    /**
     * Serializes persistedTransactionsCheck so two callers don't replay the same target's off-heap
     * sets at the same time.
     */
    private final ReentrantLock offheapDataReplicationLock = new ReentrantLock(true);
    /**
     * Held while filter columns are marked on the shared ITable and the numeric literals are cast,
     * since those casts read the marking just made.
     */
    private final ReentrantLock tableFilterClauseCheckLock = new ReentrantLock(true);
    /**
     * Whether the current tx set's end LSN has been acknowledged. synchronize clears it for each
     * set, sendLastTxSetAcknowledgment sets it, and while it is set a second acknowledgment for
     * the same set is skipped.
     */
    private volatile boolean lastReplicatedTxSetXIDAcknowleded = false;
    // flag to discard WAL received due to previous inconsistent startup
    private volatile boolean inconsistentTxSetStatusCheck = false;
    // flag used to identify if streaming was aborted due parent connection termination
    // used to identify status of tx set upon restart
    private boolean walStreamAbnormalTermination = false;
    /**
     * When set, createTXSet stops after the first transaction with rows it examines, so one call
     * produces at most one set.
     */
    private boolean breakTxSetCreation = false;
    /**
     * Records that lockStreaming holds startStreamingLock, so unlockStreaming releases only a lock
     * that was taken through lockStreaming.
     */
    private boolean isStreamingLocked = false;
    /**
     * Written by parseTokensForMod and read by modOperation together with divisor and modValue, so
     * the two must run in that order for one clause. As instance fields they keep the last parsed
     * clause between calls.
     */
    private String filterColumnName;
    private String divisor;
    private String modValue;
    /**
     * Monitor the parser waits on after an ALTER DDL marker; setAlterTableDDLCompleted(true) plus
     * a notify on this object, obtained through getAlterDDLLock, let it continue.
     */
    private final Object alterDDLLock = new Object();
    /**
     * Static, so one flag covers every controller in the JVM at once.
     */
    private static boolean alterTableDDLCompleted = true;

    static {
        String jvmOpt = System.getProperty("walStreamQueueLimit");
        jvmOpt = System.getProperty("walTxSetCreationInterval");
        // The split threshold comes from server configuration rather than a system property.
        MULTI_TX_SET_SPLIT_THRESHOLD = ServerConf.getPositiveOrZeroIntProperty(ServerConfProperty.MULTI_TX_SET_SPLIT_THRESHOLD);
        jvmOpt = System.getProperty("offheapTimeStampCheck");
        // Only an explicit true or false, in any letter case, changes the default.
        if (jvmOpt != null) {
            if (jvmOpt.equalsIgnoreCase("true")) {
                OFFHEAP_TIMESTAMP_CHECK = true;
            } else if (jvmOpt.equalsIgnoreCase("false")) {
                OFFHEAP_TIMESTAMP_CHECK = false;
            }
        }
        // Set before the comparison below, which needs the final set size.
        TX_SET_MAX_SIZE = ReplicationHandler.getTxSetMaxSize();
        // the split threshold may not be smaller than a single transaction set
        if (MULTI_TX_SET_SPLIT_THRESHOLD > 0 && MULTI_TX_SET_SPLIT_THRESHOLD < TX_SET_MAX_SIZE) {
            // For example a threshold of 5000 with a set size of 10000 is raised to 10000, while a
            // threshold of 0 stays 0 and keeps splitting off.
            logger.log(Level.INFO,
                    "The MULTI_TX_SET_SPLIT_THRESHOLD value {0} is less than TX_SET_MAX_SIZE value {1}, setting it equal to TX_SET_MAX_SIZE.",
                    new Object[]{String.valueOf(MULTI_TX_SET_SPLIT_THRESHOLD), String.valueOf(TX_SET_MAX_SIZE)});
            MULTI_TX_SET_SPLIT_THRESHOLD = TX_SET_MAX_SIZE;
        }
    }

    public static boolean hasAlterTableDDLCompleted() {
        return alterTableDDLCompleted;
    }

    /**
     * Setting true alone doesn't resume a blocked parser: it also needs a notify on the object
     * returned by getAlterDDLLock, after which it rechecks this flag in its loop.
     */
    public static void setAlterTableDDLCompleted(boolean alterTableDDLCompleted) {
        WALDataController.alterTableDDLCompleted = alterTableDDLCompleted;
    }

    public Object getAlterDDLLock() {
        return alterDDLLock;
    }

    public void setBreakTxSetCreation(boolean breakTxSetCreation) {
        this.breakTxSetCreation = breakTxSetCreation;
    }

    /**
     * Requests the inconsistency check on the next startStreaming, which in MMR on servers above
     * 9.4 also recreates replication origins before streaming.
     */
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
     * Holds txSetCreationLock for a caller outside this class, keeping createTXSet,
     * resetTxCollections, removeTxSetMappingForTargetDB and the parser's discard feedback from
     * running meanwhile; pair it with unlockTxSetCreation in a finally block.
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
                // Returns -1 when o1's sync id is smaller, 0 when equal (the <= test runs only
                // after the < test failed) and 1 otherwise, reading both ids by reflection on
                // every call. A reflection failure is logged and yields -2.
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

    /**
     * Orders rows by parsed sequence id, which is the order they were read from the stream.
     * applyFilterRule sorts with it and binary-searches with new TxQuery(id) probes, which carry
     * only that id.
     */
    private class TxQueryComparator implements Comparator<TxQuery> {
        @Override
        public int compare(TxQuery o1, TxQuery o2) {
            if (o1.getParsedSequenceId() < o2.getParsedSequenceId()) {
                return -1;
            }
            if (o1.getParsedSequenceId() > o2.getParsedSequenceId()) {
                return 1;
            }
            return 0;
        }
    }

    /**
     * Private: instances come from getInstance, which caches them in the SMR or MMR map.
     */
    private WALDataController(IPublisher publisher, Publication publication, DBConnInfo pubDBInfo, RepConstants.REPLICATION_GROUP repGroup) {
        // Five threads for the logger, parse, createTXSet and heartbeat tasks that startStreaming
        // submits, plus one more.
        executorService = Executors.newFixedThreadPool(5);
        walTxMap = new ConcurrentSkipListMap<>();
        walTxSetMap = new ConcurrentSkipListMap<>();
        walLsnPtr = new WALLsnPtr();

        // Synchronized wrapper, as the same map is also handed to every WALDataSyncTask;
        // resetTxCollections still locks it explicitly so its empty check and clear act as one
        // step.
        targetDBTxSetMap = Collections.synchronizedMap(new HashMap<>());
        this.publisher = publisher;
        this.publication = publication;
        this.pubDBConnInfo = pubDBInfo;
        this.repGroup = repGroup;
        this.dbId = pubDBConnInfo.getDBId();

        this.targetDBList = new CopyOnWriteArrayList<>();
        this.repHandler = new ReplicationHandler((PublisherDAO) this.publisher);

        try {
            // true means the maps are reopened only when files from an earlier run exist, so
            // pending off-heap sets survive a restart and a fresh publication leaves no empty
            // files behind.
            initializeOffHeapTxSetMap(true);
            initializeOffHeapTxSetGroupMap(true);
        } catch (RepException | Error re) {
            logger.log(Level.SEVERE, "Unable to create offheap persistence map file. Reason: {0}", re.getMessage());
        }
        this.repHandler.setParentWALDataController(this);
    }

    /**
     * Read from configuration on each call, so a changed setting applies to the next origin
     * operation.
     */
    private boolean isEnableCtrlDBReplicationOrigin() {
        return Boolean.parseBoolean(ServerConf.getProperty(ServerConfProperty.ENABLE_CTRL_DB_REPLICATION_ORIGIN));
    }

    private String getOffHeapTxSetMapFileName() {
        return MessageFormat.format(OFFHEAP_TXSET_MAP_FILE_NAME_PATTERN, String.valueOf(publication.getId()), String.valueOf(pubDBConnInfo.getDBId()), String.valueOf(pubDBConnInfo.getDBOID()));
    }

    private String getOffHeapTxSetGroupMapFileName() {
        return MessageFormat.format(OFFHEAP_TXSET_GROUP_MAP_FILE_NAME_PATTERN, String.valueOf(publication.getId()), String.valueOf(pubDBConnInfo.getDBId()), String.valueOf(pubDBConnInfo.getDBOID()));
    }

    /**
     * false for skipIfNoExistingFile creates the file when it is missing; the constructor passes
     * true instead.
     */
    private void initializeOffHeapTxSetMap(boolean skipIfNoExistingFile) throws RepException {
        this.txSetPersistenceMap = initializeOffHeapMap(this.txSetPersistenceMap, getOffHeapTxSetMapFileName(), skipIfNoExistingFile, false);
    }

    /**
     * Empties the map, closes its MapDB engine and then deletes the file, in that order. A null
     * map does nothing, and a failed delete is rethrown as RepException.
     */
    private void removeOffHeapMap(Map offHeapMap, String persistenceFileName) throws RepException {
        if (offHeapMap != null) {
            offHeapMap.clear();
            if (offHeapMap instanceof HTreeMap)
                ((HTreeMap) offHeapMap).getEngine().close();
            else if (offHeapMap instanceof BTreeMap)
                ((BTreeMap) offHeapMap).getEngine().close();
            String persistenceFilePath = PERSISTENCE_DATA_PATH + persistenceFileName;
            Path filePath = Paths.get(persistenceFilePath);
            try {
                Files.deleteIfExists(filePath);
            } catch (IOException ioe) {
                throw new RepException(ioe);
            }
        }
    }

    /**
     * Deletes both off-heap files, group map first, and nulls both fields, so the next persist
     * starts from new files. Both dropReplicationSlot paths call it right after
     * resetTxCollections.
     */
    private void removePersistenceData() throws RepException {
            removeOffHeapMap(txSetGroupPersistenceMap, getOffHeapTxSetGroupMapFileName());
            txSetGroupPersistenceMap = null;
            removeOffHeapMap(txSetPersistenceMap, getOffHeapTxSetMapFileName());
            txSetPersistenceMap = null;
    }

    private void initializeOffHeapTxSetGroupMap(boolean skipIfNoExistingFile) throws RepException {
        this.txSetGroupPersistenceMap = initializeOffHeapMap(this.txSetGroupPersistenceMap, getOffHeapTxSetGroupMapFileName(), skipIfNoExistingFile, true);
    }

    /**
     * Opens or creates a MapDB file store with compression and a hard-reference cache, closed at
     * JVM shutdown, and returns the map named after the file: a tree map when isTree, else a hash
     * map. With skipIfNoExistingFile and no file it returns null whatever map was passed in.
     * Permissions rwx------ are applied only to a file this call created and not when os.name
     * contains windows; an IOException becomes RepException.
     */
    private Map initializeOffHeapMap(Map offHeapMap, String persistenceFileName, boolean skipIfNoExistingFile, boolean isTree)
            throws RepException {
        String persistenceFilePath = PERSISTENCE_DATA_PATH + persistenceFileName;
        try {
            logger.log(Level.INFO, "Initializing off-heap map {0}...", new Object[]{persistenceFileName});
            Path filePath = Paths.get(persistenceFilePath);
            // Checked before MapDB creates the file, so the permission step below can tell a new
            // file from one left by an earlier run.
            boolean persistenceFileExists = Files.exists(filePath, new LinkOption[]{LinkOption.NOFOLLOW_LINKS});
            if (skipIfNoExistingFile && !persistenceFileExists) {
                return null;
            }
            File dbFile = new File(persistenceFilePath);
            if (!dbFile.getParentFile().exists()) {
                dbFile.getParentFile().mkdirs();
            }
            DBMaker dbMaker = DBMaker.newFileDB(dbFile).closeOnJvmShutdown().compressionEnable().cacheHardRefEnable();
            DB db = dbMaker.make();
            if (isTree) {
                // A map with this name already in the file is reopened with its entries, which is
                // how persisted sets come back after a restart.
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

    /**
     * Rewrites literals of a parsed Cayenne filter expression into the Java types the table's
     * value objects hold, so filterObjects compares like with like. It depends on traversal order:
     * a path node sets the column that the literal nodes following it are converted for.
     */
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
                // The path text is the column name as written in the filter; a null column leaves
                // later literals unchanged.
                contextColumn = filterTable.getColumnByName(object.toString());
            } else if (object instanceof String || object instanceof Integer) {
                if (contextColumn != null) {
                    object = transformExpValue(object, contextColumn);
                }
            } else if (object instanceof Object[]) {
                // Object[] holds the items of an IN list; String items are converted in place and
                // other items kept as they are.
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
                // A condition node clears the context, so a literal is converted only for a column
                // seen after the last condition node.
                contextColumn = null;
            }
            return object;
        }

        /**
         * Converts one literal by column type. MONEY strings get a D suffix and parse as Double,
         * so 12.50 becomes 12.5; date and timestamp ranges are reformatted with dd-MM-yyyy
         * HH:mm:ss.SSS in GMT; DATE, TIME and TIMESTAMP values parse in GMT after the time zone
         * hour is padded to two digits. A failed parse is logged and the literal returned
         * unchanged, as are other types.
         */
        private Object transformExpValue(Object object, Column contextColumn) {
            switch (contextColumn.getDataType()) {
                case MONEY:
                    if (contextColumn.isMoney()) {
                        String moneyValue = object.toString().trim();
                        moneyValue = moneyValue + 'D';
                        return Double.valueOf(moneyValue);
                    }
                    break;
                case RANGE_TYPES:
                    if (contextColumn.isDateRange() || contextColumn.isTimestampRange()) {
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

    /**
     * TraversalHandler that logs each visit at CONFIG and keeps the column named by the last leaf;
     * it does not change the expression.
     */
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

	/**
	 * Returns the controller for the publication in SMR or for the publication database in MMR,
	 * creating it on the first request. Later calls return the cached instance and ignore the
	 * other arguments, so in MMR the first publication seen on a database becomes that
	 * controller's publication. The assertion runs only with assertions enabled.
	 */
	public static WALDataController getInstance(IPublisher publisher, Publication publication, DBConnInfo pubDBInfo,
			RepConstants.REPLICATION_GROUP repGroup) {

		assert pubDBInfo.hasWALChangesetMode() : MessageFormat.format(
				"The Publication database {0} cannot be associated with WAL replication, it is registered with trigger-mode replication!",
				pubDBInfo.getDBIdentity());

		WALDataController walDataController;
		if (repGroup == RepConstants.REPLICATION_GROUP.SMR) {
			Long pubId = publication.getId();
			walDataController = walDataControllerInstanceMapSMR.get(pubId);
			if (walDataController == null) {
				walDataController = new WALDataController(publisher, publication, pubDBInfo, repGroup);
				walDataControllerInstanceMapSMR.put(pubId, walDataController);
			}
		} else {
			// multiple publications in MMR are associated with one (publication) database
			Long pubDBId = pubDBInfo.getDBId();
			if (walDataControllerInstanceMapMMR.get(pubDBId) == null) {
				walDataController = new WALDataController(publisher, publication, pubDBInfo, repGroup);
				walDataControllerInstanceMapMMR.put(pubDBId, walDataController);
			} else
				walDataController = walDataControllerInstanceMapMMR.get(pubDBId);
		}

		return walDataController;
	}

	/**
	 * The id is a publication id for SMR and a database id for MMR, matching the map keys; null
	 * comes back when nothing was created for it.
	 */
	public static WALDataController getInstance(Long pubId, RepConstants.REPLICATION_GROUP repGroup) {
		if (repGroup == RepConstants.REPLICATION_GROUP.SMR)
			return walDataControllerInstanceMapSMR.get(pubId);
		else
			return walDataControllerInstanceMapMMR.get(pubId);
	}

	public static void removeInstance(Long id, RepConstants.REPLICATION_GROUP repGroup) {
		WALDataController walDataController = getInstance(id, repGroup);
		removeInstance(walDataController);
	}

	/**
	 * The controller's own publication group picks the map, and MMR entries are removed by dbId to
	 * match how getInstance keyed them; the libpq replication connection is closed afterwards.
	 */
	public static void removeInstance(WALDataController walDataController) {
		if (walDataController == null) {
			logger.warning("The WALDataController instance is invalid (null).");
			return;
		}

		if (walDataController.publication.getRepGroup() == RepConstants.REPLICATION_GROUP.SMR)
			walDataControllerInstanceMapSMR.remove(walDataController.publication.getId());
		else
			walDataControllerInstanceMapMMR.remove(walDataController.dbId);
		walDataController.closeReplicationConnection();
	}

	/**
	 * Drops the publication's cached table objects held by TableObjectFactory.
	 */
	public static void clearPublicationCache(Publication publication) {
		TableObjectFactory.removePubFromTableObjectFactoryMap(publication);
	}

	/**
	 * Keeps the current connection unless it is missing, not OK, or flagged by the libpq wrapper.
	 * After reopening, the flag is cleared so the new connection isn't replaced on the next call;
	 * synchronized with the other connection methods of this instance.
	 */
	private synchronized void openReplicationConnection() throws RepException {

		if (srcDBNativeConn == null || walLsnPtr.isErrorReportedByLPQWrapper()
				|| LPQProxy.getInstance().PQstatus(srcDBNativeConn) != ConnStatusType.CONNECTION_OK) {
			srcDBNativeConn = openLPQReplConnection(pubDBConnInfo);
			walLsnPtr.setErrorReportedByLPQWrapper(false);
		}
	}

	/**
	 * Opens a libpq connection in logical replication mode (replication=database) with TCP
	 * keepalive settings from server configuration. The options pin datestyle ISO, intervalstyle
	 * postgres and extra_float_digits 3, which fixes the text form of dates, intervals and
	 * floating values arriving in the decoded stream. On failure it throws RepException with
	 * libpq's message after finishing the connection object.
	 */
	public static TYPE_p_pg_conn openLPQReplConnection(DBConnInfo dbConnInfo) throws RepException {

		logger.log(Level.INFO, "Opening libpq replication connection with database {0}...", dbConnInfo.getDBIdentity());
		int keepAlivesIdle = ServerConf.getPositiveOrZeroIntProperty(ServerConfProperty.KEEP_ALIVES_IDLE);
		int keepAlivesInterval = ServerConf.getPositiveOrZeroIntProperty(ServerConfProperty.KEEP_ALIVES_INTERVAL);
		int keepAlivesCount = ServerConf.getPositiveOrZeroIntProperty(ServerConfProperty.KEEP_ALIVES_COUNT);

		String customGUCOptions = "-c datestyle=ISO" + " -c intervalstyle=postgres" + " -c extra_float_digits=3";
		String[] keywords = { "dbname", "host", "port", "user", "password", "replication", "keepalives",
				"keepalives_idle", "keepalives_interval", "keepalives_count", "options" };
		String[] values = { dbConnInfo.getDatabase(), dbConnInfo.getHost(), String.valueOf(dbConnInfo.getPort()),
				dbConnInfo.getUser(), dbConnInfo.getDecryptedPassword(), "database", "1",
				String.valueOf(keepAlivesIdle), String.valueOf(keepAlivesInterval), String.valueOf(keepAlivesCount),
				customGUCOptions };

		String urlOptions = dbConnInfo.getUrlOptions();
		// With ssl=true in the URL options the connection uses sslmode verify-ca, and any sslcert,
		// sslrootcert and sslkey entries parsed from those options are passed along.
		if (urlOptions != null && urlOptions.contains("ssl=true")) {
			List<String> keywordList = new ArrayList<>(Arrays.asList(keywords));
			List<String> valueList = new ArrayList<>(Arrays.asList(values));

			keywordList.add("sslmode");
			valueList.add("verify-ca");

			Map<String, String> sslParametersMap = Utility.getSSLParametersKeyValue(urlOptions);
			if (sslParametersMap.containsKey("sslcert")) {
				keywordList.add("sslcert");
				valueList.add(sslParametersMap.get("sslcert"));
			}
			if (sslParametersMap.containsKey("sslrootcert")) {
				keywordList.add("sslrootcert");
				valueList.add(sslParametersMap.get("sslrootcert"));
			}
			if (sslParametersMap.containsKey("sslkey")) {
				keywordList.add("sslkey");
				String keyPath = sslParametersMap.get("sslkey");
				// pass the key path with any '.pk8' replaced by '.key'
				valueList.add(keyPath.replace(".pk8", ".key"));
			}
			// toArray with the shorter original array returns a new array sized to the list, so
			// the added SSL pairs are kept in both arrays at matching positions.
			keywords = keywordList.toArray(keywords);
			values = valueList.toArray(values);
		}

		// The last argument is expand_dbname 0, so the dbname value is taken as a plain name and
		// not parsed as a connection string.
		TYPE_p_pg_conn libpqConn = LPQProxy.getInstance().PQconnectdbParams(keywords, values, 0);

		if (LPQProxy.getInstance().PQstatus(libpqConn) != ConnStatusType.CONNECTION_OK) {
			String message = String.format(
					"Could not open replication connection with the database %s. Reason: %s%n",
					dbConnInfo.getDBIdentity(), LPQProxy.getInstance().PQerrorMessage(libpqConn));
			// Finished before throwing so the failed connection object is released.
			LPQProxy.getInstance().PQfinish(libpqConn);
			throw new RepException(message);
		}
		logger.log(Level.INFO, "The libpq replication connection successfully established with database {0}.",
				dbConnInfo.getDBIdentity());

		return libpqConn;
	}

	/**
	 * Calls PQfinish only on a connection reporting CONNECTION_OK and nulls the field either way,
	 * so the next openReplicationConnection opens a fresh one.
	 */
	public synchronized void closeReplicationConnection() {

		if (srcDBNativeConn != null) {
			if (LPQProxy.getInstance().PQstatus(srcDBNativeConn) == ConnStatusType.CONNECTION_OK) {
				logger.log(Level.INFO, "Closing libpq replication connection with database {0}...",
						new Object[] { pubDBConnInfo.getDBIdentity() });
				LPQProxy.getInstance().PQfinish(srcDBNativeConn);
			}

			srcDBNativeConn = null;
		}
	}

	public synchronized void closeExportedSnapshotConnection() {

		if (srcDBExportedSnapshotConn != null) {

			if (LPQProxy.getInstance().PQstatus(srcDBExportedSnapshotConn) == ConnStatusType.CONNECTION_OK) {
				logger.log(Level.INFO, "Closing libpq replication connection (used for exported Snapshot) with database {0}...",
						new Object[] { pubDBConnInfo.getDBIdentity() });
				LPQProxy.getInstance().PQfinish(srcDBExportedSnapshotConn);
			}

			srcDBExportedSnapshotConn = null;
		}
	}

	/**
	 * Creates the logical slot over the replication protocol and returns its consistent point and
	 * snapshot name, columns 1 and 2 of the four-column reply. With dropIfAlreadyExists, running
	 * streaming is stopped with its slot dropped, and a slot still present is dropped again on a
	 * JDBC connection. For MMR on servers above 9.4 it can also create replication origins
	 * afterwards.
	 */
	public synchronized String[] createReplicationSlot(boolean dropIfAlreadyExists, boolean closeConnection,
			boolean createReplicationOrigin) throws RepException {

		String[] createSlotOutput = new String[] { null, null }; // result columns 1 and 2 of the slot creation
		openReplicationConnection();

		Connection pubDBConn = null;

		if (dropIfAlreadyExists) {

			// stopStreaming(false, true) keeps the libpq connection that CREATE_REPLICATION_SLOT
			// below needs and drops the slot itself.
			if (isStreamingInProgress)
				stopStreaming(false, true);

			try {
				pubDBConn = ConnectionManager.getInstance().getPublisherConnection(dbId).getConnection();
				if (isReplicationSlotExist(pubDBConn)) // drop replication slot associated with the Publication database
					dropReplicationSlot(pubDBConn, getReplicationSlotName());
			} catch (SQLException sqle) {
				throw new RepException(sqle);
			} finally {
				RREPConnection.closeConnection(pubDBConn);
			}
		}

		logger.info(String.format("Initializing replication slot \"%s\"", getReplicationSlotName()));

		String sqlQuery = String.format("CREATE_REPLICATION_SLOT \"%s\" LOGICAL \"%s\"", getReplicationSlotName(),
				"test_decoding");

		TYPE_p_pg_result res = LPQProxy.getInstance().PQexec(srcDBNativeConn, sqlQuery);

		// The reply must be a tuples result with one row of four fields; each failure path clears
		// the result before throwing so libpq releases its memory.
		if (LPQProxy.getInstance().PQresultStatus(res) != ExecStatusType.PGRES_TUPLES_OK) {
			String message = String.format("could not send replication command %s: %s", sqlQuery,
					LPQProxy.getInstance().PQerrorMessage(srcDBNativeConn));
			logger.log(Level.SEVERE, "Slot creation failed for {0}, Reason: {1}", new Object[] {getSlotIdentity(), message});
			LPQProxy.getInstance().PQclear(res);
			throw new RepException(message);
		}

		if (LPQProxy.getInstance().PQntuples(res) != 1 || LPQProxy.getInstance().PQnfields(res) != 4) {
			String message = String.format(
					"could not init logical rep: got %d rows and %d fields, expected %d rows and %d fields\n",
					LPQProxy.getInstance().PQntuples(res), LPQProxy.getInstance().PQnfields(res), 1, 4);

			logger.log(Level.SEVERE, "Slot creation failed for {0}, Reason: {1}", new Object[] {getSlotIdentity(), message});
			LPQProxy.getInstance().PQclear(res);
			throw new RepException(message);
		}

		createSlotOutput[0] = LPQProxy.getInstance().PQgetvalue(res, 0, 1);
		createSlotOutput[1] = LPQProxy.getInstance().PQgetvalue(res, 0, 2);

		LPQProxy.getInstance().PQclear(res);

		if (closeConnection)
			closeReplicationConnection();

		if (createReplicationOrigin && repGroup == RepConstants.REPLICATION_GROUP.MMR) {
			try {
				pubDBConn = ConnectionManager.getInstance().getPublisherConnection(dbId).getConnection();
				if (DBHandler.getProductVersion(pubDBConn) > 9.4f)
					createReplicationOrigins(pubDBConn, true);
			} catch (SQLException sqle) {
				throw new RepException(sqle);
			} finally {
				RREPConnection.closeConnection(pubDBConn);
			}
		}

		return createSlotOutput;
	}

	/**
	 * SQL-function variant: creates the slot with pg_create_logical_replication_slot on a JDBC
	 * connection and returns its xlog_position column, or throws when no row comes back. When
	 * origins are requested on a server above 9.4 it creates the publication and control origins,
	 * then closes the passed connection in that block's finally.
	 */
	private static String createReplicationSlot(Connection conn, long pubDBOID, String pubDBName, int pubId,
			String pubName, int remoteDBId, boolean createReplicationOrigin) throws RepException {
		ResultSet rs = null;
		Statement stmt = null;
		String snapshotId = null;
		try {
			String replicationSlotName = constructReplicationSlotName(pubDBOID, pubId);
			logger.info(String.format("Initializing replication slot \"%s\"", replicationSlotName));

			StringBuilder query = new StringBuilder(
					"select xlog_position as snapshot_id from pg_create_logical_replication_slot('");
			query.append(replicationSlotName).append("','").append("test_decoding").append("')");
			stmt = conn.createStatement();
			rs = stmt.executeQuery(query.toString());
			if (rs.next())
				snapshotId = rs.getString(1);
			else
				throw new RepException("Failed to create replication slot.");

			if (createReplicationOrigin) {
				try {
					if (DBHandler.getProductVersion(conn) > 9.4f) { // replication origins need a server newer than 9.4
						createReplicationOrigin(conn, constructPublicationOriginName(pubDBName, remoteDBId, pubName));
						createReplicationOrigin(conn, constructCtrlDBOriginName(pubDBOID));
					}
				} catch (SQLException sqle) {
					throw new RepException(sqle);
				} finally {
					RREPConnection.closeConnection(conn);
				}
			}

		} catch (SQLException sqle) {
			logger.log(Level.SEVERE, sqle.getMessage(), sqle);
			throw new RepException(sqle);
		} finally {
			RREPConnection.closeStatement(stmt);
			RREPConnection.closeResultSet(rs);
		}

		return snapshotId;
	}

	/**
	 * Drops this controller's slot under syncLock, waiting for a running synchronize. It refuses
	 * when no slot name is known or streaming is still on; stopStreaming clears
	 * isStreamingInProgress before calling here, which lets its dropSlot path through. Afterwards
	 * the slot name is cleared, in-memory collections are reset and the off-heap files deleted.
	 */
	private void dropReplicationSlot(boolean dropReplicationOrigin) throws RepException {
		try {
			Utility.lock(syncLock, "dropReplicationSlot", "WALDataController syncLock");
			if (replicationSlotName == null)
				throw new RepException("No replication slot is associated with the Publication database id " + dbId + ".");
			if (isStreamingInProgress)
				throw new RepException("Replication slot cannot be dropped while WAL streaming is in progress.");

			Connection pubDBConn = null;
			try {
				pubDBConn = ConnectionManager.getInstance().getPublisherConnection(dbId).getConnection();
				if (DBHandler.getProductVersion(pubDBConn) < 10.0f) {
					// On servers before 10 the drop first waits 60 seconds, holding syncLock the
					// whole time.
					sleep(60000); // servers before 10: wait a minute before dropping the slot
				}
				dropReplicationSlot(pubDBConn, replicationSlotName);
			} catch (SQLException sqle) {
				throw new RepException(sqle);
			} finally {
				RREPConnection.closeConnection(pubDBConn);
			}

			if (dropReplicationOrigin && repGroup == RepConstants.REPLICATION_GROUP.MMR) {
				try {
					pubDBConn = ConnectionManager.getInstance().getPublisherConnection(dbId).getConnection();
					if (DBHandler.getProductVersion(pubDBConn) > 9.4f)
						dropReplicationOrigins(pubDBConn);
				} catch (SQLException sqle) {
					throw new RepException(sqle);
				} finally {
					RREPConnection.closeConnection(pubDBConn);
				}
			}
			replicationSlotName = null;

			resetTxCollections();

			removePersistenceData();
		} finally {
			Utility.unLock(syncLock, "dropReplicationSlot", "WALDataController syncLock");
		}
	}

	/**
	 * Drops the slot named from the database OID and publication id on the caller's connection,
	 * without the streaming check of the private variant. It also holds syncLock, resets
	 * collections and deletes the off-heap files.
	 */
	public synchronized void dropReplicationSlot(Connection conn, boolean dropReplicationOrigin) throws RepException {
		try {
			Utility.lock(syncLock, "dropReplicationSlot", "WALDataController syncLock");
			dropReplicationSlot(conn, pubDBConnInfo.getDBOID(), publication.getId());

			if (dropReplicationOrigin && repGroup == RepConstants.REPLICATION_GROUP.MMR) {
				try {
					if (DBHandler.getProductVersion(conn) > 9.4f)
						dropReplicationOrigins(conn);
				} catch (SQLException sqle) {
					throw new RepException(sqle);
				}
			}
			replicationSlotName = null;

			resetTxCollections();

			removePersistenceData();
		} finally {
			Utility.unLock(syncLock, "dropReplicationSlot", "WALDataController syncLock");
		}
	}

	private void dropReplicationSlot(Connection conn, long pubDBOID, long pubId) throws RepException {

		dropReplicationSlot(conn, constructReplicationSlotName(pubDBOID, pubId));
	}

	/**
	 * The slot name is concatenated into the SQL text. A missing slot is logged and ignored; other
	 * failures are thrown.
	 */
	public void dropReplicationSlot(Connection conn, String replicationSlotName) throws RepException {
		Statement stmt = null;
		try {
			String query = "select pg_drop_replication_slot('" + replicationSlotName + "')";
			stmt = conn.createStatement();
			stmt.execute(query);
		} catch (SQLException sqle) {

			// ignore if replication slot does not exist!
			if (sqle != null && "42704".equals(sqle.getSQLState())) {
				logger.warning(sqle.getMessage());
				return;
			}

			logger.log(Level.SEVERE, sqle.getMessage(), sqle);
			throw new RepException(sqle);
		} finally {
			RREPConnection.closeStatement(stmt);
		}
	}

	/**
	 * Remaining slot capacity: max_replication_slots minus the rows already in
	 * pg_replication_slots, e.g. a setting of 10 with 7 slots gives 3. A missing setting row gives
	 * 0.
	 */
	public static int getAvailableReplicationSlots(Connection conn) throws RepException {
		Statement stmt = null;
		ResultSet rs = null;
		try {
			String query = "select CAST(setting AS int)  - (select count(*) from pg_replication_slots) AS remaining"
					+ "  from pg_settings where name = 'max_replication_slots'";

			stmt = conn.createStatement();
			rs = stmt.executeQuery(query);
			int result = 0;
			if (rs.next())
				result = rs.getInt(1);
			return result;
		} catch (SQLException sqle) {
			logger.log(Level.SEVERE, sqle.getMessage(), sqle);
			throw new RepException(sqle);
		} finally {
			RREPConnection.closeResultSet(rs);
			RREPConnection.closeStatement(stmt);
		}
	}

	/**
	 * Origin this node uses for changes arriving from one remote node,
	 * xdb_<database>_<publication>_<remote id>; database sales, publication p1 and remote 4 give
	 * xdb_sales_p1_4.
	 */
	private String getPublicationOriginName(Long remoteDBId) {

		return constructPublicationOriginName(pubDBConnInfo.getDatabase(), remoteDBId, publication.getPubName());
	}
	/**
	 * Origin for control database events, xdb_<OID>_ctrl_db_events, e.g. xdb_16384_ctrl_db_events.
	 */
	private String getCtrlDBOriginName() {

		return constructCtrlDBOriginName(pubDBConnInfo.getDBOID());
	}

	private static String constructPublicationOriginName(String srcDBName, long remoteDBId, String pubName) {

		StringBuilder sb = new StringBuilder("xdb_").append(srcDBName).append("_").append(pubName).append("_")
			.append(remoteDBId);

		return sb.toString();
	}
	private static String constructCtrlDBOriginName(long pubDBOID) {

		StringBuilder sb = new StringBuilder("xdb_").append(pubDBOID).append("_ctrl_db_events");
		return sb.toString();
	}

	private void createReplicationOrigins(Connection conn, boolean alreadyExistCheck) throws RepException {

		assert repGroup == RepConstants.REPLICATION_GROUP.MMR : "Replication origin is supported only in MMR cluster!";

		// create origins for the remote nodes on this node
		createRemoteNodesReplicationOrigins(conn, alreadyExistCheck);

		// create this node's origin on all target nodes
		createMyReplicationOriginOnAllTargetNodes(alreadyExistCheck);

		// create replication origin for control db
		if (isEnableCtrlDBReplicationOrigin())
			createCtrlDBReplicationOrigin(conn);
	}

	/**
	 * Creates one origin per remote node of the MMR group, nodes still taking their snapshot
	 * included, and skips this database.
	 */
	private void createRemoteNodesReplicationOrigins(Connection conn, boolean alreadyExistCheck) throws RepException {
		// read all target databases for replication, create their replication origins on this node.
		List<Long> remoteDBIdList = loadTargetDBIdList(true, true);

		for (Long remoteDBId : remoteDBIdList) {

			if (dbId == remoteDBId) // skip this node itself
				continue;

			createRemoteNodeReplicationOrigin(conn, remoteDBId, alreadyExistCheck);
		}
	}

	/**
	 * With alreadyExistCheck an existing origin is left alone; without it a duplicate still ends
	 * as a warning in createReplicationOrigin.
	 */
	private void createRemoteNodeReplicationOrigin(Connection conn, Long remoteDBId, boolean alreadyExistCheck)
			throws RepException {

		assert repGroup == RepConstants.REPLICATION_GROUP.MMR : "Replication origin is supported only in MMR cluster!";

		String pubOriginName = getPublicationOriginName(remoteDBId);

		if (alreadyExistCheck && isReplicationOriginExist(conn, pubOriginName)) {
			logger.log(Level.CONFIG, "Skipping creation of the replication origin {0} as it already exists.", pubOriginName);
			return;
		}

		createReplicationOrigin(conn, pubOriginName);
	}

	/**
	 * Runs origin creation on another node's controller and database. When no controller is
	 * registered for the host nothing happens. A SQL failure flags the host with
	 * setInconsistentTxSetStatusCheck, so its next startStreaming recreates origins before
	 * streaming.
	 */
	private static void createRemoteNodeReplicationOrigin(Long hostDBId, Long remoteDBId, boolean alreadyExistCheck)
			throws RepException {

		WALDataController hostWALDataController = getInstance(hostDBId, RepConstants.REPLICATION_GROUP.MMR);
		if (hostWALDataController != null) {
			// create the replication origin of the remote node on this host database

			Connection hostDBConn = null;
			try {
				hostDBConn = ConnectionManager.getInstance().getPublisherConnection(hostDBId).getConnection();
				if (DBHandler.getProductVersion(hostDBConn) > 9.4f)
					hostWALDataController.createRemoteNodeReplicationOrigin(hostDBConn, remoteDBId, alreadyExistCheck);
			} catch (SQLException sqle) {
				hostWALDataController.setInconsistentTxSetStatusCheck(true);
				throw new RepException(
					MessageFormat.format(
						"Failed to create replication origin on host node id {0} for remote node id {1}! Reason: {2}",
						hostDBId, remoteDBId, sqle.getMessage()
					)
				);
			} finally {
				RREPConnection.closeConnection(hostDBConn);
			}
		}
	}

	/**
	 * Registers this node as a remote origin on each other node; a failure on one node is logged
	 * and the loop goes on with the remaining nodes.
	 */
	private void createMyReplicationOriginOnAllTargetNodes(boolean alreadyExistCheck) throws RepException {
		assert repGroup == RepConstants.REPLICATION_GROUP.MMR : "Replication origin is supported only in MMR cluster!";
		List<Long> remoteDBIdList = loadTargetDBIdList(true, true);
		for (Long remoteDBId : remoteDBIdList) {
			if (dbId == remoteDBId) {
				// Replication origin with this node identity already exist!
				continue;
			}
			try {
				createRemoteNodeReplicationOrigin(remoteDBId, dbId, alreadyExistCheck);
			} catch (RepException re) {
				logger.log(Level.WARNING, "Replication origin creation failed on target node {0}! Reason: {1}",
						new Object[] {String.valueOf(remoteDBId), re.getMessage()});
			}
		}
	}

	private void createCtrlDBReplicationOrigin(Connection conn) throws RepException {
		createReplicationOrigin(conn, getCtrlDBOriginName());
	}

	/**
	 * Convenience form that borrows a publisher connection for the origin and closes it
	 * afterwards.
	 */
	private void createReplicationOrigin(String originName) throws RepException {
		Connection pubDBConn = null;
		try {
			pubDBConn = ConnectionManager.getInstance().getPublisherConnection(dbId).getConnection();
			createReplicationOrigin(pubDBConn, originName);
		} catch (SQLException sqle) {
			throw new RepException(sqle);
		} finally {
			RREPConnection.closeConnection(pubDBConn);
		}
	}

	/**
	 * Creates the named origin; a duplicate-key failure means it already exists and is only
	 * logged, other failures are thrown.
	 */
	private static void createReplicationOrigin(Connection conn, String originName) throws RepException {
		PreparedStatement stmt = null;

		try {
			stmt = conn.prepareStatement("SELECT pg_replication_origin_create(?)");
			stmt.setString(1, originName);
			stmt.execute();
		} catch (SQLException sqle) {
			String errorMessageTitle = "Failed to create replication origin {0}. Reason: {1}";
			if (DBHandler.isDuplicateKeySQLException(sqle, RepConstants.DATABASE_TYPE.POSTGRESQL)) {
				logger.log(Level.WARNING, MessageFormat.format(errorMessageTitle, originName, sqle.getMessage()));
			} else {
				logger.log(Level.SEVERE, MessageFormat.format(errorMessageTitle, originName, sqle.getMessage()), sqle);
				throw new RepException(sqle);
			}
		} finally {
			RREPConnection.closeStatement(stmt);
		}
	}

	/**
	 * Reverse of createReplicationOrigins: drops the remote nodes' origins here, then this node's
	 * origin on each other node, then the control origin when enabled.
	 */
	private void dropReplicationOrigins(Connection conn) throws RepException {
		dropRemoteNodesReplicationOrigins(conn);
		dropMyReplicationOriginFromAllTargetNodes();
		if (isEnableCtrlDBReplicationOrigin()) {
			dropReplicationOrigin(conn, getCtrlDBOriginName());
		}
	}

	/**
	 * Works from the current targetDBList, reloaded first when flagged, rather than the fresh load
	 * creation uses; the server version is checked for each target on the same connection.
	 */
	private void dropRemoteNodesReplicationOrigins(Connection conn) throws RepException {
		assert repGroup == RepConstants.REPLICATION_GROUP.MMR : "Replication origin is supported only in MMR cluster!";
		if (reloadTargetDBList) {
			populateTargetDBIdList(true, false);
		}

		for (Long targetDBId : targetDBList) {
			if (dbId == targetDBId) {
				// Do not drop current node replication origin
				continue;
			}
			try {
				if (DBHandler.getProductVersion(conn) > 9.4f) {
					dropRemoteNodeReplicationOrigin(conn, targetDBId);
				}
			} catch (SQLException sqle) {
				throw new RepException("Failed to drop replication origin on host node id {0} for remote node id {1}! Reason: {2}",
						new Object[] {dbId, targetDBId, sqle.getMessage()});
			}
		}
	}

	private void dropRemoteNodeReplicationOrigin(Connection conn, Long remoteDBId) throws RepException {
		dropReplicationOrigin(conn, getPublicationOriginName(remoteDBId));
	}

	private void dropMyReplicationOriginFromAllTargetNodes() throws RepException {
		assert repGroup == RepConstants.REPLICATION_GROUP.MMR : "Replication origin is supported only in MMR cluster!";
		if (reloadTargetDBList) {
			populateTargetDBIdList(true, false);
		}
		for (Long targetDBId : targetDBList) {
			if (dbId == targetDBId) {
				// Do not drop this node replication origin at this stage
				continue;
			}
			dropRemoteNodeReplicationOrigin(targetDBId, dbId);
		}
	}

	/**
	 * Static counterpart of the creation helper: finds the host's controller and drops the origin
	 * for remoteDBId on the host database. No controller means nothing is dropped; SQL failures
	 * are thrown.
	 */
	private static void dropRemoteNodeReplicationOrigin(Long hostDBId, Long remoteDBId) throws RepException {
		WALDataController hostWALDataController = WALDataController.getInstance(hostDBId, RepConstants.REPLICATION_GROUP.MMR);
		if (hostWALDataController != null) {
			Connection hostDBConn = null;
			try {
				hostDBConn = ConnectionManager.getInstance().getPublisherConnection(hostDBId).getConnection();
				if (DBHandler.getProductVersion(hostDBConn) > 9.4f) {
					hostWALDataController.dropRemoteNodeReplicationOrigin(hostDBConn, remoteDBId);
				}
			} catch (SQLException sqle) {
				throw new RepException("Failed to drop replication origin on host node id {0} for remote node id {1}! Reason: {2}",
						new Object[] {hostDBId, remoteDBId, sqle.getMessage()});
			} finally {
				RREPConnection.closeConnection(hostDBConn);
			}
		}
	}

	private void dropReplicationOrigin(String originName) throws RepException {
		Connection pubDBConn = null;
		try {
			pubDBConn = ConnectionManager.getInstance().getPublisherConnection(dbId).getConnection();
			dropReplicationOrigin(pubDBConn, originName);
		} catch (SQLException sqle) {
			throw new RepException(sqle);
		} finally {
			RREPConnection.closeConnection(pubDBConn);
		}
	}

	/**
	 * Drops the named origin through a prepared statement, so the name is bound as a parameter
	 * rather than written into the SQL.
	 */
	private static void dropReplicationOrigin(Connection conn, String originName) throws RepException {
		PreparedStatement stmt = null;

		try {
			stmt = conn.prepareStatement("SELECT pg_replication_origin_drop(?)");
			stmt.setString(1, originName);
			stmt.execute();
		} catch (SQLException sqle) {
			String errorMessageTitle = "Failed to drop replication origin {0}. Reason: {1}";
			if (sqle != null && (sqle.getSQLState().equals("42704") ||
					sqle.getSQLState().equals("55000") ||
					sqle.getSQLState().equals("XX000"))) {
				// These states are tolerated and only logged as a warning.
				logger.log(Level.WARNING, MessageFormat.format(errorMessageTitle, originName, sqle.getMessage()));
			} else {
				logger.log(Level.SEVERE, MessageFormat.format(errorMessageTitle, originName, sqle.getMessage()), sqle);
				throw new RepException(sqle);
			}
		} finally {
			RREPConnection.closeStatement(stmt);
		}
	}

	/**
	 * Selects the remote node's origin for this JDBC session, so changes the session applies are
	 * tagged with that origin. With only-local set on the slot in startStreaming, test_decoding
	 * leaves tagged changes out of this node's stream, so they aren't sent on again.
	 */
	public void setupRemoteNodeRepOriginSession(Connection conn, Long remoteDBId) throws RepException {
		assert repGroup == RepConstants.REPLICATION_GROUP.MMR : "Replication origin is supported only in MMR cluster!";
		setupReplicationOriginSession(conn, getPublicationOriginName(remoteDBId));
	}

	/**
	 * Same for control database events, done only when the control origin is enabled in
	 * configuration.
	 */
	public void setupCtrlDBRepOriginSession(Connection conn) throws RepException {
		assert repGroup == RepConstants.REPLICATION_GROUP.MMR : "Replication origin is supported only in MMR cluster!";
		if (isEnableCtrlDBReplicationOrigin()) {
			setupReplicationOriginSession(conn, getCtrlDBOriginName());
		}
	}

	/**
	 * Binds the origin to the session; three listed SQL states are logged as warnings instead of
	 * thrown, and the caller then continues without an origin session.
	 */
	private static void setupReplicationOriginSession(Connection conn, String originName) throws RepException {
		logger.log(Level.INFO, "Setting up replication origin {0}...", originName);
		PreparedStatement stmt = null;

		try {
			stmt = conn.prepareStatement("SELECT pg_replication_origin_session_setup(?)");
			stmt.setString(1, originName);
			stmt.execute();
		} catch (SQLException sqle) {
			String errorMessageTitle = "Failed to setup replication origin {0}. Reason: {1}";
			if (sqle != null && (sqle.getSQLState().equals("55000") ||
					sqle.getSQLState().equals("XX000") ||
					sqle.getSQLState().equals("53400"))) {
				// These states are tolerated and only logged as a warning.
				logger.log(Level.WARNING, MessageFormat.format(errorMessageTitle, originName, sqle.getMessage()));
			} else {
				logger.log(Level.SEVERE, MessageFormat.format(errorMessageTitle, originName, sqle.getMessage()), sqle);
				throw new RepException(sqle);
			}
		} finally {
			RREPConnection.closeStatement(stmt);
		}
	}

	/**
	 * Clears the session's origin; SQL failures are logged and not thrown.
	 */
	public void resetRemoteNodeRepOriginSession(Connection conn) {
		resetReplicationOriginSession(conn);
	}

	/**
	 * Skipped when the control origin is disabled, mirroring setupCtrlDBRepOriginSession.
	 */
	public void resetCtrlDBRepOriginSession(Connection conn) {
		if (isEnableCtrlDBReplicationOrigin()) {
			resetReplicationOriginSession(conn);
		}
	}

	private static void resetReplicationOriginSession(Connection conn) {
		logger.log(Level.INFO, "Resetting replication origin...");
		Statement stmt = null;

		try {
			stmt = conn.createStatement();
			stmt.execute("SELECT pg_replication_origin_session_reset()");
		} catch (SQLException sqle) {
			String errorMessageTitle = "Failed to reset replication origin. Reason: {0}";
			if (sqle != null && (sqle.getSQLState().equals("55000") || sqle.getSQLState().equals("XX000"))) {
				// These states are tolerated and only logged as a warning.
				logger.log(Level.WARNING, MessageFormat.format(errorMessageTitle, sqle.getMessage()));
			} else {
				logger.log(Level.SEVERE, MessageFormat.format(errorMessageTitle, sqle.getMessage()), sqle);
				return;
			}
		} finally {
			RREPConnection.closeStatement(stmt);
		}
	}

	public boolean isCtrlDBOriginExist(Connection conn) throws RepException {
		return isReplicationOriginExist(conn, getCtrlDBOriginName());
	}

	/**
	 * An origin exists when pg_replication_origin has a row with that roname; two listed SQL
	 * states are read as a missing origin.
	 */
	private static boolean isReplicationOriginExist(Connection conn, String originName) throws RepException {
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			stmt = conn.prepareStatement("SELECT roident FROM pg_replication_origin WHERE roname = ?");
			stmt.setString(1, originName);
			rs = stmt.executeQuery();
			return rs.next();
		} catch (SQLException sqle) {
			String errorMessageTitle = "Failed to find replication origin {0}. Reason: {1}";
			if (sqle != null && (sqle.getSQLState().equals("42704") ||
					sqle.getSQLState().equals("55000"))) {
				// These states are treated as a missing origin.
				logger.log(Level.WARNING, MessageFormat.format(errorMessageTitle, originName, sqle.getMessage()));
				return false;
			} else {
				logger.log(Level.SEVERE, MessageFormat.format(errorMessageTitle, originName, sqle.getMessage()), sqle);
				throw new RepException(sqle);
			}
		} finally {
			RREPConnection.closeResultSet(rs);
			RREPConnection.closeStatement(stmt);
		}
	}

	public static boolean isReplicationOriginSetup(Connection conn) throws RepException {

		Statement stmt = null;
		ResultSet rs = null;

		try {
			stmt = conn.createStatement();
			rs = stmt.executeQuery("SELECT pg_replication_origin_session_is_setup()");

			// The function returns one row whose value tells whether a session replication origin is selected.
			return rs.next() && rs.getBoolean(1);
		} catch (SQLException sqle) {
			String errorMessageTitle = "Failed to check replication origin setup status. Reason: {0}";
			logger.log(Level.WARNING, MessageFormat.format(errorMessageTitle, sqle.getMessage()), sqle);
			throw new RepException(sqle);
		} finally {
			RREPConnection.closeResultSet(rs);
			RREPConnection.closeStatement(stmt);
		}
	}

	public boolean isStreamingInProgress() {
		return isStreamingInProgress;
	}

	public final List<Long> getTargetDBList() {
		return this.targetDBList;
	}

	public void setTargetDBList(CopyOnWriteArrayList<Long> targetDBList) {
		this.targetDBList = targetDBList;
	}

	void setReloadTargetDBList(boolean reloadTargetDBList) {
		this.reloadTargetDBList = reloadTargetDBList;
	}

	public final Map<Long, List<Long>> getTargetDBTxSetMap() {
		return this.targetDBTxSetMap;
	}

	public ConcurrentSkipListMap<WALTx, WALData> getWalTxMap() {
		return this.walTxMap;
	}

	/**
	 * Built once from the database OID and publication id, then returned from the field.
	 */
	public String getReplicationSlotName() {
		if (this.replicationSlotName != null) {
			return this.replicationSlotName;
		}

		this.replicationSlotName = constructReplicationSlotName(pubDBConnInfo.getDBOID(), publication.getId());
		return this.replicationSlotName;
	}

	public static final String constructReplicationSlotName(long pubDBOID, long pubId) {
		// For example OID 16384 and publication 3 give xdb_16384_3.
		return "xdb_" + pubDBOID + "_" + pubId;
	}

	public int getAttachedSlavesCount() throws RepException {
		// Count of SMR subscriptions on this publication.
		return this.publisher.getSMRSubcriptionListByPubID(this.publication.getId()).size();
	}

	/**
	 * Creates and registers the history run for targetDBList[index] in pubRepRuns[repRunIndex],
	 * and a TableRepRun for each publication table. The subscription id is the target database id
	 * in MMR and subId[index] in SMR, and only MMR sets a target identity. Returns the PubRepStat
	 * RepStatMonitor holds for the publication.
	 */
	private PubRepStat initializePubRepRun(PubRepRun[] pubRepRuns, int repRunIndex, int index, boolean isMMR, Long[] subId) throws RepException {
		pubRepRuns[repRunIndex] = new PubRepRun("Synchronize", (long) targetDBList.get(index), isMMR ? targetDBList.get(index) : subId[index],
				new Date(), null);
		pubRepRuns[repRunIndex].setStartTime(new Date());
		pubRepRuns[repRunIndex].setPubServerId(dbId);
		pubRepRuns[repRunIndex].setSrcDB((PublisherDAO.getPubDBConnInfo(pubRepRuns[repRunIndex].getPubServerId())).getDBIdentity());
		if (isMMR) {
			pubRepRuns[repRunIndex].setTargetDB((PublisherDAO.getPubDBConnInfo(pubRepRuns[repRunIndex].getSubServerId())).getDBIdentity());
		}

		PubRepStat pubRepStat = RepStatMonitor.getInstance().addPubRepRun(publication, pubRepRuns[repRunIndex]);
		for (ITable table : publication.getTablesList()) {
			TableRepRun tableRepRun = new TableRepRun(null, "Synchronize", new Date());
			pubRepStat.addTableRepRun(table.getTableID(), table.getFullName(false, true), null, table, tableRepRun);
		}

		return pubRepStat;
	}

	/**
	 * Asks the server to end the WAL sender process by PID over a normal JDBC connection and
	 * returns the boolean pg_terminate_backend reports. Ending the sender ends the copy stream the
	 * logger reads; any failure becomes RepException.
	 */
	private boolean askDBSeverToStopWALSender() throws RepException {
		logger.log(Level.INFO,
				"Sending pg_terminate_backend call to Publication database server to terminate WAL sender process (PID: {0}) for slot {1}...",
				new Object[] {String.valueOf(walLsnPtr.getWALSenderPID()), replicationSlotName});
		String cmd = "SELECT pg_terminate_backend(" + walLsnPtr.getWALSenderPID() + ") as res;";
		try (Connection pubDBConn = ConnectionManager.getInstance().getPublisherConnection(dbId).getConnection();
				PreparedStatement preparedStatement = pubDBConn.prepareStatement(cmd);
				ResultSet resultSet = preparedStatement.executeQuery()) {
			boolean status = false;
			if (resultSet.next()) {
				status = resultSet.getBoolean("res");
			}
			logger.log(Level.INFO, "pg_terminate_backend() on slot {0} for WAL sender PID {1} completed with status {2}.",
					new Object[] {replicationSlotName, String.valueOf(walLsnPtr.getWALSenderPID()), status});
			return status;
		} catch (SQLException sqle) {
			throw new RepException("SQL error while trying to execute pg_terminate_backend. State: " + sqle.getSQLState() + ", Message: "
					+ sqle.getMessage());
		} catch (Exception ex) {
			throw new RepException("Error while trying to execute pg_terminate_backend. Reason: " + ex.getMessage());
		}
	}

	/**
	 * Stops the stream under startStreamingLock and does nothing while not streaming, though the
	 * finally block still shuts the data sync pool and closes the receiver connection. The order
	 * is: abort signal and sender termination, wait for the logger, clear the streaming flag, wake
	 * the parser, stop the executor, clear the queue, then drop the slot and close the connection
	 * when asked.
	 */
	public void stopStreaming(boolean closeConnection, boolean dropSlot) {
		try {
			Utility.lock(this.startStreamingLock, "stopStreaming", "startStreamingLock");

			if (this.isStreamingInProgress) {
				logger.log(Level.INFO, "Stopping streaming for slot {0}...", new Object[] {this.getSlotIdentity()});
				try {
					// Skipped when an abort is already under way or libpq has reported an error,
					// as the stream is then already ending.
					if (!walLsnPtr.isCallToAbortStreaming() && !walLsnPtr.isErrorReportedByLPQWrapper()) {
						logger.log(Level.INFO, "Sending streaming abort signal for slot {0}...", new Object[] {replicationSlotName});
						// The abort flag is set while holding the logger's monitor. wait()
						// releases that monitor until something notifies on walStreamLogger, and
						// it only waits while the logger reports the stream in progress.
						synchronized (this.walStreamLogger) {
							walLsnPtr.setCallToAbortStreaming(true);
							if (walLsnPtr.getWALSenderPID() > 0) {
								try {
									askDBSeverToStopWALSender();
								} catch (RepException re) {
									logger.log(Level.WARNING, "Failed to ask DB server to stop WAL sender for replication slot {0}!\n Reason: {1}",
											new Object[] {replicationSlotName, re.getMessage()});
								}
							} else {
								logger.log(Level.WARNING,
										"[stopStreaming] WAL sender PID is not available for slot {0}, generating no activity LSN to avoid blocking of PQgetCopyData()...",
										replicationSlotName);
							}
							if (this.walStreamLogger.isWalStreamInProgress()) {
								this.walStreamLogger.wait();
							}
						}
					}

					// Cleared before the executor stops, so the parse, tx set and heartbeat loops
					// end at their next check.
					this.isStreamingInProgress = false;

					// if queue is empty then push exit parse data into queue
					if (this.walDataQueue.isEmpty()) {
						WALStreamData endStreamData = new WALStreamData(this.lastAcknowledgedLSN, "EXIT_PARSE_WAL_DATA");
						this.walDataQueue.put(endStreamData);
					}

					// Up to 8 seconds for a clean stop, then shutdownNow interrupts stuck tasks;
					// the task loops treat an interrupt during a requested abort as expected.
					this.executorService.shutdown();
					this.executorService.awaitTermination(8L, TimeUnit.SECONDS);
					if (!this.executorService.isTerminated()) {
						this.executorService.shutdownNow();
					}
				} catch (InterruptedException ex) {
					logger.log(Level.WARNING, ex.getMessage());
				}

				if (!this.executorService.isTerminated()) {
					logger.log(Level.WARNING, "Executor service finished with a timeout occurence and could not terminate all threads for replication slot {0}.",
							new Object[] {this.getSlotIdentity()});
				}

				// Fresh pool for the next startStreaming, since a shut-down executor rejects
				// submissions.
				this.executorService = Executors.newFixedThreadPool(5);

				this.walDataQueue.clear();
				logger.log(Level.INFO, "Streaming stopped for slot {0}.", new Object[] {replicationSlotName});
				// Dropping runs after isStreamingInProgress is false, which
				// dropReplicationSlot(true) requires; a failure is only logged.
				if (dropSlot) {
					try {
						dropReplicationSlot(true);
					} catch (RepException re) {
						logger.log(Level.WARNING, "Failed to drop replication slot {0}!\n Reason: {1}", new Object[] {replicationSlotName, re.getMessage()});
					}
				}

				if (closeConnection) {
					closeReplicationConnection();
				}
			}
		} finally {
			this.shutdownDataSyncTaskExecutor();
			Utility.unLock(this.startStreamingLock, "stopStreaming", "startStreamingLock");
			RREPConnection.closeConnection(this.walDataRecieverConnection);
		}
	}

	/**
	 * Starts streaming and then sleeps waitTime ms, so the new tasks can begin before the caller
	 * goes on; synchronize and conflict detection pass 2000.
	 */
	public void startStreaming(long waitTime) throws RepException {
		this.startStreaming();

		if (waitTime > 0) {
			try {
				Thread.sleep(waitTime);
			} catch (InterruptedException ie) {
				logger.log(Level.WARNING, "Failed to pause after streaming is started. Reason: {0}", ie.getMessage());
			}
		}
	}

  /**
   * Starts WAL streaming for the replication slot together with the tasks
   * that parse the stream data, create transaction sets and check the connection.
   */
  public void startStreaming() throws RepException
  {
    // startStreamingLock is held for the whole start, so it can't interleave with stopStreaming or
    // with a lockStreaming holder.
    boolean slotVerificationCheck;
    Connection pubDBConn = null;
    try
    {
      Utility.lock(startStreamingLock, "startStreaming",
                   "startStreamingLock");
      logger.log(Level.INFO,
                 "Starting streaming for slot {0} on database {1}...",
                 new Object[]{getSlotIdentity(), pubDBConnInfo.getDBIdentity()});
      pubDBConn = ConnectionManager.getInstance().getPublisherConnection(Long.valueOf(this.
                                                                                          dbId)).getConnection();
      // Without a known slot name the slot must exist on the server; isReplicationSlotExist also
      // records the name. A failed check counts as a missing slot.
      if (replicationSlotName == null)
      {
        slotVerificationCheck = false;
        try
        {
          slotVerificationCheck = isReplicationSlotExist(pubDBConn);
        }
        catch (RepException re)
        {
          logger.log(Level.WARNING,
                     "Replication slot verification failed! Reason: {0}",
                     re.getMessage());
        }
        if (!slotVerificationCheck)
        {
          throw new RepException(
              "Streaming cannot be started, no replication slot is associated with the Publication database id " +
              this.dbId + ".");
        }
      }
      // Already streaming: return, while the finally block still closes pubDBConn and unlocks.
      if (isStreamingInProgress)
      {
        return;
      }

      UpgradeController.apply601MinorUpgradeForPGPubDB(this.dbId);

      // After an abnormal end or a failed remote origin setup, MMR origins are recreated with
      // existence checks before streaming resumes.
      if (repGroup == RepConstants.REPLICATION_GROUP.MMR && inconsistentTxSetStatusCheck && DBHandler
          .getProductVersion(pubDBConn) > 9.4f)
      {
        createReplicationOrigins(pubDBConn, true);
      }

      logger.log(Level.INFO,
                 "Opening WAL streaming for replication slot of Publication {0} on Publication database {1}...",
                 new Object[]{publication.getPubName(), pubDBConnInfo.getDBIdentity()});
      this.openReplicationConnection();
      // Loaded without nodes whose initial snapshot is in progress; this also rebuilds the data
      // sync pool.
      populateTargetDBIdList(true,
                             false);
      walLsnPtr.setSlotName(this.replicationSlotName);
      // test_decoding options. Timestamps make COMMIT lines carry the commit time, which the
      // parser reads from five-token lines; skip-empty-xacts leaves out transactions without
      // changes; only-local, set on servers above 9.4 unless isParentBDRNode() is true, leaves out
      // changes tagged with a replication origin.
      walLsnPtr.setIncludeTimestamp(true);
      if (DBHandler.getProductVersion(pubDBConn) > 9.4f)
      {
        if (this.publication.isParentBDRNode())
        {
          this.walLsnPtr.setOnlyLocal(false);
          logger.log(Level.INFO,
                     "The Publication database is part of BDR cluster, the only-local option for replication slot {0} will be disabled.",
                     new Object[]{getSlotIdentity()});
        }
        else
        {
          this.walLsnPtr.setOnlyLocal(true);
        }
      }
      this.walLsnPtr.setSkipEmptyXacts(true);

      int walStreamQueueLimit = ServerConf.getPositiveOrZeroIntProperty(
          ServerConfProperty.WAL_STREAM_QUEUE_LIMIT);
      // 0 gives an unbounded queue; otherwise its capacity is the limit, and feedbackTimeoutCheck
      // treats a queue with no remaining capacity as blocked streaming.
      if (walStreamQueueLimit <= 0)
      {
        this.walDataQueue = new LinkedBlockingQueue();
      }
      else
      {
        this.walDataQueue = new LinkedBlockingQueue(walStreamQueueLimit);
      }
      try
      {
        this.walDataRecieverConnection = ConnectionManager.getInstance().
            getPublisherConnection(Long.valueOf(this.dbId)).getConnection();
      }
      catch (RepException ex)
      {
        logger.log(Level.SEVERE,
                   null,
                   ex);
      }
      catch (SQLException ex)
      {
        logger.log(Level.SEVERE,
                   null,
                   ex);
      }

      // Both mappings are static and loaded once; the receiver gets the server encoding to decode
      // the stream text.
      loadCustomCharacterMapping(RepConstants.EUC_JP_MAP_FILE, pubDBConn);
      loadPG2JavaEncodingMapping(RepConstants.ENCODING_MAPPING_FILE);
      this.walDataReceiver = new WALDataReceiver(this.walDataQueue,
                                                 this.replicationSlotName,
                                                 getDatabaseEncoding(pubDBConn));
      this.walStreamLogger = new WALStreamLogger(this.replicationSlotName,
                                                 this.srcDBNativeConn,
                                                 this.walDataReceiver,
                                                 this.walLsnPtr);
      // Registers this controller as the logger's connection monitor, whose callback is
      // connectionCloseCall.
      this.walStreamLogger.setLPQConnectionMonitor(this);
      // Sequence ids restart with the new stream, so collections left by an earlier stream are
      // cleared first.
      resetTxCollections();
      boolean replicationServerRestarted = false;
      // When the replication server started after the newest tx set was created, the start counts
      // as a restart, e.g. newest set at 1000 ms and server start at 2000 ms.
      long txSetMaxCreationTime = this.repHandler.loadTxSetMaxCreationTime(pubDBConn,
          "_edb_replicator_pub",
          this.repGroup);
      logger.log(Level.CONFIG,
                 "txSetMaxCreationTime for slot {0} (ms): {1}",
                 new Object[]{getSlotIdentity(),
                              String.valueOf(txSetMaxCreationTime)});
      if (txSetMaxCreationTime > 0L && this.publisher.serverStartTime() > txSetMaxCreationTime)
      {
        logger.log(Level.CONFIG,
                   "Server start time (ms): {0}",
                   String.valueOf(this.publisher.serverStartTime()));
        replicationServerRestarted = true;
      }

      boolean inconsistentTxSetStatusDetected = false;
      long lastReplicatedLSN = 0L;
      // For each target except this node, sets the target completed are reconciled with sets the
      // source still shows in flight. A positive result is the end LSN of a set the target
      // completed, and streaming then starts there. Later targets overwrite earlier values, and a
      // failure on one target is only logged.
      if (inconsistentTxSetStatusCheck || replicationServerRestarted)
      {
        for (Long targetDBId : this.targetDBList)
        {
          if (this.dbId == targetDBId)
          {
            continue;
          }
          logger.log(Level.INFO,
                     "Performing inconsistency check for source db slot {0} against target node db id {1}...",
                     new Object[]{getSlotIdentity(), String.valueOf(targetDBId)});
          Connection targetDBConn = null;
          try
          {
            if (this.repGroup == RepConstants.REPLICATION_GROUP.MMR)
            {
              targetDBConn = ConnectionManager.getInstance().getPublisherConnection(
                  targetDBId).getConnection();
            }
            else
            {
              targetDBConn = ConnectionManager.getInstance().getSubscriberConnection(
                  targetDBId).getConnection();
            }
            lastReplicatedLSN = fixInconsistentTxSetStatus(pubDBConn,
                                                           targetDBConn,
                                                           this.publication.getId(),
                                                           targetDBId.longValue(),
                                                           this.repGroup,
                                                           this.dbId);
            if (lastReplicatedLSN > 0L)
            {
              inconsistentTxSetStatusDetected = true;

              this.walLsnPtr.setLastConsumedLSN(lastReplicatedLSN);
              this.walLsnPtr.setLastWrittenLSN(lastReplicatedLSN);
              logger.log(Level.INFO,
                         "Using last replicated lsn value of {0} for slot {1}...",
                         new Object[]{String.valueOf(lastReplicatedLSN),
                                      getSlotIdentity()});
            }
            else
            {
              logger.log(Level.INFO,
                         "No inconsistency detected for source db slot {0} against target node db id {1}.",
                         new Object[]{getSlotIdentity(), String.valueOf(targetDBId)});
            }
          }
          catch (SQLException | RepException ex)
          {
            logger.log(Level.WARNING,
                       "Inconsistency check failed for source db slot {0} against target node db id {1}! Reason: {2}",
                       new Object[]{getSlotIdentity(), String.valueOf(targetDBId),
                                    ex.getMessage()});
          }
          finally
          {
            RREPConnection.closeConnection(targetDBConn);
          }
        }
        // Cleared even when some targets failed, so the check runs once per request.
        inconsistentTxSetStatusCheck = false;
      }

      boolean useCustomSlotRestartLSN = Boolean.parseBoolean(ServerConf.getProperty(
          ServerConfProperty.USE_CUSTOM_SLOT_RESTART_LSN));
      // The stored last-acknowledged LSN is used when configured, after an abnormal end or after a
      // restart, unless the inconsistency check already placed the stream.
      if ((useCustomSlotRestartLSN || walStreamAbnormalTermination || replicationServerRestarted) &&
          !inconsistentTxSetStatusDetected)
      {
        try
        {
          logger.log(Level.INFO,
                     "Reading custom restart lsn value for slot {0} using key {1}...",
                     new Object[]{getSlotIdentity(), getPubSlotLastAcknowledgedLSNKey()});

          String customSlotRestartLSN = this.publisher.loadPubDBProperty(pubDBConn,
              getPubSlotLastAcknowledgedLSNKey());
          if (walStreamAbnormalTermination)
          {
            logger.log(Level.INFO,
                       "An abnormal WAL streaming connection termination encountered, resume streaming at LSN value {0}...",
                       customSlotRestartLSN);
          }
          // Null means no stored value, and the walLsnPtr position stays as it is.
          if (customSlotRestartLSN != null)
          {
            logger.log(Level.CONFIG,
                       "Custom restart lsn value for slot {0}: {1}...",
                       new Object[]{getSlotIdentity(),
                                    customSlotRestartLSN});
            long slotRestartLSN = 0L;
            try
            {
              // Values written by updateLastAcknowledgedLSNProperty are decimal; a value that
              // isn't is read as hex, e.g. 16B374D8 gives 0x16B374D8. A value in X/Y form fails
              // both and is caught below, keeping the default position.
              slotRestartLSN = Long.parseLong(customSlotRestartLSN);
              logger.log(Level.FINE,
                         "Custom restart lsn value parsed for slot {0}: {1}...",
                         new Object[]{getSlotIdentity(),
                                      String.valueOf(slotRestartLSN)});
            }
            catch (NumberFormatException nfe)
            {
              // Not a decimal value, read it as hexadecimal
              slotRestartLSN = Long.parseLong(customSlotRestartLSN,
                                              16);
              logger.log(Level.FINE,
                         "Custom restart lsn hex value parsed for slot {0}: {1}...",
                         new Object[]{getSlotIdentity(),
                                      String.valueOf(slotRestartLSN)});
            }
            this.walLsnPtr.setLastConsumedLSN(slotRestartLSN);
            this.walLsnPtr.setLastWrittenLSN(slotRestartLSN);
            logger.log(Level.INFO,
                       "Using restart_lsn value of {0} for slot {1}...",
                       new Object[]{customSlotRestartLSN, getSlotIdentity()});
          }
          else
          {
            logger.log(Level.WARNING,
                       "Custom restart lsn value for slot {0} not found!",
                       new Object[]{getSlotIdentity()});
          }
        }
        catch (SQLException | NumberFormatException ex)
        {
          logger.log(Level.WARNING,
                     "Failed to load last_ack_lsn property value for slot {0}, default lsn position will be used! Reason: {1}",
                     new Object[]{getSlotIdentity(), ex.getMessage()});
        }
      }
      // The logger is submitted before isStreamingInProgress is set; the task loops below test
      // that flag and would end at once without it.
      this.executorService.submit(this.walStreamLogger);
      this.isStreamingInProgress = true;
      this.walStreamAbnormalTermination = false;
      // After a one second pause the LSN already applied on a target is acknowledged, so the slot
      // moves past it.
      if (inconsistentTxSetStatusDetected)
      {
        sleep(1000L);
        sendLastTxSetAcknowledgment(lastReplicatedLSN);
      }
      this.executorService.submit(new Runnable()
      {
        public void run()

        {
          Thread.currentThread().setName("Parse WAL Stream Data Task");
          WALDataController.logger.log(Level.INFO,
                                       "Starting parseWAlStreamData thread for slot {0}...",
                                       WALDataController.this.getSlotIdentity());

          while (WALDataController.this.isStreamingInProgress)
          {
            try
            {
              // One call handles one queue item, so the loop keeps pace with the queue.
              WALDataController.this.parseWAlStreamData();
            }
            catch (Error err)
            {
              WALDataController.logger.log(Level.SEVERE,
                                           MessageFormat.format(
                                               "parseWAlStreamData thread encountered an error. Reason: {0}",
                                               new Object[]{err == null ? "Error is null" :
                                                            err.getMessage()}), err);
              throw err;
            }
            catch (Exception ex)
            {
              // A modified-DDL error comes from findColumnReference, which has already recorded
              // the table with DDLChangeDetector; parsing continues with the next item.
              if (((ex instanceof RepException)) &&
                  (((RepException) ex).getErrorCode().
                  equalsIgnoreCase("publisher.pub_table_ddl_modified")))
              {
                continue;
              }
              // An interrupt during a requested abort is expected from shutdownNow; the loop then
              // rechecks the streaming flag.
              if (((ex instanceof InterruptedException)) &&
                  (WALDataController.this.walLsnPtr.isCallToAbortStreaming()))
              {
                continue;
              }
              WALDataController.logger.log(Level.SEVERE,
                                           MessageFormat.format(
                                               "parseWAlStreamData thread encountered an exception. Reason: {0}",
                                               new Object[]{ex == null ? "exception is null" :
                                                            ex.getMessage()}), ex);

              // Any other exception ends the parse thread while the streaming flag stays true.
              break;
            }
          }
          WALDataController.logger.log(Level.INFO,
                                       "parseWAlStreamData thread stopped for slot {0}.",
                                       WALDataController.this.getSlotIdentity());
        }
      });
      this.executorService.submit(new Runnable()
      {
        public void run()
        {
          Thread.currentThread().setName("Create TX Set Task");
          WALDataController.logger.log(Level.INFO,
                                       "Starting createTXSet thread for slot {0}...",
                                       WALDataController.this.getSlotIdentity());

          // Interval in ms between createTXSet runs; exceptions are logged and the loop continues,
          // so one failed attempt doesn't stop set creation.
          long walTxSetCreationInterval = ServerConf.getPositiveLongProperty(ServerConfProperty.WAL_TX_SET_CREATION_INTERVAL);
          while (WALDataController.this.isStreamingInProgress)
          {
            try
            {
              WALDataController.this.createTXSet(false);

              Thread.sleep(walTxSetCreationInterval);
            }
            catch (Error err)
            {
              WALDataController.logger.log(Level.SEVERE,
                                           MessageFormat.format(
                                               "createTXSet thread encountered an error. Reason: {0}",
                                               new Object[]{err == null ? "Error is null" :
                                                            err.getMessage()}), err);
              throw err;
            }
            catch (Exception ex)
            {
              if (!(ex instanceof InterruptedException) ||
                  !WALDataController.this.walLsnPtr.isCallToAbortStreaming())
              {
                WALDataController.logger.log(Level.WARNING,
                                             MessageFormat.format(
                                                 "createTXSet thread encountered an exception. Reason: {0}",
                                                 new Object[]{ex == null ? "exception is null" :
                                                              ex.getMessage()}), ex);
              }
            }
          }
          WALDataController.logger.log(Level.INFO,
                                       "createTXSet thread stopped for slot {0}.",
                                       WALDataController.this.getSlotIdentity());
        }
      });
      this.executorService.submit(new Runnable()
      {
        public void run()

        {
          Thread.currentThread().setName("Connection Heartbeat Check");
          WALDataController.logger.log(Level.INFO,
                                       "Starting connectionHeartbeatCheck thread for slot {0}...",
                                       WALDataController.this.getSlotIdentity());
          try
          {
            while (WALDataController.this.isStreamingInProgress)
            {
              // Checks once a minute; an exception ends the heartbeat thread.
              WALDataController.this.sleep(60000L);
              WALDataController.this.connectionHeartbeatCheck();
            }
          }
          catch (Exception ex)
          {
            if (((!(ex instanceof InterruptedException)) ||
                 (!WALDataController.this.walLsnPtr.isCallToAbortStreaming())))
            {
              WALDataController.logger.log(Level.SEVERE,
                                           MessageFormat.format(
                                               "connectionHeartbeatCheck thread encountered an error. Reason: {0}",
                                               new Object[]{ex == null ? "exception is null" :
                                                            ex.getMessage()}), ex);
            }
          }
          WALDataController.logger.log(Level.INFO,
                                       "connectionHeartbeatCheck thread stopped for slot {0}.",
                                       WALDataController.this.getSlotIdentity());
        }
      });
    }
    catch (SQLException sqle)
    {
      throw new RepException(sqle);
    }
    finally
    {
      RREPConnection.closeConnection(pubDBConn);
      logger.log(Level.INFO,
                 "Completed streaming intialization for database {0}.",
                 new Object[]{this.pubDBConnInfo.getDBIdentity()});

      Utility.unLock(this.startStreamingLock, "startStreaming",
                     "startStreamingLock");
    }
  }

  /**
   * Replaces the target list and rebuilds the data sync pool for the real target count: the list
   * size in SMR, one less in MMR where the list holds this node. An MMR list [1, 2, 3] on database
   * 1 gives 2 targets. With no targets the pool stays null until synchronize creates it. Clears
   * reloadTargetDBList.
   */
  private void populateTargetDBIdList(boolean skipDBWithNoInitialSnapshot,
                                      boolean includeDBWithSnapshotInProgress) throws RepException
  {
    this.targetDBList = new CopyOnWriteArrayList(loadTargetDBIdList(skipDBWithNoInitialSnapshot,
                                                                    includeDBWithSnapshotInProgress));

    // In MMR the list also holds the source database itself
    int targetNodeCount = this.repGroup == RepConstants.REPLICATION_GROUP.SMR ? this.targetDBList.
        size() : this.targetDBList.size() - 1;

    shutdownDataSyncTaskExecutor();

    if (targetNodeCount > 0)
    {
      initDataSyncTaskExecutor(targetNodeCount);
    }

    this.reloadTargetDBList = false;
  }

  /**
   * SMR: subscription database ids of the publication, ignoring both flags. MMR: database ids of
   * the publication group, this node included, filtered by the snapshot flags.
   */
  private List<Long> loadTargetDBIdList(boolean skipDBWithNoInitialSnapshot,
                                        boolean includeDBWithSnapshotInProgress) throws RepException
  {
    if (this.repGroup == RepConstants.REPLICATION_GROUP.SMR)
    {
      List<Long> subDBIdList = this.publisher.getSMRSubcriptionListByPubID(this.publication.getId());

      return subDBIdList;
    }
    ArrayList<Long> dbIdList = new ArrayList();
    List<PubDBNode> mmrPublicationDBList = PublisherDAO.getMMRPublicationGroup(this.publication.getId(),
        skipDBWithNoInitialSnapshot,
        includeDBWithSnapshotInProgress);
    for (PubDBNode mmrPublicationDB : mmrPublicationDBList)
    {
      dbIdList.add(Long.valueOf(mmrPublicationDB.getDBId()));
    }
    logger.log(Level.CONFIG,
               "Src DB Id: {0}, Target db Ids: {1}",
               new Object[]{Long.valueOf(this.dbId),
                            Arrays.deepToString(mmrPublicationDBList.toArray())});

    return dbIdList;
  }

  /**
   * Pool size is DATA_SYNC_THREAD_COUNT when it is positive and below the target count, else the
   * target count: 4 with 6 targets gives 4, while 0 or 8 with 6 targets gives 6. Throws when a
   * pool exists, so callers shut it down first.
   */
  private void initDataSyncTaskExecutor(int targetNodeCount) throws RepException
  {
    assert (targetNodeCount > 0) : "The targetNodeCount should be non-zero!";

    logger.log(Level.INFO,
               "Initializing DataSyncTaskExcecutor...");
    if (this.walDataSyncTaskExecuter != null)
    {
      throw new RepException("The DataSyncTaskExcecutor is aleady initialized!");
    }

    int dataSyncThreadCount = ServerConf.getPositiveOrZeroIntProperty(
        ServerConfProperty.DATA_SYNC_THREAD_COUNT);

    int dataSyncThreadPoolSize = dataSyncThreadCount > 0 && dataSyncThreadCount < targetNodeCount ?
        dataSyncThreadCount : targetNodeCount;

    logger.log(Level.CONFIG,
               "WAL data sync thread pool size: {0}",
               dataSyncThreadPoolSize);
    this.walDataSyncTaskExecuter = Executors.newFixedThreadPool(dataSyncThreadPoolSize);
  }

  /**
   * shutdown() lets running tasks finish without waiting for them; nulling the field lets
   * initDataSyncTaskExecutor build a new pool.
   */
  private void shutdownDataSyncTaskExecutor()
  {
    if (this.walDataSyncTaskExecuter == null)
    {
      return;
    }
    logger.log(Level.INFO,
               "Stopping DataSyncTaskExcecutor...");
    this.walDataSyncTaskExecuter.shutdown();
    this.walDataSyncTaskExecuter = null;
  }

    /**
     * Runs one sync cycle from this source: replays off-heap sets, then gives each pending tx set
     * to one WALDataSyncTask per candidate target, removes applied ranges and acknowledges LSNs.
     * Returns one status per targetDBList index, NOT_APPLICABLE for this node. In MMR it keeps
     * waiting for new sets while other nodes' sync tasks run. syncLock is held from the
     * connections on until the finally block.
     */
    public RepConstants.REPLICATION_STATUS[] synchronize(PubRepStat pubRepStat, PubRepRun[] pubRepRuns, RepConstants.DATABASE_TYPE targetDBType, String targetSchemaName,
            Long implicitSyncTargetDBId, boolean batchMode, Long subId[], boolean postSnapshotImplicitSync, Long[] subServerId) throws RepException
    {
        // Starting the stream here gives createTXSet something to work on; the 2 second pause lets
        // its tasks start.
        if (!isStreamingInProgress)
        {
            logger.info("Streaming is not started, starting it now...");

            startStreaming(2000L);
        }

        // Load the target database list if it is empty or marked for reload
        if (reloadTargetDBList || this.targetDBList.isEmpty())
        {
            populateTargetDBIdList(true, true);
        }

        boolean isMMR = this.repGroup == RepConstants.REPLICATION_GROUP.MMR;

        long srcDBId = this.pubDBConnInfo.getDBId();

        // An MMR node alone in its list gets the implicit sync target appended, making it the only
        // candidate; this changes the shared targetDBList.
        if (isMMR && targetDBList.size() == 1 && implicitSyncTargetDBId != null)
        {
            assert !targetDBList.get(0).equals(implicitSyncTargetDBId) : "There is only one node in the clsuter, self Sync is not applicable!";

            targetDBList.add(implicitSyncTargetDBId);
        }

        boolean repHistoryInitFlag = false;

        // History arrays are made when the caller passes none or for implicit sync; their length
        // leaves out this node in MMR.
        if (pubRepStat == null || pubRepRuns == null || implicitSyncTargetDBId != null)
        {
            if (isMMR)
            {
                pubRepRuns = new PubRepRun[targetDBList.size() - 1];
            }
            else
            {
                pubRepRuns = new PubRepRun[targetDBList.size()];
            }

            repHistoryInitFlag = true;
        }

        // SMR with several subscriptions: subId becomes every subscription id in getPubSubIdList
        // order. Later code reads subId[i] with i an index into targetDBList, so the two lists are
        // expected to line up.
        if (!isMMR)
        {
            // SMR case
            List<Long> subIdList = publisher.getPubSubIdList(publication.getId());
            if (subIdList.size() > 1)
            {
                // assign all sub-ids for SMR
                Long[] subIdArray = new Long[subIdList.size()];
                int index = 0;
                for (long subIdVal : subIdList)
                {
                    subIdArray[index] = subIdVal;
                    index++;
                }

                subId = subIdArray;
            }
        }

        // Each non-self target starts as SUCCESS and is lowered to FAILED on errors. repRunIndex
        // counts only non-self targets, so pubRepRuns has no slot for this node.
        RepConstants.REPLICATION_STATUS[] arrSyncResults = new RepConstants.REPLICATION_STATUS[targetDBList.size()];

        int repRunIndex = 0;

        for (int index = 0; index < targetDBList.size(); index++)
        {
            if (targetDBList.get(index) == dbId)
            {
                arrSyncResults[index] = RepConstants.REPLICATION_STATUS.NOT_APPLICABLE;
            }
            else
            {
                arrSyncResults[index] = RepConstants.REPLICATION_STATUS.SUCCESS;

                if (repHistoryInitFlag)
                {
                    pubRepStat = initializePubRepRun(pubRepRuns, repRunIndex, index, isMMR, subId);

                    repRunIndex++;
                }
            }
        }

        ArrayList<TxQuery> sourceDBTxList = null;

        long lastCommitTxLsn = 0;

        Map<Long, Connection> targetDBConnMap = null;

        Connection ctrlDBConn = null;

        Connection sourceDBConn = null;

        try
        {
            // Interruptible, so a thread waiting for the lock can be interrupted;
            // dropReplicationSlot and connectionCloseCall take the same lock and wait for the
            // cycle to end.
            Utility.lockInterruptibly(syncLock, "synchronize", "WALDataController syncLock");

            sourceDBConn = ConnectionManager.getInstance().getPublisherConnection(this.pubDBConnInfo.getDBId()).getConnection();

            // Failed opens are kept as null entries, and those targets get FAILED later.
            targetDBConnMap = this.openTargetDBConnections();

            ctrlDBConn = ConnectionManager.getInstance().getControlDBConnection().getConnection();

            HashSet<TxQuery> listUniquenessConflictTxQuery = new HashSet<>();

            // Off-heap sets go first. When a target still holds some, for instance because another
            // node has older pending changes, the cycle returns early and leaves the in-memory
            // sets for a later cycle.
            boolean switchSyncCycleToNextNode = this.handlePersistedTransactions(implicitSyncTargetDBId, targetDBConnMap, targetDBType, targetSchemaName,
                    subId, sourceDBConn, batchMode, listUniquenessConflictTxQuery, pubRepStat, pubRepRuns,  arrSyncResults, ctrlDBConn, postSnapshotImplicitSync,subServerId);

            if (switchSyncCycleToNextNode)
            {
                return arrSyncResults;
            }

            // No sets yet: wait for a running createTXSet to notify, or create one now; then the
            // conflict detector is woken for the first set of this cycle.
            if (this.walTxSetMap.isEmpty())
            {
                if (this.txSetCreationInProgress)
                {
                    synchronized (this.txSetCreationInProgressLock)
                    {
                        logger.info("Tx set creation in progress, wait for the first set availability...");

                        this.txSetCreationInProgressLock.wait();

                        logger.info("Wait over, first Tx set is available.");
                    }
                }
                else
                {
                    this.createTXSet(false);
                }

                // Detect conflicts on the first available Tx set of a new sync schedule
                MMRReplicationController.getInstance().notifyConflictDetection();
            }

            // The key-set iterator of a ConcurrentSkipListMap is weakly consistent, so sets
            // created while the cycle runs may still appear in it.
            Iterator<Long> txSetIterator = this.walTxSetMap.navigableKeySet().iterator();

            repRunIndex = 0;

            int availableTxSetCount = this.walTxSetMap.size();

            logger.log(Level.INFO, "Available transaction set count for source node id {0}: {1}", new Object[]
            {
                String.valueOf(srcDBId), String.valueOf(availableTxSetCount)
            });

            int processedTxSetCount = 0;

            Collection<WALDataSyncTask> walDataSyncTaskList = null;

            int targetNodeCount = this.repGroup == RepConstants.REPLICATION_GROUP.SMR ? this.targetDBList.size() : (this.targetDBList.size() - 1);

            boolean hasTxSetWithPartialTxChanges = false;

            long lastTxSetStartXID = 0;

            boolean terminateSyncCycle = false;

            while (true)
            {
                // The pool is processed while sets remain, streaming is on and the replication
                // connection exists; otherwise control goes to the end-of-pool handling below.
                if (txSetIterator.hasNext() && this.isStreamingInProgress && this.srcDBNativeConn != null)
                {
                    // Reopened when found closed before a set.
                    if (sourceDBConn == null || sourceDBConn.isClosed())
                    {
                        logger.log(Level.INFO, "The connection for source node id {0} is closed! Re-opening the connection...", String.valueOf(srcDBId));

                        sourceDBConn = ConnectionManager.getInstance().getPublisherConnection(this.pubDBConnInfo.getDBId()).getConnection();

                        logger.log(Level.INFO, "Acquired new connection for source node id {0}.", String.valueOf(srcDBId));
                    }

                    if (walDataSyncTaskList == null)
                    {
                        walDataSyncTaskList = new ArrayList<WALDataSyncTask>();
                    }
                    else
                    {
                        walDataSyncTaskList.clear();
                    }

                    Long txSetId = txSetIterator.next();

                    TxSet txSet = this.walTxSetMap.get(txSetId);

                    logger.log(Level.INFO, "Starting Sync cycle for Tx set {0} on source node id {1}...", new Object[]
                    {
                        String.valueOf(txSet.getTxSetID()), this.pubDBConnInfo.getDBIdentity()
                    });

                    // In MMR, outside implicit sync, a set goes out only after conflict detection
                    // marks it READY. Otherwise the detector is woken if it waits and this thread
                    // waits up to one second; the iterator has already moved past the set, which
                    // stays in walTxSetMap for a later pass.
                    if (isMMR && implicitSyncTargetDBId == null && txSet.getConflictProcessStatus() != RepConstants.CONFLICT_PROCESS_STATUS.READY)
                    {
                        if (MMRReplicationController.getInstance().conflictDetectorWaiting())
                        {
                            logger.log(Level.CONFIG, "Conflict detection thread is blocked, sending notify() call to resume it back as new Tx set(s) available on source node {0}...", new Object[] { this.pubDBConnInfo.getDBIdentity() });

                            MMRReplicationController.getInstance().notifyConflictDetection();
                        }

                        logger.log(Level.INFO, "Conflict detection is pending for Tx set {0} on source node id {1}, waiting for it to complete (will be re-attempted on next Sync cycle)...", new Object[]
                        {
                            String.valueOf(txSet.getTxSetID()), this.pubDBConnInfo.getDBIdentity()
                        });

                        txSet.waitForReady(1000);
                    }
                    else
                    {
                        hasTxSetWithPartialTxChanges = txSet.hasTxWithPartialChanges();

                        lastTxSetStartXID = txSet.getStartTxID();

                        lastCommitTxLsn = txSet.getEndTxCommitLSN();

                        // Rows of every WAL transaction in the set's range, read from walTxMap.
                        sourceDBTxList = this.setupSourceDBTxList(txSet, pubRepStat);

                        Utility.printMessage("TX count is ::::" + sourceDBTxList.size());

                        repRunIndex = 0;

                        // Reset for each set so this set's end LSN can be acknowledged.
                        this.lastReplicatedTxSetXIDAcknowleded = false;

                        terminateSyncCycle = false;

                        for (int i = 0; i < this.targetDBList.size(); i++)
                        {
                            Long targetDBId = this.targetDBList.get(i);

                            if (targetDBId != dbId)
                            {
                                // A target is a candidate only if targetDBTxSetMap lists this set
                                // for it; a target added after the set was made is not listed.
                                if (this.targetDBTxSetMap.get(targetDBId) != null && this.targetDBTxSetMap.get(targetDBId).contains(txSet.getTxSetID()))
                                {
                                    boolean implicitSyncContext = false;

                                    boolean targetNodeBatchMode;

                                    // During implicit sync the implicit target uses the caller's
                                    // batchMode and the others are forced into batch mode; the
                                    // assignment inside the condition marks the implicit target's
                                    // task.
                                    if (implicitSyncTargetDBId == null || (implicitSyncTargetDBId != null && (implicitSyncContext = implicitSyncTargetDBId.equals(targetDBId))))
                                    {
                                        targetNodeBatchMode = batchMode;
                                    }
                                    else
                                    {
                                        targetNodeBatchMode = true;
                                    }

                                    try
                                    {
                                        // A node added since the arrays were sized: both arrays
                                        // grow by one and a history run is made for the new node.
                                        if (repRunIndex == pubRepRuns.length)
                                        {
                                            logger.log(Level.CONFIG, "A new node is added in the cluster, expanding the pubRepRun array...");

                                            pubRepRuns = Utility.expandArray(pubRepRuns, PubRepRun.class, 1);

                                            arrSyncResults = Utility.expandArray(arrSyncResults, RepConstants.REPLICATION_STATUS.class, 1);

                                            arrSyncResults[arrSyncResults.length - 1] = RepConstants.REPLICATION_STATUS.NOT_APPLICABLE;

                                            logger.log(Level.CONFIG, "A new node addition detected, expanding pubRepRun array with target DB index {0}...", i);

                                            pubRepStat = this.initializePubRepRun(pubRepRuns, repRunIndex, i, isMMR, subId);
                                        }

                                        Connection targetDBConn = targetDBConnMap.get(targetDBId);

                                        // A target without a connection still gets its task, which reports the
                                        // failure or keeps the set offheap for a later retry.
                                        if (targetDBConn == null)
                                        {
                                            arrSyncResults[i] = RepConstants.REPLICATION_STATUS.FAILED;
                                        }
                                        else
                                        {
                                            targetDBType = RepConstants.DATABASE_TYPE.getDatabaseType(targetDBConn);
                                        }

                                        // Each task gets the shared source rows and connection,
                                        // its own history run, and i as the index its status
                                        // belongs to.
                                        WALDataSyncTask walDataSyncTask = new WALDataSyncTask(this, pubDBConnInfo, targetDBId, targetDBType, sourceDBConn, targetDBConn, targetSchemaName, publication.getId(),
                                                isMMR ? targetDBId : subId[repRunIndex], txSet, sourceDBTxList, this.repHandler, this.repGroup, this.targetDBTxSetMap, targetNodeBatchMode, targetNodeCount, pubRepStat, pubRepRuns[repRunIndex], repRunIndex, i, implicitSyncContext);

                                        walDataSyncTaskList.add(walDataSyncTask);

                                        repRunIndex++;
                                    }
                                    catch (Throwable e)
                                    {
                                        // Advanced even when task setup fails, before the
                                        // throwable propagates.
                                        repRunIndex++;

                                        throw e;
                                    }
                                }
                                else
                                {
                                    logger.log(Level.INFO, "Target database id {0} is not a candidate for Tx set {1} on source node {2}.", new Object[]
                                    {
                                        String.valueOf(targetDBId), String.valueOf(txSet.getTxSetID()), this.pubDBConnInfo.getDBIdentity()
                                    });
                                }
                            }
                            else
                            {
                                if (this.repGroup == RepConstants.REPLICATION_GROUP.MMR)
                                {
                                    arrSyncResults[i] = RepConstants.REPLICATION_STATUS.NOT_APPLICABLE;
                                }
                            }
                        }

                        // No candidate target for a pending set ends the cycle; the set stays in
                        // the map.
                        if (walDataSyncTaskList.isEmpty())
                        {
                            logger.log(Level.WARNING, "Pending Tx Sets available without any candidate target node(s), terminating current Sync cycle on source node {0}...", this.pubDBConnInfo.getDBIdentity());

                            terminateSyncCycle = true;
                        }
                        else
                        {
                            if (this.walDataSyncTaskExecuter == null)
                            {
                                this.initDataSyncTaskExecutor(targetNodeCount);
                            }

                            boolean lastTxSetPersistedInOffheapMap = false;
                            // invokeAll runs every task on the pool and returns when all are done,
                            // with futures in submission order.
                            List<Future<WALDataSyncTaskResult>> walDataSyncTaskResultList = this.walDataSyncTaskExecuter.invokeAll(walDataSyncTaskList);

                            for (Future<WALDataSyncTaskResult> futureWALDataSyncTaskResult : walDataSyncTaskResultList)
                            {
                                try
                                {
                                    WALDataSyncTaskResult walDataSyncTaskResult = futureWALDataSyncTaskResult.get();

                                    // A target asking for it keeps the set on disk when there are
                                    // several targets and the set is about to leave memory for the
                                    // others: its LSN was already acknowledged, another target
                                    // took it, or fewer tasks ran than there are targets.
                                    if (walDataSyncTaskResult.isPersistChangesInOffheapMap() && targetNodeCount > 1 &&
                                            (this.lastReplicatedTxSetXIDAcknowleded || txSet.replicatedTargetDBListSize() > 0 || targetNodeCount > walDataSyncTaskResultList.size()))
                                    {
                                        this.persistTxSetChangesInOffheapMap(txSet, sourceDBTxList, walDataSyncTaskResult.getTargetDBId());

                                        lastTxSetPersistedInOffheapMap = true;
                                    }

                                    // A failure counts only if the target didn't record the set as
                                    // replicated; with a single target it is fatal.
                                    if (walDataSyncTaskResult.encounteredException())
                                    {
                                        if (!txSet.existsInReplicatedTargetDBList(walDataSyncTaskResult.getTargetDBId()))
                                        {
                                            arrSyncResults[walDataSyncTaskResult.getSyncResultIndex()] = RepConstants.REPLICATION_STATUS.FAILED;

                                            if (targetNodeCount == 1)
                                            {
                                                throw new RepException(walDataSyncTaskResult.getException());      //FATAL CASE FOR MMR/SMR IF DATA APPLICATION TO THE CANDIDATE TARGET NODE FAILS!
                                            }
                                        }
                                    }
                                }
                                catch (InterruptedException | ExecutionException ie)
                                {
                                    logger.log(Level.WARNING, "The data replication task terminated abnormally. Reason {0}", ie.getMessage());
                                }
                            }

                            // No target took the set and it holds no split chunk, so the cycle
                            // fails.
                            if (txSet.replicatedTargetDBListSize() == 0 && !hasTxSetWithPartialTxChanges) throw new RepException("general.error", new Object[]
                            {
                                "The data replication task(s) failed for all target nodes."
                            });

                            logger.log(Level.INFO, "Tx set {0} successfully replicated to {1} target node(s).", new Object[]
                            {
                                String.valueOf(txSet.getTxSetID()), String.valueOf(txSet.replicatedTargetDBListSize())
                            });
                            
                            // Once the set is on disk for the lagging target, its end LSN can be
                            // acknowledged.
                            if(!this.lastReplicatedTxSetXIDAcknowleded && lastTxSetPersistedInOffheapMap)
                            {
                                this.sendLastTxSetAcknowledgment(txSet.getEndTxCommitLSN());
                            }

                            // Nothing applied, nothing persisted, nothing acknowledged and no
                            // split chunk: the set stays for the next cycle, which this one ends.
                            if (!this.lastReplicatedTxSetXIDAcknowleded && !lastTxSetPersistedInOffheapMap && txSet.replicatedTargetDBListSize() <= 0 && !hasTxSetWithPartialTxChanges)
                            {
                                terminateSyncCycle = true;

                                logger.log(Level.WARNING, 
                                           "The tx set # {0} could not be applied on the target candidate node(s), see log for more details. Terminating current Sync cycle on source node {1}...", 
                                           new Object[] { String.valueOf(txSet.getTxSetID()), this.pubDBConnInfo.getDBIdentity() });
                            }
                            else
                            {
                                long lastCommitTxParsedSequenceId = txSet.getEndTxParsedSequenceId();

                                // Removing through the key-set iterator removes the set from
                                // walTxSetMap.
                                txSetIterator.remove();

                                try
                                {
                                    // Under txMapClearLock, WAL transactions of the set's range up
                                    // to its end sequence id leave walTxMap and their row lists
                                    // are cleared; later entries are kept for sets not yet made.
                                    Utility.lock(txMapClearLock, "synchronize", "txMapClearLock");

                                    ConcurrentNavigableMap<WALTx, WALData> xidWALTxMap = this.walTxMap.subMap(new WALTx(txSet.getStartTxParsedSequenceId(), txSet.getStartTxID(), null), true, 
                                                                                                              new WALTx(txSet.getEndTxParsedSequenceId(), txSet.getEndTxID(),null), true);

                                    Iterator<WALTx> xidKeyWalTxMapIterator = xidWALTxMap.navigableKeySet().iterator();

                                    while (xidKeyWalTxMapIterator.hasNext())
                                    {
                                        WALTx walTx = xidKeyWalTxMapIterator.next();

                                        WALData walData = this.walTxMap.get(walTx);

                                        if (walTx.getParsedSequenceId() <= lastCommitTxParsedSequenceId)
                                        {
                                            walData.clearTxList();

                                            xidKeyWalTxMapIterator.remove();

                                            this.walTxMap.remove(walTx);
                                        }
                                        else
                                        {
                                            logger.log(Level.WARNING, "Skipping removal of xid {0}, commit lsn {1}, parsed sequence id {2} that is yet to be processed.",
                                            new Object[] { walData.getXid(), walData.getCommitTxLsn(), walTx.getParsedSequenceId() });
                                        }
                                    }
                                }
                                finally
                                {
                                    Utility.unLock(txMapClearLock, "synchronize", "txMapClearLock");
                                }

                                // A parser blocked at the pending set threshold is woken now that
                                // a set is gone.
                                if (this.pendingTxSetThresholdBlockState)
                                {
                                    synchronized (this.txSetThresholdLock)
                                    {
                                        this.txSetThresholdLock.notifyAll();
                                    }
                                }

                                processedTxSetCount++;

                                logger.log(Level.INFO, "Processed transaction set {0} for source node id {1}.", new Object[]
                                {
                                    String.valueOf(processedTxSetCount), String.valueOf(srcDBId)
                                });

                                boolean switchSyncAfterFirstTxSetPoolProcessed = Boolean.parseBoolean(ServerConf.getProperty(ServerConfProperty.SWITCH_SYNC_AFTER_FIRST_TX_SET_POOL_PROCESSED));

                                // A set holding part of a split transaction is followed straight
                                // away by the next chunk, when it is present.
                                if (hasTxSetWithPartialTxChanges)
                                {
                                    logger.log(Level.INFO, "Replicated changes for tx set # {0} contains partial changes from a transaction {1} in slot {2}, COMMIT is pending.", new Object[]
                                    {
                                        String.valueOf(txSet.getTxSetID()), String.valueOf(lastTxSetStartXID), this.replicationSlotName
                                    });

                                    continue;
                                }
                                else if (switchSyncAfterFirstTxSetPoolProcessed && processedTxSetCount == availableTxSetCount)
                                {
                                    logger.log(Level.INFO, "Switching over Sync cycle after first tx set pool in current cycle is processed for slot {0}.", this.replicationSlotName);
                                }
                                else
                                {
                                    continue;
                                }
                            }
                        }
                    }
                }

                // Reached when the pool runs out, a set waits for conflict detection, the switch
                // above fires, or the cycle is terminating.
                if (!terminateSyncCycle)
                {
                    // Set when the remaining tx sets of a partially replicated transaction are still expected on an active channel
                    boolean waitForRemainingTxSets = false;

                    // The remaining chunks of a split transaction are awaited in this cycle: up to
                    // one second on a running creation, else 500 ms, then a new iterator. It gives
                    // up only when no sets remain, no chunk arrived for 60 seconds and the source
                    // connection fails a 30 second validity test.
                    if (hasTxSetWithPartialTxChanges)
                    {
                        logger.log(Level.INFO, "A database transaction {0} with multiple tx sets found in slot {1}, waiting for the availability of remaining tx set(s) that belong to the same transaction...", 
                                               new Object[] { String.valueOf(lastTxSetStartXID), this.replicationSlotName });

                        if (this.txSetCreationInProgress)
                        {
                            synchronized (this.txSetCreationInProgressLock)
                            {
                                logger.info("Tx set creation in progress, wait for the next set availability...");

                                this.txSetCreationInProgressLock.wait(1000);

                                logger.info("Wait over, check for next set availability...");
                            }
                        }
                        else
                        {
                            logger.config("Wait 500ms before checking for next set availability...");

                            this.sleep(500);
                        }

                        txSetIterator = this.walTxSetMap.navigableKeySet().iterator();

                        if (this.isStreamingInProgress)
                        {
                            long elapsedTimeSinceLastWALChunkParseed = System.currentTimeMillis() - this.lastWALChunckParsedTime;

                            if (this.walTxSetMap.isEmpty() && elapsedTimeSinceLastWALChunkParseed >= 60000L && !sourceDBConn.isValid(30))
                            {
                                logger.log(Level.WARNING, "The streaming channel for slot {0} is inactive for {1} seconds, aborting current sync cycle...", 
                                           new Object[] { this.replicationSlotName, (elapsedTimeSinceLastWALChunkParseed / 1000L) });
                            }
                            else
                            {
                                waitForRemainingTxSets = true;
                            }
                        }
                    }

                    if (!waitForRemainingTxSets)
                    {
                        // MMR: with no set left, this source keeps waiting in one second steps
                        // while other nodes' sync tasks run, reporting WAITING and RUNNING to the
                        // controller. SMR leaves the loop here.
                        if (isMMR)
                        {
                            txSetIterator = this.walTxSetMap.navigableKeySet().iterator();

                            if (!txSetIterator.hasNext())
                            {
                                synchronized (this.txSetCreationInProgressLock)
                                {
                                    if (!MMRReplicationController.getInstance().targetNodeSyncTasksRunning(srcDBId))
                                    {
                                        this.txSetCreationInProgressLock.notifyAll();

                                        logger.log(Level.INFO, "No other node sync tasks running, not continuing to process Tx sets for source node {0}.", new Object[]
                                        {
                                            String.valueOf(srcDBId)
                                        });

                                        break;
                                    }
                                    else
                                    {
                                        logger.log(Level.INFO, "Waiting for the next Tx set availability for source node {0}...", new Object[]
                                        {
                                            String.valueOf(srcDBId)
                                        });

                                        //SYNC TASK NOW WAITING FOR NEXT TX SET APPEARANCE
                                        MMRReplicationController.getInstance().updateNodeSyncTaskStatus(srcDBId, RepConstants.NODE_SYNC_TASK_STATUS.WAITING);

                                        this.txSetCreationInProgressLock.wait(1000);

                                        logger.log(Level.INFO, "Wait over, check Tx set availability for source node {0}.", new Object[] { Long.valueOf(srcDBId) });

                                        if (!MMRReplicationController.getInstance().targetNodeSyncTasksRunning(srcDBId))
                                        {
                                            this.txSetCreationInProgressLock.notifyAll();

                                            logger.log(Level.CONFIG, "No other node sync tasks running, not continuing to process Tx sets for source node {0}.", new Object[]
                                            {
                                                String.valueOf(srcDBId)
                                            });

                                            break;
                                        }
                                        else
                                        {
                                            logger.log(Level.CONFIG, "Other node sync tasks running, continuing to process Tx sets for source node {0}...", new Object[]
                                            {
                                                String.valueOf(srcDBId)
                                            });

                                            txSetIterator = this.walTxSetMap.navigableKeySet().iterator();

                                            if (txSetIterator.hasNext())
                                            {                                            
                                                MMRReplicationController.getInstance().updateNodeSyncTaskStatus(srcDBId, RepConstants.NODE_SYNC_TASK_STATUS.RUNNING);

                                                logger.log(Level.INFO, "Next Tx set is available for source node {0}.", new Object[]
                                                {
                                                    Long.valueOf(srcDBId)
                                                });

                                                //NEXT TX SET NOW AVAILABLE SO INFORM THE CONFLICT DETECTION FOR SAME!
                                                MMRReplicationController.getInstance().notifyConflictDetection();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        else
                        {
                            break;
                        }
                    }
                }

                // Also leaves when streaming stopped or the replication connection went away
                // during the cycle.
                if ((terminateSyncCycle || !this.isStreamingInProgress || this.srcDBNativeConn == null))
                {
                    break;
                }
            }

            if (this.repGroup == RepConstants.REPLICATION_GROUP.MMR)
            {
                MMRReplicationController.getInstance().updateNodeSyncTaskStatus(srcDBId, RepConstants.NODE_SYNC_TASK_STATUS.TERMINATED);

                logger.log(Level.INFO, "Finished data replication from source node {0}, terminating synchronization thread...", new Object[]
                {
                    String.valueOf(srcDBId)
                });
            }

            // Runs not marked failed are closed as successful and saved, with an end time set when
            // missing.
            for (int i = 0; i < pubRepRuns.length; i++)
            {
                if (pubRepRuns[i] != null && !pubRepRuns[i].getStatus().equals("F"))
                {
                    if (pubRepRuns[i].getEndTime() == null)
                    {
                        pubRepRuns[i].setEndTime(new Date());
                    }

                    pubRepRuns[i].setStatus("S");

                    pubRepRuns[i].save(!publisher.isPersistZeroTxRepEvent(), publisher.isPersistPubTableRepStats());
                }
            }

            return arrSyncResults;
        }
        catch (Error err)
        {
            logger.log(Level.SEVERE, MessageFormat.format("Synchronize operation encountered an error. Reason: {0}", err == null ? "Error is null" : err.getMessage()), err);

            throw err;
        }
        catch (SQLException | RepException | InterruptedException ex)
        {
            logger.log(Level.SEVERE, ex.getMessage(), ex);

            throw new RepException(ex);
        }
        catch (Exception ex)
        {
            logger.log(Level.SEVERE, MessageFormat.format("Synchronize operation encountered an exception. Reason: {0}", ex.getMessage() == null ? "" : ex.getMessage()), ex);

            throw new RepException(ex);
        }
        finally
        {
            // Batch-mode prepared statements are closed and connections released before syncLock
            // is freed, even after an error.
            try
            {
                if (batchMode)
                {
                    this.publication.closeTxQueryPreparedStatements();
                }

                RREPConnection.closeConnection(sourceDBConn);

                if (targetDBConnMap != null)
                {
                    this.closeTargetDBConnections(targetDBConnMap);
                }

                RREPConnection.closeConnection(ctrlDBConn);
            }
            finally
            {
                Utility.unLock(syncLock, "synchronize", "WALDataController syncLock");
            }
        }
    }

	/**
	 * Acknowledges lastCommitTxLsn once until synchronize resets the flag for the next set.
	 * sendLSNAcknowledgment returns true on every path shown, so the first call sets the flag.
	 */
	public boolean sendLastTxSetAcknowledgment(long lastCommitTxLsn) {
		Utility.lock(feedbackLock, "sendLastTxSetAcknowledgment",
		        "feedbackLock");
		try {
			if (!lastReplicatedTxSetXIDAcknowleded) {
				lastReplicatedTxSetXIDAcknowleded = sendLSNAcknowledgment(
						lastCommitTxLsn, null);

			} else
				logger.log(
						Level.CONFIG,
						"LSN {0} has already been acknowledged for slot {1}.",
						new Object[] { String.valueOf(lastCommitTxLsn),
								getSlotIdentity() });

			return lastReplicatedTxSetXIDAcknowleded;
		} finally {
			Utility.unLock(feedbackLock, "sendLastTxSetAcknowledgment",
			        "feedbackLock");
		}
	}

	/**
	 * Key in the publication database's properties for the last acknowledged LSN, e.g. publication
	 * 7 gives 7_slot_last_ack_lsn.
	 */
	private String getPubSlotLastAcknowledgedLSNKey() {
		String pubSlotLastAcknowledgedLSNKey = MessageFormat.format(
				"{0}_slot_last_ack_lsn",
				String.valueOf(publication.getId()));
		logger.log(Level.FINE, "pubSlotLastAcknowledgedLSNKey: {0}",
				pubSlotLastAcknowledgedLSNKey);
		return pubSlotLastAcknowledgedLSNKey;
	}

	/**
	 * Same update on a borrowed connection, closed by try-with-resources.
	 */
	public void updateLastAcknowledgedLSNProperty(long pubDBId,
			long lastReplicatedLSN) throws SQLException, RepException {
		try (Connection pubDBConn = ConnectionManager.getInstance()
		        .getPublisherConnection(pubDBId).getConnection()) {
			updateLastAcknowledgedLSNProperty(pubDBConn, lastReplicatedLSN);
		}
	}

	/**
	 * Stored as a decimal string, which startStreaming reads back first as decimal.
	 */
	public void updateLastAcknowledgedLSNProperty(Connection pubDBConn,
			long lastReplicatedLSN) throws SQLException {
		String pubSlotLastAcknowledgedLSNKey = getPubSlotLastAcknowledgedLSNKey();
		logger.log(Level.CONFIG,
				"Updating the rrep_properties key {0} with value {1}...",
				new Object[] { pubSlotLastAcknowledgedLSNKey,
						String.valueOf(lastReplicatedLSN) });
		publisher.updatePubDBProperty(pubDBConn, pubSlotLastAcknowledgedLSNKey,
				String.valueOf(lastReplicatedLSN));
	}

	/*
	 * This method saves tx list for the tx set into off-heap map and update the
	 * tx set ID list against the target DB ID.
	 */
	private void persistTxSetChangesInOffheapMap(TxSet txSet,
			ArrayList<TxQuery> sourceDBTxList, Long targetDBId)
			throws RepException {
		// Files are created on demand here, unlike in the constructor.
		if (txSetPersistenceMap == null)
			initializeOffHeapTxSetMap(false);

		if (txSetGroupPersistenceMap == null)
			initializeOffHeapTxSetGroupMap(false);

		// The row list is stored once per set however many targets lag, and the commit makes the
		// write durable before synchronize drops the set from memory.
		if (!txSetPersistenceMap.containsKey(txSet.getTxSetID())) {
			logger.log(Level.INFO,
					"Persisting delta changes for tx set # {0} in off-heap map...",
					new Object[] { String.valueOf(txSet.getTxSetID()) });
			txSetPersistenceMap.put(txSet.getTxSetID(), sourceDBTxList);
			if (txSetPersistenceMap instanceof HTreeMap)
				((HTreeMap) txSetPersistenceMap).getEngine()
						.commit();
			else if (txSetPersistenceMap instanceof BTreeMap)
				((BTreeMap) txSetPersistenceMap).getEngine()
						.commit();
		} else {
			logger.log(
					Level.WARNING,
					"Delta changes for tx set # {0} are already persisted in off-heap map!",
					new Object[] { String.valueOf(txSet.getTxSetID()) });
		}

		// The target's list may have been stored unmodifiable by processPersistedTransactions, so
		// the id is appended to a copy, the copy stored back and the store committed.
		List<Long> txSetGroupList;
		if (txSetGroupPersistenceMap.containsKey(targetDBId)) {
			// get list of gTxIds for targetDbs from map
			txSetGroupList = txSetGroupPersistenceMap.get(targetDBId);
			// ArrayList to make a mutable copy of an Immutable list
			txSetGroupList = new ArrayList<>(txSetGroupList);
		} else
			txSetGroupList = new ArrayList<>();

		// add current group tx ID in list
		txSetGroupList.add(txSet.getTxSetID());

		// update the map [targetDBId -> List<gTxIds>]
		txSetGroupPersistenceMap.put(targetDBId, txSetGroupList);
		
		((BTreeMap) txSetGroupPersistenceMap).getEngine().commit();
	}

	/**
	 * Replays this target's off-heap sets under offheapDataReplicationLock with throwException
	 * true, so a failure to read the target type propagates rather than being recorded; nothing
	 * happens when the target has no entry.
	 */
	void persistedTransactionsCheck(DATABASE_TYPE targetDBType,
	        String targetSchemaName, Connection sourceDBConn,
	        boolean targetNodeBatchMode,
	        HashSet<TxQuery> listUniquenessConflictTxQuery, PubRepStat pubRepStat,
	        PubRepRun pubRepRun, Connection targetDBConn, Long targetDBId,
	        Long subId, ArrayList<TxQuery> sourceDBTxList, boolean postSnapshotImplicitSync)
	        throws SQLException, RepException {
		try {

			Utility.lock(offheapDataReplicationLock, "persistedTransactionsCheck",
			        "offheapDataReplicationLock");

			// Check the required offheap entry....
			if (txSetGroupPersistenceMap != null
			        && txSetGroupPersistenceMap.containsKey(targetDBId))
				processPersistedTransactions(targetDBType, targetSchemaName,
				        sourceDBConn, targetNodeBatchMode,
				        listUniquenessConflictTxQuery, pubRepStat, pubRepRun,
				        targetDBConn, targetDBId, subId, sourceDBTxList, true,
				        postSnapshotImplicitSync);
		} finally {
			Utility.unLock(offheapDataReplicationLock, "persistedTransactionsCheck",
			        "offheapDataReplicationLock");
		}
	}

	/**
	 * Replays off-heap sets for each eligible target before in-memory sets: not this node, and
	 * either the implicit sync target or not in an initial snapshot. Returns true when some target
	 * still has sets left, telling synchronize to end the cycle early.
	 */
	private boolean handlePersistedTransactions(Long implicitSyncTargetDBId,
	        Map<Long, Connection> targetDBConnMap, DATABASE_TYPE targetDBType,
	        String targetSchemaName, Long[] subId, Connection sourceDBConn,
	        boolean batchMode, HashSet<TxQuery> listUniquenessConflictTxQuery,
	        PubRepStat pubRepStat, PubRepRun[] pubRepRun,
	        REPLICATION_STATUS[] arrSyncResults, Connection ctrlDBConn, boolean postSnapshotImplicitSync, Long subServerId[])
	        throws RepException, SQLException {

		boolean switchSyncCycleToNextNode = false;
		if (txSetGroupPersistenceMap == null
		        || txSetGroupPersistenceMap.isEmpty())
			return switchSyncCycleToNextNode;
		Connection targetDBConn = null;
		ArrayList<TxQuery> sourceDBTxList = null;

		String errorMsg;
		Long targetDBId;
		boolean targetNodeHasInitialSnapshotInProgress;
		// repRunIndex counts only eligible targets, so pubRepRun uses it, while arrSyncResults
		// (indexed like targetDBList) and subId use i.
		int repRunIndex = 0;
		for (int i = 0; i < targetDBList.size(); i++) {
			targetDBId = targetDBList.get(i);
			boolean implicitSyncForTargetDB = implicitSyncTargetDBId != null
					&& implicitSyncTargetDBId.equals(targetDBId);

			if (repGroup == REPLICATION_GROUP.SMR) {
				String initialSnapshotStatus = PublisherDAO
						.getPubSubInitialSnapshotStatus(subServerId[0],subId[i],
								repGroup);
				if (initialSnapshotStatus == null)
					targetNodeHasInitialSnapshotInProgress = false;
				else
					targetNodeHasInitialSnapshotInProgress = initialSnapshotStatus
							.equalsIgnoreCase("I");
			}

			else {
				// MMR status comes from the group node record of the target.
				PubDBNode targetDBNode = PublisherDAO.getMMRPubDBNode(
						publication.getId(), targetDBId);
				targetNodeHasInitialSnapshotInProgress = targetDBNode
						.hasInitialSnapshotInProgress();
			} // MMR

			if (targetDBId.longValue() != dbId
					&& (implicitSyncForTargetDB || !targetNodeHasInitialSnapshotInProgress))
				try {
					if (sourceDBTxList != null)
						sourceDBTxList.clear();
					targetDBConn = targetDBConnMap.get(targetDBId);

					// A missing or closed connection marks the target FAILED; continue still runs
					// the finally below, so repRunIndex advances for it.
					if (targetDBConn == null || targetDBConn.isClosed()) {
						if (repGroup == REPLICATION_GROUP.SMR) {
							logger.log(
									Level.WARNING,
									"The connection with the Subscription database (id: {0}) could not be opened.",
									targetDBId);
						} else {
							logger.log(
									Level.WARNING,
									"The connection with the target Master database (id: {0}) could not be opened, skipping it from Synchronize replication...",
									targetDBId);
						}
						arrSyncResults[i] = REPLICATION_STATUS.FAILED;
						pubRepRun[repRunIndex].setStatus("F");
						pubRepRun[repRunIndex]
								.setErrorMessage("The connection with the target database could not be opened.");
						continue;
					}

					if (txSetGroupPersistenceMap.containsKey(targetDBId)) {
						if (sourceDBTxList == null)
							sourceDBTxList = new ArrayList<>();
						else
							sourceDBTxList.clear();
						boolean isMMR = (repGroup == REPLICATION_GROUP.MMR);
						Long subscriptionId = isMMR ? targetDBId : subId[i];
						boolean allOffheapPendingTxSetsApplied = processPersistedTransactions(
								targetDBType, targetSchemaName, sourceDBConn,
								batchMode, listUniquenessConflictTxQuery,
								pubRepStat, pubRepRun[repRunIndex],
								targetDBConn, targetDBId, subscriptionId,
								sourceDBTxList, false, postSnapshotImplicitSync);

						// A target that stopped early, such as when another node holds older
						// pending changes, makes the cycle switch to the next node.
						if (!allOffheapPendingTxSetsApplied)
							switchSyncCycleToNextNode = true;
					}

				} catch (SQLException | RepException ex) {
					// MMR continues with the next target; SMR with one target fails the call; SMR
					// with several marks this target FAILED.
					if (repGroup == REPLICATION_GROUP.MMR) {
						logger.log(Level.WARNING, ex.getMessage(), ex);
						// On MM-R, we can continue to try with other target
						// database nodes.
						arrSyncResults[i] = REPLICATION_STATUS.FAILED;
					} else if (targetDBList.size() == 1)
						throw new RepException(ex);
					else {
						logger.log(Level.WARNING, ex.getMessage(), ex);
						arrSyncResults[i] = REPLICATION_STATUS.FAILED;
					}
					pubRepRun[repRunIndex].setStatus("F");
					errorMsg = "An error occurred while replicating from source Master node to target Master node, skipping it from Synchronize replication.";
					pubRepRun[repRunIndex].setErrorMessage(errorMsg);
				} finally {
					// MMR logs conflicts gathered during this target's replay, also after a
					// failure.
					if ((repGroup == REPLICATION_GROUP.MMR)
					        && (targetDBConn != null)
					        && (sourceDBTxList != null))
						repHandler.logConflicts(pubDBConnInfo.getDBId(),
								targetDBConn, ctrlDBConn, sourceDBTxList,
								targetDBId.longValue(), true);

					repRunIndex++;
				}
			else if (repGroup == REPLICATION_GROUP.MMR)
				// target DB is the source node or is not eligible for sync
				arrSyncResults[i] = REPLICATION_STATUS.NOT_APPLICABLE;
		}
		return switchSyncCycleToNextNode;
	}

	/**
	 * Applies one target's persisted sets in stored order, stopping at the first failure or
	 * ordering stop. Completed and empty sets leave the target's list, and a set's rows are
	 * deleted once no target lists it. Returns false when the loop stopped for ordering or the
	 * target type couldn't be read; a failed apply still returns true.
	 */
	private boolean processPersistedTransactions(DATABASE_TYPE targetDBType,
	        String targetSchemaName, Connection sourceDBConn, boolean batchMode,
	        HashSet<TxQuery> listUniquenessConflictTxQuery, PubRepStat pubRepStat,
	        PubRepRun pubRepRun, Connection targetDBConn, Long targetDBId,
	        Long subId, ArrayList<TxQuery> sourceDBTxList, boolean throwException,
	        boolean postSnapshotImplicitSync) throws RepException, SQLException {

		assert (txSetGroupPersistenceMap != null && txSetGroupPersistenceMap
				.containsKey(targetDBId)) : "No offheap data available to process!";

		boolean allOffheapPendingTxSetsApplied = true;

		long transactionCount = 0;
		try {
			// The target type is read from the connection; failing that the run is marked F and
			// false returned, unless throwException asks for the error.
			targetDBType = DATABASE_TYPE.getDatabaseType(targetDBConn);
		} catch (Exception ex) {
			if (throwException)
				throw new RepException(ex);
			pubRepRun.setStatus("F");
			String errorMsg = MessageFormat
					.format("An error occured while applying offheap pending set on target Master node {0}.",
							pubDBConnInfo.getDBIdentity());
			pubRepRun.setErrorMessage(errorMsg);
			logger.log(Level.WARNING, errorMsg, ex);
			return false;
		}

		boolean isMMR = repGroup == REPLICATION_GROUP.MMR;
		// SMR resets table query headers for this target, and an ORACLE-type target uses its
		// connection user as schema name.
		if (repGroup == REPLICATION_GROUP.SMR) {
			publication.resetTablesQueryHeaders();
			DBConnInfo subDBConnInfo = SubscriberDAO.getSubDBConnInfo(targetDBId);
			targetSchemaName = (targetDBType == DATABASE_TYPE.ORACLE) ? subDBConnInfo
					.getUser() : null;
		}

		int targetNodeCount = (repGroup == REPLICATION_GROUP.SMR) ? targetDBList.size()
				: targetDBList.size() - 1;

		// With several targets, commit times are compared with the oldest off-heap change held by
		// other MMR controllers.
		long minTxCommitTimeOnTargetNodes = 0;
		if (targetNodeCount > 1)
			minTxCommitTimeOnTargetNodes = getMMRTargetDBMinTxCommitTime(dbId);

		List<Long> listPendingTxSetForTargetDB = txSetGroupPersistenceMap
				.get(targetDBId);
		// Copied because the stored list may be unmodifiable and completed ids are removed from it
		// below.
		listPendingTxSetForTargetDB = new ArrayList<>(
				listPendingTxSetForTargetDB);
		ArrayList<Long> completedTxSetList = new ArrayList<>();

		for (int j = 0; j < listPendingTxSetForTargetDB.size(); j++) {
			if (sourceDBConn == null || sourceDBConn.isClosed()) {
				logger.log(Level.INFO,
						"The connection for source node id {0} is closed! Re-opening it...",
						String.valueOf(dbId));
				sourceDBConn = ConnectionManager.getInstance()
						.getPublisherConnection(dbId).getConnection();
				logger.log(Level.INFO,
						"Acquired connection for source node id {0}.",
						String.valueOf(dbId));
			}

			long pendingSetId = listPendingTxSetForTargetDB.get(j)
					.longValue();
			logger.log(
					Level.INFO,
					"Processing offheap tx set # {0} for source db id {1} to apply on target db id {2}...",
					new Object[] { String.valueOf(pendingSetId),
							String.valueOf(dbId), String.valueOf(targetDBId) });

			List<TxQuery> pendingTxList = txSetPersistenceMap.get(pendingSetId);
			if (pendingTxList != null && !pendingTxList.isEmpty()) {
				// Ordering check across nodes: if this set's first commit is later than the oldest
				// off-heap change held elsewhere, this target stops so the older change goes
				// first, e.g. 10:00:05 here against 10:00:02 elsewhere.
				if (OFFHEAP_TIMESTAMP_CHECK && (targetNodeCount > 1)) {
					// Check the commit timestamp of the first transaction.
					TxQuery firstTxQuery = pendingTxList.get(0);

					// For source versions between 9.4 and 9.6, read the commit
					// timestamp of the first query's parent XID.
					float srcDBVersion = DBHandler.getProductVersion(sourceDBConn);
					if ((srcDBVersion > 9.4F) && (srcDBVersion < 9.6F))
						if (firstTxQuery.getQueryType() != TxQuery.QUERY_TYPE.TRUNCATE)
							firstTxQuery.setTxTimestamp(PGDBHandler
									.readXIDCommitTimestamp(
											sourceDBConn,
											Long.toString(firstTxQuery
													.getParentTxId())));

					Timestamp txTimestamp = firstTxQuery.getTxTimestamp();
					if (txTimestamp != null) {
						long firstTxCommitTime = txTimestamp.getTime();
						if ((minTxCommitTimeOnTargetNodes > 0)
								&& (firstTxCommitTime > minTxCommitTimeOnTargetNodes)) {
							allOffheapPendingTxSetsApplied = false;
							logger.log(Level.INFO ,"An offheap pending tx set with an earlier timestamp available on a target node, switching over the Sync from db id {0} to next node...", new Object[] { dbId });
							break;
						}
					}
				}

				// Persisted rows carry table ids; their links to the current ITable objects are
				// restored before use.
				setTableRefInTxList(pendingTxList);
				sourceDBTxList.addAll(pendingTxList);
				// MMR conflict detection sees these rows plus those already added to
				// sourceDBTxList earlier in this call.
				if (isMMR && !ReplicationHandler.skipConflictDetection()) {
					WALTx[] srcDBWALTxRange = getTxRange(true);
					performConflictDetection(sourceDBTxList, srcDBWALTxRange,
							targetDBId, pubRepStat);
				}

				try {
					// Filtered for this target; null means no filter rules, and the unfiltered
					// rows are applied.
					ArrayList<TxQuery> filteredTxList = applyFilterRule(
							pendingTxList, isMMR ? targetDBId : subId);

					transactionCount = repHandler.executeDMLQueries(
							sourceDBConn,
							targetDBConn,
							null,
							pendingSetId,
							true,
							publication.getId(),
							subId,
							filteredTxList == null ? pendingTxList
									: filteredTxList, null, batchMode,
							publisher.getPublicationDBType(), targetDBType,
							pubDBConnInfo.getDBId(), targetDBId, repGroup,
							listUniquenessConflictTxQuery, -1, null, null,
							false, null, null, "on", null, targetSchemaName,
							0L, false, false, false, postSnapshotImplicitSync, null);

					completedTxSetList.add(pendingSetId);

					pubRepRun.setStatus("S");
					// The run's row count accumulates across the sets replayed for this target.
					transactionCount = transactionCount + pubRepRun.getRowCount() ;
					pubRepRun.setRowCount(transactionCount);
					logger.log(
							Level.INFO,
							"The offheap tx set # {0} for source db id {1} is successfully applied on target db id {2}.",
							new Object[] { String.valueOf(pendingSetId),
									String.valueOf(dbId),
									String.valueOf(targetDBId) });
				} catch (SQLException | RepException ex) {
					// A failure stops this target's replay; this set and later ones stay on disk
					// for a later cycle.
					pubRepRun.setStatus("F");
					String errorMsg = MessageFormat
							.format("An error occured while applying offheap pending set {0} from source db {1} to target db {2}.",
									String.valueOf(pendingSetId),
									pubDBConnInfo.getDBIdentity(),
									String.valueOf(targetDBId));
					pubRepRun.setErrorMessage(errorMsg);
					logger.log(Level.WARNING , errorMsg , ex) ;
					break;
				} finally {
					// Mark the end time...
					pubRepRun.setEndTime(new Date());
				}
			} else {
				// A missing or empty row list counts as done so its id gets cleaned up.
				logger.log(
						Level.WARNING,
						"The tx list for offheap tx set # {0} on source db id {1} for target db id {2} is {3}",
						new Object[] {
								String.valueOf(pendingSetId),
								String.valueOf(dbId),
								String.valueOf(targetDBId),
								pendingTxList == null ? "null!" : "empty!" });
				completedTxSetList.add(Long.valueOf(pendingSetId));
			}

		}

		// Cleanup...
		for (Long completedSet : completedTxSetList) {
		    listPendingTxSetForTargetDB.remove(completedSet);
			txSetGroupPersistenceMap.put(targetDBId, Collections.unmodifiableList(listPendingTxSetForTargetDB));

			boolean found = false;
			for(List<Long> value : txSetGroupPersistenceMap.values()) {
			   if(value.contains(completedSet)) {
			      found = true; break;
			   }
			}

			if(!found) {
				if(listPendingTxSetForTargetDB.isEmpty()) {
					txSetGroupPersistenceMap.remove(targetDBId);
					((BTreeMap)txSetGroupPersistenceMap).getEngine().commit();
					((BTreeMap)txSetGroupPersistenceMap).getEngine().compact();
				}

				txSetPersistenceMap.remove(completedSet);
				if (txSetPersistenceMap instanceof HTreeMap) {
					((HTreeMap)txSetPersistenceMap).getEngine().commit();
					((HTreeMap)txSetPersistenceMap).getEngine().compact();
				} else if (txSetPersistenceMap instanceof BTreeMap) {
					((BTreeMap)txSetPersistenceMap).getEngine().commit();
					((BTreeMap)txSetPersistenceMap).getEngine().compact();
				}
			}
		}
		//clean up complete
		
		return allOffheapPendingTxSetsApplied;
	}

    /**
     * For each publication table with rows in range, loads the target node's own rows for that
     * table from its walTxMap and passes both to ConflictController. The target controller is
     * found by target database id and started when idle; a failed start ends the whole check, and
     * a missing controller stops the table loop.
     */
    public void performConflictDetection(List<TxQuery> sourceDBTxList, WALTx[] srcDBWALTxRange, Long targetDBId, PubRepStat pubRepStat) throws RepException {
        List<TxQuery> srcTableTxList, targetTableTxList;
        WALDataController targetDBWALDataController;
        ArrayList<ITable> pubTableList = publication.getTablesList();
        for (ITable table : pubTableList) {
            logger.log(Level.CONFIG,"Loading Tx data by table for source DB with range {0} {1}", new Object[]{srcDBWALTxRange[0]==null?"null":srcDBWALTxRange[0].getXId(), srcDBWALTxRange[1]==null?"null":srcDBWALTxRange[1].getXId()});
            logger.log(Level.CONFIG,"Last WAL Tx for source DB with conflict processed {0}", getLastWALTxWithConflictProcessed()==null?"null":getLastWALTxWithConflictProcessed().getXId());
            if (sourceDBTxList != null && !sourceDBTxList.isEmpty()) {
                srcTableTxList = loadTxDataByTable(sourceDBTxList, table);
            } else {
                // Without given rows, the source side reads walTxMap over srcDBWALTxRange.
                srcTableTxList = loadTxDataByTable(table, srcDBWALTxRange);
            }
            if (!srcTableTxList.isEmpty()) {
                targetDBWALDataController = WALDataController.getInstance(targetDBId, repGroup);
                if (targetDBWALDataController == null) {
                    break;
                }
                // start streaming if not already in progress
                if (!targetDBWALDataController.isStreamingInProgress()) {
                    try {
                        logger.log(Level.INFO, "Starting streaming for target db id {0}", targetDBId);
                        targetDBWALDataController.startStreaming(2000L);
                    } catch (RepException re) {
                        logger.log(Level.WARNING, "Streaming could not be started on target database id {0}. Reason: {1}", new Object[]{targetDBId, re.getMessage()});
                        return;
                    }
                }
                // The target range leaves out transactions already checked for conflicts.
                WALTx[] targetDBWALTxRange = targetDBWALDataController.getTxRange(true);
                logger.log(Level.CONFIG,"Loading Tx data by table for target DB with range {0} {1}", new Object[]{targetDBWALTxRange[0]==null?"null":targetDBWALTxRange[0].getXId(), targetDBWALTxRange[1]==null?"null":targetDBWALTxRange[1].getXId()});
                logger.log(Level.CONFIG,"Last WAL Tx for target DB with conflict processed {0}", targetDBWALDataController.getLastWALTxWithConflictProcessed()==null?"null":targetDBWALDataController.getLastWALTxWithConflictProcessed().getXId());
                targetTableTxList = targetDBWALDataController.loadTxDataByTable(table, targetDBWALTxRange);
                if (!targetTableTxList.isEmpty()) {
                    ConflictController.getInstance().detectWALConflicts(srcTableTxList, targetTableTxList, table, dbId, targetDBId, pubRepStat, targetDBList.size());

                    targetTableTxList.clear();
                    targetTableTxList = null;
                }

                srcTableTxList.clear();
                srcTableTxList = null;
            }
        }
    }

    /**
     * Joins with and the table's filter clauses enabled for this target, in the table's filter
     * order, e.g. price > 10 and qty < 5. Returns null when the table has no filters and an empty
     * string when none applies.
     */
    public String getTableFilterClause(ITable table, ArrayList<TableFilterRule> filterRules, long targetDBID) {
        ArrayList<TableFilter> tableFilterList = table.getTableFilters();
        if (tableFilterList != null && tableFilterList.size() > 0) {
            StringBuilder filterClause = new StringBuilder();
            TableFilter tableFilter;
            for (int i = 0; i < tableFilterList.size(); i++) {
                tableFilter = tableFilterList.get(i);
                if (filterRules.contains(new TableFilterRule(tableFilter.getFilterID(), targetDBID))) {
                    if (i > 0 && !filterClause.toString().isEmpty()) {
                        filterClause.append(" and ");
                    }
                    filterClause.append(tableFilter.getFilterClause());
                }
            }
            return filterClause.toString();
        }
        return null;
    }

    /**
     * Filters rows for one target by the publication's filter rules and returns them in parsed
     * order, or null when the target has no rules. Deletes pass unchanged; inserts and updates are
     * tested as value objects, and an update that changed filter columns is also tested on old
     * values. A row leaving the filter becomes a DELETE and one entering becomes an INSERT: price
     * 5 to 20 under price > 10 arrives as an insert.
     */
    ArrayList<TxQuery> applyFilterRule(List<TxQuery> sourceDBTxList, long targetDBID) throws RepException {
        List<TxQuery> srcTableTxList;
        // get all filters for the target
        ArrayList<TableFilterRule> filterRuleList = publication.getFilterRuleList(targetDBID);
        boolean hasFilterRule = (filterRuleList != null && filterRuleList.size() > 0);
        if (!hasFilterRule) {
            return null;
        }
        ArrayList<TxQuery> filteredSourceDBTxList = new ArrayList<>();
        ArrayList<Long> filteredSyncIdList = new ArrayList<>();
        ArrayList<Long> oldFilteredVOSyncIdList = new ArrayList<>();
        HashMap<Long, TxQuery.QUERY_TYPE> txUpdateMap = new HashMap<>();
        // loop through each table
        for (ITable table : publication.getTablesList()) {
            // Rows come from the given list, or from walTxMap's current range when none is given.
            if (sourceDBTxList != null && !sourceDBTxList.isEmpty()) {
                srcTableTxList = loadTxDataByTable(sourceDBTxList, table);
            } else {
                srcTableTxList = loadTxDataByTable(table);
            }
            if (srcTableTxList.isEmpty()) {
                continue;
            }
            // The raw clause keys the JSON property cache; the converted one is what gets
            // evaluated.
            String tableFilterClause = getTableFilterClause(table, filterRuleList, targetDBID);
            String filterClause = getExpressionCompatibleFilterClause(tableFilterClause);
            // has filter clause
            if (tableFilterClause != null && !tableFilterClause.isEmpty()) {
                try {
                    Utility.lock(tableFilterClauseCheckLock, "applyFilterRule", "tableFilterClauseCheckLock");
                    // mark columns present in filter clause
                    filterClause = table.markFilterClauseColumns(filterClause);
                    // check whether filter clause has any column of numeric type
                    if (table.filterClauseHasNumColumns()) {
                        // Numeric literals get suffixes so Cayenne compares them as Long (L) or
                        // Double (D): whole numbers take L when the filter's numeric columns are
                        // whole, D when they are floating, and decimals always take D. For example
                        // qty > 5 becomes qty > 5L.
                        if (table.filterClauseHasOnlyWholeNumColumns()) {
                            filterClause = castNumberInFilterExpression(filterClause, true, "L");
                        } else if (table.filterClauseHasOnlyFloatNumColumns()) {
                            filterClause = castNumberInFilterExpression(filterClause, true, "D");
                            filterClause = castNumberInFilterExpression(filterClause, false, "D");
                        } else {
                            filterClause = castNumberInFilterExpression(filterClause, true, "L");
                            filterClause = castNumberInFilterExpression(filterClause, false, "D");
                        }
                    }
                } finally {
                    Utility.unLock(tableFilterClauseCheckLock, "applyFilterRule", "tableFilterClauseCheckLock");
                }
                // Runs after the casts; a quoted range such as '[ 1 , 5 )' was left alone by them.
                filterClause = removeWhitespaceFromRangeExpression(filterClause);
                List newVOList = new ArrayList();
                List oldVOList = new ArrayList();
                List deleteTxList = new ArrayList();
                // Deletes go straight to the result; updates with changed filter columns also give
                // an old-value object.
                for (TxQuery tx : srcTableTxList) {
                    if (tx.getQueryType() == TxQuery.QUERY_TYPE.DELETE) {
                        deleteTxList.add(tx);
                    } else {
                        if (tx.getQueryType() == TxQuery.QUERY_TYPE.UPDATE && tx.isFilterCriteriaModified()) {
                            oldVOList.add(tx.getTableMappedValueObject(true, filterJsonPropertyMap.get(tableFilterClause)));
                        }
                        newVOList.add(tx.getTableMappedValueObject(false, filterJsonPropertyMap.get(tableFilterClause)));
                    }
                }
                List filteredVOList = null;
                List oldValueFilteredVOList = null;
                // Modulo clauses are evaluated by reflection in modOperation; the others by
                // Cayenne after literals are converted for the table's column types.
                if (isModFilter(filterClause)) {
                    try {
                        parseTokensForMod(filterClause);
                        filteredVOList = modOperation(newVOList);
                        if (!oldVOList.isEmpty()) {
                            oldValueFilteredVOList = modOperation(oldVOList);
                        }
                    } catch (RepException ex) {
                        String errorMessageTitle = MessageFormat.format("Failed to perform modulo operation based on filter clause {0} for table {1}.", filterClause, table.getFullName());
                        logger.log(Level.SEVERE, errorMessageTitle, ex);
                        throw new RepException("general.error", new Object[]{MessageFormat.format(errorMessageTitle + " Reason: {0}", ex.getMessage())});
                    }
                } else {
                    try {
                        Expression expression = ExpressionFactory.exp(filterClause);
                        WALFilterExpTransformer walFiltExpTrans = new WALFilterExpTransformer(table);
                        Function<Object, Object> walFiltExpTransFunc = (x) -> {
                            return walFiltExpTrans.transform(x);
                        };
                        expression = (Expression) expression.transform(walFiltExpTransFunc);

                        filteredVOList = expression.filterObjects(newVOList);
                        if (!oldVOList.isEmpty()) {
                            oldValueFilteredVOList = expression.filterObjects(oldVOList);
                        }
                    } catch (ExpressionException ee) {
                        String errorMessageTitle = MessageFormat.format("Failed to construct expression based on filter clause {0} for table {1}.", filterClause, table.getFullName());
                        logger.log(Level.SEVERE, errorMessageTitle, ee);
                        throw new RepException("general.error", new Object[]{MessageFormat.format(errorMessageTitle + " Reason: {0}", ee.getMessage())});
                    }
                }
                // Sync ids of objects that passed with new values, and below, of those that passed
                // with old values.
                filteredSyncIdList.clear();
                for (Object vo : filteredVOList) {
                    try {
                        long syncID = (Long) vo.getClass().getMethod("getSyncID").invoke(vo);
                        filteredSyncIdList.add(syncID);
                    } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException ex) {
                        Logger.getLogger(WALDataController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
                oldFilteredVOSyncIdList.clear();
                if (oldValueFilteredVOList != null) {
                    for (Object vo : oldValueFilteredVOList) {
                        try {
                            long syncID = (Long) vo.getClass().getMethod("getSyncID").invoke(vo);
                            oldFilteredVOSyncIdList.add(syncID);
                        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException ex) {
                            Logger.getLogger(WALDataController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
                // Passed with old values but not with new ones: the target has the row and
                // receives it as a DELETE.
                for (long syncID : oldFilteredVOSyncIdList) {
                    if (filteredSyncIdList.isEmpty() || !filteredSyncIdList.contains(syncID)) {
                        txUpdateMap.put(syncID, TxQuery.QUERY_TYPE.DELETE);
                    }
                }
                // A passing new object whose old object is found in oldVOList by binary search on
                // sync id, and didn't pass, becomes an INSERT, as the target lacks the row.
                for (Object filterdVO : filteredVOList) {
                    int index = Collections.binarySearch(oldVOList, filterdVO, new TxQueryVOComparator());
                    if (index >= 0) {
                        try {
                            long syncId = (Long) oldVOList.get(index).getClass().getMethod("getSyncID").invoke(oldVOList.get(index));
                            if (oldFilteredVOSyncIdList.isEmpty() || !oldFilteredVOSyncIdList.contains(syncId)) {
                                txUpdateMap.put(syncId, TxQuery.QUERY_TYPE.INSERT);
                            }
                        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException ex) {
                            Logger.getLogger(WALDataController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
                // Rows kept are those whose parsedSequenceId is one of the passing sync ids.
                List<TxQuery> filteredTxList = ExpressionFactory.inExp("parsedSequenceId", filteredSyncIdList).filterObjects(srcTableTxList);
                if (!filteredTxList.isEmpty()) {
                    filteredSourceDBTxList.addAll(filteredTxList);
                }
                if (!deleteTxList.isEmpty()) {
                    filteredSourceDBTxList.addAll(deleteTxList);
                }
                table.resetColumnsFilterCriteriaMembership();
            } else {
                filteredSourceDBTxList.addAll(srcTableTxList);
            }
        }
        if (!filteredSourceDBTxList.isEmpty()) {
            Collections.sort(filteredSourceDBTxList, new TxQueryComparator());
        }
        // DELETE: a clone of the source row, found by binary search in sourceDBTxList, which must
        // be in parsed order, is appended with type DELETE. INSERT: the row in the filtered list
        // is replaced in place by a clone with the new type.
        if (!txUpdateMap.isEmpty()) {
            Iterator<Long> it = txUpdateMap.keySet().iterator();
            while (it.hasNext()) {
                long id = it.next();
                if (txUpdateMap.get(id) == TxQuery.QUERY_TYPE.DELETE) {
                    int index = Collections.binarySearch(sourceDBTxList, new TxQuery(id), new TxQueryComparator());
                    if (index >= 0) {
                        TxQuery txQuery;
                        try {
                            txQuery = (TxQuery) sourceDBTxList.get(index).clone();
                            txQuery.setQueryType(TxQuery.QUERY_TYPE.DELETE);
                            filteredSourceDBTxList.add(txQuery);
                        } catch (Exception ex) {
                            logger.log(Level.SEVERE, ex.getMessage(), ex);
                        }
                    }
                } else {
                    int index = Collections.binarySearch(filteredSourceDBTxList, new TxQuery(id), new TxQueryComparator());
                    if (index >= 0) {
                        TxQuery txQuery;
                        try {
                            txQuery = (TxQuery) filteredSourceDBTxList.remove(index).clone();
                            txQuery.setQueryType(txUpdateMap.get(id));
                            filteredSourceDBTxList.add(index, txQuery);
                        } catch (Exception ex) {
                            logger.log(Level.SEVERE, ex.getMessage(), ex);
                        }
                    }
                }
            }
        }
        // Sorted again since DELETE clones were appended at the end.
        if (!filteredSourceDBTxList.isEmpty()) {
            Collections.sort(filteredSourceDBTxList, new TxQueryComparator());
        }
        return filteredSourceDBTxList;
    }

    /**
     * Splits a modulo clause into column, divisor and expected remainder. (id % 3 = 1L) gives id,
     * 3 and 1D: the column runs from after @ or ( up to %, the divisor from % to =, the remainder
     * after =, with ) removed and every L turned into D.
     */
    private void parseTokensForMod(String filter) {
        if (filter.contains("@")) {
            filterColumnName = filter.substring(filter.indexOf("@") + 1, filter.indexOf("%")).trim();
        } else if (filter.contains("(")) {
            filterColumnName = filter.substring(filter.indexOf("(") + 1, filter.indexOf("%")).trim();
        } else {
            filterColumnName = filter.substring(0, filter.indexOf("%")).trim();
        }
        divisor = filter.substring(filter.indexOf("%") + 1, filter.indexOf("=")).replaceAll("\\)", "").trim();
        modValue = filter.substring(filter.indexOf("=") + 1, filter.length()).replaceAll("\\)", "").trim().replace("L", "D");
        logger.log(Level.CONFIG, "filter column name:{0}, divisor:{1}, mod value:{2}", new Object[]{filterColumnName, divisor, modValue});
    }

    /**
     * Keeps objects whose column, read through get plus the capitalized name (id calls getId),
     * leaves a remainder equal to modValue within 1e-7. The remainder's absolute value is used, so
     * -7 % 3 = -1 matches 1. Any reflection, parse or null failure fails the whole filter.
     */
    private List<TxQuery> modOperation(List VOList) throws RepException {
        List filteredVOList = new ArrayList();
        for (Object VOObject : VOList) {
            try {
                double colValue = Double.parseDouble(VOObject.getClass().getMethod("get" + filterColumnName.substring(0, 1).toUpperCase() + filterColumnName.substring(1)).invoke(VOObject).toString());
                double result = (colValue % Double.parseDouble(divisor));
                double expResult = Double.parseDouble(modValue);
                result = Math.abs(result);
                boolean isSame = Math.abs(result - expResult) < 0.0000001;
                if (isSame) {
                    filteredVOList.add(VOObject);
                }
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | NumberFormatException | NullPointerException ex) {
                throw new RepException(ex);
            }
        }
        return filteredVOList;
    }

    /**
     * Appends castString to numeric literals outside single quotes: whole numbers, or decimals
     * when parseWholeNumber is false, preceded by a space, the start or an operator and followed
     * by a space, an operator or the end. The quote lookahead needs an even number of quotes after
     * the match. qty>5 and name='7' becomes qty>5L and name='7'; 1.5 is left alone by the
     * whole-number pass.
     */
    private String castNumberInFilterExpression(String inputExpression, boolean parseWholeNumber, String castString) {
        String regExpression;
        // regular expression to represent a whole number or a floating point number
        if (parseWholeNumber) {
            regExpression = "(?<=\\s|^|[>|<|=|,|\\(])[+|-]?\\d+(?=\\s|[>|<|=|,|\\)]|$)";
        } else {
            regExpression = "(?<=\\s|^|[>|<|=|,|\\(])[+|-]?\\d+\\.\\d+(?=\\s|[>|<|=|,|\\)]|$)";
        }
        // regular expression to skip quoted string
        String regExpToSkipQuotedNumber = "\\s*(?=([^']*'[^']*')*[^']*$)";
        // combine two regular expressions
        regExpression += regExpToSkipQuotedNumber;
        Pattern pattern = Pattern.compile(regExpression);
        Matcher matcher = pattern.matcher(inputExpression);
        StringBuilder modifiedExpression = new StringBuilder();
        String expressionToParse = inputExpression;
        int startIndex = 0;
        while (matcher.find() == true) {
            String matchedString = matcher.group();
            int columnIndex = matcher.start();
            int columnLength = matchedString.length();
            // Text before each match is copied with the match replaced by the trimmed number,
            // suffix and a space; the text after the last match is appended below.
            String matchedSubstring = inputExpression.substring(startIndex, columnIndex + columnLength);
            expressionToParse = inputExpression.substring(columnIndex + columnLength);
            modifiedExpression.append(matchedSubstring.replaceFirst(regExpression, matchedString.trim() + castString + " "));
            startIndex = columnIndex + columnLength;
        }
        if (!expressionToParse.isEmpty()) {
            modifiedExpression.append(expressionToParse);
        }
        return modifiedExpression.toString();
    }

    // removes spaces inside quoted range expressions
    private String removeWhitespaceFromRangeExpression(String expression) {
        // regular expression to accept one or more spaces after '[' and '(' and
        // before ']' and ')' and before and after ','.
        String regExpression = "'\\s*[\\[|\\(]\\s*\\d+\\s*,\\s*\\d+\\s*[\\]|\\)]\\s*'";
        // Matches quoted integer ranges with brackets or parentheses and spaces around numbers and
        // comma, e.g. '[ 1 , 5 )' becomes '[1,5)'.
        Pattern pattern = Pattern.compile(regExpression);
        Matcher matcher = pattern.matcher(expression);
        while (matcher.find() == true) {
            String rangeValue = matcher.group();
            expression = expression.replace(rangeValue, rangeValue.trim().replaceAll("\\s", ""));
        }
        return expression;
    }

    /*
     * below function removes the type cast operator and the specified type name 
     * from the expression. 
     * for e.g. input expression - left_col ilike 'some_value'::text
     * output - left_col ilike 'some_value'
     * input expression - id > 'some_value'::varchar AND @something > '123abc'::integer
     * output - id > 'some_value' AND @something > '123abc'
     */
    private static String removeTypeCastFromExpression(String expression, String... typeNames) {
        assert typeNames.length > 0 : "No type name specified!";
        // regular expression to ignore type cast operator enclosed within quote.
        // here assumption is that single quote can only be escaped by a single
        // quote. so handling it as if it is a string literal.
        String quotePattern = "\\s*(?=([^']*'[^']*')*[^']*$)";
        // regular expression to look for type cast operator followed by
        // supplied list of type names. array types are not handled.
        // construct regular expression using arguments.
        StringBuilder regExpression = new StringBuilder("::(");
        short index = 0;
        for (String typeName : typeNames) {
            if (index > 0) {
                regExpression.append("|");
            }
            regExpression.append(typeName);
            ++index;
        }
        regExpression.append(")");
        regExpression.append(quotePattern);
        // ignore case
        Pattern pattern = Pattern.compile(regExpression.toString(), Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(expression);
        // Each matched text is removed everywhere it occurs, e.g. price > 5::MONEY becomes price >
        // 5.
        while (matcher.find() == true) {
            String rangeValue = matcher.group();
            expression = expression.replace(rangeValue, "");
        }
        return expression;
    }

    /*
     * below function replaces the B' prefix of a bit value B'<bit value>'
     * with a plain quote, giving '<bit value>'.
     */
    private static String removeBitPrefixFromExpression(String expression) {
        // Matches B' not followed by a second quote, so an empty literal '' is left alone; case is
        // ignored, so b'101' also becomes '101'.
        String regExpression = "B'(?!')";
        Pattern pattern = Pattern.compile(regExpression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(expression);
        while (matcher.find() == true) {
            String rangeValue = matcher.group();
            expression = expression.replace(rangeValue, "'");
        }
        return expression;
    }

    /**
     * Relinks each row to the publication's current ITable by its stored table id.
     */
    private void setTableRefInTxList(List<TxQuery> pendingTxList) {
        for (TxQuery txQuery : pendingTxList) {
            txQuery.setParentTable(publication.getPubTable(txQuery.getParentTableId()));
        }
    }

    /**
     * Persisted rows come first, relinked to current tables, followed by the current rows.
     */
    private List<TxQuery> mergeOffHeapCurrentTxList(List<TxQuery> persistedPendingTxList, List<TxQuery> currentTxList) {
        List<TxQuery> allTxList = new ArrayList<>();
        for (TxQuery persistedPendingTx : persistedPendingTxList) {
            persistedPendingTx.setParentTable(publication.getPubTable(persistedPendingTx.getParentTableId()));
            allTxList.add(persistedPendingTx);
        }
        allTxList.addAll(currentTxList);
        return allTxList;
    }

    //Creating Tx Sets with Xid range
    private void createTXSet(boolean breakAfterFirstTxSetCreation) throws RepException, SQLException {

        // Cuts parsed transactions into tx sets under txSetCreationLock. Work starts only when
        // streaming, walTxMap has entries and a transaction arrived after the last set.
        // Transactions are walked in map order; a set closes when its rows reach TX_SET_MAX_SIZE,
        // at a split chunk, or after a set that ended in one, and leftover rows form a final set.
        // With a limit of 10000, transactions of 4000, 4000 and 3000 rows form one set of 11000.
        try {
            Utility.lock(txSetCreationLock, "createTXSet", "txSetCreationLock");

            //Marking Tx Set Creation In Progress
            txSetCreationInProgress = true;

            logger.log(Level.CONFIG, "pub db id {0}", pubDBConnInfo.getDBId());

            Connection pubDBConn = null;
            try {
                if (isStreamingInProgress && !walTxMap.isEmpty() && lastParsedSequenceId != 0
                        && lastParsedSequenceId != txSetLastTxParsedSequenceId) {
                    if (walDataQueue.size() > 0) {
                        logger.log(Level.CONFIG,
                            "walDataQueue size {0}, walTxMap size {1} for slot {2}",
                            new Object[] {walDataQueue.size(), walTxMap.size(), getSlotIdentity()});
                    }

                    // Targets flagged for reload are loaded again, including nodes still taking a
                    // snapshot, before new sets are mapped.
                    if(reloadTargetDBList) {
                        //Reload at the time of creation of tx set
                        populateTargetDBIdList(true, true);
                    }

                    logger.log(Level.CONFIG, "pub db id {0}, new tx data available with last parsed xid {1} ...",
                       new Object[] {pubDBConnInfo.getDBId(), lastParsedXId});

                    //Only the txs parsed after the last tx set are taken, unless no tx set was created yet
                    ConcurrentNavigableMap<WALTx, WALData> xidWALTxMap = txSetLastTxParsedSequenceId>0?
                        walTxMap.subMap(new WALTx(txSetLastTxParsedSequenceId, txSetLastTxId, null),
                            false, new WALTx(lastParsedSequenceId, lastParsedXId, null), true):walTxMap;

                    logger.log(Level.CONFIG, "submap startxid {0}, endxid {1}, size {2}",
                            new Object[]{xidWALTxMap.firstKey().getXId(), xidWALTxMap.lastKey().getXId(), xidWALTxMap.size()});

                    Iterator<WALTx> xidWalTxMapIterator = xidWALTxMap.navigableKeySet().iterator();
                    int setSize = 0;
                    long startTxID = txSetLastTxId, endTxID = txSetLastTxId;
                    long startTxParsedId = txSetLastTxParsedSequenceId, endTxParsedId = txSetLastTxParsedSequenceId;

                    WALData walData = null;

                    int iteratedTxCount=0, newTxSetCount=0;

                    WALTx walTx;
                    long walTxId;

                    boolean setHasTruncateTx=false;

                    while (xidWalTxMapIterator.hasNext()) {
                        walTx = xidWalTxMapIterator.next();
                        walTxId = walTx.getXId();
                        iteratedTxCount++;

                        //Getting Tx from the map instead on Tx List from walTx to enable one statement completed/available check...
                        walData = walTxMap.get(walTx);

                        //Having the flag true once set by any of the Txs in the set
                        if (!setHasTruncateTx) {
                            setHasTruncateTx = walData.hasTruncateTx();
                        }

                        // Stops at the first transaction not marked completed; split chunks pass
                        // this test.
                        if (!walData.hasTxWithMultiSetAssociation() && !walData.isCompleted()) {
                            if (iteratedTxCount == xidWALTxMap.size()) {
                                logger.info("Encountered last tx that is not marked completed, break to let it finish.");
                            } else {
                                logger.info("Encountered a tx that is not marked completed, break to let it finish.");
                            }
                            break;
                        }

                        // The first transaction of a new set fixes its start ids.
                        if (startTxID == txSetLastTxId) {
                            startTxID = walTxId;
                            startTxParsedId = walTx.getParsedSequenceId();
                        }

                        endTxID = walTxId;
                        endTxParsedId = walTx.getParsedSequenceId();

                        List<TxQuery> txList = walData.getListTx();

                        // Transactions without rows still move the range end but add nothing, and
                        // skip the early-break check below.
                        if (txList.isEmpty()) {
                            //No tx query found with in xid, move to next tx in xid map and continue
                            logger.log(Level.INFO, "Encountered a tx id {0} with no table data assicated with it.", walData.getXid());
                            continue;
                        }

                        setSize += txList.size();
                        logger.log(Level.CONFIG, "WAL Tx Set size: {0}", setSize);

                        // Cut condition: size limit reached, this transaction is a split chunk, or
                        // the previous set ended in one.
                        if (setSize >= TX_SET_MAX_SIZE || walData.hasTxWithMultiSetAssociation()
                                || lastTxSetHasTxWithPartialChanges) {

                            //Opened only when first time a tx set is created with this fetched connection
                            if (pubDBConn == null) {
                                // One publisher connection per call, opened at the first cut and
                                // closed in the finally block.
                                pubDBConn = ConnectionManager.getInstance().getPublisherConnection(pubDBConnInfo.getDBId()).getConnection();
                            }

                            //Generate Tx Set ID just before everything is good to create a new set object.
                            long activeSetId = PublisherUtil.getNextSequenceID(pubDBConn, "rrep_txset_seq");

                            //Map the new tx set id to each target database it is to be sent to
                            updateTxSetTargetDBMap(activeSetId);

                            //Holds parent tx set id info with multi set tx associated
                            if (walData.hasFirstTxChunkWithMultiSetAssociation()) {
                                parentTxSetIdWithMultiSetAssociation = activeSetId;
                            }

                            //Create Tx Set to hold the combined tx changes grabbed here.
                            TxSet txSet = new TxSet(activeSetId, startTxParsedId, endTxParsedId, startTxID, endTxID,
                                walData.getCommitTxLsn(), setHasTruncateTx,
                                ReplicationHandler.skipConflictDetection() ? RepConstants.CONFLICT_PROCESS_STATUS.READY : RepConstants.CONFLICT_PROCESS_STATUS.PENDING,
                                setSize, walData.hasTxWithMultiSetAssociation(), lastTxSetHasTxWithPartialChanges,
                                walData.hasFirstTxChunkWithMultiSetAssociation(), parentTxSetIdWithMultiSetAssociation);

                            //Put the new set into the tx set map
                            walTxSetMap.put(activeSetId, txSet);

                            txSetLastTxId = endTxID;
                            txSetLastTxParsedSequenceId = endTxParsedId;

                            //Reset parent tx set id once all tx change processing for the tx with chunk association is done and
                            //after last TX Set Flag is updated for in-parallel tx processing
                            if (!walData.hasTxWithMultiSetAssociation() && lastTxSetHasTxWithPartialChanges) {
                                parentTxSetIdWithMultiSetAssociation = 0;
                            }

                            // Remembered so the next set is cut right after its first transaction
                            // with rows.
                            lastTxSetHasTxWithPartialChanges = walData.hasTxWithMultiSetAssociation();
                            lastTxSetId = activeSetId;

                            newTxSetCount++;

                            // Handed to the conflict detector; in MMR, synchronize waits for READY
                            // before sending.
                            if (this.repGroup == RepConstants.REPLICATION_GROUP.MMR && !ReplicationHandler.skipConflictDetection()) {
                                //Submit Txs to Conflict Detection Module
                                MMRReplicationController.getInstance().submitTxSetForConflictDetection(dbId, publication.getId(), txSet);
                            }
                            // Wakes synchronize threads waiting for a set.
                            synchronized (txSetCreationInProgressLock) {
                                txSetCreationInProgressLock.notifyAll();
                            }

                            logger.log(Level.CONFIG, "A new tx set created in loop with id {0}, xid {1}, start_lsn {2}, "
                                + "end_lsn {3} and size {4}.", new Object[] {String.valueOf(activeSetId), String.valueOf(txSetLastTxId),
                                String.valueOf(startTxParsedId), String.valueOf(endTxParsedId), String.valueOf(setSize)});

                            // Counters restart for the next set within the same walk.
                            setSize = 0;
                            setHasTruncateTx = false;
                            startTxID = txSetLastTxId;
                            startTxParsedId = txSetLastTxParsedSequenceId;
                        }

                        // Stops after one transaction with rows when requested or when
                        // breakTxSetCreation is set.
                        if (breakAfterFirstTxSetCreation || breakTxSetCreation) {
                            break;
                        }
                    } //End of while of xidWALTxMap

                    // Leftover rows form a set even below the size limit, so sets keep appearing
                    // each creation interval while changes arrive. walData is the last transaction
                    // examined and supplies the set's commit LSN and split flags.
                    if (setSize > 0) {

                        //Opened only when first time a tx set is created with this fetched connection
                        if (pubDBConn == null) {
                            pubDBConn = ConnectionManager.getInstance().getPublisherConnection(pubDBConnInfo.getDBId()).getConnection();
                        }

                        //Generate Tx Set ID just before everything is good to create a new set object.
                        long activeSetId = PublisherUtil.getNextSequenceID(pubDBConn, "rrep_txset_seq");

                        //Map the new tx set id to each target database it is to be sent to
                        updateTxSetTargetDBMap(activeSetId);

                        //Holds parent tx set id info with multi set tx associated
                        if (walData.hasFirstTxChunkWithMultiSetAssociation()) {
                            parentTxSetIdWithMultiSetAssociation = activeSetId;
                        }

                        //Create Tx Set to hold the combined tx changes grabbed here.
                        TxSet txSet = new TxSet(activeSetId, startTxParsedId, endTxParsedId, startTxID, endTxID,
                            walData.getCommitTxLsn(), setHasTruncateTx, ReplicationHandler.skipConflictDetection() ?
                                RepConstants.CONFLICT_PROCESS_STATUS.READY : RepConstants.CONFLICT_PROCESS_STATUS.PENDING, setSize,
                            walData.hasTxWithMultiSetAssociation(), lastTxSetHasTxWithPartialChanges, walData.hasFirstTxChunkWithMultiSetAssociation(),
                            parentTxSetIdWithMultiSetAssociation);

                        //Put the new set into the tx set map
                        walTxSetMap.put(activeSetId, txSet);

                        txSetLastTxId = endTxID;
                        txSetLastTxParsedSequenceId = endTxParsedId;

                        //Reset parent tx set id once all tx change processing for the tx with chunk association is done and
                        //after last TX Set Flag is updated for in-parallel tx processing
                        if (!walData.hasTxWithMultiSetAssociation() && lastTxSetHasTxWithPartialChanges) {
                            parentTxSetIdWithMultiSetAssociation = 0;
                        }

                        lastTxSetHasTxWithPartialChanges = walData.hasTxWithMultiSetAssociation();
                        lastTxSetId = activeSetId;

                        newTxSetCount++;

                        if (this.repGroup == RepConstants.REPLICATION_GROUP.MMR && !ReplicationHandler.skipConflictDetection()) {
                            //Submit Txs to Conflict Detection Module
                            MMRReplicationController.getInstance().submitTxSetForConflictDetection(dbId, publication.getId(), txSet);
                        }

                        synchronized (txSetCreationInProgressLock) {
                            txSetCreationInProgressLock.notifyAll();
                        }

                        logger.log(Level.CONFIG, "A new tx set created with id {0}, xid {1}, walData {2} and size {3}.",
                            new Object[]{String.valueOf(activeSetId), String.valueOf(txSetLastTxId), String.valueOf(walData),
                            String.valueOf(setSize)});
                    }

                    if (newTxSetCount > 0) {
                        logger.log(Level.INFO, "Newly created Tx Set count on {0}: {1}", new Object[] {getSlotIdentity(), newTxSetCount});
                    }

                    return;
                } else if (walDataQueue.size() > 0) {
                    //WAL parsing not started yet
                    logger.log(Level.CONFIG,
                        "walDataQueue has data available but not parsed yet, walTxSetMap size {0}, lastParsedSequenceId {1}, lastParsedXId {2}, "
                            + "txSetLastTxParsedSequenceId {3}, activeWalData {4}, lastWALChunckParsedTime {5}, lastWALTxParsedTime {6}, "
                            + "parsedWALChunckCount {7} skipping tx set creation for slot {8}", new Object[]{walTxSetMap.size(),
                            lastParsedSequenceId, lastParsedXId, txSetLastTxParsedSequenceId,
                            (activeWALData != null ? activeWALData.getListTx().size() : "null"), lastWALChunckParsedTime,
                            lastWALTxParsedTime, parsedWALChunckCount, getSlotIdentity()});
                }
            } finally {
                RREPConnection.closeConnection(pubDBConn);
                // Cleared before the notify in the outer finally, so woken waiters see creation
                // finished.
                txSetCreationInProgress = false;
            }
        } finally {
            synchronized (txSetCreationInProgressLock) {
                txSetCreationInProgressLock.notifyAll();
            }
            Utility.unLock(txSetCreationLock, "createTXSet", "txSetCreationLock");
        }
    }

    //Make sure this is called from locked tx set creation block...
    private void updateTxSetTargetDBMap(long txSetId) throws RepException {
        //Get all the DB's which subscribe the data changes published from the source db..
        List<Long> targetDBIdList = loadTargetDBIdList(true, true);

        //It will have only one db ID when MMR is there.
        if (targetDBIdList.isEmpty() || (this.repGroup == RepConstants.REPLICATION_GROUP.MMR && targetDBIdList.size() == 1)) {
            // No consumer: an empty SMR list, or an MMR group holding only this node.
            throw new RepException("publisher.no_tx_set_consumer", new Object[]{pubDBConnInfo.getDBIdentity()});
        }

        logger.log(Level.CONFIG, "Tx Set Consumer Node Count: {0}", targetDBIdList.size());

        List<Long> targetDBSetList;
        for (Long targetDBId : targetDBIdList) {
            //Skip the current replication db
            if (targetDBId == dbId) {
                continue;
            }

            targetDBSetList = targetDBTxSetMap.get(targetDBId);

            //Empty mapping found for this targetDB, create new list holding the tx set id.
            if (targetDBSetList == null) {
                targetDBSetList = Collections.synchronizedList(new ArrayList<>());
                targetDBSetList.add(txSetId);
                targetDBTxSetMap.put(targetDBId, targetDBSetList);
            } else {
                targetDBSetList.add(txSetId);
            }

            logger.log(Level.CONFIG, "srcDBId: {0}, targetDBTxSetMap updated for targetDBId {1} with txSetID {2}.",
                new Object[] {dbId, targetDBId, txSetId});
        }
    }

    /**
     * When snapshot re-create command is issued for a table...
     *
     * @param targetDBId id of the target database whose tx set mapping is removed
     */
    public void removeTxSetMappingForTargetDB(long targetDBId) {
        // txSetCreationLock keeps set creation from mapping sets while the target's mapping is
        // removed.
        try {
            Utility.lock(txSetCreationLock, "removeTxSetMappingForTargetDB", "txSetCreationLock");
            targetDBTxSetMap.remove(targetDBId);

            //when target node count is only 1, then remove tx sets available in queue not to block other tx sets down the line
            //getting a count of target db from the list and, unless SMR, decrement one for current source node
            int targetNodeCount = (repGroup == RepConstants.REPLICATION_GROUP.SMR) ? targetDBList.size() : targetDBList.size()-1;

            if (targetNodeCount == 1) {
                logger.log(Level.INFO, "Clearing walTxSetMap collection to remove any pending Tx Sets as Snapshot is "
                        + "repeated for the only target database id {0}...", targetDBId);
                walTxSetMap.clear();
            }
        } finally {
            Utility.unLock(txSetCreationLock, "removeTxSetMappingForTargetDB", "txSetCreationLock");
        }
    }

    /**
     * Parses WAL stream data available in queue. The WAL stream buffers are
     * parsed are stored as pair of transaction header data structure
     * called {@link WALTx} and transaction body data structure called {@link
     * WALData} into the transaction map called {@link #walTxMap}.
     *
     * @throws InterruptedException WAL receiver thread was interrupted
     * @throws RepException         Replication error encountered during WAL stream data parsing.
     */
    public void parseWAlStreamData() throws InterruptedException, RepException, SQLException {

        // Back-pressure: when pending sets reach PENDING_TX_SET_THRESHOLD, the parse thread waits
        // on txSetThresholdLock, once and not in a loop, until synchronize removes a set and
        // notifies. The flag tells feedbackTimeoutCheck and synchronize that parsing is blocked.
        int pendingTxSetThreshold = ServerConf.getPositiveIntProperty(ServerConfProperty.PENDING_TX_SET_THRESHOLD);
        if (!walTxSetMap.isEmpty() && walTxSetMap.size() >= pendingTxSetThreshold) {
            logger.log(Level.INFO, "Pending tx set threshold limit reached (count = {0}), blocking extraction of data from wal stream till Sync process starts replicating pending changes.", walTxSetMap.size());

            synchronized (txSetThresholdLock) {
                pendingTxSetThresholdBlockState = true;
                txSetThresholdLock.wait();
                pendingTxSetThresholdBlockState = false;
                logger.log(Level.INFO, "Resuming extraction of data from wal stream...", walTxSetMap.size());
            }
        }

        // While parsing runs, queue and map sizes are logged once every 30 seconds.
        if (lastWALChunckParsedTime > 0) {

            if (logParsedActivityTime == 0) {
                logParsedActivityTime = lastWALChunckParsedTime;
            }

            long elapsedTime = (System.currentTimeMillis() - logParsedActivityTime);
            if (elapsedTime > 30000) {
                logger.log(Level.INFO, "parseWAlStreamData(), before walDataQueue.take(): walDataQueue {0}, walTxMap {1} for slot {2}", new Object[]{walDataQueue.size(), walTxMap.size(), getSlotIdentity()});
                logParsedActivityTime = System.currentTimeMillis();
            }
        }

        WALStreamData streamData = null;

        // Blocks until the receiver or stopStreaming supplies an item.
        streamData = walDataQueue.take();

        parsedWALChunckCount++;
        lastWALChunckParsedTime = System.currentTimeMillis();

        String walStreamDataChunck = streamData.getData();
        assert walStreamDataChunck != null : "WALStreamData data buffer is null!";

        Utility.printMessage("WAL Data of "+getSlotIdentity()+" is ====> " + walStreamDataChunck);

        // BEGIN 1234 opens transaction 1234 with the item's LSN as begin LSN; a line without
        // exactly two tokens is rejected.
        if (walStreamDataChunck.startsWith("BEGIN")) {
            activeXId = 0;
            activeWALTx = new WALTx();
            activeWALData = new WALData();
            activeWALData.setBeginTxLsn(streamData.getLsn());

            String[] tokens = walStreamDataChunck.split("\\s");
            if (tokens.length != 2) {
                throw new RepException("An invalid transaction structure "
                        + "encountered. "
                        + "Transaction body: "
                        + walStreamDataChunck);
            }
            activeXId = Long.valueOf(tokens[1]);
            activeWALData.setXid(activeXId);
            activeWALData.setWalTxType(WALData.WAL_TX_TYPE.BEGIN_TX);
            activeWALTx.setXId(activeXId);
            activeWALTx.setTxTime(Calendar.getInstance().getTime());
        } else if ((activeWALTx != null && activeWALData != null)
                || walStreamDataChunck.equals("EXIT_PARSE_WAL_DATA")) {
            if (walStreamDataChunck.startsWith("COMMIT")) {
                lastWALTxParsedTime = System.currentTimeMillis();
                long commitTxLSN = streamData.getLsn();
                boolean sendPeriodicLSNFeedback = Boolean.parseBoolean(ServerConf.getProperty(ServerConfProperty.SEND_PERIODIC_LSN_FEEDBACK));

                // A transaction flagged to skip is dropped at COMMIT. Its LSN is remembered as
                // discarded unless the publication's DDL changed, and with periodic feedback on
                // and nothing pending it is acknowledged at once.
                if (activeWALData.skipFromReplication()) {
                    if(!DDLChangeDetector.checkDDLChangedForPublication(publication, false)) {
                        //activeWALData will be no more needed, mark LSN and
                        //continue, but store first.
                        lastDiscardedLSN = commitTxLSN;
                        lastDiscardedXId = activeXId;
                    }

                    try  {
                        Utility.lock(this.txSetCreationLock, "parseWAlStreamData", "txSetCreationLock");

                        if (sendPeriodicLSNFeedback && walTxMap.isEmpty() && walTxSetMap.isEmpty()) {
                            //Notify the sender about LSN of discarded TX right away.
                            //Assume we are not processing any TX or TxSet here
                            periodicLSNAcknowledgmentCheck(lastDiscardedLSN, true);
                        }
                    } finally {
                        Utility.unLock(this.txSetCreationLock, "parseWAlStreamData", "txSetCreationLock");
                    }

                    activeWALTx = null;
                    activeWALData = null;
                    activeXId = 0;
                    return;
                }

                activeWALData.setWalTxType(WALData.WAL_TX_TYPE.COMMIT_TX);
                activeWALData.setCommitTxLsn(commitTxLSN);

                String[] tokens = walStreamDataChunck.split("\\s");
                long commitXId = 0;
                if (tokens.length == 2 || tokens.length == 5) {
                    commitXId = Long.valueOf(tokens[1]);
                    if (commitXId != activeXId) {
                        throw new RepException("An invalid transaction sequence "
                                + "encountered, the commit xid {0} does not match begin xid {1}.", new Object[]{commitXId, activeXId});
                    }

                    if (tokens.length == 5) {

                        String dateToParse = tokens[3] + " " + tokens[4].substring(0, tokens[4].length() - 1);

                        try {
                            Timestamp txDate = Utility.parseDate(dateToParse, TimeZone.getTimeZone("UTC"), true);
                            activeWALData.setTimeOfTx(txDate.getTime());
                        } catch (ParseException | NumberFormatException ex) {
                            logger.log(Level.WARNING, ex.getMessage());
                            activeWALData.setTimeOfTx(System.currentTimeMillis());
                        }

                        for (TxQuery txQuery : activeWALData.getListTx()) {
                            if (txQuery.getParentTxId() == activeXId) {
                                txQuery.setTxTimestamp(new Timestamp(activeWALData.getTimeOfTx()));
                            }
                        }
                    }
                }

                if (activeWALData.isEmpty()) {
                    //No query statements were kept in the structure for this TX,
                    //or this TX was an empty tx to begin with.
                    if (!DDLChangeDetector.checkDDLChangedForPublication(publication, false)) {
                        lastDiscardedLSN = activeWALData.getCommitTxLsn();
                        lastDiscardedXId = activeXId;
                    }

                    try {
                        Utility.lock(this.txSetCreationLock, "parseWAlStreamData", "txSetCreationLock");

                        if (sendPeriodicLSNFeedback && walTxMap.isEmpty() && walTxSetMap.isEmpty()) {
                            //Assume we are not processing any TX or TxSet here
                            periodicLSNAcknowledgmentCheck(lastDiscardedLSN, true);
                        }
                    } finally {
                        Utility.unLock(this.txSetCreationLock, "parseWAlStreamData", "txSetCreationLock");
                    }

                    activeWALTx = null;
                    activeWALData = null;
                } else {
                    activeWALData.setIsCompleted(true);
                    activeWALTx.setParsedSequenceId(lastParsedSequenceId + 1);
                    walTxMap.put(activeWALTx, activeWALData);
                    lastParsedSequenceId++;
                    lastParsedXId = activeXId;
                    activeWALTx = null;
                    activeWALData = null;
                }

                activeXId = 0;

            } else if (walStreamDataChunck.startsWith("table")) {
                if (activeWALData.skipFromReplication()) {
                    //discard the entire tx
                    return;
                }
                TxQuery.QUERY_TYPE queryType = null;
                activeWALData.setWalTxType(WALData.WAL_TX_TYPE.DML_TX);

                TreeMap<Integer, String> mapDMLType = new TreeMap<>();
                int dmlIndex;

                if ((dmlIndex = walStreamDataChunck.indexOf("INSERT:")) > 0) {
                    mapDMLType.put(dmlIndex, "INSERT:");
                }

                if ((dmlIndex = walStreamDataChunck.indexOf("UPDATE:")) > 0) {
                    mapDMLType.put(dmlIndex, "UPDATE:");
                }

                if ((dmlIndex = walStreamDataChunck.indexOf("DELETE:")) > 0) {
                    mapDMLType.put(dmlIndex, "DELETE:");
                }

                Map.Entry<Integer, String> mapDMLTypeEntry = mapDMLType.firstEntry();

                if (mapDMLTypeEntry != null) {
                    String dmlSplitToken = mapDMLTypeEntry.getValue();
                    switch (dmlSplitToken) {
                        case "INSERT:":
                            queryType = TxQuery.QUERY_TYPE.INSERT;
                            break;
                        case "UPDATE:":
                            queryType = TxQuery.QUERY_TYPE.UPDATE;
                            break;
                        case "DELETE:":
                            queryType = TxQuery.QUERY_TYPE.DELETE;
                            break;

                    }

                    String header = walStreamDataChunck.substring(0,
                                                                  walStreamDataChunck.indexOf(dmlSplitToken)
                                    + dmlSplitToken.length());
                    String body;

                    boolean isPKChanged = false;
                    String oldValueBody = null;

                    TxQuery txQuery = null;
                    ITable table = null;

                    Matcher headerMatcher = walDataHeaderPattern.matcher(header);
                    boolean isTruncateTx = false;

                    if (headerMatcher.find()) {
                        String schemaName = headerMatcher.group(1);
                        String tableName = headerMatcher.group(4);
                        //Always ignore replicated changes recorded in the replicator's
                        //txset health and properties tables.
                        if ((tableName.equals("rrep_txset_health") || tableName.equals("rrep_properties"))
                                && schemaName.equals("_edb_replicator_pub")) {
                            logger.log(Level.CONFIG, "Replicated changes replayed on slot {0} recieved, discarding...", getSlotIdentity());
                            activeWALData.setSkipFromReplication(true);
                            String schemaQualifiedTableName = schemaName + "." + tableName;

                            if (lockedTableFullName != null && "_edb_replicator_pub.rrep_properties".equals(schemaQualifiedTableName) && walStreamDataChunck.contains("_ALTER_DDL_" + lockedTableFullName)) {
                                logger.log(Level.INFO, "parseWAlStreamData(), After _ALTER_DDL_{0} Message: walDataQueue.take(): walDataQueue {1}, walTxMap {2} for slot {3}", new Object[]{lockedTableFullName, walDataQueue.size(), walTxMap.size(), getSlotIdentity()});
                                lockedTableFullName = null;

                                while (!hasAlterTableDDLCompleted()) {
                                    logger.log(Level.INFO, "Blocking extraction of data from wal stream for Alter DDL command till Sync process replicates pending changes.");
                                    synchronized (alterDDLLock) {
                                        alterDDLLock.wait();
                                        logger.log(Level.INFO, "Resuming extraction of data from wal stream...");
                                    }
                                }
                            }

                            return;
                        }
                        else if(tableName.equals("rrep_wal_events_queue") && schemaName.equals("_edb_replicator_pub")) {
                            isTruncateTx = true;
                            activeWALData.setHasTruncateTx(true);

                        } else if (schemaName.equalsIgnoreCase("_edb_replicator_pub")
                                || schemaName.equalsIgnoreCase("_edb_scheduler")
                                || schemaName.equalsIgnoreCase("_edb_replicator_sub")
                                && (publication.getRepGroup() != RepConstants.REPLICATION_GROUP.SMR)) {
                            //Skip edb schema changes from being replicated to target.
                            activeWALData.setSkipFromReplication(true);
                            return;
                        }

                        if(isTruncateTx) {
                            txQuery = new TxQuery(streamData.getLsn(),
                                    null,
                                    TxQuery.QUERY_TYPE.TRUNCATE,
                                    null,
                                    ++txQueryParsedSequenceId);
                        }
                        else {
                            String schemaQualifiedTableName = schemaName + "." + tableName;
                            String nonQuotedSchemaQualifiedTableName;

                            if (schemaName.startsWith("\"") || tableName.startsWith("\"")) {
                                nonQuotedSchemaQualifiedTableName = Utility.removeEnclosingQuotes(schemaName) + "." + Utility.removeEnclosingQuotes(tableName);
                                logger.log(Level.CONFIG, "Using non-quoted table name {0} for table {1} to fetch Table reference via publication.getPubTable() call...", new Object[]{nonQuotedSchemaQualifiedTableName, schemaQualifiedTableName});
                            } else {
                                //With no quoted table name, use the simple schema-qualified table name
                                //for search in publication hashmap.
                                nonQuotedSchemaQualifiedTableName = schemaQualifiedTableName;
                            }

                            //reuse table name already initialized from WAL message header.
                            table = publication.getPubTableFromHashMap(nonQuotedSchemaQualifiedTableName);

                            if (table == null) {
                                logger.log(Level.CONFIG, "Skipping non-publication table {0} from replication...", schemaQualifiedTableName);
                                return;
                            }

                            boolean exportedSnapshotTXCheck = Boolean.parseBoolean(ServerConf.getProperty(ServerConfProperty.EXPORTED_SNAPSHOT_TX_CHECK));

                            if (exportedSnapshotTXCheck
                                    && publication.getPubDBId().equals(this.dbId)
                                    && exportedSnapshotWALLSN > 0
                                    && streamData.getLsn() <= exportedSnapshotWALLSN) {
                                logger.log(Level.INFO, "Skipping pre-snapshot old WAL row for publication table {0} from replication with LSN {1}, exported snapshot LSN {2}, exported snapshot id {3}...",
                                        new Object[]{schemaQualifiedTableName, String.valueOf(streamData.getLsn()), String.valueOf(exportedSnapshotWALLSN), this.exportedSnapshotId});
                                logger.log(Level.CONFIG, "WAL data for skipped WAL row: {0}", new Object[]{walStreamDataChunck});
                                return;
                            }

                            if (!activeWALTx.getTableList().contains(table)) {
                                activeWALTx.addTable(table);
                            }
                            txQuery = new TxQuery(streamData.getLsn(), table, queryType, null, ++txQueryParsedSequenceId);
                            txQuery.setParentTxId(activeXId);
                        }

                        body = walStreamDataChunck.substring(walStreamDataChunck.indexOf(dmlSplitToken)
                                + dmlSplitToken.length() + 1);

                        if (queryType == TxQuery.QUERY_TYPE.UPDATE
                                && body.startsWith("old-key:")) {
                            isPKChanged = true;
                            oldValueBody = body.substring(
                                    body.indexOf("old-key:")
                                            + "old-key:".length() + 1,
                                    body.indexOf("new-tuple:")
                            );

                            body = body.substring(body.indexOf("new-tuple:")
                                    + "new-tuple:".length() + 1);

                        }

                        txQuery.setPKColModified(isPKChanged);

                        boolean logWALData = Boolean.parseBoolean(ServerConf.getProperty(ServerConfProperty.LOG_WAL_DATA));

                        if(logWALData)
                            txQuery.setWALDataBody(body);

                        /**
                         * Matchers for the old key values are done first as they
                         * are specific to update statements. Columns that were
                         * NULL in the before update WAL row are not emitted and
                         * get a NULL old value.
                         */
                        if (isPKChanged) {
                            Matcher pkOldValueMacther = null;
                            try {
                                pkOldValueMacther = walDataBodyPattern.matcher(oldValueBody);
                            }
                            catch(Error err) {
                                logger.log(Level.SEVERE,
                                        MessageFormat.format("parseWAlStreamData method encountered an error while parsing WAL old row body. Reason: {0}, XID: {1}, Tx Begin LSN: {2}, Parsed Row Count: {3}, walStreamDataChunck: {4}",
                                                err == null ? "Error is null" : err.getMessage(), String.valueOf(activeWALData.getXid()),  String.valueOf(activeWALData.getBeginTxLsn()), activeWALData.getRowCount(), walStreamDataChunck));
                                throw err;
                            }

                            if(table == null) {
                                    logger.log(Level.CONFIG, "WAL message body with xid {0} for slot {1}: {2}", new Object [] {activeXId, getSlotIdentity(), body});
                                    String errorMessage = MessageFormat.format("A NULL Table structure encountered while parsing WAL message with xid {0} for slot {1}.",
                                            activeXId,
                                            getSlotIdentity());
                                    throw new RepException("general.error", new Object[]{errorMessage});
                            }

                            List<Column> tableColList = table.getColumns();
                            int tableColListIndex = 0;

                                 /*For this case, assume the schema did not change within a single transaction.
                                  Groups in Java Matcher API are 1-indexed!*/
                            while (pkOldValueMacther.find()) {
                                if(tableColListIndex >= tableColList.size()) {
                                    logger.log(Level.SEVERE,
                                            "The in-memory table schema for {0} with xid {1} is not compatible with WAL message body schema for slot {2}. WAL data: {3}",
                                            new Object []{table.getFullName(), String.valueOf(activeXId), getSlotIdentity(), walStreamDataChunck});
                                    throw new RepException("general.error", new Object[]{"WAL parsing error encountered for slot " + getSlotIdentity() + "."});
                                }
                                String beforeUpdateColName = pkOldValueMacther.group(2);
                                //skip row OID, as it is separate column.
                                if (!table.getRelHasOIDs() || !beforeUpdateColName.equals("oid")) {
                                    String colValue = pkOldValueMacther.group(15);
                                    String colName = tableColList.get(tableColListIndex++).getName();
                                    logger.log(Level.FINE, "Before update col name: {0}, in-memory col name: {1}", new Object [] {beforeUpdateColName, colName});

                                    //if one or more columns earlier in the col list were
                                    //NULL in the old row, they would not be emitted in
                                    //WAL stream, so in that case the index has to be
                                    //adjusted.
                                    Column column;
                                    try {
                                        column = findColumnReference(table, beforeUpdateColName);
                                    }
                                    catch(RepException re) {
                                        logger.log(Level.CONFIG, "WAL data for current message: {0}", new Object [] {walStreamDataChunck});
                                        throw re;
                                    }

                                    if(!colName.equals(beforeUpdateColName) && !colName.equals(Column.removeEnclosingQuotes(beforeUpdateColName))) {
                                        while(true) {
                                            logger.log(Level.FINE, "Setting NULL for column {0} that is skipped in before UPDATE WAL data as it was NULL, before update col name: {1}", new Object [] {colName, beforeUpdateColName});
                                            txQuery.setNextQueryOldColValue(null);
                                            if(tableColListIndex >= tableColList.size()) {
                                                logger.log(Level.SEVERE,
                                                        "The in-memory table schema for {0} with xid {1} is not compatible with WAL message body schema for slot {2}. WAL data: {3}",
                                                        new Object []{table.getFullName(), String.valueOf(activeXId), getSlotIdentity(), walStreamDataChunck});
                                                throw new RepException("general.error", new Object[]{"WAL parsing error encountered for slot " + getSlotIdentity() + "."});
                                            }
                                            colName = tableColList.get(tableColListIndex++).getName();

                                            if(colName.equals(beforeUpdateColName) || colName.equals(Column.removeEnclosingQuotes(beforeUpdateColName))) {
                                                break;
                                            }
                                        }
                                    }

                                    if(colValue.indexOf("'") == 0) {
                                        colValue = colValue.substring(1, colValue.length() - 1);
                                    }

                                    logger.log(Level.FINER, "Setting before update col value {0} for col name {1}...", new Object [] {colValue, beforeUpdateColName});
                                    txQuery.setNextQueryOldColValue(colValue);

                                    if(!isTruncateTx && column.isIdentityKey()) {
                                        txQuery.setNextQueryClauseColValue(colValue);
                                    }
                                }
                            }
                        }

                        String placeHolder = null;
                        Matcher bodyMatcher = null;
                        short colIndex;

                        try {
                            int quotesCount = 0;
                            int walDataUsePlaceHolderOnCount = ServerConf.getIntProperty(ServerConfProperty.WAL_DATA_USE_PLACEHOLDER_ON_COUNT);

                            if(walDataUsePlaceHolderOnCount >= 0) {
                                /*To avoid expensive call-overheads, check the total number of characters first. If un-used,
                                * the un-initialized quotesCount will take the default value of zero */
                                if (walDataUsePlaceHolderOnCount > 0 && body.length() > walDataUsePlaceHolderOnCount * 2) {
                                    quotesCount = getQuotesCount(body);
                                }

                                if (quotesCount >= walDataUsePlaceHolderOnCount) {
                                    placeHolder = getPlaceHolder(body);
                                    body = replaceQuotesWithPlaceHolder(body, placeHolder);
                                }
                            }

                            bodyMatcher = walDataBodyPattern.matcher(body);
                            colIndex = 0;
                        } catch (Error err) {
                            logger.log(Level.SEVERE, MessageFormat.format("parseWAlStreamData method encountered an error while parsing WAL body. Reason: {0}, XID: {1}, Tx Begin LSN: {2}, Parsed Row Count: {3}, walStreamDataChunck: {4}",
                                    err == null ? "Error is null" : err.getMessage(), String.valueOf(activeWALData.getXid()), String.valueOf(activeWALData.getBeginTxLsn()), activeWALData.getRowCount(), walStreamDataChunck));
                            throw err;
                        }

                        while (bodyMatcher.find()) {
                            String colName = bodyMatcher.group(2);

                            if (placeHolder != null) {
                                colName = colName.replaceAll(placeHolder, "''");
                            }

                            String colValue = bodyMatcher.group(15);

                            if (placeHolder != null) {
                                colValue = colValue.replaceAll(placeHolder, "''");
                            }

                            if(!isTruncateTx) {

                                //skip row OID, as it is separate column.
                                if (table.getRelHasOIDs() && colName.equals("oid")) {
                                    continue;
                                }
                                //The new vals
                                boolean colHasUnchangedToastDatum = false;
                                boolean colIsNull = false;

                                Column col;
                                try {
                                    col = findColumnReference(table, colName);
                                }
                                catch(RepException re) {
                                    logger.log(Level.CONFIG, "WAL data for current message: {0}", new Object [] {walStreamDataChunck});
                                    throw re;
                                }
                                //Any column may be NULL, at any index, so NULL values
                                //are set for the query.
                                if (colValue.equalsIgnoreCase("null")) {
                                    colIsNull = true;
                                } else if (!col.isNumber() && colValue.equalsIgnoreCase("unchanged-toast-datum")) {
                                    /**
                                     * "unchanged-toast-datum" values is received if the value of the column has not changed in this row
                                     * of source, which the receiver must skip from the updated columns.
                                     *
                                     * However, if this column is a number, then no need to check for this value, as column cannot have
                                     * this value for column type numeric.
                                     */
                                    colHasUnchangedToastDatum = true;
                                } else {
                                    if (colValue.indexOf("'") == 0) {
                                        colValue = colValue.substring(1, colValue.length() - 1);
                                    }
                                }

                                if (queryType != TxQuery.QUERY_TYPE.DELETE) {

                                    if (colIsNull) {
                                        txQuery.setNextQueryColValue(null);
                                    } else {
                                        if (colValue.equalsIgnoreCase("'")) {
                                            txQuery.setNextQueryColValue("");
                                        } else {
                                            txQuery.setNextQueryColValue(colValue);
                                        }
                                    }
                                }

                                if (queryType == TxQuery.QUERY_TYPE.UPDATE
                                        || queryType == TxQuery.QUERY_TYPE.DELETE) {
                                    /**
                                     * If the related col is NOT the primary key col,
                                     * the parser adds this col to the list
                                     * which holds the columns that have been
                                     * modified.
                                     */
                                    if (queryType == TxQuery.QUERY_TYPE.UPDATE && !colHasUnchangedToastDatum) {
                                        if (txQuery.parentTableHasFullReplicaIdentity()) {
                                            if (txQuery.isColValModified(colIndex)) {
                                                txQuery.addUpdatedColumnToList(col);
                                            }
                                        } else {
                                            if (!col.isIdentityKey() || isPKChanged) {
                                                txQuery.addUpdatedColumnToList(col);
                                            }
                                        }
                                    }

                                    if (!isPKChanged && col.isIdentityKey()) {
                                        txQuery.setNextQueryClauseColValue(colValue);
                                    }
                                }
                                colIndex++;
                            }
                            else {
                                if(colName.equalsIgnoreCase("event_object")) {
                                    colValue = colValue.replace("'", "");
                                    table = publication.getPubTable(colValue,false);
                                    txQuery.setParentTable(table);
                                    txQuery.setParentTableId(table.getTableID());

                                    break;
                                }
                            }
                        }

                        if (MULTI_TX_SET_SPLIT_THRESHOLD > 0
                                && activeWALData.getRowCount() == MULTI_TX_SET_SPLIT_THRESHOLD) {
                            logger.log(Level.INFO, "Active TX Id {0} contains more than {1} row changes on slot {2}, splitting into multiple TX Sets...", new Object []{String.valueOf(activeXId), String.valueOf(MULTI_TX_SET_SPLIT_THRESHOLD), getSlotIdentity()});
                            activeWALData.setTxWithMultiSetAssociation(true);
                            activeWALData.setIsCompleted(true);
                            activeWALTx.setParsedSequenceId(lastParsedSequenceId + 1);

                            //If this xid has not been parsed before, this is the
                            //first chunk of the transaction.
                            if (activeXId != lastParsedXId) {
                                activeWALData.setFirstTxChunkWithMultiSetAssociation(true);
                            }

                            walTxMap.put(activeWALTx, activeWALData);
                            lastParsedSequenceId++;
                            lastParsedXId = activeXId;
                            long currWALTxBeginTxLSN = activeWALData.getBeginTxLsn();
                            boolean skipFromReplication = activeWALData.skipFromReplication();
                            activeWALTx = new WALTx();
                            activeWALData = new WALData();
                            activeWALData.setBeginTxLsn(currWALTxBeginTxLSN);
                            activeWALData.setXid(activeXId);
                            activeWALData.setWalTxType(WALData.WAL_TX_TYPE.BEGIN_TX);
                            activeWALData.setSkipFromReplication(skipFromReplication);
                            activeWALTx.setXId(activeXId);
                            activeWALTx.setTxTime(Calendar.getInstance().getTime());
                            if (!isTruncateTx) {
                                activeWALTx.addTable(table);
                            }
                        }

                        activeWALData.addTx(txQuery);
                    } else {
                        logger.log(Level.WARNING, "Skipping WAL chunck {0} for slot {1}, matcher not found context...", new Object[]{parsedWALChunckCount, getSlotIdentity()});
                    }
                } else {

                    logger.log(Level.CONFIG, "Skipping WAL chunck {0} for slot {1}, no DML found...", new Object[]{parsedWALChunckCount, getSlotIdentity()});
                    /**
                     * A chunk without any DML statement adds nothing to the
                     * active transaction.
                     */
                }
            }

        } else {

            if (activeWALTx == null) {
                throw new RepException("An invalid transaction sequence "
                        + "encountered.activeWALTX is NULL"
                        + " Transaction body: "
                        + walStreamDataChunck);
            } else {
                throw new RepException("An invalid transaction sequence "
                        + "encountered.activeWALTX: " + activeWALTx.getXId()
                        + " Transaction body: "
                        + walStreamDataChunck);
            }
        }
    }

    private Column findColumnReference(ITable table, String colName) throws RepException {
        assert (colName != null && !colName.isEmpty()) : "The param colName is null or empty!";

        Column column = table.getColumnByName(colName);

        if (column == null && colName.startsWith("\"")) {
            column = table.getColumnByName(Column.removeEnclosingQuotes(colName));
        }

        if (column == null) {
            DDLChangeDetector.addTableWithModifiedDDL(table.getFullName());
            logger.log(Level.INFO, "Column list for Publication table {0}: {1}", new Object[]{table.getFullName(), Arrays.deepToString(table.getColumnNamesArray(false))});
            logger.log(Level.SEVERE, Messages.getMessage("publisher.pub_table_ddl_modified", new Object[]{table.getFullName(), colName}));
            throw new RepException("publisher.pub_table_ddl_modified", new Object[]{table.getFullName(), colName});
        }

        return column;
    }

    /*
     * Handle quotes embedded in the string field value in the WAL data.
     * */
    private static String replaceQuotesWithPlaceHolder(String walData, String placeHolder) {
        StringBuilder sb = new StringBuilder();
        int quoteCount = 0;

        for (int i=0; i < walData.length(); i++) {
            char character = walData.charAt(i);
            if (character == '\'') {
                quoteCount++;
                if (quoteCount == 2) {
                    sb.append(placeHolder);
                    quoteCount = 0; // Reset quotes count
                }
            } else {
                if (quoteCount == 1) { // Append the previous quote as slot separator
                    sb.append("'");
                }
                quoteCount = 0; // Reset quotes count
                sb.append(character);
            }
        }

        if (quoteCount == 1) { // Append the previous quote as last slot separator
            sb.append("'");
        }

        return sb.toString();
    }

    /*
     * Return the number of quotes embedded in the string field value
     * */
    private int getQuotesCount(String walData) {
        int count = 0;
        int idx = 0;
        while ((idx = walData.indexOf("''", idx)) != -1) {
            idx++;
            count++;
        }
        return count;
    }

    /*
     * Return a unique place holder for the WAL data.
     * Return "#0.0@0.0=" if there is no clash or generate "#<Random Number>@<Random Number>="
     * */
    private String getPlaceHolder(String walData) {
        String placeHolder = "#0.0@0.0=";

        while (walData.contains(placeHolder)) {
            placeHolder = "#"+ Math.random() + "@" + Math.random() + "=";
        }

        return placeHolder;
    }

    private void periodicLSNAcknowledgmentCheck(long commitLSN, boolean force) {

        assert lastAcknowledgedLSNTime != 0: "lastAcknowledgedLSNTime is not initialized";

        long elapsedTime = System.currentTimeMillis() - lastAcknowledgedLSNTime;

        int periodicLSNFeedbackInterval = ServerConf.getPositiveOrZeroIntProperty(ServerConfProperty.PERIODIC_LSN_FEEDBACK_INTERVAL);
        if (force || (periodicLSNFeedbackInterval*1000) < elapsedTime) {
            boolean acknowledged = sendLSNAcknowledgment(commitLSN, MessageFormat.format("Sending periodic acknowledgment (after {0} sec) for commit LSN {1} to slot {2}.",
                    elapsedTime / 1000, commitLSN, getSlotIdentity()));
            if (!acknowledged) {
                logger.log(Level.WARNING, "Failed to send acknowledgment for commit LSN {0} to slot {1}!", new Object[]{commitLSN, getSlotIdentity()});
            }
        }
    }

    private boolean sendLSNAcknowledgment(long commitLSN, String logMessage) {
        boolean acknowledgementStatus = true;

        try {
            Utility.lock(feedbackLock, "sendLSNAcknowledgment", "feedbackLock");

            if (logMessage == null) {
                logger.log(Level.INFO, "Sending acknowledgment for commit LSN {0} to slot {1}...",
                        new Object[] {commitLSN, getSlotIdentity()});
            } else {
                logger.log(Level.INFO, logMessage);
            }
            if (commitLSN == 0) commitLSN = lastAcknowledgedLSN;

            walLsnPtr.setLastConsumedLSN(commitLSN);
            walLsnPtr.setLastWrittenLSN(commitLSN);
            walLsnPtr.setSendLSNAck(true);

            lastAcknowledgedLSNTime = System.currentTimeMillis();
            lastAcknowledgedLSN = commitLSN;

            return acknowledgementStatus;
        } finally {
            Utility.unLock(feedbackLock, "sendLSNAcknowledgment", "feedbackLock");
        }
    }

    /*
     * Formatted column value string depending on the target database.
     * */
    private String formatColumnValue(Column column, String columnValue, RepConstants.DATABASE_TYPE databaseType) {
        switch (column.getDataType()) {
            case TIMESTAMP:
                if (databaseType == RepConstants.DATABASE_TYPE.ORACLE)
                    columnValue = "TO_TIMESTAMP('" + columnValue + "', 'DD-MM-YYYY HH24:MI:SS')";
                break;
            default:
                break;
        }
        return columnValue;
    }

    public String[] exportSnapshot(boolean temporary, int namePostfix) throws RepException {
        String[] result = {null, null, null};
        if (replicationSlotName == null) throw new RepException("Replication slot name is not intialized yet.");

        logger.log(Level.INFO, "Exporting Snapshot on replication slot {0}...", new Object[] {replicationSlotName});

        String exportedSnapshotSlotName = replicationSlotName+"_tmp_"+namePostfix;

        String temporaryClause="";
        if (temporary) {
            temporaryClause = "TEMPORARY";
        }

        if (srcDBExportedSnapshotConn == null) {
            srcDBExportedSnapshotConn = openLPQReplConnection(pubDBConnInfo);
        }

        String sqlQuery = String.format("CREATE_REPLICATION_SLOT \"%s\" %s LOGICAL \"%s\"", exportedSnapshotSlotName, temporaryClause, "test_decoding");
        TYPE_p_pg_result res = LPQProxy.getInstance().PQexec(srcDBExportedSnapshotConn, sqlQuery);

        if (LPQProxy.getInstance().PQresultStatus(res) != ExecStatusType.PGRES_TUPLES_OK) {
            String message = String.format("Could not send replication command %s: %s", sqlQuery, LPQProxy.getInstance().PQerrorMessage(srcDBExportedSnapshotConn));
            logger.log(Level.SEVERE, "Export snapshot failed for slot {0}. Reason: {1}", new Object[] {getSlotIdentity(), message});
            LPQProxy.getInstance().PQclear(res);
            throw new RepException(message);
        }
        if (LPQProxy.getInstance().PQntuples(res) != 1 || LPQProxy.getInstance().PQnfields(res) != 4) {
            String message = String.format("could not init logical rep: got %d rows and %d fields, expected %d rows and %d fields%n", LPQProxy.getInstance().PQntuples(res), LPQProxy.getInstance().PQnfields(res), 1, 4);
            logger.log(Level.SEVERE, "Export snapshot failed for slot {0}. Reason: {1}", new Object[] {getSlotIdentity(), message});
            LPQProxy.getInstance().PQclear(res);
            throw new RepException(message);
        }
        result[0] = LPQProxy.getInstance().PQgetvalue(res, 0, 1); // LSN
        result[1] = LPQProxy.getInstance().PQgetvalue(res, 0, 2); // SnapshotID
        result[2] = exportedSnapshotSlotName;
        logger.log(Level.CONFIG, "[exportSnapshot] slotLSN: {0}, slotSnapshotId: {1}", new Object[]{result[0], result[1]});
        logger.log(Level.INFO, "Exported Snapshot completed successfully on replication slot {0}.", new Object[] {exportedSnapshotSlotName});

        LPQProxy.getInstance().PQclear(res);

        return result;
    }

    public void commitExportedSnapshotTx() throws RepException {
        if (srcDBNativeConn == null) {
            throw new RepException(MessageFormat.format("LibPQ Replication connection for db id {0} is not initialized.", dbId));
        }
        TYPE_p_pg_result res = LPQProxy.getInstance().PQexec(srcDBNativeConn, "COMMIT TRANSACTION");
        if (LPQProxy.getInstance().PQresultStatus(res) != ExecStatusType.PGRES_COMMAND_OK) {
            String message = String.format("Failed to commit exported snapshot transaction for db id %s: %s", String.valueOf(dbId), LPQProxy.getInstance().PQerrorMessage(srcDBNativeConn));
            throw new RepException(message);
        }
    }

    public void commitExportedSnapshotTx(Connection conn) throws RepException {
        Statement stmt = null;

        try {
            stmt = conn.createStatement();
            stmt.execute("COMMIT");
        } catch (SQLException ex) {
            throw new RepException(ex);
        } finally {
            RREPConnection.closeStatement(stmt);
        }
    }
    
    private long getRestartLSN() throws RepException {
        Statement stmt = null;
        ResultSet rs = null;

        long lsn = 0;
        Connection conn = null;

        try {
            conn = ConnectionManager.getInstance().getPublisherConnection(dbId).getConnection();
            stmt = conn.createStatement();
            rs = stmt.executeQuery("select restart_lsn from pg_replication_slots where slot_name = '" + getReplicationSlotName() + "'");

            if (rs.next()) {
                String restartLSN = rs.getString(1);
                restartLSN = restartLSN.substring(restartLSN.indexOf("/") + 1);
                BigInteger bi = new BigInteger(restartLSN, 16);
                lsn = bi.longValue();
                Utility.printMessage("Restart lsn for slot " + getReplicationSlotName() + " is " + restartLSN);
            }
        } catch (SQLException ex) {
            throw new RepException(ex.getMessage());
        } finally {
            RREPConnection.closeResultSet(rs);
            RREPConnection.closeStatement(stmt);
            RREPConnection.closeConnection(conn);
        }

        return lsn;
    }

    public boolean isReplicationSlotExist(Connection conn) throws RepException {
        String slotName = WALDataController.constructReplicationSlotName(pubDBConnInfo.getDBOID(), publication.getId());
        Statement stmt = null;
        ResultSet rs = null;

        boolean isReplicationSlotExist = false;

        try {
            stmt = conn.createStatement();
            rs = stmt.executeQuery("select slot_name from pg_replication_slots where slot_name = '" + slotName + "'");

            if (rs.next()) {
                isReplicationSlotExist = true;
                replicationSlotName = slotName;
            }
        } catch (SQLException ex) {
            throw new RepException(ex.getMessage());
        } finally {
            RREPConnection.closeResultSet(rs);
            RREPConnection.closeStatement(stmt);
        }

        return isReplicationSlotExist;
    }

    public static String getDatabaseEncoding(Connection conn) throws RepException {
        Statement stmt = null;
        ResultSet rs = null;

        String dbEncoding = null;

        try {
            stmt = conn.createStatement();
            rs = stmt.executeQuery("SHOW SERVER_ENCODING");

            if (rs.next()) {
                dbEncoding = rs.getString(1);
            } else {
                dbEncoding="UTF-8";
            }
        } catch (SQLException ex) {
            throw new RepException(ex.getMessage());
        } finally {
            RREPConnection.closeResultSet(rs);
            RREPConnection.closeStatement(stmt);
        }

        return dbEncoding;
    }

    public WALTx[] getTxRange(boolean skipWALTxWithConflictProcessed) {
        WALTx txRange[] = new WALTx[2];

        if (walTxMap.isEmpty()) return txRange;

        try {
            Utility.lock(txMapClearLock, "getTxRange", "txMapClearLock");

            Iterator<WALTx> keysetIterator = walTxMap.navigableKeySet().iterator();
            WALTx walTx = null;
            WALTx lastWALTx = walTxMap.lastKey();

            if (keysetIterator.hasNext()) {
                walTx = keysetIterator.next();

                if (!skipWALTxWithConflictProcessed || (lastWALTxWithConflictProcessed == null) || (walTx.getXId() > lastWALTxWithConflictProcessed.getXId())) {
                    txRange[0] = walTx;
                }
            }

            while (keysetIterator.hasNext()) {
                walTx = keysetIterator.next();

                if (skipWALTxWithConflictProcessed && (lastWALTxWithConflictProcessed != null) && (walTx.getXId() <= lastWALTxWithConflictProcessed.getXId()))
                    continue;

                if (txRange[0] == null) {
                    txRange[0] = walTx;
                    continue;
                }

                if ((walTx == lastWALTx)) {
                    txRange[1] = walTx;
                    break;
                }
            }
        } finally {
            Utility.unLock(txMapClearLock, "getTxRange", "txMapClearLock");
        }

        if ((txRange[0] != null) && (txRange[1] == null)) txRange[1] = txRange[0];
        
        return txRange;
    }

    private List<TxQuery> loadTxDataByTable(ITable table) {
        WALTx txRange[] = getTxRange(false);

        return loadTxDataByTable(table, txRange);
    }

    private List<TxQuery> loadTxDataByTable(ITable table, WALTx[] txRange) {
        if ((txRange[0] == null) && (txRange[1] == null))
            return Collections.EMPTY_LIST;

        ArrayList<TxQuery> tableTxQueryList = new ArrayList<>();
                
        try {
            Utility.lock(txMapClearLock, "loadTxDataByTable", "txMapClearLock");

            ConcurrentNavigableMap<WALTx, WALData> xidWALTxMap = (txRange[1] == null) ? walTxMap : walTxMap.subMap(txRange[0], true, txRange[1], true);
            Iterator<WALTx> xidWalTxMapIterator = xidWALTxMap.navigableKeySet().iterator();
            
            while (xidWalTxMapIterator.hasNext()) {
                WALTx walTx = xidWalTxMapIterator.next();
                
                if(!walTx.getTableList().contains(table)) {
                    continue;
                }
                
                WALData walData = xidWALTxMap.get(walTx);
                
                if (walData.skipFromReplication()) {
                    continue;
                }
                
                List<TxQuery> listTx = walData.getListTx();
                
                for(TxQuery txQuery: listTx) {
                    if(txQuery.getParentTable().equals(table)) {
                        tableTxQueryList.add(txQuery);
                    }
                }
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Error encountered loading Tx data by table: {0}", ex.getMessage());
            throw ex;
        } finally {
            Utility.unLock(txMapClearLock, "loadTxDataByTable", "txMapClearLock");
        }
        
        return tableTxQueryList;
    }
    
    private ArrayList<TxQuery> loadTxDataByTable(List<TxQuery> sourceDBTxList, ITable table) {
        ArrayList<TxQuery> tableTxQueryList = new ArrayList<>();
        
        for(TxQuery txQuery: sourceDBTxList) {
            if(txQuery.getParentTable().equals(table)) {
                tableTxQueryList.add(txQuery);
            }
        }
        
        return tableTxQueryList;
    }
    
    /*
     * Return a map of target node db ids and connections, skipping the source db in MMR.
     * */
    private Map<Long, Connection> openTargetDBConnections() {
        Map<Long, Connection> targetDBConnMap = new HashMap<>();
        
        Connection targetDBConnection;
        Iterator<Long> itr = targetDBList.iterator();

        while (itr.hasNext()) {
            Long targetDBId = itr.next();

            try {
                if (repGroup == RepConstants.REPLICATION_GROUP.SMR)
                    targetDBConnection = ConnectionManager.getInstance().getSubscriberConnection(targetDBId).getConnection();
                else {
                    if (targetDBId.equals(dbId)) continue;
                    targetDBConnection = ConnectionManager.getInstance().getPublisherConnection(targetDBId).getConnection();
                }
            } catch(SQLException | RepException ex) {
                logger.log(Level.WARNING, "Failed to open connection for database id {0}, Reason: {1}", new Object[]{targetDBId, ex.getMessage()});
                targetDBConnection = null;
            }

            targetDBConnMap.put(targetDBId, targetDBConnection);
        }

        return targetDBConnMap;
    }

    private void closeTargetDBConnections(Map<Long, Connection> targetDBConnMap) {
        Iterator<Map.Entry<Long, Connection>> iterEntrySet = targetDBConnMap.entrySet().iterator();
        while (iterEntrySet.hasNext()) {
            Map.Entry<Long, Connection> mapEntry = iterEntrySet.next();

            Connection targetDBConn = mapEntry.getValue();
            RREPConnection.closeConnection(targetDBConn);
        }
    }

    public static void reloadTargetDBList(RepConstants.REPLICATION_GROUP replicationGroup) {
        Iterator<Map.Entry<Long, WALDataController>> iterEntrySet;
        WALDataController walDataController;

        if (replicationGroup == RepConstants.REPLICATION_GROUP.SMR) {
            iterEntrySet = walDataControllerInstanceMapSMR.entrySet().iterator();
        } else {
            iterEntrySet = walDataControllerInstanceMapMMR.entrySet().iterator();
        }

        while (iterEntrySet.hasNext()) {
            Map.Entry<Long, WALDataController> mapEntry = iterEntrySet.next();
            walDataController = mapEntry.getValue();
            walDataController.setReloadTargetDBList(true);
        }
    }

    private static long getMMRTargetDBMinTxCommitTime(long sourceDBId) {
        Iterator<Map.Entry<Long,WALDataController>> iterEntrySet;
        WALDataController walDataController;
        long offheapPendingTxCommitTime;
        long minOffheapPendingTxCommitTime = 0;

        iterEntrySet = walDataControllerInstanceMapMMR.entrySet().iterator();
        while (iterEntrySet.hasNext()) {
            Map.Entry<Long, WALDataController> mapEntry = iterEntrySet.next();

            walDataController = mapEntry.getValue();
            if (walDataController.dbId == sourceDBId) continue;

            offheapPendingTxCommitTime = walDataController.getFirstOffheapPendingTxCommitTime();
            if (minOffheapPendingTxCommitTime == 0 ||
                (offheapPendingTxCommitTime > 0 && offheapPendingTxCommitTime < minOffheapPendingTxCommitTime)) {
                minOffheapPendingTxCommitTime = offheapPendingTxCommitTime;
            }
        }
        if (minOffheapPendingTxCommitTime > 0)
            logger.log(Level.INFO, "Minimum commit time of an off-heap tx in the MMR cluster for target nodes of db id {0}: {1}", new Object[]{sourceDBId, minOffheapPendingTxCommitTime});

        return minOffheapPendingTxCommitTime;
    }

    /**
     * The following will return commit timestamp for the oldest pending off-heap
     * tx
     *
     * @return
     */
    private long getFirstOffheapPendingTxCommitTime() {
        long firstOffheapPendingTxCommitTime = 0;

        // this will provide commit time of the first offheap tx so that all further
        // tx with commit below it can be dropped off
        if (txSetPersistenceMap != null) {
            Iterator<Map.Entry<Long, List<TxQuery>>> iterOffheapPendingTxList = txSetPersistenceMap.entrySet().iterator();
            Connection parentDBConn = null;

            try {
                parentDBConn = ConnectionManager.getInstance().getPublisherConnection(dbId).getConnection();

                while (iterOffheapPendingTxList.hasNext()) {
                    Map.Entry<Long, List<TxQuery>> mapEntry = iterOffheapPendingTxList.next();
                    List<TxQuery> offheapPendingTxList = mapEntry.getValue();
                    TxQuery firstTxQuery = offheapPendingTxList.get(0);

                    float targetDBVersion = DBHandler.getProductVersion(parentDBConn);

                    // for 9.5, read the commit timestamp of the first offheap tx from the DB
                    // (not for TRUNCATE)
                    if (targetDBVersion > 9.4f && targetDBVersion < 9.6f && firstTxQuery.getQueryType() != TxQuery.QUERY_TYPE.TRUNCATE) {
                        firstTxQuery.setTxTimestamp(PGDBHandler.readXIDCommitTimestamp(parentDBConn, Long.toString(firstTxQuery.getParentTxId())));
                    }

                    long currentTxSetFirstTxCommitTime;
                    if (firstTxQuery.getTxTimestamp() == null) {
                        currentTxSetFirstTxCommitTime = 0;
                        logger.log(Level.WARNING, "Commit timestamp for first offheap tx of tx set {0} not available.", String.valueOf(mapEntry.getKey()));
                    } else {
                        currentTxSetFirstTxCommitTime = firstTxQuery.getTxTimestamp().getTime();
                    }

                    if (firstOffheapPendingTxCommitTime == 0
                            || (currentTxSetFirstTxCommitTime > 0 && currentTxSetFirstTxCommitTime < firstOffheapPendingTxCommitTime)) {
                        firstOffheapPendingTxCommitTime = currentTxSetFirstTxCommitTime;
                    }
                }
            } catch (SQLException | RepException re) {
                logger.log(Level.WARNING, "Failed to read commit time for first offheap tx. Reason: {0}", re.getMessage());
            } finally {
                RREPConnection.closeConnection(parentDBConn);
            }

            logger.log(Level.INFO, "Commit time for first off-heap tx for db id {0}: {1}", new Object[]{String.valueOf(dbId), firstOffheapPendingTxCommitTime});
        }

        return firstOffheapPendingTxCommitTime;
    }

    /**
     * The following will clear existing WAL collection
     */
    private void resetTxCollections() {
        try {
            Utility.lock(txSetCreationLock, "resetTxCollections", "txSetCreationLock");

            if (!walTxMap.isEmpty()) {
                Utility.lock(txMapClearLock, "resetTxCollections", "txMapClearLock");

                try {
                    walTxMap.clear();
                } finally {
                    Utility.unLock(txMapClearLock, "resetTxCollections", "txMapClearLock");
                }
            }

            if (!walTxSetMap.isEmpty()) {
                if (repGroup == RepConstants.REPLICATION_GROUP.MMR && !ReplicationHandler.skipConflictDetection()) {
                    Iterator<Long> iter = (walTxSetMap.navigableKeySet()).iterator();
                    while (iter.hasNext()) {
                        TxSet txSet = walTxSetMap.get(iter.next());
                        MMRReplicationController.getInstance().removeTxSetForConflictDetection(txSet);
                    }
                }

                walTxSetMap.clear();
            }

            synchronized (targetDBTxSetMap) {
                if (!targetDBTxSetMap.isEmpty()) {
                    targetDBTxSetMap.clear();
                }
            }

            txSetLastTxId = 0;
            txSetLastTxParsedSequenceId = 0;

            lastParsedXId = 0;
            lastParsedSequenceId = 0;
            txQueryParsedSequenceId = 0;

            lastDiscardedXId = 0;
            activeXId = 0;

            activeWALTx = null;
            activeWALData = null;

            lastAcknowledgedLSN = 0;
            lastDiscardedLSN = 0;

            lastWALTxParsedTime = 0;

            lastTxSetHasTxWithPartialChanges = false;
            lastAcknowledgedLSNTime = System.currentTimeMillis();

            parsedWALChunckCount = 0;
            lastWALChunckParsedTime = 0;

            lastTxSetId = 0;
            parentTxSetIdWithMultiSetAssociation = 0;
        } finally {
            Utility.unLock(txSetCreationLock, "resetTxCollections", "txSetCreationLock");
        }
    }

    /**
     * implement ILPQConnectionMonitor.connectionCloseCall()
     */
    @Override
    public void connectionCloseCall() {
        try {
            logger.log(Level.CONFIG, "[START] connectionCloseCall");

            stopStreaming(true, false);

            walStreamAbnormalTermination = true;
            inconsistentTxSetStatusCheck = true;

            Utility.lock(syncLock, "connectionCloseCall", "WALDataController syncLock");

            resetTxCollections();
        } finally {
            Utility.unLock(syncLock, "connectionCloseCall", "WALDataController syncLock");

            logger.log(Level.CONFIG, "[END] connectionCloseCall");
        }
    }

    /**
     * This will check underlying connection status for streaming. In case of
     * unexpected failure, the underlying processing will be stopped
     *
     * Note: 1-minute timeout for activity
     */
    private void connectionHeartbeatCheck() {
        if (isStreamingInProgress) {
            boolean badConnection = false;

            if (srcDBNativeConn == null || LPQProxy.getInstance().PQstatus(srcDBNativeConn) != ConnStatusType.CONNECTION_OK) {
                badConnection = true;
            } else if (lastWALChunckParsedTime != 0) {
                long elapsedTimeSinceLastWALChunkParseed = (System.currentTimeMillis() - lastWALChunckParsedTime);

                // perform a non-intrusive JDBC connection test in case of no WAL received
                // for a minute
                if (elapsedTimeSinceLastWALChunkParseed >= 60000) {
                    logger.log(Level.INFO, "No activity observed on slot {0} for the past {1} seconds, performing connection health check...", new Object[]{getSlotIdentity(), (elapsedTimeSinceLastWALChunkParseed / 1000)});

                    Connection sourceDBConn = null;

                    try {
                        sourceDBConn = ConnectionManager.getInstance().getPublisherConnection(pubDBConnInfo.getDBId()).getConnection();

                        if (sourceDBConn == null || !sourceDBConn.isValid(60)) {
                            badConnection = true;
                        }
                    } catch (RepException | SQLException ex) {
                        logger.log(Level.SEVERE, MessageFormat.format("Failed to open JDBC connection for database id {0}, Reasons: {1}", pubDBConnInfo.getDBId(), ex.getMessage()), ex);

                        badConnection = true;
                    } finally {
                        RREPConnection.closeConnection(sourceDBConn);
                    }
                }

                if (!badConnection) {
                    logger.log(Level.INFO, "Replication connection health check for slot {0} passed.", new Object[]{getSlotIdentity()});
                }
            }

            if (badConnection) {
                logger.log(Level.WARNING, "Replication connection health check for slot {0} failed!", new Object[]{getSlotIdentity()});

                // to release underlying connection
                ConnectionManager.getInstance().releaseDBConnection(pubDBConnInfo);

                stopStreaming(true, false);
                walStreamAbnormalTermination = true;
                inconsistentTxSetStatusCheck = true;

                // perform clean-up for WAL data
                resetTxCollections();
            }
        }
    }

    /**
     * The following will identify LSN acknowledgment timeout and sends
     * acknowledgment for last transmitted LSN
     *
     */
    private void feedbackTimeoutCheck() {
        logger.log(Level.CONFIG, "Performing LSN feedback check for slot {0}...", getSlotIdentity());

        boolean sendTimeoutFeedback = Boolean.parseBoolean(ServerConf.getProperty(ServerConfProperty.SEND_TIMEOUT_FEEDBACK));

        // only check for timeout while streaming is blocked by the pending tx set
        // threshold or a full WAL data queue
        if (sendTimeoutFeedback && !walLsnPtr.isCallToAbortStreaming()) {
            if (pendingTxSetThresholdBlockState || walDataQueue.remainingCapacity() <= 0) {
                long feedbackElapsedTime = System.currentTimeMillis() - lastAcknowledgedLSNTime;
                int timeoutFeedbackInterval = ServerConf.getPositiveOrZeroIntProperty(ServerConfProperty.TIMEOUT_FEEDBACK_INTERVAL);

                if (((timeoutFeedbackInterval * 1000) < feedbackElapsedTime)) {
                    boolean status = sendLSNAcknowledgment(0
                            , MessageFormat.format("Feedback timeout detected for slot {0}, sending feedback acknowledgment (after {1} sec) for last consumed LSN {2}..."
                                    , getSlotIdentity(), (feedbackElapsedTime / 1000), lastAcknowledgedLSN));

                    if (!status) {
                        logger.log(Level.WARNING, "Failed to send acknowledgment for last consumed LSN {0} on slot {1}!", new Object[]{lastAcknowledgedLSN, getSlotIdentity()});
                    }
                }
            }
        }
    }

    /**
     * The following will cause the current thread to sleep for specified amount
     * of time
     *
     * @param waitTime
     */
    private void sleep(long waitTime) {
        try {
            Thread.sleep(waitTime);
        } catch (InterruptedException ie) {
            logger.log(Level.WARNING, "Failed to sleep. Reason: {0}", ie.getMessage());
        }
    }

    /**
     * The following will fix inconsistent TX set status on source DB due to
     * improper/abnormal termination of replication process. This is done for
     * both MMR and Standard replication at source and target DBs
     *
     * @param sourceDBConn
     * @param targetDBConn
     * @param pubId
     * @param targetId
     * @param repGroup
     * @param srcDBId
     * @return
     * @throws java.sql.SQLException
     * @throws com.drararix.replication.common.RepException
     */
    private long fixInconsistentTxSetStatus(Connection sourceDBConn, Connection targetDBConn, long pubId,
                                            long targetId, RepConstants.REPLICATION_GROUP repGroup, long srcDBId)
            throws SQLException, RepException {
        boolean isMMR = (repGroup == RepConstants.REPLICATION_GROUP.MMR);

        // Load all TX sets for source, whose status is "R"
        List srcDBInProgTxSetList = repHandler.loadTxSetsByStatus(sourceDBConn, pubId, targetId,
                "R", "_edb_replicator_pub", repGroup, null, false);
        Map<Long, String> srcDBTxSetStatusMap = new HashMap<>();

        Iterator iter = srcDBInProgTxSetList.iterator();

        while (iter.hasNext()) {
            srcDBTxSetStatusMap.put((Long) iter.next(), "R");
        }

        List targetDBCompletedTxSetList;

        if (isMMR) {
            targetDBCompletedTxSetList = repHandler.loadTxSetsByStatus(targetDBConn, pubId, targetId,
                    "C", "_edb_replicator_pub", repGroup, srcDBId, true);
        } else {
            String subSchemaName = PublisherUtil.getSubDBSchemaName(targetDBConn);

            // Load all TX sets for target, whose status is "C"
            targetDBCompletedTxSetList = repHandler.loadTxSetsByStatus(targetDBConn, pubId, targetId,
                    "C", subSchemaName, repGroup, null, true);
        }

        assert (targetDBCompletedTxSetList != null);

        // Identify the status to be set on source DB
        iter = targetDBCompletedTxSetList.iterator();
        ArrayList<Long> txSetHealthDelCandidatesList = null;
        long txSetIdWithPendingAcknowledgement = 0;

        while (iter.hasNext()) {
            Long completedTxSetId = (Long) iter.next();

            if (srcDBTxSetStatusMap.containsKey(completedTxSetId)) {
                srcDBTxSetStatusMap.put(completedTxSetId, "C");
                txSetIdWithPendingAcknowledgement = completedTxSetId;
            } else {
                // In case of MMR, delete rows from tx set health instead of
                // deleting the tx set
                if (isMMR) {
                    if (txSetHealthDelCandidatesList == null) {
                        txSetHealthDelCandidatesList = new ArrayList<>();
                    }

                    txSetHealthDelCandidatesList.add(completedTxSetId);
                } else {
                    // Delete the tx set for which no entry available for source database
                    repHandler.deleteSubTxSet(targetDBConn, completedTxSetId, pubId);
                }
            }
        }

        if (txSetHealthDelCandidatesList != null && !txSetHealthDelCandidatesList.isEmpty()) {
            repHandler.deleteTxSetHealth(targetDBConn, txSetHealthDelCandidatesList, srcDBId, targetId);
        }

        Iterator<Long> iterKeys = srcDBTxSetStatusMap.keySet().iterator();
        String txSetStatus;
        Long srcDBTxSetId;

        while (iterKeys.hasNext()) {
            srcDBTxSetId = iterKeys.next();
            txSetStatus = srcDBTxSetStatusMap.get(srcDBTxSetId);

            if (txSetStatus.equalsIgnoreCase("C")) {
                // Corresponsing TX set is completed on target, hence set source to 'C'
                logger.log(Level.INFO, "Correcting status to Completed for TX set {0} of database id {1}...",
                        new Object[]{String.valueOf(srcDBTxSetId), String.valueOf(targetId)});
                repHandler.updateTxSetStatus(sourceDBConn, srcDBTxSetId, targetId, "C", repGroup);
            } else {
                logger.log(Level.INFO, "Reverting status to Pending for TX set {0} of database id {1}...",
                        new Object[]{String.valueOf(srcDBTxSetId), String.valueOf(targetId)});
                repHandler.updateTxSetStatus(sourceDBConn, srcDBTxSetId, targetId, "P", repGroup);
            }
        }

        if (txSetIdWithPendingAcknowledgement > 0) {
            long[] startEndLSN = repHandler.loadTxSetSyncIdRange(sourceDBConn, "_edb_replicator_pub",
                    repGroup, txSetIdWithPendingAcknowledgement, targetId);

            return startEndLSN[1];
        } else {
            return 0;
        }
    }

    /**
     * The following will return unique identification for slot
     *
     * @return
     */
    public String getSlotIdentity() {
        return replicationSlotName + '@' + pubDBConnInfo.getDBIdentity();
    }

    /**
     * As transaction gets parsed, it is being put on walTxMap along with WALData.
     * This method will return list of Tx available in the walTxMap for the active transaction for tx set
     *
     * @param txSet
     * @param pubRepStat to update rowCount of involved table
     * @return
     */
    public ArrayList<TxQuery> setupSourceDBTxList(TxSet txSet, PubRepStat pubRepStat) {
        ArrayList<TxQuery> sourceDBTxList = new ArrayList<>();

        try {
            Utility.lock(txMapClearLock, "setupSourceDBTxList", "txMapClearLock");

            ConcurrentNavigableMap<WALTx, WALData> xidWALTxMap = walTxMap.subMap(
                    new WALTx(txSet.getStartTxParsedSequenceId(), txSet.getStartTxID(), null), true,
                    new WALTx(txSet.getEndTxParsedSequenceId(), txSet.getEndTxID(), null), true
            );

            if (xidWALTxMap.isEmpty()) {
                return sourceDBTxList;
            }

            logger.log(Level.CONFIG, "xid submap startxid {0}, endxid {1}, size {2}", new Object[]{xidWALTxMap.firstKey().getXId(),
                    xidWALTxMap.lastKey().getXId(), xidWALTxMap.size()});

            // Collect tx of all WAL tx within the range of the tx set
            Iterator<WALTx> xidKeyWalTxMapIterator = xidWALTxMap.navigableKeySet().iterator();
            int nullTxIdKeyCounter = 0;

            while (xidKeyWalTxMapIterator.hasNext()) {
                WALTx xidKey = xidKeyWalTxMapIterator.next();
                WALData walData = walTxMap.get(xidKey);

                if (walData == null) {
                    if (xidKey == null) {
                        // warn only once, the total count is logged afterwards
                        if (++nullTxIdKeyCounter == 1) {
                            logger.log(Level.WARNING, "The walTxMap collection contains null tx id for tx set id {0} on slot {1}!",
                                    new Object[]{txSet != null ? txSet.getTxSetID() : "null", getSlotIdentity()});
                        }

                        continue;
                    }

                    logger.log(Level.SEVERE, "The walTxMap collection contains no WALData for a tx id {0} and tx set id {1} on slot {2}.",
                            new Object[]{xidKey.getXId(), txSet.getTxSetID(), getSlotIdentity()});

                    continue;
                }

                if (!walData.isEmpty()) {
                    sourceDBTxList.addAll(walData.getListTx());

                    if (pubRepStat != null) {
                        for (Long targetDBId : targetDBList) {
                            PubRepRun currentPubRepRun = pubRepStat.getLastPubRepRun(dbId, targetDBId);

                            if (currentPubRepRun != null) {
                                List<TableRepRun> pubTableRepRun = currentPubRepRun.getTableRepRunList();

                                try {
                                    currentPubRepRun.acquireListTableRepRunLock("setupSourceDBTxList");

                                    for (TableRepRun tableRepRun : pubTableRepRun) {
                                        // set total row count based on pending tx for table
                                        tableRepRun.setRowCount(walData.getRowCountByTable(tableRepRun.getParentTableRepStat().getRepTable(), true));
                                    }
                                } finally {
                                    currentPubRepRun.releaseListTableRepRunLock("setupSourceDBTxList");
                                }
                            }
                        }
                    }
                } else {
                    logger.log(Level.INFO, "An empty tx found in set id {0} with xid {1}.", new Object[]{txSet.getTxSetID(), walData.getXid()});
                }
            }

            if (nullTxIdKeyCounter > 1) {
                logger.log(Level.WARNING, "The walTxMap collection contained {0} null tx ids for tx set id {1} on slot {2}!", new Object[]{nullTxIdKeyCounter, txSet != null ? txSet.getTxSetID() : "null", getSlotIdentity()});
            }
        } finally {
            Utility.unLock(txMapClearLock, "setupSourceDBTxList", "txMapClearLock");
        }

        return sourceDBTxList;
    }

    /**
     * Last WAL tx which had been parsed for conflict detection.
     *
     * @return
     */
    private WALTx getLastWALTxWithConflictProcessed() {
        return lastWALTxWithConflictProcessed;
    }

    /**
     * The following is used to set last WAL tx which had been parsed for
     * conflict detection
     *
     * @param lastWALTxWithConflictPerformed
     */
    public void setLastWALTxWithConflictProcessed(WALTx lastWALTxWithConflictPerformed) {
        this.lastWALTxWithConflictProcessed = lastWALTxWithConflictPerformed;
    }

    private synchronized static void loadCustomCharacterMapping(String file, Connection pubDBConn) {
        if (customCharacterMapping != null) {
            return;
        }

        PreparedStatement pstmt = null;
        BufferedReader fr = null;
        try {
            String databaseEncoding = getDatabaseEncoding(pubDBConn);
            if (databaseEncoding.equalsIgnoreCase("EUC_JP")) {
                // TODO: Create a universal implementation.
                // Create java to db data converter.
                pstmt = pubDBConn.prepareStatement("select convert(?,?,?)");
                pstmt.setString(2, databaseEncoding);
                pstmt.setString(3, "UTF-8");

                String line = "";
                fr = new BufferedReader(new FileReader(file));
                customCharacterMapping = new HashMap<String, String>();
                while ((line = fr.readLine()) != null) {
                    line = line.trim();
                    //Skip for lines starting with # or empty lines.
                    if (line.isEmpty() || line.startsWith("#")) {
                        continue;
                    }
                    ResultSet rs1 = null;
                    try {
                        byte[] decoded = Hex.decodeHex(line.toCharArray());
                        pstmt.setBytes(1, decoded);
                        rs1 = pstmt.executeQuery();
                        rs1.next();
                        byte[] bytes = rs1.getBytes(1);
                        customCharacterMapping.put(new String(decoded, "x-eucJP-Open"), new String(bytes, "UTF-8"));
                    } catch (DecoderException | SQLException ex) {
                        logger.log(Level.WARNING, null, ex);
                    } finally {
                        if (rs1 != null) {
                            rs1.close();
                        }
                    }
                }
            }
        } catch (IOException | SQLException | RepException ex) {
            logger.log(Level.WARNING, null, ex);
        } finally {
            if (pstmt != null) {
                try {
                    pstmt.close();
                } catch (SQLException ex) {
                    logger.log(Level.WARNING, null, ex);
                }
            }
            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException ex) {
                    logger.log(Level.WARNING, null, ex);
                }
            }
        }
    }

    public static String replaceCustomCharacters(String walData) {
        String returned = walData;
        if (customCharacterMapping == null) {
            logger.config("A custom mapping for character encoding is not available/loaded!");
            return returned;
        }

        StringBuilder resultWalData = new StringBuilder();
        for (char nextChar : walData.toCharArray()) {
            String charKey = String.valueOf(nextChar);
            String value = customCharacterMapping.get(charKey);
            if (value == null) {
                resultWalData.append(charKey);
            } else {
                resultWalData.append(value);
            }
        }
        return resultWalData.toString();
    }

    public void lockStreaming(String callingMethodName) {
        Utility.lock(startStreamingLock, callingMethodName, "startStreamingLock");
        isStreamingLocked = true;
    }

    public void unlockStreaming(String callingMethodName) {
        if (isStreamingLocked) {
            Utility.unLock(startStreamingLock, callingMethodName, "startStreamingLock");
            isStreamingLocked = false;
        }
    }

    private static void loadPG2JavaEncodingMapping(String fileName) {
        if (pg2JavaEncodingMapping != null) {
            logger.log(Level.CONFIG, "The custom encoding mapping is already loaded from {0} file.", new Object[]{fileName});
            return;
        }
        logger.log(Level.INFO, "Loading custom encoding mapping from {0} file...", new Object[]{fileName});
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(fileName);
            pg2JavaEncodingMapping = new Properties();
            pg2JavaEncodingMapping.load(fis);
            logger.log(Level.INFO, "Custom encoding mapping successfully loaded from {0} file.", new Object[]{fileName});
        } catch (IOException ex) {
            logger.log(Level.WARNING, "The custom encoding mapping cannot be loaded from {0} file. Reason: {1}",
                    new Object[]{fileName, ex.getMessage()});
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException ex) {
                logger.log(Level.WARNING, "[loadPG2JavaEncodingMapping] FileInputStream cannot be closed. Reason: {0}",
                        new Object[]{ex.getMessage()});
            }
        }
    }

    public static String getPG2JavaEncodingName(final String pgEncodingName) {
        if (pg2JavaEncodingMapping == null) {
            logger.warning("The custom mapping is not initialized, default encoding will be used. See log for more details.");
            return null;
        }
        return pg2JavaEncodingMapping.getProperty(pgEncodingName, null);
    }

    public static String getExpressionCompatibleFilterClause(String filterClause) {
        if (filterClause == null) {
            return null;
        }
        String expressionCompatibleFilterClause = filterMap.get(filterClause);
        if (expressionCompatibleFilterClause != null) {
            return expressionCompatibleFilterClause;
        }

        List<String> jsonFilterProperties = new ArrayList<>();
        filterJsonPropertyMap.put(filterClause, jsonFilterProperties);
        expressionCompatibleFilterClause = filterClause;
        //split multiple conditions of filter clause
        String conditionsRegex = "((?i)(and|or))(?=([^']*'[^']*')*[^']*$)";
        String[] conditions = filterClause.split(conditionsRegex);

        String jsonOperatorRegex = "->(?=([^']*'[^']*')*[^']*$)";
        Pattern jsonPattern = Pattern.compile(jsonOperatorRegex, Pattern.CASE_INSENSITIVE);
        for (String condition : conditions) { //loop for each condition
            boolean isFirstOperand = true;
            Matcher jsonMatcher = jsonPattern.matcher(condition);
            String updatedCondition = condition;
            if (jsonMatcher.find()) { //if condition contains json match

                //match identifer in filter expression, it can be chain of json property also
                String identifierPattern = "(([_a-zA-Z][_0-9a-zA-Z]*(\\s*->\\s*(['][^']*[']))*)|(['][^']*['])+|([\\\"][^\\\"]*[\\\"])+)";
                Pattern pattern = Pattern.compile(identifierPattern, Pattern.CASE_INSENSITIVE);
                Matcher matcher = pattern.matcher(condition);
                boolean isDouble = false;
                while (matcher.find()) {
                    String identifierFound = matcher.group(1);
                    StringBuilder compatibleFilterClause = new StringBuilder();
                    try {
                        Double.parseDouble(Utility.removeQuotes(identifierFound));
                        isDouble = true;
                    } catch (NumberFormatException nfe) {
                        isDouble = false;
                    }

                    //json property chain is joined with dots in lowercase
                    if (isDouble) {    //if double value then don't split
                        compatibleFilterClause.append(Utility.removeQuotes(identifierFound));
                        compatibleFilterClause.append(identifierFound.indexOf(".") > 0 ? "D" : "L");
                    } else { //else split two identifier
                        for (String idetifier: identifierFound.split(jsonOperatorRegex)) {
                            compatibleFilterClause.append(Utility.removeQuotes(idetifier.trim()).toLowerCase()).append(".");
                        }
                        compatibleFilterClause = compatibleFilterClause.deleteCharAt(compatibleFilterClause.length() - 1);
                    }
                    //only first matching identifier of condition should be marked as json property for further utilities
                    if (isFirstOperand) {
                        jsonFilterProperties.add(compatibleFilterClause.toString());
                        isFirstOperand = false;
                    }

                    updatedCondition = updatedCondition.replaceFirst(identifierFound, compatibleFilterClause.toString());
                }
                expressionCompatibleFilterClause = Utility.replaceFirst(expressionCompatibleFilterClause, condition, updatedCondition);
            }
        }

        String[] keywords = {"AND", "OR", "IN", "NOT", "UPPER", "LOWER",
                             "BETWEEN", "LIKE", "LIKEIGNORECASE"};
        //convert all non quoted keywords to lower case
        expressionCompatibleFilterClause = Utility.convertNonQuotedKeywordsToLower(
                expressionCompatibleFilterClause, keywords);
        expressionCompatibleFilterClause = removeFilterClauseTypeCastExp(expressionCompatibleFilterClause);
        filterMap.put(filterClause, expressionCompatibleFilterClause);
        return expressionCompatibleFilterClause;
    }

    private static String removeFilterClauseTypeCastExp(String filterClause) {
        String expressionCompatibleFilterClause = filterClause;
        //Remove explicit type casting in money and smallmoney data types
        if (filterClause.indexOf("::money") != -1 || filterClause.indexOf("::smallmoney") != -1) {
            logger.config("In wal mode, removing explicit type casting of money and smallmoney that doesn't work with Cayenne.");
            expressionCompatibleFilterClause = removeTypeCastFromExpression(filterClause, "money", "smallmoney");
        }
        //Remove bit prefix in filter, to be filter compatible in Cayenne
        if (filterClause.indexOf("B'") != -1) {
            logger.config("In wal mode, removing bit prefix that doesn't work with Cayenne.");
            expressionCompatibleFilterClause = removeBitPrefixFromExpression(expressionCompatibleFilterClause);
        }
        return expressionCompatibleFilterClause;
    }

    /*
     * Check for wild card string with % with modulas operator or like
     */
    public static boolean isModFilter(String filter) {
        if (filter.length() > 0) {
            if (filter.contains("@") && filter.contains("%")) {
                return true;
            }
            if (filter.contains("%") && !filter.contains("like")) {
                return true;
            }
        }
        return false;
    }

    public void setExportedSnapshotWALLSN(long lsn) {
        exportedSnapshotWALLSN = lsn;
    }

    public long getExportedSnapshotWALLSN() {
        return exportedSnapshotWALLSN;
    }

    public void setExportedSnapshotId(String sid) {
        exportedSnapshotId = sid;
    }

    public String getExportedSnapshotId() {
        return exportedSnapshotId;
    }
}
