/*
 * Implements the abstract base for SDA data items, which play two roles: a monitor item that
 * watches an enabled-state device and a store-number device and starts an SDA job on the item
 * returned by refresh, and the job item that hands the scheduler its per-case collections and
 * device requests. Case configuration comes from a CaseDeviceMapper, through populateList or
 * readDataTables, as parallel per-case lists indexed by case number, while each scalar, snap and
 * FTP request carries a boolean per case. whatDaqs, collections and the get*Item methods turn
 * these into acquisition structures. Readings come back through the Open Access Client hooks,
 * which bump static counters that reportStatistics prints. A test thread can step cases and sets
 * through state requests, separate threads replay saved shot data into a data logger, and an
 * archive monitor starts that replay as store numbers advance.
 */
package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobCompletion;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqJobTroubles;
import gov.velvetro.controls.daq.callback.AcnetErrorCallback;
import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.callback.SettingArrayCallback;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.daq.consolidate.AcnetNodeInfo;
import gov.velvetro.controls.daq.consolidate.FrontEndServices;
import gov.velvetro.controls.daq.consolidate.Monitor;
import gov.velvetro.controls.daq.consolidate.StatesRequest;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.context.SDAContext;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataLoggerArchiveDispositionSDA;
import gov.velvetro.controls.daq.datasource.DataLoggerDisposition;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.datasource.PlotCallback;
import gov.velvetro.controls.daq.datasource.SavedDataDisposition;
import gov.velvetro.controls.daq.datasource.SavedDataSource;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventFactory;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.EmptyDataEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.events.SavedDataEvent;
import gov.velvetro.controls.daq.events.StateEvent;
import gov.velvetro.controls.daq.oac.AfterUserSettingObserver;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.pool.ReceiveData;
import gov.velvetro.controls.daq.schedulers.DataScheduler;
import gov.velvetro.controls.daq.schedulers.DataSchedulerInterface;
import gov.velvetro.controls.daq.schedulers.SDACollection;
import gov.velvetro.controls.daq.schedulers.SchedulerState;
import gov.velvetro.controls.daq.schedulers.SequencedScheduler;
import gov.velvetro.controls.daq.snap.ClassCode;
import gov.velvetro.controls.daq.snap.FTPScope;
import gov.velvetro.controls.daq.snap.ReArm;
import gov.velvetro.controls.daq.snap.SnapScope;
import gov.velvetro.controls.daq.snap.Trigger;
import gov.velvetro.controls.daq.util.EngineRestart;
import gov.velvetro.controls.daq.util.EngineShutdown;
import gov.velvetro.controls.daq.util.ShutdownObserver;
import gov.velvetro.controls.daq.util.Signaler;
import gov.velvetro.controls.db.DbServer;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Abstract class the SDA requests data items derive from.
 */
public abstract class SDADataItem extends DaqDataItem implements Serializable,
		SchedulerState, AfterUserSettingObserver, DbServer.Constants {
	private static final long serialVersionUID = 1;

	/**
	 * This is the development/test flag. It is protected to allow sub-classes
	 * to share it.
	 */
	protected static transient boolean classBugs = false;

	/**
	 * This flag causes cases, which have been suppressed, to be skipped.
	 */
	private static boolean honorSuppressed = true;

	/**
	 * Enable timing development.
	 */
	private static boolean timingBugs = false;

	/**
	 * During initialization, errors are built-up into this buffer.
	 */
	private static transient StringBuffer complaints = null;

	/**
	 * Events leading up to a restart of the SDA are added to this list.
	 */
	private static transient StringBuffer restartLog = null;

	/**
	 * State values compared with the integer reading of the enabled device in AnotherTest.run and
	 * MonitorStore.update; NEW_FILE_ENABLED is also the value AnotherTest requests back on that
	 * device.
	 */
	public final static int ENABLED = 1;
	public final static int DISABLED = 2;
	public final static int NEW_FILE_ENABLED = 3;

	// --- implement a specific report of statistics ---

	private static transient int numOac = 0;
	/**
	 * The counters from here down are static, so every instance in the process adds to the same
	 * totals; reportStatistics prints only the nonzero ones and clearStatistics resets them.
	 */
	private static transient int numSetOac = 0;
	private static transient int numSetOacNull = 0;
	private static transient int numSetOacExceptions = 0;
	private static transient String lastSetOacException = null;
	private static transient int numClientLog = 0;
	private static transient int numClientLogNull = 0;
	private static transient int numClientErrorSubstituteNull = 0;
	private static transient int numClientNotLoggingMode = 0;
	private static transient int numClientLogExceptions = 0;
	private static transient String lastClientLogException = null;
	private static transient int numDevicesForCalculation = 0;
	private static transient int numDevicesForCalculationNull = 0;
	private static transient int numDevicesForCalculationCheck = 0;
	private static transient int numDuplicateCheckMapRejected = 0;
	/**
	 * Progress line of the latest populate phase, overwritten after each saved-data job and
	 * printed by reportStatistics.
	 */
	private static transient String lastPopulateShotMapping = null;
	private static transient int numPopulatePutGood = 0;
	private static transient int numPopulateFindGood = 0;
	private static transient int numPopulatePutPoor = 0;
	private static transient int numPopulateFindPoor = 0;
	private static transient int numPopulatePutUnknown = 0;
	private static transient int numPopulateFindUnknown = 0;
	private static transient int numPopulateError = 0;
	private static transient int numPopulateTotalOk = 0;
	private static transient int numPopulateJobs = 0;
	private static transient int numPopulateLastCheck = 0;
	/**
	 * Store-over counters, bumped by StoreOverEntry when a file alias, case and set combination is
	 * seen again with a different file or collection index.
	 */
	private static transient int numHigherStoreOverFileIndex = 0;
	private static transient int numHigherStoreOverCollectionIndex = 0;
	private static transient int numStoreOverLists = 0;
	private static transient int numStoreOverListEntries = 0;
	private static transient int numSets = 0;
	private static transient int numGoodYes = 0;
	private static transient int numGoodNo = 0;
	private static transient int numStoreOverYes = 0;
	private static transient int numStoreOverNo = 0;
	private static transient int numDiscardLargeElement = 0;
	private static transient int numException = 0;
	private static transient int numReportStatistics = 0;
	/**
	 * Set only by clearStatistics, so reports can show how long the counters have been
	 * accumulating.
	 */
	private static transient Date lastClearedStatistics = null;

    /**
     * Scalar requests; readDataTables appends to this list, initializationComplaints sorts it and
     * end() drops it. Each entry's cases array has one flag per case index.
     */
    protected transient LinkedList<SDAScalarDevice> scalars = null;

	/**
	 * Snap and FTP request lists follow the same life cycle as scalars: created and appended by
	 * readDataTables, sorted by initializationComplaints and nulled by end().
	 */
	private transient LinkedList<SDASnapRequest> snaps = null;
	private transient LinkedList<SDAFtpRequest> ftps = null;

	/**
	 * Heading text that dumpSDA and initializationComplaints put in front of their reports.
	 */
	protected String sdaDescription = null;
	/**
	 * Number of entries defines the number of cases; every per-case list below is indexed by the
	 * same case index and is swapped for the lists held in cdm.usages by populateList and
	 * readDataTables.
	 */
	protected transient ArrayList<String> caseTitles = new ArrayList<String>();
	/**
	 * Per-case events handed to each SDACollection in the order arm, disArm, end, set for the
	 * first and second event of each kind; a null entry means the case has no such event.
	 */
	private transient ArrayList<DataEvent> arm1 = new ArrayList<DataEvent>();
	private transient ArrayList<DataEvent> arm2 = new ArrayList<DataEvent>();
	private transient ArrayList<DataEvent> disArm1 = new ArrayList<DataEvent>();
	private transient ArrayList<DataEvent> disArm2 = new ArrayList<DataEvent>();
	private transient ArrayList<DataEvent> end1 = new ArrayList<DataEvent>();
	private transient ArrayList<DataEvent> end2 = new ArrayList<DataEvent>();
	private transient ArrayList<DataEvent> set1 = new ArrayList<DataEvent>();
	private transient ArrayList<DataEvent> set2 = new ArrayList<DataEvent>();
	/**
	 * Per-case flags; while honorSuppressed is set, collections, dumpSDA and the forced-state test
	 * all skip cases flagged here.
	 */
	private transient ArrayList<Boolean> suppressed = new ArrayList<Boolean>();
	/**
	 * Per-case options passed through to SDACollection; multipleSets also picks how SDATest steps
	 * sets and whether collections runs an InitialCaseCheck.
	 */
	private transient ArrayList<Boolean> multipleCollections = new ArrayList<Boolean>();
	private transient ArrayList<Boolean> multipleSets = new ArrayList<Boolean>();
	private transient ArrayList<Boolean> concurrentOk = new ArrayList<Boolean>();

	// true while the sets of a forced test case are being stepped
	private volatile boolean deferCaseWhileSets = false;

	/**
	 * Cleared by the populate thread so that the next initialize call rebuilds the scalar list;
	 * whatDaqs calls initialize while it is false.
	 */
	protected boolean initialized = false;
	/**
	 * Choose which of the three collection kinds collections() builds per case, and which parts
	 * the test name carries.
	 */
	protected boolean doScalars = false;
	protected boolean doSnaps = false;
	protected boolean doFtps = false;
	/**
	 * Test mode lets forceTestStates succeed, rewrites the case events in readDataTables and makes
	 * begin watch the auto-test device.
	 */
	protected boolean isTest = false;

	/**
	 * If true, this is the monitor that starts SDA jobs; otherwise this item
	 * is an SDA job.
	 */
	private boolean isMonitor = true;

	/*
	 * for test operation
	 */
	protected boolean isTestForcedStates = false;
	/**
	 * A one-shot item is refused by begin, so it never starts a monitor or a test.
	 */
	protected boolean oneShot = false;
	// used by monitor
	private transient MonitorStore monitor = null;
	/**
	 * Latched by end(true); once set, end, begin, enableFirstStore and enableAnotherTest all
	 * return at once.
	 */
	private transient boolean shuttingDown = false;

	/**
	 * For controls interface to Open Access Client requests.
	 */
	protected transient OpenAccessClientStub oac = null;
	/**
	 * Prefix for every client device name; PopulateSDADataLogger's constructor overwrites it with
	 * its own prefix argument.
	 */
	protected transient String oacDevicePrefix = null;

	/**
	 * Created by begin; SDATest.startSDAShot blocks on it and schedulerEnd signals it, which also
	 * gates whether schedulerEnd calls end(false).
	 */
	private transient Signaler waitTestSignal = null;
	/**
	 * Status and control properties of the prefixed auto-test device, filled by begin in test
	 * mode; the control one notifies this item through afterUserSettingData.
	 */
	private transient OpenAccessClientData autoTestStatusData = null;
	private transient OpenAccessClientData autoTestControlData = null;
	/**
	 * At most one enable check is tracked: starting another one stops the previous check's job
	 * first.
	 */
	private transient AnotherTest anotherTestIfEnabled = null;
	private transient SDATest sdaTest = null;
	/**
	 * Read by AnotherTest.run and MonitorStore.monitorEnd; the MonitorStore constructor resets it
	 * to false.
	 */
	private transient boolean engineShutdown = false;
	/**
	 * Bumped by each AnotherTest when it is constructed, so a check can tell whether a newer one
	 * has been created since.
	 */
	private transient int nextAnotherTestId = 0;
	/**
	 * Time the last SDA job was started, used by getShotSetupTime.
	 */
	private transient Date shotSetupTime = null;

	/**
	 * Static handshake between SDATest.update and the *Completed callbacks: the test clears them
	 * when it forces a case or set and waits until all three are true again.
	 */
	private static transient volatile boolean readyNextScalarTest = true;
	private static transient volatile boolean readyNextSnapTest = true;
	private static transient volatile boolean readyNextFtpTest = true;

	/**
	 * This is the Open Access Client SDA mode.
	 */
	private transient int sdaMode = 0;
	/**
	 * Derived from the MODE value written through setOacDevice; sdaClientLog forwards readings to
	 * the client log only while it is true.
	 */
	private transient boolean loggingMode = false;

	/**
	 * Case and set alias to resume at startup; startupCaseAliasContinue clears both after one use,
	 * and InitialCaseCheck may clear the case alias.
	 */
	protected transient int startupCaseAlias = 0;
	protected transient int startupSetAlias = 0;
	/**
	 * Cleared the first time the monitor starts an SDA job.
	 */
	protected transient boolean firstRefresh = true;

	/**
	 * Static guard so only one PopulateSDADataLogger runs at a time; SDAArchiveMonitor polls it to
	 * wait for a run to finish.
	 */
	private static transient boolean populateSDALoggerInProgress = false;

	/**
	 * Keys of device name, property and collection index already forwarded by setOacDevice;
	 * created by schedulerBegin, which must run before setOacDevice is given a disposition.
	 */
	private transient HashMap<String, String> duplicateCheckMap = null;

	/**
	 * @param mode
	 *            as returned by the accelerator
	 * @return mode name as a string
	 */
	public abstract String getModeString(int mode);

	/**
	 * Derived class defined event for the device signaling SDA mode.
	 * 
	 * @return state event
	 */
	public abstract StateEvent modeEvent();

	/**
	 * @param mode
	 *            as returned by the accelerator
	 * @return true if the mode is a logging mode
	 */
	public abstract boolean isLoggingMode(int mode);

	/**
	 * @return the shutdown state event
	 */
	public abstract StateEvent shutdownEvent();

	/**
	 * @return the state event whose device tells whether SDA is enabled
	 */
	public abstract StateEvent enabledEvent();

	/**
	 * @return owner name used for saved data and test names
	 */
	public abstract String getOwner();

	/**
	 * @return device index of the store number device
	 */
	public abstract int getStoreDevice();

	/**
	 * Populate the study lists of this item.
	 */
	public abstract void initialize();

	public abstract void cancel();

	/**
	 * Return same instance after re-initializing or a new instance of this
	 * object, to be used for the next SDA job.
	 * 
	 * @return the item to run as the SDA job
	 */
	public abstract SDADataItem refresh();

	/**
	 * Constructor for the collection.
	 * 
	 * @param isTest
	 *            SDA Functioning in stand-alone test mode
	 * @param oneShot
	 *            SDA only reads one shot
	 * @param doScalars
	 *            true if scalar functions are desired
	 * @param doSnaps
	 *            true if snapshot functions are desired
	 * @param doFtps
	 *            true if fast time plot functions are desired
	 * @param startupCaseAlias
	 *            alias of case SDAMonitor is to enable on, or 0 for normal
	 *            event generation
	 * @param startupSetAlias
	 *            alias of set SDAMonitor is to enable on, or 0 for normal event
	 *            generation
	 */
	public SDADataItem(boolean isTest, boolean oneShot, boolean doScalars,
			boolean doSnaps, boolean doFtps, int startupCaseAlias,
			int startupSetAlias) {
		super(19);

		this.isTest = isTest;
		this.oneShot = oneShot;

		this.doScalars = doScalars;
		this.doSnaps = doSnaps;
		this.doFtps = doFtps;

		this.startupCaseAlias = startupCaseAlias;
		this.startupSetAlias = startupSetAlias;
	}

	/**
	 * Request the SDA to start-up with forced test states. Only allowed in
	 * test mode.
	 * 
	 * @return true if test steps will be performed
	 */
	public boolean forceTestStates() {
		// Only sets the flag; the test thread itself starts later from begin through
		// beginTestForcedStates.
		if (!isTest) {
			return false;
		}
		isTestForcedStates = true;
		return true;
	}

	public boolean isTest() {
		return isTest;
	}

	/**
	 * Build a complaint describing which request of a case matches the given
	 * device.
	 * 
	 * @param caseIndex
	 *            index in ArrayList's
	 * @param daq
	 *            to report in complaint
	 * @param isScalar
	 *            true for scalar complaint
	 * @param isSnap
	 *            true for snap complaint
	 * @param isFtp
	 *            true for ftp complaint
	 * @return complaint or null
	 */
	public String outOfTimeComplaint(int caseIndex, WhatDaq daq,
			boolean isScalar, boolean isSnap, boolean isFtp) {
		// Returns the first request matching both the device and property of daq that is selected
		// for the case, formatted as title, case index, event and source; null when nothing
		// matches or no kind flag is set.
		String complaint = null;
		if (isScalar) {
			// caseIndex must be below the number of cases: getScalarList(caseIndex) returns null
			// otherwise, and its result is already limited to the case.
			Iterator<SDAScalarDevice> li = getScalarList(caseIndex).iterator();
			SDAScalarDevice sd = null;
			while (li.hasNext()) {
				sd = li.next();
				if (sd.getDeviceIndex() == daq.getDeviceIndex()
						&& sd.getPropertyIndex() == daq.getPropertyIndex()
						&& sd.cases[caseIndex]) {
					complaint = caseTitles.get(caseIndex) + ", " + caseIndex
							+ " on " + sd.onEvent.toTerseString() + " from "
							+ daq.getNodeInfo() + ", " + daq.getDeviceName();
					break;
				}
			}
		} else if (isSnap) {
			// Snap and FTP searches scan the full list and check the case flag themselves.
			Iterator<SDASnapRequest> li = getSnapshotList().iterator();
			SDASnapRequest sr = null;
			while (li.hasNext()) {
				sr = li.next();
				if (sr.device.getDeviceIndex() == daq.getDeviceIndex()
						&& sr.device.getPropertyIndex() == daq
								.getPropertyIndex()
						&& sr.cases[caseIndex]) {
					complaint = caseTitles.get(caseIndex) + ", " + caseIndex
							+ " on " + sr + " from " + daq.getNodeInfo();
					break;
				}
			}
		} else if (isFtp) {
			Iterator<SDAFtpRequest> li = getFastTimePlotList().iterator();
			SDAFtpRequest sf = null;
			while (li.hasNext()) {
				sf = li.next();
				if (sf.device.getDeviceIndex() == daq.getDeviceIndex()
						&& sf.device.getPropertyIndex() == daq
								.getPropertyIndex()
						&& sf.cases[caseIndex]) {
					complaint = caseTitles.get(caseIndex) + ", " + caseIndex
							+ " on " + sf + " from " + daq.getNodeInfo();
					break;
				}
			}
		}

		return complaint;
	}

	/**
	 * Continue the collection matching the startup case alias at the startup
	 * set alias, then clear both aliases.
	 * 
	 * @param scheduler
	 *            to continue the collection
	 * @param collections
	 *            defined in flight
	 */
	public void startupCaseAliasContinue(SequencedScheduler scheduler,
			List<SDACollection> collections) {
		// Alias 0 means no startup resume; otherwise each flight collection whose alias equals the
		// startup case alias is continued at the startup set alias.
		if (startupCaseAlias != 0) {
			SDACollection collection;
			Iterator<SDACollection> li = null;
			// Iteration happens under the list's lock, so other code that changes the collection
			// list while holding the same lock cannot interleave.
			synchronized (collections) {
				li = collections.iterator();
				while (li != null && li.hasNext()) {
					collection = li.next();
					if (startupCaseAlias == collection.alias()) {
						// Every matching collection is continued, not just the first one.
						scheduler.collectionContinue(startupCaseAlias,
								startupSetAlias, collection);
					}
				}
			}
		}

		// one shot
		startupCaseAlias = 0;
		// Both aliases are cleared even when nothing matched or the alias was already 0, so a
		// later call never resumes again.
		startupSetAlias = 0;
	}

	/**
	 * Start the test thread that forces case and set states.
	 */
	public void beginTestForcedStates() {
		if (isTestForcedStates) {

			// Size of the test set table handed to SDATest: 37 sets normally, 3 for the two
			// subclass types tested here.
			int numTestSets = 37;
			if (this instanceof PbarTransferShotItem
					|| this instanceof RecyclerShotItem) {
				numTestSets = 3;
			}

			System.out.println("SDADataItem, sleep before new SDATest()");
			sdaTest = new SDATest(numTestSets);

			try {
				if (classBugs)
					System.out.println("SDATest.start");
				// The thread runs startSDAShot, which blocks until waitTestSignal is signalled.
				sdaTest.start();
			} catch (Exception e) {
				System.out.println("SDATest " + e);
			}
		}
	}

	/**
	 * Replace any running enabled check with a new one that is not the first
	 * job.
	 */
	public void enableAnotherTest() {
		// Ignored once shutdown has begun, so no new check thread starts during end(true).
		if (shuttingDown) {
			oacLog("enableAnotherTest but shutting down");
			return;
		}

		// kill off the old test
		if (anotherTestIfEnabled != null) {
			oacLog("enableAnotherTest.testEnd");
			// Stops the previous check's job; the old thread may still be running, but the id
			// check in run stops it from starting a job.
			anotherTestIfEnabled.testEnd();
		}

		oacLog("enableAnotherTest");
		// A non-first check never starts a job itself; it only requests NEW_FILE_ENABLED when it
		// reads that state.
		anotherTestIfEnabled = new AnotherTest(false);
		new Thread(anotherTestIfEnabled).start();
	}

	/**
	 * Inform a running test that a case has completed.
	 * 
	 * @param caseIndex
	 *            case completed
	 * @param setIndex
	 *            set completed
	 */
	public void scalarCompleted(int caseIndex, int setIndex) {
		if (classBugs) {
			System.out.println("SDADataItem, scalarCompleted" + ", case: "
					+ caseIndex + ", set: " + setIndex);
		}
		// Lets SDATest.update move on once the snap and FTP flags are also true.
		readyNextScalarTest = true;
	}

	// enable flag
	public void snapCompleted(int caseIndex, int setIndex) {
		if (classBugs) {
			System.out.println("SDADataItem, snapCompleted" + ", case: "
					+ caseIndex + ", set: " + setIndex);
		}
		readyNextSnapTest = true;
	}

	// enable flag
	public void ftpCompleted(int caseIndex, int setIndex) {
		if (classBugs) {
			System.out.println("SDADataItem, ftpCompleted" + ", case: "
					+ caseIndex + ", set: " + setIndex);
		}
		readyNextFtpTest = true;
	}

	/**
	 * Hook to prepare for the next set; does nothing here.
	 * 
	 * @param caseIndex
	 *            to receive data
	 * @param setIndex
	 *            to receive data
	 * @param disposition
	 *            holding the information to create data events
	 */
	public void nextSetDisposition(int caseIndex, int setIndex,
			SavedDataDisposition disposition) {

	}

	/**
	 * Check the enabled state and, if enabled, start the SDA job for the first
	 * time for this store.
	 */
	public void enableFirstStore() {
		// Same guard as enableAnotherTest: nothing starts after end(true).
		if (shuttingDown) {
			oacLog("enableFirstStore(), but shuttingDown");
			return;
		}

		if (classBugs) {
			System.out.println("SDADataItem.enableFirstStore()");
		}

		// kill off the old test
		if (anotherTestIfEnabled != null) {
			oacLog("enableFirstStore.testEnd");
			anotherTestIfEnabled.testEnd();
		}

		oacLog("enableFirstStore");
		// A first-store check starts the SDA job through the monitor when it reads ENABLED.
		anotherTestIfEnabled = new AnotherTest(true);
		new Thread(anotherTestIfEnabled).start();

		if (classBugs) {
			System.out.println("SDADataItem.enableFirstStore() return");
		}
	}

	/**
	 * Create a map of case numbers to order numbers from the case table.
	 * 
	 * @param usage
	 *            id for separate databases
	 * @return map by case number of order number
	 */
	public HashMap<String, String> getCaseMapping(int usage) {
		// Maps trimmed case_no to trimmed order_no for one usage; a duplicate case_no keeps the
		// last row read, and an SQLException leaves whatever rows were read before it.
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			// usage is an int, so the concatenated query text holds only digits for it.
			ResultSet curs = DbServer.getPostgreSQLServer("srdb")
					.executeQuery("SELECT case_no, order_no FROM srdb.case_table WHERE usage_no="
							+ usage);

			while (curs.next()) {
				map.put(curs.getString(1).trim(), curs.getString(2).trim());
			}
			curs.close();
		} catch (SQLException e) {
			System.out.println("In getCaseMapping caught: " + e);
		}
		return map;
	}

	transient CaseDeviceMapper cdm = null;

	/**
	 * Re-read the case tables and take the case lists for the usage.
	 * 
	 * @param test
	 *            if true, instantiate a developement configuration
	 * @param usage
	 *            specific usage id
	 */
	public void populateList(boolean test, int usage) {
		if (timingBugs)
			System.out.println("SDADataItem, populateList() 1 " + new Date());

		// The mapper is built once with the arguments of the first call; later calls only
		// reinitialize it.
		if (cdm == null)
			cdm = new CaseDeviceMapper(usage, test);
		if (timingBugs)
			System.out.println("SDADataItem, populateList() 2 " + new Date());
		// re-read the case table, suppressed flags might change
		cdm.initialize(usage, test);
		if (timingBugs)
			System.out.println("SDADataItem, populateList() 3 " + new Date());
		// Usage 0 re-reads the tables but keeps the current per-case lists, because usages is
		// indexed from usage 1.
		if (usage == 0)
			return;

		// Usage n is entry n-1; only some slots of the entry are per-case lists used here, e.g.
		// usage 2 takes caseTitles from usages.get(1)[0].
		caseTitles = cdm.usages.get(usage - 1)[0];
		multipleCollections = cdm.usages.get(usage - 1)[1];
		multipleSets = cdm.usages.get(usage - 1)[2];
		concurrentOk = cdm.usages.get(usage - 1)[3];
		arm1 = cdm.usages.get(usage - 1)[8];
		arm2 = cdm.usages.get(usage - 1)[9];
		disArm1 = cdm.usages.get(usage - 1)[10];
		disArm2 = cdm.usages.get(usage - 1)[11];
		end1 = cdm.usages.get(usage - 1)[12];
		end2 = cdm.usages.get(usage - 1)[13];
		set1 = cdm.usages.get(usage - 1)[14];
		set2 = cdm.usages.get(usage - 1)[15];
		suppressed = cdm.usages.get(usage - 1)[18];

		if (timingBugs)
			System.out.println("SDADataItem, populateList() 4 " + new Date());
	}

	/**
	 * Read the case, scalar, snap and ftp definitions from the database
	 * tables.
	 * 
	 * @param usage
	 *            usage id, 0 for none
	 * @param owner
	 *            not used
	 * @return error status strings
	 */
	public String readDataTables(int usage, String owner) {
		if (timingBugs)
			System.out
					.println("SDADataItem, readDataTables() 1 " + new Date());
		// Both buffers are static and replaced on each call, so complaints and the restart log
		// cover only the latest read.
		complaints = new StringBuffer();
		restartLog = new StringBuffer();

		if (cdm == null)
			cdm = new CaseDeviceMapper(usage, isTest);
		if (timingBugs)
			System.out
					.println("SDADataItem, readDataTables() 2 " + new Date());
		// Snap and FTP definitions are (re)built in the mapper before the usage's lists are taken.
		cdm.createSnaps(usage, isTest);
		cdm.createFTP(usage, isTest);
		if (timingBugs)
			System.out
					.println("SDADataItem, readDataTables() 3 " + new Date());
		// With usage 0 the per-case lists stay as they were and the request lists may stay null.
		if (usage != 0) {
			caseTitles = cdm.usages.get(usage - 1)[0];
			multipleCollections = cdm.usages.get(usage - 1)[1];
			multipleSets = cdm.usages.get(usage - 1)[2];
			concurrentOk = cdm.usages.get(usage - 1)[3];
			arm1 = cdm.usages.get(usage - 1)[8];
			arm2 = cdm.usages.get(usage - 1)[9];
			disArm1 = cdm.usages.get(usage - 1)[10];
			disArm2 = cdm.usages.get(usage - 1)[11];
			end1 = cdm.usages.get(usage - 1)[12];
			end2 = cdm.usages.get(usage - 1)[13];
			set1 = cdm.usages.get(usage - 1)[14];
			set2 = cdm.usages.get(usage - 1)[15];
			suppressed = cdm.usages.get(usage - 1)[18];

			// Lists are created on first use, then appended to, so lists that already hold
			// requests gain the new entries rather than being replaced.
			if (ftps == null)
				ftps = new LinkedList<SDAFtpRequest>();
			if (snaps == null)
				snaps = new LinkedList<SDASnapRequest>();
			if (scalars == null)
				scalars = new LinkedList<SDAScalarDevice>();

			ftps.addAll(cdm.usages.get(usage - 1)[16]);
			snaps.addAll(cdm.usages.get(usage - 1)[7]);
			scalars.addAll(cdm.usages.get(usage - 1)[5]);
		}
		if (timingBugs)
			System.out
					.println("SDADataItem, readDataTables() 4 " + new Date());

		// in test, cases are driven by the test state devices
		if (isTest) {
			System.out
					.println("SDADataItem in test, watching test state "
							+ "devices and allowing multiple collections");
			// In test mode every case's events are rebuilt around the same fixed device that
			// SDATest.update drives with StatesRequest, keyed by the case index.
			int ii = 0;
			int numCases = arm1.size();
			while (ii < numCases) {
				// Every event slot is cleared first, so a slot whose parse fails stays null
				// instead of keeping the table's event.
				arm1.set(ii, null);
				arm2.set(ii, null);
				disArm1.set(ii, null);
				disArm2.set(ii, null);
				end1.set(ii, null);
				end2.set(ii, null);
				set1.set(ii, null);
				set2.set(ii, null);

				// Test cases never run concurrently but always allow multiple collections.
				concurrentOk.set(ii, new Boolean(false));
				multipleCollections.set(ii, new Boolean(true));

				try {
					// Arm and disArm differ only in the trailing comparison, so a case arms when
					// the test device equals its index and disarms when it no longer does.
					arm1.set(ii, DataEventFactory
							.stringToEvent("s,144373," + ii + ",0,="));
					disArm1.set(ii, DataEventFactory
							.stringToEvent("s,144373," + ii + ",0,!="));
					// End event carries 5*60*1000 = 300000 where the arm event carries 0.
					end1.set(ii, DataEventFactory
							.stringToEvent("s,144373," + ii
									+ "," + (5 * 60 * 1000) + ",!="));
					// Only cases with multiple sets get a set event, on the second fixed test
					// device that SDATest drives with set numbers.
					if (multipleSets.get(ii)) {
						set1.set(ii, DataEventFactory
								.stringToEvent("s,144374,0,0,!="));
					}
				} catch (Exception e) {
					// A parse failure only prints; the loop goes on with the next case.
					System.out.println("DataEventFactory SDADataItem test" + e);
				}
				ii++;
			}
		}
		if (timingBugs)
			System.out
					.println("SDADataItem, readDataTables() 5 " + new Date());
		// Mapper complaints are appended after those collected here, and the whole buffer is
		// returned.
		complaints.append(cdm.complains);
		return complaints.toString();
	}

	/**
	 * Add a summary of cases, scalars and device errors to the complaints and
	 * sort the request lists.
	 */
	public void initializationComplaints() {
		if (timingBugs)
			System.out.println("SDADataItem, initializationComplaints() 1 "
					+ new Date());

		// Needs readDataTables first: complaints, scalars, snaps and ftps must not be null here.
		complaints.append("\r\n" + sdaDescription
				+ " initializationComplaints() at " + new Date()
				+ ", found " + caseTitles.size() + " cases");
		complaints.append("\r\nScalar count: " + scalars.size());
		// whatDaqs with no receiver or scheduler just builds the device list, calling initialize
		// first if it has not run.
		Vector devices = whatDaqs(0, null, null);
		complaints.append("\r\nWhatDaq count: " + devices.size());

		WhatDaq device = null;
		Iterator<WhatDaq> li = devices.iterator();
		while (li.hasNext()) {
			// Device index 0 is reported as a scalar device that does not exist.
			if ((device = li.next()).getDeviceIndex() == 0) {
				complaints.append("\r\nNon-existent scalar device: "
						+ device.getDeviceName());
			}

			// Only the low 16 bits are shown, e.g. an error of -1 prints as ffff.
			if (device.getError() != 0) {
				complaints.append("\r\nScalarError: " + device + ", "
						+ Integer.toHexString(device.getError() & 0xffff));
			}
		}

		// Sorting here puts the request lists in order for the later listings and for the populate
		// thread's neighbour-based dedupe.
		Collections.sort(ftps);
		Collections.sort(snaps);
		Collections.sort(scalars);

		if (timingBugs)
		System.out.println("SDADataItem, initializationComplaints() 2 "
				+ new Date());
	}

	/**
	 * Stop the SDA job of the monitor, if any.
	 */
	public synchronized void processShutdownEvent() {
		// Only a monitor with a running job has anything to stop.
		if (monitor != null && monitor.sdaJob != null) {
			oacLog("processShutdownEvent");

			try {
				if (classBugs)
					System.out.println("MonitorStore, processShutdownEvent");
				monitor.sdaJob.stop();
			} catch (Exception e) {
				oacLog("stop " + e);
				System.out.println("processShutdownEvent job.stop " + e);
			}
			// The reference is cleared even when stop threw, so isRestartRefused no longer sees a
			// running job.
			monitor.sdaJob = null;
		}
	}

	/*
	 * Reads the enabled device once; for the first job starts the SDA job when
	 * ENABLED, otherwise requests NEW_FILE_ENABLED when that state is read.
	 */
	class AnotherTest extends MonitorChangeDisposition implements Runnable {
		private static final long serialVersionUID = 1L;

		/**
		 * Taken from the outer counter at construction; run compares it with the counter to see if
		 * a newer check has been created.
		 */
		int thisAnotherTestId = ++nextAnotherTestId;
		/**
		 * Stays DISABLED unless a good reading arrives, so a failed or errored read starts
		 * nothing.
		 */
		int state = DISABLED;
		boolean firstJob;
		DaqJob job = null;

		public AnotherTest(boolean firstJob) {
			this.firstJob = firstJob;
		}

		public void run() {

			try{
			Thread.currentThread().setName("SDADataItemAnotherTest");
			if (timingBugs)
				System.out.println("SDADataItem, AnotherTest run() 1 "
						+ new Date());

			if (isClassBugs()) {
				System.out.println("SDADataItem, Checking enabled");
			}

			// Reads property 12 of the enabled device, one request only.
			AcceleratorDevicesItem devices = new AcceleratorDevicesItem();
			devices.addDevice(new AcceleratorDevice(enabledEvent()
					.deviceIndex(), 12, 0, 0));

			// One immediate read with this object as disposition, so the value arrives through
			// reading() below.
			job = new DaqJob(new AcceleratorSource(), this, devices,
					new OnceImmediateEvent(), SequencedScheduler.getSDAUser(),
					new DaqJobControl(null, null, null, true));
			job.setLocalJob();

			if (isClassBugs()) {
				System.out.println("SDADataItem, Starting check enabled");
			}
			job.start();

			if (isClassBugs()) {
				System.out.println("SDADataItem, Waiting for completion enabled");
			}
			// Blocks until the read is done, so state holds the reading (or DISABLED) for the
			// checks below.
			job.waitForCompletion();
			// After engine or item shutdown the result is ignored.
			if (engineShutdown) {
				return;
			}
			if (shuttingDown) {
				return;
			}

			if (isClassBugs()) {
				System.out.println("SDADataItem, Checking enabled returned "
						+ state);
			}
			if (timingBugs)
				System.out.println("SDADataItem, AnotherTest run() 2 "
						+ new Date());

			// Only a first-store check with ENABLED starts the job; ENABLED seen by a later check,
			// and any other mix, does nothing.
			if (firstJob && state == ENABLED) {
				if (monitor != null) {
					if (isClassBugs()) {
						System.out.println("SDADataItem, firstJob starting");
					}
					oacLog("firstJob, ENABLED, monitor not null");

					// A newer AnotherTest created while this one waited supersedes it, so two
					// checks never both start a job.
					if (thisAnotherTestId != nextAnotherTestId) {
						oacLog("superceded nextAnotherTestId");
						return;
					}
					// The monitor stops any previous job before starting a new one.
					monitor.startSDAJob();
					return;
				}

				else {
					if (isClassBugs()) {
						System.out
								.println("SDADataItem, firstJob and monitor is null");
					}
				}
			} else if (!firstJob && state == NEW_FILE_ENABLED) {
				oacLog("not firstJob, NEW_FILE_ENABLED");
				if (isClassBugs()) {
					System.out.println("SDADataItem, anotherJob statesRequest");
				}

				// Requests NEW_FILE_ENABLED on the enabled device; when MonitorStore.update sees
				// that state it schedules startSDAJob.
				new StatesRequest(enabledEvent().deviceIndex(),
						(short) NEW_FILE_ENABLED);
			}
			}
			catch(Exception e){
				System.out.println("AnotherTest job.start failed " + e);
				e.printStackTrace();
			}
			if (timingBugs)
				System.out.println("SDADataItem, AnotherTest run() 3 " + new Date());
			if (isClassBugs()) {
				System.out.println("SDADataItem, anotherTest finished");
			}
		}

		/**
		 * Safe to call more than once: the job reference is cleared after a successful stop.
		 */
		public void testEnd() {
			if (job != null) {
				try {
					job.stop();
					job = null;
				} catch (Exception e) {
					System.out.println("SDADataItem, AnotherTest shutdown " + e);
				}
			}
		}

		// called out of DaqJob when a new read occurs
		public void reading(WhatDaq daq, int index, int error, Date time,
				CollectionContext context, double reading) {

			if (isClassBugs()) {
				System.out.println("SDADataItem, " + daq + ", "
						+ Integer.toHexString(error & 0xffff) + ", " + reading);
			}
			// Error readings are logged and ignored, leaving state at its previous value.
			if (error != 0) {
				if (isClassBugs()) {
					System.out.println("SDADataItem, AnotherTest reading: "
							+ reading + ", " + "error: "
							+ Integer.toHexString(error & 0xffff));
				}
				return;
			}
			// keep the state read from the enabled device
			state = (int) reading;
		}
	}

	/**
	 * Collect the WhatDaqs of scalars, in chunks of 100, followed by the snap
	 * and ftp devices.
	 * 
	 * @param dataIndex
	 *            is the first available handle to assign data to
	 * @param receiveData
	 *            is the object to send data to
	 * @param scheduler
	 *            is the scheduler of the data
	 * @return a Vector containing the devices
	 */
	public Vector<Serializable> whatDaqs(int dataIndex,
			ReceiveData receiveData, DataSchedulerInterface scheduler) {

		if (timingBugs)
			System.out.println("SDADataItem, whatDaqs() 1 " + new Date());

		Vector<Serializable> v = new Vector<Serializable>();

		// initialize on first use
		if (!initialized) {
			// Lazily builds the request lists the first time devices are asked for.
			this.initialize();
		}

		SDAScalarDevice sd;
		SDASnapRequest sr;
		SDAFtpRequest sf;

		// Scalars are turned into WhatDaqs 100 at a time; e.g. 250 scalars make chunks of 100, 100
		// and 50, then a fourth pass finds none and stops.
		int chunk = 100;
		AcceleratorDevicesItem adi;
		Iterator<SDAScalarDevice> li = getScalarList().iterator();
		while(true) {
			adi = new AcceleratorDevicesItem();
			sd = null;
			
			int count = 0;
			// The same iterator is kept across passes, so each pass continues where the last chunk
			// stopped.
			while (li.hasNext()) {
			 sd = li.next();
				adi.addDevice(sd);
				count++;
				if(count>=chunk)
					break;
			}
			
			// An empty chunk ends the loop, including when there are no scalars at all.
			if(count==0)
				break;
			// Each chunk starts its handles at the running dataIndex, so handles stay unique
			// across chunks.
			Vector deviceList = adi.whatDaqs(dataIndex, receiveData, scheduler);
			if (timingBugs)
				System.out
				.println("SDADataItem, whatDaqs() 2 " + new Date());

			v.addAll(deviceList);
			// Handles advance by the number of WhatDaqs returned, which may differ from the number
			// of scalars added.
			dataIndex+=deviceList.size();
		}
		
		if (timingBugs)
			System.out.println("SDADataItem, whatDaqs() 3 " + new Date());

		// snap and ftp devices are added as they are, not as WhatDaqs
		Iterator<SDASnapRequest> li3 = getSnapshotList().iterator();
		sr = null;
		while (li3.hasNext()) {
			sr = li3.next();
			// Snap and FTP devices take the next handles in order after the scalars, and are wired
			// to the same receiver and scheduler.
			sr.device.receiveDataId = dataIndex++;
			sr.device.receiveData = receiveData;
			sr.device.sch = scheduler;
			v.add(sr.device);
		}

		Iterator<SDAFtpRequest> li4 = getFastTimePlotList().iterator();
		sf = null;
		while (li4.hasNext()) {
			sf = li4.next();
			sf.device.receiveDataId = dataIndex++;
			sf.device.receiveData = receiveData;
			sf.device.sch = scheduler;
			v.add(sf.device);
		}

		if (classBugs) {
			System.out.println(this + " whatDaqs returning " + v.size());
		}

		if (timingBugs)
			System.out.println("SDADataItem, whatDaqs() 4 " + new Date());

		return v;
	}

	// --- getters of the this data request ---

	public int getNumberCases() {

		return caseTitles.size();
	}

	public ArrayList<String> getCaseTitles() {

		return caseTitles;
	}

	public List<SDAScalarDevice> getScalarList() {

		return scalars;
	}

	/**
	 * Return a new list of the scalars requested on a specific case.
	 */
	public List<SDAScalarDevice> getScalarList(int caseIndex) {

		// Out-of-range cases return null; otherwise a new list of the scalars selected for the
		// case, so changes to it do not touch scalars.
		if (caseIndex >= caseTitles.size())
			return null;

		List<SDAScalarDevice> l = new LinkedList<SDAScalarDevice>();

		int i;
		SDAScalarDevice sd = null;

		for (i = 0; i < scalars.size(); i++) {
			sd = scalars.get(i);
			if (sd.cases[caseIndex])
				l.add(sd);
		}
		return l;
	}

	public double getShotSetupTime() {
		// Minutes since the last job start, e.g. 90 seconds gives 1.5; 0 before any job has
		// started.
		double timeSinceSetup = 0;
		if (shotSetupTime != null) {
			Date now = new Date();
			double millsSinceSetup = now.getTime() - shotSetupTime.getTime();
			timeSinceSetup = millsSinceSetup / 60000.0;
		}
		return timeSinceSetup;
	}

	public Date getShotSetup() {

		return shotSetupTime;
	}

	public List<SDASnapRequest> getSnapshotList() {

		return snaps;
	}

	public List<SDAFtpRequest> getFastTimePlotList() {

		return ftps;
	}

	public List<SDASnapRequest> getSnapshotList(int caseIndex) {

		// Same filtering as getScalarList(caseIndex), returning null for an out-of-range case.
		if (caseIndex >= caseTitles.size())
			return null;

		List<SDASnapRequest> l = new LinkedList<SDASnapRequest>();

		int i;
		SDASnapRequest sr = null;

		for (i = 0; i < snaps.size(); i++) {
			sr = snaps.get(i);
			if (sr.cases[caseIndex])
				l.add(sr);
		}
		return l;
	}

	/**
	 * Return a new list of the fast time plot requests on a specific case.
	 */
	public List<SDAFtpRequest> getFastTimePlotList(int caseIndex) {

		if (caseIndex >= caseTitles.size())
			return null;

		List<SDAFtpRequest> l = new LinkedList<SDAFtpRequest>();

		int i;
		SDAFtpRequest sf = null;

		for (i = 0; i < ftps.size(); i++) {
			sf = ftps.get(i);
			if (sf.cases[caseIndex])
				l.add(sf);
		}
		return l;
	}

	/**
	 * @param caseIndex
	 *            0..n-1 index into the ArrayList of caseTitles
	 * @return event or null if not used
	 */
	public StateEvent getNoOpEvent(int caseIndex) {
		// Default has no no-op event for any case.
		return null;
	}

	/**
	 * @param caseIndex
	 *            0..n-1 index into the ArrayList of caseTitles
	 * @return event or null if not used
	 */
	public StateEvent getSetAliasEvent(int caseIndex) {
		// Default returns null; collections passes this value to every SDACollection it builds.
		return null;
	}

	/**
	 * Convert a list of case indices to a boolean array with 'true' members
	 * for the listed cases.
	 * 
	 * @param arrayList
	 *            containing integer indices
	 * @param numCases
	 *            size of the result
	 * @return a boolean array of a size as specified by numCases
	 */
	public static boolean[] getCases(ArrayList arrayList, int numCases) {
		// e.g. entries [0, 3] with numCases 5 give {true, false, false, true, false}; an index of
		// numCases or more throws.
		boolean[] b = new boolean[numCases];
		int i;
		for (i = 0; i < numCases; i++)
			b[i] = false;
		// Entries are parsed from their string form, so Integer and numeric String entries both
		// work.
		for (i = 0; i < arrayList.size(); i++)
			b[Integer.parseInt(arrayList.get(i).toString())] = true;
		return b;
	}

	/**
	 * Convert a case pattern, '*' for a selected case.
	 * 
	 * @param casePattern
	 *            one character per case
	 * @param numCases
	 *            string must have a length exactly this long
	 * @return a boolean array of a size as specified by numCases, or null for
	 *         error
	 */
	public static boolean[] getCases(String casePattern, int numCases) {

		// e.g. "*-*" with numCases 3 gives {true, false, true}; any character other than '*'
		// clears the case, and a length mismatch returns null.
		if (casePattern.length() != numCases)
			return null;

		boolean[] b = new boolean[numCases];
		int i;
		for (i = 0; i < numCases; i++) {
			if (casePattern.charAt(i) == '*')
				b[i] = true;
			else
				b[i] = false;
		}

		return b;
	}

	// --- build the structure sub items contained in this data item ---

	public DaqDataItem getScalarItem(int caseIndex) {

		Vector<WhatDaq> v = new Vector<WhatDaq>();

		List<SDAScalarDevice> sl = getScalarList();
		Iterator<SDAScalarDevice> li;
		SDAScalarDevice sd = null;

		if (classBugs)
			System.out.println("SDADataItem.getScalarItem, " + "looking at "
					+ sl.size() + " for case " + caseIndex);

		for (li = sl.iterator(); li.hasNext(); sd = null) {
			sd = li.next();

			if (sd.cases[caseIndex]) {
				// Each selected WhatDaq is cloned, so the returned item holds its own instances
				// rather than those in the scalar list.
				v.add((WhatDaq) sd.whatDaq.clone());
			}
		}

		if (classBugs)
			System.out.println("SDADataItem, getScalarItem case " + caseIndex
					+ " returning " + v.size() + " from list of size "
					+ sl.size());
		// Wraps the cloned WhatDaqs of the case as a WhatDaqVectorItem.
		return new WhatDaqVectorItem((Vector) v);
	}

	/**
	 * Return a sub-item holding copies of the snapshot requests of a case.
	 * 
	 * @param caseIndex
	 *            the case to use
	 * @param disposition
	 *            object to receive the plot data
	 * @return the compound snap item
	 */
	public CompoundSnapItem getSnapItem(int caseIndex, PlotCallback disposition) {

		CompoundSnapItem csi = new CompoundSnapItem();
		Iterator<SDASnapRequest> li;
		SDASnapRequest sr = null;
		for (li = getSnapshotList().iterator(); li.hasNext(); sr = null) {
			sr = li.next();

			if (sr.cases[caseIndex]) {
				// Every part of the request is cloned and the caller's disposition receives the
				// plot data.
				csi.addCompoundSnapItem(new SnapRequest(
						(WhatDaq) sr.getDevice().clone(),
						(ClassCode) sr.getClassCode().clone(),
						(Trigger) sr.getTrigger().clone(),
						(SnapScope) sr.getScope().clone(),
						disposition, (ReArm) sr.getReArm().clone()));
			}
		}
		if (classBugs)
			System.out.println("SDADataItem, getSnapItem case " + caseIndex
					+ " returning " + csi);
		return csi;
	}

	/**
	 * Return a sub-item holding copies of the fast time plot requests of a
	 * case.
	 * 
	 * @param caseIndex
	 *            the case to use
	 * @param disposition
	 *            object to receive the plot data
	 * @return the compound FTP item
	 */
	public CompoundFTPItem getFtpItem(int caseIndex, PlotCallback disposition) {

		CompoundFTPItem csi = new CompoundFTPItem();

		Iterator<SDAFtpRequest> li;
		SDAFtpRequest sf = null;
		for (li = getFastTimePlotList().iterator(); li.hasNext(); sf = null) {
			sf = li.next();

			if (sf.cases[caseIndex]) {
				// Same as getSnapItem except that no re-arm is given to FTP requests.
				csi.addCompoundFTPItem(new FTPRequest(
						(WhatDaq) sf.getDevice().clone(),
						(ClassCode) sf.getClassCode().clone(),
						(Trigger) sf.getTrigger().clone(),
						(FTPScope) sf.getScope().clone(),
						disposition,
						null));
			}
		}
		if (classBugs)
			System.out.println("SDADataItem, getFtpItem case " + caseIndex
					+ " returning " + csi);
		return csi;
	}

	/**
	 * Build the collections of all cases that are not suppressed.
	 * 
	 * @param scheduler
	 *            that will consume case/set collections
	 * @return list of collections
	 */

	public List<SDACollection> collections(SequencedScheduler scheduler) {

		if (timingBugs)
			System.out.println("SDADataItem, collections() 1 " + new Date());
		// Builds up to three collections per case, one for each kind that is enabled, all sharing
		// the case's events and options.
		List<SDACollection> l = new Vector<SDACollection>();

		int nCases = caseTitles.size();
		for (int c = 0; c < nCases; c++) {

			// skip suppressed cases
			if (honorSuppressed && suppressed.get(c))
				continue;

			// The startup alias is compared with the case index; only a multiple-set case gets an
			// InitialCaseCheck.
			if (startupCaseAlias != 0 && (startupCaseAlias == c)
					&& multipleSets.get(c)) {
				LinkedList<DataEvent> stateEvents = new LinkedList<DataEvent>();
				if (arm1.get(c) instanceof StateEvent) {
					stateEvents.add(arm1.get(c));
				}
				if (arm2.get(c) instanceof StateEvent) {
					stateEvents.add(arm2.get(c));
				}
				// The check reads the state events' devices and blocks in its constructor, so it
				// may clear startupCaseAlias before the collections are made.
				new InitialCaseCheck(stateEvents);
			}

			// The three boolean arguments mark the kind: all false for scalars, the first for
			// snaps and the second for FTPs.
			if (doScalars)
				l.add(new SDACollection(c, caseTitles.get(c).toString(),
						multipleCollections.get(c), multipleSets
								.get(c), arm1.get(c), disArm1.get(c), end1
						.get(c), arm2.get(c), disArm2.get(c), end2
						.get(c), set1.get(c), set2.get(c),
						getSetAliasEvent(c), this, concurrentOk
								.get(c), false, false, false, scheduler));

			if (doSnaps)
				l.add(new SDACollection(c, caseTitles.get(c).toString(),
						multipleCollections.get(c), multipleSets
								.get(c), arm1.get(c), disArm1.get(c), end1
						.get(c), arm2.get(c), disArm2.get(c), end2
						.get(c), set1.get(c), set2.get(c),
						getSetAliasEvent(c), this, concurrentOk
								.get(c), true, false, false, scheduler));

			if (doFtps)
				l.add(new SDACollection(c, caseTitles.get(c).toString(),
						multipleCollections.get(c), multipleSets
								.get(c), arm1.get(c), disArm1.get(c), end1
						.get(c), arm2.get(c), disArm2.get(c), end2
						.get(c), set1.get(c), set2.get(c),
						getSetAliasEvent(c), this, concurrentOk
								.get(c), false, true, false, scheduler));
		}

		if (timingBugs)
			System.out.println("SDADataItem, collections() 2 " + new Date());

		return l;
	}

	public boolean doScalars() {

		return doScalars;
	}

	public boolean doSnaps() {

		return doSnaps;
	}

	public boolean doFtps() {

		return doFtps;
	}

	public boolean isMonitor() {

		return isMonitor;
	}

	public String toString() {
		if (isMonitor) {
			return "SDAMonitor, oac: " + oac + ", prefix: "
					+ oacDevicePrefix;
		} else {
			return "SDAJob";
		}
	}

	// --- The following DataScheduler methods are called through the
	// DaqDataItem interface ---

	public void schedulerBegin(DataScheduler sequencer) {

		// dispositions will suport multiple clients, check duplicate sets
		if (duplicateCheckMap == null)
			duplicateCheckMap = new HashMap<String, String>();
	}

	/**
	 * Cancelling ends the item for good, latching shuttingDown.
	 */
	public void schedulerCanceling(boolean mark, int percent) {
		end(true);
	}

	public void schedulerEnd(int status) {

		// Without a test signal (begin never ran) schedulerEnd does nothing at all.
		if (waitTestSignal == null)
			return;

		try {
			// Releases SDATest.startSDAShot before the test lists are dropped.
			waitTestSignal.signal();
		} catch (Exception e) {
			System.out.println("SDADataItem " + e);
		}

		// end(false) drops the lists but does not latch shutdown or stop the monitor.
		end(false);
	}

	public void setOpenAccessClient(OpenAccessClientStub oac,
			String deviceNamePrefix) {

		this.oac = oac;
		this.oacDevicePrefix = deviceNamePrefix;
		// Counts how often a client was attached, across all instances.
		numOac++;
	}

	/**
	 * Each message goes to the client log (when a client is attached) and to the static
	 * restartLog, which readDataTables and clearStatistics replace.
	 */
	public void oacLog(String s) {
		if (oac != null) {
			oac.getClientLogFile().updateReport(s, new Date());
		}

		if (restartLog == null)
			restartLog = new StringBuffer();

		restartLog.append("\r\n" + s + " " + new Date());
	}

	/**
	 * Set an Open Access Client device, using the time stamp in seconds when
	 * no data is given, and pass it on to the disposition once per collection.
	 */
	public void setOacDevice(String devicePart, byte[] ba, Date timeStamp,
			SavedDataDisposition.SetDisposition sd, boolean warnExisting) {
		// Without a client there is nothing to set; the call is only counted.
		if (oac == null) {
			numSetOacNull++;
			return;
		}

		try {
			numSetOac++;

			byte[] bb = ba;
			// With no data, the time stamp in whole seconds is stored as 4 raw bytes, e.g. 12,345
			// ms gives 12.
			if (ba == null) {
				bb = OpenAccessClientData.getRawBytes((int) (timeStamp
						.getTime() / 1000), 4);
			}
			// Only a MODE write that carries data changes the mode and loggingMode; a change is
			// written to the log.
			if (devicePart.equals("MODE") && ba != null) {
				int oldMode = sdaMode;
				sdaMode = OpenAccessClientData.getRawInt(bb);
				loggingMode = isLoggingMode(sdaMode);
				if (oldMode != sdaMode) {
					oacLog("Old mode: " + oldMode + ", new mode: " + sdaMode
							+ ", logging: " + loggingMode);
				}
			}

			// The client device is looked up by prefix plus devicePart, at property 12.
			OpenAccessClientData oacd = oac.getClientRepository()
					.getClientData(oacDevicePrefix + devicePart, 12);
			// The client device is updated before the disposition is told, whether or not the
			// value is forwarded below.
			oacd.setData(false, 0, 0, bb, timeStamp, false);

			// Without a disposition the value is only stored in the client device.
			if (sd != null) {
				boolean send = false;
				String key = "";
				// Locks the map shared by concurrent callers; it must exist, since a null map
				// throws and ends up in the exception counter.
				synchronized (duplicateCheckMap) {
					// e.g. name "X", property 12 and collection 3 give "X,12,3": each device is
					// forwarded at most once per collection index for the life of the map.
					key = oacd.getDevice().getDeviceName() + ","
							+ oacd.getDevice().getPropertyIndex() + ","
							+ sd.getCollectionIndex();
					if (!duplicateCheckMap.containsKey(key)) {
						duplicateCheckMap.put(key, key);
						send = true;
					} else {
						numDuplicateCheckMapRejected++;
					}
				}

				if (send) {
					// Passes -2 as device error, zero data error and size, and the client data as
					// the object, with setNow true.
					sd.receiveData(
							oacd.getDevice(),
							// int devError,
							-2,
							// int dataError,
							0,
							// int sizeInBytes,
							0,
							// Object object,
							oacd.getData(), timeStamp,
							// CollectionContext context,
							null,
							// boolean setNow
							true);
				}
			}
		} catch (Exception e) {
			// Any failure, including an unknown device, is counted and kept as the last exception
			// text instead of being thrown.
			numSetOacExceptions++;
			lastSetOacException = oacDevicePrefix + devicePart + ", " + e;
		}
	}

	public boolean isLoggingMode() {
		return loggingMode;
	}

	public int getStartupCaseAlias() {
		return startupCaseAlias;
	}

	public int getStartupSetAlias() {
		return startupSetAlias;
	}

	public void sdaClientLog(WhatDaq device, int deviceError, int dataError,
			byte[] dataReference, Date readingTime,
			Date cycleStartTime, 
			int dataIndex,
			int numberElementsStatus, int lengthBytes, int dataType,
			SavedDataDisposition.SetDisposition context) {
		if (oac == null) {
			numClientLogNull++;
			return;
		}

		// Devices listed for calculation are forwarded by their DiPi key even outside logging
		// mode.
		HashMap devicesForCalculationMap = oac.getDevicesForCalculationMap();
		
		if (devicesForCalculationMap != null) {
			numDevicesForCalculationCheck++;
			if (devicesForCalculationMap.containsKey(new Integer(device.getDiPi()))) {
				numDevicesForCalculation++;
				oac.deviceForCalculation(device, deviceError, dataError,
						dataReference, readingTime, cycleStartTime, dataIndex,
						numberElementsStatus, lengthBytes, dataType, context);
			}
		} else {
			numDevicesForCalculationNull++;
		}
		
		// Plain client logging happens only in a logging mode; otherwise the call is counted and
		// stops here.
		if (!loggingMode) {
			numClientNotLoggingMode++;
			return;
		}

		try {
			numClientLog++;
			// A logging failure is counted and recorded with the device, never thrown to the
			// caller.
			oac.sdaClientLog(device, deviceError, dataError, dataReference,
					readingTime, cycleStartTime);
		} catch (Exception e) {
			numClientLogExceptions++;
			lastClientLogException = device + ", " + e;
		}
	}

	public int sdaClientPlotErrorSubstitute(Object source, int batch,
			int deviceError, int dataError, int numberElementsStatus,
			SavedDataDisposition.SetDisposition context) {
		// Without a client, or if the client throws, the batch value is returned unchanged.
		int err = batch;
		if (oac == null) {
			numClientErrorSubstituteNull++;
		} else {
			try {
				err = oac.sdaClientPlotErrorSubstitute(source, batch,
						deviceError, dataError, numberElementsStatus, context);
			} catch (Exception e) {
				System.out.println("SDADataItem, sdaClientPlotErrorSubstitute "
						+ e);
				e.printStackTrace();
			}
		}
		return err;
	}

	public int sdaClientErrorSubstitute(WhatDaq device, int deviceError,
			int dataError, byte[] dataReference, Date readingTime,
			Date cycleStartTime, int dataIndex, int numberElementsStatus,
			int lengthBytes, int dataType,
			SavedDataDisposition.SetDisposition context) {
		// Without a client, or if the client throws, the device error is returned unchanged.
		int err = deviceError;

		if (oac == null) {
			numClientErrorSubstituteNull++;
		} else {
			try {
				err = oac.sdaClientErrorSubstitute(device, deviceError,
						dataError, dataReference, readingTime, cycleStartTime,
						dataIndex, numberElementsStatus, lengthBytes, dataType,
						context);
			} catch (Exception e) {
				System.out.println("SDADataItem, sdaClientErrorSubstitute "
						+ e);
				e.printStackTrace();
			}
		}

		return err;
	}

	/**
	 * Start the monitor, the forced state test, or watching for an auto test,
	 * depending on the mode of this item.
	 */
	public void begin() {
		// Nothing starts without a client, not even the test signal.
		if (oac == null) {
			return;
		}

		if (timingBugs)
			System.out.println("SDADataItem, begin() 1 " + new Date());

		// Created before the refusal checks, so schedulerEnd can still signal and end a refused
		// item.
		waitTestSignal = new Signaler();

		oacLog("begin() ");

		// One-shot items and items that are shutting down start neither monitor nor test.
		if (oneShot || shuttingDown) {
			oacLog("begin() refused, oneShot: " + oneShot + ", shuttingDown: "
					+ shuttingDown);
			return;
		}

		if (isMonitor) {
			// The monitor starts observing the enabled state and the store number in its
			// constructor, then the first-store check decides whether to start a job.
			oacLog("begin() calling enableFirstStore");

			// monitoring job
			monitor = new MonitorStore(this);

			enableFirstStore();
			return;
		} else if (isTestForcedStates) {
			// A forced-state test runs instead of monitoring when forceTestStates or the auto-test
			// device asked for it.
			oacLog("begin() calling beginForcedStates");

			// one time job
			beginTestForcedStates();
			return;
		} else if (isTest && oac != null) {

			// monitoring for test to begin
			String hiddenTestName = oacDevicePrefix + "TSTSDA";

			// Looks up properties 4 and 3 of the prefixed test device; if either is missing, test
			// mode starts nothing.
			autoTestStatusData = oac.getClientRepository().getClientData(
					hiddenTestName, 4);
			autoTestControlData = oac.getClientRepository().getClientData(
					hiddenTestName, 3);
			if (autoTestStatusData == null || autoTestControlData == null) {
				oacLog("cannot locate auto test devices " + autoTestStatusData
						+ ", " + autoTestControlData);
				return;
			}

			// Later settings of the control property reach afterUserSettingData, which repeats the
			// status check below.
			autoTestControlData.addObserver(this);

			try {
				if (classBugs)
					System.out.println("SDADataItem test oac status: "
							+ autoTestStatusData);

				// The test starts at once only if the status is already on; a failing status read
				// is printed and ignored.
				if (autoTestStatusData.isOn()) {
					if (classBugs) {
						System.out.println("SDADataItem, autoTest is on");
					}

					isTestForcedStates = true;
					beginTestForcedStates();
				} else {
					if (classBugs) {
						System.out.println("SDADataItem, autoTest is off");
					}
				}
			} catch (Exception e) {
				System.out.println("SDADataItem check autoTest isOn, e: " + e);
			}
		}
		if (timingBugs)
			System.out.println("SDADataItem, begin() 2 " + new Date());
	}

	public int afterUserSettingData(OpenAccessClientData oacd, WhatDaq device,
			int dataStatus, int dataErrorStatus, byte[] array, Date timeStamp) {

		// this one must be autoTestControlData
		if (oacd == autoTestControlData) {

			// Any other client device is ignored; the status is read again on each setting of the
			// control device.
			if (classBugs) {
				System.out.println("SDADataItem after user setting: " + oacd
						+ ", status: " + autoTestStatusData);
			}

			try {
				if (autoTestStatusData.isOn()) {
					if (classBugs) {
						System.out.println("SDADataItem, autoTest is on");
					}

					isTestForcedStates = true;
					beginTestForcedStates();
				} else {
					if (classBugs) {
						System.out.println("SDADataItem, autoTest is off");
					}
				}
			} catch (Exception e) {
				System.out.println("SDADataItem check autoTest isOn, e: " + e);
			}
		}

		// Always reports 0 to the caller.
		return 0;
	}

	public void end(boolean all) {

		// After shutdown has latched, later calls do nothing, so repeated cancels are harmless.
		if (shuttingDown)
			return;

		// end(true) latches shutdown; end(false) only tears down the test, the enable check and
		// the lists.
		if (all)
			shuttingDown = true;

		// Stops the test from forcing more states; its thread leaves on its own once the signal
		// arrives.
		if (sdaTest != null) {
			sdaTest.stopTest();
			sdaTest = null;
		}

		if (anotherTestIfEnabled != null) {
			anotherTestIfEnabled.testEnd();
			anotherTestIfEnabled = null;
		}

		// only the monitoring job should execute this
		if (isMonitor && shuttingDown) {
			// The monitor is torn down only on a full shutdown of the monitor item.
			if (monitor != null) {
				monitor.monitorEnd();
				monitor = null;
			}
		}

		// Drops the request and per-case lists; arm1 is left as an empty list while the others
		// become null.
		scalars = null;
		snaps = null;
		ftps = null;
		caseTitles = null;
		arm1 = new ArrayList<DataEvent>();
		arm2 = null;
		disArm1 = null;
		disArm2 = null;
		end1 = null;
		end2 = null;
		set1 = null;
		set2 = null;
		multipleCollections = null;
		multipleSets = null;
		concurrentOk = null;
	}

	/**
	 * The monitor watches the enabled state and the store number, and starts
	 * the SDA job.
	 */
	class MonitorStore extends MonitorChangeDisposition implements
			Serializable, DaqJobCompletion, DaqJobTroubles,
			DataEventObserver, AcnetErrorCallback, ShutdownObserver {

		private static final long serialVersionUID = 3158308369957509810L;
		/**
		 * Outer item being monitored, cleared by monitorEnd.
		 */
		transient SDADataItem sdaItem;
		/**
		 * Event instance compared by identity in update to recognise enabled-state changes.
		 */
		transient StateEvent checkEnabledEvent = null;
		transient OnceImmediateEvent startSDAEvent = null;
		transient EventDataItem checkEnabled;
		/**
		 * The SDA job running for the current store, or null; isRestartRefused and
		 * processShutdownEvent look at it.
		 */
		transient DaqJob sdaJob = null;
		transient DaqJob storeJob = null;
		/**
		 * Last enabled state seen by update, starting at DISABLED.
		 */
		transient int currentStateValue = SDADataItem.DISABLED;
		/**
		 * -1 until the first good store reading, which is only recorded and starts nothing.
		 */
		transient int storeNumberAlias = -1;

		public MonitorStore(SDADataItem item) {

			if (isClassBugs()) {
				System.out.println("SDADataItem, new MonitorStore");
			}

			sdaItem = item;

			// A new monitor starts with the engine-shutdown flag cleared.
			SDADataItem.this.engineShutdown = false;
			
			// Engine shutdown calls engineShutdown below, which ends the outer item for good.
			EngineShutdown.addObserver(this);

			// observe the enabled state event
			checkEnabled = new EventDataItem();
			// Observes the enabled event with this object as observer and disposition, so changes
			// reach update.
			checkEnabled.setUsage("SDAMonitor");
			checkEnabledEvent = sdaItem.enabledEvent();
			checkEnabled.add(checkEnabledEvent, this, this, this);
			checkEnabled.setLocalJob();
			// Begins observing right away, so the initial enabled reading can arrive during
			// construction.
			checkEnabled.startObserving(new AcceleratorSource(), 0);

			// periodic read of the store number
			AcceleratorSource source = new AcceleratorSource();
			AcceleratorDevicesItem storeItem = new AcceleratorDevicesItem();
			storeItem.addDevice(new AcceleratorDevice(
					sdaItem.getStoreDevice(), 12, 0, 0));
			// Reads property 12 of the store device on a 5000 delta-time event; readings arrive in
			// reading below.
			DeltaTimeEvent storeEvent = new DeltaTimeEvent(5000, true);
			DaqJobControl storeControl = new DaqJobControl(this, this, null, true);
			try {
				storeJob = new DaqJob(source, this, storeItem, storeEvent,
								SequencedScheduler.getSDAUser(),
								storeControl);
				storeJob.setLocalJob();

				// A failing start is only printed; the monitor then watches the enabled state
				// without store readings.
				storeJob.start();
			} catch (Exception e) {
				System.out.println("MonitorStore job.start failed " + e);
			}
		}

		/**
		 * Stops any previous SDA job and starts a new one on a refreshed item.
		 */
		public synchronized void startSDAJob() {
			// Synchronized on the monitor, so a store change and an enabled-state change cannot
			// start two jobs at once.
			oacLog("startSDAJob()");
			// Any earlier job is stopped and forgotten first; a failing stop is logged but does
			// not prevent the new start.
			if (sdaJob != null) {

				oacLog("stop previous");

				try {
					if (isClassBugs())
						System.out.println("MonitorStore, Stopping previous job");
					sdaJob.stop();
				} catch (Exception e) {
					oacLog("stop " + e);
					System.out.println("startSDAJob job.stop " + e);
				}
				sdaJob = null;
			}

			try {
				AcceleratorSource source = new AcceleratorSource();
				// Saved data is written under the item's owner, with both successes and errors
				// reported.
				SavedDataDisposition disposition = new SavedDataDisposition(
						sdaItem.getOwner());

				disposition.setTitle(sdaItem.getOwner());
				disposition.setReportSuccess();
				disposition.setReportErrors();

				// The job runs on whatever refresh returns, the same item reinitialised or a new
				// one, marked as a job so it does not monitor.
				SDADataItem item = sdaItem.refresh();
				firstRefresh = false;
				item.isMonitor = false;
				// Empty event: the job item's own collections drive acquisition.
				EmptyDataEvent event = new EmptyDataEvent();

				DaqJobControl daqJobControl = new DaqJobControl(this, this,
						null, true);
				oacLog("define job");
				sdaJob = new DaqJob(source, disposition, item, event, SequencedScheduler.getSDAUser(),
						daqJobControl);
				sdaJob.setLocalJob();

				oacLog("start job");
				sdaJob.start();
				// Taken after a successful start; a failed start leaves the previous setup time.
				shotSetupTime = new Date();

				oacLog(", job started");

			} catch (Exception e) {
				oacLog(", job exception " + e);
				System.out.println("MonitorStore sda job.start failed " + e);
			}
		}

		/**
		 * On engine shutdown, end this item for good.
		 */
		public void engineShutdown(String s) {
			// Ends the outer item for good, which also calls monitorEnd.
			end(true);
		}

		/**
		 * Stops the enabled observer and both jobs; the job references themselves are not cleared
		 * here.
		 */
		public void monitorEnd() {
			try {
				if (checkEnabled != null) {
					if (isClassBugs())
						System.out.println("MonitorStore, deleting "
								+ "event monitor " + checkEnabled);

					checkEnabled.stopObserving();
					checkEnabled = null;
				}
				if (sdaJob != null) {
					if (isClassBugs())
						System.out
								.println("MonitorStore, stopping job " + sdaJob);
					sdaJob.stop();
				}
				if (storeJob != null) {
					if (isClassBugs())
						System.out.println("MonitorStore, stopping job "
								+ storeJob);
					storeJob.stop();
				}

				sdaItem = null;
				// Unregisters only when the engine is not shutting down.
				if(!engineShutdown) {
					EngineShutdown.deleteObserver(this);
				}
			} catch (Exception e) {
				numException++;
				System.out.println(sdaItem.toString() + " end " + e);
			}
		}

		/**
		 * Forget a completed SDA job or store job.
		 */
		public void jobCompleted(DaqJob job, int status) {

			// Jobs are matched by identity; the SDA job's completion also stops watching engine
			// shutdown.
			if (job == sdaJob) {
				System.out.println("SDA job has completed " + job);
				sdaJob = null;
				EngineShutdown.deleteObserver(this);
			}
			if (job == storeJob) {
				System.out.println("SDA store job has completed " + job);
				storeJob = null;
			}
		}

		public void connectionLost(DaqJob job) {

			if (isClassBugs())
				System.out.println("ConnectionLost " + job);
		}

		public void connectionReestabilished(DaqJob job) {

			if (isClassBugs())
				System.out.println("ConnectionReestablished " + job);
		}

		public void restartSucceeded(DaqJob job) {

			if (isClassBugs())
				System.out.println("RestartSucceeded " + job);
		}

		public void restartFailed(DaqJob job, Throwable cause) {

			if (isClassBugs())
				System.out.println("RestartFailed " + job + ", " + cause);
		}

		/**
		 * When the store number changes, attempt a deferred restart and enable
		 * the first store of the new number.
		 */
		public void reading(WhatDaq device, int dataIndex, int deviceError,
				Date readingTime, CollectionContext context, double reading) {

			if (isClassBugs()) {
				System.out.println("store reading: " + reading + ", "
						+ "error: " + Integer.toHexString(deviceError & 0xffff)
						+ ", " + device + ", element: " + dataIndex);
			}

			// Error readings neither set nor change the store number.
			if (deviceError != 0)
				return;

			// The store number is the reading truncated to an int.
			int nextAlias = (int) reading;
			if (storeNumberAlias == -1) {
				oacLog("first store number reading: " + nextAlias);
				storeNumberAlias = nextAlias;
				return;
			}

			// An unchanged store number does nothing.
			if (storeNumberAlias != nextAlias) {

				// a large jump in the store number is only reported
				if (Math.abs(nextAlias - storeNumberAlias) > 10) {
					// A jump of more than 10 only sends an alert; the alias is kept, so each later
					// reading still that far off alerts again. e.g. 100 to 150 alerts, 100 to 101
					// restarts.
					String emailMessage = this.toString()
							+ ", " + "nextStore: " + nextAlias
							+ ", presentStore: " + storeNumberAlias;

					Monitor.alertEngineMail("SDADataItem at "
							+ new Date(), emailMessage);

					oacLog(device + ", element: " + dataIndex + ", err: "
							+ deviceError + ", reading: " + reading + ", "
							+ readingTime + ", " + context);
					return;
				}

				oacLog(device + ", element: " + dataIndex + ", err: "
						+ deviceError + ", reading: " + reading + ", "
						+ readingTime + ", " + context);
				// Only element 0 of the store device itself triggers the restart path.
				if (device.getDeviceIndex() == SDADataItem.this.getStoreDevice()
						&& dataIndex == 0 && deviceError == 0) {
					oacLog("new store number reading: " + nextAlias
							+ ", old: " + storeNumberAlias);

					if (isClassBugs()) {
						System.out.println("new store reading: " + reading
								+ ", starting job");
					}
					storeNumberAlias = nextAlias;
					// The deferred restart is attempted before the first-store check is started
					// for the new number.
					EngineRestart.attemptDeferredRestart();
					enableFirstStore();
				}
			}
		}

		// DataEventObserver method for state checking
		public synchronized void update(DataEvent dataEvent, DataEvent dataEvent2) {
			// Enabled-state changes come through checkEnabledEvent; the later once-event comes
			// back through startSDAEvent.
			if (dataEvent == checkEnabledEvent) {
				oacLog("checkEnabledEvent");
				synchronized (this) {
					// The second event carries the state value read from the device.
					int state = ((StateEvent) dataEvent2).state();

					if (((StateEvent) dataEvent2).initialReading()) {
						if (isClassBugs())
							System.out.println(this.sdaItem.toString()
									+ " initial enabled: " + state);
					}

					// ENABLED only records the state; no job is started here.
					if (state == ENABLED) {

						if (currentStateValue == NEW_FILE_ENABLED
								|| currentStateValue == ENABLED) {
							oacLog("checkEnabledEvent, remains ENABLED");
							currentStateValue = SDADataItem.ENABLED;

							if (isClassBugs())
								System.out.println(this.sdaItem.toString()
										+ " state remains enabled");
						} else if (currentStateValue == DISABLED) {

							oacLog("checkEnabledEvent, ENABLED");

							if (isClassBugs())
								System.out.println(this.sdaItem.toString()
										+ " state is enabled");
							currentStateValue = SDADataItem.ENABLED;
						}
					}

					else if (state == DISABLED) {
						// Every DISABLED reading attempts the deferred restart, even when the
						// state was already disabled.
						EngineRestart.attemptDeferredRestart();

						if (currentStateValue == DISABLED) {
							oacLog("checkEnabledEvent, remains DISABLED");
							if (isClassBugs())
								System.out.println(this.sdaItem.toString()
										+ " state remains disabled");
						} else {
							currentStateValue = SDADataItem.DISABLED;
						}
					}

					else if (state == NEW_FILE_ENABLED) {

						if (isClassBugs())
							System.out.println(this.sdaItem.toString()
									+ " state new file enabled");
						// The job is not started inline: a once-immediate event is created and its
						// firing calls update again, which then calls startSDAJob.
						currentStateValue = NEW_FILE_ENABLED;
						oacLog("NEW_FILE_ENABLED firing startSDAEvent");
						startSDAEvent = new OnceImmediateEvent();
						startSDAEvent.addObserver(this);
					}

					else {
						oacLog("checkEnabledEvent, unknown");

						if (isClassBugs())
							System.out.println(this.sdaItem.toString()
									+ " unknown state value " + state);
					}
				}
			} else if (dataEvent == startSDAEvent) {
				// Firing of the once-event created for NEW_FILE_ENABLED starts the job.
				oacLog("startSDAEvent");
				startSDAJob();
			}
		}

		public void acnetError(Object source, int error) {

			if (isClassBugs()) {
				System.out.println(sdaItem.toString() + " acnetError  "
						+ source + " " + Integer.toHexString(error & 0xffff));
			}
		}
	}

	/**
	 * Report the complaints, restart log and, as requested, the cases, the
	 * requested devices and the statistics.
	 */
	public static String dumpSDA(SDADataItem sdaItem, boolean menu,
			boolean concurrent, boolean cancelCurrentRequest,
			boolean cancelSequence, boolean bigInterval, boolean savedDataBegin,
			boolean refreshTimePlot, boolean adcWithScalars) {

		StringBuffer report = new StringBuffer();
		// Heading shows the description followed by the report part names.
		report.append(sdaItem.sdaDescription + "[entries][details][stats]:");
		// Everything beyond the heading needs readDataTables to have created the complaints
		// buffer.
		if (complaints != null) {
			report.append("\r\n" + complaints);
			if (restartLog != null)
				report.append(restartLog.toString());
			try {
				// Lists each case that is not suppressed with both groups of events and its
				// options.
				if (bigInterval) {
					for (int i = 0; i < sdaItem.caseTitles.size(); i++) {
						if (honorSuppressed && sdaItem.suppressed.get(i))
							continue;

						// A case titled "suppressed" that is not flagged suppressed is printed to
						// the console.
						if ((sdaItem.caseTitles.get(i))
								.equals(
										"suppressed")) {
							System.out.println("Suppressed, ii: " + i);
						}

						report
								.append("\r\n" + sdaItem.caseTitles.get(i)
										+ ", " + i + ", a1: "
										+ sdaItem.arm1.get(i) + ", d1: "
										+ sdaItem.disArm1.get(i) + ", e1: "
										+ sdaItem.end1.get(i) + ", s1: "
										+ sdaItem.set1.get(i));
						report
								.append(("\r\n\tsuppressed: " + sdaItem.suppressed
										.get(i)
										+ ", a2: "
										+ sdaItem.arm2.get(i)
										+ ", d2: "
										+ sdaItem.disArm2.get(i)
										+ ", e2: "
										+ sdaItem.end2.get(i)
										+ ", s2: " + sdaItem.set2.get(i)));

						report.append("\r\n\t+Collections: "
								+ sdaItem.multipleCollections.get(i)
								+ ", +Sets: " + sdaItem.multipleSets.get(i)
								+ ", concurrent: " + sdaItem.concurrentOk.get(i));
					}
				}

				// Lists scalars, snaps and FTPs with their cases, then the MADC report.
				if (adcWithScalars) {
					report.append("\r\n\tScalar: ");
					SDAScalarDevice item = null;
					Iterator<SDAScalarDevice> li;
					li = sdaItem.scalars.iterator();
					StringBuilder sb = new StringBuilder();
					Formatter formatter = new Formatter(sb);
					report.append("\r\nScalars");
					while (li.hasNext()) {
						item = li.next();
						WhatDaq wd = item.getWhatDaq();
						String nodeName = "unknown";
						if (wd != null) {
							// Node name from the trunk and node of the WhatDaq, else "unknown".
							AcnetNodeInfo node = AcnetNodeInfo.get(wd.getTrunk(), wd.getNode());
							if(node != null) {
								nodeName = node.getName();
							}
						}
						// Node and name are padded and cut to 6 and 8 characters, e.g. a
						// 10-character name keeps its first 8.
						formatter.format("\r\n\t%6.6s\t%8.8s\tlength: %d\toffset: %d\t%s",
								nodeName,
								item.getName(),
								 item.getDataLength(), 
								 item.getDataOffset(),
								item.getDataEvent().toTerseString());
						// A scalar line is written only when it is selected for at least one case
						// that is not skipped as suppressed.
						boolean bb[] = item.cases;
						boolean found = false;
						for (int jj = 0; jj < bb.length; jj++)
							if(!honorSuppressed || !sdaItem.suppressed.get(jj))
								if (bb[jj]) {
									if(!found) {
										report.append(sb.toString());
										found = true;
									}
									report.append(", "
											+ sdaItem.caseTitles.get(jj) + "'"
											+ jj);
								}
						
						// A fresh builder per scalar, so a skipped scalar's text does not carry
						// into the next one.
						sb = new StringBuilder();
						formatter = new Formatter(sb);
					}
					report.append("\r\nSnaps");
					SDASnapRequest r;
					Iterator<SDASnapRequest> snapIterator = sdaItem.snaps.iterator();
					while (snapIterator.hasNext()) {
						r = snapIterator.next();
						WhatDaq device = r.getDevice();
						String deviceName = "unknown";
						StringBuffer sb2 = new StringBuffer();
						sb2.append("\r\n\tSnap: ");
						if (device != null) {
							AcnetNodeInfo ni = device.getNodeInfo();
							if (ni != null) {
								deviceName = ni.getName();
							}
							
							sb2.append(deviceName);
							
							int m = device.getMADC();
							if (m != 0) {
								sb2.append("'" + m);
							}
						} else {
							sb2.append("unknown");
						}
						
						sb2.append("\t" + r);
						boolean[] bb = r.cases;
						boolean found = false;
						// A snap line is written at the first case that is not skipped as
						// suppressed, even if the snap selects none; selected cases are then
						// appended.
						for (int jj = 0; jj < bb.length; jj++) {
							if(!honorSuppressed || !sdaItem.suppressed.get(jj)) {
								if(!found) {
									found = true;
									report.append(sb2.toString());
								}
								if (bb[jj]) {
									report.append(", "
											+ sdaItem.caseTitles.get(jj) + "'"
											+ jj);
								}
							}
						}
					}
					report.append("\r\nFtps");
					SDAFtpRequest f;
					Iterator<SDAFtpRequest> ftpIterator = sdaItem.ftps.iterator();
					while (ftpIterator.hasNext()) {
						f = ftpIterator.next();
						WhatDaq device = f.getDevice();
						String deviceName = "unknown";
						StringBuffer sb2 = new StringBuffer();
						sb2.append("\r\n\tFtp: ");
						if (device != null) {
							AcnetNodeInfo ni = device.getNodeInfo();
							if (ni != null) {
								deviceName = ni.getName();
							}
							
							sb2.append(deviceName);
							
							int m = device.getMADC();
							if (m != 0) {
								sb2.append("'" + m);
							}
						} else {
							sb2.append("unknown");
						}
						sb2.append("\t" + f);
						boolean[] bb = f.cases;
						boolean found = false;
						// An FTP line is written only when it selects a case that is not skipped
						// as suppressed, like the scalar lines.
						for (int jj = 0; jj < bb.length; jj++) {
							if (!bb[jj]) {
								continue;
							}
							if (honorSuppressed
									&& sdaItem.suppressed.get(jj)) {
								continue;
							}
							if (!found) {
								found = true;
								report.append(sb2.toString());
							}
							report.append(", " + sdaItem.caseTitles.get(jj)
									+ "'" + jj);
						}
					}
					report.append(sdaItem.madcReport());
				}

				if (savedDataBegin) {
					// Adds the static statistics, shared by every instance.
					report.append(reportStatistics());
				}
			} catch (Exception e) {
				// A failure cuts the report short with the exception text instead of throwing.
				numException++;
				report.append("\r\nException " + e);
			}
		}
		return report.toString();
	}

	public static String reportStatistics() {
		// Counts itself, so each report shows how many reports have been made.
		numReportStatistics++;
		StringBuffer report = new StringBuffer();
		report.append("\r\nSDADataItem:");
		if (numOac != 0) {
			report.append("\r\n\tnumOac: " + numOac);
		}
		if (numSetOac != 0) {
			report.append("\r\n\tnumSetOac: " + numSetOac);
		}
		if (numSetOacNull != 0) {
			report.append("\r\n\tnumSetOacNull: " + numSetOacNull);
		}
		if (numSetOacExceptions != 0) {
			report.append("\r\n\tnumSetOacExceptions: " + numSetOacExceptions);
		}
		if (lastSetOacException != null) {
			report.append("\r\n\tlastSetOacException: " + lastSetOacException);
		}
		if (numClientLog != 0) {
			report.append("\r\n\tnumClientLog: " + numClientLog);
		}
		if (numClientLogNull != 0) {
			report.append("\r\n\tnumClientLogNull: " + numClientLogNull);
		}
		if (numClientErrorSubstituteNull != 0) {
			report.append("\r\n\tnumClientErrorSubstituteNull: "
					+ numClientErrorSubstituteNull);
		}
		if (numClientNotLoggingMode != 0) {
			report.append("\r\n\tnumClientNotLoggingMode: "
					+ numClientNotLoggingMode);
		}
		if (numClientLogExceptions != 0) {
			report.append("\r\n\tnumClientLogExceptions: "
					+ numClientLogExceptions);
		}
		if (lastClientLogException != null) {
			report.append("\r\n\tlastClientLogException: "
					+ lastClientLogException);
		}
		if (restartLog != null) {
			report.append("\r\n\trestartLog: " + restartLog);
		}
		if (numDevicesForCalculationCheck != 0) {
			report.append("\r\n\tnumDevicesForCalculationCheck: "
					+ numDevicesForCalculationCheck);
		}
		if (numDevicesForCalculationNull != 0) {
			report.append("\r\n\tnumDevicesForCalculationNull: "
					+ numDevicesForCalculationNull);
		}
		if (numDevicesForCalculation != 0) {
			report.append("\r\n\tnumDevicesForCalculation: "
					+ numDevicesForCalculation);
		}
		if (numDuplicateCheckMapRejected != 0) {
			report.append("\r\n\tnumDuplicateCheckMapRejected: "
					+ numDuplicateCheckMapRejected);
		}
		if (lastPopulateShotMapping != null) {
			report.append("\r\n\tlastPopulateShotMapping: "
					+ lastPopulateShotMapping);
		}
		if (numPopulatePutGood != 0) {
			report.append("\r\n\tnumPopulatePutGood: " + numPopulatePutGood);
		}
		if (numPopulateFindGood != 0) {
			report.append("\r\n\tnumPopulateFindGood: " + numPopulateFindGood);
		}
		if (numPopulatePutPoor != 0) {
			report.append("\r\n\tnumPopulatePutPoor: " + numPopulatePutPoor);
		}
		if (numPopulateFindPoor != 0) {
			report.append("\r\n\tnumPopulateFindPoor: " + numPopulateFindPoor);
		}
		if (numPopulatePutUnknown != 0) {
			report.append("\r\n\tnumPopulatePutUnknown: "
					+ numPopulatePutUnknown);
		}
		if (numPopulateFindUnknown != 0) {
			report.append("\r\n\tnumPopulateFindUnknown: "
					+ numPopulateFindUnknown);
		}
		if (numPopulateTotalOk != 0) {
			report.append("\r\n\tnumPopulateTotalOk: " + numPopulateTotalOk);
		}
		if (numPopulateError != 0) {
			report.append("\r\n\tnumPopulateError: " + numPopulateError);
		}
		if (numPopulateLastCheck != 0) {
			report.append("\r\n\tnumPopulateLastCheck: " + numPopulateLastCheck);
		}
		if (numPopulateJobs != 0) {
			report.append("\r\n\tnumPopulateJobs: " + numPopulateJobs);
		}
		if (numHigherStoreOverFileIndex != 0) {
			report.append("\r\n\tnumHigherStoreOverFileIndex: "
					+ numHigherStoreOverFileIndex);
		}
		if (numHigherStoreOverCollectionIndex != 0) {
			report.append("\r\n\tnumHigherStoreOverCollectionIndex: "
					+ numHigherStoreOverCollectionIndex);
		}
		if (numStoreOverLists != 0) {
			report.append("\r\n\tnumStoreOverLists: " + numStoreOverLists);
		}
		if (numStoreOverListEntries != 0) {
			report.append("\r\n\tnumStoreOverListEntries: "
					+ numStoreOverListEntries);
		}
		if (numSets != 0) {
			report.append("\r\n\tnumSets: " + numSets);
		}
		if (numGoodYes != 0) {
			report.append("\r\n\tnumGoodYes: " + numGoodYes);
		}
		if (numGoodNo != 0) {
			report.append("\r\n\tnumGoodNo: " + numGoodNo);
		}
		if (numStoreOverYes != 0) {
			report.append("\r\n\tnumStoreOverYes: " + numStoreOverYes);
		}
		if (numStoreOverNo != 0) {
			report.append("\r\n\tnumStoreOverNo: " + numStoreOverNo);
		}
		if (numDiscardLargeElement != 0) {
			report.append("\r\n\tnumDiscardLargeElement: "
					+ numDiscardLargeElement);
		}
		if (numException != 0) {
			report.append("\r\n\tnumException: " + numException);
		}
		if (lastClearedStatistics != null) {
			report.append("\r\n\tlastClearedStatistics: "
					+ lastClearedStatistics);
		}
		if (numReportStatistics != 0) {
			report.append("\r\n\tnumReportStatistics: " + numReportStatistics);
		}
		report.append("\r\n");
		return report.toString();
	}

	public static void clearStatistics() {
		// Records the clear time; numReportStatistics keeps counting across clears.
		lastClearedStatistics = new Date();
		numOac = 0;
		numSetOac = 0;
		numSetOacNull = 0;
		numSetOacExceptions = 0;
		lastSetOacException = null;
		numClientLog = 0;
		numClientLogNull = 0;
		numClientErrorSubstituteNull = 0;
		numClientNotLoggingMode = 0;
		numClientLogExceptions = 0;
		lastClientLogException = null;
		// The restart log is restarted with the counters.
		restartLog = new StringBuffer();
		numDevicesForCalculationCheck = 0;
		numDevicesForCalculationNull = 0;
		numDevicesForCalculation = 0;
		numDuplicateCheckMapRejected = 0;
		lastPopulateShotMapping = null;
		numPopulatePutGood = 0;
		numPopulateFindGood = 0;
		numPopulatePutPoor = 0;
		numPopulateFindPoor = 0;
		numPopulatePutUnknown = 0;
		numPopulateFindUnknown = 0;
		numPopulateTotalOk = 0;
		numPopulateError = 0;
		numPopulateLastCheck = 0;
		numPopulateJobs = 0;
		numHigherStoreOverFileIndex = 0;
		numHigherStoreOverCollectionIndex = 0;
		numStoreOverLists = 0;
		numStoreOverListEntries = 0;
		numSets = 0;
		numGoodYes = 0;
		numGoodNo = 0;
		numStoreOverYes = 0;
		numStoreOverNo = 0;
		numDiscardLargeElement = 0;
		numException = 0;
	}

	/**
	 * Test thread that steps through the cases and sets by sending them to the
	 * test state devices.
	 */
	class SDATest extends Thread implements DataEventObserver {

		/**
		 * Set when the thread starts and shown by toString.
		 */
		Date startTest = null;
		boolean startScalars;
		boolean startSnaps;
		boolean startFtps;
		boolean cancelPending = false;
		/**
		 * Current forced case; starts at 0 and is incremented before use, so the first case forced
		 * is index 1.
		 */
		short nextTestCase = 0;
		int nextTestSet = 0;
		/**
		 * Ticks drive the stepping; stopTest and startSDAShot detach from it.
		 */
		DeltaTimeEvent forceCaseSetEvent = null;

		// for TEST abilities
		int[] testSets = null;
		String testName = null;
		int numTestSets = 0;

		/**
		 * numTestSets sizes testSets, which holds 0..numTestSets-1, the set numbers the test may
		 * force.
		 */
		public SDATest(int numTestSets) {

			setName("SDATest");
			this.numTestSets = numTestSets;
			// Copies the kind flags at construction to name the test.
			startScalars = doScalars;
			startSnaps = doSnaps;
			startFtps = doFtps;
			System.out.println("SDATest, starting with case "
					+ (nextTestCase + 1));

			// Each tick calls update, which forces at most one case or one set.
			forceCaseSetEvent = new DeltaTimeEvent(1000);

			testSets = new int[this.numTestSets];
			for (int ii = 0; ii < this.numTestSets; ii++) {
				testSets[ii] = ii;
			}

			// Name is the owner plus the enabled kinds, e.g. an owner with scalars and snaps gives
			// owner+"ScalarsSnaps".
			testName = getOwner();
			if (startScalars)
				testName += "Scalars";
			if (startSnaps)
				testName += "Snaps";
			if (startFtps)
				testName += "Ftps";
			setName(testName);
		}

		public void run() {
			startTest = new Date();
			startSDAShot();
		}

		/**
		 * Detaches from the ticks so no further states are forced; the thread stays in
		 * startSDAShot until the signal.
		 */
		public void stopTest() {
			cancelPending = true;

			if (forceCaseSetEvent != null) {
				forceCaseSetEvent.deleteObserver(this);
				forceCaseSetEvent = null;
			}
		}

		public String toString() {
			return testName + " " + startTest;
		}

		// observe the periodic event until the test signal arrives
		public void startSDAShot() {


			// Ticks reach update while run blocks below.
			System.out.println("Monitoring forceCaseSetEvent");

			forceCaseSetEvent.addObserver(this);

			// Blocks the test thread until schedulerEnd signals waitTestSignal.
			waitTestSignal.waitForSignal();

			// After the signal the tick event is dropped unless stopTest already did it.
			if (forceCaseSetEvent != null) {
				forceCaseSetEvent.deleteObserver(this);
				forceCaseSetEvent = null;
			}
		}

		// fire off a case and sequence of sets to be executed
		public synchronized void update(DataEvent dataEvent,
				DataEvent dataEvent2) {

			// Only ticks of this test's event step the test.
			if (dataEvent == forceCaseSetEvent) {
				if (SDADataItem.classBugs) {
					System.out.println("forceCaseSetEvent, scalar: "
							+ readyNextScalarTest + ", snap: "
							+ readyNextSnapTest + ", ftp: "
							+ readyNextFtpTest + ", defer: " + deferCaseWhileSets);
				}
				// Any kind still busy with the last forced case or set makes this tick wait.
				if (!readyNextScalarTest || !readyNextSnapTest
						|| !readyNextFtpTest) {
					return;
				}

				// While sets of a case are being stepped, ticks go to the set branch; otherwise a
				// new case is forced.
				if (!deferCaseWhileSets) {

                    /*
                     * begin observing the next case/set pair
                     */
					nextTestCase++;

                    // Skips suppressed cases but stops at the last index, so the last case is
                    // forced even when suppressed.
                    while(honorSuppressed && nextTestCase < SDADataItem.this.caseTitles.size() - 1 &&
                            (SDADataItem.this.suppressed.get(nextTestCase))) {
                        nextTestCase++;
                    }

					nextTestSet = 0;

					// Past the last case each tick just returns; after 10 such ticks the test
					// stops, e.g. with 20 cases ticks 20 to 29 return and 30 stops.
					if (nextTestCase >= caseTitles.size()) {
						// after a few more periods past the last case, the test ends
						if (nextTestCase >= caseTitles.size() + 10) {
							if (classBugs) {
								System.out.println(this + " complete");
							}
							nextTestCase = 0;

							System.out
									.println("SDADataItem, enableAnotherTest is not enabled.  "
											+ "Test completed");

							stopTest();
							return;
						}
						// no more cases to execute
						else {
							return;
						}
					}

					// Arm the case and watch for the concurrent condition
					if (classBugs) {
						System.out.println(this + " forcing case "
								+ nextTestCase + " " + new Date());

					}

					// From now on ticks step this case's sets.
					deferCaseWhileSets = true;

					// For a single-set case the completion flags are cleared at once, since no set
					// request follows to clear them.
					if (!multipleSets.get(nextTestCase)) {

						if (classBugs) {
							System.out
									.println("readyNext to false on not multiple sets");
						}
						readyNextScalarTest = false;
						readyNextSnapTest = false;
						readyNextFtpTest = false;
					}

					// Writes the case index to the fixed device that the test-mode arm and disarm
					// events watch.
					new StatesRequest(144373, nextTestCase);
					try {
						// Sleeping inside the synchronized update holds off the following ticks
						// for 2 seconds.
						sleep(2000);
					} catch (Exception e) {
					}
				} else {
					// Send the set change
					boolean doIt = true;
					// Set position beyond the table ends the case's sets without indexing.
					int ii = nextTestSet;
					if (ii >= numTestSets) {
						doIt = false;
					}

					if (doIt) {
						// Set 0 is skipped for multiple-set cases, e.g. the first tick forces set
						// 1, the next set 2, and set 3 ends the case.
						if (testSets[ii] == 0 && multipleSets.get(nextTestCase)) {
							ii++;
						}
						if (testSets[ii] >= numTestSets) {
							doIt = false;
						} else if (nextTestCase == 4 && testSets[ii] > 36) {
							doIt = false;
						} else if (nextTestCase == 6 && testSets[ii] > 9) {
							doIt = false;
						} else if (multipleSets.get(nextTestCase)) {
							if (nextTestCase != 4 && nextTestCase != 6
									&& testSets[ii] > 2) {
								doIt = false;
							}
						} else if (testSets[ii] > 0) {
							doIt = false;
						}
					}

					// No acceptable set left: the case's sets are done, so the next tick advances
					// to the next case.
					if (!doIt) {
						if (classBugs) {
							System.out
									.println("SDADataItem, !doIt"
											+ ", nextTestSet: "
											+ nextTestSet
											+ ", ii: "
											+ ii
											+ ", nextTestCase: "
											+ nextTestCase
											+ ", multSets: "
											+ multipleSets
													.get(nextTestCase)
													.booleanValue());
							if (classBugs && ii < numTestSets)
								System.out.println("testSets[ii]: "
										+ testSets[ii]);
						}

						// the sets of this case are done, move on to the next case
						deferCaseWhileSets = false;
					} else {
						// interesting sets found

						if (testSets[ii] != 0) {

							if (classBugs) {
								System.out
										.println("readyNext to false on testSets: "
												+ testSets[ii]);
							}
							// Each forced set clears the completion flags, so the next set waits
							// until all three kinds report completion.
							readyNextScalarTest = false;
							readyNextSnapTest = false;
							readyNextFtpTest = false;

							try {
								if (classBugs) {
									System.out
											.println(this + " forcing case "
													+ nextTestCase + ", set "
													+ testSets[ii] + " "
													+ new Date());
								}
								// Writes the set number to the second fixed device, the one the
								// test-mode set events watch.
								new StatesRequest(144374,
										(short) testSets[ii]);
							} catch (Exception e) {
								numException++;
								System.out.println("numTestSets "
										+ "SDADataItem, ii: " + ii
										+ ", cancelPending: " + cancelPending
										+ ", " + this);
							}
						}

						// Set 0 of a single-set case writes nothing but still advances, so its
						// next tick ends the case.
						nextTestSet = ++ii;
					}
				}
			}
		}
	}

	public String madcReport() {
		StringBuffer sb = new StringBuffer();

		TreeMap<String, NodeMadc> nodeMadcMap = new TreeMap<String, NodeMadc>();
		String key = null;
		SDASnapRequest snapRequest;
		SDAFtpRequest ftpRequest;
		NodeMadc nodeMadc;

		// Groups snaps with a nonzero MADC by node and MADC number.
		for (Iterator<SDASnapRequest> li = snaps.iterator(); li.hasNext();) {
			snapRequest = li.next();
			int madc = snapRequest.getDevice().getMADC();
			if (madc == 0) {
				// not recorded as using a madc board
				continue;
			}

			// One-digit numbers get "0" and longer ones "1" before the number, so in TreeMap order
			// MADC 9 ("09") sorts before 10 ("110").
			key = snapRequest.getDevice().getNodeInfo().toString()
					+ (madc < 10 ? "0" : "1") + madc;

			nodeMadc = nodeMadcMap.get(key);
			if (nodeMadc == null) {
				nodeMadc = new NodeMadc(snapRequest.getDevice().getNodeInfo(),
						madc);
				nodeMadcMap.put(key, nodeMadc);
			}

			nodeMadc.add(snapRequest);
		}

		// no folding of FTP plots with Snap plots
		ftpRequest = null;
		// FTPs are added to the same node and MADC groups as the snaps.
		for (Iterator<SDAFtpRequest> li = ftps.iterator(); li.hasNext();) {
			ftpRequest = li.next();
			int madc = ftpRequest.getDevice().getMADC();
			if (madc == 0) {
				// not recorded as using a madc board
				continue;
			}

			key = ftpRequest.getDevice().getNodeInfo().toString()
					+ (madc < 10 ? "0" : "1") + madc;

			nodeMadc = nodeMadcMap.get(key);
			if (nodeMadc == null) {
				nodeMadc = new NodeMadc(ftpRequest.getDevice().getNodeInfo(),
						madc);
				nodeMadcMap.put(key, nodeMadc);
			}

			nodeMadc.add(ftpRequest);
		}

		StringBuffer multipleSnapWarnings = new StringBuffer();

		// Each group lists, per case, the count without snap class 23 and the count including it.
		sb.append("\r\n\r\nFront-End, MADC Case:plotCountMADC,plotCountIncludingDAESnapsFtps");
		NodeMadc nm = null;
		for (Iterator<NodeMadc> li = nodeMadcMap.values().iterator(); li
				.hasNext();) {
			nm = li.next();
			sb.append("\r\n\t" + nm.nodeInfo.toString()
					+ ", madc:" + nm.madcNumber + "\t");
			boolean multiple = false;
			for (int i = 0; i < nm.numCases; i++) {
				if (nm.caseCountIncludingDAE[i] != 0) {
					sb.append(" " + i + ":" + nm.caseCount[i] + ","
							+ nm.caseCountIncludingDAE[i]);
					// Four or more counted plots on one case add the group to the warning list
					// once.
					if (nm.caseCount[i] >= 4) {
						if (!multiple) {
							multipleSnapWarnings.append("\r\n\t"
									+ nm.nodeInfo.toString() + ", madc:"
									+ nm.madcNumber);
						}
						multiple = true;
					}

				}
			}

		}

		// The warning list is printed only if some group reached four.
		if (multipleSnapWarnings.length() != 0) {
			sb
					.append("\r\nMADCs with 4 or more concurrent plots, "
							+ "consider adding a C190 or C290 to:"
							+ multipleSnapWarnings.toString());
		}

		return sb.toString();
	}

	class NodeMadc {
		AcnetNodeInfo nodeInfo;
		int madcNumber;
		int numCases = 0;
		int[] caseCountIncludingDAE = null;
		int[] caseCount = null;

		public NodeMadc(AcnetNodeInfo ni, int m) {
			nodeInfo = ni;
			madcNumber = m;
		}

		/**
		 * Class code 23 counts only in caseCountIncludingDAE; other classes count in both arrays.
		 */
		public void add(SDASnapRequest sr) {
			boolean snap = false;
			if (sr.getClassCode().getSnap() == 23) { // DAE's
				snap = true;
			}
			// The arrays are sized by the first request added, so all requests are assumed to have
			// the same number of cases.
			if (numCases == 0) {
				numCases = sr.cases.length;
				caseCountIncludingDAE = new int[numCases];
				caseCount = new int[numCases];
			}

			for (int i = 0; i < numCases; i++) {
				if (sr.cases[i]) {
					caseCountIncludingDAE[i]++;
					if (!snap) {
						caseCount[i]++;
					}
				}
			}
		}

		public void add(SDAFtpRequest fr) {
			boolean snap = false;
			if (fr.getClassCode().getSnap() == 23) { // DAE's
				snap = true;
			}
			if (numCases == 0) {
				numCases = fr.cases.length;
				caseCountIncludingDAE = new int[numCases];
				caseCount = new int[numCases];
			}

			for (int i = 0; i < numCases; i++) {
				if (fr.cases[i]) {
					caseCountIncludingDAE[i]++;
					if (!snap) {
						caseCount[i]++;
					}
				}
			}
		}
	}

	public boolean isRestartRefused() {
		// Refused while the monitor sees DISABLED or a job is running; with no monitor a restart
		// is always allowed.
		if (monitor != null) {
			if (monitor.currentStateValue == SDADataItem.DISABLED
					|| monitor.sdaJob != null) {
				return true;
			}
		}

		return false;
	}

	/*
	 * Check the case and sets of this case to be armed at start-up
	 */
	class InitialCaseCheck extends MonitorChangeDisposition {
		private static final long serialVersionUID = 1004534683928126078L;

		DaqJob job = null;
		List<DataEvent> stateEvents;

		/**
		 * Reads every state event's device once and waits for the result, so the check is finished
		 * when the constructor returns.
		 */
		public InitialCaseCheck(List<DataEvent> stateEvents) {
			this.stateEvents = stateEvents;

			try {
				AcceleratorDevicesItem adis = new AcceleratorDevicesItem();
				for (int i = 0; i < stateEvents.size(); i++) {
					// Devices are named from the state events, each read at property 12.
					adis.addDevice(new AcceleratorDevice(
							((StateEvent) stateEvents.get(i)).deviceName(),
							12, 0, 0));
				}
				job = new DaqJob(new AcceleratorSource(), this, adis,
						new OnceImmediateEvent(), SequencedScheduler.getSDAUser(),
						new DaqJobControl(null, null, null, true));
				job.setLocalJob();
				job.start();
				// Blocks the caller, collections, until the read completes.
				job.waitForCompletion();
			} catch (Exception e) {
				numException++;
				System.out.println("InitialCaseCheck job.start failed " + e);
			}
		}

		// called out of DaqJob when a new read occurs
		public void reading(WhatDaq device, int dataIndex, int deviceError,
				Date readingTime, CollectionContext context, double reading) {

			// Error readings leave the startup alias as it was.
			if (deviceError != 0) {
				return;
			}

			System.out.println("SDADataItem, initialCaseCheck " + device
					+ ", element: " + dataIndex + ", reading: " + reading);
			int value = (int) reading;
			for (int i = 0; i < stateEvents.size(); i++) {
				StateEvent se = (StateEvent) stateEvents.get(i);
				// Readings are matched to their state event by device index.
				if (device.getDeviceIndex() == se.deviceIndex()) {
					System.out.println("SDADataItem, check " + se
							+ " for state " + value);

					// A match leaves the startup aliases in place for startupCaseAliasContinue; a
					// mismatch cancels the startup resume by clearing the case alias.
					if (startupCaseAlias == value) {
						System.out.println("SDADataItem, match " + se
								+ ", force arm for case " + startupCaseAlias
								+ ", set next set to " + startupSetAlias
								+ " and some");
						
					} else {
						System.out.println("SDADataItem, no match " + se
								+ ", will not force arm for case "
								+ startupCaseAlias);
						startupCaseAlias = 0;
					}
				}
			}
		}
	}

	/**
	 * Start a thread filling the logger with saved shot data.
	 * 
	 * @param goodShotDevice
	 *            device whose reading tells a good shot
	 * @param goodShotCase
	 *            for which the 'good shot' device has meaningful readings
	 * @param goodShotSet
	 *            for which the 'good shot' device has meaningful readings
	 * @param goodMinimum
	 *            the 'good shot' value must be greater than or equal to this
	 *            value
	 * @param startingFileAlias
	 *            for search and logging, if <pre>
	 *       &lt;0 = begin after the last value of SDALOG
	 *        0 = no lower limit
	 *       +n = from file alias n
	 *        </pre>
	 * @param endingFileAlias
	 *            is file alias to end at
	 * @param populatedLogger
	 *            to be filled
	 * @param deviceNamePrefix
	 *            prefix of the statistics device names
	 * @param oacName
	 *            node name of the Open Access Client
	 */
	public void populateSDADataLogger(String goodShotDevice,
			int goodShotCase, int goodShotSet, double goodMinimum,
			int startingFileAlias, int endingFileAlias,
			DataLoggerArchiveDispositionSDA populatedLogger,
			String deviceNamePrefix, String oacName) {

		int startAt = startingFileAlias;
		System.out.println("SDADataItem, populateSDADataLogger entry, "
				+ "startingFileAlias: " + startingFileAlias
				+ ", endingFileAlias: " + endingFileAlias + ", good: "
				+ goodShotDevice + ", case: " + goodShotCase + ", set: "
				+ goodShotSet + ", min: " + goodMinimum);

		// A negative start resumes after the alias saved in the client SDALOG device; 0 and
		// positive values are used as they are.
		if (startAt < 0) {
			try {
				// Reads element 0 of SDALOG at property 12, scaled, then adds 1: SDALOG 500 gives
				// 501.
				OpenAccessClientReadingSettingData aliasDevice = ((OpenAccessClientReadingSettingData) (oac
						.getClientRepository().getClientData(
								oacDevicePrefix + "SDALOG", 12)));
				// get the last value of the 'start at' request
				startAt = (int) aliasDevice
						.getScaled(0);
				// bump alias by one as this is a used shot number
				startAt++;

				System.out.println("SDADataItem, populateSDADataLogger "
						+ "setting start at: " + startAt);

				// e.g. SDALOG 500 with ending alias 500 gives 501, so nothing is left to log and
				// no thread starts.
				if (startAt > endingFileAlias) {
					oacLog("populateSDALogger, already have logged file "
							+ startAt);
					return;
				}
			} catch (Exception e) {
				numException++;
				System.out
						.println("SDADataItem, populateSDALogger, cannot get startAt "
								+ e);
				e.printStackTrace();
				oacLog("populateSDALogger, cannot get starting file alias " + e);
				// Without a start alias no thread starts, so populateSDALoggerInProgress stays
				// false.
				return;
			}
		}

		// The replay runs on its own thread; callers poll populateSDALoggerInProgress to see it
		// finish.
		new Thread(new PopulateSDADataLogger(goodShotDevice, goodShotCase,
				goodShotSet, goodMinimum, startAt, endingFileAlias,
				populatedLogger, deviceNamePrefix, oacName)).start();
	}

	class PopulateSDADataLogger extends MonitorChangeDisposition implements
			Runnable, ReadingArrayCallback, SettingArrayCallback,
			SettingCompleteCallback {

		private static final long serialVersionUID = -146709751276891984L;

		/**
		 * File aliases whose good-shot reading was at least the minimum, below it, or never seen
		 * for a case at or after the good-shot case.
		 */
		transient HashMap<Integer, Integer> goodFileAliasMap = new HashMap<Integer, Integer>();
		transient HashMap<Integer, Integer> poorFileAliasMap = new HashMap<Integer, Integer>();
		transient HashMap<Integer, Integer> unknownFileAliasMap = new HashMap<Integer, Integer>();
		// map on fileAlias:caseAlias:setAlias for duplicates checking
		transient HashMap<String, StoreOverEntry> storeOverMap = new HashMap<String, StoreOverEntry>();
		/**
		 * One ScaleError per device name, printed after the run.
		 */
		transient TreeMap<String, ScaleError> scaleErrors = new TreeMap<String, ScaleError>();
		/**
		 * Last device with a scaling error, so repeats of the same device skip the map lookup.
		 */
		String lastScaleErrorName = null;
		ScaleError lastScaleError = null;
		DataLoggerArchiveDispositionSDA sdaLogger;
		// maintain statistics on logged data run
		int NUM_STATS = 11;
		/**
		 * Names of the statistics devices built in run: seven logged per set, four for unique
		 * changes.
		 */
		String[] statsNames = new String[NUM_STATS];

		/**
		 * Phase flags: the good-shot map is built first, then the store-over map, then the logger
		 * is filled; reading() checks them to decide what to do.
		 */
		boolean buildingGoodShotMap = true;
		boolean buildingCaseSetMap = false;
		boolean fillingLogger = false;
		String goodShotIndicator;
		int goodShotCase;
		int goodShotSet;
		double goodShotMinimum;

		int startingFileAlias = 0;
		int endingFileAlias = 0;

		String oacName;
		String whereClause = null;

		/**
		 * Cache of the last file alias classified and its result, since readings arrive grouped by
		 * file alias.
		 */
		int lastCheckedFileAlias = 0;
		boolean isLastCheckedFileAliasGood = false;
		boolean isGood = false;

		int countError = 0;
		int countOk = 0;

		String storeOverKeyCheck;
		StoreOverEntry soe;
		boolean isStoreOver = false;

		/**
		 * Last file alias and file index written by log(), used to write UFILE and UFINDX only on
		 * change.
		 */
		int lastLoggedFileAlias = 0;
		int lastLoggedFileIndex = 0;
		boolean note477 = false;
		boolean note518 = false;
		boolean fixFbiPng = false;
		long fbiPngTime;
		/**
		 * Case and case-set keys already logged for the current file alias and index.
		 */
		transient HashMap<String, String> lastLoggedMap = new HashMap<String, String>();

		public PopulateSDADataLogger(String goodShotIndicator,
				int goodShotCase, int goodShotSet, double goodShotMinimum,
				int startingFileAlias, int endingFileAlias,
				DataLoggerArchiveDispositionSDA sdaLogger,
				String aPrefix, String oacName) {
			this.goodShotIndicator = goodShotIndicator;
			this.goodShotCase = goodShotCase;
			this.goodShotSet = goodShotSet;
			this.goodShotMinimum = goodShotMinimum;

			this.startingFileAlias = startingFileAlias;
			this.endingFileAlias = endingFileAlias;
			this.sdaLogger = sdaLogger;
			// Overwrites the outer item's prefix, so client device names used after this point
			// also take the new prefix.
			oacDevicePrefix = aPrefix;
			this.oacName = oacName;

			// Only a positive start filters saved data; 0 or less reads every file.
			if (startingFileAlias > 0) {
				whereClause = "file_alias >= " + startingFileAlias;
			}

			 oacLog("populateSDALogger, startingFileAlias: " + startingFileAlias + ", endingFileAlias: "
					 + endingFileAlias + ", good: " + goodShotIndicator
					 + ", case: " + goodShotCase + ", set: " + goodShotSet
					 + ", min: " + goodShotMinimum);

			// C:FBIPNG readings before this time are halved
			Calendar c = Calendar.getInstance();
			// The cutoff uses the default Calendar, so it is local time; it applies only while
			// fixFbiPng is set.
			c.set(Calendar.YEAR, 2002);
			c.set(Calendar.MONTH, Calendar.JULY);
			c.set(Calendar.DATE, 26);
			c.set(Calendar.HOUR_OF_DAY, 16);
			c.set(Calendar.MINUTE, 20);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			fbiPngTime = c.getTime().getTime();
		}

		/**
		 * Fill the logger with statistics devices and saved shot data, then
		 * set SDALOG to the ending file alias.
		 */
		public void run() {
			// A second run exits at once while one is already in progress.
			if (populateSDALoggerInProgress) {
				oacLog("populateSDALogger already in progress");
				return;
			}

			populateSDALoggerInProgress = true;

			// build the statistics collection device names
			statsNames[0] = oacDevicePrefix + "FILE";
			// log() writes entries 0 to 6 for every set; entries 7 to 10 are rebuilt from the
			// prefix when log() writes them.
			statsNames[1] = oacDevicePrefix + "FINDEX";
			statsNames[2] = oacDevicePrefix + "CASE";
			statsNames[3] = oacDevicePrefix + "CINDEX";
			statsNames[4] = oacDevicePrefix + "SET";
			statsNames[5] = oacDevicePrefix + "REPEAT";
			statsNames[6] = oacDevicePrefix + "GOOD";

			statsNames[7] = oacDevicePrefix + "UFILE";
			statsNames[8] = oacDevicePrefix + "UFINDX";
			statsNames[9] = oacDevicePrefix + "UCASE";
			statsNames[10] = oacDevicePrefix + "USET";

			try {
				System.out.println("SDADataItem, populateSDADataLogger begin: "
						+ new Date());

				Thread.currentThread().setName("PopulateSDADataLogger");

				// Start time for the phase timings printed in the progress line.
				long c1 = new Date().getTime();
				countError = 0;
				countOk = 0;
				AcceleratorDevicesItem a = new AcceleratorDevicesItem();
				a.addDevice(new AcceleratorDevice(goodShotIndicator, 12, 0, 0));
				// Replays saved data of the good-shot device under the owner's name; while
				// buildingGoodShotMap is true, reading fills the good and poor maps.
				DaqJob job = new DaqJob(new SavedDataSource(
						SDADataItem.this.getOwner()), this, a,
						new SavedDataEvent(whereClause, true),
						SequencedScheduler.getSDAUser(),
						new DaqJobControl(null, null, null, true));
				job.setLocalJob();
				job.start();
				// Each saved-data job is awaited, so the phases run strictly one after another.
				job.waitForCompletion();

				jobEnd();
				lastPopulateShotMapping = "goodFileAliasCount: "
						+ goodFileAliasMap.size() + ", poorFileAliasCount: "
						+ poorFileAliasMap.size()
						+ ", unknownFileAliasCount: "
						+ unknownFileAliasMap.size() + ", in: "
						+ (new Date().getTime() - c1) + " mSecs , countError: "
						+ countError + ", countOk: " + countOk + ", at: "
						+ new Date();
				System.out.println(lastPopulateShotMapping);

				countError = 0;
				countOk = 0;
				a = new AcceleratorDevicesItem();
				// A second device is replayed in the same phase, so its readings at the good-shot
				// case and set also go into the good and poor maps.
				a.addDevice(new AcceleratorDevice("C:D0FZTL", 12, 0, 0));
				job = new DaqJob(new SavedDataSource(SDADataItem.this.getOwner()),
						this, a, new SavedDataEvent(whereClause, true),
						SequencedScheduler.getSDAUser(),
						new DaqJobControl(null, null, null, true));
				job.setLocalJob();
				job.start();
				job.waitForCompletion();

				jobEnd();
				lastPopulateShotMapping = "goodFileAliasCount: "
						+ goodFileAliasMap.size() + ", poorFileAliasCount: "
						+ poorFileAliasMap.size()
						+ ", unknownFileAliasCount: "
						+ unknownFileAliasMap.size() + ", in: "
						+ (new Date().getTime() - c1) + " mSecs , countError: "
						+ countError + ", countOk: " + countOk + ", at: "
						+ new Date();
				System.out.println(lastPopulateShotMapping);

				List<AcceleratorDevice> lad = new LinkedList<AcceleratorDevice>();
				List<AcceleratorDevice> reducedList = new LinkedList<AcceleratorDevice>();

				// assume a fresh build of the whatDaqs list
				initialized = false;
				// Forces initialize to rebuild the scalar list; a list that stays null stops the
				// run and clears the in-progress flag.
				scalars = null;
				initialize();
				if (scalars == null) {
					System.out.println("SDADataItem, "
							+ "PopulateSDALogger failed to initialize");
					populateSDALoggerInProgress = false;
					return;
				}

				// Copy of the scalars, checked in order below.
				reducedList.addAll(scalars);
				Iterator<AcceleratorDevice> si = reducedList.iterator();

				AcceleratorDevice lastDevice = null;
				AcceleratorDevice currentDevice;
				HashMap<String, String> unScaledDevices = new HashMap<String, String>();
				WhatDaq wd;
				// Devices whose WhatDaq has no scaling are left out of the replay.
				for (Iterator<Serializable> li = whatDaqs(0, null, null).iterator(); li
						.hasNext();) {
					wd = (WhatDaq) li.next();
					if (wd.getScaling() == null) {
						unScaledDevices.put(wd.getDeviceName(), wd
								.getDeviceName());
					}
				}

				// keep one request per device unless the ranges are disjoint
				String lastDeviceName = null;
				String currentDeviceName;
				// Each request is compared only with the one kept just before it, so same-name
				// requests are merged only when they are next to each other in the list.
				while (si.hasNext()) {
					currentDevice = si.next();

					currentDeviceName = currentDevice.getName();
					if (unScaledDevices.get(currentDeviceName) != null) {
						continue;
					}

					if (currentDeviceName.equals(lastDeviceName)) {
						// identical requests
						if (currentDevice.getDataLength() == lastDevice
								.getDataLength()
								&& currentDevice.getDataOffset() == lastDevice
										.getDataOffset()) {
							// Same length and offset as the kept request: a duplicate, dropped.
							continue;
						}

						// A longer request that contains the kept one replaces it, e.g. kept
						// offset 0 length 4, current offset 0 length 8.
						if (currentDevice.getDataLength() > lastDevice
								.getDataLength()) {
							// the longer request contains the last one
							if (currentDevice.getDataOffset() == lastDevice
									.getDataOffset()
									|| (currentDevice.getDataOffset() <= lastDevice
											.getDataOffset()
											&& (lastDevice.getDataLength() + lastDevice
													.getDataOffset()) <= (currentDevice
													.getDataLength() + currentDevice
													.getDataOffset()))) {
								System.out.println("SDADataItem, "
										+ "uniques replacing " + lastDevice
										+ ", with " + currentDevice);
								lad.remove(lastDevice);
								lastDevice = currentDevice;
								lastDeviceName = currentDeviceName;
								lad.add(currentDevice);
								continue;
							}

							// A longer request that does not contain the kept one is kept as a
							// further entry below.
							System.out.println("SDADataItem, "
									+ "uniques not replacing "
									+ lastDevice + ", and "
									+ currentDevice);
						}
						// the shorter request lies within the last one
						else if (currentDevice.getDataOffset() >= lastDevice
									.getDataOffset()
									&& (currentDevice.getDataOffset() +
                                            currentDevice.getDataLength() <= lastDevice
									.getDataLength() + lastDevice.getDataOffset())) {
							// A shorter request inside the kept one is dropped, e.g. offset 2
							// length 2 inside offset 0 length 4; offset 8 length 4 after offset 0
							// length 8 is kept.
							System.out.println("SDADataItem, "
									+ "uniques skipping " + currentDevice
									+ ", have " + lastDevice);
							continue;
						}
					}

					// The kept request becomes the one the next same-name request is compared
					// with.
					lastDevice = currentDevice;
					lastDeviceName = currentDeviceName;
					lad.add(currentDevice);
				}

				System.out.println("build case/set sample times "
						+ "and store over map at " + new Date());
				Iterator<AcceleratorDevice> li = lad.iterator();
				// In this phase readings no longer touch the good and poor maps but build the
				// store-over map.
				buildingGoodShotMap = false;
				buildingCaseSetMap = true;
				while (li.hasNext()) {
					numPopulateJobs++;
					// While the logger request's debug flag is on, the replay waits, checking
					// every 300 ms.
					if (DataLoggerAllRequest.isClassBugs()) {
						System.out
								.println("SDADataItem, sleep 10 seconds in loop "
										+ "until DataLoggerAllRequest.isClassBugs() is false");
						while (DataLoggerAllRequest.isClassBugs()) {
							try {
								Thread.sleep(300);
							} catch (Exception e) {
							}
						}
					}

					c1 = new Date().getTime();
					currentDevice = li.next();

					countError = 0;
					countOk = 0;
					a = new AcceleratorDevicesItem();
					// Each device is replayed alone with its own property, length and offset.
					a.addDevice(new AcceleratorDevice(currentDevice.getName(),
							currentDevice.getPropertyIndex(),
							currentDevice.getDataLength(),
							currentDevice.getDataOffset()));
					job = new DaqJob(new SavedDataSource(SDADataItem.this
							.getOwner()), this, a,
							new SavedDataEvent(whereClause, true),
							SequencedScheduler.getSDAUser(),
							new DaqJobControl(null, null, null, true));
					job.setLocalJob();
					job.start();
					job.waitForCompletion();

					jobEnd();
					lastPopulateShotMapping = "building CaseSetMap, "
							+ currentDevice.getName()
							+ ", goodFileAliasCount: "
							+ goodFileAliasMap.size() + ", poorFileAliasCount: "
							+ poorFileAliasMap.size()
							+ ", unknownFileAliasCount: "
							+ unknownFileAliasMap.size() + ", in: "
							+ (new Date().getTime() - c1) + " mSecs "
							+ ", countError: " + countError + ", countOk: "
							+ countOk + ", in: " + (new Date().getTime() - c1)
							+ " mSecs ";
				}

				// add the reading devices of the Open Access Client node
				Vector vd = null;
				// Adds every property-12 device read from the client node to the replay list.
				vd = FrontEndServices.getClient(AcnetNodeInfo.get(oacName)).getNodeItem(
						true, false, false, false, false, true
						).whatDaqs(0, null, null);

				AcceleratorDevice ad = null;
				for (Iterator<WhatDaq> vdi = vd.iterator(); vdi.hasNext();) {
					wd = vdi.next();
					if (wd.getPropertyIndex() == 12) {
						ad = new AcceleratorDevice(wd.getDeviceName(), 12, 0, 0);
						lad.add(ad);
					}
				}

				// fill the logger with statistics devices
				System.out.println("fill logger with statistics devices at "
						+ new Date());

				StoreOverEntry se = null;
				// Orders all set entries by time stamp; entries with equal time stamps replace
				// each other in the map.
				TreeMap<Date, StoreOverEntry> treeMap = new TreeMap<Date, StoreOverEntry>();

				for (Iterator<StoreOverEntry> sli = storeOverMap.values()
						.iterator(); sli.hasNext();) {
					se = sli.next();
					// A set is good when its file alias is in the good map; its store-over entries
					// share that result and are marked as repeats.
					if (goodFileAliasMap
							.containsKey(new Integer(se.fa))) {
						se.isGood = true;
					} else {
						se.isGood = false;
					}

					treeMap.put(se.timestamp, se);
					if (se.storeOverList != null) {
						for (Iterator<StoreOverEntry> sli2 = se.storeOverList
								.iterator(); sli2.hasNext();) {
							StoreOverEntry sel2 = sli2.next();
							sel2.isGood = se.isGood;
							sel2.isStoreOver = true;
							treeMap.put(sel2.timestamp, sel2);
						}
					}
				}

				// Statistics records are written in time order.
				for (Iterator<StoreOverEntry> sli = treeMap.values().iterator(); sli
						.hasNext();) {
					sli.next().log();
				}

				// flush the statistics device
				for (int i = 0; i < NUM_STATS; i++) {
					// Each statistics device is flushed once all sets are logged.
					sdaLogger.flushClientLoggingRecords(statsNames[i]);
				}

				System.out
						.println("completed filling logger with statistics devices at "
								+ new Date());

				// Waits, checking every 300 ms, until at most 10000 writes are queued before
				// replaying device data.
				System.out.println("Wait on write queue at " + new Date());
				// Wait for these to get out of the buffer before proceeding
				while (sdaLogger.numQueuedWrites() > 10000) {
					try {
						Thread.sleep(300);
					} catch (Exception e) {
					}
				}
				System.out.println("Write queue small at " + new Date());

				// then write the actual data to the logger

				System.out.println("filling logger with devices at "
						+ new Date());

				// The logged-name list starts with the statistics devices and gains each replayed
				// device.
				List<String> loggedDevices = new LinkedList<String>();
				for (int i = 0; i < NUM_STATS; i++) {
					loggedDevices.add(statsNames[i]);
				}

				buildingCaseSetMap = false;
				fillingLogger = true;
				// Fill phase: readings are logged through their set's StoreOverEntry.
				li = lad.iterator();
				while (li.hasNext()) {
					numPopulateJobs++;
					if (DataLoggerAllRequest.isClassBugs()) {
						System.out
								.println("SDADataItem, sleep 10 seconds in loop "
										+ "until DataLoggerAllRequest.isClassBugs() is false");
						while (DataLoggerAllRequest.isClassBugs()) {
							try {
								Thread.sleep(300);
							} catch (Exception e) {
							}
						}
					}

					c1 = new Date().getTime();
					currentDevice = li.next();

					currentDeviceName = currentDevice.getName();

					// filter out statistics names
					boolean doSkipDevice = false;
					// Statistics names from the client node list are not replayed as devices.
					for (int i = 0; i < statsNames.length; i++) {
						if (statsNames[i].equals(currentDeviceName)) {
							doSkipDevice = true;
						}
					}
					if (doSkipDevice) {
						continue;
					}

					// Only this device gets the halving of readings taken before the cutoff.
					if (currentDeviceName.equals("C:FBIPNG")) {
						System.out.println("Fixing C:FBIPNG before date "
								+ new Date(fbiPngTime));
						fixFbiPng = true;
					} else {
						fixFbiPng = false;
					}

					countError = 0;
					countOk = 0;
					a = new AcceleratorDevicesItem();
					a.addDevice(new AcceleratorDevice(currentDevice.getName(),
							currentDevice.getPropertyIndex(),
							currentDevice.getDataLength(),
							currentDevice.getDataOffset()));
					job = new DaqJob(new SavedDataSource(SDADataItem.this
							.getOwner()), this, a,
							new SavedDataEvent(whereClause, true),
							SequencedScheduler.getSDAUser(),
							new DaqJobControl(null, null, null, true));
					job.setLocalJob();
					job.start();
					job.waitForCompletion();

					jobEnd();

					// add this device to the SDA logged names
					loggedDevices.add(DeviceRequest.toString(currentDevice
							.getName(), currentDevice.getPropertyIndex(),
							false, false, currentDevice.getArrayElement(),
							currentDevice.getNumberElements()));

					// Progress line for this device, also printed.
					lastPopulateShotMapping = "filling, "
							+ currentDevice.getName()
							+ ", countError: " + countError + ", countOk: "
							+ countOk + ", in: " + (new Date().getTime() - c1)
							+ " mSecs ";
					System.out.println(lastPopulateShotMapping);

					// the device may have an array element specifier
					String deviceNameWoElt = currentDeviceName;
					// Flushes by name without any array element part, e.g. "NAME[3]" flushes
					// "NAME".
					int loc = deviceNameWoElt.indexOf('[');
					if (loc == -1) {
						sdaLogger.flushClientLoggingRecords(deviceNameWoElt);
					} else {
						sdaLogger.flushClientLoggingRecords(deviceNameWoElt
								.substring(0, loc));
					}

					// Keeps the logger queue at or below 10000 writes between devices.
					while (sdaLogger.numQueuedWrites() > 10000) {
						try {
							Thread.sleep(300);
						} catch (Exception e) {
						}
					}
				}

				// write the list of logged names into SQL
				sdaLogger.writeDatabaseClientLoggingList(loggedDevices);

			} catch (Exception e) {
				numException++;
				System.out.println("PopulateSDADataLogger job.start failed "
						+ e);
				e.printStackTrace();
			}

			System.out.println("SDADataItem, populateSDADataLogger end: "
					+ new Date());

			// The static statistics are printed at the end of every run.
			System.out.println(reportStatistics());
			if (scaleErrors.size() != 0) {
				System.out
						.println("Scaling errors with 1st WhatDaq and Context "
								+ "reported by name: ");

				for (Iterator<ScaleError> si = scaleErrors.values()
						.iterator(); si.hasNext();) {
					System.out.println("\t" + si.next());
				}
			}

			// --- set SDALOG to the ending file alias ---

			try {
				// Sets SDALOG to the ending alias, so the next call with a negative start
				// continues after it.
				UserSettingSource uss = new UserSettingSource(this);
				AcceleratorDisposition asd = new AcceleratorDisposition();
				asd.enableSettings(true);

				AcceleratorDevicesItem a = new AcceleratorDevicesItem();
				// Setting of property 13 with length 4 and offset 0, holding the ending alias as a
				// Double.
				a.addDevice(new AcceleratorDevice(oacDevicePrefix + "SDALOG",
						13, 4, 0, new SettingHolder(
								new Double(endingFileAlias))));

				DaqJobControl djc = new DaqJobControl(null, null, null, true);
				DaqJob job = new DaqJob(uss, asd, a,
						new OnceImmediateEvent(), SequencedScheduler.getSDAUser(), djc);
				job.setLocalJob();
				job.start();
				// Blocks until the setting completes.
				job.waitForCompletion();

				System.out.println("Set SDALOG to " + endingFileAlias);
			} catch (Exception e) {
				numException++;
				System.out.println("Setting SDALOG: " + e);
				e.printStackTrace();
			}

			// Cleared after the SDALOG setting, so waiting callers see the run as finished only
			// after it.
			populateSDALoggerInProgress = false;
		}

		public void settingComplete(WhatDaq device, int dataIndex,
				int deviceError, Date readingTime, CollectionContext context) {

			System.out.println("SDADataItem, settingComplete " + device
					+ ", error: " + deviceError + ", at: " + readingTime);
		}

		/*
		 * Build the good shot and store over maps, or log the reading when
		 * filling the logger.
		 */
		public void reading(WhatDaq device, int dataIndex, int deviceError,
				Date readingTime, CollectionContext context, double reading) {

			// The halving is applied before the error check, only during the fill of that one
			// device.
			if (fixFbiPng && readingTime.getTime() < fbiPngTime) {
				reading /= 2;
			}

			// Error readings are counted and skipped in every phase.
			if (deviceError != 0) {
				countError++;
				numPopulateError++;
				return;
			}

			countOk++;
			numPopulateTotalOk++;
			// replace NaN and infinite readings
			try {
				// NaN and infinite readings are swapped for finite values, counted per device.
				if (Double.isNaN(reading) || Double.isInfinite(reading)) {

					// Same device as last time reuses the cached ScaleError instead of looking it
					// up again.
					if (!device.getDeviceName().equals(lastScaleErrorName)) {
						lastScaleError = scaleErrors.get(device
								.getDeviceName());
						if (lastScaleError == null) {
							lastScaleError = new ScaleError(device, context);
						}

						lastScaleErrorName = device.getDeviceName();
					}
					reading = lastScaleError.another(reading);
				}
			} catch (Exception e) {
				numException++;
				System.out.println("SDADataItem, scale error " + e);
				e.printStackTrace();
			}

			SDAContext sdaContext = (SDAContext) context;
			// The context must be an SDAContext; its file alias sorts the reading into a set.
			int fa = sdaContext.getFileAlias();

			// don't log a partial set ending AFTER current shot file alias
			if (fa > endingFileAlias) {
				return;
			}

			int ca = sdaContext.getCollectionAlias();
			int sa = sdaContext.getSetAlias();
			Integer fai;
			// In the first phase only readings of the good-shot case and set classify a file
			// alias.
			if (buildingGoodShotMap) {
				if (ca == goodShotCase && sa == goodShotSet) {
					fai = new Integer(fa);
					// At or above the minimum is good, e.g. minimum 5.0 makes 5.0 good and 4.9
					// poor.
					if (reading >= goodShotMinimum) {
						numPopulatePutGood++;
						goodFileAliasMap.put(fai, fai);
					} else {
						numPopulatePutPoor++;
						poorFileAliasMap.put(fai, fai);
					}
				}
			}

			// classify the file alias as good or not
			if (fa == lastCheckedFileAlias) {
				// A repeat of the last file alias reuses its result without any map lookup.
				numPopulateLastCheck++;
				isGood = isLastCheckedFileAliasGood;
			} else {
				fai = new Integer(fa);

				lastCheckedFileAlias = fa;
				// Good and poor maps are checked first; a case at or after the good-shot case with
				// neither is unknown and not good.
				if (goodFileAliasMap.containsKey(fai)) {
					numPopulateFindGood++;
					isGood = isLastCheckedFileAliasGood = true;
				} else if (poorFileAliasMap.containsKey(fai)) {
					numPopulateFindPoor++;
					isGood = isLastCheckedFileAliasGood = false;
				} else if (ca >= goodShotCase
						&& unknownFileAliasMap.containsKey(fai)) {
					// If no branch matches, a case before the good-shot case on an unseen alias,
					// isGood and the cache keep their earlier values.
					numPopulateFindUnknown++;
					isGood = isLastCheckedFileAliasGood = false;
				} else if (ca >= goodShotCase) {
					numPopulatePutUnknown++;
					isGood = isLastCheckedFileAliasGood = false;
					unknownFileAliasMap.put(fai, fai);
				}
			}

			// Sets are keyed by file alias, case and set, e.g. "12,3,1".
			storeOverKeyCheck = fa + "," + ca + "," + sa;
			soe = storeOverMap.get(storeOverKeyCheck);
			// The first sighting of a set is never a repeat.
			if (soe == null) {
				soe = new StoreOverEntry(fa, ca, sa, sdaContext
						.getFileIndex(), sdaContext
								.getCollectionIndex(), readingTime);
				storeOverMap.put(storeOverKeyCheck, soe);
				isStoreOver = false;
			} else {
				// While the maps are built, check() decides whether this is a repeat and may put a
				// newer entry in the map.
				if (!fillingLogger) {
					isStoreOver = soe.check(fa, ca, sa, sdaContext
							.getFileIndex(), sdaContext
							.getCollectionIndex(), readingTime);
				} else {
					// While filling, the repeat state marked earlier is used unchanged.
					isStoreOver = soe.isStoreOver;
				}
			}

			if (fillingLogger) {
				if (isGood) {
					numGoodYes++;
				} else {
					numGoodNo++;
				}

				if (isStoreOver) {
					numStoreOverYes++;
				} else {
					numStoreOverNo++;
				}
			}

			// now log the data through the StoreOverEntry
			if (fillingLogger) {
				// Logs under the logged name of device, property and element, routed to the entry
				// whose collection index matches.
				soe.logDevice(DataLoggerDisposition.getLoggedName(device
						.getDeviceName(), device.getPropertyIndex(), dataIndex),
						deviceError, reading,
						sdaContext.getCollectionIndex());
			}
		}

		public void setting(WhatDaq device, int dataIndex, int deviceError,
				Date readingTime, CollectionContext context, double reading) {
			// Setting values are handled exactly like readings.
			reading(device, dataIndex, deviceError, readingTime, context,
					reading);
		}

		public void readings(WhatDaq device, int dataIndex, int deviceError,
				Date readingTimeNs, CollectionContext context, double[] reading) {

			// Array element i is logged at dataIndex + i, e.g. dataIndex 4 with 3 values logs 4, 5
			// and 6; an empty or null array logs 0.0 at dataIndex.
			if (reading != null && reading.length > 0) {
				for (int i = 0; i < reading.length; i++) {
					reading(device, dataIndex + i, deviceError, readingTimeNs,
							context, reading[i]);
				}
			} else {
				reading(device, dataIndex, deviceError, readingTimeNs, context,
						0.0);
			}
		}

		public void settings(WhatDaq device, int dataIndex, int deviceError,
				Date readingTimeNs, CollectionContext context, double[] reading) {

			// Same element expansion as readings.
			if (reading != null && reading.length > 0) {
				for (int i = 0; i < reading.length; i++) {
					setting(device, dataIndex + i, deviceError, readingTimeNs,
							context, reading[i]);
				}
			} else {
				setting(device, dataIndex, deviceError, readingTimeNs, context,
						0.0);
			}
		}

		public void digitalStatus(WhatDaq device, int dataIndex,
				int deviceError, Date readingTime, CollectionContext context,
				Object value) {
			// ignore
		}

		/**
		 * One file alias, case and set seen at a particular file and collection index; repeats
		 * hang off the primary entry in storeOverList.
		 */
		class StoreOverEntry {

			int fa;
			int ca;
			int sa;
			int lfi;
			int lci;
			/**
			 * Other sightings of the same set; null until the first repeat.
			 */
			List<StoreOverEntry> storeOverList = null;
			Date timestamp;

			String caString;
			String saString;
			String lciString;

			boolean isGood = false;
			boolean isStoreOver = false;

			StoreOverEntry(int fa, int ca, int sa, int lfi, int lci,
					Date timestamp) {
				this.fa = fa;
				this.ca = ca;
				this.sa = sa;
				this.lfi = lfi;
				this.lci = lci;
				// Copies the time stamp, so later changes to the caller's Date do not affect it.
				this.timestamp = new Date(timestamp.getTime());

				// Every entry created adds to the static set count, repeats included.
				numSets++;

				caString = ca == 0 ? "0" : Integer.toString(ca);
				saString = sa == 0 ? "0" : Integer.toString(sa);
				lciString = lci == 0 ? "0" : Integer.toString(lci);

				// A case alias of 0 prints a stack trace and the entry, then the entry is still
				// used.
				if (ca == 0) {
					Thread.dumpStack();
					System.out.println(describe());
				}
			}

			boolean check(int newFa, int newCa, int newSa, int newLfi,
					int newLci, Date timestamp) {
				// Same set at the same file and collection index is a replay of the same data, not
				// a repeat.
				if (this.fa == newFa && this.ca == newCa && this.sa == newSa
						&& this.lfi == newLfi && this.lci == newLci) {
					// no adverse state
					return false;
				}

				// higher index, the new entry replaces this one in the map
				if (newLfi > this.lfi) {
					// A higher file index makes the new sighting the primary in the map; it takes
					// over the repeat list and adds this entry to it, e.g. index 2 then 3 makes 3
					// primary.
					numHigherStoreOverFileIndex++;
					numStoreOverYes++;

					String storeOverKeyCheck = newFa + "," + newCa + ","
							+ newSa;
					StoreOverEntry soe = new StoreOverEntry(newFa, newCa, newSa,
							newLfi, newLci, timestamp);
					storeOverMap.put(storeOverKeyCheck, soe);
					soe.storeOverList = storeOverList;
					storeOverList = null;
					soe.addStoreOver(this);

					return false;
				}

				// At the same file index a higher collection index also takes over the primary
				// role.
				if (newLfi == this.lfi && newLci > this.lci) {
					numHigherStoreOverCollectionIndex++;
					numStoreOverYes++;

					String storeOverKeyCheck = newFa + "," + newCa + ","
							+ newSa;
					StoreOverEntry soe = new StoreOverEntry(newFa, newCa, newSa,
							newLfi, newLci, timestamp);
					storeOverMap.put(storeOverKeyCheck, soe);
					soe.storeOverList = storeOverList;
					storeOverList = null;
					soe.addStoreOver(this);
					return false;
				}

				// already a known store over
				if (storeOverList != null) {

					// A sighting already in the repeat list is reported as a repeat without adding
					// it again.
					StoreOverEntry soe = null;
					for (Iterator<StoreOverEntry> li = storeOverList.iterator(); li
							.hasNext();) {
						soe = li.next();
						if (soe.fa == newFa && soe.ca == newCa
								&& soe.sa == newSa && soe.lfi == newLfi
								&& soe.lci == newLci) {
							return true;
						}
					}
				}

				// A lower index becomes a new repeat of this entry.
				addStoreOver(new StoreOverEntry(newFa, newCa, newSa, newLfi,
						newLci, timestamp));
				return true;
			}

			/**
			 * The list is created on first use and counted.
			 */
			void addStoreOver(StoreOverEntry soe) {
				if (storeOverList == null) {
					numStoreOverLists++;
					storeOverList = new LinkedList<PopulateSDADataLogger.StoreOverEntry>();
				}

				numStoreOverListEntries++;
				storeOverList.add(soe);
			}

			String describe() {
				return "fa: " + fa + ",fi: " + lfi + ", ci: "
						+ lciString + ", ca: " + caString + ", sa: "
						+ saString + ", good: " + isGood + ", storeOver: "
						+ isStoreOver + ", at: " + timestamp;
			}

			// Write the statistics records to the logger for this set
			void log() {
				// Seven statistics records for this set, all with its time stamp and its good and
				// repeat flags.
				sdaLogger.logCollection(statsNames[0], 0, timestamp, fa,
						ca, sa, 0, isStoreOver, isGood);
				sdaLogger.logCollection(statsNames[1], 0, timestamp,
						lfi, ca, sa, 0, isStoreOver, isGood);
				sdaLogger.logCollection(statsNames[2], 0, timestamp, ca,
						ca, sa, 0, isStoreOver, isGood);
				sdaLogger.logCollection(statsNames[3], 0, timestamp,
						lci, ca, sa, 0, isStoreOver, isGood);
				sdaLogger.logCollection(statsNames[4], 0, timestamp, sa,
						ca, sa, 0, isStoreOver, isGood);
				sdaLogger.logCollection(statsNames[5], 0, timestamp,
						isStoreOver ? 1.0 : 0.0, ca, sa, 0, isStoreOver,
						isGood);
				sdaLogger.logCollection(statsNames[6], 0, timestamp,
						isGood ? 1.0 : 0.0, ca, sa, 0, isStoreOver, isGood);

				// Track unique fileAliases and caseSets
				if (fa != lastLoggedFileAlias) {
					// A new file alias writes UFILE and UFINDX and restarts the unique case and
					// set tracking.
					lastLoggedFileAlias = fa;
					lastLoggedFileIndex = lfi;

					sdaLogger.logCollection(oacDevicePrefix + "UFILE",
							0, timestamp, fa, ca, sa, 0, isStoreOver,
							isGood);
					sdaLogger.logCollection(oacDevicePrefix + "UFINDX",
							0, timestamp, lfi, ca, sa, 0, isStoreOver,
							isGood);

					lastLoggedMap.clear();
				} else if (lfi != lastLoggedFileIndex) {
					// A new file index within the same alias writes UFINDX and restarts the
					// tracking as well.
					lastLoggedFileIndex = lfi;
					sdaLogger.logCollection(oacDevicePrefix + "UFINDX",
							0, timestamp, lfi, ca, sa, 0, isStoreOver,
							isGood);

					lastLoggedMap.clear();
				}

				// UCASE is written once per case within a file alias and index.
				String caseKey = "fa: " + fa + ",fi: " + lfi + ", ca: "
						+ caString;
				if (!lastLoggedMap.containsKey(caseKey)) {
					lastLoggedMap.put(caseKey, caseKey);
					sdaLogger.logCollection(oacDevicePrefix + "UCASE",
							0, timestamp, ca, ca, sa, 0, isStoreOver,
							isGood);
				}

				// USET is written once per file alias, case and set.
				String caseSetKey = Integer.toString(fa) + ","
						+ Integer.toString(ca) + "," + Integer.toString(sa);
				if (!lastLoggedMap.containsKey(caseSetKey)) {
					lastLoggedMap.put(caseSetKey, caseSetKey);
					sdaLogger.logCollection(oacDevicePrefix + "USET",
							0, timestamp, sa, ca, sa, 0, isStoreOver,
							isGood);
				}
			}

			void logDevice(String name, int index, double reading,
					int collectionIndex) {
				// A matching collection index logs with this entry's time stamp and flags;
				// otherwise the repeat list is searched for the entry with that index.
				if (collectionIndex == lci) {
					sdaLogger.logCollection(name, index, timestamp, reading, ca,
							sa, 0, isStoreOver, isGood);
				} else if (storeOverList != null) {
					for (Iterator<StoreOverEntry> li = storeOverList.iterator(); li
							.hasNext();) {
						StoreOverEntry soe = li.next();
						if (soe.lci == collectionIndex) {
							soe.logDevice(name, index, reading,
									collectionIndex);
							return;
						}
					}

					// No matching repeat is only printed; with no repeat list at all the value is
					// dropped silently.
					System.out
							.println("SDADataItem, cannot locate StoreOverEntry "
									+ "for "
									+ name + ", index: " + collectionIndex
									+ " in " + describe());
				}
			}
		}

		class ScaleError {
			WhatDaq dev;
			int countNaN = 0;
			int countInfinite = 0;
			CollectionContext context;

			/**
			 * Registers itself in scaleErrors by device name.
			 */
			public ScaleError(WhatDaq dev, CollectionContext context) {
				this.dev = dev;
				this.context = context;
				scaleErrors.put(dev.getDeviceName(), this);
			}

			public double another(double reading) {
				// Infinities of either sign become Double.MAX_VALUE.
				if (Double.isInfinite(reading)) {
					countInfinite++;
					return Double.MAX_VALUE;
				} else if (Double.isNaN(reading)) {
					countNaN++;
					// NaN becomes Double.MIN_VALUE, the smallest positive double, not a negative
					// number.
					return Double.MIN_VALUE;
				} else {
					return reading;
				}
			}

			public String toString() {
				return dev.toString() + ", isNaN: " + countNaN
						+ ", isInfinite: " + countInfinite + context;
			}
		}
	}

	/**
	 * Start a thread that watches the store numbers and populates the logger
	 * for each new store.
	 * 
	 * @param storeName
	 *            device giving the current store number
	 * @param lastStoreLoggedName
	 *            device giving the last store logged
	 * @param storeClosedName
	 *            device giving the last store closed
	 * @param prefix
	 *            for logged client data names
	 * @param initialPopulation
	 *            if true, first populate from the minimum shot number
	 * @param goodShotIndicator
	 *            device name whose reading defines 'good'
	 * @param goodShotCase
	 *            the case for the indicator device
	 * @param goodShotSet
	 *            the set for the indicator device
	 * @param goodShotMinimum
	 *            minimum value of the indicator device for a good shot
	 * @param minimumShotNumber
	 *            lowest shot number to log
	 * @param logger
	 *            the logger to fill
	 * @param oacName
	 *            node name of the Open Access Client
	 */
	public void startArchiveMonitor(String storeName,
			String lastStoreLoggedName, String storeClosedName, String prefix,
			boolean initialPopulation, String goodShotIndicator, int goodShotCase,
			int goodShotSet, double goodShotMinimum, int minimumShotNumber,
			DataLoggerArchiveDispositionSDA logger, String oacName) {

		// Runs the archive monitor on its own thread; it loops forever once started.
		new Thread(new SDAArchiveMonitor(storeName,
				lastStoreLoggedName, storeClosedName, prefix,
				initialPopulation, goodShotIndicator, goodShotCase,
				goodShotSet, goodShotMinimum, minimumShotNumber, logger,
				oacName)).start();
	}

	class SDAArchiveMonitor extends MonitorChangeDisposition implements
			Runnable {
		private static final long serialVersionUID = 3921513513369564058L;

		String storeName;
		String lastStoreLoggedName;
		String storeClosedName;
		String prefix;
		boolean initialPopulation;
		String goodShotIndicator;
		int goodShotCase;
		int goodShotSet;
		double goodShotMinimum;
		int minimumShotNumber;
		DataLoggerArchiveDispositionSDA logger;
		String oacName;

		/**
		 * Written by reading on the job's thread and read by the run loop.
		 */
		int currentStoreNumber = 0;
		int lastStoreClosedNumber = 0;
		int lastStoreLogged = 0;

		/**
		 * The run loop waits until all three devices have given a good reading.
		 */
		boolean newStoreReading = false;
		boolean newStoreLoggedReading = false;
		boolean newStoreClosedReading = false;

		public SDAArchiveMonitor(String storeName, String lastStoreLoggedName,
				String storeClosedName, String aPrefix,
				boolean initialPopulation, String goodShotIndicator,
				int goodShotCase, int goodShotSet, double goodShotMinimum,
				int minimumShotNumber,
				DataLoggerArchiveDispositionSDA logger, String oacName) {

			this.storeName = storeName;
			this.lastStoreLoggedName = lastStoreLoggedName;
			this.storeClosedName = storeClosedName;
			prefix = aPrefix;
			this.initialPopulation = initialPopulation;
			this.goodShotIndicator = goodShotIndicator;
			this.goodShotCase = goodShotCase;
			this.goodShotSet = goodShotSet;
			this.goodShotMinimum = goodShotMinimum;
			this.minimumShotNumber = minimumShotNumber;
			this.logger = logger;
			this.oacName = oacName;
		}

		public void run() {
			try {
				Thread.currentThread().setName("SDAArchiveMonitor");
				// All three devices are read at property 12 on a 10000 delta-time event, with
				// readings arriving in reading below.
				AcceleratorDevicesItem devices = new AcceleratorDevicesItem();
				devices.addDevice(new AcceleratorDevice(storeName, 12, 0, 0));
				devices.addDevice(new AcceleratorDevice(lastStoreLoggedName,
						12, 0, 0));
				devices.addDevice(new AcceleratorDevice(storeClosedName,
						12, 0, 0));
				DaqJob job = new DaqJob(new AcceleratorSource(),
						this, devices, new DeltaTimeEvent(10000),
						SequencedScheduler.getSDAUser(),
						new DaqJobControl(null, null, null, true));
				job.setLocalJob();
				job.start();
			} catch (Exception e) {
				numException++;
				System.out.println("ColliderPbarModeCheck " + "job.start failed "
						+ e);
			}

			// wait for the initial readings
			while (!newStoreReading || !newStoreLoggedReading
					|| !newStoreClosedReading) {
				// Polls every second for the first readings; with no good readings this wait does
				// not end.
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
				}
			}

			System.out.println("SDAArchiveMonitor, initial readings "
					+ new Date());

			// Upper alias for the next run, starting from the last stored logged value.
			int nextLastStoreLogged = lastStoreLogged;
			if (initialPopulation) {
				System.out
						.println("SDAArchiveMonitor, initialPopulation at "
								+ new Date());

				// Initial population goes up to the store before the current one, or to the
				// current one if it is already closed, e.g. current 105 closed 104 gives 104,
				// closed 105 gives 105.
				nextLastStoreLogged = currentStoreNumber - 1;
				if (lastStoreClosedNumber == currentStoreNumber) {
					// pick up last file
					nextLastStoreLogged++;
				}

				// The minimum shot number is the starting alias: positive filters from it,
				// negative resumes after SDALOG, 0 has no lower limit.
				populateSDADataLogger(goodShotIndicator, goodShotCase,
						goodShotSet, goodShotMinimum, minimumShotNumber,
						nextLastStoreLogged, logger, prefix, oacName);

				// give the populate thread time to start, then wait for it
				try {
					// Waits 120 s so the populate thread has set its in-progress flag before
					// polling.
					Thread.sleep(120000);
				} catch (Exception e) {
				}
				while (populateSDALoggerInProgress) {
					try {
						Thread.sleep(1000);
					} catch (Exception e) {
					}
				}
				System.out
						.println("set lastStoreLoggedName device to lastShot");
				// After the initial run both the closed and logged numbers count as done up to the
				// ending alias.
				lastStoreClosedNumber = nextLastStoreLogged;
				lastStoreLogged = nextLastStoreLogged;
			}

			while (true) {
				boolean newShot = false;

				// minimum shot of interest
				if (nextLastStoreLogged < minimumShotNumber) {
					// The upper alias is never below the minimum shot number.
					nextLastStoreLogged = minimumShotNumber;
				}

				// A store more than one past the logged one logs up to the store before it, e.g.
				// logged 100 and current 105 logs 101 to 104.
				if (currentStoreNumber > nextLastStoreLogged + 1) {
					newShot = true;
					nextLastStoreLogged = currentStoreNumber - 1;

					System.out.println("SDAArchiveMonitor, "
							+ "currentStore: " + currentStoreNumber
							+ ", lastStoreLogged: " + lastStoreLogged);
				} else if (lastStoreClosedNumber > nextLastStoreLogged) {
					// Otherwise a newly closed store is logged, e.g. closed 105 after logging 104
					// logs 105.
					newShot = true;
					nextLastStoreLogged = lastStoreClosedNumber;

					System.out.println("SDAArchiveMonitor, "
							+ "lastStoreClosed: " + lastStoreClosedNumber
							+ ", lastStoreLogged: " + lastStoreLogged);
				}

				if (newShot) {
					System.out.println("SDAArchiveMonitor, " + "another shot at "
							+ new Date());

					// Starts just after the last logged store, so the start is positive and
					// filters saved data from there.
					populateSDADataLogger(goodShotIndicator, goodShotCase,
							goodShotSet, goodShotMinimum, lastStoreLogged + 1,
							nextLastStoreLogged, logger, prefix, oacName);
					// Waits for the populate thread; if populate returned without starting a
					// thread, the flag is already false.
					while (populateSDALoggerInProgress) {
						try {
							Thread.sleep(1000);
						} catch (Exception e) {
						}
					}

					System.out
							.println("set lastStoreLoggedName device to lastShot");
					// Local progress only; a later reading of the logged-store device can
					// overwrite it.
					lastStoreLogged = nextLastStoreLogged;
				}

				try {
					// Checks for new stores every 30 seconds.
					Thread.sleep(30000);
				} catch (Exception e) {
				}
			}
		}

		// called out of DaqJob when a new read occurs
		public void reading(WhatDaq device, int dataIndex, int deviceError,
				Date readingTime, CollectionContext context, double reading) {

			// Error readings are printed and change none of the numbers.
			if (deviceError != 0) {
				System.out
						.println("SDAArchiveMonitor, " + device + ", error: "
								+ Integer.toHexString(deviceError & 0xffff));
				return;
			}

			// Names are compared after trimming, so padded device names still match.
			if (device.getDeviceName().trim().equals(storeName)) {
				currentStoreNumber = (int) reading;
				newStoreReading = true;
				System.out
						.println("SDAArchiveMonitor, currentStoreNumber: "
								+ currentStoreNumber + " at " + new Date());
			} else if (device.getDeviceName().trim().equals(lastStoreLoggedName)) {
				lastStoreLogged = (int) reading;
				newStoreLoggedReading = true;
				System.out.println("SDAArchiveMonitor, lastStoreLogged: "
						+ lastStoreLogged + " at " + new Date());
			} else if (device.getDeviceName().trim().equals(storeClosedName)) {
				lastStoreClosedNumber = (int) reading;
				newStoreClosedReading = true;
				System.out
						.println("SDAArchiveMonitor, lastStoreClosedNumber: "
								+ lastStoreClosedNumber + " at " + new Date());
			}
		}
	}
}
