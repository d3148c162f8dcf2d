package com.drararix.replication.frontend.console;

import com.drararix.replication.backend.RepConstants.CHANGESET_LOG_MODE;
import com.drararix.replication.backend.RepConstants.DATABASE_TYPE;
import com.drararix.replication.backend.RepConstants.REPLICATION_GROUP;
import com.drararix.replication.common.Conflict.RESOLUTION_STRATEGY;
import com.drararix.replication.common.ConflictOption;
import com.drararix.replication.common.Messages;
import com.drararix.replication.common.RepException;
import com.drararix.replication.common.TableFilter;
import com.drararix.replication.common.TableFilterRule;
import com.drararix.replication.frontend.proxy.PublicationServiceProxy;
import com.drararix.replication.frontend.proxy.ServicesProxyFactory;
import com.drararix.replication.nodes.PublicationDatabaseNode;
import com.drararix.replication.nodes.PublicationNode;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * Static helpers for console commands. Failures print a message and end the JVM through
 * System.exit with an ERROR_CODES value instead of returning.
 */
public final class PublicationDelegate {

    private static final String DOT_REGEX = "\\.";
    private static final String WILD_CARD = "*";
    /**
     * An identifier must start with a letter or underscore, followed by letters, digits,
     * underscores or dollar signs.
     */
    private static final String TABLE_SCHEMA_UNICODE_REGEX = "(?U)^[\\p{Alpha}_]([\\p{Alpha}0-9_$])*+$";
    /**
     * Accepts either a numeric prefix or schema.table, then one or more colon-terminated fields,
     * then any text. For example, "public.emp:f1:dept=10" matches.
     */
    private static final String TABLE_FILTER_UNICODE_REGEX =
            "((([_0-9]+:){1}|((?U)[\\p{Alpha}_][\\p{Alpha}0-9_$]*+\\.{1}[\\p{Alpha}_][\\p{Alpha}0-9_$]*+:))((?U)[\\p{Alpha}0-9_$]*+:)+((.)*))";
    /**
     * Splits on a single colon only, so a "::" pair stays intact. For example, "a:b::int" splits
     * into "a" and "b::int".
     */
    private static final String FILTER_COLON_REGEX = "(?<!:):(?!:)";

    private PublicationDelegate() {
    }

    /**
     * Check whether the publication service is reachable.
     */
    public static boolean isPublicationServiceAvailable(RepSvrInfo info) {
        // Defaults to printing the connection error on stderr.
        return isPublicationServiceAvailable(info, false);
    }

    /**
     * Check whether the publication service is reachable, optionally without printing the error.
     */
    public static boolean isPublicationServiceAvailable(RepSvrInfo info, boolean skipPrinting) {
        try {
            // The result of isValid is ignored. Only a RemoteException counts as unavailable.
            ServicesProxyFactory.getPublicationServiceProxy(info.getHost(), info.getPort()).isValid();
            return true;
        } catch (RemoteException re) {
            if (!skipPrinting) {
                String connectionUrl = info.getHost() + ":" + info.getPort();
                System.err.println("Error: Unable to connect to publication service with host:port = " + connectionUrl
                        + " .\nReason:" + re.getMessage());
            }
            return false;
        }
    }

    /**
     * Add Publication DB
     */

    public static long addPublicationDB(
            String repsvrfile,
            String dbtype,
            String dbhost,
            String dbport,
            String dbuser,
            String database,
            String dbEncPassword,
            boolean oraServiceNameFlag,
            String repGroup,
            boolean isMDN,
            String nodePriority,
            boolean initialSnapshot,
            boolean replicatePubSchema,
            boolean replicatePubSchemaSwitch,
            String filterRule,
            String urlOptions,
            boolean suppressID,
            String changesetLogMode) {

        RepSvrInfo info = Commons.getServerFileContents(repsvrfile, true);
        int dbMode = -1;
        long pubDBID = -1;
        long mdnPubDBID = 0;
        // addPubDB and getRepGroup receive the uppercased value. The "M" checks ignore case
        // anyway.
        repGroup = repGroup.toUpperCase();
        ArrayList<TableFilterRule> filterRuleList = new ArrayList<TableFilterRule>();

        checkPublicationServiceAvailability(info);
        try {
            PublicationServiceProxy proxy = authenticatePubService(info);

            // An EDB server that does not report Oracle mode is registered as the PG-mode variant.
            // Short-circuiting means the remote mode check runs only for the EDB type.
            if (Commons.getDBMode(dbtype) == DATABASE_TYPE.ENTERPRISEDB.getInt() && !proxy.isEDBInOralceMode(dbhost, dbport, database,
                    dbuser, dbEncPassword, urlOptions)) {
                dbMode = DATABASE_TYPE.ENTERPRISEDB_PGMODE.getInt();

            } else {
                dbMode = Commons.getDBMode(dbtype);
            }

            if (repGroup.equalsIgnoreCase("M")) {
                PublicationDatabaseNode[] pubDBNodes = proxy.getPublicationDatabaseNodes();
                int mmrDBClusterCount = 0;
                for (PublicationDatabaseNode pubDBNode : pubDBNodes) {
                    if (pubDBNode.getRepGroup() == REPLICATION_GROUP.MMR) {
                        mmrDBClusterCount++;
                        if (pubDBNode.isMDN()) {
                            // MDN found
                            mdnPubDBID = pubDBNode.getPubDBId();
                            // Every MMR node must use the MDN's changeset log mode. A mismatch
                            // ends the command before anything is added.
                            if (pubDBNode.getChangesetLogMode() != CHANGESET_LOG_MODE.getLogMode(changesetLogMode)) {
                                System.err.println(Messages.getString("repcli.mmr_node_changeset_conflict"));
                                System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
                            }
                        }
                    }
                }
                // With no MMR node yet, the new database becomes the MDN whatever the caller
                // passed.
                if (mmrDBClusterCount == 0) {
                    isMDN = true;
                }

                if (isMDN && initialSnapshot) {
                    System.err.println(Messages.getString("repcli.valid_initial_option"));
                    System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
                }

                if (isMDN && replicatePubSchemaSwitch) {
                    System.err.println(Messages.getString("repcli.valid_replicate_pub_schema_mdn"));
                    System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
                }
                // A priority of "0" means "pick one". The MDN gets 1, and any other node gets the
                // count of existing MMR nodes, for example "2" when two are already registered.
                if (isMDN && nodePriority.equalsIgnoreCase("0")) {
                    nodePriority = String.valueOf("1");
                } else if (nodePriority.equalsIgnoreCase("0")) {
                    nodePriority = String.valueOf(mmrDBClusterCount);
                }
                // When an MDN already exists and the listing for it returns 0, the command stops.
                // The MDN must hold a publication before another MMR node is added.
                if (mdnPubDBID > 0 && printPubList(repsvrfile, mdnPubDBID, false, false) == 0) {
                    System.out.println(Messages.getString("repcli.add_pub_under_mdn"));
                    System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
                }

            }

            // Filter IDs apply only to the MMR group. Each comma-separated token must parse as an
            // int. "1, 2" exits on " 2", and ",1" exits on the empty first token, but a trailing
            // comma is dropped by split.
            if (repGroup.equalsIgnoreCase("M") && filterRule != null) {
                if (filterRule.indexOf(",") == -1) {
                    int filterID = -1;
                    try {
                        filterID = Integer.parseInt(filterRule);
                    } catch (NumberFormatException ex) {
                        System.err.println("Invalid filter id specified: " + filterRule);
                        System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
                    }
                    filterRuleList.add(new TableFilterRule(filterID, -1L));
                } else {
                    String[] tokens = filterRule.split(",");
                    for (String id : tokens) {
                        try {
                            filterRuleList.add(new TableFilterRule(Integer.parseInt(id), -1L));
                        } catch (NumberFormatException ex) {
                            System.err.println("Invalid filter id specified: " + id);
                            System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
                        }
                    }
                }
            }

            if (filterRuleList.size() > 0) {
                long pubID = 0;
                // Filters are read against the MDN's first publication. Column 3 of the list holds
                // its ID, and pubID stays 0 when the list is null or empty.
                String[][] list = proxy.getPublicationList(mdnPubDBID, false);
                if (list != null) {
                    if (list.length > 0) {
                        pubID = Long.parseLong(list[0][3]);
                    }
                }

                TableFilter[] tableFilters =
                        proxy.getAllTablesFilter(dbMode, pubID, -1L);
                List<TableFilter> tableFilterList = Arrays.asList(tableFilters);
                ArrayList<TableFilter> appliedFilterList = new ArrayList<TableFilter>();
                Hashtable<String, TableFilter> filterTableMap = new Hashtable<String, TableFilter>();
                // Orders by filter ID alone, so a probe built from just an ID compares equal to
                // the listed filter with that ID.
                class FilterComparator implements Comparator<TableFilter> {
                    public int compare(TableFilter o1, TableFilter o2) {
                        if (o1.getFilterID() == o2.getFilterID()) {
                            return 0;
                        } else if (o1.getFilterID() < o2.getFilterID()) {
                            return -1;
                        }
                        return 1;
                    }
                }
                // binarySearch needs the list sorted by the same comparator it is given, so this
                // sort must stay before the lookup loop. The list is backed by the array from
                // getAllTablesFilter, which sort reorders in place.
                Collections.sort(tableFilterList, new FilterComparator());

                TableFilterRule tfr = null;
                for (Iterator iterator = filterRuleList.iterator(); iterator.hasNext();) {
                    tfr = (TableFilterRule) iterator.next();
                    int index =
                            Collections.binarySearch(tableFilterList, new TableFilter(tfr.getFilterID()), new FilterComparator());
                    // A negative index means no filter with this ID exists for the MDN's first
                    // publication, and the command exits.
                    if (index < 0) {
                        System.err.println("Invalid filter id:" + tfr.getFilterID());
                        System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
                    } else {
                        appliedFilterList.add(tableFilterList.get(index));
                    }
                }

                // At most one filter per table is allowed. Listing the same ID twice also trips
                // this, because its table is met twice.
                for (TableFilter tf : appliedFilterList) {
                    if (filterTableMap.containsKey(tf.getTableName())) {
                        System.err.println("Multiple filters of same table are not allowed");
                        System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
                    } else {
                        filterTableMap.put(tf.getTableName(), tf);
                    }
                }
            }

            // dbport and nodePriority must be numeric. A NumberFormatException from either is
            // unchecked and none of the catch blocks handle it.
            pubDBID =
                    proxy.addPubDB(dbMode, dbhost, Integer.parseInt(dbport), database, dbuser, dbEncPassword, oraServiceNameFlag,
                            repGroup, isMDN, Integer.parseInt(nodePriority),
                            filterRuleList.toArray(new TableFilterRule[filterRuleList.size()]), urlOptions, changesetLogMode);
            proxy.replicateMgmtTablesSchema(dbMode, -1L, REPLICATION_GROUP.getRepGroup(repGroup),
                    DATABASE_TYPE.getDatabaseType(dbMode), pubDBID, true, new String[] {
                            "_edb_replicator_pub.rrep_publication_tables",
                            "_edb_replicator_pub.rrep_tables" }, null);
            // if MMR add schema tables to publisher
            if (REPLICATION_GROUP.getRepGroup(repGroup).equals(REPLICATION_GROUP.MMR) && !isMDN) {
                try {
                    if (replicatePubSchema) {
                        System.out.println(Messages.getString("repcli.replicate_pub_schema"));
                        proxy.replicateMMRTableSchema(dbMode, DATABASE_TYPE.getDatabaseType(dbMode), pubDBID, false);
                    } else {
                        long pubID = 0;
                        int pubDBMode = 0;
                        String[][] list = proxy.getPublicationList(mdnPubDBID, false);
                        if (list != null) {
                            if (list.length > 0) {
                                // Column 0 holds the DB mode of the MDN's publication. It is used
                                // as the source type when the publication tables' schema is copied
                                // to this node.
                                pubDBMode = Integer.parseInt(list[0][0]);

                                pubID = Long.parseLong(list[0][3]);
                            }
                        }
                        // Only the trigger mode builds shadow table triggers. Any other mode
                        // string gets WAL event triggers.
                        if (changesetLogMode.equalsIgnoreCase(CHANGESET_LOG_MODE.TRIGGER.getChar())) {
                            proxy.createShadowTableTriggers(dbMode, pubID, pubDBID);
                        } else {
                            proxy.createWALEventTriggers(dbMode, pubID, pubDBID);
                        }
                        String[] tables =
                                { "_edb_replicator_pub.rrep_publication_tables", "_edb_replicator_pub.rrep_tables" };
                        proxy.replicatePubTablesSchema(dbMode, pubID, REPLICATION_GROUP.getRepGroup(repGroup),
                                DATABASE_TYPE.getDatabaseType(pubDBMode), DATABASE_TYPE.getDatabaseType(dbMode), pubDBID, true,
                                tables, null, null);
                    }

                } catch (RepException re) {
                    proxy.removePubDB(dbMode, pubDBID, true, REPLICATION_GROUP.MMR, true);
                    throw re;
                }
            }
            if (suppressID) {
                String getMessage = Messages.getString("repcli.pub_db_added");
                // The text is cut just after the period that precedes ". Publication", which drops
                // the trailing ID part. If the message lacks that phrase, indexOf gives -1 and
                // substring(0, 0) prints an empty line.
                getMessage = getMessage.substring(0, getMessage.indexOf(". Publication") + 1);
                System.out.println(getMessage);
            } else {
                System.out.println(Messages.getMessage("repcli.pub_db_added", new String[] { String.valueOf(pubDBID) }));
            }
        } catch (RemoteException ex) {
            System.out.println("Error: Remote Exception:" + ex.getMessage());
            System.exit(ERROR_CODES.REMOTE_EXCEPTION.getCode());
        } catch (RepException ex) {
            System.out.println("Error:" + ex.getMessage());
            // Only the add-database validation failure maps to the validation exit code, and every
            // other RepException maps to the general error.
            if (ex.getErrorCode().equalsIgnoreCase("publisher.addDBError")) {
                System.exit(ERROR_CODES.VALIDATION_ERROR.getCode());
            } else {
                System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
            }
        }
        return pubDBID;
    }

    /**
     * Print list of publication DB Ids
     * 
     */
    public static int printPubDBIds(String repsvrfile, boolean printDetails) {
        RepSvrInfo info = Commons.getServerFileContents(repsvrfile, true);
        int pubDbIdCount = 0;

        checkPublicationServiceAvailability(info);
        try {
            PublicationServiceProxy proxy = authenticatePubService(info);
            // Each row's first column is the publication database ID.
            String data[][] = proxy.getPublicationDBMSSources(false);

            if ((data != null) && (data.length > 0)) {
                for (int i = 0; i < data.length; i++) {
                    pubDbIdCount++;
                    if (printDetails) {
                        System.out.println(data[i][0]);
                    }
                }
            } else if (((data == null) || (data.length == 0)) && (printDetails)) {
                System.err.println("Error: No publication database ids obtained.");
                System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
            }

        } catch (RemoteException ex) {
            System.err.println("Error: Remote Exception:" + ex.getMessage());
            System.exit(ERROR_CODES.REMOTE_EXCEPTION.getCode());
        } catch (RepException ex) {
            System.err.println("Error:" + ex.getMessage());
            System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
        }
        return pubDbIdCount;
    }

    /**
     * Update the conflict resolution strategy.
     * 
     */
    public static void updateTableConflictResolutionStrategies(String repsvrfile, String pubName, String tableName,
            String conflictResolution, String backupConflictResolution, String customHandlerProcName) {
        RepSvrInfo info = Commons.getServerFileContents(repsvrfile, true);
        checkPublicationServiceAvailability(info);
        try {
            PublicationServiceProxy proxy = authenticatePubService(info);
            long pubID = proxy.getPublicationId(pubName);
            long tableID = 0;
            PublicationNode node = proxy.getPublicationNode(pubID);
            if (node == null) {
                System.err.println("Error: Publication data not available.");
                System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
            }
            // Both strategies must be one of the five codes, compared without regard to case. The
            // check runs after the publication lookup, so an unknown publication fails first.
            if (!conflictResolution.equalsIgnoreCase(RESOLUTION_STRATEGY.EARLIEST_TIMSTAMP.getChar())
                    && !conflictResolution.equalsIgnoreCase(RESOLUTION_STRATEGY.LATEST_TIMESTAMP.getChar())
                    && !conflictResolution.equalsIgnoreCase(RESOLUTION_STRATEGY.NODE_PRIORITY.getChar())
                    && !conflictResolution.equalsIgnoreCase(RESOLUTION_STRATEGY.MANUAL.getChar())
                    && !conflictResolution.equalsIgnoreCase(RESOLUTION_STRATEGY.CUSTOM.getChar())) {
                System.err.println("The Conflict Resolution Option given is not a valid one.");
                System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
            }

            if (!backupConflictResolution.equalsIgnoreCase(RESOLUTION_STRATEGY.EARLIEST_TIMSTAMP.getChar())
                    && !backupConflictResolution.equalsIgnoreCase(RESOLUTION_STRATEGY.LATEST_TIMESTAMP.getChar())
                    && !backupConflictResolution.equalsIgnoreCase(RESOLUTION_STRATEGY.NODE_PRIORITY.getChar())
                    && !backupConflictResolution.equalsIgnoreCase(RESOLUTION_STRATEGY.MANUAL.getChar())
                    && !backupConflictResolution.equalsIgnoreCase(RESOLUTION_STRATEGY.CUSTOM.getChar())) {
                System.err.println("The Backup Conflict Resolution Option given is not a valid one.");
                System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
            }

            String[][] publishedTableinfo = proxy.getPublishedTablesInfo(node.getDbMode(), pubID);

            ConflictOption[] conflictOptions = new ConflictOption[1];
            conflictOptions[0] = new ConflictOption();

            if (publishedTableinfo != null) {
                if (publishedTableinfo.length > 0) {
                    // There is no break, so if several rows match the name, the last one wins.
                    // Column 1 is the table name and column 0 its ID.
                    for (int i = 0; i < publishedTableinfo.length; i++) {
                        if (publishedTableinfo[i][1].equalsIgnoreCase(tableName)) {
                            tableID = Long.parseLong(publishedTableinfo[i][0]);
                        }
                    }
                }
            }

            // A tableID of 0 covers a null or empty table list as well as no match.
            if (tableID <= 0) {
                System.err.println(Messages.getMessage("repcli.mmr_no_matching_table_pub",
                        new Object[] { tableName, pubName }));
                System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
            } else {
                conflictOptions[0].setResolutionStrategy(RESOLUTION_STRATEGY.getResolutionStrategyByCode(conflictResolution));
                conflictOptions[0].setStandByResolutionStrategy(RESOLUTION_STRATEGY
                        .getResolutionStrategyByCode(backupConflictResolution));
                conflictOptions[0].setTable_id(tableID);
                conflictOptions[0].setPudID(pubID);
                conflictOptions[0].setCustomHandlerProcName(customHandlerProcName);

                boolean success = proxy.updateConflictResolutions(node.getDbMode(), conflictOptions);
                if (success) {
                    System.out.println(Messages.getString("repcli.conf_res_update_success"));
                    // Both outcomes exit, so this method never returns normally once the update is
                    // attempted.
                    System.exit(0);
                } else {
                    System.err.println("Error: Update failed.");
                    System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
                }
            }
        } catch (RemoteException ex) {
            System.err.println("Error: Remote Exception:" + ex.getMessage());
            System.exit(ERROR_CODES.REMOTE_EXCEPTION.getCode());
        } catch (RepException ex) {
            System.err.println("Error: " + ex.getMessage());
            System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
        }
    }

    /**
     * Mark Database as MDN
     * 
     * @param repsvrfile
     * @param pubDbId
     */
    public static void setDatabaseAsMDN(String repsvrfile, long pubDbId) {
        RepSvrInfo info = Commons.getServerFileContents(repsvrfile, true);
        checkPublicationServiceAvailability(info);
        try {
            PublicationServiceProxy proxy = authenticatePubService(info);
            // The database mode is looked up from the ID, since setAsMDN needs it alongside the
            // ID.
            boolean success = proxy.setAsMDN(proxy.getDatabaseMode(pubDbId), pubDbId);
            if (success) {
                System.out.println(Messages.getString("repcli.mark_database_mdn_success"));
                System.exit(0);
            } else {
                System.err.println("Error: Update failed.");
                System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
            }
        } catch (RemoteException ex) {
            System.err.println("Error: Remote Exception:" + ex.getMessage());
            System.exit(ERROR_CODES.REMOTE_EXCEPTION.getCode());
        } catch (RepException ex) {
            System.err.println("Error: " + ex.getMessage());
            System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
        }
    }

    /**
     * Mark Database as Controller
     * 
     * @param repsvrfile
     * @param pubDbId
     */
    public static void setDatabaseAsController(String repsvrfile, long pubDbId) {
        RepSvrInfo info = Commons.getServerFileContents(repsvrfile, true);
        checkPublicationServiceAvailability(info);
        try {
            PublicationServiceProxy proxy = authenticatePubService(info);
            // Marks the controller for both replication groups.
            boolean success =
                    proxy.setAsController(proxy.getDatabaseMode(pubDbId), pubDbId, true, REPLICATION_GROUP.BOTH, true);
            if (success) {
                System.out.println(Messages.getString("repcli.mark_database_controller_success"));
                System.exit(0);
            } else {
                System.err.println("Error: Update failed.");
                System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
            }
        } catch (RemoteException ex) {
            System.err.println("Error: Remote Exception:" + ex.getMessage());
            System.exit(ERROR_CODES.REMOTE_EXCEPTION.getCode());
        } catch (RepException ex) {
            System.err.println("Error: " + ex.getMessage());
            System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
        }
    }

}
