/*
 * Loads the replication server's key=value configuration file, picked by the server mode, into one
 * cached Properties object and answers typed lookups from it. Loading reads the file, drops keys
 * the current mode does not allow and values that fail their per-option check, then logs what is
 * left with password values masked. loadConfOptions does the eager load and then copies the SSL
 * store settings into JVM system properties, decrypting the two store passwords; getProperties
 * loads lazily when nothing is cached yet. Every typed getter goes through getProperty, which
 * trims values, and returns the option's default when a value is rejected.
 */
package com.drararix.replication.common;

import com.drararix.replication.backend.ReplicationServer;
import com.drararix.replication.security.DESDecrypter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;

/**
 * Static-only holder; all state lives in the shared properties field, and every method that loads
 * or replaces it through the synchronized entry points locks on the class object.
 */
public class ServerConf {

    protected static final Logger log = Logger.getLogger(ServerConf.class.getName());

    /**
     * Allowlist of option keys accepted when the server runs in PUBSERVER mode; any other key read
     * from the file is logged and removed during validation, so lookups for it fall back to
     * defaults.
     */
    private static final String[] PUB_SEVER_CONF_OPTIONS = {
        "replaceNullChar",
        "nullReplacementChar",
        "escapeTabDelimiter",
        "mtkCopyDelimiter",
        "useFastCopy",
        "enableConstBeforeDataLoad",
        "cpBatchSize",
        "batchSize",
        "importPartitionAsTable",
        "copyViaDBLinkOra",
        "skipAnalyze",
        "pgdbschedule",
        "defaultBatchUpdateMode",
        "switchBatchUpdateMode",
        "syncBatchSize",
        "busBatchThresholdCount",
        "bupBatchThresholdCount",
        "bupBatchThresholdRepeatLimit",
        "offlineSnapshot",
        "java.rmi.server.hostname",
        "logging.level",
        "uniquenessConflictDetection",
        "txSetMaxSize",
        "syncFetchSize",
        "skipConflictDetection",
        "alterDDLMaximumWaitTime",
        "enablePerformanceStats",
        "syncLoadThreadLimit",
        "postSyncShadowTableCleanup",
        "targetDBQueryTimeout",
        "ddlChangeTableLock",
        "lobBatchSize",
        "batchInitialSync",
        "snapshotParallelLoadCount",
        "snapshotParallelLoadRowLimit",
        "snapshotParallelTableLoaderLimit",
        "deadlockRetryCount",
        "deadlockWaitTime",
        "checkNewTxSet",
        "individualBatchCommitConflictThreshold",
        "logging.file.size",
        "logging.file.count",
        "snapshotTxLevelSerializable",
        "mtk.logging.file.size",
        "mtk.logging.file.count",
        "useOldCreateTxSet",
        "skipCheckConst",
        "persistZeroTxRepEvent",
        "oraJDBCCustomURL",
        "recreateConst",
        "skipTablePrivileges",
        "sslTrustStore",
        "sslTrustStorePassword",
        "sslTrustStoreType",
        "sslKeyStore",
        "sslKeyStoreType",
        "sslKeyStorePassword",
        "removeFilterConflictingRowsOnTarget",
        "skipDuplicateRows",
        "runCTEConflictDetectionQuery",
        "oraShadowTableQueryMode",
        "txMonitorPendingThresholdTime",
        "oraSyncIdChunkSize",
        "ctrlSchemaSyncEventsJobInterval",
        "walStreamQueueLimit",
        "walTxSetCreationInterval",
        "sendPeriodicLSNFeedback",
        "sendTimeoutFeedback",
        "switchSyncAfterFirstTxSetPoolProcessed",
        "periodicLSNFeedbackInterval",
        "timeoutFeedbackInterval",
        "dataSyncThreadCount",
        "customDateTimePattern",
        "logWALData",
        "enableReplicationOrigin",
        "pendingTxSetThreshold",
        "jdbc.pool.validationQueryTimeout",
        "enableCtrlDBReplicationOrigin",
        "useCustomSlotRestartLSN",
        "multiTxSetSplitThreshold",
        "historyCleanupDaysThreshold",
        "upsertMode",
        "logConflictInfoAsJSON",
        "pgShadowTableQueryMode",
        "pgTxMonitorThreshold",
        "offheapTimeStampCheck",
        "useNonPooledConnection",
        "walDataUsePlaceHolderOnCount",
        "pgSyncIdChunkSize",
        "joinTxMonitorForEveryTxSet",
        "exportedSnapshotTXCheck",
        "persistPubTableRepStats",
        "keepAlivesIdle",
        "keepAlivesInterval",
        "keepAlivesCount",
        "fetchSize",
        "disableShadowTableTriggerUpdate",
        "shadowTriggerUpdateStatementTimeout",
        "mtk.jvm.options",
        "replicateNewTxSet",
        "enableBUSForOra",
        "disableShadowTableUpdate",
        "EnableEPAS-Redwood2PG",
        "EnableEPAS-Redwood2EPAS-PG",
        "useJtdsDriver",
        "logging.default.locale",
        "unescapeSingeQuote",
        "snapshotConnRetryCount",
        "snapshotConnRetryInterval",
        "snapshotAbortOnConnFailure",
        "snapshotPGIdleTxSessionTimeOut",
        "txAvailabilityRetryCount",
        "syncLOBBatchSize",
        "dbLevelConflictDetection",
        "testDBLevelConflictDetection",
        "replicationSlotFailover",
        "passwordEncryptionMethod"
    };

    /**
     * Allowlist used in every mode other than PUBSERVER; it is much shorter than the publisher
     * list and also holds skipColDefaultClause, which the publisher list lacks.
     */
    private static final String[] SUB_SEVER_CONF_OPTIONS = {
        "importPartitionAsTable",
        "java.rmi.server.hostname",
        "logging.level",
        "skipCheckConst",
        "snapshotParallelLoadCount",
        "snapshotParallelLoadRowLimit",
        "snapshotParallelTableLoaderLimit",
        "logging.file.size",
        "logging.file.count",
        "skipTablePrivileges",
        "skipColDefaultClause",
        "sslTrustStore",
        "sslTrustStorePassword",
        "sslTrustStoreType",
        "sslKeyStore",
        "sslKeyStoreType",
        "sslKeyStorePassword",
        "EnableEPAS-Redwood2PG",
        "EnableEPAS-Redwood2EPAS-PG",
        "useJtdsDriver",
        "logging.default.locale",
        "passwordEncryptionMethod"
    };

    /**
     * Relative path, so the file is looked up against the process working directory, not the
     * install location.
     */
    private static final String CONFIG_HOME = "../etc";

    /**
     * Cached configuration shared by all lookups; volatile so a replacement made by setProperties
     * is seen by other threads, while loads go through the synchronized methods.
     */
    private static volatile Properties properties;

    /**
     * Eager load used at startup (reload false) and for refreshes (reload true); skipLogging
     * switches error reporting from the logger to standard output.
     */
    public synchronized static Properties loadConfOptions(boolean skipLogging, boolean reload) throws RepException {
        if (!skipLogging) {
            if (reload) {
                log.log(Level.INFO, "Reloading xdb configuration properties from {0}", new Object[] { getConfigPropertiesFilePath() });
            } else {
                log.log(Level.INFO, "Loading xdb configuration properties from {0}", new Object[] { getConfigPropertiesFilePath() });
            }
        }
        // If reading fails, the assignment below never happens, so on a reload the previously
        // cached properties stay in use.
        try {
            properties = loadProperties();
        } catch (IOException ex) {
            if (!skipLogging) {
                Logger.getLogger("").log(Level.SEVERE, ex.getMessage(), ex);
            } else {
                System.out.println("Error: " + ex.getMessage());
            }
            // A failed first load ends the process with exit status -1; a failed reload instead
            // surfaces as RepException to the caller.
            if (!reload) {
                System.exit(-1);
            }
            throw new RepException(ex);
        }

        // Default store types are set only on the first load and before the SSL copy below, so
        // configured sslTrustStoreType or sslKeyStoreType values override them; a reload keeps
        // whatever system values were set earlier.
        if (!reload) {
            System.setProperty("javax.net.ssl.trustStoreType", "jks");
            System.setProperty("javax.net.ssl.keyStoreType", "pkcs12");
        }
        // Must run after the properties field is assigned, because it reads through getProperty,
        // which uses the cached properties.
        setSystemSslProperties();

        return properties;
    }

    /**
     * Copies each non-blank SSL option into its javax.net.ssl system property; blank or absent
     * options leave any earlier system value untouched, so removing an option from the file and
     * reloading does not clear it.
     */
    private static void setSystemSslProperties() {
        // Read once and passed to the decrypter for both store passwords.
        String passwordEncryptionMethod = ServerConf.getProperty(ServerConfProperty.PASSWORD_ENCRYPTION_METHOD);
        String propValue = getProperty(ServerConfProperty.SSL_TRUST_STORE);
        if (StringUtils.isNotBlank(propValue)) {
            System.setProperty("javax.net.ssl.trustStore", propValue.trim());
        }
        propValue = getProperty(ServerConfProperty.SSL_TRUST_STORE_PASSWORD);
        if (StringUtils.isNotBlank(propValue)) {
            try {
                // A decryption failure is logged and the trust store password system property is
                // simply not set; the remaining SSL options are still processed.
                String trustStorePassword = DESDecrypter.getInstance(passwordEncryptionMethod).decrypt(propValue.trim());
                System.setProperty("javax.net.ssl.trustStorePassword", trustStorePassword);
            } catch (RepException re) {
                Logger.getLogger("").log(Level.SEVERE, re.getMessage(), re);
            }
        }
        propValue = getProperty(ServerConfProperty.SSL_TRUST_STORE_TYPE);
        if (StringUtils.isNotBlank(propValue)) {
            System.setProperty("javax.net.ssl.trustStoreType", propValue.trim());
        }
        propValue = getProperty(ServerConfProperty.SSL_KEY_STORE);
        if (StringUtils.isNotBlank(propValue)) {
            System.setProperty("javax.net.ssl.keyStore", propValue.trim());
        }
        propValue = getProperty(ServerConfProperty.SSL_KEY_STORE_PASSWORD);
        if (StringUtils.isNotBlank(propValue)) {
            try {
                String keyStorePassword = DESDecrypter.getInstance(passwordEncryptionMethod).decrypt(propValue.trim());
                System.setProperty("javax.net.ssl.keyStorePassword", keyStorePassword);
            } catch (RepException re) {
                Logger.getLogger("").log(Level.SEVERE, re.getMessage(), re);
            }
        }   
        propValue = getProperty(ServerConfProperty.SSL_KEY_STORE_TYPE);
        if (StringUtils.isNotBlank(propValue)) {
            System.setProperty("javax.net.ssl.keyStoreType", propValue.trim());
        }
    }

    public static String getConfigPropertiesFilePath() {
        // For example, a mode of PUBSERVER gives "../etc/xdb_pubserver.conf" with a forward-slash
        // separator.
        String configFileName = "xdb_" + ReplicationServer.getServerMode().toLowerCase() + ".conf";
        return CONFIG_HOME + File.separator + configFileName;
    }

    /**
     * Lazy accessor used by all getters; synchronized so two threads cannot load the file at the
     * same time.
     */
    public synchronized static Properties getProperties() {
        if (properties == null) {
            try {
                properties = loadProperties();
            } catch (IOException ex) {
                log.log(Level.SEVERE, "Error while loading properties file {0}, reason: {1}", new Object[] { getConfigPropertiesFilePath(), ex.getMessage() });
                // The empty object is not cached, so the next call retries the file; values set on
                // it through setProperty are lost.
                return new Properties();
            }
        }
        return properties;
    }

    private static Properties loadProperties() throws FileNotFoundException, IOException {
        log.log(Level.INFO, "Loading server configuration properties file {0}...", getConfigPropertiesFilePath());
        return loadProperties(getConfigPropertiesFilePath());
    }

    /**
     * Options with a default go through the two-argument lookup, which also handles logging;
     * options without one return null when absent, with no warning.
     */
    public static String getProperty(ServerConfProperty prop) {
        if (prop.getDefaultValue() != null) {
            return getProperty(prop.getName(), prop.getDefaultValue());
        } else {
            // Trimmed so values such as "100 " parse in the numeric getters.
            String propValue = getProperties().getProperty(prop.getName());
            if (propValue != null) {
                propValue = propValue.trim();
            }
            return propValue;
        }
    }

    /**
     * Properties.getProperty returns defaultValue when the key is absent, and that default is
     * trimmed too; both values are logged at FINE, masked for password options.
     */
    public static String getProperty(String propName, String defaultValue) {
        String propValue = getProperties().getProperty(propName, defaultValue);
        // Reached only when the key is missing and defaultValue is null.
        if (propValue == null) {
            log.log(Level.WARNING, "The option {0} is not defined in the properties file {1}!", new Object[] { propName, getConfigPropertiesFilePath() });
        } else {
            propValue = propValue.trim();
        }
        log.log(Level.FINE, "Option name: {0}, custom value: {1}, default value: {2}", new Object[] { propName, maskSecret(propName, propValue), maskSecret(propName, defaultValue) });
        return propValue;
    }

    /**
     * Returns the trimmed text unchanged when it parses to a positive int, e.g. "+8" is returned
     * as "+8"; "0", "-3" or "abc" are logged and the default text is returned, and a missing value
     * returns the default without logging.
     */
    public static String getPositiveIntPropertyStringValue(ServerConfProperty prop) {
        String strValue = getProperty(prop);
        try {
            if (strValue != null) {
                // Numbers outside the int range also raise NumberFormatException and are reported
                // as invalid.
                int value = Integer.valueOf(strValue);
                if (value > 0) {
                    return strValue;
                } else {
                    log.log(Level.SEVERE, "The value of property {0} must be greater than 0.", new Object[] { prop.getName() });
                }
            }
        } catch (NumberFormatException e) {
            log.log(Level.SEVERE, "The value of property {0} is invalid.\nReason: {1}", new Object[] { prop.getName(), e.getMessage() });
        }
        return prop.getDefaultValue();
    }

    /**
     * A missing value makes Integer.valueOf throw NumberFormatException, so it is handled like an
     * unparsable one; e.g. "0" logs the range error and returns the parsed default.
     */
    public static int getPositiveIntProperty(ServerConfProperty prop) {
        try {
            int value = Integer.valueOf(getProperty(prop));
            if (value > 0) {
                return value;
            } else {
                log.log(Level.SEVERE, "The value of property {0} must be greater than 0.", new Object[] { prop.getName() });
            }
        } catch (NumberFormatException e) {
            log.log(Level.SEVERE, "The value of property {0} is invalid.\nReason: {1}", new Object[] { prop.getName(), e.getMessage() });
        }
        return Integer.valueOf(prop.getDefaultValue());
    }

    /**
     * Same as getPositiveIntProperty but accepts 0; e.g. "-1" is logged and the default is
     * returned.
     */
    public static int getPositiveOrZeroIntProperty(ServerConfProperty prop) {
        try {
            int value = Integer.valueOf(getProperty(prop));
            if (value >= 0) {
                return value;
            } else {
                log.log(Level.SEVERE, "The value of property {0} must be greater than or equal to 0.", new Object[] { prop.getName() });
            }
        } catch (NumberFormatException e) {
            log.log(Level.SEVERE, "The value of property {0} is invalid.\nReason: {1}", new Object[] { prop.getName(), e.getMessage() });
        }
        return Integer.valueOf(prop.getDefaultValue());
    }

    /**
     * Long counterpart of getPositiveIntProperty; values up to Long.MAX_VALUE parse, anything
     * larger is reported as invalid.
     */
    public static long getPositiveLongProperty(ServerConfProperty prop) {
        try {
            long value = Long.valueOf(getProperty(prop));
            if (value > 0) {
                return value;
            } else {
                log.log(Level.SEVERE, "The value of property {0} must be greater than 0.", new Object[] { prop.getName() });
            }
        } catch (NumberFormatException e) {
            log.log(Level.SEVERE, "The value of property {0} is invalid.\nReason: {1}", new Object[] { prop.getName(), e.getMessage() });
        }
        return Long.valueOf(prop.getDefaultValue());
    }

    /**
     * Long counterpart that accepts 0 and rejects only negatives or unparsable text.
     */
    public static long getPositiveOrZeroLongProperty(ServerConfProperty prop) {
        try {
            long value = Long.valueOf(getProperty(prop));
            if (value >= 0) {
                return value;
            } else {
                log.log(Level.SEVERE, "The value of property {0} must be greater than or equal to 0.", new Object[] { prop.getName() });
            }
        } catch (NumberFormatException e) {
            log.log(Level.SEVERE, "The value of property {0} is invalid.\nReason: {1}", new Object[] { prop.getName(), e.getMessage() });
        }
        return Long.valueOf(prop.getDefaultValue());
    }

    /**
     * No range check: any parsable int, negatives included, is returned; only unparsable or
     * missing values fall back to the default.
     */
    public static int getIntProperty(ServerConfProperty prop) {
        int value;
        try {
            value = Integer.valueOf(getProperty(prop));
        } catch (NumberFormatException e) {
            log.log(Level.SEVERE, "The value property {0} value is invalid.\nReason: {1}", new Object[] { prop.getName(), e.getMessage() });
            return Integer.valueOf(prop.getDefaultValue());
        }
        return value;
    }

    /**
     * Boolean.parseBoolean yields true only for "true" in any letter case; null, "yes" or "1" give
     * false.
     */
    public static boolean getBooleanProperty(ServerConfProperty prop) {
        return Boolean.parseBoolean(getProperty(prop));
    }

    /**
     * Changes only the in-memory copy; the file is not written and a reload replaces the value.
     */
    public static void setProperty(ServerConfProperty prop, String value) {
        getProperties().setProperty(prop.getName(), value);
    }

    /**
     * Properties.load keeps the last value when a key appears twice in the file; the stream is
     * closed by try-with-resources even if validation or logging throws.
     */
    private static Properties loadProperties(String confFilePath) throws FileNotFoundException, IOException {
        Properties props = new Properties();
        try (InputStream input = new FileInputStream(confFilePath)) {
            props.load(input);
            // Validation runs before logging so the logged list shows only options that survived.
            validateProperties(props);
            log.log(Level.INFO, "Loaded server configuration properties file {0}.", confFilePath);
            logModifiedProperties(props);
        }
        return props;
    }

    /**
     * Edits props in place: each entry whose key is not allowed for the current mode, or whose
     * trimmed value fails ServerConfProperty.isValid, is logged and removed.
     */
    private static void validateProperties(Properties props) {
        List<String> options;
        // Mode match is case-insensitive; any mode other than PUBSERVER uses the subscriber
        // allowlist.
        if (ReplicationServer.getServerMode().equalsIgnoreCase("PUBSERVER")) {
            options = Arrays.asList(PUB_SEVER_CONF_OPTIONS);
        } else {
            options = Arrays.asList(SUB_SEVER_CONF_OPTIONS);
        }

        Iterator<Map.Entry<Object, Object>> iter = props.entrySet().iterator();

        while (iter.hasNext()) {
            Map.Entry<Object, Object> entry = iter.next();
            String propName = (String) entry.getKey();

            // Removal goes through the iterator so entries can be dropped during the walk without
            // a ConcurrentModificationException.
            if (!options.contains(propName)) {
                log.log(Level.WARNING, Messages.getMessage("invalid.parameter.warning", new String[] { propName, ServerConf.getConfigPropertiesFilePath() }));
                iter.remove();
            } else {
                ServerConfProperty scp = ServerConfProperty.get(propName);
                String propValue = (String) entry.getValue();

                if (!scp.isValid(propValue.trim())) {
                    // A minimum other than -1 marks a numeric range option and selects the range
                    // warning; otherwise the warning lists the accepted values.
                    if (scp.getMinValue() != -1) {
                        log.log(
                            Level.WARNING,
                            Messages.getMessage(
                                "invalid.parameter.range.value.warning",
                                new Object[] {
                                    propName,
                                    propValue,
                                    ServerConf.getConfigPropertiesFilePath(),
                                    scp.getMinValue(),
                                    scp.getMaxValue()
                                }
                            )
                        );
                    } else {
                        log.log(
                            Level.WARNING,
                            Messages.getMessage(
                                "invalid.parameter.list.value.warning",
                                new Object[] {
                                    propName,
                                    propValue,
                                    ServerConf.getConfigPropertiesFilePath(),
                                    scp.getValidValues().toString()
                                }
                            )
                        );
                    }
                    // Dropping the invalid entry makes later lookups return the option's default
                    // instead of the bad value.
                    iter.remove();
                }
            }
        }
    }

    /**
     * Builds one INFO record with a line per remaining option; order follows the Properties hash
     * table, not the file, and an empty file logs an empty message.
     */
    private static void logModifiedProperties(Properties props) {
        Iterator<Map.Entry<Object, Object>> iter = props.entrySet().iterator();
        StringBuilder logModifiedConfs = new StringBuilder();

        while (iter.hasNext()) {
            Map.Entry<Object, Object> entry = iter.next();
            String propName = (String) entry.getKey();
            String propValue = (String) entry.getValue();
            logModifiedConfs.append("\n The conf option '").append(propName).append("' set to '").append(maskSecret(propName, propValue.trim())).append("'");
        }
        log.info(logModifiedConfs.toString());
    }

    // Hides the values of password options so they never reach the log.
    private static String maskSecret(String propName, String propValue) {
        if (propValue != null && propName != null && propName.toLowerCase().contains("password")) {
            return "********";
        }
        return propValue;
    }

    /**
     * Private so the class is used only through its static methods.
     */
    private ServerConf() {
    }

    /**
     * Package-private hook that swaps the cache directly, skipping validation and the SSL system
     * property copy; passing null makes the next getProperties call read the file again.
     */
    static void setProperties(Properties properties) {
        ServerConf.properties = properties;
    }

}
