package com.drararix.replication.backend.upgrade;

import com.drararix.replication.backend.RemotePublisherServerImpl;
import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.backend.Utility;
import com.drararix.replication.backend.dao.connection.ConnectionManager;
import com.drararix.replication.backend.dao.connection.RREPConnection;
import com.drararix.replication.backend.dao.publisher.EDBPublisherDAO;
import com.drararix.replication.backend.dao.publisher.EDB_PGModePublisherDAO;
import com.drararix.replication.backend.dao.publisher.IPublisher;
import com.drararix.replication.backend.dao.publisher.OraPublisherDAO;
import com.drararix.replication.backend.dao.publisher.PGPublisherDAO;
import com.drararix.replication.backend.dao.publisher.PublisherDAO;
import com.drararix.replication.backend.dao.publisher.PublisherUtil;
import com.drararix.replication.backend.dao.publisher.SQLServerPublisherDAO;
import com.drararix.replication.backend.dao.subscriber.EDBSubscriberDAO;
import com.drararix.replication.backend.dao.subscriber.OraSubscriberDAO;
import com.drararix.replication.backend.dao.subscriber.PGSubscriberDAO;
import com.drararix.replication.backend.dao.subscriber.SQLServerSubscriberDAO;
import com.drararix.replication.backend.metadata.ITable;
import com.drararix.replication.backend.metadata.Publication;
import com.drararix.replication.common.DBConnInfo;
import com.drararix.replication.common.RepException;
import com.drararix.replication.common.ServerConf;
import com.drararix.replication.common.ServerConfProperty;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *
 * Upgrade Controller
 * The job of this class is initiate upgrade of control schema and publication schema.
 * 
 */
public class UpgradeController {

  /**
   * Singleton slot for getInstance; it stays null until the first call and then holds the instance
   * that the private constructor builds inside that method.
   */
  private static UpgradeController ugradeController;
  /**
   * Shared class logger; the other calls to Logger.getLogger with this class name get the same
   * named logger, so level settings apply to both.
   */
  private static final Logger logger = 
  Logger.getLogger(UpgradeController.class.getName());
    /**
     * Read by convertXDBtoEREP and convertXDBtoRREP, which rewrite the first "xdb_" in a name only
     * while this is true; the deprecated 5.1-to-6.0 path sets it back to false in its finally
     * block whatever the outcome.
     */
    public static boolean upgrading5to6 = false;
    /**
     * Read by the deprecated path only when no controller was recorded: true means publication
     * databases existed but none was upgraded, which gives a warning instead of dropping the
     * control database connection info.
     */
    public static boolean publicationDBFound = false;
    /**
     * -1 means no controller database was recorded; any other value, together with a non-null
     * controllerDao, makes the deprecated path mark that database as the SMR controller.
     */
    public static long upgradedControllerDBID = -1;
    /**
     * DAO used to mark upgradedControllerDBID as controller; both fields must be set for that step
     * to run.
     */
    public static PublisherDAO controllerDao = null;
    public static int nodesUpgraded = 0;
    public static int nodesFailed = 0;
    /**
     * Returns the default schema of the current SQL Server login; getSQLServerDefaultSchema runs
     * it and falls back to "dbo" when no row comes back.
     */
    private static final String QUERY_SQL_SERVER_DEFAULT_SCHEMA_NAME = "SELECT SCHEMA_NAME()";
    public static final String GET_DETAILS_FOR_CLEANUP_JOB = "SELECT pub_db_id, rep_group, is_mdn, db_type FROM @CONTROL_SCHEMAxdb_pub_database";
    
    /**
     * Runs the LOB streaming pass first, which logs its own failures and never throws, then the
     * foreign key pass; the returned flag reflects only the foreign key pass.
     */
    public static boolean upgradeToV7() {
        boolean result = true;
        upgradeForLOBStreaming();
        result = createForeignKeysInControlScehma();
        return result;
    }
    
    /**
     * Walks the publication databases of both replication groups and asks each type's publisher to
     * add the foreign keys. The catch sits outside the loop, so the first RepException or
     * SQLException stops the walk: databases after it are not processed and false is returned. An
     * empty list returns true.
     */
    public static boolean createForeignKeysInControlScehma() {
        boolean isSuccessful = true;
        try {
            List<DBConnInfo> listDBConnInfo = PublisherDAO.getPubDBConnInfo(RepConstants.REPLICATION_GROUP.BOTH);
            for( DBConnInfo pubDBConnInfo: listDBConnInfo) {
                // The publisher is chosen by the type code of each entry, so a list with mixed
                // database types gets a matching DAO for each database.
                IPublisher publisher = RemotePublisherServerImpl.getPublisher(pubDBConnInfo.getDbType());
                // try-with-resources closes this publication connection after each database, also
                // when createForeignKeysInControlSchema throws.
                try( Connection pubDBConn = ConnectionManager.getInstance().getPublisherConnection(pubDBConnInfo.getDBId()).getConnection()) {
                    Logger.getLogger( UpgradeController.class.getName()).log(Level.INFO, 
                        "Performing upgrade (to apply FK constraints) of control schema for Publication database {0}...", 
                        pubDBConnInfo.getDBIdentity());
                    publisher.createForeignKeysInControlSchema(pubDBConn);
                    Logger.getLogger( UpgradeController.class.getName()).log(Level.INFO, 
                            "The upgrade process (to apply FK constraints) of control schema for Publication database {0} completed successfully.", 
                            pubDBConnInfo.getDBIdentity());
                }
            }
        } catch( RepException | SQLException ex) {
            isSuccessful = false;
            Logger.getLogger( UpgradeController.class.getName()).log(Level.SEVERE, 
                    "The createForeignKeysInControlScehma process failed. Reason: {0}", 
                    ex.getMessage());
        }
        return isSuccessful;
    }
    
    /**
     * Same loop shape as the foreign key pass, limited to the three PG-family types; the first
     * failure ends the loop and returns false, and an empty or all-skipped list returns true.
     */
    public static boolean dropCreateConstraint() {
        boolean isSuccessful = true;
        try {
            List<DBConnInfo> listDBConnInfo = PublisherDAO.getPubDBConnInfo(RepConstants.REPLICATION_GROUP.BOTH);
            for( DBConnInfo pubDBConnInfo: listDBConnInfo) {
                IPublisher publisher = RemotePublisherServerImpl.getPublisher(pubDBConnInfo.getDbType());
                // Any type other than ENTERPRISEDB, ENTERPRISEDB_PGMODE or POSTGRESQL goes
                // straight to the next entry; for example, an ORACLE or SQLSERVER entry is never
                // connected to here.
                if( pubDBConnInfo.getDbType() != RepConstants.DATABASE_TYPE.ENTERPRISEDB.getInt()
                    && pubDBConnInfo.getDbType() != RepConstants.DATABASE_TYPE.ENTERPRISEDB_PGMODE.getInt()
                    && pubDBConnInfo.getDbType() != RepConstants.DATABASE_TYPE.POSTGRESQL.getInt())
                {
                    continue;
                }
                
                try (Connection pubDBConn = ConnectionManager.getInstance().getPublisherConnection(pubDBConnInfo.getDBId()).getConnection()) {
                    Logger.getLogger( UpgradeController.class.getName()).log(Level.INFO, 
                        "Performing drop of create_constraint function from PGFamily database {0}...", 
                        pubDBConnInfo.getDBIdentity());
                    publisher.dropCreateConstraint(pubDBConn);
                }
                // Logged after the try block, so this message appears only once
                // dropCreateConstraint returned and the connection closed without an exception.
                Logger.getLogger( UpgradeController.class.getName()).log(Level.INFO, 
                    "create_constraint function dropped from PGFamily database {0} completed successfully.", 
                    pubDBConnInfo.getDBIdentity());
            }
        } catch( RepException | SQLException ex) {
            isSuccessful = false;
            Logger.getLogger( UpgradeController.class.getName()).log(Level.SEVERE, 
                    "The dropping create_constraint function process failed. Reason: {0}", 
                    ex.getMessage());
        }
        return isSuccessful;
    }

  /**
   * Private, so instances come only from getInstance.
   */
  private UpgradeController() {
  }

  /**
   * Initializes a instance of this class and returns the
   * handle to this instance.
   * @return UpgradeController
   */
  public static UpgradeController getInstance() {
    // The first call builds the instance; every later call returns that same object.
    if (ugradeController == null) {
      ugradeController = new UpgradeController();
    }
    return ugradeController;
  }
  
  /**
   * Checks to determine if the upgrade is required for Control schema
   * 
   * @return true if upgrade is required, false otherwise
   * @throws RepException 
   */
  public boolean upgradeRequired() throws RepException {

    // The non-pooled connection opened here is closed in finally on every path, including the
    // early false return; the version itself comes from getControlDBPackageVersion, which opens
    // and closes its own connection.
    Connection controlDBConnection = null;
    String version;
    try {

      controlDBConnection = ConnectionManager.getInstance()
              .getControlDBConnection().getNonPooledConnection();
      version = getControlDBPackageVersion();
      // getControlDBPackageVersion returns null when its query gave no row, when it failed with a
      // SQLState other than the two it maps, or when a RepException was raised; all of these end
      // here as an error.
      if (version == null) {
        throw new RepException("general.error", new Object[]{
                "Control database version information is not available."});
      }
      // Worked cases: "7.12.1" (the version the publication DAOs write into the control schema)
      // returns false. "7.13.0" throws because downgrade is unsupported.
      // "6.2.14" or "0" throws because 6.2.15 is the minimum. "6.2.15" through any version below
      // "7.12.1" returns true.
      if (version.equalsIgnoreCase("7.12.1")) {
        return false;
      }
      else {
        if (Utility.compareVersion(version, "7.12.1") > 0) {
          throw new RepException("Downgrade from "+version+" to "+"7.12.1"+" is not supported.");
        }

        if (Utility.compareVersion(version, "6.2.15") < 0) {
          throw new RepException("Minimum build version 6.2.15 is required for upgrading to 7.x versions. Please first upgrade to 6.2.15 or latest point release of 6.2");
        }
        return true;
      }
    } catch (SQLException sqle) {
      // getControlDBPackageVersion declares no checked exceptions, so only a failure in getting
      // the non-pooled connection reaches this catch, and it is wrapped as a RepException.
      throw new RepException(sqle);
    } finally {
      RREPConnection.closeConnection(controlDBConnection);
    }
  }

  /**
   * Decides whether the LOB streaming step still has to run, going only by a trailing "u" on the
   * package version; markLOBSupportAdded passes "u" to setPackageVersion. For example, "7.12.1"
   * returns true and "7.12.1u" returns false. endsWith is case-sensitive, so a trailing "U" counts
   * as not done.
   */
  public boolean upgradeRequiredForLOBSupport() throws RepException {

    Connection controlDBConnection = null;
    String version;
    try {

      controlDBConnection = ConnectionManager.getInstance()
              .getControlDBConnection().getNonPooledConnection();
      version = getControlDBPackageVersion();
      if (version == null) {
        // may be an old version with no version infrastructure.
        Utility.recompileOraPkg();
        version = getControlDBPackageVersion();
        if (version == null) {
          throw new RepException("general.error", new Object[]{
                "Control database version information is not available."});
        }
      }
      if (!version.endsWith("u")) {
        return true;
      }
      else {
        return false;
      }
    } catch (SQLException sqle) {
      throw new RepException(sqle);
    } finally {
      RREPConnection.closeConnection(controlDBConnection);
    }
  }
  
  /**
   * Records that the LOB step has run by passing "u" to the ORACLE publisher's setPackageVersion
   * on a fresh non-pooled control connection, which try-with-resources closes. Call it only after
   * the LOB upgrade has finished, because upgradeRequiredForLOBSupport then reports false.
   */
  public void markLOBSupportAdded() throws RepException {

    try (Connection controlDBConnection = ConnectionManager.getInstance()
              .getControlDBConnection().getNonPooledConnection()) {
      logger.info("Upgrading control schema package version after adding LOB streaming support...");
      // The DAO is requested by the ORACLE type code and cast to OraPublisherDAO, because
      // setPackageVersion is called on that class.
      OraPublisherDAO oraPub = (OraPublisherDAO) RemotePublisherServerImpl.getPublisher(RepConstants.DATABASE_TYPE.ORACLE.getInt());
      oraPub.setPackageVersion(controlDBConnection, "u");
    } catch (SQLException sqle) {
      throw new RepException(sqle);
    }
  }
  
  /**
   * Adds new columns required for a new feature to control and publication schemas.
   * 
   * @return true if upgrading was successful, false otherwise
   */
  public boolean performUpgrade() {

      // Returns whatever upgradePublicationServer returns; no other upgrade step runs through this
      // method.
      return upgradePublicationServer();
  }
  
  /**
   * Performs upgrades required to the publication servers from v5.1 to v6.0
   * @return true if upgrading was successful, false otherwise
   * @deprecated 
   */
  @Deprecated
  private boolean upgradePublicationServerV51to60() {

    // Uses the same check, commit, rollback and close shape as upgradePublicationServer, but
    // afterwards decides success from the shared static fields. It always resets upgrading5to6 on
    // the way out.
    boolean isSuccessful = false;

    ArrayList<Connection> pgPubDBConnList = new ArrayList<>();
    ArrayList<Connection> oraPubDBConnList = new ArrayList<>();
    ArrayList<Connection> sqlServerPubDBConnList =
            new ArrayList<>();
    ArrayList<Connection> edbPubDBConnList =
            new ArrayList<>();
    ArrayList<Connection> edbPgPubDBConnList =
            new ArrayList<>();

    boolean ctrlDBConnDefaultCommitMode = true;

    Connection controlDBConnection = null;

    try {

      controlDBConnection = ConnectionManager.getInstance()
              .getControlDBConnection().getNonPooledConnection();
      // The autocommit mode is saved so the finally block can restore it before closing, whatever
      // the DAO calls changed.
      ctrlDBConnDefaultCommitMode = controlDBConnection.getAutoCommit();

      logger.info("Upgrading xDB Controller database and Publication database(s)...");

      PGPublisherDAO pgPub = (PGPublisherDAO) RemotePublisherServerImpl.getPublisher(RepConstants.DATABASE_TYPE.POSTGRESQL.getInt());
      SQLServerPublisherDAO sqlServerPub = (SQLServerPublisherDAO) RemotePublisherServerImpl.getPublisher(RepConstants.DATABASE_TYPE.SQLSERVER.getInt());
      OraPublisherDAO oraPub = (OraPublisherDAO) RemotePublisherServerImpl.getPublisher(RepConstants.DATABASE_TYPE.ORACLE.getInt());
      EDBPublisherDAO edbPub = (EDBPublisherDAO) RemotePublisherServerImpl.getPublisher(RepConstants.DATABASE_TYPE.ENTERPRISEDB.getInt());
      EDB_PGModePublisherDAO edbPGPub = (EDB_PGModePublisherDAO) RemotePublisherServerImpl.getPublisher(RepConstants.DATABASE_TYPE.ENTERPRISEDB_PGMODE.getInt());


      // Each DAO gets the control connection and the empty list for its type; whatever connections
      // these calls leave in the lists are committed on success, rolled back on failure and closed
      // in finally.
      pgPub.checkPublicationPackageStatus(controlDBConnection, pgPubDBConnList);
      edbPub.checkPublicationPackageStatus(controlDBConnection, edbPubDBConnList);
      edbPGPub.checkPublicationPackageStatus(controlDBConnection, edbPgPubDBConnList);
      oraPub.checkPublicationPackageStatus(controlDBConnection, oraPubDBConnList);
      sqlServerPub.checkPublicationPackageStatus(controlDBConnection, sqlServerPubDBConnList);
      // Commits only connections with autocommit off, since in autocommit mode each statement has
      // already been committed on its own.
      if( pgPubDBConnList.size() > 0) {
        for(Connection conn : pgPubDBConnList) {
          if( conn.getAutoCommit() == false) {
            conn.commit();
          }
        }
      }
      if( edbPubDBConnList.size() > 0) {
        for(Connection conn : edbPubDBConnList) {
          if( conn.getAutoCommit() == false) {
          conn.commit();
          }
        }
      }
      if( edbPgPubDBConnList.size() > 0) {
        for(Connection conn : edbPgPubDBConnList) {
          if( conn.getAutoCommit() == false) {
          conn.commit();
          }
        }
      }
      if( oraPubDBConnList.size() > 0) {
        for(Connection conn : oraPubDBConnList) {
          conn.commit();
        }
      }
      if( sqlServerPubDBConnList.size() > 0) {
        for(Connection conn : sqlServerPubDBConnList) {
          if( conn.getAutoCommit() == false) {
          conn.commit();
          }
        }
      }
      // The control connection is committed last, after every publication connection, so its
      // changes are kept only if no publication commit threw first.
      if( controlDBConnection.getAutoCommit() == false) {
        controlDBConnection.commit();
      }
      // There are three outcomes. A recorded controller (ID not -1 and DAO set) is marked as the
      // SMR controller and counts as success. If publication databases were found but none was
      // upgraded, only a warning is logged. If there were none at all, the control database
      // connection info is removed and the control connection released. In the last two cases,
      // success equals ConnectionManager.isPendingUpgradeContext().
      if (upgradedControllerDBID != -1 && controllerDao != null ) {
        controllerDao.setAsController(upgradedControllerDBID, true, RepConstants.REPLICATION_GROUP.SMR, true);
        isSuccessful = true;
      } else if (publicationDBFound) {
        logger.warning("Not able to ugrade any publication database.");
        isSuccessful = ConnectionManager.isPendingUpgradeContext();
      } else {
        ConnectionManager.removeControlDBConnInfo();
        ConnectionManager.getInstance().releaseControlDBConnection();
        logger.warning("At least one Publication database is required for upgrade.");
        isSuccessful = ConnectionManager.isPendingUpgradeContext();
      }
        if (isSuccessful)
          logger.info("Upgrade of xDB Controller database and Publication database(s) completed sucessfully.");
    } catch (Exception ex) {
      // Any exception, including one thrown by a commit, lands here. Each list is then rolled back
      // one connection at a time, and a failed rollback is only logged, so the remaining rollbacks
      // still run.
      logger.log(Level.SEVERE, ex.getMessage());
      logger.warning("Upgrade of xDB Controller database and Publication database(s) failed to complete!");
      
      if( pgPubDBConnList.size() > 0) {
        for(Connection conn : pgPubDBConnList) {
          try {
            if( conn.getAutoCommit() == false) {
              conn.rollback();
            }
          } catch (SQLException ex1) {
            logger.log(Level.WARNING, ex1.getMessage());
          }
        }
      }
      if( edbPubDBConnList.size() > 0) {
        for(Connection conn : edbPubDBConnList) {
          try {
            if( conn.getAutoCommit() == false) {
              conn.rollback();
            }
          } catch (SQLException ex1) {
            logger.log(Level.WARNING, ex1.getMessage());
          }
        }
      }
      if( edbPgPubDBConnList.size() > 0) {
        for(Connection conn : edbPgPubDBConnList) {
          try {
            if( conn.getAutoCommit() == false) {
              conn.rollback();
            }
          } catch (SQLException ex1) {
            logger.log(Level.WARNING, ex1.getMessage());
          }
        }
      }
      if( oraPubDBConnList.size() > 0) {
        for(Connection conn : oraPubDBConnList) {
          try {
            if( conn.getAutoCommit() == false) {
              conn.rollback();
            }
          } catch (SQLException ex1) {
            logger.log(Level.WARNING, ex1.getMessage());
          }
        }
      }
      if( sqlServerPubDBConnList.size() > 0) {
        for(Connection conn : sqlServerPubDBConnList) {
          try {
            if( conn.getAutoCommit() == false) {
              conn.rollback();
            }
          } catch (SQLException ex1) {
            logger.log(Level.WARNING, ex1.getMessage());
          }
        }
      }
      try {
        // The null check covers a failure raised before the control connection was obtained.
        if( controlDBConnection != null
          && controlDBConnection.getAutoCommit() == false) {
          controlDBConnection.rollback();
        }
      } catch(SQLException ex1) {
        logger.log(Level.WARNING, ex1.getMessage());
      }
    } finally {
      RREPConnection.closeConnection(pgPubDBConnList);
      RREPConnection.closeConnection(edbPubDBConnList);
      RREPConnection.closeConnection(edbPgPubDBConnList);
      RREPConnection.closeConnection(oraPubDBConnList);
      RREPConnection.closeConnection(sqlServerPubDBConnList);
      // Reset even on failure, so convertXDBtoEREP and convertXDBtoRREP return names unchanged
      // once this method ends.
      upgrading5to6 = false;
      try {
        if( controlDBConnection != null) { //restore default mode set earlier
          controlDBConnection.setAutoCommit(ctrlDBConnDefaultCommitMode);
        }
      } catch(SQLException sqle) {
        logger.log(Level.WARNING, sqle.getMessage(), sqle);
      }
      RREPConnection.closeConnection(controlDBConnection);
    }
    return isSuccessful;
  }
  
  /**
   * Perform upgrade on Subscriber xDB
   * 
   * @return true on successful completion, false otherwise.
   * */
  private boolean upgradeSubscriptionServer() {
    // Upgrades subscription databases with the same shape as the publication path, through the
    // static checkSubscriberPackageStatus of each subscriber DAO. There is no ENTERPRISEDB_PGMODE
    // list here, and the ORACLE subscriber connections are held in the list named
    // oraPubDBConnList.
    boolean isSuccessful = false;

    ArrayList<Connection> pgSubDBConnList = new ArrayList<>();
    ArrayList<Connection> oraPubDBConnList = new ArrayList<>();
    ArrayList<Connection> sqlServerSubDBConnList =
            new ArrayList<>();
    ArrayList<Connection> edbSubDBConnList =
            new ArrayList<>();

    boolean ctrlDBConnDefaultCommitMode = true;

    Connection controlDBConnection = null;

    try {

      controlDBConnection = ConnectionManager.getInstance()
              .getControlDBConnection().getNonPooledConnection();
      ctrlDBConnDefaultCommitMode = controlDBConnection.getAutoCommit();
      // First check if subscription database exist.
      if (!PublisherUtil.isSubSchemaExistInPubCtrlSchema(controlDBConnection)) {
        logger.info("No subscription database found.");
        // Returning true here still runs the finally block, which restores autocommit and closes
        // the control connection.
        return true;
      }
      logger.info("Upgrading Subscription database(s)...");
      // Checks run in the order PG, EDB, ORACLE, SQLSERVER; the commits below follow that same
      // order, and the control connection is committed last.
      PGSubscriberDAO.checkSubscriberPackageStatus(controlDBConnection, pgSubDBConnList);
      EDBSubscriberDAO.checkSubscriberPackageStatus(controlDBConnection, edbSubDBConnList);
      OraSubscriberDAO.checkSubscriberPackageStatus(controlDBConnection, oraPubDBConnList);
      SQLServerSubscriberDAO.checkSubscriberPackageStatus(controlDBConnection, sqlServerSubDBConnList);
      
      if( pgSubDBConnList.size() > 0) {
        for(Connection conn : pgSubDBConnList) {
          if( conn.getAutoCommit() == false) {
            conn.commit();
          }
        }
      }
      if( edbSubDBConnList.size() > 0) {
        for(Connection conn : edbSubDBConnList) {
          if( conn.getAutoCommit() == false) {
          conn.commit();
          }
        }
      }
      if( oraPubDBConnList.size() > 0) {
        for(Connection conn : oraPubDBConnList) {
          conn.commit();
        }
      }
      if( sqlServerSubDBConnList.size() > 0) {
        for(Connection conn : sqlServerSubDBConnList) {
          if( conn.getAutoCommit() == false) {
          conn.commit();
          }
        }
      }
      if( controlDBConnection.getAutoCommit() == false) {
        controlDBConnection.commit();
      }
        // Set only after every commit has returned, so a failure in any commit leaves the result
        // false.
        isSuccessful = true;
        logger.info("Upgrade of Subscription database(s) completed sucessfully.");
    } catch (Exception ex) {
      // Any exception, including a failed commit, leads to the same per-connection rollbacks as
      // the publication path, each failure only logged.
      logger.log(Level.SEVERE, ex.getMessage());
      logger.warning("Upgrade of Subscription database(s) failed to complete!");
      
      if( pgSubDBConnList.size() > 0) {
        for(Connection conn : pgSubDBConnList) {
          try {
            if( conn.getAutoCommit() == false) {
              conn.rollback();
            }
          } catch (SQLException ex1) {
            logger.log(Level.WARNING, ex1.getMessage());
          }
        }
      }
      if( edbSubDBConnList.size() > 0) {
        for(Connection conn : edbSubDBConnList) {
          try {
            if( conn.getAutoCommit() == false) {
              conn.rollback();
            }
          } catch (SQLException ex1) {
            logger.log(Level.WARNING, ex1.getMessage());
          }
        }
      }
      if( oraPubDBConnList.size() > 0) {
        for(Connection conn : oraPubDBConnList) {
          try {
            if( conn.getAutoCommit() == false) {
              conn.rollback();
            }
          } catch (SQLException ex1) {
            logger.log(Level.WARNING, ex1.getMessage());
          }
        }
      }
      if( sqlServerSubDBConnList.size() > 0) {
        for(Connection conn : sqlServerSubDBConnList) {
          try {
            if( conn.getAutoCommit() == false) {
              conn.rollback();
            }
          } catch (SQLException ex1) {
            logger.log(Level.WARNING, ex1.getMessage());
          }
        }
      }
      try {
        if( controlDBConnection != null
          && controlDBConnection.getAutoCommit() == false) {
          controlDBConnection.rollback();
        }
      } catch(SQLException ex1) {
        logger.log(Level.WARNING, ex1.getMessage());
      }
    } finally {
      RREPConnection.closeConnection(pgSubDBConnList);
      RREPConnection.closeConnection(edbSubDBConnList);
      RREPConnection.closeConnection(oraPubDBConnList);
      RREPConnection.closeConnection(sqlServerSubDBConnList);
      try {
        if( controlDBConnection != null) { //restore default mode set earlier
          controlDBConnection.setAutoCommit(ctrlDBConnDefaultCommitMode);
        }
      } catch(SQLException sqle) {
        logger.log(Level.WARNING, sqle.getMessage(), sqle);
      }
      RREPConnection.closeConnection(controlDBConnection);
    }
    return isSuccessful;    
  }
  
  /**
   * Perform upgrade on Publication xDB
   * 
   * @return true on successful completion, false otherwise.
   * */
  private boolean upgradePublicationServer() {
    // Checks and upgrades the package status of every supported publication database type, then
    // commits each type's connections and finally the control connection. Returns true only when
    // every step finished without an exception.
    boolean isSuccessful = false;

    ArrayList<Connection> pgPubDBConnList = new ArrayList<>();
    ArrayList<Connection> oraPubDBConnList = new ArrayList<>();
    ArrayList<Connection> sqlServerPubDBConnList =
            new ArrayList<>();
    ArrayList<Connection> edbPubDBConnList =
            new ArrayList<>();
    ArrayList<Connection> edbPgPubDBConnList =
            new ArrayList<>();

    boolean ctrlDBConnDefaultCommitMode = true;

    Connection controlDBConnection = null;

    try {

      controlDBConnection = ConnectionManager.getInstance()
              .getControlDBConnection().getNonPooledConnection();
      ctrlDBConnDefaultCommitMode = controlDBConnection.getAutoCommit();
      logger.info("Upgrading Publication database(s)...");
      // Each cast expects getPublisher to return the concrete DAO for that type code; a
      // ClassCastException is caught by the broad catch below and counts as a failed upgrade.
      PGPublisherDAO pgPub = (PGPublisherDAO) RemotePublisherServerImpl.getPublisher(RepConstants.DATABASE_TYPE.POSTGRESQL.getInt());
      SQLServerPublisherDAO sqlServerPub = (SQLServerPublisherDAO) RemotePublisherServerImpl.getPublisher(RepConstants.DATABASE_TYPE.SQLSERVER.getInt());
      OraPublisherDAO oraPub = (OraPublisherDAO) RemotePublisherServerImpl.getPublisher(RepConstants.DATABASE_TYPE.ORACLE.getInt());
      EDBPublisherDAO edbPub = (EDBPublisherDAO) RemotePublisherServerImpl.getPublisher(RepConstants.DATABASE_TYPE.ENTERPRISEDB.getInt());
      EDB_PGModePublisherDAO edbPGPub = (EDB_PGModePublisherDAO) RemotePublisherServerImpl.getPublisher(RepConstants.DATABASE_TYPE.ENTERPRISEDB_PGMODE.getInt());


      // The lists start empty and are filled only by these calls; the same five lists are later
      // committed, rolled back and closed in that order.
      pgPub.checkPublicationPackageStatus(controlDBConnection, pgPubDBConnList);
      edbPub.checkPublicationPackageStatus(controlDBConnection, edbPubDBConnList);
      edbPGPub.checkPublicationPackageStatus(controlDBConnection, edbPgPubDBConnList);
      oraPub.checkPublicationPackageStatus(controlDBConnection, oraPubDBConnList);
      sqlServerPub.checkPublicationPackageStatus(controlDBConnection, sqlServerPubDBConnList);
      
      if( pgPubDBConnList.size() > 0) {
        for(Connection conn : pgPubDBConnList) {
          if( conn.getAutoCommit() == false) {
            conn.commit();
          }
        }
      }
      if( edbPubDBConnList.size() > 0) {
        for(Connection conn : edbPubDBConnList) {
          if( conn.getAutoCommit() == false) {
          conn.commit();
          }
        }
      }
      if( edbPgPubDBConnList.size() > 0) {
        for(Connection conn : edbPgPubDBConnList) {
          if( conn.getAutoCommit() == false) {
          conn.commit();
          }
        }
      }
      // Here the ORACLE connections, like the other types, are committed only when autocommit is
      // off.
      if (oraPubDBConnList.size() > 0) {
        for (Connection conn : oraPubDBConnList) {
          if (conn.getAutoCommit() == false) {
            conn.commit();
          }
        }
      }
      if( sqlServerPubDBConnList.size() > 0) {
        for(Connection conn : sqlServerPubDBConnList) {
          if( conn.getAutoCommit() == false) {
          conn.commit();
          }
        }
      }
      // Committed after all publication connections, so the control schema changes are kept only
      // when every publication commit succeeded.
      if( controlDBConnection.getAutoCommit() == false) {
        controlDBConnection.commit();
      }
      isSuccessful = true;
    } catch (Exception ex) {
      // Catching Exception means any failure, not only SQL errors, leads to the rollbacks below.
      logger.log(Level.SEVERE, ex.getMessage());

      if( pgPubDBConnList.size() > 0) {
        for(Connection conn : pgPubDBConnList) {
          try {
            if( conn.getAutoCommit() == false) {
              conn.rollback();
            }
          } catch (SQLException ex1) {
            logger.log(Level.WARNING, ex1.getMessage());
          }
        }
      }
      if( edbPubDBConnList.size() > 0) {
        for(Connection conn : edbPubDBConnList) {
          try {
            if( conn.getAutoCommit() == false) {
              conn.rollback();
            }
          } catch (SQLException ex1) {
            logger.log(Level.WARNING, ex1.getMessage());
          }
        }
      }
      if( edbPgPubDBConnList.size() > 0) {
        for(Connection conn : edbPgPubDBConnList) {
          try {
            if( conn.getAutoCommit() == false) {
              conn.rollback();
            }
          } catch (SQLException ex1) {
            logger.log(Level.WARNING, ex1.getMessage());
          }
        }
      }
      if (oraPubDBConnList.size() > 0) {
        for (Connection conn : oraPubDBConnList) {
          try {
            if (conn.getAutoCommit() == false) {
              conn.rollback();
            }
          } catch (SQLException ex1) {
            logger.log(Level.WARNING, ex1.getMessage());
          }
        }
      }
      if( sqlServerPubDBConnList.size() > 0) {
        for(Connection conn : sqlServerPubDBConnList) {
          try {
            if( conn.getAutoCommit() == false) {
              conn.rollback();
            }
          } catch (SQLException ex1) {
            logger.log(Level.WARNING, ex1.getMessage());
          }
        }
      }
      // The control connection is null if the failure came before it was obtained; the check skips
      // its rollback in that case.
      try {
        if( controlDBConnection != null
          && controlDBConnection.getAutoCommit() == false) {
          controlDBConnection.rollback();
        }
      } catch(SQLException ex1) {
        logger.log(Level.WARNING, ex1.getMessage());
      }
    } finally {
      // The result message is logged in finally, so it also appears when the failure came before
      // any DAO call, such as failing to get the control connection.
      if( isSuccessful)
        logger.info("Upgrade of xDB Controller database and Publication database(s) completed sucessfully.");
      else
        logger.severe("Upgrade of xDB Controller database and Publication database(s) failed to complete!");

      RREPConnection.closeConnection(pgPubDBConnList);
      RREPConnection.closeConnection(edbPubDBConnList);
      RREPConnection.closeConnection(edbPgPubDBConnList);
      RREPConnection.closeConnection(oraPubDBConnList);
      RREPConnection.closeConnection(sqlServerPubDBConnList);
      // Puts back the autocommit mode read at the start before the connection is closed; a failure
      // here is only logged.
      try {
        if( controlDBConnection != null) { //restore default mode set earlier
          controlDBConnection.setAutoCommit(ctrlDBConnDefaultCommitMode);
        }
      } catch(SQLException sqle) {
        logger.log(Level.WARNING, sqle.getMessage(), sqle);
      }
      RREPConnection.closeConnection(controlDBConnection);
    }
    return isSuccessful;    
  }
  
  /**
   * Same loop as createForeignKeysInControlScehma, calling createColumnMappingsTable for each
   * publication database of both groups. The first failure ends the loop and returns false, and
   * later databases are not processed.
   */
  public boolean upgradeNewCtrlTableInPubDb() {
        boolean isSuccessful = true;
        try {
            List<DBConnInfo> listDBConnInfo = PublisherDAO.getPubDBConnInfo(RepConstants.REPLICATION_GROUP.BOTH);
            for( DBConnInfo pubDBConnInfo: listDBConnInfo) {
                IPublisher publisher = RemotePublisherServerImpl.getPublisher(pubDBConnInfo.getDbType());
                try( Connection pubDBConn = ConnectionManager.getInstance().getPublisherConnection(pubDBConnInfo.getDBId()).getConnection()) {
                    Logger.getLogger( UpgradeController.class.getName()).log(Level.INFO, "Performing upgrade to create xdb_column_mappings table {0}, if table does not exist...", pubDBConnInfo.getDBIdentity());
                    publisher.createColumnMappingsTable(pubDBConn);
                    Logger.getLogger( UpgradeController.class.getName()).log(Level.INFO, "The upgrade process to check/create xdb_column_mappings for Publication database {0} completed successfully.", pubDBConnInfo.getDBIdentity());
                }
            }
        } catch( RepException | SQLException ex) {
            isSuccessful = false;
            Logger.getLogger( UpgradeController.class.getName()).log(Level.SEVERE, "The creation of custom column type mapping table failed in upgrade process. Reason: {0}", ex.getMessage());
        }
        return isSuccessful;
  }
      
    // Add history cleanup job for any existing publication/subscription.
    // If there is no pub/sub available, it is going to be part of create publication/subscription (it will be handled at caller level, so no changes to be done here)
    public static void createHistoryCleanUpJob() {
		// The qualifier comes from the control database type, the same source
		// getControlDBPackageVersion uses for its default query.
		String pubControlSchema = ConnectionManager.getInstance().getCtrlDBType().getPubDBCtrlSchemaQualifier();
        Connection controlDBConnection = null ;
        Statement stmt = null;
        ResultSet rs = null;
        try {
            controlDBConnection = ConnectionManager.getInstance().getControlDBConnection().getNonPooledConnection();
            stmt = controlDBConnection.createStatement();
            // Each row of xdb_pub_database gets one addHistoryCleanupScheduler call with values
            // read by column position.
            rs = stmt.executeQuery(GET_DETAILS_FOR_CLEANUP_JOB.replaceAll("@CONTROL_SCHEMA", pubControlSchema));
            while(rs.next()) {
            long pubDBID = rs.getLong(1);
            String replicationType = rs.getString(2);
            // Only a rep_group of "M", in any case, sets isMMR; every other value leaves it false.
            boolean isMMR = (replicationType.equalsIgnoreCase("M") ? true: false);
            boolean isMDN = rs.getBoolean(3);
            // db_type holds the type code that getPublisher maps to a DAO; the result is cast to
            // PublisherDAO, on which addHistoryCleanupScheduler is called.
            int DBMode = rs.getInt(4);
            PublisherDAO publisherDAO = (PublisherDAO) RemotePublisherServerImpl.getPublisher(DBMode);
            publisherDAO.addHistoryCleanupScheduler(pubDBID, isMMR, isMDN);
            }
        } catch (RepException | SQLException ex) {
            // A failure on any row ends the loop, so rows after it get no job. The error is logged
            // rather than thrown, and finally still closes the result set, statement and
            // connection.
            logger.log(Level.WARNING, "Error occured while creating History cleanup job during upgrade process.", ex);
        } finally {
            RREPConnection.closeResultSet(rs);
            RREPConnection.closeStatement(stmt);
            RREPConnection.closeConnection(controlDBConnection);
        }
    }
  
  /**
   * Gets the xDB package version from the control database.
   * @return the xDB package version in control database, null if version information doe snot exist
   */
  public static String getControlDBPackageVersion() {
    // Builds the version query for the control database type and returns the first column of the
    // first row. SQLSERVER with default schema "dbo" gives "SELECT dbo.getpackageversionnumber()".
    // ORACLE gives "SELECT RREP_PKG.getpackageversionnumber FROM DUAL". Any other type gives
    // "SELECT " followed by the qualifier, "getpackageversionnumber" and "()".
    Connection conn = null;
    Statement stmt = null;
    ResultSet rs = null;
    String version = null;
    StringBuilder controlDBVersionQuery = new StringBuilder("SELECT ");
    try {

        // Uses getConnection rather than a non-pooled connection, and closes it in finally.
        conn = ConnectionManager.getInstance().getControlDBConnection().getConnection();
        
        RepConstants.DATABASE_TYPE ctrlDBType = ConnectionManager.getInstance().getCtrlDBType();
        String pubControlSchema = ctrlDBType.getPubDBCtrlSchemaQualifier();
        switch(ctrlDBType) {
            case SQLSERVER:
                // For SQL Server, the function is called under the login's default schema, which
                // is read first over the same connection.
                String defaultSchemaName = getSQLServerDefaultSchema(conn);
                controlDBVersionQuery.append(defaultSchemaName).append(".").append("getpackageversionnumber").append("()");
                break;
            case ORACLE:
                controlDBVersionQuery.append("RREP_PKG").append(".").append("getpackageversionnumber").append(" FROM DUAL");
                break;
            default:
                controlDBVersionQuery.append(pubControlSchema).append("getpackageversionnumber").append("()");
        }
        
        stmt = conn.createStatement();
        rs = stmt.executeQuery(controlDBVersionQuery.toString());

        // Only the first row's first column is read; an empty result leaves version null.
        if (rs.next()) {
          version = rs.getString(1);
      }
    }
      catch(SQLException ex){
          
          // SQLState 42883 maps to "0", which upgradeRequired rejects as below 6.2.15 and which
          // versionPriorTo7 logs as unsupported before returning false.
          if ("42883".equals(ex.getSQLState())) {
              //Old version
              version = "0";
          } else if ("3F000".equalsIgnoreCase(ex.getSQLState())) {
            // Schema error for PG and edb.
            // The moment we see this, pretty much we know that only upgrade has been done so return latest
            try {
                // Before "7.12.1" is returned, the stored control database connection info is
                // removed and the control connection released, and a failure in either is only
                // logged. With "7.12.1", upgradeRequired returns false.
                ConnectionManager.removeControlDBConnInfo();
                ConnectionManager.getInstance().releaseControlDBConnection();
            } catch (Exception e){
                logger.log(Level.SEVERE, e.getMessage());
            }
            version = "7.12.1";
          } else {
              // Any other SQLState is logged and null is returned, which upgradeRequired,
              // upgradeRequiredForLOBSupport and versionPriorTo7 turn into a "version information
              // is not available" error.
              logger.log(Level.WARNING, ex.getMessage());
          }
      } catch (RepException ex) {
            // A RepException, such as one from getting the connection, is also logged and gives
            // null.
            logger.log(Level.WARNING, ex.getMessage());
      }
      finally {
        RREPConnection.closeResultSet(rs);
        RREPConnection.closeStatement(stmt);
        RREPConnection.closeConnection(conn);
      }
    return version;
  }
  
  /**
   * While upgrading5to6 is true, replaces the first "xdb_" anywhere in the name with "erep_". For
   * example, "xdb_pub_table" becomes "erep_pub_table" and "a_xdb_x" becomes "a_erep_x". With the
   * flag false, the name comes back unchanged. A null name throws only when the flag is true.
   */
  public static String convertXDBtoEREP(String name) {
      if (upgrading5to6)
          return name.replaceFirst("xdb_", "erep_");
      else
          return name;
  }

  /**
   * Works like convertXDBtoEREP but writes "rrep_"; for example, "xdb_txset" becomes "rrep_txset"
   * while upgrading5to6 is true and stays "xdb_txset" otherwise.
   */
  public static String convertXDBtoRREP(String name) {
      if (upgrading5to6)
          return name.replaceFirst("xdb_", "rrep_");
      else
          return name;
  }

  /*
  * This method checks whether the txset tables have the 6.0.1 columns and performs the minor upgrade if not.
  *
  * @param pubDBId - Publication DB Id for which upgrade needs to be performed.
  * @throws RepException
  *
  */
    public static void apply601MinorUpgradeForPGPubDB(long pubDBId) throws RepException {
        // Checks one publication database and, when last_repl_xid is missing, adds it and
        // last_repl_xid_timestamp to both rrep_txset and rrep_mmr_txset; if the column is present,
        // nothing changes.
        Connection pubDBConn = null;
        Statement stmt = null;
        String pubDBCtrlSchemaQualifier = null;

        try {

            pubDBConn = ConnectionManager.getInstance().getPublisherConnection(pubDBId).getConnection();
            // The schema qualifier is read from the publication database itself and joined
            // directly to each table name.
            pubDBCtrlSchemaQualifier = PublisherUtil.getPubDBSchemaQualifier(pubDBConn);

            // check whether the last_repl_xid column exists - if not, perform the minor upgrade.
            stmt = pubDBConn.createStatement();

            // The WHERE 1 > 2 filter never matches, so the query reads no rows and only tests that
            // the column resolves; on success the method returns without any change.
            stmt.executeQuery("SELECT last_repl_xid FROM " + pubDBCtrlSchemaQualifier + "rrep_txset" + " WHERE 1 > 2");

        } catch (SQLException ex) {
            // Only SQLState 42703 leads to the ALTER statements; any other SQLState is wrapped in
            // a RepException by the else branch.
            if ("42703".equals(ex.getSQLState())) {
                try {
                    // One column missing, safe to assume all columns are missing
                    logger.log(Level.INFO, "Performing minor upgrade of controller schema for Publication database id {0}...", new Object[]{pubDBId});
                    logger.log(Level.INFO, "Altering {0}rrep_txset table...", pubDBCtrlSchemaQualifier);

                    StringBuilder alterQuery = new StringBuilder();
                    // For a qualifier Q, this builds "ALTER TABLE Qrrep_txset ADD COLUMN
                    // last_repl_xid NUMERIC, ADD COLUMN last_repl_xid_timestamp TIMESTAMP WITHOUT
                    // TIME ZONE", adding both columns in one statement.
                    alterQuery.append("ALTER TABLE ").append(pubDBCtrlSchemaQualifier).append("rrep_txset").append(" ADD COLUMN ").append("last_repl_xid").append(" NUMERIC").append(", ADD COLUMN ").append("last_repl_xid_timestamp").append(" TIMESTAMP WITHOUT TIME ZONE");
                    PublisherUtil.executeQuery(alterQuery.toString(), pubDBConn, true);

                    logger.log(Level.INFO, "Altering {0}rrep_mmr_txset table...", pubDBCtrlSchemaQualifier);

                    // Clearing the builder before reuse is required; without it, the second ALTER
                    // text would be appended after the first.
                    alterQuery.setLength(0);
                    alterQuery.append("ALTER TABLE ").append(pubDBCtrlSchemaQualifier).append("rrep_mmr_txset").append(" ADD COLUMN ").append("last_repl_xid").append(" NUMERIC").append(", ADD COLUMN ").append("last_repl_xid_timestamp").append(" TIMESTAMP WITHOUT TIME ZONE");
                    PublisherUtil.executeQuery(alterQuery.toString(), pubDBConn, true);

                    logger.log(Level.INFO, "Minor upgrade of controller schema for Publication database id {0} completed.", new Object[]{pubDBId});;
                } catch (SQLException sqle) {
                    // If the first ALTER fails, the second is never attempted; the failure is
                    // logged and rethrown as a RepException.
                    logger.severe(MessageFormat.format("Failed to perform minor upgrade for Publication database id: {0}", pubDBId));
                    throw new RepException(sqle);
                }

            } else {
                throw new RepException(ex);
            }
        } finally {
            // Closes the statement and the connection on every path, including the rethrows.
            RREPConnection.closeStatement(stmt);
            RREPConnection.closeConnection(pubDBConn);;
        }
    }
    
    /**
     * Returns the first column of SELECT SCHEMA_NAME() over the caller's connection, or "dbo" when
     * no row comes back. The statement and result set are closed here, but the connection stays
     * open for the caller.
     */
    private static String getSQLServerDefaultSchema(Connection conn) throws SQLException {
        String defualtSchema = "dbo";
        Statement stmt = null;
        ResultSet resultSet = null;
        try {
            stmt = conn.createStatement();
            resultSet = stmt.executeQuery(QUERY_SQL_SERVER_DEFAULT_SCHEMA_NAME);
            if(resultSet.next()) {
                defualtSchema = resultSet.getString(1);
            }
            return defualtSchema;
        } finally {
            RREPConnection.closeResultSet(resultSet);
            RREPConnection.closeStatement(stmt);
        }
        
    }
    
    /**
     * Checks whether the given trigger is enabled.
     * @param dbConn
     * @param trigName
     * @return true if the trigger is enabled, false otherwise
     * @throws SQLException 
     */
    private static boolean isShadowTableTriggerEnabled(Connection dbConn, String trigName) throws SQLException {
        logger.log(Level.CONFIG, "Checking whether trigger {0} is enabled or not...", trigName);
        // Reads status from the Oracle dictionary view user_triggers, with the trigger name bound
        // as a parameter.
        String strQuery = "SELECT " 
            + "status FROM user_triggers WHERE trigger_name = upper(?)";
        String res;
        try( PreparedStatement stmt = dbConn.prepareStatement(strQuery)) {
            stmt.setString(1, trigName);
            try (ResultSet rs = stmt.executeQuery()) {
                // When user_triggers holds no row for the name, the trigger is treated as enabled,
                // so it is left as the new definition leaves it. The lookup is case-insensitive
                // through upper(?) and only covers triggers owned by the connected user.
                if (rs.next()) {
                    res = rs.getString(1);
                } else {
                    res = "ENABLED";
                }
            }
        } catch (SQLException ex) {
            // Logs with the trigger name and rethrows the same exception, so the caller decides
            // what a failed lookup means.
            logger.log(Level.WARNING, "Error occurred while checking trigger {0} status! Error: {1}", new Object[]{trigName, ex.getMessage()});
            throw ex;
        }

        // Any status other than "ENABLED", ignoring case, counts as disabled; for example,
        // "DISABLED" returns false.
        if (res.equalsIgnoreCase("ENABLED")) {
                logger.log(Level.CONFIG, "Trigger {0} is enabled.", trigName);
                return true;
            }

        logger.log(Level.CONFIG, "Trigger {0} is disabled.", trigName);
        return false;
    }

    /**
     * Disables the shadow table trigger
     * @param dbConn
     * @param trigName
     * @throws SQLException 
     */
    private static void disableShadowTableTrigger(Connection dbConn, String trigName) throws SQLException {
        // The trigger name is concatenated into the DDL because an identifier in ALTER TRIGGER
        // cannot be a bind parameter; for a trigger named T, the text is "ALTER TRIGGER T
        // DISABLE".
        String strQuery = "ALTER TRIGGER " + trigName + " DISABLE";
        try (Statement stmt = dbConn.createStatement()) {
            logger.log(Level.CONFIG, "Going to disable trigger {0}...", trigName);
            stmt.execute(strQuery);
            logger.log(Level.CONFIG, "Trigger {0} disabled.", trigName);
        } catch (SQLException ex) {
            logger.log(Level.WARNING, "Error occurred while disabling trigger {0}! Error: {1}", new Object[]{trigName, ex.getMessage()});
            throw ex;
        }
    }
    
    /**
     * Recreates Shadow table trigger
     * @param dbConn
     * @param tableName
     * @param triggerDefinition
     * @param dbId
     * @param trigName
     * @throws SQLException 
     */
    private static void recreateShadowTableTrigger(Connection dbConn, String tableName, String triggerDefinition, long dbId, String trigName) throws SQLException {
        // The status is read before the new definition runs, so the earlier state survives the
        // replacement: a trigger found disabled is disabled again right after it is redefined.
        boolean isTrigEnable = isShadowTableTriggerEnabled(dbConn, trigName);
        try (Statement stmt = dbConn.createStatement()) {
            logger.log(Level.CONFIG, "Updating trigger to enable LOB streaming support for table {0} on database id {1}...", new String[]{tableName, String.valueOf(dbId)});
            // If executing the definition throws, the disable step is skipped and the exception
            // goes to the caller.
            stmt.execute(triggerDefinition);
            logger.log(Level.FINE, "Trigger definition with LOB support: {0}", new Object[]{triggerDefinition});
        } catch( SQLException ex) {
            logger.log(Level.WARNING, "Error occurred while updating Shadow table trigger for table {0}. Error {1}. \nTrigger Definition: {2}!", new Object[]{tableName, ex.getMessage(), triggerDefinition});
            throw ex;
        }

        // Only the disabled state is restored; a trigger that was enabled is left as the new
        // definition leaves it.
        if (!isTrigEnable)
            disableShadowTableTrigger(dbConn, trigName);
        
    }
    
    /**
     * Method to upgrade LOB streaming support
     * 
     */
    public static void upgradeForLOBStreaming() {
        // Boolean.parseBoolean gives true only for "true" in any case, so a missing or other value
        // lets the pass run.
        boolean disableShadowTableUpdate = Boolean.parseBoolean(ServerConf.getProperty(ServerConfProperty.DISABLE_SHADOW_TABLE_UPDATE));
        
        if(disableShadowTableUpdate) {
            logger.log(Level.INFO, "Skipping update check routine for adding LOB streaming support (disableShadowTableUpdate option is enabled).");
            return;
        }
    
        logger.log(Level.INFO, "Please wait while xDB performs check to support LOB streaming...");
        // Only publication databases whose changeset log mode equals the TRIGGER char, ignoring
        // case, are processed; the ORACLE char decides later whether triggers are rebuilt.
        String tiggerMode = RepConstants.CHANGESET_LOG_MODE.TRIGGER.getChar();
        String oraDbType = RepConstants.DATABASE_TYPE.ORACLE.getChar();

        try {
            // A RepException while listing the publication databases ends the whole pass with a
            // warning; nothing is thrown to the caller.
            Map<Long, DBConnInfo> pubDBInfoMap = PublisherDAO.getAllPubDBConnInfo();
            Collection<DBConnInfo> pubDBInfos = pubDBInfoMap.values();

            logger.log(Level.CONFIG, "Looping over {0} Publication infos for adding LOB support...", pubDBInfos.size());
            for (DBConnInfo pubDBInfo : pubDBInfos) {
                RepConstants.DATABASE_TYPE pubDBType = RepConstants.DATABASE_TYPE.getDatabaseType(pubDBInfo.getDbType());
                logger.log(Level.FINE, "Attempting LOB streaming support update for Publication database id {0}, database type {1} and changeset log mode {2}...", new Object[]{String.valueOf(pubDBInfo.getDBId()), pubDBInfo.getChangesetLogMode(), pubDBType.getInt()});
                
                if (!pubDBInfo.getChangesetLogMode().equalsIgnoreCase(tiggerMode)) {
                    logger.log(Level.CONFIG, "LOB streaming support is not applicable for Publication DB Id {0}, skipping it.", pubDBInfo.getDBId());
                    continue;
                }
                
                // Each database has its own try that catches Exception, so a failure on one is
                // logged and the loop moves on to the next. try-with-resources closes the
                // connection.
                try (Connection srcDBConn = ConnectionManager.getInstance().getPublisherConnection(pubDBInfo.getDBId()).getConnection()) {
                    IPublisher pubDAO = PublisherDAO.getPublisher(pubDBInfo.getDBId());
                    // Publication ids are limited to this database's replication group and its own
                    // id.
                    List<Long> pubIds = PublisherDAO.getPublicationIds(RepConstants.REPLICATION_GROUP.getRepGroup(pubDBInfo.getRepGroup()), new long[]{pubDBInfo.getDBId()});
                    logger.log(Level.FINE, "Looping over {0} Publication ids to add LOB streaming support...", pubIds.size());
                    for (Long pubId : pubIds) {
                        Publication pub = pubDAO.getPublication(pubId);
                        ArrayList<ITable> tableList = pub.getTablesList();
                        logger.log(Level.FINE, "Looping over {0} tables to add LOB streaming support...", tableList.size());
                        for (ITable table : tableList) {
                            // The probe succeeds only when the shadow table already has the LOB
                            // control column; any SQLException from it, whatever the cause, is
                            // taken to mean the table needs altering.
                            String strQueryCheckLobColumns = table.queryIfShadowTableHasLOBCtrlColumn();
                            try( PreparedStatement stmtCheckLobColumns = srcDBConn.prepareStatement(strQueryCheckLobColumns)) {
                                stmtCheckLobColumns.executeQuery();
                                logger.log(Level.CONFIG, "Shadow table {0} in Publication {1} is already altered for database id {2}.", new String[]{table.getShadowTableName(), pub.getPubName(), String.valueOf(pubDBInfo.getDBId())});
                            } catch( SQLException ex) {
                                logger.log(Level.CONFIG, "Shadow table {0} in Publication {1} needs to be altered for database id {2}. Reason: {3}", new Object[]{table.getShadowTableName(), pub.getPubName(), String.valueOf(pubDBInfo.getDBId()), ex.getMessage()});
                                // The ALTER runs on the same connection. For an ORACLE database,
                                // the insert ('I') and update ('U') triggers are then rebuilt from
                                // the DAO's definitions, while other types get only the new
                                // column.
                                String strQueryToAlterShadowTable = table.queryToAddLOBCtrlColumnToShadowTable();
                                logger.log(Level.CONFIG, "strQueryToAlterShadowTable: {0}", new Object[]{strQueryToAlterShadowTable});
                                try( PreparedStatement stmtAlterShadowTable = srcDBConn.prepareStatement(strQueryToAlterShadowTable)) {
                                    stmtAlterShadowTable.executeUpdate();
                                    logger.log(Level.CONFIG, "Shadow table {0} in Publication {1} altered successfully for database id {2}.", new Object[]{table.getShadowTableName(), pub.getPubName(), String.valueOf(pubDBInfo.getDBId())});
                                    if (oraDbType.equals(pubDBType.getChar())) {
                                        String strInsertTrigger = pubDAO.getPostInsertOrUpdateTriggerStmt(table, 'I');
                                        recreateShadowTableTrigger(srcDBConn, table.getFullName(), strInsertTrigger, pubDBInfo.getDBId(), table.getInsertTriggerName());
                                        String strUpdateTrigger = pubDAO.getPostInsertOrUpdateTriggerStmt(table, 'U');
                                        recreateShadowTableTrigger(srcDBConn, table.getFullName(), strUpdateTrigger, pubDBInfo.getDBId(), table.getUpdateTriggerName());
                                    }
                                } catch( SQLException ex1) {
                                    // A failure while altering or rebuilding triggers for one
                                    // table is logged, and the loop goes on to the next table.
                                    logger.log(Level.WARNING, "Error occurred while altering Shadow table {0} in Publication {1} for database id {2}. Reason: {3}", new Object[]{table.getFullName(), pub.getPubName(), String.valueOf(pubDBInfo.getDBId()), ex1.getMessage()});
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    logger.log(Level.WARNING, "Error adding LOB streaming support for DB Id {0}. Reason: {1}", new Object[]{pubDBInfo.getDBId(), ex.getMessage()});
                }
            }
        } catch (RepException ex) {
            logger.log(Level.WARNING, "Error while querying Publication database(s) while adding LOB streaming support. Reason: {0}", ex.getMessage());
        }
    }

    /**
     * Classifies the control package version by its first character. "6.2.15" returns true and
     * "7.12.1" returns false. Anything else, such as the "0" returned for an old version, logs a
     * warning and returns false. A null version throws.
     */
    public boolean versionPriorTo7() throws RepException {
        
        try {
            // get the pkg version
            String version = getControlDBPackageVersion();
            if (version == null) {
              throw new RepException("general.error", new Object[]{
                  "Control database version information is not available."});
            }
            if (version.startsWith("6")) {
                return true;
            } else if (version.startsWith("7")) {
                return false;
            } else {
                logger.log(Level.WARNING, "Upgrade from version {0} to version 7.0 is not supported.", version);
                return false;
            }
        } catch (NumberFormatException ex) {
            throw new RepException(ex);
        }
    }
}
