package com.drararix.replication.frontend.console;

import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.common.ConnectionFailureException;
import com.drararix.replication.common.Messages;
import com.drararix.replication.common.RepException;
import com.drararix.replication.frontend.proxy.PublicationServiceProxy;
import com.drararix.replication.nodes.PublicationDatabaseNode;
import com.drararix.replication.nodes.PublicationNode;
import com.drararix.replication.utility.PublicationServerPreference;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

/**
 * Console handlers for publication commands. Each one reads the server file, checks that the
 * publication service is reachable, then authenticates. On any error it prints to stderr and exits
 * the JVM with an ERROR_CODES value, so it never returns to its caller after a failure.
 */
public final class PublicationDelegate {

    public static void printPublishedTables(String repsvrfile, String pubName) {
        PublicationServiceProxy proxy = null;
        RepSvrInfo info = Commons.getServerFileContents(repsvrfile, true);
        // Runs before authentication, so an unreachable service fails first.
        checkPublicationServiceAvailability(info);
        try {
            proxy = authenticatePubService(info);
            long pubID = proxy.getPublicationId(pubName);
            PublicationNode pubNode = proxy.getPublicationNode(pubID);
            // The publication id resolved but has no node.
            if (pubNode == null) {
                System.err.println("Error: Publication data not found: " + pubName);
                System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
            }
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

    public static void configureCleanupJob(Long dbid, String repsvrfile, boolean runCleanupJob, Integer hourlyTime,
            Integer dailyTime, String[] weeklyTime, Integer minutelyTime, String cronExpression) {
        PublicationServiceProxy proxy = null;
        RepSvrInfo info = Commons.getServerFileContents(repsvrfile, true);
        String[][] publicationList = null;
        RepConstants.REPLICATION_GROUP replicationGroup = RepConstants.REPLICATION_GROUP.SMR;
        checkPublicationServiceAvailability(info);

        try {
            proxy = authenticatePubService(info);
            int dbMode = proxy.getDatabaseMode(dbid);
            PublicationServerPreference publicationServerPreference = proxy.getCleanupJobConfiguration(dbMode, dbid);
            // Without an existing configuration, only a request to run the job may proceed; a
            // removal needs a configured job.
            if (publicationServerPreference == null && !runCleanupJob) {
                System.err.println("Error: A cleanup job is not configured for the given Publication database.");
                System.exit(ERROR_CODES.PUBLICATION_SERVICE_FAILURE.getCode());
            }
            publicationList = proxy.getPublicationList(dbid, false);
            if (publicationList != null && publicationList.length != 0) {
                for (String[] arrPublication : publicationList) {
                    // Column 3 of each row holds the publication id and column 2 its name. A
                    // single WAL-mode publication aborts the whole command.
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
            // If no node matches dbid, the group stays SMR.
            for (PublicationDatabaseNode pubDBNode : pubDBNodes) {
                if (pubDBNode.getPubDBId() == dbid) {
                    replicationGroup = pubDBNode.getRepGroup();
                    break;
                }
            }

            // For SMR, at least one publication must be transactional (rep type "T");
            // snapshot-only databases are rejected.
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
                // A zero value means the option was not given. The first option set wins, in this
                // order: minutely, hourly, daily, weekly, cron. Weekly takes the day from
                // weeklyTime[0] and the hour from weeklyTime[1]. For cron, or when nothing is set,
                // time stays -1 and day stays null.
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
                    day = weeklyTime[0];
                    time = Integer.parseInt(weeklyTime[1]);
                    optionId = RepConstants.JOB_CLEANUP.WEEKDAY;
                } else if (cronExpression != null) {
                    optionId = RepConstants.JOB_CLEANUP.CRON_EXPRESSION;
                }
                // create job with parameter values
                proxy.configureCleanupJob(dbMode, dbid,
                        new PublicationServerPreference(optionId, day, time, cronExpression), replicationGroup);
                System.out.println(Messages.getString("repcli.cln_job_conf"));
                // Returning here skips the removal below.
                return;
            } else if (replicationGroup == RepConstants.REPLICATION_GROUP.MMR) {
                // handling non-existence of job separately
                for (String[] pubInfo : publicationList) {
                    // For example, dbid 5 is looked up as job "5_mmr_cleanup". Only rows with
                    // exactly four fields are checked, and the first row that passes exits.
                    if (pubInfo != null && pubInfo.length == 4 && !proxy.isJobScheduled(dbid + "_mmr_cleanup")) {
                        System.err.println(Messages.getMessage("repcli.no_job_exist_rem", new Object[]{dbid}));
                        System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
                    }
                }
            }
            // remove cleanup job
            proxy.removeCleanupJob(dbMode, dbid, replicationGroup);
            System.out.println(Messages.getString("repcli.cln_job_rem"));
        } catch (RemoteException ex) {
            System.err.println("Error: Remote Exception:" + ex.getMessage());
            System.exit(ERROR_CODES.REMOTE_EXCEPTION.getCode());
        } catch (RepException ex) {
            System.err.println("Error: " + ex.getMessage());
            System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
        }
    }

    public static void removePubDB(String repsvrfile, Long dbId) {
        PublicationServiceProxy proxy = null;
        final RepSvrInfo info = Commons.getServerFileContents(repsvrfile, true);
        RepConstants.REPLICATION_GROUP replicationGroup = RepConstants.REPLICATION_GROUP.SMR;
        checkPublicationServiceAvailability(info);

        int dbmode = -1;
        try {
            proxy = authenticatePubService(info);

            PublicationDatabaseNode[] pubDBNodes = proxy.getPublicationDatabaseNodes();
            // An empty node list exits before the database mode is looked up.
            if (pubDBNodes.length > 0) {
                for (PublicationDatabaseNode pubDBNode : pubDBNodes) {
                    // The group becomes MMR only when the matching node is itself MMR; otherwise
                    // it stays SMR.
                    if (pubDBNode.getPubDBId() == dbId && pubDBNode.getRepGroup() == RepConstants.REPLICATION_GROUP.MMR) {
                        replicationGroup = RepConstants.REPLICATION_GROUP.MMR;
                        break;
                    }
                }
            } else {
                System.err.println("Error: No Publication database is registered with the Publication server.");
                System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
            }

            dbmode = proxy.getDatabaseMode(dbId);

            // An MDN cannot be removed while other MMR nodes remain.
            if (replicationGroup == RepConstants.REPLICATION_GROUP.MMR) {
                // The count includes this node. An MDN among two MMR nodes gives a count of 2 and
                // is refused; an MDN that is the only MMR node gives 1 and may be removed.
                int mmrDBNodeCount = 0;
                boolean isMDN = false;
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
            // If the failure came before getDatabaseMode, dbmode is still -1. If authentication
            // failed, proxy is null and nothing is removed.
            if (ex instanceof ConnectionFailureException) {
                Scanner sc = null;
                try {
                    // Target node is unreachable: ask whether to remove it anyway.
                    System.out.println(Messages.getString("pub_remove_db_target_node_down") + "(Y/N)");
                    sc = new Scanner(System.in);
                    String option = sc.nextLine();
                    // Only "Y" proceeds, in any case and with surrounding whitespace ignored. Any
                    // other answer returns without printing anything.
                    if (option != null && option.trim().equalsIgnoreCase("Y")) {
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
            String displayString = Arrays.deepToString(tablesList);
            // Flattens the nested array and drops one flag column. For example [[public, emp,
            // TRUE]] becomes "[[public, emp]]". Only ", TRUE" entries are stripped when "TRUE"
            // occurs past index 1; otherwise only ", FALSE" entries are stripped.
            if (displayString.indexOf("TRUE") > 1) {
                displayString = displayString.replaceAll(", TRUE", "");
            } else {
                displayString = displayString.replaceAll(", FALSE", "");
            }
            // Arrays.deepToString returns "null" for a null array, so a null table list is
            // reported as no tables.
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

}
