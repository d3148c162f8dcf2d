package com.drararix.replication.backend.dao.publisher;

import com.drararix.replication.backend.RemotePublisherServerImpl;
import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.backend.RepStatMonitor;
import com.drararix.replication.backend.dao.connection.ConnectionManager;
import com.drararix.replication.backend.dao.connection.RREPConnection;
import com.drararix.replication.backend.metadata.ITable;
import com.drararix.replication.backend.metadata.Publication;
import com.drararix.replication.backend.upgrade.UpgradeController;
import com.drararix.replication.common.Conflict;
import com.drararix.replication.common.ConflictOption;
import com.drararix.replication.common.DBConnInfo;
import com.drararix.replication.common.Messages;
import com.drararix.replication.common.RepException;
import com.drararix.replication.common.TableFilter;
import com.drararix.replication.common.TableFilterRule;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

/**
 * Base DAO for publication metadata. It keeps a shared cache of loaded publications, which are
 * rebuilt from the publication and control databases when marked for reload.
 */
public abstract class PublisherDAO implements IPublisher {

	private static final Logger logger;

	// Cache of loaded publications keyed by publication id
	protected static Map<Long, Publication> publicationMap = new ConcurrentHashMap<>();

	/**
	 * Database type this publisher serves. When it differs from a publication's database mode,
	 * table metadata and custom column details come from the publisher for that mode instead.
	 */
	protected RepConstants.DATABASE_TYPE publicationDBType = RepConstants.DATABASE_TYPE.ORACLE;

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
}
