/*
 * Quartz job that asks the publisher for the database id in the first underscore-separated segment
 * of the job name to run its transaction-set step. Any failure is logged and rethrown to Quartz.
 */
package com.drararix.replication.backend.schedule;

import com.drararix.replication.backend.dao.publisher.IPublisher;
import com.drararix.replication.backend.dao.publisher.PublisherDAO;
import com.drararix.replication.common.RepException;

import java.sql.SQLException;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.StatefulJob;

public class PGTXSetJob implements StatefulJob
{
	 private static final Logger logger = Logger.getLogger(PGTXSetJob.class.getName());
	 
	 public void execute(JobExecutionContext context) throws JobExecutionException
	 {
		 String name = context.getJobDetail().getName();
		 logger.log(Level.INFO, "PGTxSetJob - {0} at {1}", new Object[] { name, new Date() });
		 String[] _name = name.split("_");
		 // Only the first segment is read; a non-numeric one throws NumberFormatException here,
		 // outside the try.
		 Long pubDBId = new Long(_name[0]);
		 
		     IPublisher publisher = PublisherDAO.getPublisher(pubDBId);			   
		     
		     try {
		       // The same id both looks up the publisher and is passed to it.
		       publisher.executeJobCreateTxSet(pubDBId);
		     } catch (NumberFormatException | SQLException | RepException ex) {
		       // The exception is logged and passed on to Quartz.
		       logger.log(Level.SEVERE, ex.getMessage(), ex);
		       throw new JobExecutionException(ex);
		     }
	 }
	 
}
