/*
 * Quartz job that runs a multi-master synchronization for the publisher registered under the job's
 * name, and does nothing if no publisher is found under it.
 */
package com.drararix.replication.backend.schedule;

import com.drararix.replication.backend.RemotePublisherServerImpl;
import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.backend.dao.publisher.IPublisher;
import com.drararix.replication.common.RepException;

import java.text.MessageFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.StatefulJob;

/**
 * This scheduled job provides the data synchronization capabilities for
 * Multi-Master replication configuration.
 *
 */
public class MMRSynchronizeJob implements StatefulJob {

    private static Logger _log = Logger.getLogger(SynchronizeJob.class.getName());

    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {

        String name = context.getJobDetail().getName();
        _log.log(Level.INFO, "Running Sync job for {0} at {1}", new Object[] { name, new Date() });

        IPublisher dao = RemotePublisherServerImpl.getPublisher(name);

        if (dao != null) {
            boolean successfulCompletion = false;
            try {
                // The job name is passed again as the synchronization target, together with the
                // MMR replication group.
                dao.synchronize(name, RepConstants.REPLICATION_GROUP.MMR);
                successfulCompletion = true;
            } catch (RepException ex) {
                _log.log(Level.SEVERE, ex.getMessage(), ex);
                // Wrapped so Quartz sees the failure; the finally block still logs the outcome
                // before the exception leaves.
                throw new JobExecutionException(ex);
            } finally {
                String message = MessageFormat.format("Sync job for {0} completed {1} at {2}",
                        new Object[] { name, successfulCompletion ? "successfully" : "with errors", new Date() });

                // Any exception, caught or not, leaves successfulCompletion false, so the summary
                // is logged at WARNING as "with errors".
                Level logLevel = successfulCompletion ? Level.INFO : Level.WARNING;
                _log.log(logLevel, message);
            }
        }
    }
}
