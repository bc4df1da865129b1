/*
 * Starts a set of DaqJobs, one per job file named by a DaqJobsItem, each time the scheduler's
 * event fires. run turns the item's paths into JobSpecs, registers as an observer of the event,
 * then calls finish. update builds, starts and records a DaqJob in activeJobsList for every spec.
 * For a non-repetitive event update blocks until each started job completes, then calls
 * dispositionComplete, which signals waitSignal and unregisters. cancelDataCollection instead
 * stops and drops each active job, but only once waitSetup allows it.
 */
package gov.velvetro.controls.daq.schedulers;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.acquire.DaqUserInterface;
import gov.velvetro.controls.daq.acquire.DaqWho;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.items.DaqJobsItem;
import gov.velvetro.controls.daq.items.DataItem;
import gov.velvetro.controls.daq.tools.JobEditor.JobSpec;
import gov.velvetro.controls.servers.dae.DAE;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class JobScheduler extends DataScheduler implements Serializable, Runnable,DataEventObserver {
	private static final long serialVersionUID = 1L;
	/**
	 * The counters are static, so they total over every instance; debug output starts enabled.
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
	
	/**
	 * Parsed once in run and reused on every update.
	 */
	ArrayList<JobSpec> jobSpecList;
	/**
	 * Holds jobs started by update and not yet removed; on a repetitive event each firing adds one
	 * job per spec, and nothing removes the earlier ones.
	 */
	ArrayList<DaqJob> activeJobsList;

public JobScheduler (DaqUserInterface daq, 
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
	
	String[] jobPaths = ((DaqJobsItem)item).getJobPaths();
	
	jobSpecList = new ArrayList<JobSpec> (jobPaths.length);
	
	for (int i = 0; i < jobPaths.length; i++) {
		try {
			JobSpec spec = new JobSpec(jobPaths[i]);
			jobSpecList.add(spec);
		}
		catch (Exception e) {
			debugOut("Unable to create job spec, path = " + jobPaths[i] + " : exception = " + e.toString());
		}
	}
	
	// Sized to the spec count, one slot for each job a single update can start.
	activeJobsList = new ArrayList<DaqJob>(jobSpecList.size());
	
	// Observing begins only after every spec is built, so update never sees a partly filled list.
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
	while(activeJobsList.size()>0) {
		// Each job is taken off the list before stop is called, so a stop that throws is logged
		// and the loop moves on rather than retrying the same job.
		try {activeJobsList.remove(0).stop();} catch (Exception e) { debugOut ("Error canceling job: " + e); lastCancelException = e;}
	}

	dispositionComplete();
	debugOut("cancel complete");
	return true;
}
	
public void debugOut (String s) { if (classBugs) System.out.println("JobScheduler: " + s + " ..."); }

public String toString() { return "JobScheduler: ";}
	
public static void setClassBugs(boolean b) {classBugs = b; bugs = b;}
public static boolean isClassBugs() { return classBugs;}

/**
 * Only non-zero counters are listed; the report counter is bumped first, so its value includes the
 * current call.
 */
public static String reportStatistics() {
	numReportStatistics++;
	StringBuffer rtn = new StringBuffer();
	rtn.append("\r\nJobScheduler statistics:");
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
	
	@Override
	public void update(DataEvent event, DataEvent arg) {
		debugOut ("Event update");
		
		Iterator<JobSpec> jsl = jobSpecList.iterator();
		
		while (jsl.hasNext())
		{
			try {
				JobSpec spec = jsl.next();
				DaqUser duser = DAE.getDaqUser(spec.getEngineName());
				
				debugOut("Creating " + spec + " on " + spec.getEngineName() + " : daqUser = " + duser);
				
				Object[] dps = spec.getComponentObjects();
				
				DaqJob job = new DaqJob(
						(DataSource) dps[0],
						(DataSource) dps[1],
						(DataItem) dps[2],
						(DataEvent) dps[3],
						duser, null);
				
				debugOut("Starting " + spec);
				
				job.start();
				
				activeJobsList.add(job);
			} catch (Exception e) {
				debugOut (e.getMessage());
			}
		}
		
		// This reads the event passed to update, which shadows the field.
		if (!event.isRepetitive()) {
			while (activeJobsList.size() > 0) {
				DaqJob job = activeJobsList.get(0);
				// Jobs are awaited one at a time in start order, so completion is signalled only
				// after the slowest job has finished.
				job.waitForCompletion();
				activeJobsList.remove(job);
			}
			dispositionComplete();
		}
		
	}
	
}
