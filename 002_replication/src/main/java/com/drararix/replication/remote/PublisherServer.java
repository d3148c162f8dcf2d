/*
 * Declares the RMI contract that a publication server offers to remote callers. It covers checking
 * and registering publication databases, and creating and editing publications with their tables,
 * filters and conflict options. It also covers reading statistics and history, scheduling jobs,
 * and driving snapshots, synchronization and schema replication. Any method can fail in transit
 * with RemoteException, and most also declare RepException. Many operations take an int mode
 * first, then Long or long ids for the publication (pubId) and its database (pubDBId or dbId).
 * Plain arguments and results travel as serialized copies, while a SnapshotCallback argument is
 * Remote and can reach the server as a stub that it calls back through.
 */
package com.drararix.replication.remote;

import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.common.ConflictOption;
import com.drararix.replication.common.RepException;
import com.drararix.replication.common.TableFilter;
import com.drararix.replication.common.TableFilterRule;
import com.drararix.replication.nodes.PublicationDatabaseNode;
import com.drararix.replication.nodes.PublicationNode;
import com.drararix.replication.utility.AllPublicationsInformation;
import com.drararix.replication.utility.PublicationInformation;
import com.drararix.replication.utility.PublicationServerPreference;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

/**
 * Extending Remote lets an implementation be exported over RMI, and it is why every method here
 * declares RemoteException.
 */
public interface PublisherServer extends Remote {

	/**
	 * Works from raw connection details (host, port, name, credentials, URL options) rather than a
	 * stored database id, and returns its answer as a boolean.
	 */
	public boolean isEDBInOralceMode(String dbHost, String dbPort, String dbName, String user, String passwd,
			String urlOptions) throws RepException, RemoteException;

	/**
	 * Unlike SubscriberServer.testDBMSConnection, this one also takes a changesetLogMode; the port
	 * is passed as a String here.
	 */
	public boolean testDBMSConnection(int mode, String dbHost, String port, String dbName, String dbUserName,
			String dbPassword, boolean oraServiceNameFlag, String urlOptions, String changesetLogMode)
			throws RepException, RemoteException;

	public boolean authenticate(String authUser, String authPwd) throws RemoteException, RepException;

	/**
	 * Every element the caller puts in publicationsName must be serializable, or the call fails on the
	 * client before it reaches the server.
	 */
	public AllPublicationsInformation getAllPublicationsTablesSchemaStatus(int mode, Object[] publicationsName, RepConstants.REPLICATION_GROUP replicationGroup)
			throws RepException, RemoteException;

	/**
	 * Single-publication counterpart of getAllPublicationsTablesSchemaStatus, picking the
	 * publication by its Long id instead of by the publicationsName array.
	 */
	public PublicationInformation getPublicationTablesSchemaStatus(int mode, Long pubId, RepConstants.REPLICATION_GROUP replicationGroup)
			throws RepException, RemoteException;

	/**
	 * Arguments arrive as serialized copies, so changes the server makes to tablesWithSchema,
	 * conflictOption or tableFilter are never seen by the caller. allTables is a boxed Boolean, so
	 * null can be sent and must be allowed for.
	 */
	public PublicationNode addTablesToPublication(int mode, Long pubId, Long pubDBId, String[][] tablesWithSchema, ConflictOption[] conflictOption,
			TableFilter[] tableFilter, RepConstants.REPLICATION_GROUP replicationGroup, Boolean allTables) throws RemoteException, RepException;

	/**
	 * Takes the publication database id but no pubId, whereas updateFilterClause next to it needs
	 * both.
	 */
	public boolean verifyFilterClause(int mode, Long pubDBId, String schemaName, String tableName, String filterClause)
			throws RemoteException, RepException;

	public boolean updateFilterClause(int mode, Long pubId, Long pubDBId, String schemaName, String tableName, String filterClause)
			throws RemoteException, RepException;

	/**
	 * Carries no publication or database id of its own; only the mode and the ConflictOption array
	 * travel.
	 */
	public boolean updateConflictResolutions(int mode, ConflictOption[] conflictOption) throws RemoteException, RepException;

	/**
	 * Uses primitive long ids, so null cannot be sent here as it can for the boxed Long ids of
	 * most neighbouring methods.
	 */
	public boolean updateTableFilter(int mode, long pubId, long pubDBId, TableFilter[] tableFilter) throws RemoteException, RepException;

	/**
	 * Returns void, so the caller learns of failure only through RepException or RemoteException.
	 */
	public void updateTableFilterRule(int mode, long pubId, long pubDBId, TableFilterRule[] tableFilterRule)
			throws RemoteException, RepException;

	/**
	 * dbId and allTables are boxed and may arrive as null. The arrays are copied on the way in, so the
	 * caller's own instances are left untouched.
	 */
	public PublicationNode createPublication(int mode, String publicationName, String replicationType, String[][] tableNamesWithSchema,
			String[] tableFilterClause, ConflictOption[] conflictOption, TableFilter[] tableFilter, String[] removeCycleTableNames, Long dbId,
			RepConstants.REPLICATION_GROUP replicationGroup, Boolean allTables) throws RemoteException, RepException;

	public void validateParentChildDependency(int mode, Long pubId, String[][] tablesWithSchema, Long pubDBId, boolean addTableContext)
			throws RemoteException, RepException;

	public boolean hasSpatialType(int mode, String[][] tablesWithSchema, Long pubDBId) throws RemoteException, RepException;

	/**
	 * firstAttempt and reloadPublication are primitives and can never be null, unlike the boxed ids next
	 * to them.
	 */
	public PublicationNode dropTablesFromPublication(int mode, Long pubId, Long pubDBId, String[] tablesName, boolean firstAttempt,
			RepConstants.REPLICATION_GROUP replicationGroup, boolean reloadPublication) throws RemoteException, RepException;

	/**
	 * Together with getTablesForCreate and getTablesForDrop, this returns tables as a two-level
	 * String array; of the three, only the create variant needs no pubId and takes a single dbId
	 * instead.
	 */
	public String[][] getTablesForAdd(int mode, Long pubId, Long pubDBId) throws RemoteException, RepException;

	public String[][] getTablesForCreate(int mode, Long dbId) throws RemoteException, RepException;

	public String[][] getTablesForDrop(int mode, Long pubId, Long pubDBId) throws RemoteException, RepException;

	public boolean unpublish(int mode, Long pubId, boolean firstAttempt) throws RemoteException, RepException;

	/**
	 * Takes no mode argument, unlike most of the publication lookups around it.
	 */
	public PublicationNode getPublicationNode(Long id) throws RemoteException, RepException;

	/**
	 * Declares only RemoteException, so RepException is not among its checked failures.
	 */
	public String[] getRealTimeMonitorStats(Long pubId) throws RemoteException;

	/**
	 * Takes the same mode, pubId and status as getPublicationConflictHistoryRowCount; keep the
	 * two signatures in step when one changes.
	 */
	public String[][] getPublicationConflictHistoryStats(int mode, Long pubId, int startingRow, int rowLimit, String status)
			throws RemoteException, RepException;
	
	/**
	 * Pairs with getPublicationConflictHistoryStats for paging, and a caller can size its pages
	 * from this count. For example, 45 rows with rowLimit 20 need three pages, so three calls with
	 * different startingRow values.
	 */
	public int getPublicationConflictHistoryRowCount(int mode, Long pubId, String status)
			throws RemoteException, RepException;

	/**
	 * Returns a three-level String array, one level deeper than the other table-information calls.
	 */
	public String[][][] getPublishedTableInformation(int mode, Long pubId, String tableName) throws RemoteException, RepException;

	public String[] getPublishedTableConflictResolutionStrategies(int mode, Long pubId, String tableName)
			throws RemoteException, RepException;

	public String[][] getPublishedTablesInfo(int mode, Long pubId) throws RemoteException, RepException;

	/**
	 * Unlike its neighbours, this takes pubId as a primitive long, so it cannot be null.
	 */
	public String[][] getPublishedTableIDAndTypeByName(int mode, long pubId, String tableName) throws RemoteException, RepException;

	public List<String> getPublishedTablesNames(int mode, Long pubId, boolean schemaQualified) throws RemoteException, RepException;

	/**
	 * Takes no mode argument and declares only RemoteException.
	 */
	public String[][] getReplicationHistoryStats(Long pubId, boolean txOnly, RepConstants.REPLICATION_GROUP replicationGroup) throws RemoteException;

	/**
	 * Has no result: a normal return only shows that the remote call reached the server and came
	 * back, and any failure surfaces as RemoteException.
	 */
	public void isValid() throws RemoteException;

	/**
	 * These three getters declare RepException, while the same-named getters on SubscriberServer
	 * declare only RemoteException.
	 */
	public String getDBHostIP() throws RemoteException, RepException;

	public String getDBPort() throws RemoteException, RepException;

	public String getDBName() throws RemoteException, RepException;

	public String[] getPubGeneralProps(int mode, Long pubId) throws RemoteException, RepException;

	public boolean checkTableRepTxCount(int mode, Long pubId, String tableName, String selectQuery) throws RepException, RemoteException;

	/**
	 * Puts the primitive dbId before mode, the reverse of the usual order; rowLimit and pageNumber
	 * pick one page of the rows that selectQuery yields.
	 */
	public Object[][] loadTableRepTxRows(long dbId, int mode, Long pubId, String selectQuery, int rowLimit, int pageNumber) throws RepException, RemoteException;

	public String[] getRepTableColumns(Long pubId, String tableName, String repType) throws RemoteException;

	public int getPubSubCount(Long pubId) throws RepException, RemoteException;

	public boolean removeShadowTableHistory(int mode, Long pubId) throws RemoteException, RepException;

	/**
	 * Takes pubId as a primitive int, whereas removeShadowTableHistory takes a Long.
	 */
	public boolean removeMMRClusterShadowTableHistory(int mode, int pubId) throws RemoteException, RepException;

	public boolean configureCleanupJob(int mode, Long pubDBId, PublicationServerPreference publicationServerPreferenceInfo, RepConstants.REPLICATION_GROUP replicationGroup)
			throws RemoteException, RepException;

	/**
	 * Keyed by dbId, and it returns the PublicationServerPreference as a serialized copy. Edits
	 * made to that copy reach the server only when it is passed back through configureCleanupJob.
	 */
	public PublicationServerPreference getCleanupJobConfiguration(int mode, Long dbId) throws RemoteException, RepException;

	public boolean removeCleanupJob(int mode, Long pubDBId, RepConstants.REPLICATION_GROUP replicationGroup) throws RemoteException, RepException;

	public boolean hasSubscriptionDependency(int mode, Long pubId) throws RemoteException, RepException;

	/**
	 * Passes the replication group as a String rather than the REPLICATION_GROUP enum used
	 * elsewhere. It also takes TableFilterRule objects and returns the result as a primitive long.
	 */
	public long addPubDB(int mode, String host, int port, String db, String dBUser, String dBPassword, boolean oraServiceNameFlag,
			String repGroup, boolean isMDN, int nodePriority, TableFilterRule[] tableFilterRules, String urlOptions, String changesetLogMode) throws RemoteException,
			RepException;

	/**
	 * Here dbMode comes after the credentials instead of first, and neither a repGroup nor a
	 * changesetLogMode is taken.
	 */
	public boolean updatePubDB(Long pubDBId, String host, int port, String db, String dBUser, String dBPassword,
			int dbMode, boolean oraServiceNameFlag, int nodePriority, String urlOptions) throws RemoteException,
			RepException;

	public boolean isPubSchemaExist(Long dbId, String host, int port, String db, String dBUser, String dBPassword,
			int dbMode, boolean oraServiceNameFlag, String urlOptions) throws RemoteException,
			RepException;
	
	public boolean setAsController(int mode, Long dbId, boolean createSchema, RepConstants.REPLICATION_GROUP replicationGroup, boolean force) throws RemoteException, RepException;

	public boolean removePubDB(int mode, Long dbId, boolean force, RepConstants.REPLICATION_GROUP replicationGroup, boolean unpublish) throws RemoteException, RepException;

	public String[][] getPublicationDBMSSources(boolean allAttributes) throws RemoteException, RepException;

	/**
	 * Returns the nodes as serialized copies, so changing them on the caller's side does not alter
	 * the server's state.
	 */
	public PublicationDatabaseNode[] getPublicationDatabaseNodes() throws RemoteException;

	public String[][] getPublicationList(Long dbId, boolean skipMMRPublication) throws RepException, RemoteException;

	/**
	 * Overloaded: this form targets one publication by dbMode and pubId, while the no-argument
	 * form below takes no publication at all.
	 */
	public void deletePubRepHistory(int dbMode, Long pubId) throws RepException, RemoteException;
	
	public void deletePubRepHistory() throws RepException, RemoteException;

	public int getDatabaseMode(long dbId) throws RepException, RemoteException;

	/**
	 * Returns a primitive long, so a missing name cannot come back as null.
	 */
	public long getPublicationId(String pubName) throws RepException, RemoteException;
	
	public List<Long> getMMRPublicationId(Long dBId) throws RepException, RemoteException;

	public long[] getPubSubIds(String subName) throws RepException, RemoteException;

	public boolean hasJDBCDriverLoaded(int dbMode, int dbTypeIndex) throws RemoteException;

	public String getVersion() throws RemoteException;

	public String getPasswordEncryptionMethod() throws RemoteException, RepException;

	/**
	 * getSubscriptionHosts and updateSubscriptionHosts exchange SubServers records by value. Edits
	 * made to the returned array reach the server only when the array is passed back through
	 * updateSubscriptionHosts.
	 */
	public SubServers[] getSubscriptionHosts() throws RepException, RemoteException;

	public void updateSubscriptionHosts(SubServers[] subserver) throws RepException, RemoteException;

	/**
	 * Has no public modifier, but interface methods are public anyway; like
	 * replicateMgmtTablesSchema, it returns a raw List.
	 */
	List replicatePubTablesSchema(int mode, Long pubId, RepConstants.REPLICATION_GROUP replicationGroup, RepConstants.DATABASE_TYPE sourceDBType, RepConstants.DATABASE_TYPE targetDBType, Long targetDBId, boolean dataOnly, String[] tables,
			String[] mtkOpt, String customColumnMapping) throws RepException, RemoteException;

	public List replicateMgmtTablesSchema(int mode, Long pubId, RepConstants.REPLICATION_GROUP replicationGroup, RepConstants.DATABASE_TYPE targetDBType, Long targetDBId, boolean dataOnly, String[] tables, String[] mtkOpt)
			throws RepException, RemoteException;

	public void replicateMMRTableSchema(int mode, RepConstants.DATABASE_TYPE targetDBType, long targetDBId, boolean dataOnly) throws RepException, RemoteException;

	public void replicateAddedPublicationTables(int mode, long pubId, String[] table, RepConstants.REPLICATION_GROUP repGroup, boolean replicateTableSchema, boolean initialSnapshot) throws RemoteException, RepException;

	public void replicateMMRRemovedPublicationTables(int mode, long pubId, String[] table) throws RepException, RemoteException;

	/**
	 * The SnapshotCallback log is Remote, so when the caller's instance is exported the server
	 * receives a stub, and its snapShotOutput calls run back on the caller's side.
	 */
	public boolean takeMMRSnapShot(int mode, String pubName, long pubId, long pubDBId, long mdnDBId, SnapshotCallback log, String[] table, boolean suppressVersionInfo, int targetDBMode) throws RepException, RemoteException;

	public boolean setAsMDN(int mode, long pubDBId) throws RemoteException, RepException;

	public RepConstants.REPLICATION_STATUS[] synchronize(int mode, String pubName, RepConstants.REPLICATION_GROUP replicationGroup) throws RepException, RemoteException;

	/**
	 * The five create...Schedule methods share a JobId, a PubSchedulerJobType and a replication
	 * group. They differ only in how the timing is given: seconds, a daily time, weekdays, days of
	 * the month, or a cron expression. isJobScheduled and removeSchedule find a job by JobId
	 * alone.
	 */
	public void createRealtimeSchedule(String JobId, RepConstants.PubSchedulerJobType pubSchedulerJobType, int seconds, RepConstants.REPLICATION_GROUP replicationGroup) throws RepException, RemoteException;

	public void createDailySchedule(String JobId, RepConstants.PubSchedulerJobType pubSchedulerJobType, int minute, int hour, RepConstants.REPLICATION_GROUP replicationGroup) throws RepException, RemoteException;
	
	public void createWeeklySchedule(String JobId, RepConstants.PubSchedulerJobType pubSchedulerJobType, int hours, int minute, String days, RepConstants.REPLICATION_GROUP replicationGroup) throws RepException, RemoteException;
	
	public void createMonthlySchedule(String JobId, RepConstants.PubSchedulerJobType pubSchedulerJobType, int hours, int minute, int dayOfMonth, String months, RepConstants.REPLICATION_GROUP replicationGroup) throws RepException, RemoteException;

	public void createCronSchedule(String JobId, RepConstants.PubSchedulerJobType pubSchedulerJobType, String cronExrpession, RepConstants.REPLICATION_GROUP replicationGroup) throws RepException, RemoteException;

	public boolean isJobScheduled(String JobId) throws RepException, RemoteException;

	public boolean removeSchedule(String JobId) throws RemoteException, RepException;

	public Object[][] loadShadowTableBySyncID(int dbMode, long databaseId, long pubId, long tableId, long rrepSyncId)
			throws RepException, RemoteException;

	public String[][] getScheduledJobProperties(String jobId, RepConstants.PubSchedulerJobType pubSchedulerJobType, RepConstants.REPLICATION_GROUP replicationGroup)
			throws RemoteException;

	public void createShadowTableTriggers(int mode, long pubId, long pubDBId) throws RepException, RemoteException;

	public void createWALEventTriggers(int mode, long pubId, long pubDBId) throws RepException, RemoteException;

	public void replicateDDLChanges(int mode, String pubName, String tableName, String sql) throws RepException, RemoteException;

	public boolean validateLicenseKey(String key, boolean format) throws RepException, RemoteException;

	/**
	 * Returns Object[], so each element the server puts in it must be serializable for the call to
	 * succeed.
	 */
	public Object[] getLicenseStatus() throws RemoteException, RepException;

	public long upTime() throws RemoteException;

	public boolean isOfflineSnapshot() throws RemoteException;

	public TableFilter[] getAllTablesFilter(int mode, long pubID, long pubDBId) throws RemoteException, RepException;

	public TableFilterRule[] getAllTableFilterRules(int mode, long pubID, long pubDBId) throws RemoteException, RepException;

	public boolean removeShadowTableHistoryByPubDB(int mode, long pubDBId) throws RemoteException, RepException;

	public boolean isControlDBConfigured() throws RepException, RemoteException;

	public int getGUISnapshotCallbackPort() throws RemoteException;
	
	public int getCLISnapshotCallbackPort() throws RemoteException;
	
	public long readMDNDBId() throws RepException, RemoteException;
	
	public long readControllerDBId() throws RepException, RemoteException;

	public String getPubDBRepGroup(long pubDBId) throws RepException, RemoteException;

	public boolean publicationContainsPartitionTable(int mode, Long pubId) throws RemoteException, RepException;

	/**
	 * stopCaching is boxed, so null can be sent; code that unboxes it has to handle that.
	 */
	public void invalidatePubNodeCache(long pubId, Boolean stopCaching) throws RemoteException;
	
	public String reloadConf() throws RemoteException;

	public List<String> getPubSubNameList(Long pubId) throws RemoteException, RepException;

	public List<Long> getAllNonMdnDbIdsList(Long pubId) throws RemoteException, RepException;
	
	/**
	 * The map result is serialized as a whole, so its keys, lists and strings all arrive as
	 * copies.
	 */
	public Map<Integer, List<String>> getUserColumnMapping(String pubName, String subName, boolean details) throws RemoteException, RepException;

}
