/*
 * Builds an SDA data item for E835 storage whose setup comes from superclass data tables selected
 * by usage number 2. The constructor names the item from its flags, refresh builds a fresh
 * instance that carries over connection settings, and initialize reads the tables once and then
 * calls begin. The event methods turn fixed strings into state events, choosing separate event
 * specs for test and production, and getStoreDevice likewise picks one of two numbers by the test
 * flag.
 */
package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.events.DataEventFactory;
import gov.velvetro.controls.daq.events.StateEvent;

import java.io.Serializable;

/**
 * <p>Title: E835StoreItem</p>
 */

public class E835StoreItem extends SDADataItem implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Usage number that selects this item's rows both when populating case titles and when reading
	 * data tables.
	 */
	final int USAGE_NO = 2;

	static DaqUser user = null;

/**
 * Class constructor
 */

	public E835StoreItem(boolean isTest, boolean onShot,
						 boolean oacScalars, boolean oacTriggerSnapshots, boolean oacDAQs,
						 int startupCaseAlias, int startupSetAlias) {

		super(isTest, onShot, oacScalars, oacTriggerSnapshots, oacDAQs, startupCaseAlias, startupSetAlias);

		// Case titles are filled only while the inherited list is still empty, so later instances
		// reuse titles that are already loaded.
		if (caseTitles.size() == 0) populateList(isTest, USAGE_NO);

		this.isTest = isTest;
		this.oneShot = onShot;

		sdaDescription = "E835Store";

		// Each true flag appends a suffix in fixed order, e.g. isTest and oacScalars give
		// "E835StoreTestScalars".
		if (isTest) sdaDescription+="Test";
		if (onShot) sdaDescription+="OneShot";
		if (oacScalars) sdaDescription+="Scalars";
		if (oacTriggerSnapshots) sdaDescription+="Snaps";
		if (oacDAQs) sdaDescription+="Ftps";

	}

	public SDADataItem refresh() {

		// The forced-states flag is read before the replacement is built, because the new instance
		// starts without it; it is reapplied just before returning.
		boolean fst = isTestForcedStates; // save forced states flag
		// Startup case and set aliases are passed on only while firstRefresh is true; otherwise
		// zero is passed.
		SDADataItem item = new E835StoreItem(isTest, oneShot, doScalars, doSnaps, doFtps,
														firstRefresh ? startupCaseAlias : 0,
														firstRefresh ? startupSetAlias : 0);
		item.oac = this.oac;
		item.oacDevicePrefix = this.oacDevicePrefix;
		if (fst) item.forceTestStates(); // reassign forced test states
		return item;
	}

	public String toString() {

		return sdaDescription+" "+super.toString();

	}


/**
 * Initialize the object.
 * Initialize the superclass.
 */
	public void initialize() {

		// Repeated calls print a message and return, so tables are read and begin runs at most
		// once per instance.
		if (initialized) {
			System.out.println("E835StoreItem already initialized");
			return;
		}
		initialized = true;

		// Data tables are read only when scalars has not been loaded yet.
		if (scalars == null) readE835StoreFile();
		begin();

	}

/**
 * Cancel does nothing for this item.
 */
    public void cancel() {
    }

/**
 * Gets the shutdown event.
 */

	public StateEvent shutdownEvent() {

		StateEvent ev = null;
		try {
			// If parsing fails, the exception is printed and null is returned.
			if (!isTest) ev = (StateEvent)DataEventFactory.stringToEvent("s,151321,0,0,*");
			else ev = (StateEvent)DataEventFactory.stringToEvent("s,144375,0,0,*");
		} catch (Exception e) {
			System.out.println("E835StoreItem V:SDAEND "+e);
		}
		return ev;
	}

	public StateEvent modeEvent() {
		StateEvent ev = null;
		try {
			// Outside test mode no mode event is used, so null is returned.
			if (!isTest) ev = null;
			else ev = (StateEvent)DataEventFactory.stringToEvent("s,V:PING,0,0,*");
		} catch (Exception e) {
			System.out.println("ColliderShotItem V:TEVMOD "+e);
		}
		return ev;
	}

	/**
	 * find out if we're in logging mode or not
	 */
	@Override
	public boolean isLoggingMode(int poolMode) {
		// Reports no logging mode, whatever poolMode is.
		return false;
	}

	/**
	 * return String associated with the logging mode
	 */
	@Override
	public String getModeString(int poolMode) {
		return modeString(poolMode);	
	}

	public static String modeString(int mode) {
		return "unknown";
	}
	
	public int getStoreDevice() {
		if (isTest) return 147857;
		else return 147834;
	}

	public String getOwner() {
		return "E835Store";
	}

/**
 * Gets the enabled events for the 835 storage.
 */

	public StateEvent enabledEvent() {

		StateEvent ev = null;
		try {
			if (!isTest) ev = (StateEvent)DataEventFactory.stringToEvent("s,151322,0,0,*");
			else ev = (StateEvent)DataEventFactory.stringToEvent("s,147191,0,0,*");
		} catch (Exception e) {
			System.out.println("E835StoreItem V:835ENB "+e);
		}

		return ev;
	}

	public void readE835StoreFile() {

		// Reads tables for usage 2 under the "E835Store" name, then reports if too many scalars or
		// snaps were requested.
		readDataTables(USAGE_NO, "E835Store");

		   // Notify that we've asked for too many scalars or snaps
		   initializationComplaints();
	}

	public static void setClassBugs(boolean state) {
		classBugs = state;
	}

	public static boolean isClassBugs() {
		return classBugs;
	}
	
	/** Dump the pools of this item as a String. */
	public String dumpPools(boolean scalarSnaps,
								  boolean textSnaps,
								  boolean oac,
								  boolean detailScalars,
								  boolean detailSnaps,
								  boolean detailPings,
								  boolean detailSnapshots,
								  boolean detailDaqs) {
		return dumpSDA(this, scalarSnaps, textSnaps, oac, detailScalars, detailSnaps, 
				detailPings, detailSnapshots, detailDaqs);
	}
}
