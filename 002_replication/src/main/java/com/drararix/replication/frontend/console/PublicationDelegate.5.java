package com.drararix.replication.frontend.console;

import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.common.Messages;
import com.drararix.replication.common.RepException;
import com.drararix.replication.common.TableFilter;
import com.drararix.replication.frontend.proxy.PublicationServiceProxy;
import com.drararix.replication.nodes.PublicationDatabaseNode;
import com.drararix.replication.nodes.PublicationNode;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Console helpers for publication filters and shadow table history. Every error path ends the JVM
 * through System.exit with an ERROR_CODES value, so a caller never gets control back after a
 * failure.
 */
public final class PublicationDelegate {

	/**
	 * cleanup_shadow_table_message_history
	 * 
	 * @param repsvrfile
	 * @param pubName
	 */
	public static void cleanupShadowTablebHistory(String repsvrfile,
			String pubName, String mmrDBIDs ) 
	{
		// The service availability check runs before authentication, so an unreachable service
		// ends the command before any remote call.
		RepSvrInfo info = Commons.getServerFileContents(repsvrfile, true);
		PublicationServiceProxy proxy = null;

		boolean isSuccessful = false;
		// Defaults to SMR. The type switches to MMR only if this publication's database is found
		// in an MMR group.
		RepConstants.REPLICATION_GROUP replicationGroupType = RepConstants.REPLICATION_GROUP.SMR;

		checkPublicationServiceAvailability(info);

		try {
			proxy = authenticatePubService(info);

			long pubID = proxy.getPublicationId(pubName);
			PublicationNode pubNode = proxy.getPublicationNode(pubID);
			// System.exit does not return, so pubNode is non-null below.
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
			// The loop matches the publication's database by ID. It breaks only on an MMR match,
			// so a non-MMR match leaves the SMR default.
			for (PublicationDatabaseNode pubDBNode : pubDBNodes) {
				if (pubDBNode.getPubDBId() == pubNode.getPublicationDBId()
						.longValue()) {
					if (pubDBNode.getRepGroup() == RepConstants.REPLICATION_GROUP.MMR) {
						replicationGroupType = RepConstants.REPLICATION_GROUP.MMR;
						break;
					}
				}
			}
			
			if (replicationGroupType == RepConstants.REPLICATION_GROUP.MMR) {
				if( mmrDBIDs == null ) {
					System.err.println(Messages
							.getString("repcli.mmr_pub_db_id_switch"));
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
				} else {
					// Takes a comma-separated list of database IDs, removed one at a time. A
					// failure exits at once, leaving earlier IDs already cleaned.
					String[] mmrDBID = mmrDBIDs.split("\\,");
					for(int i=0;i<mmrDBID.length;i++) {
						isSuccessful = proxy.removeShadowTableHistoryByPubDB(
								pubNode.getDbMode(), Integer.parseInt(mmrDBID[i]));
						if(isSuccessful) {
							String successMsg = Messages
									.getString("repcli.shad_tab_hist_rem");
							// Drops the message's trailing period so the DB ID can be appended.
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
			
			// For MMR this reflects the last ID processed, because any earlier failure has already
			// exited. On success the generic message follows the per-ID ones.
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
				// The ID is parsed before authenticating, so bad input exits without contacting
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
			
	        TableFilter[] existingTableFilter = proxy.getAllTablesFilter(
	            pubNode.getDbMode(), pubNode.getPubID(), pubNode.getPublicationDBId());

	        // Copied into an ArrayList because the list from Arrays.asList is fixed-size and
	        // rejects remove.
	        List<TableFilter> tableFilterList = new ArrayList<TableFilter>(
	            Arrays.asList(existingTableFilter));
	        
	        if(tableFilterList.isEmpty()) {
					System.err.println("No filters defined to be removed");
					System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
	        }
	        
	        boolean isFilterFound = false;
			for (int i=0;i < tableFilterList.size(); i++) {
				TableFilter tableFilter = tableFilterList.get(i);
				if(tableFilter.getFilterID() == filterIdVal) {
					isFilterFound = true;
					// Only the first filter with this ID is removed. The break keeps the index
					// shift from remove out of the loop.
					tableFilterList.remove(i);
					break;
				}
			}
			
			if(isFilterFound) {
		        // The remaining list replaces the publication's full filter set, which is how the
		        // removal takes effect.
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
		if (arrTableFilterClause == null) {
			System.err.println("Error: No filter clause specified.");
			System.exit(ERROR_CODES.INVALID_COMMAND.getCode());			
		}

		RepSvrInfo info = Commons.getServerFileContents(repsvrfile, true);
		PublicationServiceProxy proxy = null;

		checkPublicationServiceAvailability(info);
		try {
			// All clauses are validated before authenticating, so one malformed clause stops the
			// command before anything changes.
			for (String tableFilterClause : arrTableFilterClause) {
				int delimIndex = tableFilterClause.indexOf(':');
				if (delimIndex == -1) {
					System.err
							.println("Error: Invalid table filter clause syntax encountered: "
									+ tableFilterClause + ". Expected [filterid:clause]\n");
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
				}
				else {
					// Splits only on single colons, so PostgreSQL casts survive: "1:price::int >
					// 5" gives ["1", "price::int > 5"]. Exactly two parts are required.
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
					
					if(suppressId){
						tableFilterClause = "[" + tableFilterClause.substring(tableFilterClause.indexOf(":") + 1, tableFilterClause.length()-1) + "]";
					}
					System.out.println("Filter clause:"
							+ tableFilterClause);

				}
			}

			proxy = authenticatePubService(info);
			PublicationNode pubNode = proxy.getPublicationNode(proxy.getPublicationId(pubName));
				
			TableFilter[] arrExistingTableFilter = proxy.getAllTablesFilter(pubNode.getDbMode(),pubNode.getPubID(),pubNode.getPublicationDBId());
			// check if there are no filters defined for the publication
			if (arrExistingTableFilter.length== 0) {
				System.err.println("No filters defined to update");
				System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
			}
			// The whole existing array is sent back. Filters with no matching ID go unchanged, and
			// if two clauses share an ID the later one wins.
			for (TableFilter existingTableFilter : arrExistingTableFilter) {
				for (String filterClause : arrTableFilterClause) {
					// Same single-colon split as in validation, so splitString[0] is the filter ID
					// and splitString[1] is the new clause.
					String splitString[] = filterClause.split("(?<!:):(?!:)");
					// This parse cannot fail because every clause was checked with
					// Integer.parseInt before authenticating.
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
			
			// Layout is tables first, in slots 0..tables.length-1, then views. With 2 tables and 1
			// view, view index 1 maps to slot 2.
			String[][] tablesViews = new String[tables.length][2];
			if(views != null){
				tablesViews = new String[tables.length + views.length][2];
				// Views are written first because the array is reallocated at 303. Filling tables
				// before that would lose them.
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
						// Expects index:filterName:clause. The single-colon split keeps "::" casts
						// inside the clause, so tokens[2] is the whole clause.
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
						
						// Table indexes are 1-based and checked only against tables.length, so a
						// table clause can never land in a view slot. An out-of-range index ends
						// the command.
						if (tableIndex > 0 && tableIndex <= tables.length) {
							tableViewsFilterClause[tableIndex-1] = clause;
						}
						else {
							System.err.println("WARNING: Invalid index " + index
									+ " for table, ignoring clause...\n");
							System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
						}
						// tableIndex is in range here, because the else branch above has exited.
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
						// View indexes are also 1-based and offset by tables.length. Unlike
						// tables, an out-of-range view index only skips this clause.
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

			proxy = authenticatePubService(info);
			PublicationNode pubNode = proxy.getPublicationNode(proxy
					.getPublicationId(pubName));

	        TableFilter[] existingTableFilter = proxy.getAllTablesFilter(
	            pubNode.getDbMode(), pubNode.getPubID(), pubNode.getPublicationDBId());

	        List<TableFilter> tableFilterList = new ArrayList<TableFilter>(
	            Arrays.asList(existingTableFilter));
	        if(tableFilterList.isEmpty())
	        	tableFilterList = new ArrayList<TableFilter>(filterList.size());
                for (TableFilter newTableFilter : filterList ) {
                    // Names must be schema-qualified. Without a dot, tableName[1] does not exist.
                    String[] tableName = newTableFilter.getTableName().split("\\.");
                    // Each new clause is verified by the service before the update. If
                    // verification throws, line 447 is never reached and no filter is stored.
                    proxy.verifyFilterClause(pubNode.getDbMode(), pubNode.getPublicationDBId(), tableName[0], tableName[1], newTableFilter.getFilterClause());
                    tableFilterList.add(new TableFilter(
                      newTableFilter.getTableName(), newTableFilter.getFilterName(),
                      newTableFilter.getFilterClause()));
                }
	        // Existing plus new filters are sent as one full set.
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
	  enableDisableFilters(null, repsvrfile, databaseId, subname, filterIds,
	      enableFilter);
	}
}
