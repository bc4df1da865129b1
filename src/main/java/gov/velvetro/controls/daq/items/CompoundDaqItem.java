/*
 * Groups several DaqDataItems and presents them as one item, passing each call on to the children
 * in the order they were added. whatDaqs and pushFermiDataIndex give the children consecutive
 * index ranges, so each child's range depends on the children before it. buildFermiDataObject
 * joins the children's results and fires this item's listeners once with the joined list.
 * Scheduler and job lifecycle calls go only to children that implement the matching interface.
 * Static counters, shared by every instance, record how often each operation runs;
 * reportStatistics prints them and clearStatistics zeroes them.
 */
package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobStatusInterface;
import gov.velvetro.controls.daq.callback.GenericCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.items.fermidata.FermiData;
import gov.velvetro.controls.daq.items.fermidata.FermiDataItem;
import gov.velvetro.controls.daq.pool.ReceiveData;
import gov.velvetro.controls.daq.schedulers.DataScheduler;
import gov.velvetro.controls.daq.schedulers.DataSchedulerInterface;
import gov.velvetro.controls.daq.schedulers.SchedulerState;

import java.io.Serializable;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/**
 * A CompoundDaqItem, a DaqDataItem built from several other DaqDataItems.
 * 
 * @see gov.velvetro.controls.daq.items.CompoundSnapItem
 * @see gov.velvetro.controls.daq.items.CompoundFTPItem
 * @see gov.velvetro.controls.daq.items.DataItem 
 */
public class CompoundDaqItem extends DaqDataItem implements FermiDataItem, Serializable, SchedulerState,
    DaqJobStatusInterface {
    private static final transient long serialVersionUID = 1L;
  /**
   * Process-wide call counters, each incremented at the start of its method, read by
   * reportStatistics and reset by clearStatistics.
   */
  private static transient int numCompoundDaqItem = 0;
  private static transient int numBuildFermiDataObject = 0;
  private static transient int numIncludeBasicControl = 0;
  private static transient int numPushFermiDataIndex = 0;
  private static transient int numPushGenericCallbackIndex = 0;
  private static transient int numWhatDaqs = 0;
  private static transient int numReportStatistics = 0;
  private static transient Date lastClearedStatistics = null;

  /**
   * Children in insertion order; this order decides which index range each child receives and the
   * order of joined results.
   */
  private Vector<DaqDataItem> compoundItems = null;

  public CompoundDaqItem() {
      super(7);
    ++numCompoundDaqItem;
    compoundItems = new Vector<DaqDataItem>();
  } 

  public void addCompoundDaqItem(DaqDataItem pDataItem) {
    compoundItems.addElement(pDataItem);
  }

  /**
   * Returns the live vector, not a copy, so adding or removing through it changes this item's
   * children.
   */
  public Vector<DaqDataItem> getCompoundDaqItems() {
    return compoundItems;
  }

  @SuppressWarnings("deprecation")
@Override
  public int pushFermiDataIndex(int pIndex) {

      // Each child is given the next free index and returns the next free index after its own;
      // indexB is the running offset from pIndex. Example: pIndex 10, a child taking 3 returns 13
      // so indexB is 3, the next child given 13 takes 2 and returns 15, and the method returns 15.
      // With no children it returns pIndex. Every child must implement FermiDataItem, or the cast
      // fails at iter.next().
      ++numPushFermiDataIndex;

      // indexB counts the Fermi Data indexes taken so far by the compound items
      int indexB = 0;
      Iterator<FermiDataItem> iter = (Iterator) getCompoundDaqItems().iterator();
      FermiDataItem next;

      while (iter.hasNext()) {
        next = iter.next();
        indexB = next.pushFermiDataIndex(pIndex + indexB) - pIndex;
      }
      return pIndex + indexB;
    }

    @SuppressWarnings("deprecation")
    public List<FermiData> buildFermiDataObject(boolean lastGathering, WhatDaq daqs[], Object[] daqData,
        Date[] timeStamps, CollectionContext[] dataContexts, boolean[] changed) {
        ++numBuildFermiDataObject;
        // Every child receives the same full arrays; their lists are appended in child order, and
        // listeners of this item are fired once with the whole list.
        List<FermiData> fermiData = new LinkedList<FermiData>();

        Iterator<FermiDataItem> iter = (Iterator)getCompoundDaqItems().iterator();
        FermiDataItem fermiDataItem;
        while (iter.hasNext()) {
          fermiDataItem = iter.next();
          fermiData.addAll(fermiDataItem.buildFermiDataObject(lastGathering, daqs, daqData, timeStamps, dataContexts,
              changed));
        }
        fireReceiveFermiData(fermiData);
        return fermiData;
    }
    

  public Vector<Serializable> whatDaqs(int pDaqIndex, ReceiveData pReceiveData, DataSchedulerInterface pDataScheduler) {
      ++numWhatDaqs;
      Vector<Serializable> returnVector = new Vector<Serializable>(200);

      // Each child first takes this item's collection priority, then starts at the index after the
      // previous children's requests: with pDaqIndex 0 and a first child returning 4 entries, the
      // second child starts at 4. The initial capacity of 200 is not a limit.
      int numCompoundItems = compoundItems.size();
      int daqIndex = pDaqIndex;
      DaqDataItem item;
      Vector<Serializable> v;
      int m;
      for (int i = 0; i < numCompoundItems; ++i) {
        item = compoundItems.elementAt(i);
        item.setCollectionPriority(getCollectionPriority());
        v = item.whatDaqs(daqIndex, pReceiveData, pDataScheduler);
        m = v.size();
        daqIndex += m;
        for (int j = 0; j < m; ++j) {
          returnVector.addElement(v.elementAt(j));
        }

      }
      return returnVector;
  }

  @Override
  public void pushGenericCallbackIndex(Vector<Object> callbackVector) {
      ++numPushGenericCallbackIndex;
      if (this instanceof GenericCallback) {
          callbackVector.addElement(this);
        }
        // As in the base class, this item is appended if it is a GenericCallback and genericIndex
        // records the last position of the vector.
        genericIndex = callbackVector.size() - 1;

    // Let all the compound items share this same callback: whenever a
    // compound item pushes another callback, this one is pushed again
    // so it stays the last entry.
    GenericCallback lastGC = (GenericCallback)callbackVector.get(callbackVector.size() - 1);
    int numCompoundItems = compoundItems.size();
    for (int i = 0; i < numCompoundItems; ++i) {
        (compoundItems.elementAt(i)).pushGenericCallbackIndex(callbackVector);

      // Compared by reference. Example: the vector ends with this callback C, a child appends D,
      // so C is added again, giving ..., C, D, C; a child that appends nothing leaves the vector
      // unchanged.
      if ((GenericCallback)callbackVector.get(callbackVector.size() - 1) != lastGC) {
          callbackVector.add(lastGC);
      }
    }
  }

  /**
   * Always returns a new compound whose first child is pDaqDataItem. The item is asked for its
   * requests from index 0 with no receiver or scheduler; each request with property index 4 adds a
   * device of the same name and device index to one devices item, which is appended as a second
   * child only if at least one request matched.
   */
  public static CompoundDaqItem includeBasicControl(DaqDataItem pDaqDataItem) {
    ++numIncludeBasicControl;
    CompoundDaqItem returnItem = new CompoundDaqItem();
    AcceleratorDevicesItem devicesItem = new AcceleratorDevicesItem();
    devicesItem.setUseDefaultLength(false);

    List<WhatDaq> controlDaqs = null;

    boolean needControl = false;

    // Handle this fact: the incoming pDaqDataItem may be an aggregating object, hence we need to look at all elements
    controlDaqs = (List) pDaqDataItem.whatDaqs(0, null, null);
    // Added before the scan so the original item comes first and its indexes precede those of the
    // devices item.
    returnItem.addCompoundDaqItem(pDaqDataItem);
    Iterator<WhatDaq> iter = controlDaqs.iterator();

    WhatDaq daq = null;
    while (iter.hasNext()) {
      daq = iter.next();
      if (daq.getPropertyIndex() == 4) {
        needControl = true;
        AcceleratorDevice newDevice = new AcceleratorDevice(daq.getDeviceName(), 3, 0, 0);
        newDevice.setDeviceIndex(daq.getDeviceIndex());
        devicesItem.addDevice(newDevice);
      }
    }
    if (needControl == true) {
      returnItem.addCompoundDaqItem(devicesItem);
    }
    return returnItem;
  }

// SchedulerState methods
  public void schedulerBegin(DataScheduler pScheduler) {
    // Children that do not implement SchedulerState are skipped; the same holds for the two
    // methods below.
    for (int i = 0; i < compoundItems.size(); ++i) {
        Object j = compoundItems.elementAt(i);
        if (j instanceof SchedulerState) {
            ((SchedulerState)j).schedulerBegin(pScheduler);
        }
    }
  } 

  public void schedulerCanceling(boolean pDueToReset, int pJobState) {
    for (int i = 0; i < compoundItems.size(); ++i) {
        Object j = compoundItems.elementAt(i);
        if (j instanceof SchedulerState) {
            ((SchedulerState)j).schedulerCanceling(pDueToReset, pJobState);
        }
    }
  }

  public void schedulerEnd(int pJobState) {
    for (int i = 0; i < compoundItems.size(); ++i) {
        Object j = compoundItems.elementAt(i);
        if (j instanceof SchedulerState) {
            ((SchedulerState)j).schedulerEnd(pJobState);
        }
    }
  }

  // DaqJobStatusInterface methods
  
  /**
   * @see gov.velvetro.controls.daq.acquire.DaqJobStatusInterface#jobBegin(gov.velvetro.controls.daq.acquire.DaqJob)
   */
  public void jobBegin(DaqJob job) {
    // Base state begins before the children, and jobEnd reverses this by ending the children
    // before the base.
    super.jobBegin(job);
    for (int i = 0; i < compoundItems.size(); ++i) {
      Object j = compoundItems.elementAt(i);
      if (j instanceof DaqJobStatusInterface) {
          ((DaqJobStatusInterface)j).jobBegin(job);
      }
    }
  }

  /**
   * @see gov.velvetro.controls.daq.acquire.DaqJobStatusInterface#jobEnd()
   */
  public void jobEnd() {
    for (int i = 0; i < compoundItems.size(); ++i) {
      Object j = compoundItems.elementAt(i);
      if (j instanceof DaqJobStatusInterface) {
          ((DaqJobStatusInterface)j).jobEnd();
      }
    }
    super.jobEnd();
  }

  public String toString() {
      // Child strings are appended directly after the label with no separator between them.
      StringBuffer sb = new StringBuffer();
      Iterator<DaqDataItem> iter = getCompoundDaqItems().iterator();
      DaqDataItem next;
      sb.append("Compound Item:");
      while (iter.hasNext()) {
        next = iter.next();
        sb.append(next.toString());
      }
      return sb.toString();
  }

  public static String reportStatistics() {
      // Counted before the report is built, so the printed count includes this call; only nonzero
      // counters and a set clear time are printed, each on a line of its own.
      ++numReportStatistics;
      StringBuffer sb = new StringBuffer();
      sb.append("\r\nCompoundDaqItem statistics:");

      if (numCompoundDaqItem != 0) {
        sb.append("\r\n\tnumCompoundDaqItem: " + numCompoundDaqItem);
      }
      if (numBuildFermiDataObject != 0) {
        sb.append("\r\n\tnumBuildFermiDataObject: " + numBuildFermiDataObject);
      }
      if (numIncludeBasicControl != 0) {
        sb.append("\r\n\tnumIncludeBasicControl: " + numIncludeBasicControl);
      }
      if (numPushFermiDataIndex != 0) {
        sb.append("\r\n\tnumPushFermiDataIndex: " + numPushFermiDataIndex);
      }
      if (numPushGenericCallbackIndex != 0) {
        sb.append("\r\n\tnumPushGenericCallbackIndex: " + numPushGenericCallbackIndex);
      }
      if (numWhatDaqs != 0) {
        sb.append("\r\n\tnumWhatDaqs: " + numWhatDaqs);
      }
      if (lastClearedStatistics != null) {
        sb.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
      }
      if (numReportStatistics != 0) {
        sb.append("\r\n\tnumReportStatistics: " + numReportStatistics);
      }
      sb.append("\r\n");
      return sb.toString();
  }
  public static void clearStatistics() {
      // numReportStatistics is not zeroed here, so it keeps counting across clears.
      lastClearedStatistics = new Date();
      numCompoundDaqItem = 0;
      numBuildFermiDataObject = 0;
      numIncludeBasicControl = 0;
      numPushFermiDataIndex = 0;
      numPushGenericCallbackIndex = 0;
      numWhatDaqs = 0;
  }
}
