/*
 * Holds one filtered transaction as a sync ID plus a filter-criteria marker string. Equality and
 * hashing use only the sync ID, so the marker never affects lookups in sets or maps.
 */
package com.drararix.replication.backend;

/**
 * This class represents the filtered transactions. Two instances are equal
 * when they have the same sync ID.
 * 
 */
public class FilteredTx
{
	private long rrepSyncID;
	private String filterCriteriaMarker;	
	public FilteredTx(long syncID, String filterCriteriaMarker) {
		rrepSyncID = syncID;
		this.filterCriteriaMarker =  filterCriteriaMarker;
	}
	public long getSyncID() {
		return rrepSyncID;
	}
	public void setSyncID(long syncID) {
		rrepSyncID = syncID;
	}
	public String getFilterCriteriaMarker() {
		return filterCriteriaMarker;
	}
	public void setFilterCriteriaMarker(String filterCriteriaString) {
		this.filterCriteriaMarker = filterCriteriaString;
	}

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof FilteredTx))
        {
            return false;
        }
        FilteredTx targetObject = (FilteredTx) obj;
        return (this.rrepSyncID == targetObject.rrepSyncID);
    }

    @Override
    public int hashCode()
    {
        // Truncating the long to int still agrees with equals, because equal IDs give equal
        // hashes. For example, IDs 1 and 4294967297 both hash to 1 but are not equal. Keep the
        // sync ID unchanged while an instance sits in a hash-based collection.
        return (int) rrepSyncID;
    }
}
