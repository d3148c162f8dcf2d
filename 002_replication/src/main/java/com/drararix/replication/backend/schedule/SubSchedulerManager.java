package com.drararix.replication.backend.schedule;

import com.drararix.replication.backend.RemoteSubscriberServerImpl;
import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.backend.Utility;
import com.drararix.replication.common.Messages;
import com.drararix.replication.common.RepException;

import java.rmi.RemoteException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.quartz.CronTrigger;
import org.quartz.JobDetail;
import org.quartz.SchedulerException;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;

/**
 * This class has methods for creating real time, daily, weekly, monthly and cron type schedules
 * for plugged in jobs.
 * 
 * The method <code>unblockSchedulerJobs()</code> is called on construction to unblock the scheduler
 * jobs state.
 *
 */
public final class SubSchedulerManager extends SchedulerManager{
	private static final Logger logger = Logger.getLogger(SubSchedulerManager.class.getName());

	private static final String tablePrefix = "_edb_scheduler.sch_sub_";
	/**
	 * All jobs of this manager share this group, and each job is named after its subscription.
	 */
	private static final String jobGroup = "subs";
	private static final String SCHEDULER_NAME = "xDB_Sub_Server_Scheduler";
	
	private RemoteSubscriberServerImpl remoteSubscriberServerImpl;
	
	public SubSchedulerManager(String url, String user, String password, RemoteSubscriberServerImpl remoteSubscriberServerImpl) throws RepException {
		super(url, user, password, SCHEDULER_NAME);
		this.remoteSubscriberServerImpl = remoteSubscriberServerImpl;
		unblockSchedulerJobs();
	}
	
	@Override
	protected String getTablePrefix(RepConstants.DATABASE_TYPE dbType) {
		// For Oracle the prefix has no schema qualifier. Other databases use the "_edb_scheduler"
		// schema.
		if(dbType == RepConstants.DATABASE_TYPE.ORACLE)
			return "sch_sub_";
		else
			return "_edb_scheduler.sch_sub_";
	}	


	/**
	 * The job class is chosen from the job type. Any type other than snapshot or synchronize is
	 * rejected before anything is scheduled.
	 */
	private JobDetail createJobDetail(String jobName, String jobGroup, RepConstants.JobType jobType) throws RepException {
		JobDetail jobDetail = null;
		switch (jobType) {
			case snapshot:
				jobDetail = new JobDetail(jobName, jobGroup, SnapshotJob.class);
				break;
				
			case synchronize:
				jobDetail = new JobDetail(jobName, jobGroup, SynchronizeJob.class);
				break;

			default:
				throw new RepException("Job type " + jobType + " is not supported.");
		}
		
		return jobDetail;
	}

	/**
	 * This method creates a job schedule to fire job every
	 * <code>intervalInSeconds</code> seconds. The job detail is created as per
	 * the <code>jobType</code> and is scheduled by the scheduler. If a job
	 * already exists for the given <code>subName</code>, then it is deleted and
	 * a new job is created.
	 * 
	 * @param subName
	 *            subscription name
	 * @param type
	 *            job type
	 * @param intervalInSeconds
	 *            time interval between two successive job executions
	 * @throws RepException
	 */
	public void createRealtimeSchedule(String subName, RepConstants.JobType type,
			int intervalInSeconds) throws RepException {
		try {
			JobDetail jobDetail = createJobDetail(subName, jobGroup, type);
			// The trigger uses the subscription name as both its name and its group.
			SimpleTrigger trigger = new SimpleTrigger(subName, subName);
			// A repeat count of -1 is Quartz's "repeat indefinitely", so the job keeps firing
			// until it is deleted.
			trigger.setRepeatCount(SimpleTrigger.REPEAT_INDEFINITELY);
			// Multiplying by a long keeps the product from overflowing int. For example, 30
			// seconds gives 30000 ms, and intervals above 2147483 seconds still stay exact.
			trigger.setRepeatInterval(intervalInSeconds * 1000L);

			// Quartz rejects scheduling a job whose name already exists in the group, so any
			// existing job for this subscription is removed first.
			if (isJobScheduled(subName))
				deleteJob(subName);

			// The description takes the form "subs.<subName>".
			jobDetail.setDescription(jobGroup + "." + subName);
			scheduleJobAndFireMgmtSyncEvents(jobDetail, trigger);
		} catch (SchedulerException ex) {
			logger.log(Level.SEVERE, ex.getMessage(), ex);
			throw new RepException("scheduler.job_creation", new Object[] { subName, ex.getMessage() });
		}
	}

	/**
	 * This method creates a job schedule to fire daily at particular hour and
	 * minute. The job detail is created as per the <code>jobType</code> and is
	 * scheduled by the scheduler. If a job already exists for the given
	 * <code>subName</code>, then it is deleted and a new job is created.
	 * 
	 * @param subName
	 *            subscription name
	 * @param type
	 *            job type
	 * @param minute
	 *            minute when this job should fire
	 * @param hour
	 *            hour when this job should fire
	 * @throws RepException
	 */
	public void createDailySchedule(String subName, RepConstants.JobType type, int minute, int hour)
			throws RepException {
		JobDetail jobDetail = createJobDetail(subName, jobGroup, type);
		// For example, minute 30 and hour 2 give "0 30 2 * * ?", which fires every day at
		// 02:30:00. Quartz needs '?' in either the day-of-month or the day-of-week field.
		String cron = "0 " + minute + " " + hour + " * * ?";

		try {
			CronTrigger trigger = new CronTrigger(subName, subName, cron);
			if (isJobScheduled(subName))
				deleteJob(subName);

			jobDetail.setDescription(jobGroup + "." + subName);
			scheduleJobAndFireMgmtSyncEvents(jobDetail, trigger);
		} catch (SchedulerException ex) {
			logger.log(Level.SEVERE, ex.getMessage(), ex);
			throw new RepException("scheduler.job_creation", new String[] {
					subName, ex.getMessage() });
		} catch (ParseException ex) {
			logger.log(Level.SEVERE, ex.getMessage(), ex);
			throw new RepException("scheduler.job_creation", new String[] {
					subName, "Internal parser error:" + ex.getMessage() });
		}
	}	
	
	/**
	 * This method creates a job schedule to fire weekly at particular hour,
	 * minute and days in a week. The job detail is created as per the
	 * <code>jobType</code> and is scheduled by the scheduler. If a job already
	 * exists for the given <code>subName</code>, then it is deleted and a new
	 * job is created.
	 * 
	 * @param subName
	 *            subscription name
	 * @param type
	 *            job type
	 * @param hour
	 *            hour when this job should fire
	 * @param minute
	 *            minute when this job should fire
	 * @param daysOfWeek
	 *            days of week field of the cron expression
	 * @throws RepException
	 */
	public void createWeeklySchedule(String subName, RepConstants.JobType type, int hour, int minute,
			String daysOfWeek) throws RepException {

		JobDetail jobDetail = createJobDetail(subName, jobGroup, type);
		// daysOfWeek is inserted as given. For example, "MON,WED" gives "0 30 2 ? * MON,WED".
		// Day-of-month is '?' because day-of-week is set.
		String cron = "0 " + minute + " " + hour + " ? * " + daysOfWeek;

		try {
			// The cron expression is parsed before the existing job is deleted. If the expression
			// is invalid, the current schedule stays in place.
			CronTrigger trigger = new CronTrigger(subName, subName, cron);
			if (isJobScheduled(subName))
				deleteJob(subName);

			jobDetail.setDescription(jobGroup + "." + subName);
			scheduleJobAndFireMgmtSyncEvents(jobDetail, trigger);
		} catch (SchedulerException ex) {
			logger.log(Level.SEVERE, ex.getMessage(), ex);
			throw new RepException("scheduler.job_creation", new String[] {
					subName, ex.getMessage() });
		} catch (ParseException ex) {
			logger.log(Level.SEVERE, ex.getMessage(), ex);
			throw new RepException("scheduler.job_creation", new String[] {
					subName, "Internal parser error:" + ex.getMessage() });
		}
	}	
	
	/**
	 * This method creates a job schedule to fire only on particular day,
	 * months, hour and minute. The job detail is created as per the
	 * <code>jobType</code> and is scheduled by the scheduler. If a job already
	 * exists for the given <code>subName</code>, then it is deleted and a new
	 * job is created.
	 * 
	 * @param subName
	 *            subscription name
	 * @param type
	 *            job type
	 * @param hour
	 *            hour when this job should fire
	 * @param minute
	 *            minute when this job should fire
	 * @param dayOfMonth
	 *            valid day of the month on which this should fire
	 * @param months
	 *            list of months on which this job can fire
	 * @throws RepException
	 */
	public void createMonthlySchedule(String subName, RepConstants.JobType type, int hour, int minute,
			int dayOfMonth, String months) throws RepException {

		JobDetail jobDetail = createJobDetail(subName, jobGroup, type);
		// For example, day 15 with months "JAN,JUL" gives "0 30 2 15 JAN,JUL ?".
		String cron = "0 " + minute + " " + hour + " " + dayOfMonth + " "
				+ months + " ?";

		// A false result is treated as a schedule that would never fire. The request is rejected
		// before any existing job is touched.
		if (!Utility.numberOfDaysMonth(dayOfMonth, months)) {
			String errMsg = Messages.getString("scheduler.never_firing");
			logger.log(Level.SEVERE, errMsg);
			throw new RepException("scheduler.job_creation", new String[] { subName,
					errMsg });
		}
		try {
			CronTrigger trigger = new CronTrigger(subName, subName, cron);
			if (isJobScheduled(subName))
				deleteJob(subName);

			jobDetail.setDescription(jobGroup + "." + subName);
			scheduleJobAndFireMgmtSyncEvents(jobDetail, trigger);
		} catch (SchedulerException ex) {
			logger.log(Level.SEVERE, ex.getMessage(), ex);
			throw new RepException("scheduler.job_creation", new String[] {
					subName, ex.getMessage() });
		} catch (ParseException ex) {
			logger.log(Level.SEVERE, ex.getMessage(), ex);
			throw new RepException("scheduler.job_creation", new String[] {
					subName, "Internal parser error:" + ex.getMessage() });
		}
	}	
	
	/**
	 * This method creates a job schedule using given cron expression. The job
	 * detail is created as per the <code>jobType</code> and is scheduled by the
	 * scheduler. If a job already exists for the given <code>subName</code>,
	 * then it is deleted and a new job is created.
	 * 
	 * @param subName
	 *            subscription name
	 * @param type
	 *            job type
	 * @param cronExpression
	 *            cron to use
	 * @throws RepException
	 */
	public void createCronSchedule(String subName, RepConstants.JobType type, String cronExpression)
			throws RepException {

		JobDetail jobDetail = createJobDetail(subName, jobGroup, type);

		try {
			CronTrigger trigger = new CronTrigger(subName, subName, cronExpression);
			if (isJobScheduled(subName))
				deleteJob(subName);

			jobDetail.setDescription(jobGroup + "." + subName);
			scheduleJobAndFireMgmtSyncEvents(jobDetail, trigger);
		} catch (ParseException ex) {
			logger.log(Level.SEVERE, ex.getMessage(), ex);
			throw new RepException("scheduler.job_creation", new String[] {
					subName, "Invalid cron expression" });
		} catch (SchedulerException ex) {
			logger.log(Level.SEVERE, ex.getMessage(), ex);
			throw new RepException("scheduler.job_creation", new String[] {
					subName, ex.getMessage() });
		}
	}	

	/**
	 * This method deletes job scheduled for given job name.
	 * 
	 * @param subName
	 *            subscription name to be deleted.
	 * @throws RepException
	 */
	public void deleteJob(String subName) throws RepException {
		try {
			// Quartz also removes the job's triggers. Its boolean result is ignored, so deleting a
			// job that does not exist is not an error.
			getScheduler().deleteJob(subName, jobGroup);
		} catch (SchedulerException ex) {
			throw new RepException("scheduler.job_deletion", new String[] {
					subName, ex.getMessage() });
		}
	}

	/**
	 * This method schedule given job with given trigger by quartz and fires
	 * management synch events on the publication server.
	 * 
	 * @param jobDetail
	 *            job to be scheduled
	 * @param trigger
	 *            trigger for this job
	 * @throws SchedulerException
	 * @throws RepException
	 */
	private void scheduleJobAndFireMgmtSyncEvents(JobDetail jobDetail,
			Trigger trigger) throws SchedulerException, RepException {
		// Scheduling completes before the publication server is notified. A RemoteException is
		// only logged and the local job stays scheduled. A RepException from the call still
		// propagates even though the job is already scheduled.
		getScheduler().scheduleJob(jobDetail, trigger);
		try {
			remoteSubscriberServerImpl.fireMgmtSyncEventsJob(jobDetail
					.getName());
		} catch (RemoteException re) {
			logger
					.log(
							Level.WARNING,
							"Failed to execute sync event job on the Publication Server. Reason: {0}",
							re.getMessage());
		}
	}

	/**
	 * This method checks whether a job is already scheduled for the given
	 * subscription name.
	 * 
	 * @param subName
	 *            subscription name
	 * @return <code>true</code> if a job is available for given subscription
	 *         name <code>false</code> otherwise
	 * @throws RepException
	 */
	public boolean isJobScheduled(String subName) throws RepException {
		boolean available = false;
		try {
			// Only the "subs" group is searched, so the match is by subscription name within this
			// manager's jobs.
			String[] jobsInGroup = getScheduler().getJobNames(jobGroup);
			for (String jobName : jobsInGroup) {
				if (jobName.equals(subName)) {
					available = true;
					break;
				}
			}
		} catch (SchedulerException ex) {
			throw new RepException("scheduler.job_available_check_error",
					new String[] { subName, ex.getMessage() });
		}
		return available;
	}
	
	/**
	 * This method returns an 2d array having properties of a job which is available for creating the schedule.
	 * @param subName subscription name of scheduler job
	 * @return 2d array containing properties of a job.
	 */
	public String[][] getJobProperties(String subName) {
		// The two lists are parallel, and every label added to firstCol must get a value in
		// secondCol. The array built at the end relies on their sizes matching.
		ArrayList<String> firstCol = new ArrayList<String>();
		ArrayList<String> secondCol = new ArrayList<String>();
		try {
			JobDetail jobDetail = getScheduler().getJobDetail(subName, jobGroup);
			if (jobDetail != null) {
				if (jobDetail.getJobClass().getName().equals(
						SnapshotJob.class.getName())) {
					firstCol.add("Job type");
					secondCol.add("Snapshot");
				} else if (jobDetail.getJobClass().getName().equals(
						SynchronizeJob.class.getName())) {
					firstCol.add("Job type");
					secondCol.add("Synchronize");
				} else {
					firstCol.add("Job type");
					secondCol.add(jobDetail.getJobClass().getName());
				}

				// Jobs created here have a single trigger, so only the first one is shown.
				Trigger[] trigger = getScheduler().getTriggersOfJob(subName,
						jobGroup);
				if (trigger.length > 0 && trigger[0] != null) {
					Trigger tri = trigger[0];
					firstCol.add("Scheduled time");
					Date date = tri.getStartTime();
					secondCol
							.add(date != null ? Utility.formatDate(date, null)
									: "Not available");

					// The end time row is added only when an end time is set. The other time rows
					// always appear, using "Not available" when empty.
					date = tri.getEndTime();
					if (date != null) {
						firstCol.add("End time");
						secondCol.add(Utility.formatDate(date, null));
					}

					firstCol.add("Previous fire time");
					date = tri.getPreviousFireTime();
					secondCol
							.add(date != null ? Utility.formatDate(date, null)
									: "Not available");

					firstCol.add("Next fire time");
					date = tri.getNextFireTime();
					secondCol
							.add(date != null ? Utility.formatDate(date, null)
									: "Not available");

					if (tri instanceof CronTrigger) {
						CronTrigger ct = (CronTrigger) tri;
						firstCol.add("Cron expression");
						secondCol.add(ct.getCronExpression());
					}
				}
			} else {
				firstCol.add(Messages.getString("tab_prop_scheduled_job_status"));
				secondCol.add("Not available");
			}
		} catch (SchedulerException ex) {
			logger.log(Level.SEVERE, "Failed to load schedule details. Reason: "
					+ ex.getMessage(), ex);
			firstCol.add("Scheduler status");
			secondCol.add("Scheduler configuration failed!");
		}
		
		String[][] data = new String[firstCol.size()][2];
		for (int i = 0; i < firstCol.size(); i++) {
			data[i][0] = firstCol.get(i);
			data[i][1] = secondCol.get(i);
		}
		
		return data;
	}
	
	@Override
	protected String getSchedulerTablePrefix() {
		return "sch_sub_";
	}
}
