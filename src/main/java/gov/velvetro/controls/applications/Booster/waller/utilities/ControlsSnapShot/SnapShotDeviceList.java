package gov.velvetro.controls.applications.Booster.waller.utilities.ControlsSnapShot;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This class is used to store a list of ACNET devices
 * that will make up a snap shot or aggregate snap shot.
 *
 */
public class SnapShotDeviceList
{
    /**
     * Keyed by SnapShotDevice.getDeviceKey(), so there is at most one device per key, and a later
     * put with the same key replaces the earlier device.
     */
    private Map<String, SnapShotDevice> deviceMap; // Contains list of devices by device key

    public SnapShotDeviceList()
    {
        // Putting an existing key keeps that key's original position, so replacing a device does
        // not move it to the end.
        deviceMap = new LinkedHashMap<>(); // Ordered map keeps devices in insertion order
    }

    /**
     * Puts the device in the list of devices that will be in the snap shot.
     * Note: If the deviceName duplicates an existing entry, this entry will replace that duplicate
     *
     * @param deviceName
     */
    public void putDevice(String deviceName)
    {
        // Delegates with an empty description so every overload builds its device the same way.
        this.putDevice(deviceName, "");
    }

    /**
     * Puts the device in the list of devices that will be in the snap shot.
     * Note: If the deviceName duplicates an existing entry, this entry will replace that duplicate
     *
     * @param deviceName
     * @param dataByteSize
     * @param dataByteOffset
     */
    public void putDevice(String deviceName, int dataByteSize, int dataByteOffset)
    {
        this.putDevice(deviceName, "", dataByteSize, dataByteOffset);
    }

    /**
     * Puts the device in the list of devices that will be in the snap shot.
     * Note: If the deviceName duplicates an existing entry, this entry will replace that duplicate
     *
     * @param deviceName
     * @param description
     */
    public void putDevice(String deviceName, String description)
    {
        SnapShotDevice ssd = new SnapShotDevice(deviceName, description);
        deviceMap.put(ssd.getDeviceKey(), ssd);
    }

    /**
     * Puts the device in the list of devices that will be in the snap shot.
     * Note: If the deviceName duplicates an existing entry, this entry will replace that duplicate
     *
     * @param deviceName
     * @param description
     * @param dataByteSize
     * @param dataByteOffset
     */
    public void putDevice(String deviceName, String description, int dataByteSize, int dataByteOffset)
    {
        SnapShotDevice ssd = new SnapShotDevice(deviceName, description, dataByteSize, dataByteOffset);
        deviceMap.put(ssd.getDeviceKey(), ssd);
    }

    /**
     * Gets the device by key
     *
     * @param deviceKey
     * @return device Could return null if key doesn't map to device in the list
     */
    public SnapShotDevice getDevice(String deviceKey)
    {
        return deviceMap.get(deviceKey);
    }

    /**
     * Accepts any key type so callers holding an untyped key can look up a device without a cast.
     */
    public SnapShotDevice getDevice(Object deviceKey)
    {
        return deviceMap.get(deviceKey);
    }

    /**
     * Removes a device by key
     * @param deviceKey
     */
    public void removeDevice(String deviceKey)
    {
        deviceMap.remove(deviceKey);
    }

    /**
     * Clears the device list
     */
    public void clearDeviceList()
    {
        deviceMap.clear();
    }

    /**
     * Returns the number of entries in the list
     *
     * @return entries
     */
    public int getEntries()
    {
        return deviceMap.size();
    }

    /**
     * Returns an iterator to enumerate through the list of devices in order
     *
     * @return iterator
     */
    public Iterator iterator()
    {
        // Elements are Map.Entry<String, SnapShotDevice> pairs, not devices, in insertion order.
        // The raw type means callers must cast.
        return this.deviceMap.entrySet().iterator();
    }
}
