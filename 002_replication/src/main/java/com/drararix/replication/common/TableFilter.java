package com.drararix.replication.common;

import java.io.Serializable;

public class TableFilter implements Serializable {
	
	private static final long serialVersionUID = -7625016679364148105L;

	public enum TABLE_FILTER_UPDATE_MODE { INSERT, UPDATE, DELETE};
	
	private long filterID;
	private String filterName;
	private String filterClause;
	private long tableID;
	private String tableName;
	
	private TABLE_FILTER_UPDATE_MODE updateMode = TABLE_FILTER_UPDATE_MODE.INSERT;
	
	private boolean applied;
	public boolean isApplied() { return applied; }
	public void setApplied(boolean applied) { this.applied = applied; }
	
	public TableFilter(String tableName, String filterName, String filterClause) {
		this.tableName = tableName;
		this.filterName = filterName;
		this.filterClause = filterClause;
	}
	
	public TableFilter(long filterID) {
		this.filterID = filterID;
	}
	
	/**
	 * @return the tableName
	 */
	public String getTableName() {
		return tableName;
	}
	/**
	 * @param tableName the tableName to set
	 */
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	/**
	 * @return the filterID
	 */
	public long getFilterID() {
		return filterID;
	}
	/**
	 * @param filterID the filterID to set
	 */
	public void setFilterID(long filterID) {
		this.filterID = filterID;
	}
	/**
	 * @return the filterName
	 */
	public String getFilterName() {
		return filterName;
	}
	/**
	 * @param filterName the filterName to set
	 */
	public void setFilterName(String filterName) {
		this.filterName = filterName;
	}
	/**
	 * @return the filterClause
	 */
	public String getFilterClause() {
		return filterClause;
	}
	/**
	 * @param filterClause the filterClause to set
	 */
	public void setFilterClause(String filterClause) {
		this.filterClause = filterClause;
	}
	/**
	 * @return the tableID
	 */
	public long getTableID() {
		return tableID;
	}
	/**
	 * @param tableID the tableID to set
	 */
	public void setTableID(long tableID) {
		this.tableID = tableID;
	}

	/**
	 * @return the updateMode
	 */
	public TABLE_FILTER_UPDATE_MODE getUpdateMode() {
		return updateMode;
	}

	/**
	 * @param updateMode the updateMode to set
	 */
	public void setUpdateMode(TABLE_FILTER_UPDATE_MODE updateMode) {
		this.updateMode = updateMode;
	}

	@Override
	public String toString() {
		return String.format("FilterName:%s\tFilterClause:%s", filterName, filterClause);
	}
	
	/****
	 * Either Override both hashCode and equals or neither. This class overrides both;
	 * filters are identified by their filter ID only.
	 */
	@Override
	public int hashCode() {
		int hash = 7;
	    hash = 53 * hash + (Long.valueOf(this.filterID).hashCode());
	    return hash;
	}
	
	@Override
	public boolean equals(Object o) {
		if(o instanceof TableFilter) {
			return (((TableFilter)o).getFilterID() == this.getFilterID() );			
		}
		return false;
	}
}
