/*
 * Oracle-specific subscriber DAO. It tests connections with a decrypted password and builds the
 * migration tool's argument list for creating subscriber tables in an Oracle schema named after
 * the upper-cased target user. It creates scheduler tables from a bundled SQL script and drops the
 * subscriber control table. During an upgrade run, the static checkSubscriberPackageStatus reads
 * every registered subscription database from the control database and connects to each one. It
 * creates or repairs the control schema when upgrading5to6 is set and records success and failure
 * counts in UpgradeController.
 */
package com.drararix.replication.backend.dao.subscriber;

import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.backend.Utility;
import com.drararix.replication.backend.dao.connection.ConnectionManager;
import com.drararix.replication.backend.dao.connection.OraConnection;
import com.drararix.replication.backend.dao.connection.RREPConnection;
import com.drararix.replication.backend.dao.publisher.PublisherUtil;
import com.drararix.replication.backend.upgrade.UpgradeController;
import com.drararix.replication.common.RepException;
import com.drararix.replication.common.ServerConf;
import com.drararix.replication.common.ServerConfProperty;
import com.drararix.replication.security.DESDecrypter;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OraSubscriberDAO extends SubscriberDAO {

    protected OraSubscriberDAO() {
        super(RepConstants.DATABASE_TYPE.ORACLE);
    }

    public OraSubscriberDAO(String host, Integer port) {
        super(host, port.intValue(), RepConstants.DATABASE_TYPE.ORACLE);
    }

    @Override
    public boolean testDBMSConnection(String address, String port, String dbName, String user, String pw, boolean oraServiceNameFlag, String urlOptions) throws RepException {
        // The stored password is encrypted, so it is decrypted with the configured method before a
        // connection is opened.
        String password = DESDecrypter.getInstance(Utility.getPasswordEncryptionMethod()).decrypt(pw);
        return ConnectionManager.getInstance().getDBConnection(address, port, dbName, user, password, RepConstants.DATABASE_TYPE.ORACLE, oraServiceNameFlag, urlOptions, false).validateConnection(false, 0);
    }

    @Override
    protected String[] contructMTKCmdLineArgs(String srcDBType, String targetDBType, String srcDBURL, String srcDBUser, String srcDBPassword, String targetDBURL, String targetDBUser, String targetDBPassword, String commaSepSourceTable, String srcSchema, String propColFilterFilePath) {

        // Arguments are added as flag and value pairs in order, so each value must directly follow
        // its flag.
        ArrayList<String> cla = new ArrayList<String>();

        // The log directory depends only on whether the os.name property contains "windows",
        // ignoring case.
        if (System.getProperty("os.name").toLowerCase().contains("windows")) {
            cla.add("-logDir");
            cla.add(RepConstants.LOG_PATH_FOR_WINDOWS);
        } else {
            cla.add("-logDir");
            cla.add("/var/log/edb/xdb");
        }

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
        // The target user is upper-cased and also used as the target schema, so a user "scott"
        // puts the tables in schema SCOTT.
        cla.add(targetDBUser.toUpperCase());

        cla.add("-targetpass");
        cla.add(targetDBPassword);

        cla.add("-sourceDBType");
        cla.add(srcDBType);

        cla.add("-targetDBType");
        cla.add(targetDBType);

        cla.add("-targetSchema");
        cla.add(targetDBUser.toUpperCase());

        cla.add("-schemaOnly");
        cla.add("-constraints");

        // Foreign key constraints are always skipped during migration
        cla.add("-skipFKConst");

        // Boolean.parseBoolean returns false for a null or non-"true" property, so check
        // constraints are kept unless the setting is "true" in any case.
        boolean skipCheckConst = Boolean.parseBoolean(ServerConf.getProperty(ServerConfProperty.SKIP_CHECK_CONSTRAINTS));
        if (skipCheckConst) {
            cla.add("-skipCKConst");
        }

        cla.add("-skipColDefaultClause");
        cla.add("-indexes");

        cla.add("-verbose");
        cla.add("on");

        cla.add("-genStats");

        cla.add("-statsFile");
        cla.add("mtk_substats.properties");

        cla.add("-exitOnError");

        cla.add("-importViewAsTable");

        // After -tables comes the comma-separated table list, then the source schema as the final
        // positional argument, so nothing may be appended after it.
        cla.add("-tables");
        cla.add(commaSepSourceTable);
        cla.add(srcSchema);

        return cla.toArray(new String[cla.size()]);
    }

    @Override
    protected RepConstants.DATABASE_TYPE getSubDBMSType() {
        return RepConstants.DATABASE_TYPE.ORACLE;
    }

    @Override
    public boolean isSchedulerSchemaExist() throws RepException {
        return true;
    }

    @Override
    protected void createSchedulerControlTables() {
        // Reading the script and running it are handled separately. A read failure is only logged,
        // and an SQLException stops the remaining statements. Neither failure reaches the caller.
        String schdTablesScriptFile = "/scripts/oracle/sub_scheduler.sql";
        String schdDDLScript = "";
        try {
            schdDDLScript = Utility
                    .readFileContents(this.getClass().getResourceAsStream(
                            schdTablesScriptFile));
        } catch (FileNotFoundException ex) {
            logger.severe(ex.getMessage());
        } catch (IOException ex) {
            logger.severe(ex.getMessage());
        }
        try {
            // The script is split on ';', and each piece runs as a separate statement.
            String[] arrQuery = schdDDLScript.split(";");
            for (String query : arrQuery) {
                executeQuery(query);
            }
        } catch (SQLException ex) {
            logger.severe(ex.getMessage());
        }
    }

    @Override
    public void dropSubDBControlSchema(Connection con) throws RepException {
        Statement stmt = null;
        try {
            stmt = con.createStatement();
            stmt.executeUpdate("DROP TABLE rrep_txset_health");
        } catch (SQLException ex) {
            throw new RepException("general.error", new Object[]{ex.getMessage()});
        } finally {
            RREPConnection.closeStatement(stmt);
        }
    }
    
    public static void checkSubscriberPackageStatus(Connection ctrlDBConn, ArrayList<Connection> subDBConnList) throws Exception {
        // The protected constructor supplies the ORACLE type that
        // checkSubscriberPackageStatusInternal uses to load the driver and open connections.
        new OraSubscriberDAO().checkSubscriberPackageStatusInternal(ctrlDBConn, subDBConnList);
    }   
    
    protected void checkSubscriberPackageStatusInternal(Connection ctrlDBConn, ArrayList<Connection> subDBConnList) throws Exception{
      
        // If the driver class is missing, the assert fires only when assertions are enabled;
        // otherwise execution continues.
        try {
            //Load driver
            Class.forName(this.subDBType.getDriverClassName());
        } catch (ClassNotFoundException cnfe) {
            assert false : cnfe.getMessage();
        }

        Connection subDBConn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        StringBuilder query = new StringBuilder();

        try {
            // Whether the url_options column exists decides both the shape of the query and
            // whether column 7 is read for each row.
            boolean isUrlOptions = PublisherUtil.isColumnExist(ctrlDBConn, "_edb_replicator_sub", UpgradeController.convertXDBtoEREP("xdb_sub_database"), "url_options", ConnectionManager.getInstance().getCtrlDBType()); 
            query.append(SubscriberDAO.constructSubscriberDBConnInfoQuery(isUrlOptions, this.subDBType.getInt()));
                    
            // When the management server has no publication control schema, the method returns
            // before running the query, and the finally block still runs.
            if (!PublisherUtil.isPubControlSchemaExistInMgmtSvr(ctrlDBConn)) {         
                return;
            }

            ps = ctrlDBConn.prepareStatement(query.toString());
            rs = ps.executeQuery();

            //Iterate subscriber DB nodes
            String subDBIdentity = null;
            // Row columns: 1 database mode, 2 host, 3 port, 4 user, 5 encrypted password, 6
            // database or service name, 7 URL options if present.
            while (rs.next()) {
                RepConstants.DATABASE_TYPE dbType;
                int dbMode = rs.getInt(1);
                try {
                    dbType = RepConstants.DATABASE_TYPE.getDatabaseType(dbMode);
                    String serviceName = rs.getString(6);

                    boolean oraServiceNameFlag;
                    // A service-name placeholder is stripped from the name, and the connection is
                    // flagged to use a service name.
                    if (OraConnection.hasServiceNamePlaceHolder(serviceName)) {
                        serviceName = OraConnection.removeServiceNamePlaceHolder(serviceName);
                        oraServiceNameFlag = true;
                    } else {
                        oraServiceNameFlag = false;
                    }

                    // The identity is only used in the failure log and takes the raw column 6
                    // value. For example, host db1, port 1521 and name ORCL give "db1:1521:ORCL",
                    // and an ORACLE row then appends ":SCOTT" for user SCOTT.
                    subDBIdentity = rs.getString(2) + ":" + rs.getInt(3) + ":" + rs.getString(6);

                    //Decrypt subscriber DB password
                    String password = DESDecrypter.getInstance(Utility.getPasswordEncryptionMethod()).decrypt(rs.getString(5));
                    subDBConn = ConnectionManager.getInstance().getDBConnection(rs.getString(2), String.valueOf(rs.getInt(3)), serviceName, rs.getString(4), password, this.subDBType, oraServiceNameFlag, isUrlOptions ? rs.getString(7) : null).getConnection();

                    // Connections go into the caller's list and are not closed here, so the caller
                    // has to release them.
                    subDBConnList.add(subDBConn);

                    if (dbType == RepConstants.DATABASE_TYPE.ORACLE) {
                        subDBIdentity += ":" + rs.getString(4);
                    }

                    // The root logger level is raised to INFO only for this node, so the upgrade
                    // messages appear even under a quieter setting.
                    Level currentLogLevel = null;
                    try {
                        //Temporarily set log level to INFO to log upgrade details
                        currentLogLevel = Logger.getLogger("").getLevel();
                        if (currentLogLevel != Level.INFO) {
                            Logger.getLogger("").setLevel(Level.INFO);
                        }

                        logger.info("Performing upgrade of Subscription database to apply control schema changes");
                        // When upgrading5to6 is set, a missing control schema is created with its
                        // table, and an existing schema that fails validation gets its table
                        // created again.
                        if (UpgradeController.upgrading5to6) {
                            if (!isSubDBControlSchemaExist(subDBConn, false)) {
                                this.createSubDBControlSchema(subDBConn);
                                this.createSubDBControlSchemaTable(subDBConn);
                            } else if (!this.validateSubControlSchema(subDBConn)) {
                                this.createSubDBControlSchemaTable(subDBConn);
                            }
                        }

                        //All required upgrades completed successfully for current Subscriber DB node
                        UpgradeController.nodesUpgraded++;
                        logger.info("Control schema changes applied.");
                    } catch (SecurityException | RepException | SQLException ex) {
                        // A failure while applying schema changes counts against this node only,
                        // and the loop moves on to the next row.
                        UpgradeController.nodesFailed++;
                        logger.log(Level.SEVERE, "Failed to apply control schema changes, Reason: {0}", ex.getMessage());
                    } finally {
                        //Restore original log level
                        if (currentLogLevel != null && currentLogLevel != Level.INFO) {
                            Logger.getLogger("").setLevel(currentLogLevel);
                        }
                    }
                } catch (RepException | SQLException sqle) {
                    // Failures before the schema work, such as an unknown database mode,
                    // decryption or connection errors, are also counted per node without stopping
                    // the loop.
                    UpgradeController.nodesFailed++;
                    logger.log(Level.SEVERE, "Control schema upgrade process failed for Subscription database {0}. Reason: {1}", new Object[]{subDBIdentity, sqle.getMessage()});
                }
            }
        } catch (RepException | SQLException ex) {
            // Only failures of the control-database query itself reach the caller, after they are
            // logged.
            logger.log(Level.SEVERE, "Control schema upgrade process failed. Reason: {0}", ex.getMessage());
            throw ex;
        } finally {
            RREPConnection.closeStatement(ps);
            RREPConnection.closeResultSet(rs);
        }
        

    }
}
