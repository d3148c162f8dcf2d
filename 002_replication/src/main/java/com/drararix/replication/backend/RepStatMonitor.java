/*
 * Keeps one process-wide registry of per-publication statistics (PubRepStat) in a synchronized
 * list. Lookups go by publication name, ignoring case, or by ID, and scan the list in order,
 * taking the first match. addPubRepRun finds or creates a publication's entry and appends a run to
 * it. Most other getters delegate to the matching entry and return null when none exists. Compound
 * operations lock the list itself, and many also hold the monitor's own lock.
 */
package com.drararix.replication.backend;

import com.drararix.replication.backend.metadata.Publication;
import com.drararix.replication.common.RepException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class RepStatMonitor
{
	/**
	 * Wrapped with Collections.synchronizedList, so single calls are atomic but iterate-then-act
	 * sequences lock on this list; callers of getAllPubRepStat must do the same while iterating.
	 */
	private List<PubRepStat> listPubRepStat = Collections.synchronizedList(new ArrayList<PubRepStat>());
	private static RepStatMonitor objRepStatMonitor = null;

	private RepStatMonitor() {
	}

	/**
	 * Lazily creates the single shared instance; the method lock keeps two threads from each
	 * building one.
	 */
	public static synchronized RepStatMonitor getInstance() {
		if (objRepStatMonitor == null) {
			objRepStatMonitor = new RepStatMonitor();
		}
		
		return objRepStatMonitor;
	}
	
	public void addPubRepStat(PubRepStat pubRepStat) {
		listPubRepStat.add(pubRepStat);
	}
	
	/**
	 * Removes the first entry whose name matches ignoring case. The loop stops right after the
	 * removal, so the iterator is never advanced over the changed list, and no match leaves the
	 * list unchanged.
	 */
	public synchronized void removePubRepStat(String publicationName) {
		PubRepStat pubRepStat = null;
		
		synchronized (listPubRepStat) {
			Iterator<PubRepStat> iter = listPubRepStat.iterator();
			while (iter.hasNext()) {
				pubRepStat = iter.next();
				if (pubRepStat.getPublicationName().equalsIgnoreCase(publicationName)) {
					listPubRepStat.remove(pubRepStat);
					break;
				}
			}
		}
	}
	
	public synchronized void removePubRepStat(long publicationID) {
		PubRepStat pubRepStat = null;
		
		synchronized (listPubRepStat) {
			Iterator<PubRepStat> iter = listPubRepStat.iterator();
			while (iter.hasNext()) {
				pubRepStat = iter.next();
				if (pubRepStat.getPublicationID() == publicationID) {
					listPubRepStat.remove(pubRepStat);
					break;
				}
			}
		}
	}

	/**
	 * Resets only the first entry with this ID; the entry stays in the list.
	 */
	public synchronized void resetPubRepStat(long publicationID) {
		PubRepStat pubRepStat = null;
		
		synchronized (listPubRepStat) {
			Iterator<PubRepStat> iter = listPubRepStat.iterator();
			while (iter.hasNext()) {
				pubRepStat = iter.next();
				if (pubRepStat.getPublicationID() == publicationID) {
					pubRepStat.reset();
					break;
				}
			}
		}
	}

	public void removeAllPubRepStats() {
		listPubRepStat.clear();
	}

	public void resetAllPubRepStats() {
		synchronized (listPubRepStat) {
			PubRepStat pubRepStat = null;
			
			Iterator<PubRepStat> iter = listPubRepStat.iterator();
			while (iter.hasNext()) {
				pubRepStat = iter.next();
				pubRepStat.reset();
			}
		}
	}

	/**
	 * Returns the live list, not a copy, so changes made through it affect the monitor.
	 */
	public List<PubRepStat> getAllPubRepStat() {
		return listPubRepStat;
	}

	/**
	 * Finds the entry by publication name, ignoring case, and creates and adds one if none exists.
	 * Both steps run under the list lock, so two concurrent calls for one name create a single
	 * entry. The run itself is appended after the lock is released.
	 */
	public PubRepStat addPubRepRun(Publication publication, PubRepRun pubRepRun) {
		PubRepStat pubRepStat = null;
		
		synchronized (listPubRepStat) {
			Iterator<PubRepStat> iter = listPubRepStat.iterator();
			while (iter.hasNext()) {
				PubRepStat tempPubRepStat = iter.next();
				if (tempPubRepStat.getPublicationName().equalsIgnoreCase(publication.getPubName())) {
					pubRepStat = tempPubRepStat;
					break;
				}
			}

			if (pubRepStat == null) {
				pubRepStat = new PubRepStat(publication); 
				listPubRepStat.add(pubRepStat);
			}
		}
		
		pubRepStat.addPubRepRun(pubRepRun);
		
		return pubRepStat;
	}
	
	public synchronized PubRepStat getPubRepStat(String publicationName) {
		PubRepStat pubRepStat = null;
		
		synchronized (listPubRepStat) {
			Iterator<PubRepStat> iter = listPubRepStat.iterator();
			while (iter.hasNext()) {
				PubRepStat tempPubRepStat = iter.next();
				if (tempPubRepStat.getPublicationName().equalsIgnoreCase(publicationName)) {
					pubRepStat = tempPubRepStat;
					break;
				}
			}
		}
		
		return pubRepStat;
	}
	
	public synchronized PubRepStat getPubRepStat(long pubID) {
		PubRepStat pubRepStat = null;
		
		synchronized (listPubRepStat) {
			Iterator<PubRepStat> iter = listPubRepStat.iterator();
			while (iter.hasNext()) {
				PubRepStat tempPubRepStat = iter.next();
				if (tempPubRepStat.getPublicationID() == pubID) {
					pubRepStat = tempPubRepStat;
					break;
				}
			}
		}
		
		return pubRepStat;
	}
	
	public synchronized boolean hasPubRepStat(long pubID) {
		boolean found = false;
		
		synchronized (listPubRepStat) {
			Iterator<PubRepStat> iter = listPubRepStat.iterator();
			while (iter.hasNext()) {
				PubRepStat tempPubRepStat = iter.next();
				if (tempPubRepStat.getPublicationID() == pubID) {
					found = true;
					break;
				}
			}
		}
		
		return found;
	}
	
	/**
	 * Like the delegating getters below, returns null when no publication matches.
	 */
	public List<PubRepRun> getPubRepStatList(String publicationName) {
		PubRepStat pubRepStat = getPubRepStat(publicationName);
		if (pubRepStat == null) return null;
		
		return pubRepStat.getPubRepRunList();
	}
	
	public List<PubRepRun> getPubRepStatList(long pubID) {
		PubRepStat pubRepStat = getPubRepStat(pubID);
		if (pubRepStat == null) return null;
		
		return pubRepStat.getPubRepRunList();
	}
	
	public List<PubRepRun> getPubRepStatNonZeroList(String publicationName) {
		PubRepStat pubRepStat = getPubRepStat(publicationName);
		if (pubRepStat == null) return null;
	
		return pubRepStat.getNonZeroPubRepRunList();
	}
	
	public List<PubRepRun> getPubRepStatNonZeroList(long pubID) {
		PubRepStat pubRepStat = getPubRepStat(pubID);
		if (pubRepStat == null) return null;
	
		return pubRepStat.getNonZeroPubRepRunList();
	}
	
	public PubRepRun getPubCurrentRepStat(String publicationName) {
		PubRepStat pubRepStat = getPubRepStat(publicationName);
		if (pubRepStat == null) return null;
		
		return pubRepStat.getCurrentPubRepRun();
	}
	
	public PubRepRun[] getCurrentAndLastRepStats(long pubID) {
		PubRepStat pubRepStat = getPubRepStat(pubID);
		if (pubRepStat == null) return null;
		
		return pubRepStat.getCurrentAndLastPubRepRun();
	}
	
	/**
	 * Returns 0 rather than null when the publication is unknown.
	 */
	public long getLastPubRepRunRowCounts(long pubID, int repRunCount) {
		PubRepStat pubRepStat = getPubRepStat(pubID);
		if (pubRepStat == null) return 0;
		
		return pubRepStat.getLastPubRepRunRowCounts(repRunCount);
	}
	
	/**
	 * Scans publications in list order and collects the runs matching both subscriber IDs,
	 * stopping after the first publication that yields any, so runs in later publications are left
	 * out. An empty list means nothing matched.
	 */
	public synchronized List<PubRepRun> getSubRepStatList(Long subServerId, Long subId) {
		ArrayList<PubRepRun> listSubRepStat = new ArrayList<PubRepRun>();
		
		synchronized (listPubRepStat) {
			Iterator<PubRepStat> iter = listPubRepStat.iterator();
			while (iter.hasNext()) {
				PubRepStat tempPubRepStat = iter.next();

				PubRepRun pubRepRun = null;
				for (int index = 0; index < tempPubRepStat.getPubRepRunList().size(); index++) {
					pubRepRun = tempPubRepStat.getPubRepRun(index);
					if (pubRepRun.getSubServerId() == subServerId.longValue() && pubRepRun.getSubId() == subId) {
						listSubRepStat.add(pubRepRun);
					}
				}
				
				if (listSubRepStat.size() > 0) {
					break;
				}
			}
		}
		
		return listSubRepStat;
	}
	
	public TableRepStat getTableRepStat(long pubID, String tableName) {
		TableRepStat tableRepStat = null;
		
		PubRepStat pubRepStat = getPubRepStat(pubID);
		if (pubRepStat != null) tableRepStat = pubRepStat.getTableRepStat(tableName);
		
		return tableRepStat;
	}
	
	public List<TableRepRun> getTableRepRunList(long pubID, String tableName) {
		List<TableRepRun> listTableRepRun = null;
		
		PubRepStat pubRepStat = getPubRepStat(pubID);
		if (pubRepStat != null) listTableRepRun = pubRepStat.getTableRepRunList(tableName);
		
		return listTableRepRun;
	}
	
	/**
	 * Loads every publication's stats into one Properties object and saves it under the relative
	 * path log/pub_stats_ plus a yyMMddHHmmss timestamp; any failure, including while loading, is
	 * rethrown wrapped in RepException.
	 */
	public void saveStatsInPropFile() throws RepException {	
		PubRepStat pubRepStat = null;
		String statsPropfile = "log" + File.separatorChar + "pub_stats_" + Utility.formatDate(new Date(), "yyMMddHHmmss") + ".properties";
		
		try {
			synchronized (listPubRepStat) {
				Iterator<PubRepStat> iter = listPubRepStat.iterator();
				Properties propPubStats = new Properties();
				
				while (iter.hasNext()) {
					pubRepStat = iter.next();
					pubRepStat.loadStatsInProp(propPubStats);
				}
				Utility.saveProperties(propPubStats, null, statsPropfile);
			}
		} catch (Exception e) {
			throw new RepException(e);
		}
	}

	public synchronized void save(boolean onlyNonZeroTxRep) throws RepException {	
		PubRepStat pubRepStat = null;
		
		try {
			synchronized (listPubRepStat) {
				Iterator<PubRepStat> iter = listPubRepStat.iterator();
				while (iter.hasNext()) {
					 pubRepStat = iter.next();
				}
			}
		}
		catch (Exception e) {
			throw new RepException(e);
		}
	}
}
