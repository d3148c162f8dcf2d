package com.drararix.replication.frontend.console;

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
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.quartz.CronExpression;

/*
 * Console front end that parses the command-line arguments and runs the
 * matching publication and subscription action.
 */
public class RepCLI {
	protected static final Options options = new Options();

	private String[] args = null;

	protected void parse(String[] args) {
		CommandLineParser parser = null;
		CommandLine line = null;
		try {
			parser = new GnuParser();
			line = parser.parse(options, args);
		} catch (ParseException pe) {
			System.err.println("Error: " + pe.getMessage());
			System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
		}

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

			String[] arrParam = strParam.toString().split("\\s");
			String strQuoted = null;
			boolean quotedContext = false;
			String paramToken = null;
			ArrayList<String> listParams = new ArrayList<String>();
			for (int index = 0; index < arrParam.length; index++) {
				paramToken = arrParam[index];
				if (!quotedContext) {
					if (paramToken.startsWith("\"")) {
						strQuoted = paramToken.substring(1);
						quotedContext = true;
					}
				} else {
					strQuoted = strQuoted + " " + paramToken;
					if (paramToken.endsWith("\"")) {
						quotedContext = false;
						paramToken = strQuoted.substring(0,
								strQuoted.length() - 1);
					}
				}
				if (!quotedContext) {
					listParams.add(paramToken);
				}
			}
			arrParam = listParams.toArray(new String[0]);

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

			try {
				line = parser.parse(options, args);
			} catch (ParseException pe) {
				System.err.println("Error: " + pe.getMessage());
				System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
			}
		}
		if (line.hasOption("help")) {
			printUsage();
			return;
		} else if (line.hasOption("version")) {
			System.out.println("Version: 7.6.0");
			return;
		} else if (line.hasOption("encrypt") && line.hasOption("input")
				&& line.hasOption("output")) {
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
				out = new PrintWriter(new FileWriter(fout, false), true);
				String str;
				while ((str = in.readLine()) != null) {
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

			AbstractCommandDelegate reloadConfCommand =
					new ReloadConfCommand(line);
			if(reloadConfCommand.validate()) {
				reloadConfCommand.execute();
			}

		} else if (line.hasOption("addpubdb") && line.hasOption("repsvrfile")
				&& line.hasOption("dbtype") && line.hasOption("dbhost")
				&& line.hasOption("dbport") && line.hasOption("dbuser")
				&& line.hasOption("database")) {

			String dbpassword = null;
			String dbEncPassword = null;
			if (line.hasOption("dbsimplepassword")) {
				dbpassword = line.getOptionValue("dbsimplepassword");
				dbEncPassword = DESEncrypter.getInstance().encrypt(dbpassword);
			} else if(line.hasOption("dbpassword")||line.hasOption("dbpassfile")){
				if (line.hasOption("dbpassword") && line.hasOption("dbpassfile")) {
					System.err.println(Messages
							.getString("repcli.invalid_pwd_file_args"));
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
					// read password file
					String[] passwords = Commons.readEncryptedPasswordFile
							(line.getOptionValue("dbpassfile"));
					dbEncPassword = passwords[0];
					dbpassword = passwords[1];
				}
			}
			else {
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
			
			String repGroupType = "S"; // default value
			String nodePriority = "0";	//default value
			boolean initialSnapShot = false;
			if (line.hasOption("repgrouptype")) {
				repGroupType = line.getOptionValue("repgrouptype");
			}

			if (line.hasOption("nodepriority")) {
				nodePriority =   line.getOptionValue("nodepriority");
			}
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
			if(nodePriority != null){
				if(Integer.parseInt(nodePriority) <0 || Integer.parseInt(nodePriority) >10)
				{
					System.err
					.println(Messages.getString("repcli.node_priority_range"));
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode());

				}
			}
			if (!isValidOraConnectionType(line)) {
				System.out.println(Messages
						.getString("repcli.invalid_ora_connection_type"));
				System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
			}

			String rule = null;
				if(repGroupType.equalsIgnoreCase("M") && !isMDN){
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
			
			if (Commons.authenticateDBArguments(mgmtsvrfile, dbtype, dbhost,
					dbuser, dbport, dbpassword, database)) {

				System.out.println(Messages.getString("repcli.adding_pub_db"));
			if (
					urlOptions != null && urlOptions.contains("ssl=true")
					&& (dbtype.equalsIgnoreCase("enterprisedb")
							|| dbtype.equalsIgnoreCase("postgresql"))
					) {
				urlOptions = Utility.setPGSSLEnvInSSLConnParameters(urlOptions);
			}

				long pubHostDbID = PublicationDelegate.addPublicationDB(mgmtsvrfile,
					dbtype, dbhost, dbport, dbuser, database, dbEncPassword,
					isOraServiceNameSelected(line), repGroupType, isMDN,
						nodePriority ,initialSnapShot,Boolean.valueOf(replicatePubSchema), replicatePubSchemaSwitch, rule,urlOptions, suppressId, changesetLogMode);

				if (initialSnapShot && pubHostDbID > 0) {
					PublicationDelegate.doMMRInitialSnapshot(mgmtsvrfile,
							pubHostDbID, suppressVersionInfo, Boolean.valueOf(verboseSnapshotOutput));
				}
			}
			
		} else if (line.hasOption("printpubdbids")
				&& line.hasOption("repsvrfile")) {
			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			String repGroupType = line.getOptionValue("repgrouptype");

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

			boolean runCleanupJob = false;

			int hourlyTime = 0;
			String cronExpression = "";
			int minutelyTime = 0;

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

			if (line.hasOption("enable") && !line.hasOption("disable")) {
				if (line.hasOption("minutely")) {
					if (!line.hasOption("daily") && !line.hasOption("weekly")
							&& !line.hasOption("hourly")
							&& !line.hasOption("cronexpr")) {
						String _minutelyTime = line.getOptionValue("minutely");
						try {
							minutelyTime = Integer.parseInt(_minutelyTime);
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
			String filterid = line.getOptionValue("filterid");
			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				System.out.println("Removing Filter");
				PublicationDelegate.removeFilter(mgmtsvrfile, pubName, filterid);
			}
		} else if ((line.hasOption("enablefilter") || line.hasOption("disablefilter"))
				&& line.hasOption("repsvrfile") && (line.hasOption("dbid") || line.hasOption("subname"))
				&& line.hasOption("filterids")) {
			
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
			String[] tables = new String[0];
			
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

			String jobType = null;
			int secondsTime = 0;
			int hourlyTime = 0;
			int minuteTime = 0;
			String weeklyDays = null;
			String monthlyDays = null;
			int dayOfMonth = 0;
			String cronExpr = null;
			
			if (line.hasOption("remove")
					&& (line.hasOption("jobtype") || line.hasOption("realtime")
							|| line.hasOption("daily") || line.hasOption("weekly")
							|| line.hasOption("monthly") || line.hasOption("cronexpr"))) {
				System.err.println(
						Messages.getString("repcli.unexpected_args_count"));
				System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
			}
			
			boolean runCleanupJob;
			if (line.hasOption("remove"))
				runCleanupJob = true;
			else {
				runCleanupJob = false;
				jobType = line.getOptionValue("jobtype");
				// Validate the job-type value
				if (!jobType.equalsIgnoreCase("t") && !jobType.equalsIgnoreCase("s")) {
					System.err.println(
							Messages.getString("repcli.invalid_job_type"));
					System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
				}
					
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
			String pubDbID = line.getOptionValue("confschedule");
			String pubName = line.getOptionValue("pubname");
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
			String pubdbid = line.getOptionValue("setasmdn");
			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				System.out.println(
						Messages.getString("repcli.mark_database_mdn"));
				PublicationDelegate.setDatabaseAsMDN(mgmtsvrfile,
						Long.parseLong(pubdbid));
			}
		} else if (line.hasOption("setascontroller")
				&& line.hasOption("repsvrfile")) {
			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			String pubdbid = line.getOptionValue("setascontroller");
			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				System.out.println(
						Messages.getString("repcli.mark_database_controller"));
				PublicationDelegate.setDatabaseAsController(mgmtsvrfile,
						Long.parseLong(pubdbid));
			}
		} else if (line.hasOption("setpubjvmopts")
				&& line.hasOption("repsvrfile")
				&& line.hasOption("jvmoptions")) { // set jvm option for
																						// publication
																						// server
			String mgmtsvrfile = line.getOptionValue("repsvrfile");
			String jvmOptionFile = line.getOptionValue("jvmoptions");

			ArrayList<String> jvmOptions = new ArrayList<String>();
			try {
				BufferedReader br = new BufferedReader(
						new FileReader(jvmOptionFile));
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
			try {
				BufferedReader br = new BufferedReader(
						new FileReader(new File(jvmOptionFile)));
				String option = null;
				while ((option = br.readLine()) != null) {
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
			
			try {
				repGroupType = PublicationDelegate.getPubDBRepGroup(mgmtsvrfile, dbid);
			} catch (RemoteException ex) {
				System.err.println("Error: Remote Exception:" + ex.getMessage());
				System.exit(ERROR_CODES.REMOTE_EXCEPTION.getCode());
			} catch (RepException re) {
				System.err.println("Error: " + re.getMessage());
				System.exit(ERROR_CODES.GENERAL_ERROR.getCode());
			}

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
			
			Conflict.RESOLUTION_STRATEGY defaultConflictResolution = Conflict.RESOLUTION_STRATEGY.EARLIEST_TIMSTAMP;
			Conflict.RESOLUTION_STRATEGY defaultStandbyConflictResolution = Conflict.RESOLUTION_STRATEGY.MANUAL;
			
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
			String repType = pubNode.getRepType();
			RepConstants.REPLICATION_GROUP repGroup = pubNode.getRepGroup();
			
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
			String mgmtsvrfile = line.getOptionValue("subsvrfile");
            if (mgmtsvrfile == null)
            {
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
				System.err.println(Messages.getMessage("repcli.invalid_subdb_id", new Object[] {  _subdbid }));
				System.exit(ERROR_CODES.INVALID_COMMAND.getCode());
			}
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
			String scriptFilePath =  line.getOptionValue("ddlscriptfile");
			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				PublicationDelegate.replicateDDL(mgmtsvrfile, pubName, tableName, scriptFilePath);
			}
		} else if (line.hasOption("dosynchronize")
				&& line.hasOption("repsvrfile")) {
			
			String mgmtsvrfile =line.getOptionValue("repsvrfile");
			String subName = line.getOptionValue("dosynchronize");
			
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
			if(nodePriority > 0){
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
				if(urlOptions != null && urlOptions.contains("ssl=true")) {
					urlOptions = Utility.setPGSSLEnvInSSLConnParameters(urlOptions);
				}
				PublicationDelegate.updatePublicationDB(mgmtsvrfile, dbid, dbhost, dbport, database, dbuser, dbEncPassword, isOraServiceNameSelected(line), nodePriority, urlOptions);
			}
		} else if (line.hasOption("updatesubdb") && line.hasOption("repsvrfile")
				&& line.hasOption("subdbid") && line.hasOption("dbhost")
				&& line.hasOption("dbport") && line.hasOption("dbuser")
				&& line.hasOption("database")) {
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
			Boolean stopCaching = line.hasOption("stopcaching");
			if (Commons.authenticateRepSvrFileContents(mgmtsvrfile)) {
				System.out.println(Messages.getMessage("repcli.invalidate_pubnode_cache", new Object[]{pubName}));
				PublicationDelegate.invalidatePubNodeCache(mgmtsvrfile, pubName, stopCaching);
			}
		} else {
			System.err.println(Messages
					.getString("repcli.unexpected_args_combination"));
		}
	}
}
