package com.drararix.dv;

import java.util.Hashtable;
import java.util.LinkedList;

/****************************************************************************************
 * DataBufferMonitor - this class facilitates the data transfer between the producer
 * and the consumer using a buffer.
 ***************************************************************************************/
public class DataBufferMonitor
{	
	private String threadId = null; // thread Id
	/**
	 * At most two batches wait here, and the producer blocks until the consumer takes one.
	 */
	private int BUFFER_SIZE = 2;
	private LinkedList<Hashtable> buffer = new LinkedList<Hashtable>();
	private boolean opcompleted = false;
	
	public DataBufferMonitor(String threadId)
	{
		this.threadId = threadId;
	}
	
	public synchronized void initializeBufferMonitor()
	{
		buffer.clear();
		opcompleted = false;
	}
	
	/*************************************************************************
	 'returns either true or false depending on whether producer has 
	 completed copying over the table records or not. If record is available
	 in the buffer it returns true even if the producer has completed copying
	 the records.
	*************************************************************************/
	public synchronized boolean hasMoreRecord()
	{
		// True until the producer signals completion, and after that for as long as batches
		// remain, so the consumer still drains what was queued before completion.
		return (!opcompleted || !buffer.isEmpty());
	}
	
	/*********************************************************************** 
	   'opcompleted signifies whether the producer has completed copying or not.
	***********************************************************************/
	public synchronized void notifyJobCompletionMessage(boolean opcompleted)
	{
		this.opcompleted = opcompleted;
		// This wakes a consumer blocked on an empty buffer so it rechecks opcompleted and can
		// return null.
		notify();
	}

	public synchronized void putTableRecords(Hashtable hashtable)
	{
		// Wait until buffer is not full
        while (buffer.size() == BUFFER_SIZE)
		{
        	try
        	{
        		wait();
        	}
        	catch (Exception e)
        	{
        		System.out.println("putTableRecords encountered an error: " + e.getMessage());
        		Thread.currentThread().interrupt();
        		return;
        	}
        }
        
        // Add a value, notify consumer!
		buffer.add(hashtable);
    	notify();      
	}
	
	public synchronized Hashtable getTableRecords()
	{
		// Wait until a record is available.
		while (buffer.isEmpty())
		{
			if(opcompleted == true)
			{	
				// Null is returned only when the buffer is empty and the producer has finished,
				// and callers treat it as the end of the data.
				return null;
			}
			
			try
			{
				wait();
			}
			catch (Exception e)
			{
				System.out.println("getTableRecords encountered an error: " + e.getMessage());
				Thread.currentThread().interrupt();
				return null;
			}
        }

        // When a record becomes available, take it out of the buffer.
	    Hashtable value = buffer.getFirst();
	    buffer.removeFirst();
	      
	    // Notify whoever is waiting for buffer space!
	    notify();
	    
        // Return the value.
	    return value;  
	}
}
