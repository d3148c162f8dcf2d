/*
 * Holds the server configuration keys as enum constants. Each constant carries its key text, a
 * default value (which may be null) and a help description, plus optional validation data. Which
 * of the three constructors builds a constant decides its constraint: none, an inclusive integer
 * range, or a fixed list of accepted strings. Callers turn a key into its constant with get, which
 * matches names case-insensitively and throws for unknown keys, then test a candidate value with
 * isValid. All fields are final and set once in the constructors, so the constants share no
 * mutable state and need no call order.
 */
package com.drararix.replication.common;

import java.util.Arrays;
import java.util.List;

/**
 * Constants are declared in the order get scans them, and that order decides the winner when two
 * keys are equal ignoring case, as with the two skipTablePrivileges entries below.
 */
public enum ServerConfProperty {
	
	/**
	 * The key text equals the standard Java RMI system property name. Its default is null, so
	 * getDefaultValue yields null here rather than a host string.
	 */
	JAVA_RMI_SERVER_HOSTNAME("java.rmi.server.hostname", null,
			"The host IP of the Publication or Subscription server."), 
	
	/**
	 * Built with the unbounded constructor, so isValid returns true for any text. The level names
	 * listed in the description match those of java.util.logging.Level, but isValid does not
	 * compare input against them.
	 */
	LOGGING_LEVEL("logging.level", "WARNING",
			"Logging level. Possible values are OFF, SEVERE, WARNING, INFO, CONFIG, FINE, FINER, FINEST, ALL."), 
	
	/**
	 * The default is held as the text "50", meaning megabytes. Nothing in this enum parses it, and
	 * isValid accepts any string because no range was given.
	 */
	LOGGING_FILE_SIZE("logging.file.size", "50",
			"The maximum file size limit (in MB) before rotating to a new log file."), 
	
	/**
	 * Default "20" files. No range is attached, so isValid returns true even for text that is not
	 * a number.
	 */
	LOGGING_FILE_COUNT("logging.file.count", "20",
			"The number of files to maintain in log file rotation history. Specify a value of zero to disable log file rotation and create a single log file of unlimited size."), 
	
	/**
	 * A boolean flag stored as the text "false". No valid-value list is attached, so isValid
	 * accepts spellings other than true and false.
	 */
	IMPORT_PARTTION_AS_TABLE("importPartitionAsTable", "false",
			"The option to import Oracle Partitioned table as a normal table in PPAS/PPSS."), 
	
	SKIP_CHECK_CONSTRAINTS("skipCheckConst", "false",
			"Skip check constraint while migrating published schema to target database. Possible values are true or false."), 
	
	/**
	 * Default "4" threads. The description ties a good value to the CPU or core count, which the
	 * JVM reports through Runtime.availableProcessors(), but this enum stores only the fixed text.
	 */
	SNAPSHOT_PARALLEL_LOAD_COUNT("snapshotParallelLoadCount", "4",
			"The number of threads used to perform snapshot data migration in parallel mode. "
					+ "Maps to MTK -loaderCount option."
					+ "The default behavior is to use a 4 threads. However depending on "
					+ "the host system architecture, specifically multi CPUs/cores "
					+ "one can choose to specify a custom count (normally equals "
					+ "CPU/core count) to fully utilize the system resources."), 
	
	/**
	 * Default "100000" rows, kept as text. Like the other snapshot tuning keys in this group, it
	 * uses the three-argument constructor, so minValue and maxValue are both -1.
	 */
	SNAPSHOT_PARALLEL_LOAD_ROW_LIMIT("snapshotParallelLoadRowLimit", "100000",
			"The minimum number of rows required in a table to perform data "
					+ "load in parallel. Maps to MTK -parallelLoadRowLimit option. " 
					+ "The value should be greater than 0, default is 100000."), 
	
	/**
	 * Default "2" threads per table, half the default snapshotParallelLoadCount of 4, so the
	 * ceiling stated in the description holds for the two defaults.
	 */
	SNAPSHOT_PARALLEL_TABLE_LOADER_LIMIT("snapshotParallelTableLoaderLimit", "2",
			"The maximum number of threads that may be assigned to load a single "
					+ "table data in parallel chunks. Maps to MTK -tableLoaderLimit option. " 
					+ "The value should not be greater than value of the snapshotParallelLoadCount."), 
	
	/**
	 * Null default: getDefaultValue returns null, so no built-in store location exists in this
	 * enum.
	 */
	SSL_TRUST_STORE("sslTrustStore", null,
			"location of your custom truststore file that contains collection of CA certificates."), 
	
	SSL_TRUST_STORE_PASSWORD("sslTrustStorePassword", null,
			"The encrypted truststore password for SSL connection."), 
	
	/**
	 * "jks" is a standard java.security.KeyStore type name. Only the store types in this group
	 * carry defaults; the store locations and passwords are all null.
	 */
	SSL_TRUST_STORE_TYPE("sslTrustStoreType", "jks",
			"The truststore file format."),
	
	SSL_KEY_STORE("sslKeyStore", null,
			"The location of your custom keystore file that contains certificate and private key."), 
	
	/**
	 * "pkcs12" also names a standard KeyStore type, so the trust store and key store defaults
	 * differ in format.
	 */
	SSL_KEY_STORE_TYPE("sslKeyStoreType", "pkcs12",
			"The keystore file format."),
	
	SSL_KEY_STORE_PASSWORD("sslKeyStorePassword", null,
			"The encrypted keystore password for SSL connection."), 
	
	/**
	 * Default "system". The description names system and en, but no list is attached, so isValid
	 * puts no limit on the value.
	 */
	LOGGING_DEFAULT_LOCALE("logging.default.locale", "system",
			"It represents the locale for printing logs."
			+ " Supported values are system(for printing logs in current system locale),en(for English)"), 
	
	/**
	 * Shares the key skipTablePrivileges with PUBLISHER_SKIP_TABLE_PRIVILEGES but has default
	 * "true". Because get returns the first match in declaration order, a lookup by that key
	 * always yields this constant.
	 */
	SUBSCRIBER_SKIP_TABLE_PRIVILEGES("skipTablePrivileges", "true",
			"Skip replication of table level user privileges (for Publication tables) from source" 
			+ " Publication to target Subscription database in a SMR cluster. This option is"
			+ " applicable only when PostgreSQL/PPAS acts both as a Publication and"
			+ " Subscription database."), 
	
	/**
	 * Null default. The value is a single string of space-separated JVM options, and splitting it
	 * into separate arguments is left to whoever reads it.
	 */
	MTK_JVM_OPTIONS("mtk.jvm.options", null,
			"JVM options for running the Migration Toolkit (MTK) to perform "
			+ "Snapshots are generated programmatically (for example, '-classpath', "
			+ "'-Xms' and '-Xmx'). To add additional JVM options, uncomment this property. "
			+ "The value of this property can be a space separated JVM options. For example, "
			+ "\"-Djava.security.egd=file:/dev/../dev/urandom -D...\""), 
	
	/**
	 * get never returns this constant: its key equals the one on SUBSCRIBER_SKIP_TABLE_PRIVILEGES,
	 * which is declared earlier. Code that needs the publisher default "false" must name this
	 * constant directly.
	 */
	PUBLISHER_SKIP_TABLE_PRIVILEGES("skipTablePrivileges", "false",
			     "Skip replication of table level user privileges (both for source "
			   + "Publication and shadow tables) from source MDN (Master) "
			   + "to target Master database in a MMR cluster. This option is " 
			   + "applicable only when PostgreSQL/PPAS acts both as a "
			   + "Publication and Subscription database."), 
	
	/**
	 * Paired with NULL_REPLACEMENT_CHAR. This flag is off by default, and the replacement text is
	 * held by the next constant.
	 */
	REPLACE_NULL_CHAR("replaceNullChar", "false" ,
			  "The option to replace NULL char with an empty string at the "
			+ "MTK and Replication framework level."), 
	
	NULL_REPLACEMENT_CHAR("nullReplacementChar", "",
			"EnterpriseDB currently doesn't support NULL char as part of the "
			+ "column value. This property value will replace NULL chars at the "
			+ "MTK and Replication framework level."), 
	
	/**
	 * Default "true", stored as text with no value list. This differs from
	 * SNAPSHOT_ABORT_ON_CONN_FAILURE, which limits its input to true or false.
	 */
	ESCAPE_TAB_DELIMITER("escapeTabDelimiter", "true",
			"This parameter when set (default true) will force the MTK to escape "
			+ "tab delimiter char during data migration in COPY command mode "
			+ "(for Snapshot replication)."), 
	
	/**
	 * Null default, so getDefaultValue gives null. Any text passes isValid, whatever its length.
	 */
	MTK_COPY_DELIMITER("mtkCopyDelimiter", null,
			"Custom copy delimiter char to be used by MTK during COPY command."), 
	
	USE_FAST_COPY("useFastCopy", "false",
			"Detects if to perform fast copy that bypasses WAL logging based on user selection."), 
	
	/**
	 * Default "false". Like the other snapshot switches here, it is read as text and never parsed
	 * by this enum.
	 */
	ENABLE_CONSTRAINTS_BEFORE_DATALOAD("enableConstBeforeDataLoad", "false",
			"Option to re-enable constraints (and triggers) before data load."),
	
	/**
	 * Null default. Per its description, an unset value is not passed on, so a null from
	 * getDefaultValue signals that the option is absent, not an 8 MB setting.
	 */
	CP_BATCH_SIZE("cpBatchSize", null,
			"Represents the MTK option \"-cpBatchSize\" that has a default value of 8MB"
			+ " (if not specified). The user can customize the value (in MB) to optimize"
			+ " the data speed for Snapshot that involves large datasets and enough"
			+ " memory on the system. If not overridden, this option will not be passed"
			+ " on to MTK."),
	
	/**
	 * Also a null default. The 100-row figure in the description is the downstream default, not a
	 * value held here.
	 */
	BATCH_SIZE("batchSize", null,
			"Represents the MTK option \"-batchSize\" that has a default value of 100"
			+ " rows (if not specified)."),
	
	COPY_VIA_DBLINK_ORA("copyViaDBLinkOra", "false",
			"This option is used to copy data using Oracle database dblink_ora API "
			+ "instead of JDBC COPY command."),
	
	SKIP_ANALYZE("skipAnalyze", "false",
			"This option (when specified) will skip analyze operation in target PG/EnterpriseDB database."), 
	
	/**
	 * Default "false". The key is all lower case, but get still finds it from any casing, such as
	 * "pgDbSchedule", because it compares with equalsIgnoreCase.
	 */
	PG_DB_SCHEDULE("pgdbschedule", "false",
			   "When set to true, xDB Replication Server uses the pgAgent job scheduler instead of the default Quartz job scheduler."),
	
	/**
	 * Default "BUS". The alternative BUP appears only in the description, and no list is attached,
	 * so isValid returns true for "bup" or any other text.
	 */
	DEFAULT_BATCH_UPDATE_MODE("defaultBatchUpdateMode", "BUS",
			   "Controls whether the default mode is to use individual SQL statements in the JDBC batch update"
			+ " (this mode of operation is referred to as BUS) or to use prepared SQL statements in the"
			+ " JDBC batch update (this mode of operation is referred to as BUP). {BUS | BUP}"), 
	
	/**
	 * Turns on the dynamic switching governed by BUS_BATCH_THRESHOLD_COUNT,
	 * BUP_BATCH_THRESHOLD_COUNT and BUP_BATCH_THRESHOLD_REPEAT_LIMIT below, per their
	 * descriptions.
	 */
	SWITCH_BATCH_UPDATE_MODE("switchBatchUpdateMode", "true", 
			   "Controls whether or not the publication server dynamically switches between BUS mode and BUP mode "
			+ "during the replication process depending upon the type and sequence of updates it encounters"
			+ " in the shadow tables for the trigger-based method or the changeset stream for the log-based method."), 
	
	/**
	 * Default "100" statements per batch. With that value, 250 statements would go out as batches
	 * of 100, 100 and 50.
	 */
	SYNC_BATCH_SIZE("syncBatchSize", "100", "Controls the number of statements in a synchronization replication JDBC batch."),
	
	/**
	 * With the default "5", five consecutive updates of one type trigger the switch from BUS to
	 * BUP, and only while switchBatchUpdateMode is true.
	 */
	BUS_BATCH_THRESHOLD_COUNT("busBatchThresholdCount", "5",
			 "Sets the number of consecutive updates of the same type that"
			 + " must be encountered in the shadow tables for the trigger-based method or the changeset stream for the log-based"
			 + " method before the publication server switches from BUS mode to BUP mode"
			 + " if dynamic switching is permitted (that is switchBatchUpdateMode=true)."), 
	
	/**
	 * Works with BUP_BATCH_THRESHOLD_REPEAT_LIMIT. With both defaults, an early switch under 5
	 * statements that happens 10 times returns the mode to BUS.
	 */
	BUP_BATCH_THRESHOLD_COUNT("bupBatchThresholdCount", "5",
			 "Represents the threshold count so that if an inter-switch occurs across"
			 + " PreparedStatement objects before this threshold count for a certain"
			 + " number of times represented by BUP_BATCH_THRESHOLD_REPEAT_LIMIT, then the BUP is switched back to to BUS"), 
	
	BUP_BATCH_THRESHOLD_REPEAT_LIMIT("bupBatchThresholdRepeatLimit", "10",
			 "The repeat limit for BUP_BATCH_THRESHOLD_COUNT after which the switch will occur from BUP to BUS."), 
	
	OFFLINE_SNAPSHOT("offlineSnapshot", "false",
			     "If there is a requirement to initialize a database data in offline mode, turn on this option. When it is enabled, the xDB will not perform an implicit Snapshot operation on the first Synchronize event."),
	
	/**
	 * Default "LAZY". EAGER is the only other value the description names, and no list is attached
	 * here to enforce that.
	 */
	UNIQUENESS_CONFLICT_DETECTION("uniquenessConflictDetection", "LAZY",
				"The uniquenessConflictDetection option determines if uniqueness "
			+ "conflict needs to be detected at data load time or should be deferred "
			+ "to when data is applied against a target master node. Possible values "
			+ "are EAGER and LAZY. Set it to EAGER if there is a high probability of "
			+ "duplicate inserts across master nodes."), 
	
	/**
	 * Default "10000" rows per transaction set. Raising it increases how many rows are held in
	 * memory at once, per the description.
	 */
	TX_SET_MAX_SIZE("txSetMaxSize", "10000",
			"Maximum number of transactional rows that can be grouped in a single "
					+ "transaction set. The xDB loads and processes the delta changes "
					+ "by fetching as many rows in memory as grouped in a single "
					+ "transaction set. A higher value is expected to boost the "
					+ "performance. However increasing it to a very large value "
					+ "might result in out of memory error, hence increase/decrease "
					+ "the default value if the average row size is low/high."), 
	
	SYNC_FETCH_SIZE("syncFetchSize", "200",
			"Controls how many rows are fetched from the publication database "
					+ "in one round (network) trip. For example, if there are "
					+ "1000 row changes available in shadow table(s), the default "
					+ "fetch size will require 5 database round trips. Hence using "
					+ "a fetch size of 500 will bring all the changes in 2 transfers."
					+ " Fine tune the performance by using a fetch size that "
					+ "conforms to the average data volume consumed by rows fetched "
					+ "in one round trip."), 
	
	SKIP_CONFLICT_DETECTION("skipConflictDetection", "false",
		      		     "Controls if to skip conflict detection during Synchronize "
						 + "replication in a MMR cluster. The default is false and should "
						 + "be changed only when the probability of data conflict across "
						 + "cluster nodes is zero. For example if each cluster node operates "
						 + "on an independent set of data then turning on this option will "
						 + "improve the replication time."), 
	
	ENABLE_PERFORMANCE_STATS("enablePerformanceStats", "false",
			"Set to true, if you need to conduct performance testing and analyze "
			+ "the replication statistics. When enabled, the xDB will create "
			+ "additional triggers against publication tables on each of the "
			+ "master databases that record transaction statistics in "
			+ "mmr_transaction_history table in the control schema. This "
			+ "option SHOULD BE DISABLED in a production environment to "
			+ "avoid performance overhead."), 
	
	/**
	 * Default "4", the same as SNAPSHOT_PARALLEL_LOAD_COUNT, but this is a separate key that
	 * governs synchronization loads.
	 */
	SYNC_LOAD_THREAD_LIMIT("syncLoadThreadLimit", "4",
			"Controls the number of threads used to load data from source publication "
					+ "tables in parallel mode. The default count is 4, however "
					+ "depending on the target system architecture specifically "
					+ "multi CPUs/cores one can choose to specify a custom count "
					+ "(normally equals CPU/core count) to fully utilize the system resources."), 
	
	POST_SYNC_SHADOW_TABLE_CLEANUP("postSyncShadowTableCleanup", "false",
				"The xDB provides Cleanup Job that is fired at the scheduled "
				+ "interval  to remove dead (processed) tuples from the shadow "
				+ "tables. Turn on this option to force the cleanup of shadow "
				+ "tables after every synchronization replication."), 
	
	/**
	 * Range constructor with bounds 0 and Integer.MAX_VALUE. The default "600000" ms is 10 minutes
	 * and passes. "-5" makes parseUnsignedInt throw, so it returns false. "3000000000" parses to a
	 * negative int and fails the lower bound of 0.
	 */
	TARGET_DB_QUERY_TIMEOUT("targetDBQueryTimeout", "600000", 
							"Controls the timeout interval (in milliseconds) before an attempt"
							+ " by the publication server to apply a transaction set on a target"
							+ " database is aborted by the database server (typically due"
							+ " to a lock acquired by another application on one or more"
							+ " of the target tables). Change the default value (of 10 "
							+ "minutes) if the publication tables on the target database"
							+ " could be locked for a longer period of time by another"
							+ " application. Specify a value of 0 to disable query timeout.",0 , Integer.MAX_VALUE),
	
	DDL_CHANGE_TABLE_LOCK("ddlChangeTableLock", "true" ,
						"If true. turns off the \"Lock Acquisition\" on the target "
						+ "database table(s), as part of the DDL change "
						+ "replication process. It should be turned off only "
						+ "when there are no write transactions taking place "
						+ "against the target master node table, otherwise "
						+ "transactions could be lost."), 
	
	/**
	 * The null default means one row per batch, per the description. Compare SYNC_LOB_BATCH_SIZE,
	 * which carries "5" and a range of 1 to 1000.
	 */
	LOB_BATCH_SIZE("lobBatchSize", null, 
				  "The snapshot replication for a table with LOB (BLOB, CLOB, BYTEA etc.) type column(s) "
				+ "is performed one row at a time by default (if not specified). This is to avoid out of "
				+ "heap space error in case an individual LOB column holds hundreds of MB size data.In case "
				+ "the LOB column average data size is at lower end, the user can customize the lob "
				+ "batch size via this option."), 
	
	/**
	 * Range constructor with inclusive bounds 1 and 1000. The default "5" passes isValid, as do
	 * "1" and "1000", while "0" and "1001" return false.
	 */
	SYNC_LOB_BATCH_SIZE("syncLOBBatchSize", "5", 
						"The synchronize replication for a table with LOB (BLOB, CLOB, BYTEA etc.) type column(s)"
					  + " is performed by grouping 5 rows in single batch by default (if not specified). This"
					  + " is to avoid out of heap space error in case an individual LOB column holds hundreds of MB"
					  + " size data. In case the LOB column average data size is at lower end, the user "
					  + "can customize the lob batch size for sync mode via this option.",1,1000), 
	
	/**
	 * Only relevant when OFFLINE_SNAPSHOT is true, per the description. Its default "true" keeps
	 * batch mode for the initial sync.
	 */
	BATCG_INITIAL_SYNC("batchInitialSync", "true" ,
			"This option is applicable when the offlineSnapshot is enabled. "
			+ "When this option is turned off, the initial Sync operation replicates "
			+ "the transactional changes in non-batch mode (and skips any duplicate "
			+ "rows that exist across offline backup and transactional log)."), 
	
	/**
	 * Default "1" retry. With DEADLOCK_WAIT_TIME at 1000 ms, a deadlock costs at most one extra
	 * attempt after about one second; "0" leaves the changes for the next cycle.
	 */
	DEADLOCK_RETRY_COUNT("deadlockRetryCount", "1" ,
						 "In a multi-master replication system, if a deadlock is detected "
						+ "on a target master node, this option controls the number of times "
						+ "the publication server attempts to retry application of the changes "
						+ "in the current replication cycle after waiting for the number of "
						+ "milliseconds specified by deadlockWaitTime. Set deadlockRetryCount "
						+ "to 0 to turn off this option in which case the failed changes are "
						+ "attempted in the next replication cycle."), 
	
	DEADLOCK_WAIT_TIME("deadlockWaitTime", "1000" ,
					   "This option is used with the deadlockRetryCount option to set the "
						+ "wait time in milliseconds before the publication server attempts "
						+ "to retry application of the changes on the target master node."), 
	
	/**
	 * Null default, unlike LOGGING_FILE_SIZE, which holds "50". When unset, the downstream 50 MB
	 * default described here applies instead.
	 */
	MTK_LOGGING_FILE_SIZE("mtk.logging.file.size", null,
					   "The maximum file size limit (in megabytes) of the Migration Toolkit log file before "
						+ "rotating to a new log file. Represents the MTK option \"-logFileSize\" that "
						+ "has a default value of 50 MB (if not specified)."), 
	
	/**
	 * Null default. A value of 0 gives a single log file that is truncated at the size set by
	 * mtk.logging.file.size, per the description.
	 */
	MTK_LOGGING_FILE_COUNT("mtk.logging.file.count", null,
					   "Represents the number of MTK log files that are kept in log file rotation backup "
						+ "(MTK option \"-logFileCount\"), default value is 20 (if not specified). Specify a value of 0 "
						+ "to disable log file rotation and create a single log file (it will be truncated "
						+ "when it reaches the value specified using the \"mtk.logging.file.size\" property)."), 
	
	PERSIST_ZERO_TX_REP_EVENT("persistZeroTxRepEvent", "false" ,
						"By default the history is maintained only for replication events with non-zero "
						+ "transaction count. To save history for all events (including the rep events "
						+ "with zero tx count), set this option to true."), 
	
	/**
	 * Null default. When unset, the description says the basic thin URL pattern is used.
	 */
	ORA_JDBC_CUSTOM_URL("oraJDBCCustomURL", null,
						"This option represents a custom JDBC URL pattern to be used to connect "
						+ "with an Oracle database server. This is specifically applicable "
						+ "if user needs to pass on custom connectivity settings, e.g. "
						+ "SERVER=DEDICATED that is not possible with the basic URL pattern. "
						+ "By default the basic thin URL pattern jdbc:oracle:thin:@HOST:PORT:SID is used."), 
	
	
	/**
	 * Indicates if to drop and re-create constraints as part of Snapshot replication.
	 */
	RECREATE_CONSTRAINTS("recreateConst", "false",
						"Indicates if to drop and re-create constraints as part of Snapshot replication. "
						+ "By default the constraints are disabled before data Snapshot and re-enabled after "
						+ "Snapshot is completed. Represents the MTK option \"-recreateConst\"."), 
	
	/**
	 * Upper limit for the number of WAL entries held in the stream queue.
	 */
	WAL_STREAM_QUEUE_LIMIT("walStreamQueueLimit", "10000",
					   "Defines the upper limit for number of (WAL) entries that can be hold in the queue "
					   + "at one point of time, once the queue is full, the WAL stream receiver "
					   + "will block till space become available in the queue as tx "
					   + "entries are popped out of the queue for processing. A value of "
					   + "zero indicates there will be no upper limit."),
	
	
	/**
	 * The interval time (in milliseconds) for the tx set creation job.
	 */
	WAL_TX_SET_CREATION_INTERVAL("walTxSetCreationInterval", "5000",
							  "Defines the interval time (in milliseconds) for the tx set creation job for WAL based replication mode.."),
	
	/**
	 * Default "0" means one thread per target node, so three target nodes would get three threads.
	 * Any positive value caps the thread count instead.
	 */
	DATA_SYNC_THREAD_COUNT("dataSyncThreadCount", "0",
						"The maximum number of threads used to apply incremental changes "
						+ "during synchronization replication to the target slave databases "
						+ "(for single-master replication systems) or to the target master nodes "
						+ "(for multi-master replication systems) in parallel mode. The default is "
						+ "zero that indicates to use as many threads as the number of target nodes."),
	
	
	// JDBC Pool properties.
	/**
	 * Defines the timeout setting when a validation query is executed.
	 */
	JDBC_POOL_VALIDATION_QUERY_TIMEOUT("jdbc.pool.validationQueryTimeout", "30",
							"Defines the timeout setting when a validation query is executed at the time"
							+ " of allocating a connection from the pool. This is the amount of "
							+ "time in seconds before an exception is returned if the connection validation query does not succeed. "
							+ "The default has a timeout value of 30 seconds, use 0 to force no timeout."),
	
	/**
	 * Specifies number of days to remove old historical data from control schema
	 */
	HISTORY_CLEANUP_DAYS_THRESHOLD ("historyCleanupDaysThreshold", "7",
						"Specifies the days threshold to remove old historical data from control schema. "
						+ "Provides the capability to designate how old the completed data must reach "
						+ "before its removal. The default setting is that completed data must be older "
						+ "than seven days before it is deleted during the daily 12 AM cleanup process. "
						+ "In order to cleanup all completed event and replication history regardless of its age, "
						+ "set historyCleanupDaysThreshold to a value of 0, then restart the publication server "
						+ "or reload configuration with \"reloadconf\" command."),
	
	/**
	 * Controls if a new transaction set(s) created during the course of current sync cycle should be processed for replication.
	 */
	REPLICATE_NEW_TX_SET("replicateNewTxSet", "true",
						"It controls if any new transaction set(s) created during the course of "
						+ "current sync cycle should be processed for replication. Turn off this "
						+ "option if there is a need to perform replicateDDL operation and new "
						+ "changes are continuously being applied on source Publication database."), 
	
	/**
	 * Use JTDS driver for SQL Server connections
	 */
	USE_JTDS_DRIVER("useJtdsDriver", "true",
						"By default the xDB will use jTDS driver for SQL Server connection."
						+ "This option when true will use JTDS driver for SQL Server connection, "
						+ "to use Microsoft specific JDBC driver, uncomment this option and specify the value false."
						), 
	
	/**
	 * Skip DEFAULT clause on Subscription database
	 */
	SKIP_COL_DEFAULT_CLAUSE("skipColDefaultClause", "false",
						"Use this option to skip migration of column DEFAULT clause, "
						+ "This is required for two reasons; 1. Since the subscriber "
						+ "database is in read-only  mode so DEFAULT clause serves "
						+ "no purpose as it's already applied on the publication "
						+ "database.  2. Sequences are not migrated during replication "
						+ "and in case DEFAULT clause is dependent  on sequence it'll fail. "
						+ "By default the DEFAULT clause will not be skipped"), 
	
	/**
	 * It defines the number of times a connection will be re-attempted after a connection failure is detected 
	 * in the Snapshot session. When set to zero, the connection re-attempt will be disabled.
	 */
	SNAPSHOT_CONN_RETRY_COUNT("snapshotConnRetryCount", "3",
						"It defines the number of times a connection will be "
						+ "re-attempted after a connection failure is detected in the Snapshot "
						+ "session. When set to zero, the connection re-attempt will be "
						+ "disabled. This maps to MTK -connRetryCount option and has a maximum limit of 50.",0 , 50),
	
	/**
	 * It defines the time interval after which an attempt to re-establish the connection is made again in the Snapshot session.  
	 */
	SNAPSHOT_CONN_RETRY_INTERVAL("snapshotConnRetryInterval", "30",
						"It defines the time interval in seconds after which an attempt to re-establish "
						+ "the connection will be made in the Snapshot session. "
						+ "This maps to MTK -connRetryInterval option and has a maximum limit of 900.",1 , 900),
	
	/**
	 * It detects if the Snapshot should continue or terminate if it fails to resume connection after the maximum retry attempts as defined 
	 * by the snapshotConnRetryCount option.
	 */
	SNAPSHOT_ABORT_ON_CONN_FAILURE("snapshotAbortOnConnFailure", "true",
						"It controls if the Snapshot should continue or terminate "
						+ "if it fails to resume connection after the maximum retry attempts "
						+ "as defined by the snapshotConnRetryCount option. "
						+ "This maps to MTK -abortOnConnFailure option.",Arrays.asList("true","false")), 
	
	/**
	 * It defines the time (in seconds) after which the PostgreSQL server will terminate the MTK connection session that is 
	 * in idle transaction state beyond the given time. A value of zero disables timeout. 
	 */
	SNAPSHOT_PG_IDLE_TX_SESSION_TIMEOUT("snapshotPGIdleTxSessionTimeOut", "180", 
										"It defines the time (in seconds) after which the PostgreSQL server "
									  + "will terminate the MTK connection session that is in idle transaction "
									  + "state beyond the given time. A value of zero disables timeout. "
									  + "It maps to MTK -pgIdleTxSessionTimeOut option.",0 , 32767),
	
	/**
	 * Default "0" ms disables the timeout. A value of 5000 would stop waiting after five seconds
	 * and return without altering the DDL.
	 */
	ALTER_DDL_MAX_WAITTIME("alterDDLMaximumWaitTime", "0" ,
			"The time in milliseconds after which the alter DDL command should "
			+ "not wait for any synchronization task and returns without "
			+ "altering DDL. The default value of zero means there is no timeout."), 
	
	/**
	 * Conflict threshold beyond which batches are committed individually.
	 */
	IND_BATCH_COMMIT_CONFLICT_THRESHOLD("individualBatchCommitConflictThreshold", "0",
										"In case the I/I conflicts are introduced after the conflict detection "
									  + "process is completed and before the changes are applied on target "
									  + "node, and frequency of such conflicts is high (in 100s), rolling "
									  + "back multiple batches slows down the process. Hence this parameter "
									  + "represents a threshold value that when satisfied will not roll back "
									  + "a batch that otherwise doesn't contain a conflict and commits "
									  + "individual batches. When set to zero, the option will not apply. "
									  + "For now, it'll be a un-documented option."), 
	
	/**
	 * This option is to set tx level on the snapshot MTK connections to serializable if user chooses.
	 */
	SNAPSHOT_TX_LEVEL_SERIALIZABLE("snapshotTxLevelSerializable", null,
			"Detects if to set the tx level to TRANSACTION_SERIALIZABLE based on user selection "
			+ "(default = false). If set to true adds \"-oraTxLevelSerializable\" to MTK command"), 
	
	/*
	 * Enables the legacy createTxSet function 
	 */
	USE_OLD_CREATE_TX_SET("useOldCreateTxSet", "false", "If true. oldCreateTxSet function will be used."),
	
	/**
	 * Controls whether or not to remove data on a target Subscription (SMR)/ Master (MMR) node that conflicts with the filter clause.
	 * For example, if there is a UPDATE on a source table (at Publication node) that changes the value of the filter column, then the
	 * xDB will remove the corresponding record on the Subscription/Master node in a synchronize replication mode. In some cases, 
	 * replication of such deletes is not preferred, so the user can turn off this option.
	 */
	REMOVE_FILTER_CONFLICTING_ROWS_ON_TARGET("removeFilterConflictingRowsOnTarget", "true",
											"This option is used when the user does not want to remove data on a target "
										  + "Subscription (SMR)/ Master (MMR) node that conflicts with the filter clause. "
										  + "For example, if the user performs a Snapshot to replicate all employees without "
										  + "applying any filter criteria, and later on defines a filter clause (deptno <> 30) "
										  + "to skip replication of employees with \"SALES\" department, then a subsequent UPDATE "
										  + "against employee row with deptno = 30 on source database, will end up removing the corresponding "
										  + "row on target database to make the data consistent across source and target "
										  + "databases. Default value is true. There is a customer specific request "
										  + "[ticket # 15058-72562) to skip the removal of already replicated data (that "
										  + "doesn't qualify the filer criteria), hence this option \"removeFilterConflictingRowsOnTarget\" "
										  + "should be specified with \"false\" value in xdb_pubserver.conf file, in which case "
										  + "the data on target node will not be removed."), 
	
	/**
	 * Controls if to enable/disable the "replication origin" context  (applicable to WAL based mode for PG 9.5 and later)
	 * while applying Controller schema changes from active Controller to a standby target node.
	 */
	ENABLE_CTRL_DB_REPLICATION_ORIGIN("enableCtrlDBReplicationOrigin", "false",
											"Controls if to enable/disable the \"replication origin\" context "
										  + "(applicable to WAL based mode for PG 9.5 and later) "
										  + "while applying Controller schema changes from active Controller to a standby target node. By default it is disabled."), 
	
	/**
	 * Controls if to persist table-level replication statistics for a Publication table
	 */
	PERSIST_PUB_TABLE_REP_STATS("persistPubTableRepStats", "false",
							"Controls if to persist table-level replication statistics "
							+ "for a Publication table. Default is set to false. Customize "
							+ "the behavior via persistPubTableRepStats option in xdb_pubserver.conf file."), 
	
	/**
	 * Number of seconds of inactivity after which a TCP keepalive message is sent over libpq database server connection
	 */
	KEEP_ALIVES_IDLE("keepAlivesIdle", "30",
							  "Represents the number of seconds of inactivity after which a TCP keepalive message "
							+ "is sent over libpq database server connection. The default is set to 30 seconds"), 
	
	/**
	 * Number of seconds after which a TCP keepalive message that is not acknowledged by the database server over libpq connection should be retransmitted.
	 */
	KEEP_ALIVES_INTERVAL("keepAlivesInterval", "30",
						   "Represents number of seconds after which a TCP keepalive message that is not "
						 + "acknowledged by the database server over libpq connection should be retransmitted. "
						 + "The default is set to 30 seconds."), 
	
	/**
	 * Number of TCP keepalives messages that can be lost before the libpq connection to the database server is considered dead.
	 */
	KEEP_ALIVES_COUNT("keepAlivesCount", "1",
							   "Represents number of TCP keepalives messages that can be lost "
							   + "before the libpq connection to the database server is considered dead. The default count is 1."), 
	
	/**
	 * Represents the MTK option "-fetchSize" that by default is determined by the JDBC driver.
	 */
	FETCH_SIZE("fetchSize", null,
								   "Represents the MTK option \"-fetchSize\" that by default is determined by the"
								 + " JDBC driver. The user can customize the default value to adjust as per average"
								 + " row size and network bandwidth. If the user did not override this option, it will"
								 + " not be passed on to MTK."),
	
	/**
	 * It is meant to be used mainly for debugging while verifying a UU conflict case that 
	 * introduces UPDATE on target db while tx from source are in progress.
	 */
	CHECK_NEW_TX_SET("checkNewTxSet", "false",
							   "Undocumented. This option is meant to be used mainly for debugging while verifying"
							   + " a UU conflict case that introduces UPDATE on target db while tx from "
							   + "source are in progress. It controls if a new Tx Set creation should be"
							   + " performed after an existing Tx Set is processed.."),
	
	/**
	 * When true, Sync runs in non-batch mode and skips rows that fail with a duplicate key error.
	 */
	SKIP_DUPLICATE_ROWS("skipDuplicateRows", "false",
								   "Undocumented. This property should be set to true in case when duplicate rows error"
								   + " is encountered in a synchronize operation. When enabled, the Sync "
								   + "operation will be performed in non-batch mode and will skip any "
								   + "rows (that are part of delta change set) that fail with \"duplicate"
								   + " key\" error. Default value us false."),
	
	/**
	 * If set to false, the CTE based conflict detection query is not run.
	 */
	RUN_CTE_CONFLICT_DETECTION_QUERY("runCTEConflictDetectionQuery", "true",
								   "Undocumented. This property should be used in case the default conflict detection query"
								   + " that is based on CTE expression and introduced in 5.2.0, fails to run. Default value us true."),
	
	/**
	 * Default "T". The description lists N, W, T and R, but no list is attached, so isValid
	 * returns true for any letter.
	 */
	ORA_SHADOW_TABLE_QUERY_MODE("oraShadowTableQueryMode", "T",
								"Undocumented. This property should be used to construct shadow table load query "
								+ "for Oracle database so as to optimize query when rrep_tx_monitor contains more "
								+ "than 1K pending transactions. The possible options are 'N' (Normal), 'W' (WITH clause), 'T' (Temporary table join that is also default)"
								+ " and 'R' (Range clause e.g. \"(rrep_sync_id >= 1 and rrep_sync_id <= 10) OR (rrep_sync_id >= 30 and rrep_sync_id <= 35)\")."
								+ " using WITH clause (subquery refactoring) to optimize query "
								+ "when rrep_tx_monitor contains more than 1K pending transactions."),
	
	/**
	 * Default "1440" minutes, which is 24 hours. Pending sync ids older than that are skipped.
	 */
	TX_MONITOR_PENDING_THRESHOLD_TIME("txMonitorPendingThresholdTime", "1440",
								   "Undocumented. This property is used to customize the threshold time "
								   + "(in minutes) to skip pending sync ids available in rrep_tx_monitor "
								   + "table that are older than N days. This helps speed up processing of"
								   + " tx sets specifically in a work-load where there is a gap in sync ids"
								   + " (e.g. multiple publications case in SMR where shadow tables across "
								   + "publications are based on the same rrep sync sequence)."),
	
	/**
	 * Default "990" expressions per list. At that size, 2000 sync ids would need three chunks of
	 * 990, 990 and 20.
	 */
	ORA_SYNC_ID_CHUNK_SIZE("oraSyncIdChunkSize","990","Maximum number of expressions allowed in an Ora list."),
	
	/**
	 * Default "20", in seconds. It sets the interval between control schema event job runs.
	 */
	CTRL_SCHEMA_SYNC_EVENTS_JOB_INTERVAL("ctrlSchemaSyncEventsJobInterval","20",
									   "Undocumented. Used to customize the interval time (in seconds) for "
									   + "Control Schema event job that gets fired to synchronize data across Publication nodes."),
	
	SEND_PERIODIC_LSN_FEEDBACK("sendPeriodicLSNFeedback","true",
									   "Undocumented. Controls if to send periodic LSN acknowledgment for a discarded WAL Tx when the WAL Tx Query queue (walTxMap) is empty."),
	
	SEND_TIMEOUT_FEEDBACK("sendTimeoutFeedback","true",
							   "Undocumented. Controls if to send LSN (acknowledgment) feedback to avoid wal_sender timeout (specifically when libpq log stream routine is blocked due to queue threshold limit)."),
	
	SWITCH_SYNC_AFTER_FIRST_TX_SET_POOL_PROCESSED("switchSyncAfterFirstTxSetPoolProcessed","false",
									   "Undocumented. Controls if Sync cycle should be switched to next cluster node "
									   + "after first available tx set pool is exhausted. With the default behavior, new tx sets are "
									   + "created and processed in the existing cycle, that might delay the data replication from other"
									   + " nodes if the new tx changes are continuously fed into existing node without a delay."),
	
	/**
	 * Default "30" seconds. Zero means the acknowledgment is sent at once when a redundant commit
	 * is seen and nothing is pending.
	 */
	PERIODIC_LSN_FEEDBACK_INTERVAL ("periodicLSNFeedbackInterval", "30",
									   "Undocumented. Defines the interval time (in seconds) after which a LSN"
									   + " acknowledgment needs to be sent to db server so that it can release"
									   + " the WAL files (that are no more required). A value of zero indicates"
									   + " an acknowledgment to be sent immediately, as soon as a COMMIT is encountered "
									   + "for a redundant WAL tx and no pending changes exist (to be replicated)."),
	
	/**
	 * Default "7" seconds, shorter than the 30-second periodic LSN feedback interval above.
	 */
	TIMEOUT_FEEDBACK_INTERVAL ("timeoutFeedbackInterval", "7",
			   "Undocumented. Defines the interval (in seconds) used to send timeout feedback to avoid wal_sender timeout."), 
	
	// Custom patterns are separated by ;
	CUSTOM_DATE_TIME_PATTERN("customDateTimePattern",null,
			   "Undocumented. Custom date and time patterns (separated by ';'."),
	
	LOG_WAL_DATA ("logWALData", "false",
			   "Undocumented. If true, log WAL data for debugging purpose."),
	
	/**
	 * Default "true", unlike ENABLE_CTRL_DB_REPLICATION_ORIGIN, which defaults to "false" for
	 * control schema changes.
	 */
	ENABLE_REPLICATION_ORIGIN("enableReplicationOrigin", "true",
										"Undocumented. Used in case the \"replication origin\" context (applicable to"
										+ " WAL based mode for PG 9.5 and later) needs to be disabled while replicating"
										+ " changes to a target node. By default it is enabled."),
	
	/**
	 * Default "10". Once 10 transaction sets are pending, extraction from the WAL stream pauses
	 * until some are processed, per the description.
	 */
	PENDING_TX_SET_THRESHOLD("pendingTxSetThreshold", "10",
			   "Undocumented. Defines the upper threshold limit for the pending tx sets"
			   + " that when reached will cause the extraction of tx data from WAL stream "
			   + "and its parsing on hold till the pending tx get processed. This is to "
			   + "avoid a situation where the data is continuously being pushed over WAL "
			   + "stream channel but not being processed/applied (due to some failure or"
			   + " Sync process not scheduled) and results in \"Out of heap space\" issue."
			   + " The default is set to 10."),
	
	USE_CUSTOM_SLOT_RESTART_LSN("useCustomSlotRestartLSN", "false",
			   "Undocumented. Controls if to start Slot streaming on a custom LSN "
			   + "position. When enabled, the xDB reads the custom value from Publication database"
			   + " rrep_properties table, represented by \"XXX_slot_last_ack_lsn\" key (where XXX represents "
			   + "Publication id). By default, the streaming starts at LSN position 0."),
	
	/**
	 * Default "50000", and 0 removes the limit. At the default, a transaction with 120000 changes
	 * would span three tx sets of 50000, 50000 and 20000.
	 */
	MULTI_TX_SET_SPLIT_THRESHOLD("multiTxSetSplitThreshold", "50000",
			   "Undocumented. Defines the upper threshold limit when reached will result"
			   + " in split up of a single transaction into multiple tx sets. This is to avoid "
			   + "a possible OOM case as any additional TXQuery creation as part of a single"
			   + " TX Set could lead to a situation where the in-memory structures might not"
			   + " fit in the available heap space. The default is set to 50000, 0 is used for no limit."),
	
	UPSERT_MODE("upsertMode", "false",
			   "Undocumented. Used to apply INSERT queries on target database (for now "
			   + "only PG/EPAS is supported for UPSERT) using UPSERT mode. This is primarily "
			   + "meant to overcome duplicate key issues."),
	
	LOG_CONFLICT_INFO_AS_JSON("logConflictInfoAsJSON", "",
			   "NOT IMPLEMENTED YET."),
	
	/**
	 * Default "W". The WITH-clause query applies when pending changes exceed
	 * PG_TX_MONITOR_THRESHOLD, whose default is "50".
	 */
	PG_SHADOW_TABLE_QUERY_MODE("pgShadowTableQueryMode", "W",
			   "Undocumented. Used to construct shadow table load query for PG/EPAS database so as to "
			   + "optimize query when rrep_tx_monitor contains changes that exceed normal limit (controlled "
			   + "via pgTxMonitorThreshold option, default is 50 changes). The possible options are 'N' (Normal) and 'W' (WITH clause, that is also default)."),
	
	PG_TX_MONITOR_THRESHOLD("pgTxMonitorThreshold", "50",
			   "Undocumented. Used to specify rows threshold for tx monitor query for use of CTE (WITH) expression. Default is 50."),
	
	OFF_HEAP_TIMESTAMP_CHECK("offheapTimeStampCheck", "true",
			   "Undocumented. Controls if a tx commit timestamp checks needs to be performed across offheap data of cluster nodes. By default, it is enabled."),
	
	USE_NON_POOLED_CONNECTION("useNonPooledConnection", "false",
			   "Undocumented. Can be turned on to skip DBCP connection pool and always acquire direct connection."),
	
	/**
	 * The value has three regimes: 0 always uses a placeholder, -1 never does, and a positive
	 * count such as the default 500 uses one only above that many quotes.
	 */
	WAL_DATA_USE_PLACEHOLDER_ON_COUNT("walDataUsePlaceHolderOnCount", "500",
			   "Undocumented. Defines the upper limit of quotes ('') that may be handled by regex without using a placeholder, otherwise "
			   + "there is a chance of stack overflow. If the value is set to 0, "
			   + "it means always use placeholder irrespective of the count. If value "
			   + "is set to -1, it means never use the placeholder. Default is 500."),
	/**
	 * Default "100000" sync ids per chunk. At that size, 250000 pending ids would be split into
	 * three chunks.
	 */
	PG_SYNC_ID_CHUNK_SIZE("pgSyncIdChunkSize","100000","Undocumented. Maximum number of sync ids piled up in the rrep_tx_monitor table after which multiple chunks of comma-sep sync ids should be generated. Default is 100K."),
	
	JOIN_TX_MONITOR_FOR_EVERY_TX_SET("joinTxMonitorForEveryTxSet","false",
			   "Undocumented. Used to control if rrep_tx_monitor table should be queried as part of each tx set processing. Default is false."),
	
	EXPORTED_SNAPSHOT_TX_CHECK("exportedSnapshotTXCheck","true",
			   "Undocumented. Controls if a check should be performed to skip CDC changes whose XID is prior to exported snapshot XID value. By default, it is enabled."),
	
	/**
	 * Works beside DISABLE_SHADOW_TABLE_UPDATE. Both default to "false", and both skip a locked
	 * table and try again at the next service start.
	 */
	DISABLE_SHADOW_TABLE_TRIGGER_UPDATE("disableShadowTableTriggerUpdate","false",
			   "Undocumented. If true, disables update of the shadow table triggers "
			   + "to Constraint trigger without having to recreate the Publication. If "
			   + "the table is locked then trigger update is skipped and t will be "
			   + "attempted when xDB service is started next time. Update can be enabled "
			   + "by setting this undocumented option to false in xdb_pubserver.conf file."),
	
	/**
	 * Default "6000". The description allows 0 or greater, but no range is attached to this
	 * constant.
	 */
	SHADOW_TRIGGER_UPDATE_STATEMENT_TIMEOUT("shadowTriggerUpdateStatementTimeout","6000",
			   "Undocumented. Sets timeout so that trigger update completes within limited time. Value can be 0 or greater. Robin, please fix this description."),
	
	DISABLE_SHADOW_TABLE_UPDATE("disableShadowTableUpdate","false",
			   "Undocumented. If true, disables update of the Shadow tables to include "
			   + "rrep_is_lob_changed column. If the table is locked then the update is skipped and it will be "
			   + "attempted when xDB service is started next time. Update can be skipped "
			   + "by setting this undocumented option to true in xdb_pubserver.conf file."),
	
	ENABLE_BUS_FOR_ORA("enableBUSForOra","false",
			   "Undocumented. This controls if BUS mode should be allowed when Oracle is the target "
			   + "Subscription database, with the default behavior (false) BUP mode is always enforced for Oracle."),
	
	/**
	 * The key keeps the spelling unescapeSingeQuote, so configuration files must use exactly that
	 * spelling. get ignores case, but not spelling.
	 */
	UNESCAPE_SINGLE_QUOTE("unescapeSingeQuote", "false",
			   "Documented.unescapes extra single quote added through wal in case of BUP mode"),
	
	DB_LEVEL_CONFLICT_DETECTION("dbLevelConflictDetection", "true",
			   "This undocumented option controls if the conflict detection "
			   + "and resolution for MMR WAL-based UPDATE conflicts should be "
			   + "performed at the database level. When enabled, in addition to "
			   + "the application level (time-boxed) conflict detection and resolution,"
			   + " an extra check is enforced at the database level."),
	
	/**
	 * When this flag is true, the description says the application-level check is skipped, leaving
	 * only the database-level check from DB_LEVEL_CONFLICT_DETECTION.
	 */
	TEST_DB_LEVEL_CONFLICT_DETECTION("testDBLevelConflictDetection", "false",
			   "This undocumented option allows testing of db-level latest-timestamp based conflict"
			   + " detection and resolution. When this option is enabled, the application level (time-boxed) "
			   + "conflict detection and resolution is skipped."),
	
	/**
	 * The key mixes case and contains hyphens. get matches it regardless of case, so
	 * "enableepas-redwood2pg" also resolves here.
	 */
	EPAS_REDWOOD2PG("EnableEPAS-Redwood2PG", "false",
			   "Undocumented. This controls if replication from EPAS-redwood to PostgreSQL should be allowed. By default, it is disabled."),
	
	EPAS_REDWOOD2EPAS_PG("EnableEPAS-Redwood2EPAS-PG", "false",
			   "Undocumented. This controls if replication from EPAS-redwood to EPAS-pgmode should be allowed. By default, it is disabled."),
	
	/**
	 * Default "3" retries before the node sync task ends when no node has new transactions.
	 */
	TX_AVAILABILITY_RETRY_COUNT ("txAvailabilityRetryCount","3",
			   "Undocumented. Controls number of retries after which node sync task will "
			   + "terminate when new transactions are not available across all nodes"), 
	
	REPLICATION_SLOT_FAILOVER ("replicationSlotFailover","false",
			   "Documented. Controls logical replication slot synchronisation between primary and standby database"),
		
	/**
	 * To represent encryption method ( DES-MD5 | AES-SHA256)
	 */
	PASSWORD_ENCRYPTION_METHOD ("passwordEncryptionMethod","DES-MD5", 
			"This option is used to choose the encryption method to secure user passwords specified for control database and "
			+ "Publication/Subscription database connectivity. While the default is set to DES-MD5 (PBEWithMD5AndDES) for backward "
			+ "compatibility, it's recommended to use AES-SHA256 (PBEWithHmacSHA256AndAES_256) for enhanced security. {DES-MD5 | AES-SHA256}", Arrays.asList("DES-MD5","AES-SHA256"));
	
	
	/**
	 * The key text that get matches. Two constants share the value skipTablePrivileges.
	 */
	private final String name;
	/**
	 * May be null when no built-in default exists, or an empty string as on NULL_REPLACEMENT_CHAR.
	 */
	private final String defaultValue;
	/**
	 * Inclusive lower bound. When minValue and maxValue are both -1, no range was given.
	 */
	private final int minValue;
	/**
	 * Inclusive upper bound. When it is -1 and minValue differs, isValid reads it as no upper
	 * limit.
	 */
	private final int maxValue;
	/**
	 * Null unless the list constructor was used. isValid compares input against it ignoring case.
	 */
	private final List<String> validValues; 
	private final String description;
	
	/**
	 * Unconstrained form: -1 for both bounds and a null list make isValid return true for any
	 * input. Every final field is assigned here, as Java requires of each constructor.
	 */
	ServerConfProperty(String name, String defaultValue, String description) {
		this.name = name;
		this.defaultValue = defaultValue;
		this.description = description;
		this.minValue = -1;
		this.maxValue = -1;
		this.validValues = null;
	}
	
	/**
	 * Range form for integer values, with inclusive bounds. The list stays null so isValid takes
	 * its numeric branch. Passing equal bounds would be read as no range at all.
	 */
	ServerConfProperty(String name, String defaultValue, String description,int minValue ,int maxValue) {
		this.name = name;
		this.defaultValue = defaultValue;
		this.description = description;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.validValues = null;
	}
	
	/**
	 * List form: both bounds are set to -1, so they are equal and isValid skips the numeric
	 * branch, checking membership in validValues instead.
	 */
	ServerConfProperty(String name, String defaultValue, String description,List<String> validValues) {
		this.name = name;
		this.defaultValue = defaultValue;
		this.description = description;
		this.validValues = validValues;
		this.minValue = -1;
		this.maxValue = -1;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns null for the constants built with a null default, so callers cannot assume a value
	 * is present.
	 */
	public String getDefaultValue() {
		return defaultValue;
	}

	public String getDescription() {
		return description;
	}
	
	/**
	 * Returns -1 for constants built without a range.
	 */
	public int getMinValue() {
		return minValue;
	}

	public int getMaxValue() {
		return maxValue;
	}

	/**
	 * Returns the list held by the constant, not a copy. The Arrays.asList lists used here are
	 * fixed-size, so add or remove throws UnsupportedOperationException.
	 */
	public final List<String> getValidValues() {
		return this.validValues;
	}

	/**
	 * Scans values() in declaration order and compares with equalsIgnoreCase, so "LOGGING.LEVEL"
	 * returns LOGGING_LEVEL. A null propName throws NullPointerException at the first comparison,
	 * because the call is made on propName.
	 */
	public static ServerConfProperty get(String propName) {
		for(ServerConfProperty serverConfProperty : ServerConfProperty.values()) {
			if(propName.equalsIgnoreCase(serverConfProperty.getName())) {
				return serverConfProperty;
			}
		}
		// An unknown key ends in AssertionError, which is an Error rather than an Exception, so a
		// catch of Exception around get will not catch it.
		throw new AssertionError("Unknown option: " + propName);
	}
	
	/**
	 * Returns true when propValue fits the constraint its constructor set: none, an inclusive
	 * integer range, or a list of accepted strings.
	 */
	public boolean isValid(String propValue) {
		
		// Equal bounds with no list mean unconstrained, so even null or empty input returns true
		// here. List constants also have equal bounds, which is why the check on validValues is
		// needed to send them onward.
		if((minValue == maxValue) && validValues == null) {
			return true;
		}
		
		// The try covers parse failures only: a NumberFormatException from the numeric branch
		// becomes false.
		try {
			
			// Unequal bounds come only from the range constructor, so list constants never reach
			// the parse.
			if(minValue != maxValue) {
			
				// parseUnsignedInt throws NumberFormatException for a leading minus, null or
				// non-digits, and the catch turns that into false. It accepts up to 4294967295,
				// storing values above Integer.MAX_VALUE as negative ints, which then fail any
				// lower bound of 0 or more.
				int propIntValue = Integer.parseUnsignedInt(propValue);
				// A max value of -1 means there is no upper bound
				if(maxValue == -1 && (propIntValue >= minValue)) {
					return true;
				}
				else if((propIntValue >= minValue) && (propIntValue <= maxValue)) {
					// Inclusive on both ends: for SYNC_LOB_BATCH_SIZE, with a range of 1 to 1000,
					// "1" and "1000" return true, while "0" and "1001" fall through to false.
					return true;
				}
				else {
					return false;
				}
			}
			else {
				
				// Checks membership ignoring case: for SNAPSHOT_ABORT_ON_CONN_FAILURE, "TRUE"
				// passes and "yes" fails, and for PASSWORD_ENCRYPTION_METHOD, "aes-sha256" passes.
				// A null propValue matches nothing, because equalsIgnoreCase(null) returns false.
				if (!validValues.stream().anyMatch(validPropValue -> validPropValue.equalsIgnoreCase(propValue))) {
				    return false;
				}
				else {
					return true;
				}
				
			}
		}
		catch(NumberFormatException nfe) {
			return false;
		}
	}
	
}
