/*
 * Static entry points that check the lock state and resolve device names to indexes. Each call
 * then runs a fresh SettingJob and stops its jobs whether the transmission returns or throws.
 * Scalar forms return -2 when settings are locked and -1 for an unknown name; the array form
 * returns null for either.
 */
package gov.velvetro.controls.applications.settingstester;

import gov.velvetro.controls.daq.db.DeviceNameIndex;
import gov.velvetro.controls.framework.ApplicationManager;

public class Settings {

	public static int control(String name, int on_off) throws Exception {
		if (!isSettingUnlocked())
			return -2;
		SettingJob settLooper = new SettingJob();
		try {
			int device = DeviceNameIndex.deviceNameToIndex(name);
			if (device == -1)
				return device;
			// Goes to property 3 through SettingJob.control and blocks until the completion
			// arrives.
			int result = settLooper.control(device, on_off);
			settLooper.stopSettingJobs();
			return result;
		}
		catch (Exception e) {
			settLooper.stopSettingJobs();
			throw e;
		}
	}

	public static int setting(String name, Object setting) throws Exception {
		int results;
		if (!isSettingUnlocked())
			return -2;
		SettingJob settLooper = new SettingJob();
		try {
			int device = DeviceNameIndex.deviceNameToIndex(name);
			if (device == -1)
				return device;
			// Sends to property 13 with offset 0 and length 0.
			results = settLooper.transmitSettings(device, 13, setting);
			settLooper.stopSettingJobs();
			return results;
		}
		catch (Exception e) {
			settLooper.stopSettingJobs();
			throw e;
		}
	}

	public static int[] setting(String[] name, int[] source, int[] device, int[] itemLength, Object[] info) throws Exception {
		int results[];
		if (!isSettingUnlocked())
			return null;
		SettingJob settLooper = new SettingJob();
		try {
			int realDevice[] = new int[name.length];
			for (int i = 0; i < realDevice.length; i++) {
				realDevice[i] = DeviceNameIndex.deviceNameToIndex(name[i]);
				// Rewrites the caller's source array in place: 0 becomes property 13 and any other
				// value becomes property 3, so {0, 1} turns into {13, 3}.
				source[i] = source[i] == 0 ? 13 : 3;
				// One unknown name makes the whole call return null before anything is sent.
				if (realDevice[i] == -1)
					return null;
			}
			// The device array supplies the offset of each key.
			results = settLooper.transmitSettings(realDevice, source, device, itemLength, info);
			settLooper.stopSettingJobs();
			return results;
		}
		catch (Exception e) {
			settLooper.stopSettingJobs();
			throw e;

		}
	}

	// a single device
	public static int setting(String name, int source, int device, int itemLength, Object info) throws Exception {
		try {
			int results[] = setting(new String[] { name }, new int[] { source }, new int[] { device }, new int[] { itemLength }, new Object[] { info });
			if (results == null)
				return isSettingUnlocked() ? -1 : -2;
			return results[0];
		}
		catch (Exception e) {
			throw e;
		}
	}

	public static boolean isSettingUnlocked() {
		return ApplicationManager.getDaeSupport().isUnlocked();
	}

	public static boolean unlockSettings() {
		try {
			ApplicationManager.getDaeSupport().unlockSettings(0);
			return true;
		}
		catch (Exception e) {
			return false;
		}
	}

}
