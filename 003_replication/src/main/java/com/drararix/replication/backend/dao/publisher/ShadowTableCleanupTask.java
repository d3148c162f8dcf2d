package com.drararix.replication.backend.dao.publisher;

import com.drararix.replication.backend.dao.connection.ConnectionManager;
import com.drararix.replication.backend.dao.connection.RREPConnection;
import com.drararix.replication.backend.metadata.Publication;
import com.drararix.replication.common.DBConnInfo;

import java.sql.Connection;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Task to perform shadow table cleanup
 */
public class ShadowTableCleanupTask implements Callable<Boolean>
{
	/** The LOGGER object */
	private static final Logger LOGGER = Logger.getLogger(ShadowTableCleanupTask.class.getName());
	private PublisherDAO publisherDAO = null;
	private Publication publication = null;
	private DBConnInfo pubDBConnInfo = null;
	/**
	 * Both constructors overwrite this default of -1.
	 */
	private long pubDbId = -1;
	
	/**
	 * Constructor for ShadowTableCleanupTask
	 * 
	 * @param publisherDAO - Publisher DAO instance
	 * @param publication - Publication object
	 * @param dbConnInfo - Publication database connection information object
	 */
	public ShadowTableCleanupTask(PublisherDAO publisherDAO, Publication publication, 
			DBConnInfo dbConnInfo)
	{
		this.publisherDAO = publisherDAO;
		this.publication = publication;
		this.pubDBConnInfo = dbConnInfo;
		// dbConnInfo must be non-null. call() uses only the id, and the stored info is not read
		// there.
		this.pubDbId = dbConnInfo.getDBId();
	}
	
	/**
	 * Constructor for ShadowTableCleanupTask
	 * 
	 * @param publisherDAO - Publisher DAO instance
	 * @param publication - Publication object
	 * @param pubDbId - Publication database id
	 */
	public ShadowTableCleanupTask(PublisherDAO publisherDAO, Publication publication, long pubDbId)
	{
		// pubDBConnInfo stays null with this constructor.
		this.publisherDAO = publisherDAO;
		this.publication = publication;
		this.pubDbId = pubDbId;
	}

	/**
	 * Performs the shadow table cleanup task: PublisherDAO.invokeJobCleanup when no
	 * publication is set, otherwise PublisherDAO.removeShadowTableHistory
	 */
	@Override
	public Boolean call() throws Exception
	{
		Connection pubDBConn = null;

		Thread.currentThread().setName("Shadow Table Cleanup Task");

		try {

			LOGGER.log(Level.INFO, "Running shadow table cleanup task for Publication database id {0}...", pubDbId);

			pubDBConn = ConnectionManager.getInstance().getPublisherConnection(pubDbId).getConnection();

			// A null publication selects job-level cleanup for the whole publication database
			// instead of per-publication shadow table history.
			if (this.publication == null) {
				this.publisherDAO.invokeJobCleanup(pubDBConn);
			}
			else {
				this.publisherDAO.removeShadowTableHistory(this.publication, pubDBConn);
			}

			LOGGER.log(Level.INFO, "Shadow table cleanup task completed for Publication database id {0}.", pubDbId);

			// true is the only value returned; failures surface as exceptions, never as false.
			return true;
		}		
		finally {
			// Runs on both success and exception, so the publisher connection is released either
			// way.
			RREPConnection.closeConnection(pubDBConn);
		}
	}	
}
