/*
 * Handles the SQL Server side of subscriber setup. It decrypts and validates connection
 * credentials, builds the argument array for a schema-only copy of published tables, and creates,
 * finds or drops the _edb_replicator_sub schema through the sys.schemas catalog. The static
 * checkSubscriberPackageStatus reads the SQL Server subscriber rows from the control database,
 * opens a connection for each and appends it to the caller's list. During a 5-to-6 upgrade it also
 * creates the control schema and its tables in place. Results go into UpgradeController's shared
 * counters, and a failure on one subscriber is logged without stopping the loop.
 */
package com.drararix.replication.backend.dao.subscriber;

import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.backend.Utility;
import com.drararix.replication.backend.dao.connection.ConnectionManager;
import com.drararix.replication.backend.dao.connection.RREPConnection;
import com.drararix.replication.backend.dao.publisher.PublisherUtil;
import com.drararix.replication.backend.upgrade.UpgradeController;
import com.drararix.replication.common.RepException;
import com.drararix.replication.common.ServerConf;
import com.drararix.replication.common.ServerConfProperty;
import com.drararix.replication.security.DESDecrypter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SQLServerSubscriberDAO extends SubscriberDAO {

    /**
     * Used by the static checkSubscriberPackageStatus, which only needs subDBType set to
     * SQLSERVER.
     */
    protected SQLServerSubscriberDAO() {
        super(RepConstants.DATABASE_TYPE.SQLSERVER);

    }

    public SQLServerSubscriberDAO(final String host, final Integer port) {
        super(host, port, RepConstants.DATABASE_TYPE.SQLSERVER);
    }

    /**
     * Decrypts the stored password with the configured method and returns what
     * validateConnection(false, 0) reports. The connection comes from getDBConnection with
     * SQLSERVER and a trailing false argument.
     */
    @Override
    public boolean testDBMSConnection(final String host, final String port, final String db, final String user, final String pw, final boolean oraServiceNameFlag, final String urlOptions)
            throws RepException {
        final String password = DESDecrypter.getInstance(Utility.getPasswordEncryptionMethod()).decrypt(pw);
        return ConnectionManager.getInstance().getDBConnection(host, port, db, user, password, RepConstants.DATABASE_TYPE.SQLSERVER, oraServiceNameFlag, urlOptions, false).validateConnection(false,0);
    }

    /**
     * Unlike the PostgreSQL builder, this one does not case-fold the schema name and passes empty
     * or null passwords through as given. The target user is upper-cased, both as -targetuser and
     * as the -targetSchema value.
     */
    @Override
    protected String[] contructMTKCmdLineArgs(final String srcDBType, final String targetDBType, final String srcDBURL, final String srcDBUser, final String srcDBPassword,
            final String targetDBURL, final String targetDBUser, final String targetDBPassword, final String commaSepSourceTable, final String srcSchema,
            final String propColFilterFilePath) {

        // A source schema found in restrictedSchemas gets RESTRICTED_SCHEMA_SUFIX on the target
        // side only; the trailing source argument keeps the plain name.
        String targetSchema = srcSchema;
        if (RepConstants.restrictedSchemas.contains(srcSchema))
            targetSchema = targetSchema + RepConstants.RESTRICTED_SCHEMA_SUFIX;

        final ArrayList<String> cla = new ArrayList<String>();
        // An os.name containing "windows" selects LOG_PATH_FOR_WINDOWS; any other platform uses a
        // fixed Unix path.
        if (System.getProperty("os.name").toLowerCase().contains("windows")) {
            cla.add("-logDir");
            cla.add(RepConstants.LOG_PATH_FOR_WINDOWS);
        }
        else {
            cla.add("-logDir");
            cla.add("/var/log/edb/xdb");
        }

        // Added only when a column-filter file path is supplied.
        if (propColFilterFilePath != null) {
            cla.add("-columnsFilterProp");
            cla.add(propColFilterFilePath);
        }

        cla.add("-srcdburl");
        cla.add(srcDBURL);

        cla.add("-srcuser");
        cla.add(srcDBUser);

        cla.add("-srcpass");
        cla.add(srcDBPassword);

        cla.add("-targetdburl");
        cla.add(targetDBURL);

        cla.add("-targetuser");
        cla.add(targetDBUser.toUpperCase());

        cla.add("-targetpass");
        cla.add(targetDBPassword);

        cla.add("-sourceDBType");
        cla.add(srcDBType);

        cla.add("-targetDBType");
        cla.add(targetDBType);
        
        // Two schema options are sent, differing only in letter case: -targetSchema here with the
        // upper-cased target user, and -targetschema after the table list with the possibly
        // suffixed source schema. For example, user "repuser" and source schema "sales" give
        // -targetSchema REPUSER and -targetschema sales.
        cla.add("-targetSchema");
        cla.add(targetDBUser.toUpperCase());
        
        cla.add("-schemaOnly");

        cla.add("-constraints");
        //add skipFKConst
        cla.add("-skipFKConst");

        // Boolean.parseBoolean returns false for a missing or non-"true" property, so check
        // constraints are kept by default, while foreign keys are always skipped.
        boolean skipCheckConst = Boolean.parseBoolean(ServerConf.getProperty(ServerConfProperty.SKIP_CHECK_CONSTRAINTS));
        if (skipCheckConst)
            cla.add("-skipCKConst");

        // -skipColDefaultClause appears only in this SQL Server argument list, not in the
        // PostgreSQL one.
        cla.add("-skipColDefaultClause");
        cla.add("-indexes");
        cla.add("-verbose");
        cla.add("on");
        cla.add("-genStats");
        cla.add("-statsFile");
        cla.add("mtk_substats.properties");
        cla.add("-exitOnError");
        cla.add("-importViewAsTable");
        cla.add("-tables");
        cla.add(commaSepSourceTable);

        cla.add("-targetschema");
        cla.add(targetSchema);

        // The source schema is the final positional element and must stay after all options.
        cla.add(srcSchema);

        return cla.toArray(new String[cla.size()]);
    }

    @Override
    protected RepConstants.DATABASE_TYPE getSubDBMSType() {
        return RepConstants.DATABASE_TYPE.SQLSERVER;
    }

    /**
     * Checks sys.schemas for the exact schema name. licenseVerificationFlag is ignored, so no
     * write probe is made here.
     */
    @Override
    protected boolean isSubDBControlSchemaExist(Connection conn, boolean licenseVerificationFlag) throws RepException {
        Statement stmt = null;
        ResultSet rs = null;
        try {
            final StringBuilder query = new StringBuilder();
            stmt = conn.createStatement();
            query.append("SELECT name FROM sys.schemas WHERE name='").append("_edb_replicator_sub").append("'");
            rs = stmt.executeQuery(query.toString());
            if (rs.next())
                return true;
            else
                return false;
        } catch (SQLException sqle) {
            throw new RepException("subscriber.sub_schema_check_failed", new Object[] { sqle.getMessage() });
        } finally {
            RREPConnection.closeResultSet(rs);
            RREPConnection.closeStatement(stmt);
        }
    }

    /**
     * Runs CREATE SCHEMA without a guard, so an existing schema ends in RepException.
     * checkSubscriberPackageStatusInternal checks for the schema first.
     */
    @Override
    public void createSubDBControlSchema(Connection conn) throws RepException {
        final StringBuilder sb = new StringBuilder();
        sb.append(" CREATE SCHEMA ").append("_edb_replicator_sub");
        Statement stmt = null;
        try {
            stmt = conn.createStatement();
            stmt.executeUpdate(sb.toString());
        }
        catch (SQLException ex) {
            throw new RepException(ex);
        }
        finally {
            RREPConnection.closeStatement(stmt);
        }
    }

    /**
     * Drops the health table before the schema, because SQL Server refuses to drop a schema that
     * still holds objects. If the table drop fails, the schema drop is never attempted, and any
     * other object left in the schema makes the second statement fail.
     */
    @Override
    public void dropSubDBControlSchema(Connection conn) throws RepException {
        Statement stmt = null;
        try {
            stmt = conn.createStatement();
            stmt.executeUpdate("DROP TABLE _edb_replicator_sub.rrep_txset_health");
            stmt.executeUpdate("DROP SCHEMA _edb_replicator_sub");
        } catch (SQLException ex) {
            throw new RepException("general.error", new Object[] { ex.getMessage() });
        } finally {
            RREPConnection.closeStatement(stmt);
        }
    }

    /**
     * Creates a default SQLSERVER instance and delegates; subDBConnList receives each subscriber
     * connection opened.
     */
    public static void checkSubscriberPackageStatus(Connection ctrlDBConn, ArrayList<Connection> subDBConnList) throws Exception {

        new SQLServerSubscriberDAO().checkSubscriberPackageStatusInternal(ctrlDBConn, subDBConnList);
    }
    
    /**
     * Handles rows one by one. A RepException or SQLException for a row is logged with its
     * host:port:database identity and counted in nodesFailed, and the loop continues.
     */
    protected void checkSubscriberPackageStatusInternal(Connection ctrlDBConn, ArrayList<Connection> subDBConnList) throws Exception {
        try {
            // A missing driver class only trips the assertion. With assertions off, the error
            // appears when a connection is opened.
            Class.forName(subDBType.getDriverClassName());
        } catch (ClassNotFoundException cnfe) {
            //should never happen
            assert (false) : cnfe.getMessage();
        }

        PreparedStatement ps = null;
        ResultSet rs = null;
        final StringBuilder query = new StringBuilder();
        try {
            // The url_options column is looked up under _edb_replicator_pub here. The answer
            // decides the query shape and whether column 7 supplies URL options.
            final boolean isUrlOptions = PublisherUtil.isColumnExist(ctrlDBConn,
                                                                     "_edb_replicator_pub",
                                                                     UpgradeController.convertXDBtoEREP("xdb_sub_database"),
                                                                     "url_options",
                                                                     ConnectionManager.getInstance().getCtrlDBType());
            query.append(constructSubscriberDBConnInfoQuery(isUrlOptions, subDBType.getInt()));
            // Without a publication control schema, the method returns before the query runs and
            // opens no connections.
            if (!PublisherUtil.isPubControlSchemaExistInMgmtSvr(ctrlDBConn)) {
                return;
            }

            ps = ctrlDBConn.prepareStatement(query.toString());
            rs = ps.executeQuery();
            String subDBIdentity = null;
            while (rs.next()) {
                try {
                    // Row columns are read by position: 2 host, 3 port, 4 user, 5 encrypted
                    // password, 6 database, and optional 7 URL options. For example, host sqlhost,
                    // port 1433 and database sales give "sqlhost:1433:sales".
                    subDBIdentity = rs.getString(2) + ":" + rs.getInt(3) + ":" + rs.getString(6);
                    final String password = DESDecrypter.getInstance(Utility.getPasswordEncryptionMethod()).decrypt(rs.getString(5));
                    final Connection subDBConn = ConnectionManager.getInstance().getDBConnection(rs.getString(2),
                                                                                                        String.valueOf(rs
                                                                                                                .getInt(3)),
                                                                                                        rs.getString(6),
                                                                                                        rs.getString(4),
                                                                                                        password, subDBType,
                                                                                                        false,
                                                                                                        isUrlOptions ? rs
                                                                                                                .getString(7) : null)
                                                                                .getConnection();
                    // Added before the upgrade step, so the caller gets the connection, and must
                    // close it, even if the upgrade fails.
                    subDBConnList.add(subDBConn);
                    Level currentLogLevel = null;
                    
                    try {

                        // The root logger is set to INFO so the progress messages print. The
                        // finally block restores the earlier level when it was non-null and
                        // different.
                        currentLogLevel = Logger.getLogger("").getLevel();
                        if (currentLogLevel != Level.INFO)
                            Logger.getLogger("").setLevel(Level.INFO);

                        logger.info("Performing upgrade of Subscription database to apply control schema changes");
                        // Schema changes happen only during a 5-to-6 upgrade. A missing schema is
                        // created and then given its tables through createSubDBControlSchemaTable.
                        // An existing schema that fails validateSubControlSchema only gets the
                        // tables.
                        if(UpgradeController.upgrading5to6)
                        {
                            if( !isSubDBControlSchemaExist(subDBConn, false))
                            {
                                createSubDBControlSchema(subDBConn);
                                createSubDBControlSchemaTable(subDBConn);
                            }
                            else if(!validateSubControlSchema(subDBConn))
                            {
                                    createSubDBControlSchemaTable(subDBConn);
                            }
                        }
                        
                        // Counted as upgraded even when upgrading5to6 is false and nothing
                        // changed.
                        UpgradeController.nodesUpgraded++;
                        logger.info("Control schema changes applied.");
                    } catch (RepException | SQLException ex) {
                        UpgradeController.nodesFailed++;
                        logger.log(Level.SEVERE, "Failed to apply control schema changes, Reason: {0}", ex.getMessage());
                    } finally {
                        if (currentLogLevel != null && (currentLogLevel != Level.INFO))
                            Logger.getLogger("").setLevel(currentLogLevel);
                    }
                } catch (RepException | SQLException ex) {
                    UpgradeController.nodesFailed++;
                    logger.log(Level.SEVERE, "Control schema upgrade process failed for Subscription database {0}. Reason: {1}",
                            new Object[] { subDBIdentity, ex.getMessage() });
                }
            }
        }
        catch (Exception ex) {
            // Failures outside the per-row handling are logged and rethrown unchanged.
            logger.log(Level.SEVERE, "Control schema upgrade process failed. Reason: {0}", ex.getMessage());
            throw ex;
        } finally {
            // Only the statement and result set are closed; subscriber connections stay open in
            // subDBConnList.
            RREPConnection.closeStatement(ps);
            RREPConnection.closeResultSet(rs);
        }
    }
}
