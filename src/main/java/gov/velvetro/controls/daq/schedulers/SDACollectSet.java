/*
 * Starts and tracks one local data-collection job for a set disposition and reports each stage as
 * status text on that disposition. The constructor classifies the item, builds the description
 * that toString returns, suppresses the disposition's RMI callback and starts a DaqJob whose
 * control object is given this instance. Trouble callbacks only count and report, while
 * jobCompleted marks the disposition complete and passes the status to the owning SDACollection.
 * cancel stops or cancels the job depending on its status, and release drops the held references.
 * The static counters are shared by every instance and feed reportStatistics.
 */
package gov.velvetro.controls.daq.schedulers;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobCompletion;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqJobTroubles;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.acquire.DaqUserInterface;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.SavedDataDisposition;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.items.CompoundFTPItem;
import gov.velvetro.controls.daq.items.CompoundSnapItem;
import gov.velvetro.controls.daq.items.DataItem;

import java.util.Date;

public class SDACollectSet implements DaqJobTroubles, DaqJobCompletion {
  
	/**
	 * numJobStart counts every constructor call, including those whose job then failed to start.
	 */
	static int numJobStart = 0;
	static int numJobStartFail = 0;
	static int numJobCancel = 0;
	static int numJobCancelFail = 0;
	static int numJobCompleted = 0;
	static int numJobTroubleStart = 0;
	static int numJobTroubleEnd = 0;
	static int numReportStatistics = 0;
	
	static boolean classBugs = false;
  
  DaqUserInterface originatingUser=null;
  SDACollection onComplete = null;
  SavedDataDisposition.SetDisposition setDisposition=null;
  DaqJob collectionJob=null;
  /**
   * start is stamped in the constructor; stop is set only in jobCompleted, where the two give the
   * elapsed time.
   */
  Date start,stop;
  boolean done;
  boolean snapJob = false;
  boolean ftpJob = false;
  
  String collectSetDescription = null; // constructed in the constructor from what's passed in, for status updates

  boolean noopTerminate = false;

  public SDACollectSet (DaqUserInterface daqUserInterface, DataSource dataSource,
                        SavedDataDisposition.SetDisposition dataDisposition,
                        DataItem dataItem, DataEvent trigger, SDACollection onComplete, DaqUser user) {

    numJobStart++;
    this.originatingUser = daqUserInterface;
    
    setDisposition = dataDisposition; 
    // Called before the DaqJob is created, so the job starts with the callback already suppressed.
    setDisposition.setSuppressRMICallback();
    start = new Date();
    stop = null;
    done = false;
    this.onComplete = onComplete;
    
    DataEvent job_trigger=trigger;

    // CompoundSnapItem is tested first, so an item that is both kinds counts as a snap job and
    // ftpJob stays false.
    if (dataItem instanceof CompoundSnapItem) {  // if this is a snap item job
      snapJob = true;
    }else if (dataItem instanceof CompoundFTPItem) {
  	  ftpJob = true;
    }
    
    if (snapJob) {
  	  collectSetDescription = "CollectSetSnap ";
    }else if (ftpJob) {
  	  collectSetDescription = "CollectSetFtp ";
    } else        
      collectSetDescription = "CollectSetScalar ";
    
    // For a snap item the description reads "CollectSetSnap " followed by the disposition, a space
    // and the item; toString returns it, so it must be built before the status update below uses
    // this.
    collectSetDescription = collectSetDescription + dataDisposition + " " + dataItem;

    dataDisposition.statusUpdate ("Begin: " + this + " at " + start);
    		
    try {
      // This instance is passed in two argument positions, matching its two interfaces,
      // DaqJobTroubles and DaqJobCompletion.
      DaqJobControl daqJobControl = new DaqJobControl(this,this,null,false);
      collectionJob = new DaqJob(dataSource,dataDisposition,dataItem,job_trigger,user,daqJobControl);
      collectionJob.setLocalJob();
      collectionJob.start();
    } catch (Exception crashAndBurn) {
      numJobStartFail++;
      dataDisposition.statusUpdate ("StartJob: " + this + " " + crashAndBurn);
    }
  } // constructor ============================================================================================
  
  public boolean isSnapCollection() { return snapJob; }
  
  public boolean isFtpCollection() { return ftpJob; }
  
  public String toString() {
	  
	  return collectSetDescription;
  }
  
  public void cancel(int status) {
	  if (classBugs) System.out.println("SDACollectSet, cancel; collectionJob: " +  collectionJob);
    if (collectionJob != null) {
      numJobCancel++;
      // Only the low 16 bits are shown in hex: a status of -1 prints as ffff.
      setDisposition.statusUpdate ("Cancel: " + this + " at " + new Date() + ", status: " + Integer.toHexString(status & 0xFFFF));
      try {
        if (classBugs) System.out.println("SDACollectSet, cancel(), collectionJob.stop() or collectionJob.cancel depending on status: " + status);
        // A status of 0 means a plain stop; any other value is passed to the job's cancel.
        if (status == 0) {
        	collectionJob.stop();
        }else {
            collectionJob.cancel(status);
        }
        // Cleared only on success, so a second cancel is a no-op, while a failed stop or cancel
        // leaves the job held for another attempt.
        collectionJob = null;
      }catch (Exception crashAndBurn) {
        numJobCancelFail++;
        setDisposition.statusUpdate ("CancelFail: " + this + " " + crashAndBurn);
      }
    }
  } // cancel ====================================================================================================
  
  // reports how many items of this set are still outstanding
  public void nextSetCollection (SDACollectSet nextSet) {
    
    // The remaining count is read while holding this instance's lock; after release setDisposition
    // is null, remaining stays 0 and nothing is reported.
    synchronized (this) {
      int remaining = 0;
      if (setDisposition != null) {
        remaining = setDisposition.completionCheckNumRemaining();
      }
      if (remaining != 0) {
        setDisposition.statusUpdate ("Previous: " + this + " remaining: " + remaining);
      }
    }
  } // nextSetCollection ========================================================================================

  //++
  // DaqJobTroubles interface
  //--
  public void connectionLost (DaqJob daqJob) {
	  if (classBugs) System.out.println("ConnectionLost " +daqJob);
    numJobTroubleStart++;
    // setDisposition is null after release, so a late trouble callback is only counted.
    if (setDisposition != null) {
      setDisposition.statusUpdate ("SDACollectSet trouble start: " + daqJob);
      setDisposition.statusUpdate ("TroubleStart: " + this + " " + daqJob);
    }
  } // connectionLost ================================================================================================
  
  public void connectionReestabilished (DaqJob daqJob) {
	  if (classBugs) System.out.println("ConnectionReestablished " +daqJob);
    numJobTroubleEnd++;
    // Same guard as connectionLost, for the matching end-of-trouble report.
    if (setDisposition != null) {
      setDisposition.statusUpdate ("SDACollectSet trouble end: " + daqJob);
      setDisposition.statusUpdate ("TroubleEnd: " + this + " " + daqJob);
    }
  } // connectionReestabilished ======================================================================================
  
  /**
   * Restart outcomes are only printed when classBugs is set; nothing is counted or reported.
   */
  public void restartSucceeded (DaqJob daqJob) {
	  if (classBugs) System.out.println("RestartSucceeded " +daqJob);
  }
  
  public void restartFailed (DaqJob daqJob, Throwable cause) {
	  if (classBugs) System.out.println("RestartFailed " + daqJob + ", " + cause);
  }
  // end DaqJobTroubles =============================================================================================
  
  // DaqJobCompletion interface ------------------------------------------------------------
  
  @Override
  public void jobCompleted(DaqJob job, int status) {
    numJobCompleted++;
    stop = new Date();
    setDisposition.setComplete();	// tell the set disposition that it is complete
    // Elapsed time uses integer division, so a job taking 2500 ms is reported as 2 secs.
    setDisposition.statusUpdate ("Complete: " + this + " in " + ((stop.getTime() - start.getTime())/1000) + " secs" + " at " + stop + ", status: " + Integer.toHexString(status & 0xFFFF));
    // done is set before the owner is told, so bigSaveReport already reads true when setCompletion
    // runs.
    done = true;
    onComplete.setCompletion (this, status);
  } // jobCompleted ============================================================================================

  // end DaqJobCompletion ===================================================================================================
  
  public String bigSaveReport() { return "start = "+start+", done is "+done; }
  
  /**
   * Drops the job, disposition, user and owner references; after this, the guarded trouble
   * callbacks and nextSetCollection skip their status updates.
   */
  public void release() {
    collectionJob = null;
    setDisposition = null;
    originatingUser = null;
    onComplete = null;
    if (collectionJob != null) {
      System.out.println("SDACollectSet, release(), job not null");
      cancel(0);
      collectionJob = null;
    }
  } // release ==================================================================================================
  
  public static void setClassBugs(boolean status) { classBugs = status; }
  
  public static boolean isClassBugs() { return classBugs; }
  
  /**
   * Counts its own call, then lists only the counters that are non-zero, each on its own
   * tab-indented line.
   */
  public static String reportStatistics() {
	  numReportStatistics++;
	  StringBuffer sb = new StringBuffer();
	  sb.append("\r\nSDACollectSet statistics:");
	  
	  if (numJobStart != 0)
		  sb.append("\r\n\tnumJobStart: " + numJobStart);
	  
	  if (numJobStartFail != 0)
		  sb.append("\r\n\tnumJobStartFail: " + numJobStartFail);
	  
	  if (numJobCancel != 0)
		  sb.append("\r\n\tnumJobCancel: " + numJobCancel);
	  
	  if (numJobCancelFail != 0)
		  sb.append("\r\n\tnumJobCancelFail: " + numJobCancelFail);
	  
	  if (numJobCompleted != 0)
		  sb.append("\r\n\tnumJobCompleted: " + numJobCompleted);
	  
	  if (numJobTroubleStart != 0)
		  sb.append("\r\n\tnumJobTroubleStart: " + numJobTroubleStart);
	  
	  if (numJobTroubleEnd != 0)
		  sb.append("\r\n\tnumJobTroubleEnd: " + numJobTroubleEnd);
	  
	  if (numReportStatistics != 0)
		  sb.append("\r\n\tnumReportStatistics: " + numReportStatistics);
	  
	  sb.append("\r\n");
	  
	  return sb.toString();
  }
  
} // SDACollectSet class =================================================================
