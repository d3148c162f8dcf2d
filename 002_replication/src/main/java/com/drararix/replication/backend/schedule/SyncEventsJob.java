/*
 * Replays pending controller events, stored as SQL text in the control database's xdb_events and
 * xdb_events_status tables, onto registered publication nodes, and marks each handled row 'C'
 * (applied) or 'D' (discarded). Quartz calls execute on a schedule, while SyncAll and the
 * three-argument syncControllerEvents let other code start the same work on demand. The core
 * syncControllerEvents loads up to 50000 pending rows grouped by target node and opens one
 * connection per target. Before applying the rewritten SQL it disables triggers or switches the
 * session to replica mode, and resetDBTriggerState undoes this when it moves to the next node. The
 * control connection handler stays locked for the whole batch, and the static syncQueryLock is
 * held only while the excluded-node list is read.
 */
package com.drararix.replication.backend.schedule;

import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.backend.RepConstants.DATABASE_TYPE;
import com.drararix.replication.backend.Utility;
import com.drararix.replication.backend.dao.connection.ConnectionManager;
import com.drararix.replication.backend.dao.connection.IRREPConnection;
import com.drararix.replication.backend.dao.connection.RREPConnection;
import com.drararix.replication.backend.dao.dbhandler.DBHandler;
import com.drararix.replication.backend.dao.publisher.PublisherDAO;
import com.drararix.replication.backend.dao.publisher.PublisherUtil;
import com.drararix.replication.backend.wal.WALDataController;
import com.drararix.replication.common.DBConnInfo;
import com.drararix.replication.common.RepException;
import com.drararix.replication.common.SyncEvent;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.StatefulJob;

public class SyncEventsJob implements StatefulJob
{
	/**
	 * Records go to the logger named after PGTXSetJob, so that logger name's configuration
	 * controls this class's output.
	 */
	private static final Logger logger = Logger.getLogger(PGTXSetJob.class.getName());
	/**
	 * Static, so every job instance and every caller of acquireSyncQueryLock shares one lock; the
	 * true flag makes it fair, so waiting threads get it in arrival order.
	 */
	private static final ReentrantLock syncQueryLock = new ReentrantLock (true);

	public SyncEventsJob()
	{
	}
	
	/*
	 * A stateful job is not run concurrently by Quartz engine. This is used
	 * to force one job at one time behavior
	 */
	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException
	{
		// Registered publication database ids; with zero or one entry there is no other node to
		// receive events, so the run ends here.
		Set<Long> pubDBIdList = PublisherDAO.getRegisteredPubDBIdList();
		
		if (pubDBIdList.size() <= 1)
		{
			logger.log(Level.FINE, "Only a single Publication node found, no standby Controller node to sync events.");
			return;
		}
		
		try
		{
			// The job name is only used in the start and finish log lines.
			String name = context.getJobDetail().getName();
			DATABASE_TYPE ctrlDBType = ConnectionManager.getInstance().getCtrlDBType();
			// A null target id selects events for every node except those under creation and
			// executes them, and true also raises each target's sequence.
			IRREPConnection ctrlDBConnHandler = ConnectionManager.getInstance().getControlDBConnection();
			
			// Sync all the events pending in the queue
			syncControllerEvents(name, ctrlDBConnHandler, ctrlDBType, null, true);
		}
		catch (RepException ex)
		{
		    // The failure is logged and not rethrown, so Quartz treats the run as finished.
		    logger.log(Level.SEVERE, ex.getMessage(), ex);
		}
	} // end of execute()

	/**
	 * Apply all pending events and sync sequence to the last value
	 *
	 * @param name
	 * @param targetDBID
	 * @param ctrlDBConnHandler
	 * @param ctrlDBType
	 * @param shutdownAsyncCall
	 */
	public static void SyncAll(String name, Long targetDBID, final IRREPConnection ctrlDBConnHandler, final DATABASE_TYPE ctrlDBType, boolean shutdownAsyncCall)
	{
		logger.info("Sync all pending events");
		
		Set<Long> pubDBIdList = PublisherDAO.getRegisteredPubDBIdList();
		
		// Unlike execute, this only logs and carries on with the sequence sync and event replay.
		if (pubDBIdList.size() <= 1)
		{
			logger.log(Level.FINE, "Only a single Publication node found, no standby Controller node to sync events.");
		}

		Connection controlDBConn = null;
		Connection pubDBConn = null;
		
		try
		{
			// Check for last sequence ID in control DB and target ID, sync the target db sequence if needed
			controlDBConn = ctrlDBConnHandler.getNonPooledConnection();
			// Reads rrep_common_seq in the _edb_replicator_pub schema over a non-pooled control
			// connection, to compare it with the target's copy.
			long lastSequenceValue = PublisherUtil.getLastSequenceID(controlDBConn, "rrep_common_seq", "_edb_replicator_pub");
			pubDBConn = ConnectionManager.getInstance().getPublisherConnection(targetDBID).getConnection();
			long curSequenceValue = PublisherUtil.getLastSequenceID(pubDBConn, "rrep_common_seq", "_edb_replicator_pub");
			
			// The target sequence is only ever raised, never lowered: control 120 and target 100
			// resets the target to 120, while a target at 150 is left alone.
			if (curSequenceValue < lastSequenceValue)
			{
				PublisherUtil.resetSequenceID(pubDBConn, "rrep_common_seq", "_edb_replicator_pub", lastSequenceValue, curSequenceValue);
				logger.info("Synced to sequence ID: " + lastSequenceValue);
			}
			
			// In the asynchronous case the thread passes updateSequence false and gets its own
			// connections from the handler, so the finally below can close these two connections
			// at once.
			if (shutdownAsyncCall)
			{
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						Thread.currentThread().setName("Sync Events Job");
						syncAllPendingEvents(ctrlDBConnHandler, ctrlDBType, false);
					}
				}).start();
			}
			else
			{
				// Synchronous replay with updateSequence true, so every target met in each batch
				// also gets its sequence raised.
				syncAllPendingEvents(ctrlDBConnHandler, ctrlDBType, true);
			}
		}
		catch (Exception ex)
		{
			// Any failure, including a bad target id, is only logged, and the closing log line
			// below still runs.
			logger.log(Level.WARNING, "SyncAll Failed: Target DB: " + targetDBID, ex);
		}
		finally
		{
			RREPConnection.closeConnection(controlDBConn);
			RREPConnection.closeConnection(pubDBConn);
		}

		// In the asynchronous case this is logged before the background thread has finished.
		logger.info("Synced all pending events");
	}

	/**
	 * Apply all pending events
	 *
	 * @param ctrlDBConnHandler
	 * @param ctrlDBType
	 */
	private static void syncAllPendingEvents(IRREPConnection ctrlDBConnHandler, DATABASE_TYPE ctrlDBType, boolean updateSequence)
	{
		try
		{
			// Each call loads at most 50000 pending rows, so calls repeat until one marks no event
			// and returns false.
			while (syncControllerEvents("SetAsController", ctrlDBConnHandler, ctrlDBType, null, updateSequence))
			{
			}
		}
		catch (Exception ex)
		{
			// An exception that escapes ends the loop, and rows still marked 'P' wait for a later
			// run. The loop also stops when a batch marks nothing, even if every row in it failed
			// and is still pending.
			logger.log(Level.WARNING, "Failed to sync pending events", ex);
		}
	}

	/**
	 * Apply all pending events for a given eventsTargetDBID
	 *
	 * @param name
	 * @param eventsTargetDBID
	 * @param updateSequence
	 * @return false if no pending events were found
	 * @throws RepException
	 */
	public static boolean syncControllerEvents(String name, Long eventsTargetDBID, boolean updateSequence) throws RepException
	{
		try
		{
			// Resolves the control handler and database type from the ConnectionManager singleton,
			// then delegates to the full overload.
			IRREPConnection ctrlDBConnHandler = ConnectionManager.getInstance().getControlDBConnection();
			DATABASE_TYPE ctrlDBType = ConnectionManager.getInstance().getCtrlDBType();

			return syncControllerEvents(name, ctrlDBConnHandler, ctrlDBType, eventsTargetDBID, updateSequence);
		}
		catch (JobExecutionException jee)
		{
			// Wraps the job exception so callers outside Quartz only deal with RepException.
			throw new RepException(jee);
		}
	}

	/**
	 *
	 * @param name
	 * @param ctrlDBConnHandler
	 * @param ctrlDBType
	 * @param eventsTargetDBID
	 * @param updateSequence
	 *
	 * @return false if no pending events were found
	 * @throws JobExecutionException
	 */
	public static boolean syncControllerEvents(String name, IRREPConnection ctrlDBConnHandler, DATABASE_TYPE ctrlDBType, Long eventsTargetDBID, boolean updateSequence) throws JobExecutionException
	{
		// Every resource is declared outside the try so the finally can close whatever was opened
		// before a failure.
		Statement stmtEvents = null;
		ResultSet rsEvents = null;

		PreparedStatement updateEventStmt = null;

		Statement stmt = null;
		Connection controlDBConn = null;
		Connection pubDBConn = null;

		ArrayList<SyncEvent> eventsList = new ArrayList<>();
		// Becomes the return value, and is set each time a status row is updated to 'C' or 'D'.
		boolean eventsMarked = false;
		StringBuilder loadEventQuery = new StringBuilder();

		logger.log(Level.INFO, "Running Controller sync events job {0}...", new Object[]
		{
			name
		});
		try
		{
			// Locking connection, unlock in finally
			ctrlDBConnHandler.lockConnection("syncControllerEvents");

			String pubControlSchema = ctrlDBType.getPubDBCtrlSchemaQualifier();

			// Kept as text because it is spliced into the SQL as TOP, LIMIT or ROWNUM, depending
			// on the database type.
			String rowLimit = "50000";

			/* 		Select 50K rows in a particular sequence.
			*/
			loadEventQuery.append("SELECT * FROM (SELECT ");
			
			// SQL Server limits rows with TOP in the inner select. For the PG family the finished
			// query reads SELECT * FROM (SELECT distinct target_db_id, ... ORDER BY
			// substr(event_type,1,1), event_id LIMIT 50000) a ORDER BY target_db_id,
			// substr(event_type,1,1), event_id.
			if (ctrlDBType == DATABASE_TYPE.SQLSERVER)
			{
				loadEventQuery.append("distinct TOP ").append(rowLimit).append(" ");
			}
			else
			{
				loadEventQuery.append("distinct ");
			}
			
			// Only the first three columns are read back. The first character of event_type is
			// selected so that the ORDER BY on it is allowed together with DISTINCT.
			loadEventQuery.append("target_db_id, es.event_id, event_data, event_type, ").append(ctrlDBType == DATABASE_TYPE.SQLSERVER ? "substring(event_type,1,1) et" : "substr(event_type,1,1)").append(" FROM ").append(pubControlSchema).append("xdb_events").append(" e, ").append(pubControlSchema).append("xdb_events_status").append(" es ").append("WHERE es.event_id = e.event_id AND event_status = 'P' ");

			try
			{
				// Released in the finally even if reading the node list throws, so the query is
				// never left holding the lock.
				acquireSyncQueryLock("syncControllerEvents");
				
				if (eventsTargetDBID == null)
				{
					// Events for nodes still being created are left out and stay 'P'; a list of 4
					// and 7 appends " AND target_db_id NOT IN (4,7) ".
					List<Long> nodesUnderCreation = PublisherDAO.getNodeUnderCreationList();

					if (!nodesUnderCreation.isEmpty())
					{
						loadEventQuery.append(" AND target_db_id NOT IN (");
						loadEventQuery.append(nodesUnderCreation.get(0));
						for (int i = 1; i < nodesUnderCreation.size(); i++)
						{
							loadEventQuery.append(",").append(nodesUnderCreation.get(i));
						}

						loadEventQuery.append(") ");
					}
				}
				else
				{
					// With an explicit target only that node's events are loaded, and further down
					// they are marked 'D' without being executed.
					loadEventQuery.append(" AND target_db_id IN (");
					loadEventQuery.append(eventsTargetDBID);
					loadEventQuery.append(") ");
				}
			}
			finally
			{
				releaseSyncQueryLock("syncControllerEvents");
			}

			if (ctrlDBType == DATABASE_TYPE.SQLSERVER) 
			{
				// Closes the SQL Server inner query, so TOP keeps the first 50000 rows by event
				// type letter and then event id.
				loadEventQuery.append("ORDER BY substring(event_type,1,1), event_id) a ");
			}
			else
			{
				loadEventQuery.append("ORDER BY substr(event_type,1,1), event_id ");

				if (ctrlDBType.isPGFamily())
				{
					loadEventQuery.append("LIMIT ").append(rowLimit).append(") a");
				}
				else if (ctrlDBType == DATABASE_TYPE.ORACLE)
				{
					// ROWNUM is applied in the outer query, after the inner ORDER BY, so Oracle
					// also keeps the first 50000 ordered rows.
					loadEventQuery.append(") a WHERE ROWNUM <= ").append(rowLimit);
				}
			}

			// The outer order groups rows by target, so the loop below opens each target
			// connection once per batch.
			if (ctrlDBType == DATABASE_TYPE.SQLSERVER)
			{
				loadEventQuery.append(" ORDER BY target_db_id, substring(event_type,1,1), event_id ");
			}
			else
			{
				loadEventQuery.append(" ORDER BY target_db_id, substr(event_type,1,1), event_id ");
			}

			// This one control connection is used to load events, read the sequence and write
			// every status update.
			controlDBConn = ctrlDBConnHandler.getConnection();
			stmtEvents = controlDBConn.createStatement();
			rsEvents = stmtEvents.executeQuery(loadEventQuery.toString());
			SyncEvent syncEvent;

			while (rsEvents.next())
			{
				syncEvent = new SyncEvent();

				syncEvent.setTargetDBId(rsEvents.getLong(1));
				syncEvent.setEventId(rsEvents.getLong(2));
				syncEvent.setEventData(rsEvents.getString(3));

				eventsList.add(syncEvent);
			}

			// Closed early because all rows are already copied into eventsList.
			RREPConnection.closeResultSet(rsEvents);
			RREPConnection.closeStatement(stmtEvents);

			// An empty batch returns false before any target is contacted; the finally still
			// closes resources and unlocks the handler.
			if (eventsList.size() <= 0)
			{
				return false;
			}

			logger.log(Level.INFO, "Processing {0} pending events to apply on target node(s)...", new Object[]
			{
				eventsList.size()
			});

			// Stays 0 when updateSequence is false, and in that case the target sequence check
			// further down is never reached.
			long lastSequenceValue = 0;

			if (updateSequence)
			{
				// Check for last sequence ID in control DB and target ID, sync the target db sequence if needed
				lastSequenceValue = PublisherUtil.getLastSequenceID(controlDBConn, "rrep_common_seq", "_edb_replicator_pub");
			}

			// -1 is never a real id, so the first event always counts as a switch to a new target.
			long lastTargetDBID = -1;
			long targetDBID = -1;
			long eventId;

			DATABASE_TYPE targetDBType = null;

			boolean errorFlag = false;

			StringBuilder updateEventQuery = new StringBuilder();

			String eventData;

			// One prepared statement is reused for every status change, with parameters status,
			// event id and target id in that order.
			updateEventQuery.append("UPDATE ").append(pubControlSchema).append("xdb_events_status").append(" SET event_status = ? WHERE event_id = ? AND target_db_id = ?");

			updateEventStmt = controlDBConn.prepareStatement(updateEventQuery.toString());

			DBConnInfo pubDBConnInfo = null;
			WALDataController targetDBWALDataController = null;
			// These carry the current target's state across iterations, so the reset on the next
			// switch or after the loop can undo the right setup.
			boolean targetDBIsPG95OrLater = false;

			for (SyncEvent pendingEvent : eventsList)
			{
				// Reset for each event so the catch block logs this event's values and not the
				// previous one's.
				eventData = "";
				eventId = -1;

				try
				{
					eventId = pendingEvent.getEventId();
					targetDBID = pendingEvent.getTargetDBId();

					// New publisher DB node starts here, so disconnect the old connection
					if (targetDBID != lastTargetDBID)
					{
						// The previous node is restored before the variables below are overwritten
						// with the new target's type and controller.
						if(lastTargetDBID != -1 && pubDBConn != null) {
							resetDBTriggerState(pubDBConn, targetDBType, targetDBWALDataController, targetDBIsPG95OrLater);
						}

						lastTargetDBID = targetDBID;
						// Cleared for each new target, so a failure on one node does not skip
						// events for the others.
						errorFlag = false;

						RREPConnection.closeStatement(stmt);
						RREPConnection.closeConnection(pubDBConn);

						// Get connection for target DB node
						pubDBConnInfo = PublisherDAO.getPubDBConnInfo(targetDBID);

						// The type is set before connecting so the catch block can still check for
						// duplicate keys by type.
						targetDBType = DATABASE_TYPE.getDatabaseType(pubDBConnInfo.getDbType());

						try
						{
							pubDBConn = ConnectionManager.getInstance().getPublisherConnection(targetDBID).getConnection();
						}
						catch (SQLException sqle)
						{
							// Failed to connect to target db, so abort event processing for this target db node
							logger.log(Level.WARNING, "Event Failed:{0} Target DB:{1} \nError:{2}", new Object[]
							{
								eventId, targetDBID, sqle.getMessage()
							});
							// The flag makes the else-if below skip this target's remaining events
							// in the batch; they stay 'P'.
							errorFlag = true;
							continue;
						}

						// Triggers on the target are disabled while events are applied and
						// re-enabled in resetDBTriggerState.
						if (targetDBType == DATABASE_TYPE.ORACLE)
						{
							PublisherUtil.disableAllTriggersOra(pubDBConn);
						}
						else if (targetDBType == DATABASE_TYPE.SQLSERVER)
						{
							PublisherUtil.disableAllTriggersSQLServer(pubDBConn);
						}
						else if (targetDBType.isPGFamily())
						{
							if (pubDBConnInfo.hasWALChangesetMode())
							{
								// Float comparison: version 9.5 gives true and 9.4 gives false.
								targetDBIsPG95OrLater = DBHandler.getProductVersion(pubDBConn) > 9.4F;

								targetDBWALDataController = WALDataController.getInstance(targetDBID, RepConstants.REPLICATION_GROUP.MMR);

								// Set up replication origin session for PG 9.5 or higher target node when replication-slot exists
								if (targetDBWALDataController != null && targetDBIsPG95OrLater
										&& targetDBWALDataController.isReplicationSlotExist(pubDBConn))
								{
									try
									{
										// If the origin session cannot be set up, this is only
										// logged and events are still applied.
										targetDBWALDataController.setupCtrlDBRepOriginSession(pubDBConn);
									}
									catch(RepException re)
									{
										logger.log(Level.WARNING, re.getMessage());
									}
								}
							}
							else
							{
								// A null controller makes resetDBTriggerState skip the replication
								// origin reset for this node.
								targetDBWALDataController = null;
							}
						}

						stmt = pubDBConn.createStatement();

						// sync sequences at the beginning
						if (updateSequence)
						{
							// Check for last sequence ID in control DB and target ID, sync the target db sequence if needed
							long curSequenceValue = PublisherUtil.getLastSequenceID(pubDBConn, "rrep_common_seq", "_edb_replicator_pub");

							// Raises the target sequence only when it is behind: control 500 and
							// target 480 resets it to 500.
							if (curSequenceValue < lastSequenceValue)
							{
								PublisherUtil.resetSequenceID(pubDBConn, "rrep_common_seq", "_edb_replicator_pub", lastSequenceValue, curSequenceValue);
							}
						}
					}
					else if (errorFlag)
					{
						// Error already logged in the previous run for any previous event of the same target db node
						continue;
					}

					// A null filter means execute the event; with a specific target id the event
					// is discarded without running.
					if (eventsTargetDBID == null)
					{
						eventData = pendingEvent.getEventData();

						String schemaQualifier = "";
						String subSchemaQualifier = "";
						String schControlSchema = "";

						// Oracle keeps the empty qualifiers, so the placeholders are removed and
						// names stay unqualified.
						if (targetDBType != DATABASE_TYPE.ORACLE)
						{
							schemaQualifier = "_edb_replicator_pub.";
							subSchemaQualifier = "_edb_replicator_sub.";
							schControlSchema = "_edb_scheduler.";
						}

						if (targetDBType.isPGFamily())
						{
							// When in PG family DB, set session to replica
							stmt.executeUpdate("SET session_replication_role to 'replica'");

							// Rewrites hex job data for PG: @JOB_DATA_START'ab'@JOB_DATA_END
							// becomes decode('ab','hex').
							if (eventData.contains("@JOB_DATA_START"))
							{
								eventData = eventData.replaceAll("@JOB_DATA_START", "decode(");
								eventData = eventData.replaceAll("@JOB_DATA_END", ",'hex')");
							}
						}
						else if (targetDBType == DATABASE_TYPE.SQLSERVER)
						{
							// No contains check is needed here, because replaceAll leaves text
							// without the placeholder unchanged.
							eventData = eventData.replaceAll("@JOB_DATA_START", "CONVERT(varbinary(max), + '0x' + ");
							eventData = eventData.replaceAll("@JOB_DATA_END", ", 1)");
						}
						else if (eventData.contains("@JOB_DATA_START"))
						{
							eventData = eventData.replaceAll("@JOB_DATA_START", "");
							eventData = eventData.replaceAll("@JOB_DATA_END", "");
						}

						// @TIMESTAMP_END is always replaced before @TIMESTAMP, which is its
						// prefix; the reverse order would leave a stray "_END". On Oracle,
						// @TIMESTAMP'x'@TIMESTAMP_END becomes TO_TIMESTAMP('x','YYYY-MM-DD
						// HH24:MI:SS.FF').
						if (targetDBType == DATABASE_TYPE.SQLSERVER)
						{
							eventData = eventData.replaceAll("@TIMESTAMP_END", "");
							eventData = eventData.replaceAll("@TIMESTAMP", "");
						}
						else if (targetDBType == DATABASE_TYPE.ORACLE)
						{
							eventData = eventData.replaceAll("@TIMESTAMP_END", ",'YYYY-MM-DD HH24:MI:SS.FF')");
							eventData = eventData.replaceAll("@TIMESTAMP", "TO_TIMESTAMP(");
						}
						else
						{
							eventData = eventData.replaceAll("@TIMESTAMP_END", "");
							eventData = eventData.replaceAll("@TIMESTAMP", "TIMESTAMP");
						}

						// Same prefix rule: @CONTROL_SCHEMA_SUB must be replaced before
						// @CONTROL_SCHEMA.
						eventData = eventData.replaceAll("@CONTROL_SCHEMA_SUB", subSchemaQualifier);
						eventData = eventData.replaceAll("@CONTROL_SCHEMA", schemaQualifier);
						eventData = eventData.replaceAll("@SCHEDULER_SCHEMA", schControlSchema);

						// A SQLException here goes to the catch, and the event stays 'P' unless it
						// is a duplicate key.
						stmt.executeUpdate(eventData);

						// If event successfully executed on target, mark it 'C'ompleted
						updateEventStmt.setString(1, "C");
					}
					else
					{
						// Discarding event
						updateEventStmt.setString(1, "D");
					}

					updateEventStmt.setLong(2, eventId);
					updateEventStmt.setLong(3, targetDBID);
					// The status is written on the control connection, and after this the batch
					// counts as having made progress.
					updateEventStmt.executeUpdate();
					eventsMarked = true;

					// Cleared so no parameter value carries over to the next event's update.
					updateEventStmt.clearParameters();
					updateEventStmt.clearWarnings();
				}
				catch (RepException | SQLException ex)
				{
					// By default a failure blocks the target's remaining events in this batch.
					errorFlag = true;

					Level logLevel = Level.SEVERE;

					// A duplicate-key rejection marks the event 'D' and clears the flag, so later
					// events for the same node go on. If this update itself throws, the exception
					// leaves the loop and the outer catch ends the batch.
					if (targetDBType != null && DBHandler.isDuplicateKeySQLException(ex, targetDBType))
					{
						// If event failed due to DUP_KEY, detect and discard
						errorFlag = false;
						logLevel = Level.WARNING;

						logger.log(Level.WARNING, "Discarding event id {0} for target db id {1}...", new Object[]
						{
							eventId, targetDBID
						});
						updateEventStmt.setString(1, "D");
						updateEventStmt.setLong(2, eventId);
						updateEventStmt.setLong(3, targetDBID);
						updateEventStmt.executeUpdate();
						eventsMarked = true;

						updateEventStmt.clearParameters();
						updateEventStmt.clearWarnings();
					}

					// Ignore logging the following expected constraint violations
					boolean skipDuplicateKeyErrorLogging = (ex.getMessage() != null && (ex.getMessage().contains("duplicate key value violates unique constraint \"xdb_mmr_pub_group_pkey\"")
					        || ex.getMessage().contains("duplicate key value violates unique constraint \"sch_pub_job_details_pkey\"")
					        || ex.getMessage().contains("duplicate key value violates unique constraint \"sch_pub_triggers_pkey\"")
					        || ex.getMessage().contains("duplicate key value violates unique constraint \"sch_pub_cron_triggers_pkey\"")));

					if (!skipDuplicateKeyErrorLogging)
					{
						logger.log(logLevel, "Event Failed:{0} Target DB: {1} Event: {2}\nError:{3}", new Object[]
						{
							eventId, targetDBID, eventData, ex.getMessage()
						});
					}
				}
				finally
				{
					// Reset session_replication_role if changed
					if (targetDBType != null && targetDBType.isPGFamily() && stmt != null)
					{
						try
						{
							stmt.executeUpdate("SET session_replication_role to 'origin'");
						}
						catch(SQLException sqle)
						{
							logger.log(Level.WARNING, "[syncControllerEvents] Failed to reset session_replication_role to 'origin'. Reason: {0}", sqle.getMessage());
						}
					}
				}
			}

			// Earlier targets were restored when the loop moved past them; this restores the last
			// one.
			resetDBTriggerState(pubDBConn, targetDBType, targetDBWALDataController, targetDBIsPG95OrLater);
		}
		catch (RepException | SQLException ex)
		{
			// Only logged, and eventsMarked is still returned, so a batch that failed partway
			// reports true if it marked anything.
			logger.severe(ex.getMessage());
		}
		finally
		{
			logger.log(Level.INFO, "Controller sync events job {0} completed.", new Object[]
			{
				name
			});

			// Runs on every exit, including the early false return. Statements are closed before
			// their connections, and the handler is unlocked last.
			RREPConnection.closeStatement(stmt);

			RREPConnection.closeStatement(updateEventStmt);

			RREPConnection.closeResultSet(rsEvents);
			RREPConnection.closeStatement(stmtEvents);

			RREPConnection.closeConnection(pubDBConn);
			RREPConnection.closeConnection(controlDBConn);

			if (ctrlDBConnHandler != null)
			{
				// Unlocking connection locked at the start
				ctrlDBConnHandler.unlockConnection("syncControllerEvents");
			}
		}

		// True only when at least one event of this batch was marked 'C' or 'D'.
		return eventsMarked;
	}

	/**
	 * Undoes the per-target setup: it re-enables triggers on Oracle or SQL Server, and on the PG
	 * family it resets the origin session only with a controller, version 9.5 or later and an
	 * origin set up; it does nothing when there is no connection.
	 */
	private static void resetDBTriggerState(Connection conn, DATABASE_TYPE dbType, WALDataController dbWALDataController, boolean dbIsPG95OrLater)
	{
		if (conn == null)
		{
			return;
		}

		if (dbType == DATABASE_TYPE.ORACLE)
		{
			PublisherUtil.enableAllTriggersOra(conn);
		}
		else if (dbType == DATABASE_TYPE.SQLSERVER)
		{
			PublisherUtil.enableAllTriggersSQLServer(conn);
		}
		else if (dbType.isPGFamily())
		{
			try
			{
				// Reset replication origin, only for PG 9.5 or higher target node with replication origin set up
				if (dbWALDataController != null && dbIsPG95OrLater && WALDataController.isReplicationOriginSetup(conn))
				{
					dbWALDataController.resetCtrlDBRepOriginSession(conn);
				}
			}
			catch (RepException re)
			{
				// A failed origin reset is logged and not thrown, so the caller goes on to the
				// next target.
				logger.log(Level.WARNING, re.getMessage());
			}
		}
	}
	/**
	 * This method marks the remaining pending events for Controller DB as
	 * Discarded.
	 */
	public static void markPendingEventsDiscarded()
	{
		// Turns every row still 'P' into 'D' with one statement, for all targets, and logs the
		// count with the control node's identity.
		Connection controlDBConn = null;
		Statement stmtUpdate = null;

		StringBuilder query = new StringBuilder();

		try
		{
            String pubControlSchema = ConnectionManager.getInstance().getCtrlDBType().getPubDBCtrlSchemaQualifier();
            IRREPConnection ctrlDBConnHandler = ConnectionManager.getInstance().getControlDBConnection();

            controlDBConn = ctrlDBConnHandler.getConnection();

			query.append("UPDATE ").append(pubControlSchema).append("xdb_events_status").append(" SET event_status = 'D'").append(" WHERE event_status = 'P' ");

			stmtUpdate = controlDBConn.createStatement();
			// A count of zero means nothing was pending, and no message is logged.
			int count = stmtUpdate.executeUpdate(query.toString());

			if (count > 0)
			{
				logger.log(Level.INFO, "Discarding {0} pending Controller events available on node {1}...", new Object[]{count, ctrlDBConnHandler.getDBIdentity()});
			}
		}
		catch (RepException | SQLException ex)
		{
			logger.severe(ex.getMessage());
		}
		finally
		{
			RREPConnection.closeStatement(stmtUpdate);
			RREPConnection.closeConnection(controlDBConn);
		}
	}

    // methods to acquire lock
	public static void acquireSyncQueryLock(String callingMethodName)
    {
        // The caller name and lock name are passed to Utility for its logging; each acquire should
        // be paired with a release in a finally, as syncControllerEvents does.
        Utility.lock(syncQueryLock, callingMethodName, "syncQueryLock");
    }
    
    // Methods to release lock
	public static void releaseSyncQueryLock(String callingMethodName)
    {
        // Releases the lock shared with acquireSyncQueryLock.
        Utility.unLock(syncQueryLock, callingMethodName, "syncQueryLock");
    }

}
