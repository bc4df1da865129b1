/*
 * Reports a device name valid only when its looked-up device index is positive.
 */
package gov.velvetro.controls.applications.Booster.WireScan;

import gov.velvetro.controls.daq.db.DeviceNameIndex;

public class ACNETDevice {
	
	public static boolean isValid(String devicename) {
		if (new DeviceNameIndex(devicename).getDeviceIndex() <= 0) return false;
		return true;
	}

}
