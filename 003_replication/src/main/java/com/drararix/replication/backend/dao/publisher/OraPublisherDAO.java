/*
 * Implements the Oracle side of the publisher data-access layer. It supplies the Oracle catalog
 * queries, DDL text and privilege checks that the PublisherDAO base class calls, and it creates,
 * upgrades and drops the replication control schema inside an Oracle publication database. Control
 * schema objects come from SQL scripts bundled as class-path resources and from the RREP_PKG
 * package, whose stored procedures add and remove the cleanup and transaction-set jobs.
 * checkPublicationPackageStatus visits every registered publication database, compares its package
 * version with the one this code writes, and records the outcome in static fields of
 * UpgradeController. Schedules written by configureCleanupJob are parsed back by
 * getCleanupJobConfiguration, so both must agree on the interval text.
 */
package com.drararix.replication.backend.dao.publisher;

import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.backend.RepConstants.DATABASE_TYPE;
import com.drararix.replication.backend.RepConstants.JOB_CLEANUP;
import com.drararix.replication.backend.RepConstants.MIGRATION_TYPE;
import com.drararix.replication.backend.RepConstants.REPLICATION_GROUP;
import com.drararix.replication.backend.Utility;
import com.drararix.replication.backend.dao.connection.ConnectionManager;
import com.drararix.replication.backend.dao.connection.IRREPConnection;
import com.drararix.replication.backend.dao.connection.OraConnection;
import com.drararix.replication.backend.dao.connection.RREPConnection;
import com.drararix.replication.backend.metadata.Column;
import com.drararix.replication.backend.metadata.Column.DataType;
import com.drararix.replication.backend.metadata.ITable;
import com.drararix.replication.backend.upgrade.UpgradeController;
import com.drararix.replication.common.ConnectionFailureException;
import com.drararix.replication.common.Messages;
import com.drararix.replication.common.RepException;
import com.drararix.replication.common.ServerConf;
import com.drararix.replication.common.ServerConfProperty;
import com.drararix.replication.security.DESDecrypter;
import com.drararix.replication.utility.PublicationServerPreference;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Each override supplies the Oracle form of a step that PublisherDAO drives. The protected
 * constructor passes DATABASE_TYPE.ORACLE to the base class, so instances can be created only from
 * this package or from subclasses.
 */
public class OraPublisherDAO
	extends PublisherDAO
{
	//------------------------- constructors ----------------------

	protected OraPublisherDAO()
	{
		super(DATABASE_TYPE.ORACLE);
	}
    //------------ class members and methods -------------
	
	private static final Logger logger = Logger
			.getLogger(OraPublisherDAO.class.getName());

    
    /** holds the list of Oracle schema that should not be considered for publication **/
    static final String[] ORA_SYSTEM_SCHEMAS = { "ANONYMOUS", "CTXSYS", "DBSNMP",
												 "DMSYS", "DSSYS", "EXFSYS", "FLOWS_020100",
												 "IX", "MDSYS", "ODM", "ODM_MTR", "OLAPSYS",
												 "ORDPLUGINS", "ORDSYS", "OUTLN", "PERFSTAT",
												 "REPADMIN", "SYS", "SYSMAN", "SYSTEM",
												 "TRACESVR", "TSMSYS", "WKPROXY", "WKSYS",
												 "WMSYS", "XDB", "APEX_040000" };

    /**
     * The owner is the first bind value and the table name the second. Ordering by column_id
     * returns the columns in their defined order, and the virtual_column value selected here is
     * what isVirtual reads from each row.
     */
    private static final String QUERY_TABLE_COLUMN_DETAILS = "SELECT column_name, data_type, data_length, " +
	"data_precision, data_scale, nullable, column_id, virtual_column FROM all_tab_cols WHERE owner = ? and table_name = ? ORDER BY column_id " ;

    /**
     * Joins each partition of the table with the table's partition key columns. Without the
     * partition_position = 1 filter, every key column would come back once per partition; with it
     * there is one row per key column. A table with no partitions returns no rows. The owner is
     * bound first, then the table name.
     */
    private static final String QUERY_PARTITION_KEY_COLUMN_DETAILS = 
			    "SELECT column_name FROM ALL_TAB_PARTITIONS p, " +
	            " ALL_PART_KEY_COLUMNS k WHERE p.table_owner = ? AND p.table_name = ? " +
	             " AND p.table_name = k.name AND p.table_owner = k.owner AND partition_position = 1";

    
    /**
     * getCommonSequenceCacheSize returns this value for the common sequence. The field is static
     * and not final, so code in the same package can change it before sequences are created.
     */
    static int SEQUENCE_RREP_COMMON_SEQ_CACHE_SIZE = 1000;


    //------------- instance members and methods -----------
	/**
	 * Method to get the package version number of publication control schema.
	 * 
	 * @return the package version number of publication control schema.
	 * @throws SQLException
	 */
	public static String getPackageVersion(Connection pubDBConn, DATABASE_TYPE dbType, boolean ignoreException)
			throws SQLException
	{
		CallableStatement cstPackageVersionNumber = null;
		// The call text reads {? = call <qualifier>RREP_PKG.getPackageVersionNumber()}. Because
		// the method is static, the qualifier comes from the database type passed in, not from a
		// DAO instance.
		String queryTxSet = (new StringBuilder()).append("{? = call ")
				.append(dbType.getPubDBCtrlSchemaQualifier()).append("RREP_PKG")
				.append(".getPackageVersionNumber()}").toString();

		try
		{
			cstPackageVersionNumber = pubDBConn.prepareCall(queryTxSet);
			// Limits how long the driver waits for the package call before giving up with an
			// SQLException.
			cstPackageVersionNumber.setQueryTimeout(QUERY_TIMEOUT);
			cstPackageVersionNumber.registerOutParameter(1, Types.VARCHAR);
			cstPackageVersionNumber.execute();
			String versionString = cstPackageVersionNumber.getString(1);
			logger.log(Level.CONFIG, "[getPackageVersionNumber] => {0}",
					versionString);
			// A trailing u is removed before the version is returned. A package written with the
			// postfix u through setPackageVersion therefore reports 7.12.1u as 7.12.1 and still
			// matches the version that checkPublicationPackageStatus expects.
			if (!versionString.endsWith("u"))
				return versionString;
			else
				return versionString.substring(0, versionString.length() - 1);
		}
		catch (SQLException sqle)
		{
			// When ignoreException is true, any SQL failure, including a missing package, becomes
			// a null result, which the caller treats as an unknown version.
			if(!ignoreException)
				throw sqle;
			else
				return null;
		}
		finally
		{
			RREPConnection.closeStatement(cstPackageVersionNumber);
		}
	}

	/**
	 * Loads the JDBC driver, reads every publication database of this type registered in the
	 * control database, opens a connection to each and brings its RREP_PKG package to the version
	 * this class writes. Connections opened here are added to pubDBConnList and not closed, so the
	 * caller owns them. Per-database failures are counted in UpgradeController.nodesFailed and the
	 * loop moves on; only failures while reading the control database are rethrown.
	 */
	@Override
	public void checkPublicationPackageStatus(Connection ctrlDBConn, ArrayList<Connection> pubDBConnList) throws Exception
	{
		try
		{
			// Registers the driver class for the publication database type. If the class is
			// missing, only an assertion reports it, so with assertions disabled the method
			// carries on and the later connection attempt fails instead.
			Class.forName(publicationDBType.getDriverClassName());
		}
		catch (ClassNotFoundException cnfe)
		{
			assert (false) : cnfe.getMessage();
		}
		Statement stmt = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		StringBuilder query = new StringBuilder();

		boolean pubDBConnDefaultAutoCommit = true;
		try
		{
			DATABASE_TYPE ctrlDBType = ConnectionManager.getInstance()
					.getCtrlDBType();

			boolean isUrlOptions;
			// Checks whether the xdb_pub_database table, under the name returned by
			// convertXDBtoEREP, has a url_options column. The result decides whether the query
			// selects that column and whether column 7 is read below.
			isUrlOptions = PublisherUtil.isColumnExist(ctrlDBConn,
					"_edb_replicator_pub", UpgradeController
							.convertXDBtoEREP("xdb_pub_database"), "url_options",
							ctrlDBType);
			// As the rows are read below, column 1 is the database mode, 2 the host, 3 the port, 4
			// the user, 5 the encrypted password, 6 the database or service name, and 7, when
			// selected, the URL options.
			query.append(constructPublicationDBConnInfoQuery(isUrlOptions,
					publicationDBType.getInt()));

			// When the control database is not Oracle and holds no publication control schema, no
			// query runs and the method returns without adding anything to pubDBConnList.
			if (ctrlDBType == DATABASE_TYPE.ORACLE
					|| PublisherUtil.isPubControlSchemaExistInMgmtSvr(ctrlDBConn))
			{
				ps = ctrlDBConn.prepareStatement(query.toString());
				rs = ps.executeQuery();
				int dbMode = -1;
				DATABASE_TYPE dbType;

				CallableStatement cstPackageVersionNumber = null;
				String pubDBIdentity = null;
				while (rs.next())
				{
					/* pub_db_mode */
					dbMode = rs.getInt(1);
					// Used in log messages and, for the first database found already at the
					// current version, stored as UpgradeController.upgradedControllerDBID.
					long pubDBID = rs.getInt("pub_db_id");
					// Set for every row read, so after the loop it shows that at least one
					// publication database of this type was registered.
					UpgradeController.publicationDBFound = true;
					try
					{
						/* set DB URL */
						dbType = DATABASE_TYPE.getDatabaseType(dbMode);

						String serviceName = rs.getString(6);
						boolean oraServiceNameFlag;
						// A stored service name may carry a placeholder marker. The marker is
						// stripped for the connection, and oraServiceNameFlag tells
						// getDBConnection to treat the value as a service name.
						if (OraConnection.hasServiceNamePlaceHolder(serviceName))
						{
							serviceName = OraConnection
									.removeServiceNamePlaceHolder(serviceName);
							oraServiceNameFlag = true;
						}
						else
							oraServiceNameFlag = false;

						// The identity used in messages is host:port:name, built from the raw
						// column 6, so it keeps any service-name placeholder. For an Oracle mode
						// the user is appended below, for example dbhost:1521:orcl:repuser.
						pubDBIdentity = rs.getString(2) + ":" + rs.getInt(3) + ":"
								+ rs.getString(6);

						/* get the password */
						String password = DESDecrypter.getInstance(
								Utility.getPasswordEncryptionMethod()).decrypt(
								rs.getString(5));

						// The connection uses this DAO's publicationDBType, not the row's dbType.
						// URL options are passed only when the column was selected.
						Connection pubDBConn = ConnectionManager.getInstance()
								.getDBConnection(
										rs.getString(2),
										String.valueOf(rs.getInt(3)),
										serviceName,
										rs.getString(4),
										password,
										publicationDBType,
										oraServiceNameFlag,
										isUrlOptions ? rs.getString(7)
												: null).getConnection();
						// Added before any check so the caller can close it even when this
						// database is skipped or fails later.
						pubDBConnList.add(pubDBConn);
						if (dbType == DATABASE_TYPE.ORACLE)
							pubDBIdentity += ":" + rs.getString(4);
						Level currentLogLevel = null;
						try
						{

							/*
							 * Temporarily switch the root log level to INFO while
							 * this node is checked; it is restored afterwards.
							 */
							currentLogLevel = Logger.getLogger("").getLevel();
							// The previous level is kept in currentLogLevel and restored in the
							// finally block, which also runs on each continue below.
							if (currentLogLevel != Level.INFO)
								Logger.getLogger("").setLevel(Level.INFO);

							/* check if package is installed or not */
							String installedPackageVersion = getPackageVersion(
									pubDBConn, dbType, true);

							// getPackageVersion was called with ignoreException set, so null means
							// the version query failed. The database is counted as failed and
							// skipped without any upgrade attempt.
							if (installedPackageVersion == null)
							{
								UpgradeController.nodesFailed++;
								logger.log(Level.SEVERE, "Not able to determine the control schema version for Oracle Publication database id {0}.", pubDBID);
								continue;
							}
							// Any other version, compared ignoring case, triggers a full package
							// rebuild through createPackages. A SQL failure there is counted and
							// logged but does not stop the loop.
							if (!installedPackageVersion
									.equalsIgnoreCase("7.12.1"))
							{
								try
								{
									logger.log(Level.INFO, "Performing upgrade of Publication database {0} from version {1}...", new Object[]{pubDBIdentity, installedPackageVersion});
									createPackages(pubDBConn);
									UpgradeController.nodesUpgraded++;
									logger.info("Control schema changes applied.");
								}
								catch (SQLException ex)
								{
									UpgradeController.nodesFailed++;
									logger.log(Level.SEVERE, "Failed to apply control schema changes, Reason: {0}", ex.getMessage());
								}
							}
							else
							{
								// A database already at the current version needs no work. While
								// upgradedControllerDBID still holds -1, this database id and this
								// DAO are recorded; once it is set, later databases leave both
								// unchanged.
								if (UpgradeController.upgradedControllerDBID == -1)
								{
									UpgradeController.upgradedControllerDBID = pubDBID;
									UpgradeController.controllerDao = this;

								}
								continue;
							}
						}
						catch (SQLException e)
						{
							// Error code 6550, while UpgradeController.upgrading5to6 is false,
							// takes a recovery path. If a valid RREP_PKG exists, the
							// transaction-set log table is upgraded first, then the package is
							// dropped and recreated; otherwise the database is skipped. Any other
							// SQL error is rethrown to the per-row handler below, which counts it
							// as failed.
							if (e.getErrorCode() == 6550
									&& !UpgradeController.upgrading5to6)
							{

								/*
								 * check if the control schema has already been
								 * drop in another run then don't proceed
								 */
								if (isPakageExist(pubDBConn,
										"RREP_PKG"))
								{
									PublisherUtil
											.upgradePubDBTxSetLogTableToV31(pubDBConn);
									// stmt is declared outside the loop and closed in the finally
									// block after each row.
									stmt = pubDBConn.createStatement();
									stmt.execute("DROP PACKAGE RREP_PKG");
									createPackages(pubDBConn);
								}
								continue;
							}
							else
								throw e;
						}
						finally
						{
							// Restores the root logger only when it was changed. This covers a
							// normal exit and every continue taken above.
							if (currentLogLevel != null
									&& currentLogLevel != Level.INFO)
							{
								Logger.getLogger("").setLevel(currentLogLevel);
							}
							RREPConnection.closeStatement(stmt);
							RREPConnection
									.closeStatement(cstPackageVersionNumber);
						}

					}
					catch (RepException ex)
					{
						// A RepException or SQLException raised while handling this row is counted
						// as a failed node and logged with the database identity; the loop then
						// moves to the next row.
						UpgradeController.nodesFailed++;
						logger.severe("Control schema upgrade process failed for Publication database " + pubDBIdentity + ". Reason: "
								+ ex.getMessage());
					}
					catch (SQLException ex)
					{
						UpgradeController.nodesFailed++;
						logger.severe("Control schema upgrade process failed for Publication database " + pubDBIdentity + ". Reason: "
								+ ex.getMessage());

					}
				}// while end
			}
		}
		catch (RepException ex)
		{
			// Reached only for failures outside the per-row handling, such as preparing or running
			// the control database query. These abort the whole check.
			logger.severe("Control schema upgrade process failed. Reason: "
					+ ex.getMessage());
			throw ex;
		}
		catch (SQLException ex)
		{
			logger.severe("Control schema upgrade process failed. Reason: "
					+ ex.getMessage());
			throw ex;
		}
		finally
		{
			// Only the control database statement and result set are closed here; the publication
			// connections stay open in pubDBConnList.
			RREPConnection.closeStatement(ps);
			RREPConnection.closeResultSet(rs);
		}
	}
	
	/**
	 * @see PublisherDAO#closeResultSet(ResultSet)
	 */
	protected void closeResultSet(ResultSet rs)
	{
		// The three close helpers delegate to OraConnection, so resources are released through the
		// Oracle connection class.
		OraConnection.closeResultSet(rs);
	}

	/**
	 * @see PublisherDAO#closeStatement(Statement)
	 */
	protected void closeStatement(Statement stmt)
	{
		OraConnection.closeStatement(stmt);
	}
	
	/**
	 * @see PublisherDAO#closeConnection(Connection)
	 */
	protected void closeConnection(Connection connection)
	{
		OraConnection.closeConnection(connection);
	}

	
	/**
	 * @see PublisherDAO#createTableColumnDetailsStatement(Connection, String, String)
	 */
	@Override
	protected PreparedStatement createTableColumnDetailsStatement(Connection connection, String schemaName, String tableName) 
	throws SQLException
	{
		// Binds the schema as owner and the table name as given; the catalog comparison is exact,
		// so case must already match. The caller runs and closes the returned statement.
		PreparedStatement ps = connection.prepareStatement(QUERY_TABLE_COLUMN_DETAILS);
		ps.setString(1, schemaName);
		ps.setString(2, tableName);
		return ps;
	}

	/**
	 * @see PublisherDAO#createTablePartitionKeyColumnDetailStatement(Connection, String, String)
	 */
	@Override
	protected PreparedStatement createTablePartitionKeyColumnDetailStatement(
			Connection connection, String schemaName, String tableName)
			throws SQLException
	{
		// Uses the same bind order as the column query. The caller runs and closes the returned
		// statement, which yields no rows for a table without partitions.
		PreparedStatement ps = connection.prepareStatement(QUERY_PARTITION_KEY_COLUMN_DETAILS);
		ps.setString(1, schemaName);
		ps.setString(2, tableName);
		return ps;
	}

	@Override
	protected int getMaxColumnPosition(Connection connection, String tableName)
			throws SQLException {
		// Always 0 for Oracle; neither the connection nor the table name is consulted.
		return 0;
	}
	
	/**
	 * @see PublisherDAO#getCommonSequenceCacheSize()
	 */
	@Override
	protected int getCommonSequenceCacheSize()
	{
		// Returns the current value of the static field, which is 1000 unless code in the package
		// changed it.
		return SEQUENCE_RREP_COMMON_SEQ_CACHE_SIZE;
	}
	
	/**
	 * @see PublisherDAO#constructSequenceExpr(String, int, int)
	 */
	@Override
	protected String constructSequenceExpr(String sequenceName, int incrementBy, int cache)
	{
		// The DDL has a leading and a trailing space. For example, name rrep_tx_seq with increment
		// 1 and cache 1000 gives ' CREATE SEQUENCE rrep_tx_seq INCREMENT BY 1 CACHE 1000 ORDER '.
		// ORDER makes Oracle hand out numbers in request order.
		StringBuilder sequenceDDL = new StringBuilder();
		sequenceDDL.append(" CREATE SEQUENCE ")
				   .append(sequenceName)
				   .append(" INCREMENT BY ")
				   .append(incrementBy)
				   .append(" CACHE ")
				   .append(cache)
				   .append(" ORDER ");
		return sequenceDDL.toString();
	}

	/**
	 * @see PublisherDAO#isCandidatePublicationTable(String)
	 */
	@Override
	protected boolean isCandidatePublicationTable(String table_Name)
	{
		// Lower-casing happens before the quotes are removed, so every prefix and name below is
		// compared in lower case. For example, a quoted BIN$X1 becomes bin$x1 and is rejected.
		table_Name = table_Name.toLowerCase();
		table_Name = Utility.removeEnclosingQuotes(table_Name);
		// Names with any of these prefixes are rejected whatever follows the prefix. bin$ is the
		// prefix Oracle gives tables held in the recycle bin.
		if (!table_Name.startsWith("bin$") && !table_Name.startsWith("dm$")
				&& !table_Name.startsWith("dr$")
				&& !table_Name.startsWith("wk$")
				&& !table_Name.startsWith("wm$")
				&& !table_Name.startsWith("xdb$")
				&& !table_Name.startsWith("rrst_"
						.toLowerCase()) && !table_Name.startsWith("r_s_")
				&& !table_Name.startsWith("wwv_"))
		{
			// Within the rrep_ prefix, only the exact control table names listed are rejected.
			// rrep_txset returns false, while a user table such as rrep_orders returns true.
			if (table_Name.startsWith("rrep_"))
			{
				if (!table_Name.equals("rrep_lock")
						&& !table_Name.equals("rrep_publication_tables")
						&& !table_Name
								.equals("rrep_publication_subscriptions")
						&& !table_Name.equals("rrep_tables")
						&& !table_Name.equals("rrep_txset")
						&& !table_Name.equals("rrep_txset_log")
						&& !table_Name.equals("rrep_mmr_pub_group")
						&& !table_Name.equals("rrep_mmr_txset")
						&& !table_Name.equals("rrep_properties")
						&& !table_Name.equals("rrep_txset_health")
						&& !table_Name.equals("rrep_tx_monitor")
						&& !table_Name.equals("rrep_tx_monitor_temp"))
					return true;
			}
			else if (table_Name.startsWith("xdb_"))
			{
				// The xdb_ branch works the same way: exact management table names are rejected,
				// and any other xdb_ table is a candidate.
				if (!table_Name.equals("xdb_cleanup_conf")
						&& !table_Name.equals("xdb_conflicts")
						&& !table_Name.equals("xdb_conflicts_options")
						&& !table_Name.equals("xdb_events")
						&& !table_Name.equals("xdb_events_status")
						&& !table_Name.equals("xdb_mmr_pub_group")
						&& !table_Name.equals("xdb_pub_database")
						&& !table_Name.equals("xdb_pub_replog")
						&& !table_Name.equals("xdb_pub_table_replog")
						&& !table_Name.equals("xdb_publication_filter")
						&& !table_Name.equals("xdb_publication_filter_rule")
						&& !table_Name.equals("xdb_publication_subscriptions")
						&& !table_Name.equals("xdb_publications")
						&& !table_Name.equals("xdb_pubtables_ignoredcols")
						&& !table_Name.equals("xdb_pubtables_ignoredcols")
						&& !table_Name.equals("xdb_sub_servers")
						&& !table_Name.equals("xdb_sub_database")
						&& !table_Name.equals("xdb_subscriptions")
						&& !table_Name.equals("xdb_subscription_tables")
						&& !table_Name.equals("xdb_tables")
						&& !table_Name.equals("xdb_column_mappings"))
					return true;
			}
			else if (table_Name.startsWith("sch_"))
			{
				// The sch_ branch rejects exactly the publisher and subscriber scheduler tables
				// that removeScheulerSchemaInPubDB drops; other sch_ tables remain candidates.
				if (!table_Name.equals("sch_pub_blob_triggers")
						&& !table_Name.equals("sch_pub_calendars")
						&& !table_Name.equals("sch_pub_cron_triggers")
						&& !table_Name.equals("sch_pub_fired_triggers")
						&& !table_Name.equals("sch_pub_job_details")
						&& !table_Name.equals("sch_pub_job_listeners")
						&& !table_Name.equals("sch_pub_locks")
						&& !table_Name.equals("sch_pub_paused_trigger_grps")
						&& !table_Name.equals("sch_pub_scheduler_state")
						&& !table_Name.equals("sch_pub_simple_triggers")
						&& !table_Name.equals("sch_pub_trigger_listeners")
						&& !table_Name.equals("sch_pub_triggers")
						&& !table_Name.equals("sch_sub_blob_triggers")
						&& !table_Name.equals("sch_sub_calendars")
						&& !table_Name.equals("sch_sub_cron_triggers")
						&& !table_Name.equals("sch_sub_fired_triggers")
						&& !table_Name.equals("sch_sub_job_details")
						&& !table_Name.equals("sch_sub_job_listeners")
						&& !table_Name.equals("sch_sub_locks")
						&& !table_Name.equals("sch_sub_paused_trigger_grps")
						&& !table_Name.equals("sch_sub_scheduler_state")
						&& !table_Name.equals("sch_sub_simple_triggers")
						&& !table_Name.equals("sch_sub_trigger_listeners")
						&& !table_Name.equals("sch_sub_triggers"))
					return true;
			}
			else
				return true;
		}

		// Reached for an excluded prefix or an exact control table name. A name outside the rrep_,
		// xdb_ and sch_ prefixes has already returned true from the final else above.
		return false;
	}
	
	/**
	 * @see PublisherDAO#isAllowedSchema(String)
	 */
	@Override
	protected boolean isAllowedSchema(String schemaName)
	{
		// Linear, case-insensitive exact match against ORA_SYSTEM_SCHEMAS. sys and Sys are both
		// rejected, while a name that only starts with a listed schema, such as SYSADM, is
		// allowed.
		for (int i = 0; i < ORA_SYSTEM_SCHEMAS.length; i++)
		{
			if (schemaName.equalsIgnoreCase(ORA_SYSTEM_SCHEMAS[i]))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * @see PublisherDAO#isSupportedPKDataType(String)
	 */
	@Override
	protected boolean isSupportedPKDataType(String dataType)
	{
		/*
		 * raw data types are not supported, so removing them from primary keys
		 * if user has defined them in publication tables
		 */
		if (!dataType.toLowerCase().contains("raw")
				&& !dataType.equalsIgnoreCase("BLOB"))
			return true;
		else
			return false;
	}

	/**
	 * @see PublisherDAO#constructMTKCmdLineArgs
	 */
	@Override
	protected String[] constructMTKCmdLineArgs(DATABASE_TYPE srcDBType,
			DATABASE_TYPE targetDBType, String srcDBUser, String targetDBUser,
			String mtkVerboseOption, String propFilePath,
			String commaSepSourceTable, String srcSchema,
			String mtkStatsFileName, String[] mtkOpt, String propColFilterFilePath,
			MIGRATION_TYPE migrationType, REPLICATION_GROUP repGroup,
			boolean walMode, boolean addTableInPublicationContext,
			boolean ctrlSchemaContext, boolean srcDBEDBRedwoodMode,
			boolean targetDBEDBRedwoodMode, String customColumnMapping)
	{
		// Forwards to PublisherUtil.constructMTKCmdLineArgsOra and adds this DAO's null-character
		// replacement and tab-escape settings. null is passed in the argument position after the
		// source schema.
		return PublisherUtil
				.constructMTKCmdLineArgsOra(srcDBType, targetDBType,
										mtkVerboseOption, 
										propFilePath, commaSepSourceTable,
										srcSchema, null, mtkStatsFileName,
										mtkOpt, 
										propColFilterFilePath, isFlagReplaceNullChar(), getNullReplacementChar(),
										isEscapeTabDelimiter(), migrationType, repGroup,
										ctrlSchemaContext, 
										srcDBEDBRedwoodMode, targetDBEDBRedwoodMode, customColumnMapping);
	}

	/**
	 * @see PublisherDAO#getColumnNameSequence(String[], String, ITable, boolean)
	 */
	@Override
	protected String getColumnNameSequence(String[] columnNames, String prefix,
			ITable table, boolean quoteLiterals)
	{
		// Joins the names with ', ' in array order and picks a form for each column. With :OLD. or
		// :NEW. (any case) the prefix is attached as is. Other prefixes go through
		// Column.getPrefixedName. With no prefix, the name is kept if case-sensitive and
		// lower-cased otherwise. For example, {ID, Name} with :NEW. gives ':NEW.ID, :NEW.Name',
		// and with no prefix and neither name case-sensitive gives 'id, name'. An empty array
		// gives an empty string.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < columnNames.length; i++)
		{
			if (i > 0)
				sb.append(", ");

			if (prefix != null && prefix.length() > 0)
			{
				String prefixedColName = null;
				if (prefix.equalsIgnoreCase(":OLD.")
						|| prefix.equalsIgnoreCase(":NEW."))
					prefixedColName = prefix + columnNames[i];
				else
					prefixedColName = Column.getPrefixedName(prefix,
							columnNames[i], table);

				// Names that start with a quote or a colon keep their full length. Others are cut
				// to the database identifier limit by Utility, which receives the column id and
				// the value 3.
				if (!prefixedColName.startsWith("\"")
						&& !prefixedColName.startsWith(":"))
				{
					prefixedColName = Utility.truncateToDBIdentifierLength(
							prefixedColName, getPublicationDBType(),
							table.getColumnID(columnNames[i]),
							3);
				}
				sb.append(prefixedColName);

			}
			else
			{
				// PublisherUtil decides case-sensitivity for the publication database type;
				// case-insensitive names are written in lower case.
				if (PublisherUtil.isIdentifierCaseSensitive(columnNames[i],
						publicationDBType))
					sb.append(columnNames[i]);
				else
					sb.append(columnNames[i].toLowerCase());
			}

		}
		return sb.toString();
	}

	/**
	 * Removes the replication control schema from the publication database.
	 * @param pubDBId
	 */
	@Override
	protected void cleanupPubDBControlSchema(Long pubDBId) throws RepException
	{
		Connection conn = null;
		try
		{
			try
			{
				// Connects through ConnectionManager by publication database id. A null or closed
				// connection, and a SQLException while connecting, both become
				// ConnectionFailureException, so no cleanup is attempted without a live
				// connection.
				conn = ConnectionManager.getInstance().getPublisherConnection(
						pubDBId).getConnection();

				/*
				 * If able to connect to database, go ahead with cleanup
				 * configuration otherwise just throw an error and return
				 */
				if (conn == null || conn.isClosed())
				{
					RepException ex = new ConnectionFailureException("Target database connection failed");
					throw ex;
				}
			}
			catch (SQLException sqlex)
			{
				RepException ex = new ConnectionFailureException(sqlex);
				throw ex;
			}
			/*
			 * remove the scheduled jobs for cleaning up the replication control
			 * schema
			 */
			if (isPakageExist(conn, "RREP_PKG"))
			{
				// The job removals call RREP_PKG procedures, so they run only while a valid
				// package exists. removeCleanupJob opens and closes its own connection from the
				// id, while removeCreateTxSetJob reuses this one.
				removeCleanupJob(pubDBId, REPLICATION_GROUP.SMR);
				removeCreateTxSetJob(conn);
			}
			// Runs whether or not the package existed, and drops each control object
			// independently.
			removeCtrlSchemaInPubDB(conn);
		}
		catch (SQLException sqle)
		{
			// SQL failures from the package check or the job removals are wrapped with the
			// cleanup-failed message key. The connection is closed in every case.
			throw new RepException("publisher.control_schema_cleanup_failed",
					new Object[]
					{ sqle.getMessage() });
		}
		finally
		{
			RREPConnection.closeConnection(conn);
		}
	}
	
	/**
	 * @see PublisherDAO#testDBMSConnection(String, String, String, String, String, boolean, String, String)
	 */
	@Override
	public boolean testDBMSConnection(String host, String port, String db,
			String user, String pw, boolean oraServiceNameFlag, String urlOptions,
											String changesetLogMode) throws RepException
	{
		try{
			// The password arrives encrypted and is decrypted with the configured method before
			// connecting. The database type is fixed to ORACLE.
			String password = DESDecrypter.getInstance(Utility
					.getPasswordEncryptionMethod()).decrypt(pw);
			IRREPConnection ocon = ConnectionManager.getInstance()
			.getDBConnection(host, port, db, user, password,
			DATABASE_TYPE.ORACLE, oraServiceNameFlag, urlOptions, false);
			// The result comes from validateConnection(false, 0). Connection errors surface as
			// RepException, which is logged at WARNING and rethrown.
			return ocon.validateConnection(false, 0);
		}catch(RepException re)
		{
			logger.log(Level.WARNING, "Publication database connection test failed.", re);
			throw re;
		}
	}

	/**
	 * @see PublisherDAO#parentChildDependencyCheck(String[][], ArrayList<String>, Connection)
	 */
	@Override
	protected String parentChildDependencyCheck(String[][] tableNames,
			ArrayList<String> publishedTables, Connection dbConn)
			throws RepException
	{
		// Builds one IN list of placeholders for each ORA_EXPRESSIONS_LIMIT names and joins the
		// lists with OR, all matched against owner.table_name. With a limit of 2, for example,
		// five tables would give IN (?,?) OR ... IN (?,?) OR ... IN (?).
		StringBuffer commaSepTableNames = new StringBuffer();
		StringBuilder parentTableQuery = new StringBuilder();
		parentTableQuery
		.append("SELECT DISTINCT p.owner || '.' || p.table_name parent_table FROM all_constraints p, ")
		.append(" all_constraints f WHERE (f.owner || '.' || f.table_name IN (");

		int tableNameCount = 0;
		int counter = 0;
		for(String[] tableName: tableNames){
			counter++;
			if(tableNameCount > 0)
				commaSepTableNames.append(",");
			commaSepTableNames.append("?");
			tableNameCount++;
			/*
			 * if limit has reached and next table names exists then
			 * try to fetch them also
			 */
			if(tableNameCount == RepConstants.ORA_EXPRESSIONS_LIMIT && counter != tableNames.length)
			{
				// The check counter != tableNames.length stops an empty IN list from being opened
				// when the last name fills a list exactly.
				parentTableQuery.append(commaSepTableNames).append(") OR f.owner || '.' || f.table_name IN (");
				commaSepTableNames.setLength(0);
				tableNameCount = 0;
			}
		}
		parentTableQuery.append(commaSepTableNames).append(")")
				 .append(" ) AND f.r_constraint_name = p.constraint_name and f.constraint_type = 'R' and f.r_owner = p.owner");

		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			// Placeholders and bind values line up one to one because every entry of tableNames is
			// bound in order. Element [0] is bound, and it has to be in OWNER.TABLE form to match
			// the catalog expression.
			stmt = dbConn.prepareStatement(parentTableQuery.toString());
			for (int paramIndex = 0; paramIndex < tableNames.length; paramIndex++)
				stmt.setString(paramIndex + 1, tableNames[paramIndex][0]);
			rs = stmt.executeQuery();
			String parentTableName = null;

			while (rs.next())
			{
				parentTableName = rs.getString(1);

				/*
				 * check if parent table exists inside new set of tables being
				 * added OR already being published
				 */
				boolean tableFound = false;
				// A parent counts as covered when it is among the tables being added, compared
				// ignoring case, or is already published, where List.contains compares exactly. A
				// table that references itself is covered by the first check.
				for (int index = 0; index < tableNames.length; index++)
				{
					if (parentTableName.equalsIgnoreCase(tableNames[index][0]))
					{
						tableFound = true;
						break;
					}
				}

				if (publishedTables != null)
				{
					if (publishedTables.contains(parentTableName))
						tableFound = true;
				}
				if (!tableFound)
				{
					// Returns the first uncovered parent in result order. Reaching the final null
					// means every referenced parent is covered, which includes the case of no
					// foreign keys at all.
					return parentTableName;
				}
			}
		}
		catch (SQLException sqle)
		{
			throw new RepException(sqle);
		}
		finally
		{
			RREPConnection.closeResultSet(rs);
			RREPConnection.closeStatement(stmt);
		}
		return null;
	}

	/**
	 * @param checkAnyTriggerPrivilege to check AnyTriggerPrivilege
	 * @return true/false
	 * @throws RepException
	 */
	@Override
	protected boolean hasRREPAdminPrivileges(Connection connection, boolean checkAnyTriggerPrivilege)
			throws RepException
	{
		PreparedStatement ps = null;
		ResultSet rs = null;
		Statement st = null;

		try
		{

			/*
			 * check if user has 'DBA' grant, if it has then check for create
			 * trigger privilege in ROLE_SYS_PRIVS otherwise check for it in
			 * USER_SYS_PRIVS.
			 */
			StringBuilder query = new StringBuilder();

			// A row for the DBA role in USER_ROLE_PRIVS means the role is granted to the connected
			// user. In that case the next lookup reads the DBA role's privileges instead of the
			// user's direct grants.
			query.append("SELECT granted_role FROM USER_ROLE_PRIVS WHERE GRANTED_ROLE = 'DBA'");
			st = connection.createStatement();
			rs = st.executeQuery(query.toString());
			boolean hasDBARole = rs.next();

			query.setLength(0);
			if (hasDBARole)
				query.append("SELECT privilege FROM ROLE_SYS_PRIVS WHERE ROLE = 'DBA' AND ");
			else
				query.append("SELECT privilege FROM USER_SYS_PRIVS WHERE ");

			// With checkAnyTriggerPrivilege, only CREATE ANY TRIGGER passes; otherwise CREATE
			// TRIGGER or CREATE ANY TRIGGER is enough. For example, a non-DBA user with only
			// CREATE TRIGGER passes the default check but fails the ANY check.
			if (checkAnyTriggerPrivilege)
				query.append(" privilege = 'CREATE ANY TRIGGER'");
			else
				query
						.append(" (privilege = 'CREATE TRIGGER' OR privilege = 'CREATE ANY TRIGGER')");

			ps = connection.prepareStatement(query.toString());
			rs = ps.executeQuery();
			if (rs.next())
			{

				/*
				 * If user is granted direct DBA role then it has all privileges
				 * else user must be granted other roles, connect and resource
				 * roles at least. Check this condition here.
				 */
				if (!hasDBARole)
				{
					RREPConnection.closeResultSet(rs);
					query.setLength(0);
					// The count of distinct roles must be exactly 2, so a user holding CONNECT but
					// not RESOURCE, or neither role, is refused.
					query
							.append("SELECT COUNT(distinct granted_role) FROM USER_ROLE_PRIVS WHERE GRANTED_ROLE IN ('CONNECT', 'RESOURCE')");
					rs = st.executeQuery(query.toString());
					if (rs.next())
					{
						if (rs.getInt(1) != 2)
							return false;
					}
					else
						return false;
				}

				/* Check if user has job creation rights for Oracle 19c onwards */
				if (connection.getMetaData().getDatabaseMajorVersion() < 19) 
				{
					// Before major version 19 the trigger and role checks are enough. From 19 on,
					// the user also needs CREATE JOB or CREATE ANY JOB, and this is read from
					// USER_SYS_PRIVS even for a DBA user.
					return true;
				}

				RREPConnection.closeResultSet(rs);
				logger.config("Checking if the Oracle user has 'CREATE JOB' or 'CREATE ANY JOB' privilege...");
				rs = st.executeQuery("SELECT privilege FROM USER_SYS_PRIVS WHERE PRIVILEGE = 'CREATE JOB' OR PRIVILEGE = 'CREATE ANY JOB'");
				if (rs.next())
					return true;
			}
		}
		catch (SQLException sqle)
		{
			throw new RepException(sqle);
		}
		finally
		{
			RREPConnection.closeStatement(ps);
			RREPConnection.closeStatement(st);
			RREPConnection.closeResultSet(rs);
		}
		// Reached when the trigger privilege or the job privilege is missing.
		return false;
	}

	/**
	 * @see PublisherDAO#dropTimeParentChildDependencyCheck(ArrayList<String>,
	 *      List<String>, Connection)
	 */
	@Override
	protected String dropTimeParentChildDependencyCheck(
			ArrayList<String> publishedTables, List<String> tablesToRemove,
			Connection dbConn) throws RepException
	{

		// Finds the parents referenced by the tables that stay published and reports one that is
		// about to be removed. Tables in tablesToRemove get no placeholder, and boundTableNames
		// records exactly the names that do, so placeholders and bind values stay in step.
		StringBuffer commaSepTableNames = new StringBuffer();
		StringBuilder parentTableQuery = new StringBuilder();
		parentTableQuery
				.append("SELECT DISTINCT p.owner || '.' || p.table_name parent_table FROM all_constraints p, ")
				.append(" all_constraints f WHERE (f.owner || '.' || f.table_name IN (");

		int index = 0;
		int tableNameCount = 0;
		List<String> boundTableNames = new ArrayList<String>();
		for (String publishedTable : publishedTables)
		{
			// index counts every published table, skipped or not, so the comparison with
			// publishedTables.size() below refers to the position in the full list.
			index++;
			if (tablesToRemove.contains(publishedTable))
				continue;

			if (tableNameCount > 0)
				commaSepTableNames.append(",");
			commaSepTableNames.append("?");
			boundTableNames.add(publishedTable);
			tableNameCount++;
			/*
			 * if limit has reached and next table names exists then
			 * try to fetch them also
			 */
			if (tableNameCount == RepConstants.ORA_EXPRESSIONS_LIMIT && index != publishedTables.size())
			{
				parentTableQuery.append(commaSepTableNames)
						.append(") OR f.owner || '.' || f.table_name IN (");
				commaSepTableNames.setLength(0);
				tableNameCount = 0;
			}
		}
		parentTableQuery.append(commaSepTableNames).append(")")
				.append(") AND f.r_constraint_name = p.constraint_name and f.constraint_type = 'R'");

		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			stmt = dbConn.prepareStatement(parentTableQuery.toString());
			for (int paramIndex = 0; paramIndex < boundTableNames.size(); paramIndex++)
				stmt.setString(paramIndex + 1, boundTableNames.get(paramIndex));
			rs = stmt.executeQuery();
			String parentTableName = null;

			while (rs.next())
			{
				parentTableName = rs.getString(1);
				for (String tableToRemove : tablesToRemove)
				{
					// The first parent found among the tables being removed, compared ignoring
					// case, is returned. A null return means no remaining table references a table
					// being removed.
					if (parentTableName.equalsIgnoreCase(tableToRemove))
					{
						return parentTableName;
					}
				}

			}
		}
		catch (SQLException sqle)
		{
			throw new RepException(sqle);
		}
		finally
		{
			OraConnection.closeResultSet(rs);
			OraConnection.closeStatement(stmt);
		}
		return null;
	}

	/**
	 * Oracle implentation of createPackages.
	 * @throws SQLException 
	 * @see PublisherDAO#createPackages(Connection, String...)
	 */
	@Override
	protected void createPackages(Connection connection, String... versionPostfix) throws SQLException
	{
		// Creates RREP_PKG in two passes. The specification script runs first, and its SQL errors
		// are logged at INFO and ignored. The body runs second, and its errors propagate to the
		// caller.
		String pkgScriptFile = "/scripts/oracle/control_schema_package.sql";
		String packageDDLScript = "";
		// Read and execute Package DDL scripts
		try
		{
			// Scripts are read as class-path resources; a read failure is only logged.
			packageDDLScript = Utility.readFileContents(OraPublisherDAO.class
					.getResourceAsStream(pkgScriptFile));
		}
		catch (FileNotFoundException ex)
		{
			logger.severe(ex.getMessage());
		}
		catch (IOException ex)
		{
			logger.severe(ex.getMessage());
		}

		try
		{
			PublisherUtil.executeQuery(packageDDLScript, connection, true);
		}
		catch (SQLException ex)
		{
			logger.info(ex.getMessage());
		}

		pkgScriptFile = "/scripts/oracle/control_schema_package_body.sql";
		// Read and execute Package DDL scripts
		try
		{
			packageDDLScript = Utility.readFileContents(OraPublisherDAO.class
					.getResourceAsStream(pkgScriptFile));

			/*
			 * separate out the PL/SQL code which depends on Oracle version which
			 * is 11g onwards
			 */
			if (connection.getMetaData().getDatabaseMajorVersion() >= 11)
			{
				// Major version 11 and above use the post-11g fragment, and earlier versions the
				// pre-11g one. The chosen text replaces the @ORA_VERSION_DEPENDENT_CODE marker in
				// the body.
				pkgScriptFile = "/scripts/oracle/control_schema_package_body_post11g.sql";
			}
			else
			{
				pkgScriptFile = "/scripts/oracle/control_schema_package_body_pre11g.sql";
			}
			String versionDependentPackageDDLScript = Utility
					.readFileContents(OraPublisherDAO.class.getResourceAsStream(
							pkgScriptFile));
			packageDDLScript = packageDDLScript.replaceAll(
					"@ORA_VERSION_DEPENDENT_CODE",
					versionDependentPackageDDLScript);
			// The @VERSION_NUMBER marker becomes 7.12.1 plus the optional postfix. So
			// setPackageVersion(conn, "u") writes 7.12.1u, which getPackageVersion later reports
			// as 7.12.1.
			packageDDLScript = packageDDLScript.replaceAll("@VERSION_NUMBER",
					"7.12.1" + (versionPostfix.length > 0 ? versionPostfix[0] : ""));
		}
		catch (FileNotFoundException ex)
		{
			logger.severe(ex.getMessage());
		}
		catch (IOException ex)
		{
			logger.severe(ex.getMessage());
		}

		// This call is outside any catch, so a SQL failure creating the body reaches the caller.
		// checkPublicationPackageStatus counts such a failure as a failed node.
		PublisherUtil.executeQuery(packageDDLScript, connection, true);
	}
	

	/**
	 * Check if the package already exist or not
	 * @param pkgName of the package to be checked in user schema
	 * @param dbConn publication database connection
	 */	
	@Override
	protected boolean isPakageExist(Connection dbConn, String pkgName)
			throws SQLException, RepException
	{
		PreparedStatement st = null;
		ResultSet rs = null;
		// The package is looked up under the connected user's name, upper-cased to match the
		// catalog. The package name is compared exactly, so callers pass it in upper case, as with
		// RREP_PKG.
		String pubDBUser = dbConn.getMetaData().getUserName();

		StringBuffer query = new StringBuffer();
		// Only a PACKAGE whose object status is VALID counts, so an invalid package is reported as
		// absent.
		query
				.append(
						"SELECT s.name FROM all_source s, all_objects o WHERE UPPER(s.owner) = ?")
				.append(" AND s.name = ?")
				.append(
						" AND s.owner = o.owner AND s.type = o.object_type AND s.name = o.object_name ")
				.append(
						" AND (s.type = 'PACKAGE') AND o.status = 'VALID'");

		try
		{
			st = dbConn.prepareStatement(query.toString());
			st.setString(1, pubDBUser.toUpperCase());
			st.setString(2, pkgName);
			rs = st.executeQuery();
			return rs.next();
		}
		catch (SQLException sqle)
		{
			if (sqle.getErrorCode() != 942)// user does not have any table
			{
				// Any SQL error other than 942 becomes a RepException with the publish_error key
				// instead of a false result.
				throw new RepException("publisher.publish_error",
						new Object[]
						{ sqle.getMessage() });
			}
			else
				return false;
		}
		finally
		{
			RREPConnection.closeResultSet(rs);
			RREPConnection.closeStatement(st);
		}

	}


	/**
	 * Configures the Oracle job that cleans up replicated data in control
	 * schema tables, by calling RREP_PKG.ConfigureCleanupJob.
	 * 
	 * @return true once the job has been configured
	 */
	protected boolean configureCleanupJob(Connection conn,
			PublicationServerPreference publisherPreference)
			throws SQLException, RepException
	{
		// Turns the preference into a start time and an Oracle interval expression and passes both
		// to RREP_PKG.ConfigureCleanupJob. getCleanupJobConfiguration parses the same expressions
		// back, so a change to these formats needs a matching change there.
		CallableStatement cstCleanupJob = null;
		String queryCleanupJob = "{call RREP_PKG.ConfigureCleanupJob(?, ?)}";
		try
		{
			cstCleanupJob = conn.prepareCall(queryCleanupJob);
			/*
			 * Get cleanup job set time and schedule time based on the
			 * schedule type.
			 */
			String jobInterval = null;
			// By default the first run is 30000 milliseconds, 30 seconds, after now. DAILY with a
			// non-zero hour, and WEEKDAY, replace this value.
			long jobStartTime = (new Date()).getTime() + 30000;

			int recurrenceTime = publisherPreference.getTime();
			int recurrenceDay = publisherPreference.getDayOfWeek();
			switch (publisherPreference.getScheduleType())
			{
				/*
				 * Minutely schedule: the interval is SYSDATE + X/1440, where
				 * 1440 is the number of minutes in a day, so the job runs
				 * every X minutes.
				 */
				case MINUTELY:
				    // For example, a recurrence of 10 gives SYSDATE + 10/1440, a run every ten
				    // minutes.
				    jobInterval = "SYSDATE + " + recurrenceTime + "/1440";
					
				    break;
				/*
				 * Hourly schedule: the interval is SYSDATE + X/24, so the job
				 * runs every X hours.
				 */
				case HOURLY:
					// For example, a recurrence of 2 gives SYSDATE + 2/24, a run every two hours.
					jobInterval = "SYSDATE + " + recurrenceTime + "/24";
					break;

				/*
				 * Daily schedule: the interval is TRUNC(SYSDATE + 1) + X/24,
				 * where X is the hour of the day the job runs at. If X is 0 the
				 * job runs at midnight.
				 */
				case DAILY:
					jobInterval = "TRUNC(SYSDATE + 1)";
					// Hour 0 leaves TRUNC(SYSDATE + 1) and keeps the 30-second default start. Hour
					// 3 gives TRUNC(SYSDATE + 1) + 3/24, with a start time from
					// Utility.calculateTime for that hour of day.
					if (recurrenceTime > 0)
					{
						jobInterval += " + " + recurrenceTime + "/24";
						jobStartTime = Utility.calculateTime(Calendar.HOUR_OF_DAY, recurrenceTime).getTime();
					}
					break;

				/*
				 * Weekly schedule: the interval is NEXT_DAY(TRUNC(SYSDATE), Y) + X/24,
				 * where Y is the day of the week and X the hour of the day the job
				 * runs at. If X is 0 the job runs at midnight on that day.
				 */
				case WEEKDAY:
					jobInterval = "NEXT_DAY(TRUNC(SYSDATE), " + recurrenceDay + ")";
					// The start time is computed for WEEKDAY even at hour 0. Day 2 at hour 5
					// yields NEXT_DAY(TRUNC(SYSDATE), 2) + 5/24.
					jobStartTime = Utility.calculateComingWeekdayTime(recurrenceDay, recurrenceTime).getTime();
					if (recurrenceTime > 0)
					{
						jobInterval += " + " + recurrenceTime + "/24";
					}
					
					break;
				case CRON_EXPRESSION:
					// Cron schedules are rejected. This RepException is not an SQLException, so it
					// leaves the method directly instead of passing through the general.error
					// wrapper.
					throw new RepException(Messages	.getString("cron_expression_not_supported"));
					
				// Any other schedule type leaves jobInterval null, and null is then passed as the
				// interval.
				default:
					break;
			}

			// The start time is bound as a java.sql.Time built from the epoch milliseconds.
			cstCleanupJob.setTime(1, new Time(jobStartTime));
			cstCleanupJob.setString(2, jobInterval);
			cstCleanupJob.executeUpdate();
		}
		catch (SQLException sqle)
		{
			throw new RepException("general.error",
					new Object[]
					{ sqle.getMessage() });
		}
		finally
		{
			RREPConnection.closeStatement(cstCleanupJob);
		}
		return true;
	}

	/**
	 * Remove the scheduled cleanup job for cleaning up the replication control
	 * schema.
	 * 
	 * @param pubDBId
	 *            publication database identifier
	 */
	@Override
	public boolean removeCleanupJob(Long pubDBId, REPLICATION_GROUP repGroup) 
	throws RepException
	{
		Connection conn = null;
		CallableStatement cstRemoveCleanupJob = null;
		// The call names RREP_PKG without pubDBCtrlSchemaQualifier. The method opens its own
		// connection from the id, closes it in the finally block, and either returns true or
		// throws.
		String queryRemoveCleanupJob = "{call RREP_PKG.RemoveCleanupJob()}";
		try
		{
			conn = ConnectionManager.getInstance().getPublisherConnection(
					pubDBId).getConnection();
			cstRemoveCleanupJob = conn.prepareCall(queryRemoveCleanupJob);
			cstRemoveCleanupJob.executeUpdate();
		}
		catch (SQLException sqle)
		{
			throw new RepException("general.error",
					new Object[]
					{ sqle.getMessage() });
		}
		finally
		{
			RREPConnection.closeStatement(cstRemoveCleanupJob);
			RREPConnection.closeConnection(conn);
		}
		return true;
	}

	/**
	 * 
	 * @param pubDBId
	 *            - publication database identifier
	 * @return JobInterval if job exist in publication db otherwise return null
	 */
	@Override
	public PublicationServerPreference getCleanupJobConfiguration(Long pubDBId) 
	throws RepException
	{
		// Reads the job interval from RREP_PKG.GetCleanupJobInterval and parses it back into a
		// schedule type, a day and an hour or minute count, reversing what configureCleanupJob
		// writes. A null interval means there is no job, and null is returned.
		Connection conn = null;
		CallableStatement cstGetCleanupJobInterval = null;
		String queryGetCleanupJobInterval = "{? = call RREP_PKG.GetCleanupJobInterval()}";
		PublicationServerPreference publicationServerPreference = null;
		try
		{
			conn = ConnectionManager.getInstance().getPublisherConnection(
					pubDBId).getConnection();
			cstGetCleanupJobInterval = conn
					.prepareCall(queryGetCleanupJobInterval);

			cstGetCleanupJobInterval.registerOutParameter(1, Types.VARCHAR);
			cstGetCleanupJobInterval.executeUpdate();
			String jobInterval = cstGetCleanupJobInterval.getString(1);
			JOB_CLEANUP scheduleType = null;
			String recurrenceDay = null;
			int recurrenceTime = -1;

			if (jobInterval == null)
				return null;

			/*
			 * job interval can be like NEXT_DAY(TRUNC(SYSDATE), 2) + 0/24",
			 * SYSDATE + 10/1440 or TRUNC(SYSDATE + 1), so parse to get job
			 * time, day and interval type.
			 */
			if (jobInterval.indexOf("NEXT_DAY") >= 0)
			{
				// Example: NEXT_DAY(TRUNC(SYSDATE), 2) + 5/24 has no quote, so the text between
				// the first comma and the last ')' gives 2, which getDayOfWeek maps to a day name.
				// The part after the last '+' gives 5.
				scheduleType = JOB_CLEANUP.WEEKDAY;

				int startIndex = -1;
				int lastIndex = -1;

				// check for single quote and parse day as string.
				if (jobInterval.indexOf("'") >= 0)
				{
					// A quoted day such as 'MONDAY' is taken as the text between the first and the
					// last single quote.
					startIndex = jobInterval.indexOf("'");
					lastIndex = jobInterval.lastIndexOf("'");
					if (startIndex >= 0 && lastIndex > 0)
						recurrenceDay = jobInterval.substring(startIndex + 1,
								lastIndex);
				}
				// parse date as integer.
				else
				{
					startIndex = jobInterval.indexOf(",");
					lastIndex = jobInterval.lastIndexOf(")");
					if (startIndex >= 0 && lastIndex > 0)
						recurrenceDay = PublicationServerPreference
								.getDayOfWeek(Integer.parseInt(jobInterval
										.substring(startIndex + 1, lastIndex)
										.trim()));
				}

				// No '+', or no '/' after it, means hour 0.
				startIndex = jobInterval.lastIndexOf("+");
				if (startIndex > 0)
				{
					String temp = jobInterval.substring(startIndex + 1);
					temp = temp.trim();
					String[] arrTemp = temp.split("/");
					if (arrTemp.length > 1)
						recurrenceTime = Integer.parseInt(arrTemp[0]);
					else
						recurrenceTime = 0;
				}
				else
					recurrenceTime = 0;
			}
			else if (jobInterval.indexOf("TRUNC") >= 0)
			{
				scheduleType = JOB_CLEANUP.DAILY;

				// In TRUNC(SYSDATE + 1), the last '+' is the one inside TRUNC; the remainder 1)
				// has no '/', so the hour is 0. TRUNC(SYSDATE + 1) + 3/24 gives 3.
				int startIndex = jobInterval.lastIndexOf("+");
				if (startIndex > 0)
				{
					String temp = jobInterval.substring(startIndex + 1);
					temp = temp.trim();
					String[] arrTemp = temp.split("/");
					if (arrTemp.length > 1)
						recurrenceTime = Integer.parseInt(arrTemp[0]);
					else
						recurrenceTime = 0;
				}
				else
					recurrenceTime = 0;
			}
			else
			{
				// When the text has neither NEXT_DAY nor TRUNC, a denominator of exactly 24 means
				// HOURLY and any other denominator means MINUTELY, so SYSDATE + 10/1440 gives
				// MINUTELY with 10. Without a '/', scheduleType stays null and the count is 0.
				int startIndex = jobInterval.lastIndexOf("+");
				if (startIndex > 0)
				{
					String temp = jobInterval.substring(startIndex + 1);
					temp = temp.trim();
					String[] arrTemp = temp.split("/");
					if (arrTemp.length > 1)
					{
						if (arrTemp[1].equals("24"))
							scheduleType = JOB_CLEANUP.HOURLY;
						else
							scheduleType = JOB_CLEANUP.MINUTELY;
						recurrenceTime = Integer.parseInt(arrTemp[0]);
					}
					else
						recurrenceTime = 0;
				}
				else
					recurrenceTime = 0;
			}
			// Packs the parsed type, day and count into a preference; the fourth constructor
			// argument is null.
			publicationServerPreference = new PublicationServerPreference(
					scheduleType, recurrenceDay, recurrenceTime, null);
			return publicationServerPreference;
		}
		catch (SQLException sqle)
		{
			throw new RepException("general.error",
					new Object[]
					{ sqle.getMessage() });
		}
		finally
		{
			// The statement and the connection are released here, including after the early null
			// return.
			if (cstGetCleanupJobInterval != null)
			{
				try
				{
					cstGetCleanupJobInterval.close();
				}
				catch (SQLException ex)
				{
					ex.printStackTrace();
				}
			}
			OraConnection.closeConnection(conn);
		}

	}
	
	/**
	 * @throws RepException 
	 * @see PublisherDAO#loadTableRepTxRows(Connection, String, int, int)
	 */
	@Override
	public Object[][] loadTableRepTxRows(Connection dbConn, String selectQuery, int rowLimit, int pageNumber) 
	throws SQLException, RepException
	{
		// Page numbers below 1 are treated as page 1. With 50 rows per page, for example, page 3
		// covers rows 101 to 150.
		if (pageNumber < 1)
			pageNumber = 1;
		int startingRow = (pageNumber - 1) * Utility.TOTAL_ROWS_PER_PAGE + 1;
		int endingRow = (pageNumber * Utility.TOTAL_ROWS_PER_PAGE);
		
		StringBuffer query = new StringBuffer();
		// ROWNUM is captured as RN inside the inline view and filtered outside it, because in
		// Oracle a direct ROWNUM filter with a lower bound above 1 returns no rows. Row order
		// comes from selectQuery.
		query.append(" SELECT * FROM (SELECT X.*, ROWNUM AS RN FROM  (")
			 .append(selectQuery).append(") X) WHERE RN BETWEEN ")
			 .append(startingRow).append(" AND ").append(endingRow);
		
		// rowLimit is passed on to Utility.loadTableRepTxRows together with the paged query.
		return Utility.loadTableRepTxRows(dbConn, query.toString(), rowLimit);
	}

	/**
	 * Configures the Oracle job that cleans up replicated data in control
	 * schema tables.
	 * @param pubDBid
	 * @param publisherPreference
	 * @throws RepException
	 */
	@Override	
	public boolean configureCleanupJob(Long pubDBId, PublicationServerPreference publisherPreference, 
											REPLICATION_GROUP repGroup) 
	throws RepException
	{
		Connection conn = null;
		try
		{
			// Opens a connection for this database type by id, delegates to the connection-based
			// overload, and closes the connection in every case.
			conn = ConnectionManager.getInstance().getPublisherConnection(
					pubDBId, publicationDBType).getConnection();
			return configureCleanupJob(conn, publisherPreference);
		}
		catch (SQLException sqle)
		{
			throw new RepException("general.error",
					new Object[]
					{ sqle.getMessage() });
		}
		finally
		{
			RREPConnection.closeConnection(conn);
		}
	}
	
	/**
	 * Configures the job that creates transaction sets, by calling the
	 * RREP_PKG procedure in the publication database.
	 * 
	 * @param pubDBId
	 * @throws SQLException
	 */
	@Override	
	public boolean configureCreateTxSetJob(Long pubDBId) throws SQLException, RepException
	{
		Connection conn = null;
		try
		{
			// Same pattern: the connection is opened by id, used by the overload below, and always
			// closed. SQL errors become general.error RepExceptions.
			conn = ConnectionManager.getInstance().getPublisherConnection(
					pubDBId, publicationDBType).getConnection();
			return configureCreateTxSetJob(conn);
		}
		catch (SQLException sqle)
		{
			throw new RepException("general.error",
					new Object[]
					{ sqle.getMessage() });
		}
		finally
		{
			RREPConnection.closeConnection(conn);
		}	
	}	
	
	/**
	 * Configures the job that creates transaction sets, by calling the
	 * RREP_PKG procedure in the publication database.
	 * @param conn
	 */
	protected boolean configureCreateTxSetJob(Connection conn) throws SQLException, RepException
	{

		CallableStatement cstCreateTxSetJob = null;
		// The call is qualified with pubDBCtrlSchemaQualifier, so it reaches RREP_PKG in the
		// control schema this DAO is set up for.
		String queryCreateTxSetJob = (new StringBuilder()).append("{call ").append(
				pubDBCtrlSchemaQualifier).append("RREP_PKG").append(
				".ConfigureCreateTxSetJob()}").toString();
		try
		{
			cstCreateTxSetJob = conn.prepareCall(queryCreateTxSetJob);
			cstCreateTxSetJob.executeUpdate();
		}
		catch (SQLException sqle)
		{
			throw new RepException("general.error",
					new Object[]
					{ sqle.getMessage() });
		}
		finally
		{
			RREPConnection.closeStatement(cstCreateTxSetJob);
		}
		return true;
	}
	
	/**
	 *  This method disables the replication scheduled job.
	 *  @param pubDBId
	 *  @throw SQLException
	 */
	@Override
	public boolean removeCreateTxSetJob(Long pubDBId) 
	throws SQLException, RepException
	{
		Connection conn = null;
		try
		{
			// Opens the connection by id, delegates to the overload below, and closes the
			// connection in every case.
			conn = ConnectionManager.getInstance().getPublisherConnection(
					pubDBId, publicationDBType).getConnection();
			return removeCreateTxSetJob(conn);
		}
		catch (SQLException sqle)
		{
			throw new RepException("general.error",
					new Object[]
					{ sqle.getMessage() });
		}
		finally
		{
			RREPConnection.closeConnection(conn);
		}
	}
	/**
	 *  This method disables the replication scheduled job.
	 *  @param conn
	 *  @throw SQLException
	 */
	protected boolean removeCreateTxSetJob(Connection conn)	throws SQLException, RepException
	{
		CallableStatement cstCreateTxSetJob = null;
		// Uses the same qualifier as configureCreateTxSetJob. Returns true only when the call
		// completes; any SQL error becomes a general.error RepException.
		String queryCreateTxSetJob = (new StringBuilder()).append("{call ").append(
				pubDBCtrlSchemaQualifier).append("RREP_PKG").append(
				".RemoveCreateTxSetJob()}").toString();
		try
		{
			cstCreateTxSetJob = conn.prepareCall(queryCreateTxSetJob);
			cstCreateTxSetJob.executeUpdate();
		}
		catch (SQLException sqle)
		{
			throw new RepException("general.error",
					new Object[]
					{ sqle.getMessage() });
		}
		finally
		{
			RREPConnection.closeStatement(cstCreateTxSetJob);
		}
		return true;
	}
	
	/**
	 * @see PublisherDAO#isCtrlSchemaInPubDBEmpty(Connection)
	 */
	@Override
	protected boolean isCtrlSchemaInPubDBEmpty(Connection pubDBConn) throws SQLException
	{
		// True only when none of the ten sequences, tables and package exist in the connected
		// user's schema; the && chain stops at the first object found. A half-built schema, such
		// as one with the sequences but no package, is neither empty nor complete.
		// checkObjectInPubDB requires VALID status, so an invalid package counts as absent.
		return (!checkObjectInPubDB(pubDBConn, "SEQUENCE", "rrep_common_seq".toUpperCase()) &&
				!checkObjectInPubDB(pubDBConn, "SEQUENCE", "rrep_tx_seq".toUpperCase()) &&
				!checkObjectInPubDB(pubDBConn, "SEQUENCE", "rrep_txset_seq".toUpperCase()) &&
				!checkObjectInPubDB(pubDBConn, "TABLE", "rrep_lock".toUpperCase()) &&
				!checkObjectInPubDB(pubDBConn, "TABLE", "rrep_publication_tables".toUpperCase()) &&
				!checkObjectInPubDB(pubDBConn, "TABLE", "rrep_tables".toUpperCase()) &&
				!checkObjectInPubDB(pubDBConn, "TABLE", "rrep_txset_log".toUpperCase()) &&
				!checkObjectInPubDB(pubDBConn, "TABLE", "rrep_txset".toUpperCase()) &&
				!checkObjectInPubDB(pubDBConn, "TABLE", "rrep_publication_subscriptions".toUpperCase()) &&
				!checkObjectInPubDB(pubDBConn, "PACKAGE", "RREP_PKG".toUpperCase()));
	}

	/**
	 * @see PublisherDAO#isCtrlSchemaInPubDBComplete(Connection)
	 */
	@Override
	protected boolean isCtrlSchemaInPubDBComplete(Connection pubDBConn) throws SQLException
	{
		// Mirror of the emptiness check: all ten objects must exist and be valid, and evaluation
		// stops at the first missing one.
		return (checkObjectInPubDB(pubDBConn, "SEQUENCE", "rrep_common_seq".toUpperCase()) &&
				checkObjectInPubDB(pubDBConn, "SEQUENCE", "rrep_tx_seq".toUpperCase()) &&
				checkObjectInPubDB(pubDBConn, "SEQUENCE", "rrep_txset_seq".toUpperCase()) &&
				checkObjectInPubDB(pubDBConn, "TABLE", "rrep_lock".toUpperCase()) &&
				checkObjectInPubDB(pubDBConn, "TABLE", "rrep_publication_tables".toUpperCase()) &&
				checkObjectInPubDB(pubDBConn, "TABLE", "rrep_tables".toUpperCase()) &&
				checkObjectInPubDB(pubDBConn, "TABLE", "rrep_txset_log".toUpperCase()) &&
				checkObjectInPubDB(pubDBConn, "TABLE", "rrep_txset".toUpperCase()) &&
				checkObjectInPubDB(pubDBConn, "TABLE", "rrep_publication_subscriptions".toUpperCase()) &&
				checkObjectInPubDB(pubDBConn, "PACKAGE", "RREP_PKG".toUpperCase()));
	}
	
	
	/**
	 * @see PublisherDAO#isReplicationControlSchemaInitialized(Connection)
	 */
	@Override
	protected boolean isReplicationControlSchemaInitialized(
			Connection repControlDBConn) throws SQLException
	{
		// Always throws, because an Oracle database is not supported as the replication control
		// database.
		throw new UnsupportedOperationException("Oracle cannot be used to host Replication Control Database.");
	}
	
	/**
	 * @see PublisherDAO#removeCtrlSchemaInPubDB(Connection)
	 */
	@Override
	protected void removeCtrlSchemaInPubDB(Connection pubDBConn)
	{
		try
		{
			// From major version 10 on, the recycle bin is turned off for the session, so dropped
			// tables are removed rather than kept as bin$ tables. A failure here is only a
			// warning.
			if(pubDBConn.getMetaData().getDatabaseMajorVersion() >= 10)
				PublisherUtil.executeQuery("ALTER SESSION SET RECYCLEBIN=OFF", pubDBConn, true);
		}
		catch (SQLException ex)
		{
			logger.warning(ex.getMessage());
		}

		try
		{
			// Each drop runs in its own try, so a missing object or other failure is logged and
			// the remaining drops still run. The package is dropped first.
			PublisherUtil.executeQuery("DROP PACKAGE RREP_PKG", pubDBConn, true);
		}
		catch (SQLException ex)
		{
			logger.severe(ex.getMessage());
		}

		try
		{
			PublisherUtil.executeQuery("DROP SEQUENCE rrep_common_seq", pubDBConn, true);
		}
		catch (SQLException ex)
		{
			logger.severe(ex.getMessage());
		}

		try
		{
			PublisherUtil.executeQuery("DROP SEQUENCE rrep_tx_seq", pubDBConn, true);
		}
		catch (SQLException ex)
		{
			logger.severe(ex.getMessage());
		}

		try
		{
			PublisherUtil.executeQuery("DROP SEQUENCE rrep_txset_seq", pubDBConn, true);
		}
		catch (SQLException ex)
		{
			logger.severe(ex.getMessage());
		}

		try
		{
			PublisherUtil.executeQuery("DROP TABLE rrep_lock", pubDBConn, true);
		}
		catch (SQLException ex)
		{
			logger.severe(ex.getMessage());
		}

		try
		{
			PublisherUtil.executeQuery("DROP TABLE rrep_publication_tables", pubDBConn, true);
		}
		catch (SQLException ex)
		{
			logger.severe(ex.getMessage());
		}

		try
		{
			PublisherUtil.executeQuery("DROP TABLE rrep_publication_subscriptions", pubDBConn, true);
		}
		catch (SQLException ex)
		{
			logger.severe(ex.getMessage());
		}

		try
		{
			PublisherUtil.executeQuery("DROP TABLE rrep_tables", pubDBConn, true);
		}
		catch (SQLException ex)
		{
			logger.severe(ex.getMessage());
		}

		try
		{
			PublisherUtil.executeQuery("DROP TABLE rrep_txset_log", pubDBConn, true);
		}
		catch (SQLException ex)
		{
			logger.severe(ex.getMessage());
		}

		try
		{
			PublisherUtil.executeQuery("DROP TABLE rrep_txset", pubDBConn, true);
		}
		catch (SQLException ex)
		{
			logger.severe(ex.getMessage());
		}

		try
		{
			PublisherUtil.executeQuery("DROP TABLE rrep_mmr_pub_group", pubDBConn, true);
		}
		catch (SQLException ex)
		{
			logger.severe(ex.getMessage());
		}

		try
		{
			PublisherUtil.executeQuery("DROP TABLE rrep_properties", pubDBConn, true);
		}
		catch (SQLException ex)
		{
			logger.severe(ex.getMessage());
		}

		try
		{
			PublisherUtil.executeQuery("DROP TABLE rrep_txset_health", pubDBConn, true);
		}
		catch (SQLException ex)
		{
			logger.severe(ex.getMessage());
		}
		
		try
		{
			PublisherUtil.executeQuery("DROP TABLE rrep_tx_monitor", pubDBConn, true);
		}
		catch (SQLException ex)
		{
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		}
		
		try
		{
			PublisherUtil.executeQuery("DROP TABLE rrep_mmr_txset", pubDBConn, true);
		}
		catch (SQLException ex)
		{
			logger.severe(ex.getMessage());
		}
		/* Handling drop of RREP_SYNCID_ARRAY type */
		try
		{
			// The collection type is dropped after the package and tables. It is the type that
			// createControlSchemaInPubDB adds after the base control schema.
			PublisherUtil.executeQuery("DROP TYPE RREP_SYNCID_ARRAY", pubDBConn, true);
		}
		catch (SQLException ex)
		{
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		}
		
		//Table used for temporary capturing of Transaction Monitoring stats
		try
		{
			PublisherUtil.executeQuery("DROP TABLE rrep_tx_monitor_temp", pubDBConn, true);
		}
		catch (SQLException ex)
		{
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		}
		// Scheduler and management tables are dropped last, each group by its own method with the
		// same per-statement error handling.
		removeScheulerSchemaInPubDB(pubDBConn);
		removeMgmtSchemaInPubDB(pubDBConn);
	}

	/**
	 * schedular tables drop from oracle..
	 *
	 */
	protected void removeScheulerSchemaInPubDB(Connection pubDBConn)
	{
		// Drops the publisher-side sch_pub_ tables and then the sch_sub_ tables, each in its own
		// try, so a missing table does not stop the rest. In each group the job_details table is
		// dropped after the trigger tables.
		try
		{
			PublisherUtil.executeQuery("DROP TABLE sch_pub_blob_triggers", pubDBConn, true);
		}
		catch (SQLException ex)
		{
			logger.severe(ex.getMessage());
		}

		try
		{
			PublisherUtil.executeQuery("DROP TABLE sch_pub_calendars", pubDBConn, true);
		}
		catch (SQLException ex)
		{
			logger.severe(ex.getMessage());
		}

		try
		{
			PublisherUtil.executeQuery("DROP TABLE sch_pub_cron_triggers", pubDBConn, true);
		}
		catch (SQLException ex)
		{
			logger.severe(ex.getMessage());
		}

		try
		{
			PublisherUtil.executeQuery("DROP TABLE sch_pub_fired_triggers", pubDBConn, true);
		}
		catch (SQLException ex)
		{
			logger.severe(ex.getMessage());
		}

		
		try
		{
			PublisherUtil.executeQuery("DROP TABLE sch_pub_job_listeners", pubDBConn, true);
		}
		catch (SQLException ex)
		{
			logger.severe(ex.getMessage());
		}

		try
		{
			PublisherUtil.executeQuery("DROP TABLE sch_pub_locks", pubDBConn, true);
		}
		catch (SQLException ex)
		{
			logger.severe(ex.getMessage());
		}

		try
		{
			PublisherUtil.executeQuery("DROP TABLE sch_pub_paused_trigger_grps", pubDBConn, true);
		}
		catch (SQLException ex)
		{
			logger.severe(ex.getMessage());
		}

		try
		{
			PublisherUtil.executeQuery("DROP TABLE sch_pub_scheduler_state", pubDBConn, true);
		}
		catch (SQLException ex)
		{
			logger.severe(ex.getMessage());
		}
		
		try
		{
			PublisherUtil.executeQuery("DROP TABLE sch_pub_simple_triggers", pubDBConn, true);
		}
		catch (SQLException ex)
		{
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		}

		try
		{
			PublisherUtil.executeQuery("DROP TABLE sch_pub_trigger_listeners", pubDBConn, true);
		}
		catch (SQLException ex)
		{
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		}

		try
		{
			PublisherUtil.executeQuery("DROP TABLE sch_pub_triggers", pubDBConn, true);
		}
		catch (SQLException ex)
		{
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		}

		try
		{
			PublisherUtil.executeQuery("DROP TABLE sch_pub_job_details", pubDBConn, true);
		}
		catch (SQLException ex)
		{
			logger.severe(ex.getMessage());
		}

		try
		{
			PublisherUtil.executeQuery("DROP TABLE sch_sub_blob_triggers", pubDBConn, true);
		}
		catch (SQLException ex)
		{
			logger.severe(ex.getMessage());
		}

		try
		{
			PublisherUtil.executeQuery("DROP TABLE sch_sub_calendars", pubDBConn, true);
		}
		catch (SQLException ex)
		{
			logger.severe(ex.getMessage());
		}

		try
		{
			PublisherUtil.executeQuery("DROP TABLE sch_sub_cron_triggers", pubDBConn, true);
		}
		catch (SQLException ex)
		{
			logger.severe(ex.getMessage());
		}

		try
		{
			PublisherUtil.executeQuery("DROP TABLE sch_sub_fired_triggers", pubDBConn, true);
		}
		catch (SQLException ex)
		{
			logger.severe(ex.getMessage());
		}

		
		try
		{
			PublisherUtil.executeQuery("DROP TABLE sch_sub_job_listeners", pubDBConn, true);
		}
		catch (SQLException ex)
		{
			logger.severe(ex.getMessage());
		}

		try
		{
			PublisherUtil.executeQuery("DROP TABLE sch_sub_locks", pubDBConn, true);
		}
		catch (SQLException ex)
		{
			logger.severe(ex.getMessage());
		}

		try
		{
			PublisherUtil.executeQuery("DROP TABLE sch_sub_paused_trigger_grps", pubDBConn, true);
		}
		catch (SQLException ex)
		{
			logger.severe(ex.getMessage());
		}

		try
		{
			PublisherUtil.executeQuery("DROP TABLE sch_sub_scheduler_state", pubDBConn, true);
		}
		catch (SQLException ex)
		{
			logger.severe(ex.getMessage());
		}
		
		try
		{
			PublisherUtil.executeQuery("DROP TABLE sch_sub_simple_triggers", pubDBConn, true);
		}
		catch (SQLException ex)
		{
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		}

		try
		{
			PublisherUtil.executeQuery("DROP TABLE sch_sub_trigger_listeners", pubDBConn, true);
		}
		catch (SQLException ex)
		{
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		}

		try
		{
			PublisherUtil.executeQuery("DROP TABLE sch_sub_triggers", pubDBConn, true);
		}
		catch (SQLException ex)
		{
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		}

		try
		{
			PublisherUtil.executeQuery("DROP TABLE sch_sub_job_details", pubDBConn, true);
		}
		catch (SQLException ex)
		{
			logger.severe(ex.getMessage());
		}
	}
	
	protected void removeMgmtSchemaInPubDB(Connection pubDBConn)
	{
		try
		{
			// Drops the xdb_ management tables one by one, logging each failure with its stack
			// trace; xdb_pub_database is dropped last.
			PublisherUtil.executeQuery("DROP TABLE xdb_cleanup_conf", pubDBConn, true);
		}
		catch (SQLException ex)
		{
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		}

		try
		{
			PublisherUtil.executeQuery("DROP TABLE xdb_conflicts", pubDBConn, true);
		}
		catch (SQLException ex)
		{
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		}

		try
		{
			PublisherUtil.executeQuery("DROP TABLE xdb_conflicts_options", pubDBConn, true);
		}
		catch (SQLException ex)
		{
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		}

		try
		{
			PublisherUtil.executeQuery("DROP TABLE xdb_events_status", pubDBConn, true);
		}
		catch (SQLException ex)
		{
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		}

		try
		{
			PublisherUtil.executeQuery("DROP TABLE xdb_events", pubDBConn, true);
		}
		catch (SQLException ex)
		{
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		}

		
		try
		{
			PublisherUtil.executeQuery("DROP TABLE xdb_mmr_pub_group", pubDBConn, true);
		}
		catch (SQLException ex)
		{
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		}

		

		try
		{
			PublisherUtil.executeQuery("DROP TABLE xdb_pub_table_replog", pubDBConn, true);
		}
		catch (SQLException ex)
		{
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		}

		
		try
		{
			PublisherUtil.executeQuery("DROP TABLE xdb_pub_replog", pubDBConn, true);
		}
		catch (SQLException ex)
		{
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		}
		try
		{
			PublisherUtil.executeQuery("DROP TABLE xdb_publication_filter_rule", pubDBConn, true);
		}
		catch (SQLException ex)
		{
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		}
		try
		{
			PublisherUtil.executeQuery("DROP TABLE xdb_publication_filter", pubDBConn, true);
		}
		catch (SQLException ex)
		{
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		}
		try
		{
			PublisherUtil.executeQuery("DROP TABLE xdb_column_mappings", pubDBConn, true);
		}
		catch (SQLException ex)
		{
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		}
		try
		{
			PublisherUtil.executeQuery("DROP TABLE xdb_publication_subscriptions", pubDBConn, true);
		}
		catch (SQLException ex)
		{
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		}

		try
		{
			PublisherUtil.executeQuery("DROP TABLE xdb_pubtables_ignoredcols", pubDBConn, true);
		}
		catch (SQLException ex)
		{
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		}

		try
		{
			PublisherUtil.executeQuery("DROP TABLE xdb_subscription_tables", pubDBConn, true);
		}
		catch (SQLException ex)
		{
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		}

		
		try
		{
			PublisherUtil.executeQuery("DROP TABLE xdb_subscriptions", pubDBConn, true);
		}
		catch (SQLException ex)
		{
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		}

		
		try
		{
			PublisherUtil.executeQuery("DROP TABLE xdb_sub_servers", pubDBConn, true);
		}
		catch (SQLException ex)
		{
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		}

		
		try
		{
			PublisherUtil.executeQuery("DROP TABLE xdb_sub_database", pubDBConn, true);
		}
		catch (SQLException ex)
		{
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		}


		try
		{
			PublisherUtil.executeQuery("DROP TABLE xdb_tables", pubDBConn, true);
		}
		catch (SQLException ex)
		{
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		}


		try
		{
			PublisherUtil.executeQuery("DROP TABLE xdb_publications", pubDBConn, true);
		}
		catch (SQLException ex)
		{
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		}


		try
		{
			PublisherUtil.executeQuery("DROP TABLE xdb_pub_database", pubDBConn, true);
		}
		catch (SQLException ex)
		{
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		}

	}
	
	/**
	 * @see PublisherDAO#loadSchemaMViewList(Connection, String, ArrayList)
	 */
	@Override
	protected void loadSchemaMViewList(Connection conn, String schemaName,
			ArrayList<String> mviewList) throws RepException
	{
		PreparedStatement ps = null;
		ResultSet rs = null;
		// Each row of all_snapshots for the owner is added as schemaName.table_name, using
		// schemaName exactly as passed, in the order the rows are returned.
		String query = "SELECT table_name FROM all_snapshots WHERE owner = ?";
		try
		{
			if (mviewList == null)
				mviewList = new ArrayList<String>();

			ps = conn.prepareStatement(query);
			ps.setString(1, schemaName);
			rs = ps.executeQuery();
			String viewName = null;
			while (rs.next())
			{
				viewName = rs.getString(1);
				mviewList.add((new StringBuilder()).append(schemaName).append(
						".").append(viewName).toString());
			}
		}
		catch (SQLException sqle)
		{
			// SQL errors become a general.error RepException.
			throw new RepException("general.error",
					new Object[]
					{ sqle.getMessage() });
		}
		finally
		{
			RREPConnection.closeResultSet(rs);
			RREPConnection.closeStatement(ps);
		}
	}
	
	/**
	 * @see PublisherDAO#checkObjectInPubDB(Connection, String, String)
	 */
	@Override
	protected boolean checkObjectInPubDB(Connection conn, String objType, String objName) throws SQLException
	{
		// Looks only in user_objects, so only objects owned by the connected user are found.
		String sql = "SELECT object_name FROM user_objects WHERE object_type = ? and object_name = ?";
		// objName is supposed to be a bare name, i.e. quotes (either by itself or as part
		// of a schema-qualifying separator) should have been removed from it
		if(PublisherUtil.isIdentifierCaseSensitive(objName, publicationDBType) &&
				objName.startsWith("\""))
		{
			// A case-sensitive name that starts with a quote keeps its case and loses the quotes;
			// any other name is upper-cased. For example, a quoted MyTab is looked up as MyTab,
			// and rrep_lock as RREP_LOCK.
			objName = Utility.removeEnclosingQuotes(objName);
		}else
			objName = objName.toUpperCase();

		// Triggers match whatever their status; every other object type must be VALID.
		if(!objType.equalsIgnoreCase("TRIGGER"))
			sql += " AND status = 'VALID'";

		PreparedStatement st = null;
		ResultSet rs = null;
		try
		{
			st = conn.prepareStatement(sql);
			st.setString(1, objType.toUpperCase());
			st.setString(2, objName);
			rs = st.executeQuery();
			return rs.next();
		}
		finally
		{
			RREPConnection.closeResultSet(rs);
			RREPConnection.closeStatement(st);
		}
	}

	/**
	 * @see PublisherDAO#containsTrigger(Connection, String)
	 */
	@Override
	protected boolean containsTrigger(Connection pubDBConn, String triggerName) 
			throws SQLException
	{
		// Looks up a trigger by name in the connected user's schema without the VALID status
		// filter.
		return checkObjectInPubDB(pubDBConn, "TRIGGER", triggerName);
	}

	/**
	 * @see PublisherDAO#hasSpatialType(String[][], Long)
	 */
	@Override
	public boolean hasSpatialType(String[][] tables, Long pubDBId) throws RepException
	{
		Connection pubDBConn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try
		{
			// Groups the tables by schema and runs one count of SDO_GEOMETRY columns per schema,
			// returning true as soon as a count is positive. false means no listed table has such
			// a column. The connection is opened here and closed in the finally block.
			pubDBConn = ConnectionManager.getInstance().getPublisherConnection(
					pubDBId, publicationDBType).getConnection();
	
			HashMap schemaMap = PublisherUtil.convertToSchemaMap(tables, false);
			
			String schemaName;
			ArrayList tableList;
			int tableNameCount = 0;
			int counter = 0;
			String tableName;
			StringBuilder commaSepSourceTableStr = new StringBuilder();
			StringBuilder querySpatialType = new StringBuilder();
			// The loop's update clause clears the placeholder list after each schema, so each
			// query starts with an empty IN list.
			for (Iterator schemaNameIter = schemaMap.keySet().iterator(); schemaNameIter.hasNext(); commaSepSourceTableStr
					.setLength(0))
			{
				schemaName = (String) schemaNameIter.next();
				tableList = (ArrayList) schemaMap.get(schemaName);
				tableNameCount = 0;
				
				querySpatialType.setLength(0);
													
				querySpatialType.append("SELECT COUNT(column_name) FROM all_tab_columns ")
								.append("WHERE owner = ?")
								.append(" AND (table_name IN ("); 

				for (counter = 0; counter < tableList.size(); counter++)
				{
					tableName = "?";

					if (tableNameCount > 0)
						commaSepSourceTableStr.append(",");

					commaSepSourceTableStr.append(tableName);
					tableNameCount++;
					
					/*
					 * if limit has reached and next table names exists then
					 * try to fetch them also
					 */
					if (tableNameCount == RepConstants.ORA_EXPRESSIONS_LIMIT
							&& counter + 1 != tableList.size())
					{
						// As in parentChildDependencyCheck, names beyond ORA_EXPRESSIONS_LIMIT go
						// into a further IN list joined with OR, and no empty list is opened after
						// the last name.
						querySpatialType.append(
								commaSepSourceTableStr).append(
								") OR table_name IN (");
						commaSepSourceTableStr.setLength(0);
						tableNameCount = 0;
					}
				
					
				}
				
				querySpatialType.append(commaSepSourceTableStr)
								.append(")) AND data_type = 'SDO_GEOMETRY'");
				
				// The previous schema's statement is closed before the next one is prepared.
				RREPConnection.closeStatement(stmt);
				stmt = pubDBConn.prepareStatement(querySpatialType.toString());
				// Placeholder 1 is the owner, so table names are bound from index 2. Each element
				// is turned into text with String.valueOf.
				stmt.setString(1, schemaName);
				for (counter = 0; counter < tableList.size(); counter++)
					stmt.setString(counter + 2, String.valueOf(tableList.get(counter)));
				rs = stmt.executeQuery();
							
				if (rs.next() && rs.getInt(1) > 0)
					return true;
				
				rs.close();
			}
			
			return false;
		}
		catch (SQLException sqle)
		{
			throw new RepException(sqle);
		}
		finally
		{
			RREPConnection.closeResultSet(rs);
			RREPConnection.closeStatement(stmt);
			RREPConnection.closeConnection(pubDBConn);
		}
	}

	/**
	 * Maps a column data type to its Oracle type name.
	 * 
	 * @param columnType
	 * @return the Oracle type name
	 */
	@Override
	protected String getDBCompatibleType(DataType columnType)
	{
		// NUMERIC maps to NUMBER and VARCHAR to VARCHAR2; every other type falls through to its
		// enum constant name.
		switch (columnType)
		{
			case NUMERIC :
				return "NUMBER";
			case VARCHAR :
				return "VARCHAR2";
		}
		return columnType.toString();
	}
	
	/**
	 * This method creates replicator related control schema DB objects in the
	 * database on Publication server.
	 * 
	 * @param connection
	 *            publication database connection
	 * @param pubDBUser
	 *            database user name for publication database
	 * @param repGroup
	 *            replication group being configured
	 * @throws SQLException
	 * @throws RepException 
	 */
	@Override
	protected void createControlSchemaInPubDB(Connection connection, String pubDBUser, REPLICATION_GROUP repGroup) 
		throws SQLException, RepException 
	{
		// The base class builds the common control schema first. Only then is the collection type
		// of NUMBER created, matching its drop in removeCtrlSchemaInPubDB.
		super.createControlSchemaInPubDB(connection, pubDBUser, repGroup);
		// Handling creation of RREP_SYNCID_ARRAY type
		PublisherUtil.executeQuery("CREATE TYPE RREP_SYNCID_ARRAY AS TABLE OF NUMBER",connection,true);
	}

	/**
	 * To create MGMT control schema
	 */
	@Override
	protected void createMgmtControlSchema(Connection conn) 
		throws SQLException, RepException {
		// Reads the management schema script and runs it split on semicolons, so no statement in
		// the script can contain a semicolon of its own. The first SQL failure stops the remaining
		// statements and is logged at INFO. The control schema triggers are created afterwards in
		// either case.
		String mgmtSchemaScriptFile = "/scripts/oracle/mgmt_schema.sql";
		String mgmtSchemaDDLScript = "";
		// Read and execute DDL scripts
		try
		{
			mgmtSchemaDDLScript = Utility.readFileContents(PublisherUtil.class.getResourceAsStream(mgmtSchemaScriptFile));
		}
		catch (FileNotFoundException ex)
		{
			logger.severe(ex.getMessage());
		}
		catch (IOException ex)
		{
			logger.severe(ex.getMessage());
		}		
		try
		{		
			String[] arrQuery = mgmtSchemaDDLScript.split(";");
			for(String query: arrQuery){
				PublisherUtil.executeQuery(query, conn, true);
			}
		}
		catch (SQLException ex)
		{
			logger.info(ex.getMessage());
		}	
		
		PublisherUtil.createControlSchemaTriggers(conn, false);		
	}
	
	/**
	 * This method checks whether the publication control schema exists in the
	 * MGMT schema. For a PostgreSQL family or SQL Server control database the
	 * check is delegated to PublisherUtil.isMgmtSvrPubControlSchemaExist.
	 * 
	 * @return true if MGMT schema exist in publication database otherwise return false
	 * @throws RepException
	 */
	@Override
	public boolean isMgmtSvrPubControlSchemaExist(Connection ctrlDBConn, boolean licenseVerificationFlag) throws RepException
	{
		try
		{
			// A null connection is replaced with the control database connection from
			// ConnectionManager, which is not closed here.
			if(ctrlDBConn == null)
			{
				ctrlDBConn = ConnectionManager.getInstance()
						.getControlDBConnection().getConnection();
			}
			
			DATABASE_TYPE dbType = ConnectionManager.getInstance().getCtrlDBType();
			if(dbType.isPGFamily() || dbType == DATABASE_TYPE.SQLSERVER)
			{
				return PublisherUtil.isMgmtSvrPubControlSchemaExist(ctrlDBConn, false);
			}
			else
			{
				// For other control database types, all five management tables must exist and be
				// valid in the connected user's schema. They are checked in order, stopping at the
				// first missing one.
				return checkObjectInPubDB(ctrlDBConn, "TABLE",
						"xdb_pub_database".toUpperCase())
						&& checkObjectInPubDB(ctrlDBConn, "TABLE",
								"xdb_cleanup_conf".toUpperCase())
						&& checkObjectInPubDB(ctrlDBConn, "TABLE",
								"xdb_publications".toUpperCase())
						&& checkObjectInPubDB(ctrlDBConn, "TABLE",
								"xdb_subscriptions".toUpperCase())
						&& checkObjectInPubDB(ctrlDBConn, "TABLE",
								"xdb_publication_subscriptions".toUpperCase());
			}
		}
		catch (SQLException sqle)
		{
			throw new RepException(sqle);
		}
	}
	
	/**
	 * @see initScheduler
	 */
	@Override
	protected void initScheduler(Connection conn, String user, boolean hasWhenTriggerConditionSupport)
	{
		try {
			// Tables and triggers are created only when validateSchedulerSchema returns false.
			// Errors never leave the method: an SQLException with state 42P06 is ignored silently,
			// and anything else is printed.
			if(!validateSchedulerSchema(conn)){
				createSchedulerControlTables(conn);
				PublisherUtil.createSchedulerSchemaTriggers(conn, false);		
			}
		}  catch (SQLException sqle) {
			if(!sqle.getSQLState().equals("42P06")){
				sqle.printStackTrace();
			}
		} catch (RepException ex){
			ex.printStackTrace();
		}
	}	

	/**
	 * @see PublisherDAO#isSchedulerSchemaExist(Connection)
	 */
	@Override
	protected boolean isSchedulerSchemaExist(Connection conn) throws RepException 
	{
		// Always true; the connection is not consulted.
		return true;
	}

	/**
	 * @see PublisherDAO#createSchedulerSchema(Connection,String)
	 */
	@Override
	protected void createSchedulerSchema(Connection conn, String user) throws SQLException, RepException 
	{
	}
	
	/**
	 * This method creates scheduler control tables for Oracle.
	 * @param conn connection to publication database
	 */
	@Override
	protected void createSchedulerControlTables(Connection conn)
	{
		// Runs pub_scheduler.sql statement by statement, split on semicolons. A read or SQL
		// failure is logged at SEVERE and ends the run, leaving the later statements unexecuted.
		String schSchemaScriptFile = "/scripts/oracle/pub_scheduler.sql";
		try
		{
			String schSchemaDDLScript = Utility.readFileContents(PublisherUtil.class.getResourceAsStream(schSchemaScriptFile));
			String[] arrQuery = schSchemaDDLScript.split(";");
			for(String query: arrQuery){
				PublisherUtil.executeQuery(query, conn, true);
			}
		}
		catch (IOException | SQLException ex)
		{
			logger.severe(ex.getMessage());
		}
	}

	/**
	 * @see initSubScheduler
	 */
	@Override
	protected void initSubScheduler(Connection conn, String user, boolean hasWhenTriggerConditionSupport)
	{
		// Unlike initScheduler, the tables are created without a check first. Script errors are
		// logged inside createSubSchedulerTables, and trigger errors here follow the same 42P06
		// rule.
		createSubSchedulerTables(conn);
		
		try {
			PublisherUtil.createSubSchedulerSchemaTriggers(conn, false);	
		} catch (SQLException sqle) {
				if(!sqle.getSQLState().equals("42P06")){
					sqle.printStackTrace();
				} 
		} catch (RepException ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * @see PublisherDAO#createSubSchedulerTables(Connection)
	 */
	@Override
	protected void createSubSchedulerTables(Connection conn)
	{
		// Uses the same semicolon-split execution as the other script loaders; the first SQL
		// failure stops the remaining statements and is logged at INFO.
		String schdTablesScriptFile = "/scripts/oracle/sub_scheduler.sql";
		String schdDDLScript = "";
		try
		{
			schdDDLScript = Utility.readFileContents(this.getClass().getResourceAsStream(schdTablesScriptFile));
		}
		catch (FileNotFoundException ex)
		{
			logger.severe(ex.getMessage());
		}
		catch (IOException ex)
		{
			logger.severe(ex.getMessage());
		}
		
		try
		{
			String[] arrQuery = schdDDLScript.split(";");
			for(int i=0;i<arrQuery.length;i++){
				PublisherUtil.executeQuery(arrQuery[i], conn, true);
			}
		}
		catch (SQLException ex)
		{
			logger.info(ex.getMessage());
		}
	}
	
	/**
	 * @see PublisherDAO#rename51ControlTablesTo60(Connection
	 */
	@Override
	protected void rename51ControlTablesTo60(Connection conn)
	{
		String schdTablesScriptFile = "/scripts/oracle/rename51to60.sql";
		String schdDDLScript = "";
		try
		{
			schdDDLScript = Utility.readFileContents(this.getClass().getResourceAsStream(schdTablesScriptFile));
		}
		catch (FileNotFoundException ex)
		{
			logger.severe(ex.getMessage());
		}
		catch (IOException ex)
		{
			logger.severe(ex.getMessage());
		}
		// i is declared outside the loop so the catch can log the failing statement after the
		// message, in the form message::statement.
		int i = 0;
		String[] arrQuery = schdDDLScript.split(";");
		try
		{
			for(i=0;i<arrQuery.length;i++){
				PublisherUtil.executeQuery(arrQuery[i], conn, true);
			}
		}
		catch (SQLException ex)
		{
			logger.info(ex.getMessage() + "::" + arrQuery[i]);
		}
	}

	/**
	 * @see PublisherDAO#rename51SubscriptionControlTablesTo60(Connection
	 */
	@Override
	protected void rename51SubscriptionControlTablesTo60(Connection conn)
	{
		String schdTablesScriptFile = "/scripts/oracle/rename51to60_sub.sql";
		String schdDDLScript = "";
		try
		{
			schdDDLScript = Utility.readFileContents(this.getClass().getResourceAsStream(schdTablesScriptFile));
		}
		catch (FileNotFoundException ex)
		{
			logger.severe(ex.getMessage());
		}
		catch (IOException ex)
		{
			logger.severe(ex.getMessage());
		}
		// Same as the publisher rename: the subscription script runs until the first failure,
		// which is logged together with its statement.
		int i = 0;
		String[] arrQuery = schdDDLScript.split(";");
		try
		{
			for(i=0;i<arrQuery.length;i++){
				PublisherUtil.executeQuery(arrQuery[i], conn, true);
			}
		}
		catch (SQLException ex)
		{
			logger.info(ex.getMessage() + "::" + arrQuery[i]);
		}
	}
	

	/**
	 * Checks whether a column is virtual column or not.
	 * @param rsColumnMetadata
	 * @return true if virtual column, false if not.
	 * @throws SQLException
	 */
	@Override
	protected boolean isVirtual(ResultSet rsColumnMetadata) throws SQLException{
		// Reads the virtual_column value selected by the column details query. Calling
		// equalsIgnoreCase on the constant makes a null value count as not virtual.
		return ("YES".equalsIgnoreCase(rsColumnMetadata.getString("virtual_column")));
	}
	
	@Override
	public void createSubMgmtSchemaTables (Connection conn) throws SQLException, 
		RepException 
	{
		// Runs mgmt_schema_sub.sql split on semicolons. Unlike createMgmtControlSchema, it creates
		// no triggers afterwards.
		String mgmtSchemaScriptFile = "/scripts/oracle/mgmt_schema_sub.sql";
		String mgmtSchemaDDLScript = "";
		// Read and execute DDL scripts
		try
		{
			mgmtSchemaDDLScript = Utility.readFileContents(PublisherUtil.class.getResourceAsStream(
					mgmtSchemaScriptFile));
		}
		catch (FileNotFoundException ex)
		{
			logger.severe(ex.getMessage());
		}
		catch (IOException ex)
		{
			logger.severe(ex.getMessage());
		}		
		try
		{		
			String[] arrQuery = mgmtSchemaDDLScript.split(";");
			for(String query: arrQuery){
				PublisherUtil.executeQuery(query, conn, true);
			}
		}
		catch (SQLException ex)
		{
			logger.info(ex.getMessage());
		}
	}

	@Override
	public void createSubControlSchemaFunctions(Connection connection, boolean isUpgrade)
			throws SQLException, RepException 
	{
		// Trigger creation is handed entirely to PublisherUtil, with isUpgrade passed through.
		PublisherUtil.createSubControlSchemaTriggers(connection, isUpgrade);
		
	}

	/**
	 * Check the value of replace null char parameter from server.conf
	 * if not defined then default value false.
	 * 
	 * @return replaceNullCharFlag
	 */
	static boolean readReplaceNullChar()
	{
		// Boolean.parseBoolean returns true only for the text true in any case, so an unset or
		// different value reads as false.
		return Boolean
				.parseBoolean(ServerConf
						.getProperty(ServerConfProperty.REPLACE_NULL_CHAR));
	}

	/**
	 * Read the value of null replacement char parameter from server.conf.
	 * 
	 * @return nullReplacementChar
	 */
	static String readNullReplacementChar()
	{
		// Returned exactly as configured, with no parsing.
		return ServerConf
				.getProperty(ServerConfProperty.NULL_REPLACEMENT_CHAR);
	}

	/**
	 * Check the value of escape tab delimiter parameter from server.conf
	 * if not defined then default value false.
	 * 
	 * @return escapeTabDelimiter
	 */
	static boolean readEscapeTabDelimiter()
	{
		// Uses the same parsing rule as readReplaceNullChar.
		return Boolean.parseBoolean(ServerConf
				.getProperty(ServerConfProperty.ESCAPE_TAB_DELIMITER));
	}
	
	// Recreates the control schema packages with the given version postfix.
	public void setPackageVersion(Connection connection, String versionPostfix)
			throws SQLException 
	{
		// The postfix is appended to 7.12.1 in the package version; for example, u gives 7.12.1u.
		createPackages(connection, versionPostfix);
	}
	
	@Override
	public String getPostInsertOrUpdateTriggerStmt(ITable table, char trigType)
	{
		// Builds the CREATE OR REPLACE TRIGGER text for an after-insert ('I') or after-update
		// trigger that copies each row into the table's shadow table. The INSERT lists
		// rrep_sync_id, rrep_is_lob_changed, rrep_operation_type and the captured columns, plus
		// the prefixed key columns for 'U'. The values are the next rrep_tx_seq number,
		// v_isLOBChanged, the operation letter, the :NEW. values and, for 'U', the :OLD. key
		// values.
		String[] colNames = {};

		List<String> colList = new ArrayList<String>();

		for (Column col : table.getColumns())
		{
			/*
			 * Raw binary and long columns are not captured by the trigger, so
			 * don't add them to the shadow table insert.
			 */
			if (!col.isRawBinary() && !col.isLong())
				colList.add(col.getName());
		}
		// Converting into the empty array makes toArray allocate a new array of the list's size.
		colNames = colList.toArray(colNames);

		// The identity keys are the key columns; their :OLD. form is used only in update triggers.
		Collection<String> primColsList = table.getIdentityKeys();
		String[] primCols = primColsList.toArray(new String[0]);

		String primColNameSeqPrefixOldRow = getColumnNameSequence(
				primCols, ":OLD.", table, false);

		// The local time with its zone, written into the trigger's header comment.
		String currentDateTime = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss z").format(Calendar
				.getInstance().getTime());

		StringBuilder triggerHeaderComment = new StringBuilder();

		triggerHeaderComment.append(
						"--------------------------------------------------------\n")
				.append(
						"--  GENERATED BY EnterpriseDB Replicator\n")
				.append("--  ")
				.append(currentDateTime)
				.append(" \n").append(
						"--  DON'T MAKE CHANGES IN THE CODE.\n").append(
						"--------------------------------------------------------\n\n");

		StringBuilder shadowTableQuery = new StringBuilder();

		// A child partition table writes into its parent's shadow table, so all partitions share
		// one shadow table.
		shadowTableQuery.append(" INSERT INTO ").append(
				pubDBCtrlSchemaQualifier).append(
				table.isChildPartitionTable() ? table
						.getParentPartitionTable().getShadowTableName()
						: table.getShadowTableName()).append(
				" \n (").append("rrep_sync_id").append(", ").
				append(
						"rrep_is_lob_changed").append(
						", ").append("rrep_operation_type").append(", ").
						append(getColumnNameSequence(
						colNames, "", table, false));
		if (trigType == 'U')
		{
			shadowTableQuery.append(", ");
			// prefix primary columns like col1,col2..
			shadowTableQuery.append(getColumnNameSequence(
							primCols, RepConstants.PRIMARY_KEY_PREFIX, table,
							false));
		}
		// Example: for an insert into a table with columns ID and NAME, neither case-sensitive,
		// the column list ends with id, name and the values end with 'I', :NEW.ID, :NEW.NAME.
		shadowTableQuery.append(") \n VALUES (").append(
				getSequenceNextValConstruct("rrep_tx_seq")).append(
				", ").append("v_isLOBChanged");

		// prefix new columns like :NEW.col1, :NEW.col2..
		String colNameSeqPrefixNewRow = getColumnNameSequence(
				colNames, ":NEW.", table, false);

		String piTriggerName = table.getInsertTriggerName();
		String puTriggerName = table.getUpdateTriggerName();

		StringBuilder triggerQuery = new StringBuilder();
		triggerQuery.append(" CREATE OR REPLACE TRIGGER ");
		// The trigger name and timing come from the table: 'I' selects the insert trigger, and
		// every other value selects the update trigger.
		if (trigType == 'I')
			triggerQuery.append(piTriggerName).append(
					" \n  AFTER INSERT ON ");
		else
			triggerQuery.append(puTriggerName).append(
					" \n  AFTER UPDATE ON ");

		// Each -- line of the header ends in a newline so it stays a comment inside the DDL.
		// v_isLOBChanged starts at 0, and the table's LOB check statement is placed before the
		// INSERT, which then stores the variable in rrep_is_lob_changed.
		triggerQuery.append(table.getFullName()).append(" \n")
				.append(triggerHeaderComment.toString()).append(
						" FOR EACH ROW ").append(" \n").append(" DECLARE ")
				.append("v_isLOBChanged").append(" NUMBER := 0; \n")
				.append("BEGIN \n").append(
						table.getShadowTableLOBCheckStatement());

		triggerQuery.append(shadowTableQuery.toString());
		if (trigType == 'I')
		{
			triggerQuery.append(", 'I', ");
		}
		else
			triggerQuery.append(", 'U', ");

		triggerQuery.append(colNameSeqPrefixNewRow);

		if (trigType == 'U')
		{
			triggerQuery.append(", ");
			triggerQuery.append(primColNameSeqPrefixOldRow);
		}
		triggerQuery.append("); \nEND; ");
		return triggerQuery.toString();
	}

	@Override
	public boolean dropCreateConstraint(Connection connection)
	{
		// Always throws; this operation is not supported for Oracle.
		throw new UnsupportedOperationException(Messages.getString("publisher.not_supported"));
	}

	
}
