package com.drararix.replication.backend.dao.publisher;
import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.backend.Utility;
import com.drararix.replication.backend.dao.connection.ConnectionManager;
import com.drararix.replication.backend.dao.connection.RREPConnection;
import com.drararix.replication.backend.dao.dbhandler.DBHandler;
import com.drararix.replication.backend.dao.dbhandler.IDBHandler;
import com.drararix.replication.backend.dao.dbhandler.SQLServerDBHandler;
import com.drararix.replication.backend.metadata.Column;
import com.drararix.replication.backend.metadata.ITable;
import com.drararix.replication.backend.metadata.Publication;
import com.drararix.replication.backend.wal.TableObjectFactory;
import com.drararix.replication.backend.wal.WALDataController;
import com.drararix.replication.common.AlteredDDLDBInfo;
import com.drararix.replication.common.DBConnInfo;
import com.drararix.replication.common.Messages;
import com.drararix.replication.common.RepException;
import com.drararix.replication.common.ServerConf;
import com.drararix.replication.common.ServerConfProperty;
import com.drararix.replication.frontend.proxy.ServicesProxyFactory;
import com.drararix.replication.frontend.proxy.SubscriptionServiceProxy;
import com.drararix.replication.parser.ReplicateDDLParser;
import com.drararix.replication.remote.SubServers;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base for database-specific publishers. Subclasses set the database type, the control schema
 * qualifier and the matching DB handler used to parse and build DDL.
 */
public abstract class PublisherDAO implements IPublisher
{
    private static final Logger logger = Logger.getLogger(PublisherDAO.class.getName());

    /** Database type of the publication node **/
    protected RepConstants.DATABASE_TYPE publicationDBType = RepConstants.DATABASE_TYPE.ORACLE;

    /** Database schema qualifier for tables in publication database control schema **/
    protected String pubDBCtrlSchemaQualifier = "";

    // The reference of the database handler specific to the database type
    protected IDBHandler dbHandler = null;

    // Storing the ALTER Table threads list.
    private final List<Thread> alterDDLMessagesThreads = new ArrayList<>();

    /**
     * Applies an ALTER TABLE script to one publication table on the source node, its shadow table
     * and every other node. Each node has its own transaction. Any failure rolls back all nodes
     * not yet committed.
     */
    @Override
    public void replicateDDLChanges(String pubName, String tableName, String sql) throws RepException
    {
        // The cached node data is dropped first, so the publication and node list read below are
        // current.
        Long pubID = getPublicationId(pubName);
        invalidatePubNodeCache(pubID, null, false);

        Publication publication = null;
        List<WALDataController> walDataControllers = new ArrayList<WALDataController>();

        // Marks an ALTER TABLE as in progress for the WAL controllers. The finally block always
        // sets it back.
        WALDataController.setAlterTableDDLCompleted(false);

        try
        {
            publication = getPublication(pubID);
        }
        catch (SQLException sqle)
        {
            throw new RepException("Unable to apply DDL changes. Reason: " + sqle.getMessage());
        }

        boolean isMMR = publication.getRepGroup() == RepConstants.REPLICATION_GROUP.MMR;
        RepConstants.CHANGESET_LOG_MODE changesetLogMode = publication.getChangesetLogMode();
        boolean logBasedReplication =  changesetLogMode == RepConstants.CHANGESET_LOG_MODE.WAL;
        // "S" is the snapshot-only replication type. Such publications get no shadow table changes
        // and no WAL handling.
        boolean snapshotOnlyReplication = publication.getPubRepType().equalsIgnoreCase("S");

        if (sql == null || sql.isEmpty())
            throw new RepException("The DDL script is invalid.");

        if (!ReplicateDDLParser.validate(sql))
            throw new RepException("The DDL script contains one or more invalid commands!");

        ITable table = publication.getPubTableFromHashMap(tableName);

        if (table == null)
            throw new RepException("Specified table '"+tableName+"' does not exist in the publication '"+pubName+"'.");

        int subCount = getPubSubCount(pubID);
        boolean isSubToMMR = false;
        if (isMMR && subCount > 0)
                isSubToMMR = true;

        // Structure Key : DBId + "_pub" for publication, DBId + "_sub" for subscription
        Hashtable<String, AlteredDDLDBInfo> alteredDBInfoMap = new Hashtable<>();
        List<ITable> alteredTableList = new ArrayList<>();
        Statement stmt = null;

        long srcPubDBId = 0;
        try
        {
            // The source node is the MDN in MMR and the publication database otherwise. Its
            // connection info is stored under the "_pub" key.
            srcPubDBId = isMMR ? getMDNDBId() : publication.getPubDBId();
            DBConnInfo mdnDBConnInfo = null;
            String dbPrefix = null;
            String pubDBPrefix = "_pub";
            String subDBPrefix = "_sub";
            boolean targetDBIsNonPG = false;
            List<DBConnInfo> listDBConnInfo;

            if(isMMR )
            {
                listDBConnInfo = getPubDBConnInfo(RepConstants.REPLICATION_GROUP.MMR);
                if(isSubToMMR)
                {
                   List<DBConnInfo> subDBInfoList = loadSubDBConnInfo(publication.getId(), false);

                   listDBConnInfo.addAll(subDBInfoList);
                }
            }
            else
            {
                listDBConnInfo = new ArrayList<>();
                mdnDBConnInfo = getPubDBConnInfo(srcPubDBId);
                listDBConnInfo.add(mdnDBConnInfo);

                List<DBConnInfo> subDBInfoList = loadSubDBConnInfo(publication.getId(), false);

                listDBConnInfo.addAll(subDBInfoList);
            }

            // cannot apply DDL change if there is no active publication node
            if (!listDBConnInfo.isEmpty())
            {
                // Maximum column position of the publication table, used to number
                // columns added to the shadow table.
                int columnsMaxSequence = 0;

                try
                {
                    for(DBConnInfo connInfo : listDBConnInfo)
                    {
                        if(connInfo == null)
                            continue;

                        // In MMR the MDN is found by DB id. mdnDBConnInfo stays null until it is
                        // reached, so the MDN must be in the list returned at 114.
                        if(isMMR && connInfo.getDBId() ==  srcPubDBId)
                            mdnDBConnInfo = connInfo;

                        // In non-MMR mode this is a reference comparison. It matches only the
                        // exact object added to the list at 126, and every other entry is a
                        // subscription node.
                        if(!isMMR && connInfo != mdnDBConnInfo)
                        {
                            Connection conn = ConnectionManager.getInstance().getSubscriberConnection(connInfo.getDBId()).getConnection();
                            // check if SMR group is in sync with MMR.
                            dbPrefix = performSMRSync(connInfo, subDBPrefix, isMMR, snapshotOnlyReplication);
                            addToAlteredDBInfoMap(connInfo, conn, alteredDBInfoMap, dbPrefix);
                        }
                        else if(!isSubToMMR || connInfo.getRepGroup().equals(RepConstants.REPLICATION_GROUP.MMR.getChar()))
                        {
                            dbPrefix = pubDBPrefix;
                            Connection conn = ConnectionManager.getInstance().getPublisherConnection(connInfo.getDBId(), publication.getDatabaseMode()).getConnection();
                            columnsMaxSequence = getMaxColumnPosition(conn, table.getFullName());
                            addToAlteredDBInfoMap(connInfo, conn, alteredDBInfoMap, dbPrefix);
                        }
                        // SMR subscription nodes attached to an MMR cluster are recorded under the
                        // "_sub" key. Their repGroup is not MMR, so the branch above skips them.
                        if (isSubToMMR && connInfo.getRepGroup().equals(RepConstants.REPLICATION_GROUP.SMR.getChar()))
                        {
                            Connection conn = ConnectionManager.getInstance().getSubscriberConnection(connInfo.getDBId()).getConnection();

                            // check if SMR group is in sync with MMR.
                            dbPrefix = performSMRSync(connInfo, subDBPrefix, isMMR, snapshotOnlyReplication);
                            addToAlteredDBInfoMap(connInfo, conn, alteredDBInfoMap, dbPrefix);
                        }
                        // Once any node is Oracle or SQL Server the flag stays true. COLLATE and
                        // USING are then refused for the whole script at 244.
                        if (!targetDBIsNonPG)
                        {
                            RepConstants.DATABASE_TYPE targetDBType = RepConstants.DATABASE_TYPE.getDatabaseType(connInfo.getDbType());
                            targetDBIsNonPG = (targetDBType == RepConstants.DATABASE_TYPE.ORACLE || targetDBType == RepConstants.DATABASE_TYPE.SQLSERVER);
                        }
                    }
                }
                catch (SQLException sqle)
                {
                    logger.warning(sqle.getMessage());
                    // A connection failure here stops the run before any DDL is executed anywhere.
                    throw new RepException("replicate_ddl_node_down", new Object[]{ (isMMR ? "MMR" : "SMR"), sqle.getMessage() });
                }

                WALDataController walDataController = null;
                if (isMMR)
                {
                    // Pending MMR changes are synchronized before any schema changes.
                    synchronize(pubName, RepConstants.REPLICATION_GROUP.MMR);
                    if (logBasedReplication)
                    {
                        walDataController = WALDataController.getInstance(srcPubDBId, RepConstants.REPLICATION_GROUP.MMR);
                        if (walDataController.isPendingTxSetThresholdBlockState())
                            throw new RepException("Unable to apply DDL changes.\nReason: Transaction set creation is pending as tx set creation threshold limit reached.");

                        if (!walDataController.isStreamingInProgress())
                            throw new RepException("Unable to apply DDL changes.\nReason: Streaming should be in running status to apply the DDL changes.");
                    }
                }
                else
                {
                    if (logBasedReplication && !snapshotOnlyReplication)
                    {
                        walDataController = WALDataController.getInstance(pubID, RepConstants.REPLICATION_GROUP.SMR);
                    }
                }

                if (walDataController != null)
                    walDataControllers.add(walDataController);

                // Held until the finally block, so no other publication operation runs while the
                // DDL is applied.
                publication.lock("replicateDDLChanges");

                // Splits the script on semicolons that sit outside single-quoted literals. The
                // lookahead only matches when an even number of quotes follows, so in "ALTER TABLE
                // t ADD c text DEFAULT 'a;b'; ALTER TABLE t DROP d" only the second semicolon
                // splits. Trailing empty pieces are dropped by split, and blank pieces are skipped
                // below.
                String[] ddlCommandString = sql.split(";(?=([^']*'[^']*')*[^']*$)");

                /*
                 * Accumulate this variable as we iterate each column under ALTER TABLE command and allow STM changes applied
                 * as a single DDL to remote databases (target)
                 */
                StringBuilder shadowTableAlterSQL = new StringBuilder();
                StringBuilder subTableAlterSQL = new StringBuilder();
                for (int k = 0; k < ddlCommandString.length; k++)
                {
                    if (ddlCommandString[k].trim().isEmpty())
                        continue;

                    // split removes the terminator, so it is put back and each command reaches the
                    // parser as one complete statement.
                    ddlCommandString[k] = ddlCommandString[k] + ";";
                    DBHandler.AlterTableCommand alterTableCommand = dbHandler.parseAlterTableCommand(ddlCommandString[k], tableName);

                    // Every command in the script must target this publication table.
                    if (!alterTableCommand.getTableName().equals(table.getFullName()))
                        throw new RepException("The table '"+alterTableCommand.getTableName()+"' referenced in the DDL script does not belong to the publication '"+pubName+"'.");

                    if (alterTableCommand.getAlterAction() == DBHandler.ALTER_TABLE_ACTION_TYPE.DROP)
                    {
                        // Throw exception if the current table is pk based table and a primary key column needs to drop
                        if (publication.getPubRepType().equalsIgnoreCase("T") && table.getIdentityColumnIndex(
                                alterTableCommand.getColName()) >= 0) {
                            logger.warning("The column " + alterTableCommand.getColName() + " is part of PK attributes of table " + table.getFullName() + ", it cannot be dropped.");
                            throw new RepException(Messages.getMessage("drop_pk_column_deny", null));
                        }
                        // A table must keep at least one column. The count is the one loaded
                        // before the script runs.
                        if (table.getColumns().size() == 1)
                            throw new RepException(Messages.getMessage("drop_all_column_deny", new String[]{alterTableCommand.getTableName()}));
                    }
                    String columnConstraint = alterTableCommand.getColConstraint();

                    if (alterTableCommand.getAlterAction() == DBHandler.ALTER_TABLE_ACTION_TYPE.ALTER_TYPE && columnConstraint != null &&
                            (columnConstraint.contains("COLLATE ") || columnConstraint.contains("USING ")) && targetDBIsNonPG)
                    {
                        throw new RepException(Messages.getMessage("publisher.replicate_ddl_collate_using_not_supported", null));
                    }

                    /* - No need to modify shadow table in case of SET DEFAULT, DROP DEFAULT, SET NOT NULL,
                     *   and DROP NOT NULL as these clauses do not modify column definition
                     */

                    if (alterTableCommand.getAlterAction() != DBHandler.ALTER_TABLE_ACTION_TYPE.ALTER_SET_DEFAULT &&
                        alterTableCommand.getAlterAction() != DBHandler.ALTER_TABLE_ACTION_TYPE.ALTER_DROP_DEFAULT &&
                        alterTableCommand.getAlterAction() != DBHandler.ALTER_TABLE_ACTION_TYPE.ALTER_SET_NOT_NULL &&
                        alterTableCommand.getAlterAction() != DBHandler.ALTER_TABLE_ACTION_TYPE.ALTER_DROP_NOT_NULL &&
                        !snapshotOnlyReplication &&
                        changesetLogMode != RepConstants.CHANGESET_LOG_MODE.WAL)
                    {
                        // Apply shadow table changes
                        DBHandler.AlterTableCommand shadowTableSrcColAlterCommand = new DBHandler.AlterTableCommand(alterTableCommand);
                        if (shadowTableSrcColAlterCommand.getAlterAction() == DBHandler.ALTER_TABLE_ACTION_TYPE.ADD)
                        {
                            //As we can not add NOT NULL constraint on existing table -hence don't add column constraint
                            shadowTableSrcColAlterCommand.setColConstraint(null);
                        }

                        // The shadow table lives in the publication control schema, so its name is
                        // qualified with that schema.
                        shadowTableSrcColAlterCommand.setTableName(pubDBCtrlSchemaQualifier + table.getShadowTableName());
                        shadowTableAlterSQL.append(dbHandler.constructAlterTableCommand(shadowTableSrcColAlterCommand));

                        // Every source column has a second "old value" column in the shadow table.
                        // The same command is repeated for it under the prefixed, length-truncated
                        // name.
                        DBHandler.AlterTableCommand shadowTableOldColAlterCommand = new DBHandler.AlterTableCommand(shadowTableSrcColAlterCommand);
                        // Construct the new oldcolumn name and apply on shadow table
                        int colID = table.getColumnID(shadowTableOldColAlterCommand.getColName());

                        // The column ID is passed to the name truncation. A new column has no ID
                        // yet, so it takes the next position after the current maximum. If the
                        // maximum is 5, the first ADD uses 6 and a second ADD in the same script
                        // uses 7.
                        if (alterTableCommand.getAlterAction() == DBHandler.ALTER_TABLE_ACTION_TYPE.ADD) {
                            // For ALTER TABLE ADD the new column takes the next position
                            columnsMaxSequence++;
                            colID = columnsMaxSequence;
                        }

                        String oldColName = RepConstants.PRIMARY_KEY_PREFIX + Column.removeEnclosingQuotes(shadowTableOldColAlterCommand.getColName());
                        oldColName = Utility.truncateToDBIdentifierLength(oldColName, publicationDBType, colID, 3);
                        shadowTableOldColAlterCommand.setColName(oldColName);

                        if (alterTableCommand.getAlterAction() == DBHandler.ALTER_TABLE_ACTION_TYPE.RENAME)
                        {
                            String prefixedNewColName = alterTableCommand.getNewColName();
                            // Quotes are removed before the prefix is added and restored
                            // afterwards, so the prefix lands inside them. "Foo" becomes a quoted
                            // PRIMARY_KEY_PREFIX + Foo. The renamed column keeps the ID of the
                            // original column.
                            boolean isQuotedName = prefixedNewColName.startsWith("\"");
                            if (isQuotedName)
                            {
                                prefixedNewColName = Column.removeEnclosingQuotes(prefixedNewColName);
                            }
                            prefixedNewColName = RepConstants.PRIMARY_KEY_PREFIX + prefixedNewColName;
                            prefixedNewColName = Utility.truncateToDBIdentifierLength(prefixedNewColName, publicationDBType, table.getColumnID(alterTableCommand.getColName()), 3);
                            if (isQuotedName)
                                prefixedNewColName = "\"" + prefixedNewColName + "\"";

                            shadowTableOldColAlterCommand.setNewColName(prefixedNewColName);
                        }

                        shadowTableAlterSQL.append(dbHandler.constructAlterTableCommand(shadowTableOldColAlterCommand));
                    }

                    // Prepare alter table command for SMR group in case of MMR
                    if (!isMMR || isSubToMMR)
                    {
                        for (DBConnInfo connInfo : listDBConnInfo)
                        {
                            if (connInfo != mdnDBConnInfo && connInfo.getRepGroup().equals(RepConstants.REPLICATION_GROUP.SMR.getChar()))
                            {
                                AlteredDDLDBInfo alteredDBConnInfo = alteredDBInfoMap.get(connInfo.getDBId() + subDBPrefix);

                                // Store all the Alter table SQL's sequentially for execution on target nodes later in STM.
                                String currAlterTableSQL = alteredDBConnInfo.getAlterTableSQL();

                                // The builder is reused across nodes. It is cleared and seeded
                                // with the SQL this node has collected so far, so each node ends
                                // up with every translated command in script order.
                                subTableAlterSQL.setLength(0);

                                if (currAlterTableSQL != null)
                                    subTableAlterSQL.append(currAlterTableSQL);

                                // Each SMR node gets the command rebuilt by its own database
                                // handler. Oracle targets take the unqualified table name, and all
                                // other targets take the schema-qualified one.
                                subTableAlterSQL.append(alteredDBConnInfo.getDbHandler().constructAlterTableCommand(alterTableCommand.getAlterAction(),
                                        alterTableCommand.getTableObject(),
                                        alteredDBConnInfo.getDbType() == RepConstants.DATABASE_TYPE.ORACLE ? table.getName() : table.getFullName(),
                                        alterTableCommand.getColName(),
                                        alterTableCommand.getColType(),
                                        columnConstraint,
                                        alterTableCommand.getNewColName()));

                                alteredDBConnInfo.setAlterTableSQL(subTableAlterSQL.toString());
                            }
                        }
                    }
                }

                // PostgreSQL lock syntax, used for the source node and for PG-family targets.
                String tableLockSQL = "LOCK TABLE " + table.getFullName() + " IN EXCLUSIVE MODE";
                alteredTableList.add(table);

                AlteredDDLDBInfo mdnAlteredDBConnInfo = alteredDBInfoMap.get(srcPubDBId + pubDBPrefix);
                Connection mdnConn = mdnAlteredDBConnInfo.getConnection();

                String sourcePubDBTitle = (isMMR) ? "MDN" : "Publication";
                // When the setting is false, no table locks are taken and no WAL alter-table
                // messages are sent.
                boolean ddlChangeTableLock = Boolean.parseBoolean(ServerConf.getProperty(ServerConfProperty.DDL_CHANGE_TABLE_LOCK));

                if (mdnConn == null || mdnConn.isClosed())
                    throw new RepException("replicate_ddl_node_down", new Object[]{ (isMMR ? "MMR" : "SMR") , ""});

                logger.info("Applying DDL changes on "+sourcePubDBTitle+" database "+mdnAlteredDBConnInfo.getDbIdentity()+"...");

                // The statement is stored in the node info so the finally block closes it on every
                // path.
                stmt = mdnConn.createStatement();
                mdnAlteredDBConnInfo.setStatement(stmt);

                // Lock the publication table on the source database
                if (ddlChangeTableLock)
                {
                    // The source table is locked before waiting, so no new writes reach it while
                    // pending changes drain. In log-based mode an alter-table message is also sent
                    // to the WAL controller.
                    stmt.executeUpdate(tableLockSQL);
                    if (logBasedReplication && !snapshotOnlyReplication)
                        sendAlterTableMessage(walDataController, mdnAlteredDBConnInfo.getDbId(), table.getFullName());
                }

                // Blocks until the WAL controller reports that the alter-table message has been
                // handled, so the drain below starts from a known point in the stream.
                if (ddlChangeTableLock && logBasedReplication && !snapshotOnlyReplication)
                    waitForAlterTableMessage(walDataController);

                // Wait until the table's tx are finished and allow new tx's on table to proceed after DDL change.
                long waitStartTime = System.currentTimeMillis();
                long lastLogTime = System.currentTimeMillis();
                // Milliseconds, compared against currentTimeMillis. A value of 0 turns the timeout
                // off, since both checks require it to be greater than 0.
                long alterDDLMaximumWaitTime = ServerConf.getPositiveOrZeroLongProperty(ServerConfProperty.ALTER_DDL_MAX_WAITTIME);

                if (isMMR && logBasedReplication && !snapshotOnlyReplication)
                {
                    long updatedTime;
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    MMRSynchronizationTask syncTask = new MMRSynchronizationTask(this, pubName);

                    try
                    {
                        // Unlocking sync so that we do not delay in starting the sync
                        publication.unlockSync("replicateDDLChanges");

                        // MMR sync is repeated until the WAL controller has no pending
                        // transactions and no locked table. One pass may not drain changes that
                        // arrived while it ran.
                        while (!walDataController.getWalTxMap().isEmpty() || walDataController.getLockedTableFullName() != null)
                        {
                            // Start the MMR sync, wait until sync finish and check
                            Future<RepConstants.REPLICATION_STATUS[]> future = executor.submit(syncTask);
                            while (!future.isDone())
                            {
                                try
                                {
                                    // Polls once a second, and interrupts are ignored here. The
                                    // elapsed time is measured from waitStartTime, so the limit
                                    // covers all passes together.
                                    Thread.sleep(1000);
                                }
                                catch (Exception ex)
                                {
                                }

                                updatedTime = System.currentTimeMillis();
                                if (alterDDLMaximumWaitTime > 0 && updatedTime - waitStartTime > alterDDLMaximumWaitTime)
                                {
                                    stmt.close();
                                    throw new RepException("Timeout while waiting for synchronization to finish. Please try again later.");
                                }

                                // A progress line at most every 30 seconds, showing how many WAL
                                // transactions are still pending.
                                if (updatedTime - lastLogTime > 30000)
                                {
                                    lastLogTime = updatedTime;
                                    logger.info("Waiting for synchronization to complete. Record count " + walDataController.getWalTxMap().size());
                                }
                            }

                            try
                            {
                                // A failed sync status, or any exception from the task, closes the
                                // source statement and is rethrown. The outer catch then rolls
                                // back all nodes.
                                RepConstants.REPLICATION_STATUS[] replicationStatus = future.get();
                                if (isAnySyncFailed(replicationStatus))
                                    throw new RepException("Synchronization Failed. Please see the logs for possible issue.");
                            }
                            catch (Exception ex)
                            {
                                stmt.close();
                                logger.log(Level.SEVERE, ex.getMessage(), ex);
                                throw ex;
                            }
                        }
                    }
                    finally
                    {
                        publication.lockSync("replicateDDLChanges-1");
                    }

                    // WAL state is checked again after draining, since blocking or a stopped
                    // stream may have come up while the sync ran.
                    if (logBasedReplication)
                    {
                        walDataController = WALDataController.getInstance(srcPubDBId, RepConstants.REPLICATION_GROUP.MMR);
                        if (walDataController.isPendingTxSetThresholdBlockState())
                            throw new RepException("Unable to apply DDL changes.\nReason: Transaction set creation is pending as tx set creation threshold limit reached.");

                        if (!walDataController.isStreamingInProgress())
                            throw new RepException("Unable to apply DDL changes.\nReason: Streaming should be in running status to apply the DDL changes.");
                    }
                }
                // Wait for the subscriptions to synchronize the pending transactions
                if (!isMMR && logBasedReplication && !snapshotOnlyReplication )
                {
                    long updatedTime;
                    while (!walDataController.getWalTxMap().isEmpty() || walDataController.getLockedTableFullName() != null)
                    {
                        ArrayList<Future<RepConstants.REPLICATION_STATUS[]>> futureObjects = new ArrayList<>();
                        try
                        {
                            publication.unlockSync("replicateDDLChanges-1");
                            for (DBConnInfo connInfo : listDBConnInfo)
                            {
                                SubServers[] subscriptionHosts = getSubscriptionHosts();
                                for (SubServers subscriptionHost : subscriptionHosts)
                                {
                                    try
                                    {
                                        SubscriptionServiceProxy subProxy = ServicesProxyFactory.getSubscriptionServiceProxy(subscriptionHost.host, subscriptionHost.port);
                                        String[] subNameList = subProxy.getSubscriptionList(connInfo.getDBId());
                                        Future future;

                                        if (subNameList.length > 0)
                                        {
                                            // One thread per subscription name, so all
                                            // subscriptions of a node are synchronized in
                                            // parallel. Servers with no subscriptions are skipped.
                                            ExecutorService executor = Executors.newFixedThreadPool(subNameList.length);
                                            for (String subName : subNameList)
                                            {
                                                SMRSynchronizationTask smrSyncTask = new SMRSynchronizationTask(subProxy, connInfo.getDBId(), subName);
                                                future = executor.submit(smrSyncTask);
                                                futureObjects.add(future);
                                            }
                                        }
                                    }
                                    catch (RemoteException | RepException re)
                                    {
                                        logger.log(Level.SEVERE, re.getMessage(), re);
                                        throw re;
                                    }
                                }
                                // wait until all sync's complete
                                for (Future<RepConstants.REPLICATION_STATUS[]> future : futureObjects)
                                {
                                    while (!future.isDone())
                                    {
                                        try
                                        {
                                            Thread.sleep(1000);
                                        }
                                        catch (Exception ex)
                                        {
                                        }
                                        updatedTime = System.currentTimeMillis();
                                        if (alterDDLMaximumWaitTime > 0 && updatedTime - waitStartTime > alterDDLMaximumWaitTime)
                                        {
                                            stmt.close();
                                            throw new RepException("Timeout while waiting for synchronization to finish. Please try again later.");
                                        }
                                        if (updatedTime - lastLogTime > 30000)
                                        {
                                            lastLogTime = updatedTime;
                                            logger.info("Waiting for synchronization to complete. Record count " + walDataController.getWalTxMap().size());
                                        }
                                    }
                                    try
                                    {
                                        RepConstants.REPLICATION_STATUS[] replicationStatus = future.get();
                                        if (isAnySyncFailed(replicationStatus))
                                            throw new RepException("Synchronization Failed. Please see the logs for possible issue.");
                                    }
                                    catch (Exception ex)
                                    {
                                        stmt.close();
                                        logger.log(Level.SEVERE, ex.getMessage(), ex);
                                        throw ex;
                                    }
                                }
                            }
                        }
                        finally
                        {
                            publication.lockSync("replicateDDLChanges-2");
                        }
                    }
                }

                //Apply changes on main table
                logger.info("Executing ALTER TABLE script against publication table '"+tableName+"'...");
                // The original script runs unchanged on the source node. It is committed only at
                // 726, after every remote node has committed.
                stmt.executeUpdate(sql);

                if (!shadowTableAlterSQL.toString().isEmpty())
                {
                    logger.info("Executing ALTER TABLE script against publication shadow table '"+table.getShadowTableName()+"'...");
                    String[] arrShadowTableAlterSQL = shadowTableAlterSQL.toString().split(";");
                    for (int i = 0; i < arrShadowTableAlterSQL.length; i++)
                    {
                        try
                        {
                            // Each shadow table statement gets its own savepoint. In PostgreSQL a
                            // failed statement aborts the whole transaction, so a rollback to the
                            // savepoint is the only way to go on after an expected error.
                            stmt.executeUpdate("SAVEPOINT src_shadow_table_change_"+i);
                            stmt.executeUpdate(arrShadowTableAlterSQL[i]);
                        }
                        catch (SQLException sqle)
                        {
                            // 42701 is PostgreSQL's duplicate_column state: the old-value column
                            // is already there, and only that error is tolerated. Any other error
                            // propagates, and the outer catch rolls back every node that has not
                            // completed.
                            if (!sqle.getSQLState().equals("42701"))
                                throw sqle;

                            // Column already exists: undo the failed statement and go on
                            stmt.executeUpdate("ROLLBACK TO SAVEPOINT src_shadow_table_change_"+i);
                        }
                    }
                }

                // Trigger-based mode reloads the table here so the shadow triggers recreated below
                // see the new column list.
                if (!logBasedReplication)
                {
                    table = table.reloadTable(mdnConn, this);
                }

                // The shadow table changed, so its triggers are dropped and rebuilt against the
                // new definition.
                if (!shadowTableAlterSQL.toString().isEmpty())
                {
                    //Recreate the shadow table triggers as the shadow table has been altered.
                    PublisherUtil.dropTriggers(table.getShadowTableName(), mdnConn, pubDBCtrlSchemaQualifier, publicationDBType,
                            tableName, table.getSchemaName(), publication.getRepGroup());

                    logger.info("Applying DDL changes on shadow table triggers...");

                    String txSequenceName = getPublicationTxSequence(mdnConn, publication.getRepGroup(), pubID);
                    createShadowTableTriggers(table, mdnConn, publication.getRepGroup(), false, txSequenceName);
                }

                stmt.close();

                logger.log(Level.INFO, "DDL changes successully completed on {0} database.", sourcePubDBTitle);

                // Oracle targets are locked through the unqualified table name, in the same way as
                // their translated ALTER statements at 322.
                String oraTableLockSQL = "LOCK TABLE " + table.getName() + " IN EXCLUSIVE MODE";
                // SQL Server has no LOCK TABLE. An empty SELECT with TABLOCKX returns no rows but
                // holds an exclusive table lock until the transaction ends.
                final String sqlTableLockSQL = "SELECT 1 FROM " + SQLServerDBHandler.getDBCompatibleSchemaName(tableName) + " WITH (TABLOCKX) WHERE 1=2";

                // Counts nodes from 1 and is used only in savepoint names.
                int index = 0;
                boolean isSubDBInfo = false;
                for (DBConnInfo connInfo : listDBConnInfo)
                {
                    index++;
                    if (connInfo != mdnDBConnInfo)
                    {
                        if (isMMR)
                        {
                            dbPrefix = pubDBPrefix;
                        }
                        else
                        {
                            dbPrefix = subDBPrefix;
                        }
                        // Remote nodes are keyed with "_pub" in MMR and "_sub" otherwise. SMR
                        // subscription nodes of an MMR cluster are not under "_pub", so the lookup
                        // falls back to "_sub" and marks the node for translated DDL.
                        AlteredDDLDBInfo alteredDBConnInfo = alteredDBInfoMap.get(connInfo.getDBId() + dbPrefix);
                        if (isSubToMMR && alteredDBConnInfo == null)
                        {
                            if (connInfo.getRepGroup().equals(RepConstants.REPLICATION_GROUP.SMR.getChar()))
                            {
                                alteredDBConnInfo = alteredDBInfoMap.get(connInfo.getDBId() + subDBPrefix);
                                isSubDBInfo = true;
                            }
                        }
                        Connection dbConn = alteredDBConnInfo.getConnection();

                        if (dbConn == null || dbConn.isClosed())
                            throw new RepException("replicate_ddl_node_down", new Object[]{(isMMR ? "MMR" : "SMR"), ""});

                        if (isSubToMMR)
                            logger.info("Applying DDL changes on (Master/Subscription) database " + alteredDBConnInfo.getDbIdentity() + "...");
                        else
                            logger.info("Applying DDL changes on " + (isMMR ? "Master" : "Subscription") + " database " + alteredDBConnInfo.getDbIdentity() + "...");

                        // Create database statement and lock the target table
                        Statement stmt1 = dbConn.createStatement();
                        alteredDBConnInfo.setStatement(stmt1);

                        if (ddlChangeTableLock)
                        {
                            logger.fine("Acquiring exclusive lock on " + table.getName() + "...");
                            // Lock syntax depends on the target type. Only PG-family MMR nodes
                            // also get a WAL alter-table message, and their controllers are kept
                            // so the finally block can wake them.
                            if (alteredDBConnInfo.getDbType() == RepConstants.DATABASE_TYPE.ORACLE) {
                                stmt1.executeUpdate(oraTableLockSQL);
                            } else if (alteredDBConnInfo.getDbType() == RepConstants.DATABASE_TYPE.SQLSERVER) {
                                stmt1.executeQuery(sqlTableLockSQL);
                            } else {
                                stmt1.executeUpdate(tableLockSQL);
                                if (isMMR && logBasedReplication)
                                {
                                    walDataController = WALDataController.getInstance(alteredDBConnInfo.getDbId(), RepConstants.REPLICATION_GROUP.MMR);
                                    walDataControllers.add(walDataController);
                                    sendAlterTableMessage(walDataController, alteredDBConnInfo.getDbId(), table.getFullName());
                                }
                            }
                        }

                        if (isSubToMMR)
                            logger.info("Executing ALTER TABLE script against (publication/subscription) table '" + tableName + "'...");
                        else
                            logger.info("Executing ALTER TABLE script against " + (isMMR ? "Publication" : "Subscription") + " table '" + tableName + "'...");

                        if (!isSubDBInfo)
                        {
                            // Non-PG subscription nodes run the SQL translated at 322.
                            // PostgreSQL-family nodes run the original script.
                            if (!isMMR && !alteredDBConnInfo.getDbType().isPGFamily())
                                executeSmrDDLChanges(alteredDBConnInfo, stmt1, sql);
                            else
                            {
                                stmt1.executeUpdate(sql);
                                if (isMMR && ddlChangeTableLock && logBasedReplication)
                                    waitForAlterTableMessage(walDataController);
                            }
                        }
                        else
                            executeSmrDDLChanges(alteredDBConnInfo, stmt1, sql);

                        // MMR nodes keep shadow tables of their own. The same shadow statements
                        // run there, and triggers are rebuilt from that node's own table metadata.
                        if (isMMR && !shadowTableAlterSQL.toString().isEmpty() && !isSubDBInfo)
                        {
                            //Apply all changes on target MMR shadow table
                            logger.info("Executing ALTER TABLE script against Publication shadow table '" + table.getShadowTableName() + "'...");
                            String[] arrShadowTableAlterSQL = shadowTableAlterSQL.toString().split(";");
                            for (int i = 0; i < arrShadowTableAlterSQL.length; i++)
                            {
                                try
                                {
                                    // The name joins the node index and the statement index as
                                    // text. Node 2, statement 3 gives
                                    // target_shadow_table_change_23.
                                    stmt1.executeUpdate("SAVEPOINT target_shadow_table_change_"+index+i);
                                    stmt1.executeUpdate(arrShadowTableAlterSQL[i]);
                                }
                                catch (SQLException sqle)
                                {
                                    if (!sqle.getSQLState().equals("42701"))
                                        throw sqle;

                                    // Column already exists: undo the failed statement and go on
                                    stmt1.executeUpdate("ROLLBACK TO SAVEPOINT target_shadow_table_change_"+index+i);
                                }
                            }

                            ITable tempTable = getTable(true, tableName, dbConn, changesetLogMode);
                            tempTable.setShadowTableName(table.getShadowTableName());

                            logger.info("Applying DDL changes on shadow table triggers...");

                            //Recreate the shadow table triggers as we have applied alter data statement on target shadow table.
                            PublisherUtil.dropTriggers(tempTable.getShadowTableName(), dbConn, pubDBCtrlSchemaQualifier, publicationDBType,
                                    tableName, tempTable.getSchemaName(), publication.getRepGroup());

                            // The transaction sequence name is read through the source connection,
                            // not the target one.
                            String txSequenceName = getPublicationTxSequence(mdnConn, publication.getRepGroup(), pubID);
                            createShadowTableTriggers(tempTable, dbConn, RepConstants.REPLICATION_GROUP.MMR, false, txSequenceName);
                        }

                        stmt1.close();

                        logger.log(Level.INFO, "DDL changes successully completed on {0} database {1}.", new Object[]{(isMMR ? "Master" : "Subscription"), alteredDBConnInfo.getDbIdentity()});
                    }
                }

                // Message threads are joined before any commit, so no node commits while an
                // alter-table message is still outstanding.
                for (Thread t : alterDDLMessagesThreads)
                {
                    t.join();
                }

                // Re-load table metadata from publication node
                table = table.reloadTable(mdnConn, this);

                //Invalidate the cache having old copy of table object
                TableObjectFactory.dropTableObjectFactoryInstance(table);

                // Commit the DDL changes on remote databases now
                for (DBConnInfo connInfo : listDBConnInfo)
                {
                    if (connInfo != mdnDBConnInfo)
                    {
                        if (isMMR)
                        {
                            dbPrefix = pubDBPrefix;
                        }
                        else
                        {
                            dbPrefix = subDBPrefix;
                        }
                        AlteredDDLDBInfo alteredDBConnInfo = alteredDBInfoMap.get(connInfo.getDBId() + dbPrefix);
                        if (isSubToMMR && alteredDBConnInfo == null)
                        {
                            if (connInfo.getRepGroup().equals(RepConstants.REPLICATION_GROUP.SMR.getChar()))
                            {
                                alteredDBConnInfo = alteredDBInfoMap.get(connInfo.getDBId() + subDBPrefix);
                            }
                        }
                        Connection dbConn = alteredDBConnInfo.getConnection();
                        dbConn.commit();
                        alteredDBConnInfo.setCompleted(true);
                    }
                }

                // Commit and free up resources
                mdnConn.commit();
                mdnAlteredDBConnInfo.setCompleted(true);
                table.resetAllQueryHeaders();
            }
        }
        catch(Exception ex)
        {
            // Rolls back every connection not yet marked completed. Rollback errors are only
            // logged, so every node gets its attempt, and the original cause is rethrown.
            logger.log(Level.WARNING, ex.getMessage(), ex);
            //Rollback the dirty databases
            Collection<AlteredDDLDBInfo> connList = alteredDBInfoMap.values();
            for(AlteredDDLDBInfo dbInfo : connList)
            {
                // Rollback the DB schema changes
                if(!dbInfo.isCompleted())
                {
                    try
                    {
                        dbInfo.getConnection().rollback();
                    }
                    catch(SQLException sqlex)
                    {
                        logger.warning(sqlex.getMessage());
                    }
                }
            }

            throw new RepException("Unable to apply DDL changes.\nReason: "+ex.getMessage());
        }
        finally
        {
            try
            {
                // Always runs. It clears the DDL-in-progress flag set at 64 and wakes every thread
                // waiting on each controller's alter-DDL lock.
                WALDataController.setAlterTableDDLCompleted(true);
                for (WALDataController walDataController : walDataControllers)
                {
                    synchronized (walDataController.getAlterDDLLock())
                    {
                        walDataController.getAlterDDLLock().notifyAll();
                    }
                }
                alterDDLMessagesThreads.clear();
                Collection<AlteredDDLDBInfo> connList = alteredDBInfoMap.values();
                for (AlteredDDLDBInfo dbInfo : connList)
                {
                    // Restores each connection's earlier auto-commit setting before closing its
                    // statement and connection.
                    RREPConnection.setAutoCommit(dbInfo.getConnection(), dbInfo.getOldAutoCommitStatus());
                    RREPConnection.closeStatement(dbInfo.getStatement());
                    RREPConnection.closeConnection(dbInfo.getConnection());

                    // Pooled publication connections are released only for MMR nodes and the
                    // source node. Subscription connections are only closed.
                    if (isMMR || srcPubDBId == dbInfo.getDbId())
                        releasePubDBConnection(dbInfo.getDbId(), false);
                }
            }
            finally
            {
                if(publication != null)
                {
                    // Matches the lock taken at 210. It runs even when cleanup fails, and is
                    // skipped when the publication could not be loaded.
                    publication.unlock("replicateDDLChanges-2");
                }
            }
        }
        logger.log(Level.INFO, "DDL changes replicated successfully across {0} cluster.", (isMMR ? "MMR" : "SMR"));
    }
}
