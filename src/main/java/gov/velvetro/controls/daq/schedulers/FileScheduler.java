package gov.velvetro.controls.daq.schedulers;

import gov.velvetro.controls.daq.acquire.DaqUserInterface;
import gov.velvetro.controls.daq.acquire.DaqWho;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.CompareSources;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DownloadSource;
import gov.velvetro.controls.daq.datasource.FermiDataDisposition;
import gov.velvetro.controls.daq.datasource.SavedDataSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.items.DaqDataItem;
import gov.velvetro.controls.daq.items.FTPDataItem;
import gov.velvetro.controls.daq.items.SnapDataItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.pool.DaqPoolUserRequests;

import java.io.Serializable;
import java.util.Date;
import java.util.Vector;

/**
 * A DataScheduler that feeds the requests of its item into a {@link DaqPoolUserRequests} file source.
 * How the requests are processed depends on the kind of source (download, compare or saved data)
 * and on the kind of item (daq, snapshot or FTP data).
 */
public class FileScheduler extends DataScheduler implements	Serializable, Runnable  {
	private static final long serialVersionUID = 1L;
	/**
	 * Debug printing switch for this class. setClassBugs also sets the inherited bugs flag, so
	 * both always change together.
	 */
	private static transient boolean classBugs=false;  
	/**
	 * These counters are static, so they total the activity of every FileScheduler.
	 * reportStatistics reports them and clearStatistics resets them.
	 */
	private static transient int numJobs = 0;
	private static transient int numException = 0;
	private static transient int numCancelRejectedWaitSetup = 0;
	private static transient int numCancel = 0;
	private static transient int numDispositionComplete = 0;
	private static transient int numDispositionRepetitiveComplete = 0;
	private static transient int numRequestInError = 0;
	private static transient int numPoolInsert = 0;
	private static transient int numPoolsProcess = 0;
	/**
	 * Stays null until clearStatistics is first called. Until then reportStatistics leaves this
	 * line out.
	 */
	private static Date lastClearedStatistics = null;
	private static transient int numReportStatistics = 0;
	/**
	 * Kept with its own type because insert, process and cancel are called on it. The same object
	 * is also handed to the superclass as a DataSource.
	 */
	private transient DaqPoolUserRequests fileSource = null;
	private transient Vector<Serializable> whatDaqs;
	private transient long t1, t2, t3, t4;
	/**
	 * Create a FileScheduler with a {@link DaqDataItem}
	 * @param daq the user interface
	 * @param fileSource the pool that receives the requests
	 * @param source the {@link DataSource} describing where the data will come from.
	 * @param item the {@link DaqDataItem}
	 * @param event the {@link DataEvent}
	 * @param who the {@link DaqWho}
	 */
	public FileScheduler (DaqUserInterface daq, DaqPoolUserRequests fileSource, DataSource source, DaqDataItem item, DataEvent event,	
			DaqWho who) {
		super(daq,(DataSource) fileSource,source,item,event,who);
		this.fileSource = fileSource;
		numJobs++;
	}

	/**
	 * Create a FileScheduler with a {@link SnapDataItem}
	 * @param daq
	 * @param fileSource
	 * @param source
	 * @param item
	 * @param event
	 * @param who
	 */
	public FileScheduler (DaqUserInterface daq, DaqPoolUserRequests fileSource, DataSource source, SnapDataItem item, DataEvent event,
			DaqWho who) {
		super(daq,(DataSource) fileSource,source,item,event,who);
		this.fileSource = fileSource;
		numJobs++;
	}
	/**
	 * Create a FileScheduler with an {@link FTPDataItem}
	 * @param daq
	 * @param fileSource
	 * @param source
	 * @param item
	 * @param event
	 * @param who
	 */
	public FileScheduler (DaqUserInterface daq, DaqPoolUserRequests fileSource, DataSource source, FTPDataItem item, DataEvent event,
			DaqWho who) {
		super(daq,(DataSource) fileSource,source,item,event,who);
		this.fileSource = fileSource;
		numJobs++;
	}
	/**
	 * Thread that hands the requests to the pool and waits for the disposition to be complete.
	 */
	public void run() {
		// The name uses the shared job count at the moment the thread starts, not a per-instance
		// number. After clearStatistics the numbering starts again from the new count.
		Thread.currentThread().setName("FileScheduler_"+numJobs);
		if(classBugs) System.out.println("in FileScheduler");
		//Look at the instance of source - what type? Now the manner we deal with things will depend on the type
		//of source we have.
		if(source instanceof DownloadSource) {
			DownloadSource downsource = (DownloadSource) source;
			whatDaqs = item.whatDaqs(0,disposition,this);
			// The scheduler is registered with the source before any request is inserted.
			downsource.setScheduler(this);
		
			// A null result counts as zero requests, so nothing is inserted and only finish()
			// runs.
			int num = (whatDaqs!=null?whatDaqs.size():0);
			for(int i=0;i<num;i++) {
				WhatDaq wdaq = (WhatDaq) whatDaqs.elementAt(i);
				// A request with a nonzero error goes to daqErrors instead of the pool, and is
				// reported by deliverErrors.
				if(wdaq.getError()!=0) {
					numRequestInError++;
					daqErrors.add(wdaq);
				}
				else {
					numPoolInsert++;
					fileSource.insertUserRequest(wdaq,0);
				}
			}
			deliverErrors(new Date());
			numPoolsProcess++;
			// Processing is started on the download source itself, not on fileSource.
			downsource.processUserRequests(false);
			finish();
			return;
		}
		if(source instanceof CompareSources) {
			CompareSources cmpsrcs = (CompareSources) source;
			whatDaqs = item.whatDaqs(0,disposition,this);
			int num = (whatDaqs!=null?whatDaqs.size():0);
			// The source is given the request count before insertion. This path inserts every
			// request and does not check getError().
			cmpsrcs.setScheduler(this,num);
			for(int i=0;i<num;i++) {
				WhatDaq wdaq = (WhatDaq)whatDaqs.elementAt(i);
				numPoolInsert++;
				fileSource.insertUserRequest(wdaq,0);
			}
			numPoolsProcess++;
			cmpsrcs.processUserRequests(false);
			finish();
			return;
		}
		// This branch does not return. After finish() the SnapDataItem and FTPDataItem checks
		// below are still evaluated.
		if (item instanceof DaqDataItem) {
			
		// t1 to t4 are used only for the debug timing output.
		t1 = System.currentTimeMillis();

		whatDaqs = item.whatDaqs(0,disposition,this);

		t2 = System.currentTimeMillis();

		if (source instanceof SavedDataSource) {
			SavedDataSource savedDSsource = (SavedDataSource) source;
			savedDSsource.setScheduler(this);

		}

		int num = (whatDaqs != null) ? whatDaqs.size() : 0;
		// pass the total number of requests to the disposition
		if (disposition instanceof AcceleratorDisposition 
		|| disposition instanceof FermiDataDisposition) {
			// The count includes requests that are in error. Only these two disposition types are
			// given the count and the repetitive flag.
			disposition.completionParameters(this,num,event.isRepetitive());
		}

		if (classBugs)
			System.out.println(toString() + num + " WhatDaqs " + (t2 - t1) + " ms");

		// we need to check that whatDaqs was returned
		if (classBugs && num>0) System.out.println("\r\n\tincluding "+ whatDaqs.elementAt(0));

		for (int i = 0; i < num; i++) {
			WhatDaq wdaq = (WhatDaq) whatDaqs.elementAt(i);
			if (wdaq.getError() != 0) {
				numRequestInError++;
				daqErrors.add(wdaq);
			} else {
				numPoolInsert++;
				
				fileSource.insertUserRequest(wdaq, 0);
			}
		}

		t3 = System.currentTimeMillis();
		if (classBugs)
			System.out.println(toString() + daqErrors.size() + " errors " + (t3 - t1) + " ms");
		// Errors are delivered before the pool is processed, so they are not held back by a long
		// processing call.
		deliverErrors(new Date());

		numPoolsProcess++;
		try {
			 if(classBugs) System.out.println (toString() + " processUserRequests begin " + new Date());

			// Exceptions are logged and run still reaches finish(). ThreadDeath is an Error, so it
			// needs its own catch. It is not rethrown; dispositionComplete() is called so any
			// waiter is released.
			fileSource.processUserRequests(false);
			if(classBugs) System.out.println (toString() + " processUserRequests end " + new Date());

			t4 = System.currentTimeMillis();
			if (classBugs)
				System.out.println(toString() + " processed in " + (t4 - t1) + " ms");
		} catch (Exception e) {
			numException++;
			System.out.println("FileScheduler, processUserRequests: " + e);
			e.printStackTrace();
		} catch (ThreadDeath t) {
			numException++;
			System.out.println("FileScheduler, processUserRequests, thread death: " + t);
			t.printStackTrace();
			dispositionComplete();
		}

		if (classBugs)
			System.out.println("FileScheduler, putting thread to sleep");
			
		finish();
		
		} // if(item instanceof DaqDataItem)
		// For snapshot and FTP items only a SavedDataSource does any work. Any other source goes
		// straight to finish().
		if (item instanceof SnapDataItem) {
			if (source instanceof SavedDataSource) {
				SavedDataSource savedDSsource = (SavedDataSource) source;
				savedDSsource.setScheduler(this);
				SnapDataItem snapitem = (SnapDataItem) item;
				// The plot requests must be loaded before processUserRequests runs.
				savedDSsource.getSnapShotReqList( snapitem.getPlotRequests() );
				savedDSsource.processUserRequests(false);
						
			}
			finish();
			return;
		}
		// if you change any of this be sure to come back and check SnapDataItem and if needed it as well!
		if (item instanceof FTPDataItem) {
			if (source instanceof SavedDataSource) {
				SavedDataSource savedDSsource = (SavedDataSource) source;
				savedDSsource.setScheduler(this);
				FTPDataItem ftpitem  = (FTPDataItem) item;
				savedDSsource.getSnapShotReqList( ftpitem.getPlotRequests() );
				savedDSsource.processUserRequests(false);
						
			}
			finish();
			return;
		}
		}

	/**
	 * signals the scheduler thread if it is waiting
	 */
public void dispositionComplete(){
		// Signal failures are logged and not thrown, so callers such as cancelDataCollection
		// always return normally.
		numDispositionComplete++;
		if(classBugs) System.out.println(toString()+"disposition complete, remove the whatDaqs, events, and timing threads");
		try {
			if (waitSignal != null) waitSignal.signal();
		} catch (Exception e) {
			System.out.println ("dispositionComplete signal.signal() " + e);
		}
	}
	
public void dispositionRepetitiveComplete(){
	// Only counts the event. Unlike dispositionComplete it signals nothing.
	numDispositionRepetitiveComplete++;
	if(classBugs) System.out.println(toString()+"repetitive disposition complete");
}
	
public boolean cancelDataCollection(boolean forced,int reason){
	if(classBugs) System.out.println(toString()+"cancelling");
	// the waitSetup stuff we borrowed from DataScheduler
	if (!waitSetup())	{
		numCancelRejectedWaitSetup++;
		return false;
	}
	numCancel++;
	fileSource.cancelUserRequest(this,forced,reason);
	// The pool is processed right after the cancel so that the cancellation takes effect before
	// the waiter is released below.
	fileSource.processUserRequests(false);
	// Pending errors are dropped so they are not delivered after a cancel.
	if (daqErrors != null) daqErrors.clear();
	if(classBugs) System.out.println(toString()+"canceled");
	dispositionComplete();
	return true;
}
	
public String toString() { return "FileScheduler: ";}
	
public static void setClassBugs(boolean b) {classBugs = b; bugs = b;}

public static boolean isClassBugs() { return classBugs;}

public static String reportStatistics() {
	// This counter goes up before the report is built, so it is always shown as at least 1. Only
	// nonzero counters are listed; for example, after two jobs and nothing else the report shows
	// numJobs: 2 and numReportStatistics: 1.
	numReportStatistics++;
	StringBuffer rtn = new StringBuffer();
	rtn.append("\r\nFileScheduler statistics:");
	if (numJobs != 0) rtn.append("\r\n\tnumJobs: "+ numJobs);
	if (numException != 0) rtn.append("\r\n\tnumException: "+ numException);
	if (numCancelRejectedWaitSetup != 0) rtn.append("\r\n\tnumCancelRejectedWaitSetup: "+ numCancelRejectedWaitSetup);
	if (numCancel != 0) rtn.append("\r\n\tnumCancel: "+ numCancel);
	if (numDispositionComplete != 0) rtn.append("\r\n\tnumDispositionComplete: "+ numDispositionComplete);
	if (numDispositionRepetitiveComplete != 0) rtn.append("\r\n\tnumDispositionRepetitiveComplete: "+ numDispositionRepetitiveComplete);
	if (numRequestInError != 0) rtn.append("\r\n\tnumRequestInError: "+ numRequestInError);
	if (numPoolInsert != 0 ) rtn.append("\r\n\tnumPoolInsert: "+ numPoolInsert);
	if (numPoolsProcess != 0) rtn.append("\r\n\tnumPoolsProcess: "+ numPoolsProcess);
	if (lastClearedStatistics != null) rtn.append("\r\n\tlastClearedStatistics: "+ lastClearedStatistics);
	if (numReportStatistics != 0) rtn.append("\r\n\tnumReportStatistics: "+ numReportStatistics);
	rtn.append("\r\n");
	return rtn.toString();
}

public static void clearStatistics() {

	// Resetting numJobs also restarts the thread name numbering in run().
	lastClearedStatistics = new Date();

	numJobs = 0; numException = 0; numCancelRejectedWaitSetup = 0; numCancel = 0;

	numDispositionComplete = 0; numDispositionRepetitiveComplete = 0; numRequestInError = 0;

	numPoolInsert = 0; numPoolsProcess = 0;
	// we don't clear numReportStatistics

	}	
}
