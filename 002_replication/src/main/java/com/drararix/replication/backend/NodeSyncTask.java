/*
 * Runs one WAL synchronization pass for a single source node as a Callable, so it can be handed to
 * an executor and its status array collected from the returned future. call() builds a
 * WALDataController for the source node, runs synchronize and returns its statuses. In every
 * outcome, success or exception, it then reports this node's sync task as TERMINATED to the
 * MMRReplicationController singleton. Exceptions from the controller are not caught here; they
 * reach whoever reads the future.
 */
package com.drararix.replication.backend;

import com.drararix.replication.backend.dao.publisher.IPublisher;
import com.drararix.replication.backend.dao.publisher.PublisherDAO;
import com.drararix.replication.backend.metadata.Publication;
import com.drararix.replication.backend.wal.WALDataController;
import com.drararix.replication.common.DBConnInfo;

import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This task is responsible for initiating the Source Node Synchronization for the
 * specified Source Node. When it ends, its status is marked as terminated in
 * MMRReplicationController.
 *
 */
public class NodeSyncTask implements Callable<RepConstants.REPLICATION_STATUS[]>
{
	private static final Logger logger=Logger.getLogger(NodeSyncTask.class.getName());
	
	private final IPublisher publisher;
	private final long srcDBId;
	private final Publication publication;
	private final DBConnInfo pubDBInfo;
	private final RepConstants.REPLICATION_GROUP repGroup;
	
	public NodeSyncTask(IPublisher publisher, Publication publication, long srcDBId, DBConnInfo pubDBInfo,
			RepConstants.REPLICATION_GROUP repGroup)
	{
		this.publisher = publisher;
		this.publication = publication;
		this.srcDBId = srcDBId;
		this.pubDBInfo = pubDBInfo;
		this.repGroup = repGroup;
	}

	@Override
	public RepConstants.REPLICATION_STATUS[] call() throws Exception {

		logger.log(Level.INFO, "Node sync task starting for source node id {0}...", srcDBId);
		// Renaming the pooled thread makes log lines and thread dumps show this task while it
		// runs.
		Thread.currentThread().setName("Node Sync Task");
		
		WALDataController walDataController;
		RepConstants.REPLICATION_STATUS[] repStatus;
		try
		{
			// The controller is built from the connection info looked up for srcDBId through
			// PublisherDAO, always in the MMR replication group.
			walDataController = WALDataController.getInstance(publisher, publication, 
					PublisherDAO.getPubDBConnInfo(srcDBId), RepConstants.REPLICATION_GROUP.MMR);
			
			repStatus = walDataController.synchronize(null, null, 
					publisher.getPublicationDBType(), null, null, true, null, false, null);
			logger.log(Level.INFO, "Node sync task completed for source node id {0}...", srcDBId);
			return repStatus;
		}
		finally
		{
			// Because this runs in finally, the node is marked terminated even when getInstance or
			// synchronize throws. A failed pass therefore never leaves the node looking busy.
			MMRReplicationController.getInstance().updateNodeSyncTaskStatus(srcDBId,
					RepConstants.NODE_SYNC_TASK_STATUS.TERMINATED);
		}
	}
}
