package com.drararix.replication.backend.dao.publisher;
import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.backend.RepConstants.DATABASE_TYPE;
import com.drararix.replication.backend.RepConstants.REPLICATION_GROUP;
import com.drararix.replication.backend.Utility;
import com.drararix.replication.backend.dao.connection.ConnectionManager;
import com.drararix.replication.backend.dao.connection.EDBConnection;
import com.drararix.replication.backend.dao.connection.IRREPConnection;
import com.drararix.replication.backend.dao.connection.RREPConnection;
import com.drararix.replication.backend.schedule.SyncEventsJob;
import com.drararix.replication.common.RepException;
import java.io.File;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public abstract class PublisherDAO implements IPublisher {
	/**
	 * Shared by every instance and read outside this class, so changes happen under
	 * SyncEventsJob's sync query lock. An id is removed in the finally block below, even when the
	 * copy fails or returns early.
	 */
	protected static ArrayList<Long> nodeUnderCreationList = new ArrayList<Long>();

	/***
	 * This method replicates the data of the management (control schema) tables
	 * to the target database. It uses the MTK internally.
	 * 
	 */
	@Override
	public List replicateMgmtTablesSchema(Long pubId, REPLICATION_GROUP repGroup, DATABASE_TYPE targetDBType,
			Long targetDBId, boolean dataOnly, String tables[], boolean alterPublication, String mtkOpt[])
			throws RepException {

		// Returns null when the target is the control database itself. Otherwise it returns an
		// empty list; nothing is ever added to subRepTables.
		Connection targetConn = null;
		boolean isMMR = repGroup == REPLICATION_GROUP.MMR;

		String propColFilterFilePath = null;
		try {
			RREPConnection rrepConn = ConnectionManager.getInstance().getControlDBConnection();
			String srcUserName = rrepConn.getUser();
			String srcUserPass = rrepConn.getPassword();
			String srcURL = rrepConn.getUrl(false);
			DATABASE_TYPE srcDBType = ConnectionManager.getInstance().getCtrlDBType();

			String mgmtDBId = loadControlDBId();

			// The control database already holds these tables, so copying them onto itself is
			// skipped. The finally block still runs and clears targetDBId from
			// nodeUnderCreationList.
			if (mgmtDBId.equals(targetDBId.toString()))
				return null;

			boolean srcDBEDBRedwoodMode = false;
			if (rrepConn instanceof EDBConnection)
				srcDBEDBRedwoodMode = ((EDBConnection) rrepConn).isRedwoodMode();

			IRREPConnection targetConnHandler = ConnectionManager.getInstance().getPublisherConnection(targetDBId,
					targetDBType);

			boolean targetDBEDBRedwoodMode = false;
			if (targetConnHandler instanceof EDBConnection)
				targetDBEDBRedwoodMode = ((EDBConnection) targetConnHandler).isRedwoodMode();

			targetConn = targetConnHandler.getConnection();

			// Triggers on an Oracle or SQL Server target are turned off before the bulk load and
			// turned back on only after all MTK runs have passed.
			if (targetDBType == DATABASE_TYPE.ORACLE) {
				Thread.sleep(1000);
				PublisherUtil.disableAllTriggersOra(targetConn);
			} else if (targetDBType == DATABASE_TYPE.SQLSERVER) {
				PublisherUtil.disableAllTriggersSQLServer(targetConn);
			}

			List subRepTables = new ArrayList();

			// The qualifiers carry a trailing dot; stripping it gives bare schema names for the
			// MTK schema lists.
			String schedulerSchema = srcDBType.getSchedulerSchemaQualifier().replace(".", "");
			String pubDBSchema = srcDBType.getPubDBCtrlSchemaQualifier().replace(".", "");
			String subDBSchema = srcDBType.getSubDBCtrlSchemaQualifier().replace(".", "");
			String subSchemaQualifier, pubSchemaQualifier, schedulerSchemaQualifier;

			// With an Oracle control database, all control tables sit in the connecting user's
			// schema. Table names therefore stay unqualified and the source schema is that user.
			if (srcDBType == DATABASE_TYPE.ORACLE) {
				subSchemaQualifier = "";
				pubSchemaQualifier = "";
				schedulerSchemaQualifier = "";
			} else {
				schedulerSchemaQualifier = schedulerSchema + ".";
				pubSchemaQualifier = pubDBSchema + ".";
				subSchemaQualifier = subDBSchema + ".";
			}

			StringBuilder commaSepSchedulerTableNames = new StringBuilder();

			commaSepSchedulerTableNames.append(schedulerSchemaQualifier).append("sch_pub_job_details").append(",")
					.append(schedulerSchemaQualifier).append("sch_pub_job_listeners").append(",")
					.append(schedulerSchemaQualifier).append("sch_pub_blob_triggers").append(",")
					.append(schedulerSchemaQualifier).append("sch_pub_calendars").append(",")
					.append(schedulerSchemaQualifier).append("sch_pub_cron_triggers").append(",")
					.append(schedulerSchemaQualifier).append("sch_pub_fired_triggers").append(",")
					.append(schedulerSchemaQualifier).append("sch_pub_locks").append(",")
					.append(schedulerSchemaQualifier).append("sch_pub_paused_trigger_grps").append(",")
					.append(schedulerSchemaQualifier).append("sch_pub_scheduler_state").append(",")
					.append(schedulerSchemaQualifier).append("sch_pub_simple_triggers").append(",")
					.append(schedulerSchemaQualifier).append("sch_pub_trigger_listeners").append(",")
					.append(schedulerSchemaQualifier).append("sch_pub_triggers").append(",")
					.append(schedulerSchemaQualifier).append("sch_sub_blob_triggers").append(",")
					.append(schedulerSchemaQualifier).append("sch_sub_calendars").append(",")
					.append(schedulerSchemaQualifier).append("sch_sub_cron_triggers").append(",")
					.append(schedulerSchemaQualifier).append("sch_sub_fired_triggers").append(",")
					.append(schedulerSchemaQualifier).append("sch_sub_job_details").append(",")
					.append(schedulerSchemaQualifier).append("sch_sub_job_listeners").append(",")
					.append(schedulerSchemaQualifier).append("sch_sub_locks").append(",")
					.append(schedulerSchemaQualifier).append("sch_sub_paused_trigger_grps").append(",")
					.append(schedulerSchemaQualifier).append("sch_sub_scheduler_state").append(",")
					.append(schedulerSchemaQualifier).append("sch_sub_simple_triggers").append(",")
					.append(schedulerSchemaQualifier).append("sch_sub_trigger_listeners").append(",")
					.append(schedulerSchemaQualifier).append("sch_sub_triggers");

			StringBuilder commaSepPubCtrlTableNames = new StringBuilder();

			commaSepPubCtrlTableNames.append(pubSchemaQualifier).append("xdb_cleanup_conf").append(",")
					.append(pubSchemaQualifier).append("xdb_conflicts").append(",").append(pubSchemaQualifier)
					.append("xdb_conflicts_options").append(",").append(pubSchemaQualifier).append("xdb_mmr_pub_group")
					.append(",").append(pubSchemaQualifier).append("xdb_pub_database").append(",")
					.append(pubSchemaQualifier).append("xdb_pub_replog").append(",").append(pubSchemaQualifier)
					.append("xdb_pub_table_replog").append(",").append(pubSchemaQualifier)
					.append("xdb_publication_filter").append(",").append(pubSchemaQualifier)
					.append("xdb_publication_filter_rule").append(",").append(pubSchemaQualifier)
					.append("xdb_publication_subscriptions").append(",").append(pubSchemaQualifier)
					.append("xdb_publications").append(",").append(pubSchemaQualifier)
					.append("xdb_pubtables_ignoredcols").append(",").append(pubSchemaQualifier)
					.append("xdb_sub_servers");

			StringBuilder commaSepSubCtrlTableNames = new StringBuilder();

			commaSepSubCtrlTableNames.append(subSchemaQualifier).append("xdb_sub_database").append(",")
					.append(subSchemaQualifier).append("xdb_subscriptions").append(",").append(subSchemaQualifier)
					.append("xdb_subscription_tables").append(",").append(subSchemaQualifier).append("xdb_tables");

			StringBuilder commaSepCtrlTableNames = new StringBuilder();

			commaSepCtrlTableNames.append(commaSepSchedulerTableNames);

			// With an Oracle source, only the scheduler tables go in this first run. Pub and sub
			// tables need their own target schemas, so they are copied in two more runs further
			// down.
			if (srcDBType != DATABASE_TYPE.ORACLE)
				commaSepCtrlTableNames.append(",").append(commaSepPubCtrlTableNames).append(",")
						.append(commaSepSubCtrlTableNames);

			String[] mtkCmd;
			String[] mtkStatsValue;
			String commaSepTables = commaSepCtrlTableNames.toString();
			String srcSchemaList, targetSchemaList;

			if (srcDBType == DATABASE_TYPE.ORACLE) {
				// Oracle source names are matched in upper case, so table and schema names are
				// uppercased before they reach MTK.
				commaSepTables = commaSepTables.toUpperCase();
				srcSchemaList = Utility.removeEnclosingQuotes(srcUserName).toUpperCase();
				targetSchemaList = "_edb_scheduler";
			} else {
				// Source and target schema lists pair up by position (scheduler, pub, sub), so
				// both must keep the same order and length. For an Oracle target, all three map to
				// the target user's uppercased schema.
				srcSchemaList = Utility.removeEnclosingQuotes(schedulerSchema.replace(".", "")) + ","
						+ Utility.removeEnclosingQuotes(pubDBSchema.replace(".", "")) + ","
						+ Utility.removeEnclosingQuotes(subDBSchema.replace(".", ""));
						
				if (targetDBType == DATABASE_TYPE.ORACLE) {
					String oraUser = Utility.removeEnclosingQuotes(targetConnHandler.getUser()).toUpperCase();
					targetSchemaList = oraUser + "," + oraUser + "," + oraUser;
				} else 
					targetSchemaList = "_edb_scheduler,_edb_replicator_pub,_edb_replicator_sub";
			}

			mtkCmd = PublisherUtil.constructMTKCmdLineArgs(srcDBType, targetDBType,
					Utility.removeEnclosingQuotes(srcUserName), targetConnHandler.getUser(), "on", null, commaSepTables,
					srcSchemaList, targetSchemaList, "mtk_substats.properties", mtkOpt, propColFilterFilePath,
					isFlagReplaceNullChar(), getNullReplacementChar(), isEscapeTabDelimiter(),
					RepConstants.MIGRATION_TYPE.DATA, repGroup, true,
					srcDBEDBRedwoodMode, targetDBEDBRedwoodMode, null);

			try {
				mtkStatsValue = runMTKForReplication(mtkCmd, "control schema data replication",
						prepareMTKPropertiesFile(srcURL, Utility.removeEnclosingQuotes(srcUserName), srcUserPass, targetConnHandler.getUrl(false), targetConnHandler.getUser(), targetConnHandler.getPassword()));

				// Slot 0 holds the MTK run status and slot 1 the failure reason. A null status
				// means MTK gave no result, and "F" means the run failed.
				if (mtkStatsValue[0] == null) {
					throw new RepException("mmr.control_db_replication_failed",
							new String[] { "Refer to log file for more details." });
				}
				if (mtkStatsValue[0].equalsIgnoreCase("F")) {
					throw new RepException("mmr.control_db_replication_failed", new Object[] { mtkStatsValue[1] });
				}
			} catch (RepException re) {
				throw new RepException("mmr.control_db_replication_failed", new Object[] { re.getMessage() });
			}

			// Second and third runs for an Oracle source. They map the pub tables to
			// _edb_replicator_pub and the sub tables to _edb_replicator_sub, one target schema per
			// run.
			if (srcDBType == DATABASE_TYPE.ORACLE) {
				commaSepTables = commaSepPubCtrlTableNames.toString();
				commaSepTables = commaSepTables.toUpperCase();

				mtkCmd = PublisherUtil.constructMTKCmdLineArgs(srcDBType, targetDBType,
						Utility.removeEnclosingQuotes(srcUserName), targetConnHandler.getUser(), "on", null,
						commaSepTables, Utility.removeEnclosingQuotes(pubDBSchema), "_edb_replicator_pub",
						"mtk_substats.properties", mtkOpt, propColFilterFilePath, isFlagReplaceNullChar(),
						getNullReplacementChar(), isEscapeTabDelimiter(), RepConstants.MIGRATION_TYPE.DATA, repGroup,
						true, srcDBEDBRedwoodMode, targetDBEDBRedwoodMode, null);

				try {
					mtkStatsValue = runMTKForReplication(mtkCmd, "pub control schema data replication",
							prepareMTKPropertiesFile(srcURL, Utility.removeEnclosingQuotes(srcUserName), srcUserPass, targetConnHandler.getUrl(false), targetConnHandler.getUser(), targetConnHandler.getPassword()));

					if (mtkStatsValue[0] == null) {
						throw new RepException("mmr.control_db_replication_failed",
								new String[] { "Refer to log file for more details." });
					}
					if (mtkStatsValue[0].equalsIgnoreCase("F")) {
						throw new RepException("mmr.control_db_replication_failed", new Object[] { mtkStatsValue[1] });
					}
				} catch (RepException re) {
					throw new RepException("mmr.control_db_replication_failed", new Object[] { re.getMessage() });
				}

				commaSepTables = commaSepSubCtrlTableNames.toString();
				commaSepTables = commaSepTables.toUpperCase();

				mtkCmd = PublisherUtil.constructMTKCmdLineArgs(srcDBType, targetDBType,
						Utility.removeEnclosingQuotes(srcUserName), targetConnHandler.getUser(), "on", null,
						commaSepTables, Utility.removeEnclosingQuotes(subDBSchema), "_edb_replicator_sub",
						"mtk_substats.properties", mtkOpt, propColFilterFilePath, isFlagReplaceNullChar(),
						getNullReplacementChar(), isEscapeTabDelimiter(), RepConstants.MIGRATION_TYPE.DATA, repGroup,
						true, srcDBEDBRedwoodMode, targetDBEDBRedwoodMode, null);

				try {
					mtkStatsValue = runMTKForReplication(mtkCmd, "sub control schema data replication",
							prepareMTKPropertiesFile(srcURL, Utility.removeEnclosingQuotes(srcUserName), srcUserPass, targetConnHandler.getUrl(false), targetConnHandler.getUser(), targetConnHandler.getPassword()));

					if (mtkStatsValue[0] == null) {
						throw new RepException("mmr.control_db_replication_failed",
								new String[] { "Refer to log file for more details." });
					}
					if (mtkStatsValue[0].equalsIgnoreCase("F")) {
						throw new RepException("mmr.control_db_replication_failed", new Object[] { mtkStatsValue[1] });
					}
				} catch (RepException re) {
					throw new RepException("mmr.control_db_replication_failed", new Object[] { re.getMessage() });
				}
			}

			// Reached only when every run succeeded. An exception skips this, and the triggers are
			// not turned back on here.
			if (targetDBType == DATABASE_TYPE.ORACLE) {
				PublisherUtil.enableAllTriggersOra(targetConn);
			} else if (targetDBType == DATABASE_TYPE.SQLSERVER) {
				PublisherUtil.enableAllTriggersSQLServer(targetConn);
			}

			return subRepTables;

		} catch (RemoteException re) {
			throw new RepException("subscriber.schema_creation_comm_error", new Object[] { re.getMessage() });
		} catch (SQLException sqe) {
			throw new RepException("subscriber.schema_creation_error_reason", new Object[] { sqe.getMessage() });
		} catch (Exception e) {
			if (isMMR)
				throw new RepException("master.schema_table_creation_failed", new Object[] { e.getMessage() });
			else
				throw new RepException("subscription.schema_table_creation_failed", new Object[] { e.getMessage() });
		} finally {

			if (propColFilterFilePath != null) {
				try {
					new File(propColFilterFilePath).delete();
				} catch (Exception ex) {
				}
			}
			// The target connection is closed on every exit path, including the early return and
			// all exceptions.
			RREPConnection.closeConnection(targetConn);

			// Removal is done under the same lock SyncEventsJob uses, so it never changes the list
			// during a sync pass. remove(Object) is used because targetDBId is a Long, not an
			// index.
			SyncEventsJob.acquireSyncQueryLock("replicateMgmtTablesSchema");
			nodeUnderCreationList.remove(targetDBId);
			SyncEventsJob.releaseSyncQueryLock("replicateMgmtTablesSchema");
		}

	}

}
