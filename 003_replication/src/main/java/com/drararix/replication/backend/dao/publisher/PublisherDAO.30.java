package com.drararix.replication.backend.dao.publisher;
import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.backend.Utility;
import com.drararix.replication.backend.dao.connection.ConnectionManager;
import com.drararix.replication.backend.dao.connection.EDBConnection;
import com.drararix.replication.backend.dao.connection.IRREPConnection;
import com.drararix.replication.backend.dao.connection.RREPConnection;
import com.drararix.replication.backend.upgrade.UpgradeController;
import com.drararix.replication.common.RepException;
import java.io.File;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public abstract class PublisherDAO implements IPublisher{
	
	/**
	 * Copies the control database's scheduler tables, publication control tables and, when
	 * present, subscription control tables to the target publisher database, one MTK run per
	 * group. It then brings the target's rrep_common_seq up to the source value. The returned list
	 * is the one created below and nothing is ever added to it, so callers always get an empty
	 * list.
	 */
	List copyMgmtTablesSchema(RepConstants.REPLICATION_GROUP repGroup, RepConstants.DATABASE_TYPE targetDBType, Long targetDBId, boolean dataOnly, 
			String[] tables, boolean alterPubFlag, String[] mtkOpt) throws RepException {
		String propColFilterFilePath = null;

		Connection targetConn = null;
		// Used only to pick the error key in the catch-all handler.
		boolean isMMR = (repGroup == RepConstants.REPLICATION_GROUP.MMR);
		Connection srcConnection = null;
		try {        
			RREPConnection rrepConn = ConnectionManager.getInstance().getControlDBConnection();
			String srcUserName = rrepConn.getUser();
			String srcUserPass = rrepConn.getPassword();
			String srcURL = rrepConn.getUrl(false);
			RepConstants.DATABASE_TYPE srcDBType = ConnectionManager.getInstance().getCtrlDBType();
			
			// Redwood mode is read only from EDB connections; any other connection type counts as
			// off.
			boolean srcDBEDBRedwoodMode = false;
			if (rrepConn instanceof EDBConnection) {
				srcDBEDBRedwoodMode = ((EDBConnection)rrepConn).isRedwoodMode();
			}
			
			IRREPConnection targetConnHandler = ConnectionManager.getInstance().getPublisherConnection(targetDBId, targetDBType);
			
			boolean targetDBEDBRedwoodMode = false;
			
			if (targetConnHandler instanceof EDBConnection) {
				targetDBEDBRedwoodMode = ((EDBConnection)targetConnHandler).isRedwoodMode();
			}
			targetConn = targetConnHandler.getConnection();

			srcConnection=rrepConn.getConnection();

			ArrayList subRepTables = new ArrayList();

			// The qualifiers end with a dot; removing it leaves the bare schema name that MTK
			// expects.
			String schedulerSchema  = srcDBType.getSchedulerSchemaQualifier().replace(".","");
			String pubDBSchema = srcDBType.getPubDBCtrlSchemaQualifier().replace(".","");
			String subDBSchema = srcDBType.getSubDBCtrlSchemaQualifier().replace(".","");

			//Scheduler Tables qualifier with "rrep_" if it not a fresh installations
			String schedulerSchemaQualifier = "rrep_";
			// The rrep_ prefix is used only during a 5.x to 6.0 upgrade. Otherwise the scheduler
			// source table names carry no prefix.
			if (!UpgradeController.upgrading5to6) schedulerSchemaQualifier = "";
			//No qualifier for publication and subscription control tables
			String pubSchemaQualifier = "";  
			String subSchemaQualifier = ""; 

			//Scheduler schema tables list
			StringBuilder commaSepSchedulerTableNames  = new StringBuilder();

			commaSepSchedulerTableNames
			.append(schedulerSchemaQualifier).append("sch_pub_job_details").append(",")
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
			.append(schedulerSchemaQualifier).append("sch_pub_triggers");

			// The same check at the sequence step decides whether the subscription control tables
			// are copied or created fresh. Both must agree, or scheduler tables would be copied
			// for a schema that is then recreated.
			if (PublisherUtil.isSubSchemaExistInPubCtrlSchema ( srcConnection )){
				commaSepSchedulerTableNames
				.append(",").append(schedulerSchemaQualifier).append("sch_sub_blob_triggers")
				.append(",").append(schedulerSchemaQualifier).append("sch_sub_calendars")
				.append(",").append(schedulerSchemaQualifier).append("sch_sub_cron_triggers")
				.append(",").append(schedulerSchemaQualifier).append("sch_sub_fired_triggers")
				.append(",").append(schedulerSchemaQualifier).append("sch_sub_job_details")
				.append(",").append(schedulerSchemaQualifier).append("sch_sub_job_listeners")
				.append(",").append(schedulerSchemaQualifier).append("sch_sub_locks")
				.append(",").append(schedulerSchemaQualifier).append("sch_sub_paused_trigger_grps")
				.append(",").append(schedulerSchemaQualifier).append("sch_sub_scheduler_state")
				.append(",").append(schedulerSchemaQualifier).append("sch_sub_simple_triggers")
				.append(",").append(schedulerSchemaQualifier).append("sch_sub_trigger_listeners")
				.append(",").append(schedulerSchemaQualifier).append("sch_sub_triggers");
			}
			
			//Control Tables list for publiaction/Master
			StringBuilder commaSepPubCtrlTableNames  = new StringBuilder();
			commaSepPubCtrlTableNames
			.append(pubSchemaQualifier).append(UpgradeController.convertXDBtoEREP("xdb_cleanup_conf")).append(",")
			.append(pubSchemaQualifier).append(UpgradeController.convertXDBtoEREP("xdb_conflicts")).append(",")
			.append(pubSchemaQualifier).append(UpgradeController.convertXDBtoEREP("xdb_conflicts_options")).append(",")
			.append(pubSchemaQualifier).append(UpgradeController.convertXDBtoEREP("xdb_mmr_pub_group")).append(",")
			.append(pubSchemaQualifier).append(UpgradeController.convertXDBtoEREP("xdb_pub_database")).append(",")
			.append(pubSchemaQualifier).append(UpgradeController.convertXDBtoEREP("xdb_pub_replog")).append(",")
			.append(pubSchemaQualifier).append(UpgradeController.convertXDBtoEREP("xdb_pub_table_replog")).append(",")
			.append(pubSchemaQualifier).append(UpgradeController.convertXDBtoEREP("xdb_publication_filter")).append(",")
			.append(pubSchemaQualifier).append(UpgradeController.convertXDBtoEREP("xdb_publication_filter_rule")).append(",")
			.append(pubSchemaQualifier).append(UpgradeController.convertXDBtoEREP("xdb_publication_subscriptions")).append(",")
			.append(pubSchemaQualifier).append(UpgradeController.convertXDBtoEREP("xdb_publications")).append(",")
			.append(pubSchemaQualifier).append(UpgradeController.convertXDBtoEREP("xdb_pubtables_ignoredcols")).append(",")
			.append(pubSchemaQualifier).append(UpgradeController.convertXDBtoEREP("xdb_sub_servers")).append(",")
			.append(pubSchemaQualifier).append(UpgradeController.convertXDBtoEREP("xdb_events")).append(",")
			.append(pubSchemaQualifier).append(UpgradeController.convertXDBtoEREP("xdb_events_status"));

			//MTK Option to create Fkey 
			String[] mtkOpt1={"-constraints"};

			//construct command arguments for scheduler schema
			String srcSchemaList = Utility.removeEnclosingQuotes(schedulerSchema.replace(".",""));
			String targetSchemaList;

			//On Oracle use the user's schema with the rrep_ table prefix, otherwise _edb_scheduler
			if(targetDBType == RepConstants.DATABASE_TYPE.ORACLE){
				// Oracle targets receive the tables in the connecting user's schema, upper-cased,
				// with the rrep_ table prefix option.
				targetSchemaList = Utility.removeEnclosingQuotes(targetConnHandler.getUser()).toUpperCase();
				mtkOpt1 = new String[] {"-constraints","-tablePrefix","rrep_,"};
			}
			else{
				targetSchemaList="_edb_scheduler";
			}

			//Constrtructing MTK Agrument for replicating schema data
			String[] mtkCmd = PublisherUtil.constructMTKCmdLineArgs(srcDBType, targetDBType,
					Utility.removeEnclosingQuotes(srcUserName), targetConnHandler.getUser(), "on",
					null,commaSepSchedulerTableNames.toString(), srcSchemaList, targetSchemaList,
					"mtk_substats.properties", mtkOpt1, propColFilterFilePath,
					isFlagReplaceNullChar(), getNullReplacementChar(), isEscapeTabDelimiter(),
					RepConstants.MIGRATION_TYPE.BOTH, repGroup, true, srcDBEDBRedwoodMode, targetDBEDBRedwoodMode, null);

			try{
				//Running MTK for scheduler schema
				String[] mtkStatsValue = runMTKForReplication(mtkCmd,
						"control schema data replication", prepareMTKPropertiesFile(srcURL,
								Utility.removeEnclosingQuotes(srcUserName),
								srcUserPass,
								targetConnHandler.getUrl(false),
								targetConnHandler.getUser(),
								targetConnHandler.getPassword()));
				// A null status means MTK reported nothing; "F" means it failed, with the reason
				// in element 1. Any other status counts as success and the next group is copied.
				if (mtkStatsValue[0] == null) {
					throw new RepException("subscription.schema_table_creation_failed",new String[]{"Refer to log file for more details."});
				} else if (mtkStatsValue[0].equalsIgnoreCase("F")) {
					throw new RepException("subscription.schema_table_creation_failed",new Object[]{mtkStatsValue[1]});
				}
				//MTK Options for Publication control schema
				String[] mtkOpt2={"-constraints"};

				srcSchemaList = Utility.removeEnclosingQuotes(pubDBSchema.replace(".",""));

				//Add Column mapping required for Oracle
				if(targetDBType == RepConstants.DATABASE_TYPE.ORACLE){
					targetSchemaList = Utility.removeEnclosingQuotes(targetConnHandler.getUser()).toUpperCase();
					// Forces Oracle column types for these columns. In the erep_pub_replog keys
					// the dot is escaped so it matches a literal table.column separator, in line
					// with the pattern-style keys of the SQL Server mapping.
					String customColTypeMapping = "event_data=VARCHAR2(4000);conflict_time=TIMESTAMP(3);resolution_time=TIMESTAMP(3);event_time=TIMESTAMP(3);erep_pub_replog\\.start_time=TIMESTAMP(3);erep_pub_replog\\.end_time=TIMESTAMP(3)";
					mtkOpt2 = new String[] {"-constraints","-customColTypeMapping",customColTypeMapping,"-tablePrefix","erep,xdb"};
				}
				else if(targetDBType == RepConstants.DATABASE_TYPE.SQLSERVER){
					// SQL Server targets keep the target schema chosen for the scheduler pass.
					mtkOpt2 = new String[]{"-constraints","-customColTypeMapping",".*_db_id=bigint;.*ub_id=bigint;.*server_id=bigint;table_id=bigint"}; 
				}
				else{
					targetSchemaList="_edb_replicator_pub";
				}

				//Generating MTK command atgumens 
				mtkCmd = PublisherUtil.constructMTKCmdLineArgs(srcDBType, targetDBType,
						Utility.removeEnclosingQuotes(srcUserName), targetConnHandler.getUser(), "on",
						null,commaSepPubCtrlTableNames.toString(), srcSchemaList, targetSchemaList,
						"mtk_substats.properties", mtkOpt2,propColFilterFilePath,
						isFlagReplaceNullChar(), getNullReplacementChar(), isEscapeTabDelimiter(),
						RepConstants.MIGRATION_TYPE.BOTH, repGroup, true,  srcDBEDBRedwoodMode, targetDBEDBRedwoodMode, null);

				//Running MTK for publication control schema
				mtkStatsValue = runMTKForReplication(mtkCmd,
						"control schema data replication", prepareMTKPropertiesFile(srcURL,
								Utility.removeEnclosingQuotes(srcUserName),
								srcUserPass,
								targetConnHandler.getUrl(false),
								targetConnHandler.getUser(),
								targetConnHandler.getPassword()));

				if (mtkStatsValue[0] == null) {
					throw new RepException("subscription.schema_table_creation_failed",new String[]{"Refer to log file for more details."});
				} else if (mtkStatsValue[0].equalsIgnoreCase("F")) {
					throw new RepException("subscription.schema_table_creation_failed",new Object[]{mtkStatsValue[1]});
				}

				//Get last sequence value from source
				long pubSequenceValue = PublisherUtil.getLastSequenceID(srcConnection, "rrep_common_seq", "_edb_replicator_pub");
				long subSequenceValue = 1;
				if (PublisherUtil.isSubSchemaExistInPubCtrlSchema ( srcConnection )){
					subSequenceValue = PublisherUtil.getLastSequenceID(srcConnection, "rrep_common_seq", "_edb_replicator_sub");

					if (subSequenceValue > pubSequenceValue){
						pubSequenceValue = subSequenceValue;
					}

					//Control Tables list for subscription/Slave
					StringBuilder commaSepSubCtrlTableNames=new StringBuilder();
					commaSepSubCtrlTableNames
					.append(subSchemaQualifier).append(UpgradeController.convertXDBtoEREP("xdb_sub_database")).append(",")
					.append(subSchemaQualifier).append(UpgradeController.convertXDBtoRREP("xdb_subscriptions")).append(",")
					.append(subSchemaQualifier).append(UpgradeController.convertXDBtoRREP("xdb_subscription_tables")).append(",")
					.append(subSchemaQualifier).append(UpgradeController.convertXDBtoRREP("xdb_tables")); 

					//MTK Options for Subscripton control schema
					String[] mtkOpt3={"-constraints","-sequences","rrep_common_seq"}; 

					srcSchemaList = Utility.removeEnclosingQuotes(subDBSchema.replace(".",""));
					if(targetDBType == RepConstants.DATABASE_TYPE.ORACLE){
						targetSchemaList = Utility.removeEnclosingQuotes(targetConnHandler.getUser()).toUpperCase();
						mtkOpt3 = new String[] {"-constraints","-tablePrefix","rrep,xdb"};
					}
					else if(targetDBType == RepConstants.DATABASE_TYPE.SQLSERVER){
						mtkOpt3 = new String[] {"-constraints"};
					}
					else{
						targetSchemaList="_edb_replicator_sub";
					}

					//Generating MTK command atgumens for subscription
					mtkCmd = PublisherUtil.constructMTKCmdLineArgs(srcDBType, targetDBType,
							Utility.removeEnclosingQuotes(srcUserName), targetConnHandler.getUser(), "on",
							null,commaSepSubCtrlTableNames.toString(), srcSchemaList, targetSchemaList,
							"mtk_substats.properties", mtkOpt3,propColFilterFilePath,
							isFlagReplaceNullChar(), getNullReplacementChar(), isEscapeTabDelimiter(),
							RepConstants.MIGRATION_TYPE.BOTH, repGroup, true,  srcDBEDBRedwoodMode, targetDBEDBRedwoodMode, null); 

					//Running MTK for subscription control schema
					mtkStatsValue = runMTKForReplication(mtkCmd,
							"control schema data replication", prepareMTKPropertiesFile(srcURL,
									Utility.removeEnclosingQuotes(srcUserName),
									srcUserPass,
									targetConnHandler.getUrl(false),
									targetConnHandler.getUser(),
									targetConnHandler.getPassword()));

					if (mtkStatsValue[0] == null) {
						throw new RepException("subscription.schema_table_creation_failed",new String[]{"Refer to log file for more details."});
					} else if (mtkStatsValue[0].equalsIgnoreCase("F")) {
						throw new RepException("subscription.schema_table_creation_failed",new Object[]{mtkStatsValue[1]});
					} 

					//Rename V51 Control tables to V60
					if(UpgradeController.upgrading5to6){
						rename51ControlTablesTo60(targetConn);
						rename51SubscriptionControlTablesTo60(targetConn);
					}	    	  
				}
				else{
					//Rename V51 Control tables to V60
					if(UpgradeController.upgrading5to6){
						rename51ControlTablesTo60(targetConn);		 
					}

					//Creating subscription scheduler tables and control schema
					createSubSchedulerTables(targetConn);
					createSubMgmtSchema(targetConn);
					//Sequences are not created on SQL Server
					if( targetDBType != RepConstants.DATABASE_TYPE.SQLSERVER){
						createSubMgmtSchemaSequences(targetConn);
					}
					createSubMgmtSchemaTables(targetConn);
				}

				//Get the current value of publication sequence from target DB
				long targetSequenceValue = PublisherUtil.getLastSequenceID(targetConn, "rrep_common_seq", "_edb_replicator_pub");

				//Reset sequence in target if the source sequenc value is greater
				if (targetSequenceValue < pubSequenceValue){
					PublisherUtil.resetSequenceID(targetConn, "rrep_common_seq", "_edb_replicator_pub", pubSequenceValue, targetSequenceValue);
				}

				//When upgrading from 5.x to 6.0, recreate the scheduler and control schema
				//triggers and functions on the target
				if(UpgradeController.upgrading5to6){
					if(targetDBType == RepConstants.DATABASE_TYPE.SQLSERVER){
						PublisherUtil.createSQLServerSchedulerSchemaTriggers(targetConn, false);
						PublisherUtil.createSQLServerSubSchedulerSchemaTriggers(targetConn, false);
						PublisherUtil.createControlSchemaTriggersSQLServer(targetConn, false);
						PublisherUtil.createSubControlSchemaTriggersSQLServer(targetConn, false);
					}
					else if(targetDBType == RepConstants.DATABASE_TYPE.ORACLE){
						PublisherUtil.createSchedulerSchemaTriggers(targetConn, false);
						PublisherUtil.createSubSchedulerSchemaTriggers(targetConn, false);
						PublisherUtil.createControlSchemaTriggers(targetConn, false);
						PublisherUtil.createSubControlSchemaTriggers(targetConn, false);
					}
					else{
						// Support for the trigger WHEN condition is decided from the source
						// server's version, not the target's.
						boolean hasWhenTriggerConditionSupport = (RREPConnection.getDBServerMajorMinorVersion(srcConnection) >= 9.0f);
						PublisherUtil.createSchedulerSchemaFunctions(targetConn, false, hasWhenTriggerConditionSupport);
						PublisherUtil.createSubSchedulerSchemaFunctions(targetConn, false, hasWhenTriggerConditionSupport);

						// Functions are recreated only on upgrade, because copying with MTK moves
						// tables, constraints and sequences but not these triggers and functions.
						PublisherUtil.createMMRControlFunctions(targetConn, false, false);
						PublisherUtil.createV51ControlFunctions(targetConn);

						//Recreating replication related Functions on subscription
						PublisherUtil.createSubControlSchemaFunctions(targetConn, false, hasWhenTriggerConditionSupport);
					}
				}	    

				return  subRepTables;
			}catch (RepException re) {
				throw new RepException("mmr.control_db_replication_failed", new Object[]{re.getMessage()});
			} 
		}catch (RemoteException re) {
			throw new RepException("subscriber.schema_creation_comm_error", new Object[]{re.getMessage()});
		}catch (SQLException sqe) {
			throw new RepException("subscriber.schema_creation_error_reason", new Object[]{sqe.getMessage()});
		}catch (Exception e) {
			if (isMMR)
				throw new RepException("master.schema_table_creation_failed", new Object[]{e.getMessage()});
			else 
				throw new RepException("subscription.schema_table_creation_failed",new Object[]{e.getMessage()});
		} finally {
			if (propColFilterFilePath != null) {
				try {
					new File(propColFilterFilePath).delete();
				} catch (Exception e) {
				}
			}

			// Both connections are closed on every path. If a step failed before a connection was
			// obtained, null is passed.
			RREPConnection.closeConnection(targetConn);

			RREPConnection.closeConnection(srcConnection);
		}
	}

}
