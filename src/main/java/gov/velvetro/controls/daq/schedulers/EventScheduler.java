/*
 * Runs a scheduler that starts monitoring on one EventDataItem and ends it on cancel. run() calls
 * monitorBegin with this scheduler and then finish(). cancelDataCollection calls monitorEnd, drops
 * the item and signals waiters through dispositionComplete. Static counters shared by all
 * instances feed reportStatistics until clearStatistics resets them.
 */
package gov.velvetro.controls.daq.schedulers;

import gov.velvetro.controls.daq.acquire.DaqUserInterface;
import gov.velvetro.controls.daq.acquire.DaqWho;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.items.EventDataItem;

import java.io.Serializable;
import java.util.Date;

public class EventScheduler extends DataScheduler implements Serializable, Runnable {
	private static final long serialVersionUID = 1L;
	/**
	 * Gates the console tracing in this class; setClassBugs also copies it to the inherited bugs
	 * flag.
	 */
	private static transient boolean classBugs = false;

	/**
	 * Static, so every EventScheduler adds to the same totals.
	 */
	static private transient int numJobs = 0;
	static private transient int numMonitorBegin = 0;
	static private transient int numMonitorEnd = 0;
	static private transient int numDispositionComplete = 0;
	static private transient int numDispositionRepetitiveComplete = 0;
	static private transient Date lastClearedStatistics = null;
	static private transient int numReportStatistics = 0;

	private EventDataItem events;

	public EventScheduler (
		DaqUserInterface dui,
		DataSource eventSource, 
		DataSource taskQueue,
		EventDataItem eventDataItem,
		DataEvent dataEvent,
		DaqWho who ) {
		
		super (dui, eventSource, taskQueue, eventDataItem, dataEvent, who);
		this.events = eventDataItem;
		numJobs++;
	}

	@Override
	public void run () {
		if (classBugs) System.out.println ("in EventScheduler");
		// numJobs is read when the thread starts, so the name gives the count built so far rather
		// than this instance's ordinal; two schedulers built and then the first run yields
		// "EventScheduler_2".
		Thread.currentThread().setName ("EventScheduler_" + numJobs);
		numMonitorBegin++;
		
		if (events != null) {
			events.monitorBegin (this);
		}
		// finish() runs even when no event item was supplied.
		finish ();
	}

	@Override
	public boolean cancelDataCollection (boolean force, int status) {
		if (classBugs) System.out.println (toString () + "cancelling");
		numMonitorEnd++;
		if (events != null) {
			events.monitorEnd ();
			// Clearing the item means a repeat cancel skips monitorEnd but still signals; the
			// result is true in every case.
			events = null;
		}
		dispositionComplete ();
		return true;
	}

	@Override
	public void dispositionComplete () {
		try {
			numDispositionComplete++;
			// waitSignal comes from the superclass; a failure to signal is printed and not
			// rethrown.
			if (waitSignal != null) waitSignal.signal();
		} catch (Exception e) {
			System.out.println ("eventScheduler disposition complete signal.signal() " + e);
		}
	}

	@Override
	public void dispositionRepetitiveComplete () {
		numDispositionRepetitiveComplete++;
	}

	@Override
	public String toString() {
		String s = "EventScheduler: ";
		if (events != null) s += events.toString ();
		return s;
	}
	
	public static void setClassBugs (boolean bugs) {
		classBugs = bugs;
		// Also sets the inherited static bugs flag, so superclass tracing follows this switch.
		EventScheduler.bugs = bugs;
	}
	
	public static boolean isClassBugs () {
		return classBugs;
	}
	
	
	/**
	 * The report counts itself before printing, so its own line always appears; other counters
	 * appear only when nonzero.
	 */
	public static String reportStatistics () {
		numReportStatistics++;
		StringBuffer sb = new StringBuffer ();
		sb.append ("\r\nEventScheduler statistics:");
		if (numJobs != 0) sb.append ("\r\n\tnumJobs: " + numJobs);
		if (numMonitorBegin != 0) sb.append ("\r\n\tnumMonitorBegin: " + numMonitorBegin);
		if (numMonitorEnd != 0) sb.append ("\r\n\tnumMonitorEnd: " + numMonitorEnd);
		if (numDispositionComplete != 0) sb.append ("\r\n\tnumDispositionComplete: " + numDispositionComplete);
		if (numDispositionRepetitiveComplete != 0) sb.append ("\r\n\tnumDispositionRepetitiveComplete: " + numDispositionRepetitiveComplete);
		if (lastClearedStatistics != null) sb.append ("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
		if (numReportStatistics != 0) sb.append ("\r\n\tnumReportStatistics: " + numReportStatistics);
		sb.append ("\r\n");
		return sb.toString ();
	}

	/**
	 * numReportStatistics is not reset here, so it keeps counting across clears.
	 */
	public static void clearStatistics () {
		lastClearedStatistics = new Date ();
		numJobs = 0;
		numMonitorBegin = 0;
		numMonitorEnd = 0;
		numDispositionComplete = 0;
		numDispositionRepetitiveComplete = 0;
	}

}
