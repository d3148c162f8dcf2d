package com.drararix.replication.frontend.console;

import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.common.Conflict;
import com.drararix.replication.common.ConflictOption;
import com.drararix.replication.common.Messages;
import com.drararix.replication.common.RepException;
import com.drararix.replication.common.TableFilter;
import com.drararix.replication.common.TableFilterRule;
import com.drararix.replication.frontend.proxy.PublicationServiceProxy;
import com.drararix.replication.nodes.PublicationNode;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Handles all Publication related functionalities This class is responsible for all the commands, which can be executed on a Publication.
 *
 */
public final class PublicationDelegate {

    /**
     * Holds the three colon-separated parts of one filter clause. The first part is either a
     * 1-based ordinal or a table or view name.
     */
    public static class FilterClausePOJO {

        /** The index orTable name. */
        private final String indexorTableName;

        /** The filter name. */
        private final String filterName;

        /** The filter. */
        private final String filter;

        /**
         * Constructor
         *
         * @param indexOrTableName
         * @param filterName
         * @param filter
         */
        public FilterClausePOJO(String indexOrTableName, String filterName, String filter) {
            indexorTableName = indexOrTableName;
            this.filterName = filterName;
            this.filter = filter;
        }

        /**
         * Gets the Index or Table name
         *
         * @return
         */
        public String getIndexorTableName() {
            return indexorTableName;
        }

        /**
         * Gets the filter name
         *
         * @return
         */
        public String getFilterName() {
            return filterName;
        }

        /**
         * Gets the filter
         *
         * @return
         */
        public String getFilter() {
            return filter;
        }
    }

    /**
     * Enables or disables the given filters, either on a subscription or on a master node of an MMR cluster.
     *
     * @param existingProxy an already authenticated publication service, or null to authenticate from repsvrfile
     * @param repsvrfile the repsvrfile path
     * @param databaseId the master node database id (MMR)
     * @param subname the Subscription name (SMR), null in case of MMR
     * @param filterIds the filter ids to enable or disable
     * @param enableFilter true to enable the filters, false to disable them
     */
    public static void enableDisableFilters(PublicationServiceProxy existingProxy, String repsvrfile, Long databaseId,
            String subname, List<Long> filterIds, boolean enableFilter) {
        // Without a subscription name, a valid database id denotes a master node
        boolean isMMR = false;
        // A database id of null, zero or below, or any subscription name, selects the subscription
        // path.
        if (subname == null && databaseId != null && databaseId > 0L) {
            isMMR = true;
        }
        try {
            PublicationServiceProxy pubserviceInst;
            // A supplied proxy is used as it is, so the availability check and authentication are
            // skipped.
            if (existingProxy != null) {
                pubserviceInst = existingProxy;
            } else {
                RepSvrInfo repsetting = Commons.getServerFileContents(repsvrfile, true);
                checkPublicationServiceAvailability(repsetting);
                pubserviceInst = authenticatePubService(repsetting);
            }

            if (isMMR) {
                String repGroup = pubserviceInst.getPubDBRepGroup(databaseId);
                // Only a database in replication group "M" is accepted on this path.
                if (!"M".equals(repGroup)) {
                    System.err.println("Please provide an MMR database id: " + databaseId);
                    System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
                }
            }

            long publicationId = -1L;
            long[] subInfo = new long[0];
            long pubId = -1L;
            long subId = -1L;
            long pubDbMode = -1L;
            PublicationNode pubnode = null;
            TableFilter[] existingFilters;

            if (isMMR) {
                List<Long> publicationIds = pubserviceInst.getMMRPublicationId(databaseId);
                if (!publicationIds.isEmpty()) {
                    // Only the first publication returned for the database is used.
                    publicationId = publicationIds.get(0).longValue();
                    long mdnDbId = pubserviceInst.readMDNDBId();
                    // The MDN node cannot carry filters, even when it has a publication.
                    if (mdnDbId == databaseId.longValue()) {
                        System.err.println("Filters cannot be applied on MDN node.");
                        System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
                    }
                } else {
                    System.err.println("No Publication found for the given database id: " + databaseId);
                    System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
                }
                pubnode = pubserviceInst.getPublicationNode(publicationId);
                existingFilters = pubserviceInst.getAllTablesFilter(pubnode.getDbMode(), pubnode.getPubID(), databaseId);
            } else {
                // Expected: publication id, subscription id, publication database mode
                subInfo = pubserviceInst.getPubSubIds(subname);
                // The service must return exactly three values: publication id, subscription id
                // and database mode. Any other length ends the command before the array is
                // indexed.
                if (subInfo.length != 3) {
                    System.err.println("Invalid Subscription name: " + subname);
                    System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
                }
                pubId = subInfo[0];
                subId = subInfo[1];
                pubDbMode = subInfo[2];
                // The database mode comes back as a long and is turned into the int that
                // getAllTablesFilter expects.
                existingFilters = pubserviceInst.getAllTablesFilter(Integer.parseInt(String.valueOf(pubDbMode)), pubId, subId);
            }

            List<TableFilter> existingFilterList = new ArrayList<>(Arrays.asList(existingFilters));
            // A target with no filters at all ends the command before any id is checked.
            if (existingFilterList.isEmpty()) {
                System.err.println("No filter rule(s) defined on the target " + (isMMR ? "Master node." : "Subscription."));
                System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
            }
            // Duplicates are counted, so a requested list with repeated ids can be longer than the
            // existing list and end the command here.
            if (filterIds.size() > existingFilterList.size()) {
                System.err.println("The size of specified filter list is greater than the available filter list.");
                System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
            }

            List<Long> existingFilterIds = new ArrayList<>();
            for (int i = 0; i < existingFilterList.size(); i++) {
                existingFilterIds.add(Long.valueOf(existingFilterList.get(i).getFilterID()));
            }
            // Every requested id must belong to the target's filters, otherwise nothing is
            // updated.
            if (!existingFilterIds.containsAll(filterIds)) {
                System.err.println("Filter id(s) " + filterIds.toString() + " not found in the available filter list. "
                        + existingFilterIds.toString());
                System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
            }

            // The rule list built here is the whole set of filters that remain applied after the
            // update, not only the change. Applied filters that are not mentioned are carried over
            // in both branches.
            List<TableFilterRule> filterRules = new ArrayList<>();
            if (enableFilter) {
                // Keep the already applied filters and add the requested ones, at most one per table
                Set<Long> filteredTables = new HashSet<>();
                for (TableFilter existingFilter : existingFilterList) {
                    long existingFilterId = existingFilter.getFilterID();
                    boolean applied = existingFilter.isApplied();
                    boolean requested = filterIds.contains(existingFilterId);
                    if (!applied && !requested) {
                        continue;
                    }
                    // Among the filters that are already applied plus the requested ones, a table
                    // may carry only one. Enabling a second filter on a table that already has one
                    // ends the command. Re-enabling an applied filter is accepted, because each
                    // filter is visited once.
                    if (filteredTables.contains(existingFilter.getTableID())) {
                        System.err.println("Multiple filters for the same table are not allowed.");
                        System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
                    }
                    // The second id of a rule is the master database id for MMR and the
                    // subscription id for SMR.
                    filterRules.add(new TableFilterRule(existingFilterId, isMMR ? databaseId.longValue() : subId));
                    filteredTables.add(existingFilter.getTableID());
                }
            } else {
                // Keep only the applied filters that are not to be disabled
                for (TableFilter existingFilter : existingFilterList) {
                    long existingFilterId = existingFilter.getFilterID();
                    boolean applied = existingFilter.isApplied();
                    boolean requested = filterIds.contains(existingFilterId);
                    // Asking to disable a filter that is not applied changes nothing. Disabling
                    // every applied filter sends an empty rule array.
                    if (applied && !requested) {
                        filterRules.add(new TableFilterRule(existingFilterId, isMMR ? databaseId.longValue() : subId));
                    }
                }
            }

            if (isMMR) {
                pubserviceInst.updateTableFilterRule(pubnode.getDbMode(), pubnode.getPubID(), databaseId,
                        filterRules.toArray(new TableFilterRule[0]));
                if (enableFilter) {
                    System.out.println("Filters with IDs " + filterIds + " are enabled successfully for database id " + databaseId + ".");
                }
            } else {
                pubserviceInst.updateTableFilterRule(Integer.parseInt(String.valueOf(pubDbMode)), pubId, subId,
                        filterRules.toArray(new TableFilterRule[0]));
                if (enableFilter) {
                    System.out.println("Filters with IDs " + filterIds + " are enabled successfully for Subscription " + subname + ".");
                }
            }
            // Disabling prints one generic message for both replication groups.
            if (!enableFilter) {
                System.out.println("Filter rule(s) updated successfully.");
            }
        } catch (RemoteException ex) {
            System.err.println("Error: Remote Exception: " + ex.getMessage());
            System.exit(ERROR_CODES.REMOTE_EXCEPTION.getCode());
        } catch (RepException ex) {
            System.err.println("Error: " + ex.getMessage());
            System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
        }
    }

    /**
     * Gets the replication group of the given publication database.
     *
     * @param repSvrFile the repsvrfile path
     * @param dbId the database id
     * @return the replication group
     * @throws RemoteException the remote exception
     * @throws RepException the rep exception
     */
    public static String getPubDBRepGroup(String repSvrFile, long dbId) throws RemoteException, RepException {
        // This method does not check service availability first. Failures are thrown to the caller
        // rather than ending the process.
        RepSvrInfo repsetting = Commons.getServerFileContents(repSvrFile, true);
        PublicationServiceProxy pubserviceInst = authenticatePubService(repsetting);
        return pubserviceInst.getPubDBRepGroup(dbId);
    }

    /**
     * Create a publication, this method will give a call to the publication service method createPublication with the required arguments
     *
     * @param repsrvrfile the repsrvrfile path
     * @param dbid the database id
     * @param pubName the Publication name
     * @param reptype the Publication replication type (Snapshot, Transactional)
     * @param tables the tables
     */
    public static void createPublication(String repsrvrfile, Long dbid, String pubName, String reptype, String[] tables, boolean allTables,
            String[] tablesfilterclause, Conflict.RESOLUTION_STRATEGY defaultConflictResolution, Conflict.RESOLUTION_STRATEGY defaultBackupConflictResolution,
            String[] tableConflictResolution, String[] backupTableConflictResolution, String[] views, boolean allViews, String[] viewsfilterclause, String repGroup, boolean skipTableValidation) {

        // The server file is read and service availability is checked outside the try block, so
        // only the later remote calls map to the exit codes below.
        RepSvrInfo repsetting = Commons.getServerFileContents(repsrvrfile, true);
        RepConstants.REPLICATION_GROUP repGroupFlag = RepConstants.REPLICATION_GROUP.SMR;
        checkPublicationServiceAvailability(repsetting);
        try {
            PublicationServiceProxy pubserviceInst = authenticatePubService(repsetting);

            int dbtype = pubserviceInst.getDatabaseMode(dbid);
            String[] tablesToBeAdded = null;
            String[] viewsToBeAdded = null;

            // Skipping validation passes the given names on unchecked. The tables and views arrays
            // must then be non-null, because their lengths are read below.
            if (skipTableValidation) {
                tablesToBeAdded = tables;
                viewsToBeAdded = views;
            } else {
                String tablesForCreate[][] = pubserviceInst.getTablesForCreate(dbtype, dbid);
                if (tablesForCreate == null || tablesForCreate.length == 0) {
                    System.err.println(Messages.getString("repcli.pub_table_not_found"));
                    System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
                }

                if (!allTables) {
                    tablesToBeAdded = tables;
                    if ((tablesToBeAdded.length > 0) && !areTablesValidForPublication(tablesToBeAdded, tablesForCreate))
                        System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
                } else {
                    tablesToBeAdded = getEligibleTables(tables, tablesForCreate);
                }

                if (!allViews) {
                    viewsToBeAdded = views;
                    if ((viewsToBeAdded.length > 0) && !areViewsValidForPublication(viewsToBeAdded, tablesForCreate))
                        System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
                } else {
                    viewsToBeAdded = getEligibleViews(views, tablesForCreate);
                }
            }

            /*
             * When only views are specified
             */
            if ("s".equalsIgnoreCase(reptype) && (allTables == false) && (tables.length == 0)) {
                /*
                 * If allViews flag is passed and there are no views to be added in publication.
                 */
                if ((allViews == true) && (viewsToBeAdded.length == 0)) {
                    System.err.println(Messages.getString("repcli.no_views_found"));
                    System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
                }
            }

            String[][] tablesViewsArray = new String[tablesToBeAdded.length][2];
            /*
             * populate views too
             */
            if ("s".equalsIgnoreCase(reptype) && ((viewsToBeAdded != null) && (viewsToBeAdded.length != 0))) {
                // The array is resized here, before the table rows are filled below. If the table
                // loop ran first, this reallocation would discard those rows. Tables always occupy
                // the leading rows and views follow. For example, 2 tables and 1 view give 3 rows,
                // with the view at index 2 marked "VIEW".
                tablesViewsArray = new String[tablesToBeAdded.length + viewsToBeAdded.length][2];
                for (int i = tablesToBeAdded.length, j = 0; i < tablesViewsArray.length; i++, j++) {
                    tablesViewsArray[i][0] = viewsToBeAdded[j];
                    tablesViewsArray[i][1] = "VIEW";
                }
            }

            for (int i = 0; i < tablesToBeAdded.length; i++) {
                tablesViewsArray[i][0] = tablesToBeAdded[i];
                tablesViewsArray[i][1] = "TABLE";
            }

            ArrayList<TableFilter> tableFilters = new ArrayList<>();

            /*
             * Obtain the filter clauses for the tables and store them in this array. This array will be eventually sent to the publication service.
             */
            String[] tableViewsFilterClause = new String[tablesViewsArray.length];

            // TABLE ( i.e. -tablesfilterclause option)
            if (tablesfilterclause != null) {
                for (int i = 0; i < tablesfilterclause.length; i++) {
                    String filterClauseStr = tablesfilterclause[i];

                    FilterClausePOJO filterClause = getFilterClause(filterClauseStr);
                    if (filterClause == null)
                        System.exit(ERROR_CODES.INVALID_COMMAND.getCode());

                    String indexOrTableName = filterClause.getIndexorTableName();
                    String filterName = filterClause.getFilterName();
                    String clause = filterClause.getFilter();

                    int tableIndex = -1;
                    TableFilter tabelFilter = null;
                    // The ordinal form is 1-based and refers to the position in tablesToBeAdded.
                    // For example, "2:f1:id > 10" attaches to the second table and fills slot 1.
                    // Ordinals are rejected with -alltables, where the table list comes from the
                    // database rather than from the command line.
                    if (isInteger(indexOrTableName)) {
                        if (allTables) {
                            System.err.println("Error: Invalid table filter clause syntax encountered: " + filterClauseStr
                                    + ".\nOrdinals (deprecated) are not allowed when -alltables option is used. Expected: [tableName:filterName:clause]\n");
                            System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
                        }
                        try {
                            // Get table ordinal, use it to derive table name
                            tableIndex = Integer.parseInt(indexOrTableName);
                        } catch (NumberFormatException nfe) {
                            System.err.println("Error: Invalid table filter clause syntax encountered: " + tablesfilterclause[i] + ". Expected: [index:filterName:clause]");
                            System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
                        }
                        if (tableIndex <= 0 || tableIndex > tablesToBeAdded.length) {
                            System.err.println("WARNING: Invalid index " + tableIndex + " for table, ignoring clause...\n");
                            System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
                        } else {
                            // storing the clause in tableFilterClause
                            tableViewsFilterClause[tableIndex - 1] = clause;
                        }
                        // The tables occupy the leading rows, so this name is
                        // tablesToBeAdded[tableIndex - 1].
                        tabelFilter = new TableFilter(tablesViewsArray[tableIndex - 1][0], filterName, clause);
                    } else {
                        // Check table (provided in the clause) belongs to the list of tables in the publication or not
                        if (!Arrays.asList(tablesToBeAdded).contains(indexOrTableName)) {
                            System.err.println("Error: Table \"" + indexOrTableName + "\" specified in -tablesfilterclause (\"" + filterClauseStr
                                    + "\") does not belong to the publication.\n");
                            System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
                        }
                        tabelFilter = new TableFilter(indexOrTableName, filterName, clause);
                    }
                    tableFilters.add(tabelFilter);
                }
            }

            // VIEW ( i.e. -viewsfilterclause option)
            if (viewsfilterclause != null) {
                for (int i = 0; i < viewsfilterclause.length; i++) {
                    String filterClauseStr = viewsfilterclause[i];

                    FilterClausePOJO filterClause = getFilterClause(filterClauseStr);
                    if (filterClause == null)
                        System.exit(ERROR_CODES.INVALID_COMMAND.getCode());

                    String indexOrViewName = filterClause.getIndexorTableName();
                    String filterName = filterClause.getFilterName();
                    String clause = filterClause.getFilter();
                    int viewIndex = -1;
                    TableFilter tabelFilter = null;
                    if (isInteger(indexOrViewName)) {
                        if (allViews) {
                            System.err.println("Error: Invalid table filter clause syntax encountered: " + filterClauseStr
                                    + ".\nOrdinals (deprecated) are not allowed when -allviews option is used. Expected: [tableName:filterName:clause]\n");
                            System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
                        }
                        try {
                            // Get view ordinal, use it to derive view name
                            viewIndex = Integer.parseInt(indexOrViewName);
                        } catch (NumberFormatException nfe) {
                            System.err.println("Error: Invalid table filter clause syntax encountered: " + viewsfilterclause[i] + ". Expected: [index:filterName:clause]");
                            System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
                        }
                        if (viewIndex <= 0 || viewIndex > viewsToBeAdded.length) {
                            System.err.println("WARNING: Invalid index " + viewIndex + " for view, ignoring clause...\n");
                            System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
                        } else {
                            // storing the clause in tableFilterClause
                            tableViewsFilterClause[tablesToBeAdded.length + viewIndex - 1] = clause;
                        }
                        tabelFilter = new TableFilter(viewsToBeAdded[viewIndex - 1], filterName, clause);
                    } else {
                        // Check view (provided in the clause) belongs to the list of views in the publication or not
                        if (!Arrays.asList(viewsToBeAdded).contains(indexOrViewName)) {
                            System.err.println("Error: View \"" + indexOrViewName + "\" specified in -viewsfilterclause (\"" + filterClauseStr
                                    + "\") does not belong to the publication.\n");
                            System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
                        }
                        tabelFilter = new TableFilter(indexOrViewName, filterName, clause);
                    }
                    tableFilters.add(tabelFilter);
                }
            }

            // Filter names must be unique across all table and view clauses of one publication.
            Set<String> filtersForAddedTables = new HashSet<>();
            for (TableFilter tableFilter : tableFilters) {
                // A repeated name is reported once and the command ends.
                if (!filtersForAddedTables.add(tableFilter.getFilterName())) {
                    System.err.println(Messages.getMessage("repcli.addtablestopub_enablefilers_duplicate_filter_name", new Object[] { tableFilter.getFilterName() }));
                    System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
                }
            }

            // There is one option per table; views get none. Outside MMR the entries stay null and
            // are sent as they are.
            ConflictOption tableConflictOptions[] = new ConflictOption[tablesToBeAdded.length];

            // The repGroup text decides the group. Anything that does not map to MMR leaves the
            // publication as SMR without conflict options.
            if (RepConstants.REPLICATION_GROUP.getRepGroup(repGroup).equals(RepConstants.REPLICATION_GROUP.MMR)) {

                // check repgroup and check if tableConflicReolution is not null and not empty
                repGroupFlag = RepConstants.REPLICATION_GROUP.MMR;

                if (tableConflictResolution != null && tableConflictResolution.length > 0) {
                    // The helper returns null when it rejects the input, and the command then
                    // ends.
                    tableConflictOptions = getConflictResolutionOptions(tableConflictResolution, defaultConflictResolution, tablesToBeAdded, allTables, true);
                    if (tableConflictOptions == null) {
                        System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
                    }
                } else {
                    for (int i = 0; i < tablesToBeAdded.length; i++) {
                        tableConflictOptions[i] = new ConflictOption();
                        tableConflictOptions[i].setResolutionStrategy(defaultConflictResolution);
                    }
                }

                // for standby apply resolution strategy
                if (backupTableConflictResolution != null && backupTableConflictResolution.length > 0) {
                    // The standby strategies are written into the option objects that already
                    // exist in tableConflictOptions. A false result ends the command.
                    boolean result = setStandbyConflictResolution(backupTableConflictResolution, defaultBackupConflictResolution, tablesToBeAdded, tableConflictOptions, allTables);
                    if (!result) {
                        System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
                    }
                } else {
                    for (int i = 0; i < tablesToBeAdded.length; i++) {
                        // This relies on every entry having been created just above, either by the
                        // helper or by the default loop. The primary options must therefore be
                        // built before the standby strategy is set.
                        tableConflictOptions[i].setStandByResolutionStrategy(defaultBackupConflictResolution);
                    }
                }
            }


            System.out.println("Tables:" + Arrays.deepToString(tablesViewsArray));
            System.out.println("Filter clause:" + Arrays.deepToString(tableFilters.toArray()));


            if (repGroupFlag.equals(RepConstants.REPLICATION_GROUP.MMR)) {
                StringBuilder confResOpt = new StringBuilder();
                StringBuilder standbyResOpt = new StringBuilder();

                for (int i = 0; i < tablesToBeAdded.length; i++) {
                    String winPolicy = tableConflictOptions[i].getResolutionStrategy().toString();
                    confResOpt.append(winPolicy).append(", ");

                    String standbyWinPolicy = tableConflictOptions[i].getStandByResolutionStrategy().toString();
                    standbyResOpt.append(standbyWinPolicy).append(", ");
                }
                // The trailing ", " is cut off, so "A, B, " prints as "A, B". The length check
                // keeps substring from getting a negative end when there are no tables.
                if (tablesToBeAdded.length > 0) {
                    System.out.println(Messages.getString("repcli.conf_res_option") + "[ " + confResOpt.substring(0, confResOpt.length() - 2) + " ]");
                    System.out.println(Messages.getString("repcli.backup_conf_res_option") + "[ " + standbyResOpt.substring(0, standbyResOpt.length() - 2) + " ]");
                }

            }

            // Create Publication
            pubserviceInst.createPublication(dbtype, pubName, (reptype.equalsIgnoreCase("s") ? "S" : "T"), tablesViewsArray, tableViewsFilterClause, tableConflictOptions, tableFilters
                    .toArray(new TableFilter[tableFilters.size()]), null, dbid, repGroupFlag, allTables);
            System.out.println(Messages.getString("repcli.pub_crt"));
        } catch (RemoteException ex) {
            System.err.println("Error: Remote Exception:" + ex.getMessage());
            System.exit(ERROR_CODES.REMOTE_EXCEPTION.getCode());
        } catch (RepException ex) {
            String errorMessage = ex.getMessage();
            // This error code gets a plainer message and exits with VALIDATION_ERROR instead of
            // GENERAL_ERROR.
            if (ex.getErrorCode().equalsIgnoreCase("publisher.table_with_no_attributes")) {
                errorMessage = "One or more tables/views not found in the publication database.";
            }
            System.err.println("Error: " + errorMessage);
            if (ex.getErrorCode().equalsIgnoreCase("publisher.table_with_no_attributes")) {
                System.exit(ERROR_CODES.VALIDATION_ERROR.getCode());
            } else {
                System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
            }
        }
    }

    /**
     * Prints the filter clause for published table.
     *
     * @param repsrvrfile the repsrvrfile
     * @param pub_name the pub_name
     * @param table_name the table name
     */
    public static void printFilterClauseForPublishedTable(String repsrvrfile, String pub_name, String table_name) {
        RepSvrInfo repsetting = Commons.getServerFileContents(repsrvrfile, true);
        checkPublicationServiceAvailability(repsetting);
        try {
            PublicationServiceProxy pubserviceInst = authenticatePubService(repsetting);
            long pubID = pubserviceInst.getPublicationId(pub_name);
            PublicationNode pubnode = pubserviceInst.getPublicationNode(pubID);
            if (pubnode == null) {
                System.err.println("Error: Publication data not found: " + pub_name);
                System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
            }
            String[][][] filterInfo = pubserviceInst.getPublishedTableInformation(pubnode.getDbMode(), pubID, table_name);
            // Only the second field of the first entry is printed.
            System.out.println(filterInfo[0][0][1]);
        } catch (RemoteException re) {
            System.err.println("Error: Remote Exception:" + re.getMessage());
            // In this method a remote failure exits with the authentication-failed code.
            System.exit(ERROR_CODES.AUTHENTICATION_FAILED.getCode());
        } catch (RepException repex) {
            System.err.println("Error: " + repex.getMessage());
            System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
        }
    }
}
