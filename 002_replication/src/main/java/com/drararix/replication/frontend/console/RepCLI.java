/*
 * Implements the replication command-line tool. main builds a RepCLI, whose constructor registers
 * every switch in the shared static Options and then parses the arguments. parse can put tokens
 * read from a -paramfile in front of the command-line tokens and parse again. It then walks one
 * long if/else chain in which the first matching switch combination picks the command. Each branch
 * checks its values, and on bad input usually prints a message and calls System.exit with an
 * ERROR_CODES value; otherwise it checks the server file through
 * Commons.authenticateRepSvrFileContents and hands the work to PublicationDelegate,
 * SubscriptionDelegate or a command object, while the private helpers at the end hold validation
 * rules that several branches share.
 */
package com.drararix.replication.frontend.console;

import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import com.drararix.replication.common.Messages;
import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.common.Conflict;
import com.drararix.replication.common.RepException;
import com.drararix.replication.frontend.console.command.AbstractCommandDelegate;
import com.drararix.replication.frontend.console.command.ReloadConfCommand;
import com.drararix.replication.nodes.PublicationNode;
import com.drararix.replication.security.DESDecrypter;
import com.drararix.replication.security.DESEncrypter;
import com.drararix.replication.utility.Utility;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Array;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.ParseException;
import org.quartz.CronExpression;
import com.drararix.replication.frontend.proxy.PublicationServiceProxy;
import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.Properties;

/*****************************************************************************
 * Purpose     : To provide command line utility for replication services
 *
 *****************************************************************************/
public class RepCLI {

    public static final String VERSION = "7.6.0";

    // Create the Options
    protected static final Options options = new Options();

    /**
     * Holds the arguments given to the constructor. parse receives this array but replaces only
     * its own local reference when a parameter file is merged, so this field keeps the original
     * tokens.
     */
    private String[] args = null;

    /**
     * Entry point: all the work happens inside the constructor, so once it returns the JVM is
     * ended with status 0. Branches that fail validation end the run earlier through their own
     * System.exit calls with an ERROR_CODES value.
     */
    public static void main(String[] args)
    {
        new RepCLI(args);
        System.exit(0);
    }

    /**
     * Constructing the object runs one whole command: the switches are registered first, then the
     * arguments are parsed and dispatched.
     */
    public RepCLI(String[] args)
    {
        this.args = args;
        // createOptions must run before parse, because parse hands the static options to
        // GnuParser; with an empty Options every switch would be rejected as unrecognized.
        createOptions();
        parse(this.args);
    }

    /**
     * Fills the static Options with every switch that parse tests. OptionBuilder keeps its
     * settings in static state until create is called, so each hasArg, withArgName and
     * withDescription call belongs to the next create call, not to any plain addOption line in
     * between.
     */
    protected void createOptions()
    {
        // This hasArg is not used by the plain addOption calls that follow. It stays pending in
        // OptionBuilder and is applied at the next create call, the one for addtablesintopub,
        // which gets its pubName value that way.
        OptionBuilder.hasArg();

        // Plain flags: the false argument means the switch takes no value, so parse only tests
        // these with hasOption and never reads a value from them.
        options.addOption("addpubdb", false, "Adds publication database");
        options.addOption("enablefilter", false, "Enable filter");
        options.addOption("disablefilter", false, "Disable filter");
        options.addOption("updatepubdb", false, "Update publication database");
        OptionBuilder.withArgName("pubName");
        OptionBuilder.withDescription("Adds tables and views to existing publication");
        options.addOption(OptionBuilder.create("addtablesintopub"));
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("pubName");
        OptionBuilder.withDescription("Removes tables and views from existing publication");
        options.addOption(OptionBuilder.create("removetablesfrompub"));
        options.addOption("printpubdbids", false, "Prints publication database ids");
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("pubName");
        OptionBuilder.withDescription("Prints published tables under given publication");
        options.addOption(OptionBuilder.create("printpublishedtables"));
        options.addOption("printpubdbidsdetails", false, "Prints publication database ids in detail");
        options.addOption("removepubdb", false, "Removes publication database");
        options.addOption("gettablesfornewpub", false, 
                "Returns tables and views available for creating a new publication");
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("pubName");
        OptionBuilder.withDescription("Creates publication for given tables and views");
        options.addOption(OptionBuilder.create("createpub"));
        options.addOption("validatepubs", false, 
                "Validates published table schemas for all available publications");
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("pubName");
        OptionBuilder.withDescription("Validates the given publication");
        options.addOption(OptionBuilder.create("validatepub"));
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("file");
        OptionBuilder.withDescription("Simple file containing JVM options");
        options.addOption(OptionBuilder.create("jvmoptions"));
        options.addOption("addsubdb", false, "Adds subscription database");
        options.addOption("updatesubdb", false, "Updates subscription database");
        options.addOption("printsubdbids", false, "Prints subscription database ids");
        options.addOption("printsubdbidsdetails", false, "Prints subscription database ids in detail");
        options.addOption("removesubdb", false, "Removes subscription database");
        options.addOption("printpublist", false, "Prints publication list");
        options.addOption("printpubfilterslist", false, "Prints publication filters list");
        options.addOption("printsublist", false, "Prints subscription list");
        options.addOption("enable", false, "Enables cleanup job");
        options.addOption("disable", false, "Disables cleanup job");
        options.addOption("remove", false, "Removes scheduled job");
        options.addOption("help", false, "Replication CLI usage help");
        options.addOption("version", false, "Replication CLI version");
        options.addOption("repversion", false, "Replication Server version");
        options.addOption("encrypt", false, "Encrypts file contents");
        options.addOption("uptime", false, "Replication Server up time");
        options.addOption("reloadconf", false, "Reloads Publication Server or Subscription Server configuration file");
        options.addOption("force", false, "Force deletion of publication that has one or more associated subscription");
        options.addOption ("printmdndbid", false, "Prints MDN Publication database id for MMR cluster");
        options.addOption("printcontrollerdbid",false, "Prints Controller database id");
        options.addOption("stopcaching", false, "stops caching for publication node cache");
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("pubName");
        OptionBuilder.withDescription("Print all table filters for the given publication");
        // Adding an Option under a key that already exists replaces the earlier entry, so
        // printpubfilterslist ends up taking a pubName value, which the filter-list branch reads
        // with getOptionValue.
        options.addOption(OptionBuilder.create("printpubfilterslist"));
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("subName");
        OptionBuilder.withDescription("Creates subscription for the given publication");
        options.addOption(OptionBuilder.create("createsub"));
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("subName");
        OptionBuilder.withDescription("Updates subscription with new host and port");
        options.addOption(OptionBuilder.create("updatesub"));
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("subName");
        OptionBuilder.withDescription("Performs snapshot");
        options.addOption(OptionBuilder.create("dosnapshot"));
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("pubName");
        OptionBuilder.withDescription("Performs MMR snapshot");
        options.addOption(OptionBuilder.create("dommrsnapshot"));
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("pubName");
        OptionBuilder.withDescription("Replicate the DDL change");
        options.addOption(OptionBuilder.create("replicateddl"));
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("subName");
        OptionBuilder.withDescription("Performs synchronize");
        options.addOption(OptionBuilder.create("dosynchronize"));
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("pubDBId");
        OptionBuilder.withDescription("Set as MDN node");
        options.addOption(OptionBuilder.create("setasmdn"));
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("subName");
        OptionBuilder.withDescription("Represents Subscription name for enablefilter/disablefilter command");
        options.addOption(OptionBuilder.create("subname"));
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("databaseid");
        OptionBuilder.withDescription("Represents target Master database id for enablefilter/disablefilter command");
        options.addOption(OptionBuilder.create("dbid"));
        OptionBuilder.withArgName("pubName ...");
        OptionBuilder.withDescription("Removes publication");
        // hasArgs lets -removepub take every following token up to the next registered switch, so
        // several publication names can be given; the remove branch reads them all with
        // getOptionValues.
        options.addOption(OptionBuilder.hasArgs().create("removepub"));
        options.addOption("cleanrephistory", false, "Clears history of all publications");
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("pubName");
        OptionBuilder.withDescription("Clears history of given publication");
        options.addOption(OptionBuilder.create("cleanrephistoryforpub"));
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("pubName");
        OptionBuilder.withDescription("Clears shadow table history of given publication");
        options.addOption(OptionBuilder.create("cleanshadowhistforpub"));
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("pubDBId");
        OptionBuilder.withDescription("Configures a job that will clean shadow table history for a given database");
        options.addOption(OptionBuilder.create("confcleanupjob"));
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("minutes");
        OptionBuilder.withDescription("Minutely period for configure cleanup job");
        options.addOption(OptionBuilder.create("minutely"));
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("hourNo");
        OptionBuilder.withDescription("Hourly period for configure cleanup job");
        options.addOption(OptionBuilder.create("hourly"));
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("time");
        OptionBuilder.withDescription("Daily time for configure cleanup job");
        options.addOption(OptionBuilder.create("daily"));
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("subName");
        OptionBuilder.withDescription("Removes subscription");
        options.addOption(OptionBuilder.create("removesub"));
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("subName");
        OptionBuilder.withDescription("Configures schedule");
        options.addOption(OptionBuilder.create("confschedule"));
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("subName");
        OptionBuilder.withDescription("Configures schedule");
        options.addOption(OptionBuilder.create("confschedulemmr"));
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("pubdbid");
        OptionBuilder.withDescription("Prints schedule");
        options.addOption(OptionBuilder.create("printschedule"));
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("synch | snapshot");
        OptionBuilder.withDescription("Type of job");
        options.addOption(OptionBuilder.create("jobtype"));
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("intervalSec");
        OptionBuilder.withDescription("Interval in seconds");
        // Seconds between realtime schedule runs; confschedule and confschedulemmr parse it as an
        // int and refuse zero or negative values.
        options.addOption(OptionBuilder.create("realtime"));
        OptionBuilder.withArgName("dailyTime");
        OptionBuilder.withDescription("Daily schedule time in hh mm");
        // This second -daily definition replaces the single-value one registered above, so -daily
        // accepts several values. confschedule reads hour and minute from it, while confcleanupjob
        // reads only the first value through getOptionValue and treats it as the hour.
        options.addOption(OptionBuilder.hasArgs().create("daily"));
        OptionBuilder.withArgName("weeklyTime");
        OptionBuilder.withDescription("Weekly schedule time");
        options.addOption(OptionBuilder.hasArgs().create("weekly"));
        OptionBuilder.withArgName("monthlyTime");
        OptionBuilder.withDescription("Monthly schedule time");
        options.addOption(OptionBuilder.hasArgs().create("monthly"));
        OptionBuilder.withArgName("cronExpr");
        OptionBuilder.withDescription("Cron expression for schedule");
        // Several values are allowed for the cron expression. confcleanupjob joins all of them
        // with spaces, while confschedule and confschedulemmr read only the first value.
        options.addOption(OptionBuilder.hasArgs().create("cronexpr"));
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("pubName");
        OptionBuilder.withDescription("Print the Primary/Standby Conflict Resolution for the given table.");
        options.addOption(OptionBuilder.create("printconfresolutionstrategy"));
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("pubName");
        OptionBuilder.withDescription("Update the Primary/Standby Conflict Resolution for the given table.");
        options.addOption(OptionBuilder.create("updateconfresolutionstrategy"));
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("keyFile");
        OptionBuilder.withDescription("Represents a file that contains the product license key.");
        options.addOption(OptionBuilder.create("keyfile"));
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("mmrPudDBID");
        OptionBuilder.withDescription("MMR Publication DB ID's");
        options.addOption(OptionBuilder.create("mmrdbid"));
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("file");
        OptionBuilder.withDescription("Replication Server file with auth info");
        options.addOption(OptionBuilder.create("repsvrfile"));
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("file");
        OptionBuilder.withDescription("Publication Server file with auth info");
        options.addOption(OptionBuilder.create("pubsvrfile"));
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("file");
        OptionBuilder.withDescription("Subscription Server file with auth info");
        options.addOption(OptionBuilder.create("subsvrfile"));
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("oracle|enterprisedb");
        OptionBuilder.withDescription("Database type");
        options.addOption(OptionBuilder.create("dbtype"));
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("sid|servicename");
        OptionBuilder.withDescription("Oracle connection type");
        options.addOption(OptionBuilder.create("oraconnectiontype"));
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("host");
        OptionBuilder.withDescription("Database host");
        options.addOption(OptionBuilder.create("dbhost"));
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("repsvrhost");
        OptionBuilder.withDescription("Replication Server host");
        options.addOption(OptionBuilder.create("host"));
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("repsvrport");
        OptionBuilder.withDescription("Replication Server port");
        options.addOption(OptionBuilder.create("port"));
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("port");
        OptionBuilder.withDescription("Database port");
        options.addOption(OptionBuilder.create("dbport"));
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("user");
        OptionBuilder.withDescription("Database user");
        options.addOption(OptionBuilder.create("dbuser"));
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("password");
        OptionBuilder.withDescription("Database password");
        options.addOption(OptionBuilder.create("dbpassword"));
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("passwordfile");
        OptionBuilder.withDescription("Database password file");
        options.addOption(OptionBuilder.create("dbpassfile"));
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("Database|sid");
        OptionBuilder.withDescription("Database name or SID");
        options.addOption(OptionBuilder.create("database"));
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("id");
        OptionBuilder.withDescription("Publication database id");
        options.addOption(OptionBuilder.create("pubdbid"));
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("trans|snap");
        OptionBuilder.withDescription("Replication type");
        options.addOption(OptionBuilder.create("reptype"));
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("table|view");
        OptionBuilder.withDescription("Table");
        options.addOption(OptionBuilder.create("table"));
        OptionBuilder.withArgName("filterids ...");
        OptionBuilder.withDescription("Represents Filter id list for enablefilter/disablefilter command");
        // -filterids takes a list; the enable/disable filter branch skips blank entries and
        // refuses any entry that is not a long or starts with '-'.
        options.addOption(OptionBuilder.hasArgs().create("filterids"));
        OptionBuilder.withArgName("enablefilters ...");
        OptionBuilder.withDescription("Represents list of Filters to be enabled for Subscriptions as part of addtablesintopub command");
        options.addOption(OptionBuilder.hasArgs().create("enablefilters"));
        OptionBuilder.withArgName("tables ...");
        OptionBuilder.withDescription("Tables");
        options.addOption(OptionBuilder.hasArgs().create("tables"));
        OptionBuilder.withArgName("alltables");
        OptionBuilder.isRequired(false);
        OptionBuilder.withDescription("Option to include all tables from all schemas under parent database, optional schema list can be specified to select tables from subset of schemas.");
        // hasOptionalArgs lets -alltables appear alone or followed by schema names. For the bare
        // form getOptionValues returns null, which createpub and addtablesintopub test before
        // filtering the schema list.
        options.addOption(OptionBuilder.hasOptionalArgs().create("alltables"));
        OptionBuilder.withArgName("allviews");
        OptionBuilder.isRequired(false);
        OptionBuilder.withDescription("Option to include all views from all schemas under parent database, optional schema list can be specified to select views from subset of schemas.");
        options.addOption(OptionBuilder.hasOptionalArgs().create("allviews"));
        OptionBuilder.withArgName("defaultconflictresolution");
        OptionBuilder.isRequired(false);
        OptionBuilder.withDescription("For MMR only: Default conflict resolution (E, L, N, or M), if the -conflictresolution option is omitted. If -defaultconflictresolution option is omitted, then default is E.");
        // hasArg is chained straight into create here, so a code value is required whenever the
        // switch is present. validateDefaultConflictResolution later limits it to E, L, N or M.
        options.addOption(OptionBuilder.hasArg().create("defaultconflictresolution"));
        OptionBuilder.withArgName("defaultstandbyconflictresolution");
        OptionBuilder.isRequired(false);
        OptionBuilder.withDescription("For MMR only: Default standby conflict resolution (E, L, N, or M), if the -defaultconflictresolution option is omitted. If -defaultstandbyconflictresolution  option is omitted, then default is M.");
        options.addOption(OptionBuilder.hasArg().create("defaultstandbyconflictresolution"));
        OptionBuilder.withArgName("tablesfilterclause ...");
        OptionBuilder.withDescription("Filter clauses for tables");
        options.addOption(OptionBuilder.hasArgs().create("tablesfilterclause"));
        OptionBuilder.withArgName("views ...");
        OptionBuilder.withDescription("Views");
        options.addOption(OptionBuilder.hasArgs().create("views"));
        OptionBuilder.withArgName("viewfilterclause ...");
        OptionBuilder.withDescription("Filter clauses for views");
        options.addOption(OptionBuilder.hasArgs().create("viewsfilterclause"));
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("id");
        OptionBuilder.withDescription("Subscription database id");
        options.addOption(OptionBuilder.create("subdbid"));
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("pubName");
        OptionBuilder.withDescription("Publication name");
        options.addOption(OptionBuilder.create("pubname"));
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("file");
        OptionBuilder.withDescription("Input file");
        options.addOption(OptionBuilder.create("input"));
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("file");
        OptionBuilder.withDescription("Output file");
        options.addOption(OptionBuilder.create("output"));
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("password");
        OptionBuilder.withDescription("Database password");
        options.addOption(OptionBuilder.create("dbsimplepassword"));
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("file");
        OptionBuilder.withDescription("Input file with command-line parameters");
        options.addOption(OptionBuilder.create("paramfile"));
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("1 to 10");
        OptionBuilder.withDescription("Node Priority");
        options.addOption(OptionBuilder.create("nodepriority"));
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("M|S");
        OptionBuilder.withDescription("Replication Group Type");
        options.addOption(OptionBuilder.create("repgrouptype"));
        OptionBuilder.withArgName("confresolution ...");
        OptionBuilder.withDescription("Table Conflict Resolution");
        // Each value is one schema.table:code entry; parse passes the whole list on unparsed.
        // updateconfresolutionstrategy, in contrast, reads only the first value as a single code.
        options.addOption(OptionBuilder.hasArgs().create("conflictresolution"));
        OptionBuilder.withArgName("standbyconfresolution ...");
        OptionBuilder.withDescription("Table Standby Conflict Resolution");
        options.addOption(OptionBuilder.hasArgs().create("standbyconflictresolution"));        
        OptionBuilder.withArgName("customhandlername ...");
        OptionBuilder.withDescription("Custom Handler Procedure Name");
        options.addOption(OptionBuilder.hasArgs().create("customhandlername"));        
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("pubDBId");
        OptionBuilder.withDescription("DB Id of the database where we have to do the snapshot");
        options.addOption(OptionBuilder.create("pubhostdbid"));
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("table");
        OptionBuilder.withDescription("The target table name for the DDL change");
        options.addOption(OptionBuilder.create("table"));
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("scriptFile");
        OptionBuilder.withDescription("The path of the script file that contains DDL command(s)");
        options.addOption(OptionBuilder.create("ddlscriptfile"));
        OptionBuilder.withArgName("publicationid ...");
        OptionBuilder.withDescription("Publication ID against which we have to configure schedule");
        options.addOption(OptionBuilder.hasArgs().create("pubnames"));

        // hasOptionalArg lets -initialsnapshot stand alone, which counts as true, or carry an
        // explicit true or false; addpubdb and addtablesintopub both read it that way.
        OptionBuilder.hasOptionalArg();
        OptionBuilder.withArgName("initialsnapshot");
        OptionBuilder.withDescription("To perform initial snapshot of nodes other than MDN");
        options.addOption(OptionBuilder.create("initialsnapshot"));

        OptionBuilder.hasArg();
        OptionBuilder.withArgName("replicatePubSchema");
        OptionBuilder.withDescription("Replicate the Publication schema to non-MDN node");
        options.addOption(OptionBuilder.create("replicatepubschema"));

        OptionBuilder.hasArg();
        OptionBuilder.withArgName("replicatetableschema");
        OptionBuilder.withDescription("Replicate the aded tables schema to other nodes");
        options.addOption(OptionBuilder.create("replicatetableschema"));

        OptionBuilder.hasArg();
        OptionBuilder.withArgName("filterrule");
        OptionBuilder.withDescription("Filters need to be applied on target nodes");
        options.addOption(OptionBuilder.create("filterrule"));

        OptionBuilder.hasArg();
        OptionBuilder.withArgName("pubName");
        OptionBuilder.withDescription("Add Filter(s) clause for given table(s) or view(s)");
        options.addOption(OptionBuilder.create("addfilter"));

        OptionBuilder.hasArg();
        OptionBuilder.withArgName("pubName");
        OptionBuilder.withDescription("Update Filter(s) clause for existing Filter(s) based on given Filter id(s)");
        options.addOption(OptionBuilder.create("updatefilter"));

        OptionBuilder.hasArg();
        OptionBuilder.withArgName("pubName");
        OptionBuilder.withDescription("Delete an existing table/view Filter based on the given Filter id");
        options.addOption(OptionBuilder.create("removefilter"));

        OptionBuilder.hasArg();
        OptionBuilder.withArgName("filterid");
        OptionBuilder.withDescription("Filter ID need to be removed");
        options.addOption(OptionBuilder.create("filterid"));

        OptionBuilder.hasArg();
        OptionBuilder.withArgName("urloptions");
        OptionBuilder.withDescription("JDBC URL options");
        options.addOption(OptionBuilder.create("urloptions"));

        options.addOption("printpubid", false, "Print Publication ID as part of the Publication name.");
        
        // parse only calls hasOption on this switch, so any value given after it does not change
        // the result.
        OptionBuilder.hasOptionalArg();
        OptionBuilder.withArgName("suppressId");
        OptionBuilder.withDescription("To suppress the IDs printed in the output message(s).");
        options.addOption(OptionBuilder.create("suppressId"));

        OptionBuilder.hasOptionalArg();
        OptionBuilder.withArgName("suppressVersionInfo");
        OptionBuilder.withDescription("To suppress the database version details from the output messages.");
        options.addOption(OptionBuilder.create("suppressVersionInfo"));
        
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("changesetlogmode");
        OptionBuilder.withDescription("Specify the mode to record delta changes for a PG or PPAS "
                + "Publication database, supported values are T (trigger-based that is also the "
                + "default mode) and W (WAL).");
        options.addOption(OptionBuilder.create("changesetlogmode"));

        OptionBuilder.hasArg();
        OptionBuilder.withArgName("pubDBId");
        OptionBuilder.withDescription("Id of the database that needs to be set as the new "
                + "Controller database.");
        options.addOption(OptionBuilder.create("setascontroller"));
        
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("1 to 10");
        OptionBuilder.withDescription("Sleep time before the actual call to server is made");
        // dosynchronize parses this value as whole seconds with Integer.parseInt and applies no
        // range check before sleeping.
        options.addOption(OptionBuilder.create("wait"));
        
        // Here the true argument makes the switch require a value. The snapshot branches accept
        // only true or false, in any letter case.
        options.addOption("verboseSnapshotOutput", true , "To display snapshot log details");
        
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("pubName");
        OptionBuilder.withDescription("Invalidate Publication Node cache for a publication");
        options.addOption(OptionBuilder.create("invalidatePublicationNodeCache"));

        OptionBuilder.hasArg();
        OptionBuilder.withArgName("customcolmapfile");
        OptionBuilder.withDescription("File contains details of user column mapping");
        options.addOption(OptionBuilder.create("customcolmapfile"));

        OptionBuilder.hasArg();
        OptionBuilder.withArgName("customcolmap");
        OptionBuilder.withDescription("Contains details of user column mapping");
        options.addOption(OptionBuilder.create("customcolmap"));

        OptionBuilder.hasArg();
        OptionBuilder.withArgName("pubName");
        OptionBuilder.withDescription("Print all custom mapping expression associated with publication");
        options.addOption(OptionBuilder.create("printusercolmapping"));

        options.addOption("details", false, "Print internal applied mapping.");
        
        // createpub and addtablesintopub refuse this flag when it is combined with -alltables.
        options.addOption("skipTableValidation", false, "To skip validation of table before createpub/addtablesintopub command.");
    }

    /* The static method to print the commandline usage */
    public static void printUsage() {
        // Writes the usage text to standard error, one line per command with its required and
        // optional switches, followed for some commands by a localized description from Messages.
        System.err.println("Usage: java -jar edb-repcli.jar [OPTIONS]");
        System.err.println("\n" +  Messages.getString("repcli.options_details"));
        System.err.println("-help\t" +  Messages.getString("repcli.help_usage"));
        System.err.println("-version\t" +  Messages.getString("repcli.version_usage"));
        System.err.println("-encrypt -input < file> -output < file>\t" + Messages.getString("repcli.encrypt_usage"));
        System.err.println("-repversion -repsvrfile < file>\t" + Messages.getString("repcli.rep_version_usage"));
        System.err.println("-uptime -repsvrfile < file>\t" + Messages.getString("repcli.uptime_usage"));
        System.err.println("-reloadconf -repsvrfile < file>\t" + Messages.getString("repcli.reloadconf_usage"));
        System.err.println("Publication:");
        System.err.println("-addpubdb -repsvrfile < file> -dbtype {oracle | enterprisedb | postgresql | sqlserver} "
        		+ "-dbhost <host> -dbport <port> -dbuser <user> {-dbpassword <encpassword> | dbpassfile < file>} -database {<database> | <service>} [-oraconnectiontype {sid | servicename}] "
        		+ "[-urloptions <JDBC extended URL parameters>]  [-filterrule {publication table filter id}] [-repgrouptype {m | s}] [-initialsnapshot [-verboseSnapshotOutput {true|false}]] [-nodepriority {1 to 10}] [-replicatepubschema {true|false}] [-changesetlogmode {T|W}]\t" + Messages.getString("repcli.add_pub_db_usage"));
        System.err.println("-updatepubdb -repsvrfile < file> -pubdbid <id> -dbhost <host> -dbport <port> -dbuser <user> "
        		+ "{-dbpassword <encpassword> | dbpassfile < file>} -database {<database> | <service>} [-oraconnectiontype {sid | servicename}]  [-urloptions <JDBC extended URL parameters>] [-nodepriority {1 to 10}] " 
        		+ "\t" + Messages.getString("repcli.update_pub_db_usage"));
        System.err.println("-printpubdbids -repsvrfile < file>");
        System.err.println("-printpubdbidsdetails -repsvrfile < file>");
        System.err.println("-removepubdb -repsvrfile < file> -pubdbid <id>");
        System.err.println("-gettablesfornewpub -repsvrfile < file> -pubdbid <id>");
        System.err.println("-createpub <pubName> -repsvrfile < file> -pubdbid <id> "
        		+ "-reptype {T|S} "
        		+ "[ { -tables <schema1>.<table1> [ <schema2>.<table2> ] ... | -alltables [ <schema1> [ <schema2> ]... ] } ] "
        		+ "[ { -views <schema1>.<view1> [ <schema2>.<view2> ] ... | -allviews [ <schema1>  [ <schema2> ] ... ] } ] "
        		+ "[-tablesfilterclause <schema1>.<table1>:<filterName>:<clause> [ <schema2>.<table2>:<filterName>:<clause> ] ...] "
        		+ "[-viewsfilterclause <schema1>.<view1>:<filterName>:<clause> [<schema3>.<view2>:<filterName>:<clause> ] ...] "		
        		+ "[-defaultconflictresolution {E|L|N|M}] [-defaultstandbyconflictresolution {E|L|N|M}] "
        		+ "[-conflictresolution <schema1>.<table1>:<{E|L|N|M|C:<custom_handler>}> [ <schema2>.<table2>:<{E|L|N|M|C:<custom_handler>}> ] ...] "
        		+ "[-standbyconflictresolution <schema1>.<table1>:<{E|L|N|M|C:<custom_handler>}> [ <schema2>.<table2>:<{E|L|N|M|C:<custom_handler>}> ] ...] "
        		+ "");
        System.err.println("-validatepubs -repsvrfile < file> -pubdbid <id>");
        System.err.println("-printpubfilterslist <pubName> -repsvrfile < file>\t" + Messages.getString("repcli.print_pub_filters_list_usage"));
        System.err.println("-printpublist -repsvrfile < file> [-pubdbid <id>] [-printpubid]\t" + Messages.getString("repcli.print_pub_list_usage"));
        System.err.println("-printpublishedtables <pubName> -repsvrfile < file>\t" + Messages.getString("repcli.print_pub_tables_usage"));
        System.err.println("-removepub <pubName1> [<pubName2>...] -repsvrfile < file> -repgrouptype {m | s} [-force]");
        System.err.println("-addtablesintopub <pubName> -repsvrfile < file>"
                + " [ { -tables <schema1>.<table1> [<schema2>.<table2>...] ...  | -alltables [ <schema1> [ <schema2> ]... ] } ] "
        		+ "[ { -views <schema1>.<view1> [ <schema2>.<view2> ] ... | -allviews [ <schema1> [ <schema2> ]... ] } ] "
                + "[-tablesfilterclause <schema1>.<table1>:<filterName>:<clause> [<schema2>.<table2>:<filterName>:<clause>...]] "
                + "[-viewsfilterclause <schema1>.<view1>:<filterName>:<clause> [<schema3>.<view2>:<filterName>:<clause>...]] "		
                + "[-enablefilters {filtername1:{subscription1,subscription2,... |*} [filtername2:{subscription1,subscription2,... |*}]... | filtername1:{dbid1,dbid2,... |*} [filtername2:{dbid1,dbid2,... |*}]...} ] "
                + "[-defaultconflictresolution {E|L|N|M}] [-defaultstandbyconflictresolution {E|L|N|M}] "
                + "[-conflictresolution <schema1>.<table1>:<{E|L|N|M|C:<custom_handler>}> [<schema2>.<table2>:<{E|L|N|M|C:<custom_handler>}>...]] "
        		+ "[-standbyconflictresolution <schema1>.<table1>:<{E|L|N|M|C:<custom_handler>}> [<schema2>.<table2>:<{E|L|N|M|C:<custom_handler>}>...]] "
        		+ "[-replicatetableschema {true|false}] [-initialsnapshot [{true|false}]]");
        System.err.println("-removetablesfrompub <pubName> -repsvrfile < file> "
        		+ "-tables <schema1>.<table1> [<schema1>.<table2>...] [-views <schema1>.<view1> [<schema1>.<view2>...]] ");
        System.err.println("-cleanrephistory -repsvrfile < file>");
        System.err.println("-cleanrephistoryforpub <pubName> -repsvrfile < file>");
        System.err.println("-cleanshadowhistforpub <pubName> -repsvrfile < file> [-mmrdbid <dbid1>[,<dbid2>...]]");
        System.err.println("-confcleanupjob <pubdbid> -repsvrfile < file> "
        		+ "{-enable {-hourly <1-12> | -daily <0-23> | -minutely <1-59> | -cronexpr <\"valid cron expression\"> | "
        		+ "-weekly <Monday-Sunday> <0-23>} | -disable}");
        System.err.println("-confschedule <subName> -repsvrfile < file> "
        		+ "{-remove | {"
        		+ "-jobtype {t | s}"
        		+ " {-realtime <1-n>"
        		+ " | -daily <0-23> <0-59>"
        		+ " | -weekly <Mon,Tue,...,Sun> <0-23> <0-59>"
        		+ " | -monthly <Jan,Feb,...,Dec> <1-31> <0-23> <0-59>"
        		+ " | -cronexpr <\"cronexpression\">"
        		+ "}}}");
        System.err.println("-confschedulemmr <pubdbid> -pubname <pubname> -repsvrfile < file> "
        		+ "{-remove | {"
        		+ "{-realtime <1-n>"
        		+ " | -daily <0-23> <0-59>"
        		+ " | -weekly <Mon,Tue,...,Sun> <0-23> <0-59>"
        		+ " | -monthly <Jan,Feb,...,Dec> <1-31> <0-23> <0-59>"
        		+ " | -cronexpr <\"cronexpression\">"
        		+ "}}}");        
        System.err.println("-printschedule {<pubName> | <subName>} -repsvrfile {<pubsvrfile> | <subsvrfile>} -repgrouptype {m | s}");
        System.err.println("-validatepub <pubName> -repsvrfile < file>");
        System.err.println("-dommrsnapshot <pubname> -pubhostdbid <pubdbid> -repsvrfile < file> [-verboseSnapshotOutput {true|false}]");
        System.err.println("-replicateddl <pubname> -table <tableName> -repsvrfile < file> -ddlscriptfile <filepath>");
        System.err.println("-printconfresolutionstrategy <pubName> -repsvrfile < file> -table <tableName> ");
        System.err.println("-updateconfresolutionstrategy <pubName> -repsvrfile < file> -table <tableName> -conflictresolution <{E|L|N|M|C}> -standbyconflictresolution <{E|L|N|M|C}> [-customhandlername <customHandlerProcName>]");
        System.err.println("-setasmdn <pubdbid> -repsvrfile < file> ");
        System.err.println("-setascontroller <pubdbid> -repsvrfile < file> ");
        System.err.println("-printcontrollerdbid -repsvrfile < file> \t" + Messages.getString("repcli.print_controller_db_id_usage"));
        System.err.println("-printusercolmapping <pubname> -repsvrfile < file> [-subname <subname>] [-details]");
        System.err.println("Subscription:");
        System.err.println("-addsubdb -repsvrfile < file> -dbtype {oracle | enterprisedb | postgresql | sqlserver} " 
        		+ "-dbhost <host> -dbport <port> -dbuser <user> {-dbpassword <encpassword> | -dbpassfile < file>} -database {<database> | <service>}  "
        		+ "[-urloptions <JDBC extended URL parameters>]  [-oraconnectiontype {sid | servicename}]\t" + Messages.getString("repcli.add_sub_db_usage"));
        System.err.println("-updatesubdb -repsvrfile < file> -subdbid <id> "
                + "-dbhost <host> -dbport <port> -dbuser <user> {-dbpassword <encpassword> | -dbpassfile < file>} -database {<database> | <service>} "
                + " [-urloptions <JDBC extended URL parameters>]  [-oraconnectiontype {sid | servicename}]\t" + Messages.getString("repcli.update_sub_db_usage"));
        System.err.println("-updatesub <subname> -subsvrfile < file> -pubsvrfile < file> "
                + "-host <host> -port <port>\t" + Messages.getString("repcli.update_sub_usage"));
        System.err.println("-printsubdbids -repsvrfile < file>");
        System.err.println("-printsubdbidsdetails -repsvrfile < file>");
        System.err.println("-printmdndbid -repsvrfile < file>");
        System.err.println("-printsublist -repsvrfile < file> -subdbid <id>\t" + Messages.getString("repcli.print_sub_list_usage"));
        System.err.println("-removesubdb -repsvrfile < file> -subdbid <id>");
        System.err.println("-createsub <subname> -subdbid <id> "
                + "-subsvrfile < file> "
                + "-pubsvrfile < file> -pubname <pubName> "
                + "-filterrule <publication table filters id(s)> [-customcolmap <semi-colon separated user provided column mappings> | -customcolmapfile <path of file containing user provided column mappings>]");
        System.err.println("-dosnapshot <subname> -repsvrfile < file> [-verboseSnapshotOutput {true|false}]");
        System.err.println("-dosynchronize {<subname> | <pubname>} -repsvrfile {<subsvrfile> | <pubsvrfile>} [-repgrouptype {s|m}]");
        System.err.println("-removesub <subname> -repsvrfile < file>");
        System.err.println("-addfilter <pubName> -repsvrfile < file> "
        		+ "-tables <schema1>.<table1> [<schema1>.<table2>...] "
        		+ "[-views <schema1>.<view1> [<schema1>.<view2>...]]"
        		+ " [-tablesfilterclause <index1>:<name>:<clause> [<index2>:<name1>:<clause>...]]"
        		+ " [-viewsfilterclause <index1>:<name>:<clause> [<index2>:<name>:<clause>...]]");
        System.err.println("-updatefilter <pubName> -repsvrfile < file> -tablesfilterclause <filterid>:<updatedclause>"
                + " [<filterid>:<updatedclause>...]");
        System.err.println("-removefilter <pubName> -repsvrfile < file> -filterid <filterid>");
        System.err.println("-enablefilter -repsvrfile < file> {-dbid <id> | -subname <name>} -filterids <filterid_1> [<filterid_2>...]");
        System.err.println("-disablefilter -repsvrfile < file> {-dbid <id> | -subname <name>} -filterids <filterid_1> [<filterid_2>...]");
    }

    /**
     * Turns the arguments into one command run. After the first parse, an optional parameter file
     * is merged in front of the command-line tokens and everything is parsed again. The if/else
     * chain below is then tested top to bottom and only the first matching switch combination
     * runs, so a command whose switches also satisfy an earlier test is handled by that earlier
     * branch.
     */
    protected void parse(String[] args) {
		CommandLineParser parser = null;
		CommandLine line = null;
		try {
			// GnuParser throws ParseException for an unregistered switch or a switch missing its
			// required value. The error is printed and the process exits with INVALID_COMMAND, so
			// line is never null after this block.
			parser = new GnuParser();
			line = parser.parse(options, args);
		} catch (ParseException pe) {
			System.err.println("Error: " + pe.getMessage());
			System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
		}

		// -paramfile lets a file supply switches. The file must exist and be readable, otherwise
		// the run exits with IO_ERROR before anything is read.
		if (line.hasOption("paramfile")) {

			String paramFile = line.getOptionValue("paramfile");
			File fParam = new File(paramFile);
			if (!fParam.exists() || !fParam.canRead()) {
				System.err.println(Messages.getMessage(
						"repcli.input_file_not_found",
						new Object[] { fParam.getPath() }));
				System.exit(ERROR_CODES.IO_ERROR.getCode());
			}

			// read parameter file and merge command line and file options
			BufferedReader in = null;
			// Every line is trimmed and joined with single spaces into one string, so line breaks
			// in the file act like ordinary separators. A read error is printed but does not stop
			// the run; whatever was read up to that point is still used.
			StringBuilder strParam = new StringBuilder();
			try {
				in = new BufferedReader(new FileReader(fParam));
				String strLine;
				while ((strLine = in.readLine()) != null) {
					strLine = strLine.trim();
					strParam.append(strLine).append(" ");
				}
			} catch (IOException e) {
				System.err.println(Messages.getMessage("repcli.data_io_error",
						new Object[] { e.getMessage() }));
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						System.err.println(Messages.getMessage(
								"repcli.file_io_error",
								new Object[] { e.getMessage() }));
					}
				}
			}

			// Splitting on each single whitespace character breaks quoted values apart, and the
			// loop below joins them again. Example: the text -repsvrfile "my file.prop" splits
			// into -repsvrfile, "my and file.prop". The second token opens a quoted context
			// holding my, and the third closes it and yields the single token my file.prop without
			// quotes. Runs of whitespace produce empty tokens, which are kept.
			String[] arrParam = strParam.toString().split("\\s");
			String strQuoted = null;
			boolean quotedContext = false;
			String paramToken = null;
			ArrayList<String> listParams = new ArrayList<String>();
			for (int index = 0; index < arrParam.length; index++) {
				paramToken = arrParam[index];
				if (!quotedContext) {
					// A token that both opens and closes a quote, such as "abc", is stripped to
					// abc right away and never leaves the quoted context open.
					if (paramToken.startsWith("\"")) {
						strQuoted = paramToken.substring(1);
						quotedContext = true;
						if (strQuoted.endsWith("\"")) {
							quotedContext = false;
							paramToken = strQuoted.substring(0,
									strQuoted.length() - 1);
						}
					}
				} else {
					// Inside a quote, tokens are appended with one space each until a token ending
					// in a quote closes it. Only then is the joined text, minus its last
					// character, emitted as one token.
					strQuoted = strQuoted + " " + paramToken;
					if (paramToken.endsWith("\"")) {
						quotedContext = false;
						paramToken = strQuoted.substring(0,
								strQuoted.length() - 1);
					}
				}
				// Tokens read while a quote is still open are held back. An unterminated quote at
				// the end of the file therefore drops everything from its opening token onward.
				if (!quotedContext) {
					listParams.add(paramToken);
				}
			}
			arrParam = listParams.toArray(new String[0]);

			// Builds one array with the file tokens first and the original command-line tokens
			// after them. args are copied starting at offset arrParam.length, and the loop below
			// fills the leading slots.
			Object newArray = Array.newInstance(args.getClass()
					.getComponentType(),
					Array.getLength(args) + arrParam.length);
			System.arraycopy(args, 0, newArray, arrParam.length,
					Array.getLength(args));

			String[] cmd = (String[]) newArray;
			for (int index = 0; index < arrParam.length; index++) {
				cmd[index] = arrParam[index];
			}
			args = cmd;

			// The merged tokens are parsed with the same parser and Options, replacing the first
			// result. A parse error here also exits with INVALID_COMMAND.
			try {
				line = parser.parse(options, args);
			} catch (ParseException pe) {
				System.err.println("Error: " + pe.getMessage());
				System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
			}
		}
		// -help and -version are tested first, so they take priority over any other switches given
		// on the same line.
		if (line.hasOption("help")) {
			printUsage();
			return;
		} else if (line.hasOption("version")) {
			System.out.println("Version: 7.6.0");
			return;
		} else if (line.hasOption("encrypt") && line.hasOption("input")
				&& line.hasOption("output")) {
			// -encrypt needs both -input and -output; if either is missing this branch is skipped
			// and the chain goes on testing the other commands.
			String input = line.getOptionValue("input");
			String output = line.getOptionValue("output");

			File fin = new File(input);
			File fout = new File(output);
			if (!fin.exists() || !fin.canRead()) {
				System.err.println(Messages.getMessage(
						"repcli.input_file_not_found",
						new Object[] { fin.getPath() }));
				System.exit(ERROR_CODES.IO_ERROR.getCode());
			}
			/*
			 * Create the output file if it does not exist. Else, if it
			 * exists, simply make sure it is writable.
			 */
			if (!fout.exists()) {
				// A missing output file is created, and an existing one must be writable. Either
				// failure prints a message and returns without encrypting anything.
				try {
					if (!fout.createNewFile()) {
						System.err
								.println(Messages.getMessage(
										"repcli.file_create_error",
										new Object[] { fout.getPath() }));
						return;
					}
				} catch (IOException ioe) {
					System.err.println(Messages.getMessage(
							"repcli.file_io_create_error",
							new Object[] { ioe.getMessage() }));
					return;
				}
			} else {
				if (!fout.canWrite()) {
					System.err.println(Messages.getMessage(
							"repcli.file_write_error",
							new Object[] { fout.getPath() }));
					return;
				}
			}
			// Encrypt the input file line by line into the output file.
			BufferedReader in = null;
			PrintWriter out = null;
			try {
				in = new BufferedReader(new FileReader(fin));
				// FileWriter with append false truncates the output file, and the true flag turns
				// on auto-flush so each println reaches the file.
				out = new PrintWriter(new FileWriter(fout, false), true);
				String str;
				while ((str = in.readLine()) != null) {
					// Each input line is encrypted on its own by DESEncrypter and written as one
					// output line, so the output has as many lines as the input.
					out.println(DESEncrypter.getInstance().encrypt(str));
				}
				in.close();
			} catch (IOException e) {
				System.err.println(Messages.getMessage("repcli.data_io_error",
						new Object[] { e.getMessage() }));
				return;
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						System.err.println(Messages.getMessage(
								"repcli.file_io_error",
								new Object[] { e.getMessage() }));
					}
				}
				if (out != null) {
					out.close();
				}
			}
			return;
		} else if (line.hasOption("repversion") && line.hasOption("repsvrfile")) {
			try {
				String repSvrfile = line.getOptionValue("repsvrfile");

				// The server version is requested only when Commons.authenticateRepSvrFileContents
				// accepts the -repsvrfile contents. A RepException is printed, not turned into an
				// exit code.
				if (Commons.authenticateRepSvrFileContents(repSvrfile)) {
					System.out.println(PublicationDelegate
							.getRepServerVersion(repSvrfile));
				}

			} catch (RepException re) {
				System.err.println(re.getMessage());
			}
		} else if (line.hasOption("uptime") && line.hasOption("repsvrfile")) {
			try {
				String repSvrfile = line.getOptionValue("repsvrfile");

				if (Commons.authenticateRepSvrFileContents(repSvrfile)) {
					System.out.println(
							PublicationDelegate.getRepServerUpTime(repSvrfile));
				}

			} catch (RepException re) {
				System.err.println(re.getMessage());
			}
		} else if (line.hasOption("reloadconf") && line.hasOption("repsvrfile")) {

			// ReloadConfCommand wraps this command as an AbstractCommandDelegate, and execute runs
			// only when validate returns true.
			AbstractCommandDelegate reloadConfCommand =
					new ReloadConfCommand(line);
			if(reloadConfCommand.validate()) {
				reloadConfCommand.execute();
			}

		} else if (line.hasOption("addpubdb") && line.hasOption("repsvrfile")
				&& line.hasOption("dbtype") && line.hasOption("dbhost")
				&& line.hasOption("dbport") && line.hasOption("dbuser")
				&& line.hasOption("database")) {

			// addpubdb needs two forms of the password. The plain one goes to
			// authenticateDBArguments for the connection check, and the encrypted one goes to
			// addPublicationDB. Each password source below fills both variables.
			String dbpassword = null;
			String dbEncPassword = null;
			// -dbsimplepassword supplies plain text, which is encrypted here. It is tested first,
			// so it wins over -dbpassword and -dbpassfile when they are given with it.
			if (line.hasOption("dbsimplepassword")) {
				dbpassword = line.getOptionValue("dbsimplepassword");
				dbEncPassword = DESEncrypter.getInstance().encrypt(dbpassword);
			} else if(line.hasOption("dbpassword")||line.hasOption("dbpassfile")){
				// -dbpassword and -dbpassfile are alternatives; giving both exits with
				// INVALID_COMMAND.
				if (line.hasOption("dbpassword") && line.hasOption("dbpassfile")) {
					System.err.println(Messages
							.getString("repcli.invalid_pwd_file_args"));
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
				}
				// -dbpassword carries a value that is already encrypted. If decryption fails,
				// whether by an exception or by a null result, the run exits with
				// DECRYPTION_FAILED.
				if (line.hasOption("dbpassword")) {
					dbEncPassword = line.getOptionValue("dbpassword");
					try {
						dbpassword = DESDecrypter.getInstance().decrypt(
								dbEncPassword);
					} catch (RepException re) {
						System.err.println(re.getMessage());
						dbpassword = null;
					}
					if (dbpassword == null) {
						System.err.println(
								Messages.getString("repcli.pwd_decrypt_error"));
						System.exit(
								ERROR_CODES.DECRYPTION_FAILED.getCode());
					}
				} else if (line.hasOption("dbpassfile")) {
					// read password file
					String[] passwords = Commons.readEncryptedPasswordFile
							(line.getOptionValue("dbpassfile"));
					// readEncryptedPasswordFile returns the encrypted password at index 0 and the
					// plain one at index 1, matching the two variables set by the other sources.
					dbEncPassword = passwords[0];
					dbpassword = passwords[1];
				}
			}
			else {
				// With no password switch at all the database cannot be checked, so the command
				// stops with INVALID_COMMAND.
				System.err.println(Messages
						.getString("repcli.invalid_pwd_file_args"));
				System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
			}

			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			String dbtype = line.getOptionValue("dbtype");
			String dbhost = line.getOptionValue("dbhost");
			String dbport = line.getOptionValue("dbport");
			String dbuser = line.getOptionValue("dbuser");
			String database = line.getOptionValue("database");
			String urlOptions = line.getOptionValue("urloptions");
			
			String changesetLogMode = line.getOptionValue("changesetlogmode");
			
			// Defaults: group type S, node priority 0 and no initial snapshot. Each one changes
			// only when its own switch is given.
			String repGroupType = "S"; // default value
			String nodePriority = "0";	//default value
			boolean initialSnapShot = false;
			if (line.hasOption("repgrouptype")) {
				repGroupType = line.getOptionValue("repgrouptype");
			}

			if (line.hasOption("nodepriority")) {
				nodePriority =   line.getOptionValue("nodepriority");
			}
			// A bare -initialsnapshot means true, and true or false in any letter case are
			// accepted. Any other value, such as yes, prints a message and returns without adding
			// the database.
			if (line.hasOption("initialsnapshot")) {
				if (line.getOptionValue("initialsnapshot") == null) {
					initialSnapShot = true;
				} else if ((line.getOptionValue("initialsnapshot")
						.equalsIgnoreCase("true"))
						|| (line.getOptionValue("initialsnapshot")
								.equalsIgnoreCase("false"))) {
					initialSnapShot = Boolean
							.parseBoolean(line.getOptionValue("initialsnapshot"));
				} else {
					System.err.println("The valid value for the switch "
							+ "initialsnapshot can be true or false.");
					return;
				}

			}

			boolean suppressId = false;
			if (line.hasOption("suppressId")) {
				suppressId = true;
			}

			boolean isMDN = false;
			String replicatePubSchema = "true";
			/*
			 * Switch will be applicable only for MMR publication database.
			 */
			boolean replicatePubSchemaSwitch = false;
			// -replicatepubschema is refused for the SMR group, and its value must be true or
			// false. replicatePubSchema keeps its default true when the switch is absent, and the
			// separate boolean tells the delegate whether the switch was given.
			replicatePubSchemaSwitch = line.hasOption("replicatepubschema");

			if (replicatePubSchemaSwitch) {
				if (repGroupType
						.equalsIgnoreCase(RepConstants.REPLICATION_GROUP.SMR.getChar())) {
					System.err.println(Messages
							.getString("repcli.valid_replicate_pub_schema_smr"));
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
				}

				replicatePubSchema = line.getOptionValue("replicatepubschema");
				if (replicatePubSchema.equalsIgnoreCase("true")
						|| replicatePubSchema.equalsIgnoreCase("false")) {
				} else {
					System.err.println("The valid value for the switch "
							+ "replicatepubschema can be true or false.");
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
				}
			}

			String verboseSnapshotOutput = "true";
			boolean verboseSnapshotOutputSwitch = line
					.hasOption("verboseSnapshotOutput");

			// -verboseSnapshotOutput is refused unless initialSnapShot is true; initialsnapshot
			// was parsed above, so the order of these blocks matters. When accepted, its value
			// must be true or false.
			if (verboseSnapshotOutputSwitch) {
				if (!initialSnapShot) {
					System.err.println(Messages
							.getString("repcli.invalid_verbose_snapshot_output"));
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
				}

				verboseSnapshotOutput = line
						.getOptionValue("verboseSnapshotOutput");
				if (verboseSnapshotOutput.equalsIgnoreCase("true")
						|| verboseSnapshotOutput.equalsIgnoreCase("false")) {
				} else {
					System.err.println("The valid value for the switch "
							+ "verboseSnapshotOutput can be true or false.");
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
				}
			}

			// A group type other than the MMR or SMR code exits here, before the checks below that
			// depend on the group.
			if (!(repGroupType
					.equalsIgnoreCase(RepConstants.REPLICATION_GROUP.MMR.getChar())
					|| repGroupType
							.equalsIgnoreCase(RepConstants.REPLICATION_GROUP.SMR.getChar()))) {
				System.err.println(
						Messages.getString("repcli.valid_rep_group_option"));
				System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
			}

			// validate for MMR database type. It should be EPAS or PostgreSQL
			if (repGroupType
					.equalsIgnoreCase(RepConstants.REPLICATION_GROUP.MMR.getChar())) {
				if (!dbtype.equalsIgnoreCase("enterprisedb") && !dbtype.equalsIgnoreCase("postgresql")) {
					System.err
							.println(Messages.getString("repcli.mmr_valid_dbtype"));
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
				}
			}
			// The priority text must parse as an integer from 0 to 10. Example: 7 passes, 11 fails
			// the range check and abc fails the parse; both failures exit with INVALID_COMMAND.
			if(nodePriority != null){
				int priority = -1;
				try {
					priority = Integer.parseInt(nodePriority);
				} catch (NumberFormatException numberFormatException) {
					System.err.println(Messages.getMessage(
							"repcli.invalid_node_priority", new Object[] { nodePriority }));
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
				}
				if(priority <0 || priority >10)
				{
					System.err
					.println(Messages.getString("repcli.node_priority_range"));
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode());

				}
			}
			// An -oraconnectiontype other than sid or servicename stops the command; when the
			// switch is absent the check passes.
			if (!isValidOraConnectionType(line)) {
				System.out.println(Messages
						.getString("repcli.invalid_ora_connection_type"));
				System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
			}

			// -filterrule is allowed only for the MMR group and must not be empty; for SMR it is
			// refused outright. rule stays null when the switch is absent.
			String rule = null;
				if(!isMDN){
				if(line.hasOption("filterrule")){
					if(repGroupType.equalsIgnoreCase(RepConstants.REPLICATION_GROUP.MMR.getChar())){
						rule = line.getOptionValue("filterrule");
						if(rule ==null || rule.isEmpty()){
							System.err.println("The valid value for the switch "
								+ "filterrule can be comma separated id(s) of publication table filters.");
							System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
						}
					}else{
						System.err.println("-filterrule cannot be spcecified on SMR publication database ");
						System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
						
					}
				}
			}
				/*
				 * Validate option changesetlogmode.
				 */
				if (line.hasOption("changesetlogmode")) {
					// -changesetlogmode is accepted only for enterprisedb or postgresql, and only
					// with the WAL or TRIGGER code from RepConstants.CHANGESET_LOG_MODE.
					if (!dbtype.equalsIgnoreCase("enterprisedb") && !dbtype.equalsIgnoreCase("postgresql")) {
						System.err.println("The option changesetlogmode is applicable for PostgreSQL or EPAS database.");
						System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
					}
					else{
						/*
						 * Validate if the argument passed is W or T.
						 */
						if (!changesetLogMode.equalsIgnoreCase(RepConstants.CHANGESET_LOG_MODE.WAL.getChar())
								&& !changesetLogMode.equalsIgnoreCase(RepConstants.CHANGESET_LOG_MODE.TRIGGER.getChar())) {
							System.err.println("An invalid value is specified for the"
									+ " option changesetlogmode, choose either T "
									+ "(trigger based) or W (WAL).");
							System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
						}
					}
				}	
				/*
				 * Default to trigger based mode when the option is not given.
				 */
				else {
					changesetLogMode = RepConstants.CHANGESET_LOG_MODE.TRIGGER.getChar();
				}
			
			boolean suppressVersionInfo = false;
			if (line.hasOption("suppressVersionInfo")){
				suppressVersionInfo = true;
			}
			
			// Nothing is added unless authenticateDBArguments accepts the server file and the
			// connection details, which it receives together with the plain password.
			if (Commons.authenticateDBArguments(mgmtsvrfile, dbtype, dbhost,
					dbuser, dbport, dbpassword, database)) {

				System.out.println(Messages.getString("repcli.adding_pub_db"));
			// For enterprisedb and postgresql, URL options containing ssl=true are rewritten by
			// Utility.setPGSSLEnvInSSLConnParameters before being stored; other database types
			// keep them as given.
			if (
					urlOptions != null && urlOptions.contains("ssl=true")
					&& (dbtype.equalsIgnoreCase("enterprisedb")
							|| dbtype.equalsIgnoreCase("postgresql"))
					) {
				urlOptions = Utility.setPGSSLEnvInSSLConnParameters(urlOptions);
			}

				// The encrypted password is the form sent to the server. The id returned for the
				// new publication database is used by the snapshot step below.
				long pubHostDbID = PublicationDelegate.addPublicationDB(mgmtsvrfile,
					dbtype, dbhost, dbport, dbuser, database, dbEncPassword,
					isOraServiceNameSelected(line), repGroupType, isMDN,
						nodePriority ,initialSnapShot,Boolean.valueOf(replicatePubSchema), replicatePubSchemaSwitch, rule,urlOptions, suppressId, changesetLogMode);

				// The initial snapshot runs only when it was requested and the returned id is
				// positive; an id of 0 or below skips it.
				if (initialSnapShot && pubHostDbID > 0) {
					PublicationDelegate.doMMRInitialSnapshot(mgmtsvrfile,
							pubHostDbID, suppressVersionInfo, Boolean.valueOf(verboseSnapshotOutput));
				}
			}
			
		} else if (line.hasOption("printpubdbids")
				&& line.hasOption("repsvrfile")) {
			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			String repGroupType = line.getOptionValue("repgrouptype");

			// -repgrouptype is optional here, but when it is given it must be one of the two group
			// codes.
			if (repGroupType != null
					&& !repGroupType
							.equalsIgnoreCase(RepConstants.REPLICATION_GROUP.MMR.getChar())
					&& !repGroupType
							.equalsIgnoreCase(RepConstants.REPLICATION_GROUP.SMR.getChar())) {
				System.err.println(
						Messages.getString("repcli.valid_rep_group_option"));
				System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
			}
			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				System.out.println(Messages.getString("repcli.print_pub_db_ids"));
				PublicationDelegate.printPubDBIds(mgmtsvrfile, true);
			}
		} else if (line.hasOption("printpubdbidsdetails")
				&& line.hasOption("repsvrfile")) {
			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			boolean isMMR = false;
			String repGroupType = line.getOptionValue("repgrouptype");

			if (repGroupType != null) {
				if (!(repGroupType.equalsIgnoreCase(RepConstants.REPLICATION_GROUP.MMR.getChar())
						|| repGroupType
								.equalsIgnoreCase(RepConstants.REPLICATION_GROUP.SMR.getChar()))) {
					System.err.println(
							Messages.getString("repcli.valid_rep_group_option"));
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
				}
				// isMMR stays false unless -repgrouptype names the MMR group, so an absent switch
				// lists the details with false.
				isMMR = repGroupType
						.equalsIgnoreCase(RepConstants.REPLICATION_GROUP.MMR.getChar())
						? true
						: false;
			}
			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				System.out.println(
						Messages.getString("repcli.print_pub_db_iddetails"));
				PublicationDelegate.printPubDBIdsDetails(mgmtsvrfile, isMMR);
			}
		} else if (line.hasOption("printpublishedtables")
				&& line.hasOption("repsvrfile")) {
			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			String pubName = line.getOptionValue("printpublishedtables");
			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				System.out.println(Messages.getMessage(
						"repcli.printing_pub_tables",
						new Object[] { pubName }));
				PublicationDelegate.printPublishedTables(mgmtsvrfile, pubName);
			}
		} else if (line.hasOption("confcleanupjob") && line.hasOption("repsvrfile")
				&& (line.hasOption("enable") || line.hasOption("disable"))) {
			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			String _pubdbid = line.getOptionValue("confcleanupjob");

			// runCleanupJob ends up true for -enable and false for -disable. Giving both is
			// refused by either of the two checks below.
			boolean runCleanupJob = false;

			// Every schedule value starts at 0 or an empty string and is sent to the delegate even
			// when unused, so the delegate receives all of them whichever schedule kind was
			// chosen.
			int hourlyTime = 0;
			String cronExpression = "";
			int minutelyTime = 0;

			// The value of -confcleanupjob is the publication database id; a value that is not a
			// long exits with INVALID_COMMAND.
			long dbid = -1;
			try {
				dbid = Long.parseLong(_pubdbid);
			} catch (NumberFormatException numberFormatException) {
				System.err.println(Messages.getMessage(
						"repcli.invalid_pubdbid_arg",
						new Object[] { _pubdbid }));
				System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
			}

			int dailyTime = 0;
			String weeklyTime[] = null;
			int weekTime = 0;

			// -enable and -disable exclude each other; the same pair is checked again from the
			// -disable side below.
			if (line.hasOption("enable")) {
				if (!line.hasOption("disable")) {
					runCleanupJob = true;
				} else {
					System.err.println(
							Messages.getString("repcli.unexpected_args_count"));
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
				}

			}

			if (line.hasOption("disable")) {
				if (!line.hasOption("enable")) {
					runCleanupJob = false;
				} else {
					System.err.println(
							Messages.getString("repcli.unexpected_args_count"));
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
				}

			}

			// At most one schedule kind may accompany -enable: each block below first checks that
			// none of the other kinds is present. Giving none leaves every schedule value at its
			// default.
			if (line.hasOption("enable") && !line.hasOption("disable")) {
				if (line.hasOption("minutely")) {
					if (!line.hasOption("daily") && !line.hasOption("weekly")
							&& !line.hasOption("hourly")
							&& !line.hasOption("cronexpr")) {
						String _minutelyTime = line.getOptionValue("minutely");
						try {
							minutelyTime = Integer.parseInt(_minutelyTime);
							// Minutes must lie in 1 to 59; a value that does not parse reports the
							// same range message.
							if (minutelyTime < 1 || minutelyTime > 59) {
								System.err.println(
										Messages.getMessage(
												"repcli.invalid_minute_range",
												new Object[] { _minutelyTime }));
								System.exit(ERROR_CODES.INVALID_COMMAND
										.getCode());
							}
						} catch (NumberFormatException numberFormatException) {
							System.err.println(Messages.getMessage(
									"repcli.invalid_minute_range",
									new Object[] { _minutelyTime }));
							System.exit(
									ERROR_CODES.INVALID_COMMAND.getCode());
						}
					} else {
						System.err.println(Messages
								.getString("repcli.unexpected_args_count"));
						System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
					}
				}

				if (line.hasOption("hourly")) {
					if (!line.hasOption("daily") && !line.hasOption("weekly")
							&& !line.hasOption("minutely")
							&& !line.hasOption("cronexpr")) {
						String _hourlyTime = line.getOptionValue("hourly");
						try {
							hourlyTime = Integer.parseInt(_hourlyTime);
							// Hours for the hourly schedule must lie in 1 to 12; a value that does
							// not parse also gets the range message.
							if (hourlyTime < 1 || hourlyTime > 12) {
								System.err.println(Messages.getMessage(
										"repcli.invalid_hour_range",
										new Object[] { _hourlyTime }));
								System.exit(ERROR_CODES.INVALID_COMMAND
										.getCode());
							}
						} catch (NumberFormatException numberFormatException) {
							System.err.println(Messages.getMessage(
									"repcli.invalid_hour_range",
									new Object[] { _hourlyTime }));
							System.exit(
									ERROR_CODES.INVALID_COMMAND.getCode());
						}
					} else {
						System.err.println(Messages
								.getString("repcli.unexpected_args_count"));
						System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
					}
				}

				if (line.hasOption("cronexpr")) {
					if (!line.hasOption("daily") && !line.hasOption("weekly")
							&& !line.hasOption("minutely")
							&& !line.hasOption("hourly")) {
						// All -cronexpr values are trimmed and joined with single spaces, which
						// rebuilds an expression the shell split apart. Example: the values 0,
						// 0/5, *, *, *, ? become 0 0/5 * * * ?. The expression is not checked for
						// syntax here.
						String[] cronExpr = line.getOptionValues("cronexpr");
						for (int i = 0; i < cronExpr.length; i++) {
							cronExpression += cronExpr[i].trim() + " ";
						}
						cronExpression = cronExpression.trim();
					} else {
						System.err.println(Messages
								.getString("repcli.unexpected_args_count"));
						System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
					}
				}

				if (line.hasOption("daily")) {
					if (!line.hasOption("hourly") && !line.hasOption("weekly")
							&& !line.hasOption("minutely")
							&& !line.hasOption("cronexpr")) {
						// Because -daily accepts several values, getOptionValue returns only the
						// first one, read as the hour; it must lie in 0 to 23.
						String _dailyTime = line.getOptionValue("daily");
						try {
							dailyTime = Integer.parseInt(_dailyTime);
							if (dailyTime < 0 || dailyTime > 23) {
								System.err.println(Messages.getMessage(
										"repcli.invalid_daily_range",
										new Object[] { _dailyTime }));
								System.exit(ERROR_CODES.INVALID_COMMAND
										.getCode());
							}
						} catch (NumberFormatException numberFormatException) {
							System.err.println(
									Messages.getMessage("repcli.invalid_daily_val",
											new Object[] { _dailyTime }));
							System.exit(
									ERROR_CODES.INVALID_COMMAND.getCode());
						}
					} else {
						System.err.println(Messages
								.getString("repcli.unexpected_args_count"));
						System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
					}
				}

				if (line.hasOption("weekly")) {
					if (!line.hasOption("daily") && !line.hasOption("hourly")
							&& !line.hasOption("minutely")
							&& !line.hasOption("cronexpr")) {
						weeklyTime = null;
						// -weekly needs exactly two values, a full English day name in any case
						// and an hour. Example: -weekly monday 3 passes, -weekly Mon 3 fails the
						// day check and -weekly monday 24 fails the range check.
						weeklyTime = line.getOptionValues("weekly");
						try {
							if (weeklyTime == null || weeklyTime.length != 2) {
								System.err.println(Messages
										.getString("repcli.weekly_validation_error"));
								System.exit(ERROR_CODES.INVALID_COMMAND
										.getCode());
							}
							if (weeklyTime[0].equalsIgnoreCase("SATURDAY")
									|| weeklyTime[0]
											.equalsIgnoreCase("SUNDAY")
									|| weeklyTime[0]
											.equalsIgnoreCase("MONDAY")
									|| weeklyTime[0]
											.equalsIgnoreCase("TUESDAY")
									|| weeklyTime[0].equalsIgnoreCase(
											"WEDNESDAY")
									|| weeklyTime[0]
											.equalsIgnoreCase("THURSDAY")
									|| weeklyTime[0].equalsIgnoreCase("FRIDAY")) {

							} else {
								System.err.println(Messages.getMessage(
										"repcli.invalid_week_day",
										new Object[] { weeklyTime[0] }));
								System.exit(ERROR_CODES.INVALID_COMMAND
										.getCode());
							}
							// The hour is parsed only for validation; the delegate receives the
							// raw two-element weeklyTime array.
							weekTime = Integer.parseInt(weeklyTime[1]);
							if (weekTime < 0 || weekTime > 23) {
								System.err.println(Messages.getMessage(
										"repcli.invalid_weekly_range",
										new String[] {
												String.valueOf(weeklyTime[1]) }));
								System.exit(ERROR_CODES.INVALID_COMMAND
										.getCode());
							}
						} catch (NumberFormatException numberFormatException) {
							System.err.println(Messages.getMessage(
									"repcli.invalid_weekly_val",
									new String[] {
											String.valueOf(weeklyTime[1]) }));
							System.exit(
									ERROR_CODES.INVALID_COMMAND.getCode());
						}
					} else {
						System.err.println(Messages
								.getString("repcli.unexpected_args_count"));
						System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
					}
				}
			} else if (line.hasOption("disable")
					&& (line.hasOption("hourly") || line.hasOption("daily")
							|| line.hasOption("weekly")
							|| line.hasOption("cronexpr")
							|| line.hasOption("minutely"))) {
				// -disable refuses any schedule switch: hourly, daily, weekly, cronexpr or
				// minutely.
				System.err.println(
						Messages.getString("repcli.unexpected_args_count"));
				System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
			}
			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				System.out.println(
						Messages.getString("repcli.configuring_cln_job"));
				PublicationDelegate.configureCleanupJob(dbid, mgmtsvrfile, runCleanupJob,
						hourlyTime, dailyTime, weeklyTime, minutelyTime,
						cronExpression);
			}
		} else if (line.hasOption("removefilter") && line.hasOption("repsvrfile")
				&& line.hasOption("filterid")) {
			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			String pubName = line.getOptionValue("removefilter");
			// The filter id is passed on as text; no numeric check is made in this branch.
			String filterid = line.getOptionValue("filterid");
			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				System.out.println("Removing Filter");
				PublicationDelegate.removeFilter(mgmtsvrfile, pubName, filterid);
			}
		} else if ((line.hasOption("enablefilter") || line.hasOption("disablefilter"))
				&& line.hasOption("repsvrfile") && (line.hasOption("dbid") || line.hasOption("subname"))
				&& line.hasOption("filterids")) {
			
			// One branch serves both -enablefilter and -disablefilter. enableFilter tells the
			// delegate which action to take, and naming both switches exits.
			String repSvrFile = line.getOptionValue("repsvrfile");
			String dbId = line.getOptionValue("dbid");
			String subName = line.getOptionValue("subname");
			Long databaseId = null;
			boolean enableFilter = line.hasOption("enablefilter");
			boolean disablefilter = line.hasOption("disablefilter");
			if (enableFilter && disablefilter) {
				System.err.println(Messages.getString("repcli.unexpected_args_combination"));
				System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
			}

			// -dbid is optional when -subname is given. When present it must parse as a long after
			// trimming; otherwise databaseId stays null.
			if (dbId != null) {
				try {
					databaseId = Long.parseLong(dbId.trim());
				} catch (NumberFormatException e) {
					System.err.println(Messages.getString("repcli.unexpected_args_combination"));
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
				}
			}

			// Blank filter ids are skipped, and an id starting with '-' or not parsing as a long
			// exits with INVALID_COMMAND. Example: the values 12, a blank and 15 give the list
			// [12, 15].
			List<Long> filterIdList = new ArrayList<Long>();
			if (line.hasOption("filterids")) {
				String filters[] = line.getOptionValues("filterids");
				for (String filterId : filters) {
					filterId = filterId.trim();
					if (!filterId.isEmpty()) {
						if (filterId.startsWith("-")) {
							System.err.println(Messages.getString("repcli.unexpected_args_combination"));
							System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
						}
						try {
							filterIdList.add(Long.parseLong(filterId));
						} catch (NumberFormatException nfe) {
							System.err.println(Messages.getString("repcli.unexpected_args_combination"));
							System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
						}
					}
				}
			}

			if (Commons.authenticateRepSvrFileContents(repSvrFile)) {
				System.out.println(enableFilter ? "Enabling filters..." : "Disabling filters...");
				PublicationDelegate.enableDisableFilters(repSvrFile, databaseId, subName, filterIdList, enableFilter);
			}
		} else if (line.hasOption("updatefilter") && line.hasOption("repsvrfile")
				&& line.hasOption("tablesfilterclause")) {

			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			String pubName = line.getOptionValue("updatefilter");
			// Each -tablesfilterclause value is sent on unparsed; the branch condition already
			// guarantees the switch is present.
			String[] tablesfilterclause = null;
			if (line.hasOption("tablesfilterclause")) {
				tablesfilterclause = line.getOptionValues("tablesfilterclause");
			}
			boolean suppressId = false;
			if (line.hasOption("suppressId")) {
				suppressId = true;
			}
			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				System.out.println("Updating Filter(s)");
				PublicationDelegate.updateFilter(mgmtsvrfile, pubName, tablesfilterclause, suppressId);
			}
		} else if (line.hasOption("addfilter") && line.hasOption("repsvrfile")
				&& (line.hasOption("tables") || line.hasOption("tablesfilterclause") || line.hasOption("views") || line.hasOption("viewsfilterclause"))) {

			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			String pubName = line.getOptionValue("addfilter");
			// tables starts as an empty array, not null, so the delegate gets a non-null table
			// list even when only view switches are given.
			String[] tables = new String[0];
			
			// Table names are trimmed and blank ones dropped, as filterInvalidArrayElements does,
			// but a name starting with '-' makes parse return instead of exiting with an error
			// code.
			if (line.hasOption("tables")) {
				tables = line.getOptionValues("tables");
				ArrayList<String> tmpTables = new ArrayList<String>();
				for (int i = 0; i < tables.length; i++) {
					String tableName = tables[i].trim();
					if (!tableName.isEmpty()){
						tmpTables.add(tableName);
						if (tableName.trim().startsWith("-")) {
							System.err.println(Messages.getString("repcli.unexpected_args_combination"));
							return;
						}
					}
				}
				
				// The filtered copy replaces the array only when something was dropped; otherwise
				// the original, untrimmed values are sent.
				if (tmpTables.size() != tables.length) {
					tables = tmpTables.toArray(new String[tmpTables.size()]);
				}
			}
			
			String[] tablesfilterclause = null;
			String[] views = null;
			String[] viewsfilterclause = null;
			
			if (line.hasOption("tablesfilterclause")) {
				tablesfilterclause = line.getOptionValues("tablesfilterclause");
			}
			// Views are neither trimmed nor filtered for blanks, only checked for a leading '-'.
			// -viewsfilterclause is read only when -views is present.
			if (line.hasOption("views")) {
				views = line.getOptionValues("views");
				for (int i = 0; i < views.length; i++) {
					String viewName = views[i];
					if (viewName.trim().startsWith("-")) {
						System.err.println(Messages.getString("repcli.unexpected_args_combination"));
						return;
					}
				}
				if (line.hasOption("viewsfilterclause")) {
					viewsfilterclause = line.getOptionValues("viewsfilterclause");
				}
			}
			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				System.out.println("Creating Filter(s)");
				PublicationDelegate.addFilter(mgmtsvrfile, pubName, tables, tablesfilterclause, views, viewsfilterclause);
			}
		}else if (line.hasOption("confschedule")
				&& line.hasOption("repsvrfile")&&(line.hasOption("jobtype")||line.hasOption("remove"))) {
			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			String subName = line.getOptionValue("confschedule");

			// Values for every schedule kind start at 0 or null; the chosen kind fills its own
			// fields and the rest reach the delegate unchanged.
			String jobType = null;
			int secondsTime = 0;
			int hourlyTime = 0;
			int minuteTime = 0;
			String weeklyDays = null;
			String monthlyDays = null;
			int dayOfMonth = 0;
			String cronExpr = null;
			
			// -remove cannot be combined with a job type or any schedule switch.
			if (line.hasOption("remove")
					&& (line.hasOption("jobtype") || line.hasOption("realtime")
							|| line.hasOption("daily") || line.hasOption("weekly")
							|| line.hasOption("monthly") || line.hasOption("cronexpr"))) {
				System.err.println(
						Messages.getString("repcli.unexpected_args_count"));
				System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
			}
			
			// runCleanupJob is true exactly when -remove is given, and in that case no job type or
			// schedule is read.
			boolean runCleanupJob;
			if (line.hasOption("remove"))
				runCleanupJob = true;
			else {
				runCleanupJob = false;
				// The branch condition requires -jobtype whenever -remove is absent, so jobType is
				// non-null here; only t or s, in any case, passes.
				jobType = line.getOptionValue("jobtype");
				// Validate the job-type value
				if (!jobType.equalsIgnoreCase("t") && !jobType.equalsIgnoreCase("s")) {
					System.err.println(
							Messages.getString("repcli.invalid_job_type"));
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
				}
					
				// The schedule kinds are tried in a fixed order: realtime, daily, weekly, monthly,
				// cronexpr. Each one also refuses the others, and if none is given the final else
				// exits.
				if(line.hasOption("realtime")) {
					if(!line.hasOption("daily") && !line.hasOption("weekly") && !line.hasOption("monthly")
							&& !line.hasOption("cronexpr")) {
					String realTime = line.getOptionValue("realtime");
					try {
						// The realtime interval is in whole seconds and must be positive. A value
						// that does not parse is reported with the invalid daily value message.
						secondsTime = Integer.parseInt(realTime);
						if(secondsTime <= 0){
							System.err.println(Messages.getMessage(
									"sch_wizard_sec_val_invalid", null));
							System.exit(
									ERROR_CODES.INVALID_COMMAND.getCode());
						}
					} catch (NumberFormatException numberFormatExcep) {
						System.err.println(
								Messages.getMessage("repcli.invalid_daily_val",
										new Object[] { realTime }));
						System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
					}
				} else {
					System.err.println(Messages.getString("repcli.unexpected_args_count"));
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
					}
				}
				else if (line.hasOption("daily")) {
					if(!line.hasOption("realtime") && !line.hasOption("weekly") && !line.hasOption("monthly")
							&& !line.hasOption("cronexpr")) {
					// -daily must carry exactly two values, hour then minute. Example: -daily 14
					// 30 sets hourlyTime 14 and minuteTime 30; no range check is made here.
					String[] dailyScheduleOptions = line.getOptionValues("daily");
					if (dailyScheduleOptions == null || dailyScheduleOptions.length != 2) {
						System.err.println(Messages.getString("repcli.unexpected_args_count"));
						System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
					}

					try {
						hourlyTime = Integer.parseInt(dailyScheduleOptions[0]);
						minuteTime = Integer.parseInt(dailyScheduleOptions[1]);
					} catch (NumberFormatException numberFormatExcep) {
						System.err.println(Messages.getMessage("repcli.invalid_daily_2_val", new Object[] { dailyScheduleOptions[0], dailyScheduleOptions[1] }));
						System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
					}
				} else {
					System.err.println(Messages.getString("repcli.unexpected_args_count"));
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
					}
				} else if (line.hasOption("weekly")) {
					if(!line.hasOption("daily") && !line.hasOption("realtime") && !line.hasOption("monthly")
							&& !line.hasOption("cronexpr")) {
						// -weekly carries three values: the day list, kept as text, then hour and
						// minute. Example: -weekly Mon,Fri 9 15 gives weeklyDays Mon,Fri, hour 9
						// and minute 15.
						String[] weeklyScheduleOptions = line.getOptionValues("weekly");
						if (weeklyScheduleOptions == null || weeklyScheduleOptions.length != 3) {
							System.err.println(Messages.getString("repcli.unexpected_args_count"));
							System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
						}
						weeklyDays = weeklyScheduleOptions[0];
						try {
							hourlyTime = Integer.parseInt(weeklyScheduleOptions[1]);
							minuteTime = Integer.parseInt(weeklyScheduleOptions[2]);
						} catch (NumberFormatException numberFormatExcep) {
							System.err.println(Messages.getMessage("repcli.invalid_weekly_2_val", new Object[] { weeklyScheduleOptions[1], weeklyScheduleOptions[2] }));
							System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
					}
				} else {
					System.err.println(Messages.getString("repcli.unexpected_args_count"));
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
					}
				} else if (line.hasOption("monthly")) {
					if(!line.hasOption("daily") && !line.hasOption("realtime") && !line.hasOption("weekly")
							&& !line.hasOption("cronexpr")) {
						// -monthly carries four values: month list, day of month, hour and minute.
						// Example: -monthly Jan,Jul 1 2 30 passes validateMonthsCSV and gives day
						// 1 at 2:30. The parse error message shows only the day and hour values.
						String[] monthlyScheduleOptions = line.getOptionValues("monthly");
						if (monthlyScheduleOptions == null || monthlyScheduleOptions.length != 4) {
							System.err.println(Messages.getString("repcli.unexpected_args_count"));
							System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
						}
						monthlyDays = monthlyScheduleOptions[0];
						// validate monthly days option.
						if (!validateMonthsCSV(monthlyDays)) {
							System.err.println(Messages.getString("repcli.invalid_month_abbreviation"));
							System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
						}
						// Parse the dayofmonth, hour and minute.
						try {
							dayOfMonth = Integer.parseInt(monthlyScheduleOptions[1]);
							hourlyTime = Integer.parseInt(monthlyScheduleOptions[2]);
							minuteTime = Integer.parseInt(monthlyScheduleOptions[3]);
						} catch (NumberFormatException numberFormatExcep) {
							System.err.println(Messages.getMessage("repcli.invalid_monthly_2_val", new Object[] { monthlyScheduleOptions[1], monthlyScheduleOptions[2] }));
							System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
						}
				} else {
					System.err.println(Messages.getString("repcli.unexpected_args_count"));
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
					}
				} else if (line.hasOption("cronexpr")) {
					if(!line.hasOption("daily") && !line.hasOption("weekly") && !line.hasOption("monthly")
							&& !line.hasOption("realtime")) {
						// Only the first -cronexpr value is used, so the expression must arrive as
						// one quoted argument. Building a Quartz CronExpression serves as the
						// syntax check, and its ParseException exits with INVALID_COMMAND.
						String _cronExpr = line.getOptionValue("cronexpr");
						try {
							cronExpr = _cronExpr.trim();
							new CronExpression(cronExpr);
						} catch (java.text.ParseException parseException) {
							System.err.println(Messages.getMessage("repcli.invalid_cron_expr", new Object[] { _cronExpr }));
							System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
					}
				} else {
					System.err.println(Messages.getString("repcli.unexpected_args_count"));
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
					}
				} else {
					System.err.println(Messages.getString("repcli.unexpected_args_count"));
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
				}
			}
			
			
			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				System.out.println(Messages.getString("repcli.configuring_sch"));
				SubscriptionDelegate.configureScheduleJob(mgmtsvrfile, subName, runCleanupJob, jobType,
						secondsTime, minuteTime, hourlyTime, weeklyDays, monthlyDays, dayOfMonth,
						cronExpr);
			}
		} else if (line.hasOption("confschedulemmr")
				&& line.hasOption("repsvrfile") && line.hasOption("pubname")) {
			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			// The value of -confschedulemmr is the publication database id, kept as text; -pubname
			// names the publication.
			String pubDbID = line.getOptionValue("confschedulemmr");
			String pubName = line.getOptionValue("pubname");
			// The job type is fixed to t for this command, and giving -jobtype is refused just
			// below.
			String jobType = "t";
			int secondsTime = 0;
			int hourlyTime = 0;
			int minuteTime = 0;
			String weeklyDays = null;
			String monthlyDays = null;
			int dayOfMonth = 0;
			String cronExpr = null;
			
			//Rejected the job type switch.
			if(line.hasOption("jobtype")) {
				System.err.println(
						Messages.getString("repcli.mmr_invalid_jobtype_switch"));
				System.exit(	ERROR_CODES.INVALID_COMMAND.getCode());
			}
			if (line.hasOption("remove")
					&& (line.hasOption("realtime") || line.hasOption("daily")
							|| line.hasOption("weekly") || line.hasOption("monthly")
							|| line.hasOption("cronexpr"))) {
				System.err.println(
						Messages.getString("repcli.unexpected_args_count"));
				System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
			}
			boolean runCleanupJob;
			if (line.hasOption("remove"))
				runCleanupJob = true;
			else {
				runCleanupJob = false;
				// The schedule switches follow the same value rules and examples as in
				// confschedule above.
				if(line.hasOption("realtime")) {
					if(!line.hasOption("daily") && !line.hasOption("weekly") && !line.hasOption("monthly")
							&& !line.hasOption("cronexpr")) {
					String realTime = line.getOptionValue("realtime");
					try {
						secondsTime = Integer.parseInt(realTime);
						if(secondsTime <= 0){
							System.err.println(Messages.getMessage(
									"sch_wizard_sec_val_invalid", null));
							System.exit(
									ERROR_CODES.INVALID_COMMAND.getCode());
						}
					} catch (NumberFormatException numberFormatExcep) {
						System.err.println(
								Messages.getMessage("repcli.invalid_daily_val",
										new Object[] { realTime }));
						System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
					}
				} else {
					System.err.println(Messages.getString("repcli.unexpected_args_count"));
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
					}
				}
				else if (line.hasOption("daily")) {
					if(!line.hasOption("realtime") && !line.hasOption("weekly") && !line.hasOption("monthly")
							&& !line.hasOption("cronexpr")) {
					String[] dailyScheduleOptions = line.getOptionValues("daily");
					if (dailyScheduleOptions == null || dailyScheduleOptions.length != 2) {
						System.err.println(Messages.getString("repcli.unexpected_args_count"));
						System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
					}

					try {
						hourlyTime = Integer.parseInt(dailyScheduleOptions[0]);
						minuteTime = Integer.parseInt(dailyScheduleOptions[1]);
					} catch (NumberFormatException numberFormatExcep) {
						System.err.println(Messages.getMessage("repcli.invalid_daily_2_val", new Object[] { dailyScheduleOptions[0], dailyScheduleOptions[1] }));
						System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
					}
				} else {
					System.err.println(Messages.getString("repcli.unexpected_args_count"));
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
					}
				} else if (line.hasOption("weekly")) {
					if(!line.hasOption("daily") && !line.hasOption("realtime") && !line.hasOption("monthly")
							&& !line.hasOption("cronexpr")) {
						String[] weeklyScheduleOptions = line.getOptionValues("weekly");
						if (weeklyScheduleOptions == null || weeklyScheduleOptions.length != 3) {
							System.err.println(Messages.getString("repcli.unexpected_args_count"));
							System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
						}
						weeklyDays = weeklyScheduleOptions[0];
						try {
							hourlyTime = Integer.parseInt(weeklyScheduleOptions[1]);
							minuteTime = Integer.parseInt(weeklyScheduleOptions[2]);
						} catch (NumberFormatException numberFormatExcep) {
							System.err.println(Messages.getMessage("repcli.invalid_weekly_2_val", new Object[] { weeklyScheduleOptions[1], weeklyScheduleOptions[2] }));
							System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
					}
				} else {
					System.err.println(Messages.getString("repcli.unexpected_args_count"));
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
					}
				} else if (line.hasOption("monthly")) {
					if(!line.hasOption("daily") && !line.hasOption("realtime") && !line.hasOption("weekly")
							&& !line.hasOption("cronexpr")) {
						String[] monthlyScheduleOptions = line.getOptionValues("monthly");
						if (monthlyScheduleOptions == null || monthlyScheduleOptions.length != 4) {
							System.err.println(Messages.getString("repcli.unexpected_args_count"));
							System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
						}
						monthlyDays = monthlyScheduleOptions[0];
						// validate monthly days option.
						if (!validateMonthsCSV(monthlyDays)) {
							System.err.println(Messages.getString("repcli.invalid_month_abbreviation"));
							System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
						}
						// Parse the dayofmonth, hour and minute.
						try {
							dayOfMonth = Integer.parseInt(monthlyScheduleOptions[1]);
							hourlyTime = Integer.parseInt(monthlyScheduleOptions[2]);
							minuteTime = Integer.parseInt(monthlyScheduleOptions[3]);
						} catch (NumberFormatException numberFormatExcep) {
							System.err.println(Messages.getMessage("repcli.invalid_monthly_2_val", new Object[] { monthlyScheduleOptions[1], monthlyScheduleOptions[2] }));
							System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
						}
				} else {
					System.err.println(Messages.getString("repcli.unexpected_args_count"));
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
					}
				} else if (line.hasOption("cronexpr")) {
					if(!line.hasOption("daily") && !line.hasOption("weekly") && !line.hasOption("monthly")
							&& !line.hasOption("realtime")) {
					String _cronExpr = line.getOptionValue("cronexpr");
					try {
						cronExpr = _cronExpr.trim();
						new CronExpression(cronExpr);
					} catch (java.text.ParseException parseException) {
						System.err.println(Messages.getMessage("repcli.invalid_cron_expr", new Object[] { _cronExpr }));
						System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
					}
				} else {
					System.err.println(Messages.getString("repcli.unexpected_args_count"));
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
					}
				} else {
					System.err.println(Messages.getString("repcli.unexpected_args_count"));
					return;
				}
			}

			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				System.out.println(Messages.getString("repcli.configuring_sch"));
				PublicationDelegate.configureScheduleJobMMR(mgmtsvrfile, pubDbID, pubName, runCleanupJob,
						jobType, secondsTime, minuteTime, hourlyTime, weeklyDays,
						monthlyDays, dayOfMonth, cronExpr);
			}
		} else if (line.hasOption("printschedule")) {
			// -repgrouptype defaults to S and, after validation, decides whether the publication
			// delegate or the subscription delegate prints the schedule.
			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			// For MMR the value will be publication name.
			String subName = line.getOptionValue("printschedule");
			String repGroupType = "S"; // default value

			if (line.hasOption("repgrouptype")) {
				repGroupType = line.getOptionValue("repgrouptype");
				if (!(repGroupType
						.equalsIgnoreCase(RepConstants.REPLICATION_GROUP.MMR.getChar())
						|| repGroupType
								.equalsIgnoreCase(RepConstants.REPLICATION_GROUP.SMR.getChar()))) {
					System.err.println(
							Messages.getString("repcli.valid_rep_group_option"));
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
				}
			}
			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				if (repGroupType
						.equalsIgnoreCase(RepConstants.REPLICATION_GROUP.MMR.getChar())) {
					System.out.println(
							Messages.getMessage("repcli.printing_pub_schedule", null));
					PublicationDelegate.printSchedule(mgmtsvrfile, subName);
				} else {
					System.out.println(
							Messages.getMessage("repcli.printing_sub_schedule", null));
					SubscriptionDelegate.printSchedule(mgmtsvrfile, subName);
				}
			}
		} else if (line.hasOption("printconfresolutionstrategy")
				&& line.hasOption("repsvrfile") && line.hasOption("table")) {
			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			String tableName = line.getOptionValue("table");
			String pubName = line.getOptionValue("printconfresolutionstrategy");
			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				System.out.println(
						Messages.getString("repcli.print_primary_backup_resolution"));
				PublicationDelegate.getPublishedTableConflictResolutionStrategies(mgmtsvrfile,
						pubName, tableName);
			}
		} else if (line.hasOption("updateconfresolutionstrategy")
				&& line.hasOption("repsvrfile") && line.hasOption("table")
				&& line.hasOption("conflictresolution")
				&& line.hasOption("standbyconflictresolution")) {

			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			String tableName = line.getOptionValue("table");
			String pubName = line.getOptionValue("updateconfresolutionstrategy");
			// Both strategies are read with getOptionValue, so only the first value of each
			// multi-value switch is used as the code.
			String conflictResolution = line.getOptionValue("conflictresolution");
			String backupConflictResolution = line
					.getOptionValue("standbyconflictresolution");
			String customHandlerProcName = line.getOptionValue("customhandlername");


			// For custom conflict resolution scheme, custom handler procedure name has to be specified. And vice versa is also valid.
			if(customHandlerProcName == null) {
				if (conflictResolution.equalsIgnoreCase("C")
						|| backupConflictResolution.equalsIgnoreCase("C")) {

					System.err.println(Messages
							.getString("repcli.custom_handler_not_specified"));
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
				}
			} else {
				if(!conflictResolution.equalsIgnoreCase("C")
						&& !backupConflictResolution.equalsIgnoreCase("C")) {

					System.err.println(Messages
							.getString("repcli.custom_conflict_resolution_not_specified"));
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
				}
			}

			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				System.out.println(
						Messages.getString("repcli.update_primary_backup_resolution"));
				PublicationDelegate.updateTableConflictResolutionStrategies(mgmtsvrfile,
						pubName, tableName, conflictResolution,
						backupConflictResolution, customHandlerProcName);
				}
		} else if (line.hasOption("setasmdn")
				&& line.hasOption("repsvrfile")) { // Set the database as MDN
																				// database
			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			// -setasmdn carries the database id itself, which must parse as a long;
			// setascontroller below handles its id the same way.
			String pubdbid = line.getOptionValue("setasmdn");
			long mdnDbId = -1;
			try {
				mdnDbId = Long.parseLong(pubdbid);
			} catch (NumberFormatException numberFormatException) {
				System.err.println(Messages.getMessage(
						"repcli.invalid_pubdb_id", new Object[] { pubdbid }));
				System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
			}
			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				System.out.println(
						Messages.getString("repcli.mark_database_mdn"));
				PublicationDelegate.setDatabaseAsMDN(mgmtsvrfile,
						mdnDbId);
			}
		} else if (line.hasOption("setascontroller")
				&& line.hasOption("repsvrfile")) {
			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			String pubdbid = line.getOptionValue("setascontroller");
			long controllerDbId = -1;
			try {
				controllerDbId = Long.parseLong(pubdbid);
			} catch (NumberFormatException numberFormatException) {
				System.err.println(Messages.getMessage(
						"repcli.invalid_pubdb_id", new Object[] { pubdbid }));
				System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
			}
			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				System.out.println(
						Messages.getString("repcli.mark_database_controller"));
				PublicationDelegate.setDatabaseAsController(mgmtsvrfile,
						controllerDbId);
			}
		} else if (line.hasOption("setpubjvmopts")
				&& line.hasOption("repsvrfile")
				&& line.hasOption("jvmoptions")) { // set jvm option for
																						// publication
																						// server
			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			// Each line of the -jvmoptions file becomes one option string exactly as read, without
			// trimming. Try-with-resources closes the reader on every path, and a missing file or
			// a read error exits with IO_ERROR.
			String jvmOptionFile = line.getOptionValue("jvmoptions");

			ArrayList<String> jvmOptions = new ArrayList<String>();
			try (BufferedReader br = new BufferedReader(
						new FileReader(jvmOptionFile))) {
				String option = null;
				while ((option = br.readLine()) != null) {
					jvmOptions.add(option);
				}
			} catch (FileNotFoundException fex) {
				System.err.println(Messages.getMessage(
						"repcli.file_not_found", new Object[] { jvmOptionFile }));
				System.exit(ERROR_CODES.IO_ERROR.getCode());
			} catch (IOException ioex) {
				System.err.println(Messages.getMessage(
						"repcli.file_read_error", new Object[] { ioex.getMessage() }));
				System.exit(ERROR_CODES.IO_ERROR.getCode());
			}
			String[] options = jvmOptions
					.toArray(new String[jvmOptions.size()]);

			boolean pubJVMOption = true;
			// -append is tested as a flag and passed on together with pubJVMOption true, which
			// selects the publication side in saveJVMOption.
			boolean appendJVMOption = line.hasOption("append");
			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				System.out.println(Messages.getString("repcli.saving_pub_jvmopts"));
				Commons.saveJVMOption(mgmtsvrfile, options, pubJVMOption, appendJVMOption);
			}
		} else if (line.hasOption("setsubjvmopts")
				&& line.hasOption("repsvrfile")
				&& line.hasOption("jvmoptions")) { // set jvm option for
																						// subscription
																						// server
			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			String jvmOptionFile = line.getOptionValue("jvmoptions");

			ArrayList<String> jvmOptions = new ArrayList<String>();
			try (BufferedReader br = new BufferedReader(
						new FileReader(new File(jvmOptionFile)))) {
				String option = null;
				while ((option = br.readLine()) != null) {
					// Unlike the publication variant above, each line is trimmed before it is
					// stored.
					jvmOptions.add(option.trim());
				}
			} catch (FileNotFoundException fex) {
				System.err.println(Messages.getMessage(
						"repcli.file_not_found", new Object[] { jvmOptionFile }));
				System.exit(ERROR_CODES.IO_ERROR.getCode());
			} catch (IOException ioex) {
				System.err.println(Messages.getMessage(
						"repcli.file_read_error", new Object[] { ioex.getMessage() }));
				System.exit(ERROR_CODES.IO_ERROR.getCode());
			}
			String[] options = jvmOptions
					.toArray(new String[jvmOptions.size()]);

			// pubJVMOption false selects the subscription side in saveJVMOption.
			boolean pubJVMOption = false;
			boolean appendJVMOption = line.hasOption("append");
			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				System.out.println(Messages.getString("repcli.saving_pub_jvmopts"));
				Commons.saveJVMOption(mgmtsvrfile, options, pubJVMOption, appendJVMOption);
			}
		} else if (line.hasOption("getpubjvmopts")
				&& line.hasOption("repsvrfile")) { // Get JVM options for
																					// publication
																					// server
			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			// printJVMOption takes the same side flag: true for the publication side here, false
			// in the next branch.
			boolean pubJVMOption = true;
			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				System.out.println(Messages.getString("repcli.fetching_pub_jvmopts"));
				Commons.printJVMOption(mgmtsvrfile, pubJVMOption);
			}
		} else if (line.hasOption("getsubjvmopts")
				&& line.hasOption("repsvrfile")) { // Get JVM options for
																					// subscription
																					// server
			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			boolean pubJVMOption = false;
			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				System.out.println(Messages.getString("repcli.fetching_sub_jvmopts"));
				Commons.printJVMOption(mgmtsvrfile, pubJVMOption);
			}
		} else if (line.hasOption("updatesub")
				&& (line.hasOption("repsvrfile")
						|| line.hasOption("subsvrfile"))
				&& line.hasOption("pubsvrfile") && line.hasOption("host")
				&& line.hasOption("port")) { // Update the subscription
																			// information at the publisher
			String mgmtsvrfile = line.getOptionValue("subsvrfile");
            // -subsvrfile is preferred, with -repsvrfile as the fallback for the subscription
            // server file. Only that file is authenticated before the update.
            if (mgmtsvrfile == null)
            {
                mgmtsvrfile = line.getOptionValue("repsvrfile");
            }
			String pubmgmtsvrfile = line.getOptionValue("pubsvrfile");
			String subName = line.getOptionValue("updatesub");
			String dbhost = line.getOptionValue("host");
			String dbport = line.getOptionValue("port");

			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				System.out.println(Messages.getMessage(
						"repcli.updating_sub", new Object[] { subName }));
				SubscriptionDelegate.updateSubscription(mgmtsvrfile,
						pubmgmtsvrfile, subName, dbhost, dbport);
			}
		} else if (line.hasOption("removepubdb") && line.hasOption("repsvrfile")
				&& line.hasOption("pubdbid")) {
			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			String _pubdbid = line.getOptionValue("pubdbid");
			// -pubdbid must parse as a long, as in gettablesfornewpub below; otherwise the run
			// exits with INVALID_COMMAND.
			long dbid = -1;
			try {
				dbid = Long.parseLong(_pubdbid);
			} catch (NumberFormatException numberFormatException) {
				System.err.println(Messages.getMessage(
						"repcli.invalid_pubdb_id", new Object[] { _pubdbid }));
				System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
			}

			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				System.out.println(Messages.getString("repcli.removing_pub_db"));
				PublicationDelegate.removePubDB(mgmtsvrfile, dbid);
			}
		} else if (line.hasOption("gettablesfornewpub")
				&& line.hasOption("repsvrfile") && line.hasOption("pubdbid")) {
			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			String _pubdbid = line.getOptionValue("pubdbid");
			long dbid = -1;
			try {
				dbid = Long.parseLong(_pubdbid);
			} catch (NumberFormatException numberFormatException) {
				System.err.println(Messages.getMessage(
						"repcli.invalid_pubdb_id", new Object[] { _pubdbid }));
				System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
			}
			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				System.out.println(Messages.getString("repcli.fetching_tab_view"));
				PublicationDelegate.printTablesAndViewsForCreatePublication(mgmtsvrfile, dbid);
			}
			return;
		} else if (line.hasOption("createpub")
				&& line.hasOption("repsvrfile") && line.hasOption("pubdbid") && line.hasOption("reptype")) {
			/*
			 * Create publication
			 */
			String pubName = line.getOptionValue("createpub");
			// The publication name is the value of -createpub itself. -pubdbid must be a long and
			// -reptype must be t or s, case ignored.
			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			String pubdbid = line.getOptionValue("pubdbid");
			long dbid = -1;
			try {
				dbid = Long.parseLong(pubdbid);
			} catch (NumberFormatException numberFormatException) {
				System.err.println(Messages.getMessage(
						"repcli.invalid_pubdb_id", new Object[] { pubdbid }));
				System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
			}
			String repType = line.getOptionValue("reptype");
			
			if (!repType.equalsIgnoreCase("t") && !repType.equalsIgnoreCase("s")) {
				System.err.println(Messages.getMessage(
						"repcli.invalid_reptype", new Object[] { repType }));
				System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
			}
			String repGroupType = null;
			
			// The replication group is not given by the user but requested from the server for
			// this database id. Remote failures and other replication failures exit with their own
			// codes.
			try {
				repGroupType = PublicationDelegate.getPubDBRepGroup(mgmtsvrfile, dbid);
			} catch (RemoteException ex) {
				System.err.println("Error: Remote Exception:" + ex.getMessage());
				System.exit(ERROR_CODES.REMOTE_EXCEPTION.getCode());
			} catch (RepException re) {
				System.err.println("Error: " + re.getMessage());
				System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
			}

			// A group code other than MMR or SMR, including a null reply, is reported with the
			// database id and exits. Calling equalsIgnoreCase on the constant side keeps a null
			// reply from throwing.
			if (!RepConstants.REPLICATION_GROUP.MMR.getChar().equalsIgnoreCase(repGroupType) && !RepConstants.REPLICATION_GROUP.SMR.getChar().equalsIgnoreCase(repGroupType)){
				System.err.println(Messages.getMessage("repcli.invalid_dbid_rep_group", new Object[] {repGroupType, String.valueOf(pubdbid)}));
				System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
			}
			
			/*
			 * For MMR database, snapshot replication type is not applicable. Likewise, views and allviews are not applicable.
			 */
			if (repGroupType.equalsIgnoreCase(RepConstants.REPLICATION_GROUP.MMR.getChar())) {
				if(repType.equalsIgnoreCase("s")) {
					System.err.println(Messages.getMessage("repcli.mmr_invalid_reptype_value_createpub", new Object[] { String.valueOf(dbid) }));
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
				}
				if(line.hasOption("views") || line.hasOption("allviews")) {
					System.err.println(Messages.getMessage("repcli.mmr_views_allviews_createpub", new Object[] { String.valueOf(dbid) }));
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
				}
			}
			
			// validateCreatePubOrAddTablesOptions checks which table and view switches fit the
			// replication type and prints its own message, so a false result only needs the exit
			// here.
			if(!validateCreatePubOrAddTablesOptions(line, repType)) {
				System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
			}
			
			/*
			 * Conflict resolution options are not allowed for an SMR database.
			 */
			if ((line.hasOption("conflictresolution")
					|| line.hasOption("standbyconflictresolution"))
					|| line.hasOption("defaultconflictresolution")
					|| line.hasOption("defaultstandbyconflictresolution")) {
				if(repGroupType.equalsIgnoreCase(RepConstants.REPLICATION_GROUP.SMR.getChar())) {
					System.err.println(Messages.getMessage("repcli.mmr_conf_res_strategies_in_smr_invalid" ,new Object[] {String.valueOf(dbid)}));
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
				}
			}
			
			// tablesOrSchemas holds table names with -tables, or schema names with -alltables;
			// allTables tells the two apart. A bare -alltables leaves the array empty.
			String[] tablesOrSchemas = new String[0];
			boolean allTables = false;
			
			if (line.hasOption("tables")) {
				tablesOrSchemas = filterInvalidArrayElements(line.getOptionValues("tables"));
			} else if (line.hasOption("alltables")) {
				allTables = true;
				// If alltables switch is specified with schemas
				if(line.getOptionValues("alltables") != null){
					tablesOrSchemas = filterInvalidArrayElements(line.getOptionValues("alltables"));
				}
			}
			
			// -skipTableValidation is refused together with -alltables, so it is passed on only
			// with an explicit table list.
			boolean skipTableValidation = line.hasOption("skipTableValidation");
			if (allTables && skipTableValidation) {
				System.err.println(Messages.getMessage("repcli.options_coexist_notallowed",
						new Object[] { "-skipTableValidation", "allTables" }));
				System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
			}
	
			
			String[] tablesfilterclause = null;
			String[] viewsfilterclause = null;
			
			String[] conflictResolutions = new String[0];
			String[] standbyConflictResolutions = new String[0];
			
			// Defaults used when the default-strategy switches are absent: EARLIEST_TIMSTAMP for
			// the primary strategy and MANUAL for the standby one.
			Conflict.RESOLUTION_STRATEGY defaultConflictResolution = Conflict.RESOLUTION_STRATEGY.EARLIEST_TIMSTAMP;
			Conflict.RESOLUTION_STRATEGY defaultStandbyConflictResolution = Conflict.RESOLUTION_STRATEGY.MANUAL;
			
			// Table filter clauses are read only when tables were selected; the validator has
			// already refused them otherwise.
			if (((line.hasOption("tables") || line.hasOption("alltables")) && line.hasOption("tablesfilterclause"))) {
					tablesfilterclause = line.getOptionValues("tablesfilterclause");
			}
			
			if (line.hasOption("conflictresolution")) {
				conflictResolutions = line.getOptionValues("conflictresolution");
			}
			
			if (line.hasOption("standbyconflictresolution")) {
				standbyConflictResolutions = line.getOptionValues("standbyconflictresolution");
			}
			
			//Default conflict resolution strategies
			if (line.hasOption("defaultconflictresolution")) {
				String conflictResolution = line.getOptionValue("defaultconflictresolution");
				validateDefaultConflictResolution (conflictResolution, "-defaultconflictresolution");
				defaultConflictResolution = Conflict.RESOLUTION_STRATEGY.getResolutionStrategyByCode(conflictResolution);
			}
			if (line.hasOption("defaultstandbyconflictresolution")) {
				String conflictResolution = line.getOptionValue("defaultstandbyconflictresolution");
				validateDefaultConflictResolution (conflictResolution, "-defaultstandbyconflictresolution");
				defaultStandbyConflictResolution = Conflict.RESOLUTION_STRATEGY.getResolutionStrategyByCode(conflictResolution);
			}
			
			//addition of view.
			String[] viewsOrSchemas = new String[0];
			
			boolean allViews = false;
			
			// Views are collected only for type s. For type t the validator has already refused
			// every view switch, so the arrays stay empty and allViews stays false.
			if("s".equalsIgnoreCase(repType)){
				if (line.hasOption("views")) {
					viewsOrSchemas = filterInvalidArrayElements(line.getOptionValues("views"));
				} else if (line.hasOption("allviews")) {
					allViews = true;
					// If allviews switch is specified with schemas
					if(line.getOptionValues("allviews") != null) {
						viewsOrSchemas = filterInvalidArrayElements(line.getOptionValues("allviews"));
					}
				}
				
				if (
						((line.hasOption("views") || line.hasOption("allviews")) 
								&& line.hasOption("viewsfilterclause"))
						) {
					viewsfilterclause = line.getOptionValues("viewsfilterclause");
				}
			}
		
			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				System.out.println(Messages.getString("repcli.creating_pub"));
				PublicationDelegate.createPublication(mgmtsvrfile, dbid, pubName, repType,
						tablesOrSchemas, allTables, tablesfilterclause,
						defaultConflictResolution, defaultStandbyConflictResolution,
						conflictResolutions, standbyConflictResolutions,
						viewsOrSchemas, allViews, viewsfilterclause, repGroupType, skipTableValidation);
				}
		} else if (line.hasOption("addtablesintopub")
				&& line.hasOption("repsvrfile")
				&& (line.hasOption("tables") || line.hasOption("views")
						|| line.hasOption("alltables") || line.hasOption("allviews"))) {
			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			String[] tablesfilterclause = null;
			String[] enableFiltersValues = null;
			
			String[] views;
			String[] viewsfilterclause;

			String[] conflictResolutions;
			String[] backupConflictResolutions;
			
			views = null;
			viewsfilterclause = null;
			
			conflictResolutions = new String[0];
			backupConflictResolutions = new String[0];
			
			String repSvrFile = line.getOptionValue("repsvrfile");
			String pubName = line.getOptionValue("addtablesintopub");
		
			//fetch the publication details.
			PublicationNode pubNode = getPublicationNode(repSvrFile, pubName);
			// Publication details come from the server, and the node's replication type and group
			// drive the checks below. A null node, which getPublicationNode returns only when the
			// server file is not accepted, ends the command without a message.
			if (pubNode == null) {
				return;
			}
			String repType = pubNode.getRepType();
			RepConstants.REPLICATION_GROUP repGroup = pubNode.getRepGroup();
			
			// repTypeDetailed only labels the type in the progress message; any type other than s
			// or t prints an empty label.
			String repTypeDetailed = "";
			if ("s".equalsIgnoreCase(repType)) {
				repTypeDetailed = "S - Snapshot";
			} else if ("t".equalsIgnoreCase(repType)) {
				repTypeDetailed = "T - Transactional";
			}
			
			System.out.println(Messages.getMessage("repcli.addtablesintopub_pubname", new Object[]{pubName, repTypeDetailed}));
			
			if (RepConstants.REPLICATION_GROUP.MMR.equals(repGroup)) {
				/*
				 * For MMR database, snapshot replication type is not applicable. Likewise, views and allviews are not applicable.
				 */
				if (repType.equalsIgnoreCase("s")) {
					System.err.println(Messages.getMessage("repcli.mmr_reptype_value_addtablestopub", new Object[] { pubName }));
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
				}
				if (line.hasOption("views") || line.hasOption("allviews")) {
					System.err.println(Messages.getMessage("repcli.mmr_views_allviews_addtablestopub",new Object[] { pubName }));
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
				}
			}

			if(!validateCreatePubOrAddTablesOptions(line, repType)) {
				System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
			}
			
			// Unlike addpubdb, the initial snapshot defaults to true here. A bare switch also
			// means true, and a value other than true or false returns without adding tables.
			boolean initialSnapshot = true;
			if (line.hasOption("initialsnapshot")) {
				if (line.getOptionValue("initialsnapshot") == null) {
					initialSnapshot = true;
				} else if ((line.getOptionValue("initialsnapshot")
						.equalsIgnoreCase("true"))
						|| (line.getOptionValue("initialsnapshot")
								.equalsIgnoreCase("false"))) {
					initialSnapshot = Boolean
							.parseBoolean(line.getOptionValue("initialsnapshot"));
				} else {
					System.err.println("The valid value for the switch "
							+ "initialsnapshot can be true or false.");
					return;
				}
			}
			// -replicatetableschema must be true or false and defaults to true when absent.
			boolean replicateTableSchema = true;
			if (line.hasOption("replicatetableschema")) {
				String replicateTableSchemaValue = line
						.getOptionValue("replicatetableschema");
				if (replicateTableSchemaValue.equalsIgnoreCase("true")
						|| replicateTableSchemaValue.equalsIgnoreCase("false")) {
				} else {
					System.err.println("The valid value for the switch "
							+ "replicatetableschema can be true or false.");
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
				}
				replicateTableSchema = Boolean
						.valueOf(replicateTableSchemaValue);
			}
			
			/*
			 * Conflict resolution options are not allowed for an SMR publication.
			 */
			if ((line.hasOption("conflictresolution")
					|| line.hasOption("standbyconflictresolution"))
					|| line.hasOption("defaultconflictresolution")
					|| line.hasOption("defaultstandbyconflictresolution")) {
				if(RepConstants.REPLICATION_GROUP.SMR.equals(repGroup)) {
					System.err.println(Messages.getMessage("repcli.mmr_conf_res_strategies_in_smr_invalid_addtablesintopub" ,new Object[] {pubName}));
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
				}
			}
			
			Conflict.RESOLUTION_STRATEGY defaultConflictResolution = Conflict.RESOLUTION_STRATEGY.EARLIEST_TIMSTAMP;
			Conflict.RESOLUTION_STRATEGY defaultStandbyConflictResolution = Conflict.RESOLUTION_STRATEGY.MANUAL;
			
			if (line.hasOption("conflictresolution")) {
				conflictResolutions = line
						.getOptionValues("conflictresolution");
			}
			
			if (line.hasOption("standbyconflictresolution")) {
				backupConflictResolutions = line
						.getOptionValues("standbyconflictresolution");
			}
			
			//Default conflict resolution strategies
					if (line.hasOption("defaultconflictresolution")) {
						String conflictResolution = line.getOptionValue("defaultconflictresolution");
						validateDefaultConflictResolution (conflictResolution, "-defaultconflictresolution");
						defaultConflictResolution = Conflict.RESOLUTION_STRATEGY.getResolutionStrategyByCode(conflictResolution);
					}
					if (line.hasOption("defaultstandbyconflictresolution")) {
						String defaultResolution = line.getOptionValue("defaultstandbyconflictresolution");
						validateDefaultConflictResolution (defaultResolution, "-defaultstandbyconflictresolution");
						defaultStandbyConflictResolution = Conflict.RESOLUTION_STRATEGY.getResolutionStrategyByCode(defaultResolution);
					}
			
			// Table selection works as in createpub: names with -tables or optional schemas with
			// -alltables, with blanks dropped and '-' values refused by
			// filterInvalidArrayElements.
			String[] tablesOrSchemas = new String[0];
			boolean allTables = false;
			
			if (line.hasOption("tables")) {
				tablesOrSchemas = filterInvalidArrayElements(line.getOptionValues("tables"));
			} else if (line.hasOption("alltables")) {
				allTables = true;
				
				// If alltables switch is specified with schemas
				if(line.getOptionValues("alltables") != null) {
					tablesOrSchemas = filterInvalidArrayElements(line.getOptionValues("alltables"));
				}
			}

			boolean skipTableValidation = line.hasOption("skipTableValidation");
			if (allTables && skipTableValidation) {
				System.err.println(Messages.getMessage("repcli.options_coexist_notallowed",
						new Object[] { "-skipTableValidation", "allTables" }));
				System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
			}
			
			// -enablefilters is considered only together with table filter clauses. Given without
			// values it exits; without -tablesfilterclause it is not read.
			if (((line.hasOption("tables") || line.hasOption("alltables"))
					&& line.hasOption("tablesfilterclause"))) {
					tablesfilterclause = line.getOptionValues("tablesfilterclause");
					if (line.hasOption("enablefilters")) {
						enableFiltersValues = line.getOptionValues("enablefilters");
							if(enableFiltersValues == null){
								System.err.println(Messages.getString("repcli.addtablestopub_enablefilers_no_values"));
								System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
							}
					}
			} 
			
			
			/*
			 * Addition of view to an existing publication.
			 */
			String[] viewsOrSchemas = new String[0];
			
				boolean allViews = false;
				// Views are read here whatever the replication type; for type t the validator
				// above has already refused every view switch.
				if(line.hasOption("views")) {
					viewsOrSchemas = filterInvalidArrayElements(line.getOptionValues("views"));
				} else if(line.hasOption("allviews")){
					allViews = true;
					// if allviews option is provided with schemas
					if( line.getOptionValues("allviews") != null){
						viewsOrSchemas = filterInvalidArrayElements(line.getOptionValues("allviews"));
					}
				}
				
					if (
							((line.hasOption("views") || line.hasOption("allviews")) 
									&& line.hasOption("viewsfilterclause"))
							) {
						viewsfilterclause = line.getOptionValues("viewsfilterclause");
					}
			
			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				System.out.println(Messages.getMessage("repcli.adding_pub_tabs",new Object[]{pubName}));
				PublicationDelegate.addTablestoPublication(mgmtsvrfile, pubName, tablesOrSchemas,
							allTables, viewsOrSchemas, allViews, tablesfilterclause,
							viewsfilterclause, enableFiltersValues, defaultConflictResolution, 
							defaultStandbyConflictResolution, conflictResolutions, backupConflictResolutions,
							replicateTableSchema, initialSnapshot, skipTableValidation);
			}
		} else if (line.hasOption("removetablesfrompub")
				&& line.hasOption("repsvrfile")
				&& (line.hasOption("tables") || line.hasOption("views"))) {
			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			String[] tables, views, tablesViews;
			tablesViews = null;
			tables = views = null;
			String pubName = line.getOptionValue("removetablesfrompub");
			String removeMsg = Messages.getMessage("repcli.removing_pub_tabs",new Object[]{pubName});
			
			if(line.hasOption("tables")) {
				tables = line.getOptionValues("tables"); 
			} 
			
			if(line.hasOption("views")) {
				views = line.getOptionValues("views");
			} 
			// Tables and views travel in one array, tables first, with two flags telling the
			// delegate which kinds are present. Example: -tables s.t1 -views s.v1 gives [s.t1,
			// s.v1] with both flags true and the combined message; views alone switch to the
			// views-only message.
			if((tables != null) && (views != null)){
				tablesViews = new String[tables.length + views.length];
				System.arraycopy(tables, 0, tablesViews, 0, tables.length);
				System.arraycopy(views, 0, tablesViews, tables.length, views.length);
				removeMsg = Messages.getMessage("repcli.removing_pub_tabs_views",new Object[]{pubName});
			} else {
				if(tables != null){
					tablesViews = tables;
				}else {
					tablesViews = views;
					removeMsg = Messages.getMessage("repcli.removing_pub_views",new Object[]{pubName});
				}
			}
			
			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				System.out.println(removeMsg);
				PublicationDelegate.removeTablesFromPublication(mgmtsvrfile, pubName,
						tablesViews, tables != null, views != null);
			}
			
		} else if (line.hasOption("cleanrephistory") && line.hasOption("repsvrfile")) {
			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				System.out.println(Messages
						.getString("repcli.removing_allpub_rep_hist"));
				PublicationDelegate.cleanupAllRepHistory(mgmtsvrfile);
			}
		} else if (line.hasOption("cleanrephistoryforpub")
				&& line.hasOption("repsvrfile")) {
			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			String pubName = line.getOptionValue("cleanrephistoryforpub");
			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				System.out.println(
						Messages.getString("repcli.removing_pub_rep_hist"));
				PublicationDelegate.cleanupPubRepHistory(mgmtsvrfile, pubName);
			}
		} else if (line.hasOption("cleanshadowhistforpub")
				&& line.hasOption("repsvrfile")) {
			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			String pubName = line.getOptionValue("cleanshadowhistforpub");
			// -mmrdbid is passed as raw text, a comma-separated id list in the usage line, or null
			// when absent.
			String pubDBIDs = null;
			if(line.hasOption("mmrdbid")){
				pubDBIDs = line.getOptionValue("mmrdbid");
			}
			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				System.out.println(
						Messages.getString("repcli.removing_shadow_tx_hist"));
				PublicationDelegate.cleanupShadowTablebHistory(mgmtsvrfile, pubName, pubDBIDs);
			}
		} else if (line.hasOption("validatepubs") && line.hasOption("repsvrfile")
				&& line.hasOption("pubdbid")) {
			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			String _pubdbid = line.getOptionValue("pubdbid");
			// The literal group type B is passed for validation here, and the single-publication
			// branch below passes it too.
			String repGroupType = "B";
			long dbid = -1;
			try {
				dbid = Long.parseLong(_pubdbid);
			} catch (NumberFormatException numberFormatException) {
				System.err.println(Messages.getMessage(
						"repcli.invalid_pubdb_id", new Object[] { _pubdbid }));
				System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
			}
			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				System.out.println(Messages.getString("repcli.validating_allpub"));
				PublicationDelegate.validateAllPublications(mgmtsvrfile, dbid, repGroupType);
			}
		} else if (line.hasOption("validatepub")
				&& line.hasOption("repsvrfile")) {
			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			String pubName = line.getOptionValue("validatepub");
			String repGroupType = "B";
			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				System.out.println(
						Messages.getMessage("repcli.validating_pub",
								new Object[] { pubName }));
				PublicationDelegate.validatePublication(mgmtsvrfile, pubName, repGroupType);
			}
		} else if (line.hasOption("addsubdb") && line.hasOption("repsvrfile")
				&& line.hasOption("dbtype") && line.hasOption("dbhost")
				&& line.hasOption("dbport") && line.hasOption("dbuser")
				&& line.hasOption("database")) {
			// Password handling matches addpubdb: the plain password goes to
			// authenticateDBArguments and the encrypted form to addSubscriptionDB.
			String dbpassword = null;
			String dbEncPassword = null;
			// Changeset log mode is not applicable to a subscription.
			if (line.hasOption("changesetlogmode")) {
				System.err
						.println(Messages.getMessage("repcli.command_option_not_applicable",
								new Object[] { "changesetlogmode", "addsubdb" }));
				System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
			}
			if (line.hasOption("dbsimplepassword")) {
				dbpassword = line.getOptionValue("dbsimplepassword");
				dbEncPassword = DESEncrypter.getInstance().encrypt(dbpassword);
			} else if(line.hasOption("dbpassword")||line.hasOption("dbpassfile")){
				if (line.hasOption("dbpassword") && line.hasOption("dbpassfile")) {
					System.err.println(
							Messages.getString("repcli.invalid_pwd_file_args"));
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
				}
				if (line.hasOption("dbpassword")) {
					dbEncPassword = line.getOptionValue("dbpassword");
					try {
						dbpassword = DESDecrypter.getInstance().decrypt(
								dbEncPassword);
					} catch (RepException re) {
						System.err.println(re.getMessage());
						dbpassword = null;
					}
					if (dbpassword == null) {
						System.err.println(
								Messages.getString("repcli.pwd_decrypt_error"));
						System.exit(
								ERROR_CODES.DECRYPTION_FAILED.getCode());
					}
				} else if (line.hasOption("dbpassfile")) {
					// Read password file
					String[] passwords = Commons.readEncryptedPasswordFile
							(line.getOptionValue("dbpassfile"));
					dbEncPassword = passwords[0];
					dbpassword = passwords[1];
				}
			}
			else {
				System.err.println(
						Messages.getString("repcli.invalid_pwd_file_args"));
				System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
			}
			boolean suppressID = false;
			if (line.hasOption("suppressId"))
			{
				suppressID = true;
			}

			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			String dbtype = line.getOptionValue("dbtype");
			String dbhost = line.getOptionValue("dbhost");
			String dbport = line.getOptionValue("dbport");
			String dbuser = line.getOptionValue("dbuser");
			String database = line.getOptionValue("database");
			String urlOptions = line.getOptionValue("urloptions");

			if (!isValidOraConnectionType(line)) {
				System.out.println(Messages
						.getString("repcli.invalid_ora_connection_type"));
				System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
			}

			if (Commons.authenticateDBArguments(mgmtsvrfile, dbtype, dbhost,
					dbuser, dbport, dbpassword, database)) {

				System.out.println(Messages.getString("repcli.adding_sub_db"));
				// The SSL rewrite applies only to enterprisedb and postgresql URL options, as in
				// addpubdb.
				if (urlOptions != null && urlOptions.contains("ssl=true")
						&& (dbtype.equalsIgnoreCase("enterprisedb")
								|| dbtype.equalsIgnoreCase("postgresql"))) {
					urlOptions = Utility.setPGSSLEnvInSSLConnParameters(urlOptions);
				}
				SubscriptionDelegate.addSubscriptionDB(mgmtsvrfile, dbhost, dbport, dbuser,
						dbEncPassword, database, dbtype, isOraServiceNameSelected(line),
						urlOptions, suppressID);
			}
		} else if (line.hasOption("printmdndbid")
				&& line.hasOption("repsvrfile")) {
			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				System.out.println(Messages
						.getString("repcli.print_mdn_db_id"));
				PublicationDelegate.printMDNDBId(mgmtsvrfile);
			}
		} else if (line.hasOption("printcontrollerdbid")
				&& line.hasOption("repsvrfile")) {
			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				System.out.println(Messages
						.getString("repcli.print_controller_db_id"));
				PublicationDelegate.printControllerDBId(mgmtsvrfile);
			}
		} else if (line.hasOption("printsubdbids")
				&& line.hasOption("repsvrfile")) {
			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				System.out.println(
						Messages.getString("repcli.print_sub_db_ids"));
				SubscriptionDelegate.printSubDBIds(mgmtsvrfile);
			}
		} else if (line.hasOption("printsubdbidsdetails")
				&& line.hasOption("repsvrfile")) {
			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				System.out.println(
						Messages.getString("repcli.print_sub_db_iddetails"));
				SubscriptionDelegate.printSubDBIdsDetails(mgmtsvrfile);
			}
		} else if (line.hasOption("removesubdb")
				&& line.hasOption("repsvrfile") && line.hasOption("subdbid")) {
			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			String _subdbid = line.getOptionValue("subdbid");
			long dbid = -1;
			try {
				dbid = Long.parseLong(_subdbid);
			} catch (NumberFormatException numberFormatException) {
				System.err.println(Messages.getMessage(
						"repcli.invalid_subdb_id", new Object[] { _subdbid }));
				System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
			}

			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				System.out.println(Messages.getString("repcli.removing_sub_db"));
				SubscriptionDelegate.removeSubDB(mgmtsvrfile, dbid);
			}
		} else if(line.hasOption("printpubfilterslist") && line.hasOption("repsvrfile")){
			// The value of -printpubfilterslist is the publication name, and -suppressId is passed
			// on only as a flag.
			boolean suppressId = false;
			if (line.hasOption("suppressId"))
			{
				suppressId = true;
			}
			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			String pubName = line.getOptionValue("printpubfilterslist");
			
			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				System.out.println(Messages.getString("repcli.printing_pubs"));
				PublicationDelegate.printPubFilterList(mgmtsvrfile, pubName, suppressId);
			}
		
		} else if (line.hasOption("printpublist") && line.hasOption("repsvrfile")) {
			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			// dbid stays null without -pubdbid, and the listing call receives it that way; a given
			// id must parse as a long.
			Long dbid = null;
			boolean printPubId = false;
			if (line.hasOption("pubdbid")) {
				String _pubdbid = line.getOptionValue("pubdbid");
				try {
					dbid = new Long(_pubdbid);
				} catch (NumberFormatException numberFormatException) {
					System.err.println(Messages.getMessage("repcli.invalid_pubdb_id", new Object[] { _pubdbid }));
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
				}
			}
			if (line.hasOption("printpubid")){
				printPubId = true;
			}
			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				System.out.println(Messages.getString("repcli.printing_pubs"));
				PublicationDelegate.printPubList(mgmtsvrfile, dbid, true, printPubId);
			}
		} else if (line.hasOption("printsublist") && line.hasOption("repsvrfile")
				&& line.hasOption("subdbid")) {
			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			String _subdbid = line.getOptionValue("subdbid");
			long dbid = -1;
			try {
				dbid = Long.parseLong(_subdbid);
			} catch (NumberFormatException numberFormatException) {
				System.err.println(Messages.getMessage("repcli.invalid_subdb_id", new String[] {  String.valueOf(_subdbid) }));
				System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
			}
			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				System.out.println(Messages.getString("repcli.printing_subs"));
				SubscriptionDelegate.printSubList(mgmtsvrfile, dbid);
			}
		} else if (line.hasOption("createsub")
				&& (line.hasOption("repsvrfile")
						|| line.hasOption("subsvrfile"))
				&& line.hasOption("subdbid")
				&& line.hasOption("pubsvrfile")
				&& line.hasOption("pubname")) {
			// As in updatesub, -subsvrfile wins over -repsvrfile for the subscription server file.
			// Here both that file and -pubsvrfile must pass authentication before anything is
			// created.
			String mgmtsvrfile = line.getOptionValue("subsvrfile");
            if (mgmtsvrfile == null)
            {
                mgmtsvrfile = line.getOptionValue("repsvrfile");
            }
			String pubmgmtsvrfile = line.getOptionValue("pubsvrfile");
			String pubName = line.getOptionValue("pubname");
			String subName = line.getOptionValue("createsub");
			String _subdbid = line.getOptionValue("subdbid");
			// The subscription database id must parse as a long; otherwise the run exits with
			// INVALID_COMMAND.
			long dbid = -1;
			try {
				dbid = Long.parseLong(_subdbid);
			} catch (NumberFormatException numberFormatException) {
				System.err.println(Messages.getMessage("repcli.invalid_subdb_id", new Object[] {  _subdbid }));
				System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
			}
			// -filterrule is optional but, when given, must not be empty; its text is passed on
			// unparsed.
			String rule = null;
			if(line.hasOption("filterrule")){
					rule = line.getOptionValue("filterrule");
					
					if(rule ==null || rule.isEmpty()){
						System.err.println("The valid value for the switch "
							+ "filterrule can be comma separated id(s) of publication table filters.");
						System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
					}
			}
			
			String customColumnMapping = null;
			
			// Column mappings come from -customcolmap or -customcolmapfile, not both. The file
			// form is turned into the same name=type;name=type text by
			// convertCustomMapPropertiesToString.
			if(line.hasOption("customcolmap") && line.hasOption("customcolmapfile")){
				System.err.println(Messages.getMessage("repcli.options_coexist_notallowed",
						new Object[] { "-customcolmap", "customcolmapfile" }));
				System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
			}

			if (line.hasOption("customcolmap")) {
				customColumnMapping = line.getOptionValue("customcolmap");
				if (customColumnMapping == null || customColumnMapping.isEmpty()) {
					System.err.println(Messages.getString("repcli.invalid_custom_col_map_value"));
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
				}

			}

			String customColMappinFile = null;
			if (line.hasOption("customcolmapfile")) {
				customColMappinFile = line.getOptionValue("customcolmapfile");
				if (customColMappinFile == null || customColMappinFile.isEmpty()) {
					System.err.println(
							Messages.getString("repcli.invalid_custom_col_map_file_value"));
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
				}
				customColumnMapping = convertCustomMapPropertiesToString(customColMappinFile);
			}

			// Whatever its source, the mapping text is split on ';' and each entry is checked by
			// checkValidityOfCustomColumnTypeMappingArray, which exits on a bad entry.
			if (customColumnMapping != null && !customColumnMapping.isEmpty()) {
				checkValidityOfCustomColumnTypeMappingArray(customColumnMapping.split(";"));
			}
			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)
					&& Commons.authenticateRepSvrFileContents(pubmgmtsvrfile)) {
				System.out.println(Messages.getString("repcli.creating_sub"));
				SubscriptionDelegate.createSubscription(mgmtsvrfile, pubmgmtsvrfile,
						pubName, dbid, subName, rule, customColumnMapping);
			}
		} else if (line.hasOption("dosnapshot") && line.hasOption("repsvrfile")) {
			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			String subName = line.getOptionValue("dosnapshot");

			boolean suppressVersionInfo = false;
			if (line.hasOption("suppressVersionInfo")) {
				suppressVersionInfo = true;
			}

			// The snapshot output switch is validated as in addpubdb but needs no other switch
			// here; it defaults to true.
			String verboseSnapshotOutput = "true";
			boolean verboseSnapshotOutputSwitch = line
					.hasOption("verboseSnapshotOutput");

			if (verboseSnapshotOutputSwitch) {
				verboseSnapshotOutput = line
						.getOptionValue("verboseSnapshotOutput");
				if (verboseSnapshotOutput.equalsIgnoreCase("true")
						|| verboseSnapshotOutput.equalsIgnoreCase("false")) {
				} else {
					System.err.println("The valid value for the switch "
							+ "verboseSnapshotOutput can be true or false.");
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
				}
			}

			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				System.out.println(Messages.getString("repcli.performing_snapshot"));
				SubscriptionDelegate.doSnapshot(mgmtsvrfile, subName, suppressVersionInfo, Boolean.valueOf(verboseSnapshotOutput));
			}
		} else if (line.hasOption("dommrsnapshot") && line.hasOption("repsvrfile") && line.hasOption("pubhostdbid")) {
			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			String pubName = line.getOptionValue("dommrsnapshot");
			String _pubHostDbID = line.getOptionValue("pubhostdbid");
			String verboseSnapshotOutput = "true";
			boolean verboseSnapshotOutputSwitch = line
					.hasOption("verboseSnapshotOutput");

			if (verboseSnapshotOutputSwitch) {
				verboseSnapshotOutput = line
						.getOptionValue("verboseSnapshotOutput");
				if (verboseSnapshotOutput.equalsIgnoreCase("true")
						|| verboseSnapshotOutput.equalsIgnoreCase("false")) {
				} else {
					System.err.println("The valid value for the switch "
							+ "verboseSnapshotOutput can be true or false.");
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
				}
			}
			// The host database id is parsed as an int, and a value that does not parse exits with
			// INVALID_COMMAND.
			int pubHostID = -1;
			try {
				pubHostID = Integer.parseInt(_pubHostDbID);
			} catch (NumberFormatException numberFormatException) {
				System.err.println(Messages.getMessage("repcli.invalid_pub_host_db_id", new Object[] { _pubHostDbID }));
				System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
			}

			boolean suppressVersionInfo = false;
			if (line.hasOption("suppressVersionInfo")) {
				suppressVersionInfo = true;
			}
			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				System.out.println(Messages.getString("repcli.performing_snapshot"));
				PublicationDelegate.doMMRSnapshot(mgmtsvrfile, pubName, pubHostID, suppressVersionInfo, Boolean.valueOf(verboseSnapshotOutput));
			}
		} else if (line.hasOption("replicateddl")
				&& line.hasOption("repsvrfile") && line.hasOption("table")
				&& line.hasOption("ddlscriptfile")) {
			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			String pubName = line.getOptionValue("replicateddl");
			String tableName = line.getOptionValue("table");
			// The script file path is passed through without being opened here, and no progress
			// message is printed before the call.
			String scriptFilePath =  line.getOptionValue("ddlscriptfile");
			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				PublicationDelegate.replicateDDL(mgmtsvrfile, pubName, tableName, scriptFilePath);
			}
		} else if (line.hasOption("dosynchronize")
				&& line.hasOption("repsvrfile")) {
			
			String mgmtsvrfile =line.getOptionValue("repsvrfile");
			String subName = line.getOptionValue("dosynchronize");
			
			// The value of -dosynchronize is a subscription name for group S or a publication name
			// for MMR; -repgrouptype decides which delegate synchronizes.
			String repGroupType = "S"; // default
            
			if (line.hasOption("repgrouptype")) {
				repGroupType = line.getOptionValue("repgrouptype");
				if (!(repGroupType
						.equalsIgnoreCase(RepConstants.REPLICATION_GROUP.MMR.getChar())
						|| repGroupType
								.equalsIgnoreCase(RepConstants.REPLICATION_GROUP.SMR.getChar()))) {
					System.err.println(
							Messages.getString("repcli.valid_rep_group_option"));
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
				}
			}
			
			// -wait gives whole seconds to pause after authentication and before the call. 0, a
			// negative value or an absent switch means no pause. Example: -wait 3 sleeps 3000 ms.
			int waitTime = 0;
			if (line.hasOption("wait")) {
				try {
					waitTime = Integer.parseInt(line.getOptionValue("wait"));
				} catch (NumberFormatException numberFormatException) {
					System.err.println("Invalid time mentioned with wait switch: " + line.getOptionValue("wait"));
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
				}
			}
			
			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				System.out.println(Messages.getString("repcli.performing_sync"));
				
				if (waitTime > 0) {
					sleep(waitTime);
				}
				
				if (repGroupType.equalsIgnoreCase(RepConstants.REPLICATION_GROUP.MMR.getChar())) {
					PublicationDelegate.doMMRSynchronize(
							mgmtsvrfile, subName);
				} else {
					SubscriptionDelegate.doSynchronize(
							mgmtsvrfile, subName);
				}
			}
		} else if (line.hasOption("removepub") && line.hasOption("repsvrfile")) {
			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			// Multiple publications can be specified.
			String[] pubNames = line.getOptionValues("removepub");
			String repGroupType = "S"; //default value
			// useForce follows the -force flag, and the group type defaults to S and must be a
			// valid code when given.
			boolean useForce = false;
			if (line.hasOption("repgrouptype")) {
				repGroupType = line.getOptionValue("repgrouptype");
				if (!(repGroupType
						.equalsIgnoreCase(RepConstants.REPLICATION_GROUP.MMR.getChar())
						|| repGroupType
								.equalsIgnoreCase(RepConstants.REPLICATION_GROUP.SMR.getChar()))) {
					System.err.println(
							Messages.getString("repcli.valid_rep_group_option"));
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
				}
			}

			if (line.hasOption("force")) {
				useForce = true;
			}
			
			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				System.out.println(Messages.getString("repcli.removing_pub"));
				PublicationDelegate.removePublication(mgmtsvrfile, pubNames,
						repGroupType, useForce);
			}
		} else if (line.hasOption("removesub") && line.hasOption("repsvrfile")) {
			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			String subName = line.getOptionValue("removesub");

			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				System.out.println(Messages.getString("repcli.removing_sub"));
				SubscriptionDelegate.removeSubscription(mgmtsvrfile, subName);
			}
		} else if (line.hasOption("updatepubdb") && line.hasOption("repsvrfile")
				&& line.hasOption("pubdbid") && line.hasOption("dbhost")
				&& line.hasOption("dbport") && line.hasOption("dbuser")
				&& line.hasOption("database")) {
			// Password handling matches addpubdb; after that only the encrypted form is sent on,
			// and just the server file is authenticated.
			String dbpassword = null;
			String dbEncPassword = null;

			if (line.hasOption("dbsimplepassword")) {
				dbpassword = line.getOptionValue("dbsimplepassword");
				dbEncPassword = DESEncrypter.getInstance().encrypt(dbpassword);
			} else if(line.hasOption("dbpassword")||line.hasOption("dbpassfile")){
				if (line.hasOption("dbpassword") && line.hasOption("dbpassfile")) {
					System.err.println(
							Messages.getString("repcli.invalid_pwd_file_args"));
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
				}
				if (line.hasOption("dbpassword")) {
					dbEncPassword = line.getOptionValue("dbpassword");
					try {
						dbpassword = DESDecrypter.getInstance().decrypt(
								dbEncPassword);
					} catch (RepException re) {
						System.err.println(re.getMessage());
						dbpassword = null;
					}
					if (dbpassword == null) {
						System.err.println(
								Messages.getString("repcli.pwd_decrypt_error"));
						System.exit(
								ERROR_CODES.DECRYPTION_FAILED.getCode());
					}
				} else if (line.hasOption("dbpassfile")) {
					// Read password file
					String[] passwords = Commons.readEncryptedPasswordFile
							(line.getOptionValue("dbpassfile"));
					dbEncPassword = passwords[0];
					dbpassword = passwords[1];
				}
			}
			else {
				System.err.println(
						Messages.getString("repcli.invalid_pwd_file_args"));
				System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
			}

			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			String _pubdbid = line.getOptionValue("pubdbid");
			String dbhost = line.getOptionValue("dbhost");
			String dbport = line.getOptionValue("dbport");
			String dbuser = line.getOptionValue("dbuser");
			String database = line.getOptionValue("database");
			String urlOptions = line.getOptionValue("urloptions");

			// Node priority is an int defaulting to 0; a given value must parse and lie in 0 to
			// 10. Example: -nodepriority 11 exits with the range message.
			int nodePriority = 0; // default value
			long dbid = -1;
			if (line.hasOption("nodepriority")) {
				try {
					nodePriority = Integer.parseInt(line.getOptionValue("nodepriority"));
				} catch (NumberFormatException numberFormatException) {
					System.err.println(Messages.getMessage(
							"repcli.invalid_node_priority", new Object[] { line.getOptionValue("nodepriority") }));
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
				}

			}
			if(nodePriority != 0){
				if (nodePriority < 0 || nodePriority > 10){

					System.err.println(Messages
							.getString("repcli.node_priority_range"));
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
				}
			}
			try {
				dbid = Long.parseLong(_pubdbid);
			} catch (NumberFormatException numberFormatException) {
				System.err.println(Messages.getMessage(
						"repcli.invalid_pubdb_id", new Object[] { _pubdbid }));
				System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
			}
			
			if(!isValidOraConnectionType(line)) {
				System.out.println(Messages.getString("repcli.invalid_ora_connection_type"));
				System.exit(	ERROR_CODES.INVALID_COMMAND.getCode());
			}
			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				System.out.println("Updating publication database ...");
				// Here URL options containing ssl=true are rewritten whatever the database type.
				if(urlOptions != null && urlOptions.contains("ssl=true")) {
					urlOptions = Utility.setPGSSLEnvInSSLConnParameters(urlOptions);
				}
				PublicationDelegate.updatePublicationDB(mgmtsvrfile, dbid, dbhost, dbport, database, dbuser, dbEncPassword, isOraServiceNameSelected(line), nodePriority, urlOptions);
			}
		} else if (line.hasOption("updatesubdb") && line.hasOption("repsvrfile")
				&& line.hasOption("subdbid") && line.hasOption("dbhost")
				&& line.hasOption("dbport") && line.hasOption("dbuser")
				&& line.hasOption("database")) {
			// Handling of the password, id, connection type and SSL follows updatepubdb, with
			// -subdbid as the id.
			String dbpassword = null;
			String dbEncPassword = null;

			if (line.hasOption("dbsimplepassword")) {
				dbpassword = line.getOptionValue("dbsimplepassword");
				dbEncPassword = DESEncrypter.getInstance().encrypt(dbpassword);
			} else if(line.hasOption("dbpassword")||line.hasOption("dbpassfile")){
				if (line.hasOption("dbpassword") && line.hasOption("dbpassfile")) {
					System.err.println(Messages.getString("repcli.invalid_pwd_file_args"));
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
				}
				if (line.hasOption("dbpassword")) {
					dbEncPassword = line.getOptionValue("dbpassword");
					try {
						dbpassword = DESDecrypter.getInstance().decrypt(dbEncPassword);
					} catch (RepException re) {
						System.err.println(re.getMessage());
						dbpassword = null;
					}
					if (dbpassword == null) {
						System.err.println(Messages.getString("repcli.pwd_decrypt_error"));
						System.exit(ERROR_CODES.DECRYPTION_FAILED.getCode());
					}
				} else if (line.hasOption("dbpassfile")) {
					// Read password file
					String[] passwords = Commons.readEncryptedPasswordFile
							(line.getOptionValue("dbpassfile"));
					dbEncPassword = passwords[0];
					dbpassword = passwords[1];
				}
			}
			else {
				System.err.println(Messages.getString("repcli.invalid_pwd_file_args"));
				System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
			}

			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			String _subdbid = line.getOptionValue("subdbid");
			String dbhost = line.getOptionValue("dbhost");
			String dbport = line.getOptionValue("dbport");
			String dbuser = line.getOptionValue("dbuser");
			String database = line.getOptionValue("database");
			String urlOptions = line.getOptionValue("urloptions");
			
			long dbid = -1;
			try
			{
				dbid = Long.parseLong(_subdbid);
			}catch (NumberFormatException numberFormatException) {
				System.err.println(Messages.getMessage("repcli.invalid_subdb_id", new Object[] { _subdbid }));
				System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
			}
			
			if(!isValidOraConnectionType(line)) {
				System.out.println(Messages.getString("repcli.invalid_ora_connection_type"));
				System.exit(	ERROR_CODES.INVALID_COMMAND.getCode());
			}
			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				System.out.println(Messages.getString("repcli.updating_sub_db"));
				if (urlOptions != null && urlOptions.contains("ssl=true")) {
					urlOptions = Utility.setPGSSLEnvInSSLConnParameters(urlOptions);
				}
				SubscriptionDelegate.updateSubscriptionDB(mgmtsvrfile, dbid, dbhost, dbport, database, dbuser, dbEncPassword, isOraServiceNameSelected(line), urlOptions);
			}
		} else if(line.hasOption("printusercolmapping") && line.hasOption("repsvrfile")){
			String pubName = line.getOptionValue("printusercolmapping");
			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			// -subname narrows the mapping output to one subscription and -details asks for the
			// internal applied mapping; both are optional.
			String subName = null;
			Boolean details = false;
			if(line.hasOption("subname")){
				subName = line.getOptionValue("subname");
			}
			if(line.hasOption("details")){
				details = true;
			}
			PublicationDelegate.printUserColumnMapping(mgmtsvrfile, pubName, subName, details);
		} else if (isPublicationNodeCacheInvalidationOpeartion(line)) {
			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			String pubName = line.getOptionValue("invalidatePublicationNodeCache");
			// stopCaching follows the -stopcaching flag and is sent with the publication name to
			// the cache invalidation call.
			Boolean stopCaching = line.hasOption("stopcaching");
			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				System.out.println(Messages.getMessage("repcli.invalidate_pubnode_cache", new Object[]{pubName}));
				PublicationDelegate.invalidatePubNodeCache(mgmtsvrfile, pubName, stopCaching);
			}
		} else {
			// No branch matched the given switches, for example a command missing one of its
			// required switches, so only an error is printed.
			System.err.println(Messages
					.getString("repcli.unexpected_args_combination"));
		}
	}

	/**
	 * Fetches the publication node of the named publication from the publication service.
	 * Exits the process when the node cannot be fetched.
	 * @param repSvrFile
	 * @param pubName
	 * @return the publication node, or null if the server file could not be authenticated
	 */
    private PublicationNode getPublicationNode(String repSvrFile, String pubName) {

		PublicationNode pubNode = null;

		if (Commons.authenticateRepSvrFileContents(repSvrFile)) {
			// The server file contents supply the connection details, and
			// checkPublicationServiceAvailability is called before authenticatePubService.
			RepSvrInfo info = Commons.getServerFileContents(repSvrFile, true);
			PublicationDelegate.checkPublicationServiceAvailability(info);
			try {
				PublicationServiceProxy proxy = PublicationDelegate.authenticatePubService(info);
				// The node is fetched by id, so the name is first resolved through
				// getPublicationId. A null node exits with GENERAL_ERROR, so callers only get null
				// when the server file was not accepted.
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

		// For type t, -tables or -alltables is required but not both, and every view switch is
		// refused. For type s, tables and views may each be listed or taken in full, and at least
		// one of the four switches must appear. Any other type skips both blocks and meets only
		// the filter-clause checks.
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

		// A filter clause needs the matching selection: table clauses need -tables or -alltables,
		// and view clauses need -views or -allviews. Example: type s with only -views and
		// -tablesfilterclause fails here.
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

		// Values are trimmed and blank ones dropped, and a value starting with '-' exits with
		// INVALID_COMMAND. Example: [" s.t1 ", "", "s.t2"] becomes [s.t1, s.t2].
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
		
		// A new array is built only when something was dropped. Otherwise the caller's array is
		// returned untrimmed, so [" s.t1 "] comes back with its spaces.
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

		// An absent -oraconnectiontype is valid; when present, only sid or servicename, case
		// ignored, passes.
		boolean valid = true;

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

		// True only for servicename. sid, any other value and an absent switch all give false.
		if (line.hasOption("oraconnectiontype")) {
			String connectiontype = line.getOptionValue("oraconnectiontype");
			if ("servicename".equalsIgnoreCase(connectiontype)) {
				return true;
			}
		}
		return false;
	}

    /**
     * Checks a comma-separated list of three-letter English month abbreviations, case ignored;
     * null or empty input fails.
     */
    private boolean validateMonthsCSV(String months) {

		if (months == null || months.isEmpty()) {
			return false;
		}

		// The split also removes spaces around commas. Example: "Jan , feb,MAR" passes, while
		// "January" or "Jan,,Feb" fails because a piece is not an abbreviation.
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

    /**
     * Pauses the calling thread for secs seconds. An interruption is printed to standard output
     * and the method returns early.
     */
    private static void sleep(int secs)
	{
   	 try
   	 {
    	  // Example: secs 5 sleeps 5000 ms.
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
		return line.hasOption("invalidatePublicationNodeCache") && line.hasOption("repsvrfile"); 
	}

	/**
	 * Checks whether the value of default conflict resolution is correct; exits otherwise.
	 * @param conflictResolution
	 * @param option
	 */
    private void validateDefaultConflictResolution(String conflictResolution, String option) {
		
		// Only the codes E, L, N and M, case ignored, are accepted as defaults. C, which the
		// per-table entries allow, is refused here.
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
		
		// Reads the file as Java Properties, so each mapping is a key=value line. A load failure
		// exits with INVALID_COMMAND.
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
		
		// A file with no entries exits instead of returning empty text.
		if (!e.hasMoreElements()) {
			System.err.println(Messages.getMessage("repcli.custom_col_map_file_empty", new Object[] {colName}) );
			System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
		}
		
		while (e.hasMoreElements()) {
			colName = (String) e.nextElement();
			colType = customColTypeMappingProp.getProperty(colName);
			// Every entry needs a non-empty type; an empty value exits and names the column.
			if (colType == null || colType.equals("")) {
				System.err.println(Messages.getMessage("repcli.invalid_mapping_entry_in_file", new Object[] {colName}));
				System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
			}
			// Entries are joined as name=type with ';' between them and none after the last. The
			// order follows Properties.propertyNames, which need not match the file. Example:
			// lines a=int and b=text give a=int;b=text or b=text;a=int.
			customColMapString = customColMapString.append(colName).append("=").append(colType).append(e.hasMoreElements() ? ";" : "");
		}
		return customColMapString.toString();
	}

	
	/**
	 * Checks the validity of arrCustomColTypeMapping
	 * @param arrCustomColTypeMapping
	 */
    public static void checkValidityOfCustomColumnTypeMappingArray(String[] arrCustomColTypeMapping) {
		
		// Each entry must split on '=' into exactly two parts. Its name part may contain at most
		// one backslash-dot sequence, because the regex splits on a literal backslash followed by
		// a dot.
		for(int i = 0; i < arrCustomColTypeMapping.length; i++) {
			String[] colNameTypePair = arrCustomColTypeMapping[i].split("=");
			// Examples: c1=int passes. a=b=c gives three parts and fails. c1= loses its empty
			// trailing part, leaves one part and fails. A name with two backslash-dot sequences
			// splits into three parts and fails.
			if (colNameTypePair.length != 2 || colNameTypePair[0].split("\\\\\\.").length > 2) {
				System.err.println(Messages.getString("repcli.invalid_array_of_col_mapping"));
				System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
			}
		}
	}
}
