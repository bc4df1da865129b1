/*
 * Watches repeating data deliveries and flags ones that arrive too soon or too late for the
 * scheduler's repeat rate, judged both by the data's own timestamps and by local arrival time.
 * schedulerBegin has to run first to pick up the rate; each receiveData call is then compared with
 * the previous call on the same instance. Per-instance counts sit beside class-wide static
 * counters and last-complaint strings, which reportStatistics formats and clearStatistics resets.
 * Plot packets go through a static map to one PlotPacketTiming tracker per transaction key, which
 * keeps minimum and maximum gaps and latencies and prints them about once a minute.
 */
package gov.velvetro.controls.daq.datasource;

import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.schedulers.DataScheduler;

import java.util.Date;
import java.util.HashMap;

public class MissingPacketDisposition extends MonitorChangeDisposition implements PlotCallback{
	private static final long serialVersionUID = 1L;
	/**
	 * Turns on a trace line at the start of each receiveData call.
	 */
	private static transient boolean classBugs = false;
	/**
	 * These static counters and complaint strings are shared by every instance, so they total
	 * across all monitored items.
	 */
	private static transient int numSchedulerBegin = 0;
	private static transient int numSchedulerBeginException = 0;
	private static transient int numReceiveData = 0;
	private static transient int numReceiveDataError = 0;
	private static transient int numFastTimeStamp = 0;
	private static transient int numSlowTimeStamp = 0;
	private static transient int numFastReceipt = 0;
	private static transient int numSlowReceipt = 0;
	private static transient String lastFastTimeStampComplaint = null;
	private static transient String lastSlowTimeStampComplaint = null;
	private static transient String lastFastReceiptComplaint = null;
	private static transient String lastSlowReceiptComplaint = null;
	private static transient int numReportStatistics = 0;
	/**
	 * Set only by clearStatistics, so the report can show when the totals were last reset.
	 */
	private static transient Date lastClearedStatistics = null;

	private String description;
	private DeltaTimeEvent event = null;
	/**
	 * Repeat rate in milliseconds taken from a DeltaTimeEvent; it stays 0 when the scheduler's
	 * event is some other kind, and then any positive delta counts as slow.
	 */
	private long milliSecsToReply = 0;
	/**
	 * Zero means no data has arrived yet, which makes receiveData skip the timing checks and only
	 * record a baseline.
	 */
	private long lastReceiveData = 0;
	private long lastTimeStamp = 0;
	private int countFastTimeStamp = 0;
	private int countSlowTimeStamp = 0;
	private int countFastReceipt = 0;
	private int countSlowReceipt = 0;

	/**
	 * Keyed by plot transaction ID; entries are added by the PlotPacketTiming constructor itself
	 * and are removed only by clearStatistics.
	 */
	private static transient HashMap<Object, PlotPacketTiming> plotPacketTiming = new HashMap<Object, PlotPacketTiming>();

	public MissingPacketDisposition(String str){
		// Passes sendAllData as false, which keeps the superclass default send queue size of 10.
		super(false);
		description = str;
	}

	public void schedulerBegin(DataScheduler scheduler){
		// The superclass handling runs before the rate is read; an exception while reading the
		// event is counted and printed instead of thrown, and the previous rate stays in place.
		super.schedulerBegin(scheduler);
		numSchedulerBegin++;
		try{
			if(scheduler.getEvent() instanceof DeltaTimeEvent){
				event = (DeltaTimeEvent)scheduler.getEvent();
				milliSecsToReply = event.getRepeatRate();
			}
		}
		catch(Exception ex){
			numSchedulerBeginException++;
			System.out.println("MissingPacketDisposition " + ex);
			ex.printStackTrace();
		}
	}

	public void receiveData(WhatDaq daqItem, int transID, int status, int sequenceNumber, byte[] data, Date timeStamp, CollectionContext context, boolean opaqueData){
		numReceiveData++;
		if(classBugs)
			System.out.println("MissingPacketDisposition, receiveData: " + daqItem);

		if(status != 0)
			numReceiveDataError++;

		long nowMillis = System.currentTimeMillis();
		long timeStampMillis = timeStamp.getTime();
		// Both deltas are in milliseconds: one between consecutive data timestamps, the other
		// between consecutive arrivals in this process.
		long deltaTimeStamp = timeStampMillis - lastTimeStamp;
		long deltaReceiveData = nowMillis - lastReceiveData;

		// Runs before the timing checks, including on the first call and for packets with an error
		// status.
		completionCheck(transID);

		boolean complain = false;
		// With a 1000 ms repeat rate, the fast limit is 1000 >> 1 = 500 and the slow limit is
		// 1500, so a 400 ms gap counts as fast, a 1600 ms gap as slow, and a 1000 ms gap as
		// neither.
		if(lastReceiveData != 0){
			// time stamps closer than half the repeat rate: too soon
			if(deltaTimeStamp < (milliSecsToReply >> 1)){
				countFastTimeStamp++;
				numFastTimeStamp++;
				// Each complaint overwrites the class-wide last message of its kind, so the report
				// shows only the most recent one.
				lastFastTimeStampComplaint = description + ", " + daqItem.toString() + ", delta: " + deltaTimeStamp + ", at: " + timeStamp;
				complain = true;
			}
			// one of the refreshes is way too late
			if(deltaTimeStamp > (1.5 * milliSecsToReply)){
				countSlowTimeStamp++;
				numSlowTimeStamp++;
				lastSlowTimeStampComplaint = description + ", " + daqItem.toString() + ", delta: " + deltaTimeStamp + ", at: " + timeStamp;
				complain = true;
			}

			// receipts closer than half the repeat rate: too soon
			if(deltaReceiveData < (milliSecsToReply >> 1)){
				countFastReceipt++;
				numFastReceipt++;
				lastFastReceiptComplaint = description + ", " + daqItem.toString() + ", delta: " + deltaReceiveData + ", at: " + timeStamp;
				complain = true;
			}
			// one of the refreshes is way too late
			if(deltaReceiveData > 1.5 * milliSecsToReply){
				countSlowReceipt++;
				numSlowReceipt++;
				lastSlowReceiptComplaint = description + ", " + daqItem.toString() + ", delta: " + deltaReceiveData + ", at: " + timeStamp;
				complain = true;
			}

			// One console message covers every condition met in this call, together with this
			// instance's running counts.
			if(complain)
				System.out.println("MissingPacketDisposition, " + description + ", deltaTimeStamp: " +
				  deltaTimeStamp + ", deltaReceiveData: " + deltaReceiveData + "\r\n" +
				  "\ttimeStamp: " + timeStamp + ", at: " + (new Date(nowMillis)) + "\r\n" +
				  "\t" + timeStampMillis + ", " + nowMillis +
				  ", slowTimeStamp: " + countSlowTimeStamp + ", slowReceipt: " + countSlowReceipt + "\r\n" +
				  "\tcountFastTimeStamp: " + countFastTimeStamp + ", countFastReceipt: " + countFastReceipt);
		}
		// Updated on every call, error-status ones included, so the next call measures from this
		// packet.
		lastReceiveData = nowMillis;
		lastTimeStamp = timeStampMillis;
	}

	public void plotData(Object transID, Date timeStamp, CollectionContext context, int status, int numPoints, long[] timeStamps, short[] stats, double[] data){
		// On a miss a tracker is created, and its constructor stores it in the map, so later
		// packets with the same key reach the same tracker.
		PlotPacketTiming it = plotPacketTiming.get(transID);
		if(it == null)
			it = new PlotPacketTiming(transID);
		it.plotData(transID, timeStamp, context, status, numPoints, timeStamps, stats, data);
	}


	/**
	 * Accumulates timing statistics for one plot transaction; sample timestamps are treated as
	 * microseconds and divided by 1000 whenever they are compared with wall-clock milliseconds.
	 */
	public class PlotPacketTiming implements PlotCallback{
		/**
		 * Set at construction, so the first summary prints only after more than 60 s.
		 */
		long lastReportMillis = System.currentTimeMillis();
		String plotRequestString = null;
		boolean anyData = false;
		long minDeltaTimestamp = Long.MAX_VALUE;
		long maxDeltaTimestamp = Long.MIN_VALUE;
		long lastFirstMicroSecs;
		long lastLastMicroSecs;
		long minFirstToFirstMicroSecs = Long.MAX_VALUE;
		long maxFirstToFirstMicroSecs = Long.MIN_VALUE;
		long minLastToFirstMicroSecs = Long.MAX_VALUE;
		long maxLastToFirstMicroSecs = Long.MIN_VALUE;
		int minNumberPoints = Integer.MAX_VALUE;
		int maxNumberPoints = Integer.MIN_VALUE;

		long minFirstToCurrentMillis = Long.MAX_VALUE;
		long maxFirstToCurrentMillis = Long.MIN_VALUE;
		long minLastToCurrentMillis = Long.MAX_VALUE;
		long maxLastToCurrentMillis = Long.MIN_VALUE;
		/**
		 * Holds the latest nonzero status; a zero status never clears it, so once it is set no
		 * further statistics accumulate.
		 */
		int anyError = 0;

		int numReturns = 0;
		long numPoints = 0;

		public PlotPacketTiming(Object transID){
			this.plotRequestString = transID.toString();
			plotPacketTiming.put(transID, this);
		}

		public void plotData(Object transID, Date timeStamp, CollectionContext context, int status, int numPoints, long[] timeStamps, short[] stats, double[] data){
			long nowMillis = System.currentTimeMillis();
			// The first packet only seeds the previous-packet timestamps and the point-count
			// bounds; it is not counted in numReturns or numPoints.
			if(!anyData){
				anyData = true;
				maxNumberPoints = numPoints;
				minNumberPoints = numPoints;
				if(status != 0){
					anyError = status;
				}
				else{
					lastFirstMicroSecs = timeStamps[0];
					lastLastMicroSecs = timeStamps[numPoints - 1];
				}
			}
			else{
				if(status != 0)
					anyError = status;

				// Expects at least one timestamp when status is zero, since the last index read is
				// numPoints - 1.
				if(anyError == 0){
					// span of this packet
					if(((timeStamps[numPoints - 1] - timeStamps[0])) < minDeltaTimestamp)
						minDeltaTimestamp = (timeStamps[numPoints - 1] - timeStamps[0]);
					if(((timeStamps[numPoints - 1] - timeStamps[0])) > maxDeltaTimestamp)
						maxDeltaTimestamp = (timeStamps[numPoints - 1] - timeStamps[0]);
					// first to first
					if((timeStamps[0] - lastFirstMicroSecs) < minFirstToFirstMicroSecs)
						minFirstToFirstMicroSecs = (timeStamps[0] - lastFirstMicroSecs);
					if((timeStamps[0] - lastFirstMicroSecs) > maxFirstToFirstMicroSecs)
						maxFirstToFirstMicroSecs = (timeStamps[0] - lastFirstMicroSecs);
					// last to first
					if((timeStamps[0] - lastLastMicroSecs) < minLastToFirstMicroSecs)
						minLastToFirstMicroSecs = (timeStamps[0] - lastLastMicroSecs);
					if((timeStamps[0] - lastLastMicroSecs) > maxLastToFirstMicroSecs)
						maxLastToFirstMicroSecs = (timeStamps[0] - lastLastMicroSecs);
					// numPoints
					if(numPoints < minNumberPoints)
						minNumberPoints = numPoints;
					if(numPoints > maxNumberPoints)
						maxNumberPoints = numPoints;

					// The previous-packet marks must be updated before the latency checks below,
					// because those checks measure from this packet's samples.
					lastFirstMicroSecs = timeStamps[0];
					lastLastMicroSecs = timeStamps[numPoints - 1];
					numReturns++;
					this.numPoints += numPoints;

					// Latency from sample time to now in milliseconds; a first sample taken 250 ms
					// ago gives 250.
					if((nowMillis - lastFirstMicroSecs/1000) < minFirstToCurrentMillis)
						minFirstToCurrentMillis = (nowMillis - lastFirstMicroSecs/1000);
					if((nowMillis - lastFirstMicroSecs/1000) > maxFirstToCurrentMillis)
						maxFirstToCurrentMillis = (nowMillis - lastFirstMicroSecs/1000);

					if((nowMillis - lastLastMicroSecs/1000) < minLastToCurrentMillis)
						minLastToCurrentMillis = (nowMillis - lastLastMicroSecs/1000);
					if((nowMillis - lastLastMicroSecs/1000) > maxLastToCurrentMillis)
						maxLastToCurrentMillis = (nowMillis - lastLastMicroSecs/1000);
				}
			}
			// Prints the summary at most once per 60 s for each tracker, and the check runs after
			// every packet, error ones included.
			if((System.currentTimeMillis() - lastReportMillis) > 60000){
				lastReportMillis = System.currentTimeMillis();
				System.out.println(this);
			}
		}
		public String toString(){
			StringBuffer sb = new StringBuffer(plotRequestString);
			if(anyError != 0){
				// Only the low 16 bits of the status are shown, so a status of -1 prints as
				// 0xffff.
				sb.append(", err: 0x" + Integer.toHexString(anyError & 0xffff));
			}
			else{
				sb.append(", numReturns: " + numReturns + ", numPoints: " + numPoints + ", last: " + (lastLastMicroSecs/1000));
				// The span figures are printed in raw timestamp units, while the gap figures on
				// the following lines are divided by 1000.
				sb.append("\r\n\tminDeltaTS: " + minDeltaTimestamp + ", maxDeltaTS: " + maxDeltaTimestamp);
				sb.append("\r\n\tminFirstToFirst: " + (minFirstToFirstMicroSecs/1000) + ", maxFirstToFirst: " + (maxFirstToFirstMicroSecs/1000));
				sb.append("\r\n\tminLastToFirst: " + (minLastToFirstMicroSecs/1000) + ", maxLastToFirst: " + (maxLastToFirstMicroSecs/1000));
				sb.append("\r\n\tminPoints: " + minNumberPoints + ", maxPoints: " + maxNumberPoints);

				// milliseconds
				sb.append("\r\n\tminFirstToCurr: " + minFirstToCurrentMillis + ", maxFirstToCurr: " + maxFirstToCurrentMillis);
				sb.append("\r\n\tminLastToCurr: " + minLastToCurrentMillis + ", maxLastToCurr: " + maxLastToCurrentMillis);
			}
			return sb.toString();
		}
	}
	/**
	 * Lists only nonzero counters and complaints that have been set; the call counts itself first,
	 * so its own count always appears.
	 */
	public static String reportStatistics(){
		numReportStatistics++;

		StringBuffer sb = new StringBuffer();
		sb.append("\r\nMissingPacketDisposition:");
		if(numSchedulerBegin != 0)
			sb.append("\r\n\tnumSchedulerBegin: " + numSchedulerBegin);
		if(numSchedulerBeginException != 0)
			sb.append("\r\n\tnumSchedulerBeginException: " + numSchedulerBeginException);

		if(numReceiveData != 0)
			sb.append("\r\n\tnumReceiveData: " + numReceiveData);
		if(numReceiveDataError != 0)
			sb.append("\r\n\tnumReceiveDataError: " + numReceiveDataError);

		if(numFastTimeStamp != 0)
			sb.append("\r\n\tnumFastTimeStamp: " + numFastTimeStamp);
		if(numSlowTimeStamp != 0)
			sb.append("\r\n\tnumSlowTimeStamp: " + numSlowTimeStamp);
		if(numFastReceipt != 0)
			sb.append("\r\n\tnumFastReceipt: " + numFastReceipt);
		if(numSlowReceipt != 0)
			sb.append("\r\n\tnumSlowReceipt: " + numSlowReceipt);

		if(lastFastTimeStampComplaint != null)
			sb.append("\r\n\tlastFastTimeStampComplaint: " + lastFastTimeStampComplaint);
		if(lastSlowTimeStampComplaint != null)
			sb.append("\r\n\tlastSlowTimeStampComplaint: " + lastSlowTimeStampComplaint);
		if(lastFastReceiptComplaint != null)
			sb.append("\r\n\tlastFastReceiptComplaint: " + lastFastReceiptComplaint);
		if(lastSlowReceiptComplaint != null)
			sb.append("\r\n\tlastSlowReceiptComplaint: " + lastSlowReceiptComplaint);

		if(lastClearedStatistics != null)
			sb.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);

		if(numReportStatistics != 0)
			sb.append("\r\n\tnumReportStatistics: " + numReportStatistics);

		sb.append("\r\n");
		return sb.toString();
	}
	/**
	 * numReportStatistics and the per-instance counts are left unchanged; clearing the map makes
	 * the next plot packet for any key start a fresh tracker.
	 */
	public static void clearStatistics(){
		lastClearedStatistics = new Date();
		numSchedulerBegin = 0;
		numSchedulerBeginException = 0;

		numReceiveData = 0;
		numReceiveDataError = 0;

		numFastTimeStamp = 0;
		numSlowTimeStamp = 0;
		numFastReceipt = 0;
		numSlowReceipt = 0;

		lastFastTimeStampComplaint = null;
		lastSlowTimeStampComplaint = null;
		lastFastReceiptComplaint = null;
		lastSlowReceiptComplaint = null;

		plotPacketTiming.clear();
	}
}
