package com.drararix.replication.backend.dao.publisher;

import com.drararix.replication.backend.PublishedTablesInfo;
import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.backend.metadata.Column;
import com.drararix.replication.backend.metadata.ITable;
import com.drararix.replication.backend.metadata.Publication;
import com.drararix.replication.common.ConflictOption;
import com.drararix.replication.common.DBConnInfo;
import com.drararix.replication.common.RepException;
import com.drararix.replication.common.TableFilter;
import com.drararix.replication.common.TableFilterRule;
import com.drararix.replication.nodes.PublicationDatabaseNode;
import com.drararix.replication.nodes.PublicationNode;
import com.drararix.replication.remote.SnapshotCallback;
import com.drararix.replication.utility.AllPublicationsInformation;
import com.drararix.replication.utility.PublicationInformation;
import com.drararix.replication.utility.PublicationServerPreference;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.ImmutablePair;

/**
 * Implemented once per database type; PublisherDAOFactory returns each implementation through this
 * interface, so callers never depend on a concrete DAO.
 */
public interface IPublisher {
	
	/**
	 *  Returns table object from the table name specified.
	 */
	public ITable getTable(boolean isTransReplication, String tableName, Connection conn, RepConstants.CHANGESET_LOG_MODE changesetLogMode) throws SQLException, RepException;
	/**
	 *  Returns the publication list.
	 */
	public String[][] getPublicationList(Long pubDbId, boolean skipMMRPublication) throws RepException;
	/**
	 *  Returns the given publication.
	 */
	public Publication getPublication(Long  pub_id) throws RepException, SQLException;
	
	/**
	 *  Create a new publication with its associated tables, etc.
	 */
	public PublicationNode createPublication( String a_PubName, String replicationType,String[][] a_TableColumns, String[] tableFilterClause,
			ConflictOption[] a_ConflictOptions, TableFilter[] a_TableFilters, Long a_PubDBNodeID, RepConstants.REPLICATION_GROUP a_eReplicationGroup,
			Boolean allTables) throws RepException; 

	/**
	 *  Drop the specified publications from the database.
	 */
	public boolean unpublish(Long pub_id,boolean firstAttempt)
	throws RepException;

	/**
	 *  Set the publication as the controller of a multi-master replication cluster.  This is
	 *  a no-op for standard publications, only publications that are part of multi-master
	 *  replication clusters are allowed to be controllers.
	 */
	public boolean setAsController(Long pubDbId, boolean desiredState, RepConstants.REPLICATION_GROUP group, boolean shutdownAsyncCall) throws RepException;
	/**
	 *  Returns the given publication.
	 */
	public PublicationNode getPublicationNode(Long pub_id_arg) throws RepException;

	/**
	 *  Return an array with information about the indicated publications.
	 */
	public PublicationNode[] getPublicationNodes(int dbMode, Long pubDBId, RepConstants.REPLICATION_GROUP group, Long pubDBIdForCaching) ;

	/**
	 *  Returns the number of publications in the database.
	 */
	public int getPublicationCount(long a_pubDBNodeID) throws RepException;
	
	/**
	 * Returns the type as a String.
	 */
	public String getReplicationTypeFor(Long pubId) throws RepException;
	
	/**
	 * @return the publication database nodes
	 */
	public PublicationDatabaseNode[] getPublicationDatabaseNodes();
	
	/**
	 * @return String[][] holding the source dbms information
	 */
	public String[][] getPublicationDBMSSources(boolean allAttributes) throws RepException;


	/**
	 * update information of Publication source side database  
	 */
	public boolean updatePubDB(Long pubDBId,String a_DBHost, int a_DBPort, String a_DatabaseName,
			String a_DBUser, String a_DBPassword, int dbMode, boolean oraServiceNameFlag,int nodePriority, String urlOptions) 
	throws RepException;
	
	/**
	 * Checks whether the publication schema exists in the given database.
	 */
	public boolean isPubSchemaExist(Long pubDBId,String a_DBHost, int a_DBPort, String a_DatabaseName,
			String a_DBUser, String a_DBPassword, int dbMode, boolean oraServiceNameFlag,String urlOptions)throws RepException;
	/**
	 * this method will test the given Source DBMS connection.
	 */
	public boolean testDBMSConnection(String host, String port , String db, String user, String pw,
			boolean oraServiceNameFlag,String urlOptions,String changesetLogMode)  throws RepException;
	

	/**
	 * Returns a primitive int count.
	 */
	public int getPubSubCount(Long pubId) throws RepException;

	/**
	 * Returns a primitive int count.
	 */
	public int getPubTableCount(Long pub_id) throws RepException;

	/**
	 * Will add new publication database node in mgmt svr.
	 *
	 */
	public long addPubDB(
			String dbHost, int dbPort, String dbName, String user,
			String password, int dbType, boolean oraServiceNameFlag, String repGroup,
			boolean isMDN, int nodePriority, TableFilterRule[] tableFilterRules,
			String urlOptions, String changesetLogMode)
	throws RepException;
	
	

	/**
	 * Will remove publication database node from mgmt svr.
	 */
	public boolean removePubDB(Long a_pubDBID, boolean force, RepConstants.REPLICATION_GROUP group, boolean removePubControlObjects) throws RepException;

	/**
	 * Obtains source DB information for a particular publication.
	 */
	public List getPubSchemaList(Long pubId) throws RepException;
	/**
	 * Returns the subscription ids of the Publication indicated by the passed pubID.
	 */
	public List<Long> getPubSubIdList(Long pubID) throws RepException;

	/**
	 * Name-based counterpart of getPubSubIdList.
	 */
	public List<String> getPubSubNameList(Long pubID) throws RepException;

	/**
	 *  Removes the given tables from the publication with the
	 *  specified unique ID.
	 */
	public PublicationNode dropTablesFromPublication(
			Long a_publicationID,
			Long a_PubDBID,
			String[] a_Tables,
			boolean firstAttempt,
			RepConstants.REPLICATION_GROUP a_Group,
			boolean reloadPublication) throws RepException;

	/**
	 * Adds the given tables to an existing publication.
	 */
	public PublicationNode addTablesToPublication(
			Long publicationID, Long pubDBNodeID, String[][] tableNamesColumns, 
			ConflictOption[] conflictOptions,TableFilter[] tablefilters,RepConstants.REPLICATION_GROUP group, Boolean allTables) throws RepException;

	/**
	 * Takes no arguments.
	 */
	public void cleanupMgmtDBControlSchema() throws RepException;

	/**
	 * Both ids and the group are needed.
	 */
	public boolean hasInitialSnapshot(Long subServerId, Long subId, RepConstants.REPLICATION_GROUP group) throws RepException;

	/**
	 * Takes only the publication id.
	 */
	public boolean hasSubscriptionDependency(Long pubId) throws RepException;

	/**
	 * Checks over the caller's connection; checkAll widens the check.
	 */
	public boolean isMgmtSvrPubControlSchemaExist(Connection conn, boolean checkAll) throws RepException;

	/**
	 * Takes a boxed Long, unlike removeShadowTableHistoryByPubDB, which takes a primitive long.
	 */
	public boolean removeShadowTableHistory(Long pubId) throws RepException;

	/* Synchronizes the given subscriptions of the publication.
	 */
	public RepConstants.REPLICATION_STATUS[] synchronize( Long srcDBId, Long[] subServerIds,String[] subName,Long[] subId,Long pubId,
			final String[] subDBHost,final String[] subDBPort,String[] subDBName,String[] subDBUser,
			String[] subDBPassword, RepConstants.DATABASE_TYPE a_DestDBType,boolean oraServiceNameFlag,boolean batchMode,boolean snapshotContext, String[] arrMgmtSrvrConnInfo,
			RepConstants.REPLICATION_GROUP a_ReplicationGroup, RepConstants.REPLICATION_STATUS[] subDBRepStatus, String[][] arrTargetDBStartEndSyncID, boolean hasPartiallyReplicatedTxSet, boolean postSnapshotImplicitSync) throws RepException;

	/**
	 * Shorter overload that selects the publication by name. MMRSynchronizationTask calls it with
	 * the MMR group.
	 */
	public RepConstants.REPLICATION_STATUS[] synchronize(String pubName, RepConstants.REPLICATION_GROUP group) throws RepException;

	/**
	 * Returns the id of the subscription server with the given name and port.
	 */
	public Long  getSubServerId(Connection aConn,String aServerName,int aPort) throws RepException,SQLException  ;

	/**
	 * Schema and table names are passed separately from the filter clause.
	 */
	public boolean verifyFilterClause(Long pubDBId, String schemaName, String tableName, String filterClause) throws RepException;
	/**
	 * Same arguments as verifyFilterClause plus the publication id.
	 */
	public boolean updateFilterClause(Long pubId, Long pubDBId, String schemaName, String tableName, String filterClause) throws RepException;
	/**
	 * Takes the int dbMode rather than a publication id.
	 */
	public boolean updateConflictResolutions(int dbMode, ConflictOption[] conflictOptions) throws RepException;
	/**
	 * Ids are primitive longs here, so null cannot be passed.
	 */
	public boolean updateTableFilter(long a_pubId, long a_pubDBId, TableFilter[] a_TableFilters) throws RepException;
	/**
	 * Returns void, unlike updateTableFilter, so failure is reported only through RepException.
	 */
	public void updateTableFilterRule(long a_pubId, long a_pubDBId, TableFilterRule[] a_TableFilters) throws RepException;
	/**
	 * Both the id and the port are boxed Integers.
	 */
	public void updateSubServerIdRecord(Integer subServerId, String newSubServerHost, Integer newSubServerPort) throws RepException;
	/**
	 * Returns a primitive long; subId is a long, unlike the Integer port in
	 * updateSubServerIdRecord.
	 */
	public long saveSubscriptionData(Long pubDBId , Long pubId, long subId, String subHost,
			int subPort, TableFilterRule[] filterList, String customColumnMapping ) throws RepException;
	/**
	 * subPort is a boxed Integer and firstAttempt a boolean flag; both are passed through as
	 * given.
	 */
	public boolean removeSubscription(Long pub_id,Long subId,Long subDBId, Long subServerId, String subHost, Integer subPort,boolean firstAttempt) throws RepException;
	public String[][] getPublishedTableFilterClause(Long publicationID,String a_TableName) throws RepException;
	public String[]  getPublishedTableConflictResolutionStrategies(Long PublicationID, String a_TableName) throws RepException;
	/**
	 * Takes the snapshot of the publication tables into the subscription database.
	 * @param subServerId - id of the subscription server
	 * @param subName - name of the subscription
	 * @param subId - Subscription ID
	 * @param subDBURL - URL of the subscription database
	 * @param a_dbUser - user name of subscription database server
	 * @param a_Password - password of subscription host server
	 * @param a_snapShotCallBack - callback function
	 * @param pubId - id of the publication
	 * @param a_DBType - Destination database type
	 * @param oraServiceNameFlag - whether the subscription database URL uses an Oracle service name
	 */
	public void takeSnapshot(Long subServerId,String subName,Long subId,String subDBURL,String a_dbUser,String a_Password,
			SnapshotCallback a_snapShotCallBack, Long pubId, RepConstants.DATABASE_TYPE a_DBType, boolean oraServiceNameFlag, String[] arrMgmtSrvrConnInfo,String[] mtkOpt, 
			RepConstants.REPLICATION_GROUP group, String[] tables, boolean addTableToPublicationContext)throws RepException;
	/**
	 * Stores the MDN database id.
	 * @param a_PubDBId - id of the MDN database
	 */
	public void setMDNDBId(long a_PubDBId);
	/**
	 * Stores the MDN database type.
	 * @param a_PubDBType - PubDBType is stored to correctly identify source database
	 */
	public void setMDNDBType(int a_PubDBType);
	/**
	 * Get all filter entries which are pre-set by the user
	 * @param a_pubId - Publication Id of container publication
	 * @return The filter rule array containing information of all filters set by the user
	 * @throws RepException
	 */
	public TableFilterRule[] getAllTableFilterRules(long a_pubId, long a_pubDBId) throws RepException;
	
	/**
	 * Takes the same two ids as getAllTableFilterRules but returns TableFilter objects.
	 */
	public TableFilter[] getAllTablesFilters(long a_pubId, long a_pubDBId) throws RepException;
    /**
     * this api will remove shadow table history and other entries in Pub table and Pub Table column table for a particular publication
     * @param pubDBID - id of the publication database
     * @return true or will throw Exception
	 * @throws RepException
     */
public boolean removeShadowTableHistoryByPubDB(long pubDBID) throws RepException;
 	
	/**
	 * Takes a primitive publication id.
	 */
	public List<Long> getSMRSubcriptionListByPubID(long pubID) throws RepException;
	
	
	/**
	 * to get a list of publication IDs for a particular pubDBId
	 * @param pubDBId
	 * @param a_group
	 * @throws RepException
	 */
	public List<Long> loadPubIdList(long pubDBId, RepConstants.REPLICATION_GROUP a_group) throws SQLException, RepException;
	
	/**
	 * Reads a property over the caller's connection. Failures surface only as SQLException, never
	 * RepException.
	 */
	public String loadPubDBProperty(Connection connection, String propertyName) throws SQLException;
	
	/**
	 * Counterpart of loadPubDBProperty on the same connection. It also throws only SQLException.
	 */
	public void updatePubDBProperty(Connection connection, String propertyName, String propertyValue) throws SQLException;
	
	/**
	 * This method has no throws clause, so an implementation cannot raise checked exceptions from
	 * it. The same holds for every other method declared without one.
	 */
	public void initPublicationScheduler();
	
	/**
	 * Takes a boxed publication id.
	 */
	public PublishedTablesInfo getPublishedTablesInfo(Long publicationID) throws RepException;
	
	/**
	 * schemaQualified selects schema-qualified names.
	 */
	public List<String> getPublishedTablesNames(Long publicationID, boolean schemaQualified) throws RepException;
	
	/**
	 * Declares no checked exceptions.
	 */
	public RepConstants.DATABASE_TYPE getPublicationDBType();

	/**
	 * Returns a primitive long, so there is no null result.
	 */
	public long readMDNDBId() throws RepException;
	
	/**
	 * Returns a primitive long, so there is no null result.
	 */
	public long readControllerDBId() throws RepException;
	
	/**
	 * stopCaching is a boxed Boolean, so callers may pass null; the effect of null is up to the
	 * implementation.
	 */
	public void invalidatePubNodeCache(Long pubId, Long dbId, Boolean stopCaching);
	
	/**
	 * Takes a primitive database id.
	 */
	public boolean setAsMDN(long pubDBID)throws RepException;
	
	/**
	 * Returns an untyped two-dimensional array, so callers must know the column layout. All ids
	 * are primitive.
	 */
	public Object[][] loadShadowTableBySyncID (long databaseId, final long pubID, final long tableId, final long rrepSyncId) throws RepException;
	
	/**
	 * takes snapshot for multimaster replication.
	 * @param pubName - publication name
	 * @param snapShotCallBack - callback for the snapshot
	 * @param tables - tables to take the snapshot of
	 * @param addTableToPublicationContext - whether the snapshot is for tables being added to the publication
	 */
	public boolean takeMMRSnapShot(String pubName, long pubID, long pubDBId, long MDNDBid,
			SnapshotCallback snapShotCallBack, String[] tables,
			boolean addTableToPublicationContext, boolean suppressVersionInfo, int targetDBMode)
			throws RepException;
	
	/**
	 * Declares no checked exceptions.
	 */
	public boolean isPersistZeroTxRepEvent();
	
	/**
	 * Declares no checked exceptions.
	 */
	public boolean isPersistPubTableRepStats();
	
	/**
	 * Declares no checked exceptions.
	 */
	public boolean hasPubSMRSubAssociation(long pubID);
	
	/**
	 * Callers must handle both SQLException and RepException.
	 */
	public int getMMRDBCount(long mdnPubDBId) throws RepException, SQLException;

	/**
	 * The final on the parameter does not restrict callers. Both checked exceptions must be
	 * handled.
	 */
	public void executeJobCleanup(final Long pubDBId)throws SQLException, RepException ;
	
	/**
	 * Same parameter and exception contract as executeJobCleanup.
	 */
	public void executeJobCreateTxSet(final Long pubDBId)throws SQLException, RepException ;
	/**
	 * Configures the cleanup job.
	 */
	public boolean configureCleanupJob(Long pubDBId, PublicationServerPreference publicationServerPreference, RepConstants.REPLICATION_GROUP group) throws RepException;
	/**
	 * Keyed by publication database id and group.
	 */
	public boolean removeCleanupJob(Long pubDBId, RepConstants.REPLICATION_GROUP group) throws RepException;
	/**
	 * Looked up by publication database id.
	 */
	public PublicationServerPreference getCleanupJobConfiguration(Long pubDBId) throws RepException;

	/**
	 * Two flags control the shutdown; the method declares no checked exceptions.
	 */
	public void shutdownScheduler(boolean shutdownAsyncCall,boolean wait);

	/**
	 * Returns a primitive long with no checked exceptions.
	 */
	public long upTime();
	
	/**
	 * Returns a primitive long with no checked exceptions.
	 */
	public long serverStartTime();
	
	/**
	 * Returns nothing; a failed check can only surface as RepException.
	 */
	public void validateParentChildDependency(Long pubId, String[][] tableAndCol, Long pubDBId, boolean addTableContext) throws RepException;
	
	/**
	 * The publication database id is passed as a boxed Long.
	 */
	public boolean hasSpatialType(String[][] tableAndColumns, Long pubDBId) throws RepException;
	
	/**
	 * Works on the connection the caller passes in and returns the new id as a primitive long.
	 */
	public long createTxSet(Connection dbConn, Publication publication,
			RepConstants.REPLICATION_GROUP group) throws SQLException, RepException;
	/**
	 * Takes no arguments.
	 */
	public void upgradeControlSchemaInMgmtSrvrDB() throws RepException;
	/**
	 * Overload scoped to one publication id.
	 */
	public void deletePubRepHistory(Long pubId) throws RepException;
	/**
	 * Overload that takes no publication id.
	 */
	public void deletePubRepHistory() throws RepException;
	
	/**
	 * Untyped array; callers must know the element order. Declares no checked exceptions.
	 */
	public Object[] getLicenseStatus();
	/**
	 * a_validate is passed as a separate flag.
	 */
	public boolean validateLicenseKey(String a_Key, boolean a_validate)throws RepException;
	/**
	 * Declares no checked exceptions.
	 */
	public boolean isOfflineSnapshot();

	/**
	 * Matches on server name and port together with the three ids.
	 */
	public boolean doesPublicationWithSubscriptionExist(Long pubId,Long subServerId, Long subId, String subscriptionServer, int subscriptionServerPort) throws RepException;
	/**
	 * Returns boxed Long ids.
	 */
	public List<Long> getAllNonMDNDbIdsList(Long pubId) throws RepException;
	/**
	 * Returns a new table of subscriptions for the given server and port.
	 */
	public String[][] upgradeSubSrvrSubscriptions(String[][] subscriptions,
			String newSubSrvr, int newSubPort) throws RepException;
	/**
	 * Throws the RepException of the first publication whose check fails.
	 * Publication ids are passed as untyped Objects.
	 */
	public AllPublicationsInformation getAllPublicationsTablesSchemaStatus(
			Object[] publications, RepConstants.REPLICATION_GROUP group) throws RepException;
	/**
	 * The database type is an int; declares no checked exceptions.
	 */
	public boolean hasJDBCDriverLoaded(int dbType);
	/**
	 * This method will return true if there is a table replication tx count
	 * corresponding to input parameters.
	 * 
	 * @param pubId
	 * @param tableName
	 * @param selectQuery
	 * @throws RepException 
	 */
	public boolean checkTableRepTxCount(Long pubId, String tableName,String selectQuery) throws RepException;
	/**
	 * this method will migrate schema of all published tables to the target subserver
	 * @param a_PublicationID
	 * @param a_Group
	 * @param a_SrcDBType
	 * @param a_targetDBType
	 * @param targetDBId
	 * @param dataOnly
	 * @param a_PublishedTables_Arg
	 * @param customColumnMapping
	 * @throws RepException 
	 */
	public List replicatePubTablesSchema(Long a_PublicationID,RepConstants.REPLICATION_GROUP a_Group, RepConstants.DATABASE_TYPE a_SrcDBType, RepConstants.DATABASE_TYPE a_targetDBType, 
			Long targetDBId,boolean dataOnly,String[] a_PublishedTables_Arg,boolean alterPubFlag,String[] mtkOpt,
			String customColumnMapping)throws RepException;
	/**
	     * this method will migrate schema of all published table of Source type to the management server.
	     * @param pubId
	     * @param a_Group
	     * @param a_targetDBType
	     * @param a_PublishedTables_Arg
	     * @throws RepException
	     */
	public List replicateMgmtTablesSchema( Long pubId,RepConstants.REPLICATION_GROUP a_Group,RepConstants.DATABASE_TYPE a_targetDBType,  Long targetDBId,boolean dataOnly,String[] a_PublishedTables_Arg,boolean alterPublication,String mtkOpt[])throws RepException;
	
	/**
	 * The target database id is a primitive long.
	 */
	public void replicateMMRTableSchema(RepConstants.DATABASE_TYPE a_DBType,long targetDBID,boolean dataOnly) throws RepException;
	/**
	 * Replicates the tables added to the publication.
	 * @param pubID - publication id
	 * @param tableName - added tables
	 */
	public void replicateAddedPublicationTables(long pubID,String[] tableName,RepConstants.REPLICATION_GROUP group,boolean replicateTableSchema, boolean initialSnapshot) throws RepException;
	
	/**
	 * Takes a publication id and table names.
	 */
	public void replicateMMRRemovedPublicationTables(long pubID, String[] tableName) throws RepException;
	
	/*
	 *  this api will remove all Multi Master Replication related Shadowtable history for the publications with input pubId
	 * @param pubId
	 * @throws RepException
	 */
	public boolean removeMMRClusterShadowTableHistory(long pubId) throws RepException;
	

	/**
	 * this api will delete datachangeset information which is no more needed as all the subscription has 
	 * acknowledged upto which data is synced. and also it will remove data change and set log for that datachangeSetID 
	 * 
	 */
	public void executeMMRJobCleanup() throws SQLException, RepException;
	/**
	 * Overload that takes explicit connection info.
	 */
	public void executeMMRJobCleanup(DBConnInfo a_DBConnInfo) throws SQLException, RepException;
	/**
	 * Overload keyed by a primitive publication database id.
	 */
	public void executeMMRJobCleanup(long pubDBId) throws SQLException, RepException;
	
	/**
	 * Paged read: offset and limit bound the rows returned, and status narrows them. The list is
	 * untyped.
	 */
	public List loadPubConflicts(long pubId, int offset, int limit, String status) throws RepException;
	
	/**
	 * Takes the same pubId and status as loadPubConflicts, so its count fits the pages that
	 * method returns.
	 */
	public int getPubConflictsCount(long pubId, String status) throws RepException;
	
	/**
	 * Both ids are primitive longs.
	 */
	public void createShadowTableTriggers(long pubID, long pubDBID) throws RepException;
	
	/**
	 * Upgrades the shadow table triggers.
	 * @throws RepException 
	 */
	public void upgradeShadowTableTriggers(long pubId, long pubDBId)
	throws RepException ;
	
	/**
	 * The operation type is a single char.
	 */
	public String getPostInsertOrUpdateTriggerStmt(ITable table, char op_type);
	
	/**
	 * Both ids are primitive longs.
	 */
	public void createWALEventTriggers(long pubID, long pubDBId)
			throws RepException ;
	
	/**
	 * All three arguments are Strings.
	 */
	public void replicateDDLChanges(String pubName,String a_TableName, String sql)throws RepException ;
	
	/**
	 * Loads the table replication transaction rows.
	 */
	public Object[][] loadTableRepTxRows(Connection conn, String selStmtTemplate, int rowLimit, int pageNumber) throws SQLException, RepException;
	
	/**
	 * Takes only the publication database id.
	 */
	public String[][] getTablesForCreate (Long pubDbId) throws RepException;
	
	
	/**
	 * Takes both publication and database ids, unlike getTablesForCreate.
	 */
	public String[][] getTablesForAdd (Long pubId, Long dbId)throws RepException;
	
	/**
	 * Same arguments as getTablesForAdd.
	 */
	public String[][] getTablesForDrop(Long pubId, Long dbId)throws RepException;
	/**
	 * 
	 * @param a_pubId - Publication for which status would be retrieved
	 * @return the schema status of the publication tables
	 * @throws RepException
	 */
	public PublicationInformation getPublicationTablesSchemaStatus(Long a_pubId, RepConstants.REPLICATION_GROUP group)throws RepException;
	
	/**
	 * Works on the caller's connection.
	 */
	public boolean createForeignKeysInControlSchema(Connection conn) throws RepException;
	
	/**
	 * Works on the caller's connection.
	 */
	public boolean dropCreateConstraint(Connection conn) throws RepException;
	
	/**
	 * Works on the caller's connection.
	 */
	public void setSubIdToCustomColumnDetails(Connection conn, Long pubID) throws RepException;
	
	/**
	 * Keyed by Long id with String values. Declares no checked exceptions.
	 */
	public Map<Long, String> getSubIdToCustomColMapExpression();
	
	/**
	 * Works on the caller's connection.
	 */
	public boolean createColumnMappingsTable(Connection conn) throws RepException;
	
	/**
	 * For each Long key, maps a source Column.DataType to a pair of a target Column.DataType and a
	 * String.
	 */
	public void setSubIdToImpicitCustomMap(Map<Long, Map<Column.DataType, ImmutablePair<Column.DataType, String>>> subIdToImplicitCustomMap);
	
	/**
	 * Result is keyed by Integer. details adds the implicit and in-memory mappings.
	 */
	public Map<Integer, List<String>> getUserColumnMapping(String pubName, String subName, boolean details) throws RepException;
}
