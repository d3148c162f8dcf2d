package com.drararix.replication.backend.dao.publisher;

import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.backend.RepConstants.DATABASE_TYPE;
import com.drararix.replication.backend.RepConstants.MIGRATION_TYPE;
import com.drararix.replication.backend.RepConstants.REPLICATION_GROUP;
import com.drararix.replication.backend.dao.connection.ConnectionManager;
import com.drararix.replication.backend.dao.connection.RREPConnection;
import com.drararix.replication.common.RepException;
import com.drararix.replication.common.ServerConf;
import com.drararix.replication.common.ServerConfProperty;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static helpers for the publisher control schema on the management or control database, and for
 * building MTK argument lists.
 */
public class PublisherUtil {
	private static final Logger logger = Logger.getLogger(PublisherUtil.class.getName());

	/**
	 * Points every subscription named in arrSubsInfo at one sub server, updates that server's host
	 * and port, and deletes the other sub servers found. Each arrSubsInfo row holds the sub id at
	 * [0] and the sub name at [1]. Each returned row holds the pub id, the sub id and the sub
	 * server id that is kept. All changes commit together; on SQLException they are rolled back
	 * and rethrown as RepException.
	 */
	public static String[][] upgradeSubSrvrSubscriptions(PublisherDAO pubDAO, Connection mgmtServerConn,
			String[][] arrSubsInfo, String subHost, int subPort) throws RepException {
		Statement stmt = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		boolean oldAutoCommitMode = false;
		StringBuilder query = new StringBuilder();
		String[][] arrPubSubsInfo = null;

		try {
			oldAutoCommitMode = mgmtServerConn.getAutoCommit();
			// Auto-commit is off so that the sub server update, the deletes and the subscription
			// rows commit or roll back as one unit.
			mgmtServerConn.setAutoCommit(false);

			// build a comma separated list of the quoted subscription names and a map
			// subName => subId
			String commaSepSubSrvrSubNames = "";
			Map<String, Integer> mapSubNameSubIds = new HashMap<String, Integer>();

			arrPubSubsInfo = new String[arrSubsInfo.length][3];

			for (int i = 0; i < arrSubsInfo.length; i++) {
				if (i > 0) {
					commaSepSubSrvrSubNames += ",";
				}

				// Single quotes are doubled so a name stays one SQL literal: a'b becomes 'a''b'.
				commaSepSubSrvrSubNames += ("'" + String.valueOf(arrSubsInfo[i][1]).replace("'", "''") + "'");

				// A non-numeric id throws NumberFormatException here, before any statement has
				// run, so there is nothing to roll back.
				mapSubNameSubIds.put(arrSubsInfo[i][1], Integer.valueOf(arrSubsInfo[i][0]));
			}

			query.append("SELECT pub_id, sub_server_id, sub_id, sub_name FROM ").append("_edb_replicator_pub").append(".")
					.append("xdb_publication_subscriptions").append(" WHERE sub_name IN(")
					.append(commaSepSubSrvrSubNames).append(")");
			stmt = mgmtServerConn.createStatement();

			rs = stmt.executeQuery(query.toString());

			query.setLength(0);
			query.append("UPDATE ").append("_edb_replicator_pub").append(".")
					.append("xdb_publication_subscriptions").append(" SET ").append("sub_server_id").append("=?,")
					.append("sub_id").append("=? ").append(" WHERE sub_name=?");

			ps = mgmtServerConn.prepareStatement(query.toString());

			// 0 means no server has been chosen yet, so the first row's server is the one kept.
			// The query has no ORDER BY, so which server that is depends on the order the database
			// returns rows.
			int subServerId = 0;
			int i = 0;
			while (rs.next()) {
				// the first sub server found is kept and updated with the given host/port
				if (subServerId == 0) {
					subServerId = rs.getInt("sub_server_id");
					PublisherDAO.updateSubServer(mgmtServerConn, subServerId, subHost, subPort);
				} else {
					// any other sub server is no longer required
					PublisherDAO.deleteSubServer(mgmtServerConn, rs.getInt("sub_server_id"));
				}

				ps.setInt(1, subServerId);
				// sub_name always comes from the IN list built above, so the lookup finds the
				// caller's sub id. The caller's id replaces the stored sub_id.
				ps.setInt(2, mapSubNameSubIds.get(rs.getString("sub_name")));
				ps.setString(3, rs.getString("sub_name"));
				ps.executeUpdate();

				// i counts the result rows written so far.
				arrPubSubsInfo[i][0] = String.valueOf(rs.getInt("pub_id"));
				arrPubSubsInfo[i][1] = String.valueOf(mapSubNameSubIds.get(rs.getString("sub_name")));
				arrPubSubsInfo[i][2] = String.valueOf(subServerId); // the sub server which is now being pointed
																	// with this subscription

				i++;
			}

			rs.close();

			mgmtServerConn.commit();

		} catch (SQLException ex) {
			try {
				if (mgmtServerConn != null) {
					mgmtServerConn.rollback();
				}
			} catch (SQLException sqle) {
				logger.severe(sqle.getMessage());
			}

			throw new RepException(ex.getMessage());
		} finally {
			if (mgmtServerConn != null) {
				try {
					// The caller's auto-commit mode is restored on success and on failure alike.
					mgmtServerConn.setAutoCommit(oldAutoCommitMode);
				} catch (SQLException sqle) {
					logger.severe(sqle.getMessage());
				}
			}

			RREPConnection.closeResultSet(rs);
			RREPConnection.closeStatement(stmt);
			RREPConnection.closeStatement(ps);
		}

		return arrPubSubsInfo;
	}

	/**
	 * Utility function to check whether or not publisher control schema exist
	 * 
	 * @param ctrlDBConn,
	 *            Control DB connection object
	 * @param licenseVerificationFlag,
	 *            flag to check license
	 * @return boolean, whether or not control schema exist
	 * @throws RepException
	 */
	static boolean isMgmtSvrPubControlSchemaExist(Connection ctrlDBConn, boolean licenseVerificationFlag)
			throws RepException {
		logger.log(Level.CONFIG, "START: PublisherUtil.isMgmtSvrPubControlSchemaExist");
		// A null argument means this method opens its own control DB connection and must close it.
		// A supplied connection is left open.
		Connection conn = ctrlDBConn;
		ResultSet rs = null;
		Statement stmt = null;

		try {
			if (ctrlDBConn == null) {
				conn = ConnectionManager.getInstance().getControlDBConnection().getConnection();
			}

			stmt = conn.createStatement();
			DATABASE_TYPE dbType = ConnectionManager.getInstance().getCtrlDBType();

			// Only PG-family and SQL Server control databases are checked through
			// information_schema. Any other type goes straight on and reports true unless the
			// probe below throws.
			if (dbType.isPGFamily() || dbType == DATABASE_TYPE.SQLSERVER) {
				String query = "SELECT schema_name FROM information_schema.schemata WHERE schema_name = '_edb_replicator_pub'";
				rs = stmt.executeQuery(query.toString());

				if (!rs.next()) {
					return false;
				}
			} 

			// The qualifier is appended directly before the table name, so it must carry its own
			// separator or be empty.
			String mgmtSchema = dbType.getPubDBCtrlSchemaQualifier();

			StringBuilder query2 = new StringBuilder();

			// The probe inserts a pub_id 0 row and removes it again. A failing insert surfaces as
			// RepException instead of false. Both statements run in the connection's current
			// commit mode. The delete runs only if the insert reported a row.
			if (licenseVerificationFlag) {
				query2.setLength(0);
				query2.append("INSERT INTO ").append(mgmtSchema).append("xdb_publications").append(" VALUES(0,")
						.append("'test1','t',0)");

				if (stmt.executeUpdate(query2.toString()) > 0) {
					query2.setLength(0);
					query2.append("DELETE FROM ").append(mgmtSchema).append("xdb_publications")
							.append(" WHERE pub_id=0");
					stmt.executeUpdate(query2.toString());
				}
			}

			logger.log(Level.CONFIG, "END: PublisherUtil.isMgmtSvrPubControlSchemaExist");
			return true;
		} catch (SQLException sqle) {
			throw new RepException(sqle);
		} finally {
			RREPConnection.closeResultSet(rs);
			RREPConnection.closeStatement(stmt);

			// Closes only a connection that was opened in this method.
			if (ctrlDBConn == null) {
				RREPConnection.closeConnection(conn);
			}
		}
	}

	/**
	 * Drops the publisher control schema and, if requested, the scheduler schema.
	 * 
	 * @param con
	 * @param dropSchedulerSchema
	 */
	static void dropPublisherSystemTablesInMgmtDB(Connection con, boolean dropSchedulerSchema) {

		// Errors are logged, not thrown. If the first drop fails, the scheduler drop is skipped.
		// The scheduler drop has no IF EXISTS, so it fails and is logged when that schema is
		// absent.
		Statement stmt = null;

		try {
			stmt = con.createStatement();

			// drop _edb_replicator_pub schema of publisher cluster
			stmt.executeUpdate("DROP SCHEMA IF EXISTS _edb_replicator_pub CASCADE");

			if(dropSchedulerSchema) {
				stmt.executeUpdate("DROP SCHEMA _edb_scheduler CASCADE");
			}
		} catch (SQLException ex) {
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		} finally {
			RREPConnection.closeStatement(stmt);
		}
	}

	/**
	 * Executes the passed query using given connection object
	 * 
	 * @param query
	 * @param connection
	 * @param logStackTrace
	 * @exception SQLException
	 */
	public static void executeQuery(String query, Connection connection, boolean logStackTrace) throws SQLException {
		// The exception is always rethrown. logStackTrace only controls whether it is also logged.
		// The END entry is logged only on success.
		logger.log(Level.CONFIG, "START: PublisherUtil.executeQuery");

		Statement stmt = null;

		try {
			logger.log(Level.FINE, "[executeQuery] query: {0}", query);

			stmt = connection.createStatement();
			stmt.execute(query);
		} catch (SQLException ex) {
			if (logStackTrace) {
				logger.log(Level.SEVERE, ex.getMessage(), ex);
			}
			throw ex;
		} finally {
			RREPConnection.closeStatement(stmt);
		}

		logger.log(Level.CONFIG, "END: PublisherUtil.executeQuery");
	}

	/**
	 * Reads the value of the given GUC using SHOW.
	 * 
	 * @param connection
	 * @param gucName
	 * @return the value, or null if no row is returned
	 * @throws SQLException
	 */
	@Deprecated
	public static String readGUC(Connection connection, String gucName) throws SQLException {
		try (Statement stmt = connection.createStatement();
				ResultSet rs = stmt.executeQuery("SHOW " + gucName + ";");) {
			if (rs.next()) {
				return rs.getString(1);
			}
		}

		return null;
	}

	/**
	 * Determines whether there are any records pending in the shadow table of
	 * given <code>dbConn</code>.
	 * 
	 * @param dbConn          database connection
	 * @param pubId
	 * @param shadowTableName name of the shadow table
	 * @return true if any data to sync are pending, false otherwise.
	 * @throws SQLException if DB operation fails.
	 */
	public static boolean hasShadowTablePendingTxns(Connection dbConn, long pubId, long tableId, String schemaName,
			String shadowTableName, REPLICATION_GROUP repGroup) throws SQLException {

		PreparedStatement pstmt = null;
		ResultSet rs = null;

		String txSetTableName = "";
		String txSetLogTableName = "rrep_txset_log";
		// MMR and the other groups keep their tx sets in different tables. The log table is
		// shared.
		boolean isMMR = (repGroup == REPLICATION_GROUP.MMR) ? true : false;

		if (isMMR)
			txSetTableName = "rrep_mmr_txset";
		else
			txSetTableName = "rrep_txset";

		// A null or empty schema leaves all three table names unqualified, so they resolve through
		// the connection's search path.
		if (!(schemaName == null || schemaName.equals(""))) {
			txSetTableName = schemaName + "." + txSetTableName;
			txSetLogTableName = schemaName + "." + txSetLogTableName;
			shadowTableName = schemaName + "." + shadowTableName;
		}

		StringBuilder query = new StringBuilder();

		// Counts shadow rows of this table that have no log entry in a completed ('C') tx set of
		// this publication. Such rows are still pending.
		query.append("SELECT COUNT(rrep_sync_id)").append(" FROM ").append(shadowTableName).append(" a")
				.append(" WHERE NOT EXISTS (").append("SELECT rrep_sync_id").append(" FROM ").append(txSetLogTableName)
				.append(" b, ").append(txSetTableName).append(" c").append(" WHERE pub_id = ?")
				.append(" AND status='C'").append(" AND b.tx_set_id=c.set_id")
				.append(" AND table_id = ?").append(" AND b.rrep_sync_id=a.rrep_sync_id").append(")");
		try {
			pstmt = dbConn.prepareStatement(query.toString());

			pstmt.setLong(1, pubId);
			pstmt.setLong(2, tableId);

			rs = pstmt.executeQuery();
			if (!rs.next()) {
				return false;
			} else {
				// Any pending row makes the result true.
				return rs.getInt(1) > 0;
			}
		} finally {
			RREPConnection.closeResultSet(rs);
			RREPConnection.closeStatement(pstmt);
		}
	}

	/**
	 * Chooses the builder by source database type. Oracle and SQL Server have their own builders.
	 * Every other type uses the PG builder with safe mode, WAL mode and add-table context all off.
	 */
	public static String[] constructMTKCmdLineArgs(DATABASE_TYPE srcDBType, DATABASE_TYPE targetDBType,
			String srcDBUser, String targetDBUser, String mtkVerboseOption, String propFilePath,
			String commaSepSourceTable, String srcSchema, String targetSchema, String mtkStatsFileName, String[] mtkOpt,
			String propColFilterFilePath, boolean isFlagReplaceNullChar, String nullReplacementChar,
			boolean flagEscapeTabDelimiter, MIGRATION_TYPE migrationType, REPLICATION_GROUP repGroup,
			boolean ctrlSchemaContext, boolean srcDBEDBRedwoodMode, boolean targetDBEDBRedwoodMode, String customColumnMapStr) {

		if (srcDBType == DATABASE_TYPE.ORACLE) { // oracle source
			
			// For an Oracle source, the schema is the upper-cased source user, and the srcSchema
			// passed in is ignored. A null srcDBUser throws NullPointerException.
			srcSchema = srcDBUser.toUpperCase();
			return constructMTKCmdLineArgsOra(srcDBType, targetDBType, mtkVerboseOption, propFilePath,
					commaSepSourceTable, srcSchema, targetSchema, mtkStatsFileName, mtkOpt, propColFilterFilePath,
					isFlagReplaceNullChar, nullReplacementChar, flagEscapeTabDelimiter, migrationType, repGroup,
					ctrlSchemaContext, srcDBEDBRedwoodMode, targetDBEDBRedwoodMode, customColumnMapStr);

		} else if (srcDBType == DATABASE_TYPE.SQLSERVER) { // sql server source
			
			// targetSchema and targetDBUser are not passed on for a SQL Server source.
			return constructMTKCmdLineArgsSQL(srcDBType, targetDBType, mtkVerboseOption, propFilePath,
					commaSepSourceTable, srcSchema, mtkStatsFileName, mtkOpt, propColFilterFilePath,
					isFlagReplaceNullChar, nullReplacementChar, flagEscapeTabDelimiter, migrationType, repGroup,
					false, ctrlSchemaContext, srcDBEDBRedwoodMode, targetDBEDBRedwoodMode, customColumnMapStr);
		}

		// source database is postgres / edb

		boolean safeMode = false;
		return constructMTKCmdLineArgsPG(srcDBType, targetDBType, targetDBUser, mtkVerboseOption, propFilePath,
				commaSepSourceTable, srcSchema, mtkStatsFileName, mtkOpt, propColFilterFilePath, isFlagReplaceNullChar,
				nullReplacementChar, flagEscapeTabDelimiter, migrationType, repGroup, safeMode, false, false,
				ctrlSchemaContext, srcDBEDBRedwoodMode, targetDBEDBRedwoodMode, customColumnMapStr);
	}

	/**
	 * Builds the MTK argument list for a PG or EDB source. Most options come from ServerConf, so
	 * the same call can give different lists under different settings.
	 */
	public static String[] constructMTKCmdLineArgsPG(DATABASE_TYPE srcDBType, DATABASE_TYPE targetDBType,
			String targetDBUser, String mtkVerboseOption, String propFilePath, String commaSepSourceTable,
			String srcSchema, String mtkStatsFileName, String[] mtkOpt, String propColFilterFilePath,
			boolean isFlagReplaceNullChar, String nullReplacementChar, boolean flagEscapeTabDelimiter,
			MIGRATION_TYPE migrationType, REPLICATION_GROUP repGroup, boolean safeMode, boolean walMode,
			boolean addTableInPublicationContext, boolean ctrlSchemaContext, boolean srcDBEDBRedwoodMode,
			boolean targetDBEDBRedwoodMode, String customColumnMapStr) {

		boolean skipAnalyze = Boolean.parseBoolean(ServerConf.getProperty(ServerConfProperty.SKIP_ANALYZE));
		StringBuilder targetSchema = new StringBuilder();

		// One target schema is produced per source schema, in the same order. For "a,b", an Oracle
		// target with user repuser gives "REPUSER,REPUSER", and a SQL Server target gives "a,b",
		// with the suffix added to any restricted name.
		String[] arrSrcSchema = srcSchema.split(",");

		for (String srcSchemaName : arrSrcSchema) {

			// A comma goes before every entry except the first.
			if (!targetSchema.toString().isEmpty()) {

				targetSchema.append(",");
			}

			if (targetDBType == DATABASE_TYPE.ORACLE) {

				targetSchema.append(targetDBUser.toUpperCase());

			} else if (targetDBType == DATABASE_TYPE.SQLSERVER) {

				targetSchema.append(srcSchemaName);

				if (RepConstants.restrictedSchemas.contains(srcSchemaName)) {
					targetSchema.append(RepConstants.RESTRICTED_SCHEMA_SUFIX);
				}
			} else {
				targetSchema.append(srcSchemaName);
			}
		}

		ArrayList<String> cla = new ArrayList<String>();

		// Each option is added only when a value comes back from ServerConf.
		String mtkLogFileSize = ServerConf
				.getPositiveIntPropertyStringValue(ServerConfProperty.MTK_LOGGING_FILE_SIZE);

		if (mtkLogFileSize != null) {
			cla.add("-logFileSize");
			cla.add(mtkLogFileSize);
		}

		String mtkLogFileCount = ServerConf
				.getPositiveIntPropertyStringValue(ServerConfProperty.MTK_LOGGING_FILE_COUNT);

		if (mtkLogFileCount != null) {
			cla.add("-logFileCount");
			cla.add(mtkLogFileCount);
		}

		if (ctrlSchemaContext) {
			cla.add("-xdbCtrlSchemaContext");
		}

		if (migrationType == MIGRATION_TYPE.DATA) {

			if (propFilePath != null) {
				cla.add("-filterProp");
				cla.add(propFilePath);
			}

			if (targetDBType != DATABASE_TYPE.SQLSERVER && targetDBType != DATABASE_TYPE.ORACLE) {
				boolean fastCopyFlag = Boolean
						.parseBoolean(ServerConf.getProperty(ServerConfProperty.USE_FAST_COPY));
				if (fastCopyFlag) {
					cla.add("-fastCopy");
				}
			}

			if (safeMode) {
				cla.add("-safeMode");
			}

			// an explicit setting wins; otherwise MMR uses the serializable level
			String snapshotTxLevelSerializable = ServerConf
					.getProperty(ServerConfProperty.SNAPSHOT_TX_LEVEL_SERIALIZABLE);

			if (snapshotTxLevelSerializable != null) {
				if (snapshotTxLevelSerializable.equalsIgnoreCase("true")) {
					cla.add("-oraTxLevelSerializable");
				}
			}
			else {
				if (repGroup == REPLICATION_GROUP.MMR) {
					cla.add("-oraTxLevelSerializable");
				}
			}

			// -columnsFilterProp option
			if (propColFilterFilePath != null) {
				cla.add("-columnsFilterProp");
				cla.add(propColFilterFilePath);
			}

			if (targetDBType != DATABASE_TYPE.SQLSERVER) {

				String mtkCopyDelimiter = ServerConf.getProperty(ServerConfProperty.MTK_COPY_DELIMITER);
				boolean fastCopyFlag = false;

				// A non-empty delimiter is the only case where fastCopy is read here.
				if (mtkCopyDelimiter != null && mtkCopyDelimiter.length() > 0) {
					cla.add("-copyDelimiter");
					cla.add(mtkCopyDelimiter);

					// if copyDelimiter is provided, then we consider that fastCopy value also
					fastCopyFlag = Boolean.parseBoolean(ServerConf.getProperty(ServerConfProperty.USE_FAST_COPY));
				}

				boolean enableConstBeforeDataLoad = Boolean
						.parseBoolean(ServerConf.getProperty(ServerConfProperty.ENABLE_CONSTRAINTS_BEFORE_DATALOAD));

				if (enableConstBeforeDataLoad) {
					cla.add("-enableConstBeforeDataLoad");
				}

				if (targetDBType != DATABASE_TYPE.ORACLE) {
					if (fastCopyFlag) {
						cla.add("-fastCopy");
					}
				}
			}

			String cpBatchSize = ServerConf.getProperty(ServerConfProperty.CP_BATCH_SIZE);

			if (cpBatchSize != null) {
				cla.add("-cpBatchSize");
				cla.add(cpBatchSize.trim());
			}

			String fetchSize = ServerConf.getProperty(ServerConfProperty.FETCH_SIZE);

			if (fetchSize != null) {
				cla.add("-fetchSize");
				cla.add(fetchSize.trim());
			}

			String batchSize = ServerConf.getProperty(ServerConfProperty.BATCH_SIZE);
			if (batchSize != null) {
				cla.add("-batchSize");
				cla.add(batchSize.trim());
			}

			String lobBatchSize = ServerConf
					.getPositiveIntPropertyStringValue(ServerConfProperty.LOB_BATCH_SIZE);
			if (lobBatchSize != null) {
				cla.add("-lobBatchSize");
				cla.add(lobBatchSize.trim());
			}

			// The flag is tested first, so nullReplacementChar is read only when replacement is
			// requested. It must then be non-null.
			if (isFlagReplaceNullChar && !nullReplacementChar.isEmpty()) {
				cla.add("-replaceNullChar");
				cla.add(nullReplacementChar);
			}

			if (propFilePath != null) {
				cla.add("-filterProp");
				cla.add(propFilePath);
			}

			cla.add("-dataOnly");
			cla.add("-truncLoad");
			cla.add("-escapeTabDelimiter");
			// The flag is passed as the text "true" or "false".
			cla.add(String.valueOf(flagEscapeTabDelimiter));

			boolean recreateConst = Boolean
					.parseBoolean(ServerConf.getProperty(ServerConfProperty.RECREATE_CONSTRAINTS));
			if (recreateConst) {
				cla.add("-recreateConst");
			}

			// run analyze only for pg/edb targets, not for SQLServer and Oracle
			if (!skipAnalyze) {

				if (targetDBType != DATABASE_TYPE.ORACLE && targetDBType != DATABASE_TYPE.SQLSERVER) {

					cla.add("-analyze");
				}
			}

			// running in which publisher support group...SMR/MMR
			cla.add("-replicationMode");
			// Any group other than SMR, null included, is sent as MMR.
			if (repGroup == REPLICATION_GROUP.SMR) {
				cla.add(RepConstants.REPLICATION_GROUP.SMR.getChar());
			} else {
				cla.add(RepConstants.REPLICATION_GROUP.MMR.getChar());
			}

			setSnapshotConnRetryOptions(cla);

			// logging table mode (W/T)(WAL/Trigger)
			cla.add("-xdbLogMode");
			// W selects WAL-based logging; T selects trigger-based logging.
			cla.add(walMode ? "W" : "T");

			if (addTableInPublicationContext) {
				cla.add("-xdbAddTableContext");
			}
		} else if (migrationType == MIGRATION_TYPE.SCHEMA) {

			cla.add("-schemaOnly");

			if (targetDBType != DATABASE_TYPE.SQLSERVER && targetDBType != DATABASE_TYPE.ORACLE) {
				cla.add("-allDomains");
			}

			// object types are migrated only from a Redwood-mode EDB source to an Oracle target
			if (srcDBType == DATABASE_TYPE.ENTERPRISEDB && srcDBEDBRedwoodMode
					&& targetDBType == DATABASE_TYPE.ORACLE) {
				cla.add("-objecttypes");
			}

			cla.add("-constraints");
			cla.add("-indexes");

			// for MMR also migrate triggers
			if (repGroup == REPLICATION_GROUP.MMR) {
				cla.add("-triggers");

				boolean skipCheckConst = Boolean
						.parseBoolean(ServerConf.getProperty(ServerConfProperty.SKIP_CHECK_CONSTRAINTS));
				if (skipCheckConst) {
					cla.add("-skipCKConst");
				}

				// not applied if target db is Oracle or SQLSERVER
				boolean skipTablePrivileges = Boolean
						.parseBoolean(ServerConf.getProperty(ServerConfProperty.PUBLISHER_SKIP_TABLE_PRIVILEGES));
				if (!skipTablePrivileges && targetDBType != DATABASE_TYPE.ORACLE
						&& targetDBType != DATABASE_TYPE.SQLSERVER) {
					cla.add("-privileges");
				}
			} else {
				cla.add("-skipFKConst");
			}
		}

		// Caller options come after the built-in ones and before the log, type, schema and table
		// arguments.
		if (mtkOpt != null) {
			cla.addAll(Arrays.asList(mtkOpt));
		}

		if (!skipAnalyze) {
			
			if (targetDBType != DATABASE_TYPE.ORACLE && targetDBType != DATABASE_TYPE.SQLSERVER) {

				cla.add("-analyze");
			}
		}

		// Using default path to set log path for MTK
		if (System.getProperty("os.name").toLowerCase().contains("windows")) {
			cla.add("-logDir");
			cla.add(RepConstants.LOG_PATH_FOR_WINDOWS);
		} else {
			cla.add("-logDir");
			cla.add("/var/log/edb/xdb");
		}

		if (propColFilterFilePath != null) {
			cla.add("-columnsFilterProp");
			cla.add(propColFilterFilePath);
		}

		cla.add("-sourceDBType");
		cla.add(srcDBType.toString());
		cla.add("-targetDBType");
		cla.add(targetDBType.toString());
		cla.add("-targetSchema");
		cla.add(targetSchema.toString());

		cla.add("-verbose");
		cla.add(mtkVerboseOption);
		cla.add("-genStats");
		cla.add("-statsFile");
		cla.add(mtkStatsFileName);
		cla.add("-exitOnError");
		cla.add("-importViewAsTable");

		if (customColumnMapStr != null && customColumnMapStr.trim().length() > 0) {
			cla.add("-customColTypeMapping");
			cla.add(customColumnMapStr);
		}

		cla.add("-escapeTabDelimiter");
		cla.add(String.valueOf(flagEscapeTabDelimiter));

		// The table list follows -tables, and the source schema list is always the last argument.
		cla.add("-tables");

		cla.add(commaSepSourceTable);
		cla.add(srcSchema);

		logger.config("MTK command line arguments: " + cla);
		return cla.toArray(new String[cla.size()]);
	}
}
