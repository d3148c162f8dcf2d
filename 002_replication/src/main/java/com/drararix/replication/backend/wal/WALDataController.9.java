package com.drararix.replication.backend.wal;

import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.backend.TxQuery;
import com.drararix.replication.backend.TxSet;
import com.drararix.replication.backend.Utility;
import com.drararix.replication.backend.dao.publisher.DDLChangeDetector;
import com.drararix.replication.backend.metadata.Column;
import com.drararix.replication.backend.metadata.ITable;
import com.drararix.replication.backend.metadata.Publication;
import com.drararix.replication.common.RepException;
import com.drararix.replication.common.ServerConf;
import com.drararix.replication.common.ServerConfProperty;
import java.io.Serializable;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;

/**
 * WAL stream data chunks {@link WALStreamData} are taken from the wal data
 * queue {@link WALDataController#walDataQueue} and parsed.
 * <p>
 * This class maintains output data structures {@link WALTx} and
 * {@link WALData} that represent a parsed WAL transaction and are stored in
 * {@link WALDataController#walTxMap}. WALTx represents header transaction
 * data, and WALData contains the transaction data as a sequence of txQuery
 * objects representing each DML statement. A transaction with too many row
 * changes is split into multiple WALTx and WALData pairs.
 */
public class WALDataController implements Serializable, ILPQConnectionMonitor {

    private static final Logger logger = Logger.getLogger(WALDataController.class.getName());

    private BlockingQueue<WALStreamData> walDataQueue;

    /**
     * Key value map between a WALTx and a WALData object. The WALData object
     * can represent more than one table changes, as they are encountered in
     * the same transaction, i.e. WALTx.
     */
    private final ConcurrentSkipListMap<WALTx, WALData> walTxMap;

    private final ConcurrentSkipListMap<Long, TxSet> walTxSetMap;

    private final Publication publication;

    /**
     * These fields are volatile so that other threads see the current parser state.
     */
    private volatile long activeXId = 0;
    private volatile long lastParsedXId = 0;
    private volatile long lastDiscardedXId = 0;
    private volatile WALTx activeWALTx = null;
    private volatile WALData activeWALData = null;
    private volatile long lastParsedSequenceId = 0;
    private volatile long txQueryParsedSequenceId = 0;
    private long lastWALTxParsedTime = 0;
    private long logParsedActivityTime = 0;

    private long parsedWALChunckCount = 0;
    private long lastWALChunckParsedTime = 0;
    private volatile long lastDiscardedLSN = 0;
    private volatile long exportedSnapshotWALLSN = 0;
    private String exportedSnapshotId = null;
    /**
     * Zero or less disables splitting large transactions.
     */
    private static int MULTI_TX_SET_SPLIT_THRESHOLD;

    private boolean pendingTxSetThresholdBlockState = false;

    /**
     * The parser clears this once it sees the matching _ALTER_DDL_ marker.
     */
    public String lockedTableFullName = null;

    //DB Id
    private long dbId;

    /**
     * The lock is fair, so waiting threads acquire it in arrival order.
     */
    private final ReentrantLock txSetCreationLock = new ReentrantLock(true);
    private final Object txSetThresholdLock = new Object();
    private final Object alterDDLLock = new Object();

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

        // The threshold is checked once per call, before a chunk is taken. When pending tx sets
        // reach it, the parser waits on txSetThresholdLock until another thread notifies it.
        // pendingTxSetThresholdBlockState is true only during that wait, and the map is not
        // checked again after waking.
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

        // Activity is logged at most once every 30 seconds, and only after the first chunk has
        // been parsed.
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

        // Blocks until a chunk is available. An interrupt ends parsing with InterruptedException.
        streamData = walDataQueue.take();

        parsedWALChunckCount++;
        lastWALChunckParsedTime = System.currentTimeMillis();

        String walStreamDataChunck = streamData.getData();
        assert walStreamDataChunck != null : "WALStreamData data buffer is null!";

        Utility.printMessage("WAL Data of "+getSlotIdentity()+" is ====> " + walStreamDataChunck);

        // BEGIN always starts a fresh pair and drops whatever transaction was still open. The
        // chunk must have exactly two whitespace-separated tokens, e.g. "BEGIN 1234" gives xid
        // 1234. A non-numeric xid throws NumberFormatException.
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
            // Chunks reach here only inside an open transaction or as EXIT_PARSE_WAL_DATA.
            // EXIT_PARSE_WAL_DATA matches neither branch below and so changes nothing.
            if (walStreamDataChunck.startsWith("COMMIT")) {
                lastWALTxParsedTime = System.currentTimeMillis();
                long commitTxLSN = streamData.getLsn();
                boolean sendPeriodicLSNFeedback = Boolean.parseBoolean(ServerConf.getProperty(ServerConfProperty.SEND_PERIODIC_LSN_FEEDBACK));

                // A skipped transaction is dropped at COMMIT. Its LSN and xid are recorded as
                // discarded only when no DDL change is pending for the publication.
                if (activeWALData.skipFromReplication()) {
                    if(!DDLChangeDetector.checkDDLChangedForPublication(publication, false)) {
                        //activeWALData will be no more needed, mark LSN and
                        //continue, but store first.
                        lastDiscardedLSN = commitTxLSN;
                        lastDiscardedXId = activeXId;
                    }

                    try  {
                        Utility.lock(this.txSetCreationLock, "parseWAlStreamData", "txSetCreationLock");

                        // Feedback for the discarded LSN is sent at once only when nothing parsed
                        // is waiting in walTxMap or walTxSetMap. The check and the call run under
                        // txSetCreationLock, which is released in finally even if feedback throws.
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

                // A COMMIT has two or five tokens, and its xid must match the BEGIN xid. Any other
                // token count skips both the xid check and the timestamp.
                String[] tokens = walStreamDataChunck.split("\\s");
                long commitXId = 0;
                if (tokens.length == 2 || tokens.length == 5) {
                    commitXId = Long.valueOf(tokens[1]);
                    if (commitXId != activeXId) {
                        throw new RepException("An invalid transaction sequence "
                                + "encountered, the commit xid {0} does not match begin xid {1}.", new Object[]{commitXId, activeXId});
                    }

                    if (tokens.length == 5) {

                        // The commit time is the fourth and fifth tokens joined with a space, with
                        // the last character of the fifth dropped. It is read as UTC.
                        String dateToParse = tokens[3] + " " + tokens[4].substring(0, tokens[4].length() - 1);

                        try {
                            Timestamp txDate = Utility.parseDate(dateToParse, TimeZone.getTimeZone("UTC"), true);
                            activeWALData.setTimeOfTx(txDate.getTime());
                        } catch (ParseException | NumberFormatException ex) {
                            logger.log(Level.WARNING, ex.getMessage());
                            activeWALData.setTimeOfTx(System.currentTimeMillis());
                        }

                        // Only queries tagged with this xid get the commit time, so truncate
                        // queries, which carry no parent xid, are not stamped. Chunks already
                        // moved to walTxMap by the row-count split are not updated.
                        for (TxQuery txQuery : activeWALData.getListTx()) {
                            if (txQuery.getParentTxId() == activeXId) {
                                txQuery.setTxTimestamp(new Timestamp(activeWALData.getTimeOfTx()));
                            }
                        }
                    }
                }

                // A transaction whose rows were all filtered out, or that had none, is handled
                // like a skipped one, and nothing goes into walTxMap.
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
                    // The sequence id is set before the put because a key in the sorted walTxMap
                    // must not change after insertion. Ids grow by one per stored pair, starting
                    // at 1.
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
                // Once a transaction is marked skipped, its remaining rows are ignored until
                // COMMIT.
                if (activeWALData.skipFromReplication()) {
                    //discard the entire tx
                    return;
                }
                TxQuery.QUERY_TYPE queryType = null;
                activeWALData.setWalTxType(WALData.WAL_TX_TYPE.DML_TX);

                TreeMap<Integer, String> mapDMLType = new TreeMap<>();
                int dmlIndex;

                // Markers are found with indexOf, so only the first occurrence of each counts, and
                // the TreeMap picks the earliest. Example: in "table s.t: UPDATE: c[text]:'INSERT:
                // x'" UPDATE sits at index 11 and INSERT comes later, so the row is an UPDATE even
                // though a value holds another marker. A marker at index 0 is ignored, which
                // cannot happen because the chunk starts with "table".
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

                            // A rrep_properties row naming _ALTER_DDL_ plus the locked table
                            // clears the lock name and blocks the parser until
                            // hasAlterTableDDLCompleted() holds. The loop rechecks after every
                            // notify on alterDDLLock.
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
                            // A row in rrep_wal_events_queue becomes a TRUNCATE query. Its target
                            // table is taken later from the event_object column.
                            isTruncateTx = true;
                            activeWALData.setHasTruncateTx(true);

                        } else if (schemaName.equalsIgnoreCase("_edb_replicator_pub")
                                || schemaName.equalsIgnoreCase("_edb_scheduler")
                                || schemaName.equalsIgnoreCase("_edb_replicator_sub")
                                && (publication.getRepGroup() != RepConstants.REPLICATION_GROUP.SMR)) {
                            //Skip edb schema changes from being replicated to target.
                            activeWALData.setSkipFromReplication(true);
                            // Because && binds tighter than ||, the SMR check applies only to
                            // _edb_replicator_sub, so changes in _edb_replicator_pub and
                            // _edb_scheduler are marked skipped for every replication group.
                            // Marking skip drops the whole transaction at its COMMIT, not just
                            // this row.
                            return;
                        }

                        if(isTruncateTx) {
                            // The truncate query starts with no table and no parent xid.
                            txQuery = new TxQuery(streamData.getLsn(),
                                    null,
                                    TxQuery.QUERY_TYPE.TRUNCATE,
                                    null,
                                    ++txQueryParsedSequenceId);
                        }
                        else {
                            String schemaQualifiedTableName = schemaName + "." + tableName;
                            String nonQuotedSchemaQualifiedTableName;

                            // Enclosing quotes are stripped for the lookup only; log messages keep
                            // the name as received.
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

                            // Rows for tables outside the publication are dropped, and the
                            // transaction itself continues.
                            if (table == null) {
                                logger.log(Level.CONFIG, "Skipping non-publication table {0} from replication...", schemaQualifiedTableName);
                                return;
                            }

                            boolean exportedSnapshotTXCheck = Boolean.parseBoolean(ServerConf.getProperty(ServerConfProperty.EXPORTED_SNAPSHOT_TX_CHECK));

                            // With the check enabled and a known snapshot LSN for this database,
                            // rows at or before that LSN are dropped as already covered by the
                            // exported snapshot.
                            if (exportedSnapshotTXCheck
                                    && publication.getPubDBId().equals(this.dbId)
                                    && exportedSnapshotWALLSN > 0
                                    && streamData.getLsn() <= exportedSnapshotWALLSN) {
                                logger.log(Level.INFO, "Skipping pre-snapshot old WAL row for publication table {0} from replication with LSN {1}, exported snapshot LSN {2}, exported snapshot id {3}...",
                                        new Object[]{schemaQualifiedTableName, String.valueOf(streamData.getLsn()), String.valueOf(exportedSnapshotWALLSN), this.exportedSnapshotId});
                                logger.log(Level.CONFIG, "WAL data for skipped WAL row: {0}", new Object[]{walStreamDataChunck});
                                return;
                            }

                            // Each table is listed once per WALTx, so each split chunk lists only
                            // its own tables.
                            if (!activeWALTx.getTableList().contains(table)) {
                                activeWALTx.addTable(table);
                            }
                            // The sequence counter is pre-incremented and never reset, so query
                            // ids keep growing across transactions.
                            txQuery = new TxQuery(streamData.getLsn(), table, queryType, null, ++txQueryParsedSequenceId);
                            txQuery.setParentTxId(activeXId);
                        }

                        // The body starts one character past the marker, skipping the separator
                        // after it.
                        body = walStreamDataChunck.substring(walStreamDataChunck.indexOf(dmlSplitToken)
                                + dmlSplitToken.length() + 1);

                        // An UPDATE body that starts with old-key: means the key changed. The old
                        // key lies between "old-key: " and "new-tuple:", and the new row follows
                        // "new-tuple: ".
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
                            // An Error from the matcher is logged with the xid, begin LSN and row
                            // count, then rethrown unchanged.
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
                                // More emitted old-key columns than the table has means the cached
                                // schema and the WAL row disagree; parsing stops with a
                                // RepException.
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

                                    // Columns that were NULL in the old row are not emitted, so
                                    // in-memory columns are walked forward, each getting a NULL
                                    // old value, until one matches the emitted name. Example: with
                                    // columns a, b, c and only c emitted, a and b get NULL and c
                                    // gets its value. Running past the last column means the WAL
                                    // row does not fit the cached schema, and parsing aborts.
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

                                    // A value starting with a quote loses its first and last
                                    // character, so 'abc' becomes abc.
                                    if(colValue.indexOf("'") == 0) {
                                        colValue = colValue.substring(1, colValue.length() - 1);
                                    }

                                    logger.log(Level.FINER, "Setting before update col value {0} for col name {1}...", new Object [] {colValue, beforeUpdateColName});
                                    txQuery.setNextQueryOldColValue(colValue);

                                    // Old identity-key values become the clause values for an
                                    // UPDATE that changed the key.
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

                            // A negative WAL_DATA_USE_PLACEHOLDER_ON_COUNT disables placeholders.
                            // Zero always uses one, since quotesCount stays 0 and 0 >= 0. A
                            // positive N counts quotes only when the body is longer than 2N
                            // characters: for N = 10, a 25 character body is counted and needs at
                            // least 10 quotes, while a 20 character body never gets a placeholder.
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

                            // The placeholder is turned back into '' in each name and value after
                            // matching. replaceAll reads the placeholder as a regular expression.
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

                                // DELETE rows contribute no column values, only identity-key
                                // clause values.
                                if (queryType != TxQuery.QUERY_TYPE.DELETE) {

                                    if (colIsNull) {
                                        txQuery.setNextQueryColValue(null);
                                    } else {
                                        // A value left as a single quote character is stored as an
                                        // empty string.
                                        if (colValue.equalsIgnoreCase("'")) {
                                            txQuery.setNextQueryColValue("");
                                        } else {
                                            txQuery.setNextQueryColValue(colValue);
                                        }
                                    }
                                }

                                // With full replica identity, only columns whose value changed at
                                // colIndex are listed as updated. Otherwise every non-key column
                                // is listed, and key columns are added too when the key changed.
                                // Columns reported as unchanged-toast-datum are never listed.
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

                                    // When the key did not change, the new identity-key values
                                    // form the clause. When it changed, the clause values came
                                    // from the old key above.
                                    if (!isPKChanged && col.isIdentityKey()) {
                                        txQuery.setNextQueryClauseColValue(colValue);
                                    }
                                }
                                // colIndex counts processed columns in WAL order and is what
                                // isColValModified compares against. Columns skipped with
                                // continue, such as oid, do not advance it.
                                colIndex++;
                            }
                            else {
                                // For a truncate only event_object matters. Its value, with quotes
                                // removed, names the table to attach, and the loop stops there.
                                if(colName.equalsIgnoreCase("event_object")) {
                                    colValue = colValue.replace("'", "");
                                    table = publication.getPubTable(colValue,false);
                                    txQuery.setParentTable(table);
                                    txQuery.setParentTableId(table.getTableID());

                                    break;
                                }
                            }
                        }

                        // The check runs before addTx, so the query just parsed becomes the first
                        // row of the new chunk. The chunk closes once getRowCount() equals the
                        // threshold, and the count starts over in the fresh WALData, so equality
                        // is reached again for each chunk.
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
                            // The follow-on pair keeps the same xid, begin LSN and skip flag, so
                            // every chunk of one transaction carries the begin LSN of its BEGIN.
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
                        }

                        activeWALData.addTx(txQuery);
                    } else {
                        // A header the pattern cannot read drops only this row; the transaction
                        // continues.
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


            // A non-BEGIN chunk with no open transaction is fatal.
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

}
