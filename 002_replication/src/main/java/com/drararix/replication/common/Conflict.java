/*
 * Describes one replication conflict between a source and a target database on a table: the two
 * database ids and identities, their sync ids, the conflict type and status, and the resolution
 * strategy, winner and result. Nested enums supply display names through toString, short codes
 * through getChar and integer codes through getInt, plus static lookups that turn stored strings
 * or numbers back into constants. The winner is kept only as winDBID, and isSrcDBWon,
 * isTargetDBWon and getWinDBIdentity find the winning side by comparing it with the source and
 * target ids. Every field except the transient shadow table name is serialized.
 */
package com.drararix.replication.common;

import java.io.Serializable;
import java.sql.Timestamp;

public class Conflict implements Serializable {
	/**
	 * A fixed id lets the class change in serialization-compatible ways without earlier serialized
	 * forms being rejected for an id mismatch.
	 */
	private static final long serialVersionUID = 8628728968108193805L;

	/*
	 * Resolution strategy constants
	 */
	public enum RESOLUTION_STRATEGY {
		EARLIEST_TIMSTAMP, 
		LATEST_TIMESTAMP,
		NODE_PRIORITY,
		CUSTOM,
		MANUAL;

		/**
		 * These display names are also the strings that getResolutionStrategy(String) and
		 * getResolutionStrategyCode match, ignoring case, so renaming one changes which inputs
		 * those methods accept.
		 */
		@Override
		public String toString()  {
			switch(this) {
			case EARLIEST_TIMSTAMP:
				return "Earliest Timestamp";
			case LATEST_TIMESTAMP:
				return "Latest Timestamp";
			case NODE_PRIORITY:
				return "Node Priority";
			case CUSTOM:
				return "Custom";
			case MANUAL:
				return "Manual";

			// Unreachable for the five current constants; it throws if a constant is added without
			// a case here.
			default:
				throw new AssertionError("Unknown option: " + this);
			}
		}
		/**
		 * Gives the one-letter code that getResolutionStrategyByCode reads back: NODE_PRIORITY
		 * gives "N", and "n" maps back to NODE_PRIORITY.
		 */
		public String getChar()  {
			switch(this) {
			case EARLIEST_TIMSTAMP:
				return "E";
			case LATEST_TIMESTAMP:
				return "L";
			case NODE_PRIORITY:
				return "N";
			case CUSTOM:
				return "C";
			case MANUAL:
				return "M";

			default:
				throw new AssertionError("Unknown option: " + this);
			}
		}
		/**
		 * Maps a display name back to a constant, ignoring case, so "latest timestamp" gives
		 * LATEST_TIMESTAMP. Null falls back to CUSTOM, and any other unmatched text throws
		 * AssertionError, which is an Error, so a catch (Exception) block does not catch it.
		 */
		public static RESOLUTION_STRATEGY getResolutionStrategy(String resStrategy) {
			if(resStrategy == null)
				return CUSTOM;
			if(resStrategy.equalsIgnoreCase(EARLIEST_TIMSTAMP.toString()))
				return EARLIEST_TIMSTAMP;
			else if(resStrategy.equalsIgnoreCase(LATEST_TIMESTAMP.toString()))
				return LATEST_TIMESTAMP;
			else if(resStrategy.equalsIgnoreCase(NODE_PRIORITY.toString()))
				return NODE_PRIORITY;
			else if(resStrategy.equalsIgnoreCase(CUSTOM.toString()))
				return CUSTOM;
			else if(resStrategy.equalsIgnoreCase(MANUAL.toString()))
				return MANUAL;
			else
				throw new AssertionError("Invalid Resolution Strategy: " + resStrategy);
		}
		/**
		 * Maps a one-letter code back to a constant, and null or whitespace-only input gives
		 * CUSTOM. The trimmed value is used only for the blank test, so a padded code such as " N"
		 * fails every comparison and throws.
		 */
		public static RESOLUTION_STRATEGY getResolutionStrategyByCode(String resStrategy) {
			if(resStrategy == null || "".equals(resStrategy.trim()))
				return CUSTOM;
			if(resStrategy.compareToIgnoreCase(EARLIEST_TIMSTAMP.getChar()) == 0)
				return EARLIEST_TIMSTAMP;
			else if(resStrategy.compareToIgnoreCase(LATEST_TIMESTAMP.getChar()) == 0)
				return LATEST_TIMESTAMP;
			else if(resStrategy.compareToIgnoreCase(NODE_PRIORITY.getChar()) == 0)
				return NODE_PRIORITY;
			else if(resStrategy.compareToIgnoreCase(CUSTOM.getChar())== 0)
				return CUSTOM;
			else if(resStrategy.compareToIgnoreCase(MANUAL.getChar()) == 0)
				return MANUAL;
			else
				throw new AssertionError("Invalid Resolution Strategy: " + resStrategy);
		}
		/**
		 * Converts a display name straight to its one-letter code, so "Node Priority" gives "N";
		 * an unmatched name throws AssertionError.
		 */
		public static String getResolutionStrategyCode(String resStrategy) {
			if(resStrategy.equalsIgnoreCase(EARLIEST_TIMSTAMP.toString()))
				return EARLIEST_TIMSTAMP.getChar();
			else if(resStrategy.equalsIgnoreCase(LATEST_TIMESTAMP.toString()))
				return LATEST_TIMESTAMP.getChar();
			else if(resStrategy.equalsIgnoreCase(NODE_PRIORITY.toString()))
				return NODE_PRIORITY.getChar();
			else if(resStrategy.equalsIgnoreCase(CUSTOM.toString()))
				return CUSTOM.getChar();
			else if(resStrategy.equalsIgnoreCase(MANUAL.toString()))
				return MANUAL.getChar();
			else
				throw new AssertionError("Invalid Resolution Strategy: " + resStrategy);
		}
		/**
		 * The numbers are zero-based and getInt gives the same mapping in reverse: 0 is
		 * EARLIEST_TIMSTAMP and 4 is MANUAL, and any value outside 0 to 4 throws.
		 */
		public static RESOLUTION_STRATEGY getResolutionStrategy(int resStrategy) {
			if(resStrategy == 0)
				return EARLIEST_TIMSTAMP;
			else if(resStrategy == 1)
				return LATEST_TIMESTAMP;
			else if(resStrategy == 2)
				return NODE_PRIORITY;
			else if(resStrategy == 3)
				return CUSTOM;
			else if(resStrategy == 4)
				return MANUAL;
			else
				throw new AssertionError("Unknown option: " + resStrategy);
		}
		/**
		 * These numbers mirror getResolutionStrategy(int); changing one side without the other
		 * breaks the round trip between the two methods.
		 */
		public int getInt() {
			switch(this) {
			case EARLIEST_TIMSTAMP:
				return 0;
			case LATEST_TIMESTAMP:
				return 1;
			case NODE_PRIORITY:
				return 2;
			case CUSTOM:
				return 3;
			case MANUAL:
				return 4;
			default:
				throw new AssertionError("Unknown option: " + this);
			}
		}
	}

	/*
	 * Conflict Status P - Pending, C - Completed, D - Discarded, F - Failed, T - Partially Discarded
	 */
	public enum CONFLICT_STATUS {
		PENDING, 
		COMPLETED,
		DISCARDED,
		FAILED,
		PARTIALLY_DISCARDED;

		/**
		 * Each code is the key that getConflictStatus reads back. PARTIALLY_DISCARDED maps to "T"
		 * because "P" already belongs to PENDING.
		 */
		public String getChar()  {
			switch(this) {
			case PENDING:
				return "P";
			case COMPLETED:
				return "C";
			case DISCARDED:
				return "D";
			case FAILED:
				return "F";
			case PARTIALLY_DISCARDED:
				return "T";

			default:
				throw new AssertionError("Unknown Status: " + this);
			}
		}
		/**
		 * COMPLETED displays as "Resolved", so display names do not round-trip; lookups go through
		 * the one-letter codes only.
		 */
		public String toString()  {
			switch(this) {
			case PENDING:
				return "Pending";
			case COMPLETED:
				return "Resolved";
			case DISCARDED:
				return "Discarded";
			case FAILED:
				return "Failed";
			case PARTIALLY_DISCARDED:
				return "Partially Discarded";
			default:
				throw new AssertionError("Unknown Status: " + this);
			}
		}

		/**
		 * Reads back a getChar code, ignoring case. Null and any unknown code both give null
		 * instead of throwing, so callers must check the result.
		 */
		public static CONFLICT_STATUS getConflictStatus(String conflictStatus) {
			if(conflictStatus == null)
				return null;

			if(conflictStatus.equalsIgnoreCase("P"))
				return CONFLICT_STATUS.PENDING;
			else if(conflictStatus.equalsIgnoreCase("C"))
				return CONFLICT_STATUS.COMPLETED;
			else if(conflictStatus.equalsIgnoreCase("D"))
				return CONFLICT_STATUS.DISCARDED;
			else if(conflictStatus.equalsIgnoreCase("F"))
				return CONFLICT_STATUS.FAILED;
			else if(conflictStatus.equalsIgnoreCase("T"))
				return CONFLICT_STATUS.PARTIALLY_DISCARDED;
			return null;
		}
	}

	/*
	 * Conflict type
	 */
	public enum CONFLICT_TYPE {
		UPDATE_UPDATE, 
		UPDATE_DELETE,
		DELETE_UPDATE,
		DELETE_DELETE,
		INSERT;

		/**
		 * INSERT displays as an insert-insert conflict and is coded "II"; the two-letter codes are
		 * what getConflictType reads back.
		 */
		public String toString()  {
			switch(this) {
			case UPDATE_UPDATE:
				return "Update Update Conflict";
			case UPDATE_DELETE:
				return "Update Delete Conflict";
			case DELETE_UPDATE:
				return "Delete Update Conflict";
			case DELETE_DELETE:
				return "Delete Delete Conflict";
			case INSERT:
				return "Insert Insert Conflict";

			default:
				throw new AssertionError("Unknown option: " + this);
			}
		}
		public String getChar()  {
			switch(this) {
			case UPDATE_UPDATE:
				return "UU";
			case UPDATE_DELETE:
				return "UD";
			case DELETE_UPDATE:
				return "DU";
			case DELETE_DELETE:
				return "DD";
			case INSERT:
				return "II";
			default:
				throw new AssertionError("Unknown option: " + this);
			}
		}

		/**
		 * Case-insensitive lookup by two-letter code, so "du" gives DELETE_UPDATE; an unknown code
		 * gives null.
		 */
		public static CONFLICT_TYPE getConflictType(String conflictType) {
			if(conflictType.equalsIgnoreCase("UU"))
				return CONFLICT_TYPE.UPDATE_UPDATE;
			else if(conflictType.equalsIgnoreCase("UD"))
				return CONFLICT_TYPE.UPDATE_DELETE;
			else if(conflictType.equalsIgnoreCase("DU"))
				return CONFLICT_TYPE.DELETE_UPDATE;
			else if(conflictType.equalsIgnoreCase("DD"))
				return CONFLICT_TYPE.DELETE_DELETE;
			else if(conflictType.equalsIgnoreCase("II"))
				return CONFLICT_TYPE.INSERT;
			return null;
		}
	}
	
	/*
	 * The column level resolutions can be of three types:
	 * 1. Source change/update has been applied
	 * 2. Target change/update has been applied
	 * 3. Both source/target changes are merged
	 */
	public enum RESOLUTION_TYPE {
		SOURCE_WINS, 
		TARGET_WINS,
		MERGED;
		/**
		 * Numbering starts at 1, unlike RESOLUTION_STRATEGY.getInt, which starts at 0;
		 * getResolutionType(int) must map these numbers back.
		 */
		public int getInt() {
			switch(this) {
			case SOURCE_WINS:
				return 1;
			case TARGET_WINS:
				return 2;
			case MERGED:
				return 3;
			default:
				throw new AssertionError("Unknown resolution type: " + this);
			}
		}		
		public String toString()  {
			switch(this) {
			case SOURCE_WINS:
				return "Source node wins";
			case TARGET_WINS:
				return "Target node wins";
			case MERGED:
				return "Source and target node changes merged";
			default:
				throw new AssertionError("Unknown resolution type: " + this);
			}
		}
		/**
		 * Accepts only 1 to 3; 0 or any other value throws AssertionError instead of returning
		 * null.
		 */
		public static RESOLUTION_TYPE getResolutionType(int resolutionType) {
			if(resolutionType == 1)
				return RESOLUTION_TYPE.SOURCE_WINS;
			else if(resolutionType == 2)
				return RESOLUTION_TYPE.TARGET_WINS;
			else if(resolutionType == 3)
				return RESOLUTION_TYPE.MERGED;
			throw new AssertionError("Unknown resolution type: " + resolutionType);
		}		
	}

	private long sourceDBID;

	private long targetDBID;

	private long srcRepSyncID;

	private long targetRepSyncID;

	private long tableID;

	private Timestamp conflictTime;	

	/**
	 * Separate from conflictStatus although it has the same enum type; the full constructor sets
	 * only conflictStatus and leaves this null.
	 */
	private CONFLICT_STATUS resolutionStatus;

	private RESOLUTION_STRATEGY resolutionStrategy;

	private Timestamp resolutionTime;

	private String alertStatus;

	private CONFLICT_TYPE conflictType;

	/**
	 * 0 until setWinDBID is called; the win checks below compare it with sourceDBID and
	 * targetDBID.
	 */
	private long winDBID;

	private long winRepSyncID; 

	private String notes;

	private String pkValue;

	private CONFLICT_STATUS conflictStatus;

	/**
	 * Transient, so it is not serialized and is null on a deserialized copy.
	 */
	private transient String shadowTable;

	private String sourceDBIdentity;

	private String targetDBIdentity;

	public void setSrcDBHasNonConflictingColUpdate(
			boolean srcDBHasNonConflictingColUpdate) {
		this.srcDBHasNonConflictingColUpdate = srcDBHasNonConflictingColUpdate;
	}

	public boolean isSrcDBHasNonConflictingColUpdate() {
		return srcDBHasNonConflictingColUpdate;
	}

	/**
	 * Defaults to false; hasNonConflictingColUpdate ORs this flag with
	 * targetDBHasNonConflictingColUpdate.
	 */
	boolean srcDBHasNonConflictingColUpdate = false;

	public void setLazyIIConflict(
			boolean lazyIIConflict) {
		this.lazyIIConflict = lazyIIConflict;
	}

	public boolean isLazyIIConflict() {
		return lazyIIConflict;
	}

	boolean lazyIIConflict = false;

	public void setTargetDBHasNonConflictingColUpdate(
			boolean targetDBHasNonConflictingColUpdate) {
		this.targetDBHasNonConflictingColUpdate = targetDBHasNonConflictingColUpdate;
	}

	public boolean isTargetDBHasNonConflictingColUpdate() {
		return targetDBHasNonConflictingColUpdate;
	}

	/**
	 * Compares plain ids, so when the source and target ids are equal, both this and isTargetDBWon
	 * return true.
	 */
	public boolean isSrcDBWon() {
		return (this.winDBID == this.sourceDBID);
	}
	public boolean isTargetDBWon() {
		return (this.winDBID == this.targetDBID);
	}
	public boolean hasNonConflictingColUpdate() {
		return (srcDBHasNonConflictingColUpdate || targetDBHasNonConflictingColUpdate);
	}
	boolean targetDBHasNonConflictingColUpdate = false;

	public void setResolutionValue(Object resolutionValue) {
		this.resolutionValue = resolutionValue;
	}

	public Object getResolutionValue() {
		return resolutionValue;
	}

	private Object resolutionValue = null;

	public String getSourceDBIdentity() {
		return sourceDBIdentity;
	}

	public void setSourceDBIdentity(String sourceDBIdentity) {
		this.sourceDBIdentity = sourceDBIdentity;
	}

	public String getTargetDBIdentity() {
		return targetDBIdentity;
	}

	public void setTargetDBIdentity(String targetDBIdentity) {
		this.targetDBIdentity = targetDBIdentity;
	}

	/**
	 * Gives the source identity only when winDBID equals sourceDBID. Every other value gives
	 * targetDBIdentity, including an unset 0 when sourceDBID is nonzero.
	 */
	public String getWinDBIdentity() {
		return this.winDBID == sourceDBID? sourceDBIdentity : targetDBIdentity;
	}

	public String getShadowTable() {
		return shadowTable;
	}

	public void setShadowTable(String shadowTable) {
		this.shadowTable = shadowTable;
	}

	public CONFLICT_STATUS getConflictStatus() {
		return conflictStatus;
	}

	public void setConflictStatus(CONFLICT_STATUS conflictStatus) {
		this.conflictStatus = conflictStatus;
	}

	/**
	 * Leaves every id at 0 and every enum and string null, for callers that fill the fields
	 * through setters.
	 */
	public Conflict() {

	}

	/**
	 * Sets the ids, type and conflictStatus only; the resolution fields, identities, winner and
	 * times stay unset.
	 */
	public Conflict(long sourceDBID, long targetDBID, long srcRepSyncID,
			long targetRepSyncID, long tableID,CONFLICT_TYPE conflictType, CONFLICT_STATUS conflictStatus) {
		this.sourceDBID = sourceDBID;
		this.targetDBID = targetDBID;
		this.srcRepSyncID = srcRepSyncID;
		this.targetRepSyncID = targetRepSyncID;
		this.tableID = tableID;
		this.conflictType = conflictType;
		this.conflictStatus = conflictStatus;
	}

	public String getAlertStatus() {
		return alertStatus;
	}

	public void setAlertStatus(String alertStatus) {
		this.alertStatus = alertStatus;
	}

	public Timestamp getConflictTime() {
		return conflictTime;
	}

	public void setConflictTime(Timestamp conflictTime) {
		this.conflictTime = conflictTime;
	}

	public CONFLICT_TYPE getConflictType() {
		return conflictType;
	}

	public void setConflictType(CONFLICT_TYPE conflictType) {
		this.conflictType = conflictType;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getPKValue() {
		return pkValue;
	}

	public void setPKValue(String pkValue) {
		this.pkValue = pkValue;
	}

	public CONFLICT_STATUS getResolutionStatus() {
		return resolutionStatus;
	}

	public void setResolutionStatus(CONFLICT_STATUS resolutionStatus) {
		this.resolutionStatus = resolutionStatus;
	}

	public RESOLUTION_STRATEGY getResolutionStrategy() {
		return resolutionStrategy;
	}

	public void setResolutionStrategy(RESOLUTION_STRATEGY resolutionStrategy) {
		this.resolutionStrategy = resolutionStrategy;
	}

	public Timestamp getResolutionTime() {
		return resolutionTime;
	}

	public void setResolutionTime(Timestamp resolutionTime) {
		this.resolutionTime = resolutionTime;
	}

	public long getSourceDBID() {
		return sourceDBID;
	}

	public void setSourceDBID(long sourceDBID) {
		this.sourceDBID = sourceDBID;
	}

	public long getSrcRepSyncID() {
		return srcRepSyncID;
	}

	public void setSrcRepSyncID(long srcRepSyncID) {
		this.srcRepSyncID = srcRepSyncID;
	}

	public long getTableID() {
		return tableID;
	}

	public void setTableID(long tableID) {
		this.tableID = tableID;
	}

	public long getTargetDBID() {
		return targetDBID;
	}

	public void setTargetDBID(long targetDBID) {
		this.targetDBID = targetDBID;
	}

	public long getTargetRepSyncID() {
		return targetRepSyncID;
	}

	public void setTargetRepSyncID(long targetRepSyncID) {
		this.targetRepSyncID = targetRepSyncID;
	}

	public long getWinDBID() {
		return winDBID;
	}

	public void setWinDBID(long winDBID) {
		this.winDBID = winDBID;
	}

	public long getWinRepSyncID() {
		return winRepSyncID;
	}

	public void setWinRepSyncID(long winRepSyncID) {
		this.winRepSyncID = winRepSyncID;
	}

}
