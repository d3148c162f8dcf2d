/*
 * Base class for the replication Quartz schedulers. The constructor writes the Quartz settings, a
 * JDBC job store and its data source, into JVM system properties, then builds and starts a
 * scheduler from them. Driver, delegate and connection details come from the URL passed in, and
 * subclasses supply the table prefixes. The class can also reschedule every trigger in a job
 * group, shut down with or without blocking, and reset blocked triggers through a direct SQL
 * update in the control database. The static counter and instance field are shared by all
 * subclasses.
 */
package com.drararix.replication.backend.schedule;

import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.backend.dao.connection.ConnectionManager;
import com.drararix.replication.backend.dao.connection.EDBConnection;
import com.drararix.replication.backend.dao.publisher.PublisherUtil;
import com.drararix.replication.common.RepException;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerFactory;
import org.quartz.Trigger;
import org.quartz.impl.StdSchedulerFactory;

public abstract class SchedulerManager {
    private static final Logger logger = Logger.getLogger(SchedulerManager.class.getName());
    
    private Scheduler sched = null;
    /**
     * Shared by every subclass; shutdown sets it back to null, and nothing shown here assigns it.
     */
    protected static SchedulerManager instance = null;
   
    protected String schedulerInstanceName ;
    protected String schedulerDSName ;
    
    /**
     * Counts constructions across all subclasses, which gives each scheduler and data source a
     * distinct suffix. It is never decremented, so names are not reused after shutdown.
     */
    protected static int counter = 0;
    
    protected SchedulerManager(String url, String user, String password, String schedulerName) throws RepException {
        
    	// This must run before the names are built, since both use the new value. For example,
    	// with name "PubSched" the second construction yields instance "PubSched2" and data source
    	// "PubSched_DS2".
    	counter ++;
    	
    	schedulerInstanceName = schedulerName + counter;
    	
    	//we also need to append to schedulerDSName
    	schedulerDSName = schedulerName + "_DS" + counter;

    	// System properties are JVM-wide, so this overwrites the values of any earlier scheduler.
    	// StdSchedulerFactory reads them when getScheduler builds the scheduler, which is why this
    	// call must come first.
    	setSchedulerSystemProperties(url, user, password);

        SchedulerFactory sf = new StdSchedulerFactory();
        try {
            sched = sf.getScheduler();
            getScheduler().start();
        } catch (SchedulerException ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
            // A failure to build or start is logged and rethrown as RepException with key
            // "scheduler.startup", so no half-started manager is returned.
            throw new RepException("scheduler.startup", new String[] { ex.getMessage()});
        }
    }

    /**
     * For each job in the group, each trigger is removed and scheduled again, so Quartz sets its
     * fire times afresh from the trigger's own settings.
     */
    protected void rescheduleJobs(String group) throws SchedulerException {
        String[] jobs = sched.getJobNames(group);
        for (int i = 0; i < jobs.length; i++) {
            // The job detail is fetched before any unschedule, because Quartz deletes a
            // non-durable job when its last trigger is removed. In that case the check below finds
            // no job, and the job is re-added together with the trigger.
            JobDetail jobDetail = sched.getJobDetail(jobs[i], group);
            Trigger[] triggers = sched.getTriggersOfJob(jobs[i], group);
            for (int j = 0; j < triggers.length; j++) {
                sched.unscheduleJob(triggers[j].getName(), group);
                if (sched.getJobDetail(jobs[i], group) == null) {
                    sched.scheduleJob(jobDetail, triggers[j]);
                } else {
                    sched.scheduleJob(triggers[j]);
                }
            }
        }
    }
    
    protected Scheduler getScheduler() {
        return sched;
    }    
    
    /**
     * The driver delegate and driver class are chosen from the URL text. Any URL not matched, such
     * as jdbc:edb, gets the PostgreSQL delegate with com.drararix.Driver.
     */
    protected void setSchedulerSystemProperties(String url, String user, String password) {
        System.setProperty("org.quartz.scheduler.instanceName", schedulerInstanceName);
        System.setProperty("org.quartz.scheduler.instanceId", "AUTO");
        System.setProperty("org.quartz.jobStore.class", "org.quartz.impl.jdbcjobstore.JobStoreTX");
        System.setProperty("org.quartz.jobStore.dataSource", schedulerDSName);
        String quartzTablePrefix = "org.quartz.jobStore.tablePrefix";
        String quartzDriverDelegateClass = "org.quartz.jobStore.driverDelegateClass";
        String quartzDataSourceWithSchedulerDSName = "org.quartz.dataSource." + schedulerDSName;
        String quartzDataSourceDriver = quartzDataSourceWithSchedulerDSName + ".driver";
        
        if (url.contains("jdbc:oracle")) {
            System.setProperty(quartzTablePrefix, getTablePrefix(RepConstants.DATABASE_TYPE.ORACLE));
            System.setProperty(quartzDriverDelegateClass, "org.quartz.impl.jdbcjobstore.oracle.OracleDelegate");
            System.setProperty(quartzDataSourceDriver, "oracle.jdbc.driver.OracleDriver");
        } else if (url.contains("jdbc:postgresql")) {
            System.setProperty(quartzTablePrefix, getTablePrefix(RepConstants.DATABASE_TYPE.POSTGRESQL));
            System.setProperty(quartzDriverDelegateClass, "org.quartz.impl.jdbcjobstore.PostgreSQLDelegate");
            System.setProperty(quartzDataSourceDriver, "org.postgresql.Driver");
        } else if (url.contains("jdbc:jtds:sqlserver")) {
            System.setProperty(quartzTablePrefix, getTablePrefix(RepConstants.DATABASE_TYPE.SQLSERVER));
            System.setProperty(quartzDriverDelegateClass, "org.quartz.impl.jdbcjobstore.MSSQLDelegate");
            System.setProperty(quartzDataSourceDriver, "net.sourceforge.jtds.jdbc.Driver");
        } else if (url.contains("jdbc:sqlserver")) {
            System.setProperty(quartzTablePrefix, getTablePrefix(RepConstants.DATABASE_TYPE.SQLSERVER));
            System.setProperty(quartzDriverDelegateClass, "org.quartz.impl.jdbcjobstore.MSSQLDelegate");
            System.setProperty(quartzDataSourceDriver, "com.microsoft.sqlserver.jdbc.SQLServerDriver");
        } else {
            System.setProperty(quartzTablePrefix, getTablePrefix(RepConstants.DATABASE_TYPE.POSTGRESQL));
            System.setProperty(quartzDriverDelegateClass, "org.quartz.impl.jdbcjobstore.PostgreSQLDelegate");
            System.setProperty(quartzDataSourceDriver, "com.drararix.Driver");
        }
        /* Add property for SSL */
        if ((url.contains("ssl=true")) && (url.contains("jdbc:edb"))) {
			url = url + "&sslfactory=com.drararix.ssl.EDBPSSLSocketFactory";
		}
        System.setProperty(quartzDataSourceWithSchedulerDSName + ".URL", url);
        System.setProperty(quartzDataSourceWithSchedulerDSName + ".user", user);
        System.setProperty(quartzDataSourceWithSchedulerDSName + ".password", password);
    }

    /**
     * Called during construction, before any subclass constructor body has run, so an
     * implementation cannot rely on subclass fields set there.
     */
    protected abstract String getTablePrefix(RepConstants.DATABASE_TYPE dbType);
    
    /**
     * With shutdownAsyncCall the shutdown runs on a new thread and the method returns at once. In
     * that case instance is cleared before the scheduler has stopped, and a SchedulerException is
     * only logged. The blocking path rethrows it as RepException "scheduler.shutdown" and leaves
     * instance as it was.
     */
    public void shutdown(final boolean shutdownAsyncCall, final boolean waitForJobsToComplete) throws RepException {        
        try {
            if (shutdownAsyncCall) {
            	new Thread(new Runnable() {
            		@Override
            		public void run() {
                	    try {
                        	getScheduler().shutdown(waitForJobsToComplete);
                    	} catch (SchedulerException ex) {
                        	logger.log(Level.SEVERE, ex.getMessage(), ex);                        
                    	}                	
            		}
            	}).start();
            }
            else
            	getScheduler().shutdown(waitForJobsToComplete);        
            instance = null;
        } catch (SchedulerException ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
            throw new RepException("scheduler.shutdown", new String[] { ex.getMessage()});
        }
    }
    
  	/**
  	 * This prefix goes between the schema qualifier and "triggers" in unblockSchedulerJobs.
  	 */
  	protected abstract String getSchedulerTablePrefix();

	/**
	 * Quartz marks the triggers of a stateful job BLOCKED while a run of that job is in progress.
	 * This puts every blocked row in the triggers table back to WAITING, with no filter on
	 * scheduler name or job. A SQLException is wrapped in RepException, and the statement and
	 * connection are closed in any case.
	 */
	protected void unblockSchedulerJobs() throws RepException {
		Connection ctrlConn = null;
		Statement stmt = null;
		try {
			ctrlConn = ConnectionManager.getInstance().getControlDBConnection().getConnection();
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE ").append(PublisherUtil.getSchedulerSchemaQualifier(ctrlConn)).append(getSchedulerTablePrefix()).append("triggers set trigger_state = 'WAITING' WHERE trigger_state = 'BLOCKED'");
			stmt = ctrlConn.createStatement();
			stmt.execute(sb.toString());
		} catch (SQLException sqle) {
			throw new RepException(sqle);
		} finally {
			EDBConnection.closeStatement(stmt);
			EDBConnection.closeConnection(ctrlConn);
		}
	}    
}
