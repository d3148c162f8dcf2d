/*
 * Quartz job that looks up the subscriber DAO registered under this job's name and runs its
 * synchronize for that name. Each run is logged with a timestamp.
 */
package com.drararix.replication.backend.schedule;

import com.drararix.replication.backend.RemoteSubscriberServerImpl;
import com.drararix.replication.backend.dao.subscriber.ISubscriber;
import com.drararix.replication.common.RepException;

import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.StatefulJob;

public class SynchronizeJob implements StatefulJob
{

	private static Logger _log = Logger.getLogger(SynchronizeJob.class.getName());

	public void execute(JobExecutionContext context) throws JobExecutionException
	{

		String name = context.getJobDetail().getName();
		_log.log(Level.INFO, "Synchronizing - " + name + " at " + new Date());
		ISubscriber dao = RemoteSubscriberServerImpl.getSubscriberDAO(name);

		// When no DAO is registered under the name, the run does nothing.
		if (dao != null)
		{
			try
			{
				dao.synchronize(name);
			}
			catch (RepException ex)
			{
				_log.log(Level.SEVERE, ex.getMessage(), ex);
				// The error is logged, then wrapped so the failure is reported to the Quartz
				// scheduler.
				throw new JobExecutionException(ex);
			}
		}
	}
}
