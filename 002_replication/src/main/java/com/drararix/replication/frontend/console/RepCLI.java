package com.drararix.replication.frontend.console;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;

/*****************************************************************************
 * Purpose     : To provide command line utility for replication services
 *
 *****************************************************************************/
public class RepCLI
{
    public static final String VERSION = "7.6.0";

    // Create the Options
    protected static final Options options = new Options();
    private String[] args = null;

    /**
     * Entry point. All work happens inside the constructor, and the process then exits with status
     * 0 once it returns. System.exit also ends any non-daemon threads still running.
     */
    public static void main(String[] args)
    {
        new RepCLI(args);
        System.exit(0);
    }

    /**
     * Registers the options and parses the given arguments. The instance has no further use once
     * this returns.
     */
    public RepCLI(String[] args)
    {
        // Stores the caller's array reference as given; it is not copied here.
        this.args = args;
        // Options must be registered before parsing, or every argument would be unrecognized. The
        // options set is static and shared, so each construction re-adds all entries into the same
        // set, and an entry with an existing name replaces the earlier one.
        createOptions();
        parse(this.args);
    }

    /**
     * Registers every option the console accepts. OptionBuilder holds its settings in static
     * fields until create() is called, so each builder-made option must have its
     * hasArg/withArgName/withDescription calls between the previous create() and its own. A setter
     * left without a create() carries over into the next option. Because the builder is shared
     * static state, nothing else may use OptionBuilder while this method runs.
     */
    protected void createOptions()
    {
        // This hasArg() stays pending in OptionBuilder's static state. The plain addOption(name,
        // boolean, description) calls that follow build their Option directly and leave that state
        // alone, so it is consumed by the next OptionBuilder.create call, which is
        // addtablesintopub. Moving or dropping it turns addtablesintopub into a flag that takes no
        // value.
        OptionBuilder.hasArg();

        options.addOption("addpubdb", false, "Adds publication database");
        options.addOption("enablefilter", false, "Enable filter");
        options.addOption("disablefilter", false, "Disable filter");
        options.addOption("updatepubdb", false, "Update publication database");
        OptionBuilder.withArgName("pubName");
        OptionBuilder.withDescription("Adds tables and views to existing publication");
        // create() picks up the hasArg() set before the flag options above, plus the name and
        // description just set, and then resets the builder for the next option.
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
        // Options keys entries by name. The argument-taking printpubfilterslist registered further
        // down replaces this flag form, so only that later definition reaches the parser.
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
        // Replaces the no-argument printpubfilterslist added earlier, so this option now requires
        // a publication name.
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
        // hasArgs() is chained into the create call instead of set beforehand. Each setter returns
        // the builder, so the order among setters before create() does not matter. removepub
        // collects any number of publication names.
        OptionBuilder.withArgName("pubName ...");
        OptionBuilder.withDescription("Removes publication");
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
        // minutely, hourly and the single-value daily option are the period choices for
        // confcleanupjob, each taking one value.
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
        // jobtype takes one value, labelled "synch | snapshot" in help. No choice list is enforced
        // at registration.
        options.addOption(OptionBuilder.create("jobtype"));
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("intervalSec");
        OptionBuilder.withDescription("Interval in seconds");
        // Despite the option name, the value is an interval in seconds.
        options.addOption(OptionBuilder.create("realtime"));
        OptionBuilder.withArgName("dailyTime");
        OptionBuilder.withDescription("Daily schedule time in hh mm");
        // Replaces the single-value daily option registered for the cleanup job above. With
        // hasArgs() the option collects every following token up to the next option, so the "hh
        // mm" form can be given as two values, e.g. -daily 14 30 yields the values "14" and "30".
        options.addOption(OptionBuilder.hasArgs().create("daily"));
        OptionBuilder.withArgName("weeklyTime");
        OptionBuilder.withDescription("Weekly schedule time");
        options.addOption(OptionBuilder.hasArgs().create("weekly"));
        OptionBuilder.withArgName("monthlyTime");
        OptionBuilder.withDescription("Monthly schedule time");
        options.addOption(OptionBuilder.hasArgs().create("monthly"));
        OptionBuilder.withArgName("cronExpr");
        OptionBuilder.withDescription("Cron expression for schedule");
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
        // filterids accepts a list, while filterid further down takes exactly one value.
        options.addOption(OptionBuilder.hasArgs().create("filterids"));
        OptionBuilder.withArgName("enablefilters ...");
        OptionBuilder.withDescription("Represents list of Filters to be enabled for Subscriptions as part of addtablesintopub command");
        options.addOption(OptionBuilder.hasArgs().create("enablefilters"));
        OptionBuilder.withArgName("tables ...");
        OptionBuilder.withDescription("Tables");
        options.addOption(OptionBuilder.hasArgs().create("tables"));
        OptionBuilder.withArgName("alltables");
        // isRequired(false) is set explicitly here. Absence of this option must not stop parsing.
        OptionBuilder.isRequired(false);
        OptionBuilder.withDescription("Option to include all tables from all schemas under parent database, optional schema list can be specified to select tables from subset of schemas.");
        // hasOptionalArgs() lets alltables appear alone or followed by any number of schema names.
        // Zero values means the option was given with no schema list.
        options.addOption(OptionBuilder.hasOptionalArgs().create("alltables"));
        OptionBuilder.withArgName("allviews");
        OptionBuilder.isRequired(false);
        OptionBuilder.withDescription("Option to include all views from all schemas under parent database, optional schema list can be specified to select views from subset of schemas.");
        options.addOption(OptionBuilder.hasOptionalArgs().create("allviews"));
        OptionBuilder.withArgName("defaultconflictresolution");
        OptionBuilder.isRequired(false);
        OptionBuilder.withDescription("For MMR only: Default conflict resolution (E, L, N, or M), if the -conflictresolution option is omitted. If -defaultconflictresolution option is omitted, then default is E.");
        // Exactly one value, a single resolution code. This differs from the per-table
        // conflictresolution option, which accepts a list.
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
        // The "1 to 10" range exists only in the help text. Nothing in this registration checks
        // the value.
        OptionBuilder.withArgName("1 to 10");
        OptionBuilder.withDescription("Node Priority");
        options.addOption(OptionBuilder.create("nodepriority"));
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("M|S");
        OptionBuilder.withDescription("Replication Group Type");
        options.addOption(OptionBuilder.create("repgrouptype"));
        OptionBuilder.withArgName("confresolution ...");
        OptionBuilder.withDescription("Table Conflict Resolution");
        options.addOption(OptionBuilder.hasArgs().create("conflictresolution"));
        OptionBuilder.withArgName("standbyconfresolution ...");
        OptionBuilder.withDescription("Table Standby Conflict Resolution");
        // Like conflictresolution, this takes a list of values, one per table named in the
        // command.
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
        // Replaces the earlier table option of the same name. Both take one value, but this
        // definition's argument name and description are the ones help output shows.
        options.addOption(OptionBuilder.create("table"));
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("scriptFile");
        OptionBuilder.withDescription("The path of the script file that contains DDL command(s)");
        options.addOption(OptionBuilder.create("ddlscriptfile"));
        OptionBuilder.withArgName("publicationid ...");
        OptionBuilder.withDescription("Publication ID against which we have to configure schedule");
        // Collects any number of values until the next option token.
        options.addOption(OptionBuilder.hasArgs().create("pubnames"));

        // The argument is optional, so -initialsnapshot may be given bare or with one value.
        // Callers must handle both a present value and none.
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
        
        // Optional argument, so -suppressId works as a bare switch or with a value.
        OptionBuilder.hasOptionalArg();
        OptionBuilder.withArgName("suppressId");
        OptionBuilder.withDescription("To suppress the IDs printed in the output message(s).");
        options.addOption(OptionBuilder.create("suppressId"));

        // Same optional-argument pattern as suppressId.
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
        // As with nodepriority, "1 to 10" is only an argument label. The value is an unchecked
        // string here.
        OptionBuilder.withArgName("1 to 10");
        OptionBuilder.withDescription("Sleep time before the actual call to server is made");
        options.addOption(OptionBuilder.create("wait"));
        
        // Unlike the other addOption(name, boolean, description) entries, the true here makes this
        // option require a value, so the token after it is taken as its argument and not as a
        // separate option.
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
        
        // Plain flag, checked only for presence.
        options.addOption("skipTableValidation", false, "To skip validation of table before createpub/addtablesintopub command.");
    }

}
