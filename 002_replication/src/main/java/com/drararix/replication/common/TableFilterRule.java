/*
 * Links one table filter, by filter id, to one target database or subscription id, and adds flags
 * for skipping the table and for whether the rule is applied, plus the update mode it acts on. Two
 * rules are equal when both ids match.
 */
package com.drararix.replication.common;

import java.io.Serializable;

public class TableFilterRule implements Serializable {
	
	private static final long serialVersionUID = -1647143181707850428L;

	private long filterID;
	private long targetDbIdOrSubId;
	private boolean skipTable;
	/**
	 * New rules start applied and in INSERT mode, while a new TableFilter starts with applied
	 * false.
	 */
	private boolean applied = true;
	private TableFilter.TABLE_FILTER_UPDATE_MODE updateMode = TableFilter.TABLE_FILTER_UPDATE_MODE.INSERT;

	public TableFilter.TABLE_FILTER_UPDATE_MODE getUpdateMode() {
		return updateMode;
	}

	public void setUpdateMode(TableFilter.TABLE_FILTER_UPDATE_MODE updateMode) {
		this.updateMode = updateMode;
	}

	public TableFilterRule(long filterID, long targetDbIdOrDubId) {
		this.filterID = filterID;
		this.targetDbIdOrSubId = targetDbIdOrDubId; 
	}
	

	public long getFilterID() { return filterID;	}
	public void setFilterID(long filterID) { this.filterID = filterID; }
	
	/**
	 * One field holds either a target database id or a subscription id, and this getter returns it
	 * whichever it is.
	 */
	public long getTargetDBID() { return targetDbIdOrSubId; }
	public void setTargetDBID(long targetDBID) { this.targetDbIdOrSubId = targetDBID; }

	/**
	 * @return the skipTable
	 */
	public boolean isSkipTable() {
		return skipTable;
	}

	/**
	 * @param skipTable the skipTable to set
	 */
	public void setSkipTable(boolean skipTable) {
		this.skipTable = skipTable;
	}
	
	public boolean isApplied() { return applied; }
	public void setApplied(boolean applied) { this.applied = applied; }

	@Override
	public boolean equals(Object o) {
		if(o instanceof TableFilterRule) {
			return ((((TableFilterRule)o).getFilterID() == this.getFilterID())&&(((TableFilterRule)o).getTargetDBID() == this.getTargetDBID())); 
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Hashing the sum of both ids agrees with equals, because equal rules have equal sums.
		// Pairs such as (1,2) and (2,1) share a hash but still compare unequal.
		return Long.valueOf(getFilterID()+getTargetDBID()).hashCode();
	}
}
