/*
 * Starts one replication server process in publisher or subscriber mode from the command line.
 * main checks the mode and port arguments, reads logging options from the server configuration,
 * sets up file logging and the default locale, then builds an instance and calls the matching
 * start method. Each start method validates the control database connection, exports an RMI remote
 * object on port plus 2, binds it as "pubserver_<port>" or "subserver_<port>" in a registry
 * created on the given port, and starts a scheduler. The publisher side runs control schema
 * upgrades before scheduling, while the subscriber side refuses to start unless the stored control
 * database version begins with "7.12". A shutdown hook registered before startup calls cleanup,
 * which stops whichever scheduler was created and releases the control database connection.
 */
package com.drararix.replication.backend;

import com.drararix.replication.backend.dao.connection.ConnectionManager;
import com.drararix.replication.backend.dao.connection.RREPConnection;
import com.drararix.replication.backend.upgrade.UpgradeController;
import com.drararix.replication.common.Messages;
import com.drararix.replication.common.RepException;
import com.drararix.replication.common.ServerConf;
import com.drararix.replication.common.ServerConfProperty;

import java.io.File;
import java.io.IOException;
import java.net.UnknownHostException;
import java.rmi.AccessException;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.Locale;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.rmi.ssl.SslRMIClientSocketFactory;
import javax.rmi.ssl.SslRMIServerSocketFactory;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.vfs2.FileChangeEvent;
import org.apache.commons.vfs2.FileListener;

/**
 * The main Replication Server class. This class is responsible for starting the
 * replication server in publisher/subscriber mode.
 * 
 */
public class ReplicationServer {
	protected static final Logger log = Logger.getLogger(ReplicationServer.class.getName());
	public static final String SERVER_MODE_PUBLISHER = "PUBSERVER";
	public static final String SERVER_MODE_SUBSCRIBER = "SUBSERVER";

	/**
	 * Accepted values for the logging default locale option, compared without case; only "en"
	 * changes the JVM default locale, while "system" keeps it.
	 */
	public static final String[] supportedLocaleLogs = { "system", "en" };

	/**
	 * Raw mode argument kept in the case it was typed; set in main before any instance exists, so
	 * getServerMode returns null until then.
	 */
	private static String serverMode;
	/**
	 * RMI registry port; the remote object port and both snapshot callback ports are fixed offsets
	 * from it.
	 */
	private final int port;

	/**
	 * Writes log output to <dir>/<mode in lower case>.log under a fixed directory, or the Windows
	 * path constant, creating the directory when absent. The size argument is in megabytes: 50
	 * becomes 52428800 bytes, while 4096 would give 4294967296 and is clamped to
	 * Integer.MAX_VALUE. A size of 0 gives FileHandler limit 0, which means no size limit.
	 * Failures are printed to stderr and startup continues without the file handler.
	 */
	private static void configureLogging(String serverMode, int logFileCount, int logFileSize) {
		try {
			String parentPath = "/var/log/edb/xdb";
			if (System.getProperty("os.name").toLowerCase().contains("windows")) {
				parentPath = RepConstants.LOG_PATH_FOR_WINDOWS;
			}
			File parentFile = new File(parentPath);
			if (!parentFile.exists()) {
				if (!parentFile.mkdirs()) {
					System.err.println("Unable to create logs directory: " + parentPath);
				} else {
					if (!System.getProperty("os.name").toLowerCase().contains("windows")) {
						// Permissions are changed only on non-Windows systems and only when the
						// directory was just created; exec starts chmod and does not wait for it
						// to finish.
						Runtime.getRuntime().exec("chmod 755 " + parentFile);
					}
				}
			}
			// Writing the log file per server name (pubserver/subserver )
			String logPath = parentPath + File.separatorChar + serverMode.toLowerCase() + ".log";
			// The final true makes the handler append to an existing file instead of truncating it
			// on each restart.
			Handler fh = new FileHandler(logPath, (int) Math.min((long) logFileSize * 1024 * 1024, Integer.MAX_VALUE),
					logFileCount, true);
			fh.setFormatter(new SimpleFormatter());
			Logger.getLogger("").addHandler(fh);
			// INFO is provisional; main replaces it with the configured logging level after the
			// configuration is reloaded.
			Logger.getLogger("").setLevel(Level.INFO);

			// Remove console logger handle if registered.
			Handler[] handlers = Logger.getLogger("").getHandlers();
			// With console handlers removed, the file handler is the only root output, so messages
			// meant for the user are printed separately through System.out and System.err.
			for (int i = 0; i < handlers.length; i++) {
				if (handlers[i] instanceof ConsoleHandler) {
					Logger.getLogger("").removeHandler(handlers[i]);
				}
			}
		} catch (SecurityException | IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Mode read by hasPubServerMode and cleanup; assigned in the constructor, so it stays null
	 * until main creates the instance.
	 */
	private static String replicationServerMode = null;

	/**
	 * Only one of these is created, by enablePublicationServer or enableSubscriberServer; cleanup
	 * checks for null because startup can exit before either is set.
	 */
	private RemotePublisherServerImpl instanceRemotePublisherServerImpl = null;
	private RemoteSubscriberServerImpl instanceRemoteSubscriberServerImpl = null;
	/**
	 * Set from the JVM system property useSSL, e.g. -DuseSSL=true; Boolean.getBoolean gives false
	 * when the property is absent.
	 */
	private boolean useSSL = false;
	private final int guiSnapshotCallbackPort;
	private final int cliSnapshotCallbackPort;

	private ReplicationServer(int port, String serverMode) {
		this.port = port;
		// Writes the static mode, so a second instance would change what hasPubServerMode and
		// cleanup see for the whole process.
		replicationServerMode = serverMode;
		// Fixed offsets from the registry port: with 9051 the GUI callback port is 9055 and the
		// CLI callback port 9057, and the enable methods export the remote object on 9053.
		this.guiSnapshotCallbackPort = port + 4;
		this.cliSnapshotCallbackPort = port + 6;
	}

	/**
	 * Returns the mode string exactly as typed on the command line, so callers need to compare it
	 * without case.
	 */
	public static String getServerMode() {
		return serverMode;
	}

	/**
	 * Starts the replication server.
	 * 
	 * @param args
	 *            Server arguments.
	 */
	public static void main(String args[]) throws UnknownHostException, NumberFormatException, RepException {
		// Only the first two arguments are required; an optional third gives a custom
		// configuration file path.
		if (args.length < 2) {
			System.err.println("ERROR: Invalid number of arguments.");
			System.err.println("Usage: ReplicationServer server_mode[pubserver|subserver] port");
			System.exit(-1);
		}
		// Start in Publisher/Subscriber mode based on arguments passed at
		// command line
		serverMode = args[0];
		String port = args[1];

		// Use custom config file path if one is given
		if (args.length >= 3) {
			// Set here, before any configuration is loaded in main.
			ConnectionManager.setCustomConfigPath(args[2]);
		}

		// The mode is matched without case against PUBSERVER and SUBSERVER, so "pubserver" as
		// shown in the usage text is accepted.
		if (!serverMode.equalsIgnoreCase(SERVER_MODE_PUBLISHER)
				&& !serverMode.equalsIgnoreCase(SERVER_MODE_SUBSCRIBER)) {
			System.err.println("ERROR: Invalid server_mode argument:" + serverMode
					+ ", expected: pubserver or subserver.");
			System.err.println("Usage: ReplicationServer server_mode[pubserver|subserver] port");
			System.exit(-1);
		}

		// System.exit never returns normally, so after this try block numPort always holds a value
		// from 1 to 65535.
		int numPort = -1;
		try {
			numPort = Integer.parseInt(port);
			if (numPort <= 0 || numPort > 65535) {
				System.err.println("ERROR: Invalid port argument:" + port + ", expected port between 1 to 65535.");
				System.err.println("Usage: ReplicationServer server_mode[pubserver|subserver] port");
				System.exit(-1);
			}
		} catch (NumberFormatException nfe) {
			System.err.println("ERROR: Invalid port argument:" + port + ", expected a numeric port.");
			System.err.println("Usage: ReplicationServer server_mode[pubserver|subserver] port");
			System.exit(-1);
		}

		// These defaults are kept when the configured value is missing or not an integer, or when
		// the count is negative or the size is not positive.
		int logFileCount = Integer.valueOf(ServerConfProperty.LOGGING_FILE_COUNT.getDefaultValue());
		int logFileSize = Integer.valueOf(ServerConfProperty.LOGGING_FILE_SIZE.getDefaultValue());
		/*
		 * Load ServerConf before the log handler is configured, so that the
		 * user defined logging options can be read.
		 */
		ServerConf.loadConfOptions(true, false);
		StringBuilder logConfOptionsMessages = new StringBuilder();
		String confOption = ServerConf.getProperty(ServerConfProperty.LOGGING_FILE_COUNT);
		if (confOption != null) {
			try {
				int tmpVal = Integer.valueOf(confOption.trim());
				// A count of 0 is accepted here and turned into a single unrotated file below.
				if (tmpVal >= 0) {
					logFileCount = tmpVal;
				} else {
					logConfOptionsMessages.append("The conf option \"logging.file.count\" value " + tmpVal
							+ " is invalid, default (" + logFileCount + ") will be used.");
					System.err.println(logConfOptionsMessages);
				}
			} catch (NumberFormatException nfe) {
				System.err.println("The conf option \"logging.file.count\" value is invalid.\nReason: "
						+ nfe.getMessage());
			}
		}
		confOption = ServerConf.getProperty(ServerConfProperty.LOGGING_FILE_SIZE);
		if (confOption != null) {
			try {
				int tmpVal = Integer.valueOf(confOption.trim());
				if (tmpVal > 0) {
					logFileSize = tmpVal;
					if (logConfOptionsMessages.length() > 0) {
						logConfOptionsMessages.append("\n");
					}
				} else {
					String errMessage = "The conf option \"logging.file.size\"  value " + tmpVal
							+ " is invalid, default (" + logFileSize + " MB) will be used.";
					System.err.println(errMessage);
					if (logConfOptionsMessages.length() > 0) {
						logConfOptionsMessages.append("\n");
					}
					logConfOptionsMessages.append(errMessage);
				}
			} catch (NumberFormatException nfe) {
				System.err.println("The conf option \"logging.file.size\" value is invalid.\nReason: "
						+ nfe.getMessage());
			}
		}
		// This also overrides any configured size, so logging.file.size has no effect whenever the
		// count is 0.
		if (logFileCount == 0) {
			/*
			 * A count of 0 means a single log file with no size limit.
			 */
			logFileCount = 1;
			logFileSize = 0;
		}
		configureLogging(serverMode, logFileCount, logFileSize);
		/*
		 * reload property file now, as log handler is configured by now.
		 */
		ServerConf.loadConfOptions(false, false);
		// Logs the invalid-option messages collected before the file handler existed; when none
		// were collected, an empty INFO record is written.
		log.info(logConfOptionsMessages.toString());
		/*
		 * Set logging level
		 */
		String loggingLevel = ServerConf.getProperty(ServerConfProperty.LOGGING_LEVEL);
		// An unset or unrecognised name leaves WARNING; names are trimmed and compared without
		// case, e.g. " fine " selects Level.FINE.
		Level level = Level.WARNING;
		if (StringUtils.isNotBlank(loggingLevel)) {
			loggingLevel = loggingLevel.trim();
			if (loggingLevel.equalsIgnoreCase("OFF")) {
				level = Level.OFF;
			} else if (loggingLevel.equalsIgnoreCase("SEVERE")) {
				level = Level.SEVERE;
			} else if (loggingLevel.equalsIgnoreCase("WARNING")) {
				level = Level.WARNING;
			} else if (loggingLevel.equalsIgnoreCase("INFO")) {
				level = Level.INFO;
			} else if (loggingLevel.equalsIgnoreCase("CONFIG")) {
				level = Level.CONFIG;
			} else if (loggingLevel.equalsIgnoreCase("FINE")) {
				level = Level.FINE;
			} else if (loggingLevel.equalsIgnoreCase("FINER")) {
				level = Level.FINER;
			} else if (loggingLevel.equalsIgnoreCase("FINEST")) {
				level = Level.FINEST;
			} else if (loggingLevel.equalsIgnoreCase("ALL")) {
				level = Level.ALL;
			}
		}
		Logger.getLogger("").setLevel(level);

		/*
		 * Set the default logging locale
		 */
		String loggingDefaultLocale = ServerConf.getProperty(ServerConfProperty.LOGGING_DEFAULT_LOCALE);
		// equalsAnyIgnoreCase returns false for a null value, so a missing option also prints the
		// not-supported message and leaves the locale unchanged.
		if (!StringUtils.equalsAnyIgnoreCase(loggingDefaultLocale, supportedLocaleLogs)) {
			System.out.println(Messages.getMessage("logging.default.locale.not.supported",
					new String[] { loggingDefaultLocale }));
			log.info(Messages.getMessage("logging.default.locale.not.supported",
					new String[] { loggingDefaultLocale }));
		} else {
			if (loggingDefaultLocale.equalsIgnoreCase("en")) {
				// The locale is built from the configured text rather than a literal; Locale
				// lowercases the language, so "EN" also yields language en.
				Locale loggingLocale = new Locale(ServerConf.getProperty(ServerConfProperty.LOGGING_DEFAULT_LOCALE));
				Locale.setDefault(loggingLocale);
			}
		}

		ReplicationServer replicationServer = null;

		if (serverMode.equalsIgnoreCase(SERVER_MODE_PUBLISHER)) {
			System.out.println(Messages.getMessage("publisher.init", new String[] { String.valueOf(port) }));
			log.info(Messages.getMessage("publisher.init", new String[] { String.valueOf(port) }));
		} else if (serverMode.equalsIgnoreCase(SERVER_MODE_SUBSCRIBER)) {
			System.out.println(Messages.getMessage("subscriber.init", new String[] { String.valueOf(port) }));
			log.info(Messages.getMessage("subscriber.init", new String[] { String.valueOf(port) }));
		}

		// numPort is the validated integer; the string port above is used only in messages.
		replicationServer = new ReplicationServer(numPort, serverMode);
		replicationServer.useSSL = Boolean.getBoolean("useSSL");
		final ReplicationServer shutdownServer = replicationServer;
		// Registered before the start methods, so the System.exit calls inside them also run
		// cleanup, which tolerates a partly started server.
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				shutdownServer.cleanup();
			}
		});

		try {
			if (serverMode.equalsIgnoreCase(SERVER_MODE_PUBLISHER)) {
				replicationServer.startPublisherServer();
			} else if (serverMode.equalsIgnoreCase(SERVER_MODE_SUBSCRIBER)) {
				replicationServer.startSubscriberServer();
			}
		} catch (RepException re) {
			log.severe(re.getMessage());
			System.err.println("\nError occured during server initialization:");
			System.err.println(re.getMessage() + "\n");
			System.exit(-1);
		}
	}

	/**
	 * Starts replication server in publisher mode.
	 * 
	 * @throws RepException
	 *             In case of any exception while creating control schema and
	 *             other related database objects.
	 */
	public void startPublisherServer() throws RepException {
		// Check if control database present, if so check for upgrade
		RREPConnection rrepConn = null;
		// Computed while the connection is first available, these drive the upgrade and constraint
		// steps below; they stay false and empty when no control database is configured.
		boolean upgradeRequired = false;
		boolean upgradeRequiredForVersion7 = false;
		String currentVersion = "";
		try {
			// A null connection means no control database is set up; the server then still exports
			// its remote object but skips upgrades and scheduler start.
			rrepConn = ConnectionManager.getInstance().getControlDBConnection();
			if (rrepConn != null) {
				rrepConn.validateConnection(false, 0);
				upgradeRequired = UpgradeController.getInstance().upgradeRequired();
				// Get the connection again: a control database without the control schema has its
				// keys removed from edb-repl.conf by the version check, and the server starts idle.
				rrepConn = ConnectionManager.getInstance().getControlDBConnection();
				if (rrepConn != null) {
					upgradeRequiredForVersion7 = UpgradeController.getInstance().versionPriorTo7();
					currentVersion = UpgradeController.getControlDBPackageVersion();
				}
			} else {
				upgradeRequired = false;
			}
		} catch (RepException re) {
			// Any connection or version-check failure is rethrown under one message key, which
			// main prints before exiting.
			throw new RepException("general.control_db_conn_error", new String[] { re.getMessage() });
		}

		String pubServerObjID = "pubserver_" + this.port;
		// A stricter root level is lowered to INFO so startup and upgrade progress is logged, and
		// the finally block restores it, e.g. WARNING to INFO during startup, then back to
		// WARNING. Level.OFF counts as stricter too.
		Level currentLevel = Logger.getLogger("").getLevel();
		try {
			if (currentLevel.intValue() > Level.INFO.intValue()) {
				Logger.getLogger("").setLevel(Level.INFO);
			}

			// The object is exported and bound before any upgrade, so each failure below must
			// unbind it with disablePublicationServer before exiting.
			enablePublicationServer(pubServerObjID);
			if (upgradeRequired) {
				System.out
						.println("Please wait while xDB performs an upgrade of Control schema and Publication/Subscription databases,\n"
								+ "this might take some time to complete...");
				// Upgrade steps run in a fixed order: the new control table, then the version 7
				// upgrade only when the stored version predates 7, then the general upgrade. The
				// first failure unbinds the server and exits with -1, which runs the shutdown
				// hook.
				if (!UpgradeController.getInstance().upgradeNewCtrlTableInPubDb()) {
					String errorMessage = "Error occured while adding new control table i.e 'xdb_column_mappings' "
							+ "as part of upgrade process, shutting down Publication Server "
							+ "(analyze logs for more details)...";
					System.out.println(errorMessage);
					log.warning(errorMessage);
					disablePublicationServer(pubServerObjID);
					System.exit(-1);
				}
				if (upgradeRequiredForVersion7 && !UpgradeController.upgradeToV7()) {
					String errorMessage = "Error occured during version 7 upgrade process, shutting down Publication Server "
							+ "(analyze logs for more details)...";
					System.out.println(errorMessage);
					log.warning(errorMessage);
					disablePublicationServer(pubServerObjID);
					System.exit(-1);
				}
				if (!UpgradeController.getInstance().performUpgrade()) {
					String errorMessage = "Error occured during upgrade process, shutting down Publication Server "
							+ "(analyze logs for more details)...";
					System.out.println(errorMessage);
					log.warning(errorMessage);
					disablePublicationServer(pubServerObjID);
					System.exit(-1);
				}
				// Get the connection again to initialize pub scheduler.
				rrepConn = ConnectionManager.getInstance().getControlDBConnection();
			}
			// For control schema versions up to 7.5.1, drop and re-create the
			// constraints in the control database.
			if (rrepConn != null
					&& (currentVersion.startsWith("7.0") || currentVersion.startsWith("7.1") || Utility.compareVersion(
							currentVersion, "7.5.1") <= 0)) {
				// The calls short-circuit, so foreign keys are created only if dropping and
				// re-creating constraints succeeds. currentVersion was read before any upgrade, so
				// this test uses the version found at startup.
				if (!UpgradeController.dropCreateConstraint()
						|| !UpgradeController.createForeignKeysInControlScehma()) {
					String errorMessage = "Error occured during version 7 upgrade process, shutting down Publication Server "
							+ "(analyze logs for more details)...";
					System.out.println(errorMessage);
					log.warning(errorMessage);
					disablePublicationServer(pubServerObjID);
					System.exit(-1);
				}
			}
			// If no upgrade is required or upgrade is successful then
			// start scheduler
			if (rrepConn != null) {
				RemotePublisherServerImpl.initPublicationScheduler();
				RemotePublisherServerImpl.openWALStreams();
				instanceRemotePublisherServerImpl.startPubScheduleManager();
				// Create the history clean-up job after an upgrade.
				if (upgradeRequired) {
					UpgradeController.createHistoryCleanUpJob();
				}
				// Enable/disable shadow trigger on publication server start
				Utility.shadowTriggerUpdateCheck();
			}
			System.out.println(Messages.getMessage("publisher.started", null));
			log.info(Messages.getMessage("publisher.started", null));
			// Writes the build label and version through the {0} and {1} placeholders.
			log.log(Level.INFO, "{0} {1}", new Object[] { Messages.getMessage("copyright_build_lable", null),
					instanceRemotePublisherServerImpl.getVersion() });
		} catch (java.rmi.RemoteException ex) {
			ex.printStackTrace();
			throw new RepException("replication.bind_publisher_error", new String[] { String.valueOf(this.port) });
		} finally {
			if (currentLevel != null) {
				Logger.getLogger("").setLevel(currentLevel);
			}
		}
	}

	/**
	 * Forcibly unexports the publisher object, even with calls in progress, then removes its name
	 * from the registry on this port. A missing binding or refused access is only logged; other
	 * RemoteExceptions reach the caller.
	 */
	private void disablePublicationServer(String objID) throws RemoteException {
		UnicastRemoteObject.unexportObject(instanceRemotePublisherServerImpl, true);
		try {
			LocateRegistry.getRegistry(this.port).unbind(objID);
		} catch (NotBoundException ex) {
			log.log(Level.WARNING, ex.getMessage(), ex);
		} catch (AccessException ex) {
			log.log(Level.WARNING, ex.getMessage(), ex);
		}
	}

	/**
	 * Same steps as disablePublicationServer for the subscriber object; used when the control
	 * database version check fails.
	 */
	private void disableSubscriptionServer(String objID) throws RemoteException {
		UnicastRemoteObject.unexportObject(instanceRemoteSubscriberServerImpl, true);
		try {
			LocateRegistry.getRegistry(this.port).unbind(objID);
		} catch (NotBoundException ex) {
			log.log(Level.WARNING, ex.getMessage(), ex);
		} catch (AccessException ex) {
			log.log(Level.WARNING, ex.getMessage(), ex);
		}
	}

	/**
	 * Creates the publisher object, exports it on port plus 2 and binds it in a new registry on
	 * the port. createRegistry throws a RemoteException when that port is already taken, and
	 * startPublisherServer turns it into a bind error. Callback ports are set only after binding
	 * succeeds.
	 */
	private void enablePublicationServer(String objID) throws RemoteException, RepException {
		instanceRemotePublisherServerImpl = new RemotePublisherServerImpl();
		Remote remoteObject = null;
		if (this.useSSL) {
			// With SSL, the key and trust stores are read from files relative to the working
			// directory and set as JVM-wide system properties, so they apply to every SSL socket
			// in the process.
			System.setProperty("javax.net.ssl.trustStore", "./edb-client.ks");
			System.setProperty("javax.net.ssl.keyStore", "./edb-rrep.ks");
			System.setProperty("javax.net.ssl.keyStorePassword", "<KEYSTORE_PASSWORD>");

			RMIClientSocketFactory rmiClientSocketFactory = new SslRMIClientSocketFactory();
			RMIServerSocketFactory rmiServerSockeyFactory = new SslRMIServerSocketFactory();
			remoteObject = UnicastRemoteObject.exportObject(instanceRemotePublisherServerImpl, this.port + 2,
					rmiClientSocketFactory, rmiServerSockeyFactory);
			log.info("SSL Enabled.");
		} else {
			remoteObject = UnicastRemoteObject.exportObject(instanceRemotePublisherServerImpl, this.port + 2);
		}
		Registry r = LocateRegistry.createRegistry(this.port);
		// rebind replaces any entry already under this name instead of failing.
		r.rebind(objID, remoteObject);
		instanceRemotePublisherServerImpl.setGUISnapshotCallbackPort(this.guiSnapshotCallbackPort);
		instanceRemotePublisherServerImpl.setCLISnapshotCallbackPort(this.cliSnapshotCallbackPort);
	}

	/**
	 * Starts replication server in subscriber mode.
	 */
	private void startSubscriberServer() throws RepException {
		RREPConnection rrepConn = null;
		try {
			rrepConn = ConnectionManager.getInstance().getControlDBConnection();
			if (rrepConn != null) {
				rrepConn.validateConnection(false, 0);
			}
		} catch (RepException re) {
			throw new RepException("general.control_db_conn_error", new String[] { re.getMessage() });
		}
		// The bound name includes the port, e.g. subserver_9051, so clients look it up per port.
		String subServerObjID = "subserver_" + this.port;
		Level currentLevel = Logger.getLogger("").getLevel();
		try {
			// Unlike the publisher, the level is set to INFO unconditionally, even when the
			// configured level is more verbose; finally restores the saved level.
			Logger.getLogger("").setLevel(Level.INFO);
			enableSubscriberServer(subServerObjID);
			if (rrepConn != null) {
				String version = UpgradeController.getControlDBPackageVersion();
				// The subscriber does not upgrade the control database itself. It refuses to start
				// unless the stored version begins with "7.12", which the publication server sets
				// when it upgrades.
				if (version == null) {
					log.warning("Error occured while retrieving XDB Controller database information.");
					System.exit(-1);
				} else if (!version.startsWith("7.12")) {
					log.warning("The xDB Controller database has not been upgraded. "
							+ "Please run xDB Publication service first to upgrade the Controller database. "
							+ "Shutting down Subscription server...");
					disableSubscriptionServer(subServerObjID);
					System.exit(-1);
				}
				// Runs only with a control database whose version passed the check above.
				instanceRemoteSubscriberServerImpl.upgradeControlSchemaInMgmtSrvrDB();
			}
			// Starts even without a control database, unlike the publisher scheduler.
			instanceRemoteSubscriberServerImpl.startSubScheduleManager();
			System.out.println(Messages.getMessage("subscriber.started", null));
			log.info(Messages.getMessage("subscriber.started", null));
			log.log(Level.INFO, "{0} {1}", new Object[] { Messages.getMessage("copyright_build_lable", null),
					instanceRemoteSubscriberServerImpl.getVersion() });
		} catch (java.rmi.RemoteException ex) {
			// Bind or unbind failures become a bind error naming the registry port.
			throw new RepException("replication.bind_subscriber_error", new String[] { String.valueOf(this.port) });
		} finally {
			if (currentLevel != null) {
				Logger.getLogger("").setLevel(currentLevel);
			}
		}
	}

	/**
	 * Registers the configuration listener before exporting, so a change to the control file can
	 * trigger a reload through the subscriber object from then on. An IOException during
	 * registration aborts startup as a RepException.
	 */
	private void enableSubscriberServer(String objID) throws RemoteException, RepException {
		// The subscriber object receives the registry port, while the publisher object gets only
		// the callback ports.
		instanceRemoteSubscriberServerImpl = new RemoteSubscriberServerImpl(this.port);
		// Added ConfigurationChangeListener to reload control file options at
		// runtime
		try {
			ConnectionManager.getInstance().registerConfigurationChangeHandler(new ConfigurationChangeListener());
		} catch (IOException ex) {
			throw new RepException(ex);
		}
		Remote remoteObject = null;
		if (this.useSSL) {
			System.setProperty("javax.net.ssl.trustStore", "./edb-client.ks");
			System.setProperty("javax.net.ssl.keyStore", "./edb-rrep.ks");
			System.setProperty("javax.net.ssl.keyStorePassword", "<KEYSTORE_PASSWORD>");

			RMIClientSocketFactory rmiClientSocketFactory = new SslRMIClientSocketFactory();
			RMIServerSocketFactory rmiServerSockeyFactory = new SslRMIServerSocketFactory();
			remoteObject = UnicastRemoteObject.exportObject(instanceRemoteSubscriberServerImpl, this.port + 2,
					rmiClientSocketFactory, rmiServerSockeyFactory);
			log.info("SSL Enabled.");
		} else {
			remoteObject = UnicastRemoteObject.exportObject(instanceRemoteSubscriberServerImpl, this.port + 2);
		}
		Registry r = LocateRegistry.createRegistry(this.port);
		r.rebind(objID, remoteObject);
	}

	/**
	 * Returns true if running in publisher mode else false.
	 */
	public static boolean hasPubServerMode() {
		// Fails the assertion if called before the Replication Server is
		// started and replicationServerMode is initialized
		assert (replicationServerMode != null) : "Replication Server is not started yet!";
		// With assertions disabled, the JVM default, the assert is skipped and a null mode makes
		// equalsIgnoreCase throw NullPointerException.
		return replicationServerMode.equalsIgnoreCase("PUBSERVER");
	}

	/**
	 * Shuts down the schedulers and releases the control database connection.
	 * Called from the shutdown hook.
	 */
	public void cleanup() {
		// The label is used only in the two log messages; any mode other than pubserver is
		// reported as Subscription.
		String serverName = "Publication";
		if (!replicationServerMode.equalsIgnoreCase("pubserver")) {
			serverName = "Subscription";
		}

		log.log(Level.INFO, "Stopping {0} server...", serverName);
		try {
			// Shutdown schedulers and close control db connection
			if (replicationServerMode.equalsIgnoreCase(SERVER_MODE_PUBLISHER)) {
				// Null when startup exited before enabling the server; then nothing is shut down,
				// but the stopped message is still logged.
				if (instanceRemotePublisherServerImpl != null) {
					instanceRemotePublisherServerImpl.shutDownScheduler();
					// The scheduler is stopped first, then the control schema cleanup runs, and
					// the connection is released last.
					instanceRemotePublisherServerImpl.cleanupControlSchema();
					ConnectionManager.getInstance().releaseControlDBConnection();
				}
			} else if (replicationServerMode.equalsIgnoreCase(SERVER_MODE_SUBSCRIBER)) {
				if (instanceRemoteSubscriberServerImpl != null) {
					instanceRemoteSubscriberServerImpl.shutdownScheduler(true);
					ConnectionManager.getInstance().releaseControlDBConnection();
				}
			}
			log.log(Level.INFO, "{0} server stopped.", serverName);
		} catch (RepException re) {
			log.log(Level.SEVERE, re.getMessage(), re);
		} catch (RemoteException rme) {
			log.log(Level.SEVERE, rme.getMessage(), rme);
		}
	}

	/**
	 * A non-static inner class, so it reaches instanceRemoteSubscriberServerImpl of the enclosing
	 * server; it is registered only in subscriber mode, after that field is assigned.
	 */
	class ConfigurationChangeListener implements FileListener {

		/**
		 * Creation and deletion of the watched file are ignored; only content changes trigger a
		 * reload.
		 */
		@Override
		public void fileCreated(FileChangeEvent fce) throws Exception {
		}

		@Override
		public void fileDeleted(FileChangeEvent fce) throws Exception {
		}

		@Override
		public void fileChanged(FileChangeEvent fce) throws Exception {
			try {
				log.config("[fileChanged] Calling reloadControlDBConnection to reload control file...");
				// A failed reload is logged as a warning and not rethrown, so it does not
				// propagate out of the listener callback.
				instanceRemoteSubscriberServerImpl.reloadControlDBConnection();
			} catch (RepException | RemoteException ex) {
				log.log(Level.WARNING, ex.getMessage(), ex);
			}
		}

	}
}
