/*
 * Sets up, upgrades and tears down replication on a SQL Server publication database. It installs
 * the package of stored procedures from classpath scripts and creates sequences, either native or
 * emulated with tables and procedures. It builds AFTER INSERT, UPDATE and DELETE triggers that
 * copy changed rows into shadow tables, copies table grants onto those shadow tables, and drives
 * the cleanup and transaction-set jobs through the installed procedures. Most steps branch on the
 * server's major version from JDBC metadata: 9 and above selects the sys catalog queries, and 11
 * and above selects NEXT VALUE FOR on native sequences instead of the nextval emulation. Several
 * steps call installed procedures by name, so they need the package that createPackages creates.
 * Public methods that take a database id open a publisher connection and close it themselves,
 * while the Connection overloads leave closing to the caller.
 */
package com.drararix.replication.backend.dao.publisher;

import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.backend.Utility;
import com.drararix.replication.backend.dao.connection.ConnectionManager;
import com.drararix.replication.backend.dao.connection.EDBConnection;
import com.drararix.replication.backend.dao.connection.IRREPConnection;
import com.drararix.replication.backend.dao.connection.RREPConnection;
import com.drararix.replication.backend.metadata.Column;
import com.drararix.replication.backend.metadata.Grant;
import com.drararix.replication.backend.metadata.ITable;
import com.drararix.replication.backend.metadata.Publication;
import com.drararix.replication.backend.upgrade.UpgradeController;
import com.drararix.replication.common.ConnectionFailureException;
import com.drararix.replication.common.Messages;
import com.drararix.replication.common.RepException;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Extends PublisherDAO; the fields publicationDBType and pubDBCtrlSchemaQualifier used throughout
 * are inherited, and only the constants below are declared here.
 */
public class SQLServerPublisherDAO extends PublisherDAO {

	/**
	 * Schemas that isAllowedSchema rejects, compared ignoring case, so the replicator's own
	 * control and scheduler schemas and the information_schema and sys catalogs are never reported
	 * as allowed.
	 */
	static final String[] XDB_SYSTEM_SCHEMAS = { "_edb_replicator_pub", "_edb_replicator_sub", "_edb_scheduler", "information_schema", "sys" };
	private static final Logger logger = Logger.getLogger(SQLServerPublisherDAO.class.getName());
	/**
	 * Control table names that isCandidatePublicationTable excludes from publishing; List.contains
	 * compares case-sensitively, so a name that differs from an entry only in case still counts as
	 * a candidate.
	 */
	private final static List repTableList = Arrays.asList(new String[] { "rrep_common_seq", "rrep_tx_seq", "rrep_txset_seq", "rrep_lock", "rrep_publication_tables", "rrep_tables",
			"rrep_publication_subscriptions", "rrep_txset_log", "rrep_txset", "rrep_mmr_pub_group", "rrep_mmr_txset", "rrep_properties", "rrep_txset_health", "rrep_tx_monitor" });
	/**
	 * Column metadata query for servers older than 2005, built on the legacy syscolumns and
	 * systypes views; its one parameter is an object name resolved by object_id, and rows come
	 * back in column id order. It has no is_computed column, which is why isVirtual returns false
	 * on those servers.
	 */
	private static final String QUERY_TABLE_COLUMN_DETAILS = "SELECT cols.name AS column_name, types.name AS data_type, "
			+ " cols.length AS data_length, cols.xprec AS data_precision," + "cols.scale As data_scale, "
			+ " case cols.isnullable WHEN 1 THEN 'YES' ELSE 'NO' END AS nullable, cols.column_id " + " FROM syscolumns cols LEFT OUTER JOIN sysproperties props "
			+ " ON (cols.id=props.id AND cols.colid=props.smallid),systypes types " + " WHERE cols.id= object_id(?) AND cols.xusertype=types.xusertype "
			+ " ORDER BY cols.colid";

	/**
	 * Same result shape on the sys catalog views for 2005 and later, with is_identity and
	 * is_computed added at the end; isVirtual reads is_computed by name, so those aliases must
	 * stay as written.
	 */
	private static final String QUERY_TABLE_COLUMN_DETAILS_2005 = "SELECT cols.name AS column_name, types.name As data_type, "
			+ " cols.max_length AS data_length, cols.precision AS data_precision, cols.scale As data_scale, "
			+ " CASE cols.is_nullable WHEN 1 THEN 'YES' ELSE 'NO' END AS nullable, cols.column_id, cols.is_identity, cols.is_computed " + " FROM sys.columns cols LEFT OUTER JOIN sys.extended_properties props "
			+ " ON (cols.object_id=props.major_id AND cols.column_id=props.minor_id),sys.types types " + " WHERE object_id= object_id(?) " + " AND cols.user_type_id=types.user_type_id ORDER BY cols.column_id";

	/**
	 * Every stored procedure and the one function that make up the installed package, 15 names in
	 * all. isPakageExist counts them, and the upgrade and cleanup paths drop each by name, using
	 * DROP FUNCTION only for getPackageVersionNumber. A name listed here that the script does not
	 * create makes isPakageExist return false.
	 */
	private static final String[] repPackageContents = { "CreateTxSet", "CreateUniTxSet", "CreateMultiTxSet", "GetNewTxsCount", "LoadPubTableList", "CreateTableLogTrigger", "JobCreateTxSet",
			"ConfigureCreateTxSetJob", "RemoveCreateTxSetJob", "JobCleanup", "CleanupShadowTables", "ConfigureCleanUpJob", "RemoveCleanupJob", "getPackageVersionNumber", "CreateTxSet_old" };
	private static final String[] XDB_CONTROL_SCHEMA_TRIGGERS = { "xdb_pub_database_trigger", "xdb_mmr_pub_group_trigger", "xdb_sub_servers_trigger", "xdb_pubtables_ignoredcols_trig",
			"xdb_publications_trigger", "xdb_publication_subscription_triggers", "xdb_public_filter_rule_trigger", "xdb_publication_filter_trigger", "xdb_pub_table_replog_trigger",
			"xdb_pub_replog_trigger", "xdb_conflicts_options_trigger", "xdb_conflicts_trigger", "xdb_cleanup_conf_trigger" };
	/**
	 * Parameter 1 takes the trigger name and parameter 2 the schema name; joining through
	 * sys.tables limits matches to triggers defined on tables in that schema.
	 */
	private static final String QUERY_IS_TRIGGER_DISABLED = "SELECT sys." + "triggers" + ".is_disabled FROM   sys.schemas  JOIN sys.tables ON sys.schemas.schema_id = sys.tables.schema_id"
	        + "         JOIN sys.triggers ON sys.tables.object_id = sys.triggers.parent_id WHERE  sys.triggers.name = ? and sys.schemas.name = ?";

	/**
	 * Passes SQLSERVER to the superclass as the database type for this DAO.
	 */
	protected SQLServerPublisherDAO() {
		super(RepConstants.DATABASE_TYPE.SQLSERVER);
	}

	/**
	 * Doubles single quotes so the value can be placed inside a T-SQL string literal.
	 */
	private static String escapeLiteral(String value) {
		// Example: it's becomes it''s, so the quote no longer ends the literal; null stays null
		// and other characters are untouched.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * create r-replication packages on publication database
	 * 
	 * @param connection
	 *            publication database connection
	 * @throws java.sql.SQLException
	 */
	@Override
	protected void createPackages(Connection connection, String... versionPostfix) throws SQLException {
		// The script is loaded from the classpath root; its routines are separated by the GO/
		// marker that the split below relies on.
		String pkgScriptFile = "/scripts/sqlserver/rrep_sqlserver.sql";
		String packageDDLScript = "";
		try {
			// A read failure is only logged, leaving packageDDLScript empty; the split and loop
			// below then still run over that empty text.
			packageDDLScript = Utility.readFileContents(SQLServerPublisherDAO.class.getResourceAsStream(pkgScriptFile));
			// For SQL Server 2012 or greater.
			if (isVersion2012OrGreater(connection)) {
				packageDDLScript = packageDDLScript.replaceAll("@@TX_MONITOR_ID_SEQ_CONSTRUCT@@", "SELECT @txMonitorID=NEXT VALUE FOR @CONTROL_SCHEMA.rrep_common_seq");
				packageDDLScript = packageDDLScript.replaceAll("@@CURR_TX_SET_ID_SEQ_CONSTRUCT@@", "SELECT @currentTxSetId=NEXT VALUE FOR @CONTROL_SCHEMA.rrep_txset_seq");
			} else {
				packageDDLScript = packageDDLScript.replaceAll("@@TX_MONITOR_ID_SEQ_CONSTRUCT@@",
						"exec @CONTROL_SCHEMA.nextval" + " " + "'@CONTROL_SCHEMA.rrep_common_seq',@txMonitorID output");
				packageDDLScript = packageDDLScript.replaceAll("@@CURR_TX_SET_ID_SEQ_CONSTRUCT@@",
						"exec @CONTROL_SCHEMA.nextval" + " " + "'@CONTROL_SCHEMA.rrep_txset_seq',@currentTxSetId output");
			}
			// Stamps the version string that getPackageVersionNumber reports;
			// checkPublicationPackageStatus compares installed packages against the same literal,
			// so the two must change together.
			packageDDLScript = packageDDLScript.replaceAll("@VERSION_NUMBER", "7.12.1");
			// @CONTROL_SCHEMA is replaced last because the constructs inserted above contain
			// @CONTROL_SCHEMA themselves; replacing it first would leave those occurrences in the
			// script. replaceAll reads its first argument as a regular expression, and these
			// placeholders contain no special characters.
			packageDDLScript = packageDDLScript.replaceAll("@CONTROL_SCHEMA", "_edb_replicator_pub");
		} catch (FileNotFoundException ex) {
			logger.severe(ex.getMessage());
		} catch (IOException ex) {
			logger.severe(ex.getMessage());
		}
		// Each chunk runs as its own batch, because T-SQL requires CREATE PROCEDURE and CREATE
		// FUNCTION to be the only statement in a batch; the first chunk that fails throws out of
		// the loop and leaves the later routines uncreated.
		String[] procs = packageDDLScript.split("GO/");
		for (int i = 0; i < procs.length; i++) {
			PublisherUtil.executeQuery(procs[i], connection, true);
		}
	}

	/**
	 * Return true if r-replication package is present on SQL Server database
	 * 
	 * @param dbConn
	 *            publication database connection
	 * @return true if r-replication package is present on SQL Server database,
	 *         false otherwise
	 */
	@Override
	protected boolean isPakageExist(Connection dbConn, String pkgName) throws SQLException, RepException {
		Statement st = null;
		ResultSet rs = null;

		// One COUNT over sysobjects of xtype P or FN covering every listed name. For names A and B
		// the list reads object_id(current_user + '.A'),object_id(current_user + '.B')), so each
		// name is resolved under the current user's schema only.
		StringBuilder query = new StringBuilder();
		query.append("select count(id) from sysobjects where (xtype = 'P' OR xtype = 'FN') and ");
		query.append(" id in (");
		for (int i = 0; i < repPackageContents.length; i++) {
			// The last element closes both its object_id call and the IN list, which is why it
			// ends with two parentheses while the others end with a comma.
			if (i == repPackageContents.length - 1) {
				query.append("object_id(current_user + '.").append(repPackageContents[i]).append("'))");
			} else {
				query.append("object_id(current_user + '.").append(repPackageContents[i]).append("'),");
			}
		}
		try {
			st = dbConn.createStatement();
			rs = st.executeQuery(query.toString());
			if (rs.next()) {
				// Only an exact count equal to repPackageContents.length counts as installed; 14
				// of 15 routines, or no row at all, gives false. The pkgName argument does not
				// enter the query.
				if (rs.getInt(1) == repPackageContents.length) {
					return true;
				}
			}
		} catch (SQLException sqle) {
			// Query failures surface as RepException with the publish_error key even though
			// SQLException is also declared.
			throw new RepException("publisher.publish_error", new Object[] { sqle.getMessage() });
		} finally {
			RREPConnection.closeResultSet(rs);
			RREPConnection.closeStatement(st);
		}
		return false;
	}

	/**
	 * Returns the version of the package installed on the publication database.
	 *
	 * @throws java.sql.SQLException
	 */
	public static String getPackageVersion(Connection pubDBConn, RepConstants.DATABASE_TYPE dbType, boolean ignoreException, boolean upgradeContext) throws SQLException {
		String pubDBCtrlSchemaQualifier = dbType.getPubDBCtrlSchemaQualifier();
		// In an upgrade context, or while UpgradeController reports a 5 to 6 upgrade, the
		// qualifier is cleared so getPackageVersionNumber is called without a schema prefix.
		if (upgradeContext || UpgradeController.upgrading5to6) {
			pubDBCtrlSchemaQualifier = "";
		}
		// JDBC escape syntax for a function call whose VARCHAR result is registered as parameter
		// 1; with an empty schema qualifier it reads {? = call <package
		// qualifier>getPackageVersionNumber()}.
		String queryTxSet = "{? = call " + pubDBCtrlSchemaQualifier + dbType.getPubDBCtrlPackageQualifier() + "getPackageVersionNumber" + "()}";
		String installedPackageVersion = null;
		CallableStatement cstPackageVersionNumber = null;
		try {
			cstPackageVersionNumber = pubDBConn.prepareCall(queryTxSet);
			cstPackageVersionNumber.registerOutParameter(1, java.sql.Types.VARCHAR);
			try {
				cstPackageVersionNumber.execute();
				installedPackageVersion = cstPackageVersionNumber.getString(1);
			} catch (SQLException sqle) {
				// SQLState 37000 together with exactly this message, compared ignoring case, marks
				// a package that has no version function, and the fixed marker build56 is
				// returned; checkPublicationPackageStatus then sees a version other than the
				// current one and upgrades. A differently worded server message falls through to
				// the next branch.
				if (sqle.getSQLState().equals("37000") && sqle.getMessage().equalsIgnoreCase("Could not find stored procedure 'getPackageVersionNumber'.")) {
					// Package without a version function
					installedPackageVersion = "build56";
				} else if (!ignoreException) {
					throw sqle;
				}
			}
			return installedPackageVersion;
		} catch (SQLException sqle) {
			// Catches failures from prepareCall and registerOutParameter as well as the rethrow
			// above; with ignoreException true the caller gets null instead of an exception.
			if (!ignoreException) {
				throw sqle;
			}
			return null;
		} finally {
			// Only the statement is closed; the connection stays with the caller.
			RREPConnection.closeStatement(cstPackageVersionNumber);
		}
	}

	/**
	 *
	 * @param ctrlDBConn
	 * @param pubDBConnList
	 * @throws java.lang.Exception
	 */
	@Override
	public void checkPublicationPackageStatus(Connection ctrlDBConn, ArrayList<Connection> pubDBConnList) throws Exception {

		// A missing driver class only trips an assertion; with assertions disabled the failure is
		// ignored here and the method continues.
		try {
			Class.forName(publicationDBType.getDriverClassName());
		} catch (ClassNotFoundException cnfe) {
			assert false : cnfe.getMessage();
		}
		Connection pubDBConn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		boolean pubDBConnDefaultAutoCommit = true;
		int dbMode = -1;
		StringBuilder query = new StringBuilder();
		try {
			RepConstants.DATABASE_TYPE ctrlDBType = ConnectionManager.getInstance().getCtrlDBType();
			// Whether the management table has a url_options column decides both the shape of the
			// listing query and whether column 7 is passed on as connection options below.
			boolean isUrlOptions = PublisherUtil.isColumnExist(ctrlDBConn, "_edb_replicator_pub", UpgradeController.convertXDBtoEREP("xdb_pub_database"), "url_options", ctrlDBType);
			query.append(constructPublicationDBConnInfoQuery(isUrlOptions, publicationDBType.getInt()));
			// Publication databases are listed only when the control database is Oracle or the
			// publication control schema already exists on the management server; otherwise the
			// method returns without upgrading anything.
			if (ctrlDBType == RepConstants.DATABASE_TYPE.ORACLE || PublisherUtil.isPubControlSchemaExistInMgmtSvr(ctrlDBConn)) {
				ps = ctrlDBConn.prepareStatement(query.toString());
				rs = ps.executeQuery();
				String pubDBIdentity = null;
				while (rs.next()) {
					// Column 1 holds a numeric database type code, mapped through getDatabaseType
					// to the type whose qualifiers are used below.
					dbMode = rs.getInt(1);
					long pubDBID = rs.getInt("pub_db_id");
					// UpgradeController's static fields carry results out of this DAO:
					// publicationDBFound here, and nodesFailed, nodesUpgraded,
					// upgradedControllerDBID and controllerDao below, for the upgrade driver to
					// read afterwards.
					UpgradeController.publicationDBFound = true;							
					try {
						
						RepConstants.DATABASE_TYPE dbType = RepConstants.DATABASE_TYPE.getDatabaseType(dbMode);
						// Create unique identity for publication database
						pubDBIdentity = rs.getString(2) + ":" + rs.getInt(3) + ":" + rs.getString(6);
						// Column 5 is stored encrypted and is decrypted with the configured method
						// before connecting.
						String password = DESDecrypter.getInstance(Utility.getPasswordEncryptionMethod()).decrypt(rs.getString(5));
						pubDBConn = ConnectionManager.getInstance()
						        .getDBConnection(rs.getString(2), String.valueOf(rs.getInt(3)), rs.getString(6), rs.getString(4), password, publicationDBType, false,
						                isUrlOptions ? rs.getString(7) : null)
						        .getConnection();
						// The connection goes into pubDBConnList rather than being closed, so the
						// caller owns closing it; it is added before any upgrade step, so
						// databases that later fail are in the list too.
						pubDBConnList.add(pubDBConn);
						String pubDBCtrlSchemaQualifier = dbType.getPubDBCtrlSchemaQualifier();
						if (UpgradeController.upgrading5to6) {
							// To support 5.x to 6.x upgrade
							pubDBCtrlSchemaQualifier = "";
						}
						Level currentLogLevel = null;
						try {
							// The root logger is set to INFO while this database is checked so
							// that the INFO progress messages below are emitted; the finally block
							// puts back the earlier level.
							currentLogLevel = Logger.getLogger("").getLevel();
							// Temporarily raise the root log level to INFO
							if (currentLogLevel != Level.INFO) {
								Logger.getLogger("").setLevel(Level.INFO);
							}
							// installed publication database package version
							String installedPackageVersion = getPackageVersion(pubDBConn, dbType, false, true);
							if (installedPackageVersion == null) {
								// Unable to determine the installed package version,
								// consider this an error condition rather than a silent skip,
								// so log this as a severe log and increment failed nodes count
								UpgradeController.nodesFailed++;
								logger.log(Level.SEVERE, "Not able to determine the control schema version for SQL Server Publication database id {0}.", pubDBID);
								// Move on to the next publication database in the result set.
								continue;
							}
							// Any installed version other than the current literal, including the
							// build56 marker, triggers an upgrade; the comparison ignores case.
							if (!installedPackageVersion.equalsIgnoreCase("7.12.1")) {
								try {
									// Drop the existing package procedures and functions before recreating them
									logger.log(Level.INFO, "Performing upgrade of Publication database {0} from version {1}...", new Object[]{pubDBIdentity, installedPackageVersion});
									// Each routine is dropped in its own try so one that is
									// already missing does not stop the others; the drops finish
									// before createPackages recreates the routines.
									for (String repPackageContent : repPackageContents) {
										try{
											if (repPackageContent.equalsIgnoreCase("getPackageVersionNumber")) {
												PublisherUtil.executeQuery("DROP FUNCTION " + repPackageContent, pubDBConn, true);
											} else {
												PublisherUtil.executeQuery("DROP PROCEDURE " + repPackageContent, pubDBConn, true);
											}
										}catch (SQLException ex) {
											logger.severe(ex.getMessage());
										}
										
									}
									// A SQL failure in createPackages counts the node as failed
									// but does not stop the loop over databases.
									createPackages(pubDBConn);
									UpgradeController.nodesUpgraded++;
									logger.info("Control schema changes applied.");
								} catch (SQLException ex) {
									UpgradeController.nodesFailed++;
									logger.log(Level.SEVERE, "Failed to apply control schema changes, Reason: {0}", ex.getMessage());
								}
							} else {
								// A database already at the current version is recorded only if
								// none was before, so upgradedControllerDBID keeps the first
								// up-to-date id and controllerDao points at this DAO.
								if (UpgradeController.upgradedControllerDBID == -1) {
									UpgradeController.upgradedControllerDBID = pubDBID;
									UpgradeController.controllerDao = this;
								}
							}
						} finally {
							if ((currentLogLevel != null) && (currentLogLevel != Level.INFO)) {
								Logger.getLogger("").setLevel(currentLogLevel);
							}
						}
					} catch (RepException | SQLException ex) {
						// Connection, decryption or version errors for one database are counted
						// and logged, and the loop continues with the next row.
						UpgradeController.nodesFailed++;
						logger.severe("Control schema upgrade process failed for Publication database " + pubDBIdentity + ". Reason: " + ex.getMessage());
					}
				}
			}
		} catch (Exception ex) {
			// Errors outside the per-row handling, such as the listing query failing, are logged
			// and rethrown; the statement and result set are closed, while connections already in
			// pubDBConnList stay open for the caller.
			logger.severe("Control schema upgrade process failed. Reason: " + ex.getMessage());
			throw ex;
		} finally {
			RREPConnection.closeStatement(ps);
			RREPConnection.closeResultSet(rs);
		}
	}

	/**
	 * Returns the first owner-qualified table from the foreign key query that is neither among
	 * tableNames nor in publishedTables, or null when every table found is covered. SQL errors are
	 * wrapped in RepException.
	 */
	@Override
	protected String parentChildDependencyCheck(String[][] tableNames, ArrayList<String> publishedTables, Connection dbConn) throws RepException {
		StringBuffer commaSepTableNames = new StringBuffer();
		for (int index = 0; index < tableNames.length; index++) {
			if (index > 0) {
				commaSepTableNames.append(",");
			}
			// Only column 0 of each tableNames row is used, expected as owner.table to match the
			// user_name(f.uid) + '.' + f.name expression; dbo.orders becomes 'dbo.orders', with
			// quotes doubled by escapeLiteral.
			commaSepTableNames.append("'").append(escapeLiteral(tableNames[index][0])).append("'");
		}

		StringBuffer parentTableQuery = new StringBuffer();
		// Returns object_name(p.parent_obj) for every object p of xtype F, that is the table that
		// owns each foreign key constraint, limited to constraints whose owner uid equals that of
		// a listed table; p and f share no other join condition.
		parentTableQuery.append("select distinct user_name(f.uid) +'.' +object_name(p.parent_obj)" + " from sysobjects p," + " sysobjects f where ").append(" user_name(f.uid) + '.'+ f.name")
		        .append(" in (").append(commaSepTableNames).append(") and ").append(" p.xtype = 'F' ")
		        .append(" and p.uid = f.uid ");

		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = dbConn.createStatement();
			rs = stmt.executeQuery(parentTableQuery.toString());
			String parentTableName = null;

			while (rs.next()) {
				parentTableName = rs.getString(1);
				boolean tableFound = false;
				for (int index = 0; index < tableNames.length; index++) {
					// Matching against tableNames ignores case, while publishedTables.contains
					// below is case-sensitive, so dbo.Orders in publishedTables does not cover a
					// result dbo.orders.
					if (parentTableName.equalsIgnoreCase(tableNames[index][0])) {
						tableFound = true;
						break;
					}
				}
				if ((publishedTables != null) && publishedTables.contains(parentTableName)) {
					tableFound = true;
				}
				if (!tableFound) {
					return parentTableName;
				}
			}
			return null;
		} catch (SQLException sqle) {
			throw new RepException(sqle);

		} finally {

			RREPConnection.closeResultSet(rs);
			RREPConnection.closeStatement(stmt);
		}
	}

	/**
	 * Joins names with a comma and a space. With a non-empty prefix each name goes through
	 * Column.getPrefixedName; without one, names that PublisherUtil treats as case-sensitive keep
	 * their case and the rest are lowercased, so ID and Name give "id, name" when neither is
	 * case-sensitive. quoteLiterals does not affect the output.
	 */
	@Override
	protected String getColumnNameSequence(String[] columnNames, String prefix, ITable table, boolean quoteLiterals) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < columnNames.length; i++) {
			if (i > 0) {
				sb.append(", ");
			}
			if ((prefix != null) && (prefix.length() > 0)) {
				sb.append(Column.getPrefixedName(prefix, columnNames[i], table));
			} else {
				if (PublisherUtil.isIdentifierCaseSensitive(columnNames[i], publicationDBType)) {
					sb.append(columnNames[i]);
				} else {
					sb.append(columnNames[i].toLowerCase());
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Builds T-SQL for three AFTER triggers on the table, for insert, update and delete, each
	 * writing shadow table rows tagged with a sync id from rrep_tx_seq and an operation code I, U
	 * or D; the triggers are then created through the CreateTableLogTrigger procedure.
	 */
	@Override
	protected void createShadowTableTriggers(ITable t, Connection connection, RepConstants.REPLICATION_GROUP repGroup, boolean acquireExclusiveLock, String txSequenceName) throws RepException {
		// Shadow tables are addressed through the current user's default schema; when
		// SCHEMA_NAME() cannot be read the name stays unqualified.
		String defualtSchemaQualifier = getCurrentUserDefaultSchema(connection);
		if (!defualtSchemaQualifier.equals("")) {
			defualtSchemaQualifier = defualtSchemaQualifier + ".";
		}

		String pubSchemaQualifier = "_edb_replicator_pub" + ".";
		String[] colNames = new String[0];
		List<String> _list = new ArrayList<String>();
		// Text, ntext, image, timestamp and other large or long columns are left out of logging;
		// getColumnVariableDeclaration applies the same test, and the two must agree because the
		// cursor's FETCH INTO list has to line up with the declared variables one for one.
		for (Column col : t.getColumns()) {
			// Trigger will not contain text, ntext, image and timestamp columns.
			if (col.isLargeObject() || col.isClob() || col.isLong() || col.getDataTypeString().equalsIgnoreCase("NTEXT") || col.getDataTypeString().equalsIgnoreCase("TEXT")
			        || col.getDataTypeString().equalsIgnoreCase("IMAGE") || col.getDataTypeString().equalsIgnoreCase("TIMESTAMP")) {
				continue;
			}
			_list.add(col.getName());
		}
		colNames = _list.toArray(colNames);
		// Identity key columns supply the key part of update rows and the whole of delete rows.
		String[] primCols = t.getIdentityKeys().toArray(new String[0]);
		String tableName = t.getFullName();
		// Timestamp for the generated banner placed in each trigger body, formatted in the JVM's
		// default time zone with the zone appended.
		String currentDateTime = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z")).format(Calendar.getInstance().getTime());
		StringBuffer triggerHeaderComment = new StringBuffer();
		triggerHeaderComment.append("--------------------------------------------------------\n").append("--  GENERATED BY EnterpriseDB Replicator\n").append("--  ").append(currentDateTime).append(" \n")
		        .append("--  DON'T MAKE CHANGES IN THE CODE.\n").append("--------------------------------------------------------\n\n");

		// Insert trigger body: a single INSERT ... SELECT from INSERTED, so all rows of a
		// multi-row insert share the one @syncid fetched per statement.
		StringBuffer shadowTableQuery = new StringBuffer();
		shadowTableQuery.append(" INSERT INTO ").append(defualtSchemaQualifier).append(t.getShadowTableName()).append(" \n (").append("rrep_sync_id").append(", ")
		        .append("rrep_operation_type").append(", ").append(getColumnNameSequence(colNames, "", t, false)).append(") \n").append("Select @syncid,'I', ")
		        .append(getColumnNameSequence(colNames, "", t, false)).append(" from INSERTED");

		// Update row: every logged column plus the key columns under PRIMARY_KEY_PREFIX, all
		// filled from the @ variables fetched from INSERTED; double quotes are stripped because
		// T-SQL variable names cannot be quoted identifiers.
		StringBuffer updateTrigShadowTableQuery = new StringBuffer();
		updateTrigShadowTableQuery.append(" INSERT INTO ").append(defualtSchemaQualifier).append(t.getShadowTableName()).append(" \n (").append("rrep_sync_id").append(", ")
		        .append("rrep_operation_type").append(", ").append(getColumnNameSequence(colNames, "", t, false)).append(", ")
		        .append(getColumnNameSequence(primCols, RepConstants.PRIMARY_KEY_PREFIX, t, false)).append(") \n").append("VALUES (@syncid,'U', ").append(getColumnNameSequence(colNames, "@", t, false).replaceAll("\"", ""))
		        .append(", ").append(getColumnNameSequence(primCols, "@", t, false).replaceAll("\"", "")).append(")\n");

		// Delete row: only the key columns, filled from the @ variables fetched from DELETED.
		StringBuffer delTriggerShadowTableQuery = new StringBuffer();
		delTriggerShadowTableQuery.append(" INSERT INTO ").append(defualtSchemaQualifier).append(t.getShadowTableName()).append(" \n (").append("rrep_sync_id").append(", ")
		        .append("rrep_operation_type").append(", ").append(getColumnNameSequence(primCols, "", t, false)).append(") \n").append("VALUES (@syncid,'D', ")
		        .append(getColumnNameSequence(primCols, "@", t, false).replaceAll("\"", "")).append(") ");

		// Create POST_INSERT_TRIGGER
		String piTriggerName = t.getInsertTriggerName();
		StringBuffer insTriggerQuery = new StringBuffer();
		insTriggerQuery.append(" CREATE TRIGGER ").append(piTriggerName).append(" \n").append(" ON ").append(tableName).append(" \n").append(" AFTER INSERT AS \n")
		        .append(triggerHeaderComment.toString()).append("DECLARE @syncid bigint \n").append("BEGIN \n");
		try {
			// The sync id source depends on version: a native NEXT VALUE FOR from 2012 on,
			// otherwise the nextval emulation procedure with an OUTPUT variable; both read
			// rrep_tx_seq in the publication control schema.
			if (isVersion2012OrGreater(connection)) {
				insTriggerQuery.append("SELECT ").append("@syncid=NEXT VALUE FOR ").append(pubSchemaQualifier + "rrep_tx_seq").append("\n");
			} else {
				// Versions older than SQL Server 2012
				insTriggerQuery.append("EXEC ").append(pubSchemaQualifier + "nextval")
				        .append(" ").append("'").append(pubSchemaQualifier + "rrep_tx_seq").append("'").append(",@syncid output \n");
			}
		} catch (SQLException sqle) {
			logger.log(Level.SEVERE, sqle.getMessage(), sqle);
			throw new RepException(sqle);
		}
		insTriggerQuery.append(shadowTableQuery.toString()).append(" \n" + "END; ");

		// Create POST_UPDATE_TRIGGER
		String puTriggerName = t.getUpdateTriggerName();
		StringBuffer updTriggerQuery = new StringBuffer();
		// Update trigger: declares one variable per logged column, opens a cursor over INSERTED
		// and loops while @@FETCH_STATUS is 0, so each updated row gets its own @syncid and shadow
		// row.
		updTriggerQuery.append(" CREATE TRIGGER ").append(puTriggerName).append("\n").append(" ON ").append(tableName).append("\n").append(" AFTER UPDATE AS \n")
		        .append(triggerHeaderComment.toString()).append(getColumnVariableDeclaration(t).replaceAll("\"", "")).append("DECLARE @syncid bigint \n").append("\nDECLARE TableCursor CURSOR FOR \n")
		        .append("(SELECT ").append(getColumnNameSequence(colNames, "", t, false)).append(" FROM INSERTED)" + " \n").append("\nOPEN TableCursor \n")
		        .append("\nFETCH NEXT FROM TableCursor \n").append("INTO ").append(getColumnNameSequence(colNames, "@", t, false).replaceAll("\"", "")).append("\n").append("\nWHILE @@FETCH_STATUS = 0 \n")
		        .append("BEGIN \n");
		try {
			if (isVersion2012OrGreater(connection)) {
				updTriggerQuery.append("SELECT ").append("@syncid=NEXT VALUE FOR ").append(pubSchemaQualifier + "rrep_tx_seq").append("\n");
			} else {
				updTriggerQuery.append("\nEXEC ").append(pubSchemaQualifier + "nextval")
				        .append(" ").append("'").append(pubSchemaQualifier + "rrep_tx_seq").append("'").append(",@syncid output \n").append("\n");
			}
		} catch (SQLException sqle) {
			logger.log(Level.SEVERE, sqle.getMessage(), sqle);
			throw new RepException(sqle);
		}

		// Add shadow table insert script
		updTriggerQuery.append(updateTrigShadowTableQuery.toString()).append("\nFETCH NEXT FROM TableCursor \n").append("INTO ")
		        .append(getColumnNameSequence(colNames, "@", t, false).replaceAll("\"", "")).append("\n").append("\nEND \n").append("\nCLOSE TableCursor \n").append("DEALLOCATE TableCursor \n");

		// Create POST_DELETE_TRIGGER
		String pdTriggerName = t.getDeleteTriggerName();
		StringBuffer delTriggerQuery = new StringBuffer();

		// Delete trigger follows the update trigger over DELETED; the cursor fetches every logged
		// column although only the key variables are written.
		delTriggerQuery.append(" CREATE TRIGGER ").append(pdTriggerName).append("\n").append(" ON ").append(tableName).append("\n").append(" AFTER DELETE AS \n")
		        .append(triggerHeaderComment.toString()).append("\n").append(getColumnVariableDeclaration(t).replaceAll("\"", "")).append("DECLARE @syncid bigint \n")
		        .append("\nDECLARE TableCursor CURSOR FOR \n").append("(SELECT ").append(getColumnNameSequence(colNames, "", t, false)).append(" FROM DELETED)" + " \n")
		        .append("\nOPEN TableCursor \n").append("\nFETCH NEXT FROM TableCursor \n").append("INTO ").append(getColumnNameSequence(colNames, "@", t, false).replaceAll("\"", "")).append("\n")
		        .append("\nWHILE @@FETCH_STATUS = 0 \n").append("BEGIN \n");

		try {
			if (isVersion2012OrGreater(connection)) {
				delTriggerQuery.append("SELECT ").append("@syncid=NEXT VALUE FOR ").append(pubSchemaQualifier + "rrep_tx_seq").append("\n");
			} else {
				delTriggerQuery.append("\nEXEC ").append(pubSchemaQualifier + "nextval")
				        .append(" ").append("'").append(pubSchemaQualifier + "rrep_tx_seq").append("'").append(",@syncid output \n");
			}
		} catch (SQLException sqle) {
			logger.log(Level.SEVERE, sqle.getMessage(), sqle);
			throw new RepException(sqle);
		}

		// Add shadow table insert script
		delTriggerQuery.append("\n").append(delTriggerShadowTableQuery.toString()).append("\n").append("\nFETCH NEXT FROM TableCursor \n").append("INTO ")
		        .append(getColumnNameSequence(colNames, "@", t, false).replaceAll("\"", "")).append("\n").append("\nEND \n").append("\nCLOSE TableCursor \n").append("DEALLOCATE TableCursor \n");

		// Create the triggers through the CreateTableLogTrigger stored procedure.
		// Triggers are created disabled only when an exclusive lock is acquired outside an offline snapshot.
		boolean disableTriggerFlag = true;
		// Triggers are created disabled only when an exclusive lock was requested and the snapshot
		// is not offline; acquireExclusiveLock true with an offline snapshot still gives enabled
		// triggers.
		if (!acquireExclusiveLock || isOfflineSnapshot()) {
			disableTriggerFlag = false;
		}
		try {
			// The triggers are created one at a time, insert, update, delete; a failure on the
			// second or third leaves the earlier ones in place, and every failure becomes a
			// RepException.
			if (!createTableLogTrigger(tableName, piTriggerName, insTriggerQuery.toString(), disableTriggerFlag, connection)) {
				throw new RepException("publisher.trigger_creation_timeout", null);
			}
		} catch (SQLException sqle) {
			logger.log(Level.SEVERE, sqle.getMessage(), sqle);
			throw new RepException(sqle);
		}
		try {
			if (!createTableLogTrigger(tableName, puTriggerName, updTriggerQuery.toString(), disableTriggerFlag, connection)) {
				throw new RepException("publisher.trigger_creation_timeout", null);
			}
		} catch (SQLException sqle) {
			logger.log(Level.SEVERE, sqle.getMessage(), sqle);
			throw new RepException(sqle);
		}
		try {
			if (!createTableLogTrigger(tableName, pdTriggerName, delTriggerQuery.toString(), disableTriggerFlag, connection)) {
				throw new RepException("publisher.trigger_creation_timeout", null);
			}
		} catch (SQLException sqle) {
			logger.log(Level.SEVERE, sqle.getMessage(), sqle);
			throw new RepException(sqle);
		}
	}

	/**
	 * Returns true only when a matching trigger exists with is_disabled 1, so an unknown trigger
	 * or schema returns false. Failures while executing become RepException, while a failure
	 * preparing the statement propagates as SQLException.
	 */
	@Override
	protected boolean isTriggerDisabled(Connection dbConn, String triggerName, String schema) throws SQLException, RepException {
		try (PreparedStatement st = dbConn.prepareStatement(QUERY_IS_TRIGGER_DISABLED)) {
			st.setString(1, triggerName);
			st.setString(2, schema);
			try (ResultSet rs = st.executeQuery()) {
				if (rs.next() && rs.getInt(1) == 1) { // 1 for disabled
					return true;
				}
			} catch (SQLException sqle) {
				throw new RepException("publisher.publish_error", new Object[] { sqle.getMessage() });
			}
		}
		return false;
	}
	
	private String getColumnVariableDeclaration(ITable t) {
		StringBuffer sb = new StringBuffer();
		for (Column col : t.getColumns()) {
			// Trigger will not contain text, ntext, image and timestamp columns.
			if (col.isLargeObject() || col.isClob() || col.isLong() || col.getDataTypeString().equalsIgnoreCase("NTEXT") || col.getDataTypeString().equalsIgnoreCase("TEXT")
			        || col.getDataTypeString().equalsIgnoreCase("IMAGE") || col.getDataTypeString().equalsIgnoreCase("TIMESTAMP")) {
				continue;
			}
			sb.append("DECLARE ")
			        .append(Utility.truncateToDBIdentifierLength("@" + col.getName(), t.parentDBType(), t.getColumnID(col.getName()), 3))
			        .append(getColumnLine(col)).append("\n");
		}
		return sb.toString();
	}

	/**
	 * Returns the type text for a DECLARE. Types in the first list are emitted bare, as " int";
	 * char, binary, varchar and the like add a positive length, so varchar of length 50 gives "
	 * varchar(50)"; numeric and decimal add a positive precision and scale, so 10 and 2 give "
	 * decimal(10,2)" and 10 and 0 give " decimal(10)". A type in neither group yields an empty
	 * string.
	 */
	private String getColumnLine(Column column) {
		String str = "";
		String columnDataTypeString = column.getDataTypeString();
		if (!columnDataTypeString.equalsIgnoreCase("bigint") && !columnDataTypeString.equalsIgnoreCase("bit") && !columnDataTypeString.equalsIgnoreCase("date")
		        && !columnDataTypeString.equalsIgnoreCase("datetime") && !columnDataTypeString.equalsIgnoreCase("float") && !columnDataTypeString.equalsIgnoreCase("geography")
		        && !columnDataTypeString.equalsIgnoreCase("geometry") && !columnDataTypeString.equalsIgnoreCase("hierarchyid") && !columnDataTypeString.equalsIgnoreCase("image")
		        && !columnDataTypeString.equalsIgnoreCase("int") && !columnDataTypeString.equalsIgnoreCase("integer") && !columnDataTypeString.equalsIgnoreCase("money")
		        && !columnDataTypeString.equalsIgnoreCase("ntext") && !columnDataTypeString.equalsIgnoreCase("real") && !columnDataTypeString.equalsIgnoreCase("smalldatetime")
		        && !columnDataTypeString.equalsIgnoreCase("smallint") && !columnDataTypeString.equalsIgnoreCase("smallmoney") && !columnDataTypeString.equalsIgnoreCase("sql_variant")
		        && !columnDataTypeString.equalsIgnoreCase("text") && !columnDataTypeString.equalsIgnoreCase("tinyint") && !columnDataTypeString.equalsIgnoreCase("uniqueidentifier")
		        && !columnDataTypeString.equalsIgnoreCase("timestamp") && !columnDataTypeString.equalsIgnoreCase("xml") && !columnDataTypeString.equalsIgnoreCase("datetime2")) {
			if (columnDataTypeString.equalsIgnoreCase("char") || columnDataTypeString.equalsIgnoreCase("binary") || columnDataTypeString.equalsIgnoreCase("datetimeoffset")
			        || columnDataTypeString.equalsIgnoreCase("time") || columnDataTypeString.equalsIgnoreCase("nvarchar") || columnDataTypeString.equalsIgnoreCase("nchar")
			        || columnDataTypeString.equalsIgnoreCase("varbinary") || columnDataTypeString.equalsIgnoreCase("varchar")) {
				str += " " + columnDataTypeString;
				// A length of 0 or less emits the bare type name without parentheses.
				if (column.getLength() > 0) {
					str += "(" + column.getLength() + ")";
				}
			} else if (columnDataTypeString.equalsIgnoreCase("numeric") || columnDataTypeString.equalsIgnoreCase("decimal")) {
				str += " " + columnDataTypeString;
				if (column.getPrecision() > 0) {
					str += "(" + column.getPrecision();
					if (column.getScale() > 0) {
						str += "," + column.getScale();
					}
					str += ")";
				}
			}
		} else {
			str += " " + columnDataTypeString;
		}
		return str;
	}

	/**
	 * Returns the schema from SCHEMA_NAME(), or an empty string when the query fails or returns no
	 * row; failures are logged at WARNING and not rethrown.
	 */
	private String getCurrentUserDefaultSchema(Connection conn) {
		String schemaName = "";
		try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery("select SCHEMA_NAME()")) {
			if (rs.next()) {
				schemaName = rs.getString(1);
			}
		} catch (SQLException ex) {
			logger.log(Level.WARNING, ex.getMessage());
		}
		return schemaName;
	}

	/**
	 * Calls the CreateTableLogTrigger procedure installed by createPackages, unqualified, so it
	 * resolves through the connection's default schema. Argument 4 is Y to create the trigger
	 * disabled and N otherwise; argument 5 is always Y.
	 */
	protected boolean createTableLogTrigger(String tableName, String triggerName, String triggerBody, boolean disableTrigger, Connection conn) throws SQLException {
		CallableStatement cstTableLogTrigger = null;
		String queryTxSet = "{call " + "CreateTableLogTrigger" + "(?, ?, ?, ?, ?)" + "}";
		try {
			cstTableLogTrigger = conn.prepareCall(queryTxSet);
			// create the table log trigger based on template
			cstTableLogTrigger.setString(1, tableName);
			cstTableLogTrigger.setString(2, triggerName);
			cstTableLogTrigger.setString(3, triggerBody);
			if (disableTrigger) {
				cstTableLogTrigger.setString(4, "Y");
			} else {
				cstTableLogTrigger.setString(4, "N");
			}
			cstTableLogTrigger.setString(5, "Y");
			cstTableLogTrigger.execute();
			// Returns true whenever the call completes; every failure, checked or not, is rethrown
			// as a plain SQLException carrying only the message, so callers see neither the
			// original error code nor the cause.
			return true;
		} catch (Exception e) {
			throw new SQLException(e.getMessage());
		} finally {
			if (cstTableLogTrigger != null) {
				cstTableLogTrigger.close();
			}
		}
	}

	/**
	 * Chooses the sys catalog query from 2005 on and the legacy one before, binding schema.table
	 * as the object_id argument, so dbo and orders bind dbo.orders. The caller executes and closes
	 * the returned statement.
	 */
	@Override
	protected PreparedStatement createTableColumnDetailsStatement(Connection connection, String schemaName, String tableName) throws SQLException {
		PreparedStatement ps = null;
		if (isVersion2005OrGreater(connection)) {
			ps = connection.prepareStatement(QUERY_TABLE_COLUMN_DETAILS_2005);
		} else {
			ps = connection.prepareStatement(QUERY_TABLE_COLUMN_DETAILS);
		}
		ps.setString(1, schemaName + "." + tableName);
		return ps;
	}

	/**
	 * Checks whether dropping tablesToRemove would leave a foreign key table outside the
	 * publication. The query covers the published tables that stay; the first result that is being
	 * removed, or that is not published at all, is returned, and null means no conflict.
	 */
	@Override
	protected String dropTimeParentChildDependencyCheck(ArrayList<String> publishedTables, List<String> tablesToRemove, Connection dbConn) throws RepException {
		StringBuffer commaSepTableNames = new StringBuffer();
		int index = 0;
		for (String publishedTable : publishedTables) {
			// Published a, b and c with b removed give the list 'a','c'; index counts only kept
			// tables, so commas fall between them.
			if (tablesToRemove.contains(publishedTable)) {
				continue;
			}
			if (++index > 1) {
				commaSepTableNames.append(",");
			}
			commaSepTableNames.append("'").append(escapeLiteral(publishedTable)).append("'");
		}

		StringBuffer parentTableQuery = new StringBuffer();
		parentTableQuery.append("select distinct user_name(f.uid) +'.' +object_name(p.parent_obj)" + " from sysobjects p," + " sysobjects f where ").append(" user_name(f.uid) + '.'+ f.name")
		        .append(" in (").append(commaSepTableNames).append(") and ").append(" p.xtype = 'F' ")
		        .append(" and p.uid = f.uid ");

		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = dbConn.createStatement();
			rs = stmt.executeQuery(parentTableQuery.toString());
			String parentTableName = null;

			while (rs.next()) {
				parentTableName = rs.getString(1);
				boolean tableFound = false;
				// A parent table that is going to be removed is a dependency conflict
				for (String tableToRemove : tablesToRemove) {
					if (parentTableName.equalsIgnoreCase(tableToRemove)) {
						return parentTableName;
					}
				}
				if ((publishedTables != null) && publishedTables.contains(parentTableName)) {
					tableFound = true;
				}
				if (!tableFound) {
					return parentTableName;
				}
			}
			return null;
		} catch (SQLException sqle) {
			throw new RepException(sqle);

		} finally {

			RREPConnection.closeResultSet(rs);
			RREPConnection.closeStatement(stmt);
		}
	}

	/**
	 * Configure Create TX Set for given xdb_pub_database id
	 * 
	 * @throws java.sql.SQLException
	 * @throws com.drararix.replication.common.RepException
	 */
	@Override
	public boolean configureCreateTxSetJob(Long pubDBId) throws SQLException, RepException {
		Connection conn = null;
		try {
			conn = ConnectionManager.getInstance().getPublisherConnection(pubDBId, publicationDBType).getConnection();
			return configureCreateTxSetJob(conn);
		} catch (SQLException sqle) {
			throw new RepException("general.error", new Object[] { sqle.getMessage() });
		} finally {
			RREPConnection.closeConnection(conn);
		}
	}

	/**
	 * Configures the job for r-replication create transaction set.
	 * 
	 * @param conn
	 * @throws java.sql.SQLException
	 */
	protected boolean configureCreateTxSetJob(Connection conn) throws SQLException, RepException {
		// Calls ConfigureCreateTxSetJob with no arguments; it returns true on success and turns
		// any SQL error into RepException, so false is never returned. The caller keeps the
		// connection.
		CallableStatement cstCreateTxSetJob = null;
		String queryCreateTxSetJob = "{call " + "ConfigureCreateTxSetJob" + "()}";
		try {
			cstCreateTxSetJob = conn.prepareCall(queryCreateTxSetJob);
			cstCreateTxSetJob.execute();
			return true;
		} catch (SQLException sqle) {
			throw new RepException("general.error", new Object[] { sqle.getMessage() });
		} finally {
			RREPConnection.closeStatement(cstCreateTxSetJob);
		}
	}

	/**
	 * Remove Create TX Set for given xdb_pub_database id
	 * 
	 * @throws java.sql.SQLException
	 * @throws com.drararix.replication.common.RepException
	 */
	@Override
	public boolean removeCreateTxSetJob(Long pubDBId) throws SQLException, RepException {
		// Connection wrapper matching configureCreateTxSetJob(Long): opens, delegates and closes
		// the connection in every case.
		Connection conn = null;
		try {
			conn = ConnectionManager.getInstance().getPublisherConnection(pubDBId, publicationDBType).getConnection();
			return removeCreateTxSetJob(conn);
		} catch (SQLException sqle) {
			throw new RepException("general.error", new Object[] { sqle.getMessage() });
		} finally {
			RREPConnection.closeConnection(conn);
		}
	}

	/**
	 * Calls RemoveCreateTxSetJob with no arguments; returns true or throws RepException, and the
	 * connection stays open.
	 */
	protected boolean removeCreateTxSetJob(Connection conn) throws SQLException, RepException {
		CallableStatement cstCreateTxSetJob = null;
		String queryCreateTxSetJob = "{call " + "RemoveCreateTxSetJob" + "()}";
		try {
			cstCreateTxSetJob = conn.prepareCall(queryCreateTxSetJob);
			cstCreateTxSetJob.execute();
			return true;
		} catch (SQLException sqle) {
			throw new RepException("general.error", new Object[] { sqle.getMessage() });
		} finally {
			RREPConnection.closeStatement(cstCreateTxSetJob);
		}
	}

	/**
	 * Creates an emulated sequence on servers older than 2012 by calling sp_createsequence; only
	 * the name reaches the statement, so incrementBy and cache have no effect. Name s gives EXEC
	 * <qualifier>sp_createsequence 's'.
	 */
	@Override
	protected String constructSequenceExpr(String sequenceName, int incrementBy, int cache) {
		StringBuilder sequenceDDL = new StringBuilder();
		// Sequence emulation for versions older than SQL Server 2012.
		sequenceDDL.append("EXEC ").append(pubDBCtrlSchemaQualifier + "sp_createsequence").append(" '").append(sequenceName).append("'");
		return sequenceDDL.toString();
	}

	/**
	 * Native sequence DDL; s with 1 and 20 gives CREATE SEQUENCE s START WITH 1 INCREMENT BY 1
	 * CACHE 20.
	 */
	protected String constructSequenceExpr2012(String sequenceName, int incrementBy, int cache) {
		StringBuilder sequenceDDL = new StringBuilder();
		sequenceDDL.append(" CREATE SEQUENCE ").append(sequenceName).append(" START WITH 1 ").append(" INCREMENT BY ").append(incrementBy).append(" CACHE ").append(cache);
		return sequenceDDL.toString();
	}

	@Override
	protected String[] constructMTKCmdLineArgs(RepConstants.DATABASE_TYPE srcDBType, RepConstants.DATABASE_TYPE targetDBType, String srcDBUser, String targetDBUser, String mtkVerboseOption, String propFilePath,
	        String commaSepSourceTable, String srcSchema, String mtkStatsFileName, String[] mtkOpt, String propColFilterFilePath, RepConstants.MIGRATION_TYPE migrationType, RepConstants.REPLICATION_GROUP repGroup,
	        boolean walMode, boolean addTableInPublicationContext, boolean ctrlSchemaContext, boolean srcDBEDBRedwoodMode, boolean targetDBEDBRedwoodMode, String customColumnMapping) {
		// Delegates to PublisherUtil.constructMTKCmdLineArgsSQL, adding this DAO's null-character
		// replacement and tab escaping settings; srcDBUser, targetDBUser, walMode and
		// addTableInPublicationContext are not forwarded, and a literal false fills one flag
		// position.
		return PublisherUtil.constructMTKCmdLineArgsSQL(srcDBType, targetDBType, mtkVerboseOption, propFilePath, commaSepSourceTable, srcSchema, mtkStatsFileName, mtkOpt, propColFilterFilePath,
		        isFlagReplaceNullChar(), getNullReplacementChar(), isEscapeTabDelimiter(), migrationType, repGroup, false, ctrlSchemaContext, srcDBEDBRedwoodMode, targetDBEDBRedwoodMode,
		        customColumnMapping);
	}

	@Override
	protected void cleanupPubDBControlSchema(Long pubDBId) throws RepException {
		Connection conn = null;
		try {
			conn = ConnectionManager.getInstance().getPublisherConnection(pubDBId).getConnection();
			try {
				// A null or closed connection, or an error while checking it, is reported as
				// ConnectionFailureException before any drop is attempted.
				if ((conn == null) || conn.isClosed()) {
					RepException ex = new ConnectionFailureException("Target database connection failed");
					throw ex;
				}
			} catch (SQLException sqlex) {
				RepException ex = new ConnectionFailureException(sqlex);
				throw ex;
			}

			// The cleanup job is removed only when the package exists and the server is older than
			// 2005; removeCleanupJob opens its own connection and reports failure by returning
			// false, which is not checked here.
			if (isPakageExist(conn, null)) {
				if (!isVersion2005OrGreater(conn)) {
					// Remove SQL Server Cleanup Job
					removeCleanupJob(pubDBId, RepConstants.REPLICATION_GROUP.SMR);
				}
			}
			// Runs whether or not the package exists; each drop inside logs its own failure.
			removeCtrlSchemaInPubDB(conn);
		} catch (SQLException sqle) {
			throw new RepException("publisher.control_schema_cleanup_failed", new Object[] { sqle.getMessage() });
		} finally {
			RREPConnection.closeConnection(conn);
		}
	}

	/**
	 * @throws java.sql.SQLException
	 */
	protected boolean configureCleanupJob(Connection conn, PublicationServerPreference publisherPreference) throws SQLException, RepException {
		// Calls ConfigureCleanUpJob with an interval type code, an interval value and a day code.
		CallableStatement cstCleanupJob = null;
		String queryCleanupJob = "{call " + "ConfigureCleanUpJob" + "(?, ?,?)" + "}";
		try {
			cstCleanupJob = conn.prepareCall(queryCleanupJob);
			long jobInterval = 0;
			String jobIntervalType = "";
			int recurrenceTime = publisherPreference.getTime();
			int recurrenceDay = PublicationServerPreference.getSQLSeverCodeofDays(publisherPreference.getDayOfWeek());
			// Minutely and hourly schedules pass the count as is; daily and weekday schedules pass
			// the hour as an HHMMSS number. Hour 9 builds 090000, parsed to 90000; hour 14 builds
			// 140000.
			switch (publisherPreference.getScheduleType()) {
				case MINUTELY:
					jobIntervalType = "M";
					jobInterval = recurrenceTime;
					break;
				case HOURLY:
					jobIntervalType = "H";
					jobInterval = recurrenceTime;
					break;
				case DAILY:
					jobIntervalType = "D";
					jobInterval = Long.valueOf(recurrenceTime < 10 ? ("0" + recurrenceTime + "0000") : (recurrenceTime + "0000"));
					break;
				case WEEKDAY:
					jobIntervalType = "W";
					jobInterval = Long.valueOf(recurrenceTime < 10 ? ("0" + recurrenceTime + "0000") : (recurrenceTime + "0000"));
					break;
				case CRON_EXPRESSION:
					// Cron schedules are rejected before the call; the finally block still closes
					// the statement.
					throw new RepException(Messages.getString("cron_expression_not_supported"));
				// Any other schedule type leaves the type code empty and the interval 0.
				default:
					break;
			}
			cstCleanupJob.setString(1, jobIntervalType);
			cstCleanupJob.setLong(2, jobInterval);
			// The day code from getSQLSeverCodeofDays is passed for every schedule type, not only
			// weekly ones.
			cstCleanupJob.setInt(3, recurrenceDay);
			cstCleanupJob.execute();
			return true;
		} catch (SQLException sqle) {
			throw new RepException("general.error", new Object[] { sqle.getMessage() });
		} finally {
			RREPConnection.closeStatement(cstCleanupJob);
		}
	}

	/**
	 * 
	 * @param pubDBId
	 * @return
	 * @throws com.drararix.replication.common.RepException
	 */
	@Override
	public boolean configureCleanupJob(Long pubDBId, PublicationServerPreference publisherPreference, RepConstants.REPLICATION_GROUP repGroup) throws RepException {
		Connection conn = null;
		try {
			// Connection wrapper for the Connection overload; repGroup does not affect the call.
			conn = ConnectionManager.getInstance().getPublisherConnection(pubDBId, publicationDBType).getConnection();
			return configureCleanupJob(conn, publisherPreference);
		} catch (SQLException sqle) {
			throw new RepException("general.error", new Object[] { sqle.getMessage() });
		} finally {
			RREPConnection.closeConnection(conn);
		}
	}

	/**
	 *
	 * @param pubDBId
	 * @return
	 * @throws com.drararix.replication.common.RepException
	 */
	@Override
	public PublicationServerPreference getCleanupJobConfiguration(Long pubDBId) throws RepException {
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		// Reads the schedule of the agent job named rrep_cleanup_job_ followed by the current
		// database name, from the msdb job tables.
		String queryGetCleanupJobInterval = "select j.name,freq_type,freq_interval,freq_subday_type,freq_subday_interval,active_start_time "
				+ "from msdb.dbo.sysjobschedules s ,msdb.dbo.sysjobs j, msdb.dbo.sysschedules ss where j.name = " + "('" + "rrep_cleanup_job_"
				+ "'+DB_NAME()) and j.job_id = s.job_id and ss.schedule_id = s.schedule_id";
		RepConstants.JOB_CLEANUP scheduleType = null;
		String recurrenceDay = null;
		int recurrenceTime = -1;
		try {
			conn = ConnectionManager.getInstance().getPublisherConnection(pubDBId, publicationDBType).getConnection();
			stmt = conn.createStatement();
			rs = stmt.executeQuery(queryGetCleanupJobInterval);
			// When no job row exists the result has a null type and day and a time of -1.
			if (rs.next()) {
				// freq_type 4 maps to HOURLY, MINUTELY or DAILY for freq_subday_type 8, 4 or 1,
				// with freq_subday_interval as the count for the first two; any other subday type
				// leaves the type null.
				switch (rs.getInt("freq_type")) {
					case 4:
						if (rs.getInt("freq_subday_type") == 8) {
							scheduleType = RepConstants.JOB_CLEANUP.HOURLY;
							recurrenceTime = rs.getInt("freq_subday_interval");
						} else if (rs.getInt("freq_subday_type") == 4) {
							scheduleType = RepConstants.JOB_CLEANUP.MINUTELY;
							recurrenceTime = rs.getInt("freq_subday_interval");
						} else if (rs.getInt("freq_subday_type") == 1) {
							scheduleType = RepConstants.JOB_CLEANUP.DAILY;
							// active_start_time holds HHMMSS as an integer, so its leading one or
							// two digits are the hour: 90000 has five digits and gives 9, 140000
							// has six and gives 14, and 0 gives 0. This inverts the encoding in
							// configureCleanupJob.
							String tmp = String.valueOf(rs.getInt("active_start_time"));
							if (tmp.length() == 6)
								tmp = tmp.substring(0, 2);
							else
								tmp = tmp.substring(0, 1);
							recurrenceTime = Integer.valueOf(tmp);
						}
						break;
					// freq_type 8 maps to WEEKDAY with the same hour decoding; freq_interval is a
					// one-bit day mask mapped to day numbers 1 to 7, so 16 gives day 5. A mask
					// with several bits set matches no case and leaves the day null.
					case 8:
						RepConstants.JOB_CLEANUP cleanup = RepConstants.JOB_CLEANUP.DAILY;
						scheduleType = RepConstants.JOB_CLEANUP.WEEKDAY;
						String tmp = String.valueOf(rs.getInt("active_start_time"));
						if (tmp.length() == 6)
							tmp = tmp.substring(0, 2);
						else
							tmp = tmp.substring(0, 1);
						recurrenceTime = Integer.valueOf(tmp);
						switch (rs.getInt("freq_interval")) {
							case 1:
								recurrenceDay = PublicationServerPreference.getDayOfWeek(1);
								break;
							case 2:
								recurrenceDay = PublicationServerPreference.getDayOfWeek(2);
								break;
							case 4:
								recurrenceDay = PublicationServerPreference.getDayOfWeek(3);
								break;
							case 8:
								recurrenceDay = PublicationServerPreference.getDayOfWeek(4);
								break;
							case 16:
								recurrenceDay = PublicationServerPreference.getDayOfWeek(5);
								break;
							case 32:
								recurrenceDay = PublicationServerPreference.getDayOfWeek(6);
								break;
							case 64:
								recurrenceDay = PublicationServerPreference.getDayOfWeek(7);
								break;
						}
						break;
				}
			}
			// The fourth constructor argument is passed as null.
			return new PublicationServerPreference(scheduleType, recurrenceDay, recurrenceTime, null);
		} catch (SQLException sqle) {
			logger.log(Level.SEVERE, sqle.getMessage(), sqle);
			throw new RepException("general.error", new Object[] { sqle.getMessage() });
		} finally {
			RREPConnection.closeResultSet(rs);
			RREPConnection.closeStatement(stmt);
			RREPConnection.closeConnection(conn);
		}
	}

	@Override
	protected boolean isCtrlSchemaInPubDBEmpty(Connection pubDBConn) throws SQLException {

		// Object type codes for table, sequence and procedure come from SCHEMA_OBJECT_TYPE for SQL
		// Server and feed checkObjectInPubDB.
		String tableIdentifier = RepConstants.SCHEMA_OBJECT_TYPE.TABLE.getIdentifier(RepConstants.DATABASE_TYPE.SQLSERVER);
		String sequenceIdentifier = RepConstants.SCHEMA_OBJECT_TYPE.SEQUENCE.getIdentifier(RepConstants.DATABASE_TYPE.SQLSERVER);
		String storedProcIdentifier = RepConstants.SCHEMA_OBJECT_TYPE.PROCEDURE.getIdentifier(RepConstants.DATABASE_TYPE.SQLSERVER);

		// True only when none of the listed objects exists in the publication control schema: the
		// three sequences as native sequences from 2012 on, or as tables plus the three emulation
		// procedures before, and five control tables either way. The checks stop at the first
		// object found.
		return ((isVersion2012OrGreater(pubDBConn)) ? (!checkObjectInPubDB(pubDBConn, sequenceIdentifier, "rrep_common_seq") && !checkObjectInPubDB(pubDBConn, sequenceIdentifier, "rrep_tx_seq") && !checkObjectInPubDB(
		        pubDBConn, sequenceIdentifier, "rrep_txset_seq"))
		        : (!checkObjectInPubDB(pubDBConn, tableIdentifier, "rrep_common_seq") && !checkObjectInPubDB(pubDBConn, tableIdentifier, "rrep_tx_seq") && !checkObjectInPubDB(pubDBConn, tableIdentifier,
		                "rrep_txset_seq") && !checkObjectInPubDB(pubDBConn, storedProcIdentifier, "sp_createsequence") && !checkObjectInPubDB(pubDBConn, storedProcIdentifier, "sp_dropsequence") && !checkObjectInPubDB(
		                pubDBConn, storedProcIdentifier, "nextval"))) && !checkObjectInPubDB(pubDBConn, tableIdentifier, "rrep_lock")
		                && !checkObjectInPubDB(pubDBConn, tableIdentifier, "rrep_publication_tables") && !checkObjectInPubDB(pubDBConn, tableIdentifier, "rrep_tables")
		                && !checkObjectInPubDB(pubDBConn, tableIdentifier, "rrep_txset_log") && !checkObjectInPubDB(pubDBConn, tableIdentifier, "rrep_txset");
	}

	@Override
	protected boolean isCtrlSchemaInPubDBComplete(Connection pubDBConn) throws SQLException {
		String tableIdentifier = RepConstants.SCHEMA_OBJECT_TYPE.TABLE.getIdentifier(RepConstants.DATABASE_TYPE.SQLSERVER);
		String sequenceIdentifier = RepConstants.SCHEMA_OBJECT_TYPE.SEQUENCE.getIdentifier(RepConstants.DATABASE_TYPE.SQLSERVER);
		String storedProcIdentifier = RepConstants.SCHEMA_OBJECT_TYPE.PROCEDURE.getIdentifier(RepConstants.DATABASE_TYPE.SQLSERVER);
		// True only when every object checked by isCtrlSchemaInPubDBEmpty exists; a partly built
		// schema makes both methods return false.
		return ((isVersion2012OrGreater(pubDBConn)) ? checkObjectInPubDB(pubDBConn, sequenceIdentifier, "rrep_common_seq") && checkObjectInPubDB(pubDBConn, sequenceIdentifier, "rrep_tx_seq")
		        && checkObjectInPubDB(pubDBConn, sequenceIdentifier, "rrep_txset_seq")
		        : checkObjectInPubDB(pubDBConn, tableIdentifier, "rrep_common_seq") && checkObjectInPubDB(pubDBConn, tableIdentifier, "rrep_tx_seq") && checkObjectInPubDB(pubDBConn, tableIdentifier,
		                "rrep_txset_seq") && checkObjectInPubDB(pubDBConn, storedProcIdentifier, "sp_createsequence") && checkObjectInPubDB(pubDBConn, storedProcIdentifier, "sp_dropsequence")
		                && checkObjectInPubDB(pubDBConn, storedProcIdentifier, "nextval"))
		        && checkObjectInPubDB(pubDBConn, tableIdentifier, "rrep_lock") && checkObjectInPubDB(pubDBConn, tableIdentifier, "rrep_publication_tables")
		        && checkObjectInPubDB(pubDBConn, tableIdentifier, "rrep_tables") && checkObjectInPubDB(pubDBConn, tableIdentifier, "rrep_txset_log") && checkObjectInPubDB(pubDBConn, tableIdentifier,
		                "rrep_txset");
	}

	/**
	 * SQL Server can only be used in Publication Database context
	 */
	@Override
	protected boolean isReplicationControlSchemaInitialized (Connection repControlDBConn) throws SQLException {
		// Always throws, since this DAO does not serve as the control database.
		throw new UnsupportedOperationException("SQL Server cannot be used to host Replication Control Database.");
	}

	/**
	 * Drop control schema in SQL Server publication database instance.
	 *
	 * @param pubDBConn
	 */
	@Override
	protected void removeCtrlSchemaInPubDB(Connection pubDBConn) {
		// Each drop runs in its own try so a missing object is only logged and the remaining drops
		// still run; SQL errors are logged, not thrown. The order is package routines, emulation
		// procedures on older servers, sequences or their tables, control tables, then scheduler
		// and management objects.
		for (int i = 0; i < repPackageContents.length; i++) {
			try{
				if (repPackageContents[i].equalsIgnoreCase("getPackageVersionNumber")) {
					PublisherUtil.executeQuery("DROP FUNCTION " + repPackageContents[i], pubDBConn, true);
				} else {
					PublisherUtil.executeQuery("DROP PROCEDURE " + repPackageContents[i], pubDBConn, true);
				}
			}catch (SQLException ex) {
				logger.severe(ex.getMessage());
			}
			
		}
		
		try{
			// SQL Server versions lower than SQL Server 2012.
			if (!isVersion2012OrGreater(pubDBConn)) {
				dropSQLServerSequenceObjects(pubDBConn, false);
			}
		}catch (SQLException ex) {
			logger.severe(ex.getMessage());
		}
		
		try{
			// The three names are sequences from 2012 on and tables emulating sequences before, so
			// the version picks DROP SEQUENCE or DROP TABLE.
			if (isVersion2012OrGreater(pubDBConn)) {
				PublisherUtil.executeQuery("DROP SEQUENCE " + pubDBCtrlSchemaQualifier + "rrep_common_seq", pubDBConn, true);
			} else {
				PublisherUtil.executeQuery("DROP TABLE " + pubDBCtrlSchemaQualifier + "rrep_common_seq", pubDBConn, true);
			}
		}catch (SQLException ex) {
				logger.severe(ex.getMessage());
		}
		try{
		if (isVersion2012OrGreater(pubDBConn)) {
			PublisherUtil.executeQuery("DROP SEQUENCE " + pubDBCtrlSchemaQualifier + "rrep_tx_seq", pubDBConn, true);
		} else {
			PublisherUtil.executeQuery("DROP TABLE " + pubDBCtrlSchemaQualifier + "rrep_tx_seq", pubDBConn, true);
		}
		}catch (SQLException ex) {
				logger.severe(ex.getMessage());
		}
		try{
			if (isVersion2012OrGreater(pubDBConn)) {
				PublisherUtil.executeQuery("DROP SEQUENCE " + pubDBCtrlSchemaQualifier + "rrep_txset_seq", pubDBConn, true);
			} else {
				PublisherUtil.executeQuery("DROP TABLE " + pubDBCtrlSchemaQualifier + "rrep_txset_seq", pubDBConn, true);
			}
		}catch (SQLException ex) {
				logger.severe(ex.getMessage());
		}
		try{
		PublisherUtil.executeQuery("DROP TABLE " + pubDBCtrlSchemaQualifier + "rrep_lock", pubDBConn, true);
		}catch (SQLException ex) {
				logger.severe(ex.getMessage());
		}
		try{
		PublisherUtil.executeQuery("DROP TABLE " + pubDBCtrlSchemaQualifier + "rrep_publication_tables", pubDBConn, true);
		}catch (SQLException ex) {
				logger.severe(ex.getMessage());
		}
		try{
		PublisherUtil.executeQuery("DROP TABLE " + pubDBCtrlSchemaQualifier + "rrep_publication_subscriptions", pubDBConn, true);
		}catch (SQLException ex) {
				logger.severe(ex.getMessage());
		}
		try{
		PublisherUtil.executeQuery("DROP TABLE " + pubDBCtrlSchemaQualifier + "rrep_tables", pubDBConn, true);
		}catch (SQLException ex) {
				logger.severe(ex.getMessage());
		}
		try{
		PublisherUtil.executeQuery("DROP TABLE " + pubDBCtrlSchemaQualifier + "rrep_txset_log", pubDBConn, true);
		}catch (SQLException ex) {
				logger.severe(ex.getMessage());
		}
		try{
		PublisherUtil.executeQuery("DROP TABLE " + pubDBCtrlSchemaQualifier + "rrep_txset", pubDBConn, true);
		}catch (SQLException ex) {
				logger.severe(ex.getMessage());
		}
		try{
			PublisherUtil.executeQuery("DROP TABLE " + pubDBCtrlSchemaQualifier + "rrep_mmr_pub_group", pubDBConn, true);
		} catch (SQLException ex) {
			logger.severe(ex.getMessage());
		}
		/* Remove multimaster replication tables from this database. */
		try {
			PublisherUtil.executeQuery("DROP TABLE " + pubDBCtrlSchemaQualifier + "rrep_tx_monitor", pubDBConn, true);
		} catch (SQLException ex) {
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		}
		try{
			PublisherUtil.executeQuery("DROP TABLE " + pubDBCtrlSchemaQualifier + "rrep_mmr_txset", pubDBConn, true);
		}catch (SQLException ex) {
				logger.severe(ex.getMessage());
		}
		try{
			PublisherUtil.executeQuery("DROP TABLE " + pubDBCtrlSchemaQualifier + "rrep_properties", pubDBConn, true);
		}catch (SQLException ex) {
				logger.severe(ex.getMessage());
		}
		
		try{
			PublisherUtil.executeQuery("DROP TABLE " + pubDBCtrlSchemaQualifier + "rrep_txset_health", pubDBConn, true);
		}catch (SQLException ex) {
				logger.severe(ex.getMessage());
		}
		
		// This order matters: SQL Server refuses to drop a schema that still holds objects, so the
		// publication scheduler tables go before removeSubScheulerSchemaInPubDB drops
		// _edb_scheduler, and the replicator schemas are dropped last by removeMgmtSchemaInPubDB.
		removePubScheulerSchemaInPubDB(pubDBConn);
		removeSubScheulerSchemaInPubDB(pubDBConn);
		removeMgmtSchemaInPubDB(pubDBConn);

	}
	
	/**
	 * Drop publication scheduler tables in SQL Server publication database instance.
	 * 
	 * @param pubDBConn
	 */
	protected void removePubScheulerSchemaInPubDB(Connection pubDBConn) {
		
		// Drops each publication scheduler table in _edb_scheduler in its own try; failures are
		// logged and the next table is still tried. The schema itself is dropped by
		// removeSubScheulerSchemaInPubDB.
		try{
			PublisherUtil.executeQuery("DROP TABLE _edb_scheduler.sch_pub_blob_triggers", pubDBConn, true);
		}catch (SQLException ex) {
				logger.severe(ex.getMessage());
		}
		
		try{
			PublisherUtil.executeQuery("DROP TABLE _edb_scheduler.sch_pub_calendars", pubDBConn, true);
		}catch (SQLException ex) {
				logger.severe(ex.getMessage());
		}
		
		try{
			PublisherUtil.executeQuery("DROP TABLE _edb_scheduler.sch_pub_cron_triggers", pubDBConn, true);
		}catch (SQLException ex) {
				logger.severe(ex.getMessage());
		}
		
		try{
			PublisherUtil.executeQuery("DROP TABLE _edb_scheduler.sch_pub_fired_triggers", pubDBConn, true);
		}catch (SQLException ex) {
				logger.severe(ex.getMessage());
		}
		
		try{
			PublisherUtil.executeQuery("DROP TABLE _edb_scheduler.sch_pub_job_listeners", pubDBConn, true);
		}catch (SQLException ex) {
				logger.severe(ex.getMessage());
		}
		
		try{
			PublisherUtil.executeQuery("DROP TABLE _edb_scheduler.sch_pub_locks", pubDBConn, true);
		}catch (SQLException ex) {
				logger.severe(ex.getMessage());
		}
		
		try{
			PublisherUtil.executeQuery("DROP TABLE _edb_scheduler.sch_pub_paused_trigger_grps", pubDBConn, true);
		}catch (SQLException ex) {
				logger.severe(ex.getMessage());
		}
		
		try{
			PublisherUtil.executeQuery("DROP TABLE _edb_scheduler.sch_pub_scheduler_state", pubDBConn, true);
		}catch (SQLException ex) {
				logger.severe(ex.getMessage());
		}
		
		try{
			PublisherUtil.executeQuery("DROP TABLE _edb_scheduler.sch_pub_simple_triggers", pubDBConn, true);
		} catch (SQLException ex) {
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		}
		
		try{
			PublisherUtil.executeQuery("DROP TABLE _edb_scheduler.sch_pub_trigger_listeners", pubDBConn, true);
		} catch (SQLException ex) {
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		}
		
		try{
			PublisherUtil.executeQuery("DROP TABLE _edb_scheduler.sch_pub_triggers", pubDBConn, true);
		} catch (SQLException ex) {
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		}
		
		try{
			PublisherUtil.executeQuery("DROP TABLE _edb_scheduler.sch_pub_job_details", pubDBConn, true);
		}catch (SQLException ex) {
				logger.severe(ex.getMessage());
		}
	}
	
	/**
	 * Drop subscription scheduler tables and the scheduler schema in SQL Server publication database instance.
	 * 
	 * @param pubDBConn
	 */
	protected void removeSubScheulerSchemaInPubDB(Connection pubDBConn) {
		
		// Same pattern for the subscription scheduler tables, ending with the schema drop.
		try{
			PublisherUtil.executeQuery("DROP TABLE _edb_scheduler.sch_sub_blob_triggers", pubDBConn, true);
		}catch (SQLException ex) {
				logger.severe(ex.getMessage());
		}
		
		try{
			PublisherUtil.executeQuery("DROP TABLE _edb_scheduler.sch_sub_calendars", pubDBConn, true);
		}catch (SQLException ex) {
				logger.severe(ex.getMessage());
		}
		
		try{
			PublisherUtil.executeQuery("DROP TABLE _edb_scheduler.sch_sub_cron_triggers", pubDBConn, true);
		}catch (SQLException ex) {
				logger.severe(ex.getMessage());
		}
		
		try{
			PublisherUtil.executeQuery("DROP TABLE _edb_scheduler.sch_sub_fired_triggers", pubDBConn, true);
		}catch (SQLException ex) {
				logger.severe(ex.getMessage());
		}
		
		try{
			PublisherUtil.executeQuery("DROP TABLE _edb_scheduler.sch_sub_job_listeners", pubDBConn, true);
		}catch (SQLException ex) {
				logger.severe(ex.getMessage());
		}
		
		try{
			PublisherUtil.executeQuery("DROP TABLE _edb_scheduler.sch_sub_locks", pubDBConn, true);
		}catch (SQLException ex) {
				logger.severe(ex.getMessage());
		}
		
		try{
			PublisherUtil.executeQuery("DROP TABLE _edb_scheduler.sch_sub_paused_trigger_grps", pubDBConn, true);
		}catch (SQLException ex) {
				logger.severe(ex.getMessage());
		}
		
		try{
			PublisherUtil.executeQuery("DROP TABLE _edb_scheduler.sch_sub_scheduler_state", pubDBConn, true);
		}catch (SQLException ex) {
				logger.severe(ex.getMessage());
		}
		
		try{
			PublisherUtil.executeQuery("DROP TABLE _edb_scheduler.sch_sub_simple_triggers", pubDBConn, true);
		} catch (SQLException ex) {
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		}
		
		try{
			PublisherUtil.executeQuery("DROP TABLE _edb_scheduler.sch_sub_trigger_listeners", pubDBConn, true);
		} catch (SQLException ex) {
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		}
		
		try{
			PublisherUtil.executeQuery("DROP TABLE _edb_scheduler.sch_sub_triggers", pubDBConn, true);
		} catch (SQLException ex) {
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		}
		
		try{
			PublisherUtil.executeQuery("DROP TABLE _edb_scheduler.sch_sub_job_details", pubDBConn, true);
		}catch (SQLException ex) {
				logger.severe(ex.getMessage());
		}
		
		try{
			// Succeeds only after both the publication and the subscription scheduler tables are
			// gone, so removePubScheulerSchemaInPubDB must run before this method.
			PublisherUtil.executeQuery("DROP SCHEMA _edb_scheduler", pubDBConn, true);
		}catch (SQLException ex) {
				logger.severe(ex.getMessage());
		}
	}
	
	/**
	 * Drop management tables and control schemas in SQL Server publication database instance.
	 *
	 * @param pubDBConn
	 */
	protected void removeMgmtSchemaInPubDB(Connection pubDBConn) {
		
		
		// Drops the management tables from the publication control schema and three tables from
		// _edb_replicator_sub, each in its own try, logging failures with their stack traces.
		try{
		PublisherUtil.executeQuery("DROP TABLE " + pubDBCtrlSchemaQualifier + "xdb_cleanup_conf", pubDBConn, true);
		} catch (SQLException ex) {
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		}

		try{
		PublisherUtil.executeQuery("DROP TABLE " + pubDBCtrlSchemaQualifier + "xdb_conflicts", pubDBConn, true);
		} catch (SQLException ex) {
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		}

		try{
		PublisherUtil.executeQuery("DROP TABLE " + pubDBCtrlSchemaQualifier + "xdb_conflicts_options", pubDBConn, true);
		} catch (SQLException ex) {
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		}

		try{
		PublisherUtil.executeQuery("DROP TABLE " + pubDBCtrlSchemaQualifier + "xdb_events_status", pubDBConn, true);
		} catch (SQLException ex) {
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		}

		try{
		PublisherUtil.executeQuery("DROP TABLE " + pubDBCtrlSchemaQualifier + "xdb_events", pubDBConn, true);
		} catch (SQLException ex) {
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		}

		try{
		PublisherUtil.executeQuery("DROP TABLE " + pubDBCtrlSchemaQualifier + "xdb_mmr_pub_group", pubDBConn, true);
		} catch (SQLException ex) {
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		}

		try{
		PublisherUtil.executeQuery("DROP TABLE " + pubDBCtrlSchemaQualifier + "xdb_pub_table_replog", pubDBConn, true);
		} catch (SQLException ex) {
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		}

		try{
		PublisherUtil.executeQuery("DROP TABLE " + pubDBCtrlSchemaQualifier + "xdb_pub_replog", pubDBConn, true);
		} catch (SQLException ex) {
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		}

		try{
		PublisherUtil.executeQuery("DROP TABLE " + pubDBCtrlSchemaQualifier + "xdb_publication_filter_rule", pubDBConn, true);
		} catch (SQLException ex) {
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		}

		try{
		PublisherUtil.executeQuery("DROP TABLE " + pubDBCtrlSchemaQualifier + "xdb_publication_filter", pubDBConn, true);
		} catch (SQLException ex) {
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		}

		try{
		PublisherUtil.executeQuery("DROP TABLE " + pubDBCtrlSchemaQualifier + "xdb_column_mappings", pubDBConn, true);
		} catch (SQLException ex) {
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		}

		try{
		PublisherUtil.executeQuery("DROP TABLE " + pubDBCtrlSchemaQualifier + "xdb_publication_subscriptions", pubDBConn, true);
		} catch (SQLException ex) {			
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		}

		try{
		PublisherUtil.executeQuery("DROP TABLE " + pubDBCtrlSchemaQualifier + "xdb_pubtables_ignoredcols", pubDBConn, true);
		} catch (SQLException ex) {
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		}

		try{
		PublisherUtil.executeQuery("DROP TABLE " + "_edb_replicator_sub" + ".xdb_subscription_tables", pubDBConn, true);
		} catch (SQLException ex) {
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		}

		try{
		PublisherUtil.executeQuery("DROP TABLE " + "_edb_replicator_sub" + ".xdb_subscriptions", pubDBConn, true);
		} catch (SQLException ex) {
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		}

		try{
		PublisherUtil.executeQuery("DROP TABLE " + "_edb_replicator_sub" + ".xdb_tables", pubDBConn, true);
		} catch (SQLException ex) {
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		}

		try{
		PublisherUtil.executeQuery("DROP TABLE " + pubDBCtrlSchemaQualifier + "xdb_publications", pubDBConn, true);
		} catch (SQLException ex) {
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		}

		try{
		PublisherUtil.executeQuery("DROP TABLE " + "_edb_replicator_sub" + ".xdb_sub_database", pubDBConn, true);
		} catch (SQLException ex) {
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		}

		try{
		PublisherUtil.executeQuery("DROP TABLE " + pubDBCtrlSchemaQualifier + "xdb_pub_database", pubDBConn, true);
		} catch (SQLException ex) {
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		}

		try{
		PublisherUtil.executeQuery("DROP TABLE " + pubDBCtrlSchemaQualifier + "xdb_sub_servers", pubDBConn, true);
		} catch (SQLException ex) {
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		}

		try{
			// SQL Server versions lower than SQL Server 2012.
			if (!isVersion2012OrGreater(pubDBConn)) {
				// The subscription-side rrep_common_seq table exists only below 2012, where
				// createSubMgmtSchemaSequences creates it as an emulated sequence.
				PublisherUtil.executeQuery("DROP TABLE " + "_edb_replicator_sub" + ".rrep_common_seq", pubDBConn, true);
			}
		}catch (SQLException ex) {
				logger.severe(ex.getMessage());
		}
		
		try{
			// Both replicator schemas are dropped after their tables; a drop that fails because
			// objects remain is logged and not thrown.
			PublisherUtil.executeQuery("DROP SCHEMA " + "_edb_replicator_pub", pubDBConn, true);
		}catch (SQLException ex) {
				logger.severe(ex.getMessage());
		}
		
		try{
			PublisherUtil.executeQuery("DROP SCHEMA " + "_edb_replicator_sub", pubDBConn, true);
		}catch (SQLException ex) {
				logger.severe(ex.getMessage());
		}
	}

	/**
	 * Leaves mviewList unchanged.
	 */
	@Override
	protected void loadSchemaMViewList(Connection conn, String schemaName, ArrayList<String> mviewList) throws RepException {
	}

	@Override
	protected boolean containsTrigger(Connection pubDBConn, String triggerName) throws SQLException {
		// Always throws.
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public boolean removeCleanupJob(Long pubDBId, RepConstants.REPLICATION_GROUP repGroup) throws RepException {
		Connection conn = null;
		CallableStatement cstRemoveCleanupJob = null;
		String queryRemoveCleanupJob = "{call " + "RemoveCleanupJob" + "()}";
		try {
			// Calls RemoveCleanupJob on a fresh publisher connection; unlike the other job
			// methods, SQL failures are logged as warnings and reported by returning false instead
			// of throwing.
			conn = ConnectionManager.getInstance().getPublisherConnection(pubDBId).getConnection();
			cstRemoveCleanupJob = conn.prepareCall(queryRemoveCleanupJob);
			cstRemoveCleanupJob.execute();
			return true;
		} catch (SQLException sqle) {
			logger.log(Level.WARNING, "Remove Publication Database Cleanup Job Failed : " + sqle.getMessage(), sqle);
			return false;
		} finally {
			RREPConnection.closeStatement(cstRemoveCleanupJob);
			RREPConnection.closeConnection(conn);
		}
	}

	/**
	 * 
	 * @param host
	 * @param port
	 * @param db
	 * @param user
	 * @param pw
	 * @param oraServiceNameFlag
	 * @return
	 * @throws com.drararix.replication.common.RepException
	 */
	@Override
	public boolean testDBMSConnection(String host, String port, String db, String user, String pw, boolean oraServiceNameFlag, String urlOptions, String changesetLogMode) throws RepException {
		try {
			// The password arrives encrypted and is decrypted before connecting; the result is
			// what validateConnection(false, 0) reports, and a RepException is logged and
			// rethrown. changesetLogMode is not used.
			String password = DESDecrypter.getInstance(Utility.getPasswordEncryptionMethod()).decrypt(pw);
			IRREPConnection sqlServerConnection = ConnectionManager.getInstance().getDBConnection(host, port, db, user, password, RepConstants.DATABASE_TYPE.SQLSERVER, oraServiceNameFlag, urlOptions, false);
			return sqlServerConnection.validateConnection(false, 0);
		} catch (RepException re) {
			logger.log(Level.WARNING, "Publication database connection test failed.", re);
			throw re;
		}

	}

	/**
	 *
	 * @param dbConn
	 * @param selectQuery
	 * @param rowLimit
	 * @param pageNumber
	 * @return
	 * @throws java.sql.SQLException
	 * @throws com.drararix.replication.common.RepException
	 */
	@Override
	public Object[][] loadTableRepTxRows(Connection dbConn, String selectQuery, int rowLimit, int pageNumber) throws SQLException, RepException {
		// Page numbers below 1 are treated as page 1; selectQuery goes to
		// Utility.loadTableRepTxRows unchanged together with rowLimit.
		if (pageNumber < 1) {
			pageNumber = 1;
		}
		int startingRow = ((pageNumber - 1) * Utility.TOTAL_ROWS_PER_PAGE) + 1;
		int endingRow = pageNumber * Utility.TOTAL_ROWS_PER_PAGE;
		StringBuffer query = new StringBuffer();
		query.append(selectQuery);
		return Utility.loadTableRepTxRows(dbConn, query.toString(), rowLimit);
	}

	/**
	 * Check the existence of system/user objects
	 *
	 * @param conn pubdb connection
	 * @param objType type of object e.g. TABLE/PROCEDURE
	 * @param objName expected name of object
	 * @return True if present, False otherwise.
	 * @throws SQLException
	 */
	@Override
	protected boolean checkObjectInPubDB(Connection conn, String objType, String objName) throws SQLException {
		String sql = null;
		// Matches an object by type code and name in the _edb_replicator_pub schema, which is
		// fixed here rather than taken from pubDBCtrlSchemaQualifier; returns true when at least
		// one row comes back, and SQL errors reach the caller.
		sql = new StringBuilder().append("SELECT sys.objects.name, sys.schemas.name ").append(" FROM sys.objects INNER JOIN sys.schemas ON sys.objects.schema_id = sys.schemas.schema_id ").append(" WHERE type = '")
		        .append(objType).append("' and sys.objects.name = '").append(objName).append("' ").append(" and sys.schemas.name = '").append("_edb_replicator_pub")
		        .append("'").toString();

		Statement st = null;
		ResultSet rs = null;
		try {
			st = conn.createStatement();
			rs = st.executeQuery(sql);
			if (rs.next()) {
				return true;
			} else {
				return false;
			}
		} finally {
			RREPConnection.closeResultSet(rs);
			RREPConnection.closeStatement(st);
		}
	}

	@Override
	protected int getCommonSequenceCacheSize() {
		// Uses the Oracle DAO's cache size for rrep_common_seq, so both platforms create it with
		// the same cache.
		return (OraPublisherDAO.SEQUENCE_RREP_COMMON_SEQ_CACHE_SIZE);
	}

	/**
	 * Create r-replication sequence objects on SQL Server publication database
	 * 
	 * @param connection
	 * @throws java.sql.SQLException
	 */
	@Override
	protected void createSequences(Connection connection, RepConstants.REPLICATION_GROUP repGroup) throws SQLException {

		// From 2012 on, creates three native sequences starting at 1 with increment 1 and their
		// configured cache sizes.
		if (isVersion2012OrGreater(connection)) {
			String sequenceDDL = null;
			sequenceDDL = constructSequenceExpr2012(pubDBCtrlSchemaQualifier + "rrep_common_seq", 1, getCommonSequenceCacheSize());
			PublisherUtil.executeQuery(sequenceDDL, connection, true);

			sequenceDDL = constructSequenceExpr2012(pubDBCtrlSchemaQualifier + "rrep_tx_seq", 1, SEQUENCE_RREP_TX_SEQ_CACHE_SIZE);
			PublisherUtil.executeQuery(sequenceDDL, connection, true);

			sequenceDDL = constructSequenceExpr2012(pubDBCtrlSchemaQualifier + "rrep_txset_seq", 1, SEQUENCE_RREP_TXSET_SEQ_CACHE_SIZE);
			PublisherUtil.executeQuery(sequenceDDL, connection, true);

		} else {
			// Before 2012 the emulation procedures must exist first, because each following
			// statement calls sp_createsequence; the increment and cache values passed next are
			// ignored by constructSequenceExpr.
			createSQLServerSequenceObjects(connection);
			String sequenceDDL = constructSequenceExpr(pubDBCtrlSchemaQualifier + "rrep_common_seq", 1, 0);
			PublisherUtil.executeQuery(sequenceDDL, connection, true);

			sequenceDDL = constructSequenceExpr(pubDBCtrlSchemaQualifier + "rrep_tx_seq", 0, 0);
			PublisherUtil.executeQuery(sequenceDDL, connection, true);

			sequenceDDL = constructSequenceExpr(pubDBCtrlSchemaQualifier + "rrep_txset_seq", 0, 0);
			PublisherUtil.executeQuery(sequenceDDL, connection, true);
		}
	}

	/**
	 * DROP SQL Server specific sequence objects.
	 * 
	 * @param pubDBConn
	 * @param throwException
	 */
	private void dropSQLServerSequenceObjects(Connection pubDBConn, boolean throwException) throws SQLException {
		// Drops the three emulation procedures; with throwException true the first failure is
		// rethrown and the later drops are skipped, otherwise each failure is only logged.
		try{
			PublisherUtil.executeQuery("DROP PROCEDURE " + pubDBCtrlSchemaQualifier + "sp_createsequence", pubDBConn, true);
		}catch (SQLException ex) {
				logger.severe(ex.getMessage());
				if (throwException) {
					throw ex;
				}
		}
		
		try{
			PublisherUtil.executeQuery("DROP PROCEDURE " + pubDBCtrlSchemaQualifier + "sp_dropsequence", pubDBConn, true);
		}catch (SQLException ex) {
				logger.severe(ex.getMessage());
				if (throwException) {
					throw ex;
				}
		}
		
		try{
			PublisherUtil.executeQuery("DROP PROCEDURE " + pubDBCtrlSchemaQualifier + "nextval", pubDBConn, true);
		}catch (SQLException ex) {
				logger.severe(ex.getMessage());
				if (throwException) {
					throw ex;
				}
		}
		
	}

	/**
	 * Create equivalent PROCEDURE for SEQUENCE
	 * 
	 * @param connection
	 * @throws java.sql.SQLException
	 */
	private void createSQLServerSequenceObjects(Connection connection) throws SQLException {
		// Chunks are separated by the lowercase text go, and the split is case-sensitive. Reading
		// and running share one try, so an unreadable script runs nothing; read errors are logged,
		// while SQL errors propagate.
		String scriptFile = "/scripts/sqlserver/sequence_proc.sql";
		String script = "";
		try {
			script = Utility.readFileContents(EDBPublisherDAO.class.getResourceAsStream(scriptFile));
			String[] procSQL = script.split("go");
			for (int i = 0; i < procSQL.length; i++) {
				PublisherUtil.executeQuery(procSQL[i], connection, true);
			}
		} catch (FileNotFoundException ex) {
			logger.severe(ex.getMessage());
		} catch (IOException ex) {
			logger.severe(ex.getMessage());
		}
	}

	/**
	 * Initialize the publisher scheduler on the publisher database
	 */
	@Override
	protected void initScheduler(Connection conn, String user, boolean hasWhenTriggerConditionSupport) {
		try {
			// Creates the schema, then its tables, then their triggers, and only when the schema
			// is absent; the tables need the schema to exist. Errors are logged except an
			// SQLException with SQLState 42P06, and nothing is thrown.
			if (!isSchedulerSchemaExist(conn)) {
				createSchedulerSchema(conn, user);
				createSchedulerControlTables(conn);
				PublisherUtil.createSQLServerSchedulerSchemaTriggers(conn, false);
			}
		} catch (SQLException sqle) {
			if (!sqle.getSQLState().equals("42P06")) {
				logger.log(Level.SEVERE, sqle.getMessage(), sqle);
			}
		} catch (RepException ex) {
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		}
	}

	/**
	 * Check the existence of scheduler schema
	 */
	@Override
	protected boolean isSchedulerSchemaExist(Connection conn) throws RepException {
		boolean retVal = false;
		Connection ctrlConn = conn;

		ResultSet rs = null;
		Statement stmt = null;
		try {
			// With a null connection the control database connection is used and closed
			// afterwards; a connection passed in is left open.
			if (ctrlConn == null) {
				ctrlConn = ConnectionManager.getInstance().getControlDBConnection().getConnection();
			}

			stmt = ctrlConn.createStatement();
			String query = "SELECT name FROM sys.schemas WHERE name='" + "_edb_scheduler" + "'";
			rs = stmt.executeQuery(query);

			if (rs.next()) {
				retVal = true;
			}
		} catch (SQLException sqle) {
			throw new RepException(sqle);
		} finally {
			RREPConnection.closeResultSet(rs);
			RREPConnection.closeStatement(stmt);
			if (conn == null) {
				RREPConnection.closeConnection(ctrlConn);
			}
		}

		return retVal;
	}

	/**
	 * 
	 * @param table_Name
	 * @return
	 */
	@Override
	protected boolean isCandidatePublicationTable(String table_Name) {
		// Excludes names starting with rrst_ in any letter case and exact entries of repTableList.
		if (table_Name.toLowerCase().startsWith("rrst_".toLowerCase()) || repTableList.contains(table_Name)) {
			return false;
		}
		return true;
	}

	/**
	 * Create Shadow Table On Publication Database.
	 * 
	 * @param schemaQualifier
	 * @param table
	 * @param connection
	 * @throws RepException
	 */
	@Deprecated
	protected void createShadowTable(String schemaQualifier, ITable table, Connection connection) throws RepException {
		// Builds a shadow table with a sync id, a common id, an operation type, every non-LOB
		// column and the primary key columns again under PRIMARY_KEY_PREFIX, all made nullable,
		// and then copies the table's grants onto it.
		StringBuffer shadowTableQuery = new StringBuffer();
		String shadowTableName = table.getShadowTableName();
		String allColSequence = table.getNonLOBColumnSQL(null, false);
		// A table with only LOB columns has no column to log and is rejected.
		if (allColSequence.length() == 0) {
			throw new RepException("publisher.lob_only.columns", new Object[] { table.getFullName() });
		}
		String oldPrimColSequence = table.getPKColumnSQL(RepConstants.PRIMARY_KEY_PREFIX, false);
		// A null key column list means no primary key, and the table is rejected.
		if (null == oldPrimColSequence) {
			throw new RepException("publisher.no_primary_key_error", new Object[] { table.getFullName() });
		} else {
			allColSequence += ", " + oldPrimColSequence;
		}
		// Shadow table columns are created nullable.
		allColSequence = allColSequence.replaceAll("NOT NULL", "NULL");

		shadowTableQuery.append(" CREATE TABLE ").append(schemaQualifier).append(shadowTableName).append(" ( \n").append("rrep_sync_id").append(" BIGINT NOT NULL, ")
		        .append("rrep_common_id").append(" BIGINT, ").append("rrep_operation_type").append(" CHAR(1), ").append(allColSequence).append(" ) ");

		try {
			shadowTableQuery = applyDBMSChangesOnShadowTable(connection, shadowTableQuery);
		} catch (SQLException ex) {
			logger.severe(ex.getMessage());
			throw new RepException("publisher.create_table_error", new String[] { shadowTableName, ex.getMessage() });
		}

		// If the shadow table already exists (error 2714),
		// retry with the next shadow table name option.
		boolean retryFlag = true;
		// On error 2714 the next name from getNextShadowTableNameOption replaces only the first
		// occurrence of the previous name in the DDL and the loop tries again; any other error
		// ends with create_table_error. A successful create and grant reaches the break.
		String tempShadowTableQuery = shadowTableQuery.toString();
		while (retryFlag) {
			try {
				PublisherUtil.executeQuery(tempShadowTableQuery, connection, true);
				// Grants run inside the loop, so they use the name that was finally created.
				setShadowTablePrivilages(schemaQualifier, shadowTableName, table, connection, RepConstants.REPLICATION_GROUP.SMR,
				        pubDBCtrlSchemaQualifier + "rrep_tx_seq");
			} catch (SQLException ex) {
				if (ex.getErrorCode() == 2714) {
					String prevShadowTableName = shadowTableName;
					shadowTableName = table.getNextShadowTableNameOption();
					tempShadowTableQuery = Utility.replaceFirst(tempShadowTableQuery, prevShadowTableName, shadowTableName);
				} else {
					throw new RepException("publisher.create_table_error", new String[] { shadowTableName, ex.getMessage() });
				}
				continue;
			}
			break; // To avoid infinite loop.
		}
	}

	/**
	 * @throws com.drararix.replication.common.RepException
	 */
	@Override
	protected void setShadowTablePrivilages(String schemaQualifier, String shadowTableName, ITable table, Connection connection, RepConstants.REPLICATION_GROUP repGroup, String txSequenceName)
	        throws RepException {
		// Copies the source table's grants onto the shadow table: each grantee and the table owner
		// get SELECT, INSERT, UPDATE, DELETE and REFERENCES on it, plus access to the sequence
		// objects the triggers use.
		ArrayList<String> ownerList = new ArrayList<>();
		String ownerName = null;
		String objectName = null;
		try {
			ArrayList<Grant> grants = getTableGrants(schemaQualifier, shadowTableName, connection, table.getName(), table.getSchemaName());

			for (int i = 0; i < grants.size(); i++) {
				Grant grant = grants.get(i);
				// Add all the recipients, if not already present
				if (!ownerList.contains(grant.getGrantee())) {
					ownerList.add(grant.getGrantee());
				}

				// ownerName and objectName are taken from the first grant, and the owner is also
				// added to the recipients.
				if (ownerName == null && objectName == null) {
					ownerName = grant.getOwner();
					if (objectName == null) {
						objectName = grant.getObjectName();
					}
				}

				if (ownerName != null) {
					ownerList.add(ownerName);
				}

				if (objectName == null) {
					objectName = grant.getObjectName();
				}
			}

			// When the source table has no grants there are no recipients and no GRANT statements
			// run.
			for (int i = 0; i < ownerList.size(); i++) {
				try {
					// From 2012 on recipients get UPDATE on the three native sequences; before
					// that they get EXECUTE on nextval and SELECT and INSERT on the rrep_tx_seq
					// table.
					if (isVersion2012OrGreater(connection)) {
						// Give required privileges on the rrep sequences present on publication database.
						PublisherUtil.executeQuery(new StringBuilder().append("GRANT UPDATE ON ").append(pubDBCtrlSchemaQualifier + "rrep_common_seq").append(" TO ").append(ownerList.get(i))
						        .toString(), connection, true);
						PublisherUtil.executeQuery(new StringBuilder().append("GRANT UPDATE ON ").append(pubDBCtrlSchemaQualifier + "rrep_tx_seq").append(" TO ").append(ownerList.get(i)).toString(),
						        connection, true);
						PublisherUtil.executeQuery(new StringBuilder().append("GRANT UPDATE ON ").append(pubDBCtrlSchemaQualifier + "rrep_txset_seq").append(" TO ").append(ownerList.get(i))
						        .toString(), connection, true);
					} else {
						PublisherUtil.executeQuery(new StringBuilder().append("GRANT execute on ").append(pubDBCtrlSchemaQualifier + "nextval").append(" TO ").append(ownerList.get(i)).toString(),
						        connection, true);
						PublisherUtil.executeQuery(new StringBuilder().append("GRANT select on ").append(pubDBCtrlSchemaQualifier + "rrep_tx_seq").append(" TO ").append(ownerList.get(i)).toString(),
						        connection, true);
						PublisherUtil.executeQuery(new StringBuilder().append("GRANT insert on ").append(pubDBCtrlSchemaQualifier + "rrep_tx_seq").append(" TO ").append(ownerList.get(i)).toString(),
						        connection, true);
					}

					PublisherUtil.executeQuery(new StringBuilder().append("GRANT SELECT on ").append(objectName).append(" TO ").append(ownerList.get(i)).toString(), connection, true);
					PublisherUtil.executeQuery(new StringBuilder().append("GRANT INSERT on ").append(objectName).append(" TO ").append(ownerList.get(i)).toString(), connection, true);
					PublisherUtil.executeQuery(new StringBuilder().append("GRANT UPDATE on ").append(objectName).append(" TO ").append(ownerList.get(i)).toString(), connection, true);
					PublisherUtil.executeQuery(new StringBuilder().append("GRANT DELETE on ").append(objectName).append(" TO ").append(ownerList.get(i)).toString(), connection, true);
					PublisherUtil.executeQuery(new StringBuilder().append("GRANT REFERENCES on ").append(objectName).append(" TO ").append(ownerList.get(i)).toString(), connection, true);

				} catch (SQLException sqle) {
					// Error 15151 is logged as a warning and the loop moves to the next recipient,
					// skipping that recipient's remaining grants; any other SQL error ends in a
					// RepException.
					if (sqle.getErrorCode() == 15151) {
						logger.warning(sqle.getMessage());
					} else {
						throw sqle;
					}
				}
			}
		} catch (SQLException ex) {
			logger.severe(Messages.getMessage("general.error", new String[] { ex.getMessage() }));
			throw new RepException(ex.getMessage());
		}
	}

	/**
	 * Returns privileges set on a table
	 * 
	 * @param conn
	 * @return ArrayList - list of grants
	 * @throws java.sql.SQLException
	 */
	private ArrayList<Grant> getTableGrants(String schemaQualifier, String shadowTableName, Connection conn, String tableName, String schemaName) throws SQLException {
		ResultSet rs = null;
		Statement stmt = null;
		ArrayList<Grant> grants = new ArrayList<>();
		try {
			String ownerName = getTableOwner(tableName, conn);
			// Servers at major version 9 or below read INFORMATION_SCHEMA.TABLE_PRIVILEGES
			// filtered by table name only; newer ones use JDBC getTablePrivileges with catalog and
			// schema. Both return GRANTOR, GRANTEE, the privilege and IS_GRANTABLE in columns 4 to
			// 7, which the loop reads by position.
			if (conn.getMetaData().getDatabaseMajorVersion() <= 9) {
				StringBuilder query = new StringBuilder();
				query.append("SELECT TABLE_CATALOG, TABLE_SCHEMA, TABLE_NAME, GRANTOR, GRANTEE, PRIVILEGE_TYPE, IS_GRANTABLE FROM INFORMATION_SCHEMA.TABLE_PRIVILEGES WHERE TABLE_NAME = '").append(escapeLiteral(tableName)).append("'");
				stmt = conn.createStatement();
				rs = stmt.executeQuery(query.toString());
			} else {
				rs = conn.getMetaData().getTablePrivileges(conn.getCatalog(), schemaName, tableName);
			}

			while (rs.next()) {
				Grant g = new Grant();
				g.setGrantable(rs.getString(7).equalsIgnoreCase("YES") ? true : false);
				g.setGrantee(rs.getString(5));
				g.setGrantor(rs.getString(4));
				g.setPrivilege(rs.getString(6));

				// Each grant is rewritten for the shadow table: the object is the qualifier plus
				// the shadow table name, and the owner is the source table's owner.
				g.setObjectName((schemaQualifier == null ? "" : schemaQualifier) + shadowTableName);
				g.setPrivilegeType(Grant.PRIV_TYPE.OBJECT);
				g.setOwner(ownerName);
				grants.add(g);
			}

		} finally {
			RREPConnection.closeResultSet(rs);
			RREPConnection.closeStatement(stmt);
		}
		return grants;
	}

	/**
	 * Returns the owner of the table
	 * 
	 * @param tableName
	 * @param conn
	 * @return String - table owner name
	 * @throws java.sql.SQLException
	 */
	private String getTableOwner(String tableName, Connection conn) throws SQLException {
		ResultSet rs = null;
		Statement stmt = null;
		String tableOwner = null;
		try {
			StringBuilder query = new StringBuilder();
			// Matches user tables, xtype U, by name only; if several owners have a table of that
			// name the last row read wins, and no match returns null.
			query.append("select USER_NAME(uid)  from sysobjects where name = '");
			query.append(escapeLiteral(tableName));
			query.append("' ");
			query.append(" and xtype = 'U' ");
			stmt = conn.createStatement();
			rs = stmt.executeQuery(query.toString());

			while (rs.next()) {
				tableOwner = rs.getString(1);
			}
		} finally {
			RREPConnection.closeResultSet(rs);
			RREPConnection.closeStatement(stmt);
		}

		return tableOwner;
	}

	/**
	 * 
	 * @param connection
	 * @param tableName
	 * @return
	 * @throws java.sql.SQLException
	 */
	@Override
	protected int getMaxColumnPosition(Connection connection, String tableName) throws SQLException {
		// Always 0 on this platform.
		return (0);

	}

	/**
	 * 
	 * @param sequenceName
	 * @return
	 */
	@Override
	protected String getSequenceNextValConstruct(String sequenceName) {
		// Sequence s gives exec NextVal's'.
		return ("exec NextVal'" + sequenceName + "'");
	}

	/**
	 * 
	 * @param sequenceName
	 * @return
	 */
	@Override
	protected String getSequenceCurrValConstruct(String sequenceName) {
		// Sequence s gives exec CurrVal's'.
		return ("exec CurrVal'" + sequenceName + "'");
	}

	/**
	 * Check if a database user has sysadmin privileges on SQL Server
	 *
	 * @param connection
	 * @param checkAnyTriggerPrivilege
	 * @return true if the user has the required privileges
	 * @throws RepException
	 */
	@Override
	protected boolean hasRREPAdminPrivileges(Connection connection, boolean checkAnyTriggerPrivilege) throws RepException {
		ResultSet rs = null;
		Statement stmt = null;
		ResultSet adminResultset = null;
		Statement adminStatement = null;
		try {
			// The login name from JDBC metadata is used both as the syslogins loginname and as the
			// user_id argument below.
			String currentUser = connection.getMetaData().getUserName();

			StringBuilder adminQuery = new StringBuilder();
			adminQuery.append("select sysadmin from master.dbo.syslogins where loginname = '");
			adminQuery.append(escapeLiteral(currentUser));
			adminQuery.append("'");
			adminStatement = connection.createStatement();
			adminResultset = adminStatement.executeQuery(adminQuery.toString());
			if (adminResultset.next()) {
				// A login whose sysadmin value is 1 passes without the permission check.
				if (adminResultset.getString(1).equalsIgnoreCase("1")) {
					// SYSADMIN Privilege is present for this user.
					return (true);
				}
			}
			// Check if following Privileges are present for this user
			// 1. CONNECT
			// 2. CREATE TABLE
			// 3. CREATE PROCEDURE
			boolean connPermission = false;
			boolean procedurePermission = false;
			boolean tablePermission = false;
			StringBuilder query = new StringBuilder();
			query.append("select permission_name from  sys.database_permissions ");
			query.append(" where grantee_principal_id = user_id('");
			query.append(escapeLiteral(currentUser));
			query.append("')");
			query.append(" and class_desc = 'DATABASE'");
			stmt = connection.createStatement();
			rs = stmt.executeQuery(query.toString());
			while (rs.next()) {
				String actionAllowed = rs.getString(1);
				if (actionAllowed.equalsIgnoreCase("CONNECT")) {
					connPermission = true;
				} else if (actionAllowed.equalsIgnoreCase("Create Procedure")) {
					procedurePermission = true;
				} else if (actionAllowed.equalsIgnoreCase("Create Table")) {
					tablePermission = true;
				}
			}
			// All three database-level permissions are required; any one missing gives false.
			// checkAnyTriggerPrivilege is not consulted.
			return (connPermission && procedurePermission && tablePermission);
		} catch (SQLException sqle) {
			throw new RepException(sqle);
		} finally {
			RREPConnection.closeStatement(stmt);
			RREPConnection.closeResultSet(rs);
			RREPConnection.closeStatement(adminStatement);
			RREPConnection.closeResultSet(adminResultset);
		}
	}

	@Override
	protected boolean enableTableTriggers(String schemaName, ArrayList tableList, Connection conn, boolean enableTrigger, RepConstants.REPLICATION_GROUP repGroup) throws SQLException {
		// Remove single/double quote if any, since the schema name
		// is not expected to be enclosed in quotes.
		Iterator iter = tableList.iterator();
		// Applies the single-table overload to each element, cast to ITable, in list order and
		// stops at the first false.
		while (iter.hasNext()) {
			ITable table = (ITable) iter.next();
			if (!enableTableTriggers(Utility.removeEnclosingQuotes(schemaName), table.getName(false), table.isSchemaNameCaseSensitive(), table.isCaseSensitive(), conn, enableTrigger, RepConstants.REPLICATION_GROUP.SMR,
			        table.getParentPublication().isParentBDRNode())) {
				return false;
			}
		}
		return true;
	}

	@Override
	protected boolean enableTableTriggers(String schemaName, String tableName, boolean schemaCaseSensitive, boolean tableCaseSensitive, Connection conn, boolean enableTrigger,
	        RepConstants.REPLICATION_GROUP repGroup, boolean isBDRNode) throws SQLException {
		Statement stmt = null;
		// Affects every trigger on the table, not only replication ones; dbo, orders and false
		// give ALTER TABLE dbo.orders DISABLE TRIGGER ALL. Returns true or throws, and the
		// case-sensitivity and isBDRNode arguments do not change the statement.
		String query = "ALTER TABLE " + schemaName + "." + tableName + (enableTrigger ? " ENABLE" : " DISABLE") + " TRIGGER ALL";
		try {
			stmt = conn.createStatement();
			stmt.executeUpdate(query);
			return true;
		} finally {
			if (stmt != null) {
				stmt.close();
			}
		}
	}

	static boolean isVersion2005OrGreater(Connection conn) throws SQLException {
		// Major version 9 is taken as 2005, 10 as 2008 and 11 as 2012; each check reads the
		// connection's metadata again.
		return (conn.getMetaData().getDatabaseMajorVersion() >= 9);
	}

	static boolean isVersion2008OrGreater(Connection conn) throws SQLException {
		return (conn.getMetaData().getDatabaseMajorVersion() >= 10);
	}

	static boolean isVersion2012OrGreater(Connection conn) throws SQLException {
		return (conn.getMetaData().getDatabaseMajorVersion() >= 11);
	}

	@Override
	public boolean removeShadowTableHistory(Long pubId) throws RepException {
		Connection conn = null;
		CallableStatement cstCleanupShadowTable = null;
		String queryCleanupShadowTable = "{call " + "CleanupShadowTables" + "(?)}";
		try {
			// Looks up the publication to find its database, then calls CleanupShadowTables with
			// the publication id; SQL errors become general.error.
			Publication publication = getPublication(pubId);
			conn = ConnectionManager.getInstance().getPublisherConnection(publication.getPubDBId(), publicationDBType).getConnection();
			cstCleanupShadowTable = conn.prepareCall(queryCleanupShadowTable);
			cstCleanupShadowTable.setLong(1, publication.getId());
			cstCleanupShadowTable.execute();
			return true;
		} catch (SQLException sqle) {
			throw new RepException("general.error", new Object[] { sqle.getMessage() });
		} finally {
			RREPConnection.closeStatement(cstCleanupShadowTable);
			RREPConnection.closeConnection(conn);
		}
	}

	/**
	 * Check whether the schema is allowed for loading.
	 * 
	 * @param schemaName
	 * @return True if schema is allowed.
	 */
	@Override
	protected boolean isAllowedSchema(String schemaName) {
		for (String xdbSysSchema : XDB_SYSTEM_SCHEMAS) {
			if (schemaName.equalsIgnoreCase(xdbSysSchema)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Translate the type to SQL Server Compatible type.
	 * 
	 * @param columnType
	 * @return
	 */
	@Override
    protected String getDBCompatibleType(Column.DataType columnType) {
        // NUMERIC becomes BIGINT and TIMESTAMP becomes DATETIME; any other type keeps its enum
        // name.
        switch (columnType) {
            case NUMERIC:
                return "BIGINT";
            case TIMESTAMP:
                return "DATETIME";
			default:
				return columnType.toString();
        }
    }

    /**
     *
     * @param conn
     * @throws java.sql.SQLException
     * @throws com.drararix.replication.common.RepException
     */
    @Override
    protected void createMgmtControlSchema(Connection conn) throws SQLException,
            RepException {
        String mgmtSchemaScriptFile = "/scripts/sqlserver/mgmt_schema.sql";
        String mgmtSchemaDDLScript = "";
        try {
            mgmtSchemaDDLScript = Utility.readFileContents(PublisherUtil.class.getResourceAsStream(mgmtSchemaScriptFile));
            // For SQL Server versions older than 2008.
            if (!isVersion2008OrGreater(conn)) {
                // Below 2008 every occurrence of sysdatetime is replaced by getdate.
                mgmtSchemaDDLScript = mgmtSchemaDDLScript.replaceAll("sysdatetime", "getdate");
            }
        } catch (FileNotFoundException ex) {
            logger.severe(ex.getMessage());
        } catch (IOException ex) {
            logger.severe(ex.getMessage());
        }
        try {
            // The first failing chunk ends the loop and is only logged at INFO; the control schema
            // triggers are still created afterwards.
            String[] arrQuery = mgmtSchemaDDLScript.split("GO");
            for (String arrQuery1 : arrQuery) {
                PublisherUtil.executeQuery(arrQuery1, conn, true);
            }
        } catch (SQLException ex) {
            logger.info(ex.getMessage());
        }
        PublisherUtil.createControlSchemaTriggersSQLServer(conn, false);
    }

    /**
     *
     * @param ctrlDBConn
     * @throws com.drararix.replication.common.RepException
     */
    @Override
    public boolean isMgmtSvrPubControlSchemaExist(Connection ctrlDBConn,
            boolean licenseVerificationFlag) throws RepException {
        boolean retVal = false;
        // Passes false for the license verification flag whatever the caller supplied.
        retVal = PublisherUtil.isMgmtSvrPubControlSchemaExist(ctrlDBConn,
                false);
        return retVal;
    }

    /**
     * Creates the scheduler schema.
     *
     * @param conn
     * @param user
     * @throws com.drararix.replication.common.RepException
     */
    @Override
    protected void createSchedulerSchema(Connection conn, String user) throws
            SQLException, RepException {
        Connection ctrlConn = conn;
        Statement stmt = null;
        try {
            // With a null connection the control database connection and its user are used, and
            // that connection is closed afterwards; errors such as an existing schema propagate,
            // so initScheduler checks first.
            if (ctrlConn == null) {
                ctrlConn = ConnectionManager.getInstance()
                        .getControlDBConnection().getConnection();
                user = ConnectionManager.getInstance().getControlDBConnection()
                        .getUser();
            }
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE SCHEMA ").append("_edb_scheduler");
            stmt = ctrlConn.createStatement();
            stmt.execute(sb.toString());
        } finally {
            EDBConnection.closeStatement(stmt);
            if (conn == null) {
                EDBConnection.closeConnection(ctrlConn);
            }
        }
    }

	@Override
	protected void initSubScheduler(Connection conn, String user, boolean hasWhenTriggerConditionSupport) {
        // Tables first, then triggers, with no existence check; failures are printed as stack
        // traces instead of logged, except SQLState 42P06, and nothing is thrown.
        createSubSchedulerTables(conn);
        try {
            PublisherUtil.createSQLServerSubSchedulerSchemaTriggers(conn, false);
        } catch (SQLException sqle) {
            if (!sqle.getSQLState().equals("42P06")) {
                sqle.printStackTrace();
            }
        } catch (RepException ex) {
            ex.printStackTrace();
        }
    }

	/**
	 * Create scheduler tables for single db replication
     */
    @Override
    public void createSubSchedulerTables(Connection conn) {
        //Create sub scheduler tables
    	String schdTablesScriptFile = "/scripts/sqlserver/sub_scheduler.sql";
    	String schdDDLScript = "";
        try {
        	// A read failure is logged and leaves the script empty; the first SQL failure ends the
        	// loop and is logged at INFO.
        	schdDDLScript = Utility.readFileContents(getClass().getResourceAsStream(schdTablesScriptFile));
        } catch (FileNotFoundException ex) {
        	logger.severe(ex.getMessage());
        } catch (IOException ex) {
        	logger.severe(ex.getMessage());
        }
    	
        try {
            String[] arrQuery = schdDDLScript.split("GO");
            for (int i = 0; i < arrQuery.length; i++) {
                PublisherUtil.executeQuery(arrQuery[i], conn, true);
            }
        } catch (SQLException ex) {
        	logger.info(ex.getMessage());
        }
    }

	@Override
	protected void rename51ControlTablesTo60(Connection conn) {

		String schdTablesScriptFile = "/scripts/sqlserver/rename51to60.sql";
		String schdDDLScript = "";
		try {
			schdDDLScript = Utility.readFileContents(getClass().getResourceAsStream(schdTablesScriptFile));
		} catch (FileNotFoundException ex) {
			logger.severe(ex.getMessage());
		} catch (IOException ex) {
			logger.severe(ex.getMessage());
		}
		int i = 0;
		// Statements are separated by semicolons; i lives outside the loop so the catch can log
		// the text of the failing statement, and that first failure skips the remaining renames.
		String[] arrQuery = schdDDLScript.split(";");

		try {

			for (i = 0; i < arrQuery.length; i++) {
				PublisherUtil.executeQuery(arrQuery[i], conn, true);
			}
		} catch (SQLException ex) {
			logger.info(ex.getMessage() + "::" + arrQuery[i]);
		}
	}

	@Override
	protected void rename51SubscriptionControlTablesTo60(Connection conn) {

		String schdTablesScriptFile = "/scripts/sqlserver/rename51to60_sub.sql";
		String schdDDLScript = "";
		try {
			schdDDLScript = Utility.readFileContents(getClass().getResourceAsStream(schdTablesScriptFile));
		} catch (FileNotFoundException ex) {
			logger.severe(ex.getMessage());
		} catch (IOException ex) {
			logger.severe(ex.getMessage());
		}
		int i = 0;
		// Same rename pattern for the subscription tables, from its own script.
		String[] arrQuery = schdDDLScript.split(";");

		try {

			for (i = 0; i < arrQuery.length; i++) {
				PublisherUtil.executeQuery(arrQuery[i], conn, true);
			}
		} catch (SQLException ex) {
			logger.info(ex.getMessage() + "::" + arrQuery[i]);
		}
	}

	/**
	 * Create Control Schema in single db publisher db
	 */
	@Override
	protected void createControlSchemaInPubDB(Connection connection, String pubDBUser, RepConstants.REPLICATION_GROUP repGroup) throws SQLException, RepException {
		Statement st = null;
		try {
			StringBuilder sequenceDDL = new StringBuilder();
			st = connection.createStatement();
			sequenceDDL.append("CREATE SCHEMA ").append("_edb_replicator_pub");
			// Error 2714 on CREATE SCHEMA is tolerated so setup continues into the superclass; it
			// is still logged at SEVERE, and any other error becomes
			// control_schema_creation_failed.
			st.executeUpdate(sequenceDDL.toString());
		} catch (SQLException sqle) {
			logger.severe(sqle.getMessage());
			// Ignore already exist error
			if (sqle.getErrorCode() != 2714) {
				throw new RepException("publisher.control_schema_creation_failed", new Object[] { sqle.getMessage() });
			}

		} finally {
			RREPConnection.closeStatement(st);
		}
		super.createControlSchemaInPubDB(connection, pubDBUser, repGroup);
	}

	/**
	 * Creates replication management schema on subscription database.
	 *
	 *
	 * @param conn Connection to subscription database.
	 */
	@Override
	public void createSubMgmtSchema(Connection conn) throws RepException {
		StringBuilder sb = new StringBuilder();
		sb.append(" CREATE SCHEMA ").append("_edb_replicator_sub");
		Statement stmt = null;
		try {
			stmt = conn.createStatement();
			// Unlike the publication schema, any error here, an existing schema included, becomes
			// a RepException.
			stmt.executeUpdate(sb.toString());
		} catch (SQLException ex) {
			throw new RepException(ex);
		} finally {
			EDBConnection.closeStatement(stmt);
		}
	}

	@Override
	protected void createSubMgmtSchemaSequences(Connection conn) throws RepException {
		try {
			// SQL Server versions lower than SQL Server 2012.
			if (!isVersion2012OrGreater(conn)) {
				String subDBSchema = PublisherUtil.getSubDBSchemaQualifier(conn);
				String sequenceDDL = constructSequenceExpr(subDBSchema + "rrep_common_seq", 1, 50);
				PublisherUtil.executeQuery(sequenceDDL, conn, true);
			}
		} catch (SQLException ex) {
			throw new RepException("general.error", new Object[] { "sequence creation failed  " + ex.getMessage() });
		}
	}

	/**
	 *
	 * @param conn
	 * @throws java.sql.SQLException
	 * @throws com.drararix.replication.common.RepException
	 */
	@Override
	public void createSubMgmtSchemaTables(Connection conn) throws SQLException, RepException {
		String mgmtSchemaScriptFile = "/scripts/sqlserver/mgmt_schema_sub.sql";
		String mgmtSchemaDDLScript = "";
		try {
			mgmtSchemaDDLScript = Utility.readFileContents(PublisherUtil.class.getResourceAsStream(mgmtSchemaScriptFile));
		} catch (FileNotFoundException ex) {
			logger.severe(ex.getMessage());
		} catch (IOException ex) {
			logger.severe(ex.getMessage());
		}
		try {
			// Same chunked run as createMgmtControlSchema without the version substitution or the
			// trigger step; the first SQL failure stops the rest and is logged at INFO.
			String[] arrQuery = mgmtSchemaDDLScript.split("GO");
			for (String arrQuery1 : arrQuery) {
				PublisherUtil.executeQuery(arrQuery1, conn, true);
			}
		} catch (SQLException ex) {
			logger.info(ex.getMessage());
		}
	}

	@Override
	protected void createSchedulerControlTables(Connection conn) {
		String schSchemaScriptFile = "/scripts/sqlserver/pub_scheduler.sql";
		String schSchemaDDLScript = "";
		try {
			// Reading and running share one try, so an unreadable script runs nothing and the
			// first SQL failure skips the rest; both are logged at SEVERE.
			schSchemaDDLScript = Utility.readFileContents(PublisherUtil.class.getResourceAsStream(schSchemaScriptFile));
			String[] arrQuery = schSchemaDDLScript.split("GO");
			for (String arrQuery1 : arrQuery) {
				PublisherUtil.executeQuery(arrQuery1, conn, true);
			}
		} catch (IOException | SQLException ex) {
			logger.severe(ex.getMessage());
		}

	}

	@Override
	public void createSubControlSchemaFunctions(Connection connection, boolean isUpgrade) throws SQLException, RepException {
		// Delegates to PublisherUtil.createSubControlSchemaTriggersSQLServer with the upgrade
		// flag.
		PublisherUtil.createSubControlSchemaTriggersSQLServer(connection, isUpgrade);
	}

	@Override
	protected PreparedStatement createTablePartitionKeyColumnDetailStatement(Connection connection, String schemaName, String tableName) throws SQLException {
		// Always throws.
		throw new UnsupportedOperationException(Messages.getString("publisher.not_supported")); 
	}

	/**
	 * Insert or update trigger never gets created for SQLServer.
	 */
	@Override
	public String getPostInsertOrUpdateTriggerStmt(ITable table, char trigType) {
		// Always throws.
		throw new UnsupportedOperationException(Messages.getString("publisher.not_supported"));
	}
	
	/**
	 * A column is virtual when it is computed; only detectable on SQL Server 2005 or greater.
	 */
	@Override
	protected boolean isVirtual(ResultSet rsColumnMetadata) throws SQLException {
		// The version comes from the connection behind the result set's statement, so it matches
		// the query that createTableColumnDetailsStatement chose; only the 2005 query has
		// is_computed.
		if (isVersion2005OrGreater(rsColumnMetadata.getStatement().getConnection())) {
			return rsColumnMetadata.getBoolean("is_computed");
		} else {
			return false;
		}
	}

	@Override
	public boolean dropCreateConstraint(Connection connection) {
		// Always throws.
		throw new UnsupportedOperationException(Messages.getString("publisher.not_supported"));
	}
}
