/*
 * Wraps one named accelerator device with its looked-up metadata and caches the values that data
 * acquisition delivers for it. The constructor resolves the device, its indices, name, description
 * and units once. Readings arrive through the package-private setDeviceReading and are kept per
 * data event, keyed by the event's string form, with an unread flag that getDeviceReading clears.
 * A separate single setting slot holds a copied value from putDeviceSetting and a pending flag
 * that putDeviceSetting and setDeviceSetting toggle. The static getDeviceKey turns a device
 * request string into the normalized key that ControlsDeviceList stores devices under.
 */
package gov.velvetro.controls.applications.Booster.waller.utilities.ControlsReadings;

import gov.velvetro.controls.daq.db.DeviceDescriptionNameIndex;
import gov.velvetro.controls.daq.db.DeviceNameUnits;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.DeviceRequest;
import gov.velvetro.controls.daq.items.Setting;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ControlsDevice {
    private AcceleratorDevice device;
    private int deviceIndex;
    private int propertyIndex;
    private String controlsDeviceName;
    private String deviceName;
    private String deviceDescription;
    private String deviceUnits;
    private String deviceAppSpecificDesc;
    /**
     * One reading slot per data event, keyed by DataEvent.toString(), so the same device read on
     * two events keeps two independent values.
     */
    private Map<String, ControlsReading> deviceReadings;
    /**
     * Single setting slot; unsetDeviceValue starts true, so hasPendingDeviceSetting is false until
     * putDeviceSetting is called.
     */
    private ControlsSetting deviceSettings;

    public ControlsDevice(String name) {
	controlsDevice(name, "");
    }

    public ControlsDevice (String name, String appSpecificDesc) {
	controlsDevice(name, appSpecificDesc);
    }

    private void controlsDevice(String name, String deviceAppSpecificDesc) {
	// The key is derived from the request string itself, so it equals what
	// ControlsDeviceList.getDevice computes from the same string.
	controlsDeviceName = getDeviceKey(name);
	try {
	    // The form that takes a Setting is tried first; on any exception the single-argument form
	    // is used instead.
	    device = new AcceleratorDevice(name, (Setting)null);
	} catch (Exception e) {
	    device = new AcceleratorDevice(name);
	}
	deviceIndex = device.getDeviceIndex();
	propertyIndex = device.getPropertyIndex();
	DeviceDescriptionNameIndex index = new DeviceDescriptionNameIndex(deviceIndex);
	deviceName = index.getDeviceName();
	deviceDescription = index.getDeviceDescription();
	DeviceNameUnits deviceUnitsObj = new DeviceNameUnits();
	// Units are looked up by device name and property index, so the two lookups above must run
	// first.
	deviceUnits = deviceUnitsObj.getUnits(deviceName, propertyIndex);
	this.deviceAppSpecificDesc = deviceAppSpecificDesc;
	deviceReadings = new HashMap<String, ControlsReading>();
	deviceSettings = new ControlsSetting();
    }

    public AcceleratorDevice getAcceleratorDevice() {
	return device;
    }

    public String getDeviceKey() {
	return controlsDeviceName;
    }

    public static String getDeviceKey(String name) {
	DeviceRequest tempDevice = new DeviceRequest(name);
	return makeKey(tempDevice.getDeviceName(), tempDevice.getProperty(), tempDevice.getFirstArrayIndex(), 
		       tempDevice.getLastArrayIndex());
    }

    /**
     * Example: name N, property 12, indices 2 and 5 give "N.12.2:5"; indices 3 and 3 give
     * "N.12.3"; indices 0 and 0 give just "N.12", so element zero adds no suffix.
     */
    private static String makeKey(String name, int property, int firstIndex, int lastIndex) {
	String key = name + "." + property;
	if (firstIndex != lastIndex) {
	    key += "." + firstIndex + ":" + lastIndex;
	} else if (firstIndex > 0) {
	    key += "." + firstIndex;
	}
	return key;
    }

    public String getDeviceName() {
	return deviceName;
    }

    public String getDeviceDescription() {
	return deviceDescription;
    }

    public String getDeviceUnits() {
	return deviceUnits;
    }

    public String getDeviceAppSpecificDesc() {
	return deviceAppSpecificDesc;
    }

    /**
     * Returns null when no reading has arrived yet for this event.
     */
    public Date getDeviceTimeStamp(DataEvent event) {
	String eventKey = event.toString();
	if (deviceReadings.containsKey(eventKey)) {
	    return deviceReadings.get(eventKey).timeStamp;
	} else {
	    return null;
	}
    }

    /**
     * True only between a setDeviceReading and the next getDeviceReading for the same event; false
     * for an event never seen.
     */
    public boolean hasNewDeviceReading(DataEvent event) {
	String eventKey = event.toString();
	if (deviceReadings.containsKey(eventKey)) {
	    return deviceReadings.get(eventKey).unreadDeviceValue;
	} else {
	    return false;
	}
    }

    /**
     * Returns 0 both for an unknown event and for a stored error of 0, so this value alone cannot
     * tell them apart.
     */
    public int getDeviceReadError(DataEvent event) {
	String eventKey = event.toString();
	if (deviceReadings.containsKey(eventKey)) {
	    return deviceReadings.get(eventKey).deviceError;
	} else {
	    return 0;
	}
    }

    public Object getDeviceReading(DataEvent event) {
	String eventKey = event.toString();
	if (deviceReadings.containsKey(eventKey)) {
	    ControlsReading deviceReading = deviceReadings.get(eventKey);
	    // Reading marks the value consumed, so a poll loop that checks hasNewDeviceReading sees
	    // each delivered value once.
	    deviceReading.unreadDeviceValue = false;
	    return deviceReading.deviceValue;
	} else {
	    return null;
	}
    }

    /**
     * Called from the acquisition callbacks; creates the slot on the first reading for an event,
     * overwrites it on later ones, and always sets the unread flag.
     */
    void setDeviceReading(DataEvent event, Date timeStamp, Object deviceValue, int deviceError) {
	String eventKey = event.toString();
	ControlsReading deviceReading;
	if (deviceReadings.containsKey(eventKey)) {
	    deviceReading = deviceReadings.get(eventKey);
	} else {
	    deviceReading = new ControlsReading();
	    deviceReadings.put(eventKey, deviceReading);
	}
	deviceReading.timeStamp = timeStamp;
	deviceReading.deviceValue = deviceValue;
	deviceReading.deviceError = deviceError;
	deviceReading.unreadDeviceValue = true;
    }

    boolean hasNewDeviceSetting() {
	return !deviceSettings.unsetDeviceValue;
    }

    public boolean hasPendingDeviceSetting() {
	return !deviceSettings.unsetDeviceValue;
    }

    public int getDeviceSetError() {
	return deviceSettings.deviceError;
    }

    public Object getDeviceSetting() {
	return deviceSettings.deviceValue;
    }

    /**
     * Records the outcome of a setting and sets unsetDeviceValue back to true, so
     * hasPendingDeviceSetting turns false again.
     */
    void setDeviceSetting(Date timeStamp, int deviceError) {
	deviceSettings.timeStamp = timeStamp;
	deviceSettings.deviceError = deviceError;
	deviceSettings.unsetDeviceValue = true;
    }

    /**
     * Stores a private copy: arrays are copied element by element and boxed numbers are rebuilt
     * from their string form, so later changes to the caller's array don't reach the stored
     * setting. A null value throws NullPointerException at getClass.
     */
    public void putDeviceSetting(Object deviceValue) {
	Class valueType = deviceValue.getClass();
	if (valueType.isArray()) {
	    if (valueType.isAssignableFrom(double[].class)) {
		deviceSettings.deviceValue = new double[((double[])deviceValue).length];
		System.arraycopy(deviceValue, 0, deviceSettings.deviceValue, 0, ((double[])deviceValue).length);
	    } else {
		// Any array that is not double[] is cast to byte[]; other element types throw
		// ClassCastException here.
		deviceSettings.deviceValue = new byte[((byte[])deviceValue).length];
		System.arraycopy(deviceValue, 0, deviceSettings.deviceValue, 0, ((byte[])deviceValue).length);
	    }
	} else if (valueType.isAssignableFrom(Double.class)) {
	    deviceSettings.deviceValue = new Double(((Double)deviceValue).toString());
	} else {
	    // Any non-array value that is not a Double is cast to Integer.
	    deviceSettings.deviceValue = new Integer(((Integer)deviceValue).toString());
	}
	// Clears the previous error and marks the setting pending.
	deviceSettings.deviceError = 0;
	deviceSettings.unsetDeviceValue = false;
    }

    /**
     * Fields are private, but the outer class reads and writes them directly, as Java allows for
     * nested classes.
     */
    public class ControlsReading {
	private boolean unreadDeviceValue = false;
	private Date timeStamp;
	private Object deviceValue;
	private int deviceError;
    }

    public class ControlsSetting {
	private boolean unsetDeviceValue = true;
	private Date timeStamp;
	private Object deviceValue;
	private int deviceError;
    }

    /**
     * Builds a list from sample device names and prints each device's metadata twice: first in the
     * list's insertion order, then by looking each name up again through its normalized key.
     */
    public static void main(String[] args) {
	String [][] deviceList = {{"B:VFRQTV[0]",    "Location One"},
				  {"B:BIA1TV[0]",    "Location Two"},
				  {"B:PARATV[0]",    "Location Three"}, 
				  {"B:COGTPL",       "Location Four"}, 
				  {"B:VIMIN",        ""},
				  {"Z_JTEST1",   "Byte Test Setting Value"},
				  {"Z_JTEST2",   "Word Test Setting Value"}};

	ControlsDeviceList deviceObj = new ControlsDeviceList();
	for (int i = 0; i < deviceList.length; i++) {
	    deviceObj.putDevice(deviceList[i][0], deviceList[i][1]);
	}
	for (Iterator it = deviceObj.iterator(); it.hasNext();) {
	    Map.Entry deviceMapEntry = (Map.Entry) it.next();
	    ControlsDevice deviceName = (ControlsDevice) deviceMapEntry.getValue();
	    System.out.println(deviceName.getDeviceName() + "\t" + deviceName.getDeviceDescription() + "\t" + 
			       deviceName.getDeviceUnits() + "\t" + deviceName.getDeviceAppSpecificDesc());
	}
	System.out.println("=========================================================================================");
	for (int i = 0; i < deviceList.length; i++) {
	    ControlsDevice deviceObjLookup = deviceObj.getDevice(deviceList[i][0]);
	    System.out.println(deviceObjLookup.getDeviceName() + "\t" + deviceObjLookup.getDeviceDescription() + "\t" + 
			       deviceObjLookup.getDeviceUnits() + "\t" + deviceObjLookup.getDeviceAppSpecificDesc());
	}
    }
}
