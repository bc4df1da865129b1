package gov.velvetro.controls.applications.pbardebuncher53mhzbpm;

import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.framework.JControlsFrame;
import java.util.BitSet;
import java.util.Date;
import java.util.HashMap;

public final class PbarDebuncher53MhzBPM extends JControlsFrame 
                            implements ReadingCallback, ReadingArrayCallback, 
SettingCompleteCallback, SettingCallback {
   /**
    * Gates the extra console echo of status and error lines. Messages to the status display and
    * publishMessage go out whether or not it is set.
    */
   private static boolean classBugs = false;
   
   /**
    * Static, so the count is shared by every instance of this frame and by both reading callbacks.
    * Each device adds one to it on its first good reading only, and the completion checks compare
    * it with 58.
    */
   private static int allValues = 0;

   /**
    * Static error counter shared by reading() and readings(). A warning is posted on the first
    * error. On the 25th error the job is stopped and the count goes back to 0, so the next error
    * warns again.
    */
   private static int badAcnetDeviceCount = 0;

   /**
    * One bit per array device, bits 0 to 11, in the order tested in readings(). A set bit means
    * that device's array is already stored and later arrays for it are ignored.
    */
   private BitSet bpmReadingsDataReturned = new BitSet(12);
   /**
    * One bit per scalar device, bits 0 to 42, in the order tested in reading(). Bits 0 to 35 match
    * movableQuadData slots 0 to 35. Bits 36 to 42 match savedAcnetDevicesData slots 0 to 6, so
    * D:R3LLAM sets bit 36 and writes slot 0.
    */
   private BitSet bpmReadingDataReturned = new BitSet(43); 
   
   /**
    * Only slots 0 to 35 are written, one per movable-quad device tested in reading().
    */
   private double movableQuadData[] = new double [50];
   /**
    * Only slots 0 to 6 are written, by the devices tied to bits 36 to 42.
    */
   private double savedAcnetDevicesData[] = new double [10];
   
   /**
    * Keyed by device name with "[]" appended, for example "D:BPMP10[]", not by the bare name that
    * getDeviceName() returns.
    */
   private HashMap<String, double[]> bpmDataArrays;
   
   /**
    * Scalar callback. It stores the first good value for each known device, counts it, and runs
    * sortBPMData() when the shared count reaches 58. A name that matches none of the tests stores
    * nothing and is not counted. The tests are separate ifs rather than else-ifs, but since the
    * names are distinct at most one matches.
    */
   @Override
   public void reading(WhatDaq daq, int scaler, int errorCode, Date date,
         CollectionContext ctx, double value) {
      
      String currentACNETDeviceName = ((WhatDaq)daq).getDeviceName();
      if (classBugs) {
         System.out.println("Time: " + timeStamper() + " Device name: " + currentACNETDeviceName + " value = " + value);
      }
      
      // Good readings only. An error reading never stores a value or sets a bit, so that device
      // can still be filled by a later good reading.
      if (errorCode == 0) {
         if (currentACNETDeviceName.compareTo("D:MH1Q3") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingDataReturned.get(0)) {
               // A repeat reading of a device already stored leaves through this return. It
               // therefore skips both the error block and the completion check below, so only the
               // first good reading of each device is kept and counted.
               return;
            }
            movableQuadData[0] = value;
            bpmReadingDataReturned.set(0);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:MH1Q5") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingDataReturned.get(1)) {
               return;
            }
            movableQuadData[1] = value;
            bpmReadingDataReturned.set(1);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:MV1Q8") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingDataReturned.get(2)) {
               return;
            }
            movableQuadData[2] = value;
            bpmReadingDataReturned.set(2);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:MH1Q11") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingDataReturned.get(3)) {
               return;
            }
            movableQuadData[3] = value;
            bpmReadingDataReturned.set(3);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:MH1Q17") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingDataReturned.get(4)) {
               return;
            }
            movableQuadData[4] = value;
            bpmReadingDataReturned.set(4);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:MV2Q0") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingDataReturned.get(5)) {
               return;
            }
            movableQuadData[5] = value;
            bpmReadingDataReturned.set(5);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:MH2Q17") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingDataReturned.get(6)) {
               return;
            }
            movableQuadData[6] = value;
            bpmReadingDataReturned.set(6);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:MV2Q14") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingDataReturned.get(7)) {
               return;
            }
            movableQuadData[7] = value;
            bpmReadingDataReturned.set(7);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:MV2Q10") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingDataReturned.get(8)) {
               return;
            }
            movableQuadData[8] = value;
            bpmReadingDataReturned.set(8);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:MVD2Q4") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingDataReturned.get(9)) {
               return;
            }
            movableQuadData[9] = value;
            bpmReadingDataReturned.set(9);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:MV2Q2") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingDataReturned.get(10)) {
               return;
            }
            movableQuadData[10] = value;
            bpmReadingDataReturned.set(10);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:MVD3Q4") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingDataReturned.get(11)) {
               return;
            }
            movableQuadData[11] = value;
            bpmReadingDataReturned.set(11);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:MV3Q6") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingDataReturned.get(12)) {
               return;
            }
            movableQuadData[12] = value;
            bpmReadingDataReturned.set(12);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:MH3Q9") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingDataReturned.get(13)) {
               return;
            }
            movableQuadData[13] = value;
            bpmReadingDataReturned.set(13);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:MV3Q12") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingDataReturned.get(14)) {
               return;
            }
            movableQuadData[14] = value;
            bpmReadingDataReturned.set(14);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:MH3Q17") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingDataReturned.get(15)) {
               return;
            }
            movableQuadData[15] = value;
            bpmReadingDataReturned.set(15); 
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:MV4Q0") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingDataReturned.get(16)) {
               return;
            }
            movableQuadData[16] = value;
            bpmReadingDataReturned.set(16);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:MH4Q17") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingDataReturned.get(17)) {
               return;
            }
            movableQuadData[17] = value;
            bpmReadingDataReturned.set(17);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:MV4Q14") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingDataReturned.get(18)) {
               return;
            }
            movableQuadData[18] = value;
            bpmReadingDataReturned.set(18);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:MV4Q10") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingDataReturned.get(19)) {
               return;
            }
            movableQuadData[19] = value;
            bpmReadingDataReturned.set(19);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:MH4Q9") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingDataReturned.get(20)) {
               return;
            }
            movableQuadData[20] = value;
            bpmReadingDataReturned.set(20);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:MVD4Q8") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingDataReturned.get(21)) {
               return;
            }
            movableQuadData[21] = value;
            bpmReadingDataReturned.set(21); 
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:MH5Q3") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingDataReturned.get(22)) {
               return;
            }
            movableQuadData[22] = value;
            bpmReadingDataReturned.set(22);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:MV5Q4") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingDataReturned.get(23)) {
               return;
            }
            movableQuadData[23] = value;
            bpmReadingDataReturned.set(23);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:MV5Q6") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingDataReturned.get(24)) {
               return;
            }
            movableQuadData[24] = value;
            bpmReadingDataReturned.set(24);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:MH5Q9") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingDataReturned.get(25)) {
               return;
            }
            movableQuadData[25] = value;
            bpmReadingDataReturned.set(25);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:MV5Q12") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingDataReturned.get(26)) {
               return;
            }
            movableQuadData[26] = value;
            bpmReadingDataReturned.set(26);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:MH5Q17") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingDataReturned.get(27)) {
               return;
            }
            movableQuadData[27] = value;
            bpmReadingDataReturned.set(27);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:MV6Q0") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingDataReturned.get(28)) {
               return;
            }
            movableQuadData[28] = value;
            bpmReadingDataReturned.set(28);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:MH6Q17") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingDataReturned.get(29)) {
               return;
            }
            movableQuadData[29] = value;
            bpmReadingDataReturned.set(29);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:MV6Q14") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingDataReturned.get(30)) {
               return;
            }
            movableQuadData[30] = value;
            bpmReadingDataReturned.set(30);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:MS6Q12") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingDataReturned.get(31)) {
               return;
            }
            movableQuadData[31] = value;
            bpmReadingDataReturned.set(31);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:MH6Q7") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingDataReturned.get(32)) {
               return;
            }
            movableQuadData[32] = value;
            bpmReadingDataReturned.set(32);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:MHD6Q5") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingDataReturned.get(33)) {
               return;
            }
            movableQuadData[33] = value;
            bpmReadingDataReturned.set(33);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:MVD6Q4") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingDataReturned.get(34)) {
               return;
            }
            movableQuadData[34] = value;
            bpmReadingDataReturned.set(34);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:MV6Q2") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingDataReturned.get(35)) {
               return;
            }
            movableQuadData[35] = value;
            bpmReadingDataReturned.set(35);
            allValues++;
         }

         // From here the values go to savedAcnetDevicesData instead, with bit numbers 36 higher
         // than the slot index.
         if (currentACNETDeviceName.compareTo("D:R3LLAM") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingDataReturned.get(36)) {
               return;
            }
            savedAcnetDevicesData[0] = value;
            bpmReadingDataReturned.set(36);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:R3HLFB") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingDataReturned.get(37)) {
               return;
            }
            savedAcnetDevicesData[1] = value;
            bpmReadingDataReturned.set(37);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:R3LLFR") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingDataReturned.get(38)) {
               return;
            }
            savedAcnetDevicesData[2] = value;
            bpmReadingDataReturned.set(38);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:IBEAM") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingDataReturned.get(39)) {
               return;
            }
            savedAcnetDevicesData[3] = value;
            bpmReadingDataReturned.set(39);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:IB") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingDataReturned.get(40)) {
               return;
            }
            savedAcnetDevicesData[4] = value;
            bpmReadingDataReturned.set(40);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:BFIELD") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingDataReturned.get(41)) {
               return;
            }
            savedAcnetDevicesData[5] = value;
            bpmReadingDataReturned.set(41);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:724TOR") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingDataReturned.get(42)) {
               return;
            }
            savedAcnetDevicesData[6] = value;
            bpmReadingDataReturned.set(42);
            allValues++;
         }
      }

      // This block is exclusive with the one above. Every error adds to the shared counter,
      // whichever callback reported it.
      if (errorCode != 0) {
         badAcnetDeviceCount++;
         
         displaySomeStatus("Time: " + timeStamper() + " ERROR reading acnet device: " + currentACNETDeviceName + " with reading property!");
         publishMessage("Time: " + timeStamper() + " ERROR reading acnet device: " + currentACNETDeviceName + " with reading property!");
         if (classBugs) {
            System.out.println("Time: " + timeStamper() + " ERROR reading acnet device: " + currentACNETDeviceName + " with reading property!");
         }
         // Only the first error of each run of 25 raises a warning popup; the rest go to the
         // status line and published messages.
         if (badAcnetDeviceCount == 1) {
            postWarningMessage("ERROR reading acnet device: " + currentACNETDeviceName + " with reading property!");
         }
         // The 25 errors are counted across both callbacks. The counter is zeroed before the job
         // is stopped, so errors arriving afterwards start a new run and warn again at 1.
         if (badAcnetDeviceCount == 25) {
            postErrorMessage("ERROR reading acnet device: " + currentACNETDeviceName + " with reading property.  Stopping DAQ job!");
            badAcnetDeviceCount = 0;
            stopBPMJob();
         }
      }
      
      // Both callbacks add to one static counter, so the sort runs only when this call brings the
      // total to exactly 58. A call that stores nothing new, or that reports an error, leaves the
      // count unchanged. Once the count passes 58, the equality no longer holds and the sort is
      // not reached from here again.
      if (allValues == 58) {
         sortBPMData();
      }
   }
   
   /**
    * Array callback for the BPM devices. It uses the same scheme as reading(): the first good
    * array per device is stored and counted once, repeats return early, and errors go to the
    * shared error counter.
    */
   @Override
   public void readings(WhatDaq daq, int scaler, int errorCode, Date date,
         CollectionContext ctx, double[] values) {
     
      String currentACNETDeviceName = ((WhatDaq)daq).getDeviceName(); 
      if (classBugs) {
         System.out.println("Time: " + timeStamper() + currentACNETDeviceName);
      }

      if (errorCode == 0) {
         if (currentACNETDeviceName.compareTo("D:BPMP10") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingsDataReturned.get(0)) {
               return;
            }
            // The map holds the array passed in; this method makes no copy of it.
            bpmDataArrays.put("D:BPMP10[]", values);
            bpmReadingsDataReturned.set(0);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:BPMP20") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingsDataReturned.get(1)) {
               return;
            }
            bpmDataArrays.put("D:BPMP20[]", values);
            bpmReadingsDataReturned.set(1);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:BPMP30") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingsDataReturned.get(2)) {
               return;
            }
            bpmDataArrays.put("D:BPMP30[]", values);
            bpmReadingsDataReturned.set(2);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:BPMP40") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingsDataReturned.get(3)) {
               return;
            }
            bpmDataArrays.put("D:BPMP40[]", values);
            bpmReadingsDataReturned.set(3);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:BPMP50") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingsDataReturned.get(4)) {
               return;
            }
            bpmDataArrays.put("D:BPMP50[]", values);
            bpmReadingsDataReturned.set(4);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:BPMP60") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingsDataReturned.get(5)) {
               return;
            }
            bpmDataArrays.put("D:BPMP60[]", values);
            bpmReadingsDataReturned.set(5);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:BPMI10") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingsDataReturned.get(6)) {
               return;
            }
            bpmDataArrays.put("D:BPMI10[]", values);
            bpmReadingsDataReturned.set(6);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:BPMI20") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingsDataReturned.get(7)) {
               return;
            }
            bpmDataArrays.put("D:BPMI20[]", values);
            bpmReadingsDataReturned.set(7);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:BPMI30") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingsDataReturned.get(8)) {
               return;
            }
            bpmDataArrays.put("D:BPMI30[]", values);
            bpmReadingsDataReturned.set(8);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:BPMI40") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingsDataReturned.get(9)) {
               return;
            }
            bpmDataArrays.put("D:BPMI40[]", values);
            bpmReadingsDataReturned.set(9);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:BPMI50") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingsDataReturned.get(10)) {
               return;
            }
            bpmDataArrays.put("D:BPMI50[]", values);
            bpmReadingsDataReturned.set(10);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:BPMI60") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingsDataReturned.get(11)) {
               return;
            }
            bpmDataArrays.put("D:BPMI60[]", values);
            bpmReadingsDataReturned.set(11);
            allValues++;
         }
      }
      
      // Same thresholds as in reading(): a warning at 1 and a stop at 25, counted on the shared
      // counter.
      if (errorCode != 0) {
         badAcnetDeviceCount++;
         
         displaySomeStatus("Time: " + timeStamper() + " ERROR - Didn't receive all the BPM data from the front ends!  Bad device is: " + currentACNETDeviceName );
         publishMessage("Time: " + timeStamper() + " ERROR - Didn't receive all the BPM data from the front ends!  Bad device is: " + currentACNETDeviceName );
         if (classBugs) {
            System.out.println("Time: " + timeStamper() + " ERROR - Didn't receive all the BPM data from the front ends!  Bad device is: " + currentACNETDeviceName );
         }
         if (badAcnetDeviceCount == 1) {
            postWarningMessage("ERROR - Didn't receive all the BPM data from the front ends!  Bad device is: " + currentACNETDeviceName );
         }
         if (badAcnetDeviceCount == 25) {
            postErrorMessage("ERROR - Didn't receive all the BPM data from the front ends!  Bad device is: " + currentACNETDeviceName + " Stopping DAQ job!");
            badAcnetDeviceCount = 0;
            stopBPMJob();
         }
      }
      // Same completion check as in reading(), so whichever callback delivers the 58th first
      // arrival triggers the sort.
      if (allValues == 58) {
         sortBPMData();
      }
   }

   /**
    * Reports the outcome of every setting, good or bad, to the status display and published
    * messages. It changes no counters and does not touch the collected data. The device is shown
    * through its string form.
    */
   @Override
   public void settingComplete(WhatDaq device, int scaler, int errorCode,
                           Date date, CollectionContext ctx)
   {
      if (errorCode != 0)
      {
         displaySomeStatus("Time: " + timeStamper() + " Setting ERROR for ACNET Device: " + device);
         publishMessage("Time: " + timeStamper() + " Setting ERROR for ACNET Device: " + device);
         if (classBugs) {
            System.out.println("Time: " + timeStamper() + " Setting ERROR for ACNET Device: " + device);
         }
      }

      if (errorCode == 0)
      {
         displaySomeStatus("Time: " + timeStamper() + " settingComplete() for ACNET Device: " + device);
         publishMessage("Time: " + timeStamper() + " settingComplete() for ACNET Device: " + device);
         if (classBugs) {
            System.out.println("Time: " + timeStamper() + " settingComplete() for ACNET Device: " + device);
         }
      }
   }
}
