package com.drararix.replication.backend.dao.publisher;

import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.backend.Utility;
import com.drararix.replication.common.RepException;
import com.drararix.replication.common.ServerConf;
import com.drararix.replication.common.ServerConfProperty;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

public class PublisherUtil {

    private static final Logger logger = Logger.getLogger(PublisherUtil.class.getName());

    /**
     * Builds the MTK argument array for an Oracle style source. DATA adds load and copy options,
     * SCHEMA adds DDL options, and any other migration type gets neither. Options that come from
     * configuration are left out when the property is absent.
     */
    public static String[] constructMTKCmdLineArgsOra(RepConstants.DATABASE_TYPE srcDBType, RepConstants.DATABASE_TYPE targetDBType,
                                                      String mtkVerboseOption, String propFilePath, String commaSepSourceTable,
                                                      String srcSchema, String targetSchema, String mtkStatsFileName, String mtkOpt[],
                                                      String propColFilterFilePath, boolean isFlagReplaceNullChar, String nullReplacementChar,
                                                      boolean flagEscapeTabDelimiter, RepConstants.MIGRATION_TYPE migrationType, RepConstants.REPLICATION_GROUP repGroup,
                                                      boolean ctrlSchemaContext, boolean srcDBEDBRedwoodMode, boolean targetDBEDBRedwoodMode,
                                                      String customColumnMapStr) {
        ArrayList<String> cla = new ArrayList<String>();
        String mtkLogFileSize = ServerConf.getPositiveIntPropertyStringValue(ServerConfProperty.MTK_LOGGING_FILE_SIZE);

        if (mtkLogFileSize != null) {
            cla.add("-logFileSize");
            cla.add(mtkLogFileSize);
        }

        String mtkLogFileCount = ServerConf.getPositiveIntPropertyStringValue(ServerConfProperty.MTK_LOGGING_FILE_COUNT);
        if (mtkLogFileCount != null) {
            cla.add("-logFileCount");
            cla.add(mtkLogFileCount);
        }

        if (ctrlSchemaContext) {
            cla.add("-xdbCtrlSchemaContext");
        }

        if (migrationType == RepConstants.MIGRATION_TYPE.DATA) {
            // Boolean.parseBoolean gives false for null or for anything other than "true" in any
            // case, so unset flags are off.
            boolean fastCopyFlag = Boolean.parseBoolean(ServerConf.getProperty(ServerConfProperty.USE_FAST_COPY));
            boolean copyViaDBLinkOra = Boolean.parseBoolean(ServerConf.getProperty(ServerConfProperty.COPY_VIA_DBLINK_ORA));

            // Fast copy and copying through an Oracle DB link are not combined. When both are
            // configured, only -copyViaDBLinkOra is passed.
            if (fastCopyFlag && !copyViaDBLinkOra)
                cla.add("-fastCopy");

            String snapshotTxLevelSerializable = ServerConf.getProperty(ServerConfProperty.SNAPSHOT_TX_LEVEL_SERIALIZABLE);
            if ((snapshotTxLevelSerializable != null) && (snapshotTxLevelSerializable.equalsIgnoreCase("true"))) {
                cla.add("-oraTxLevelSerializable");
            }

            String mtkCopyDelimiter = ServerConf.getProperty(ServerConfProperty.MTK_COPY_DELIMITER);
            // An empty delimiter is treated the same as an unset one.
            if (mtkCopyDelimiter != null && mtkCopyDelimiter.length() > 0) {
                cla.add("-copyDelimiter");
                cla.add(mtkCopyDelimiter);
            }

            boolean enableConstBeforeDataLoad = Boolean.parseBoolean(ServerConf.getProperty(ServerConfProperty.ENABLE_CONSTRAINTS_BEFORE_DATALOAD));
            if (enableConstBeforeDataLoad)
                cla.add("-enableConstBeforeDataLoad");


            String cpBatchSize = ServerConf.getProperty(ServerConfProperty.CP_BATCH_SIZE);
            if (cpBatchSize != null) {
                cla.add("-cpBatchSize");
                cla.add(cpBatchSize);
            }

            String fetchSize = ServerConf.getProperty(ServerConfProperty.FETCH_SIZE);
            if (fetchSize != null) {
                cla.add("-fetchSize");
                cla.add(fetchSize);
            }

            String batchSize = ServerConf.getProperty(ServerConfProperty.BATCH_SIZE);
            if (batchSize != null) {
                cla.add("-batchSize");
                // The batch sizes are trimmed. CP_BATCH_SIZE and FETCH_SIZE are passed exactly as
                // configured.
                cla.add(batchSize.trim());
            }

            String lobBatchSize = ServerConf.getPositiveIntPropertyStringValue(ServerConfProperty.LOB_BATCH_SIZE);
            if (lobBatchSize != null) {
                cla.add("-lobBatchSize");
                cla.add(lobBatchSize.trim());
            }

            if (copyViaDBLinkOra)
                cla.add("-copyViaDBLinkOra");

            // When the flag is set, nullReplacementChar must not be null. An empty string sends no
            // replacement.
            if (isFlagReplaceNullChar && !nullReplacementChar.isEmpty()) {
                cla.add("-replaceNullChar");
                cla.add(nullReplacementChar);
            }

            cla.add("-dataOnly");

            cla.add("-truncLoad");

            // This option always carries an explicit true or false value.
            cla.add("-escapeTabDelimiter");
            cla.add(String.valueOf(flagEscapeTabDelimiter));

            boolean recreateConst = Boolean.parseBoolean(ServerConf.getProperty(ServerConfProperty.RECREATE_CONSTRAINTS));
            if (recreateConst)
                cla.add("-recreateConst");

            if (propFilePath != null) {
                cla.add("-filterProp");
                cla.add(propFilePath);
            }

            boolean skipAnalyze = Boolean.parseBoolean(ServerConf.getProperty(ServerConfProperty.SKIP_ANALYZE));
            // Analyze is on by default. Only SKIP_ANALYZE=true removes it.
            if (!skipAnalyze)
                cla.add("-analyze");

            cla.add("-replicationMode");
            // Any group other than SMR is sent as MMR.
            if (repGroup == RepConstants.REPLICATION_GROUP.SMR)
                cla.add(RepConstants.REPLICATION_GROUP.SMR.getChar());
            else // MMR only
                cla.add(RepConstants.REPLICATION_GROUP.MMR.getChar());

            setSnapshotConnRetryOptions(cla);
        } else if (migrationType == RepConstants.MIGRATION_TYPE.SCHEMA) {
            cla.add("-schemaOnly");

            // Object types are requested only for an EnterpriseDB target running in Redwood mode.
            if (targetDBType == RepConstants.DATABASE_TYPE.ENTERPRISEDB && targetDBEDBRedwoodMode)
                cla.add("-objecttypes");

            cla.add("-constraints");
            if (repGroup == RepConstants.REPLICATION_GROUP.MMR) {
                boolean skipCheckConst = Boolean.parseBoolean(ServerConf.getProperty(ServerConfProperty.SKIP_CHECK_CONSTRAINTS));
                if (skipCheckConst)
                    cla.add("-skipCKConst");
            }

            // SMR skips foreign key constraints. MMR keeps them and may skip check constraints
            // instead.
            if (repGroup == RepConstants.REPLICATION_GROUP.SMR) {
                // SMR mode
                cla.add("-skipFKConst");
            }
            cla.add("-indexes");
        }

        // Caller-supplied options come after the generated ones and before the log directory and
        // type options.
        if (mtkOpt != null) {
            cla.addAll(Arrays.asList(mtkOpt));
        }

        // os.name is a standard JVM property. Any name containing "windows", ignoring case,
        // selects the Windows log path.
        String osname = System.getProperty("os.name");
        if (osname.toLowerCase().contains("windows")) {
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

        boolean importPartitionAsTable = Boolean.parseBoolean(ServerConf.getProperty(ServerConfProperty.IMPORT_PARTTION_AS_TABLE));
        if (importPartitionAsTable) {
            cla.add("-importPartitionAsTable");
        }

        cla.add("-sourceDBType");
        cla.add(srcDBType.toString());

        cla.add("-targetDBType");
        cla.add(targetDBType.toString());

        // Without a target schema, neither -targetSchema nor -safeMode is passed.
        if (targetSchema != null) {
            cla.add("-targetSchema");
            cla.add(targetSchema);
            cla.add("-safeMode");
        }


        cla.add("-verbose");
        cla.add(mtkVerboseOption);
        cla.add("-genStats");
        cla.add("-statsFile");
        cla.add(mtkStatsFileName);
        cla.add("-exitOnError");


        cla.add("-importViewAsTable");

        // Only a mapping whose trimmed length exceeds one character is passed. The SQL variant
        // accepts any non-blank mapping.
        if (customColumnMapStr != null && customColumnMapStr.trim().length() > 1) {
            cla.add("-customColTypeMapping");
            cla.add(customColumnMapStr);
        }

        // The comma-separated table list and then the bare source schema must stay the last three
        // entries. Any option added after them would be read as part of the table arguments.
        cla.add("-tables");
        cla.add(commaSepSourceTable);
        cla.add(srcSchema);

        String mtkCmdLineArg[] = cla.toArray(new String[cla.size()]);

        return mtkCmdLineArg;
    }

    /**
     * Builds the MTK arguments for a SQL Server style source. Unlike the Oracle variant, the
     * target schema is always passed. It is derived from srcSchema, so srcSchema must not be null.
     * Example: for "a,b" where only b is in RepConstants.restrictedSchemas, the target is "a,b"
     * followed by RESTRICTED_SCHEMA_SUFIX.
     */
    public static String[] constructMTKCmdLineArgsSQL(RepConstants.DATABASE_TYPE srcDBType, RepConstants.DATABASE_TYPE targetDBType,
                                                      String mtkVerboseOption, String propFilePath, String commaSepSourceTable, String srcSchema,
                                                      String mtkStatsFileName, String mtkOpt[], String propColFilterFilePath,
                                                      boolean isFlagReplaceNullChar, String nullReplacementChar,
                                                      boolean flagEscapeTabDelimiter, RepConstants.MIGRATION_TYPE migrationType, RepConstants.REPLICATION_GROUP repGroup,
                                                      boolean safeMode, boolean ctrlSchemaContext,
                                                      boolean srcDBEDBRedwoodMode, boolean targetDBEDBRedwoodMode,
                                                      String customColumnMapStr) {
        StringBuilder targetSchema = new StringBuilder();
        String[] arrSrcSchema = srcSchema.split(",");
        for (String srcSchemaName : arrSrcSchema) {
            // A comma goes in only once something has been written. An empty leading entry, as
            // from ",a", therefore leaves no separator. Names are not trimmed, so " b" is looked
            // up with its space.
            if (!targetSchema.toString().isEmpty()) {
                targetSchema.append(",");
            }
            targetSchema.append(srcSchemaName);

            if (RepConstants.restrictedSchemas.contains(srcSchemaName)) {
                targetSchema.append(RepConstants.RESTRICTED_SCHEMA_SUFIX);
            }
        }

        ArrayList<String> cla = new ArrayList<String>();

        String mtkLogFileSize = ServerConf.getPositiveIntPropertyStringValue(ServerConfProperty.MTK_LOGGING_FILE_SIZE);

        if (mtkLogFileSize != null) {
            cla.add("-logFileSize");
            cla.add(mtkLogFileSize);
        }

        String mtkLogFileCount = ServerConf.getPositiveIntPropertyStringValue(ServerConfProperty.MTK_LOGGING_FILE_COUNT);
        if (mtkLogFileCount != null) {
            cla.add("-logFileCount");
            cla.add(mtkLogFileCount);
        }

        if (ctrlSchemaContext) {
            cla.add("-xdbCtrlSchemaContext");
        }

        if (migrationType == RepConstants.MIGRATION_TYPE.DATA) {

            // safeMode takes the place of fast copy. With safeMode set, USE_FAST_COPY is not
            // consulted.
            if (!safeMode) {
                boolean fastCopyFlag = Boolean.parseBoolean(ServerConf.getProperty(ServerConfProperty.USE_FAST_COPY));
                boolean copyViaDBLinkOra = Boolean.parseBoolean(ServerConf.getProperty(ServerConfProperty.COPY_VIA_DBLINK_ORA));

                if (fastCopyFlag && !copyViaDBLinkOra)
                    cla.add("-fastCopy");
            } else {
                cla.add("-safeMode");
            }

            String snapshotTxLevelSerializable = ServerConf.getProperty(ServerConfProperty.SNAPSHOT_TX_LEVEL_SERIALIZABLE);
            if ((snapshotTxLevelSerializable != null) && (snapshotTxLevelSerializable.equalsIgnoreCase("true"))) {
                cla.add("-oraTxLevelSerializable");
            }

            String mtkCopyDelimiter = ServerConf.getProperty(ServerConfProperty.MTK_COPY_DELIMITER);
            if (mtkCopyDelimiter != null && mtkCopyDelimiter.length() > 0) {
                cla.add("-copyDelimiter");
                cla.add(mtkCopyDelimiter);
            }

            if (isFlagReplaceNullChar && !nullReplacementChar.isEmpty()) {
                cla.add("-replaceNullChar");
                cla.add(nullReplacementChar);
            }

            String lobBatchSize = ServerConf.getPositiveIntPropertyStringValue(ServerConfProperty.LOB_BATCH_SIZE);
            if (lobBatchSize != null) {
                cla.add("-lobBatchSize");
                cla.add(lobBatchSize.trim());
            }

            String batchSize = ServerConf.getProperty(ServerConfProperty.BATCH_SIZE);
            if (batchSize != null) {
                cla.add("-batchSize");
                cla.add(batchSize.trim());
            }

            if (propFilePath != null) {
                cla.add("-filterProp");
                cla.add(propFilePath);
            }

            cla.add("-dataOnly");

            cla.add("-truncLoad");

            boolean recreateConst = Boolean.parseBoolean(ServerConf.getProperty(ServerConfProperty.RECREATE_CONSTRAINTS));
            if (recreateConst)
                cla.add("-recreateConst");

            boolean skipAnalyze = Boolean.parseBoolean(ServerConf.getProperty(ServerConfProperty.SKIP_ANALYZE));
            if (!skipAnalyze)
                cla.add("-analyze");

            cla.add("-replicationMode");
            if (repGroup == RepConstants.REPLICATION_GROUP.SMR)
                cla.add(RepConstants.REPLICATION_GROUP.SMR.getChar());
            else // MMR only
                cla.add(RepConstants.REPLICATION_GROUP.MMR.getChar());

            setSnapshotConnRetryOptions(cla);
        } else if (migrationType == RepConstants.MIGRATION_TYPE.SCHEMA) {
            cla.add("-schemaOnly");

            cla.add("-constraints");
            // Foreign key constraints are always skipped here, whatever the replication group.
            cla.add("-skipFKConst");
            if (repGroup == RepConstants.REPLICATION_GROUP.MMR) {
                boolean skipCheckConst = Boolean.parseBoolean(ServerConf.getProperty(ServerConfProperty.SKIP_CHECK_CONSTRAINTS));
                if (skipCheckConst)
                    cla.add("-skipCKConst");
            }

            cla.add("-indexes");
        }

        if (mtkOpt != null) {
            cla.addAll(Arrays.asList(mtkOpt));
        }

        String osname = System.getProperty("os.name");
        if (osname.toLowerCase().contains("windows")) {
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

        cla.add("-targetSchema");
        cla.add(targetSchema.toString());
        cla.add("-sourceDBType");
        cla.add(srcDBType.toString());


        cla.add("-targetDBType");
        cla.add(targetDBType.toString());

        cla.add("-verbose");
        cla.add(mtkVerboseOption);

        cla.add("-genStats");
        cla.add("-statsFile");
        cla.add(mtkStatsFileName);
        cla.add("-exitOnError");


        cla.add("-importViewAsTable");
        cla.add("-escapeTabDelimiter");
        cla.add(String.valueOf(flagEscapeTabDelimiter));

        if (customColumnMapStr != null && customColumnMapStr.trim().length() > 0) {
            cla.add("-customColTypeMapping");
            cla.add(customColumnMapStr);
        }

        cla.add("-tables");
        cla.add(commaSepSourceTable);
        cla.add(srcSchema);

        return cla.toArray(new String[cla.size()]);
    }

    /**
     * Adds the snapshot connection retry options to cla. It is called only for DATA migrations.
     * Counts, intervals and timeouts are passed trimmed but not checked.
     */
    private static void setSnapshotConnRetryOptions(List<String> cla) {
        String snapshotConnRetryCount = ServerConf.getProperty(ServerConfProperty.SNAPSHOT_CONN_RETRY_COUNT);
        if (snapshotConnRetryCount != null) {
            cla.add("-connRetryCount");
            cla.add(snapshotConnRetryCount.trim());
        }

        String snapshotConnRetryInterval = ServerConf.getProperty(ServerConfProperty.SNAPSHOT_CONN_RETRY_INTERVAL);
        if (snapshotConnRetryInterval != null) {
            cla.add("-connRetryInterval");
            cla.add(snapshotConnRetryInterval.trim());
        }

        String snapshotAbortOnConnFailure = ServerConf.getProperty(ServerConfProperty.SNAPSHOT_ABORT_ON_CONN_FAILURE);
        // Only an explicit "false", ignoring case and surrounding blanks, is passed on. Any other
        // value adds nothing.
        if (snapshotAbortOnConnFailure != null && snapshotAbortOnConnFailure.trim().equalsIgnoreCase("false")) {
            cla.add("-abortOnConnFailure");
            cla.add(snapshotAbortOnConnFailure.trim());
        }

        String snapshotPGIdleTxSessionTimeout = ServerConf.getProperty(ServerConfProperty.SNAPSHOT_PG_IDLE_TX_SESSION_TIMEOUT);
        if (snapshotPGIdleTxSessionTimeout != null) {
            cla.add("-pgIdleTxSessionTimeout");
            cla.add(snapshotPGIdleTxSessionTimeout.trim());
        }
    }

    /**
     * Reads and runs the subscription control schema script. A read failure is only logged and
     * leaves the script empty. An SQLException from the script is logged at info and swallowed.
     * The trigger statements that follow are not guarded, so their SQLException reaches the
     * caller.
     */
    public static void createSubControlSchemaFunctions(Connection connection, boolean isUpgrade, boolean hasWhenTriggerConditionSupport)
            throws SQLException, RepException {
        String pkgScriptFile = "/scripts/postgres/control_schema_sub_triggers_body.sql";

        String packageDDLScript = "";
        try {
            packageDDLScript = Utility.readFileContents(PublisherUtil.class.getResourceAsStream(pkgScriptFile));
            RepConstants.DATABASE_TYPE dbType = RepConstants.DATABASE_TYPE.getDatabaseType(connection);
            if (dbType == RepConstants.DATABASE_TYPE.POSTGRESQL) {
                // The placeholder is dropped for plain PostgreSQL. Any other type detected from
                // the connection gets a statement that turns edb_redwood_strings off.
                packageDDLScript = packageDDLScript.replaceAll("@EDB_REDWOOD_STRINGS_OFF", "");
            } else {
                packageDDLScript = packageDDLScript.replaceAll("@EDB_REDWOOD_STRINGS_OFF", "SET edb_redwood_strings TO off;");

            }
        } catch (FileNotFoundException ex) {
            logger.severe(ex.getMessage());
        } catch (IOException ex) {
            logger.severe(ex.getMessage());
        }

        try {
            executeQuery(packageDDLScript, connection, true);
        } catch (SQLException ex) {
            logger.info(ex.getMessage());
        }

        // The trailing dot lets table names be appended directly to form qualified names.
        final String controlSchemaQualifier = "_edb_replicator_sub.";

        // Triggers are created only on a fresh install, not on upgrade.
        if (!isUpgrade) {
            /* Create triggers*/
            executeQuery(PGPublisherDAO
                            .getTriggerDefinition("xdb_sub_database_trigger", controlSchemaQualifier + "xdb_sub_database",
                                    "_edb_replicator_sub", "INSERT OR UPDATE OR DELETE", false, false,
                                    hasWhenTriggerConditionSupport, false, false), connection,
                    true);

            executeQuery(PGPublisherDAO
                            .getTriggerDefinition("xdb_subscription_tables_trigger", controlSchemaQualifier + "xdb_subscription_tables",
                                    "_edb_replicator_sub", "INSERT OR UPDATE OR DELETE", false, false,
                                    hasWhenTriggerConditionSupport, false, false), connection,
                    true);

            executeQuery(PGPublisherDAO
                            .getTriggerDefinition("xdb_subscriptions_trigger", controlSchemaQualifier + "xdb_subscriptions",
                                    "_edb_replicator_sub", "INSERT OR UPDATE OR DELETE", false, false,
                                    hasWhenTriggerConditionSupport, false, false), connection,
                    true);

            executeQuery(PGPublisherDAO
                            .getTriggerDefinition("xdb_tables_trigger", controlSchemaQualifier + "xdb_tables",
                                    "_edb_replicator_sub", "INSERT OR UPDATE OR DELETE", false, false,
                                    hasWhenTriggerConditionSupport, false, false), connection,
                    true);
        }
    }

    public static void createControlSchemaTriggers(Connection connection, boolean isUpgrade)
            throws SQLException, RepException {
        String pkgScriptFile = "/scripts/oracle/control_schema_triggers_body.sql";

        try {
            String packageDDLScript = Utility.readFileContents(PublisherUtil.class.getResourceAsStream(pkgScriptFile));

            String[] arrQuery = packageDDLScript.split("--@SPLIT");
            for (String query : arrQuery) {
                executeQuery(query, connection, true);
            }

        } catch (FileNotFoundException ex) {
            logger.severe(ex.getMessage());
        } catch (IOException ex) {
            logger.severe(ex.getMessage());
        } catch (SQLException ex) {
            logger.info(ex.getMessage());
        }
    }

    public static void createSubControlSchemaTriggers(Connection connection, boolean isUpgrade)
            throws SQLException, RepException {
        String pkgScriptFile = "/scripts/oracle/control_schema_sub_triggers_body.sql";

        try {
            String packageDDLScript = Utility.readFileContents(PublisherUtil.class.getResourceAsStream(pkgScriptFile));

            String[] arrQuery = packageDDLScript.split("--@SPLIT");
            for (String query : arrQuery) {
                executeQuery(query, connection, true);
            }
        } catch (FileNotFoundException ex) {
            logger.severe(ex.getMessage());
        } catch (IOException ex) {
            logger.severe(ex.getMessage());
        } catch (SQLException ex) {
            logger.info(ex.getMessage());
        }
    }

    public static void createControlSchemaTriggersSQLServer(Connection connection, boolean isUpgrade)
            throws SQLException, RepException {
        String pkgScriptFile = "/scripts/sqlserver/control_schema_triggers_body.sql";

        try {
            String packageDDLScript = Utility.readFileContents(PublisherUtil.class.getResourceAsStream(pkgScriptFile));

            //Available from SQL server 2012
            if (SQLServerPublisherDAO.isVersion2012OrGreater(connection)) {
                packageDDLScript = packageDDLScript.
                        replaceAll("@@EVENT_ID_SEQ_CONSTRUCT@@", "SELECT @event_id=NEXT VALUE FOR _edb_replicator_pub.rrep_common_seq;");
            } else {
                packageDDLScript = packageDDLScript.
                        replaceAll("@@EVENT_ID_SEQ_CONSTRUCT@@", "exec _edb_replicator_pub.nextval @sequenceName, @nextVal = @event_id output;");
            }

            // The split happens after placeholder substitution, so the substituted text can never
            // introduce a split point.
            String[] arrQuery = packageDDLScript.split("--@SPLIT");
            for (String query : arrQuery) {
                executeQuery(query, connection, true);

            }
        } catch (FileNotFoundException ex) {
            logger.severe(ex.getMessage());
        } catch (IOException ex) {
            logger.severe(ex.getMessage());
        } catch (SQLException ex) {
            logger.info(ex.getMessage());
        }
    }
}
