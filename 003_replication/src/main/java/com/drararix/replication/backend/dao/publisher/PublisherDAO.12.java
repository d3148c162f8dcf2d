package com.drararix.replication.backend.dao.publisher;
import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.backend.Utility;
import com.drararix.replication.backend.dao.connection.ConnectionManager;
import com.drararix.replication.backend.dao.connection.IRREPConnection;
import com.drararix.replication.backend.dao.connection.RREPConnection;
import com.drararix.replication.backend.metadata.ITable;
import com.drararix.replication.backend.metadata.Publication;
import com.drararix.replication.backend.metadata.Table;
import com.drararix.replication.backend.wal.WALDataController;
import com.drararix.replication.common.ConflictOption;
import com.drararix.replication.common.DBConnInfo;
import com.drararix.replication.common.Messages;
import com.drararix.replication.common.RepException;
import com.drararix.replication.common.TableFilter;
import com.drararix.replication.nodes.PublicationNode;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.cayenne.exp.ExpressionException;
import org.apache.cayenne.exp.ExpressionFactory;

/**
 * PublisherDAO implements the common code for database specific DAOs. It contains commonly used methods 
 * for Publications. This DAO connects to the control database for reading and writing metadata.
 */
public abstract class PublisherDAO implements IPublisher{

	private static final Logger logger;
	
	/**
	 * This map is shared by every DAO instance and keyed by publication ID, so concurrent creates
	 * can update it safely.
	 */
	protected static Map<Long, Publication> publicationMap = new ConcurrentHashMap<Long, Publication>();
	
	protected RepConstants.DATABASE_TYPE publicationDBType = RepConstants.DATABASE_TYPE.ORACLE;

	protected String pubDBCtrlSchemaQualifier = "";
		
	/**
	 * This is the cache size passed to each per-publication transaction sequence.
	 */
	protected int SEQUENCE_RREP_TX_SEQ_CACHE_SIZE = 5000;
	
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
	
}
