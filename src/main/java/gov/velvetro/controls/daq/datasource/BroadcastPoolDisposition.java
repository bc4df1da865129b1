/*
 * Collects data returned for one pool into reusable MCPoolMessage buffers and multicasts each
 * buffer on a background thread. completionParameters must run first: it sizes the completion
 * flags, pre-allocates up to ten messages into msgList, takes one as the current msg, and starts
 * the sender thread on its first call. receiveData appends results to the current msg, and
 * receiveDataRepetitiveComplete passes it to transmitList and takes the next free one. The sender
 * multicasts queued messages and returns them to msgList, so buffers circulate between the two
 * lists, both guarded by the transmitList lock.
 */
package gov.velvetro.controls.daq.datasource;

import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.mcast.MCPoolMessage;
import gov.velvetro.controls.daq.pool.ReceiveData;
import gov.velvetro.controls.daq.schedulers.DataScheduler;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedList;

public class BroadcastPoolDisposition extends DataSource
	implements Serializable, ReceiveData {

	private static final transient long serialVersionUID = 1L;
	private static transient boolean classBugs = false;
	/**
	 * Longest single multiCast call seen across all instances, in milliseconds.
	 */
	private static transient long longestMultiCast = 0;
	private static transient int numNullMsg = 0;
	private static transient int numBroadcastPool = 0;
	private static transient int numCompletionParameters = 0;
	private static transient int numNewPoolMessageException = 0;
	private static transient int numPoolThread = 0;
	private static transient int numReceiveData = 0;
	private static transient int numReceiveDataRepetitiveComplete  = 0;
	private static transient int numReportStatistics      = 0;
	private static transient Date lastClearedStatistics = null;
	
	/**
	 * Message currently being filled; it is null when no free message was available, and incoming
	 * data is then discarded.
	 */
	private transient MCPoolMessage msg = null;
	/**
	 * Free messages ready for reuse.
	 */
	private transient LinkedList<MCPoolMessage> msgList = null;
	private transient LinkedList<MCPoolMessage> transmitList = null;
	private transient int poolId;
	
	public BroadcastPoolDisposition(int poolId) {
		super(8);
		this.poolId = poolId;
		numBroadcastPool++;
	}
	
	/**
	 * Ends one cycle: the filled message goes to the sender and the next free one becomes current.
	 * If none is free, msg becomes null, the next cycle's data is lost and numNullMsg counts it.
	 * completionParameters must run first, because transmitList starts null.
	 */
	public void receiveDataRepetitiveComplete() {
		
		if (classBugs) {
		    System.out.println(toString() + "calling msg.multiCast");
		}
		
		numReceiveDataRepetitiveComplete++;
		synchronized(transmitList) {
			if (msg != null) {
				transmitList.add(msg);
			}
			if (!msgList.isEmpty()) {
				msg = msgList.removeFirst();
			}else {
				System.out.println("BroadcastPoolDisposition," +
									" receiveDataRepetitiveComplete empty " +
									"message queue, msg: " + msgList.size() + 
									", transmit: " + transmitList.size());
				numNullMsg++;
				msg = null;
			}
		}
	}

	public void receiveData(WhatDaq whatDaq, int id, int error, int len,
							byte[] data, Date date, CollectionContext context, 
							boolean repetitive) {
		
	    numReceiveData++;
		// Data for an id already marked complete is not appended again, and nothing is appended
		// while msg is null.
		if (!completed[id]) {
			if (msg != null) {
				msg.append(whatDaq, error, len, data);
			}
		}
		if (classBugs) {
		    System.out.println(toString() + whatDaq + " id: " + id + "," +
		        whatDaq.getReceiveDataId() + " err: " + Integer.toHexString(error));
		}
		completionCheck(id);
	}
	
	public void completionParameters(DataScheduler sched, int numberOfReturns, 
										boolean repetitive) {
		
		numCompletionParameters++;
		this.repetitive = repetitive;
		scheduler = sched;
		// One flag per expected return, indexed by the id that receiveData receives.
		completed = new boolean[numberOfReturns];
		for (int i=0; i<numberOfReturns; i++) completed[i] = false;
		this.numReturns = numberOfReturns;
		numRemaining = numberOfReturns;
		
		if (classBugs) {
		    System.out.println(toString() + "creating MCPoolMessage");
		}

		msgList = new LinkedList<MCPoolMessage>();
		// Ten buffers let the sender fall several cycles behind before the free list runs dry. A
		// failed creation is counted and skipped, and if all ten fail, removeFirst throws
		// NoSuchElementException.
		for (int i=0; i<10; i++) {
			// Pre-allocate a pool of reusable messages
			
			try {
				msg = new MCPoolMessage(1, poolId, numberOfReturns);
				msgList.add(msg);
			}catch(Exception e) {
				numNewPoolMessageException++;
				System.out.println(toString() +
									"MCPoolMessage creating failure: " + e);
			}
		}
		msg = msgList.removeFirst();
		
		if (classBugs) {
		    System.out.println(toString() + "created MCPoolMessage, msg is " + msg);
		}

		// The sender thread starts only on the first call; later calls rebuild msgList and msg but
		// reuse the existing thread and transmitList.
		if (transmitList == null) {
			transmitList = new LinkedList<MCPoolMessage>();
			new Thread(
				new Runnable() {
					public void run() {
						numPoolThread++;
						String name = ("BroadcastPool_" + poolId);
						Thread.currentThread().setName(name);
						MCPoolMessage msg = null;
						long startTime = 0;
						while (true) {
							// When the queue is empty the sender sleeps 30 ms and checks again
							// instead of waiting for a notification.
							if (!transmitList.isEmpty()) {
								synchronized(transmitList) {
								  msg =transmitList.removeFirst();
								}
								
								startTime = System.currentTimeMillis();
								// The multicast runs outside the lock, so receiving threads are
								// not blocked while it sends.
								msg.multiCast();
								long duration = System.currentTimeMillis() - startTime;
								if (duration > longestMultiCast)
									longestMultiCast = duration;
								
								// The message goes back to msgList under the transmitList lock,
								// the same lock receiveDataRepetitiveComplete holds when taking
								// from msgList.
								synchronized(transmitList) {
									msgList.add(msg);
								}
							} else {
							    try {
								    Thread.sleep(30);
							    } catch (Exception e1) {
								
								}
							}
						}
					}
				}
				      ).start();
		}
	}
	
	public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("BroadcastPoolDisposition ");
        if (msgList != null)
            sb.append(", msgList size: " + msgList.size());
        if (transmitList != null)
            sb.append(", transmitList size: " + transmitList.size());
        return sb.toString();
	}
	
	public static void setClassBugs(boolean bugState) {
		classBugs = bugState;
	}

	public static boolean isClassBugs() {
		return classBugs;
	}
	
	/**
	 * Lists only the nonzero counters and the time of the last clear.
	 */
	public static String reportStatistics() {
		StringBuffer sb = new StringBuffer();
		sb.append("\r\nBroadcastPoolDisposition:");
		if (longestMultiCast != 0)			sb.append("\r\n\tlongestMultiCast: " + longestMultiCast);
		if (numNullMsg != 0)				sb.append("\r\n\tnumNullMsg: " + numNullMsg);
		if (numBroadcastPool != 0)			sb.append("\r\n\tnumBroadcastPool: " + numBroadcastPool);
		if (numCompletionParameters != 0)	sb.append("\r\n\tnumCompletionParameters: " + numCompletionParameters);
		if (numNewPoolMessageException != 0)	sb.append("\r\n\tnumNewPoolMessageException: " + numNewPoolMessageException);
		if (numPoolThread != 0)				sb.append("\r\n\tnumPoolThread: " + numPoolThread);
		if (numReceiveData != 0)				sb.append("\r\n\tnumReceiveData: " + numReceiveData);
		if (numReceiveDataRepetitiveComplete != 0)	sb.append("\r\n\tnumReceiveDataRepetitiveComplete: " + numReceiveDataRepetitiveComplete);
		if (lastClearedStatistics != null)	sb.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
		if (numReportStatistics != 0)		sb.append("\r\n\tnumReportStatistics: " + numReportStatistics);
		sb.append("\r\n");
		return sb.toString();
	}

	public static void clearStatistics() {
		lastClearedStatistics = new Date();
		longestMultiCast = 0;
		numNullMsg = 0;
		numBroadcastPool = 0;
		numCompletionParameters = 0;
		numNewPoolMessageException = 0;
		numPoolThread = 0;
		numReceiveData = 0;
		numReceiveDataRepetitiveComplete = 0;
	}
}
