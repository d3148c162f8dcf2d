/*
 * Mutable holder for one replication event, with its id, source and target database ids, data as a
 * string, type from RepConstants.EventType and a timestamp, set and read only through plain
 * getters and setters.
 */
package com.drararix.replication.common;

import com.drararix.replication.backend.RepConstants;

import java.util.Date;

public class SyncEvent {
	private long eventId;
	private long sourceId;
	private long targetDBId;
	private String eventData;
	private RepConstants.EventType eventType;
	/**
	 * The Date is kept by reference: the setter stores the caller's object and the getter returns
	 * it, so changing that Date later changes this event's time too.
	 */
	private Date eventTime;
	
	public String getEventData() {
		return eventData;
	}
	public void setEventData(String event_data) {
		this.eventData = event_data;
	}
	public long getEventId() {
		return eventId;
	}
	public void setEventId(long event_id) {
		this.eventId = event_id;
	}
	public Date getEventTime() { return eventTime;	}
	public void setEventTime(Date event_time) { this.eventTime = event_time; }
	
	public RepConstants.EventType getEventType() {
		return eventType;
	}
	public void setEventType(RepConstants.EventType event_type) {	this.eventType = event_type; }
	public long getSourceId() {	return sourceId; }
	public void setSourceId(long source_id) { this.sourceId = source_id; }
	public long getTargetDBId() { return targetDBId; }
	public void setTargetDBId(long target_db_id) { this.targetDBId = target_db_id; }
}
