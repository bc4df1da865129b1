package gov.velvetro.controls.applications.thinlet.damper;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.acquire.DaqWho;
import gov.velvetro.controls.daq.acquire.SettingsState;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.daq.util.AcnetException;

import java.rmi.RemoteException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Sends single integer settings through one DaqUser, which is created and unlocked when the Setter
 * is constructed.
 */
public class Setter {
   private DaqUser du = null;
   
   private static void pln(Object o){System.out.println(o);}
   
   /**
    * The DaqUser is created only once. Its settings unlock runs right away and then repeats every
    * 290000 ms (4 min 50 s) on a daemon timer, so the timer does not keep the JVM alive.
    */
   private void ensureDU(){
      if ( du == null ){
         du = new DaqUser("damper-setter", "dse04");
         Timer timer = new Timer(true);
         TimerTask task = new TimerTask(){
            public void run(){
               try {
                  DaqWho userWho = du.getUserWho();
                  SettingsState newState = new SettingsState(true, 5);
                  SettingsState returnState = userWho.modifySettingsState(newState);
                  if (!returnState.isSettingsAllowed()){
                     pln("settings cannot be unlocked!");
                  }
               } catch(Exception exc){
                  pln("exception during unloking settings!");
                  exc.printStackTrace();
               }
            }
         };
         // The first unlock runs on the calling thread, so the constructor returns only after it
         // has been tried. Failures are printed and not thrown.
         task.run();
         timer.schedule(task, 290000, 290000);
      }
   }
   public Setter(){
      ensureDU();
   }
   
   /**
    * Blocks until the job completes. ':' and ';' in the name become '_', e.g. "I:DAMP" is sent as
    * "I_DAMP". The int is sent as a Double.
    */
   public void setVar(String devName, int val) 
      throws AcnetException,RemoteException {
           // name the accDevicesItem and the AccDevice
      AcceleratorDevice ad = new AcceleratorDevice(
      devName.replace(':', '_').replace(';', '_'), 
          new SettingHolder(new Double(val)) );
  
      // create a data item and add the device to it
      AcceleratorDevicesItem adi = new AcceleratorDevicesItem();
      adi.addDevice(ad);
  
      // create an acceleratorDisposition and configure it
      AcceleratorDisposition adisp = new AcceleratorDisposition();
      adisp.enableSettings( true );
  
      // create a data event that triggers the selected dataSource
      DataEvent de = new OnceImmediateEvent();
  
      // create a dataSource, user settings in this case
      UserSettingSource source = new UserSettingSource();
      
      // create the DaqJob
      DaqJob dj = new DaqJob(source, adisp,
          // data associated with data source
          adi,
          // the trigger
          de,
          // user who's making the request
          du,
          // control object for the job
          new DaqJobControl());
  
      // start the job
      dj.start();
  
      // wait for the reply
      dj.waitForCompletion();
   }
}
