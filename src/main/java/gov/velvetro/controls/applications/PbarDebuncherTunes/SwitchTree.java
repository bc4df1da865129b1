package gov.velvetro.controls.applications.PbarDebuncherTunes;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.acquire.SettingsState;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.framework.ApplicationManager;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SwitchTree implements ReadingCallback, SettingCompleteCallback {

	public static final int HORIZONTAL = 0, VERTICAL = 1;
	public static final String[] PLANE_NAME = {"Horizontal", "Vertical"};
	private static final int NUMBER_OF_SWITCHES = 3;
	private static boolean debug = true;
	private String signal;
	public String[] swNames;
	
	private int saState;
	private int saStateIntended = -1;
	private boolean saStateIsRead = false;
	public Map<String, Integer> swTreeConfig;
	public Map<String, SwitchData> swTreePos;
	public Map<String, Boolean> setTheseSwitches;
	public Map<String, Boolean> setAllSwitches;
	
	/**
	 *  Boolean == true once a reading of the switch has arrived
	 */
	
	public Map<String, Boolean> swTreeIsRead;
	private Map<String, Boolean> swTreeNotRead;
	public int 
		saStateSetErrCount = 0,
		saStateReadErrCount = 0,
		saStateRetries = 0;
	public Map<String, Integer> 
		swTreeSetErr, swTreeReadErr, swTreeRetries;
	private Map<String, Integer> swTreeErrReset;

	/**
	 * First index = 0 for horizontal plane, = 1 for vertical plane. <br>
	 * Second index is determined by the measuring signal selection.
	 * <br> 
	 */
	public static final String[][] SIGNALS = {
			/*Horizontal...*/ 
				{"DH1-SCH", "DH2-SCH", "DH3-SCH", "DH4-SCH"},
			/*Vertical...*/ 
				{"DV1-SCH", "DV2-SCH", "DV3-SCH", "DV4-SCH"}
	};
	private static final String[] DEFAULT_SIGNAL = { SwitchTree.SIGNALS[0][0], SwitchTree.SIGNALS[1][1] };
	/**
	 * DAQ job to read switch tree switches
	 */
	private DaqJob swTreeReadDaqJob = null;
	/**
	 * DAQ job to set switch tree switches
	 */
	private DaqJob swTreeSetDaqJob = null;
	/**
	 * DAQ job to set SA1 register state
	 */
	private DaqJob saStateSetJob = null;
	private static final int MAX_RETRIES = 20;

	private boolean first = true;
	
	private static final long 
			READ_INTERVAL = 200L,
			JOB_STOP_DELAY = 500L,
			WAIT_FOR_ISREAD = 5L,
			MAX_WAIT_FOR_ISREAD = 5000L,
			WAIT_FOR_FRONT_END = 500L;
	
	public static final String[] 
		SWITCHES = {"D:S6D117", "D:S6D126", "A:S8A115", "D:S8D125", "A:S41SB3"};
	private static final String PSA1ST = "V:PSA1ST";
	
	public static final String[] SA1_STATE = {
			/*    0   */ "SA1 available to OAC",
			/*    1   */ "SA1 in use by OAC",
			/*    2   */ "SA1 in use by Stacking Monitor",	
			/*    3   */ "SA1 in use for Signal Suppression",
			/*    4   */ "SA1 in use by P44",
			/*    5   */ "Network analyzer using switch tree",
			/*    6   */ "SA1 in use" };
	    
	    public static final int SA1_IN_USE_BY_ME = 7;
		public static final int RELEASE_SA1 = 1;

	
	private static int switchTreeMatrix[][][];
	
	/** (int[][][]) A matrix that defines the switch positions for the 
	 * horizontal and vertical measuring planes. <br>
	 *  First index = SwitchTree.HORIZONTAL for sw hor matrix, <br>
	 *               = SwitchTree.VERTICAL   for sw ver matrix. <br>
	 *  Second index is the measuring signal (increasing from index 0) <br>
	 *  Third index then points to the required switch setting.
	 */

/*==== Methods ============================================================ */	
	/** <i>Constructor invoked with a measuring plane signal</i>
	 * 
	 */
	public SwitchTree(String signalToConnect) {
		this.signal = signalToConnect;
		if ( debug ) System.out.println("\n>>> New SwitchTree( " + signalToConnect + " ) instantiated");
		
		swTreeMatrix();
		
		float loadFactor = 0.75f;
		int capacity = (int )(NUMBER_OF_SWITCHES/loadFactor + .5);
		swTreeConfig = new HashMap<String, Integer>(capacity, loadFactor);
		swTreePos = new HashMap<String, SwitchData>(capacity, loadFactor);
		swTreeIsRead = new HashMap<String, Boolean>(capacity, loadFactor);
		swTreeNotRead = new HashMap<String, Boolean>(capacity, loadFactor);
		swTreeSetErr = new HashMap<String, Integer>(capacity, loadFactor);
		swTreeReadErr = new HashMap<String, Integer>(capacity, loadFactor);
		swTreeRetries = new HashMap<String, Integer>(capacity, loadFactor);
		swTreeErrReset = new HashMap<String, Integer>(capacity, loadFactor);
		
		/* Configure the switch tree for horizontal and vertical measurements */
		
		if ( HORIZONTAL == setupPlane(signal))  configureSwitchTree(HORIZONTAL);
		if ( VERTICAL == setupPlane(signal))  configureSwitchTree(VERTICAL);
	}
	
	public SwitchTree() {
		this(DEFAULT_SIGNAL[HORIZONTAL]);
	}

	public class SwitchData {
		private Date timeStamp;
		private int switchPosition;
		
		SwitchData(Date timeStamp, int switchPosition) {
			this.timeStamp = timeStamp;
			this.switchPosition = switchPosition;
		}

		public int getSwitchPosition() {
			return switchPosition;
		}

		public void setSwitchPosition(int switchPosition) {
			this.switchPosition = switchPosition;
		}

		public Date getTimeStamp() {
			return timeStamp;
		}

		public void setTimeStamp(Date timeStamp) {
			this.timeStamp = timeStamp;
		}
		
	}
	/** 
	 * <i>Put switch settings for the selected plane & signal into the "config" 
	 * HashMap.
	 * </i>
	 */
	private void configureSwitchTree (int plane) {
		
		int m = -1,
			row = signalIndex(plane, signal);	
		if ( row < 0 ) { 
			MsgUtil.errMessage( "SwitchTree.configureSwitchTree: " + signal + " is an invalid " +
							 PLANE_NAME[plane] + " signal." );
			return; }
		
		swTreeConfig.clear();
		swTreeNotRead.clear();
		for (int i = 0; i < SWITCHES.length; i++) {
			m = new Integer(switchTreeMatrix[plane][row][i]);
			if ( m == 0 ) continue; /* Don't do anything if switch is not used */
			swTreeConfig.put(SWITCHES[i], new Integer(m));
			
			swTreePos.put(SWITCHES[i], new SwitchData(new Date(), -1));
			swTreeIsRead.put(SWITCHES[i], new Boolean(false));
			swTreeNotRead.put(SWITCHES[i], new Boolean(false));
			swTreeSetErr.put(SWITCHES[i], new Integer(0));
			swTreeReadErr.put(SWITCHES[i], new Integer(0));
			swTreeRetries.put(SWITCHES[i], new Integer(0));
			swTreeErrReset.put(SWITCHES[i], new Integer(0));
		}
		int nKeys = swTreeConfig.size();
		Set<Map.Entry<String, Integer>> swTreeSet = swTreeConfig.entrySet();
		swNames = new String[nKeys];
		
		int n = 0;
		for (Map.Entry<String, Integer> sw : swTreeSet) {
			swNames[n] = sw.getKey();
			n++;
		}
		if (n != nKeys) MsgUtil.errMessage(
				"configureSwitchTree: Houston, we have a problem.\n n = " + n + ", nKeys = " + nKeys);
	}
	
	/** Returns the row needed to access the configuration matrix
	 * for the selected plane.
	 * <br>
	 * If none of the valid signals matches the argument, an error message
	 * is flagged and -1 is returned.
	 * @return Integer value representing the row to be accessed in the switch tree matrix
	 */
	public static int signalIndex(int plane, String signal) {

		switch (plane) {
		case HORIZONTAL: {
			int lenH = SIGNALS[HORIZONTAL].length;
			for (int i = 0; i < lenH; i++) {
				if ( signal.equals(SIGNALS[HORIZONTAL][i]) ) return i;
			}
			break;
		}
		case VERTICAL: {
			int lenV = SIGNALS[VERTICAL].length;
			for (int i = 0; i < lenV; i++) {
				if ( signal.equals(SIGNALS[VERTICAL][i]) ) return i;
			}
			break;
		}
		default:
			MsgUtil.errMessage("SwitchTree.signalIndex: invalid setup plane", true, true, false);
		}
		MsgUtil.errMessage("signalIndex: could not find index for " + signal,
								true, true, false);
		return -1;
	}

	/** Finds the index of the requested switch
	 * @return Integer value representing the index to the requested switch.
	 *  If switchName does not match one of the correct switch names then
	 *  an error message is flagged and the return value is -1.
	 */
	public static int switchIndex(String switchName) {
		for (int i = 0; i < SWITCHES.length; i++) {
			if ( switchName.equalsIgnoreCase(SWITCHES[i]) ) return i;
		}
		MsgUtil.errMessage(switchName +
								" does not match a valid switch", true, true, false);
		return -1;
	}

	/** Method to read the actual switch positions and Stacker Access 1 state.
	 *  The values read are the database "M" devices corresponding to 
	 *  the switch names.
	 * 
	 * @param singleSwitch name of a switch to be read, or "" for none
	 * @param readSwitches set to true to read all switch positions
	 * @param readSaState set to true to read state of Stacker Access 1
	 */
	public void readIntDevices(   String singleSwitch,
							   boolean readSwitches,
							   boolean readSaState) {
		
		if (   (singleSwitch.equals(""))
			&& (!readSwitches) && (!readSaState) ) {
			MsgUtil.errMessage("readIntDevices: not being asked to read anything", 
					true, true, false);
			return; }
	
		if ( null != swTreeReadDaqJob ) stopDaqJob(swTreeReadDaqJob, "swTreeReadDaqJob");
		
		DataSource from = new AcceleratorSource();
		DelegatingCallbackDisposition to = 
				new DelegatingCallbackDisposition(this);
		int readProperty = 12;
		AcceleratorDevice swTreeSwitch;
		AcceleratorDevicesItem item = new AcceleratorDevicesItem();
		int dataSize = 0;
		int offset = 0;
		
		if ( ( !singleSwitch.equals(""))&&(!readSwitches) ) {
			swTreeSwitch = 	new AcceleratorDevice(
								singleSwitch, readProperty, dataSize, offset);
		
			item.addDevice(swTreeSwitch);
			swTreeIsRead.put(singleSwitch, new Boolean(false));
		} 
		else if ( readSwitches ) {
			for (int i=0; i < swNames.length; i++)  {
				swTreeSwitch = 	new AcceleratorDevice(
									swNames[i], readProperty, dataSize, offset);
			
				item.addDevice(swTreeSwitch);
			}
			swTreeIsRead.putAll(swTreeNotRead);
		} 		
		if ( readSaState ) {
			AcceleratorDevice saStateDev = 	new AcceleratorDevice(
					PSA1ST, readProperty, dataSize, offset);
			item.addDevice(saStateDev);
			saStateIsRead = false;
		} 
		
		DeltaTimeEvent event = new DeltaTimeEvent(READ_INTERVAL);
		DaqUser daqUser;
		
		if ( ApplicationManager.isInitialized() ) {
			daqUser = (DaqUser )ApplicationManager.getDaqUser();
		} 
		else if ( (daqUser = DaqUser.get()) == null ) 
				daqUser = new DaqUser(System.getProperty("user.name"), "dae08"); 
	
		DaqJobControl control = new DaqJobControl(); // instantiate with default settings
		
		// instantiate new packet and start job
		
		swTreeReadDaqJob = new DaqJob(from, to, item, event, daqUser, control);
		try {
			swTreeReadDaqJob.start();
			swTreeReadDaqJob.waitForSetup();
		} 
		catch (AcnetException ex) {
			MsgUtil.errMessage("AcnetException thrown while starting swTreeReadDaqJob\nMessage: " + ex.getMessage());
			return;
		} catch (RemoteException ex) {
			MsgUtil.errMessage(
					"RemoteException thrown while starting swTreeReadDaqJob\nMessage: "
							+ ex.getMessage());
			return;
		} 

		sleep(JOB_STOP_DELAY);
		
	} /* End readIntDevice */
	
	private void stopDaqJob(DaqJob job, String description) {
		if ( null == job ) return;
		sleep(JOB_STOP_DELAY);
		try {
			job.stop(); job = null;
		} catch (AcnetException ex1) {
			MsgUtil.errMessage(
					"AcnetException thrown stopping " + description + ". " +
							ex1.getMessage(), true, true, false);
		} catch (RemoteException ex2) {
			MsgUtil.errMessage(
					"RemoteException thrown stopping " + description + ". " +
							ex2.getMessage(), true, true, false);
		}
		sleep(JOB_STOP_DELAY);
	}
	
	/** Sets the switches in the switch tree as prescribed by the configuration
	 * 		hash map.
	 * 
	 * @param singleSwitch name of the switch to set; if "All" all the switches
	 * 		in the configuration are set to the prescribed positions
	 */
	public void setSwitches(String singleSwitch) {
		
		first = true;
		
		if ( null != swTreeSetDaqJob ) stopDaqJob(swTreeSetDaqJob, "swTreeSetDaqJob");
		
		UserSettingSource from = new UserSettingSource(this);
		AcceleratorDisposition to = new AcceleratorDisposition();
		to.enableSettings(true);
		
		int setProperty = 13; // Device setting property
		Double swPos;
		SettingHolder switchPosition;
		
		AcceleratorDevice swTreeSwitch;
		AcceleratorDevicesItem swTreeItem = new AcceleratorDevicesItem();
		int dataSize = 0;
		int offset = 0;
		
		if ( !singleSwitch.equalsIgnoreCase("All") ) {
			swPos = new Double(swTreeConfig.get(singleSwitch).intValue());
			switchPosition = new SettingHolder(swPos);
	
			swTreeSwitch = 	new AcceleratorDevice(
					singleSwitch, setProperty, dataSize, offset, switchPosition);
			swTreeItem.addDevice(swTreeSwitch);
	
			swTreeIsRead.put(singleSwitch, new Boolean(false));
		}
		else if ( singleSwitch.equalsIgnoreCase("All") ){
			for (int i=0; i < swNames.length; i++)  {
				swPos = new Double(swTreeConfig.get(swNames[i]).intValue());
				
				if ( debug) 
					System.out.println("setSwitches: setting " + swNames[i] + 
							" to " + (int)(swPos.doubleValue()+.5));
				
				switchPosition = new SettingHolder(swPos);
		
				swTreeSwitch = 	new AcceleratorDevice(
						swNames[i], setProperty, dataSize, offset, switchPosition);
			
				swTreeItem.addDevice(swTreeSwitch);
			
				swTreeIsRead.putAll(swTreeNotRead);
			}
		} 
		OnceImmediateEvent event = new OnceImmediateEvent();  // Run once and then stop
		DaqUser daqUser;
		
		if ( ApplicationManager.isInitialized() ) {
			daqUser = (DaqUser )ApplicationManager.getDaqUser();
		}
		else if ( (daqUser = DaqUser.get()) == null ) {
			daqUser = new DaqUser(System.getProperty("user.name"), "dae08"); 
		}
		if ( !daqUser.getCurrentServerState().isSettingsAllowed() ) {
			try {
				daqUser.modifySettingsState(new SettingsState(true, Integer.MAX_VALUE), 
						daqUser.getWho().getServicePrivileges());
			} catch (Exception e ) {
				MsgUtil.errMessage( "SwitchTree.setSwitches: Exception thrown while trying to enable server settings" +
									  e.getMessage() );
				}
		}
	
		DaqJobControl control = new DaqJobControl();
		
		swTreeSetDaqJob = new DaqJob(from, to, swTreeItem, event, daqUser, control);
		
	/* instantiate new packet and start job */
	
		try {
			swTreeSetDaqJob.start();
			swTreeSetDaqJob.waitForSetup();
		} 
		catch (AcnetException ex) {
			MsgUtil.errMessage("AcnetException thrown while starting swTreeSetDaqJob\nMessage: " + ex.getMessage());
		return;
		} catch (RemoteException ex) {
			MsgUtil.errMessage(
					"RemoteException thrown while starting swTreeSetDaqJob\nMessage: "
							+ ex.getMessage());
			return;
		} /* Wait for the job to complete */
		swTreeSetDaqJob.waitForCompletion();
		
		sleep(JOB_STOP_DELAY);
		stopDaqJob(swTreeSetDaqJob, "swTreeSetDaqJob");
		
	} /* End setSwitches */

	// *********************** SA1 Access methods **********************
	
	public int readSaState() {
		readIntDevices("", false, true);
		int sleepTime = 0;
		while ( !saStateIsRead ) {
			sleep(WAIT_FOR_ISREAD); 
			sleepTime += WAIT_FOR_ISREAD;
			if ( sleepTime > MAX_WAIT_FOR_ISREAD ) {
				MsgUtil.errMessage("SwitchTree.readSaState: Timeout reading V:PSA1ST", true, true, false);
				return -1;
				}
		}
		if ( debug ) System.out.println("SwitchTree.readSaState: Waited " + sleepTime + 
												" msec to read V:PSA1ST");
		return saState;
	}
	
	public void setSaState(int saStateSetting) {
		
		saStateIntended = saStateSetting; // as set by the user
		if ( null != saStateSetJob ) stopDaqJob(saStateSetJob, "saStateSetJob");
		
		UserSettingSource from = new UserSettingSource(this);
		AcceleratorDisposition to = new AcceleratorDisposition();
		to.enableSettings(true);
		
		int setProperty = 13; 
		Double saState = new Double(saStateSetting);
		SettingHolder stateSetting = new SettingHolder(saState);
		
		AcceleratorDevice saStateDev;
		int dataSize = 0;
		int offset = 0;
	
		saStateDev = 	new AcceleratorDevice(PSA1ST, setProperty, dataSize, offset, stateSetting);
		AcceleratorDevicesItem saStateItem = new AcceleratorDevicesItem();
		saStateItem.addDevice(saStateDev);

		OnceImmediateEvent event = new OnceImmediateEvent();  // Run once and then stop
		DaqUser daqUser;
	
		if ( ApplicationManager.isInitialized() ) {
			daqUser = (DaqUser )ApplicationManager.getDaqUser();
		}
		else if ( (daqUser = DaqUser.get()) == null ) {
			daqUser = new DaqUser(System.getProperty("user.name"), "dae08"); 
		}
		
		if ( !daqUser.getCurrentServerState().isSettingsAllowed() ) {
				try {
					daqUser.modifySettingsState(new SettingsState(true, Integer.MAX_VALUE), 
							daqUser.getWho().getServicePrivileges());
				} catch (Exception e ) {
					MsgUtil.errMessage( "SwitchTree.setSwitches: Exception thrown while trying to enable server settings" +
										  e.getMessage() );
					}
		}

		DaqJobControl control = new DaqJobControl();
		
		saStateSetJob = new DaqJob(from, to, saStateItem, event, daqUser, control);
		
		if ( debug ) System.out.println("setSaState: setting V:PSA1ST to " + saStateSetting);
	
		try {
				saStateSetJob.start();
				saStateSetJob.waitForSetup();
		} 
		catch (AcnetException ex) {
			MsgUtil.errMessage("AcnetException thrown while starting saStateSetJob\nMessage: " + ex.getMessage());
			return;
		} 
		catch (RemoteException ex) {
			MsgUtil.errMessage("RemoteException thrown while starting saStateSetJob\nMessage: "
										+ ex.getMessage());
			return;
		} /* Wait for the job to complete */
		saStateSetJob.waitForCompletion();
		
		sleep(JOB_STOP_DELAY);
		stopDaqJob(saStateSetJob, "saStateSetJob");
	} /* End setSaState */
	
	/* =================================================
	 *             CALLBACK METHODS
	 * =================================================
	 */

	/* ------------- Reading callback method --------------------- */

	@Override
	public void reading(WhatDaq device, int prop, int what, java.util.Date stamp,
			CollectionContext ctx, double value) {
		
		String deviceName = device.getNameString();
		deviceName = deviceName.trim();
		
		if (what < 0) {
			incrementReadErrorCounter(deviceName);
			
			int errCount = -1;
			if ( deviceName.equals(PSA1ST) )
				errCount = saStateReadErrCount;
			else if ( isSwitch(deviceName) )
				errCount = swTreeReadErr.get(deviceName).intValue();
			
			MsgUtil.errMessage(
					"Error reading " + deviceName
							+ "\nACNET error text: "
							+ gov.velvetro.controls.acnet.AcnetError
							.getText(what) + "\nRead error count = " + errCount,
					true, true, false);
			return;
		}
		if ( 0 != what ) {
			MsgUtil.warningMessage(
					"Error reading " + deviceName
							+ "\nACNET error text: "
							+ gov.velvetro.controls.acnet.AcnetError
							.getText(what), true, true, false);
		}
	
		/* Get reading value and store it */

		int iValue = (int) (value + .5);
		if (deviceName.equals(PSA1ST)) {
			saState = iValue;
			saStateIsRead = true;
			if ( null != swTreeReadDaqJob ) stopDaqJob(swTreeReadDaqJob, "swTreeReadDaqJob");
		} 
		else if ( isSwitch(deviceName) )
		{
			SwitchData swReadOut = new SwitchData(stamp, iValue);
			swTreePos.put( deviceName, swReadOut );
			swTreeIsRead.put(deviceName, new Boolean(true));
			
			if ( null != swTreeReadDaqJob ) stopDaqJob(swTreeReadDaqJob, "swTreeReadDaqJob");
		}
		if ( debug )
			System.out.println("reading: " + deviceName + " = " + iValue);
	} /* End reading */

	/* --------------- SettingComplete callback method ---------------- */

	/**
	 * Upon setting completion this callback method checks for error return of
	 * the setting and reads the device back. If an error has occurred or the
	 * readback does not match, an error message is flashed and the setting
	 * is retried.
	 * 
	 */
	@Override
	public void settingComplete(WhatDaq device, int prop, int what,
			Date stamp, CollectionContext ctx) {
	
		String deviceName = device.getNameString();
		deviceName = deviceName.trim();
		if (what < 0) {
			MsgUtil.errMessage(
					"Error setting " + deviceName
							+ "\n  ACNET error text: "
							+ gov.velvetro.controls.acnet.AcnetError
							.getText(what), true, true, false);
			
			incrementSetErrorCounter(deviceName);
			retrySwitchSetting(deviceName);
			return;
		}
		if ( 0 != what ) {
			MsgUtil.warningMessage(
					"Error setting " + deviceName
							+ "\n  ACNET error text: "
							+ gov.velvetro.controls.acnet.AcnetError
							.getText(what), true, true, false);
		}
	
		if ( first ) {
			first = false; // zero the first time flag	
			sleep(WAIT_FOR_FRONT_END);
		}
	
		if ( deviceName.equals(PSA1ST) ) {
			// Don't verify the setting when releasing the SA1 lock
			if ( saStateIntended == RELEASE_SA1 ) return;

			int readBack = readSaState();
			int sleepTime = 0;
			while ( !saStateIsRead ) {
				sleep(WAIT_FOR_ISREAD); 
				sleepTime += WAIT_FOR_ISREAD;
				if ( sleepTime > MAX_WAIT_FOR_ISREAD ) {
					MsgUtil.errMessage("SwitchTree.settingComplete: Timed out waiting for " + 
																	deviceName, true, true, false);
					break;
				}
			}
			
			if ( debug ) System.out.println("SwitchTree.settingComplete: Waited " + sleepTime + 
					" msec for " + deviceName + " to readout");
			if ( readBack != saStateIntended) {
				MsgUtil.warningMessage(deviceName + " setting incorrect.  Should be " 
						+ saStateIntended + ", actual = " + readBack
						+ ",\nretryCount = " + (saStateRetries+1) + ", setErrCount = " + saStateSetErrCount,
						true, true, true);
				retrySwitchSetting(deviceName);
				return;
			}
			
			saStateRetries = 0;
		}
		else if ( isSwitch(deviceName) ) {
			int shouldBe = swTreeConfig.get(deviceName).intValue();

			/* The setting is complete but the switch tree might not have moved
			 * to its new position, so wait until a reading not older than the
			 * setting arrives, or MAX_WAIT_FOR_ISREAD milliseconds have elapsed.
			 */
			
			readIntDevices(deviceName, false, false);
			
			int sleepTime = 0;
			for ( boolean loopFlag = true; loopFlag; loopFlag = 
						!swTreeIsRead.get(deviceName).booleanValue() || 
						swTreePos.get(deviceName).getSwitchPosition() < 0 
				   	    || swTreePos.get(deviceName).getTimeStamp().getTime() < 
				   	    					stamp.getTime() ) {
				
				sleep(WAIT_FOR_ISREAD); 
				sleepTime += WAIT_FOR_ISREAD;
				if ( sleepTime > MAX_WAIT_FOR_ISREAD ) {
					MsgUtil.errMessage("Timed out waiting for " + deviceName, true, true, false);
					break;
				}
			}
			if ( debug ) System.out.println("Sleep time reading " + deviceName + " = " + sleepTime);
			
			int is = swTreePos.get(deviceName).getSwitchPosition();
			if ( is != shouldBe) {
				int errCount = swTreeSetErr.get(deviceName).intValue();
				int retries = swTreeRetries.get(deviceName).intValue();
				MsgUtil.warningMessage(deviceName + " setting incorrect.  Should be " 
										+ shouldBe + ", actual = " + is
										+ ",\nretryCount = " + (retries+1) + ", setErrCount = " + errCount,
										true, true, true);
				
				retrySwitchSetting(deviceName);
				return;
			}
			
			swTreeRetries.put(deviceName, 0);
		}
		
		if ( debug && what == 0 )
			System.out.println("settingComplete: " + deviceName + " set without error.");
		
	} /* End settingComplete */

	private void retrySwitchSetting(String deviceName) {
		
		incrementRetryCounter(deviceName);
		incrementSetErrorCounter(deviceName);
			
		int retryCount = MAX_RETRIES + 1;
		
		if ( deviceName.equals(PSA1ST) ) retryCount = saStateRetries;
		else if ( isSwitch(deviceName) ) retryCount = swTreeRetries.get(deviceName).intValue();
		
		if ( retryCount > MAX_RETRIES ) {
			MsgUtil.errMessage("Max retries exeeded for " +
								deviceName, true, true, false);
			
		} else {
			if ( deviceName.equals(PSA1ST) ) {
				if ( saStateIntended > 0 ) setSaState( saStateIntended );
				return;
			} else if ( isSwitch(deviceName) )  {
				setSwitches(deviceName);	
				return;
			}
		}
	}

	private void incrementSetErrorCounter(String deviceName) {
		if ( deviceName.equals(PSA1ST) ) {
			saStateSetErrCount += 1;
		} else if ( isSwitch(deviceName) ) {
			int count = swTreeSetErr.get(deviceName).intValue();
			count++;
			swTreeSetErr.put(deviceName, count);
		} else 
			MsgUtil.errMessage(deviceName + " does not have an error counter",
							true, true, false);
	}

	private void incrementReadErrorCounter(String deviceName) {
		if ( deviceName.equals(PSA1ST) ) {
			saStateReadErrCount += 1;
		} else if ( isSwitch(deviceName) ) {
			int count = swTreeReadErr.get(deviceName).intValue();
			count++;
			swTreeReadErr.put(deviceName, count);
		} else
			MsgUtil.errMessage(deviceName + " does not have an error counter",
					true, true, false);
			
	}

	private void incrementRetryCounter(String deviceName) {
		if ( deviceName.equals(PSA1ST) ) {
			saStateRetries += 1;
		} else if ( isSwitch(deviceName) ) {
			int count = swTreeRetries.get(deviceName).intValue();
			count++;
			swTreeRetries.put(deviceName, count);
		} else 
			MsgUtil.errMessage(deviceName + " does not have a retry counter",
					true, true, false);
	}

	private boolean isSwitch(String deviceName) {
		boolean test = false;
		for (int i = 0; i < swNames.length; i++) {
			if ( deviceName.equals(swNames[i]) )  test = true;
		}
		
		return test;
	}
	
	private static void sleep(long msec) { 
		try {  Thread.sleep(msec); } 
		catch (InterruptedException e) {e.printStackTrace(); }
	}
	
	public String getSignal() {
		return signal;
	}

	public void setSignal(String signal) {
		this.signal = signal;
		if ( 'H' == signal.charAt(1) ) configureSwitchTree(HORIZONTAL);
		if ( 'V' == signal.charAt(1) ) configureSwitchTree(VERTICAL);
	}

	/**
	 *<i> 3-D matrix that defines the switch tree setting for the various
	 *	measuring planes and signals. <br>
	 *	First index is HORIZONTAL or VERTICAL, the measuring plane <br>
	 *	Second index is determined by the measuring signal selection. <br>
	 *  The third index is the switch, in the order of SWITCHES. <br>
	 *  A value of 0 means the switch is not used.
	 * </i> <br>
	 */
	private static void swTreeMatrix() {
		
		switchTreeMatrix = new int[2][SIGNALS[HORIZONTAL].length][SWITCHES.length];
	
			/* Horizontal signals... */
			switchTreeMatrix[HORIZONTAL][0][0] = 3;
			switchTreeMatrix[HORIZONTAL][0][1] = 0;
			switchTreeMatrix[HORIZONTAL][0][2] = 3;
			switchTreeMatrix[HORIZONTAL][0][3] = 0;
			switchTreeMatrix[HORIZONTAL][0][4] = 2;
	
			switchTreeMatrix[HORIZONTAL][1][0] = 6;
			switchTreeMatrix[HORIZONTAL][1][1] = 0;
			switchTreeMatrix[HORIZONTAL][1][2] = 3;
			switchTreeMatrix[HORIZONTAL][1][3] = 0;
			switchTreeMatrix[HORIZONTAL][1][4] = 2;
	
			switchTreeMatrix[HORIZONTAL][2][0] = 0;
			switchTreeMatrix[HORIZONTAL][2][1] = 3;
			switchTreeMatrix[HORIZONTAL][2][2] = 0;
			switchTreeMatrix[HORIZONTAL][2][3] = 7;
			switchTreeMatrix[HORIZONTAL][2][4] = 1;
	
			switchTreeMatrix[HORIZONTAL][3][0] = 0;
			switchTreeMatrix[HORIZONTAL][3][1] = 6;
			switchTreeMatrix[HORIZONTAL][3][2] = 0;
			switchTreeMatrix[HORIZONTAL][3][3] = 7;
			switchTreeMatrix[HORIZONTAL][3][4] = 1;
	
			/* Vertical signals... */
			switchTreeMatrix[VERTICAL][0][0] = 4;
			switchTreeMatrix[VERTICAL][0][1] = 0;
			switchTreeMatrix[VERTICAL][0][2] = 3;
			switchTreeMatrix[VERTICAL][0][3] = 0;
			switchTreeMatrix[VERTICAL][0][4] = 2;
	
			switchTreeMatrix[VERTICAL][1][0] = 5;
			switchTreeMatrix[VERTICAL][1][1] = 0;
			switchTreeMatrix[VERTICAL][1][2] = 3;
			switchTreeMatrix[VERTICAL][1][3] = 0;
			switchTreeMatrix[VERTICAL][1][4] = 2;
	
			switchTreeMatrix[VERTICAL][2][0] = 0;
			switchTreeMatrix[VERTICAL][2][1] = 4;
			switchTreeMatrix[VERTICAL][2][2] = 0;
			switchTreeMatrix[VERTICAL][2][3] = 7;
			switchTreeMatrix[VERTICAL][2][4] = 1;
	
			switchTreeMatrix[VERTICAL][3][0] = 0;
			switchTreeMatrix[VERTICAL][3][1] = 5;
			switchTreeMatrix[VERTICAL][3][2] = 0;
			switchTreeMatrix[VERTICAL][3][3] = 7;
			switchTreeMatrix[VERTICAL][3][4] = 1;
	}

	/**
	 * @param   plane HORIZONTAL or VERTICAL
	 * @return Default measuring signal for the given plane
	 */
	public static String getDefaultSignal(int plane) {
		if ( HORIZONTAL == plane  || VERTICAL == plane )
			return DEFAULT_SIGNAL[plane];
		else
			MsgUtil.errMessage("Invalid measurement plane selection");
		return "";
	}

	public int getSaState() {
		return saState;
	}

	/**
	 * @return the saStateIsRead
	 */
	public boolean isSaStateIsRead() {
		return saStateIsRead;
	}

	/**
	 * @param saStateIsRead the saStateIsRead to set
	 */
	public void setSaStateIsRead(boolean saStateIsRead) {
		this.saStateIsRead = saStateIsRead;
	}

	/**
	 * @return the debug
	 */
	public static boolean isDebug() {
		return debug;
	}

	/**
	 * @param debug the debug to set
	 */
	public static void setDebug(boolean debug) {
		SwitchTree.debug = debug;
	}

	private int setupPlane(String signal) {
		if ( 'H' == signal.charAt(1) ) return HORIZONTAL;
		if ( 'V' == signal.charAt(1) ) return VERTICAL;
		return -1;
	}
}
