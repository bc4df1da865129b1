/*
 * Routes a batch of WhatDaq requests into one-shot pools grouped by trunk, node and service, kept
 * in a shared static map. download builds each item's key and reuses the pool registered under it,
 * or creates and registers a new one. It then processes the pending requests of every registered
 * pool. Items with trunk and node both 0, or whose key lookup throws, are flagged with an error
 * and handed back through the caller's errors list. Static counters track calls, items, failures
 * and pool creation for reportStatistics and dumpPools.
 */
package gov.velvetro.controls.daq.pool;

import gov.velvetro.controls.daq.consolidate.FrontEndServices;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class OpenAccessClientDownloadPool extends OneShotDaqPool {
	/**
	 * Pools keyed by "trunk,node,service"; download reads it, adds to it and walks it only while
	 * synchronized on the map itself.
	 */
	static HashMap<String, OpenAccessClientDownloadPool> pools = new HashMap<String, OpenAccessClientDownloadPool>();

	private static boolean classBugs = false;

	/**
	 * Counters for reportStatistics; clearStatistics resets all of them except
	 * numReportStatistics.
	 */
	private static int numConstructor = 0;
	private static int numDownload = 0;
	private static int numDownloadNoNode = 0;
	private static int numDownloadWhatDaq = 0;
	private static int numException = 0;
	private static int numPoolCreate = 0;
	private static int numPoolProc = 0;
	private static Date lastClearedStatistics = null;
	private static int numReportStatistics = 0;

	/**
	 * <br>
	 * description: OpenAccessClientDownloadPool constructor. This grouping is by unique trunk, node and service
	 */
	public OpenAccessClientDownloadPool(int trunk, int node, int service, DataEvent dataEvent, String hashKey,
			boolean repetitive) {
		super(trunk, node, service, dataEvent, hashKey, repetitive);
		++numConstructor;
	}

	/**
	 * Each element of data must be a WhatDaq, or the cast throws. Items that can't be routed get
	 * error -7679 and are appended to errors; the rest are added to their pool, and every
	 * registered pool is then processed.
	 */
	public static void download(Iterator<Serializable> data, List<WhatDaq> errors) {
		++numDownload;
		// poolKey and scalarDownloadPool carry over between items; each routed item sets both
		// before using them.
		String poolKey = null;
		WhatDaq whatDaq;
		OpenAccessClientDownloadPool scalarDownloadPool = null;
		boolean noSuchNode;

		for (; data.hasNext();) {// add items to daqPool
			noSuchNode = false;
			whatDaq = (WhatDaq) data.next();
			++numDownloadWhatDaq;
			// Only trunk 0 together with node 0 counts as no node; if either one is nonzero, the
			// item is looked up normally.
			if ((whatDaq.getTrunk() == 0) && (whatDaq.getNode() == 0)) {
				noSuchNode = true;
				if (classBugs)
					System.out.println("OpenAccessClientDownloadPool, noSuchNode t:0 n:0");
				++numDownloadNoNode;
			} else {
				try {
					// Key example: trunk 5, node 12 and service 3 give "5,12,3". Any exception
					// while building the key or looking it up sends the item to errors.
					poolKey = whatDaq.getTrunk() + "," + whatDaq.getNode() + "," + FrontEndServices.serviceId(whatDaq);
					synchronized (pools) {
						scalarDownloadPool = pools.get(poolKey);
					}
				} catch (Exception ex) {
					++numException;
					noSuchNode = true;
					ex.printStackTrace();
				}
			}
			if (noSuchNode) {
				if (classBugs)
					System.out.println("OpenAccessClientDownloadPool, noSuchNode, poolKey: " + poolKey + ", pool: "
							+ scalarDownloadPool);
				whatDaq.setError(-7679);
				errors.add(whatDaq);
				continue;
			}
			if (classBugs)
				System.out.println("OpenAccessClientDownloadPool, " + whatDaq);
			// A pool found by key takes the request directly. Otherwise a new pool is made,
			// registered under the key unless another thread registered one first (then that
			// one is used), and given the request.
			if (scalarDownloadPool != null)
				scalarDownloadPool.insertUserRequest(whatDaq, 0);
			else {
				++numPoolCreate;
				if (classBugs)
					System.out.println("OpenAccessClientDownloadPool, new pool: " + poolKey);
				// The constructor's hashKey and repetitive arguments are overridden just below,
				// and these fields are all set before the pool is published in the map.
				scalarDownloadPool = new OpenAccessClientDownloadPool(whatDaq.getTrunk(), whatDaq.getNode(),
						FrontEndServices.serviceId(whatDaq), new OnceImmediateEvent(), null, true);
				scalarDownloadPool.poolType = 1;
				scalarDownloadPool.hashKey = poolKey;
				scalarDownloadPool.repetitiveDataEvent = false;
				scalarDownloadPool.consolidator = true;
				scalarDownloadPool.poolCreated = new Date();
				synchronized (pools) {
					OpenAccessClientDownloadPool existing = pools.get(poolKey);
					if (existing != null)
						scalarDownloadPool = existing;
					else
						pools.put(poolKey, scalarDownloadPool);
				}
				scalarDownloadPool.insertUserRequest(whatDaq, 0);
			}
		} // for item in daqPool

		// Runs processUserRequests on every pool in the map, including pools this call did not
		// touch, while holding the map lock.
		synchronized (pools) {
			for (OpenAccessClientDownloadPool pool : pools.values()) {
				if (classBugs)
					System.out.println("OpenAccessClientDownloadPool, proc'ing: " + pool);
				++numPoolProc;
				pool.processUserRequests(false);
			}
		}
		if (classBugs)
			System.out.println("OpenAccessClientDownloadPool, complete");
	}

	/**
	 * <br>
	 * description: sets classBugs status
	 * 
	 * <br>
	 * usage: setClassBugs(true)
	 * 
	 * @param classOn
	 *            start for stop bugs
	 */
	public static void setClassBugs(boolean classOn) {
		classBugs = classOn;
	}

	/**
	 * <br>
	 * description: get the if running bugs is on
	 * 
	 * <br>
	 * usage: isClassBugs ()
	 * 
	 * @return boolean classBugs
	 */
	public static boolean isClassBugs() {
		return classBugs;
	}

	/**
	 * Lists the pools from the shared map. extra4 lets empty pools show, and permission adds each
	 * pool's request dump and is passed on as the details flag. stats adds per-pool and class
	 * statistics, and xtrans adds the xtrans dump when one exists.
	 */
	public static String dumpPools(boolean extra1, boolean extra2, boolean extra3, boolean extra4, boolean permission,
			boolean stats, boolean reserved, boolean xtrans) {
		boolean emptyOk = extra4;
		boolean details = permission;
		boolean includeStats = stats;
		boolean xtransDetails = xtrans;

		StringBuffer sb = new StringBuffer();
		sb.append("OpenAccessClientDownloadPool[empty][entries][stats][details]:");
		OpenAccessClientDownloadPool pool;
		Collection<OpenAccessClientDownloadPool> pooldumps = pools.values();
		for (Iterator<OpenAccessClientDownloadPool> it = pooldumps.iterator(); it.hasNext();) {
			pool = it.next();
			if ((pool.userRequestList.size() == 0) && !emptyOk)
				continue;
			sb.append("\r\n" + pool);
			if (details)
				sb.append("\r\n\t" + pool.dumpUserRequests());
			sb.append("\r\nxtrans: " + pool.xtrans);
			if (xtransDetails && (pool.xtrans != null))
				sb.append(pool.xtrans.dump(details, includeStats, xtransDetails));
			if (includeStats) {
				sb.append(pool.poolStats());
				String extra = pool.additionalPoolStats();
				if (extra != null)
					sb.append(extra);
			}
		}
		// Calls reportStatistics, so each dump with stats also bumps numReportStatistics.
		if (includeStats)
			sb.append("\r\n" + reportStatistics());
		sb.append("\r\n");
		return sb.toString();
	}

	/**
	 * Counts this call before building the text; only nonzero counters and a set clear time are
	 * shown.
	 */
	public static String reportStatistics() {
		++numReportStatistics;
		StringBuffer sb = new StringBuffer();
		sb.append("\r\nOpenAccessClientDownloadPool statistics:");
		if (numConstructor != 0)
			sb.append("\r\n\tnumConstructor: " + numConstructor);
		if (numDownload != 0)
			sb.append("\r\n\tnumDownload: " + numDownload);
		if (numDownloadNoNode != 0)
			sb.append("\r\n\tnumDownloadNoNode: " + numDownloadNoNode);
		if (numDownloadWhatDaq != 0)
			sb.append("\r\n\tnumDownloadWhatDaq: " + numDownloadWhatDaq);
		if (numException != 0)
			sb.append("\r\n\tnumException: " + numException);
		if (numPoolCreate != 0)
			sb.append("\r\n\tnumPoolCreate: " + numPoolCreate);
		if (numPoolProc != 0)
			sb.append("\r\n\tnumPoolProc: " + numPoolProc);
		if (lastClearedStatistics != null)
			sb.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
		if (numReportStatistics != 0)
			sb.append("\r\n\tnumReportStatistics: " + numReportStatistics);
		sb.append("\r\n");
		return sb.toString();
	}

	/**
	 * Zeroes the counters and stamps the time; numReportStatistics keeps counting.
	 */
	public static void clearStatistics() {
		lastClearedStatistics = new Date();

		numConstructor = 0;
		numDownload = 0;
		numDownloadNoNode = 0;
		numDownloadWhatDaq = 0;
		numException = 0;
		numPoolCreate = 0;
		numPoolProc = 0;
	}
}
