/*
 * Records one publication database's id, whether it is the MDN, and its initial snapshot status
 * code, and answers from that code whether the initial snapshot has completed or is still in
 * progress.
 */
package com.drararix.replication.backend.dao.publisher;

public class PubDBNode {
	
	private final long dbId;
	private boolean isMDN = false;
	private String initialSnapshotStatus = "N";
	
	public PubDBNode(final long dbId, final boolean isMDN, final String initialSnapshotStatus ) {
		this.dbId = dbId;
		this.isMDN = isMDN;
		this.initialSnapshotStatus = initialSnapshotStatus;
	}
	
	public long getDBId() {
		return this.dbId;
	}
	
	public boolean isMDN() {
		return this.isMDN;
	}
	
	public String getInitialSnapshotStatus() {
		return this.initialSnapshotStatus;
	}
	
	/**
	 * Any status other than "N" or "I", compared case-insensitively, counts as completed; a null
	 * status throws NullPointerException here and in hasInitialSnapshotInProgress.
	 */
	public boolean hasInitialSnapshotCompleted() {
		return (!this.initialSnapshotStatus.equalsIgnoreCase("N") && !this.initialSnapshotStatus.equalsIgnoreCase("I"));
	}
	
	public boolean hasInitialSnapshotInProgress() {
		return (this.initialSnapshotStatus.equalsIgnoreCase("I"));
	}
	
}
