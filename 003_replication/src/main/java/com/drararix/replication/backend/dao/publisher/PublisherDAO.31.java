package com.drararix.replication.backend.dao.publisher;

import com.drararix.replication.backend.MMRReplicationController;
import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.backend.ReplicationHandler;
import com.drararix.replication.backend.Utility;
import com.drararix.replication.backend.dao.connection.ConnectionManager;
import com.drararix.replication.backend.dao.connection.EDBConnection;
import com.drararix.replication.backend.dao.connection.IRREPConnection;
import com.drararix.replication.backend.dao.connection.RREPConnection;
import com.drararix.replication.backend.upgrade.UpgradeController;
import com.drararix.replication.common.Conflict;
import com.drararix.replication.common.KeyHandler;
import com.drararix.replication.common.Messages;
import com.drararix.replication.common.RepException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class PublisherDAO implements IPublisher {


	/** A reference to the logger. */
	private static final Logger logger;
	
	/** MMR Replication Handler instance */ 
	private ReplicationHandler mmrReplicationHandler = null;

	/**
	 * Copies the subscription control table schema and data from the control
	 * database to the target subscription database using MTK.
	 * 
	 * @param repGroup
	 * @param targetDBType
	 * @param targetDBId
	 * @param dataOnly
	 * @param tables
	 * @param alterPubFlag
	 * @param mtkOpt
	 * @return
	 * @throws RepException
	 */
	public static List copyMgmtSubscriptionTablesSchema(RepConstants.REPLICATION_GROUP repGroup,RepConstants.DATABASE_TYPE targetDBType, Long targetDBId, boolean dataOnly, String[] tables, boolean alterPubFlag, String[] mtkOpt)
			throws RepException {


		String propColFilterFilePath = null;
		Connection targetConn = null;
		
		try {
			// Get source database connection from controller. It is controldb.
			RREPConnection rrepConn = ConnectionManager.getInstance()
					.getControlDBConnection();
			String srcUserName = ((RREPConnection) rrepConn).getUser();
			String srcUserPass = ((RREPConnection) rrepConn).getPassword();

			String srcURL = ((RREPConnection) rrepConn).getUrl(false);
			 RepConstants.DATABASE_TYPE srcDBType = ConnectionManager.getInstance()
					.getCtrlDBType();
			// This is true only for an EDBConnection in Redwood mode; MTK gets one such flag for
			// each side.
			boolean srcDBEDBRedwoodMode = (rrepConn instanceof EDBConnection && ((EDBConnection) rrepConn).isRedwoodMode()) ? true : false;

			// get target database connection from connection manager.
			IRREPConnection targetConnHandler = ConnectionManager
					.getInstance().getSubscriberConnection(targetDBId);
			boolean targetDBEDBRedwoodMode = (targetConnHandler instanceof EDBConnection && ((EDBConnection) targetConnHandler)
					.isRedwoodMode()) ? true : false;
			// Java connection for executing DML/DDL statements
			 targetConn = targetConnHandler.getConnection();

			ArrayList<String> subRepTables = new ArrayList<String>();

			StringBuilder commaSepSubCtrlTableNames = null;
			// Control tables to copy from the subscription control schema
			String subDBSchema = srcDBType.getSubDBCtrlSchemaQualifier()
					.replace(".", "");

			commaSepSubCtrlTableNames = new StringBuilder();
			commaSepSubCtrlTableNames.append("rrep_txset");

			try {
				
				boolean isFlagReplaceNullChar=false; 
				String nullReplacementChar="";
				boolean flagEscapeTabDelimiter = true; 

				// Construct mtk cmd line args for replicating rrep tables from
				// source to target database. If destination is oracle then
				// destination schema must be upper case because oracle is case
				// sensitive.
				String srcSchema = Utility
						.removeEnclosingQuotes(subDBSchema
								.replace(".", ""));
				String targetSchema = null;
				// For Oracle the target schema is the connecting user, and the null-character and
				// tab options come from the Oracle settings. Other targets use the defaults set
				// above.
				if (targetDBType == RepConstants.DATABASE_TYPE.ORACLE) {
					String oraUser = Utility
							.removeEnclosingQuotes(targetConnHandler.getUser()).toUpperCase();
					targetSchema = oraUser;
					
					/* Fetch the Oracle specific MTK options */
					isFlagReplaceNullChar=OraPublisherDAO.readReplaceNullChar();
					nullReplacementChar=OraPublisherDAO.readNullReplacementChar();
					flagEscapeTabDelimiter=OraPublisherDAO.readEscapeTabDelimiter();
					
				} else
					targetSchema = "_edb_replicator_sub";

				String[] mtkCmd = PublisherUtil.constructMTKCmdLineArgs(
						srcDBType, targetDBType,
						Utility.removeEnclosingQuotes(srcUserName),
						targetConnHandler.getUser(), "on", null,
						commaSepSubCtrlTableNames.toString(), srcSchema,
						targetSchema, "mtk_substats.properties", mtkOpt,
						propColFilterFilePath,
						isFlagReplaceNullChar, nullReplacementChar,flagEscapeTabDelimiter
						, RepConstants.MIGRATION_TYPE.BOTH

						, repGroup
						, true
						/*
						 * true - if source DB is EDB in Redwood mode, false otherwise
						 */
						, srcDBEDBRedwoodMode
						/*
						 * true - if target DB is EDB in Redwood mode, false otherwise
						 */
						, targetDBEDBRedwoodMode
						, null);

				// Construct mtk properties file and run mtk using constructed
				// properties file.

				String[] mtkStatsValue = runMTKForReplication(mtkCmd,
						"subscription schema data replication",
						prepareMTKPropertiesFile(srcURL, Utility
								.removeEnclosingQuotes(srcUserName), srcUserPass,
								targetConnHandler.getUrl(false),
								targetConnHandler.getUser(), targetConnHandler
										.getPassword()));

				// Element 0 is the status MTK wrote to mtk_substats.properties and element 1 its
				// message. A null status means no status was recorded.
				if (mtkStatsValue[0] == null)
					throw new RepException(
							"subscription.schema_table_creation_failed",
							new String[] { "Refer to log file for more details." });
				if (mtkStatsValue[0].equalsIgnoreCase("F"))
					throw new RepException(
							"subscription.schema_table_creation_failed",
							new Object[] { mtkStatsValue[1] });

				/*
				 * while upgrading from 5 to 6, rename the copied rrep_txset
				 * table on the target
				 */
				if (UpgradeController.upgrading5to6) {
					String query = "ALTER TABLE " + targetSchema
							+ ".rrep_txset RENAME TO rrep_txset_health";
					try (Statement stmt = targetConn.createStatement()) {
						stmt.executeUpdate(query);
					}
				}
			} catch (RepException re) {
				throw new RepException(
						"subscription.shadow_table_creation_failed",
						new Object[] { re.getMessage() });
			}

			return subRepTables;
		} catch (RemoteException re) {
			throw new RepException("subscriber.schema_creation_comm_error",
					new Object[] { re.getMessage() });
		} catch (SQLException sqe) {
			throw new RepException("subscriber.schema_creation_error_reason",
					new Object[] { sqe.getMessage() });
		} catch (Exception e) {
			// any other failure
			throw new RepException("subscription.schema_table_creation_failed",
					new Object[] { e.getMessage() });
		} finally {
			if (propColFilterFilePath != null) {
				try {
					new File(propColFilterFilePath).delete();
				} catch (Exception e) {
				}
			}

			// The target connection is closed on success as well as on failure.
			RREPConnection.closeConnection(targetConn);
		}
	}	

	/**
	 * Grants USAGE on the given database objects to the given users.
	 * 
	 * @param dbConn
	 * @param dbObjectType
	 * @param commaSepObjectNames
	 * @param usersList
	 * @throws SQLException
	 */
	protected void grantUsageOnDBObjects(Connection dbConn, String dbObjectType,
			String commaSepObjectNames, List<String> usersList) throws SQLException {

		// An empty list returns early so no GRANT with an empty grantee list is sent.
		if (usersList.isEmpty())
			return;

		// comma separated list of grantees
		StringBuilder users = new StringBuilder();

		// iterate over users list and write individual users
		for (String userName : usersList) {
			// The names are joined with commas, e.g. ["u1","u2"] gives "GRANT USAGE ON <type>
			// <objects> TO u1,u2".
			if (users.length() > 0)
				users.append(",");
			users.append(userName);
		}

		// grant usage on the objects to all users
		StringBuilder grantQuery = new StringBuilder();
		grantQuery.append("GRANT USAGE ON ").append(dbObjectType).append(" ")
				.append(commaSepObjectNames).append(" TO ").append(users);
		PublisherUtil.executeQuery(grantQuery.toString(), dbConn, true);
	}

	/**
	 * The method reads the users that have INSERT, UPDATE or DELETE
	 * privileges on the shadow tables.
	 * 
	 * @param dbConn
	 * @return
	 * @throws SQLException 
	 */
	protected List<String> loadShadowTablesUsersList(Connection dbConn) throws SQLException {

		// read users list from source
		List<String> usersList = new ArrayList<String>(); 
		
		// DISTINCT lists each grantee once, even when it holds several of these privileges on
		// several shadow tables.
		String query = "SELECT DISTINCT grantee FROM information_schema.table_privileges WHERE table_schema = '_edb_replicator_pub' AND table_name LIKE 'rrst_%' AND privilege_type IN ('INSERT','UPDATE','DELETE');"; 
		
		try (Statement stmt = dbConn.createStatement();
				ResultSet rs = stmt.executeQuery(query);) {
			
			while (rs.next()) {
				usersList.add(rs.getString(1));	
			}

		} 
		
		return usersList;
	}

	

	
	/** License status of this Application */
	protected static KeyHandler.LICENSE_TYPE licenseStatus;

    /** License key used for this Application */
    protected static String licenseKey;

	/**
	 * This method reads and check the current license status and get remaining
	 * number of days for the trial to expire
	 */
	static void loadLicenseInfo() {
		
		// Any failure to read the file or load the native key library falls back to a trial
		// license. It does not stop startup.
		try {
			Properties prop = ConnectionManager.readControlDBConnInfoFromFile();
			String key = prop.getProperty("license_key");
			if (key != null) {
                boolean isValid = KeyHandler.isKeyValid(key);
                if (!isValid) {
                    logger.severe("Invalid key specified in xDB configuration file.");
					licenseStatus = KeyHandler.LICENSE_TYPE.LIC_TRIAL;
				} else {
					licenseStatus = KeyHandler.LICENSE_TYPE.LIC_FULL;
					licenseKey = key;
				}
			} else {
                logger.info("No key specified in xDB configuration file.");
				licenseStatus = KeyHandler.LICENSE_TYPE.LIC_TRIAL;
			}

		} catch (FileNotFoundException fnfe) {
            logger.severe("The xDB configuration file not found. Reason: " + fnfe.getMessage());
			licenseStatus = KeyHandler.LICENSE_TYPE.LIC_TRIAL;
		} catch (IOException ioe) {
            logger.severe("Error reading xDB configuration file. Reason: " + ioe.getMessage());
			licenseStatus = KeyHandler.LICENSE_TYPE.LIC_TRIAL;
        } catch (final UnsatisfiedLinkError linkex) {
            logger.severe("Error loading nativehandler lib. Reason: " + linkex.getMessage());
			licenseStatus = KeyHandler.LICENSE_TYPE.LIC_TRIAL;
		}

		// A trial gets 60 days from installation. An age of 45 leaves 15 days. A negative age or
		// one over 60 restricts access, and noOfDays then keeps the raw age.
		if (licenseStatus == KeyHandler.LICENSE_TYPE.LIC_TRIAL) {
			noOfDays = KeyHandler.howOldIsInstallation();
			if (noOfDays >= 0 && noOfDays <= 60) {
				noOfDays = 60 - noOfDays;
				KeyHandler.LICENSE_TYPE.LIC_TRIAL.setTrialDays(noOfDays);
			} else {
				licenseStatus = KeyHandler.LICENSE_TYPE.LIC_RESTRCITED;
			}
		}

	}
     

	/**
	 * <p>
	 * {@inheritDoc}
	 * </p>
	 */
	@Override
	public Object[] getLicenseStatus() {
		// The elements are status, trial days (or installation age), and key. The key is null
		// unless a valid key was loaded or validated.
		Object[] obj = new Object[3];

		// A trial is recomputed on every call, so the remaining days stay current.
		if (licenseStatus == KeyHandler.LICENSE_TYPE.LIC_TRIAL) {
			isTrialExpired();
		} else if (licenseStatus == KeyHandler.LICENSE_TYPE.LIC_FULL) {
			try {
                if (!KeyHandler.isKeyValid(licenseKey)) {
					licenseStatus = KeyHandler.LICENSE_TYPE.LIC_RESTRCITED;
                    logger.warning(Messages.getString("mmr.license.expired"));
                }
            } catch (final UnsatisfiedLinkError linkex) {
                logger.severe("Error loading nativehandler lib. Reason: " + linkex.getMessage());
				isTrialExpired();
			}
		}

		obj[0] = licenseStatus;
		obj[1] = noOfDays;
        obj[2] = licenseKey;
		return obj;
	}
	
	/** Remaining trial days, or the age of the installation once the trial has ended. */
	protected static long noOfDays;
	
	/** Server start time */
	protected static final long startTime;

	/** Number of elapsed days since server start*/
	long elapsedDays() {
		// Integer division rounds down, so 36 hours count as 1 day. 86,400,000 ms per day fits in
		// an int.
		long days = (System.currentTimeMillis() - startTime)
				/ (24 * 60 * 60 * 1000);
		return days;
	}
 
	/**
	 * <p>
	 * {@inheritDoc}
	 * </p>
	 */
	@Override
	public long upTime() {
		return System.currentTimeMillis() - startTime;
	}

	/**
	 * <p>
	 * {@inheritDoc}
	 * </p>
	 */
	@Override
	public long serverStartTime() {
		return startTime;
	}
	
	/** Elapsed day count at which the license is checked next */
	protected static long checkCount = 1;

	/**
	 * This method will decide whether to restrict or allow the access for
	 * currently installed license
	 * 
	 * @return true : if  licensed expired, false : otherwise
	 */
	boolean isTrialExpired() {
		// Same rule as at startup: days left = 60 - age for an age of 0 to 60, otherwise
		// restricted.
		noOfDays = KeyHandler.howOldIsInstallation();
		if (noOfDays >= 0 && noOfDays <= 60) {
			noOfDays = 60 - noOfDays;
			KeyHandler.LICENSE_TYPE.LIC_TRIAL.setTrialDays(noOfDays);
			return false;
		} else {
			licenseStatus = KeyHandler.LICENSE_TYPE.LIC_RESTRCITED;
			return true;
		}
	}

	/**
	 * This method determines whether access to this product need to be locked.
	 * The license is checked again at most once per elapsed day.
	 * 
	 * @return true : if access to be locked, false : otherwise
	 */

	boolean lockIt() {
		// A check runs only while the license is trial or full and at least checkCount whole days
		// have passed. Each check raises checkCount by one, so after a 5-day gap with checkCount
		// at 1, the next five calls each check again.
		if ((licenseStatus == KeyHandler.LICENSE_TYPE.LIC_TRIAL || licenseStatus == KeyHandler.LICENSE_TYPE.LIC_FULL)
				&& elapsedDays() >= checkCount) {
			checkCount++;
			
			if (licenseStatus == KeyHandler.LICENSE_TYPE.LIC_TRIAL) {
				return isTrialExpired();
			} else {
				try {
                    if (!KeyHandler.isKeyValid(licenseKey)) {
						licenseStatus = KeyHandler.LICENSE_TYPE.LIC_RESTRCITED;
                        logger.warning(Messages.getString("mmr.license.expired"));
                    }
                } catch (final UnsatisfiedLinkError linkex) {
                    logger.severe("Error loading nativehandler lib. Reason: " + linkex.getMessage());
					// When the native key check cannot load, the full license falls back to the
					// trial-age rule, which can restrict access.
					return isTrialExpired();
				}
			}
		}
		// Only the restricted status locks. Once set, it stays until validateLicenseKey accepts a
		// key.
		return (licenseStatus == KeyHandler.LICENSE_TYPE.LIC_RESTRCITED);
	}

	/**
	 * <p>
	 * {@inheritDoc}
	 * </p>
	 */
    @Override
    public boolean validateLicenseKey(String key, boolean save) throws RepException {
        boolean isValidated = false;

        try {
			// An invalid key returns false and leaves the current status and key as they were. A
			// linkage error is not an Exception and is not wrapped here.
			isValidated = KeyHandler.isKeyValid(key);
			if(isValidated) {
                licenseStatus = KeyHandler.LICENSE_TYPE.LIC_FULL;
				licenseKey = key;
			}
        } catch (Exception ex) {
			throw new RepException(ex.getMessage());
		}

        // Save failures are only logged. The key still counts as valid for this run but will not
        // be reloaded at the next start.
        if (isValidated && save) {
			try {
				Properties prop = ConnectionManager.readControlDBConnInfoFromFile();
				prop.put("license_key", key);
				ConnectionManager.saveControlDBConnInfo(prop);
			} catch (FileNotFoundException fnfe) {
                logger.severe("The xDB configuration file not found, license key could not be saved. Reason: " + fnfe.getMessage());
			} catch (IOException ioe) {
                logger.severe("Error accessing xDB configuration file, license key could not be saved. Reason: " + ioe.getMessage());
            }
        }

        return isValidated;
    }
    
	/**
	 * Runs MTK as a child Java process with the given command line arguments
	 * and properties file, then reads the MTK status from the
	 * mtk_substats.properties file. The properties file is deleted afterwards.
	 * 
	 * @param mtkCmdArgs
	 * @param taskMessage
	 * @param mtkPropertiesFilePath
	 * @return mtkStatus
	 * @throws Exception
	 */
	private static String[] runMTKForReplication(String[] mtkCmdArgs,
			String taskMessage, String mtkPropertiesFilePath) throws Exception {
		try
		{
			String[] mtkJVMArg = getAdditionalJVMArgsForMTK();
			String[] sslArg = getSSLArgumentsForMTK();
		
			// The array holds the fixed 6 slots (java binary, repTempPath, -classpath, its value,
			// -Dprop, main class), then the JVM and SSL arguments, then the MTK arguments. For
			// example, 2 JVM args, 1 SSL arg and 10 MTK args give 19 slots, with the MTK args
			// starting at index 9.
			String cmd[] = (String[]) Array.newInstance(mtkCmdArgs.getClass()
					.getComponentType(), (6 + mtkJVMArg.length + sslArg.length + Array
					.getLength(mtkCmdArgs)));
	
			// The MTK arguments are copied to the tail first. The writes below fill indexes 1
			// through (5 + JVM + SSL args) and must end exactly where this block starts.
			System.arraycopy(mtkCmdArgs, 0, cmd,(6 + mtkJVMArg.length + sslArg.length), Array
					.getLength(mtkCmdArgs));
			
			cmd[0] = System.getProperty("java.home") + File.separator + "bin"
					+ File.separator + "java";
			
			// Every write below pre-increments, so the first option lands at index 1, right after
			// the java binary.
			int index = 0;
			if(mtkJVMArg.length > 0)
			{
				for(int i = 0; i < mtkJVMArg.length ; i++)
				{
					cmd[++index] = mtkJVMArg[i];
				}
			}
			
			if(sslArg.length > 0)
			{
				for(int i = 0; i < sslArg.length ; i++)
				{
					cmd[++index] = sslArg[i];
				}
			}
			
			// these args must pass to mtk
			cmd[++index] = "-DrepTempPath=" + Utility.getTempPath();
			
			cmd[++index] = "-classpath";
			cmd[++index] = System.getProperty("java.class.path");
			cmd[++index] = "-Dprop=" + mtkPropertiesFilePath;
			cmd[++index] = "com.drararix.MigrationToolkit";
			ProcessBuilder pb = new ProcessBuilder(cmd);
			// Stderr is merged into stdout so one reader drains all output. Otherwise the child
			// could block on a full stderr pipe while this thread waits on stdout.
			pb.redirectErrorStream(true);
			
			// Start the MTK process
			Process childProcess = pb.start();
	
			// read the output of the MTK process
			InputStream is = childProcess.getInputStream();
	
			StringBuilder lastMTKMessage = new StringBuilder();
			
			try {
				// log the process output until it completes
				logger.log(Level.INFO,"Running MTK for {0}...", taskMessage);
				BufferedReader buff = new BufferedReader(
						new InputStreamReader(is));
				
				String mtkOutput = null;				
				
				// Output is read to the end before waitFor, so the child never stalls on a full
				// pipe. Lines are appended with no separator, so the text is the whole output run
				// together.
				while ((mtkOutput = buff.readLine()) != null) {
					logger.info(mtkOutput);
					lastMTKMessage.append(mtkOutput);
				}
				buff.close();
			} catch (IOException ioe) {
				logger.log(Level.SEVERE, "Migration toolkit process exception:{0}",
						ioe.getMessage());
			}
	
			// wait for the process to finish
			if (childProcess.waitFor() != 0) {
				logger.severe("The MTK session terminated with an error.");
				// report the output of the MTK
				throw new RepException(lastMTKMessage.toString());
			}
	
			// if the MTK commands are invalid
			String msg ="One or more of the command-line arguments are invalid. Run runMTK -help to see the usage details.";
			// This matches only when the whole output is exactly this one message. Any extra line
			// of output makes the comparison fail.
			if(msg.equalsIgnoreCase(lastMTKMessage.toString()))
				{
				logger.severe("The MTK session found invalid command-line arguments.\nThe MTK command line arguments: "+ Arrays.asList(cmd) +"\nCommand output was: "+ msg);
				throw new RepException("The Migration Toolkit process had invalid command-line arguments.");
				}
	
			logger.log(Level.INFO,"The MTK completed the {0}.", taskMessage);
			
		}finally
		{
			//try to delete the property file
			if(mtkPropertiesFilePath != null)
			{
				try
				{
					new File(mtkPropertiesFilePath).delete();					
				}
				catch (SecurityException e)
				{
					logger.log(Level.WARNING, "The MTK properties file {0} could not be removed. Reason: {1}",new Object[] { mtkPropertiesFilePath, e.getMessage() });					
				}
			}
		}
		// read and return the mtk status properties in array format
		return Utility
				.processMTKStatsPropFile("mtk_substats.properties");
	}
	
	/**
	 * <p>{@inheritDoc}</p>
	 */
	@Override
	public RepConstants.REPLICATION_STATUS[] synchronize(String pubName, RepConstants.REPLICATION_GROUP repGroup) throws RepException
	{
		// Only MMR is handled; every other group returns null, which callers must allow for.
		if(repGroup == RepConstants.REPLICATION_GROUP.MMR)
		{
			return MMRReplicationController.getInstance().synchronize(this, mmrReplicationHandler, pubName);
		}
		// other replication groups are not handled here
		return null;
	}	

	/**
	 * Helper method: read conflict information of a publication from the
	 * publication control schema, filtered by resolution status and limited
	 * to the given number of rows.
	 * 
	 * @param pubId
	 * @param startingRow
	 * @param rowLimit
	 * @param status
	 * @return
	 * @throws RepException
	 */
	@Override
	public List loadPubConflicts(long pubId, int startingRow, int rowLimit,
			String status) throws RepException {

		PreparedStatement pst = null;
		ResultSet rs = null;
		Connection conn = null;
		ArrayList<Conflict> listPubConflict = new ArrayList<Conflict>();

		StringBuilder query = new StringBuilder();
		try {

			conn = ConnectionManager.getInstance().getControlDBConnection()
					.getConnection();
			String pubControlSchema = ConnectionManager.getInstance()
					.getCtrlDBType().getPubDBCtrlSchemaQualifier();
			query.append("SELECT * FROM (").append("SELECT ");

			if (ConnectionManager.getInstance().getCtrlDBType() == RepConstants.DATABASE_TYPE.SQLSERVER) {
				query.append("TOP ").append(rowLimit).append(" ");
			}
			query.append("src_db_id").append(",").append("target_db_id")
					.append(", b.").append("table_id").append(",")
					.append("conflict_type").append(",").append("conflict_time")
					.append(",").append("resolution_status").append(", b.")
					.append("resolution_strategy").append(",").append("win_db_id")
					.append(",").append("src_rrep_sync_id").append(",")
					.append("target_rrep_sync_id")
					.append(" FROM ").append(pubControlSchema)
					.append("xdb_conflicts_options").append(" a, ")
					.append(pubControlSchema).append("xdb_conflicts")
					.append(" b WHERE a.")
					.append("pub_id")
					.append("=? AND a.")
					.append("table_id")
					.append("=b.")
					.append("table_id");

			// Null, blank or "ALL" means no filter. "RESOLVED" maps to 'C'; any other value
			// becomes its upper-cased first letter, e.g. "pending" becomes 'P'.
			if (status != null && status.trim().length() > 0
					&& (!status.equalsIgnoreCase("ALL"))) {
				query.append(" AND b.")
						.append("resolution_status").append("='")
						.append(status.equalsIgnoreCase("RESOLVED") ? 'C'
								: status.toUpperCase().charAt(0)).append("'");
			}

			// The ORDER BY is in the outer SELECT; other databases than
			// Oracle and SQL Server use OFFSET and LIMIT
			if (ConnectionManager.getInstance().getCtrlDBType() == RepConstants.DATABASE_TYPE.ORACLE) {
				// For Oracle and SQL Server only rowLimit is applied and startingRow is not used.
				// Other databases get "OFFSET startingRow LIMIT rowLimit".
				query.append(" AND ROWNUM <= ").append(rowLimit);
			} else if (ConnectionManager.getInstance().getCtrlDBType() != RepConstants.DATABASE_TYPE.SQLSERVER){
				query.append(" OFFSET ").append(startingRow).append(" LIMIT ")
						.append(rowLimit);
			}
			// Row limits are applied inside the subquery, so the outer ORDER BY sorts only the
			// rows already chosen. It does not decide which rows are chosen.
			query.append(") c ORDER BY ")
					.append("conflict_time").append(" DESC");

			pst = conn.prepareStatement(query.toString());
			// pubId is the only bind parameter; every other value is written into the SQL text.
			pst.setLong(1, pubId);

			rs = pst.executeQuery();
			while (rs.next()) {
				// The column indexes 1 to 10 follow the order of the select list built above.
				// Changing that list shifts every getter below.
				Conflict conflict = new Conflict();
				conflict.setSourceDBIdentity(PublisherDAO.getPubDBConnInfo(
						rs.getLong(1)).getDBIdentity());
				conflict.setTargetDBIdentity(PublisherDAO.getPubDBConnInfo(
						rs.getLong(2)).getDBIdentity());
				conflict.setSourceDBID(rs.getLong(1));
				conflict.setTargetDBID(rs.getLong(2));

				conflict.setTableID(rs.getInt(3));
				conflict.setConflictType(Conflict.CONFLICT_TYPE
						.getConflictType(rs.getString(4)));
				conflict.setConflictTime(rs.getTimestamp(5));
				conflict.setResolutionStatus(Conflict.CONFLICT_STATUS
						.getConflictStatus(rs.getString(6)));

				// A null or blank strategy code leaves the conflict without a resolution strategy.
				if (rs.getString(7) != null
						&& !"".equals(rs.getString(7).trim()))
					conflict.setResolutionStrategy(Conflict.RESOLUTION_STRATEGY
							.getResolutionStrategyByCode(rs.getString(7)));
				else
					conflict.setResolutionStrategy(null);

				conflict.setWinDBID(rs.getLong(8));
				conflict.setSrcRepSyncID(rs.getLong(9));
				conflict.setTargetRepSyncID(rs.getLong(10));
				listPubConflict.add(conflict);
			}
			return listPubConflict;
		} catch (SQLException sqle) {
			throw new RepException("general.error",
					new Object[] { sqle.getMessage() });
		} finally {
			RREPConnection.closeResultSet(rs);
			RREPConnection.closeStatement(pst);
			RREPConnection.closeConnection(conn);
		}
	}
}
