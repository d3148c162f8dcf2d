package com.drararix.replication.frontend.console;

import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.common.Conflict;
import com.drararix.replication.common.ConflictOption;
import com.drararix.replication.common.Messages;
import com.drararix.replication.common.RepException;
import com.drararix.replication.common.TableFilter;
import com.drararix.replication.frontend.proxy.PublicationServiceProxy;
import com.drararix.replication.nodes.PublicationNode;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PublicationDelegate
{

	 /**
	  * Holds the three parts of one filter clause: a table or view name (or a 1-based ordinal),
	  * the filter name and the clause text. Fields are final and set only in the constructor.
	  */
	 public static class FilterClausePOJO {

        private final String indexorTableName;
        private final String filterName;
        private final String filter;

        public FilterClausePOJO(String indexOrTableName, String filterName, String filter) {
            this.indexorTableName = indexOrTableName;
            this.filterName = filterName;
            this.filter = filter;
        }

        public String getIndexorTableName() {
            return indexorTableName;
        }

        public String getFilterName() {
            return filterName;
        }

        public String getFilter() {
            return filter;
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
			long pubID = proxy.getPublicationId(pubName);
			// Fetch Publication object for the specified publication
			PublicationNode pubNode = proxy.getPublicationNode(pubID);
			// System.exit ends the JVM here, so a null pubNode is never dereferenced below.
			if (pubNode == null)
			{
				System.err.println("Error: Publication data not found: "+pubName);
				System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
			}
			RepConstants.REPLICATION_GROUP replicationGroupType = pubNode.getRepGroup();
			Long pubDbId = pubNode.getPublicationDBId();
			int dbMode = proxy.getDatabaseMode(pubDbId);
			
			// MMR publications take no views, whether through -allviews or an explicit list. When
			// allViews is false, viewsOrSchemas must be non-null because its length is read.
			if (replicationGroupType == RepConstants.REPLICATION_GROUP.MMR && (allViews || !allViews && viewsOrSchemas.length != 0))
	        {
	            System.err.println(Messages.getString("repcli.mmr_no_views_switch"));
	            System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
	        }

			String repType = pubNode.getRepType();


			String[] tables, views;

			/* tables/views added already and tables/views that can be added */
			if (skipTableValidation) {
				tables = tablesOrSchemas;
				views = viewsOrSchemas;
			}
			else
			{
				String[][] tablesForCreate = proxy.getTablesForCreate(dbMode, pubDbId);
				// An empty or null list of candidate tables ends the command before any table or
				// view is checked.
				if (tablesForCreate == null || tablesForCreate.length == 0)
				{
					System.err.println(Messages.getString("repcli.pub_table_not_found"));
					System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
				}

				/* get the list of tables or the given schemas(tables) */
				if (!allTables) {
					tables = tablesOrSchemas;
					/* validate user specified tables/schemas ... */
					if (tables.length > 0 && !areTablesValidForPublication(tables, tablesForCreate)) {
						System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
					}
				} else {
					// With -alltables the given names are handed to getEligibleTables instead of
					// being used as the table list.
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
			// Only snapshot publications ("s") carry views. For any other replication type, views
			// are left out of tablesViews and only tables are sent.
			if ("s".equalsIgnoreCase(repType)){
				// Tables take slots 0..tables.length-1 and views follow them. With 3 tables and 2
				// views the array has 5 rows, and the views sit at rows 3 and 4.
				tablesViews = new String[tables.length+views.length][2];
				for (int i = tables.length,j=0; i < tablesViews.length; i++,j++)
				{
					tablesViews[i][0] = views[j];
					tablesViews[i][1] = "VIEW";
				}
			}else{
				tablesViews = new String[tables.length][2];
			}
			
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
					FilterClausePOJO filterClause = getFilterClause(filterClauseStr);
					// A null result from getFilterClause means the clause could not be split, and
					// the process exits with INVALID_COMMAND.
					if(filterClause==null)
						System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
					String indexOrTableName = filterClause.getIndexorTableName();
					String filterName = filterClause.getFilterName();
					String clause = filterClause.getFilter();
					int tableIndex = -1;
					TableFilter tabelFilter = null;
					// A numeric first part is read as a position in the table list. Names made
					// only of digits are therefore taken as ordinals, not as table names.
					if(isInteger(indexOrTableName)){
						
						// With -alltables the table list comes from getEligibleTables rather than
						// from the command line, so ordinals are rejected here.
						if (allTables)
                        {
                            System.err.println("Error: Invalid table filter clause syntax encountered: " + filterClauseStr + ".\n" + "Ordinals (deprecated) are not allowed when -alltables option is used. " + "Expected: [tableName:filterName:clause]\n");
                            System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
                        }
						// Kept so a value that isInteger accepts but parseInt cannot read still
						// exits with INVALID_COMMAND instead of throwing.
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
						// Table ordinals are 1-based. Ordinal 2 picks tables[1], and 0, negative
						// or past-the-end ordinals end the process with INVALID_COMMAND.
						if (tableIndex > 0 && tableIndex <= tables.length)
							tableViewsFilterClause[tableIndex - 1] = clause;
						else
						{
							System.err.println("WARNING: Invalid index " + tableIndex + " for table, ignoring clause...\n");
							System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
						}
						// Row tableIndex-1 of tablesViews always holds tables[tableIndex-1],
						// because tables fill the first rows in their given order.
						tabelFilter = new TableFilter(tablesViews[tableIndex-1][0],filterName,clause);
						
					}else{
						// Lookup by name uses String.equals against the final table list. The name
						// must match an entry exactly, or the process exits.
						if(Arrays.asList(tables).contains(indexOrTableName))
									tabelFilter = new TableFilter(indexOrTableName,filterName,clause);
            			else{
						
                            System.err.println("Error: Table " + "\"" + indexOrTableName + "\" specified " + "in -tablesfilterclause " + "(" + "\"" + filterClauseStr + "\"" + ") does not belong to tables added to the publication.\n");
							System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
						}		
					}				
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
						// View ordinals are also 1-based but come after the tables in
						// tableViewsFilterClause. With 3 tables, view ordinal 2 lands in slot 4.
						if (viewIndex > 0 && viewIndex <= views.length)
							tableViewsFilterClause[tables.length + viewIndex - 1] = clause;
						else
						{
							System.err.println("WARNING: Invalid index " + viewIndex + " for view, ignoring clause...\n");
							System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
						}
						tabelFilter = new TableFilter(views[viewIndex-1],filterName,clause);
						
					}else{
						// As with tables, view names must equal an entry of the final view list
						// exactly.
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
			// Seeded with the filter names already on the publication. Set.add returns false for a
			// repeat, which catches clashes with existing filters and repeats within the new
			// clauses alike.
			Set<String> filtersForAddedTables = new HashSet<String>();
            for (TableFilter tableFilter : allTableFilters)
            {
                filtersForAddedTables.add(tableFilter.getFilterName());
            }
            // Each new filter name is checked in list order, so the first repeat found is the one
            // reported.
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
			// Starts as an empty map, while the SMR map starts as null. Each is read only when
			// enableFiltersValues is given and the group type matches.
			Map<Long,List<TableFilter>> dbIdFiltersMap = new HashMap<Long,List<TableFilter>>();
			if(enableFiltersValues != null) 
            {
                if (replicationGroupType == RepConstants.REPLICATION_GROUP.SMR)
                {
                	List<String> pubSubNameList = proxy.getPubSubNameList(pubID);
					subscriptionFiltersMap = getFiltersToEnableForSMRCase(
                			enableFiltersValues, filterList, pubSubNameList);
					// A null map from the SMR helper means the enable-filter values could not be
					// applied, and the process exits.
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

			// One option per table, in the same order as tables. It is filled only for MMR; for
			// other groups the elements stay null when sent to the server.
			ConflictOption[] tableConflictOptions = new ConflictOption[tables.length];
			if (replicationGroupType.equals(RepConstants.REPLICATION_GROUP.MMR))
			{
				
				// Explicit per-table resolutions are parsed by the helper, and a null result means
				// invalid input. Without them, every table gets the default strategy.
				if (tableConflictResolutions != null && tableConflictResolutions.length > 0)
				{	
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
				// Standby strategies are written into the same ConflictOption objects, so this
				// must run after the primary options exist for every table.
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

			// Shows the name/type pairs and parsed filters before anything is sent to the server.
			System.out.println("Tables:"+Arrays.deepToString(tablesViews));			
			System.out.println("Filter clause:"+Arrays.deepToString(filterList.toArray()));

			if (replicationGroupType.equals(RepConstants.REPLICATION_GROUP.MMR))
			{
				StringBuilder displayConflictResolution = new StringBuilder();
				StringBuilder displayBackupConflictResolution = new StringBuilder();
				for (int i = 0; i < tables.length; i++)
				{
					displayConflictResolution.append(tableConflictOptions[i].getResolutionStrategy().toString()).append(", ");
					displayBackupConflictResolution.append(tableConflictOptions[i].getStandByResolutionStrategy().toString()).append(", ");
				}
				// The guard keeps substring from being called with length-2 = -2 on empty
				// builders. Otherwise the trailing ", " is cut off.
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
			 
           	if(enableFiltersValues != null)
           	{
				// Filters are re-read after addTablesToPublication so the filters just added are
				// included. The convert helpers then match the requested filters against this
				// list.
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
					Map<Long,List<Long>> dDbIdFilterIdsMap = convertDbIdFiltersMap(dbIdFiltersMap, allTableFilters);
					for (Long dbId : dDbIdFilterIdsMap.keySet())
		            {
		                List<Long> filterIds = dDbIdFilterIdsMap.get(dbId);
		                enableDisableFilters(proxy, null, dbId, null, filterIds, true);
		            }
				}
			}

			
			//Replicate added table if at least one Subscription Node is created for SMR case
            //OR at least one Mirror Node is created for MMR case
			if((replicationGroupType == RepConstants.REPLICATION_GROUP.SMR && proxy.hasSubscriptionDependency(pubNode.getDbMode(), pubID)) ||
					(replicationGroupType == RepConstants.REPLICATION_GROUP.MMR && proxy.getPublicationDatabaseNodes().length > 1))
			{ 
				// This block is reached only when SMR has a subscription or MMR has more than one
				// publication database node.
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
				// The helper runs only when schema or snapshot replication is requested. With both
				// off, the message above is all that happens. Only tables are passed, not views.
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
			// The publication name is resolved to its id first, and the node is then fetched by
			// that id.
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
	
}
