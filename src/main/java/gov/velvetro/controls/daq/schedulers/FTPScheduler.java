/*
 * Schedules plot data collection. run() takes the FTPRequests of an FTPDataItem, tags each with
 * this scheduler and its index, and gives the disposition the request count and a flag. It then
 * fills in missing class codes, sends requests with errors straight back to their callbacks and
 * puts the others into shared FTPPool objects, which it processes before finish().
 * cancelDataCollection walks the same pool list to withdraw this scheduler's requests, then
 * signals waiters.
 */
package gov.velvetro.controls.daq.schedulers;

import gov.velvetro.controls.daq.acquire.DaqUserInterface;
import gov.velvetro.controls.daq.acquire.DaqWho;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.items.FTPDataItem;
import gov.velvetro.controls.daq.items.FTPRequest;
import gov.velvetro.controls.daq.snap.ClassCode;
import gov.velvetro.controls.daq.snap.FTPPool;
import gov.velvetro.controls.daq.snap.PlotClassCode;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Vector;

public class FTPScheduler extends DataScheduler implements Serializable, Runnable {
	private static final long serialVersionUID = 1L;
	/**
	 * Static counters are shared by every FTPScheduler, and nothing in this class resets them.
	 */
	static int numJobs = 0;
	static int numCancelRejectedWaitSetup = 0;
	static int numCancel = 0;
	static int numCancelPoolProcess = 0;
	static int numCancelNullPool = 0;
	static int numGetClassCodes = 0;
	static int numDispositionComplete = 0;
	static int numDispositionRepetitiveComplete = 0;
	static int numRequestInError = 0;
	static int numPoolInsert = 0;
	static int numPoolsProcess = 0;
	static int numReportStatistics = 0;
	
	static boolean classBugs = false;
	
	/**
	 * This list, unlike the transient fields, is serialized. It holds each distinct pool this
	 * scheduler inserted into and is set to null on cancel, which is how a second cancel is
	 * refused.
	 */
	Vector<FTPPool> FTPPools = new Vector<FTPPool> ();
	/**
	 * Holds requests whose getError() is nonzero; they never reach a pool and are answered
	 * directly in run().
	 */
	transient Vector<FTPRequest> FTPErrors = new Vector<FTPRequest> ();
	transient List<Object> FTPRequests;
	transient int priority;
	transient long t1;
	transient long t2;
	transient long t3;
	transient long t4;
	transient long t5;

	public FTPScheduler (DaqUserInterface dui,
		DataSource dataSource,
		DataSource taskQueue, 
	    FTPDataItem records, 
	    DataEvent notifier,
	    DaqWho who) {
		
		super (dui, dataSource, taskQueue, records, notifier, who);
		numJobs++;
	}

	/*
	* disposition complete, signal anyone waiting on this scheduler
	*/
	@Override
	public void dispositionComplete () {
		numDispositionComplete++;
		if (classBugs) System.out.println (this + "disposition complete, remove the whatDaqs, events, and timing threads");
		try {
			if (waitSignal != null) waitSignal.signal();
		} catch (Exception e) {
			System.out.println ("dispositionComplete signal.signal() " + e);
		}
	}

	/*
	* repetitive disposition complete, only counted
	*/
	@Override
	public void dispositionRepetitiveComplete () {
		numDispositionRepetitiveComplete++;
		if (classBugs) System.out.println (this + "repetitive disposition complete");
	}

	/*
	* cancel data collection. Refused if the setup phase did not complete,
	* otherwise each FTPPool is asked to drop this scheduler's requests.
	*/
	@Override
	public boolean cancelDataCollection (boolean comment, int which) {
		if (classBugs) System.out.println (this + "cancelling");
		// waitSetup() must report a completed setup before any pool is touched; otherwise the
		// cancel is counted and returns false with no change.
		if (!waitSetup ()) {
			numCancelRejectedWaitSetup++;
			return false;
		}
		// A null list means an earlier cancel already ran, so a repeat returns false without
		// signalling again.
		if (FTPPools == null) {
			numCancelNullPool++;
			return false;
		}
		
		numCancel++;
		for (int i = 0; i < FTPPools.size(); i++) {
			FTPPool pool = FTPPools.elementAt (i);
			// Each pool gets lastCall before cancelUserRequest, and the caller's comment and which
			// values pass through unchanged.
			pool.lastCall (this, comment, which);
			pool.cancelUserRequest (this, comment, which);
			numCancelPoolProcess++;
		}
		FTPPools = null;
		FTPRequests = null;
		FTPErrors = null;
		if (classBugs) System.out.println (this + "canceled");
		dispositionComplete ();
		return true;
	}

	@Override
	public void run () {
		Thread.currentThread().setName ("FTPScheduler_" + numJobs);
		FTPPool pool = null;
		int size = 0;
		boolean bounded = false;
		boolean getClassCode = false;
		
		try {
			if (classBugs) System.out.println ("in FTPScheduler");
			priority = item.getCollectionPriority ();
			t1 = System.currentTimeMillis ();
			FTPRequests = ((FTPDataItem) item).getPlotRequests ();
			t2 = System.currentTimeMillis ();
			// A null request list leaves size at 0, so no pool is made and emptyCompletionCheck
			// runs after the try block.
			if (FTPRequests != null) size = FTPRequests.size ();
			
			// try to determine if the collection is bounded or unbounded
			for (int i = 0; i < size; i++) {
				// get the FTPRequest
				FTPRequest req = (FTPRequest)FTPRequests.get (i);

				// the FTPRequest knows its plot Device, set the scheduler
				req.getDevice ().setScheduler (this);

				// set the index into the completion parameters
				req.setCompletionParameterId (i);
				
				// check plot duration
				if (req.getScope ().getDuration () == Double.MAX_VALUE) bounded = true;
				
				// check loop mode
				if (req.getReArm () != null && req.getReArm ().isEnabled()) bounded = true;
				
				// check class code, the request class code is desirable
				if (req.getClassCode () == null)  getClassCode = true;
			}
			// Runs before any pool work. The flag is true if any request has a Double.MAX_VALUE
			// duration or an enabled re-arm, so three requests with one re-armed give true.
			disposition.completionParameters (this, size, bounded);
			
			// retrieve the missing class codes
			if (getClassCode) {
				numGetClassCodes++;
				// Class codes are fetched for every device in one call even if only one is
				// missing, and the result is read by request index.
				Vector<Object> devices = new Vector<Object> ();
				for (int i = 0; i < size; i++) {
					devices.addElement (((FTPRequest) FTPRequests.get (i)).getDevice ());
				}
				List<ClassCode> ccodes = PlotClassCode.getPlotClassCode (devices);
				for (int i = 0; i < size; i++) {
					FTPRequest req = (FTPRequest)FTPRequests.get (i);
					ClassCode cc = ccodes.get (i);
					// Existing class codes are kept; only null ones take the fetched value.
					if (req.getClassCode () == null) req.setClassCode (cc);
				}
			}
			if (classBugs) System.out.println (this + " has " + size + " FTPRequests " + (t2 - t1) + " ms");

			// find or create pools for each FTPRequest from FTPDataItem
			for (int i = 0; i < size; i++) {
				FTPRequest req = (FTPRequest)FTPRequests.get (i);
				if (req.getError () != 0) {
					numRequestInError++;
					FTPErrors.addElement (req);
				} else {
					// The previous pool is reused while it services the next request, so
					// getFTPPool runs only on a change; requests for pools A, A, B, A call it
					// three times.
					if (pool == null || !pool.services (req)) {
						pool = FTPPool.getFTPPool (req);
						// add the FTPPool if it is not in list
						boolean found = false;
						// An identity check keeps FTPPools free of duplicates when getFTPPool
						// returns a pool already listed, as for the last A above.
						for (int ii = 0; ii < FTPPools.size(); ii++) {
							FTPPool p = FTPPools.elementAt (ii);
							if (p == pool) {
								found = true;
								break;
							}
						}
						if (!found) FTPPools.addElement (pool);
					}
					numPoolInsert++;
					pool.insertUserRequest (req, priority);
					if (classBugs) System.out.println ("FTPPoolScheduler, inserted " + req);
				}
			}
			t3 = System.currentTimeMillis ();
			if (classBugs) System.out.println (this + " has "	+ FTPPools.size() + " pools " + FTPErrors.size() + " errors " + (t3 - t1) + " ms");

			// deliver the error requests to the disposition callback
			if (FTPErrors.size() != 0) {
				for (int i = 0; i < FTPErrors.size(); i++) {
					FTPRequest req = FTPErrors.elementAt (i);
					try {
						// Each error is reported with the current date, its error code and null
						// data. A callback exception is swallowed so the remaining errors are
						// still delivered.
						req.getCallback ().plotReceive (
							new Date(), 
							null, 
							req.getError (),
							0, 
							null, 
							null, 
							null);
					} catch (Exception e) {
					}
				}
				if (classBugs) System.out.println (this + "delivered " + FTPErrors.size() + " FTPRequests in error to disposition");
			}

			// process all of the pools
			for (int i = 0; i < FTPPools.size(); i++) {
				// Pools are processed only after all insertions are done.
				FTPPools.elementAt (i).processUserRequests (false);
				numPoolsProcess++;
			}
			t4 = System.currentTimeMillis ();
			if (classBugs) System.out.println (this + " processed in " + (t4 - t1) + " ms");
			if (classBugs) System.out.println ("putting thread to sleep");
		} catch (Exception e) {
			// Any exception ends the setup and is only printed; the empty check and finish() below
			// still run.
			System.out.println ("FTPScheduler, run() " + e); e.printStackTrace ();
		}
		
		// if no devices, signal the disposition blocker
		if (size == 0) disposition.emptyCompletionCheck ();
		// finish() runs on every path, including when getting the requests failed before size was
		// set.
		finish ();
	}

	@Override
	public String toString () {
		String s = "FTPScheduler: ";
		if (FTPPools != null) {
			int size = FTPPools.size();
			if (size > 0) {
				FTPPool pool =  FTPPools.get(0);
				// With several pools only the first is shown, as in "FTPScheduler: 3 pools,
				// including " followed by that pool's text.
				if (size > 1) s += size +  " pools, including ";
				s +=  pool.toString();
			}
		}
		return s;
	}

	public static void setClassBugs (boolean bugs) {
		classBugs = bugs;
	}
	public static boolean isClassBugs () {
		return classBugs;
	}
	
	public static String reportStatistics () {
		// This call counts itself first, so its own line always appears; every other counter shows
		// only when nonzero.
		numReportStatistics++;
		StringBuffer sb = new StringBuffer ();
		sb.append ("\r\nFTPScheduler statistics:");
		if (numJobs != 0) sb.append ("\r\n\tnumJobs: " + numJobs);
		if (numCancelRejectedWaitSetup != 0) sb.append ("\r\n\tnumCancelRejectedWaitSetup: " + numCancelRejectedWaitSetup);
		if (numCancel != 0) sb.append ("\r\n\tnumCancel: " + numCancel);
		if (numCancelPoolProcess != 0) sb.append ("\r\n\tnumCancelPoolProcess: " + numCancelPoolProcess);
		if (numCancelNullPool != 0) sb.append ("\r\n\tnumCancelNullPool: " + numCancelNullPool);
		if (numDispositionComplete != 0) sb.append ("\r\n\tnumDispositionComplete: " + numDispositionComplete);
		if (numDispositionRepetitiveComplete != 0) sb.append ("\r\n\tnumDispositionRepetitiveComplete: " + numDispositionRepetitiveComplete);
		if (numGetClassCodes != 0) sb.append ("\r\n\tnumGetClassCodes: " + numGetClassCodes);
		if (numRequestInError != 0) sb.append ("\r\n\tnumRequestInError: " + numRequestInError);
		if (numPoolInsert != 0) sb.append ("\r\n\tnumPoolInsert: " + numPoolInsert);
		if (numPoolsProcess != 0) sb.append ("\r\n\tnumPoolsProcess: " + numPoolsProcess);
		if (numReportStatistics != 0) sb.append ("\r\n\tnumReportStatistics: " + numReportStatistics);
		sb.append ("\r\n");
		return sb.toString ();
	}

}
