/*
 * Runs one save as a single acquisition job. beginSave builds an AcceleratorSource, a
 * OnceImmediateEvent trigger and a DaqJob that sends results to the given disposition and reports
 * back to this object. A failure to start, or an explicit abort, stops the job and completes it
 * with the reset status SAV_RST_SSDE. Completion waits three seconds, then posts statistics and
 * signals the end of the save through SrAcnet. The node map and subsystem list ids come in through
 * the constructor and are only handed back to callers.
 */
package gov.velvetro.controls.daq.oac.clients.srsave;

import gov.velvetro.controls.acnet.AcnetErrors;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobCompletion;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.SavedDataDisposition;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.DaqAllItem;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public class SmallSaveItem extends DaqAllItem implements DaqJobCompletion {
static private final long serialVersionUID = 1;
  private static boolean classBugs = false;

  /**
   * Static, so one job is tracked across all instances, and abortSave stops whichever job was
   * started last.
   */
  private static DaqJob job = null;

  private HashMap<Integer, SaveFeNodeItem> feNodesMap;
  private int[] ssLids = null;

  public SmallSaveItem(HashMap<Integer, SaveFeNodeItem> feNodesMap, int[] ssLids) {
      this.feNodesMap = feNodesMap;
      this.ssLids = ssLids;
  }

  public Iterator<SaveFeNodeItem> getNodes() {
    return feNodesMap.values().iterator();
  }

  public void beginSave(SavedDataDisposition dispositionObject) {
    try {
      // Create a new data source and event, then start the acquisition.
      AcceleratorSource sds = new AcceleratorSource();  
      OnceImmediateEvent oie = new OnceImmediateEvent();
      DaqJobControl jobControl =
          new DaqJobControl(this, null, null, true);
      job = new DaqJob(sds, dispositionObject,
          this /* completion interface */, oie, 
          Srsave.thisClient.getDaqUser(), jobControl);
        if (classBugs) {
          System.out.println("SmallSaveItem, starting job at: " + new Date() + ", " + job);
        }
      job.start();

    }
    catch (Exception e) {
      System.out.println("SmallSaveItem job.start failed " + e);
      e.printStackTrace();
      // A start failure is routed through abortSave, which tries to stop the job and report
      // completion with the reset status.
      abortSave();
    }
  }

  public void abortSave() {
    try {
      System.out.println("SmallSaveItem, aborting save at: " + new Date());
      job.stop();
      jobCompleted(job, AcnetErrors.SAV_RST_SSDE);
    }
    catch (Exception e) {
      System.out.println("SmallSaveItem job.stop failed " + e);
      e.printStackTrace();
    }
  }

  public int[] getSubsystemListIds() {
    return ssLids;
  }

  public void jobCompleted(DaqJob job, int status) {
    if (classBugs) {
      System.out.println("SmallSaveItem, job completed at " + new Date());
    }
    // Statistics are sent only after a three-second delay; an interrupt just ends the wait early.
    try { Thread.sleep(3000); }
    catch (Exception inner) {}
    job = null;
    SrAcnet.sendStatistics(null, true);
    SrAcnet.saveComplete();
  }

  public String toString() {
    StringBuffer buffer = new StringBuffer("SmallSaveItem");
    return buffer.toString();
  }

  static public boolean isClassBugs() {
    return classBugs;
  }

  static public void setClassBugs(boolean bugs) {
    SmallSaveItem.classBugs = bugs;
  }

}
