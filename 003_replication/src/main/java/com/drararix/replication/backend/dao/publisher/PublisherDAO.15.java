package com.drararix.replication.backend.dao.publisher;
import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.backend.Utility;
import com.drararix.replication.backend.dao.connection.ConnectionManager;
import com.drararix.replication.backend.dao.connection.RREPConnection;
import com.drararix.replication.backend.dao.subscriber.SubscriberDAO;
import com.drararix.replication.backend.metadata.ITable;
import com.drararix.replication.backend.metadata.Publication;
import com.drararix.replication.backend.metadata.Table;
import com.drararix.replication.common.Conflict;
import com.drararix.replication.common.ConflictOption;
import com.drararix.replication.common.DBConnInfo;
import com.drararix.replication.common.Messages;
import com.drararix.replication.common.RepException;
import com.drararix.replication.common.TableFilter;
import com.drararix.replication.nodes.PublicationNode;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Publication table management shared by all publication database types. Names are built by
 * prefixing pubDBCtrlSchemaQualifier directly, so a non-empty qualifier includes its trailing
 * separator.
 */
public abstract class PublisherDAO implements IPublisher {
    private static final Logger logger;

    /** Type of the publication database. See also {@link #pubDBCtrlSchemaQualifier} */
    protected RepConstants.DATABASE_TYPE publicationDBType = RepConstants.DATABASE_TYPE.ORACLE;

    /**
     * Control schema in publication database. Used for accessing resources in publication database that are created in
     * control schema.
     */
    protected String pubDBCtrlSchemaQualifier = "";

    /**
     * Adds the given tables, where column 0 is the table name and column 1 its type, to an
     * existing publication. It validates, creates shadow tables and triggers, saves metadata, then
     * commits the control database before the publication database.
     */
    @Override
    public PublicationNode addTablesToPublication(Long pubId, Long pubDBId, String[][] tables,
                                                  ConflictOption[] tableConflictOptions, TableFilter[] tableFilters,
                                                  RepConstants.REPLICATION_GROUP repGroup, Boolean allTables) throws RepException {
        boolean isMMR = repGroup == RepConstants.REPLICATION_GROUP.MMR;

        // Invalidating the pubNode cache before updating properties of the publication.
        invalidatePubNodeCache(pubId, null, false);
        Connection pubDBConn = null;
        ArrayList<ITable> tableList = null;
        Connection mgmtDBConn = null;
        boolean oldAutoCommit = false;

        try {
            // The cluster check runs before any connection is opened, so a dead node stops the
            // call with nothing changed.
            performClusterNodesAliveCheck(getPubDBConnInfo(repGroup), repGroup);
            Publication pub = getPublication(pubId);
            boolean hasWALMode = pub.getChangesetLogMode() == RepConstants.CHANGESET_LOG_MODE.WAL;

            if (tables == null || tables.length == 0)
                throw new RepException("publisher.no_tables_error", new Object[]{pub.getPubName()});

            for (String[] table : tables)
                if (table[0] == null)
                    throw new RepException("publisher.invalid_table_error", null);

            mgmtDBConn = ConnectionManager.getInstance().getControlDBConnection().getConnection();
            oldAutoCommit = mgmtDBConn.getAutoCommit();
            // Auto-commit is off on both connections so the control-schema rows and publication
            // database objects commit together at the end, and the catch blocks can undo them.
            mgmtDBConn.setAutoCommit(false);

            pubDBConn = ConnectionManager.getInstance().getPublisherConnection(pubDBId).getConnection();
            pubDBConn.setAutoCommit(false);

            String replicationType = pub.getPubRepType();
            // For transactional publications the selection may be replaced by the array this call
            // returns, and every later step, including the index i used below, works on that
            // array.
            if ("t".equalsIgnoreCase(replicationType))
                tables = validateOrFilterLobPkFromSelectedTable(tables, pubDBConn, allTables);

            ArrayList<String> tl = new ArrayList<String>();
            for (int i = 0; i < tables.length; i++) {
                tl.add(tables[i][0]);
            }
            tableList = pub.getTablesList();

            ArrayList<String> publishedTables = new ArrayList<String>();
            for (ITable table : tableList) {
                // Callers must name tables in the getFullName(false, true) form, since that is
                // what the duplicate check compares against. The error reports the default full
                // name.
                if (tl.contains(table.getFullName(false, true))) {
                    throw new RepException("publisher.already_published_table_error",
                            new Object[]{table.getFullName()});
                }
                publishedTables.add(table
                        .getFullName());
            }

            // Load the parent-child partition mapping of the selected tables
            Map<String, String> partitionTableMap = null;
            if (publicationDBType == RepConstants.DATABASE_TYPE.ENTERPRISEDB)
                partitionTableMap = loadParentChildPartitionMapping(tables, pubDBConn);

            boolean isPGEDB10 = publicationDBType.isPGFamily() && pubDBConn.getMetaData()
                    .getDatabaseMajorVersion() >= 10;

            ArrayList<ITable> newTableList = new ArrayList<>();
            boolean isTransReplication = replicationType.equalsIgnoreCase("T");

            for (int i = 0; i < tables.length; i++) {
                ITable table = getTable(isTransReplication, tables[i][0], pubDBConn, pub.getChangesetLogMode());
                if (table == null)
                    throw new RepException("publisher.no_table_database_error", new Object[]{tables[i][0]});

                if (isMMR && tableConflictOptions != null)
                    table.setConflictOption(tableConflictOptions[i]);

                // On PostgreSQL-family databases of major version 10 or later in WAL mode, a
                // partitioned parent brings its child partitions along. They enter newTableList
                // before the parent, which is added later in this loop.
                if (isPGEDB10 && hasWALMode && table.isPartitionTable()) {
                    List<ITable> childPartitionTableList = getChildPartitionTableList(isTransReplication, pubDBConn, table, RepConstants.CHANGESET_LOG_MODE.WAL, repGroup);
                    if (!childPartitionTableList.isEmpty())
                        newTableList.addAll(childPartitionTableList);
                    // For transactional replication, ordinary child partitions must have a primary key.
                    if (isTransReplication) {
                        for (ITable childPartitionTable : childPartitionTableList) {
                            if (isOrdinaryChildPartitionedTable(pubDBConn, childPartitionTable.getSchemaName(), childPartitionTable.getName(true))) {
                                try (ResultSet rsPrimaryKeys = pubDBConn.getMetaData().getPrimaryKeys(
                                        null, childPartitionTable.getSchemaName(), childPartitionTable.getName(true))) {
                                    // An empty primary-key result means the child partition has no
                                    // primary key.
                                    if (!rsPrimaryKeys.next()) {
                                        throw new RepException("publisher.ordinary_child_partition_no_primary_key_error",
                                                new Object[]{childPartitionTable.getFullName(), table.getFullName()});
                                    }
                                }
                            }
                        }
                    }
                }

                if (isTransReplication)
                    validateTableIdentityKey(table, hasWALMode);

                // The second column holds the object type and must be non-null. "VIEW" in any case
                // marks the entry as a view.
                if (tables[i][1].equalsIgnoreCase("VIEW"))
                    table.setTableType(Table.TABLE_TYPE.VIEW);

                // Setting Table Filter array attributes to the table
                if (tableFilters != null && tableFilters.length > 0) {
                    ArrayList<TableFilter> tableFilterList = new ArrayList<TableFilter>();

                    for (TableFilter tableFilter : tableFilters) {
                        // Filters are matched to tables by case-insensitive full name, and a
                        // filter naming no selected table is ignored. Each match is validated
                        // against the publication database and gets the table ID so it can be
                        // saved with the table.
                        if (tableFilter.getTableName().equalsIgnoreCase(table.getFullName())) {
                            PublisherUtil.verifyFilterClause(table, tableFilter.getFilterClause(),
                                    pubDBConn, getPubDBConnInfo(pubDBId).hasWALChangesetMode());
                            tableFilter.setTableID(table.getTableID());
                            tableFilterList.add(tableFilter);
                        }
                    }

                    // In WAL mode a filtered table requires FULL replica identity
                    if (tableFilterList.size() > 0) {
                        if (hasWALMode) {
                            if (table.getReplicaIdentity() != Table.TABLE_REPLICA_IDENTITY.FULL) {
                                throw new RepException("publisher.table_repl_identity_not_full_error", new Object[]{tables[i][0], table.getReplicaIdentity().toString()});
                            }
                        }
                        table.setTableFilters(tableFilterList);
                    }
                }

                // Without caller-supplied options, MMR tables default to earliest-timestamp
                // resolution with manual resolution as the fallback.
                if (isMMR) {
                    if (tableConflictOptions != null)
                        table.setConflictOption(tableConflictOptions[i]);
                    else
                        table.setConflictOption(new ConflictOption(table.getTableID(),
                                Conflict.RESOLUTION_STRATEGY.EARLIEST_TIMSTAMP, null, null,
                                Conflict.RESOLUTION_STRATEGY.MANUAL, null));
                }

                // The EDB parent-child mapping check applies only when native partition handling
                // in WAL mode is not in use. partitionTableMap stays null on other database types.
                if ((!isPGEDB10 || !hasWALMode) &&
                        partitionTableMap != null && partitionTableMap.size() > 0)
                    checkParentChildPartitionMapping(partitionTableMap, table, tableList, pubDBConn, pub.getChangesetLogMode());

                newTableList.add(table);
            }

            // Track the created shadow tables so they can be removed again
            // if the addition fails later on.
            List<String> listCreatedShadowTables = new ArrayList<String>();
            // Track the tables for which the triggers were created, so they can be removed again
            // later on.
            List<ITable> listTablesWithCreatedTriggers = new ArrayList<ITable>();

            // One sequence name is looked up up front and shared by every shadow table and trigger
            // created below.
            String txSequenceName = getPublicationTxSequence(pubDBConn, repGroup, pubId);

            // Triggers are switched on right away only when changes have somewhere to go: an SMR
            // publication with at least one subscription, or an MMR group with more than one
            // database. Otherwise they are created but left as they are.
            boolean enableTriggers = (!isMMR && getPubSubCount(pubId) > 0) ||
                    (isMMR && getMMRDBCount(pubDBId) > 1);

            // create shadow tables
            try {
                // Created shadow tables and trigger-bearing tables are tracked so a RepException
                // can drop them explicitly. DDL does not take part in the transaction on every
                // supported database, so a rollback alone would leave them in place.
                for (ITable table : newTableList) {
                    if (isTransReplication) {
                        table.setParentPublication(pub);
                        if (!hasWALMode) {
                            createShadowTable(pubDBCtrlSchemaQualifier, table, pubDBConn, repGroup,
                                    txSequenceName, listCreatedShadowTables);
                            createShadowTableTriggers(table, pubDBConn, repGroup, true, txSequenceName);

                            table.detectShadowTableVersion(pubDBConn);
                            listTablesWithCreatedTriggers.add(table);

                            if (enableTriggers)
                                enableTableTriggers(
                                        Utility.removeEnclosingQuotes(table.getSchemaName()),
                                        table.getName(true),
                                        table.isSchemaNameCaseSensitive(),
                                        table.isCaseSensitive(), pubDBConn, true, repGroup,
                                        table.getParentPublication().isParentBDRNode());
                        } else if (!table.isChildPartitionTable()) {
                            // In WAL mode only the table truncate event trigger is created, and the table is
                            // tracked so the trigger can be dropped again on failure.
                            createTableTruncateEventTrigger(pubDBConn, table, repGroup, true);
                            listTablesWithCreatedTriggers.add(table);
                        }
                    }

                    if (isMMR) {
                        if (tableConflictOptions == null) {
                            table.setConflictOption(new ConflictOption(table.getTableID(),
                                    Conflict.RESOLUTION_STRATEGY.EARLIEST_TIMSTAMP, null, null,
                                    Conflict.RESOLUTION_STRATEGY.MANUAL, null));
                        }
                        // ENABLE ALWAYS makes the partition triggers fire even in sessions running
                        // in replica mode.
                        if (!hasWALMode && table.isPartitionTable())
                            changePartitionTriggersMode(pubDBConn, table, "ENABLE ALWAYS");
                    }

                    table.setExportedSnapshotXID(Long.MAX_VALUE);

                    tableList.add(table);
                    pub.addTableToHashMap(table);
                }
            } catch (RepException repex) {
                logger.severe(Messages.getMessage("general.error", new Object[]{repex.getMessage()}));
                // An error occurred, try to clean up changes so far...

                // Let's rollback the publication database connection (i.e. undo changes from
                // "createShadowTable") and the management database connection.
                try {
                    pubDBConn.rollback();
                } catch (SQLException e) {
                }
                try {
                    mgmtDBConn.rollback();
                } catch (SQLException e) {
                    // We don't care about a failed rollback, as an exception will
                    // be thrown to the caller anyway.
                }

                if (listCreatedShadowTables.size() > 0) {
                    // Drop the shadow tables created so far.
                    PublisherUtil.dropSchemaObjects(pubDBConn,
                            listCreatedShadowTables /* Object Names */,
                            RepConstants.SCHEMA_OBJECT_TYPE.TABLE,
                            pubDBCtrlSchemaQualifier,
                            publicationDBType);
                }

                // Remove created triggers again
                if (listTablesWithCreatedTriggers.size() > 0) {
                    PublisherUtil.dropTableTriggers(pubDBConn, listTablesWithCreatedTriggers, !hasWALMode, hasWALMode, publicationDBType);
                }

                // Let's remove the broken table entries in our publication object.
                for (ITable table : listTablesWithCreatedTriggers) {
                    tableList.remove(table);
                    pub.removeTableFromHashMap(table.getFullName(false, true));
                }

                throw repex;
            }

            // A failure to save conflict options is only logged and does not abort the addition.
            if (repGroup == RepConstants.REPLICATION_GROUP.MMR) {
                boolean flagPersistConflictResolution = saveMMRResolutionOptions(mgmtDBConn, pubId, newTableList);
                if (!flagPersistConflictResolution)
                    logger.log(Level.SEVERE, "The conflict options could not be saved for " +
                            "publication ''{0}''", pub.getPubName());
            }

            // Saving the table filters if there are any
            if (tableFilters != null && tableFilters.length > 0)
                saveTableFilters(mgmtDBConn, pubId, pubDBId, newTableList);

            // Commit all Publication information
            mgmtDBConn.commit();
            getScheduler().fireMgmtSyncEventsTrigger();

            // The control database was committed just above. If updatePublicationData or this
            // commit fails, the outer catch can roll back only the publication database
            // connection.
            updatePublicationData(false, pub.getId(), pubDBId, pub.getPubName(), replicationType,
                    newTableList, pubDBConn, repGroup);
            pubDBConn.commit();

            pub.setReloadState(true);

            return getPublicationNode(pubId);

        } catch (SQLException | RepException ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);

            try {
                if (pubDBConn != null)
                    pubDBConn.rollback();
            } catch (SQLException e1) {
            }

            try {
                if (mgmtDBConn != null)
                    mgmtDBConn.rollback();
            } catch (SQLException e1) {
            }

            // SQL and replication errors alike reach the caller as publish_error carrying the
            // original message.
            throw new RepException("publisher.publish_error", new Object[]{ex.getMessage()});
        } finally {
            try {
                if (pubDBConn != null)
                    pubDBConn.setAutoCommit(oldAutoCommit);
            } catch (SQLException sqle) { /* we don't care */ }
            try {
                if (mgmtDBConn != null)
                    mgmtDBConn.setAutoCommit(oldAutoCommit);
            } catch (SQLException sqle) { /* we don't care */ }
            RREPConnection.closeConnection(pubDBConn);
            RREPConnection.closeConnection(mgmtDBConn);
        }
    }

    /**
     * Returns the transaction sequence name used by the shadow tables and triggers of this
     * publication.
     */
    private String getPublicationTxSequence(Connection dbConn, RepConstants.REPLICATION_GROUP repGroup, long pubId) throws SQLException {
        // SMR publications on databases other than SQL Server use a dedicated sequence when it exists in the
        // publication database; otherwise the default rrep_tx_seq sequence in the control schema is used.
        String txSequenceName;
        if (repGroup == RepConstants.REPLICATION_GROUP.SMR && publicationDBType != RepConstants.DATABASE_TYPE.SQLSERVER) {
            txSequenceName = Utility.getTxSequenceName(
                    repGroup, publicationDBType,
                    pubDBCtrlSchemaQualifier, pubId);
            boolean pubHasDedicatedSeq;
            String[] arraySequenceName = txSequenceName.split("\\.");
            // A qualified "schema.name" is looked up by its bare name. Any other number of
            // dot-separated parts keeps the whole string.
            String tempSequenceName = arraySequenceName.length == 2 ? arraySequenceName[1] : txSequenceName;
            // Oracle is searched with the upper-cased name, as unquoted Oracle identifiers are
            // stored in upper case.
            if (publicationDBType == RepConstants.DATABASE_TYPE.ORACLE)
                pubHasDedicatedSeq = checkObjectInPubDB(dbConn, "SEQUENCE",
                        tempSequenceName.toUpperCase());
            else if (publicationDBType == RepConstants.DATABASE_TYPE.SQLSERVER)
                pubHasDedicatedSeq = checkObjectInPubDB(dbConn, "U", tempSequenceName);
            else
                pubHasDedicatedSeq = checkObjectInPubDB(dbConn, "S", tempSequenceName);
            // Without a dedicated sequence in the publication database, the shared control-schema
            // sequence is used. The qualifier is concatenated directly, so it must already end
            // with its separator.
            if (!pubHasDedicatedSeq)
                txSequenceName = pubDBCtrlSchemaQualifier + "rrep_tx_seq";
        } else {
            txSequenceName = pubDBCtrlSchemaQualifier + "rrep_tx_seq";
        }
        return txSequenceName;
    }

    /**
     * Method to drop tables from a publication
     */
    @Override
    public PublicationNode dropTablesFromPublication(Long pubId, Long pubDBId, String[] tables, boolean firstAttempt,
                                                     RepConstants.REPLICATION_GROUP repGroup, boolean reloadPublication) throws RepException {
        boolean isMMR = repGroup == RepConstants.REPLICATION_GROUP.MMR;

        // Invalidating the pubNode cache before updating properties of the publication.
        invalidatePubNodeCache(pubId, null, false);
        Connection con = null;
        Connection controlDBConn = null;
        Statement stt = null;
        Statement stmt = null;

        boolean oldAutoCommit = true;
        boolean oldControlAutoCommit = true;
        StringBuilder query = new StringBuilder();
        Publication pub = null;

        try {
            pub = getPublication(pubId);
            //get individual lock on publication
            pub.lock("dropTablesFromPublication");
            boolean walModeReplication = pub.getChangesetLogMode() == RepConstants.CHANGESET_LOG_MODE.WAL;
            if (tables == null || tables.length == 0)
                throw new RepException("publisher.no_tables_error", new Object[]{pub.getPubName()});

            for (String t : tables)
                if (t == null)
                    throw new RepException("publisher.invalid_table_error", null);

            con = ConnectionManager.getInstance().getPublisherConnection(pubDBId, publicationDBType).getConnection();
            DBConnInfo pubDBConnInfo = getPubDBConnInfo(pubDBId);
            // For MMR nodes other than the MDN, don't validate whether the provided table names are part of the publication.
            boolean validateTableExistenceInPublication = !isMMR || pubDBConnInfo.isMDN();

            boolean isPGEDB10 = publicationDBType.isPGFamily() && con.getMetaData().getDatabaseMajorVersion() >= 10;
            String replicationType = pub.getPubRepType();
            ArrayList<ITable> publishedTables = pub.getTablesList();
            ArrayList<String> _pubTablesList = new ArrayList<String>();
            // The list is matched by exact, case-sensitive string comparison against
            // getFullName(false, true).
            List<String> tablesList = Arrays.asList(tables);
            // If the partition table is dropped, then all the child partitions needs to be dropped too.
            ArrayList<ITable> dropTables = new ArrayList<>();
            // Collect the published table names and the published tables selected for dropping
            for (ITable publishedTable : publishedTables) {
                _pubTablesList.add(publishedTable.getFullName(false, true));
                if (tablesList.contains(publishedTable.getFullName(false, true))) {
                    // Dropping a partitioned parent on PostgreSQL-family version 10 or later also
                    // drops its children, which are queued ahead of the parent.
                    if (isPGEDB10 && isParentPartitionTable(con, publishedTable.getSchemaName(), publishedTable.getName()))
                        dropTables.addAll(getChildPartitionTableList(false, con, publishedTable, RepConstants.CHANGESET_LOG_MODE.WAL, repGroup));
                    dropTables.add(publishedTable);
                }
            }

            for (String tableToDrop : tablesList) {
                if (!_pubTablesList.contains(tableToDrop) && validateTableExistenceInPublication)
                    throw new RepException("publication.no_table_in_publication_error", new Object[]{tableToDrop, pub.getPubName()});
            }
            // A publication must keep at least one table, and the condition groups as A || (B &&
            // C). With 3 published tables, dropping 3 is refused and dropping 2 is allowed. When
            // existence validation is off (an MMR node that is not the MDN), only the size check
            // of one or fewer applies.
            if ((_pubTablesList.size() <= 1)
                    || (tablesList.size() >= publishedTables.size()) && validateTableExistenceInPublication) {
                throw new RepException("publisher.all_tables_drop_error", new Object[]{pub.getPubName()});
            }

            //Checking parent-child dependency, If all are deleted or not
            String selectedParentTableName = null;
            // A non-null result names the table whose parent-child dependency blocks the drop.
            // Nothing has been dropped yet at this point.
            if ((selectedParentTableName = dropTimeParentChildDependencyCheck(_pubTablesList, tablesList, con)) != null) {
                throw new RepException("publisher.parent_child_dependency_drop_error", new Object[]{selectedParentTableName});
            }

            // Make sure the cluster nodes of the replication group are alive before dropping anything.
            performClusterNodesAliveCheck(getPubDBConnInfo(repGroup), repGroup);

            //Drop the shadow tables and triggers of the tables
            for (ITable table : dropTables) {
                if (replicationType.equals("T")) {
                    try {
                        if (walModeReplication)
                            PublisherUtil.dropTableTrigger(con, publicationDBType, table.getFullName(), table.getTruncateTriggerName());
                        else
                            PublisherUtil.dropTriggersAndShadowTable(table.getShadowTableName(), con,
                                    pubDBCtrlSchemaQualifier, pub.getDatabaseMode(), table.getName(),
                                    table.getSchemaName(), repGroup);
                    } catch (SQLException ex) {
                        // Only the first attempt fails on a trigger or shadow-table drop error. A
                        // repeated call ignores it so the metadata removal below can still finish.
                        if (firstAttempt) {
                            throw ex;
                        }
                    }
                }
            }
            // Auto-commit is turned off only after the trigger and shadow-table drops above, so
            // those drops are not part of the rolled-back work.
            oldAutoCommit = con.getAutoCommit();
            con.setAutoCommit(false);
            stt = con.createStatement();

            // get control schema database connection
            controlDBConn = ConnectionManager.getInstance().getControlDBConnection().getConnection();
            oldControlAutoCommit = controlDBConn.getAutoCommit();
            controlDBConn.setAutoCommit(false);

            if (isMMR) {
                stmt = controlDBConn.createStatement();
            }

            for (ITable t : dropTables) {
                // Escape single quotes in names used as SQL literals
                String escapedTableName = t.getName().replace("'", "''");
                String escapedSchemaName = t.getSchemaName().replace("'", "''");
                query.setLength(0);
                // Table and schema names are inlined as SQL literals using the quote-doubled
                // values above. Table and publication IDs are numeric.
                query.append(" DELETE FROM  ").append(pubDBCtrlSchemaQualifier).append("rrep_publication_tables")
                        .append(" WHERE table_id IN (SELECT table_id FROM ").append(pubDBCtrlSchemaQualifier).append("rrep_tables")
                        .append(" WHERE table_name = '")
                        .append(escapedTableName).append("' AND schema_name = '" + escapedSchemaName + "')");
                stt.executeUpdate(query.toString());
                query.setLength(0);
                query.append(" DELETE FROM  ").append(pubDBCtrlSchemaQualifier).append("rrep_tables")
                        .append(" WHERE table_name = '").append(escapedTableName).append("' AND schema_name = '" + escapedSchemaName + "'");
                stt.executeUpdate(query.toString());

                //Delete table info from rrep_pub_rep_tables_history
                deletePubRepTableHistoryByTable(t.getTableID());
                // The publication database is committed once per table. If a later table fails,
                // the earlier ones stay fully dropped.
                con.commit();

                //Delete the table from subscriptions
                SubscriberDAO.removeTableFromSubscription(controlDBConn, pub.getId(), t.getSchemaName(), t.getName());
                if (isMMR) {
                    query.setLength(0);
                    query.append("DELETE from ").append(pubDBCtrlSchemaQualifier).append("xdb_conflicts_options").append(" WHERE ")
                            .append("table_id").append("=").append(t.getTableID())
                            .append(" AND ").append("pub_id").append("=")
                            .append(pub.getId());
                    stmt.executeUpdate(query.toString());
                    controlDBConn.commit();
                    getScheduler().fireMgmtSyncEventsTrigger();
                } else {
                    controlDBConn.commit();
                }

                // Remove the table object from the in memory publication object
                if (!isMMR) {
                    publishedTables.remove(t);
                    pub.removeTableFromHashMap(t.getFullName(false, true));
                }

                // Remove the table from the items on which we want to detect
                // changes in DDL.
                DDLChangeDetector.removeTableWithModifiedDDL(t.getFullName());
            }
            if (!isMMR || reloadPublication)
                pub.setReloadState(true);

            return getPublicationNode(pubId);
        } catch (SQLException ex) {
            try {
                // On a first attempt both connections are rolled back and the error is reported as
                // an invalid control schema. A later attempt, or a failing rollback, yields
                // publish_error instead.
                if (firstAttempt) {
                    if (con != null) {
                        con.rollback();
                    }
                    if (controlDBConn != null) {
                        controlDBConn.rollback();
                    }
                    throw new RepException("publisher.ctrl_schema_invalid", new Object[]{ex.getMessage()});
                }
            } catch (SQLException e) {
            }
            throw new RepException("publisher.publish_error", new Object[]{ex.getMessage()});
        } finally {
            // The control connection's auto-commit is restored and the connection closed here only
            // for MMR.
            try {
                if (con != null)
                    con.setAutoCommit(oldAutoCommit);
                if (isMMR && controlDBConn != null)
                    controlDBConn.setAutoCommit(oldControlAutoCommit);
            } catch (SQLException sqle) {
                logger.log(Level.WARNING, "Failed to reset auto-commit! Reason: {0}", new Object[]{sqle.getMessage()});
            }
            RREPConnection.closeStatement(stt);
            RREPConnection.closeConnection(con);
            if (isMMR) {
                RREPConnection.closeStatement(stmt);
                RREPConnection.closeConnection(controlDBConn);
            }

            if (pub != null) {
                // The publication database connection is released before the publication lock is
                // given up.
                releasePubDBConnection(pub.getPubDBId(), false);
                //unlock the lock obtained
                pub.unlock("dropTablesFromPublication");
            }
        }
    }

    /**
     * Method to get the replication type for a publication
     */
    @Override
    public String getReplicationTypeFor(Long pubId)
            throws RepException {
        Publication pub = null;
        try {
            pub = getPublication(pubId);
        } catch (SQLException ex) {
            throw new RepException("publisher.failure_determining_rep_type", null);
        }

        String replicationType = pub.getPubRepType();
        // Only "T" and "S" are accepted, compared case-sensitively.
        if (!replicationType.equals("T")
                && !replicationType.equals("S"))
            throw new RepException("publisher.invalid_replication_type", null);

        return replicationType;
    }
}
