/*
 * Serves remote publication-management requests by routing each one to one of five IPublisher DAOs
 * held in a static array indexed by DATABASE_TYPE.getInt(), which the static initializer fills
 * before any instance exists. Most methods take a dbMode, index the array with it and delegate,
 * while others always use the ENTERPRISEDB slot or the slot of the control database type reported
 * by ConnectionManager. The statistics methods turn run records from the RepStatMonitor singleton
 * into string tables, using localized "not available" text where data is missing. Scheduling goes
 * through the PubSchedulerManager singleton, which startPubScheduleManager creates once a control
 * database connection exists. openWALStreams starts WAL streaming for publications whose database
 * uses WAL change-set mode and already has a replication slot.
 */
package com.drararix.replication.backend;

import com.drararix.replication.backend.RepConstants.DATABASE_TYPE;
import com.drararix.replication.backend.RepConstants.REPLICATION_GROUP;
import com.drararix.replication.backend.dao.connection.ConnectionManager;
import com.drararix.replication.backend.dao.connection.EDBConnection;
import com.drararix.replication.backend.dao.connection.IRREPConnection;
import com.drararix.replication.backend.dao.connection.RREPConnection;
import com.drararix.replication.backend.dao.publisher.IPublisher;
import com.drararix.replication.backend.dao.publisher.PubDBNode;
import com.drararix.replication.backend.dao.publisher.PublisherDAO;
import com.drararix.replication.backend.dao.publisher.PublisherDAOFactory;
import com.drararix.replication.backend.metadata.Publication;
import com.drararix.replication.backend.schedule.PubSchedulerManager;
import com.drararix.replication.backend.wal.WALDataController;
import com.drararix.replication.common.Conflict;
import com.drararix.replication.common.ConflictOption;
import com.drararix.replication.common.DBConnInfo;
import com.drararix.replication.common.Messages;
import com.drararix.replication.common.RepException;
import com.drararix.replication.common.TableFilter;
import com.drararix.replication.common.TableFilterRule;
import com.drararix.replication.nodes.PublicationDatabaseNode;
import com.drararix.replication.nodes.PublicationNode;
import com.drararix.replication.remote.PublisherServer;
import com.drararix.replication.remote.PublisherSubServer;
import com.drararix.replication.remote.RemoteServer;
import com.drararix.replication.remote.SnapshotCallback;
import com.drararix.replication.remote.SubServers;
import com.drararix.replication.security.DESDecrypter;
import com.drararix.replication.utility.AllPublicationsInformation;
import com.drararix.replication.utility.PublicationInformation;
import com.drararix.replication.utility.PublicationServerPreference;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * One object per server process answers the publisher, publisher-sub and remote-server interfaces.
 * The DAO table is static and shared, so every instance routes calls to the same five DAO objects;
 * only the two snapshot callback ports are per instance.
 */
public class RemotePublisherServerImpl extends RemoteServerImpl implements PublisherServer, PublisherSubServer, RemoteServer
{
	private static final Logger logger = Logger.getLogger(RemotePublisherServerImpl.class.getName());
	/**
	 * Filled once in the static block and indexed by DATABASE_TYPE.getInt(). getPublisher(int)
	 * asserts that indexes lie between 0 and 4, so each of the five constants is expected to map
	 * to a distinct slot in that range.
	 */
	private static IPublisher[] publisherDAO;
	/**
	 * Stays 0 until setGUISnapshotCallbackPort is called; getGUISnapshotCallbackPort returns the
	 * stored value unchanged.
	 */
	private int guiSnapshotCallbackPort;
	/**
	 * Stays 0 until setCLISnapshotCallbackPort is called; getCLISnapshotCallbackPort returns the
	 * stored value unchanged.
	 */
	private int cliSnapshotCallbackPort;
	
	static {
		// The length of 5 matches the number of database types registered below. A type whose
		// getInt value fell outside 0..4 would throw ArrayIndexOutOfBoundsException while the
		// class initializes.
		publisherDAO = new IPublisher[5];
		
		// Each slot gets the DAO from the factory for its type. All later lookups, such as
		// publisherDAO[dbMode], depend on these five assignments having run.
		publisherDAO[RepConstants.DATABASE_TYPE.ENTERPRISEDB.getInt()] = PublisherDAOFactory.getEDBPublisherDAO();
		publisherDAO[RepConstants.DATABASE_TYPE.ORACLE.getInt()] = PublisherDAOFactory.getOraPublisherDAO();
		publisherDAO[RepConstants.DATABASE_TYPE.SQLSERVER.getInt()] = PublisherDAOFactory.getSQLServerPublisherDAO();
		publisherDAO[RepConstants.DATABASE_TYPE.POSTGRESQL.getInt()] = PublisherDAOFactory.getPGPublisherDAO();
		publisherDAO[RepConstants.DATABASE_TYPE.ENTERPRISEDB_PGMODE.getInt()] = PublisherDAOFactory.getEDB_PGModePublisherDAO();
	}
	
	/**
	 * Calls initPublicationScheduler on each of the five DAOs in a fixed order. The method is
	 * static, so it can run before any server instance is built.
	 */
	public static void initPublicationScheduler()
	{
		publisherDAO[RepConstants.DATABASE_TYPE.ENTERPRISEDB.getInt()].initPublicationScheduler();
		publisherDAO[RepConstants.DATABASE_TYPE.ORACLE.getInt()].initPublicationScheduler();
		publisherDAO[RepConstants.DATABASE_TYPE.SQLSERVER.getInt()].initPublicationScheduler();
		publisherDAO[RepConstants.DATABASE_TYPE.POSTGRESQL.getInt()].initPublicationScheduler();
		publisherDAO[RepConstants.DATABASE_TYPE.ENTERPRISEDB_PGMODE.getInt()].initPublicationScheduler();
	}

	/**
	 * Only the superclass constructor runs here. The DAO table is already filled because class
	 * initialization finishes before the first instance is created.
	 */
	public RemotePublisherServerImpl() throws RemoteException, RepException
	{
		super();
	}

	/**
	 * synchronized so that two concurrent callers cannot both find no PubSchedulerManager instance
	 * and both create one. It does nothing when no control database connection is configured
	 * (null) or when an instance already exists. The scheduler is given the control database URL,
	 * user and password.
	 */
	public synchronized void startPubScheduleManager() throws RepException
	{
		RREPConnection conn = ConnectionManager.getInstance().getControlDBConnection();
		if(conn != null && (PubSchedulerManager.getInstance() == null))
		{
			PubSchedulerManager.createInstance(conn.getUrl(true), conn.getUser(), conn.getPassword());
		}
	}
	
	/**
	 * Returns the ENTERPRISEDB slot. The license, uptime and offline-snapshot methods near the end
	 * of the class go through this getter.
	 */
	public static IPublisher getPublisherDAOEDBMode()
	{
		return publisherDAO[RepConstants.DATABASE_TYPE.ENTERPRISEDB.getInt()];
	}
	
	/**
	 * Returns the POSTGRESQL slot, not the ENTERPRISEDB_PGMODE slot, which
	 * getPublisherDAOEDBPGMode returns.
	 */
	public static IPublisher getPublisherDAOPGMode()
	{
		return publisherDAO[RepConstants.DATABASE_TYPE.POSTGRESQL.getInt()];
	}
	
	public static IPublisher getPublisherDAOEDBPGMode()
	{
		return publisherDAO[RepConstants.DATABASE_TYPE.ENTERPRISEDB_PGMODE.getInt()];
	}
	
	public static IPublisher getPublisherDAOOracle()
	{
		return publisherDAO[RepConstants.DATABASE_TYPE.ORACLE.getInt()];
	}
	
	public static IPublisher getPublisherDAOSQLServer()
	{
		return publisherDAO[RepConstants.DATABASE_TYPE.SQLSERVER.getInt()];
	}

	/**
	 * Returns PublisherDAO instance of Publisher depends on which is target DB
	 *
	 * @param dbMode
	 * @return publisherDAO - Publisher DAO
	 */
	public static IPublisher getPublisher(int dbMode)
	{
		// The assert is checked only when assertions are enabled. Otherwise an index outside the
		// array throws ArrayIndexOutOfBoundsException from the array access on the next line.
		assert ((dbMode >= 0) && (dbMode <= 4) );
		return publisherDAO[dbMode];
	}

	/**
	 * Returns PublisherDAO instance of Publisher depends on which is target DB
	 * by looking up the publication by name.
	 *
	 * @param pubName
	 * @return publisherDAO - Publisher DAO
	 */
	public static IPublisher getPublisher(String pubName)
	{
		// Looks the publication up by name through the static PublisherDAO and then picks the DAO
		// matching that publication's database mode. Returns null when the lookup throws, after
		// logging at SEVERE, and also when no publication is returned.
		Publication pub = null;
		try
		{
			pub = PublisherDAO.getPublication(pubName);
		}
		catch (RepException ex)
		{
			logger.log(Level.SEVERE, "Error occured while getting pubication:\nReason: {0}",
					   ex.getMessage());
		}

		if(pub != null)
		{
			// Database mode is read from the stored publication, so callers need only the name and
			// not the dbMode.
			return publisherDAO[pub.getDatabaseMode().getInt()];
		}

		return null;
	}

	/**
	 * Open WAL streams to all WAL change-set mode DBs
	 */
	public static void openWALStreams() throws RepException
	{
		// Reads connection info for publication databases of both replication groups. Each
		// database is handled on its own: an SQLException for one database is logged and the loop
		// moves on to the next, but a RepException stops the whole method and skips any remaining
		// databases.
		List<DBConnInfo> listDBConnInfo = PublisherDAO.getPubDBConnInfo(RepConstants.REPLICATION_GROUP.BOTH);

		for(DBConnInfo pubDBConnInfo : listDBConnInfo)
		{
			// Databases that are not in WAL change-set mode have no stream to open, so they are
			// skipped before any connection is taken.
			if(! pubDBConnInfo.hasWALChangesetMode())
				continue;

			Connection pubDBConn = null;

			try
			{
				REPLICATION_GROUP repGroup = REPLICATION_GROUP.getRepGroup(pubDBConnInfo.getRepGroup());
				// Chooses the DAO by this database's type, so the same loop serves every database
				// type that reports WAL change-set mode.
				IPublisher publisher = RemotePublisherServerImpl.getPublisher(pubDBConnInfo.getDbType());

				// A single JDBC connection per database is reused for the replication-slot check
				// of every publication on it, and the finally block below closes it.
				pubDBConn = ConnectionManager.getInstance().getPublisherConnection(pubDBConnInfo.getDBId()).getConnection();

				// Only publications of this database and replication group are loaded.
				List<Long> pubIdList = publisher.loadPubIdList(pubDBConnInfo.getDBId(), repGroup);
	
				for(Long pubId : pubIdList)
				{
					Publication publication = publisher.getPublication(pubId);

					// Returns null when no controller is associated with the publication. That
					// case is logged as a warning and the loop continues with the next
					// publication.
					WALDataController walDataController = WALDataController.getInstance(publisher, publication, pubDBConnInfo, repGroup);

					if(walDataController != null)
					{
						// Streaming starts only when the replication slot already exists.
						// Publications without a slot are passed over silently, and no slot is
						// created here.
						if(walDataController.isReplicationSlotExist(pubDBConn))
						{
							// The inconsistent transaction-set check is switched on before
							// streaming can start, so it is in effect for the stream that
							// startStreaming opens.
							walDataController.setInconsistentTxSetStatusCheck(true);

							try
							{
								// The in-progress check and startStreaming both run while the
								// publication's sync lock is held, so a stream that is already
								// running is not started twice through this path. The unlock sits
								// in finally so that an exception from startStreaming still
								// releases the lock, and the label matches the one passed to
								// lockSync.
								publication.lockSync(repGroup.toString() + " openWALStreams");

								if(! (walDataController.isStreamingInProgress()))
									walDataController.startStreaming();
							}
							finally
							{
								publication.unlockSync(repGroup.toString() + " openWALStreams");
							}
						}
					}
					else
					{
						logger.log(Level.WARNING, "A WALDataController association not found for Publication database {0}!", pubDBConnInfo.getDBIdentity());
					}
				}
			}
			catch (SQLException sqle)
			{
				logger.log(Level.WARNING, "Failed to open replication stream for the Publication database id " + pubDBConnInfo.getDBIdentity(), sqle);
			}
			finally
			{
				// Runs for every database that got past the WAL-mode check, including when the pub
				// ID list or a controller call fails. The connection is therefore released before
				// the next database is processed.
				RREPConnection.closeConnection(pubDBConn);
			}
		}
	}

	public String getPubDBMSType(String pubId)
	{
		throw new UnsupportedOperationException();
	}

	// @return true if DBMS connection can be established
	@Override
	public boolean testDBMSConnection(int dbMode, String host, String port, String db, String user, String passwd, boolean oraServiceNameFlag, String urlOptions, String changesetLogMode) throws RemoteException, RepException
	{
		// dbMode selects the DAO. The credentials and the URL options are passed to it unchanged.
		return publisherDAO[dbMode].testDBMSConnection(host, port, db, user, passwd, oraServiceNameFlag, urlOptions, changesetLogMode);
	}
	
	/*
	 * @param DBMS mode indicating the type of JDBC driver to check for its availability on classpath
	 * @return a boolean flag regarding the availability of the required JDBC driver
	 */
	@Override
	public boolean hasJDBCDriverLoaded(int dbMode, int dbTypeIndex) throws RemoteException
	{
		// When no control database is configured yet, the driver is reported as available. When
		// getting the control connection throws, the method reports false. Only when a control
		// connection exists does the DAO for dbMode check the driver for dbTypeIndex.
		try
		{
			// if Controller is not yet configured then return available true.
			if(ConnectionManager.getInstance().getControlDBConnection() == null)
				return true;
		}
		catch(RepException ex)
		{
			// unable to connect with controller
			return false;
		}

		return publisherDAO[dbMode].hasJDBCDriverLoaded(dbTypeIndex);
	}

	@Override
	public PublicationInformation getPublicationTablesSchemaStatus(int dbMode, Long pubId, RepConstants.REPLICATION_GROUP repGroup) throws RepException, RemoteException
	{
		// Delegates to the DAO for dbMode, which builds the schema status for one publication in
		// the given replication group.
		return publisherDAO[dbMode].getPublicationTablesSchemaStatus(pubId, repGroup);
	}

	@Override
	public AllPublicationsInformation getAllPublicationsTablesSchemaStatus(int dbMode,Object[] publicationsName, REPLICATION_GROUP repGroup) throws RepException, RemoteException
	{
		// Same delegation as above, for several publications named in one array.
		return publisherDAO[dbMode].getAllPublicationsTablesSchemaStatus(publicationsName, repGroup);
	}

	@Override
	public String[][] getTablesForCreate(int dbMode, Long pubDbId) throws RemoteException, RepException
	{
		// The three table-listing methods below each return a string table built by the DAO for
		// dbMode: tables that can be published from the given database, added to a publication, or
		// dropped from it.
		return publisherDAO[dbMode].getTablesForCreate(pubDbId);
	}

	@Override
	public String[][] getTablesForAdd(int dbMode, Long pubId, Long pubDbId) throws RemoteException, RepException
	{
		return publisherDAO[dbMode].getTablesForAdd(pubId, pubDbId);
	}

	@Override
	public String[][] getTablesForDrop(int dbMode, Long pubId, Long pubDbId) throws RemoteException, RepException
	{
		return publisherDAO[dbMode].getTablesForDrop(pubId, pubDbId);
	}

	@Override
	public boolean verifyFilterClause(int dbMode, Long pubDBId,String schemaName,
			String tableName, String filterClause) throws RemoteException, RepException
	{
		// Checks a filter clause against one table on the publication database; the boolean comes
		// straight from the DAO.
		return publisherDAO[dbMode].verifyFilterClause(pubDBId, schemaName, tableName, filterClause);
	}

	@Override
	public boolean updateFilterClause(int dbMode, Long pubId, Long pubDBId, String schemaName, String tableName, String filterClause) throws RemoteException, RepException
	{
		return publisherDAO[dbMode].updateFilterClause(pubId, pubDBId,schemaName, tableName, filterClause);
	}

	@Override
	public boolean updateConflictResolutions(int dbMode, ConflictOption[] conflictOptions) throws RemoteException, RepException
	{
		// dbMode both selects the DAO and is passed to it as the first argument.
		return publisherDAO[dbMode].updateConflictResolutions(dbMode, conflictOptions);
	}

	@Override
	public PublicationNode createPublication(int dbMode, String pubName,
											 String replicationType, String[][] tables,
											 String[] tableFilterClause,
											 ConflictOption[] tableConflictOptions,
											 TableFilter[] tableFilters,
											 String[] removeCycleTableNames,
											 Long pubDBId,
											 RepConstants.REPLICATION_GROUP repGroup,
											 Boolean allTables) throws RemoteException, RepException
	{
		// Delegates to the DAO selected by dbMode, which returns the PublicationNode for the new
		// publication.
		return publisherDAO[dbMode].createPublication(pubName, replicationType,
							  						  tables, tableFilterClause,
							  						  tableConflictOptions, tableFilters,
							  						  pubDBId, repGroup, allTables);
	}
	
	@Override
	public void validateParentChildDependency(int dbMode, Long pubId, String[][] tables, Long pubDBId, boolean addTableContext) throws RemoteException, RepException
	{
		// No value is returned. A dependency problem can only reach the caller as a thrown
		// RepException or RemoteException.
		publisherDAO[dbMode].validateParentChildDependency(pubId, tables, pubDBId, addTableContext);
	}

	@Override
	public boolean hasSpatialType(int dbMode, String[][] tables, Long pubDBId) throws RemoteException, RepException
	{
		return publisherDAO[dbMode].hasSpatialType(tables, pubDBId);
	}

	@Override
	public PublicationNode addTablesToPublication(int dbMode, Long pubId, Long pubDBId,
			String[][] tables, ConflictOption[] tableConflictOptions,
			TableFilter[] tableFilters, REPLICATION_GROUP repGroup, Boolean allTables) throws RemoteException, RepException
	{
		// Returns the updated PublicationNode from the DAO for dbMode.
		return publisherDAO[dbMode].addTablesToPublication(pubId, pubDBId, tables,
				   tableConflictOptions, tableFilters, repGroup, allTables);
	}

	@Override
	public PublicationNode dropTablesFromPublication(int dbMode, Long pubId,
			Long pubDBId, String[] tables, boolean firstAttempt, REPLICATION_GROUP repGroup, boolean reloadPublication) throws RemoteException, RepException
	{
		// firstAttempt and reloadPublication are passed through unchanged to the DAO for dbMode.
		return publisherDAO[dbMode].dropTablesFromPublication(pubId, pubDBId, tables, firstAttempt, repGroup, reloadPublication);
	}

	/**
	 * Unpublish the publication.
	 *
	 * @param dbMode
	 * @param pubId
	 * @param firstAttempt
	 * @return Has unpublished with or without error
	 */
	@Override
	public boolean unpublish(int dbMode, Long pubId, boolean firstAttempt) throws RemoteException, RepException
	{
		// The boolean comes straight from the DAO for dbMode; firstAttempt is passed through as
		// given.
		return publisherDAO[dbMode].unpublish(pubId, firstAttempt);
	}

	@Override
	public String getReplicationTypeFor(int dbMode, Long pubId) throws RemoteException, RepException
	{
		return publisherDAO[dbMode].getReplicationTypeFor(pubId);
	}

	@Override
	public PublicationNode getPublicationNode(Long pubId) throws RemoteException, RepException
	{
		// Always uses the ENTERPRISEDB slot, whatever the database type of the publication.
		return publisherDAO[RepConstants.DATABASE_TYPE.ENTERPRISEDB.getInt()].getPublicationNode(pubId);
	}

	/**
	 * Returns realtime stats for the publication
	 *
	 * @return values
	 */
	@Override
	public String[] getRealTimeMonitorStats(Long pubId) throws RemoteException
	{		
		// Returns eight display strings: 0 status, 1 start time, 2 long status, 3 row count, 4
		// duration, 6 last applied LSN, 7 last applied time. The monitor returns either two runs
		// (current, then last) or one run. When there are two, only the status comes from the
		// current run and every other field comes from the last run.
		String[] stats = new String[8];
		// A null result means the monitor has nothing for this publication, and the final else
		// branch fills every slot with the localized "not available" text.
		PubRepRun[] repStat = RepStatMonitor.getInstance().getCurrentAndLastRepStats(pubId);
		
		if(repStat != null)
		{
			// current run and last run
			if(repStat.length ==2)
			{
				// A status code of "R" is shown as running. Any other code is shown as not
				// running, and a missing current run is shown as not available.
				if(repStat[0] != null)
					if(repStat[0].getStatus().equals("R"))
						stats[0] = Messages.getString("srv_status_running");
					else
						stats[0] = Messages.getString("status_not_running");
				else
					stats[0] = Messages.getString("lb_not_available");

				if(repStat[1] != null)
				{
					// A null start time is shown as not available rather than passed to
					// Utility.formatDate.
					Date startDate = repStat[1].getStartTime();
					if(startDate != null)
					{
						stats[1] = Utility.formatDate(startDate, null);
					}
					else
						stats[1] = Messages.getString("lb_not_available");

					stats[2] = repStat[1].getLongStatus();
					stats[3] = String.valueOf(repStat[1].getRowCount());

					try
					{
						double[] duration = repStat[1].getDurationMinSec();
						// duration[0] is minutes and duration[1] is seconds. For {2.0, 5.5},
						// (long) 2.0 is 2, so the text is "2", the minutes label, the formatted
						// 5.5 and the seconds label. For {0.7, 42.0}, (long) 0.7 is 0, so only
						// "42.0" and the seconds label remain. Fractional minutes are always
						// dropped by the cast.
						stats[4] = (( (long) duration[0] > 0)?
									String.valueOf((long) duration[0]) + " " + Messages.getString("lb_minutes") + " " +
									Utility.formatNumber(duration[1], null) + " " + Messages.getString("lb_seconds"):
									String.valueOf(duration[1]) + " " + Messages.getString("lb_seconds"));
					}
					catch(RepException ex)
					{
						// A RepException from getDurationMinSec affects only the duration slot;
						// the other slots are still filled.
						stats[4] = Messages.getString("lb_not_available");
					}
					
					// LSN
					if(repStat[1].getLastAppliedLSN() == 0)
						stats[6] = Messages.getString("lb_not_available");
					else
						stats[6] = String.valueOf(repStat[1].getLastAppliedLSN());

					// LastRead Time
					long lastAppliedTime = repStat[1].getLastAppliedTime();
					// The time is epoch milliseconds, and 0 marks it as unset; any other value is
					// wrapped in a Date and formatted.
					if(lastAppliedTime == 0)
					{
						stats[7] = Messages.getString("lb_not_available");
					}
					else
					{
						stats[7] = Utility.formatDate(new Date(lastAppliedTime),  null);
					}
				}
				else
				{
					// With no last run, every slot except the status, which was already set from
					// the current run, becomes not available.
					stats[1] = Messages.getString("lb_not_available");
					stats[2] = Messages.getString("lb_not_available");
					stats[3] = Messages.getString("lb_not_available");
					stats[4] = Messages.getString("lb_not_available");
					stats[5] = Messages.getString("lb_not_available");
					stats[6] = Messages.getString("lb_not_available");
					stats[7] = Messages.getString("lb_not_available");
				}
			}
			// single run only
			else if(repStat.length == 1)
			{
				// With a single record, the status and all the details come from that one run.
				if(repStat[0] != null)
				{
					if(repStat[0].getStatus().equals("R"))
					{
						stats[0] = Messages.getString("srv_status_running");
					}
					else
					{
						stats[0] = Messages.getString("status_not_running");
					}
					
					Date startDate = repStat[0].getStartTime();
					if(startDate != null)
					{
						stats[1] = Utility.formatDate(startDate, null);
					}
					else
						stats[1] = Messages.getString("lb_not_available");
					
					stats[2] = repStat[0].getLongStatus();
					stats[3] = String.valueOf(repStat[0].getRowCount());

					try
					{
						double[] duration = repStat[0].getDurationMinSec();
						// Same minutes and seconds formatting as in the two-run case: the minutes
						// are truncated with a long cast, and whole minutes appear only when that
						// cast is above 0.
						stats[4] = (((long) duration[0] > 0)?
									String.valueOf((long) duration[0]) + " " + Messages.getString("lb_minutes") + " " +
									Utility.formatNumber(duration[1], null) + " " + Messages.getString("lb_seconds"):
									String.valueOf(duration[1]) + " " + Messages.getString("lb_seconds"));
					}
					catch(RepException ex)
					{
						stats[4] = Messages.getString("lb_not_available");
					}


					// LSN
					if(repStat[0].getLastAppliedLSN() == 0)
						stats[6] = Messages.getString("lb_not_available");
					else
						stats[6] = String.valueOf(repStat[0].getLastAppliedLSN());

					// LastRead Time
					long lastAppliedTime = repStat[0].getLastAppliedTime();
					// 0 again means no last-applied time was recorded.
					if(lastAppliedTime == 0)
					{
						stats[7] = Messages.getString("lb_not_available");
					}
					else
					{
						stats[7] = Utility.formatDate(new Date(lastAppliedTime), null);
					}
				}
				else
				{
					// A single null record gives "not available" in every slot.
					stats[0] = Messages.getString("lb_not_available");
					stats[1] = Messages.getString("lb_not_available");
					stats[2] = Messages.getString("lb_not_available");
					stats[3] = Messages.getString("lb_not_available");
					stats[4] = Messages.getString("lb_not_available");
					stats[5] = Messages.getString("lb_not_available");
					stats[6] = Messages.getString("lb_not_available");
					stats[7] = Messages.getString("lb_not_available");
				}
			}
			
			stats[5] = "TODO: Not yet implimented";
		}
		else
		{
			// No statistics at all from the monitor: every slot is "not available".
			stats[0] = Messages.getString("lb_not_available");
			stats[1] = Messages.getString("lb_not_available");
			stats[2] = Messages.getString("lb_not_available");
			stats[3] = Messages.getString("lb_not_available");
			stats[4] = Messages.getString("lb_not_available");
			stats[5] = Messages.getString("lb_not_available");
			stats[6] = Messages.getString("lb_not_available");
			stats[7] = Messages.getString("lb_not_available");
		}

		return stats;
	}

	@Override
	public String[][] getReplicationHistoryStats(Long pubId, boolean txOnly, RepConstants.REPLICATION_GROUP repGroup) throws RemoteException
	{
		String[][] stats = null;
		// MMR rows get two extra leading columns for the source and target databases, so the other
		// columns start at offset 2 instead of 0.
		boolean mmrGroup = (repGroup == REPLICATION_GROUP.MMR) ? true : false;

		// txOnly selects getPubRepStatNonZeroList; otherwise the full run list for the publication
		// is used.
		List list = (txOnly)?
					RepStatMonitor.getInstance().getPubRepStatNonZeroList(pubId.longValue()) :
					RepStatMonitor.getInstance().getPubRepStatList(pubId.longValue());

		if(list != null)
		{
			// Column layout. Non-MMR rows have 5 columns: start time, long status, duration, row
			// count, replication type. MMR rows have 7: source, target, then those same five. For
			// example, an MMR row reads [src, target, start, status, duration, rows, type].
			stats = new String[list.size()][(mmrGroup)? 7 : 5];
		    for(int i = 0 ; i < list.size(); i++)
		    {
		    	PubRepRun rep = (PubRepRun) list.get(i);
		    	
		    	// header is 2 for MMR and 0 otherwise, so header-2 and header-1 are valid indexes
		    	// only in the MMR branch, which is the only place they are used.
		    	int header = mmrGroup? 2 :0;
		    	
		    	if(rep != null)
				{
		    		if(mmrGroup)
		    		{
		    			// Null source or target identities become empty strings instead of null
		    			// cells.
		    			stats[i][header-2] =(rep.getSrcDB()==null) ? "" : rep.getSrcDB();
		    			stats[i][header-1] =(rep.getTargetDB()==null) ? "" : rep.getTargetDB();
		    		}
		    		
		    		stats[i][header] = Utility.formatDate(rep.getStartTime(), null);
		    		stats[i][header + 1] = rep.getLongStatus();
	
					try
					{
						double[] duration = rep.getDurationMinSec();
						// Same duration text as getRealTimeMonitorStats; for example {1.0, 3.0}
						// gives "1", the minutes label, the formatted 3.0 and the seconds label.
						stats[i][header + 2] = (((long) duration[0] > 0)?
												String.valueOf((long) duration[0]) + " " + Messages.getString("lb_minutes") + " " + Utility.formatNumber(duration[1], null) + " " + Messages.getString("lb_seconds"):
												String.valueOf(duration[1]) + " " + Messages.getString("lb_seconds"));
					}
					catch(RepException ex)
					{
						stats[i][header + 2] = Messages.getString("lb_not_available");
					}
	
					stats[i][header + 3] = String.valueOf(rep.getRowCount());
					stats[i][header + 4] = rep.getRepType(true);
				}
				else
				{
					// A null run record still produces a full row of "not available", including
					// the two MMR columns.
					if(mmrGroup)
					{
		    			stats[i][header - 1] = Messages.getString("lb_not_available");
	    			    stats[i][header - 2] = Messages.getString("lb_not_available");
					}
					
	    			stats[i][header] = Messages.getString("lb_not_available");
	    			stats[i][header + 1] = Messages.getString("lb_not_available");
	    			stats[i][header + 2] = Messages.getString("lb_not_available");
	    			stats[i][header + 3] = Messages.getString("lb_not_available");
	    			stats[i][header + 4] = Messages.getString("lb_not_available");
				}
			}
		}
		else
		{
			// When the monitor returns no list, the result has zero rows.
			stats = new String[0][5];
		}

		return stats;
	}

	@Override
	public String[][][] getPublishedTableInformation(int dbMode, Long pubId, String tableName) throws RemoteException, RepException
	{
		// Returns a pair of tables: element 0 is the filter clause data from the DAO for dbMode,
		// and element 1 is the run history for that table from the local monitor.
		return new String[][][] {publisherDAO[dbMode].getPublishedTableFilterClause(pubId, tableName),
								 getPublishedTableHistoryStats(pubId, tableName)};
	}
	
	@Override
	public String[] getPublishedTableConflictResolutionStrategies(int dbMode, Long pubId, String tableName)
						throws RemoteException, RepException
	{
		// Returns the conflict resolution strategies the DAO for dbMode reports for one published
		// table.
		return publisherDAO[dbMode].getPublishedTableConflictResolutionStrategies(pubId, tableName);
	}

	private String[][] getPublishedTableHistoryStats(Long pubId, String tableName)
	{
		String[][] stats = null;

		// Each of the six columns is, in order: start time, long status, row count, replication
		// type, select SQL, publication database ID.
		List list = RepStatMonitor.getInstance().getTableRepRunList(pubId,tableName);
		if(list != null)
		{
			stats = new String[list.size()][6];
		    for(int i = 0; i < stats.length; i++)
		    {
		    	TableRepRun rep = (TableRepRun) list.get(i);
		    	if(rep != null)
				{
		    		stats[i][0] = Utility.formatDate(rep.getStartTime(), null);
		    		stats[i][1] = rep.getLongStatus();
		    		stats[i][2] = String.valueOf(rep.getRowCount());
		    		// Column 3 first holds getRepType(false), which is used only to choose the SQL
		    		// getter by a case-insensitive match on "Synchronize" or "Snapshot". It is
		    		// then overwritten with getRepType(true).
		    		stats[i][3] = rep.getRepType(false);
					
					try
					{
						// Select SQL for the replication type
						if(stats[i][3].equalsIgnoreCase("Synchronize"))
						{
							// If the type matches neither name, column 4 stays null. If a SQL
							// getter throws, column 4 is set to null and column 3 keeps the
							// getRepType(false) value, because the overwrite below is skipped.
							stats[i][4] = rep.getRepRunSyncSelectSQL();
						}
						else if(stats[i][3].equalsIgnoreCase("Snapshot"))
						{
							stats[i][4] = rep.getRepRunSnapshotSelectSQL();
						}
						
						stats[i][3] = rep.getRepType(true);
					}
					catch(RepException ex)
					{
						stats[i][4] = null;
					}
					
					// Publication DB ID
					stats[i][5] = String.valueOf(rep.getPubDBId());
				}
				else
				{
					stats[i][0] = Messages.getString("lb_not_available");
					stats[i][1] = Messages.getString("lb_not_available");
					stats[i][2] = Messages.getString("lb_not_available");
					stats[i][3] = Messages.getString("lb_not_available");
					// Rows for null run records leave the SQL and database ID columns null instead
					// of showing "not available".
					stats[i][4] = null;
					stats[i][5] = null;
				}
			}
		}
		else
		{
			stats = new String[0][6];
		}

		return stats;
	}

	/**
	 * Returns pub conflict count.
	 * @param dbMode
	 * @param pubId
	 * @param status - Conflict status
	 * @return row count
	 */
	@Override
	public int getPublicationConflictHistoryRowCount(int dbMode, Long pubId, String status) throws RepException, RemoteException
	{
		// Logs the RepException message as a warning and rethrows the same exception. The count is
		// returned only when the DAO succeeds.
		int rowCount = 0;
		try
		{
			rowCount = publisherDAO[dbMode].getPubConflictsCount(pubId, status);
		}
		catch (RepException ex)
		{
			logger.warning(ex.getMessage());
			throw ex;
		}
		return rowCount;
	}

	/**
	 * Returns pub conflict history
	 * @return values
	 */
	@Override
	public String[][] getPublicationConflictHistoryStats(int dbMode, Long pubId, int startingRow, int rowLimit, String status) throws RepException, RemoteException
	{
		String[][] stats = null;

		try
		{
			// Loads one page of conflicts (startingRow and rowLimit) with the given status, plus
			// the published-table metadata needed to turn table IDs into names.
			List list = publisherDAO[dbMode].loadPubConflicts(pubId, startingRow, rowLimit, status);
			PublishedTablesInfo pubTablesInfo = publisherDAO[dbMode].getPublishedTablesInfo(pubId);
			if(list != null)
			{
				// Each of the 13 columns is, in order: table name, source identity, target
				// identity, conflict type, conflict time, resolution status, strategy, winner,
				// source DB ID, target DB ID, table ID, source sync ID, target sync ID.
				stats = new String[list.size()][13];
			    for(int i = 0; i < stats.length; i++)
			    {
			    	Conflict conflict = (Conflict) list.get(i);
			    	if(conflict != null)
					{
						// Resolve the table name from the conflict's table ID
			    		stats[i][0] = pubTablesInfo.getTableName(conflict.getTableID(), true);
			    		stats[i][1] = conflict.getSourceDBIdentity();
			    		stats[i][2] = conflict.getTargetDBIdentity();
			    		stats[i][3] = conflict.getConflictType().toString();
			    		stats[i][4] = conflict.getConflictTime().toString();
			    		stats[i][5] = conflict.getResolutionStatus().toString();
			    		// A null resolution strategy shows as an empty string.
			    		stats[i][6] = (conflict.getResolutionStrategy() == null)? "" : conflict.getResolutionStrategy().toString();
			    		
					    // The winning database identity is shown only for COMPLETED conflicts; any
					    // other status leaves the column empty.
					    if(conflict.getResolutionStatus() == Conflict.CONFLICT_STATUS.COMPLETED)
					    {
					    	stats[i][7] = conflict.getWinDBIdentity();
					    }
					    else
					    {
					    	stats[i][7] = "";
					    }
					    
					    stats[i][8] = String.valueOf(conflict.getSourceDBID());
					    stats[i][9] = String.valueOf(conflict.getTargetDBID());
					    stats[i][10] = String.valueOf(conflict.getTableID());
					    stats[i][11] = String.valueOf(conflict.getSrcRepSyncID());
					    stats[i][12] = String.valueOf(conflict.getTargetRepSyncID());
					}
					else
					{
						stats[i][0] = Messages.getString("lb_not_available");
						stats[i][1] = Messages.getString("lb_not_available");
						stats[i][2] = Messages.getString("lb_not_available");
						stats[i][3] = Messages.getString("lb_not_available");
						stats[i][4] = Messages.getString("lb_not_available");
						stats[i][5] = Messages.getString("lb_not_available");
						stats[i][6] = Messages.getString("lb_not_available");
						stats[i][7] = Messages.getString("lb_not_available");
					}
				}
			}
			else
			{
				stats = new String[0][7];
			}
		}
		catch (RepException ex)
		{
			// The RepException is logged and not rethrown, so when loading fails before the array
			// is built the caller receives null instead of an exception.
			logger.warning(ex.getMessage());
		}
		return stats;
	}

	/**
	 * Returns false for any name in the fixed list of excluded schema names and true for any other
	 * name. The name is lowercased and then compared ignoring case, so "SYS" and "sys" are both
	 * rejected. A null name throws NullPointerException from toLowerCase.
	 */
	private boolean isAllowedSchema (String schema_Name)
	{
		schema_Name = schema_Name.toLowerCase();

		// For Oracle
		if(schema_Name.equalsIgnoreCase("sys")) //oracle excluded
		{
			return false;
		}
		if(schema_Name.equalsIgnoreCase("system"))// oracle excluded
		{
			return false;
		}
		if(schema_Name.equalsIgnoreCase("mdsys"))//oracle excluded
		{
			return false;
		}
		if(schema_Name.equalsIgnoreCase("ctxsys"))//oracle excluded
		{
			return false;
		}
		if(schema_Name.equalsIgnoreCase("dmsys"))//oracle excluded
		{
			return false;
		}
		if(schema_Name.equalsIgnoreCase("wksys"))//oracle excluded
		{
			return false;
		}
		if(schema_Name.equalsIgnoreCase("wmsys"))//oracle excluded
		{
			return false;
		}
		if(schema_Name.equalsIgnoreCase("xdb"))//oracle excluded
		{
			return false;
		}
		if(schema_Name.equalsIgnoreCase("olapsys"))//oracle excluded
		{
			return false;
		}
		if(schema_Name.equalsIgnoreCase("dbsnmp"))//oracle excluded
		{
			return false;
		}
		if(schema_Name.equalsIgnoreCase("exfsys"))//oracle excluded
		{
			return false;
		}
		if(schema_Name.equalsIgnoreCase("ix"))//oracle excluded
		{
			return false;
		}
		if(schema_Name.equalsIgnoreCase("ordsys"))//oracle excluded
		{
			return false;
		}
		if(schema_Name.equalsIgnoreCase("outln"))//oracle excluded
		{
			return false;
		}

		if(schema_Name.equalsIgnoreCase("sysman"))//oracle excluded
		{
			return false;
		}

		return true;
	}

	/**
	 * Returns host of the control database
	 *
	 * @return host String
	 */
	@Override
	public String getDBHostIP() throws RemoteException, RepException
	{
		// The host, port and database name methods all read from the control database connection
		// held by ConnectionManager, not from any publication database.
		return ConnectionManager.getInstance().getControlDBConnection().getHost();
	}

	/**
	 * Returns port of the control database
	 *
	 * @return appropriate Port String
	 */
	@Override
	public String getDBPort() throws RemoteException, RepException
	{
		return ConnectionManager.getInstance().getControlDBConnection().getPort();
	}

	/**
	 * Returns database name
	 *
	 * @return String database Name
	 */
	@Override
	public String getDBName() throws RemoteException, RepException
	{
		return ConnectionManager.getInstance().getControlDBConnection().getDb();
	}
	/**
	 * Returns the publication's general properties info
	 * @return String[3] schemas = 0, published table count = 1, subscription count = 2
	 * @throws RemoteException
	 */
	@Override
	public String[] getPubGeneralProps(int dbMode, Long pubId) throws RemoteException, RepException
	{
		// Starts with three "Not Available" defaults. Slot 0 gets the comma-joined schema list,
		// slot 1 the published table count and slot 2 the subscription count. Each slot is
		// overwritten only after its value is obtained, so a failure part way through leaves the
		// later slots at their defaults.
		String[] pubGenProp = {"Not Available" , "Not Available" ,"Not Available"};
		try
		{
			List schemaList = publisherDAO[dbMode].getPubSchemaList(pubId);
			StringBuffer pubSchemas = new StringBuffer();

			int schemaListSize = schemaList.size();

			if(schemaListSize > 0)
			{
				// The first schema is appended before the loop and the others with a leading
				// comma, so ["public", "sales"] gives "public,sales" with no trailing separator.
				// An empty list gives an empty string in slot 0.
				pubSchemas.append((String) schemaList.get(0));
				for(int index = 1; index < schemaListSize; index++)
				{
					pubSchemas.append(",").append(schemaList.get(index).toString());
				}
			}

			pubGenProp[0] = pubSchemas.toString();
			pubGenProp[1] = String.valueOf(publisherDAO[dbMode].getPubTableCount(pubId));
			pubGenProp[2] = String.valueOf(publisherDAO[dbMode].getPubSubCount(pubId));
		}
		catch (RepException re)
		{
			logger.log(Level.WARNING,
			MessageFormat.format("Failed to load Publication schema information. Reason: {0}",
			re.getMessage()),re);
			// Only a missing publication or a table with no attributes is rethrown to the caller.
			// Any other RepException is logged, and the method then returns whatever defaults
			// remain.
			if(re.getErrorCode().equals("publisher.publication_not_found")
			|| re.getErrorCode().equals("publisher.table_with_no_attributes"))
			{
				throw re;
			}
		}

		return pubGenProp;
	}
	
	@Override
	public boolean checkTableRepTxCount(int dbMode, Long pubId, String tableName, String selectQuery) throws RepException, RemoteException
	{
		return publisherDAO[dbMode].checkTableRepTxCount(pubId, tableName, selectQuery);
	}
	
	@Override
	public Object[][] loadTableRepTxRows(long pubDBId, int dbMode, Long pubId, String selectQuery, int rowLimit, int pageNumber) throws RepException, RemoteException
	{
		Connection connection = null;
		try
		{
			publisherDAO[dbMode].getPublication(pubId);
			// The connection is fetched by publication database ID, using the database type
			// reported by the DAO for dbMode.
			connection = ConnectionManager.getInstance().getPublisherConnection(pubDBId, publisherDAO[dbMode].getPublicationDBType()).getConnection();
			// A null connection makes the method return null instead of throwing.
			if(connection == null) return null;
			return publisherDAO[dbMode].loadTableRepTxRows(connection, selectQuery, rowLimit, pageNumber);
		}
		catch(SQLException sqle)
		{
			// Only the SQLException message is carried into the new RepException.
			throw new RepException(sqle.getMessage());
		}
		finally
		{
			// The finally block closes the connection on every exit path, whether the method
			// returns normally, returns null early or throws.
			RREPConnection.closeConnection(connection);
		}
	}
	/*
	 * @ return columns for the table node
	 */
	@Override
	public String[] getRepTableColumns(Long pubId, String tableName, String repType) throws RemoteException
	{
		// Returns null when the monitor has no statistics for the table. repType is matched
		// ignoring case: "Snapshot" gives the table's own columns, "Synchronize" gives the shadow
		// table columns, and any other value gives null.
		TableRepStat tableRepStat = RepStatMonitor.getInstance().getTableRepStat(pubId, tableName);
		if(tableRepStat == null) return null;
		if(repType.equalsIgnoreCase("Snapshot"))
			return tableRepStat.getTableColumnsArray();
		else if(repType.equalsIgnoreCase("Synchronize"))
			return tableRepStat.getShadowTableColumnsArray();
		else
			return null;
	}

	@Override
	public void takeSnapshot(int dbMode, Long subServerId, String subName, Long subId, String subDBURL, String subDBUser,
							 String subDBPassword, SnapshotCallback rs, Long pubId, DATABASE_TYPE subDBMSType,
							 boolean oraServiceNameFlag, String arrMgmtSrvrConnInfo[], String[] mtkOpt, REPLICATION_GROUP repGroup, String[] tables) throws RepException, RemoteException
	{
		// Both passwords are decrypted with the configured encryption method before the DAO sees
		// them. Element 4 of arrMgmtSrvrConnInfo is replaced in the passed array, so the array
		// must have at least five elements.
		subDBPassword = DESDecrypter.getInstance(Utility.getPasswordEncryptionMethod()).decrypt(subDBPassword);
		arrMgmtSrvrConnInfo[4] = DESDecrypter.getInstance(Utility.getPasswordEncryptionMethod()).decrypt(arrMgmtSrvrConnInfo[4]);
		// The last argument is always false on this path.
		publisherDAO[dbMode].takeSnapshot(subServerId, subName, subId, subDBURL,
										  subDBUser, subDBPassword, rs, pubId,
										  subDBMSType, oraServiceNameFlag,
										  arrMgmtSrvrConnInfo, mtkOpt, repGroup, tables,false);
	}
	
	@Override
	public RepConstants.REPLICATION_STATUS[] synchronize(int dbMode, Long[] subServerId, String[] subName, Long[] subId, Long pubId,
										  String[] subDBHost, String[] subDBPort,
										  String[] subDBName, String[] subDBUser,
										  String[] subDBPassword, DATABASE_TYPE subDBMSType,
										  boolean oraServiceNameFlag, String arrMgmtSrvrConnInfo[], REPLICATION_GROUP repGroup) throws RepException, RemoteException
	{
		// Each subscription database password in the array is replaced in place by its decrypted
		// form before any synchronization runs.
		for(int i = 0; i < subDBPassword.length; i++)
		{
			subDBPassword[i] = DESDecrypter.getInstance(Utility.getPasswordEncryptionMethod()).decrypt(subDBPassword[i]);
		}

		arrMgmtSrvrConnInfo[4] = DESDecrypter.getInstance(Utility.getPasswordEncryptionMethod()).decrypt(arrMgmtSrvrConnInfo[4]);
		RepConstants.REPLICATION_STATUS[] repStatus = null;
		try
		{
			Publication pub = publisherDAO[dbMode].getPublication(pubId);
			// An MMR publication with an SMR subscription association is synchronized once for
			// each database in its MMR group. Any other publication gets a single call with a null
			// database ID.
			if(pub.getRepGroup() == REPLICATION_GROUP.MMR && publisherDAO[dbMode].hasPubSMRSubAssociation(pubId))
			{
				List<PubDBNode> mmrPubGroupListWithSnapshot = PublisherDAO.getMMRPublicationGroup(pubId, true, false);
				for(PubDBNode pubDBNode: mmrPubGroupListWithSnapshot)
				{
					// Each iteration replaces repStatus, so the caller receives only the statuses
					// from the last database in the group, or null when the group list is empty.
					repStatus = publisherDAO[dbMode].synchronize(pubDBNode.getDBId(), subServerId, subName, subId, pubId, subDBHost, subDBPort, subDBName, 
							subDBUser, subDBPassword, subDBMSType, oraServiceNameFlag, true, false, arrMgmtSrvrConnInfo, repGroup, null, null, false, false);
				}
			}
			else
			{
				repStatus = publisherDAO[dbMode].synchronize(null, subServerId, subName, subId, pubId, subDBHost, subDBPort, subDBName, subDBUser,
												  subDBPassword, subDBMSType, oraServiceNameFlag, true, false, arrMgmtSrvrConnInfo,
												  repGroup, null, null, false, false);
			}
		}
		catch (SQLException sqle)
		{
			// SQLException from loading the publication or from synchronizing is wrapped in a
			// RepException.
			throw new RepException(sqle);
		}
		
		return repStatus;
	}

	/*
	 * Returns table's relation ID, name and type of all published tables
	 *
	 * @param pubId
	 * @return All published table's relation ID, name & type
	 */
	@Override
	public String[][] getPublishedTablesInfo(int dbMode, Long pubId) throws RepException, RemoteException
	{
		// Returns one row per published table, in the form [relation ID, schema-qualified name,
		// type]. The ID and type come from row 0 of getTableIDandType for that name.
		PublishedTablesInfo pubTablesInfo = publisherDAO[dbMode].getPublishedTablesInfo(pubId);
		List<String> schemaQualTables = pubTablesInfo.getAllTableNames(true);
		
		String[][] tableInfo = new String[schemaQualTables.size()][3];
		for(int i = 0; i < schemaQualTables.size(); i++)
		{
			String[][] tableIDType =  pubTablesInfo.getTableIDandType(schemaQualTables.get(i));
			
			tableInfo[i][0] = tableIDType[0][0];
			tableInfo[i][1] = schemaQualTables.get(i);
			tableInfo[i][2] =  tableIDType[0][1];
		}
		
		return tableInfo;
	}

	@Override
	public String[][] getPublishedTableIDAndTypeByName(int dbMode,  long pubID, String tableName) throws RepException, RemoteException
	{
		// Both the ID-and-type lookup and the table metadata come from the DAO for dbMode.
		PublishedTablesInfo pubTablesInfo = publisherDAO[dbMode].getPublishedTablesInfo(pubID);
		
		return pubTablesInfo.getTableIDandType(tableName);
	}

	/*
	 * Returns table's relation name of all published tables
	 *
	 * @param pubId
	 * @param schemaQualified
	 * @return All published table's absolute Name
	 */
	@Override
	public List<String> getPublishedTablesNames(int dbMode, Long pubId, boolean schemaQualified) throws RemoteException, RepException
	{
		return publisherDAO[dbMode].getPublishedTablesNames(pubId, schemaQualified);
	}
	
	/*
	 * Save the configuration info of the subscriber
	 * @param pubId, subId
	*/
	@Override
	public long saveSubscriptionData(int dbMode, Long pubDBId, Long pubId, long subId, String subHost,
			int subPort, TableFilterRule[] tableFilterRules, String customColumnMapping) throws RemoteException
	{
		try
		{
			// A RepException is turned into a RemoteException that carries only the message text.
			return publisherDAO[dbMode].saveSubscriptionData(pubDBId, pubId, subId, subHost, subPort, tableFilterRules, customColumnMapping);
		}
		catch (RepException re)
		{
			throw new RemoteException(re.getMessage());
		}
	}

	/**
	 * Updates the host and port recorded for a Subscription server.
	 *
	 * @param subServerId Subscription server Id
	 * @param newSubServerHost Subscription server Host
	 * @param newSubServerPort Subscription server Port
	 */
	@Override
	public void updateSubServerIdRecord(Integer subServerId, String newSubServerHost, Integer newSubServerPort) throws RepException,
			RemoteException
	{
		// Always uses the ENTERPRISEDB slot. The same holds for getPublicationList, getPubSubCount
		// and cleanupControlSchema below.
		publisherDAO[RepConstants.DATABASE_TYPE.ENTERPRISEDB.getInt()].updateSubServerIdRecord(subServerId, newSubServerHost, newSubServerPort);
	}

	@Override
	public boolean removeSubscription(int dbMode, Long pubId, Long subId, Long subDBId, Long subServerId, String subHost, Integer subPort, boolean firstAttempt) throws RepException, RemoteException
	{
		return publisherDAO[dbMode].removeSubscription(pubId, subId, subDBId, subServerId, subHost, subPort, firstAttempt);
	}

	@Override
	public String[][] getPublicationList(Long pubDbId, boolean skipMMRPublication) throws RepException, RemoteException
	{
		return publisherDAO[RepConstants.DATABASE_TYPE.ENTERPRISEDB.getInt()].getPublicationList(pubDbId, skipMMRPublication);
	}

	/**
	 * Returns the number of subscriptions of the publication
	 *
	 * @param pubId
	 * @return subcription count
	 */
	@Override
	public int getPubSubCount(Long pubId) throws RepException, RemoteException
	{
		return publisherDAO[RepConstants.DATABASE_TYPE.ENTERPRISEDB.getInt()].getPubSubCount(pubId);
	}

	@Override
	public void cleanupControlSchema() throws RepException, RemoteException
	{
		publisherDAO[RepConstants.DATABASE_TYPE.ENTERPRISEDB.getInt()].cleanupMgmtDBControlSchema();
	}

	/*
	 * Returns whether the Subscription has already been involved in any replication activity.
	 * Calls DAO based on database type
	 *
	 * @param subServerId
	 * @param subId
	 */
	@Override
	public boolean hasInitialSnapshot(int dbMode, Long subServerId, Long subId, RepConstants.REPLICATION_GROUP repGroup) throws RepException, RemoteException
	{
		return publisherDAO[dbMode].hasInitialSnapshot(subServerId, subId, repGroup);
	}

	@Override
	public boolean removeShadowTableHistory(int dbMode, Long pubId) throws RemoteException, RepException
	{
		// Removes shadow table history for one publication through the DAO for dbMode.
		return publisherDAO[dbMode].removeShadowTableHistory(pubId);
	}

	@Override
	public boolean removeMMRClusterShadowTableHistory(int dbMode, int pubId) throws RemoteException, RepException
	{
		return publisherDAO[dbMode].removeMMRClusterShadowTableHistory(pubId);
	}
	/**
	* Create a cleanup job to delete the shadow table data
	* @param dbMode
	* @param pubDBId
	* @param pubPreference
	* @param repGroup
	*/
	@Override
	public boolean configureCleanupJob(int dbMode, Long pubDBId, PublicationServerPreference pubPreference, REPLICATION_GROUP repGroup) throws RemoteException, RepException
	{
		// Creates the shadow table cleanup job for one publication database from the given
		// preference; the boolean comes from the DAO.
		return publisherDAO[dbMode].configureCleanupJob(pubDBId, pubPreference, repGroup);
	}

	/**
	* Returns the existing configured job details
	* @param dbMode
	* @param pubDBId
	* @return PublicationServerPreference
	**/
	@Override
	public PublicationServerPreference getCleanupJobConfiguration(int dbMode, Long pubDBId) throws RemoteException, RepException
	{
		return publisherDAO[dbMode].getCleanupJobConfiguration(pubDBId);
	}
	/**
	* Removed the configured shadow table cleanup job
	* @param dbMode
	* @param pubDBId
	* @param repGroup
	*/
	@Override
	public boolean removeCleanupJob(int dbMode, Long pubDBId, REPLICATION_GROUP repGroup) throws RemoteException, RepException
	{
		return publisherDAO[dbMode].removeCleanupJob(pubDBId, repGroup);
	}
	/**
	 * Returns Subscription dependency in a publication.
	 *
	 */
	@Override
	public boolean hasSubscriptionDependency(int dbMode, Long pubId) throws RemoteException, RepException
	{
		return publisherDAO[dbMode].hasSubscriptionDependency(pubId);
	}

	/*
	 * Add Publication database to the controller node.
	 *
	 * @param host
	 * @param port
	 * @param db
	 * @param user
	 * @param password
	 * @param oraServiceNameFlag
	 * @param isMDN
	 * @param nodePriority
	 * @param tableFilterRule
	 */
	@Override
	public long addPubDB(int dbMode, String host, int port, String db, String user,
						 String password, boolean oraServiceNameFlag, String repGroup, boolean isMDN, int nodePriority,
						 TableFilterRule[] tableFilterRule, String urlOptions, String changesetLogMode)
						 throws RemoteException, RepException
	{
		// dbMode both selects the DAO and is passed to it. The scheduler manager is started only
		// after the DAO call returns, so a failed add leaves the scheduler as it was, and the
		// first successful add creates it once a control connection exists.
		long result = publisherDAO[dbMode].addPubDB(host, port,
										 db, user, password, dbMode, oraServiceNameFlag, repGroup, isMDN, nodePriority, tableFilterRule, urlOptions, changesetLogMode);

		startPubScheduleManager();

		return result;
	}

	@Override
	public boolean updatePubDB(Long pubDBId, String host, int port, String db, String user, String password,
			int dbMode, boolean oraServiceNameFlag, int nodePriority, String urlOptions) throws RemoteException, RepException
	{
		return publisherDAO[dbMode].updatePubDB(pubDBId,host, port,
				 						db, user, password, dbMode, oraServiceNameFlag, nodePriority, urlOptions);
	}

	@Override
	public boolean isPubSchemaExist(Long pubDBId, String host, int port, String db,
			String user, String password, int dbMode, boolean oraServiceNameFlag, String urlOptions) throws RemoteException, RepException
	{
		return publisherDAO[dbMode].isPubSchemaExist(pubDBId, host, port, db, user, password, dbMode, oraServiceNameFlag, urlOptions);
	}

	/*
	 * Set the Publication database as the controller node.
	 *
	 * @param pubDbId
	 * @param repGroup
	 */
	@Override
	public boolean setAsController(int dbMode, Long pubDbId, boolean hasValidLicense,
									REPLICATION_GROUP repGroup, boolean shutdownAsyncCall)
			throws RemoteException, RepException
	{
		// Sets a publication database as the controller through the DAO for dbMode.
		return publisherDAO[dbMode].setAsController(pubDbId, hasValidLicense, repGroup, shutdownAsyncCall);
	}

	/*
	 * Remove Publication database from controller node.
	 *
	 * @param pubDbId
	 * @param removePubControlObjects
	 * @return
	 */
	@Override
	public boolean removePubDB(int dbMode, Long pubDbId,
							   boolean hasValidLicense, REPLICATION_GROUP repGroup, boolean removePubControlObjects)
			throws RemoteException, RepException
	{
		return publisherDAO[dbMode].removePubDB(pubDbId, hasValidLicense, repGroup, removePubControlObjects);
	}

	/*
	 * Return Publication DBMS database details added in controller node.
	 *
	 * @return
	 */
	@Override
	public String[][] getPublicationDBMSSources(boolean allAttributes) throws RemoteException, RepException
	{
		// Returns an empty 0x0 table when no controller is configured, or when getting the control
		// connection throws; the second case is also logged at SEVERE.
		try
		{
		    // if Controller is not yet configured
			if (ConnectionManager.getInstance().getControlDBConnection() == null)
			{
				return new String[0][0];
			}
		}
		catch(RepException re)
		{
			logger.severe(re.getMessage());
			return new String[0][0];
		}

		// The lookup always goes through the ENTERPRISEDB slot.
		return publisherDAO[RepConstants.DATABASE_TYPE.ENTERPRISEDB.getInt()].getPublicationDBMSSources(allAttributes);
	}

	/*
	 * Return list publication databases added in controller node.
	 *
	 * @return
	 */
	@Override
	public PublicationDatabaseNode[] getPublicationDatabaseNodes() throws RemoteException
	{
		// Same guard as getPublicationDBMSSources, but an empty node array is returned.
		try
		{
			// if Controller is not yet configured
			if (ConnectionManager.getInstance().getControlDBConnection() == null)
			{
				return new PublicationDatabaseNode[0];
			}
		}
		catch (RepException re)
		{
			logger.severe(re.getMessage());
			return new PublicationDatabaseNode[0];
		}

		// The DAO is chosen by the control database type instead of a dbMode from the caller.
		return publisherDAO[ConnectionManager.getInstance().getCtrlDBType().getInt()].getPublicationDatabaseNodes();
	}

	/**
	 * Package-private, so only code in this package can stop the scheduler, through the
	 * ENTERPRISEDB slot.
	 */
	void shutDownScheduler()
	{
		publisherDAO[RepConstants.DATABASE_TYPE.ENTERPRISEDB.getInt()].shutdownScheduler(false, true);
	}

	void upgradeControlSchemaInMgmtSrvrDB() throws RepException, RemoteException
	{
		publisherDAO[RepConstants.DATABASE_TYPE.ENTERPRISEDB.getInt()].upgradeControlSchemaInMgmtSrvrDB();
	}

	@Override
	public void deletePubRepHistory(int dbMode, Long pubId) throws RepException, RemoteException
	{
		publisherDAO[dbMode].deletePubRepHistory(pubId);
	}

	@Override
	public void deletePubRepHistory() throws RepException, RemoteException
	{
		// This overload takes no publication and always goes through the ENTERPRISEDB slot.
		publisherDAO[RepConstants.DATABASE_TYPE.ENTERPRISEDB.getInt()].deletePubRepHistory();
	}

	@Override
	public boolean doesPublicationWithSubscriptionExist(int dbMode, Long pubId, Long subServerId, Long subId, String subHost, int subPort)
			 throws RepException, RemoteException
	{
		return publisherDAO[dbMode].doesPublicationWithSubscriptionExist(pubId, subServerId, subId, subHost, subPort);
	}

	@Override
	public String[][] upgradeSubSrvrSubscriptions(String arrSubsInfo[][], String subHost, int subPort)
			throws RepException, RemoteException
	{
		return publisherDAO[RepConstants.DATABASE_TYPE.ENTERPRISEDB.getInt()].upgradeSubSrvrSubscriptions(arrSubsInfo, subHost, subPort);
	}

	@Override
	public int getDatabaseMode(long pubDBId) throws RepException
	{
		// These lookups call static PublisherDAO methods directly and do not use the DAO table.
		return PublisherDAO.getDatabaseMode(pubDBId);
	}

	@Override
	public long getPublicationId(String pubName) throws RepException, RemoteException
	{
		return PublisherDAO.getPublicationId(pubName);
	}

	@Override
	public List<Long> getMMRPublicationId(Long pubDBId) throws RepException, RemoteException
	{
		return PublisherDAO.loadMMRPublicationId(pubDBId);
	}

	@Override
	public long[] getPubSubIds(String subName) throws RepException, RemoteException
	{
		return PublisherDAO.getPubSubIds(subName);
	}

	@Override
	public boolean authenticate(String user, String password) throws RepException
	{
		try
		{
			// Control connection properties are read from the file on every call, so changes to
			// the file take effect at the next authentication.
			Properties prop = ConnectionManager.readControlDBConnInfoFromFile();
			// Returns false when the file gives no properties or lacks either admin key.
			if ((prop == null) || (prop.get("admin_user") == null)
					|| (prop.get("admin_password") == null))
			{
				return false;
			}

			// Plain equals comparison of the stored values with the arguments; a null user or
			// password gives false.
			if(prop.get("admin_user").equals(user) && prop.get("admin_password").equals(password))
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		catch (Exception ex)
		{
			// Any exception, including those from reading the file, becomes a RepException
			// carrying only its message.
			throw new RepException(ex.getMessage());
		}
	}

	@Override
	public String getVersion() throws RemoteException
	{
		return "7.6.0";
	}

	@Override
	public String getPasswordEncryptionMethod() throws RemoteException
	{
		return Utility.getPasswordEncryptionMethod();
	}

	@Override
	public SubServers[] getSubscriptionHosts() throws RepException, RemoteException
	{
		return PublisherDAO.getSubscriptionHosts();
	}

	@Override
	public void updateSubscriptionHosts(SubServers[] servers) throws RepException, RemoteException
	{
		PublisherDAO.updateSubscriptionHosts(servers);
	}
	
	@Override
	public boolean isEDBInOralceMode(String host, String port, String dbName, String user, String passwd, String urlOptions) throws RepException, RemoteException
	{
		try
		{
			// The password arrives encrypted and is decrypted with the configured method before a
			// connection of type ENTERPRISEDB is requested.
			String decryptedPwd = DESDecrypter.getInstance(Utility.getPasswordEncryptionMethod()).decrypt(passwd);
			IRREPConnection conn = ConnectionManager.getInstance().getDBConnection(host, port, dbName, user, decryptedPwd,  DATABASE_TYPE.ENTERPRISEDB, false, urlOptions, false);
			// The cast assumes ConnectionManager returns an EDBConnection for ENTERPRISEDB; a
			// different IRREPConnection type would throw ClassCastException.
			return ((EDBConnection)conn).isRedwoodMode();
		}
		catch(SQLException sqle)
		{
			throw new RepException("general.error", new Object[]
					  {sqle.getMessage()});
		}
	}
	
	@Override
	public boolean isEDBInOracleMode(Long pubDBId) throws RepException, RemoteException
	{
		// Uses the registered publication database connection instead of building one from host
		// and credentials; the same EDBConnection cast applies.
		IRREPConnection pubConn = ConnectionManager.getInstance().getPublisherConnection(pubDBId, DATABASE_TYPE.ENTERPRISEDB);
		try
		{
			return ((EDBConnection)pubConn).isRedwoodMode();
		}
		catch(SQLException sqle)
		{
			throw new RepException("general.error", new Object[]
					  {sqle.getMessage()});
		}
	}

	@Override
	public List replicateMgmtTablesSchema(int dbMode, Long pubId, REPLICATION_GROUP repGroup,
			DATABASE_TYPE targetDBType, Long targetDBId, boolean dataOnly, String tables[], String[] mtkOpt) throws RepException, RemoteException
	{
		// The fixed false argument is passed ahead of mtkOpt on this path.
		return publisherDAO[dbMode].replicateMgmtTablesSchema(pubId, repGroup, targetDBType, targetDBId, dataOnly, tables, false, mtkOpt);
	}
	
	@Override
	public List replicatePubTablesSchema(int dbMode, Long pubId, REPLICATION_GROUP repGroup, DATABASE_TYPE srcDBType,
			DATABASE_TYPE targetDBType, Long targetDBId, boolean dataOnly, String tables[],String[] mtkOpt, String customColumnMapping)
	throws RepException, RemoteException
	{
		// As above, false is passed ahead of mtkOpt and customColumnMapping.
		return publisherDAO[dbMode].replicatePubTablesSchema(pubId, repGroup, srcDBType, targetDBType, targetDBId, dataOnly, tables, false, mtkOpt, customColumnMapping);
	}
	
	@Override
	public void replicateMMRTableSchema(int dbMode, DATABASE_TYPE targetDBType, long targetDBID, boolean dataOnly) throws RepException, RemoteException
	{
		publisherDAO[dbMode].replicateMMRTableSchema(targetDBType, targetDBID, dataOnly);
	}
	
	@Override
	public boolean takeMMRSnapShot(int dbMode, String pubName, long pubID, long pubDBID,
			long MDNDBid, SnapshotCallback rs, String[] tables, boolean suppressVersionInfo, int targetDBMode) throws RepException, RemoteException
	{
		// The fixed false argument sits between tables and suppressVersionInfo.
		return publisherDAO[dbMode].takeMMRSnapShot(pubName, pubID, pubDBID, MDNDBid, rs, tables, false, suppressVersionInfo, targetDBMode);
	}

	@Override
	public RepConstants.REPLICATION_STATUS[] synchronize(int dbMode, String pubName, REPLICATION_GROUP repGroup)
			throws RepException, RemoteException
	{
		return publisherDAO[dbMode].synchronize(pubName, repGroup);
	}

	@Override
	public void createRealtimeSchedule(String pubName, RepConstants.PubSchedulerJobType type
			, int seconds, REPLICATION_GROUP repGroup) throws RepException, RemoteException
	{
		// The manager takes seconds before the job type, the reverse of this method's parameter
		// order.
		PubSchedulerManager.getInstance().createRealtimeSchedule(pubName, seconds, type);
	}

	@Override
	public void createDailySchedule(String id, RepConstants.PubSchedulerJobType type
			, int minute, int hour, REPLICATION_GROUP repGroup) throws RepException, RemoteException
	{
		// The manager takes hour before minute, while this method receives minute before hour.
		PubSchedulerManager.getInstance().createDailySchedule(id, hour, minute, type, repGroup);
	}

	@Override
	public void createWeeklySchedule(String id, RepConstants.PubSchedulerJobType type
			, int hour, int minute, String days, REPLICATION_GROUP repGroup) throws RepException, RemoteException
	{
		// The weekly and monthly methods receive hour before minute and pass them in that same
		// order.
		PubSchedulerManager.getInstance().createWeeklySchedule(id, type, hour, minute, days, repGroup);
	}

	@Override
	public void createMonthlySchedule(String id, RepConstants.PubSchedulerJobType type
			, int hour, int minute, int dayOfMonth, String months, REPLICATION_GROUP repGroup) throws RepException, RemoteException
	{
		PubSchedulerManager.getInstance().createMonthlySchedule(id, type, hour,
															 minute, dayOfMonth, months, repGroup);
	}

	@Override
	public void createCronSchedule(String id, RepConstants.PubSchedulerJobType type
			, String cronExpression, REPLICATION_GROUP repGroup) throws RepException, RemoteException
	{
		PubSchedulerManager.getInstance().createCronSchedule(id, type, cronExpression, repGroup);
	}

	@Override
	public boolean isJobScheduled(String pubName) throws RepException, RemoteException
	{
		return PubSchedulerManager.getInstance().isJobScheduled(pubName);
	}

	@Override
	public boolean removeSchedule(String pubName) throws RemoteException, RepException
	{
		// The job is deleted first, and the management sync trigger then fires in the same thread.
		// An exception from deleteJob skips the trigger, and a successful run always returns true.
		PubSchedulerManager.getInstance().deleteJob(pubName);
		
		// after deleting job, in the same thread. create trigger to synchronizing the scheduler
		PubSchedulerManager.getInstance().fireMgmtSyncEventsTrigger();
		return true;
	}
	
	@Override
	public Object[][] loadShadowTableBySyncID(int dbMode, long databaseId,long pubId, long tableId ,long rrepSyncId) throws RepException, RemoteException
	{
		return  publisherDAO[dbMode].loadShadowTableBySyncID(databaseId,pubId,tableId,rrepSyncId);
	}

	@Override
	public String[][] getScheduledJobProperties(String id, RepConstants.PubSchedulerJobType jobType, REPLICATION_GROUP repGroup) throws RemoteException
	{
		// Reads the properties of one scheduled job from the scheduler manager.
		return PubSchedulerManager.getInstance().getJobProperties(id, jobType, repGroup);
	}
	
	@Override
	public void createShadowTableTriggers(int dbMode, long pubId, long pubDBId) throws RepException, RemoteException
	{
		// Creates the shadow table triggers for one publication on one publication database.
		publisherDAO[dbMode].createShadowTableTriggers(pubId, pubDBId);
	}
	
	@Override
	public void createWALEventTriggers(int dbMode, long pubId, long pubDBId) throws RepException, RemoteException
	{
		publisherDAO[dbMode].createWALEventTriggers(pubId, pubDBId);
	}
	
	@Override
	public void replicateAddedPublicationTables(int dbMode, long pubID,
			String[] tables, RepConstants.REPLICATION_GROUP repGroup, boolean replicateTableSchema, boolean initialSnapshot) throws RemoteException, RepException
	{
		// replicateTableSchema and initialSnapshot are passed through unchanged.
		publisherDAO[dbMode].replicateAddedPublicationTables(pubID, tables, repGroup, replicateTableSchema, initialSnapshot);
	}
	
	@Override
	public void replicateMMRRemovedPublicationTables(int dbMode, long pubID,
			String[] tables) throws RepException, RemoteException
	{
		publisherDAO[dbMode].replicateMMRRemovedPublicationTables(pubID, tables);
	}
	
	@Override
	public boolean setAsMDN(int dbMode, long pubDBID) throws RemoteException, RepException
	{
		return publisherDAO[dbMode].setAsMDN(pubDBID);
	}
	
	@Override
	public void replicateDDLChanges(int dbMode, String pubName, String tableName, String sql) throws RepException, RemoteException
	{
		publisherDAO[dbMode].replicateDDLChanges(pubName, tableName, sql);
	}

/*
 * Validates the license key.
 * @return true if the key has been validated, false otherwise.
 */
	@Override
	public boolean validateLicenseKey(String key, boolean save) throws RepException, RemoteException
	{
		// License checks always go through the ENTERPRISEDB DAO, whatever database the caller
		// works with.
		return getPublisherDAOEDBMode().validateLicenseKey(key, save);
	}

	/*
	 * Returns the license status
	 */
	@Override
	public Object[] getLicenseStatus() throws RemoteException, RepException
	{
		return getPublisherDAOEDBMode().getLicenseStatus();
	}

	@Override
	public long upTime() throws RemoteException
	{
		return getPublisherDAOEDBMode().upTime();
	}
	
	@Override
	public boolean isOfflineSnapshot() throws RemoteException
	{
		return getPublisherDAOEDBMode().isOfflineSnapshot();
	}
	
	@Override
	public TableFilter[] getAllTablesFilter(int dbMode, long pubID, long dbID) throws RemoteException, RepException
	{
		return publisherDAO[dbMode].getAllTablesFilters(pubID, dbID);
	}
	
	@Override
	public boolean updateTableFilter(int dbMode, long pubID, long pubDBID, TableFilter[] tableFilters) throws RemoteException, RepException
	{
		return publisherDAO[dbMode].updateTableFilter(pubID, pubDBID, tableFilters);
	}
	
	@Override
	public TableFilterRule[] getAllTableFilterRules(int dbMode, long pubID, long dbID) throws RemoteException, RepException
	{
		return publisherDAO[dbMode].getAllTableFilterRules(pubID, dbID);
	}
	
	@Override
	public void updateTableFilterRule(int dbMode, long pubID, long pubDBID, TableFilterRule[] tableFilterRules) throws RemoteException, RepException
	{
		publisherDAO[dbMode].updateTableFilterRule(pubID, pubDBID, tableFilterRules);
	}

	@Override
	public boolean removeShadowTableHistoryByPubDB(int dbMode, long pubDBID) throws RemoteException, RepException
	{
		return publisherDAO[dbMode].removeShadowTableHistoryByPubDB(pubDBID);
	}
	
	@Override
	public void clearSubDBConnectionPool(Long subDBId) throws RepException, RemoteException
	{
		// Releases the pooled connections kept for the given subscription database ID.
		ConnectionManager.getInstance().releaseSubDBConnection(subDBId);
	}
	
	/***
	 * Returns whether the control database is configured.
	 */
	@Override
	public boolean isControlDBConfigured() throws RepException, RemoteException
	{
		// True only when ConnectionManager holds a control database connection.
		return ConnectionManager.getInstance().getControlDBConnection() != null;
	}

	/*
	 * Fires the management server events job immediately
	 */
	@Override
	public void fireMgmtSyncEventsJob() throws RemoteException, RepException
	{
		// Fires the same management sync trigger that removeSchedule fires after deleting a job.
		PubSchedulerManager.getInstance().fireMgmtSyncEventsTrigger();
	}
	
	@Override
	public int getGUISnapshotCallbackPort() throws RemoteException
	{
		return guiSnapshotCallbackPort;
	}

	@Override
	public int getCLISnapshotCallbackPort() throws RemoteException
	{
		return cliSnapshotCallbackPort;
	}

	void setGUISnapshotCallbackPort(int guiSnapshotCallbackPort)
	{
		this.guiSnapshotCallbackPort = guiSnapshotCallbackPort;
	}

	void setCLISnapshotCallbackPort(int cliSnapshotCallbackPort)
	{
		this.cliSnapshotCallbackPort = cliSnapshotCallbackPort;
	}
	
	@Override
	public long readMDNDBId() throws RemoteException, RepException
	{
		// Like the other control-type lookups, this one picks the DAO from the control database
		// type, so it needs a configured control database.
		return publisherDAO[ConnectionManager.getInstance().getCtrlDBType().getInt()].readMDNDBId();
	}

	@Override
	public long readControllerDBId() throws RemoteException, RepException
	{
		return publisherDAO[ConnectionManager.getInstance().getCtrlDBType().getInt()].readControllerDBId();
	}

	@Override
	public String getPubDBRepGroup(long pubDBId) throws RepException, RemoteException
	{
		 // Returns the replication group string stored in the database's connection info, not a
		 // REPLICATION_GROUP value.
		 DBConnInfo pubDBConnInfo = PublisherDAO.getPubDBConnInfo(pubDBId);
		return pubDBConnInfo.getRepGroup();
	}

	@Override
	public boolean publicationContainsPartitionTable(int dbMode, Long pubId) throws RemoteException, RepException
	{
		try
		{
			// SQLException from loading the publication is wrapped in a RepException.
			Publication pub = publisherDAO[dbMode].getPublication(pubId);
			return pub.hasPartitionTable();
		}
		catch (SQLException sqle)
		{
			throw new RepException(sqle);
		}
	}
	
	/**
	 * Clear in-memory cache
	 */
	@Override
	public void invalidatePubNodeCache(long pubId, Boolean stopCaching) throws RemoteException
	{
		// The second argument is always null here; pubId and stopCaching are passed through.
		publisherDAO[ConnectionManager.getInstance().getCtrlDBType().getInt()].invalidatePubNodeCache(pubId, null, stopCaching);
	}

	@Override
	public List<String> getPubSubNameList(Long pubId) throws RemoteException, RepException
	{
		return  publisherDAO[ConnectionManager.getInstance().getCtrlDBType().getInt()].getPubSubNameList(pubId);
	}

	@Override
	public List<Long> getAllNonMdnDbIdsList(Long pubId) throws RemoteException, RepException
	{
		return  publisherDAO[ConnectionManager.getInstance().getCtrlDBType().getInt()].getAllNonMDNDbIdsList(pubId);
	}
	
	@Override
	public long getSubServerId(String subServiceHost, Integer subServicePort, int dbMode) throws RemoteException, RepException, SQLException {
		// try-with-resources closes the control database connection once the lookup returns or
		// throws; an SQLException reaches the caller unwrapped, as the signature declares.
		try (Connection ctrlDBConn = ConnectionManager.getInstance().getControlDBConnection().getConnection()) {
			return publisherDAO[dbMode].getSubServerId(ctrlDBConn, subServiceHost, subServicePort);
		}
	}
	
	@Override
	public Map<Integer, List<String>> getUserColumnMapping(String pubName, String subName, boolean details) throws RemoteException, RepException
	{
		// The DAO is picked from the control database type; pubName, subName and the details flag
		// are passed through.
		return  publisherDAO[ConnectionManager.getInstance().getCtrlDBType().getInt()].getUserColumnMapping(pubName, subName, details);
	}
}
