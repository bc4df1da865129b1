/*
 * Runs one object-item request on its own thread. run hands the item this scheduler and the
 * disposition's object RMI callback, then calls the inherited finish(). Completion and cancel
 * arrive from outside: cancelDataCollection acts only after waitSetup() returns true, asks the
 * item to cancel, then goes through dispositionComplete, which signals any waitSignal so a waiting
 * thread can continue. The static counters are plain ints shared by every instance, and
 * reportStatistics turns the non-zero ones into text.
 */
package gov.velvetro.controls.daq.schedulers;

import gov.velvetro.controls.daq.acquire.DaqUserInterface;
import gov.velvetro.controls.daq.acquire.DaqWho;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.SavedDataSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.items.ObjectItem;

import java.io.Serializable;

public class ObjectScheduler extends DataScheduler implements Serializable, Runnable {

	private static final long serialVersionUID = 1L;

	/**
	 * Gates debugOut output; setClassBugs also copies the value into the inherited bugs flag.
	 */
	static transient boolean classBugs = false;
	
	static int numJobs = 0;
	static int numCancelRejectedWaitSetup = 0;
	static int numCancel = 0;
	static int numDispositionComplete = 0;
	static int numDispositionRepetitiveComplete = 0;
	static int numReportStatistics = 0;
	static int numCancelExceptions = 0;
	static int numPoolInsert = 0;
	static int numPoolsProcess = 0;
	static int numRequestInError = 0;

	static Exception lastCancelException = null;
	
	/**
	 * Transient, so they are not serialized; only t1 is stamped here, when a thread starts on the
	 * non-saved path.
	 */
	transient long t1, t2, t3, t4, t5;
	
	public ObjectScheduler (DaqUserInterface daqUserInterface,
							DataSource dataSource,
							DataSource dataBroker,
							ObjectItem item,
							DataEvent trigger,
							DaqWho who) {
		super (daqUserInterface, dataSource, dataBroker, item, trigger, who);
		// numJobs is read again when run names its thread, so a thread gets the count at run time,
		// not at construction: if three schedulers are built before the first runs, that thread is
		// named ObjectScheduler_3.
		numJobs++;
	}  // constructor

	public void run() {
		
		// For a saved data source, the scheduler is registered on the source before the request
		// runs; this path neither renames the thread nor stamps t1.
		if (source instanceof SavedDataSource) {
			((SavedDataSource)source).setScheduler(this);
			// Any exception from processRequest is swallowed and only logged when classBugs is
			// set, so finish() below still runs.
			try {
				((ObjectItem)item).processRequest (this, disposition.getObjectRMICallback());
			} catch (Exception crashAndBurn) {
				debugOut ("processRequest crashAndBurn: " + crashAndBurn);
			}
		} else {
			debugOut ("thread started");
			
			Thread.currentThread().setName ("ObjectScheduler_"+numJobs);
			
			t1 = System.currentTimeMillis();  // DEBUG
			
			try {
				((ObjectItem)item).processRequest (this, disposition.getObjectRMICallback());
			} catch (Exception crashAndBurn) {
				debugOut ("processRequest crashAndBurn: " + crashAndBurn);
			}
		}
		
		// Reached on both paths, including after a failed processRequest.
		finish();
		debugOut ("thread finished");
	}  // run =========================================================


	/**
	 * Counts the completion and wakes whoever waits on waitSignal; a failure while signalling is
	 * printed unconditionally and never propagated.
	 */
	public void dispositionComplete () {
		numDispositionComplete++;
		debugOut ("disposition complete");
		try {
			  if (waitSignal != null)
				  waitSignal.signal();
			} catch (Exception e) {
			  System.out.println ("dispositionComplete signal.signal() "+e);
			}

	}  // dispositionComplete =========================================================

	/**
	 * Repetitive completions are only counted and logged and do not signal waitSignal.
	 */
	public void dispositionRepetitiveComplete () {
		numDispositionRepetitiveComplete++;
		debugOut ("repetitive disposition complete");
		
	} 


	public boolean cancelDataCollection (boolean flush, int cancelStatus) {
			
			debugOut ("attempting cancel");

			// A cancel before setup finishes is refused with false and counted, and the item is
			// not touched.
			if (!waitSetup()) {
				debugOut ("cancel rejected");
				numCancelRejectedWaitSetup++;
				return false; // ignore cancel if the scheduler is not set up yet
			}
			numCancel++;
			((ObjectItem)item).cancelRequest (flush, cancelStatus);
			// A successful cancel then completes the disposition, so waiters are released just as
			// on a normal finish.
			dispositionComplete();
			debugOut ("cancel complete");
			return true;
	}  //  cancelDataCollection ===========================================================


	public void debugOut (String s) {
		if (classBugs) {
			System.out.println ("ObjectScheduler: "+s+" ...");
		}
	}

	public String toString () {
		return "ObjectScheduler: "+item;
	}
	
	
	public static void setClassBugs (boolean state) {
		classBugs = state;
		bugs = state;
	}
	
	public static boolean isClassBugs () {
		return classBugs;
	}
	
	/**
	 * Counts its own call first, so the first report already shows numReportStatistics: 1. Zero
	 * counters and a null lastCancelException are left out of the text.
	 */
	public static String reportStatistics () {
		numReportStatistics++;
		StringBuffer sb = new StringBuffer ("\r\nJobScheduler statistics:");
		if (numJobs != 0) {
			sb.append ("\r\n\tnumJobs: " + numJobs);
		}
		
		if (numCancelRejectedWaitSetup != 0) {
			sb.append ("\r\n\tnumCancelRejectedWaitSetup: " + numCancelRejectedWaitSetup);
		}
		
		if (numCancel != 0) {
			sb.append ("\r\n\tnumCancel: " + numCancel);	
		}

		if (numDispositionComplete != 0) {
			sb.append ("\r\n\tnumDispositionComplete: " + numDispositionComplete);	
		}
		
		if (numDispositionRepetitiveComplete != 0) {
			sb.append ("\r\n\tnumDispositionRepetitiveComplete: " + numDispositionRepetitiveComplete);	
		}
		
		if (numReportStatistics != 0) {
			sb.append ("\r\n\tnumReportStatistics: " + numReportStatistics);	
		}

		if (numCancelExceptions != 0) {
			sb.append ("\r\n\tnumCancelExceptions: " + numCancelExceptions);
		}
		
		if (lastCancelException != null) {
			sb.append ("\r\n\tlastCancelException: " + lastCancelException);
		}
		sb.append("\r\n");
		return sb.toString();
	}

}  // ObjectScheduler ==========================================================================
