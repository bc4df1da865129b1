package gov.velvetro.controls.daq.oac.clients.brfoac.ControlsReadings;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.acquire.SettingsState;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventFactory;
import gov.velvetro.controls.daq.events.DefaultDataEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.framework.ApplicationManager;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;

/* 
* This class implements a DAQ job for setting arrays of devices on the control
* system.  These arrays are assigned to an input ControlsDeviceList.
*
* The public method startDaq starts the job and waits for its setup and
* completion.  You should check the value of the Setting Error
* flag in the ControlsDeviceList to determine the success of the attempt
* to set each device.
*
* The public method setLocalDaq sets the daq job to run locally to whatever
* dpe (data provider) the application is running in.
*/
public class DeviceSettings implements SettingCompleteCallback {

    /**
     * Built once in the constructor. startDaq, stopDaq and setLocalDaq all act on this job.
     */
    private DaqJob daqJob;
    private ControlsDeviceList controlsList;

    /*
    * Constructor creates the DAQ job from the list of ControlsDevices
    * and the "i" timing event.
    */
    public DeviceSettings(ControlsDeviceList deviceList) {
	
	// Create the setting item for later use in daq
	AcceleratorDevicesItem deviceHolder;
	DataEvent evt;

	// Settings are always sent on the "i" event. This constructor lets initDaqJob choose the user.
	deviceHolder = createSettingsList(deviceList);
	evt = getDataEvent("i");
	// A null user makes initDaqJob pick one.
	initDaqJob(deviceHolder, evt, null);
    }

  /*
    * Constructor creates the DAQ job from the list of ControlsDevices
    * and the "i" timing event, for the given user.
    */
    public DeviceSettings(ControlsDeviceList deviceList, DaqUser daqUser) {
    DataEvent evt;
    AcceleratorDevicesItem deviceHolder;

	deviceHolder = createSettingsList(deviceList);
	evt = getDataEvent("i");
	initDaqJob(deviceHolder, evt, daqUser);
    }


    /**
    * Creates the AcceleratorDevicesItem holding the new settings for later
    * use in daq.
    */
    private AcceleratorDevicesItem createSettingsList(ControlsDeviceList deviceList) {
	// Starting holder. Every device that is added gets its own holder below, so this value is
	// never sent.
	SettingHolder setting = new SettingHolder(new Double(0.0));
	AcceleratorDevicesItem deviceHolder = new AcceleratorDevicesItem();

	for (Iterator iter = deviceList.iterator(); iter.hasNext();) {
	    Map.Entry mapEntry = (Map.Entry) iter.next();
	    ControlsDevice controlsDevice = (ControlsDevice) mapEntry.getValue();

	    // Only devices with a new setting go into the job. If none have one, the job carries an
	    // empty item.
	    if (controlsDevice.hasNewDeviceSetting()) {
		
		Object objectSetting;
		Class valClass;
		
		// Check to see if this is a double array, a byte array, a double or integer
		objectSetting = controlsDevice.getDeviceSetting();
		valClass = objectSetting.getClass();
		
		// Settings must be double[], byte[], Double or Integer. Any other array fails the byte[]
		// cast, and any other scalar fails the Integer cast. That exception is outside the try and
		// leaves the constructor.
		if (valClass.isArray()) {
		    if (valClass.isAssignableFrom(double[].class)) {
			setting = new SettingHolder((double[]) objectSetting);
		    }
		    else {
			setting = new SettingHolder((byte[]) objectSetting);
		    }
		}
		else {
		    if (valClass.isAssignableFrom(Double.class)) {
			setting = new SettingHolder((Double) objectSetting);
		    }
		    else {
			setting = new SettingHolder((Integer) objectSetting);
		    }
		}
		
		// A failure to attach the setting is only printed. The device is still added to the job.
		try {
		    controlsDevice.getAcceleratorDevice().setting(setting);
		} catch (Exception e) {
		    System.out.println("Error! device.setting for DeviceSettings "+
				       "caught: " + e.getMessage());
		}
		deviceHolder.addDevice(controlsDevice.getAcceleratorDevice());
	    }
	}

      //store a local version of the controls list
      controlsList = deviceList;

	return deviceHolder;
    }

    /**
    * Initialize the DaqJob with the AcceleratorDeviceItem and event.
    */
    private void initDaqJob(AcceleratorDevicesItem deviceItem, DataEvent dataEvent, DaqUser daqUser) {
	UserSettingSource daqSource;
	AcceleratorDisposition daqCallback;

	daqSource = new UserSettingSource(this);
	// This disposition is built without a reference to this object.
	daqCallback = new AcceleratorDisposition();

	// We must enable settings in the daq callback(!)
	daqCallback.enableSettings(true);
	
	// A user given by the caller is used as is. Otherwise the same fallback order as in
	// DeviceReadings applies.
	if (daqUser == null){
	    if (ApplicationManager.isInitialized()) {
		daqUser = (DaqUser) ApplicationManager.getDaqUser();
	    } else if ((daqUser = DaqUser.get()) == null) {
		daqUser = new DaqUser(System.getProperty("user.name"), "dpe05");
	    }
	}

	// Make sure that settings are enabled by this user
	if (!daqUser.getCurrentServerState().isSettingsAllowed()) {
	    try {
		daqUser.modifySettingsState(new SettingsState(true, Integer.MAX_VALUE),
					    daqUser.getWho().getServicePrivileges()
					    );
	    }
	    catch (Exception e) {
		System.out.println("Error! user.modifySettingsState for " +
				   "DeviceSettings caught: " + e.getMessage());
	    }
	}
	
	DaqJobControl dc = new DaqJobControl();
	daqJob = new DaqJob(daqSource, daqCallback, deviceItem,
			    dataEvent, daqUser, dc);
    }
    
    /**
    * startDaq starts the DaqJob and waits for its setup
    * and completion.
    */
    public void startDaq() {
	try {
	    // Blocks through setup and completion, so the per-device setting error flags can be
	    // checked once this returns. Exceptions are printed, not rethrown.
	    daqJob.start();
	    daqJob.waitForSetup();
	    daqJob.waitForCompletion();
	} catch (Exception e) {
	    System.out.println("Error! daqJob.start for DeviceSettings " +
			       "caught: " + e.getMessage());
	}
    }
    
    /**
    * stopDaq stops the DaqJob.
    */
    public void stopDaq() {
	try {
	    daqJob.stop();
	} catch (Exception e) {
	    System.out.println("Error! daqJob.stop for DeviceSettings " +
			       "caught: " + e.getMessage());
	}
    }

    /**
    * setLocalDaq sets the Daq job to run locally
    * to the dpe its run on
    */
    public void setLocalDaq() {
	try {
	    daqJob.setLocalJob();
	} catch (Exception e) {
	    System.out.println("Error! daqJob.setLocalJob for DeviceSettings " +
			       "caught: " + e.getMessage());
	}
    }

    /**
    * Sets up the correct DataEvent from a String.
    */
    public static DataEvent getDataEvent(String dataString) {
	DataEvent evt;

	try {
	    // An unparsable event string falls back to a DefaultDataEvent instead of failing.
	    evt = DataEventFactory.stringToEvent(dataString);
	} catch (Exception e) {
	    System.out.println("Don't understand event! Will use DefaultDataEvent.");

	    evt = new DefaultDataEvent();
	}

	return evt;
    }

    //Searches through the control systems list for the device name and
    //sets the setting flag indicating the job has completed.
    public void settingComplete(WhatDaq whatDaq, int eStatus, int dataSeq, Date when,
				CollectionContext collectionCtx) {

	//make the device name
	String deviceName = makeDeviceName(whatDaq);

	controlsList.getDevice(deviceName).setDeviceSetting(when,dataSeq);
    }

    /**
     * Must build the same key as DeviceReadings, or settingComplete will not find the device.
     * Example: "B:B122DT" with property index 13, start 96 and 3 elements gives "B_B122DT[96:98]".
     */
    private String makeDeviceName(WhatDaq whatDaq) {
	String deviceName = whatDaq.getDeviceName();
	int propertyIndex = whatDaq.getPropertyIndex();
	int start = whatDaq.getArrayElement();
	int numElements = whatDaq.getNumberElements();

	// Substitute the ":" character in the device name
	// depending on the property index.

	switch ( propertyIndex ) {
	case 3:
	    deviceName = deviceName.replace(':','&');
	    break;
	case 4:
	    deviceName = deviceName.replace(':','|');
	    break;
	case 13:
	    deviceName = deviceName.replace(':','_');
	break;
	}

	deviceName = deviceName + "[" + start + ":" + (start+numElements-1) + "]";

	return deviceName;
    }

    /*
    * The main is used for testing this class.
    */
    public static void main(String[] args) {

	// Three values, matching the three elements of "B_B122DT[96:98]".
	final double[] values = new double[3];

	final String testDeviceList[][] = {
	    {"Z_JTEST1", "Byte Test Setting Value"},
	    {"Z_JTEST2", "Word Test Setting Value"},
	    {"B_B122DT[99]", "Another Test"}
	};

	//Settings array device.
	final String testArrayDeviceList[][] = {
	{"B_B122DT[96:98]", "Settings array test"}
	};

	// The code in this main tests setting the devices on the
	// control system and checks whether each setting completed
	// without error.
	   
	System.out.println("Set new data.");

	System.out.println("==================== Random Output ====================");

	int numRetries = 0;
	double newValue = 5.0;
	ControlsDeviceList controlsList = new ControlsDeviceList();

	//Create the controls list
	for (int i = 0; i < testDeviceList.length; i++) {
	    controlsList.putDevice(testDeviceList[i][0],
				   testDeviceList[i][1]);
	}

	// Four rounds, setting every device to 5, 10, 15 and then 20.
	while (numRetries <= 3) {

	    //pick a new set value
	    for (Iterator iter = controlsList.iterator(); iter.hasNext();) {
		Map.Entry mapEntry = (Map.Entry) iter.next();
		ControlsDevice controlsDevice = (ControlsDevice) mapEntry.getValue();
		
		controlsDevice.putDeviceSetting(new Double(newValue));
		System.out.println("Trying to set device " + controlsDevice.getDeviceName() + 
				   " to value " + controlsDevice.getDeviceSetting());
 	    }
		
	    newValue += 5;
	    numRetries += 1;
	    
	    //Create the class and set the devices
	    DeviceSettings newSetting = new DeviceSettings(controlsList);

	    newSetting.startDaq();

	    //wait 5 seconds
	    try { 
		Thread.sleep(5 * 1000);
	    } catch (InterruptedException ie) {}

	    //check whether each setting completed without error.

	    for (Iterator iter = controlsList.iterator(); iter.hasNext();) {
		Map.Entry mapEntry = (Map.Entry) iter.next();
		ControlsDevice controlsDevice = (ControlsDevice) mapEntry.getValue();

		// A setting counts as done only if nothing is pending and the error flag is 0.
		if ( !controlsDevice.hasPendingDeviceSetting() && controlsDevice.getDeviceSetError() == 0) {
		    System.out.println("===> Was able to set device " + controlsDevice.getDeviceName() + 
				       " to value " + controlsDevice.getDeviceSetting());
		}
		else {
		    System.out.println("===> Error setting device " + controlsDevice.getDeviceName());
		}
	    }

	    System.out.println("-------------------------------------------------------------------------------");
	} 

	/*
	Here is a set of similar code, but going through testDeviceList in order.
	*/

	System.out.println("==================== Array Ordered Output ====================");
	numRetries = 0;
	newValue = 5.0;
	
	while (numRetries <= 3) {
	    //pick a new set value
	    for (int i=0; i<testDeviceList.length; i++) {
		ControlsDevice controlsDevice = controlsList.getDevice(testDeviceList[i][0]);
		controlsDevice.putDeviceSetting(new Double(newValue));
		System.out.println("Trying to set device " + controlsDevice.getDeviceName() + 
				   " to value " + controlsDevice.getDeviceSetting());
	    }

	    newValue += 5;
	    numRetries += 1;

	    //Create the class and set the devices
	    DeviceSettings testSetting = new DeviceSettings(controlsList);

	    testSetting.startDaq();

	    //wait 5 seconds
	    try { 
		Thread.sleep(5 * 1000);
	    } catch (InterruptedException ie) {}

	    //check whether each setting completed without error.

	    for (int i=0; i<testDeviceList.length; i++) {
		ControlsDevice controlsDevice = controlsList.getDevice(testDeviceList[i][0]);
		if ( !controlsDevice.hasPendingDeviceSetting() && controlsDevice.getDeviceSetError() == 0) {
		    System.out.println("===> Was able to set device " + controlsDevice.getDeviceName() + 
				       " to value " + controlsDevice.getDeviceSetting());
		}
		else {
		    System.out.println("===> Error setting device " + controlsDevice.getDeviceName());
		}
	    }

	    System.out.println("-------------------------------------------------------------------------------");
	}

	/*
	Below is code to set a settings array device, where all elements
	of the array are set at once from values.
	*/

	System.out.println("==================== Settings Array Output ====================");

	ControlsDeviceList controlsSettingsList = new ControlsDeviceList();

	//Create the controls settings list
	for (int i = 0; i < testArrayDeviceList.length; i++) {
	    controlsSettingsList.putDevice(testArrayDeviceList[i][0],
				   testArrayDeviceList[i][1]);
	}

	numRetries = 0;
	for (int i = 0; i < values.length; i++) {
	    values[i] = 5;
	}

	while (numRetries <= 3) {
	    //pick a new set value
	    for (int i=0; i<testArrayDeviceList.length; i++) {
		ControlsDevice controlsDevice = controlsSettingsList.getDevice(testArrayDeviceList[i][0]);
		// The same array object is given every round. Its contents go from 5,5,5 to 10,15,20, then
		// 15,25,35, then 20,35,50.
		controlsDevice.putDeviceSetting(values);
		System.out.println("Trying to set device " + controlsDevice.getDeviceName() + 
				   " to value " + controlsDevice.getDeviceSetting());
	    }

	    values[0] += 5;
	    values[1] += 10;
	    values[2] += 15;
	    numRetries += 1;

	    //Create the class and set the devices
	    DeviceSettings testSetting = new DeviceSettings(controlsSettingsList);

	    testSetting.startDaq();

	    //wait 5 seconds
	    try { 
		Thread.sleep(5 * 1000);
	    } catch (InterruptedException ie) {}

	    //check whether each setting completed without error.

	    for (int i=0; i<testArrayDeviceList.length; i++) {
		ControlsDevice controlsDevice = controlsSettingsList.getDevice(testArrayDeviceList[i][0]);
		if ( !controlsDevice.hasPendingDeviceSetting() && controlsDevice.getDeviceSetError() == 0) {
		    System.out.println("===> Was able to set device " + controlsDevice.getDeviceName() + 
				       " to value " + controlsDevice.getDeviceSetting());
		}
		else {
		    System.out.println("===> Error setting device " + controlsDevice.getDeviceName());
		}
	    }

	    System.out.println("-------------------------------------------------------------------------------");
	}

	// System.exit ends the JVM even if job threads are still running.
	System.exit(0);
    }
}
