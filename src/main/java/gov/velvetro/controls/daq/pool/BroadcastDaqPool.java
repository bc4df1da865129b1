/*
 * Keeps the shared requests of a broadcast pool, indexed so that a request for the same device,
 * property, length and offset can be found and reused. newBroadcastEntry stores the first request
 * under each getDiPi key in a map, and any later request under that key with a different length or
 * offset in a separate list. findBroadcastWhatDaq checks the map first and searches the list only
 * when the map entry's length or offset differ. processUserRequests prunes users marked for delete
 * from each shared request in the inherited userRequestList, and static counters feed
 * reportStatistics and dumpPools.
 */
package gov.velvetro.controls.daq.pool;

import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.items.SharedWhatDaq;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A BroadcastDaqPool keeps the shared requests that are delivered as
 * broadcast events.
 */

public class BroadcastDaqPool extends RepetitiveDaqPool {
	private static boolean classBugs = false;
	/** For statistics */
	private static int numFound = 0;
	private static int numNotFound = 0;
	private static int numDupFound = 0;
	private static int numDupNotFound = 0;
	private static int numAddShared = 0;
	private static int numAddSharedDup = 0;
	private static int numProcInactive = 0;
	private static int numProc = 0;
	private static int numProcRemove = 0;
	private static int numReportStatistics = 0;
	private static Date lastClearedStatistics = null;
	/** Don't trust a pool that is inactive. */
	private boolean inactivePool = false;
	/**
	 * One shared request per key, guarded by synchronizing on this map object; volatile only makes
	 * the reference visible, while the contents rely on those locks.
	 */
	private volatile Map<Integer, SharedWhatDaq> broadcastDevices = new HashMap<Integer, SharedWhatDaq>();
	/**
	 * Requests whose key is already in broadcastDevices but whose length or offset differ;
	 * searched linearly under its own lock, which newBroadcastEntry takes while holding the map
	 * lock.
	 */
	private volatile LinkedList<SharedWhatDaq> broadcastDevicesDuplicates = new LinkedList<SharedWhatDaq>();

	/**
	 * Create a bdp.
	 * @exception Exception if the underlying pool cannot be created
	 */
	public BroadcastDaqPool(DataEvent event) throws Exception {
		// Passes the event with the fixed arguments 255, 255, 0 and three false flags;
		// broadcastMode and poolType are then set on this instance only.
		super(255, 255, 0, event, false, false, false);

		broadcastMode = true; //Set this only for the pool created
		poolType = 3;
	}

	public String toString() {
		return ("DaqPool: Broadcast, event: " + (event != null ? event.toTerseString() : "null") + " ");
	}

	/**
	 * Removes the users marked for delete from every shared request.
	 * Always returns false.
	 */
	public boolean processUserRequests(boolean reprocessing) {
		if (inactivePool) {
			numProcInactive++;
			System.out.println("proc on an inactive pool" + this);
			return false;
		}
		if (classBugs) {
			System.out.println("BroadcastDaqPool proc " + toString());
		}
		numProc++;
		// Locks the request list first and then each shared request; code taking these two locks
		// in the other order could deadlock against this method.
		synchronized (userRequestList) {
			SharedWhatDaq swd = null;
			for (Iterator it = userRequestList.iterator(); it.hasNext();) {
				swd = (SharedWhatDaq) it.next();
				synchronized (swd) {
					for (Iterator<WhatDaq> it2 = swd.getUsers().iterator();
						it2.hasNext();
						) {
						WhatDaq wd = it2.next();
						if (wd.isMarkedForDelete()) {
							numProcRemove++;
							// Removing through the iterator keeps the walk over the users valid
							// while entries are deleted.
							it2.remove();
						}
					}
				} //synch users
			}
		} //synch userRequestList
		return false;
	}

	/**
	 * SharedWhatDaq is or == to WhatDaq but there are extra fields.  return null for
	 * a miss.
	 */
	public SharedWhatDaq findBroadcastWhatDaq(
		int diPi,
		byte property,
		int length,
		int offset) {
		SharedWhatDaq retrving = null;
		SharedWhatDaq rc = null;

		// The property goes in the top byte over diPi: diPi 0x1234 with property 12 gives
		// 0x0C001234; a negative byte sign-extends, so property -1 gives 0xFF000000 OR diPi.
		Integer key =
			new Integer(diPi | ((int) property << 24));

		synchronized (broadcastDevices) {
			retrving = broadcastDevices.get(key);
		}
		if (retrving != null) {
			// A map hit only counts when length and offset also match; otherwise the duplicate
			// list is searched for the map entry's getDiPi with the requested length and offset.
			if (retrving.getLength() == length
				&& retrving.getOffset() == offset) {
				rc = retrving;
				numFound++;
			} else {
				//Check the duplicate list
				synchronized (broadcastDevicesDuplicates) {
					int kdip = retrving.getDiPi();
					for (Iterator it =
						broadcastDevicesDuplicates.iterator();
						it.hasNext();
						) {
						retrving = (SharedWhatDaq) it.next();
						if (retrving.getDiPi() == kdip
							&& length == retrving.getLength()
							&& offset == retrving.getOffset()) {
							rc = retrving;
							break;
						}
					}
					// Neither branch touches numFound or numNotFound, so a map hit with a
					// different length or offset counts only as a duplicate found or not found.
					if (rc != null)
						numDupFound++;
					else
						numDupNotFound++;
				}
			}
		} else {
			numNotFound++;
		}
		return rc;
	}

	/**
	 * Add a new shared device to the broadcast list.
	 */
	public boolean newBroadcastEntry(SharedWhatDaq swd) {

		// Returns true when the request was stored, in the map or the list, and false when the map
		// already holds one with the same length and offset.
		synchronized (broadcastDevices) {
			Map<Integer, SharedWhatDaq>bd = broadcastDevices;
			SharedWhatDaq retrving = null;
			Integer key = new Integer(swd.getDiPi());

			//None with this key known yet
			if ((retrving =
				bd
					.get(key)) == null) {
				numAddShared++;
				bd.put(key, swd);
				return true;
			}
			//A new broadcast of the same device, prop, and updating
			if ((retrving.getLength() == swd.getLength())
				&& retrving.getOffset() == swd.getOffset()) {
				return false;
			} else {
				synchronized (broadcastDevicesDuplicates) {
					//new broadcastDevicesDuplicates
					numAddSharedDup++;
					broadcastDevicesDuplicates.add(swd);
					return true;
				}
			}
		}
	}

	/**
	 * Don't do this for Broadcasts.
	 */
	public void removePool() {
		if (userRequestList.size() != 0) {
			return;
		}
	}

	public static void setClassBugs(boolean flag) {
		classBugs = flag;
	}

	public static boolean isClassBugs() {
		return classBugs;
	}

	/**
	 * For dumpPools.
	 */
	String poolStats() {
		// totalInserts and totalProcs are per-pool counters from the superclass, separate from the
		// static class counters in reportStatistics.
		return ("\r\n\t inserts: " + totalInserts + ", procs: " + totalProcs);
	}

	public static String dumpPools(
		boolean helps,
		boolean names,
		boolean numerics,
		boolean enums,
		boolean entries,
		boolean stats,
		boolean ignored,
		boolean details) {

		StringBuffer sb = new StringBuffer();
		sb.append("BroadcastDaqPool[entries][stats]:");

		sb.append("\r\n\t");

		// Walks the static broadcast pool array, skipping null slots; each pool contributes its
		// toString, its user requests when entries is set, and its per-pool stats when stats is
		// set.
		if (getBroadcastPools() != null) {
			for (int i = 0; i < getBroadcastPools().length; i++) {
				DaqPool bdp = DaqPool.getBroadcastPools()[i];
				if (bdp != null) {
					sb.append(bdp);
					if (entries)
						sb.append("\r\n\t" + bdp.dumpUserRequests());
					if (stats) {
						sb.append(bdp.poolStats());
						String additional =
							bdp.additionalPoolStats();
						if (additional != null) {
							sb.append(additional);
						}
					}
				}
			}
		}
		if (stats)
			sb.append("\r\n" + reportStatistics());

		sb.append("\r\n");

		return sb.toString();
	}

	/**
	 * Dump statistics about this pool.
	 */
	public static String reportStatistics() {
		// Counted before the text is built, so the report always includes this call.
		numReportStatistics++;
		StringBuffer sb = new StringBuffer();
		sb.append("\r\nBroadcastDaqPool statistics:");
		if (numFound != 0)
			sb.append("\r\n\tnumFound: " + numFound);
		if (numNotFound != 0)
			sb.append("\r\n\tnumNotFound: " + numNotFound);
		if (numDupFound != 0)
			sb.append("\r\n\tnumDupFound: " + numDupFound);
		if (numDupNotFound != 0)
			sb.append(
				"\r\n\tnumDupNotFound: " + numDupNotFound);
		if (numAddShared != 0)
			sb.append("\r\n\tnumAddShared: " + numAddShared);
		if (numAddSharedDup != 0)
			sb.append(
				"\r\n\tnumAddSharedDup: " + numAddSharedDup);
		if (numProcInactive != 0)
			sb.append(
				"\r\n\tnumProcInactive: " + numProcInactive);
		if (numProc != 0)
			sb.append("\r\n\tnumProc: " + numProc);
		if (numProcRemove != 0)
			sb.append(
				"\r\n\tnumProcRemove: " + numProcRemove);
		if (lastClearedStatistics != null)
			sb.append(
				"\r\n\tlastClearedStatistics: " + lastClearedStatistics);
		if (numReportStatistics != 0)
			sb.append(
				"\r\n\tnumReportStatistics: " + numReportStatistics);
		sb.append("\r\n");
		return sb.toString();
	}

	/**
	 * Zero out statistics.
	 */
	public static void clearStatistics() {
		// numReportStatistics is not reset and keeps counting from program start.
		lastClearedStatistics = new Date();
		numFound = 0;
		numNotFound = 0;
		numDupFound = 0;
		numDupNotFound = 0;
		numAddShared = 0;
		numAddSharedDup = 0;
		numProcInactive = 0;
		numProc = 0;
		numProcRemove = 0;
	}
}
