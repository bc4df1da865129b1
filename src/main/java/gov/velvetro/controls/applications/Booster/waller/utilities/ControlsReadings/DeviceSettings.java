/*
 * Writes new values to a set of accelerator devices in one data acquisition job, then records each
 * device's completion result back into the list the devices came from. Construction does all the
 * setup. createSettingsList turns each device with a new setting into a SettingHolder, applies it
 * to the device and collects it. initDaqJob then builds a settings job whose source reports to
 * this object's settingComplete. startDaq runs the job and blocks until it completes, and
 * settingComplete rebuilds each device's list key from the reported item and stores the timestamp
 * and detail code on that ControlsDevice.
 */
package gov.velvetro.controls.applications.Booster.waller.utilities.ControlsReadings;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.acquire.SettingsState;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventFactory;
import gov.velvetro.controls.daq.events.DefaultDataEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.framework.ApplicationManager;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;

   /**
    * Implements SettingCompleteCallback so the job's UserSettingSource can report each finished
    * setting back to settingComplete.
    */
   public class DeviceSettings implements SettingCompleteCallback {
      /**
       * The single job built by initDaqJob; startDaq, stopDaq and setLocalDaq all act on it, so
       * they rely on construction having finished.
       */
      private DaqJob daqJob;
      /**
       * The list passed to the constructor, stored by createSettingsList; settingComplete looks
       * devices up in it, so its keys must match what makeDeviceName builds.
       */
      private ControlsDeviceList controlsList;
   	
   	
   // Constructors
   // ============
   
      public DeviceSettings(ControlsDeviceList deviceList) {
         AcceleratorDevicesItem settingsList;
      
         // The list must be built first: createSettingsList both applies values to the devices and
         // sets controlsList, which the job's callbacks depend on.
         settingsList = createSettingsList(deviceList);
         // A null DaqUser makes initDaqJob pick a default user.
         initDaqJob(settingsList, getDataEvent("i"), null);
      }
   	
      public DeviceSettings(ControlsDeviceList deviceList, DaqUser newDaqUser) {
         AcceleratorDevicesItem settingsList;
      
         settingsList = createSettingsList(deviceList);
         // Same as the one-argument constructor, but a non-null user given here is used as is.
         initDaqJob(settingsList, getDataEvent("i"), newDaqUser);
      }
   	
   	
   // DeviceSettings private methods
   // ==============================
   
      private AcceleratorDevicesItem createSettingsList(ControlsDeviceList deviceList) {
         Class objectClass;
         // Placeholder that is replaced for each device with a new setting before it is used.
         SettingHolder settingValue = new SettingHolder(new Double(0.0));
         AcceleratorDevicesItem settingsList = new AcceleratorDevicesItem();
         ControlsDevice currdev;
         Iterator deviceListIterator;
         Map.Entry deviceListEntry;
         Object setObject;
      			
         // Each entry value is a ControlsDevice; devices without a new setting are neither set nor
         // added to the job.
         for (deviceListIterator = deviceList.iterator();
            deviceListIterator.hasNext();) { 
            deviceListEntry = (Map.Entry) deviceListIterator.next();
            currdev = (ControlsDevice) deviceListEntry.getValue();
            if (currdev.hasNewDeviceSetting()) {
               setObject = currdev.getDeviceSetting();
               objectClass = setObject.getClass();
               // The holder type follows the runtime class. A double[] stays double[], and any
               // other array is cast to byte[]. A Double stays Double, and any other scalar is
               // cast to Integer. Other types throw ClassCastException out of the constructor,
               // because these casts sit outside the try.
               if (objectClass.isArray()) {
                  if (objectClass.isAssignableFrom(double[].class)) {
                     settingValue = 
                     	new SettingHolder((double[]) setObject);
                  } else {
                     settingValue = 
                     	new SettingHolder((byte[]) setObject);
                  }
               } else {
                  if (objectClass.isAssignableFrom(Double.class)) {
                     settingValue = new SettingHolder((Double) setObject);
                  } else {
                     settingValue = new SettingHolder((Integer) setObject);
                  }
               }
               // A failed setting is only printed; the device is still added to the job below.
               try {
                  currdev.getAcceleratorDevice().setting(settingValue);
               } catch (Exception setxe) {
                  System.out.println("Error! device.setting for "+
                     "DeviceSettings caught: "+setxe.getMessage()); 
               }
               settingsList.addDevice(currdev.getAcceleratorDevice());
            } 
         }
         controlsList = deviceList;
         return settingsList;
      }
   	
   	
      private void initDaqJob(AcceleratorDevicesItem settingsList, 
         DataEvent dataEvent, DaqUser newDaqUser) {
         UserSettingSource accSource;
         AcceleratorDisposition accDisposition;
         DaqJobControl control;
         DaqUser du = newDaqUser;
      	
         // Passing this makes settingComplete the receiver of each device's completion report.
         accSource = new UserSettingSource(this);
      	
      // Setup the disposition
         accDisposition = new AcceleratorDisposition();
         // The disposition must have settings enabled for this job to write values.
         accDisposition.enableSettings(true);
      	
      // Setup the DaqUser
         if (du == null) {//daqUser was null so lets use default user
         
            // User fallback order is the caller's user, then the managed application's user, then
            // DaqUser.get(), then a new user named after the user.name system property with
            // "dae08".
            if (ApplicationManager.isInitialized()) {//Managed app.
               //lets grab the user for daqUser.
               du = (DaqUser) ApplicationManager.getDaqUser();
            } else if ((du = DaqUser.get()) == null) {
            	//not a managed app.?, create a default dae08 user
               du = new DaqUser(System.getProperty("user.name"),"dae08"); 
            }
         }	
      
         // When the server state disallows settings, a SettingsState of true and Integer.MAX_VALUE
         // is requested with the user's service privileges. A failure is only printed, and the job
         // is built either way.
         if (!du.getCurrentServerState().isSettingsAllowed())
            try { 
               du.modifySettingsState(
                  new SettingsState(true, Integer.MAX_VALUE ),
               			du.getWho().getServicePrivileges()); 
            } catch (Exception disxe) {
               System.out.println("Error! user.modifySettingsState for"+
                  " DeviceSettings caught: "+disxe.getMessage());
            }
      	
      // Create the JobControl chain for this job
         control = new DaqJobControl();
      // Create a "disposition-ized" data acquisition job
         daqJob = new DaqJob(accSource,
            accDisposition, settingsList, 
            dataEvent, du, control);
      }
   	
   	
   // DeviceSettings public methods
   // =============================
   
      public void startDaq() {
      
         // start, waitForSetup and waitForCompletion run in this order, so the call blocks until
         // the job finishes. An exception at any step is printed and skips the remaining steps.
         try {
            daqJob.start();
            daqJob.waitForSetup();
            daqJob.waitForCompletion();
         } catch (Exception startxe) {
            System.out.println("Error! daqJob.start for "+
               "DeviceSettings caught: "+startxe.getMessage()); }
      }
   	
      /**
       * Any exception from stopping is printed rather than thrown.
       */
      public void stopDaq() {
      
         try {
            daqJob.stop();
         } catch (Exception stopxe) {
            System.out.println("Error! daqJob.stop for "+
               "DeviceSettings caught: "+stopxe.getMessage()); }
      }
   	
      /**
       * Asks the job to run as a local job; a failure is only printed.
       */
      public void setLocalDaq() {
      
         try {
            daqJob.setLocalJob(); 
         } catch (Exception setxe) {
            System.out.println("Error! daqJob.setLocalJob for "+
               "DeviceSettings caught: "+setxe.getMessage()); }
      }
   	
   	
      /**
       * Parses the event string with DataEventFactory. On any parse exception it prints a notice
       * and returns a DefaultDataEvent, so a bad string never makes the caller fail.
       */
      public static DataEvent getDataEvent(String whatEvent) {
         DataEvent wantToPend = null;
      
         try {
            wantToPend = DataEventFactory.
               stringToEvent(whatEvent);
         } catch (Exception parsex) {
            System.out.println("Don't understand event! "+
               "Will use DefaultDataEvent.");
            wantToPend = new DefaultDataEvent();
         }
      	
         return wantToPend;
      }
      
       // SettingCompleteCallback implementation
   // ======================================
   
      public void settingComplete(WhatDaq why,
         int status, int detail, Date timestamp, CollectionContext context) {
         // The list key is rebuilt from the reported item, then only the timestamp and detail code
         // are stored on that device.
         ControlsDevice currdev;
         String devkey;
      
         devkey = makeDeviceName(why);
         currdev = controlsList.getDevice(devkey);
         currdev.setDeviceSetting(timestamp,detail);
      }
      
       /**
        * Builds the list key from the device name, with ':' replaced by a character chosen by
        * property index: 3 gives '&', 4 gives '|', 13 gives '_', and any other index leaves the
        * name unchanged. The result ends in a [first:last] range with last = first + count - 1.
        * For example, name B:B122DT with index 13, element 96 and 3 elements gives
        * B_B122DT[96:98].
        */
       private String makeDeviceName(WhatDaq why) {
         String deviceName, keyDeviceName;
         int index, elements, endArray;
      
         deviceName = why.getDeviceName();
         index = why.getPropertyIndex();
         elements = why.getArrayElement();
         endArray = why.getNumberElements();
      
         switch(index) {
         
            case 3 : 
               keyDeviceName = deviceName.replace(':','&')+"["+elements+":"+(elements+endArray-1)+"]";
               break;
         
            case 4 : 
               keyDeviceName = deviceName.replace(':','|')+"["+elements+":"+(elements+endArray-1)+"]";
               break;
         
            case 13 : 
               keyDeviceName = deviceName.replace(':','_')+"["+elements+":"+(elements+endArray-1)+"]";
               break;
         
            default:
               keyDeviceName = deviceName+"["+elements+":"+(elements+endArray-1)+"]";
         }
            return keyDeviceName;
      }
   	
  	
  	
  // ============================================================================
  // Test it - main()
  // ============================================================================
   
   
    public static void main(String arg[]) {
      // Test driver in three phases. Each phase runs four passes (ctr 0 to 3): store new settings,
      // build a fresh DeviceSettings, run it, wait testTime ms, then report on each device.
      ControlsDeviceList deviceList;  
      ControlsDevice currdev; 
      double rndnum = 0.0;
      double[] array = new double[3];
      final double incvalue = 5.0;
      int ctr = 0;
      int testTime = 5000;
      
      
      // Keys and descriptions for the two scalar phases; putDevice takes the key first, then the
      // description.
      String testdevices[][] = {
      	{"Z_JTEST1","Byte Test Setting Value"},
      	{"Z_JTEST2","Word Test Setting Value"},
      	{"B_B122DT[99]","Another Test"}
      };
      
      // Single array-range key used by the last phase.
      String settingsdevices[][] = {
      	{"B_B122DT[96:98]","Settings array test"},
      };
      
     System.out.println("Set new data."); 
   
     System.out.println("==================== Random Output ====================");
         deviceList = new ControlsDeviceList();
         for (int devctr=0; devctr<testdevices.length; devctr++) {
            deviceList.
               putDevice(testdevices[devctr][0], testdevices[devctr][1]);
         }
      	
         // Scalar values go 5, 10, 15 and 20 over the four passes.
         rndnum = incvalue;
         ctr = 0;
      	
         while (ctr<=3) {
            // This phase walks the devices in the list's own iteration order.
            for (Iterator deviceListIterator = deviceList.iterator();
                  deviceListIterator.hasNext();) { 
               Map.Entry deviceListEntry =
                  (Map.Entry) deviceListIterator.next();
               currdev = (ControlsDevice) deviceListEntry.getValue();
               currdev.putDeviceSetting(new Double(rndnum));
               System.out.println("Trying to set device "+
                  currdev.getDeviceName() + " to value "+
                  currdev.getDeviceSetting());
            }	
         
         // increment next readings
            rndnum = rndnum + incvalue;
         
         // increment ctr
            ctr+=1;
         
         // write settings
            DeviceSettings mySettings = new DeviceSettings(deviceList);
            // startDaq already blocks until the job completes; the sleep after it only adds time
            // before the check.
            mySettings.startDaq(); 
         
            try {
               Thread.sleep(testTime); 
            } catch (InterruptedException e) {} 
         
         // check readings
            for (Iterator deviceListIterator = deviceList.iterator();
                  deviceListIterator.hasNext();) { 
               Map.Entry deviceListEntry =
                  (Map.Entry) deviceListIterator.next();
               currdev = (ControlsDevice) deviceListEntry.getValue();
               // A device counts as set only when no setting is pending and its error code is 0.
               if ((!currdev.hasPendingDeviceSetting()) && (currdev.getDeviceSetError() == 0)) {
                  System.out.println("===> Was able to set device "+
                     currdev.getDeviceName() + " to value "+
                     currdev.getDeviceSetting());
               } else {
                  System.out.println("===> Error setting device "+
                     currdev.getDeviceName());
               }
            }	
            System.out.println("-------------------------------------------------------------------------------");
         }
   
      System.out.println("==================== Array Ordered Output ====================");
         rndnum = incvalue;
         ctr = 0;
      	
         while (ctr<=3) {
            // Same passes as above, but devices are fetched by key in testdevices order.
            for (int devctr=0; devctr<testdevices.length; devctr++) {
               currdev = deviceList.getDevice(testdevices[devctr][0]);
               currdev.putDeviceSetting(new Double(rndnum));
               System.out.println("Trying to set device "+
                  currdev.getDeviceName() + " to value "+
                  currdev.getDeviceSetting());
            }
         
         // increment next readings
            rndnum = rndnum + incvalue;
         
         // increment ctr
            ctr+=1;
         
         // write settings
            DeviceSettings mySettings = new DeviceSettings(deviceList);
            mySettings.startDaq();
         
            try {
               Thread.sleep(testTime); 
            } catch (InterruptedException e) {}
         
         // check readings
            for (int devctr=0; devctr<testdevices.length; devctr++) {
               currdev = deviceList.getDevice(testdevices[devctr][0]);
               if ((!currdev.hasPendingDeviceSetting()) && (currdev.getDeviceSetError() == 0)) {
                  System.out.println("===> Was able to set device "+
                     currdev.getDeviceName() + " to value "+
                     currdev.getDeviceSetting());
               } else {
                  System.out.println("===> Error setting device "+
                     currdev.getDeviceName());
               }
            }
            System.out.println("-------------------------------------------------------------------------------");
         			
         }
    
      System.out.println("==================== Settings Array Output ====================");
      {
         // A new list replaces the scalar one, so only the array device is written in this phase.
         deviceList = new ControlsDeviceList();
         for (int devctr=0; devctr<settingsdevices.length; devctr++) {
            deviceList
                  .putDevice(settingsdevices[devctr][0], settingsdevices[devctr][1]);
         }
      
      // set start value
         ctr = 0;
         // All three elements start at 5.0.
         for (int i=0; i<array.length; i++) {
            array[i] = incvalue;
         }
      	
         while (ctr<=3) {
         
            for (int devctr=0; devctr<settingsdevices.length; devctr++) {
               currdev = deviceList.getDevice(settingsdevices[devctr][0]);
               // The same array object is stored each pass and then changed in place after it is
               // printed. Elements grow by 5, 10 and 15, so the passes write (5,5,5), (10,15,20),
               // (15,25,35) and (20,35,50).
               currdev.putDeviceSetting(array);
               System.out.println("Trying to set device "+
                  currdev.getDeviceName() + " to value "+
                  (double[]) currdev.getDeviceSetting());
            }
         	
         // increment next readings
            array[0] = array[0] + incvalue;
         	array[1] = array[1] + incvalue + incvalue;
         	array[2] = array[2] + incvalue + incvalue + incvalue;
         
         // increment ctr
            ctr+=1;
         
         // write settings
            DeviceSettings mySettings = new DeviceSettings(deviceList);
            mySettings.startDaq(); 
         
            try {
               Thread.sleep(testTime); 
            } catch (InterruptedException e) {}	
         
         // check readings
            for (int devctr=0; devctr<settingsdevices.length; devctr++) {
               currdev = deviceList.getDevice(settingsdevices[devctr][0]);
               if ((!currdev.hasPendingDeviceSetting()) && (currdev.getDeviceSetError() == 0)) {
                  System.out.println("===> Was able to set device "+
                     currdev.getDeviceName() + " to value "+
                     (double[]) currdev.getDeviceSetting());
               } else {
                  System.out.println("===> Error setting device "+
                     currdev.getDeviceName());
               }
            }	
            System.out.println("-------------------------------------------------------------------------------");
         	
         }	
      }
      // Exits the JVM once all three phases are done.
      System.exit(0);
   }
}
