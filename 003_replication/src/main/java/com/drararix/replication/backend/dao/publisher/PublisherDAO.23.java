package com.drararix.replication.backend.dao.publisher;
import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.backend.Utility;
import com.drararix.replication.backend.dao.connection.ConnectionManager;
import com.drararix.replication.backend.dao.connection.IRREPConnection;
import com.drararix.replication.backend.dao.connection.OraConnection;
import com.drararix.replication.backend.dao.connection.RREPConnection;
import com.drararix.replication.backend.metadata.ITable;
import com.drararix.replication.backend.metadata.Publication;
import com.drararix.replication.backend.metadata.Table;
import com.drararix.replication.backend.upgrade.UpgradeController;
import com.drararix.replication.backend.wal.WALDataController;
import com.drararix.replication.common.ConflictOption;
import com.drararix.replication.common.DBConnInfo;
import com.drararix.replication.common.Messages;
import com.drararix.replication.common.RepException;
import com.drararix.replication.common.TableFilter;
import com.drararix.replication.security.DESDecrypter;
import com.drararix.replication.utility.PublicationServerPreference;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.cayenne.exp.ExpressionException;
import org.apache.cayenne.exp.ExpressionFactory;

/**
 * This class  do the following tasks
 * update filter clauses of published table
 * 
 */
public abstract class PublisherDAO implements IPublisher{


	/** The Constant logger. */
	private static final Logger logger;

	/**
	 * Decides which identifiers count as case-sensitive and are therefore quoted.
	 */
	protected RepConstants.DATABASE_TYPE publicationDBType = RepConstants.DATABASE_TYPE.ORACLE;

	/** The pub db ctrl schema qualifier. */
	protected String pubDBCtrlSchemaQualifier = "";
	
	/**
	 * Reads every publication database entry from the control database into a map keyed by
	 * pub_db_id, in ascending id order.
	 */
	private static Map<Long, DBConnInfo> loadPubDBConnInfo ( ) throws RepException{
		Statement st = null;
		ResultSet rs = null;
		Connection conn = null; 
		Map<Long, DBConnInfo> mapPubDBConnInfo = new HashMap<Long, DBConnInfo>();
		StringBuilder query = new StringBuilder();

		try {
			ConnectionManager connMgr = ConnectionManager.getInstance();

			RREPConnection connHandler = connMgr.getControlDBConnection();
			if(connHandler == null)
				throw new RepException("ctrl_db_not_found_error", new String[]{"Reason: Controller database connectivity information is not defined."});

			conn  = connHandler.getConnection();

			String pubCtrlSchemaQualifier  = ConnectionManager.getInstance().getCtrlDBType().
					getPubDBCtrlSchemaQualifier();

			query.append("SELECT ").append("pub_db_id").append(",").append("db_host").append(",")
			.append("db_port").append(",").append("db_name").append(",").append(
					"db_user").append(",").append("db_password").append(
					",").append("db_type").append(",").append("db_priority").append(
							",").append("rep_group").append(",").append("url_options").append(",");

			// Columns are read back by position, so during a 5-to-6 upgrade a literal 'T' takes
			// the place of changeset_log_mode to keep is_mdn at index 12, and db_oid is left out.
			if( !UpgradeController.upgrading5to6 )
				query.append("changeset_log_mode").append(",");
			else
				query.append("'T',");

			query.append("is_mdn");

			if(!UpgradeController.upgrading5to6)
				query.append(",").append("db_oid");

			query.append(" FROM ").append(pubCtrlSchemaQualifier).append(UpgradeController.convertXDBtoEREP("xdb_pub_database")).append(
					" ORDER BY ").append("pub_db_id"); 

			st = conn.createStatement();
			rs = st.executeQuery(query.toString());
			String dbName = null;
			boolean oraServiceNameFlag = false;

			while(rs.next()){

				DBConnInfo pubDBConnInfo = new DBConnInfo(rs.getLong(1));
				pubDBConnInfo.setHost(rs.getString(2));
				pubDBConnInfo.setPort(rs.getInt(3));

				dbName = rs.getString(4);
				// The flag is set again on every row so a service-name marker on one row does not
				// carry over to the next.
				if(OraConnection.hasServiceNamePlaceHolder(dbName)) {

					dbName = OraConnection.removeServiceNamePlaceHolder(dbName);
					oraServiceNameFlag = true;
				}
				else
					oraServiceNameFlag = false;

				pubDBConnInfo.setDatabase(dbName);
				pubDBConnInfo.setUser(rs.getString(5));
				pubDBConnInfo.setPassword(rs.getString(6));
				pubDBConnInfo.setDbType(rs.getInt(7));
				pubDBConnInfo.setOraServiceName(oraServiceNameFlag);
				pubDBConnInfo.setNodePriority(rs.getInt(8));

				pubDBConnInfo.setRepGroup(rs.getString(9));
				pubDBConnInfo.setUrlOptions(rs.getString(10));
				pubDBConnInfo.setChangesetLogMode(rs.getString(11));

				pubDBConnInfo.setIsMDN(rs.getBoolean(12));
				// Index 13 exists only when db_oid was selected, so this read must stay guarded by
				// the same upgrade flag as the query.
				if(!UpgradeController.upgrading5to6)
					pubDBConnInfo.setDBOID(rs.getLong(13));

				// A password that fails to decrypt is only logged; the entry is still added to the
				// map without a decrypted password.
				try{
					pubDBConnInfo.setDecryptedPassword(DESDecrypter.getInstance(Utility.getPasswordEncryptionMethod()).
							decrypt(pubDBConnInfo.getPassword()));

				}catch(Exception ex){
					if(logger.isLoggable(Level.WARNING)){
					logger.warning("Failed to decrypt Password for pubDbId :"+pubDBConnInfo.getDBId());
					}
				}
				// Rows are keyed by pub_db_id, so a repeated id keeps only the last row read.
				mapPubDBConnInfo.put(pubDBConnInfo.getDBId(), pubDBConnInfo);
			}
			
			return mapPubDBConnInfo; 
		}
		catch(SQLException sqle) {
			// A SQL state of 00201 is treated as "no publication databases" and yields an empty,
			// unmodifiable map; any other SQL error is rethrown as a general error.
			if( !sqle.getSQLState().equals("00201") )
				throw new RepException("general.error", new Object[]{sqle.getMessage()});
			else
				return Collections.emptyMap();
		}
		finally {
			RREPConnection.closeResultSet(rs);
			RREPConnection.closeStatement(st);
			RREPConnection.closeConnection(conn);
		}

	}

	/**
	 * True when at least one publication row still refers to the given publication database.
	 */
	private static boolean hasPubDBPubDependency(Long pubDbId) throws RepException {

		Statement st = null;
		ResultSet rs = null;
		Connection conn = null;
		assert(pubDbId != null): "Invalid parameter passed to hasPubDBPubDependency()";

		StringBuilder query = new StringBuilder();

		try {
			String pubDBCtrlSchemaQualifier  = ConnectionManager.getInstance().getCtrlDBType().
					getPubDBCtrlSchemaQualifier();

			query.append("SELECT ").append("COUNT(*)").append(
					" FROM ").append(pubDBCtrlSchemaQualifier).append("xdb_publications").append(
							" WHERE ").append("pub_db_id").append("=").append(pubDbId);

			conn  = ConnectionManager.getInstance().getControlDBConnection().getConnection();
			st = conn.createStatement();
			rs = st.executeQuery(query.toString());

			if(rs.next()) {

				int pubCount = rs.getInt(1);
				return pubCount > 0;
			} 

			return false;

		}
		catch(SQLException sqle) {
			// As in loadPubDBConnInfo, SQL state 00201 is read as "no publications", so the answer
			// is false rather than an error.
			if( sqle.getSQLState().equals("00201") )
				return false;
			else
				throw new RepException("general.error", new Object[]{sqle.getMessage()});
		}
		catch (Exception e){
			throw new RepException("general.error", new Object[]{e.getMessage()});
		}
		finally {
			RREPConnection.closeResultSet(rs);
			RREPConnection.closeStatement(st);
			RREPConnection.closeConnection(conn);
		}

	}

	/**
	 * Deletes the publication database entry and, on an Oracle control database, records the
	 * delete as an event; auto-commit is turned off so all of these statements commit together,
	 * and it is restored afterwards.
	 */
	private static void removePubDBConnInfo(Connection conn, Long pubDbId, String schemaQualifier) throws RepException
	{

		Boolean oldAutoCommit = true ;
		try 
		{
			oldAutoCommit = conn.getAutoCommit(); 
			conn.setAutoCommit(false);
			StringBuilder query = new StringBuilder();
			StringBuilder eventData = new StringBuilder();
			eventData.append("DELETE FROM ").append("@CONTROL_SCHEMA").append("xdb_pub_database") 
			.append(" WHERE ").append("pub_db_id").append("=").append(pubDbId);

			// The event keeps the @CONTROL_SCHEMA placeholder, while the statement run here has it
			// replaced by the given schema qualifier.
			query.append(eventData.toString().replaceAll("@CONTROL_SCHEMA", schemaQualifier));
			try(PreparedStatement psDelete = conn.prepareStatement(query.toString());)
			{
				psDelete.executeUpdate();
			}

			if(ConnectionManager.getInstance().getCtrlDBType() == RepConstants.DATABASE_TYPE.ORACLE )
			{
				long eventId = PublisherUtil.getNextSequenceID(conn, 
						"rrep_common_seq");

				query = new StringBuilder();
				query.append("INSERT INTO xdb_events (event_id,event_type,event_data) VALUES (?,'DML', ?)");
				try(PreparedStatement psInsert = conn.prepareStatement(query.toString());)
				{
					psInsert.setLong(1, eventId);
					psInsert.setString(2, eventData.toString());
					psInsert.executeUpdate();
				}

				query = new StringBuilder();
				// Adds one pending ('P') status row for every remaining publication database
				// except the one whose id is stored as my_db_id, and adds none when no my_db_id
				// property exists. The row deleted above is already gone, so it gets no status
				// row.
				query.append("INSERT INTO xdb_events_status ").
				append("SELECT ").append(eventId).append(", ").
				append("pub_db_id").append(", 'P' ").
				append("FROM xdb_pub_database WHERE pub_db_id not in ").
				append("(select value from rrep_properties where key = 'my_db_id') AND ").
				append("(select count(*) from rrep_properties where key = 'my_db_id') > 0");
				try(PreparedStatement psInsertEventStatus = conn.prepareStatement(query.toString()); )
				{
					psInsertEventStatus.executeUpdate();

				}
			}
			conn.commit();
		}
		catch (SQLException sqle) 
		{
			if(logger.isLoggable(Level.SEVERE))
			{
				logger.log(Level.SEVERE,sqle.getMessage(), sqle);
			}
			throw new RepException("publisher.db_source_remove_failed", new Object[]{sqle.getMessage()});
		}
		finally 
		{
			if ( conn != null ) {

				try 
				{
					conn.setAutoCommit( oldAutoCommit );
				}
				catch( SQLException ignoreThis ) 
				{}
			}
		}
	}



	/**
	 * Always releases the pooled connection; the cached connection details are dropped only when
	 * asked.
	 */
	private static void releasePubDBConnection(Long pubDbId, boolean removeConnDetailsFromCache) {

		if(logger.isLoggable(Level.CONFIG))
			logger.log(Level.CONFIG, "Releasing pubDB Connection for pubDbId {0}", pubDbId);

		ConnectionManager.getInstance().releasePubDBConnection(pubDbId);

		if(removeConnDetailsFromCache) {

			if(logger.isLoggable(Level.CONFIG))
				logger.log(Level.CONFIG, "Invalidating cache entry for pubDbId {0}",pubDbId);

			cachePubDBConnInfo.invalidate(pubDbId);
		}
	}

	/**
	 * Holding the cache lock keeps the release, the cache invalidation and the reload together, so
	 * another caller locking the same object cannot observe them half done.
	 */
	private static DBConnInfo	reloadPubDBConnInfo(Long pubDBId) throws RepException {

		DBConnInfo pubDBConnInfo;
		synchronized(cachePubDBConnInfo) {

			releasePubDBConnection(pubDBId, true);
			pubDBConnInfo = PublisherDAO.getPubDBConnInfo(pubDBId.longValue());
		}

		return pubDBConnInfo;
	}



	/**
	 * Returns quietly when no control database is configured or its publication schema is absent;
	 * the scheduler and the publisher system tables are torn down only when no publication
	 * database is left.
	 */
	@Override
	public void cleanupMgmtDBControlSchema( ) throws RepException {

		Connection conn = null;
		try {
			IRREPConnection ctrlDBConnHandler = ConnectionManager.getInstance().getControlDBConnection();
			if(ctrlDBConnHandler == null) // Controller DB is wrong or stale
				return;

			conn = ctrlDBConnHandler.getConnection();
			if(!PublisherUtil.isMgmtSvrPubControlSchemaExist(conn, false)) // Management Server doesn't support Publication
				return;

			if(loadPubDBConnCount(conn) == 0) { // no publication server is defined, tear down publication metadata tables

				shutdownScheduler(false, true);
				PublisherUtil.dropPublisherSystemTablesInMgmtDB(conn, true);
			}

		} catch (SQLException sqle) {
			throw new RepException("general.error", new Object[]{sqle.getMessage()});

		} finally {				
			RREPConnection.closeConnection(conn);
		}
	}

	/**
	 * This method performs publication DB control schema cleanup for a publication DBMS
	 * 
	 * @throws RepException - thrown if the cleanup fails
	 */
	protected abstract void cleanupPubDBControlSchema(Long pubDbId) throws RepException ;



	@Override
	public abstract PublicationServerPreference getCleanupJobConfiguration(Long pubDbId) throws RepException;

	@Override
	public abstract boolean configureCleanupJob(Long pubDbId, PublicationServerPreference preference, RepConstants.REPLICATION_GROUP repGroup) throws RepException;

	@Override
	public abstract boolean isMgmtSvrPubControlSchemaExist(Connection conn, boolean checkOnly) throws RepException;

	@Override
	public boolean verifyFilterClause(Long pubDBId,
			String schemaName,String tableName,String filterClause) throws RepException 
			{

		Connection conn 	 = null;

		
		// Case-sensitive names are wrapped in double quotes, e.g. MyTab becomes "MyTab", before
		// the qualified name is built; the schema is optional.
		if(PublisherUtil.isIdentifierCaseSensitive(tableName, this.publicationDBType))
			tableName = "\""	+ tableName + "\"";
	    if ((schemaName != null) && (PublisherUtil.isIdentifierCaseSensitive(schemaName, this.publicationDBType)))
	            schemaName = "\""	+ schemaName + "\"";
		try {


			RepConstants.CHANGESET_LOG_MODE changesetLogMode = RepConstants.CHANGESET_LOG_MODE.getLogMode(
					getPubDBConnInfo(pubDBId.longValue()).getChangesetLogMode()) ;

			ConnectionManager connMgr = ConnectionManager.getInstance();
			conn = connMgr.getPublisherConnection(pubDBId).getConnection();
			Boolean hasWalMode = getPubDBConnInfo(pubDBId.longValue()).hasWALChangesetMode();
			//dummy table ITable object with tablename and schema.
			ITable table = getTable(true, ((schemaName!=null)?(schemaName+"."):"")+tableName, conn,changesetLogMode);

			PublisherUtil.verifyFilterClause(table, filterClause, conn, hasWalMode);

			// In WAL mode a filter that is not a mod filter must also parse as a Cayenne
			// expression, otherwise it is rejected with the table name.
			if(hasWalMode)
			{
				String expressionCompatibleFilterClause = WALDataController.getExpressionCompatibleFilterClause(filterClause);
				if(!WALDataController.isModFilter(expressionCompatibleFilterClause))
				{
					try {
						ExpressionFactory.exp(expressionCompatibleFilterClause);
					}catch(ExpressionException ex){  
						RepException rex = new RepException(
								"publisher.setFilterClause_error",
								new Object[]{tableName, ex.getMessage()});

						throw rex;
					}
				}
			}

			// Returns true or throws; a SQL error is reported as a connection failure.
			return true;
		} catch (SQLException sqle) {
			throw new RepException("publisher.dbms_connection_failure",null);
		}  finally  {				
			RREPConnection.closeConnection(conn);
		}

			}






	@Override
	public boolean updateTableFilter(long pubID, long pubDBID, TableFilter[] tableFilters) throws RepException {

		Connection conn = null;
		try{
			Publication pub = getPublication(Long.valueOf(pubID));

			ArrayList<ITable> tableList =  pub.getTablesList();
			List<TableFilter> tableFilterList = Arrays.asList(tableFilters);

			for(ITable repTable: tableList){

				ArrayList<TableFilter> cachedFilterList =repTable.getTableFilters();
				if(cachedFilterList== null)
					cachedFilterList = new ArrayList<TableFilter>();

				for(TableFilter tfilter:tableFilterList){

					// A filter applies to a table when either its table ID or its fully qualified
					// name matches.
					if(tfilter.getTableID()==repTable.getTableID() || tfilter.getTableName().equals(repTable.getFullName(false, true))){

						//check if filter is correct.
						this.verifyFilterClause(pubDBID, repTable.getSchemaName(), repTable.getName(true), tfilter.getFilterClause());

						// Filter IDs 0 and -1 mark new filters, which are appended; other IDs
						// update the matching cached filter, and an ID with no match in the cache
						// is ignored.
						if(tfilter.getFilterID() == 0 || tfilter.getFilterID() == -1 ){

							cachedFilterList.add(tfilter);
						}
						else{
							if(cachedFilterList.contains(tfilter)){
								TableFilter cachedFilter = cachedFilterList.get(cachedFilterList.indexOf(tfilter));
								cachedFilter.setFilterClause(tfilter.getFilterClause());
								cachedFilter.setFilterName(tfilter.getFilterName());
								cachedFilter.setUpdateMode(TableFilter.TABLE_FILTER_UPDATE_MODE.UPDATE);
							}
						}
					}
				}
				//set the action to be performed on rrep_table_filters. either add,update or delete.
				for(TableFilter cacheFilter : cachedFilterList){
					// Any cached filter absent from the incoming list is marked for deletion. New
					// filters were taken from that list, so they are never marked; matching relies
					// on TableFilter equality.
					if(Collections.frequency(tableFilterList, cacheFilter)<=0){
						cacheFilter.setUpdateMode(TableFilter.TABLE_FILTER_UPDATE_MODE.DELETE);
					}
				}
				repTable.setTableFilters(cachedFilterList);
			}


			conn = ConnectionManager.getInstance().getControlDBConnection().getConnection();
			// Filters are saved for every table of the publication, and management sync events are
			// triggered after the save.
			boolean result = saveTableFilters(conn, pubID, pubDBID, tableList);
			this.getScheduler().fireMgmtSyncEventsTrigger();
			return result;
		}catch(SQLException sqlex){
			throw new RepException(sqlex.getMessage());
		}
		finally  {				
			RREPConnection.closeConnection(conn);
		}


	}


	@Override
	public boolean updateConflictResolutions(int dbMode, ConflictOption[] conflictOptions) throws RepException {

		Connection conn = null;
		PreparedStatement stmt = null;
		boolean isUpdated = false;		
		long pubID=0;		
		try {

			conn = ConnectionManager.getInstance().getControlDBConnection().getConnection();
			String pubControlSchema  = ConnectionManager.getInstance().getCtrlDBType().
					getPubDBCtrlSchemaQualifier();

			StringBuilder updateFilter = new StringBuilder();
			updateFilter.append(" UPDATE ").append(pubControlSchema).append("xdb_conflicts_options").
			append( " SET resolution_strategy = ? , standby_resolution_strategy = ?, custom_handler_proc_name = ? ").
			append(" WHERE  table_id = ? AND pub_id = ? ");

			//Update xdb_conflicts_options
			stmt = conn.prepareStatement(updateFilter.toString());
			int count = 0;
			ConflictOption objConfOption = null;
			// With an empty array nothing is updated, so false is returned and the cache is left
			// unchanged.
			for(int i=0;i<conflictOptions.length;i++){

				objConfOption = conflictOptions[i];
				pubID = objConfOption.getPudID();
				stmt.clearParameters();
				stmt.setString(1, objConfOption.getResolutionStrategy().getChar());
				stmt.setString(2, objConfOption.getStandByResolutionStrategy().getChar());
				// A missing custom handler is stored as an empty string.
				stmt.setString(3, (objConfOption.getCustomHandlerProcName() == null) ? "" : objConfOption.getCustomHandlerProcName());
				stmt.setLong(4, objConfOption.getTable_id());
				stmt.setLong(5, objConfOption.getPudID());
				count = stmt.executeUpdate();
			}

			// Only the update count of the last option processed is kept here.
			isUpdated = count > 0;

			if(isUpdated){
				//Now refresh the local cache for publication.
				Publication pub = getPublication(Long.valueOf(pubID));
				ArrayList<ITable> tables = pub.getTablesList();
				for(ConflictOption conflictOption :conflictOptions){
					for(ITable table:tables ){
						if(table.getTableID()==conflictOption.getTable_id()){
							table.setConflictOption(conflictOption);
							break;
						}
					}
				}	
				this.getScheduler().fireMgmtSyncEventsTrigger();
			}

		} catch (SQLException ex) {
			throw new RepException("update_conflict_option_error", new Object[]{ex.getMessage()});
		} finally {
			RREPConnection.closeStatement(stmt);
			RREPConnection.closeConnection(conn);
		}				
		return isUpdated;
	}

	@Override
	public boolean updateFilterClause(Long pubId,Long pubDBId, String schemaName,
			String tableName, String filterClause) throws RepException 
			{
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean isUpdated = false;


		if(PublisherUtil.isIdentifierCaseSensitive(tableName, this.publicationDBType))
			tableName = "\""	+ tableName + "\"";
		if(schemaName != null)
			if(PublisherUtil.isIdentifierCaseSensitive(schemaName, this.publicationDBType))
				schemaName = "\""	+ schemaName + "\"";

		try {

			conn = ConnectionManager.getInstance().getPublisherConnection(pubDBId, this.publicationDBType).getConnection();

			Publication pub = getPublication(pubId);

			// Verification is skipped for a null or empty filter, which is then stored as given.
			if(! (filterClause == null || (filterClause.equals("")))){
				ITable table = getTable(true, schemaName+"."+tableName, conn,pub.getChangesetLogMode());
				PublisherUtil.verifyFilterClause(table, filterClause, conn,getPubDBConnInfo(pubDBId.longValue()).hasWALChangesetMode());

			}



			StringBuffer updateFilter = new StringBuffer();
			updateFilter.append(" UPDATE ").append(this.pubDBCtrlSchemaQualifier).append("rrep_publication_tables").
			append( " SET filter_clause = ? WHERE  PUB_ID = ? AND TABLE_ID IN ").
			append(" (SELECT TABLE_ID FROM ").append( this.pubDBCtrlSchemaQualifier).append("rrep_tables").
			append(" WHERE TABLE_NAME = ? AND SCHEMA_NAME = ?)");

			//Update rrep_publication_tables
			stmt = conn.prepareStatement(updateFilter.toString());
			stmt.setString(1, filterClause);
			stmt.setLong(2,pub.getId());
			stmt.setString(3, tableName);
			stmt.setString(4, schemaName);


			int count = stmt.executeUpdate();
			isUpdated = count>0;

			//Update filter clause of locally cached table.

			ArrayList<ITable> tables = pub.getTablesList();
			for(ITable table :tables ){
				if(table.isEqual(schemaName, tableName)){
					// In WAL mode a cached table may take a filter only if its replica identity is
					// FULL; otherwise an error is thrown after the database update has already
					// run.
					if(pub.getChangesetLogMode()  == RepConstants.CHANGESET_LOG_MODE.WAL 
							&& table.getReplicaIdentity() != Table.TABLE_REPLICA_IDENTITY.FULL)
					{
						throw new RepException("publisher.table_repl_identity_not_full_error",new Object[]{table.getFullName(),
								table.getReplicaIdentity().toString()});
					}
					
					table.setFilterClause(filterClause, true);
					break;
				}

			}
		} catch (SQLException ex) {
			throw new RepException("publisher.updateFilterClause_error",new Object[]{ex.getMessage()});

		} finally {
			RREPConnection.closeResultSet(rs);
			RREPConnection.closeStatement(stmt);
			RREPConnection.closeConnection(conn);
		}				
		return isUpdated;
			}



	@Override
	public String[][] getPublishedTableFilterClause(Long pubId, String tableName) throws RepException
	{
		// "Not available" is returned when the table is not found, has no filters, or the lookup
		// fails, since those exceptions are swallowed.
		String filterClause = "Not available";
		try {
			Publication pub = getPublication(pubId);

			ArrayList<ITable> tables = pub.getTablesList();
			for(ITable table :tables ){
				if(table.getFullName(false, true).equals(tableName)){
					ArrayList<TableFilter> tableFilterList = table.getTableFilters();

					if(tableFilterList != null && tableFilterList.size()>0){
						filterClause = "";
						for(TableFilter tableFilter:tableFilterList){
							// Each filter is bracketed and followed by a space, e.g. filters a>1
							// and b<2 give "[a>1] [b<2] ".
							filterClause = filterClause +"[" + tableFilter.getFilterClause() + "]" + " "   ;
						}
					}

					break;
				}
			}

		}
		catch (RepException re) {}
		catch (SQLException sqle) {}

		return new String[][] { { Messages.getString("tab_filter"), filterClause != null ? filterClause : null } };	

	}



}
