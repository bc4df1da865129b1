package gov.velvetro.controls.applications.boosterMonitor;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.FermiDataDisposition;
import gov.velvetro.controls.daq.datasource.GenericPlotDisposition;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.CompoundSnapItem;
import gov.velvetro.controls.daq.items.SnapRequest;
import gov.velvetro.controls.daq.snap.ClockTrigger;
import gov.velvetro.controls.daq.snap.ReArm;
import gov.velvetro.controls.daq.snap.SnapScope;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Vector;

/**
 * Class ClockEventGroup is the controlling class for each
 * clock event in the system.  It contains a Vector of delay objects.
 * Each of these contains a Vector of individual devices.  These device
 * entries include the statistics and the actions list for the given
 * device. Methods are provided for adding devices, adding data,
 * adding actions and for handling the DAQ side of actually fetching
 * the data for the next job.
 *
 */
public class ClockEventGroup
{
  /** The clock event name associated with this group. */
  private String clockEventName;
  /** A FermiDaq internal Data Source object. */
  private DataSource from;
  /** The last delay index processed-- e.g. for round robin scanning. */
  private int lastDelayIndex;
  /** The Vector of devices and event delays which comprise this group. */
  private Vector<ClockDelayGroup> delayGroups;

  /** The maximum number of devices to retrieve in one DAQ job. */
  private int maxPerJob;

  /** The numeric reduced clock event number associated with this group. */
  private int clockEventNumber;

  /** Set to true if this ClockEventGroup uses the snapshot method. */
  private boolean snapShotFlag;

  /** Reference to the RefCacheStatus display count updater. */
  private RefCacheStatus rcstatus;

  /**
   * Public ClockEventGroup constructor.
   * @param name Beam Synchronous Clock Event name.
   * @param dsource The DataSource (actually used: AcceleratorSource) to use.
   * @param maxpj The maximum number of devices to process in one job.
   * @param sflag Set true if we are using snapshots for this event.
   */
  public ClockEventGroup(String name, DataSource dsource, int maxpj, boolean sflag)
  {
    clockEventName = name;
    // The event number is worked out once from the name. Both the snapshot trigger and the change
    // log use this number, not the name.
    clockEventNumber = ClockEvent.clockEventNameToNumber(clockEventName);
    from = dsource;
    maxPerJob = maxpj;
    System.out.println("Max per job set to "+maxPerJob);
    snapShotFlag = sflag;
    // Starting at -1 makes the first getNextJob call serve delay group 0.
    lastDelayIndex = -1;
    delayGroups = new Vector<ClockDelayGroup>();
    /* The following is set after construction via setRCStatus. */
    rcstatus = null;
  }

  /**
   * A public method to set the RefCacheStatus window for count updates.
   * @param rc A reference to the current RefCacheStatus window reference.
   */
  public void setRCStatus(RefCacheStatus rc)
  {
    // This may stay null. cacheReferenceSet checks for null before counting.
    rcstatus = rc;
  }

  /**
   * Adds an accelerator device to to the Clock Delay group
   * that is in place for this particular clock event
   * @param delay Clock Event Delay (from Timing System).
   * @param deviceName The Accelerator Device Name.
   * @param npoints Number of points-- either used with "ravel" to
   * give array element count, or number of snapshot points.
   * @param ws Window size-- number of points in either averaging
   * window or FIFO size.
   * @param f True if the FIFO method is preferred (versus sliding window).
   * @param aflag Array flag.  Used with ravel data for array properties.
   * @param off Array offset.  Used with raveled data for array properties.
   * @param sflag Set true if we are using snapshots for this device. Should
   * match the flag set at ClockEventGroup construction.
   * @param srate Snapshot rate if we use snapshots for this device.
   *
   * @return False if the snapshot flag does not match this group,
   * otherwise true.
   */
  public boolean addDevice(long delay, String deviceName, int npoints, int ws, boolean f, boolean aflag, int off, 
			   boolean sflag, int srate)
  {
    boolean rvalue = true;
    /* Bail if the snapshot flag does not match the delay group type.*/
    if (sflag != snapShotFlag) {
      return false;
    }

    // Delay groups are matched on exact delay. A device already present under this delay is kept
    // with its first settings, and the inner false is not passed on, so this still returns true.
    for (int i = 0; i < delayGroups.size(); i++) {
      if ( delayGroups.get(i).compareDelay(delay)) {
	delayGroups.get(i).addDevice(deviceName, npoints, ws, f, aflag, off, sflag, srate);
	return rvalue;
      }
    }
    // The first device at a new delay creates its group at the end of the list. The round-robin
    // order therefore follows the order in which delays were first added, and every group holds at
    // least one device.
    delayGroups.add(new ClockDelayGroup(delay));
    int last = delayGroups.size() - 1;
    delayGroups.get(last).addDevice(deviceName, npoints, ws, f, aflag, off, sflag, srate);
    return rvalue;
  }

  /**
   * Shows if the event is the clock event for this group.
   * @param name Beam Synch Clock Event Name (e.g. BEGIX ).
   * @return True if names match.
   */
  public boolean compareName(String name)
  {
    boolean rvalue = false;
    // The event name must match exactly, case included. A null argument throws
    // NullPointerException.
    if (clockEventName.compareTo(name) == 0) {
      rvalue = true;
    }
    return rvalue;
  }
  
  /**
   * Primary method to return the next job configuration for DAQ.
   * The primary DAQ method uses this group's method to get the
   * next DAQ Job.  This would typically be a device with the delay 
   * configuration inside the Job.  Delay groups are visited in
   * round robin order.
   * @return The list of config objects for DAQ, or null if there are
   * no delay groups.  Without snapshots this vector
   * contains the DataSource, the AcceleratorDevicesItem (for devices)
   * and the ClockEvent object (for the delay).  With snapshots the first
   * entry is a Vector of DataSource, ClockTrigger, DataEvent and clock
   * event name, followed by one Vector of device name and SnapScope
   * per device.
   */
  public Vector<Object> getNextJob()
  {
    // Returns null only when no device has been added yet. A snapshot group with devices can still
    // return an empty vector (see below).
    if (delayGroups.size() == 0) {
      return null;
    }
    Vector<Object> nextJob = new Vector<Object>();
    // Round robin over delay groups. The index starts at -1, so the first call serves group 0.
    // With three groups, successive calls serve 0, 1, 2, 0, and so on. Groups are only ever
    // appended, so an index that was valid stays valid.
    lastDelayIndex++;
    if (lastDelayIndex == delayGroups.size()) lastDelayIndex = 0;

    /* Snapshot support. */
    if (snapShotFlag) {
      // Each snapshot entry is a Vector laid out as [device name String, snap rate Integer, point
      // count Integer], as built by AccStatDevice.getSnapDeviceInfo. The reads below depend on
      // that order.
      Vector[] snapInfo = delayGroups.get(lastDelayIndex).getSnapDeviceInfo();
      DataEvent de = new OnceImmediateEvent();
      de.setNotRepetitive();
      long delay = delayGroups.get(lastDelayIndex).getDelay();
      // The delay is narrowed from long to int by way of its decimal string, because ClockTrigger
      // takes an int delay. A delay outside the int range makes Integer parsing throw
      // NumberFormatException, and this runs before the device-count check, so it can throw even
      // when the group returns no devices.
      int dly = (new Integer(new Long(delay).toString())).intValue();
      byte[] cen = new byte[1];
      // The reduced event number is stored in a single byte, because ClockTrigger takes a byte
      // array of events. Event numbers from 128 upward keep their low eight bits, so they appear
      // as negative signed byte values.
      cen[0] = (byte) clockEventNumber;
      // The shared entry (source, trigger, event, name) is added only when at least one device
      // came back. If maxPerJob is zero or negative, the returned vector is empty rather than
      // null, so callers must check its size as well as null.
      if (snapInfo.length > 0) {
	ClockTrigger ct = new ClockTrigger(cen, dly);
	Vector<Object> comv = new Vector<Object>();
	comv.add(from);
	comv.add(ct);
	comv.add(de);
	comv.add(clockEventName);
	nextJob.add(comv);
      }
      for (int i = 0; i < snapInfo.length; i++) {
	Vector info = snapInfo[i];
	String dname = (info.get(0)).toString();
	int rate = ((Integer) info.get(1)).intValue();
	int np = ((Integer) info.get(2)).intValue();
	SnapScope ss = new SnapScope(rate);
	ss.clipNumberPoints(np);
	Vector<Object> v = new Vector<Object>();
	v.add(dname);
	v.add(ss);
	nextJob.add(v);
      }
    }
    else {
      /* Non-snapshot case: an AcceleratorDevicesItem on a clock event. */
      AcceleratorDevicesItem item = delayGroups.get(lastDelayIndex).getAccDevItem();
      long delay = delayGroups.get(lastDelayIndex).getDelay();
      // The ClockEvent carries the event number and this group's delay, and it is marked not
      // repetitive, like the snapshot DataEvent above. getNextJob is called again for each round.
      ClockEvent ce = new  ClockEvent(clockEventNumber, true, delay);
      ce.setNotRepetitive();
      // Callers read this layout by position: 0 is the DataSource, 1 is the
      // AcceleratorDevicesItem, 2 is the ClockEvent. test1 casts exactly these indices.
      nextJob.add(from);
      nextJob.add(item);
      nextJob.add(ce);
    }
    return nextJob;
  }

  /**
   * Add an action to the list for a given accelerator device.
   * This routine uses the compareDelay
   * method in this class and calls the corresponding method
   * in the ClockDelayGroup class.  The latter routine
   * then contains the particular list for this
   * delay and device combination.
   * @param delay Clock Event Delay (from Timing System)
   * @param deviceName The Accelerator Device Name.
   * @param a A reference to the new Accelerator action to be added
   * on this clock cycle.  Should be a derivative of BMAction.
   */
  public void addAction(long delay, String deviceName, BMAction a)
  {
    // The action is stamped with this event name and delay before the lookup. If no group or
    // device matches, the action is not stored anywhere, and the caller is not told.
    a.setClockString(clockEventName, delay);
    for (int i = 0; i < delayGroups.size(); i++) {
      if (delayGroups.get(i).compareDelay(delay)) {
	delayGroups.get(i).addAction(deviceName, a);
	break;
      }
    }
  }

  /**
   * Add data to be be used for signal processing.  Actually
   * runs data one point at a time.
   * @param delay Clock Event Delay (from Timing System).
   * @param deviceName The Accelerator Device Name.
   * @param values The analog values from current instance of this cycle.
   * Note that because the signal processing takes place on an
   * individual point basis, an array of read-backs can be
   * supplied at each method call.
   * @return True if processing is successful.
   */
  public boolean addData(long delay, String deviceName, double[] values)
  {
    boolean rvalue = true;
    for (int i = 0; i < values.length; i++) {
      // The non-short-circuit &= feeds every point even after one returns false. An empty array
      // adds nothing but still reaches the baseline step below.
      rvalue &= addDataForIndex(delay, deviceName, i, values[i]);
    }
    /* Do initial baseline. */
    doInitialBaseline(delay, deviceName);
    return rvalue;
  }

  /**
   * Establishes a baseline after the first few events.
   * @param delay Clock Event Delay (from Timing System)
   * @param deviceName The Accelerator Device Name.
   */
  public void doInitialBaseline(long delay, String deviceName)
  {
    for (int i = 0; i < delayGroups.size(); i++) {
      if (delayGroups.get(i).compareDelay(delay)) {
	delayGroups.get(i).doInitialBaseline(deviceName);
	break;
      }
    }
  }

  /**
   * Add data to be be used for signal processing.  Actually
   * runs data one point at a time.
   * @param delay Clock Event Delay (from Timing System)
   * @param deviceName The Accelerator Device Name.
   * @param idx Index within queried array by this cycle.
   * @param value Event signal value.
   */
  public boolean addDataForIndex(long delay, String deviceName, int idx, double value)
  {
    boolean rvalue = true;
    for (int i = 0; i < delayGroups.size(); i++) {
      if (delayGroups.get(i).compareDelay(delay)) {
	rvalue &= delayGroups.get(i).addDataForIndex(deviceName, idx, value);
	break;
      }
    }
    return rvalue;
  }

  /**
   * Changes the behavior for when the baseline gets
   * reset (i.e. automatically).  Normally the
   * reset threshold is exceeded when the recent
   * average is N*sigma different than
   * the average that was most recently
   * stored as the baseline.  N is a configurable
   * parameter and the default is 1.0. Larger numbers
   * (for example) permit longer periods of
   * drift to be observed-- smaller numbers customize
   * the reset for cases where better components are
   * routinely expected.
   * @param delay Clock Event Delay (from Timing System)
   * @param deviceName The Accelerator Device Name.
   * @param level The new setting for the acceptable offset
   * before the baseline is automatically reset.
   */
  public void setBaselineResetThreshold(long delay, String deviceName, double level)
  {
    for (int i = 0; i < delayGroups.size(); i++) {
      if (delayGroups.get(i).compareDelay(delay)) {
	delayGroups.get(i).setBaselineResetThreshold(deviceName, level);
	break;
      }
    }
  }

  /**
   * Changes the program parameter which defines
   * whether the default analysis testing is to
   * be used or not.
   * @param delay Clock Event Delay (from Timing System)
   * @param deviceName The Accelerator Device Name.
   * @param flag Set false if default analyses are not needed.
   */
  public void setDefaultAnalysisFlag(long delay, String deviceName, boolean flag)
  {
    for (int i = 0; i < delayGroups.size(); i++) {
      if (delayGroups.get(i).compareDelay(delay)) {
	delayGroups.get(i).setDefaultAnalysisFlag(deviceName, flag);
	break;
      }
    }
  }

  /**
   * The method to perfrom intrinsic and user analyses
   * @param delay Clock Event Delay (from Timing System)
   * @param deviceName The Accelerator Device Name.
   * @param timestamp Can be taken from the DAQ packet for time correlation of events.
   * @return True if successful.
   */
  public boolean doAnalysis(long delay, String deviceName, Date timestamp)
  {
    boolean rvalue = true;
    for (int i = 0; i < delayGroups.size(); i++) {
      if (delayGroups.get(i).compareDelay(delay)) {
	rvalue &= delayGroups.get(i).doAnalysis(deviceName, timestamp);
	break;
      }
    }
    return rvalue;
  }
    
  /**
   * Queries the internal statistics to determine if
   * the baseline is set yet. Note that depending 
   * upon the window size or FIFO size, this
   * may happen in a short or huge number of
   * events in the FIFO method.
   * @param delay Clock Event Delay (from Timing System)
   * @param deviceName The Accelerator Device Name.
   * @return True if the baseline has been determined.
   */
  public boolean isBaselineSet(long delay, String deviceName)
  {
    boolean rvalue = false;
    for (int i = 0; i < delayGroups.size(); i++) {
      if (delayGroups.get(i).compareDelay(delay)) {
	rvalue =  delayGroups.get(i).isBaselineSet(deviceName);
	break;
      } 
    }
    return rvalue;
  }

  /**
   * Gets the internal counter for the number of times
   * that the baseline values have been reset.  The
   * sum of all signals and elements in the
   * event windows is used.
   * @param delay Clock Event Delay (from Timing System)
   * @param deviceName The Accelerator Device Name.
   * @return The number of times a baseline has been reset
   * for the given accelerator device.
   */
  public int getNumberResets(long delay, String deviceName)
  {
    int rvalue = 0;
    for (int i = 0; i < delayGroups.size(); i++) {
      if (delayGroups.get(i).compareDelay(delay)) {
	rvalue =  delayGroups.get(i).getNumberResets(deviceName);
	break;
      }
    }
    return rvalue;
  }

  /**
   * Gets the internal counter for the number of times
   * that the baseline values have been reset.
   * This one collects the individual resets for
   * a given window or FIFO element.
   * @param delay Clock Event Delay (from Timing System)
   * @param deviceName The Accelerator Device Name.
   * @param idx Index or element in the averaging window
   * for this value.  FIFO processing treats the array
   * as having one element.
   * @return The number of times a baseline has been reset
   * for the given accelerator device.
   */
  public int getNumberResets(long delay, String deviceName, int idx)
  {
    int rvalue = 0;
    for (int i = 0; i < delayGroups.size(); i++) {
      if (delayGroups.get(i).compareDelay(delay)) {
	rvalue =  delayGroups.get(i).getNumberResets(deviceName, idx);
	break;
      }
    }
    return rvalue;
  }

  /**
   * Gets the number of events which have been used for the baseline
   * @param delay Clock Event Delay (from Timing System)
   * @param deviceName The Accelerator Device Name.
   * @param idx Index or element in the averaging window
   * for this value.  FIFO processing treats the array
   * as having one element.
   * @return The Event count Used for the baseline
   * for the given accelerator device.
   */
  public int getBaseNumber(long delay, String deviceName, int idx)
  {
    int rvalue = 0;
    for (int i = 0; i < delayGroups.size(); i++) {
      if (delayGroups.get(i).compareDelay(delay)) {
	rvalue =  delayGroups.get(i).getBaseNumber(deviceName, idx);
	break;
      }
    }
    return rvalue;
  }

  /**
   * Gets the number of events which have been used to get the current 
   * statistics and is non-zero only when the baseline has been set. 
   * NOTE that this would represent
   * the windows size at the first baseline reset.    Users are encouraged to
   * do their own counting of events for plot purposes.
   * This method exists to help debug problems if needed.
   * @param delay Clock Event Delay (from Timing System)
   * @param deviceName The Accelerator Device Name.
   * @param idx Index or element in the averaging window
   * for this value.  FIFO processing treats the array
   * as having one element.
   * @return Number of events used in the recent history average.
   */
  public int getCurrentNumber(long delay, String deviceName, int idx)
  {
    int rvalue = 0;
    for (int i = 0; i < delayGroups.size(); i++) {
      if (delayGroups.get(i).compareDelay(delay)) {
	rvalue =  delayGroups.get(i).getCurrentNumber(deviceName, idx);
	break;
      }
    }
    return rvalue;
  }

  /**
   * Gets the baseline average.  The average associated
   * with the most recent update.
   * @param delay Clock Event Delay (from Timing System)
   * @param deviceName The Accelerator Device Name.
   * @param idx Index or element in the averaging window
   * for this value.  FIFO processing treats the array
   * as having one element.
   * @return The baseline average.
   */
  public double getBaseAverage(long delay, String deviceName, int idx)
  {
    double rvalue = 0.0;
    for (int i = 0; i < delayGroups.size(); i++) {
      if (delayGroups.get(i).compareDelay(delay)) {
	rvalue =  delayGroups.get(i).getBaseAverage(deviceName, idx);
	break;
      }
    }
    return rvalue;
  }
  
  /**
   * Returns the baseline averages corresponding to all of
   * the array elements visible for this device.
   * @param delay Clock Event Delay (from Timing System)
   * @param deviceName The Accelerator Device Name.
   * @return An array with the averages for the entire
   * retrieved device data set.
   */
  public double[] getAllBaseAverage(long delay, String deviceName)
  {
    // An unknown delay or device gives an empty array, not null. The reference variants can still
    // give null once a device is found but has no reference loaded.
    double[] rvalue = {};
    for (int i = 0; i < delayGroups.size(); i++) {
      if (delayGroups.get(i).compareDelay(delay)) {
	rvalue =  delayGroups.get(i).getAllBaseAverage(deviceName);
	break;
      }
    }
    return rvalue;
  }  
  
  /**
   * Returns the reference averages corresponding to all of
   * the array elements visible for this device.
   * @param delay Clock Event Delay (from Timing System)
   * @param deviceName The Accelerator Device Name.
   * @return An array with the averages for the entire
   * retrieved device data set.
   */
  public double[] getAllReferenceAverage(long delay, String deviceName)
  {
    double[] rvalue = {};
    for (int i = 0; i < delayGroups.size(); i++) {
      if (delayGroups.get(i).compareDelay(delay)) {
	rvalue =  delayGroups.get(i).getAllReferenceAverage(deviceName);
	break;
      }
    }
    return rvalue;
  }

  /**
   * Retrieves the most recent average.  When a baseline reset occurs,
   * the average is computed over the full window.
   * @param delay Clock Event Delay (from Timing System)
   * @param deviceName The Accelerator Device Name.
   * @param idx Index or element in the averaging window
   * for this value.  FIFO processing treats the array
   * as having one element.
   * @return The most recent average.
   */
  public double getCurrentAverage(long delay, String deviceName, int idx)
  {
    double rvalue = 0.0;
    for (int i = 0; i < delayGroups.size(); i++) {
      if (delayGroups.get(i).compareDelay(delay)) {
	rvalue =  delayGroups.get(i).getCurrentAverage(deviceName, idx);
	break;
      }
    }
    return rvalue;
  }
    
  /**
   * Returns the current averages corresponding to all of
   * the array elements visible for this device.
   * @param delay Clock Event Delay (from Timing System)
   * @param deviceName The Accelerator Device Name.
   * @return An array with the averages for the entire
   * retrieved device data set.
   */
  public double[] getAllCurrentAverage(long delay, String deviceName)
  {
    double[] rvalue = {};
    for (int i = 0; i < delayGroups.size(); i++) {
      if (delayGroups.get(i).compareDelay(delay)) {
	rvalue =  delayGroups.get(i).getAllCurrentAverage(deviceName);
	break;
      }
    }
    return rvalue;
  }  

  /**
   * Retrieve the baseline standard deviation.
   * @param delay Clock Event Delay (from Timing System)
   * @param deviceName The Accelerator Device Name.
   * @param idx Index or element in the averaging window
   * for this value.  FIFO processing treats the array
   * as having one element.
   * @return The standard deviation
   */
  public double getBaseStdDev(long delay, String deviceName, int idx)
  {
    double rvalue = 0.0;
    for (int i = 0; i < delayGroups.size(); i++) {
      if (delayGroups.get(i).compareDelay(delay)) {
	rvalue =  delayGroups.get(i).getBaseStdDev(deviceName, idx);
	break;
      }
    }
    return rvalue;
  }

  /**
   * Retrieve the baseline standard deviation of the standard deviation.
   * @param delay Clock Event Delay (from Timing System)
   * @param deviceName The Accelerator Device Name.
   * @param idx Index or element in the averaging window
   * for this value.  FIFO processing treats the array
   * as having one element.
   * @return The standard deviation of standard deviations. 
   */
  public double getBaseStdDevOfStdDev(long delay, String deviceName, int idx)
  {
    double rvalue = 0.0;
    for (int i = 0; i < delayGroups.size(); i++) {
      if (delayGroups.get(i).compareDelay(delay)) {
	rvalue =  delayGroups.get(i).getBaseStdDevOfStdDev(deviceName, idx);
	break;
      }
    }
    return rvalue;
  }

  /**
   * Returns the baseline standard deviations corresponding to all of
   * the array elements visible for this device.
   * @param delay Clock Event Delay (from Timing System)
   * @param deviceName The Accelerator Device Name.
   * @return An array with the standard deviations for the entire
   * retrieved device data set.
   */
  public double[] getAllBaseStdDev(long delay, String deviceName)
  {
    double[] rvalue = {};
    for (int i = 0; i < delayGroups.size(); i++) {
      if (delayGroups.get(i).compareDelay(delay)) {
	rvalue =  delayGroups.get(i).getAllBaseStdDev(deviceName);
	break;
      }
    }
    return rvalue;
  } 
  
  /**
   * Returns the baseline standard deviation of the standard deviation
   * corresponding to all of the array elements visible for this device.
   * @param delay Clock Event Delay (from Timing System)
   * @param deviceName The Accelerator Device Name.
   * @return An array with the standard deviation of the standard deviation
   * for the entire
   * retrieved device data set.
   */
  public double[] getAllBaseStdDevOfStdDev(long delay, String deviceName)
  {
    double[] rvalue = {};
    for (int i = 0; i < delayGroups.size(); i++) {
      if (delayGroups.get(i).compareDelay(delay)) {
	rvalue =  delayGroups.get(i).getAllBaseStdDevOfStdDev(deviceName);
	break;
      }
    }
    return rvalue;
  } 

  /**
   * Returns the reference standard deviations corresponding to all of
   * the array elements visible for this device.
   * @param delay Clock Event Delay (from Timing System)
   * @param deviceName The Accelerator Device Name.
   * @return An array with the standard deviations for the entire
   * retrieved device data set.
   */
  public double[] getAllReferenceStdDev(long delay, String deviceName)
  {
    double[] rvalue = {};
    for (int i = 0; i < delayGroups.size(); i++) {
      if (delayGroups.get(i).compareDelay(delay)) {
	rvalue =  delayGroups.get(i).getAllReferenceStdDev(deviceName);
	break;
      }
    }
    return rvalue;
  } 
  
  /**
   * Returns the reference standard deviation of the standard deviation
   * corresponding to all of the array elements visible for this device.
   * @param delay Clock Event Delay (from Timing System)
   * @param deviceName The Accelerator Device Name.
   * @return An array with the standard deviation of the standard deviation
   * for the entire
   * retrieved device data set.
   */
  public double[] getAllReferenceStdDevOfStdDev(long delay, String deviceName)
  {
    double[] rvalue = {};
    for (int i = 0; i < delayGroups.size(); i++) {
      if (delayGroups.get(i).compareDelay(delay)) {
	rvalue =  delayGroups.get(i).getAllReferenceStdDevOfStdDev(deviceName);
	break;
      }
    }
    return rvalue;
  } 
  
  /**
   * Retrieve the recent standard deviation.
   * @param delay Clock Event Delay (from Timing System)
   * @param deviceName The Accelerator Device Name.
   * @param idx Index or element in the averaging window
   * for this value.  FIFO processing treats the array
   * as having one element.
   * @return The standard deviation
   */
  public double getCurrentStdDev(long delay, String deviceName, int idx)
  {
    double rvalue = 0.0;
    for (int i = 0; i < delayGroups.size(); i++) {
      if (delayGroups.get(i).compareDelay(delay)) {
	rvalue =  delayGroups.get(i).getCurrentStdDev(deviceName, idx);
	break;
      }
    }
    return rvalue;
  }  
 /**
   * Retrieve the recent standard deviation of standard deviation.
   * @param delay Clock Event Delay (from Timing System)
   * @param deviceName The Accelerator Device Name.
  * @param idx Index or element in the averaging window
  * for this value.  FIFO processing treats the array
  * as having one element.
   * @return The standard deviation
   */

  public double getCurrentStdDevOfStdDev(long delay, String deviceName, int idx)
  {
    double rvalue = 0.0;
    for (int i = 0; i < delayGroups.size(); i++) {
      if (delayGroups.get(i).compareDelay(delay)) {
	rvalue =  delayGroups.get(i).getCurrentStdDevOfStdDev(deviceName, idx);
	break;
      }
    }
    return rvalue;
  }
    
  /**
   * Returns the recent standard deviations corresponding to all of
   * the array elements visible for this device.
   * @param delay Clock Event Delay (from Timing System)
   * @param deviceName The Accelerator Device Name.
   * @return An array with the standard deviations for the entire
   * retrieved device data set.
   */
  public double[] getAllCurrentStdDev(long delay, String deviceName)
  {
    double[] rvalue = {};
    for (int i = 0; i < delayGroups.size(); i++) {
      if (delayGroups.get(i).compareDelay(delay)) {
	rvalue =  delayGroups.get(i).getAllCurrentStdDev(deviceName);
	break;
      }
    }
    return rvalue;
  }  

  /**
   * Returns the current standard deviation of the standard deviation
   * corresponding to all of the array elements visible for this device.
   * @param delay Clock Event Delay (from Timing System)
   * @param deviceName The Accelerator Device Name.
   * @return An array with the standard deviation of the standard deviation
   * for the entire
   * retrieved device data set.
   */
  public double[] getAllCurrentStdDevOfStdDev(long delay, String deviceName)
  {
    double[] rvalue = {};
    for (int i = 0; i < delayGroups.size(); i++) {
      if (delayGroups.get(i).compareDelay(delay)) {
	rvalue =  delayGroups.get(i).getAllCurrentStdDevOfStdDev(deviceName);
	break;
      }
    }
    return rvalue;
  } 

  /**
   * Package visibility method.  Stores current baseline statistics in
   * the reference cache database.
   * @param uname A user-identification string for the cache studies.
   * @return True if successful.
   */
  boolean cacheReferenceSets(String uname)
  {
    boolean rvalue = true;
    for (int i = 0; i < delayGroups.size(); i++) {
      // Every delay group is tried even after a failure. The result is false if any device failed,
      // and the devices that succeeded stay written.
      rvalue &= delayGroups.get(i).cacheReferenceSets(uname);
    }
    return rvalue;
  }

  /**
   * Package visibility method.  Reads statistics from
   * the cache database and sets the program's reference.
   * @param uname A user-identification string for the cache studies.
   * @return True if successful.
   */
  boolean loadReferenceSets(String uname)
  {
    boolean rvalue = true;
    for (int i = 0; i < delayGroups.size(); i++) {
      // As with caching, every group is tried, and the result is true only if all devices loaded.
      rvalue &= delayGroups.get(i).loadReferenceSets(uname);
    }
    return rvalue;
  }


  /**
   * Class ClockDelayGroup contains a delay and a Vector of individual
   * devices that are all associated with this same delay.
   *
   */
  class ClockDelayGroup
  {
    /** The Clock Event delay from the Timing System. */
    private long clockEventDelay;
    /** The last index value for a device which was processed. */
    private int lastDeviceIndex;
    /** The Vector of the devices for this Clock Event Delay. */
    private Vector<AccStatDevice> deviceList;

    /**
     * Package constructor for the class.
     * @param delay The timing system delay.
     * Devices with the same delay are merged.
     */
    ClockDelayGroup(long delay)
    {
      clockEventDelay = delay;
      deviceList = new Vector<AccStatDevice>();
      // Starting at -1 makes the first job begin with device 0.
      lastDeviceIndex = -1;
    }

    /**
     * Package method to add a device to the list for this clockDelayGroup.
     * @param deviceName The Accelerator Device Name.
     * @param npoints Number of data points for this device.
     * @param ws The window size.
     * @param f The FIFO flag. True if FIFO is preferred over sliding window.
     * @param aflag Array flag for ravel property.
     * @param off Offset to pick desired point for ravel method.
     * @param sflag Set true if we are using snapshots for this device
     * and event.
     * @param srate Snapshot rate for this device if we use snapshots.
     * @return True if added, false if the device is already in the list.
     */
    public boolean addDevice(String deviceName, int npoints, int ws, boolean f, boolean aflag, int off,
			     boolean sflag, int srate)
    {
      boolean rvalue = false;
      for (int i = 0; i < deviceList.size(); i++) {
	// The name is matched exactly, case included. A repeated name keeps the existing entry and its
	// statistics unchanged.
	if (deviceList.get(i).compareName(deviceName)) {
	  return rvalue;
	}
      }
      deviceList.add(new AccStatDevice(deviceName, npoints, ws, f, aflag, off, sflag, srate));
      rvalue = true;
      return rvalue;
    }
    
    /**
     * Package method to compare the delay associated with this
     * object to an other one.
     * @param delay The delay value to compare.
     * @return True if the delays match.
     */
    public boolean compareDelay(long delay)
    {
      boolean rvalue = false;
      if (clockEventDelay == delay) {
	rvalue = true;
      }
      return rvalue;
    }

    /**
     * Obtains the list of devices for DAQ only.
     * @return The next round of devices to process, at most
     * maxPerJob of them taken in round robin order.
     */
    public AcceleratorDevicesItem getAccDevItem()
    {
      AcceleratorDevicesItem item = new AcceleratorDevicesItem();
      // m is the smaller of maxPerJob and the device count. For example, a cap of 2 with 3 devices
      // gives 2, and a cap of 2 with 1 device gives 1.
      int m = maxPerJob;
      if (deviceList.size() < maxPerJob) m = deviceList.size();
      for (int i = 0; i < m; i++) {
	// The device cursor persists between calls, so a job continues where the last one stopped and
	// wraps at the end. Example with three devices and maxPerJob 2: the first job takes devices 0
	// and 1, the second takes 2 and 0, the third takes 1 and 2. Since m never exceeds the list
	// size, one job never repeats a device.
	lastDeviceIndex++;
	if (lastDeviceIndex == deviceList.size()) lastDeviceIndex = 0;
	item.addDevice(deviceList.get(lastDeviceIndex).getAccDev());
      }
      return item;
    }

    /**
     * Obtains the list of devices (and their snapshot rates and
     * snapshot sizes) for DAQ only.  Note that this is really
     * just the info necessary to build the SnapScope from
     * within the DaqJob class.
     * @return The next round of devices to process.
     */
    public Vector[] getSnapDeviceInfo()
    {
      // Uses the same lastDeviceIndex cursor and the same maxPerJob cap as getAccDevItem. The
      // array length is min(maxPerJob, device count), and it is zero when maxPerJob is zero or
      // negative.
      int m = maxPerJob;
      if (deviceList.size() < maxPerJob) m = deviceList.size();
      Vector[] item = new Vector[m];
      for (int i = 0; i < m; i++) {
	lastDeviceIndex++;
	if (lastDeviceIndex == deviceList.size()) lastDeviceIndex = 0;
	item[i] = deviceList.get(lastDeviceIndex).getSnapDeviceInfo();
      }
      return item;
    }

    /**
     * Add an action to the list for a given accelerator device.
     * This routine walks the devices list for the given delay group
     * to locate the device of interest.  The corresponding device
     * is then asked to add the supplied action.
     * @param deviceName The Accelerator Device Name.
     * @param a A reference to the new Accelerator action.
     */
    public void addAction(String deviceName, BMAction a)
    {
      for (int i = 0; i < deviceList.size(); i++) {
	if (deviceList.get(i).compareName(deviceName)) {
	  deviceList.get(i).addAction(a);
	  break;
	}
      }
    }

    /**
     * Establishes the initial baseline for the named device.
     * @param deviceName The Accelerator Device Name.
     */
    public void doInitialBaseline(String deviceName)
    {
      for (int i = 0; i < deviceList.size(); i++) {
	if (deviceList.get(i).compareName(deviceName)) {
	  deviceList.get(i).doInitialBaseline();
	  break;
	}
      }
    }

    /**
     * Add data to be be used for signal processing.  Actually
     * runs data one point at a time.
     * @param deviceName The Accelerator Device Name.
     * @param idx Index within queried array by this cycle.
     * @param value Event signal value.
     */
    public boolean addDataForIndex(String deviceName, int idx, double value)
    {
      boolean rvalue = false;
      for (int i = 0; i < deviceList.size(); i++) {
	if (deviceList.get(i).compareName(deviceName)) {
	  rvalue = deviceList.get(i).addDataForIndex(idx, value);
	  break;
	}
      }
      return rvalue;
    }

    /**
     * Package method to set the acceptable offset for an
     * automatic baseline reset.
     * @param deviceName The Accelerator Device Name.
     * @param level Offset in sigma allowed for signal before automatic
     * reset of signal baseline.
     */
    public void setBaselineResetThreshold(String deviceName, double level)
    {
      for (int i = 0; i < deviceList.size(); i++) {
	if (deviceList.get(i).compareName(deviceName)) {
	  deviceList.get(i).setBaselineResetThreshold(level);
	  break;
	}
      }
    }

    /**
     * Package method to set the default analysis flag
     * for a given accelerator device.
     * This routine walks the devices list for the given delay group
     * to locate the device of interest.  The corresponding device
     * is then asked to set the supplied flag. The flag will be 
     * set false if the default analysis does not need to be done
     * for the user's analysis.
     * @param deviceName The Accelerator Device Name.
     * @param flag Standard Java boolean-- set to false to bypass
     * default analysis.
     */
    public void setDefaultAnalysisFlag(String deviceName, boolean flag)
    {
      for (int i = 0; i < deviceList.size(); i++) {
	if (deviceList.get(i).compareName(deviceName)) {
	  deviceList.get(i).setDefaultAnalysisFlag(flag);
	  break;
	}
      }
    }

    /**
     * Package method to initiate the checking
     * of the newest statistics in comparison to the
     * accelerator devices baseline.
     * If necessary, automatic resets are performed as well.
     * @param deviceName The Accelerator Device Name.
     * @param timestamp The Java Date object for this update.
     * @return True if successful.
     */
    public boolean doAnalysis(String deviceName, Date timestamp)
    {
      boolean rvalue = true;
      for (int i = 0; i < deviceList.size(); i++) {
	if (deviceList.get(i).compareName(deviceName)) {
	  rvalue &= deviceList.get(i).doAnalysis(timestamp);
	  break;
	}
      }
      return rvalue;
    }

    /**
     * Package method to return the Clock Event
     * Delay (relative to Clock Event) for this
     * event.
     * @return The Clock Event delay.
     */
    public long getDelay()
    {
      return clockEventDelay;
    }

    /**
     * Queries the internal statistics to determine if
     * the baseline is set yet. Note that depending 
     * upon the window size or FIFO size, this
     * may happen in a short or huge number of
     * events in the FIFO method.
     * @param deviceName The Accelerator Device Name.
     * @return True if the baseline has been determined
     * for the given accelerator device.
     */
    public boolean isBaselineSet(String deviceName)
    {
      boolean rvalue = false;
      for (int i = 0; i < deviceList.size(); i++) {
	if (deviceList.get(i).compareName(deviceName)) {
	  rvalue = deviceList.get(i).isBaselineSet();
	  break;
	}
      }
      return rvalue;
    }

    /**
     * Gets the internal counter for the number of times
     * that the baseline values have been reset.  The
     * sum of all signals and elements in the
     * event windows is used.
     * @param deviceName The Accelerator Device Name.
     * @return The number of times a baseline has been reset
     * for the given accelerator device.
     */
    public int getNumberResets(String deviceName)
    {
      int rvalue = 0;
      for (int i = 0; i < deviceList.size(); i++) {
	if (deviceList.get(i).compareName(deviceName)) {
	  rvalue = deviceList.get(i).getNumberResets();
	  break;
	}
      }
      return rvalue;
    }

    /**
     * Gets the internal counter for the number of times
     * that the baseline values have been reset.
     * This one collects the individual resets for
     * a given window or FIFO element.
     * @param deviceName The Accelerator Device Name.
     * @param idx Index or element in the averaging window
     * for this value.  FIFO processing treats the array
     * as having one element.
     * @return The number of times a baseline has been reset
     * for the given accelerator device.
     */
    public int getNumberResets(String deviceName, int idx)
    {
      int rvalue = 0;
      for (int i = 0; i < deviceList.size(); i++) {
	if (deviceList.get(i).compareName(deviceName)) {
	  rvalue = deviceList.get(i).getNumberResets(idx);
	  break;
	}
      }
      return rvalue;
    }

    /**
     * Gets the number of events which have been used for the baseline
     * @param deviceName The Accelerator Device Name.
     * @param idx Index or element in the averaging window
     * for this value.  FIFO processing treats the array
     * as having one element.
     * @return The Event count Used for the baseline
     * for the given accelerator device.
     */
    public int getBaseNumber(String deviceName, int idx)
    {
      int rvalue = 0;
      for (int i = 0; i < deviceList.size(); i++) {
	if (deviceList.get(i).compareName(deviceName)) {
	  rvalue = deviceList.get(i).getBaseNumber(idx);
	  break;
	}
      }
      return rvalue;
    }

    /**
     * Gets the number of events which have been used to get the 
     * current statistics and is non
     * zero only when the baseline has been set. 
     * @param deviceName The Accelerator Device Name.
     * @param idx Index or element in the averaging window
     * for this value.  FIFO processing treats the array
     * as having one element.
     * @return Number of events used in the recent history average.
     */
    public int getCurrentNumber(String deviceName, int idx)
    {
      int rvalue = 0;
      for (int i = 0; i < deviceList.size(); i++) {
	if (deviceList.get(i).compareName(deviceName)) {
	  rvalue = deviceList.get(i).getCurrentNumber(idx);
	  break;
	}
      }
      return rvalue;
    }

    /**
     * Gets the baseline average.  The average associated
     * with the most recent update.
     * @param deviceName The Accelerator Device Name.
     * @param idx Index or element in the averaging window
     * for this value.  FIFO processing treats the array
     * as having one element.
     * @return The baseline average.
     */
    public double getBaseAverage(String deviceName, int idx)
    {
      double rvalue = 0.0;
      for (int i = 0; i < deviceList.size(); i++) {
	if (deviceList.get(i).compareName(deviceName)) {
	  rvalue = deviceList.get(i).getBaseAverage(idx);
	  break;
	}
      }
      return rvalue;
    }

    /**
     * Returns the baseline averages corresponding to all of
     * the array elements visible for this device.
     * @param deviceName The Accelerator Device Name.
     * @return An array with the averages for the entire
     * retrieved device data set.
     */
    public double[] getAllBaseAverage(String deviceName)
    {
      double[] rvalue = {};
      for (int i = 0; i < deviceList.size(); i++) {
	if (deviceList.get(i).compareName(deviceName)) {
	  rvalue = deviceList.get(i).getAllBaseAverage();
	  break;
	}
      }
      return rvalue;
    }

    /**
     * Returns the reference averages corresponding to all of
     * the array elements visible for this device.
     * @param deviceName The Accelerator Device Name.
     * @return An array with the averages for the entire
     * retrieved device data set.
     */
    public double[] getAllReferenceAverage(String deviceName)
    {
      double[] rvalue = {};
      for (int i = 0; i < deviceList.size(); i++) {
	if (deviceList.get(i).compareName(deviceName)) {
	  rvalue = deviceList.get(i).getAllReferenceAverage();
	  break;
	}
      }
      return rvalue;
    }

    /**
     * Retrieves the most recent average.  When a baseline reset occurs,
     * the average is computed over the full window.
     * @param deviceName The Accelerator Device Name.
     * @param idx Index or element in the averaging window
     * for this value.  FIFO processing treats the array
     * as having one element.
     * @return The most recent average.
     */
    public double getCurrentAverage(String deviceName, int idx)
    {
      double rvalue = 0.0;
      for (int i = 0; i < deviceList.size(); i++) {
	if (deviceList.get(i).compareName(deviceName)) {
	  rvalue = deviceList.get(i).getCurrentAverage(idx);
	  break;
	}
      }
      return rvalue;
    }
    
    /**
     * Returns the current averages corresponding to all of
     * the array elements visible for this device.
     * @param deviceName The Accelerator Device Name.
     * @return An array with the averages for the entire
     * retrieved device data set.
     */
    public double[] getAllCurrentAverage(String deviceName)
    {
      double[] rvalue = {};
      for (int i = 0; i < deviceList.size(); i++) {
	if (deviceList.get(i).compareName(deviceName)) {
	  rvalue = deviceList.get(i).getAllCurrentAverage();
	  break;
	}
      }
      return rvalue;
    }

    /**
     * Retrieve the baseline standard deviation.
     * @param deviceName The Accelerator Device Name.
     * @param idx Index or element in the averaging window
     * for this value.  FIFO processing treats the array
     * as having one element.
     * @return The standard deviation.
     */
    public double getBaseStdDev(String deviceName, int idx)
    {
      double rvalue = 0.0;
      for (int i = 0; i < deviceList.size(); i++) {
	if (deviceList.get(i).compareName(deviceName)) {
	  rvalue = deviceList.get(i).getBaseStdDev(idx);
	  break;
	}
      }
      return rvalue;
    }

    /**
     * Retrieve the baseline standard deviation of the standard deviation.
     * @param deviceName The Accelerator Device Name.
     * @param idx Index or element in the averaging window
     * for this value.  FIFO processing treats the array
     * as having one element.
     * @return The standard deviation of the standard deviations.
     */
    public double getBaseStdDevOfStdDev(String deviceName, int idx)
    {
      double rvalue = 0.0;
      for (int i = 0; i < deviceList.size(); i++) {
	if (deviceList.get(i).compareName(deviceName)) {
	  rvalue = deviceList.get(i).getBaseStdDevOfStdDev(idx);
	  break;
	}
      }
      return rvalue;
    }


    /**
     * Returns the baseline standard deviations corresponding to all of
     * the array elements visible for this device.
     * @param deviceName The Accelerator Device Name.
     * @return An array with the standard deviations for the entire
     * retrieved device data set.
     */
    public double[] getAllBaseStdDev(String deviceName)
    {
      double[] rvalue = {};
      for (int i = 0; i < deviceList.size(); i++) {
	if (deviceList.get(i).compareName(deviceName)) {
	  rvalue = deviceList.get(i).getAllBaseStdDev();
	  break;
	}
      }
      return rvalue;
    } 
    /**
     * Returns the baseline standard deviation of the standard deviation
     * corresponding to all of the array elements visible for this device.
     * @param deviceName The Accelerator Device Name.
     * @return An array with the standard deviation of the standard deviation
     * for the entire
     * retrieved device data set.
     */
    public double[] getAllBaseStdDevOfStdDev(String deviceName)
    {
      double[] rvalue = {};
      for (int i = 0; i < deviceList.size(); i++) {
	if (deviceList.get(i).compareName(deviceName)) {
	  rvalue = deviceList.get(i).getAllBaseStdDevOfStdDev();
	  break;
	}
      }
      return rvalue;
    } 

    /**
     * Returns the reference standard deviations corresponding to all of
     * the array elements visible for this device.
     * @param deviceName The Accelerator Device Name.
     * @return An array with the standard deviations for the entire
     * retrieved device data set.
     */
    public double[] getAllReferenceStdDev(String deviceName)
    {
      double[] rvalue = {};
      for (int i = 0; i < deviceList.size(); i++) {
	if (deviceList.get(i).compareName(deviceName)) {
	  rvalue = deviceList.get(i).getAllReferenceStdDev();
	  break;
	}
      }
      return rvalue;
    } 
    
    /**
     * Returns the reference standard deviation of the standard deviation
     * corresponding to all of the array elements visible for this device.
     * @param deviceName The Accelerator Device Name.
     * @return An array with the standard deviation of the standard deviation
     * for the entire
     * retrieved device data set.
     */
    public double[] getAllReferenceStdDevOfStdDev(String deviceName)
    {
      double[] rvalue = {};
      for (int i = 0; i < deviceList.size(); i++) {
	if (deviceList.get(i).compareName(deviceName)) {
	  rvalue = deviceList.get(i).getAllReferenceStdDevOfStdDev();
	  break;
	}
      }
      return rvalue;
    } 

    /**
     * Retrieve the current standard deviation.
     * @param deviceName The Accelerator Device Name.
     * @param idx Index or element in the averaging window
     * for this value.  FIFO processing treats the array
     * as having one element.
     * @return The standard deviation.
     */
    public double getCurrentStdDev(String deviceName, int idx)
    {
      double rvalue = 0.0;
      for (int i = 0; i < deviceList.size(); i++) {
	if (deviceList.get(i).compareName(deviceName)) {
	  rvalue = deviceList.get(i).getCurrentStdDev(idx);
	  break;
	}
      }
      return rvalue;
    }

    /**
     * Retrieve the current std dev of std dev
     * @param deviceName The Accelerator Device Name.
     * @param idx Index or element in the averaging window
     * for this value.  FIFO processing treats the array
     * as having one element.
     * @return The std dev of std dev.
     */
    public double getCurrentStdDevOfStdDev(String deviceName, int idx)
    {
      double rvalue = 0.0;
      for (int i = 0; i < deviceList.size(); i++) {
	if (deviceList.get(i).compareName(deviceName)) {
	  rvalue = deviceList.get(i).getCurrentStdDevOfStdDev(idx);
	  break;
	}
      }
      return rvalue;
    }

 
    /**
     * Returns the current standard deviations corresponding to all of
     * the array elements visible for this device.
     * @param deviceName The Accelerator Device Name.
     * @return An array with the standard deviations for the entire
     * retrieved device data set.
     */
    public double[] getAllCurrentStdDev(String deviceName)
    {
      double[] rvalue = {};
      for (int i = 0; i < deviceList.size(); i++) {
	if (deviceList.get(i).compareName(deviceName)) {
	  rvalue = deviceList.get(i).getAllCurrentStdDev();
	  break;
	}
      }
      return rvalue;
    } 

    /**
     * Returns the current std dev of std dev
     * corresponding to all of the array elements visible for this device.
     * @param deviceName The Accelerator Device Name.
     * @return An array with the std dev of std dev
     * for the entire retrieved device data set.
     */
    public double[] getAllCurrentStdDevOfStdDev(String deviceName)
    {
      double[] rvalue = {};
      for (int i = 0; i < deviceList.size(); i++) {
	if (deviceList.get(i).compareName(deviceName)) {
	  rvalue = deviceList.get(i).getAllCurrentStdDevOfStdDev();
	  break;
	}
      }
      return rvalue;
    } 

    /**
     * Package method to shift current baseline statistics to the
     * imported cache.
     * @param uname A user-identification string.
     * @return True if successful.
     */
    boolean cacheReferenceSets(String uname)
    {
      boolean rvalue = true;
      // Each device is written and reloaded on its own. A failure in one device does not stop the
      // rest.
      for (int i = 0; i < deviceList.size(); i++) {
	rvalue &= deviceList.get(i).cacheReferenceSet(uname);
      }
      return rvalue;
    }

    /**
     * Package method to set statistics using
     * values from some earlier cached point.
     * @param uname A user-identification string for the cache studies.
     * @return True if successful.
     */
    boolean loadReferenceSets(String uname)
    {
      boolean rvalue = true;
      for (int i = 0; i < deviceList.size(); i++) {
	rvalue &= deviceList.get(i).loadReferenceSet(uname);
      }
      return rvalue;
    }



    
    /**
     * Inner class used within ClockDelayGroup to keep track of
     * the device name, the statistics, the window size as well
     * as the actions list for this accelerator device.
     */
    class AccStatDevice
    {
      /** Accelerator device name.  e.g. B:VA41 */
      private String deviceName;
      /** The number of points in this array element. */
      private int numberPoints;
      /** Window size for sliding window, or FIFO size for FIFO. */
      private int windowSize;
      /** True if the FIFO method is preferred over sliding window average. */
      private boolean fifo;
      /** If data is array, this shows that properties were given. */
      private boolean arrayFlag;
      /** Device array data offset (skipped) with raveled device. */
      private int offset;
      /** The internal objects which accumulates signal data. */
      private DeviceStat statistics;
      /** The actions list for this device. */
      private BMActionList actions;
      /** Package private flag to bypass the default analyses if needed. */
      private boolean defaultAnalysisFlag;
      /** The procedure resets the baseline when the
	  signal moves by some number of sigma.  This number is 
      set here. */
      private double baselineSigmaReset;
      /** Array of the number of baseline resets that have occured for this 
      device. Array length corresponds to the number points for this array
      sub device. */
      private int[] numberBaselineResets;
      /** Set true if snapshot requests are being used. */
      private boolean snapFlag;
      /** The snapshot rate between points in each snapshot. */
      private int snapRate;

      /**
       * Class init() method used to initialize constructor data.
       */
      private void init(String name, int npoints, int ws, boolean f, boolean aflag, int off,
			boolean sflag, int srate)
      {
	// The name is copied into a new String. Both defaults are set here: default analysis is on and
	// the reset threshold is 1.0 sigma.
	deviceName = new String(name);
	numberPoints = npoints;
	windowSize = ws;
	fifo = f;
	arrayFlag = aflag;
	offset = off;
	snapFlag = sflag;
	snapRate = srate;
	actions = new BMActionList();
	defaultAnalysisFlag = true;
	baselineSigmaReset = 1.0;
	// The statistics object gets the same point count, window size and FIFO choice as the device,
	// so the indices 0..npoints-1 line up with numberBaselineResets.
	statistics = new DeviceStat(name, npoints, ws, f);
	// There is one reset counter per point, so valid indices run from 0 to npoints-1.
	numberBaselineResets = new int[npoints];
	for (int i = 0; i < npoints; i++) {
	  numberBaselineResets[i] = 0;
	}
      }
      
      /**
       * Constructor without snapshot support.
       * @param name Device name.
       * @param npoints Specifies the number of array device subsections
       * (i.e. points for each device).
       * @param ws Integer number of points in the sliding window.
       * @param f Set to true if FIFO is preferred for this device.
       * @param aflag Array flag for ravel property.
       * @param off Offset to pick desired point for ravel method.
       */
      public AccStatDevice(String name, int npoints, int ws, boolean f, boolean aflag, int off)
      {	
	init(name, npoints, ws, f, aflag, off, false, 0);
      }

      /**
       * Constructor for snapshot case.
       * @param name Device name.
       * @param npoints Specifies the number of array device subsections
       * (i.e. points for each device).
       * @param ws Integer number of points in the sliding window.
       * @param f Set to true if FIFO is preferred for this device.
       * @param aflag Array flag for ravel property.
       * @param off Offset to pick desired point for ravel method.
       * @param sflag Set true if we are using snapshots for this device.
       * @param srate Snapshot rate for this device if we use snapshots.
       */
      public AccStatDevice(String name, int npoints, int ws, boolean f, boolean aflag, int off,
			   boolean sflag, int srate)
      {	
	init(name, npoints, ws, f, aflag, off, sflag, srate);
      }

      /**
       * Constructor for a device without array properties or snapshots.
       * @param name Device name.
       * @param npoints Number of points for this device.
       * @param ws Integer number of points in the sliding window.
       * @param f Set to true if FIFO is preferred for this device.
       */
      public AccStatDevice(String name, int npoints, int ws, boolean f)
      {	
	init(name, npoints, ws, f, false, 0, false, 0);
      }

 
      /**
       * Method to determine which method is preferred for
       * this device.
       * @return True if the FIFO method is preferred.
       */
      public boolean getFifo()
      {
	return fifo;
      }
 
      /**
       * Package visibility method to see if the device name matches this
       * instance's device.
       * @param name A base device name.
       * @return True if this is the same device.
       */
      public boolean compareName(String name)
      {
	boolean rvalue = false;
	// The comparison is exact and case-sensitive. A null name throws NullPointerException from
	// compareTo.
	if (deviceName.compareTo(name) == 0) {
	  rvalue = true;
	}
	return rvalue;
      }

      /**
       * Package visibility method to return a FermiDaq internal
       * AcceleratorDevice Object reference for the DAQ request.
       * Device data will use the FermiDaq raveled property.
       * @return An AcceleratorDevice object for this device.
       */
      public AcceleratorDevice getAccDev()
      {    
	if (arrayFlag) {
	  // Only the array form carries the point count and the offset. Otherwise both are passed as
	  // zero. The value 12 is the same in both branches.
	  return new AcceleratorDevice(deviceName, 12, numberPoints, offset);
	}
	return new AcceleratorDevice(deviceName, 12, 0, 0);
      }

      /** Package visibility method to return device info for creating the SnapScope.
       * This needs the device name, the snapshot rate
       * (between points) and the number of points in the snapshot.
       * @return A list containing the device name (String), the snaprate (Integer)
       * and the snapshot length is (Integer) number of points.
       */
      public Vector<Object> getSnapDeviceInfo()
      {
        // The order here (name, rate, points) is read by position in getNextJob. Keep the two in
        // step.
        Vector<Object> snapInfo = new Vector<Object>();
        snapInfo.add(deviceName);
        snapInfo.add(new Integer(snapRate));
	snapInfo.add(new Integer(numberPoints));
        return snapInfo;
      }
      
      /** Package method to add an action to the list for this device name.
       * @param a A reference to the new Accelerator action.
       */
      public void addAction(BMAction a)
      {
	actions.add(a);
      }
      
      /**
       * Advances the initial baseline and logs it the first
       * time it becomes available.
       */
      public void doInitialBaseline()
      {
	// When the statistics report that the first baseline has just formed, every point's baseline
	// is logged once.
	boolean firstFlag = statistics.initialBaselineEvent();
	if (firstFlag) {
	  dumpInitialBaseline();
        }
      }

      /**
       * Adds data to be be used for signal processing.  Actually
       * runs data one point at a time.
       * @param idx Index within queried array by this cycle.
       * @param value Event signal value.
       * @return True if baseline is ready, or false if it is the initial
       * fill of the window or FIFO.
       */
      public boolean addDataForIndex(int idx, double value)
      {
	Boolean rvalue = statistics.addPoint(idx, value);
	return rvalue;
      }

      /**
       * Package method executes the user's action list for this device.
       * @param timestamp Can be taken from the DAQ packet for time correlation
       * of events.
       * @return True if successful.
       */
      public boolean doActions(Date timestamp)
      {
	// The actions are handed the live statistics object and this timestamp before running, so they
	// read the same state the default analysis just checked.
	actions.setData(statistics, timestamp);
	return actions.execute();
      }

      /**
       * Package method for for any "default analysis" which may
       * be desired or needed.  The flag is set at creation of
       * instance.  The default implementation
       * checks to see whether the current statistics have moved 
       * the average or the deviation further from the baseline
       * than the reset threshold, and resets the baseline if so.
       * Drift from a defined reference set is logged as well.
       * @param timestamp Can be taken from the DAQ packet for time correlation
       * of events.
       * @return True if no resets or reference drifts occurred, otherwise false.
       */
      public boolean defaultAnalysis(Date timestamp)
      {
	boolean rvalue = true;
	/* Check for base drift. */  
	for (int i = 0; i < numberPoints; i++) {
          // Each point is tested twice: once on its average and once on its deviation, against the
          // same sigma threshold. If both exceed it, the baseline is reset twice and the reset
          // counter for that point goes up by 2 in one call. The test is strict, so a value equal
          // to the threshold never resets.
          if (statistics.compareToBaseline(i) > baselineSigmaReset) {
	    statistics.resetBaseline(i);
	    numberBaselineResets[i] = numberBaselineResets[i]+1;
	    rvalue = false;
	    logBaseDrift(i, timestamp);
	  }
	  // This check runs after any reset from the average check above, so it compares against the
	  // baseline as it stands after that reset.
	  if (statistics.compareDevToBaseline(i) > baselineSigmaReset) {
	    statistics.resetBaseline(i);
	    numberBaselineResets[i] = numberBaselineResets[i]+1;
	    rvalue = false;
	    logBaseDrift(i, timestamp);
	  }
	  /* Check for reference set drift. */  
	  if (statistics.getReferenceSetDefinedFlag()) {
	    double cref = statistics.compareToReferenceSet(i);
	    if (cref > baselineSigmaReset) {
	      rvalue = false;
	      logRefDrift(i, timestamp);
	    }
	  }
	  if (statistics.getReferenceSetDefinedFlag()) {
	    double cref = statistics.compareDevToReferenceSet(i);
	    if (cref > baselineSigmaReset) {
	      rvalue = false;
	      logRefDrift(i, timestamp);
	    }
	  }
	}
	return rvalue;
      }

      /**
       * Use ChangeLogger to dump information to
       * database and log file for initial baseline.
       */
      public void dumpInitialBaseline()
      {
	for (int i = 0; i < numberPoints; i++) {
          // The initial baseline is stamped with the current wall-clock time, while drift entries
          // use the timestamp passed in from the data.
          ChangeLogger.writeBaseMessage(deviceName, new Date(), clockEventNumber,
					i, statistics.getBaseAverage(i),
					statistics.getBaseStdDev(i),
					statistics.getBaseStdDevOfStdDev(i));
        }
      }

      /**
       * Use ChangeLogger to dump information to
       * database and log file.
       */
      private void logBaseDrift(int idx, Date timestamp)
      {
	ChangeLogger.writeBaseMessage(deviceName, timestamp, clockEventNumber,
				      idx, statistics.getBaseAverage(idx),
				      statistics.getBaseStdDev(idx),
				      statistics.getBaseStdDevOfStdDev(idx));
      }

      /**
       * Use ChangeLogger to dump information to
       * database and log file.
       */
      private void logRefDrift(int idx, Date timestamp)
      {
	ChangeLogger.writeRefMessage(deviceName, timestamp, clockEventNumber,
				     idx, statistics.getReferenceAverage(idx),
				     statistics.getReferenceStdDev(idx),
				     statistics.getReferenceStdDevOfStdDev(idx));
      }

      /**
       * Package private method to set the acceptable offset for an
       * automatic baseline reset.
       * @param level Offset in sigma allowed for signal before automatic
       * reset of signal baseline.
       */
      public void setBaselineResetThreshold(double level)
      {
	// This applies to both the average and the deviation checks, and to reference drift, in
	// defaultAnalysis. A larger value means fewer resets.
	baselineSigmaReset = level;
      }


    /**
     * Package private method to set the default analysis flag
     * for this accelerator device.
     * The flag is set false if this default analysis is not needed.
     * @param flag Standard Java boolean type.  False means no more
     * default analysis is to be performed.
     */
      public void setDefaultAnalysisFlag(boolean flag)
      {    
	// Turning this off skips only defaultAnalysis. User actions still run in doAnalysis.
	defaultAnalysisFlag = flag;
      }
      
    /**
     * Queries the internal statistics to determine if
     * the baseline is set yet. Note that depending 
     * upon the window size or FIFO size, this
     * may happen in a short or huge number of
     * events in the FIFO method.
     * @return True if the baseline has been determined
     * for the given accelerator device.
     */
      public boolean isBaselineSet()
      {
	return statistics.isBaselineSet();
      }

      /**
       * Gets the internal counter for the number of times
       * that the baseline values have been reset.  The
       * sum of all signals and elements in the
       * event windows is used.  Freshly installed
       * devices have 0 resets.
       * @return The number of times a baseline has been reset
       * for the given accelerator device.
       */
      public int getNumberResets()
      {    
	// This is the total over all points. For example, per-point counts of 2, 0 and 1 give 3. A
	// freshly made device gives 0.
	int rtotal = 0;
	for (int i = 0; i < numberPoints; i++) {
	  rtotal += numberBaselineResets[i];
	}
	return rtotal;
      }

      /**
       * Gets the internal counter for the number of times
       * that the baseline values have been reset.
       * This one collects the individual resets for
       * a given window or FIFO element.
       * @param idx Index or element in the averaging window
       * for this value.  FIFO processing treats the array
       * as having one element.
       * @return The number of times a baseline has been reset
       * for the given accelerator device.
       */
      public int getNumberResets(int idx)
      {    
	// An idx outside 0..numberPoints-1 throws ArrayIndexOutOfBoundsException. There is no default
	// value here, unlike the lookups above.
	return numberBaselineResets[idx];
      }

    /**
     * Package method to initiate the checking
     * of the newest statistics in comparison to the
     * accelerator devices baseline.
     * If necessary, automatic resets are performed as well.
     * @param timestamp The Java Date object for this update.
     * @return True if successful.
     */
      public boolean doAnalysis(Date timestamp)
      {
	boolean rvalue = true;
	// Default analysis runs first, so user actions see the statistics after any automatic reset.
	// Actions still run when the default analysis is turned off. The non-short-circuit &= runs
	// actions even after a false. A false result here can simply mean that a reset or drift
	// happened, not that processing failed.
	if (defaultAnalysisFlag) {
	  rvalue &= defaultAnalysis(timestamp);
	}
	rvalue &= doActions(timestamp);
	return rvalue;
      }

      /**
       * Gets the number of events which have been used for the baseline
       * @param idx Index or element in the averaging window
       * for this value.  FIFO processing treats the array
       * as having one element.
       * @return The Event count Used for the baseline
       * for the given accelerator device.
       */
      public int getBaseNumber(int idx)
      {
        return statistics.getBaseNumber(idx);
      }

      /**
       * Gets the number of events which have been used to get the 
       * current statistics and is non
       * zero only when the baseline has been set. 
       * NOTE that this would represent
       * the windows size at the first baseline reset.    Users are encouraged to
       * do their own counting of events for plot purposes.
       * This method exists to help debug problems if needed.
       * @param idx Index or element in the averaging window
       * for this value.  FIFO processing treats the array
       * as having one element.
       * @return Number of events used in the recent history average.
       */
      public int getCurrentNumber(int idx)
      {
        return statistics.getNumber(idx);
      }

      /**
       * Gets the baseline average.  The average associated
       * with the most recent update.
       * @param idx Index or element in the averaging window
       * for this value.  FIFO processing treats the array
       * as having one element.
       * @return The baseline average.
       */
      public double getBaseAverage(int idx)
      {    
        return statistics.getBaseAverage(idx);
      }

      /**
       * Returns the baseline averages corresponding to all of
       * the array elements visible for this device.
       * @return An array with the averages for the entire
       * retrieved device data set.
       */
      public double[] getAllBaseAverage()
      {    
	double[] rvalue = new double[numberPoints];
	for (int i = 0; i < numberPoints; i++) {
	  rvalue[i] = statistics.getBaseAverage(i);
	}
        return rvalue;
      }

      /**
       * Returns the reference averages corresponding to all of
       * the array elements visible for this device.
       * @return An array with the averages for the entire
       * reference sets, or null if there is no reference.
       */
      public double[] getAllReferenceAverage()
      {    
	// Element 0 stands for the whole reference: a null there means no reference is loaded, and
	// null is returned instead of an array. The caller layers above return an empty array when the
	// delay or device is not found. So callers must handle null and empty differently.
	Double x = statistics.getReferenceAverage(0);
	if (x == null) {
	  return null;
	}
	double[] rvalue = new double[numberPoints];
	for (int i = 0; i < numberPoints; i++) {
	  rvalue[i] = statistics.getReferenceAverage(i);
	}
        return rvalue;
      }

      /**
       * Retrieves the current average.  When a baseline reset occurs,
       * the average is computed over the full window.
       * @param idx Index or element in the averaging window
       * for this value.  FIFO processing treats the array
       * as having one element.
       * @return The most recent average.
       */
      public double getCurrentAverage(int idx)
      {    
        return statistics.getAverage(idx);
      }

      /**
       * Returns the current averages corresponding to all of
       * the array elements visible for this device.
       * @return An array with the averages for the entire
       * retrieved device data set.
       */
      public double[] getAllCurrentAverage()
      {    
	double[] rvalue = new double[numberPoints];
	for (int i = 0; i < numberPoints; i++) {
	  rvalue[i] = statistics.getAverage(i);
	}
        return rvalue;
      }
      
      /**
       * Retrieve the baseline standard deviation.
       * @param idx Index or element in the averaging window
       * for this value.  FIFO processing treats the array
       * as having one element.
       * @return The standard deviation
       */
      public double getBaseStdDev(int idx)
      {
	return statistics.getBaseStdDev(idx);
      }

      /**
       * Retrieve the baseline standard deviation of the standard deviation.
       * @param idx Index or element in the averaging window
       * for this value.  FIFO processing treats the array
       * as having one element.
       * @return The standard deviation  of the standard deviations
       */
      public double getBaseStdDevOfStdDev(int idx)
      {
	return statistics.getBaseStdDevOfStdDev(idx);
      }
      
      /**
       * Returns the baseline standard deviations corresponding to all of
       * the array elements visible for this device.
       * @return An array with the standard deviations for the entire
       * retrieved device data set.
       */
      public double[] getAllBaseStdDev()
      {
	double[] rvalue = new double[numberPoints];
	for (int i = 0; i < numberPoints; i++) {
	  rvalue[i] = statistics.getBaseStdDev(i);
	}
        return rvalue;
      }

      /**
       * Returns the baseline standard deviation of the standard deviations
       * corresponding to all of
       * the array elements visible for this device.
       * @return An array with the standard deviation of the standard deviations
       * for the entire
       * retrieved device data set.
       */
      public double[] getAllBaseStdDevOfStdDev()
      {
	double[] rvalue = new double[numberPoints];
	for (int i = 0; i < numberPoints; i++) {
	  rvalue[i] = statistics.getBaseStdDevOfStdDev(i);
	}
        return rvalue;
      }
      
      /**
       * Returns the reference standard deviations  
       * corresponding to all of
       * the array elements visible for this device.
       * @return An array with the standard deviations for the entire
       * reference sets, or null if there is no reference.
       */
      public double[] getAllReferenceStdDev()
      {
	Double x = statistics.getReferenceStdDev(0);
	if (x == null) {
	  return null;
	}
	double[] rvalue = new double[numberPoints];
	for (int i = 0; i < numberPoints; i++) {
	  rvalue[i] = statistics.getReferenceStdDev(i);
	}
        return rvalue;
      }

      /**
       * Returns the reference standard deviation of the standard deviation
       * corresponding to all of
       * the array elements visible for this device.
       * @return An array with the standard deviation of the standard deviations
       * for the entire
       * reference set, or null if there is no reference.
       */
      public double[] getAllReferenceStdDevOfStdDev()
      {
	Double x = statistics.getReferenceStdDevOfStdDev(0);
	if (x == null) {
	  return null;
	}
	double[] rvalue = new double[numberPoints];
	for (int i = 0; i < numberPoints; i++) {
	  rvalue[i] = statistics.getReferenceStdDevOfStdDev(i);
	}
        return rvalue;
      }
      
      /**
       * Retrieve the current standard deviation.
       * @param idx Index or element in the averaging window
       * for this value.  FIFO processing treats the array
       * as having one element.
       * @return The standard deviation
       */
      public double getCurrentStdDev(int idx)
      {
         return statistics.getStdDev(idx);
      }

      /**
       * Retrieve the current std of std dev.
       * @param idx Index or element in the averaging window
       * for this value.  FIFO processing treats the array
       * as having one element.
       * @return The std of std dev
       */
      public double getCurrentStdDevOfStdDev(int idx)
      {
         return statistics.getStdDevOfStdDev(idx);
      }

      
      /**
       * Returns the current standard deviations corresponding to all of
       * the array elements visible for this device.
       * @return An array with the standard deviations for the entire
       * retrieved device data set.
       */
      public double[] getAllCurrentStdDev()
      {
	double[] rvalue = new double[numberPoints];
	for (int i = 0; i < numberPoints; i++) {
	  rvalue[i] = statistics.getStdDev(i);
	}
        return rvalue;
      }
      
      /**
       * Returns the current std std dev corresponding to all of
       * the array elements visible for this device.
       * @return An array with the std dev of std dev
       * for the entire
       * retrieved device data set.
       */
      public double[] getAllCurrentStdDevOfStdDev()
      {
	double[] rvalue = new double[numberPoints];
	for (int i = 0; i < numberPoints; i++) {
	  rvalue[i] = statistics.getStdDevOfStdDev(i);
	}
        return rvalue;
      }

      /**
       * Package method to copy current baseline statistics to 
       * the imported cache.
       * @param uname A user identification string which defines this test.
       * @return True if successful.
       */
      boolean cacheReferenceSet(String uname)
      {
	boolean rvalue = true;
	DeviceReferenceSet aref = new DeviceReferenceSet();
	// Snapshot devices are described by their snapshot rate, and other devices by their array
	// flag. The rest of the description is the same: name, event name, delay, offset, point count
	// and window size.
	if (snapFlag) {
	  aref.setSnapshotParameters(deviceName, clockEventName, clockEventDelay,
				     offset, numberPoints, windowSize, snapRate);
	}
	else {
	  aref.setAccDeviceParameters(deviceName, clockEventName, clockEventDelay,
				      offset, numberPoints, windowSize, arrayFlag);
	}
	aref.setReferenceData(statistics.getBaseAverage(),
			      statistics.getBaseStdDev(),
			      statistics.getBaseStdDevOfStdDev());
	rvalue &= aref.writeDBReferenceSet(uname);
	/* Display failure if db access prevents write. */
	if (!rvalue) {
	  // A failed write returns at once, so nothing is reloaded and the status count is left
	  // unchanged.
	  System.err.println("Failure to write reference cache db");
	  return rvalue;
	}
	/* Now that the database says yes, inform the user and the screen. */
	rvalue &= loadReferenceSet(uname);
	// The status count is bumped whenever the write succeeded, even if the read-back above failed.
	// With no status window set through setRCStatus, only a message is printed.
	if (rcstatus != null) {
	  rcstatus.increment();
	}
	else {
	  System.err.println("No reference cache status window!");
	}
	return rvalue;
      }
      
      /**
       * Package method to set statistics using the imported
       * values.
       * @param uname A user identification string which defines this test.
       * @return True if successful.
       */
      boolean loadReferenceSet(String uname)
      {
	boolean rvalue = true;
	DeviceReferenceSet aref = new DeviceReferenceSet();
	if (snapFlag) {
	  aref.setSnapshotParameters(deviceName, clockEventName, clockEventDelay,
				     offset, numberPoints, windowSize, snapRate);
	}
	else {
	  aref.setAccDeviceParameters(deviceName, clockEventName, clockEventDelay,
				      offset, numberPoints, windowSize, arrayFlag);
	}
	// The set is described with exactly the same parameter calls as cacheReferenceSet. Any change
	// to how a set is described must be made in both methods, or a written set will not read back.
	rvalue &= aref.readDBReferenceSet(uname);
	/* Terminate the method if an error is brewing. */
	if (!rvalue) {
	  System.err.println("Failure in read of reference cache db");
	  return rvalue;
	}
	rvalue &= statistics.setReferenceData(aref.getReferenceAverage(),
					      aref.getReferenceStdDev(),
					      aref.getReferenceStdDevOfStdDev());
	// Reference data rejected by the statistics object stops here, before the console note, so the
	// note only appears for a reference that is actually in use.
	if (!rvalue) {
	  System.err.println("Failure in setting reference from db");
	  return rvalue;
	}
	/* Finally- if user wants to know, he can check the screen log. */
	String ustr = deviceName+" "+clockEventName+"("+ (new Long(clockEventDelay)).toString()+")";
	ustr += " Using reference set "+uname;
	System.out.println(ustr);
	return rvalue;
      }

    }
    /* end of AccStatDevice class definition */
  }



  public static void main(String[] args)
  {
    System.out.println("Preparing to test");
    // The logger is started before any data is added, since initial-baseline and drift messages go
    // through ChangeLogger. It is stopped before exiting.
    ChangeLogger.startLogger();

    // The snapshot tests run first, then the non-snapshot tests in FIFO mode, then in
    // sliding-window mode.
    test2(true);
    test1(true);
    test1(false);

    System.out.println("Done");
    ChangeLogger.stopLogger();
    System.exit(0);
  }

  public static void test1(boolean flag)
  {
    DataSource from = new AcceleratorSource();
    Vector<ClockEventGroup> clockGroups = new Vector<ClockEventGroup>();
    int max = 2;
    int nc = 5;
    String[] devices = {"B:QL1", "B:QL2", "M:OUTTMP", "M:OUTHUM"};
    String[] cnames = new String[5];

    if (flag) {
      System.out.println("Fifo method test");
    }
    else  {
      System.out.println("Sliding window method test");
    }
    for (int i = 0; i < nc; i++) {
      ClockEvent ce = new  ClockEvent(i+10);
      cnames[i] = ce.getClockEventName();
      // Five non-snapshot groups, each capped at 2 devices per job, on event numbers 10 to 14.
      ClockEventGroup group = new ClockEventGroup(cnames[i], from, max, false);
      clockGroups.add(group);
    }
    /* Fill up the clocks with SOME sort of devices and delays. */
    long delay1 = 0L;
    long delay2 = 100L;
    boolean aflag = false;
    clockGroups.get(0).addDevice(delay1, devices[0], 1, 20, flag, aflag, 0, false, 0);

    clockGroups.get(1).addDevice(delay1, devices[1], 1, 20, flag, aflag, 0, false, 0);
    // Group 1 holds three devices at one delay, so with the cap of 2 its jobs rotate: QL2 and
    // OUTTMP, then OUTHUM and QL2, then OUTTMP and OUTHUM.
    clockGroups.get(1).addDevice(delay1, devices[2], 1, 20, flag, aflag, 0, false, 0);
    clockGroups.get(1).addDevice(delay1, devices[3], 1, 20, flag, aflag, 0, false, 0);

    // Group 2 has delay 0 with QL1 and delay 100 with three devices. Its three jobs go: delay 0
    // with QL1, then delay 100 with QL2 and OUTTMP, then delay 0 with QL1 again.
    clockGroups.get(2).addDevice(delay1, devices[0], 1, 20, flag, aflag, 0, false, 0);
    clockGroups.get(2).addDevice(delay2, devices[1], 1, 20, flag, aflag, 0, false, 0);
    clockGroups.get(2).addDevice(delay2, devices[2], 1, 20, flag, aflag, 0, false, 0);
    clockGroups.get(2).addDevice(delay2, devices[3], 1, 20, flag, aflag, 0, false, 0);

    clockGroups.get(3).addDevice(delay1, devices[0], 1, 20, flag, aflag, 0, false, 0);
    clockGroups.get(3).addDevice(delay1, devices[1], 1, 20, flag, aflag, 0, false, 0);
    clockGroups.get(3).addDevice(delay2, devices[2], 1, 20, flag, aflag, 0, false, 0);
    clockGroups.get(3).addDevice(delay2, devices[3], 1, 20, flag, aflag, 0, false, 0);


    // Group 4 has one device at each delay, so its jobs alternate between the two delays.
    clockGroups.get(4).addDevice(delay1, devices[1], 1, 20, flag, aflag, 0, false, 0);
    clockGroups.get(4).addDevice(delay2, devices[2], 1, 20, flag, aflag, 0, false, 0);


 /* Now that the clocks are set, test job construction. */
    for (int i = 0; i < clockGroups.size(); i++) {
      System.out.println("\n------------------------");
      System.out.println(cnames[i]+" "+i);
      System.out.println("------------------------");
      for (int j = 0; j < 3; j++) {
        FermiDataDisposition to = new FermiDataDisposition();
        Vector nextVec = clockGroups.get(i).getNextJob();
        DataSource from2 = (DataSource) nextVec.get(0);
        AcceleratorDevicesItem item2 = (AcceleratorDevicesItem) nextVec.get(1);
	ClockEvent ce2 = (ClockEvent) nextVec.get(2);
	DaqJob tjob = new DaqJob(from2, to, item2, ce2, null, null);
	/* While here, dig out the information and see if it is plausible. */
	AcceleratorDevicesItem itemx = (AcceleratorDevicesItem) tjob.getItem();
	Vector adv = itemx.getDevices();
	System.out.println("CE:"+((ClockEvent) tjob.getEvent()).getClockEventName()+": Delay:"+tjob.getEvent().getDelay());
	// This prints each device's length, offset and element count, so the raveled parameters from
	// getAccDev can be checked.
	for (int k = 0; k < adv.size(); k++) {
	  AcceleratorDevice ad = (AcceleratorDevice) adv.get(k);
	  System.out.println(ad.getName()+"->"+ad.getDataLength()+":"+ad.getDataOffset()+
			     ":"+ad.getNumberElements());
	  System.out.println("--->"+ad.toString());
	}
	System.out.println(".-.-.-.-.-.-.-.-.-.-.");
	tjob = null;
      }
    }
    System.out.println("Next tests are adding data");
    double[] dx1 = {4.5, 4.6, 4.7, 4.8, 4.9, 5.0, 5.1, 5.2, 5.3, 5.4, 5.5};
    double[] cbdata = new double[1];
    boolean rvalue = true;

    double scale = 0.0;
    System.out.println("No resets expected");
    for (int j = 0; j < 100; j++) {
      for (int i = 0; i < dx1.length; i++) {
	// With scale 0 the same 11 values from 4.5 to 5.5 repeat 100 times, so the input is
	// stationary.
	cbdata[0] = dx1[i]+j*scale;
	rvalue &= clockGroups.get(0).addData(0L, devices[0], cbdata);
	rvalue &= clockGroups.get(0).doAnalysis(0L, devices[0], new Date());
      }
    }
    dumpTest(clockGroups.get(0), devices[0], 0L);


    scale = .005;
    System.out.println("Some resets expected");
    for (int j = 0; j < 100; j++) {
      for (int i = 0; i < dx1.length; i++) {
	// With scale 0.005 every pass shifts the values up by 0.005, about 0.495 by the last pass, to
	// push the window past the 1.0 sigma threshold.
	cbdata[0] = dx1[i]+j*scale;
	rvalue &= clockGroups.get(1).addData(0L, devices[2], cbdata);
	rvalue &= clockGroups.get(1).doAnalysis(0L, devices[2], new Date());
      }
    }
    dumpTest(clockGroups.get(1), devices[2], 0L);

    scale = .005;
    System.out.println("Some resets on first--none on second");
    for (int j = 0; j < 100; j++) {
      for (int i = 0; i < dx1.length; i++) {
	cbdata[0] = dx1[i]+j*scale;
	rvalue &= clockGroups.get(2).addData(100L, devices[1], cbdata);
	rvalue &= clockGroups.get(2).doAnalysis(100L, devices[1], new Date());
	// cbdata is reused: it is reset to the undrifted value before feeding the delay-0 device, so
	// only the delay-100 device sees drift.
	cbdata[0] = dx1[i];
	rvalue &= clockGroups.get(2).addData(0L, devices[0], cbdata);
	rvalue &= clockGroups.get(2).doAnalysis(0L, devices[0], new Date());
      }
    }
    dumpTest(clockGroups.get(2), devices[1], 100L);
    dumpTest(clockGroups.get(2), devices[0], 0L);
  }


  public static void test2(boolean flag)
  {
    System.out.println("SNAPSHOT tests");
    DataSource from = new AcceleratorSource();
    Vector<ClockEventGroup> clockGroups = new Vector<ClockEventGroup>();
    int max = 2;
    int nc = 3;
    String[] devices = {"B:QL1", "B:QL2", "M:OUTTMP", "M:OUTHUM"};
    String[] cnames = new String[5];

    if (flag) {
      System.out.println("Fifo method test");
    }
    else  {
      System.out.println("Sliding window method test");
    }
    for (int i = 0; i < nc; i++) {
      ClockEvent ce = new  ClockEvent(i+14);
      cnames[i] = ce.getClockEventName();
      // Three snapshot groups on event numbers 14 to 16, each capped at 2 devices per job. Every
      // device below passes true for the snapshot flag to match the group.
      ClockEventGroup group = new ClockEventGroup(cnames[i], from, max, true);
      clockGroups.add(group);
    }
    /* Fill up the clocks with SOME sort of devices and delays. */
    long delay1 = 0L;
    long delay2 = 100L;
    boolean aflag = false;
    clockGroups.get(0).addDevice(delay1, devices[0], 10, 20, flag, aflag, 0, true, 50);

    clockGroups.get(1).addDevice(delay1, devices[1], 20, 20, flag, aflag, 0, true, 100);
    clockGroups.get(1).addDevice(delay1, devices[2], 20, 20, flag, aflag, 0, true, 100);
    clockGroups.get(1).addDevice(delay1, devices[3], 20, 20, flag, aflag, 0, true, 100);

    clockGroups.get(2).addDevice(delay1, devices[0], 10, 20, flag, aflag, 0, true, 50);
    clockGroups.get(2).addDevice(delay2, devices[1], 10, 20, flag, aflag, 0, true, 50);
    clockGroups.get(2).addDevice(delay2, devices[2], 10, 20, flag, aflag, 0, true, 50);
    clockGroups.get(2).addDevice(delay2, devices[3], 10, 20, flag, aflag, 0, true, 50);


    /* Now that the clocks are set, test job construction. */
    for (int i = 0; i < clockGroups.size(); i++) {
      System.out.println("\n------------------------");
      System.out.println(cnames[i]+" "+i);
      System.out.println("------------------------");
      for (int j = 0; j < 3; j++) {
        GenericPlotDisposition to = new GenericPlotDisposition();
        Vector nextVec = clockGroups.get(i).getNextJob();
        CompoundSnapItem sitems = new CompoundSnapItem();
        DataSource from2 = null;
	DataEvent de = null;
	ClockTrigger ct = null;
	String jclockn = null;
	// An empty job vector leaves the source, event and trigger null. Device entries start at index
	// 1, after the shared entry.
	if (nextVec.size() > 0) {
	  Vector v = (Vector) nextVec.get(0);
	  from2 = (DataSource) v.get(0);
	  ct = (ClockTrigger) v.get(1);
	  de = (DataEvent) v.get(2);
	  jclockn = (v.get(3)).toString();
	}
	for (int k = 1; k < nextVec.size(); k++) {
	  Vector v = (Vector) nextVec.get(k);
	  String dname = (v.get(0)).toString();
	  SnapScope ss = (SnapScope) v.get(1);
	  SnapRequest item2 = new SnapRequest(dname, null, ct, ss,
					      to, new ReArm(true));
	  sitems.addCompoundSnapItem(item2);
	}
	DaqJob tjob = new DaqJob(from2, to, sitems, de, null, null);
	/* While here, dig out the information and see if it is plausible. */
	CompoundSnapItem xitem = (CompoundSnapItem) tjob.getItem();
	List xlist = xitem.getPlotRequests();
	System.out.println("SNAPSANP ("+jclockn+") "+xlist.toString());
        for (int k = 0; k < xlist.size(); k++) {
	  SnapRequest rcheck = (SnapRequest) xlist.get(k);
	  System.out.println("---->"+rcheck.getDevice());
	  System.out.println("------>"+rcheck.getClockTrigger().getArmDelay()+":"+
			     rcheck.getClockTrigger().getArmEvents());
	  System.out.println("-------->"+rcheck.getScope());
	  String x = rcheck.getClockTrigger().getArmEvents();
	  // This reads the second comma-separated field of the arm-event string as hexadecimal, to
	  // print the event number and its name back. If there are fewer than two fields, it throws
	  // ArrayIndexOutOfBoundsException.
	  String x1 = "0x"+x.split(",")[1];
	  String cnn = (ClockEvent.clockEventNumberToName(Integer.decode(x1)));
	  System.out.println("----------->"+Integer.decode(x1)+ " "+cnn);
        }
      }
    }
    System.out.println("Next tests are adding data");
    double[] dx1 = {4.5, 4.6, 4.7, 4.8, 4.9, 5.0, 5.1, 5.2, 5.3, 5.4, 5.5};
    double[] cbdata = new double[10];
    // Only element 0 changes in the loops below. The other nine stay at 4.0.
    for (int i = 0; i < 10; i++)  cbdata[i] = 4.0;
    boolean rvalue = true;

    double scale = 0.0;
    System.out.println("No resets expected");
    for (int j = 0; j < 100; j++) {
      for (int i = 0; i < dx1.length; i++) {
	cbdata[0] = dx1[i]+j*scale;
	rvalue &= clockGroups.get(0).addData(0L, devices[0], cbdata);
	rvalue &= clockGroups.get(0).doAnalysis(0L, devices[0], new Date());
      }
    }
    dumpTest(clockGroups.get(0), devices[0], 0L);


    scale = .005;
    System.out.println("Some resets expected");
    for (int j = 0; j < 100; j++) {
      for (int i = 0; i < dx1.length; i++) {
	cbdata[0] = dx1[i]+j*scale;
	rvalue &= clockGroups.get(1).addData(0L, devices[2], cbdata);
	rvalue &= clockGroups.get(1).doAnalysis(0L, devices[2], new Date());
      }
    }
    dumpTest(clockGroups.get(1), devices[2], 0L);

    scale = .005;
    System.out.println("Some resets on first--none on second");
    for (int j = 0; j < 100; j++) {
      for (int i = 0; i < dx1.length; i++) {
	cbdata[0] = dx1[i]+j*scale;
	rvalue &= clockGroups.get(2).addData(100L, devices[1], cbdata);
	rvalue &= clockGroups.get(2).doAnalysis(100L, devices[1], new Date());
	cbdata[0] = dx1[i];
	rvalue &= clockGroups.get(2).addData(0L, devices[0], cbdata);
	rvalue &= clockGroups.get(2).doAnalysis(0L, devices[0], new Date());
      }
    }
    dumpTest(clockGroups.get(2), devices[1], 100L);
    dumpTest(clockGroups.get(2), devices[0], 0L);




    ClockEventGroup g1 = clockGroups.get(1);
    SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
    Calendar calendar = new GregorianCalendar();
    String sday = sf.format(calendar.getTime() );
    // The set name is the day as yyyyMMdd, then the reference-set field separator, then testuser.
    String testname = sday+DeviceReferenceSet.getFieldSeparator()+"testuser";
    /* First do a writeup. */
    DeviceReferenceSet aref = new DeviceReferenceSet();
    boolean cacheOk = aref.createNewReferenceSet(testname);
    // With ignore set true, the read-back below runs even when the set could not be created or
    // written.
    boolean ignore = true;

    if (cacheOk) {
      cacheOk &= g1.cacheReferenceSets(testname);
    }
    if (! cacheOk && ! ignore) {
      System.err.println("cache write failure");
    }
    else {
      /* Now reset and try a read. */
      System.out.println(testname);
      cacheOk = g1.loadReferenceSets(testname);
      if (! cacheOk) {
	System.err.println("cache read failure");
      }
      else {
	System.out.println("Cache write/read returned true.");
      }
    }
    /* Check that actions still work with saved reference set. */
    ActionChi a1 = new ActionChi();
    ActionNormalizedChi a2 = new ActionNormalizedChi();
    ActionBaseReset a3 = new ActionBaseReset();
    g1.addAction(0L, devices[2], a1);
    g1.addAction(0L, devices[2], a2);
    g1.addAction(0L, devices[2], a3);

    boolean gvalue = true;
    System.out.println("reference should be ok");
    // A value near the loaded reference comes first, then one far from it, so the reference-drift
    // path and the three actions are exercised on the same device.
    cbdata[0] = 1.0;
    gvalue &= g1.addData(0L, devices[2], cbdata);
    gvalue &= g1.doAnalysis(0L, devices[2], new Date());
    System.out.println("now a reference deviation");
    cbdata[0] = -1000.0;
    gvalue &= g1.addData(0L, devices[2], cbdata);
    gvalue &= g1.doAnalysis(0L, devices[2], new Date());
  }

  public static void dumpTest(ClockEventGroup group, String name, long delay)
  {
    // Only point 0 is reported. The baseline figures come first, then the current window figures.
    int rnumber = group.getNumberResets(delay, name, 0);
    int number = group.getBaseNumber(delay, name, 0);
    double average = group.getBaseAverage(delay, name, 0);
    double sigma = group.getBaseStdDev(delay, name, 0);
    double sigma2 = group.getBaseStdDevOfStdDev(delay, name, 0);
    
    System.out.println("Number Baseline resets = "+rnumber);
    System.out.println("  Baseline Number = "+number);    
    System.out.println("  Baseline Average = "+average);    
    System.out.println("  Baseline Sigma = "+sigma);   
    System.out.println("  Baseline Sigma of sigma = "+sigma2);

    number = group.getCurrentNumber(delay, name, 0);
    average = group.getCurrentAverage(delay, name, 0);
    sigma = group.getCurrentStdDev(delay, name, 0);
    sigma2 = group.getCurrentStdDevOfStdDev(delay, name, 0);
    System.out.println("  Current Number = "+number);    
    System.out.println("  Current Average = "+average);    
    System.out.println("  Current Sigma = "+sigma);  
    System.out.println("  Current Sigma of sigma = "+sigma2);     
  }

}
