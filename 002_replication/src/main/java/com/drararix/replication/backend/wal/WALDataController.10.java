package com.drararix.replication.backend.wal;

import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.backend.TxQuery;
import com.drararix.replication.backend.Utility;
import com.drararix.replication.backend.dao.connection.ConnectionManager;
import com.drararix.replication.backend.dao.connection.RREPConnection;
import com.drararix.replication.backend.dao.publisher.DDLChangeDetector;
import com.drararix.replication.backend.lpq.ExecStatusType;
import com.drararix.replication.backend.lpq.LPQProxy;
import com.drararix.replication.backend.lpq.TYPE_p_pg_conn;
import com.drararix.replication.backend.lpq.TYPE_p_pg_result;
import com.drararix.replication.backend.metadata.Column;
import com.drararix.replication.backend.metadata.ITable;
import com.drararix.replication.backend.metadata.Publication;
import com.drararix.replication.common.DBConnInfo;
import com.drararix.replication.common.Messages;
import com.drararix.replication.common.RepException;
import com.drararix.replication.common.ServerConf;
import com.drararix.replication.common.ServerConfProperty;
import java.io.Serializable;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentNavigableMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WALDataController implements Serializable, ILPQConnectionMonitor {

    private final static Logger logger = Logger.getLogger(WALDataController.class.getName());

    private volatile boolean reloadTargetDBList = false;
    private String replicationSlotName = null;

    private TYPE_p_pg_conn srcDBNativeConn;
    private TYPE_p_pg_conn srcDBExportedSnapshotConn = null;

    /**
     * Transactions are kept sorted by WALTx order. The range queries above depend on this order.
     */
    private final ConcurrentSkipListMap<WALTx, WALData> walTxMap;
    private final Publication publication;

    private volatile long lastAcknowledgedLSN = 0;
    private volatile long lastAcknowledgedLSNTime = 0;
    private volatile  WALTx lastWALTxWithConflictProcessed = null;

    private final WALLsnPtr walLsnPtr;

    private DBConnInfo pubDBConnInfo;
    private RepConstants.REPLICATION_GROUP repGroup;
    private long dbId;

    private static HashMap<Long,WALDataController> walDataControllerInstanceMapSMR;
    private static HashMap<Long,WALDataController> walDataControllerInstanceMapMMR;

    private CopyOnWriteArrayList<Long> targetDBList;

    /**
     * This fair lock keeps readers of walTxMap from running while the map is being cleared.
     */
    private final ReentrantLock txMapClearLock = new ReentrantLock(true);
    /**
     * This fair lock serializes LSN acknowledgments so the LSN pointer fields are updated
     * together.
     */
    private final ReentrantLock feedbackLock = new ReentrantLock(true);

    private Column findColumnReference(ITable table, String colName) throws RepException {
        assert (colName != null && !colName.isEmpty()) : "The param colName is null or empty!";

        Column column = table.getColumnByName(colName);

        // A lookup that fails on a quoted name is retried without the enclosing quotes. For
        // example, "Order" in quotes is retried as Order.
        if (column == null && colName.startsWith("\"")) {
            column = table.getColumnByName(Column.removeEnclosingQuotes(colName));
        }

        // An unknown column is taken as a DDL change. The table is recorded, and the change is
        // then reported by the exception.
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

        // A lone quote at the very end of the input has not been written yet, because only a
        // following non-quote character would have written it.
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
        // The search moves on by one character, so overlapping pairs are counted: three quotes in
        // a row count 2 and four count 3.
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

        // This repeats until the placeholder does not occur in the data, so putting the escaped
        // quotes back can never catch real content.
        while (walData.contains(placeHolder)) {
            placeHolder = "#"+ Math.random() + "@" + Math.random() + "=";
        }

        return placeHolder;
    }

    private void periodicLSNAcknowledgmentCheck(long commitLSN, boolean force) {

        // This requires that an acknowledgment time has already been recorded. Otherwise the
        // elapsed time would be measured from the epoch.
        assert lastAcknowledgedLSNTime != 0: "lastAcknowledgedLSNTime is not initialized";

        long elapsedTime = System.currentTimeMillis() - lastAcknowledgedLSNTime;

        int periodicLSNFeedbackInterval = ServerConf.getPositiveOrZeroIntProperty(ServerConfProperty.PERIODIC_LSN_FEEDBACK_INTERVAL);
        // The interval is in seconds and the elapsed time is in milliseconds. An interval of 0
        // acknowledges on any call made at least 1 ms after the last one.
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
            // A zero LSN resends the last acknowledged position, so the slot is never moved back
            // to zero.
            if (commitLSN == 0) commitLSN = lastAcknowledgedLSN;

            // The consumed and written positions are set to the same LSN. The lock keeps these
            // fields, the flag and the last-acknowledged values consistent between callers.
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
                // Only Oracle timestamps are wrapped. The value must already be in DD-MM-YYYY
                // HH24:MI:SS form. All other types and targets pass through unchanged.
                if (databaseType == RepConstants.DATABASE_TYPE.ORACLE)
                    columnValue = "TO_TIMESTAMP('" + columnValue + "', 'DD-MM-YYYY HH24:MI:SS')";
                break;
            default:
                break;
        }
        return columnValue;
    }

    public String[] exportSnapshot(boolean temporary, int namePostfix) throws RepException {
        // The returned array holds the LSN, the snapshot id and the temporary slot name, in that
        // order.
        String[] result = {null, null, null};
        if (replicationSlotName == null) throw new RepException("Replication slot name is not intialized yet.");

        logger.log(Level.INFO, "Exporting Snapshot on replication slot {0}...", new Object[] {replicationSlotName});

        // The temporary slot is named after the main slot plus a suffix. For example, slot "rs"
        // with postfix 3 gives "rs_tmp_3".
        String exportedSnapshotSlotName = replicationSlotName+"_tmp_"+namePostfix;

        String temporaryClause="";
        if (temporary) {
            temporaryClause = "TEMPORARY";
        }

        // The export connection is opened on first use and then reused by later exports.
        if (srcDBExportedSnapshotConn == null) {
            srcDBExportedSnapshotConn = openLPQReplConnection(pubDBConnInfo);
        }

        String sqlQuery = String.format("CREATE_REPLICATION_SLOT \"%s\" %s LOGICAL \"%s\"", exportedSnapshotSlotName, temporaryClause, "test_decoding");
        TYPE_p_pg_result res = LPQProxy.getInstance().PQexec(srcDBExportedSnapshotConn, sqlQuery);

        if (LPQProxy.getInstance().PQresultStatus(res) != ExecStatusType.PGRES_TUPLES_OK) {
            String message = String.format("Could not send replication command %s: %s", sqlQuery, LPQProxy.getInstance().PQerrorMessage(srcDBExportedSnapshotConn));
            logger.log(Level.SEVERE, "Export snapshot failed for slot {0}. Reason: {1}", new Object[] {getSlotIdentity(), message});
            throw new RepException(message);
        }
        // On a replication connection, CREATE_REPLICATION_SLOT answers with one row of four
        // columns: slot name, consistent point, snapshot name and output plugin.
        if (LPQProxy.getInstance().PQntuples(res) != 1 || LPQProxy.getInstance().PQnfields(res) != 4) {
            String message = String.format("could not init logical rep: got %d rows and %d fields, expected %d rows and %d fields%n", LPQProxy.getInstance().PQntuples(res), LPQProxy.getInstance().PQnfields(res), 1, 4);
            logger.log(Level.SEVERE, "Export snapshot failed for slot {0}. Reason: {1}", new Object[] {getSlotIdentity(), message});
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
        // The commit runs on the native replication connection and fails if that connection was
        // never opened.
        if (srcDBNativeConn == null) {
            throw new RepException(MessageFormat.format("LibPQ Replication connection for db id {0} is not initialized.", dbId));
        }
        TYPE_p_pg_result res = LPQProxy.getInstance().PQexec(srcDBNativeConn, "COMMIT TRANSACTION");
        if (LPQProxy.getInstance().PQresultStatus(res) != ExecStatusType.PGRES_TUPLES_OK) {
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
                // Only the part after the slash is parsed as hex. For example "0/16B3748" gives
                // 23803720. The result stays 0 when the slot has no row.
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
            // This connection comes from the publisher pool for this db and is closed here, unlike
            // the caller-supplied connections in the methods below.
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
                // This records the slot name as a side effect. exportSnapshot refuses to run until
                // this name is set.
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
                // If SHOW returns no row, the encoding falls back to UTF-8.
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

        // This early return on an empty map is checked before the lock is taken and returns [null,
        // null].
        if (walTxMap.isEmpty()) return txRange;

        try {
            Utility.lock(txMapClearLock, "getTxRange", "txMapClearLock");

            Iterator<WALTx> keysetIterator = walTxMap.navigableKeySet().iterator();
            WALTx walTx = null;
            WALTx lastWALTx = walTxMap.lastKey();

            if (keysetIterator.hasNext()) {
                walTx = keysetIterator.next();

                // With the skip flag set, transactions whose xid is at or below the last
                // conflict-processed xid are left out. Example: xids 10, 11 and 12 with the last
                // processed xid at 10 give [11, 12].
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

                // This compares identity with the last key read under the lock. The upper bound is
                // set only when the last key is reached after a lower bound was already chosen.
                if ((walTx == lastWALTx)) {
                    txRange[1] = walTx;
                    break;
                }
            }
        } finally {
            Utility.unLock(txMapClearLock, "getTxRange", "txMapClearLock");
        }

        // A single qualifying transaction gives a range whose two ends are the same. When nothing
        // qualifies, both ends stay null.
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
            // The lock is held for the whole walk so the map cannot be cleared while entries are
            // being read.
            Utility.lock(txMapClearLock, "loadTxDataByTable", "txMapClearLock");

            // A null upper bound means the whole map is scanned. Otherwise both ends of the range
            // are included.
            ConcurrentNavigableMap<WALTx, WALData> xidWALTxMap = (txRange[1] == null) ? walTxMap : walTxMap.subMap(txRange[0], true, txRange[1], true);
            Iterator<WALTx> xidWalTxMapIterator = xidWALTxMap.navigableKeySet().iterator();
            
            while (xidWalTxMapIterator.hasNext()) {
                WALTx walTx = xidWalTxMapIterator.next();
                
                if(!walTx.getTableList().contains(table)) {
                    continue;
                }
                
                WALData walData = xidWALTxMap.get(walTx);
                
                // Transactions flagged to be skipped add nothing, even when they touch the table.
                if (walData.skipFromReplication()) {
                    continue;
                }
                
                List<TxQuery> listTx = walData.getListTx();
                
                for(TxQuery txQuery: listTx) {
                    if(((Object) txQuery.getParentTable()).equals(table)) {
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
            if(((Object) txQuery.getParentTable()).equals(table)) {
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

            // SMR targets are subscriber databases. MMR targets are other publisher nodes.
            try {
                if (repGroup == RepConstants.REPLICATION_GROUP.SMR)
                    targetDBConnection = ConnectionManager.getInstance().getSubscriberConnection(targetDBId).getConnection();
                else {
                    // In MMR, the source node is left out. The connection map then holds only the
                    // other nodes.
                    if (targetDBId.equals(dbId)) continue;
                    targetDBConnection = ConnectionManager.getInstance().getPublisherConnection(targetDBId).getConnection();
                }
            } catch(SQLException | RepException ex) {
                logger.log(Level.WARNING, "Failed to open connection for database id {0}, Reason: {1}", new Object[]{targetDBId, ex.getMessage()});
                // A failed connection is stored as null, so callers must expect null values in the
                // map.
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

        // Any group other than SMR uses the MMR instance map.
        if (replicationGroup == RepConstants.REPLICATION_GROUP.SMR) {
            iterEntrySet = walDataControllerInstanceMapSMR.entrySet().iterator();
        } else {
            iterEntrySet = walDataControllerInstanceMapMMR.entrySet().iterator();
        }

        while (iterEntrySet.hasNext()) {
            Map.Entry<Long, WALDataController> mapEntry = iterEntrySet.next();
            walDataController = mapEntry.getValue();
            // This only raises each instance's flag and does not change the list itself.
            walDataController.setReloadTargetDBList(true);
        }
    }

    /**
     * This returns the earliest pending off-heap commit time among the other MMR nodes, or 0 if
     * none has one. For example, values 0, 500 and 300 give 300.
     */
    private static long getMMRTargetDBMinTxCommitTime(long sourceDBId) {
        Iterator<Map.Entry<Long,WALDataController>> iterEntrySet;
        WALDataController walDataController;
        long offheapPendingTxCommitTime;
        long minOffheapPendingTxCommitTime = 0;

        iterEntrySet = walDataControllerInstanceMapMMR.entrySet().iterator();
        while (iterEntrySet.hasNext()) {
            Map.Entry<Long, WALDataController> mapEntry = iterEntrySet.next();

            walDataController = mapEntry.getValue();
            // The source node's own controller is not counted.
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
}
