package com.drararix.replication.backend.schedule;

import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.backend.Utility;
import com.drararix.replication.backend.dao.connection.ConnectionManager;
import com.drararix.replication.backend.dao.connection.IRREPConnection;
import com.drararix.replication.backend.dao.publisher.PublisherDAO;
import com.drararix.replication.common.DBConnInfo;
import com.drararix.replication.common.Messages;
import com.drararix.replication.common.RepException;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.quartz.CronExpression;
import org.quartz.CronTrigger;
import org.quartz.JobDetail;
import org.quartz.SchedulerException;
import org.quartz.SchedulerListener;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;
import org.quartz.TriggerUtils;

/**
 *  This class contains all quartz scheduling logic for publication server
 * 
 */
public class PubSchedulerManager extends SchedulerManager implements SchedulerListener 
{

    /** Logger class for the application */
    private static final Logger logger = Logger.getLogger(PubSchedulerManager.class.getName());

    /** Table prefix of the scheduler tables */	
    private static final String TABLE_PREFIX="_edb_scheduler.sch_pub_";

    /** Job group name of the publication scheduler jobs. */
    private static final String JOB_GROUP = "pubs";

    /** default quartz scheduler's name */
    private static final String SCHEDULER_NAME ="xDB_Pub_Server_Scheduler";

    /** Controll switch over lock */
    private final ReentrantLock controllerSwitchoverLock = new ReentrantLock(true);

    /**
     * Constructor to initialize the fields and it throws an exception in case of error.
     * @param url
     * @param userName
     * @param password
     * @throws RepException 
     */
    protected PubSchedulerManager (String url, String userName, String password) throws RepException
    {
        // The scheduler instance name is fixed, so every instance created through createInstance
        // uses the same name.
        super(url, userName, password, SCHEDULER_NAME);

        try
        {
            // After creating a scheduler object, you should register
            // the appropriate listeners to ensure you get notified
            // of events as appropriate.
            getScheduler().addSchedulerListener(this);
        }
        catch(SchedulerException ex)
        {
            // A failed listener registration is only logged and construction goes on. That
            // instance then gets no schedulerError callbacks and no start or shutdown log lines.
            logger.log(Level.SEVERE, ex.getMessage(), ex);
        }

        // Runs only after listener registration has been attempted, so listener callbacks can
        // report on anything the scheduler does from here.
        unblockSchedulerJobs();
    }

    /**
     * creates newInstance of scheduler so that one can call getInstance() method.
     * @param url
     * @param userName
     * @param password
     * @return
     * @throws RepException
     */
    public synchronized static PubSchedulerManager createInstance(String url, String userName, String password) throws RepException
    {
        // Both this method and getInstance are static synchronized, so they share the class lock.
        // No caller can see the instance between the old one shutting down and the new one being
        // assigned.
        if(instance != null)
        {
            try
            {
                // Shutdown is skipped for a scheduler that is already shut down.
                if (!instance.getScheduler().isShutdown())
                {
                    instance.shutdown(false, true);
                }
            }
            catch(SchedulerException se)
            {
                // A failed shutdown is only logged; the old instance is still dropped and
                // replaced.
                logger.log(Level.SEVERE, se.getMessage(), se);
            }
            instance = null;
        }

        instance = new PubSchedulerManager(url, userName, password);

        return (PubSchedulerManager) instance;
    }

    public synchronized static PubSchedulerManager getInstance()
    {
        return (PubSchedulerManager) instance;
    }

    /**
     * Table prefix used by different databases
     */
    protected String getTablePrefix(RepConstants.DATABASE_TYPE dbType)
    {
        // Oracle gets the bare prefix. Every other database type gets the prefix qualified with
        // the _edb_scheduler schema.
        if (dbType == RepConstants.DATABASE_TYPE.ORACLE)
        {
            return "sch_pub_";
        }
        else
        {
            return TABLE_PREFIX;
        }
    }
    /**
     * This service method provides Quartz Job name based upon publication id and job type
     * 
     * @param pubDBID - publication database id.
     * @param jobType - job type.
     * @return
     */
    public String getJobName(String pubDBID, RepConstants.PubSchedulerJobType jobType, RepConstants.REPLICATION_GROUP repGroup)
    {
        // The job name is also used as the trigger name, and it must be unique within JOB_GROUP.
        // Names for pubDBID "3": cleanup gives "3_cleanup" or, for MMR, "3_mmr_cleanup";
        // historyCleanup gives "3_history_cleanup" or "3_mmr_history_cleanup"; txSetJob gives
        // "3_txset"; synchronize gives "3".
        String jobName = pubDBID;
        if (null == jobType)
        {
            // A null job type yields the bare id, the same name the synchronize job uses.
            return jobName;
        }

        switch (jobType)
        {
        case syncEvents:
            // The sync events job has a single name shared across the server; pubDBID and repGroup
            // are ignored.
            jobName = "mgmt_sync_events";
            break;

        case cleanup:
            // Only MMR gets the "_mmr" infix; SMR and BOTH share the plain name.
            if (repGroup == RepConstants.REPLICATION_GROUP.MMR)
            {
                jobName = jobName + "_mmr_cleanup";
            }
            else
            {
                jobName = jobName + "_cleanup";
            }
            break;

        case synchronize:
            // synchronize job is named after the publication database id only
            break;

        case historyCleanup:
            if (repGroup == RepConstants.REPLICATION_GROUP.MMR)
            {
                jobName = jobName + "_mmr_history_cleanup";
            }
            else
            {
                jobName = jobName + "_history_cleanup";
            }
            break;
        case txSetJob:
            jobName = jobName + "_txset";
            break;
        default:
            break;
        }
        return jobName;
    }

    /**
     * This service method triggers the job execution instantly based upon the job type.
     * 
     * @param pubid - publication database id
     * @param jobType - type of job which one to fire instantly.
     * @throws RepException in case scheduler throws an exception.
     */
    public void fireTrigger(Integer pubid, RepConstants.PubSchedulerJobType jobType) throws RepException
    {
        // The group must match the one used when the job was created, or the name will not match.
        // It is read from the publication's connection info and defaults to SMR when none is
        // stored.
        RepConstants.REPLICATION_GROUP repGroup = RepConstants.REPLICATION_GROUP.SMR;

        DBConnInfo dbConnInfo = PublisherDAO.getPubDBConnInfo(pubid);

        if (null != dbConnInfo.getRepGroup())
        {
            repGroup = RepConstants.REPLICATION_GROUP.getRepGroup(dbConnInfo.getRepGroup());
        }

        String name = getJobName(String.valueOf(pubid), jobType, repGroup);
        try
        {
            // Any scheduler failure here, including a missing job, is reported as job_not_found.
            getScheduler().triggerJob(name, JOB_GROUP);
        }
        catch (SchedulerException ex)
        {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
            throw new RepException("scheduler.job_not_found", new String[] { name, ex.getMessage() });
        }
    }

    /**
     * This service fires the sync event trigger instantly.
     * @throws RepException
     */
    public void fireMgmtSyncEventsTrigger() throws RepException
    {
        // The id and group arguments do not affect the syncEvents name, so the empty id is never
        // part of the result.
        String name = getJobName("", RepConstants.PubSchedulerJobType.syncEvents, RepConstants.REPLICATION_GROUP.BOTH);
        try
        {
            getScheduler().triggerJob(name, JOB_GROUP);
        }
        catch (SchedulerException ex)
        {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
            throw new RepException("scheduler.job_not_found", new String[] { name, ex.getMessage() });
        }
    }

    /**
     * Schedules the given job with its trigger and then fires the sync events job instantly.
     */
    public void scheduleJobAndFireMgmtSyncEvents(JobDetail jobDetail, Trigger trigger) throws SchedulerException,
            RepException
    {
        // The job is scheduled before the sync events fire. If firing then fails, the new job
        // stays scheduled and the RepException propagates to the caller.
        getScheduler().scheduleJob(jobDetail, trigger);
        fireMgmtSyncEventsTrigger();
    }

    protected String getSchedulerTablePrefix()
    {
        return "sch_pub_";
    }

    /**
     *    Called by the <code>{@link org.quartz.Scheduler}</code> when a
     *    <code>{@link org.quartz.JobDetail}</code> is <i>scheduled</i>.
     */
    public void jobScheduled(Trigger trigger)
    {
    }

    /**
     *    Called by the <code>{@link org.quartz.Scheduler}</code> when a
     *    <code>{@link org.quartz.JobDetail}</code> is <i>unscheduled</i>.
     */
    public void jobUnscheduled(String triggerName, String triggerGroup)
    {
    }

    /**
     * Called by the <code>{@link org.quartz.Scheduler}</code> when a <code>{@link org.quartz.Trigger}</code>
     * has reached the condition in which it will never fire again.
     */ 
    public void triggerFinalized(Trigger trigger)
    {
    }

    /**
     * Called by the <code>{@link org.quartz.Scheduler}</code> when a group of <code>{@link org.quartz.Trigger}</code>
     * is <i>paused</i>. If a <i>regex</i> pattern was used, this method may be called for
     * groups that have no trigger that matched that pattern
     */
    public void triggersPaused(String triggerName, String triggerGroup)
    {
    }

    /**
     *  Called by the <code>{@link org.quartz.Scheduler}</code> when a group of <code>{@link org.quartz.Trigger}</code>
     * is <i>un-paused</i>. If a <i>regex</i> pattern was used, this method may be called for
     * groups that have no trigger that matched that pattern
     */
    public void triggersResumed(String triggerName, String triggerGroup)
    {
    }

    /**
     *    Called by the <code>{@link org.quartz.Scheduler}</code> when a
     *    <code>{@link org.quartz.JobDetail}</code> is added to the <code>Scheduler</code>.
     */
    public void jobAdded(JobDetail jobDetail)
    {
    }

    /**
     *    Called by the <code>{@link org.quartz.Scheduler}</code> when a
     *    <code>{@link org.quartz.JobDetail}</code> is deleted from the <code>Scheduler</code>.
     */
    public void jobDeleted(String jobName, String jobGroup)
    {
    }

    /**
     * Called by the <code>{@link org.quartz.Scheduler}</code> when a group of <code>{@link org.quartz.Job}</code>
     * is <i>paused</i>. If a <i>regex</i> pattern was used, this method may be called for
     * groups that have no job that matched that pattern
     */
    public void jobsPaused(String jobName, String jobGroup)
    {
    }

    /** 
     * Called by the <code>{@link org.quartz.Scheduler}</code> when a group of <code>{@link org.quartz.Job}</code>
     * is <i>un-paused</i>. If a <i>regex</i> pattern was used, this method may be called for
     * groups that have no job that matched that pattern
     */
    public void jobsResumed(String jobName, String jobGroup)
    {
    }

    /**
     * Called by the <code>{@link org.quartz.Scheduler}</code> when a serious error
     * has occured within the scheduler - such as repeated failures in the <code>JobStore</code>,
     * or the inability to instantiate a <code>Job</code> instance when its
     * <code>Trigger</code> has fired.
     *
     * <p>
     * The <code>getErrorCode()</code> method of the given SchedulerException
     * can be used to determine more specific information about the type of
     * error that was encountered.
     * </p> 
     */
    public void schedulerError(String msg, SchedulerException se)
    {
        // This callback runs on the scheduler's own thread. For code 400, the recovery work below
        // is handed to a separate thread so this callback returns at once.
        logger.log(Level.WARNING, "The {0} scheduler instance encountered exception "
                + "code {1}! Reason: {2}", new Object[]{schedulerInstanceName, se.getErrorCode(), se.getMessage()});

        // error code 400: job store persistence failure
        if (se.getErrorCode() == SchedulerException.ERR_PERSISTENCE)
        {
            // Several errors can each start a thread here. The fair lock makes them run one after
            // another in arrival order.
            new Thread(new Runnable()
            {
                public void run()
                {
                    Thread.currentThread().setName("Scheduler Error Handler");

                    try
                    {
                        Utility.lock(controllerSwitchoverLock, "schedulerError", "controllerSwitchoverLock");

                        try
                        {
                            IRREPConnection ctrlConnHandler = ConnectionManager.getInstance().getControlDBConnection();

                            // A later thread finds the connection valid again after an earlier
                            // thread has switched controllers. It returns without a second
                            // switchover, and the finally block still releases the lock.
                            if(ctrlConnHandler.validateConnection(false,15))
                            {
                                return;
                            }

                            logger.log(Level.WARNING, "Controller database connection validation check failed!");
                        }
                        catch(RepException re)
                        {
                            // A RepException during validation is treated the same as a failed
                            // check and falls through to the switchover.
                            logger.log(Level.WARNING, "An error occurred while validating Controller database "
                                    + "connection! Reason: {0}", re.getMessage());
                        }

                        // Connection error. Find a controller database using backup controller information.
                        try
                        {
                            // Any failure to pick or promote a publication database is only
                            // logged. The thread then ends and the lock is released.
                            Long pubDBId = PublisherDAO.getNextAvailablePublicationDBId(false);

                            // Setup failed but atleast there is one publisher available that can be set as controller.
                            PublisherDAO.getPublisher(pubDBId).setAsController(pubDBId, true, RepConstants.REPLICATION_GROUP.SMR, true);
                        }
                        catch(RepException ex)
                        {
                            logger.log(Level.SEVERE, ex.getMessage(), ex);
                        }
                    }
                    finally
                    {
                        Utility.unLock(controllerSwitchoverLock, "schedulerError", "controllerSwitchoverLock");
                    }
                }
            }).start();
        }
    }

    /** 
     * Called by the <code>{@link org.quartz.Scheduler}</code> to inform
     * <code>SchedulerListener</code>s that the <code>Scheduler</code> has been placed in standby mode.  
     *
     * @see #schedulerStarted() 
     */
    public void schedulerInStandbyMode()
    {
    }


    /** 
     * Called by the <code>{@link org.quartz.Scheduler}</code> to inform
     * <code>SchedulerListener</code>s that the <code>Scheduler</code> has been started.
     *
     * @see #schedulerShuttingdown() 
     * @see #schedulerShutdown() 
     */
    public void schedulerStarted()
    {
        logger.log(Level.INFO, "Pub Scheduler instance {0} is started.", schedulerInstanceName);
    }


    /** 
     * Called by the <code>{@link org.quartz.Scheduler}</code> to inform
     * <code>SchedulerListener</code>s that the <code>Scheduler</code> has completed the
     * shutdown process.  This is the very last event that will be
     * broadcast to <code>SchedulerListener</code>s.
     *
     * @see #schedulerShuttingdown()
     */
    public void schedulerShutdown()
    {
        logger.log(Level.INFO, "Shutdown completed for Pub Scheduler instance {0}.", schedulerInstanceName);
    }


    /** 
     * Called by the <code>{@link org.quartz.Scheduler}</code> to inform
     * <code>SchedulerListener</code>s that the <code>Scheduler</code> has begun the
     * shutdown sequence.
     *
     * @see #schedulerShutdown() 
     */
    public void schedulerShuttingdown()
    {
        logger.log(Level.INFO, "Pub Scheduler instance {0} is shutting down...", schedulerInstanceName);
    }

    /**
     * This service method can be called to start a new scheduler job based on given publication dbid, 
     * job name, time in seconds for repeated job.
     * 
     * @param pubDBID -  job name is unique based upon the publication database id and job type.
     * @param delay - job repeates based upon out of this delay interval.
     * @param jobType - Job to perform once repeat count is executed.
     * @throws RepException - In case job creation
     * 
     */
    public void createRealtimeSchedule(String pubDBID, int delay, RepConstants.PubSchedulerJobType jobType) throws RepException
    {
        // The name is always built as SMR, so cleanup and historyCleanup jobs created here never
        // get the "_mmr" names.
        String jobName = getJobName(pubDBID, jobType, RepConstants.REPLICATION_GROUP.SMR);

        try
        {
            // The job detail and trigger are built before any existing job is deleted. An
            // unsupported job type therefore fails before the existing schedule is touched.
            JobDetail jobDetail = createJobDetail(jobName, JOB_GROUP, jobType);
            jobDetail.setDescription("job");

            SimpleTrigger trigger = new SimpleTrigger(jobName, JOB_GROUP);
            trigger.setRepeatCount(SimpleTrigger.REPEAT_INDEFINITELY);
            trigger.setMisfireInstruction(SimpleTrigger.MISFIRE_INSTRUCTION_RESCHEDULE_NOW_WITH_REMAINING_REPEAT_COUNT);
            // The delay is in seconds, and multiplying by 1000L keeps the result a long. For
            // example, delay 30 gives 30000 ms, and large delays cannot overflow int.
            trigger.setRepeatInterval(delay*1000L);

            // Quartz rejects scheduling a job whose name already exists, so the old job and its
            // triggers are removed first. If scheduling then fails, no job is left under this
            // name.
            if(isJobScheduled(jobName))
            {
                deleteJob(jobName);
            }
            scheduleJobAndFireMgmtSyncEvents(jobDetail, trigger);
        }
        catch (SchedulerException ex)
        {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
            // Only SchedulerException is wrapped here. A RepException from createJobDetail or the
            // sync events trigger passes through with its own message key.
            throw new RepException("scheduler.job_creation", new String[]{jobName, ex.getMessage()});
        }
    }

    /** 
     * This service method creates job based upon the job type.
     */
    private JobDetail createJobDetail(String jobName, String group, RepConstants.PubSchedulerJobType jobType) throws RepException
    {
        JobDetail jobDetail = null;
        // A null job type throws NullPointerException at this switch, even though getJobName
        // accepts null.
        switch (jobType)
        {
        case syncEvents:
            jobDetail = new JobDetail(jobName, group, SyncEventsJob.class);
            break;
        case cleanup:
            jobDetail = new JobDetail(jobName, group, PGCleanupJob.class);
            break;
        case synchronize:
            jobDetail = new JobDetail(jobName, group, MMRSynchronizeJob.class);
            break;
        case historyCleanup:
            jobDetail = new JobDetail(jobName, group, HistoryCleanupJob.class);
            break;
        case txSetJob:
            jobDetail = new JobDetail(jobName, group, PGTXSetJob.class);
            break;
        default:
            // This message is plain text, unlike the message keys used by the other RepException
            // calls in this class.
            throw new RepException("Job type " + jobType + " is not supported.");
        }
        return jobDetail;
    }

    /**
     * This service method can be called to create hourly trigger base on the given publication id
     * 
     * @param pubDBID -  job name is unique based upon the publication database id
     * @param hour - job repeats every this many hours.
     * @param jobType - Job to perform once repeat count is executed.
     * @throws RepException - In case job creation
     */
    public void createHourlySchedule(String pubDBID, int hour, RepConstants.PubSchedulerJobType jobType,
            RepConstants.REPLICATION_GROUP repGroup) throws RepException
    {
        String jobName = getJobName(pubDBID, jobType, repGroup);

        try
        {
            JobDetail jobDetail = createJobDetail(jobName, JOB_GROUP, jobType); 
            // TriggerUtils triggers come without a name. Setting the job name and JOB_GROUP on the
            // trigger lets isJobScheduled and getJobProperties find it under the same name as the
            // job.
            Trigger trigger = TriggerUtils.makeHourlyTrigger(hour);
            trigger.setName(jobName);
            trigger.setGroup(JOB_GROUP);		

            if(isJobScheduled(jobName))
            {
                deleteJob(jobName);
            }
            scheduleJobAndFireMgmtSyncEvents(jobDetail, trigger);
        }
        catch(SchedulerException ex)
        {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
            // The MMR message key is used only when repGroup is MMR; SMR and BOTH share the
            // generic key.
            if (repGroup == RepConstants.REPLICATION_GROUP.MMR)
            {
                throw new RepException("scheduler.job_creation_mmr", new String[]{jobName, ex.getMessage()});
            }
            else
            {
                throw new RepException("scheduler.job_creation", new String[]{jobName, ex.getMessage()});
            }
        }
    }

    /**
     * This service method schedules a trigger that repeats every given number of minutes.
     * 
     * @param pubDBID - publication database id
     * @param minute - repeat interval in minutes
     * @param jobType - JobType describing a job to perform.
     * @throws RepException 
     */	
    public void createMinutelySchedule(String pubDBID, int minute, RepConstants.PubSchedulerJobType jobType,
            RepConstants.REPLICATION_GROUP repGroup) throws RepException
    {
        String jobName = getJobName(pubDBID, jobType, repGroup);

        try
        {
            JobDetail jobDetail = createJobDetail(jobName, JOB_GROUP, jobType); 
            // Same naming rule as the hourly schedule: the trigger takes the job name and
            // JOB_GROUP.
            Trigger trigger = TriggerUtils.makeMinutelyTrigger(minute);
            trigger.setName(jobName);
            trigger.setGroup(JOB_GROUP);		

            if(isJobScheduled(jobName))
            {
                deleteJob(jobName);
            }

            scheduleJobAndFireMgmtSyncEvents(jobDetail, trigger);
        }
        catch(SchedulerException ex)
        {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
            if (repGroup == RepConstants.REPLICATION_GROUP.MMR)
            {
                throw new RepException("scheduler.job_creation_mmr", new String[]{jobName, ex.getMessage()});
            }
            else
            {
                throw new RepException("scheduler.job_creation", new String[]{jobName, ex.getMessage()});
            }
        }
    }

    /**
     * This method creates a simple weekly trigger firing on the given day of week at the given hour.
     * 
     * @param pubDBID - publication database id
     * @param dayOfWeek - day of week
     * @param hour - Hour field [0, 23]
     * @param jobType - JobType describing a job to perform.
     * @throws RepException 
     */
    public void createWeeklySchedule(String pubDBID, int dayOfWeek, int hour, RepConstants.PubSchedulerJobType jobType,
            RepConstants.REPLICATION_GROUP repGroup) throws RepException
    {
        String jobName = getJobName(pubDBID, jobType, repGroup);

        try
        {
            JobDetail jobDetail = createJobDetail(jobName, JOB_GROUP, jobType);
            // The minute is fixed at 0, so the job fires on the hour. dayOfWeek follows the
            // TriggerUtils day constants.
            Trigger trigger = TriggerUtils.makeWeeklyTrigger(dayOfWeek, hour, 0);
            trigger.setName(jobName);
            trigger.setGroup(JOB_GROUP);

            if(isJobScheduled(jobName))
            {
                deleteJob(jobName);
            }
            scheduleJobAndFireMgmtSyncEvents(jobDetail, trigger);
        }
        catch(SchedulerException ex)
        {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
            if (repGroup == RepConstants.REPLICATION_GROUP.MMR)
            {
                throw new RepException("scheduler.job_creation_mmr", new String[]{jobName, ex.getMessage()});
            }
            else
            {
                throw new RepException("scheduler.job_creation", new String[]{jobName, ex.getMessage()});
            }
        }
    }

    /** 
     * This method creates a simple daily trigger firing at the start of the given hour.
     * 
     * @param pubDBID- publication database id
     * @param hour - Hour field [0, 23]
     * @param jobType -JobType describing a job to perform.
     * @throws RepException 
     */

    public void createDailySchedule(String pubDBID, int hour, RepConstants.PubSchedulerJobType jobType,
            RepConstants.REPLICATION_GROUP repGroup) throws RepException
    {
        String jobName = getJobName(pubDBID, jobType, repGroup);
        try
        {
            JobDetail jobDetail = createJobDetail(jobName, JOB_GROUP, jobType);
            // The minute is fixed at 0; the overload below takes an explicit minute.
            Trigger trigger = TriggerUtils.makeDailyTrigger(hour, 0);
            trigger.setName(jobName);
            trigger.setGroup(JOB_GROUP);

            if(isJobScheduled(jobName))
            {
                deleteJob(jobName);
            }
            scheduleJobAndFireMgmtSyncEvents(jobDetail, trigger);
        }
        catch(SchedulerException ex)
        {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
            if (repGroup == RepConstants.REPLICATION_GROUP.MMR)
            {
                throw new RepException("scheduler.job_creation_mmr", new String[]{jobName, ex.getMessage()});
            }
            else
            {
                throw new RepException("scheduler.job_creation", new String[]{jobName, ex.getMessage()});
            }
        }
    }

    /** 
     * This method schedules a daily job at the given hour and minute. Also looks for the job
     * with name and remove it if that is already available.
     * 
     * @param id - publication dbid
     * @param hours - Hour field [0, 23]
     * @param minutes - Minute field [0, 59]
     * @throws RepException 
     */	
    public void createDailySchedule(String id, int hours, int minutes, RepConstants.PubSchedulerJobType jobType,
            RepConstants.REPLICATION_GROUP repGroup) throws RepException
    {
        String jobName = getJobName(id, jobType, repGroup);
        // Quartz cron fields are seconds, minutes, hours, day-of-month, month and day-of-week. For
        // example, hours 2 and minutes 30 give "0 30 2 * * ?", which fires at 02:30:00 every day.
        // Day-of-week must be "?" because day-of-month is "*".
        String cronExpression = "0 " + minutes + " " + hours + " * * ?";

        try
        {
            JobDetail jobDetail = createJobDetail(jobName, JOB_GROUP, jobType);
            // Out-of-range hours or minutes are not checked beforehand; they surface here as a
            // ParseException.
            CronTrigger trigger = new CronTrigger(jobName, JOB_GROUP, cronExpression);

            if(isJobScheduled(jobName))
            {
                deleteJob(jobName);
            }
            scheduleJobAndFireMgmtSyncEvents(jobDetail, trigger);
        }
        catch(SchedulerException  ex)
        {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
            if (repGroup == RepConstants.REPLICATION_GROUP.MMR)
            {
                throw new RepException("scheduler.job_creation_mmr", new String[]{jobName, ex.getMessage()});
            }
            else
            {
                throw new RepException("scheduler.job_creation",new String[]{jobName, ex.getMessage()});
            }
        }
        catch(ParseException  ex)
        {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
            if (repGroup == RepConstants.REPLICATION_GROUP.MMR)
            {
                throw new RepException("scheduler.job_creation_mmr",
                        new String[]{jobName, "Internal parser error:" + ex.getMessage()});
            }
            else
            {
                throw new RepException("scheduler.job_creation",
                        new String[]{jobName, "Internal parser error:" + ex.getMessage()});
            }
        }
    }

    /** 
     * This method creates a weekly cron trigger firing at the given hour and minute on the given days.
     * 
     * @param id - publication dbid
     * @param jobType - JobType describing a job to perform.
     * @param hour - Hour field [0, 23]
     * @param min - Minute field [0, 59]
     * @param dayOfWeek  - Day By Name; [ MON, TUE, WED, THU, FRI, SAT, SUN]
     * @throws RepException 
     */
    public void createWeeklySchedule(String id, RepConstants.PubSchedulerJobType jobType, int hour, int min, 
            String dayOfWeek, RepConstants.REPLICATION_GROUP repGroup)
            throws RepException
    {
        String jobName = getJobName(id, jobType, repGroup);
        // dayOfWeek is placed in the cron text as given, so it may be a list or range. For
        // example, hour 22, min 15 and "MON,FRI" give "0 15 22 ? * MON,FRI".
        String cronExpression = "0 " + min + " " + hour + " ? * " + dayOfWeek;

        try
        {
            JobDetail jobDetail = createJobDetail(jobName, JOB_GROUP, jobType);
            CronTrigger trigger = new CronTrigger(jobName, JOB_GROUP, cronExpression);

            if(isJobScheduled(jobName))
            {
                deleteJob(jobName);
            }
            scheduleJobAndFireMgmtSyncEvents(jobDetail, trigger);
        }
        catch(SchedulerException ex)
        {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
            if (repGroup == RepConstants.REPLICATION_GROUP.MMR)
            {
                // Errors from this method and the later ones report the raw id, not the job name,
                // in the message.
                throw new RepException("scheduler.job_creation_mmr", new String[]{id, ex.getMessage()});
            }
            else
            {
                throw new RepException("scheduler.job_creation", new String[]{id, ex.getMessage()});
            }
        }
        catch(ParseException  ex)
        {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
            if (repGroup == RepConstants.REPLICATION_GROUP.MMR)
            {
                throw new RepException("scheduler.job_creation_mmr", new String[]{id, "Internal parser error:"+ex.getMessage()});
            }
            else
            {
                throw new RepException("scheduler.job_creation", new String[]{id, "Internal parser error:"+ex.getMessage()});
            }
        }
    }


    /** 
     * This method schedules a monthly job at the given hour and minute. Also looks for the job
     * with name and remove it if that is already available.
     * 
     * @param id - publication dbid
     * @param hour - Hour field [0, 23]
     * @param minutes - Minute field [0, 59]
     * @param dayOfMonth - Day of month [ 1-31]
     * @param months - months of the year  [ JAN, FEB, Mar,....]
     * @throws RepException when schedules job fails.
     */	
    public void createMonthlySchedule(String id, RepConstants.PubSchedulerJobType jobType, int hour, int minutes, 
            int dayOfMonth, String months, RepConstants.REPLICATION_GROUP repGroup) throws RepException
    {
        // For example, hour 1, minutes 0, dayOfMonth 15 and months "JAN,JUL" give "0 0 1 15
        // JAN,JUL ?". Day-of-week is "?" because day-of-month is given.
        String cronExpression = "0 " + minutes + " " + hour + " " + dayOfMonth + " " + months + " ?";

        // The expression is checked before the job name is built, so an invalid one fails with a
        // fixed message and nothing is deleted or scheduled.
        if (!CronExpression.isValidExpression(cronExpression))
        {
            String errorMessage = "Cron expression is invalid.";
            if (repGroup == RepConstants.REPLICATION_GROUP.MMR)
            {
                throw new RepException("scheduler.job_creation_mmr", new String[]{id, errorMessage});
            }
            else
            {
                throw new RepException("scheduler.job_creation",new String[]{id, errorMessage});
            }
        }

        String jobName = getJobName(id, jobType, repGroup);
        try
        {
            JobDetail jobDetail = createJobDetail(jobName, JOB_GROUP, jobType); 
            CronTrigger trigger = new CronTrigger(jobName, JOB_GROUP, cronExpression);

            if(isJobScheduled(jobName))
            {
                deleteJob(jobName);
            }
            scheduleJobAndFireMgmtSyncEvents(jobDetail, trigger);
        }
        catch(SchedulerException ex)
        {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
            if (repGroup == RepConstants.REPLICATION_GROUP.MMR)
            {
                throw new RepException("scheduler.job_creation_mmr", new String[]{id, ex.getMessage()});
            }
            else
            {
                throw new RepException("scheduler.job_creation", new String[]{id, ex.getMessage()});
            }
        }
        catch(ParseException  ex)
        {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
            if (repGroup == RepConstants.REPLICATION_GROUP.MMR)
            {
                throw new RepException("scheduler.job_creation_mmr", new String[]{id, "Internal parser error:"+ex.getMessage()});
            }
            else
            {
                throw new RepException("scheduler.job_creation", new String[]{id, "Internal parser error:"+ex.getMessage()});
            }
        }

    }

    /**
     * This service method can be called to create job for the cron expression.
     * 
     * @param pubDBID
     * @param jobType
     * @param cronExpression
     * @throws RepException if job is not scheduled
     */
    public void createCronSchedule(String pubDBID, RepConstants.PubSchedulerJobType jobType, String cronExpression,
            RepConstants.REPLICATION_GROUP repGroup)
            throws RepException
    {
        String jobName = getJobName(pubDBID, jobType, repGroup);

        try
        {
            JobDetail jobDetail = createJobDetail(jobName, JOB_GROUP, jobType);

            // The caller's expression is passed through unchecked. A parse failure reaches the
            // caller only as "Invalid cron expression"; the parser's own detail goes to the log
            // only.
            CronTrigger trigger = new CronTrigger(jobName, JOB_GROUP, cronExpression);

            if(isJobScheduled(jobName))
            {
                deleteJob(jobName);
            }
            scheduleJobAndFireMgmtSyncEvents(jobDetail, trigger);
        }
        catch(ParseException  ex)
        {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
            if (repGroup == RepConstants.REPLICATION_GROUP.MMR)
            {
                throw new RepException("scheduler.job_creation_mmr", new String[]{pubDBID, "Invalid cron expression"});
            }
            else
            {
                throw new RepException("scheduler.job_creation", new String[]{pubDBID, "Invalid cron expression"});
            }
        }
        catch(SchedulerException ex)
        {
            logger.log(Level.SEVERE, ex.getMessage(), ex);

            if (repGroup == RepConstants.REPLICATION_GROUP.MMR)
            {
                throw new RepException("scheduler.job_creation_mmr", new String[]{pubDBID, ex.getMessage()});
            }
            else
            {
                throw new RepException("scheduler.job_creation", new String[]{pubDBID, ex.getMessage()});
            }
        }
    }

    /** This service checks job is scheduled or not. */
    public boolean isJobScheduled(String jobID) throws RepException
    {
        boolean available = false;
        try
        {
            // Only JOB_GROUP is searched, and names must match exactly, case included.
            String[] jobsInGroup = getScheduler().getJobNames(JOB_GROUP);
            for(String jobName : jobsInGroup)
            {
                if(jobName.equals(jobID))
                {
                    available = true;
                    break;
                }
            }
        }
        catch(SchedulerException ex)
        {
            // Unlike the scheduling methods, this failure is not logged before it is wrapped.
            throw new RepException("scheduler.job_available_check_error", new String[] { jobID, ex.getMessage() });
        }
        return available;
    }

    /**
     * This service method deletes job according to job name.
     */
    public void deleteJob(String jobName) throws RepException
    {
        try
        {
            // The boolean result is ignored, so deleting a name that does not exist is not an
            // error here.
            getScheduler().deleteJob(jobName, JOB_GROUP);
        }
        catch(SchedulerException ex)
        {
            throw new RepException("scheduler.job_deletion", new String[]{jobName, ex.getMessage()});
        }
    }

    /**
     * Returns job properties of scheduled job based upon the publication id and job type.
     * 
     * @param id - publication dbid
     * @param jobType - job type
     * @return - Jobs properties as two dimensional array, one row of N X 2 matrix per property.
     * String [] [] { { prop_1, value1}, {prop_2, value2}, { prop_3, value3}}
     */	 
    public String[][] getJobProperties(String id, RepConstants.PubSchedulerJobType jobType,
            RepConstants.REPLICATION_GROUP repGroup)
    {

        // This method never throws. Every failure or absence becomes a row in the returned table.
        JobDetail jobDetail = null;

        // The two lists stay the same length: every label added to firstCol is paired with one
        // value in secondCol.
        ArrayList<String> firstCol = new ArrayList<String>();
        ArrayList<String> secondCol = new ArrayList<String>();

        String jobName = getJobName(id, jobType, repGroup);

        try
        {
            jobDetail = getScheduler().getJobDetail(jobName, JOB_GROUP);

            if(jobDetail != null)
            {
                if(jobDetail.getJobClass().getName().equals(SnapshotJob.class.getName()))
                {
                    firstCol.add("Job type");
                    secondCol.add("Snapshot");
                }
                else if (jobDetail.getJobClass().getName().equals(MMRSynchronizeJob.class.getName()))
                {
                    firstCol.add("Job type");
                    secondCol.add("Synchronize");
                }
                else
                {
                    firstCol.add("Job type");
                    secondCol.add(jobDetail.getJobClass().getName());
                }

                // Only the first trigger is reported. A job with no triggers returns just the "Job
                // type" row.
                Trigger[] trigger = getScheduler().getTriggersOfJob(jobName,JOB_GROUP);

                // With a trigger present, the table has 5 to 7 rows, depending on whether an end
                // time exists and whether the trigger is a CronTrigger.
                if(trigger.length > 0 && trigger[0] != null)
                {
                    Trigger tri = trigger[0];
                    firstCol.add("Scheduled time");
                    Date date = tri.getStartTime();
                    secondCol.add((date != null) ? Utility.formatDate(date, null) : "Not available");

                    date = tri.getEndTime();
                    if(date != null)
                    {
                        firstCol.add("End time");
                        secondCol.add(Utility.formatDate(date, null));
                    }

                    firstCol.add("Previous fire time");
                    date = tri.getPreviousFireTime();
                    secondCol.add((date != null) ? Utility.formatDate(date, null) : "Not available");

                    firstCol.add("Next fire time");
                    date = tri.getNextFireTime();
                    secondCol.add((date != null) ? Utility.formatDate(date, null) : "Not available");

                    if(tri instanceof CronTrigger)
                    {
                        CronTrigger ct = (CronTrigger)tri;
                        firstCol.add("Cron expression");
                        secondCol.add(ct.getCronExpression());
                    }
                }
            }
            else
            {
                // A job that is not found gives a single row.
                firstCol.add(Messages.getString("tab_prop_scheduled_job_status"));
                secondCol.add("Not available");
            }
        }
        catch(SchedulerException ex)
        {
            // A scheduler failure also gives a single row, possibly after rows that were already
            // added.
            firstCol.add("Scheduler status");
            secondCol.add("Not available");
        }

        String[][] propsData = new String[firstCol.size()][2];
        for(int i = 0; i < firstCol.size(); i++)
        {
            propsData[i][0] = firstCol.get(i);
            propsData[i][1] = secondCol.get(i);
        }		 
        return propsData;
    }

}
