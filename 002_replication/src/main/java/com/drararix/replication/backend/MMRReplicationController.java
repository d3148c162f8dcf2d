/*
 * Coordinates multi-master replication for a publication and runs a background conflict detection
 * worker. The synchronize method locks the publication and picks the cluster nodes to work on. In
 * WAL mode it hands each source node to a NodeSyncTask on a fixed thread pool; otherwise it drives
 * publisher.synchronize from each source to its targets, repeating while new transaction sets
 * appear. Transaction sets submitted for conflict detection are queued in conflictTxSetPool and
 * consumed by a single ConflictDetector thread. That thread only gets past its wait once
 * syncInProgress is true, and both sides coordinate through conflictDetectionLock with wait and
 * notifyAll.
 */
package com.drararix.replication.backend;

import com.drararix.replication.backend.dao.connection.ConnectionManager;
import com.drararix.replication.backend.dao.connection.IRREPConnection;
import com.drararix.replication.backend.dao.connection.RREPConnection;
import com.drararix.replication.backend.dao.publisher.DDLChangeDetector;
import com.drararix.replication.backend.dao.publisher.IPublisher;
import com.drararix.replication.backend.dao.publisher.PubDBNode;
import com.drararix.replication.backend.dao.publisher.PublisherDAO;
import com.drararix.replication.backend.metadata.Publication;
import com.drararix.replication.backend.wal.WALDataController;
import com.drararix.replication.backend.wal.WALTx;
import com.drararix.replication.common.DBConnInfo;
import com.drararix.replication.common.RepException;
import com.drararix.replication.common.ServerConf;
import com.drararix.replication.common.ServerConfProperty;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * MMRReplicationController controls replication across a MMR cluster.
 */
public class MMRReplicationController {

	private static final Logger log = Logger
			.getLogger(MMRReplicationController.class.getName());

	/**
	 * Created lazily by the first submitTxSetForConflictDetection call under
	 * conflictDetectionLock; volatile so the unsynchronized null check in that double-checked
	 * initialization sees a fully published executor.
	 */
	private volatile ExecutorService conflictDetectorExecutor;
	/**
	 * Single shared instance, created on the first getInstance call.
	 */
	private static MMRReplicationController replicationController;
	/**
	 * Monitor for the handshake between synchronize, notifyConflictDetection and the
	 * ConflictDetector thread; the detector waits on it and the others call notifyAll on it.
	 */
	private final Object conflictDetectionLock = new Object();
	/**
	 * Unbounded FIFO of TxSets waiting for conflict detection; null until the first submission,
	 * which is why removeTxSetForConflictDetection checks for null.
	 */
	private volatile BlockingQueue<ConflictTxSet> conflictTxSetPool;
	// flag to track that conflict detector is waiting for sync signal
	private volatile boolean conflictDetectorWaiting = false;
	// flag to track that sync is in progress, conflict detector uses this flag to proceed
	// if sync event occurred
	private volatile boolean syncInProgress = false;
	// flag to track whether we should replicate new TxSet after everything is done.
	private boolean replicateNewTxSet = true;
	// NodeSyncTask Executor (Thread pool to perform node level data sync operations)
	private ExecutorService nodeSyncTaskExecuter = null;
	// map to track NodeSyncTask status
	private final Map<Long, RepConstants.NODE_SYNC_TASK_STATUS> nodeSyncTasksStatus;

	/**
	 * The status map is wrapped with Collections.synchronizedMap so that single reads and writes
	 * from different threads are serialized.
	 */
	private MMRReplicationController() {
		// Should be a singleton, so making its constructor private.
		nodeSyncTasksStatus = Collections
				.synchronizedMap(new HashMap<Long, RepConstants.NODE_SYNC_TASK_STATUS>());
	}

	/**
	 * To get an instance of MMRReplicationController.
	 * 
	 * @return MMRReplicationController
	 */
	public static synchronized MMRReplicationController getInstance() {
		// The method is synchronized, so concurrent first calls still create only one instance.
		if (replicationController == null) {
			replicationController = new MMRReplicationController();
		}
		return replicationController;
	}

	/**
	 * Initializes NodeSyncTaskExecutor.
	 * @param threadPoolSize the node sync Thread pool size
	 * @throws RepException
	 */
	private void initNodeSyncTaskExecutor (int threadPoolSize) throws RepException {
		log.log(Level.INFO, "Initializing NodeSyncTaskExcecutor...");
		// A second call without shutdownNodeSyncTaskExecutor in between fails, so each synchronize
		// run pairs it with the shutdown in its finally block.
		if (nodeSyncTaskExecuter != null) {
			throw new RepException("The NodeSyncTaskExcecutor is aleady initialized!");
		}
		else {
			log.log(Level.CONFIG, "Node sync thread pool size: {0}", threadPoolSize);
			// One thread per cluster node, so every NodeSyncTask passed to invokeAll can run at
			// the same time.
			nodeSyncTaskExecuter = Executors.newFixedThreadPool(threadPoolSize);
		}
	}
	
	/**
	 * Checks whether a sync task is running for any database. 
	 * @return true if a sync task is running on any database else false
	 */
	public boolean nodeSyncTasksRunning () {
		log.log(Level.CONFIG, "Node sync tasks status: {0}", nodeSyncTasksStatus.values().toString());
		// Any source node whose last recorded status is RUNNING counts; entries are only removed
		// when synchronize clears the whole map.
		if (nodeSyncTasksStatus.containsValue(RepConstants.NODE_SYNC_TASK_STATUS.RUNNING) ) {
			return true; 
		}
		return false;
		
	}

	/**
	 * Checks whether a sync task is running for any database other than the given id. 
	 * @param srcDBId the source node id to skip
	 * @return true if a sync task is running on any target database else false
	 */
	public boolean targetNodeSyncTasksRunning (final long srcDBId) {
		log.log(Level.CONFIG, "Node sync tasks status: {0}", nodeSyncTasksStatus.values().toString());
		// Scans entries instead of using containsValue so the given source node's own RUNNING
		// status is ignored; with entries {1: RUNNING}, srcDBId 1 gives false and srcDBId 2 gives
		// true.
		for (Iterator<Map.Entry<Long, RepConstants.NODE_SYNC_TASK_STATUS>> iterEntrySet = 
				nodeSyncTasksStatus.entrySet().iterator(); iterEntrySet.hasNext();) {
		    Map.Entry<Long,RepConstants.NODE_SYNC_TASK_STATUS> mapEntry = iterEntrySet.next();
		    // getKey() is unboxed here, so the comparison is by numeric value rather than by Long
		    // identity.
		    if (mapEntry.getKey() != srcDBId && mapEntry.getValue() == RepConstants.NODE_SYNC_TASK_STATUS.RUNNING) {
		    	return true;
		    }
		}
		return false;
	}
	
	/**
	 * Updates the status of NodeSyncTask for given source node id.
	 * @param srcDBId the source node id
	 * @param status the status to set
	 */
	public void updateNodeSyncTaskStatus (final long srcDBId, final RepConstants.NODE_SYNC_TASK_STATUS status) {
		log.log(Level.INFO, "Updating node sync status for source node id {0} to {1}", new Object[] {String.valueOf(srcDBId), status});
		// A later call for the same node overwrites the previous status, so the map holds only the
		// latest state per source node.
		nodeSyncTasksStatus.put(srcDBId, status);
	}
	
	
	/**
	 * Shutdowns the NodeSyncTaskExecutor, if running.
	 */
	private void shutdownNodeSyncTaskExecutor () {
		// Returns quietly when no executor exists, which is the case for non-WAL runs and for runs
		// with fewer than two nodes.
		if (nodeSyncTaskExecuter == null) {
			return;
		}
		else {
			log.log(Level.INFO, "Stopping NodeSyncTaskExcecutor...");
			// shutdown lets already submitted tasks finish; nulling the field lets the next
			// synchronize call initialize a fresh pool.
			nodeSyncTaskExecuter.shutdown();
			nodeSyncTaskExecuter = null;
		}
	}

	/**
	 * This method synchronize replication from all master nodes in a Multi
	 * Master Replication cluster.
	 * 
	 * @param publisher
	 * 
	 * @param replicationHandler
	 *
	 * @param pubName
	 *
	 * @throws RepException
	 */
	public RepConstants.REPLICATION_STATUS[] synchronize (final IPublisher publisher, final ReplicationHandler replicationHandler,
			final String pubName) throws RepException {
		// Set only by failures caught below; decides whether the final log line reports success or
		// errors.
		boolean syncError = false;
		Publication publication = null;
		RepConstants.REPLICATION_STATUS[] arrSyncResults;

		try {
			log.log(Level.INFO,
					"Performing Synchronize replication for publication {0} across MMR cluster...",
					pubName);

			long pubId = PublisherDAO.getPublicationId(pubName);
			try {
				publication = publisher.getPublication(pubId);
			} catch (SQLException ex) {
				throw new RepException(ex);
			}
			
			// Re-read on every call, so a configuration change takes effect at the next
			// synchronize; when false, the do-while loop below runs exactly one pass.
			replicateNewTxSet = Boolean.parseBoolean(ServerConf.getProperty(ServerConfProperty.REPLICATE_NEW_TX_SET));
			// The finally block calls unlockSync whenever publication is non-null, so the early
			// returns below still release this lock.
			publication.lockSync("MMR synchronize");
			// When a table's DDL changed after the publication was created, sync is refused with a
			// single FAILED status instead of an n-by-n result array.
			if (DDLChangeDetector.isTableDDLChangedAfterPublication()
				&& DDLChangeDetector.checkDDLChangedForPublication(publication, true)
				) {
				arrSyncResults = new RepConstants.REPLICATION_STATUS[1];
				arrSyncResults[0] = RepConstants.REPLICATION_STATUS.FAILED;							
				return arrSyncResults;
			}

			// wal streaming mode replicates through concurrent node sync tasks
			// instead of the change set based target loop below.
			boolean isWALStreaming = publication.getChangesetLogMode() == RepConstants.CHANGESET_LOG_MODE.WAL;			
			if (isWALStreaming) {
				// Setting syncInProgress and notifying under the lock wakes a ConflictDetector
				// waiting for a sync event; the flag is reset in the finally block.
				synchronized (conflictDetectionLock) {
					// Inform conflict detection thread that sync is starting, so that it can
					// process any new Tx sets
					syncInProgress = true;
					conflictDetectionLock.notifyAll();				
				}
			}

			// In WAL mode nodes whose initial snapshot is still running are included in the group;
			// the source loop then skips them one by one.
			boolean includeDBWithSnapshotInProgress = isWALStreaming;
			// retrieve all target nodes with initial snapshot already performed
			List<PubDBNode> mmrPubGroupListWithSnapshot = PublisherDAO
					.getMMRPublicationGroup(pubId, true, includeDBWithSnapshotInProgress);
			// retrieve all target nodes in the cluster (irrespective of whether initial snapshot completed on that or not)
			List<PubDBNode> mmrPubGroupListAll = PublisherDAO
					.getMMRPublicationGroup(pubId, false, false);
			// By default only nodes with a completed snapshot take part; this reference may be
			// switched to the full list below.
			List<PubDBNode> mmrPubGroupList = mmrPubGroupListWithSnapshot;

			// With one or two eligible nodes, any node still taking its initial snapshot makes the
			// whole call return a single NOT_APPLICABLE status.
			if (!mmrPubGroupList.isEmpty() && (mmrPubGroupList.size() <= 2)) {
				for (PubDBNode pNode : mmrPubGroupList) {
					if (pNode.hasInitialSnapshotInProgress()) {
						log.log(Level.WARNING,
								"The Snapshot is pending for the target node, sync cannot be performed!");
						arrSyncResults = new RepConstants.REPLICATION_STATUS[1];
						arrSyncResults[0] = RepConstants.REPLICATION_STATUS.NOT_APPLICABLE;
						return arrSyncResults;
					}
				}
			}

			// With at most one snapshotted node the full cluster list is used, which lets the WAL
			// two-node case below snapshot the publication database onto the other node; if the
			// full list also has at most one node, an empty result array is returned.
			if (mmrPubGroupList.size() <= 1) {
				mmrPubGroupList = mmrPubGroupListAll;
			} else if (mmrPubGroupListWithSnapshot.size() != mmrPubGroupListAll
					.size()) {
				// data synchronization will be performed only for the target databases for which initial snapshot is completed
				log.log(Level.INFO,
						"Data synchronization will be performed only for the target nodes "
								+ "for which initial snapshot has been completed.\n"
								+ "Please explicitly perform initial snapshot for other nodes.");
			}

			// For Management server
			String[] arrMgmtSrvrConnInfo = new String[6];
			// Control database connection details are gathered once and passed to every
			// publisher.synchronize call; index 0 holds the resolved IP address rather than the
			// configured host name.
			IRREPConnection mgmtSvrDBConnHandler = ConnectionManager
					.getInstance().getControlDBConnection();
			try {
				arrMgmtSrvrConnInfo[0] = Utility.getHostIPAddress(mgmtSvrDBConnHandler.getHost());
			} catch (Exception uhe) {
				throw new RepException("management.hostip_error", new Object[] {pubName, uhe.getMessage()});
			}
			arrMgmtSrvrConnInfo[1] = mgmtSvrDBConnHandler.getPort();
			arrMgmtSrvrConnInfo[2] = mgmtSvrDBConnHandler.getDb();
			arrMgmtSrvrConnInfo[3] = mgmtSvrDBConnHandler.getUser();
			arrMgmtSrvrConnInfo[4] = mgmtSvrDBConnHandler.getPassword();
			arrMgmtSrvrConnInfo[5] = mgmtSvrDBConnHandler.getUrlOptions();

			// Stays empty unless at least two nodes take part.
			arrSyncResults = new RepConstants.REPLICATION_STATUS[0];
			String[][][] arrDBStartEndSyncID = null;
			if (mmrPubGroupList.size() > 1) {
				// An n-by-n matrix flattened row by row: row i holds the status of replication
				// from source node i to node j at index i * n + j, with the diagonal
				// NOT_APPLICABLE. For n = 3, source 1 to target 2 lands at index 5.
				arrSyncResults = new RepConstants.REPLICATION_STATUS[mmrPubGroupList
						.size() * mmrPubGroupList.size()];
				// Fill the array with Not applicable status.
				Arrays.fill(arrSyncResults,
						RepConstants.REPLICATION_STATUS.NOT_APPLICABLE);
				
				// Three sync id strings per source/target pair: written into row i after source i
				// syncs, and read back from the transposed cell [target][source] when that target
				// later acts as source.
				arrDBStartEndSyncID = new String[mmrPubGroupList.size()][mmrPubGroupList
						.size()][3];
				
				// Partially replicated TxSets found in the source loop, keyed by earliest TxSet
				// creation time so the TreeMap replays them oldest first, then by source DB id,
				// with the target DB ids to replay.
				Map<Timestamp, Map<Long, List<Long>>> orderedTXSetByCreationTS = new TreeMap<Timestamp, Map<Long, List<Long>>>();
				for (int dimOneIndex = 0; dimOneIndex < mmrPubGroupList.size(); dimOneIndex++) {
					for (int dimTwoIndex = 0; dimTwoIndex < mmrPubGroupList
							.size(); dimTwoIndex++) {
						// "0" is a temporary value used to check whether value
						// loaded from system table or set by application.
						arrDBStartEndSyncID[dimOneIndex][dimTwoIndex][0] = "0";
						arrDBStartEndSyncID[dimOneIndex][dimTwoIndex][1] = "0";
						arrDBStartEndSyncID[dimOneIndex][dimTwoIndex][2] = "0";
					}
				}

				// Stays -1 unless the end-of-pass check finds a new TxSet, and -1 is what ends the
				// do-while loop.
				long nextTxSetID = -1;
				Collection<NodeSyncTask> nodeSyncTaskList = null;
				if (isWALStreaming) {
					// Initialize NodeSyncTaskExcecutor
					initNodeSyncTaskExecutor(mmrPubGroupList.size());
				}
				// Each pass replicates from every source node once; it repeats only when
				// replicateNewTxSet is on and a new TxSet was created at the end of the pass.
				do {
					if (isWALStreaming) {
						if ( nodeSyncTaskList == null) {
							nodeSyncTaskList = new ArrayList<NodeSyncTask>();
						}
						else {
							// Tasks and statuses from a previous pass are discarded before new
							// tasks are queued.
							nodeSyncTaskList.clear();
							nodeSyncTasksStatus.clear();
						}
					}
					boolean performPartialTxSetSyncCycle = false;
					for (int i = 0; i < mmrPubGroupList.size(); i++) {
						// Array Index as (i * mmrPubGroupList.size()) + index
						int count = i * mmrPubGroupList.size();
						
						//master node to sync up
						PubDBNode pubDBNode = mmrPubGroupList.get(i);
						// Check whether snapshot is inprogress for this node and 
						// no data for replication, we should skip it.
						if (pubDBNode.hasInitialSnapshotInProgress()) {
							// This node's row keeps its NOT_APPLICABLE fill.
							log.log(Level.INFO, "The Publication database id {0} has Snapshot in progress and no data for replication, skipping it from Sync operation!", String.valueOf(pubDBNode.getDBId()));
							continue;
						}
						long srcDBId = pubDBNode.getDBId();

						// Used only for log messages, including the warning when this source is
						// skipped.
						String pubDBInfo = PublisherDAO.getPubDBConnInfo(srcDBId).getDBIdentity();
						log.log(Level.INFO,
								"Synchronizing delta changes from {0}...",
								pubDBInfo);

						NodeSyncTask nodeSyncTask = null;
						RepConstants.REPLICATION_STATUS[] repStatus = null;
						try {
							if (isWALStreaming) { 
								/**
								 * Of a two node cluster only the publication database has
								 * completed its initial snapshot, hence take the snapshot
								 * from that node onto the other node.
								 */
								if (mmrPubGroupListAll.size() == 2
										&& mmrPubGroupListWithSnapshot.size() == 1
										&& srcDBId == publication.getPubDBId()) {																
									// Reached only with two nodes where the publication database
									// is the sole snapshotted one; mmrPubGroupList is then the
									// full list, and index i + 1 is taken as the other node, which
									// relies on the publication database being at index 0.
									boolean snapshotCompleted = publisher
											.takeMMRSnapShot(publication.getPubName(),
													publication.getId(), mmrPubGroupList.get(i + 1)
															.getDBId(), publication.getPubDBId(), null,
													null, false, false,
													publication.getDatabaseMode().getInt());

									// Initialize the status arrays
									repStatus = new RepConstants.REPLICATION_STATUS[2];
									// Position 0 is the source's own diagonal entry; position 1
									// carries the snapshot outcome for the other node.
									repStatus[0] = RepConstants.REPLICATION_STATUS.NOT_APPLICABLE;

									if (snapshotCompleted) {
										repStatus[1] = RepConstants.REPLICATION_STATUS.SUCCESS;
									} else {
										repStatus[1] = RepConstants.REPLICATION_STATUS.FAILED;
									}
									
									// Copies at most n entries so the write stays within row i of
									// the result matrix.
									int arrayLengthCopySize = (repStatus.length > mmrPubGroupList.size()) ? mmrPubGroupList.size(): repStatus.length;
									System.arraycopy(repStatus, 0, arrSyncResults, (i * mmrPubGroupList.size()), arrayLengthCopySize);
									count += repStatus.length;
								}
								else {
									// Every other source node gets its own task; all tasks run
									// together after the source loop through invokeAll.
									nodeSyncTask = new NodeSyncTask (publisher, 
											publication, 
											srcDBId, 
											PublisherDAO.getPubDBConnInfo(srcDBId),
											RepConstants.REPLICATION_GROUP.MMR);
									nodeSyncTaskList.add(nodeSyncTask);
									// Marked RUNNING when queued, so nodeSyncTasksRunning reports
									// activity before the tasks start.
									updateNodeSyncTaskStatus(srcDBId, RepConstants.NODE_SYNC_TASK_STATUS.RUNNING);
								}
							}
							else {								
								DBConnInfo targetDBConnInfo = null;
								// When this source still has a TxSet only partly replicated to the
								// n - 1 other nodes, each target is handled alone and queued in
								// orderedTXSetByCreationTS instead of being synced here.
								boolean txSetPartiallyReplicated = ReplicationHandler.hasTxSetWithPartialReplication(srcDBId, publication.getDatabaseMode(),
										pubId, (mmrPubGroupList.size()-1), "_edb_replicator_pub", RepConstants.REPLICATION_GROUP.MMR);
								
								// With four nodes and no partial TxSet, three targets are synced
								// in one publisher.synchronize call; with a partial TxSet the
								// arrays hold one slot that is refilled for each target.
								int syncTargetDBCount = (txSetPartiallyReplicated == true) ? 1 : (mmrPubGroupList.size()-1);
								Long[] arrTargetDBId = new Long[syncTargetDBCount];
								String[] arrTargetPubName = new String[syncTargetDBCount];
								Long[] arrTargetPubId = new Long[syncTargetDBCount];

								String[] arrTargetDBHost = new String[syncTargetDBCount];
								String[] arrTargetDBPort = new String[syncTargetDBCount];
								String[] arrTargetDBName = new String[syncTargetDBCount];
								String[] arrTargetDBUser = new String[syncTargetDBCount];
								String[] arrTargetDBPassword = new String[syncTargetDBCount];
								String[][] arrTargetDBStartEndSyncID = new String[syncTargetDBCount][3];

								int syncTargetDBIndex = 0;
								// Group position left out of the compact target arrays (the source
								// itself, or an unreachable target), used later to map compact
								// positions back to group indexes; defaults to n - 1.
								int skipIndex = (mmrPubGroupList.size()-1);
								int iteratedTargetDBCount = 0;
								for (int targetDBIndex = 0; targetDBIndex < mmrPubGroupList.size(); targetDBIndex++) {
									PubDBNode targetPubDBNode = mmrPubGroupList.get(targetDBIndex);
									if (targetPubDBNode.getDBId() == srcDBId) {
										// The diagonal entry for the source itself.
										arrSyncResults[count++] = RepConstants.REPLICATION_STATUS.NOT_APPLICABLE;
										skipIndex = targetDBIndex;
										continue;
									} 
									else if (syncTargetDBIndex < syncTargetDBCount) {
										try {
											iteratedTargetDBCount++;
											targetDBConnInfo = PublisherDAO.getPubDBConnInfo(targetPubDBNode.getDBId());
											// In the partial case each target's connection is
											// opened and closed only to check that it is
											// reachable; an unreachable target gets FAILED and is
											// left out.
											if (txSetPartiallyReplicated == true) {
												Connection targetConn = null;
												try {
													targetConn = ConnectionManager.getInstance().getPublisherConnection(targetPubDBNode.getDBId()).getConnection();
												}
												catch (SQLException sqle) {
													arrSyncResults[count++] = RepConstants.REPLICATION_STATUS.FAILED;
													skipIndex = targetDBIndex;
													String errorMsg = "Target node "+targetDBConnInfo.getHost()+":"+targetDBConnInfo.getPort()
														+":"+targetDBConnInfo.getDatabase()+" is not accessible, skipping it from Synchronize replication...";
													log.warning(errorMsg);
													continue;
												}
												finally {
													RREPConnection.closeConnection(targetConn);
												}
											}
											
											arrTargetDBId[syncTargetDBIndex] = targetPubDBNode.getDBId();
											arrTargetPubName[syncTargetDBIndex] = pubName;
											arrTargetPubId[syncTargetDBIndex] = pubId;

											arrTargetDBHost[syncTargetDBIndex] = targetDBConnInfo.getHost();
											arrTargetDBPort[syncTargetDBIndex] = String.valueOf(targetDBConnInfo.getPort());
											arrTargetDBName[syncTargetDBIndex] = targetDBConnInfo.getDatabase();
											arrTargetDBUser[syncTargetDBIndex] = targetDBConnInfo.getUser();
											arrTargetDBPassword[syncTargetDBIndex] = targetDBConnInfo.getDecryptedPassword();
											// Sync ids come from the transposed cell, i.e. what
											// was recorded when this target acted as source toward
											// node i earlier.
											arrTargetDBStartEndSyncID[syncTargetDBIndex][0] = arrDBStartEndSyncID[targetDBIndex][i][0];
											arrTargetDBStartEndSyncID[syncTargetDBIndex][1] = arrDBStartEndSyncID[targetDBIndex][i][1];
											arrTargetDBStartEndSyncID[syncTargetDBIndex][2] = arrDBStartEndSyncID[targetDBIndex][i][2];
											syncTargetDBIndex++;

											// performPartialTxSetSyncCycle is true if at least one TxSet is currently partially replicated
											if (txSetPartiallyReplicated == false  && performPartialTxSetSyncCycle == false) {
												// Waits until every target slot is filled so all
												// targets of this source are synced in a single
												// call.
												if (iteratedTargetDBCount == syncTargetDBCount) { 
													RepConstants.REPLICATION_STATUS[] arrTargetDBRepStatus = new RepConstants.REPLICATION_STATUS[syncTargetDBIndex];
													
													publisher.synchronize(srcDBId, arrTargetDBId,
															arrTargetPubName, arrTargetPubId,
															pubId, arrTargetDBHost,
															arrTargetDBPort, arrTargetDBName,
															arrTargetDBUser, arrTargetDBPassword,
															publication.getDatabaseMode(), 
															false, true, false,
															arrMgmtSrvrConnInfo,
															RepConstants.REPLICATION_GROUP.MMR,
															arrTargetDBRepStatus,
															arrTargetDBStartEndSyncID,
															txSetPartiallyReplicated, false);
			
													// arrTargetDBRepStatus is compact, without the
													// source's slot, so k is shifted past skipIndex:
													// with three nodes and the source at index 1, k = 0
													// maps to node 0 and k = 1 to node 2.
													for (int k = 0; k < arrTargetDBRepStatus.length; k++) {
														arrSyncResults[count++] = arrTargetDBRepStatus[k];
														int targetIndex = (k < skipIndex) ? k : (k+1);
														arrDBStartEndSyncID[i][targetIndex][0] = arrTargetDBStartEndSyncID[k][0];
														arrDBStartEndSyncID[i][targetIndex][1] = arrTargetDBStartEndSyncID[k][1];
														arrDBStartEndSyncID[i][targetIndex][2] = arrTargetDBStartEndSyncID[k][2];
														//reset skip flag
														arrDBStartEndSyncID[targetIndex][i][0] = "0";
													}
													
													syncTargetDBIndex = 0;
												}
											}
											else {
												// arrTargetDBId[0] is the target just filled, since
												// the slot index is reset to 0 after each queued
												// target.
												Timestamp currentTXSetTS = ReplicationHandler.getMMRTargetDBMinTXSetTime(
														pubId, srcDBId, arrTargetDBId[0], "_edb_replicator_pub",
														RepConstants.REPLICATION_GROUP.MMR);
												// Without a timestamp the pair is not queued and
												// does not start a partial cycle.
												if (currentTXSetTS != null) {
													//add this partially replicated TxSet & targetDB in orderedTXSetByCreationTS to be processed later
													Map<Long, List<Long>> mapSrcTargetDBId = orderedTXSetByCreationTS.get(currentTXSetTS);
													// Creates the timestamp bucket and source entry on
													// first use; otherwise the target is appended to the
													// existing source's list.
													if (mapSrcTargetDBId == null) {
														mapSrcTargetDBId = new TreeMap<Long, List<Long>>();
														List<Long> listTargetDB = new ArrayList<Long>(1);
														listTargetDB.add(arrTargetDBId[0]);
														mapSrcTargetDBId.put(srcDBId, listTargetDB);
														orderedTXSetByCreationTS.put(currentTXSetTS, mapSrcTargetDBId);
													}
													else {
														if (mapSrcTargetDBId.containsKey(srcDBId)) {
															List listTargetDBId = mapSrcTargetDBId.get(srcDBId);
															listTargetDBId.add(arrTargetDBId[0]);
														}
														else {
															List<Long> listTargetDB = new ArrayList<Long>(1);
															listTargetDB.add(arrTargetDBId[0]);
															mapSrcTargetDBId.put(srcDBId, listTargetDB);
														}
													}
													if (performPartialTxSetSyncCycle == false) {
														performPartialTxSetSyncCycle = true;
													}
												}											
												syncTargetDBIndex = 0;
											}
										} 
										catch (Exception ex) {
											// One FAILED entry is written per target slot filled
											// so far for this source.
											log.log(Level.WARNING, ex.getMessage(), ex);
											for (int dbIndex = 0; dbIndex < syncTargetDBIndex; dbIndex++) {
												arrSyncResults[count++] = RepConstants.REPLICATION_STATUS.FAILED;
											}
										}
									}
								}
							}
						}
						catch (Exception ex) {
							// A failure for this source fills n entries from count: NOT_APPLICABLE
							// for the source itself and FAILED for every other node.
							for (int dbIndex = 0; dbIndex < mmrPubGroupList.size(); dbIndex++) {
								if (srcDBId == mmrPubGroupList.get(dbIndex).getDBId())
									arrSyncResults[count++] = RepConstants.REPLICATION_STATUS.NOT_APPLICABLE;
								else
									arrSyncResults[count++] = RepConstants.REPLICATION_STATUS.FAILED;
							}
							log.log(
									Level.WARNING,
									"Skipping Synchronize replication for master node {0}...",
									pubDBInfo);
							log.log(Level.WARNING, "Reason: {0}", ex.getMessage());
							log.log(Level.WARNING, "Stacktrace: ", ex);
						}
					}

					// WAL mode always ends after this single pass; the finally block then shuts
					// the executor down.
					if (isWALStreaming) {
						// Invoke tasks for concurrent execution
						if (nodeSyncTaskList.size() > 0 ) {
							// invokeAll blocks until every task has finished, and the returned
							// futures follow the order of nodeSyncTaskList.
							List<Future<RepConstants.REPLICATION_STATUS[]>> nodeSyncTaskResultList = nodeSyncTaskExecuter.invokeAll(nodeSyncTaskList);
							int i = 0;
							for (Future<RepConstants.REPLICATION_STATUS[]> futureNodeSyncTaskResult : nodeSyncTaskResultList) {
						        try {
						        	RepConstants.REPLICATION_STATUS[] nodeSyncTaskResult = futureNodeSyncTaskResult.get();
									// Each task's statuses are copied into the row starting at i *
									// n, where i counts tasks in submission order.
									System.arraycopy(nodeSyncTaskResult, 0, arrSyncResults, (i++ * mmrPubGroupList.size()), nodeSyncTaskResult.length);
						        } 
						        catch (InterruptedException | ExecutionException ie) {
						        	syncError = true;
									// A task that failed gets FAILED in the first entry of its
									// row.
									arrSyncResults[i++ * mmrPubGroupList.size()] = RepConstants.REPLICATION_STATUS.FAILED;
									log.log(Level.WARNING, MessageFormat.format("The data replication task terminated abnormally. Reason {0}", ie.getMessage()));	
						        }
						    }
							// clear the status map
							nodeSyncTasksStatus.clear();
						}
						
						// we're done with target DB group replication
						return arrSyncResults;
					}
					
					if (performPartialTxSetSyncCycle == true) { //handle partial TxSets in current run
						// Timestamps are visited in ascending order, so older partial TxSets are
						// synced before newer ones; each target is synced singly with zeroed sync
						// ids and the partial flag set.
						for (Map.Entry entryOrderedTXSet : orderedTXSetByCreationTS.entrySet()) {
							Map<Long, List<Long>> mapSrcTargetDBId = (Map<Long, List<Long>>) entryOrderedTXSet.getValue();
							for (Map.Entry<Long, List<Long>> entryMapSrcTargetDBId : mapSrcTargetDBId.entrySet()) {
								long srcDBId = entryMapSrcTargetDBId.getKey();
								List<Long> listTargetDBId = entryMapSrcTargetDBId.getValue();
								for (Long targetDBId : listTargetDBId) {
									DBConnInfo targetDBConnInfo = PublisherDAO.getPubDBConnInfo(targetDBId);
									RepConstants.REPLICATION_STATUS[] arrTargetDBRepStatus = new RepConstants.REPLICATION_STATUS[1];
									try {
										publisher.synchronize(srcDBId, new Long[] {targetDBId}, new String[] {pubName},
												new Long[] {pubId}, pubId, new String[] {targetDBConnInfo.getHost()},
												new String[] {String.valueOf(targetDBConnInfo.getPort())},
												new String[] {targetDBConnInfo.getDatabase()}, new String[] {targetDBConnInfo.getUser()},
												new String[] {targetDBConnInfo.getDecryptedPassword()},
												publication.getDatabaseMode(), 
												false, true, false, 
												arrMgmtSrvrConnInfo,
												RepConstants.REPLICATION_GROUP.MMR,
												arrTargetDBRepStatus,
												new String[][] {{"0", "0", "0"}},
												true, false);
									}
									catch (Exception ex) {
										// A failing pair is only logged; its result entry is not
										// changed.
										log.log(Level.WARNING, ex.getMessage(), ex);
									}
								}
							}
						}	

						// After partial replays, every entry still unset or NOT_APPLICABLE,
						// diagonal ones included, is reported as SUCCESS.
						for (int index = 0; index < arrSyncResults.length; index++) {
							if (arrSyncResults[index] == null || arrSyncResults[index] == RepConstants.REPLICATION_STATUS.NOT_APPLICABLE) {
								arrSyncResults[index] = RepConstants.REPLICATION_STATUS.SUCCESS;
							}
						}
						
						// Emptied so the next pass starts with no queued partial work.
						orderedTXSetByCreationTS.clear();
					}

					if (replicateNewTxSet) {
						//check if there are more TxSets to be replicated in current session
						for (int dbIndex = 0; dbIndex < mmrPubGroupList.size(); dbIndex++) {							
							PubDBNode pubDBNode = mmrPubGroupList.get(dbIndex);
							Connection dbConn = null;
							try {
								dbConn = ConnectionManager.getInstance().getPublisherConnection(pubDBNode.getDBId()).getConnection();								
								// A result other than -1 is treated as a newly created TxSet on
								// this node.
								nextTxSetID = publisher.createTxSet(dbConn, publication, RepConstants.REPLICATION_GROUP.MMR);

								if (nextTxSetID != -1) {
									// Sync ids are looked up against one other node: the first
									// node, or the last node when this is the first.
									PubDBNode targetPubDBNode = mmrPubGroupList.get((dbIndex > 0) ? 0 : (mmrPubGroupList.size()-1));
									long[] txSetSyncIds = replicationHandler.loadTxSetSyncIdRange(dbConn, "_edb_replicator_pub",
											RepConstants.REPLICATION_GROUP.MMR, nextTxSetID, targetPubDBNode.getDBId());
									//skip this one if both sync ids are -1
									if (txSetSyncIds[0] == -1 && txSetSyncIds[1] == -1) {
										log.log(Level.FINE,
												"dbIndex: {0} ,nextTxSetID: {1} related with tx monitor, hence skipping!", 	
												new Object[]{dbIndex, nextTxSetID});
										// Resetting to -1 keeps this TxSet from triggering another
										// pass; the scan moves on to the next node.
										nextTxSetID = -1;
										continue;
									}
									
									String pubDBInfo = PublisherDAO.getPubDBConnInfo(pubDBNode.getDBId()).getDBIdentity();
									log.log(Level.INFO,
											"A new tx set # {0} is available on {1} at the end of current replication cycle.", 
											new Object[] {nextTxSetID, pubDBInfo});
									// One new TxSet is enough to start another pass, so the
									// remaining nodes are not checked.
									break;
								}							
							} 
							catch (SQLException sqle) {
								// A connection or query failure on one node only skips that node's
								// check.
								log.warning(sqle.getMessage());					
							} 
							finally {
								RREPConnection.closeConnection(dbConn);			
							}
						}
					}
				} while (nextTxSetID != -1);
				
				// Shadow table history is removed only when post-sync clean up is on and the last
				// run recorded rows for the n * (n - 1) source/target pairs, e.g. 6 pairs in a
				// three-node cluster.
				if (ReplicationHandler.isPostSyncShadowTableCleanUp()) {
					long rowCountShadowTableHistory = RepStatMonitor.getInstance().
							getLastPubRepRunRowCounts(pubId, (mmrPubGroupList.size() * (mmrPubGroupList.size() -1)));
					if (rowCountShadowTableHistory > 0) {
						//safe to delete shadow table hisotory for all TxSets being replicated into all nodes
						publisher.removeMMRClusterShadowTableHistory(pubId);
					}
				}
			}
		} catch (Exception ex) {
			// The cause is wrapped so callers see a RepException.
			syncError = true;
			throw new RepException(ex);
		} finally {
			try {
				// The nested finally makes sure the publication is unlocked and syncInProgress
				// reset even if the executor shutdown throws.
				shutdownNodeSyncTaskExecutor();
			}
			finally {
				if (publication != null) {
					publication.unlockSync("MMR synchronize");
					// sync event has ended, now set the flag to proceed the conflict thread
					// execute this in finally clause so that it is reset on every exit path
					syncInProgress = false;
				}
			}
			
			Level logLevel = Level.INFO;
			String syncLogMessage = "Synchronize replication for publication {0} across MMR cluster completed";
			
			// Early returns (DDL change, pending snapshot) leave syncError false and are logged as
			// successful.
			if (!syncError) {
				syncLogMessage = syncLogMessage + " successfully.";
			}
			else {
				logLevel = Level.WARNING;
				syncLogMessage = syncLogMessage + " with errors.";
			}
			log.log(logLevel, syncLogMessage, pubName);
		}

		return arrSyncResults;
	}

	/*
	 * Conflict Detection routines start from here...
	 */
	
	private class ConflictTxSet {		
		/**
		 * Pairs a TxSet with the publication database it came from and the publication id, which
		 * the detector uses to pick a WALDataController and statistics.
		 */
		private final Long pubDBId;
		private final Long pubId;
		private final TxSet txSet;
		
		ConflictTxSet (final Long pubDBId, final Long pubId, final TxSet txSet) {
			this.pubDBId = pubDBId;
			this.pubId = pubId;
			this.txSet = txSet;
		}
		
		final Long getPubDbId() {
			return pubDBId;
		}
		
		final Long getPubId() {
			return pubId;
		}
		
		TxSet getTxSet () {
			return txSet;
		}
	}
	
	/**
	 * Walks the queue's iterator and removes every element whose TxSet equals the given one; a
	 * pool that was never created means nothing was ever submitted.
	 */
	public void removeTxSetForConflictDetection (TxSet txSetToRemove) {
		if (conflictTxSetPool == null) {
			log.log(Level.CONFIG, "The conflictTxSetPool is not initialized!");
			return;
		}
		
		Iterator<ConflictTxSet> iter = conflictTxSetPool.iterator();
		while (iter.hasNext() ) {
			ConflictTxSet conflictTxSet = iter.next();
			TxSet poolTxSet = conflictTxSet.getTxSet();
			if (poolTxSet.equals(txSetToRemove)) {
				log.log(Level.CONFIG, "Removing TxSet {0} from Pub DB {1} submitted for Conflict Detection...", new Object[] {poolTxSet.getTxSetID(), conflictTxSet.getPubDbId()});
				conflictTxSetPool.remove(conflictTxSet);
			}
		}		
	}
		
	public void submitTxSetForConflictDetection (final Long pubDBId, final Long pubId, final TxSet txSet) {
		// start the conflict detector
		if (conflictDetectorExecutor == null) {
			// The first call creates the pool and a single-thread executor running one
			// ConflictDetector; the second null check under the lock keeps concurrent first
			// callers from creating two.
			synchronized (conflictDetectionLock) {
				if (conflictDetectorExecutor == null) {
				conflictTxSetPool = new LinkedBlockingQueue<ConflictTxSet>();
				conflictDetectorExecutor = Executors.newFixedThreadPool(1);
				// single instance, hence safe to use queue
				conflictDetectorExecutor.submit(new ConflictDetector());
				}
			}
		}
		
		log.log(Level.INFO, "Submitting TxSet {0} from Pub DB {1} for Conflict Detection...", new Object[] {txSet.getTxSetID(), pubDBId});
		try {
			// put does not block on this unbounded queue; the detector is woken only if it
			// reported itself waiting, and it still does not proceed until a sync is in progress.
			conflictTxSetPool.put(new ConflictTxSet (pubDBId, pubId, txSet));
			if (conflictDetectorWaiting == true) {
				notifyConflictDetection();
			}
		} 
		catch (Exception ex) {
			log.log(Level.SEVERE,
					"Unexpected exception occurred performing submitting Tx set {0} from Pub DB {1} for conflict detection. Error: {2}", 
					new Object[] {String.valueOf(txSet.getTxSetID()), String.valueOf(pubDBId), ex.getMessage()});				
		}		
	}
	
	/**
	 * Runs forever on the detector executor's single thread; although it extends Thread, it is
	 * submitted as a task, so run executes on the executor's thread.
	 */
	private class ConflictDetector extends Thread {
		
		@Override
		public void run () {
			Thread.currentThread().setName("Conflict Detector");
			ConflictTxSet conflictTxSet = null;
			boolean retry = false;
			int conflictTxSetPoolSizeAtStartup = 0;
			int currentSessionProcessedTxSetCount = 0;
			
			while (true) {
				try {
					synchronized (conflictDetectionLock) {
						// Both counters start at 0, so the first pass always waits. After each
						// wake-up the current pool size becomes this session's quota, and the
						// thread keeps waiting until a sync is in progress and the quota is not
						// used up; waking with 3 queued TxSets lets it process 3 before waiting
						// again.
						while ((syncInProgress == false)  //still sync is not started, hence wait here OR
								|| (currentSessionProcessedTxSetCount == conflictTxSetPoolSizeAtStartup)) { //syncInProgress, but all new TxSets are processed by Conflict Detection, hence wait here							
							log.log(Level.INFO, "Conflict detection thread is blocked waiting for {0}...", 
									new Object[] {syncInProgress ? "Tx Set availability" : "Sync event"});
							conflictDetectorWaiting = true;
							// Released by notifyAll from synchronize or notifyConflictDetection.
							conflictDetectionLock.wait();
							// we're out of blocked state, take the current pool size for this session
							conflictTxSetPoolSizeAtStartup = conflictTxSetPool.size();
							// reset currentSessionProcessedTxSetCount
							currentSessionProcessedTxSetCount = 0;
							log.log(Level.INFO, "Conflict detection thread resumed to process {0} new Tx Sets...", new Object[] {conflictTxSetPoolSizeAtStartup});
						}						
					}
					
					
					// If an earlier TxSet attempt is to be retried then do it with the
					// paused instance of conflictTxSet; no need to go for a new TxSet from pool.
					if ( !retry ) {						
						// take blocks if the queue holds fewer TxSets than the quota, e.g. after
						// removeTxSetForConflictDetection removed counted entries.
						conflictTxSet = conflictTxSetPool.take();
					}
					else {
						retry = false;
					}
					
					// A retried TxSet is processed again from the start with freshly loaded WAL
					// state.
					Long txSetPubDBId = conflictTxSet.getPubDbId();
					WALDataController walController = WALDataController.getInstance(txSetPubDBId, RepConstants.REPLICATION_GROUP.MMR);
				
					// The source's WAL transaction range; its end entry is stored as the last
					// conflict-processed transaction once all targets are done.
					WALTx[] srcDBWALTxRange = walController.getTxRange(true);
						
					List<Long> targetDBList = walController.getTargetDBList();
					Map<Long, List<Long>> targetDBTxSetMap = walController.getTargetDBTxSetMap();
					
					TxSet txSet = conflictTxSet.getTxSet();
					log.log(Level.INFO, "Performing Conflict Detection for Tx Set {0} with size {1} from Pub DB {2}...",
							new Object[] {String.valueOf(txSet.getTxSetID()), String.valueOf(txSet.getTxSize()), String.valueOf(txSetPubDBId)});
					txSet.setConflictProcessStatus(RepConstants.CONFLICT_PROCESS_STATUS.IN_PROGRESS);
					// Conflict detection runs only against other nodes whose TxSet mapping
					// includes this TxSet id.
					for (int i = 0; i < targetDBList.size(); i++) {
						Long targetDBId = targetDBList.get(i);
						if (targetDBId.equals(txSetPubDBId)) {
							//skip source DB
							continue;
						}
						if (targetDBTxSetMap.get(targetDBId) == null || (!targetDBTxSetMap.get(targetDBId).contains(txSet.getTxSetID()))) {
							continue;
						}
						
						log.log(Level.INFO, "Performing Conflict Detection against target DB {0}...", String.valueOf(targetDBId));
						
						PubRepStat pubRepStat = RepStatMonitor.getInstance().getPubRepStat(conflictTxSet.getPubId());
						
						ArrayList<TxQuery> sourceDBTxList = walController.setupSourceDBTxList(txSet, pubRepStat);
						walController.performConflictDetection(sourceDBTxList, srcDBWALTxRange, targetDBId, pubRepStat);
					}
					// Counted only on success, so a retried TxSet counts once toward the session
					// quota.
					currentSessionProcessedTxSetCount++;
					log.log(Level.INFO, "Finished performing Conflict Detection for Tx Set {0} from Pub DB {1}.", 
							new Object[] { txSet.getTxSetID(), txSetPubDBId });
					walController.setLastWALTxWithConflictProcessed(srcDBWALTxRange[1]);
					// READY is set only after every relevant target was checked; on an exception
					// the status is left as it was and the same TxSet is retried.
					txSet.setConflictProcessStatus(RepConstants.CONFLICT_PROCESS_STATUS.READY);
				} catch (Error err) {
					// Errors and exceptions both keep the worker alive and make the next iteration
					// retry the same TxSet instead of taking a new one.
					retry = true;
					log.log(Level.SEVERE, MessageFormat.format("ConflictDetector thread encountered an error. Reason: {0}", 
							((err == null) ? "Error is null" : err.getMessage())), err);
					continue;
				}
				catch (Exception ex) {
					retry = true;
					log.log(Level.SEVERE,
							"Unexpected exception occurred performing Conflict Detection. Stacktrace: ", ex);
					continue;
				}
			}
		}
	}

	/**
	 * Notify the Conflict Detector thread if it is waiting for new TxSet.
	 */
	public void notifyConflictDetection () {
		// Clearing the waiting flag under the lock means later submissions do not signal again
		// until the detector sets it back before its next wait.
		synchronized (conflictDetectionLock) {
			log.log(Level.INFO, "Sending notify() signal to conflict detection thread...");
			conflictDetectorWaiting = false;
			conflictDetectionLock.notifyAll();
		}
	}
	
	/**
	 * Checks whether conflict detector thread is waiting for new TxSet.
	 * @return true if the conflict detector thread is waiting else false
	 */
	public boolean conflictDetectorWaiting () {
		// Read without locking; the field is volatile, so the latest value written by any thread
		// is seen.
		return conflictDetectorWaiting;
	}	
}
