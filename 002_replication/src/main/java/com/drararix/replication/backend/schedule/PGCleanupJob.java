/*
 * Quartz job that runs the publisher's cleanup for the database id in the first
 * underscore-separated segment of the job name. It chooses the MMR variant when the name has three
 * segments with "mmr" second. Failures inside the try are logged and rethrown as
 * JobExecutionException.
 */
package com.drararix.replication.backend.schedule;

import com.drararix.replication.backend.dao.publisher.IPublisher;
import com.drararix.replication.backend.dao.publisher.PublisherDAO;
import com.drararix.replication.common.RepException;

import java.sql.SQLException;
import java.util.Date;
import java.util.logging.Logger;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.StatefulJob;

/**
 * The <code>PGCleanupJob</code> class provides a scheduled job that runs the
 * publisher cleanup tasks.
 */
public class PGCleanupJob implements StatefulJob
{
	  private static final Logger logger = Logger.getLogger(PGCleanupJob.class.getName());
	
	  
	  /**
	   * Common implementation for executing a Cleanup Job.
	   * 
	   * @param context
	   * @throws JobExecutionException
	   */
	  public void execute(JobExecutionContext context) throws JobExecutionException
	  {
	    String name = context.getJobDetail().getName();
	    logger.info("PGCleanupJob - " + name + " at " + new Date());
	    String[] _name = name.split("_");
	    // A non-numeric first segment throws NumberFormatException here, before the try block is
	    // entered.
	    Long pubDBId = new Long(_name[0]);
	    boolean isMMR = false;
	    
	    // Example: "12_mmr_x" is MMR; "12_mmr_x_y" has four segments and takes the plain cleanup.
	    if(_name.length == 3 && _name[1].equalsIgnoreCase("mmr") ){
	    	isMMR = true;
	    }
	    IPublisher publisher = PublisherDAO.getPublisher(pubDBId);
	    
	    // Errors are logged and passed on to Quartz.
	    try {
	      
	    	// Both variants receive the same id parsed from the job name.
	    	if( isMMR )  
	    		publisher.executeMMRJobCleanup(pubDBId);
	    	else 
	    		publisher.executeJobCleanup(pubDBId);
	    	
	    } catch (NumberFormatException ex) {
	      logger.severe(ex.getMessage());
	      throw new JobExecutionException(ex);
	    } catch (SQLException ex) {
	      logger.severe(ex.getMessage());
	      throw new JobExecutionException(ex);
	    } catch (RepException ex) {
	      logger.severe(ex.getMessage());
	      throw new JobExecutionException(ex);
	    }

	  }
}
