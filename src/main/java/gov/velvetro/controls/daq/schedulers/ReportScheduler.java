/*
 * Runs one report item on its own thread: run names the thread, calls reportBegin with this
 * scheduler, then calls finish(). The item reports back through reportingComplete, which leads to
 * dispositionComplete and signals any waitSignal. cancelDataCollection, once waitSetup() returns
 * true, calls schedulerCanceling on the item and then takes the same completion path. The static
 * counters are shared by every instance and are read by reportStatistics.
 */
package gov.velvetro.controls.daq.schedulers;

import gov.velvetro.controls.daq.acquire.DaqUserInterface;
import gov.velvetro.controls.daq.acquire.DaqWho;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.items.ReportItem;

import java.io.Serializable;

public class ReportScheduler extends DataScheduler implements Serializable, Runnable {

	private static final long serialVersionUID = 1L;

	static transient boolean classBugs = false;

	static int numJobs = 0;
	static int numCancelRejectedWaitSetup = 0;
	static int numCancel = 0;
	static int numDispositionComplete = 0;
	static int numRequestInError = 0;
	static int numPoolInsert = 0;
	static int numPoolsProcess = 0;
	static int numReportStatistics = 0;

	/**
	 * Set once in the constructor from the typed parameter.
	 */
	ReportItem reportItem = null;  // same as item, but already cast as ReportItem

	static boolean classbugs = false;

	public ReportScheduler (DaqUserInterface daqUserInterface,
			DataSource dataSource,
			DataSource dataBroker,
			ReportItem item,
			DataEvent trigger,
			DaqWho who) {
		super (daqUserInterface, dataSource, dataBroker, item, trigger, who);
		reportItem = item;
		numJobs++;
	}  // ReportScheduler constructor ===========================================================================================



	//-----------------------------------



	public void run () {

		if (classBugs) System.out.println ("in ReportScheduler");

		// numJobs is read at run time, so the name carries the count of schedulers built so far,
		// not this instance's own number.
		Thread.currentThread().setName ("ReportScheduler_"+numJobs);

		reportItem.reportBegin (this);
		
		// finish() is called as soon as reportBegin returns, whether or not reportingComplete has
		// been called by then.
		finish();
	}  // run =========================================================


	public void reportingComplete () {  // called when the reporting is complete to inform the scheduler
		dispositionComplete();
	}  // reportingComplete =========================================================

	public void dispositionComplete () {

		// Each completion, whether from the item or from a cancel, is counted here, so a cancelled
		// job adds one to both numCancel and numDispositionComplete.
		numDispositionComplete++;
		if (classBugs) System.out.println (this.toString() + "disposition complete");

		try {
			// The signal is sent only when a waitSignal exists; failures are printed and never
			// thrown back to the item.
			if (waitSignal != null)
				waitSignal.signal();
		} catch (Exception e) {
			System.out.println ("dispositionComplete signal.signal() "+e);
		}

	}  // dispositionComplete =========================================================

	/**
	 * Repetitive completions are ignored: nothing is counted and nothing is signalled.
	 */
	public void dispositionRepetitiveComplete () {

	}

	
	//-----------------------------------



	public boolean cancelDataCollection (boolean flush, int cancelStatus) {

		if (classBugs) System.out.println (this.toString() + "cancelling");

		// A cancel before setup finishes is refused with false, counted, and never reaches the
		// item.
		if (!waitSetup()) {
			numCancelRejectedWaitSetup++;
			return false; // ignore cancel if the scheduler is not set up yet
		}
		numCancel++;

		// The item is told about the cancel before completion is signalled, so it can act on flush
		// and cancelStatus first.
		reportItem.schedulerCanceling (flush, cancelStatus);

		if (classBugs) System.out.println (this.toString() + "canceled");

		dispositionComplete();
		return true;
	}  //  cancelDataCollection ===========================================================


	public String toString () {
		return "ReportScheduler";
	}


	//-----------------------------------




	public static void setClassBugs (boolean state) {
		classBugs = state;
		// Also sets the inherited bugs flag, so one call switches both levels of debug output.
		bugs = state;
	}

	public static boolean isClassBugs () {
		return classBugs;
	}

	/**
	 * Counts its own call, then lists only the counters that are non-zero.
	 */
	public static String reportStatistics () {
		numReportStatistics++;
		StringBuffer sb = new StringBuffer();
		sb.append ("\r\nReportScheduler statistics:");
		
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
		
		if (numRequestInError != 0) {
			sb.append ("\r\n\tnumRequestInError: " + numRequestInError);
		}
		
		if (numReportStatistics != 0) {
			sb.append ("\r\n\tnumReportStatistics: " + numReportStatistics);
		}
		
		

		sb.append ("\r\n");
		return sb.toString();
	}

}  // ReportScheduler ==========================================================================
