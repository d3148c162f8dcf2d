/*
 * Records the statistics of one publication-side replication run and writes them as one
 * xdb_pub_replog row, optionally followed by one xdb_pub_table_replog row per table run. The run
 * owns a list of TableRepRun children. The methods here that iterate or add to it hold a fair
 * ReentrantLock and release it in finally. Status changes cascade down to every child, and a
 * positive row count registers the run with its parent PubRepStat. save() writes the parent row
 * and the children in one transaction on a control-database connection, then marks the run
 * persisted so later calls write nothing.
 */
package com.drararix.replication.backend;

import com.drararix.replication.backend.dao.connection.ConnectionManager;
import com.drararix.replication.backend.dao.connection.RREPConnection;
import com.drararix.replication.backend.dao.publisher.PublisherUtil;
import com.drararix.replication.common.RepException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * PubRepRun class represent a row in the xdb_pub_replog control table and saves following statistics 
 * associated with it.
 * 1. Information regarding Associated Subscription
 * 2. Operation Type
 * 3. Replication Start Time
 * 4. Replication End Time
 * 5. Replication Status
 * 6. Row Count
 * 7. Error Message
 * 8. List of TableRepRuns
 *    
 */
public class PubRepRun extends RepRun
{
	// Serial Version ID
	private static final long serialVersionUID = 6721799217825106177L;
	private static final Logger logger = Logger.getLogger(PubRepRun.class.getName());
	private static final String PUB_REPLOG_INSERT_QUERY = 
			"INSERT INTO @CONTROL_SCHEMAxdb_pub_replog" +
			"(pub_rep_id,pub_id,sub_server_id,sub_id,rep_type,start_time," +
			"end_time,status,row_count,byte_size_kb,error_msg,pub_server_id) " +
			"VALUES(?,?,?,?,?,?,?,?,?,?,?,?) ";

	/**
	 * Stays 0, like lastAppliedTime, when no parent is given. Otherwise every constructor and
	 * setParentPubRepStat copy both values from the parent's publication at that moment. Later
	 * changes on the publication are not tracked.
	 */
	private long lastAppliedLSN = 0;
	private long lastAppliedTime;
	private long subServerId;
	/**
	 * Stamped onto each TableRepRun as it is added and written to column 12 of the replog row. Set
	 * it before adding table runs, or they keep whatever it was then, 0 by default.
	 */
	private long pubServerId = 0;
	private String srcDB;
	private String targetDB;
	private Long subId;
	private String statFileName = null;
	// Points to the Parent PubRepStat
	private PubRepStat parentPubRepStat;
	// List of Table Replication Run
	private final List<TableRepRun> listTableRepRun = Collections.synchronizedList(new ArrayList<TableRepRun>());
	
	/**
	 * Set only after a successful commit in save(), which returns early when it is true. This
	 * stops the same run being inserted twice.
	 */
	protected boolean persisted = false;

	/**
	 * Fair mode hands the lock to waiting threads in arrival order.
	 */
	private final ReentrantLock listTableRepRunLock = new ReentrantLock(true);
	
	public static final String PROP_SUB_ID = "SUBSCRIPTION_ID";
	
	
    public String getSrcDB()
    {
        return srcDB;
    }
    public void setSrcDB(String srcDB)
    {
        this.srcDB = srcDB;
    }
    public String getTargetDB()
    {
        return targetDB;
    }
    public void setTargetDB(String targetDB)
    {
        this.targetDB = targetDB;
    }
	
	/**
	 * Constructor, initializes PubRepRun with only its parent PubRepStat.
	 * 
	 * @param parentPubRepStat
	 */
	public PubRepRun(PubRepStat parentPubRepStat)
	{
		this.parentPubRepStat = parentPubRepStat;
        // A null parent is tolerated here, leaving LSN and time at 0. setParentPubRepStat can
        // attach it later and copies the same values.
        if (parentPubRepStat != null) {
            this.lastAppliedLSN = parentPubRepStat.getPublication().getLastAppliedLSN();
            this.lastAppliedTime = parentPubRepStat.getPublication().getLastAppliedTime();
        }
	}
	
	/**
	 * Parameterized Constructor, initializes PubRepRun for a publication
	 * 
	 * @param repType
	 * @param subServerId
	 * @param subId
	 * @param parentPubRepStat
	 */
	public PubRepRun(String repType, long subServerId, Long subId, 
			PubRepStat parentPubRepStat)
	{
		super(repType);
		this.subServerId = subServerId;
		this.subId = subId;
		this.parentPubRepStat = parentPubRepStat;
        if (parentPubRepStat != null) {
            this.lastAppliedLSN = parentPubRepStat.getPublication().getLastAppliedLSN();
            this.lastAppliedTime = parentPubRepStat.getPublication().getLastAppliedTime();
        }
	}
	
	/**
	 * Parameterized Constructor, initializes PubRepRun for a publication
	 * 
	 * @param repType
	 * @param subServerId
	 * @param subId
	 * @param startTime
	 * @param parentPubRepStat
	 */
	public PubRepRun(String repType, long subServerId, Long subId, Date startTime,
			PubRepStat parentPubRepStat)
	{
		super(repType, startTime);
		this.subServerId = subServerId;
		this.subId = subId;
		this.parentPubRepStat = parentPubRepStat;
        if (parentPubRepStat != null) {
            this.lastAppliedLSN = parentPubRepStat.getPublication().getLastAppliedLSN();
            this.lastAppliedTime = parentPubRepStat.getPublication().getLastAppliedTime();
        }
	}

	/**
	 * Parameterized Constructor, initializes PubRepRun for a publication
	 * 
	 * @param repType
	 * @param subServerId
	 * @param subId
	 * @param startTime
	 * @param status
	 * @param parentPubRepStat
	 */
	public PubRepRun(String repType, long subServerId, Long subId, Date startTime, 
			String status, PubRepStat parentPubRepStat)
	{
		super(repType, startTime, status);
		this.subServerId = subServerId;
		this.subId = subId;
		this.parentPubRepStat = parentPubRepStat;
        if (parentPubRepStat != null) {
            this.lastAppliedLSN = parentPubRepStat.getPublication().getLastAppliedLSN();
            this.lastAppliedTime = parentPubRepStat.getPublication().getLastAppliedTime();
        }
	}
	
	/**
	 * Sets the Parent of PubRepRun and takes over its last applied LSN and time
	 * 
	 * @param parentPubRepStat
	 */
	public void setParentPubRepStat(PubRepStat parentPubRepStat)
	{
		// Any LSN or time set earlier through the setters is overwritten by the new parent's
		// publication values.
		this.parentPubRepStat = parentPubRepStat;
	    if (parentPubRepStat != null) {
            this.lastAppliedLSN = parentPubRepStat.getPublication().getLastAppliedLSN();
            this.lastAppliedTime = parentPubRepStat.getPublication().getLastAppliedTime();
	    }
	}
	
	/**
	 * Getter method for subServerId
	 * 
	 * @return long
	 */
	public long getSubServerId() {
		return subServerId;
	}
	
	/**
	 * Setter method for subServerId
	 * 
	 * @param subServerId
	 */
	public void setSubServerId(long subServerId) {
		this.subServerId = subServerId;
	}

	/**
	 * Getter method for Subscription ID
	 * 
	 * @return Long
	 */
	public Long getSubId() {
		return subId;
	}

	/**
	 * Setter method for Subscription ID
	 * 
	 * @param subId
	 */
	public void setSubId(Long subId) {
		this.subId = subId;
	}
	
	/**
	 * Getter method for statFileName
	 * 
	 * @return String
	 */
	public String getStatFileName() {
		return statFileName;
	}
	
	/**
	 * Setter method for statFileName
	 * 
	 * @param statFileName
	 */
	public void setStatFileName(String statFileName) {
		this.statFileName = statFileName;
	}
	
	/**
	 * Is PubRepRun persisted yet
	 * 
	 * @return boolean
	 */
	public boolean isPersisted() {
		return persisted;
	}

	/**
	 * This is used to set the persisted status, while saving the PubRepRun
	 * 
	 * @param persisted
	 */
	public void setPersisted(boolean persisted) {
		this.persisted = persisted;
	}
	
	/**
	 * A run equal to one already in the list is ignored, and its pubDBId is left untouched. New
	 * runs go to the front, so the newest comes first. For example, adding A then B gives [B, A].
	 */
	public void addTableRepRun(TableRepRun tableRepRun)
	{
		try
		{
			// The lock spans both the contains check and the insert, so two threads cannot both
			// pass the check and add the same run.
			acquireListTableRepRunLock("addTableRepRun");
			if(listTableRepRun.contains(tableRepRun))
			{
				return;
			}
	
			tableRepRun.setPubDBId(this.pubServerId);
			// Adding TableRepRun to start of list
			addTableRepRun(tableRepRun, 0);
		}
		finally
		{
			releaseListTableRepRunLock("addTableRepRun");
		}
	}
	
	private void addTableRepRun(TableRepRun tableRepRun, int index)
	{
		listTableRepRun.add(index, tableRepRun);
	}

	/**
	 * @return the pubServerId
	 */
	public long getPubServerId() {
		return pubServerId;
	}

	/**
	 * @param pubServerId the pubServerId to set
	 */
	public void setPubServerId(long pubServerId) {
		this.pubServerId = pubServerId;
	}
	

	/**
	 * Scans front to back and returns the first run whose parent TableRepStat has this exact,
	 * case-sensitive table name. Since addTableRepRun inserts at the front, that is the most
	 * recently added match. It returns null when none matches, and null entries are skipped.
	 */
	public TableRepRun getTableRepRun(String tableName)
	{
		TableRepRun tableRepRun = null;
		try
		{
			acquireListTableRepRunLock("getTableRepRun");
			for(TableRepRun tempTableRepRun : listTableRepRun)
			{
				if(tempTableRepRun != null && 
						tempTableRepRun.getParentTableRepStat().getTableName().equals(tableName))
				{
					tableRepRun = tempTableRepRun;
					break;
				}
			}
		}
		finally
		{
			releaseListTableRepRunLock("getTableRepRun");
		}	

		return tableRepRun;
	}

	@Override
	public void setRowCount(long rowCount)
	{
		super.setRowCount(rowCount);
		// Only a positive count registers this run in the parent's non-zero list. Setting 0 or a
		// negative value removes nothing from that list here.
		if(rowCount > 0)
		{
			parentPubRepStat.addPubRepRunToNonZeroList(this);
		}
	}
	
	@Override
	public void setStatus(String status) throws RepException
	{
		// The own status is set first. If the superclass throws, the table runs keep their old
		// status, and otherwise every non-null child receives the same value.
		super.setStatus(status);
		setTableRepRunsStatus(status);
	}

	private void setTableRepRunsStatus(String status) throws RepException
	{
		try
		{
			acquireListTableRepRunLock("setTableRepRunsStatus");
			for(TableRepRun tableRepRun : listTableRepRun)
			{
				if(tableRepRun == null)
				{
					continue;
				}
				tableRepRun.setStatus(status);
			}
			
		}
		finally
		{
			releaseListTableRepRunLock("setTableRepRunsStatus");
		}
	}
	
	@Override
	public void loadStatsInProp(Properties prop) throws RepException
	{
		// Fails fast on a null target before the superclass or any child writes into it.
		if (prop == null) {
			throw new RepException("The input parameter is null.");
		}

		super.loadStatsInProp(prop);
		// The subscription ID goes in under PROP_SUB_ID. Each table run then adds its own entries
		// to the same Properties object.
		prop.setProperty(PROP_SUB_ID, subId.toString());
		try
		{
			acquireListTableRepRunLock("loadStatsInProp");
			for(TableRepRun tableRepRun : listTableRepRun)
			{
				tableRepRun.loadStatsInProp(prop);
			}
		}
		finally
		{
			releaseListTableRepRunLock("loadStatsInProp");
		}	
	}
	
	/**
	 * This method is used to store the statistics about PubRepRun into the Control Database.
	 * 
	 * @param onlyNonZeroTxRep
	 * @param persistPubTableRepStats
	 * 
	 * @throws RepException
	 */
	public void save(boolean onlyNonZeroTxRep, boolean persistPubTableRepStats) throws RepException
	{
		// With onlyNonZeroTxRep set, a run with rowCount 0 and no error message writes nothing.
		// The same zero-row run with an error message is still saved. An already persisted run is
		// always skipped.
		if ((onlyNonZeroTxRep && getRowCount() <= 0 && errorMessage == null) ||
			isPersisted())
		{
			return;
		}
		PreparedStatement ps = null;
		boolean oldAutoCommit = false;
		Connection mgmtDBConn = null;
		PreparedStatement psTableRepRun = null;
		try
		{
			mgmtDBConn = ConnectionManager.getInstance().getControlDBConnection().
					getConnection();
			
			// Autocommit is turned off so the replog row and all table rows commit or roll back
			// together. The old mode is restored in finally before the connection is closed.
			oldAutoCommit = mgmtDBConn.getAutoCommit();
			mgmtDBConn.setAutoCommit(false);
			
			RepConstants.DATABASE_TYPE ctrlDBType = ConnectionManager.getInstance().getCtrlDBType();
			String queryPubRepLog;
			String queryPubTableRepLog;
			
			// On Oracle the placeholder is removed, leaving unqualified table names. Other control
			// databases get the fixed schema prefix. The placeholder contains no regex
			// metacharacters, so replaceAll acts as a literal replace.
			if(ctrlDBType == RepConstants.DATABASE_TYPE.ORACLE)
			{
				queryPubRepLog = PUB_REPLOG_INSERT_QUERY.replaceAll("@CONTROL_SCHEMA", "");
				queryPubTableRepLog = "INSERT INTO @CONTROL_SCHEMAxdb_pub_table_replog(pub_rep_id,table_id,row_count,byte_size_kb,start_rep_sync_id,end_rep_sync_id) VALUES(?,?,?,?,?,?) "
						.replaceAll("@CONTROL_SCHEMA", "");
			}
			else
			{
				queryPubRepLog = PUB_REPLOG_INSERT_QUERY.replaceAll("@CONTROL_SCHEMA", 
						"_edb_replicator_pub.");
				queryPubTableRepLog = "INSERT INTO @CONTROL_SCHEMAxdb_pub_table_replog(pub_rep_id,table_id,row_count,byte_size_kb,start_rep_sync_id,end_rep_sync_id) VALUES(?,?,?,?,?,?) "
						.replaceAll("@CONTROL_SCHEMA", "_edb_replicator_pub.");
			}
			
			ps = mgmtDBConn.prepareStatement(queryPubRepLog);
			// The same sequence value becomes the parent row's key and is passed to every
			// TableRepRun.save, linking the table rows to this row.
			long pubRepID = PublisherUtil.getNextSequenceID(mgmtDBConn, "rrep_common_seq");
			ps.setLong(1, pubRepID);
			ps.setLong(2, parentPubRepStat.getPublicationID());
			ps.setLong(3, subServerId);
			ps.setLong(4, subId);
			String repTypeVal;
			// "Snapshot", in any letter case, maps to S. Every other repType value, such as
			// "Synchronize", maps to T.
			if(repType.equalsIgnoreCase("Snapshot"))
			{
				repTypeVal = "S";
			}
			else
			{
				repTypeVal = "T";
			}
			ps.setString(5, repTypeVal);
			// A missing start or end time is written as SQL NULL.
			ps.setTimestamp(6, startTime == null? null: new Timestamp(startTime.getTime()));
			ps.setTimestamp(7, endTime == null? null: new Timestamp(endTime.getTime()));
			ps.setString(8, status);
			ps.setLong(9, rowCount);
			ps.setLong(10, bytesSizeKB);
			ps.setString(11, errorMessage);
			ps.setLong(12, pubServerId);
			ps.executeUpdate();
			
			if(persistPubTableRepStats)
			{
			    // One prepared statement is reused for all table rows. clearParameters after each
			    // row stops values from one table leaking into the next.
			    psTableRepRun = mgmtDBConn.prepareStatement(
									queryPubTableRepLog);
			    
				try
				{
					acquireListTableRepRunLock("save");
					for(TableRepRun tableRepRun : listTableRepRun)
					{
						tableRepRun.save(pubRepID, mgmtDBConn, psTableRepRun);
						psTableRepRun.clearParameters();
					}
				}
				finally
				{
					releaseListTableRepRunLock("save");
				}
			}
			
			// The run is marked persisted only after commit. If an SQLException occurs, it stays
			// unpersisted so a later save can retry.
			mgmtDBConn.commit();
			setPersisted(true);
		}
		catch(SQLException ex)
		{
			try
			{
				// SQLExceptions are not rethrown. The transaction is rolled back, and the failure
				// is only logged along with the table count.
				if(mgmtDBConn != null)
					mgmtDBConn.rollback();
			}
			catch(SQLException e)
			{
				logger.log(Level.WARNING, e.getMessage(), e);
			}
			
			logger.log(Level.WARNING,
					"Failed to persist replication history for Publication {0}. Reason: {1}",
					new Object[] { this.parentPubRepStat.getPublicationName(),
							ex.getMessage() });
			logger.log(Level.INFO,
					"Table count for Publication {0}: {1}",
					new Object[] { this.parentPubRepStat.getPublicationName(),
							this.listTableRepRun.size() });
		}
		finally
		{
			// Autocommit is restored before the connection is closed, and both statements are
			// closed whether or not the insert succeeded.
			try
			{
				if(mgmtDBConn != null)
					mgmtDBConn.setAutoCommit(oldAutoCommit);
			}
			catch (SQLException sqle)
			{
				logger.log(Level.WARNING, sqle.getMessage(), sqle);
    		}
			RREPConnection.closeStatement(ps);
			RREPConnection.closeStatement(psTableRepRun);
			RREPConnection.closeConnection(mgmtDBConn);
		}
	}
	
	/**
	 * Returns the live list, not a copy. Callers that iterate it should bracket the loop with
	 * acquireListTableRepRunLock and releaseListTableRepRunLock.
	 */
	public final List getTableRepRunList()
	{
		return listTableRepRun;
	}
	
	/**
	 * This is public so outside callers can hold the same lock as the methods here. Each acquire
	 * must be paired with a release in a finally block, passing a caller name that is handed to
	 * Utility along with the lock's name.
	 */
	public void acquireListTableRepRunLock(String callingMethodName)
	{
		Utility.lock(listTableRepRunLock, callingMethodName, "listTableRepRunLock");
	}

	public void releaseListTableRepRunLock(String callingMethodName)
	{
		Utility.unLock(listTableRepRunLock, callingMethodName, "listTableRepRunLock");
	}
	/**
	 * Returns the value copied from the parent publication, or the one set through
	 * setLastAppliedLSN, whichever came last.
	 */
	public long getLastAppliedLSN() {
		return this.lastAppliedLSN;
	}
	public void setLastAppliedLSN(long lastAppliedLSN) {
		this.lastAppliedLSN = lastAppliedLSN;
	}
	public long getLastAppliedTime() {
		return this.lastAppliedTime;
	}
	public void setLastAppliedTime(long lastAppliedTime) {
		this.lastAppliedTime = lastAppliedTime;
	}
}
