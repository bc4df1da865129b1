/*
 * Runs one data-acquisition job for every device in a ControlsDeviceList on a single data event
 * and writes each delivered value back into the matching ControlsDevice. The constructors first
 * collect the devices' AcceleratorDevice objects and remember the list, then build the job with
 * this object as callback target. Callers then use startDaq, poll the ControlsDevice objects, and
 * finish with stopDaq. All four callbacks, for scalar and array readings and settings, go through
 * putReadings, which rebuilds a name from the acquisition item and stores the value under the
 * job's event.
 */
package gov.velvetro.controls.applications.Booster.waller.utilities.ControlsReadings;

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

public class DeviceReadings implements ReadingCallback, SettingCallback, ReadingArrayCallback, SettingArrayCallback {
    private DaqJob daqJob;
    /**
     * Set by createReadingsList and read by every callback; devices added to the list after
     * construction are not in the job's request list.
     */
    private ControlsDeviceList controlsList;

    public DeviceReadings(ControlsDeviceList controlsList, String deviceEventString) {
	// Argument evaluation runs createReadingsList first, which also stores controlsList for the
	// callbacks.
	initDaqJob(createReadingsList(controlsList), getDataEvent(deviceEventString));
    }

    public DeviceReadings(ControlsDeviceList controlsList, DataEvent deviceEvent) {
	initDaqJob(createReadingsList(controlsList), deviceEvent);
    }

    private AcceleratorDevicesItem createReadingsList(ControlsDeviceList controlsList) {
	AcceleratorDevicesItem readingsList = new AcceleratorDevicesItem();
	for (Iterator it = controlsList.iterator(); it.hasNext();) {
	    Map.Entry deviceMapEntry = (Map.Entry)it.next();
	    ControlsDevice deviceRequest = (ControlsDevice) deviceMapEntry.getValue();
	    readingsList.addDevice(deviceRequest.getAcceleratorDevice());
	}
	this.controlsList = controlsList;
	return readingsList;
    }

    private void initDaqJob(AcceleratorDevicesItem readingsList, DataEvent deviceEvent) {
	AcceleratorSource acceleratorSource = new AcceleratorSource();
	DelegatingCallbackDisposition delegatingDisposition = new DelegatingCallbackDisposition(this);
	DaqUser daqUser;
	// The user comes from the application framework when it is initialized, otherwise from
	// DaqUser.get(), and only as a last resort is built from the system user name.
	if (ApplicationManager.isInitialized()) {
	    daqUser = (DaqUser)ApplicationManager.getDaqUser();
	} else {
	    daqUser = DaqUser.get();
	    if (daqUser == null) {
		daqUser = new DaqUser(System.getProperty("user.name"), "dae.example");
	    }
	}
	DaqJobControl daqJobControl = new DaqJobControl();
	daqJob = new DaqJob(acceleratorSource, delegatingDisposition, readingsList, deviceEvent, daqUser, daqJobControl);
    }

    public void startDaq() {
	try {
	    daqJob.start();
	    // Waits for job setup before returning; any exception is printed and not rethrown, so
	    // callers learn of a failed start only from the console.
	    daqJob.waitForSetup();
	} catch (Exception e) {
	    System.out.println("Error! daqJob.start for DeviceReadings caught: " +e.getMessage());
	}
    }

    public void stopDaq() {
	try {
	    daqJob.stop();
	} catch (Exception e) {
	    System.out.println("Error! daqJob.stop for DeviceReadings caught: " +e.getMessage());
	}
    }

    public void setLocalDaq() {
	try {
	    daqJob.setLocalJob();
	} catch (Exception e) {
	    System.out.println("Error! daqJob.setLocalJob for DeviceSettings caught: " +e.getMessage());
	}
    }

    public static DataEvent getDataEvent(String deviceEventString) {
	DataEvent deviceEvent = null;
	try {
	    // Any exception while parsing falls back to a DefaultDataEvent instead of propagating.
	    deviceEvent = DataEventFactory.stringToEvent(deviceEventString);
	} catch (Exception e) {
	    System.out.println("Don't understand event! Will use DefaultDataEvent.");
	    deviceEvent = new DefaultDataEvent();
	}
	return deviceEvent;
    }

/**
     Reading callback for scalar double readings
*/
    @Override
    public void reading(WhatDaq daqItem, int category, int status, Date timeStamp, 
			CollectionContext context, double value) {
	// The scalar is boxed so it is stored like any other Object value; the status is stored as the
	// device's error code.
	putReadings(daqItem, timeStamp, new Double(value), status);
    }

/**
     Reading callback for vector readings
*/
    @Override
    public void readings(WhatDaq daqItem, int category, int status, Date timeStamp, 
			 CollectionContext context, double[] values) {
	// The array is stored by reference, without copying.
	putReadings(daqItem, timeStamp, values, status);
    }

/**
     Setting callback for scalar double readings
*/
    @Override
    public void setting(WhatDaq daqItem, int category, int status, Date timeStamp, 
			CollectionContext context, double value) {
	putReadings(daqItem, timeStamp, new Double(value), status);
    }

/**
     Setting callback for vector readings
*/
    @Override
    public void settings(WhatDaq daqItem, int category, int status, Date timeStamp, 
			 CollectionContext context, double[] values) {
	putReadings(daqItem, timeStamp, values, status);
    }

    private void putReadings(WhatDaq daqItem, Date timeStamp, Object deviceValue, int deviceError) {
	String deviceName = makeDeviceName(daqItem);
	// Lookup goes through getDevice(String), which re-parses the rebuilt name into a key; if
	// nothing matches, getDevice returns null and the chained call throws NullPointerException
	// inside the callback. Values are stored under daqJob.getEvent(), so pollers need an event
	// with the same string form.
	controlsList.getDevice(deviceName).setDeviceReading(daqJob.getEvent(), timeStamp, deviceValue, deviceError);
    }

    private String makeDeviceName(WhatDaq daqItem) {
	String deviceName = daqItem.getDeviceName();
	int propertyIndex = daqItem.getPropertyIndex();
	int firstIndex = daqItem.getArrayElement();
        // Example: element 4 with 3 elements gives the range [4:6]; a single element 0 gives
        // [0:0].
        int lastIndex = daqItem.getArrayElement() + daqItem.getNumberElements() - 1;
	// For property indices 13, 3 and 4 each ':' in the name becomes '_', '&' or '|'; any other
	// index leaves the name as is.
	switch(propertyIndex) {
	case 13:
	    deviceName = deviceName.replace(':', '_');
	    break;
	case 3:
	    deviceName = deviceName.replace(':', '&');
	    break;
	case 4:
	    deviceName = deviceName.replace(':', '|');
	    break;
	}
        // The range is always written as first:last, even for one element; makeKey drops it when
        // both parsed ends are 0 and keeps one index when they are equal.
        deviceName += "[" + firstIndex + ":" + lastIndex + "]";
	return deviceName;
    }

    /**
       This method is for testing and/or reference only.
     */
    public static void main(String[] args) {
	String daqType = "u";
	String [][] deviceList = {{"B:BNCHRT",     "Bunch length at rotation"},
				  {"B_MIEXTR",     "Main Injector extraction time"},
				  {"Z_JTEST1",       "Byte Test Setting Value"},
                                  {"Z_JTEST2",       "Word Test Setting Value"}};
	ControlsDeviceList deviceObj = new ControlsDeviceList();
	// The same event object is given to the job and to the poll calls below, so their string keys
	// agree.
	DataEvent userData = getDataEvent(daqType);
	for (int i = 0; i < deviceList.length; i++) {
	    deviceObj.putDevice(deviceList[i][0], deviceList[i][1]);
	}
	// The job is built after all devices are added, since only devices present now are requested.
	DeviceReadings daqObj = new DeviceReadings(deviceObj, userData);
	daqObj.startDaq();
	System.out.println("Poll for new data.");
	System.out.println("==================== Random Output ====================");
	// First phase: four polls two seconds apart in the list's insertion order; getDeviceReading
	// clears the unread flag, so each value prints once.
	for (int i = 0; i <= 3 ; i++) {
	    try {
		Thread.sleep(2000L);
	    } catch(InterruptedException e) {}
	    for (Iterator it = deviceObj.iterator(); it.hasNext();) {
		Map.Entry deviceMapEntry = (Map.Entry) it.next();
		ControlsDevice deviceName = (ControlsDevice) deviceMapEntry.getValue();
		if (deviceName.hasNewDeviceReading(userData)) {
		    System.out.println("\tNew value for " + deviceName.getDeviceName() + " " + deviceName.getDeviceReading(userData) + 
				       " " + deviceName.getDeviceUnits());
		}
	    }
	    System.out.println("-------------------------------------------------------------------------------");
	}
	System.out.println("==================== Array Ordered Output ====================");
	// Second phase polls in array order, reaching each device again by its request string.
	for (int i = 0; i <= 3 ; i++) {
	    try {
		Thread.sleep(2000L);
	    } catch(InterruptedException e) {}
	    for (int j = 0; j < deviceList.length; j++) {
		ControlsDevice deviceObjLookup = deviceObj.getDevice(deviceList[j][0]);
		if (deviceObjLookup.hasNewDeviceReading(userData)) {
		    System.out.println("\tNew value for " + deviceObjLookup.getDeviceName() + " " 
				       + deviceObjLookup.getDeviceReading(userData) + " " + deviceObjLookup.getDeviceUnits());
		}
	    }
	    System.out.println("-------------------------------------------------------------------------------");
	}
	daqObj.stopDaq();
	// System.exit ends the JVM regardless of any other threads still running.
	System.exit(0);
    }
}
