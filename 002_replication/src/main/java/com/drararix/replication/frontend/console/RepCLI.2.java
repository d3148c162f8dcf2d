package com.drararix.replication.frontend.console;
import com.drararix.replication.common.Messages;

/**
 * Command-line entry for the replication console; this file holds only the usage text, and
 * printUsage prints it without parsing or checking any argument.
 */
public class RepCLI {

    /* The static method to print the commandline usage */
    public static void printUsage() {
        // Every line goes to standard error, so redirecting standard output does not capture the
        // usage text.
        System.err.println("Usage: java -jar edb-repcli.jar [OPTIONS]");
        // The leading newline puts a blank line between the jar invocation line and the option
        // list.
        System.err.println("\n" +  Messages.getString("repcli.options_details"));
        // A tab separates each option synopsis from its localized description; lines without a
        // Messages lookup print the synopsis alone.
        System.err.println("-help\t" +  Messages.getString("repcli.help_usage"));
        System.err.println("-version\t" +  Messages.getString("repcli.version_usage"));
        System.err.println("-encrypt -input < file> -output < file>\t" + Messages.getString("repcli.encrypt_usage"));
        System.err.println("-repversion -repsvrfile < file>\t" + Messages.getString("repcli.rep_version_usage"));
        System.err.println("-uptime -repsvrfile < file>\t" + Messages.getString("repcli.uptime_usage"));
        System.err.println("-reloadconf -repsvrfile < file>\t" + Messages.getString("repcli.reloadconf_usage"));
        // This literal header groups the publication-side options that follow, up to the
        // subscription header.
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
        // The synopsis lists required arguments first; square brackets mark optional groups, and
        // braces with bars mark a choice of exactly one.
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
        // Several publication names may be given, but one -repgrouptype value applies to all of
        // them.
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
        // Each schedule kind has its own range: hours 1 to 12 for -hourly, hour of day 0 to 23 for
        // -daily, minutes 1 to 59 for -minutely.
        System.err.println("-confcleanupjob <pubdbid> -repsvrfile < file> "
        		+ "{-enable {-hourly <1-12> | -daily <0-23> | -minutely <1-59> | -cronexpr <\"valid cron expression\"> | "
        		+ "-weekly <Monday-Sunday> <0-23>} | -disable}");
        // Unlike -confschedulemmr, this form also takes -jobtype before the timing choice.
        System.err.println("-confschedule <subName> -repsvrfile < file> "
        		+ "{-remove | {"
        		+ "-jobtype {t | s}"
        		+ " {-realtime <1-n>"
        		+ " | -daily <0-23> <0-59>"
        		+ " | -weekly <Mon,Tue,...,Sun> <0-23> <0-59>"
        		+ " | -monthly <Jan,Feb,...,Dec> <1-31> <0-23> <0-59>"
        		+ " | -cronexpr <\"cronexpression\">"
        		+ "}}}");
        // The timing choices match -confschedule, but there is no -jobtype and the publication is
        // named by -pubname.
        System.err.println("-confschedulemmr <pubdbid> -pubname <pubname> -repsvrfile < file> "
        		+ "{-remove | {"
        		+ "{-realtime <1-n>"
        		+ " | -daily <0-23> <0-59>"
        		+ " | -weekly <Mon,Tue,...,Sun> <0-23> <0-59>"
        		+ " | -monthly <Jan,Feb,...,Dec> <1-31> <0-23> <0-59>"
        		+ " | -cronexpr <\"cronexpression\">"
        		+ "}}}");        
        // The name and server file must match: a publication name goes with the publication server
        // file, a subscription name with the subscription server file.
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
        // This literal header groups the subscription-side options, including the filter commands
        // printed after it.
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
        // As with -printschedule, a subscription name pairs with the subscription server file and
        // a publication name with the publication server file.
        System.err.println("-dosynchronize {<subname> | <pubname>} -repsvrfile {<subsvrfile> | <pubsvrfile>} [-repgrouptype {s|m}]");
        System.err.println("-removesub <subname> -repsvrfile < file>");
        System.err.println("-addfilter <pubName> -repsvrfile < file> "
        		+ "-tables <schema1>.<table1> [<schema1>.<table2>...] "
        		+ "[-views <schema1>.<view1> [<schema1>.<view2>...]]"
        		+ " [-tablesfilterclause <index1>:<name>:<clause> [<index2>:<name1>:<clause>...]]"
        		+ " [-viewsfilterclause <index1>:<name>:<clause> [<index2>:<name>:<clause>...]]");
        // Filter clauses here have two fields, filter id and new clause, unlike the three-field
        // form printed for -addfilter, so the two formats should be edited separately.
        System.err.println("-updatefilter <pubName> -repsvrfile < file> -tablesfilterclause <filterid>:<updatedclause>"
                + " [<filterid>:<updatedclause>...]");
        System.err.println("-removefilter <pubName> -repsvrfile < file> -filterid <filterid>");
        // The target is exactly one of -dbid or -subname, followed by one or more filter ids.
        System.err.println("-enablefilter -repsvrfile < file> {-dbid <id> | -subname <name>} -filterids <filterid_1> [<filterid_2>...]");
        // This takes the same arguments as -enablefilter, so a change to one synopsis should be
        // mirrored in the other.
        System.err.println("-disablefilter -repsvrfile < file> {-dbid <id> | -subname <name>} -filterids <filterid_1> [<filterid_2>...]");
    }

}
