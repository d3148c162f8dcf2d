package com.drararix.replication.backend.dao.publisher;

import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.frontend.proxy.SubscriptionServiceProxy;

import java.util.concurrent.Callable;

/**
 * Synchronization task used to perform SMR synchronization.
 */
public class SMRSynchronizationTask implements Callable<RepConstants.REPLICATION_STATUS[]> 
{
	/** Subscription proxy */
	private final SubscriptionServiceProxy subProxy;

	/** Subscription database id */
	private final long dbId;

	/** Subscription name */
	private final String subName;

	/**
	 * Creates SMR synchronization task.
	 * 
	 * @param subProxy Subscription proxy
	 * @param dbId Subscription database id
	 * @param subName Subscription name
	 */
	public SMRSynchronizationTask(SubscriptionServiceProxy subProxy, long dbId, String subName) {
		this.subProxy = subProxy;
		this.dbId = dbId;
		this.subName = subName;
	}

	@Override
	public RepConstants.REPLICATION_STATUS[] call() throws Exception 
	{
		// The pool thread keeps this name after the task returns; it is never restored.
		Thread.currentThread().setName("SMR Sync Task");
		// The database mode is looked up when the task runs, not when it is built. Any exception
		// from synchronize reaches the caller through Future.get.
		return subProxy.synchronize(subProxy.getDatabaseMode(dbId), subName);
	}
}
