package com.drararix.replication.backend.dao.publisher;

import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.backend.Utility;
import com.drararix.replication.backend.dao.connection.ConnectionManager;
import com.drararix.replication.backend.dao.connection.IRREPConnection;
import com.drararix.replication.backend.dao.connection.OraConnection;
import com.drararix.replication.backend.dao.connection.RREPConnection;
import com.drararix.replication.backend.dao.dbhandler.IDBHandler;
import com.drararix.replication.backend.metadata.Publication;
import com.drararix.replication.backend.schedule.SyncEventsJob;
import com.drararix.replication.backend.wal.WALDataController;
import com.drararix.replication.common.Messages;
import com.drararix.replication.common.RepException;
import com.drararix.replication.common.TableFilterRule;
import com.drararix.replication.nodes.PublicationDatabaseNode;
import com.drararix.replication.nodes.PublicationNode;
import com.drararix.replication.security.DESDecrypter;
import com.drararix.replication.utility.PublicationServerPreference;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base for publisher DAOs. Subclasses such as OraPublisherDAO and SQLServerPublisherDAO change
 * behaviour through instanceof checks here, and publicationDBType stays ORACLE unless a subclass
 * sets it.
 */
public abstract class PublisherDAO implements IPublisher {

    protected RepConstants.DATABASE_TYPE publicationDBType = RepConstants.DATABASE_TYPE.ORACLE;

    protected IDBHandler dbHandler = null;

    /**
     * Stays -1 until an MDN is added through this instance. Non-MDN MMR adds read it to find the
     * MDN's publication and to count MMR nodes.
     */
    protected long mdnDBId = -1;

    protected int mdnDBType = -1;

    private static final Logger logger = Logger.getLogger(PublisherDAO.class.getName());

    // list to temperorily store pubNodeId which are being created
    protected static ArrayList<Long> nodeUnderCreationList = new ArrayList<Long>();
    
    /**
     * The third set_config argument false makes the setting last for the session, not just the
     * transaction. The method returns true only when the returned value equals the requested one.
     */
    private boolean setDDLRepInBDR(Connection dbConn, boolean valueForDDLRep) {
		boolean isPubBDRNode = checkBDRNode(dbConn);
		if (!isPubBDRNode) {
			logger.log(Level.INFO,
					"DDL Replication setting is applicable only for a BDR node.");
			return false;
		} else {
			StringBuilder query = new StringBuilder();

			if (valueForDDLRep) {
				query.append("SELECT set_config('bdr.ddl_replication', 'on', false);");
			} else {
				query.append("SELECT set_config('bdr.ddl_replication', 'off', false);");
			}

			try (Statement stmt = dbConn.createStatement();
					ResultSet rs = stmt.executeQuery(query.toString())) {
				// With no row returned, "any" matches neither value, so the method reports
				// failure.
				String result = "any";
				if (rs.next()) {
					result = rs.getString(1);
				}
				if (valueForDDLRep) {
					if (result.equals("on")) {
						logger.log(Level.INFO, "DDL Replication turned ON for BDR node.");
						return true;
					}
				} else {
					if (result.equals("off")) {
						logger.log(Level.INFO, "DDL Replication turned OFF for BDR node.");
						return true;
					}
				}

				logger.log(Level.WARNING, "DDL Replication could not be set for BDR node!");
				return false;
			} catch (SQLException sqle) {
				logger.log(Level.SEVERE, "DDL Replication configuration not supported! Error: {0}",
						sqle.getMessage());
				return false;
			}
		}
	}
    
    private boolean checkBDRNode(Connection dbConn) {
		if (!publicationDBType.isPGFamily()) {
			logger.log(Level.CONFIG, "BDR supports only PG and EDB.");
			return false;
		}

		String query = "SELECT bdr.bdr_version_num()";
		try (Statement stmt = dbConn.createStatement(); ResultSet rs = stmt.executeQuery(query)) {
			int result = 0;
			if (rs.next()) {
				result = rs.getInt(1);
			}
			// Versions below 50200 are rejected, and so is 0 when the query returns no row.
			if (result >= 50200) {
				logger.log(Level.INFO, "BDR node version {0} added as a Publisher.", result);
				return true;
			} else {
				logger.log(Level.INFO, "BDR node version {0} not supported.", result);
				return false;
			}
		} catch (SQLException sqle) {
			logger.log(Level.INFO, "BDR node version query not supported. Reason: {0}", sqle.getMessage());
			return false;
		}
	}

    /* (non-Javadoc)
     * @see com.drararix.replication.backend.dao.publisher.IPublisher#addPubDB
     */
    @Override
	public long addPubDB(String host, int port, String db,
			String user, String password, int dbMode, boolean oraServiceNameFlag, String repGroup, boolean isMDN,
			int nodePriority, TableFilterRule[] tableFilterRule, String urlOptions, String changesetLogMode)
					throws RepException {
		// IMPORTANT: java.sql.Connection needs to be closed, IRREPConnection is pooled and
		// needs to be released
		Connection pubDBConn = null;

		IRREPConnection rrepCon = null;

		boolean isNewMgmtServer = false;

		try {
			boolean isMMR;
			isMMR = RepConstants.REPLICATION_GROUP.getRepGroup(repGroup) == RepConstants.REPLICATION_GROUP.MMR;

			// A controller on Oracle or SQL Server cannot take an Oracle or SQL Server publication
			// database. This is checked before any connection is made to the new database.
			if (ConnectionManager.getInstance().getControlDBConnection() != null
					&& (ConnectionManager.getInstance().getCtrlDBType() == RepConstants.DATABASE_TYPE.ORACLE
							|| ConnectionManager.getInstance().getCtrlDBType() == RepConstants.DATABASE_TYPE.SQLSERVER)
					&& (this.publicationDBType == RepConstants.DATABASE_TYPE.SQLSERVER
							|| this.publicationDBType == RepConstants.DATABASE_TYPE.ORACLE)) {
				throw new RepException("non_pg_ppas_controller.restricted", null);
			}

			// test the connection with the decrypted password
			rrepCon = ConnectionManager.getInstance().getDBConnection(host,
					String.valueOf(port), db, user,
					DESDecrypter.getInstance(Utility.getPasswordEncryptionMethod()).decrypt(password),
					RepConstants.DATABASE_TYPE.getDatabaseType(dbMode), oraServiceNameFlag, urlOptions);

			// The connection is validated before the non-pooled connection is taken, so bad
			// credentials fail here with nothing created yet.
			rrepCon.validateConnection(false, 0);

			// if ok then return the non-pooled java.sql.Connection
			pubDBConn = rrepCon.getNonPooledConnection();
			// BDR
			checkBDRNode(pubDBConn);

			// WAL mode needs at least one free replication slot. This is checked before any schema
			// is created, so the failure leaves the target database unchanged.
			if (changesetLogMode.equalsIgnoreCase(RepConstants.CHANGESET_LOG_MODE.WAL.getChar())) {
				int slots = WALDataController.getAvailableReplicationSlots(pubDBConn);

				if (slots <= 0)
					throw new RepException("replication_slot_not_available", null);
			}

			// Check for database type compatibility
			if (publicationDBType != RepConstants.DATABASE_TYPE.SQLSERVER && publicationDBType != RepConstants.DATABASE_TYPE.ORACLE
					&& !publicationDBType.toString().equalsIgnoreCase(
							pubDBConn.getMetaData().getDatabaseProductName())) {
				logger.warning("The selected Database Type is not " + "compatible with the target "
						+ "database product " + pubDBConn.getMetaData().getDatabaseProductName()
						+ "!");
				throw new RepException("publisher.database_type_conflict", null);
			}

			if (repGroup.equalsIgnoreCase(RepConstants.REPLICATION_GROUP.MMR.getChar()) && !isMDN) {
				RepConstants.DATABASE_TYPE mdnDBType = RepConstants.DATABASE_TYPE
						.getDatabaseType(this.getMDNDBMode());
				RepConstants.DATABASE_TYPE targetDBType = RepConstants.DATABASE_TYPE
						.getDatabaseType(dbMode);

				// A non-MDN MMR node must be the same type as the MDN. The only exception is
				// ENTERPRISEDB_PGMODE and POSTGRESQL, which may pair in either direction.
				if (mdnDBType != targetDBType
						&& (!(mdnDBType == RepConstants.DATABASE_TYPE.ENTERPRISEDB_PGMODE && targetDBType == RepConstants.DATABASE_TYPE.POSTGRESQL))
						&& (!(mdnDBType == RepConstants.DATABASE_TYPE.POSTGRESQL && targetDBType == RepConstants.DATABASE_TYPE.ENTERPRISEDB_PGMODE))) {
					throw new RepException("publisher.mmr_database_different", null);
				}

				// The MDN must already own a publication before another MMR node can join it.
				if (this.getMMRMDNPublicationCount(this.getMDNDBId()) == 0) {
					throw new RepException("publisher.mmr_no_publication_mdn", null);
				}

				PublicationNode pubNode = null;

				PublicationDatabaseNode[] pubDBNodes = this.getPublicationDatabaseNodes();

				for (PublicationDatabaseNode pubDBNode : pubDBNodes) {
					if (pubDBNode.getRepGroup() == RepConstants.REPLICATION_GROUP.MMR
							&& pubDBNode.isMDN()) {
						// The first child of the MDN tree node is taken as the MMR publication.
						pubNode = (PublicationNode) pubDBNode.getChildAt(0);
						break;
					}
				}

				if (pubNode != null) {
					// check if table with Range data type then check server version.
					boolean hasRangeDataType = pubNode.hasTableWithRangeType();

					// Tables with range types need a PostgreSQL-family server at version 9.2 or
					// later.
					if (hasRangeDataType
							&& (publicationDBType == RepConstants.DATABASE_TYPE.ENTERPRISEDB
									|| publicationDBType == RepConstants.DATABASE_TYPE.POSTGRESQL || publicationDBType == RepConstants.DATABASE_TYPE.ENTERPRISEDB_PGMODE)
							&& (RREPConnection.getDBServerMajorMinorVersion(pubDBConn) < 9.2F)) {
						// MMR publication having Range datatype tables Add it as MMR
						// publication
						throw new RepException(
								Messages.getString("range_datatype_db_add_mmr"));
					}
				}
			}

			// check user rights
			if (!this.hasRREPAdminPrivileges(pubDBConn, false)) {
				logger.severe("User rights invalid.");
				if (this instanceof SQLServerPublisherDAO) {
					throw new RepException("publisher.sql_server_insufficient_privileges", null);
				} else {
					// Servers at version 19 or above also need CREATE JOB, so the listed
					// privileges differ.
					if (RREPConnection.getDBServerMajorMinorVersion(pubDBConn) >= 19) {
						throw new RepException(
								"publisher.insufficient_privileges",
								new Object[] { "\n1. CONNECT\n" + "2. RESOURCE\n"
										+ "3. CREATE TRIGGER\n" + "4. CREATE JOB" });
					} else {
						throw new RepException(
								"publisher.insufficient_privileges",
								new Object[] { "\n1. CONNECT\n" + "2. RESOURCE\n"
										+ "3. CREATE TRIGGER" });
					}
				}
			}

			// Test if RREP_ADMIN schema exists
			if (!isCtrlSchemaInPubDBEmpty(pubDBConn)) {
				if (!isCtrlSchemaInPubDBComplete(pubDBConn)) {

					if (publicationDBType == RepConstants.DATABASE_TYPE.ENTERPRISEDB
							|| publicationDBType == RepConstants.DATABASE_TYPE.POSTGRESQL
							|| publicationDBType == RepConstants.DATABASE_TYPE.ENTERPRISEDB_PGMODE) {
						if (isReplicationControlSchemaInitialized(pubDBConn)) {
							throw new RepException(
									"publisher.control_db_not_allowed_as_pub_db", null);
						} else {
							throw new RepException("publisher.addDBPartialError", null);
						}
					} else {
						throw new RepException("publisher.addDBPartialError", null);
					}
				} else {
					// control schema already exists completely
					throw new RepException("publisher.addDBError", null);
				}
			}

			// If the RREP_PKG package already exists, the database is treated as already
			// registered.
			if (isPakageExist(pubDBConn, "RREP_PKG")) {
				throw new RepException("publisher.addDBError", null);
			}

			boolean nonMDNMMRPubDB = (!isMDN && isMMR);

			// create the publication control schema as pubUser
			createControlSchemaInPubDB(pubDBConn, user,
					RepConstants.REPLICATION_GROUP.getRepGroup(repGroup));
			/* create the management control schema */
			createMgmtControlSchema(pubDBConn);

			// WHEN conditions on triggers are used only on PostgreSQL-family servers at version 9
			// or above. Every other type gets false.
			boolean hasWhenTriggerConditionSupport = false;
			if (publicationDBType == RepConstants.DATABASE_TYPE.ENTERPRISEDB
					|| publicationDBType == RepConstants.DATABASE_TYPE.POSTGRESQL
					|| publicationDBType == RepConstants.DATABASE_TYPE.ENTERPRISEDB_PGMODE) {
				hasWhenTriggerConditionSupport = (RREPConnection
						.getDBServerMajorMinorVersion(pubDBConn) >= 9);
			}
			initScheduler(pubDBConn, user, hasWhenTriggerConditionSupport);
			// init for publisher scheduler
			createSubMgmtSchema(pubDBConn);
			createSubMgmtSchemaSequences(pubDBConn);
			createSubMgmtSchemaTables(pubDBConn);
			createSubControlSchemaFunctions(pubDBConn, false);
			initSubScheduler(pubDBConn, user, hasWhenTriggerConditionSupport);

			// Create foreign key related constraints
			createForeignKeysInControlSchema(pubDBConn);

			// the first publication database becomes the control database
			if (ConnectionManager.getInstance().getControlDBConnection() == null) {
				try {
					String database = db;
					if (this instanceof OraPublisherDAO && oraServiceNameFlag) {
						database = OraConnection
								.prependServiceNamePlaceHolder(database);
					}
					ConnectionManager.saveControlDBConnInfo(publicationDBType, host, String
							.valueOf(port), database, user, password, urlOptions);
					ConnectionManager.getInstance().getControlDBConnection();
					isNewMgmtServer = true;
				} catch (IOException ex) {
					Logger.getLogger(PublisherDAO.class.getName()).log(Level.SEVERE, null, ex);
				}
			}

			// The database OID is read only in WAL mode and stays 0 otherwise.
			long pubDBOID = 0;
			if (changesetLogMode.equalsIgnoreCase(RepConstants.CHANGESET_LOG_MODE.WAL.getChar())) {
				pubDBOID = dbHandler.readDatabaseOID(pubDBConn, db);
			}
			long pubDBID;

			/*
			 * No sync queries must get executed from
			 * controller while registering any new tNode
			 */
			try {
				// Controller sync queries are held off while the node row is saved and listed. The
				// finally releases the lock even if the save throws.
				SyncEventsJob.acquireSyncQueryLock("addPubDB");

				pubDBID = savePubDBConnInfo(host, port, db, user, password, dbMode,
						oraServiceNameFlag, repGroup.toUpperCase(), isMDN, nodePriority,
						urlOptions, changesetLogMode, pubDBOID);

				// add to node list which are being created
				nodeUnderCreationList.add(pubDBID);

			} finally {
				SyncEventsJob.releaseSyncQueryLock("addPubDB");
			}

			// A fresh controller starts its scheduler. Otherwise the new database's
			// rrep_common_seq is set to the controller's last value, so ids continue from there.
			if (isNewMgmtServer) {
				/* initialize scheduler and save its info */
				setPublicationDBType(publicationDBType);
				startScheduler(publicationDBType, true);
				scheduleSyncEventJob();
			} else {
				// reset rrep_common_seq
				java.sql.Connection conn = null;
				try {
					// get the last sequence id from db
					conn = ConnectionManager.getInstance().getControlDBConnection()
							.getConnection();
					long lastSequence = PublisherUtil.getLastSequenceID(conn,
							"rrep_common_seq", "_edb_replicator_pub");

					// update this value against new publication
					resetSequenceID(pubDBConn, "rrep_common_seq", "_edb_replicator_pub",
							lastSequence);
				} finally {
					RREPConnection.closeConnection(conn);
				}
			}
			// add history cleanup job for the publication database
			this.addHistoryCleanupScheduler(pubDBID, isMMR, isMDN);

			// Store the Publication Database properties
			Properties prop = new Properties();
			prop.put("my_db_id", String.valueOf(pubDBID));
			prop.put("my_db_rep_group", repGroup);
			prop.put("add_table_snapshot", "xdb");
			prop.put("last_mcr_timestamp", "null");

			// In case of MMR - we need to insert rows against
			// txset_max_sync_id and slot_last_ack_lsn
			Publication publication = null;
			// Row 0 of the MDN publication list is used, with column 3 as the publication id and
			// column 2 as its name. For pubID 12 the keys become "12_txset_max_sync_id" and
			// "12_slot_last_ack_lsn", both "0".
			if (nonMDNMMRPubDB) {
				String[][] pub = this.getPublicationList(mdnDBId, false);
				long pubID = Long.parseLong(pub[0][3]);

				// get the publicaion object
				publication = this.getPublication(pubID);

				String key1 = pubID + "_" + "txset_max_sync_id";
				prop.put(key1, "0");
				String key2 = pubID + "_" + "slot_last_ack_lsn";
				prop.put(key2, "0");

				// Since adding new publication to MMR Publication hence invalidate its
				// publications
				cacheMMRPubGroup.invalidate(pubID);

				// add the entry of new publication id to rrep_lock for
				// "CREATE TRANSACTION SET"
				String pubName = pub[0][2];
				insertPubIdIntoRREPLock(pubID, pubName, pubDBConn);
			}

			// save the preferences
			this.savePubDBProperties(prop, pubDBID, dbMode);

			// save filter rules for non-mdn MMR publication
			if (nonMDNMMRPubDB && tableFilterRule != null && tableFilterRule.length > 0) {
				// publication is set whenever nonMDNMMRPubDB is true, so it is never null here.
				saveFilterRules(tableFilterRule, pubDBID, publication.getId(), false);
			}

			// add non-mdn MMR database publication info
			if (nonMDNMMRPubDB) {
				// "N" means no initial snapshot and "O" means an offline snapshot.
				String hasInitialSnapshot = "N";

				if (isOfflineSnapshot()) {
					hasInitialSnapshot = "O";
				}

				saveNonMDNMMRDatabasePublicationInfo(pubDBID, hasInitialSnapshot);
			}

			// Recording the MDN here is what later non-MDN MMR adds rely on.
			if (isMDN) {
				mdnDBId = pubDBID;
				mdnDBType = dbMode;
			}
			else if(nonMDNMMRPubDB && tableFilterRule != null && tableFilterRule.length > 0){
				for (TableFilterRule filterRule : tableFilterRule) {
					publication.addFilterRule(pubDBID, filterRule);
				}
			}

			// Schedule the transaction set creation job for non WAL
			// mode MMR tNodes
			if ((isMMR && nonMDNMMRPubDB)
					&& (!changesetLogMode.equalsIgnoreCase(RepConstants.CHANGESET_LOG_MODE.WAL.getChar()))) {
				this.configureCreateTxSetJob(pubDBID);

				// adding default properties for TXN set
				PublicationServerPreference pubDBPref = new PublicationServerPreference(
						RepConstants.JOB_CLEANUP.WEEKDAY, "Sunday", 0, null);

				// configure the interval(weekly) based mmr transaction set cleanup
				// background job
				this.configureCleanupJob(pubDBID, pubDBPref,
						RepConstants.REPLICATION_GROUP.MMR);
				// job for mdn when second node is added
				if (this.getMMRDBCount(this.mdnDBId) == 2) {
					this.configureCleanupJob(mdnDBId, new PublicationServerPreference(
							RepConstants.JOB_CLEANUP.WEEKDAY, "Sunday", 0, null),
							RepConstants.REPLICATION_GROUP.MMR);
					this.configureCreateTxSetJob(mdnDBId);
				}
			}

			//start syncing events on first tNode addition.
			try {
				// A sync failure is only logged, and the node stays registered.
				SyncEventsJob.syncControllerEvents("addPubDB", pubDBID, true);
			} catch (RepException re) {
				logger.log(Level.WARNING, re.getMessage());
			}

			return pubDBID;
		} catch (RepException re) {
			if (rrepCon != null) {
				ConnectionManager.getInstance().releaseDBConnection(host, String.valueOf(port),
						db, user);
			}
			throw re;
		} catch (SQLException sqle) {
			logger.log(Level.SEVERE, sqle.getMessage(), sqle);
			boolean cleanupNeeded = false;

			try {
				if (pubDBConn != null) {
					this.removeCtrlSchemaInPubDB(pubDBConn);
					ConnectionManager.getInstance().releaseDBConnection(host, String
							.valueOf(port), db, user);
				}

				if (isNewMgmtServer) {
					try {
						ConnectionManager.removeControlDBConnInfo();
					} catch (FileNotFoundException fnfe) {
						logger.log(Level.SEVERE, fnfe.getMessage(), fnfe);
					} catch (IOException ioe) {
						logger.log(Level.SEVERE, ioe.getMessage(), ioe);
					}
					this.shutdownScheduler(false, true);
					ConnectionManager.getInstance().releaseControlDBConnection();
				}
			} catch (Exception e) {
				cleanupNeeded = true;
			}
			if (cleanupNeeded) {
				throw new RepException("publisher.add_db_conn_failed_cleanup_needed",
						new Object[] { sqle.getMessage() });
			}
			throw new RepException("publisher.add_db_conn_failed_cleanup_not_needed",
					new Object[] { sqle.getMessage() });
		} finally {
			// The non-pooled connection is closed on every path.
			RREPConnection.closeConnection(pubDBConn);
		}
	}

	/* (non-Javadoc)
	 * @see com.drararix.replication.backend.dao.publisher.IPublisher#updatePubDB
	 */
    @Override
    public boolean updatePubDB(Long pubDBId, String host, int port, String db,
            String user, String password, int dbMode, boolean oraServiceNameFlag, int nodePriority, String urlOptions)
            throws RepException {
        java.sql.Connection pubDBConn = null;
        java.sql.Connection ctrlDBConn = null;
        // The connection is obtained outside the try, so its exceptions go straight to the caller.
        IRREPConnection rrepCon = ConnectionManager.getInstance().getDBConnection(host, String.valueOf(port), db, user,
                DESDecrypter.getInstance(Utility.getPasswordEncryptionMethod()).decrypt(password),
                RepConstants.DATABASE_TYPE.getDatabaseType(dbMode), oraServiceNameFlag, urlOptions);
        Long ctrlDBId = null;

        try {
            // get non pooled connection
            pubDBConn = rrepCon.getNonPooledConnection();
            
            // check user rights
            if (!this.hasRREPAdminPrivileges(pubDBConn, false)) {
                logger.severe("User rights invalid.");
                if (this instanceof SQLServerPublisherDAO) {
                    throw new RepException("publisher.sql_server_insufficient_privileges"
                            , null);
                } else {
	                	if (RREPConnection.getDBServerMajorMinorVersion(pubDBConn) >= 19) {
	                    throw new RepException("publisher.insufficient_privileges",
	                            new Object[]{"\n1. CONNECT\n" + "2. RESOURCE\n"
	                        + "3. CREATE TRIGGER\n" + "4. CREATE JOB"});
	                } else {
	                    throw new RepException("publisher.insufficient_privileges",
	                            new Object[]{"\n1. CONNECT\n"
	                        + "2. RESOURCE\n" + "3. CREATE TRIGGER"});
	                }
                }
            }

            // if RREP ADMIN does not exists then it is of no use to apply
            ctrlDBConn = ConnectionManager.getInstance().getControlDBConnection().getConnection();
            // If the controller has no publication control schema, nothing is updated and false is
            // returned.
            if (!isMgmtSvrPubControlSchemaExist(ctrlDBConn, false)) {
                return false;
            } else {
                ctrlDBId = ConnectionManager.getInstance().getControlDBId();
            }

        } catch (SQLException sqle) {
            logger.severe(sqle.getMessage());
            throw new RepException("general.error", new Object[]{sqle.getMessage()});

        } finally {
            RREPConnection.closeConnection(pubDBConn);
            RREPConnection.closeConnection(ctrlDBConn);
        }

        // The service name placeholder is added after the connection is used, so only the stored
        // form carries it.
        if (this instanceof OraPublisherDAO
                && oraServiceNameFlag) {
            db = OraConnection.prependServiceNamePlaceHolder(db);
        }

        // if ctrl id matches with id attached to update operation 
        if (null != ctrlDBId && ctrlDBId.equals(pubDBId)) {
            try {
                ConnectionManager.saveControlDBConnInfo(
                        publicationDBType, host, String.valueOf(port), db, user, password, urlOptions);
                this.shutdownScheduler(false, true);
                ConnectionManager.getInstance().releaseControlDBConnection();
                this.startScheduler(publicationDBType, true);

            } catch (IOException | SQLException fnfe) {
                throw new RepException(fnfe);
            }
        }

        // update the publication connection information
        this.updatePubDBConnInfo(pubDBId, host, port, db, user, password, nodePriority, urlOptions);

        // fire the management sync events trigger
        this.getScheduler().fireMgmtSyncEventsTrigger();

        return true;
    }
    
    /* (non-Javadoc)
     * @see com.drararix.replication.backend.dao.publisher.IPublisher#isPubSchemaExist
     */
    @Override
    public boolean isPubSchemaExist(Long pubDBId, String host, int port, String db,
            String user, String password, int dbMode, boolean oraServiceNameFlag, String urlOptions)
            throws RepException {
        java.sql.Connection pubDBConn = null;
        try {
            // test the connection
            IRREPConnection rrepCon = ConnectionManager.getInstance().getDBConnection(host, String.valueOf(port), db,
                    user, DESDecrypter.getInstance(Utility.getPasswordEncryptionMethod()).decrypt(password),
                    RepConstants.DATABASE_TYPE.getDatabaseType(dbMode), oraServiceNameFlag, urlOptions);

            // if ok then return the non-pooled java.sql.Connection
            pubDBConn = rrepCon.getNonPooledConnection();
            // The result reports whether the RREP_PKG package exists on the given database.
            return isPakageExist(pubDBConn, "RREP_PKG");

        } catch (SQLException sqle) {
            logger.severe(sqle.getMessage());
            throw new RepException("general.error", new Object[]{sqle.getMessage()});
        } finally {
            RREPConnection.closeConnection(pubDBConn);
        }
    }

    /*
     * unpublishes every publication of the given database, ignoring failures
     */
    private void removaAllPublicationForDatabaseWith(Long pubDbId) throws RepException {
        String pubList[][] = null;

        pubList = getPublicationList(pubDbId,false);

        for (String[] pub : pubList) {
            try {
                unpublish(Long.valueOf(pub[3]),false);
            } catch (RepException re) {
                ; // DO nothing
            }
        }

    }
}
