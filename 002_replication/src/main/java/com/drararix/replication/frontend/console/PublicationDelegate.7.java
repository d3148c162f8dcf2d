package com.drararix.replication.frontend.console;

import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.backend.RepConstants.CHANGESET_LOG_MODE;
import com.drararix.replication.backend.RepConstants.PubSchedulerJobType;
import com.drararix.replication.backend.RepConstants.REPLICATION_GROUP;
import com.drararix.replication.common.Messages;
import com.drararix.replication.common.RepException;
import com.drararix.replication.common.TableFilter;
import com.drararix.replication.frontend.proxy.PublicationServiceProxy;
import com.drararix.replication.nodes.PublicationDatabaseNode;
import com.drararix.replication.nodes.PublicationNode;
import com.drararix.replication.utility.PublicationInformation;
import java.rmi.RemoteException;
import java.util.ArrayList;

/**
 * Command handlers for publications. Each one reads the server file, checks that the publication
 * service is available and authenticates. Any failure prints to stderr and ends the JVM through
 * System.exit, so callers never regain control after an error. Remote failures use
 * REMOTE_EXCEPTION and other failures mostly use GENERAL_ERROR.
 */
public final class PublicationDelegate {


	/**
	 * Prints every filter of one publication, one line per filter. When suppressId is set, the
	 * FilterID column is left out.
	 */
	public static void printPubFilterList(final String repsvrfile, final String pubName, boolean suppressId) {
        final RepSvrInfo info = Commons.getServerFileContents(repsvrfile, true);
        checkPublicationServiceAvailability(info);

        try {
            final PublicationServiceProxy proxy = authenticatePubService(info);

            long pubID = proxy.getPublicationId(pubName);
            PublicationNode pubNode = proxy.getPublicationNode(pubID);
            TableFilter[] allTableFilters = proxy.getAllTablesFilter(pubNode.getDbMode(), pubID,
                    -1);

            // A null or empty filter array is treated as an error, not as an empty listing.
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

            // In each row, index 2 holds the publication name and index 3 its id. The code here
            // and in validateAllPublications relies on that layout.
            final String[][] data = proxy.getPublicationList(dbid, false);

            if (data != null) {
                if (data.length > 0) {
                    for (int i = 0; i < data.length; i++) {
                        // The count grows even when printDetails is false, so the method can be
                        // used only to count publications.
                        publicationCount += 1;
                        if (printDetails) {
                            String[] subdata = data[i];
                            // A row with fewer than four entries ends the run with GENERAL_ERROR
                            // and prints no message.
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

        // This is reached only when at least one publication exists, because a null or empty list
        // exits above.
        return publicationCount;
    }




    public static void removePublication(final String repsvrfile, final String[] pubNames, String repGroupType, boolean force) {
        final RepSvrInfo info = Commons.getServerFileContents(repsvrfile, true);
        checkPublicationServiceAvailability(info);

        try {
            final PublicationServiceProxy proxy = authenticatePubService(info);

            // Names are handled in order. An error on one name exits at once, and the publications
            // before it stay unpublished.
            for (int i = 0; i < pubNames.length; i++) {
                long pubID = proxy.getPublicationId(pubNames[i]);
                PublicationNode pubNode = proxy.getPublicationNode(pubID);

                if (pubNode == null) {
                    System.err.println("Error: Publication data not found: " + pubNames[i]);
                    System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
                }
                // The group given by the caller must match the publication's own group, so a
                // publication cannot be removed under the wrong group.
                if (pubNode.getRepGroup() != RepConstants.REPLICATION_GROUP.getRepGroup(repGroupType)) {
                    System.err.println("Error: Invalid replication group specified. Publication is of replication group "
                            + pubNode.getRepGroup().toString());
                    System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
                }

                // In MMR the publication cannot be removed while more than one publication
                // database node exists. The count covers every node the service returns.
                if (RepConstants.REPLICATION_GROUP.getRepGroup(repGroupType) == REPLICATION_GROUP.MMR) {
                    if (proxy.getPublicationDatabaseNodes().length > 1) {
                        System.err.println("Error: Publication " + pubNames[i] + " cannot be unpublished. \nReason: Delete other master database node(s) first.");
                        System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
                    }
                }

                boolean subDependency = proxy.hasSubscriptionDependency(pubNode.getDbMode(), pubNode.getPubID());
                // force only bypasses the subscription check. The group and MMR node checks above
                // still apply.
                if (subDependency && !force) {
                    System.err.println("Error: One or more subscriptions are defined against this publication. \nRemoving the publication will invalidate the subscription. To continue, use the -force option.");
                    System.err.println("Error: Publication " + pubNames[i] + " cannot be unpublished.");
                    System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
                }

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
        // The default is SMR. It becomes MMR only when the publication's own database node belongs
        // to the MMR group.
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
            for (int i = 0; i < pubDBNodes.length; i++) {
                PublicationDatabaseNode pubDBNode = pubDBNodes[i];
                if (pubDBNode.getPubDBId() == pubNode.getPublicationDBId()
                        && pubDBNode.getRepGroup() == REPLICATION_GROUP.MMR) {
                    replicationGroupType = REPLICATION_GROUP.MMR;
                    // A views switch is rejected for MMR publications with INVALID_COMMAND before
                    // anything is dropped.
                    if (viewsFlag) {
                        System.err.println(Messages.getString("repcli.mmr_no_views_switch"));
                        System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
                    }
                }
            }
            // The tables are dropped on this node first. For MMR the removal is then sent to the
            // other nodes, so a failed drop is never replicated.
            proxy.dropTablesFromPublication(pubNode.getDbMode(), pubID, pubNode.getPublicationDBId(), tables, true, replicationGroupType, false);

            if (replicationGroupType == REPLICATION_GROUP.MMR) {
                //replicate the table removal across the MMR nodes
                proxy.replicateMMRRemovedPublicationTables(pubNode.getDbMode(), pubID, tables);
            }

            // When neither flag is set, the views message is printed.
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
            // These three error codes, compared case-insensitively, count as validation failures.
            // Every other RepException exits with GENERAL_ERROR.
            if(repex.getErrorCode().equalsIgnoreCase("publisher.all_tables_drop_error") || repex.getErrorCode().equalsIgnoreCase("publication.no_table_in_publication_error") 
            		|| repex.getErrorCode().equalsIgnoreCase("publisher.parent_child_dependency_drop_error")) {
            	System.exit(ERROR_CODES.VALIDATION_ERROR.getCode());
            }
            else {
            	System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
            }
            
            
        }
    }
    
    
    public static void updatePublicationDB(final String repsvrfile, final Long dbid, 
    		final String dbhost, final String dbport, final String database, final String dbuser, 
    		final String dbEncPassword, boolean oraServiceNameFlag, 
    		int nodePriority, String urlOptions) {
        final RepSvrInfo info = Commons.getServerFileContents(repsvrfile, true);
        checkPublicationServiceAvailability(info);

        try {
            final PublicationServiceProxy proxy = authenticatePubService(info);
            // The database mode is read from the existing dbid and passed unchanged to the schema
            // check and the update.
            int dbMode = proxy.getDatabaseMode(dbid);
            PublicationDatabaseNode[] pubDBNodes = proxy.getPublicationDatabaseNodes();

            // The update is refused if another node already uses the same host, database and port,
            // compared case-insensitively. The node being updated is skipped, so resubmitting its
            // own address passes.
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

            // dbport must be numeric. A NumberFormatException from parseInt is not among the
            // caught exceptions.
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

            if(node == null) {
                // A missing publication is reported with the subscription.no_subscription code.
                // The catch below maps that code to VALIDATION_ERROR.
                throw new RepException("subscription.no_subscription", new Object[] { pubName });
            }

            if (runCleanupJob) {
                // Cleanup can be repeated safely. If no job exists, it prints the already-removed
                // message and returns normally.
                if (proxy.isJobScheduled(pubName)) {
                	//remove schedule if job already exists
                	proxy.removeSchedule(pubName);
                	System.out.println(Messages.getString("repcli.schd_job_rem"));
                }
                else {
                	System.out.println(Messages.getString("repcli.schd_job_ald_rem"));
                }
            } else {
                // Branch order decides the schedule type. A nonzero secondsTime always wins, then
                // a cron expression, then daily, weekly and monthly. Daily needs both day strings
                // null, and monthly also needs dayOfMonth > 0. For example, secondsTime=30 with a
                // cron expression creates a realtime schedule.
                if (0 != secondsTime) {
                    proxy.createRealtimeSchedule(pubName, PubSchedulerJobType.synchronize, secondsTime, REPLICATION_GROUP.MMR);
                } else if (cronExpr != null) {
                    proxy.createCronSchedule(pubName, 
                    		PubSchedulerJobType.synchronize, cronExpr, REPLICATION_GROUP.MMR);
                } else if ((weeklyDays == null && monthlyDays == null && hourlyTime >= 0 && minuteTime >= 0)) {
                    // The daily call takes minute then hour, while the weekly and monthly calls
                    // take hour then minute.
                    proxy.createDailySchedule(pubName, PubSchedulerJobType.synchronize, minuteTime, hourlyTime, REPLICATION_GROUP.MMR);
                } else if ((weeklyDays != null && hourlyTime >= 0 && minuteTime >= 0)) {
                    proxy.createWeeklySchedule(pubName, PubSchedulerJobType.synchronize, hourlyTime, minuteTime, weeklyDays, REPLICATION_GROUP.MMR);
                } else if ((monthlyDays != null && dayOfMonth > 0 && hourlyTime >= 0 && minuteTime >= 0)) {
                    proxy.createMonthlySchedule(pubName, PubSchedulerJobType.synchronize, hourlyTime, minuteTime, dayOfMonth, monthlyDays, REPLICATION_GROUP.MMR);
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



    static void printSchedule(final String repsvrfile, final String pubName) {
        final RepSvrInfo info = Commons.getServerFileContents(repsvrfile, true);
        checkPublicationServiceAvailability(info);
        try {
            final PublicationServiceProxy proxy = authenticatePubService(info);

            // A missing job and an empty property list give the same error and exit code.
            if (proxy.isJobScheduled(pubName)) {
                String[][] prop = proxy.getScheduledJobProperties(pubName,
                        PubSchedulerJobType.synchronize, REPLICATION_GROUP.MMR);

                if(prop != null && prop.length > 0) {
                    System.out.println("");
                    for (int i = 0; i < prop.length; i++) {
                        // Rows with fewer than two entries are skipped.
                        if(prop[i].length >= 2){
                            // The row at index 2 gets one tab and all others get two, to line up
                            // the value column.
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
     * Checks whether the table schema of every transactional publication on dbid still matches the
     * source database. Snapshot-only publications are listed instead of being checked.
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
			for(int i=0;i < pub2DArray.length;i++) {
				// The id is parsed from column 3 of the publication row, so a non-numeric value
				// throws NumberFormatException.
				PublicationNode pubNode = proxy.getPublicationNode(Long.parseLong(pub2DArray[i][3]));
				if(pubNode == null) {
					System.err.println("Error: Publication data not found");
                    System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
				}
				// The first WAL-mode publication stops the whole run with COMMAND_NOT_APPLICABLE
				// before any schema is compared.
				if(pubNode.getChangesetLogMode() == CHANGESET_LOG_MODE.WAL) {
					System.err.println(Messages.getMessage("repcli.command_not_applicable", new Object[]{pub2DArray[i][2]}));
					System.exit(ERROR_CODES.COMMAND_NOT_APPLICABLE.getCode());
				}
				// Rep type "T" (case-insensitive) is collected by id for the schema check. Every
				// other type is collected by name for the not-available notice.
				if(pubNode.getRepType().equalsIgnoreCase("T")) {
					publications.add(Long.parseLong(pub2DArray[i][3]));
				} else {
					snapShotOnlyPublications.add(pub2DArray[i][2]);					
				}
			}										
			// publications holds Long ids, so toArray passes an Object[] of Long values to the
			// proxy.
			ArrayList publicationsStatus = 
					proxy.getAllPublicationsTablesSchemaStatus(dbMode, publications.toArray(), 
							RepConstants.REPLICATION_GROUP.getRepGroup(repGroupType)).getPublicaionsInformation();
			boolean isPublishedTablesSchemaModified = false;
			String updatedPublications = "";
			for(int i=0; i < publicationsStatus.size();i++) {
				PublicationInformation status = (PublicationInformation) publicationsStatus.get(i);
				if(status.isPublishedTablesSchemaChanged()) {
					isPublishedTablesSchemaModified = true;
					// Each changed publication name is followed by a newline, so the error lists
					// one name per line.
					updatedPublications += status.getPublicationName() + "\n";					
				}
			}
			if(isPublishedTablesSchemaModified) {
				System.err.println("Error: The column structure for one or more tables in the following publications are\n" +
						"changed in the source database:\n " + updatedPublications);
				// On a schema mismatch the run exits here, so the snapshot-only notice below is
				// printed only when every schema is in sync.
				System.exit(ERROR_CODES.VALIDATION_ERROR.getCode());
			}
			else {
				System.out.println(Messages.getString("repcli.sch_def_in_sync"));				
			}						
			if(snapShotOnlyPublications.size() > 0) {
				StringBuilder repTypePublicationsNameBuffer = new StringBuilder();
				// The first name has no leading newline. For example, ["a","b"] becomes "-  a\n-
				// b".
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
}
