/*
 * PostgreSQL-family publisher data layer. It builds catalog queries, schema and sequence DDL, and
 * shadow-table trigger functions and triggers as SQL strings, then runs them over JDBC connections
 * that callers pass in or that ConnectionManager supplies. Most methods are hooks that
 * PublisherDAO calls in its own order; within them, trigger functions are always created before
 * the triggers that call them. Cleanup and transaction-set jobs go either to procedures inside the
 * publication database or to the in-process scheduler, chosen on each call from a server property,
 * and cleanup schedules are mirrored in a control-database table. Shared state is limited to
 * static arrays, a static cache size and UpgradeController counters.
 */
package com.drararix.replication.backend.dao.publisher;

import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.backend.RepConstants.CHANGESET_LOG_MODE;
import com.drararix.replication.backend.RepConstants.DATABASE_TYPE;
import com.drararix.replication.backend.RepConstants.JOB_CLEANUP;
import com.drararix.replication.backend.RepConstants.MIGRATION_TYPE;
import com.drararix.replication.backend.RepConstants.PubSchedulerJobType;
import com.drararix.replication.backend.RepConstants.REPLICATION_GROUP;
import com.drararix.replication.backend.RepConstants.REPLICATION_TYPE;
import com.drararix.replication.backend.Utility;
import com.drararix.replication.backend.dao.connection.ConnectionManager;
import com.drararix.replication.backend.dao.connection.EDBConnection;
import com.drararix.replication.backend.dao.connection.IRREPConnection;
import com.drararix.replication.backend.dao.connection.RREPConnection;
import com.drararix.replication.backend.dao.dbhandler.DBHandler;
import com.drararix.replication.backend.lpq.ConnStatusType;
import com.drararix.replication.backend.lpq.LPQProxy;
import com.drararix.replication.backend.lpq.TYPE_p_pg_conn;
import com.drararix.replication.backend.metadata.Column;
import com.drararix.replication.backend.metadata.Column.DataType;
import com.drararix.replication.backend.metadata.Grant;
import com.drararix.replication.backend.metadata.Grant.PRIV_TYPE;
import com.drararix.replication.backend.metadata.ITable;
import com.drararix.replication.backend.schedule.PubSchedulerManager;
import com.drararix.replication.backend.upgrade.UpgradeController;
import com.drararix.replication.common.ConnectionFailureException;
import com.drararix.replication.common.DBConnInfo;
import com.drararix.replication.common.Messages;
import com.drararix.replication.common.RepException;
import com.drararix.replication.common.ServerConf;
import com.drararix.replication.common.ServerConfProperty;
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
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class contains the postgreSQL specific methods for
 * supporting various publisher operations and is the interface between the provider
 * layer and the data layer
 */
public class PGPublisherDAO extends PublisherDAO
{
    private static final Logger logger = Logger.getLogger(PGPublisherDAO.class.getName());

    /**
     * Schema names that isAllowedSchema refuses, compared without regard to case. The first three
     * are the replication and scheduler control schemas this class creates itself, so their tables
     * can never be published. Adding a name here excludes every table in that schema from
     * publication.
     */
    static final String []  XDB_SYSTEM_SCHEMAS = 
        {
            "_edb_replicator_pub",
            "_edb_replicator_sub",
            "_edb_scheduler",
            "sys",
            "dbo",
            "pgagent"
        };

    static final String [] EDB_UNSUPPORTED_DATATYPES =
    {
        "chkpass",
        "citext",
        "cube",
        "ean13",
        "gtsvector",
        "gtsq",
        "hsstore",
        "ghstore",
        "gtrgm",
        "gtsq",
        "gtsvector",
        "hstore",
        "isbn",
        "issn3",
        "lo",
        "lquery",
        "ltree",
        "query_int",
        "refcursor",
        "reltime",
        "smgr",
        "tid",
        "tinterval",
        "\"unknown\"",
        "\"name\"",
        "xid",
        "reg",
        "gbtreekey"
        
    };
    
    /**
     * Matched by isProcLanguageKeyword with a case-sensitive equals, so only all-lower-case column
     * names hit this list. A matching column name is wrapped in double quotes wherever trigger
     * bodies reference it. For example, a column named end is emitted as "end", so PL/pgSQL does
     * not read it as the END keyword, while a column named End does not match.
     */
    static final String [] PLPGSQL_RESERVED_KEYWORDS =
    {
        /* reserved keywords used by PL/pgSQL */
        "all",
        "begin",
        "by",
        "case",
        "close",
        "collate",
        "continue",
        "declare",
        "default",
        "diagnostics",
        "else",
        "elseif",
        "elsif",
        "end",
        "exception",
        "execute",
        "exit",
        "fetch",
        "for",
        "foreach",
        "from",
        "get",
        "if",
        "in",
        "insert",
        "into",
        "loop",
        "move",
        "not",
        "null",
        "open",
        "or",
        "perform",
        "raise",
        "return",
        "strict",
        "then",
        "to",
        "using",
        "when",
        "while"
    };

    /* Get the list of tables published in this publication */
    private static final String QUERY_PUBLISHED_TABLES=
       "SELECT t.schema_name, t.table_name "+
       "FROM _edb_replicator_pub.rrep_tables t, " +
       "rrep_publication_tables pt " +
       " WHERE t.table_id = pt.table_id ";

    private static final String QUERY_TABLE_COLUMN_DETAILS =
    "SELECT column_name, data_type, " +
        "character_maximum_length as data_length, " +
        "numeric_precision as data_precision, " +
        "numeric_scale as data_scale, " +
        "is_nullable as nullable, " +
        "udt_name, " +
        "pg_catalog.format_type(c.atttypid, c.atttypmod) as ex_data_type, " +
        "column_default, " +
        "attnum as column_number " +
        "@REPLICA_IDENTITY," +
        "@REL_HAS_OIDS, " +
        "is_generated " +
    "FROM information_schema.columns a, pg_class b, pg_attribute c, pg_namespace d " +
    "WHERE table_schema = " +
        " ? " +
    "AND table_name = " + 
        "? " +
    "AND a.table_name = b.relname " +
    "AND b.relnamespace = d.oid " +
    "AND d.nspname = a.table_schema " +
    "AND b.oid = c.attrelid " +
    "AND a.column_name = c.attname " +
    "ORDER BY ordinal_position";

    /**
     * Partition key columns for servers of version 10 and later, read from
     * pg_partitioned_table.partattrs. The four parameters are table, schema, table, schema. The
     * schema text is cast to regnamespace, so the server resolves it to a namespace oid and an
     * unknown schema name raises an error instead of returning no rows. The attisdropped and
     * attnum checks exclude dropped and system columns.
     */
    private static final String QUERY_PARTITION_KEY_COLUMN_DETAILS =
            "SELECT a.attname as column_name from pg_attribute a, pg_class b  " +
            "WHERE " +
            " a.attrelid = b.oid " +
            " AND" +
            "    b.relname = ? " +
            " AND" +
            "    b.relnamespace = ? ::regnamespace" +
            " AND" +
            "    a.attnum > 0 " +
            " AND" +
            "    NOT a.attisdropped " +
            " AND" +
            "    a.attnum IN " +
            "       (SELECT unnest(p.partattrs) " +
            "        FROM pg_partitioned_table p, pg_class c " +
            "        WHERE p.partrelid = c.oid " +
            "         AND c.relname = ? " +
            "         AND c.relnamespace = ?  ::regnamespace);";

    /**
     * Variant chosen for servers from 9.5 up to but not including 10. It reads key columns from
     * the pg_catalog.edb_partdef catalog instead of pg_partitioned_table. Its parameter order is
     * the same as the version 10 query, so createTablePartitionKeyColumnDetailStatement binds
     * every variant the same way.
     */
    private static final String QUERY_PARTITION_KEY_COLUMN_DETAILS_EPAS96 =
            "SELECT a.attname as column_name from pg_attribute a, pg_class b \n" +
            " WHERE " +
            " a.attrelid = b.oid " +
            " AND" +
            "    b.relname = ? " +
            " AND" +
            "    b.relnamespace = ? ::regnamespace " +
            " AND" +
            "    a.attnum > 0 " +
            " AND" +
            "    NOT a.attisdropped " +
            " AND" +
            "    a.attnum IN " +
            "       (SELECT unnest(p.pdefcols) " +
            "        FROM pg_catalog.edb_partdef p, pg_class c " +
            "        WHERE p.pdefrel = c.oid " +
            "         AND c.relname = ? " +
            "        AND c.relnamespace = ? ::regnamespace);";

    // used for servers older than 9.5
    private static final String QUERY_PARTITION_KEY_COLUMN_DETAILS_EPAS94 =
            "SELECT a.attname as column_name from pg_attribute a, pg_class b , pg_namespace n " +
            "WHERE " +
            " a.attrelid = b.oid " +
            "AND" +
            "    b.relname =  ? " +
            "AND" +
            "    b.relnamespace = n.oid " +
            "AND" +
            "    n.nspname = ? " +
            "AND" +
            "    a.attnum > 0 " +
            "AND" +
            "    NOT a.attisdropped " +
            "AND" +
            "    a.attnum IN " +
            "       (SELECT unnest(p.pdefcols) " +
            "       FROM pg_catalog.edb_partdef p, pg_class c, pg_namespace n " +
            "       WHERE p.pdefrel = c.oid " +
            "       AND c.relname = ? " +
            "       AND n.nspname = ? " +
            "       AND c.relnamespace = n.oid);";

    /**
     * The parameter is cast to regclass, so an unqualified table name is resolved through the
     * connection's search_path. A name that resolves to nothing makes the query fail. System
     * columns have negative attnum and dropped columns keep theirs, so the maximum is the highest
     * user column position ever assigned, which can exceed the number of live columns.
     */
    private static final String QUERY_MAX_COLUMN_POSITION =
    "SELECT max(attnum) FROM pg_attribute WHERE attrelid = ?::pg_catalog.regclass";

    private static final String CLEANUP_INSERT_QUERY=
        "INSERT INTO @CONTROL_SCHEMAxdb_cleanup_conf VALUES (?,?,?,?,?)";

    /**
     * Parameter order differs from the insert: schedule letter, recurrence time, cron expression,
     * recurrence day, then the publication database id in the WHERE clause.
     * saveCleanupConfiguration binds in exactly this order.
     */
    private static final String CLEANUP_UPDATE_QUERY=
        "UPDATE @CONTROL_SCHEMAxdb_cleanup_conf SET sch_type=?, rec_time=?, cron_expr=?, rec_day=? WHERE pub_db_id= ?";

    /**
     * Function names that isPakageExist looks up in pg_proc within the publication control schema.
     * The package counts as installed only when the number of matching rows equals the length of
     * this array, twelve. The names are lower case because pg_proc stores unquoted identifiers
     * folded to lower case. A name added here must also exist after the package script runs, or
     * every existence check returns false.
     */
    private final String [] repPackageContents = 
    {   "getpackageversionnumber",
        "createtablelogtrigger",
        "enabletabletriggers",
        "createtxset",
        "gettxsrowscount",
        "check_pgagent",
        "jobcreatetxset",
        "configurecreatetxsetjob",
        "jobcleanup",
        "configurecleanupjob",
        "removecleanupjob",
        "removecreatetxsetjob"
    };

    /**
     * Reads the whole cleanup row for one publication database. getCleanupConfiguration reads the
     * columns by name, so column order in the table does not matter here.
     */
    private static final String CLEANUP_SELECT_QUERY=
        "SELECT * FROM @CONTROL_SCHEMAxdb_cleanup_conf WHERE pub_db_id= ?";

        
    /**
     * Removes the cleanup row of one publication database. deleteCleanupConfiguration runs it only
     * after a read has found such a row.
     */
    private static final String CLEANUP_DELETE_QUERY=
        "DELETE FROM @CONTROL_SCHEMAxdb_cleanup_conf WHERE pub_db_id= ?";

    /* remove RREP Constraint creation function */
    public static final String QUERY_REMOVE_CREATE_CONSTRAINT_FUNCITON =
            "DROP FUNCTION IF EXISTS create_constraint";


    /**
     * Static, so it is shared by every instance and subclass. Each constructor resets it to 10,
     * and getCommonSequenceCacheSize hands it out as the cache size of the common sequence.
     */
    static int SEQUENCE_RREP_COMMON_SEQ_CACHE_SIZE = 10;
    

    /**
     * Registers this DAO as POSTGRESQL with the base class and sets the sequence cache sizes. A
     * cache of 1 for the transaction and transaction-set sequences means no session reserves a
     * block of values ahead. The common sequence lets a session reserve 10 values at once, so its
     * values can reach tables out of order across sessions.
     */
    protected PGPublisherDAO()
    {
       super(DATABASE_TYPE.POSTGRESQL);

       SEQUENCE_RREP_TX_SEQ_CACHE_SIZE = 1;
       SEQUENCE_RREP_COMMON_SEQ_CACHE_SIZE = 10;
       SEQUENCE_RREP_TXSET_SEQ_CACHE_SIZE = 1;
    }

    /**
     * Lets subclasses register another PostgreSQL-family type while keeping the same cache sizes;
     * the constructor above always fixes the type to POSTGRESQL.
     */
    protected PGPublisherDAO(DATABASE_TYPE dbType)
    {
        super(dbType);
        
        SEQUENCE_RREP_TX_SEQ_CACHE_SIZE = 1;
        SEQUENCE_RREP_COMMON_SEQ_CACHE_SIZE = 10;
        SEQUENCE_RREP_TXSET_SEQ_CACHE_SIZE = 1;
    }

    /**
     * This is a helper function and returns the version number of the
     * replication package that is installed in the given database
     * @param pubDBConn - postgreSQL database connection
     * @param dbType - database type used to qualify the package function
     * @param ignoreException - when true, a failure to read the version returns null instead of throwing
     * @return version number as a string
     * @throws SQLException
     */
    public static String getPackageVersion(Connection pubDBConn,
                    RepConstants.DATABASE_TYPE dbType, boolean ignoreException) throws SQLException
    {
        // Builds a JDBC call escape with one VARCHAR return value. The function is resolved
        // through the schema and package qualifiers that dbType supplies, so the same helper
        // serves every database type that installs the package.
        String queryTxSet = "{? = call " + dbType.getPubDBCtrlSchemaQualifier() + dbType.getPubDBCtrlPackageQualifier()+ "getPackageVersionNumber()}";
        CallableStatement cstPackageVersionNumber= null;
        try
        {
            cstPackageVersionNumber = pubDBConn.prepareCall(queryTxSet);
            cstPackageVersionNumber.registerOutParameter(1,Types.VARCHAR);
            cstPackageVersionNumber.execute();
            return cstPackageVersionNumber.getString(1);
        }
        catch(SQLException sqle)
        {
            // With ignoreException false, every SQLException reaches the caller. With true, a
            // failed call, for example a missing function, yields null. A successful call can
            // still return null when the function itself returns NULL.
            if(!ignoreException)
            {
                // no need to log it here
                throw sqle;
            }
            else
            {
                //assume null version number as it will not be available in this scenario
                return null;
            }
        }
        finally
        {
            // Runs on every path, including after the version string has been returned.
            RREPConnection.closeStatement(cstPackageVersionNumber);
        }
    }
    
    /**
     * This function checks current version of replication control package for compatibility
     * and upgrades to latest version
     * @param ctrlDBConn control database connection
     * @param pubDBConnList list of publication/target database connections 
     * @throws Exception
     */
    @Override
    public void checkPublicationPackageStatus(    Connection ctrlDBConn,
                                                  ArrayList<Connection> pubDBConnList) throws Exception
    {
        // Loads the JDBC driver for this DAO's type. A missing class only fails the assert, so
        // with assertions disabled the method carries on and fails later, when a connection is
        // requested.
        try
        {
            Class.forName(this.publicationDBType.getDriverClassName());
        }
        catch(ClassNotFoundException cnfe)
        {
            assert false : cnfe.getMessage();
        }
        Connection pubDBConn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        // Applied to every publication connection in the inner finally block; it is true whatever
        // the connection's earlier setting was.
        boolean pubDBConnDefaultAutoCommit = true;
        StringBuilder query = new StringBuilder();
        // Holds the id of the row being processed so log messages can name it; it stays -1 when no
        // row is read.
        long pubDBID = -1;
        try
        {
            RepConstants.DATABASE_TYPE ctrlDBType = ConnectionManager.getInstance().getCtrlDBType();
            // Older control schemas lack the url_options column. Its presence decides whether the
            // connection-info query selects it and whether column 7 is read when connecting.
            boolean isUrlOptions = PublisherUtil.isColumnExist(ctrlDBConn, "_edb_replicator_pub", 
                    UpgradeController.convertXDBtoEREP("xdb_pub_database"), "url_options", ctrlDBType);
            // Each row supplies, by position: db mode in 1, host in 2, port in 3, user in 4,
            // encrypted password in 5, database name in 6 and, when present, URL options in 7. It
            // also supplies pub_db_id and is_mdn by name. The positions follow how the values are
            // passed to getDBConnection below.
            query.append(constructPublicationDBConnInfoQuery(isUrlOptions, this.publicationDBType.getInt()));
            //Upgrade control schema from management server only if the publication database contains
            //publication control schema.
            if (ctrlDBType != DATABASE_TYPE.ORACLE &&
                !PublisherUtil.isPubControlSchemaExistInMgmtSvr(ctrlDBConn))
            {
                // Apart from the one control database type excluded in the condition, a management
                // server without a publication control schema has nothing to upgrade. The method
                // returns before querying and leaves the UpgradeController counters untouched.
                return;
            }
            ps = ctrlDBConn.prepareStatement(query.toString());
            rs = ps.executeQuery();
            boolean isMDN =  false;
            String pubDBIdentity = null;
            // One iteration per row. Any RepException or SQLException inside an iteration is
            // caught by the handler at the end of the loop body and counted as a failed node, and
            // the loop moves on to the next row.
            while (rs.next())
            {
                int dbMode = rs.getInt(1);
                pubDBID = rs.getInt("pub_db_id");
                isMDN = rs.getBoolean("is_mdn");
                // Tells the upgrade controller that at least one publication database row was
                // seen, even if connecting to it fails afterward.
                UpgradeController.publicationDBFound = true;
                try
                {
                    DATABASE_TYPE dbType = RepConstants.DATABASE_TYPE.getDatabaseType(dbMode);
                    // Used only in log messages. For example, host db1, port 5444 and database
                    // repdb give db1:5444:repdb.
                    pubDBIdentity = rs.getString(2) + ":" + rs.getInt(3) + ":" + rs.getString(6);
                    // Stored passwords are encrypted, and decryption uses the method from the
                    // configured encryption setting, which must match the one used when they were
                    // stored.
                    String password = DESDecrypter.getInstance(Utility.getPasswordEncryptionMethod()).decrypt(rs.getString(5));
                    pubDBConn = ConnectionManager.getInstance()
                                    .getDBConnection(rs.getString(2),
                                                     String.valueOf(rs.getInt(3)),
                                                     rs.getString(6),
                                                     rs.getString(4),
                                                     password,publicationDBType,
                                                     false,
                                                     isUrlOptions ? rs.getString(7) : null).getConnection();
                    // Connections are handed to the caller through this list and are not closed
                    // here, so the caller owns closing them after the upgrade.
                    pubDBConnList.add(pubDBConn);
                    Level currentLogLevel = null;
                    try
                    {
                        // Forces the root logger to INFO so upgrade progress messages appear even
                        // when logging is set quieter. The finally block restores a non-null
                        // earlier level; when the earlier level was null, the root logger stays at
                        // INFO afterward.
                        currentLogLevel = Logger.getLogger("").getLevel();
                        if(currentLogLevel != Level.INFO)
                        {
                           Logger.getLogger("").setLevel(Level.INFO);
                        }
                        // Passing false means a failing version query throws into the SQLException
                        // handler below instead of returning null.
                        String installedPackageVersion = PGPublisherDAO.getPackageVersion(pubDBConn, dbType,false);
                        // A null version means the function returned NULL. The node is counted as
                        // failed and continue skips to the next row; the finally block that resets
                        // auto-commit and the log level still runs.
                        if (installedPackageVersion == null)
                        {
                            UpgradeController.nodesFailed++;
                            logger.log(Level.SEVERE, "Not able to determine the control schema version for PG/PPAS Publication database id {0}.",
                            pubDBID);
                            // Move on to the next publication database in the result set.
                            continue;
                        }
                        else
                        {
                            // Any installed version other than this literal, older or newer,
                            // reruns the package script through createPackages. The one database
                            // type named in the next condition also has its control schema version
                            // updated.
                            if (!installedPackageVersion.equalsIgnoreCase("7.12.1"))
                            {
                                logger.log(Level.INFO, "Performing upgrade of control schema in Publication database {0} from version {1}...",
                                new Object[]{pubDBIdentity, installedPackageVersion});
                                createPackages(pubDBConn);
                                if (this.publicationDBType == RepConstants.DATABASE_TYPE.ENTERPRISEDB)
                                   PublisherUtil.upgradeControlSchemaVersion(pubDBConn, PublisherUtil.getPubDBSchemaQualifier(pubDBConn));
                                UpgradeController.nodesUpgraded++;
                                logger.info("Control schema changes applied.");
                            }
                            else if (UpgradeController.upgradedControllerDBID == -1 || isMDN)
                            {
                                // A database already at the current version becomes the upgraded
                                // controller if none has been recorded yet or if the row is
                                // flagged MDN. An MDN row therefore overrides an earlier pick,
                                // while later non-MDN rows do not.
                                UpgradeController.upgradedControllerDBID = pubDBID;
                                UpgradeController.controllerDao = this;                      
                            }
                        }
                    }
                    catch(SQLException sqle) 
                    {
                        // Every SQL failure here is counted. Packages are rerun only when
                        // UpgradeController.upgrading5to6 is false, the SQL state equals the one
                        // tested, the type is the one named, and isPakageExist finds every
                        // function. If those first three conditions hold but the package is
                        // incomplete, the failure is just counted. In every other case the
                        // exception is rethrown to the per-database handler below.
                        UpgradeController.nodesFailed++;
                        logger.log(Level.SEVERE, "Failed to apply control schema changes, Reason: {0}",sqle.getMessage());
                        if(!UpgradeController.upgrading5to6 &&
                           sqle.getSQLState().equals("00201") &&
                           this.publicationDBType == RepConstants.DATABASE_TYPE.ENTERPRISEDB)
                        {
                            if (isPakageExist(pubDBConn, "RREP_PKG"))
                                createPackages(pubDBConn);
                        }
                        else
                            throw sqle;
                    }
                    finally
                    {
                        // Sets auto-commit back to true, whether or not the upgrade script changed
                        // it.
                        pubDBConn.setAutoCommit(pubDBConnDefaultAutoCommit);
                        if(currentLogLevel != null && currentLogLevel != Level.INFO)
                        {
                           Logger.getLogger("").setLevel(currentLogLevel);
                        }
                    }
                }
                catch (RepException | SQLException ex)
                {
                    // Per-database handler. Connection, decryption and rethrown upgrade failures
                    // end up here; they are counted and logged with the database identity and do
                    // not stop the loop.
                    UpgradeController.nodesFailed++;
                    logger.severe("Control schema upgrade process failed for Publication database " + pubDBIdentity + 
                                    ". Reason: " + ex.getMessage());
                }
            }
        }
        catch(Exception ex)
        {
            // Failures outside the per-row handler, such as the connection-info query itself,
            // abort the whole upgrade and are rethrown to the caller.
            logger.severe("Control schema upgrade process failed. Reason: " + ex.getMessage());
            throw ex; // fail here as upgrading control schema is mandatory
        }
        finally
        {
           // Closes only the control-database statement and result set; the publication
           // connections stay open in pubDBConnList.
           RREPConnection.closeStatement(ps);
           RREPConnection.closeResultSet(rs);
        }
    }

    /**
     * this method create prepared statement for getting table column details
     * @param connection
     * @param schemaName
     * @param tableName
     * @return return the prepaired statement
     * @throws SQLException SQLException type exception is possible
     */
    @Override
    protected PreparedStatement createTableColumnDetailsStatement(Connection connection, String schemaName, String tableName) throws SQLException
    {
        // The server version is read as a number such as 9.6 or 13.0, and it decides both
        // substitutions in the column query.
        float parentPubDBVersion = (float) DBHandler.getProductVersion(connection);
        String queryTableColumnDetails;
        // Servers newer than 9.3 report the table's replica identity from pg_class.relreplident.
        // Older servers get the constant 'd', so downstream code always finds a relreplident
        // column. The comma in each replacement supplies the separator the template lacks.
        if (parentPubDBVersion > 9.3f)
            queryTableColumnDetails = QUERY_TABLE_COLUMN_DETAILS.replaceAll("@REPLICA_IDENTITY",",relreplident");
        else
            queryTableColumnDetails = QUERY_TABLE_COLUMN_DETAILS.replaceAll("@REPLICA_IDENTITY",",'d' as relreplident");

        // pg_class.relhasoids no longer exists from version 12, so the literal false keeps the
        // column present. For example, an 11.x server reads relreplident and relhasoids, and a 9.2
        // server reads 'd' and relhasoids.
        if (parentPubDBVersion < 12.0f)
            queryTableColumnDetails = queryTableColumnDetails.replaceAll("@REL_HAS_OIDS", "relhasoids");
        else
            queryTableColumnDetails = queryTableColumnDetails.replaceAll("@REL_HAS_OIDS", "false as relhasoids");

        logger.log(Level.FINE, "queryTableColumnDetails: {0}, schemaName: {1}, tableName: {2}",
                new String[]{queryTableColumnDetails, schemaName, tableName});
        // The caller owns the returned statement and must close it; only its two parameters are
        // bound here.
        PreparedStatement ps = connection.prepareStatement(queryTableColumnDetails);
        ps.setString(1, schemaName);
        ps.setString(2, tableName);
        return ps;
    }

    /**
     * Picks the partition key query by server version. Below 9.5 it uses the variant that joins
     * pg_namespace by name, from 9.5 below 10 the edb_partdef variant, and from 10 on the
     * pg_partitioned_table variant; for example, 9.6 gets the middle one. All three take table,
     * schema, table, schema, so the binding below serves every branch, and the caller closes the
     * statement.
     */
    @Override
    protected PreparedStatement createTablePartitionKeyColumnDetailStatement(Connection connection, String schemaName, String tableName) throws SQLException
    {
        String query;
        float pgDBVersion = (float) DBHandler.getProductVersion(connection);
        if (pgDBVersion < 9.5f)
            query = QUERY_PARTITION_KEY_COLUMN_DETAILS_EPAS94;
        else if (pgDBVersion < 10.0f)
            query = QUERY_PARTITION_KEY_COLUMN_DETAILS_EPAS96;
        else
            query = QUERY_PARTITION_KEY_COLUMN_DETAILS;

        PreparedStatement ps = connection.prepareStatement(query);
        ps.setString(1, tableName);
        ps.setString(2, schemaName);
        ps.setString(3, tableName);
        ps.setString(4, schemaName);
        return ps;
    }

    /**
     * Returns the highest attnum of the named table. Because max() always yields one row, the zero
     * return for an empty result is only a fallback; a NULL maximum also reads as 0 through
     * getInt.
     */
    @Override
    protected int getMaxColumnPosition(Connection connection,String tableName) throws SQLException
    {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try
        {
           ps = connection.prepareStatement(QUERY_MAX_COLUMN_POSITION);
           ps.setString(1, tableName);
           rs = ps.executeQuery();
           if (!rs.next())
               return 0;
           return rs.getInt(1);
        }
        finally
        {
            RREPConnection.closeResultSet(rs);
            RREPConnection.closeStatement(ps);
        }
    }


    /**
     * Gives the base class the static cache size for the common sequence.
     */
    @Override
    protected int getCommonSequenceCacheSize()
    {
       return SEQUENCE_RREP_COMMON_SEQ_CACHE_SIZE;
    }

    /**
     * This method constructs the query to create sequence
     * @param sequenceName name of the system sequence
     * @return query to create the sequence
     */
    @Override
    protected String constructSequenceExpr(String sequenceName, int incrementBy, int cache)
    {
        // The name is inserted as given, so any quoting or schema qualification must already be in
        // it. For example, ("s.rrep_common_seq", 1, 50) yields " CREATE SEQUENCE s.rrep_common_seq
        // INCREMENT BY 1 CACHE 50".
        StringBuilder sequenceDDL = new StringBuilder();
        sequenceDDL.append(" CREATE SEQUENCE ")
                   .append(sequenceName)
                   .append(" INCREMENT BY ")
                   .append(incrementBy)
                   .append(" CACHE ")
                   .append(cache);

        return sequenceDDL.toString();
    }

    /**
     * This method checks if the schema name provided is allowed or not
     * to be added into publication. eg. schmas like
     * dbo is not allowed in EDB
     *
     * @param schemaName
     * @return true if the schema name can be added into publication
     * else return false
     */
    @Override
    protected boolean isAllowedSchema(String schemaName)
    {

        // all schemas except the replication system schemas are allowed
        for (String xdbSysSchema : XDB_SYSTEM_SCHEMAS)
        {
            // The comparison ignores case, so SYS and Dbo are refused along with sys and dbo.
            // Every other name, including public, is allowed.
            if (schemaName.equalsIgnoreCase(xdbSysSchema))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Function to check if the primary key column data type is in the list of non-supported 
     * data types
     * @param dataType
     * @return true if data type supported  else false
     */
    @Override
    protected boolean isSupportedPKDataType(String dataType)
    {
        // Only bytea and raw key columns are refused, matched without regard to case; every other
        // type name is accepted here.
        if (dataType.equalsIgnoreCase("BYTEA") ||
            dataType.equalsIgnoreCase("RAW"))
            return false;
        return true;
    }

    /**
     * Function to check if the given column's datatype is supported for the given replication_type
     * @param dataType    base type of the column
     * @param exDataType  extended data type of the column such as "timestamp with time zone (6)"
     * @param replicationType  replication type
     * @return true if supported else false
     */
    @Override
    protected boolean isSupportedDataType(String dataType, String exDataType, REPLICATION_TYPE replicationType)
    {
        // for synchronization chkpass type is not supported
        if (replicationType == REPLICATION_TYPE.SYNCHRONIZE &&
              (
               (dataType.equalsIgnoreCase("USER-DEFINED") &&
                  exDataType.equalsIgnoreCase("chkpass")) ||
                dataType.equalsIgnoreCase("chkpass")
              )
            )
            return false;
         // Reached in every case except SYNCHRONIZE replication with a chkpass column, whether the
         // type is reported directly or as USER-DEFINED with chkpass as its extended type. Every
         // other replication type accepts every column type here.
         return true;
    }

    /**
     * Method to populate the column details based on postgreSQL database 
     * @param tableName
     * @param col Column information Column object whose various properties like data type, data size etc is to be set
     * @param rs resultset from the query 'QUERY_TABLE_COLUMN_DETAILS'
     * @throws SQLException 
     */
    @Override
    protected void populateColumnDetails(String tableName, Column col,
                       ResultSet rs, boolean colNameCaseSensitive, REPLICATION_TYPE replicationType, boolean virtual)
                                       throws RepException, SQLException
    {
        // Both values come from QUERY_TABLE_COLUMN_DETAILS. data_type is the information_schema
        // name, which is USER-DEFINED for extension types; ex_data_type is the format_type text.
        String dataType = rs.getString("data_type");
        String exDataType = rs.getString("ex_data_type");
        if (!isSupportedDataType(dataType, exDataType, replicationType))
        {
            // For USER-DEFINED columns the error names the extended type, so the message shows
            // chkpass rather than USER-DEFINED.
            throw new RepException("PE076", new Object[] {(dataType.equalsIgnoreCase("USER-DEFINED") ?
                                                    exDataType: dataType), tableName, col.getName()});
        }
        // getInt returns 0 for NULL, so a column without length, precision or scale, such as a
        // text column whose data_length is NULL, is recorded with 0 in those fields.
        col.addDetail(dataType,
                      rs.getInt("data_length"),
                      rs.getInt("data_precision"),
                      rs.getInt("data_scale"),
                      rs.getString("nullable"),
                      colNameCaseSensitive,
                      rs.getString("ex_data_type"),
                      rs.getString("column_default"),
                      rs.getInt("column_number"), virtual);
        return;
    }

    /**
     * Only character varying and timestamp without time zone are renamed, matched without regard
     * to case. For example, timestamp without time zone becomes DATE, and integer comes back
     * unchanged.
     */
    protected String getOraCompatibleType(String dataType)
    {
        if(dataType.equalsIgnoreCase("character varying"))
        {
            return "VARCHAR";
        }
        else if(dataType.equalsIgnoreCase("timestamp without time zone"))
        {
            return "DATE";
        }
        return dataType;
    }

    /**
     * Create required structures in the source postgreSQL database
     * @param connection connection to the source DB server
     * @param pubDBUser publication database user
     *
     */
    @Override
    protected void createControlSchemaInPubDB(Connection connection, String pubDBUser, REPLICATION_GROUP repGroup)
                                                                                throws SQLException, RepException
    {
        Statement st = null;
        // An existing schema raises the SQL state tested below and is tolerated, so a repeated
        // registration goes on to the base class. The message is logged as severe even then. Any
        // other failure stops the method before the base class creates the control objects.
        try
        {
            StringBuilder sequenceDDL = new StringBuilder();
            // create rrep schema if not already created
            st = connection.createStatement();
            sequenceDDL.append("CREATE SCHEMA ")
                       .append("_edb_replicator_pub");
            st.executeUpdate(sequenceDDL.toString());
        }
        catch (SQLException sqle)
        {
            logger.severe(sqle.getMessage());
            // 42P06 used to detect the schema exists on source database
            if (!sqle.getSQLState().equals("42P06"))
                throw new RepException("publisher.control_schema_creation_failed",
                                        new Object[]{sqle.getMessage()});
        }
        finally
        {
            RREPConnection.closeStatement(st);
        }
        // Runs only once the schema exists, because the base class creates the control objects
        // inside it.
        super.createControlSchemaInPubDB(connection, pubDBUser, repGroup);
    }


    /**
     * Returns the sequence of column names as comma separated string. eg: col1, col2, col3
     * @param columnNames
     * @param prefix used
     * @param table to get column id
     * @param quoteLiterals true indicates the method to quote literals in the list
     * @return the column name sequence
     */
    @Override
    protected String getColumnNameSequence(String[] columnNames, String prefix, ITable table, boolean quoteLiterals)
    {
        // Builds a comma-separated list with one entry per name, in input order; an empty array
        // gives an empty string. For names {id, end} and prefix NEW., the result is NEW.id,
        // NEW."end". With an empty prefix and names {Qty, end}, the result is qty, "end" when
        // PublisherUtil reports Qty as not case sensitive.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < columnNames.length; i++)
        {
            // for procedural language keywords, if referenced without oldRow or newRow prefix
            // then quote it for case sensitivity
            String referencedColName = isProcLanguageKeyword(columnNames[i]) ? "\"" + columnNames[i] + "\"" : columnNames[i];
            if (i > 0)
                sb.append(", ");
            if(prefix != null && prefix.length() > 0)
            {
                String prefixedColName = null;
                // These four prefixes refer to the trigger row records, so the column is
                // referenced directly and quoted only when it is a PL/pgSQL keyword.
                if (prefix.equalsIgnoreCase(":OLD.") || prefix.equalsIgnoreCase(":NEW.")
                        || prefix.equalsIgnoreCase("OLD.") || prefix.equalsIgnoreCase("NEW."))
                {
                    prefixedColName = prefix + referencedColName;
                }
                else
                {
                    // Any other prefix forms a new column name, such as the shadow-table copy of a
                    // key column. That name can exceed the PostgreSQL identifier limit, so Utility
                    // truncates it using the column's id.
                    prefixedColName = Column.getPrefixedName(prefix, columnNames[i], table);
                    prefixedColName = Utility.truncateToDBIdentifierLength(prefixedColName, RepConstants.DATABASE_TYPE.POSTGRESQL,
                            table.getColumnID(columnNames[i]), 3);
                }

                // quote text-like identity key columns as SQL literals when requested
                if(quoteLiterals)
                {
                    // Applies only on the prefixed path. A text-like identity key column is
                    // wrapped in quote_literal so the generated SQL produces its value as a quoted
                    // literal. getColumnByName must find the column, so the names must match the
                    // table's own.
                    Column column = table.getColumnByName(columnNames[i]);

                    if(column.isIdentityKey() && (column.isText() || column.isVarchar() || column.isNVarchar()|| column.isXML()))
                        prefixedColName = "quote_literal(" + prefixedColName + ")";
                }

                sb.append(prefixedColName);
            }
            // in case user used different case and has not enclosed in double quotes,
            // then convert to lower case and then append
            else if(!PublisherUtil.isIdentifierCaseSensitive(columnNames[i], publicationDBType) &&
                    !isProcLanguageKeyword(columnNames[i]))
            {
                sb.append(columnNames[i].toLowerCase());
            }
            else
                sb.append(referencedColName);
        }
        return sb.toString();
    }

    /**
     * Finds a parent table of the given tables that is neither among the given tables
     * nor in the published tables.
     * @param tableNames Table names involved in the DML statement
     * @param publishedTables
     * @param dbConn source database connection
     * @return Returns the name of the parent table which is not involved in DML statement if found or null
     * @throws RepException
     */
    @Override
    protected String parentChildDependencyCheck(String[][] tableNames, ArrayList<String> publishedTables, Connection dbConn) throws RepException
    {
        // Only the first element of each row is used, and it is compared with schema || '.' ||
        // table, so it must be schema-qualified, like public.orders. It is put in single quotes as
        // given.
        StringBuffer commaSepTableNames = new StringBuffer();
        for (int index = 0; index < tableNames.length; index++)
        {
            if (index > 0)
                commaSepTableNames.append(",");
            commaSepTableNames.append("'").append(tableNames[index][0]).append("'");
        }
        //for postgreSQL databases
        StringBuilder parentTableQuery = new StringBuilder();
        // constraint_table_usage lists, for each foreign key declared on a given table, the table
        // it references, so each row is a parent in schema.table form. The schema equality keeps
        // only parents in the same schema as the child.
        parentTableQuery.append("SELECT f.table_schema || '.' || f.table_name as parent_table ")
                        .append("FROM information_schema.table_constraints p, ")
                        .append(" information_schema.constraint_table_usage f " )
                        .append("WHERE p.table_schema || '.' || p.table_name IN (")
                        .append(commaSepTableNames)
                        .append(")")
                        .append(" AND f.constraint_name=p.constraint_name ")
                        .append("AND f.table_schema = p.table_schema ")
                        .append("AND p.constraint_type = 'FOREIGN KEY'");

        Statement stmt = null;
        ResultSet rs = null;
        try
        {
            stmt = dbConn.createStatement();
            rs = stmt.executeQuery(parentTableQuery.toString());
            String parentTableName = null;
            while (rs.next())
            {
                // Returns the first parent that is neither among the statement's tables (compared
                // without regard to case) nor in publishedTables (compared exactly). A
                // self-referencing key yields the child itself, which is found. Null means every
                // parent is covered.
                parentTableName = rs.getString(1);
                boolean tableFound = false;
                for (int index = 0; index < tableNames.length; index++)
                {
                    //  checking for existence of parent table in the dml statement
                    if (parentTableName.equalsIgnoreCase(tableNames[index][0]))
                    {
                        tableFound = true;
                        break;
                    }
                }
                if (publishedTables != null && publishedTables.contains(parentTableName))
                {
                    tableFound = true;
                }
                if (!tableFound)
                    return parentTableName;
            }
            return null;
        }
        catch (SQLException sqle)
        {
            // SQL failures are wrapped, so callers deal only with RepException.
            throw new RepException (sqle);
        }
        finally
        {
            RREPConnection.closeResultSet(rs);
            RREPConnection.closeStatement(stmt);
        }
    }

    /**
     * Finds a table to be removed that is still a parent of one of the remaining published tables.
     * @param publishedTables published tables list
     * @param tablesToRemove tables list
     * @param dbConn publication database connection
     * @return Returns the name of the parent table if found or null
     * @throws RepException
     */
    @Override
    protected String dropTimeParentChildDependencyCheck(ArrayList<String> publishedTables, List<String> tablesToRemove, Connection dbConn) throws RepException
    {
        // The IN list holds the published tables that remain after removal. index counts only the
        // retained tables, so a comma goes before every entry but the first.
        StringBuffer commaSepTableNames = new StringBuffer();
        int index =0;
        Iterator it = publishedTables.iterator();
        while (it.hasNext())
        {
            String publishedTable = (String) it.next();
            if (!tablesToRemove.contains(publishedTable))
            {
                index++;
                if (index > 1)
                    commaSepTableNames.append(",");
                commaSepTableNames.append("'").append(publishedTable).append("'");
            }
        }
        //for postgreSQL databases
        StringBuffer parentTableQuery = new StringBuffer();
        // Same foreign-key query as parentChildDependencyCheck; here it finds the tables that the
        // remaining ones reference.
        parentTableQuery.append("SELECT f.table_schema || '.' || f.table_name as parent_table ")
                        .append("FROM information_schema.table_constraints p, ")
                        .append(" information_schema.constraint_table_usage f " )
                        .append("WHERE p.table_schema || '.' || p.table_name IN (")
                        .append(commaSepTableNames)
                        .append(")")
                        .append(" AND f.constraint_name=p.constraint_name ")
                        .append("AND f.table_schema = p.table_schema ")
                        .append("AND p.constraint_type = 'FOREIGN KEY'");

        Statement stmt = null;
        ResultSet rs = null;
        try
        {
            stmt = dbConn.createStatement();
            rs = stmt.executeQuery(parentTableQuery.toString());
            String parentTableName = null;
            while (rs.next())
            {
                // Returns the first referenced table that is also being removed, compared without
                // regard to case, because removing it would leave a published child without its
                // parent. Null means the removal breaks no dependency.
                parentTableName = rs.getString(1);
                Iterator tableIterator = tablesToRemove.iterator();
                while (tableIterator.hasNext())
                {
                    String tableToRemove = (String) tableIterator.next();
                    if (parentTableName.equalsIgnoreCase(tableToRemove))
                    {
                        return parentTableName;
                    }
                }
            }
            return null;
        }
        catch (SQLException sqle)
        {
            throw new RepException (sqle);
        }
        finally
        {
            EDBConnection.closeResultSet(rs);
            EDBConnection.closeStatement(stmt);
        }
    }
    
    /**
     * This method creates the packages that are required for replication
     * @param connection
     */
    @Override
    protected void createPackages(Connection connection, String ... versionPostfix) throws SQLException
    {
        // The PostgreSQL script is loaded from the classpath, and its @CONTROL_SCHEMA and
        // @VERSION_NUMBER placeholders are filled before it runs. The version literal is the one
        // checkPublicationPackageStatus compares installed versions with.
        String pkgScriptFile = "/scripts/postgres/rrep_postgresql.sql";
        String packageDDLScript = "";

        try
        {
            packageDDLScript = Utility.readFileContents(PGPublisherDAO.class.getResourceAsStream(pkgScriptFile));
            packageDDLScript = packageDDLScript.replaceAll("@CONTROL_SCHEMA",
                    "_edb_replicator_pub");
            packageDDLScript = packageDDLScript.replaceAll("@VERSION_NUMBER", "7.12.1");
        }
        catch(FileNotFoundException ex)
        {
            logger.severe(ex.getMessage());
        }
        catch(IOException ex)
        {
            logger.severe(ex.getMessage());
        }

        // If the script could not be read, the error was only logged and this runs with the empty
        // string. SQL errors from the script propagate to the caller.
        PublisherUtil.executeQuery(packageDDLScript,connection, true);
    }

    @Override
    protected boolean isPakageExist(Connection dbConn, String pkgName) throws SQLException, RepException
    {
        Statement st = null;
        ResultSet rs = null;
        StringBuffer query = new StringBuffer();
        // Counts functions in _edb_replicator_pub whose name is one of repPackageContents. The
        // loop closes the IN list after the last name, giving ('getpackageversionnumber', ...,
        // 'removecreatetxsetjob').
        query.append("select count(oid) from pg_proc where pronamespace = (select oid from pg_namespace where nspname = '")
             .append("_edb_replicator_pub")
             .append("') and proname in (");
           for(int i = 0; i < repPackageContents.length; i++)
            {
                if(i == repPackageContents.length -1)
                    query.append("'").append(repPackageContents[i]).append("')");
                else
                    query.append("'").append(repPackageContents[i]).append("',");
            }
        try
        {
            try
            {
                st = dbConn.createStatement();
                rs = st.executeQuery(query.toString());
                if (rs.next())
                {
                    // True only when the count equals the number of names, twelve. For example,
                    // eleven present gives false, and so does an extra overload of a listed
                    // function, because it adds a row.
                    if(rs.getInt(1) == repPackageContents.length)
                        return true;
                    else
                        return false;
                }
                return false;
            }
            catch (SQLException sqle)
            {
                // SQL errors become RepException with the publish_error key; the statement and
                // result set are closed either way.
                throw new RepException ("publisher.publish_error", new Object[]{sqle.getMessage()});
            }
        }
        finally
        {
            RREPConnection.closeResultSet(rs);
            RREPConnection.closeStatement(st);
        }
    }

    /**
     * The name sits inside a string literal, so the server parses it at run time as a possibly
     * schema-qualified name. For example, _edb_replicator_pub.rrep_tx_seq gives
     * NEXTVAL('_edb_replicator_pub.rrep_tx_seq'). A mixed-case name needs its double quotes inside
     * the literal.
     */
    @Override
    protected String getSequenceNextValConstruct(String sequenceName)
    {
        return "NEXTVAL('" + sequenceName + "')";
    }

    /**
     * Same quoting rule as NEXTVAL. CURRVAL works only after NEXTVAL has been called on the
     * sequence in the same session.
     */
    @Override
    protected String getSequenceCurrValConstruct(String sequenceName)
    {
        return "CURRVAL('" + sequenceName + "')";
    }

    /**
     * Delegates to the PostgreSQL variant in PublisherUtil. It adds this DAO's null-character
     * replacement and tab-escape settings and a fixed false flag after repGroup.
     */
    @Override
    protected String[] constructMTKCmdLineArgs(DATABASE_TYPE srcDBType,
                                                DATABASE_TYPE targetDBType,
                                                String srcDBUser, String targetDBUser,
                                                String mtkVerboseOption, String propFilePath, String commaSepSourceTable,
                                                String srcSchema, String mtkStatsFileName, String[] mtkOpt,
                                                String propColFilterFilePath, MIGRATION_TYPE migrationType, REPLICATION_GROUP repGroup, 
                                                boolean walMode, boolean addTableInPublicationContext,
                                                boolean ctrlSchemaContext, boolean isSrcDBEDBRedwoodMode,
                                                boolean isTargetDBEDBRedwoodMode, String customColumnMapping)
    {
        return PublisherUtil.constructMTKCmdLineArgsPG(srcDBType, targetDBType, targetDBUser,
                                               mtkVerboseOption, propFilePath, commaSepSourceTable, srcSchema,
                                               mtkStatsFileName, mtkOpt, propColFilterFilePath,
                                               isFlagReplaceNullChar(), getNullReplacementChar(),
                                               this.isEscapeTabDelimiter(),
                                               migrationType, repGroup, false, walMode, addTableInPublicationContext,
                                               ctrlSchemaContext, isSrcDBEDBRedwoodMode, isTargetDBEDBRedwoodMode,
                                               customColumnMapping);
    }

    /**
     * Servers below version 12 get WITH OIDS appended to the shadow table DDL; version 12 no
     * longer accepts that clause. For example, 11.9 appends it and 12.1 leaves the buffer
     * unchanged. The same buffer is modified and returned.
     */
    @Override
    protected StringBuffer applyDBMSChangesOnShadowTable (Connection connection, StringBuffer shadowTableQuery) throws SQLException
    {
        if(DBHandler.getProductVersion(connection) < 12.0f)
            shadowTableQuery.append(" WITH OIDS");
        return shadowTableQuery;
    }

    /**
     * Replaces every upper-case ROWID in the transaction-set log DDL with OID. The match is
     * case-sensitive and also hits ROWID inside longer words. The buffer is cleared and refilled,
     * so the caller's reference sees the change.
     */
    @Override
    protected StringBuffer applyDBMSChangesOnTxSetLogTable (StringBuffer shadowTableQuery)
    {
        String temp = shadowTableQuery.toString();
        temp = temp.replaceAll("ROWID", "OID");
        shadowTableQuery.setLength(0);
        return shadowTableQuery.append(temp);
    }

    /**
     * Removes replication objects from one publication database: the transaction-set job, the
     * publication and scheduler control schemas, and all or part of the subscription control
     * schema. Schemas are dropped only for the three PostgreSQL-family types checked below.
     */
    @Override
    protected void cleanupPubDBControlSchema(Long pubDBId) throws RepException
    {
        Connection conn = null;
        Statement stmt = null;
        try
        {
            try
            {
                conn = ConnectionManager.getInstance().getPublisherConnection(pubDBId).getConnection();
                // A null or closed connection is reported as ConnectionFailureException before
                // anything is removed.
                if (conn == null || conn.isClosed())
                {
                    RepException rex = new ConnectionFailureException("Target database connection failed");
                    throw rex;
                }
            }
            catch (SQLException sqlex)
            {
                RepException ex = new ConnectionFailureException(sqlex);
                throw ex;
            }
            // Used only to choose between partial and full removal of the subscription schema;
            // rows without a group are treated as SMR.
            REPLICATION_GROUP repGroup = REPLICATION_GROUP.SMR;
            // SMR replication group for default case
            DBConnInfo dbConnInfo = getPubDBConnInfo(pubDBId.longValue());
            if (dbConnInfo.getRepGroup() != null)
            {
                repGroup = REPLICATION_GROUP.getRepGroup(dbConnInfo.getRepGroup());
            }
            // Must run before the schemas are dropped. In database-schedule mode it calls a
            // procedure in the publication control schema, over a connection of its own.
            removeCreateTxSetJob(pubDBId);
            stmt = conn.createStatement();
            DATABASE_TYPE dbType = DATABASE_TYPE.getDatabaseType(dbConnInfo.getDbType());
            //remove packages
            if (dbType == DATABASE_TYPE.ENTERPRISEDB
                || dbType == DATABASE_TYPE.ENTERPRISEDB_PGMODE
                || dbType == DATABASE_TYPE.POSTGRESQL)
            {
                // Checked before any drop; the result chooses between dropping only the SMR
                // objects and dropping the whole subscription schema.
                boolean isTxSetHealthTableExist = PublisherUtil.isTableExistInSubCtrlSchema(conn,
                                                                "rrep_txset_health");
                // CASCADE removes every object in the schema. There is no IF EXISTS, so a missing
                // schema raises an error that stops the remaining steps and becomes RepException.
                stmt.executeUpdate("DROP SCHEMA " + "_edb_replicator_pub" + " CASCADE");
                stmt.executeUpdate("DROP SCHEMA " + "_edb_scheduler" + " CASCADE");
                if (isTxSetHealthTableExist && repGroup == REPLICATION_GROUP.SMR)
                {
                    List<String> schemaObjectList = new ArrayList<>();
                    // For SMR drop following tables and sequences alone from the sub database control schema.
                    // table "xdb_subscriptions" , "xdb_subscription_tables" having foreign key referance with
                    // table "xdb_tables", "xdb_sub_database". So drop it first then "xdb_tables", "xdb_sub_database"
                    schemaObjectList.add("xdb_subscription_tables");
                    schemaObjectList.add("xdb_subscriptions");
                    schemaObjectList.add("xdb_tables");
                    schemaObjectList.add("xdb_sub_database");
                    PublisherUtil.dropSchemaObjects(conn,
                                                    schemaObjectList,
                                                    RepConstants.SCHEMA_OBJECT_TYPE.TABLE,
                                                    dbType.getSubDBCtrlSchemaQualifier(),
                                                    publicationDBType);
                    // The same list is reused for the sequence drop.
                    schemaObjectList.clear();
                    schemaObjectList.add("rrep_common_seq");
                    PublisherUtil.dropSchemaObjects(conn,
                                                    schemaObjectList,
                                                    RepConstants.SCHEMA_OBJECT_TYPE.SEQUENCE,
                                                    dbType.getSubDBCtrlSchemaQualifier(),
                                                    publicationDBType);
                    // drop the trigger functions of the dropped tables too
                    dropTriggerFunction("_edb_replicator_sub.xdb_tables_trigger_tgfunc",
                            conn);
                    dropTriggerFunction("_edb_replicator_sub.xdb_subscriptions_trigger_tgfunc",
                            conn);
                    dropTriggerFunction("_edb_replicator_sub.xdb_subscription_tables_trigger_tgfunc",
                           conn);
                    dropTriggerFunction("_edb_replicator_sub.xdb_sub_database_trigger_tgfunc",
                           conn);
                }
                else
                {
                   // Without the health table, or for any group other than SMR, the whole
                   // subscription control schema is dropped.
                   stmt.executeUpdate("DROP SCHEMA " + "_edb_replicator_sub" + " CASCADE");
                }
            }
        }
        catch (SQLException sqle)
        {
            // Any SQL failure ends the cleanup at that step; the statement and connection are
            // closed in every case.
            throw new RepException("publisher.control_schema_cleanup_failed", new Object[]{sqle.getMessage()}, sqle);
        }
        finally
        {
            RREPConnection.closeStatement(stmt);
            RREPConnection.closeConnection(conn);
        }
    }

    /**
     * return the Publication Server Preference object{schedule type, recurrence time and day of week} for cleanup job
     * @param pubDBId
     * @return PublicationServerPreference cleanup job related information is stored in this object
     * @throws RepException
     */
    @Override
    public PublicationServerPreference getCleanupJobConfiguration(Long pubDBId) throws RepException
    {
        // Returns the schedule stored in the control database, or null when none is stored or
        // reading it fails.
        return getCleanupConfiguration(pubDBId);
    }

    /**
     * Tests the connection to the given database and, in WAL mode, the
     * logical replication connection through libpq
     */
    @Override
    public boolean testDBMSConnection(String host, String port, String db,
                                                                                                String user, String pw,
                                                                                                            boolean oraServiceNameFlag,
                                                                                                            String urlOptions,
                                                                                                            String changesetLogMode)
                                                                                    throws RepException
    {
        String password;
        IRREPConnection connHandler;
        try
        {
            // The password arrives encrypted and is decrypted before connecting; the plain text is
            // reused below for the libpq connection.
            password = DESDecrypter.getInstance(Utility.getPasswordEncryptionMethod()).decrypt(pw);
            connHandler = ConnectionManager.getInstance()
                            .getDBConnection(host,port,db,user,password,publicationDBType,oraServiceNameFlag, urlOptions, false);
            // Any failure up to here, including decryption, is logged as a warning and rethrown
            // unchanged.
            connHandler.validateConnection(false, 0);
        }
        catch (Exception re)
        {
            logger.log(Level.WARNING, "Publication database connection test failed.", re);
            throw re;
        }
        // Only WAL change-set mode needs extra checks: a server version of at least 9.4, a loaded
        // libpq wrapper, and a working replication connection. For example, a 9.3 server fails
        // with a registration error.
        if(changesetLogMode.equalsIgnoreCase(CHANGESET_LOG_MODE.WAL.getChar()))
        {
            try
            {
                float version = connHandler.getDBServerMajorMinorVersion();
                if(version < Float.parseFloat("9.4"))
                    throw new RepException("db_server_wal_mode_registration_error",
                                    new String[] {"The target database server version " + version +" does not support WAL logical decoding."});
            }
            catch(SQLException ex)
            {
                throw new RepException("db_server_wal_mode_registration_error",
                                    new String[] {"Failed to get database server version. " + ex.getMessage()});
            }
            // Flag from the base class, set when the native wrapper library has loaded; without it
            // no libpq call can be made.
            if(!LIBPQ_JNI_WRAPPER_LIB_LOADED)
            {
                throw new RepException("db_server_wal_mode_registration_error",
                                    new String[] {"The libpq JNI wrapper library is not available."});
            }

            // Setup connection for logical replication
            String [] keywords = {"dbname","host","port","user","password","replication"};
            // keywords and values are parallel arrays. replication=database asks for a logical
            // replication connection bound to the named database.
            String [] values = {db, host, port, user, password, "database"};
            List<String> keywordList = new ArrayList<String>();
            List<String> valueList = new ArrayList<String>();
            keywordList.addAll(Arrays.asList(keywords));
            valueList.addAll(Arrays.asList(values));
            // SSL is detected by the substring ssl=true in urlOptions. libpq then uses sslmode
            // verify-ca, which checks the server certificate against the root certificate, and any
            // certificate paths found in urlOptions are passed through.
            if (urlOptions.contains("ssl=true"))
            {
                keywordList.add("sslmode");
                valueList.add("verify-ca");
                Map <String, String> sslParametersMap = Utility.getSSLParametersKeyValue(urlOptions);
                if (sslParametersMap.containsKey("sslcert"))
                {
                    keywordList.add("sslcert");
                    valueList.add(sslParametersMap.get("sslcert"));
                }
                if (sslParametersMap.containsKey("sslrootcert"))
                {
                    keywordList.add("sslrootcert");
                    valueList.add(sslParametersMap.get("sslrootcert"));
                }
                if (sslParametersMap.containsKey("sslkey"))
                {
                    keywordList.add("sslkey");
                    // The key path is passed with its .pk8 ending replaced by .key, so a file with
                    // that name must exist next to the .pk8 file.
                    valueList.add(sslParametersMap.get("sslkey").replace(".pk8", ".key"));
                }
            }
            // The lists are converted in order, so keywords[i] still pairs with values[i], as
            // PQconnectdbParams requires.
            keywords = new String[keywordList.size()];
            values = new String[valueList.size()];
            keywords = keywordList.toArray(keywords);
            values = valueList.toArray(values);
            // Make a connection to the database
            TYPE_p_pg_conn conn = LPQProxy.getInstance().PQconnectdbParams(keywords, values, 0);
            // The error text is read before PQfinish because PQfinish frees the connection object
            // that owns the message.
            if(LPQProxy.getInstance().PQstatus(conn) != ConnStatusType.CONNECTION_OK)
            {
                String connErrorMessage = LPQProxy.getInstance().PQerrorMessage(conn);
                LPQProxy.getInstance().PQfinish(conn);
                throw new RepException("db_server_wal_mode_registration_error",
                                new String[] {connErrorMessage});
            }
            // Terminate the connection
            LPQProxy.getInstance().PQfinish(conn);
        }
        // Returns true or throws; it never returns false.
        return true;
    }
    
    /**
     * @param dbConn
     * @param selectQuery
     * @param rowLimit
     * @param pageNumber
     * @return table data
     * @throws SQLException
     * @throws RepException
     */
    @Override
    public Object[][] loadTableRepTxRows(Connection dbConn, String selectQuery, int rowLimit, int pageNumber) throws SQLException, RepException
    {
        // if pagenumber is zero the offset will be negative which will throw exception in postgreSQL
        if (pageNumber < 1)
        {
            pageNumber = 1;
        }
        // Offsets count whole pages. With a page size of 50, page 3 gives OFFSET 100 LIMIT 50 and
        // page 1 gives OFFSET 0, so LIMIT always equals the page size. rowLimit is passed on to
        // Utility separately.
        int startingRow = (pageNumber-1)*Utility.TOTAL_ROWS_PER_PAGE;
        int endingRow =  (pageNumber)*Utility.TOTAL_ROWS_PER_PAGE;
        StringBuilder query = new StringBuilder();
        query.append(selectQuery)
             .append(" OFFSET ")
             .append(startingRow)
             .append(" LIMIT ")
             .append(endingRow - startingRow);

        return Utility.loadTableRepTxRows(dbConn, query.toString(), rowLimit);
    }
    
    /**
     * @param pubDBId
     * @param cleanupPreference
     * @param repGroup
     * @return boolean
     * @throws RepException
     */
    @Override
    public boolean configureCleanupJob(Long pubDBId, PublicationServerPreference cleanupPreference,
                                                                                        REPLICATION_GROUP repGroup) throws RepException
    {
        // Read on every call, so changing PG_DB_SCHEDULE switches later calls between database
        // procedures and the in-process scheduler. A job created in one mode is not removed by
        // calls made in the other.
        boolean pgDBSchedule = Boolean.parseBoolean(ServerConf.getProperty(ServerConfProperty.PG_DB_SCHEDULE));

        if (pgDBSchedule)
        {
            Connection publicationHostDBconn = null;
            CallableStatement cstJobCleanup = null;
            // Cron schedules are supported only in scheduler mode; in database mode they are
            // refused before any connection is opened.
            if (cleanupPreference.getCronExpression() != null)
            {
                throw new RepException(Messages.getString("cron_expression_not_supported"));
            }
            try
            {
                // The procedure takes the schedule type name, the recurrence time and the day of
                // week, in that order.
                String queryJobCleanup = "{call "+ this.publicationDBType.getPubDBCtrlSchemaQualifier() +
                            this.publicationDBType.getPubDBCtrlPackageQualifier() + "configurecleanupjob(?,?,?)}";
                publicationHostDBconn = ConnectionManager.getInstance().getPublisherConnection(pubDBId,
                                                            this.publicationDBType).getConnection();
                cstJobCleanup = publicationHostDBconn.prepareCall(queryJobCleanup);
                cstJobCleanup.setString(1, cleanupPreference.getScheduleType().toString());
                cstJobCleanup.setInt(2, cleanupPreference.getTime() );
                cstJobCleanup.setInt(3, cleanupPreference.getDayOfWeek());
                cstJobCleanup.executeUpdate();

                // The stored letter is the first character of the lower-cased schedule type name:
                // for example, DAILY gives d, HOURLY gives h and WEEKDAY gives w. These are the
                // letters getCleanupConfiguration decodes. The cron expression is stored as null.
                saveCleanupConfiguration(pubDBId,cleanupPreference.getScheduleType().toString().toLowerCase().toCharArray()[0], cleanupPreference.getDayOfWeek(),
                                                                cleanupPreference.getTime(), null);
            }
            catch (Exception e)
            {
                // Every failure, including a RepException from saving the configuration, is
                // rewrapped as general.error carrying only the message.
                throw new RepException("general.error", new Object[]{e.getMessage()});
            }
            finally
            {
                RREPConnection.closeStatement(cstJobCleanup);
                RREPConnection.closeConnection(publicationHostDBconn);
            }
        }
        else
        {
            PubSchedulerManager scheduler = getScheduler();
            if(scheduler == null)
               throw new RepException("scheduler_not_initialized", null);

            int recurrenceTime = cleanupPreference.getTime();
            cleanupPreference.getRecurrenceDay();
            String cronExpression = cleanupPreference.getCronExpression();
            // The zero char remains when the schedule type matches no case below; then no job is
            // created, but a row with that value is still saved.
            char sch_type = 0;

            switch(cleanupPreference.getScheduleType())
            {
                case MINUTELY:
                   // Each schedule is keyed by the publication database id, the cleanup job type
                   // and repGroup, so removeCleanupJob must pass the same repGroup to find it.
                   scheduler.createMinutelySchedule(pubDBId.toString(), recurrenceTime, PubSchedulerJobType.cleanup, repGroup);
                   sch_type='m';
                break;
                case CRON_EXPRESSION:
                   scheduler.createCronSchedule(pubDBId.toString(), PubSchedulerJobType.cleanup, cronExpression, repGroup);
                   sch_type='c';
                break;
                case HOURLY:
                   scheduler.createHourlySchedule(pubDBId.toString(), recurrenceTime, PubSchedulerJobType.cleanup, repGroup);
                   sch_type='h';
                break;
                case DAILY:
                   scheduler.createDailySchedule(pubDBId.toString(), recurrenceTime, PubSchedulerJobType.cleanup, repGroup);
                   sch_type='d';
                break;
                case WEEKDAY:
                   scheduler.createWeeklySchedule(pubDBId.toString(), cleanupPreference.getDayOfWeek(), recurrenceTime,
                                                            PubSchedulerJobType.cleanup, repGroup);
                   sch_type='w';
                break;
            }
            // Persists the choice so getCleanupJobConfiguration can report it. cronExpression is
            // whatever the preference carries.
            saveCleanupConfiguration(pubDBId, sch_type, cleanupPreference.getDayOfWeek(), recurrenceTime, cronExpression);
        }
        // Returns true or throws.
        return true;
    }
    
    /**
     * @param pubDBID
     * @return boolean
     */
    @Override
    public boolean configureCreateTxSetJob(Long pubDBID) throws SQLException, RepException
    {
        // create default txset job
        boolean pgDBSchedule = Boolean.parseBoolean(ServerConf.getProperty(ServerConfProperty.PG_DB_SCHEDULE));

        // Database mode calls a procedure that takes no arguments; scheduler mode needs an
        // initialized scheduler and fails without one.
        if (pgDBSchedule)
        {
            Connection publicationHostDBconn = null;
            CallableStatement cstTxSet = null;
            String queryTxSet = "{call "+ this.publicationDBType.getPubDBCtrlSchemaQualifier() +
                               this.publicationDBType.getPubDBCtrlPackageQualifier() + "configurecreatetxsetjob()}";
            try
            {
                publicationHostDBconn = ConnectionManager.getInstance().getPublisherConnection(pubDBID,this.publicationDBType).getConnection();
                cstTxSet = publicationHostDBconn.prepareCall(queryTxSet);
                cstTxSet.executeUpdate();
            }
            catch (Exception e)
            {
                throw new RepException("general.error", new Object[]{e.getMessage()});
            }
            finally
            {
                RREPConnection.closeStatement(cstTxSet);
                RREPConnection.closeConnection(publicationHostDBconn);
            }

        }
        else
        {
            // create default txset job
            PubSchedulerManager scheduler = getScheduler();
            if(scheduler == null)
               throw new RepException("scheduler_not_initialized", null);

            // The job is keyed by the id text, the txSetJob type and REPLICATION_GROUP.BOTH;
            // removeCreateTxSetJob builds its job name from the same three values.
            scheduler.createHourlySchedule(pubDBID.toString(),
                                           1, //by default every hour
                                           PubSchedulerJobType.txSetJob, REPLICATION_GROUP.BOTH);
        }
        return true;
    }

    @Override
    public boolean removeCreateTxSetJob(Long pubDBID) throws SQLException, RepException
    {
        boolean pgDBSchedule = Boolean.parseBoolean(ServerConf.getProperty(ServerConfProperty.PG_DB_SCHEDULE));
        // Database mode removes the job through a procedure in the publication control schema, so
        // it must run while that schema still exists, as cleanupPubDBControlSchema arranges.
        if (pgDBSchedule)
        {
            Connection publicationHostDBconn = null;
            CallableStatement cstTxSet= null;
            String queryTxSet = "{call "+ this.publicationDBType.getPubDBCtrlSchemaQualifier()+
                                this.publicationDBType.getPubDBCtrlPackageQualifier() + "removecreatetxsetjob()}";
            try
            {
                publicationHostDBconn = ConnectionManager.getInstance().getPublisherConnection(pubDBID,this.publicationDBType).getConnection();
                cstTxSet = publicationHostDBconn.prepareCall(queryTxSet);
                cstTxSet.executeUpdate();
            }
            catch (Exception e)
            {
                throw new RepException("general.error", new Object[]{e.getMessage()});
            }
            finally
            {
                RREPConnection.closeStatement(cstTxSet);
                RREPConnection.closeConnection(publicationHostDBconn);
            }

        }
        else
        {
            // remove default txset job
            PubSchedulerManager scheduler = getScheduler();

            if (scheduler != null)
            {
                // Builds the job name from the same triple used when the job was created.
                scheduler.deleteJob(scheduler.getJobName(pubDBID.toString(), PubSchedulerJobType.txSetJob, REPLICATION_GROUP.BOTH));
            }
            else
            {
                // a missing scheduler is only acceptable for the management server database
                String mgmtDBId = "";
                try
                {
                    mgmtDBId = loadControlDBId();
                }
                catch(SQLException ex)
                {
                    throw new RepException(ex);
                }
                // Without a scheduler, removal is allowed only for the management server's own
                // database. The ids are compared as text: for example, pubDBID 5 must equal the
                // loaded id "5". Any other id raises scheduler_not_initialized.
                if(!String.valueOf(pubDBID).equalsIgnoreCase(mgmtDBId))
                    throw new RepException("scheduler_not_initialized", null);
            }
        }
    return true;
    }
    
     /**
     * @param pubDBId
     * @param repGroup
     * @return boolean
     * @throws RepException
     */
    @Override
    public boolean removeCleanupJob(Long pubDBId,
                                    REPLICATION_GROUP repGroup) throws RepException
    {
        boolean pgDBSchedule = Boolean.parseBoolean(ServerConf.getProperty(ServerConfProperty.PG_DB_SCHEDULE));
        // Database mode calls the removal procedure and then deletes the stored configuration; any
        // failure is rewrapped as general.error.
        if (pgDBSchedule)
        {
            Connection publicationHostDBconn = null;
            CallableStatement cstJobCleanup = null;
            String queryJobCleanup = "{call "+ this.publicationDBType.getPubDBCtrlSchemaQualifier() +
                                                this.publicationDBType.getPubDBCtrlPackageQualifier() + "removecleanupjob()}";
            try
            {
                publicationHostDBconn = ConnectionManager.getInstance().getPublisherConnection(pubDBId).getConnection();
                cstJobCleanup = publicationHostDBconn.prepareCall(queryJobCleanup);
                cstJobCleanup.executeUpdate();
                deleteCleanupConfiguration(pubDBId);
            }
            catch (Exception e)
            {
                throw new RepException("general.error", new Object[]{e.getMessage()});
            }
            finally
            {
                RREPConnection.closeStatement(cstJobCleanup);
                RREPConnection.closeConnection(publicationHostDBconn);
            }

        }
        else
        {
            PubSchedulerManager scheduler = getScheduler();
            if (scheduler != null)
            {
                // The job name includes repGroup, which must match the group the job was
                // configured with, or a different job name is looked up.
                scheduler.deleteJob(scheduler.getJobName(pubDBId.toString(), PubSchedulerJobType.cleanup, repGroup));
                deleteCleanupConfiguration(pubDBId);
            }
            else
            {
                // a missing scheduler is only acceptable for the management server database
                String mgmtDBId = "";
                try
                {
                    mgmtDBId = loadControlDBId();
                }
                catch(SQLException ex)
                {
                    throw new RepException(ex);
                }
                // Same rule as in removeCreateTxSetJob: only the management server database may
                // have no scheduler.
                if(!String.valueOf(pubDBId).equalsIgnoreCase(mgmtDBId))
                    throw new RepException("scheduler_not_initialized", null);
            }

        }
        return true;
    }

    @Override
    protected boolean isCtrlSchemaInPubDBEmpty(Connection pubDBConn) throws SQLException
    {
       // relkind S marks sequences and r marks ordinary tables. The result is true only when none
       // of the eight objects exists. checkObjectInPubDB searches every non-system schema, so a
       // same-named object elsewhere also counts. A partly built schema makes both this method and
       // isCtrlSchemaInPubDBComplete return false.
       return (!checkObjectInPubDB(pubDBConn, "S", "rrep_common_seq")
          && !checkObjectInPubDB(pubDBConn, "S", "rrep_tx_seq")
          && !checkObjectInPubDB(pubDBConn, "S", "rrep_txset_seq")
          && !checkObjectInPubDB(pubDBConn, "r", "rrep_lock")
          && !checkObjectInPubDB(pubDBConn,"r","rrep_publication_tables")
          && !checkObjectInPubDB(pubDBConn,"r","rrep_tables")
          && !checkObjectInPubDB(pubDBConn,"r","rrep_txset_log")
          && !checkObjectInPubDB(pubDBConn,"r","rrep_txset"));
    }

    @Override
    protected boolean isCtrlSchemaInPubDBComplete(Connection pubDBConn) throws SQLException
    {
       // True only when all eight objects exist; evaluation stops at the first missing one.
       return (checkObjectInPubDB(pubDBConn, "S", "rrep_common_seq")
            && checkObjectInPubDB(pubDBConn, "S", "rrep_tx_seq")
            && checkObjectInPubDB(pubDBConn, "S", "rrep_txset_seq")
            && checkObjectInPubDB(pubDBConn, "r", "rrep_lock")
            && checkObjectInPubDB(pubDBConn,"r","rrep_publication_tables")
            && checkObjectInPubDB(pubDBConn,"r","rrep_tables")
            && checkObjectInPubDB(pubDBConn,"r","rrep_txset_log")
            && checkObjectInPubDB(pubDBConn,"r","rrep_txset"));
    }

    @Override
    protected boolean isReplicationControlSchemaInitialized(Connection repControlDBConn) throws SQLException
    {
       // Looks for a table named xdb_pub_database in any non-system schema.
       return checkObjectInPubDB(repControlDBConn, "r", "xdb_pub_database");
    }

        
    /**
     *
     * @param pubDBConn
     */
    @Override
    protected void removeCtrlSchemaInPubDB(Connection pubDBConn)
    {
        // Failures are logged and swallowed, so callers continue even when the schema could not be
        // dropped.
        try
        {
            /* drop control schema from target/publication database */
            PublisherUtil.executeQuery("DROP SCHEMA "+ "_edb_replicator_pub" + " CASCADE", pubDBConn, true);
        }
        catch (SQLException ex)
        {
            logger.severe(ex.getMessage());
        }       
    }
    
    /**
     * Materialized views are not loaded for this database type
     */
    @Override
    protected void loadSchemaMViewList(Connection conn, String schemaName, ArrayList<String> mviewList) throws RepException
    {
    }
    
    /**
     *
     * @param conn
     * @param objType
     * @param objName name of object to be checked
     * @return true if object with given type exists else false
     * @throws SQLException
     */
    @Override
    protected boolean checkObjectInPubDB(Connection conn, String objType, String objName) throws SQLException
    {
       // remove double quotes for case sensitive object name
       objName = Utility.removeEnclosingQuotes(objName);
       String sql = "";
       Statement st = null;
       ResultSet rs = null;

       // for triggers use pg_trigger instead of pg_class because triggers are entires in 
       // pg_triggers and not in _class relation.
       if (objType.equalsIgnoreCase("TRIGGER"))
       {
          // Trigger names are searched across every table in the database, so a same-named trigger
          // on another table also returns true. Single quotes in the name are doubled to keep it a
          // string literal.
          sql = "select tgname from pg_trigger where tgname = '"+ String.valueOf(objName).replace("'", "''") + "'";
       }
       else
       {
              // objType is the relkind letter, such as S for sequences or r for tables. The name
              // must match the stored name exactly, so after quote removal an unquoted name must
              // already be lower case to be found.
              sql ="select relname FROM pg_class pc, pg_namespace ns where  pc.relname ='"+String.valueOf(objName).replace("'", "''")+"' and relkind = '"+objType+"'"
                              + " and pc.relnamespace=ns.oid and  lower(ns.nspname) not in ('pg_catalog', "
                              + "'information_schema',"
                              + "'pg_toast','pg_temp_1','pg_toast_temp_1')";
       }      

       try
       {
          st = conn.createStatement();
          rs = st.executeQuery(sql);
          // True on the first matching row in any schema outside the listed system ones.
          return (rs.next());
       }
       finally
       {
          RREPConnection.closeResultSet(rs);
          RREPConnection.closeStatement(st);
       }
    }

    //----------------------------------------------------------------------
    //  Methods for managing cleanup  jobs (for internal scheduler or pgagent)
    //----------------------------------------------------------------------

    /**
     * this method saves cleanup job related configuration (like schedule type, recurrence day and time) in control table (xdb_cleanup_conf)
     * this method will be called each time when user creates or update cleanup job
     * @param pubDBId
     * @param sch_type
     * @param recurrenceDay
     * @param recurrenceTime
     * @param cronExpression
     * @throws RepException
     */
    protected void saveCleanupConfiguration(Long pubDBId, char sch_type,int recurrenceDay, int recurrenceTime, String cronExpression) throws RepException
    {
        Connection conn = null;
        PreparedStatement ps = null;
        try
        {
            // Uses the control database connection, not a publication one, and closes it in the
            // finally block.
            conn = ConnectionManager.getInstance().getControlDBConnection().getConnection();
            String pubCtrlSchema = ConnectionManager.getInstance().getCtrlDBType().getPubDBCtrlSchemaQualifier();

            // A prior read in a separate call chooses between insert and update.
            // getCleanupConfiguration also returns null when reading fails, which leads to the
            // insert path.
            if (getCleanupConfiguration(pubDBId) == null)
            {
                // The control database type supplies the qualifier, so the table is addressed
                // inside that database's publication control schema.
                String query = PGPublisherDAO.CLEANUP_INSERT_QUERY.replaceAll("@CONTROL_SCHEMA", pubCtrlSchema);
                ps = conn.prepareStatement(query);
                ps.setLong(1, pubDBId);
                ps.setString(2, String.valueOf(sch_type));             
                ps.setInt(3, recurrenceDay);
                ps.setInt(4, recurrenceTime);
                ps.setString(5, cronExpression);
                ps.executeUpdate();
            }
            else
            {
                // The update binds in the order of CLEANUP_UPDATE_QUERY, which differs from the
                // insert.
                String query = PGPublisherDAO.CLEANUP_UPDATE_QUERY.replaceAll("@CONTROL_SCHEMA", pubCtrlSchema);
                ps = conn.prepareStatement(query);
                ps.setString(1, String.valueOf(sch_type));
                ps.setInt(2, recurrenceTime);
                ps.setString(3, cronExpression);
                ps.setInt(4, recurrenceDay);
                ps.setLong(5, pubDBId);
                ps.executeUpdate();
            }
        }
        catch (SQLException sqe)
        {
            logger.log(Level.SEVERE, "Unable to store cleanup preferences.", sqe);
            // Failures are logged with their stack trace and rethrown as general.error.
            throw new RepException("general.error", new Object[]{sqe.getMessage()});
        }
        finally
        {
            RREPConnection.closeStatement(ps);
            RREPConnection.closeConnection(conn);
        }
    }

    /**
     * returns the stored cleanup job configuration of the given publication database
     * @return Scheduling options {schedule type, recurrence time, day of week and cron expression} for cleanup job,
     * or null if none is stored or it cannot be read
     */
    private PublicationServerPreference getCleanupConfiguration(Long pubDBId)
    {
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        try
        {
            conn = ConnectionManager.getInstance().getControlDBConnection().getConnection();
            String pubCtrlSchema = ConnectionManager.getInstance().getCtrlDBType().getPubDBCtrlSchemaQualifier();
            String query = PGPublisherDAO.CLEANUP_SELECT_QUERY.replaceAll("@CONTROL_SCHEMA", pubCtrlSchema);
            ps = conn.prepareStatement(query);
            ps.setLong(1, pubDBId);
            rs = ps.executeQuery();
            // No stored row means no cleanup schedule was saved for this id.
            if (!rs.next())
                return null;
            String schType = rs.getString("sch_type");
            int recDay = rs.getInt("rec_day");
            int time = rs.getInt("rec_time");
            String cronExpression = rs.getString("cron_expr");
            JOB_CLEANUP job = null;
            // Decodes the letters written by configureCleanupJob, without regard to case. An
            // unrecognised letter, such as the zero char, leaves job null, and null is passed on.
            if(schType.equalsIgnoreCase("m"))
                job= RepConstants.JOB_CLEANUP.MINUTELY;
            else if (schType.equalsIgnoreCase("c"))
                job= JOB_CLEANUP.CRON_EXPRESSION;
            else if(schType.equalsIgnoreCase("h"))
                job= RepConstants.JOB_CLEANUP.HOURLY;            
            else if(schType.equalsIgnoreCase("w"))
                job= RepConstants.JOB_CLEANUP.WEEKDAY;
            else if(schType.equalsIgnoreCase("d"))
                job= RepConstants.JOB_CLEANUP.DAILY;
            // The stored day number is converted through PublicationServerPreference.getDayOfWeek;
            // NULL day or time columns read as 0.
            return new PublicationServerPreference(job, PublicationServerPreference.getDayOfWeek(recDay), time, cronExpression);
        }
        catch (SQLException e)
        {
            logger.log(Level.SEVERE, "Unable to get cleanup preferences.", e);
        } 
        catch (RepException e)
        {
            logger.log(Level.SEVERE, "Unable to get cleanup preferences.", e);
        }
        finally
        {
            RREPConnection.closeResultSet(rs);
            RREPConnection.closeStatement(ps);
            RREPConnection.closeConnection(conn);
        }
        // Reached only after a logged SQL or RepException; read failures are never thrown to the
        // caller.
        return null;
    }

    /**
     * method to delete cleanup configuration (i.e scheduling option such as run daily at 2.00 pm) from pubDBId
     * @param pubDBId
     * @throws RepException
     */
    private void deleteCleanupConfiguration(Long pubDBId) throws RepException
    {
        Connection conn = null;
        PreparedStatement ps = null;
        try
        {
            // Deletes only when a row is found, so removing a job that never had a saved
            // configuration is not an error; a read failure also counts as no row.
            if (getCleanupConfiguration(pubDBId) != null)
            {
                conn = ConnectionManager.getInstance().getControlDBConnection().getConnection();
                String pubCtrlSchema = ConnectionManager.getInstance().getCtrlDBType().getPubDBCtrlSchemaQualifier();
                String query = PGPublisherDAO.CLEANUP_DELETE_QUERY.replaceAll("@CONTROL_SCHEMA", pubCtrlSchema);
                ps = conn.prepareStatement(query);
                ps.setLong(1, pubDBId);
                ps.executeUpdate();
            }
        }
        catch (SQLException sqe)
        {
            logger.log(Level.SEVERE, "Unable to delete cleanup preferences.", sqe);
            throw new RepException("general.error", new Object[]{sqe.getMessage()});
        }
        finally
        {
            RREPConnection.closeStatement(ps);
            RREPConnection.closeConnection(conn);
        }
    }

    /**
     * Checks if the trigger is already available in the source DB or not
     * @param pubDBConn publication database connection
     * @param triggerName name of the trigger
     * @return true if already present else false
     * @throws SQLException
     */
   @Override
   protected boolean containsTrigger(Connection pubDBConn, String triggerName) throws SQLException
   {
      // Delegates to the TRIGGER branch of checkObjectInPubDB, which matches the name on any table
      // in the database.
      return checkObjectInPubDB(pubDBConn, "TRIGGER", triggerName);
   }

    /**
     *
     * @param conn
     * @param table
     * @throws RepException
     */
    @Override
    protected void createTableTruncateEventTrigger(Connection conn, ITable table, REPLICATION_GROUP repGroup,
                                                                      boolean acquireExclusiveLock) throws RepException
    {
        String postTruncateTriggerName = table.getTruncateTriggerName();
        
        // Without FOR EACH ROW the trigger is statement-level, the only level PostgreSQL allows
        // for TRUNCATE. It calls capturetruncateevent from the publication control schema, which
        // must exist before this runs.
        StringBuilder postTruncateTrigger = new StringBuilder("CREATE TRIGGER ");
        postTruncateTrigger.append(postTruncateTriggerName)
                .append("\n")
                .append(" AFTER TRUNCATE ON ")
                .append(table.getFullName())
                .append("\n")
                .append(" EXECUTE PROCEDURE ")
                .append(this.pubDBCtrlSchemaQualifier)
                .append("capturetruncateevent")
                .append("();\n");

        try
        {
            // createTableLogTriggerFunction executes any statement text, so it is reused here for
            // the CREATE TRIGGER; the trigger is created enabled.
            createTableLogTriggerFunction(postTruncateTrigger.toString(), conn);
        }
        catch (SQLException ex)
        {
            throw new RepException("publisher.truncate_trigger_creation_failed",
                    new Object[]{table.getFullName(), "\nReason:\n" + ex.getMessage()});
        }
    }

    /**
     * This method creates the triggers for the shadow table (DML table) created corresponding
     * to the source table 
     * @param t ITable
     * @param connection source database connection
     * @throws RepException
     */
    @Override
    protected void createShadowTableTriggers(ITable t, Connection connection, REPLICATION_GROUP repGroup,
                                                                      boolean acquireExclusiveLock, String txSequenceName) throws RepException
    {
        // isPGEDBPubDB holds for the three PostgreSQL-family types. Whenever it or isMMR is true,
        // the update function uses the column-difference body built below; the plain body is used
        // only when both are false.
        boolean isMMR = repGroup == REPLICATION_GROUP.MMR;
        boolean isPGEDBPubDB = this.publicationDBType == RepConstants.DATABASE_TYPE.POSTGRESQL ||
                               this.publicationDBType == RepConstants.DATABASE_TYPE.ENTERPRISEDB ||
                               this.publicationDBType == RepConstants.DATABASE_TYPE.ENTERPRISEDB_PGMODE;
        StringBuilder updateMMRTrigger = new StringBuilder();
        String [] colNames = {};
        String [] colTypes = {};
        List<String> colNameList = new ArrayList<>();
        List<String> colTypeList = new ArrayList<>();
        boolean isDistinctCompatible = true;
        // If either the table or its schema is case sensitive, function and trigger names are
        // quoted throughout.
        boolean isTableSchemaNameCaseSensitive = t.isCaseSensitive() || t.isSchemaNameCaseSensitive();

        // Large object, CLOB and LONG columns are left out of every generated column list.
        // colNames and colTypes are filled together, so the same index always refers to the same
        // column.
        for(Column col: t.getColumns())
        {
            // large object column does not support distinct and compare operators
            if (!col.isLargeObject() && !col.isClob() && !col.isLong())
            {
               colNameList.add(col.getName());
               colTypeList.add(col.getExDataType());
            }
        }
        colNames = colNameList.toArray(colNames);
        colTypes = colTypeList.toArray(colTypes);

        // set primary key array as used in the query
        Collection<String> primColsList = t.getIdentityKeys();
        // Identity key columns act as the key in delete rows and in the old-key part of update
        // rows.
        String[] primCols = primColsList.toArray(new String[0]);
        String tableName =  t.getFullName();

        // For columns {id, qty} and key {id}, these give NEW.id, NEW.qty and OLD.id.
        String colNameSeqPrefixNewRow = getColumnNameSequence(colNames, "NEW.", t, false);
        String primColNameSeqPrefixOldRow = getColumnNameSequence(primCols, "OLD.", t, false);

        // construct a commented text block describing the trigger for all the triggers
        String currentDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z").format(Calendar.getInstance().getTime());

        // A timestamped banner placed in front of each generated function's source.
        StringBuffer triggerHeaderComment = new StringBuffer();
        triggerHeaderComment.append("--------------------------------------------------------\n")
                    .append("--  GENERATED BY EnterpriseDB Replicator\n")
                    .append("--  ")
                    .append(currentDateTime)
                    .append(" \n")
                    .append("--  DON'T MAKE CHANGES IN THE CODE.\n")
                    .append("--------------------------------------------------------\n\n");

        StringBuffer shadowTableQuery = new StringBuffer();

        // Common insert prefix ending at the sequence value; each function appends its operation
        // letter and values. A child partition writes to its parent's shadow table, so all
        // partitions share one.
        shadowTableQuery.append(" INSERT INTO ")
            .append(this.pubDBCtrlSchemaQualifier)
            .append(t.isChildPartitionTable() ? t.getParentPartitionTable().getShadowTableName() : t.getShadowTableName())
            .append(" \n (")
            .append("rrep_sync_id")
            .append(", ")
            .append("rrep_operation_type")
            .append(", ")
            .append(getColumnNameSequence(colNames, "", t, false))
            .append(") \n VALUES (")
            .append(getSequenceNextValConstruct(txSequenceName));

         if ((isMMR || isPGEDBPubDB) )
      {
         // Update body. The row holds the new key columns, their prefixed copies with the old key,
         // and for each non-key column a pair of new and rrep_old_ values. For a table (id key,
         // name, qty) where only qty changes from 1 to 2, the row gets id, old id, NULL, NULL, 2,
         // 1, so unchanged columns are stored as NULL.
         updateMMRTrigger.append("BEGIN\n")
            .append(" INSERT INTO ").append(this.pubDBCtrlSchemaQualifier)
            .append(t.isChildPartitionTable() ? t.getParentPartitionTable().getShadowTableName() : t.getShadowTableName()).append("\n (")
            .append("rrep_sync_id")
            .append(",")
            .append("rrep_operation_type")
            .append(",")
            .append(getColumnNameSequence(primCols, "", t, false))
            .append(",")
            .append(getColumnNameSequence(primCols, RepConstants.PRIMARY_KEY_PREFIX, t, false));
            // Key membership uses exact name comparison against the identity key list.
            for(int i = 0; i < colNames.length; i++)
            {
               if (!primColsList.contains(colNames[i]))
               {
                  String referencedColName = isProcLanguageKeyword(colNames[i]) ? "\"" + colNames[i] + "\"" : colNames[i];
                  updateMMRTrigger.append(",")
                     .append(referencedColName)
                     .append(",")
                     .append(Column.getPrefixedName("rrep_old_", colNames[i], t));
               }
            }
            updateMMRTrigger.append(")\n SELECT ")
            .append(getSequenceNextValConstruct(txSequenceName))
            .append(",'U',")
            .append(getColumnNameSequence(primCols, "NEW.", t, false))
            .append(",")
            .append(getColumnNameSequence(primCols, "OLD.", t, false));
            for(int i = 0; i < colNames.length; i++)
            {
               if (!primColsList.contains(colNames[i]))
               {
                  String typeCast = "";
                  // For types listed in isDistinctCompatibleDataType, both sides are cast to text
                  // before comparing. Any such column also clears isDistinctCompatible for the
                  // whole table, which later drops the WHEN clause from the UPDATE trigger.
                  if(!isDistinctCompatibleDataType(colTypes[i]))
                  {
                     typeCast = "::TEXT";
                     isDistinctCompatible = false;
                  }
                  String referencedColName = isProcLanguageKeyword(colNames[i]) ? "\"" + colNames[i] + "\"" : colNames[i];
                  updateMMRTrigger.append(",\n CASE WHEN (NEW.")
                    .append(referencedColName)
                    .append(typeCast)
                    .append(" IS DISTINCT FROM OLD.")
                    .append(referencedColName)
                    .append(typeCast)
                    .append(") THEN NEW.")
                    .append(referencedColName)
                    .append(" END")
                    .append(",\n CASE WHEN (NEW.")
                    .append(referencedColName)
                    .append(typeCast)
                    .append(" IS DISTINCT FROM OLD.")
                    .append(referencedColName)
                    .append(typeCast)
                    .append(") THEN OLD.")
                    .append(referencedColName)
                    .append(" END");
               }
            }
            // PostgreSQL ignores the return value of an AFTER row trigger, so RETURN NEW only
            // satisfies PL/pgSQL's need for a RETURN.
            updateMMRTrigger.append(";\n RETURN NEW;\n"); 
            updateMMRTrigger.append("END;\n");
      }
        StringBuffer updateTrigShadowTableQuery = new StringBuffer();
        // Used only by the plain update body: all captured columns with NEW values, followed by
        // the prefixed key columns with OLD values.
        updateTrigShadowTableQuery.append(" INSERT INTO ")
            .append(this.pubDBCtrlSchemaQualifier)
            .append(t.isChildPartitionTable() ? t.getParentPartitionTable().getShadowTableName() : t.getShadowTableName())
            .append(" \n (")
            .append("rrep_sync_id")
            .append(", ")
            .append("rrep_operation_type")
            .append(", ")
            .append(getColumnNameSequence(colNames, "", t, false))
            .append(", ")
            .append(getColumnNameSequence(primCols, RepConstants.PRIMARY_KEY_PREFIX, t, false))
            .append(") \n VALUES (")
            .append(getSequenceNextValConstruct(txSequenceName));

        StringBuffer delTriggerShadowTableQuery = new StringBuffer();
        // Delete rows record only the key columns, filled from OLD.
        delTriggerShadowTableQuery.append(" INSERT INTO ")
            .append(this.pubDBCtrlSchemaQualifier)
            .append(t.isChildPartitionTable() ? t.getParentPartitionTable().getShadowTableName() : t.getShadowTableName())
            .append(" \n (")
            .append("rrep_sync_id")
            .append(", ")
            .append("rrep_operation_type")
            .append(", ")
            .append(getColumnNameSequence(primCols, "", t, false))
            .append(") \n VALUES (")
            .append(getSequenceNextValConstruct(txSequenceName));

        // create insert trigger
        String piTriggerName = t.getInsertTriggerName();
        // A function is named after its trigger plus _tgfunc, in the table's schema. For a
        // case-sensitive table, the trigger name's own quotes are removed and the whole function
        // name is quoted, so "Ins" becomes "Ins_tgfunc"(). The unquoted name stays in
        // piTriggerName and is quoted again when the trigger is created.
        StringBuffer insTriggerQuery = new StringBuffer();
        insTriggerQuery.append(triggerHeaderComment.toString())
                    .append(" CREATE FUNCTION ")
                    .append(t.getSchemaName())
                    .append(".");
        if (isTableSchemaNameCaseSensitive)
        {
            piTriggerName = Utility.removeEnclosingQuotes(piTriggerName);
            insTriggerQuery.append("\"")
                    .append(piTriggerName)
                    .append("_tgfunc")
                    .append("\"")
                    .append("()")
                    .append(" \n");
        }
        else
        {
            insTriggerQuery.append(piTriggerName)
                    .append("_tgfunc()")
                    .append(" \n");
        }
        // The insert body records the NEW values with operation I.
        insTriggerQuery.append(" RETURNS TRIGGER as $$ ")
                       .append(" \n")
                       .append("BEGIN \n")
                       .append(shadowTableQuery.toString())
                       .append(", 'I', ")
                       .append(colNameSeqPrefixNewRow)
                       .append(");\n")
                       .append(" RETURN NEW; ")
                       .append(" \nEND; \n")
                       .append("$$ LANGUAGE PLPGSQL;");

        // create update trigger
        String puTriggerName = t.getUpdateTriggerName();
        StringBuffer updTriggerQuery = new StringBuffer();
        updTriggerQuery.append(triggerHeaderComment.toString())
                .append(" CREATE FUNCTION ")
                .append(t.getSchemaName())
                .append(".");

        if (isTableSchemaNameCaseSensitive)
        {
            puTriggerName = Utility.removeEnclosingQuotes(puTriggerName);
            updTriggerQuery.append("\"")
                    .append(puTriggerName)
                    .append("_tgfunc")
                    .append("\"")
                    .append("()")
                    .append(" \n");
        }
        else
        {
            updTriggerQuery.append(puTriggerName)
                .append("_tgfunc()")
                .append(" \n");
        }

        updTriggerQuery.append(" RETURNS TRIGGER as $$ ")
                .append(" \n");
        // Chooses between the column-difference body and the plain body, as decided by the two
        // flags.
        if (isMMR || isPGEDBPubDB) 
        {
            updTriggerQuery.append(updateMMRTrigger.toString());
        }
        else
        {
            updTriggerQuery.append("BEGIN \n")
                    .append(updateTrigShadowTableQuery.toString())
                    .append(", 'U',")
                    .append(colNameSeqPrefixNewRow)
                    .append(", ")
                    .append(primColNameSeqPrefixOldRow)
                    .append("); ")
                    .append(" RETURN NEW; ")
                    .append(" \nEND; ");
        }
        updTriggerQuery.append("$$ LANGUAGE PLPGSQL;");

        // create delete trigger
        String pdTriggerName = t.getDeleteTriggerName();
        StringBuffer delTriggerQuery = new StringBuffer();
        delTriggerQuery.append(triggerHeaderComment.toString())
                .append(" CREATE FUNCTION ")
                .append(t.getSchemaName()).append(".");

        if (isTableSchemaNameCaseSensitive)
        {
            pdTriggerName = Utility.removeEnclosingQuotes(pdTriggerName);
            delTriggerQuery.append("\"")
                    .append(pdTriggerName)
                    .append("_tgfunc")
                    .append("\"")
                    .append("()")
                    .append(" \n");
        }
        else
        {
            delTriggerQuery.append(pdTriggerName)
                    .append("_tgfunc()")
            .append(" \n");
        }

        // The delete body records the OLD key values with operation D and returns OLD.
        delTriggerQuery.append(" RETURNS TRIGGER as $$ ")
                       .append(" \n")
                       .append("BEGIN \n")
                       .append(delTriggerShadowTableQuery.toString())
                       .append(", 'D', ")
                       .append(primColNameSeqPrefixOldRow)
                       .append(");\n")
                       .append(" RETURN OLD; ")
                       .append(" \nEND; \n")
                       .append("$$ LANGUAGE PLPGSQL;");

        // master trigger variables for stats
        String piMasterTriggerName = null;
        StringBuilder piMasterTriggerQuery = null;
        String puMasterTriggerName = null;
        StringBuilder puMasterTriggerQuery = null;
        // replica trigger variables for stats
        String piReplicaTriggerName = null;
        StringBuilder piReplicaTriggerQuery = null;
        String puReplicaTriggerName = null;
        StringBuilder puReplicaTriggerQuery = null;
        // Performance stats functions exist only for MMR with stats enabled. The master functions
        // assign NEW.mmr_txn_id and NEW.mmr_txn_time, so they must run as BEFORE triggers on a
        // table that has those columns. The replica functions log the time elapsed since the
        // stored mmr_txn_time.
        if (isMMR && PublisherDAO.isEnablePerformanceStats())
        {
          /* Master side trigger creation */
          // create pre insert master trigger
          piMasterTriggerName = t.getPreInsertMasterTriggerName();
          piMasterTriggerQuery  = new StringBuilder();
          piMasterTriggerQuery.append(triggerHeaderComment.toString()).
                append("-- record INSERT txn on the originating master node for use in performance stats, txn_type of 0\n").
                append("-- corresponds to INSERT txn\n").
                append("CREATE FUNCTION  ").
                append( t.getSchemaName()).
                append( ".").
                append(piMasterTriggerName).
                append("_tgfunc()").
                append(" \n").
                append(" RETURNS TRIGGER AS $$ ").
                append(" \n").
                append("DECLARE \n").
                append(" v_txnid int;\n").
                append("BEGIN \n").
                append(" v_txnid := ").
                append(getSequenceNextValConstruct(pubDBCtrlSchemaQualifier+  "mmr_txid_seq")).
                append(";\n").
                append( " new.mmr_txn_id := v_txnid;\n").
                append(" new.mmr_txn_time := now();\n").
                append(" INSERT INTO ").
                append(pubDBCtrlSchemaQualifier).
                append("mmr_transaction_history(txn_id,txn_type,txn_time,master_hn) ").
                append(" VALUES(v_txnid,0,now(),pg_gethostname());\n").
                append(" RETURN NEW;\n").
                append("END;\n").
                append("$$ LANGUAGE PLPGSQL;");
          // create pre update master trigger
          puMasterTriggerName = t.getPreUpdateMasterTriggerName();
          puMasterTriggerQuery  = new StringBuilder();
          puMasterTriggerQuery.append(triggerHeaderComment.toString()).
                append("-- record UPDATE txn on the originating master node for use in performance stats, txn_type of 1\n").
                append("-- corresponds to UPDATE txn\n").
                append("CREATE FUNCTION  ").
                append( t.getSchemaName()).
                append( ".").
                append(puMasterTriggerName).
                append("_tgfunc()").
                append(" \n").
                append(" RETURNS TRIGGER AS $$ ").
                append(" \n").
                append("DECLARE \n").
                append(" v_txnid int;\n").
                append("BEGIN \n").
                append(" v_txnid := ").
                append(getSequenceNextValConstruct(pubDBCtrlSchemaQualifier+  "mmr_txid_seq")).
                append(";\n").
                append( " new.mmr_txn_id := v_txnid;\n").
                append(" new.mmr_txn_time := now();\n").
                append(" INSERT INTO ").
                append(pubDBCtrlSchemaQualifier).
                append("mmr_transaction_history(txn_id,txn_type,txn_time,master_hn) ").
                append(" VALUES(v_txnid,1,now(),pg_gethostname());\n").
                append(" RETURN NEW;\n").
                append("END;\n").
                append("$$ LANGUAGE PLPGSQL;");
          /* Replica side trigger creation */
          // create pre insert replica trigger
          piReplicaTriggerName = t.getPreInsertReplicaTriggerName();
          piReplicaTriggerQuery  = new StringBuilder();
          piReplicaTriggerQuery.append(triggerHeaderComment.toString()).
                append("-- record INSERT txn replicated to the target master node for use in performance stats, txn_type of 0\n").
                append("-- corresponds to INSERT txn\n").
                append("CREATE FUNCTION  ").
                append( t.getSchemaName()).
                append( ".").
                append(piReplicaTriggerName).
                append("_tgfunc()").
                append(" \n").
                append(" RETURNS TRIGGER AS $$ ").
                append(" \n").
                append("BEGIN \n").
                append(" INSERT INTO ").
                append(pubDBCtrlSchemaQualifier).
                append("mmr_transaction_history(txn_id,txn_type,replica_txn_time,replica_hn) ").
                append(" VALUES(new.mmr_txn_id,0,(now() - new.mmr_txn_time),pg_gethostname());\n").
                append(" RETURN NEW;\n").
                append("END;\n").
                append("$$ LANGUAGE PLPGSQL;");
          // create pre update replica trigger
          puReplicaTriggerName = t.getPreUpdateReplicaTriggerName();
          puReplicaTriggerQuery  = new StringBuilder();
          puReplicaTriggerQuery.append(triggerHeaderComment.toString()).
                append("-- record UPDATE txn replicated to the target master node for use in performance stats, txn_type of 1\n").
                append("-- corresponds to UPDATE txn\n").
                append("CREATE FUNCTION  ").
                append( t.getSchemaName()).
                append( ".").
                append(puReplicaTriggerName).
                append("_tgfunc()").
                append(" \n").
                append(" RETURNS TRIGGER AS $$ ").
                append(" \n").
                append("BEGIN \n").
                append(" INSERT INTO ").
                append(pubDBCtrlSchemaQualifier).
                append("mmr_transaction_history(txn_id,txn_type,replica_txn_time,replica_hn) ").
                append(" VALUES(new.mmr_txn_id,1,(now() - new.mmr_txn_time),pg_gethostname());\n").
                append(" RETURN NEW;\n").
                append("END;\n").
                append("$$ LANGUAGE PLPGSQL;");
        }
        // Every function is created before any trigger, because CREATE TRIGGER needs the function
        // to exist. A failure here leaves functions created earlier in place and reports
        // trigger_creation_failed.
        try
        {
            createTableLogTriggerFunction(insTriggerQuery.toString(), connection);
            createTableLogTriggerFunction(updTriggerQuery.toString(), connection);
            createTableLogTriggerFunction(delTriggerQuery.toString(), connection);

            if (isMMR && PublisherDAO.isEnablePerformanceStats())
            {
               createTableLogTriggerFunction(piMasterTriggerQuery.toString(), connection);
               createTableLogTriggerFunction(puMasterTriggerQuery.toString(), connection);
               createTableLogTriggerFunction(piReplicaTriggerQuery.toString(), connection);
               createTableLogTriggerFunction(puReplicaTriggerQuery.toString(), connection);
            }
        }
        catch (SQLException ex)
        {
            throw new RepException("publisher.trigger_creation_failed",
                new Object[]{"\nReason:\n" + ex.getMessage()});
        }

       // Triggers start disabled only when an exclusive lock was requested and the snapshot is not
       // offline; otherwise they start enabled.
       boolean disableTriggerFlag = true;
       
       //if exclusive lock is not acquired or if offline clone is specified then, trigger state need not be at disabled else its always disabled state
       if(!acquireExclusiveLock || isOfflineSnapshot())
       {
          disableTriggerFlag = false;
       }
       
        // Triggers are created in the order insert, update, delete, then the four stats triggers.
        // WHEN clauses need server version 9.0 or later. Shadow-table triggers are deferred
        // constraint triggers; the stats triggers are plain BEFORE triggers.
        try
        {       
            // create the triggers and set the function to it

            boolean hasWhenTriggerConditionSupport = RREPConnection.getDBServerMajorMinorVersion(connection) >= 9.0f;
            /* Build DML triggers from templates */

            //createPreInsertTrigger
            createTableLogTrigger(tableName,
                                  (isTableSchemaNameCaseSensitive? "\""+piTriggerName + "\"" :piTriggerName),
                                  getTriggerDefinition(piTriggerName,
                                                       tableName,
                                                       t.getSchemaName(),
                                                       "INSERT",
                                                       false,
                                                       isTableSchemaNameCaseSensitive,
                                                       hasWhenTriggerConditionSupport,
                                                       isDistinctCompatible,
                                                       true),
                                  disableTriggerFlag,
                                  connection,
                                  acquireExclusiveLock); 
            //createPreUpdateTrigger
            createTableLogTrigger(tableName,
                                  (isTableSchemaNameCaseSensitive? "\"" + puTriggerName + "\"" :puTriggerName),
                                  getTriggerDefinition(puTriggerName,
                                                       tableName,
                                                       t.getSchemaName(),
                                                       "UPDATE",
                                                       false,
                                                       isTableSchemaNameCaseSensitive,
                                                       hasWhenTriggerConditionSupport,
                                                       isDistinctCompatible,
                                                       true),
                                  disableTriggerFlag,
                                  connection,
                                  acquireExclusiveLock); 

            //createPreDeleteTrigger
            createTableLogTrigger(tableName,
                                  (isTableSchemaNameCaseSensitive ? "\"" + pdTriggerName + "\"" :pdTriggerName),
                                  getTriggerDefinition(pdTriggerName,
                                                       tableName,
                                                       t.getSchemaName(),
                                                       "DELETE",
                                                       false,
                                                       isTableSchemaNameCaseSensitive,
                                                       hasWhenTriggerConditionSupport,
                                                       isDistinctCompatible,
                                                       true),
                                  disableTriggerFlag,
                                  connection,
                                  acquireExclusiveLock);

            /* Performance stats trigger generation - for MMR only */
            if (isMMR && PublisherDAO.isEnablePerformanceStats())
            {
              /* Master stats */
              // createPreInsertMasterStatsTrigger
              createTableLogTrigger(tableName,
                                    piMasterTriggerName,
                                    getTriggerDefinition(piMasterTriggerName,
                                                         tableName,
                                                         t.getSchemaName(),
                                                         "INSERT",
                                                         true,
                                                         false,
                                                         hasWhenTriggerConditionSupport,
                                                         isDistinctCompatible,
                                                         false),
                                    disableTriggerFlag,
                                    connection,
                                    acquireExclusiveLock);
              // createPreUpdateMasterStatsTrigger
              createTableLogTrigger(tableName,
                                    puMasterTriggerName,
                                    getTriggerDefinition(puMasterTriggerName,
                                                         tableName,
                                                         t.getSchemaName(),
                                                         "UPDATE",
                                                         true,
                                                         false,
                                                         hasWhenTriggerConditionSupport,
                                                         isDistinctCompatible,
                                                         false),
                                    disableTriggerFlag,
                                    connection,
                                    acquireExclusiveLock);
              /* Replica stats */
              // createPreInsertReplicaStatsTrigger
              createTableLogTrigger(tableName,
                                    piReplicaTriggerName,
                                    getTriggerDefinition(piReplicaTriggerName,
                                                         tableName,
                                                         t.getSchemaName(),
                                                         "INSERT",
                                                         true,
                                                         false,
                                                         hasWhenTriggerConditionSupport,
                                                         isDistinctCompatible,
                                                         false),
                                    disableTriggerFlag,
                                    connection,
                                    acquireExclusiveLock);
              // createPreUpdateReplicaStatsTrigger
              createTableLogTrigger(tableName,
                                    puReplicaTriggerName,
                                    getTriggerDefinition(puReplicaTriggerName,
                                                         tableName,
                                                         t.getSchemaName(),
                                                         "UPDATE",
                                                         true,
                                                         false,
                                                         hasWhenTriggerConditionSupport,
                                                         isDistinctCompatible,
                                                         false),
                                    disableTriggerFlag,
                                    connection,
                                    acquireExclusiveLock);
            }
        } 
        catch (SQLException sqle)
        {
            // On a trigger failure, the three shadow-table functions are dropped. That drop fails
            // while a trigger created earlier still uses a function, and then both messages are
            // reported together.
            logger.log(Level.SEVERE, sqle.getMessage(), sqle);
            try
            {
                //try to drop all the triggers 
                dropTriggerFunction(t.getSchemaName() + "." + (isTableSchemaNameCaseSensitive ? "\"" + piTriggerName + "_tgfunc\"" : piTriggerName + "_tgfunc"), connection);
                dropTriggerFunction(t.getSchemaName() + "." + (isTableSchemaNameCaseSensitive ? "\"" + puTriggerName + "_tgfunc\"" : puTriggerName + "_tgfunc"), connection);
                dropTriggerFunction(t.getSchemaName() + "." + (isTableSchemaNameCaseSensitive ? "\"" + pdTriggerName + "_tgfunc\"" : pdTriggerName + "_tgfunc"), connection);
            }
            catch (SQLException innerSQLex)
            {
               logger.log(Level.WARNING, innerSQLex.getMessage(), innerSQLex);
               throw new RepException("publisher.trigger_creation_failed",
                   new Object[]{"\nReason:\n" + innerSQLex.getMessage() +"\n"+sqle.getMessage()});
            }
            // Thrown after the drop succeeds, so the caller sees the original trigger failure.
            throw new RepException("publisher.trigger_creation_failed",
                new Object[]{"\nReason:\n" + sqle.getMessage()});
        }
    }

    /**
     *
     * @param triggerFunction trigger function DDL to execute
     * @param conn connection to use
     * @throws SQLException
     */
    protected void createTableLogTriggerFunction(String triggerFunction, Connection conn) throws SQLException
    {
       // Executes one DDL statement as given and closes the statement; SQL errors propagate
       // unchanged.
       Statement stmt = null;
       try
       {
          stmt=conn.createStatement();
          stmt.execute(triggerFunction);
       }
       finally
       {
          if(stmt!= null)
          {
             stmt.close();
          }
       }
    }

    protected void dropTriggerFunction(String triggerFunctionName, Connection conn) throws SQLException
    {
       Statement stmt = null;
       try
       {
          stmt=conn.createStatement();
          // Pass the name without an argument list, because () is appended. IF EXISTS makes a
          // missing function a no-op, while a function still used by a trigger makes the drop
          // fail.
          stmt.execute("DROP FUNCTION IF EXISTS "+ triggerFunctionName +"()");
       }
       finally
       {
          if(stmt!= null)
          {
             stmt.close();
          }
       }
    }

    private boolean isDistinctCompatibleDataType(String dataType)
    {
        // Compares the format_type text without regard to case. Listed types are compared as text
        // in the update body; others, for example integer[], are compared directly. Array and time
        // entries must match the text exactly, including any precision such as (6).
        if(dataType.equalsIgnoreCase("BOX")||
           dataType.equalsIgnoreCase("CIRCLE")||
           dataType.equalsIgnoreCase("LSEG")||
           dataType.equalsIgnoreCase("PATH")||
           dataType.equalsIgnoreCase("POINT")||
           dataType.equalsIgnoreCase("POLYGON")||
           dataType.equalsIgnoreCase("XML")||
           dataType.equalsIgnoreCase("XMLTYPE")||
           dataType.equalsIgnoreCase("JSON")||
           dataType.equalsIgnoreCase("JSONB")||
           dataType.equalsIgnoreCase("TXID_SNAPSHOT") ||
           dataType.equalsIgnoreCase("MONEY") ||
           dataType.equalsIgnoreCase("smallint[]") ||
           dataType.equalsIgnoreCase("text[]") ||
           dataType.equalsIgnoreCase("real[]") ||
           dataType.equalsIgnoreCase("bigint[]") ||
           dataType.equalsIgnoreCase("time with time zone[]") ||
           dataType.equalsIgnoreCase("time(6) with time zone[]") ||
           dataType.equalsIgnoreCase("time(6) without time zone[]"))
        {
            return false;
        }
        return true;
    }

    static String getTriggerDefinition(String triggerName,
                                       String tableName,
                                       String schema,
                                       String type,
                                       boolean beforeFlag,
                                       boolean isCaseSensitive,
                                       boolean whenTriggerConditionSupport,
                                       boolean isDistinctCompatible,
                                       boolean isShadowTableTrigger) throws SQLException
    {
        // For ("t_upd", "s.t", "s", "UPDATE", false, false, true, true, true) the result is CREATE
        // CONSTRAINT TRIGGER t_upd AFTER UPDATE ON s.t DEFERRABLE INITIALLY DEFERRED  FOR EACH ROW
        // WHEN (OLD.* IS DISTINCT FROM NEW.*) EXECUTE PROCEDURE s.t_upd_tgfunc().
        StringBuilder triggerDef = new StringBuilder();
        String treatedTriggerName = triggerName;
        String triggerNamePostFix = "";
        // For a case-sensitive table, both the trigger name and the function name are quoted, so
        // triggerName must already be free of quotes.
        if (isCaseSensitive)
        {
            // if trigger has case sensitive table name, then use double quotes for function name
            treatedTriggerName = "\"" + treatedTriggerName + "\"";
            triggerNamePostFix = triggerNamePostFix +  "\"" + triggerName + "_tgfunc" + "\"" + "()";
        }
        else
        {
            triggerNamePostFix = triggerName + "_tgfunc()";
        }

        // Constraint triggers must be AFTER triggers, so callers pass beforeFlag false whenever
        // isShadowTableTrigger is true.
        if(isShadowTableTrigger)
            triggerDef.append("CREATE CONSTRAINT TRIGGER ").append(treatedTriggerName);
        else
            triggerDef.append("CREATE TRIGGER ").append(treatedTriggerName);
        
        if(beforeFlag)
           triggerDef.append(" BEFORE ");
        else
           triggerDef.append(" AFTER ");

        triggerDef.append(type).append(" ON ")
        .append(tableName);

        // Deferred constraint triggers fire at commit, so shadow rows are written after every
        // statement of the transaction has run.
        if(isShadowTableTrigger)
            triggerDef.append(" DEFERRABLE INITIALLY DEFERRED ");

        triggerDef.append(" FOR EACH ROW ");
        // The WHEN clause skips updates that change nothing. It is left out on servers before 9.0
        // and when a column type cannot use IS DISTINCT FROM.
        if(type.equalsIgnoreCase("UPDATE") && whenTriggerConditionSupport && isDistinctCompatible)
        {
            triggerDef.append("WHEN (OLD.* IS DISTINCT FROM NEW.*) ");
        }

        triggerDef.append("EXECUTE PROCEDURE ")
        .append(schema)
        .append(".")
        .append(triggerNamePostFix);
        return triggerDef.toString();
    }

    /**
     * This method creates the triggers for the shadow table (DML table) created corresponding
     * to the source table using the default sequence
     * @param t ITable
     * @param conn source database connection
     * @throws RepException
     */
    @Deprecated
    protected void base_createShadowTableTriggers(ITable t, Connection conn, REPLICATION_GROUP repGroup,
                                                                      boolean acquireExclusiveLock) throws RepException
    {
        // Calls the base-class implementation, not the override above, with the default
        // rrep_tx_seq in the publication control schema.
        super.createShadowTableTriggers(t, conn, repGroup, acquireExclusiveLock, this.pubDBCtrlSchemaQualifier + "rrep_tx_seq");
    }

    @Override
    protected String getDBCompatibleType(DataType columnType)
    {
        // NUMERIC and VARCHAR are spelled out; every other type uses its enum name from toString.
        switch(columnType)
        {
            case NUMERIC:
                return "NUMERIC";
            case VARCHAR:
                return "VARCHAR";
        }

        return columnType.toString();
    }

    /**
     * parses an ACL string returning every comma separated ACE entry as as a string in the
     * returned vector. Everything inside the braces is included (including any commas).
     */
    private Vector parseACLArray(String aclString)
    {
        // Null or empty input gives an empty vector.
        Vector acls = new Vector();
        if (aclString == null || aclString.length() == 0)
        {
            return acls;
        }
        // Tracks double-quoted spans, so commas inside quoted role names do not split entries.
        boolean inQuotes = false;

        // start at 1 to skip opening brace
        int beginIndex = 1;
        char prevChar = ' ';

        // Starting at 1 skips the opening brace. For {u1=arwd/u2,=r/u2}, the entries are
        // u1=arwd/u2 and =r/u2.
        for (int i = beginIndex; i < aclString.length(); i++)
        {
            char c = aclString.charAt(i);
            // A quote after a backslash is escaped and does not toggle the state; a doubled quote
            // toggles twice and so leaves it unchanged.
            if (c == '"' && prevChar != '\\')
            {
                inQuotes = !inQuotes;
            }
            else if (c == ',' && !inQuotes)
            {
                acls.addElement(aclString.substring(beginIndex, i));
                beginIndex = i + 1;
            }
            prevChar = c;
        }

        // add last element removing the closing brace
        acls.addElement(aclString.substring(beginIndex, aclString.length() - 1));

        // Strip out enclosing quotes, if any.
        for (int i = 0; i < acls.size(); i++)
        {
            String acl = (String) acls.elementAt(i);
            // Strips the enclosing quotes of a quoted entry, then turns escaped and doubled quotes
            // into a single one, so "a""b=r/u" becomes a"b=r/u. Input {} yields one empty entry,
            // which addACLPrivileges ignores.
            if (acl.startsWith("\"") && acl.endsWith("\""))
            {
                acl = acl.substring(1, acl.length() - 1);
            }

            // Remove any escape sequences and replace them with
            // single double quote characters.
            acl = acl.replaceAll("\\\\\\\"", "\"").replaceAll("\"\"", "\"");
            if (!acl.equals(acls.elementAt(i)))
            {
                System.out.println(acl);
                acls.setElementAt(acl, i);
            }
        }
        return acls;
    }

    /**
     * Parse an ACL formatted string into a Hashtable of privilege to grantee/grantor entries
     */
    private Hashtable parseACL(String aclArray, String owner)
    {
        // A null or empty ACL means default privileges, expressed as one owner entry. A
        // case-sensitive owner is quoted with inner quotes doubled; for example, Repl gives
        // {"Repl"=arwdRxt}.
        if (aclArray == null || aclArray.equals(""))
        {
            // If this is a nonexistent acl then the object only has the default
            // ACLs, which are owner=arwdRxt
            if (PublisherUtil.isIdentifierCaseSensitive(owner, publicationDBType))
                owner = "\"" + owner.replaceAll("\"", "\"\"") + "\"";

            aclArray = "{" + owner + "=arwdRxt}";
        }

        // Split out the individual ACLs
        Vector acls = parseACLArray(aclArray);

        // Now parse each ACLs into user/privs pairs and enter
        // them into the privileges hashtable
        Hashtable privileges = new Hashtable();
        // The result maps each privilege name to a vector of grantee/grantor strings, for example
        // INSERT to u1/u2.
        for (int i = 0; i < acls.size(); i++)
        {
            String acl = (String) acls.elementAt(i);
            addACLPrivileges(acl, privileges);
        }
        return privileges;
    }

    private void addACLPrivileges(String acl, Hashtable privileges)
    {
        if (acl.length() > 0)
        {

            int equalIndex = acl.lastIndexOf("=");
            int slIndex = acl.indexOf("/", equalIndex);
            String user;
            String privs;
            String grantor;
            user = acl.substring(0, equalIndex);
            // If the user length is zero, then change user to
            // PUBLIC which represents a 0 length user
            if (user.length() == 0)
            {
                // An empty grantee is the PUBLIC role, as in =r/u2.
                user = "public";
            }
            privs = "";
            grantor = "";
            // Without a grantor part, the grantee is also recorded as grantor.
            if (slIndex != -1)
            {
                privs = acl.substring(equalIndex + 1, slIndex);
                grantor = acl.substring(slIndex + 1);
            }
            else
            {
                privs = acl.substring(equalIndex + 1);
                grantor = user;
            }
            for (int i = 0; i < privs.length(); i++)
            {
                String sqlpriv;
                char percriv = privs.charAt(i);

                // Letters not listed here map to UNKNOWN, which getGrants skips.
                switch (percriv)
                {
                    case 'a':
                        sqlpriv = "INSERT";
                        break;
                    case 'r':
                        sqlpriv = "SELECT";
                        break;
                    case 'w':
                        sqlpriv = "UPDATE";
                        break;
                    case 'd':
                        sqlpriv = "DELETE";
                        break;
                    case 'R':
                        sqlpriv = "RULE";
                        break;
                    case 'x':
                        sqlpriv = "REFERENCES";
                        break;
                    case 't':
                        sqlpriv = "TRIGGER";
                        break;
                    case 'X':
                        sqlpriv = "EXECUTE";
                        break;
                    case 'U':
                        sqlpriv = "USAGE";
                        break;
                    case 'C':
                        sqlpriv = "CREATE";
                        break;
                    case 'T':
                        sqlpriv = "CREATE TEMP";
                        break;
                    default:
                        sqlpriv = "UNKNOWN";
                }
                // A * after a letter marks the grant option and is consumed with it, so arw* adds
                // INSERT, SELECT and UPDATE*.
                if (i + 1 < privs.length() && privs.charAt(i + 1) == '*')
                {
                    sqlpriv = sqlpriv + "*";
                    i = i + 1;
                }
                // Duplicates are kept: a grantee listed twice appears twice in the vector.
                Vector usersWithPermission = (Vector) privileges.get(sqlpriv);
                if (usersWithPermission == null)
                {
                    usersWithPermission = new Vector();
                    privileges.put(sqlpriv, usersWithPermission);
                }
                usersWithPermission.addElement(user + "/" + grantor);
            }
        }
    }

    // column positions in the query passed to getGrants
    private static final int ACL_ACL_COLUMN = 1; // object ACL
    private static final int ACL_OWNER_COLUMN = 2; // object owner name
    private static final int ACL_NAME_COLUMN = 3; // name of object

    /**
     * Returns the grants found on the queried table, with the shadow table
     * as the object name.
     */
    private ArrayList<Grant> getGrants(String schemaQualifier, String shadowTableName, String query, Connection conn) throws SQLException
    {
        Statement stmt = null;
        ResultSet rs = null;
        String acl;
        String user;
        String schemaName = null;
        // fetch owner and acl from system catalog
        ArrayList<Grant> grants = new ArrayList();
        // Every row is expanded into one Grant per privilege and grantee. The object name is
        // always the shadow table, not the queried table, so the grants can be replayed on it.
        try
        {
            stmt = conn.createStatement();
            rs = stmt.executeQuery(query);
            while (rs.next())
            {
                acl = rs.getString(ACL_ACL_COLUMN);
                user = rs.getString(ACL_OWNER_COLUMN);
                rs.getString(ACL_NAME_COLUMN);
                schemaName = rs.getString("nspname");

                // a null acl falls back to the owner's default privileges
                Hashtable privs = parseACL(acl, user);
                Enumeration keys = privs.keys();
                while (keys.hasMoreElements())
                {
                    // for each key, go through users that have been granted that privilege.
                    String key = (String) keys.nextElement();
                    // Skips letters that parseACL could not map.
                    if(key.equalsIgnoreCase("unknown"))
                       continue;
                    Vector value = (Vector) privs.get(key);
                    for (int i = 0; i < value.size(); i++)
                    {
                        boolean isPrivGrantable = true;

                        String strGrantees = (String) value.elementAt(i);
                        int index = strGrantees.indexOf("/");
                        String grantee = strGrantees.substring(0, index);
                        String grantor = strGrantees.substring(index+1);
                        // An empty grantor falls back to the object owner.
                        grantor = grantor.equals("")?user:grantor;
                        isPrivGrantable = value.elementAt(i).equals("t");
                        if (!isPrivGrantable)
                        {
                           // the owner of an object is treated as able to grant
                           isPrivGrantable = user.equals(grantee);
                        }
                        boolean isAsterikGrant = false;
                        String privName = key;

                        // A * suffix marks the grant option; it is removed from the name and the
                        // grant is marked grantable.
                        if(privName.endsWith("*"))
                        {
                           privName = privName.substring(0, privName.length() - 1);
                           isPrivGrantable = true;
                           isAsterikGrant = true;
                        }

                        // CREATE TEMP is renamed TEMP, the keyword that GRANT accepts.
                        if(privName.equalsIgnoreCase("create temp"))
                        {
                           privName = "TEMP";
                        }
                        Grant g = new Grant();
                        g.setGrantable(isPrivGrantable);
                        g.setGrantee(grantee);
                        g.setGrantor(grantor);
                        g.setPrivilege(privName);
                        // if schema qualified name is provides use that, else don't specify schema name
                        g.setObjectName(((schemaQualifier == null) ? "" : schemaQualifier) + shadowTableName);
                        // With a null schemaQualifier the object name is unqualified; otherwise
                        // the qualifier is prefixed as given.
                        g.setPrivilegeType(PRIV_TYPE.OBJECT);
                        g.setOwner(user);
                        grants.add(g);
                    }
                }
            }
        }
        finally
        {
            // Release resources
            if (rs != null)
            {
                try
                {
                    rs.close();
                }
                catch (SQLException e)
                {
                }
            }
            try
            {
                if (stmt != null)
                    stmt.close();
            }
            catch (SQLException e)
            {
            }
        }

        // Errors while closing are ignored; SQL errors from the query itself propagate.
        return grants;
    }

    @Override
    protected void setShadowTablePrivilages(String schemaQualifier, String shadowTableName, ITable table, Connection connection,
                                            REPLICATION_GROUP repGroup, String txSequenceName) throws RepException
    {
        String sql;
        ArrayList<Grant> grants;
        ArrayList<String> ownerList = new ArrayList();
        try
        {
            // Reads the ACL, owner and schema of the source table; single quotes in the schema and
            // table names are doubled.
            sql = "SELECT c.relacl, u.usename, c.relname, n.nspname "
                + " FROM pg_catalog.pg_namespace n, pg_catalog.pg_class c, pg_catalog.pg_user u "
                + " WHERE c.relnamespace = n.oid "
                + " AND u.usesysid = c.relowner "
                + " AND c.relkind = 'r' "
                + " AND n.nspname='" + String.valueOf(table.getSchemaName()).replace("'", "''") 
                + "' AND c.relname ='" + String.valueOf(table.getName()).replace("'", "''") +"' ";

            grants = getGrants(schemaQualifier, shadowTableName, sql, connection);

            for (int i = 0; i < grants.size(); i++)
            {
               Grant grant = grants.get(i);
               // Relevant privileges for shadow tables are only I, D, U
               if( grant.getPrivilege().equalsIgnoreCase("INSERT") ||
                   grant.getPrivilege().equalsIgnoreCase("UPDATE") ||
                   grant.getPrivilege().equalsIgnoreCase("DELETE"))
               {
                  // Only INSERT, UPDATE and DELETE on the source table matter. UPDATE and DELETE
                  // become INSERT plus themselves, because the triggers insert a shadow row for
                  // every operation; for example, an UPDATE grant produces GRANT INSERT,UPDATE on
                  // the shadow table. SELECT and other privileges are skipped.
                  String privilege =  grant.getPrivilege();
                  if (privilege.equalsIgnoreCase("UPDATE") || privilege.equalsIgnoreCase("DELETE"))
                  {
                     privilege = "INSERT" + "," + privilege;
                  }

                  String grantSQL = "GRANT "+ privilege +" ON "+ grant.getObjectName() + " TO ";
                  // If grantee/grantor is in different case (case sensitive user), then use double quotes
                  if(PublisherUtil.isIdentifierCaseSensitive(grant.getGrantee(), publicationDBType))
                     grantSQL += "\"" + grant.getGrantee() + "\"";
                  else
                     grantSQL += grant.getGrantee();
                  // Each grantee, including PUBLIC and the owner, is collected once for the schema
                  // and sequence grants below.
                  if(!ownerList.contains(grant.getGrantee()))
                  {
                     ownerList.add(grant.getGrantee());
                  }

                  PublisherUtil.executeQuery(grantSQL, connection, true);
               }
            }

            for (int i = 0; i < ownerList.size(); i++)
            {
                String objectOwner = ownerList.get(i);
                if(PublisherUtil.isIdentifierCaseSensitive(objectOwner, this.publicationDBType))
                        objectOwner = "\"" + objectOwner + "\"";
                // The last character of schemaQualifier, its separator, is cut off to name the
                // schema; for example, a qualifier ending in a dot loses the dot. Grantees also
                // need USAGE on the transaction sequence, because the trigger functions run with
                // the invoking user's rights when they call NEXTVAL.
                String usageSchemaSQL = "GRANT USAGE on SCHEMA "
                                + schemaQualifier.substring(0, schemaQualifier.length() - 1) + " TO " + objectOwner;
                String usageSequenceTxSQL = "GRANT USAGE on SEQUENCE "
                                + txSequenceName + " TO " + objectOwner;
                PublisherUtil.executeQuery(usageSchemaSQL, connection, true);
                PublisherUtil.executeQuery(usageSequenceTxSQL, connection, true);
            }
        }
        catch(SQLException ex)
        {
            // Any failed GRANT stops the remaining grants; grants already made stay in place.
            throw new RepException("general.error", new Object[]{"Failed to set privileges for shadow table "
                              + shadowTableName
                              + ".\nReason: "+ ex.getMessage()});
        }
    }

    /**
     * Check for the case of the given identity is procedural language keyword
     * postgres doesn't support case sensitive procedural keyword in the list
     */
    @Override
    protected boolean isProcLanguageKeyword(String identifierName)
    {
        // Case-sensitive comparison against PLPGSQL_RESERVED_KEYWORDS; for example, end matches
        // and END does not.
        for(String plpgsqlReservedKeyword: PLPGSQL_RESERVED_KEYWORDS)
        {
            if(identifierName.equals(plpgsqlReservedKeyword))
               return true;
        }
        return false;
    }

    /**
     * check if management server publication control schema exists (it is possible that target database is not added to management server)
     * @return
     */
    @Override
    public boolean isMgmtSvrPubControlSchemaExist(Connection ctrlDBConn, boolean licenseVerificationFlag) throws RepException
    {
       return PublisherUtil.isMgmtSvrPubControlSchemaExist(ctrlDBConn, licenseVerificationFlag);
    }
    
    /**
     * 1) This method create control schema in management server database
     * 2) publication control schema and subscription control schema also created when the management server database
     *    also a pulbicaton database or subscription database
     * @param conn
     * @throws SQLException
     * @throws RepException
     */
    @Override
    protected void createMgmtControlSchema(Connection conn) throws SQLException, RepException
    {
        PublisherUtil.createControlSchemaInMgmtSrvrDB(conn);
    }

     /**
      * create the subscription control schema _edb_replicator_sub if it does not exist
      * @param conn
     * @throws RepException
      */
    @Override
    public void createSubMgmtSchema(Connection conn) throws RepException
    {
        StringBuilder sb = new StringBuilder();
        sb.append(" CREATE SCHEMA ")
          .append("_edb_replicator_sub");
        Statement stmt = null;
        ResultSet rs = null;
        try
        {
            StringBuilder query = new StringBuilder();
            stmt = conn.createStatement();
            query.append("SELECT schema_name FROM information_schema.schemata WHERE schema_name = '")
                     .append("_edb_replicator_sub")
                     .append("'");
            // The schema is created only when information_schema.schemata does not list it, so a
            // repeated call does nothing.
            rs = stmt.executeQuery(query.toString());
            if (!rs.next())
            {
                stmt.executeUpdate(sb.toString());
            }
        }
        catch (SQLException ex)
        {
           // SQL failures become RepException wrapping the original exception.
           throw new RepException(ex);
        }
        finally
        {
            EDBConnection.closeResultSet(rs);
            EDBConnection.closeStatement(stmt);
        }
    }

    /**
     * create scheduler schema, using the control database connection when none is given
     * @param conn
     * @throws RepException
     */
    @Override
    protected void createSchedulerSchema(Connection conn, String user) throws SQLException, RepException
    {
        Connection ctrlConn = conn;
        Statement stmt = null;
        try
        {
            // With no connection given, the control database connection is used and its user
            // becomes the schema owner; with a given connection, the user passed in is used.
            if (ctrlConn == null)
            {
                ctrlConn = ConnectionManager.getInstance().getControlDBConnection().getConnection();
                user = ConnectionManager.getInstance().getControlDBConnection().getUser();
            }
            StringBuffer sb = new StringBuffer();
            // The user is placed in double quotes, so it must match the role name exactly,
            // including case. An existing schema makes CREATE SCHEMA fail, and the SQLException
            // propagates.
            sb.append("CREATE SCHEMA ")
              .append("_edb_scheduler")
              .append(" AUTHORIZATION \"")
              .append(user)
              .append("\"");
            stmt = ctrlConn.createStatement();
            stmt.execute(sb.toString());
        }
        finally
        {
            EDBConnection.closeStatement(stmt);
            // Only a connection opened here is closed; a caller's connection stays open.
            if (conn == null)
            {
               EDBConnection.closeConnection(ctrlConn);
            }
        }
    }

    // runs the subscription scheduler table script statement by statement
    @Override
        protected void createSubSchedulerTables(final Connection conn)
    {
        final String schdTablesScriptFile = "/scripts/sub_scheduler.sql";
        String schdDDLScript = "";

        try
        {
            // Read failures are only logged and leave the script empty.
            schdDDLScript = Utility.readFileContents(this.getClass().getResourceAsStream(schdTablesScriptFile));
        }
        catch(FileNotFoundException ex)
        {
            logger.severe(ex.getMessage());
        }
        catch(IOException ex)
        {
            logger.severe(ex.getMessage());
        }

        try{
            // Splitting on ; requires that no statement contains a semicolon inside it, such as in
            // a function body or a string literal. The text after the last ; is executed too.
            final String[] arrQuery = schdDDLScript.split(";");
            for(int i=0; i<arrQuery.length; i++)
            {
                PublisherUtil.executeQuery(arrQuery[i], conn, true);
            }
        }
        catch (SQLException ex)
        {
            // The first failing statement ends the loop, so later statements are not run; the
            // failure is logged at INFO only.
            logger.info(ex.getMessage());

        }
    }

    /**
     *  create sequence on subscription control schema rrep_common_seq
     * @param conn subscription database connection reference
     * @throws RepException
     */
    @Override
    protected void createSubMgmtSchemaSequences(Connection conn) throws RepException
    {
        final String subDBSchema;
        try
        {
            subDBSchema = PublisherUtil.getSubDBSchemaQualifier(conn);

            // This subscription sequence gets a cache of 50, unlike the 10 used for the
            // publication common sequence. Its name is qualified by the subscription control
            // schema read from the connection.
            String sequenceDDL = constructSequenceExpr(subDBSchema + "rrep_common_seq", 1, 50);
            PublisherUtil.executeQuery(sequenceDDL, conn, true);
        }
        catch (SQLException ex)
        {
            throw new RepException("general.error", new Object[]{"sequence creation failed - " + ex.getMessage()});
        }
    }

    @Override
    protected boolean isVirtual(ResultSet rsColumnMetadata) throws SQLException
    {
        // information_schema reports ALWAYS for generated columns and NEVER otherwise, so ordinary
        // columns return false.
        return "ALWAYS".equalsIgnoreCase( rsColumnMetadata.getString("is_generated") );
    }

    /**
     * create default functions in subscription control schema
     * @param connection reference of subscription database connection
     * @throws RepException
     */
    @Override
    public void createSubControlSchemaFunctions(Connection connection, boolean isUpgrade) throws SQLException, RepException
    {
        // Version 9.0 is the first to accept WHEN conditions on triggers, so older servers get
        // triggers without them.
        boolean hasWhenTriggerConditionSupport = RREPConnection.getDBServerMajorMinorVersion(connection) >= 9.0f;
        PublisherUtil.createSubControlSchemaFunctions(connection, isUpgrade, hasWhenTriggerConditionSupport);
    }

    @Override
    public String getPostInsertOrUpdateTriggerStmt(ITable table, char trigType)
    {
        // Always throws, so callers must not request post insert or update trigger statements for
        // this database type.
        throw new UnsupportedOperationException("Not supported yet."); 
    }

    @Override
    public boolean dropCreateConstraint(Connection connection) throws RepException
    {
        try
        {
            // this function create_constraint use with publication database only
            if (connection == null || connection.isClosed())
            {
                // need pass the connection object from caller
                throw new ConnectionFailureException(Messages.getString("publisher.target_connection_failed"));
            }

            // Drops create_constraint by its unqualified name, resolved through the connection's
            // search_path; IF EXISTS makes a missing function harmless. The caller must supply an
            // open connection.
            PublisherUtil.executeQuery(QUERY_REMOVE_CREATE_CONSTRAINT_FUNCITON, connection, true);

            return true;
        }
        catch(SQLException | RepException sqle)
        {
            // Only the message is kept when rewrapping, including for the
            // ConnectionFailureException thrown above.
            throw new RepException(sqle.getMessage());
        }
    }
}
