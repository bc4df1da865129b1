/*
 * Keeps ControlsDevice objects in insertion order under the key getDeviceKey derives from each
 * device string, so lookups and removals by name pass the name through the same conversion.
 * Putting a device whose key already exists replaces the stored device.
 */
package gov.velvetro.controls.daq.oac.clients.brfoac.ControlsReadings;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class ControlsDeviceList 	{
	private Map<String, ControlsDevice> deviceMap;
	
	public ControlsDeviceList () {
		deviceMap = new LinkedHashMap<String, ControlsDevice>();
	}
	
	public void putDevice(String deviceName) {
		putDevice(deviceName, "");
	}
	
	public void putDevice(String deviceName, String deviceDesc) {
		ControlsDevice controlsDevice  = new ControlsDevice(deviceName, deviceDesc);
		deviceMap.put(controlsDevice.getDeviceKey(), controlsDevice);
	}
	
	public ControlsDevice getDevice(String deviceName) {
		return  deviceMap.get(ControlsDevice.getDeviceKey(deviceName));
	}

	public ControlsDevice getDevice(Object deviceKey) {
		// Takes a key already in stored form, such as one from the iterator's entries; a
		// non-String argument throws ClassCastException, and a String argument goes to the other
		// overload instead.
		return deviceMap.get((String)deviceKey);
	}
	
	public void removeDevice(String deviceName) {
		deviceMap.remove(ControlsDevice.getDeviceKey(deviceName));
	}
	
	public void clearDeviceList() {
		deviceMap.clear();
	}
	
	public int getEntries() {
		return deviceMap.size();
	}
		
	// Iterates over the device key => device entries in insertion order
	public Iterator<Map.Entry<String, ControlsDevice>> iterator() {
		return deviceMap.entrySet().iterator();
	}

}
