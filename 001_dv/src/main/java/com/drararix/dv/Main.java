package com.drararix.dv;

import com.drararix.dv.database.DatabaseInformation;
import com.drararix.dv.database.DatabaseType;
import com.drararix.dv.util.DataValidatorException;

import java.io.FileInputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Entry class for the DataValidator application.
 * 
 */
public class Main {

    // Indicate the batch/chunk size of rows that will be processed at each iteration. 
    private static int batchSize = 10000;

    // Indicate the directory in which the logging files will be created.
    private static String loggingDirPath = null;

    // Indicate the source database connection information.
    private static DatabaseInformation sourceDbInfo;

    // Indicate the target database connection information.
    private static DatabaseInformation targetDbInfo;

    // Contains the list of tables to be included while processing by the DataValidator (comma separated).
    private static String includeTablesList = null;

    // Contains the list of tables to be excluded while processing by the DataValidator (comma separated).
    private static String excludeTablesList = null;

    // Indicate whether the test automation mode is enabled.
    private static boolean testAutomaton = false;

    // Indicate if the a summary of report should be printed to the command line.
    private static boolean displaySummary = false;

    // Indicate if the attribute values need to be trimmed.
    private static boolean trimAttrValue = false;

    // Indicate if rows should be skipped from difference report where row is present only at source database.
    private static boolean skipRowsOnlyInSource = false;

    // Indicate if rows should be skipped from difference report where row is present only at target database.
    private static boolean skipRowsOnlyInTarget = false;

    // Indicate if rows should be skipped from difference report where row is present in both source and target database.
    private static boolean skipRowsInBoth = false;

    // Indicate the number of rows to fetch from server in each trip.    
    private static int fetchSize = 500;

    // Indicate if the defined width of the columns should be ignored.
    private static boolean ignoreColWidth = false;

    // Indicate whether there is any error present in parsing the command arguments.    
    private static boolean anyParseError = false;

    // Indicate the value of the database connection property file passed as an argument.    
    private static String propertyFileName = null;
    // Indicate the name of the target schema.
    private static String destSchemaName = null;

    // Indicate the name of the source schema.
    private static String sourceSchemaName = null;

    // Indicate the source server connection information specified at the command line.    
    private static String sourceDBMS = null;
    private static String sourceHost = null;
    private static String sourcePort = null;
    private static String sourceDB = null;
    private static String sourceUser = null;
    private static String sourcePassword = null;

    // Indicate the target server connection information specified at the command line.    
    private static String targetDBMS = null;
    private static String targetHost = null;
    private static String targetPort = null;
    private static String targetDB = null;
    private static String targetUser = null;
    private static String targetPassword = null;

    // Indicate whether the connection information is to be passed at the command line or using a property file.
    private static boolean isCommandLineConn = false;

    // Flags used to make sure that all the connection parameter values are specified at the command line.
    private static boolean isSourceDBMS = false;
    private static boolean isSourceHost = false;
    private static boolean isSourcePort = false;
    private static boolean isSourceDB = false;
    private static boolean isSourceUser = false;
    private static boolean isSourcePassword = false;

    private static boolean isTargetDBMS = false;
    private static boolean isTargetHost = false;
    private static boolean isTargetPort = false;
    private static boolean isTargetDB = false;
    private static boolean isTargetUser = false;
    private static boolean isTargetPassword = false;

    // Indicate whether to use oracle (upper) case for table names.
    private static boolean useOraCase = false;

    /**
     * Main method for the DataValidator application.
     * 
     * @param args
     *            List of arguments specified at command-line.
     */
    public static void main(String[] args) {

        // With no arguments at all, usage is printed with the error line and the process exits
        // with -1.
        if (args.length <= 0) {
            displayHelpMessageAndExit(true, -1);
        }

        // Initialize the parameter values for data-validator using the argument values.
        initializeDataValidatorParameter(args);

        // Obtain an instance of DataValidator and initialize it with the provided parameter values.
        DataValidator dataValidator = null;
        // A DataValidatorException from initialization or from the validation run is reported as a
        // FAILURE result. Cleanup in finally still runs, but only when an instance was obtained.
        try {
            dataValidator = DataValidator.getInstance();
            dataValidator.initializeDataValidator(batchSize, loggingDirPath, sourceDbInfo, targetDbInfo, includeTablesList, excludeTablesList, displaySummary,
                    testAutomaton, trimAttrValue, skipRowsOnlyInSource, skipRowsOnlyInTarget, skipRowsInBoth, useOraCase, fetchSize, ignoreColWidth);

            // Initiate the data validation process using the data-validator instance.
            dataValidator.startDataValidationProcess();
        } catch (DataValidatorException dve) {
            displayErrorMessage(dve.getMessage());
        } finally {
            // Cleanup the data-validator resources.
            if (dataValidator != null) {
                dataValidator.cleanupDataValidator();
            }
        }
    }

    /**
     * Initialize the parameter settings for DataValidator using the values defined at the command line.
     * 
     * @param args
     *            List of arguments specified at command-line.
     */
    private static void initializeDataValidatorParameter(String[] args) {

        // Options are read left to right, and a repeated option overwrites the earlier value.
        // Options that take a value call their validator with i++. The validator gets the option's
        // own index and reads the value at index + 1. The post-increment plus the loop's own i++
        // then step past that value. Any validation failure ends the process from inside the
        // validator.
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("-v") || args[i].equals("--version")) {
                // -v and -h act as soon as they are reached, so later arguments are never checked.
                // For example, '-h --bogus' prints usage and exits with 0.
                displayVersionInfoAndExit();
            } else if (args[i].equals("-h") || args[i].equals("--help")) {
                displayHelpMessageAndExit(false, 0);
            } else if (args[i].equals("-ta") || args[i].equals("--test-automation")) {
                testAutomaton = validateBooleanArg(args, i++);
            } else if (args[i].equals("-ds") || args[i].equals("--display-summary")) {
                displaySummary = validateBooleanArg(args, i++);
            } else if (args[i].equals("-ss") || args[i].equals("--source-schema")) {
                sourceSchemaName = validateArgument(args, i++);
            } else if (args[i].equals("-ts") || args[i].equals("--target-schema")) {
                destSchemaName = validateArgument(args, i++);
            } else if (args[i].equals("-ld") || args[i].equals("--logging-dir")) {
                loggingDirPath = validateArgument(args, i++);
            } else if (args[i].equals("-it") || args[i].equals("--include-tables")) {
                includeTablesList = validateArgument(args, i++);
            } else if (args[i].equals("-et") || args[i].equals("--exclude-tables")) {
                excludeTablesList = validateArgument(args, i++);
            } else if (args[i].equals("-sdbms") || args[i].equals("--source-dbms")) {
                // Giving any one connection option switches to command-line connection mode, and
                // in that mode the property file is not read.
                isCommandLineConn = true;
                isSourceDBMS = true;
                sourceDBMS = validateArgument(args, i++);
            } else if (args[i].equals("-sh") || args[i].equals("--source-host")) {
                isCommandLineConn = true;
                isSourceHost = true; 
                sourceHost = validateArgument(args, i++);
            } else if (args[i].equals("-sp") || args[i].equals("--source-port")) {
                isCommandLineConn = true;
                isSourcePort = true;
                // Ports are limited to 1024-65535 and stored back as text. '5444' becomes "5444",
                // while '80' exits with a range error.
                sourcePort = String.valueOf(validateNumericArg(args, i++, 1024, 65535));
            } else if (args[i].equals("-sdb") || args[i].equals("--source-database")) {
                isCommandLineConn = true;
                isSourceDB = true;
                sourceDB = validateArgument(args, i++);
            } else if (args[i].equals("-su") || args[i].equals("--source-user")) {
                isCommandLineConn = true;
                isSourceUser = true;
                sourceUser = validateArgument(args, i++);
            } else if (args[i].equals("-spw") || args[i].equals("--source-password")) {
                isCommandLineConn = true;
                isSourcePassword = true;
                sourcePassword = validateArgument(args, i++);
            } else if (args[i].equals("-tdbms") || args[i].equals("--target-dbms")) {
                isCommandLineConn = true;
                isTargetDBMS = true;
                targetDBMS = validateArgument(args, i++);
            } else if (args[i].equals("-th") || args[i].equals("--target-host")) {
                isCommandLineConn = true;
                isTargetHost = true;
                targetHost = validateArgument(args, i++);
            } else if (args[i].equals("-tp") || args[i].equals("--target-port")) {
                isCommandLineConn = true;
                isTargetPort = true;
                targetPort = String.valueOf(validateNumericArg(args, i++, 1024, 65535));
            } else if (args[i].equals("-tdb") || args[i].equals("--target-database")) {
                isCommandLineConn = true;
                isTargetDB = true;
                targetDB = validateArgument(args, i++);
            } else if (args[i].equals("-tu") || args[i].equals("--target-user")) {
                isCommandLineConn = true;
                isTargetUser = true;
                targetUser = validateArgument(args, i++);
            } else if (args[i].equals("-tpw") || args[i].equals("--target-password")) {
                isCommandLineConn = true;
                isTargetPassword = true;
                targetPassword = validateArgument(args, i++);
            } else if (args[i].equals("-uoc") || args[i].equals("--use-ora-case")) {
                // This flag takes no value, so it is not followed by i++.
                useOraCase = true;
            } else if (args[i].equals("-bs") || args[i].equals("--batch-size")) {
                // Batch and fetch sizes must be at least 1.
                batchSize = validateNumericArg(args, i++, 1, Integer.MAX_VALUE);
            } else if (args[i].equals("-tav") || args[i].equals("--trim-attribute-value")) {
                trimAttrValue = validateBooleanArg(args, i++);
            } else if (args[i].equals("-srs") || args[i].equals("--skip-rowsonlyin-source")) {
                skipRowsOnlyInSource = validateBooleanArg(args, i++);
            } else if (args[i].equals("-srt") || args[i].equals("--skip-rowsonlyin-target")) {
                skipRowsOnlyInTarget = validateBooleanArg(args, i++);
            } else if (args[i].equals("-srb") || args[i].equals("--skip-rowsin-both")) {
                skipRowsInBoth = validateBooleanArg(args, i++);
            } else if (args[i].equals("-fs") || args[i].equals("--fetch-size")) {
                fetchSize = validateNumericArg(args, i++, 1, Integer.MAX_VALUE);
            } else if (args[i].equals("-icw")) {
                ignoreColWidth = validateBooleanArg(args, i++);
            } else if (args[i].endsWith(".properties")) {
                propertyFileName = args[i];
            } else {
                System.err.println("The option " + args[i] + " is not supported!");
                displayHelpMessageAndExit(true, -1);
            }
        }

        // Without a .properties argument, the file name may come from the JVM system property prop
        // (-Dprop=...).
        if (propertyFileName == null) {
            propertyFileName = System.getProperty("prop");
        }

        if (anyParseError) {
            displayHelpMessageAndExit(true, -1);
        } else {
            // Property-file mode needs both a file name and a source schema. Missing either prints
            // usage and exits with -1.
            if (!isCommandLineConn && (propertyFileName == null || sourceSchemaName == null)) {
                displayHelpMessageAndExit(true, -1);
            }
        }

        // source and target server connection properties from command-line
        if (isCommandLineConn
                && (!isSourceDBMS || !isSourceHost || !isSourcePort || !isSourceDB || !isSourceUser || !isSourcePassword || !isTargetDBMS || !isTargetHost
                        || !isTargetPort || !isTargetDB || !isTargetUser || !isTargetPassword)) {

            // Once any connection option is given, all twelve source and target options are
            // required. A partial set exits with -1 before any connection information is built.
            System.out.println("Please provide the full set of parameter(s) for command line connection");
            System.exit(-1);
        }

        // Runs only after all argument checks have passed, so connection settings are built from a
        // complete set of values.
        initializeConnectionInformation(isCommandLineConn);
    }

    /**
     * Picks exactly one source of connection settings; the two sources are never merged.
     */
    private static void initializeConnectionInformation(boolean isCommandLineConn) {
        if (isCommandLineConn == false) {
            loadDBConnPropFile();
        } else {
            loadDBConnCommandLine();
        }
    }

    /**
     * Builds source and target settings from the command-line values. Any failure prints a FAILURE
     * result and exits with -1.
     */
    private static void loadDBConnCommandLine() {
        try {
            sourceDbInfo = new DatabaseInformation(sourceDBMS, sourceHost, sourcePort, sourceDB, sourceUser, sourcePassword, sourceSchemaName);

            DatabaseType targetDBMSForCommandLineSelected = DatabaseType.getDatabaseType(targetDBMS);
            // Sybase and MySQL are rejected as target types. The check runs after the source
            // settings are built, so a source error is reported first.
            if (targetDBMSForCommandLineSelected == DatabaseType.SYBASE || targetDBMSForCommandLineSelected == DatabaseType.MYSQL) {
                throw new DataValidatorException("Invalid target database type: " + targetDBMSForCommandLineSelected);
            }
            // Without -ts, the target schema defaults to the source schema name.
            targetDbInfo = new DatabaseInformation(targetDBMSForCommandLineSelected, targetHost, targetPort, targetDB, targetUser, targetPassword,
                    (destSchemaName != null) ? destSchemaName : sourceSchemaName);

        } catch (DataValidatorException | SQLException dve) {

            displayErrorMessage(dve.getMessage());
            System.exit(-1);
        }
    }

    /**
     * Reads settings from the keys source_dbms through target_password. A missing key yields null
     * from getProperty, and that null is passed on unchanged.
     */
    private static void loadDBConnPropFile() {
        FileInputStream configFileInputStream = null;
        try {
            String fileName = propertyFileName != null ? propertyFileName : System.getProperty("prop");
            configFileInputStream = new FileInputStream(fileName);

            // Load the properties file.
            Properties props = new Properties();
            // Properties.load reads the stream as ISO 8859-1 and applies the usual key=value and
            // backslash-escape rules.
            props.load(configFileInputStream);

            sourceDbInfo = new DatabaseInformation(props.getProperty("source_dbms"), props.getProperty("source_host"), props.getProperty("source_port"),
                    props.getProperty("source_database"), props.getProperty("source_user"), props.getProperty("source_password"), sourceSchemaName);

            DatabaseType targetDBMSForConfigFileSelected = DatabaseType.getDatabaseType(props.getProperty("target_dbms"));
            // Same target-type rule as in command-line mode.
            if (targetDBMSForConfigFileSelected == DatabaseType.SYBASE || targetDBMSForConfigFileSelected == DatabaseType.MYSQL) {
                throw new DataValidatorException("Invalid target database type: " + targetDBMSForConfigFileSelected);
            }
            targetDbInfo = new DatabaseInformation(targetDBMSForConfigFileSelected, props.getProperty("target_host"), props.getProperty("target_port"),
                    props.getProperty("target_database"), props.getProperty("target_user"), props.getProperty("target_password"), (destSchemaName != null) ? destSchemaName
                            : sourceSchemaName);

        } catch (DataValidatorException | SQLException | IOException dve) {

            displayErrorMessage(dve.getMessage());
            System.exit(-1);

        } finally {
            // Runs on normal completion. On the failure path, System.exit ends the process before
            // this block is reached. Close errors are ignored.
            if (configFileInputStream != null) {
                try {
                    configFileInputStream.close();
                } catch (IOException ioe) {
                    // Nothing to do.
                }
            }
        }
    }

    /**
     * Failure results go to standard output, while argument errors go to standard error.
     */
    private static void displayErrorMessage(String errorMessage) {
        System.out.println("Result: FAILURE");
        System.out.println("ERROR: " + errorMessage);
    }

    /**
     * Display the version information for the application and exit.
     */
    private static void displayVersionInfoAndExit() {
        System.out.println("Acme DataValidator Build 3");
        System.exit(0);
    }

    /**
     * Display the help message for the application and exit.
     * 
     * @param isErrorMessageNeeded whether an error line is printed before the usage
     * @param exitCode the process exit code
     */
    private static void displayHelpMessageAndExit(boolean isErrorMessageNeeded, int exitCode) {
        if (isErrorMessageNeeded) {
            System.err.println("ERROR: Invalid command line arguments.");
        }

        // The usage text names the launcher script that fits the platform: .bat when os.name
        // starts with "windows" in any case, .sh otherwise.
        String scriptExtension = System.getProperty("os.name").toLowerCase().startsWith("windows") ? ".bat" : ".sh";

        System.out.println("Usage: ");
        System.out.println("\t runValidation" + scriptExtension + " (-v  | --version) | (-h | --help)");
        System.out.println("\t runValidation" + scriptExtension + " (-ss | --source-schema) SOURCE_SCHEMA [OPTIONS] CONNECTION_INFO_FILE");
        System.out.println("");
        System.out.println("OPTIONS:");
        System.out.println("");
        System.out.println("\t (-ts | --target-schema)   target-schema-name");
        System.out.println("\t (-it | --include-tables)  comma-seperated-tables-name");
        System.out.println("\t (-et | --exclude-tables)  comma-seperated-tables-name");
        System.out.println("");
        System.out.println("\t (-ld | --logging-dir)     logging-dir-path");
        System.out.println("\t (-ds  | --display-summary) (true|false)");
        System.out.println("\t (-srs | --skip-rowsonlyin-source) (true|false)");
        System.out.println("\t (-srt | --skip-rowsonlyin-target) (true|false)");
        System.out.println("\t (-srb | --skip-rowsin-both) (true|false)");
        System.out.println("\t (-fs  | --fetch-size) row count");
        System.out.println("\t (-bs  | --batch-size) row count");
        System.out.println("");
        System.out.println("\t (-sdbms | --source-dbms)     source database type");
        System.out.println("\t (-sh | --source-host) source database server name/IP");
        System.out.println("\t (-sp | --source-port) source database server port");
        System.out.println("\t (-sdb | --source-database)     source database name");
        System.out.println("\t (-su | --source-user) source database user id");
        System.out.println("\t (-spw | --source-password) source database user password");
        System.out.println("\t (-tdbms | --target-dbms)     target database type");
        System.out.println("\t (-th | --target-host) target database server name/IP");
        System.out.println("\t (-tp | --target-port) target database server port");
        System.out.println("\t (-tdb | --target-database)     target database name");
        System.out.println("\t (-tu | --target-user) target database user id");
        System.out.println("\t (-tpw | --target-password) target database user password");
        System.out.println("\t (-uoc | --use-ora-case) use oracle (upper) case for table name");
        System.out.println("");
        // Never returns. Code after each call relies on this and assumes the arguments were valid.
        System.exit(exitCode);
    }

    /**
     * index points at the option itself, and its value is read from index + 1. endRange is a long,
     * but parsing goes through Integer.valueOf, so a number beyond int range is reported as
     * invalid rather than out of range. For a port, '70000' is out of range and 'abc' is invalid.
     */
    private static int validateNumericArg(String[] args, int index, int startRange, long endRange) {
        String param = args[index++];
        if (index >= args.length) {
            System.err.println("Value is missing for command-line option '" + param + "'.");
            displayHelpMessageAndExit(true, -1);
        }

        // The initial 0 is never returned, because every failure path exits the process.
        int value = 0;
        try {
            value = Integer.valueOf(args[index]);
            if (value < startRange || value > endRange) {
                System.err.println("The value for option '" + args[index] + "' is not in the valid range [" + startRange + "-" + endRange + "]!");
                displayHelpMessageAndExit(true, -1);
            }
        } catch (NumberFormatException nfe) {
            System.err.println("An invalid value '" + args[index] + "' specified for option '" + param + "'.");
            displayHelpMessageAndExit(true, -1);
        }
        return value;
    }

    /**
     * Accepts only true or false, in any letter case. For example, 'TRUE' yields true, while 'yes'
     * prints usage and exits with -1.
     */
    private static boolean validateBooleanArg(String[] args, int index) {
        String param = args[index++];
        if (index >= args.length) {
            System.err.println("Value is missing for command-line option '" + param + "'.");
            displayHelpMessageAndExit(true, -1);
        }

        // Make sure the value for boolean args is either "false" or "true".
        if (!args[index].equalsIgnoreCase("false") && !args[index].equalsIgnoreCase("true")) {
            System.err.println("An invalid value '" + args[index] + "' specified for option '" + param + "'.");
            displayHelpMessageAndExit(true, -1);
        }

        return Boolean.parseBoolean(args[index]);
    }

    /**
     * Returns the next argument without checking its content, so a value that itself starts with
     * '-' is accepted as the value.
     */
    private static String validateArgument(String[] args, int index) {
        String param = args[index++];
        if (index >= args.length) {
            System.err.println("Value is missing for command-line option '" + param + "'.");
            displayHelpMessageAndExit(true, -1);
        }
        return args[index];
    }
}
