package com.drararix.replication.backend.dao.publisher;

import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.backend.Utility;
import com.drararix.replication.backend.dao.connection.RREPConnection;
import com.drararix.replication.common.RepException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Logger;

/**
 * Static helpers that issue DDL against the publication database to install and upgrade the
 * scheduler and control schemas. Some steps only log SQL failures and carry on, while others let
 * them propagate, so callers cannot assume every object exists after a call returns.
 */
public class PublisherUtil
{
	
	private static final Logger 	logger =
		Logger.getLogger(PublisherUtil.class.getName());

	/**************************************************************************
	 * Creates package in the database for Global schedular
	 *************************************************************************/
	public static void createSubSchedulerSchemaFunctions(Connection connection,
		boolean isUpgrade,boolean hasWhenTriggerConditionSupport) throws SQLException, RepException
	{
		final String	pkgScriptFile = "/scripts/postgres/scheduler_schema_sub_triggers_body.sql";
		String		packageDDLScript = "";
		
		// A missing or unreadable script is only logged, so the method goes on with
		// packageDDLScript still "".
		try {
			// Get sql script file content into packageDDLScript
			packageDDLScript = Utility.readFileContents(PublisherUtil.class.getResourceAsStream(pkgScriptFile));

			// Replace @EDB_REDWOOD_STRINGS_OFF with string
			RepConstants.DATABASE_TYPE dbType =
					RepConstants.DATABASE_TYPE.getDatabaseType(connection);
			if (dbType == RepConstants.DATABASE_TYPE.POSTGRESQL) {
				// The placeholder has no regex metacharacters, so replaceAll matches it literally.
				// On PostgreSQL the placeholder is removed; any other database type gets the SET
				// statement in its place.
				packageDDLScript = packageDDLScript.replaceAll("@EDB_REDWOOD_STRINGS_OFF", "");
			}
			else {
				// To disable quoting strings using single or double quotes
				packageDDLScript = packageDDLScript
					.replaceAll("@EDB_REDWOOD_STRINGS_OFF",
						"SET edb_redwood_strings TO off;");
			}
		} catch (FileNotFoundException ex) {
			logger.severe(ex.getMessage());
		} catch (IOException ex) {
			logger.severe(ex.getMessage());
		}

		// Create package
		try {
			// Failures creating the package are logged at info level and ignored, so trigger
			// creation below still runs.
			executeQuery(packageDDLScript, connection, true);
		} catch (SQLException ex) {
			logger.info(ex.getMessage());
		}

		// The qualifier ends with a dot so table names can be appended directly; the bare schema
		// name is passed separately.
		String controlSchemaQualifier = "_edb_scheduler.";
		// Triggers are created only on a fresh install; an upgrade only replaces the function
		// bodies from the script. None of the trigger calls is wrapped, so the first SQLException
		// stops the rest and reaches the caller.
		if(!isUpgrade){
		executeQuery(PGPublisherDAO.getTriggerDefinition("sch_sub_blob_triggers_trigger",
				controlSchemaQualifier+"sch_sub_blob_triggers","_edb_scheduler",
				"INSERT OR UPDATE OR DELETE",false, false,hasWhenTriggerConditionSupport,false,false),connection , true);

		executeQuery(PGPublisherDAO.getTriggerDefinition("sch_sub_calendars_trigger",
				controlSchemaQualifier+"sch_sub_calendars","_edb_scheduler",
				"INSERT OR UPDATE OR DELETE",false, false,hasWhenTriggerConditionSupport,false,false),connection , true);

		executeQuery(PGPublisherDAO.getTriggerDefinition("sch_sub_cron_triggers_trigger",
				controlSchemaQualifier+"sch_sub_cron_triggers","_edb_scheduler",
				"INSERT OR UPDATE OR DELETE",false, false,hasWhenTriggerConditionSupport,false,false),connection , true);

		executeQuery(PGPublisherDAO.getTriggerDefinition("sch_sub_job_details_trigger",
				controlSchemaQualifier+"sch_sub_job_details","_edb_scheduler",
				"INSERT OR UPDATE OR DELETE",false, false,hasWhenTriggerConditionSupport,false,false),connection , true);

		executeQuery(PGPublisherDAO.getTriggerDefinition("sch_sub_job_listeners_trigger",
				controlSchemaQualifier+"sch_sub_job_listeners","_edb_scheduler",
				"INSERT OR UPDATE OR DELETE",false, false,hasWhenTriggerConditionSupport,false,false),connection , true);

		// Unlike its neighbours, this table's trigger fires only on INSERT OR DELETE.
		executeQuery(PGPublisherDAO.getTriggerDefinition("sch_sub_triggers_trigger",
				controlSchemaQualifier+"sch_sub_triggers","_edb_scheduler",
				"INSERT OR DELETE",false, false,hasWhenTriggerConditionSupport,false,false),connection , true);

		executeQuery(PGPublisherDAO.getTriggerDefinition("sch_sub_simple_triggers_trigger",
				controlSchemaQualifier+"sch_sub_simple_triggers","_edb_scheduler",
				"INSERT OR UPDATE OR DELETE",false, false,hasWhenTriggerConditionSupport,false,false),connection , true);

		executeQuery(PGPublisherDAO.getTriggerDefinition("sch_sub_trigger_listeners_trigger",
				controlSchemaQualifier+"sch_sub_trigger_listeners","_edb_scheduler",
				"INSERT OR UPDATE OR DELETE",false, false,hasWhenTriggerConditionSupport,false,false),connection , true);
		}

	}
	/**************************************************************************
	 * Creates package and triggers in the database for the control schema
	 *************************************************************************/
	public static void createControlSchemaFunctions(Connection connection,boolean isUpgrade,
		boolean hasWhenTriggerConditionSupport) throws SQLException, RepException
	{
		final String	pkgScriptFile = "/scripts/postgres/control_schema_triggers_body.sql";
		String		packageDDLScript = "";
		
		// A missing or unreadable script is only logged, so the method goes on with
		// packageDDLScript still "".
		try {

			// Get sql script file content into packageDDLScript
			packageDDLScript = Utility.readFileContents(PublisherUtil.class.getResourceAsStream(pkgScriptFile));

			// Replace @EDB_REDWOOD_STRINGS_OFF with string
			RepConstants.DATABASE_TYPE dbType =
					RepConstants.DATABASE_TYPE.getDatabaseType(connection);
			if (dbType == RepConstants.DATABASE_TYPE.POSTGRESQL) {
				packageDDLScript = packageDDLScript.replaceAll("@EDB_REDWOOD_STRINGS_OFF", "");
			}
			else {
				// To disable quoting strings using single or double quotes
				packageDDLScript = packageDDLScript
					.replaceAll("@EDB_REDWOOD_STRINGS_OFF",
						"SET edb_redwood_strings TO off;");
			}
		} catch (FileNotFoundException ex) {
			logger.severe(ex.getMessage());
		} catch (IOException ex) {
			logger.severe(ex.getMessage());
		}

		// Create package
		try {
			// Failures creating the package are logged at info level and ignored, so trigger
			// creation below still runs.
			executeQuery(packageDDLScript, connection, true);
		} catch (SQLException ex) {
			logger.info(ex.getMessage());
		}

		String controlSchemaQualifier = "_edb_replicator_pub.";
		// Triggers are created only on a fresh install; an upgrade only replaces the function
		// bodies from the script.
		if(!isUpgrade){
				executeQuery(PGPublisherDAO.getTriggerDefinition("xdb_cleanup_conf_trigger",
						controlSchemaQualifier+"xdb_cleanup_conf","_edb_replicator_pub",
						"INSERT OR UPDATE OR DELETE",false, false,hasWhenTriggerConditionSupport,false,false),connection , true);

				executeQuery(PGPublisherDAO.getTriggerDefinition("xdb_conflicts_trigger",
						controlSchemaQualifier+"xdb_conflicts","_edb_replicator_pub",
						"INSERT OR UPDATE OR DELETE",false, false,hasWhenTriggerConditionSupport,false,false),connection , true);

				executeQuery(PGPublisherDAO.getTriggerDefinition("xdb_conflicts_options_trigger",
						controlSchemaQualifier+"xdb_conflicts_options","_edb_replicator_pub",
						"INSERT OR UPDATE OR DELETE",false, false,hasWhenTriggerConditionSupport,false,false),connection , true);

				executeQuery(PGPublisherDAO.getTriggerDefinition("xdb_mmr_pub_group_trigger",
						controlSchemaQualifier+"xdb_mmr_pub_group","_edb_replicator_pub",
						"INSERT OR UPDATE OR DELETE",false, false,hasWhenTriggerConditionSupport,false,false),connection , true);

				executeQuery(PGPublisherDAO.getTriggerDefinition("xdb_pub_database_trigger",
						controlSchemaQualifier+"xdb_pub_database","_edb_replicator_pub",
						"INSERT OR UPDATE OR DELETE",false, false,hasWhenTriggerConditionSupport,false,false),connection , true);

				executeQuery(PGPublisherDAO.getTriggerDefinition("xdb_pub_replog_trigger",
						controlSchemaQualifier+"xdb_pub_replog","_edb_replicator_pub",
						"INSERT OR UPDATE OR DELETE",false, false,hasWhenTriggerConditionSupport,false,false),connection , true);

				executeQuery(PGPublisherDAO.getTriggerDefinition("xdb_pub_table_replog_trigger",
						controlSchemaQualifier+"xdb_pub_table_replog","_edb_replicator_pub",
						"INSERT OR UPDATE OR DELETE",false, false,hasWhenTriggerConditionSupport,false,false),connection , true);

				executeQuery(PGPublisherDAO.getTriggerDefinition("xdb_publication_filter_trigger",
						controlSchemaQualifier+"xdb_publication_filter","_edb_replicator_pub",
						"INSERT OR UPDATE OR DELETE",false, false,hasWhenTriggerConditionSupport,false,false),connection , true);

				executeQuery(PGPublisherDAO.getTriggerDefinition("xdb_publication_filter_rule_trigger",
						controlSchemaQualifier+"xdb_publication_filter_rule","_edb_replicator_pub",
						"INSERT OR UPDATE OR DELETE",false, false,hasWhenTriggerConditionSupport,false,false),connection , true);

				executeQuery(PGPublisherDAO.getTriggerDefinition("xdb_publication_subscriptions_trigger",
						controlSchemaQualifier+"xdb_publication_subscriptions","_edb_replicator_pub",
						"INSERT OR UPDATE OR DELETE",false, false,hasWhenTriggerConditionSupport,false,false),connection , true);

				executeQuery(PGPublisherDAO.getTriggerDefinition("xdb_publications_trigger",
						controlSchemaQualifier+"xdb_publications","_edb_replicator_pub",
						"INSERT OR UPDATE OR DELETE",false, false,hasWhenTriggerConditionSupport,false,false),connection , true);

				executeQuery(PGPublisherDAO.getTriggerDefinition("xdb_pubtables_ignoredcols_trigger",
						controlSchemaQualifier+"xdb_pubtables_ignoredcols","_edb_replicator_pub",
						"INSERT OR UPDATE OR DELETE",false, false,hasWhenTriggerConditionSupport,false,false),connection , true);

				executeQuery(PGPublisherDAO.getTriggerDefinition("xdb_sub_servers_trigger",
						controlSchemaQualifier+"xdb_sub_servers","_edb_replicator_pub",
						"INSERT OR UPDATE OR DELETE",false, false,hasWhenTriggerConditionSupport,false,false),connection , true);

			}

	}

	/**
	 * Deleting a row from xdb_publication_filter also deletes its rules in
	 * xdb_publication_filter_rule by filter_id. The version stamp is written last and only if both
	 * statements before it succeed.
	 */
	public static void createV51ControlFunctions(Connection connection) throws SQLException, RepException
	{
		checkPLpgSQLLanguage(connection);
		StringBuilder pubsTableQuery=new StringBuilder();
		String controlSchemaQualifier = "_edb_replicator_pub.";
		float dbServerVer = RREPConnection.getDBServerMajorMinorVersion(connection);
		// The version is compared as a float, so 9.6 enables the WHEN condition and 8.4 does not.
		boolean useWhenTriggerCondition = dbServerVer >= 9.0f ;
		pubsTableQuery.setLength(0);
		pubsTableQuery.append("CREATE OR REPLACE FUNCTION ").append(controlSchemaQualifier).append("erep_filter_rule_delete_trigger").append("_tgfunc()")
			.append(" \n") .append(" RETURNS TRIGGER AS $$ ").append(" \n").append("BEGIN \n")
			.append("   DELETE FROM " ) .append(controlSchemaQualifier) .append("xdb_publication_filter_rule") .append(" WHERE filter_id = old.filter_id; \n")
			.append("   RETURN OLD; \n") .append("END; \n").append("$$ LANGUAGE PLPGSQL;");
		executeQuery(pubsTableQuery.toString(), connection, true);
		executeQuery(PGPublisherDAO.getTriggerDefinition("erep_filter_rule_delete_trigger",
				controlSchemaQualifier+"xdb_publication_filter","_edb_replicator_pub",
				"DELETE",false, false,useWhenTriggerCondition,false,false),connection , true);
		upgradeControlSchemaVersion(connection, controlSchemaQualifier);
	}

    public static void upgradeControlSchemaVersion(Connection connection, String controlSchemaQualifier) throws SQLException {
        StringBuilder query = new StringBuilder();                
        // CREATE OR REPLACE lets this run on every upgrade. The returned version string is fixed
        // in this code.
        query.append("CREATE OR REPLACE FUNCTION ")
                .append(controlSchemaQualifier)
                .append("getpackageversionnumber").append("() \n")
                .append("RETURNS VARCHAR \n")
                .append("AS $$ \n")
                .append("BEGIN \n")
                .append("RETURN '").append("7.12.1").append("'; \n")
                .append("END; \n").append("$$ LANGUAGE plpgsql;\n");
        executeQuery(query.toString(), connection, true);
    }

	private static void upgradePubCtrlSchemaToV29(
		PublisherDAO pubDAO, Connection connection)
	throws RepException
	{
		StringBuilder pubsTableQuery=new StringBuilder();

		// create "xdb_sub_servers" table
		pubsTableQuery.append("CREATE TABLE ").append("_edb_replicator_pub")
				.append(".").append("xdb_sub_servers").append(" ( ")
				.append("sub_server_id").append(" NUMERIC PRIMARY KEY, ")
				.append("sub_server_ip").append(" VARCHAR(256) NOT NULL, ")
				.append("sub_server_port").append(" NUMERIC NOT NULL, ")
				.append("UNIQUE (").append("sub_server_ip")
				.append(",").append("sub_server_port")
				.append(") ) ");
		// SQLState 42P07 means the table already exists and is only logged as a warning. Other
		// errors are logged as severe and also swallowed.
		try {
			executeQuery(pubsTableQuery.toString(), connection, true);
		} catch (SQLException ex) {
			// 42P07: table already exists
			if (ex.getSQLState().equalsIgnoreCase("42P07")) {
				logger.warning(ex.getMessage());
			} else {
				logger.severe(ex.getMessage());
			}
		}

		// Upgrade sub_name field 
		if(pubDAO != null) {
			upgradePubSubAssociations(pubDAO, connection);
        }
	}

	private static void upgradeRepLogTableToV29(Connection connection)
	throws RepException
	{
		StringBuilder remPubrepLogQry=new StringBuilder();
		// modify pub_replog table
		try {
			// This is a single ALTER statement, so the two columns are added and sub_name is
			// dropped together or not at all. A failure is only logged.
			remPubrepLogQry.append("ALTER TABLE ").append("_edb_replicator_pub").append(".").append("xdb_pub_replog")
				.append(" ADD COLUMN ").append("sub_server_id").append(" NUMERIC,").append(" ADD COLUMN ").append("sub_id").append(" NUMERIC,")
				.append(" DROP COLUMN ").append("sub_name");
			executeQuery(remPubrepLogQry.toString(),connection, true);
		} catch (SQLException ex) {
			logger.severe(ex.getMessage());
		}
	}

	/**
	 * This uses DROP PRIMARY KEY syntax, not the PostgreSQL forms used elsewhere in this class. If
	 * the drop fails, the new key is not added because both statements share one try.
	 */
	public static void upgradePubDBTxSetLogTableToV30(Connection connection)
    throws RepException {
        StringBuilder query = new StringBuilder();
        try {
			// Drop Primary Key
			query.append("ALTER TABLE ").append("rrep_txset_log").append(" DROP PRIMARY KEY");
			executeQuery(query.toString(), connection, true);
            
			// Add composite primary key
            query.setLength(0);
            query.append("ALTER TABLE ").append("rrep_txset_log").append(" ADD PRIMARY KEY(")
            		.append("shadow_row_id").append(",").append("table_id").append(")");
            executeQuery(query.toString(), connection, true);
        } catch (SQLException ex) {
        	logger.severe(ex.getMessage());
        }
    }

	/**
	 * The old key must be dropped before shadow_row_id can be made nullable, since a primary key
	 * column cannot hold nulls. rrep_sync_id then becomes the sole key.
	 */
	public static void upgradePubDBTxSetLogTableToV31(Connection connection)
    throws RepException {
        StringBuilder query = new StringBuilder();
        try{
        	// Drop Primary Key
	        query.append("ALTER TABLE ").append("rrep_txset_log").append(" DROP PRIMARY KEY");
    		executeQuery(query.toString(), connection, true);
        
        	// Make it null able
        	query.setLength(0);
        	query.append("ALTER TABLE ").append("rrep_txset_log").append(" MODIFY (")
        		.append("shadow_row_id").append(" ROWID NULL)");
        	executeQuery(query.toString(), connection, true);
            
            // Add sync_id as primary key
	        query.setLength(0);
	        query.append("ALTER TABLE ").append("rrep_txset_log")
	        	.append(" ADD PRIMARY KEY(").append("rrep_sync_id").append(")");
	        executeQuery(query.toString(), connection, true);
        }catch(SQLException ex){
        	logger.severe(ex.getMessage());
        }
    }

	/**
	 * Moves subscription rows to a key of (pub_id, sub_server_id, sub_id) inside one transaction.
	 * The caller's auto-commit mode is restored in finally.
	 */
	private static void upgradePubSubAssociations(PublisherDAO pubDAO, Connection mgmtServerConn)
	throws RepException
	{
		Statement stmt = null;
		ResultSet rs = null;
		boolean oldAutoCommitMode = false;

		StringBuilder query=new StringBuilder();
		try {
			oldAutoCommitMode = mgmtServerConn.getAutoCommit();
			mgmtServerConn.setAutoCommit(false);
		// Get sub_name from publication_subscriptions table and store into an array
			query.append("SELECT DISTINCT pub_id, sub_name, has_initial_snapshot FROM ")
					.append("_edb_replicator_pub").append(".").append("xdb_publication_subscriptions");
			stmt = mgmtServerConn.createStatement();
			rs = stmt.executeQuery(query.toString());
			// The capacity is fixed at 30 associations.
			String arrPubSubAssociations[][] = new String[30][3];
			int pubSubAssociationsCount = 0;
			final int PUB_ID = 0,
			SUB_NAME = 1,
			HAS_INITIALSNAPSHOT = 2;
			while(rs.next()){
				// pub_id is read as an int and later inserted unquoted as a numeric literal.
				arrPubSubAssociations[pubSubAssociationsCount][PUB_ID] = String.valueOf(rs.getInt(1));
				arrPubSubAssociations[pubSubAssociationsCount][SUB_NAME] = rs.getString(2);
				arrPubSubAssociations[pubSubAssociationsCount][HAS_INITIALSNAPSHOT] = rs.getString(3);
				pubSubAssociationsCount++;
			}
			// The result set is closed so the same Statement can run the statements below.
			rs.close();

		// clear existing rows, add new columns and redefine the primary key
			query.setLength(0);
			// Rows are kept in memory and deleted first, because PostgreSQL cannot add a NOT NULL
			// column without a default to a table that has rows.
			query.append("DELETE FROM ").append("_edb_replicator_pub").append(".").append("xdb_publication_subscriptions");
			stmt.executeUpdate(query.toString());

			query.setLength(0);
			// The primary key is dropped and re-added in the same ALTER with the new columns.
			// sub_name and table_id become nullable so the re-inserted rows need not supply
			// table_id.
			query.append("ALTER TABLE ").append("_edb_replicator_pub").append(".").append("xdb_publication_subscriptions")
				.append(" ADD COLUMN ").append("sub_server_id").append(" NUMERIC NOT NULL,")
				.append(" ADD COLUMN ").append("sub_id").append(" NUMERIC NOT NULL,")
				.append(" DROP CONSTRAINT erep_publication_subscriptions_pkey,")
				.append(" ALTER COLUMN ").append("sub_name").append(" DROP NOT NULL,")
				.append(" ALTER COLUMN ").append("table_id").append(" DROP NOT NULL,")
				.append(" ADD CONSTRAINT erep_publication_subscriptions_pkey PRIMARY KEY(")
					.append("pub_id").append(",").append("sub_server_id").append(",").append("sub_id").append(")");
			stmt.execute(query.toString());

		// insert data	
			if(pubSubAssociationsCount == 0) {
				query.setLength(0);
				query.append("ALTER TABLE ").append("_edb_replicator_pub").append(".").append("xdb_publication_subscriptions")
						.append(" DROP COLUMN ").append("sub_name").append(", ")
						.append(" DROP COLUMN ").append("table_id");
				stmt.execute(query.toString());
			} else {
				for(int i = 0; i<pubSubAssociationsCount; i++) {

					// The server id is used for both sub_server_id and sub_id. Escaping turns a
					// name like o'b into o''b.
					long subServerId = pubDAO.getSubServerId(mgmtServerConn, arrPubSubAssociations[i][SUB_NAME],
						0);
					// escape single quotes of the subscription name for the SQL literal
					String subName = arrPubSubAssociations[i][SUB_NAME] == null ? null
						: arrPubSubAssociations[i][SUB_NAME].replace("'", "''");
					query.setLength(0);
					query.append(" INSERT INTO ").append("_edb_replicator_pub").append(".").append("xdb_publication_subscriptions")
						.append(" (").append("pub_id").append(",").append("sub_server_id")
								.append(",").append("sub_id")
								.append(",").append("sub_name")
								.append(",").append("has_initial_snapshot")
								.append(" ) VALUES (").append(arrPubSubAssociations[i][PUB_ID])
								.append(",").append(subServerId).append(",").append(subServerId).append(",")				
								.append("'").append(subName).append("'")
					            .append(",'").append(arrPubSubAssociations[i][HAS_INITIALSNAPSHOT])
								.append("')");
					stmt.execute(query.toString());
				}
			}
			// Auto-commit is off and PostgreSQL DDL is transactional, so the DELETE, ALTER and
			// INSERTs commit together or are rolled back together.
			mgmtServerConn.commit();

		} catch(SQLException ex) {
			// A failed rollback is only logged; the original error is still rethrown as a
			// RepException.
			try {
				if (mgmtServerConn != null)
					mgmtServerConn.rollback();
			} catch (SQLException sqle) {
				logger.severe(sqle.getMessage());
			}
			throw new RepException(ex.getMessage());
		}
		catch(RepException re) {
			// A RepException from getSubServerId also rolls back the whole migration before being
			// rethrown.
			try {
				if (mgmtServerConn != null)
					mgmtServerConn.rollback();
			} catch (SQLException sqle) {
				logger.severe(sqle.getMessage());
			}
			throw re;
		}
		finally {

			// Auto-commit is restored even after a rollback, before the result set and statement
			// are closed.
			if(mgmtServerConn != null)
				try {
					mgmtServerConn.setAutoCommit(oldAutoCommitMode);
				} catch (SQLException sqle) {
					logger.severe(sqle.getMessage());
				}
			RREPConnection.closeResultSet(rs);
			RREPConnection.closeStatement(stmt);
		}
	}


}
