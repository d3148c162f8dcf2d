/*
 * Reads the properties file for the current server mode from ../etc, keeps only the option names
 * allowed for that mode, and caches the result in a static volatile Properties object.
 * loadConfOptions is the startup and reload entry point; it replaces the cache, then copies SSL
 * store settings into the javax.net.ssl system properties, decrypting passwords on the way.
 * getProperties loads lazily when nothing is cached. The typed getters read through getProperty
 * and fall back to the ServerConfProperty default when a value is missing, unparsable or out of
 * range.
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

public class ServerConf
{

    protected static final Logger log = Logger.getLogger(ServerConf.class.getName());

    /**
     * Allow-list applied when the server mode is PUBSERVER, ignoring case. Any key in the file
     * that is not named here is warned about and removed at load, so a new publication option must
     * be added here to take effect.
     */
    private static final String[] PUB_SEVER_CONF_OPTIONS = {"replaceNullChar", "nullReplacementChar",
            "escapeTabDelimiter",
            "mtkCopyDelimiter", "useFastCopy", "enableConstBeforeDataLoad",
            "cpBatchSize", "batchSize", "importPartitionAsTable",
            "copyViaDBLinkOra", "skipAnalyze", "pgdbschedule", "defaultBatchUpdateMode", "switchBatchUpdateMode",
            "syncBatchSize", "busBatchThresholdCount",
            "bupBatchThresholdCount", "bupBatchThresholdRepeatLimit", "offlineSnapshot", "java.rmi.server.hostname",
            "logging.level",
            "uniquenessConflictDetection", "txSetMaxSize", "syncFetchSize", "skipConflictDetection",
            "alterDDLMaximumWaitTime",
            "enablePerformanceStats", "syncLoadThreadLimit", "postSyncShadowTableCleanup", "targetDBQueryTimeout",
            "ddlChangeTableLock",
            "lobBatchSize", "batchInitialSync", "snapshotParallelLoadCount", "snapshotParallelLoadRowLimit",
            "snapshotParallelTableLoaderLimit", "deadlockRetryCount", "deadlockWaitTime",
            "checkNewTxSet", "individualBatchCommitConflictThreshold", "logging.file.size", "logging.file.count",
            "snapshotTxLevelSerializable",
            "mtk.logging.file.size", "mtk.logging.file.count", "useOldCreateTxSet", "skipCheckConst",
            "persistZeroTxRepEvent",
            "oraJDBCCustomURL", "recreateConst", "skipTablePrivileges", "sslTrustStore", "sslTrustStorePassword",
            "sslTrustStoreType",
            "sslKeyStore", "sslKeyStoreType", "sslKeyStorePassword", "removeFilterConflictingRowsOnTarget",
            "skipDuplicateRows",
            "runCTEConflictDetectionQuery", "oraShadowTableQueryMode", "txMonitorPendingThresholdTime",
            "oraSyncIdChunkSize", "ctrlSchemaSyncEventsJobInterval",
            "walStreamQueueLimit", "walTxSetCreationInterval", "sendPeriodicLSNFeedback", "sendTimeoutFeedback",
            "switchSyncAfterFirstTxSetPoolProcessed", "periodicLSNFeedbackInterval", "timeoutFeedbackInterval",
            "dataSyncThreadCount", "customDateTimePattern",
            "logWALData", "enableReplicationOrigin", "pendingTxSetThreshold", "jdbc.pool.validationQueryTimeout",
            "enableCtrlDBReplicationOrigin",
            "useCustomSlotRestartLSN", "multiTxSetSplitThreshold", "historyCleanupDaysThreshold", "upsertMode",
            "logConflictInfoAsJSON", "pgShadowTableQueryMode",
            "pgTxMonitorThreshold", "offheapTimeStampCheck", "useNonPooledConnection", "walDataUsePlaceHolderOnCount",
            "pgSyncIdChunkSize", "joinTxMonitorForEveryTxSet",
            "exportedSnapshotTXCheck", "persistPubTableRepStats", "keepAlivesIdle", "keepAlivesInterval",
            "keepAlivesCount", "fetchSize",
            "disableShadowTableTriggerUpdate", "shadowTriggerUpdateStatementTimeout", "mtk.jvm.options",
            "replicateNewTxSet", "enableBUSForOra",
            "disableShadowTableUpdate", "EnableEPAS-Redwood2PG", "EnableEPAS-Redwood2EPAS-PG", "useJtdsDriver", "logging.default.locale"};

    /**
     * Allow-list for every other server mode, a subset of the publication list. A publication-only
     * key in that file is dropped with a warning.
     */
    private static final String[] SUB_SEVER_CONF_OPTIONS = {"importPartitionAsTable",
            "java.rmi.server.hostname", "logging.level", "skipCheckConst",
            "snapshotParallelLoadCount", "snapshotParallelLoadRowLimit", "snapshotParallelTableLoaderLimit",
            "logging.file.size",
            "logging.file.count", "skipTablePrivileges", "sslTrustStore", "sslTrustStorePassword", "sslTrustStoreType",
            "sslKeyStore",
            "sslKeyStoreType", "sslKeyStorePassword", "EnableEPAS-Redwood2PG", "EnableEPAS-Redwood2EPAS-PG", "useJtdsDriver", "logging.default.locale"
    };

    /**
     * The server conf directory
     */
    private static final String CONFIG_HOME = "../etc";

    /**
     * Static member holding the properties read from the conf file
     */
    private static volatile Properties properties;


    /**
     * reload false means startup, where a read failure exits the JVM with status -1. With reload
     * true the failure is rethrown as RepException, and because the assignment below never
     * completes, the previously cached properties stay in use. skipLogging sends error text to
     * standard output instead of the logger.
     */
    public static synchronized Properties loadConfOptions(boolean skipLogging, boolean reload)
            throws RepException
    {
        if (!skipLogging)
        {
            if (reload)
            {

                log.log(Level.INFO, "Reloading xdb configuration properties from {0}",
                        getConfigPropertiesFilePath());
            }
            else
            {
                log.log(Level.INFO, "Loading xdb configuration properties from {0}",
                        getConfigPropertiesFilePath());
            }
        }

        try
        {
            // The cache is replaced in one assignment, so readers of the volatile field see either
            // the old set or the new one, never a half-loaded one.
            properties = loadProperties();
        }
        catch (IOException ex)
        {
            if (!skipLogging)
                Logger.getLogger("").log(Level.SEVERE, ex.getMessage(), ex);
            else
                System.out.println("Error: " + ex.getMessage());
            // Startup cannot continue without configuration; the throw after this is reached only
            // on reload.
            if (!reload)
                System.exit(-1);
            throw new RepException(ex);
        }

        // Default store types are set only on first load, before setSystemSslProperties may
        // override them from the file. On reload they are not reset, so a type removed from the
        // file keeps its last system value.
        if (!reload)
        {
            System.setProperty("javax.net.ssl.trustStoreType", "jks");
            System.setProperty("javax.net.ssl.keyStoreType", "pkcs12");
        }

        // Runs on every load and reads the new cache through getProperty.
        setSystemSslProperties();

        return properties;
    }

    /**
     * Sets the system SSL properties based on configuration options
     */
    private static void setSystemSslProperties()
    {
        // Blank or missing values are skipped, leaving any existing system property untouched.
        String propValue = ServerConf.getProperty(ServerConfProperty.SSL_TRUST_STORE);
        if (StringUtils.isNotBlank(propValue))
        {
            System.setProperty("javax.net.ssl.trustStore", propValue.trim());
        }
        propValue = ServerConf.getProperty(ServerConfProperty.SSL_TRUST_STORE_PASSWORD);
        if (StringUtils.isNotBlank(propValue))
        {
            try
            {
                // The configured value is decrypted first. If decryption fails, the error is
                // logged, the password system property is left as it was, and the remaining SSL
                // settings are still applied.
                String trustStorePassword = DESDecrypter.getInstance().decrypt(propValue.trim());
                System.setProperty("javax.net.ssl.trustStorePassword", trustStorePassword);
            }
            catch (RepException re)
            {
                Logger.getLogger("").log(Level.SEVERE, re.getMessage(), re);
            }
        }
        // A configured type replaces the jks or pkcs12 default set at first load.
        propValue = ServerConf.getProperty(ServerConfProperty.SSL_TRUST_STORE_TYPE);
        if (StringUtils.isNotBlank(propValue))
        {
            System.setProperty("javax.net.ssl.trustStoreType", propValue.trim());
        }
        propValue = ServerConf.getProperty(ServerConfProperty.SSL_KEY_STORE);
        if (StringUtils.isNotBlank(propValue))
        {
            System.setProperty("javax.net.ssl.keyStore", propValue.trim());
        }
        propValue = ServerConf.getProperty(ServerConfProperty.SSL_KEY_STORE_PASSWORD);
        if (StringUtils.isNotBlank(propValue))
        {
            try
            {
                String keyStorePassword = DESDecrypter.getInstance().decrypt(propValue.trim());
                System.setProperty("javax.net.ssl.keyStorePassword", keyStorePassword);
            }
            catch (RepException re)
            {
                Logger.getLogger("").log(Level.SEVERE, re.getMessage(), re);
            }
        }
        propValue = ServerConf.getProperty(ServerConfProperty.SSL_KEY_STORE_TYPE);
        if (StringUtils.isNotBlank(propValue))
        {
            System.setProperty("javax.net.ssl.keyStoreType", propValue.trim());
        }
    }

    /**
     * Returns the server conf file path.
     *
     * @return the server conf file path
     */
    public static String getConfigPropertiesFilePath()
    {
        // For example, server mode PubServer gives ../etc/xdb_pubserver.conf, a path relative to
        // the process working directory.
        String configFileName = "xdb_" + ReplicationServer.getServerMode().toLowerCase() + ".conf";
        return ServerConf.CONFIG_HOME + File.separator + configFileName;
    }

    /**
     * Returns the properties read from the conf file
     *
     * @return the properties read from the conf file
     */
    public static synchronized Properties getProperties()
    {
        // Lazy load for callers that run before loadConfOptions. On failure an empty Properties is
        // returned without being cached, so the next call retries and anything set on the returned
        // object is lost.
        if (ServerConf.properties == null)
        {
            try
            {
                properties = loadProperties();
            }
            catch (IOException ex)
            {
                log.log(Level.SEVERE, "Error while loading properties file {0}, reason: {1}",
                        new Object[] {getConfigPropertiesFilePath(), ex.getMessage()});
                return new Properties();
            }
        }
        return ServerConf.properties;
    }

    /**
     * Logs the resolved path, then reads it; each caller decides whether an IOException is fatal.
     */
    private static Properties loadProperties()
            throws FileNotFoundException, IOException
    {
        log.log(Level.INFO, "Loading server configuration properties file {0}...",
                ServerConf.getConfigPropertiesFilePath());
        return loadProperties(getConfigPropertiesFilePath());
    }

    /**
     * Returns the specified property
     *
     * @param prop the property
     * @return the property value
     */
    public static String getProperty(ServerConfProperty prop)
    {
        // A property with a default goes through the two-argument form. One without a default is
        // read raw, trimmed, and may be returned as null with no warning.
        if (prop.getDefaultValue() != null)
        {
            return getProperty(prop.getName(), prop.getDefaultValue());
        }
        String propValue = getProperties().getProperty(prop.getName());
        if (propValue != null)
            propValue = propValue.trim();
        return propValue;
    }

    /**
     * Returns the specified property
     *
     * @param propName the property name
     * @param defaultValue the value used when the property is not set
     * @return the property value
     */
    public static String getProperty(String propName, String defaultValue)
    {
        // The file value wins over the default, and null results only when both are absent, which
        // is warned about. Values are trimmed, so ' 100 ' becomes '100'.
        String propValue = getProperties().getProperty(propName, defaultValue);
        if (propValue == null)
        {
            log.log(Level.WARNING, "The option {0} is not defined in the properties file {1}!",
                    new Object[] {propName, getConfigPropertiesFilePath()});
        }
        else
            propValue = propValue.trim();

        // Logged at FINE on every lookup, including each call made by the typed getters.
        log.log(Level.FINE, "Option name: {0}, custom value: {1}, default value: {2}",
                new Object[] {propName, propValue, defaultValue});
        return propValue;
    }

    /**
     * Returns the specified positive int property
     *
     * @param prop the property
     * @return the specified positive int property
     */
    public static String getPositiveIntPropertyStringValue(ServerConfProperty prop)
    {
        // A missing value returns the default quietly. A value that is zero, negative or not an
        // int is logged as SEVERE and also replaced by the default; for example, '0' and 'abc'
        // both yield the default string, which is not itself checked.
        String strValue = getProperty(prop);
        try
        {
            if (strValue != null)
            {
                int value = Integer.valueOf(strValue);
                if (value > 0)
                {
                    return strValue;
                }
                else
                {
                    log.log(Level.SEVERE, "The value of property {0} must be greater than 0.", prop.getName());
                }
            }

        }
        catch (NumberFormatException e)
        {
            log.log(Level.SEVERE, "The value of property {0} is invalid.\nReason: {1}",
                    new Object[] {prop.getName(), e.getMessage()});
        }
        return prop.getDefaultValue();
    }

    /**
     * Returns the specified positive int property
     *
     * @param prop the property
     * @return the specified positive int property
     */
    public static int getPositiveIntProperty(ServerConfProperty prop)
    {
        try
        {
            // Integer.valueOf throws NumberFormatException for null as well as for bad text, so a
            // missing value is logged and handled like an invalid one.
            int value = Integer.valueOf(getProperty(prop));
            if (value > 0)
            {
                return value;
            }
            else
            {
                log.log(Level.SEVERE, "The value of property {0} must be greater than 0.", prop.getName());
            }
        }
        catch (NumberFormatException e)
        {
            log.log(Level.SEVERE, "The value of property {0} is invalid.\nReason: {1}",
                    new Object[] {prop.getName(), e.getMessage()});
        }
        // The default is parsed outside the try, so it must itself be an int string or the
        // exception reaches the caller.
        return Integer.valueOf(prop.getDefaultValue());
    }

    /**
     * Returns the specified positive or zero int property
     *
     * @param prop the property
     * @return the specified positive or zero int property
     */
    public static int getPositiveOrZeroIntProperty(ServerConfProperty prop)
    {
        try
        {
            // Zero is accepted here: '0' returns 0, while '-1' is logged and replaced by the
            // default.
            int value = Integer.valueOf(getProperty(prop));
            if (value >= 0)
            {
                return value;
            }
            else
            {
                log.log(Level.SEVERE, "The value of property {0} must be greater than or equal to 0.",
                        prop.getName());
            }
        }
        catch (NumberFormatException e)
        {
            log.log(Level.SEVERE, "The value of property {0} is invalid.\nReason: {1}",
                    new Object[] {prop.getName(), e.getMessage()});
        }
        return Integer.valueOf(prop.getDefaultValue());
    }

    /**
     * Returns the specified positive long property
     *
     * @param prop the property
     * @return the specified positive long property
     */
    public static long getPositiveLongProperty(ServerConfProperty prop)
    {
        try
        {
            // Long parsing allows values beyond int range, such as '3000000000'. Zero or negative
            // values fall back to the default.
            long value = Long.valueOf(getProperty(prop));
            if (value > 0)
            {
                return value;
            }
            else
            {
                log.log(Level.SEVERE, "The value of property {0} must be greater than 0.", prop.getName());
            }
        }
        catch (NumberFormatException e)
        {
            log.log(Level.SEVERE, "The value of property {0} is invalid.\nReason: {1}",
                    new Object[] {prop.getName(), e.getMessage()});
        }
        return Long.valueOf(prop.getDefaultValue());
    }

    /**
     * Returns the specified positive or zero long property
     *
     * @param prop the property
     * @return the specified positive or zero long property
     */
    public static long getPositiveOrZeroLongProperty(ServerConfProperty prop)
    {
        try
        {
            // Same rule as the int variant: zero is allowed, and negatives fall back to the
            // default.
            long value = Long.valueOf(getProperty(prop));
            if (value >= 0)
            {
                return value;
            }
            else
            {
                log.log(Level.SEVERE, "The value of property {0} must be greater than or equal to 0.",
                        prop.getName());
            }
        }
        catch (NumberFormatException e)
        {
            log.log(Level.SEVERE, "The value of property {0} is invalid.\nReason: {1}",
                    new Object[] {prop.getName(), e.getMessage()});
        }
        return Long.valueOf(prop.getDefaultValue());
    }

    /**
     * Returns the specified int property
     *
     * @param prop the property
     * @return the specified int property
     */
    public static int getIntProperty(ServerConfProperty prop)
    {
        try
        {
            // Negative values pass. Only text that does not parse as an int, including
            // out-of-range numbers such as '2147483648', falls back to the default.
            return Integer.valueOf(getProperty(prop));
        }
        catch (NumberFormatException e)
        {
            log.log(Level.SEVERE, "The value property {0} value is invalid.\nReason: {1}",
                    new Object[] {prop.getName(), e.getMessage()});
        }
        return Integer.valueOf(prop.getDefaultValue());
    }

    /**
     * Returns the specified boolean flag value
     *
     * @param prop the flag
     * @return the specified boolean property
     */
    public static boolean getBooleanProperty(ServerConfProperty prop)
    {
        // Only 'true' in any case gives true; null, 'yes' and '1' all give false. Surrounding
        // spaces were already trimmed by getProperty.
        return Boolean.parseBoolean(getProperty(prop));
    }

    /**
     * Sets the specified property value
     *
     * @param prop the property
     * @param value the property value
     */
    public static void setProperty(ServerConfProperty prop, String value)
    {
        // Changes only the cached object in memory, not the file. The next loadConfOptions
        // replaces the cache and drops the change, and SSL system properties are not refreshed.
        getProperties().setProperty(prop.getName(), value);
    }

    /**
     * Loads the properties file to the properties object.
     *
     * @param confFilePath The properties file path.
     * @return the populated properties object
     * @throws java.io.FileNotFoundException
     * @throws java.io.IOException
     */
    private static Properties loadProperties(String confFilePath)
            throws FileNotFoundException, IOException
    {
        Properties props = new Properties();
        // try-with-resources closes the stream even when loading or validation throws. A missing
        // file surfaces as FileNotFoundException.
        try (InputStream input = new FileInputStream(confFilePath))
        {
            props.load(input);
            // Validation runs before logging, so only the options that survive filtering are
            // logged and returned.
            validateProperties(props);
            log.log(Level.INFO, "Loaded server configuration properties file {0}.",
                    confFilePath);
            logModifiedProperties(props);
        }
        return props;
    }

    private static void validateProperties(Properties props)
    {
        List<String> options;
        // Server mode is compared ignoring case, so pubserver and PubServer both pick the
        // publication list.
        if (ReplicationServer.getServerMode().equalsIgnoreCase("PUBSERVER"))
        {
            options = Arrays.asList(PUB_SEVER_CONF_OPTIONS);
        }
        else
        {
            options = Arrays.asList(SUB_SEVER_CONF_OPTIONS);
        }
        // Removing through the iterator avoids ConcurrentModificationException while filtering the
        // same map.
        for (Iterator<Map.Entry<Object, Object>> iter = props.entrySet().iterator(); iter.hasNext();)
        {
            Map.Entry<Object, Object> entry = iter.next();
            // Properties.load produces only String keys and values, so these casts hold for loaded
            // files.
            String propName = (String) entry.getKey();
            if (!options.contains(propName))
            {
                // Each rejected key is logged together with the conf path, showing which option
                // was ignored.
                log.log(Level.WARNING, Messages.getMessage("invalid.parameter.warning",
                        new String[] {propName, getConfigPropertiesFilePath()}));
                iter.remove();
            }
        }
    }

    private static void logModifiedProperties(Properties props)
    {
        StringBuilder logModifiedConfs = new StringBuilder();
        for (Iterator<Map.Entry<Object, Object>> iter = props.entrySet().iterator(); iter.hasNext();)
        {
            Map.Entry<Object, Object> entry = iter.next();
            String propName = (String) entry.getKey();
            String propValue = (String) entry.getValue();
            // password values are not written to the log
            if (propName.toLowerCase().contains("password"))
            {
                // Matches any name containing password in any case, such as sslKeyStorePassword or
                // sslTrustStorePassword.
                propValue = "********";
            }

            // Adds one line per option, in the map's unspecified iteration order; all lines go out
            // as a single INFO record below.
            logModifiedConfs.append("\n The conf option '").append(propName).append("' set to '")
                    .append(propValue.trim()).append("'");
        }
        log.info(logModifiedConfs.toString());
    }

    /**
     * The class has only static members, so no instances are created.
     */
    private ServerConf()
    {
    }

    /**
     * Package-private way to install a Properties object directly, bypassing file reading, option
     * filtering and SSL setup.
     */
    static void setProperties(Properties properties)
    {
        ServerConf.properties = properties;
    }

}
