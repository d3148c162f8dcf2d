package com.drararix.replication.backend.dao.publisher;
import com.drararix.replication.backend.PubRepRun;
import com.drararix.replication.backend.PubRepStat;
import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.backend.TableRepRun;
import com.drararix.replication.backend.TableRepStat;
import com.drararix.replication.backend.Utility;
import com.drararix.replication.backend.dao.connection.ConnectionManager;
import com.drararix.replication.backend.dao.connection.RREPConnection;
import com.drararix.replication.backend.dao.dbhandler.DBHandler;
import com.drararix.replication.backend.metadata.ITable;
import com.drararix.replication.common.RepException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PublisherUtil {
    private static final Logger logger = Logger.getLogger(PublisherUtil.class.getName());

	/**
	 * Reads the snapshot statistics file from the temp folder, adds a run entry per replicated
	 * table and sets the overall run status. Returns true when the snapshot failed in any way.
	 * Returns false only when STATUS is S, ROW_COUNT is present and every counted table has a row
	 * count.
	 */
	static boolean processSnapshotStatsPropFile(String propFile, PubRepStat pubRepStat, PubRepRun pubRepRun,
			ArrayList<ITable> pubRepTables, Connection conn,String pubDBCtrlSchemaQualifier,List<String> tablesToBeReplicated,long exportedSnapshotXID,String exportedSnapshotId)
			throws RepException {
		FileInputStream fio = null;
		Properties propSnapshotStats = new Properties();
		boolean snapshotFailure = false;
		String tableName;
		boolean isCustom=false;
		try {
			// Product names are compared ignoring case; a product matching none of the three takes
			// the non-SQL Server lookup and never takes the partition branch.
			boolean isSQLServer=conn.getMetaData().getDatabaseProductName().equalsIgnoreCase("Microsoft SQL server");
			boolean isEnterpriseDB = conn.getMetaData().getDatabaseProductName().equalsIgnoreCase("EnterpriseDB");
			boolean isPostgreSQL = conn.getMetaData().getDatabaseProductName().equalsIgnoreCase("PostgreSQL");
			//if tablesToBeReplicated size is zero then full database else custom
			if(tablesToBeReplicated!=null && tablesToBeReplicated.size()>0)
				isCustom=true;
			// The end time is set before the file is read, so runs that fail on a missing file
			// also carry one.
			pubRepRun.setEndTime(new Date());
			try {
				fio = new FileInputStream(Utility.getTempPath() + propFile);
			} catch (FileNotFoundException fnfe) {
				pubRepRun.setStatus("F");
				pubRepRun.setErrorMessage(fnfe.getMessage());
				logger.log(Level.SEVERE, "Snapshot process failed.\nReason:{0}", fnfe.getMessage());
				// true means the snapshot failed. The finally block still runs and tries to delete
				// the file.
				return true;
			}
			propSnapshotStats.load(fio);
			String snapshotStatus = propSnapshotStats.getProperty("STATUS");
			if (snapshotStatus == null) {
				snapshotStatus = "F";
			}
			float pubDBVersion = DBHandler.getProductVersion(conn);
			TableRepStat tableRepStat;
			TableRepRun tableRepRun;
		    long tableRowCount;
			for (ITable pubRepTable : pubRepTables) {
				// On PostgreSQL/EnterpriseDB 10 and later, child partition tables get no row count entry of their own
				if ((!(isEnterpriseDB || isPostgreSQL)) || !(pubDBVersion>=10.0) || !pubRepTable.isChildPartitionTable()) {
					// In custom mode, tables not in the list get no stat entry and no exported
					// snapshot.
					if (isCustom && !tablesToBeReplicated.contains(pubRepTable.getFullName(false,true))) {
						continue;
					}
					tableName = pubRepTable.getFullName(false,true);
					tableRepRun = new TableRepRun(null, "Snapshot", pubRepRun.getStartTime());
					tableRepStat = pubRepStat.addTableRepRun(pubRepTable.getTableID(), tableName,
							pubDBCtrlSchemaQualifier + pubRepTable.getShadowTableName(), pubRepTable, tableRepRun);
					tableRepStat.setTableColumns(pubRepTable.getCommaSepColNames(true));
					String strTableRowCount =  null;
					if(isSQLServer) {
						// SQL Server keys in the file are the full name lowercased with double
						// quotes removed, e.g. "Sales"."Emp" is looked up as sales.emp.
						String tname =  pubRepTable.getFullName().toLowerCase().replaceAll("\\"+'"',"");
						strTableRowCount = propSnapshotStats.getProperty(tname);
					}else {
						// Other databases try the key from getFullName() first, then the one from
						// getFullName(false,true).
						strTableRowCount = propSnapshotStats.getProperty(pubRepTable.getFullName());
						if(strTableRowCount == null)
							strTableRowCount = propSnapshotStats.getProperty(pubRepTable.getFullName(false,true));
					}

					// A missing row count marks the run failed, but the loop still goes on to the
					// remaining tables, so each of them still gets a stat entry.
					if (strTableRowCount == null) { // Something went wrong.
						snapshotFailure = true;
						pubRepRun.setErrorMessage("The snapshot failed for table " + tableName + ".");
					}

					// An empty value counts as 0 rows. A non-numeric value throws
					// NumberFormatException, which the outer catch wraps in RepException.
					tableRowCount = (strTableRowCount != null && !strTableRowCount.equals("")
							? Long.valueOf(strTableRowCount) : 0);
					tableRepRun.setRowCount(tableRowCount);
					// Only a positive XID counts as an exported snapshot. Otherwise the table's
					// snapshot fields are left as they are.
					if(exportedSnapshotXID>0) {
						pubRepTable.setExportedSnapshotXID(exportedSnapshotXID);
						pubRepTable.setExportedSnapshotId(exportedSnapshotId);
					}
				}else
				{
					// Child partitions take the exported snapshot when their parent table is replicated
					if(exportedSnapshotXID>0 && isCustom && tablesToBeReplicated.contains(pubRepTable.getParentPartitionTable().getFullName()))
					{
						pubRepTable.setExportedSnapshotXID(exportedSnapshotXID);
						pubRepTable.setExportedSnapshotId(exportedSnapshotId);
					}
				}
				
			}

			// The status read from the file is stored first; the checks below may still override
			// it with F.
			pubRepRun.setStatus(snapshotStatus);
			// S and W both require ROW_COUNT. W is then downgraded to F and given the file's
			// ERROR_MESSAGE.
			if (snapshotStatus.equalsIgnoreCase("S") || snapshotStatus.equalsIgnoreCase("W")) {
				String rowCount = propSnapshotStats.getProperty("ROW_COUNT");
				if (rowCount == null) {
					pubRepRun.setStatus("F");
					pubRepRun.setErrorMessage(
							"Snapshot process failed. Reason: Migration Toolkit failed to load data.");
					logger.log(Level.SEVERE,
							"Snapshot process failed. Reason: Migration Toolkit failed to load data. The {0} file does not contain the row count.",
							propFile);
					return true;
				}

				pubRepRun.setRowCount(Long.valueOf(propSnapshotStats.getProperty("ROW_COUNT")));
				if (snapshotStatus.equalsIgnoreCase("W")) {
					snapshotFailure = true;
					pubRepRun.setErrorMessage(propSnapshotStats.getProperty("ERROR_MESSAGE"));
					pubRepRun.setStatus("F");
				}
			} else {
				// Any other status, including the F default for a missing STATUS, is a failure and
				// keeps the status as read.
				snapshotFailure = true;
				pubRepRun.setErrorMessage(propSnapshotStats.getProperty("ERROR_MESSAGE"));
			}

		} catch (Exception e) {
			// Any exception, including metadata and number parsing errors, reaches the caller as
			// RepException instead of a boolean.
			throw new RepException(e);
		} finally {
			// The temp file is removed on success and on failure, so a later call cannot read it
			// again.
			try {
				if (fio != null)
					fio.close();
				// Remove file from temp folder
				new File(Utility.getTempPath() + propFile).delete();
			} catch (IOException ioe) {
				logger.warning(ioe.getMessage());
			}
		}

		return snapshotFailure;
	}

	/**
	 * Creates xDB database objects inside the xDB control database.
	 * @param conn
	 * @throws SQLException
	 * @throws RepException
	 */
	static void createControlSchemaInMgmtSrvrDB(Connection conn) throws SQLException, RepException {
		// Make sure PL/pgSQL is available before creating the tables
		checkPLpgSQLLanguage(conn);
		createCtrlTablesInMgmtSrvrDB(conn);
	}

	/**
	 * Creates the publisher control schema and its common sequence.
	 * @param connection
	 */
	@Deprecated
	private static void createCtrlSequencesInMgmtSrvrDB(Connection connection) {
		StringBuffer sequenceDDL;
		Statement st = null;

		try {
			sequenceDDL = new StringBuffer();

			st = connection.createStatement();
			try {
				// Error 42P06 (schema already exists) is ignored and any other error is only
				// logged, so the sequence is still attempted.
				sequenceDDL.append("CREATE SCHEMA ").append("_edb_replicator_pub").toString();
				st.executeUpdate(sequenceDDL.toString());
			} catch (SQLException sqle) {
				// SQLState for schema already exists
				if (!sqle.getSQLState().equalsIgnoreCase("42P06")) {
					logger.severe(sqle.getMessage());
				}
			}

			sequenceDDL.delete(0, sequenceDDL.length());
			sequenceDDL.append("CREATE SEQUENCE ").append("_edb_replicator_pub").append(".").append("rrep_common_seq")
					.append(" INCREMENT BY 1 CACHE 5 ");
			st.executeUpdate(sequenceDDL.toString());

		} catch (SQLException sqle) {
			// SQLState for table already exists
			if (!sqle.getSQLState().equalsIgnoreCase("42P07")) {
				logger.severe(sqle.getMessage());
			}
			// No error leaves this method; the caller cannot tell whether the schema or sequence
			// exists.
			return;
		} finally {
			// Try to close the statement.
			RREPConnection.closeStatement(st);
		}

	}

	/**
	 * Creates the publisher control tables and functions in the control database.
	 * @param connection
	 * @throws SQLException
	 * @throws RepException
	 */
	private static void createCtrlTablesInMgmtSrvrDB(Connection connection) throws SQLException, RepException {
		StringBuffer pubsTableQuery;
		String controlSchemaQualifier="_edb_replicator_pub" + ".";

		// Create xdb_pub_database table
		pubsTableQuery = new StringBuffer();
		// pub_db_id defaults to nextval of _edb_replicator_pub.rrep_common_seq, so that sequence
		// must exist before these statements run.
		pubsTableQuery.append("CREATE TABLE ").append("_edb_replicator_pub").append(".").append("xdb_pub_database")
			.append(" ( ").append("pub_db_id").append(" NUMERIC NOT NULL DEFAULT nextval('").append("_edb_replicator_pub")
			.append(".").append("rrep_common_seq").append("')").append(", ").append("db_host")
			.append(" VARCHAR(256) NOT NULL").append(", ").append("db_port")
			.append(" NUMERIC").append(", ").append("db_user").append(" VARCHAR(256)")
			.append(", ").append("db_password").append(" VARCHAR(256)").append(", ")
			.append("db_name").append(" VARCHAR(256)").append(", ").append("db_type")
			.append(" SMALLINT").append(", ").append("url_options").append(" VARCHAR, ")
			.append("rep_group").append(" CHAR(1), ").append("is_mdn")
			.append(" BOOLEAN, ").append("status").append(" CHAR(1) DEFAULT '', ")
			.append("db_priority").append(" SMALLINT, ")
			.append("changeset_log_mode").append(" CHAR(1), ")
			.append("db_oid").append(" NUMERIC, ").append("PRIMARY KEY ( ")
			.append("pub_db_id").append(") ) ");
		executeQuery(pubsTableQuery.toString(), connection, true);

		// Create xdb_publications table
		pubsTableQuery.setLength(0);
		// pub_name is unique across all publications.
		pubsTableQuery.append("CREATE TABLE ").append("_edb_replicator_pub").append(".").append("xdb_publications")
			.append(" ( ").append("pub_id").append(" NUMERIC NOT NULL DEFAULT nextval('").append("_edb_replicator_pub").append(".").append("rrep_common_seq")
			.append("')").append(", ").append("pub_name").append(" VARCHAR(256) NOT NULL").append(", ")
			.append("rep_type").append(" CHAR(1) NOT NULL").append(", ").append("pub_db_id").append(" NUMERIC NOT NULL").append(", ")
			.append("PRIMARY KEY ( ").append("pub_id").append("), ").append("CONSTRAINT ")
			.append("pub_name").append("_unique UNIQUE (").append("pub_name").append(")").append(") ");
		executeQuery(pubsTableQuery.toString(), connection, true);

        // Create xdb_pubtables_ignoredcols table
        pubsTableQuery.setLength(0);
        // One row per ignored column of a table in a publication.
        pubsTableQuery.append("CREATE TABLE ").append("_edb_replicator_pub").append(".")
                .append("xdb_pubtables_ignoredcols").append(" ( ").append("pub_id")
                .append(" NUMERIC NOT NULL").append(", ").append("table_id")
                .append(" NUMERIC NOT NULL").append(", ")
                .append("ignored_col_name").append(" VARCHAR(256) NOT NULL").append(", ")
                .append("PRIMARY KEY ( ").append("pub_id").append(", ")
                .append("table_id").append(", ")
                .append("ignored_col_name").append(") ").append(") ");
        executeQuery(pubsTableQuery.toString(), connection, true);

		// Create xdb_publication_subscriptions table
		pubsTableQuery.setLength(0);
		// One row per publication, subscription server and subscription. considered_id starts at 0
		// and both flags start at 'N'.
		pubsTableQuery.append("CREATE TABLE ").append("_edb_replicator_pub").append(".").append("xdb_publication_subscriptions").append(" ( ")
				.append("pub_id").append(" NUMERIC NOT NULL").append(", ")
				.append("sub_server_id").append(" NUMERIC NOT NULL").append(", ")
				.append("sub_id").append(" NUMERIC NOT NULL").append(", ")
				.append("considered_id").append(" NUMERIC NOT NULL DEFAULT 0").append(", ")
				.append("is_deleted_table").append(" CHAR(1) DEFAULT 'N' ").append(", ")
				.append("has_initial_snapshot").append(" CHAR(1) DEFAULT 'N'").append(", ")
				.append("PRIMARY KEY (")
				.append("pub_id").append(", ").append("sub_server_id").append(", ").append("sub_id")
				.append(") ) ");
		executeQuery(pubsTableQuery.toString(), connection, true);

        createCustomColMapTable(connection);
        createMMRControlTables(connection);
		createCleanupJobConfigurationTable(connection);
		createRepHistoryLogTables(connection);
		createV51ControlTables(connection);
		createV51ControlFunctions(connection);
			// A failed V29 upgrade is only logged, so creation goes on to the control functions.
			// No PublisherDAO is passed here.
			try {
			upgradePubCtrlSchemaToV29(null, connection);
		} catch (RepException re) {
			logger.severe(re.getMessage());
		}

		createMMRControlFunctions(connection, false, false);
	}

    /**
     * Creates xdb_column_mappings table.
     * @param connection
     * @throws SQLException
     */
    private static void createCustomColMapTable(Connection connection)
            throws SQLException {
        StringBuilder pubsTableQuery = new StringBuilder();

        pubsTableQuery.append("CREATE TABLE ").append("_edb_replicator_pub").append(".")
                .append("xdb_column_mappings").append(" ( ").append("pub_id")
                .append(" NUMERIC NOT NULL").append(", ")
                .append("sub_id")
                .append(" NUMERIC NOT NULL").append(", ")
                .append("custom_map_user_expression")
                .append(" VARCHAR(4000)").append(", ")
                .append("PRIMARY KEY ( ").append("pub_id").append(", ")
                .append("sub_id").append(") ").append(") ");
        executeQuery(pubsTableQuery.toString(), connection, true);
    }

	/**
	 * Upgrades the publisher control schema in the xDB control database.
	 * @param pubDAO
	 * @param connection
	 * @param currentVersion Version compared with 7.12.1 to decide whether the stored version must be updated.
	 * @throws Exception
	 */
	public static void upgradeControlSchemaInMgmtSrvrDB(PublisherDAO pubDAO, Connection connection, String currentVersion) throws Exception {
		RepConstants.DATABASE_TYPE ctrlDBType;
		boolean pubDBConnDefaultAutoCommit = true;
		try {
			ctrlDBType = ConnectionManager.getInstance().getCtrlDBType();

			pubDBConnDefaultAutoCommit = connection.getAutoCommit();
			// Autocommit is off for the whole upgrade. The caller's setting is restored in finally
			// on every path.
			connection.setAutoCommit(false);
			// Check whether _edb_replicator_pub schema exists before executing any ALTER query.
			if (isPubControlSchemaExistInMgmtSvr(connection)) {


				// xdb_pub_replog is created before the sub_server_id check below, which reads its
				// columns.
				if (!isTableExistInPubCtrlSchema(connection, "xdb_pub_replog")) {
					createRepHistoryLogTables(connection);
				}

				// V29 check.
				if (!isTableExistInPubCtrlSchema(connection, "xdb_sub_servers")) {
					upgradePubCtrlSchemaToV29(pubDAO, connection);
				}
				// column sub_server_id
				if (!isColumnExist(connection, "_edb_replicator_pub", "xdb_pub_replog", "sub_server_id", ctrlDBType)) {
					upgradeRepLogTableToV29(connection);
				}

				// New table for cleanup job configuration
				if (!isTableExistInPubCtrlSchema(connection, "xdb_cleanup_conf")) {
					createCleanupJobConfigurationTable(connection);
				}

				// MMR check.
				if (!isTableExistInPubCtrlSchema(connection, "xdb_conflicts")) {
					logger.info("Upgrading xDB control database to incorporate objects introduced for MMR...");

					// New tables for MMR feature
					logger.info("Creating new control tables...");
					createMMRControlTables(connection);

					logger.info("Altering _edb_replicator_pub.xdb_pub_database table...");
					StringBuilder alterQuery = new StringBuilder();
					try {
						// Existing rows take the defaults: rep_group 'S', is_mdn false,
						// changeset_log_mode 'T'. status and db_priority stay null.
						alterQuery.append("ALTER TABLE ").append("_edb_replicator_pub").append(".").append("xdb_pub_database")
								.append(" ADD COLUMN ").append("rep_group")
								.append(" CHAR(1) DEFAULT 'S', ").append(" ADD COLUMN ")
								.append("is_mdn")
								.append(" BOOLEAN DEFAULT FALSE, ").append(" ADD COLUMN ").append("status")
								.append(" CHAR(1), ").append(" ADD COLUMN ")
								.append("db_priority")
								.append(" SMALLINT,").append(" ADD COLUMN ")
								.append("changeset_log_mode")
								.append(" CHAR(1) DEFAULT 'T' ");
						executeQuery(alterQuery.toString(), connection, true);
					} catch (SQLException ex) {
						logger.severe(ex.getMessage());
						throw ex;
					}

					logger.info("Altering _edb_replicator_pub.xdb_pub_replog table...");
					alterQuery.setLength(0);
					try {
						alterQuery.append("ALTER TABLE ").append("_edb_replicator_pub").append(".").append("xdb_pub_replog").append(" ADD COLUMN ").append("pub_server_id").append(" NUMERIC");
						executeQuery(alterQuery.toString(), connection, true);
					}catch (SQLException ex) {
						logger.severe(ex.getMessage());
						throw ex;
					}

					logger.info("Altering _edb_replicator_pub.rrep_txset table...");
					alterQuery.setLength(0);
					// The subscriber schema is altered only when it lives in this same control
					// database.
					if (isSubSchemaExistInPubCtrlSchema(connection)) {
						alterQuery.append("ALTER TABLE ").append("_edb_replicator_sub").append(".").append("rrep_txset").append(" ADD COLUMN ").append("sub_id").append(" NUMERIC");
						executeQuery(alterQuery.toString(), connection, true);
					}

					logger.info("Upgrading control functions/triggers...");
					createMMRControlFunctions(connection, false, false);
				}
				// V51 check.
				if (!isTableExistInPubCtrlSchema(connection, "xdb_publication_filter")) {
					logger.info("Upgrading xDB control database to incorporate objects introduced in 5.1.0...");

					logger.info("Creating new control tables...");
					createV51ControlTables(connection);

					logger.info("Altering _edb_replicator_pub.xdb_cleanup_conf table...");
					StringBuilder alterQuery = new StringBuilder();
					// The cron_expr and url_options columns are added with no column check. Only
					// the missing xdb_publication_filter table guards them.
					alterQuery.append("ALTER TABLE ").append("_edb_replicator_pub").append(".").append("xdb_cleanup_conf").append(" ADD COLUMN ").append("cron_expr").append(" VARCHAR(80)");
					executeQuery(alterQuery.toString(), connection, true);

					if(!isColumnExist(connection, "_edb_replicator_pub", "xdb_conflicts_options", "custom_handler_proc_name", ctrlDBType)) {
						logger.info("Altering _edb_replicator_pub.xdb_conflicts_options table...");
						alterQuery.setLength(0);
						alterQuery.append("ALTER TABLE ").append("_edb_replicator_pub").append(".").append("xdb_conflicts_options").append(" ADD COLUMN ").append("custom_handler_proc_name").append(" VARCHAR(256)");
						executeQuery(alterQuery.toString(), connection, true);
					}

					logger.info("Altering _edb_replicator_pub.xdb_pub_database table...");
					alterQuery.setLength(0);
					alterQuery.append("ALTER TABLE ").append("_edb_replicator_pub").append(".").append("xdb_pub_database").append(" ADD COLUMN ").append("url_options").append(" VARCHAR");
					executeQuery(alterQuery.toString(), connection, true);

					if (isSubSchemaExistInPubCtrlSchema(connection)) {
						if(!isColumnExist(connection, "_edb_replicator_sub", "xdb_sub_database", "url_options", ctrlDBType)) {
							logger.info("Altering _edb_replicator_sub.xdb_sub_database table...");
							alterQuery.setLength(0);
							alterQuery.append("ALTER TABLE ").append("_edb_replicator_sub").append(".").append("xdb_sub_database").append( " ADD COLUMN ").append("url_options").append(" VARCHAR");
							executeQuery(alterQuery.toString(), connection, true);
						}
					}

					createV51ControlFunctions(connection);
					createMMRControlFunctions(connection, true, false);
					logger.info("The xDB Controller database upgraded successfully.");
				}else{
					// Reached only when the 5.1 objects already exist. A run that performs the 5.1
					// upgrade does not update the stored version here. The version is compared as
					// an exact string.
					if(!currentVersion.equals("7.12.1")) {
						logger.info("Upgrading xDB Controller database version...");
						upgradeControlSchemaVersion(connection, "_edb_replicator_pub" + ".");
						logger.info("xDB Controller database version upgraded to 7.12.1");						}

				}
			}
		}  catch (SQLException sqle) {
			// Only SQLExceptions are logged here. RepException and others propagate without a log
			// entry.
			logger.severe("The xDB Controller database upgrade process failed. Reason: " + sqle.getMessage());
			throw sqle;
		}finally{
			connection.setAutoCommit(pubDBConnDefaultAutoCommit);
        }
    }

	/**
	 * 
	 * @param connection
	 * @param tableName
	 * @return true if a table of given name exists in publisher control schema, i.e.,
	 * _edb_replicator_pub.
	 * @throws RepException
	 */
	static boolean isTableExistInPubCtrlSchema(Connection connection, String tableName)
			throws RepException {
		return isTableExist(connection, "_edb_replicator_pub", tableName);
	}

    /**
     * The match is exact and case sensitive. On Oracle a schema is found only if it owns at least
     * one table listed in ALL_TABLES.
     */
    static boolean isSchemaExist(Connection connection, String schemaName)
            throws RepException {
        ResultSet rs = null;
        PreparedStatement ps = null;
        RepConstants.DATABASE_TYPE dbType;
        StringBuilder query = null;

        try {
            dbType = RepConstants.DATABASE_TYPE.getDatabaseType(connection);
            if (dbType == RepConstants.DATABASE_TYPE.ORACLE) {
                query = new StringBuilder("SELECT OWNER FROM ALL_TABLES WHERE OWNER = ?");
            } else {
                query = new StringBuilder("SELECT schema_name FROM information_schema.schemata WHERE ");
                query.append("schema_name = ?");
            }

            ps = connection.prepareStatement(query.toString());
            ps.setString(1, schemaName);
            rs = ps.executeQuery();

            if (rs.next()) {
                return true;
            } else {
                return false;
            }
        } catch (SQLException sqle) {
            throw new RepException(sqle);
        } finally {
            RREPConnection.closeResultSet(rs);
            RREPConnection.closeStatement(ps);
        }
    }

    /**
     * @param connection Connection to management database.
     * @param schemaName
     * @param tableName
     * @return true if a table with given name exists in given schema in management database.
     * @throws RepException If there is any problem in finding if table exits.
     */
    static boolean isTableExist(Connection connection, String schemaName, String tableName)
            throws RepException {
        ResultSet rs = null;
        PreparedStatement ps = null;
        RepConstants.DATABASE_TYPE dbType;
        StringBuilder query = null;

        try {
            dbType = RepConstants.DATABASE_TYPE.getDatabaseType(connection);
            // Names are matched exactly. Oracle stores unquoted identifiers in upper case, so
            // lowercase names match only quoted identifiers there.
            if (dbType == RepConstants.DATABASE_TYPE.ORACLE) {
                query = new StringBuilder("SELECT TABLE_NAME FROM ALL_TABLES WHERE ");
                query.append("OWNER = ? AND TABLE_NAME = ?");
            } else {
                query = new StringBuilder("SELECT table_name FROM information_schema.tables ");
                query.append("WHERE table_schema = ? AND table_name = ?");
            }

            ps = connection.prepareStatement(query.toString());
            ps.setString(1, schemaName);
            ps.setString(2, tableName);
            rs = ps.executeQuery();

            if (rs.next()) {
                return true;
            } else {
                return false;
            }
        } catch (SQLException sqle) {
            throw new RepException(sqle);
        } finally {
            RREPConnection.closeResultSet(rs);
            RREPConnection.closeStatement(ps);
        }
    }

	/**
	 * Checks if a table exists in the subscriber schema _edb_replicator_sub in the
	 * control database.
	 * 
	 * @param connection
	 * @param tableName
	 * @return true if the table exists in provided connection's database.
	 * @throws RepException
	 */
	static boolean isTableExistInSubCtrlSchema(Connection connection, String tableName)
			throws RepException {
		return isTableExist(connection, "_edb_replicator_sub", tableName);
	}

    /**
     * Checks if xDB control subscriber schema exists within XDB control database.
     * @param connection
     * @return true if the schema exists within the give connection's database.
     * @throws RepException
     */
    public static boolean isSubSchemaExistInPubCtrlSchema(Connection connection) throws RepException {
        // Looks only in the database of the given connection.
        return (isSchemaExist(connection, "_edb_replicator_sub"));
    }

    /**
     * Checks if given rep table contains a mentioned column.
     * @param connection
     * @param schemaName
     * @param tableName
     * @param columnName
     * @param ctrlDBType
     * @return true if the column exists.
     * @throws RepException
     */
    public static boolean isColumnExist(Connection connection, String schemaName, String tableName,
            String columnName, RepConstants.DATABASE_TYPE ctrlDBType) throws RepException {
        ResultSet rs = null;
        PreparedStatement ps = null;
        StringBuilder query = new StringBuilder("SELECT column_name FROM ");

        try {
            // The database type comes from the caller, not from the connection, so it must
            // describe this connection.
            if (ctrlDBType == RepConstants.DATABASE_TYPE.ORACLE) {
                // On Oracle the schemaName argument is ignored and the connected user's name is
                // used.
                schemaName = connection.getMetaData().getUserName();
                query.append("all_tab_columns WHERE UPPER(owner) = ? ");
            } else {
                query.append("information_schema.columns WHERE UPPER(table_schema) = ? ");
            }
            // All three names are compared in upper case, so the check ignores case.
            query.append("AND UPPER(table_name) = ? AND UPPER(column_name) = ?");

            ps = connection.prepareStatement(query.toString());
            ps.setString(1, schemaName.toUpperCase());
            ps.setString(2, tableName.toUpperCase());
            ps.setString(3, columnName.toUpperCase());

            rs = ps.executeQuery();
            if (rs.next()) {
                return true;
            } else {
                return false;
            }
        } catch (SQLException sqle) {
            throw new RepException(sqle);
        } finally {
            RREPConnection.closeResultSet(rs);
            RREPConnection.closeStatement(ps);
        }
    }

}
