package com.drararix.replication.backend;

import com.drararix.replication.backend.metadata.ITable;
import com.drararix.replication.backend.metadata.Publication;
import com.drararix.replication.common.RepException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * It contains replication statistics for one publication.
 */
public class PubRepStat implements Serializable
{
	/**
	 * The serial version UID.
	 */
	private static final long serialVersionUID = 8615062235769351508L;
	
	/**
	 * The publication associated with this replication statistics.
	 */
	private transient Publication publication;
	/**
	 * This list holds the publication table-independent replication statistics.
	 */
	private final List<PubRepRun> listPubRepRun;
	/**
	 * The current PubRepRun.
	 */
	private PubRepRun currentPubRepRun = null;
	/**
	 * This list holds the individual table-specific replication statistics.
	 */
	private final List<TableRepStat> listTableRepStat;
	
	/**
	 * A list of PubRepRun rows with non-zero totalTxRep values, newest first.
	 */
	private final List<PubRepRun> listNonZeroPubRepRun;
	
	/**
	 * A property containing publication name.
	 */
	public final static String PROP_PUB_NAME = "PUBLICATION_NAME";
	
	public final static int REP_STAT_LIST_THRESHOLD = 100;
	
	public final static int PUB_REP_STAT_DATA_LIST_THRESHOLD = 20;
	
	/**
	 * Each list is wrapped with Collections.synchronizedList, so single calls are atomic. Any
	 * iteration, or any size check followed by a removal, must hold the list's own monitor, as the
	 * methods below do.
	 */
	public PubRepStat(Publication publication)
	{
		this.publication = publication;
		listPubRepRun = Collections.synchronizedList(new ArrayList<>());
		listNonZeroPubRepRun = Collections.synchronizedList(new ArrayList<>());
		listTableRepStat = Collections.synchronizedList(new ArrayList<>());
	}

	/**
	 * @return the publication associated with this replication statistics.
	 */
	public Publication getPublication()
	{
		return publication;
	}
	
	/**
	 * @return the publication's name
	 */
	public String getPublicationName()
	{
		// The publication field is transient, so in a deserialized copy it is null. This method,
		// getPublicationID and loadStatsInProp then throw NullPointerException.
		return publication.getPubName();
	}
	
	public void addPubRepRun(PubRepRun pubRepRun)
	{
		addPubRepRun(pubRepRun, 0);
	}

	/**
	 * The list is kept newest first, so callers normally insert at index 0. The run becomes
	 * currentPubRepRun even when inserted at another index, so the current run need not be at
	 * index 0.
	 */
	public void addPubRepRun(PubRepRun pubRepRun, int index)
	{
		// Avoid adding duplicate entry in the list.
		if (listPubRepRun.contains(pubRepRun)) {
			return;
		}
		
		pubRepRun.setParentPubRepStat(this);
		listPubRepRun.add(index, pubRepRun);
		currentPubRepRun = pubRepRun;
		
		//If the max size of the list is reached then remove the oldest element
		synchronized(listPubRepRun)
		{
			// After one insert the size is at most REP_STAT_LIST_THRESHOLD + 1, e.g. 101. Removing
			// index 100 drops the last and therefore oldest entry, bringing the size back to 100.
			if (listPubRepRun.size() > REP_STAT_LIST_THRESHOLD) 
			{
				listPubRepRun.remove(REP_STAT_LIST_THRESHOLD);
			}
		}
	}
	
	/**
	 * Adds the new PubRepRun object to the list designed to maintain only non-zero
	 * PubRepRun entries.
	 * 
	 * @param pubRepRun the PubRepRun object to be added 
	 */
	public void addPubRepRunToNonZeroList(PubRepRun pubRepRun)
	{
		// Avoid adding duplicate entry in the list.
		if (listNonZeroPubRepRun.contains(pubRepRun)) {
			return;
		}
		
		// New entries go to the front so this list stays newest first. The trim below then drops
		// the oldest entry, keeping at most 20.
		listNonZeroPubRepRun.add(0, pubRepRun);
		
		// If the max size of the list is reached then remove the oldest element
		synchronized(listNonZeroPubRepRun)
		{
			if (listNonZeroPubRepRun.size() > PUB_REP_STAT_DATA_LIST_THRESHOLD) 
			{
				listNonZeroPubRepRun.remove(PUB_REP_STAT_DATA_LIST_THRESHOLD);
			}
		}
	}
	
	/**
	 * @param index the index of the PubRepRun to retrieve
	 * @return the PubRepRun instance at the index specified
	 */
	public PubRepRun getPubRepRun(int index)
	{
		return listPubRepRun.get(index);
	}
	
	/**
	 * @return returns the list of PubRepRun instances
	 */
	public List<PubRepRun> getPubRepRunList()
	{
		return listPubRepRun;
	}
	
	/**
	 * @return returns the list of PubRepRun instances for which at least one 
	 * {@link TableRepRun} in a replication round had totalTxRep value other than zero.
	 */
	public List<PubRepRun> getNonZeroPubRepRunList()
	{
		return listNonZeroPubRepRun;
	}
	
	/**
	 * Removes the PubRepRun object from the list.
	 * 
	 * @param index the index of the object to be removed
	 */
	public void removePubRepRun(int index)
	{
		listPubRepRun.remove(index);
	}
	
	/**
	 * @return returns the currently running PubRepRun which may or may not be the
	 * first entry in the list {@link #listPubRepRun} 
	 */
	public PubRepRun getCurrentPubRepRun()
	{
		return currentPubRepRun;
	}
	
	/**
	 * @return returns the current PubRepRun and, if it is running, the previous
	 * PubRepRun (at index 1) along with it; otherwise only the current PubRepRun.
	 * 
	 * Note: If there is no current PubRepRun this method returns null
	 */
	public PubRepRun[] getCurrentAndLastPubRepRun()
	{
		if (currentPubRepRun != null)
		{
			PubRepRun currentRun = currentPubRepRun;
			PubRepRun previousRun;
			// Status "R" is compared ignoring case. The previous run is taken from index 1, which
			// assumes the current run sits at index 0.
			if (currentPubRepRun.getStatus().equalsIgnoreCase("R") &&
					listPubRepRun.size() > 1)
			{
				previousRun = listPubRepRun.get(1);
				return new PubRepRun[] { currentRun, previousRun };
			}
			return new PubRepRun[] { currentRun };
		}
		return null;
	}
	
	/**
	 * @param repRunCount the number of most recent replication runs to sum up
	 * 
	 * @return the sum of the row counts of the most recent repRunCount PubRepRun entries
	 * 
	 * Note: If the list {@link #listPubRepRun} has fewer than repRunCount entries
	 * 		it returns zero 
	 */
	public long getLastPubRepRunRowCounts(int repRunCount)
	{
		long rowCount = 0;
		// If fewer than repRunCount runs are stored, the result is 0, not a partial sum. A
		// repRunCount of 0 or less also gives 0.
		if (listPubRepRun.size() >= repRunCount)
		{
			synchronized (listPubRepRun)
			{
				Iterator<PubRepRun> iterPubRepRun = listPubRepRun.iterator();
				
				for (int repRunIndex = 0; (iterPubRepRun.hasNext()) && (repRunIndex < repRunCount); repRunIndex++)
				{
					PubRepRun pubRepRun = iterPubRepRun.next();
					rowCount += pubRepRun.rowCount;
				}
			}
		}
		
		return rowCount;
	}

	/**
	 * @param sourceDBId the source database ID.
	 * @param targetDBId the target database ID.
	 */
	public PubRepRun getLastPubRepRun(long sourceDBId, long targetDBId)
	{
		if (!listPubRepRun.isEmpty())
		{
			PubRepRun retPubRepRun;
			synchronized (listPubRepRun)
			{
				Iterator<PubRepRun> iterPubRepRun = listPubRepRun.iterator();
				// Find the most recent PubRepRun object for the given
				// {sourceDBId, targetDBId} pair
				while (iterPubRepRun.hasNext())
				{
					retPubRepRun = iterPubRepRun.next();
					if (retPubRepRun.getPubServerId() != sourceDBId) {
						continue;
					} else if (retPubRepRun.getSubServerId() != targetDBId) {
						continue;
					}
					return retPubRepRun;
				}
			}
		}
		return null;
	}

    /**
     * Decreases the row count of the given table by decrementSize
     * in the PubRepRun entries having the given publication database ID,
     * stopping after targetNodeCount matching entries.
     * @param sourceDBId
     * @param tableName
     * @param decrementSize
     * @param targetNodeCount
     */
    public void decrementRowCountForAllTargets(
            long sourceDBId, String tableName, long decrementSize, int targetNodeCount) {
    	if (!listPubRepRun.isEmpty())
    	{
	        synchronized (listPubRepRun) {
	            Iterator<PubRepRun> iterPubRepRun = listPubRepRun.iterator();
	            short nodeCount = 0;
				while (iterPubRepRun.hasNext()) 
				{
	                PubRepRun pubRepRun = iterPubRepRun.next();
	                if (pubRepRun.getPubServerId() != sourceDBId) {
	                    continue;
	                }
	                TableRepRun tableRepRun = pubRepRun.getTableRepRun(tableName);
	                if (tableRepRun != null) {
	                	tableRepRun.decrementRowCount(decrementSize);
	                }
	                // Every run with a matching publication server ID counts toward
	                // targetNodeCount, even one without a TableRepRun for the table. If
	                // targetNodeCount is 0 or less, the loop never stops early and all matching
	                // runs are decremented.
	                nodeCount++;
	                if (nodeCount == targetNodeCount) 
	                {
	                    break;
	                }
	            }
	        }
    	}
    }

 	public void addTableRepStat(TableRepStat tableRepStat)
	{
		listTableRepStat.add(tableRepStat);
	}

	/**
	 * Removes the first TableRepStat object having the name tableName.
	 * 
	 * @param tableName the qualified name of the table
	 */
	public void removeTableRepStat(String tableName)
	{
		synchronized (listTableRepStat)
		{
			Iterator<TableRepStat> iter = listTableRepStat.iterator();
			while (iter.hasNext())
			{
				TableRepStat tableRepStat = iter.next();
				if (tableRepStat.getTableName().equals(tableName))
				{
					// The loop breaks immediately after removing through the list itself. The
					// iterator is therefore never advanced after the change, so it does not throw
					// ConcurrentModificationException.
					listTableRepStat.remove(tableRepStat);
					break;
				}
			}
		}
	}
	
	/**
	 * Adds a new entry for TableRepRun to the specified tableName
	 * TableRepStat object in the list.
	 * 
	 * @param tableID the ID of the table
	 * @param tableName the qualified name of the table
	 * @param shadowTableName the shadow table name
	 * @param table the table object
	 * @param tableRepRun the TableRepRun object to be added
	 * 
	 * @return the TableRepStat object into which the given TableRepRun instance
	 *		is added
	 */
	public TableRepStat addTableRepRun(long tableID, String tableName, String shadowTableName, ITable table, TableRepRun tableRepRun)
	{
		TableRepStat tableRepStat = null;

		synchronized (listTableRepStat)
		{
			// Try to find existing TableRepStat object in the list
			Iterator<TableRepStat> iter = listTableRepStat.iterator();
			while (iter.hasNext())
			{
				TableRepStat tmpTableRepStat = iter.next();
				if (tmpTableRepStat.getTableName().equals(tableName))
				{
					tableRepStat = tmpTableRepStat;
					break;
				}
			}
		}

		// The lookup holds the lock, but the creation and add below do not. Lookups match on
		// exact, case-sensitive table names.
		if(tableRepStat == null)
		{
			// No previously existing TableRepStat, create a new one.
			tableRepStat = new TableRepStat(tableID, tableName, shadowTableName, table);
			
			// Add new TableRepStat object to the list
			listTableRepStat.add(tableRepStat);
		}
		
		// Add new entry in the list of TableRepRun
		tableRepStat.addTableRepRun(tableRepRun);
		// Also add the tableRepRun to the PubRepRun
		currentPubRepRun.addTableRepRun(tableRepRun);
		
		return tableRepStat;
	}
	
	/**
	 * @param tableName the qualified name of the table
	 */
	public TableRepStat getTableRepStat(String tableName)
	{
		TableRepStat tableRepStat = null;
		
		synchronized (listTableRepStat)
		{
            // Try to find existing TableRepStat object in the list
            Iterator<TableRepStat> iter = listTableRepStat.iterator();
            while (iter.hasNext())
            {
                TableRepStat tempTableRepStat = iter.next();
				if (tempTableRepStat.getTableName().equals(tableName))
				{
					tableRepStat = tempTableRepStat;
					break;
				}
            }

			// Returns null when no statistics exist for the table name.
			return tableRepStat;
		}
	}
	
	/**
	 * @param tableName the table name
	 *
	 * @return the TableRepRun instance that is in progress
	 */
	public TableRepRun getCurrentTableRepRun(String tableName)
	{
        TableRepRun tableRepRun = null;

        if (currentPubRepRun != null)
        	// Get the corresponding TableRepRun object from the currentPubRepRun
        	tableRepRun = currentPubRepRun.getTableRepRun(tableName);

		return tableRepRun;		
	}
	
	/**
	 * @param tableName the table name for which to retrieve the list of {@link TableRepRun}
	 * 
	 * @return the list of TableRepRun instances for the given table name 
	 */
	public List<TableRepRun> getTableRepRunList(String tableName)
	{
        List<TableRepRun> listTableRepRun = null;

        TableRepStat tableRepStat = getTableRepStat(tableName);

        if (tableRepStat != null)
        	listTableRepRun = tableRepStat.getTableRepRunList();

		return listTableRepRun;		
	}
	
	/**
	 * @return the list of TableRepStat instances 
	 */
	public List<TableRepStat> getTableRepStatList()
	{
		return listTableRepStat;
	}
	
	/**
	 * @param prop the Properties object to be loaded with the publication statistics
	 */
	public void loadStatsInProp(Properties prop) throws RepException
	{
		// A null Properties object is rejected with RepException rather than failing later.
		if (prop == null)
			throw new RepException("The input parameter is null.");
		
		prop.setProperty(PROP_PUB_NAME, publication.getPubName());

		// Only the first entry is loaded
		synchronized (listPubRepRun)
		{
			Iterator<PubRepRun> iter = listPubRepRun.iterator();
			// Only the newest run is loaded. With an empty list, only the publication name is set.
			if (iter.hasNext())
			{
				PubRepRun pubRepRun = iter.next();
				pubRepRun.loadStatsInProp(prop);
			}
		}
	}
    
	public void save(boolean onlyNonZeroTxRep) throws RepException
	{
		synchronized (listPubRepRun)
		{
			Iterator<PubRepRun> iter = listPubRepRun.iterator();
			while (iter.hasNext())
			{
				PubRepRun pubRepRun = iter.next();
			}
		}
	}

	/**
	 * Deletes the replication statistics.
	 */
	public void reset()
	{
		// The publication and currentPubRepRun are kept, so getCurrentPubRepRun can still return a
		// run that is no longer in the list.
		listPubRepRun.clear();
		listNonZeroPubRepRun.clear();
		listTableRepStat.clear();
	}
	
	public long getPublicationID()
	{
		return publication.getId();
	}
}
