/*
 * Takes repeated snapshots of several devices, one data acquisition job per device, and stores
 * each arriving snapshot in the matching SnapShotDevice of a shared list. The constructor builds
 * all jobs up front from the list and a clock event. Every job shares one source, immediate event,
 * user and clock trigger, while each gets its own plot disposition and a SnapRequest built from
 * that device's scope. startDaq starts the jobs, plotData files each snapshot under its device
 * name, and readers poll the list for unread data until stopDaq stops every job.
 */
package gov.velvetro.controls.applications.Booster.waller.utilities.ControlsSnapShot;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.GenericPlotDisposition;
import gov.velvetro.controls.daq.datasource.PlotCallback;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventFactory;
import gov.velvetro.controls.daq.events.DefaultDataEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.SnapRequest;
import gov.velvetro.controls.daq.snap.ClockTrigger;
import gov.velvetro.controls.daq.snap.ReArm;
import gov.velvetro.controls.daq.snap.SnapScope;
import gov.velvetro.controls.framework.ApplicationManager;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

   public class DeviceSnapShot implements PlotCallback {
      /**
       * One job per list entry, in the list's iteration order, sized and filled by initDaqJob.
       */
      private DaqJob[] daqJob;
      /**
       * Also the lookup table for plotData, so the device names reported back must equal the keys
       * in this list.
       */
      private SnapShotDeviceList 
         snapShotList; 
   	
   	
   	
   // Constructors
   // ============
   
      public DeviceSnapShot(SnapShotDeviceList ssdList, ClockEvent cev) { 
         snapShotList = ssdList;
         initDaqJob(ssdList, cev); 
      }
   	
   	
   // DeviceSnapShot private methods
   // ==============================
   
      private void initDaqJob(SnapShotDeviceList ssdList, ClockEvent cev) { 
         AcceleratorSource accSource;
         OnceImmediateEvent onceEvent;
         DaqUser daqUser;
         int entryctr;
         SnapRequest snapReq;
         ClockTrigger trg;
         SnapScope snapRate;
         GenericPlotDisposition accDisposition;
         DaqJobControl control;
      
         // One source, and the OnceImmediateEvent below, are shared by every job. The user comes
         // from the managed application, else DaqUser.get(), else a new user built from the
         // user.name property.
         accSource = new AcceleratorSource();
      	
      // Setup the event to use
         onceEvent = new OnceImmediateEvent();
            
      		
      // Setup the DaqUser
         if (ApplicationManager.isInitialized()) {//Managed app.
            //lets grab the user for daqUser.
            daqUser = (DaqUser) ApplicationManager.getDaqUser();
         } else if ((daqUser = DaqUser.get()) == null) {
            //not a managed app.?, create a default dae08 user
            daqUser = new DaqUser(System.getProperty("user.name"),"dae08"); 
         }
      	
         // The ClockEvent reaches the jobs only through this trigger. Its number is narrowed to
         // byte, and its delay is narrowed to int, which keeps only the low 32 bits, so delays
         // beyond Integer.MAX_VALUE wrap.
         trg = new ClockTrigger((byte)cev.getClockEventNumber(), (int) cev.getDelay());
      
         entryctr = 0;
         // The iterator must yield exactly getEntries() entries; more would overrun the array, and
         // fewer would leave null slots that startDaq reaches.
         daqJob = new DaqJob[ssdList.getEntries()];
         for (Iterator deviceListIterator = ssdList.iterator();
            deviceListIterator.hasNext();) { 
            Map.Entry deviceListEntry =
               (Map.Entry) deviceListIterator.next();
            SnapShotDevice ssd = (SnapShotDevice)
               deviceListEntry.getValue();
         	
            // The device's SnapScope, with its rate, duration and point clip, goes straight into
            // its request.
            snapRate = ssd.getSnapShotRate();
         	
         // Setup the disposition
            accDisposition = new GenericPlotDisposition(); 
            // Each job gets its own disposition, and all of them call back into this object's
            // plotData.
            accDisposition.establishCallback(this);
            	
            snapReq = new SnapRequest(ssd.getDeviceName(), null, trg, 
                     snapRate, accDisposition, new ReArm(true)); 
      	
         // Create the JobControl chain for this job
            control = new DaqJobControl();
         // Create a "disposition-ized" data acquisition job
            daqJob[entryctr] = new DaqJob(accSource,
               accDisposition, snapReq, onceEvent, 
               daqUser, control);
            entryctr+=1;
         }
      
      }
   	
      /**
       * Starts each job and waits only for its setup, not for completion, so it returns while
       * snapshots keep arriving through plotData. A failing job is printed and the remaining jobs
       * still start.
       */
      public void startDaq() {
      
         for (int entry=0; entry<daqJob.length; entry++) { 
            try {
               daqJob[entry].start();
               daqJob[entry].waitForSetup();
            } catch (Exception startxe) {
               System.out.println("Error! daqJob.start for "+
               	"DeviceSnapShot caught: "+startxe.getMessage()); }
         }
      }
   	
      /**
       * Stops every job; a failure on one is printed and the loop goes on.
       */
      public void stopDaq() {
      
         for (int entry=0; entry<daqJob.length; entry++) { 
            try {
               daqJob[entry].stop();
            } catch (Exception stopxe) {
               System.out.println("Error! daqJob.stop for "+
                  "DeviceSnapShot caught: "+stopxe.getMessage()); }
         }
      }
   	
      /**
       * Sets each job local, printing any failure per job.
       */
      public void setLocalDaq() {
      
         for (int entry=0; entry<daqJob.length; entry++) { 
            try {
               daqJob[entry].setLocalJob(); 
            } catch (Exception setxe) {
               System.out.println("Error! daqJob.setLocalJob for "+
                  "DeviceSettings caught: "+setxe.getMessage()); }
         }
      }
   	
      /**
       * Parses with DataEventFactory the same way as DeviceSettings.getDataEvent: a string the
       * factory rejects yields a DefaultDataEvent.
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
   	
   	
   // PlotCallback implementation
   // ===========================
   
      public void plotData(Object whatRequest,
         Date timestamp,
         CollectionContext context,
         int status,
         int sampleCount,
         long[] t,
         short[] rawData,
         double[] data) {
        
         // Only SnapRequest results are filed; other request types are ignored. The request's
         // device name string is the list key, and timestamp, times, values, sample count and
         // status go to that device's SnapShotData.
         String devicename;
      
         if (whatRequest instanceof SnapRequest) {
            devicename = ((SnapRequest)whatRequest).getDevice().
               getNameString();
            snapShotList.getDevice(devicename).setSnapShotData(timestamp,
               t, data, sampleCount, status);
         }
      }
   							
   
  
  
  // ============================================================================
  // Test it - main()
  // ============================================================================
   
   
   public static void main(String arg[]) {
      // Test driver that puts three devices with rate 32 and length 50 and starts all jobs once.
      // It then reads snapshots in two phases of three passes each, first in list order and then
      // in array order, and stops the jobs at the end.
      SnapShotDevice currdev;  
      SnapShotDeviceList snapShotList;
      double testrate = 32.0;
      double testlength = 50.0;
      double cycleTime = 0.0;
      int ctr = 0;
      double[] snapShotArray = null;
      
      final DecimalFormat scfm = new DecimalFormat("#0.00E00");
      
      String[] snapShotDevices = 
      		{"B:RFSUM","B:CHG0","B:BLM181"};
      
      snapShotList = new SnapShotDeviceList();
   	
      for (int i=0; i<snapShotDevices.length; i++) {		
         
         snapShotList.putDevice(snapShotDevices[i],
                  (int)testrate,(int)testlength);
      	
      }
   
      final double NSEC_PER_SEC = 1e9;
      // The trigger delay is cycleTime seconds in nanoseconds, here 0.0 * 1e9 = 0.
      ClockEvent cev = new ClockEvent(0x19, true, (long)(cycleTime * NSEC_PER_SEC));
      
   	
      DeviceSnapShot mySnapShot = new DeviceSnapShot(snapShotList, cev); 
      mySnapShot.startDaq(); 
      
      final int iters = 3;
      System.out.println("==================== Random Output ====================");
      for (ctr = 0;ctr< iters; ctr++) {
         try {
            // Each pass waits 2000 ms before reading.
            Thread.sleep(2000); 
         } catch (InterruptedException e) {}
      
         for (Iterator ssditer = snapShotList.iterator();
               ssditer.hasNext();) {
                  //get the current SnapShotDevice.
                  Map.Entry ssdentry = (Map.Entry) ssditer.next(); 
                  // The while with a trailing semicolon spins with an empty body until the device
                  // has unread data. The braced block after it is an ordinary block that runs once
                  // afterwards.
                  currdev =  (SnapShotDevice)ssdentry.getValue();
               
                  while (!currdev.hasNewSnapShotData());
               			
                  {
                     System.out.println("====== Short dump of snapshot data for "+
                        currdev.getDeviceName()+" ======");
                     int status = 0;
                     // A nonzero error means no new samples were stored, so the ACNET error text
                     // is printed instead of data.
                     if ((status = currdev.getSnapShotError()) ==0) {
                        //samples will always be number of samples available
                        int samples = currdev.getSnapShotSamples();
                        if ((snapShotArray == null)||(samples > snapShotArray.length)) {
                           long[] snapShotTimes = new long[samples];
                           snapShotArray = new double[samples];
                        }
                        // Reading times and values clears the unread flag, so the next pass spins
                        // until a new snapshot arrives. These are SnapShotData's own arrays, which
                        // a later callback may overwrite.
                        long[] snapShotTimes = currdev.getSnapShotTimes();
                        snapShotArray = currdev.getSnapShotValues();
                     // Prints up to 25 samples with times relative to the first, then the last
                     // sample; for example, 100 samples print indices 0 to 24 and then 99.
                     int printCnt = 25;
                     if (printCnt > samples) {
                        printCnt = samples;
                     }
                     for(int  j=0; j < printCnt; j++ ) {
                        System.out.println((snapShotTimes[j]-snapShotTimes[0])+" "+ scfm.format(snapShotArray[j]));
                     }
                     System.out.println((snapShotTimes[samples-1]-snapShotTimes[0])+" "+ scfm.format(snapShotArray[samples-1]));
                  
                  } else {
                     try {
                        // If the code cannot be turned into text, only the number is printed.
                        String errotxt = AcnetError.errorCodeToText(status);
                        System.out.println(" SnapShot data ACNET Error "  + 
                           status + ": " + errotxt );
                     } catch (Exception acne) {
                        System.out.println(" SnapShot data"  + 
                        " error code: " + status);
                     }
                  }
               		
               }
         }
         System.out.println("===========================================================================================");
      }
      
      System.out.println("==================== Array Ordered Output ====================");
      for (ctr = 0;ctr< iters; ctr++) {
         try {
            Thread.sleep(2000); 
         } catch (InterruptedException e) {}
      
         for (int i=0; i<snapShotDevices.length; i++) {
            // Same dump as above, but devices are taken by name in snapShotDevices order.
            currdev = snapShotList.getDevice(snapShotDevices[i]);
         
            while (!currdev.hasNewSnapShotData());
               			
            {
               System.out.println("====== Short dump of snapshot data for "+
               currdev.getDeviceName()+" ======");
            
               int status = 0;
               if ((status = currdev.getSnapShotError()) ==0) {
                  //samples will always be number of samples available
                  int samples = currdev.getSnapShotSamples();
                  if ((snapShotArray == null)||(samples > snapShotArray.length)) {
                     long[] snapShotTimes = new long[samples];
                     snapShotArray = new double[samples];
                  }
                  long[] snapShotTimes = currdev.getSnapShotTimes();
                  snapShotArray = currdev.getSnapShotValues();
               int printCnt = 25;
               if (printCnt > samples) {
                  printCnt = samples;
               }
               for(int  j=0; j < printCnt; j++ ) {
                  System.out.println((snapShotTimes[j]-snapShotTimes[0])+" "+ scfm.format(snapShotArray[j]));
               }
               System.out.println((snapShotTimes[samples-1]-snapShotTimes[0])+" "+ scfm.format(snapShotArray[samples-1]));
             
            } else {
               try {
                  String errotxt = AcnetError.errorCodeToText(status);
                  System.out.println(" SnapShot data ACNET Error "  + 
                     status + ": " + errotxt );
               } catch (Exception acne) {
                  System.out.println(" SnapShot data"  + 
                  " error code: " + status);
               }
            }
         		
            }
         }
         System.out.println("===========================================================================================");
      }
      
      
      // Stops all jobs before exiting.
      mySnapShot.stopDaq();
      System.exit(0);
   }		
}
