/*
 * Queues one-shot setting requests per priority, replacing a queued setting for the same board
 * property with the newer one. Requests above a length threshold go to PoolPacketAssembly. Shorter
 * ones go into the priority pool's fifoOnce under a lock on the index-0 pool; there, an equal
 * pending request is completed with status 578 and dropped before the new one is appended. Static
 * counters record constructions, inserts, large-request hand-offs and supersessions.
 * reportStatistics() and dumpPools() render these counters together with per-pool statistics for
 * setting pools.
 */
package gov.velvetro.controls.daq.pool;

import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.io.Serializable;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/** Setting board property pool; a newer setting of a board property supersedes a pending one.
 */

public class SettingDaqPool extends OneShotDaqPool implements ReceiveData, Completable {
	/**
	 * Turns on printing of each insert.
	 */
	private static boolean classBugs = false;
	
	
	/** Constructor
	 */
	public SettingDaqPool(int trunk, int node, int service, DataEvent event, String feName, boolean isSending) {
		super(trunk, node, service, event, feName, isSending);
		// numConstructors is static, so it counts constructions across all setting pools.
		++ numConstructors;
	}
	
	/** Constructor used for priority pools
	 */
	public SettingDaqPool(int trunk, int node, int service, DataEvent event, int priority, boolean isSending) {
		super(trunk, node, service, event, priority, isSending);
		++ numConstructors;
	}
	
	/** Create a DaqPool with the same trunk, node, service, and event, but with different priority
	 * @param priority pool
	 */
	public OneShotDaqPool createPriorityPool(int priority) {
		return new SettingDaqPool(trunk, node, service, event, priority, consolidator);
	}
	
	public boolean isSettingPool() {
		return true;
	}
	
	/** Insert a user's request into this DaqPool's data structure
	 * @param daq device address with user's receiveData Object, receiveDataId, and Context 
	 * @param priority of request
	 */
	public void insertUserRequest(WhatDaq daq, int priority) {
		if (classBugs) {
			System.out.println("SettingDaqPool, insert " + daq + " " + this);
		}

		++ numInserts;
		/* 
		 * If there is a pending setting for this board property,
		 * it is completed with status 578 and removed before the new one is queued.
		 */
		SettingDaqPool daqPool = (SettingDaqPool) byPriorityPools[priority];
		
		// Lengths above 8416 bypass the queue and go to PoolPacketAssembly with the value 8192.
		if (daq.getLength() > 8416) {
			++ numPoolPacketAssembly;
			PoolPacketAssembly.insertUserRequest(daq, priority, this, 8192, false);
		}
		else {
			// Every priority locks the same index-0 pool, so the scan, removal and append run as
			// one step with respect to other inserts.
			synchronized (byPriorityPools[0]) {
				// With no pool or no queue, the request is dropped after a stack dump, and its
				// requester gets no reply.
				if (daqPool == null || daqPool.fifoOnce == null) {
					if (daqPool == null)  {
						System.out.println("SettingDaqPool, insertUserRequest, pool is null");
					}
					else if (daqPool.fifoOnce == null) {
						System.out.println("SettingDaqPool, insertUserRequest, pool.fifo is null");
					}
					
					Thread.dumpStack();
					return;
				}
				Iterator it = daqPool.fifoOnce.iterator();
				while (it.hasNext()) {
					WhatDaq value = (WhatDaq) it.next();
					// isEqual identifies the same board property; at most one match is removed.
					if (!value.isEqual(daq)) {
						continue;
					}
					++ totalTossed;
					// The superseded requester gets a final report with status 578, count 0, null
					// data and a null context.
					value.getReceiveData().receiveData(value, value.getReceiveDataId(), 578, 0, null, 
								new Date(), null, true);
					++ numSettingSuperceded;
					it.remove();
					break;
				}
				daqPool.fifoOnce.add(daq);
			}
			// totalInserts is updated outside the lock.
			++daqPool.totalInserts;
		}
	}
	
	public void insertUserRequest(List<Serializable> once, int priority) {
		// An exception stops the loop: requests already inserted stay queued, and the rest are
		// skipped with a printed message.
		try {
			Iterator it = once.iterator();
			WhatDaq daq = null;
			
			while (it.hasNext()) {
				daq = (WhatDaq) it.next();
				insertUserRequest(daq, priority);
			}
		}
		catch (Exception ex) {
			System.out.println(this + " insertUserRequest " + ex);
		}
	}

	public String toString() {
		String str = "Setting " + super.toString();		
		return str + " priority: " + priority + " ";
	}
	
	public static void setClassBugs(boolean flag) {
		classBugs = flag;
	}
	public static boolean isClassBugs() {
		return classBugs;
	}
	public String additionalPoolStats() {
		return frontEndStatus.getSettingReport();
	}
	
	public static String dumpPools(boolean classBugs, boolean poolBugs, boolean allDaqBugs,
			boolean dumpEmptyPools,
			boolean dumpUserRequests,
			boolean dumpPoolStatistics,
			boolean dumpInternalRequests,
			boolean allPoolBugs) {
		StringBuffer buf = new StringBuffer();
		buf.append("OneShotDaqPool[empty][entries][stats]:");
		buf.append("\r\n\t");
		Iterator it = getOneShotPools();
		DaqPool oneShotPool = (DaqPool) null;
		while (it.hasNext()) {
			oneShotPool = (DaqPool) it.next();
			// Lists only setting pools that have had inserts; pools with no requests are listed
			// only when dumpEmptyPools is set.
			if (oneShotPool.totalInserts == 0) {
				continue;
			}
			if (!oneShotPool.isSettingPool()) {
				continue;
			}
			if (oneShotPool.userRequestList.size() == 0 && !dumpEmptyPools) {
				continue;
			}
			buf.append(oneShotPool);
			if (dumpUserRequests) {
				buf.append("\r\n\t" + oneShotPool.dumpUserRequests());
			}
			if (dumpPoolStatistics) {
				buf.append(oneShotPool.poolStats());
				String str = oneShotPool.additionalPoolStats();
				if (str != null) {
					buf.append(str);
				}
				 
			}
		}
		
		it = getRepetitivePools();
		DaqPool daqPool = (DaqPool) null;
		while (it.hasNext()) {
			daqPool = (DaqPool) it.next();
			if (!daqPool.isSettingPool()) {
				continue;
			}
			if (daqPool.totalInserts == 0) {
				continue;
			}
			if (daqPool.userRequestList.size() == 0 && !dumpEmptyPools) {
				continue;
			}
			buf.append(daqPool);
			if (dumpUserRequests) {
				buf.append("\r\n" + daqPool.dumpUserRequests());
			}
			if (dumpPoolStatistics) {
				buf.append(daqPool.poolStats());
				String str = daqPool.additionalPoolStats();
				if (str != null) {
					buf.append(str);
				}
			}
		}
 
		if (dumpPoolStatistics) {
			buf.append("\r\n" + reportStatistics());
		}
		
		buf.append("\r\n");
		return buf.toString();
	}
	
	
	private static int numConstructors = 0;
	private static int numPoolPacketAssembly = 0;
	private static int numSettingSuperceded = 0;
	private static int numInserts = 0;
	private static Date lastClearedStatistics = null;
	private static int numReportStatistics = 0;
	
	/**
	 * The count is incremented before rendering, so it includes the current call; counters that
	 * are zero are omitted.
	 */
	public static String reportStatistics() {
		++ numReportStatistics;
		StringBuffer buffer = new StringBuffer();
		buffer.append("\r\nSettingDaqPool statistics:");
		if (OneShotDaqPool.isClipToOneDevice()) {
			buffer.append("\r\n\t:Clipping to one.");
		}
		if (numConstructors != 0) {
			buffer.append("\r\n\tnumConstructors: " + numConstructors);
		}
		if (numPoolPacketAssembly != 0) {
			buffer.append("\r\n\tnumPoolPacketAssembly: " + numPoolPacketAssembly);
		}
		if (numInserts != 0) {
			buffer.append("\r\n\tnumInserts: " + numInserts);
		}
		if (numSettingSuperceded != 0) {
			buffer.append("\r\n\tnumSettingSuperceded: " + numSettingSuperceded);
		}
		if (lastClearedStatistics != null) {
			buffer.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
		}
		if (numReportStatistics != 0) {
			buffer.append("\r\n\tnumReportStatistics: " + numReportStatistics);
		}
		
		buffer.append("\r\n");
		return buffer.toString();
	}

	public static void clearStatistics() {
		// numReportStatistics is not reset, and the clear time is shown on the next report.
		lastClearedStatistics = new Date();
		numConstructors = 0;
		numPoolPacketAssembly = 0;
		numInserts = 0;
		numSettingSuperceded = 0;
	}
}
