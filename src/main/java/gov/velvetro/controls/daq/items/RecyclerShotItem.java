/*
 * Defines the acquisition item for usage number 4, which reads its data tables once and then
 * begins collecting. The constructor fills the case titles only when that list is empty. It builds
 * a description from the flags and replaces the static set-alias events and the dump target.
 * initialize runs once, and refresh builds a fresh copy that keeps the oac settings and any forced
 * test states. Each event accessor parses a different event string in test mode. On case 3,
 * nextSetDisposition starts a background thread that reads six devices once and, outside test
 * mode, records a shot mapping from the index and file values it read.
 */
package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.datasource.SavedDataDisposition;
import gov.velvetro.controls.daq.events.DataEventFactory;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.events.StateEvent;
import gov.velvetro.controls.daq.schedulers.SequencedScheduler;

import java.io.Serializable;
import java.util.Date;

public class RecyclerShotItem extends SDADataItem implements Serializable {

  /**
   * The static fields below are reassigned by every constructor call, so they always hold the
   * objects made by the most recent instance.
   */
  private static final long serialVersionUID = 1L;

/**
 * Constants
 */
private static final int USAGE_NO = 4;	// Recycler_Shot
/**
 * dumpPools reports on this instance, so pool dumps describe the most recently constructed item;
 * it stays null until the first construction.
 */
private static transient RecyclerShotItem itemForDumps = null;
private static transient StateEvent recyclerNoOp = null;
private static transient StateEvent recyclerSetAliasEvent = null;
private static transient StateEvent pbarTransferSetAliasEvent = null;
private static transient StateEvent stashingSetAliasEvent = null;
/**
 * Per-instance guard so nextSetDisposition starts the device check thread at most once for this
 * item; being transient, it reads false again after deserialization.
 */
private transient boolean recyclerPbarModeCheck = false;
	
  /**
   * RecyclerShotItem
   * @param isTest
   * @param oneShot
   * @param doScalars
   * @param doSnaps
   * @param doFtps
   * @param caseAlias
   * @param setAlias
   */
  public RecyclerShotItem(boolean isTest, boolean oneShot, boolean doScalars, boolean doSnaps, boolean doFtps, int caseAlias, int setAlias) {
    super(isTest, oneShot, doScalars, doSnaps, doFtps, caseAlias, setAlias);
	  
	// populateList runs only while caseTitles is empty, so the titles are loaded once rather than
	// added again on each construction.
	if (caseTitles.size() == 0)
		populateList(isTest, USAGE_NO);
    this.isTest = isTest;
    this.oneShot = oneShot;
    // Flags append in a fixed order: for example, isTest false, oneShot true and doScalars true
    // give "RecyclerShotOneShotScalars".
    sdaDescription = "RecyclerShot";
    if (isTest) sdaDescription += "Test";
    if (oneShot) sdaDescription += "OneShot";
    if (doScalars) sdaDescription += "Scalars";
    if (doSnaps) sdaDescription += "Snaps";
    if (doFtps) sdaDescription += "Ftps";
    itemForDumps = this;
	recyclerNoOp = new StateEvent("V:NOOP", 3, 0L, (byte) 1);
	recyclerSetAliasEvent = new StateEvent("V:RSXFER", 0, 0L, (byte) 2);
	pbarTransferSetAliasEvent = new StateEvent("V:PBXFER", 0, 0L, (byte) 2);
	stashingSetAliasEvent = new StateEvent("V:NXRRST", 0, 0L, (byte) 2);
  }
  
  /**
   * Refresh Recycler SDA dynamic data items
   */
  public SDADataItem refresh() { 
    // Read before the new item is built so the copy can have its forced test states applied again.
    boolean forcedStates = isTestForcedStates;
    // Startup case and set aliases are passed only while firstRefresh is true; otherwise both
    // aliases are 0.
    SDADataItem sdaData = new RecyclerShotItem(isTest, oneShot, doScalars, doSnaps, doFtps, firstRefresh ? startupCaseAlias : 0, firstRefresh ? startupSetAlias : 0);
    // The constructor does not set oac or its prefix, so they are copied by hand or the refreshed
    // item would lose them.
    sdaData.oac = oac;
    sdaData.oacDevicePrefix = oacDevicePrefix;
    if (forcedStates) {
      sdaData.forceTestStates();
    }

    return sdaData;
  }

  /**
   * Override inherited toString() with a more useful representation
   */
  public String toString() {
    return sdaDescription + " " + super.toString();
  }

  /**
   * initialize
   */
  public void initialize() {
    // A second call only logs and returns, so begin() never runs twice for one item.
    if (initialized) {
      System.out.println("RecyclerShotItem already initialized");
      return;
    }
    initialized = true;
    
    // The data file is read only when scalars has not already been loaded.
    if (scalars == null)
    	readRecyclerShotFile();
    if (isTest) {
      System.out.println("RecyclerShotItem, initialize() calling forceTestStates()");
      forceTestStates();
    }

    /*
     * Allow Recycler_Shot to start, nothing here to prevent that.
     */
    begin();
  }

  /**
   * cancel
   */
  public void cancel() {
    end(true);
  }

  /**
   * shutdownEvent 
   */
  public StateEvent shutdownEvent() {
    StateEvent event = null;
    try {
      // Parse failures are only logged, so this returns null when the event string cannot be
      // parsed; test mode uses a separate end event.
      if (!isTest) event = (StateEvent) DataEventFactory.stringToEvent("s,V:ENDRS,0,0,*");
      else         event = (StateEvent) DataEventFactory.stringToEvent("s,V:TSTEND,0,0,*");
    } catch (Exception e) {
      System.out.println("RecyclerShotItem shutdownEvent() " + e);
    }
    return event;
  }

  /**
   * modeEvent 
   */
  public StateEvent modeEvent() {
    StateEvent event = null;
    try {
      // Returns null if parsing throws; test mode substitutes a different event string.
      if (!isTest) event = (StateEvent) DataEventFactory.stringToEvent("s,V:RRMOD,0,0,*");
      else         event = (StateEvent) DataEventFactory.stringToEvent("s,V:PING,0,0,*");
    } catch (Exception e) {
      System.out.println("ColliderShotItem modeEvent() " + e);
    }
    return event;
  }

  public boolean isLoggingMode(int mode) {
	  // No mode counts as a logging mode for this item.
	  return false;
  }
  
  public String getModeString(int mode) {
	  return modeString(mode);
  }

  /**
   * Return string representation of mode when given the mode number.
   */
  public static String modeString(int mode)
  {
    String modeS = "Unknown";
    // Example: modeString(8) gives "Accept Pbars from Accumulator". Any number outside 1 to 13
    // gives "Unknown", including the -1 that the mode check holds for a device it never read.
    switch (mode)
    {
      case 1:  modeS = "Bakeout in progress";    break;
      case 2:  modeS = "Access/Shutdown";        break;
      case 3:  modeS = "DiagnosingFailure";      break;
      case 4:  modeS = "RepairingFailure";       break;
      case 5:  modeS = "Recovery/TurnOn";        break;
      case 6:  modeS = "Standby";                break;
      case 7:  modeS = "Store/Cooling";          break;
      case 8:  modeS = "Accept Pbars from Accumulator";break;
      case 9:  modeS = "Extract Pbars";          break;
      case 10: modeS = "Reverse Protons";        break;
      case 11: modeS = "Studies";                break;
      case 12: modeS = "Shot setup";             break;
		case 13: modeS = "Accept Pbars from Tevatron"; break;
    }
    return modeS;
  }

  /**
   * Return local storage device, programmable DO, according to mode
   */
  public int getStoreDevice() {
    // The choice depends only on isTest; no mode value is consulted.
    int rc = 171955;
    if (isTest) rc = 147857;
    return rc;
  }

  /**
   * Return owner of this item.
   */
  public String getOwner() {
    return "RecyclerShot";
  }

  /**
   * enabledEvent
   */
  public StateEvent enabledEvent() {
    StateEvent event = null;
    try {
      if (!isTest) event = (StateEvent) DataEventFactory.stringToEvent("s,V:ENBRS,0,0,*");
      else         event = (StateEvent) DataEventFactory.stringToEvent("s,V:TSTENB,0,0,*");
    } catch (Exception e) {
      System.out.println("RecyclerShotItem enabledEvent " + e);
    }
    return event;
  }
  
  /**
   * Read Recycler Shot data file to obtain the data encapsulated elsewhere
   */
  public void readRecyclerShotFile()
  {	  
		// Loads the tables for usage 4 and then reports any initialization problems.
		readDataTables(USAGE_NO, "RecyclerShot");
	
	  	initializationComplaints();
  }
  
  /*
   * No case of this class requires a no-op event.
   */
  public StateEvent getNoOpEvent(int caseNumber) {
	return null;  
  }
  
  /**
   * Returns the set alias event for the given case, or null if the case has none.
   */
  public StateEvent getSetAliasEvent(int caseNumber) {
	StateEvent sae = null;
	// Example: case 3 gives the PBXFER event, cases 7, 8 and 9 give the RSXFER event, and any
	// other case, such as 5, gives null. The events are the static ones set by the latest
	// constructor.
	if (caseNumber == 3)
		sae = pbarTransferSetAliasEvent;
	else if (caseNumber == 7 || caseNumber == 8 || caseNumber == 9)
		sae = recyclerSetAliasEvent;

	return sae;
  }
	
/**
 * An inner, non-static class, so run() can read the enclosing item's isTest. It receives the
 * device readings as a disposition and, as a Runnable, drives the one-time read on its own thread.
 */
class RecyclerPbarModeCheck extends MonitorChangeDisposition implements Runnable {

	private static final long serialVersionUID = 7257107832471576757L;
	
	SavedDataDisposition sdd;
	/**
	 * Each value starts at -1 and keeps it until a good reading arrives; the index constants tie
	 * each name slot to its value slot.
	 */
	int NUM_DEVICES = 6;
	String names[] = new String[NUM_DEVICES];
	int values[] = new int[NUM_DEVICES];
	final static int A_INX = 0;    // A:FINDEX
	final static int R_INX = 1;    // R:FINDEX
	final static int A_FIL = 2;    // A:FILE
	final static int R_FIL = 3;    // R:FILE
	final static int A_MOD = 4;    // A:MODE
	final static int R_MOD = 5;    // R:MODE
	
	public RecyclerPbarModeCheck(SavedDataDisposition sdd) {
		super();
		this.sdd = sdd;
		for (int i=0; i<NUM_DEVICES; i++)
			values[i] = - 1;

		names[A_INX] = "A:FINDEX";
		names[R_INX] = "R:FINDEX";
		names[A_FIL] = "A:FILE";
		names[R_FIL] = "R:FILE";
		names[A_MOD] = "A:MODE";
		names[R_MOD] = "R:MODE";
	}

	/**
	 * Stores one reading by matching the trimmed device name against names. A nonzero err logs
	 * only its low 16 bits in hex, for example 0x12345 logs "2345", and leaves that value
	 * unchanged. The raw value is truncated to int.
	 */
	public void reading(WhatDaq daq, int caseNumber, int err, Date timeStamp, CollectionContext ctx, double rawValue) {
		if (err != 0) {
			System.out.println("RecyclerPbarModeCheck, " + daq + ", error: " + Integer.toHexString(err & 0xFFFF));
			return;
		}
		for (int i=0; i<NUM_DEVICES; i++) {
			if (daq.getDeviceName().trim().equals(this.names[i])) {
				this.values[i] = (int) rawValue;
				return;
			}
		}
		
		System.out.println("RecyclerPbarModeCheck cannot locate " + daq);
	}
	
		/**
		 * Builds one job that reads all six devices once and immediately, and waits for it. It
		 * then logs every value with both mode strings and, outside test mode, inserts the shot
		 * mapping. Any exception is only logged, and no mapping is inserted after a failure.
		 */
		public void run() {
			
			try {
				Thread.currentThread().setName("RecyclerPbarModeCheck");
	    	  	AcceleratorDevicesItem devicesItem = new AcceleratorDevicesItem();
	    	  	for (int i=0; i<NUM_DEVICES; i++)
	    	  		devicesItem.addDevice(new AcceleratorDevice(names[i], 12, 0, 0));
				DaqJob job = new DaqJob(
						new AcceleratorSource(),
						this,
						devicesItem,
						new OnceImmediateEvent(),
						SequencedScheduler.getSDAUser(),
						new DaqJobControl(null,null,null,true));
				job.setLocalJob();
				job.start();
				// Must finish before the values are read below, or they would still hold -1.
				job.waitForCompletion();
				
				StringBuffer sbuf = new StringBuffer("\r\nRecyclerPbarModeCheck ");
				for (int i=0; i<this.NUM_DEVICES; i++)
					sbuf.append(", " + this.names[i] + ", " + this.values[i]);
				// The accumulator mode is named with PbarTransferShotItem's table, and the
				// recycler mode with this class's table.
				sbuf.append(", " + PbarTransferShotItem.modeString(this.values[A_MOD]));
				sbuf.append(", " + RecyclerShotItem.modeString(this.values[R_MOD]));
				System.out.println(sbuf.toString());
				if (!RecyclerShotItem.this.isTest) {
					System.out.println("RecyclerPbarModeCheck, set Recycler-pbar-recycler relationship disposition");
					// Arguments are the A index, A file, R index and R file; a device that
					// reported an error is passed as -1.
					SavedDataDisposition.insertShotMapping(0, 0, this.values[A_INX], this.values[A_FIL], this.values[R_INX], this.values[R_FIL]);
				}
			} catch (Exception e) {
				System.out.println("RecyclerPbarModeCheck job.start failed " + e);
			}
		}
	}
	

	/**
	 * On case 3, start a one-time check of the Accumulator and Recycler file indices and modes.
	 */
	public void nextSetDisposition(int caseNumber, int setNumber, SavedDataDisposition disposition) {
		
		// classBugs turns on per-set debug printing.
		if (classBugs)
			System.out.println("RecyclerShotItem, case: " + caseNumber + ", set: " + setNumber);

		/*
		 * Read the devices in a separate thread, only once per item.
		 */
		if (caseNumber == 3 && !recyclerPbarModeCheck) {
			// The flag is set before the thread starts, so a later case 3 for this item does not
			// start a second check.
			recyclerPbarModeCheck = true;
			
			new Thread(new RecyclerPbarModeCheck(disposition)).start();
		}
	}

  public static void setClassBugs(boolean classBugs) {
    RecyclerShotItem.classBugs = classBugs;
  }
  public static boolean isClassBugs() {
    return classBugs;
  }
  public static String dumpPools(boolean dumpRMI,
		                      boolean dumpInput,
		                      boolean dumpDataItem,
		                      boolean dumpApplication,
		                      boolean dumpDaqJob,
		                      boolean dumpRread,
		                      boolean dumpPlot,
		                      boolean dumpTest) {

	  // Dumps the pools of the most recently constructed item, which is null if none has been
	  // built.
	  return SDADataItem.dumpSDA(itemForDumps, dumpRMI, dumpInput, dumpDataItem, dumpApplication, dumpDaqJob, dumpRread, dumpPlot, dumpTest);
  }
}
