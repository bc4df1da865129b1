/*
 * Wraps one accelerator device, resolved from a device string, together with its database name,
 * description and units, a lookup key, the latest reading per data event and one setting.
 * setDeviceReading stores a reading under the data event's string form and flags it unread until
 * getDeviceReading returns it. putDeviceSetting copies a value and marks it pending, and
 * setDeviceSetting records the error and clears the pending state. ControlsDeviceList stores
 * devices under the key built by getDeviceKey.
 */
package gov.velvetro.controls.daq.oac.clients.brfoac.ControlsReadings;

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
	private int deviceIndex, propertyIndex;
	private String controlsDeviceName, deviceName, deviceDescription, deviceUnits;
	private String deviceAppSpecificDesc;
	private Map<String, ControlsReading> deviceReadings;
	private ControlsSetting deviceSettings;
	
	public ControlsDevice(String deviceName) {
		controlsDevice(deviceName, "");
	}
	
	public ControlsDevice(String deviceName, String appSpecificDesc) {
		controlsDevice(deviceName, appSpecificDesc);
	}

	/**
	 * Method used by all constructors to
	 * 	provide device interface
     *  setup device readings table 
	 *  
	 * @param deviceName
	 * @param appSpecificDesc
	 */
	private void controlsDevice(String deviceName, String appSpecificDesc) {
		// The key comes from the parsed request fields, so ControlsDeviceList can find this device
		// again by passing a name through the same getDeviceKey.
		controlsDeviceName = getDeviceKey(deviceName);
		// if the device can't be created with a null setting, fall back to the plain constructor
		try {
			device = new AcceleratorDevice(deviceName, (Setting)null);
		} catch (Exception e) {
			device = new AcceleratorDevice(deviceName);
		}
		deviceIndex = device.getDeviceIndex();
		propertyIndex = device.getPropertyIndex();
		// Name and description come from the database lookup by device index, so getDeviceName can
		// differ from the string given to the constructor.
		DeviceDescriptionNameIndex descNameIndex = new DeviceDescriptionNameIndex(deviceIndex);
		this.deviceName = descNameIndex.getDeviceName();
		this.deviceDescription = descNameIndex.getDeviceDescription();
		this.deviceUnits = DeviceNameUnits.getUnits(this.deviceName, propertyIndex);
		this.deviceAppSpecificDesc = appSpecificDesc;
		// Setup device reading table 
		deviceReadings = new HashMap<String,ControlsReading>();
		// Setup device setting 
		deviceSettings = new ControlsSetting();
	}
	
	public AcceleratorDevice getAcceleratorDevice() {
		return device;
	}
		
	public String getDeviceKey() {
		return controlsDeviceName;
	}
	
	public static String getDeviceKey(String deviceKey) {
		DeviceRequest deviceRequest = new DeviceRequest(deviceKey);
		return makeKey(deviceRequest.getDeviceName(),
				    	deviceRequest.getProperty(),
				    	deviceRequest.getFirstArrayIndex(),
				    	deviceRequest.getLastArrayIndex());
	}
	/**
	 * Example: makeKey("DEV", 12, 0, 3) gives "DEV.12.0:3"; with both indexes 2 it gives
	 * "DEV.12.2"; with both 0 it gives "DEV.12", so a single zero index adds nothing.
	 */
	private static String makeKey(String devName, int devProp, int firstIndex, int lastIndex) {
		String key = devName + "." + devProp;
		
		if (firstIndex != lastIndex)
			key += "." + firstIndex + ":" + lastIndex;
		else if (firstIndex > 0)
			key += "." + firstIndex;
		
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

	public Date getDeviceTimeStamp(DataEvent dataEvent) {
		// Readings are keyed by the event's toString, so two events with the same string form
		// share one reading slot.
		String propKey = dataEvent.toString();
		if (deviceReadings.containsKey(propKey)) {
			return deviceReadings.get(propKey).timeStamp;
		} else {
			return null;
		}
	}

	public boolean hasNewDeviceReading(DataEvent dataEvent) {
		String propKey = dataEvent.toString();
		
		if (deviceReadings.containsKey(propKey)) {
			// Returns false both when no reading has arrived and when the stored one was already
			// fetched by getDeviceReading.
			return deviceReadings.get(propKey).unreadDeviceValue;
		}
		else
			return false;
	}
	public int getDeviceReadError(DataEvent dataEvent) {
		String propKey = dataEvent.toString();
		
		if (deviceReadings.containsKey(propKey)) {
			return deviceReadings.get(propKey).deviceError;
		}
		else
			return 0;
	}

	/**
	 * Returns the reading stored for the data event and marks it as read.
	 * 
	 * @param dataEvent
	 * @return the reading, or null if there is none
	 */
	public Object getDeviceReading(DataEvent dataEvent) {
		// Only this getter clears the unread flag; getDeviceTimeStamp and getDeviceReadError leave
		// it as it is.
		String propKey = dataEvent.toString();
		
		if (deviceReadings.containsKey(propKey)) {
			// This point reading has been read
			deviceReadings.get(propKey).unreadDeviceValue = false;
			return deviceReadings.get(propKey).deviceValue;
		}
		else
			return null;
	}
	
	/**
	 * Reuses the existing slot for the event when present, overwriting timestamp, value and error,
	 * and sets unread so hasNewDeviceReading reports it until it is fetched.
	 */
	void setDeviceReading(DataEvent dataEvent, Date timeStamp, Object oldValue, int error) {
		ControlsReading controlsReading;
		String propKey = dataEvent.toString();
		
		if (deviceReadings.containsKey(propKey)) {
			controlsReading = deviceReadings.get(propKey);
		} else {
			controlsReading = this.new ControlsReading();
			deviceReadings.put(propKey, controlsReading);
		}
		controlsReading.timeStamp = timeStamp;
		controlsReading.deviceValue = oldValue;
		controlsReading.deviceError = error;
		controlsReading.unreadDeviceValue = true;
	}
	
	/**
	 * A setting counts as new, and pending, once putDeviceSetting has stored it, until
	 * setDeviceSetting completes it.
	 */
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
	 * Records the set result and marks the stored value done; the value itself is kept.
	 */
	void setDeviceSetting(Date deviceSetTimeStamp, int error) {
		deviceSettings.deviceError = error;
		deviceSettings.unsetDeviceValue = true;
	}
	public void putDeviceSetting(Object valueKey) {
		// Handles double[] and byte[] arrays and Double or Integer scalars; any other type reaches
		// a cast that throws ClassCastException, and a null value throws NullPointerException at
		// getClass.
		Class valueClass = valueKey.getClass();
		if (valueClass.isArray()) {
			if (valueClass.isAssignableFrom(double[].class)) {
				// The array is copied, so later changes to the caller's array do not alter the
				// staged setting.
				deviceSettings.deviceValue = new double[((double[])valueKey).length];
				System.arraycopy(valueKey, 0, deviceSettings.deviceValue, 0,((double[])valueKey).length);
			}else {
				deviceSettings.deviceValue = new byte[((byte[])valueKey).length];
				System.arraycopy(valueKey, 0, deviceSettings.deviceValue,0, ((byte[])valueKey).length);
			}
		} else {
			if (valueClass.isAssignableFrom(Double.class)) {
				deviceSettings.deviceValue = new Double(((Double)valueKey).toString());
			} else {
				deviceSettings.deviceValue = new Integer(((Integer)valueKey).toString());
			}
		}
		// Staging clears any error from an earlier set and marks the setting pending until
		// setDeviceSetting is called.
		deviceSettings.deviceError = 0;
		deviceSettings.unsetDeviceValue = false;
	}
	
	public static void main(String args[]){		
		// Each row pairs a device string with an application-specific description; one row has an
		// empty description.
		String siToTest[][] = {{"B:VFRQTV[0]", "Location One"}, {"B:BIA1TV[0]", "Location Two"}, {"B:PARATV[0]", "Location Three"}, {"B:COGTPL", "Location Four"}, {"B:VIMIN", ""}, {"Z_JTEST1","Byte Test Setting Value"}, {"Z_JTEST2","Word Test Setting Value"}};
		ControlsDeviceList deviceMap = new ControlsDeviceList();

		for (int buildMap=0; buildMap < siToTest.length; ++buildMap) {
			String aDeviceName = siToTest[buildMap][0];
			String aAppSpecificDesc = siToTest[buildMap][1];	
			deviceMap.putDevice(aDeviceName, aAppSpecificDesc);
		}
		// First pass prints devices in the order they were added; a key added twice keeps its
		// first position but holds the last device put under it.
		Iterator it = deviceMap.iterator();
		while (it.hasNext()) {
			Map.Entry<String, ControlsDevice> entry = (Map.Entry)it.next();
			ControlsDevice controlsDevice = entry.getValue(); 
			System.out.println(controlsDevice.getDeviceName()+'\t'+controlsDevice.getDeviceDescription()+'\t'+controlsDevice.getDeviceUnits()+'\t'+controlsDevice.getDeviceAppSpecificDesc());  			
		}
		System.out.println("=========================================================================================");
		for (int printMap=0; printMap < siToTest.length; ++printMap) {
			// Second pass looks each device up by its original string, which getDevice turns into
			// the same key putDevice stored.
			ControlsDevice controlsDevice = deviceMap.getDevice(siToTest[printMap][0]);
			System.out.println(controlsDevice.getDeviceName()+'\t'+controlsDevice.getDeviceDescription()+'\t'+controlsDevice.getDeviceUnits()+'\t'+controlsDevice.getDeviceAppSpecificDesc()); 
		}
	}
	

	/**
	 * Non-static inner class, so instances are created through an enclosing ControlsDevice, as
	 * setDeviceReading does with this.new.
	 */
	public class ControlsReading {
		private boolean unreadDeviceValue = false;
		private Date timeStamp;
		private Object deviceValue;
		private int deviceError;
	}

	public class ControlsSetting {
		/**
		 * Starts true, so a new device reports no pending setting until putDeviceSetting is
		 * called.
		 */
		private boolean unsetDeviceValue = true;
		private Object deviceValue;
		private int deviceError;
	}

}
