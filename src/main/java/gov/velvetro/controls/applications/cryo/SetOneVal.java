/*
 * Command-line program that sends one setting job. It puts two devices into one item, with setting
 * values 0 and 1, and runs a DaqJob with a user setting source, a disposition with settings
 * enabled and a one-shot immediate event. main blocks on waitForCompletion, prints a closing line
 * and exits whether or not the job threw.
 */
package gov.velvetro.controls.applications.cryo;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.SettingHolder;

public class SetOneVal
{
  public static void main(String[] args)
  {
    DaqUser aCliU = new DaqUser("test", "CRYMES");
    AcceleratorDisposition aCliD = new AcceleratorDisposition();
    OnceImmediateEvent anEvent = new OnceImmediateEvent();
    UserSettingSource aCliQ = new UserSettingSource();
    AcceleratorDevice CryEtemp = new AcceleratorDevice(
        "Z:CTEVAD", 13, 0, 0,
        new SettingHolder(new Double(0))),
        CryStemp = new AcceleratorDevice(
        "Z:CTSVAD", 13, 0, 0,
        new SettingHolder(new Double(1)));
    AcceleratorDevicesItem aCliI = new AcceleratorDevicesItem();
    aCliI.addDevice(CryEtemp);
    aCliI.addDevice(CryStemp);
    try
    {
      // Settings are enabled on the disposition before the job is built and started.
      aCliD.enableSettings(true);
      DaqJobControl jobControl = new DaqJobControl(null, null, null, true);
      DaqJob ourJob = new DaqJob(aCliQ, aCliD, aCliI, anEvent, aCliU,
                                 jobControl);
      ourJob.start();
      ourJob.waitForCompletion();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    System.out.println("That's it");
    System.exit(0);
  }
}
