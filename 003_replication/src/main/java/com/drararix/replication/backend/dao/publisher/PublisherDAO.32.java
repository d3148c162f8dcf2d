package com.drararix.replication.backend.dao.publisher;
import com.drararix.replication.backend.PublishedTablesInfo;
import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.backend.ReplicationHandler;
import com.drararix.replication.backend.Utility;
import com.drararix.replication.backend.dao.connection.ConnectionManager;
import com.drararix.replication.backend.dao.connection.OraConnection;
import com.drararix.replication.backend.dao.connection.RREPConnection;
import com.drararix.replication.backend.metadata.ITable;
import com.drararix.replication.backend.metadata.Publication;
import com.drararix.replication.common.DBConnInfo;
import com.drararix.replication.common.RepException;
import com.drararix.replication.common.SubInfo;
import com.drararix.replication.security.DESDecrypter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.logging.Logger;

/**
 * Base class for publisher access. Subclasses set publicationDBType, which defaults to Oracle.
 * They also set pubDBCtrlSchemaQualifier, which is prepended directly to table names, so a
 * non-blank value must end with its separator.
 */
public abstract class PublisherDAO implements IPublisher {

	private static final Logger logger;
	
	protected RepConstants.DATABASE_TYPE publicationDBType = RepConstants.DATABASE_TYPE.ORACLE;
	private ReplicationHandler replicationHandler = null;
    private ReplicationHandler mmrReplicationHandler = null;
	
    protected String pubDBCtrlSchemaQualifier = ""; // By default, the qualifier is blank
	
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
				query.append("DELETE FROM ").append(pubDBCtrlSchemaQualifier).append("rrep_publication_tables").append(" WHERE pub_id = ").append(pubId);
				stmt.executeUpdate(query.toString());
				query.setLength(0);
				query.append("DELETE FROM ").append(pubDBCtrlSchemaQualifier).append("rrep_tables").append(" WHERE table_id IN (SELECT table_id FROM ").append(pubDBCtrlSchemaQualifier).append("rrep_publication_tables").append(" pt WHERE pt.pub_id = ").append(pubId).append(")");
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
			List<Integer> pubIDList = loadPubIdList(pubDBId, RepConstants.REPLICATION_GROUP.getRepGroup(repGroupType));

			st = pubDBConn.createStatement();
			rs = st.executeQuery(txSetPubMaxSyncIdQuery.toString());

			ps = pubDBConn.prepareStatement(propertiesQuery.toString());
			
			while(rs.next()) {
				Integer pubID = rs.getInt(1);
				long txSetMaxSyncId = rs.getLong(2);
				
				ps.setString(1, pubID + "_txset_max_sync_id");
				ps.setString(2, String.valueOf(txSetMaxSyncId));
				ps.executeUpdate();
				ps.clearParameters();
				ps.clearWarnings();
				
				// pubID is an Integer, so this calls List.remove(Object) and drops the matching id
				// by value. With an int it would call remove(int) and drop by index instead.
				pubIDList.remove(pubID);
			}
			
			// Publications without any transaction set get a max txset sync id of 0.
			for (Integer pubID : pubIDList) {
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
	

}
