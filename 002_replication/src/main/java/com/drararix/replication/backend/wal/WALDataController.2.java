package com.drararix.replication.backend.wal;
import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.backend.Utility;
import com.drararix.replication.backend.dao.connection.ConnectionManager;
import com.drararix.replication.backend.dao.connection.RREPConnection;
import com.drararix.replication.backend.dao.dbhandler.DBHandler;
import com.drararix.replication.backend.dao.publisher.IPublisher;
import com.drararix.replication.backend.lpq.ConnStatusType;
import com.drararix.replication.backend.lpq.ExecStatusType;
import com.drararix.replication.backend.lpq.LPQProxy;
import com.drararix.replication.backend.lpq.TYPE_p_pg_conn;
import com.drararix.replication.backend.lpq.TYPE_p_pg_result;
import com.drararix.replication.backend.metadata.Publication;
import com.drararix.replication.common.DBConnInfo;
import com.drararix.replication.common.RepException;
import com.drararix.replication.common.ServerConf;
import com.drararix.replication.common.ServerConfProperty;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WALDataController implements Serializable, ILPQConnectionMonitor {
	private static final Logger logger = Logger.getLogger(WALDataController.class.getName());

	private String replicationSlotName = null;

	private TYPE_p_pg_conn srcDBNativeConn;
	private TYPE_p_pg_conn srcDBExportedSnapshotConn = null;
	private final Publication publication;
	private final WALLsnPtr walLsnPtr;
	private volatile boolean isStreamingInProgress = false;
	private DBConnInfo pubDBConnInfo;
	private RepConstants.REPLICATION_GROUP repGroup;
	private long dbId;

	private static HashMap<Long, WALDataController> walDataControllerInstanceMapSMR;
	private static HashMap<Long, WALDataController> walDataControllerInstanceMapMMR;

	private final ReentrantLock syncLock = new ReentrantLock(true);

	public static WALDataController getInstance(IPublisher publisher, Publication publication, DBConnInfo pubDBInfo,
			RepConstants.REPLICATION_GROUP repGroup) {

		// In MMR one controller serves every publication of a database, so the map is keyed by the
		// publication database id. In SMR it is keyed by publication id. The first caller's
		// publication and publisher are the ones the shared instance keeps.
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
	 * For MMR the id passed here must be a publication database id, not a publication id, because
	 * that is the key the MMR map uses.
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

	public static void removeInstance(WALDataController walDataController) {
		if (walDataController == null) {
			logger.warning("The WALDataController instance is invalid (null).");
			return;
		}

		// The key removed must match the one getInstance used: the publication id for SMR and the
		// database id for MMR.
		if (walDataController.publication.getRepGroup() == RepConstants.REPLICATION_GROUP.SMR)
			walDataControllerInstanceMapSMR.remove(walDataController.publication.getId());
		else
			walDataControllerInstanceMapMMR.remove(walDataController.dbId);
		walDataController.closeReplicationConnection();
	}

	public static void clearPublicationCache(Publication publication) {
		TableObjectFactory.removePubFromTableObjectFactoryMap(publication);
	}

	private synchronized void openReplicationConnection() throws RepException {

		// The connection is reopened when there is none, when the LPQ wrapper has flagged an error
		// on it, or when libpq no longer reports CONNECTION_OK. The error flag is cleared only
		// after a new connection has been obtained.
		if (srcDBNativeConn == null || walLsnPtr.isErrorReportedByLPQWrapper()
				|| LPQProxy.getInstance().PQstatus(srcDBNativeConn) != ConnStatusType.CONNECTION_OK) {
			srcDBNativeConn = openLPQReplConnection(pubDBConnInfo);
			walLsnPtr.setErrorReportedByLPQWrapper(false);
		}
	}

	public static TYPE_p_pg_conn openLPQReplConnection(DBConnInfo dbConnInfo) throws RepException {

		logger.log(Level.INFO, "Opening libpq replication connection with database {0}...", dbConnInfo.getDBIdentity());
		int keepAlivesIdle = ServerConf.getPositiveOrZeroIntProperty(ServerConfProperty.KEEP_ALIVES_IDLE);
		int keepAlivesInterval = ServerConf.getPositiveOrZeroIntProperty(ServerConfProperty.KEEP_ALIVES_INTERVAL);
		int keepAlivesCount = ServerConf.getPositiveOrZeroIntProperty(ServerConfProperty.KEEP_ALIVES_COUNT);

		String customGUCOptions = "-c datestyle=ISO" + " -c intervalstyle=postgres" + " -c extra_float_digits=3";
		// keywords and values are parallel arrays: entry i of values belongs to entry i of
		// keywords, so additions must keep both in the same order.
		String[] keywords = { "dbname", "host", "port", "user", "password", "replication", "keepalives",
				"keepalives_idle", "keepalives_interval", "keepalives_count", "options" };
		// replication=database opens a logical replication connection, which accepts walsender
		// commands such as CREATE_REPLICATION_SLOT. The GUC options fix the date, interval and
		// float output formats of decoded values, independent of server defaults.
		String[] values = { dbConnInfo.getDatabase(), dbConnInfo.getHost(), String.valueOf(dbConnInfo.getPort()),
				dbConnInfo.getUser(), dbConnInfo.getDecryptedPassword(), "database", "1",
				String.valueOf(keepAlivesIdle), String.valueOf(keepAlivesInterval), String.valueOf(keepAlivesCount),
				customGUCOptions };

		String urlOptions = dbConnInfo.getUrlOptions();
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
			// The lists are longer than the arrays passed to toArray, so new arrays are allocated
			// and the two stay aligned.
			keywords = keywordList.toArray(keywords);
			values = valueList.toArray(values);
		}

		// expand_dbname is 0, so dbname is taken literally and is not parsed as a connection
		// string.
		TYPE_p_pg_conn libpqConn = LPQProxy.getInstance().PQconnectdbParams(keywords, values, 0);

		if (LPQProxy.getInstance().PQstatus(libpqConn) != ConnStatusType.CONNECTION_OK) {
			String message = String.format(
					"Could not open replication connection with the database %s. Reason: %s%n",
					dbConnInfo.getDBIdentity(), LPQProxy.getInstance().PQerrorMessage(libpqConn));
			throw new RepException(message);
		}
		logger.log(Level.INFO, "The libpq replication connection successfully established with database {0}.",
				dbConnInfo.getDBIdentity());

		return libpqConn;
	}

	public synchronized void closeReplicationConnection() {

		if (srcDBNativeConn != null) {
			// PQfinish is called only on a connection that reports CONNECTION_OK. The handle is
			// dropped in every case, so the next open creates a fresh one.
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

	public synchronized String[] createReplicationSlot(boolean dropIfAlreadyExists, boolean closeConnection,
			boolean createReplicationOrigin) throws RepException {

		String[] createSlotOutput = new String[] { null, null }; // result columns 1 and 2 of the slot creation
		openReplicationConnection();

		Connection pubDBConn = null;

		if (dropIfAlreadyExists) {

			// Streaming is stopped first so that the slot is no longer active when the drop is
			// attempted.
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

		if (LPQProxy.getInstance().PQresultStatus(res) != ExecStatusType.PGRES_TUPLES_OK) {
			String message = String.format("could not send replication command %s: %s", sqlQuery,
					LPQProxy.getInstance().PQerrorMessage(srcDBNativeConn));
			logger.log(Level.SEVERE, "Slot creation failed for {0}, Reason: {1}", new Object[] {getSlotIdentity(), message});
			throw new RepException(message);
		}

		// CREATE_REPLICATION_SLOT returns one row of slot_name, consistent_point, snapshot_name
		// and output_plugin. Any other shape is rejected before columns are read.
		if (LPQProxy.getInstance().PQntuples(res) != 1 || LPQProxy.getInstance().PQnfields(res) != 4) {
			String message = String.format(
					"could not init logical rep: got %d rows and %d fields, expected %d rows and %d fields\n",
					LPQProxy.getInstance().PQntuples(res), LPQProxy.getInstance().PQnfields(res), 1, 4);

			logger.log(Level.SEVERE, "Slot creation failed for {0}, Reason: {1}", new Object[] {getSlotIdentity(), message});
			throw new RepException(message);
		}

		// Column 1 is the consistent point and column 2 is the exported snapshot name. Both are
		// read before PQclear releases the result.
		createSlotOutput[0] = LPQProxy.getInstance().PQgetvalue(res, 0, 1);
		createSlotOutput[1] = LPQProxy.getInstance().PQgetvalue(res, 0, 2);

		LPQProxy.getInstance().PQclear(res);

		if (closeConnection)
			closeReplicationConnection();

		// Replication origins exist only in MMR and only on servers newer than 9.4.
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
			// The slot uses the test_decoding output plugin, the same plugin used by the
			// replication-protocol variant above.
			query.append(replicationSlotName).append("','").append("test_decoding").append("')");
			stmt = conn.createStatement();
			rs = stmt.executeQuery(query.toString());
			// A missing row counts as a failed slot creation.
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
					// When origins are requested, the caller's connection is closed here, so it
					// cannot be reused after this call. Otherwise it is left open.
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

	private void dropReplicationSlot(boolean dropReplicationOrigin) throws RepException {
		try {
			// The lock is held for the whole drop so that the slot name, transaction collections
			// and persisted data are cleared together.
			Utility.lock(syncLock, "dropReplicationSlot", "WALDataController syncLock");
			if (replicationSlotName == null)
				throw new RepException("No replication slot is associated with the Publication database id " + dbId + ".");
			if (isStreamingInProgress)
				throw new RepException("Replication slot cannot be dropped while WAL streaming is in progress.");

			Connection pubDBConn = null;
			try {
				pubDBConn = ConnectionManager.getInstance().getPublisherConnection(dbId).getConnection();
				// On servers older than 10 the drop is delayed by 60000 ms, which is one minute.
				if (DBHandler.getProductVersion(pubDBConn) < 10.0f) {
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
			// The slot name is cleared only after the drop succeeds, so a failed drop leaves the
			// controller still bound to its slot.
			replicationSlotName = null;

			resetTxCollections();

			removePersistenceData();
		} finally {
			Utility.unLock(syncLock, "dropReplicationSlot", "WALDataController syncLock");
		}
	}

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

	/**
	 * The slot name is rebuilt from the database OID and publication id rather than taken from the
	 * replicationSlotName field.
	 */
	private void dropReplicationSlot(Connection conn, long pubDBOID, long pubId) throws RepException {

		dropReplicationSlot(conn, constructReplicationSlotName(pubDBOID, pubId));
	}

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

	public static int getAvailableReplicationSlots(Connection conn) throws RepException {
		Statement stmt = null;
		ResultSet rs = null;
		try {
			// Free slots are max_replication_slots minus existing slots. For example, a setting of
			// 10 with 3 slots gives 7.
			String query = "select CAST(setting AS int)  - (select count(*) from pg_replication_slots) AS remaining"
					+ "  from pg_settings where name = 'max_replication_slots'";

			stmt = conn.createStatement();
			rs = stmt.executeQuery(query);
			int result = 0;
			// If the setting row is missing, the result is 0.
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

	private String getPublicationOriginName(Long remoteDBId) {

		return constructPublicationOriginName(pubDBConnInfo.getDatabase(), remoteDBId, publication.getPubName());
	}
	private String getCtrlDBOriginName() {

		return constructCtrlDBOriginName(pubDBConnInfo.getDBOID());
	}

	/**
	 * With database "edb", publication "pub1" and remote id 3, the name is xdb_edb_pub1_3. One
	 * origin exists per remote node and publication.
	 */
	private static String constructPublicationOriginName(String srcDBName, long remoteDBId, String pubName) {

		StringBuilder sb = new StringBuilder("xdb_").append(srcDBName).append("_").append(pubName).append("_")
			.append(remoteDBId);

		return sb.toString();
	}
	private static String constructCtrlDBOriginName(long pubDBOID) {

		// With OID 16384, the name is xdb_16384_ctrl_db_events.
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

	private void createRemoteNodesReplicationOrigins(Connection conn, boolean alreadyExistCheck) throws RepException {
		// read all target databases for replication, create their replication origins on this node.
		List<Long> remoteDBIdList = loadTargetDBIdList(true, true);

		for (Long remoteDBId : remoteDBIdList) {

			// The comparison unboxes the Long, so it compares values, not references.
			if (dbId == remoteDBId) // skip this node itself
				continue;

			createRemoteNodeReplicationOrigin(conn, remoteDBId, alreadyExistCheck);
		}
	}

	private void createRemoteNodeReplicationOrigin(Connection conn, Long remoteDBId, boolean alreadyExistCheck)
			throws RepException {

		assert repGroup == RepConstants.REPLICATION_GROUP.MMR : "Replication origin is supported only in MMR cluster!";

		String pubOriginName = getPublicationOriginName(remoteDBId);

		// With alreadyExistCheck false, an existing origin is not skipped and creation is
		// attempted anyway.
		if (alreadyExistCheck && isReplicationOriginExist(conn, pubOriginName)) {
			logger.log(Level.CONFIG, "Skipping creation of the replication origin {0} as it already exists.", pubOriginName);
			return;
		}

		createReplicationOrigin(conn, pubOriginName);
	}

	private static void createRemoteNodeReplicationOrigin(Long hostDBId, Long remoteDBId, boolean alreadyExistCheck)
			throws RepException {

		WALDataController hostWALDataController = getInstance(hostDBId, RepConstants.REPLICATION_GROUP.MMR);
		// If no MMR controller is registered for the host database, this method does nothing.
		if (hostWALDataController != null) {
			// create the replication origin of the remote node on this host database

			Connection hostDBConn = null;
			try {
				hostDBConn = ConnectionManager.getInstance().getPublisherConnection(hostDBId).getConnection();
				if (DBHandler.getProductVersion(hostDBConn) > 9.4f)
					hostWALDataController.createRemoteNodeReplicationOrigin(hostDBConn, remoteDBId, alreadyExistCheck);
			} catch (SQLException sqle) {
				// After a failure, the host controller is flagged to recheck the status of
				// inconsistent transaction sets.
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

}
