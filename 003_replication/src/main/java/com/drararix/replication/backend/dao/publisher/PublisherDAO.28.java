package com.drararix.replication.backend.dao.publisher;
import com.drararix.replication.backend.PublishedTablesInfo;
import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.backend.RepConstants.DATABASE_TYPE;
import com.drararix.replication.backend.Utility;
import com.drararix.replication.backend.dao.connection.ConnectionManager;
import com.drararix.replication.backend.dao.connection.EDBConnection;
import com.drararix.replication.backend.dao.connection.IRREPConnection;
import com.drararix.replication.backend.dao.connection.PGConnection;
import com.drararix.replication.backend.dao.connection.RREPConnection;
import com.drararix.replication.backend.dao.connection.SQLServerConnection;
import com.drararix.replication.backend.dao.dbhandler.DBHandler;
import com.drararix.replication.backend.dao.dbhandler.DBHandlerFactory;
import com.drararix.replication.backend.dao.dbhandler.IDBHandler;
import com.drararix.replication.backend.metadata.Column;
import com.drararix.replication.backend.metadata.ITable;
import com.drararix.replication.backend.metadata.Publication;
import com.drararix.replication.backend.wal.WALDataController;
import com.drararix.replication.common.DBConnInfo;
import com.drararix.replication.common.RepException;
import com.drararix.replication.common.ServerConf;
import com.drararix.replication.common.ServerConfProperty;
import java.io.File;
import java.io.IOException;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

public abstract class PublisherDAO implements IPublisher {

	private static final Logger logger;
		
	protected RepConstants.DATABASE_TYPE publicationDBType = RepConstants.DATABASE_TYPE.ORACLE;
	
	protected String pubDBCtrlSchemaQualifier = "";
	
	protected IDBHandler dbHandler = null;

	@Override
	public List replicatePubTablesSchema(Long pubId,
			RepConstants.REPLICATION_GROUP repGroup,
			RepConstants.DATABASE_TYPE srcDBType,
			RepConstants.DATABASE_TYPE targetDBType, Long targetDBId,
			boolean dataOnly, String[] tables, boolean alterPubFlag, String[] mtkOpt,
			String customColumnMapping) throws RepException {

		Map<String, String> customTargetDBColumnToDataTypeMapping = null;
		String propColFilterFilePath = null;
		Connection targetConn = null;

		boolean isCustom = false;
		List<String> tobeReplicatedTablesList = null;
		
		IDBHandler smr_dbBHandler = null;
		boolean isMMR = (repGroup == RepConstants.REPLICATION_GROUP.MMR);

		try {
			Publication publication = null;

			if (pubId != -1)
				publication = getPublication(pubId);
			IRREPConnection targetConnHandler = null;
			// SMR targets a subscriber database; MMR targets another publisher node, so the lookup
			// goes through the publisher side.
			if (repGroup == RepConstants.REPLICATION_GROUP.SMR) {
				targetConnHandler = ConnectionManager.getInstance().getSubscriberConnection(targetDBId);
			} else {
				targetConnHandler = ConnectionManager.getInstance()
						.getPublisherConnection(targetDBId);
			}
			
			IRREPConnection srcDBConnHandler = ConnectionManager.getInstance()
					.getPublisherConnection(publication.getPubDBId());
			
			boolean srcDBEDBRedwoodMode = (srcDBConnHandler instanceof EDBConnection)
					&& ((EDBConnection) srcDBConnHandler).isRedwoodMode() ? true
					: false;

			boolean targetDBEDBRedwoodMode = (targetConnHandler instanceof EDBConnection)
					&& ((EDBConnection) targetConnHandler)
							.isRedwoodMode() ? true : false;
									
			
			PublishedTablesInfo info = getPublishedTablesInfo(pubId);
			targetConn = targetConnHandler.getConnection();
			
			// Only Postgres-family targets are checked; major version 10 and up decides whether
			// child partitions are skipped below.
			boolean isTargetDBPGEDB10 = targetDBType.isPGFamily()? targetConn.getMetaData().getDatabaseMajorVersion() >= 10: false; 
					
			
			boolean isTargetOraPre122Version = false;
			if(targetDBType == DATABASE_TYPE.ORACLE) {
				// Product version is compared as a float, so 12.1 counts as pre-12.2 and 12.2 does
				// not.
				isTargetOraPre122Version = DBHandler.getProductVersion(targetConn) < 12.2f;
			}
			
			boolean isWALStreaming = (publication.getChangesetLogMode() == RepConstants.CHANGESET_LOG_MODE.WAL);
			
			if (tables != null && tables.length > 0) {
				isCustom = true;
				tobeReplicatedTablesList = Arrays.asList(tables);
			}

			if (!isOfflineSnapshot()) {
				List<String> pubTablesList = null;
				if(alterPubFlag) {
					pubTablesList = tobeReplicatedTablesList;
				} else {
					// When altering a publication only the given tables are checked; otherwise
					// every published table is.
					pubTablesList = info
						.getAllTableNames((targetConnHandler instanceof PGConnection
								|| targetConnHandler instanceof EDBConnection || targetConnHandler instanceof SQLServerConnection));
				}
				
				if(isMMR) {
					// MMR tolerates existing tables only for a data-only copy; SMR refuses any
					// existing published table.
					if (!dataOnly && dbHandler.dbContainsAnyTable(pubTablesList, targetConn)) {
						throw new RepException("subscriber.table_already_exist", null);
					}
				} else {
					smr_dbBHandler = DBHandlerFactory.createDBHandler(targetDBType);
					if(smr_dbBHandler.dbContainsAnyTable(pubTablesList, targetConn)) 
						throw new RepException("subscriber.table_already_exist", null);
				}
			}
			// For SMR without an explicit mapping, the mapping stored for this subscription is
			// read from the publication database.
			if (!isMMR && customColumnMapping == null) {
				// We need this only for SMR
				Connection pubDbConn = null;
				try {
					pubDbConn = srcDBConnHandler != null ? srcDBConnHandler.getConnection() : null;   
					Long subId = getSubIdFromSubDBId(targetDBId, pubId);
					customColumnMapping = getCustomColMapExpressionFromSubId(pubDbConn, pubId, subId, publication.getDatabaseMode());
				} finally {
					RREPConnection.closeConnection(pubDbConn);
				}
			}

			String sourceURL = info.getURL();
			String sourceUserName = info.getUserName();
			String sourceUserPass = info.getPassword();
			Map schemaMap = info.getTablesInfo();
			// With more than one schema, source tables are listed by full name so MTK can tell
			// them apart.
			boolean flagPubHasMultipleSchemas = schemaMap.size() > 1;
			Iterator schemaNameIter = schemaMap.keySet().iterator();
			String schemaName;
			ArrayList tableList;
			ITable repTable;
			String tableName;
			String pubSchemaName = null;
			
			if (tables != null && tables.length > 0) {
				isCustom = true;
				tobeReplicatedTablesList = Arrays.asList(tables);
			}

			Properties propColumnsFilterList = new Properties();
			ArrayList subRepTables = new ArrayList();
			if (schemaMap.size() > 0) {
				StringBuilder commaSepSourceTableStr = new StringBuilder();
				StringBuilder commaSepShadowTableStr = new StringBuilder();
				StringBuilder commaSepSchemaNameList = new StringBuilder();
				StringBuilder nonQuotedSchemaNameList = new StringBuilder();
				ArrayList<ITable> addTableList = new ArrayList<ITable>();
				Map addTableSchemaMap = null;
				boolean[] customColMappingCountBooleanArray = null;
				while (schemaNameIter.hasNext()) {
					schemaName = (String) schemaNameIter.next();
					pubSchemaName = schemaName;
					tableList = (ArrayList) schemaMap.get(schemaName);

					// Separators go in only before non-first entries, keeping both schema lists
					// aligned.
					if (!nonQuotedSchemaNameList.toString().isEmpty()) {
						nonQuotedSchemaNameList.append(",");
						commaSepSchemaNameList.append(",");
					}
					
					nonQuotedSchemaNameList.append(schemaName);
					// Case-sensitive names not already quoted are double-quoted for the later
					// GRANT statements; the unquoted list goes to MTK.
					if (PublisherUtil.isIdentifierCaseSensitive(schemaName, publicationDBType) && 
							!PublisherUtil.isDoubleQuoteEnclosed(schemaName)) {
						commaSepSchemaNameList.append("\"").append(schemaName).append("\"");
					} else {
						commaSepSchemaNameList.append(schemaName);
					}
					
					if(customColumnMapping != null && customColumnMapping
							.trim().length() >0) {
						customTargetDBColumnToDataTypeMapping = new HashMap<String, String>();
						PublisherUtil.loadCustomColTypeMap(customColumnMapping.split(";"), 
								customTargetDBColumnToDataTypeMapping);
						// One flag per mapping entry, set when the entry matches a table or a
						// wildcard; any flag left false fails the whole call at line 303. Array
						// and map are rebuilt for each schema.
						customColMappingCountBooleanArray = new boolean[customTargetDBColumnToDataTypeMapping.size()];
					}
					
					for (int i = 0; i < tableList.size(); i++) {
						repTable = (ITable) tableList.get(i);
						if (isCustom) {
							if (!tobeReplicatedTablesList.contains(
									repTable.getFullName(false, true))) {
								continue;
							}
						}
						
						// With WAL streaming, child partitions are left out when the target is
						// Postgres-family 10+ or Oracle.
						if(isWALStreaming && repTable.isChildPartitionTable() 
								&& (isTargetDBPGEDB10 || targetDBType == DATABASE_TYPE.ORACLE)) 
							continue;
						
						tableName = repTable.getName(true);
						
						if(customTargetDBColumnToDataTypeMapping != null && 
								!customTargetDBColumnToDataTypeMapping.isEmpty()) {
							
							int counter = 0;
							for (String mapping: customTargetDBColumnToDataTypeMapping.keySet()) {
								// Each mapping key is split on a backslash followed by a dot, so
								// "emp\.sal" gives table "emp" and column "sal", and a key without
								// that sequence stays as one element.
								String[] customColMappingTbleName = mapping.split("\\\\\\.");
								
								//check if either table or column name contain *
								if(customColMappingTbleName.length == 1 && customColMappingTbleName[0].contains("*")) {
									customColMappingCountBooleanArray[counter] = true;
									List<Column> list = repTable.getColumns();
									for (Column currentCol : list) {
										boolean isMatched = Pattern.compile(customColMappingTbleName[0], Pattern.CASE_INSENSITIVE)
												.matcher(currentCol.getName()).matches();
										
										if(isMatched) {
											logger.log(Level.INFO, "Custom column mapping matched {0}...", 
													customColMappingTbleName[0]);
										}
									}
								} else if(customColMappingTbleName.length == 2 && 
										tableName.equalsIgnoreCase((customColMappingTbleName[0])) ) {
									customColMappingCountBooleanArray[counter] = true;
									
									// A wildcard column for a matching table is accepted without
									// checking the columns.
									if(customColMappingTbleName[1].contains("*"))
										continue;
									
									//check if table and column mapping is correct or not
									List<Column> list = repTable.getColumns();
									boolean isValid = false;
									
									for (Column currentCol : list) {
										
										// The column part is a case-insensitive regex; at least
										// one column must match, or the table's mapping is
										// rejected.
										isValid = Pattern.compile(customColMappingTbleName[1], Pattern.CASE_INSENSITIVE)
												.matcher(currentCol.getName()).matches();
									
										if(isValid)
											break;
									}
									
									if(!isValid) {
										throw new RepException("repcli.invalid_array_of_col_mapping_for_table",
												new String[]{tableName});
									}
									
								}
								
								// The counter follows keySet order, which stays the same for this
								// map, so it indexes the same flag for a given entry on every
								// table.
								counter++;
							}
						}
						
						// Oracle before 12.2 limits identifiers to 30 characters, so longer table
						// names from a Postgres-family source are refused before any DDL runs.
						if(((srcDBType == DATABASE_TYPE.ENTERPRISEDB || 
								srcDBType == DATABASE_TYPE.POSTGRESQL || 
								srcDBType == DATABASE_TYPE.ENTERPRISEDB_PGMODE)   && 
								(targetDBType == DATABASE_TYPE.ORACLE) && 
								isTargetOraPre122Version) && 
								tableName.length() > 30) {
							throw new RepException("subscriber.identifier.legth.error", new String[] {tableName});
						}
							
						
						if (!commaSepSourceTableStr.toString().isEmpty()) {
							commaSepSourceTableStr.append(",");
							if (repGroup == RepConstants.REPLICATION_GROUP.MMR){
								if(!commaSepShadowTableStr.toString().isEmpty())
									commaSepShadowTableStr.append(",");
							}
						}
						commaSepSourceTableStr
								.append(flagPubHasMultipleSchemas ? repTable
										.getFullName(false, true) : tableName);
						
						if (repGroup == RepConstants.REPLICATION_GROUP.MMR) {
								commaSepShadowTableStr
								.append(Utility
										.removeEnclosingQuotes(repTable
												.getShadowTableName()));
						} 
						
						
						// Record each replicated table as schema.table.
						subRepTables.add(schemaName + "." + tableName);

						// Column filters are keyed by table name and passed to MTK through a
						// temporary properties file.
						if (repTable.getColumnsFilterListAsString() != null) {
							propColumnsFilterList.setProperty(tableName,
									repTable.getColumnsFilterListAsString());
						}
								// Collected tables give the schema map used for trigger setup when
								// altering a publication.
								addTableList.add(repTable);
					}
				}
				
				// Every custom mapping entry must have matched something, or the mapping is
				// rejected as invalid.
				if(customTargetDBColumnToDataTypeMapping!= null && !customTargetDBColumnToDataTypeMapping.isEmpty()) {
					for (int i = 0; i < customColMappingCountBooleanArray.length; i++) {
						if(!customColMappingCountBooleanArray[i]) {
							throw new RepException("repcli.invalid_array_of_col_mapping",
									null);
						}
					}
				}
				
				if(alterPubFlag)
					addTableSchemaMap = PublisherUtil.convertToSchemaMap(addTableList, true, false);
				
				if (propColumnsFilterList.size() > 0) {
					try {
						propColFilterFilePath = Utility.getTempPath()
								+ "col_filter_list.properties";
						Utility.saveProperties(propColumnsFilterList, null,
								propColFilterFilePath);
					} catch (IOException ioe) {
						throw new RepException("general.error",
								new Object[] { ioe.getMessage() });
					}
				}
				
				// MTK's source type folds the EDB Postgres mode into ENTERPRISEDB; the shadow and
				// control table runs below pass srcDBType unchanged.
				RepConstants.DATABASE_TYPE pubDBType = null;
				if (srcDBType == RepConstants.DATABASE_TYPE.ORACLE) {
					pubDBType = RepConstants.DATABASE_TYPE.ORACLE;
				} else if (srcDBType == RepConstants.DATABASE_TYPE.ENTERPRISEDB || 
						srcDBType == RepConstants.DATABASE_TYPE.ENTERPRISEDB_PGMODE) {
					pubDBType  = RepConstants.DATABASE_TYPE.ENTERPRISEDB;
				} else if (srcDBType == RepConstants.DATABASE_TYPE.SQLSERVER) {
					pubDBType = RepConstants.DATABASE_TYPE.SQLSERVER;
				} else if (srcDBType == RepConstants.DATABASE_TYPE.POSTGRESQL) {
					pubDBType  = RepConstants.DATABASE_TYPE.POSTGRESQL;
				} else {
					throw new RepException("subscriber.unsupportedDbMode", null);
				}
				
				// If no source table was selected, fall back to the given
				// tables that belong to the _edb_replicator_pub schema.
				if(commaSepSourceTableStr.toString().isEmpty()) {
					nonQuotedSchemaNameList.setLength(0);
					if(tables != null && tables.length == 2) {
						commaSepSourceTableStr.setLength(0);
						for (int i=0; i<tables.length; i++) {
							String[] tokens = tables[i].split("\\.");
							if (tokens != null && tokens.length == 2) {
								if (tokens[0].equals("_edb_replicator_pub")) {
									if (!commaSepSourceTableStr.toString().isEmpty()) {
										commaSepSourceTableStr.append(",");
									}
									commaSepSourceTableStr.append(tokens[1]);
									
									schemaName = tokens[0];
									if(nonQuotedSchemaNameList.toString().isEmpty()) {
										nonQuotedSchemaNameList.append(schemaName);
									}
								}
							}
						}
					}
				}

				// SMR offline snapshots skip the MTK schema run; MMR always runs it.
				if (isMMR || !isOfflineSnapshot()) {
				
					if(!commaSepSourceTableStr.toString().isEmpty()) {
							String[] mtkCmd = constructMTKCmdLineArgs(pubDBType,
							targetDBType, Utility
									.removeEnclosingQuotes(sourceUserName),
							targetConnHandler.getUser(), "on", null,
							commaSepSourceTableStr.toString(),
							nonQuotedSchemaNameList.toString(), "mtk_substats.properties", 
							mtkOpt, propColFilterFilePath, (dataOnly) ? 
									RepConstants.MIGRATION_TYPE.DATA : 
										RepConstants.MIGRATION_TYPE.SCHEMA, repGroup, 
										false, false, false, srcDBEDBRedwoodMode, 
										targetDBEDBRedwoodMode, customColumnMapping);

						
						String[] mtkStatsValue =   runMTKForReplication(mtkCmd,
								"schema DDL replication", prepareMTKPropertiesFile(sourceURL, 
										Utility.removeEnclosingQuotes(sourceUserName), sourceUserPass,
											targetConnHandler
												.getUrl(false),
											targetConnHandler.getUser(), targetConnHandler.getPassword()));
						// MTK reports status in element 0, where "F" means failure and element 1
						// holds the reason.
						if (mtkStatsValue[0] != null
									&& mtkStatsValue[0].equalsIgnoreCase("F"))
							throw new RepException(mtkStatsValue[1]);
					
						
						if (isMMR) {
							enableTriggerModeChangeSetRecording(targetConn, (alterPubFlag)? addTableSchemaMap: schemaMap, 
									repGroup, false);
						} else {
							// Replicate schema level privileges if required.
							if (mtkOpt != null) {

								boolean replicatePrivileges = false;
								for (String option : mtkOpt) {
									// Option matching ignores case; only "-privileges" triggers
									// the schema grants.
									if (option.equalsIgnoreCase("-privileges")) {
										replicatePrivileges = true;
										break;
									}
								}
								
								if(replicatePrivileges) {
									Connection pubDBConn = null;
									try {
										pubDBConn = ConnectionManager
												.getInstance()
												.getPublisherConnection(
														publication.getPubDBId(),
														srcDBType)
												.getConnection();

										// Users come from the publication database, while grants
										// are applied on the target.
										List<String> shadowTableUsersList = loadShadowTablesUsersList(pubDBConn);
										if (!shadowTableUsersList.isEmpty()) {
											grantUsageOnDBObjects(targetConn,
													"SCHEMA",
													commaSepSchemaNameList.toString(),
													shadowTableUsersList);
										}
									} finally {
										RREPConnection.closeConnection(pubDBConn);
									}
								}
							}
							
						}
					}
				}

				DBConnInfo pubDBConnInfo = getPubDBConnInfo(publication
						.getPubDBId());
				
				if (repGroup == RepConstants.REPLICATION_GROUP.MMR) {
					if(!commaSepShadowTableStr.toString().isEmpty()) {
						// Shadow tables are created only in trigger mode; the control table copy
						// below runs in both modes.
						if(!isWALStreaming) {
							String[] mtkCmd = constructMTKCmdLineArgs(srcDBType,
									targetDBType, Utility
											.removeEnclosingQuotes(sourceUserName),
									targetConnHandler.getUser(), "on", null,
									commaSepShadowTableStr.toString(),
									Utility.removeEnclosingQuotes((pubDBCtrlSchemaQualifier.length() == 0?
											nonQuotedSchemaNameList.toString(): pubDBCtrlSchemaQualifier.replace(".", ""))),
											"mtk_substats.properties", mtkOpt, propColFilterFilePath, 
											(dataOnly) ? 
													RepConstants.MIGRATION_TYPE.DATA
													: RepConstants.MIGRATION_TYPE.SCHEMA,
													repGroup, false, false, false,  srcDBEDBRedwoodMode,  targetDBEDBRedwoodMode, null);
							try {
								String[] mtkStatsValue = runMTKForReplication(
										mtkCmd, "shadow table DDL replication",
										prepareMTKPropertiesFile(sourceURL,
														Utility.removeEnclosingQuotes(sourceUserName), 
														sourceUserPass,
														targetConnHandler.getUrl(false), targetConnHandler.getUser(), 
													targetConnHandler.getPassword()));
								// A missing status is also treated as failure.
								if (mtkStatsValue[0] == null) {
									throw new RepException("subscription.shadow_table_creation_failed", new String[]{"Refer to log file for more details."});
								} else if (mtkStatsValue[0].equalsIgnoreCase("F")) {
									throw new RepException("subscription.shadow_table_creation_failed", new Object[] { mtkStatsValue[1] });
								}
							} catch (RepException re) {
								throw new RepException("subscription.shadow_table_creation_failed", new Object[] { re.getMessage() });
							}
						}
						
						// Copy rrep_tables, rrep_publication_tables from the source control schema to the target control schema.
						commaSepShadowTableStr.setLength(0);
						// The two control tables are copied as data only, into the control schema
						// derived from the qualifier.
						commaSepShadowTableStr.append("rrep_publication_tables").append(",").append("rrep_tables");
						
						String[] mtkCmd = constructMTKCmdLineArgs(srcDBType,
								targetDBType, Utility
										.removeEnclosingQuotes(sourceUserName),
								targetConnHandler.getUser(), "on", null,
								commaSepShadowTableStr.toString(),
								Utility.removeEnclosingQuotes((pubDBCtrlSchemaQualifier.length() == 0?
										nonQuotedSchemaNameList.toString(): pubDBCtrlSchemaQualifier.replace(".", ""))),
										"mtk_substats.properties", mtkOpt, propColFilterFilePath, 
										RepConstants.MIGRATION_TYPE.DATA,
										repGroup, false, false, false,  srcDBEDBRedwoodMode,  targetDBEDBRedwoodMode, null);
						try {
							String[] mtkStatsValue = runMTKForReplication(
									mtkCmd, "Publication database control tables data replication",
									prepareMTKPropertiesFile(sourceURL,
													Utility.removeEnclosingQuotes(sourceUserName), 
													sourceUserPass,
													targetConnHandler.getUrl(false), targetConnHandler.getUser(), 
												targetConnHandler.getPassword()));
							if (mtkStatsValue[0] == null) {
								throw new RepException("mmr.pub_db_control_table_replication_failed", new String[]{"Refer to log file for more details."});
							} else if (mtkStatsValue[0].equalsIgnoreCase("F")) {
								throw new RepException("mmr.pub_db_control_table_replication_failed", new Object[] { mtkStatsValue[1] });
							}
						} catch (RepException re) {
							throw new RepException("mmr.pub_db_control_table_replication_failed", new Object[] { re.getMessage() });
						}
					
						// Grants are skipped in WAL mode or when the server property asks to skip
						// table privileges.
						boolean skipTablePrivileges = Boolean.parseBoolean(ServerConf.getProperty(ServerConfProperty.PUBLISHER_SKIP_TABLE_PRIVILEGES));
						if (!isWALStreaming && !skipTablePrivileges) {
							List<String> shadowTableUsersList = loadShadowTablesUsersList(targetConn);
				
							if (!shadowTableUsersList.isEmpty()) {
								grantUsageOnDBObjects(
										targetConn,	
										"SEQUENCE",
										Utility.getTxSequenceName(repGroup, publicationDBType, pubDBCtrlSchemaQualifier, pubId), shadowTableUsersList);
								
								grantUsageOnDBObjects(
										targetConn,	
										"SCHEMA",
										pubDBCtrlSchemaQualifier.substring(0,pubDBCtrlSchemaQualifier.length()-1), 
										shadowTableUsersList);
								
								grantUsageOnDBObjects(
										targetConn,	
										"SCHEMA",
										commaSepSchemaNameList.toString(), 
										shadowTableUsersList
									);
							}
						}
					}
				}
				if (isMMR) {
					if (isOfflineSnapshot()) {
						Connection pubDBConn = null;
						try {
							pubDBConn = ConnectionManager.getInstance()
									.getPublisherConnection(
											publication
													.getPubDBId())
									.getConnection();
						
							if(isWALStreaming) {
								WALDataController srcDBWALDataController = null; 
								srcDBWALDataController = WALDataController.getInstance(
											this, publication, pubDBConnInfo, repGroup);
									
									// The source slot is created only when missing, while WAL
									// recording is always enabled on the target node and the
									// target list is reloaded.
									if(!srcDBWALDataController.isReplicationSlotExist(pubDBConn)) {
										enableWALModeChangeSetRecording(pubDBConnInfo, publication, repGroup);
									}
									
									enableWALModeChangeSetRecording(getPubDBConnInfo(targetDBId), 
											publication, repGroup);
									WALDataController.reloadTargetDBList(repGroup);
							} else {
								// For an offline snapshot, triggers go on both source and target,
								// using only the added tables when altering.
								enableTriggerModeChangeSetRecording(pubDBConn, (alterPubFlag)? addTableSchemaMap: schemaMap, 
										repGroup, true);
								enableTriggerModeChangeSetRecording(targetConn,(alterPubFlag)? addTableSchemaMap: schemaMap, 
										repGroup, true);
							}
							
							
						} finally {
							RREPConnection.closeConnection(pubDBConn);
						}
					}
					
					List<ITable> partitionTableList = publication.getPartitionTables();
					for (ITable partitionTable : partitionTableList)
					{
						// "ENABLE ALWAYS" makes partition triggers fire on the target even for
						// sessions in replica role.
						changePartitionTriggersMode(targetConn, partitionTable, "ENABLE ALWAYS");
					}
				}

				propColumnsFilterList.clear();
			}
			// The cached connection info for this publication is dropped only after success.
			cachePubSubDBConnInfo.invalidate(pubId);
			return subRepTables;
		} catch (RemoteException re) {
			throw new RepException("subscriber.schema_creation_comm_error",
					new Object[] { re.getMessage() });
		} catch (SQLException sqe) {
			throw new RepException("subscriber.schema_creation_error_reason",
					new Object[] { sqe.getMessage() });
		} catch (Exception e) {
			// Other failures are reported under an MMR or SMR key, keeping the original message.
			if(isMMR)
				throw new RepException(
						"master.schema_table_creation_failed",
						new Object[] { e.getMessage() });
			else 
				throw new RepException(
						"subscription.schema_table_creation_failed",
						new Object[] { e.getMessage() });
				
			
		} finally {
			// The temporary column filter file is removed on every path; a failed delete is
			// ignored.
			if (propColFilterFilePath != null) {
				try {
					File propColFile = new File(propColFilterFilePath);
					propColFile.delete();
				} catch (Exception e) {
					;
				}
			}
			// The target connection is closed on every path, including after success.
			RREPConnection.closeConnection(targetConn);
		}
	}

}
