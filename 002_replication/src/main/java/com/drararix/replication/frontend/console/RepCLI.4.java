package com.drararix.replication.frontend.console;
import com.drararix.replication.common.Messages;
import com.drararix.replication.common.RepException;
import com.drararix.replication.frontend.proxy.PublicationServiceProxy;
import com.drararix.replication.nodes.PublicationNode;
import java.io.FileInputStream;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;

import org.apache.commons.cli.CommandLine;

public class RepCLI {

	/**
	 * Fetches the publication node of the named publication from the publication service.
	 * Exits the process when the node cannot be fetched.
	 * @param repSvrFile
	 * @param pubName
	 * @return the publication node, or null if the server file could not be authenticated
	 */
	private PublicationNode getPublicationNode(String repSvrFile, String pubName) {

		PublicationNode pubNode = null;

		// If the server file fails authentication, null is returned without exiting. All other
		// failures below end the process.
		if (Commons.authenticateRepSvrFileContents(repSvrFile)) {
			RepSvrInfo info = Commons.getServerFileContents(repSvrFile, true);
			PublicationDelegate.checkPublicationServiceAvailability(info);
			try {
				PublicationServiceProxy proxy = PublicationDelegate.authenticatePubService(info);
				long pubID = proxy.getPublicationId(pubName);
				pubNode = proxy.getPublicationNode(pubID);
				if (pubNode == null) {
					System.err.println("Error: Publication data not found: " + pubName);
					System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
				}
			} catch (RemoteException re) {
				System.err.println("Error: Remote Exception:" + re.getMessage());
				System.exit(ERROR_CODES.REMOTE_EXCEPTION.getCode());
			} catch (RepException repex) {
				System.err.println("Error: " + repex.getMessage());
				System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
			}
		}
		return pubNode;
	}

	/**
	 * Validation for OPTIONS globally in -createpublication and -addtables.
	 * @param line
	 * @param repType
	 * @return
	 */
	private boolean validateCreatePubOrAddTablesOptions(CommandLine line, String repType) {

		if ("t".equalsIgnoreCase(repType)) {

			if (!line.hasOption("tables") && !line.hasOption("alltables")) {
				System.err.println(Messages.getString("repcli.tables_or_alltables_required"));
				return false;
			} else if (line.hasOption("tables") && line.hasOption("alltables")) {
				System.err.println(Messages.getMessage("repcli.options_coexist_notallowed", new Object[] {"-tables", "alltables"}));
				return false;
			} else if (line.hasOption("views") || line.hasOption("allviews") || line.hasOption("viewsfilterclause")) {
				System.err.println(Messages.getString("repcli.views_or_allviews_notallowed"));
				return false;
			}
		}

		if ("s".equalsIgnoreCase(repType)) {

			if (line.hasOption("views") && line.hasOption("allviews")) {
				System.err.println(Messages.getMessage("repcli.options_coexist_notallowed", new Object[] {"-views", "allviews"}));
				return false;
			}

			if (line.hasOption("tables") && line.hasOption("alltables")) {
				System.err.println(Messages.getMessage("repcli.options_coexist_notallowed", new Object[] {"-tables", "alltables"}));
				return false;
			}

			if (!line.hasOption("tables") && !line.hasOption("alltables") && !line.hasOption("views") && !line.hasOption("allviews")) {
				System.err.println(Messages.getString("repcli.tables_or_alltables_views_allviews_required"));
				return false;
			}
		}

		// This and the next check apply to every repType, not just "t" and "s".
		if (!line.hasOption("tables") && !line.hasOption("alltables") && line.hasOption("tablesfilterclause")) {
			System.err.println(Messages.getString("repcli.tablesfilterclause_notallowed"));
			return false;
		}
		
		if (!line.hasOption("views") && !line.hasOption("allviews") && line.hasOption("viewsfilterclause")) {
			System.err.println(Messages.getString("repcli.viewsfilterclause_notallowed"));
			return false;
		}

		return true;
	}

	/**
	 * Drops blank array elements and exits when an element starts with '-'.
	 * @param tablesOrSchemas
	 * @return
	 */
	private String[] filterInvalidArrayElements(String[] tablesOrSchemas) {

		String[] filteredTablesOrSchemas = tablesOrSchemas;

		ArrayList<String> tmpTablesOrSchemasList = new ArrayList<String>();
		for(int i=0; i<tablesOrSchemas.length; i++) {
			String tableOrSchemaName = tablesOrSchemas[i].trim();
			if (!tableOrSchemaName.isEmpty()) {
				tmpTablesOrSchemasList.add(tableOrSchemaName);
				if (tableOrSchemaName.trim().startsWith("-")) {
					System.err.println(Messages.getString("repcli.unexpected_args_combination"));
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
				}
			}
		}
		
		// When no element was dropped, the caller's own array is returned, and its names keep any
		// surrounding spaces. Only a shortened result holds the trimmed copies. A null element
		// fails at trim().
		if (tmpTablesOrSchemasList.size() != tablesOrSchemas.length) {
			filteredTablesOrSchemas = tmpTablesOrSchemasList.toArray(new String[tmpTablesOrSchemasList.size()]);
		}
		
		return filteredTablesOrSchemas;
	}

	/**
	 * Specific validation for connection type in case of oracle server.
	 * @param line
	 * @return boolean
	 */
	private boolean isValidOraConnectionType(CommandLine line) {

		boolean valid = true;

		// A missing option counts as valid. A given one must be "servicename" or "sid" in any
		// case. A missing value makes it invalid.
		if (line.hasOption("oraconnectiontype")) {
			
			valid = false;
			String connectiontype = line.getOptionValue("oraconnectiontype");
			if ("servicename".equalsIgnoreCase(connectiontype)) {
				valid = true;
			}
			else if("sid".equalsIgnoreCase(connectiontype)) {
				valid = true;
			}
		}
		return valid;
	}
	
	/**
	 * Checks whether the oracle service name connection type is selected
	 * @param line
	 * @return
	 */
	private boolean isOraServiceNameSelected(CommandLine line) {

		if (line.hasOption("oraconnectiontype")) {
			String connectiontype = line.getOptionValue("oraconnectiontype");
			if ("servicename".equalsIgnoreCase(connectiontype)) {
				return true;
			}
		}
		return false;
	}
	private boolean validateMonthsCSV(String months) {

		if (months == null || months.isEmpty()) {
			return false;
		}

		// Spaces around commas are removed, but not at the ends of the whole string: "JAN , feb"
		// is valid, " JAN" is not. A trailing comma ("JAN,") is dropped by split and still passes,
		// while "JAN,,FEB" yields an empty entry and fails.
		String[] arrMonths = months.split("\\s*,\\s*");
		for (String month : arrMonths) {
			if (month.length() > 3 || 
					!( month.equalsIgnoreCase("JAN") ||  
							month.equalsIgnoreCase("FEB") ||
							month.equalsIgnoreCase("MAR") || 
							month.equalsIgnoreCase("APR") ||
							month.equalsIgnoreCase("MAY") || 
							month.equalsIgnoreCase("JUN") || 
							month.equalsIgnoreCase("JUL") ||
							month.equalsIgnoreCase("AUG") || 
							month.equalsIgnoreCase("SEP") || 
							month.equalsIgnoreCase("OCT") ||
							month.equalsIgnoreCase("NOV") ||
							month.equalsIgnoreCase("DEC"))) {
				return false;
			}
		}
		return true;
	}
        private static void sleep(int secs)
	{
   	 try
   	 {
    	  // For secs above 2147483 the int product overflows to a negative value, which
    	  // Thread.sleep rejects. An interrupt ends the wait early and is only printed, so the
    	  // caller continues as if the full time passed.
    	  Thread.sleep(1000*secs);
    	}
    	 catch(InterruptedException e)
    	 {
    	  System.out.println(e);
     	}
	}
	
	/**
	 * Check if command-line request is of publication node cache invalidation.
	 * @param line
	 * @return boolean
	 */
	private boolean isPublicationNodeCacheInvalidationOpeartion(CommandLine line) { 
		// Both options must be present, so the invalidation flag alone does not select this
		// operation.
		return line.hasOption("invalidatePublicationNodeCache") && line.hasOption("repsvrfile"); 
	}
	/**
	 * Checks whether the value of default conflict resolution is correct; exits otherwise.
	 * @param conflictResolution
	 * @param option
	 */
	private void validateDefaultConflictResolution(String conflictResolution, String option) {
		
		// Accepts only E, L, N or M, in either case. A null value throws instead of exiting.
		if (!(conflictResolution.equalsIgnoreCase("E") || conflictResolution.equalsIgnoreCase("L")
				|| conflictResolution.equalsIgnoreCase("N") || conflictResolution.equalsIgnoreCase("M"))) {
			System.err.println(Messages.getMessage("repcli.invalid_default_conf_resolution_option", new Object[] { option }));
			System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
		}
	}
	
	/**
	 * Creates a string of column-type mapping from custom column-type mapping file.
	 * @param customColTypeMappingFile
	 * @return
	 */
	private String convertCustomMapPropertiesToString(String customColTypeMappingFile) {
		
		StringBuilder customColMapString = new StringBuilder("");
		
		Properties customColTypeMappingProp = new Properties();
		
		try (FileInputStream fis = new FileInputStream(customColTypeMappingFile)) {
			customColTypeMappingProp.load(fis);
		} catch(IOException | RuntimeException e) {
			System.err.println(Messages.getMessage("repcli.error_loading_entries_from_file", new Object[] {e.getMessage()}));
			System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
		}
		
		String colName = null;
		String colType = null;
		Enumeration<?> e = customColTypeMappingProp.propertyNames();
		
		if (!e.hasMoreElements()) {
			System.err.println(Messages.getMessage("repcli.custom_col_map_file_empty", new Object[] {colName}) );
			System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
		}
		
		while (e.hasMoreElements()) {
			colName = (String) e.nextElement();
			colType = customColTypeMappingProp.getProperty(colName);
			if (colType == null || colType.equals("")) {
				System.err.println(Messages.getMessage("repcli.invalid_mapping_entry_in_file", new Object[] {colName}));
				System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
			}
			// ';' is appended only while more names remain, giving e.g. "c1=int;c2=text" with no
			// trailing separator. The order follows Properties enumeration, which is not the file
			// order.
			customColMapString = customColMapString.append(colName).append("=").append(colType).append(e.hasMoreElements() ? ";" : "");
		}
		return customColMapString.toString();
	}
	
	/**
	 * Checks the validity of arrCustomColTypeMapping
	 * @param arrCustomColTypeMapping
	 */
	public static void checkValidityOfCustomColumnTypeMappingArray(String[] arrCustomColTypeMapping) {
		
		for(int i = 0; i < arrCustomColTypeMapping.length; i++) {
			String[] colNameTypePair = arrCustomColTypeMapping[i].split("=");
			// The pattern matches a backslash followed by a dot, so "a\.b" gives two name parts
			// and passes, while "a\.b\.c" gives three and exits. "c1=int=x" splits into three
			// pieces and "c1=" into one, since trailing empty strings are dropped, so both exit.
			if (colNameTypePair.length != 2 || colNameTypePair[0].split("\\\\\\.").length > 2) {
				System.err.println(Messages.getString("repcli.invalid_array_of_col_mapping"));
				System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
			}
		}
	}
}
