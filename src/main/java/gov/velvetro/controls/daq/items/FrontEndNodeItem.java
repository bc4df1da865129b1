package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqJobStatusInterface;
import gov.velvetro.controls.daq.acquire.DaqWho;
import gov.velvetro.controls.daq.consolidate.AcnetNodeInfo;
import gov.velvetro.controls.daq.consolidate.FrontEndStatus;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DaqEngineTerminalOutputDisposition;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.pool.ReceiveData;
import gov.velvetro.controls.daq.schedulers.DataScheduler;
import gov.velvetro.controls.daq.schedulers.DataSchedulerInterface;
import gov.velvetro.controls.daq.schedulers.SchedulerState;

import java.io.Serializable;
import java.util.Vector;

/**
 * The class FrontEndNodeItem maps the FrontEndStatus class onto a DaqDataItem
 * for execution by a DaqEngine.
 */

public class FrontEndNodeItem extends DaqDataItem
  implements SchedulerState, DaqJobStatusInterface, Serializable
{
  private static final long serialVersionUID = 1L;
  /**
   * Static, so it is shared by all instances and is never serialized.
   */
  static transient boolean classBugs = false;
  private int trunk, node;
  protected String name = null;
  protected Vector<Serializable> whatDaqVector;
  private boolean bigSave = false;
  protected SaveStatistics saveStatistics = null;

  protected FrontEndNodeItem() {
  }

  /**
   * @param trunk, node are the Acnet trunk and node of the FrontEndStatus
   *          device.
   * @param dbg, wdd, boot, pingq, cs, ss are booleans specifying which
   *          components of the status we collect.
   */
  public FrontEndNodeItem(int trunk, int node, boolean dbg, boolean wdd,
      boolean boot, boolean pingq, boolean cs, boolean ss) {
    super(1);
    setCollectionPriority(0);
    this.trunk = trunk;
    this.node = node;
    FrontEndStatus fes = null;
    AcnetNodeInfo info = AcnetNodeInfo.get(trunk, node);
    if (info != null) {
      try {
        // Only open-access clients that are not pseudo nodes are looked up as a FrontEndStatus;
        // any other node is named from its node info.
        if (info.isOpenAccessClient() && !info.isPseudoNode()) {
          fes = FrontEndStatus.get(info.toString());
          // A missing status is reported with a stack dump, and construction goes on using the
          // node info name.
          if (fes == null) {
            System.out.println("FrontEndNodeItem, null fes from " + info);
            Thread.dumpStack();
            name = info.toString();
          }
          else
            name = fes.name();
        }
        else {
          name = info.toString();
        }
      }
      catch (Exception e) {
        // An exception here can leave name null, while trunk and node are already set and tuning
        // still runs.
        e.printStackTrace();
      }
    }
    else {
      // For trunk 9 and node 3, the name becomes "unknown, t: 9, n: 3".
      name = "unknown, t: " + trunk + ", n: " + node;
      System.out
          .println("FrontEndNodeItem cannot locate AcnetNodeInfo for trunk "
              + trunk + ", node " + node);
    }
    tuneDaqDataItem(dbg, wdd, boot, pingq, cs, ss);
  }

  /**
   * @param name is the front end node name. If it cannot be resolved, the
   *          item is named "unknown" with trunk and node 0.
   * @param status, wdd, boot, pingq, cs, ss are booleans specifying which
   *          components of the status we collect.
   */
  public FrontEndNodeItem(String name, boolean status, boolean wdd,
      boolean boot, boolean pingq, boolean cs, boolean ss) {
    super(1);
    FrontEndStatus fes = null;
    AcnetNodeInfo info = null;
    try {
      // A name that fails to resolve is swallowed here and falls through to the "unknown" branch
      // with trunk and node 0.
      info = new AcnetNodeInfo(name);
    }
    catch (Exception e) {
    }
    if (info != null) {
      if (info.isOpenAccessClient() && !info.isPseudoNode()) {
        fes = FrontEndStatus.get(info.toString());
        if (fes == null)
          this.name = info.toString();
        else
          this.name = fes.name();
      }
      else
        this.name = info.toString();
      // Trunk and node come from the resolved info, so they match the name actually found.
      trunk = info.getTrunk();
      node = info.getNode();
    }
    else {
      this.name = "unknown";
      trunk = 0;
      node = 0;
    }
    tuneDaqDataItem(status, wdd, boot, pingq, cs, ss);
  }

  /**
   * @return this device trunk
   */
  public int getTrunk()
  {
    return trunk;
  }

  /**
   * @return this device node
   */
  public int getNode()
  {
    return node;
  }

  /**
   * @return the name of the chosen node.
   */
  public String getName()
  {
    return name;
  }

  public String toString()
  {
    return "FrontEndNodeItem, " + name + " ";
  }

  /**
   * Instruct a DataScheduler to collect information for all the DAQ tasks
   * spawned by this DaqDataItem.
   * 
   * @param indentation is passed on to SaveDaq.nodeSaveDaq.
   * @param receiveData receives the collected data.
   * @param dsi is the DataSchedulerInterface managing this DaqDataItem.
   * @return the Vector returned by SaveDaq.nodeSaveDaq.
   */
  public Vector<Serializable> whatDaqs(int indentation,
      ReceiveData receiveData, DataSchedulerInterface dsi)
  {
    whatDaqVector = SaveDaq.nodeSaveDaq(this, indentation, saveStatistics, receiveData, dsi);
    if (classBugs && whatDaqVector != null)
      System.out.println("FrontEndNodeItem, nodeSaveDaq returned "
          + whatDaqVector.size() + " elements");
    // Add the result to the SaveStatistics if it exists.
    if (saveStatistics != null) {
      // Statistics are recorded only when setBigSave or setStats supplied a SaveStatistics; a null
      // vector is passed on as is.
      saveStatistics.ftpSnap(name, whatDaqVector);
      // Once saved, clear this node's one shot information
      FrontEndStatus fes = FrontEndStatus.get(name);
      // The status is found by name here, but by trunk and node in schedulerEnd; if none is found,
      // nothing is cleared.
      if (fes != null)
        fes.clearOneShotStatistics();
    }
    return whatDaqVector;
  }

  /**
   * Invoked at the start of a DaqJob on this DaqDataItem; passes the
   * notification on to DaqDataItem.
   * 
   * @param who is the DaqJob of which this DaqDataItem instance is a particular
   *          execution.
   */
  public void jobBegin(DaqJob who)
  {
    super.jobBegin(who);
  }

  public void setBigSave(SaveStatistics ss)
  {
    // A big save makes schedulerEnd skip the one-shot report.
    bigSave = true;
    saveStatistics = ss;
  }

  public void setStats(SaveStatistics ss)
  {
    // Unlike setBigSave, this leaves bigSave unchanged, so schedulerEnd still reports.
    saveStatistics = ss;
  }

  public boolean isBigSave()
  {
    return bigSave;
  }

  /**
   * Invoked when a DaqJob terminates its execution of this DaqDataItem;
   * discards the whatDaqVector and passes the notification on to DaqDataItem.
   */
  public void jobEnd()
  {
    // The per-job result is dropped before the superclass is told that the job ended.
    whatDaqVector = null;
    super.jobEnd();
  }

  public boolean isJobAttached()
  {
    return super.isJobAttached();
  }

  public void schedulerCanceling(boolean force, int reason)
  {
  }

  public void schedulerBegin(DataScheduler scheduler)
  {
  }

  /**
   * When the scheduler ends, report this node's one shot information unless
   * this item is a BigSave.
   */
  public void schedulerEnd(int reason)
  {
    // If this trunk and node have no status, nothing is reported.
    FrontEndStatus fServ = FrontEndStatus.get(trunk, node, 0);
    if (fServ != null) {
      if (!bigSave)
        fServ.oneShotReport();
    }
  }

  public static void setClassBugs(boolean flag)
  {
    classBugs = flag;
  }

  public static boolean isClassBugs()
  {
    return classBugs;
  }

  public static void main(String args[])
  {
    try {
      AcceleratorSource source = new AcceleratorSource();
      DaqEngineTerminalOutputDisposition disposition = new DaqEngineTerminalOutputDisposition(
          "FrontEndNodeItem", false);
      FrontEndNodeItem fnsa = new FrontEndNodeItem("CACHE", true, false, false, false, false, true);

      OnceImmediateEvent event = new OnceImmediateEvent();

      DaqJobControl control = new DaqJobControl(null, null, null, true);

      DaqJob job = new DaqJob(source, disposition, fnsa, event,
          DaqWho.getEngineDaqUser("FrontEndNodeItem", "daq-host.example"), control);
      job.start();
      // Blocks until the job for the single immediate event has finished.
      job.waitForCompletion();
    }
    catch (Exception e) {
      System.out.println("FrontEndNodeItem: " + e);
      e.printStackTrace();
    }
  }
}
