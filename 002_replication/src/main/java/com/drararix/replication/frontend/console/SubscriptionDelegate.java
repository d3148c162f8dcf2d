package com.drararix.replication.frontend.console;

import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.common.Messages;
import com.drararix.replication.common.RepException;
import com.drararix.replication.common.TableFilter;
import com.drararix.replication.common.TableFilterRule;
import com.drararix.replication.frontend.proxy.PublicationServiceProxy;
import com.drararix.replication.frontend.proxy.ServicesProxyFactory;
import com.drararix.replication.frontend.proxy.SubscriptionServiceProxy;
import com.drararix.replication.frontend.ui.RemoteSnapshotCallbackImpl;
import com.drararix.replication.nodes.PublicationDatabaseNode;
import com.drararix.replication.nodes.PublicationNode;
import com.drararix.replication.nodes.SubscriptionNode;
import com.drararix.replication.utility.Utility;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

/**
 * Subscription operations
 */
public final class SubscriptionDelegate {
	/** Private constructor */
	private SubscriptionDelegate() {
	}

	/**
	 * Checks if status/schedule is available and prints it
	 * 
	 * @param repsvrfile
	 *            Replication server file
	 * @param subName
	 *            Subscription name
	 */
	static void printSchedule(String repsvrfile, String subName) {
		// Every command here ends the process through System.exit with an ERROR_CODES value on
		// failure. The service check comes first, then authentication. Only after both does the
		// command call the subscription service.
		RepSvrInfo info = Commons.getServerFileContents(repsvrfile, true);
		if (!isSubscriptionServiceAvailable(info)) {
			System.err.println("Error: Subscription service is not available.");
			System.exit(ERROR_CODES.SUBSCRIPTION_SERVICE_FAILURE.getCode());
		}
		try {
			SubscriptionServiceProxy proxy = ServicesProxyFactory
					.getSubscriptionServiceProxy(info.getHost(), info.getPort());
			// Authenticate the subscription server
			boolean authenticate = proxy.authenticate(info.user, info.password);
			if (!authenticate) {
				System.err
						.println("Error: Replication server Authentication failed \nReason: Invalid User Name/password");
				System.exit(ERROR_CODES.AUTHENTICATION_FAILED.getCode());
			}

			// An unscheduled subscription and a scheduled one with no properties both exit with
			// VALIDATION_ERROR.
			if (proxy.isJobScheduled(subName)) {
				String[][] prop = proxy.getScheduledJobProperties(subName);
				if (prop != null && prop.length > 0) {
					System.out.println("");
					for (int i = 0; i < prop.length; i++) {
						// Rows with fewer than two cells are skipped. Only the row at index 2 uses
						// a single tab between name and value, and each printed row is followed by
						// a blank line.
						if (prop[i].length >= 2) {
							if (i == 2)
								System.out
										.println(prop[i][0] + "\t" + prop[i][1]
												+ "\n");
							else
								System.out.println(prop[i][0] + "\t\t"
										+ prop[i][1] + "\n");
						}
					}
				} else {
					System.err.println("Error: No job scheduled against subscription: "
							+ subName);
					System.exit(ERROR_CODES.VALIDATION_ERROR.getCode());
				}
			} else {
				System.err.println("Error: No job scheduled against subscription: "
						+ subName);
				System.exit(ERROR_CODES.VALIDATION_ERROR.getCode());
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
	 * Creates a schedule for subscription
	 * 
	 * @param repsvrfile
	 *            Replication server file
	 * @param subName
	 *            Name of subscription
	 * @param runCleanupJob
	 *            Flag to clean up job
	 * @param jobtype
	 *            Type of job
	 * @param secondsTime
	 *            Real-time
	 * @param minuteTime
	 *            Daily time - minutes
	 * @param hourlyTime
	 *            Daily time - hours
	 * @param weeklyDays
	 *            Weekly time
	 * @param monthlyDays
	 *            Monthly date and time
	 * @param dayOfMonth
	 *            Monthly date
	 * @param cronExpr
	 *            Cron Expression
	 */
	public static void configureScheduleJob(String repsvrfile,
			String subName, boolean runCleanupJob, String jobtype,
			Integer secondsTime, Integer minuteTime, Integer hourlyTime,
			String weeklyDays, String monthlyDays,Integer dayOfMonth, String cronExpr) {
		// A RepException whose error code is subscription.no_subscription exits with
		// VALIDATION_ERROR. Any other RepException exits with GENERAL_ERROR.
		RepSvrInfo info = Commons.getServerFileContents(repsvrfile, true);
		if (!isSubscriptionServiceAvailable(info)) {
			System.err.println("Error: Subscription service is not available.");
			System.exit(ERROR_CODES.SUBSCRIPTION_SERVICE_FAILURE.getCode());
		}
		try {
			SubscriptionServiceProxy proxy = ServicesProxyFactory
					.getSubscriptionServiceProxy(info.getHost(), info.getPort());
			// Authenticate the subscription server
			boolean authenticate = proxy.authenticate(info.user, info.password);
			if (!authenticate) {
				System.err
						.println("Error: Replication server Authentication failed \nReason: Invalid User Name/password");
				System.exit(ERROR_CODES.AUTHENTICATION_FAILED.getCode());
			}

			SubscriptionNode node = proxy.getSubscriptionNode(subName);
			if (node == null) {
				// There is no subscription
				throw new RepException("subscription.no_subscription",
						new Object[] { subName });
			}

			// Check whether the publication is available on the publication
			// server
			long pubId = node.getPubId();
			String pubHost = node.getPubSrvHost();
			int pubPort = node.getPubSrvPort();
			// The publication probe runs only when the subscription records a publication server
			// host. The returned node is discarded, so the call only checks that the lookup
			// succeeds. Any exception it raises ends the command through the handlers below.
			if (pubHost != null) {
				// Get the publication service proxy
				PublicationServiceProxy publicationServiceProxy = ServicesProxyFactory
						.getPublicationServiceProxy(pubHost, pubPort);

				// Check if publication is available or not.
				publicationServiceProxy.getPublicationNode(pubId);
			}
			// Check if job needs to be removed
			if (runCleanupJob) {
				// Cleanup returns before the job type is read, so jobtype may be null when
				// runCleanupJob is true.
				if (proxy.isJobScheduled(subName)) {
					// Remove the existing schedule
					proxy.removeSchedule(subName);
					System.out.println(Messages
							.getString("repcli.schd_job_rem"));
				} else {
					System.out.println(Messages
							.getString("repcli.schd_job_ald_rem"));
				}
				return;
			}
			// Type of job
			RepConstants.JobType jobType = null;
			String repType = proxy.getReplicationTypeFor(subName);
			// The null-safe form is used for repType, but jobtype is dereferenced and must be
			// non-null from here on. Snapshot-only subscriptions accept only job type 's'.
			if ("s".equalsIgnoreCase(repType) && !jobtype.equalsIgnoreCase("s")) {
				System.err.println("Error: Valid job type for Snapshot-Only replication is 's'");
				System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
			}
			// Only 't' and 's' map to a job type. Any other value leaves jobType null for the
			// schedule calls below.
			if (jobtype.equalsIgnoreCase("t"))
				jobType = RepConstants.JobType.synchronize;
			else if (jobtype.equalsIgnoreCase("s"))
				jobType = RepConstants.JobType.snapshot;
			// The schedule kinds are tried in order: a non-zero secondsTime wins, then cronExpr,
			// then daily, weekly and monthly. secondsTime, hourlyTime, minuteTime and dayOfMonth
			// are unboxed when their branch is reached, so they must be non-null there. Example:
			// secondsTime 0, cronExpr null, weeklyDays "mon", hour 2, minute 30 creates a weekly
			// job at 2:30. The daily call takes minute before hour, while weekly and monthly take
			// hour before minute.
			if (secondsTime != 0) {
				// Create real-time schedule for this subscription
				proxy
						.createRealtimeSchedule(subName, jobType, secondsTime);
			} else if (cronExpr != null) {
				proxy
						.createCronSchedule(subName, jobType, cronExpr);
			} else if (weeklyDays == null && monthlyDays == null
					&& hourlyTime >= 0 && minuteTime >= 0) {
				// Create daily schedule for this subscription
				proxy.createDailySchedule(subName, jobType, minuteTime,
						hourlyTime);
			} else if (weeklyDays != null && hourlyTime >= 0 && minuteTime >= 0) {
				// Create weekly schedule for this subscription
				proxy.createWeeklySchedule(subName, jobType, hourlyTime,
						minuteTime, weeklyDays);
			} else if (monthlyDays != null && dayOfMonth > 0
					&& hourlyTime >= 0 && minuteTime >= 0) {
				// Create monthly schedule for this subscription
				proxy.createMonthlySchedule(subName, jobType, hourlyTime,
						minuteTime, dayOfMonth, monthlyDays);
			} else {
				System.err.println("Error: Invalid schedule options specified.");
				System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
			}

			System.out.println(Messages.getString("repcli.job_schd"));
		} catch (RemoteException ex) {
			System.err.println("Error: Remote Exception:" + ex.getMessage());
			System.exit(ERROR_CODES.REMOTE_EXCEPTION.getCode());
		} catch (RepException ex) {
			System.err.println("Error: " + ex.getMessage());
			// The mapping depends on an exact, case-insensitive match of this error code string.
			if (ex.getErrorCode().equalsIgnoreCase(
					"subscription.no_subscription"))
				System.exit(ERROR_CODES.VALIDATION_ERROR.getCode());
			else
				System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
		}
	}

	/**
	 * Checks whether subscription service is available or not
	 * 
	 * @param info
	 *            Replication server info
	 * @return Returns true or false
	 */
	public static boolean isSubscriptionServiceAvailable(RepSvrInfo info) {
		// With skipPrinting false, a connection failure prints and exits inside the call. This
		// overload therefore returns only true.
		return isSubscriptionServiceAvailable(info, false);
	}

	/**
	 * Checks whether subscription service is available or not
	 * 
	 * @param info
	 *            Replication server info
	 * @param skipPrinting
	 *            boolean to skip printing
	 * @return Returns true or false
	 */
	public static boolean isSubscriptionServiceAvailable(RepSvrInfo info,
			boolean skipPrinting) {
		try {
			// A separate proxy is made just for the probe. The value of isValid is ignored; the
			// only test is whether it throws RemoteException.
			SubscriptionServiceProxy proxy = ServicesProxyFactory
					.getSubscriptionServiceProxy(info.getHost(), info.getPort());
			// Check if subscription service is available or not
			proxy.isValid();
			return true;
		} catch (RemoteException re) {
			// With skipPrinting true, the failure is silent and false lets the caller decide what
			// to do.
			if (!skipPrinting) {
				String connectionUrl = info.getHost() + ":"
						+ info.getPort();
				System.err
						.println("Error: Unable to connect to subscription service with host:port = "
								+ connectionUrl + " .\nReason:"
								+ re.getMessage());
				System.exit(ERROR_CODES.SUBSCRIPTION_SERVICE_FAILURE.getCode());
			}
			return false;
		}
	}

	/**
	 * Exits the process if the subscription service is not available.
	 */
	public static void checkSubscriptionServiceAvailability(RepSvrInfo info) {
		if (!isSubscriptionServiceAvailable(info)) {
			System.err.println("Error: Subscription service is not available.");
			System.exit(ERROR_CODES.SUBSCRIPTION_SERVICE_FAILURE.getCode());
		}
	}

	/**
	 * Connects to the subscription service and authenticates with the server file credentials.
	 * Exits the process if authentication fails.
	 *
	 * @return the authenticated subscription service proxy
	 */
	public static SubscriptionServiceProxy authenticateSubService(RepSvrInfo info) throws RemoteException, RepException {
		SubscriptionServiceProxy proxy = ServicesProxyFactory
				.getSubscriptionServiceProxy(info.getHost(), info.getPort());
		if (!proxy.authenticate(info.user, info.password)) {
			System.err
					.println("Error: Replication server Authentication failed \nReason: Invalid User Name/password");
			System.exit(ERROR_CODES.AUTHENTICATION_FAILED.getCode());
		}
		return proxy;
	}
	
	/**
	 * Removes subscription database from configuration
	 * 
	 * @param repsvrfile
	 *            Replication server file
	 * @param dbid
	 *            Subdb ID
	 */
	public static void removeSubDB(String repsvrfile, Long dbid) {
		RepSvrInfo info = Commons.getServerFileContents(repsvrfile, true);
		if (!isSubscriptionServiceAvailable(info)) {
			System.err.println("Error: Subscription service is not available.");
			System.exit(ERROR_CODES.SUBSCRIPTION_SERVICE_FAILURE.getCode());
		}
		try {
			SubscriptionServiceProxy proxy = ServicesProxyFactory
					.getSubscriptionServiceProxy(info.getHost(),
							info.getPort());
			// Authenticate the subscription server
			boolean authenticate = proxy.authenticate(info.user, info.password);
			if (!authenticate) {
				System.err
						.println("Error: Replication server Authentication failed \nReason: Invalid User Name/password");
				System.exit(ERROR_CODES.AUTHENTICATION_FAILED.getCode());
			}
			// The database mode is read from the service for this ID and passed back with the
			// removal.
			int dbMode = proxy.getDatabaseMode(dbid);

			boolean success = proxy.removeSubDB(dbid, dbMode, true);
			// A refused removal is reported on standard output and leaves the exit status at 0.
			if (success) {
				System.out.println(Messages
						.getString("repcli.sub_db_rem"));
			} else {
				System.out.println(Messages
								.getString("repcli.unable_sub_db_rem"));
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
	 * Creates a subscription for the publication
	 * 
	 * @param repsvrfile
	 *            Replication server file
	 * @param pubmgmtsvrfile
	 *            Publication manager server file
	 * @param pubName
	 *            Publication name
	 * @param dbid
	 *            Database ID
	 * @param subName
	 *            Subscription name
	 * @param filterRule
	 *            Filter rule
	 * @param customColumnMapping
	 *            Custom column mapping
	 */
	public static void createSubscription(String repsvrfile,
			String pubmgmtsvrfile, String pubName, Long dbid, String subName,
			String filterRule, String customColumnMapping) {
		RepSvrInfo info = Commons.getServerFileContents(repsvrfile, true);
		// The value stays -1 only until the publication node is read. It then selects the filter
		// lookup in getAllTablesFilter.
		int pubDBMode = -1;
		if (!isSubscriptionServiceAvailable(info)) {
			System.err.println("Error: Subscription service is not available.");
			System.exit(ERROR_CODES.SUBSCRIPTION_SERVICE_FAILURE.getCode());
		}
		// Host and Port where the publication resides
		RepSvrInfo pubInfo = Commons.getServerFileContents(pubmgmtsvrfile, true);
		// Both services must answer before either is authenticated, so an unreachable publication
		// server exits before any login.
		if (!PublicationDelegate.isPublicationServiceAvailable(pubInfo)) {
			System.err.println("Error: Publication service is not available.");
			System.exit(ERROR_CODES.PUBLICATION_SERVICE_FAILURE.getCode());
		}
		try {
			// Get the filter list
			ArrayList<TableFilterRule> filterRuleList = new ArrayList<TableFilterRule>();

			SubscriptionServiceProxy proxy = ServicesProxyFactory
					.getSubscriptionServiceProxy(info.getHost(),
							info.getPort());
			boolean authenticate = proxy.authenticate(info.user, info.password);
			if (!authenticate) {
				System.err
						.println("Error: Subscription Server Authentication failed \nReason: Invalid User Name/password");
				System.exit(ERROR_CODES.AUTHENTICATION_FAILED.getCode());
			}

			PublicationServiceProxy publicationServiceProxy = ServicesProxyFactory
					.getPublicationServiceProxy(pubInfo.getHost(),
							pubInfo.getPort());
			authenticate = publicationServiceProxy.authenticate(pubInfo.user,
					pubInfo.password);
			if (!authenticate) {
				System.err
						.println("Error: Publication Server Authentication failed \nReason: Invalid User Name/password");
				System.exit(ERROR_CODES.AUTHENTICATION_FAILED.getCode());
			}

			// Get the publication information.
			long pubID = publicationServiceProxy.getPublicationId(pubName);
			PublicationNode pubNode = publicationServiceProxy
					.getPublicationNode(pubID);

			// A missing publication node exits before its mode or database ID is read.
			if (pubNode == null) {
				System.err
						.println("Error: Publication data not found for publication: "
								+ pubName);
				System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
			}

			// Get publication DB mode
			pubDBMode = pubNode.getDbMode();

			// Reject publications whose database belongs to an MMR group using WAL based changeset logging
			PublicationDatabaseNode[] pubDBNodes = publicationServiceProxy.getPublicationDatabaseNodes();
			// Every publication database is scanned. Only the entry whose ID equals the
			// publication's database ID can stop the command, and only if it is in an MMR group
			// with WAL changeset logging.
			for(int i = 0; i < pubDBNodes.length; i++){
				PublicationDatabaseNode pubDBNode = pubDBNodes[i];
				if(pubDBNode.getPubDBId() == pubNode.getPublicationDBId() && pubDBNode.getRepGroup() == RepConstants.REPLICATION_GROUP.MMR && pubDBNode.getChangesetLogMode() == RepConstants.CHANGESET_LOG_MODE.WAL){
					System.err.println(Messages.getString("repcli.mmr_pub_under_smr"));
					System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
				}
			}

			// Filter IDs arrive as one integer or a comma-separated list. For example, "4,7" gives
			// rules 4 and 7, each built with -1L. Tokens are not trimmed, so "4, 7" fails on " 7".
			// split drops trailing empty tokens, so "4,7," still gives 4 and 7. "4,,7" has an
			// empty token and exits with INVALID_COMMAND.
			if (filterRule != null) {
				// Either this is a single filter or a
				// comma separated list of filters

				// Check using indexOf
				if (filterRule.indexOf(",") == -1) {
					// Single filter, parse it
					int filterID = -1;
					try {
						filterID = Integer.parseInt(filterRule);
					} catch (NumberFormatException ex) {
						System.err.println("Invalid filter id specified: "
								+ filterRule);
						System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
					}
					filterRuleList.add(new TableFilterRule(filterID, -1L));
				} else {
					// Comma separated list of filters
					String[] tokens = filterRule.split(",");
					for (String id : tokens) {
						try {
							filterRuleList.add(new TableFilterRule(Integer
									.parseInt(id), -1L));
						} catch (NumberFormatException ex) {
							System.err.println("Invalid filter id specified: "
									+ id);
							System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
						}
					}
				}
			}

			if (filterRuleList.size() > 0) {
				TableFilter[] tableFilters = publicationServiceProxy
						.getAllTablesFilter(pubDBMode, pubID, -1L);

				// When the publication reports no filters, the ID and per-table checks below are
				// skipped. The requested rules then go to createSubscription as given.
				if (tableFilters.length > 0) {
					// Arrays.asList is backed by tableFilters, so the sort below reorders that
					// array in place. That works because a fixed-size list still supports set.
					List<TableFilter> tableFilterList = Arrays
							.asList(tableFilters);
					// prepare the filter list
					ArrayList<TableFilter> appliedFilterList = new ArrayList<TableFilter>();
					// Check for multiple filter on same table
					Hashtable<String, TableFilter> filterTableMap = new Hashtable<String, TableFilter>();

					// Comparator class for sorting and binary search
					class FilterComparator implements Comparator<TableFilter> {
						/**
						 * Ordering uses the filter ID alone. This lets a key TableFilter built
						 * from just an ID match a full filter in binarySearch.
						 */
						public int compare(TableFilter o1, TableFilter o2) {
							if (o1.getFilterID() == o2.getFilterID())
								return 0;
							else if (o1.getFilterID() < o2.getFilterID())
								return -1;
							return 1;
						}
					}

					// Sort the list
					Collections.sort(tableFilterList, new FilterComparator());

					// Now check the filters and apply them
					for (TableFilterRule tfr : filterRuleList) {
						// binarySearch needs the list sorted with this same comparator and returns
						// a negative index for an ID that is absent. A repeated ID such as "3,3"
						// finds filter 3 twice. The table-name check below then rejects it, since
						// both entries share one table.
						int index = Collections.binarySearch(tableFilterList,
								new TableFilter(tfr.getFilterID()),
								new FilterComparator());

						if (index < 0) {
							System.err.println("Invalid filter id:"
									+ tfr.getFilterID());
							System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
						} else {
							appliedFilterList
									.add(tableFilterList
											.get(index));
						}
					}

					// Now check for duplicate table filter in appliedfilterlist
					for (TableFilter tf : appliedFilterList) {
						// Check for duplicate table name
						if (filterTableMap.containsKey(tf.getTableName())) {
							System.err
									.println("Multiple filters of same table are not allowed");
							System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
						} else {
							// Hashtable rejects null keys, so every applied filter must carry a
							// table name. The first filter for a table is kept, and a second one
							// for the same table ends the command.
							filterTableMap.put(tf.getTableName(), tf);
						}
					}
				}
			}

			// Now create the subscription
			int subDBMode = proxy.getDatabaseMode(dbid);
			// The subscription database mode comes from the subscription service for dbid, and the
			// publication mode from the node. An empty rule list is sent as a zero-length array.
			proxy.createSubscription(subDBMode, dbid, subName, pubNode
					.getDbMode(), pubNode.getPublicationDBId(), pubID, pubInfo
					.getHost(), pubInfo.getPort(), filterRuleList
					.toArray(new TableFilterRule[0]), customColumnMapping);
			System.out.println(Messages.getString("repcli.sub_crt"));
		} catch (RemoteException ex) {
			System.err.println("Error: Remote Exception:" + ex.getMessage());
			System.exit(ERROR_CODES.REMOTE_EXCEPTION.getCode());
		} catch (RepException ex) {
			System.err.println("Error: " + ex.getMessage());
			System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
		}
	}

	/**
	 * Performs snapshot
	 * 
	 * @param repsvrfile
	 *            Replication server file
	 * @param subName
	 *            Name of the subscription for which snapshot
	 *            needs to be executed
	 * @param suppressVersionInfo
	 *            Suppress version information on console
	 * @param verboseSnapshotOutput
	 *            Specifies that snapshot output should be verbose and
	 *            progress of each individual table should be printed on
	 *            the console
	 */
	public static void doSnapshot(String repsvrfile, String subName,
			boolean suppressVersionInfo, boolean verboseSnapshotOutput) {
		RepSvrInfo info = Commons.getServerFileContents(repsvrfile, true);
		// Check if subscription service is available
		if (!isSubscriptionServiceAvailable(info)) {
			System.err.println("Error: Subscription service is not available.");
			System.exit(ERROR_CODES.SUBSCRIPTION_SERVICE_FAILURE.getCode());
		}
		try {
			SubscriptionServiceProxy proxy = ServicesProxyFactory
					.getSubscriptionServiceProxy(info.getHost(),
							info.getPort());
			// Authenticate the subscription server
			boolean authenticate = proxy.authenticate(info.user, info.password);
			if (!authenticate) {
				System.err
						.println("Error: Replication server Authentication failed \nReason: Invalid User Name/password");
				System.exit(ERROR_CODES.AUTHENTICATION_FAILED.getCode());
			}

			SubscriptionNode node = proxy.getSubscriptionNode(subName);
			if (node == null) {
				System.err.println("Error: Subscription data not available.");
				System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
			}
			// A progress callback is passed only for verbose output; otherwise the service
			// receives null.
			boolean success = proxy.takeSnapshot(node.getDatabaseMode(),
					subName,
					verboseSnapshotOutput ? new RemoteSnapshotCallbackImpl()
							: null, suppressVersionInfo);
			if (success) {
				System.out.println(Messages
						.getString("repcli.snapshot_success"));
				// Success ends the process explicitly with status 0.
				System.exit(0);
			} else {
				System.err.println("Error: Snapshot failed.");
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
	 * Performs synchronization
	 * 
	 * @param repsvrfile
	 *            Replication server file
	 * @param subName
	 *            Name of the subscription on which synchronize needs to be done
	 */
	public static void doSynchronize(String repsvrfile, String subName) {
		RepSvrInfo info = Commons.getServerFileContents(repsvrfile, true);
		// Check if subscription service is available
		if (!isSubscriptionServiceAvailable(info)) {
			System.err.println("Error: Subscription service is not available.");
			System.exit(ERROR_CODES.SUBSCRIPTION_SERVICE_FAILURE.getCode());
		}

		try {
			SubscriptionServiceProxy proxy = ServicesProxyFactory
					.getSubscriptionServiceProxy(info.getHost(),
							info.getPort());
			boolean authenticate = proxy.authenticate(info.user, info.password);
			if (!authenticate) {
				System.err
						.println("Error: Replication server Authentication failed \nReason: Invalid User Name/password");
				System.exit(ERROR_CODES.AUTHENTICATION_FAILED.getCode());
			}

			SubscriptionNode node = proxy.getSubscriptionNode(subName);
			if (node == null) {
				System.err.println("Error: Subscription data not available.");
				System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
			}
			
			// Only the first child of the subscription node is examined. Rep type "S", in any
			// case, is rejected with VALIDATION_ERROR before synchronizing.
			if(node.getChildCount() > 0){
				PublicationNode pubNode = (PublicationNode)node.getChildAt(0);
				if(pubNode.getRepType().equalsIgnoreCase("S")){
					System.err.println(Messages.getString("synchronize.not_transaction_rep_type_error"));
					System.exit(ERROR_CODES.VALIDATION_ERROR.getCode());
				}
			}

			//Status corresponding to each replicate set.
			RepConstants.REPLICATION_STATUS[] repStatus = proxy.synchronize(node
					.getDatabaseMode(), subName);
			//Several statuses are returned when more than one replicate set is synchronized
			if(repStatus != null && repStatus.length > 1){
				//1:	All failed	- Failed
				//2:	Some failed	- Partial failure
				//3:	None failed	- Success
				if(isAllSyncFailed(repStatus)){
					// With several statuses, isAllSyncFailed counts anything but SUCCESS as a
					// failure. {FAILED, FAILED} exits with GENERAL_ERROR, while {FAILED, SUCCESS}
					// prints the partial message.
					System.out.println(Messages.getString("smr.sync.failed.all"));
					System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
				}else if(Arrays.asList(repStatus).contains(RepConstants.REPLICATION_STATUS.FAILED)){
					// A partial failure is reported but leaves the exit status at 0.
					System.out.println(Messages.getString("smr.sync.failed.partial"));
				}else{
					System.out.println(Messages.getString("repcli.sync_success"));
				}
				
			}else if(repStatus != null && repStatus[0] != RepConstants.REPLICATION_STATUS.FAILED) {
				System.out.println(Messages.getString("repcli.sync_success"));
			}else{
				System.out.println("Error: Synchronize failed.");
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
	 * Prints Database IDs
	 * 
	 * @param repsvrfile
	 *            Replication server file
	 */
	public static void printSubDBIds(String repsvrfile) {
		RepSvrInfo info = Commons.getServerFileContents(repsvrfile, true);
		// Check if subscription service is available
		if (!isSubscriptionServiceAvailable(info)) {
			System.err.println("Error: Subscription service is not available.");
			System.exit(ERROR_CODES.SUBSCRIPTION_SERVICE_FAILURE.getCode());
		}

		try {
			SubscriptionServiceProxy proxy = ServicesProxyFactory
					.getSubscriptionServiceProxy(info.getHost(),
							info.getPort());
			boolean authenticate = proxy.authenticate(info.user, info.password);
			if (!authenticate) {
				System.err
						.println("Error: Replication server Authentication failed \nReason: Invalid User Name/password");
				System.exit(ERROR_CODES.AUTHENTICATION_FAILED.getCode());
			}

			// Passing false requests the rows without details, and only the first field of each
			// row is printed.
			String[][] data = proxy.getSubscriptionDBMSSources(false);
			if (data != null && data.length > 0) {
				for (int i = 0; i < data.length; i++) {
					System.out.println(data[i][0]);
				}
			} else {
				System.err.println("Error: No Subscription database ids obtained.");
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

	/**
	 * Prints Database IDs with details
	 * 
	 * @param repsvrfile
	 *            Replication server file
	 */
	public static void printSubDBIdsDetails(String repsvrfile) {

		RepSvrInfo info = Commons.getServerFileContents(repsvrfile, true);
		// Check if subscription service is available
		if (!isSubscriptionServiceAvailable(info)) {
			System.err.println("Error: Subscription service is not available.");
			System.exit(ERROR_CODES.SUBSCRIPTION_SERVICE_FAILURE.getCode());
		}

		try {
			SubscriptionServiceProxy proxy = ServicesProxyFactory
					.getSubscriptionServiceProxy(info.getHost(),
							info.getPort());
			boolean authenticate = proxy.authenticate(info.user, info.password);
			if (!authenticate) {
				System.err
						.println("Error: Replication server Authentication failed \nReason: Invalid User Name/password");
				System.exit(ERROR_CODES.AUTHENTICATION_FAILED.getCode());
			}

			String[][] data = proxy.getSubscriptionDBMSSources(true);
			if (data != null) {
				if (data.length > 0) {
					System.out.println("id:host:port:database|sid:user");
					for (int i = 0; i < data.length; i++) {
						String[] subdata = data[i];
						String subDBDetails = "";
						// All fields but the last are joined with ':' and the trailing ':' is cut.
						// For example, {"7","host","5444","db","usr","x"} prints
						// "7:host:5444:db:usr". Each row needs at least two fields for the cut to
						// work.
						for (int j = 0; j <= subdata.length - 2; j++) {
							subDBDetails = subDBDetails + subdata[j] + ":";

						}
						// Display all database data except the last field
						System.out.println(subDBDetails.substring(0,
								subDBDetails.length() - 1));
					}
				} else {
					System.err.println("Error: No Subscription database ids found.");
					System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
				}
			} else {
				System.err.println("Error: No Subscription database ids found.");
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

	/**
	 * Removes subscription
	 * 
	 * @param repsvrfile
	 *            Replication server file
	 * @param subname
	 *            Subscription name
	 */
	public static void removeSubscription(String repsvrfile, String subname) {
		RepSvrInfo info = Commons.getServerFileContents(repsvrfile, true);
		if (!isSubscriptionServiceAvailable(info)) {
			System.err.println("Error: Subscription service is not available.");
			System.exit(ERROR_CODES.SUBSCRIPTION_SERVICE_FAILURE.getCode());
		}

		try {
			SubscriptionServiceProxy proxy = ServicesProxyFactory
					.getSubscriptionServiceProxy(info.getHost(),
							info.getPort());
			boolean authenticate = proxy.authenticate(info.user, info.password);
			if (!authenticate) {
				System.err
						.println("Error: Replication server Authentication failed \nReason: Invalid User Name/password");
				System.exit(ERROR_CODES.AUTHENTICATION_FAILED.getCode());
			}

			SubscriptionNode node = proxy.getSubscriptionNode(subname);
			if (node == null) {
				System.err.println("Error: Subscription data not available.");
				System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
			}
			boolean success = proxy.removeSubscription(node.getDatabaseMode(),
					subname, true);
			if (success)
				System.out.println(Messages
						.getString("repcli.sub_rem"));
			else {
				System.err.println("Error: Subscription cannot be removed.");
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
	 * Updates existing subscription
	 * 
	 * @param repsvrfile
	 *            Replication server file
	 * @param pubmgmtsvrfile
	 *            Publication management server file
	 * @param subName
	 *            Subscription name
	 * @param dbhost
	 *            New host
	 * @param dbport
	 *            New port
	 */
	public static void updateSubscription(String repsvrfile,
			String pubmgmtsvrfile, String subName, String dbhost, String dbport) {

		RepSvrInfo info = Commons.getServerFileContents(repsvrfile, true);
		if (!isSubscriptionServiceAvailable(info)) {
			System.err.println("Error: Subscription service is not available.");
			System.exit(ERROR_CODES.SUBSCRIPTION_SERVICE_FAILURE.getCode());
		}
		RepSvrInfo pubInfo = Commons.getServerFileContents(pubmgmtsvrfile, true);
		if (!PublicationDelegate.isPublicationServiceAvailable(pubInfo)) {
			System.err.println("Error: Publication service is not available.");
			System.exit(ERROR_CODES.PUBLICATION_SERVICE_FAILURE.getCode());
		}

		try {
			// Host and port are checked after both services answer but before authentication. A
			// bad value exits with INVALID_COMMAND.
			if (!Utility.isValidNetworkAddress(dbhost)) {
				System.err.println("Error: Invalid host " + dbhost);
				System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
			}

			if (!Utility.isValidPort(dbport)) {
				System.err.println("Error: Invalid port " + dbport);
				System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
			}

			String newHost = dbhost;
			// The port is parsed only after isValidPort has accepted the string.
			int newPort = Integer.parseInt(dbport);

			SubscriptionServiceProxy proxy = ServicesProxyFactory
					.getSubscriptionServiceProxy(info.getHost(),
							info.getPort());
			boolean authenticate = proxy.authenticate(info.user, info.password);
			if (!authenticate) {
				System.err
						.println("Error: Replication server Authentication failed \nReason: Invalid User Name/password");
				System.exit(ERROR_CODES.AUTHENTICATION_FAILED.getCode());
			}

			if (proxy.updateSubscription(subName, newHost, newPort)) {
				System.out.println(Messages
						.getString("repcli.sub_upd"));
			} else {
				System.err.println("Error: Failed to update subscription \n" + subName);
				System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
			}
		} catch (RemoteException ex) {
			System.err.println("Error: Remote Exception:" + ex.getMessage());
			System.exit(ERROR_CODES.REMOTE_EXCEPTION.getCode());
		} catch (RepException ex) {
			System.err.println("Error:" + ex.getMessage());
			// A missing subscription exits with VALIDATION_ERROR rather than GENERAL_ERROR, as in
			// configureScheduleJob.
			if (ex.getErrorCode().equalsIgnoreCase(
					"subscription.no_subscription")) {
				System.exit(ERROR_CODES.VALIDATION_ERROR.getCode());
			} else
				System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
		}
	}

	/**
	 * Adds DB to subscription list
	 * 
	 * @param repsvrfile
	 *            Replication server file
	 * @param dbhost
	 *            Database host
	 * @param dbport
	 *            Database port
	 * @param dbuser
	 *            Database user
	 * @param dbEncPassword
	 *            Database password
	 * @param database
	 *            Database name
	 * @param dbtype
	 *            Database type
	 * @param oraServiceNameFlag
	 *            Oracle service name flag
	 * @param urlOptions
	 *            URL Options for database
	 * @param suppressID
	 *            Flag to suppress Database ID
	 */
	public static void addSubscriptionDB(String repsvrfile, String dbhost,
			String dbport, String dbuser, String dbEncPassword, String database,String dbtype, boolean oraServiceNameFlag, String urlOptions,
			boolean suppressID) {
		RepSvrInfo info = Commons.getServerFileContents(repsvrfile, true);
		if (!isSubscriptionServiceAvailable(info)) {
			System.err.println("Error: Subscription service is not available.");
			System.exit(ERROR_CODES.SUBSCRIPTION_SERVICE_FAILURE.getCode());
		}

		try {
			SubscriptionServiceProxy proxy = ServicesProxyFactory
					.getSubscriptionServiceProxy(info.getHost(),
							info.getPort());
			boolean authenticate = proxy.authenticate(info.user, info.password);
			if (!authenticate) {
				System.err
						.println("Error: Replication server Authentication failed \nReason: Invalid User Name/password");
				System.exit(ERROR_CODES.AUTHENTICATION_FAILED.getCode());
			}

			// dbport must parse as an int, and dbtype is translated to a database mode by
			// Commons.getDBMode.
			long subDBID = proxy.addSubDB(Commons.getDBMode(dbtype), dbhost,
					Integer.parseInt(dbport), database, dbuser, dbEncPassword,
					oraServiceNameFlag, urlOptions);
			if (suppressID) {
				String message = Messages
						.getString("repcli.sub_db_added");
				// The text is kept up to and including the period before ". Subscription", which
				// drops the part that holds the ID. If the marker is absent, indexOf gives -1 and
				// substring(0, 0) prints an empty line.
				message = message.substring(0, message
						.indexOf(". Subscription") + 1);
				System.out.println(message);
			} else
				System.out.println(Messages.getMessage(
						"repcli.sub_db_added",
                        new String[] {String.valueOf(subDBID)}));
		} catch (RemoteException ex) {
			System.err.println("Error: Remote Exception:" + ex.getMessage());
			System.exit(ERROR_CODES.REMOTE_EXCEPTION.getCode());
		} catch (RepException ex) {
			System.err.println("Error:" + ex.getMessage());
			System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
		}
	}

	/**
	 * Updates subscription database configuration
	 * 
	 * @param repsvrfile
	 *            Replication server file
	 * @param dbid
	 *            Database ID
	 * @param dbhost
	 *            Database host
	 * @param dbport
	 *            Database port
	 * @param database
	 *            Database name
	 * @param dbuser
	 *            Database user
	 * @param dbEncPassword
	 *            Database password
	 * @param oraServiceNameFlag
	 *            Oracle service name flag
	 * @param urlOptions
	 *            URL Options for database
	 */
	public static void updateSubscriptionDB(String repsvrfile, Long dbid,
			String dbhost, String dbport, String database, String dbuser,
			String dbEncPassword, boolean oraServiceNameFlag, String urlOptions) {
		RepSvrInfo info = Commons.getServerFileContents(repsvrfile, true);
		if (!isSubscriptionServiceAvailable(info)) {
			System.err.println("Error: Subscription service is not available.");
			System.exit(ERROR_CODES.SUBSCRIPTION_SERVICE_FAILURE.getCode());
		}

		try {
			SubscriptionServiceProxy proxy = ServicesProxyFactory
					.getSubscriptionServiceProxy(info.getHost(),
							info.getPort());
			boolean authenticate = proxy.authenticate(info.user, info.password);
			if (!authenticate) {
				System.err
						.println("Error: Replication server Authentication failed \nReason: Invalid User Name/password");
				System.exit(ERROR_CODES.AUTHENTICATION_FAILED.getCode());
			}

			// Get the database mode
			int dbMode = proxy.getDatabaseMode(dbid);

			// The mode comes from the first proxy, while the update goes through a second proxy
			// obtained for the same host and port.
			boolean updated = ServicesProxyFactory.getSubscriptionServiceProxy(
					info.getHost(), info.getPort()).updateSubDB(dbid,
					dbhost, Integer.parseInt(dbport), database, dbuser,
					dbEncPassword, dbMode, oraServiceNameFlag, urlOptions);

			if (updated)
				System.out.println(Messages.getMessage("repcli.sub_db_updated", new Object[] { dbid }));
			else {
				System.err.println("Error: Updation of subscription database with ID " + dbid + " is failed.");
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
	 * Prints subscription list
	 * 
	 * @param repsvrfile
	 *            Replication server file
	 * @param dbid
	 *            Database ID
	 */
	public static void printSubList(String repsvrfile, long dbid) {
		RepSvrInfo info = Commons.getServerFileContents(repsvrfile, true);

		if (!isSubscriptionServiceAvailable(info)) {
			System.err.println("Error: Subscription service is not available.");
			System.exit(ERROR_CODES.SUBSCRIPTION_SERVICE_FAILURE.getCode());
		}

		try {
			SubscriptionServiceProxy proxy = ServicesProxyFactory
					.getSubscriptionServiceProxy(info.getHost(),
							info.getPort());
			boolean authenticate = proxy.authenticate(info.user, info.password);
			if (!authenticate) {
				System.err
						.println("Error: Replication server Authentication failed \nReason: Invalid User Name/password");
				System.exit(ERROR_CODES.AUTHENTICATION_FAILED.getCode());
			}

			String[] data = proxy.getSubscriptionList(dbid);
			// A null or empty list exits with GENERAL_ERROR rather than printing nothing.
			if (data != null && data.length > 0) {
				for (String sub : data) {
					System.out.println(sub);
				}
			} else {
				System.err.println("Error: No subscriptions found.");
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

	/**
	 * Reloads server configuration
	 * 
	 * @param repsvrfile
	 *            Replication server file
	 * @return Returns the server's reply to the reload
	 */
	public static String reloadConf(String repsvrfile) {
		RepSvrInfo info = Commons.getServerFileContents(repsvrfile, true);
		if (!isSubscriptionServiceAvailable(info)) {
			System.err.println("Error: Subscription service is not available.");
			System.exit(ERROR_CODES.SUBSCRIPTION_SERVICE_FAILURE.getCode());
		}

		try {
			SubscriptionServiceProxy proxy = ServicesProxyFactory
					.getSubscriptionServiceProxy(info.getHost(),
							info.getPort());
			boolean authenticate = proxy.authenticate(info.user, info.password);
			if (!authenticate) {
				System.err
						.println("Error: Replication server Authentication failed \nReason: Invalid User Name/password");
				System.exit(ERROR_CODES.AUTHENTICATION_FAILED.getCode());
			}

			return proxy.reloadConf();
		} catch (RemoteException ex) {
			System.err.println("Error: Remote Exception:" + ex.getMessage());
			System.exit(ERROR_CODES.REMOTE_EXCEPTION.getCode());
		} catch (RepException ex) {
			System.err.println("Error:" + ex.getMessage());
			System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
		}
		// Java requires a return here. Every catch branch exits before reaching it.
		return null;
	}
	
	/**
	 * Checks whether all replicate sets are failed
	 * @param repStatus	Replicate set statuses
	 * @return	True if no replicate set succeeded
	 */
	private static boolean isAllSyncFailed(RepConstants.REPLICATION_STATUS[] repStatus){
		// An empty array yields true. A single SUCCESS makes the result false, and every other
		// status counts as a failure.
		boolean allFailed = true;
		for(int i = 0; i < repStatus.length; i++){
			if(repStatus[i] == RepConstants.REPLICATION_STATUS.SUCCESS){
				allFailed = false;
				break;
			}
		}
		return allFailed;
	}
}
