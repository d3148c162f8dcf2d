package com.drararix.replication.frontend.console;

import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.common.Conflict;
import com.drararix.replication.common.ConflictOption;
import com.drararix.replication.common.Messages;
import com.drararix.replication.common.RepException;
import com.drararix.replication.frontend.proxy.PublicationServiceProxy;
import com.drararix.replication.frontend.proxy.ServicesProxyFactory;
import com.drararix.replication.nodes.PublicationNode;
import com.drararix.replication.utility.ModifiedPublishedTable;
import com.drararix.replication.utility.PublicationInformation;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Static helpers behind the console commands. Most failures print to stderr and end the JVM with
 * an ERROR_CODES exit code rather than returning to the caller, so code after a failed step never
 * runs.
 */
public final class PublicationDelegate
{
	public static void validatePublication(String repsvrfile, String pubName, String repGroupType)
	{
		RepSvrInfo repSvrInfo = Commons.getServerFileContents(repsvrfile, true);
		// Checked before connecting so an unreachable service exits with its own code, ahead of
		// any authentication error.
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
			
			// WAL-mode publications refuse this command with COMMAND_NOT_APPLICABLE.
			if(node.getChangesetLogMode() == RepConstants.CHANGESET_LOG_MODE.WAL)
			{
				System.err.println(Messages.getMessage("repcli.command_not_applicable", new Object[] {pubName}));
				System.exit(ERROR_CODES.COMMAND_NOT_APPLICABLE.getCode());			
			}
	
			PublicationInformation publicationInformation = pubServiceProxy.getPublicationTablesSchemaStatus(node.getDbMode(), pubID, RepConstants.REPLICATION_GROUP.getRepGroup(repGroupType));
		
			// Any rep type other than "T" (in any case) is reported as snapshot-only and exits
			// with an error.
			if(node.getRepType().equalsIgnoreCase("T")) 
			{
				if (publicationInformation.isPublishedTablesSchemaChanged())
				{
					System.out.println("The column structure for the following tables in '" +
							pubName + "' publication\nis changed in the source database.\n");
					
					List modifiedTableList = publicationInformation.getModifiedPublishedTables();
					for (int index = 0; index <  modifiedTableList.size(); index++)
					{
						ModifiedPublishedTable table = (ModifiedPublishedTable) modifiedTableList.get(index);
						// The list is numbered from 1.
						System.out.println((index + 1) + ". " + table.getSchemaQualifiedTableName());
					}
					// Changed schemas are reported but are not an error, so the process exits
					// normally.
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
	
		// Needed for the compiler only; each catch block ends the process.
		return null;
	}
	
	public static String getRepServerUpTime(String repsvrfile) throws RepException
	{
		RepSvrInfo repSvrInfo = Commons.getServerFileContents(repsvrfile, true);

		checkPublicationServiceAvailability(repSvrInfo);
	
		try
		{
			PublicationServiceProxy pubServiceProxy = authenticatePubService(repSvrInfo);			
			long upTimeVal  = pubServiceProxy.upTime();

		    // Splits milliseconds into whole days, hours and minutes; seconds are dropped. For
		    // example, 93,784,000 ms gives "1 days 2 hours 3 minutes".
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
			// Unlike the other commands, a remote failure is rethrown for the caller instead of
			// ending the process. A RepException from authentication also reaches the caller.
			throw new RepException("Error: Remote Exception:" + ex.getMessage() );
		}
		
	}
	
	 /**
	  * Check if publication service is available.
	  * @param repSvrInfo
	  */
	 public static void checkPublicationServiceAvailability(RepSvrInfo repSvrInfo)
	 {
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
		// Needed for the compiler only; each catch block ends the process.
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
		ConflictOption[] tableConflictOptions = new ConflictOption[tables.length];
	
		for (int i = 0; i < tableConflictResolutions.length; i++)
		{
			resolutionOption = tableConflictResolutions[i];
			// The first ':' splits the table part from the rest, so a table name can never hold a
			// ':'.
			int delimIndex = resolutionOption.indexOf(':');
			
			if(delimIndex == -1)
			{
				System.err.println ("Error: Invalid -conflictresolution syntax encountered: " + tableConflictResolutions[i] + ".\n       At least one ':' delimiter should be used. Expected: [index|tableName:resolutionOption]\n");
				return null;
			}
			
			// split drops trailing empty tokens, so "t:C:proc" (3 tokens) passes while
			// "t:C:proc:x" (4) fails.
			if (resolutionOption.split(":").length > 3)
			{
				System.err.println ("Error: Invalid -conflictresolution syntax encountered: " + tableConflictResolutions[i] + ".\n       More than two ':' delimiters encountered. Expected: [index|tableName:resolutionOption]\n");
				return null;
			}	
	
			indexOrTableName = resolutionOption.substring(0, delimIndex);
			resolutionOption = resolutionOption.substring(delimIndex + 1, resolutionOption.length());
			
			String customHandlerProcName = null;
						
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
				// Takes "C" as the code and the text after the second ':' as the handler name.
				String [] token = resolutionOption.split(":");
				resolutionOption = token [0];
				customHandlerProcName = token [1];
			}
						
			// The letter codes match in any case, but custom must start with upper-case 'C'.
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
			if (isInteger(indexOrTableName))
			{
				// With -alltables only table names are accepted, never ordinals.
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
				// The name must equal a tables entry exactly, case included.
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
				// indexOf gives a 0-based position (or -1), so it is shifted to match the 1-based
				// ordinals. Both forms then share one range check, e.g. the first table is 1
				// either way.
				tableIndex++;
			}
			
			
			// Catches ordinals of zero, negative or past the end, e.g. "4:E" with three tables.
			if(tableIndex <= 0 || tableIndex > tables.length)
			{
				System.err.println ("Error: Invalid -conflictresolution syntax encountered: " + tableConflictResolutions[i] + ".\n       Invalid index \"" + tableIndex + "\" is entered or calculated for table, ignoring clause...\n");
				return null;
			}
			
			// Slots are 0-based while indexes are 1-based. A later clause for the same table
			// replaces an earlier one.
			tableConflictOptions[tableIndex - 1] = new ConflictOption();
			tableConflictOptions[tableIndex - 1].setResolutionStrategy(Conflict.RESOLUTION_STRATEGY.getResolutionStrategyByCode(resolutionOption));
			if(customHandlerProcName != null)
			{
				tableConflictOptions[tableIndex - 1].setCustomHandlerProcName(customHandlerProcName);
			}
		}
		
		// Defaults are applied only when there are fewer clauses than tables. Only slots no clause
		// has set get the default.
		if(tables.length > tableConflictResolutions.length)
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
	 * Adds standby strategies to options built by getConflictResolutionOptions. Every entry of
	 * tableConflictOptions must be non-null, since both the clause loop and the default loop
	 * dereference it. Clauses are applied as they are read, so a false result can leave earlier
	 * tables already changed.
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
			
			tableConflictOptions[tableIndex - 1].setStandByResolutionStrategy(Conflict.RESOLUTION_STRATEGY.getResolutionStrategyByCode(clause));
			if(customHandlerProcName != null)
			{
				// Writes onto the same option as -conflictresolution, so a standby handler name
				// replaces a handler set there for that table.
				tableConflictOptions[tableIndex - 1].setCustomHandlerProcName(customHandlerProcName);
			}
		}
		
		if(tables.length > standbyTableConflictResolutions.length)
		{ 	
			//set default backup resolution resolution options
			for (int i = 0; i < tables.length; i++)
			{
				// Defaults apply only when there are fewer clauses than tables, and only where no
				// standby strategy is set.
				if (tableConflictOptions[i].getStandByResolutionStrategy() == null)
				{
					tableConflictOptions[i].setStandByResolutionStrategy(defaultBackupConflictResolution);
				}
			}			
		}
	
		return true;
	}
		
	/**
	 * Keeps entries of type "TABLE" whose schema is in schemas, compared case-insensitively. An
	 * empty schemas array keeps all schemas. Each entry is {name, type}, and the name is returned
	 * unchanged.
	 */
	private static String[] getEligibleTables(String [] schemas, String [][] tablesAllowedForPub) 
	{
		List<String>tablelist = new ArrayList<String>();
		List<String> schemaList = null;

		schemaList = new ArrayList<String>();

		for (String schemaName : schemas) {
			schemaList.add(schemaName.toLowerCase());
		}

		for (int index = 0; index < tablesAllowedForPub.length; index++)
		{
			String schemaQualifiedTableName = tablesAllowedForPub[index][0];
			String tableType = tablesAllowedForPub[index][1];

			String[] arrSchemaTable = schemaQualifiedTableName.split("\\.");
			// An unqualified name counts as schema "public". With more than one '.', the first
			// segment is taken as the schema.
			String schema = arrSchemaTable.length == 1 ? "public" : arrSchemaTable[0];

			if ("TABLE".equalsIgnoreCase(tableType) && (schemaList.isEmpty() || schemaList.contains(schema.toLowerCase()))) {
				tablelist.add(schemaQualifiedTableName);
			}
		}
		return tablelist.toArray(new String[0]);
	}

	/**
	 * Same rules as getEligibleTables, but keeps entries of type "VIEW".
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
}
