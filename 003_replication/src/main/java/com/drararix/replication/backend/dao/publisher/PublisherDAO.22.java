package com.drararix.replication.backend.dao.publisher;

import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.backend.Utility;
import com.drararix.replication.backend.dao.connection.ConnectionManager;
import com.drararix.replication.backend.dao.connection.IRREPConnection;
import com.drararix.replication.backend.dao.connection.OraConnection;
import com.drararix.replication.backend.dao.connection.RREPConnection;
import com.drararix.replication.backend.upgrade.UpgradeController;
import com.drararix.replication.common.DBConnInfo;
import com.drararix.replication.common.Messages;
import com.drararix.replication.common.RepException;
import com.drararix.replication.security.DESDecrypter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class PublisherDAO implements IPublisher {
	private static final Logger logger;
	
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
}
