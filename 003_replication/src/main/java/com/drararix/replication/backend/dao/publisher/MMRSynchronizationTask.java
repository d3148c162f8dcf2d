/*
 * Wraps the MMR-group synchronization of one named publication as a Callable, so it can be
 * submitted to an executor and its status array read back from the returned Future.
 */
package com.drararix.replication.backend.dao.publisher;

import com.drararix.replication.backend.RepConstants;

import java.util.concurrent.Callable;

public class MMRSynchronizationTask implements Callable<RepConstants.REPLICATION_STATUS[]> {
	
	private final PublisherDAO publisher;
	private final String pubName;
	
	public MMRSynchronizationTask(final PublisherDAO publisher, final String pubName) {
		this.publisher = publisher;
		this.pubName = pubName;
	}

	@Override
	public RepConstants.REPLICATION_STATUS[] call() throws Exception {
		// This renames the worker thread that runs the task; a pooled thread keeps this name after
		// call returns.
		Thread.currentThread().setName("MMR Sync Task");
		
		return this.publisher.synchronize(pubName, RepConstants.REPLICATION_GROUP.MMR);
	}

}
