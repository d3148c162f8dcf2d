package com.drararix.replication.frontend.console;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;

/**
 * Replication Command Line Interface 
 */
public class RepCLI {

	public static final String VERSION = "7.12.1";
	
	/**
	 * This is static, so it is shared by every RepCLI instance. Options keeps one entry per option
	 * name, so a later addOption with the same name replaces the earlier one instead of adding a
	 * second entry. Running createOptions again just overwrites the same entries.
	 */
	protected static final Options options = new Options();
	
	private String[] args = null;
	
	/**
	 * Exits with status 0 whenever the constructor returns normally. An exception thrown by the
	 * constructor leaves main before System.exit, so the JVM reports it as uncaught and exits with
	 * a non-zero status.
	 */
	public static void main(String[] args) {
		
		new RepCLI(args);
		// System.exit ends the JVM even if non-daemon threads started during parsing are still
		// running.
		System.exit(0);		
	}
	
	/**
	 * The work happens in the constructor. The options must be registered before the arguments are
	 * parsed, because the shared table is empty until createOptions runs.
	 */
	public RepCLI(String[] args) {
		this.args = args;
		createOptions();
		parse(this.args);
	}
	
	/**
	 * OptionBuilder's methods are static and called through the instance each chain returns, which
	 * is what this warning suppression covers. The builder keeps its state in static fields until
	 * create() is called. Every chain below therefore has to end with create(), and this method
	 * must not run on two threads at once.
	 */
	@SuppressWarnings("static-access")
	protected void createOptions() {
		
		// These two-argument-and-flag registrations are plain switches with no value. Their
		// presence is the only information they carry.
		options.addOption("addpubdb", false, "Adds publication database");	    
		options.addOption("enablefilter", false, "Enable filter");
		options.addOption("disablefilter", false, "Disable filter");
		options.addOption("updatepubdb", false, "Update publication database");
		// hasArg means the option takes exactly one value. withArgName only changes the
		// placeholder shown in help output, such as "-addtablesintopub <pubName>". It does not
		// affect parsing.
		options.addOption(OptionBuilder.hasArg().
		            withArgName("pubName").
		            withDescription("Adds tables and views to existing publication").    
		            create("addtablesintopub"));
		options.addOption(OptionBuilder.hasArg().
		            withArgName("pubName").
		            withDescription("Removes tables and views from existing publication").    
		            create("removetablesfrompub"));
		options.addOption("printpubdbids", false, "Prints publication database ids");
		options.addOption(OptionBuilder.hasArg().
		            withArgName("pubName").
		            withDescription("Prints published tables under given publication").    
		            create("printpublishedtables"));
		options.addOption("printpubdbidsdetails", false, "Prints publication database ids in detail");	    
		options.addOption("removepubdb", false, "Removes publication database");
		options.addOption("gettablesfornewpub", false, "Returns tables and views available for creating a new publication");
		options.addOption(OptionBuilder.hasArg().
		            withArgName("pubName").
		            withDescription("Creates publication for given tables and views").    
		            create("createpub"));	    
		options.addOption("validatepubs", false, "Validates published table schemas for all available publications");
		options.addOption(OptionBuilder.hasArg().
		            withArgName("pubName").
		            withDescription("Validates the given publication").    
		            create("validatepub"));	    
		options.addOption(OptionBuilder.hasArg().
		            withArgName("file").
		            withDescription("Simple file containing JVM options").    
		            create("jvmoptions"));
		options.addOption("addsubdb", false, "Adds subscription database");
		options.addOption("updatesubdb", false, "Updates subscription database");
		options.addOption("printsubdbids", false, "Prints subscription database ids");
		options.addOption("printsubdbidsdetails", false, "Prints subscription database ids in detail");
		options.addOption("removesubdb", false, "Removes subscription database");
		options.addOption("printpublist", false, "Prints publication list");
		// A later registration under the same name replaces this one. That later entry takes a
		// publication name, so parsing expects a value after -printpubfilterslist.
		options.addOption("printpubfilterslist", false, "Prints publication filters list");
		options.addOption("printsublist", false, "Prints subscription list");
		options.addOption("enable", false, "Enables cleanup job");
		options.addOption("disable", false, "Disables cleanup job");
		options.addOption("remove", false, "Removes scheduled job");
		options.addOption("help", false, "Replication CLI usage help");
		options.addOption("version", false, "Replication CLI version");
		options.addOption("repversion", false, "Replication Server version");
		options.addOption("encrypt", false, "Encrypts file contents");
		// Passing true here means the option requires one value, the same as hasArg.
		options.addOption("passwordEncryptionMethod", true, "To specify password encryption method");
		options.addOption("uptime", false, "Replication Server up time");
		options.addOption("reloadconf", false, "Reloads Publication Server or Subscription Server configuration file");
		options.addOption("force", false, "Force deletion of publication that has one or more associated subscription");
		options.addOption("printmdndbid", false, "Prints MDN Publication database id for MMR cluster");
		options.addOption("printcontrollerdbid", false, "Prints Controller database id");
		options.addOption("stopcaching", false, "stops caching for publication node cache");
		
		// This replaces the no-value printpubfilterslist registered above, because Options keeps
		// only the last entry for a name.
		options.addOption(OptionBuilder.hasArg().
		            withArgName("pubName").
		            withDescription("Print all table filters for the given publication").    
		            create("printpubfilterslist"));
		options.addOption(OptionBuilder.hasArg().
		            withArgName("subName").
		            withDescription("Creates subscription for the given publication").    
		            create("createsub"));
		options.addOption(OptionBuilder.hasArg().
		            withArgName("subName").
		            withDescription("Updates subscription with new host and port").    
		            create("updatesub"));
	    options.addOption(OptionBuilder.hasArg().
	    		withArgName("subName").
	    		withDescription("Performs snapshot").    
	    		create("dosnapshot"));
	    options.addOption(OptionBuilder.hasArg().
	    		withArgName("pubName").
	    		withDescription("Performs MMR snapshot").    
	    		create("dommrsnapshot"));
	    options.addOption(OptionBuilder.hasArg().
	    		withArgName("pubName").
	    		withDescription("Replicate the DDL change").    
	    		create("replicateddl"));
		options.addOption(OptionBuilder.hasArg().
						  withArgName("subName").
						  withDescription("Performs synchronize").    
						  create("dosynchronize"));
	    options.addOption(OptionBuilder.hasArg().
		   		withArgName("pubDBId").
		   		withDescription("Set as MDN node").    
		   		create("setasmdn"));
		options.addOption(OptionBuilder.hasArg().
		            withArgName("subName").
		            withDescription("Represents Subscription name for enablefilter/disablefilter command").    
		            create("subname"));
		options.addOption(OptionBuilder.hasArg().
		            withArgName("databaseid").
		            withDescription("Represents target Master database id for enablefilter/disablefilter command").    
		            create("dbid"));
		// hasArgs accepts any number of values, so "-removepub a b c" collects all three names.
		// Values continue until the next token that is a known option.
		options.addOption(OptionBuilder.hasArgs().
				 		  withArgName("pubName ...").
				 		  withDescription("Removes publication").    
				 		  create("removepub"));
		options.addOption("cleanrephistory", false, "Clears history of all publications");
	    options.addOption(OptionBuilder.hasArg().
		   		withArgName("pubName").
		   		withDescription("Clears history of given publication").    
		   		create("cleanrephistoryforpub"));
	    options.addOption(OptionBuilder.hasArg().
		   		withArgName("pubName").
		   		withDescription("Clears shadow table history of given publication").    
		   		create("cleanshadowhistforpub"));	    
	    options.addOption(OptionBuilder.hasArg().
		   		withArgName("pubDBId").
		   		withDescription("Configures a job that will clean shadow table history for a given database").    
		   		create("confcleanupjob"));
	    options.addOption(OptionBuilder.hasArg().
	    		withArgName("minutes").
	    		withDescription("Minutely period for configure cleanup job").    
	    		create("minutely"));
	    options.addOption(OptionBuilder.hasArg().
	    		withArgName("hourNo").
	    		withDescription("Hourly period for configure cleanup job").    
	    		create("hourly"));
	    // A later registration under the same name replaces this one. The effective -daily
	    // therefore takes several values, not one.
	    options.addOption(OptionBuilder.hasArg().
	    		withArgName("time").
	    		withDescription("Daily time for configure cleanup job").    
	    		create("daily"));
	    options.addOption(OptionBuilder.hasArg().
		   		withArgName("subName").
		   		withDescription("Removes subscription").    
		   		create("removesub"));
		options.addOption(OptionBuilder.hasArg().
				 		  withArgName("subName").
				 		  withDescription("Configures schedule").    
				 		  create("confschedule"));
		options.addOption(OptionBuilder.hasArg().
		  		  withArgName("subName").
		  		  withDescription("Configures schedule").    
		  		  create("confschedulemmr"));
		options.addOption(OptionBuilder.hasArg().
		  		withArgName("pubdbid").
		  		withDescription("Prints schedule").    
		  		create("printschedule"));
		options.addOption(OptionBuilder.hasArg().
						  withArgName("synch | snapshot").
						  withDescription("Type of job").    
				 	      create("jobtype"));
		options.addOption(OptionBuilder.hasArg().
						  withArgName("intervalSec").
						  withDescription("Interval in seconds").
						  create("realtime"));
		// This replaces the single-value daily option registered for the cleanup job. Because it
		// uses hasArgs, a time given as separate hour and minute tokens, as in "-daily 10 30",
		// yields two values.
		options.addOption(OptionBuilder.hasArgs().
						  withArgName("dailyTime").
						  withDescription("Daily schedule time in hh mm").    
						  create("daily"));
		options.addOption(OptionBuilder.hasArgs().
						  withArgName("weeklyTime").
						  withDescription("Weekly schedule time").
						  create("weekly"));
		options.addOption(OptionBuilder.hasArgs().
						  withArgName("monthlyTime").
						  withDescription("Monthly schedule time").    
						  create("monthly"));
		options.addOption(OptionBuilder.hasArgs().
						  withArgName("cronExpr").
						  withDescription("Cron expression for schedule").    
						  create("cronexpr"));		
		options.addOption(OptionBuilder.hasArg().
		  		withArgName("pubName").
		  		withDescription("Print the Primary/Standby Conflict Resolution for the given table.").    
		  		create("printconfresolutionstrategy"));
		options.addOption(OptionBuilder.hasArg().
		  		withArgName("pubName").
		  		withDescription("Update the Primary/Standby Conflict Resolution for the given table.").    
		  		create("updateconfresolutionstrategy"));
		options.addOption(OptionBuilder.hasArg().
		  		withArgName("keyFile").
		  		withDescription("Represents a file that contains the product license key.").    
		  		create("keyfile"));
		options.addOption(OptionBuilder.hasArg().
		  		withArgName("mmrPudDBID").
		  		withDescription("MMR Publication DB ID's").    
		  		create("mmrdbid"));
		options.addOption(OptionBuilder.hasArg().
				withArgName("file").
				withDescription("Replication Server file with auth info").
				create("repsvrfile"));
		options.addOption(OptionBuilder.hasArg().
				withArgName("file").
				withDescription("Publication Server file with auth info").
				create("pubsvrfile"));
		options.addOption(OptionBuilder.hasArg().
				withArgName("file").
				withDescription("Subscription Server file with auth info").
				create("subsvrfile"));
		options.addOption(OptionBuilder.hasArg().
				withArgName("oracle|enterprisedb").
				withDescription("Database type").
				create("dbtype"));
		options.addOption(OptionBuilder.hasArg().
				withArgName("sid|servicename").
				withDescription("Oracle connection type").
				create("oraconnectiontype"));
		options.addOption(OptionBuilder.hasArg().
				withArgName("host").
				withDescription("Database host").
				create("dbhost"));
		options.addOption(OptionBuilder.hasArg().
				withArgName("repsvrhost").
				withDescription("Replication Server host").    
				create("host"));	    
		options.addOption(OptionBuilder.hasArg().
				withArgName("repsvrport").
				withDescription("Replication Server port").    
				create("port"));
		options.addOption(OptionBuilder.hasArg().
				withArgName("port").
				withDescription("Database port").
				create("dbport"));
		options.addOption(OptionBuilder.hasArg().
				withArgName("user").
				withDescription("Database user").
				create("dbuser"));
		options.addOption(OptionBuilder.hasArg().
				withArgName("password").
				withDescription("Database password").
				create("dbpassword"));
		options.addOption(OptionBuilder.hasArg().
				withArgName("passwordfile").
				withDescription("Database password file").
				create("dbpassfile"));
		options.addOption(OptionBuilder.hasArg().
				withArgName("Database|sid").
				withDescription("Database name or SID").    
				create("database"));
		options.addOption(OptionBuilder.hasArg().
					      withArgName("id").
					      withDescription("Publication database id").    
					      create("pubdbid"));
		options.addOption(OptionBuilder.hasArg().
				          withArgName("trans|snap").
				          withDescription("Replication type").    
				          create("reptype"));
		// A later registration under the name "table" replaces this one. Only that later argument
		// name and description appear in help.
		options.addOption(OptionBuilder.hasArg().
				 		  withArgName("table|view").
				 		  withDescription("Table").    
				 		  create("table"));
	    options.addOption(OptionBuilder.hasArgs().
		 		  		  withArgName("filterids ...").
		 		  		  withDescription("Represents Filter id list for enablefilter/disablefilter command").    
		 		  		  create("filterids"));
	    options.addOption(OptionBuilder.hasArgs().
		 		  		  withArgName("enablefilters ...").
		 		  		  withDescription("Represents list of Filters to be enabled for Subscriptions as part of addtablesintopub command").    
		 		  		  create("enablefilters"));
	    options.addOption(OptionBuilder.hasArgs().
			 		  	  withArgName("tables ...").
			 		  	  withDescription("Tables").    
			 		  	  create("tables"));
	    // hasOptionalArgs allows zero or more values. "-alltables" on its own is accepted, and it
	    // can also be followed by a list of schema names. isRequired(false) keeps the option out
	    // of the required set, so parsing does not fail when it is absent.
	    options.addOption(OptionBuilder.hasOptionalArgs().
	 		  	  		  withArgName("alltables").
	 		  	  		  isRequired(false).
	 		  	  		  withDescription("Option to include all tables from all schemas under parent database, optional schema list can be specified to select tables from subset of schemas.").    
	 		  	  		  create("alltables"));
	    options.addOption(OptionBuilder.hasOptionalArgs().
	 		  		      withArgName("allviews").
	 		  		      isRequired(false).
	 		  		      withDescription("Option to include all views from all schemas under parent database, optional schema list can be specified to select views from subset of schemas.").    
	 		  		      create("allviews"));
		// Only the help text names the allowed letters and the defaults. Nothing in this
		// registration limits the value to E, L, N or M or supplies a default.
		options.addOption(OptionBuilder.hasArg().
		  		  		  withArgName("defaultconflictresolution").
		  		  		  isRequired(false).
		  		  		  withDescription("For MMR only: Default conflict resolution (E, L, N, or M), if the -conflictresolution option is omitted. If -defaultconflictresolution option is omitted, then default is E.").    
		  		  		  create("defaultconflictresolution"));
		options.addOption(OptionBuilder.hasArg().
		  		  		  withArgName("defaultstandbyconflictresolution").
		  		  		  isRequired(false).
		  		  		  withDescription("For MMR only: Default standby conflict resolution (E, L, N, or M), if the -defaultconflictresolution option is omitted. If -defaultstandbyconflictresolution  option is omitted, then default is M.").    
		  		  		  create("defaultstandbyconflictresolution"));
		options.addOption(OptionBuilder.hasArgs().
	  		  	  		  withArgName("tablesfilterclause ...").
	  		  	  		  withDescription("Filter clauses for tables").    
	  		  	  		  create("tablesfilterclause"));
		options.addOption(OptionBuilder.hasArgs().
	  		  		      withArgName("views ...").
	  		  		      withDescription("Views").    
	  		  		      create("views"));
		options.addOption(OptionBuilder.hasArgs().
  		  		  		  withArgName("viewfilterclause ...").
  		  		  		  withDescription("Filter clauses for views").    
  		  		  		  create("viewsfilterclause"));
		options.addOption(OptionBuilder.hasArg().
  		  		      	  withArgName("id").
  		  		      	  withDescription("Subscription database id").    
  		  		      	  create("subdbid"));
		options.addOption(OptionBuilder.hasArg().
	  		  	  		  withArgName("pubName").
	  		  	  		  withDescription("Publication name").    
	  		  	  		  create("pubname"));
	    options.addOption(OptionBuilder.hasArg().
				 		  withArgName("file").
				 		  withDescription("Input file").    
				 		  create("input"));
		options.addOption(OptionBuilder.hasArg().
			 		  	  withArgName("file").
			 		  	  withDescription("Output file").    
			 		  	  create("output"));
		options.addOption(OptionBuilder.hasArg().
				 		  withArgName("password").
				 		  withDescription("Database password").    
				 		  create("dbsimplepassword"));
		options.addOption(OptionBuilder.hasArg().
		 		  		  withArgName("file").
		 		  		  withDescription("Input file with command-line parameters").    
		 		  		  create("paramfile"));
		// "1 to 10" is only the help placeholder. This registration does not check the range, so
		// any single token is accepted as the value.
		options.addOption(OptionBuilder.hasArg().
  		  		 		  withArgName("1 to 10").
  		  		 		  withDescription("Node Priority").    
  		  		 		  create("nodepriority"));
		options.addOption(OptionBuilder.hasArg().
  		  				  withArgName("M|S").
  		  				  withDescription("Replication Group Type").    
  		  				  create("repgrouptype"));
		options.addOption(OptionBuilder.hasArgs().
  		  				  withArgName("confresolution ...").
  		  				  withDescription("Table Conflict Resolution").    
  		  		          create("conflictresolution"));
		options.addOption(OptionBuilder.hasArgs().
				  		  withArgName("standbyconfresolution ...").
				  		  withDescription("Table Standby Conflict Resolution").    
				  		  create("standbyconflictresolution"));
		options.addOption(OptionBuilder.hasArgs().
		  		  		  withArgName("customhandlername ...").
		  		  		  withDescription("Custom Handler Procedure Name").    
		  		          create("customhandlername"));
		options.addOption(OptionBuilder.hasArg().
  		  				  withArgName("pubDBId").
  		  				  withDescription("DB Id of the database where we have to do the snapshot").    
  		  				  create("pubhostdbid"));
		
		// This replaces the earlier "table" option of the same name. Both take one value, but help
		// now shows this argument name and description.
		options.addOption(OptionBuilder.hasArg().
	  				  	  withArgName("table").
	  				  	  withDescription("The target table name for the DDL change").    
	  				  	  create("table"));
		options.addOption(OptionBuilder.hasArg().
			  	  		  withArgName("scriptFile").
			  	  		  withDescription("The path of the script file that contains DDL command(s)").    
			  	  		  create("ddlscriptfile"));
		options.addOption(OptionBuilder.hasArgs().
	  				 	  withArgName("publicationid ...").
	  				 	  withDescription("Publication ID against which we have to configure schedule").    
	  				 	  create("pubnames"));		
		// hasOptionalArg allows zero or one value. "-initialsnapshot" with no value is accepted,
		// and so is "-initialsnapshot x".
		options.addOption(OptionBuilder.hasOptionalArg().
	  				 	  withArgName("initialsnapshot").
	  				 	  withDescription("To perform initial snapshot of nodes other than MDN").    
	  				 	  create("initialsnapshot"));
		options.addOption(OptionBuilder.hasArg().
						  withArgName("replicatePubSchema").
						  withDescription("Replicate the Publication schema to non-MDN node").    
						  create("replicatepubschema"));
		options.addOption(OptionBuilder.hasArg().
	  				 	  withArgName("replicatetableschema").
	  				 	  withDescription("Replicate the aded tables schema to other nodes").    
	  				 	  create("replicatetableschema"));
		options.addOption(OptionBuilder.hasArg().
	  				 	  withArgName("filterrule").
	  				 	  withDescription("Filters need to be applied on target nodes").    
	  				 	  create("filterrule"));	
		options.addOption(OptionBuilder.hasArg().
				 		  withArgName("pubName").
				 		  withDescription("Add Filter(s) clause for given table(s) or view(s)").    
				 		  create("addfilter"));
		options.addOption(OptionBuilder.hasArg().
  		  		  		  withArgName("pubName").
  		  		  		  withDescription("Update Filter(s) clause for existing Filter(s) based on given Filter id(s)").    
  		  		  		  create("updatefilter"));
		options.addOption(OptionBuilder.hasArg().
	  		  		  	  withArgName("pubName").
	  		  		  	  withDescription("Delete an existing table/view Filter based on the given Filter id").    
	  		  		  	  create("removefilter"));
		options.addOption(OptionBuilder.hasArg().
				  		  withArgName("filterid").
				  		  withDescription("Filter ID need to be removed").    
				  		  create("filterid"));
		options.addOption(OptionBuilder.hasArg().
    		  		  	  withArgName("urloptions").
    		  		  	  withDescription("JDBC URL options").    
    		  		      create("urloptions"));
		options.addOption("printpubid", false, "Print Publication ID as part of the Publication name.");
		// This takes an optional single value, so the bare flag "-suppressId" parses without
		// needing one.
		options.addOption(OptionBuilder.hasOptionalArg().
	  	  		  	  	  withArgName("suppressId").
	  	  		  	  	  withDescription("To suppress the IDs printed in the output message(s).").    
	  	  		      	  create("suppressId"));
		options.addOption(OptionBuilder.hasOptionalArg().
	  	  		  	  	  withArgName("suppressVersionInfo").
	  	  		  	  	  withDescription("To suppress the database version details from the output messages.").    
	  	  		      	  create("suppressVersionInfo"));
		options.addOption(OptionBuilder.hasArg().
	  	  		  	  	  withArgName("changesetlogmode").
	  	  		  	  	  withDescription("Specify the mode to record delta changes for a PG or PPAS Publication database, supported values are T (trigger-based that is also the default mode) and W (WAL).").    
	  	  		      	  create("changesetlogmode"));
		options.addOption(OptionBuilder.hasArg().
	  			 		  withArgName("pubDBId").
	  			 		  withDescription("Id of the database that needs to be set as the new Controller database.").    
	  			 		  create("setascontroller"));
		// As with nodepriority, "1 to 10" is only the help placeholder. No bound is enforced here.
		options.addOption(OptionBuilder.hasArg().
		 		  		  withArgName("1 to 10").
		 		  		  withDescription("Sleep time before the actual call to server is made").    
		 		  		  create("wait"));
		// Although the description reads like a switch, passing true makes this option require one
		// value. "-verboseSnapshotOutput" with nothing after it does not parse as a bare flag.
		options.addOption("verboseSnapshotOutput", true, "To display snapshot log details");
		options.addOption(OptionBuilder.hasArg().
  	  		  		   	  withArgName("pubName").
  	  		  		      withDescription("Invalidate Publication Node cache for a publication").    
  	  		  		      create("invalidatePublicationNodeCache"));
		options.addOption(OptionBuilder.hasArg().
  	  		  			  withArgName("customcolmapfile").
  	  		  			  withDescription("File contains details of user column mapping").    
  	  		  			  create("customcolmapfile"));
		options.addOption(OptionBuilder.hasArg().
  	  		  			  withArgName("customcolmap").
  	  		  			  withDescription("Contains details of user column mapping").    
  	  		  			  create("customcolmap"));
		options.addOption(OptionBuilder.hasArg().
  	  		  			  withArgName("pubName").
  	  		  			  withDescription("Print all custom mapping expression associated with publication").    
  	  		  			  create("printusercolmapping"));
		options.addOption("details", false, "Print internal applied mapping.");
		// This is registered last. Like every other entry, it has a unique name unless a later
		// addOption reuses it and replaces it.
		options.addOption("skipTableValidation", false, "To skip validation of table before createpub/addtablesintopub command.");
	}
	
}
