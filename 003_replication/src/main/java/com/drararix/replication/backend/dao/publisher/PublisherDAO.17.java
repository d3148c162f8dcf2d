package com.drararix.replication.backend.dao.publisher;
import com.drararix.replication.backend.PubRepRun;
import com.drararix.replication.backend.PubRepStat;
import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.backend.RepStatMonitor;
import com.drararix.replication.backend.ReplicationHandler;
import com.drararix.replication.backend.Utility;
import com.drararix.replication.backend.dao.connection.ConnectionManager;
import com.drararix.replication.backend.dao.connection.EDBConnection;
import com.drararix.replication.backend.dao.connection.IRREPConnection;
import com.drararix.replication.backend.dao.connection.RREPConnection;
import com.drararix.replication.backend.dao.dbhandler.PGDBHandler;
import com.drararix.replication.backend.dao.subscriber.SubscriberDAO;
import com.drararix.replication.backend.metadata.ITable;
import com.drararix.replication.backend.metadata.Publication;
import com.drararix.replication.backend.wal.WALDataController;
import com.drararix.replication.common.DBConnInfo;
import com.drararix.replication.common.Messages;
import com.drararix.replication.common.RepException;
import com.drararix.replication.common.TableFilter;
import com.drararix.replication.common.TableFilterRule;
import com.drararix.replication.remote.SnapshotCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class PublisherDAO implements IPublisher {

    private static final Logger logger;

    protected RepConstants.DATABASE_TYPE publicationDBType = RepConstants.DATABASE_TYPE.ORACLE;

    /**
     * The MMR handler serves MMR snapshots; every other group uses the default handler.
     */
    private ReplicationHandler replicationHandler = null;
    private ReplicationHandler mmrReplicationHandler = null;

    /*
     * Takes a Snapshot of the publication tables into the target database by running the Migration Toolkit
     * as a child process.
     */
    @Override
    public void takeSnapshot(Long subServerId, String subName, Long subId, String subDBURL, String subDBUser, String subDBPassword, SnapshotCallback rs, Long pubId, 
    		RepConstants.DATABASE_TYPE targetDBType, boolean oraServiceNameFlag, String[] arrMgmtSrvrConnInfo, String[] mtkOpt, RepConstants.REPLICATION_GROUP repGroup, String[] tables,
                    boolean addTableToPublicationContext) throws RepException {

    	RepConstants.DATABASE_TYPE logicalTargetDBType = null;
        boolean isMMR = false;
        isMMR = (repGroup == RepConstants.REPLICATION_GROUP.MMR);

    	ReplicationHandler targetClusterReplicationHandler = null;
    	if (isMMR)
        	targetClusterReplicationHandler = mmrReplicationHandler;
        else 
        	targetClusterReplicationHandler = replicationHandler;
    	
    	// ENTERPRISEDB_PGMODE maps to ENTERPRISEDB. Any other type is rejected before a
    	// connection, lock or run record is created.
    	if (targetDBType == RepConstants.DATABASE_TYPE.ORACLE)
    		logicalTargetDBType = RepConstants.DATABASE_TYPE.ORACLE;
    	else if (targetDBType == RepConstants.DATABASE_TYPE.ENTERPRISEDB || 
    			targetDBType == RepConstants.DATABASE_TYPE.ENTERPRISEDB_PGMODE)
    		logicalTargetDBType = RepConstants.DATABASE_TYPE.ENTERPRISEDB;
    	else if (targetDBType == RepConstants.DATABASE_TYPE.POSTGRESQL)
    		logicalTargetDBType = RepConstants.DATABASE_TYPE.POSTGRESQL;
        else if (targetDBType == RepConstants.DATABASE_TYPE.SQLSERVER)
            logicalTargetDBType = RepConstants.DATABASE_TYPE.SQLSERVER;
        else {
    	    throw new RepException("subscriber.unsupportedDbMode", null);
	    }

        RepStatMonitor rm = RepStatMonitor.getInstance();
        PubRepRun pubRepRun = new PubRepRun("Snapshot", subServerId, subId, null);
        pubRepRun.setStartTime(new Date());

        PubRepStat pubRepStat = null;
        Connection pubDbConn = null;
        Publication publication = null;
        IRREPConnection pubIRREPConn = null;

        // The file is named per publication and subscription, so pubId 3 and subId 7 give
        // snapshot_stats_3_7.properties. MTK writes it and processSnapshotStatsPropFile reads it
        // back after the run.
        String mtkStatsFileName = "snapshot_stats_" + pubId + "_" + subId + ".properties";
        String propFilePath = null, propColFilterFilePath = null, mtkPropertiesFilePath = null;
        List<String> tablesToBeReplicated = null;
        boolean isCustom = false;
        boolean txSetCreationLockAcquired = false;
        WALDataController srcDBWALDataController = null;
        String customColumnMapping = null;

        String exportedSnapshotSlotName = null;
        
        try {
            publication = getPublication(pubId);
        	boolean isWALReplication = getPubDBConnInfo(publication.getPubDBId()).getChangesetLogMode().
                     equalsIgnoreCase(RepConstants.CHANGESET_LOG_MODE.WAL.getChar());

            pubIRREPConn = ConnectionManager.getInstance().getPublisherConnection(publication.getPubDBId());

            boolean srcDBEDBRedwoodMode = pubIRREPConn instanceof EDBConnection ? ((EDBConnection) pubIRREPConn).isRedwoodMode() : false;

            // Taking Snapshot lock
            publication.lockSnapshot("takeSnapshot");

            pubDbConn = pubIRREPConn.getConnection();

            if (!isMMR)
                customColumnMapping = getCustomColMapExpressionFromSubId(pubDbConn, pubId, subId, publication.getDatabaseMode());

            // The snapshot steps need auto-commit. If switching fails, the open transaction is
            // rolled back and the switch is tried once more.
            if (!pubDbConn.getAutoCommit()) {
    			logger.log(Level.WARNING, "Pubication database connection auto-commit is disabled, enabling it for Snapshot operation!");
    			try {
    				pubDbConn.setAutoCommit(true);
    			} catch (SQLException sqle) {
    				logger.log(Level.WARNING, "An error occured while changing auto-commit mode, active transaction will be rolled back! Error: {0}", sqle.getMessage());
    				pubDbConn.rollback();
    				pubDbConn.setAutoCommit(true);
    			}
    		}

            pubRepStat = rm.addPubRepRun(publication, pubRepRun);
            String snapshotCurrentStatus = getPubSubInitialSnapshotStatus(subServerId, subId, repGroup);
            DBConnInfo pubDBConnInfo = getPubDBConnInfo(publication.getPubDBId());
            boolean isPubDBPGEDB10 = 
            	publication.getDatabaseMode().isPGFamily() && 
            	pubDbConn.getMetaData().getDatabaseMajorVersion() >= 10;
            String[] targetDBURLInfo = RREPConnection.resolveDBURL(logicalTargetDBType, subDBURL, oraServiceNameFlag);
            // The database part may carry URL parameters after "?". Only the part before "?" goes
            // into the identity. For example, host "h", port "5444" and "db?ssl=true" give
            // "h:5444/db".
            String[] arrDBURLInfo = targetDBURLInfo[2].split("\\?");
            String targetDBIdentity = targetDBURLInfo[0] + ":" + targetDBURLInfo[1] + "/" + arrDBURLInfo[0];
            boolean repCLISuppressFlag = false;

            if (mtkOpt != null) {
            	// When this option is given, the post-snapshot synchronize progress is only logged
            	// and not sent to the caller.
            	repCLISuppressFlag = Arrays.asList(mtkOpt).contains("-suppressVersionInfo");
            }

            boolean snapshotFailure = false;
            final String publicationRepType = publication.getPubRepType();
            WALDataController targetDBWALDataController = WALDataController.getInstance(subServerId, repGroup);

            try {
                /*
                 * When the Snapshot status is 'Y' or 'R', pending replication data for the target database
                 * is discarded before the Snapshot is taken again.
                 */

                if (!addTableToPublicationContext && snapshotCurrentStatus != null && 
                		(snapshotCurrentStatus.equalsIgnoreCase("Y") || snapshotCurrentStatus.equalsIgnoreCase("R"))) {
                	String cancelMessage = "";
                	if (!isWALReplication) {
                		cancelMessage = "Setting any pending transactions status to cancelled...";
                	} else if (isMMR) {
                		cancelMessage = "Dropping replication slot on target Master database...";
                	}
                    notifyUser(rs, cancelMessage); 

                    if (!isWALReplication) {
                    	// In trigger mode a transaction set is created before the status updates,
                    	// so the updates below apply to it as well.
                    	if (getPubDBConnInfo(publication.getPubDBId()).getChangesetLogMode().
                            	equalsIgnoreCase(RepConstants.CHANGESET_LOG_MODE.TRIGGER.getChar()))
                        	targetClusterReplicationHandler.createTxSet(pubDbConn, publication, repGroup);
                    	// SMR transaction sets are keyed by subscription id, MMR ones by the
                    	// target server id.
                    	long targetDBId = subId;
                    	if (isMMR)
                    		targetDBId = subServerId;
                    	// Pending ("P") and replicated ("R") transaction sets are both moved to
                    	// "D" for this target.
                    	targetClusterReplicationHandler.updateTxSetStatus(pubDbConn, publication.getId(), targetDBId, "P", "D", repGroup);
                    	targetClusterReplicationHandler.updateTxSetStatus(pubDbConn, publication.getId(), targetDBId, "R", "D", repGroup);

                    	if (isMMR && !isWALReplication) {
                    		Connection targetDBConn = null;
                    		try {
                    			targetDBConn = ConnectionManager.getInstance().getPublisherConnection(subServerId, logicalTargetDBType).getConnection();
                    			targetClusterReplicationHandler.createTxSet(targetDBConn, publication, repGroup);
                    			// On the target master the transaction sets are updated with
                    			// target id 0.
                    			targetClusterReplicationHandler.updateTxSetStatus(targetDBConn, publication.getId(), 0L, "P", "D", repGroup);
                    			targetClusterReplicationHandler.updateTxSetStatus(targetDBConn, publication.getId(), 0L, "R", "D", repGroup);
                    		} finally {
                    			RREPConnection.closeConnection(targetDBConn);
                    		}
                    	}
                    } else {

                    	WALDataController.getInstance(this, publication, pubDBConnInfo, repGroup).removeTxSetMappingForTargetDB(subServerId);

                    	if (isMMR) {
                    		Connection targetDBConn = null;
                    		try {
                    			targetDBConn = ConnectionManager.getInstance().getPublisherConnection(subServerId, logicalTargetDBType).getConnection();
                    			if (targetDBWALDataController != null) {
                    				// Streaming to the target master is stopped and its slot
                    				// dropped before the data is copied. Streaming is locked only
                    				// outside the add-table context.
                    				if (targetDBWALDataController.isStreamingInProgress()) {	
                    					targetDBWALDataController.stopStreaming(true, true);
                    					if (!addTableToPublicationContext)
                    					    targetDBWALDataController.lockStreaming("takeSnapshot");
                    				}
                    				if (targetDBWALDataController.isReplicationSlotExist(targetDBConn))
                    					targetDBWALDataController.dropReplicationSlot(targetDBConn, true);
                    			}
                    		} finally {
                    			RREPConnection.closeConnection(targetDBConn);
                    		}
                    	}
                    }
                }

                if (pubId == null){
                        throw new RepException("publisher.invalid_subscription_replication", null);
                }

                ArrayList<ITable> pubRepTables = publication.getTablesList();
                // "S" marks snapshot-only publications; they get no change recording and no WAL
                // snapshot export.
                boolean snapshotOnlyReplication = publicationRepType.equals("S");

                // A publication without tables fails before MTK is started.
                if (pubRepTables.isEmpty()) {
                    String reason = "The publication tables are removed from the source database.";
                    if (isMMR)
                        throw new RepException("mmr.snapshot_error", new Object[] {targetDBIdentity, reason});
                    else
                        throw new RepException("subscription.snapshot_error", new Object[] {subName, reason});
                }

                // With more than one schema, MTK gets schema-qualified table names; with a single
                // schema it gets bare names.
                Map schemaMap = PublisherUtil.convertToSchemaMap(pubRepTables, true, false);
                boolean flagPubHasMultipleSchemas = (schemaMap.size() > 1);
                Iterator schemaNameIter = schemaMap.keySet().iterator();

                // Filter property file will be used only if table level has filter condition. 
                // Key => Table name
                // Value => Filter condition
                Properties propTableFilterClause = new Properties();
                Properties propColumnsFilterList = new Properties();

                if (tables != null && tables.length > 0) {
                        isCustom = true;
                        // Only tables whose getFullName(false, true) appears in this list are
                        // replicated. Without a list, every publication table is replicated.
                        tablesToBeReplicated = Arrays.asList(tables);
                }

                try {
                    if (schemaMap.size() > 0){

                        StringBuilder commaSepSourceTableStr = new StringBuilder(), nonQuotedSchemaNameList = new StringBuilder();
                        ArrayList<ITable> pubTableList = new ArrayList<ITable>();
                        Map addTableSchemaMap = null;
                        ArrayList<ITable> addTableList = new ArrayList<ITable>();

                        while (schemaNameIter.hasNext()) {
                            String schemaName = (String)schemaNameIter.next();
                            ArrayList tableList = (ArrayList)schemaMap.get(schemaName);
                            pubTableList.addAll(tableList);

                            if (!nonQuotedSchemaNameList.toString().isEmpty())
                                nonQuotedSchemaNameList.append(",");

                            nonQuotedSchemaNameList.append(schemaName);

                            for (int i = 0; i < tableList.size(); i++) {
                                ITable repTable = (ITable)tableList.get(i);
                                
                                /*
                                 * Skip child partition tables during WAL replication from a PG family database of version 10 or later.
                                 */ 
                                if ((!isCustom || 
                                        (isCustom && tablesToBeReplicated.contains(repTable.getFullName(false, true)))) && 
                                        !(isWALReplication && isPubDBPGEDB10 && repTable.isChildPartitionTable())) {
                                    String tableName = repTable.getName(true);

                                    if (!commaSepSourceTableStr.toString().isEmpty())
                                        commaSepSourceTableStr.append(",");

                                    commaSepSourceTableStr.append(flagPubHasMultipleSchemas ? repTable.getFullName(false, true) : tableName);

                                    /* 
                                     * Check if user has applied filter on any Table, if yes need to create property file. 
                                     */
                                    ArrayList<TableFilterRule> filterRules = publication.getFilterRuleList(isMMR ? subServerId : subId);
                                    String filterClause = null;
                                    if (filterRules != null) {
                                        ArrayList<TableFilter> tableFilterList = repTable.getTableFilters();
                                        if (tableFilterList != null) {
                                            for(int k=0; k < tableFilterList.size(); k++) {
                                                TableFilter tFilter = (TableFilter)tableFilterList.get(k);
                                                if (filterRules.contains(new TableFilterRule(tFilter.getFilterID(), isMMR ? subServerId:subId))) {
                                                    filterClause = tFilter.getFilterClause();
                                                    break;
                                                } // if
                                            } // for
                                        } // if
                                    } // if

                                    // Null and empty filter clauses are not written, so such a
                                    // table is copied unfiltered.
                                    if (filterClause != null && !filterClause.equals("")) {
                                        // Keys in both filter files are getName(true), not the
                                        // qualified name.
                                        propTableFilterClause.setProperty(tableName, filterClause);
                                    } // if

                                    // Add the filter properties on columns
                                    if (repTable.getColumnsFilterListAsString() != null) {
                                        propColumnsFilterList.setProperty(tableName, repTable.getColumnsFilterListAsString());
                                    }
                                    addTableList.add(repTable);
                                } // if
                            }
                        }

                        // The schema map of the chosen tables is needed later to enable trigger
                        // recording on the target master.
                        if (isCustom) {
                            addTableSchemaMap = PublisherUtil.convertToSchemaMap(addTableList, true, false);
                        }
                        
                        /* If there is filter clause in some tables, create temporary property file 
                         * to pass that to migration toolkit as option.
                         */
                        if (propTableFilterClause.size() > 0) {
                            try {
                                propFilePath = Utility.getTempPath() + "filter_clause.properties";
                                Utility.saveProperties(propTableFilterClause, null, propFilePath);
                            } catch (IOException ioe) {
                                throw new RepException("general.error", new Object[] {ioe.getMessage()});
                            }	
                        }

                        if (propColumnsFilterList.size() > 0) {
                            try {
                                propColFilterFilePath = Utility.getTempPath() + "col_filter_list.properties";
                                Utility.saveProperties(propColumnsFilterList, null, propColFilterFilePath);
                            } catch (IOException ioe) {
                                throw new RepException("general.error", new Object[] {ioe.getMessage()});
                            }	
                        }

                        // Enable trigger based change set recording on all Publication tables
                        if (snapshotCurrentStatus != null && !snapshotOnlyReplication && 
                        		snapshotCurrentStatus.equalsIgnoreCase("N")) {
                            enableTriggerModeChangeSetRecording(pubDbConn, schemaMap, publication.getRepGroup(), true);
                        }

                        pubRepRun.setSrcDB(pubIRREPConn.getHost() + ":" + pubIRREPConn.getPort() + ":" + pubIRREPConn.getDb());
                        pubRepRun.setPubServerId(publication.getPubDBId());

                        if (isMMR)
                            pubRepRun.setTargetDB(getPubDBConnInfo(subServerId).getDBIdentity());
                        else {
                            if (hasPubSMRSubAssociation(publication.getId()))
                                pubRepRun.setTargetDB(SubscriberDAO.getSubDBConnInfo(SubscriberDAO.getSubscription(subName).getSubDBId().longValue()).getDBIdentity());
                        }

                        long exportedSnapshotWALLSN = 0;
                        long exportedSnapshotXID = 0;
                        String exportedSnapshotId = null;
                        String[] newMtkOpt = null;
                        boolean slotCreationExpSnapshotContext = false;

                        if (isWALReplication && !snapshotOnlyReplication) {

                            srcDBWALDataController = WALDataController.getInstance(this, publication, pubDBConnInfo, repGroup);
                            try {
                                // Tx-set creation is interrupted and locked while the status is
                                // set to "I" and the current TXID and snapshot LSN are recorded.
                                // This keeps the recorded position consistent with the exported
                                // snapshot MTK will read.
                                srcDBWALDataController.setBreakTxSetCreation(true);
                                srcDBWALDataController.lockTxSetCreation("takeSnapshot");
                                txSetCreationLockAcquired = true;

                                updatePubSubInitialSnapshotStatus(subServerId,isMMR ? pubId : subId, "I", repGroup);
                                WALDataController.reloadTargetDBList(repGroup);

                                exportedSnapshotXID = PGDBHandler.readPGCurrentTXID(pubDbConn);

                                if (!srcDBWALDataController.isReplicationSlotExist(pubDbConn)) {

                                    // A newly created slot exports its own snapshot. Element 0 is
                                    // the WAL location and element 1 is the snapshot id.
                                    String[] createSlotOutput = srcDBWALDataController.createReplicationSlot(false, false, true);
                                    exportedSnapshotWALLSN = Utility.convertPGWALLocationToLong(createSlotOutput[0], publicationDBType.isEPASFamily());
                                    exportedSnapshotId = createSlotOutput[1];
                                    slotCreationExpSnapshotContext = true;
                                } else {
                                    // Above 9.6 the snapshot is exported through a temporary slot.
                                    // Otherwise a named slot is returned in element 2 and is
                                    // dropped after MTK finishes.
                                    boolean createTempSlot = (RREPConnection.getDBServerMajorMinorVersion(pubDbConn) > 9.6f);
                                    String[] exportSnapshotOutput = srcDBWALDataController.exportSnapshot(createTempSlot, 0);
                                    exportedSnapshotId = exportSnapshotOutput[1];
                                    exportedSnapshotWALLSN = Utility.convertPGWALLocationToLong(exportSnapshotOutput[0], publicationDBType.isEPASFamily());
                                    if (!createTempSlot)
                                        exportedSnapshotSlotName = exportSnapshotOutput[2];
                                }

                                srcDBWALDataController.setExportedSnapshotWALLSN(exportedSnapshotWALLSN);
                                srcDBWALDataController.setExportedSnapshotId(exportedSnapshotId);
                            } finally {
                                // In the add-table context the tx-set creation lock stays held
                                // here. It is released only by the finally block further down,
                                // after MTK has run.
                                if (!addTableToPublicationContext) {
                                    srcDBWALDataController.setBreakTxSetCreation(false);
                                    srcDBWALDataController.unlockTxSetCreation("takeSnapshot");
                                    txSetCreationLockAcquired = false;
                                }
                            }

                            // The snapshot id is appended after any caller options. For example,
                            // {"-suppressVersionInfo"} becomes {"-suppressVersionInfo",
                            // "-txSnapShotID", id}.
                            if (mtkOpt == null) { 
                                    newMtkOpt = new String[2];
                                    newMtkOpt[0] = "-txSnapShotID";
                                    newMtkOpt[1] = exportedSnapshotId;
                            } else {
                                    newMtkOpt = new String[mtkOpt.length + 2];
                                    newMtkOpt[newMtkOpt.length - 2] = "-txSnapShotID";
                                    newMtkOpt[newMtkOpt.length - 1] = exportedSnapshotId;
                                    System.arraycopy(mtkOpt, 0, newMtkOpt, 0, mtkOpt.length);
                            }
                        }

                        String mtkVerboseOption = "on";

                        String[] mtkCmd = constructMTKCmdLineArgs(
                                publicationDBType,
                                logicalTargetDBType,
                                pubIRREPConn.getUser(),
                                subDBUser,
                                mtkVerboseOption,
                                propFilePath,
                                commaSepSourceTableStr.toString(),
                                nonQuotedSchemaNameList.toString(),
                                mtkStatsFileName,
                                newMtkOpt == null ? mtkOpt : newMtkOpt,
                                propColFilterFilePath,
                                RepConstants.MIGRATION_TYPE.DATA,
                                repGroup,
                                isWALReplication,
                                addTableToPublicationContext,
                                false,
                                srcDBEDBRedwoodMode,
                                false,
                                customColumnMapping);

                        String[] mtkJVMArg = getAdditionalJVMArgsForMTK(); 
                        String[] sslArg = getSSLArgumentsForMTK();
                        // Command layout: slot 0 is the java binary, slots 1-2 the heap options,
                        // then the extra JVM arguments, then the SSL arguments, then seven fixed
                        // entries (temp path, language, region, "-classpath", the class path,
                        // "-Dprop", main class), and finally the MTK arguments. The 10 reserved
                        // slots are 3 + 7. Example: 2 JVM args, 1 SSL arg and 20 MTK args give 33
                        // slots, with the MTK args copied from index 13.
                        Object newArray = Array.newInstance(mtkCmd.getClass().getComponentType(), 10 + mtkJVMArg.length + sslArg.length + Array.getLength(mtkCmd));
                        System.arraycopy(mtkCmd, 0, newArray, 10 + mtkJVMArg.length + sslArg.length, Array.getLength(mtkCmd));
                        String[] cmd = (String[])newArray;

                        cmd[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";

                        // Heap size of the MTK process depends on the heap size of the current VM
                        if (Runtime.getRuntime().maxMemory() <= 128L * 1024L * 1024L) {
                            cmd[1] = "-Xms64m";
                            cmd[2] = "-Xmx128m";
                        } else {
                            cmd[1] = "-Xms128m";
                            cmd[2] = "-Xmx" + String.valueOf(Runtime.getRuntime().maxMemory());
                        }

                        // index points at the last filled slot. Continuing the example, the JVM
                        // args go to 3-4 and the SSL arg to 5. The fixed entries then fill 6-12,
                        // which ends exactly where the MTK args begin at 13.
                        int index = 2;

                        if (mtkJVMArg.length > 0) {
                            for (int i = 0; i < mtkJVMArg.length; i++) {
                                index++;
                                cmd[index] = mtkJVMArg[i];
                            }
                        }

                        if (sslArg.length > 0) {
                            for (int i = 0; i < sslArg.length; i++) {
                                index++;
                                cmd[index] = sslArg[i];
                            }
                        }

                        // generate MTK properties file and append location to MTK options
                        mtkPropertiesFilePath = prepareMTKPropertiesFile(pubIRREPConn.getUrl(false), pubIRREPConn.getUser(), pubIRREPConn.getPassword(), subDBURL, subDBUser, subDBPassword);

                        index++;
                        cmd[index] = "-DrepTempPath=" + Utility.getTempPath();

                        index++;
                        cmd[index] = "-Duser.language=" + Locale.getDefault().getLanguage();

                        index++;
                        cmd[index] = "-Duser.region=" + Locale.getDefault().getCountry();

                        index++;
                        cmd[index] = "-classpath";

                        index++;
                        cmd[index] = System.getProperty("java.class.path");

                        index++;
                        cmd[index] = "-Dprop=" + mtkPropertiesFilePath;

                        index++;
                        cmd[index] = "com.drararix.MigrationToolkit";

                        // Redirect standard error to standard output
                        ProcessBuilder pb = new ProcessBuilder(cmd);
                        pb.redirectErrorStream(true);

                        Process p = pb.start();
                        InputStream is = p.getInputStream();

                        try {
                            BufferedReader buff = new BufferedReader(new InputStreamReader(is));
                            String mtkOutput = null;

                            // Notify snapshot callback with snapshot output
                            if (rs != null) {
                                // The merged output must be read to the end, or the child can
                                // block on a full pipe and waitFor() would never return. A failing
                                // callback is ignored so the reading goes on.
                                while ((mtkOutput = buff.readLine()) != null) {
                                	try {
                                		rs.snapShotOutput(mtkOutput);
                                	} catch(RemoteException re) {}
                                }
                            } else {
                                while ((mtkOutput = buff.readLine()) != null) {
                                }
                            }
                            buff.close();
                        } catch (IOException ioe) {
                            logger.log(Level.SEVERE, "Migration toolkit process exception:{0}", ioe.getMessage());
                        } finally {
                            // The exported snapshot or slot connection is kept open until MTK's
                            // output has ended, because a PostgreSQL exported snapshot can only be
                            // imported while its exporting session is still open.
                            if (isWALReplication && !snapshotOnlyReplication) {
                                if (slotCreationExpSnapshotContext) {

                                    if (srcDBWALDataController != null)
                                        srcDBWALDataController.closeReplicationConnection();
                                } else {
                                    if (srcDBWALDataController != null) {
                                         if (exportedSnapshotSlotName != null) {
                                             logger.log(Level.CONFIG, "Dropping temporary replication slot {0} from Publication database {1}...",
                                                 new Object[] {exportedSnapshotSlotName, pubDBConnInfo.getDBIdentity()});
                                             srcDBWALDataController.dropReplicationSlot(pubDbConn, exportedSnapshotSlotName);
                                         }
                                         logger.log(Level.CONFIG, "Closing exported Snapshot connection for Publication database {0}...",
                                             new Object[] {pubDBConnInfo.getDBIdentity()});
                                         srcDBWALDataController.closeExportedSnapshotConnection();
                                    }
                                }
                            }
                        }

                        int exitCode = p.waitFor();
                        
                        // The publication connection is replaced with a new one before the stats
                        // are processed. The outer finally closes whichever connection is current.
                        RREPConnection.closeConnection(pubDbConn);
                        pubDbConn = pubIRREPConn.getConnection();

                        // Exit code 8 is reported as a connection failure, and the stats file is
                        // not read. Any other code lets the stats file decide whether the snapshot
                        // failed.
                        if (exitCode == 8) {
                            snapshotFailure = true;
                        } else
                            snapshotFailure = PublisherUtil.processSnapshotStatsPropFile(mtkStatsFileName, pubRepStat, pubRepRun, 
                                    pubTableList, pubDbConn, getPubDBCtrlSchemaQualifier(), 
                                    tablesToBeReplicated, exportedSnapshotXID, exportedSnapshotId);

                        if (snapshotFailure) {
                            String snapshotErrMsg = null, msgId = null;

                            // The error text is the fixed connection message or the run's own
                            // message. A null message falls back to general.database_failure.
                            if (exitCode == 8) {
                                snapshotErrMsg = "MTK snapshot session terminated due to a connection failure.";
                            } else {
                                    snapshotErrMsg = pubRepRun.getErrorMessage();
                            }

                            if (snapshotErrMsg != null) {
                                if (isMMR)
                                    msgId = "mmr.snapshot_error";
                                else
                                    msgId = "subscription.snapshot_error";
                            } else
                                msgId = "general.database_failure";

                            throw new RepException(msgId, new Object[] {isMMR ? targetDBIdentity : subName, snapshotErrMsg});
                        }

                        // Enable change set recording on the target master database
                        if (isMMR) {
                            // On a target master, WAL recording is enabled outside the add-table
                            // context. Otherwise trigger recording is enabled for the copied
                            // tables, or for the chosen subset when a list was given.
                            if (isWALReplication && !addTableToPublicationContext)
                                enableWALModeChangeSetRecording(getPubDBConnInfo(subServerId), publication, repGroup);
                            else {
                                Connection targetDBConn = null;
                                try {
                                    targetDBConn = ConnectionManager.getInstance().getPublisherConnection(subServerId).getConnection();
                                    enableTriggerModeChangeSetRecording(targetDBConn, isCustom ? addTableSchemaMap : schemaMap, repGroup, true);
                                } finally {
                                    RREPConnection.closeConnection(targetDBConn);
                                }
                            }
                        }

                        // Paths are set to null after deletion so the outer finally does not
                        // delete them again.
                        try {
                            if (propFilePath != null) {
                                File propFile = new File(propFilePath);
                                propFile.delete();
                                propFilePath = null;
                            }
                            if (propColFilterFilePath != null) {
                                File propColFilterFile = new File(propColFilterFilePath);
                                propColFilterFile.delete();
                                propColFilterFilePath = null;
                            }
                            if (mtkPropertiesFilePath != null) {
                                File mtkPropertiesFile = new File(mtkPropertiesFilePath);
                                mtkPropertiesFile.delete();
                                mtkPropertiesFilePath = null;
                            }
                        } catch (SecurityException e) {
                            logger.severe(e.getMessage());
                        }

                        // Clear the property lists
                        propTableFilterClause.clear();
                        propColumnsFilterList.clear();
                    }
                } finally {
                    // Releases the tx-set creation lock if it is still held. That happens in the
                    // add-table context, or when an exception left the earlier finally unreached.
                    if (srcDBWALDataController != null && txSetCreationLockAcquired) {
                        srcDBWALDataController.setBreakTxSetCreation(false);
                        srcDBWALDataController.unlockTxSetCreation("takeSnapshot");
                        txSetCreationLockAcquired = false;
                    }
                }
            } finally {
                // This runs on every exit from the block above, whether or not lockStreaming was
                // called there.
                if (targetDBWALDataController != null)
                    targetDBWALDataController.unlockStreaming("takeSnapshot");
            }

            // Perform an implicit Synchronize operation after a successful Snapshot of a transactional replication
            if (publicationRepType.equals("T") && !snapshotFailure) {
                updatePubSubInitialSnapshotStatus(subServerId, isMMR ? pubId : subId, "Y", repGroup);

                // Inform user
                String progressMessage = MessageFormat.format("Performing post-Snapshot implicit Synchronize operation for target database {0}...", targetDBIdentity);
                logger.log(Level.INFO, progressMessage);

                if (!repCLISuppressFlag)
                    notifyUser(rs, progressMessage);

                try {
                    // MMR passes a single {"0", "0", "0"} entry; SMR passes null.
                    synchronize(publication.getPubDBId(), new Long[] {subServerId}, new String[] {subName}, new Long[] {subId}, pubId,  
                            new String[] {targetDBURLInfo[0]}, new String[] {targetDBURLInfo[1]}, new String[] {targetDBURLInfo[2]}, 
                            new String[] {subDBUser},new String[] {subDBPassword}, targetDBType, oraServiceNameFlag,
                            false, true, arrMgmtSrvrConnInfo, repGroup, null, isMMR ? new String[][] {{"0", "0", "0"}} : null,
                            false, true);
                    progressMessage = MessageFormat.format("The post-Snapshot implicit Synchronize operation for target database {0} completed successfully.", targetDBIdentity);
                    logger.log(Level.INFO, progressMessage);
    
                    if (!repCLISuppressFlag)
                        notifyUser(rs, progressMessage);
                } catch (Exception ex) {
                    progressMessage = MessageFormat.format("The post-Snapshot implicit Synchronize operation for target database {0} failed to complete, it will be re-attempted as part of next Sync cycle.\n Reason: {1}", targetDBIdentity, ex.getMessage());
                    logger.log(Level.WARNING, progressMessage);

                    if (!repCLISuppressFlag)
                        notifyUser(rs, progressMessage);
                }

                if (isWALReplication)
                    WALDataController.reloadTargetDBList(repGroup);
                
                getScheduler().fireMgmtSyncEventsTrigger();
            }
        } catch (SQLException sqle) {
            if (sqle.getErrorCode() == 1013)
                throw new RepException("publisher.resource_lock_timeout", null);
            else
                throw new RepException("general.error", new Object[]{sqle.getMessage()});
        } catch (IOException ioe) {
            throw new RepException("general.error", new Object[] {ioe.getMessage()});
        } catch (RepException re) {
            logger.log(Level.SEVERE, Messages.getString("general.error") + "\nError Details: " + re.getMessage(), re);
            // A RepException caused by an SQLException is rethrown as a new exception carrying
            // only its message, without the cause.
            if (re.getCause() != null && re.getCause() instanceof SQLException)
                throw new RepException(re.getMessage());
            else
                throw re;
        } catch(Exception e) {
            logger.log(Level.SEVERE, Messages.getString("general.database_failure") + "\nError Details: " + e.getMessage(), e);
            throw new RepException("general.database_failure", null);
        } finally {
            try {
            	// A run still marked running ("R") when the method exits is saved as failed ("F"),
            	// with an end time if none was set.
            	if (pubRepRun.getStatus().equalsIgnoreCase("R"))
            		pubRepRun.setStatus("F");
            	if (pubRepRun.getEndTime() == null)
            		pubRepRun.setEndTime(new Date());
                pubRepRun.save(!isPersistZeroTxRepEvent(), isPersistPubTableRepStats());
            } finally {
                RREPConnection.closeConnection(pubDbConn);

                // Releasing Snapshot lock on Publication
                if (publication != null)
                    publication.unlockSnapshot("takeSnapshot");

                // The temporary files are deleted again here on every exit path. Deletion errors
                // are ignored.
                try {
                    if (propFilePath !=null) {
                        File propFile = new File(propFilePath);
                        propFile.delete();
                    }
                    if (propColFilterFilePath != null) {
                        File propColFilterFile = new File(propColFilterFilePath);
                        propColFilterFile.delete();
                    }
                    if (mtkPropertiesFilePath != null) {
                        File mtkPropertiesFile = new File(mtkPropertiesFilePath);
                        mtkPropertiesFile.delete();
                        mtkPropertiesFilePath = null;
                    }
                } catch (Exception e) { }
            }
        }
    }
}
