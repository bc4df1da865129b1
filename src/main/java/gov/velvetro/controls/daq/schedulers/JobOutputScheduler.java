/*
 * Starts one DaqJob described by a job file, then fires an output trigger each time the
 * scheduler's event notifies it. run builds the job from the JobDataSource path, registers as an
 * observer of the event and hands off to finish. update calls the item's outputTrigger with that
 * job; for a non-repetitive event it then stops the job and calls dispositionComplete, which
 * signals waitSignal and unregisters from the event. cancelDataCollection takes the same
 * stop-and-complete path, but only once waitSetup allows it.
 */
package gov.velvetro.controls.daq.schedulers;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.acquire.DaqUserInterface;
import gov.velvetro.controls.daq.acquire.DaqWho;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.JobDataSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.JobCompletionEvent;
import gov.velvetro.controls.daq.items.DataItem;
import gov.velvetro.controls.daq.items.OutputTrigger;
import gov.velvetro.controls.daq.tools.JobEditor.JobSpec;
import gov.velvetro.controls.servers.dae.DAE;

import java.io.Serializable;

public class JobOutputScheduler extends DataScheduler implements
		Serializable, Runnable,DataEventObserver {
	private static final long serialVersionUID = 1L;
	/**
	 * The counters are static, so they total over every instance of this class; debug output
	 * starts enabled.
	 */
	static transient boolean classBugs = true;
	static int numJobs = 0;
	static int numCancelRejectedWaitSetup = 0;
	static int numCancel = 0;
	static int numDispositionComplete = 0;
	static int numDispositionRepetitiveComplete = 0;
	static int numReportStatistics = 0;
	
	static int numCancelExceptions = 0;
	static Exception lastCancelException;
	
	transient long t1, t2, t3, t4, t5;
	static boolean classbugs = false;
	
	JobSpec jobSpec;
	/**
	 * Assigned in run once the DaqJob constructor returns, and stays null if anything before that
	 * throws; update and cancelDataCollection both use it.
	 */
	DaqJob job;

public JobOutputScheduler (DaqUserInterface daq, 
		DataSource poolUserRequests, 
		DataSource source, 
		DataItem item, 
		DataEvent event,
		DaqWho who) {
	super (daq, poolUserRequests, source, item, event, who);
	numJobs++;
}
	
public void run() {
	debugOut ("thread started");

t1 = System.currentTimeMillis();

	try {
		jobSpec = new JobSpec(((JobDataSource)source).getJobPath());
		
		DaqUser duser = DAE.getDaqUser(jobSpec.getEngineName());
		
		debugOut("Creating " + jobSpec + " on " + jobSpec.getEngineName() + " : daqUser = " + duser);
		
		// The component array is read by position: two data sources, then the item, then the
		// event, in the order the DaqJob constructor takes them.
		Object[] dps = jobSpec.getComponentObjects();
		
		job = new DaqJob(
				(DataSource) dps[0],
				(DataSource) dps[1],
				(DataItem) dps[2],
				(DataEvent) dps[3],
				duser, null);
		
		debugOut("Starting " + jobSpec);
		
		job.start();
	}
	catch (Exception e) {
		// A failure while building or starting the job is only logged; run still goes on to
		// register with the event.
		debugOut("Unable to start job spec, spec = " + jobSpec + " : exception = " + e.toString());
	}
	
	// A JobCompletionEvent is handed the job before observing begins.
	if (event instanceof JobCompletionEvent) {
		((JobCompletionEvent)event).setDaqJob(job);
	}
	
	event.addObserver(this);
	
		finish();
	
	debugOut("thread finished");
}

/**
 * signals the scheduler thread if it is waiting
 */
public void dispositionComplete() {
	numDispositionComplete++;
	debugOut("disposition complete");
	
	try {
		if (waitSignal != null) waitSignal.signal();
		// Unregistering stops further update calls once completion arrives, whether it came from
		// update or from a cancel.
		event.deleteObserver(this);
	} catch (Exception e) {
		System.out.println ("dispositionComplete signal.signal() " + e);
	}
}

public void dispositionRepetitiveComplete(){
	numDispositionRepetitiveComplete++;
	debugOut("repetitive disposition complete");
}

public boolean cancelDataCollection(boolean forced,int reason){
	debugOut("attempting cancel");
	
	// the waitSetup stuff we borrowed from DataScheduler
	if (!waitSetup())	{
		debugOut("cancel rejected");
		numCancelRejectedWaitSetup++;
		return false;
	}
	
	numCancel++;
	// A stop failure is kept in lastCancelException, and completion still follows.
	try { job.stop(); } catch (Exception e) { debugOut ("Error canceling job: " + e); lastCancelException = e;}
	dispositionComplete();
	debugOut("cancel complete");
	return true;
}
	
public void debugOut (String s) { if (classBugs) System.out.println("JobOutputScheduler: " + s + " ..."); }

public String toString() { return "JobOutputScheduler: ";}
	
public static void setClassBugs(boolean b) {classBugs = b; bugs = b;}
public static boolean isClassBugs() { return classBugs;}

/**
 * Only non-zero counters are listed; the report counter is bumped first, so its value includes the
 * current call.
 */
public static String reportStatistics() {
	numReportStatistics++;
	StringBuffer rtn = new StringBuffer();
	rtn.append("\r\nJobOutputScheduler statistics:");
	if (numJobs != 0) rtn.append("\r\n\tnumJobs: "+ numJobs);
	if (numCancelRejectedWaitSetup != 0) rtn.append("\r\n\tnumCancelRejectedWaitSetup: "+ numCancelRejectedWaitSetup);
	if (numCancel != 0) rtn.append("\r\n\tnumCancel: "+ numCancel);
	if (numDispositionComplete != 0) rtn.append("\r\n\tnumDispositionComplete: "+ numDispositionComplete);
	if (numDispositionRepetitiveComplete != 0) rtn.append("\r\n\tnumDispositionRepetitiveComplete: "+ numDispositionRepetitiveComplete);
	if (numReportStatistics != 0) rtn.append("\r\n\tnumReportStatistics: "+ numReportStatistics);
	if (numCancelExceptions != 0) rtn.append("\r\n\tnumCancelExceptions: "+ numCancelExceptions);
	if (lastCancelException != null) rtn.append("\r\n\tlastCancelException: "+ lastCancelException);
	rtn.append("\r\n");
	return rtn.toString();
	}
	
	/**
	 * The event parameter shadows the field: the trigger receives the scheduler's own event, while
	 * the repetitive check reads the one passed in.
	 */
	@Override
	public void update(DataEvent event, DataEvent arg) {
		debugOut ("Event update");
		((OutputTrigger)item).outputTrigger (job, disposition, this.event);
		
		if (!event.isRepetitive()) { try { job.stop(); } catch (Exception e) { debugOut ("Error canceling job: " + e);  lastCancelException = e;} dispositionComplete(); }
	}
	
}
