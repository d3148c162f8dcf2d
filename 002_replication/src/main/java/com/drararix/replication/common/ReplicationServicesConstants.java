package com.drararix.replication.common;

/**
 * Service status codes. Unknown is -1, and none of these codes is 0.
 */
public interface ReplicationServicesConstants
{

	/** Identifier: Service Status : Not Known */
	public final static int SERVICE_STATUS_NOT_KNOWN = -1;

	/** Identifier: Service Status : Running */
	public final static int SERVICE_STATUS_RUNNING = 1;

	/** Identifier: Service Status : Stopped */
	public final static int SERVICE_STATUS_STOPPED = 2;

}
