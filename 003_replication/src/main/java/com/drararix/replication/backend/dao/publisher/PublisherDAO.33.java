package com.drararix.replication.backend.dao.publisher;

import com.drararix.replication.backend.RemotePublisherServerImpl;
import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.backend.Utility;
import com.drararix.replication.backend.dao.connection.ConnectionManager;
import com.drararix.replication.backend.dao.connection.EDBConnection;
import com.drararix.replication.backend.dao.connection.IRREPConnection;
import com.drararix.replication.backend.dao.connection.RREPConnection;
import com.drararix.replication.backend.dao.dbhandler.DBHandler;
import com.drararix.replication.backend.upgrade.UpgradeController;
import com.drararix.replication.common.DBConnInfo;
import com.drararix.replication.common.Messages;
import com.drararix.replication.common.RepException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Shared base for the publisher DAOs: control-table property access, publication id lookups,
 * subscription control schema creation, and the choice of publisher implementation by database
 * type.
 */
@SuppressWarnings("unchecked")
public abstract class PublisherDAO implements IPublisher {

	private static final Logger logger = Logger.getLogger(PublisherDAO.class.getName());
	protected boolean hasSubServerIdsListLoaded = false;
	protected Map<String, Long> subServerIdMap = new HashMap<String, Long>();
	/**
	 * Static, so one list is shared by every DAO instance.
	 */
	protected static ArrayList<Long> nodeUnderCreationList = new ArrayList<Long>();
	/**
	 * Prefixed directly onto table names, so a non-empty value must end with the separator, as in
	 * "schema." followed by "rrep_properties".
	 */
	protected String pubDBCtrlSchemaQualifier = "";
	
	@Override
	public String loadPubDBProperty(Connection pubDBConn, String propertyName) 
			throws SQLException {
		PreparedStatement st = null;
		ResultSet rs = null;
		logger.log(Level.CONFIG, "Loading value for property key {0} from control table {1}...", 
				new Object[]{propertyName, pubDBCtrlSchemaQualifier + "rrep_properties"});
		StringBuilder query = new StringBuilder();
		query.append("SELECT value FROM ").append(pubDBCtrlSchemaQualifier).append("rrep_properties")
				.append(" WHERE ");
		// Quoting is chosen by the DAO subclass here, not by the controller database type as in
		// loadControlDBId.
		if(this instanceof SQLServerPublisherDAO)
			query.append("\"key\"");
		else
			query.append("key");
		query.append("= ?");
		logger.log(Level.FINE, "loadPubDBProperty() query: {0}", query);
		try {
			st = pubDBConn.prepareStatement(query.toString());
			st.setString(1, propertyName);
			rs = st.executeQuery();
			// Only the first matching row is read; a missing key is logged and falls through to
			// return null.
			if(rs.next())
				return rs.getString(1);
			else
				logger.log(Level.WARNING, "loadPubDBProperty() query returned null for property key {0}!", propertyName);
		} finally {
			RREPConnection.closeResultSet(rs);
			RREPConnection.closeStatement(st);
		}
		return null;
	}
	
	@Override
	public void updatePubDBProperty(Connection pubDBConn, String propertyName,
			String propertyValue) throws SQLException {
		PreparedStatement pst = null;
		StringBuilder query = new StringBuilder();
		query.append("UPDATE ").append(pubDBCtrlSchemaQualifier).append("rrep_properties")
		.append(" SET ")
		.append("value").append("=? WHERE ");
		if(this instanceof SQLServerPublisherDAO)
			query.append("\"").append("key").append("\"");
		else
			query.append("key");
		query.append("=?");
		try {
			pst = pubDBConn.prepareStatement(query.toString());
			pst.setString(1, propertyValue);
			// Parameter order follows the SQL text: the new value binds first, the key second.
			pst.setString(2, propertyName);
			pst.executeUpdate();
		} finally {
			RREPConnection.closeStatement(pst);
		}
	}

	protected String loadPubDBRepGroup(Connection pubDBConn) throws SQLException {
		return loadPubDBProperty(pubDBConn, "my_db_rep_group");
	}
	
	protected String loadControlDBId() throws SQLException, RepException {
		Statement st = null;
		ResultSet rs = null;
		Connection pubDBConn =  ConnectionManager.getInstance().getControlDBConnection().getConnection();
		String pubControlSchema =  ConnectionManager.getInstance().getCtrlDBType().getPubDBCtrlSchemaQualifier();
		StringBuilder query = new StringBuilder();
		query.append("SELECT value FROM ").append(pubControlSchema).append("rrep_properties")
				.append(" WHERE ");
		/* SQL Server needs the key column quoted */
		if(ConnectionManager.getInstance().getCtrlDBType() == RepConstants.DATABASE_TYPE.SQLSERVER)
			query.append("\"key\"");
		else
			query.append("key");
		// The key is a fixed literal, so a plain Statement is used instead of a bound parameter.
		query.append("= 'my_db_id'");
		try {
			st = pubDBConn.createStatement();
			rs = st.executeQuery(query.toString());
			if(rs.next())
				return rs.getString(1);
		} finally {
			RREPConnection.closeResultSet(rs);
			RREPConnection.closeStatement(st);
			// Unlike loadPubDBProperty, this method obtains its own controller connection and so
			// closes it as well.
			RREPConnection.closeConnection(pubDBConn);
		}
		return null;
	}
	
	@Override
    public List loadPubIdList(long pubDBId, RepConstants.REPLICATION_GROUP repGroup) 
    		throws SQLException, RepException {
        Connection ctrlDBConn = null;
        Statement st = null;
        ResultSet rs = null;
        ArrayList<Long> pubIDList = new ArrayList<Long>();
        StringBuilder query = new StringBuilder();
        query.append("SELECT pub_id FROM ").append(pubDBCtrlSchemaQualifier);
        // Only SMR reads xdb_publications; every other group value, including null, reads
        // xdb_mmr_pub_group.
        if(repGroup == RepConstants.REPLICATION_GROUP.SMR)
        	query.append("xdb_publications");
        else
        	query.append("xdb_mmr_pub_group");
        query.append(" WHERE pub_db_id=").append(pubDBId);
        try {
            ctrlDBConn = ConnectionManager.getInstance().getControlDBConnection().getConnection();
            st = ctrlDBConn.createStatement();
            rs = st.executeQuery(query.toString());
            while (rs.next()) {
                pubIDList.add(rs.getLong(1));
            }
        } finally {
        	RREPConnection.closeResultSet(rs);
        	RREPConnection.closeStatement(st);
        	RREPConnection.closeConnection(ctrlDBConn);
        }
        return pubIDList;
    }
	
	protected int loadMMRPubId(Connection pubDBConn) throws SQLException {
		Statement st = null;
        ResultSet rs = null;
		StringBuilder query = new StringBuilder();
		query.append("SELECT DISTINCT pub_id")
				.append(" FROM ").append(pubDBCtrlSchemaQualifier)
				.append("rrep_publication_tables");
		try {
			st = pubDBConn.createStatement();
			rs = st.executeQuery(query.toString());
			// With several distinct pub_id values, which one comes first is up to the database; an
			// empty table returns 0.
			if(rs.next()) {
				return rs.getInt(1);
			}
		} finally {
			RREPConnection.closeResultSet(rs);
			RREPConnection.closeStatement(st);
		}
		return 0;
	}
	
	protected abstract boolean checkObjectInPubDB(Connection connection, String objectName, 
			String objectCatalogName) throws SQLException;

	/**
	 * Default: no identifier counts as a keyword; subclasses can override.
	 */
	protected boolean isProcLanguageKeyword(String identifierName) {
		return 	false;
	}

	/**
	 * No-op by default; subclasses that need the subscription schema or its sequences override
	 * this and the next hook.
	 */
	protected void createSubMgmtSchema(Connection conn) throws RepException {
		
	}
	
	protected void createSubMgmtSchemaSequences(Connection conn) throws RepException {
		
	}
	
	public void createSubMgmtSchemaTables(Connection conn) 
			throws RepException, SQLException{
		StringBuilder subTableQuery 	= new StringBuilder();
		Statement stmt = null;
		try {
			stmt =conn.createStatement();
			String subDBControlSchema =  PublisherUtil.getSubDBSchemaQualifier(conn);
			
			// The default calls nextval on rrep_common_seq in the same schema, so that sequence
			// must already exist or this CREATE TABLE fails.
			subTableQuery.append("CREATE TABLE ").append(subDBControlSchema).append("xdb_sub_database")
			.append(" ( ")
			.append("sub_db_id").append(" NUMERIC NOT NULL DEFAULT nextval('").append(subDBControlSchema)
			.append("rrep_common_seq").append("')").append(", ")
			.append("db_host").append(" VARCHAR(256) NOT NULL").append(", ")
			.append("db_port").append(" NUMERIC").append(", ")
			.append("db_user").append(" VARCHAR(256)").append(", ")
			.append("db_password").append(" VARCHAR(256)").append(", ")
			.append("db_name").append(" VARCHAR(256)").append(", ")
			.append("db_type").append(" SMALLINT").append(", ")
			.append("url_options").append(" VARCHAR").append(", ")
			.append("PRIMARY KEY ( ").append("sub_db_id").append(") ) ");
			stmt.executeUpdate(subTableQuery.toString());
			subTableQuery.setLength(0);

			subTableQuery.append("CREATE TABLE ").append(subDBControlSchema).append("xdb_tables").append(" ( ")
			.append("table_id").append(" NUMERIC NOT NULL").append(", ")
			.append("schema_name").append(" VARCHAR(256)").append(", ")
			.append("table_name").append(" VARCHAR(256)").append(", ")
			.append("PRIMARY KEY ( ").append("table_id").append("))");
			stmt.executeUpdate(subTableQuery.toString());
			subTableQuery.setLength(0);
			
			subTableQuery.append("CREATE TABLE ").append(subDBControlSchema).append("xdb_subscriptions").append(" ( ")
			.append("sub_id").append(" NUMERIC NOT NULL").append(", ")
			.append("sub_name").append(" VARCHAR(256) NOT NULL").append(", ")
			.append("sub_db_id").append(" NUMERIC NOT NULL").append(", ")
			.append("sub_server_id").append(" NUMERIC NOT NULL DEFAULT 0").append(", ")
			.append("sub_server_name").append(" VARCHAR(256)").append(", ")
			.append("pub_id").append(" NUMERIC NOT NULL").append(", ")
			.append("pub_server_ip").append(" VARCHAR(256) NOT NULL").append(", ")
			.append("pub_server_port").append(" NUMERIC NOT NULL").append(", ")
			.append("pub_rep_type").append(" CHAR(1) NOT NULL").append(", ")
			.append("pub_db_type").append(" SMALLINT NOT NULL").append(", ")
			.append("PRIMARY KEY ( ").append("sub_id").append(") ) ");
			stmt.executeUpdate(subTableQuery.toString());

			subTableQuery.setLength(0);
			subTableQuery.append("CREATE TABLE ").append(subDBControlSchema).append("xdb_subscription_tables")
			.append(" ( ")
			.append("sub_id").append(" NUMERIC NOT NULL").append(", ")
			.append("table_id").append(" NUMERIC NOT NULL").append(", ")
			.append("PRIMARY KEY ( ").append("sub_id").append(", ")
			.append("table_id").append("))");
			stmt.executeUpdate(subTableQuery.toString());
			subTableQuery.setLength(0);

		} catch (SQLException ex) {
			throw new RepException("general.error", new Object[]{
				Messages.getMessage("control_schema_creation_failed",
				new Object[]{ex.getMessage()})});
			
		} finally {
			EDBConnection.closeStatement(stmt);
		}
	}
	
	/**
	 * No-op by default for both fresh install and upgrade.
	 */
	public void createSubControlSchemaFunctions(Connection connection, boolean isUpgrade) throws SQLException, RepException {
		
	}
	
	abstract void createSubSchedulerTables(Connection conn);
	
	protected void rename51ControlTablesTo60(Connection conn)
	{
		String scriptFileName = "rename51to60.sql";
		try {
			// Servers below 9.2 get the _91 script variant; if the version lookup throws, the
			// default script is kept.
			if(DBHandler.getProductVersion(conn) < (float)9.2)
				scriptFileName = "rename51to60_91.sql";
		} catch (SQLException ex) {
			logger.severe(ex.getMessage());
		}
		String schdTablesScriptFile = "/scripts/postgres/"+scriptFileName;
		// Stays empty if the resource cannot be read; splitting it then yields one empty string.
		String schdDDLScript = "";
		try {
			schdDDLScript = Utility.readFileContents(getClass()
					.getResourceAsStream(schdTablesScriptFile));
		} catch (FileNotFoundException ex) {
			logger.severe(ex.getMessage());
		} catch (IOException ex) {
			logger.severe(ex.getMessage());
		}
		int i = 0;
		// Every ';' ends a statement, so the script must not hold semicolons inside literals or
		// bodies.
		String[] arrQuery = schdDDLScript.split(";");
		try {
			// The first failing statement ends the loop, and i still points at it for the log;
			// later statements are skipped and nothing is rethrown.
			for (i = 0; i < arrQuery.length; i++) {
				PublisherUtil.executeQuery(arrQuery[i], conn, true);
			}
		} catch (SQLException ex) {
			logger.log(Level.INFO, "{0}::{1}", new Object[]{ex.getMessage(), arrQuery[i]});
		}
		try {
			// Runs even when the rename loop stopped early.
			createV60CtrlObjectsInPubDB(conn);
		} catch (SQLException sqle) {
			logger.log(Level.INFO, "{0}", new Object[]{sqle.getMessage()});
		}
	}
	
	protected void rename51SubscriptionControlTablesTo60(Connection conn)
	{
		String scriptFileName = "rename51to60_sub.sql";
		try {
			if(DBHandler.getProductVersion(conn) < (float)9.2)
				scriptFileName = "rename51to60_sub_91.sql";
		} catch (SQLException ex) {
			logger.severe(ex.getMessage());
		}
		String schdTablesScriptFile = "/scripts/postgres/"+scriptFileName;
		String schdDDLScript = "";
		try {
			schdDDLScript = Utility.readFileContents(getClass()
					.getResourceAsStream(schdTablesScriptFile));
		} catch (FileNotFoundException ex) {
			logger.severe(ex.getMessage());
		} catch (IOException ex) {
			logger.severe(ex.getMessage());
		}
		int i = 0;
		String[] arrQuery = schdDDLScript.split(";");
		try {
			for (i = 0; i < arrQuery.length; i++) {
				PublisherUtil.executeQuery(arrQuery[i], conn, true);
			}
		} catch (SQLException ex) {
			logger.log(Level.INFO, "{0}::{1}", new Object[]{ex.getMessage(), arrQuery[i]});
		}
	}
	
	/**
	 * Never returns null; a lookup failure yields an empty set.
	 */
	public static final Set<Long> getRegisteredPubDBIdList() {
		try {
			return getAllPubDBConnInfo().keySet();
		} catch (RepException re) {
			logger.log(Level.WARNING, re.getMessage());
		}
		return Collections.emptySet();
	}
	
	public static final Map<Long, DBConnInfo> getRegisteredPubDBConnInfoList() {
		try {
			return getAllPubDBConnInfo();
		} catch (RepException re) {
			logger.log(Level.WARNING, re.getMessage());
		}
		return Collections.emptyMap();
	}
	
	public static IPublisher getPublisher(long pubDBId){
		RepConstants.DATABASE_TYPE dbType = null;
		try {
			DBConnInfo dbConnInfo = getPubDBConnInfo(pubDBId);
			dbType = RepConstants.DATABASE_TYPE.getDatabaseType(dbConnInfo.getDbType());
		} catch (RepException re) {
			logger.warning(Messages.getMessage("general.error",
					new String[]{re.getMessage()}));
		}

		IPublisher publisher = null;
		// An unknown type, or a failed lookup that leaves dbType null, falls back to the PG-mode
		// publisher.
		if(dbType != null && dbType == RepConstants.DATABASE_TYPE.ENTERPRISEDB)
			publisher = RemotePublisherServerImpl.getPublisherDAOEDBMode();
		else if(dbType != null && dbType == RepConstants.DATABASE_TYPE.ENTERPRISEDB_PGMODE)
			publisher = RemotePublisherServerImpl.getPublisherDAOEDBPGMode();
		else if (dbType != null && dbType == RepConstants.DATABASE_TYPE.ORACLE) {
            publisher = RemotePublisherServerImpl.getPublisherDAOOracle();
        } else if (dbType != null && dbType == RepConstants.DATABASE_TYPE.SQLSERVER) {
            publisher = RemotePublisherServerImpl.getPublisherDAOSQLServer();
        }else
			publisher = RemotePublisherServerImpl.getPublisherDAOPGMode();
		return publisher;
	}

	public static Long getNextAvailablePublicationDBId(boolean verifyConnection) throws RepException {
		IRREPConnection ctrlDBConnHandler = ConnectionManager.getInstance().getControlDBConnection();
		Long publicationDBId = null;
		Connection conn = null;
		/* if flag to verify connection is set verify Control DB connection is pointing to an active database  
		 * also else retrieve the first publication database where connection
		 * can be established.
		 */
		if(verifyConnection && null != ctrlDBConnHandler) {
			try {
				conn = ctrlDBConnHandler.getConnection();
				publicationDBId = ConnectionManager.getInstance().getControlDBId();
			} catch (SQLException sqle) {
				logger.log(Level.WARNING, "Active Controller database is not accessible, reason:{0}",
						sqle.getMessage());
			} finally {
				RREPConnection.closeConnection(conn);
			}
		}
		// conn is non-null here only when the verify step got a connection, because that finally
		// block closes conn but does not reset it. With verifyConnection false, or a failed
		// connect, the standby search runs.
		if(null == conn) {
			logger.info("Opening Controller database connection with the first available Publication database" +
					" to be used as standby Controller database...");
			Long controlDBId = ConnectionManager.getInstance().getControlDBId();
			// Counts connection attempts; the current controller id is skipped and not counted.
			short index = 0;
			Set<Long> pubDBIdList = getRegisteredPubDBIdList();
			for (Long pubDBId : pubDBIdList) {
				if(pubDBId.equals(controlDBId))
					continue;
				try {
					index++;
					ctrlDBConnHandler = ConnectionManager.getInstance().getPublisherConnection(pubDBId);
					conn = ctrlDBConnHandler.getConnection();
					publicationDBId = pubDBId;
					break;
				} catch (SQLException nsqle) {
					// A failure on the attempt whose count equals the set size ends the search
					// with an exception; other failures move on to the next id.
					if(index == pubDBIdList.size()) {
						throw new RepException("No Controller database is available. Reason:"
								+ nsqle.getMessage());
					}
					continue;
				} finally {
					// The connection is only a probe: it is closed and reset even on success, and
					// the caller gets just the id.
					RREPConnection.closeConnection(conn);
					conn = null;
				}	
			}
		}
		return publicationDBId;
	}
	
	static String constructPublicationDBConnInfoQuery(boolean isUrlOptions, 
			int dbType) {
		StringBuilder query = new StringBuilder();
		query.append("SELECT ")
				.append("db_type")
				.append(",").append("db_host")
				.append(",").append("db_port")
				.append(",").append("db_user")
				.append(",").append("db_password")
				.append(",").append("db_name")
				.append(" ");
		// url_options shifts the later columns: pub_db_id is column 8 and is_mdn column 9 with it,
		// and 7 and 8 without it.
		if(isUrlOptions)
			query.append(",").append("url_options").append(" ");
		query.append(",").append("pub_db_id");
		query.append(",")
		 		.append("is_mdn").append(" ");
		query.append("FROM ")
				.append((ConnectionManager.getInstance().getCtrlDBType() != RepConstants.DATABASE_TYPE.ORACLE)? "_edb_replicator_pub." : "")
				.append(UpgradeController.convertXDBtoEREP("xdb_pub_database"))
			.append(" WHERE ")
				.append("db_type").append("=").append(dbType);
		return query.toString();
	}

	public static String getPackageVersion(Connection pubDBConn, RepConstants.DATABASE_TYPE dbType, 
			boolean ignoreException) throws SQLException {
		// Every type other than SQL Server and Oracle is handled by the PG implementation.
		if(dbType == RepConstants.DATABASE_TYPE.SQLSERVER ) {
			return SQLServerPublisherDAO.getPackageVersion(pubDBConn, dbType, ignoreException, false);
		}else if(dbType == RepConstants.DATABASE_TYPE.ORACLE ) {
			return OraPublisherDAO.getPackageVersion(pubDBConn, dbType, ignoreException);
		} else {
			return PGPublisherDAO.getPackageVersion(pubDBConn, dbType, ignoreException);
		}
	}
	
	private void deleteTargetDBTxSet(Connection dbConn, long pubId, long targetDBId, RepConstants.REPLICATION_GROUP repGroup) throws SQLException, RepException{
		PreparedStatement ps = null;
		StringBuilder query = new StringBuilder();
		// targetDBId binds to db_id for MMR and to sub_id otherwise.
		if(repGroup == RepConstants.REPLICATION_GROUP.MMR){
			query.append("DELETE FROM ").append(this.pubDBCtrlSchemaQualifier).append("rrep_mmr_txset").append(" WHERE pub_id = ? AND db_id = ?");
		}else{
			query.append("DELETE FROM ").append(this.pubDBCtrlSchemaQualifier).append("rrep_txset").append(" WHERE pub_id = ? AND sub_id = ?");
		}
		try {
			ps = dbConn.prepareStatement(query.toString());
			ps.setLong(1, pubId);
			ps.setLong(2, targetDBId);
			ps.executeUpdate();
		} catch (SQLException sqle) {
			throw new RepException("general.error", new Object[]{sqle.getMessage()});
		} finally {
			RREPConnection.closeStatement(ps);
		}
	}
	
	private void deleteTargetDBTxMonitorData(Connection dbConn, long targetDBId) throws SQLException, RepException{
		PreparedStatement ps = null;
		StringBuilder query = new StringBuilder();
		query.append("DELETE FROM ").append(this.pubDBCtrlSchemaQualifier).append("rrep_tx_monitor").append(" WHERE target_node_id = ?");
		try {
			ps = dbConn.prepareStatement(query.toString());
			ps.setLong(1, targetDBId);
			ps.executeUpdate();
		} catch (SQLException sqle) {
			throw new RepException("general.error", new Object[]{sqle.getMessage()});
		} finally {
			RREPConnection.closeStatement(ps);
		}
	}
	
	@Override
	public long readMDNDBId() throws RepException{
		return getMDNDBId();
	}
	
	@Override
	public long readControllerDBId() throws RepException{
		return getControllerDBId();
	}
	
	private void invalidateSubServerCache() {
		// The flag and the map are reset together, so a cleared map is never taken as loaded.
		hasSubServerIdsListLoaded = false;
		subServerIdMap.clear();
	}
	/**
	 * Returns the live static list, not a copy; changes made through it are seen by every caller.
	 */
	public static List getNodeUnderCreationList(){
		return nodeUnderCreationList;
	}
	/**
	 * Delete the Publication Filter data and the Filter Rule data associated with the publication
	 * 
	 * @param pubId Publication Id whose filter data is to be deleted
	 * @param ctrlDBConn {@link Connection} object for Controller DB
	 * @throws RepException
	 */
	private void deletePublicationFilterData(long pubId, Connection ctrlDBConn) throws RepException {
		logger.log(Level.CONFIG, "START: PublisherDAO.deletePublicationFilterData");
		Statement stmt = null;
		StringBuilder query = new StringBuilder();
		try {
			String pubControlSchema =  ConnectionManager.getInstance().getCtrlDBType().getPubDBCtrlSchemaQualifier();
			stmt = ctrlDBConn.createStatement();
			// Rules go first because their subquery finds filter_id through
			// xdb_publication_filter; deleting the filters first would leave the rules unmatched.
			query.append("DELETE FROM ").append(pubControlSchema).append("xdb_publication_filter_rule")
			.append(" WHERE ").append("filter_id").append(" IN (")
				.append("SELECT ").append("filter_id")
				.append(" FROM ").append(pubControlSchema).append("xdb_publication_filter")
				.append(" WHERE ").append("pub_id").append(" = ").append(pubId)
				.append(")");
			stmt.executeUpdate(query.toString());
			query.setLength(0);
			query.append("DELETE FROM ").append(pubControlSchema).append("xdb_publication_filter")
				.append(" WHERE ").append("pub_id").append(" = ").append(pubId);
			stmt.execute(query.toString());
		} catch (SQLException sqle) {
			logger.log(Level.SEVERE, "Failed to delete Publication Filter data.\nReason: {0}", sqle.getMessage());
            // The SQL reason is only logged; the thrown exception carries just the publication id.
            throw new RepException("publisher.filter_delete_failed", new Object[]{pubId});
		} finally {
			RREPConnection.closeStatement(stmt);
		}
		logger.log(Level.CONFIG, "END: PublisherDAO.deletePublicationFilterData");
	}

    /**
     * True when edb_partdef has a definition for the named table in the named schema.
     */
    private boolean isParentPartitionTablePPAS94To96(Connection conn, String schemaName, String tableName) throws SQLException {
        boolean isPartitioned = false;
        String sql = "SELECT c.relname from edb_partdef p, pg_class c, pg_namespace s" +
                " WHERE p.pdefrel=c.oid AND c.relnamespace = s.oid AND c.relname = ? AND s.nspname = ?";
        try (PreparedStatement connStmt = conn.prepareStatement(sql)) {
            connStmt.setString(1, tableName);
            connStmt.setString(2, schemaName);
            try (ResultSet rs = connStmt.executeQuery()) {
                if (rs.next()) {
                    isPartitioned = true;
                }
            }
        }
        return isPartitioned;
    }
}
