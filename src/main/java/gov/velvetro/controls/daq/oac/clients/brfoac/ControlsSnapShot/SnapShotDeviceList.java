package gov.velvetro.controls.daq.oac.clients.brfoac.ControlsSnapShot;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Devices keyed by name in a LinkedHashMap, so iteration follows the order of putDevice calls, and
 * DeviceSnapShot builds its jobs in that order.
 */
public class SnapShotDeviceList {
    private Map<String, SnapShotDevice> deviceMap;

    public SnapShotDeviceList() {
        // Construct a SnapShot LinkedHashMap.
        deviceMap = new LinkedHashMap<String, SnapShotDevice>();
    }

    /**
     * Putting a name that is already present replaces the earlier device and its stored data, but
     * keeps its original position in iteration order.
     */
    public void putDevice(String device) {
        // Construct a new SnapShotDevice object using passed parameters.
        SnapShotDevice snapShotDevice = new SnapShotDevice(device);

        // Store new SnapShot device in the existing HashMap.
        deviceMap.put(snapShotDevice.getDeviceKey(), snapShotDevice);
    }

    public void putDevice(String device, int rate, int duration) {
        // Construct a new SnapShotDevice object using passed parameters.
        SnapShotDevice snapShotDevice = new SnapShotDevice(device, rate, duration);

        // Store new SnapShot device in the existing HashMap.
        deviceMap.put(snapShotDevice.getDeviceKey(), snapShotDevice);
    }

    public void putDevice(String device, String deviceAppSpecificDesc) {
        // Construct a new SnapShotDevice object using passed parameters.
        SnapShotDevice snapShotDevice = new SnapShotDevice(device, deviceAppSpecificDesc);

        // Store new SnapShot device in the existing HashMap.
        deviceMap.put(snapShotDevice.getDeviceKey(), snapShotDevice);
    }

    public void putDevice(String device, String deviceAppSpecificDesc, int rate, int duration) {
        // Construct a new SnapShotDevice object using passed parameters.
        SnapShotDevice snapShotDevice = new SnapShotDevice(device, deviceAppSpecificDesc, rate, duration);

        // Store new SnapShot device in the existing HashMap.
        deviceMap.put(snapShotDevice.getDeviceKey(), snapShotDevice);
    }

    public SnapShotDevice getDevice(String device) {
        // Return an existing SnapShot device from the existing HashMap.
        return deviceMap.get(device);
    }

    /**
     * Casts to String, so an argument of any other type throws ClassCastException.
     */
    public SnapShotDevice getDevice(Object device) {
        // Return an existing SnapShot device from the existing HashMap.
        return deviceMap.get((String) device);
    }

    /**
     * A running DeviceSnapShot still has a job for a removed device; only the list entry goes
     * away.
     */
    public void removeDevice(String device) {
        // Remove a SnapShot device from the existing HashMap.
        deviceMap.remove(device);
    }

    public void clearDeviceList() {
        // Clear all SnapShot devices from the existing HashMap.
        deviceMap.clear();
    }

    /**
     * Used by DeviceSnapShot to size its job array.
     */
    public int getEntries() {
        return deviceMap.size();
    }

    /**
     * Iterates the live map; changing the list other than through this iterator while iterating
     * throws ConcurrentModificationException.
     */
    public Iterator<Map.Entry<String, SnapShotDevice>> iterator() {
        return deviceMap.entrySet().iterator();
    }
}
