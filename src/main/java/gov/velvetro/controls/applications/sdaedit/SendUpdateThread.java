/*
 * Sends one immediate setting to a named device through the data acquisition classes, as a notice
 * that an update happened. The constructor builds the whole job in advance: the device item, a
 * once-immediate event, a user setting source and an accelerator disposition with settings
 * enabled. That leaves run to start the job, wait for completion and stop it. run also records
 * Utilities.lastUpdateTime before the job starts.
 */
package gov.velvetro.controls.applications.sdaedit;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.SettingHolder;

//
// Thread which sends a one-time setting to the named device
// as an update notification.
class SendUpdateThread extends Thread
{
   DaqUser daqUser = null;
   AcceleratorDevice notifyDevice = null;
   AcceleratorDevicesItem what = null;
   DataEvent when = null;
   DataSource from = null;
   AcceleratorDisposition to = null;
   DaqJobControl jcl = null;
   DaqJob job = null;

   SendUpdateThread(DaqUser user, String deviceName)
   {
       daqUser = user;
       // The setting only serves as a notification; its value is
       // the sdaedit device value.
       notifyDevice = new AcceleratorDevice(deviceName,
               13,
               0,
               0,
               new SettingHolder(new Double(Utilities.sdaeditDevice)));
       what = new AcceleratorDevicesItem();
       what.addDevice(notifyDevice);
       when = new OnceImmediateEvent();
       from = new UserSettingSource();
       to = new AcceleratorDisposition();
       to.enableSettings(true);
       jcl = new DaqJobControl(null, null, null, true);
       job = new DaqJob(from, to, what, when, daqUser, jcl);
   }
   // Starts the job that sends the notification and waits for it to finish.
   public void run()
   {
      // The null checks only print diagnostics and never stop the run.
      if(job == null) { System.out.println("job is null"); }
      if(jcl == null) { System.out.println("jcl is null"); }
      if(to  == null) { System.out.println("to is null"); }
      if(from == null) { System.out.println("from is null"); }
      if(when == null) { System.out.println("when is null"); }
      if(what == null) { System.out.println("what is null"); }
      if(notifyDevice == null) { System.out.println("notifyDevice is null"); }
      if(daqUser == null) { System.out.println("daqUser is null"); }
      // The time is stamped before the job starts, so it is set even when the setting fails.
      Utilities.lastUpdateTime = System.currentTimeMillis();
      try
      {
        job.start();
        System.out.println("Waiting for job completion");
        job.waitForCompletion();
        System.out.println("After update job complete");
        job.stop();
      }
      catch(Exception e)
      {
         System.out.println("In sendUpdate caught: " + e);
      }
   }
}
