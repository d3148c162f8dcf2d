package com.drararix.replication.backend;

import com.drararix.replication.backend.dao.connection.ConnectionManager;
import com.drararix.replication.backend.dao.connection.IRREPConnection;
import com.drararix.replication.backend.dao.connection.RREPConnection;
import com.drararix.replication.backend.dao.dbhandler.DBHandler;
import com.drararix.replication.backend.dao.publisher.PubDBNode;
import com.drararix.replication.backend.dao.publisher.PublisherDAO;
import com.drararix.replication.backend.dao.publisher.PublisherUtil;
import com.drararix.replication.backend.metadata.ITable;
import com.drararix.replication.backend.metadata.Publication;
import com.drararix.replication.backend.wal.WALDataController;
import com.drararix.replication.common.Conflict;
import com.drararix.replication.common.RepException;
import com.drararix.replication.common.ServerConf;
import com.drararix.replication.common.ServerConfProperty;
import com.drararix.replication.common.TableFilter;
import com.drararix.replication.common.TableFilterRule;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The trigger-mode replication engine. The triggers of a published table write each change as a
 * row of its shadow table (rrep_sync_id from rrep_tx_seq, rrep_operation_type I/U/D/T, the new
 * column values, and the old values under rrep_old_ names). A transaction set is a range of sync
 * ids recorded per target in rrep_txset (SMR, keyed by subscription id) or rrep_mmr_txset (MMR,
 * keyed by target node id) with status P (pending), C (completed) or D (discarded). A set is
 * applied on a target in one transaction together with a 'C' row in the target's
 * rrep_txset_health, so a set is never applied twice. WAL mode uses the same apply path and
 * records its sets the same way.
 */
public class ReplicationHandler {

	private static final Logger logger = Logger.getLogger(ReplicationHandler.class.getName());

	private final PublisherDAO pubDAO;

	private WALDataController parentWALDataController;

	/**
	 * A pending row of rrep_tx_monitor belonging to the tx set being replicated to one target.
	 */
	public static class TxMonitor {
		private final long id;

		private TxMonitor(long id) {
			this.id = id;
		}
	}

	public ReplicationHandler(PublisherDAO pubDAO) {
		this.pubDAO = pubDAO;
	}

	public PublisherDAO getPubDAO() {
		return pubDAO;
	}

	public Publication getPublication(long pubId) throws RepException, SQLException {
		return pubDAO.getPublication(pubId);
	}

	public void setParentWALDataController(WALDataController walDataController) {
		this.parentWALDataController = walDataController;
	}

	// ------------------------------------------------------------------
	// Options
	// ------------------------------------------------------------------

	public static int getSyncLoadThreadLimit() {
		return ServerConf.getPositiveIntProperty(ServerConfProperty.SYNC_LOAD_THREAD_LIMIT);
	}

	public static int getTxSetMaxSize() {
		return ServerConf.getPositiveIntProperty(ServerConfProperty.TX_SET_MAX_SIZE);
	}

	public static int getDeadlockRetryCount() {
		return ServerConf.getPositiveOrZeroIntProperty(ServerConfProperty.DEADLOCK_RETRY_COUNT);
	}

	public static long getDeadlockWaitTime() {
		return ServerConf.getPositiveOrZeroLongProperty(ServerConfProperty.DEADLOCK_WAIT_TIME);
	}

	public static int getTxMonitorThresholdTime() {
		return ServerConf.getPositiveOrZeroIntProperty(ServerConfProperty.TX_MONITOR_PENDING_THRESHOLD_TIME);
	}

	public static boolean hasLazyUniquenessConflictDetection() {
		return "LAZY".equalsIgnoreCase(ServerConf.getProperty(ServerConfProperty.UNIQUENESS_CONFLICT_DETECTION));
	}

	public static boolean isCheckNewTxSet() {
		return ServerConf.getBooleanProperty(ServerConfProperty.CHECK_NEW_TX_SET);
	}

	public static boolean isRunCTEConflictDetectionQuery() {
		return ServerConf.getBooleanProperty(ServerConfProperty.RUN_CTE_CONFLICT_DETECTION_QUERY);
	}

	public static boolean isPostSyncShadowTableCleanUp() {
		return ServerConf.getBooleanProperty(ServerConfProperty.POST_SYNC_SHADOW_TABLE_CLEANUP);
	}

	public static boolean skipConflictDetection() {
		return ServerConf.getBooleanProperty(ServerConfProperty.SKIP_CONFLICT_DETECTION);
	}

	// ------------------------------------------------------------------
	// Tx set control tables
	// ------------------------------------------------------------------

	private static String txSetTable(RepConstants.REPLICATION_GROUP repGroup) {
		return repGroup == RepConstants.REPLICATION_GROUP.MMR ? "rrep_mmr_txset" : "rrep_txset";
	}

	private static String txSetTargetColumn(RepConstants.REPLICATION_GROUP repGroup) {
		return repGroup == RepConstants.REPLICATION_GROUP.MMR ? "db_id" : "sub_id";
	}

	private static String qualifier(String schemaName) {
		return (schemaName == null || schemaName.isEmpty()) ? "" : schemaName + ".";
	}

	/**
	 * Creates a tx set covering the shadow rows of the publication written since the last set of
	 * each target: one row per target with the same set id. Returns the set id, or -1 when there
	 * is no target or no new change. A PostgreSQL-mode publication database makes its SMR sets
	 * with the control schema's createtxset function, which its tx set job runs too.
	 */
	public long createTxSet(Connection dbConn, Publication publication, RepConstants.REPLICATION_GROUP repGroup)
			throws SQLException, RepException {
		String ctrlSchema = pubDAO.getPubDBCtrlSchemaQualifier();
		String txSetTable = ctrlSchema + txSetTable(repGroup);
		String targetColumn = txSetTargetColumn(repGroup);
		List<Long> targets = new ArrayList<Long>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			RepConstants.DATABASE_TYPE dbType = pubDAO.getPublicationDBType();
			if (repGroup == RepConstants.REPLICATION_GROUP.SMR && dbType.isPGFamily() && dbType.getPubDBCtrlPackageQualifier().isEmpty()) {
				ps = dbConn.prepareStatement("SELECT " + ctrlSchema + "createtxset(?)");
				ps.setLong(1, publication.getId());
				rs = ps.executeQuery();
				long txSetId = rs.next() ? rs.getLong(1) : -1;
				if (!dbConn.getAutoCommit())
					dbConn.commit();
				return txSetId;
			}
			if (repGroup == RepConstants.REPLICATION_GROUP.MMR) {
				String myDBId = pubDAO.loadPubDBProperty(dbConn, "my_db_id");
				for (PubDBNode node : PublisherDAO.getMMRPublicationGroup(publication.getId(), false, false)) {
					if (myDBId == null || node.getDBId() != Long.parseLong(myDBId.trim()))
						targets.add(node.getDBId());
				}
			} else {
				ps = dbConn.prepareStatement("SELECT DISTINCT sub_id FROM " + ctrlSchema + "rrep_publication_subscriptions WHERE pub_id = ?");
				ps.setLong(1, publication.getId());
				rs = ps.executeQuery();
				while (rs.next())
					targets.add(rs.getLong(1));
				RREPConnection.closeResultSet(rs);
				RREPConnection.closeStatement(ps);
			}

			// The highest sync id in the publication's shadow tables ends the new set.
			long endSyncId = 0;
			Set<String> shadowTables = new HashSet<String>();
			for (ITable table : publication.getTablesList())
				shadowTables.add(shadowTableName(table));
			for (String shadowTable : shadowTables) {
				ps = dbConn.prepareStatement("SELECT MAX(rrep_sync_id) FROM " + shadowTable);
				rs = ps.executeQuery();
				if (rs.next())
					endSyncId = Math.max(endSyncId, rs.getLong(1));
				RREPConnection.closeResultSet(rs);
				RREPConnection.closeStatement(ps);
			}

			long txSetId = -1;
			PreparedStatement psInsert = null;
			try {
				psInsert = dbConn.prepareStatement("INSERT INTO " + txSetTable + " (set_id, pub_id, " + targetColumn
						+ ", status, start_rrep_sync_id, end_rrep_sync_id) VALUES (?, ?, ?, 'P', ?, ?)");
				ps = dbConn.prepareStatement("SELECT MAX(end_rrep_sync_id) FROM " + txSetTable + " WHERE pub_id = ? AND " + targetColumn + " = ?");
				for (Long targetId : targets) {
					ps.setLong(1, publication.getId());
					ps.setLong(2, targetId);
					rs = ps.executeQuery();
					long lastSyncId = rs.next() ? rs.getLong(1) : 0;
					RREPConnection.closeResultSet(rs);
					if (endSyncId <= lastSyncId)
						continue;
					if (txSetId == -1)
						txSetId = PublisherUtil.getNextSequenceID(dbConn, "rrep_txset_seq");
					psInsert.setLong(1, txSetId);
					psInsert.setLong(2, publication.getId());
					psInsert.setLong(3, targetId);
					psInsert.setLong(4, lastSyncId + 1);
					psInsert.setLong(5, endSyncId);
					psInsert.executeUpdate();
				}
			} finally {
				RREPConnection.closeStatement(psInsert);
			}
			if (!dbConn.getAutoCommit())
				dbConn.commit();
			if (txSetId != -1)
				logger.log(Level.INFO, "Tx Set # {0} is created for publication {1} up to sync id {2}.",
						new Object[] { String.valueOf(txSetId), publication.getPubName(), String.valueOf(endSyncId) });
			return txSetId;
		} finally {
			RREPConnection.closeResultSet(rs);
			RREPConnection.closeStatement(ps);
		}
	}

	/**
	 * Sets the status of one tx set for one target.
	 */
	public void updateTxSetStatus(Connection dbConn, long txSetId, long targetId, String newStatus,
			RepConstants.REPLICATION_GROUP repGroup) throws SQLException {
		try (PreparedStatement ps = dbConn.prepareStatement("UPDATE " + pubDAO.getPubDBCtrlSchemaQualifier() + txSetTable(repGroup)
				+ " SET status = ? WHERE set_id = ? AND " + txSetTargetColumn(repGroup) + " = ?")) {
			ps.setString(1, newStatus);
			ps.setLong(2, txSetId);
			ps.setLong(3, targetId);
			ps.executeUpdate();
		}
	}

	/**
	 * Moves every tx set of the publication in status fromStatus to toStatus, for one target or,
	 * with target id 0, for all targets.
	 */
	public void updateTxSetStatus(Connection dbConn, long pubId, long targetId, String fromStatus, String toStatus,
			RepConstants.REPLICATION_GROUP repGroup) throws SQLException {
		String query = "UPDATE " + pubDAO.getPubDBCtrlSchemaQualifier() + txSetTable(repGroup)
				+ " SET status = ? WHERE pub_id = ? AND status = ?" + (targetId == 0 ? "" : " AND " + txSetTargetColumn(repGroup) + " = ?");
		try (PreparedStatement ps = dbConn.prepareStatement(query)) {
			ps.setString(1, toStatus);
			ps.setLong(2, pubId);
			ps.setString(3, fromStatus);
			if (targetId != 0)
				ps.setLong(4, targetId);
			ps.executeUpdate();
		}
	}

	/**
	 * @return the start and end sync id (in WAL mode the end is the commit LSN) of the tx set for
	 * the target, {-1, -1} when the set has no row for it.
	 */
	public long[] loadTxSetSyncIdRange(Connection dbConn, String ctrlSchema, RepConstants.REPLICATION_GROUP repGroup,
			long txSetId, long targetDBId) throws SQLException {
		try (PreparedStatement ps = dbConn.prepareStatement("SELECT start_rrep_sync_id, end_rrep_sync_id FROM " + qualifier(ctrlSchema)
				+ txSetTable(repGroup) + " WHERE set_id = ? AND " + txSetTargetColumn(repGroup) + " = ?")) {
			ps.setLong(1, txSetId);
			ps.setLong(2, targetDBId);
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next())
					return new long[] { rs.getLong(1), rs.getLong(2) };
			}
		}
		return new long[] { -1, -1 };
	}

	/**
	 * Lists the tx set ids in the given status. On the source (targetSide false) they come from
	 * the tx set table; on the target they come from rrep_txset_health, the record of applied
	 * sets (SMR: keyed by publication and subscription; MMR: by source and target node).
	 */
	public List<Long> loadTxSetsByStatus(Connection dbConn, long pubId, long targetId, String status, String schemaName,
			RepConstants.REPLICATION_GROUP repGroup, Long srcDBId, boolean targetSide) throws SQLException {
		boolean isMMR = repGroup == RepConstants.REPLICATION_GROUP.MMR;
		String query;
		if (!targetSide)
			query = "SELECT set_id FROM " + qualifier(schemaName) + txSetTable(repGroup) + " WHERE pub_id = ? AND "
					+ txSetTargetColumn(repGroup) + " = ? AND status = ? ORDER BY set_id";
		else if (isMMR)
			query = "SELECT set_id FROM " + qualifier(schemaName) + "rrep_txset_health WHERE src_db_id = ? AND target_db_id = ? AND status = ? ORDER BY set_id";
		else
			query = "SELECT set_id FROM " + qualifier(schemaName) + "rrep_txset_health WHERE pub_id = ? AND sub_id = ? AND status = ? ORDER BY set_id";
		List<Long> txSetIds = new ArrayList<Long>();
		try (PreparedStatement ps = dbConn.prepareStatement(query)) {
			ps.setLong(1, (targetSide && isMMR) ? srcDBId : pubId);
			ps.setLong(2, targetId);
			ps.setString(3, status);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next())
					txSetIds.add(rs.getLong(1));
			}
		}
		return txSetIds;
	}

	/**
	 * @return the creation time in ms of the newest tx set, 0 when there is none.
	 */
	public long loadTxSetMaxCreationTime(Connection dbConn, String ctrlSchema, RepConstants.REPLICATION_GROUP repGroup)
			throws SQLException {
		try (Statement st = dbConn.createStatement();
				ResultSet rs = st.executeQuery("SELECT MAX(creation_timestamp) FROM " + qualifier(ctrlSchema) + txSetTable(repGroup))) {
			Timestamp maxTime = rs.next() ? rs.getTimestamp(1) : null;
			return maxTime == null ? 0L : maxTime.getTime();
		}
	}

	/**
	 * Removes the record of an applied tx set from a subscription database.
	 */
	public void deleteSubTxSet(Connection subDBConn, long txSetId, long pubId) throws SQLException {
		try (PreparedStatement ps = subDBConn.prepareStatement("DELETE FROM " + PublisherUtil.getSubDBSchemaQualifier(subDBConn)
				+ "rrep_txset_health WHERE set_id = ? AND pub_id = ?")) {
			ps.setLong(1, txSetId);
			ps.setLong(2, pubId);
			ps.executeUpdate();
		}
	}

	/**
	 * Removes the records of applied tx sets from a target master node.
	 */
	public void deleteTxSetHealth(Connection dbConn, List<Long> txSetIds, long srcDBId, long targetId) throws SQLException {
		try (PreparedStatement ps = dbConn.prepareStatement("DELETE FROM " + pubDAO.getPubDBCtrlSchemaQualifier()
				+ "rrep_txset_health WHERE set_id = ? AND src_db_id = ? AND target_db_id = ?")) {
			for (Long txSetId : txSetIds) {
				ps.setLong(1, txSetId);
				ps.setLong(2, srcDBId);
				ps.setLong(3, targetId);
				ps.executeUpdate();
			}
		}
	}

	/**
	 * @return true when some tx set of the publication is completed on at least one but not on
	 * all of the targetCount target nodes.
	 */
	public static boolean hasTxSetWithPartialReplication(long srcDBId, RepConstants.DATABASE_TYPE dbType, long pubId,
			int targetCount, String ctrlSchema, RepConstants.REPLICATION_GROUP repGroup) throws SQLException, RepException {
		Connection conn = ConnectionManager.getInstance().getPublisherConnection(srcDBId, dbType).getConnection();
		try (PreparedStatement ps = conn.prepareStatement("SELECT set_id FROM " + qualifier(ctrlSchema) + txSetTable(repGroup)
				+ " WHERE pub_id = ? GROUP BY set_id HAVING SUM(CASE WHEN status = 'C' THEN 1 ELSE 0 END) > 0"
				+ " AND SUM(CASE WHEN status = 'C' THEN 1 ELSE 0 END) < ? AND SUM(CASE WHEN status = 'P' THEN 1 ELSE 0 END) > 0")) {
			ps.setLong(1, pubId);
			ps.setInt(2, targetCount);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next();
			}
		} finally {
			RREPConnection.closeConnection(conn);
		}
	}

	/**
	 * @return the creation time of the oldest pending tx set of the source node for the target
	 * node, null when there is none.
	 */
	public static Timestamp getMMRTargetDBMinTXSetTime(long pubId, long srcDBId, Long targetDBId, String ctrlSchema,
			RepConstants.REPLICATION_GROUP repGroup) throws SQLException, RepException {
		Connection conn = ConnectionManager.getInstance().getPublisherConnection(srcDBId).getConnection();
		try (PreparedStatement ps = conn.prepareStatement("SELECT MIN(creation_timestamp) FROM " + qualifier(ctrlSchema) + txSetTable(repGroup)
				+ " WHERE pub_id = ? AND " + txSetTargetColumn(repGroup) + " = ? AND status = 'P'")) {
			ps.setLong(1, pubId);
			ps.setLong(2, targetDBId);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getTimestamp(1) : null;
			}
		} finally {
			RREPConnection.closeConnection(conn);
		}
	}

	/**
	 * Marks the tx monitor row of an applied tx set completed.
	 */
	public void updateTxMonitorSyncStatus(Connection dbConn, RepConstants.REPLICATION_GROUP repGroup, TxMonitor txMonitor,
			long targetId) throws SQLException {
		try (PreparedStatement ps = dbConn.prepareStatement("UPDATE " + pubDAO.getPubDBCtrlSchemaQualifier()
				+ "rrep_tx_monitor SET status = 'C', update_timestamp = CURRENT_TIMESTAMP WHERE id = ? AND target_node_id = ?")) {
			ps.setLong(1, txMonitor.id);
			ps.setLong(2, targetId);
			ps.executeUpdate();
		}
		logger.log(Level.FINE, "Tx monitor {0} of {1} group completed for target {2}.", new Object[] { txMonitor.id, repGroup, targetId });
	}

	private TxMonitor loadTxMonitor(Connection dbConn, long txSetId, long targetId) throws SQLException {
		try (PreparedStatement ps = dbConn.prepareStatement("SELECT id FROM " + pubDAO.getPubDBCtrlSchemaQualifier()
				+ "rrep_tx_monitor WHERE tx_set_id = ? AND target_node_id = ? AND status = 'P'")) {
			ps.setLong(1, txSetId);
			ps.setLong(2, targetId);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? new TxMonitor(rs.getLong(1)) : null;
			}
		}
	}

	// ------------------------------------------------------------------
	// Loading shadow table changes
	// ------------------------------------------------------------------

	private String shadowTableName(ITable table) {
		ITable shadowOwner = table.isChildPartitionTable() && table.getParentPartitionTable() != null ? table.getParentPartitionTable() : table;
		// SQL Server shadow tables are created without a schema prefix.
		String qualifier = pubDAO.getPublicationDBType() == RepConstants.DATABASE_TYPE.SQLSERVER ? "" : pubDAO.getPubDBCtrlSchemaQualifier();
		return qualifier + shadowOwner.getShadowTableName();
	}

	/**
	 * Reads the shadow rows of the table within the tx set's sync id range into TxQuery objects.
	 * A shadow table shared by several published tables (partitions) is read once.
	 *
	 * @return [0] the TxQuery list, [1] the TxLOB list of rows whose LOB columns changed
	 */
	public List[] loadShadowTableTxs(Connection srcDBConn, Connection targetDBConn, ITable table, long txSetId,
			List usedActualTables, TableRepRun tableRepRun, RepConstants.DATABASE_TYPE targetDBType,
			RepConstants.REPLICATION_GROUP repGroup, long[] txSetSyncIds, TxMonitor txMonitor, String standardConformingStrings)
			throws SQLException, RepException {
		ArrayList<TxQuery> txQueries = new ArrayList<TxQuery>();
		ArrayList<TxLOB> txLOBs = new ArrayList<TxLOB>();
		String shadowTable = shadowTableName(table);
		synchronized (usedActualTables) {
			if (usedActualTables.contains(shadowTable))
				return new List[] { txQueries, txLOBs };
			usedActualTables.add(shadowTable);
		}
		logger.log(Level.FINE, "Loading tx set {0} from {1} (target connection {2}, tx monitor {3}, standard_conforming_strings {4})",
				new Object[] { txSetId, shadowTable, targetDBConn, txMonitor, standardConformingStrings });

		try (PreparedStatement ps = srcDBConn.prepareStatement("SELECT * FROM " + shadowTable
				+ " WHERE rrep_sync_id >= ? AND rrep_sync_id <= ? ORDER BY rrep_sync_id")) {
			ps.setFetchSize(ServerConf.getPositiveIntProperty(ServerConfProperty.SYNC_FETCH_SIZE));
			ps.setLong(1, txSetSyncIds[0]);
			ps.setLong(2, txSetSyncIds[1]);
			try (ResultSet rs = ps.executeQuery()) {
				ResultSetMetaData rsmd = rs.getMetaData();
				while (rs.next()) {
					TxQuery txQuery;
					String operation = rs.getString("rrep_operation_type").trim();
					switch (operation) {
						case "I":
							txQuery = table.constructInsertDMLQuery(rs, rsmd, rs, null, targetDBType, repGroup);
							break;
						case "U":
							txQuery = table.constructUpdateDMLQuery(rs, rsmd, null, targetDBType, repGroup);
							break;
						case "D":
							txQuery = table.constructDeleteDMLQuery(rs, rsmd, null, targetDBType, repGroup, false);
							break;
						case "T":
							txQuery = new TxQuery(rs.getLong("rrep_sync_id"), table, TxQuery.QUERY_TYPE.TRUNCATE, null, 0L);
							break;
						default:
							throw new RepException("Unknown operation type " + operation + " in " + shadowTable
									+ " at rrep_sync_id " + rs.getLong("rrep_sync_id") + ".");
					}
					txQueries.add(txQuery);
					if (table.hasLOBType() && rs.getLong("rrep_is_lob_changed") == 1)
						txLOBs.add(new TxLOB(txQuery.getRrepSyncID(), table));
				}
			}
		}

		if (!txQueries.isEmpty()) {
			if (tableRepRun.getStartRepSyncID() == 0)
				tableRepRun.setStartRepSyncID(txQueries.get(0).getRrepSyncID());
			tableRepRun.setEndRepSyncID(txQueries.get(txQueries.size() - 1).getRrepSyncID());
			tableRepRun.setRowCount(tableRepRun.getRowCount() + txQueries.size());
		}
		return new List[] { txQueries, txLOBs };
	}

	/**
	 * @return the sync ids of the table's changes in the tx set that pass the filters the target
	 * applies on this table, each marked with the operation it takes on the target: deletes and
	 * truncates always pass, an update whose old row passes and new row fails goes as a D, one
	 * whose new row passes and old row fails as an I, one that left the filter's columns alone
	 * (the trigger wrote them NULL) as a U; null when no filter applies.
	 */
	public ArrayList<FilteredTx> loadShadowTableRepSyncIdByFilterClause(Connection srcDBConn, ITable table,
			ArrayList<TableFilterRule> filterRuleList, Long targetKey, long txSetId, boolean isMMR, long[] txSetSyncIds,
			int rowCount) throws SQLException {
		if (filterRuleList == null || filterRuleList.isEmpty() || table.getTableFilters() == null)
			return null;
		StringBuilder filterClause = new StringBuilder();
		for (TableFilter tableFilter : table.getTableFilters()) {
			if (filterRuleList.contains(new TableFilterRule(tableFilter.getFilterID(), targetKey)))
				filterClause.append(filterClause.length() == 0 ? "(" : " AND (").append(tableFilter.getFilterClause()).append(")");
		}
		if (filterClause.length() == 0)
			return null;

		ArrayList<FilteredTx> filteredTxList = new ArrayList<FilteredTx>();
		if (rowCount == 0)
			return filteredTxList;
		// Old values stand in the shadow row under rrep_old_ names, and the update trigger writes
		// NULL for every column it left alone. A shadow table without old values holds the whole
		// new row of an update, which passes on that row alone.
		String oldColFilterClause = filterClause.toString(), nullColExpr = "1 = 2";
		if (table.hasOldNewColPairs()) {
			String tableFilterClause = table.getFilterClause();
			table.setFilterClause(filterClause.toString(), false);
			oldColFilterClause = table.getOldColFilterClause();
			nullColExpr = table.getFilterClauseNullColExpr().isEmpty() ? nullColExpr : table.getFilterClauseNullColExpr();
			table.setFilterClause(tableFilterClause, false);
		}
		try (PreparedStatement ps = srcDBConn.prepareStatement("SELECT rrep_sync_id, CASE rrep_operation_type WHEN 'I' THEN CASE WHEN ("
				+ filterClause + ") THEN 'I' END WHEN 'U' THEN CASE WHEN (" + filterClause + ") AND (" + oldColFilterClause + ") THEN 'U' WHEN ("
				+ filterClause + ") THEN 'I' WHEN (" + oldColFilterClause + ") THEN 'D' WHEN (" + nullColExpr + ") THEN 'U' END"
				+ " ELSE rrep_operation_type END FROM " + shadowTableName(table) + " WHERE rrep_sync_id >= ? AND rrep_sync_id <= ?")) {
			ps.setLong(1, txSetSyncIds[0]);
			ps.setLong(2, txSetSyncIds[1]);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					if (rs.getString(2) != null)
						filteredTxList.add(new FilteredTx(rs.getLong(1), rs.getString(2).trim()));
				}
			}
		}
		logger.log(Level.FINE, "Tx set {0}: {1} of {2} changes of {3} pass the filter of target {4}.",
				new Object[] { txSetId, filteredTxList.size(), rowCount, table.getFullName(), targetKey });
		return filteredTxList;
	}

	private static TxQuery asDeleteTxQuery(TxQuery txQuery) throws RepException {
		try {
			TxQuery deleteTxQuery = (TxQuery) txQuery.clone();
			deleteTxQuery.setQueryType(TxQuery.QUERY_TYPE.DELETE);
			return deleteTxQuery;
		} catch (CloneNotSupportedException ex) {
			throw new RepException(ex);
		}
	}

	/**
	 * @return the INSERT of the row the update left in the source table (read by the key the
	 * shadow row holds), null when the row is gone since.
	 */
	private TxQuery loadInsertTxQuery(Connection srcDBConn, TxQuery txQuery, RepConstants.DATABASE_TYPE targetDBType,
			RepConstants.REPLICATION_GROUP repGroup) throws SQLException, RepException {
		ITable table = txQuery.getParentTable();
		StringBuilder query = new StringBuilder("SELECT t.*, s.* FROM " + table.getFullName() + " t, " + shadowTableName(table)
				+ " s WHERE s.rrep_sync_id = ?");
		for (String key : table.getIdentityKeys())
			query.append(" AND t.").append(key).append(" = s.").append(key);
		try (PreparedStatement ps = srcDBConn.prepareStatement(query.toString())) {
			ps.setLong(1, txQuery.getRrepSyncID());
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? table.constructInsertDMLQuery(rs, rs.getMetaData(), rs, null, targetDBType, repGroup) : null;
			}
		}
	}

	// ------------------------------------------------------------------
	// Applying changes
	// ------------------------------------------------------------------

	private static boolean isUniqueViolation(SQLException sqle) {
		return "23505".equals(sqle.getSQLState()) || sqle.getErrorCode() == 1 || sqle.getErrorCode() == 2627 || sqle.getErrorCode() == 2601;
	}

	/**
	 * Applies the changes of one tx set on one target in a single target transaction, together
	 * with the target's record of the applied set, and returns the number of changes applied. An
	 * update or delete that finds no row on a target without a recorded conflict fails the set,
	 * unless the filter rules sent it to a target that may not hold the row.
	 */
	public long executeDMLQueries(Connection srcDBConn, Connection targetDBConn, Connection ctrlDBConn, long txSetId,
			boolean hasTruncateTx, long pubId, long subId, List<TxQuery> listTxQueries, ArrayList<TxLOB> listTxLOBs,
			boolean batchMode, RepConstants.DATABASE_TYPE srcDBType, RepConstants.DATABASE_TYPE targetDBType, long srcDBId,
			long targetDBId, RepConstants.REPLICATION_GROUP repGroup, HashSet<TxQuery> listUniquenessConflictTxQuery,
			int subDBHostIndex, String[][] arrTargetDBStartEndSyncID, ArrayList<FilteredTx> targetDBFilteredSyncIDList,
			boolean hasFilterRule, ArrayList<String> filterTableList, TxMonitor txMonitor, String standardConformingStrings,
			IRREPConnection targetIRREPDBConn, String targetSchemaName, long endTxCommitLSN, boolean txWithPartialChanges,
			boolean firstPartialTxSet, boolean lastPartialTxSet, boolean implicitSync, TxSet txSet)
			throws SQLException, RepException {
		boolean isMMR = repGroup == RepConstants.REPLICATION_GROUP.MMR;
		long tableKey = isMMR ? targetDBId : subId;
		boolean walMode = txSet != null;
		boolean commitNow = !txWithPartialChanges || lastPartialTxSet;

		if (isTxSetApplied(targetDBConn, txSetId, pubId, subId, srcDBId, targetDBId, targetDBType, isMMR)) {
			logger.log(Level.INFO, "Tx Set # {0} is already applied on target {1}, skipping it.", new Object[] { txSetId, targetDBId });
			if (walMode)
				txSet.addToReplicatedTargetDBList(targetDBId);
			return 0;
		}
		if (walMode && (!txWithPartialChanges || firstPartialTxSet))
			recordWALTxSet(srcDBConn, txSetId, pubId, isMMR ? targetDBId : subId, txSet.getStartTxID(), endTxCommitLSN, repGroup);

		Map<Long, String> filteredSyncIds = null;
		if (hasFilterRule && targetDBFilteredSyncIDList != null) {
			filteredSyncIds = new HashMap<Long, String>();
			for (FilteredTx filteredTx : targetDBFilteredSyncIDList)
				filteredSyncIds.put(filteredTx.getSyncID(), filteredTx.getFilterCriteriaMarker());
		}
		boolean skipDuplicateRows = ServerConf.getBooleanProperty(ServerConfProperty.SKIP_DUPLICATE_ROWS);
		boolean upsertMode = ServerConf.getBooleanProperty(ServerConfProperty.UPSERT_MODE);
		boolean usePreparedStatements = "BUP".equalsIgnoreCase(ServerConf.getProperty(ServerConfProperty.DEFAULT_BATCH_UPDATE_MODE));
		int batchSize = ServerConf.getPositiveIntProperty(ServerConfProperty.SYNC_BATCH_SIZE);
		int queryTimeout = ServerConf.getPositiveOrZeroIntProperty(ServerConfProperty.TARGET_DB_QUERY_TIMEOUT) / 1000;
		float srcDBVersion = upsertMode ? DBHandler.getProductVersion(srcDBConn) : 0f;
		float targetDBVersion = upsertMode ? DBHandler.getProductVersion(targetDBConn) : 0f;
		boolean replicaRole = isMMR && !walMode && targetDBType.isPGFamily();

		// A later piece of a split set finds auto-commit turned off by the first piece, so the
		// connection's JDBC default (on) is restored after the last piece.
		boolean oldAutoCommit = (txWithPartialChanges && !firstPartialTxSet) || targetDBConn.getAutoCommit();
		Statement stmt = null;
		long appliedCount = 0;
		try {
			targetDBConn.setAutoCommit(false);
			stmt = targetDBConn.createStatement();
			stmt.setQueryTimeout(queryTimeout);
			// Changes applied by the replication server must not be captured again by the
			// triggers (trigger MMR) or decoded again (WAL MMR) on the target node.
			if (replicaRole)
				stmt.execute("SET session_replication_role TO 'replica'");
			if (isMMR && walMode && parentWALDataController != null)
				parentWALDataController.setupRemoteNodeRepOriginSession(targetDBConn, srcDBId);

			List<TxQuery> batch = new ArrayList<TxQuery>();
			PreparedStatement batchPS = null;
			for (TxQuery txQuery : listTxQueries) {
				if (txQuery.isDiscarded())
					continue;
				// A change whose conflict an earlier resolution lost (shadow row marked D) goes nowhere;
				// one waiting for a manual resolution (P) waits.
				if (isMMR && (txQuery.getQueryConflictStatus() == Conflict.CONFLICT_STATUS.DISCARDED
						|| txQuery.getQueryConflictStatus() == Conflict.CONFLICT_STATUS.PENDING))
					continue;
				if (filteredSyncIds != null && filterTableList != null
						&& filterTableList.contains(txQuery.getParentTable().getFullName())) {
					String marker = filteredSyncIds.get(txQuery.getRrepSyncID());
					// An update that moves the row out of the target's filter deletes it there; one
					// that moves it in inserts it, with the row as the source table holds it now.
					if (marker != null && txQuery.getQueryType() == TxQuery.QUERY_TYPE.UPDATE && !marker.equals("U"))
						txQuery = marker.equals("D") ? asDeleteTxQuery(txQuery) : loadInsertTxQuery(srcDBConn, txQuery, targetDBType, repGroup);
					if (marker == null || txQuery == null)
						continue;
				}
				Conflict conflict = isMMR ? txQuery.getConflict(targetDBId) : null;
				if (conflict != null && conflict.getTargetDBID() == targetDBId && (conflict.isTargetDBWon() || conflict.getConflictStatus() == Conflict.CONFLICT_STATUS.PENDING))
					continue;

				// An INSERT whose duplicate key is skipped goes alone, within its own savepoint.
				boolean skippable = txQuery.getQueryType() == TxQuery.QUERY_TYPE.INSERT
						&& (skipDuplicateRows || (isMMR && hasLazyUniquenessConflictDetection()));
				if (batchMode && txQuery.getQueryType() != TxQuery.QUERY_TYPE.TRUNCATE && !skippable) {
					if (usePreparedStatements) {
						PreparedStatement ps = txQuery.getQueryPS(tableKey, targetDBConn, targetSchemaName, targetDBType);
						if (ps != batchPS && batchPS != null) {
							flushBatch(batchPS, batch, targetDBId, isMMR);
						}
						batchPS = ps;
						batchPS.setQueryTimeout(queryTimeout);
						txQuery.fillTxQueryPSParams(srcDBType, tableKey, targetDBType, targetIRREPDBConn);
						batchPS.addBatch();
					} else {
						stmt.addBatch(txQuery.buildTxQuery(tableKey, targetDBType, standardConformingStrings, targetSchemaName,
								upsertMode, srcDBVersion, targetDBVersion));
					}
					batch.add(txQuery);
					if (batch.size() >= batchSize)
						flushBatch(usePreparedStatements ? batchPS : stmt, batch, targetDBId, isMMR);
				} else {
					flushBatch(usePreparedStatements ? batchPS : stmt, batch, targetDBId, isMMR);
					String query = txQuery.buildTxQuery(tableKey, targetDBType, standardConformingStrings, targetSchemaName,
							upsertMode, srcDBVersion, targetDBVersion);
					Savepoint savepoint = skippable ? targetDBConn.setSavepoint() : null;
					try {
						int count = stmt.executeUpdate(query);
						checkRowCount(txQuery, count, targetDBId, isMMR);
					} catch (SQLException sqle) {
						if (savepoint == null || !isUniqueViolation(sqle))
							throw sqle;
						targetDBConn.rollback(savepoint);
						if (isMMR)
							listUniquenessConflictTxQuery.add(txQuery);
						logger.log(Level.WARNING, "Skipping the duplicate row of change {0} on target {1}: {2}",
								new Object[] { txQuery.getRrepSyncID(), targetDBId, sqle.getMessage() });
						continue;
					}
				}
				appliedCount++;
			}
			flushBatch(usePreparedStatements ? batchPS : stmt, batch, targetDBId, isMMR);

			if (listTxLOBs != null)
				applyLOBChanges(srcDBConn, targetDBConn, listTxLOBs, targetDBType, tableKey, standardConformingStrings);

			if (commitNow) {
				recordAppliedTxSet(targetDBConn, txSetId, pubId, subId, srcDBId, targetDBId, targetDBType, isMMR);
				targetDBConn.commit();
			}
		} catch (SQLException sqle) {
			targetDBConn.rollback();
			throw new RepException(sqle);
		} catch (RepException re) {
			targetDBConn.rollback();
			throw re;
		} finally {
			try {
				if (replicaRole && stmt != null)
					stmt.execute("SET session_replication_role TO 'origin'");
				if (isMMR && walMode && parentWALDataController != null)
					parentWALDataController.resetRemoteNodeRepOriginSession(targetDBConn);
				if (commitNow)
					targetDBConn.setAutoCommit(oldAutoCommit);
			} finally {
				RREPConnection.closeStatement(stmt);
			}
		}

		if (walMode && commitNow) {
			txSet.addToReplicatedTargetDBList(targetDBId);
			updateTxSetStatus(srcDBConn, txSetId, isMMR ? targetDBId : subId, "C", repGroup);
			if (parentWALDataController != null) {
				parentWALDataController.updateLastAcknowledgedLSNProperty(srcDBConn, endTxCommitLSN);
				parentWALDataController.sendLastTxSetAcknowledgment(endTxCommitLSN);
			}
		}
		logger.log(Level.INFO, "{0} change(s) of Tx Set # {1} applied on target {2} (host index {3}, implicit sync {4}, truncate {5}).",
				new Object[] { appliedCount, txSetId, targetDBId, subDBHostIndex, implicitSync, hasTruncateTx });
		return appliedCount;
	}

	private void flushBatch(Statement stmt, List<TxQuery> batch, long targetDBId, boolean isMMR) throws SQLException, RepException {
		if (batch.isEmpty())
			return;
		int[] counts = stmt.executeBatch();
		for (int i = 0; i < counts.length && i < batch.size(); i++)
			checkRowCount(batch.get(i), counts[i], targetDBId, isMMR);
		batch.clear();
	}

	private static void checkRowCount(TxQuery txQuery, int count, long targetDBId, boolean isMMR) throws RepException {
		if (count != 0 || txQuery.getQueryType() == TxQuery.QUERY_TYPE.INSERT || txQuery.getQueryType() == TxQuery.QUERY_TYPE.TRUNCATE)
			return;
		if (isMMR && txQuery.getConflict(targetDBId) != null)
			return;
		// The filter rules send a target the deletes of a filtered table and its updates that left
		// the filter's columns alone, whether it holds the row or not.
		ArrayList<TableFilter> tableFilters = txQuery.getParentTable().getTableFilters();
		if (tableFilters != null && !tableFilters.isEmpty()
				&& (txQuery.getQueryType() == TxQuery.QUERY_TYPE.DELETE || !txQuery.isFilterCriteriaModified()))
			return;
		throw new RepException("The " + txQuery.getQueryType() + " of replication sync id " + txQuery.getRrepSyncID() + " on table "
				+ txQuery.getParentTable().getFullName() + " found no row on the target database (key " + txQuery.getPKColValues() + ").");
	}

	private void applyLOBChanges(Connection srcDBConn, Connection targetDBConn, ArrayList<TxLOB> listTxLOBs,
			RepConstants.DATABASE_TYPE targetDBType, long tableKey, String standardConformingStrings) throws SQLException {
		for (TxLOB txLOB : listTxLOBs) {
			ITable table = txLOB.getLOBTable();
			String selectQuery = table.queryToSelectPKandLOBviaId();
			String updateQuery = table.queryToUpdateLOBviaPK(targetDBType, tableKey, standardConformingStrings);
			if (selectQuery.isEmpty() || updateQuery.isEmpty())
				continue;
			try (PreparedStatement select = srcDBConn.prepareStatement(selectQuery);
					PreparedStatement update = targetDBConn.prepareStatement(updateQuery)) {
				select.setLong(1, txLOB.getSyncId());
				try (ResultSet rs = select.executeQuery()) {
					if (!rs.next())
						continue;
					// The select gives the key columns then the LOB columns; the update binds the LOB
					// columns then the key columns.
					int pkCount = table.getIdentityKeys().size();
					int lobCount = rs.getMetaData().getColumnCount() - pkCount;
					for (int i = 1; i <= lobCount; i++)
						update.setObject(i, rs.getObject(pkCount + i));
					for (int i = 1; i <= pkCount; i++)
						update.setObject(lobCount + i, rs.getObject(i));
					update.executeUpdate();
				}
			}
		}
	}

	private static String healthTable(Connection targetDBConn, RepConstants.DATABASE_TYPE targetDBType, boolean isMMR) throws SQLException {
		return (isMMR ? targetDBType.getPubDBCtrlSchemaQualifier() : PublisherUtil.getSubDBSchemaQualifier(targetDBConn)) + "rrep_txset_health";
	}

	private boolean isTxSetApplied(Connection targetDBConn, long txSetId, long pubId, long subId, long srcDBId, long targetDBId,
			RepConstants.DATABASE_TYPE targetDBType, boolean isMMR) throws SQLException {
		String query = "SELECT 1 FROM " + healthTable(targetDBConn, targetDBType, isMMR) + " WHERE set_id = ? AND "
				+ (isMMR ? "src_db_id = ? AND target_db_id = ?" : "pub_id = ? AND sub_id = ?") + " AND status = 'C'";
		try (PreparedStatement ps = targetDBConn.prepareStatement(query)) {
			ps.setLong(1, txSetId);
			ps.setLong(2, isMMR ? srcDBId : pubId);
			ps.setLong(3, isMMR ? targetDBId : subId);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next();
			}
		}
	}

	private void recordAppliedTxSet(Connection targetDBConn, long txSetId, long pubId, long subId, long srcDBId, long targetDBId,
			RepConstants.DATABASE_TYPE targetDBType, boolean isMMR) throws SQLException {
		String query = "INSERT INTO " + healthTable(targetDBConn, targetDBType, isMMR)
				+ (isMMR ? " (set_id, src_db_id, target_db_id, status)" : " (set_id, pub_id, sub_id, status)") + " VALUES (?, ?, ?, 'C')";
		try (PreparedStatement ps = targetDBConn.prepareStatement(query)) {
			ps.setLong(1, txSetId);
			ps.setLong(2, isMMR ? srcDBId : pubId);
			ps.setLong(3, isMMR ? targetDBId : subId);
			ps.executeUpdate();
		}
	}

	// A WAL tx set lives in memory; its row in the source's tx set table (status R while it is
	// being applied) lets an interrupted apply be reconciled with the target's record.
	private void recordWALTxSet(Connection srcDBConn, long txSetId, long pubId, long targetId, long startTxId, long endTxCommitLSN,
			RepConstants.REPLICATION_GROUP repGroup) throws SQLException {
		try (PreparedStatement ps = srcDBConn.prepareStatement("INSERT INTO " + pubDAO.getPubDBCtrlSchemaQualifier() + txSetTable(repGroup)
				+ " (set_id, pub_id, " + txSetTargetColumn(repGroup) + ", status, start_rrep_sync_id, end_rrep_sync_id) VALUES (?, ?, ?, 'R', ?, ?)")) {
			ps.setLong(1, txSetId);
			ps.setLong(2, pubId);
			ps.setLong(3, targetId);
			ps.setLong(4, startTxId);
			ps.setLong(5, endTxCommitLSN);
			ps.executeUpdate();
		} catch (SQLException sqle) {
			if (!isUniqueViolation(sqle))
				throw sqle;
		}
	}

	// ------------------------------------------------------------------
	// Conflicts
	// ------------------------------------------------------------------

	/**
	 * Saves in the control schema's xdb_conflicts the conflicts the changes met on the target.
	 */
	public void logConflicts(Connection srcDBConn, Connection targetDBConn, Connection ctrlDBConn, ArrayList<TxQuery> listTxQueries,
			long targetDBId, boolean walMode) throws SQLException {
		saveConflicts(ctrlDBConn, listTxQueries, targetDBId, walMode);
		// Each side's shadow row keeps its outcome (rrep_tx_conflict_status), so a later set of
		// the losing node skips the discarded change and the detection reads the target's status.
		for (TxQuery txQuery : listTxQueries == null ? new ArrayList<TxQuery>() : listTxQueries) {
			for (Conflict conflict : txQuery.getConflictList() == null ? new ArrayList<Conflict>() : new ArrayList<Conflict>(txQuery.getConflictList())) {
				if (conflict.getTargetDBID() != targetDBId || conflict.getShadowTable() == null || conflict.getConflictStatus() == null)
					continue;
				Conflict.CONFLICT_STATUS targetStatus = conflict.getConflictStatus() == Conflict.CONFLICT_STATUS.COMPLETED
						|| conflict.getConflictStatus() == Conflict.CONFLICT_STATUS.DISCARDED
						? (conflict.getWinDBID() == targetDBId ? Conflict.CONFLICT_STATUS.COMPLETED : Conflict.CONFLICT_STATUS.DISCARDED)
						: conflict.getConflictStatus();
				markShadowRow(srcDBConn, conflict.getShadowTable(), conflict.getSrcRepSyncID(), conflict.getConflictStatus());
				markShadowRow(targetDBConn, conflict.getShadowTable(), conflict.getTargetRepSyncID(), targetStatus);
			}
		}
	}

	private static void markShadowRow(Connection conn, String shadowTable, long rrepSyncId, Conflict.CONFLICT_STATUS status) throws SQLException {
		if (conn == null)
			return;
		try (PreparedStatement ps = conn.prepareStatement("UPDATE " + shadowTable + " SET rrep_tx_conflict_status = ? WHERE rrep_sync_id = ?")) {
			ps.setString(1, status.getChar());
			ps.setLong(2, rrepSyncId);
			ps.executeUpdate();
		}
		if (!conn.getAutoCommit())
			conn.commit();
	}

	public void logConflicts(long srcDBId, Connection targetDBConn, Connection ctrlDBConn, ArrayList<TxQuery> listTxQueries,
			long targetDBId, boolean walMode) throws SQLException {
		logger.log(Level.FINE, "Saving conflicts from source node {0} on target node {1}...", new Object[] { srcDBId, targetDBId });
		saveConflicts(ctrlDBConn, listTxQueries, targetDBId, walMode);
	}

	private void saveConflicts(Connection ctrlDBConn, List<TxQuery> listTxQueries, long targetDBId, boolean walMode) throws SQLException {
		if (ctrlDBConn == null || listTxQueries == null)
			return;
		String query = "INSERT INTO " + ConnectionManager.getInstance().getCtrlDBType().getPubDBCtrlSchemaQualifier() + "xdb_conflicts"
				+ " (src_db_id, target_db_id, src_rrep_sync_id, target_rrep_sync_id, table_id, resolution_status, resolution_strategy,"
				+ " resolution_time, conflict_type, win_db_id, win_rrep_sync_id, notes, pk_value) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
		try (PreparedStatement ps = ctrlDBConn.prepareStatement(query)) {
			for (TxQuery txQuery : listTxQueries) {
				if (txQuery.getConflictList() == null)
					continue;
				for (Conflict conflict : new ArrayList<Conflict>(txQuery.getConflictList())) {
					if (conflict.getTargetDBID() != targetDBId)
						continue;
					ps.setLong(1, conflict.getSourceDBID());
					ps.setLong(2, conflict.getTargetDBID());
					ps.setLong(3, conflict.getSrcRepSyncID());
					ps.setLong(4, conflict.getTargetRepSyncID());
					ps.setLong(5, txQuery.getParentTableId());
					ps.setString(6, conflict.getResolutionStatus() == null ? "P" : conflict.getResolutionStatus().getChar());
					ps.setString(7, conflict.getResolutionStrategy() == null ? null : conflict.getResolutionStrategy().getChar());
					ps.setTimestamp(8, conflict.getResolutionTime());
					ps.setString(9, conflict.getConflictType() == null ? null : conflict.getConflictType().getChar());
					ps.setLong(10, conflict.getWinDBID());
					ps.setLong(11, conflict.getWinRepSyncID());
					ps.setString(12, conflict.getNotes() != null ? conflict.getNotes() : (walMode ? "WAL" : null));
					ps.setString(13, conflict.getPKValue());
					try {
						ps.executeUpdate();
					} catch (SQLException sqle) {
						// A conflict already saved by an earlier attempt of the same set stays as it is.
						if (!isUniqueViolation(sqle))
							throw sqle;
					}
				}
			}
		}
	}

	// ------------------------------------------------------------------
	// Synchronize
	// ------------------------------------------------------------------

	private static <T> List<T> runTasks(ExecutorService executor, List<? extends Callable<T>> tasks) throws RepException {
		List<T> results = new ArrayList<T>();
		try {
			for (Future<T> future : executor.invokeAll(tasks))
				results.add(future.get());
		} catch (Exception ex) {
			throw new RepException(ex);
		}
		return results;
	}

	/**
	 * Replicates the pending tx sets of the publication from the source database to the targets
	 * (SMR: subscription databases; MMR: the other master nodes). A new tx set is created first
	 * for the changes since the last one. Each set is loaded by one RepDataLoadTask per table and
	 * applied by one RepDataSyncTask per target; a target that fails is skipped for the later
	 * sets, and its run carries status F. The other runs end with status S.
	 */
	public void performPullReplication(Long srcDBId, Long[] subId, Publication publication, String[] subName,
			ArrayList<ITable> pubRepTables, String[] subDBHost, String[] subDBPort, String[] subDBName, String[] subDBUser,
			String[] subDBPassword, String[] subDBUrlOptions, boolean[] batchMode, RepConstants.DATABASE_TYPE subDBType,
			boolean oraServiceNameFlag, PubRepStat pubRepStat, PubRepRun[] pubRepRuns, String[] arrMgmtSrvrConnInfo,
			RepConstants.REPLICATION_GROUP repGroup, Long[] subServerIds, String[][] arrTargetDBStartEndSyncID,
			boolean hasPartiallyReplicatedTxSet, boolean postSnapshotImplicitSync) throws SQLException, RepException {
		boolean isMMR = repGroup == RepConstants.REPLICATION_GROUP.MMR;
		int targetCount = subServerIds.length;
		RepConstants.DATABASE_TYPE srcDBType = pubDAO.getPublicationDBType();
		IRREPConnection srcIRREPConn = ConnectionManager.getInstance().getPublisherConnection(srcDBId, srcDBType);
		IRREPConnection mgmtIRREPConn = ConnectionManager.getInstance().getControlDBConnection();
		IRREPConnection[] targetIRREPConn = new IRREPConnection[targetCount];
		Long[] targetKeys = new Long[targetCount];
		for (int i = 0; i < targetCount; i++) {
			targetIRREPConn[i] = isMMR ? ConnectionManager.getInstance().getPublisherConnection(subServerIds[i], subDBType)
					: ConnectionManager.getInstance().getDBConnection(subDBHost[i], subDBPort[i], subDBName[i], subDBUser[i],
							subDBPassword[i], subDBType, oraServiceNameFlag, subDBUrlOptions[i]);
			targetKeys[i] = isMMR ? subServerIds[i] : subId[i];
		}
		logger.log(Level.INFO, "Performing synchronize of publication {0} to {1} target(s) (subscriptions {2}, control database {3})...",
				new Object[] { publication.getPubName(), targetCount, java.util.Arrays.toString(subName), arrMgmtSrvrConnInfo[2] });

		ExecutorService loadExecutor = Executors.newFixedThreadPool(getSyncLoadThreadLimit());
		ExecutorService syncExecutor = Executors.newFixedThreadPool(targetCount);
		Connection srcDBConn = srcIRREPConn.getConnection();
		String ctrlSchema = pubDAO.getPubDBCtrlSchemaQualifier().replace(".", "");
		try {
			// With a partially replicated set only the existing sets are replayed.
			if (!hasPartiallyReplicatedTxSet)
				createTxSet(srcDBConn, publication, repGroup);

			// Pending sets in order, each with the indexes of the targets it is pending for.
			TreeMap<Long, List<Integer>> pendingTxSets = new TreeMap<Long, List<Integer>>();
			for (int i = 0; i < targetCount; i++) {
				for (Long txSetId : loadTxSetsByStatus(srcDBConn, publication.getId(), targetKeys[i], "P", ctrlSchema, repGroup, srcDBId, false))
					pendingTxSets.computeIfAbsent(txSetId, k -> new ArrayList<Integer>()).add(i);
			}

			Map<Long, TableRepRun> tableRepRuns = new Hashtable<Long, TableRepRun>();
			Set<Long> tablesWithStats = new HashSet<Long>();
			// Targets whose range of a set differs from the loaded one take it and their later sets in a later synchronize.
			Set<Integer> deferredTargets = new HashSet<Integer>();
			for (Map.Entry<Long, List<Integer>> pendingTxSet : pendingTxSets.entrySet()) {
				long txSetId = pendingTxSet.getKey();
				List<Integer> txSetTargets = new ArrayList<Integer>();
				for (Integer i : pendingTxSet.getValue()) {
					if (!RepRun.REPLICATION_STATUS_FAILED.equals(pubRepRuns[i].getStatus()) && !deferredTargets.contains(i))
						txSetTargets.add(i);
				}
				if (txSetTargets.isEmpty())
					continue;
				long[] txSetSyncIds = loadTxSetSyncIdRange(srcDBConn, ctrlSchema, repGroup, txSetId, targetKeys[txSetTargets.get(0)]);
				for (int t = txSetTargets.size() - 1; t > 0; t--) {
					if (!java.util.Arrays.equals(txSetSyncIds,
							loadTxSetSyncIdRange(srcDBConn, ctrlSchema, repGroup, txSetId, targetKeys[txSetTargets.get(t)])))
						deferredTargets.add(txSetTargets.remove(t));
				}

				// Load the changes of the set, one task per table.
				ArrayList<TxQuery> listTxQueries = new ArrayList<TxQuery>();
				ArrayList<TxLOB> listTxLOBs = new ArrayList<TxLOB>();
				List usedActualTables = Collections.synchronizedList(new ArrayList<String>());
				Hashtable<Long, ArrayList<FilteredTx>> filteredSyncIds = new Hashtable<Long, ArrayList<FilteredTx>>();
				Hashtable<Long, Boolean> hasFilterRule = new Hashtable<Long, Boolean>();
				Hashtable<Long, ArrayList<String>> filterTables = new Hashtable<Long, ArrayList<String>>();
				TxMonitor txMonitor = loadTxMonitor(srcDBConn, txSetId, targetKeys[txSetTargets.get(0)]);
				List<RepDataLoadTask> loadTasks = new ArrayList<RepDataLoadTask>();
				for (ITable table : pubRepTables) {
					TableRepRun tableRepRun = tableRepRuns.computeIfAbsent(table.getTableID(),
							k -> new TableRepRun(null, "Synchronize", new Date()));
					loadTasks.add(new RepDataLoadTask(srcDBId, this, srcIRREPConn, targetIRREPConn, table, txSetId, usedActualTables,
							tableRepRun, subDBType, repGroup, pubRepRuns, publication, subDBPort, subDBName,
							!tablesWithStats.contains(table.getTableID()), listTxQueries, listTxLOBs, pubRepStat,
							table.getCommaSepColNames(false), subDBHost, subServerIds, arrTargetDBStartEndSyncID, txSetSyncIds, txMonitor,
							filteredSyncIds, hasFilterRule, subId, filterTables, srcDBType, srcDBConn));
				}
				boolean loadFailed = false;
				for (RepTaskResult result : runTasks(loadExecutor, loadTasks))
					loadFailed |= result.encounteredException();
				for (Map.Entry<Long, TableRepRun> entry : tableRepRuns.entrySet()) {
					if (entry.getValue().getRowCount() > 0)
						tablesWithStats.add(entry.getKey());
				}
				if (loadFailed)
					break;
				Collections.sort(listTxQueries);

				// Apply the set on each target it is pending for.
				List<RepDataSyncTask> syncTasks = new ArrayList<RepDataSyncTask>();
				for (Integer i : txSetTargets) {
					if (RepRun.REPLICATION_STATUS_FAILED.equals(pubRepRuns[i].getStatus()))
						continue;
					if (listTxQueries.isEmpty()) {
						updateTxSetStatus(srcDBConn, txSetId, targetKeys[i], "C", repGroup);
						continue;
					}
					syncTasks.add(new RepDataSyncTask(this, srcIRREPConn, targetIRREPConn, mgmtIRREPConn, txSetId, publication.getId(),
							subId[i], listTxQueries, listTxLOBs, batchMode[i], srcDBType, subDBType, srcDBId, subServerIds, repGroup,
							pubRepRuns[i], pubRepTables, srcIRREPConn.getDBIdentity(), targetIRREPConn[i].getDBIdentity(), i, pubRepStat,
							arrTargetDBStartEndSyncID, filteredSyncIds.get(targetKeys[i]), Boolean.TRUE.equals(hasFilterRule.get(targetKeys[i])),
							txMonitor, filterTables.get(targetKeys[i]),
							subDBType == RepConstants.DATABASE_TYPE.ORACLE ? subDBUser[i] : null, postSnapshotImplicitSync));
				}
				for (RepTaskResult result : runTasks(syncExecutor, syncTasks)) {
					if (!result.getListUniquenessConflictTxQuery().isEmpty())
						logger.log(Level.WARNING, "{0} uniqueness conflict(s) of Tx Set # {1} skipped on target index {2}.",
								new Object[] { result.getListUniquenessConflictTxQuery().size(), txSetId, result.getSubDBHostIndex() });
					if (result.encounteredException())
						logger.log(Level.WARNING, "Tx Set # {0} from source {1} failed on target index {2}: {3}", new Object[] { txSetId,
								result.getSourceDBId(), result.getSubDBHostIndex(), result.getException().getMessage() });
					else
						logger.log(Level.FINE, "Tx Set # {0}: {1} change(s) in total on target index {2}.",
								new Object[] { txSetId, result.getTransactionCount(), result.getSubDBHostIndex() });
				}
			}

			for (int i = 0; i < targetCount; i++) {
				if (!RepRun.REPLICATION_STATUS_FAILED.equals(pubRepRuns[i].getStatus())) {
					pubRepRuns[i].setStatus(RepRun.REPLICATION_STATUS_SUCCESS);
					pubRepRuns[i].setEndTime(new Date());
				}
			}
		} finally {
			loadExecutor.shutdown();
			syncExecutor.shutdown();
			RREPConnection.closeConnection(srcDBConn);
		}
	}
}
