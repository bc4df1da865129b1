/*
 * Reports whether a device name resolves to a positive DeviceNameIndex index; an index of zero or
 * less means the name is unknown.
 */
package gov.velvetro.controls.applications.Booster.ArrayDevicePlotter;

import gov.velvetro.controls.daq.db.DeviceNameIndex;

@SuppressWarnings("javadoc")
public class ACNETDevice {
    public static boolean exists(String deviceName) {
        DeviceNameIndex device = new DeviceNameIndex(deviceName);
        if (device.getDeviceIndex() <= 0) {
            return false;
        }
        return true;
    }
}
