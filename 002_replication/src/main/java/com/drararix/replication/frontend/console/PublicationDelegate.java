/*
 * Turns parsed console arguments into calls on a remote PublicationServiceProxy and reports the
 * results on stdout and stderr. A typical handler reads the server file with
 * Commons.getServerFileContents, probes the service with checkPublicationServiceAvailability, gets
 * an authenticated proxy from authenticatePubService, then looks up the publication or database
 * node to learn its database mode. That mode is passed into the remaining remote calls. Private
 * helpers parse filter clauses, conflict-resolution options and -enablefilters values, pick
 * eligible tables or views, and map newly created filters back to their server IDs. The only
 * fields are constant strings, so handlers share no state between calls; handlers that call other
 * handlers, such as doMMRSynchronize through printPubDBIds, repeat the file read and
 * authentication.
 */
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
import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.frontend.ui.RemoteSnapshotCallbackImpl;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.logging.Level;
import java.util.logging.Logger;
import com.drararix.replication.common.ConnectionFailureException;
import com.drararix.replication.utility.PublicationServerPreference;
import java.util.Scanner;
import com.drararix.replication.common.Conflict;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import com.drararix.replication.backend.RepConstants.PubSchedulerJobType;
import com.drararix.replication.utility.PublicationInformation;
import com.drararix.replication.utility.ModifiedPublishedTable;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers for console commands. Failures print a message and end the JVM through
 * System.exit with an ERROR_CODES value instead of returning.
 * <p>
 * PublicationDelegate delegates console commands to the PublicationService.
 * <p>
 * Console handlers for publication commands. Each one reads the server file, checks that the
 * publication service is reachable, then authenticates. On any error it prints to stderr and exits
 * the JVM with an ERROR_CODES value, so it never returns to its caller after a failure.
 * <p>
 * Console helpers for publication filters and shadow table history. Every error path ends the JVM
 * through System.exit with an ERROR_CODES value, so a caller never gets control back after a
 * failure.
 * <p>
 * Handles all Publication related functionalities This class is responsible for all the commands, which can be executed on a Publication.
 *
 * <p>
 * Command handlers for publications. Each one reads the server file, checks that the publication
 * service is available and authenticates. Any failure prints to stderr and ends the JVM through
 * System.exit, so callers never regain control after an error. Remote failures use
 * REMOTE_EXCEPTION and other failures mostly use GENERAL_ERROR.
 * <p>
 * Static helpers behind the console commands. Most failures print to stderr and end the JVM with
 * an ERROR_CODES exit code rather than returning to the caller, so code after a failed step never
 * runs.
 */
public final class PublicationDelegate {

    private static final String DOT_REGEX = "\\.";
    private static final String WILD_CARD = "*";
    private static final String TABLE_SCHEMA_UNICODE_REGEX = "(?U)^[\\p{Alpha}_]([\\p{Alpha}0-9_$])*+$";
    private static final String TABLE_FILTER_UNICODE_REGEX =
            "((([_0-9]+:){1}|((?U)[\\p{Alpha}_][\\p{Alpha}0-9_$]*+\\.{1}[\\p{Alpha}_][\\p{Alpha}0-9_$]*+:))((?U)[\\p{Alpha}0-9_$]*+:)+((.)*))";
    private static final String FILTER_COLON_REGEX = "(?<!:):(?!:)";

    private PublicationDelegate() {
    }

    /**
     * Check whether the publication service is reachable.
     */
    public static boolean isPublicationServiceAvailable(RepSvrInfo info) {
        // Delegates with printing enabled, so a caller such as checkPublicationServiceAvailability
        // gets the host:port and the remote reason on stderr before its own message.
        return isPublicationServiceAvailable(info, false);
    }

    /**
     * Check whether the publication service is reachable, optionally without printing the error.
     */
    public static boolean isPublicationServiceAvailable(RepSvrInfo info, boolean skipPrinting) {
        // The probe builds a proxy for the server file's host and port and makes one isValid call.
        // True means both steps finished without a RemoteException. Other exception types are not
        // caught here and reach the caller.
        try {
            ServicesProxyFactory.getPublicationServiceProxy(info.getHost(), info.getPort()).isValid();
            return true;
        } catch (RemoteException re) {
            // skipPrinting lets a caller test reachability quietly. Otherwise the message joins
            // host and port as host:port and appends the remote exception text.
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

        // Like most handlers here, this one runs three steps in order: read the server file, probe
        // the service (which exits when it is unreachable), then authenticate inside the try so
        // remote failures map to exit codes.
        RepSvrInfo info = Commons.getServerFileContents(repsvrfile, true);
        int dbMode = -1;
        long pubDBID = -1;
        // 0 means no MDN has been found yet. The later mdnPubDBID > 0 tests depend on that, and so
        // do the publication lookups used for filter checks and MMR setup.
        long mdnPubDBID = 0;
        // Upper-casing once lets the later "M" comparisons and REPLICATION_GROUP.getRepGroup work
        // on a single spelling of the group code.
        repGroup = repGroup.toUpperCase();
        ArrayList<TableFilterRule> filterRuleList = new ArrayList<TableFilterRule>();

        checkPublicationServiceAvailability(info);
        try {
            PublicationServiceProxy proxy = authenticatePubService(info);

            // An EnterpriseDB source is asked remotely whether it runs in Oracle mode. If it does
            // not, it is registered as ENTERPRISEDB_PGMODE instead of the plain type code. That
            // mode is what the registration, rollback and setup calls below receive.
            if (Commons.getDBMode(dbtype) == DATABASE_TYPE.ENTERPRISEDB.getInt() && !proxy.isEDBInOralceMode(dbhost, dbport, database,
                    dbuser, dbEncPassword, urlOptions)) {
                dbMode = DATABASE_TYPE.ENTERPRISEDB_PGMODE.getInt();

            } else {
                dbMode = Commons.getDBMode(dbtype);
            }

            // Preparation for the M group: count the registered MMR nodes, find the MDN, and
            // reject option combinations before anything is written on the server.
            if (repGroup.equalsIgnoreCase("M")) {
                PublicationDatabaseNode[] pubDBNodes = proxy.getPublicationDatabaseNodes();
                int mmrDBClusterCount = 0;
                for (PublicationDatabaseNode pubDBNode : pubDBNodes) {
                    if (pubDBNode.getRepGroup() == REPLICATION_GROUP.MMR) {
                        mmrDBClusterCount++;
                        if (pubDBNode.isMDN()) {
                            // MDN found
                            mdnPubDBID = pubDBNode.getPubDBId();
                            // A new node must use the same changeset log mode as the MDN already
                            // in the cluster. The mode string is converted with
                            // CHANGESET_LOG_MODE.getLogMode before the comparison, and a mismatch
                            // exits with INVALID_COMMAND.
                            if (pubDBNode.getChangesetLogMode() != CHANGESET_LOG_MODE.getLogMode(changesetLogMode)) {
                                System.err.println(Messages.getString("repcli.mmr_node_changeset_conflict"));
                                System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
                            }
                        }
                    }
                }
                // With no MMR node registered, the new database becomes the MDN whatever the isMDN
                // argument said. The forced value then drives the three checks that follow.
                if (mmrDBClusterCount == 0) {
                    isMDN = true;
                }

                // The initial-snapshot switch is refused for an MDN, and the next check refuses
                // the replicate-schema switch. Both checks see isMDN after it may have been forced
                // to true above.
                if (isMDN && initialSnapshot) {
                    System.err.println(Messages.getString("repcli.valid_initial_option"));
                    System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
                }

                if (isMDN && replicatePubSchemaSwitch) {
                    System.err.println(Messages.getString("repcli.valid_replicate_pub_schema_mdn"));
                    System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
                }
                // A priority of "0" is replaced by a computed one: 1 for an MDN, otherwise the
                // number of registered MMR nodes. Example: with an MDN and one other MMR node
                // registered, mmrDBClusterCount is 2, so the new node gets "2". Non-zero
                // priorities pass through unchanged.
                if (isMDN && nodePriority.equalsIgnoreCase("0")) {
                    nodePriority = String.valueOf("1");
                } else if (nodePriority.equalsIgnoreCase("0")) {
                    nodePriority = String.valueOf(mmrDBClusterCount);
                }
                // When an MDN already exists and its publication list is empty, the command stops.
                // The MDN must hold a publication before another MMR node is added.
                String[][] mdnPubList = mdnPubDBID > 0 ? proxy.getPublicationList(mdnPubDBID, false) : null;
                if (mdnPubDBID > 0 && (mdnPubList == null || mdnPubList.length == 0)) {
                    System.out.println(Messages.getString("repcli.add_pub_under_mdn"));
                    System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
                }

            }

            // Filter IDs are read only for the M group. A single value, or each entry of a comma
            // list, becomes a TableFilterRule with -1L as its second value. Example: "3,7" yields
            // rules for IDs 3 and 7, while "3,x" exits with INVALID_COMMAND at the second token.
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

            // Requested IDs are checked against the filters of the MDN's first publication. pubID
            // is column 3 of that publication's row, or stays 0 when the list is null or empty.
            if (filterRuleList.size() > 0) {
                long pubID = 0;
                String[][] list = proxy.getPublicationList(mdnPubDBID, false);
                if (list != null) {
                    if (list.length > 0) {
                        pubID = Long.parseLong(list[0][3]);
                    }
                }

                TableFilter[] tableFilters =
                        proxy.getAllTablesFilter(dbMode, pubID, -1L);
                // Arrays.asList wraps the returned array, so the sort below reorders tableFilters
                // itself. binarySearch needs this ID order, and it must use the same comparator.
                List<TableFilter> tableFilterList = Arrays.asList(tableFilters);
                ArrayList<TableFilter> appliedFilterList = new ArrayList<TableFilter>();
                Hashtable<String, TableFilter> filterTableMap = new Hashtable<String, TableFilter>();
                // Orders filters by ascending filter ID alone. Equal IDs compare as 0, which lets
                // a probe built from just an ID match a fully populated filter.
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
                Collections.sort(tableFilterList, new FilterComparator());

                TableFilterRule tfr = null;
                // Each requested ID must exist, and the probe TableFilter carries only the ID.
                // Example: sorted IDs [2, 5, 9] and request 5 give index 1; request 4 gives a
                // negative index and ends the command.
                for (Iterator iterator = filterRuleList.iterator(); iterator.hasNext();) {
                    tfr = (TableFilterRule) iterator.next();
                    int index =
                            Collections.binarySearch(tableFilterList, new TableFilter(tfr.getFilterID()), new FilterComparator());
                    if (index < 0) {
                        System.err.println("Invalid filter id:" + tfr.getFilterID());
                        System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
                    } else {
                        appliedFilterList.add(tableFilterList.get(index));
                    }
                }

                // At most one of the chosen filters may target a given table. The map is keyed by
                // table name and serves only this duplicate test.
                for (TableFilter tf : appliedFilterList) {
                    if (filterTableMap.containsKey(tf.getTableName())) {
                        System.err.println("Multiple filters of same table are not allowed");
                        System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
                    } else {
                        filterTableMap.put(tf.getTableName(), tf);
                    }
                }
            }

            // Registration happens only after every check above has passed. Port and priority are
            // parsed from text here. The rules go as an array sized to the list, which is empty
            // when no filter IDs were given.
            pubDBID =
                    proxy.addPubDB(dbMode, dbhost, Integer.parseInt(dbport), database, dbuser, dbEncPassword, oraServiceNameFlag,
                            repGroup, isMDN, Integer.parseInt(nodePriority),
                            filterRuleList.toArray(new TableFilterRule[filterRuleList.size()]), urlOptions, changesetLogMode);
            // Replicates the schema of the two listed management tables for the new node, with -1L
            // as the publication argument, before any MMR-specific setup.
            proxy.replicateMgmtTablesSchema(dbMode, -1L, REPLICATION_GROUP.getRepGroup(repGroup),
                    DATABASE_TYPE.getDatabaseType(dbMode), pubDBID, true, new String[] {
                            "_edb_replicator_pub.rrep_publication_tables",
                            "_edb_replicator_pub.rrep_tables" }, null);
            // if MMR add schema tables to publisher
            if (REPLICATION_GROUP.getRepGroup(repGroup).equals(REPLICATION_GROUP.MMR) && !isMDN) {
                // A non-MDN MMR node is set up in one of two ways. Either the whole publication
                // schema is replicated, or the node is tied to the MDN's first publication:
                // change-capture triggers that match the log mode are created, then the schema of
                // the two management tables is replicated.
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
                                // Column 0 of the first publication row is read as the publication
                                // database mode and column 3 as the publication ID. Both stay 0
                                // when the MDN has no publications.
                                pubDBMode = Integer.parseInt(list[0][0]);

                                pubID = Long.parseLong(list[0][3]);
                            }
                        }
                        // The mode string is compared with the TRIGGER code, ignoring case. A
                        // match creates shadow-table triggers; any other mode creates WAL event
                        // triggers. Both use the MDN's publication ID and the new pub DB ID.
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
                    // A RepException during MMR setup removes the database registered above. The
                    // exception is then rethrown, so the outer handler prints it and exits.
                    proxy.removePubDB(dbMode, pubDBID, true, REPLICATION_GROUP.MMR, true);
                    throw re;
                }
            }
            // With suppressID, the ID is cut from the message by keeping the text up to and
            // including the period before ". Publication". If the message lacks that text, indexOf
            // returns -1 and an empty line is printed.
            if (suppressID) {
                String message = Messages.getString("repcli.pub_db_added");
                message = message.substring(0, message.indexOf(". Publication") + 1);
                System.out.println(message);
            } else {
                System.out.println(Messages.getMessage("repcli.pub_db_added", new String[] { String.valueOf(pubDBID) }));
            }
        } catch (RemoteException ex) {
            System.out.println("Error: Remote Exception:" + ex.getMessage());
            System.exit(ERROR_CODES.REMOTE_EXCEPTION.getCode());
        } catch (RepException ex) {
            System.out.println("Error:" + ex.getMessage());
            // Only the publisher.addDBError code maps to VALIDATION_ERROR; other RepException
            // codes exit with GENERAL_ERROR.
            if (ex.getErrorCode().equalsIgnoreCase("publisher.addDBError")) {
                System.exit(ERROR_CODES.VALIDATION_ERROR.getCode());
            } else {
                System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
            }
        }
        // Returns the ID that addPubDB reported. Errors caught above end the JVM instead of
        // returning.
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
            // getPublicationDBMSSources(false) returns one row per publication database. The
            // method returns the row count, and with printDetails it also prints column 0 of each
            // row. Without printDetails, an empty or null result just returns 0, which
            // doMMRSynchronize depends on when it only counts.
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
            // The name resolves to an ID, and the node gives the database mode used by the table
            // lookup and the update below. A missing node exits.
            long pubID = proxy.getPublicationId(pubName);
            long tableID = 0;
            PublicationNode node = proxy.getPublicationNode(pubID);
            if (node == null) {
                System.err.println("Error: Publication data not available.");
                System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
            }
            // Both strategy codes must equal one of the five RESOLUTION_STRATEGY codes, ignoring
            // case. These checks run before any table lookup, so a bad code never triggers a
            // remote table query.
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

            // The one-element array carries the settings for the single table named on the command
            // line.
            ConflictOption[] conflictOptions = new ConflictOption[1];
            conflictOptions[0] = new ConflictOption();

            // Column 1 of each published-table row is compared with tableName, ignoring case, and
            // column 0 is parsed as the table ID. If several rows match, the last one wins. No
            // match leaves tableID at 0, which the next test rejects.
            if (publishedTableinfo != null) {
                if (publishedTableinfo.length > 0) {
                    for (int i = 0; i < publishedTableinfo.length; i++) {
                        if (publishedTableinfo[i][1].equalsIgnoreCase(tableName)) {
                            tableID = Long.parseLong(publishedTableinfo[i][0]);
                        }
                    }
                }
            }

            if (tableID <= 0) {
                System.err.println(Messages.getMessage("repcli.mmr_no_matching_table_pub",
                        new Object[] { tableName, pubName }));
                System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
            } else {
                // One ConflictOption carries both strategies, the table and publication IDs and
                // the handler name. customHandlerProcName is passed through even when neither
                // strategy is custom.
                conflictOptions[0].setResolutionStrategy(RESOLUTION_STRATEGY.getResolutionStrategyByCode(conflictResolution));
                conflictOptions[0].setStandByResolutionStrategy(RESOLUTION_STRATEGY
                        .getResolutionStrategyByCode(backupConflictResolution));
                conflictOptions[0].setTable_id(tableID);
                conflictOptions[0].setPudID(pubID);
                conflictOptions[0].setCustomHandlerProcName(customHandlerProcName);

                boolean success = proxy.updateConflictResolutions(node.getDbMode(), conflictOptions);
                if (success) {
                    System.out.println(Messages.getString("repcli.conf_res_update_success"));
                    // Success ends the JVM with status 0, so this handler does not return to its
                    // caller on any path.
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
            // The database mode is looked up from the ID first and passed along with it. Success
            // exits with status 0.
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
            // Marks the node as controller with REPLICATION_GROUP.BOTH and two true flags. Success
            // also exits with status 0.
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

	/**
	 * Prints the controller database id.
	 * 
	 * @param repSvrFile
	 */
	public static void printControllerDBId(String repSvrFile)
	{
		RepSvrInfo info = Commons.getServerFileContents(repSvrFile, true);

		checkPublicationServiceAvailability(info);

		PublicationServiceProxy proxy = null;

		try
		{
			proxy = authenticatePubService(info);
			Long controllerDBId = proxy.readControllerDBId();
			
			// The Long result is unboxed for the comparison. Only a positive ID counts as a
			// controller; zero or less prints the not-found message and exits with GENERAL_ERROR.
			if(controllerDBId>0)
			{
				System.out.println(controllerDBId);
				System.exit(0);
			}
			else
			{
				System.err.println(Messages.getString("repcli.print_no_controller_found"));
				System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
			}
		}
		catch (RemoteException ex)
		{
			System.err.println("Error: Remote Exception:" + ex.getMessage());
			System.exit(ERROR_CODES.REMOTE_EXCEPTION.getCode());
		}
		catch (RepException ex)
		{
			System.err.println("Error: " + ex.getMessage());
			System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
		}

		return;
	}
	
	/**
	 * Prints the primary and backup conflict resolution strategies of one published table, using
	 * the publication's database mode and ID.
	 */
	public static void getPublishedTableConflictResolutionStrategies(String repsvrfile,String pubName, 
			String tableName)
	{
		RepSvrInfo info = Commons.getServerFileContents(repsvrfile,true);

		checkPublicationServiceAvailability(info);
		
		PublicationServiceProxy proxy = null;

		try
		{
			proxy = authenticatePubService(info);
			long pubID = proxy.getPublicationId(pubName);
			
			PublicationNode node = proxy.getPublicationNode(pubID);
			
			if(node == null)
			{
				System.err.println("Error: Publication data not available.");
				System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
			}
			
			// The result is read as a pair: element 0 is the primary strategy and element 1 the
			// backup. Each is printed inside brackets after its label.
			String [] conflictResolution = proxy.getPublishedTableConflictResolutionStrategies(node.getDbMode(), node.getPubID(), tableName);
				
			System.out.println(Messages.getString("repcli.conf_res_option") + "[ " + conflictResolution[0] + " ]");
			System.out.println(Messages.getString("repcli.backup_conf_res_option") + "[ " + conflictResolution[1] + " ]");
		}
		catch (RemoteException ex)
		{
			System.err.println("Error: Remote Exception:" + ex.getMessage());
			System.exit(ERROR_CODES.REMOTE_EXCEPTION.getCode());
		}
		catch (RepException ex)
		{
			System.err.println("Error: " + ex.getMessage());
			System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
		}
	}
	
	/**
	 * Finds a publication on the MMR MDN and hands its name to doMMRSnapshot for the target node
	 * pubHostDBId.
	 */
	public static void doMMRInitialSnapshot(String repsvrfile,long pubHostDBId,boolean suppressVersionInfo,boolean verboseSnapshotOutput)
	{
		RepSvrInfo info = Commons.getServerFileContents(repsvrfile,true);
		String pubName = null;
		
		checkPublicationServiceAvailability(info);
		
		PublicationServiceProxy proxy = null;
		
		try
		{
			proxy = authenticatePubService(info);
			
			PublicationDatabaseNode [] pubDBNodes = proxy.getPublicationDatabaseNodes();
			for(int i = 0;i<pubDBNodes.length;i++)
			{
				PublicationDatabaseNode pubDBNode = pubDBNodes[i];
			
				// Only MDN nodes in the MMR group are read. A row with fewer than three columns
				// exits. When several rows are present, the name from the last row is the one left
				// after the loop.
				if(pubDBNode.getRepGroup() == RepConstants.REPLICATION_GROUP.MMR && pubDBNode.isMDN())
				{
					long publicationDBID = pubDBNode.getPubDBId();
					
					//the publication name is the third field of each row
					String[][] data = proxy.getPublicationList(publicationDBID, false);
					
					if(data != null)
					{
						if(data.length > 0)
						{	
							for(int j = 0;j < data.length; j++)
							{
								String[] subdata = data[j];
								
								if(subdata != null && subdata.length >= 3)
								{
									pubName = subdata[2];
								}
								else
								{
									System.err.println("Error: Invalid publication data obtained.");
									
									System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
								}
							}
						}
						else
						{
							// An MDN with an empty publication list is an error, but a null list
							// is skipped without a message.
							System.err.println("Error: No publications found.");
							System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
						}
					}
				}			
			}			
			
			// When no MDN was found, pubName stays null and the method returns without output.
			// Otherwise doMMRSnapshot reads the server file and authenticates again before taking
			// the snapshot.
			if(pubName != null)
			{
				doMMRSnapshot(repsvrfile,pubName,pubHostDBId,suppressVersionInfo,verboseSnapshotOutput);
			}
		}
		catch (RemoteException ex)
		{
			System.err.println("Error: Remote Exception:" + ex.getMessage());
			System.exit(ERROR_CODES.REMOTE_EXCEPTION.getCode());
		}
		catch (RepException ex)
		{
			System.err.println("Error: " + ex.getMessage());
			System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
		}		
	}
	
	/**
	 * Reads a DDL script file into one string and sends it, with the publication and table names,
	 * through replicateDDLChanges.
	 */
	public static void replicateDDL(String repsvrfile,String pubName,String tableName,String scriptFilePath)
	{
		RepSvrInfo info = Commons.getServerFileContents(repsvrfile,true);

		checkPublicationServiceAvailability(info);
		
		PublicationServiceProxy proxy = null;

		RandomAccessFile reader = null;
		try
		{
			File file = new File(scriptFilePath);

			StringBuilder ddlSql = new StringBuilder();
			String sql = null;
			// A missing file exits with IO_ERROR before any connection or authentication takes
			// place.
			if(!file.exists())
			{
				System.err.println("Script file does not exist.");
				System.exit(ERROR_CODES.IO_ERROR.getCode());
			}

			reader = new RandomAccessFile(file, "r");

			// Each line is appended with the platform line separator, so the string sent to the
			// service keeps the script's line breaks.
			while((sql = reader.readLine()) != null)
			{
				ddlSql.append(sql);
				ddlSql.append(System.getProperty("line.separator"));
			}

			// The file is closed here after reading. The finally block closes it again, which has
			// no effect on a file that is already closed.
			reader.close();

			proxy = authenticatePubService(info);

			long pubID = proxy.getPublicationId(pubName);

			PublicationNode node = proxy.getPublicationNode(pubID);
			
			PublicationDatabaseNode[] pubDBNodes = proxy.getPublicationDatabaseNodes();
			// Refuses the command when the publication's own database node is SQL Server or
			// Oracle. Other nodes in the list do not affect the decision.
			for(PublicationDatabaseNode pubDBNode : pubDBNodes)
			{
				if(node.getPublicationDBId().equals(pubDBNode.getPubDBId()) 
						&& (pubDBNode.getDbMode() == RepConstants.DATABASE_TYPE.SQLSERVER.getInt() 
						|| pubDBNode.getDbMode() == RepConstants.DATABASE_TYPE.ORACLE.getInt()))
				{
					System.err.println("Error: The replicateDDL command is not supported for Oracle and SQL Server Publication database.");
					System.exit(ERROR_CODES.FEATURE_NOT_SUPPORTED.getCode());
				}
			}		

			proxy.replicateDDLChanges(node.getDbMode(), pubName, tableName, ddlSql.toString());

			System.out.println("DDL changes successfully replicated to all database nodes.");
		}
		catch (RemoteException ex)
		{
			System.err.println("Error: Remote Exception:" + ex.getMessage());
			System.exit(ERROR_CODES.REMOTE_EXCEPTION.getCode());
		}
		catch (IOException | RepException ex)
		{
			System.err.println("Error: " + ex.getMessage());
			// In this handler a RepException maps to VALIDATION_ERROR and an IOException to
			// GENERAL_ERROR.
			if(ex instanceof RepException)
			{
				System.exit(ERROR_CODES.VALIDATION_ERROR.getCode());
			}
			else
				System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
		}
		finally
		{
			if(reader != null)
			{
				try
				{
					reader.close();
				} catch (IOException ex) 
				{
					Logger.getLogger(PublicationDelegate.class.getName()).log(Level.SEVERE, null, ex);
				}
			}
		}
	}
	
	/**
	 * Reads a product key from a file and registers it with validateLicenseKey.
	 */
	public static void registerReplicationServerKey(String repsvrfile,String keyFilePath)
	{
		RepSvrInfo info = Commons.getServerFileContents(repsvrfile,true);

		checkPublicationServiceAvailability(info);

		PublicationServiceProxy proxy = null;

		RandomAccessFile reader = null;
		try
		{
			File file = new File(keyFilePath);

			String licenseKey = null;
			if(!file.exists())
			{
				System.err.println("Product key file " + keyFilePath + " does not exist.");
				System.exit(ERROR_CODES.IO_ERROR.getCode());
			}

			reader = new RandomAccessFile(file, "r");

			// Takes the first line that is not blank and trims it. If every line is blank or the
			// file is empty, licenseKey ends up null and the check below exits with IO_ERROR.
			while((licenseKey = reader.readLine()) != null)
			{
				if(!licenseKey.trim().isEmpty())
				{
					licenseKey = licenseKey.trim();
					break;
				}
			}

			reader.close();
			
			if(licenseKey == null || licenseKey.isEmpty())
			{
				System.err.println("No product key found in the file " + keyFilePath + ".");
				System.exit(ERROR_CODES.IO_ERROR.getCode());
			}

			proxy = authenticatePubService(info);

			System.out.println("Registering xDB Replication Server product key...");
			// The key is sent with true as the second argument. An invalid key exits with
			// GENERAL_ERROR.
			boolean validated = proxy.validateLicenseKey(licenseKey, true);
			
			if(validated)
				System.out.println("Product key registered successfully.\n");
			else
			{
				System.err.println("Product key is invalid.\n");
				System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
			}
				
		}
		catch (RemoteException ex)
		{
			System.err.println("Error: Remote Exception:" + ex.getMessage());
			System.exit(ERROR_CODES.REMOTE_EXCEPTION.getCode());
		}
		catch (IOException|NumberFormatException| RepException ex)
		{
			System.err.println("Error: " + ex.getMessage());
			System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
		}
		finally
		{
			if(reader != null)
			{
				try
				{
					reader.close();
				} catch (IOException ex) 
				{
					Logger.getLogger(PublicationDelegate.class.getName()).log(Level.SEVERE, null, ex);
				}
			}
		}
		
	}
	
	/**
	 * Prints the current MDN database id.
	 * 
	 * @param repsvrfile
	 */
	public static void printMDNDBId(String repsvrfile)
	{
		RepSvrInfo info = Commons.getServerFileContents(repsvrfile, true);

		checkPublicationServiceAvailability(info);

		PublicationServiceProxy proxy = null;

		try
		{
			proxy = authenticatePubService(info);
			long mdnDBId = proxy.readMDNDBId();
			
			// Only a positive ID is printed. Unlike printControllerDBId, success does not exit
			// here, so the method returns to its caller.
			if(mdnDBId>0)
			{
				System.out.println(mdnDBId);
			}
			else
			{
				System.err.println(Messages.getString("repcli.print_no_mdn_found"));
				System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
			}
		}
		catch (RemoteException ex)
		{
			System.err.println("Error: Remote Exception:" + ex.getMessage());
			System.exit(ERROR_CODES.REMOTE_EXCEPTION.getCode());
		}
		catch (RepException ex)
		{
			System.err.println("Error: " + ex.getMessage());
			System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
		}

		return;
	}

	/**
	 * Takes an MMR snapshot of the named publication into the node pubHostDBId.
	 */
	public static void doMMRSnapshot(String repsvrfile,String pubName,long pubHostDBId,boolean suppressVersionInfo,boolean verboseSnapshotOutput)
	{
		RepSvrInfo info = Commons.getServerFileContents(repsvrfile,true);
		boolean isValidPubHostID = false;

		checkPublicationServiceAvailability(info);
		PublicationServiceProxy proxy = null;

		try
		{
			proxy = authenticatePubService(info);

			long pubID = proxy.getPublicationId(pubName);
			
			PublicationNode node = proxy.getPublicationNode(pubID);
			
			if(node == null)
			{
				System.err.println("Error: Publication data not available.");
				System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
			}
			
			// targetDBMode starts as the publication's mode and is replaced by the mode of the
			// node whose ID equals pubHostDBId. That node must exist, and it must not be the MDN.
			PublicationDatabaseNode [] pubDBNodes = proxy.getPublicationDatabaseNodes();
			int targetDBMode = node.getDbMode();
			for(int i = 0;i<pubDBNodes.length;i++)
			{
				PublicationDatabaseNode pubDBNode = pubDBNodes[i];
				if(pubDBNode.getPubDBId() == pubHostDBId)				
				{
					if(pubDBNode.isMDN())
					{	
						System.err.println(Messages.getString("repcli.mmr_mdn_db_id_snapshot"));
						System.exit(ERROR_CODES.INVALID_COMMAND.getCode());						
					}
					
					isValidPubHostID = true;	
					targetDBMode = pubDBNode.getDbMode();
					break;
				}
			}
			
			if(!isValidPubHostID)
			{
				System.err.println(Messages.getString("repcli.mmr_non_existent_pub_host_db_id"));
				System.exit(ERROR_CODES.INVALID_COMMAND.getCode());				
			}				

			// The snapshot uses the publication's database mode and IDs but targets pubHostDBId. A
			// RemoteSnapshotCallbackImpl is passed only for verbose output. Success exits with
			// status 0.
			boolean success = proxy.takeMMRSnapShot(node.getDbMode(),pubName,node.getPubID(),pubHostDBId,
													node.getPublicationDBId(),verboseSnapshotOutput?
													new RemoteSnapshotCallbackImpl():null,null,suppressVersionInfo,targetDBMode);
			
			if(success)
			{
				System.out.println(Messages.getString("repcli.snapshot_success"));
				System.exit(0);
			}
			else
			{
				System.err.println("Error: Snapshot failed.");
				System.exit(ERROR_CODES.GENERAL_ERROR.getCode());				
			}
		}
		catch (RemoteException ex)
		{
			System.err.println("Error: Remote Exception:" + ex.getMessage());
			System.exit(ERROR_CODES.REMOTE_EXCEPTION.getCode());
		}
		catch (RepException ex)
		{
			System.err.println("Error: " + ex.getMessage());
			System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
		}		
	}

	private static boolean isAllSyncFailed(RepConstants.REPLICATION_STATUS[] repStatus)
	{
		// True unless at least one entry is SUCCESS, so an empty array also counts as all failed.
		// Example: [FAILED, SUCCESS] gives false, and [FAILED, FAILED] gives true.
		boolean allFailed = true;
		for(int i=0;i<repStatus.length;i++)
		{
			if(repStatus[i] == RepConstants.REPLICATION_STATUS.SUCCESS)
			{
				allFailed = false;
				break;
			}
		}
		
		return allFailed;
	}
	
	public static void doMMRSynchronize(String repsvrfile, String pubName)
	{
		RepSvrInfo info = Commons.getServerFileContents(repsvrfile,true);

		checkPublicationServiceAvailability(info);
		
		PublicationServiceProxy proxy = null;
		try
		{
			proxy = authenticatePubService(info);

			long pubID = proxy.getPublicationId(pubName);
			
			PublicationNode node = proxy.getPublicationNode(pubID);
			
			if(node == null)
			{
				System.err.println("Error: Publication data not available.");
				System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
			}
			
			// printPubDBIds with printDetails false only counts publication databases, and that
			// call reads the server file and authenticates a second time. A count of exactly 1 is
			// rejected here; the MMR count check below covers the remaining cases.
			if(printPubDBIds(repsvrfile,false) == 1/*single pub db node*/)
			{
				System.err.println(Messages.getString("repcli.mmr_sync_need_multiple_nodes"));
				System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
			}
			
			PublicationDatabaseNode[] pubDBNodes = proxy.getPublicationDatabaseNodes();
			
			// Counts the nodes in the MMR group. Synchronizing needs at least two of them.
			int mmrNodeCount = 0;

            for (int i = 0; i < pubDBNodes.length; i++)
			{
				PublicationDatabaseNode pubDBNode = pubDBNodes[i];
				if(pubDBNode.getRepGroup() == RepConstants.REPLICATION_GROUP.MMR)
				{
					mmrNodeCount++;
				}
			}
			
			if(mmrNodeCount<=1)
			{
				System.err.println(Messages.getString("repcli.mmr_sync_need_multiple_nodes"));
				System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
			}
			
			// The status array is reduced to one of three outcomes: all failed, some FAILED, or
			// success. Both failure outcomes print to stdout and exit with GENERAL_ERROR.
			RepConstants.REPLICATION_STATUS[] repStatus = proxy.synchronize(node.getDbMode(), pubName, RepConstants.REPLICATION_GROUP.MMR);
			
			if(isAllSyncFailed(repStatus))
			{
					System.out.println(Messages.getString("mmr.sync.failed.all"));
					System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
			}
			else if(Arrays.asList(repStatus).contains(RepConstants.REPLICATION_STATUS.FAILED))
			{
				System.out.println(Messages.getString("mmr.sync.failed.partial"));
				System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
			}
			else
			{
				System.out.println(Messages.getString("mmr.sync.success"));	
			}
		}
		catch(RepException rep_exc)
		{
			System.err.println("Error: "+rep_exc.getMessage());
			System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
		}
		catch (RemoteException rx)
		{
			// A remote failure prints the GE036 message instead of the exception text.
			System.err.println(Messages.getString("GE036"));
			System.exit(ERROR_CODES.REMOTE_EXCEPTION.getCode());
		}		
		
		return;		
	}

	/**
	 * Prints one colon-separated line per publication database, under a header chosen by isMMR.
	 */
	public static void printPubDBIdsDetails(String repsvrfile, boolean isMMR)
	{
		RepSvrInfo info = Commons.getServerFileContents(repsvrfile, true);

		checkPublicationServiceAvailability(info);
		
		PublicationServiceProxy proxy = null;

		try
		{
			proxy = authenticatePubService(info);
			/* reads all publication databases */
			String[][] data = proxy.getPublicationDBMSSources(true);
			if(data != null)
			{
				if(data.length > 0)
				{
					// The non-MMR format joins every field except the last two; the MMR format
					// joins all of them. Each field is followed by a colon. Example: a five-field
					// row a,b,c,d,e becomes "a:b:c:" in this branch before the clean-up below.
					if(isMMR == false)
					{
						System.out.println("id:host:port:database|sid:user");
						
						for (int i = 0; i < data.length; i++)
						{
							String[] subdata = data[i];
							String displayString = "";
						
							for(int j=0; j<=subdata.length-3; j++)
							{
								displayString += subdata[j] + ":";
							}
							
							// Removes a boolean field. If "false:" occurs after position 0, every
							// "false:" is removed; otherwise every "true:" is removed. The
							// trailing colon is then cut. Example: "3:h:5432:db:u:false:" becomes
							// "3:h:5432:db:u".
							if(displayString.indexOf("false:") > 0)
								displayString = displayString.replaceAll("false:", "");
							else
								displayString = displayString.replaceAll("true:", "");
							
							displayString = displayString.substring(0, displayString.length() - 1);							
							System.out.println(displayString);
						}
					}
					else
					{
						System.out.println("id:host:port:database|sid:user:nodepriority");

						for (int i = 0; i < data.length; i++)
						{
							String[] subdata = data[i];
							String displayString = "";
							
							for(int j=0; j<=subdata.length-1; j++)
							{
								displayString += subdata[j] + ":";
							}
							
							// Same clean-up as the non-MMR branch. Here all fields were joined, so
							// the last field stays in the line.
							if(displayString.indexOf("false:") > 0)
								displayString = displayString.replaceAll("false:", "");
							else
								displayString = displayString.replaceAll("true:", "");
							
							displayString = displayString.substring(0, displayString.length() - 1);							
							System.out.println(displayString);
						}
					}
				}
				else
				{
					System.err.println("Error: No publication database ids found.");
					System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
				}
			}
			else
			{
				System.err.println("Error: No publication database ids found.");
				System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
			}
		}
		catch (RemoteException ex)
		{
			System.err.println("Error: Remote Exception:" + ex.getMessage());
			System.exit(ERROR_CODES.REMOTE_EXCEPTION.getCode());
		}
		catch (RepException ex)
		{
			System.err.println("Error:" + ex.getMessage());
			System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
		}

		return;
	}

    public static void printPublishedTables(String repsvrfile, String pubName) {
        PublicationServiceProxy proxy = null;
        RepSvrInfo info = Commons.getServerFileContents(repsvrfile, true);
        checkPublicationServiceAvailability(info);
        try {
            proxy = authenticatePubService(info);
            long pubID = proxy.getPublicationId(pubName);
            PublicationNode pubNode = proxy.getPublicationNode(pubID);
            if (pubNode == null) {
                System.err.println("Error: Publication data not found: " + pubName);
                System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
            }
            // true asks for schema-qualified names, and each name prints on its own line. An empty
            // list prints nothing and the method returns normally.
            List<String> schemaQualTables = proxy.getPublishedTablesNames(pubNode.getDbMode(), pubID, true);
            for (int i = 0; i < schemaQualTables.size(); i++) {
                System.out.println(schemaQualTables.get(i));
            }
        } catch (RemoteException ex) {
            System.err.println("Error: Remote Exception:" + ex.getMessage());
            System.exit(ERROR_CODES.REMOTE_EXCEPTION.getCode());
        } catch (RepException ex) {
            System.err.println("Error:" + ex.getMessage());
            System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
        }
    }

    /**
     * Configures or removes the cleanup job of one publication database. runCleanupJob true
     * creates a schedule from the first non-zero interval; false removes the job.
     */
    public static void configureCleanupJob(Long dbid, String repsvrfile, boolean runCleanupJob, Integer hourlyTime,
            Integer dailyTime, String[] weeklyTime, Integer minutelyTime, String cronExpression) {
        PublicationServiceProxy proxy = null;
        RepSvrInfo info = Commons.getServerFileContents(repsvrfile, true);
        String[][] publicationList = null;
        RepConstants.REPLICATION_GROUP replicationGroup = RepConstants.REPLICATION_GROUP.SMR;
        checkPublicationServiceAvailability(info);

        try {
            proxy = authenticatePubService(info);
            // A missing job configuration is an error only for removal. Creating a job goes ahead
            // when none exists.
            int dbMode = proxy.getDatabaseMode(dbid);
            PublicationServerPreference publicationServerPreference = proxy.getCleanupJobConfiguration(dbMode, dbid);
            if (publicationServerPreference == null && !runCleanupJob) {
                System.err.println("Error: A cleanup job is not configured for the given Publication database.");
                System.exit(ERROR_CODES.PUBLICATION_SERVICE_FAILURE.getCode());
            }
            // Every publication on the database is checked, and a single WAL-based one makes the
            // whole command inapplicable. A null or empty list exits with the no-publication
            // message.
            publicationList = proxy.getPublicationList(dbid, false);
            if (publicationList != null && publicationList.length != 0) {
                for (String[] arrPublication : publicationList) {
                    PublicationNode pubNode = proxy.getPublicationNode(Long.parseLong(arrPublication[3]));
                    // Publications using WAL decoder are not applicable for
                    // cleanup
                    if (pubNode.getChangesetLogMode() == RepConstants.CHANGESET_LOG_MODE.WAL) {
                        System.err.println(Messages.getMessage("repcli.command_not_applicable",
                                new Object[]{arrPublication[2]}));
                        System.exit(ERROR_CODES.COMMAND_NOT_APPLICABLE.getCode());
                    }
                }
            } else {
                System.err.println(Messages.getString("error_no_pub_job_schedule"));
                System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
            }
            // Get the replication type SMR or MMR by looking at the publication
            // database list.
            PublicationDatabaseNode[] pubDBNodes = proxy.getPublicationDatabaseNodes();
            // The group defaults to SMR and takes the node's group only when the ID matches a
            // registered node.
            for (PublicationDatabaseNode pubDBNode : pubDBNodes) {
                if (pubDBNode.getPubDBId() == dbid) {
                    replicationGroup = pubDBNode.getRepGroup();
                    break;
                }
            }

            // SMR needs at least one publication on the database whose rep type is T. Otherwise
            // the snapshot-only message is printed and the command exits.
            if (replicationGroup == RepConstants.REPLICATION_GROUP.SMR) {
                boolean isTransactionalPublication = false;
                for (String[] arrPublication : publicationList) {
                    long pubID = Long.parseLong(arrPublication[3]);
                    PublicationNode pubNode = proxy.getPublicationNode(pubID);
                    if (pubNode.getRepType().equalsIgnoreCase("T")) {
                        isTransactionalPublication = true;
                        break;
                    }
                }
                if (!isTransactionalPublication) {
                    System.err.println(Messages.getString("error_snapshot_only_pub_job_schedule"));
                    System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
                }
            }

            if (runCleanupJob) {
                int time = -1;
                String day = null;
                RepConstants.JOB_CLEANUP optionId = RepConstants.JOB_CLEANUP.NO_SELECTEION;
                // The first non-zero value wins, in the order minutely, hourly, daily, then weekly
                // and cron. Example: minutelyTime 0 and hourlyTime 15 give HOURLY with time 15,
                // even if dailyTime is also set. With nothing set, the option stays NO_SELECTEION
                // with time -1 and a null day.
                if (minutelyTime != 0) {
                    time = minutelyTime.intValue();
                    optionId = RepConstants.JOB_CLEANUP.MINUTELY;
                } else if (hourlyTime != 0) {
                    time = hourlyTime.intValue();
                    optionId = RepConstants.JOB_CLEANUP.HOURLY;
                } else if (dailyTime != 0) {
                    time = dailyTime.intValue();
                    optionId = RepConstants.JOB_CLEANUP.DAILY;
                } else if (weeklyTime != null) {
                    // weeklyTime is read as a pair: element 0 is the day text and element 1 an
                    // integer time.
                    day = weeklyTime[0];
                    time = Integer.parseInt(weeklyTime[1]);
                    optionId = RepConstants.JOB_CLEANUP.WEEKDAY;
                } else if (cronExpression != null) {
                    // CRON_EXPRESSION is chosen only when no interval is set. time stays -1, and
                    // the expression travels in the preference object.
                    optionId = RepConstants.JOB_CLEANUP.CRON_EXPRESSION;
                }
                // create job with parameter values
                proxy.configureCleanupJob(dbMode, dbid,
                        new PublicationServerPreference(optionId, day, time, cronExpression), replicationGroup);
                System.out.println(Messages.getString("repcli.cln_job_conf"));
                // Returns after configuring, so the removal code below is skipped.
                return;
            } else if (replicationGroup == RepConstants.REPLICATION_GROUP.MMR) {
                // handling non-existence of job separately
                for (String[] pubInfo : publicationList) {
                    // For MMR removal, any publication row of exactly four columns with no job
                    // named dbid + "_mmr_cleanup" (for ID 5, "5_mmr_cleanup") ends the command
                    // before removal is tried.
                    if (pubInfo != null && pubInfo.length == 4 && !proxy.isJobScheduled(dbid + "_mmr_cleanup")) {
                        System.err.println(Messages.getMessage("repcli.no_job_exist_rem", new Object[]{dbid}));
                        System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
                    }
                }
            }
            // remove cleanup job
            proxy.removeCleanupJob(dbMode, dbid, replicationGroup);
            // Reached when runCleanupJob is false: the removal just above ran for SMR or MMR after
            // the checks passed.
            System.out.println(Messages.getString("repcli.cln_job_rem"));
        } catch (RemoteException ex) {
            System.err.println("Error: Remote Exception:" + ex.getMessage());
            System.exit(ERROR_CODES.REMOTE_EXCEPTION.getCode());
        } catch (RepException ex) {
            System.err.println("Error: " + ex.getMessage());
            System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
        }
    }

    /**
     * Removes a publication database. It refuses an MDN while other MMR nodes remain, and offers a
     * forced removal when the target cannot be reached.
     */
    public static void removePubDB(String repsvrfile, Long dbId) {
        PublicationServiceProxy proxy = null;
        final RepSvrInfo info = Commons.getServerFileContents(repsvrfile, true);
        RepConstants.REPLICATION_GROUP replicationGroup = RepConstants.REPLICATION_GROUP.SMR;
        checkPublicationServiceAvailability(info);

        int dbmode = -1;
        try {
            proxy = authenticatePubService(info);

            // The group stays SMR unless the ID matches an MMR node. An empty node list exits.
            PublicationDatabaseNode[] pubDBNodes = proxy.getPublicationDatabaseNodes();
            if (pubDBNodes.length > 0) {
                for (PublicationDatabaseNode pubDBNode : pubDBNodes) {
                    if (pubDBNode.getPubDBId() == dbId && pubDBNode.getRepGroup() == RepConstants.REPLICATION_GROUP.MMR) {
                        replicationGroup = RepConstants.REPLICATION_GROUP.MMR;
                        break;
                    }
                }
            } else {
                System.err.println("Error: No Publication database is registered with the Publication server.");
                System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
            }

            // dbmode is read before removal so the connection-failure retry in the catch block can
            // reuse it.
            dbmode = proxy.getDatabaseMode(dbId);

            // An MDN cannot be removed while other MMR nodes remain.
            if (replicationGroup == RepConstants.REPLICATION_GROUP.MMR) {
                int mmrDBNodeCount = 0;
                boolean isMDN = false;
                // An MDN may be removed only as the last MMR node. Example: with three MMR nodes,
                // removing the MDN is refused; with only the MDN left, the count is 1 and removal
                // goes ahead.
                for (PublicationDatabaseNode pubDBNode : pubDBNodes) {
                    if (pubDBNode.getRepGroup() == RepConstants.REPLICATION_GROUP.MMR) {
                        mmrDBNodeCount++;
                        if (pubDBNode.isMDN() && pubDBNode.getPubDBId() == dbId) {
                            isMDN = true;
                        }
                    }
                }
                if (mmrDBNodeCount > 1 && isMDN) {
                    System.err.println(Messages.getString("repcli.mmr_mdn_delete_node"));
                    System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
                }
            }
            // remove Publication database
            proxy.removePubDB(dbmode, dbId, true, replicationGroup, true);
            System.out.println(Messages.getString("repcli.pub_db_rem"));
        } catch (RemoteException ex) {
            System.err.println("Error: Remote Exception:" + ex.getMessage());
            System.exit(ERROR_CODES.REMOTE_EXCEPTION.getCode());
        } catch (RepException ex) {
            // The normal removal passes true as its last flag. A ConnectionFailureException starts
            // a Y/N prompt on standard input, and only a Y (trimmed, any case) retries removePubDB
            // with that flag false. Any other answer returns normally without printing a result.
            if (ex instanceof ConnectionFailureException) {
                Scanner sc = null;
                try {
                    // Target node is unreachable: ask whether to remove it anyway.
                    System.out.println(Messages.getString("pub_remove_db_target_node_down") + "(Y/N)");
                    sc = new Scanner(System.in);
                    String option = sc.nextLine();
                    if (option != null && option.trim().equalsIgnoreCase("Y")) {
                        // proxy is still null only if the failure came before authentication
                        // finished. In that case nothing is retried.
                        if (proxy != null) {
                            proxy.removePubDB(dbmode, dbId, true, replicationGroup, false);
                        }
                    }
                } catch (RemoteException | RepException exp) {
                    System.err.println("Error:" + exp.getMessage());
                    System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
                }
            } else {
                System.err.println("Error:" + ex.getMessage());
                System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
            }
        }
    }

    /**
     * This method will print all tables and views names which can be added in a Publication.
     *
     * @param repsvrfile Server file
     * @param dbid Publication database id
     */
    public static void printTablesAndViewsForCreatePublication(String repsvrfile, Long dbid) {
        PublicationServiceProxy proxy = null;
        RepSvrInfo info = Commons.getServerFileContents(repsvrfile, true);
        checkPublicationServiceAvailability(info);
        try {
            proxy = authenticatePubService(info);
            int dbmode = proxy.getDatabaseMode(dbid);
            String[][] tablesList = proxy.getTablesForCreate(dbmode, dbid);
            // deepToString renders rows as [[name, FLAG], ...]. If TRUE appears past index 1,
            // every ", TRUE" is removed; otherwise every ", FALSE" is removed. Example:
            // [[public.emp, TRUE]] prints as [[public.emp]].
            String displayString = Arrays.deepToString(tablesList);
            if (displayString.indexOf("TRUE") > 1) {
                displayString = displayString.replaceAll(", TRUE", "");
            } else {
                displayString = displayString.replaceAll(", FALSE", "");
            }
            // deepToString turns a null array into the text "null", which is why that string
            // counts as no tables available.
            if (displayString != null && (!displayString.isEmpty()) && !displayString.equalsIgnoreCase("null")) {
                System.out.println(displayString);
            } else {
                System.out.println("No table available for publication");
            }
        } catch (RemoteException ex) {
            System.err.println("Error: Remote Exception:" + ex.getMessage());
            System.exit(ERROR_CODES.REMOTE_EXCEPTION.getCode());
        } catch (RepException ex) {
            System.err.println("Error:" + ex.getMessage());
            System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
        }
    }

	/**
	 * Add tables to a publication
	 * @param repsvrfile - replication server file
	 * @param pubName - publicaton name to which tables needs to be added
	 */
	public static void addTablestoPublication(String repsvrfile, String pubName, String[] tablesOrSchemas, boolean allTables, 
			String[] viewsOrSchemas, boolean allViews, String[] tablesfilterclause, String[] viewsfilterclause, 
			String[] enableFiltersValues, Conflict.RESOLUTION_STRATEGY defaultConflictResolution, 
			Conflict.RESOLUTION_STRATEGY defaultStandbyConflictResolution, String[] tableConflictResolutions, 
			String[] standbyTableConflictResolutions, boolean replicateTableSchema, boolean initialSnapshot, 
			boolean skipTableValidation)
	{
		RepSvrInfo info = Commons.getServerFileContents(repsvrfile, true);

		// check availability of publication service ...
		checkPublicationServiceAvailability(info);
		try
		{
			//check if the user credentials are valid i.e. has permissions to add tables ...
			PublicationServiceProxy proxy = authenticatePubService(info);
			// The publication node supplies the group, the publication database ID and the mode
			// used below. A missing node exits.
			long pubID = proxy.getPublicationId(pubName);
			// Fetch Publication object for the specified publication
			PublicationNode pubNode = proxy.getPublicationNode(pubID);
			if (pubNode == null)
			{
				System.err.println("Error: Publication data not found: "+pubName);
				System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
			}
			RepConstants.REPLICATION_GROUP replicationGroupType = pubNode.getRepGroup();
			Long pubDbId = pubNode.getPublicationDBId();
			int dbMode = proxy.getDatabaseMode(pubDbId);
			
			// MMR publications take no views, so both -allviews and a non-empty view list are
			// rejected.
			if (replicationGroupType == RepConstants.REPLICATION_GROUP.MMR && (allViews || !allViews && viewsOrSchemas.length != 0))
	        {
	            System.err.println(Messages.getString("repcli.mmr_no_views_switch"));
	            System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
	        }

			String repType = pubNode.getRepType();

			String[] tables, views;

			/* tables/views added already and tables/views that can be added */
			if (skipTableValidation) {
				// With skipTableValidation, the given names go through unchecked. Otherwise they
				// are checked against getTablesForCreate, and the all-tables and all-views
				// switches turn the given names into schema filters. Example: -alltables with
				// schemas [hr] keeps only TABLE rows in schema hr.
				tables = tablesOrSchemas;
				views = viewsOrSchemas;
			}
			else
			{
				// Each row of tablesForCreate holds a candidate name and a TABLE or VIEW type in
				// column 1. An empty list exits, since nothing could be validated or selected.
				String[][] tablesForCreate = proxy.getTablesForCreate(dbMode, pubDbId);
				if (tablesForCreate == null || tablesForCreate.length == 0)
				{
					System.err.println(Messages.getString("repcli.pub_table_not_found"));
					System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
				}

				/* get the list of tables or the given schemas(tables) */
				if (!allTables) {
					// Explicit names are validated only when some were given. An empty array
					// passes through unchanged.
					tables = tablesOrSchemas;
					/* validate user specified tables/schemas ... */
					if (tables.length > 0 && !areTablesValidForPublication(tables, tablesForCreate)) {
						System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
					}
				} else {
					// With -alltables, tablesOrSchemas is read as a schema filter, and an empty
					// array selects every eligible table.
					tables = getEligibleTables(tablesOrSchemas, tablesForCreate);
				}

				/* get the list of views or the given schemas(views) */
				if (!allViews) {
					views = viewsOrSchemas;
					/* validate user specified views/schemas ... */
					if (views.length > 0 && !areViewsValidForPublication(views, tablesForCreate)) {
						System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
					}
				} else {
					views = getEligibleViews(viewsOrSchemas, tablesForCreate);
				}
                
			}
			 
			// fill the table name and table type ...
                
			String[][] tablesViews = null;
			// Views are kept only when the rep type is s. For any other type they are dropped and
			// the array holds tables only. Views go after the tables, so table i is row i and view
			// j is row tables.length + j.
			if ("s".equalsIgnoreCase(repType)){
				tablesViews = new String[tables.length+views.length][2];
				for (int i = tables.length,j=0; i < tablesViews.length; i++,j++)
				{
					tablesViews[i][0] = views[j];
					tablesViews[i][1] = "VIEW";
				}
			}else{
				tablesViews = new String[tables.length][2];
			}
			
			// Tables fill rows 0 to tables.length - 1 with type TABLE. This loop runs for both rep
			// types.
			for (int i = 0; i < tables.length; i++)
			{
				tablesViews[i][0] = tables[i];
				tablesViews[i][1] = "TABLE";
			}

			// read tables and views filter clause
			ArrayList<TableFilter> filterList = new ArrayList<TableFilter>();
			String[] tableViewsFilterClause = new String[tablesViews.length];
			if (tablesfilterclause != null){
				for (int i = 0; i < tablesfilterclause.length; i++)
				{
					String filterClauseStr = tablesfilterclause[i];
					// Each clause is parsed into a name or ordinal, a filter name and the clause
					// text. A null result means getFilterClause has already printed the syntax
					// error.
					FilterClausePOJO filterClause = getFilterClause(filterClauseStr);
					if(filterClause==null)
						System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
					String indexOrTableName = filterClause.getIndexorTableName();
					String filterName = filterClause.getFilterName();
					String clause = filterClause.getFilter();
					int tableIndex = -1;
					TableFilter tabelFilter = null;
					// Ordinals are 1-based positions in the tables array and are refused with
					// -alltables. Example: with tables [hr.emp, hr.dept], "2:f_dept:id > 0" yields
					// a filter on hr.dept, while "3:..." or "0:..." exits with INVALID_COMMAND.
					if(isInteger(indexOrTableName)){
						
						if (allTables)
                        {
                            System.err.println("Error: Invalid table filter clause syntax encountered: " + filterClauseStr + ".\n" + "Ordinals (deprecated) are not allowed when -alltables option is used. " + "Expected: [tableName:filterName:clause]\n");
                            System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
                        }
						try
						{
							tableIndex = Integer.parseInt(indexOrTableName);
						}
						catch(NumberFormatException nfe)
						{
							System.err.println("Error: Invalid table filter clause syntax encountered: "
								+tablesfilterclause[i]+". Expected: [index:filterName:clause]");
							System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
						}
						if (tableIndex > 0 && tableIndex <= tables.length)
							tableViewsFilterClause[tableIndex - 1] = clause;
						else
						{
							System.err.println("WARNING: Invalid index " + tableIndex + " for table, ignoring clause...\n");
							System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
						}
						tabelFilter = new TableFilter(tablesViews[tableIndex-1][0],filterName,clause);
						
					}else{
						// A named table must appear exactly, case included, among the tables being
						// added.
						if(Arrays.asList(tables).contains(indexOrTableName))
									tabelFilter = new TableFilter(indexOrTableName,filterName,clause);
            			else{
						
                            System.err.println("Error: Table " + "\"" + indexOrTableName + "\" specified " + "in -tablesfilterclause " + "(" + "\"" + filterClauseStr + "\"" + ") does not belong to tables added to the publication.\n");
							System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
						}		
					}				
					// Filters are collected in clause order: table clauses first, then view
					// clauses.
					filterList.add(tabelFilter);					
					
				}
			}
			if(viewsfilterclause != null){
				for (int i = 0; i < viewsfilterclause.length; i++)
				{
					String filterClauseStr = viewsfilterclause[i];
					FilterClausePOJO filterClause = getFilterClause(filterClauseStr);
					if(filterClause==null)
						System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
					String indexOrViewName = filterClause.getIndexorTableName();
					String filterName = filterClause.getFilterName();
					String clause = filterClause.getFilter();
					int viewIndex = -1;
					TableFilter tabelFilter = null;
					if(isInteger(indexOrViewName)){
						
						// -allviews forbids ordinals just as -alltables does for tables. View
						// ordinals count from 1 within the views array.
						if (allViews)
                        {
                            System.err.println("Error: Invalid table filter clause syntax encountered: " + filterClauseStr + ".\n" + "Ordinals (deprecated) are not allowed when -allviews option is used. " + "Expected: [tableName:filterName:clause]\n");
                            System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
                        }
						try
						{
							viewIndex = Integer.parseInt(indexOrViewName);
						}
						catch(NumberFormatException nfe)
						{
							System.err.println("Error: Invalid table filter clause syntax encountered: "
								+viewsfilterclause[i]+". Expected: [index:filterName:clause]");
							System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
						}
						if (viewIndex > 0 && viewIndex <= views.length)
							tableViewsFilterClause[tables.length + viewIndex - 1] = clause;
						else
						{
							System.err.println("WARNING: Invalid index " + viewIndex + " for view, ignoring clause...\n");
							System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
						}
						tabelFilter = new TableFilter(views[viewIndex-1],filterName,clause);
						
					}else{
						// A named view must appear exactly among the views being added.
						if(Arrays.asList(views).contains(indexOrViewName))
            				tabelFilter = new TableFilter(indexOrViewName,filterName,clause);
            			else{
						
                            System.err.println("Error: View " + "\"" + indexOrViewName + "\" specified " + "in -viewsfilterclause " + "(" + "\"" + filterClauseStr + "\"" + ") does not belong to views added to the publication.\n");
							System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
						}		
					}				
					filterList.add(tabelFilter);					
					
				}
			}

			//check if specified filter names aren't duplicate
			TableFilter[] allTableFilters = proxy.getAllTablesFilter(pubNode.getDbMode(),pubID,-1L);
			// Filter names must be unique across the publication. Existing names seed the set, and
			// a new name already in it, or repeated within this command, ends the command.
			Set<String> filtersForAddedTables = new HashSet<String>();
            for (TableFilter tableFilter : allTableFilters)
            {
                filtersForAddedTables.add(tableFilter.getFilterName());
            }
            for (TableFilter tableFilter : filterList)
            {
                if (!filtersForAddedTables.add(tableFilter.getFilterName()))
                {
                    System.err.println(Messages.getMessage("repcli.addtablestopub_enablefilers_duplicate_filter_name", new Object[]
                    {
                        tableFilter.getFilterName()
                    }));
                    System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
                }
            }

 			//get SMR / MMR filter maps based on filtername ...
 			Map<String,List<TableFilter>> subscriptionFiltersMap = null;
			Map<Long,List<TableFilter>> dbIdFiltersMap = new HashMap<Long,List<TableFilter>>();
			// -enablefilters values are checked now, before the tables are added. They are mapped
			// by filter name because the new filters have no IDs yet. SMR targets subscriptions;
			// MMR targets non-MDN database IDs.
			if(enableFiltersValues != null) 
            {
                if (replicationGroupType == RepConstants.REPLICATION_GROUP.SMR)
                {
                	List<String> pubSubNameList = proxy.getPubSubNameList(pubID);
					subscriptionFiltersMap = getFiltersToEnableForSMRCase(
                			enableFiltersValues, filterList, pubSubNameList);
					if(subscriptionFiltersMap == null)
						System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
                }
                else if (replicationGroupType == RepConstants.REPLICATION_GROUP.MMR)
                {
                	List<Long> nonMdnDbIdsList = proxy.getAllNonMdnDbIdsList(pubID);
					dbIdFiltersMap = getFiltersToEnableForMMRCase(
                			enableFiltersValues, filterList, nonMdnDbIdsList);
					if(dbIdFiltersMap == null)
						System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
                }
            }

			// For SMR the array keeps one null slot per table. For MMR every slot gets a primary
			// strategy (from per-table clauses or the default), and then a standby strategy in the
			// same way.
			ConflictOption[] tableConflictOptions = new ConflictOption[tables.length];
			if (replicationGroupType.equals(RepConstants.REPLICATION_GROUP.MMR))
			{
				
				if (tableConflictResolutions != null && tableConflictResolutions.length > 0)
				{	
				// false marks the call as coming from adding tables, which only changes the
				// wording of the unknown-table message.
				tableConflictOptions = getConflictResolutionOptions(tableConflictResolutions, 
					defaultConflictResolution, tables, allTables, false);
				if (tableConflictOptions==null)
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode()); 
				}
				else 
				{
					for (int j=0; j < tables.length; j++)
					{
						tableConflictOptions[j] = new ConflictOption();
						tableConflictOptions[j].setResolutionStrategy(defaultConflictResolution);
					}
				}
				// setStandbyConflictResolution writes into the options filled just above, so the
				// primary step has to come first.
				if (standbyTableConflictResolutions != null && standbyTableConflictResolutions.length > 0)
				{	
				boolean result = setStandbyConflictResolution(standbyTableConflictResolutions, defaultStandbyConflictResolution,
					tables, tableConflictOptions, allTables);
				
				if (!result)
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode()); 
				}
				else
				{
					for (int j=0; j < tables.length; j++)
					{
						tableConflictOptions[j].setStandByResolutionStrategy(defaultStandbyConflictResolution);
					}
				}
			}

			System.out.println("Tables:"+Arrays.deepToString(tablesViews));			
			System.out.println("Filter clause:"+Arrays.deepToString(filterList.toArray()));

			if (replicationGroupType.equals(RepConstants.REPLICATION_GROUP.MMR))
			{
				StringBuilder displayConflictResolution = new StringBuilder();
				StringBuilder displayBackupConflictResolution = new StringBuilder();
				for (int i = 0; i < tables.length; i++)
				{
					// The strategies are joined with ", " and the last two characters are cut when
					// printing.
					displayConflictResolution.append(tableConflictOptions[i].getResolutionStrategy().toString()).append(", ");
					displayBackupConflictResolution.append(tableConflictOptions[i].getStandByResolutionStrategy().toString()).append(", ");
				}
				if (tables.length > 0)
				{
					System.out.println(Messages.getString("repcli.conf_res_option") + "[ " + displayConflictResolution.substring(0, displayConflictResolution.length()-2) + " ]");
					System.out.println(Messages.getString("repcli.backup_conf_res_option") + "[ " + displayBackupConflictResolution.substring(0, displayBackupConflictResolution.length()-2) + " ]");
				}
			}
			// Add tables to the publication
			
			proxy.addTablesToPublication(pubNode.getDbMode(), pubID,
					pubNode.getPublicationDBId(), tablesViews, tableConflictOptions,
					filterList.toArray(new TableFilter[filterList.size()]), replicationGroupType, allTables);
			 
           	// After the add, filters are fetched again so each named filter can be matched by
           	// table and filter name to its server-assigned ID. The filters are then enabled per
           	// subscription or per database through enableDisableFilters, reusing the open proxy.
           	if(enableFiltersValues != null)
           	{
				allTableFilters = proxy.getAllTablesFilter(pubNode.getDbMode(),pubID,-1L);
				if(replicationGroupType == RepConstants.REPLICATION_GROUP.SMR)
				{
					Map<String,List<Long>> subscriptionFilterIdsMap = convertSubscriptionFiltersMap(subscriptionFiltersMap, allTableFilters);
					for (String subName : subscriptionFilterIdsMap.keySet())
		            {
		                List<Long> filterIds = subscriptionFilterIdsMap.get(subName);
		                enableDisableFilters(proxy,null,null,subName, filterIds, true);
		            }
				}else if(replicationGroupType == RepConstants.REPLICATION_GROUP.MMR)
				{
					Map<Long,List<Long>> dbIdFilterIdsMap = convertDbIdFiltersMap(dbIdFiltersMap, allTableFilters);
					for (Long dbId : dbIdFilterIdsMap.keySet())
		            {
		                List<Long> filterIds = dbIdFilterIdsMap.get(dbId);
		                enableDisableFilters(proxy, null, dbId, null, filterIds, true);
		            }
				}
			}

			//Replicate added table if at least one Subscription Node is created for SMR case
            //OR at least one Mirror Node is created for MMR case
			if((replicationGroupType == RepConstants.REPLICATION_GROUP.SMR && proxy.hasSubscriptionDependency(pubNode.getDbMode(), pubID)) ||
					(replicationGroupType == RepConstants.REPLICATION_GROUP.MMR && proxy.getPublicationDatabaseNodes().length > 1))
			{ 
				// Reached only when SMR has a subscription dependency or the MMR cluster has more
				// than one publication database node. The messages only say which of schema and
				// snapshot will run.
				if (replicationGroupType == RepConstants.REPLICATION_GROUP.MMR)
				{
					if(replicateTableSchema && initialSnapshot)
						System.out.println("Replicating added table(s) to other Master Nodes...");
					else if(replicateTableSchema && !initialSnapshot)
						System.out.println("Replicating added table schema(s) to other Master Nodes, but skipping initial Snapshot"+
                            	" of the data...");
					else if(!replicateTableSchema && initialSnapshot)	
						System.out.println("Skipping replication of the added table schema(s) to other Master Nodes,"+ 
                            	" but performing initial Snapshot of the data...");
					else if(!replicateTableSchema && !initialSnapshot)
						System.out.println("Skipping replication of the added table schema(s) and initial Snapshot"+
                            	" of the data to other Master Nodes...");
					
				}
				else
				{
					if(replicateTableSchema && initialSnapshot)
						System.out.println("Replicating added table(s) to target Subscription Node(s)...");
					else if(replicateTableSchema && !initialSnapshot)
						System.out.println("Replicating added table schema(s) to target Subscription Node(s), but skipping initial Snapshot"+
                            	" of the data...");
					else if(!replicateTableSchema && initialSnapshot)	
						System.out.println("Skipping replication of the added table schema(s) to target Subscription Node(s),"+ 
                            	" but performing initial Snapshot of the data...");
					else if(!replicateTableSchema && !initialSnapshot)
						System.out.println("Skipping replication of the added table schema(s) and initial Snapshot"+
                            	" of the data to target Subscription Node(s)...");
					
				}
				// With both flags off, nothing is sent to other nodes. Otherwise the tables array,
				// without views, is replicated.
				if(replicateTableSchema || initialSnapshot)
					proxy.replicateAddedPublicationTables(pubNode.getDbMode(), pubID, tables, replicationGroupType, 
							replicateTableSchema, initialSnapshot);  
			}

			System.out.println(Messages.getString("repcli.pub_updated"));
			
		}
		catch (RemoteException re){
            System.err.println("Error: Remote Exception:" + re.getMessage());
            System.exit(ERROR_CODES.REMOTE_EXCEPTION.getCode());
        }
        catch (RepException repex){
            System.err.println("Error: " + repex.getMessage());
            System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
        }
	}

	/**
	 * Cleanup replication history for a given publication.
	 * @param repsvrfile- repserver file
	 * @param pubName - publication name
	 */
	public static void cleanupPubRepHistory(String repsvrfile, String pubName)
	{
		RepSvrInfo info = Commons.getServerFileContents(repsvrfile, true);

		// check availability of publication service ...
		checkPublicationServiceAvailability(info);
		try
		{
			//check if the user credentials are valid ...
			PublicationServiceProxy proxy = authenticatePubService(info);
			// The publication is looked up only to get the mode and ID that the history deletion
			// needs.
			long pubID = proxy.getPublicationId(pubName);
			// Fetch Publication object for the specified publication
			PublicationNode pubNode = proxy.getPublicationNode(pubID);
			if (pubNode == null)
			{
				System.err.println("Error: Publication data not found: "+pubName);
				System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
			}
			//delete publication replication history
			proxy.deletePubRepHistory(pubNode.getDbMode(), pubID);
			System.out.println(Messages.getString("repcli.rep_hist_rem"));
		}
		catch (RemoteException re){
            System.err.println("Error: Remote Exception:" + re.getMessage());
            System.exit(ERROR_CODES.REMOTE_EXCEPTION.getCode());
        }
        catch (RepException repex){
            System.err.println("Error: " + repex.getMessage());
            System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
        }
	}

	/**
	 * Cleanup replication history.
	 * @param repsvrfile- repserver file - used for authentication
	*/
	public static void cleanupAllRepHistory (String repsvrfile)
	{
		RepSvrInfo info = Commons.getServerFileContents(repsvrfile, true);

		// check availability of publication service ...
		checkPublicationServiceAvailability(info);
		// Authenticates only; the delete call that follows takes no publication and clears history
		// on the server as a whole.
		try
		{
			//check if the user credentials are valid ...
			PublicationServiceProxy proxy = authenticatePubService(info);
			//delete replication history
			proxy.deletePubRepHistory();
			System.out.println(Messages.getString("repcli.rep_hist_rem"));
		}
		catch (RemoteException re){
            System.err.println("Error: Remote Exception:" + re.getMessage());
            System.exit(ERROR_CODES.REMOTE_EXCEPTION.getCode());
        }
        catch (RepException repex){
            System.err.println("Error: " + repex.getMessage());
            System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
        }

	}

	/**
	 * cleanup_shadow_table_message_history
	 * 
	 * @param repsvrfile
	 * @param pubName
	 */
	public static void cleanupShadowTablebHistory(String repsvrfile,
			String pubName, String mmrDBIDs ) 
	{
		RepSvrInfo info = Commons.getServerFileContents(repsvrfile, true);
		PublicationServiceProxy proxy = null;

		boolean isSuccessful = false;
		// The group defaults to SMR and becomes MMR only when the publication's own database node
		// is in the MMR group.
		RepConstants.REPLICATION_GROUP replicationGroupType = RepConstants.REPLICATION_GROUP.SMR;

		checkPublicationServiceAvailability(info);

		try {
			proxy = authenticatePubService(info);

			long pubID = proxy.getPublicationId(pubName);
			PublicationNode pubNode = proxy.getPublicationNode(pubID);
			if (pubNode == null) {
				System.err.println("Error: Publication data not found: "
						+ pubName);
				System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
			}

			// Check if shadow table message history is not applicable
			if (pubNode.getChangesetLogMode() == RepConstants.CHANGESET_LOG_MODE.WAL) {
				System.err
						.println(Messages.getMessage(
								"repcli.command_not_applicable",
								new Object[] { pubName }));
				System.exit(ERROR_CODES.COMMAND_NOT_APPLICABLE.getCode());
			}

			// Find out if the publication database belongs to an MMR replication group
			PublicationDatabaseNode pubDBNodes[] = proxy
					.getPublicationDatabaseNodes();
			for (PublicationDatabaseNode pubDBNode : pubDBNodes) {
				if (pubDBNode.getPubDBId() == pubNode.getPublicationDBId()
						.longValue()) {
					if (pubDBNode.getRepGroup() == RepConstants.REPLICATION_GROUP.MMR) {
						replicationGroupType = RepConstants.REPLICATION_GROUP.MMR;
						break;
					}
				}
			}
			
			// MMR removes history for each listed database ID and prints a message per ID; SMR
			// removes it for the whole publication in one call. Example: mmrDBIDs "3,4" makes two
			// calls, each ID parsed with Integer.parseInt.
			if (replicationGroupType == RepConstants.REPLICATION_GROUP.MMR) {
				if( mmrDBIDs == null ) {
					System.err.println(Messages
							.getString("repcli.mmr_pub_db_id_switch"));
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
				} else {
					String[] mmrDBID = mmrDBIDs.split("\\,");
					for(int i=0;i<mmrDBID.length;i++) {
						isSuccessful = proxy.removeShadowTableHistoryByPubDB(
								pubNode.getDbMode(), Integer.parseInt(mmrDBID[i]));
						if(isSuccessful) {
							String successMsg = Messages
									.getString("repcli.shad_tab_hist_rem");
							// The per-ID message is the shared success text cut before its last
							// period, so " for DB ID n" can follow it. Example: "Removed." becomes
							// "Removed for DB ID 3".
							successMsg = successMsg.substring( 0, Messages
									.getString("repcli.shad_tab_hist_rem").lastIndexOf(".")); // remove "."
							System.out.println( successMsg + " for DB ID " + mmrDBID[i]);
						} else {
							System.err.println("Error: Unable to remove shadow table history for DB ID " + mmrDBID[i]);
							System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
						}
					}
				}
			} else if (replicationGroupType == RepConstants.REPLICATION_GROUP.SMR ) {
				isSuccessful = proxy.removeShadowTableHistory(
						pubNode.getDbMode(), pubID);
			}
			
			// After the MMR loop this holds the last ID's result, which is true or the loop would
			// have exited, so the general success line also prints.
			if (isSuccessful) {
				System.out.println(Messages.getString("repcli.shad_tab_hist_rem"));				
			} else {
					System.err.println("Error: Unable to remove shadow table history.");
					System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
				}
		}
		catch (RemoteException re) {
			System.err.println("Error: Remote Exception:" + re.getMessage());
			System.exit(ERROR_CODES.REMOTE_EXCEPTION.getCode());
		}
		catch (RepException repex) {
			System.err.println("Error: " + repex.getMessage());
			System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
		}

	}

	/**
	 * removefilter
	 * 
	 * @param repsvrfile
	 * @param pubName
	 */
	public static void removeFilter(String repsvrfile, String pubName,
			String filterId) {

		RepSvrInfo info = Commons.getServerFileContents(repsvrfile, true);
		PublicationServiceProxy proxy = null;
		int filterIdVal = -1;

		checkPublicationServiceAvailability(info);

		try {
			try {
				// The ID is parsed before authentication, so a bad value fails without contacting
				// the service.
				filterIdVal = Integer.parseInt(filterId);
			}
			catch (NumberFormatException numberFormatException) {
				System.err
						.println("Error: Invalid filter ID. Please enter valid integer value.");
				System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
			}

			proxy = authenticatePubService(info);

			PublicationNode pubNode = proxy.getPublicationNode(proxy
					.getPublicationId(pubName));
			
	        // Filters are read for the publication's own database ID.
	        TableFilter[] existingTableFilter = proxy.getAllTablesFilter(
	            pubNode.getDbMode(), pubNode.getPubID(), pubNode.getPublicationDBId());

	        List<TableFilter> tableFilterList = new ArrayList<TableFilter>(
	            Arrays.asList(existingTableFilter));
	        
	        if(tableFilterList.isEmpty()) {
					System.err.println("No filters defined to be removed");
					System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
	        }
	        
	        boolean isFilterFound = false;
			// Drops the first filter whose ID matches. The remaining list is sent back through
			// updateTableFilter as the full set, so the filter is removed by leaving it out.
			// Example: filters [4, 7, 9] and ID 7 send [4, 9].
			for (int i=0;i < tableFilterList.size(); i++) {
				TableFilter tableFilter = tableFilterList.get(i);
				if(tableFilter.getFilterID() == filterIdVal) {
					isFilterFound = true;
					tableFilterList.remove(i);
					break;
				}
			}
			
			if(isFilterFound) {
		        proxy.updateTableFilter(pubNode.getDbMode(), pubNode.getPubID(), 
		            pubNode.getPublicationDBId(),tableFilterList.toArray(new TableFilter[0]));
		        System.out.println("Filter removed successfully");
			} else {
					System.err.println("Filter id is invalid.");
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
			}

		}
		catch (RemoteException ex) {
			System.err.println("Error: Remote Exception:" + ex.getMessage());
			System.exit(ERROR_CODES.REMOTE_EXCEPTION.getCode());
		}
		catch (RepException ex) {
			System.err.println("Error: " + ex.getMessage());
			System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
		}
	}
	
	/**
	 * updatefilter
	 * 
	 * @param repsvrfile
	 * @param pubName
	 * @param arrTableFilterClause
	 */
	public static void updateFilter(String repsvrfile, String pubName,
	    String[] arrTableFilterClause, boolean suppressId)
	{
		// A null clause array is checked before the server file is read.
		if (arrTableFilterClause == null) {
			System.err.println("Error: No filter clause specified.");
			System.exit(ERROR_CODES.INVALID_COMMAND.getCode());			
		}

		RepSvrInfo info = Commons.getServerFileContents(repsvrfile, true);
		PublicationServiceProxy proxy = null;

		checkPublicationServiceAvailability(info);
		try {
			// Every clause is checked before connecting. It needs a colon, exactly two parts when
			// split on a single colon, and an integer before the first colon.
			for (String tableFilterClause : arrTableFilterClause) {
				int delimIndex = tableFilterClause.indexOf(':');
				if (delimIndex == -1) {
					System.err
							.println("Error: Invalid table filter clause syntax encountered: "
									+ tableFilterClause + ". Expected [filterid:clause]\n");
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
				}
				else {
					// The split pattern matches a colon with no colon on either side, so "::"
					// stays inside the clause. Example: "7:amount::int > 10" splits into [7,
					// amount::int > 10], while "7:a:b" has three parts and is refused.
					String tokens[] = tableFilterClause.split("(?<!:):(?!:)");
					if (tokens.length != 2) {
						System.err
								.println("Error: Invalid table filter clause syntax encountered: "
										+ tableFilterClause + ". Expected: [filterid:clause]\n");
						System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
					}

					String index = tableFilterClause.substring(0, delimIndex);

					if (index.length() < 0) {
						System.err
								.println("Error: Invalid table filter clause syntax encountered: "
										+ tableFilterClause + ". Expected: [filterid:clause]\n");
						System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
					}

					try {
						Integer.parseInt(index);
					}
					catch (NumberFormatException iex) {
						System.err
								.println("Error: Invalid table filter clause syntax encountered: "
										+ tableFilterClause + ". Expected: [filterid:clause]");
						System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
					}
					
					// With suppressId, the echo shows only the clause text in brackets and leaves
					// out the ID.
					if(suppressId){
						tableFilterClause = "[" + tableFilterClause.substring(tableFilterClause.indexOf(":") + 1, tableFilterClause.length()) + "]";
					}
					System.out.println("Filter clause:"
							+ tableFilterClause);

				}
			}

			// Authentication waits until every clause has passed the syntax checks and been
			// echoed.
			proxy = authenticatePubService(info);
			PublicationNode pubNode = proxy.getPublicationNode(proxy.getPublicationId(pubName));
				
			TableFilter[] arrExistingTableFilter = proxy.getAllTablesFilter(pubNode.getDbMode(),pubNode.getPubID(),pubNode.getPublicationDBId());
			// check if there are no filters defined for the publication
			if (arrExistingTableFilter.length== 0) {
				System.err.println("No filters defined to update");
				System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
			}
			// Each existing filter whose ID matches a clause gets the new text. If an ID appears
			// twice, the later clause wins, and IDs with no match are ignored. The whole array,
			// changed or not, goes back in one updateTableFilter call.
			for (TableFilter existingTableFilter : arrExistingTableFilter) {
				for (String filterClause : arrTableFilterClause) {
					String splitString[] = filterClause.split("(?<!:):(?!:)");
					if(Integer.parseInt(splitString[0]) == existingTableFilter.getFilterID()){
						existingTableFilter.setFilterClause(splitString[1]);
					}
				}
			}
			proxy.updateTableFilter(pubNode.getDbMode(), pubNode.getPubID(),
				pubNode.getPublicationDBId(),
				arrExistingTableFilter);
			
			System.out.println("Filter(s) updated successfully.");

		}
		catch (RemoteException ex) {
			System.err.println("Error: Remote Exception:" + ex.getMessage());
			System.exit(ERROR_CODES.REMOTE_EXCEPTION.getCode());
		}
		catch (RepException ex) {
			System.err.println("Error: " + ex.getMessage());
			System.exit(ERROR_CODES.GENERAL_ERROR.getCode());

		}
	}
	
	/**
	 * addfilter
	 * 
	 * @param repsvrfile
	 * @param pubName
	 */
	public static void addFilter(String repsvrfile, String pubName,
			String[] tables, String[] tablesfilterclause, String[] views,
			String[] viewsfilterclause) {

		RepSvrInfo info = Commons.getServerFileContents(repsvrfile, true);
		PublicationServiceProxy proxy = null;

		checkPublicationServiceAvailability(info);
		try {
			ArrayList<TableFilter> filterList = new ArrayList<TableFilter> ();
			
			// tablesViews lists tables first, then views, so view j sits at row tables.length + j.
			// views may be null, in which case the array holds tables only.
			String[][] tablesViews = new String[tables.length][2];
			if(views != null){
				tablesViews = new String[tables.length + views.length][2];
				for(int i=tables.length,j=0;i<tablesViews.length;i++,j++){
					tablesViews[i][0] = views[j];
					tablesViews[i][1] = "VIEW";
				}
			}
			for(int i=0;i<tables.length;i++){
				tablesViews[i][0] = tables[i];
				tablesViews[i][1] = "TABLE";
			}

			String[] tableViewsFilterClause = new String[tablesViews.length];
			if (tablesfilterclause != null) {
				for (int i = 0; i < tablesfilterclause.length; i++) {
					String filterClause = tablesfilterclause[i];
					int delimIndex = filterClause.indexOf(':');
					if (delimIndex == -1) {
						System.err
								.println("Error: Invalid table filter clause syntax encountered: "
										+ tablesfilterclause[i] + ". Expected [index:filterName:clause]\n");
						System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
					}
					else {
						// Only ordinal clauses are accepted here: exactly three parts split on a
						// single colon, index:filterName:clause. Example: "1:f_emp:sal > 100"
						// names the first table, filter f_emp and clause "sal > 100".
						String tokens[] = filterClause.split("(?<!:):(?!:)");
						if (tokens.length != 3) {
							System.err
									.println("Error: Invalid table filter clause syntax encountered: "
											+ tablesfilterclause[i] + ". Expected: [index:filterName:clause]\n");
							System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
						}

						String index = filterClause.substring(0, delimIndex);
						String clause = tokens[2];

						if (index.length() < 0) {
							System.err
									.println("Error: Invalid table filter clause syntax encountered: "
											+ tablesfilterclause[i] + ". Expected: [index:filterName:clause]\n");
							System.exit(ERROR_CODES.INVALID_COMMAND
									.getCode());
						}

						int tableIndex = -1;
						try {
							 tableIndex = Integer.parseInt(index);
						}
						catch (NumberFormatException iex) {
							System.err
									.println("Error: Invalid table filter clause syntax encountered: "
											+ tablesfilterclause[i] + ". Expected: [index:filterName:clause]");
							System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
						}
						
						// A table index outside 1..tables.length ends the command, while the view
						// branch below only warns and skips the clause.
						if (tableIndex > 0 && tableIndex <= tables.length) {
							tableViewsFilterClause[tableIndex-1] = clause;
						}
						else {
							System.err.println("WARNING: Invalid index " + index
									+ " for table, ignoring clause...\n");
							System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
						}
						// The filter takes its table name from the table's row in tablesViews, its
						// filter name from part 1 and its clause from part 2.
						TableFilter tabelFilter = new TableFilter(tablesViews[tableIndex-1][0], tokens[1], clause);
						filterList.add(tabelFilter);
					}
				}
			}

			if (viewsfilterclause != null) {
				for (int i = 0; i < viewsfilterclause.length; i++) {

					String filterClause = viewsfilterclause[i];
					int delimIndex = filterClause.indexOf(':');
					if (delimIndex == -1) {
						System.err
								.println("Error: Invalid view filter clause syntax encountered: "
										+ viewsfilterclause[i] + ". Expected: [index:filterName:clause]\n");
						System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
					}
					else {
						String tokens[] = filterClause.split("(?<!:):(?!:)");
						if (tokens.length != 3) {
							System.err
									.println("Error: Invalid table filter clause syntax encountered: "
											+ viewsfilterclause[i] + ". Expected: [index:filterName:clause]\n");
							System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
						}

						String index = filterClause.substring(0, delimIndex);
						String clause = tokens[2];
						String filterName = tokens[1];

						if (index.length() < 0) {
							System.err
									.println("Error: Invalid view filter clause syntax encountered: "
											+ viewsfilterclause[i] + ". Expected: [index:filterName:clause]\n");
							System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
						}

						int viewIndex = -1;
						try {
							viewIndex = Integer.parseInt(index);
						}
						catch (NumberFormatException iex) {
							System.err
									.println("Error: Invalid view filter clause syntax encountered: "
											+ viewsfilterclause[i] + ". Expected: [index:filterName:clause]\n");
							System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
						}
						// An out-of-range view index skips this clause with a warning, and the
						// remaining clauses are still processed.
						if(viewIndex > 0 && viewIndex <= views.length){
							tableViewsFilterClause[tables.length + (viewIndex -1) ] = clause;
						} else {
							System.err.println("WARNING: Invalid index " + index
									+ " for view, ignoring clause...");
							continue;
						}
						TableFilter tabelFilter = new TableFilter(views[viewIndex-1], filterName, clause);
						filterList.add(tabelFilter);
					}
				}
			}

			System.out.println("Tables:" + Arrays
					.deepToString(tablesViews));
			System.out.println("Filter clause:"
					+ Arrays.deepToString(filterList.toArray()));

			// Authentication happens only after every clause has parsed.
			proxy = authenticatePubService(info);
			PublicationNode pubNode = proxy.getPublicationNode(proxy
					.getPublicationId(pubName));

	        TableFilter[] existingTableFilter = proxy.getAllTablesFilter(
	            pubNode.getDbMode(), pubNode.getPubID(), pubNode.getPublicationDBId());

	        List<TableFilter> tableFilterList = new ArrayList<TableFilter>(
	            Arrays.asList(existingTableFilter));
	        if(tableFilterList.isEmpty())
	        	tableFilterList = new ArrayList<TableFilter>(filterList.size());
                // Each name is split on dots into schema and table, so it must be
                // schema-qualified. verifyFilterClause runs per filter before anything is stored.
                // Then the existing filters plus the new ones are written back in one
                // updateTableFilter call.
                for (TableFilter newTableFilter : filterList ) {
                    String[] tableName = newTableFilter.getTableName().split("\\.");
                    proxy.verifyFilterClause(pubNode.getDbMode(), pubNode.getPublicationDBId(), tableName[0], tableName[1], newTableFilter.getFilterClause());
                    tableFilterList.add(new TableFilter(
                      newTableFilter.getTableName(), newTableFilter.getFilterName(),
                      newTableFilter.getFilterClause()));
                }
	        proxy.updateTableFilter(pubNode.getDbMode(), pubNode.getPubID(), 
	            pubNode.getPublicationDBId(),tableFilterList.toArray(new TableFilter[0]));
	 
                System.out.println("Filter(s) created successfully.");
            }
            catch (RemoteException ex) {
                System.err.println("Error: Remote Exception:" + ex.getMessage());
                System.exit(ERROR_CODES.REMOTE_EXCEPTION.getCode());
            }
            catch (RepException ex) {
                System.err.println("Error: " + ex.getMessage());
                System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
                
            }
	}

	public static void enableDisableFilters(String repsvrfile,
	    Long databaseId, String subname, List<Long> filterIds, boolean enableFilter)
	{
	  // Opens its own proxy: the null first argument makes the main overload read repsvrfile,
	  // check availability and authenticate.
	  enableDisableFilters(null, repsvrfile, databaseId, subname, filterIds,
	      enableFilter);
	}

    /**
     * Holds the three colon-separated parts of one filter clause. The first part is either a
     * 1-based ordinal or a table or view name.
     * <p>
     * Holds the three parts of one filter clause: a table or view name (or a 1-based ordinal),
     * the filter name and the clause text. Fields are final and set only in the constructor.
     * <p>
     * Immutable holder for one parsed filter clause: a table index or qualified table name, a
     * filter name, and the clause text.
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
        if (subname == null && databaseId != null && databaseId > 0L) {
            isMMR = true;
        }
        try {
            PublicationServiceProxy pubserviceInst;
            // An existing proxy skips the file read, the availability probe and authentication.
            // addTablestoPublication passes its open proxy this way.
            if (existingProxy != null) {
                pubserviceInst = existingProxy;
            } else {
                RepSvrInfo repsetting = Commons.getServerFileContents(repsvrfile, true);
                checkPublicationServiceAvailability(repsetting);
                pubserviceInst = authenticatePubService(repsetting);
            }

            // A database ID is handled as MMR only if getPubDBRepGroup reports "M" for it;
            // otherwise the command exits.
            if (isMMR) {
                String repGroup = pubserviceInst.getPubDBRepGroup(databaseId);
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
                // Uses the first MMR publication of that database. The database must not be the
                // MDN.
                List<Long> publicationIds = pubserviceInst.getMMRPublicationId(databaseId);
                if (!publicationIds.isEmpty()) {
                    publicationId = publicationIds.get(0).longValue();
                    long mdnDbId = pubserviceInst.readMDNDBId();
                    if (mdnDbId == databaseId.longValue()) {
                        System.err.println("Filters cannot be applied on MDN node.");
                        System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
                    }
                } else {
                    System.err.println("No Publication found for the given database id: " + databaseId);
                    System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
                }
                pubnode = pubserviceInst.getPublicationNode(publicationId);
                // Existing filters are read for the publication and this database ID.
                existingFilters = pubserviceInst.getAllTablesFilter(pubnode.getDbMode(), pubnode.getPubID(), databaseId);
            } else {
                // Expected: publication id, subscription id, publication database mode
                subInfo = pubserviceInst.getPubSubIds(subname);
                if (subInfo.length != 3) {
                    System.err.println("Invalid Subscription name: " + subname);
                    System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
                }
                pubId = subInfo[0];
                subId = subInfo[1];
                pubDbMode = subInfo[2];
                // pubDbMode is a long taken from subInfo and converted to an int through its text
                // form. Filters are read for the publication and subscription IDs.
                existingFilters = pubserviceInst.getAllTablesFilter(Integer.parseInt(String.valueOf(pubDbMode)), pubId, subId);
            }

            List<TableFilter> existingFilterList = new ArrayList<>(Arrays.asList(existingFilters));
            if (existingFilterList.isEmpty()) {
                System.err.println("No filter rule(s) defined on the target " + (isMMR ? "Master node." : "Subscription."));
                System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
            }
            // Rejects a request for more IDs than exist, then requires every requested ID to be
            // among the existing ones.
            if (filterIds.size() > existingFilterList.size()) {
                System.err.println("The size of specified filter list is greater than the available filter list.");
                System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
            }

            List<Long> existingFilterIds = new ArrayList<>();
            for (int i = 0; i < existingFilterList.size(); i++) {
                existingFilterIds.add(Long.valueOf(existingFilterList.get(i).getFilterID()));
            }
            if (!existingFilterIds.containsAll(filterIds)) {
                System.err.println("Filter id(s) " + filterIds.toString() + " not found in the available filter list. "
                        + existingFilterIds.toString());
                System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
            }

            List<TableFilterRule> filterRules = new ArrayList<>();
            if (enableFilter) {
                // Keep the already applied filters and add the requested ones, at most one per table
                Set<Long> filteredTables = new HashSet<>();
                // Example: filters 1 (table 10, applied), 2 (table 10, not applied) and 3 (table
                // 11, not applied). Requesting [3] yields rules for 1 and 3. Requesting [2] puts
                // two filters on table 10 and exits.
                for (TableFilter existingFilter : existingFilterList) {
                    long existingFilterId = existingFilter.getFilterID();
                    boolean applied = existingFilter.isApplied();
                    boolean requested = filterIds.contains(existingFilterId);
                    if (!applied && !requested) {
                        continue;
                    }
                    if (filteredTables.contains(existingFilter.getTableID())) {
                        System.err.println("Multiple filters for the same table are not allowed.");
                        System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
                    }
                    // The rule's second value is the database ID for MMR and the subscription ID
                    // for SMR.
                    filterRules.add(new TableFilterRule(existingFilterId, isMMR ? databaseId.longValue() : subId));
                    filteredTables.add(existingFilter.getTableID());
                }
            } else {
                // Keep only the applied filters that are not to be disabled
                for (TableFilter existingFilter : existingFilterList) {
                    // Example: with 1 and 3 applied, disabling [3] leaves a rule for 1 only.
                    // Disabling a filter that is not applied leaves the rule set as it was.
                    long existingFilterId = existingFilter.getFilterID();
                    boolean applied = existingFilter.isApplied();
                    boolean requested = filterIds.contains(existingFilterId);
                    if (applied && !requested) {
                        filterRules.add(new TableFilterRule(existingFilterId, isMMR ? databaseId.longValue() : subId));
                    }
                }
            }

            // The whole computed rule set is sent in one updateTableFilterRule call for the chosen
            // target.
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
            // Enabling prints a message per target inside the branches above; disabling prints
            // this one shared message.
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
        // Unlike the console handlers, this skips the availability probe and lets RemoteException
        // and RepException reach the caller. Only an authentication failure exits.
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

        RepSvrInfo repsetting = Commons.getServerFileContents(repsrvrfile, true);
        RepConstants.REPLICATION_GROUP repGroupFlag = RepConstants.REPLICATION_GROUP.SMR;
        checkPublicationServiceAvailability(repsetting);
        try {
            PublicationServiceProxy pubserviceInst = authenticatePubService(repsetting);

            // dbtype is the database mode for dbid. It goes to the table listing and to
            // createPublication.
            int dbtype = pubserviceInst.getDatabaseMode(dbid);
            String[] tablesToBeAdded = null;
            String[] viewsToBeAdded = null;

            // skipTableValidation takes the names as given. Otherwise they are checked or, with
            // the all switches, replaced by eligible names from getTablesForCreate.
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
                    // With -alltables, tables is read as a schema filter.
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
                    // When only views are requested for an s publication with -allviews and none
                    // are eligible, the command is refused.
                    System.err.println(Messages.getString("repcli.no_views_found"));
                    System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
                }
            }

            // Views are appended after tables only when the rep type is s. For other types the
            // array holds just the tables.
            String[][] tablesViewsArray = new String[tablesToBeAdded.length][2];
            /*
             * populate views too
             */
            if ("s".equalsIgnoreCase(reptype) && ((viewsToBeAdded != null) && (viewsToBeAdded.length != 0))) {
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
                // Same clause rules as in addTablestoPublication. Here the clause text is also
                // stored in tableViewsFilterClause at the row of its table or view, and
                // createPublication receives that array.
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
                        // An ordinal outside 1..tablesToBeAdded.length exits. Otherwise the clause
                        // is stored at row tableIndex - 1, which matches the table's row in
                        // tablesViewsArray. Example: ordinal 1 fills row 0.
                        if (tableIndex <= 0 || tableIndex > tablesToBeAdded.length) {
                            System.err.println("WARNING: Invalid index " + tableIndex + " for table, ignoring clause...\n");
                            System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
                        } else {
                            // storing the clause in tableFilterClause
                            tableViewsFilterClause[tableIndex - 1] = clause;
                        }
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
                        // View ordinals count from 1 within viewsToBeAdded, and their clause slot
                        // is offset by the number of tables. Example: with three tables, view
                        // ordinal 2 is stored at row 4.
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

            // No existing filters are fetched here, so names are compared only within this
            // command.
            Set<String> filtersForAddedTables = new HashSet<>();
            for (TableFilter tableFilter : tableFilters) {
                if (!filtersForAddedTables.add(tableFilter.getFilterName())) {
                    System.err.println(Messages.getMessage("repcli.addtablestopub_enablefilers_duplicate_filter_name", new Object[] { tableFilter.getFilterName() }));
                    System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
                }
            }

            ConflictOption tableConflictOptions[] = new ConflictOption[tablesToBeAdded.length];

            // Conflict options are built only for the MMR group. For SMR the array keeps one null
            // slot per table.
            if (RepConstants.REPLICATION_GROUP.getRepGroup(repGroup).equals(RepConstants.REPLICATION_GROUP.MMR)) {

                // check repgroup and check if tableConflicReolution is not null and not empty
                repGroupFlag = RepConstants.REPLICATION_GROUP.MMR;

                if (tableConflictResolution != null && tableConflictResolution.length > 0) {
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
                    boolean result = setStandbyConflictResolution(backupTableConflictResolution, defaultBackupConflictResolution, tablesToBeAdded, tableConflictOptions, allTables);
                    if (!result) {
                        System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
                    }
                } else {
                    for (int i = 0; i < tablesToBeAdded.length; i++) {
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
                    // Strategies are joined with ", " and the last two characters are cut when
                    // printing.
                    String winPolicy = tableConflictOptions[i].getResolutionStrategy().toString();
                    confResOpt.append(winPolicy).append(", ");

                    String standbyWinPolicy = tableConflictOptions[i].getStandByResolutionStrategy().toString();
                    standbyResOpt.append(standbyWinPolicy).append(", ");
                }
                if (tablesToBeAdded.length > 0) {
                    System.out.println(Messages.getString("repcli.conf_res_option") + "[ " + confResOpt.substring(0, confResOpt.length() - 2) + " ]");
                    System.out.println(Messages.getString("repcli.backup_conf_res_option") + "[ " + standbyResOpt.substring(0, standbyResOpt.length() - 2) + " ]");
                }

            }

            // Create Publication
            pubserviceInst.createPublication(dbtype, pubName, (reptype.equalsIgnoreCase("s") ? "S" : "T"), tablesViewsArray, tableViewsFilterClause, tableConflictOptions, tableFilters
                    .toArray(new TableFilter[tableFilters.size()]), null, dbid, repGroupFlag, allTables);
            // Reached only after createPublication returned. Any rep type other than s (ignoring
            // case) was sent as T.
            System.out.println(Messages.getString("repcli.pub_crt"));
        } catch (RemoteException ex) {
            System.err.println("Error: Remote Exception:" + ex.getMessage());
            System.exit(ERROR_CODES.REMOTE_EXCEPTION.getCode());
        } catch (RepException ex) {
            String errorMessage = ex.getMessage();
            // publisher.table_with_no_attributes gets a fixed message and VALIDATION_ERROR. Other
            // codes print the server message and exit with GENERAL_ERROR.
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
            // Only element [0][0][1] of the returned three-level array is printed.
            String[][][] filterInfo = pubserviceInst.getPublishedTableInformation(pubnode.getDbMode(), pubID, table_name);
            System.out.println(filterInfo[0][0][1]);
        } catch (RemoteException re) {
            System.err.println("Error: Remote Exception:" + re.getMessage());
            System.exit(ERROR_CODES.AUTHENTICATION_FAILED.getCode());
        } catch (RepException repex) {
            System.err.println("Error: " + repex.getMessage());
            System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
        }
    }

	public static void printPubFilterList(final String repsvrfile, final String pubName, boolean suppressId) {
        final RepSvrInfo info = Commons.getServerFileContents(repsvrfile, true);
        checkPublicationServiceAvailability(info);

        try {
            final PublicationServiceProxy proxy = authenticatePubService(info);

            long pubID = proxy.getPublicationId(pubName);
            PublicationNode pubNode = proxy.getPublicationNode(pubID);
            // With suppressId each line shows the name and clause only; otherwise the ID comes
            // first. A null or empty result exits with GENERAL_ERROR.
            TableFilter[] allTableFilters = proxy.getAllTablesFilter(pubNode.getDbMode(), pubID,
                    -1);

            if ((allTableFilters != null) && (allTableFilters.length > 0)) {
                for (TableFilter tFilter : allTableFilters) {
                    if(suppressId) {
                    	System.out.println(String.format("FilterName:%s\t FilterClause:%s\t", tFilter.getFilterName(),tFilter.getFilterClause()));
                    } else {
                    	System.out.println(String.format("FilterID:%d\t FilterName:%s\t FilterClause:%s\t",
                                tFilter.getFilterID(), tFilter.getFilterName(), tFilter.getFilterClause()));
                    }
                }
            } else {
                System.err.println("Error: No publication Filters found.");
                System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
            }
        } catch (RemoteException ex) {
            System.err.println("Error: Remote Exception:" + ex.getMessage());
            System.exit(ERROR_CODES.REMOTE_EXCEPTION.getCode());
        } catch (RepException ex) {
            System.err.println("Error:" + ex.getMessage());
            System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
        }
    }

    public static int printPubList(final String repsvrfile, final Long dbid,
                                    boolean printDetails, boolean printPubId) {

        final RepSvrInfo info = Commons.getServerFileContents(repsvrfile, true);
        int publicationCount = 0;
        checkPublicationServiceAvailability(info);

        try {
            final PublicationServiceProxy proxy = authenticatePubService(info);

            // Returns the number of publication rows for dbid. With printDetails, each row needs
            // at least four columns: column 2 is printed, prefixed by column 3 and a colon when
            // printPubId is set. A shorter row exits without a message.
            final String[][] data = proxy.getPublicationList(dbid, false);

            if (data != null) {
                if (data.length > 0) {
                    for (int i = 0; i < data.length; i++) {
                        publicationCount += 1;
                        if (printDetails) {
                            String[] subdata = data[i];
                            if (subdata != null && subdata.length >= 4) {
                                if (printPubId)
                                     System.out.println(subdata[3] + ":" + subdata[2]);
                                else
                                    System.out.println(subdata[2]);
                            } else {
                                System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
                            }
                        }
                }
            } else  {
                System.err.println("Error: No publications found.");
                System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
            }
        } else  {
            System.err.println("Error: No publications found.");
            System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
        }

        } catch (RemoteException ex) {
            System.err.println("Error: Remote Exception:" + ex.getMessage());
            System.exit(ERROR_CODES.REMOTE_EXCEPTION.getCode());
        } catch (RepException ex) {
            System.err.println("Error:" + ex.getMessage());
            System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
        }

        return publicationCount;
    }

    public static void removePublication(final String repsvrfile, final String[] pubNames, String repGroupType, boolean force) {
        final RepSvrInfo info = Commons.getServerFileContents(repsvrfile, true);
        checkPublicationServiceAvailability(info);

        try {
            final PublicationServiceProxy proxy = authenticatePubService(info);

            // Names are processed in order, and each is unpublished before the next is checked. A
            // failure on a later name leaves the earlier ones already removed.
            for (int i = 0; i < pubNames.length; i++) {
                long pubID = proxy.getPublicationId(pubNames[i]);
                PublicationNode pubNode = proxy.getPublicationNode(pubID);

                if (pubNode == null) {
                    System.err.println("Error: Publication data not found: " + pubNames[i]);
                    System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
                }
                // The given group must match the publication's own group.
                if (pubNode.getRepGroup() != RepConstants.REPLICATION_GROUP.getRepGroup(repGroupType)) {
                    System.err.println("Error: Invalid replication group specified. Publication is of replication group "
                            + pubNode.getRepGroup().toString());
                    System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
                }

                if (RepConstants.REPLICATION_GROUP.getRepGroup(repGroupType) == REPLICATION_GROUP.MMR) {
                    // An MMR publication can be removed only when one publication database node is
                    // left.
                    if (proxy.getPublicationDatabaseNodes().length > 1) {
                        System.err.println("Error: Publication " + pubNames[i] + " cannot be unpublished. \nReason: Delete other master database node(s) first.");
                        System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
                    }
                }

                boolean subDependency = proxy.hasSubscriptionDependency(pubNode.getDbMode(), pubNode.getPubID());
                // force overrides only the subscription dependency check.
                if (subDependency && !force) {
                    System.err.println("Error: One or more subscriptions are defined against this publication. \nRemoving the publication will invalidate the subscription. To continue, use the -force option.");
                    System.err.println("Error: Publication " + pubNames[i] + " cannot be unpublished.");
                    System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
                }

                // If unpublish returns false, the command exits and later names are not processed.
                if (proxy.unpublish(pubNode.getDbMode(), pubID, true)) {
                    System.out.println(Messages.getMessage("repcli.pub_unpub", new Object[]{pubNames[i]}));
                } else {
                    System.err.println("Error: Publication " + pubNames[i] + " cannot be unpublished.");
                    System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
                }
            }
        } catch (RemoteException ex) {
            System.err.println("Error: Remote Exception:" + ex.getMessage());
            System.exit(ERROR_CODES.REMOTE_EXCEPTION.getCode());
        } catch (RepException ex) {
            System.err.println("Error:" + ex.getMessage());
            System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
        }
    }

    public static void removeTablesFromPublication(final String repsvrfile,final String pubName, final String[] tables,
            boolean tablesFlag, boolean viewsFlag) {
        final RepSvrInfo info = Commons.getServerFileContents(repsvrfile, true);
        REPLICATION_GROUP replicationGroupType = REPLICATION_GROUP.SMR;
        checkPublicationServiceAvailability(info);

        try {
            final PublicationServiceProxy proxy = authenticatePubService(info);

            long pubID = proxy.getPublicationId(pubName);
            PublicationNode pubNode = proxy.getPublicationNode(pubID);

            if (pubNode == null) {
                System.err.println("Error: Publication data not found: " + pubName);
                System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
            }
            PublicationDatabaseNode[] pubDBNodes = proxy.getPublicationDatabaseNodes();
            // MMR is detected from the publication's own database node, and MMR publications
            // reject the views switch.
            for (int i = 0; i < pubDBNodes.length; i++) {
                PublicationDatabaseNode pubDBNode = pubDBNodes[i];
                if (pubDBNode.getPubDBId() == pubNode.getPublicationDBId()
                        && pubDBNode.getRepGroup() == REPLICATION_GROUP.MMR) {
                    replicationGroupType = REPLICATION_GROUP.MMR;
                    if (viewsFlag) {
                        System.err.println(Messages.getString("repcli.mmr_no_views_switch"));
                        System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
                    }
                }
            }
            // Tables are dropped on the publication first. For MMR, the removal is then replicated
            // to the other nodes in a separate call.
            proxy.dropTablesFromPublication(pubNode.getDbMode(), pubID, pubNode.getPublicationDBId(), tables, true, replicationGroupType, false);

            if (replicationGroupType == REPLICATION_GROUP.MMR) {
                //replicate the table removal across the MMR nodes
                proxy.replicateMMRRemovedPublicationTables(pubNode.getDbMode(), pubID, tables);
            }

            // The message follows the flags: both, tables only, otherwise views.
            if (tablesFlag && viewsFlag){
                System.out.println(Messages.getString("repcli.tables_views_rem"));
            }else if(tablesFlag){
                System.out.println(Messages.getString("repcli.tables_rem"));
            }
            else{
                System.out.println(Messages.getString("repcli.views_rem"));
            }
        } catch (RemoteException re) {
            System.err.println("Error: Remote Exception:" + re.getMessage());
            System.exit(ERROR_CODES.REMOTE_EXCEPTION.getCode());
        } catch (RepException repex) {
            System.err.println("Error: " + repex.getMessage());
            // These three error codes are treated as validation failures and exit with
            // VALIDATION_ERROR.
            if(repex.getErrorCode().equalsIgnoreCase("publisher.all_tables_drop_error") || repex.getErrorCode().equalsIgnoreCase("publication.no_table_in_publication_error") 
            		|| repex.getErrorCode().equalsIgnoreCase("publisher.parent_child_dependency_drop_error")) {
            	System.exit(ERROR_CODES.VALIDATION_ERROR.getCode());
            }
            else {
            	System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
            }
            
        }
    }
    
    /**
     * Changes the connection settings and node priority of an existing publication database.
     */
    public static void updatePublicationDB(final String repsvrfile, final Long dbid, 
    		final String dbhost, final String dbport, final String database, final String dbuser, 
    		final String dbEncPassword, boolean oraServiceNameFlag, 
    		int nodePriority, String urlOptions) {
        final RepSvrInfo info = Commons.getServerFileContents(repsvrfile, true);
        checkPublicationServiceAvailability(info);

        try {
            final PublicationServiceProxy proxy = authenticatePubService(info);
            int dbMode = proxy.getDatabaseMode(dbid);
            PublicationDatabaseNode[] pubDBNodes = proxy.getPublicationDatabaseNodes();

            // Rejects the new host, database and port if another registered publication database
            // already has them. All three compare as text, ignoring case, and the node with the
            // same ID is skipped.
            for (PublicationDatabaseNode pubDBNode : pubDBNodes){
                if (!dbid.equals(pubDBNode.getPubDBId())) {
                    if (dbhost.equalsIgnoreCase(pubDBNode.getHost())
                            && (database.equalsIgnoreCase(pubDBNode.getDb()))
                            && (dbport.equalsIgnoreCase(pubDBNode.getPort()))) {
                        System.err.println(Messages.getMessage("existing_pub_db_error_msg",
                                new String[]{pubDBNode.getRepGroup().toString()}));
                        System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
                    }
                }
            }

            // The publication schema must exist at the new location before updatePubDB is called.
            // The port string is parsed for both calls.
            if (proxy.isPubSchemaExist(dbid, dbhost, Integer.parseInt(dbport), database, dbuser, 
            		dbEncPassword, dbMode, oraServiceNameFlag, urlOptions)) {
                boolean updated = proxy.updatePubDB(dbid, dbhost, Integer.parseInt(dbport), 
                		database, dbuser, dbEncPassword, dbMode, oraServiceNameFlag, 
                		nodePriority, urlOptions);

                if (updated)
                    System.out.println(Messages.getMessage("repcli.pub_db_updated", new Object[]{dbid}));
                else {
                    System.err.println("Error: Updation of publication database with ID " + dbid + " failed.");
                    System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
                }
            } else {
                System.err.println("Error: Publication schema does not exist.");
                System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
            }
        } catch (RemoteException re) {
            System.err.println("Error: Remote Exception: " + re.getMessage());
            System.exit(ERROR_CODES.REMOTE_EXCEPTION.getCode());
        } catch (RepException repex) {
            System.err.println("Error: " + repex.getMessage());
            System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
        }
    }

    /**
     * Creates the MMR synchronization schedule for a publication, or removes
     * the existing schedule when runCleanupJob is set.
     */
    public static void configureScheduleJobMMR(final String repsvrfile, final String pubDbID, final String pubName, 
    		boolean runCleanupJob,
            final String jobtype, Integer secondsTime, Integer minuteTime, Integer hourlyTime,
            final String weeklyDays, final String monthlyDays, Integer dayOfMonth,
            final String cronExpr) {
        final RepSvrInfo info = Commons.getServerFileContents(repsvrfile, true);
        checkPublicationServiceAvailability(info);

        try {
            final PublicationServiceProxy proxy = authenticatePubService(info);
            long pubID = proxy.getPublicationId(pubName);
            final PublicationNode node = proxy.getPublicationNode(pubID);

            // A missing publication raises a RepException with the subscription.no_subscription
            // code, which the catch maps to VALIDATION_ERROR.
            if(node == null) {
                throw new RepException("subscription.no_subscription", new Object[] { pubName });
            }

            // Here runCleanupJob means removal. The schedule is keyed by pubName, and asking to
            // remove a missing one only prints a message.
            if (runCleanupJob) {
                if (proxy.isJobScheduled(pubName)) {
                	//remove schedule if job already exists
                	proxy.removeSchedule(pubName);
                	System.out.println(Messages.getString("repcli.schd_job_rem"));
                }
                else {
                	System.out.println(Messages.getString("repcli.schd_job_ald_rem"));
                }
            } else {
                // The first matching option wins: a non-zero seconds value, then cron, then daily
                // (no weekly or monthly days), weekly, then monthly. Daily takes minute before
                // hour; weekly and monthly take hour before minute. Example: secondsTime 0, no
                // cron, no days, hour 2 and minute 30 create a daily schedule.
                if (0 != secondsTime) {
                    proxy.createRealtimeSchedule(pubName, PubSchedulerJobType.synchronize, secondsTime, REPLICATION_GROUP.MMR);
                } else if (cronExpr != null) {
                    proxy.createCronSchedule(pubName, 
                    		PubSchedulerJobType.synchronize, cronExpr, REPLICATION_GROUP.MMR);
                } else if ((weeklyDays == null && monthlyDays == null && hourlyTime >= 0 && minuteTime >= 0)) {
                    proxy.createDailySchedule(pubName, PubSchedulerJobType.synchronize, minuteTime, hourlyTime, REPLICATION_GROUP.MMR);
                } else if ((weeklyDays != null && hourlyTime >= 0 && minuteTime >= 0)) {
                    proxy.createWeeklySchedule(pubName, PubSchedulerJobType.synchronize, hourlyTime, minuteTime, weeklyDays, REPLICATION_GROUP.MMR);
                } else if ((monthlyDays != null && dayOfMonth > 0 && hourlyTime >= 0 && minuteTime >= 0)) {
                    proxy.createMonthlySchedule(pubName, PubSchedulerJobType.synchronize, hourlyTime, minuteTime, dayOfMonth, monthlyDays, REPLICATION_GROUP.MMR);
                } else {
                    System.err.println("Error: Invalid schedule options specified.");
                    System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
                }
                System.out.println(Messages.getString("repcli.job_schd"));
            }
        } catch (RemoteException ex) {
            System.err.println("Error: Remote Exception:" + ex.getMessage());
            System.exit(ERROR_CODES.REMOTE_EXCEPTION.getCode());
        } catch (RepException ex) {
            System.err.println("Error: " + ex.getMessage());
            if (ex.getErrorCode().equalsIgnoreCase("subscription.no_subscription"))
            	System.exit(ERROR_CODES.VALIDATION_ERROR.getCode());
            else
            	System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
        }
    }

    /**
     * Prints the MMR synchronize schedule properties of a publication. It exits when no job is
     * scheduled or no properties come back.
     */
    static void printSchedule(final String repsvrfile, final String pubName) {
        final RepSvrInfo info = Commons.getServerFileContents(repsvrfile, true);
        checkPublicationServiceAvailability(info);
        try {
            final PublicationServiceProxy proxy = authenticatePubService(info);

            // Properties print as name and value rows. Row 2 uses one tab and the others two, and
            // rows with fewer than two entries are skipped.
            if (proxy.isJobScheduled(pubName)) {
                String[][] prop = proxy.getScheduledJobProperties(pubName,
                        PubSchedulerJobType.synchronize, REPLICATION_GROUP.MMR);

                if(prop != null && prop.length > 0) {
                    System.out.println("");
                    for (int i = 0; i < prop.length; i++) {
                        if(prop[i].length >= 2){
                            if(i == 2)
                                System.out.println(prop[i][0] + "\t" + prop[i][1] + "\n");
                            else
                                System.out.println(prop[i][0] + "\t\t" + prop[i][1] + "\n");
                        } 
                    }
                } else {
                    System.err.println("Error: No job scheduled against publication: " + pubName);
                    System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
                }
            } else {
                System.err.println("Error: No job scheduled against publication: " + pubName);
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
     * Checks every transactional publication on one database for column changes in a single remote
     * call.
     */
    public static void validateAllPublications(final String repsvrfile,final Long dbid,String repGroupType) {
		final RepSvrInfo info = Commons.getServerFileContents(repsvrfile, true);
		checkPublicationServiceAvailability(info);

		try {
			final PublicationServiceProxy proxy = authenticatePubService(info);
			int dbMode =proxy.getDatabaseMode(dbid);
			String[][] pub2DArray = proxy.getPublicationList(dbid, false);
			/*
			 * If a publication uses WAL-based changeset logging,
			 * the command is not applicable and fails.
			 */
			ArrayList publications = new ArrayList();
			ArrayList<String> snapShotOnlyPublications = new ArrayList<String>();
			// Column 3 is the publication ID and column 2 its name. Any WAL publication ends the
			// whole command. Publications of rep type T are checked for schema changes; the others
			// are only listed by name.
			for(int i=0;i < pub2DArray.length;i++) {
				PublicationNode pubNode = proxy.getPublicationNode(Long.parseLong(pub2DArray[i][3]));
				if(pubNode == null) {
					System.err.println("Error: Publication data not found");
                    System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
				}
				if(pubNode.getChangesetLogMode() == CHANGESET_LOG_MODE.WAL) {
					System.err.println(Messages.getMessage("repcli.command_not_applicable", new Object[]{pub2DArray[i][2]}));
					System.exit(ERROR_CODES.COMMAND_NOT_APPLICABLE.getCode());
				}
				if(pubNode.getRepType().equalsIgnoreCase("T")) {
					publications.add(Long.parseLong(pub2DArray[i][3]));
				} else {
					snapShotOnlyPublications.add(pub2DArray[i][2]);					
				}
			}										
			// One remote call checks all collected publication IDs at once.
			ArrayList publicationsStatus = 
					proxy.getAllPublicationsTablesSchemaStatus(dbMode, publications.toArray(), 
							RepConstants.REPLICATION_GROUP.getRepGroup(repGroupType)).getPublicaionsInformation();
			boolean isPublishedTablesSchemaModified = false;
			String updatedPublications = "";
			for(int i=0; i < publicationsStatus.size();i++) {
				PublicationInformation status = (PublicationInformation) publicationsStatus.get(i);
				if(status.isPublishedTablesSchemaChanged()) {
					isPublishedTablesSchemaModified = true;
					updatedPublications += status.getPublicationName() + "\n";					
				}
			}
			// A schema change exits with VALIDATION_ERROR before the snapshot-only list is
			// printed.
			if(isPublishedTablesSchemaModified) {
				System.err.println("Error: The column structure for one or more tables in the following publications are\n" +
						"changed in the source database:\n " + updatedPublications);
				System.exit(ERROR_CODES.VALIDATION_ERROR.getCode());
			}
			else {
				System.out.println(Messages.getString("repcli.sch_def_in_sync"));				
			}						
			// Names are joined one per line, each prefixed with "-  ".
			if(snapShotOnlyPublications.size() > 0) {
				StringBuilder repTypePublicationsNameBuffer = new StringBuilder();
				repTypePublicationsNameBuffer.append("-  " + snapShotOnlyPublications.get(0));
				for(int i=1;i < snapShotOnlyPublications.size();i++) {
					repTypePublicationsNameBuffer.append("\n-  " + snapShotOnlyPublications.get(i));
				}
				System.out.println(Messages.getMessage("repcli.valpub_not_available", new Object[]{repTypePublicationsNameBuffer.toString()}));
			}
		} catch (RemoteException re) {
			System.err.println("Error: Remote Exception:" + re.getMessage());
			System.exit(ERROR_CODES.REMOTE_EXCEPTION.getCode());
		} catch (RepException repex) {
			System.err.println("Error: " + repex.getMessage());
			System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
		}
	}

	/**
	 * Reports which published tables of one publication of rep type T have changed columns.
	 */
	public static void validatePublication(String repsvrfile, String pubName, String repGroupType)
	{
		RepSvrInfo repSvrInfo = Commons.getServerFileContents(repsvrfile, true);
		checkPublicationServiceAvailability(repSvrInfo);
		 
		try
		{
			PublicationServiceProxy pubServiceProxy = authenticatePubService(repSvrInfo);
			long pubID = pubServiceProxy.getPublicationId(pubName);
			
			PublicationNode node = pubServiceProxy.getPublicationNode(pubID);
			if (node == null)
			{
				System.err.println("Error: Publication data not found: " + pubName);
				System.exit(ERROR_CODES.GENERAL_ERROR.getCode());			
			}
			
			if(node.getChangesetLogMode() == RepConstants.CHANGESET_LOG_MODE.WAL)
			{
				System.err.println(Messages.getMessage("repcli.command_not_applicable", new Object[] {pubName}));
				System.exit(ERROR_CODES.COMMAND_NOT_APPLICABLE.getCode());			
			}
	
			// The status is fetched before the rep type test, so it is requested even for a
			// publication that is then refused.
			PublicationInformation publicationInformation = pubServiceProxy.getPublicationTablesSchemaStatus(node.getDbMode(), pubID, RepConstants.REPLICATION_GROUP.getRepGroup(repGroupType));
		
			if(node.getRepType().equalsIgnoreCase("T")) 
			{
				if (publicationInformation.isPublishedTablesSchemaChanged())
				{
					System.out.println("The column structure for the following tables in '" +
							pubName + "' publication\nis changed in the source database.\n");
					
					// Lists the changed tables, numbered from 1.
					List modifiedTableList = publicationInformation.getModifiedPublishedTables();
					for (int index = 0; index <  modifiedTableList.size(); index++)
					{
						ModifiedPublishedTable table = (ModifiedPublishedTable) modifiedTableList.get(index);
						System.out.println((index + 1) + ". " + table.getSchemaQualifiedTableName());
					}
					// Returns after the list. A changed schema does not set a failure exit code in
					// this handler.
					return;
				}
				else
				{
					System.out.println(Messages.getMessage("repcli.sch_uptodate", new Object[] {pubName}));
				}
			}
			else
			{
				System.err.println("Error: The \"validatepub\" feature is not available for snapshot-only publication.");
				System.exit(ERROR_CODES.GENERAL_ERROR.getCode());			
			}
		}
		catch (RemoteException re)
		{
			System.err.println("Error: Remote Exception:" + re.getMessage());
			System.exit(ERROR_CODES.REMOTE_EXCEPTION.getCode());
		}	
		catch (RepException repex)
		{
			System.err.println("Error: " + repex.getMessage());
			System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
		}
	}

	public static String getRepServerVersion(String repsvrfile) throws RepException
	{
		RepSvrInfo repSvrInfo = Commons.getServerFileContents(repsvrfile, true);

		checkPublicationServiceAvailability(repSvrInfo);
	
		try
		{
			PublicationServiceProxy pubServiceProxy = authenticatePubService(repSvrInfo);
			// The version string comes straight from getVersion. Failures below print and end the
			// JVM.
			return pubServiceProxy.getVersion();
		}
		catch (RemoteException ex)
		{
			System.err.println("Error: Remote Exception:" + ex.getMessage() );
			System.exit(ERROR_CODES.REMOTE_EXCEPTION.getCode());
		}
		catch (RepException ex)
		{
			System.err.println("Error:" + ex.getMessage());
			System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
		
		}
	
		return null;
	}
	
	/**
	 * Formats the server uptime as days, hours and minutes.
	 */
	public static String getRepServerUpTime(String repsvrfile) throws RepException
	{
		RepSvrInfo repSvrInfo = Commons.getServerFileContents(repsvrfile, true);

		checkPublicationServiceAvailability(repSvrInfo);
	
		try
		{
			PublicationServiceProxy pubServiceProxy = authenticatePubService(repSvrInfo);			
			long upTimeVal  = pubServiceProxy.upTime();

		    // Splits the milliseconds into whole days, hours left after the days, and minutes left
		    // after the hours; seconds are dropped. Example: 90,061,000 ms gives "1 days 1 hours 1
		    // minutes".
		    StringBuilder upTimeDuration = new StringBuilder(String.format("%d days", TimeUnit.MILLISECONDS.toDays(upTimeVal)));
		    
			upTimeDuration.append(String.format(" %d hours",
		    		TimeUnit.MILLISECONDS.toHours(upTimeVal) -
		            TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(upTimeVal))));
			
		    upTimeDuration.append(String.format(" %d minutes",
		            TimeUnit.MILLISECONDS.toMinutes(upTimeVal) -
		            TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(upTimeVal))));
		   
		    return upTimeDuration.toString();
		    
		}
		catch (RemoteException ex)
		{
			// Unlike the other handlers, a remote failure is rethrown as a RepException instead of
			// ending the JVM. A RepException from authentication also propagates.
			throw new RepException("Error: Remote Exception:" + ex.getMessage() );
		}
		
	}
	
	 /**
	  * Check if publication service is available.
	  * @param repSvrInfo
	  */
	 public static void checkPublicationServiceAvailability(RepSvrInfo repSvrInfo)
	 {
		 // The probe runs with printing on, so a failure prints the connection reason and then
		 // this generic message.
		 if(!isPublicationServiceAvailable(repSvrInfo))
		 {
			 System.err.println(Messages.getMessage("publisher.publication_service_not_available_error", null));
			 System.exit(ERROR_CODES.PUBLICATION_SERVICE_FAILURE.getCode());
		 }
	 }
	 
	/**
	 * Connects to the publication service and authenticates with the server file credentials.
	 * Exits the process if authentication fails.
	 *
	 * @param repSvrInfo
	 * @return the authenticated publication service proxy
	 * @throws RemoteException
	 * @throws RepException
	 */
	public static PublicationServiceProxy authenticatePubService(RepSvrInfo repSvrInfo) throws RemoteException, RepException
	{
		PublicationServiceProxy pubServiceProxy = ServicesProxyFactory.getPublicationServiceProxy(repSvrInfo.getHost(), repSvrInfo.getPort());
		// Credentials come from the user and password fields of the server file contents. A false
		// result exits with AUTHENTICATION_FAILED, so a returned proxy has passed authentication.
		boolean authenticate = pubServiceProxy.authenticate(repSvrInfo.user, repSvrInfo.password);
		if (!authenticate)
		{
			System.err.println(Messages.getMessage("general.auth_failed_reason", new String[]{"Invalid User Name/Password"}));
			System.exit(ERROR_CODES.AUTHENTICATION_FAILED.getCode());
		}
		return pubServiceProxy;
	}
	
	/**
	 * Invalidates the cached publication node of the given publication on the publication service.
	 * 
	 * @param repsvrfile
	 * @param pubName
	 * @param stopCaching
	 */
	public static void invalidatePubNodeCache(String repsvrfile, String pubName, Boolean stopCaching) 
	{
		RepSvrInfo repSvrInfo = Commons.getServerFileContents(repsvrfile, true);

		checkPublicationServiceAvailability(repSvrInfo);
	
		try
		{
			PublicationServiceProxy pubServiceProxy = authenticatePubService(repSvrInfo);			
			// The publication name is resolved to its ID and passed along with stopCaching.
			long pubId = pubServiceProxy.getPublicationId(pubName); 
			pubServiceProxy.invalidatePubNodeCache(pubId, stopCaching);
		}
		catch (RemoteException ex)
		{
			System.err.println("Error: Remote Exception:" + ex.getMessage() );
			System.exit(ERROR_CODES.REMOTE_EXCEPTION.getCode());
		}
		catch (RepException ex)
		{
			System.err.println("Error:" + ex.getMessage());
			System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
		}
	}
	
	/**
	 * Reloads configuration parameters by <code>PublicationService</code>
	 * 
	 * @return the result reported by the publication service
	 */
	public static String reloadConf(String repsvrfile)
	{
		RepSvrInfo repSvrInfo = Commons.getServerFileContents(repsvrfile, true);

		checkPublicationServiceAvailability(repSvrInfo);
			
		try
		{
			PublicationServiceProxy pubServiceProxy = authenticatePubService(repSvrInfo);			
			// The service's reply is returned to the caller as is. Failures print and end the JVM.
			return pubServiceProxy.reloadConf();
			
		}
		catch (RemoteException ex)
		{
			System.err.println("Error: Remote Exception:" + ex.getMessage());
			System.exit(ERROR_CODES.REMOTE_EXCEPTION.getCode());
		}
		catch (RepException ex)
		{
			System.err.println("Error:" + ex.getMessage()	);
			System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
		}
		return null;
	}
	
	/**
	 * Function to parse the conflictresolution argument value from the command
	 * when create or alter publication command has called with -conflictresolution option.
	 * 
	 * @param tableConflictResolutions
	 * @param defaultConflictResolution
	 * @param tables
	 * @param allTables 
	 * @param calledFromCreatePub
	 * @return tableConflictOptions, or null on invalid input
	 */
	static ConflictOption[] getConflictResolutionOptions (String tableConflictResolutions[], Conflict.RESOLUTION_STRATEGY defaultConflictResolution, String[]tables, boolean allTables, boolean calledFromCreatePub)
	{	
		String resolutionOption;
		String indexOrTableName;
		int tableIndex  = - 1;
		// Slots follow the order of tables. A clause fills the slot of its 1-based position or of
		// the table it names, and a later clause for the same table replaces an earlier one.
		ConflictOption[] tableConflictOptions = new ConflictOption[tables.length];
	
		for (int i = 0; i < tableConflictResolutions.length; i++)
		{
			resolutionOption = tableConflictResolutions[i];
			int delimIndex = resolutionOption.indexOf(':');
			
			if(delimIndex == -1)
			{
				System.err.println ("Error: Invalid -conflictresolution syntax encountered: " + tableConflictResolutions[i] + ".\n       At least one ':' delimiter should be used. Expected: [index|tableName:resolutionOption]\n");
				return null;
			}
			
			// Up to two colons are allowed, the second only for a custom handler. Example:
			// "2:C:my_proc" splits into index 2, option C and handler my_proc, while "2:C:a:b" has
			// four parts and is refused.
			if (resolutionOption.split(":").length > 3)
			{
				System.err.println ("Error: Invalid -conflictresolution syntax encountered: " + tableConflictResolutions[i] + ".\n       More than two ':' delimiters encountered. Expected: [index|tableName:resolutionOption]\n");
				return null;
			}	
	
			indexOrTableName = resolutionOption.substring(0, delimIndex);
			resolutionOption = resolutionOption.substring(delimIndex + 1, resolutionOption.length());
			
			String customHandlerProcName = null;
						
			// An empty name or ordinal is refused. C must be upper case to count as custom, and
			// then it must carry a handler; any other option may not carry one.
			if(indexOrTableName.isEmpty())
			{
				System.err.println ("Error: Invalid -conflictresolution syntax encountered: " + tableConflictResolutions[i] + ". Expected: [index|tableName:resolutionOption]\n");
				return null;
			}
			else if (resolutionOption.startsWith("C") && resolutionOption.indexOf(":") == -1) //Custom:handlerProcName
			{
				System.err.println ("Error: Invalid -conflictresolution syntax encountered: " + tableConflictResolutions[i] + ".\n       Custom conflict resolution handler is not specified. Expected: [index|tableName:resolutionOption]\n");
				return null;
			}
			else if (!resolutionOption.startsWith("C") && resolutionOption.indexOf(":") > 0) 
			{					
				System.err.println ("Error: Invalid -conflictresolution syntax encountered: " + tableConflictResolutions[i] + ".\n       Custom conflict resolution handler can be used with custom ('C') conflict resolution only.\n");
				return null;
			}
			else if (resolutionOption.startsWith("C") && resolutionOption.indexOf(":") > 0) 
			{
				String [] token = resolutionOption.split(":");
				resolutionOption = token [0];
				customHandlerProcName = token [1];
			}
						
			// E, L, N and M are compared ignoring case; the custom code is recognised only by its
			// leading C.
			if(	!resolutionOption.equalsIgnoreCase("E") &&
				!resolutionOption.equalsIgnoreCase("L") &&
				!resolutionOption.equalsIgnoreCase("N") &&
				!resolutionOption.startsWith("C")			    &&
				!resolutionOption.equalsIgnoreCase("M"))
			{
				System.err.println(Messages.getMessage("repcli.invalid_conf_resolution_option",new Object[] {"-conflictresolution"}));
				return null;
			}
			
			tableIndex  = - 1;
			// Ordinals are refused with -alltables. Otherwise the parsed number goes to the range
			// check below, so "0" or "-1" is rejected there.
			if (isInteger(indexOrTableName))
			{
				if (allTables)
				{
					System.err.println ("Error: Invalid conflict resolution syntax encountered: " + tableConflictResolutions[i] + ".\nOrdinals (deprecated) are not allowed when -alltables option is used. Expected: [tableName:resolutionOption]\n");
					return null;
				}	
	
				try
				{
					tableIndex = Integer.parseInt(indexOrTableName);
				}
				catch(NumberFormatException numberFormatException)
				{
					System.err.println ("Error: Invalid -conflictresolution syntax encountered: " + tableConflictResolutions[i] + ". Expected: [index|tableName:resolutionOption]\n");
					return null;
				}
			}
			else
			{
				// A name is looked up by exact match, and its 0-based position is raised to
				// 1-based, so both forms share the range check below. Example: tables [hr.emp,
				// hr.dept] and "hr.dept:L" give index 2 and fill slot 1.
				tableIndex = Arrays.asList(tables).indexOf(indexOrTableName);
				if(tableIndex == -1 )
				{
					if (calledFromCreatePub)
					{
						System.err.println ("Error: Table \"" + indexOrTableName + "\" specified in -conflictresolution (\"" + tableConflictResolutions[i] + "\") does not belong to the publication.\n");
					}
					else
					{
						System.err.println ("Error: Table \"" + indexOrTableName + "\" specified in -conflictresolution (\"" + tableConflictResolutions[i] + "\") does not belong to tables added to the publication.\n");
					}
					return null;
				}
				tableIndex++;
			}
			
			if(tableIndex <= 0 || tableIndex > tables.length)
			{
				System.err.println ("Error: Invalid -conflictresolution syntax encountered: " + tableConflictResolutions[i] + ".\n       Invalid index \"" + tableIndex + "\" is entered or calculated for table, ignoring clause...\n");
				return null;
			}
			
			// A new ConflictOption replaces whatever an earlier clause put in this slot. The
			// strategy comes from RESOLUTION_STRATEGY.getResolutionStrategyByCode.
			tableConflictOptions[tableIndex - 1] = new ConflictOption();
			tableConflictOptions[tableIndex - 1].setResolutionStrategy(Conflict.RESOLUTION_STRATEGY.getResolutionStrategyByCode(resolutionOption));
			if(customHandlerProcName != null)
			{
				tableConflictOptions[tableIndex - 1].setCustomHandlerProcName(customHandlerProcName);
			}
		}
		
		// Defaults are applied when any slot is still unset. Only slots no clause
		// has set get the default.
		if(Arrays.asList(tableConflictOptions).contains(null))
		{ 	
			//set default resolution resolution options
			for (int i = 0; i < tables.length; i++)
			{
				if (tableConflictOptions[i] == null)
				{
					tableConflictOptions[i] = new ConflictOption();
					tableConflictOptions[i].setResolutionStrategy(defaultConflictResolution);
				}
			}			
		}
		return tableConflictOptions;
	}

	/**
	 * Writes standby strategies into the ConflictOption objects already in tableConflictOptions,
	 * so every slot must be filled first by getConflictResolutionOptions or the default loop. It
	 * returns false after printing the reason, leaving slots processed before the failure changed.
	 */
	private static boolean setStandbyConflictResolution (String standbyTableConflictResolutions[], Conflict.RESOLUTION_STRATEGY defaultBackupConflictResolution, String []tables, ConflictOption [] tableConflictOptions, boolean allTables)
	{
		String resolutionOption 	= null;
		String indexOrTableName 	= null;

		int tableIndex  = - 1;
		int delimIndex	= - 1;

		for (int i = 0; i < standbyTableConflictResolutions.length; i++)
		{
			resolutionOption = standbyTableConflictResolutions[i];
			delimIndex = resolutionOption.indexOf(':');
			if(delimIndex == -1)
			{
				System.err.println ("Error: Invalid -standbyconflictresolution syntax encountered: " + resolutionOption + ".\n       At least one ':' delimiter should be used. Expected: [index|tableName:resolutionOption]\n");
				return false;
			}
			
			if (resolutionOption.split(":").length > 3)
			{
				System.err.println ("Error: Invalid -conflictresolution syntax encountered: " + resolutionOption+ ".\n       More than two ':' delimiters encountered. Expected: [index|tableName:resolutionOption]\n");
				return false;
			}	
	
			indexOrTableName = resolutionOption.substring(0, delimIndex);
			if(indexOrTableName.isEmpty())
			{
				System.err.println ("Error: Invalid -standbyconflictresolution syntax encountered: " + resolutionOption + ". Expected: [index|tableName:resolutionOption]\n");
				return false;
			}
			// The clause follows the same rules as the primary option: an upper-case C with a
			// handler, or one of E, L, N, M in any case.
			String clause = resolutionOption.substring(delimIndex + 1, resolutionOption.length());
			
			String customHandlerProcName = null;
			
			if (clause.startsWith("C") && clause.indexOf(":") == -1) //Custom:handlerProcName
			{
				System.err.println ("Error: Invalid -standbyconflictresolution syntax encountered: " + resolutionOption + ".\n       Custom conflict resolution handler is not specified. Expected: [index|tableName:resolutionOption]\n");
				return false;
			}
			else if (!clause.startsWith("C") && clause.indexOf(":") > 0) 
			{					
				System.err.println ("Error: Invalid -standbyconflictresolution syntax encountered: " + resolutionOption + ".\n       Custom conflict resolution handler can be used with custom ('C') conflict resolution only.\n");
				return false;
			}
			else if (clause.startsWith("C") && clause.indexOf(":") > 0) 
			{
				String [] token = clause.split(":");
				clause = token [0];
				customHandlerProcName = token [1];
			}
					
			if(	!clause.equalsIgnoreCase("E") &&
				!clause.equalsIgnoreCase("L") &&
				!clause.equalsIgnoreCase("N") &&
				!clause.startsWith("C")			    &&
				!clause.equalsIgnoreCase("M"))
			{
				System.err.println(Messages.getMessage("repcli.invalid_conf_resolution_option",new Object[] {"-standbyconflictresolution"}));
				return false;
			}
			
			tableIndex  = - 1;
			if (isInteger(indexOrTableName))
			{
				if (allTables)
				{
					System.err.println ("Error: Invalid conflict resolution syntax encountered: " + resolutionOption + ".\nOrdinals (deprecated) are not allowed when -alltables option is used. Expected: [tableName:resolutionOption]\n");
					return false;
				}	

				try
				{
					tableIndex = Integer.parseInt(indexOrTableName);
				}
				catch(NumberFormatException numberFormatException)
				{
					System.err.println ("Error: Invalid -standbyconflictresolution syntax encountered: " + resolutionOption + ". Expected: [index|tableName:resolutionOption]\n");
					return false;
				}
			}
			else
			{
				// Named tables must match exactly and are raised to 1-based positions, as in
				// getConflictResolutionOptions.
				tableIndex = Arrays.asList(tables).indexOf(indexOrTableName);
				if(tableIndex == -1 )
				{
					System.err.println ("Error: Table \"" + indexOrTableName + "\" specified in -standbyconflictresolution (\"" + resolutionOption + "\") does not belong to the publication.\n");
					return false;
				}
				tableIndex++;
			}
			
			if(tableIndex <= 0 || tableIndex > tables.length)
			{
				System.err.println ("Error: Invalid -standbyconflictresolution syntax encountered: " + resolutionOption + ".\n       Invalid index \"" + tableIndex + "\" is entered or calculated for table, ignoring clause...\n");
				return false;
			}
			
			// The handler name goes into the same field the primary clause uses, so a standby
			// handler replaces one set for that table's primary strategy.
			tableConflictOptions[tableIndex - 1].setStandByResolutionStrategy(Conflict.RESOLUTION_STRATEGY.getResolutionStrategyByCode(clause));
			if(customHandlerProcName != null)
			{
				tableConflictOptions[tableIndex - 1].setCustomHandlerProcName(customHandlerProcName);
			}
		}
		
		// Defaults are filled only when there are more tables than standby clauses, and then only
		// for slots that still have no standby strategy.
		if(tables.length > standbyTableConflictResolutions.length)
		{ 	
			//set default backup resolution resolution options
			for (int i = 0; i < tables.length; i++)
			{
				if (tableConflictOptions[i].getStandByResolutionStrategy() == null)
				{
					tableConflictOptions[i].setStandByResolutionStrategy(defaultBackupConflictResolution);
				}
			}			
		}
	
		return true;
	}
		
	private static String[] getEligibleTables(String [] schemas, String [][] tablesAllowedForPub) 
	{
		List<String>tablelist = new ArrayList<String>();
		List<String> schemaList = null;

		schemaList = new ArrayList<String>();

		// Schema names are lower-cased once, and an empty list selects every TABLE row. A name
		// without a dot counts as schema public. Example: schemas [HR] keep "hr.emp" and drop
		// "sales.emp".
		for (String schemaName : schemas) {
			schemaList.add(schemaName.toLowerCase());
		}

		for (int index = 0; index < tablesAllowedForPub.length; index++)
		{
			String schemaQualifiedTableName = tablesAllowedForPub[index][0];
			String tableType = tablesAllowedForPub[index][1];

			String[] arrSchemaTable = schemaQualifiedTableName.split("\\.");
			String schema = arrSchemaTable.length == 1 ? "public" : arrSchemaTable[0];

			if ("TABLE".equalsIgnoreCase(tableType) && (schemaList.isEmpty() || schemaList.contains(schema.toLowerCase()))) {
				tablelist.add(schemaQualifiedTableName);
			}
		}
		return tablelist.toArray(new String[0]);
	}

	/**
	 * Applies the same rule as getEligibleTables to VIEW rows. The lower-cased schema list is
	 * rebuilt for each row.
	 */
	private static String[] getEligibleViews(String [] schemas, String [][] tablesAllowedForPub) 
	{
		List<String>tablelist = new ArrayList<String>();

		for (int index = 0; index < tablesAllowedForPub.length; index++)
		{
			String schemaQualifiedTableName = tablesAllowedForPub[index][0];
			String tableType = tablesAllowedForPub[index][1];

			String[] arrSchemaTable = schemaQualifiedTableName.split("\\.");
			String schema = arrSchemaTable.length == 1 ? "public" : arrSchemaTable[0];

			List<String> schemaList = new ArrayList<String>();
			for (String schemaName : schemas) {
				schemaList.add(schemaName.toLowerCase());
			}
			if ("VIEW".equalsIgnoreCase(tableType) && (schemaList.isEmpty() || schemaList.contains(schema.toLowerCase()))) {
				tablelist.add(schemaQualifiedTableName);
			}
		}
		return tablelist.toArray(new String[0]);
	}

    /**
     * Collects two problems across all names before printing, so one call reports every
     * unqualified name and every name listed as a VIEW. Names match case-sensitively. Example:
     * [emp, hr.v1] with hr.v1 listed as VIEW prints both messages and returns false.
     */
    private static boolean areTablesValidForPublication (String tables[], String tablesAllowedForPub[][])
    {
        boolean valid = true;
        List<String> tablesAreViewsList = new ArrayList<String>();
        List<String> tableWithoutSchemaQualifiedName = new ArrayList<String>();
        for (String tableName : tables) {
            if (tableName.split("\\.").length < 2) {
                tableWithoutSchemaQualifiedName.add(tableName);
            }
            boolean tableisView = false;
            for (int index = 0; index < tablesAllowedForPub.length; index++) {
                String schemaQualifiedTableName = tablesAllowedForPub[index][0];
                String tableType = tablesAllowedForPub[index][1];
                if (schemaQualifiedTableName.equals(tableName) && tableType.equalsIgnoreCase("VIEW")) {
                    tableisView = true;
                }
            }
            if (tableisView) {
                tablesAreViewsList.add(tableName);
            }
        }
        if (!tableWithoutSchemaQualifiedName.isEmpty()) {
            valid = false;
            String tableWithoutSchemaQualifiedNameStr = "" + tableWithoutSchemaQualifiedName.toString();
            System.err.println(Messages.getMessage("replci.createpub.error.tables_not_schema_qualified",
                                                    new String[]{tableWithoutSchemaQualifiedNameStr}));
        }
        if (!tablesAreViewsList.isEmpty()) {
            valid = false;
            String tablesAreViewsListStr = "" + tablesAreViewsList.toString();
            System.err.println(Messages.getMessage("repcli.createpub.error.tables_contains_views",
                                                    new String[]{tablesAreViewsListStr}));
        }
        return valid;
    }

    /**
     * Mirrors areTablesValidForPublication for views: names without a dot, and names listed as
     * TABLE, make it return false after printing.
     */
    private static boolean areViewsValidForPublication(String[] views, String[][] tablesAllowedForPub)
    {
        boolean valid = true;
        List<String> viewsAreTablesList = new ArrayList<String>();
        List<String> viewWithoutSchemaQualifiedName = new ArrayList<String>();
        for (String tableName : views) {
            boolean tableisView = false;
            if (tableName.split("\\.").length < 2) {
                viewWithoutSchemaQualifiedName.add(tableName);
            }
            for (int index = 0; index < tablesAllowedForPub.length; index++) {
                String schemaQualifiedTableName = tablesAllowedForPub[index][0];
                String tableType = tablesAllowedForPub[index][1];
                if (schemaQualifiedTableName.equals(tableName) && tableType.equalsIgnoreCase("TABLE")) {
                    tableisView = true;
                }
            }
            if (tableisView) {
                viewsAreTablesList.add(tableName);
            }
        }
        if (!viewWithoutSchemaQualifiedName.isEmpty()) {
            valid = false;
            String viewWithoutSchemaQualifiedNameStr = "" + viewWithoutSchemaQualifiedName.toString();
            System.err.println(Messages.getMessage("replci.createpub.error.views_not_schema_qualified",
                                                    new String[]{viewWithoutSchemaQualifiedNameStr}));
        }
        if (!viewsAreTablesList.isEmpty()) {
            valid = false;
            String viewsAreTablesListStr = "" + viewsAreTablesList.toString();
            System.err.println(Messages.getMessage("repcli.createpub.error.views_contains_tables",
                                                    new String[]{viewsAreTablesListStr}));
        }
        return valid;
    }

    /**
     * Parses index:filterName:clause or schema.table:filterName:clause. Group 2 is the leading
     * index or qualified name, group 5 the filter name and group 6 the rest. Group 5 repeats, so
     * with several name segments, as in "1:a:b:x > 0", only the last one (b) is kept. Example:
     * "hr.emp:f1:sal > 100" gives hr.emp, f1 and "sal > 100".
     */
    private static FilterClausePOJO getFilterClause(String filterClauseStr) {
        Pattern filterPattern = Pattern
                        .compile("((([_0-9]+:){1}|((?U)[\\p{Alpha}_][\\p{Alpha}0-9_$]*+\\.{1}[\\p{Alpha}_][\\p{Alpha}0-9_$]*+:))((?U)[\\p{Alpha}0-9_$]*+:)+((.)*))");
        Matcher filterMatcher = filterPattern.matcher(filterClauseStr);
        int groupCount = 0;
        String indexOrTableName = "";
        String filterName = "";
        String clause = "";
        if (filterMatcher.find()) {
            groupCount = filterMatcher.groupCount();
            indexOrTableName = filterMatcher.group(2);
            filterName = filterMatcher.group(5);
            clause = filterMatcher.group(6);
        }
        // groupCount is a property of the pattern and is 7 whenever find succeeds. So this test
        // fires only when nothing matched and groupCount kept its initial 0.
        if (groupCount != 7) {
            System.err
                            .println("Error: Invalid table filter clause syntax encountered: " + filterClauseStr + ". Expected: [index|tableName:filterName:clause]\n");
            return null;
        }
        // The first two groups each end with a colon, which is cut here, while the clause keeps
        // its own colons. Example: "1:f1:code = 'a:b'" gives 1, f1 and "code = 'a:b'", because the
        // space after code stops the name segments.
        indexOrTableName = indexOrTableName.substring(0, indexOrTableName.length() - 1);
        filterName = filterName.substring(0, filterName.length() - 1);
        if (indexOrTableName.length() < 0) {
            System.err
                            .println("Error: Invalid table filter clause syntax encountered: " + filterClauseStr + ". Expected: [index|tableName:filterName:clause]\n");
            return null;
        }
        return new FilterClausePOJO(indexOrTableName, filterName, clause);
    }

    public static boolean isInteger(String str)
    {
        // Accepts an optional minus sign and no leading zeros. "12" and "-3" pass; "012" and "+4"
        // do not, so callers treat "012" as a table name.
        return str.matches("-?(0|[1-9]\\d*)");
    }

    /**
     * Turns filterName:sub1,sub2 or filterName:* into a map from subscription name to the new
     * filters with that name; * means every subscription of the publication. It returns null after
     * printing on bad syntax, an unknown filter name or an unknown subscription. Example:
     * "f1:s1,s2" maps s1 and s2 to each new filter named f1.
     */
    private static Map<String, List<TableFilter>> getFiltersToEnableForSMRCase(String enableFiltersValues[],
            List<TableFilter> filterList, List<String> pubSubNameList)
    {
        Map<String, List<TableFilter>> subscriptionFiltersMap = new HashMap<String, List<TableFilter>>();
        Set<String> filtersForAddedTables = new HashSet<String>();
        for (TableFilter tableFilter : filterList) {
            filtersForAddedTables.add(tableFilter.getFilterName());
        }
        for (int i = 0; i < enableFiltersValues.length; i++) {
            String enableFiltersValue = enableFiltersValues[i];
            int delimIndex = enableFiltersValue.indexOf(':');
            if (delimIndex == -1) {
                System.err
                                .println("Error: Invalid -enablefilters syntax encountered: "
                                                + enableFiltersValue
                                                + ".\n       One ':' delimiter should be used. Expected: filtername:subscription,subscription2 or filtername:*.\n");
                return null;
            }
            // split(":") must give at most two parts. The filter name must belong to the new
            // filters of this command, not to filters that already exist.
            String tokens[] = enableFiltersValue.split(":");
            if (tokens.length > 2) {
                System.err
                                .println("Error: Invalid -enablefilters syntax encountered: "
                                                + enableFiltersValue
                                                + ".\n       More than one ':' delimiters encountered. Expected: filtername:{subscription1,subscription2 or filtername:*.\n");
                return null;
            }
            String filterName = tokens[0];
            String subscsriptions = tokens[1];
            if (!filtersForAddedTables.contains(filterName)) {
                System.err.println(Messages.getMessage("repcli.addtablestopub_enablefilers_invalid_filter",
                        new Object[]{filterName}));
                return null;
            }
            String subscsriptionsToEnableFilter[] ;
            if ("*".equals(subscsriptions)) {
                subscsriptionsToEnableFilter = pubSubNameList.toArray(new String[pubSubNameList.size()]);
            } else {
                subscsriptionsToEnableFilter = subscsriptions.split(",");
            }
            // All names in this value are checked before this value adds anything to the map.
            for (String subscsriptionName : subscsriptionsToEnableFilter) {
                if (!pubSubNameList.contains(subscsriptionName)) {
                    System.err
                                    .println(Messages
                                            .getMessage(
                                                    "repcli.addtablestopub_enablefilers_invalid_subscription",
                                                    new Object[]{subscsriptionName}));
                    return null;
                }
            }
            // A filter name can match several new filters, and each match is added for every
            // listed subscription.
            for (String subscriptionName : subscsriptionsToEnableFilter) {
                for (TableFilter filter : filterList) {
                    if (filter.getFilterName().equals(filterName)) {
                        List<TableFilter> filtersForSubscription = subscriptionFiltersMap
                                        .get(subscriptionName);
                        if (filtersForSubscription == null) {
                            filtersForSubscription = new ArrayList<TableFilter>();
                            filtersForSubscription.add(filter);
                            subscriptionFiltersMap.put(subscriptionName, filtersForSubscription);
                        } else {
                            filtersForSubscription.add(filter);
                        }
                    }
                }
            }
        }
        return subscriptionFiltersMap;
    }

    /**
     * Same shape as the SMR version, keyed by database ID; * means every non-MDN database ID of
     * the publication. Explicit IDs go through Long.valueOf, so a non-numeric entry throws
     * NumberFormatException.
     */
    private static Map<Long, List<TableFilter>> getFiltersToEnableForMMRCase(String enableFiltersValues[],
            List<TableFilter> filterList, List<Long> allNonMdnDbIdsList)

    {
        Map<Long, List<TableFilter>> dbIdFiltersMap = new HashMap<Long, List<TableFilter>>();
        Set<String> filtersForAddedTables = new HashSet<String>();
        for (TableFilter tableFilter : filterList) {
            filtersForAddedTables.add(tableFilter.getFilterName());
        }
        for (int i = 0; i < enableFiltersValues.length; i++) {
            String enableFiltersValue = enableFiltersValues[i];
            int delimIndex = enableFiltersValue.indexOf(':');
            if (delimIndex == -1) {
                System.err
                                .println("Error: Invalid -enablefilters syntax encountered: "
                                                + enableFiltersValue
                                                + ".\n       One ':' delimiter should be used. Expected: filtername:dbId1,dbId2 or filtername:*.\n");
                return null;
            }
            String tokens[] = enableFiltersValue.split(":");
            if (tokens.length > 2) {
                System.err
                                .println("Error: Invalid -enablefilters syntax encountered: "
                                                + enableFiltersValue
                                                + ".\n       More than one ':' delimiters encountered. Expected: filtername:subscription1,subscription2 or filtername:*.\n");
                return null;
            }
            String filterName = tokens[0];
            String dbIds = tokens[1];
            if (!filtersForAddedTables.contains(filterName)) {
                System.err.println(Messages.getMessage("repcli.addtablestopub_enablefilers_invalid_filter",
                        new Object[]{filterName}));
                return null;
            }
            Long dbIdsToEnableFilter[];
            if ("*".equals(dbIds)) {
                dbIdsToEnableFilter = allNonMdnDbIdsList.toArray(new Long[allNonMdnDbIdsList
                                .size()]);
            } else {
                tokens = dbIds.split(",");
                dbIdsToEnableFilter = new Long[tokens.length];
                for (int j = 0; j < tokens.length; j++) {
                    dbIdsToEnableFilter[j] = Long.valueOf(tokens[j]);
                }
            }
            // IDs are compared as Long objects with the non-MDN list.
            for (Long dbId : dbIdsToEnableFilter) {
                if (!allNonMdnDbIdsList.contains(dbId)) {
                    System.err.println(Messages.getMessage(
                            "repcli.addtablestopub_enablefilers_invalid_dbid", new Object[]{dbId}));
                    return null;
                }
            }
            for (Long dbId : dbIdsToEnableFilter) {
                for (TableFilter filter : filterList) {
                    if (filter.getFilterName().equals(filterName)) {
                        List<TableFilter> filtersFordbId = dbIdFiltersMap.get(dbId);
                        if (filtersFordbId == null) {
                            filtersFordbId = new ArrayList<TableFilter>();
                            filtersFordbId.add(filter);
                            dbIdFiltersMap.put(dbId, filtersFordbId);
                        } else {
                            filtersFordbId.add(filter);
                        }
                    }
                }
            }
        }
        return dbIdFiltersMap;
    }

    /**
     * Replaces each new filter with the ID the server assigned to it, found by binary search on
     * table name followed by filter name. The sort and the search use the same comparator, so the
     * order matches what the search expects. An unmatched filter exits with INVALID_COMMAND.
     * Example: the key for hr.emp and f1 is "hr.empf1".
     */
    private static Map<String, List<Long>> convertSubscriptionFiltersMap (
            Map<String, List<TableFilter>> subscriptionFiltersMap, TableFilter allTableFilters[])
    {
        Map<String, List<Long>> subscriptionFilterIdsMap = new HashMap<String, List<Long>>();
        List<TableFilter> allTableFiltersList = Arrays.asList(allTableFilters);
        class FilterComparator implements Comparator<TableFilter>
        {
            @Override
            public int compare(TableFilter filter1, TableFilter filter2)
            {
                String uniqueFilterName1 = filter1.getTableName() + filter1.getFilterName();
                String uniqueFilterName2 = filter2.getTableName() + filter2.getFilterName();
                return uniqueFilterName1.compareTo(uniqueFilterName2);
            }
        }
        Collections.sort(allTableFiltersList, new FilterComparator());
        for (String subName : subscriptionFiltersMap.keySet()) {
            List<TableFilter> tableFilters = subscriptionFiltersMap.get(subName);
            List<Long> filterIds = new ArrayList<Long>();
            for (TableFilter tableFilter : tableFilters) {

                // The probe is the command's own TableFilter, so a match needs the same table name
                // plus filter name text.
                int filterIndex = Collections.binarySearch(allTableFiltersList, tableFilter,
                        new FilterComparator());
                if (filterIndex < 0) {
                    System.err.println("Invalid filter: (" + tableFilter + ")");
                    System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
                } else {
                    filterIds.add(allTableFiltersList.get(filterIndex).getFilterID());
                }
            }
            subscriptionFilterIdsMap.put(subName, filterIds);
        }
        return subscriptionFilterIdsMap;
    }

    /**
     * Same lookup as convertSubscriptionFiltersMap, keyed by database ID instead of subscription
     * name.
     */
    private static Map<Long, List<Long>> convertDbIdFiltersMap (
            Map<Long, List<TableFilter>> dbIdFiltersMap, TableFilter allTableFilters[])
    {
        Map<Long, List<Long>> dbIdFilterIdsMap = new HashMap<Long, List<Long>>();
        List<TableFilter> allTableFiltersList = Arrays.asList(allTableFilters);
        class FilterComparator implements Comparator<TableFilter>
        {
            @Override
            public int compare(TableFilter filter1, TableFilter filter2)
            {
                String uniqueFilterName1 = filter1.getTableName() + filter1.getFilterName();
                String uniqueFilterName2 = filter2.getTableName() + filter2.getFilterName();
                return uniqueFilterName1.compareTo(uniqueFilterName2);
            }
        }
        Collections.sort(allTableFiltersList, new FilterComparator());
        for (Long dbId : dbIdFiltersMap.keySet()) {
            List<TableFilter> tableFilters = dbIdFiltersMap.get(dbId);
            List<Long> filterIds = new ArrayList<Long>();
            for (TableFilter tableFilter : tableFilters) {

                int filterIndex = Collections.binarySearch(allTableFiltersList, tableFilter,
                        new FilterComparator());
                if (filterIndex < 0) {
                    System.err.println("Invalid filter: (" + tableFilter + ")");
                    System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
                } else {
                    filterIds.add(allTableFiltersList.get(filterIndex).getFilterID());
                }
            }
            dbIdFilterIdsMap.put(dbId, filterIds);
        }
        return dbIdFilterIdsMap;
    }

    /**
     * Prints the column mappings that getUserColumnMapping returns for a publication and
     * subscription, optionally with the implicit and internal sections.
     */
    public static void printUserColumnMapping (String repsvrfile, String pubName, String subName,
                                               boolean details)
    {
        RepSvrInfo info = Commons.getServerFileContents(repsvrfile, true);
        checkPublicationServiceAvailability(info);
        try {
            PublicationServiceProxy proxy = authenticatePubService(info);
            Map<Integer, List<String>> userColumnMapping = proxy.getUserColumnMapping(pubName, subName, details);
            // The map is read by key: 0 holds user mappings, 1 implicit and 2 internal. A missing
            // key counts as an empty list. The no-mapping message prints when the sections shown
            // are all empty.
            List<String> userMappings = userColumnMapping.get(Integer.valueOf(0)) != null
                                        ? userColumnMapping.get(Integer.valueOf(0))
                                        : new ArrayList<String>();
            if (!details) {
                printUserMapping(userMappings);
                if ((userMappings.isEmpty())) {
                    System.out.println(Messages.getString("repcli.print_no_user_column"));
                }
            } else {
                List<String> implicitMappings = userColumnMapping.get(Integer.valueOf(1)) != null
                                                ? userColumnMapping.get(Integer.valueOf(1))
                                                : new ArrayList<String>();
                List<String> internalMappings = userColumnMapping.get(Integer.valueOf(2)) != null
                                                ? userColumnMapping.get(Integer.valueOf(2))
                                                : new ArrayList<String>();
                printDetailUserColumnMapping(userMappings, implicitMappings, internalMappings);
                if ((userMappings.isEmpty() && implicitMappings.isEmpty() && internalMappings.isEmpty())) {
                    System.out.println(Messages.getString("repcli.print_no_user_column"));
                }
            }
        } catch (RemoteException ex) {
            System.err.println("Error: Remote Exception:" + ex.getMessage());
            System.exit(ERROR_CODES.REMOTE_EXCEPTION.getCode());
        } catch (RepException ex) {
            System.err.println("Error:" + ex.getMessage());
            System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
        }
    }

    public static void printUserMapping (List<String> userMappings)
    {
        // A null or empty list prints nothing, not even the header.
        if (userMappings != null && !userMappings.isEmpty()) {
            System.out.println(Messages.getString("repcli.print_user_column_mappings"));
            for (String userMapping : userMappings) {
                System.out.println(userMapping);
            }
        }
    }

    public static void printDetailUserColumnMapping(List<String> userMappings, List<String> implicitMappings,
            List<String> internalMappings)
    {
        // Sections print in the order user, implicit, internal. Each non-empty later section is
        // preceded by a blank line, and the implicit section ends with the override hint.
        printUserMapping(userMappings);
        if (implicitMappings != null && !implicitMappings.isEmpty()) {
            System.out.println();
            System.out.println(Messages.getString("repcli.print_implicit_mappings"));
            for (String implicitMapping : implicitMappings) {
                System.out.println(implicitMapping);
            }
            System.out.println(Messages.getString("repcli.print_override_implicit_mapping_message"));
        }
        if (internalMappings != null && !internalMappings.isEmpty()) {
            System.out.println();
            System.out.println(Messages.getString("repcli.print_user_column_internal_mappings"));
            for (String internalMapping : internalMappings) {
                System.out.println(internalMapping);
            }
        }
    }
}
