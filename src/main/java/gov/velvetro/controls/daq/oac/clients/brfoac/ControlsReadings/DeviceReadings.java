package gov.velvetro.controls.daq.oac.clients.brfoac.ControlsReadings;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingArrayCallback;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventFactory;
import gov.velvetro.controls.daq.events.DefaultDataEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.framework.ApplicationManager;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;

/* 
* This class implements a DAQ job for reading arrays of devices from
* the control system. These arrays are assigned to an input ControlsDeviceList.
*
* The public method startDaq is used to start the daq job and wait for its
* setup, stopDaq to stop it.
*
* The public method setLocalDaq sets the daq job to run locally to whatever
* dpe (data provider) the application is running in.
*/
public class DeviceReadings implements ReadingCallback,
                                       SettingCallback,
                                       ReadingArrayCallback,
                                       SettingArrayCallback {

    /**
     * The job is built once in the constructor, so start, stop and setLocalDaq all act on the same
     * job.
     */
    private DaqJob daqJob;
    /**
     * Set by createReadingsList before the job exists, so callbacks always find it set. Callbacks
     * look up entries here by the key makeDeviceName builds.
     */
    private ControlsDeviceList controlsList;
    
    /*
    * Constructor creates the DAQ job from the list of ControlsDevices
    * and the timing event.
    */
    public DeviceReadings(ControlsDeviceList deviceList, String eventValue) {
	// createReadingsList also stores deviceList in controlsList, so it must run before initDaqJob
	// creates the job that fires callbacks.
	AcceleratorDevicesItem deviceHolder = createReadingsList(deviceList);
	DataEvent evt = getDataEvent(eventValue);
	initDaqJob(deviceHolder,evt);
    }

    /*
    * Constructor creates the DAQ job from the list of ControlsDevices
    * and the timing event.
    */
    public DeviceReadings(ControlsDeviceList deviceList, DataEvent evt) {
	AcceleratorDevicesItem deviceHolder = createReadingsList(deviceList);
	initDaqJob(deviceHolder, evt);
    }

    /**
    * Creates a AcceleratorDevicesItem for later use in daq.
    */
    private AcceleratorDevicesItem createReadingsList(ControlsDeviceList deviceList) {     
	AcceleratorDevicesItem deviceHolder = new AcceleratorDevicesItem();

	// Put the device information into the AcceleratorDeviceItem.
	for (Iterator iter = deviceList.iterator(); iter.hasNext();) {
	    // Entries must be Map.Entry objects with ControlsDevice values, or these casts throw
	    // ClassCastException.
	    Map.Entry mapEntry = (Map.Entry) iter.next();
	    ControlsDevice controlsDevice = (ControlsDevice) mapEntry.getValue();
	    
	    deviceHolder.addDevice(controlsDevice.getAcceleratorDevice());
	}

      //store a local version of the controls list
	controlsList = deviceList;
	
	return deviceHolder;
    }

    /**
    * Initialize the DaqJob with the AcceleratorDeviceItem and event.
    */
    private void initDaqJob(AcceleratorDevicesItem deviceItem, DataEvent dataEvent) {
	AcceleratorSource daqSource;
	DelegatingCallbackDisposition daqCallback;
	DaqUser daqUser;

	daqSource = new AcceleratorSource();
	// Passing this routes the job's reading, readings, setting and settings callbacks to this
	// object.
	daqCallback = new DelegatingCallbackDisposition(this);  

	// The user comes from the first source that has one: the initialized ApplicationManager, then
	// DaqUser.get(), then a new DaqUser built from the "user.name" system property.
	if (ApplicationManager.isInitialized()) {
	    daqUser = (DaqUser) ApplicationManager.getDaqUser();
	} else if ((daqUser = DaqUser.get ()) == null) {
	    daqUser = new DaqUser(System.getProperty("user.name"), "dpe05");
	}

	DaqJobControl dc = new DaqJobControl();
	daqJob = new DaqJob(daqSource, daqCallback, deviceItem,
			    dataEvent, daqUser, dc);
    }

    /**
    * startDaq starts the DaqJob and waits for its setup.
    */
    public void startDaq() {
	try {
	    // Any exception from start or setup is printed and swallowed, so the caller cannot tell
	    // whether the job is running.
	    daqJob.start();
	    daqJob.waitForSetup();
	} catch (Exception e) {
	    System.out.println("Error! daqJob.start for DeviceReadings " +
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
	    System.out.println("Error! daqJob.stop for DeviceReadings " +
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
	    // A string the factory cannot parse does not fail the constructor; the job falls back to a
	    // DefaultDataEvent.
	    evt = DataEventFactory.stringToEvent(dataString);
	} catch (Exception e) {
	    System.out.println("Don't understand event! Will use DefaultDataEvent.");

	    evt = new DefaultDataEvent();
	}
	
	return evt;
    }

    /**
    * Callbacks for the readings and settings. Each value, single or array,
    * is stored in the ControlsDeviceList with a call to putReadings.
    */
    public void reading(WhatDaq whatDaq, int eStatus, int dataSeq, Date when,
			CollectionContext collectionCtx, double datum) {
	
	// Stuff the reading into the list
	putReadings(whatDaq, when, new Double(datum), dataSeq);
    }
    
    public void readings(WhatDaq whatDaq, int eStatus, int dataSeq, Date when,
			 CollectionContext collectionCtx, double data[]) {
	
	// The array is passed as an Object, so it reaches setDeviceReading the same way a boxed scalar
	// does.
	putReadings(whatDaq, when, data, dataSeq);
    }
    
    /**
     * Setting callbacks are stored through the same path as readings.
     */
    public void setting(WhatDaq whatDaq, int eStatus, int seqNo, Date ts,
			CollectionContext cc, double data ) {
	
	putReadings(whatDaq, ts, new Double(data), seqNo);
    }
    
    public void settings(WhatDaq whatDaq, int eStatus, int seqNo, Date ts,
			 CollectionContext cc, double data[] ) {
	
	putReadings(whatDaq, ts, data, seqNo);
    }
    
    /**
     * The list must hold a device under exactly the key makeDeviceName returns. Otherwise
     * getDevice gives no device and the call fails inside the callback.
     */
    private void putReadings(WhatDaq whatDaq, Date when,
                             Object reading, int eStatus) {

	//make the device name
	String deviceName = makeDeviceName(whatDaq);
	
	
	//store the reading in the controlsList
	controlsList.getDevice(deviceName).setDeviceReading(daqJob.getEvent(),
									       when,
									       reading,
									       eStatus);
    }
    
    /**
    * Generates a consistent device name based on daq information.
    */
    private String makeDeviceName(WhatDaq whatDaq) {
	// Builds the key under which the device sits in the list. Example: "B:BNCHRT" with property
	// index 4, start 0 and 1 element gives "B|BNCHRT[0:0]".
	String deviceName = whatDaq.getDeviceName();
	int propertyIndex = whatDaq.getPropertyIndex();
	int start = whatDaq.getArrayElement();
	int numElements = whatDaq.getNumberElements();
	
	// Substitute the ":" character in the device name
	// depending on the property index.
	
	switch ( propertyIndex ) {
	// Only property indexes 3, 4 and 13 change ':'. Any other index keeps the name as it is.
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
	
	// The end index is inclusive: start 96 with 3 elements gives "[96:98]". With 0 elements the
	// end is one less than the start.
	deviceName = deviceName + "[" + start + ":" + (start+numElements-1) + "]";
	
	return deviceName;
    }
    
    
    /*
    * The main is used for testing this class.
    */
    public static void main(String[] args) {

	final String eventStr = "u";

	final String deviceList[][] = {
	    {"B:BNCHRT", "Bunch length at rotation"},
	    {"B_MIEXTR", "Main Injector extraction time"},
	    {"Z_JTEST1", "Byte Test Setting Value"},
	    {"Z_JTEST2", "Word Test Setting Value"}

	};

	// create a list of ControlsDevices assigned to the arrays above
	ControlsDeviceList controlsList = new ControlsDeviceList();

	// Get the event data from the String provided
	DataEvent dataEvent = DeviceReadings.getDataEvent(eventStr);

	// Each device is keyed by its name string, which the callbacks must later rebuild through
	// makeDeviceName.
	for (int i = 0; i < deviceList.length; i++) {
	    controlsList.putDevice(deviceList[i][0],
				   deviceList[i][1]);
	}

	//Create the class.
	DeviceReadings newReading = new DeviceReadings(controlsList,
						       dataEvent);

	//Start the DaqJob
	newReading.startDaq();

	System.out.println("Poll for new data.");

	/*
	In this test, new data is found by looping through the controls list, looking
	for new data.
	*/


	//Poll the controlslist for new data. The while loop is here because data is
	// returned by the DaqJob asynchronously.
	int numRetries = 0;

	System.out.println("==================== Random Output ====================");
	
	// Runs four rounds (0 to 3), two seconds apart, because readings arrive asynchronously.
	while (numRetries <= 3) {
	    //wait 2 seconds for next round of data.
	    try { 
		Thread.sleep(2 * 1000);
	    } catch (InterruptedException ie) {}

	    //have there readings returned.
		
	    for (Iterator iter = controlsList.iterator(); iter.hasNext();) {
		Map.Entry mapEntry = (Map.Entry) iter.next();
		ControlsDevice controlsDevice = (ControlsDevice) mapEntry.getValue();
		if (controlsDevice.hasNewDeviceReading(dataEvent)) {
		    System.out.println("\tNew value for "+controlsDevice.getDeviceName() + " "+
				       controlsDevice.getDeviceReading(dataEvent) + " " +
				       controlsDevice.getDeviceUnits());
		}
	    }

	    numRetries += 1;
	    System.out.println("-------------------------------------------------------------------------------");
	}

	System.out.println("==================== Array Ordered Output ====================");
	//You can also search for a particular device to see if it returned data
	numRetries = 0;
	
	// Same four polling rounds, looking each device up by name instead of iterating.
	while (numRetries <= 3) {
	    //wait 2 seconds for next round of data.
	    try { 
		Thread.sleep(2 * 1000);
	    } catch (InterruptedException ie) {}

	    //have there readings returned.
	    for (int i=0; i<deviceList.length; i++) {
		
		ControlsDevice controlsDevice = controlsList.getDevice(deviceList[i][0]);
		if (controlsDevice.hasNewDeviceReading(dataEvent)) {
		    System.out.println("\tNew value for "+controlsDevice.getDeviceName() + " "+
				       controlsDevice.getDeviceReading(dataEvent) + " " +
				       controlsDevice.getDeviceUnits());
		}
	    }

	    numRetries += 1;
	    System.out.println("-------------------------------------------------------------------------------");
	}

	newReading.stopDaq();

	// System.exit ends the JVM even if job threads are still running.
	System.exit(0);
    }
}
