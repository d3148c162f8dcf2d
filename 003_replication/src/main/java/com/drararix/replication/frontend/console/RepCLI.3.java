package com.drararix.replication.frontend.console;
import com.drararix.replication.common.Messages;
import com.drararix.replication.common.RepException;
import com.drararix.replication.frontend.proxy.PublicationServiceProxy;
import com.drararix.replication.frontend.proxy.SubscriptionServiceProxy;
import com.drararix.replication.nodes.PublicationNode;
import java.io.FileInputStream;
import java.io.IOException;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;

import org.apache.commons.cli.CommandLine;

/**
 * This class is the implementation of Replication Command Line Interface.
 * 
 */
public class RepCLI
{
    /**
     * Returns "DES-MD5" when the switch is absent. Otherwise the value is accepted in any letter
     * case and returned exactly as typed, so "aes-sha256" comes back lower-case. Any other value
     * exits.
     */
    private String handleEncryptionMethodOption(CommandLine cmd)
    {
        if(!cmd.hasOption("passwordEncryptionMethod"))
        {
            return "DES-MD5";
        }
        else
        {
            String passwordEncryptionMethod = cmd.getOptionValue("passwordEncryptionMethod");
            if(!passwordEncryptionMethod.equalsIgnoreCase("DES-MD5") && !passwordEncryptionMethod.equalsIgnoreCase("AES-SHA256"))
            {
                System.err.println(MessageFormat.format("The valid value for the switch -passwordEncryptionMethod can be {0} or {1}.", "DES-MD5", "AES-SHA256"));
                System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
            }
            return passwordEncryptionMethod;
        }
    }
    
    /**
     * Asks the publication server for its password encryption method. On failed authentication,
     * RemoteException or RepException it prints an error and exits with a distinct code.
     */
    private String getPubServerPwdEncryptionMethod(String repsvrfile)
    {
        if(Commons.authenticateRepSvrFileContents(repsvrfile))
        {
            RepSvrInfo repSvrInfo = Commons.getServerFileContents(repsvrfile);
            PublicationDelegate.checkPublicationServiceAvailability(
                    repSvrInfo);
            try
            {
                PublicationServiceProxy pubSvcProxy = PublicationDelegate
                        .authenticatePubService(repSvrInfo);
                return pubSvcProxy.getPasswordEncryptionMethod();
            }
            catch(RemoteException re)
            {
                System.err.println("Error: Remote Exception:" + re.getMessage());
                System.exit(ERROR_CODES.REMOTE_EXCEPTION.getCode());
            }
            catch(RepException repex)
            {
                System.err.println("Error: " + repex.getMessage());
                System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
            }
        }
        else
        {
            System.err.println(Messages.getMessage(
                    "general.auth_failed_reason",
                    new String[] { "Invalid User Name/Password" }));
            System.exit(ERROR_CODES.AUTHENTICATION_FAILED.getCode());
        }
        // Never reached at run time, because every path that gets here has already called
        // System.exit; the compiler cannot know that, so the throw stands in for the missing
        // return.
        throw new IllegalStateException("Terminated with System.exit()");
    }
    
    /**
     * Same as the publication variant, but it asks the subscription server.
     */
    private String getSubServerPwdEncryptionMethod(String repsvrfile)
    {
        if(Commons.authenticateRepSvrFileContents(repsvrfile))
        {
            RepSvrInfo repSvrInfo = Commons.getServerFileContents(repsvrfile);
            SubscriptionDelegate.checkSubscriptionServiceAvailability(
                    repSvrInfo);
            try
            {
                SubscriptionServiceProxy subSvcProxy = SubscriptionDelegate
                        .authenticateSubService(repSvrInfo);
                return subSvcProxy.getPasswordEncryptionMethod();
            }
            catch(RemoteException re)
            {
                System.err.println("Error: Remote Exception:" + re.getMessage());
                System.exit(ERROR_CODES.REMOTE_EXCEPTION.getCode());
            }
            catch(RepException repex)
            {
                System.err.println("Error: " + repex.getMessage());
                System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
            }
        }
        else
        {
            System.err.println(Messages.getMessage(
                    "general.auth_failed_reason",
                    new String[] { "Invalid User Name/Password" }));
            System.exit(ERROR_CODES.AUTHENTICATION_FAILED.getCode());
        }
        // Never reached at run time, because every path that gets here has already called
        // System.exit; the compiler cannot know that, so the throw stands in for the missing
        // return.
        throw new IllegalStateException("Terminated with System.exit()");
    }
    
    private PublicationNode getPublicationNode(String repsvrfile, String pubname)
    {
        PublicationNode pubNode = null;
        if(Commons.authenticateRepSvrFileContents(repsvrfile))
        {
            RepSvrInfo repSvrInfo = Commons.getServerFileContents(repsvrfile);
            PublicationDelegate.checkPublicationServiceAvailability(
                    repSvrInfo);
            try
            {
                PublicationServiceProxy pubSvcProxy = PublicationDelegate
                        .authenticatePubService(repSvrInfo);
                long pubid = pubSvcProxy.getPublicationId(pubname);
                pubNode = pubSvcProxy.getPublicationNode(pubid);
                // A publication id that resolves to no node is treated as a general error and
                // exits.
                if(pubNode == null)
                {
                    System.err.println("Error: Publication data not found: "
                            + pubname);
                    System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
                }
            }
            catch(RemoteException re)
            {
                System.err.println("Error: Remote Exception:" + re.getMessage());
                System.exit(ERROR_CODES.REMOTE_EXCEPTION.getCode());
            }
            catch(RepException repex)
            {
                System.err.println("Error: " + repex.getMessage());
                System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
            }
        }
        // Returns null when the server file fails authentication, and no message is printed in
        // that case; every other failure exits.
        return pubNode;
    }
    
    /**
     * For "t", exactly one of -tables or -alltables is required and no view option is allowed. For
     * "s", each table and view pair is mutually exclusive, and at least one of the four must be
     * given. The filter-clause checks at the end apply to every repType.
     */
    private boolean validateCreatePubOrAddTablesOptions(CommandLine cmd, String repType) {
      
      if("t".equalsIgnoreCase(repType))
      {
        if(!cmd.hasOption("tables") && !cmd.hasOption("alltables"))
        {
            System.err.println(Messages.getString("repcli.tables_or_alltables_required"));
            return false;
        }
        if(cmd.hasOption("tables") && cmd.hasOption("alltables"))
        {
            System.err.println(Messages.getMessage(
                    "repcli.options_coexist_notallowed", new Object[] {
                            "-tables", "alltables" }));
            return false;
        }  
        if(cmd.hasOption("views") || cmd.hasOption("allviews") || cmd.hasOption("viewsfilterclause"))
        {
            System.err.println(Messages.getString("repcli.views_or_allviews_notallowed"));
            return false;
        }
      }
      
      if("s".equalsIgnoreCase(repType))
      {
        if(cmd.hasOption("views") && cmd.hasOption("allviews"))
        {
            System.err.println(Messages.getMessage(
                    "repcli.options_coexist_notallowed", new Object[] {
                            "-views", "allviews" }));
            return false;
        }
        
        if(cmd.hasOption("tables") && cmd.hasOption("alltables"))
        {
            System.err.println(Messages.getMessage(
                    "repcli.options_coexist_notallowed", new Object[] {
                            "-tables", "alltables" }));
            return false;
        }
        
        if(!cmd.hasOption("tables") && !cmd.hasOption("alltables")
         && !cmd.hasOption("views") && !cmd.hasOption("allviews"))
        {
           System.err.println(Messages.getString("repcli.tables_or_alltables_views_allviews_required"));
           return false;
        }
        
      }
      
      // A filter clause is meaningful only together with the object list it filters.
      if(!cmd.hasOption("tables") && !cmd.hasOption("alltables") 
         && cmd.hasOption("tablesfilterclause"))
      {
         System.err.println(Messages.getString("repcli.tablesfilterclause_notallowed"));
         return false;
      }
      
      if(!cmd.hasOption("views") && !cmd.hasOption("allviews") 
         && cmd.hasOption("viewsfilterclause"))
      {
         System.err.println(Messages.getString("repcli.viewsfilterclause_notallowed"));
         return false;
      }
      
      return true;
    }

    /* Since the arrays which are command line arguments are not formed properly,
     * we need to remove unwanted array elements which are empty or contain space and
     * combination of options - eg. "-invalid_token -forcerefresh
     * 
     * @param tablesOrSchemas array containing arguments of command line
     * option like - tables, exptables or allschemas
     */
    private String[] filterInvalidArrayElements(String[] tablesOrSchemas)
    {

        /*
         * Filter out the application contained entries
         * and accept only table/schema names.
         */

        String[] filteredTablesOrSchemas = tablesOrSchemas;
        ArrayList<String> tmpTablesOrSchemasList = new ArrayList<String>();

        for ( int i = 0; i < tablesOrSchemas.length; i++ )
        {
            String tableOrSchemaName = tablesOrSchemas[i].trim();

            /* Add entry of table/schema as is if non-empty/non-space */
            if (!tableOrSchemaName.isEmpty())
            {
                tmpTablesOrSchemasList.add(tableOrSchemaName);

                /*
                 * If combination of appl/ non appl options comes, we need to
                 * throw appropriate error message
                 */
                if(tableOrSchemaName.trim().startsWith("-"))
                {
                    System.err.println(Messages
                            .getString("repcli.unexpected_args_combination"));
                    System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
                    
                }
            }
        }

        // When no element was dropped, the caller gets back the same array instance it passed in,
        // not a copy.
        if ( tmpTablesOrSchemasList.size() != tablesOrSchemas.length )
        {
            filteredTablesOrSchemas =
                    tmpTablesOrSchemasList.toArray(new String[tmpTablesOrSchemasList.size()]);
        }

        return filteredTablesOrSchemas;
    }

    
    /**
     * A missing option counts as valid; a given value must be "servicename" or "sid", in any
     * letter case.
     */
    private boolean isValidOraConnectionType(CommandLine cmd)
    {
        boolean valid=true;
        if(cmd.hasOption("oraconnectiontype"))
        {
            valid=false;
            String connectiontype= cmd.getOptionValue("oraconnectiontype");
            if ("servicename".equalsIgnoreCase(connectiontype))
            {
                valid= true;
            }
            else if ("sid".equalsIgnoreCase(connectiontype))
            {
                valid= true;
            }
        }
        return valid;
    }
    /**
     * Returns false when the option is absent or holds "sid".
     */
    private boolean isOraServiceNameSelected(CommandLine cmd)
    {
        if(cmd.hasOption("oraconnectiontype"))
        {
            String connectiontype= cmd.getOptionValue("oraconnectiontype");
            if ("servicename".equalsIgnoreCase(connectiontype))
            {
                return true;
            }
        }
        return false;
    }
    
    private boolean validateMonthsCSV(String months)
    {
       if(months==null || months.isEmpty())
       {
          return false;
       }
       
       // Spaces around commas are ignored, so "jan , Feb" yields "jan" and "Feb". Trailing empty
       // parts are dropped by split, so "JAN," passes, but ",JAN" yields a leading "" that fails
       // the check below.
       String[] arrMonths = months.split("\\s*,\\s*");
   
       for(String month : arrMonths)
       {
          // Any part longer than three characters is rejected before the name comparison.
          if(month.length() > 3)
             return false;
          
          if(month.equalsIgnoreCase("JAN") || month.equalsIgnoreCase("FEB") || month.equalsIgnoreCase("MAR") 
                || month.equalsIgnoreCase("APR") || month.equalsIgnoreCase("MAY") || month.equalsIgnoreCase("JUN")
                || month.equalsIgnoreCase("JUL") || month.equalsIgnoreCase("AUG") || month.equalsIgnoreCase("SEP")
                || month.equalsIgnoreCase("OCT") || month.equalsIgnoreCase("NOV") || month.equalsIgnoreCase("DEC"))
          {
             continue;
          }
          else
             return false;
       }
       
       return true;
       
    }
    
    private static void sleep(int secs)
    {
        try
        {
            // secs must be between 0 and 2147483. Larger values overflow int, and a negative
            // product makes Thread.sleep throw IllegalArgumentException.
            Thread.sleep(secs * 1000);
        }
        catch (InterruptedException e)
        {
            // After an interrupt the method only prints and returns, possibly before secs have
            // elapsed.
            System.out.println(e);
        }
    }
    
    private boolean isPublicationNodeCacheInvalidationOpeartion(CommandLine cmd)
    {
        // Both options must be present; the cache switch alone is not treated as this operation.
        return cmd.hasOption("invalidatePublicationNodeCache") && cmd.hasOption("repsvrfile");
    }

    /**
     * Only E, L, N or M are accepted, in any letter case; option is used only to name the switch
     * in the error message.
     */
    private void validateDefaultConflictResolution(String conflictResolution, String option)
    {
        if(!conflictResolution.equalsIgnoreCase("E") && !conflictResolution.equalsIgnoreCase("L") 
            && !conflictResolution.equalsIgnoreCase("N") && !conflictResolution.equalsIgnoreCase("M"))
        {
            System.err.println(
                Messages.getMessage("repcli.invalid_default_conf_resolution_option"
                    , new Object[] {option}));
            System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
        }
    }
   /**
    * This method loads custom column type mapping entries from properties file,
    * and return string representation of custom type mapping with every entry separated
    * by ";'. Format of each of mapping entry is fully schema or table qualifed column name followed by '='
    * followed by column type. 
    */
   private String convertCustomMapPropertiesToString(String customColTypeMappingFile)
   {
      StringBuilder customColMapString = new StringBuilder("");
      Properties customColTypeMappingProp = new Properties();
       
      try (FileInputStream fis = new FileInputStream(customColTypeMappingFile))
      {
         customColTypeMappingProp.load(fis);
      }
      catch(IOException | RuntimeException e)
      {
         System.err.println(Messages.getMessage("repcli.error_loading_entries_from_file", new Object[] {e.getMessage()}));      
         System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
      }
      
      String colName = null;
      String colType = null;
      
      Enumeration<?> e = customColTypeMappingProp.propertyNames();
              
      if(!e.hasMoreElements())
      {
         System.err.println(Messages.getMessage("repcli.custom_col_map_file_empty", new Object[] { colName }));
         System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
      }

      while (e.hasMoreElements()) 
      {
         colName = (String)e.nextElement();
         colType = customColTypeMappingProp.getProperty(colName);
         
         // A line such as "col=" loads as an empty value and is rejected here.
         if(colType == null || colType.equals(""))
         {
            System.err.println(Messages.getMessage("repcli.invalid_mapping_entry_in_file", new Object[] { colName }));
            System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
         }

         // A separator is appended only while more names remain, so two entries give
         // "s.t.c=INT;x=TEXT" with no trailing ";". The order follows the Properties enumeration,
         // which need not match the line order in the file.
         customColMapString =  customColMapString.append(colName)
                                                 .append("=")
                                                 .append(colType)
                                                 .append(e.hasMoreElements() ? ";" : "");
      }

      return customColMapString.toString();
   }
   
   /**
    * This method validates entries of array containing custom column type mapping entries
    * @param arrCustomColTypeMapping array of custom column type mapping entries.
    */
   public static void checkValidityOfCustomColumnTypeMappingArray(String[] arrCustomColTypeMapping)
   {
      for(int i = 0; i < arrCustomColTypeMapping.length; i++)
      {
         String[] colNameTypePair = arrCustomColTypeMapping[i].split("=");
         
         // The regex is a literal backslash followed by a literal dot, so "a\.b\.c=INT" splits
         // into three name parts and is rejected. Splitting on "=" drops trailing empty strings,
         // so "a=" gives one element and "a=b=c" gives three, and both are rejected.
         if(colNameTypePair.length != 2 || colNameTypePair[0].split("\\\\\\.").length > 2)
         {
            System.err.println(Messages.getString("repcli.invalid_array_of_col_mapping"));
            System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
         }
      }
   }
   
}
