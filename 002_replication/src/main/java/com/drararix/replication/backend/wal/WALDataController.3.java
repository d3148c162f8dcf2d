package com.drararix.replication.backend.wal;
import com.drararix.replication.backend.PubRepRun;
import com.drararix.replication.backend.PubRepStat;
import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.backend.RepStatMonitor;
import com.drararix.replication.backend.TableRepRun;
import com.drararix.replication.backend.Utility;
import com.drararix.replication.backend.dao.connection.ConnectionManager;
import com.drararix.replication.backend.dao.connection.RREPConnection;
import com.drararix.replication.backend.dao.dbhandler.DBHandler;
import com.drararix.replication.backend.dao.publisher.IPublisher;
import com.drararix.replication.backend.dao.publisher.PublisherDAO;
import com.drararix.replication.backend.metadata.ITable;
import com.drararix.replication.backend.metadata.Publication;
import com.drararix.replication.common.DBConnInfo;
import com.drararix.replication.common.RepException;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Streams WAL changes for one publication on the publication database and manages the PostgreSQL
 * replication origins and slot it uses. Stopping and starting the stream are serialized through
 * startStreamingLock.
 */
public class WALDataController implements Serializable, ILPQConnectionMonitor {

	private static final Logger logger = Logger.getLogger(WALDataController.class.getName());

	private volatile boolean reloadTargetDBList = false;
	private BlockingQueue<WALStreamData> walDataQueue;
	private WALStreamLogger walStreamLogger;
	private ExecutorService executorService;
	private String replicationSlotName = null;
	private final ConcurrentSkipListMap<WALTx, WALData> walTxMap;
	private final Map<Long, List<Long>> targetDBTxSetMap;
	private final Publication publication;
	private final IPublisher publisher;
	private volatile long lastAcknowledgedLSN = 0L;
	private final WALLsnPtr walLsnPtr;
	private volatile boolean isStreamingInProgress = false;
	Connection walDataRecieverConnection;
	private DBConnInfo pubDBConnInfo;
	private RepConstants.REPLICATION_GROUP repGroup;
	private long dbId;
	private CopyOnWriteArrayList<Long> targetDBList;
	/**
	 * This is a fair lock, so threads waiting to stop or start streaming get it in arrival order.
	 */
	private final ReentrantLock startStreamingLock = new ReentrantLock(true);

	/**
	 * A failure on one target is logged and the loop moves on, so the other targets still get
	 * their origin.
	 */
	private void createMyReplicationOriginOnAllTargetNodes(boolean alreadyExistCheck) throws RepException {
		assert repGroup == RepConstants.REPLICATION_GROUP.MMR : "Replication origin is supported only in MMR cluster!";
		List<Long> remoteDBIdList = loadTargetDBIdList(true, true);
		for (Long remoteDBId : remoteDBIdList) {
			// dbId is a primitive long, so the Long unboxes and the values are compared, not the
			// references. A null element would throw NullPointerException.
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

	private static void createReplicationOrigin(Connection conn, String originName) throws RepException {
		PreparedStatement stmt = null;

		try {
			stmt = conn.prepareStatement("SELECT pg_replication_origin_create(?)");
			stmt.setString(1, originName);
			stmt.execute();
		} catch (SQLException sqle) {
			String errorMessageTitle = "Failed to create replication origin {0}. Reason: {1}";
			// A duplicate-key failure means the origin already exists. It is only logged, so
			// repeated creation is harmless.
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
	 * Order: first the origins for remote nodes on this node, then this node's origin on every
	 * target, and last the control DB origin if it is enabled.
	 */
	private void dropReplicationOrigins(Connection conn) throws RepException {
		dropRemoteNodesReplicationOrigins(conn);
		dropMyReplicationOriginFromAllTargetNodes();
		if (isEnableCtrlDBReplicationOrigin()) {
			dropReplicationOrigin(conn, getCtrlDBOriginName());
		}
	}

	private void dropRemoteNodesReplicationOrigins(Connection conn) throws RepException {
		assert repGroup == RepConstants.REPLICATION_GROUP.MMR : "Replication origin is supported only in MMR cluster!";
		// The target list is re-populated before iterating when a reload was flagged.
		if (reloadTargetDBList) {
			populateTargetDBIdList(true, false);
		}

		for (Long targetDBId : targetDBList) {
			if (dbId == targetDBId) {
				// Do not drop current node replication origin
				continue;
			}
			try {
				// Replication origins exist only from PostgreSQL 9.5, so older servers are
				// skipped.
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
			// This runs on the remote host's connection and drops the origin named for this node
			// there.
			dropRemoteNodeReplicationOrigin(targetDBId, dbId);
		}
	}

	private static void dropRemoteNodeReplicationOrigin(Long hostDBId, Long remoteDBId) throws RepException {
		WALDataController hostWALDataController = WALDataController.getInstance(hostDBId, RepConstants.REPLICATION_GROUP.MMR);
		// When no MMR controller is registered for the host id, nothing is dropped and no error is
		// raised.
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

	private static void dropReplicationOrigin(Connection conn, String originName) throws RepException {
		PreparedStatement stmt = null;

		try {
			stmt = conn.prepareStatement("SELECT pg_replication_origin_drop(?)");
			stmt.setString(1, originName);
			stmt.execute();
		} catch (SQLException sqle) {
			String errorMessageTitle = "Failed to drop replication origin {0}. Reason: {1}";
			// 42704 is undefined_object, 55000 object_not_in_prerequisite_state and XX000
			// internal_error. So dropping an origin that is already gone does not throw.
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

	public void setupRemoteNodeRepOriginSession(Connection conn, Long remoteDBId) throws RepException {
		assert repGroup == RepConstants.REPLICATION_GROUP.MMR : "Replication origin is supported only in MMR cluster!";
		setupReplicationOriginSession(conn, getPublicationOriginName(remoteDBId));
	}

	public void setupCtrlDBRepOriginSession(Connection conn) throws RepException {
		assert repGroup == RepConstants.REPLICATION_GROUP.MMR : "Replication origin is supported only in MMR cluster!";
		if (isEnableCtrlDBReplicationOrigin()) {
			setupReplicationOriginSession(conn, getCtrlDBOriginName());
		}
	}

	private static void setupReplicationOriginSession(Connection conn, String originName) throws RepException {
		logger.log(Level.INFO, "Setting up replication origin {0}...", originName);
		PreparedStatement stmt = null;

		try {
			stmt = conn.prepareStatement("SELECT pg_replication_origin_session_setup(?)");
			stmt.setString(1, originName);
			stmt.execute();
		} catch (SQLException sqle) {
			String errorMessageTitle = "Failed to setup replication origin {0}. Reason: {1}";
			// 53400 is configuration_limit_exceeded. With these states the caller keeps going
			// without an origin session.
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

	public void resetRemoteNodeRepOriginSession(Connection conn) {
		resetReplicationOriginSession(conn);
	}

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
			// Resetting never throws. Other SQL errors are logged as SEVERE and the method simply
			// returns.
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
	 * The name is built once and then cached. For example, DB OID 16384 and publication 3 give
	 * "xdb_16384_3".
	 */
	public String getReplicationSlotName() {
		if (this.replicationSlotName != null) {
			return this.replicationSlotName;
		}

		this.replicationSlotName = constructReplicationSlotName(pubDBConnInfo.getDBOID(), publication.getId());
		return this.replicationSlotName;
	}

	public static final String constructReplicationSlotName(long pubDBOID, long pubId) {
		return "xdb_" + pubDBOID + "_" + pubId;
	}

	public int getAttachedSlavesCount() throws RepException {
		return this.publisher.getSMRSubcriptionListByPubID(this.publication.getId()).size();
	}

	/**
	 * pubRepRuns[repRunIndex] is filled for targetDBList.get(index). In MMR the subscription id is
	 * the target DB id itself. Otherwise it comes from subId[index], and the target DB identity is
	 * set only for MMR.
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
		// One TableRepRun is registered for each published table so per-table statistics start
		// with the run.
		for (ITable table : publication.getTablesList()) {
			TableRepRun tableRepRun = new TableRepRun(null, "Synchronize", new Date());
			pubRepStat.addTableRepRun(table.getTableID(), table.getFullName(false, true), null, table, tableRepRun);
		}

		return pubRepStat;
	}

	/**
	 * Returns the boolean from pg_terminate_backend, which is true when the signal was sent. With
	 * no row it returns false. Every failure is wrapped in RepException.
	 */
	private boolean askDBSeverToStopWALSender() throws RepException {
		logger.log(Level.INFO,
				"Sending pg_terminate_backend call to Publication database server to terminate WAL sender process (PID: {0}) for slot {1}...",
				new Object[] {String.valueOf(walLsnPtr.getWALSenderPID()), replicationSlotName});
		// The PID is a number read from walLsnPtr and is placed directly into the SQL text.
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

	public void stopStreaming(boolean closeConnection, boolean dropSlot) {
		try {
			Utility.lock(this.startStreamingLock, "stopStreaming", "startStreamingLock");

			if (this.isStreamingInProgress) {
				logger.log(Level.INFO, "Stopping streaming for slot {0}...", new Object[] {this.getSlotIdentity()});
				try {
					// The abort signal is sent only once. It is skipped when an abort is already
					// requested or the wrapper has reported an error.
					if (!walLsnPtr.isCallToAbortStreaming() && !walLsnPtr.isErrorReportedByLPQWrapper()) {
						logger.log(Level.INFO, "Sending streaming abort signal for slot {0}...", new Object[] {replicationSlotName});
						synchronized (this.walStreamLogger) {
							walLsnPtr.setCallToAbortStreaming(true);
							// pg_terminate_backend is issued only for a known sender PID above
							// zero. Otherwise the abort flag alone must end the stream.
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
								// wait() releases the walStreamLogger monitor and blocks until
								// another thread calls notify on it. It must run inside this
								// synchronized block, or Java throws IllegalMonitorStateException.
								this.walStreamLogger.wait();
							}
						}
					}

					// The flag is cleared before the exit marker is queued, so the parser thread
					// sees streaming as over when it takes the marker.
					this.isStreamingInProgress = false;

					// if queue is empty then push exit parse data into queue
					if (this.walDataQueue.isEmpty()) {
						WALStreamData endStreamData = new WALStreamData(this.lastAcknowledgedLSN, "EXIT_PARSE_WAL_DATA");
						this.walDataQueue.put(endStreamData);
					}

					// Running tasks get up to 8 seconds to finish. After that they are interrupted
					// with shutdownNow.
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

				// A shut-down ExecutorService rejects new tasks, so a fresh pool of 5 threads is
				// created for the next start.
				this.executorService = Executors.newFixedThreadPool(5);

				// Leftover items, including an unread exit marker, are discarded so a later run
				// does not consume them.
				this.walDataQueue.clear();
				logger.log(Level.INFO, "Streaming stopped for slot {0}.", new Object[] {replicationSlotName});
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

	public void startStreaming(long waitTime) throws RepException {
		this.startStreaming();

		// The pause happens only for a positive waitTime. On interruption Thread.sleep clears the
		// interrupt status, and it is not restored here.
		if (waitTime > 0) {
			try {
				Thread.sleep(waitTime);
			} catch (InterruptedException ie) {
				logger.log(Level.WARNING, "Failed to pause after streaming is started. Reason: {0}", ie.getMessage());
			}
		}
	}

}
