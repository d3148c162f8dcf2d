/*
 * Handles the PostgreSQL side of subscriber setup. It checks credentials by opening a validated
 * connection, builds the argument array for a schema-only copy of published tables, and creates,
 * probes or drops the _edb_replicator_sub control schema. The static checkSubscriberPackageStatus
 * reads the subscriber rows stored in the control database, opens one connection per row and
 * brings each control schema up to date, counting results in UpgradeController's shared counters.
 * Each connection it opens is appended to the caller's list and left open for the caller to close.
 */
package com.drararix.replication.backend.dao.subscriber;

import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.backend.Utility;
import com.drararix.replication.backend.dao.connection.ConnectionManager;
import com.drararix.replication.backend.dao.connection.EDBConnection;
import com.drararix.replication.backend.dao.connection.RREPConnection;
import com.drararix.replication.backend.dao.publisher.PublisherDAO;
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
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PGSubscriberDAO extends SubscriberDAO {

    /**
     * Used by the static checkSubscriberPackageStatus, which needs no host or port, only a
     * POSTGRESQL subDBType for driver loading and connections.
     */
    protected PGSubscriberDAO() {
        super(RepConstants.DATABASE_TYPE.POSTGRESQL);
    }

    /**
     * Lets a caller choose the subDBType used by checkSubscriberPackageStatusInternal.
     * getSubDBMSType still reports POSTGRESQL, so testDBMSConnection connects as PostgreSQL
     * whatever type is passed here.
     */
    protected PGSubscriberDAO(RepConstants.DATABASE_TYPE subDBType) {
        super(subDBType);
    }

    public PGSubscriberDAO(final String host, final Integer port) {
        super(host, port, RepConstants.DATABASE_TYPE.POSTGRESQL);

    }

    public PGSubscriberDAO(final String host, final Integer port, final RepConstants.DATABASE_TYPE subDBType) {
        super(host, port, subDBType);
    }

    /**
     * The password arrives encrypted and is decrypted with the configured method before
     * connecting. The result is whatever validateConnection(false, 0) reports for the new
     * subscriber connection.
     */
    @Override
    public boolean testDBMSConnection(final String host, final String port, final String db, final String user, final String pw, final boolean oraServiceNameFlag, final String urloptions)
            throws RepException {
        final String password = DESDecrypter.getInstance(Utility.getPasswordEncryptionMethod()).decrypt(pw);
        return ConnectionManager.getInstance().getSubscriberConnection(host, port, db, user, password, getSubDBMSType(), oraServiceNameFlag, urloptions).validateConnection(false,0);
    }

    /**
     * Order matters: option flags and their values come first, then the connection options, and
     * the source schema is appended last as a bare positional argument after the -tables list.
     */
    @Override
    protected String[] contructMTKCmdLineArgs(final String srcDBType, final String targetDBType, final String srcDBURL, final String srcDBUser, String srcDBPassword,
            final String targetDBURL, final String targetDBUser, String targetDBPassword, final String commaSepSourceTable, String srcSchema,
            final String propColFilterFilePath) {

        // The target schema starts as the source schema. For a SQL Server source, an unquoted name
        // is lower-cased in both, so "Sales" becomes "sales" in -targetschema and in the trailing
        // source-schema argument. A name that holds a double quote is kept as is.
        String targetSchema = srcSchema;
        if (srcDBType.equalsIgnoreCase("sqlserver")) {
            // unquoted SQL Server schema names are folded to lower case
            if (!targetSchema.contains("\"")) {
                srcSchema = srcSchema.toLowerCase();
                targetSchema = targetSchema.toLowerCase();
            }
            // Tested after lower-casing, so the restricted-schema lookup sees the folded name. A
            // match appends RESTRICTED_SCHEMA_SUFIX to the target only; the source keeps its name.
            if (RepConstants.restrictedSchemas.contains(srcSchema))
                targetSchema = targetSchema + RepConstants.RESTRICTED_SCHEMA_SUFIX;
        }

        // A null or empty password becomes the literal "trust", so -srcpass and -targetpass are
        // always followed by a non-empty value.
        if (srcDBPassword == null || srcDBPassword.equals(""))
            srcDBPassword = "trust";
        if (targetDBPassword == null || targetDBPassword.equals(""))
            targetDBPassword = "trust";

        final ArrayList<String> cla = new ArrayList<String>();

        // Depends only on the JVM's os.name: any name containing "windows" uses
        // LOG_PATH_FOR_WINDOWS, and every other platform uses a fixed Unix path.
        if (System.getProperty("os.name").toLowerCase().contains("windows")) {
            cla.add("-logDir");
            cla.add(RepConstants.LOG_PATH_FOR_WINDOWS);
        }
        else {
            cla.add("-logDir");
            cla.add("/var/log/edb/xdb");
        }

        // Boolean.parseBoolean returns false for a missing or non-"true" value, so this flag and
        // the other configuration-driven flags below stay off unless the property is set to true.
        boolean importPartitionAsTable = Boolean.parseBoolean(ServerConf.getProperty(ServerConfProperty.IMPORT_PARTTION_AS_TABLE));
        if (importPartitionAsTable)
            cla.add("-importPartitionAsTable");

        // Uses the same source-type test as applySourceTargetDBMappingOptions. Any other source,
        // including SQL Server, gets no -allDomains.
        if (srcDBType.equalsIgnoreCase("enterprisedb") || srcDBType.equalsIgnoreCase("postgres")) {
            cla.add("-allDomains");
        }

        // The column-filter file is optional; with a null path neither the option nor its value is
        // added.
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
        cla.add(targetDBUser);

        cla.add("-targetpass");
        cla.add(targetDBPassword);

        cla.add("-sourceDBType");
        cla.add(srcDBType);

        cla.add("-targetDBType");
        cla.add(targetDBType);

        cla.add("-schemaOnly");

        cla.add("-targetschema");
        cla.add(targetSchema);

        cla.add("-constraints");
        //add skipFKConst
        cla.add("-skipFKConst");

        boolean skipCheckConst = Boolean.parseBoolean(ServerConf.getProperty(ServerConfProperty.SKIP_CHECK_CONSTRAINTS));
        if (skipCheckConst)
            cla.add("-skipCKConst");

        boolean skipTablePrivileges = Boolean.parseBoolean(ServerConf.getProperty(ServerConfProperty.SUBSCRIBER_SKIP_TABLE_PRIVILEGES));
        // -privileges needs both conditions: the skip-privileges property is not true, and the
        // source type is one of the two tested for -allDomains.
        if (!skipTablePrivileges && (srcDBType.equalsIgnoreCase("enterprisedb") || srcDBType.equalsIgnoreCase("postgres")))
            cla.add("-privileges");
        cla.add("-indexes");
        cla.add("-verbose");
        cla.add("on");
        cla.add("-genStats");
        cla.add("-statsFile");
        cla.add("mtk_substats.properties");
        cla.add("-exitOnError");
        cla.add("-importViewAsTable");
        // -tables takes the whole comma-separated table list as one argument, and the source
        // schema must stay the final element.
        cla.add("-tables");
        cla.add(commaSepSourceTable);
        cla.add(srcSchema);

        return cla.toArray(new String[cla.size()]);
    }

    @Override
    protected RepConstants.DATABASE_TYPE getSubDBMSType() {
        return RepConstants.DATABASE_TYPE.POSTGRESQL;
    }

    /**
     * Applies the same source-type rule as the full argument builder to an existing list. Any
     * other source type leaves the list unchanged.
     */
    protected void applySourceTargetDBMappingOptions(String srcDBType, List<String> commandsList) {
        if (srcDBType.equalsIgnoreCase("enterprisedb") || srcDBType.equalsIgnoreCase("postgres")) {
            commandsList.add("-allDomains");
        }
    }

    /**
     * Looks up the schema by exact name in information_schema.schemata. With
     * licenseVerificationFlag set, a found schema must also accept a write: a probe row goes into
     * rrep_txset_health, and a failing insert ends in RepException instead of true.
     */
    @Override
    protected boolean isSubDBControlSchemaExist(Connection conn, boolean licenseVerificationFlag) throws RepException {
        ResultSet rs = null;
        Statement stmt = null;
        try {
            final StringBuffer query = new StringBuffer();
            stmt = conn.createStatement();
            query.append("SELECT schema_name FROM information_schema.schemata WHERE schema_name = '").append("_edb_replicator_sub").append("'");
            rs = stmt.executeQuery(query.toString());
            if (rs.next()) {
                if(licenseVerificationFlag) {
                    int updateResult = 0;
                    query.setLength(0);
                    query.append("INSERT INTO ").append("_edb_replicator_sub").append(".").append("rrep_txset_health").append(" VALUES(0,0,'0',0)");
                    updateResult = stmt.executeUpdate(query.toString());
                    // The probe row is deleted only when the insert reports affected rows. The
                    // delete matches set_id, pub_id and sub_id all equal to 0.
                    if (updateResult > 0) {
                        query.setLength(0);
                        query.append("DELETE FROM ").append("_edb_replicator_sub").append(".").append("rrep_txset_health").append(" WHERE set_id = 0 and pub_id = 0 and sub_id=0");
                        stmt.executeUpdate(query.toString());
                    }
                }
                return true;
            } else {
                return false;
            }
        } catch (SQLException sqle) {
            // Any SQL failure, from either the lookup or the probe, is rethrown with the
            // sub_schema_check_failed key and the driver message.
            throw new RepException("subscriber.sub_schema_check_failed", new Object[] { sqle.getMessage() });
        } finally {
            EDBConnection.closeResultSet(rs);
            EDBConnection.closeStatement(stmt);
        }
    }

    /**
     * Runs a plain CREATE SCHEMA with no existence guard, so an existing schema ends in
     * RepException. checkSubscriberPackageStatusInternal calls it only after
     * isSubDBControlSchemaExist returns false.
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
            EDBConnection.closeStatement(stmt);
        }
    }

    /**
     * When PublisherUtil reports a publication control schema on this connection, only
     * rrep_txset_health is dropped and the schema is kept. Otherwise CASCADE removes the schema
     * with everything inside it.
     */
    @Override
    public void dropSubDBControlSchema(Connection conn) throws RepException {
        try {
            if (PublisherUtil.isPubControlSchemaExistInMgmtSvr(conn)) {
                PublisherUtil.executeQuery("DROP TABLE _edb_replicator_sub.rrep_txset_health", conn, true);
            }
            else {
                PublisherUtil.executeQuery("DROP SCHEMA _edb_replicator_sub CASCADE", conn, true);
            }
        } catch (SQLException ex) {
            throw new RepException("general.error", new Object[] {ex.getMessage()});
        }
    }

    /**
     * Creates a default POSTGRESQL instance and delegates; subDBConnList receives every subscriber
     * connection opened.
     */
    public static void checkSubscriberPackageStatus(Connection ctrlDBConn, ArrayList<Connection> subDBConnList) throws Exception {

        new PGSubscriberDAO().checkSubscriberPackageStatusInternal(ctrlDBConn, subDBConnList);
    }
    
    /**
     * Handles each subscriber row on its own. A failure on one row is logged and counted in
     * UpgradeController.nodesFailed, and the loop moves on to the next row.
     */
    protected void checkSubscriberPackageStatusInternal(Connection ctrlDBConn, ArrayList<Connection> subDBConnList) throws Exception {
        try {
            // A missing driver class only trips the assertion. With assertions disabled, the
            // method carries on and the failure appears when connecting.
            Class.forName(subDBType.getDriverClassName());
        } catch (ClassNotFoundException cnfe) {
            //should never happen
            assert (false) : cnfe.getMessage();
        }

        Connection subDBConn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        boolean subDBConnDefaultAutoCommit = true;
        StringBuilder query = new StringBuilder();
        try {
            // Whether the converted xdb_sub_database table has a url_options column decides both
            // the query shape and whether column 7 is read below.
            final boolean isUrlOptions = PublisherUtil.isColumnExist(ctrlDBConn,
                                                                     "_edb_replicator_sub",
                                                                     UpgradeController.convertXDBtoEREP("xdb_sub_database"),
                                                                     "url_options",
                                                                     ConnectionManager.getInstance().getCtrlDBType());
            query.append(constructSubscriberDBConnInfoQuery(isUrlOptions, subDBType.getInt()));
            // Returns before the query runs when no publication control schema is found, leaving
            // subDBConnList untouched.
            if (!PublisherUtil.isPubControlSchemaExistInMgmtSvr(ctrlDBConn))
                return;
            ps = ctrlDBConn.prepareStatement(query.toString());
            rs = ps.executeQuery();
            String subDBIdentity = null;
            while (rs.next()) {
                try {
                    // Columns are read by position: 2 host, 3 port, 4 user, 5 encrypted password,
                    // 6 database, and 7 URL options when present. For example, host dbhost, port
                    // 5432 and database sales give the identity "dbhost:5432:sales" used in
                    // failure logs.
                    subDBIdentity = rs.getString(2) + ":" + rs.getInt(3) + ":" + rs.getString(6);
                    String password = DESDecrypter.getInstance(Utility.getPasswordEncryptionMethod()).decrypt(rs.getString(5));
                    subDBConn = ConnectionManager.getInstance()
                                                 .getDBConnection(rs.getString(2), String.valueOf(rs.getInt(3)), rs.getString(6), rs.getString(4), password,
                                                                  subDBType, false, isUrlOptions ? rs.getString(7) : null).getConnection();
                    // The connection is added before any upgrade work, so it reaches the caller
                    // even when this subscriber's upgrade fails.
                    subDBConnList.add(subDBConn);
                    long targetDBId = rs.getLong("sub_db_id");
                    Level currentLogLevel = null;
                    
                    try {                        

                        // The root logger is raised to INFO for this subscriber so the progress
                        // messages print; the finally block restores the earlier level.
                        currentLogLevel = Logger.getLogger("").getLevel();
                        if (currentLogLevel != Level.INFO)
                            Logger.getLogger("").setLevel(Level.INFO);

                        logger.info("Performing upgrade of Subscription database to apply control schema changes");                        
                        // The schema is touched only during a 5-to-6 upgrade. A missing schema is
                        // created and then filled by copying the management subscription tables
                        // for this sub_db_id. An existing schema that fails
                        // validateSubControlSchema gets only the copy.
                        if(UpgradeController.upgrading5to6)
                        {
                            if( !isSubDBControlSchemaExist(subDBConn, false))
                            {
                                createSubDBControlSchema(subDBConn);
                                PublisherDAO.copyMgmtSubscriptionTablesSchema(RepConstants.REPLICATION_GROUP.SMR,
                                                                              subDBType,
                                                                              targetDBId,
                                                                              false, 
                                                                              null, 
                                                                              false, 
                                                                              new String[] {"-constraints"});
                            }
                            else if(!validateSubControlSchema(subDBConn))
                            {
                                PublisherDAO.copyMgmtSubscriptionTablesSchema(RepConstants.REPLICATION_GROUP.SMR,
                                                                              subDBType,
                                                                              targetDBId,
                                                                              false, 
                                                                              null, 
                                                                              false, 
                                                                              new String[] {"-constraints"});
                            }
                        }
                                              
                        // Counted as upgraded even when upgrading5to6 is false and nothing
                        // changed.
                        UpgradeController.nodesUpgraded++;                        
                        logger.info("Control schema changes applied.");
                    } catch (SecurityException | RepException ex) {
                        UpgradeController.nodesFailed++;
                        logger.log(Level.SEVERE, "Failed to apply control schema changes, Reason: {0}", ex.getMessage());
                    } finally {
                        // Sets auto-commit to true on the subscriber connection, which the caller
                        // still holds through subDBConnList.
                        if (subDBConn != null)
                            subDBConn.setAutoCommit(subDBConnDefaultAutoCommit);
                        if (currentLogLevel != null && (currentLogLevel != Level.INFO))
                            Logger.getLogger("").setLevel(currentLogLevel);

                    }
                } catch (SQLException | RepException ex) {
                    UpgradeController.nodesFailed++;
                    logger.log(Level.SEVERE, "Control schema upgrade process failed for Subscription database {0}. Reason: {1}",
                               new Object[] { subDBIdentity, ex.getMessage() });
                }
            }
        }
        catch (Exception ex) {
            logger.log(Level.SEVERE, "Control schema upgrade process failed. Reason: {0}", ex.getMessage());
            throw ex;
        } finally {
            // Only the statement and result set are closed; subscriber connections stay open for
            // the caller.
            RREPConnection.closeStatement(ps);
            RREPConnection.closeResultSet(rs);
        }
    }
}
