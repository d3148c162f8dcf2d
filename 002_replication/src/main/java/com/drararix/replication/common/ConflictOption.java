/*
 * Holds the conflict-handling settings for one table: a primary and a standby resolution strategy,
 * an alert type, a column scope, a custom handler procedure name and a pudID. Equality and hashing
 * both cover all seven fields, and a null field equals only a null field. Two options with the
 * same settings therefore behave as the same key in hash-based collections.
 */
package com.drararix.replication.common;

import com.drararix.replication.common.Conflict.RESOLUTION_STRATEGY;

import java.io.Serializable;

public class ConflictOption implements Serializable   {
	private static final long serialVersionUID = -165145945684900292L;
	private long table_id;
	private RESOLUTION_STRATEGY resolutionStrategy;
	private String alertType;
	private String columnScope; 
	private RESOLUTION_STRATEGY standByResolutionStrategy;
	private String customHandlerProcName;
	
	private long pudID;
	
	
	public ConflictOption() {}
	
	/**
	 * pudID is not a constructor argument and stays 0 until setPudID is called.
	 */
	public ConflictOption(long table_id, RESOLUTION_STRATEGY resolutionStrategy, 
			  String alterType, String columnScope,  
			  RESOLUTION_STRATEGY standByResolutionStrategy, String customHandlerProcName) {
		this.table_id = table_id;
		this.resolutionStrategy = resolutionStrategy;
		this.alertType = alterType;
		this.columnScope = columnScope;
		this.standByResolutionStrategy = standByResolutionStrategy;
		this.customHandlerProcName = customHandlerProcName;
	}

	public long getPudID() {
		return pudID;
	}

	public void setPudID(long pudID) {
		this.pudID = pudID;
	}
	
	public RESOLUTION_STRATEGY getResolutionStrategy() {
		return resolutionStrategy;
	}
	public void setResolutionStrategy(RESOLUTION_STRATEGY ResolutionStrategy) {
		this.resolutionStrategy = ResolutionStrategy;
	}
	public String getAlertType() {
		return alertType;
	}
	public void setAlertType(String alertType) {
		this.alertType = alertType;
	}
	public String getColumnScope() {
		return columnScope;
	}
	public void setColumnScope(String columnScope) {
		this.columnScope = columnScope;
	}
	public RESOLUTION_STRATEGY getStandByResolutionStrategy() {
		return standByResolutionStrategy;
	}
	public void setStandByResolutionStrategy(RESOLUTION_STRATEGY standByResolutionStrategy) {
		this.standByResolutionStrategy = standByResolutionStrategy;
	}

	public long getTable_id() {
		return table_id;
	}

	public void setTable_id(long table_id) {
		this.table_id = table_id;
	}
	public String getCustomHandlerProcName() {
		return customHandlerProcName;
	}
	public void setCustomHandlerProcName(String customHandlerProcName) {
		this.customHandlerProcName = customHandlerProcName;
	}
	
	/**
	 * The cast makes the compiler pick the equals(ConflictOption) overload, so this call does not
	 * call itself again. Any other object, including null, is unequal.
	 */
	@Override
	public boolean equals(Object obj) {
		if(obj instanceof ConflictOption)
			return this.equals((ConflictOption)obj);
		else
			return false;
	}
	
	/**
	 * Folds each long into an int by XOR of its high and low halves, (int)(x ^ (x >>> 32)). It
	 * then mixes every field in with the multiplier 31, with a null field adding 0. Objects equal
	 * under equals(ConflictOption) therefore get equal hashes.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (table_id ^ (table_id >>> 32));
		result = prime * result + ((resolutionStrategy == null) ? 0 : resolutionStrategy.hashCode());
		result = prime * result + ((alertType == null) ? 0 : alertType.hashCode());
		result = prime * result + ((columnScope == null) ? 0 : columnScope.hashCode());
		result = prime * result + ((standByResolutionStrategy == null) ? 0 : standByResolutionStrategy.hashCode());
		result = prime * result + ((customHandlerProcName == null) ? 0 : customHandlerProcName.hashCode());
		result = prime * result + (int) (pudID ^ (pudID >>> 32));
		return result;
	}
	
	/**
	 * Compares field by field and returns false at the first difference.
	 */
	public boolean equals(ConflictOption other) {
		if (this == other)
			return true;
		if (other == null)
			return false;
		// Exact class check, so a subclass instance never equals a ConflictOption, even with
		// identical fields.
		if (getClass() != other.getClass())
			return false;
		if(table_id != other.getTable_id())
			return false;
		if (resolutionStrategy == null) 
		{
			if (other.getResolutionStrategy() != null)
				return false;
		} else if (!resolutionStrategy.equals(other.getResolutionStrategy()))
			return false;
		if(alertType == null)
		{
			if(other.getAlertType() != null)
				return false;
		} else if ( !alertType.equals(other.getAlertType()))
			return false;
		if(columnScope == null)
		{
			if(other.getColumnScope() != null)
				return false;
		} else if ( !columnScope.equals(other.getColumnScope()))
			return false;
		
		
		if(standByResolutionStrategy == null)
		{
			if(other.getStandByResolutionStrategy() != null)
				return false;
		} 
		else if (!standByResolutionStrategy.equals(other.getStandByResolutionStrategy()))
			return false;
		
		if(customHandlerProcName == null)
		{
			if(other.getCustomHandlerProcName() != null) //customhandlerProc is null
				return false;
		}
		else if ( !customHandlerProcName.equals(other.getCustomHandlerProcName()))
			return false;
		
		// pudID takes part in equality, so two options for the same table that differ only in
		// pudID are distinct.
		if(pudID != other.getPudID())
			return false;
		return true;
	}
}
