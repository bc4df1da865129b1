/*
 * Holds ControlsDevice objects in insertion order, keyed by the normalized string from
 * ControlsDevice.getDeviceKey, so any request string for the same device reaches the same entry.
 */
package gov.velvetro.controls.applications.Booster.waller.utilities.ControlsReadings;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class ControlsDeviceList {
    private Map<String, ControlsDevice> deviceMap = new LinkedHashMap<String, ControlsDevice>();

    public void putDevice(String name) {
	putDevice(name,"");
    }

    public void putDevice(String name, String appSpecificDesc) {
	ControlsDevice device = new ControlsDevice(name, appSpecificDesc);
	// A device with an existing key replaces the old one but keeps its position in iteration
	// order.
	deviceMap.put(device.getDeviceKey(), device);
    }

    public ControlsDevice getDevice(String name) {
	return deviceMap.get(ControlsDevice.getDeviceKey(name));
    }

    /**
     * Takes an already-normalized key; a String argument selects the overload above instead.
     */
    public ControlsDevice getDevice(Object key) {
	return deviceMap.get(key);
    }

    public void removeDevice(String name) {
	deviceMap.remove(ControlsDevice.getDeviceKey(name));
    }

    public void clearDeviceList() {
	deviceMap.clear();
    }

    public int getEntries() {
	return deviceMap.size();
    }

    public Iterator iterator() {
	return deviceMap.entrySet().iterator();
    }
}
