/*
 * Runs a state machine that steps a set of collimators through numbered states, driven by observed
 * data events. A state request arrives as a setting on the global-state device, which
 * beforeUserSettingData checks and turns into a state request. The resulting state event makes
 * update check the transition, terminate the old handler and jobs, initialize the new handler and
 * mark the state CBS_PEND. A 200 ms periodic event then runs the state's sequence map one sequence
 * number at a time: it polls each station's status device until all report done, and may trigger
 * an auto-transition at the end. Abort clock events start threads that log readings to files, and
 * key steps go to a shared database log.
 */
package gov.velvetro.controls.daq.oac;

import gov.velvetro.controls.acnet.AcnetErrors;
import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.acquire.SettingsState;
import gov.velvetro.controls.daq.consolidate.Monitor;
import gov.velvetro.controls.daq.consolidate.StatesRequest;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.events.StateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.scaling.BasicStatus;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.db.DbServer;

import java.io.PrintWriter;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Formatter;

/**
 * Observes the state, clock, periodic and test events through update and gates settings of the
 * global-state device through beforeUserSettingData. The last constructed instance is kept in
 * collimatorForStats for reportStatistics and the settings monitor.
 */
public class Collimator extends MonitorChangeDisposition implements DataEventObserver,
	BeforeUserSettingObserver, DbServer.Constants {
	private static final long serialVersionUID = 1L;
	/**
	 * COLLIMATOR_OAC_CORRUPT is written as the status of a state whose maps fail validation, and
	 * is returned when a requested state has no handler, has bad maps or cannot be requested.
	 * COLLIMATOR_OAC_INVSET is returned for a transition the current state's map does not allow.
	 */
	public static final int COLLIMATOR_OAC_CORRUPT = -4047;
	public static final int COLLIMATOR_OAC_INVSET = -5839;
	
	/**
	 * State 0 is the starting state, and its transition map allows every state (see
	 * getTransitionMap). State 1 is accepted as a target from any state, and
	 * setGlobalSequencingStatus never writes its completion status.
	 */
	public static final int COLLIMATOR_STATE_UNDEFINED = 0;
	public static final int COLLIMATOR_STATE_ABORT = 1;


	// interrupt codes for sequencingIntype and the state handlers
	public static final int InterruptInitialization = 1;
	public static final int InterruptTermination = 2;
	/**
	 * InterruptKeyboard is used only by sequencingIntype, where it loads the station list for the
	 * current sequence number and returns the list's length.
	 */
	public static final int InterruptKeyboard = 3;
	public static final int InterruptPeriodic = 4;
	
	/**
	 * Values of the first raw element of the calculation-download flag device, read by
	 * localParameterCalculationDownload. Optional passes true and Required passes false to the
	 * specification's download call. Any other value is logged and ignored.
	 */
	public static final int ParameterDownloadNot = 0;
	public static final int ParameterDownloadRequired = 1;
	public static final int ParameterDownloadOptional = -1;
	
	/**
	 * When true, status devices are written with putRaw or putScaled only. When false, every write
	 * goes through setDataAndLog to the client logger. Nothing here changes it.
	 */
	static boolean suppressClientLog = true;
	
	CollimatorSpecification cSpec;
	OpenAccessClientStub clientStub = null;
	boolean verboseLog;
	/**
	 * Decided once in the constructor. Local setting of the global-state device is allowed in
	 * every case. State setting and remote setting are allowed only on an operational node that is
	 * not under test.
	 */
	boolean isStateSettingAllowed;
	boolean isLocalDeviceSettingAllowed;
	boolean isRemoteDeviceSettingAllowed;
	/**
	 * When true, state requests go to the test state device and the client's own state event is
	 * not observed. Database execution in writeSharedLog is skipped, and a settings monitor thread
	 * is started.
	 */
	boolean isClientUnderTest = false;
	String clientName;
	String stateDeviceName;
	OpenAccessClientLog clientLog;
	Date clientStarted;

	/**
	 * Both come from the specification. Transition maps must have numberImplementedStates entries;
	 * sequence maps and every device-name array must have numberCollimators entries.
	 */
	int numberImplementedStates;
	int numberCollimators;
	
	// device names per collimator, read for the abort log
	String[] measuredPositionDeviceNames;
	String[] motorCountDeviceNames;
	String[] collimatorSequenceStatusDeviceNames;
	String[] upstreamLossDeviceNames;
	String[] downstreamLossDeviceNames;
	/**
	 * Client-data devices the state machine writes to or reads from. All are fetched in the
	 * constructor, and any not yet fetched stays null if that fetch throws.
	 */
	OpenAccessClientReadingSettingData globalStatusReading = null;
	OpenAccessClientReadingSettingData completionStatusReading = null;
	OpenAccessClientReadingSettingData currentCollimatorStationReading = null;
	OpenAccessClientReadingSettingData collimatorGlobalStateSetting = null;
	OpenAccessClientReadingSettingData sequenceNumberReading = null;
	OpenAccessClientReadingSettingData collimatorCalculationDownloadFlag = null;
	/**
	 * Observed state event for the client's own state device. setGlobalState builds a
	 * StatesRequest for its device index, and update treats its arrival as the confirmation of a
	 * requested transition.
	 */
	StateEvent collimatorStateEvent = null;
	StateEvent collimatorTestStateEvent = null;	// test only
	/**
	 * One observed clock event per abort event number from the specification; update matches the
	 * cause against these by identity to start an abort log.
	 */
	ClockEvent[] abortDataEvents = null;

	/**
	 * Time of the last matched abort clock event; it is used only for the recent-abort message in
	 * update.
	 */
	long lastAbortDataEventMillis = 0;
	DataEvent testAbortEvent = null;	// test only 
	/**
	 * Handler for the current state, chosen by the specification from the (old, new) state pair in
	 * update. It receives InterruptTermination when its state is left, InterruptInitialization
	 * when entered, and InterruptPeriodic on ticks while a sequence is still running.
	 */
	CollimatorStateHandler currentStateHandler = null;
	/**
	 * DeltaTimeEvent of 200 ms, created near the end of construction. Each tick drives sequencing
	 * in update.
	 */
	DataEvent periodicEvent = null;
	
	/**
	 * Set false when the collimator count is 0 or a device-name array fails checkDeviceNames. Once
	 * it is false, the remaining name checks are skipped.
	 */
	boolean initializedOk = true;

	static boolean classBugs = false;
	/**
	 * Set just before a StatesRequest is built in setGlobalState. It is cleared when update
	 * consumes a state event and when beforeUserSettingData checks a setting. update ignores state
	 * events that arrive while it is false.
	 */
	boolean isCollimatorStateEventExpected = false;
	/**
	 * Positive while the sequence with that number is running. Negative while the next number, its
	 * absolute value, is loaded but not started. Each state entry sets it to -1, so sequence 1
	 * comes first.
	 */
	int currentCollimatorSequenceNumber = 0;
	int currentCollimatorState = 0;
	/**
	 * Last status given to setCompletionStatus. Periodic ticks and real abort logs act only while
	 * it equals CBS_PEND.
	 */
	int currentSequencingStatus = 0;
	/**
	 * Station index of the last status element examined in a periodic pass, reset to -1 when a
	 * list is initialized. setCompletionStatus publishes it to the station device.
	 */
	int currentCollimatorStation = -1;

	// intype stuff for sequencing, see sequencingIntype(int interrupt)
	int[] sequencesListIntype = null;
	int numberDevicesIntype = 0;
	/**
	 * Repeating job that reads the sequence-status device of each station in the current sequence.
	 * Its DispositionReading fills the ssList arrays at each WhatDaq's receive-data id, which must
	 * fall in 0..numberDevicesIntype-1.
	 */
	DaqJob ssListJob = null;
	/**
	 * Time the last complete, coherent pass was accepted. A station whose reading is older than
	 * this makes the next pass incoherent.
	 */
	long ssListLastProcessed = 0;
	long[] ssListRecentMillis = null;
	WhatDaq[] ssListWhatDaqs = null;
	int[] ssListStations = null;
	int[] ssListErrs = null;
	double[] ssListVals = null;
	
	/**
	 * ssLastComplaint limits the incoherent-data printout to once per 5000 ms. ssListJobStartTime
	 * bounds how long CBS_READY is tolerated. The counter counts CBS_READY elements seen in
	 * passes.
	 */
	long ssLastComplaint = 0;
	long ssListJobStartTime = 0;
	int ssListCountCBSDataReadyPeriodic = 0;

	/**
	 * One-shot job that reads the digital status of each station's go device into the goList
	 * arrays.
	 */
	DaqJob goListJob = null;
	
	long goListLastProcessed = 0;
	long[] goListRecentMillis = null;
	WhatDaq[] goListWhatDaqs = null;
	int[] goListErrs = null;
	BasicStatus[] goListVals = null;
	/**
	 * Static because reportStatistics and CollimatorMonitorSettings reach the instance through it
	 * rather than through an enclosing reference.
	 */
	static Collimator collimatorForStats = null;
	
	static SimpleDateFormat dateTimeFormat;
	
	/**
	 * Steps run in a fixed order. The permission flags are set before the settings-state change
	 * and before any state request. The client-data devices are fetched before the maps are
	 * validated and statuses written, because those writes go through them. Initial state 0 is
	 * requested only after all of that.
	 */
	public Collimator(CollimatorSpecification cSpec, OpenAccessClientStub clientStub, boolean verboseLog) {
		super(false);
		// Each construction replaces the shared formatter and the static instance used for
		// statistics and the settings monitor.
		dateTimeFormat = new SimpleDateFormat("HH:mm:ss");
		collimatorForStats = this;

		this.cSpec = cSpec;
		
		if (this.clientStub != null)
			return;

		this.clientStub = clientStub;
		this.verboseLog = verboseLog;
		
		// Under test, only the local device may be written; state requests go to the test state
		// device instead of the client's own.
		if (clientStub.client.isUnderTest()) {
			isClientUnderTest = true;
			// disable remote remote device setting and state setting
			this.isStateSettingAllowed = false;
			this.isLocalDeviceSettingAllowed = true;
			this.isRemoteDeviceSettingAllowed = false;
		}
		else if (clientStub.getClient().getAcnetNodeInfo().isOperational()) {
			// enable all remote device setting and state setting
			this.isStateSettingAllowed = true;
			this.isLocalDeviceSettingAllowed = true;
			this.isRemoteDeviceSettingAllowed = true;
		}
		else {
			// disable remote state setting and remote device setting
			this.isStateSettingAllowed = false;
			this.isLocalDeviceSettingAllowed = true;
			this.isRemoteDeviceSettingAllowed = false;
		}
		
		clientName = clientStub.getClient().getServiceClientName();
		
		System.out.println(clientName + ", test: " + isClientUnderTest + ", state: " + isStateSettingAllowed + ", local: " + isLocalDeviceSettingAllowed + ", remote: " + isRemoteDeviceSettingAllowed);

		// stateDeviceName only appears in reportStatistics; the state event below builds the same
		// name itself.
		this.stateDeviceName = "V:" + clientName;
		clientLog = clientStub.getClientLogFile();
		clientLog.setTerminalEcho(true);
		clientStarted = new Date();

		try {
			
			// The client's DAQ user is permitted to send settings only when remote setting is
			// allowed, while the process-wide DaqUser is permitted in every case.
			if (isRemoteDeviceSettingAllowed) {
				clientStub.clientDaqUser.getWho().modifySettingsState(
					new SettingsState(
							/*permit==*/true, Integer.MAX_VALUE));
			}
			else {
				clientStub.clientDaqUser.getWho().modifySettingsState(
						new SettingsState(
								/*permit==*/false, Integer.MAX_VALUE));
			}
		

			DaqUser.get().getWho().modifySettingsState(
				new SettingsState(
						/*permit==*/true, Integer.MAX_VALUE));

		} catch (Exception e) {
			System.out.println("modifySettingsState " + e);
			e.printStackTrace();
		}
			
		clientStub.setClientLogger("Stats");

		// Each per-collimator name array must have exactly numberCollimators entries, and every
		// entry must resolve to a device without error.
		numberImplementedStates = this.cSpec.getNumberImplementedStates();
		numberCollimators = this.cSpec.getNumberCollimators();
		measuredPositionDeviceNames = this.cSpec.getMeasuredPositionDeviceNames();
		motorCountDeviceNames = this.cSpec.getMotorCountDeviceNames();
		collimatorSequenceStatusDeviceNames = this.cSpec.getCollimatorSequenceStatusDeviceNames();
		upstreamLossDeviceNames = this.cSpec.getUpstreamLossDeviceNames();
		downstreamLossDeviceNames = this.cSpec.getDownstreamLossDeviceNames();
		// check the derived array lengths against the collimator count
		if (numberCollimators == 0) {
			System.out.println("Invalid getNumberCollimators: " + 0);
			this.initializedOk = false;
		}
		if (this.initializedOk) {
			this.initializedOk = checkDeviceNames(this.measuredPositionDeviceNames, "getMeasuredPositionDeviceNames");
		}
		if (this.initializedOk) {
			this.initializedOk = checkDeviceNames(this.motorCountDeviceNames, "getMotorCountDeviceNames");
		}
		if (this.initializedOk) {
			this.initializedOk = checkDeviceNames(this.collimatorSequenceStatusDeviceNames, "getCollimatorStatusDeviceNames");
		}
		if (this.initializedOk) {
			this.initializedOk = checkDeviceNames(this.upstreamLossDeviceNames, "getUpstreamLossDeviceNames");
		}
		if (this.initializedOk) {
			this.initializedOk = checkDeviceNames(this.downstreamLossDeviceNames, "getDownstreamLossDeviceNames");
		}

		try {
			// Status array with one slot per state. The element count is set to max length divided
			// by default length so that every state slot can be written by index; for example, a
			// 20-byte maximum with 2-byte elements gives 10 slots.
			globalStatusReading = (OpenAccessClientReadingSettingData)clientStub.getClientRepository().getClientData(this.cSpec.getPrefix()+":COLSTS", 12);
			globalStatusReading.getDevice().setNumberElements(globalStatusReading.getDevice().getMaxLength()/globalStatusReading.getDevice().getDefaultLength());
			// Each device is printed with its current scaled elements for the startup log.
			StringBuffer out = new StringBuffer(globalStatusReading.toString());
			for (int ii=0;ii<globalStatusReading.getDevice().getNumberElements();ii++) {
				out.append(", " + globalStatusReading.getScaled(ii));
			}
			System.out.println(out.toString());
			// The completion, station, sequence-number and download-flag devices keep their own
			// element counts; only the first element of each is written or read here.
			completionStatusReading = (OpenAccessClientReadingSettingData)clientStub.getClientRepository().getClientData(this.cSpec.getPrefix()+":COLCMP", 12);
			out = new StringBuffer(completionStatusReading.toString());
			for (int ii=0;ii<completionStatusReading.getDevice().getNumberElements();ii++) {
				out.append(", " + completionStatusReading.getScaled(ii));
			}
			System.out.println(out.toString());

			currentCollimatorStationReading = (OpenAccessClientReadingSettingData)clientStub.getClientRepository().getClientData(this.cSpec.getPrefix()+":COLSTA", 12);
			out = new StringBuffer(currentCollimatorStationReading.toString());
			for (int ii=0;ii<currentCollimatorStationReading.getDevice().getNumberElements();ii++) {
				out.append(", " + currentCollimatorStationReading.getScaled(ii));
			}
			System.out.println(out.toString());
			
			// The global-state setting device is named from the prefix and the client name and is
			// registered with this object as observer, matching the requestedData identity check
			// in beforeUserSettingData.
			collimatorGlobalStateSetting = (OpenAccessClientReadingSettingData)clientStub.getClientRepository().getClientData(this.cSpec.getPrefix()+":"+this.clientName, 13);
			collimatorGlobalStateSetting.addObserver(this);
			out = new StringBuffer(collimatorGlobalStateSetting.toString());
			for (int ii=0;ii<collimatorGlobalStateSetting.getDevice().getNumberElements();ii++) {
				out.append(", " + collimatorGlobalStateSetting.getScaled(ii));
			}
			System.out.println(out.toString());

			sequenceNumberReading = (OpenAccessClientReadingSettingData)clientStub.getClientRepository().getClientData(this.cSpec.getPrefix()+":COLSEQ", 12);
			out = new StringBuffer(sequenceNumberReading.toString());
			for (int ii=0;ii<sequenceNumberReading.getDevice().getNumberElements();ii++) {
				out.append(", " + sequenceNumberReading.getScaled(ii));
			}
			System.out.println(out.toString());
			
			collimatorCalculationDownloadFlag = (OpenAccessClientReadingSettingData)clientStub.getClientRepository().getClientData(this.cSpec.getPrefix()+":COLCAL", 13);
			out = new StringBuffer(collimatorCalculationDownloadFlag.toString());
			for (int ii=0;ii<collimatorCalculationDownloadFlag.getDevice().getNumberElements();ii++) {
				out.append(", " + collimatorCalculationDownloadFlag.getScaled(ii));
			}
			System.out.println(out.toString());
			
			// Only one of the two state events is observed, so confirmations come from the test
			// device under test and from the client's own device otherwise.
			collimatorStateEvent = new StateEvent("V:" + this.clientName, 0, 0, (byte) 4);
			if (!this.isClientUnderTest)
				collimatorStateEvent.addObserver(this);
			if (this.isClientUnderTest) {
				// picks up state settings of the test device instead
				collimatorTestStateEvent = new StateEvent("V:TSTCOL", 0, 0,
					(byte) 4);
				collimatorTestStateEvent.addObserver(this);
			}

			// Only the low byte of each abort event number is printed.
			int abortEvents[] = this.cSpec.getAbortEvents();
			StringBuffer out2 = new StringBuffer("abortEvents: ");
			abortDataEvents = new ClockEvent[abortEvents.length];
			for (int ii=0;ii<abortEvents.length;ii++) {
				out2.append(Integer.toHexString(abortEvents[ii] & 0xFF) + " ");
				// Each abort event number gets its own ClockEvent, and update tells them apart by
				// identity.
				abortDataEvents[ii] = new ClockEvent(abortEvents[ii]);
				abortDataEvents[ii].addObserver(this);
			}
			System.out.println(out2.toString());
			
			// test 
			testAbortEvent = new StateEvent("V:PING", 5, 0, (byte) 1);
			testAbortEvent.addObserver(this);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// validate all transition and sequence maps, set status 
		for (int ii=0; ii< numberImplementedStates; ii++) {
			int status = 0;
			
			// A state whose transition map or sequence map fails validation is marked
			// COLLIMATOR_OAC_CORRUPT; any other state is marked CBS_READY. currentCollimatorState
			// is still 0 here, so state 0's status is also written as the completion status.
			if (this.validTransitionMap(ii) == false)
				status = COLLIMATOR_OAC_CORRUPT;
			else if (this.validSequenceMap(ii) == false)
				status = COLLIMATOR_OAC_CORRUPT;
			else
				status = AcnetErrors.CBS_READY;

			this.setGlobalSequencingStatus(ii, status);
		}

		// Publishes state 0 and, when the client is under test or state setting is allowed,
		// requests it. The resulting state event runs update's transition branch from 0 to 0,
		// which initializes that handler if the specification provides one.
		this.setGlobalState(this.currentCollimatorState);
		this.setSequenceNumber(0);

		// Created after the initial statuses are written. Ticks do nothing until the completion
		// status becomes CBS_PEND.
		this.periodicEvent = new DeltaTimeEvent(200, false);
		this.periodicEvent.addObserver(this);

		StringBuffer out = new StringBuffer();
		
		String devname = null;
		// Dumps each state's transition and sequence settings for the startup log. If reading an
		// element fails, that dump ends with the device's length instead.
		for (int ii=0;ii< numberImplementedStates;ii++) {
			out.append("\r\n\r\nState " + ii + ": " + this.cSpec.getStateDescriptiveName(ii));
			try {
				devname = this.cSpec.getTransitionSettingDevice(ii);
				out.append("\r\n\tTransitionSettingDevice: " + devname);
				if (devname != null) {
					OpenAccessClientReadingSettingData oacrs = (OpenAccessClientReadingSettingData)clientStub.getClientRepository().getClientData(devname, 13);
					out.append("\r\n\t\t");
					try {
						for (int jj=0; jj < numberImplementedStates; jj++) {
							out.append(oacrs.getScaled(jj) + ", ");
						}
					} catch (Exception e) {
						out.append(", truncated length: " + oacrs.getDevice().getLength());
					}
				}
			
				devname = this.cSpec.getSequencesSettingDevice(ii);
				out.append("\r\n\tSequencesSettingDevice: " + devname);
				if (devname != null) {
					OpenAccessClientReadingSettingData oacrs = (OpenAccessClientReadingSettingData)clientStub.getClientRepository().getClientData(devname, 13);
					out.append("\r\n\t\t");
					try {
						for (int jj=0; jj < this.numberCollimators; jj++) {
							out.append(oacrs.getScaled(jj) + ", ");
						}
					} catch (Exception e) {
						out.append(", truncated length: " + oacrs.getDevice().getLength());
					}
				}
			
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
System.out.println(out.toString());

		System.out.println("Collimator, test CollimatorAbortLog");
		// Startup self-test. A title starting with "Test" bypasses the CBS_PEND check and logs every
		// collimator.
		new Thread(new CollimatorAbortLog("Test") ).start();

		// Only under test, a thread watches the global-state device and passes its settings to
		// beforeUserSettingData.
		if (this.isClientUnderTest)
			new Thread(new CollimatorMonitorSettings()).start();

		System.out.println("*********************initialization complete*****************************");
		this.writeSharedLog(this.clientName + " Java oac initialized");
	}
	
	/**
	 * classBugs only switches the printout of each shared-log SQL command in writeSharedLog.
	 */
	public static void setClassBugs(boolean doit) {
		classBugs = doit;
	}
	
	public static boolean isClassBugs() {
		return classBugs;
	}

	/**
	 * check all names are resolvable and have correct caller
	 * @return success or fail
	 */
	public boolean checkDeviceNames(String[] names, String caller) {
		if (names.length != this.numberCollimators) {
			System.out.println("checkDeviceNames " + caller + " returned: " + names.length + " names when expecting " + this.numberCollimators);
			return false;
		}

		AcceleratorDevicesItem item = new AcceleratorDevicesItem();
		for (int ii=0; ii<this.numberCollimators;ii++)
			item.addDevice(names[ii]);

		Enumeration en = item.whatDaqs(0, null, null).elements();
		while (en.hasMoreElements() == true) {
			WhatDaq what = (WhatDaq)en.nextElement();
			if (what.getError() != 0 || what.getDeviceIndex() <= 0) {
				System.out.println("checkDeviceNames " + caller + " has bad WhatDaq "+ what);
				return false;
			}
		}

		return true;
	}
	/**
	 * check  the  transition map is valid; ie, each entry is between 0 and numberStates and only one auto-transition, either empty or negative
	 * @param stateValue
	 * @return success or fail
	 */
	public boolean validTransitionMap(int stateValue) {
		int[] transitionMap = this.getTransitionMap(stateValue);
		if (transitionMap == null) {
			System.out.println("validTransitionMap, no transition map for stateValue: " + stateValue);
			return false;
		}
		else if (transitionMap.length != this.numberImplementedStates) {
			System.out.println("validTransitionMap, bad transition map length of " + transitionMap.length + ", expecting " + this.numberImplementedStates + " for stateValue: " + stateValue);
			return false;
		}
			
		for (int ii=0; ii<numberImplementedStates;ii++) {
			// The range check uses the absolute value, so with four states -3 is accepted and -4
			// is rejected.
			if (Math.abs(transitionMap[ii]) > numberImplementedStates-1) {
				System.out.println("validTransitionMap, invalid transition "+transitionMap[ii]+" for state " + stateValue);
				return false;
			}
		}		
			
		boolean autoTransition = false;
		for (int ii=0; ii<numberImplementedStates;ii++) {
			// first negative indicates it is the auto transition
			if (transitionMap[ii] < 0) {
				if (autoTransition == true) {
					System.out.println("validTransitionMap, invalid multiple auto-transition " + transitionMap[ii] + " for state " + stateValue);
					return false;
				}
				else {
					autoTransition = true;
				}
			}
		}
		System.out.println("validTransitionMap check of stateValue: " + " " + stateValue + " okay ");
		return true;
	}

	/**
	 * makes sure the sequence map value are valid, ie, each value is between 0 and this.numberCollimators
	 * @param stateValue
	 * @return true if map values are valid
	 */
	public boolean validSequenceMap(int stateValue) {
		int[] sequenceMap = this.getSequenceMap(stateValue);
		if (sequenceMap == null) {
			System.out.println("validSequenceMap, no sequence map for stateValue: " + stateValue);
			return false;
		}			
		else if (sequenceMap.length != this.numberCollimators) {
			System.out.println("validSequenceMap bad sequence map length of " + sequenceMap.length + ", expecting " + this.numberCollimators + " for stateValue: " + stateValue);
			return false;
		}
			
		for (int ii=0; ii<this.numberCollimators;ii++) {
			if (sequenceMap[ii] > this.numberCollimators || sequenceMap[ii] < 0) {
				System.out.println("validSequenceMap, invalid sequence "+ sequenceMap[ii] +" for state " + stateValue);
				return false;
			}
		}
		System.out.println("validSequenceMap check of stateValue: " + stateValue + " okay ");
		return true;
	}

	/**
	 * Set the sequencing status(BasicStatus) of the state in the global status readout; if it's 
	 * the current collimator state and not the abort state, also set the completion status
	 */
	public void setGlobalSequencingStatus(int stateValue, int status) {
		// set global
		int stateValueLocal = stateValue;
		
		System.out.println("setGlobalSequencingStatus, state: " + stateValue + ", currentCollimatorState : " + this.currentCollimatorState + ", status 0x" + Integer.toHexString(status&0xFFFF) + ", at: " + new Date());
		try {
			if (suppressClientLog)
				this.globalStatusReading.putRaw(stateValueLocal, status);
			else
				this.globalStatusReading.setDataAndLog(clientStub.getClientLogger(), 
					false, ParameterDownloadNot, stateValueLocal, status, new Date(), true);
		} catch (AcnetException e) {
			e.printStackTrace();
		}
		if (COLLIMATOR_STATE_ABORT != stateValue && stateValue == this.currentCollimatorState)
			this.setCompletionStatus(status);
		else {
			System.out.println("setGlobalSequencingStatus, did NOT set currentSequencingStatus, stateValue: " + stateValue + ", currentCollimatorState: " + currentCollimatorState + ", at: " + new Date());
		}
	}

	/**
	 * wrapper around the completion status(BasicStatus); 
	 * also writes the current collimator station
	 */
	public void setCompletionStatus(int status) {
		currentSequencingStatus = status;
		System.out.println("setCompletionStatus, station: " + currentCollimatorStation + ", status: " + Integer.toHexString(status&0xFFFF) + ", at: " + new Date());
		try {
			if (suppressClientLog)
				completionStatusReading.putScaled(status);
			else
				completionStatusReading.setDataAndLog(clientStub.getClientLogger(), 
					false, ParameterDownloadNot, COLLIMATOR_STATE_UNDEFINED, status , new Date(), true);
			
			if (suppressClientLog)
				currentCollimatorStationReading.putScaled(currentCollimatorStation);
			else
				currentCollimatorStationReading.setDataAndLog(clientStub.getClientLogger(), 
					false, ParameterDownloadNot, COLLIMATOR_STATE_UNDEFINED, currentCollimatorStation, new Date(), true);
		} catch (AcnetException e) {
			System.out.println("setCompletionStatus, failed");
			e.printStackTrace();
		}
	}

	/**
	 * verify and set the globallSetting data, which starts the collimator transition; 
	 * returns if success
	 * @param state
	 * @return true if the set was deemed successful
	 */
	public boolean setGlobalState(int state) {
		System.out.println("setGlobalState, state: " + state + ", " + this.collimatorGlobalStateSetting + ", " + this.collimatorTestStateEvent + ", at: " + new Date());
		this.writeSharedLog(this.clientName + " setting= " + state);
		try {
			if (this.isLocalDeviceSettingAllowed) {
				if (suppressClientLog)
					collimatorGlobalStateSetting.putScaled(state);
				else
					collimatorGlobalStateSetting.setDataAndLog(clientStub.getClientLogger(), 
						false, ParameterDownloadNot, COLLIMATOR_STATE_UNDEFINED, state, new Date(), true);
			}
			if (isClientUnderTest) {
				// state setting of the test device
				this.isCollimatorStateEventExpected = true;
				new StatesRequest(this.collimatorTestStateEvent.deviceIndex(), (short)state, true);
				return true;
			}
			else if (this.isStateSettingAllowed) {
				this.isCollimatorStateEventExpected = true;
				new StatesRequest(this.collimatorStateEvent.deviceIndex(), (short)state, true);
				return true;
			}
			else {
				System.out.println("setGlobalState, canot set global state, check setup");
				return false;
			}			
			
		} catch (AcnetException e) {
			System.out.println("setGlobalState, failed");
			e.printStackTrace();
			return false;
		}
		
	}

	
	/**
	 * write the sequenceNumberReading with the number
	 * @param number
	 */
	public void setSequenceNumber(int number) {
		System.out.println("setSequenceNumber, number: " + number + ", " + sequenceNumberReading + ", at: " + new Date());
		try {
			if (suppressClientLog) 
				sequenceNumberReading.putScaled(number);
			else
				sequenceNumberReading.setDataAndLog(clientStub.getClientLogger(), 
					false, ParameterDownloadNot, COLLIMATOR_STATE_UNDEFINED, number, new Date(), true);
		} catch (AcnetException e) {
			System.out.println("setSequenceNumber, failed");
			e.printStackTrace();
		}
	}

	

	/**
	 * the data/state event update, by which all other actions get called;<BR> 
	 * for the collimator state event, it stops the current sequence and initializes
	 * the requested state<BR>
	 * for the periodic event, it looks for transitions and triggers the sequence
	 * and measurement reading for each element of the current sequence<BR>
	 * for the test and abort events, it writes an abort log
	 */
	@Override
	public void update(DataEvent cause, DataEvent handleIt) {

		int status;
		int[] transitionMap;
		
		// A state event is honoured only while a request from setGlobalState is pending. The flag
		// is cleared at once, so a repeated event is ignored.
		if (cause == this.collimatorStateEvent || cause == this.collimatorTestStateEvent) {
			// The requested state comes from the event being handled, not from the setting device.
			int newState = ((StateEvent)handleIt).state(); 
			System.out.println("update, state: " + newState +  " from " + handleIt + ", at: " + new Date());
			
			if (this.isCollimatorStateEventExpected == false) {
				System.out.println("update, when NOT isCollimatorStateEventExpected");
				return;
			}
			this.isCollimatorStateEventExpected = false;

			// The new state must appear in the current state's map, with an auto-transition entry
			// compared by absolute value, or be the abort state. For map {0,2,-3}, new state 3
			// matches the third entry, and new state 1 is accepted on the first pass as abort. The
			// map is a fresh array, so flipping signs here changes nothing elsewhere.
			transitionMap = this.getTransitionMap(this.currentCollimatorState);
			if (transitionMap == null) {
				System.out.println("update, NO allowedStates for state: " + this.currentCollimatorState);
				return;
			}
			else {
				// manage the auto transition if any
				boolean legit = false;
				for (int ii=0;ii<this.numberImplementedStates;ii++) {
					if (transitionMap[ii] < 0)
						transitionMap[ii] *= -1;
					if (transitionMap[ii] == newState) {
						legit = true;
						break;
					}

					// always allow abort
					if (COLLIMATOR_STATE_ABORT == newState) {
						legit = true;
						break;
					}
				}
				if (legit == false) { 
					System.out.println("update, ILLEGAL state transition from state: " + this.currentCollimatorState + " to state: " + newState);
					return;
				}
			}
			
			// alright, a legitimate transition

			// get the correct stateHandler
			CollimatorStateHandler newStateHandler = this.cSpec.getCollimatorStateHandler(currentCollimatorState, newState);
			
			if (newStateHandler == null) {
				System.out.println("update, NO stateHandler returned for vmState: " + newState + ", currentCollimatorState: " + currentCollimatorState);
				return;
			}
			
			
			// From here the old state is torn down. Its status stays as it was except when the new
			// state is abort.
			this.writeSharedLog("terminating " + this.clientName + " state " + this.currentCollimatorState);

			// send termination signals for the last event and handler
			this.sequencingIntype(InterruptTermination);
			if (this.currentStateHandler != null)
				this.currentStateHandler.handleCurrentCollimatorState(InterruptTermination);
			
			// an abort skips the sequence of the current state and goes directly to the abort state
			if( newState == COLLIMATOR_STATE_ABORT)  {
			   // An abort records CBS_ABORT against the state being left. This must happen before the
			   // current state changes so the value reaches that state's slot and the completion
			   // status.
			   this.setGlobalSequencingStatus(currentCollimatorState, AcnetErrors.CBS_ABORT);
			}
			
			System.out.println("update, set currentStateHandler to: " + newStateHandler.toString() + " from state: "+this.currentCollimatorState+ ", to state: " + newState + ", currentCollimatorSequenceNumber to -1" + ", at: " + new Date());
			// set new current and initialize
			this.currentCollimatorState = newState;
			this.currentStateHandler = newStateHandler;
			
			this.writeSharedLog("initializing " + this.clientName + " state " + this.currentCollimatorState);
			
			// -1 means sequence 1 is next and not started; the first tick with CBS_PEND turns it
			// into 1.
			this.currentCollimatorSequenceNumber = -1;
			
			// A non-zero result from initialization or from the parameter download is written as
			// the new state's status. That status is not CBS_PEND, so ticks never start sequencing
			// in this state.
			status = this.currentStateHandler.handleCurrentCollimatorState(InterruptInitialization);
			
			if (status != 0) {
				System.out.println("update, BAD status from handleCurrentCollimatorState: 0x" + Integer.toHexString(status&0xFFFF));
				this.setGlobalSequencingStatus(this.currentCollimatorState, status);
				return;
			}

			status = this.localParameterCalculationDownload();
			if (status != 0) {
				System.out.println("update, BAD status from localParameterCalculationDownload: 0x" + Integer.toHexString(status&0xFFFF));
				this.setGlobalSequencingStatus(this.currentCollimatorState, status);
				return;
			}

			// success; mark the new state as sequencing
			if (COLLIMATOR_STATE_ABORT != newState)
				this.setGlobalSequencingStatus(this.currentCollimatorState, AcnetErrors.CBS_PEND);

			return;
			
		}
		
		
		// A tick while CBS_PEND is in one of two phases. A negative sequence number starts the
		// next sequence or finishes the state, and a positive one polls the running sequence.
		if (cause == this.periodicEvent) {
			// only act while the current state is sequencing
			if (this.currentSequencingStatus != AcnetErrors.CBS_PEND) 
				return;

			// For example, just after entry the number -1 becomes 1 and the stations mapped to 1
			// are loaded. If no station maps to that number, the state is complete.
			if (currentCollimatorSequenceNumber < 0) {	// possibility of auto transition
				currentCollimatorSequenceNumber *= -1;
				
				// number of stations in the next sequence
				status = this.sequencingIntype(InterruptKeyboard);

				System.out.println("update periodic, make currentCollimatorSequenceNumber positive: " 
						+ currentCollimatorSequenceNumber 
						+ ", sequencingIntype numOf:" + status +", at: " + new Date() );
				
				if (status < 0) {
					System.out.println("update periodic, sequencingIntype -nomOf: " 
							+ status + ", at: " + new Date());
					this.sequencingIntype(InterruptTermination);
					
					this.setGlobalSequencingStatus(this.currentCollimatorState, status);
					return;
				} 
				else if (status == 0) {
					// current state done
					System.out.println("update periodic, current state done, look for auto transition, numOf: "
							+ status +", at: " + new Date());
					
					// Writing 0 ends sequencing for this state: later periodic ticks return at the
					// CBS_PEND check.
					this.setGlobalSequencingStatus(this.currentCollimatorState, 0);
					
					// A fresh map is read and its first negative entry, taken as a positive
					// number, is requested. For map {0,2,-3}, state 3 is requested. With no
					// negative entry the state stays, finished, with status 0.
					transitionMap = this.getTransitionMap(this.currentCollimatorState);
					if (transitionMap == null) {
						System.out.println("update periodic, NO transition map for stateValue: " + this.currentCollimatorState + ", at: " + new Date());
						this.setGlobalSequencingStatus(this.currentCollimatorState, COLLIMATOR_OAC_CORRUPT);
						return;
					}
					
					
					// now loop to make this transition 
					for (int ii=0; ii < this.numberImplementedStates; ii++) {
						System.out.println("\tupdate periodic, check allowedStates[ii]: " + transitionMap[ii]);
						if (transitionMap[ii] < 0) {
							transitionMap[ii] *= -1;
							System.out.println("update periodic, triggering automatic transition" 
									+ " from state: " + this.currentCollimatorState + " to state: " + transitionMap[ii]
									+ ", at: " + new Date());
						
							this.sequencingIntype(InterruptTermination);
							
							// Goes through the same request path as a user setting but skips
							// beforeUserSettingData's checks. update checks the transition again
							// when the state event arrives.
							setGlobalState(transitionMap[ii]);
							break;
						}
					}
					
					return;
				}
				
				// else start the next sequence
				System.out.println("update periodic, triggering currentCollimatorSequenceNumber: " 
						+ currentCollimatorSequenceNumber + " for state: " 
						+ currentCollimatorState + ", at: " + new Date());
				this.writeSharedLog("triggering sequence " + this.currentCollimatorSequenceNumber + " for state " + this.currentCollimatorState);
				
				// Initialization stops any old jobs, starts the status job for this sequence's
				// stations and runs the go job. Loading any stations blocks this tick for at least
				// 3000 ms.
				status = this.sequencingIntype(InterruptInitialization);
				
				if (status != 0) {
					System.out.println("update periodic, failed to initialize currentCollimatorSequenceNumber: " 
							+ currentCollimatorSequenceNumber + " for state: " + currentCollimatorState);
					
					this.setGlobalSequencingStatus(this.currentCollimatorState, status);

				} else {
					System.out.println("update periodic, depositing currentCollimatorSequenceNumber: " 
							+ currentCollimatorSequenceNumber + ", " + sequenceNumberReading + ", at: " + new Date());
					// Once the number is published, later ticks take the polling path below.
					this.setSequenceNumber(currentCollimatorSequenceNumber);
				}
				return;
			}
			
			// the sequence number is greater than 0, ie, initialized
			
			status = this.sequencingIntype(InterruptPeriodic);
			
			if (status < 0) {
				System.out.println("update periodic, sequencingIntype status 0x" + Integer.toHexString(status&0xFFFF)
						+ " of currentCollimatorSequenceNumber: " + currentCollimatorSequenceNumber 
						+ " for state: " + currentCollimatorState + ", at: " + new Date());
	
				this.setGlobalSequencingStatus(this.currentCollimatorState, status);
				return;
			}
			
			// so if success, increment the current
			else if (status == 1) {
				this.writeSharedLog("sequence " + this.currentCollimatorSequenceNumber + " done for state " + this.currentCollimatorState);
				System.out.println("update periodic, currentCollimatorSequenceNumber: " + currentCollimatorSequenceNumber 
						+ " done for state " + currentCollimatorState + " in " + (System.currentTimeMillis() - this.ssListJobStartTime) + " millis, at: " 
						+ new Date()); 
				// terminate list
				this.sequencingIntype(InterruptTermination);
				
				// negative marks the next sequence as not yet started
				currentCollimatorSequenceNumber = -(++currentCollimatorSequenceNumber);
				return;
			}
			else if (null != this.currentStateHandler) {
				status = this.currentStateHandler.handleCurrentCollimatorState(InterruptPeriodic);
				if(status != 0) {
					System.out.println("update periodic, handleCurrentCollimatorState(periodic) BAD status 0x: " + Integer.toHexString(status&0xFFFF));
					this.setGlobalSequencingStatus(this.currentCollimatorState, status);
				}	
			}	
			
			
			return;
		}
		
		if (cause == this.testAbortEvent) {
			System.out.println("update, testAbortEvent, at: " + new Date());
			
			new Thread(new CollimatorAbortLog("TestAbortEvent")).start();
			return;
		}

		// otherwise it must be an abort clock event
		for (int ii=0;ii<this.abortDataEvents.length;ii++) {
			// When the last matched abort was under 300000 ms (5 minutes) ago, a message is
			// printed for each event checked up to the match. The match then records the time and
			// starts a log thread, which does nothing unless sequencing is pending.
			if (System.currentTimeMillis() - this.lastAbortDataEventMillis < 300000) {
				System.out.println("update, Skipping AbortEvent 0x" + Integer.toHexString(abortDataEvents[ii].getClockEventNumber()& 0xFF) 
					+ ", recent at: " + new Date(this.lastAbortDataEventMillis));
			}
			
			if (cause == this.abortDataEvents[ii])
			{
				this.lastAbortDataEventMillis = System.currentTimeMillis();
				System.out.println("update, AbortEvent 0x" + Integer.toHexString(abortDataEvents[ii].getClockEventNumber() & 0xFF));
				
				new Thread(new CollimatorAbortLog("0x" + Integer.toHexString ( abortDataEvents[ii].getClockEventNumber()& 0xFF) )).start();
				return;
			}
		}
		
	}

	/**
	 * if the calculation download parameter is non-zero, get calculation parameter for this state
	 * @return Acnet status
	 */
	public int localParameterCalculationDownload() {
		int type = collimatorCalculationDownloadFlag.getRawInt(0);
		int status = 0;
		switch (type) {
		case ParameterDownloadOptional:
			status = this.cSpec.localParameterCalculationDownload(true, this.currentCollimatorState);
			break;
		case ParameterDownloadNot:
			break;
		case ParameterDownloadRequired:
			status = this.cSpec.localParameterCalculationDownload(false, this.currentCollimatorState);
			break;
		default:
			System.out.println("localParameterCalculationDownload, invalid localParameterCalculationDownload: " + type);
			break;
			
		}
		return status;
	}
	/**
	 * manages initializing/starting the DaqItem list for the currentCollimatorSequenceNumber and terminating an existing one;
	 * .<BR>
	 * done as a java list, not csi with ss/go <BR>
	 * @param interrupt 
	 * @return for InterruptPeriodic a negative status if bad, 1 if finished, otherwise 0;
	 * for InterruptKeyboard the number of stations in the sequence; otherwise 0
	 */
	public int sequencingIntype(int interrupt) {

		int status = 0;
		switch (interrupt) {
		case InterruptInitialization:
			System.out.println("sequencingIntype, InterruptInitialization, set currentCollimatorStation to -1" + ", at: " + new Date()); 
			currentCollimatorStation = -1;
			
			// Any previous jobs are stopped and dropped before the arrays they fill are replaced
			// below.
			if (ssListJob != null) {
				try {
					this.ssListJob.stop();
				} catch (Exception e) {
					e.printStackTrace();
				}
				ssListJob = null;
			}
			
			if (this.goListJob != null) {
				try {
					this.goListJob.stop();
				} catch (Exception e) {
					e.printStackTrace();
				}
				goListJob = null;
			}
			
			String[] names = this.cSpec.getCollimatorSequenceStatusDeviceNames();
			
			// Nothing starts unless the specification gives status device names and
			// InterruptKeyboard has loaded a station list; numberDevicesIntype must match that
			// list.
			if ( names != null && this.sequencesListIntype != null ) {
				System.out.println("sequencingIntype, names.length: " + names.length + ", sequencesListIntype.length: " + this.sequencesListIntype.length + ", at: " + new Date());
				// ssListStations maps each list position back to its station index so that a
				// periodic pass can set currentCollimatorStation.
				this.ssListStations = new int[this.numberDevicesIntype];
				
				StringBuffer out = new StringBuffer("sequencingIntype, ss names: ");
				
				AcceleratorDevicesItem item = new AcceleratorDevicesItem();
				for (int ii=0; ii<this.numberDevicesIntype; ii++) {
					this.ssListStations[ii] = this.sequencesListIntype[ii];

					// Each station index selects its status device from the specification's array,
					// so every index in the list must be below that array's length.
					AcceleratorDevice device = new AcceleratorDevice(names[sequencesListIntype[ii]], 12, 0, 0);
					item.addDevice(device);
					out.append(names[sequencesListIntype[ii]] + ", ");
				}
				System.out.println(out.toString());
				
				AcceleratorSource source = new AcceleratorSource();
				DispositionReading disposition = this.new DispositionReading();
				// The status list is read every 66 ms until the job is stopped.
				DeltaTimeEvent triggeringEvent = new DeltaTimeEvent(66, false);
				DaqJobControl jobControl = new DaqJobControl(null, null, null, true);
				this.ssListJob =
					new DaqJob(source, disposition, item, triggeringEvent, 
							clientStub.clientDaqUser, jobControl);
	
				this.ssListJob.setLocalJob();
	
				// Both timestamps start at now, so the 5000 ms complaint cannot print during the
				// first 5 s.
				ssListLastProcessed = ssLastComplaint = System.currentTimeMillis();

				// dimension and set to initial values
				ssListVals = new double[numberDevicesIntype];
				ssListErrs = new int[numberDevicesIntype];
				ssListWhatDaqs = new WhatDaq[numberDevicesIntype];
				
				ssListRecentMillis = new long[numberDevicesIntype];
				for (int ii=0;ii<numberDevicesIntype;ii++) {

					// initialize
					ssListVals[ii] = AcnetErrors.CBS_PEND;
					ssListErrs[ii] = 0;
					ssListRecentMillis[ii] = System.currentTimeMillis();
				}
				
				try {
					System.out.println("sequencingIntype, starting: " + ssListJob.toString() + ", at: " + new Date());
					this.ssListJobStartTime = System.currentTimeMillis();
					this.ssListCountCBSDataReadyPeriodic = 0;

					this.ssListJob.start();
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
				// ===go ==
				
				names = this.cSpec.getCollimatorGoDeviceNames();
				
				out = new StringBuffer("sequencingIntype, go names: ");
				
				item = new AcceleratorDevicesItem();
				for (int ii=0; ii<this.numberDevicesIntype; ii++) {
					// Each station's go device comes from a second name array, indexed the same
					// way as the status names.
					AcceleratorDevice device = new AcceleratorDevice(names[sequencesListIntype[ii]], 4, 0, 0);
					item.addDevice(device);
					out.append(names[sequencesListIntype[ii]] + ", ");
				}
				System.out.println(out.toString());
				
				source = new AcceleratorSource();
				DispositionDigitalStatus goDisposition = this.new DispositionDigitalStatus();
				OnceImmediateEvent goTriggeringEvent = new OnceImmediateEvent();
				jobControl = new DaqJobControl(null, null, null, true);
				this.goListJob =
					new DaqJob(source, goDisposition, item, goTriggeringEvent, 
							clientStub.clientDaqUser, jobControl);
	
				this.goListJob.setLocalJob();
	
				this.goListLastProcessed = System.currentTimeMillis();

				// dimension
				goListVals = new BasicStatus[numberDevicesIntype];
				goListErrs = new int[numberDevicesIntype];
				goListWhatDaqs = new WhatDaq[numberDevicesIntype];
				
				goListRecentMillis = new long[numberDevicesIntype];
				for (int ii=0;ii<numberDevicesIntype;ii++) {
					goListRecentMillis[ii] = System.currentTimeMillis();
				}
				
				try {
					System.out.println("sequencingIntype, starting: " + this.goListJob.toString() + ", at: " + new Date());
					this.goListJob.start();
					// The call waits for the one-shot read to finish before the results below are
					// examined.
					this.goListJob.waitForCompletion();
					this.jobEnd();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Go through the results and set "ON" where needed
				for (int ii=0;ii<numberDevicesIntype;ii++) {
					// Stations with a read error are only logged. The others are set on through
					// their BasicStatus unless they already report on.
					if (this.goListErrs[ii] != 0) {
						System.out.println("goList err, 0x" + Integer.toHexString(this.goListErrs[ii]) + ", " + this.goListWhatDaqs[ii]);
					}
					else if (!this.goListVals[ii].isOn()) {
						System.out.println("***********Device will be set on: , " + this.goListWhatDaqs[ii] + ", " + this.goListVals[ii] + ", at: " + new Date());
						this.goListVals[ii].setOn(true);
					}
					else
						System.out.println("***********Device already is set on: , " + this.goListWhatDaqs[ii] + ", " + this.goListVals[ii] + ", at: " + new Date());
				}
				
				// go is complete
				
				// allow time for the stations
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
			}	
			else if (names == null)
				System.out.println("sequencingIntype, SKIP names[] is null");
			if (this.sequencesListIntype == null)
				System.out.println("sequencingIntype, SKIP sequencesListIntype[] is null");
				
			break;

		// Loads the stations whose sequence-map value equals currentCollimatorSequenceNumber and
		// returns how many there are; 0 tells update that the state has no more sequences.
		case InterruptKeyboard:
			this.sequencesListIntype = 
				this.getSequencesList(currentCollimatorSequenceNumber);
			if(this.sequencesListIntype != null)
				this.numberDevicesIntype = this.sequencesListIntype.length;
			else
				this.numberDevicesIntype = 0;
			status = this.numberDevicesIntype;
			StringBuffer out = new StringBuffer("sequencingIntype, InterruptKeyboard, numberDevicesIntype: " 
					+ this.numberDevicesIntype 
					+ ", currentCollimatorSequenceNumber: " 
					+ currentCollimatorSequenceNumber + ", ");
			if (this.numberDevicesIntype != 0) {
				for (int ii=0; ii<this.numberDevicesIntype; ii++) {
					out.append("\t"+this.sequencesListIntype[ii] );
				}
			}
			System.out.println(out.toString() + ", at: " + new Date());
			break;
			
		// Stops and drops both jobs but keeps their arrays until the next initialization. When
		// neither job exists it only prints.
		case InterruptTermination:
			out = new StringBuffer("sequencingIntype, InterruptTermination");
			
			if (ssListJob != null) {
				try {
					out.append(", stopping ssListJob");
					this.ssListJob.stop();
				} catch (Exception e) {
					e.printStackTrace();
				}
				ssListJob = null;
			}
			if (goListJob != null) {
				try {
					out.append(", stopping goListJob");
					this.goListJob.stop();
				} catch (Exception e) {
					e.printStackTrace();
				}
				goListJob = null;
			}
			
			System.out.println(out.toString() + ", at: " + new Date());
			break;
			
		// Without a running status job the result is 0, which passes the tick to the state handler
		// in update.
		case InterruptPeriodic:
			if(this.ssListJob == null) {
				break;
			}
			
			// did the list finish?
			boolean missed = (System.currentTimeMillis() - this.ssListLastProcessed > 5000);
			missed = missed && (System.currentTimeMillis() - this.ssLastComplaint > 5000);

			boolean incoherent = false;
			int complaintIndex = 0;
			// A pass is coherent only when every station has a reading timestamped at or after the
			// last accepted pass and no read error. Otherwise the result is 0 and the tick waits.
			for (int ii=0;ii<this.numberDevicesIntype;ii++) {
				if (this.ssListRecentMillis[ii] !=0 && this.ssListRecentMillis[ii] >= this.ssListLastProcessed 
						&& this.ssListErrs[ii] == 0)
					continue;
				
				incoherent = true;
				complaintIndex = ii;
				break;
			}
			if (incoherent == true) {
				if (missed) {
					this.ssLastComplaint = System.currentTimeMillis(); 
					System.out.println("sequencingIntype, complaint ssList data, ii: " + complaintIndex 
							+ ", whatDaq: " + this.ssListWhatDaqs[complaintIndex] 
								+ ", err: " + Integer.toHexString(this.ssListErrs[complaintIndex] & 0xffff) 
								+ ", " + new Date(this.ssListRecentMillis[complaintIndex]) + ", pro: "
								+ new Date(this.ssListLastProcessed) );
					for (int jj=0;jj<this.numberDevicesIntype;jj++) {
						System.out.println("jj: " + Integer.toString(jj) + ", what: " + this.ssListWhatDaqs[jj] + ", err: " + Integer.toHexString(this.ssListErrs[jj] & 0xffff) + ", " + new Date(this.ssListRecentMillis[jj]));
					}
				}
				break;
			}
			
			// data is from a common pass, process it
			this.ssListLastProcessed = System.currentTimeMillis();
			int complaintStatus = 0;
			for (int ii=0; ii<ssListVals.length; ii++) {
				// Each reading is truncated to an int and matched against the status codes. The
				// first station that is not 0 decides the result and ends the loop.
				int sequenceStatus = (int)this.ssListVals[ii];
				
				// The station being examined is remembered so that setCompletionStatus can publish
				// where sequencing stopped or failed.
				if (currentCollimatorStation != this.ssListStations[ii]) {
					currentCollimatorStation = this.ssListStations[ii];
				}

				switch (sequenceStatus) {
				case AcnetErrors.CBS_COL_BADX:
				case AcnetErrors.CBS_COL_NOLOCK:
				case AcnetErrors.CBS_COL_NOPRCT:
				case AcnetErrors.CBS_COL_NOLOSS:
				case AcnetErrors.CBS_COL_LIMNEG:
				case AcnetErrors.CBS_COL_LIMPOS:
				case AcnetErrors.CBS_COL_MISMCH:
				case AcnetErrors.CBS_COL_NOFREQ:
				case AcnetErrors.CBS_COL_NOSIZE:
				case AcnetErrors.CBS_ABORT:
					// failure reported by the front end
					complaintStatus = sequenceStatus;
					status = sequenceStatus;
					System.out.println("sequencingIntype, failed FE sequence " + currentCollimatorState 
							+ " for " + this.ssListWhatDaqs[ii] + ", sts: " 
							+ Integer.toHexString(sequenceStatus&0xFFFF));
					break;
				case 0:
					break;
				// CBS_READY is tolerated for 60000 ms after the list started, measured from
				// ssListJobStartTime, and becomes CBS_BUGCHK after that.
				case AcnetErrors.CBS_READY: 				
					this.ssListCountCBSDataReadyPeriodic++;
					// give up after a minute
					if (System.currentTimeMillis() - this.ssListJobStartTime < 60000) {
						complaintStatus = AcnetErrors.CBS_PEND;
						status = 0;
					}
					else {
						System.out.println("sequencingIntype, failed: ssList giving up on CBS_READY, job: " 
								+ new Date(this.ssListJobStartTime) + ", now: " + new Date());
						complaintStatus = AcnetErrors.CBS_BUGCHK;
						status = AcnetErrors.CBS_BUGCHK; 
					}
					break;

				case AcnetErrors.CBS_PEND:	
					complaintStatus = AcnetErrors.CBS_PEND;
					status = 0;
					break;
				
				// Any value not listed above counts as an unexpected status and yields CBS_BUGCHK.
				default: 
					System.out.println("sequencingIntype, failed sequence " + currentCollimatorState 
						+ " for " + this.ssListWhatDaqs[ii] + ", sts: " 
						+ Integer.toHexString(sequenceStatus&0xFFFF));
					complaintStatus = AcnetErrors.CBS_BUGCHK;
					status = AcnetErrors.CBS_BUGCHK;
					break;
				}
				
				if (complaintStatus != 0)
					break;
			}
			
			// Only when every station reads 0 does the sequence count as finished. The CBS_READY
			// count is printed if it went above 2.
			if (complaintStatus == 0) {
				if (this.ssListCountCBSDataReadyPeriodic > 2)
					System.out.println("sequencingIntype, ssListCountCBSDataReadyPeriodic: " + ssListCountCBSDataReadyPeriodic);

				// all stations finished
				status = 1;
			}
			return status;
			
		default:
			break;
		}
			
		return status;
	}

	/**
	 * collect logic for job list/period updates
	 */
	public class DispositionReading extends MonitorChangeDisposition {
		private static final long serialVersionUID = 1L;

		public DispositionReading() {
			super(/*verboseLog==*/false);
		}

		@Override
		public void reading(WhatDaq whatDaq, int markerID, int status, Date timestamp, CollectionContext cc, double value) {
			int index = whatDaq.getReceiveDataId();

			ssListVals[index] = value;
			ssListErrs[index] = status;
			ssListWhatDaqs[index] = whatDaq;
			
			ssListRecentMillis[index] = timestamp.getTime();
		}
	}
	
	// class for go list
	class DispositionDigitalStatus extends MonitorChangeDisposition {
		private static final long serialVersionUID = 1L;

		public DispositionDigitalStatus() {
			super(/*verboseLog==*/false);
		}

		@Override
		public void digitalStatus(WhatDaq whatDaq, int markerID, int status, Date timestamp, CollectionContext cc, Object value) {
			int index = whatDaq.getReceiveDataId();

			goListVals[index] = (BasicStatus)value;
			goListErrs[index] = status;
			goListWhatDaqs[index] = whatDaq;
			
			goListRecentMillis[index] = timestamp.getTime();
		}
	}

	/**
	 * return stations considered as zero based to step together for targetSequenceNumber 
	 * @param targetSequenceNumber
	 * @return array of collimator station indexes to step together for targetSequenceNumber, null for none 
	 */
	int[] getSequencesList(int targetSequenceNumber) {
		int[] sequenceMap = getSequenceMap(currentCollimatorState);
		
		int[] sequencesStationsZero;
		int count = 0;

		for (int ii=0; ii<sequenceMap.length;ii++) {
			if (targetSequenceNumber == sequenceMap[ii])
				count++;
		}
		
		if (count == 0)
			return null;
		
		sequencesStationsZero = new int[count];
		count = 0;
		for (int ii=0;ii<sequenceMap.length; ii++) {
			if (targetSequenceNumber == sequenceMap[ii]) {
				sequencesStationsZero[count++] = ii;
			}
		}
		
		return sequencesStationsZero;
	}

	/**
	 * return the map of allowed states that this state may transition to .
	 * <BR>
	 * iff int in array is negative, it indicates an automatic transition to that state 
	 * @param state
	 * @return transition map for a given state, null if error
	 */
	int[] getTransitionMap(int state) {
		String settingsDevice = null;
		int[] transitionMap = new int[this.numberImplementedStates];
		
		// the undefined state may transition to any state
		if (state == COLLIMATOR_STATE_UNDEFINED) {
			for (int ii=0; ii< this.numberImplementedStates; ii++)
				transitionMap[ii] = ii;
		}
		else {
			try {
				settingsDevice = this.cSpec.getTransitionSettingDevice(state);
				if (settingsDevice == null)
					return transitionMap;
					
				OpenAccessClientReadingSettingData oacrs = (OpenAccessClientReadingSettingData)clientStub.getClientRepository().getClientData(settingsDevice, 13);

				byte[] data = oacrs.getData();
				// Entries are decoded as consecutive shorts from the raw setting bytes.
				AcnetMessage am = new AcnetMessage(data, data.length);
				for (int ii=0; ii < this.numberImplementedStates; ii++) {
					transitionMap[ii] = am.getNextShort();
				}
			} catch (Exception e) {
				transitionMap = null;
				e.printStackTrace();
			}
		}
		return transitionMap;
	}

	/**
	 * return the map of which sequence to perform during each state.
	 * <BR>
	 * values of zero are ignored.<BR>
	 * values > zero are sequence numbers; the sequences with the same number 
	 * are done concurrently. 
	 * <BR>
	 * @param state
	 * @return sequence map for a given state, zeros where it could not be read
	 */
	int[] getSequenceMap(int state) {
		String settingsDevice = null;
		int[] sequenceMap = new int[this.numberCollimators];
			try {
				settingsDevice = this.cSpec.getSequencesSettingDevice(state);
				
				System.out.println("getSequenceMap, state: " + state + ", " + settingsDevice);
				
				if (settingsDevice == null)
					return sequenceMap;
				
				OpenAccessClientReadingSettingData oacrs = (OpenAccessClientReadingSettingData)clientStub.getClientRepository().getClientData(settingsDevice, 13);
				byte[] data = oacrs.getData();
				AcnetMessage am = new AcnetMessage(data, data.length);

				for (int ii=0; ii < this.numberCollimators; ii++) {
					sequenceMap[ii] = am.getNextShort();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		return sequenceMap;
	}

	/**
	 * Runnable that, on its own thread, reads five kinds of values for the collimators in the
	 * current state's sequence map. It writes them to a per-event file and a running log. It is
	 * its own disposition, so readings arrive in reading() and collectionKind picks the target
	 * array.
	 */
	class CollimatorAbortLog extends MonitorChangeDisposition implements Runnable {
		private static final long serialVersionUID = 1L;

		/**
		 * Order of the collection passes in run(); each value must match the device array used to
		 * build that pass's item.
		 */
		private static final int MPDN = 0;
		private static final int MCDN = 1;
		private static final int CSSDN = 2;
		private static final int ULDN = 3;
		private static final int DLDN = 4;

		int collectionKind = MPDN;
		PrintWriter pw = null;
		PrintWriter lpw = null;	// log file
		double[] measuredPositions = new double[numberCollimators];
		double[] motorCounts = new double[numberCollimators];
		double[] upstreamLoss = new double[numberCollimators];
		double[] downstreamLoss = new double[numberCollimators];
		double[] collimatorSequenceStatus = new double[numberCollimators];
		String abortTitle;
		boolean isTest;
		
		public CollimatorAbortLog(String abortTitle) {
			this.abortTitle = abortTitle;
			// Titles starting with Test skip the pending check and include every collimator.
			if (this.abortTitle.startsWith("Test"))
				isTest = true;	// for testing
			else
				isTest = false;		
		}

		@Override
		public void run() {

			// A real abort is logged only while a sequence is pending; otherwise the thread ends
			// before opening any writer.
			if (this.isTest == false) { 
				if ( currentSequencingStatus != AcnetErrors.CBS_PEND ) {
					System.out.println("ignoring abort on currentSequencingStatus: " + currentSequencingStatus);
					return;
				}
			}
			
			try {
				Thread.currentThread().setName("CollimatorAbortLog");
				// The per-event writer's name includes the title and the current date; the running
				// log has a separate name for test titles.
				this.pw = Monitor.daePrintWriter("logger", clientName + "_AbortLog_", this.abortTitle  +"_" + new Date(), 15, 60);
				if (this.isTest)
					this.lpw = Monitor.daePrintWriter("logger", clientName, "_AbortLogTest", 15, 60);
				else 
					this.lpw = Monitor.daePrintWriter("logger", clientName + "_Abort", "Log", 15, 60);
				
				this.pw.println("Abort log: " + this.abortTitle + " opened: " + new Date());
				this.lpw.println("Abort log: " + this.abortTitle + " opened: " + new Date());
				
				this.pw.println("currentCollimatorState: " + currentCollimatorState 
						+ ", currentCollimatorSequenceNumber: " + currentCollimatorSequenceNumber);
				this.lpw.println("currentCollimatorState: " + currentCollimatorState 
						+ ", currentCollimatorSequenceNumber: " + currentCollimatorSequenceNumber);
				
				int[] sequenceMap = getSequenceMap(currentCollimatorState);
				if (sequenceMap != null) {
					int nCollimators = 0;
					// collimatorIndexes holds station indexes for the first nCollimators
					// positions, and activeCollimators is parallel to it.
					int[] collimatorIndexes = new int[numberCollimators];			// zero based
					boolean[] activeCollimators = new boolean[numberCollimators];	// is active
					
					// build list; a test takes all collimators
					for (int ii=0; ii < numberCollimators; ii++) {
						if (this.isTest || sequenceMap[ii] > 0) {
							collimatorIndexes[nCollimators] = ii;
							
							// A collimator is marked moving when its map value equals the running
							// sequence number. While the next sequence is not yet started that
							// number is negative, so no collimator matches.
							if (sequenceMap[ii] > 0 && sequenceMap[ii] == currentCollimatorSequenceNumber)
								activeCollimators[nCollimators] = true;
							else
								activeCollimators[nCollimators] = false;
							
							nCollimators++;
						}
					}
					
					// now do collection of positions and report
					if (nCollimators == 0) { // no collimators are active
						this.pw.println("No collimators are active");
						this.lpw.println("No collimators are active");
					}
					else {
						
						// Five one-shot jobs run one after another, one per device kind.
						// collectionKind is set before each job so that reading() stores into the
						// right array at the receive-data id.
						for (int jj=0;jj<5;jj++) {
							collectionKind = jj;
							AcceleratorSource source = new AcceleratorSource();
							CollimatorAbortLog disposition = this;
							OnceImmediateEvent triggeringEvent = new OnceImmediateEvent();
							DaqJobControl jobControl = new DaqJobControl(null, null, null, true);
							AcceleratorDevicesItem item = new AcceleratorDevicesItem();
							// Every pass adds devices in the same station order, so position ii
							// refers to the same collimator in all five arrays and in the
							// printout.
							for (int ii=0; ii < nCollimators; ii++) {
								if (collectionKind == MPDN)
									item.addDevice(measuredPositionDeviceNames[collimatorIndexes[ii]]);
								else if (collectionKind == MCDN)
									item.addDevice(motorCountDeviceNames[collimatorIndexes[ii]]);
								else if (collectionKind == CSSDN)
									item.addDevice(collimatorSequenceStatusDeviceNames[collimatorIndexes[ii]]);
								else if (collectionKind == ULDN)
									item.addDevice(upstreamLossDeviceNames[collimatorIndexes[ii]]);
								else if (collectionKind == DLDN)
									item.addDevice(downstreamLossDeviceNames[collimatorIndexes[ii]]);
							}
							
							DaqJob localList =
								new DaqJob(source, disposition, item, triggeringEvent, 
										clientStub.clientDaqUser, jobControl);
							localList.setLocalJob();
							try {
								localList.start();
								localList.waitForCompletion();
								this.jobEnd();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
						// print out
						this.pw.println("Abort log devices:");
						this.lpw.println("Abort log devices:");
						// Each entry pairs list position ii with that collimator's device names. A
						// failed reading leaves 0.0, and its error was already written by
						// reading().
						for (int ii=0;ii<nCollimators;ii++) {
							this.pw.println("\tLVDT: " + measuredPositionDeviceNames[collimatorIndexes[ii]] 
									+": " + measuredPositions[ii] + "\tMoving: " + activeCollimators[ii]
						         	+ "\r\n\t\tCurrPos: " + motorCountDeviceNames[collimatorIndexes[ii]]
							         + ": " + motorCounts[ii]
					         		+ "\r\n\t\t\tStatus: " + collimatorSequenceStatusDeviceNames[collimatorIndexes[ii]]
					         		+ ": " + collimatorSequenceStatus[ii] 
					         		+ "\r\n\t\t\t\tUpLoss: " + upstreamLossDeviceNames[collimatorIndexes[ii]]
										+ ": " + upstreamLoss[ii]
										+ "\r\n\t\t\t\t\tDnLoss: " + downstreamLossDeviceNames[collimatorIndexes[ii]]
											+ ": " + downstreamLoss[ii]
 										);
							this.lpw.println("\tLVDT: " + measuredPositionDeviceNames[collimatorIndexes[ii]] 
									+": " + measuredPositions[ii] + "\tMoving: " + activeCollimators[ii]
						         	+ "\r\n\t\tCurrPos: " + motorCountDeviceNames[collimatorIndexes[ii]]
	     						         + ": " + motorCounts[ii]
					         		+ "\r\n\t\t\tStatus: " + collimatorSequenceStatusDeviceNames[collimatorIndexes[ii]]
					         		+ ": " + collimatorSequenceStatus[ii] 
					         		+ "\r\n\t\t\t\tUpLoss: " + upstreamLossDeviceNames[collimatorIndexes[ii]]
										+ ": " + upstreamLoss[ii]
										+ "\r\n\t\t\t\t\tDnLoss: " + downstreamLossDeviceNames[collimatorIndexes[ii]]
											+ ": " + downstreamLoss[ii]
				         		);
						}
						
						pw.flush();
						lpw.flush();
					}
				}

				this.pw.close();
				this.lpw.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void reading(WhatDaq whatDaq, int markerID, int status, Date timestamp, CollectionContext cc, double value) {

			if (status != 0) {
				this.pw.println("collectionKind: " + collectionKind + ", " + whatDaq + ", 0x" + Integer.toHexString(status&0xFFFF));
				this.lpw.println("collectionKind: " + collectionKind + ", " + whatDaq + ", 0x" + Integer.toHexString(status&0xFFFF));
				return;
			}
			
			if (collectionKind == MPDN)
				measuredPositions[whatDaq.getReceiveDataId()] = value;
			else if (collectionKind == MCDN)
				motorCounts[whatDaq.getReceiveDataId()] = value;
			else if (collectionKind == CSSDN)
				collimatorSequenceStatus[whatDaq.getReceiveDataId()] = value;
			else if (collectionKind == ULDN)
				upstreamLoss[whatDaq.getReceiveDataId()] = value;
			else if (collectionKind == DLDN)
				downstreamLoss[whatDaq.getReceiveDataId()] = value;
			else {
				this.pw.println("What's this, collectionKind: " + collectionKind + ", " + whatDaq);
				this.lpw.println("What's this, collectionKind: " + collectionKind + ", " + whatDaq);
			}
		}
		
		@Override
		public void digitalStatus(WhatDaq whatDaq, int markerID, int status, Date timestamp, CollectionContext cc, Object value) {
			if (status != 0) {
				this.pw.println("collectionKind: " + collectionKind + ", " + whatDaq + ", 0x" + Integer.toHexString(status&0xFFFF));
				this.lpw.println("collectionKind: " + collectionKind + ", " + whatDaq + ", 0x" + Integer.toHexString(status&0xFFFF));
				return;
			}
			
			this.pw.println("What's this, collectionKind: " + collectionKind + ", " + whatDaq);
			this.lpw.println("What's this, collectionKind: " + collectionKind + ", " + whatDaq);
		}
	}
	
	/**
	 * Used only under test. It runs a job every 500 ms on the global-state device and passes each
	 * setting callback through beforeUserSettingData, as if a user had set the state.
	 */
	class CollimatorMonitorSettings extends MonitorChangeDisposition implements Runnable {
		private static final long serialVersionUID = 1L;

		/**
	     * constructor sets verboseLog=true
	     */
	    public CollimatorMonitorSettings() {
	        super(true);
	    }
		
		@Override
		public void run() {
			Thread.currentThread().setName("CollimatorMonitorSettings");
            AcceleratorSource source = new AcceleratorSource();
            CollimatorMonitorSettings disposition = this;
            DeltaTimeEvent triggeringEvent = new DeltaTimeEvent(500, false);
            DaqJobControl jobControl = new DaqJobControl(null, null, null, true);
            AcceleratorDevicesItem item = new AcceleratorDevicesItem();
            item.addDevice(new AcceleratorDevice(collimatorGlobalStateSetting.getDevice().getNameString(), 13, 0, 0));
            
            DaqJob job =
                new DaqJob(source, disposition, item, triggeringEvent, 
                        clientStub.clientDaqUser, jobControl);
            job.setLocalJob();
            try {
                job.start();
                job.waitForCompletion();
                this.jobEnd();
            } catch (Exception e) {
                e.printStackTrace();
            }
		}
		
		@Override
		public void setting(WhatDaq whatDaq, int markerID, int status, Date timestamp, CollectionContext cc, double value) {
			
			if (status != 0) {
				// error
				System.out.println("CollimatorMonitorSettings, setting " + whatDaq + ", err: " + Integer.toHexString(status&0xFFFF) + ", setting: " + value + ", at: " + new Date());
				return;
			}
			
			// The setting value becomes the first byte of a two-byte request, the only byte
			// beforeUserSettingData reads; for example, 3.0 becomes {3, 0}.
			byte[] data  = {(byte)(int)value, (byte)0};
			System.out.println("CollimatorMonitorSettings, setting " + whatDaq + ", setting: " + value + ", at: " + new Date());
			
			// Goes through collimatorForStats, the last constructed instance, rather than the
			// enclosing one.
			int status2 = collimatorForStats.beforeUserSettingData(collimatorGlobalStateSetting, collimatorGlobalStateSetting.getDevice(), 0, 0, data, timestamp);	
			if (status2 != 0) {
				// error
				System.out.println("CollimatorMonitorSettings, returned status 0x: " + Integer.toHexString(status2&0xFFFF));
			}
		}
	}
	
	/**
	 * checks a requested collimator state setting and sets the global state when it is allowed
	 */
	@Override
	public int beforeUserSettingData(OpenAccessClientData requestedData,
			WhatDaq whatDaq, int dataIndex, int sizeBytes, byte[] data,
			Date timestamp) {

		// Only settings of the global-state device are checked; any other data returns 0.
		if (requestedData == collimatorGlobalStateSetting) {
			int status = 0;

			// Any pending state event is cleared before the checks; setGlobalState sets it again
			// only if the request passes all of them.
			this.isCollimatorStateEventExpected = false;
			int[] allowedStates;
			// The requested state is data[0] as a signed byte, so it lies in -128..127.
			byte vmState = data[0];

			// The checks run in order: the transition must be allowed, with absolute-value match
			// or abort as in update, then a handler must exist, the target's maps must be valid
			// and the request must be made. Each failure returns its own status and leaves the
			// state unchanged.
			allowedStates = this.getTransitionMap(currentCollimatorState);	
			if (allowedStates == null) {
				System.out.println("beforeUserSetting, disallowed state transition of " + vmState 
						+ ", from " + currentCollimatorState + ", at: " + new Date());
				status = COLLIMATOR_OAC_INVSET;	
			}
			else {
				boolean legit = false;
				for (int ii=0;ii<this.numberImplementedStates;ii++) {
					if (allowedStates[ii] < 0)
						allowedStates[ii] *= -1;
					if (allowedStates[ii] == vmState) {
						legit = true;
						break;
					}

					// always allow abort
					if (COLLIMATOR_STATE_ABORT == vmState) {
						legit = true;
						break;
					}

				}
				if (legit == false) {
					System.out.println("beforeUserSetting, illegal state transition from " + currentCollimatorState 
						+ " to " + vmState + ", at: " + new Date());
					status = COLLIMATOR_OAC_INVSET;	// inconsistent request value
				}
				else if (this.cSpec.getCollimatorStateHandler(currentCollimatorState, vmState) == null ) {
					System.out.println("beforeUserSetting, no stateHandler returned for vmState: " + vmState 
							+ ", currentCollimatorState: " + currentCollimatorState
							+ ", at: " + new Date());
					status = COLLIMATOR_OAC_CORRUPT;
				}
				else if (!this.validTransitionMap(vmState) ) {
					status = COLLIMATOR_OAC_CORRUPT;
				}
				else if (!this.validSequenceMap(vmState)) {
					status = COLLIMATOR_OAC_CORRUPT;
				}
				else if (!this.setGlobalState(vmState)) {
					status = COLLIMATOR_OAC_CORRUPT;
				}
				else  {	// set updated state as good with no further processing of sequences
					status = 0;
					try {
						// Completion status is written here instead of waiting for the state
						// event. setGlobalSequencingStatus never writes completion for the abort
						// state, so abort writes CBS_ABORT directly; any other state shows CBS_PEND at
						// once.
						if (COLLIMATOR_STATE_ABORT == vmState) { 
							System.out.println("Collimator, quick set when abort for colcmp at " + new Date());
							this.completionStatusReading.putScaled(AcnetErrors.CBS_ABORT);
							setGlobalSequencingStatus(vmState, AcnetErrors.CBS_ABORT);
							// The log thread checks currentSequencingStatus, which neither write
							// above changes, so it logs only if a sequence was pending.
							new Thread(new CollimatorAbortLog("vmState")).start();
						
						}
						else {
							System.out.println("Collimator, quick set to pending for colcmp at " + new Date());
							this.completionStatusReading.putScaled(AcnetErrors.CBS_PEND);
						}
					} catch (AcnetException e) {
						e.printStackTrace();
					}
				}
			}
			return status;
		}

		return 0;
	}
	
	/**
	 * Reads the fields of the last constructed instance and requires that one has been
	 * constructed.
	 */
	public static String reportStatistics() {
		StringBuffer out = new StringBuffer();
		out.append("\r\nCollimator statistics:");
		
		out.append("\r\n\tcSpec: " + collimatorForStats.cSpec);
		out.append("\r\n\tclientStub: " + collimatorForStats.clientStub);
		out.append("\r\n\tverboseLog: " + collimatorForStats.verboseLog);
		out.append("\r\n\tisStateSettingAllowed: " + collimatorForStats.isStateSettingAllowed);
		out.append("\r\n\tisLocalDeviceSettingAllowed: " + collimatorForStats.isLocalDeviceSettingAllowed);
		out.append("\r\n\tisRemoteDeviceSettingAllowed: " + collimatorForStats.isRemoteDeviceSettingAllowed);
		out.append("\r\n\tisClientUnderTest: " + collimatorForStats.isClientUnderTest);
		out.append("\r\n\tclientName: " + collimatorForStats.clientName);
		out.append("\r\n\tstateDeviceName: " + collimatorForStats.stateDeviceName);
		out.append("\r\n\tnumberImplementedStates: " + collimatorForStats.numberImplementedStates);
		out.append("\r\n\tnumberCollimators: " + collimatorForStats.numberCollimators);
		out.append("\r\n\tcurrentStateHandler: " + collimatorForStats.currentStateHandler);
		out.append("\r\n\tisCollimatorStateEventExpected: " + collimatorForStats.isCollimatorStateEventExpected);
		out.append("\r\n\tcurrentCollimatorSequenceNumber: " + collimatorForStats.currentCollimatorSequenceNumber);
		out.append("\r\n\tcurrentCollimatorState: " + collimatorForStats.currentCollimatorState);
		out.append("\r\n\tcurrentSequencingStatus: " + collimatorForStats.currentSequencingStatus);
		out.append("\r\n\tcurrentCollimatorStation: " + collimatorForStats.currentCollimatorStation);
		out.append("\r\n\tnumberDevicesIntype: " + collimatorForStats.numberDevicesIntype);
		out.append("\r\n\tssListLastProcessed: " + new Date(collimatorForStats.ssListLastProcessed));
		out.append("\r\n\tssLastComplaint: " + new Date(collimatorForStats.ssLastComplaint));
	    out.append("\r\n\tgoListLastProcessed: " + new Date(collimatorForStats.goListLastProcessed));
	    
		return out.toString();
	}
	
	/**
	 * Builds a SELECT that calls a stored function with client-name arguments, the message
	 * prefixed by HH:mm:ss and fixed numbers, quoting strings with DbServer.PQLQuote. The command
	 * is printed when classBugs is set and added to the client log report. It is executed only for
	 * clients not under test, and an SQL error is printed but not rethrown.
	 */
	public void writeSharedLog(String logLine) {
		
		String millisTimeString = Collimator.dateTimeFormat.format(new Date());

		Formatter fm = null;

		// command line SQL
		StringBuilder pqlCommand = null;
		

		// The client name appears three times: with LG appended, with __0 appended, and on its
		// own.
		pqlCommand = new StringBuilder (
			  "SELECT jdoe.write_shared_log_entry (  "
			  + DbServer.PQLQuote(this.clientName + "LG") + ",  "
			  + "-1" + ",  "
			  + DbServer.PQLQuote (clientName + "__" + "0") + ",  " 
			  + "0, " );

		fm = new Formatter(pqlCommand) ;
		// The message is passed as the %s argument, so a % inside it is not read as format syntax.
		fm.format("%s, ", DbServer.PQLQuote(millisTimeString + " " + logLine));
	
		pqlCommand.append(" 3,  0,  0,  "
				  + 		DbServer.PQLQuote(this.clientName) + ",  0,  0,  0 ) ");

		if (isClassBugs())
			System.out.println(pqlCommand.toString());

		// The command text goes to the client log whenever one exists, including under test, where
		// execution is skipped.
		if (this.clientLog != null)
		    this.clientLog.updateReport(pqlCommand.toString(), new Date());
		
		try {
			if (this.isClientUnderTest == false)
				DbServer.getDbServer("adbs").execute(pqlCommand.toString());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
