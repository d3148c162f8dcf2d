/*
 * A Quartz job that takes a snapshot named by the job itself: the job name is the key for finding
 * the subscriber DAO and is also the name passed to takeSnapshot.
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

/**
 * As a StatefulJob, this job detail never has two runs at once in Quartz, and its other triggers
 * wait until the current run ends.
 */
public class SnapshotJob implements StatefulJob {
    private static Logger _log = Logger.getLogger(SnapshotJob.class.getName());

    public void execute(JobExecutionContext context)
            throws JobExecutionException {
        String name = context.getJobDetail().getName();
        _log.info("Snapshot - " + name + " at " + new Date());
        ISubscriber dao = RemoteSubscriberServerImpl.getSubscriberDAO(name);
        
        // With no DAO for the name, the run ends after the info log. A RepException is logged and
        // rethrown wrapped, so Quartz records the run as failed.
        if (dao != null) {
            try {
                dao.takeSnapshot(name, null, false);

            } catch (RepException ex) {
                _log.log(Level.SEVERE, ex.getMessage(), ex);
                throw new JobExecutionException(ex);
            }
        }
    }

}
