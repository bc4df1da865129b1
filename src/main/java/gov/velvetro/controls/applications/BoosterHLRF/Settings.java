/*
 * Sends a one-off control or setting to a named device through a short-lived SettingJob, and
 * refuses when settings are locked. Each call returns -2 when locked, -1 when the name has no
 * device index, and otherwise the job's own status.
 */
package gov.velvetro.controls.applications.BoosterHLRF;

import gov.velvetro.controls.daq.db.DeviceNameIndex;
import gov.velvetro.controls.framework.ApplicationManager;

public class Settings
{

  public static int control(String name, int pi) throws Exception
  {
    if (!isSettingUnlocked()) return -2;

    try
    {
      int di = DeviceNameIndex.deviceNameToIndex(name);
      if (di == -1) return di;

      SettingJob job = new SettingJob();
      int status = job.control(di,pi);
      // The job is stopped right after its single call, so every request runs on a fresh job.
      job.stopSettingJobs();

      return status;
    }
    catch (Exception ex)
    {
      throw ex;
    }
  }

  public static int setting(String name, Object setting) throws Exception
  {
    if (!isSettingUnlocked()) return -2;

    try
    {
      int di = DeviceNameIndex.deviceNameToIndex(name);
      if (di == -1) return di;

      SettingJob job = new SettingJob();
      int status = job.transmitSettings(di,13,setting);
      job.stopSettingJobs();

      return status;
    }
    catch (Exception ex)
    {
      throw ex;
    }
  }

  public static boolean isSettingUnlocked() 
  { 
    boolean lock = ApplicationManager.getDaeSupport().isUnlocked();
    return lock;
  }

  public static boolean unlockSettings() 
  {
    boolean unlock = true;
    try
    {
      ApplicationManager.getDaeSupport().unlockSettings(0);
    }
    catch (Exception ex)
    {
      // A failed unlock is reported as false instead of being thrown.
      unlock = false;
    }
    return unlock;
  }

}
