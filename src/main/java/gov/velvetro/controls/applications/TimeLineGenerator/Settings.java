/*
 * Static entry points that turn device names into indices and run each request on a fresh
 * SettingJob, stopping its jobs after both success and failure. Each call first checks that
 * settings are unlocked. The name-and-value forms return -2 when locked and -1 for an unknown
 * name; the batch form returns null in either case.
 */
package gov.velvetro.controls.applications.TimeLineGenerator;

import gov.velvetro.controls.daq.db.DeviceNameIndex;
import gov.velvetro.controls.framework.ApplicationManager;

public class Settings {

    public static int control(String deviceName, int setting) throws Exception {

        if (!isSettingUnlocked()) return -2;

        SettingJob job = new SettingJob();

        try {

            int deviceIndex = DeviceNameIndex.deviceNameToIndex(deviceName);

            // The -1 from the lookup is returned as is, before any job is started.
            if (deviceIndex == -1) return deviceIndex;

            int controlStatus = job.control(deviceIndex, setting);

            job.stopSettingJobs();

            return controlStatus;
            
        } catch (Exception e) {
            job.stopSettingJobs();
            throw e;
        }
    }

    public static int setting(String deviceName, Object setting) throws Exception {

        if (!isSettingUnlocked()) return -2;
        
        SettingJob job = new SettingJob();

        try {

            int deviceIndex = DeviceNameIndex.deviceNameToIndex(deviceName);

            if (deviceIndex == -1) return deviceIndex;

            // Sends the value on property index 13 as one entry with offset 0 and length 0.
            int statusCode = job.transmitSettings(deviceIndex, 13,
                                                  setting);
            
            job.stopSettingJobs();
            
            return statusCode;
            
        } catch (Exception e) {
            job.stopSettingJobs();
            throw e;
        }
    }

    public static int[] setting(String[] deviceName, int[] propertyIndex,
                                int[] dataOffset, int[] dataLength,
                                Object[] setting) throws Exception {

        if (!isSettingUnlocked()) return null;
            
        SettingJob job = new SettingJob();

        try {

            int[] deviceIndex = new int[deviceName.length];

            for (int i = 0; i < deviceIndex.length; i++) {
                deviceIndex[i] = DeviceNameIndex.deviceNameToIndex(deviceName[i]);
                // Rewrites the caller's array in place: 0 becomes 13 and any other value becomes
                // 3.
                propertyIndex[i] = (propertyIndex[i] == 0) ? 13 : 3;

                // Returns null at the first unknown name, before anything is sent; entries before
                // it already have their property rewritten.
                if (deviceIndex[i] == -1) return null;
            }
            
            int[] statusCode = job.transmitSettings(deviceIndex, propertyIndex,
                                                    dataOffset, dataLength, setting);

            job.stopSettingJobs();

            return statusCode;
            
        } catch (Exception e) {
            job.stopSettingJobs();
            throw e;
        }
    }

    public static int setting(String deviceName, int propertyIndex,
                              int dataOffset, int dataLength,
                              Object setting) throws Exception {

        try {

            // Returns -1 when the batch form returns null (settings locked or name unknown).
            int[] statusCode = setting(new String[] { deviceName },
                           new int[] { propertyIndex },
                           new int[] { dataOffset },
                           new int[] { dataLength },
                           new Object[] { setting });

            return (statusCode == null) ? -1 : statusCode[0];
            
        } catch (Exception e) {
            throw e;
        }
    }

    public static boolean isSettingUnlocked() {

        return ApplicationManager.getDaeSupport().isUnlocked();
    }

    /**
     * Reports true unless unlockSettings(0) throws; isUnlocked is not checked afterwards.
     */
    public static boolean unlockSettings() {

        boolean didUnlock = true;
        
        try {
            ApplicationManager.getDaeSupport().unlockSettings(0);
        } catch (Exception e) {
            didUnlock = false;
        }

        return didUnlock;
    }
}
