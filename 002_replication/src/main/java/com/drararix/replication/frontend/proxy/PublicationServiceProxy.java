/*
 * Gives a client a local PublisherServer that forwards each call to a publication server reached
 * over Java RMI. The constructor stores the target host and port and then calls lookup. lookup
 * builds an rmi URL from the resolved address through getRmiURL and stores the stub returned by
 * Naming.lookup in remote; checked lookup failures are rewrapped as RemoteException. Every
 * interface method then hands its arguments unchanged to that stub and returns its result, so
 * RepException and RemoteException raised by the stub reach the caller directly. The remote field
 * is the only shared state, and construction must complete before any forwarding method is used;
 * the static id splitter and getServerDBMSMode work without the stub.
 */
package com.drararix.replication.frontend.proxy;

import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.common.ConflictOption;
import com.drararix.replication.common.RepException;
import com.drararix.replication.common.TableFilter;
import com.drararix.replication.common.TableFilterRule;
import com.drararix.replication.nodes.PublicationDatabaseNode;
import com.drararix.replication.nodes.PublicationNode;
import com.drararix.replication.remote.PublisherServer;
import com.drararix.replication.remote.SnapshotCallback;
import com.drararix.replication.remote.SubServers;
import com.drararix.replication.utility.AllPublicationsInformation;
import com.drararix.replication.utility.PublicationInformation;
import com.drararix.replication.utility.PublicationServerPreference;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

public class PublicationServiceProxy implements PublisherServer
{
    /**
     * Every forwarding method dereferences this without a null check. It holds a stub only once a
     * constructor has returned normally, and a later call to lookup replaces it.
     */
    private PublisherServer remote = null;
    /**
     * The constructor overwrites both defaults before lookup runs, and getRmiURL reads them each
     * time it is called, so changing them affects remote only at the next lookup.
     */
    String host                 = "";  //host of publication db_node
    int port                    = 0;   //port of publication db_node

    public PublicationServiceProxy(String host, int port) throws RemoteException
    {
        this.host = host;
        this.port = port;

        try
        {
            // The lookup must happen here rather than lazily, because no forwarding method checks
            // remote before using it.
            lookup();
        }
        catch(MalformedURLException | NotBoundException | UnknownHostException ex)
        {
            // A bad URL, a name with no binding, or an unresolvable host is wrapped so that the
            // constructor declares only RemoteException. The original exception is kept as the
            // cause, and its message is reused.
            throw new RemoteException(ex.getMessage(), ex);
        }
    }

    @Override
    public boolean testDBMSConnection(int dbMode, String host, String port, String db, String user, String passwd, boolean oraServiceNameFlag, String urlOptions, String changesetLogMode)
    throws RemoteException, RepException
    {
        // Here host and port describe the database to test, not the RMI endpoint. The parameters
        // shadow the fields of the same names, and port is a String in this signature.
        return remote.testDBMSConnection(dbMode, host, port, db, user, passwd, oraServiceNameFlag, urlOptions, changesetLogMode);

    }

    @Override
    public boolean hasJDBCDriverLoaded(int dbMode, int dbType)
    throws RemoteException
    {
        return remote.hasJDBCDriverLoaded(dbMode, dbType);
    }

    //fixed DBMS mode reported for the server
    public int getServerDBMSMode() throws RemoteException
    {
        // Returns a constant without calling remote, so this method never reaches the server and
        // never actually throws the RemoteException it declares.
        return 2;

    }

    public static String[] getPublicationServiceId(String mgmtServerId)
    {
        // Accepts only ids that have a colon after at least one character. For example,
        // "host:9051" splits into {"host", "9051"}, while null, "host" and ":9051" (colon at index
        // 0) all return null.
        if(mgmtServerId != null && mgmtServerId.indexOf(':') > 0)
        {
            // String.split cuts at every colon and drops trailing empty parts. So "host:" yields a
            // single element and "fe80::1:9051" yields four, which means callers must check the
            // array length before indexing.
            return mgmtServerId.split(":");
        }
        return null;
    }

    protected String getRmiURL() throws UnknownHostException
    {
        // getByName parses a literal address or resolves the name and throws UnknownHostException
        // if it cannot. The URL is built from the numeric address, not from the name.
        String ipAddress = InetAddress.getByName(host).getHostAddress();
        String url = "rmi://";

        if(ipAddress.contains(":"))
            url += "[" + ipAddress + "]";
        else
            url += ipAddress;

        url += ":" + port + "/pubserver_" + port;

        return url;
    }

    /**
     * Can be called again to swap in a fresh stub. If URL building or the lookup throws, remote
     * keeps its previous value, because the assignment runs only after Naming.lookup returns.
     */
    protected void lookup() throws NotBoundException, MalformedURLException, RemoteException, UnknownHostException
    {
        // The cast fails with an unchecked ClassCastException if the bound object is not a
        // PublisherServer, and the constructor's catch does not cover that exception.
        remote = (PublisherServer) Naming.lookup(getRmiURL());
    }

    @Override
    public void isValid() throws RemoteException
    {
        // This call yields no value, so a caller learns the outcome only from whether an exception
        // is thrown.
        remote.isValid();
    }

    @Override
    public AllPublicationsInformation getAllPublicationsTablesSchemaStatus
    (
            int dbMode,
            final Object[] publicationsName,
            RepConstants.REPLICATION_GROUP repGroup
    ) throws RepException, RemoteException
    {
        // Sends the whole array of names with one replication group in a single remote round trip,
        // rather than one call per publication as with the method below.
        return remote.getAllPublicationsTablesSchemaStatus(dbMode, publicationsName, repGroup);
    }

    @Override
    public PublicationInformation getPublicationTablesSchemaStatus
    (
            int dbMode,
            final Long publicationID,
            RepConstants.REPLICATION_GROUP repGroup
    ) throws RepException, RemoteException
    {
        return remote.getPublicationTablesSchemaStatus(dbMode, publicationID, repGroup);
    }

    //Add table
    @Override
    public PublicationNode addTablesToPublication(final int dbMode, final Long publicationID, final Long pubDBID, final String[][] tables, final ConflictOption[] tableConflictOptions, final TableFilter[] tableFilters, RepConstants.REPLICATION_GROUP repGroup, Boolean allTables)
    throws RemoteException, RepException
    {
        // allTables is a boxed Boolean and is passed as is, so a null value travels on to the stub
        // instead of failing with an unboxing error here.
        return remote.addTablesToPublication(dbMode, publicationID, pubDBID, tables, tableConflictOptions, tableFilters, repGroup, allTables);
    }

    @Override
    public boolean verifyFilterClause(int dbMode, final Long pubDBId, final String tableSchemaName, final String tableName, final String filterClause)
    throws RemoteException, RepException
    {
        // Takes no publication id, unlike updateFilterClause below, which receives the same
        // schema, table and clause values plus pubID.
        return remote.verifyFilterClause(dbMode, pubDBId, tableSchemaName, tableName, filterClause);
    }

    @Override
    public boolean updateFilterClause(int dbMode, final Long pubID, final Long pubDBId, final String tableSchemaName, final String tableName, final String filterClause)
    throws RemoteException, RepException
    {
        return remote.updateFilterClause(dbMode, pubID, pubDBId, tableSchemaName, tableName, filterClause);
    }

    @Override
    public boolean updateConflictResolutions(int dbMode, final ConflictOption[] conflictOption) throws RemoteException, RepException
    {
        // Only the mode and the ConflictOption array are sent; no publication or database id
        // accompanies them.
        return remote.updateConflictResolutions(dbMode, conflictOption);
    }

    //Create publication

    @Override
    public PublicationNode createPublication(int dbMode, final String publicationName, final String pubType, final String[][] tablesNames, final String[] filters, final ConflictOption[] tableConflictOptions, final TableFilter[] tableFilters, final String[] removeCycleTableNames, final Long pubDBID, final RepConstants.REPLICATION_GROUP repGroup, final Boolean allTables)
    throws RemoteException, RepException
    {
        // Mind the positional order: the String filters array comes before tableConflictOptions
        // and tableFilters, and pubDBID follows removeCycleTableNames. In addTablesToPublication,
        // by contrast, the ids come first.
        return remote.createPublication(dbMode, publicationName, pubType, tablesNames, filters, tableConflictOptions, tableFilters, removeCycleTableNames, pubDBID, repGroup, allTables);
    }

    //Validation on publication tables

    @Override
    public void validateParentChildDependency(final int dbMode, final Long pubId, final String[][] tables, final Long pubDBId, final boolean addTable)
    throws RemoteException, RepException
    {
        // Returns nothing, so a failed dependency check can reach the caller only as a thrown
        // RepException or RemoteException.
        remote.validateParentChildDependency(dbMode, pubId, tables, pubDBId, addTable);
    }

    @Override
    public boolean hasSpatialType(final int dbMode, final String[][] tables, final Long pubDBId)
    throws RemoteException, RepException
    {
        // The same two-dimensional tables array shape is used by validateParentChildDependency
        // above and by the table-listing results below.
        return remote.hasSpatialType(dbMode, tables, pubDBId);
    }

    // drop tables
    @Override
    public PublicationNode dropTablesFromPublication(final int dbMode, final Long pubId, final Long pubDBId, final String[] tableNames, final boolean firstAttempt, RepConstants.REPLICATION_GROUP repGroup, boolean reloadPublication)
    throws RemoteException, RepException
    {
        // firstAttempt and reloadPublication are primitives passed as given; the PublicationNode
        // returned is exactly what the stub delivers.
        return remote.dropTablesFromPublication(dbMode, pubId, pubDBId, tableNames, firstAttempt, repGroup, reloadPublication);
    }

    @Override
    public String[][] getTablesForAdd(final int dbMode, final Long publicationID, final Long pubDBId)
    throws RemoteException, RepException
    {
        // Of the three table-listing calls, getTablesForCreate sends only the database id, while
        // the add and drop variants also send a publication id.
        return remote.getTablesForAdd(dbMode, publicationID, pubDBId);
    }

    @Override
    public String[][] getTablesForCreate(final int dbMode, final Long pubDBId)
    throws RemoteException, RepException
    {
        return remote.getTablesForCreate(dbMode, pubDBId);
    }

    @Override
    public String[][] getTablesForDrop(final int dbMode, final Long publicationID, final Long pubDBId)
    throws RemoteException, RepException
    {
        return remote.getTablesForDrop(dbMode, publicationID, pubDBId);
    }

    //Delete publication

    @Override
    public boolean unpublish(final int dbMode, final Long publicationID, final boolean firstAttempt)
    throws RemoteException, RepException
    {
        // Takes the same firstAttempt flag as dropTablesFromPublication, and the server's boolean
        // comes back unchanged.
        return remote.unpublish(dbMode, publicationID, firstAttempt);
    }

    @Override
    public PublicationNode getPublicationNode(final Long pubId)
    throws RemoteException, RepException
    {
        // Unlike most calls here, no dbMode accompanies this lookup by publication id.
        return remote.getPublicationNode(pubId);
    }

    @Override
    public String[] getRealTimeMonitorStats(final Long publicationID)
    throws RemoteException
    {
        return remote.getRealTimeMonitorStats(publicationID);
    }

    @Override
    public int getPublicationConflictHistoryRowCount(int dbMode, final Long publicationID, String status)
    throws RepException, RemoteException
    {
        // Pairs with getPublicationConflictHistoryStats below through the same publication id and
        // status string.
        return remote.getPublicationConflictHistoryRowCount(dbMode, publicationID, status);
    }

    @Override
    public String[][] getPublicationConflictHistoryStats(int dbMode, final Long publicationID, int startRow, int rowCount, String status)
    throws RepException, RemoteException
    {
        // startRow and rowCount are forwarded without any range check in this proxy, so a page
        // beyond the count reported above is sent as is.
        return remote.getPublicationConflictHistoryStats(dbMode, publicationID, startRow, rowCount, status);
    }


    @Override
    public String[][] getReplicationHistoryStats
    (
            final Long publicationID,
            boolean txOnly,
            final RepConstants.REPLICATION_GROUP repGroup
    ) throws RemoteException
    {
        // Carries no dbMode. txOnly and repGroup are forwarded unchanged.
        return remote.getReplicationHistoryStats(publicationID, txOnly, repGroup);
    }

    @Override
    public String[][][] getPublishedTableInformation(int dbMode, final Long publicationID, final String tableName)
    throws RemoteException, RepException
    {
        // The three-level array is returned exactly as the stub delivers it; this proxy does no
        // reshaping.
        return remote.getPublishedTableInformation(dbMode, publicationID, tableName);
    }

    @Override
    public String[] getPublishedTableConflictResolutionStrategies
    (
            int dbMode,
            final Long publicationID,
            final String tableName
    ) throws RemoteException, RepException
    {
        return remote.getPublishedTableConflictResolutionStrategies(dbMode, publicationID, tableName);
    }

    @Override
    public String[][] getPublishedTablesInfo(int dbMode, final Long publicationID)
    throws RemoteException, RepException
    {
        return remote.getPublishedTablesInfo(dbMode, publicationID);
    }


    @Override
    public String[][] getPublishedTableIDAndTypeByName
    (
            int dbMode,
            final long pubID,
            final String tableName
    ) throws RemoteException, RepException
    {
        // Takes a primitive long id where neighbouring calls use Long. A caller holding a null
        // Long therefore fails on unboxing at its own call site, before this proxy is reached.
        return remote.getPublishedTableIDAndTypeByName(dbMode, pubID, tableName);
    }

    @Override
    public List<String> getPublishedTablesNames(int dbMode, Long pubID, boolean schemaQualified)
    throws RemoteException, RepException
    {
        // schemaQualified is forwarded untouched, and the list comes back as built remotely.
        return remote.getPublishedTablesNames(dbMode, pubID, schemaQualified);
    }

    @Override
    public String getDBHostIP()  throws RemoteException, RepException
    {
        // The three database-coordinate getters take no arguments, and each one is a separate
        // round trip, so reading host, port and name costs three remote calls.
        return remote.getDBHostIP();
    }

    @Override
    public String getDBPort() throws RemoteException, RepException
    {
        return remote.getDBPort();
    }

    @Override
    public String getDBName() throws RemoteException, RepException
    {
        return remote.getDBName();
    }

    @Override
    public String[] getPubGeneralProps(int dbMode, Long publicationID) throws RemoteException, RepException
    {
        return remote.getPubGeneralProps(dbMode, publicationID);
    }

    @Override
    public boolean checkTableRepTxCount(int dbMode, final Long publicationID, final String table, String selectQuery)
    throws RepException, RemoteException
    {
        // The selectQuery text travels to the stub unchanged; this proxy neither builds nor
        // inspects it.
        return remote.checkTableRepTxCount(dbMode, publicationID, table, selectQuery);
    }

    @Override
    public Object[][] loadTableRepTxRows(long pubDBId, int dbMode, final Long publicationID, final String selectQuery, final int rowLimit, final int pageNumber)
    throws RepException, RemoteException
    {
        // The argument order differs from most calls: pubDBId comes before dbMode, and rowLimit
        // comes before pageNumber. Swapping the two int paging values would still compile.
        return remote.loadTableRepTxRows(pubDBId, dbMode, publicationID, selectQuery, rowLimit, pageNumber);
    }


    @Override
    public String[] getRepTableColumns(Long publicationID, String tableName, String repType)
    throws RemoteException
    {
        // repType is a free string passed through unchanged.
        return remote.getRepTableColumns(publicationID, tableName, repType);
    }


    @Override
    public int getPubSubCount(Long publicationID) throws RepException, RemoteException
    {
        return remote.getPubSubCount(publicationID);
    }

    @Override
    public boolean removeShadowTableHistory(int dbMode, Long publicationID)
    throws RemoteException, RepException
    {
        // Keyed by a Long publication id, while the MMR variant below takes an int.
        return remote.removeShadowTableHistory(dbMode, publicationID);
    }

    @Override
    public boolean removeMMRClusterShadowTableHistory(int dbMode, int publicationID)
    throws RemoteException, RepException
    {
        // Because the id parameter is an int, ids beyond int range cannot be sent through this
        // call.
        return remote.removeMMRClusterShadowTableHistory(dbMode, publicationID);
    }

    //PublicationServerPreference

    @Override
    public boolean configureCleanupJob(int dbMode, Long pubDBID, PublicationServerPreference preference, RepConstants.REPLICATION_GROUP repGroup)
    throws RemoteException, RepException
    {
        // The configure, get and remove cleanup-job calls are all keyed by pubDBID. Only configure
        // and remove also carry a replication group.
        return remote.configureCleanupJob(dbMode, pubDBID, preference, repGroup);
    }

    @Override
    public PublicationServerPreference getCleanupJobConfiguration(int dbMode, Long pubDBID)
    throws RepException, RemoteException
    {
        return remote.getCleanupJobConfiguration(dbMode, pubDBID);
    }

    @Override
    public boolean removeCleanupJob(int dbMode, final Long pubDBID, RepConstants.REPLICATION_GROUP repGroup)
    throws RemoteException, RepException
    {
        // pubDBID is a boxed Long forwarded as is, so null is not caught here.
        return remote.removeCleanupJob(dbMode, pubDBID, repGroup);
    }


    @Override
    public boolean hasSubscriptionDependency(int dbMode, Long pubID)
    throws RemoteException, RepException
    {
        return remote.hasSubscriptionDependency(dbMode, pubID);
    }

    @Override
    public long addPubDB
    (
            int dbMode,
            String host,
            int port,
            String db,
            String user,
            String password,
            boolean oraServiceNameFlag,
            String repGroup,
            boolean isMDN,
            int nodePriority,
            TableFilterRule[] rules,
            String urlOptions,
            String changesetLogMode
    ) throws RemoteException, RepException
    {
        // host and port name the database being registered and shadow the proxy's own fields. Port
        // is an int here, whereas testDBMSConnection takes it as a String.
        return remote.addPubDB(dbMode, host, port, db, user, password, oraServiceNameFlag, repGroup, isMDN, nodePriority, rules, urlOptions, changesetLogMode);
    }

    @Override
    public boolean updatePubDB(Long pubDBID, String host, int port, String db, String user, String password, int dbmode, boolean isServiceID, int nodePriority, String urlOptions)
    throws RemoteException, RepException
    {
        // dbmode sits after password in this signature, not first as in addPubDB. port, dbmode and
        // nodePriority are all ints, so a positional mix-up compiles silently.
        return remote.updatePubDB(pubDBID, host, port, db, user, password, dbmode, isServiceID, nodePriority, urlOptions);
    }

    @Override
    public boolean isPubSchemaExist(Long pubDBId, String host, int port, String db, String user, String password, int dbmode, boolean isServiceID, String urlOptions)
    throws RemoteException, RepException
    {
        // Follows the same order as updatePubDB minus nodePriority, with pubDBId leading. The same
        // int-swap risk applies to port and dbmode.
        return remote.isPubSchemaExist(pubDBId, host, port, db, user, password, dbmode, isServiceID, urlOptions);
    }

    @Override
    public boolean setAsController(int dbMode, Long pubDBID, boolean hasValidLicense, RepConstants.REPLICATION_GROUP repGroup, boolean shutdownAsyncCall)
    throws RemoteException, RepException
    {
        // hasValidLicense is whatever the caller supplies; this proxy does not consult
        // getLicenseStatus or validateLicenseKey first.
        return remote.setAsController(dbMode, pubDBID, hasValidLicense, repGroup, shutdownAsyncCall);
    }

    @Override
    public boolean removePubDB(int dbMode, Long pubDBID, boolean hasValidLicense, RepConstants.REPLICATION_GROUP repGroup, boolean removePubControlObjects) throws RemoteException, RepException
    {
        // Shares its leading parameters with setAsController; only the trailing flag differs.
        return remote.removePubDB(dbMode, pubDBID, hasValidLicense, repGroup, removePubControlObjects);
    }

    @Override
    public String[][] getPublicationDBMSSources(boolean allAttributes) throws RemoteException, RepException
    {
        // allAttributes is the only input and is forwarded as is.
        return remote.getPublicationDBMSSources(allAttributes);
    }

    @Override
    public PublicationDatabaseNode[] getPublicationDatabaseNodes() throws RemoteException
    {
        return remote.getPublicationDatabaseNodes();
    }

    @Override
    public String[][] getPublicationList(Long pubDBID, boolean suppressMMR) throws RepException, RemoteException
    {
        // suppressMMR is forwarded unchanged together with the database id.
        return remote.getPublicationList(pubDBID, suppressMMR);
    }

    @Override
    public void deletePubRepHistory(int dbMode, Long pubID) throws RepException, RemoteException
    {
        // This overload names one publication and a mode.
        remote.deletePubRepHistory(dbMode, pubID);
    }

    @Override
    public void deletePubRepHistory() throws RepException, RemoteException
    {
        // The no-argument overload sends no publication id or mode, whereas the form above names
        // one publication.
        remote.deletePubRepHistory();
    }


    @Override
    public int getDatabaseMode(long pubDBID) throws RepException, RemoteException
    {
        // pubDBID is a primitive long, so a null id is rejected at the caller's unboxing, not
        // here.
        return remote.getDatabaseMode(pubDBID);
    }

    @Override
    public long getPublicationId(String pubName) throws RepException, RemoteException
    {
        // Returns a primitive long. This proxy supplies no default for an unknown name; the stub's
        // return value or exception passes straight through.
        return remote.getPublicationId(pubName);
    }

    @Override
    public List<Long> getMMRPublicationId(Long pubDBID) throws RepException, RemoteException
    {
        // Returns a list of ids, whereas getPublicationId above returns a single one.
        return remote.getMMRPublicationId(pubDBID);
    }

    @Override
    public long[] getPubSubIds(String subName) throws RepException, RemoteException
    {
       // Keyed by a subscription name and returning a primitive array, as opposed to the single-id
       // lookup above.
       return remote.getPubSubIds(subName);
    }

    @Override
    public boolean authenticate(String username, String password) throws RemoteException, RepException
    {
        // The credentials go to the stub exactly as received; this proxy applies no transformation
        // of its own.
        return remote.authenticate(username, password);
    }

    @Override
    public String getVersion() throws RemoteException
    {
        return remote.getVersion();
    }

    @Override
    public String getPasswordEncryptionMethod() throws RemoteException, RepException
    {
        // A separate remote call from authenticate; nothing here links the two.
        return remote.getPasswordEncryptionMethod();
    }

    @Override
    public SubServers[] getSubscriptionHosts() throws RepException, RemoteException
    {
        return remote.getSubscriptionHosts();
    }

    @Override
    public void updateSubscriptionHosts(SubServers[] servers) throws RepException, RemoteException
    {
        // The array is handed to the stub as given; the proxy keeps no copy of the host list.
        remote.updateSubscriptionHosts(servers);
    }

    @Override
    public boolean isEDBInOralceMode(String host, String port, String dbName, String user, String password, String urlOptions) throws RepException, RemoteException
    {
        // As in testDBMSConnection, host names the database and port is a String; neither refers
        // to the RMI endpoint fields.
        return remote.isEDBInOralceMode(host, port, dbName, user, password, urlOptions);
    }

    @Override
    public List replicatePubTablesSchema
    (
            int dbMode, 
            Long pubId,
            RepConstants.REPLICATION_GROUP repGroup,
            RepConstants.DATABASE_TYPE srcDBType,
            RepConstants.DATABASE_TYPE targetType, 
            Long targetID, 
            boolean tableDataOnly,  
            String[] tableNames, 
            String[] stringOptions,
            String customColumnMapping
    ) throws RepException, RemoteException 
    {
        // Returns a raw List, so element types are unchecked at compile time. This call takes
        // srcDBType and customColumnMapping, which replicateMgmtTablesSchema below does not.
        return remote.replicatePubTablesSchema(dbMode, pubId, repGroup, srcDBType, targetType, targetID, tableDataOnly, tableNames, stringOptions, customColumnMapping);
    }

    @Override
    public List replicateMgmtTablesSchema
    (
            int dbMode,
            Long pubId,
            RepConstants.REPLICATION_GROUP repGroup,
            RepConstants.DATABASE_TYPE targetType,
            Long targetID,
            boolean tableDataOnly,
            String[] strTables,
            String[] stringOptions
    ) throws RepException, RemoteException
    {
        // Has no source database type or column mapping; the table names arrive as strTables.
        return remote.replicateMgmtTablesSchema(dbMode, pubId, repGroup, targetType, targetID, tableDataOnly, strTables, stringOptions);
    }      
    
    @Override
    public void replicateMMRTableSchema(int dbMode, RepConstants.DATABASE_TYPE targetType, long targetDBID, boolean tableDataOnly) throws RepException, RemoteException
    {
        // Takes a primitive target id and no publication id, unlike the two schema calls above.
        remote.replicateMMRTableSchema(dbMode, targetType, targetDBID, tableDataOnly);
    }

    @Override
    public boolean takeMMRSnapShot(int dbMode, String pubName, final long pubID, final long pubDBID, final long MDNID, final SnapshotCallback callback, final String[] tables, final boolean suppressVersionInfo, int targetDBMode) throws RepException, RemoteException
    {
        // The callback object is passed along with the rest of the arguments. dbMode and
        // targetDBMode are separate parameters, so the source and target modes can differ.
        return remote.takeMMRSnapShot(dbMode, pubName, pubID, pubDBID, MDNID, callback, tables, suppressVersionInfo, targetDBMode);
    }

    @Override
    public RepConstants.REPLICATION_STATUS[] synchronize
    (
            int dbMode,            
            String publicationName,
            RepConstants.REPLICATION_GROUP repGroup
    ) throws RepException, RemoteException
    {
        // The status array's length and contents are set by the stub's result; nothing is checked
        // here.
        return remote.synchronize(dbMode, publicationName, repGroup);
    }

    @Override
    public void createRealtimeSchedule
    (
            String scheduledJobName,
            RepConstants.PubSchedulerJobType jobType,
            int seconds,
            RepConstants.REPLICATION_GROUP repGroup
    ) throws RepException, RemoteException
    {
        // The interval is a count of seconds and is forwarded without validation.
        remote.createRealtimeSchedule(scheduledJobName, jobType, seconds, repGroup);
    }

    @Override
    public void createDailySchedule
    (
            String scheduledJobName,
            RepConstants.PubSchedulerJobType jobType,
            int minutes,
            int hours,
            RepConstants.REPLICATION_GROUP repGroup
    ) throws RepException, RemoteException
    {
        // Here minutes come before hours, while createWeeklySchedule and createMonthlySchedule
        // take hours first. Both values are ints, so swapping them compiles silently.
        remote.createDailySchedule(scheduledJobName, jobType, minutes, hours, repGroup);
    }

    @Override
    public void createWeeklySchedule
    (
            String scheduledJobName, 
            RepConstants.PubSchedulerJobType jobType,
            int hours, 
            int minutes, 
            String days, 
            RepConstants.REPLICATION_GROUP repGroup
    ) throws RepException, RemoteException
    {
        // days is a String and is passed unparsed; its format is whatever the stub accepts.
        remote.createWeeklySchedule(scheduledJobName, jobType, hours, minutes, days, repGroup);
    }

    @Override
    public void createMonthlySchedule
    (
            String scheduledJobName,
            RepConstants.PubSchedulerJobType jobType,
            int hours,
            int minutes,
            int monthDays,
            String months,
            RepConstants.REPLICATION_GROUP repGroup
    ) throws RepException, RemoteException
    {
        // Takes hours, then minutes, then an int day of month and a String of months.
        remote.createMonthlySchedule(scheduledJobName, jobType, hours, minutes, monthDays, months, repGroup);
    }

    @Override
    public void createCronSchedule
    (
            String scheduledJobName, 
            RepConstants.PubSchedulerJobType jobType, 
            String cronExpression, 
            RepConstants.REPLICATION_GROUP repGroup
    ) throws RepException, RemoteException
    {
        // The cron expression is not parsed or checked in this proxy.
        remote.createCronSchedule(scheduledJobName, jobType, cronExpression, repGroup);
    }

    @Override
    public boolean isJobScheduled(String pubName) throws RepException, RemoteException
    {
       // Both this query and removeSchedule take a publication name, whereas the create calls take
       // a scheduled job name.
       return remote.isJobScheduled(pubName);
    }

    @Override
    public boolean removeSchedule(String publicationName) throws RemoteException, RepException
    {
        return remote.removeSchedule(publicationName);
    }

    @Override
    public Object[][] loadShadowTableBySyncID(int dbMode, long databaseId, long pubID, long tableId, long repSyncID) throws RepException, RemoteException
    {
        // Every id here is a primitive long, so a null id fails on unboxing at the caller.
        return remote.loadShadowTableBySyncID(dbMode, databaseId, pubID, tableId, repSyncID);
    }

    @Override
    public String[][] getScheduledJobProperties
    (
            String scheduledJobName,
            RepConstants.PubSchedulerJobType repSchedJob,
            RepConstants.REPLICATION_GROUP repGroup
    ) throws RemoteException
    {
        // Declares only RemoteException, unlike the create calls, which also declare RepException.
        return remote.getScheduledJobProperties(scheduledJobName, repSchedJob, repGroup);
    }

    @Override
    public void createShadowTableTriggers(int dbMode, long publicationID, long dbID) throws RepException, RemoteException
    {
        // createShadowTableTriggers and createWALEventTriggers take identical arguments and differ
        // only in which remote method they reach.
        remote.createShadowTableTriggers(dbMode, publicationID, dbID);
    }

    @Override
    public void createWALEventTriggers(int dbMode, long publicationID, long dbID)
    throws RepException, RemoteException
    {
        remote.createWALEventTriggers(dbMode, publicationID, dbID);
    }

    @Override
    public void replicateAddedPublicationTables
    (
            int dbMode,           
            long pubID,
            String[] tables,
            RepConstants.REPLICATION_GROUP repGroup,
            boolean isReplicateTableSchema,
            boolean initialSnapshot
    ) throws RemoteException, RepException
    {
        // The two boolean flags are adjacent and of the same type, so a positional swap compiles
        // silently.
        remote.replicateAddedPublicationTables(dbMode, pubID, tables, repGroup, isReplicateTableSchema, initialSnapshot);
    }


    @Override
    public void replicateMMRRemovedPublicationTables(int dbMode, long pubID, String[] tables) throws RepException, RemoteException
    {
        // Takes no replication group or flags, unlike replicateAddedPublicationTables above.
        remote.replicateMMRRemovedPublicationTables(dbMode, pubID, tables);
    }

    @Override
    public boolean setAsMDN(int dbMode, long pubDBID) throws RemoteException, RepException
    {
        // Takes the same mode and database id pair as setAsController, but without the license or
        // group arguments.
        return remote.setAsMDN(dbMode, pubDBID);
    }

    @Override
    public void replicateDDLChanges(int dbMode, String pubName, String tableName, String sql) throws RepException, RemoteException
    {
        // The SQL text goes to the stub unchanged; this proxy neither inspects nor splits it.
        remote.replicateDDLChanges(dbMode, pubName, tableName, sql);
    }

    @Override
    public boolean validateLicenseKey(String key, boolean save) throws RepException, RemoteException
    {
        // save is forwarded as given, together with the key.
        return remote.validateLicenseKey(key, save);
    }

    @Override
    public Object[] getLicenseStatus() throws RemoteException, RepException
    {
        return remote.getLicenseStatus();
    }

    @Override
    public long upTime() throws RemoteException
    {
        // Returns the stub's value directly, with no local timing.
        return remote.upTime();
    }

    @Override
    public boolean isOfflineSnapshot() throws RemoteException
    {
        return remote.isOfflineSnapshot();
    }

    @Override
    public TableFilter[] getAllTablesFilter(int dbMode, long pubID, long dbID) throws RemoteException, RepException
    {
       // Returns filters that can be fed back through updateTableFilter below with the same pubID
       // and database id.
       return remote.getAllTablesFilter(dbMode, pubID, dbID);
    }

    @Override
    public boolean updateTableFilter(int dbMode, long pubID, long pubDBID, TableFilter[] filters) throws RemoteException, RepException
    {
        // updateTableFilter returns a boolean, while updateTableFilterRule below returns nothing,
        // so only this one reports an outcome as a value.
        return remote.updateTableFilter(dbMode, pubID, pubDBID, filters);
    }

    @Override
    public TableFilterRule[] getAllTableFilterRules(int dbMode, long pubID, long dbID) throws RemoteException, RepException
    {
        return remote.getAllTableFilterRules(dbMode, pubID, dbID);
    }

    @Override
    public void updateTableFilterRule(int dbMode, long pubID, long pubDBID, TableFilterRule[] rules) throws RemoteException, RepException
    {
        remote.updateTableFilterRule(dbMode, pubID, pubDBID, rules);
    }

    @Override
    public boolean removeShadowTableHistoryByPubDB(int dbMode, long pubDBID) throws RemoteException, RepException
    {
        // Keyed by a database id, whereas removeShadowTableHistory above is keyed by a publication
        // id.
        return remote.removeShadowTableHistoryByPubDB(dbMode, pubDBID);
    }

    @Override
    public boolean isControlDBConfigured()  throws RepException, RemoteException
    {
        return remote.isControlDBConfigured();
    }

    @Override
    public int getGUISnapshotCallbackPort() throws RemoteException
    {
        // The GUI and CLI callback ports come from two separate calls; there is no single combined
        // query.
        return remote.getGUISnapshotCallbackPort();
    }

    @Override
    public int getCLISnapshotCallbackPort() throws RemoteException
    {
        return remote.getCLISnapshotCallbackPort();
    }

    @Override
    public long readMDNDBId() throws RepException, RemoteException
    {
        // The MDN and controller database ids are read with separate calls that take no arguments.
        return remote.readMDNDBId();
    }
    
    @Override
    public long readControllerDBId() throws RepException, RemoteException
    {
        return remote.readControllerDBId(); 
    }

    @Override
    public String getPubDBRepGroup(long pubDBID) throws RepException, RemoteException
    {
        // Takes a primitive long and returns a String, whereas the group parameter elsewhere is
        // the REPLICATION_GROUP enum.
        return remote.getPubDBRepGroup(pubDBID);
    }

    @Override
    public boolean publicationContainsPartitionTable(int dbMode, Long pubID) throws RemoteException, RepException
    {
        return remote.publicationContainsPartitionTable(dbMode, pubID);
    }

    @Override
    public void invalidatePubNodeCache(long pubId, Boolean stopCaching) throws RemoteException
    {
        // stopCaching is a boxed Boolean forwarded unchanged, so null reaches the stub rather than
        // failing here.
        remote.invalidatePubNodeCache(pubId, stopCaching);
    }

    @Override
    public String reloadConf() throws RemoteException
    {
        // Returns the stub's string as is; this proxy keeps no configuration of its own to reload.
        return remote.reloadConf();
    }

    @Override
    public List<String> getPubSubNameList(Long pubID) throws RemoteException, RepException
    {
        // Keyed by a publication id and returning names, in contrast to getPubSubIds above, which
        // maps a name to ids.
        return remote.getPubSubNameList(pubID);
    }

    @Override
    public List<Long> getAllNonMdnDbIdsList(Long pubID) throws RemoteException, RepException //get all db without MDN nodes.
    {
        return remote.getAllNonMdnDbIdsList(pubID);
    }
    
    @Override
    public Map<Integer,List<String>> getUserColumnMapping(String pubName, String subName, boolean details) throws RemoteException, RepException
    {
        // details is forwarded unchanged, and the map with Integer keys comes back exactly as the
        // stub builds it.
        return remote.getUserColumnMapping(pubName,  subName, details);
    }
}
