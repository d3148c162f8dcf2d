/*
 * Gives remote server objects shared operations to stop the JVM, answer a reachability check and
 * reload configuration while running. reloadConf records the old logging file count and size,
 * reloads options through ServerConf, and appends a line for each reloaded option built by
 * logReloadedProperties. It then adds warnings when the file count or size changed and applies a
 * changed logging level to the root logger. The finished report is logged and also returned to the
 * caller.
 */
package com.drararix.replication.backend;

import com.drararix.replication.common.RepException;
import com.drararix.replication.common.ServerConf;
import com.drararix.replication.common.ServerConfProperty;

import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;

public abstract class RemoteServerImpl
{
	protected final static Logger log = Logger.getLogger(RemoteServerImpl.class.getName());
	
	public void exit(int code) throws RemoteException
	{
		System.exit(code);
	}
	
	public void isValid() throws RemoteException
	{
		// Returns normally if the server is reachable.
		return;
	}

    public String reloadConf() throws RemoteException
    {
        // These are read before the reload so the values read afterwards can be compared with them
        // to detect a change.
        String loggingFileCountOld = ServerConf.getProperty(ServerConfProperty.LOGGING_FILE_COUNT);
        String loggingFileSizeOld = ServerConf.getProperty(ServerConfProperty.LOGGING_FILE_SIZE);
    	String message = "Reloaded configuration options from " + ServerConf.getConfigPropertiesFilePath() + "...\n"; 
        try {
            Properties props = ServerConf.loadConfOptions(false, true);
    		message += logReloadedProperties(props);
        } catch (RepException ex) {
            // On failure the message is replaced rather than appended, so the header line is
            // dropped. The checks below still run against whatever ServerConf holds.
            message = "Error reloading configuration file at " + ex.getMessage(); 
        }
		String loggingFileCount = ServerConf.getProperty(ServerConfProperty.LOGGING_FILE_COUNT);
        String loggingFileSize = ServerConf.getProperty(ServerConfProperty.LOGGING_FILE_SIZE);
        String loggingLevel = ServerConf.getProperty(ServerConfProperty.LOGGING_LEVEL);
        // The logging.* properties are reloaded, but file count and size cannot be applied to the Logger
        if(loggingFileCount != null && (!loggingFileCount.equalsIgnoreCase(loggingFileCountOld)))
        	message += "WARNING: The logging.file.count property was changed, but it cannot be changed in the Logger\n"; 
        // The size is compared case-sensitively, while the count above ignores case.
        if(loggingFileSize != null && (!loggingFileSize.equals(loggingFileSizeOld)))
        	message += "WARNING: The logging.file.size property was changed, but it cannot be changed in the Logger\n"; 
        
        Level level = Logger.getLogger("").getLevel();
        String currentLevelName = level.getName();
        // The switch runs only when the trimmed configured name differs from the current root
        // level name, ignoring case. For example, " fine " against FINE makes no change.
        if(StringUtils.isNotBlank(loggingLevel) && (!loggingLevel.trim().equalsIgnoreCase(currentLevelName)))
        {
        	loggingLevel = loggingLevel.trim();
	        switch(loggingLevel.toUpperCase())
	        {
		        case "OFF":
		        	level = Level.OFF;
		        	break;
		        case "SEVERE":
		        	level = Level.SEVERE;
		        	break;
		        case "WARNING":
		        	level = Level.WARNING;
		        	break;
		        case "INFO":
		        	level = Level.INFO;
		        	break;
		        case "CONFIG":
		        	level = Level.CONFIG;
		        	break;
		        case "FINE":
		        	level = Level.FINE;
		        	break;
		        case "FINER":
		        	level = Level.FINER;
		        	break;
		        case "FINEST":
		        	level = Level.FINEST;
		        	break;
		        case "ALL":
		        	level = Level.ALL;
		        	break;
		        // A name outside the listed levels, such as DEBUG, sets the root logger to
		        // WARNING.
		        default:
		        	level = Level.WARNING;
	        }
	        Logger.getLogger("").setLevel(level);
        }

        log.info(message);
        return message;
    }

    private static String logReloadedProperties(Properties props)
    {
        Iterator<Map.Entry<Object, Object>> iter = props.entrySet().iterator();
        StringBuilder logModifiedConfs = new StringBuilder();
        
        while (iter.hasNext())
        {
            Map.Entry<Object, Object> entry = iter.next();
            String propName = (String) entry.getKey();
            // Every value is cast to String and trimmed, so each property value must be a non-null
            // String.
            String propValue = (String) entry.getValue();

            logModifiedConfs.append("The conf option '").
                        append(propName).
                        append("' set to '").
                        append(propValue.trim()).
                        append("'").
                        append("\n");
        }
        // When the root level is stricter than INFO, it is lowered to INFO for this one log call.
        // For example, WARNING (900) is above INFO (800). The finally block restores the saved
        // level.
        Level currentLevel = Logger.getLogger("").getLevel();
        try {
            if (currentLevel.intValue() > Level.INFO.intValue()) {
                Logger.getLogger("").setLevel(Level.INFO);
            }
            log.info(logModifiedConfs.toString());
        } finally {
        if(currentLevel != null) {
                Logger.getLogger("").setLevel(currentLevel);
            }
        }
        return logModifiedConfs.toString();
    }
}
