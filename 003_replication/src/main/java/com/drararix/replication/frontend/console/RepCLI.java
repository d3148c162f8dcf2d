/*
 * Parses replication administration switches, checks them, and turns each accepted combination
 * into one call on a publication or subscription delegate or on the shared Commons helpers. The
 * constructor fills the static option set and then runs parse(). parse() may first read a
 * parameter file, put its tokens in front of the given arguments and parse again. It then walks
 * one long if/else chain where the first branch whose required switches are all present wins, so
 * branch order decides which command runs when switches overlap. Most branches check values
 * locally, call System.exit with an ERROR_CODES code on bad input, and authenticate the server
 * file before any server call. Private helpers fetch the server's password encryption method or a
 * publication node, and check list values, months, conflict codes and column mappings.
 */
package com.drararix.replication.frontend.console;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.common.Conflict;
import com.drararix.replication.common.Messages;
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
import com.drararix.replication.frontend.proxy.SubscriptionServiceProxy;
import java.io.FileInputStream;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Replication Command Line Interface 
 * <p>
 * Console front end for replication administration. parse() turns command-line switches into one
 * server call: it parses the switches against the shared options, validates them, checks the
 * server file, then calls a publication or subscription delegate.
 * <p>
 * This class is the implementation of Replication Command Line Interface.
 *
 */
public class RepCLI {

	/**
	 * Public constant holding the CLI version text. The -version branch of parse() prints its own
	 * string literal and does not read this field, so the two are kept in step by hand.
	 */
	public static final String VERSION = "7.12.1";
	
	/**
	 * Holds every switch definition used by parse(). GnuParser raises a ParseException for any
	 * switch not defined here, so a new command needs its switches added to this set before it can
	 * be dispatched.
	 * This is static, so it is shared by every RepCLI instance. Options keeps one entry per option
	 * name, so a later addOption with the same name replaces the earlier one instead of adding a
	 * second entry. Running createOptions again just overwrites the same entries.
	 */
	protected static final Options options = new Options();
	
	/**
	 * Keeps the arguments exactly as given to the constructor. When a parameter file is used,
	 * parse() builds a longer local array and never writes it back here, so this field never holds
	 * the tokens read from the file.
	 */
	private String[] args = null;
	
	/**
	 * Construction runs the whole command, then the JVM exits with status 0. Branches that stop
	 * with a plain return, or that only print an error, therefore still end with status 0. Only
	 * paths that call System.exit themselves report a non-zero ERROR_CODES value.
	 */
	public static void main(String[] args) {
		
		new RepCLI(args);
		System.exit(0);		
	}
	
	/**
	 * Runs the command synchronously inside the constructor. createOptions() must come first
	 * because parse() matches the arguments against the static options it fills. Results are
	 * printed, nothing is returned, and some failures end the process from inside parse().
	 */
	public RepCLI(String[] args) {
		this.args = args;
		createOptions();
		parse(this.args);
	}
	
	/**
	 * OptionBuilder keeps its settings in static fields and create() resets them, so each chain
	 * below must end in create() before the next begins, and the chained static calls are why the
	 * static-access warning is suppressed. Running this again on the shared static Options re-adds
	 * the same names. That overwrites entries and does not duplicate them.
	 */
	@SuppressWarnings("static-access")
	protected void createOptions() {
		
		// Plain addOption(name, false, description) defines a bare flag with no value, so parse()
		// only ever calls hasOption() for switches defined this way.
		options.addOption("addpubdb", false, "Adds publication database");	    
		options.addOption("enablefilter", false, "Enable filter");
		options.addOption("disablefilter", false, "Disable filter");
		options.addOption("updatepubdb", false, "Update publication database");
		// hasArg() switches take exactly one value. If the value is missing, GnuParser raises a
		// ParseException, and parse() turns it into an INVALID_COMMAND exit. For command switches
		// like this one, the value is the publication name the command acts on.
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
		// Path of a text file that the JVM option branches of parse() read one option per line,
		// with the file-not-found and read-error cases exiting with IO_ERROR.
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
		options.addOption("printpubfilterslist", false, "Prints publication filters list");
		options.addOption("printsublist", false, "Prints subscription list");
		options.addOption("enable", false, "Enables cleanup job");
		options.addOption("disable", false, "Disables cleanup job");
		options.addOption("remove", false, "Removes scheduled job");
		options.addOption("help", false, "Replication CLI usage help");
		options.addOption("version", false, "Replication CLI version");
		options.addOption("repversion", false, "Replication Server version");
		options.addOption("encrypt", false, "Encrypts file contents");
		// The true argument means one value is required. Only the -encrypt branch reads it,
		// through handleEncryptionMethodOption(), which accepts DES-MD5 or AES-SHA256 in any case
		// and uses DES-MD5 when the switch is absent.
		options.addOption("passwordEncryptionMethod", true, "To specify password encryption method");
		options.addOption("uptime", false, "Replication Server up time");
		options.addOption("reloadconf", false, "Reloads Publication Server or Subscription Server configuration file");
		// Read only by the removepub branch, where its presence becomes the useForce flag passed
		// to the delegate.
		options.addOption("force", false, "Force deletion of publication that has one or more associated subscription");
		options.addOption("printmdndbid", false, "Prints MDN Publication database id for MMR cluster");
		options.addOption("printcontrollerdbid", false, "Prints Controller database id");
		options.addOption("stopcaching", false, "stops caching for publication node cache");
		
		// Re-registers printpubfilterslist, which appears earlier as a bare flag. The later
		// registration replaces the earlier one, so the switch now requires a publication name,
		// which parse() reads as the value of this switch.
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
	    // The value is parsed with Long.parseLong in the setasmdn branch, and a non-number exits
	    // with the invalid publication database id message.
	    options.addOption(OptionBuilder.hasArg().
		   		withArgName("pubDBId").
		   		withDescription("Set as MDN node").    
		   		create("setasmdn"));
		// Subscription name used in place of -dbid by enablefilter and disablefilter, and as an
		// optional narrowing value by printusercolmapping.
		options.addOption(OptionBuilder.hasArg().
		            withArgName("subName").
		            withDescription("Represents Subscription name for enablefilter/disablefilter command").    
		            create("subname"));
		// Read by enablefilter and disablefilter, trimmed, and parsed as a Long. It may be given
		// together with -subname, and both then reach the delegate.
		options.addOption(OptionBuilder.hasArg().
		            withArgName("databaseid").
		            withDescription("Represents target Master database id for enablefilter/disablefilter command").    
		            create("dbid"));
		// hasArgs() sets no fixed count. Following tokens are collected as values until one is a
		// registered switch. A dash-prefixed token that is not registered can therefore end up as
		// a value, which is why several branches reject list values starting with a dash.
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
	    // The value of this command switch is the publication database id, which must parse as a
	    // long. Exactly one of -enable or -disable must accompany it.
	    options.addOption(OptionBuilder.hasArg().
		   		withArgName("pubDBId").
		   		withDescription("Configures a job that will clean shadow table history for a given database").    
		   		create("confcleanupjob"));
	    // Minute period for the cleanup job. Only 1 to 59 is accepted, and it cannot be combined
	    // with any other cleanup schedule switch.
	    options.addOption(OptionBuilder.hasArg().
	    		withArgName("minutes").
	    		withDescription("Minutely period for configure cleanup job").    
	    		create("minutely"));
	    // Hour period for the cleanup job. Only 1 to 12 is accepted, and a non-number gets the
	    // same range message as an out-of-range value.
	    options.addOption(OptionBuilder.hasArg().
	    		withArgName("hourNo").
	    		withDescription("Hourly period for configure cleanup job").    
	    		create("hourly"));
	    // First registration of daily. A later registration with the same name replaces it, so
	    // this one-value form is not the one parse() ends up using.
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
		// Only t or s, in any case, passes the confschedule check. confschedulemmr refuses this
		// switch outright because its job type is fixed.
		options.addOption(OptionBuilder.hasArg().
						  withArgName("synch | snapshot").
						  withDescription("Type of job").    
				 	      create("jobtype"));
		// Interval in whole seconds for confschedule and confschedulemmr. Zero, negative values
		// and non-numbers each exit with INVALID_COMMAND.
		options.addOption(OptionBuilder.hasArg().
						  withArgName("intervalSec").
						  withDescription("Interval in seconds").
						  create("realtime"));
		// Replaces the single-value daily above, so -daily may carry several values. confschedule
		// and confschedulemmr require exactly two, hour then minute, while confcleanupjob reads
		// only the first through getOptionValue().
		options.addOption(OptionBuilder.hasArgs().
						  withArgName("dailyTime").
						  withDescription("Daily schedule time in hh mm").    
						  create("daily"));
		// confcleanupjob needs exactly two values, a day name and an hour. confschedule and
		// confschedulemmr need three: days, hour and minute.
		options.addOption(OptionBuilder.hasArgs().
						  withArgName("weeklyTime").
						  withDescription("Weekly schedule time").
						  create("weekly"));
		// Exactly four values are required: a comma-separated month list checked by
		// validateMonthsCSV(), then day of month, hour and minute, each parsed as an int.
		options.addOption(OptionBuilder.hasArgs().
						  withArgName("monthlyTime").
						  withDescription("Monthly schedule time").    
						  create("monthly"));
		// confcleanupjob joins every value with single spaces, so an unquoted expression split
		// into tokens still works there. The schedule branches read only the first value and need
		// the whole expression as one quoted token.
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
		// Passed as a raw string, without parsing, to the shadow history cleanup in the
		// cleanshadowhistforpub branch.
		options.addOption(OptionBuilder.hasArg().
		  		withArgName("mmrPudDBID").
		  		withDescription("MMR Publication DB ID's").    
		  		create("mmrdbid"));
		// Server file needed by almost every command. parse() authenticates its contents through
		// Commons before each delegate call, and a false result skips the call.
		options.addOption(OptionBuilder.hasArg().
				withArgName("file").
				withDescription("Replication Server file with auth info").
				create("repsvrfile"));
		// Publication server file for createsub and updatesub. createsub authenticates it as well;
		// updatesub only passes it on.
		options.addOption(OptionBuilder.hasArg().
				withArgName("file").
				withDescription("Publication Server file with auth info").
				create("pubsvrfile"));
		options.addOption(OptionBuilder.hasArg().
				withArgName("file").
				withDescription("Subscription Server file with auth info").
				create("subsvrfile"));
		// Compared case-insensitively in addpubdb. The MMR group type and -changesetlogmode both
		// accept only the two values that branch checks for.
		options.addOption(OptionBuilder.hasArg().
				withArgName("oracle|enterprisedb").
				withDescription("Database type").
				create("dbtype"));
		// Accepted values are sid or servicename in any case. isValidOraConnectionType() enforces
		// this, and isOraServiceNameSelected() turns it into the flag sent to the delegates.
		options.addOption(OptionBuilder.hasArg().
				withArgName("sid|servicename").
				withDescription("Oracle connection type").
				create("oraconnectiontype"));
		options.addOption(OptionBuilder.hasArg().
				withArgName("host").
				withDescription("Database host").
				create("dbhost"));
		// Read only by updatesub, which hands this host and the port below to the subscription
		// delegate.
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
		// Holds an already encrypted password. The add and update branches decrypt it with the
		// server's method, and a null or failed decryption exits with DECRYPTION_FAILED.
		options.addOption(OptionBuilder.hasArg().
				withArgName("password").
				withDescription("Database password").
				create("dbpassword"));
		// Path of a password file. Commons.readEncryptedPasswordFile returns an array, and parse()
		// takes index 0 as the encrypted form and index 1 as the plain form.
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
		// createpub accepts only t or s in any case. An MMR publication database also refuses s.
		options.addOption(OptionBuilder.hasArg().
				          withArgName("trans|snap").
				          withDescription("Replication type").    
				          create("reptype"));
		options.addOption(OptionBuilder.hasArg().
				 		  withArgName("table|view").
				 		  withDescription("Table").    
				 		  create("table"));
	    // Multi-value list of numeric filter ids. Each non-empty entry must parse as a long and
	    // must not start with a dash.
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
	    // hasOptionalArgs() lets -alltables appear with no values, in which case getOptionValues()
	    // returns null. parse() checks that before filtering an optional schema list.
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
		// Must be one of E, L, N or M in any case. validateDefaultConflictResolution() exits on
		// anything else before the code is turned into a strategy.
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
		// Plain password that the CLI encrypts with the method reported by the server. When
		// present it takes precedence over -dbpassword and -dbpassfile without any warning.
		options.addOption(OptionBuilder.hasArg().
				 		  withArgName("password").
				 		  withDescription("Database password").    
				 		  create("dbsimplepassword"));
		// File whose whitespace-separated tokens are placed before the command-line arguments.
		// Double quotes can group several words into one value.
		options.addOption(OptionBuilder.hasArg().
		 		  		  withArgName("file").
		 		  		  withDescription("Input file with command-line parameters").    
		 		  		  create("paramfile"));
		// Parsed as an int by addpubdb and updatepubdb. Only 0 to 10 is accepted, and addpubdb
		// defaults it to "0".
		options.addOption(OptionBuilder.hasArg().
  		  		 		  withArgName("1 to 10").
  		  		 		  withDescription("Node Priority").    
  		  		 		  create("nodepriority"));
		// Compared case-insensitively against the MMR and SMR characters from RepConstants. Any
		// other value exits with the valid replication group message.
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
		// Parsed with Integer.parseInt in the dommrsnapshot branch, not as a long, so ids beyond
		// the int range exit as invalid.
		options.addOption(OptionBuilder.hasArg().
  		  				  withArgName("pubDBId").
  		  				  withDescription("DB Id of the database where we have to do the snapshot").    
  		  				  create("pubhostdbid"));
		
		// Second registration of table. Being later, this is the one kept, and it is read by
		// replicateddl and the two conflict resolution branches.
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
		// hasOptionalArg() allows the bare switch, which addpubdb and addtablesintopub treat as
		// true. A given value must be true or false in any case.
		options.addOption(OptionBuilder.hasOptionalArg().
	  				 	  withArgName("initialsnapshot").
	  				 	  withDescription("To perform initial snapshot of nodes other than MDN").    
	  				 	  create("initialsnapshot"));
		// addpubdb refuses it for the SMR group type. Otherwise it must be true or false, and it
		// is passed on both as a Boolean and as a was-given flag.
		options.addOption(OptionBuilder.hasArg().
						  withArgName("replicatePubSchema").
						  withDescription("Replicate the Publication schema to non-MDN node").    
						  create("replicatepubschema"));
		// Used only by addtablesintopub. It defaults to true there, and any value other than true
		// or false exits.
		options.addOption(OptionBuilder.hasArg().
	  				 	  withArgName("replicatetableschema").
	  				 	  withDescription("Replicate the aded tables schema to other nodes").    
	  				 	  create("replicatetableschema"));
		// Comma-separated filter ids as a single raw string. createsub and the MMR form of
		// addpubdb both refuse an empty value.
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
		// Only its presence is checked. Any value given with it is ignored.
		options.addOption(OptionBuilder.hasOptionalArg().
	  	  		  	  	  withArgName("suppressId").
	  	  		  	  	  withDescription("To suppress the IDs printed in the output message(s).").    
	  	  		      	  create("suppressId"));
		options.addOption(OptionBuilder.hasOptionalArg().
	  	  		  	  	  withArgName("suppressVersionInfo").
	  	  		  	  	  withDescription("To suppress the database version details from the output messages.").    
	  	  		      	  create("suppressVersionInfo"));
		// addpubdb accepts only the WAL or TRIGGER character from RepConstants and only for two
		// database types. addsubdb refuses the switch entirely.
		options.addOption(OptionBuilder.hasArg().
	  	  		  	  	  withArgName("changesetlogmode").
	  	  		  	  	  withDescription("Specify the mode to record delta changes for a PG or PPAS Publication database, supported values are T (trigger-based that is also the default mode) and W (WAL).").    
	  	  		      	  create("changesetlogmode"));
		options.addOption(OptionBuilder.hasArg().
	  			 		  withArgName("pubDBId").
	  			 		  withDescription("Id of the database that needs to be set as the new Controller database.").    
	  			 		  create("setascontroller"));
		// Whole seconds to sleep, read only by dosynchronize. The sleep happens after
		// authentication and right before the server call.
		options.addOption(OptionBuilder.hasArg().
		 		  		  withArgName("1 to 10").
		 		  		  withDescription("Sleep time before the actual call to server is made").    
		 		  		  create("wait"));
		// Requires a value that must be true or false. addpubdb also refuses it unless an initial
		// snapshot was requested.
		options.addOption("verboseSnapshotOutput", true, "To display snapshot log details");
		options.addOption(OptionBuilder.hasArg().
  	  		  		   	  withArgName("pubName").
  	  		  		      withDescription("Invalidate Publication Node cache for a publication").    
  	  		  		      create("invalidatePublicationNodeCache"));
		// createsub refuses it together with -customcolmap. The file is loaded as a Properties
		// file and turned into the same semicolon-separated text.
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
		// createpub and addtablesintopub both refuse it together with -alltables.
		options.addOption("skipTableValidation", false, "To skip validation of table before createpub/addtablesintopub command.");
	}

	/**
	 * @param args :
	 *            Command line arguments
	 */
	protected void parse(String[] args) {
		// Create a parser
		CommandLineParser parser = null;

		// Parses args against the shared options and runs at most one command, the first branch of
		// the if/else chain whose test holds. Each test names the mandatory switches, so a command
		// missing one falls through to later branches and, if nothing matches, to the final
		// unexpected-combination message. New commands must be placed so that no earlier, broader
		// test captures them.
		CommandLine line = null;

		// Parse the command line arguments
		try {
			// The parser is kept in a variable so that the same instance can parse again after
			// parameter-file tokens are added.
			parser = new GnuParser();
			// Unknown switches and missing values for hasArg switches raise ParseException. The
			// handler below exits, so line is non-null everywhere after this try.
			line = parser.parse(options, args);
		} catch (ParseException pe) {
			System.err.println("Error: " + pe.getMessage());
			System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
		}

		// Arguments read from the parameter file are placed in front of the command line arguments
		if (line.hasOption("paramfile")) {
			// The parameter file is handled before any command test, so the tokens in it can
			// supply the command switch itself as well as its arguments.
			String paramFile = line.getOptionValue("paramfile");
			File fParam = new File(paramFile);
			// A missing or unreadable parameter file exits with IO_ERROR before any reading is
			// attempted.
			if (fParam.exists() == false || fParam.canRead() == false) {
				// Input file does not exist or does not have the required permissions.
				System.err.println(Messages.getMessage("repcli.input_file_not_found", new Object[] { fParam.getPath() }));
				System.exit(ERROR_CODES.IO_ERROR.getCode());
			}
			BufferedReader in = null;
			StringBuilder strParam = new StringBuilder();
			try {
				in = new BufferedReader(new FileReader(fParam));
				String strLine = null;
				// Each line is trimmed and joined with one space, so line breaks only separate
				// tokens, and a switch and its value may sit on different lines.
				while ((strLine = in.readLine()) != null) {
					strLine = strLine.trim();
					strParam.append(strLine).append(" ");
				}
			} catch (IOException e) {
				// A read error is reported but does not stop the command. Whatever was read before
				// the failure is still used.
				System.err.println(Messages.getMessage("repcli.data_io_error", new Object[] { e.getMessage() }));
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						System.err.println(Messages.getMessage("repcli.file_io_error", new Object[] { e.getMessage() }));
					}

				}
			}
			// Splitting on single whitespace characters leaves an empty token wherever two spaces
			// met. split() drops only trailing empty strings, so the space added after the last
			// line does not produce a token.
			String[] arrParam = strParam.toString().split("\\s");
			String strQuoted = null;
			boolean quotedContext = false;
			String paramToken = null;
			ArrayList<String> listParams = new ArrayList<String>();
			// Rebuilds quoted values. A token that starts with a double quote opens a value that
			// absorbs the following tokens, joined by single spaces, until one ends with a double
			// quote, and both quotes are removed. For example, the tokens "my and pub" become the
			// single argument my pub.
			for (int index = 0; index < arrParam.length; index++) {
				paramToken = arrParam[index];
				if (quotedContext == false) {
					if (paramToken.startsWith("\"")) {
						// First word of a multi-word parameter value.
						strQuoted = paramToken.substring(1);
						quotedContext = true;
						// A token such as "abc" opens and closes at once. strQuoted becomes abc"
						// and the closing quote is cut, giving abc in one step.
						if (strQuoted.endsWith("\"")) {
							quotedContext = false;
							paramToken = strQuoted.substring(0, strQuoted.length() - 1);
						}
					}
				} else {
					// Inside quotes each raw token is appended after one space, so empty tokens
					// from doubled spaces keep the original spacing within the quoted value.
					strQuoted = strQuoted + " " + paramToken;
					if (paramToken.endsWith("\"")) {
						quotedContext = false;
						paramToken = strQuoted.substring(0, strQuoted.length() - 1);
					}
				}
				// Only finished tokens are kept. If a quote never closes, every token gathered
				// since it opened is left out of the list.
				if (quotedContext == false) {
					listParams.add(paramToken);
				}
			}

			// Builds a new String array of the combined length and copies the original args to its
			// tail, leaving the front slots for the file tokens. File tokens [-repsvrfile, a.conf]
			// with args [-paramfile, p.txt, -printpubdbids] give [-repsvrfile, a.conf, -paramfile,
			// p.txt, -printpubdbids].
			arrParam = listParams.toArray(new String[] {});
			Object newArray = Array.newInstance(args.getClass().getComponentType(), Array.getLength(args) + arrParam.length);
			System.arraycopy(args, 0, newArray, arrParam.length, Array.getLength(args));
			String[] cmd = (String[]) newArray;
			for (int index = 0; index < arrParam.length; index++) {
				cmd[index] = arrParam[index];
			}
			// The combined array still holds -paramfile, but the second parse below is not
			// followed by another paramfile check, so the file is read once and cannot chain to a
			// further parameter file.
			args = cmd;

			try {
				// The new result replaces line entirely, so every command test after this block
				// sees the file tokens and the command-line tokens together.
				line = parser.parse(options, args);
			} catch (ParseException pe) {
				System.err.println("Error: " + pe.getMessage());
				System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
			}
		}

		// Help and version come first in the chain, so they win over any other switches given with
		// them. printUsage writes to standard error, and main still exits with status 0.
		if (line.hasOption("help")) {
			printUsage();
		} else if (line.hasOption("version")) {
			// Prints a literal string, not the VERSION field.
			System.out.println("Version: 7.12.1");
		} else if (line.hasOption("encrypt") && line.hasOption("input") && line.hasOption("output")) {
			// Perform encryption
			String input = line.getOptionValue("input");
			String output = line.getOptionValue("output");
			// Resolved before any file is touched. An unknown method value exits with
			// INVALID_COMMAND, so no output file is created in that case.
			String passwordEncryptionMethod = handleEncryptionMethodOption(line);
			File fin = new File(input);
			File fout = new File(output);
			// The input must exist and be readable. Failing that, the process exits with IO_ERROR,
			// whereas output-file problems below only return.
			if (fin.exists() == false || fin.canRead() == false) {
				// Input file does not exist or does not have the required permissions.
				System.err.println(Messages.getMessage("repcli.input_file_not_found", new Object[] { fin.getPath() }));
				System.exit(ERROR_CODES.IO_ERROR.getCode());
			}
			// A missing output file is created first, so creation failures and write-permission
			// failures are reported with separate messages. These paths return and therefore end
			// with exit status 0.
			if (fout.exists() == false) {
				try {
					if (fout.createNewFile() == false) {
						// File creation returned false
						System.err.println(Messages.getMessage("repcli.file_create_error", new Object[] { fout.getPath() }));
						return;
					}
				} catch (IOException ioe) {
					// Failed to create output file
					System.err.println(Messages.getMessage("repcli.file_io_create_error", new Object[] { ioe.getMessage() }));
					return;
				}
			} else if (fout.canWrite() == false) {
				// Output file does not have the required permissions
				System.err.println(Messages.getMessage("repcli.file_write_error", new Object[] { fout.getPath() }));
				return;
			}
			BufferedReader in = null;
			PrintWriter out = null;
			try {
				in = new BufferedReader(new FileReader(fin));
				// FileWriter with append false truncates an existing output file, and autoflush
				// true pushes each println to the file as it is written.
				out = new PrintWriter(new FileWriter(fout, false), true);
				String str;
				while ((str = in.readLine()) != null) {
					// Each input line is encrypted on its own and written as one output line, so
					// an input of three lines yields three encrypted lines. The line terminators
					// themselves are not part of what is encrypted.
					out.println(DESEncrypter.getInstance(passwordEncryptionMethod).encrypt(str));
				}
				// The reader is closed here and again in finally. A second close on a
				// BufferedReader has no effect, so only the finally close matters when an
				// exception skips this line.
				in.close();
			} catch (IOException e) {
				System.err.println(Messages.getMessage("repcli.data_io_error", new Object[] { e.getMessage() }));
				return;
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						System.err.println(Messages.getMessage("repcli.file_io_error", new Object[] { e.getMessage() }));
					}
				}
				if (out != null) {
					out.close();
				}
			}
		} else if (line.hasOption("repversion") && line.hasOption("repsvrfile")) {
			// Print replication server version
			try {
				// Authenticate configuration file contents
				String repSvrfile = line.getOptionValue("repsvrfile");
				// The server file is authenticated before the version request. When authentication
				// returns false nothing is printed, and a RepException from either call goes to
				// standard error.
				if (Commons.authenticateRepSvrFileContents(repSvrfile)) {
					System.out.println(PublicationDelegate.getRepServerVersion(repSvrfile));
				}
			} catch (RepException re) {
				// Log exceptions to standard error
				System.err.println(re.getMessage());
			}
		} else if (line.hasOption("uptime") && line.hasOption("repsvrfile")) {
			try {
				String repSvrfile = line.getOptionValue("repsvrfile");
				if (Commons.authenticateRepSvrFileContents(repSvrfile)) {
					System.out.println(PublicationDelegate.getRepServerUpTime(repSvrfile));
				}
			} catch (RepException re) {
				System.err.println(re.getMessage());
			}
		} else if (line.hasOption("reloadconf") && line.hasOption("repsvrfile")) {
			// reloadconf is handed to a command object built from the parsed line. validate() must
			// return true before execute() runs, so validation failures are reported by that
			// object.
			AbstractCommandDelegate reloadConfCommand = new ReloadConfCommand(line);
			if (reloadConfCommand.validate()) {
				reloadConfCommand.execute();
			}

		} else if (line.hasOption("addpubdb") && line.hasOption("repsvrfile") && line.hasOption("dbtype") && line.hasOption("dbhost") && line.hasOption("dbport") && line.hasOption("dbuser") && line.hasOption("database")) {
			// Add Publication Database
			// Publication database password can either be simple or encrypted
			String dbpassword = null;
			String dbEncPassword = null;
			// The encryption method is fetched from the publication service named in the server
			// file, so this command needs a reachable, authenticated server before passwords are
			// handled. On any failure the helper exits and never returns.
			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			String passwordEncryptionMethod = getPubServerPwdEncryptionMethod(mgmtsvrfile);
			// Password sources are tried in order: a plain -dbsimplepassword is encrypted here, an
			// encrypted -dbpassword is decrypted, and -dbpassfile supplies both forms. Each path
			// sets dbpassword, the plain form used by the local database check, and dbEncPassword,
			// the form sent to the server.
			if (line.hasOption("dbsimplepassword")) {
				dbpassword = line.getOptionValue("dbsimplepassword");
				dbEncPassword = DESEncrypter.getInstance(passwordEncryptionMethod).encrypt(dbpassword);
			} else if (line.hasOption("dbpassword") || line.hasOption("dbpassfile")) {
				// Both -dbpassword and -dbpassfile together exit. -dbsimplepassword is tested
				// earlier, so giving it with either of these silently takes precedence instead.
				if (line.hasOption("dbpassword") && line.hasOption("dbpassfile")) {
					// Command line arguments can either have one of -dbpassword
					// and -dbpassfile
					System.err.println(Messages.getString("repcli.invalid_pwd_file_args"));
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
				} else {
					if (line.hasOption("dbpassword")) {
						dbEncPassword = line.getOptionValue("dbpassword");
						try {
							dbpassword = DESDecrypter.getInstance(passwordEncryptionMethod).decrypt(dbEncPassword);
						} catch (RepException re) {
							System.err.println(re.getMessage());
							dbpassword = null;
						}
						// A null result, whether set by the catch above or returned by decrypt(),
						// exits with DECRYPTION_FAILED before any database check.
						if (dbpassword == null) {
							// Failed to decrypt dbpassword.
							System.err.println(Messages.getString("repcli.pwd_decrypt_error"));
							System.exit(ERROR_CODES.DECRYPTION_FAILED.getCode());
						}
					} else if (line.hasOption("dbpassfile")) {
						// The returned array is read by position: index 0 becomes the encrypted
						// password sent to the server and index 1 the plain one used for the local
						// check.
						String[] passwords = Commons.readEncryptedPasswordFile(line.getOptionValue("dbpassfile"), passwordEncryptionMethod);
						dbEncPassword = passwords[0];
						dbpassword = passwords[1];
					}
				}
			} else {
				System.err.println(Messages.getString("repcli.invalid_pwd_file_args"));
				System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
			}

			String dbtype = line.getOptionValue("dbtype");
			String dbhost = line.getOptionValue("dbhost");
			String dbport = line.getOptionValue("dbport");
			String dbuser = line.getOptionValue("dbuser");
			String database = line.getOptionValue("database");
			String urlOptions = line.getOptionValue("urloptions");
			String changesetLogMode = line.getOptionValue("changesetlogmode");
			// Defaults apply when the switches are absent: SMR group type, node priority "0" and
			// no initial snapshot.
			String repGroupType = "S";
			String nodePriority = "0";
			boolean initialSnapShot = false;
			if (line.hasOption("repgrouptype")) {
				repGroupType = line.getOptionValue("repgrouptype");
			}
			if (line.hasOption("nodepriority")) {
				nodePriority = line.getOptionValue("nodepriority");
			}
			// A bare -initialsnapshot means true. A given value must be true or false in any case.
			// Anything else prints an error and returns, so the process still exits with status 0.
			if (line.hasOption("initialsnapshot")) {
				if (line.getOptionValue("initialsnapshot") == null) {
					initialSnapShot = true;
				} else if (line.getOptionValue("initialsnapshot").equalsIgnoreCase("true") || line.getOptionValue("initialsnapshot").equalsIgnoreCase("false")) {
					initialSnapShot = Boolean.parseBoolean(line.getOptionValue("initialsnapshot"));
				} else {
					System.err.println("The valid value for the switch initialsnapshot can be true or false.");
					return;
				}
			}

			boolean suppressId = false;
			if (line.hasOption("suppressId")) {
				suppressId = true;
			}

			// isMDN is never set to true in this branch. The filterrule check below therefore runs
			// whenever -filterrule is present, and false is what the delegate receives.
			boolean isMDN = false;
			String replicatePubSchema = "true";
			boolean replicatePubSchemaSwitch = false;
			replicatePubSchemaSwitch = line.hasOption("replicatepubschema");
			// -replicatepubschema is refused for the SMR group type and otherwise must be true or
			// false. The value stays a string until it is passed on through Boolean.valueOf.
			if (replicatePubSchemaSwitch) {
				if (repGroupType.equalsIgnoreCase(RepConstants.REPLICATION_GROUP.SMR.getChar())) {
					System.err.println(Messages.getString("repcli.valid_replicate_pub_schema_smr"));
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
				}
				replicatePubSchema = line.getOptionValue("replicatepubschema");
				if (replicatePubSchema.equalsIgnoreCase("true") || replicatePubSchema.equalsIgnoreCase("false")) {

				} else {
					System.err.println("The valid value for the switch replicatepubschema can be true or false.");
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
				}

			}
			// verboseSnapshotOutput defaults to "true" and is only allowed with an initial
			// snapshot, so giving it while initialSnapShot is false exits before the value is even
			// checked.
			String verboseSnapshotOutput = "true";
			boolean verboseSnapshotOutputSwitch = line.hasOption("verboseSnapshotOutput");
			if (verboseSnapshotOutputSwitch) {
				if (initialSnapShot == false) {
					System.err.println(Messages.getString("repcli.invalid_verbose_snapshot_output"));
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
				}
				verboseSnapshotOutput = line.getOptionValue("verboseSnapshotOutput");
				if (verboseSnapshotOutput.equalsIgnoreCase("true") || verboseSnapshotOutput.equalsIgnoreCase("false")) {

				} else {
					System.err.println("The valid value for the switch verboseSnapshotOutput can be true or false.");
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
				}

			}

			// The group type must match the MMR or SMR character ignoring case. An MMR group
			// further restricts dbtype to the two values tested next, and anything else exits.
			if (!repGroupType.equalsIgnoreCase(RepConstants.REPLICATION_GROUP.MMR.getChar()) && !repGroupType.equalsIgnoreCase(RepConstants.REPLICATION_GROUP.SMR.getChar())) {
				System.err.println(Messages.getString("repcli.valid_rep_group_option"));
				System.exit(ERROR_CODES.INVALID_COMMAND.getCode());

			}
			if (repGroupType.equalsIgnoreCase(RepConstants.REPLICATION_GROUP.MMR.getChar())) {
				if (!dbtype.equalsIgnoreCase("enterprisedb") && !dbtype.equalsIgnoreCase("postgresql")) {
					System.err.println(Messages.getString("repcli.mmr_valid_dbtype"));
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
				}

			}
			// nodePriority is never null here because it defaults to "0". The accepted range is 0
			// to 10 inclusive, so 11 exits. A non-numeric value exits as an invalid node priority.
			int priority = -1;
			try {
				priority = Integer.parseInt(nodePriority);
			} catch (NumberFormatException numberFormatException) {
				System.err.println(Messages.getMessage("repcli.invalid_node_priority", new Object[] { nodePriority }));
				System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
			}
			if (nodePriority != null && (priority < 0 || priority > 10)) {
				System.err.println(Messages.getString("repcli.node_priority_range"));
				System.exit(ERROR_CODES.INVALID_COMMAND.getCode());

			}
			// Validate Oracle Connection Type
			if (!isValidOraConnectionType(line)) {
				// This message goes to standard output, unlike most errors in this method, before
				// exiting with INVALID_COMMAND.
				System.out.println(Messages.getString("repcli.invalid_ora_connection_type"));
				System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
			}
			String rule = null;
			// -filterrule is refused for the SMR group type. For MMR, when given, it must carry a
			// non-empty value.
			if ((!isMDN) && line.hasOption("filterrule")) {
				if (repGroupType.equalsIgnoreCase(RepConstants.REPLICATION_GROUP.MMR.getChar())) {
					rule = line.getOptionValue("filterrule");
					if (rule == null || rule.isEmpty()) {
						System.err.println("The valid value for the switch filterrule can be comma separated id(s) of publication table filters.");
						System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
					}
				} else {
					System.err.println("-filterrule cannot be spcecified on SMR publication database ");
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
				}
			}

			// When given, the log mode is allowed only for the two database types below and must
			// be the WAL or TRIGGER character in any case. When absent, the TRIGGER character is
			// used.
			if (line.hasOption("changesetlogmode")) {
				if (!dbtype.equalsIgnoreCase("enterprisedb") && !dbtype.equalsIgnoreCase("postgresql")) {
					System.err.println("The option changesetlogmode is applicable for PostgreSQL or EPAS database.");
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
				} else if (!changesetLogMode.equalsIgnoreCase(RepConstants.CHANGESET_LOG_MODE.WAL.getChar()) && !changesetLogMode.equalsIgnoreCase(RepConstants.CHANGESET_LOG_MODE.TRIGGER.getChar())) {
					System.err.println("An invalid value is specified for the option changesetlogmode, choose either T (trigger based) or W (WAL).");
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
				}
			} else {
				// the log mode is not specified and by default it is trigger based.
				changesetLogMode = RepConstants.CHANGESET_LOG_MODE.TRIGGER.getChar();
			}

			boolean suppressVersionInfo = false;
			if (line.hasOption("suppressVersionInfo")) {
				suppressVersionInfo = true;
			}
			// authenticateDBArguments checks the server file together with the plain password and
			// connection details before anything is added. When it returns false, nothing more
			// happens in this branch.
			if (Commons.authenticateDBArguments(mgmtsvrfile, dbtype, dbhost, dbuser, dbport, dbpassword, database)) {
				System.out.println(Messages.getString("repcli.adding_pub_db"));
				// For these two database types, when the URL options contain ssl=true, they are
				// rewritten through Utility before they are sent to the server.
				if (urlOptions != null && (urlOptions.contains("ssl=true")) && ((dbtype.equalsIgnoreCase("enterprisedb") || dbtype.equalsIgnoreCase("postgresql")))) {
					urlOptions = Utility.setPGSSLEnvInSSLConnParameters(urlOptions);
				}

				// The delegate returns the id of the new publication database. Only an id above
				// zero leads to the MMR initial snapshot below, so an id of zero or less skips it
				// even with -initialsnapshot.
				long pubHostDbID = PublicationDelegate.addPublicationDB(mgmtsvrfile, dbtype, dbhost, dbport, dbuser, database, dbEncPassword, isOraServiceNameSelected(line), repGroupType, isMDN, nodePriority,
						initialSnapShot, Boolean.valueOf(replicatePubSchema), replicatePubSchemaSwitch, rule, urlOptions, suppressId, changesetLogMode);
				if (initialSnapShot) {
					if (pubHostDbID > 0) {
						// Do Snapshot
						PublicationDelegate.doMMRInitialSnapshot(mgmtsvrfile, pubHostDbID, suppressVersionInfo, Boolean.valueOf(verboseSnapshotOutput));

					}
				}

			}

		} else if (line.hasOption("printpubdbids") && line.hasOption("repsvrfile")) {
			// Print Publication Database IDs
			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			// repgrouptype is optional here and only checked for a valid value. The delegate call
			// below does not receive it.
			String repGroupType = line.getOptionValue("repgrouptype");

			if (repGroupType != null) {
				if (!repGroupType.equalsIgnoreCase(RepConstants.REPLICATION_GROUP.MMR.getChar()) && !repGroupType.equalsIgnoreCase(RepConstants.REPLICATION_GROUP.SMR.getChar())) {
					System.err.println(Messages.getString("repcli.valid_rep_group_option"));
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode());

				}
			}
			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				System.out.println(Messages.getString("repcli.print_pub_db_ids"));

				PublicationDelegate.printPubDBIds(mgmtsvrfile, true);
			}
		} else if (line.hasOption("printpubdbidsdetails") && line.hasOption("repsvrfile")) {
			// Print Publication Database IDs
			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			boolean isMMR = false;
			String repGroupType = line.getOptionValue("repgrouptype");
			if (repGroupType != null) {
				if (!repGroupType.equalsIgnoreCase(RepConstants.REPLICATION_GROUP.MMR.getChar()) && !repGroupType.equalsIgnoreCase(RepConstants.REPLICATION_GROUP.SMR.getChar())) {
					System.err.println(Messages.getString("repcli.valid_rep_group_option"));
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode());

				}
				// isMMR is true only for the MMR character. An absent or SMR group type leaves it
				// false, and it is passed to the detailed print.
				isMMR = repGroupType.equalsIgnoreCase(RepConstants.REPLICATION_GROUP.MMR.getChar());

			}
			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				System.out.println(Messages.getString("repcli.print_pub_db_iddetails"));

				PublicationDelegate.printPubDBIdsDetails(mgmtsvrfile, isMMR);
			}
		} else if (line.hasOption("printpublishedtables") && line.hasOption("repsvrfile")) {
			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			// The value of the command switch itself is the publication name, used both in the
			// heading message and in the delegate call.
			String pubName = line.getOptionValue("printpublishedtables");
			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				System.out.println(Messages.getMessage("repcli.printing_pub_tables", new Object[] { pubName }));

				PublicationDelegate.printPublishedTables(mgmtsvrfile, pubName);
			}
		} else if (line.hasOption("confcleanupjob") && line.hasOption("repsvrfile") && (line.hasOption("enable") || line.hasOption("disable"))) {
			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			String _pubdbid = line.getOptionValue("confcleanupjob");
			// Every period starts at zero, with an empty cron string and no weekly values. A
			// period still at zero when passed on means that switch was not given.
			boolean runCleanupJob = false;
			int hourlyTime = 0;
			String cronExpression = "";
			int minutelyTime = 0;
			long dbid = -1;
			int dailyTime = 0;
			String[] weeklyTime = null;
			int weekTime = 0;

			try {
				dbid = Long.parseLong(_pubdbid);
			} catch (NumberFormatException numberFormatException) {
				System.err.println(Messages.getMessage("repcli.invalid_pubdbid_arg", new Object[] { _pubdbid }));
				System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
			}
			// Exactly one of -enable or -disable is allowed, since the branch test needs at least
			// one. runCleanupJob ends true only for -enable alone and false for -disable alone.
			if (line.hasOption("enable")) {
				if (!line.hasOption("disable")) {
					runCleanupJob = true;
				} else {
					// User must not specify both enable and disable options.
					System.err.println(Messages.getString("repcli.unexpected_args_count"));
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
				}
			}
			if (line.hasOption("disable")) {
				if (!line.hasOption("enable")) {
					runCleanupJob = false;
				} else {
					// User must not specify both enable and disable options.
					System.err.println(Messages.getString("repcli.unexpected_args_count"));
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
				}
			}
			if (line.hasOption("enable") && !(line.hasOption("disable"))) {

				// Each schedule switch (minutely, hourly, cronexpr, daily, weekly) must stand
				// alone. Each block below rejects the other four, so at most one schedule value
				// leaves its default.
				if (line.hasOption("minutely")) {
					// No other schedule switch may be given together with minutely
					if (line.hasOption("daily") || line.hasOption("weekly") || line.hasOption("hourly") || line.hasOption("cronexpr")) {
						System.err.println(Messages.getString("repcli.unexpected_args_count"));
						System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
					} else {
						String _minutelyTime = line.getOptionValue("minutely");

						try {
							minutelyTime = Integer.parseInt(_minutelyTime);
							// Only 1 to 59 is accepted. A non-number and an out-of-range value
							// both print the same range message and exit with INVALID_COMMAND.
							if (minutelyTime < 1 || minutelyTime > 59) {
								System.err.println(Messages.getMessage("repcli.invalid_minute_range", new Object[] { _minutelyTime }));
								System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
							}
						} catch (NumberFormatException numberFormatException) {
							System.err.println(Messages.getMessage("repcli.invalid_minute_range", new Object[] { _minutelyTime }));
							System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
						}
					}
				}
				if (line.hasOption("hourly")) {
					// No other schedule switch may be given together with hourly
					if (line.hasOption("daily") || line.hasOption("weekly") || line.hasOption("minutely") || line.hasOption("cronexpr")) {
						System.err.println(Messages.getString("repcli.unexpected_args_count"));
						System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
					} else {
						String _hourlyTime = line.getOptionValue("hourly");

						try {
							hourlyTime = Integer.parseInt(_hourlyTime);
							// Only 1 to 12 is accepted. A non-number and an out-of-range value
							// both print the same hour range message.
							if (hourlyTime < 1 || hourlyTime > 12) {
								System.err.println(Messages.getMessage("repcli.invalid_hour_range", new Object[] { _hourlyTime }));
								System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
							}
						} catch (NumberFormatException numberFormatException) {
							System.err.println(Messages.getMessage("repcli.invalid_hour_range", new Object[] { _hourlyTime }));
							System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
						}
					}
				}
				if (line.hasOption("cronexpr")) {
					// No other schedule switch may be given together with cronexpr
					if (line.hasOption("daily") || line.hasOption("weekly") || line.hasOption("minutely") || line.hasOption("hourly")) {
						System.err.println(Messages.getString("repcli.unexpected_args_count"));
						System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
					} else {
						// Every cronexpr value is trimmed and joined with single spaces, so the
						// tokens 0 0/5 * * * ? and one quoted token with the same text give the
						// same expression. Unlike confschedule, no Quartz validation is done here.
						String[] cronExpr = line.getOptionValues("cronexpr");
						cronExpression = "";
						for (int i = 0; i < cronExpr.length; i++) {
							cronExpression += cronExpr[i].trim() + " ";
						}
						cronExpression = cronExpression.trim();
					}
				}
				if (line.hasOption("daily")) {
					// No other schedule switch may be given together with daily
					if ((line.hasOption("hourly") || line.hasOption("weekly") || line.hasOption("minutely")) || line.hasOption("cronexpr")) {
						System.err.println(Messages.getString("repcli.unexpected_args_count"));
						System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
					} else {
						// Only the first daily value is read. The hour must be 0 to 23, and a
						// non-number gets its own message instead of the range message.
						String _dailyTime = line.getOptionValue("daily");
						try {
							dailyTime = Integer.parseInt(_dailyTime);
							if (dailyTime < 0 || dailyTime > 23) {
								System.err.println(Messages.getMessage("repcli.invalid_daily_range", new Object[] { _dailyTime }));
								System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
							}
						} catch (NumberFormatException numberFormatException) {
							System.err.println(Messages.getMessage("repcli.invalid_daily_val", new Object[] { _dailyTime }));
							System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
						}
					}
				}
				if (line.hasOption("weekly")) {
					// No other schedule switch may be given together with weekly
					if (line.hasOption("hourly") || line.hasOption("daily") || line.hasOption("minutely") || line.hasOption("cronexpr")) {
						System.err.println(Messages.getString("repcli.unexpected_args_count"));
						System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
					} else {
						// For weekly syntax like -enable,-weekly,SATURDAY,22
						weeklyTime = null;
						// Exactly two values are required: an English day name in full, in any
						// case, and an hour from 0 to 23. For example, SATURDAY 22 passes, while
						// SAT 22 exits.
						weeklyTime = line.getOptionValues("weekly");
						// sanity
						try {
							if (weeklyTime == null || (weeklyTime.length != 2)) {
								System.err.println(Messages.getString("repcli.weekly_validation_error"));
								System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
							} else {
								if (!((weeklyTime[0].equalsIgnoreCase("SATURDAY")) || (weeklyTime[0].equalsIgnoreCase("SUNDAY")) || (weeklyTime[0].equalsIgnoreCase("MONDAY")) || (weeklyTime[0].equalsIgnoreCase("TUESDAY"))
										|| (weeklyTime[0].equalsIgnoreCase("WEDNESDAY")) || (weeklyTime[0].equalsIgnoreCase("THURSDAY")) || (weeklyTime[0].equalsIgnoreCase("FRIDAY")))) {
									System.err.println(Messages.getMessage("repcli.invalid_week_day", new Object[] { weeklyTime[0] }));
									System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
								}

								// A non-numeric hour throws here and is reported through the
								// NumberFormatException handler below, which also exits.
								weekTime = Integer.parseInt(weeklyTime[1]);
								if (weekTime < 0 || weekTime > 23) {

									System.err.println(Messages.getMessage("repcli.invalid_weekly_range", new String[] { String.valueOf(weeklyTime[1]) }));
									System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
								}
							}
						} catch (NumberFormatException numberFormatException) {
							System.err.println(Messages.getMessage("repcli.invalid_weekly_val", new String[] { String.valueOf(weeklyTime[1]) }));
							System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
						}
					}
				}

			} else if (line.hasOption("disable") && (line.hasOption("hourly") || line.hasOption("daily") || line.hasOption("weekly") || line.hasOption("cronexpr") || line.hasOption("minutely"))) {
				// With -disable, no schedule switch may be given, because a disabled job takes no
				// period.
				System.err.println(Messages.getString("repcli.unexpected_args_count"));
				System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
			}
			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				System.out.println(Messages.getString("repcli.configuring_cln_job"));
				// All period values are passed together, with the raw weekly array. Those for
				// switches not given stay at zero, empty or null.
				PublicationDelegate.configureCleanupJob(dbid, mgmtsvrfile, runCleanupJob, hourlyTime, dailyTime, weeklyTime, minutelyTime, cronExpression);
			}

		} else if (line.hasOption("removefilter") && line.hasOption("repsvrfile") && line.hasOption("filterid")) {
			// Remove Filter
			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			String pubName = line.getOptionValue("removefilter");
			// The filter id is passed as the raw string, without numeric parsing, together with
			// the publication name from the command switch.
			String filterid = line.getOptionValue("filterid");

			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				System.out.println("Removing Filter");
				PublicationDelegate.removeFilter(mgmtsvrfile, pubName, filterid);
			}
		} else if ((line.hasOption("enablefilter") || line.hasOption("disablefilter")) && line.hasOption("repsvrfile") && (line.hasOption("dbid") || line.hasOption("subname")) && line.hasOption("filterids")) {
			String repSvrFile = line.getOptionValue("repsvrfile");
			String dbId = line.getOptionValue("dbid");
			String subName = line.getOptionValue("subname");
			Long databaseId = null;
			boolean enableFilter = line.hasOption("enablefilter");
			boolean disablefilter = line.hasOption("disablefilter");
			// The branch test accepts either command switch, so giving both is caught here and
			// exits with INVALID_COMMAND.
			if (enableFilter && disablefilter) {
				System.err.println(Messages.getString("repcli.unexpected_args_combination"));
				System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
			}
			// dbid is optional when -subname is given. When present, it must parse as a long after
			// trimming, and both values may reach the delegate.
			if (dbId != null) {
				try {
					databaseId = Long.parseLong(dbId.trim());
				} catch (NumberFormatException e) {
					System.err.println(Messages.getString("repcli.unexpected_args_combination"));
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
				}
			}

			List<Long> filterIdList = new ArrayList<Long>();
			if (line.hasOption("filterids")) {
				// Empty entries are skipped. For example, -filterids 3 7 gives [3, 7]. A
				// non-number exits with the unexpected-combination message.
				String[] filters = line.getOptionValues("filterids");
				for (String filterId : filters) {
					filterId = filterId.trim();
					if (!filterId.isEmpty()) {
						// Rejecting a leading dash catches switch-like tokens that GnuParser
						// collected as list values. It also means negative ids never reach
						// Long.parseLong.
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
				// enableFilter alone decides the direction. When it is false, this branch was
				// entered through -disablefilter.
				System.out.println(enableFilter ? "Enabling filters..." : "Disabling filters...");
				PublicationDelegate.enableDisableFilters(repSvrFile, databaseId, subName, filterIdList, enableFilter);
			}

		} else if (line.hasOption("updatefilter") && line.hasOption("repsvrfile") && line.hasOption("tablesfilterclause")) {
			// Modify Filter
			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			String pubName = line.getOptionValue("updatefilter");
			String[] tablesfilterclause = null;

			// Always true in this branch because the test above requires -tablesfilterclause. The
			// clauses are passed on as given.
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

		} else if (line.hasOption("addfilter") && line.hasOption("repsvrfile") && (line.hasOption("tables") || line.hasOption("tablesfilterclause") || line.hasOption("views") || line.hasOption("viewsfilterclause"))) {

			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			String pubName = line.getOptionValue("addfilter");
			// tables starts as an empty array, not null, so the delegate always receives an array
			// for tables, while the clause and view arrays may stay null.
			String[] tables = new String[] {};
			if (line.hasOption("tables")) {
				tables = line.getOptionValues("tables");
				ArrayList<String> tmpTables = new ArrayList<String>();
				// Trimmed non-empty names are collected, and the first one starting with a dash
				// prints an error and returns. The trimmed copy replaces tables only when some
				// entry was dropped; otherwise the original entries are kept as given.
				for (int i = 0; i < tables.length; i++) {
					String tableName = tables[i].trim();
					if (!tableName.isEmpty()) {
						tmpTables.add(tableName);
						if (tableName.trim().startsWith("-")) {
							System.err.println(Messages.getString("repcli.unexpected_args_combination"));
							return;
						}
					}
				}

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
			if (line.hasOption("views")) {
				// View names are only checked for a leading dash. Empty entries are not removed
				// and names are not trimmed.
				views = line.getOptionValues("views");
				for (int i = 0; i < views.length; i++) {
					String viewName = views[i];
					if (viewName.trim().startsWith("-")) {
						System.err.println(Messages.getString("repcli.unexpected_args_combination"));
						return;
					}
				}

				// View filter clauses are read only when -views is present. A -viewsfilterclause
				// given without -views is ignored by this branch.
				if (line.hasOption("viewsfilterclause")) {
					viewsfilterclause = line.getOptionValues("viewsfilterclause");
				}

			}

			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				System.out.println("Creating Filter(s)");
				PublicationDelegate.addFilter(mgmtsvrfile, pubName, tables, tablesfilterclause, views, viewsfilterclause);
			}
		} else if (line.hasOption("confschedule") && line.hasOption("repsvrfile") && (line.hasOption("jobtype") || line.hasOption("remove"))) {
			// Schedule Job
			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			String subName = line.getOptionValue("confschedule");
			String jobType = null;

			int secondsTime = 0;
			int hourlyTime = 0;
			int minuteTime = 0;
			String weeklyDays = null;
			String monthlyDays = null;
			int dayOfMonth = 0;
			String cronExpr = null;
			// runCleanupJob is set true only for -remove and false for every schedule definition,
			// and is passed in that position to configureScheduleJob.
			boolean runCleanupJob;

			// -remove excludes -jobtype and every schedule switch, since removal takes no
			// schedule.
			if (line.hasOption("remove") && (line.hasOption("jobtype") || line.hasOption("realtime") || line.hasOption("daily") || line.hasOption("weekly") || line.hasOption("monthly") || line.hasOption("cronexpr"))) {
				System.err.println(Messages.getString("repcli.unexpected_args_count"));
				System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
			}

			if (line.hasOption("remove")) {
				runCleanupJob = true;
			} else {
				// need to validate the arguments
				runCleanupJob = false;
				// The branch test guarantees -jobtype when -remove is absent, so jobType is
				// non-null here. Only t or s in any case passes.
				jobType = line.getOptionValue("jobtype");
				if (!jobType.equalsIgnoreCase("t") && !jobType.equalsIgnoreCase("s")) {
					System.err.println(Messages.getString("repcli.invalid_job_type"));
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
				}
				// Exactly one schedule switch must follow, tried in the order realtime, daily,
				// weekly, monthly, cronexpr. The final else exits when none is present.
				if (line.hasOption("realtime")) {
					if (line.hasOption("daily") || line.hasOption("weekly") || line.hasOption("monthly") || line.hasOption("cronexpr")) {
						System.err.println(Messages.getString("repcli.unexpected_args_count"));
						System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
					} else {
						String realTime = line.getOptionValue("realtime");
						try {
							secondsTime = Integer.parseInt(realTime);
							// Only a positive number of seconds passes. For example, 0 or -5
							// exits, while 60 is passed on as secondsTime.
							if (secondsTime <= 0) {
								System.err.println(Messages.getMessage("sch_wizard_sec_val_invalid", null));
								System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
							}
						} catch (NumberFormatException numberFormatExcep) {

							System.err.println(Messages.getMessage("repcli.invalid_daily_val", new Object[] { realTime }));
							System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
						}
					}
				} else if (line.hasOption("daily")) {
					if (line.hasOption("realtime") || line.hasOption("weekly") || line.hasOption("monthly") || line.hasOption("cronexpr")) {
						System.err.println(Messages.getString("repcli.unexpected_args_count"));
						System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
					} else {
						// Exactly two values, hour then minute, are required and parsed as ints.
						// For example, -daily 22 30 sets hourlyTime 22 and minuteTime 30.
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
					}
				} else if (line.hasOption("weekly")) {
					if (line.hasOption("daily") || line.hasOption("realtime") || line.hasOption("monthly") || line.hasOption("cronexpr")) {
						System.err.println(Messages.getString("repcli.unexpected_args_count"));
						System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
					} else {
						// Exactly three values are required. The day list is passed on as raw text
						// and the next two are parsed as hour and minute. For example, Mon,Wed 8
						// 0.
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
					}
				} else if (line.hasOption("monthly")) {
					if (line.hasOption("daily") || line.hasOption("realtime") || line.hasOption("weekly") || line.hasOption("cronexpr")) {
						System.err.println(Messages.getString("repcli.unexpected_args_count"));
						System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
					} else {
						// Exactly four values are required. The month list must pass
						// validateMonthsCSV() before day, hour and minute are parsed. For example,
						// Jan,Jul 1 6 30.
						String[] monthlyScheduleOptions = line.getOptionValues("monthly");
						if (monthlyScheduleOptions == null || monthlyScheduleOptions.length != 4) {
							System.err.println(Messages.getString("repcli.unexpected_args_count"));
							System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
						}
						monthlyDays = monthlyScheduleOptions[0];
						if (validateMonthsCSV(monthlyDays) == false) {
							System.err.println(Messages.getString("repcli.invalid_month_abbreviation"));
							System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
						}
						try {
							dayOfMonth = Integer.parseInt(monthlyScheduleOptions[1]);
							hourlyTime = Integer.parseInt(monthlyScheduleOptions[2]);
							minuteTime = Integer.parseInt(monthlyScheduleOptions[3]);
						} catch (NumberFormatException numberFormatExcep) {
							System.err.println(Messages.getMessage("repcli.invalid_monthly_2_val", new Object[] { monthlyScheduleOptions[1], monthlyScheduleOptions[2] }));
							System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
						}
					}
				} else if (line.hasOption("cronexpr")) {
					if (line.hasOption("daily") || line.hasOption("weekly") || line.hasOption("monthly") || line.hasOption("realtime")) {
						System.err.println(Messages.getString("repcli.unexpected_args_count"));
						System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
					} else {
						// Only the first cronexpr value is read, so the expression must arrive as
						// one quoted token. Building a Quartz CronExpression checks its syntax and
						// throws java.text.ParseException when it is invalid.
						String _cronExpr = line.getOptionValue("cronexpr");
						try {
							cronExpr = _cronExpr.trim();
							new CronExpression(cronExpr);
						} catch (java.text.ParseException parseException) {
							System.err.println(Messages.getMessage("repcli.invalid_cron_expr", new Object[] { _cronExpr }));
							System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
						}
					}
				} else {
					// Invalid Usage.
					System.err.println(Messages.getString("repcli.unexpected_args_count"));
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
				}
			}

			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				System.out.println(Messages.getString("repcli.configuring_sch"));
				// Every schedule field is passed together. Those for schedule switches not given
				// stay at zero or null.
				SubscriptionDelegate.configureScheduleJob(mgmtsvrfile, subName, runCleanupJob, jobType, secondsTime, minuteTime, hourlyTime, weeklyDays, monthlyDays, dayOfMonth, cronExpr);
			}
		} else if (line.hasOption("confschedulemmr") && line.hasOption("repsvrfile") && line.hasOption("pubname")) {
			// Schedule Job
			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			// The value of the command switch is the publication database id, passed on as a
			// string. The publication itself is named by -pubname.
			String pubDbID = line.getOptionValue("confschedulemmr");
			String pubName = line.getOptionValue("pubname");
			// The MMR job type is fixed to t here, and the check below refuses -jobtype.
			String jobType = "t";

			int secondsTime = 0;
			int hourlyTime = 0;
			int minuteTime = 0;
			String weeklyDays = null;
			String monthlyDays = null;
			int dayOfMonth = 0;
			String cronExpr = null;
			boolean runCleanupJob;
			if (line.hasOption("jobtype")) {
				// For MMR the job type is always transactional, so the switch is not allowed
				System.err.println(Messages.getString("repcli.mmr_invalid_jobtype_switch"));
				System.exit(ERROR_CODES.INVALID_COMMAND.getCode());

			}
			// -remove excludes every schedule switch. Without -remove, one of them must define the
			// schedule.
			if (line.hasOption("remove") && (line.hasOption("realtime") || line.hasOption("daily") || line.hasOption("weekly") || line.hasOption("monthly") || line.hasOption("cronexpr"))) {
				System.err.println(Messages.getString("repcli.unexpected_args_count"));
				System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
			}

			if (line.hasOption("remove")) {
				runCleanupJob = true;
			} else {
				// need to validate the arguments
				runCleanupJob = false;
				if (line.hasOption("realtime")) {
					if (line.hasOption("daily") || line.hasOption("weekly") || line.hasOption("monthly") || line.hasOption("cronexpr")) {
						System.err.println(Messages.getString("repcli.unexpected_args_count"));
						System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
					} else {
						String realTime = line.getOptionValue("realtime");
						try {
							secondsTime = Integer.parseInt(realTime);
							if (secondsTime <= 0) {
								System.err.println(Messages.getMessage("sch_wizard_sec_val_invalid", null));
								System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
							}
						} catch (NumberFormatException numberFormatExcep) {

							System.err.println(Messages.getMessage("repcli.invalid_daily_val", new Object[] { realTime }));
							System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
						}
					}
				} else if (line.hasOption("daily")) {
					if (line.hasOption("realtime") || line.hasOption("weekly") || line.hasOption("monthly") || line.hasOption("cronexpr")) {
						System.err.println(Messages.getString("repcli.unexpected_args_count"));
						System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
					} else {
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
					}
				} else if (line.hasOption("weekly")) {
					if (line.hasOption("daily") || line.hasOption("realtime") || line.hasOption("monthly") || line.hasOption("cronexpr")) {
						System.err.println(Messages.getString("repcli.unexpected_args_count"));
						System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
					} else {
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
					}
				} else if (line.hasOption("monthly")) {
					if (line.hasOption("daily") || line.hasOption("realtime") || line.hasOption("weekly") || line.hasOption("cronexpr")) {
						System.err.println(Messages.getString("repcli.unexpected_args_count"));
						System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
					} else {
						String[] monthlyScheduleOptions = line.getOptionValues("monthly");
						if (monthlyScheduleOptions == null || monthlyScheduleOptions.length != 4) {
							System.err.println(Messages.getString("repcli.unexpected_args_count"));
							System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
						}
						monthlyDays = monthlyScheduleOptions[0];
						if (validateMonthsCSV(monthlyDays) == false) {
							System.err.println(Messages.getString("repcli.invalid_month_abbreviation"));
							System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
						}
						try {
							dayOfMonth = Integer.parseInt(monthlyScheduleOptions[1]);
							hourlyTime = Integer.parseInt(monthlyScheduleOptions[2]);
							minuteTime = Integer.parseInt(monthlyScheduleOptions[3]);
						} catch (NumberFormatException numberFormatExcep) {
							System.err.println(Messages.getMessage("repcli.invalid_monthly_2_val", new Object[] { monthlyScheduleOptions[1], monthlyScheduleOptions[2] }));
							System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
						}
					}
				} else {

					// Unlike confschedule, a missing schedule switch here only prints the message
					// and returns, so the process still exits with status 0.
					if (line.hasOption("cronexpr")) {
						if (line.hasOption("daily") || line.hasOption("weekly") || line.hasOption("monthly") || line.hasOption("realtime")) {
							System.err.println(Messages.getString("repcli.unexpected_args_count"));
							System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
						} else {
							String _cronExpr = line.getOptionValue("cronexpr");
							try {
								cronExpr = _cronExpr.trim();
								new CronExpression(cronExpr);
							} catch (java.text.ParseException parseException) {
								System.err.println(Messages.getMessage("repcli.invalid_cron_expr", new Object[] { _cronExpr }));
								System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
							}
						}
					} else {
						// Invalid Usage.
						System.err.println(Messages.getString("repcli.unexpected_args_count"));
						return;
					}
				}
			}

			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				System.out.println(Messages.getString("repcli.configuring_sch"));
				// Both the publication database id and the publication name are passed, together
				// with the fixed t job type and the parsed schedule fields.
				PublicationDelegate.configureScheduleJobMMR(mgmtsvrfile, pubDbID, pubName, runCleanupJob, jobType, secondsTime, minuteTime, hourlyTime, weeklyDays, monthlyDays, dayOfMonth, cronExpr);
			}

		} else if (line.hasOption("printschedule")) {
			// Print job schedule
			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			String subName = line.getOptionValue("printschedule");

			// The group type defaults to S. M sends the print to the publication delegate, S to
			// the subscription delegate, and any other value exits first.
			String repGroupType = "S";
			if (line.hasOption("repgrouptype")) {
				repGroupType = line.getOptionValue("repgrouptype");

				if (!repGroupType.equalsIgnoreCase(RepConstants.REPLICATION_GROUP.MMR.getChar()) && !repGroupType.equalsIgnoreCase(RepConstants.REPLICATION_GROUP.SMR.getChar())) {
					System.err.println(Messages.getString("repcli.valid_rep_group_option"));
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode());

				}
			}
			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				if (repGroupType.equalsIgnoreCase(RepConstants.REPLICATION_GROUP.MMR.getChar())) {
					System.out.println(Messages.getMessage("repcli.printing_pub_schedule", null));
					PublicationDelegate.printSchedule(mgmtsvrfile, subName);
				} else {
					System.out.println(Messages.getMessage("repcli.printing_sub_schedule", null));
					SubscriptionDelegate.printSchedule(mgmtsvrfile, subName);
				}

			}
		} else if (line.hasOption("printconfresolutionstrategy") && line.hasOption("repsvrfile") && line.hasOption("table")) {
			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			String tableName = line.getOptionValue("table");
			String pubName = line.getOptionValue("printconfresolutionstrategy");
			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				System.out.println(Messages.getString("repcli.print_primary_backup_resolution"));
				PublicationDelegate.getPublishedTableConflictResolutionStrategies(mgmtsvrfile, pubName, tableName);
			}

		} else if (line.hasOption("updateconfresolutionstrategy") && line.hasOption("repsvrfile") && line.hasOption("table") && line.hasOption("conflictresolution")
				&& line.hasOption("standbyconflictresolution")) {
			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			String tableName = line.getOptionValue("table");
			String pubName = line.getOptionValue("updateconfresolutionstrategy");
			String conflictResolution = line.getOptionValue("conflictresolution");
			String backupConflictResolution = line.getOptionValue("standbyconflictresolution");
			String customHandlerProcName = line.getOptionValue("customhandlername");
			// A custom handler name and a C strategy must come together. C in either resolution
			// without a handler exits, and a handler with C in neither exits. For example,
			// -conflictresolution C -standbyconflictresolution M -customhandlername h passes.
			if (customHandlerProcName == null) {
				if (conflictResolution.equalsIgnoreCase("C") || backupConflictResolution.equalsIgnoreCase("C")) {
					System.err.println(Messages.getString("repcli.custom_handler_not_specified"));
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
				}
			} else {
				if (!conflictResolution.equalsIgnoreCase("C") && !backupConflictResolution.equalsIgnoreCase("C")) {
					System.err.println(Messages.getString("repcli.custom_conflict_resolution_not_specified"));
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
				}
			}
			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				System.out.println(Messages.getString("repcli.update_primary_backup_resolution"));
				PublicationDelegate.updateTableConflictResolutionStrategies(mgmtsvrfile, pubName, tableName, conflictResolution, backupConflictResolution, customHandlerProcName);
			}
		} else if (line.hasOption("setasmdn") && line.hasOption("repsvrfile")) {
			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			String pubdbid = line.getOptionValue("setasmdn");
			long dbid = -1;
			// The publication database id comes from the value of the command switch and must
			// parse as a long before authentication is attempted.
			try {
				dbid = Long.parseLong(pubdbid);
			} catch (NumberFormatException numberFormatException) {
				System.err.println(Messages.getMessage("repcli.invalid_pubdb_id", new Object[] { pubdbid }));
				System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
			}

			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				System.out.println(Messages.getString("repcli.mark_database_mdn"));
				PublicationDelegate.setDatabaseAsMDN(mgmtsvrfile, dbid);
			}

		} else if (line.hasOption("setascontroller") && line.hasOption("repsvrfile")) {
			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			String pubdbid = line.getOptionValue("setascontroller");
			long dbid = -1;
			try {
				// Same id rule as setasmdn: a non-number exits with the invalid publication
				// database id message.
				dbid = Long.parseLong(pubdbid);
			} catch (NumberFormatException numberFormatException) {
				System.err.println(Messages.getMessage("repcli.invalid_pubdb_id", new Object[] { pubdbid }));
				System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
			}
			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				System.out.println(Messages.getString("repcli.mark_database_controller"));
				PublicationDelegate.setDatabaseAsController(mgmtsvrfile, dbid);
			}
		} else if (line.hasOption("setpubjvmopts") && line.hasOption("repsvrfile") && line.hasOption("jvmoptions")) {
			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			String jvmOptionFile = line.getOptionValue("jvmoptions");
			ArrayList<String> jvmOptions = new ArrayList<String>();
			// try-with-resources closes the reader on every path. Lines are kept exactly as read,
			// while the subscription variant below trims each one.
			try (BufferedReader br = new BufferedReader(new FileReader(jvmOptionFile))) {
				// read one option per line from file
				String option = null;
				while ((option = br.readLine()) != null) {
					jvmOptions.add(option);
				}
			} catch (FileNotFoundException fex) {
				// display error on screen file not found
				System.err.println(Messages.getMessage("repcli.file_not_found", new Object[] { jvmOptionFile }));
				System.exit(ERROR_CODES.IO_ERROR.getCode());
			} catch (IOException ioex) {
				// display error on screen file could not be read or got IO error
				System.err.println(Messages.getMessage("repcli.file_read_error", new Object[] { ioex.getMessage() }));
				System.exit(ERROR_CODES.IO_ERROR.getCode());
			}
			// This local array shadows the static options field for the rest of the block. The
			// static switch set is not changed.
			String[] options = jvmOptions.toArray(new String[jvmOptions.size()]);
			boolean pubJVMOption = true;
			// The -append flag chooses between adding to the stored JVM options and replacing
			// them, and is passed straight to Commons.saveJVMOption.
			boolean appendJVMOption = line.hasOption("append");
			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				System.out.println(Messages.getString("repcli.saving_pub_jvmopts"));
				Commons.saveJVMOption(mgmtsvrfile, options, pubJVMOption, appendJVMOption);
			}
		} else if (line.hasOption("setsubjvmopts") && line.hasOption("repsvrfile") && line.hasOption("jvmoptions")) {
			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			String jvmOptionFile = line.getOptionValue("jvmoptions");
			ArrayList<String> jvmOptions = new ArrayList<String>();
			try (BufferedReader br = new BufferedReader(new FileReader(new File(jvmOptionFile)))) {
				// read one option per line from file
				String option = null;
				while ((option = br.readLine()) != null) {
					// Subscription options are trimmed line by line, so surrounding spaces from
					// the file are not saved.
					jvmOptions.add(option.trim());
				}
			} catch (FileNotFoundException fex) {
				// display error on screen file not found
				System.err.println(Messages.getMessage("repcli.file_not_found", new Object[] { jvmOptionFile }));
				System.exit(ERROR_CODES.IO_ERROR.getCode());
			} catch (IOException ioex) {
				// display error on screen file could not be read or got IO error
				System.err.println(Messages.getMessage("repcli.file_read_error", new Object[] { ioex.getMessage() }));
				System.exit(ERROR_CODES.IO_ERROR.getCode());
			}
			String[] options = jvmOptions.toArray(new String[jvmOptions.size()]);
			boolean pubJVMOption = false;
			boolean appendJVMOption = line.hasOption("append");
			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				System.out.println(Messages.getString("repcli.saving_pub_jvmopts"));
				Commons.saveJVMOption(mgmtsvrfile, options, pubJVMOption, appendJVMOption);
			}
		} else if (line.hasOption("getpubjvmopts") && line.hasOption("repsvrfile")) {
			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			boolean pubJVMOption = true;
			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				System.out.println(Messages.getString("repcli.fetching_pub_jvmopts"));
				Commons.printJVMOption(mgmtsvrfile, pubJVMOption);
			}
		} else if (line.hasOption("getsubjvmopts") && line.hasOption("repsvrfile")) {
			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			boolean pubJVMOption = false;
			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				System.out.println(Messages.getString("repcli.fetching_sub_jvmopts"));
				Commons.printJVMOption(mgmtsvrfile, pubJVMOption);
			}
		} else if (line.hasOption("updatesub") && (line.hasOption("repsvrfile") || line.hasOption("subsvrfile")) && line.hasOption("pubsvrfile") && line.hasOption("host") && line.hasOption("port")) {
			// Update Subscription
			String mgmtsvrfile = line.getOptionValue("subsvrfile");
			// -subsvrfile takes precedence, and -repsvrfile is the fallback. The branch test
			// guarantees that at least one of them is present.
			if (mgmtsvrfile == null) {
				mgmtsvrfile = line.getOptionValue("repsvrfile");
			}
			String pubmgmtsvrfile = line.getOptionValue("pubsvrfile");
			String subName = line.getOptionValue("updatesub");
			String dbhost = line.getOptionValue("host");
			String dbport = line.getOptionValue("port");

			// Only the subscription server file is authenticated here. The publication server file
			// is passed to the delegate as given.
			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				System.out.println(Messages.getMessage("repcli.updating_sub", new Object[] { subName }));
				SubscriptionDelegate.updateSubscription(mgmtsvrfile, pubmgmtsvrfile, subName, dbhost, dbport);
			}
		} else if (line.hasOption("removepubdb") && line.hasOption("repsvrfile") && line.hasOption("pubdbid")) {
			// Remove Publication Database
			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			String _pubdbid = line.getOptionValue("pubdbid");
			long dbid = -1;

			// A non-numeric publication database id exits before the server file is authenticated,
			// so no server contact happens for bad input.
			try {
				dbid = Long.parseLong(_pubdbid);
			} catch (NumberFormatException numberFormatException) {
				System.err.println(Messages.getMessage("repcli.invalid_pubdb_id", new Object[] { _pubdbid }));
				System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
			}

			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				System.out.println(Messages.getString("repcli.removing_pub_db"));
				PublicationDelegate.removePubDB(mgmtsvrfile, dbid);
			}
		} else if (line.hasOption("gettablesfornewpub") && line.hasOption("repsvrfile") && line.hasOption("pubdbid")) {
			// Print tables and views available for a new publication
			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			String _pubdbid = line.getOptionValue("pubdbid");
			long dbid = -1;

			try {
				dbid = Long.parseLong(_pubdbid);
			} catch (NumberFormatException numberFormatException) {
				System.err.println(Messages.getMessage("repcli.invalid_pubdb_id", new Object[] { _pubdbid }));
				System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
			}

			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				System.out.println(Messages.getString("repcli.fetching_tab_view"));
				PublicationDelegate.printTablesAndViewsForCreatePublication(mgmtsvrfile, dbid);
			}
		} else if (line.hasOption("createpub") && line.hasOption("repsvrfile") && line.hasOption("pubdbid") && line.hasOption("reptype")) {
			// Create Publication
			String pubName = line.getOptionValue("createpub");
			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			String pubdbid = line.getOptionValue("pubdbid");
			long dbid = -1;

			try {
				dbid = Long.parseLong(pubdbid);
			} catch (NumberFormatException numberFormatException) {
				System.err.println(Messages.getMessage("repcli.invalid_pubdb_id", new Object[] { pubdbid }));
				System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
			}
			String repType = line.getOptionValue("reptype");
			// Only t or s in any case is accepted. The empty if-block is the accepting case, and
			// anything else exits with INVALID_COMMAND.
			if (repType.equalsIgnoreCase("t") || repType.equalsIgnoreCase("s")) {

			} else {
				System.err.println(Messages.getMessage("repcli.invalid_reptype", new Object[] { repType }));
				System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
			}

			String repGroupType = null;

			try {
				// The group of the publication database is asked from the server before the option
				// checks that depend on it. A remote failure exits with REMOTE_EXCEPTION, and
				// other failures exit with GENERAL_ERROR.
				repGroupType = PublicationDelegate.getPubDBRepGroup(mgmtsvrfile, dbid);
			} catch (RemoteException ex) {
				System.err.println("Error: Remote Exception:" + ex.getMessage());
				System.exit(ERROR_CODES.REMOTE_EXCEPTION.getCode());
			} catch (RepException re) {
				System.err.println("Error: " + re.getMessage());
				System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
			}
			// The constants come first in equalsIgnoreCase, so a null group from the server
			// reaches this message instead of throwing a NullPointerException.
			if (!RepConstants.REPLICATION_GROUP.MMR.getChar().equalsIgnoreCase(repGroupType) && !RepConstants.REPLICATION_GROUP.SMR.getChar().equalsIgnoreCase(repGroupType)) {
				System.err.println(Messages.getMessage("repcli.invalid_dbid_rep_group", new Object[] { repGroupType, String.valueOf(pubdbid) }));
				System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
			}

			// An MMR publication database only takes transactional publications without views, so
			// s and any view switch exit.
			if (repGroupType.equalsIgnoreCase(RepConstants.REPLICATION_GROUP.MMR.getChar())) {
				if (repType.equalsIgnoreCase("s")) {
					System.err.println(Messages.getMessage("repcli.mmr_invalid_reptype_value_createpub", new Object[] { String.valueOf(dbid) }));
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
				}
				if (line.hasOption("views") || line.hasOption("allviews")) {
					System.err.println(Messages.getMessage("repcli.mmr_views_allviews_createpub", new Object[] { String.valueOf(dbid) }));
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
				}
			}
			// The validator prints its own message, so only the exit code is set here.
			if (!validateCreatePubOrAddTablesOptions(line, repType)) {
				System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
			}
			// Conflict resolution switches of any kind are refused on an SMR publication database.
			if (line.hasOption("conflictresolution") || line.hasOption("standbyconflictresolution") || line.hasOption("defaultconflictresolution") || line.hasOption("defaultstandbyconflictresolution")) {
				if (repGroupType.equalsIgnoreCase(RepConstants.REPLICATION_GROUP.SMR.getChar())) {
					System.err.println(Messages.getMessage("repcli.mmr_conf_res_strategies_in_smr_invalid", new Object[] { String.valueOf(dbid) }));
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
				}
			}
			String[] tablesOrSchemas = new String[] {};
			boolean allTables = false;
			// The validator already rejects -tables with -alltables for both types. With a bare
			// -alltables, tablesOrSchemas stays empty and the allTables flag carries the request.
			if (line.hasOption("tables")) {
				tablesOrSchemas = filterInvalidArrayElements(line.getOptionValues("tables"));
			} else if (line.hasOption("alltables")) {
				allTables = true;
				if (line.getOptionValues("alltables") != null) {
					tablesOrSchemas = filterInvalidArrayElements(line.getOptionValues("alltables"));
				}
			}

			boolean skipTableValidation = line.hasOption("skipTableValidation");
			// Skipping table validation is refused when every table is selected through
			// -alltables.
			if (allTables && skipTableValidation) {
				// Invalid option combination
				System.err.println(Messages.getMessage("repcli.options_coexist_notallowed", new Object[] { "-skipTableValidation", "allTables" }));
				System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
			}

			String[] tablesfilterclause = null;
			String[] viewsfilterclause = null;
			String[] conflictResolutions = new String[] {};
			String[] standbyConflictResolutions = new String[] {};
			// Defaults are earliest timestamp for the primary strategy and manual for the standby
			// strategy, and they are replaced only when the matching default switch is given.
			Conflict.RESOLUTION_STRATEGY defaultConflictResolution = Conflict.RESOLUTION_STRATEGY.EARLIEST_TIMSTAMP;
			Conflict.RESOLUTION_STRATEGY defaultStandbyConflictResolution = Conflict.RESOLUTION_STRATEGY.MANUAL;

			if ((line.hasOption("tables") || line.hasOption("alltables")) && line.hasOption("tablesfilterclause")) {
				// If, tables or alltables are specified; in that case tablesfilterclause can be specified also.
				tablesfilterclause = line.getOptionValues("tablesfilterclause");
			}

			if (line.hasOption("conflictresolution")) {
				conflictResolutions = line.getOptionValues("conflictresolution");

			}

			if (line.hasOption("standbyconflictresolution")) {
				standbyConflictResolutions = line.getOptionValues("standbyconflictresolution");

			}

			// The code is checked first, so getResolutionStrategyByCode only receives E, L, N or
			// M.
			if (line.hasOption("defaultconflictresolution")) {
				String conflictResolution = line.getOptionValue("defaultconflictresolution");
				validateDefaultConflictResolution(conflictResolution, "-defaultconflictresolution");
				defaultConflictResolution = Conflict.RESOLUTION_STRATEGY.getResolutionStrategyByCode(conflictResolution);
			}

			if (line.hasOption("defaultstandbyconflictresolution")) {
				String conflictResolution = line.getOptionValue("defaultstandbyconflictresolution");
				validateDefaultConflictResolution(conflictResolution, "-defaultstandbyconflictresolution");
				defaultStandbyConflictResolution = Conflict.RESOLUTION_STRATEGY.getResolutionStrategyByCode(conflictResolution);
			}

			String[] viewsOrSchemas = new String[] {};
			boolean allViews = false;
			// Views and their filter clauses are read only for a snapshot publication, and
			// viewsOrSchemas stays empty for t.
			if ("s".equalsIgnoreCase(repType)) {
				// Views can be added only to snapshot publications
				if (line.hasOption("views")) {
					viewsOrSchemas = filterInvalidArrayElements(line.getOptionValues("views"));
				} else if (line.hasOption("allviews")) {
					allViews = true;
					if (line.getOptionValues("allviews") != null) {
						viewsOrSchemas = filterInvalidArrayElements(line.getOptionValues("allviews"));
					}
				}
				if ((line.hasOption("views") || line.hasOption("allviews")) && line.hasOption("viewsfilterclause")) {
					// If, views are specified; in that case viewsfilterclause can be specified also.
					viewsfilterclause = line.getOptionValues("viewsfilterclause");
				}
			}

			// Nothing reaches the server until authentication succeeds, even though
			// getPubDBRepGroup has already contacted it above.
			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				System.out.println(Messages.getString("repcli.creating_pub"));
				PublicationDelegate.createPublication(mgmtsvrfile, dbid, pubName, repType, tablesOrSchemas, allTables, tablesfilterclause, defaultConflictResolution, defaultStandbyConflictResolution, conflictResolutions,
						standbyConflictResolutions, viewsOrSchemas, allViews, viewsfilterclause, repGroupType, skipTableValidation);
			}
		} else if (line.hasOption("addtablesintopub") && line.hasOption("repsvrfile") && (line.hasOption("tables") || line.hasOption("views") || line.hasOption("alltables") || line.hasOption("allviews"))) {
			// Add Publication Tables
			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			String[] tablesfilterclause = null;
			String[] enableFiltersValues = null;
			String[] conflictResolutions;
			String[] backupConflictResolutions;
			String[] views = null;
			String[] viewsfilterclause = null;
			conflictResolutions = new String[] {};
			backupConflictResolutions = new String[] {};
			String repSvrFile = line.getOptionValue("repsvrfile");
			String pubName = line.getOptionValue("addtablesintopub");

			// Find repType for the given publication
			PublicationNode pubNode = getPublicationNode(repSvrFile, pubName);
			// A null node means the server file failed authentication. Other lookup failures have
			// already exited, so this branch simply ends with status 0.
			if (pubNode == null) {
				return;
			}
			// The replication type and group come from the stored publication, not from switches,
			// so -reptype plays no part in this command.
			String repType = pubNode.getRepType();
			RepConstants.REPLICATION_GROUP repGroup = pubNode.getRepGroup();
			String repTypeDetailed = "";
			if ("s".equalsIgnoreCase(repType)) {
				repTypeDetailed = "S - Snapshot";
			} else if ("t".equalsIgnoreCase(repType)) {
				repTypeDetailed = "T - Transactional";
			}

			System.out.println(Messages.getMessage("repcli.addtablesintopub_pubname", new Object[] { pubName, repTypeDetailed }));

			if (RepConstants.REPLICATION_GROUP.MMR.equals(repGroup)) {
				if (repType.equalsIgnoreCase("s")) {
					System.err.println(Messages.getMessage("repcli.mmr_reptype_value_addtablestopub", new Object[] { pubName }));
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
				}
				if (line.hasOption("views") || line.hasOption("allviews")) {
					System.err.println(Messages.getMessage("repcli.mmr_views_allviews_addtablestopub", new Object[] { pubName }));
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
				}
			}

			if (!validateCreatePubOrAddTablesOptions(line, repType)) {
				System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
			}
			// Unlike addpubdb, the initial snapshot defaults to true here. A bare switch keeps it
			// true, and an invalid value returns with status 0.
			boolean initialSnapshot = true;
			if (line.hasOption("initialsnapshot")) {
				if (line.getOptionValue("initialsnapshot") == null) {
					initialSnapshot = true;
				} else if (line.getOptionValue("initialsnapshot").equalsIgnoreCase("true") || line.getOptionValue("initialsnapshot").equalsIgnoreCase("false")) {
					initialSnapshot = Boolean.parseBoolean(line.getOptionValue("initialsnapshot"));
				} else {
					System.err.println("The valid value for the switch initialsnapshot can be true or false.");
					return;
				}
			}
			// Table schema replication defaults to true. A given value must be true or false in
			// any case, otherwise the process exits.
			boolean replicateTableSchema = true;
			if (line.hasOption("replicatetableschema")) {
				String replicateTableSchemaValue = line.getOptionValue("replicatetableschema");
				if (replicateTableSchemaValue.equalsIgnoreCase("true") || replicateTableSchemaValue.equalsIgnoreCase("false")) {
					replicateTableSchema = Boolean.valueOf(replicateTableSchemaValue);
				} else {
					System.err.println("The valid value for the switch replicatetableschema can be true or false.");
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
				}
			}

			// Conflict resolution switches are refused when the stored publication belongs to the
			// SMR group.
			if (line.hasOption("conflictresolution") || line.hasOption("standbyconflictresolution") || line.hasOption("defaultconflictresolution") || line.hasOption("defaultstandbyconflictresolution")) {
				if (RepConstants.REPLICATION_GROUP.SMR.equals(repGroup)) {
					System.err.println(Messages.getMessage("repcli.mmr_conf_res_strategies_in_smr_invalid_addtablesintopub", new Object[] { pubName }));
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
				}
			}

			Conflict.RESOLUTION_STRATEGY defaultConflictResolution = Conflict.RESOLUTION_STRATEGY.EARLIEST_TIMSTAMP;
			Conflict.RESOLUTION_STRATEGY defaultStandbyConflictResolution = Conflict.RESOLUTION_STRATEGY.MANUAL;

			if (line.hasOption("conflictresolution")) {
				conflictResolutions = line.getOptionValues("conflictresolution");

			}

			if (line.hasOption("standbyconflictresolution")) {
				backupConflictResolutions = line.getOptionValues("standbyconflictresolution");

			}

			if (line.hasOption("defaultconflictresolution")) {
				String conflictResolution = line.getOptionValue("defaultconflictresolution");
				validateDefaultConflictResolution(conflictResolution, "-defaultconflictresolution");
				defaultConflictResolution = Conflict.RESOLUTION_STRATEGY.getResolutionStrategyByCode(conflictResolution);
			}

			if (line.hasOption("defaultstandbyconflictresolution")) {
				String defaultResolution = line.getOptionValue("defaultstandbyconflictresolution");
				validateDefaultConflictResolution(defaultResolution, "-defaultstandbyconflictresolution");
				defaultStandbyConflictResolution = Conflict.RESOLUTION_STRATEGY.getResolutionStrategyByCode(defaultResolution);
			}

			String[] tablesOrSchemas = new String[] {};
			boolean allTables = false;
			if (line.hasOption("tables")) {
				tablesOrSchemas = filterInvalidArrayElements(line.getOptionValues("tables"));
			} else if (line.hasOption("alltables")) {
				allTables = true;
				if (line.getOptionValues("alltables") != null) {
					tablesOrSchemas = filterInvalidArrayElements(line.getOptionValues("alltables"));
				}
			}

			boolean skipTableValidation = line.hasOption("skipTableValidation");
			if (allTables && skipTableValidation) {
				// Invalid option combination
				System.err.println(Messages.getMessage("repcli.options_coexist_notallowed", new Object[] { "-skipTableValidation", "allTables" }));
				System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
			}

			if ((line.hasOption("tables") || line.hasOption("alltables")) && line.hasOption("tablesfilterclause")) {
				// If, tables or alltables are specified; in that case tablesfilterclause can be specified also.

				tablesfilterclause = line.getOptionValues("tablesfilterclause");
				// Filters to enable are read only with a table list and table filter clauses. A
				// present switch with no values exits.
				if (line.hasOption("enablefilters")) {
					enableFiltersValues = line.getOptionValues("enablefilters");
					if (enableFiltersValues == null) {
						System.err.println(Messages.getString("repcli.addtablestopub_enablefilers_no_values"));
						System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
					}
				}
			}

			String[] viewsOrSchemas = new String[] {};
			boolean allViews = false;

			// Views are read whatever the stored type. For a transactional publication the
			// validator above has already refused any view switch.
			if (line.hasOption("views")) {
				viewsOrSchemas = filterInvalidArrayElements(line.getOptionValues("views"));
			} else if (line.hasOption("allviews")) {
				allViews = true;
				if (line.getOptionValues("allviews") != null) {
					viewsOrSchemas = filterInvalidArrayElements(line.getOptionValues("allviews"));
				}
			}

			if ((line.hasOption("views") || line.hasOption("allviews")) && line.hasOption("viewsfilterclause")) {
				// If, views are specified; in that case viewsfilterclause can be specified also.
				viewsfilterclause = line.getOptionValues("viewsfilterclause");
			}
			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				System.out.println(Messages.getMessage("repcli.adding_pub_tabs", new Object[] { pubName }));
				// Defaults, per-table strategies and both snapshot flags are all passed together
				// with the table, view and filter arrays.
				PublicationDelegate.addTablestoPublication(mgmtsvrfile, pubName, tablesOrSchemas, allTables, viewsOrSchemas, allViews, tablesfilterclause, viewsfilterclause, enableFiltersValues, defaultConflictResolution,
						defaultStandbyConflictResolution, conflictResolutions, backupConflictResolutions, replicateTableSchema, initialSnapshot, skipTableValidation);
			}
		} else if (line.hasOption("removetablesfrompub") && line.hasOption("repsvrfile") && (line.hasOption("tables") || line.hasOption("views"))) {
			// Remove Publication Tables or Views
			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			String[] tablesViews = null;
			String[] tables = null;
			String[] views = null;
			String pubName = line.getOptionValue("removetablesfrompub");
			String removeMsg = Messages.getMessage("repcli.removing_pub_tabs", new Object[] { pubName });
			if (line.hasOption("tables")) {
				tables = line.getOptionValues("tables");
			}
			if (line.hasOption("views")) {
				views = line.getOptionValues("views");
			}
			// When both lists are given they are merged, tables first. For example, [a.t1] and
			// [a.v1] give [a.t1, a.v1], and the message names both kinds.
			if (tables != null && views != null) {
				tablesViews = new String[tables.length + views.length];
				System.arraycopy(tables, 0, tablesViews, 0, tables.length);
				System.arraycopy(views, 0, tablesViews, tables.length, views.length);
				removeMsg = Messages.getMessage("repcli.removing_pub_tabs_views", new Object[] { pubName });
			} else if (tables != null) {
				tablesViews = tables;
			} else {
				// The branch test requires -tables or -views, so reaching this else means only
				// views were given.
				tablesViews = views;
				removeMsg = Messages.getMessage("repcli.removing_pub_views", new Object[] { pubName });
			}
			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				System.out.println(removeMsg);
				PublicationDelegate.removeTablesFromPublication(mgmtsvrfile, pubName, tablesViews, tables != null, views != null);
			}
		} else if (line.hasOption("cleanrephistory") && line.hasOption("repsvrfile")) {
			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				System.out.println(Messages.getString("repcli.removing_allpub_rep_hist"));
				PublicationDelegate.cleanupAllRepHistory(mgmtsvrfile);
			}
		} else if (line.hasOption("cleanrephistoryforpub") && line.hasOption("repsvrfile")) {
			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			String pubName = line.getOptionValue("cleanrephistoryforpub");
			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				System.out.println(Messages.getString("repcli.removing_pub_rep_hist"));
				PublicationDelegate.cleanupPubRepHistory(mgmtsvrfile, pubName);
			}
		} else if (line.hasOption("cleanshadowhistforpub") && line.hasOption("repsvrfile")) {
			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			String pubName = line.getOptionValue("cleanshadowhistforpub");
			String pubDBIDs = null;
			// Without -mmrdbid the delegate receives null for the id list.
			if (line.hasOption("mmrdbid")) {
				pubDBIDs = line.getOptionValue("mmrdbid");
			}
			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				System.out.println(Messages.getString("repcli.removing_shadow_tx_hist"));
				PublicationDelegate.cleanupShadowTablebHistory(mgmtsvrfile, pubName, pubDBIDs);
			}
		} else if (line.hasOption("validatepubs") && line.hasOption("repsvrfile") && line.hasOption("pubdbid")) {
			// Validate all Publications
			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			String _pubdbid = line.getOptionValue("pubdbid");
			// The group type passed here is the fixed string "B", not one read from the switches.
			String repGroupType = "B";
			long dbid = -1;

			try {
				dbid = Long.parseLong(_pubdbid);
			} catch (NumberFormatException numberFormatException) {
				System.err.println(Messages.getMessage("repcli.invalid_pubdb_id", new Object[] { _pubdbid }));
				System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
			}

			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				System.out.println(Messages.getString("repcli.validating_allpub"));
				PublicationDelegate.validateAllPublications(mgmtsvrfile, dbid, repGroupType);
			}
		} else if (line.hasOption("validatepub") && line.hasOption("repsvrfile")) {
			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			String pubName = line.getOptionValue("validatepub");
			String repGroupType = "B";

			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				System.out.println(Messages.getMessage("repcli.validating_pub", new Object[] { pubName }));
				PublicationDelegate.validatePublication(mgmtsvrfile, pubName, repGroupType);
			}
		} else if (line.hasOption("addsubdb") && line.hasOption("repsvrfile") && line.hasOption("dbtype") && line.hasOption("dbhost") && line.hasOption("dbport") && line.hasOption("dbuser") && line.hasOption("database")) {
			// Add Subscriber Database
			String dbpassword = null;
			String dbEncPassword = null;

			// The change-set log mode belongs to publication databases only, so giving it to
			// addsubdb exits at once.
			if (line.hasOption("changesetlogmode")) {
				System.err.println(Messages.getMessage("repcli.command_option_not_applicable", new Object[] { "changesetlogmode", "addsubdb" }));
				System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
			}

			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			// The method comes from the subscription service, not the publication service, so it
			// matches the server that will store the subscription database.
			String passwordEncryptionMethod = getSubServerPwdEncryptionMethod(mgmtsvrfile);
			// Same three password sources and precedence as addpubdb: plain, encrypted, or a
			// password file.
			if (line.hasOption("dbsimplepassword")) {
				dbpassword = line.getOptionValue("dbsimplepassword");
				dbEncPassword = DESEncrypter.getInstance(passwordEncryptionMethod).encrypt(dbpassword);
			} else if (line.hasOption("dbpassword") || line.hasOption("dbpassfile")) {
				// Command line arguments can either have one of -dbpassword and -dbpassfile
				if (line.hasOption("dbpassword") && line.hasOption("dbpassfile")) {
					System.err.println(Messages.getString("repcli.invalid_pwd_file_args"));
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
				} else {
					if (line.hasOption("dbpassword")) {
						dbEncPassword = line.getOptionValue("dbpassword");
						try {
							dbpassword = DESDecrypter.getInstance(passwordEncryptionMethod).decrypt(dbEncPassword);
						} catch (RepException re) {
							System.err.println(re.getMessage());
							dbpassword = null;
						}
						if (dbpassword == null) {
							// Failed to decrypt dbpassword.
							System.err.println(Messages.getString("repcli.pwd_decrypt_error"));
							System.exit(ERROR_CODES.DECRYPTION_FAILED.getCode());
						}
					} else if (line.hasOption("dbpassfile")) {
						String[] passwords = Commons.readEncryptedPasswordFile(line.getOptionValue("dbpassfile"), passwordEncryptionMethod);
						dbEncPassword = passwords[0];
						dbpassword = passwords[1];
					}
				}
			} else {
				System.err.println(Messages.getString("repcli.invalid_pwd_file_args"));
				System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
			}

			boolean suppressID = false;
			if (line.hasOption("suppressId")) {
				suppressID = true;
			}

			String dbtype = line.getOptionValue("dbtype");
			String dbhost = line.getOptionValue("dbhost");
			String dbport = line.getOptionValue("dbport");
			String dbuser = line.getOptionValue("dbuser");
			String database = line.getOptionValue("database");
			String urlOptions = line.getOptionValue("urloptions");
			if (!isValidOraConnectionType(line)) {
				System.out.println(Messages.getString("repcli.invalid_ora_connection_type"));
				System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
			}
			// The database check uses the plain password. When it returns false, nothing is added.
			if (Commons.authenticateDBArguments(mgmtsvrfile, dbtype, dbhost, dbuser, dbport, dbpassword, database)) {
				System.out.println(Messages.getString("repcli.adding_sub_db"));
				if (urlOptions != null && (urlOptions.contains("ssl=true")) && ((dbtype.equalsIgnoreCase("enterprisedb") || dbtype.equalsIgnoreCase("postgresql")))) {
					urlOptions = Utility.setPGSSLEnvInSSLConnParameters(urlOptions);
				}
				// Only the encrypted password is sent to the server, together with the
				// service-name flag from the connection type switch.
				SubscriptionDelegate.addSubscriptionDB(mgmtsvrfile, dbhost, dbport, dbuser, dbEncPassword, database, dbtype, isOraServiceNameSelected(line), urlOptions, suppressID);
			}
		} else if (line.hasOption("printmdndbid") && line.hasOption("repsvrfile")) {
			// Print MDN Database ID
			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				System.out.println(Messages.getString("repcli.print_mdn_db_id"));

				PublicationDelegate.printMDNDBId(mgmtsvrfile);
			}
		} else if (line.hasOption("printcontrollerdbid") && line.hasOption("repsvrfile")) {
			// Print Controller Database ID
			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				System.out.println(Messages.getString("repcli.print_controller_db_id"));
				PublicationDelegate.printControllerDBId(mgmtsvrfile);
			}
		} else if (line.hasOption("printsubdbids") && line.hasOption("repsvrfile")) {
			// Print Subscriber Database IDs
			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				System.out.println(Messages.getString("repcli.print_sub_db_ids"));

				SubscriptionDelegate.printSubDBIds(mgmtsvrfile);
			}
		} else if (line.hasOption("printsubdbidsdetails") && line.hasOption("repsvrfile")) {
			// Print Subscriber Database IDs
			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				System.out.println(Messages.getString("repcli.print_sub_db_iddetails"));

				SubscriptionDelegate.printSubDBIdsDetails(mgmtsvrfile);
			}
		} else if (line.hasOption("removesubdb") && line.hasOption("repsvrfile") && line.hasOption("subdbid")) {
			// Remove Subscriber Database
			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			String _subdbid = line.getOptionValue("subdbid");
			long dbid = -1;

			try {
				// A non-numeric subscription database id exits before authentication.
				dbid = Long.parseLong(_subdbid);
			} catch (NumberFormatException numberFormatException) {
				System.err.println(Messages.getMessage("repcli.invalid_subdb_id", new Object[] { _subdbid }));
				System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
			}

			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				System.out.println(Messages.getString("repcli.removing_sub_db"));
				SubscriptionDelegate.removeSubDB(mgmtsvrfile, dbid);
			}
		} else if (line.hasOption("printpubfilterslist") && line.hasOption("repsvrfile")) {
			// - Print Filters list against Publication
			boolean suppressId = false;
			// Only the presence of -suppressId matters, and it is passed to the filter list print.
			if (line.hasOption("suppressId")) {
				suppressId = true;
			}

			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			String pubName = line.getOptionValue("printpubfilterslist");
			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				System.out.println(Messages.getString("repcli.printing_pubs"));
				PublicationDelegate.printPubFilterList(mgmtsvrfile, pubName, suppressId);
			}
		} else if (line.hasOption("printpublist") && line.hasOption("repsvrfile")) {
			// Print the list of publications, optionally for a specified publication database
			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			// dbid stays null when -pubdbid is absent. new Long throws NumberFormatException for a
			// non-number, which exits below.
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
			// -printpubid is a bare flag. Its presence is the last argument to printPubList.
			if (line.hasOption("printpubid")) {
				printPubId = true;
			}

			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				System.out.println(Messages.getString("repcli.printing_pubs"));
				PublicationDelegate.printPubList(mgmtsvrfile, dbid, true, printPubId);
			}

		} else if (line.hasOption("printsublist") && line.hasOption("repsvrfile") && line.hasOption("subdbid")) {
			// Print the list of subscriptions for a specified subscriber database
			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			String _subdbid = line.getOptionValue("subdbid");
			long dbid = -1;

			try {
				// Uses the same invalid subscription database id message as removesubdb, built
				// with a String array.
				dbid = Long.parseLong(_subdbid);
			} catch (NumberFormatException numberFormatException) {
				System.err.println(Messages.getMessage("repcli.invalid_subdb_id", new String[] { String.valueOf(_subdbid) }));
				System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
			}

			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				System.out.println(Messages.getString("repcli.printing_subs"));

				SubscriptionDelegate.printSubList(mgmtsvrfile, dbid);
			}

		} else if (line.hasOption("createsub") && (line.hasOption("repsvrfile") || line.hasOption("subsvrfile")) && line.hasOption("subdbid") && line.hasOption("pubsvrfile") && line.hasOption("pubname")) {
			// Create Subscription
			String mgmtsvrfile = line.getOptionValue("subsvrfile");
			// -subsvrfile takes precedence over -repsvrfile, and the branch test guarantees one of
			// them.
			if (mgmtsvrfile == null) {
				mgmtsvrfile = line.getOptionValue("repsvrfile");
			}
			String pubmgmtsvrfile = line.getOptionValue("pubsvrfile");
			String pubName = line.getOptionValue("pubname");
			String subName = line.getOptionValue("createsub");
			String _subdbid = line.getOptionValue("subdbid");
			long dbid = -1;

			try {
				dbid = Long.parseLong(_subdbid);
			} catch (NumberFormatException numberFormatException) {
				System.err.println(Messages.getMessage("repcli.invalid_subdb_id", new Object[] { _subdbid }));
				System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
			}

			String rule = null;
			// -filterrule is optional, but when present its value must not be empty.
			if (line.hasOption("filterrule")) {
				rule = line.getOptionValue("filterrule");
				if (rule == null || rule.isEmpty()) {
					System.err.println("The valid value for the switch filterrule can be comma separated id(s) of publication table filters.");
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
				}
			}
			String customColumnMapping = null;
			// switches -customcolmap and -customcolmapfile cannot be specified together
			if (line.hasOption("customcolmap") && line.hasOption("customcolmapfile")) {
				System.err.println(Messages.getMessage("repcli.options_coexist_notallowed", new Object[] { "-customcolmap", "customcolmapfile" }));
				System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
			}

			if (line.hasOption("customcolmap")) {
				customColumnMapping = line.getOptionValue("customcolmap");
				if (customColumnMapping == null || customColumnMapping.isEmpty()) {
					// error that value for customcolmap switch is invalid
					System.err.println(Messages.getString("repcli.invalid_custom_col_map_value"));
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
				}
			}

			String customColMappinFile = null;
			if (line.hasOption("customcolmapfile")) {
				customColMappinFile = line.getOptionValue("customcolmapfile");
				if (customColMappinFile == null || customColMappinFile.isEmpty()) {
					// error that value for customcolmapfile switch is invalid
					System.err.println(Messages.getString("repcli.invalid_custom_col_map_file_value"));
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
				}

				// parse the file into the custom column mapping
				customColumnMapping = convertCustomMapPropertiesToString(customColMappinFile);
			}

			// Each semicolon-separated entry must be one name=type pair. For example,
			// s.t.c=int;s.t.d=text gives two entries that both pass.
			if (customColumnMapping != null && !customColumnMapping.isEmpty()) {
				checkValidityOfCustomColumnTypeMappingArray(customColumnMapping.split(";"));
			}

			// Both server files must authenticate. && stops at the first failure, so the
			// publication file is not checked when the subscription file fails.
			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile) && Commons.authenticateRepSvrFileContents(pubmgmtsvrfile)) {
				System.out.println(Messages.getString("repcli.creating_sub"));
				SubscriptionDelegate.createSubscription(mgmtsvrfile, pubmgmtsvrfile, pubName, dbid, subName, rule, customColumnMapping);
			}
		} else if (line.hasOption("dosnapshot") && line.hasOption("repsvrfile")) {
			// Execute snapshot for the specified subscription
			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			String subName = line.getOptionValue("dosnapshot");
			boolean suppressVersionInfo = false;
			if (line.hasOption("suppressVersionInfo")) {
				suppressVersionInfo = true;
			}

			// Verbose output defaults to "true", and a given value must be true or false in any
			// case.
			String verboseSnapshotOutput = "true";
			boolean verboseSnapshotOutputSwitch = line.hasOption("verboseSnapshotOutput");
			if (verboseSnapshotOutputSwitch) {
				verboseSnapshotOutput = line.getOptionValue("verboseSnapshotOutput");
				if (verboseSnapshotOutput.equalsIgnoreCase("true") || verboseSnapshotOutput.equalsIgnoreCase("false")) {

				} else {
					System.err.println("The valid value for the switch verboseSnapshotOutput can be true or false.");
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
				}

			}

			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				System.out.println(Messages.getString("repcli.performing_snapshot"));
				SubscriptionDelegate.doSnapshot(mgmtsvrfile, subName, suppressVersionInfo, Boolean.valueOf(verboseSnapshotOutput));
			}
		} else if (line.hasOption("dommrsnapshot") && line.hasOption("repsvrfile") && line.hasOption("pubhostdbid")) {
			// Execute MMR snapshot for the specified publication

			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			String pubName = line.getOptionValue("dommrsnapshot");
			String _pubHostDbID = line.getOptionValue("pubhostdbid");

			String verboseSnapshotOutput = "true";
			boolean verboseSnapshotOutputSwitch = line.hasOption("verboseSnapshotOutput");
			if (verboseSnapshotOutputSwitch) {
				verboseSnapshotOutput = line.getOptionValue("verboseSnapshotOutput");
				if (verboseSnapshotOutput.equalsIgnoreCase("true") || verboseSnapshotOutput.equalsIgnoreCase("false")) {

				} else {
					System.err.println("The valid value for the switch verboseSnapshotOutput can be true or false.");
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
				}

			}
			// The host database id must parse as an int. A non-number exits before authentication.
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
		} else if (line.hasOption("replicateddl") && line.hasOption("repsvrfile") && line.hasOption("table") && line.hasOption("ddlscriptfile")) {
			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			String pubName = line.getOptionValue("replicateddl");
			String tableName = line.getOptionValue("table");
			String scriptFilePath = line.getOptionValue("ddlscriptfile");
			// Unlike most branches, no heading message is printed before the delegate call.
			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				PublicationDelegate.replicateDDL(mgmtsvrfile, pubName, tableName, scriptFilePath);
			}
		} else if (line.hasOption("dosynchronize") && line.hasOption("repsvrfile")) {
			// Synchronize publication database with subscriber database
			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			String subName = line.getOptionValue("dosynchronize");
			String repGroupType = "S";

			if (line.hasOption("repgrouptype")) {
				repGroupType = line.getOptionValue("repgrouptype");

				if (!repGroupType.equalsIgnoreCase(RepConstants.REPLICATION_GROUP.MMR.getChar()) && !repGroupType.equalsIgnoreCase(RepConstants.REPLICATION_GROUP.SMR.getChar())) {
					System.err.println(Messages.getString("repcli.valid_rep_group_option"));
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
				}
			}

			// The wait defaults to 0, and a non-number exits. Only a value above zero triggers the
			// sleep.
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
				// The sleep comes after authentication and right before the synchronize call.
				if (waitTime > 0) {
					sleep(waitTime);
				}
				// M routes to the MMR synchronize on the publication side. The default S routes to
				// the subscription delegate.
				if (repGroupType.equalsIgnoreCase(RepConstants.REPLICATION_GROUP.MMR.getChar())) {
					PublicationDelegate.doMMRSynchronize(mgmtsvrfile, subName);
				} else {
					SubscriptionDelegate.doSynchronize(mgmtsvrfile, subName);
				}
			}
		} else if (line.hasOption("removepub") && line.hasOption("repsvrfile")) {
			// Remove Publication
			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			// Several publication names may follow -removepub, because the switch takes multiple
			// values.
			String[] pubNames = line.getOptionValues("removepub");
			String repGroupType = "S";
			boolean useForce = false;

			if (line.hasOption("repgrouptype")) {
				repGroupType = line.getOptionValue("repgrouptype");

				if (!repGroupType.equalsIgnoreCase(RepConstants.REPLICATION_GROUP.MMR.getChar()) && !repGroupType.equalsIgnoreCase(RepConstants.REPLICATION_GROUP.SMR.getChar())) {
					System.err.println(Messages.getString("repcli.valid_rep_group_option"));
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
				}
			}

			// -force is a bare flag, and its presence sets useForce.
			if (line.hasOption("force")) {
				useForce = true;
			}

			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				System.out.println(Messages.getString("repcli.removing_pub"));

				PublicationDelegate.removePublication(mgmtsvrfile, pubNames, repGroupType, useForce);
			}
		} else if (line.hasOption("removesub") && line.hasOption("repsvrfile")) {
			// Remove Subscription
			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			String subName = line.getOptionValue("removesub");

			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				System.out.println(Messages.getString("repcli.removing_sub"));
				SubscriptionDelegate.removeSubscription(mgmtsvrfile, subName);
			}
		} else if (line.hasOption("updatepubdb") && line.hasOption("repsvrfile") && line.hasOption("pubdbid") && line.hasOption("dbhost") && line.hasOption("dbport") && line.hasOption("dbuser") && line.hasOption("database")) {
			// Update Publication Database

			String dbpassword = null;
			String dbEncPassword = null;

			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			String passwordEncryptionMethod = getPubServerPwdEncryptionMethod(mgmtsvrfile);
			// Same three password sources and precedence as addpubdb, with the method taken from
			// the publication service.
			if (line.hasOption("dbsimplepassword")) {
				dbpassword = line.getOptionValue("dbsimplepassword");
				dbEncPassword = DESEncrypter.getInstance(passwordEncryptionMethod).encrypt(dbpassword);
			} else if (line.hasOption("dbpassword") || line.hasOption("dbpassfile")) {
				// Command line arguments can either have one of -dbpassword and -dbpassfile
				if (line.hasOption("dbpassword") && line.hasOption("dbpassfile")) {
					System.err.println(Messages.getString("repcli.invalid_pwd_file_args"));
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
				} else {
					if (line.hasOption("dbpassword")) {
						dbEncPassword = line.getOptionValue("dbpassword");
						try {
							dbpassword = DESDecrypter.getInstance(passwordEncryptionMethod).decrypt(dbEncPassword);
						} catch (RepException re) {
							System.err.println(re.getMessage());
							dbpassword = null;
						}
						if (dbpassword == null) {
							// Failed to decrypt dbpassword.
							System.err.println(Messages.getString("repcli.pwd_decrypt_error"));
							System.exit(ERROR_CODES.DECRYPTION_FAILED.getCode());
						}
					} else if (line.hasOption("dbpassfile")) {
						String[] passwords = Commons.readEncryptedPasswordFile(line.getOptionValue("dbpassfile"), passwordEncryptionMethod);
						dbEncPassword = passwords[0];
						dbpassword = passwords[1];
					}
				}
			} else {
				System.err.println(Messages.getString("repcli.invalid_pwd_file_args"));
				System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
			}

			String _pubdbid = line.getOptionValue("pubdbid");
			String dbhost = line.getOptionValue("dbhost");
			String dbport = line.getOptionValue("dbport");
			String dbuser = line.getOptionValue("dbuser");
			String database = line.getOptionValue("database");
			String urlOptions = line.getOptionValue("urloptions");

			// Node priority defaults to 0 and is an int here, unlike the string used by addpubdb.
			int nodePriority = 0;
			long dbid = -1;

			if (line.hasOption("nodepriority")) {
				try {
					nodePriority = Integer.parseInt(line.getOptionValue("nodepriority"));
				} catch (NumberFormatException numberFormatException) {
					System.err.println(Messages.getMessage("repcli.invalid_node_priority", new Object[] { line.getOptionValue("nodepriority") }));
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
				}
			}

			// Values outside 0 to 10 reach the error. For example, 11 and -1 exit while the
			// default 0 passes.
			if (nodePriority < 0 || nodePriority > 10) {
				System.err.println(Messages.getString("repcli.node_priority_range"));
				System.exit(ERROR_CODES.INVALID_COMMAND.getCode());

			}

			// The id is parsed after the priority check, so a bad priority is reported before a
			// bad id.
			try {
				dbid = Long.parseLong(_pubdbid);
			} catch (NumberFormatException numberFormatException) {
				System.err.println(Messages.getMessage("repcli.invalid_pubdb_id", new Object[] { _pubdbid }));
				System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
			}
			if (!isValidOraConnectionType(line)) {
				System.out.println(Messages.getString("repcli.invalid_ora_connection_type"));
				System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
			}
			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				System.out.println("Updating publication database ...");
				// Unlike addpubdb, this SSL rewrite does not look at the database type.
				if (urlOptions != null && (urlOptions.contains("ssl=true"))) {
					urlOptions = Utility.setPGSSLEnvInSSLConnParameters(urlOptions);
				}
				PublicationDelegate.updatePublicationDB(mgmtsvrfile, dbid, dbhost, dbport, database, dbuser, dbEncPassword, isOraServiceNameSelected(line), nodePriority, urlOptions);
			}
		} else if (line.hasOption("updatesubdb") && line.hasOption("repsvrfile") && line.hasOption("subdbid") && line.hasOption("dbhost") && line.hasOption("dbport") && line.hasOption("dbuser") && line.hasOption("database")) {
			// Update Subscription Database
			String dbpassword = null;
			String dbEncPassword = null;

			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			// The method comes from the subscription service, since the database being updated
			// belongs to it.
			String passwordEncryptionMethod = getSubServerPwdEncryptionMethod(mgmtsvrfile);
			if (line.hasOption("dbsimplepassword")) {
				dbpassword = line.getOptionValue("dbsimplepassword");
				dbEncPassword = DESEncrypter.getInstance(passwordEncryptionMethod).encrypt(dbpassword);
			} else if (line.hasOption("dbpassword") || line.hasOption("dbpassfile")) {
				// Command line arguments can either have one of -dbpassword and -dbpassfile
				if (line.hasOption("dbpassword") && line.hasOption("dbpassfile")) {
					System.err.println(Messages.getString("repcli.invalid_pwd_file_args"));
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
				} else {
					if (line.hasOption("dbpassword")) {
						dbEncPassword = line.getOptionValue("dbpassword");
						try {
							dbpassword = DESDecrypter.getInstance(passwordEncryptionMethod).decrypt(dbEncPassword);
						} catch (RepException re) {
							System.err.println(re.getMessage());
							dbpassword = null;
						}
						if (dbpassword == null) {
							// Failed to decrypt dbpassword.
							System.err.println(Messages.getString("repcli.pwd_decrypt_error"));
							System.exit(ERROR_CODES.DECRYPTION_FAILED.getCode());
						}
					} else if (line.hasOption("dbpassfile")) {
						String[] passwords = Commons.readEncryptedPasswordFile(line.getOptionValue("dbpassfile"), passwordEncryptionMethod);
						dbEncPassword = passwords[0];
						dbpassword = passwords[1];
					}
				}
			} else {
				System.err.println(Messages.getString("repcli.invalid_pwd_file_args"));
				System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
			}

			String _subdbid = line.getOptionValue("subdbid");
			String dbhost = line.getOptionValue("dbhost");
			String dbport = line.getOptionValue("dbport");
			String dbuser = line.getOptionValue("dbuser");
			String database = line.getOptionValue("database");
			String urlOptions = line.getOptionValue("urloptions");
			// dbid keeps -1 only until parsing. A non-number exits with the invalid subscription
			// database id message.
			long dbid = -1;

			try {
				dbid = Long.parseLong(_subdbid);
			} catch (NumberFormatException numberFormatException) {
				System.err.println(Messages.getMessage("repcli.invalid_subdb_id", new Object[] { _subdbid }));
				System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
			}

			if (!isValidOraConnectionType(line)) {
				System.out.println(Messages.getString("repcli.invalid_ora_connection_type"));
				System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
			}
			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				System.out.println(Messages.getString("repcli.updating_sub_db"));
				// The SSL rewrite runs for any database type whenever the URL options contain
				// ssl=true.
				if (urlOptions != null && (urlOptions.contains("ssl=true"))) {
					urlOptions = Utility.setPGSSLEnvInSSLConnParameters(urlOptions);
				}
				SubscriptionDelegate.updateSubscriptionDB(mgmtsvrfile, dbid, dbhost, dbport, database, dbuser, dbEncPassword, isOraServiceNameSelected(line), urlOptions);
			}
		} else if (line.hasOption("printusercolmapping") && line.hasOption("repsvrfile")) {
			String pubName = line.getOptionValue("printusercolmapping");
			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			String subName = null;
			Boolean details = false;
			// subName stays null without -subname, and details becomes true only with -details.
			if (line.hasOption("subname")) {
				subName = line.getOptionValue("subname");
			}
			if (line.hasOption("details")) {
				details = true;
			}
			PublicationDelegate.printUserColumnMapping(mgmtsvrfile, pubName, subName, details);
		} else if (isPublicationNodeCacheInvalidationOpeartion(line)) {
			// Invalidating Publication Node Cache
			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			String pubName = line.getOptionValue("invalidatePublicationNodeCache");
			// -stopcaching is a bare flag, and its presence is boxed into the Boolean passed with
			// the publication name.
			Boolean stopCaching = line.hasOption("stopcaching");
			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				System.out.println(Messages.getMessage("repcli.invalidate_pubnode_cache", new Object[] { pubName }));
				PublicationDelegate.invalidatePubNodeCache(mgmtsvrfile, pubName, stopCaching);
			}

		} else { // Invalid Command
			// No branch matched, either because no command switch was given or because a required
			// switch was missing. The process still exits with status 0.
			System.err.println(Messages.getString("repcli.unexpected_args_combination"));
		}
	}

    /**
     * Returns DES-MD5 when the switch is absent. Otherwise the value passes the case-insensitive
     * check and is returned exactly as typed, so aes-sha256 comes back in lower case.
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
     * Asks the publication service named in the server file which password encryption method it
     * uses. The file is authenticated first, then the service is checked and authenticated. Every
     * failure prints a message and exits, so callers get a method name or never return.
     */
    private String getPubServerPwdEncryptionMethod(String repsvrfile)
    {
        if(Commons.authenticateRepSvrFileContents(repsvrfile))
        {
            RepSvrInfo repSvrInfo = Commons.getServerFileContents(repsvrfile, true);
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
        // Reached only if System.exit returned. The compiler cannot know that exit ends the
        // process, so a throw is needed to close every path.
        throw new IllegalStateException("Terminated with System.exit()");
    }
    
    /**
     * Subscription counterpart of getPubServerPwdEncryptionMethod, with the same order of steps,
     * the same exit codes and the same final throw.
     */
    private String getSubServerPwdEncryptionMethod(String repsvrfile)
    {
        if(Commons.authenticateRepSvrFileContents(repsvrfile))
        {
            RepSvrInfo repSvrInfo = Commons.getServerFileContents(repsvrfile, true);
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
        throw new IllegalStateException("Terminated with System.exit()");
    }
    
    /**
     * Fetches the publication node of the named publication from the publication service.
     * Exits the process when the node cannot be fetched.
     * @return the publication node, or null if the server file could not be authenticated
     */
    private PublicationNode getPublicationNode(String repsvrfile, String pubname)
    {
        PublicationNode pubNode = null;
        if(Commons.authenticateRepSvrFileContents(repsvrfile))
        {
            RepSvrInfo repSvrInfo = Commons.getServerFileContents(repsvrfile, true);
            PublicationDelegate.checkPublicationServiceAvailability(
                    repSvrInfo);
            try
            {
                PublicationServiceProxy pubSvcProxy = PublicationDelegate
                        .authenticatePubService(repSvrInfo);
                // The id is looked up by name first and the node by that id second. A null node
                // exits with GENERAL_ERROR, so a non-null result always carries data.
                long pubid = pubSvcProxy.getPublicationId(pubname);
                pubNode = pubSvcProxy.getPublicationNode(pubid);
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
        return pubNode;
    }
    
    /**
     * Checks switch combinations for createpub and addtablesintopub, prints the first rule broken
     * and returns false, and the caller exits. t needs tables or alltables, not both, and no view
     * switches. s forbids each same-kind pair and needs one of the four list switches. For any
     * other type only the filter clause rules apply.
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
      
      // For every type, a filter clause needs its matching list switch: table clauses need tables
      // or alltables, and view clauses need views or allviews.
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
        // Values are trimmed, and empty ones are dropped. The first non-empty value starting with
        // a dash exits. The trimmed list is returned only when something was dropped, so [" a.t1",
        // "b.t2"] comes back untrimmed, while [" a.t1", "", "b.t2"] returns [a.t1, b.t2].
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

        if ( tmpTablesOrSchemasList.size() != tablesOrSchemas.length )
        {
            filteredTablesOrSchemas =
                    tmpTablesOrSchemasList.toArray(new String[tmpTablesOrSchemasList.size()]);
        }

        return filteredTablesOrSchemas;
    }

    /**
     * Absent means valid. When present, only sid or servicename in any case passes. The constants
     * come first in equalsIgnoreCase, so a null value is simply invalid.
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
     * True only for servicename in any case. An absent switch or sid gives false, and that flag is
     * what the add and update branches pass to the delegates.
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
    
    /**
     * Splits on commas with any surrounding whitespace, and every part must be a three-letter
     * month in any case. "Jan, Feb" passes. A trailing comma is dropped by split(), so "JAN,"
     * passes. ",JAN" leaves an empty first part and fails, as does null or empty input.
     */
    private boolean validateMonthsCSV(String months)
    {
       if(months==null || months.isEmpty())
       {
          return false;
       }
       
       String[] arrMonths = months.split("\\s*,\\s*");
   
       for(String month : arrMonths)
       {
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
    
    /**
     * Sleeps for whole seconds. secs * 1000 is int arithmetic, so values above 2147483 overflow.
     * An interrupt prints the exception and returns early without restoring the interrupt flag.
     */
    private static void sleep(int secs)
    {
        try
        {
            Thread.sleep(secs * 1000);
        }
        catch (InterruptedException e)
        {
            System.out.println(e);
        }
    }
    
    /**
     * Check if command-line request is of publication node cache invalidation.
     */
    private boolean isPublicationNodeCacheInvalidationOpeartion(CommandLine cmd)
    {
        // Both switches are required. Without -repsvrfile the cache operation falls through to the
        // unexpected-combination message.
        return cmd.hasOption("invalidatePublicationNodeCache") && cmd.hasOption("repsvrfile");
    }

    /**
     * Accepts E, L, N or M in any case. Anything else exits with INVALID_COMMAND, naming the
     * switch passed as option in the message.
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
      // Loads the file as Java Properties. Load failures, including runtime errors from malformed
      // input, exit with INVALID_COMMAND, and so does an empty file or any key with an empty
      // value.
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
              
      // An empty mapping file exits here, so the loop below always sees at least one entry.
      if(!e.hasMoreElements())
      {
         System.err.println(Messages.getMessage("repcli.custom_col_map_file_empty", new Object[] { colName }));
         System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
      }

      while (e.hasMoreElements()) 
      {
         colName = (String)e.nextElement();
         colType = customColTypeMappingProp.getProperty(colName);
         
         if(colType == null || colType.equals(""))
         {
            System.err.println(Messages.getMessage("repcli.invalid_mapping_entry_in_file", new Object[] { colName }));
            System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
         }

         // Entries come out in the Properties enumeration order, which need not match the file. A
         // semicolon is appended only while more remain, so two entries give a=x;b=y with no
         // trailing separator.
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
      // Each entry must split on = into exactly two parts. a.b=int passes, while a=b=c gives three
      // parts and a= gives one, because split() drops trailing empty strings, and both exit.
      for(int i = 0; i < arrCustomColTypeMapping.length; i++)
      {
         String[] colNameTypePair = arrCustomColTypeMapping[i].split("=");
         
         if(colNameTypePair.length != 2 || colNameTypePair[0].split("\\\\\\.").length > 2)
         {
            System.err.println(Messages.getString("repcli.invalid_array_of_col_mapping"));
            System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
         }
      }
   }

    /* The static method to print the commandline usage */
    public static void printUsage() {
        // Every usage line goes to standard error, so help text is not seen on standard output.
        // The message keys supply the per-command descriptions.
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
}
