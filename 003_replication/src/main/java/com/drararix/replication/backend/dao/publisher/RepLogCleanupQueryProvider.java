package com.drararix.replication.backend.dao.publisher;

import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.backend.metadata.Publication;
import com.drararix.replication.common.ServerConf;
import com.drararix.replication.common.ServerConfProperty;

import java.util.logging.Logger;

/**
 * Provides queries for cleanup of replication tracking tables.
 */
public class RepLogCleanupQueryProvider 
{
	/** The logger object */
	private static final Logger logger = Logger.getLogger(RepLogCleanupQueryProvider.class.getName());
	
	/** Query to fetch publication ID */
	private static final String QUERY_TO_GET_PUBLICATION_ID = "SELECT pub_id from @CONTROL_SCHEMAxdb_publications " + 
													"WHERE pub_db_id = ?";
	
	/** Queries for pg oracle and sql server to purge history after threshold days are passed*/
	
	/** postgres query to purge history after threshold days are passed*/
	private static final String QUERY_PG_DELETE_PUB_REPLOG_WITH_THRESHOLD = "DELETE FROM @CONTROL_SCHEMAxdb_pub_replog WHERE (STATUS = 'S' OR STATUS = 'F') AND (EXTRACT (day FROM current_timestamp - start_time) >= ?)";
	
	/** oracle query to purge history after threshold days are passed*/
	private static final String QUERY_ORACLE_DELETE_PUB_REPLOG_WITH_THRESHOLD = "DELETE FROM @CONTROL_SCHEMAxdb_pub_replog WHERE (STATUS = 'S' OR STATUS = 'F') AND (EXTRACT (DAY FROM SYSTIMESTAMP - start_time)>=?)";
	
	/** sqlserver query to purge history after threshold days are passed*/
	private static final String QUERY_SQL_SERVER_DELETE_PUB_REPLOG_WITH_THRESHOLD = "DELETE FROM @CONTROL_SCHEMAxdb_pub_replog WHERE (STATUS = 'S' OR STATUS = 'F') AND (DATEDIFF(day,xdb_pub_replog.start_time, GETDATE()) >= ?)";
	
	/* common query to truncate pub_replog for pg,oracle and sql server when threshold days in not set*/
	private static final String QUERY_PG_ORACLE_SQL_SERVER_DELETE_PUB_REPLOG = "DELETE FROM @CONTROL_SCHEMAxdb_pub_replog WHERE STATUS = 'S' OR STATUS = 'F'";
	
	/** Queries for removal of entries from xdb_pub_table_replog for each database type after threshold days are passed*/
	
	 /*oracle query to purge history after threshold days are passed*/
	private static final String QUERY_ORACLE_DELETE_PUB_TABLE_REPLOG_WITH_THRESHOLD = "DELETE FROM @CONTROL_SCHEMAxdb_pub_table_replog a WHERE EXISTS (SELECT pub_rep_id FROM @CONTROL_SCHEMAxdb_pub_replog b WHERE a.pub_rep_id= b.pub_rep_id AND (b.STATUS = 'S' OR b.STATUS = 'F') AND EXTRACT (DAY FROM SYSTIMESTAMP - start_time)>=?)";
	
	/*sqlserver query to purge history after threshold days are passed*/
	private static final String QUERY_SQL_SERVER_DELETE_PUB_TABLE_REPLOG_WITH_THRESHOLD = "DELETE FROM @CONTROL_SCHEMAxdb_pub_table_replog WHERE EXISTS (SELECT pub_rep_id FROM @CONTROL_SCHEMAxdb_pub_replog WHERE xdb_pub_table_replog.pub_rep_id= xdb_pub_replog.pub_rep_id AND (xdb_pub_replog.STATUS = 'S' OR xdb_pub_replog.STATUS = 'F') AND DATEDIFF(day, xdb_pub_replog.start_time, GETDATE()) >= ?)";
	
	/*oracle query to truncate pub_table_replog when threshold days in not set*/
	private static final String QUERY_ORACLE_DELETE_PUB_TABLE_REPLOG = "DELETE FROM @CONTROL_SCHEMAxdb_pub_table_replog a WHERE EXISTS (SELECT pub_rep_id FROM @CONTROL_SCHEMAxdb_pub_replog b WHERE a.pub_rep_id= b.pub_rep_id AND (b.STATUS = 'S' OR b.STATUS = 'F'))";
	
	/* sql server query to truncate pub_table_replog when threshold days in not set*/
	private static final String QUERY_SQL_SERVER_DELETE_PUB_TABLE_REPLOG = "DELETE FROM @CONTROL_SCHEMAxdb_pub_table_replog WHERE EXISTS (SELECT pub_rep_id FROM @CONTROL_SCHEMAxdb_pub_replog WHERE xdb_pub_table_replog.pub_rep_id= xdb_pub_replog.pub_rep_id AND (xdb_pub_replog.STATUS = 'S' OR xdb_pub_replog.STATUS = 'F'))";

	/** Queries for removal of entries smr rrep_txset for each database type after threshold days are passed*/
	
	 /*postgres query to purge history after threshold days are passed*/
	private static final String QUERY_PG_DELETE_RREP_TXSET_SMR_WITH_THRESHOLD = "DELETE FROM @CONTROL_SCHEMArrep_txset WHERE (STATUS = 'C' OR STATUS = 'D') AND (EXTRACT (day FROM current_timestamp - creation_timestamp) >= ?)";
	
	/*oracle query to purge history after threshold days are passed*/
	private static final String QUERY_ORACLE_DELETE_RREP_TXSET_SMR_WITH_THRESHOLD = "DELETE FROM @CONTROL_SCHEMArrep_txset WHERE (STATUS = 'C' AND set_id NOT IN (SELECT DISTINCT tx_set_id FROM @CONTROL_SCHEMArrep_tx_monitor WHERE STATUS = 'P')  OR STATUS = 'D') AND (EXTRACT (DAY FROM SYSTIMESTAMP - creation_timestamp) >= ?)";
	
	/*sqlserver query to purge history after threshold days are passed*/
	private static final String QUERY_SQL_SERVER_DELETE_RREP_TXSET_SMR_WITH_THRESHOLD = "DELETE FROM @CONTROL_SCHEMArrep_txset WHERE (STATUS = 'C' OR STATUS = 'D') AND (DATEDIFF(day, creation_timestamp, GETDATE()) >= ?)";
	
	/* common query to truncate rrep_txset for pg and sql server when threshold days in not set*/
	private static final String QUERY_PG_ORACLE_SQL_SERVER_DELETE_RREP_TXSET_SMR = "DELETE FROM @CONTROL_SCHEMArrep_txset WHERE STATUS = 'C' OR STATUS = 'D'";
	
	 /* oracle query to truncate rrep_txset when threshold days in not set*/
	private static final String QUERY_ORACLE_DELETE_RREP_TXSET_SMR = "DELETE FROM @CONTROL_SCHEMArrep_txset WHERE STATUS = 'C' AND set_id NOT IN (SELECT DISTINCT tx_set_id FROM @CONTROL_SCHEMArrep_tx_monitor WHERE STATUS = 'P') OR STATUS = 'D'";
	
	
	/** Queries for removal of entries mmr rrep_txset for each database type after threshold days are passed*/
	
	/*postgres query to purge history after threshold days are passed*/
	private static final String QUERY_PG_DELETE_RREP_MMR_TXSET_WITH_THRESHOLD = "DELETE FROM @CONTROL_SCHEMArrep_mmr_txset WHERE (STATUS = 'C' OR STATUS = 'D') AND (EXTRACT (day FROM current_timestamp - creation_timestamp) >= ?)";
	
	/** postgres query for master rep group to purge history*/
	private static final String QUERY_PG_DELETE_RREP_MMR_TXSET = "DELETE FROM @CONTROL_SCHEMArrep_mmr_txset WHERE STATUS = 'C' OR STATUS = 'D'";
	
	
	/** Queries for removal of entries from rrep_txset_health*/
	
	/* postgres query to delete txset_health entries for master rep group*/
	private static final String QUERY_PG_DELETE_RREP_TXSET_HEALTH_MMR = "DELETE FROM @CONTROL_SCHEMArrep_txset_health WHERE set_id IN (SELECT DISTINCT set_id FROM @CONTROL_SCHEMArrep_mmr_txset WHERE status = 'C')";
	
	/* common query to delete txset_health entries for pg oracle and sql server single master rep group*/
	private static final String QUERY_PG_ORACLE_SQL_SERVER_DELETE_RREP_TXSET_HEALTH_SMR = "DELETE FROM @CONTROL_SCHEMArrep_txset_health WHERE set_id IN (SELECT DISTINCT set_id FROM @CONTROL_SCHEMArrep_txset WHERE status = 'C')";
	
	/**
	 * Get history cleanup days threshold. If set to a positive number, it will be
	 * used to purge publication metadata that is older than the threshold
	 * 
	 * @return number of days
	 */
	public static int getHistoryCleanupDaysThreshold(){
		// The value is zero or positive, and it is read again on every call. Every caller treats 0
		// as "no threshold" and picks the query that removes all finished rows; only a value above
		// 0 selects a query with a ? for the day count.
		return ServerConf.getPositiveOrZeroIntProperty(ServerConfProperty.HISTORY_CLEANUP_DAYS_THRESHOLD);
	}
	
	/**
	 * Gets pulication id query
	 * @param pubControlSchema
	 * @return publication id query statement
	 */
	public static String getPublicationIdQuery(String pubControlSchema)
	{
		// pubControlSchema is pasted straight in front of the table name, so it must carry its own
		// separator: "myschema." gives "myschema.xdb_publications". replaceAll reads it as a regex
		// replacement, so "$" or "\" in it act as group references or escapes. The ? is bound to
		// pub_db_id.
		return QUERY_TO_GET_PUBLICATION_ID.replaceAll("@CONTROL_SCHEMA", pubControlSchema);
	}
	

	/** Publisher Repository for Postgres */
	
	/**
	 * @param pubControlSchema
	 * @return cleanup query for postgres for xdb_pub_replog table
	 */
	public static String getPubRepLogCleanUpQueryForPG(String pubControlSchema)
	{	
		// With a positive threshold the query has one ? that the caller must bind to the day
		// count, for example 7 keeps 'S' and 'F' rows whose start_time is younger than 7 days by
		// this age measure. With 0 the query has no parameter and deletes every 'S' or 'F' row.
		if(getHistoryCleanupDaysThreshold()>0)
		return QUERY_PG_DELETE_PUB_REPLOG_WITH_THRESHOLD.replaceAll("@CONTROL_SCHEMA", pubControlSchema);
		else
		return QUERY_PG_ORACLE_SQL_SERVER_DELETE_PUB_REPLOG.replaceAll("@CONTROL_SCHEMA", pubControlSchema);
	}
	

	/** Publisher Repository for Oracle */
	
	/**
	 * @param pubControlSchema
	 * @return cleanup query for oracle for xdb_pub_replog table
	 */
	public static String getPubRepLogCleanUpQueryForOracle(String pubControlSchema)
	{
		if(getHistoryCleanupDaysThreshold()>0)
		return QUERY_ORACLE_DELETE_PUB_REPLOG_WITH_THRESHOLD.replaceAll("@CONTROL_SCHEMA", pubControlSchema);
		else
		return QUERY_PG_ORACLE_SQL_SERVER_DELETE_PUB_REPLOG.replaceAll("@CONTROL_SCHEMA", pubControlSchema);
	}
	
	/** Publisher Repository for SQLServer */
	/**
	 * @param pubControlSchema
	 * @return cleanup query for sql server for xdb_pub_replog table
	 */
	public static String getPubRepLogCleanUpQueryForSQLServer(String pubControlSchema)
	{
		// DATEDIFF(day, ...) counts midnight boundaries crossed, so with threshold 1 a row started
		// at 23:50 is already 1 day old at 00:10.
		if(getHistoryCleanupDaysThreshold()>0)
		return QUERY_SQL_SERVER_DELETE_PUB_REPLOG_WITH_THRESHOLD.replaceAll("@CONTROL_SCHEMA", pubControlSchema);
		else 
		return QUERY_PG_ORACLE_SQL_SERVER_DELETE_PUB_REPLOG.replaceAll("@CONTROL_SCHEMA", pubControlSchema);
	}
	
	/** Publisher Repository for Oracle */
	
	/**
	 * @param pubControlSchema
	 * @return cleanup query for oracle for xdb_pub_table_replog table
	 */
	public static String getPubTableRepLogCleanUpQueryForOracle(String pubControlSchema){
		// Child rows are matched through EXISTS on xdb_pub_replog, so this must run before the
		// xdb_pub_replog delete; once the parent rows are gone nothing matches. The age test uses
		// the parent's start_time, and the parent's status must be 'S' or 'F', as in that delete.
		if(getHistoryCleanupDaysThreshold()>0)
		return QUERY_ORACLE_DELETE_PUB_TABLE_REPLOG_WITH_THRESHOLD.replaceAll("@CONTROL_SCHEMA", pubControlSchema);
		else
		return QUERY_ORACLE_DELETE_PUB_TABLE_REPLOG.replaceAll("@CONTROL_SCHEMA", pubControlSchema);	 	
	}
	
	/** Publisher Repository for SQL Server */
	
	/**
	 * @param pubControlSchema
	 * @return cleanup query for sql server  for xdb_pub_table_replog table
	 */
	public static String getPubTableRepLogCleanUpQueryForSQLServer(String pubControlSchema){
		
		// The same order applies: run before the xdb_pub_replog delete, since the correlated
		// subquery needs the parent row.
		if(getHistoryCleanupDaysThreshold()>0)
		return QUERY_SQL_SERVER_DELETE_PUB_TABLE_REPLOG_WITH_THRESHOLD.replaceAll("@CONTROL_SCHEMA", pubControlSchema);
		else
		return QUERY_SQL_SERVER_DELETE_PUB_TABLE_REPLOG.replaceAll("@CONTROL_SCHEMA", pubControlSchema); 	
	}
	
	/**
	 * @param pubControlSchema
	 * @param publication - publication whose replication group selects the txset table
	 * @return cleanup query for postgres for rrep_txset or rrep_mmr_txset table
	 */

	public static String getRrepTxsetCleanupQueryForPG(String pubControlSchema, Publication publication){
		// publication must be non-null. SMR uses rrep_txset; every other group falls through to
		// rrep_mmr_txset.
		if (publication.getRepGroup() == RepConstants.REPLICATION_GROUP.SMR){
				if(getHistoryCleanupDaysThreshold()>0)
				return QUERY_PG_DELETE_RREP_TXSET_SMR_WITH_THRESHOLD.replaceAll("@CONTROL_SCHEMA", pubControlSchema);
				else
				return QUERY_PG_ORACLE_SQL_SERVER_DELETE_RREP_TXSET_SMR.replaceAll("@CONTROL_SCHEMA", pubControlSchema);
		}
		
		// Reached for any group other than SMR. The rows removed are those with status 'C' or 'D'.
		if(getHistoryCleanupDaysThreshold()>0)
		return QUERY_PG_DELETE_RREP_MMR_TXSET_WITH_THRESHOLD.replaceAll("@CONTROL_SCHEMA", pubControlSchema);
		else 
		return QUERY_PG_DELETE_RREP_MMR_TXSET.replaceAll("@CONTROL_SCHEMA", pubControlSchema);
	}
	
	
	/**
	 * @param pubControlSchema
	 * @return cleanup query for oracle for rrep_txset table
	 */

	public static String getRrepTxsetCleanupQueryForOracle(String pubControlSchema) {
		// AND binds tighter than OR, so a row matches as ('C' and not in a 'P' monitor row) or
		// 'D'. With a threshold, the outer parentheses group that before the age test. Sets still
		// referenced by a pending monitor row are kept.
		if(getHistoryCleanupDaysThreshold()>0)
		return QUERY_ORACLE_DELETE_RREP_TXSET_SMR_WITH_THRESHOLD.replaceAll("@CONTROL_SCHEMA", pubControlSchema);
		else
		return QUERY_ORACLE_DELETE_RREP_TXSET_SMR.replaceAll("@CONTROL_SCHEMA", pubControlSchema); 
	}
	
	/**
	 * @param pubControlSchema
	 * @return cleanup query for sql server for rrep_txset table
	 */

	public static String getRrepTxsetCleanupQueryForSQLServer(String pubControlSchema){
		// Unlike the Oracle query, this one does not check rrep_tx_monitor before deleting 'C'
		// rows.
		if(getHistoryCleanupDaysThreshold()>0)
		return QUERY_SQL_SERVER_DELETE_RREP_TXSET_SMR_WITH_THRESHOLD.replaceAll("@CONTROL_SCHEMA", pubControlSchema);
		else
		return QUERY_PG_ORACLE_SQL_SERVER_DELETE_RREP_TXSET_SMR.replaceAll("@CONTROL_SCHEMA", pubControlSchema);
	}
	
	/**
	 * @param pubControlSchema
	 * @param publication - publication whose replication group selects the txset table
	 * @return query to delete txset_health for given publication
	 */

	public static String getRrepTxsetHealthCleanupQueryForPG(String pubControlSchema, Publication publication){
		// The subquery reads set_ids with status 'C' from the txset table, so this must run before
		// the txset cleanup, which deletes those same 'C' rows.
		if (publication.getRepGroup() == RepConstants.REPLICATION_GROUP.SMR){
				return QUERY_PG_ORACLE_SQL_SERVER_DELETE_RREP_TXSET_HEALTH_SMR.replaceAll("@CONTROL_SCHEMA", pubControlSchema);

		}
		else
			return QUERY_PG_DELETE_RREP_TXSET_HEALTH_MMR.replaceAll("@CONTROL_SCHEMA", pubControlSchema);
	}
	/**
	 * @param pubControlSchema
	 * @return query to delete txset_health for oracle
	 */

	public static String getRrepTxsetHealthCleanupQueryForOracle(String pubControlSchema){
		// Always targets rrep_txset, the single-master table; no replication group is consulted.
		return QUERY_PG_ORACLE_SQL_SERVER_DELETE_RREP_TXSET_HEALTH_SMR.replaceAll("@CONTROL_SCHEMA", pubControlSchema);
	}
	/**
	 * @param pubControlSchema
	 * @return query to delete txset_health for sql server
	 */

	public static String getRrepTxsetHealthCleanupQueryForSQLServer(String pubControlSchema){
		// Always targets rrep_txset, the same as the Oracle variant.
		return QUERY_PG_ORACLE_SQL_SERVER_DELETE_RREP_TXSET_HEALTH_SMR.replaceAll("@CONTROL_SCHEMA", pubControlSchema);
	}
}
