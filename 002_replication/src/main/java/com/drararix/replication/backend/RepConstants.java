package com.drararix.replication.backend;

import com.drararix.replication.backend.dao.connection.PGConnectionUtil;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;

/**
 * This class defines various types of constants used by Replicator
 */
public final class RepConstants {
    /**
     * Used by the nested DATABASE_TYPE. This field is not a compile-time constant, so reading it
     * from getDatabaseType(Connection) forces RepConstants to initialize. That also runs the other
     * non-constant initializers, such as the ImageIcon loads for DB_ICON and the System.getenv and
     * user.home lookups.
     */
    private static final Logger logger = Logger.getLogger(RepConstants.class.getName());
	
    /**
     * The three version parts are compile-time constants, and so is every concatenation of them
     * below; for example "7" + "." + "6" + "." + "0" gives "7.6.0". Java inlines such values into
     * each class that reads them, so those classes must be recompiled after a change here, or they
     * keep the old text.
     */
    public static final String MAJOR_VERSION_NUMBER = "7";
    public static final String MINOR_VERSION_NUMBER = "6";
    public static final String REVISION_VERSION_NUMBER = "0";
    /**
	 * No. of expressions that Oracle IN-operator supports
	 */
	public static final short ORA_EXPRESSIONS_LIMIT = 1000;

	/**
	 * Release build number and title
	 */	
	public static final String REPLICATOR_BUILD_NUMBER = MAJOR_VERSION_NUMBER + "." + MINOR_VERSION_NUMBER + "." + REVISION_VERSION_NUMBER;
	/**
	 * Holds the same "7.6.0" text as REPLICATOR_BUILD_NUMBER and FULL_BUILD, because all three are
	 * built from the same three parts in the same order.
	 */
	public static final String REPLICATOR_BUILD_TITLE = MAJOR_VERSION_NUMBER + "." + MINOR_VERSION_NUMBER + "." + REVISION_VERSION_NUMBER;
	/**
	 * Only major and minor, giving "7.6". The same pair also names the versioned directory in
	 * CONFIG_LOCATION, LICENSE_KEY_FILE and LOG_PATH_FOR_WINDOWS, so bumping MINOR_VERSION_NUMBER
	 * moves those paths too.
	 */
	public static final String BUILD = MAJOR_VERSION_NUMBER + "." + MINOR_VERSION_NUMBER;
	public static final String FULL_BUILD = MAJOR_VERSION_NUMBER + "." + MINOR_VERSION_NUMBER + "." + REVISION_VERSION_NUMBER;
	
	/**
	 * DATABASE_TYPE lists supported databases for xDB Replication Server
	 */
	public enum DATABASE_TYPE { 
		/**
		 * Stored codes do not come from ordinal(); getInt assigns each one explicitly, from
		 * ENTERPRISEDB 0 to ENTERPRISEDB_PGMODE 4, so reordering these constants leaves stored
		 * values intact. Adding a constant needs a case in every switch of this enum, otherwise
		 * that switch reaches its AssertionError when called with the new constant.
		 */
		ENTERPRISEDB,
		ORACLE,
		SQLSERVER,
		POSTGRESQL,
		ENTERPRISEDB_PGMODE;
		
		@Override
		public String toString() {
			// Compact name. ENTERPRISEDB and ENTERPRISEDB_PGMODE print the same text, so this
			// string cannot tell the two modes apart; use getInt, getTitle or name() wherever the
			// mode matters.
			switch (this) {
			case ENTERPRISEDB:
				return "EnterpriseDB";
			case ORACLE:
				return "Oracle";
			case SQLSERVER:
				return "SQLServer";
			case POSTGRESQL:
				return "PostgreSQL";
			case ENTERPRISEDB_PGMODE:
				return "EnterpriseDB";
			default:
				// Reached only if a constant is added without a case here; every current constant
				// returns before it.
				throw new AssertionError("Unknown option: " + this);
			}
		}
		
		/**
		 * 
		 * @return Database Title
		 */
		public String getTitle() {
			// Display form. Unlike toString, SQLSERVER gets a space and ENTERPRISEDB_PGMODE gets
			// its own title with a mode suffix, so no two constants share a title. PUB_DBMS_TITLE
			// and SUB_DBMS_TITLE read the ORACLE, SQLSERVER and POSTGRESQL entries from here while
			// the class initializes.
			switch (this) {
				case ENTERPRISEDB:
					return "EnterpriseDB";
				case ORACLE:
					return "Oracle";
				case SQLSERVER:
					return "SQL Server";
				case POSTGRESQL:
					return "PostgreSQL";
				case ENTERPRISEDB_PGMODE:
					return "EnterpriseDB (Postgres Mode)";
				default:
					throw new AssertionError("Unknown option: " + this);
				}
		}
		
		/**
		 * 
		 * @return Integer Database Type
		 */
		public int getInt() {
			// Integer code that getDatabaseType(int) maps back, so the two switches must stay in
			// step; for example SQLSERVER gives 2 and 2 gives SQLSERVER. Codes 0 to 3 also match
			// the slot order of PUB_DBMS_TITLE, SUB_DBMS_TITLE and DB_ICON (first slot first
			// family, then Oracle, SQL Server, PostgreSQL), while code 4 has no slot in those
			// arrays.
			switch (this) {
				case ENTERPRISEDB:
					return 0;
				case ORACLE:
					return 1;
				case SQLSERVER:
					return 2;
				case POSTGRESQL:
					return 3;
				case ENTERPRISEDB_PGMODE:
					return 4;
				default:
					throw new AssertionError("Unknown option: " + this);
				}
		}
		
		/**
		 * 
		 * @return Character Database Type
		 */
		public String getChar() {
			// One-letter code. Both ENTERPRISEDB variants share "E", so a stored letter alone does
			// not say which mode was in use, and isEPASFamily is true for exactly the constants
			// that get "E" here.
			switch (this) {
				case ENTERPRISEDB:
				case ENTERPRISEDB_PGMODE:
					return "E";
				case ORACLE:
					return "O";
				case SQLSERVER:
					return "S";
				case POSTGRESQL:
					return "P";
				default:
					throw new AssertionError("Unknown option: " + this);
				}
		}
		
		/**
		 * 
		 * @param dbType Integer db representation
		 * @return enum DATABASE_TYPE
		 */
		public static DATABASE_TYPE getDatabaseType(int dbType) {
			// Inverse of getInt; for example 3 gives POSTGRESQL. Any value outside 0 to 4,
			// negatives included, ends in AssertionError, an Error rather than a checked
			// exception, so a bad stored code escapes ordinary catch (Exception) handling.
			switch (dbType) {
				case 0:
				return ENTERPRISEDB;
				case 1:
				return ORACLE;
				case 2:
				return SQLSERVER;
				case 3:
				return POSTGRESQL;
				case 4:
				return ENTERPRISEDB_PGMODE;
				default:
					throw new AssertionError("Unknown DB Type: " + dbType);
				}
		}
		
		/**
		 * @return publication database control schema qualifier,
		 * empty for Oracle
		 */
		public String getPubDBCtrlSchemaQualifier() {
			// Returns the publication control schema name with a trailing dot,
			// "_edb_replicator_pub.", ready to put in front of an object name, as in
			// "_edb_replicator_pub.rrep_tables". ORACLE gets an empty string, so its control
			// objects are referenced without a schema.
			switch (this) {
				case ENTERPRISEDB:
				case SQLSERVER:
				case POSTGRESQL:
				case ENTERPRISEDB_PGMODE:
					return PUB_CONTROL_SCHEMA + ".";
				case ORACLE:
					return "";
				default:
					throw new AssertionError("Unknown option: " + this);
				}
		}
		
		/**
		 * @return subscription database control schema qualifier,
		 * empty for Oracle
		 */
		public String getSubDBCtrlSchemaQualifier() {
			// Same pattern with SUB_CONTROL_SCHEMA; for example "_edb_replicator_sub." +
			// "xdb_subscriptions". ORACLE again gets an empty string.
			switch (this) {
				case ENTERPRISEDB:
				case SQLSERVER:
				case POSTGRESQL:
				case ENTERPRISEDB_PGMODE:
					return SUB_CONTROL_SCHEMA + ".";
				case ORACLE:
					return "";
				default:
					throw new AssertionError("Unknown option: " + this);
				}
		}
		
		/**
		 * @return scheduler schema name
		 */
		public String getSchedulerSchemaQualifier() {
			// Same pattern with SCHEDULER_CONTROL_SCHEMA. The result carries the trailing dot,
			// "_edb_scheduler.", rather than the bare schema name, and ORACLE gets an empty
			// string.
			switch (this) {
				case ENTERPRISEDB:
				case SQLSERVER:
				case POSTGRESQL:
				case ENTERPRISEDB_PGMODE:
					return SCHEDULER_CONTROL_SCHEMA + ".";
				case ORACLE:
					return "";
				default:
					throw new AssertionError("Unknown option: " + this);
				}
		}
		
		/**
		 * @return publication database control package qualifier
		 * for Oracle and EnterpriseDB, empty for others
		 */
		public String getPubDBCtrlPackageQualifier() {
			// The split is the reverse of the schema qualifiers: ENTERPRISEDB and ORACLE get
			// "RREP_PKG." while the other three get an empty string. ENTERPRISEDB is therefore the
			// only constant for which both this and the schema qualifiers return non-empty text.
			switch (this) {
				case ENTERPRISEDB:
				case ORACLE:
					return RREP_ORA_PACKAGENAME + ".";
				case SQLSERVER:
				case POSTGRESQL:
				case ENTERPRISEDB_PGMODE:
					return "";
				default:
					throw new AssertionError("Unknown option: " + this);
				}
		}
		
		/**
		 * @return driver class name
		 */
		public String getDriverClassName() {
			// Both EnterpriseDB types load the same driver class, "com.drararix.Driver"; only the mode
			// check in getDatabaseType(Connection) tells them apart.
			switch (this) {
				case ENTERPRISEDB:
					return "com.drararix.Driver";
				// ORACLE, SQLSERVER and POSTGRESQL name the Oracle JDBC, jTDS and PostgreSQL JDBC
				// driver classes; loading one by this name works only if that driver is on the
				// classpath.
				case ORACLE:
					return "oracle.jdbc.driver.OracleDriver";
				case SQLSERVER:
					return "net.sourceforge.jtds.jdbc.Driver";
				case POSTGRESQL:
					return "org.postgresql.Driver";
				case ENTERPRISEDB_PGMODE:
					return "com.drararix.Driver";
				default:
					throw new AssertionError("Unknown option: " + this);
				}
		}
		
		/**
		 * @param conn Connection
		 * @return enum Database_Type
		 */
		public static DATABASE_TYPE getDatabaseType(Connection conn) throws SQLException {
			// The product name reported by the JDBC metadata alone picks the family; getMetaData
			// can throw the declared SQLException.
			String databaseProductName = conn.getMetaData().getDatabaseProductName();
			
			logger.log(Level.FINE, "[getDatabaseType] conn.getMetaData().getDatabaseProductName: {0}", new Object[]{databaseProductName});
			
			// The order of tests matters. A name containing "EnterpriseDB" is handled here before
			// the "PostgreSQL" test, so a product name containing both words still lands in one of
			// the two ENTERPRISEDB constants. String.contains is case-sensitive, so each word must
			// appear exactly as written.
			if (databaseProductName.contains("EnterpriseDB")) {
				// A true result selects ENTERPRISEDB and false selects ENTERPRISEDB_PGMODE.
				if (PGConnectionUtil.isRedwoodMode(conn)) {
					return DATABASE_TYPE.ENTERPRISEDB;
				}
				else {
					return DATABASE_TYPE.ENTERPRISEDB_PGMODE;					
				}
			} else if (databaseProductName.contains("PostgreSQL")) {
				return DATABASE_TYPE.POSTGRESQL;
			} else if (databaseProductName.contains("Oracle")) {
				return DATABASE_TYPE.ORACLE;
			} else if (databaseProductName.contains("Microsoft SQL Server")) {
				return DATABASE_TYPE.SQLSERVER;
			} else {
				// An unrecognized product yields AssertionError, which catch blocks for
				// SQLException or Exception do not intercept.
				throw new AssertionError("Database type " + databaseProductName + " is not supported.");
			}			
		}
		
		/**
		 * @return true if database type belongs to the Postgres family
		 */
        public boolean isPGFamily() {
        	// ENTERPRISEDB counts here as well as ENTERPRISEDB_PGMODE and POSTGRESQL. Only ORACLE
        	// and SQLSERVER reach the default branch and return false.
        	switch (this) {
        	case ENTERPRISEDB:
        	case POSTGRESQL:
        	case ENTERPRISEDB_PGMODE:
				return true;

			default:
				break;
			}
        	return false;
        }

		/**
		 * @return true for the ENTERPRISEDB types, in Oracle-compatible or PostgreSQL mode
		 */
		public boolean isEPASFamily() {
			// Identity comparison is enough for enum constants. The result is true for exactly the
			// two constants that getChar maps to "E".
			return this == ENTERPRISEDB || this == ENTERPRISEDB_PGMODE;
		}
	}
	
	/**
	 * REPLICATION_GROUP lists replication groups that xDB Replication Server supports
	 */
	public enum REPLICATION_GROUP { 
		/**
		 * Each constant's toString equals its name(), and getChar and getRepGroup form a letter
		 * round trip over S, M, B and P.
		 */
		SMR,
		MMR,
		BOTH,
		// single-master group variant, code "P"
		SMR_PGD;
		
		@Override
		public String toString() {
			switch (this) {
			case SMR:
				return "SMR";
			case MMR:
				return "MMR";
			case BOTH:
				return "BOTH";
			case SMR_PGD:
				return "SMR_PGD";
			default:
				throw new AssertionError("Unknown option: " + this);
			}
		}
		
		/**
		 * Letter stored for the group; getRepGroup maps each one back, for example SMR_PGD to "P"
		 * and "P" back to SMR_PGD.
		 */
		public String getChar() {
			switch (this) {
			case SMR:
				return "S";
			case MMR:
				return "M";
			case BOTH:
				return "B";
			case SMR_PGD:
				return "P";
			default:
				throw new AssertionError("Unknown option: " + this);
			}
		}
		
		/**
		 * @param repGroup
		 * @return enum REPLICATION_GROUP
		 */
		public static REPLICATION_GROUP getRepGroup(String repGroup) {
			// Matching ignores case, so "m" and "M" both give MMR. A null argument throws
			// NullPointerException, because equalsIgnoreCase is called on it, and any other
			// unmatched text reaches the AssertionError.
			if (repGroup.equalsIgnoreCase("S")) {
				return SMR;
			} else if (repGroup.equalsIgnoreCase("M")) {
				return MMR;
			} else if (repGroup.equalsIgnoreCase("B")) {
				return BOTH;
			} else if (repGroup.equalsIgnoreCase("P")) {
				return SMR_PGD;
			} else {
				throw new AssertionError("Unknown option: " + repGroup);
			}
		}
	} 
	
	/**
	 * CHANGESET_LOG_MODE lists changeset log mode that xDB Replication Server supports
	 */
	public enum CHANGESET_LOG_MODE { 
		/**
		 * Two modes with letters T and W from getChar; toString returns the same text as name().
		 */
		TRIGGER,
		WAL;
		
		@Override
		public String toString() {
			switch (this) {
			case TRIGGER:
				return "TRIGGER";
			case WAL:
				return "WAL";
			default:
				throw new AssertionError("Unknown option: " + this);
			}
		}
		
		public String getChar() {
			switch (this) {
			case TRIGGER:
				return "T";
			case WAL:
				return "W";
			default:
				throw new AssertionError("Unknown option: " + this);
			}
		}
		
		/**
		 * @param changesetLogMode
		 * @return enum CHANGESET_LOG_MODE
		 */
		public static CHANGESET_LOG_MODE getLogMode(String changesetLogMode) {
			// Case-insensitive inverse of getChar, so "w" gives WAL. Anything other than T or W
			// throws AssertionError, and null throws NullPointerException.
			if (changesetLogMode.equalsIgnoreCase("T")) {
				return TRIGGER;
			} else if (changesetLogMode.equalsIgnoreCase("W")) {
				return WAL;
			} else {
				throw new AssertionError("Unknown option: " + changesetLogMode);
			}
		}
	}
	
	/**
	 * REPLICATION_TYPE lists various type of publication types
	 */
	public enum REPLICATION_TYPE { 
		/**
		 * The getChar letters "S" and "T" equal RREP_TYPE_SNAPHOT, RREP_TYPE_TRANSACTIONAL,
		 * REPLICATION_TYPE_SNAPSHOT and REPLICATION_TYPE_TRANSACTIONAL, and toString equals
		 * replication_snapshotType and replication_synchronizeType. The enum and those string
		 * constants therefore describe the same two values, and changing one side means changing
		 * the others.
		 */
		SNAPSHOT,
		SYNCHRONIZE;
		
		@Override
		public String toString() {
			switch (this) {
			case SNAPSHOT:
				return "Snapshot";
			case SYNCHRONIZE:
				return "Synchronize";
			default:
				throw new AssertionError("Unknown option: " + this);
			}
		}
		
		public String getChar() {
			switch (this) {
			case SNAPSHOT:
				return "S";
			case SYNCHRONIZE:
				// SYNCHRONIZE is stored as "T", not by its initial; "S" belongs to SNAPSHOT.
				return "T";
			default:
				throw new AssertionError("Unknown option: " + this);
			}
		}
		
		/**
		 * @param replicationType
		 * @return enum REPLICATION_TYPE
		 */
		public static REPLICATION_TYPE getReplicationType(String replicationType) {
			// Case-insensitive inverse of getChar: "t" gives SYNCHRONIZE, and any other letter
			// throws AssertionError.
			if(replicationType.equalsIgnoreCase("S")) {
				return SNAPSHOT;
			} else if(replicationType.equalsIgnoreCase("T")) {
				return SYNCHRONIZE;
			} else {
				throw new AssertionError("Unknown option: " + replicationType);
			}
		}
	} 
	
	/**
	 * SCHEMA_OBJECT_TYPE lists various type of schema object types
	 */
	public enum SCHEMA_OBJECT_TYPE { 
		/**
		 * toString is a display label; PROCEDURE is the only constant whose label differs from its
		 * name(), printing "STORED PROCEDURE".
		 */
		TABLE,
		VIEW,
		SEQUENCE,
		TRIGGER,
		PACKAGE,
		PROCEDURE,
		FUNCTION;		
		
		@Override
		public String toString() {
			switch (this) {
			case TABLE:
				return "TABLE";
			case VIEW:
				return "VIEW";
			case SEQUENCE:
				return "SEQUENCE";
			case TRIGGER:
				return "TRIGGER";
			case PACKAGE:
				return "PACKAGE";
			case PROCEDURE:
				return "STORED PROCEDURE";
			case FUNCTION:
				return "FUNCTION";
			default:
				throw new AssertionError("Unknown option: " + this);
			}
		}
		
		/**
		 * get schema object identifier
		 * for example for Oracle identifier for TABLE is "T"
		 * identifier for VIEW is "V" etc
		 *
		 * @return String identifier
		 */
		public String getIdentifier(DATABASE_TYPE databaseType) {
			// Only TABLE and SEQUENCE consult databaseType. For those two, a null argument throws
			// NullPointerException at the inner switch, while the other five types ignore it.
			// Codes are not unique across types: TRIGGER shares "T" with an ORACLE TABLE, and
			// PACKAGE and PROCEDURE both give "P", so a code cannot be turned back into one type
			// without knowing the query it came from.
			switch (this) {
			case TABLE:
				
				// Every inner branch returns, default included, so control never falls through
				// into case VIEW. For example, TABLE with POSTGRESQL or either ENTERPRISEDB
				// constant gives "r", with SQLSERVER "U", and with ORACLE "T".
				switch (databaseType) {
				case ENTERPRISEDB:
				case POSTGRESQL:
				case ENTERPRISEDB_PGMODE:
					return "r";
				case SQLSERVER:
					return "U";
				case ORACLE:
				default:
					return "T";
				}				
			case VIEW:
				return "V";
			case SEQUENCE:
				
				// Only SQLSERVER differs for sequences: SEQUENCE with SQLSERVER gives "SO", and
				// with ORACLE, POSTGRESQL or either ENTERPRISEDB constant it gives "S".
				switch (databaseType) {
				case SQLSERVER:
					return "SO";
				case ENTERPRISEDB:
				case ORACLE:
				case POSTGRESQL:
				case ENTERPRISEDB_PGMODE:
				default:
					return "S";
				}				
			case TRIGGER:
				return "T";
			case PACKAGE:
				return "P";
			case PROCEDURE:
				return "P";
			case FUNCTION:
				return "F";
			default:
				throw new AssertionError("Unknown option: " + this);
			}
		}		
	} 
	
	/**
	 * JOB_CLEANUP lists frequency of job cleanup options
	 */
	public enum JOB_CLEANUP { 
		/**
		 * toString yields a one-letter schedule code, and NO_SELECTEION gets an empty string
		 * through the default branch. There is no AssertionError here, so a constant added without
		 * a case also prints an empty string instead of failing.
		 */
		NO_SELECTEION,
		MINUTELY,
		HOURLY,
		DAILY,
		CRON_EXPRESSION,
		WEEKDAY;
		
		@Override
		public String toString() {
			switch (this) {
			case MINUTELY: return "M";
			case HOURLY  : return "H";
			case DAILY   : return "D";
			case WEEKDAY : return "W";
			case CRON_EXPRESSION: return "C";
			default: return "";
			}
		}
		
	} // end enum JOB_CLEANUP
	
	/**
	 * REPLICATION_STATUS lists status of replication operation
	 */
	public enum REPLICATION_STATUS { 
		/**
		 * These are display words only; the one-letter codes F and S for the stats properties file
		 * are the separate strings REPLICATION_STATUS_FAILED and REPLICATION_STATUS_SUCCESS
		 * further down.
		 */
		SUCCESS,
		FAILED,
		PENDING,
		NOT_APPLICABLE;
		
		@Override
		public String toString() {
			switch (this) {
			case SUCCESS:
				return "Success";
			case FAILED:
				return "Failed";
			case PENDING:
				return "Pending";
			case NOT_APPLICABLE:
				return "Not Applicable";
			default:
				throw new AssertionError("Unknown option: " + this);
			}
		}
	}
	
	/**
	 * NODE_SYNC_TASK_STATUS lists status of NodeSyncTask
	 */
	public enum NODE_SYNC_TASK_STATUS{ 
		/**
		 * Three task states, each printed as a capitalized word by toString.
		 */
		RUNNING,
		WAITING,
		TERMINATED;
		
		@Override
		public String toString() {
			switch (this) {
			case RUNNING:
				return "Running";
			case WAITING:
				return "Waiting";
			case TERMINATED:
				return "Terminated";
			default:
				throw new AssertionError("Unknown option: " + this);
			}
		}
	}
	
	/**
	 * Display text for each state. IN_PROGRESS prints with a hyphen, as "In-progress", so any
	 * comparison against this text must use that exact form.
	 */
	public enum CONFLICT_PROCESS_STATUS {
		PENDING,
		IN_PROGRESS,
		READY;
		
		@Override
		public String toString() {
			switch (this) {
			case PENDING:
				return "Pending";
			case IN_PROGRESS:
				return "In-progress";
			case READY:
				return "Ready";
			default:
				throw new AssertionError("Unknown option: " + this);
			}
		}
	}
	
	/* Directory where conf file will be stored */
	public static final String CONFIG_LOCATION = System.getProperty("user.home") + File.separator + ".enterprisedb" + File.separator + "xdb" + File.separator + MAJOR_VERSION_NUMBER + "." + MINOR_VERSION_NUMBER;

	/** The license key file name */
	public static final String LICENSE_KEY_FILE_NAME = "xdb.key";

	/** Location where license key file will be stored. */
	public static final String LICENSE_KEY_FILE = "/var/log/xdb-rep" + File.separator + MAJOR_VERSION_NUMBER + "." + MINOR_VERSION_NUMBER + File.separator + "xdb.key";

	/** Location where license key file will be stored. */
	public static final String LICENSE_KEY_FILE_WIN = System.getenv("APPDATA") + File.separator + ".enterprisedb" + File.separator + "xdb" + File.separator + "xdb.key";

	/**
	 * Property name of license key in the license file.
	 */
	public static final String LICENSE_KEY_PROP_NAME = "license_key";
	
	/**
	 * Column filter list property file
	 */
	public static final String COLUMN_FILTER_PROP_FILE = "col_filter_list.properties";

	/**
	 * File name shared by the two platform paths below. CONFIG_LOCATION_OTHER becomes
	 * "/etc/edb-repl.conf" where File.separator is "/". These paths, like the license paths above,
	 * are fixed when the class initializes: the user.home property and the APPDATA variable are
	 * read once, and later changes are not seen.
	 */
	public static final String CONFIG_FILE_NAME = "edb-repl.conf";
	public static final String CONFIG_LOCATION_OTHER = "/etc" + File.separator + CONFIG_FILE_NAME;
	/**
	 * System.getenv returns null when APPDATA is not set, and string concatenation then inserts
	 * the text "null", giving a relative path that starts with "null". The same holds for
	 * LICENSE_KEY_FILE_WIN.
	 */
	public static final String CONFIG_LOCATION_WINDOWS = System.getenv("APPDATA") + File.separator + "EnterpriseDB" + File.separator + CONFIG_FILE_NAME;

	/**
	 * A fixed absolute directory with no version part, unlike LOG_PATH_FOR_WINDOWS, which ends in
	 * the major.minor pair.
	 */
	public static final String LOG_PATH_FOR_LINUX = "/var/log/edb/xdb";
	public static final String LOG_PATH_FOR_WINDOWS = System.getProperty("user.home") + File.separator + ".enterprisedb" + File.separator + "xdb" + File.separator + MAJOR_VERSION_NUMBER + "." + MINOR_VERSION_NUMBER ;
	
	public static String PRIMARY_KEY_PREFIX = "rrep_old_";	
	/**
	 * This prefix and the insert, update, delete and shadow-table prefixes are the ones passed to
	 * getObjectPrefixedName by the helpers at the end of the class. Each is five characters, so a
	 * generated name is five characters longer than the table name it came from. That counts
	 * against limits such as ORA_IDENTIFIER_MAX_LENGTH, which is 30.
	 */
	public static final String BeforeUpdateTriggerPrefix = "rrbu_";
	public static final String INSERT_TRIGGER_PREFIX = "rrpi_";
	public static final String UPDATE_TRIGGER_PREFIX = "rrpu_";
	public static final String DELETE_TRIGGER_PREFIX = "rrpd_";
	public static final String TRUNCATE_TRIGGER_PREFIX = "rrpt_";
	public static final String SHADOW_TABLE_PREFIX = "rrst_";
	
	// prefixes of MMR triggers
	/**
	 * Prefix of before insert master trigger
	 */
	public static final String MMR_PRE_INSERT_MASTER_TRIGGER_PREFIX = "mmr_bi_";
	/**
	 * Prefix of before update master trigger
	 */
	public static final String MMR_PRE_UPDATE_MASTER_TRIGGER_PREFIX = "mmr_bu_";
	/**
	 * Prefix of before insert replica trigger
	 */
	public static final String MMR_PRE_INSERT_REPLICA_TRIGGER_PREFIX = "mmr_bir_";
	/**
	 * Prefix of before update replica trigger
	 */
	public static final String MMR_PRE_UPDATE_REPLICA_TRIGGER_PREFIX = "mmr_bur_";
	
	public static final String MTK_POSTGRESQL_STR = "postgres";
	public static final String MGMT_SVR_DATABASE = "mgmtsvr";
	
	/**
	 * These are the texts the DATABASE_TYPE qualifier methods add a dot to. As compile-time
	 * constants they are inlined into the enum, so using a qualifier does not itself initialize
	 * RepConstants.
	 */
	public static final String PUB_CONTROL_SCHEMA = "_edb_replicator_pub";
	public static final String SUB_CONTROL_SCHEMA = "_edb_replicator_sub";
	public static final String SCHEDULER_CONTROL_SCHEMA = "_edb_scheduler";
	/**
	 * The scheduler table names further down spell these prefixes out literally, as in "sch_sub_"
	 * + "locks", so changing a prefix here does not rename those tables or their triggers.
	 */
	public static final String SUB_SCHEDULER_TABLE_PREFIX = "sch_sub_";
	public static final String PUB_SCHEDULER_TABLE_PREFIX = "sch_pub_";
		
	/**
	 * One subfolder name per database family, each meant to sit under the SCRIPTS_FOLDER name.
	 */
	public static final String SCRIPTS_FOLDER = "scripts";
	public static final String SCRIPTS_FOLDER_POSTGRES = "postgres";
	public static final String SCRIPTS_FOLDER_EDB = "edb";
	public static final String SCRIPTS_FOLDER_ORACLE = "oracle";
	public static final String SCRIPTS_FOLDER_SQLSERVER = "sqlserver";
	
	public static final String PACKAGE_SCRIPT_FILE = "control_schema_package.sql";
	public static final String SCHEDULER_TRIGGERS_BODY_SCRIPT_FILE = "scheduler_schema_triggers_body.sql";
	public static final String SCHEDULER_TRIGGERS_SUB_BODY_SCRIPT_FILE = "scheduler_schema_sub_triggers_body.sql";
	public static final String CONTROL_TRIGGERS_BODY_SCRIPT_FILE = "control_schema_triggers_body.sql";
	public static final String CONTROL_TRIGGERS_SUB_BODY_SCRIPT_FILE = "control_schema_sub_triggers_body.sql";
	public static final String CONTROL_TRIGGERS_SCRIPT_FILE = "control_schema_triggers.sql";
	public static final String MGMT_SCHEMA_SCRIPT_FILE = "mgmt_schema.sql";	
	public static final String MGMT_SCHEMA_SUB_SCRIPT_FILE = "mgmt_schema_sub.sql";
	public static final String SUB_SCHD_TABLES_SCRIPT_FILE = "sub_scheduler.sql";
	public static final String PUB_SCHD_TABLES_SCRIPT_FILE = "pub_scheduler.sql";
	public static final String PACKAGE_BODY_SCRIPT_FILE = "control_schema_package_body.sql";
	public static final String ORA_DISABLE_TRIGGERS_SCRIPT_FILE = "mgmt_schema_disable_triggers.sql";
	public static final String ORA_ENABLE_TRIGGERS_SCRIPT_FILE = "mgmt_schema_enable_triggers.sql";
	/**
	 * Each rename script has a plain file name and a _91 file name, and each of those has a _sub
	 * counterpart, giving four names that must stay consistent with the files shipped in the
	 * scripts folders.
	 */
	public static final String RENAME_51_TO_60_SCRIPT_FILE = "rename51to60.sql";
	public static final String RENAME_51_TO_60_SCRIPT_FILE_91 = "rename51to60_91.sql";
	public static final String RENAME_51_TO_60_SUB_SCRIPT_FILE = "rename51to60_sub.sql";
	public static final String RENAME_51_TO_60_SUB_SCRIPT_FILE_91 = "rename51to60_sub_91.sql";
	public static final String V7_CONTROL_SCHEMA_UPGRADE_SCRIPT_FILE = "v7_control_schema_upgrade.sql";
	public static final String CTRL_TBL_COLUMN_MAPPINGS_UPGRADE_SCRIPT_FILE = "ctrl_tbl_column_mappings_upgrade.sql";
	
	/**
	 * For Oracle 11G package body changes
	 */
	public static final String PRE_11G_PACKAGE_BODY_SCRIPT_FILE = "control_schema_package_body_pre11g.sql";
	public static final String POST_11G_PACKAGE_BODY_SCRIPT_FILE = "control_schema_package_body_post11g.sql";
	
	/**
	 * SQL Server sequence procedure
	 */
	public static final String SQLSERVER_SCRIPT_FILE = "sequence_proc.sql";
	public static final String SQLSERVER_PACKAGE_SCRIPT_FILE = "rrep_sqlserver.sql";
	public static final String POSTGRESQL_PACKAGE_SCRIPT_FILE =  "rrep_postgresql.sql";
	/**
	 * Database names for publication editor
	 */
	public static final String PUB_DBMS_TITLE[] = {
												"EDB Postgres Advanced Server",
												DATABASE_TYPE.ORACLE.getTitle(),
												DATABASE_TYPE.SQLSERVER.getTitle(),
												DATABASE_TYPE.POSTGRESQL.getTitle()
												};
	/**
	 * Database names for subscription editor
	 */
	public static final String SUB_DBMS_TITLE[] = {
												"EDB Postgres Advanced Server",
												DATABASE_TYPE.ORACLE.getTitle(),
												DATABASE_TYPE.SQLSERVER.getTitle(),
												DATABASE_TYPE.POSTGRESQL.getTitle()
												};
	/**
	 * Icons for pub database types
	 */
	public static final ImageIcon DB_ICON[] = {
												new ImageIcon(RepConstants.class.getResource("/icons/enterprisedb32.png")),
												new ImageIcon(RepConstants.class.getResource("/icons/oracle32.png")),
												new ImageIcon(RepConstants.class.getResource("/icons/sqlserver.png")),
												new ImageIcon(RepConstants.class.getResource("/icons/pg32.png"))
											  };		
        
        /**
         * Lower-case like the control table names, unlike the upper-case package name RREP_PKG.
         */
        public static final String CONTROL_DB_VERSION_FUNCTION = "getpackageversionnumber";
        
	//control schema table names
    public static final String TABLE_RREP_TABLES = "rrep_tables";
	/**
	 * Same string as TABLE_XDB_PUBLICATIONS. The EREP_ and XDB_ constants for a table are separate
	 * literals with equal values, so renaming the table means changing each of them.
	 */
	public static final String TABLE_EREP_PUBLICATIONS = "xdb_publications";
	public static final String TABLE_RREP_PUBLICATION_TABLES = "rrep_publication_tables";

	/**
	 * The publication-side block holds twelve scheduler tables, each named
	 * PUB_SCHEDULER_TABLE_PREFIX plus a suffix. The subscription-side block below uses the same
	 * twelve suffixes with SUB_SCHEDULER_TABLE_PREFIX, and every one of the twenty-four has a
	 * TRIGGER_SCH_ name formed by adding "_trigger".
	 */
	public static final String TABLE_SCH_PUB_BLOB_TRIGGERS = "sch_pub_blob_triggers";
	public static final String TABLE_SCH_PUB_CALENDARS = "sch_pub_calendars";
	public static final String TABLE_SCH_PUB_CRON_TRIGGERS = "sch_pub_cron_triggers";
	public static final String TABLE_SCH_PUB_FIRED_TRIGGERS = "sch_pub_fired_triggers";
	public static final String TABLE_SCH_PUB_JOB_DETAILS = "sch_pub_job_details";
	public static final String TABLE_SCH_PUB_JOB_LISTENERS = "sch_pub_job_listeners";
	public static final String TABLE_SCH_PUB_LOCKS = "sch_pub_locks";
	public static final String TABLE_SCH_PUB_PAUSED_TRIGGER_GRPS = "sch_pub_paused_trigger_grps";
	public static final String TABLE_SCH_PUB_SCHEDULER_STATE = "sch_pub_scheduler_state";
	public static final String TABLE_SCH_PUB_SIMPLE_TRIGGERS = "sch_pub_simple_triggers";
	public static final String TABLE_SCH_PUB_TRIGGER_LISTENERS = "sch_pub_trigger_listeners";
	public static final String TABLE_SCH_PUB_TRIGGERS = "sch_pub_triggers";

	public static final String TABLE_SCH_SUB_BLOB_TRIGGERS = "sch_sub_blob_triggers";
	public static final String TABLE_SCH_SUB_CALENDARS = "sch_sub_calendars";
	public static final String TABLE_SCH_SUB_CRON_TRIGGERS = "sch_sub_cron_triggers";
	public static final String TABLE_SCH_SUB_FIRED_TRIGGERS = "sch_sub_fired_triggers";
	public static final String TABLE_SCH_SUB_JOB_DETAILS = "sch_sub_job_details";
	public static final String TABLE_SCH_SUB_JOB_LISTENERS = "sch_sub_job_listeners";
	public static final String TABLE_SCH_SUB_LOCKS = "sch_sub_locks";
	public static final String TABLE_SCH_SUB_PAUSED_TRIGGER_GRPS = "sch_sub_paused_trigger_grps";
	public static final String TABLE_SCH_SUB_SCHEDULER_STATE = "sch_sub_scheduler_state";
	public static final String TABLE_SCH_SUB_SIMPLE_TRIGGERS = "sch_sub_simple_triggers";
	public static final String TABLE_SCH_SUB_TRIGGER_LISTENERS = "sch_sub_trigger_listeners";
	public static final String TABLE_SCH_SUB_TRIGGERS = "sch_sub_triggers";

	public static final String TABLE_RREP_PUBLICATION_SUBSCRIPTIONS = "rrep_publication_subscriptions";
	public static final String TABLE_RREP_TXSET = "rrep_txset";
	public static final String TABLE_RREP_MMR_TXSET = "rrep_mmr_txset";
	public static final String TABLE_RREP_TXSET_LOG = "rrep_txset_log";
	public static final String TABLE_RREP_MMR_PUB_GROUP = "rrep_mmr_pub_group";
	public static final String TABLE_RREP_LOCK = "rrep_lock";
	public static final String TABLE_RREP_PROPERTIES = "rrep_properties";
	public static final String TABLE_RREP_TXSET_HEALTH = "rrep_txset_health";
	public static final String TABLE_RREP_TX_MONITOR = "rrep_tx_monitor";
	public static final String TABLE_RREP_TX_MONITOR_TEMP = "rrep_tx_monitor_temp";
	
	public static final String TABLE_RREP_WAL_EVENTS_QUEUE = "rrep_wal_events_queue";
	
	public static final String PG_TRIGGER_FUNCTION_CAPTURE_TRUNCATE_EVENT = "capturetruncateevent";	
	
	/**
	 * Same string as TABLE_XDB_PUBLICATION_SUBSCRIPTIONS; both constants name one table.
	 */
	public static final String TABLE_EREP_PUBLICATION_SUBSCRIPTIONS = "xdb_publication_subscriptions";	
	/**
	 * Equals PG_TRIGGER_CASE_SENSITIVE_FUNC_NAME_POSTFIX followed by
	 * PG_TRIGGER_CASE_SENSITIVE_FUNC_BRACKET_POSTFIX. The split pair lets other text be placed
	 * between the function name and the parentheses, while the joined form turns a trigger name
	 * such as rrpi_emp into "rrpi_emp_tgfunc()".
	 */
	public static final String PG_TRIGGER_FUNCTION_POSTFIX = "_tgfunc()";
	public static final String PG_TRIGGER_CASE_SENSITIVE_FUNC_NAME_POSTFIX = "_tgfunc";
	public static final String PG_TRIGGER_CASE_SENSITIVE_FUNC_BRACKET_POSTFIX = "()";
		
	public static final String RREP_KEY_MY_DB_ID = "my_db_id";
	public static final String RREP_KEY_MY_DB_REP_GROUP = "my_db_rep_group";	
	public static final String RREP_KEY_LAST_MCR_TIMESTAMP = "last_mcr_timestamp";
	public static final String RREP_KEY_TXSET_MAX_SYNC_ID = "txset_max_sync_id";
	public static final String RREP_KEY_PUB_SLOT_LAST_ACK_LSN = "slot_last_ack_lsn";		
	public static final String RREP_KEY_ADD_TABLE_SNAPSHOT = "add_table_snapshot";	
	
	//set of user modifiable tables
	public static final String TABLE_XDB_SUBSCRIPTIONS = "xdb_subscriptions";
	public static final String TABLE_XDB_SUBSCRIPTION_TABLES = "xdb_subscription_tables";
	public static final String TABLE_XDB_TABLES = "xdb_tables";
	/**
	 * Holds the same table name as TABLE_RREP_TXSET_HEALTH, and its trigger constant is
	 * TRIGGER_SUB_RREP_TXSET_HEALTH.
	 */
	public static final String TABLE_SUB_RREP_TXSET_HEALTH = "rrep_txset_health";
	public static final String TABLE_XDB_CLEANUP_CONF = "xdb_cleanup_conf";
	public static final String TABLE_XDB_CONFLICTS = "xdb_conflicts";
	public static final String TABLE_XDB_CONFLICTS_OPTIONS = "xdb_conflicts_options";
	public static final String TABLE_XDB_EVENTS = "xdb_events";
	public static final String TABLE_XDB_EVENTS_STATUS = "xdb_events_status";
	public static final String TABLE_XDB_MMR_PUB_GROUP = "xdb_mmr_pub_group";
	public static final String TABLE_XDB_PUB_DATABASE = "xdb_pub_database";
	public static final String TABLE_XDB_PUBLICATION_FILTER = "xdb_publication_filter";
	public static final String TABLE_XDB_PUBLICATION_FILTER_RULE = "xdb_publication_filter_rule";
	public static final String TABLE_XDB_COLUMN_MAPPINGS = "xdb_column_mappings";
	public static final String TABLE_XDB_PUBLICATION_SUBSCRIPTIONS = "xdb_publication_subscriptions";
	public static final String TABLE_XDB_PUBLICATIONS = "xdb_publications";
	public static final String TABLE_XDB_PUBTABLES_IGNOREDCOLS = "xdb_pubtables_ignoredcols";
	public static final String TABLE_XDB_SUB_SERVERS = "xdb_sub_servers";
	public static final String TABLE_XDB_SUB_DATABASE = "xdb_sub_database";
	public static final String TABLE_XDB_PUB_TABLE_REPLOG = "xdb_pub_table_replog";
	public static final String TABLE_XDB_PUB_REPLOG = "xdb_pub_replog";

	/**
	 * Each EREP_ table name from here down to the filter rule table equals the XDB_ constant above
	 * with the same suffix; for example, TABLE_EREP_CONFLICTS and TABLE_XDB_CONFLICTS are both
	 * "xdb_conflicts".
	 */
	public static final String TABLE_EREP_CLEANUP_CONF = "xdb_cleanup_conf";
	public static final String TABLE_EREP_EVENTS = "xdb_events";
	public static final String TABLE_EREP_EVENTS_STATUS = "xdb_events_status";
	public static final String TABLE_EREP_CONFLICTS = "xdb_conflicts";
	public static final String TABLE_EREP_CONFLICTS_OPTIONS = "xdb_conflicts_options";
	public static final String TABLE_EREP_PUBLICATION_FILTER = "xdb_publication_filter";
	public static final String TABLE_EREP_PUBLICATION_FILTER_RULE = "xdb_publication_filter_rule";
	
	//mmr_transaction_history table
    public static final String TABLE_MMR_TRANSACTION_HISTORY = "mmr_transaction_history";
    
    //new columns of mmr_transaction_history table
    public static final String MMR_TRANSACTION_HISTORY_COLUMN_TXN_ID = "txn_id";
    public static final String MMR_TRANSACTION_HISTORY_COLUMN_TXN_TYPE = "txn_type";
    public static final String MMR_TRANSACTION_HISTORY_COLUMN_MASTER_HN = "master_hn";
    public static final String MMR_TRANSACTION_HISTORY_COLUMN_TXN_TIME = "txn_time";
    public static final String MMR_TRANSACTION_HISTORY_COLUMN_REPLICA_TXN_TIME = "replica_txn_time";
    public static final String MMR_TRANSACTION_HISTORY_COLUMN_REPLICA_HN = "replica_hn";
	
	//new columns of rrep_tables table
    public static final String RREP_TABLES_COLUMN_TABLEID = "table_id";
    public static final String RREP_TABLES_COLUMN_SCHEMANAME = "schema_name";
    public static final String RREP_TABLES_COLUMN_TABLENAME = "table_name";
    public static final String RREP_TABLES_COLUMN_SHADOWTABLENAME = "shadow_table_name";
    public static final String RREP_TABLES_COLUMN_TABLETYPE = "table_type";
    

	//new columns of xdb_publications table
	public static final String EREP_PUBLICATIONS_COLUMN_PUBID = "pub_id";
	public static final String EREP_PUBLICATIONS_COLUMN_PUBNAME = "pub_name";	
	public static final String EREP_PUBLICATIONS_COLUMN_PUB_DB_ID = "pub_db_id";
	public static final String EREP_PUBLICATIONS_COLUMN_REPTYPE = "rep_type";

	//new columns of rrep_publication_tables table
	public static final String RREP_PUBLICATION_TABLES_COLUMN_PUBID = "pub_id";
	public static final String RREP_PUBLICATION_TABLES_COLUMN_TABLEID = "table_id";	
	public static final String RREP_PUBLICATION_TABLES_COLUMN_REPTYPE = "rep_type";
	public static final String RREP_PUBLICATION_TABLES_COLUMN_FILTERCLAUSE = "filter_clause";
	public static final String RREP_PUBLICATION_TABLES_COLUMN_CYCLICDEPENDENCY = "cyclic_dependency";
	
	
	//xdb_pubtables_ignoredcols table
	public static final String RREP_PUBTABLES_IGNOREDCOLS_COLUMN_PUBID = "pub_id";
	public static final String RREP_PUBTABLES_IGNOREDCOLS_COLUMN_TABLEID = "table_id";
	public static final String RREP_PUBTABLES_IGNOREDCOLS_COLUMN_IGNOREDCOLNAME = "ignored_col_name";
	
	
	//new columns of rrep_txset table
	public static final String RREP_TXSET_COLUMN_SETID = "set_id";
	public static final String RREP_TXSET_COLUMN_STATUS = "status";
	public static final String RREP_TXSET_COLUMN_PUBID = "pub_id";
	public static final String RREP_TXSET_COLUMN_SUBID = "sub_id";	
	public static final String RREP_TXSET_COLUMN_START_SYNCID = "start_rrep_sync_id";
	public static final String RREP_TXSET_COLUMN_END_SYNCID = "end_rrep_sync_id";
	public static final String RREP_TXSET_COLUMN_CREATION_TIMESTAMP = "creation_timestamp";
	public static final String RREP_TXSET_COLUMN_LAST_REPL_XID = "last_repl_xid";
	public static final String RREP_TXSET_COLUMN_LAST_REPL_XID_TIMESTAMP = "last_repl_xid_timestamp";
	
	//new columns of rrep_mmr_txset table
	public static final String RREP_MMR_TXSET_COLUMN_SETID = "set_id";
	public static final String RREP_MMR_TXSET_COLUMN_PUBID = "pub_id";
	public static final String RREP_MMR_TXSET_COLUMN_DBID = "db_id";
	public static final String RREP_MMR_TXSET_COLUMN_STATUS = "status";
	public static final String RREP_MMR_TXSET_COLUMN_START_SYNCID = "start_rrep_sync_id";
	public static final String RREP_MMR_TXSET_COLUMN_END_SYNCID = "end_rrep_sync_id";
	public static final String RREP_MMR_TXSET_COLUMN_CREATION_TIMESTAMP = "creation_timestamp";
	

	//new columns of rrep_txset_log table
	public static final String RREP_TXSET_LOG_COLUMN_SHADOWROWID = "shadow_row_id";
	/**
	 * In this table the set id column is "tx_set_id", not "set_id" as in rrep_txset,
	 * rrep_mmr_txset and rrep_txset_health, so the SETID constants of different tables are not
	 * interchangeable.
	 */
	public static final String RREP_TXSET_LOG_COLUMN_SETID = "tx_set_id";
	public static final String RREP_TXSET_LOG_COLUMN_TABLEID = "table_id";
	public static final String RREP_TXSET_LOG_COLUMN_SYNCID = "rrep_sync_id";

	//new columns of rrep_txset_health table
	public static final String RREP_TXSET_HEALTH_COLUMN_SETID = "set_id";
	public static final String RREP_TXSET_HEALTH_COLUMN_SRC_DBID = "src_db_id";
	public static final String RREP_TXSET_HEALTH_COLUMN_TARGET_DBID = "target_db_id";
	public static final String RREP_TXSET_HEALTH_COLUMN_STATUS = "status";
	
	//new columns of rrep_tx_monitor table
	public static final String RREP_TX_MONITOR_COLUMN_ID = "id";
	/**
	 * rrep_tx_monitor also uses "tx_set_id" for its set reference, matching rrep_txset_log rather
	 * than rrep_txset.
	 */
	public static final String RREP_TX_MONITOR_COLUMN_TX_SETID = "tx_set_id";
	public static final String RREP_TX_MONITOR_COLUMN_TARGET_NODE_ID = "target_node_id";
	public static final String RREP_TX_MONITOR_COLUMN_TX_SYNC_ID_LIST = "tx_sync_id_list";
	public static final String RREP_TX_MONITOR_COLUMN_PROCESSED_TX_SYNC_ID_LIST = "processed_tx_sync_id_list";
	public static final String RREP_TX_MONITOR_COLUMN_STATUS = "status";
	public static final String RREP_TX_MONITOR_COLUMN_CREATION_TIMESTAMP = "creation_timestamp";
	public static final String RREP_TX_MONITOR_COLUMN_UPDATE_TIMESTAMP = "update_timestamp";
	
	//new columns of rrep_wal_events_queue table
	public static final String RREP_WAL_EVENTS_QUEUE_COLUMN_EVENT_ID = "event_id";
	public static final String RREP_WAL_EVENTS_QUEUE_COLUMN_WAL_LSN = "wal_lsn";
	public static final String RREP_WAL_EVENTS_QUEUE_COLUMN_WAL_TXID = "wal_txid";
	public static final String RREP_WAL_EVENTS_QUEUE_COLUMN_EVENT_USER = "event_user";
	public static final String RREP_WAL_EVENTS_QUEUE_COLUMN_EVENT_OBJECT = "event_object";	
	public static final String RREP_WAL_EVENTS_QUEUE_COLUMN_EVENT_TYPE = "event_type";
	public static final String RREP_WAL_EVENTS_QUEUE_COLUMN_EVENT_COMMAND = "event_command";
	public static final String RREP_WAL_EVENTS_QUEUE_COLUMN_CREATION_TIMESTAMP = "creation_timestamp";
	
	
	//new columns of rrep_lock table
	public static final String RREP_LOCK_COLUMN_LOCKID = "lock_id";
		
	//new columns of rrep_properties table
	public static final String RREP_PROPERTIES_COLUMN_KEY = "key";
	public static final String RREP_PROPERTIES_COLUMN_VALUE = "value";
	
	//new columns for rrep_subscriptions table
	public static final String RREP_SUBSCRIPTIONS_COLUMN_SUBID = "sub_id";
	public static final String RREP_SUBSCRIPTIONS_COLUMN_SUBNAME = "sub_name";
	public static final String RREP_SUBSCRIPTIONS_COLUMN_PUBNAME = "pub_name";
	public static final String RREP_SUBSCRIPTIONS_COLUMN_PUBID = "pub_id";
	public static final String RREP_SUBSCRIPTIONS_COLUMN_SUBSERVERID = "sub_server_id";
	public static final String RREP_SUBSCRIPTIONS_COLUMN_SUBSERVERNAME = "sub_server_name";
	public static final String RREP_SUBSCRIPTIONS_COLUMN_PUBSERVERIP = "pub_server_ip";
	public static final String RREP_SUBSCRIPTIONS_COLUMN_PUBSERVERPORT = "pub_server_port";
	public static final String RREP_SUBSCRIPTIONS_COLUMN_PUBREPTYPE = "pub_rep_type";
	/**
	 * The constant says DB_MODE, but the column it names is "pub_db_type"; likewise
	 * EREP_PUB_DATABASE_COLUMN_DB_MODE and EREP_SUB_DATABASE_COLUMN_DB_MODE hold "db_type".
	 */
	public static final String RREP_SUBSCRIPTIONS_COLUMN_PUB_DB_MODE = "pub_db_type";
	public static final String RREP_SUBSCRIPTIONS_COLUMN_SUB_DB_ID = "sub_db_id";
	
	//new columns for rrep_subscription_tables table
	public static final String RREP_SUBSCRIPTION_TABLES_COLUMN_SUBID = "sub_id";
	public static final String RREP_SUBSCRIPTION_TABLES_COLUMN_TABLEID = "table_id";
	
	//new columns for rrep_publication_subscriptions table
	public static final String RREP_PUBLICATION_SUBSCRIPTIONS_COLUMN_PUBID = "pub_id";
	public static final String RREP_PUBLICATION_SUBSCRIPTIONS_COLUMN_PUBNAME = "pub_name";
	public static final String RREP_PUBLICATION_SUBSCRIPTIONS_COLUMN_SUBID = "sub_id";
	public static final String RREP_PUBLICATION_SUBSCRIPTIONS_COLUMN_SUBSERVERID = "sub_server_id";
	public static final String RREP_PUBLICATION_SUBSCRIPTIONS_COLUMN_SUBNAME = "sub_name";
	public static final String RREP_PUBLICATION_SUBSCRIPTIONS_COLUMN_TABLEID = "table_id";
	public static final String RREP_PUBLICATION_SUBSCRIPTIONS_COLUMN_CONSIDEREDID = "considered_id";
	public static final String RREP_PUBLICATION_SUBSCRIPTIONS_COLUMN_ISDELETEDTABLE = "is_deleted_table";
	public static final String RREP_PUBLICATION_SUBSCRIPTIONS_COLUMN_HASINITIALSNAPSHOT = "has_initial_snapshot";
	
	
	//new columns for xdb_pub_database table	
	public static final String EREP_PUB_DATABASE_COLUMN_PUB_DB_ID = "pub_db_id";
	public static final String EREP_PUB_DATABASE_COLUMN_HOST = "db_host";
	public static final String EREP_PUB_DATABASE_COLUMN_PORT = "db_port";
	public static final String EREP_PUB_DATABASE_COLUMN_USER = "db_user";
	public static final String EREP_PUB_DATABASE_COLUMN_PASSWORD = "db_password";
	public static final String EREP_PUB_DATABASE_COLUMN_DATABASE = "db_name";
	public static final String EREP_PUB_DATABASE_COLUMN_DB_MODE = "db_type";
	public static final String EREP_PUB_DATABASE_COLUMN_URL_OPTIONS = "url_options";
	public static final String EREP_PUB_DATABASE_COLUMN_REP_GROUP = "rep_group"; 
	public static final String EREP_PUB_DATABASE_COLUMN_IS_MDN = "is_mdn";
	public static final String EREP_PUB_DATABASE_COLUMN_STATUS = "status";
	public static final String EREP_PUB_DATABASE_COLUMN_DB_PRIORITY = "db_priority";
	public static final String EREP_PUB_DATABASE_COLUMN_CHANGESET_LOG_MODE = "changeset_log_mode";
	public static final String EREP_PUB_DATABASE_COLUMN_DB_OID = "db_oid";
	
	
	//new columns for xdb_mmr_pub_group table	
	public static final String EREP_MMR_PUB_GROUP_PUBID = "pub_id";
	public static final String EREP_MMR_PUB_GROUP_PUBDBID = "pub_db_id";
	public static final String EREP_MMR_PUB_GROUP_MDNDBID = "mdn_db_id";
	public static final String EREP_MMR_PUB_GROUP_HAS_INITIAL_SNAPSHOT = "has_initial_snapshot";
		
	//new columns for rrep_mmr_pub_group table	
	public static final String RREP_MMR_PUB_GROUP_PUBID = "pub_id";
	public static final String RREP_MMR_PUB_GROUP_PUBDBID = "pub_db_id";
	public static final String RREP_MMR_PUB_GROUP_MDNDBID = "mdn_db_id";
		
	//new columns for xdb_sub_database table
	public static final String EREP_SUB_DATABASE_COLUMN_SUB_DB_ID = "sub_db_id";
	public static final String EREP_SUB_DATABASE_COLUMN_HOST = "db_host";
	public static final String EREP_SUB_DATABASE_COLUMN_PORT = "db_port";
	public static final String EREP_SUB_DATABASE_COLUMN_USER = "db_user";
	public static final String EREP_SUB_DATABASE_COLUMN_PASSWORD = "db_password";
	public static final String EREP_SUB_DATABASE_COLUMN_DATABASE = "db_name";
	public static final String EREP_SUB_DATABASE_COLUMN_DB_MODE = "db_type";
	public static final String EREP_SUB_DATABASE_COLUMN_URL_OPTIONS = "url_options";
	
	//new columns for xdb_subscriptions table
	public static final String EREP_SUBSCRIPTIONS_COLUMN_SUBID = "sub_id";
	public static final String EREP_SUBSCRIPTIONS_COLUMN_SUBNAME = "sub_name";
	public static final String EREP_SUBSCRIPTIONS_COLUMN_SUB_DB_ID = "sub_db_id";
	
	//new columns from shadow table
	public static final String RREP_SHADOW_TABLE_COLUMN_SYNCID = "rrep_sync_id";
	/**
	 * All shadow-table bookkeeping columns share the rrep_ prefix, and
	 * RREP_SHADOW_TABLE_COLUMN_SYNCID holds the same "rrep_sync_id" text as
	 * RREP_TXSET_LOG_COLUMN_SYNCID.
	 */
	public static final String RREP_SHADOW_TABLE_COLUMN_COMMONID = "rrep_common_id";
	public static final String RREP_SHADOW_TABLE_COLUMN_IS_LOB_CHANGED = "rrep_is_lob_changed";
	public static final String RREP_SHADOW_TABLE_COLUMN_OPERATIONTYPE = "rrep_operation_type";
	public static final String RREP_SHADOW_TABLE_COLUMN_TIMESTAMP = "rrep_tx_timestamp";
	public static final String RREP_SHADOW_TABLE_COLUMN_CONFLICT_STATUS = "rrep_tx_conflict_status";

	//shadow table trigger variable
	public static final String RREP_SHADOW_TABLE_TRIGGER_VAR_IS_LOB_CHANGED = "v_isLOBChanged";
	
	
	//new columns for xdb_pub_replog table
	public static final String EREP_PUB_REPLOG_COLUMN_PUB_REP_ID = "pub_rep_id";
	public static final String EREP_PUB_REPLOG_COLUMN_PUB_ID = "pub_id";
	public static final String EREP_PUB_REPLOG_COLUMN_SUB_NAME = "sub_name";
	public static final String EREP_PUB_REPLOG_COLUMN_SUB_ID = "sub_id";
	public static final String EREP_PUB_REPLOG_COLUMN_SUB_SERVER_ID = "sub_server_id";
	public static final String EREP_PUB_REPLOG_COLUMN_PUB_SERVER_ID = "pub_server_id";
	public static final String EREP_PUB_REPLOG_COLUMN_REP_TYPE = "rep_type";
	public static final String EREP_PUB_REPLOG_COLUMN_START_TIME = "start_time";
	public static final String EREP_PUB_REPLOG_COLUMN_END_TIME = "end_time";
	public static final String EREP_PUB_REPLOG_COLUMN_STATUS = "status";
	public static final String EREP_PUB_REPLOG_COLUMN_ROW_COUNT = "row_count";
	public static final String EREP_PUB_REPLOG_COLUMN_BYTE_SIZE_KB = "byte_size_kb";
	public static final String EREP_PUB_REPLOG_COLUMN_ERROR_MSG = "error_msg";
	
	//new columns for xdb_pub_table_replog table
	public static final String EREP_PUB_TABLE_REPLOG_COLUMN_PUB_REP_ID = "pub_rep_id";
	public static final String EREP_PUB_TABLE_REPLOG_COLUMN_TABLE_ID = "table_id";
	public static final String EREP_PUB_TABLE_REPLOG_COLUMN_ROW_COUNT = "row_count";
	public static final String EREP_PUB_TABLE_REPLOG_COLUMN_BYTE_SIZE_KB = "byte_size_kb";
	/**
	 * Here the columns are "start_rep_sync_id" and "end_rep_sync_id" with a single r, unlike
	 * "start_rrep_sync_id" and "end_rrep_sync_id" in rrep_txset, so these constants cannot be
	 * swapped for the RREP_TXSET ones.
	 */
	public static final String EREP_PUB_TABLE_REPLOG_COLUMN_START_REP_SYNC_ID = "start_rep_sync_id";
	public static final String EREP_PUB_TABLE_REPLOG_COLUMN_END_REP_SYNC_ID = "end_rep_sync_id";
	
	
	
	//new columns for xdb_sub_servers table
	public static final String EREP_SUB_SERVERS_COLUMN_SUB_SERVER_ID = "sub_server_id";
	public static final String EREP_SUB_SERVERS_COLUMN_SUB_SERVER_IP = "sub_server_ip";
	public static final String EREP_SUB_SERVERS_COLUMN_SUB_SERVER_PORT = "sub_server_port";
	
	//new columns for xdb_cleanup_conf table
	public static final String EREP_CLEANUP_CONF_COLUMN_PUB_DB_ID = "pub_db_id";
	public static final String EREP_CLEANUP_CONF_COLUMN_SCH_TYPE = "sch_type";
	public static final String EREP_CLEANUP_CONF_COLUMN_REC_DAY = "rec_day";
	public static final String EREP_CLEANUP_CONF_COLUMN_REC_TIME = "rec_time";
	public static final String EREP_CLEANUP_CONF_COLUMN_CRON_EXPRESSION = "cron_expr";
	
	//new columns for xdb_events table
	public static final String EREP_EVENTS_COLUMN_EVENT_ID = "event_id";
	public static final String EREP_EVENTS_COLUMN_SOURCE_DB_ID = "source_db_id";	
	public static final String EREP_EVENTS_COLUMN_EVENT_TIME = "event_time";
	public static final String EREP_EVENTS_COLUMN_EVENT_TYPE = "event_type";
	public static final String EREP_EVENTS_COLUMN_EVENT_DATA = "event_data";
	
	//new columns for xdb_events_status table
	public static final String EREP_EVENTS_STATUS_COLUMN_EVENT_ID = "event_id";
	public static final String EREP_EVENTS_STATUS_TARGET_DB_ID = "target_db_id";	
	public static final String EREP_EVENTS_STATUS_COLUMN_EVENT_STATUS = "event_status";
	
	//new columns for xdb_conflicts table
	public static final String EREP_CONFLICTS_COLUMN_CONFLICT_ID = "conflict_id";
	public static final String EREP_CONFLICTS_COLUMN_SRC_DB_ID = "src_db_id";	
	public static final String EREP_CONFLICTS_COLUMN_TARGET_DB_ID = "target_db_id";
	public static final String EREP_CONFLICTS_COLUMN_SRC_RREP_SYNC_ID = "src_rrep_sync_id";
	public static final String EREP_CONFLICTS_COLUMN_TARGET_RREP_SYNC_ID = "target_rrep_sync_id";
	public static final String EREP_CONFLICTS_COLUMN_TABLE_ID = "table_id";
	public static final String EREP_CONFLICTS_COLUMN_CONFLICT_TIME = "conflict_time";
	public static final String EREP_CONFLICTS_COLUMN_RESOLUTION_STATUS = "resolution_status";
	public static final String EREP_CONFLICTS_COLUMN_RESOLUTION_STRATEGY = "resolution_strategy";
	public static final String EREP_CONFLICTS_COLUMN_RESOLUTION_TIME = "resolution_time";
	public static final String EREP_CONFLICTS_COLUMN_ALERT_STATUS = "alert_status";	
	public static final String EREP_CONFLICTS_COLUMN_CONFLICT_TYPE = "conflict_type";	
	public static final String EREP_CONFLICTS_COLUMN_WIN_DB_ID = "win_db_id";	
	public static final String EREP_CONFLICTS_COLUMN_WIN_RREP_SYNC_ID = "win_rrep_sync_id";
	public static final String EREP_CONFLICTS_COLUMN_NOTES = "notes";
	public static final String EREP_CONFLICTS_COLUMN_PK_VALUE = "pk_value";

	//new columns for xdb_conflicts_options table
	public static final String EREP_CONFLICTS_OPTIONS_COLUMN_TABLE_ID = "table_id";
	public static final String EREP_CONFLICTS_OPTIONS_COLUMN_RESOLUTION_STRATEGY = "resolution_strategy";	
	public static final String EREP_CONFLICTS_OPTIONS_COLUMN_ALERT_TYPE = "alert_type";
	public static final String EREP_CONFLICTS_OPTIONS_COLUMN_COL_SCOPE = "column_scope";
	public static final String EREP_CONFLICTS_OPTIONS_COLUMN_STANDBY_RESOLUTION_STRATEGY = "standby_resolution_strategy";
	public static final String EREP_CONFLICTS_OPTIONS_COLUMN_CUSTOM_HANDLER_PROC_NAME = "custom_handler_proc_name";
	public static final String EREP_CONFLICTS_OPTIONS_COLUMN_PUBLICATION_ID = "pub_id";

	//new columns for xdb_publication_filter table
	public static final String EREP_PUBLICATION_FILTER_COLUMN_FILTER_ID = "filter_id";
	public static final String EREP_PUBLICATION_FILTER_COLUMN_FILTER_NAME = "filter_name";
	public static final String EREP_PUBLICATION_FILTER_COLUMN_FILTER_CLAUSE = "filter_clause";
	public static final String EREP_PUBLICATION_FILTER_COLUMN_PUB_ID = "pub_id";
	public static final String EREP_PUBLICATION_FILTER_COLUMN_TABLE_ID = "table_id";
	public static final String EREP_PUBLICATION_FILTER_COLUMN_PUB_DB_ID = "pub_db_id";

	//new columns for xdb_publication_filter_rule table
	public static final String EREP_PUBLICATION_FILTER_RULE_COLUMN_FILTER_ID = "filter_id";
	public static final String EREP_PUBLICATION_FILTER_RULE_COLUMN_TARGET_DB_ID = "target_db_id";
	public static final String EREP_PUBLICATION_FILTER_RULE_COLUMN_SKIP_TABLE = "skip_table";
	
	// new columns added for xdb_column_mappings table
	public static final String TABLE_XDB_COLUMN_MAPPINGS_SUB_ID = "sub_id";
	public static final String TABLE_XDB_COLUMN_MAPPINGS_PUB_ID = "pub_id";
	public static final String TABLE_XDB_COLUMN_MAPPINGS_CUSTOM_MAP_USER_EXPRESSION = "custom_map_user_expression";
	

	
	//control schema sequence names
	public static final String SEQUENCE_RREP_COMMON_SEQ = "rrep_common_seq";
	/**
	 * rrep_common_seq and rrep_txset_seq also appear inside the SQL Server sequence constructs at
	 * the end of the class. Those texts spell the names out instead of using these constants, so a
	 * rename has to touch both places.
	 */
	public static final String SEQUENCE_RREP_TX_SEQ = "rrep_tx_seq";
	public static final String SEQUENCE_RREP_TXSET_SEQ = "rrep_txset_seq";	
	public static final String SEQUENCE_MMR_TXID_SEQ = "mmr_txid_seq";
		
	//control schema types names
	public static final String TYPE_RREP_SYNCID_ARRAY = "RREP_SYNCID_ARRAY";
	
	//control schema trigger names
	public static final String TRIGGER_EREP_PUB_DATABASE = "erep_pub_database_trigger";
	/**
	 * Most trigger names are the table name plus "_trigger"; for example, xdb_tables gives
	 * xdb_tables_trigger. The erep_ ones keep an erep_ prefix even though their tables are the
	 * xdb_ tables.
	 */
	public static final String TRIGGER_EREP_MMR_PUB_GROUP = "erep_mmr_pub_group_trigger";
	public static final String TRIGGER_EREP_PUBLICATION_DELETE = "erep_publication_delete_trigger";
	public static final String TRIGGER_EREP_FILTER_RULE_DELETE = "erep_filter_rule_delete_trigger";
	public static final String TRIGGER_XDB_CLEANUP_CONF = "xdb_cleanup_conf_trigger";
	public static final String TRIGGER_XDB_CONFLICTS = "xdb_conflicts_trigger";
	public static final String TRIGGER_XDB_CONFLICTS_OPTIONS = "xdb_conflicts_options_trigger";
	public static final String TRIGGER_XDB_MMR_PUB_GROUP = "xdb_mmr_pub_group_trigger";
	public static final String TRIGGER_XDB_PUB_DATABASE = "xdb_pub_database_trigger";
	public static final String TRIGGER_XDB_PUB_REPLOG_GROUP = "xdb_pub_replog_trigger";
	public static final String TRIGGER_XDB_PUB_TABLE_REPLOG = "xdb_pub_table_replog_trigger";
	public static final String TRIGGER_XDB_PUBLICATION_FILTER = "xdb_publication_filter_trigger";
	public static final String TRIGGER_XDB_PUBLICATION_FILTER_RULE = "xdb_publication_filter_rule_trigger";
	public static final String TRIGGER_XDB_PUBLICATION_SUBSCRIPTIONS = "xdb_publication_subscriptions_trigger";
	public static final String TRIGGER_XDB_PUBLICATIONS = "xdb_publications_trigger";
	public static final String TRIGGER_XDB_PUBTABLES_IGNOREDCOLS = "xdb_pubtables_ignoredcols_trigger";
	public static final String TRIGGER_XDB_SUB_SERVERS = "xdb_sub_servers_trigger";
	public static final String TRIGGER_XDB_SUB_DATABASE = "xdb_sub_database_trigger";
	public static final String TRIGGER_XDB_SUBSCRIPTION_TABLES = "xdb_subscription_tables_trigger";
	public static final String TRIGGER_XDB_SUBSCRIPTIONS = "xdb_subscriptions_trigger";
	public static final String TRIGGER_XDB_TABLES = "xdb_tables_trigger";
	public static final String TRIGGER_SUB_RREP_TXSET_HEALTH = "rrep_txset_health_trigger";

	public static final String TRIGGER_SCH_PUB_BLOB_TRIGGERS = "sch_pub_blob_triggers_trigger";
	public static final String TRIGGER_SCH_PUB_CALENDARS = "sch_pub_calendars_trigger";
	public static final String TRIGGER_SCH_PUB_CRON_TRIGGERS = "sch_pub_cron_triggers_trigger";
	public static final String TRIGGER_SCH_PUB_FIRED_TRIGGERS = "sch_pub_fired_triggers_trigger";
	public static final String TRIGGER_SCH_PUB_JOB_DETAILS = "sch_pub_job_details_trigger";
	public static final String TRIGGER_SCH_PUB_JOB_LISTENERS = "sch_pub_job_listeners_trigger";
	public static final String TRIGGER_SCH_PUB_LOCKS = "sch_pub_locks_trigger";
	public static final String TRIGGER_SCH_PUB_PAUSED_TRIGGER_GRPS = "sch_pub_paused_trigger_grps_trigger";
	public static final String TRIGGER_SCH_PUB_SCHEDULER_STATE = "sch_pub_scheduler_state_trigger";
	public static final String TRIGGER_SCH_PUB_SIMPLE_TRIGGERS = "sch_pub_simple_triggers_trigger";
	public static final String TRIGGER_SCH_PUB_TRIGGER_LISTENERS = "sch_pub_trigger_listeners_trigger";
	public static final String TRIGGER_SCH_PUB_TRIGGERS = "sch_pub_triggers_trigger";

	public static final String TRIGGER_SCH_SUB_BLOB_TRIGGERS = "sch_sub_blob_triggers_trigger";
	public static final String TRIGGER_SCH_SUB_CALENDARS = "sch_sub_calendars_trigger";
	public static final String TRIGGER_SCH_SUB_CRON_TRIGGERS = "sch_sub_cron_triggers_trigger";
	public static final String TRIGGER_SCH_SUB_FIRED_TRIGGERS = "sch_sub_fired_triggers_trigger";
	public static final String TRIGGER_SCH_SUB_JOB_DETAILS = "sch_sub_job_details_trigger";
	public static final String TRIGGER_SCH_SUB_JOB_LISTENERS = "sch_sub_job_listeners_trigger";
	public static final String TRIGGER_SCH_SUB_LOCKS = "sch_sub_locks_trigger";
	public static final String TRIGGER_SCH_SUB_PAUSED_TRIGGER_GRPS = "sch_sub_paused_trigger_grps_trigger";
	public static final String TRIGGER_SCH_SUB_SCHEDULER_STATE = "sch_sub_scheduler_state_trigger";
	public static final String TRIGGER_SCH_SUB_SIMPLE_TRIGGERS = "sch_sub_simple_triggers_trigger";
	public static final String TRIGGER_SCH_SUB_TRIGGER_LISTENERS = "sch_sub_trigger_listeners_trigger";
	public static final String TRIGGER_SCH_SUB_TRIGGERS = "sch_sub_triggers_trigger";
	
	//control schema constant for snapshot status of publication
	public static final String RREP_TYPE_SNAPHOT = "S";
	/**
	 * Same one-letter values as REPLICATION_TYPE_SNAPSHOT, REPLICATION_TYPE_TRANSACTIONAL and
	 * REPLICATION_TYPE.getChar().
	 */
	public static final String RREP_TYPE_TRANSACTIONAL = "T";
	
	//control schema constants for replication type 
	public static final String replication_snapshotType = "Snapshot";
	public static final String replication_synchronizeType = "Synchronize";
	
	//control schema constant for column name to identify sub where clause table row
	public static final int SUB_ID = 0;
	/**
	 * Eight distinct consecutive indices, from 0 for SUB_ID to 7 for SUB_DB_HOST. Code that
	 * indexes by them depends on this exact order, so inserting a value means renumbering the ones
	 * after it.
	 */
	public static final int PUB_URL_ADDR = 1;
	public static final int PUB_TCP_PORT = 2;
	public static final int SUB_DB_ID = 3;
	public static final int SUB_PUB_ID = 4;
	public static final int SUB_PUB_DB_MODE = 5;
	public static final int SUB_SERVER_ID = 6;
	public static final int SUB_DB_HOST = 7;	
	
	//control schema constants for rrep_txset_log DML type
	public static final String insert_operation = "I";
	public static final String update_operation = "U";
	public static final String delete_operation = "D";
	
	//control schema constants for rrep_txset status
	public static final String RREP_TXSET_STATUS_PENDING = "P";
	/**
	 * Four distinct letters. In-progress is "R" and cancelled is "D", not their initials, because
	 * "P" and "C" already stand for pending and completed.
	 */
	public static final String RREP_TXSET_STATUS_INPROGRESS = "R";
	public static final String RREP_TXSET_STATUS_COMPLETED = "C";
	public static final String RREP_TXSET_STATUS_CANCELLED = "D";
	
	//control schema constants for snapshot_init_status property
	public static final String SNAPSHOT_INIT_STATUS_YES = "Y";
	public static final String SNAPSHOT_INIT_STATUS_NO = "N";
	/**
	 * Five distinct letters: Y, N, R, O and I. Here "R" means repeat, while in the txset status
	 * codes "R" means in progress, so the two code sets must not be compared with each other.
	 */
	public static final String SNAPSHOT_INIT_STATUS_REPEAT = "R";
	public static final String SNAPSHOT_INIT_STATUS_OFFLINE = "O";
	public static final String SNAPSHOT_INIT_STATUS_INPROGRESS = "I";
	
	/*
	 * oracle package name that supports various Replication Server operation
	 */
	public static final String RREP_ORA_PACKAGENAME = "RREP_PKG";	
	
	public static final String RREP_SQLSERVER_PROCEDURE_CSEQUENCE = "sp_createsequence";
	public static final String RREP_SQLSERVER_PROCEDURE_DSEQUENCE = "sp_dropsequence";
	public static final String RREP_SQLSERVER_FUNCTION_NEXTSEQUENCE = "currval";
	public static final String RREP_SQLSERVER_PROCEDURE_CURRSEQUENCE = "nextval";
	public static final String RREP_SQLSERVER_PERMISSION_CONNECT = "CONNECT";
	public static final String RREP_SQLSERVER_PERMISSION_CREATE_PROCEDURE = "Create Procedure";
	public static final String RREP_SQLSERVER_PERMISSION_CREATE_TABLE = "Create Table";
	
	//replication type used for publication in control schema
	public static final String REPLICATION_TYPE_SNAPSHOT = "S";
	public static final String REPLICATION_TYPE_TRANSACTIONAL = "T";
	
	//oracle identifier maximum length
	public static final int ORA_IDENTIFIER_MAX_LENGTH = 30;
	
	//postgresql identifier maximum length
	public static final int PG_IDENTIFIER_MAX_LENGTH = 63;
	
	//enterprisedb identifier maximum length
	public static final int EDB_IDENTIFIER_MAX_LENGTH = 63;
	
	//sqlserver identifier maximum length
	public static final int SQLSERVER_IDENTIFIER_MAX_LENGTH = 128;
	
	/*
	 * Schema Object types (used for eg. to get all objects from a schema to show in table selection window)
	 */
	public static final String DB_OBJECT_TYPE_TABLE = "T";
	/**
	 * These two match SCHEMA_OBJECT_TYPE.getIdentifier for VIEW ("V") and for TABLE under ORACLE
	 * ("T"), but not the "r" or "U" table codes it returns for the other databases.
	 */
	public static final String DB_OBJECT_TYPE_VIEW = "V"; 
        

    /**
     * this list contains restricted schema names,<br>
     * for example the SQL Server schema name 'dbo'
     * and the PostgreSQL known schema name 'public'
     */
    public static List<String> restrictedSchemas = Arrays.asList("dbo", "public");
    
    /**
     * The list just above comes from Arrays.asList, so it is fixed-size: set works, but add or
     * remove throws UnsupportedOperationException. Its contains method compares with equals, so
     * "DBO" or "Public" do not match.
     */
    public static String RESTRICTED_SCHEMA_SUFIX = "_sql"; 
            
	/**
	 * Display text with each numbered item on its own line. The v19 variant repeats the first
	 * three items and adds CREATE JOB as item 4, so an edit to a shared item must be made in both
	 * strings.
	 */
	public static final String ORA_REQUIRED_PRIVILEGES = "\n1. CONNECT\n2. RESOURCE\n3. CREATE TRIGGER";
	public static final String ORA_V19_AND_LATER_REQUIRED_PRIVILEGES = "\n1. CONNECT\n2. RESOURCE\n3. CREATE TRIGGER\n4. CREATE JOB";
	
	
	/**
	 * SSL Related Constant
	 */
	public static final String SSL_CERT_PARAMETER_KEY = "sslcert";
	/**
	 * These keys match the PostgreSQL JDBC driver's connection parameters sslcert, sslrootcert,
	 * sslkey and sslmode, with "verify-ca" being one of the sslmode values.
	 */
	public static final String SSL_ROOT_CERT_PARAMETER_KEY = "sslrootcert";
	public static final String SSL_KEY_PARAMETER_KEY = "sslkey";
	public static final String SSL_MODE_PARAMETER_KEY = "sslmode";
	public static final String SSL_MODE_VERIFY_CA = "verify-ca";
	
	
	/* constants for MTK_SubStats.properties file */
	public static final String MTK_SUB_STATS_PROP_FILE = "mtk_substats.properties";
	/**
	 * ERROR_MESSAGE and STATUS are property keys for that stats file. The one-letter F and S codes
	 * below are separate from the words that REPLICATION_STATUS.toString returns.
	 */
	public static final String MTK_STATS_PROP_ERROR_MESSAGE = "ERROR_MESSAGE";
	public static final String MTK_STATS_PROP_STATUS = "STATUS";
	public static final String REPLICATION_STATUS_FAILED = "F";
	public static final String REPLICATION_STATUS_SUCCESS = "S";
	
	
	/* SQL Server sequence value constructs for 2008 and 2012 */
    public static final String EVENT_ID_SEQ_CONSTRUCT_2008     = "exec _edb_replicator_pub.nextval @sequenceName, @nextVal = @event_id output;";
    public static final String EVENT_ID_SEQ_CONSTRUCT_2012 = "SELECT @event_id=NEXT VALUE FOR _edb_replicator_pub.rrep_common_seq;";
    
    public static final String TX_MONITOR_ID_SEQ_CONSTRUCT_2008    = "exec @CONTROL_SCHEMA.nextval '@CONTROL_SCHEMA.rrep_common_seq',@txMonitorID output";
    public static final String TX_MONITOR_ID_SEQ_CONSTRUCT_2012 = "SELECT @txMonitorID=NEXT VALUE FOR @CONTROL_SCHEMA.rrep_common_seq";
    
    /**
     * Same two forms for the current txset id, drawing on rrep_txset_seq instead of
     * rrep_common_seq.
     */
    public static final String CURR_TX_SET_ID_SEQ_CONSTRUCT_2008    = "exec @CONTROL_SCHEMA.nextval '@CONTROL_SCHEMA.rrep_txset_seq',@currentTxSetId output";
    public static final String CURR_TX_SET_ID_SEQ_CONSTRUCT_2012 = "SELECT @currentTxSetId=NEXT VALUE FOR @CONTROL_SCHEMA.rrep_txset_seq";
    
	/**
	 * The constants are lower-case, so name() gives "synchronize" and "snapshot", unlike the
	 * capitalized text from REPLICATION_TYPE.toString.
	 */
	public enum JobType {
		synchronize, snapshot;
	}
	
	/**
	 * name() gives the lower camel-case text, such as "historyCleanup". synchronize also exists in
	 * JobType, but the two constants belong to different types and never compare equal.
	 */
	public enum PubSchedulerJobType {
		cleanup, syncEvents, txSetJob, synchronize, historyCleanup;
	}	
	
	
	public enum EventType {		
		DDL;
		
		/**
		 * Unlike the other parsers in this class, unknown text returns null instead of throwing,
		 * so callers must check for null. Matching ignores case ("ddl" gives DDL), and a null
		 * argument throws NullPointerException.
		 */
		public static EventType getEventType(String event_type) {
			if (event_type.equalsIgnoreCase("DDL")) {
				return DDL;
			}
			return null;
		}
	}
	
	
	/**
	 * add prefix "rrst_" to the passed table name to get the shadow table name.<br>
	 * for example: <br>
	 * 1: 'test' --&gt; 'rrst_test'<br>
	 * 2: '&lt;schemaname&gt;.test' --&gt; 'rrst_&lt;schemaname&gt;_test' 
	 * 
	 * @param schemaQualTableName
	 * @return shadow table name
	 */
	public static String shadow_Table(String schemaQualTableName) {
		
		// Delegates with SHADOW_TABLE_PREFIX; for example "hr.emp" gives "rrst_hr_emp" and "emp"
		// gives "rrst_emp".
		return getObjectPrefixedName(schemaQualTableName, SHADOW_TABLE_PREFIX);
	}
	
	/**
	 * add given prefix to the passed table name and return table name. 
	 * this basically identifies schemaName and then return prefix + schemaName + "_" + objName format String<br>
	 * i.e. it removes '.' and replace with '_'
	 * @param schemaObjectName
	 * @param prefix
	 * @return
	 */
	private static String getObjectPrefixedName(String schemaObjectName, String prefix) {
		
		// Only the first dot splits the name, so "a.b.c" with "rrst_" gives "rrst_a_b.c". No
		// quoting or case folding is done, and a null name throws NullPointerException here.
		int index = schemaObjectName.indexOf('.');
		if (index == -1) {
			
			// Unqualified names get just the prefix; for example "emp" with INSERT_TRIGGER_PREFIX
			// gives "rrpi_emp".
			return prefix + schemaObjectName;
		}
		
		// Schema and object parts keep their case as given; for example "HR.Emp" with
		// DELETE_TRIGGER_PREFIX gives "rrpd_HR_Emp". Flattening means "hr.emp" and an unqualified
		// "hr_emp" produce the same generated name.
		String schemaName = schemaObjectName.substring(0, index);
		String objName = schemaObjectName.substring(index + 1);
		
		return prefix + schemaName + "_" + objName;
	}
	
	/**
	 * The four trigger-name helpers differ only in prefix; for example "hr.emp" gives rrpi_hr_emp,
	 * rrpd_hr_emp, rrpu_hr_emp and rrbu_hr_emp, so the names for one table share the flattened
	 * suffix.
	 */
	public static String getInsertTriggerName(String schemaQualTableName) {
		
		return getObjectPrefixedName(schemaQualTableName, INSERT_TRIGGER_PREFIX);
	}
	
	
	public static String getDeleteTriggerName(String schemaQualTableName) {
		
		return getObjectPrefixedName(schemaQualTableName, DELETE_TRIGGER_PREFIX);
	}
	
	
	public static String getUpdateTriggerName(String schemaQualTableName) {
		
		return getObjectPrefixedName(schemaQualTableName, UPDATE_TRIGGER_PREFIX);
	}
	
	
	public static String getBeforeUpdateTriggerName(String schemaQualTableName) {
		
		return getObjectPrefixedName(schemaQualTableName, BeforeUpdateTriggerPrefix);
	}
	
	
	public enum MIGRATION_TYPE {
		SCHEMA,
		DATA,
		BOTH;		
		
		@Override
		public String toString() {
			// Starts from an empty string, and the default branch keeps it, so a constant added
			// without a case prints an empty string rather than failing as most enums here do.
			String value = "";
			
			switch (this) {
			case SCHEMA:
				value = "Schema";
				break;
			case DATA:
				value = "Data";
				break;
			case BOTH:
				value = "Both";
				break;
			default:
				break;
			}
			return value;
		}
	}
	
	/**
	 * Both map file paths are relative, and java.io resolves relative paths against the working
	 * directory (user.dir), so "../etc/euc_jp.conf" is found only when the process starts one
	 * level below the parent of that etc directory.
	 */
	public static final String EUC_JP_MAP_FILE = ".." + File.separatorChar + "etc" + File.separatorChar + "euc_jp.conf";
	
	public static final String ENCODING_MAPPING_FILE = ".." + File.separatorChar + "etc" + File.separatorChar + "encoding_map.conf";
	public static final String CUSTOM_COL_TYPE_MAPPING = "-customColTypeMapping";
	
	/**
	 * Fields are separated by ":", and two of the headers show the type change with "-->", the
	 * same texts as COLON and ARROW, so rows built with those constants line up with these header
	 * fields.
	 */
	public static final String PRINT_USER_COLUMN_MAPPING_HEADER = "Publication name:Subscription name:User expressions";
	public static final String PRINT_IMPLICIT_COLUMN_MAPPING_HEADER = "Publication name:Subscription name:Database incompatible datatype-->Database compatible datatype";
	public static final String PRINT_USER_COLUMN_IN_MEM_MAPPING_HEADER = "Publication name:Subscription name:Table name:Column name:Source datatype-->Target datatype";
	
	public static final String COLON = ":";
	public static final String ARROW = "-->";
	/**
	 * A negated character class that matches any character other than space, digit, '.' or '-'.
	 * Replacing its matches with an empty string turns "$1,234.50" into "1234.50" and keeps a
	 * leading minus sign.
	 */
	public static final String MONEY_TO_NUM_REGEX = "[^ 0-9 . \\-]";
	
	/**
	 * The three pairs are different text spellings of one boolean ("t"/"f", "true"/"false" and
	 * "1"/"0"), and a value must be compared with the pair that matches where it came from.
	 */
	public static final String TRIGGER_TRUE_BOOLEAN_VALUE = "t";
	public static final String TRIGGER_FALSE_BOOLEAN_VALUE = "f";
	
	public static final String WAL_TRUE_BOOLEAN_VALUE = "true";
	public static final String WAL_FALSE_BOOLEAN_VALUE = "false";
	
	public static final String INTEGER_VALUE_FOR_BOOLEAN_TRUE = "1";
	public static final String INTEGER_VALUE_FOR_BOOLEAN_FALSE = "0";
	
	/**
	 * These equal the column labels in the JDBC DatabaseMetaData.getColumns result, so they can be
	 * passed to ResultSet getters on that result.
	 */
	public static final String COLUMN_NAME = "COLUMN_NAME";
	public static final String TYPE_NAME = "TYPE_NAME";
	
	/**
	 * Upper-case type names; a case-sensitive comparison against a type name in another case will
	 * not match.
	 */
	public static final String NTEXT = "NTEXT";
	public static final String TEXT = "TEXT";
	public static final String IMAGE = "IMAGE";
	
	public static final String TIMESTAMP = "TIMESTAMP";
	/**
	 * A regular expression for a literal dot, as String.split needs: "hr.emp".split(SEPARATOR_DOT)
	 * gives ["hr", "emp"], whereas an unescaped "." would match every character and leave no
	 * parts.
	 */
	public static final String SEPARATOR_DOT = "\\.";
}
