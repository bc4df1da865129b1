/*
 * Tracks a repeating timeout for one outstanding request by observing a timing DataEvent whose
 * every firing counts as one missed interval. Each firing reaches update(), which, once a send
 * request has been attached through enable(AcnetSendRequest), raises a consecutive-miss counter
 * and passes it with the elapsed time to the AcnetReply; a true answer cancels the request.
 * reset() pushes the counter below zero so the next firing is absorbed. An inner FirstEventWait
 * observes the triggering event and suppresses counting until that event has fired once. Static
 * counters record how often each path runs and are read through reportStatistics().
 */
package gov.velvetro.controls.daq.pool;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.acnet.AcnetReply;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.StateEvent;

import java.util.Date;

/**
 * Contains the timeout properties for an acnet request. A ClockEvent or a StateEvent timeout is
 * supported.  When the timeout times out, its AcnetReply is triggered via replyTimeout() call.
 */
public class DaqEventTimeout implements DataEventObserver {
	/**
	 * When set, the methods print trace lines to standard output; it is shared by all instances.
	 */
	private static boolean classBugs = false;
	/**
	 * Source of timeoutId; the first instance gets 1.
	 */
	private static int nextTimeoutId = 0;
	
	// statistics stuff
	private static int numFirstEventWait = 0;
	private static int numFirstEventWaitUpdate = 0;
	private static int numDaqEventTimeoutNumber = 0;
	private static int numDaqEventTimeoutClockWaitTrue = 0;
	private static int numDaqEventTimeoutClockWaitFalse = 0;
	private static int numDaqEventTimeoutStateWaitTrue = 0;
	private static int numDaqEventTimeoutStateWaitFalse = 0;
	private static int numEnableSendReq = 0;
	private static int numEnableSendReqNull = 0;
	private static int numEnableSendReqTimeoutEnabled = 0;
	private static int numEnable = 0;
	private static int numDisable = 0;
	private static int numCancel = 0;
	private static int numUpdate = 0;
	private static int numUpdateASRNull = 0;
	private static int numUpdateNotEnabled = 0;
	private static int numUpdateIncrement = 0;
	private static int numUpdateIncrementOk = 0;
	private static int numUpdateIncrementDeliverTimeout = 0;
	private static int numUpdateIncrementDeliverTimeoutCancelAcnetRequest = 0;
	private static int numReset = 0;
	/**
	 * Counts timeouts where the reply asked for cancellation but the request id was still 0, so no
	 * cancel was sent.
	 */
	private static int numCancelRequestIdZero;
	private static int numReportStatistics = 0;
	private static Date lastClearedStatistics = null;
	// end statistics stuff
	
	protected int timeoutId = ++nextTimeoutId;
	/**
	 * Total firings counted while enabled and not waiting; never reset, only shown by toString().
	 */
	private int timeoutCount = 0;
	/**
	 * Misses since the last reset(): -1 right after reset, 0 on the next firing (absorbed), then 1
	 * and upward on later firings (delivered).
	 */
	private int consecutiveTimeouts = 0;
	private AcnetReply acnetReply = null;				// deliver reply timeout here on expiration
	private DataEvent timeoutEvent = null;				// contains the event and time remaining until the timeout event
	private long replyTimeMillis = 0;					// time in ms when reset() was last called
	private long timeSinceReply = 0;					// time in ms since last reply
	private AcnetConnection.AcnetSendRequest acnetSendRequest = null;	// the request to cancel upon timeout
	
	// managing extended ClockEvent timeouts which don't start until another event triggers subsequently...
	private boolean timeoutEnabled = true;		// cleared by disable()
	/**
	 * True while update() must ignore firings because the first event has not arrived; cleared
	 * only by FirstEventWait.cancel().
	 */
	private boolean waitForEventFirst = false;
	private FirstEventWait firstEventWait = null;	// set to null once the first event arrives or on cancel
	
	/**
	 * Builds its own clock event from the number with the timeout as its offset and observes it;
	 * no first-event wait is set up, so firings count as soon as a send request is attached.
	 */
	public DaqEventTimeout( int clockEventNumber, long timeoutMillis, AcnetReply theAcnetReply) {
		numDaqEventTimeoutNumber++;
		acnetReply = theAcnetReply;
		timeoutEvent = new ClockEvent(clockEventNumber, true, timeoutMillis);
		timeoutEvent.addObserver(this);
	}
	
	public DaqEventTimeout( ClockEvent clockEvent, long timeoutMillis, AcnetReply theAcnetReply, boolean waitForNextEventFirst) {
		// The timeout event's offset is the caller's event delay plus the timeout, e.g. a delay of
		// 500 and a timeout of 2000 give an offset of 2500.
		this(clockEvent.getClockEventNumber(), timeoutMillis + clockEvent.getDelay(), theAcnetReply);	// sets up timeoutEvent
		if (waitForNextEventFirst) numDaqEventTimeoutClockWaitTrue++;
		else numDaqEventTimeoutClockWaitFalse++;
		waitForEventFirst = waitForNextEventFirst;
		// A FirstEventWait is attached even when waiting is off; in that case its first firing
		// only detaches it.
		firstEventWait = new FirstEventWait(clockEvent);
	}
	
	public DaqEventTimeout( StateEvent stateEvent, long timeoutMillis, AcnetReply theAcnetReply, boolean waitForNextEventFirst) {
		if (waitForNextEventFirst) numDaqEventTimeoutStateWaitTrue++;
		else numDaqEventTimeoutStateWaitFalse++;
		acnetReply = theAcnetReply;
		// Copies device index, state and flag from the given event with the offset raised by the
		// timeout, leaving the given stateEvent itself for FirstEventWait to observe.
		timeoutEvent = new StateEvent(stateEvent.deviceIndex(), stateEvent.state(), timeoutMillis + stateEvent.getDelay(), stateEvent.flag());
		timeoutEvent.addObserver(this);
		waitForEventFirst = waitForNextEventFirst;
		firstEventWait = new FirstEventWait(stateEvent);
	}
	
	public static void setClassBugs( boolean classBugs) {
		DaqEventTimeout.classBugs = classBugs;
	}
	public static boolean isClassBugs() {
		return classBugs;
	}
	
	/**
	 * A null request is ignored and leaves any earlier request and the enabled flag as they were.
	 * Until a non-null request is set, the first firing makes update() cancel this timeout.
	 */
	public void enable(AcnetConnection.AcnetSendRequest theSendRequest) {
		numEnableSendReq++;
		if (theSendRequest == null) {	//dont enable this timeout
			numEnableSendReqNull++;
			return;
		}
		numEnableSendReqTimeoutEnabled++;
		acnetSendRequest = theSendRequest;
		if (classBugs) System.out.println("DaqEventTimeout enabled for new sendreq, id:" + timeoutId);
		timeoutEnabled = true;
	}
	
	public void enable() {
		numEnable++;
		if (classBugs) System.out.println("DaqEventTimeout enabled id:" + timeoutId);
		timeoutEnabled = true;
	}
	
	/**
	 * Only stops counting; the observer stays registered, so enable() resumes counting with the
	 * counters as they were.
	 */
	public void disable() {
		numDisable++;
		if (classBugs) System.out.println("DaqEventTimeout disabled id:" + timeoutId);
		timeoutEnabled = false;
	}
	
	/**
	 * Fully detaches: both observers are removed, so no further update() calls arrive. Any
	 * exception is swallowed and printed only when classBugs is on.
	 */
	public void cancel() {
		numCancel++;
		try {
			if (classBugs) System.out.println("DaqEventTimeout canceled id:" + timeoutId);
			disable();
			timeoutEvent.deleteObserver(this);
			if (firstEventWait != null) firstEventWait.cancel();
			if (classBugs) System.out.println("canceled id:" + timeoutId);
		} catch (Exception e) {
			if (classBugs) {
				System.out.println("DaqEventTimeout, firstEventWait: " + firstEventWait + ", timeoutEvent: " + timeoutEvent + ", " + e);
				e.printStackTrace();
			}
		}
	}
	
	public void update(DataEvent dataEvent, DataEvent arg1) {
		numUpdate++;
		// With no send request there is nothing to time out, so the timeout removes itself on its
		// first firing.
		if (acnetSendRequest == null) {
			numUpdateASRNull++;
			if (classBugs) System.out.println("DaqEventTimeout canceling on null request, id:" + timeoutId);
			cancel();
			return;
		}
		
		if (classBugs) System.out.println("DaqEventTimeout tmo update:" + timeoutId + ",enabled: " + timeoutEnabled + ", waitForEventFirst: " + waitForEventFirst);
		if (classBugs) System.out.println(new Date()  + ": In DaqEventTimeout.update(), " + this + ", id:" + timeoutId);
		// Firings are counted only when enabled and past the first-event wait; otherwise they are
		// dropped without touching the counters.
		if (timeoutEnabled && !waitForEventFirst) {
			numUpdateIncrement++;
			timeoutCount++;
			consecutiveTimeouts++;
			
			// After reset() the counter goes from -1 to 0 here and the firing is absorbed; with no
			// reset since the last miss it reaches 1 or more and is delivered. Example: reset,
			// fire (0, ignored), fire (1, delivered), fire (2, delivered).
			if (consecutiveTimeouts <= 0) {
				numUpdateIncrementOk++;
				if (classBugs) System.out.println("...consecutiveTimeouts = " + consecutiveTimeouts + " <= 0..., id:" + timeoutId);
				return;
			}
			if (classBugs) System.out.println("...consecutiveTimeouts = " + consecutiveTimeouts + " > 0..., id:" + timeoutId);
			// replyTimeMillis is 0 until the first reset(), so timeSinceReply stays 0 for a
			// request that never had a reset.
			if (replyTimeMillis > 0) timeSinceReply = System.currentTimeMillis() - replyTimeMillis;
			
			// Cancel the request when the reply asks for it, unless the request has no id yet.
			if (acnetReply != null) {
				numUpdateIncrementDeliverTimeout++;
				if (acnetReply.replyTimeout(consecutiveTimeouts, timeSinceReply, acnetSendRequest)) {
					// A request id of 0 is taken as not yet assigned, so no cancel is sent and
					// only the statistic is counted.
					if (acnetSendRequest.getRequestId() != 0) {
						numUpdateIncrementDeliverTimeoutCancelAcnetRequest++;
						acnetSendRequest.cancelAcnetRequest();
					} else numCancelRequestIdZero++;
				}
			}
		} else {
			numUpdateNotEnabled++;
			if (classBugs) System.out.println("ignoring event update: timeoutEnabled=" + timeoutEnabled + ", waitForEventFirst=" + waitForEventFirst + ", id:" + timeoutId);
		}
	}
	
	/**
	 * Setting -1 rather than 0 makes the next firing absorbed, so a miss is reported only after a
	 * full interval without another reset(); the stored time feeds timeSinceReply in update().
	 */
	public void reset() {
		numReset++;
		if (classBugs) System.out.println("DaqEventTimeout reset:" + timeoutId);
		consecutiveTimeouts = -1;
		timeSinceReply = 0;
		replyTimeMillis = System.currentTimeMillis();
	}
	
	/**
	 * The third elapsed value is computed now from replyTimeMillis, while timeSinceReply is the
	 * value captured at the last delivered timeout.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("DaqEventTimeout, id: " + timeoutId + ", tmoCount: " + timeoutCount + ", consecTmo: " + consecutiveTimeouts +
				"\r\n\t\ttimeoutEvent: " + timeoutEvent +
				"\r\n\t\treplyTimeMillis: " + (new Date(replyTimeMillis)) + ", timeSinceReply: " + timeSinceReply + ", " + (System.currentTimeMillis() - replyTimeMillis) +
				"\r\n\t\trequest: " + acnetSendRequest + "\r\n\t\tenabled: " + timeoutEnabled + ", wait1st: " + waitForEventFirst + ", firstEventWait: " + firstEventWait);
		return sb.toString();
	}
	
	/**
	 * Manual test: builds two timeouts on one clock event, one with no reply and one with the Test
	 * reply, both waiting for the first event.
	 */
	public static void main(String[] args) throws Exception {
		 int eventNumber = 65;
		 int offset = 10000;
		 int delay = 10000;
		 
		 // Cases fall through: three arguments set delay, offset and event number; two set offset
		 // and event number; one sets only the event number; any other count keeps the defaults.
		 // Integer.decode also accepts hex such as 0x41. offset and delay are only printed.
		 switch (args.length) {
		 	case 3: delay = Integer.decode(args[2]).intValue();
		 	case 2: offset = Integer.decode(args[1]).intValue();
		 	case 1: eventNumber= Integer.decode(args[0]).intValue();
		 			break;
		 }
		
		 System.out.println("Beginning test... offset: " + offset + ", delay: " + delay);
		 classBugs = true;
		 
		 System.out.println("Creating clock event " + eventNumber + "+10sec...");
		 ClockEvent clockEvent = new ClockEvent(eventNumber, true, 10000);
		 System.out.println("Creating DaqEventTimeout with no AcnetReply...");
		 // Neither timeout is given a send request, so on the first firing of its timeout event
		 // update() cancels each of them.
		 DaqEventTimeout timeout = new DaqEventTimeout(clockEvent, 10000, null, true);
		 // Test is an inner class and needs an enclosing instance, so it is created from the first
		 // timeout.
		 DaqEventTimeout.Test tester = timeout.new Test();
		 System.out.println("Creating DaqEventTimeout for event + 10sec...");
		 new DaqEventTimeout(clockEvent, 10000, tester, true);

		 System.out.println("Waiting...");
	}
	
	/* Test reply used by main() */
	private class Test implements AcnetReply {
		/**
		 * Returns false, so update() never cancels the test request after a timeout.
		 */
		public boolean replyTimeout(int timeoutCount, long timeSinceReply, AcnetConnection.AcnetSendRequest asr) {
    		System.out.println(new Date() +": In AcnetReply.replyTimeout...");
    		return false;
    	}
    	
    	public boolean replyReceive(AcnetHeader ah, byte[] buffer, int offset, long replyTimeMillis) {
    		return false;
    	}
    	
    	public String requestDescription() {
    		return "Hi";
    	}
    	
    	public boolean isRequestValid(AcnetConnection.AcnetSendRequest asr) {
    		System.out.println("isRequestValid, DaqEventTimeout test always true: " + asr);
    		return true;
    	}
	}

	/**
	 * Holds off the timeout until the first event arrives, so that the
	 * timeout period doesn't expire before the first data comes in.
	 */
	public class FirstEventWait implements DataEventObserver {
		/**
		 * The caller's event itself rather than a copy, so the wait ends on its very next firing.
		 */
		DataEvent firstEvent = null;	// the DataEvent which will wake the timeout for the first reading

		private FirstEventWait(DataEvent theFirstEvent) {
			++numFirstEventWait;
			firstEvent = theFirstEvent;
			firstEvent.addObserver(this);
			if (classBugs) System.out.println("DaqEventTimeout.FirstEventWait constructor");
		}
		
		/**
		 * One firing is enough: cancel() detaches this observer and lets the outer timeout start
		 * counting.
		 */
		public void update(DataEvent dataEvent, DataEvent arg1) {
			++numFirstEventWaitUpdate;
			cancel();
			if (classBugs) System.out.println(new Date() + ": In DaqEventTimeout.firstEvent.update(). Enabling timeout...");
			if (classBugs) System.out.println("firstEvent.update, id:" + timeoutId);
		}
		
		/**
		 * Writes the outer instance's fields: clears the wait flag and drops the outer reference,
		 * so the outer cancel() skips this object afterwards.
		 */
		public void cancel() {
			waitForEventFirst = false;
			firstEvent.deleteObserver(this);
			firstEventWait = null;
		}
		
		public String toString() {
			return "FirstEventWait, firstEvent: " + firstEvent;
		}
	}

	/**
	 * Resets the shared counters and stamps the clear time; per-instance counters such as
	 * timeoutCount are unaffected.
	 */
	public static void clearStatistics() {
		lastClearedStatistics = new Date();
		numFirstEventWait = 0;
		numFirstEventWaitUpdate = 0;
		numDaqEventTimeoutNumber = 0;
		numDaqEventTimeoutClockWaitTrue = 0;
		numDaqEventTimeoutClockWaitFalse = 0;
		numEnableSendReq = 0;
		numEnableSendReqNull = 0;
		numEnableSendReqTimeoutEnabled = 0;
		numEnable = 0;
		numDisable = 0;
		numCancel = 0;
		numUpdate = 0;
		numUpdateASRNull = 0;
		numUpdateNotEnabled = 0;
		numUpdateIncrement = 0;
		numUpdateIncrementOk = 0;
		numUpdateIncrementDeliverTimeout = 0;
		numUpdateIncrementDeliverTimeoutCancelAcnetRequest = 0;
		numReset = 0;
		numCancelRequestIdZero = 0;
	}
	
	/**
	 * Only counters that are nonzero are listed, and the clear time only after a clearStatistics()
	 * call. numReportStatistics is raised first, so it appears in every report, e.g. as 1 on the
	 * first call.
	 */
	public static String reportStatistics() {
		++numReportStatistics;
		StringBuffer sb = new StringBuffer();
		sb.append("\r\nDaqEventTimeout statistics:");
		if (numFirstEventWait != 0) sb.append("\r\n\tnumFirstEventWait: " + numFirstEventWait);
		if (numFirstEventWaitUpdate != 0) sb.append("\r\n\tnumFirstEventWaitUpdate: " + numFirstEventWaitUpdate);
		if (numDaqEventTimeoutNumber != 0) sb.append("\r\n\tnumDaqEventTimeoutNumber: " + numDaqEventTimeoutNumber);
		if (numDaqEventTimeoutClockWaitTrue != 0) sb.append("\r\n\tnumDaqEventTimeoutClockWaitTrue: " + numDaqEventTimeoutClockWaitTrue);
		if (numDaqEventTimeoutClockWaitFalse != 0) sb.append("\r\n\tnumDaqEventTimeoutClockWaitFalse: " + numDaqEventTimeoutClockWaitFalse);
		if (numEnableSendReq != 0) sb.append("\r\n\tnumEnableSendReq: " + numEnableSendReq);
		if (numEnableSendReqNull != 0) sb.append("\r\n\tnumEnableSendReqNull: " + numEnableSendReqNull);
		if (numEnableSendReqTimeoutEnabled != 0) sb.append("\r\n\tnumEnableSendReqTimeoutEnabled: " + numEnableSendReqTimeoutEnabled);
		if (numEnable != 0) sb.append("\r\n\tnumEnable: " + numEnable);
		if (numDisable != 0) sb.append("\r\n\tnumDisable: " + numDisable);
		if (numCancel != 0) sb.append("\r\n\tnumCancel: " + numCancel);
		if (numUpdate != 0) sb.append("\r\n\tnumUpdate: " + numUpdate);
		if (numUpdateASRNull != 0) sb.append("\r\n\tnumUpdateASRNull: " + numUpdateASRNull);
		if (numUpdateNotEnabled != 0) sb.append("\r\n\tnumUpdateNotEnabled: " + numUpdateNotEnabled);
		if (numUpdateIncrement != 0) sb.append("\r\n\tnumUpdateIncrement: " + numUpdateIncrement);
		if (numUpdateIncrementOk != 0) sb.append("\r\n\tnumUpdateIncrementOk: " + numUpdateIncrementOk);
		if (numUpdateIncrementDeliverTimeout != 0) sb.append("\r\n\tnumUpdateIncrementDeliverTimeout: " + numUpdateIncrementDeliverTimeout);
		if (numUpdateIncrementDeliverTimeoutCancelAcnetRequest != 0) sb.append("\r\n\tnumUpdateIncrementDeliverTimeoutCancelAcnetRequest: " + numUpdateIncrementDeliverTimeoutCancelAcnetRequest);
		if (numReset != 0) sb.append("\r\n\tnumReset: " + numReset);
		if (numCancelRequestIdZero != 0) sb.append("\r\n\tnumCancelRequestIdZero: " + numCancelRequestIdZero);
		if (lastClearedStatistics != null) sb.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
		if (numReportStatistics != 0) sb.append("\r\n\tnumReportStatistics: " + numReportStatistics);
		sb.append("\r\n");
		return sb.toString();
	}

}
