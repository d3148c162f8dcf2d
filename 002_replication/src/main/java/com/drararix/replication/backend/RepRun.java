/*
 * Records one replication run: its type, a one-letter status code, start and end times, a duration
 * in seconds, row count, size in KB and an error message, and copies these into a Properties
 * object under the PROP_ keys. The status drives the timing logic. The duration is computed only
 * when the status is success or warning, so callers set the final status before calling
 * setEndTime. Asking for the minute/second split while the run is pending or running throws
 * RepException.
 */
package com.drararix.replication.backend;

import com.drararix.replication.common.Messages;
import com.drararix.replication.common.RepException;

import java.io.Serializable;
import java.util.Date;
import java.util.Properties;

public class RepRun implements Serializable {
	private static final long serialVersionUID = -4148044396861810860L;
	protected String repType;
	protected Date startTime = null;
	protected Date endTime = null;
	/**
	 * Stays null until setDuration is called or calcDuration runs, and loadStatsInProp leaves it
	 * out while null.
	 */
	protected Double duration = null; // Duration in seconds
	protected String status;
	/**
	 * Volatile so a thread reading progress sees the latest count written by another thread.
	 */
	protected volatile long rowCount = 0;
	protected long bytesSizeKB = 0;
	protected String errorMessage = null;
	public static final String PROP_REP_TYPE = "REPLICATION_TYPE";
	public static final String PROP_START_TIME = "START_TIME";
	public static final String PROP_END_TIME = "END_TIME";
	public static final String PROP_DURATION = "DURATION";
	public static final String PROP_STATUS = "STATUS";
	public static final String PROP_ROW_COUNT = "ROW_COUNT";
	public static final String PROP_BYTE_SIZE_KB = "BYTE_SIZE_KB";
	public static final String PROP_ERROR_MESSAGE = "ERROR_MESSAGE";
	public static final String REPLICATION_STATUS_NOTRUNNING = "P";
	public static final String REPLICATION_STATUS_SUCCESS = "S";
	public static final String REPLICATION_STATUS_FAILED = "F";
	public static final String REPLICATION_STATUS_WARNING = "W";
	public static final String REPLICATION_STATUS_RUNNING = "R";

	/**
	 * A run built without a type starts as not running, while the type-taking constructors below
	 * start it as running.
	 */
	public RepRun() {
		status = REPLICATION_STATUS_NOTRUNNING;
	}

	public RepRun(String repType) {
		this.repType = repType;
		status = REPLICATION_STATUS_RUNNING;
	}

	public RepRun(String repType, Date startTime) {
		this.repType = repType;
		this.startTime = startTime;
		status = REPLICATION_STATUS_RUNNING;
	}

	/**
	 * The status is taken as given, without the check that setStatus applies.
	 */
	public RepRun(String repType, Date startTime, String status) {
		this.repType = repType;
		this.startTime = startTime;
		this.status = status;
	}

	/**
	 * When localized, a repType of exactly "Snapshot" gives the snapshot label and any other value
	 * gives the synchronize label, so repType must then be non-null; otherwise the raw value is
	 * returned.
	 */
	public String getRepType(boolean localized) {
		if (localized) {
			return (repType.equals("Snapshot") ? Messages
					.getString("sch_wizard_label_snapshot") : Messages
					.getString("sch_wizard_label_syncronize"));
		} else {
			return repType;
		}
	}

	public void setRepType(String repType) {
		this.repType = repType;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public Double getDuration() {
		return duration;
	}

	public void setDuration(Double duration) {
		this.duration = duration;
	}

	/**
	 * The end time is stored first because calcDuration reads it; for any status other than
	 * success or warning the duration is left as it was.
	 */
	public void setEndTime(Date endTime) throws RepException {
		this.endTime = endTime;

		if (status.equalsIgnoreCase(REPLICATION_STATUS_SUCCESS)
				|| status.equalsIgnoreCase(REPLICATION_STATUS_WARNING)) {
			calcDuration();
		}
	}

	public String getStatus() {
		return status;
	}

	/**
	 * Maps each status code to its message text by exact match; an unknown code yields an "Invalid
	 * Status:" string rather than an exception.
	 */
	public String getLongStatus() {
		if (status.equals(REPLICATION_STATUS_NOTRUNNING)) {
			return Messages.getString("status_not_running");
		} else if (status.equals(REPLICATION_STATUS_FAILED)) {
			return Messages.getString("status_failed");
		} else if (status.equals(REPLICATION_STATUS_WARNING)) {
			return Messages.getString("warn_msg");
		} else if (status.equals(REPLICATION_STATUS_RUNNING)) {
			return Messages.getString("srv_status_running");
		} else if (status.equals(REPLICATION_STATUS_SUCCESS)) {
			return Messages.getString("status_success");
		} else {
			return "Invalid Status:" + status;
		}
	}

	/**
	 * Values are matched ignoring case and stored unchanged; anything else throws RepException and
	 * keeps the old status.
	 */
	public void setStatus(String status) throws RepException {
		if (!status.equalsIgnoreCase(REPLICATION_STATUS_NOTRUNNING)
				&& !status.equalsIgnoreCase(REPLICATION_STATUS_RUNNING)
				&& !status.equalsIgnoreCase(REPLICATION_STATUS_FAILED)
				&& !status.equalsIgnoreCase(REPLICATION_STATUS_SUCCESS)
				&& !status.equalsIgnoreCase(REPLICATION_STATUS_WARNING)) {
			throw new RepException("general.error",
					new Object[] { "The status value is invalid." });
		}
		this.status = status;
	}

	public long getRowCount() {
		return rowCount;
	}

	public void setRowCount(long rowCount) {
		this.rowCount = rowCount;
	}
	
	/**
	 * Subtracts only while the count is above zero; at zero or below the call does nothing.
	 */
	public void decrementRowCount(long decrementSize) {
		if (rowCount > 0) {
			rowCount -= decrementSize;
		}
	}

	public long getBytesSizeKB() {
		return bytesSizeKB;
	}

	public void setBytesSizeKB(long bytesSizeKB) {
		this.bytesSizeKB = bytesSizeKB;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	/**
	 * Refuses pending and running runs. Otherwise the gap between end and start in milliseconds is
	 * divided by 1000, so 125500 ms gives 125.5 seconds; a missing start or end time gives 0.
	 */
	private double calcDuration() throws RepException {
		if (status.equals(REPLICATION_STATUS_NOTRUNNING)
				|| status.equals(REPLICATION_STATUS_RUNNING)) {
			throw new RepException("general.error", new Object[] {
					"Either replication is still running or not started yet." });
		} else {
			if (startTime == null || endTime == null) {
				duration = new Double(0);
			} else {
				double completionTimeSecs = (new Long(endTime.getTime())
						.doubleValue() - new Long(startTime.getTime())
						.doubleValue()) / 1000;
				duration = completionTimeSecs;
			}
		}

		return duration;
	}

	/**
	 * Slot 0 holds fractional minutes and slot 1 the leftover seconds, so 125.5 gives about 2.09
	 * and 5.5. A failed run whose duration was never set gets it computed here.
	 */
	public double[] getDurationMinSec() throws RepException {
		if (status.equalsIgnoreCase(REPLICATION_STATUS_NOTRUNNING)
				|| status.equalsIgnoreCase(REPLICATION_STATUS_RUNNING))
			throw new RepException("general.error", new Object[] { "Replication is still running." });

		if (duration == null)
			calcDuration();

		double[] durationMinSec = new double[2];

		durationMinSec[0] = duration / 60;
		durationMinSec[1] = duration % 60;

		return durationMinSec;
	}

	/**
	 * repType and status are always written, so both must be non-null because Properties rejects
	 * null values; times, duration and error message are written only when set.
	 */
	public void loadStatsInProp(Properties prop) throws RepException {
		if (prop == null)
			throw new RepException("The input parameter is null.");
	
		prop.setProperty(PROP_REP_TYPE, repType);
		prop.setProperty(PROP_STATUS, status);
		if (startTime != null) {
			prop.setProperty(PROP_START_TIME, Utility.formatDate(startTime, null));
		}
		if (endTime != null) {
			prop.setProperty(PROP_END_TIME, Utility.formatDate(endTime, null));
		}
		if (duration != null) {
			prop.setProperty(PROP_DURATION, duration.toString());
		}
		prop.setProperty(PROP_ROW_COUNT, String.valueOf(rowCount));
		prop.setProperty(PROP_BYTE_SIZE_KB, String.valueOf(bytesSizeKB));
		if (errorMessage != null) {
			prop.setProperty(PROP_ERROR_MESSAGE, errorMessage);
		}
	}
}
