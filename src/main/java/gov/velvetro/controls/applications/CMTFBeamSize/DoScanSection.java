/*
 * Runs one section of a parameter scan on its own thread. It steps one or more settable devices
 * together, waits for fresh clock events, averages the readings of measurement devices, and
 * records and plots each point. The constructor validates and copies its inputs, scales every
 * device's step against the primary device, and builds or reuses a plot frame. start and resume
 * launch run, and stop clears the volatile scanning flag that run polls. Readings come from the
 * shared scanReadings table, locked on every access. Settings go through a SettingJob whose
 * callback interrupts the waiting thread when the reply arrives. Results reach the GUI through
 * GuiScanCommunication flags and message-window text.
 */
package gov.velvetro.controls.applications.CMTFBeamSize;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.base.util.Property;
import gov.velvetro.controls.daq.scaling.ReadSetScaling;
import gov.velvetro.controls.daq.scaling.Scalable;
import gov.velvetro.controls.daq.scaling.ScalingFactory;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.service.dmq.JobException;
import gov.velvetro.controls.service.dmq.SettingJob;
import gov.velvetro.controls.service.dmq.TimedNumberCallback;
import gov.velvetro.controls.service.proto.DAQData;
import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;
import gov.velvetro.controls.tools.timed.TimedDouble;
import gov.velvetro.controls.tools.timed.TimedError;
import gov.velvetro.controls.tools.timed.TimedNumber;
import gov.velvetro.controls.tools.timed.TimedNumberFactory;

import java.awt.Color;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * One instance handles one scan section. Once run reaches the end of its range, completed is set,
 * and any later start or resume only asks the GUI to press stop.
 */
class DoScanSection implements Runnable, DbServer.Constants
{

     /**
      * Each failing check posts a severe message and returns at once, leaving initializedOK false
      * and the remaining fields unset. start and resume test that flag and refuse to run. New
      * arrays and new Strings are built from the arguments, so later changes the caller makes to
      * its own arrays do not reach the scan.
      */
     DoScanSection(
          String primaryDevice,
          double plotMin,
          double plotMax,
          double primaryStepSize,
          String[] multDevice,
          String[] multDeviceSet,
          double[] multFactor,
          double[] multStart,
          boolean[] multStartFromInit,
          boolean[] multDeviceFlag,
          int readPeriod,
          SettingJob scanDeviceSettingJob,
          DMQDeviceReadingCallback dmqDeviceReadingCallbackEvent,
          int numMeasurementAverage,
          String[] measurementDevice,
          double[] measurementMin,
          double[] measurementMax,
          boolean[] measurementDeviceFlag,
          boolean measurementPeriodic,
          int measurementDelayOrPeriod,
          int numEventsToWait,
          int numEventsToWaitInitial,
          boolean[] fakeData,
          String[] fakeDataEventDevice,
          boolean showPoints,
          boolean connectPoints,
          int pointSize,
          int lineWidth,
          boolean grid,
          boolean restoreInitialCompletion,
          boolean restoreInitialStop,
          boolean monitorFlag,
          int monitorType,
          String monitorDevice,
          double monitorMin,
          double monitorMax,
          boolean reusePlotFrame,
          GuiScanCommunication scanCommunication,
          Hashtable<String, DAQDataPoint> scanReadings)
     {
          // The message window is fetched first because every validation failure below reports
          // through it.
          messageWindow = ApplicationMessageWindow.getApplicationMessageWindow();

          this.scanCommunication = scanCommunication;
          // The frame left by an earlier section is picked up here so that the reuse branch
          // further down can add overlays to it.
          this.plotFrame = scanCommunication.plotFrame;
          this.scanReadings = scanReadings;

          //////////////////////////////////////////////////////////////////////////////
          // CHECK PLOT LIMITS
          //////////////////////////////////////////////////////////////////////////////

          this.primaryDevice = new String(primaryDevice);

          this.plotMin = plotMin;
          this.plotMax = plotMax;

          // Equal limits are accepted; with plotMin equal to plotMax the section takes a single
          // point.
          if (plotMax < plotMin) {
               messageWindow.severe("Maximums must be greater than Minimums", Color.red);
               initializedOK = false;
               return;
          }

          this.primaryStepSize = primaryStepSize;

          //////////////////////////////////////////////////////////////////////////////
          // MULT DEVICE PARAMETERS
          //////////////////////////////////////////////////////////////////////////////

          maxMultDevices = multDevice.length;
          // All multi-device arrays are sized from multDevice.length. multDeviceSet, multFactor,
          // multStart, multStartFromInit and multDeviceFlag are indexed with the same i, so each
          // must be at least that long.
          this.multDevice = new String[maxMultDevices];
          this.multDeviceSet = new String[maxMultDevices];
          this.multFactor = new double[maxMultDevices];
          this.normalizedMultFactor = new double[maxMultDevices];
          this.multStart = new double[maxMultDevices];
          this.multStartFromInit = new boolean[maxMultDevices];
          this.multDeviceFlag = new boolean[maxMultDevices];
          // initialMultDevice and initialDeviceRead are filled by run on a fresh start and read
          // only by restoreInitialSettings.
          this.initialMultDevice = new double[maxMultDevices];
          this.initialDeviceRead = new boolean[maxMultDevices];

          this.scanDeviceSettingJob = scanDeviceSettingJob;
          this.dmqDeviceReadingCallbackEvent = dmqDeviceReadingCallbackEvent;
          this.restoreInitialCompletion = restoreInitialCompletion;
          this.restoreInitialStop = restoreInitialStop;

          for (int i=0;  i<maxMultDevices; i++) {
               this.multDeviceFlag[i] = multDeviceFlag[i];

               initialMultDevice[i] = 0.0;
               initialDeviceRead[i] = false;

               // Only enabled slots get a database lookup and a scaling check. Disabled slots get
               // empty names and zero factors, and every later loop skips them through
               // multDeviceFlag.
               if (multDeviceFlag[i]) {
                    this.multDevice[i] = new String(multDevice[i]);
                    this.multDeviceSet[i] = new String(multDeviceSet[i]);

                    this.multFactor[i] = multFactor[i];
                    normalizedMultFactor[i] = multFactor[i];
                    this.multStart[i] = multStart[i];
                    this.multStartFromInit[i] = multStartFromInit[i];

                    // The primary device is matched by exact, case-sensitive string equality. If
                    // its name appears in more than one enabled slot, the last matching slot
                    // becomes the primary.
                    if (primaryDevice.equals(multDevice[i])) {
                         primaryDeviceIndex = i;
                    }

                    // nameToDi returns 0 for both an SQL failure and an unknown name, so 0 is
                    // treated as the failure value here.
                    int di = nameToDi(this.multDevice[i]);

                    if (di == 0) {
                         messageWindow.severe("Error getting di for " + this.multDevice[i], Color.red);
                         initializedOK = false;
                         return;
                    }

                    // The scaling is requested for the setting property. Devices whose scaling is
                    // not a ReadSetScaling, or that report themselves as motor devices, stop
                    // construction.
                    ReadSetScaling scaling = getReadSetScaling(this.multDevice[i], di, Property.Constants.PRSET.asInt());

                    if (scaling == null) {
                         messageWindow.severe("Error getting setting pdb for " + this.multDevice[i], Color.red);
                         initializedOK = false;
                         return;
                    }

                    if (scaling.motorDevice()) {
                         messageWindow.severe(multDevice[i] + " is a Motor Control Device which is not supported in this program", Color.red);
                         initializedOK = false;
                         return;
                    }
               } else {
                    this.multDevice[i] = new String("");
                    this.multDeviceSet[i] = new String("");
                    this.multFactor[i] = 0.0;
                    normalizedMultFactor[i] = 0.0;
                    this.multStart[i] = 0.0;
                    this.multStartFromInit[i] = false;
               }
          }

          // The primary device must also be one of the enabled stepped devices, because its set
          // value drives the loop bound in run.
          if (primaryDeviceIndex < 0) {
               messageWindow.severe("Primary Device must have a cooresponding mult Device", Color.red);
               initializedOK = false;
               return;
          }

          // The raw factor of the primary slot becomes the divisor below, so zero is rejected
          // before any division happens.
          if (multFactor[primaryDeviceIndex] == 0.0) {
               messageWindow.severe("Bad primary device factor--" + multFactor[primaryDeviceIndex], Color.red);
               initializedOK = false;
               return;
          }

          // After this loop the primary slot's factor is 1.0 and the others are relative to it.
          // For example, with a primary factor of 2.0 and another factor of 0.5, the other device
          // gets 0.25, so a primary step of 1.0 moves it by 0.25. Disabled slots stay at 0.
          for (int i=0; i<maxMultDevices; i++) {
               normalizedMultFactor[i] /= multFactor[primaryDeviceIndex];
          }

          // The read period is clamped to at least 50 ms. waitPeriod, half of it, is the sleep
          // between polls of the event counters; for example, 200 gives 100 ms.
          if (readPeriod < 50) {
               readPeriod = 50;
          }

          this.readPeriod = readPeriod;
          waitPeriod = readPeriod / 2;

          //////////////////////////////////////////////////////////////////////////////
          // MEASUREMENT DEVICE PARAMETERS
          //////////////////////////////////////////////////////////////////////////////

          this.numMeasurementAverage = numMeasurementAverage;

          // The measurement arrays are sized from measurementDevice.length. Every slot, enabled or
          // not, is copied with new String, so each measurement name and fake event device name
          // must be non-null, and the min, max, flag and fake arrays must be at least as long.
          maxMeasurementDevices = measurementDevice.length;
          this.measurementDevice = new String[maxMeasurementDevices];
          this.measurementMin = new double[maxMeasurementDevices];
          this.measurementMax = new double[maxMeasurementDevices];
          this.measurementDeviceFlag = new boolean[maxMeasurementDevices];
          this.fakeDataEventDevice = new String[maxMeasurementDevices];
          this.fakeData = new boolean[maxMeasurementDevices];

          for (int i=0; i<maxMeasurementDevices; i++) {
               this.measurementDevice[i] = new String(measurementDevice[i]);
               this.measurementMin[i] = measurementMin[i];
               this.measurementMax[i] = measurementMax[i];

               // The limits are checked even for slots whose measurement flag is off.
               if (measurementMax[i] < measurementMin[i]) {
                    messageWindow.severe("Maximums must be greater than Minimums", Color.red);
                    initializedOK = false;
                    return;
               }

               this.measurementDeviceFlag[i] = measurementDeviceFlag[i];
               this.fakeDataEventDevice[i] = new String(fakeDataEventDevice[i]);
               this.fakeData[i] = fakeData[i];
          }

          this.measurementPeriodic = measurementPeriodic;
          this.measurementDelayOrPeriod = measurementDelayOrPeriod;

          // In periodic mode the poll interval grows to half the measurement period when that is
          // longer. For example, a readPeriod of 100 gives a wait of 50, and a period of 400
          // raises it to 200.
          if (measurementPeriodic && (measurementDelayOrPeriod/2) > waitPeriod) {
               waitPeriod = measurementDelayOrPeriod/2;
          }

          this.numEventsToWait = numEventsToWait;
          this.numEventsToWaitInitial = numEventsToWaitInitial;

          //////////////////////////////////////////////////////////////////////////////
          // PLOT PARAMETERS
          //////////////////////////////////////////////////////////////////////////////

          this.showPoints = showPoints;
          this.connectPoints = connectPoints;
          this.pointSize = pointSize;
          this.lineWidth = lineWidth;
          this.grid = grid;

          //////////////////////////////////////////////////////////////////////////////
          // MISCELLANEOUS PARAMETER
          //////////////////////////////////////////////////////////////////////////////

          this.monitorFlag = monitorFlag;

          // An out-of-range monitorType falls back to 0. Type 0 checks the monitor once after each
          // point and ends the section when it is out of range. Type 1 repeats a sample until the
          // monitor is back in range.
          if ((monitorType < 0) || (monitorType > 1)) {
               monitorType = 0;
          }

          this.monitorType = monitorType;

          this.monitorDevice = new String(monitorDevice);
          this.monitorMin = monitorMin;
          this.monitorMax = monitorMax;

          // The monitor limits are validated only when monitoring is switched on.
          if (monitorFlag && (monitorMax < monitorMin)) {
               messageWindow.severe("Maximums must be greater than Minimums", Color.red);
               initializedOK = false;
               return;
          }

          //////////////////////////////////////////////////////////////////////////////
          // MEASUREMENT PARAMETERS
          //////////////////////////////////////////////////////////////////////////////

          multSet = new double[maxMultDevices];
          multRead = new double[maxMultDevices];
          multReadTimeStamp = new long[maxMultDevices];
          measurement = new double[maxMeasurementDevices];
          measurementTimeStamp = new long[maxMeasurementDevices];
          plotDataSetIndex = new int[maxMeasurementDevices];

          // The point count for the plot is the integer part of the range divided by the step,
          // plus one. For example, 0 to 10 with a step of 2.5 gives 4 + 1 = 5, and a step of 3
          // gives 3.33, truncated to 3, plus 1 = 4.
          numPts = (int)Math.abs((plotMin - plotMax)/primaryStepSize) + 1;

          /////////////////////////////////////////////////////////////////////////////
          // CREATE PLOT FRAME
          /////////////////////////////////////////////////////////////////////////////

          if ((plotFrame != null) && reusePlotFrame) {
               // In reuse mode, each enabled measurement becomes an overlay data set on the
               // existing frame. Disabled slots get index -1 and are never plotted.
               for (int i=0; i<maxMeasurementDevices; i++) {
                    if (!measurementDeviceFlag[i]) {
                         plotDataSetIndex[i] = -1;
                    } else {
                         plotDataSetIndex[i] = plotFrame.addMeasurementDeviceOverlayDataSet(measurementDevice[i]);
                    }
               }
          } else {
               // Without reuse, the old frame is dropped from both this object and the shared
               // communication object. A new frame is built around the first enabled measurement
               // device, which takes data set index 0, and later enabled devices are added to it.
               // If no device is enabled, no frame is built, but the measurement-device check
               // below rejects the section.
               plotFrame = null;
               scanCommunication.plotFrame = plotFrame;

               for (int i=0; i<maxMeasurementDevices; i++) {
                    if (!measurementDeviceFlag[i]) {
                         plotDataSetIndex[i] = -1;
                    } else {
                         if (plotFrame == null) {
                              plotDataSetIndex[i] = 0;

                              plotFrame = new BeamSizePlotFrame(primaryDevice, plotMin, plotMax, measurementDevice[i], measurementMin[i], measurementMax[i], numPts, showPoints, connectPoints,  pointSize, lineWidth, grid);
                              scanCommunication.plotFrame = plotFrame;
                         } else {
                              plotDataSetIndex[i] = plotFrame.addMeasurementDeviceDataSet(measurementDevice[i], measurementMin[i], measurementMax[i]);
                         }
                    }
               }
          }

          // FAKE DATA PARAMS

          fakeXAvg = new double[maxMeasurementDevices];
          fakeXSig = new double[maxMeasurementDevices];
          fakeMax = new double[maxMeasurementDevices];
          fakeMin = new double[maxMeasurementDevices];
          xFakeExpFactor = new double[maxMeasurementDevices];

          for (int i=0; i<maxMeasurementDevices; i++) {
               // Each fake curve is a Gaussian sitting on measurementMin, with height
               // measurementMax minus measurementMin, centred on the middle of the plot range. Its
               // sigma is a tenth of the range times (i+2)/2. For example, over a range of 0 to
               // 10, slot 0 has sigma 1.0 and exponent factor 0.5, and slot 1 has sigma 1.5.
               fakeMax[i] = measurementMax[i] - measurementMin[i];
               fakeMin[i] = measurementMin[i];
               fakeXAvg[i] = (plotMax + plotMin)/2;
               fakeXSig[i] = Math.abs((plotMax - plotMin)/10) * ((double)(i+2)/2.0);
               xFakeExpFactor[i] = 1.0/(fakeXSig[i]*fakeXSig[i]*2.0);
          }

          // GET READINGS

          waitMeasurementDevice = new String[maxMeasurementDevices];
          measurementReadDevice = new String[maxMeasurementDevices];

          for (int i=0; i<maxMeasurementDevices; i++) {
               // A fake slot waits on the events of the named real device but reads its value
               // under the key "FAKE" plus the 1-based slot number, so slot 0 reads "FAKE1". The
               // scan loop supplies that key through the reading callback.
               if (fakeData[i]) {
                    waitMeasurementDevice[i] = new String(fakeDataEventDevice[i]);
                    measurementReadDevice[i] = new String("FAKE" + (i+1));
               }  else {
                    waitMeasurementDevice[i] = new String(measurementDevice[i]);
                    measurementReadDevice[i] = new String(measurementDevice[i]);
               }

               // The first enabled measurement slot becomes the wait device whose event count
               // paces every sample.
               if ((iiWaitDevice < 0) && measurementDeviceFlag[i]) {
                    iiWaitDevice = i;
               }
          }

          if (iiWaitDevice < 0) {
               messageWindow.severe("No Measurement Devices", Color.red);
               initializedOK = false;
               return;
          }

          // This is reached only when every check above has passed.
          initializedOK = true;
     }

     /**
      * start does nothing if a scan thread is already marked as running. If initialization failed
      * or the section already completed, it only asks the GUI to press stop.
      */
     void start()
     {
          if (!initializedOK || completed) {
               scanCommunication.stopButtonDoClick = true;
               scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
               return;
          }

          if (!scanning) {
               scanning = true;
               started = true;
               scan = new Thread(this);
               scan.start();
          }
     }

     /**
      * resumeFlag is set only after an earlier start. An aborted or stopped run leaves started
      * true, so run continues from the current set readings instead of the configured start
      * values. Without an earlier start, resume behaves like start.
      */
     void resume()
     {
          if (!initializedOK || completed) {
               scanCommunication.stopButtonDoClick = true;
               scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
               return;
          }

          if (!scanning) {
               if (started) {
                    resumeFlag = true;
               }

               start();
          }
     }

     /**
      * Clearing scanning lets run leave at its next check, which happens inside the event-wait
      * loop and after each point. With join, the caller blocks for at most 10 s. The restore runs
      * on the calling thread, and only when a scan was actually running.
      */
     void stop(boolean join)
     {
          boolean wasScanning = scanning;

          scanning = false;

          if (wasScanning && (scan != null) && join) {
               try {
                    scan.join(10000);
               } catch (InterruptedException e)
               {
               }
          }

          // The thread reference is dropped even when the join timed out.
          scan = null;

          if (wasScanning) {
               messageWindow.info("Scan Stopped", darkGreen);

               if (restoreInitialStop) {
                    restoreInitialSettings();
               }
          }

          // The plot is marked complete on every call, whether or not a scan was running.
          plotFrame.plotComplete();
     }

     boolean getScanning()
     {
          return scanning;
     }

     boolean getStarted()
     {
          return started;
     }

     boolean getInitializedOK()
     {
          return initializedOK;
     }

     /**
      * Returns the live list that run keeps appending to while scanning.
      */
     ArrayList<ScanDataPoint> getData()
     {
          return scanData;
     }

     /**
      * These getters return the internal arrays themselves, so changes made by a caller reach the
      * running section.
      */
     String[] getMultDevices()
     {
          return multDevice;
     }

     boolean[] getMultDeviceFlags()
     {
          return multDeviceFlag;
     }

     String[] getMeasurementDevices()
     {
          return measurementDevice;
     }

     boolean[] getMeasurementDeviceFlags()
     {
          return measurementDeviceFlag;
     }

     BeamSizePlotFrame getPlotFrame()
     {
          return plotFrame;
     }

     /**
      * Does nothing until a fresh, non-resumed run has captured the initial values. Each enabled
      * device is written back in slot order and waits up to 10 s for its reply. A failure on one
      * device is reported and skipped so the others are still restored, and the success message
      * appears only when none failed.
      */
     void restoreInitialSettings()
     {
          if (!initialDevicesRead) {
               return;
          }

          boolean error = false;

          for (int i=0; i<maxMultDevices; i++) {
               if (multDeviceFlag[i]) {
                    if (!initialDeviceRead[i]) {
                         String message = multDevice[i] + " not restored because it was not successfully read initially";
                         messageWindow.severe(message, Color.red);
                         error = true;
                         continue;
                    }

                    // The stored double is wrapped as a timed value and converted to the protocol
                    // reply that setData sends.
                    DAQData.Reply xReply = TimedNumberFactory.toProto(new TimedDouble(initialMultDevice[i]));
                    SettingCommunication settingCommunication = new SettingCommunication(multDeviceSet[i], Thread.currentThread());
                    ScanDeviceSettingCallback scanDeviceSettingCallback = new ScanDeviceSettingCallback(settingCommunication);
                    // The callback is registered before setData so that a fast reply cannot arrive
                    // unobserved. SettingCommunication captures the calling thread, so the
                    // callback interrupts whichever thread runs this restore.
                    scanDeviceSettingJob.addDataCallback(scanDeviceSettingCallback);

                    // The callback interrupts this thread when the setting completes
                    boolean settingHang = true;

                    try
                    {
                         scanDeviceSettingJob.setData(multDeviceSet[i], xReply);
                    } catch (JobException e)
                    {
                         messageWindow.severe(multDevice[i] + " JobException on restoring x device " + e.getFacilityCode() + " " + e.getErrorNumber(), Color.red);
                         messageWindow.severe("       " + e.toString(), Color.red);

                         scanDeviceSettingJob.removeDataCallback(scanDeviceSettingCallback);
                         error = true;
                         continue;
                    }

                    try
                    {
                         // The 10 s sleep is the wait itself. An interrupt ends it early and
                         // counts as the reply having arrived; if the sleep runs its full length,
                         // the setting is reported as timed out.
                         Thread.sleep(10000);
                    } catch (InterruptedException e)
                    {
                         settingHang = false;
                    }

                    if (settingHang) {
                         messageWindow.severe(multDevice[i] + " Setting Timeout in restoring x device " + settingCommunication.error + "  " + settingCommunication.settingComplete, Color.red);
                         scanDeviceSettingJob.removeDataCallback(scanDeviceSettingCallback);
                         error = true;
                         continue;
                    }

                    // error keeps its nonzero starting value unless the callback ran. After the
                    // callback it is 0 on success or the converted facility error.
                    if (settingCommunication.error != 0) {
                         messageWindow.severe(multDevice[i] + " Setting Error in restoring x device " + settingCommunication.error + "  " + settingCommunication.settingComplete, Color.red);
                         scanDeviceSettingJob.removeDataCallback(scanDeviceSettingCallback);
                         error = true;
                         continue;
                    }

                    // The callback is removed on every path so it cannot interrupt a later wait
                    // for a different setting.
                    scanDeviceSettingJob.removeDataCallback(scanDeviceSettingCallback);
               }
          }

          if (!error) {
               messageWindow.info("Devices Restored to inital values", darkGreen);
          }
     }

     public void run()
     {
          // Guards against running with no wait device, although the constructor already rejects
          // that case.
          if (iiWaitDevice < 0) {
               scanning = false;
               messageWindow.info("Scan Stopped--no measurement devices", darkGreen);
               scanCommunication.stopButtonDoClick = true;
               scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
               scan = null;
               return;
          }

          // Covers a stop that arrived after the thread was created but before it reached this
          // point.
          if (!scanning) {
               scanning = false;
               messageWindow.info("Scan Stopped", darkGreen);
               scanCommunication.stopButtonDoClick = true;
               scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
               scan = null;
               return;
          }

          // On a fresh start, the current setting of each enabled device is read under its set
          // name and kept for a later restore. The first point uses either that value or the
          // configured start. Any missing or errored reading aborts before a single setting is
          // made.
          if (!resumeFlag) {
               for (int i=0; i<maxMultDevices; i++) {
                    if (multDeviceFlag[i]) {
                         DAQDataPoint now = null;

                         synchronized (scanReadings) {
                              now = scanReadings.get(multDeviceSet[i]);
                         }

                         if (now == null) {
                              messageWindow.severe("Scan aborting because of DAQ error--No Initial Set Data", Color.red);
                              scanning = false;
                              scanCommunication.stopButtonDoClick = true;
                              scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                              return;
                         }

                         if (now.error != 0) {
                              messageWindow.severe("Scan aborting because of DAQ error--No Initial Set Data", Color.red);
                              scanning = false;
                              scanCommunication.stopButtonDoClick = true;
                              scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                              return;
                         }

                         initialMultDevice[i] = now.reading;
                         initialDeviceRead[i] = true;

                         if (multStartFromInit[i]) {
                              multSet[i] = initialMultDevice[i];
                         } else {
                              multSet[i] = multStart[i];
                         }
                    }
               }

               // This flag enables restoreInitialSettings from here on.
               initialDevicesRead = true;
          } else {
               // On resume, stepping continues from the present setting readings, and the initial
               // values from the first start are kept for restore.
               for (int i=0; i<maxMultDevices; i++) {
                    if (multDeviceFlag[i]) {
                         DAQDataPoint now = null;

                         synchronized (scanReadings) {
                              now = scanReadings.get(multDeviceSet[i]);
                         }

                         if (now == null) {
                              messageWindow.severe("Scan aborting because of DAQ error--No Initial Set Data", Color.red);
                              scanning = false;
                              scanCommunication.stopButtonDoClick = true;
                              scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                              return;
                         }

                         if (now.error != 0) {
                              messageWindow.severe("Scan aborting because of DAQ error--No Initial Set Data", Color.red);
                              scanning = false;
                              scanCommunication.stopButtonDoClick = true;
                              scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                              return;
                         }

                         multSet[i] = now.reading;
                    }
               }
          }

          if (resumeFlag) {
               messageWindow.info("Scan Resumed", darkGreen);
          } else {
               messageWindow.info("Scan Started", darkGreen);
          }

          // The plot is marked incomplete while points are still being added.
          plotFrame.plotIncomplete();

          // Clearing resumeFlag means a later plain start captures initial values again.
          resumeFlag = false;
          scanCommunication.stopButtonDoClick = false;

          // This local shadows the field: the first point waits numEventsToWaitInitial events, and
          // the end of each pass switches to numEventsToWait.
          int numEventsToWait = this.numEventsToWaitInitial;

          // The loop runs while the primary set value lies inside the plot range, limits included.
          // For example, a start of 0 with a step of 2.5 and a maximum of 10 takes points at 0,
          // 2.5, 5, 7.5 and 10, then stops at 12.5. A start outside the range skips the loop and
          // goes straight to completion.
          while ((multSet[primaryDeviceIndex] >= plotMin) && (multSet[primaryDeviceIndex] <= plotMax)) {
               // Devices are set one at a time in slot order, and each must confirm its setting
               // before the next is sent.
               for (int i=0; i<maxMultDevices; i++) {
                    if (multDeviceFlag[i]) {
                         DAQData.Reply xReply = TimedNumberFactory.toProto(new TimedDouble(multSet[i]));
                         SettingCommunication settingCommunication = new SettingCommunication(multDeviceSet[i], Thread.currentThread());
                         ScanDeviceSettingCallback scanDeviceSettingCallback = new ScanDeviceSettingCallback(settingCommunication);
                         scanDeviceSettingJob.addDataCallback(scanDeviceSettingCallback);

                         // The callback interrupts this thread when the setting completes
                         boolean settingHang = true;

                         try
                         {
                              scanDeviceSettingJob.setData(multDeviceSet[i], xReply);
                         } catch (JobException e)
                         {
                              messageWindow.severe(multDevice[i] + " JobException on set---Scan Aborted " + e.getFacilityCode() + " " + e.getErrorNumber(), Color.red);
                              messageWindow.severe("       " + e.toString(), Color.red);

                              scanDeviceSettingJob.removeDataCallback(scanDeviceSettingCallback);
                              scanning = false;
                              scanCommunication.stopButtonDoClick = true;
                              scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                              return;
                         }

                         try
                         {
                              Thread.sleep(10000);
                         } catch (InterruptedException e)
                         {
                              settingHang = false;
                         }

                         if (settingHang) {
                              messageWindow.severe(multDevice[i] + " Setting Timeout---Scan Aborted " + settingCommunication.error + "  " + settingCommunication.settingComplete, Color.red);
                              scanDeviceSettingJob.removeDataCallback(scanDeviceSettingCallback);
                              scanning = false;
                              scanCommunication.stopButtonDoClick = true;
                              scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                              return;
                         }

                         if (settingCommunication.error != 0) {
                              messageWindow.severe(multDevice[i] + " Setting Error---Scan Aborted " + settingCommunication.error + "  " + settingCommunication.settingComplete, Color.red);
                              scanDeviceSettingJob.removeDataCallback(scanDeviceSettingCallback);
                              scanning = false;
                              scanCommunication.stopButtonDoClick = true;
                              scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                              return;
                         }

                         scanDeviceSettingJob.removeDataCallback(scanDeviceSettingCallback);
                    }
               }

               // FAKE DATA

               for (int i=0; i<maxMeasurementDevices; i++) {
                    // A simulated reading for each enabled fake slot is pushed through the reading
                    // callback, computed from the primary set value. For example, over a range of
                    // 0 to 10, slot 0 at x = 6 has delX = 1 and exponent 0.5, giving about 0.607
                    // of the height above the minimum.
                    if (measurementDeviceFlag[i]  && fakeData[i]) {
                         double delX = multSet[primaryDeviceIndex] - fakeXAvg[i];
                         double value = fakeMax[i] * Math.exp(-(delX*delX*xFakeExpFactor[i])) + fakeMin[i];

                         TimedDouble dvalue = new TimedDouble(value);

                         dmqDeviceReadingCallbackEvent.dataChanged(measurementReadDevice[i], dvalue);
                    }
               }

               // The accumulators are cleared before averaging this point.
               for (int i=0; i<maxMeasurementDevices; i++) {
                    measurement[i] = 0.0;
               }

               // numMeasurementAverage samples are summed, and each one waits for new events. With
               // a count of 0 this loop never runs, and the division below yields 0.0/0, which is
               // NaN.
               for (int ii=0; ii<numMeasurementAverage; ii++) {
                    boolean dataRetry;
                    int badCyles = 0;

                    // The do-while repeats the wait-and-sample step only in monitor type 1, while
                    // the monitor reads out of range.
                    do {
                         long ref_tclk = 0;

                         // In retry mode dataRetry starts true and is cleared only by an in-range
                         // monitor reading, so a sample is never accepted without a monitor check.
                         dataRetry = monitorFlag && (monitorType == 1);

                         DAQDataPoint now = null;

                         synchronized (scanReadings) {
                              now = scanReadings.get(waitMeasurementDevice[iiWaitDevice]);
                         }

                         if (now == null) {
                              messageWindow.severe("Scan aborting because of DAQ error--No Data(perhaps due to no clock events)", Color.red);
                              scanning = false;
                              scanCommunication.stopButtonDoClick = true;
                              scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                              return;
                         }

                         if (now.error != 0) {
                              messageWindow.severe("Scan aborting because of DAQ error", Color.red);
                              scanning = false;
                              scanCommunication.stopButtonDoClick = true;
                              scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                              return;
                         }

                         // This snapshot of the wait device's event count is the reference that
                         // new events are counted from.
                         ref_tclk = now.count;

                         DAQDataPoint multMes = null;

                         synchronized (scanReadings) {
                              multMes = scanReadings.get(multDevice[primaryDeviceIndex]);
                         }

                         if (multMes == null) {
                              messageWindow.severe("Scan aborting because of DAQ error--No Data(perhaps due to no clock events)", Color.red);
                              scanning = false;
                              scanCommunication.stopButtonDoClick = true;
                              scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                              return;
                         }

                         if (multMes.error != 0) {
                              messageWindow.severe("Scan aborting because of DAQ error", Color.red);
                              scanning = false;
                              scanCommunication.stopButtonDoClick = true;
                              scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                              return;
                         }

                         // The primary device's readback count is also snapshotted, so its
                         // readback must refresh at least once before the sample is taken.
                         long multDeviceRef_tclk = multMes.count;

                         try
                         {
                              // The first sleep gives new data time to arrive before the first
                              // poll.
                              Thread.sleep(waitPeriod);
                         } catch (InterruptedException e)
                         {
                         }

                         boolean wait_not_release = true;
                         boolean wait_again = true;
                         boolean multDeviceWaitAgain = true;
                         int dlycount = 0;

                         // The loop exits when the wait device has advanced by numEventsToWait
                         // events and the primary readback count has advanced by at least one.
                         // Each condition, once met, is not checked again. For example, with a
                         // reference of 100 and a wait of 3, the wait device is satisfied at count
                         // 103.
                         while (wait_not_release) {
                              // On stop the thread simply returns, because stop itself posts the
                              // message, restores and updates the plot.
                              if (!scanning) {
                                   scanning = false;
                                   return;
                              }

                              if (wait_again) {
                                   DAQDataPoint ni = null;

                                   synchronized (scanReadings) {
                                        ni = scanReadings.get(waitMeasurementDevice[iiWaitDevice]);
                                   }

                                   if (ni == null) {
                                        messageWindow.severe("Scan aborting because of DAQ error--No Data(perhaps due to no clock events)", Color.red);
                                        scanning = false;
                                        scanCommunication.stopButtonDoClick = true;
                                        scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                                        return;
                                   }

                                   if (ni.error != 0) {
                                        messageWindow.severe("Scan aborting because of DAQ error", Color.red);
                                        scanning = false;
                                        scanCommunication.stopButtonDoClick = true;
                                        scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                                        return;
                                   }

                                   long tclk = ni.count;

                                   // If the count falls below the reference, the reference moves
                                   // down to the new count, so the difference is counted from the
                                   // lower value.
                                   if (tclk < ref_tclk) {
                                        ref_tclk = tclk;
                                   }

                                   // A wait of zero or less is satisfied on the first poll.
                                   if (tclk - ref_tclk >= numEventsToWait) {
                                        wait_again = false;
                                   }
                              }

                              if (multDeviceWaitAgain) {
                                   DAQDataPoint ni = null;

                                   synchronized (scanReadings) {
                                        ni = scanReadings.get(multDevice[primaryDeviceIndex]);
                                   }

                                   if (ni == null) {
                                        messageWindow.severe("Scan aborting because of DAQ error--No Data(perhaps due to no clock events)", Color.red);
                                        scanning = false;
                                        scanCommunication.stopButtonDoClick = true;
                                        scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                                        return;
                                   }

                                   if (ni.error != 0) {
                                        messageWindow.severe("Scan aborting because of DAQ error", Color.red);
                                        scanning = false;
                                        scanCommunication.stopButtonDoClick = true;
                                        scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                                        return;
                                   }

                                   long multDeviceTicks = ni.count;

                                   if (multDeviceTicks < multDeviceRef_tclk) {
                                        multDeviceRef_tclk = multDeviceTicks;
                                   }

                                   if (multDeviceTicks - multDeviceRef_tclk >= 1) {
                                        multDeviceWaitAgain = false;
                                   }
                              }

                              wait_not_release = wait_again || multDeviceWaitAgain;

                              if (wait_not_release) {
                                   try
                                   {
                                        Thread.sleep(waitPeriod);
                                   } catch (InterruptedException e)
                                   {
                                   }

                                   // The wait gives up after 1800 extra sleeps. With a waitPeriod
                                   // of 50 ms that is about 90 s.
                                   if (++dlycount > 1800) {
                                        messageWindow.severe("Scan aborting because of no events", Color.red);
                                        scanning = false;
                                        scanCommunication.stopButtonDoClick = true;
                                        scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                                        return;
                                   }
                              }
                         }

                         // In monitor type 1, an out-of-range reading counts a bad cycle and
                         // repeats the whole event wait for the same sample. badCyles starts again
                         // at zero for every averaged sample, and the 21st consecutive bad reading
                         // aborts.
                         if (monitorFlag && (monitorType == 1)) {
                              DAQDataPoint ni = null;

                              synchronized (scanReadings) {
                                   ni = scanReadings.get(monitorDevice);
                              }

                              if (ni == null) {
                                   messageWindow.severe("Scan aborting because of DAQ error--No Data(perhaps due to no clock events)", Color.red);
                                   scanning = false;
                                   scanCommunication.stopButtonDoClick = true;
                                   scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                                   return;
                              }

                              if (ni.error != 0) {
                                   messageWindow.severe("Scan aborting because of DAQ error", Color.red);
                                   scanning = false;
                                   scanCommunication.stopButtonDoClick = true;
                                   scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                                   return;
                              }

                              double mVal  = ni.reading;

                              if ((mVal < monitorMin) || (mVal > monitorMax)) {
                                   badCyles++;

                                   if (badCyles > 20) {
                                        messageWindow.severe("Scan aborting because of more than 20 bad pulses in a row", Color.red);
                                        scanning = false;
                                        scanCommunication.stopButtonDoClick = true;
                                        scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                                        return;
                                   }
                              } else {
                                   dataRetry = false;
                              }
                         }
                    } while (dataRetry);

                    // After the wait, the readback and timestamp of every enabled stepped device
                    // are taken; disabled slots are zeroed.
                    for (int i=0; i<maxMultDevices; i++) {
                         if (!multDeviceFlag[i]) {
                              multRead[i] = 0.0;
                              multReadTimeStamp[i] = 0;

                              continue;
                         }

                         DAQDataPoint nd = null;

                         synchronized (scanReadings) {
                              nd = scanReadings.get(multDevice[i]);
                         }

                         if (nd == null) {
                              messageWindow.severe("Scan aborting because of DAQ error--No Data(perhaps due to no clock events)", Color.red);
                              scanning = false;
                              scanCommunication.stopButtonDoClick = true;
                              scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                              return;
                         }

                         if (nd.error != 0) {
                              messageWindow.severe("Scan aborting because of DAQ error", Color.red);
                              scanning = false;
                              scanCommunication.stopButtonDoClick = true;
                              scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                              return;
                         }

                         multRead[i] = nd.reading;
                         multReadTimeStamp[i] = nd.timeStamp;
                    }

                    double xRead = multRead[primaryDeviceIndex];

                    // Readings are summed per device. The timestamp kept for a device is the one
                    // from its last sample.
                    for (int i=0; i<maxMeasurementDevices; i++) {
                         if (!measurementDeviceFlag[i]) {
                              measurement[i] = 0;
                              measurementTimeStamp[i] = 0;

                              continue;
                         }

                         DAQDataPoint nd = null;

                         synchronized (scanReadings) {
                              nd = scanReadings.get(measurementReadDevice[i]);
                         }

                         if (nd == null) {
                              messageWindow.severe("Scan aborting because of DAQ error--No Data(perhaps due to no clock events)", Color.red);
                              scanning = false;
                              scanCommunication.stopButtonDoClick = true;
                              scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                              return;
                         }

                         if (nd.error != 0) {
                              messageWindow.severe("Scan aborting because of DAQ error", Color.red);
                              scanning = false;
                              scanCommunication.stopButtonDoClick = true;
                              scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                              return;
                         }

                         double reading = nd.reading;

                         measurement[i] += reading;

                         measurementTimeStamp[i] = nd.timeStamp;
                    }
               }

               // Each sum is divided by the sample count; for example, samples of 1.0, 2.0 and 3.0
               // give 2.0. The average is plotted against the primary device's readback, not its
               // set value.
               for (int i=0; i<maxMeasurementDevices; i++) {
                    if (!measurementDeviceFlag[i]) {
                         measurement[i] = 0;
                         measurementTimeStamp[i] = 0;

                         continue;
                    }

                    measurement[i] /= numMeasurementAverage;

                    if (plotFrame != null) {
                         plotFrame.addDataPoint(plotDataSetIndex[i], multRead[primaryDeviceIndex], measurement[i]);
                    }
               }

               // One record is added per step, holding set values, readbacks, averaged
               // measurements and timestamps.
               scanData.add(new ScanDataPoint(multSet, multRead, multReadTimeStamp, measurement, measurementTimeStamp));

               // In monitor type 0 the point is already recorded when the monitor is checked. An
               // out-of-range reading breaks out of the stepping loop, skips the step increment
               // below, and ends the section through the normal completion path.
               if (monitorFlag && (monitorType == 0)) {
                    DAQDataPoint mon = null;

                    synchronized (scanReadings) {
                         mon = scanReadings.get(monitorDevice);
                    }

                    if (mon == null) {
                         messageWindow.severe("Scan aborting because of DAQ error--No Data(perhaps due to no clock events)", Color.red);
                         scanning = false;
                         scanCommunication.stopButtonDoClick = true;
                         scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                         return;
                    }

                    if (mon.error != 0) {
                         messageWindow.severe("Scan aborting because of DAQ error", Color.red);
                         scanning = false;
                         scanCommunication.stopButtonDoClick = true;
                         scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                         return;
                    }

                    double mval = mon.reading;

                    if ((mval < monitorMin) || (mval > monitorMax)) {
                         messageWindow.severe("Scan stopping because monitor reading is out of range: " + mval, Color.red);
                         break;
                    }
               }

               // Every enabled device moves by its normalized factor times the step. Continuing
               // the earlier example, a step of 2.5 moves the primary by 2.5 and a device with
               // factor 0.25 by 0.625.
               for (int i=0; i<maxMultDevices; i++) {
                    if (multDeviceFlag[i]) {
                         multSet[i] += normalizedMultFactor[i] * primaryStepSize;
                    }
               }

               // This catches a stop that arrived while the point was being set or measured, so
               // the completion path does not run after a stop.
               if (!scanning) {
                    return;
               }

               // Every point after the first waits the regular number of events.
               numEventsToWait = this.numEventsToWait;
          }

          messageWindow.info("Scan Section Completed", darkGreen);

          // Once completed is set, later start and resume calls refuse to run this section.
          completed = true;

          if (restoreInitialCompletion) {
               restoreInitialSettings();
          }

          scan = null;
          started = false;
          scanning = false;

          // The GUI is asked to press stop, tagged with the scan-section type, so it can finish
          // the section on its side.
          scanCommunication.stopButtonDoClick = true;
          scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
     }

     /**
      * Looks up the device's di in the device table through the adbs server, using the trimmed
      * name quoted with PQLQuote. It returns the first row's value, or 0 after posting a message
      * when the query fails or finds no row.
      */
     public int nameToDi(String name)
     {
          String command = new String(name).trim();
          command = "SELECT di FROM accdb.device WHERE name = " + DbServer.PQLQuote(command);

          DbServer dbServer;
          int di;
          CachedResultSet crs = null;

          try
          {
               dbServer = DbServer.getDbServer("adbs");
               crs = dbServer.executeQuery(command);
          } catch (SQLException e) {
               e.printStackTrace();
               messageWindow.severe("SQL error on name to di conversion ", Color.red);
               String message = "   " + e.getMessage();
               messageWindow.severe(message, Color.red);

               return 0;
          }

          if (crs.size() < 1) {
               String message = new String(name).trim() + " is a Bad device";
               messageWindow.severe(message, Color.red);
               return 0;
          } else {
               crs.first();
               di = crs.getInt (1);
               return di;
          }
     }

     /**
      * Returns the setting scaling for the device, or null after posting a message when the lookup
      * throws, returns nothing, or returns a scaling that is not a ReadSetScaling.
      */
     public ReadSetScaling getReadSetScaling(String device, int di, int setting)
     {
          Scalable scaling;

          try
          {
               scaling = ScalingFactory.getScaling(di,setting);
          } catch (AcnetException e)
          {
               messageWindow.severe("Error getting device Scaling " + device, Color.red);
               messageWindow.severe(e.toString(), Color.red);
               return null;
          }

          if (scaling == null) {
               messageWindow.severe("Bad Motor Control Device " + device, Color.red);
               return null;
          }

          if (!(scaling instanceof ReadSetScaling)) {
               messageWindow.severe("Bad Motor Control Device " + device, Color.red);
               return null;
          }

          return (ReadSetScaling)scaling;
     }

     /**
      * Shared between the thread waiting on a setting and the callback that reports it. error
      * starts at a nonzero value, so a record the callback never touched reads as failed.
      * settingComplete becomes true only when the callback stores a result.
      */
     class SettingCommunication
     {
          public Thread thread = null;
          public boolean settingComplete = false;
          public int error = -763;
          public String dataRequest = null;

          SettingCommunication(String dataRequest, Thread thread)
          {
               this.dataRequest = dataRequest;
               this.thread = thread;
          }
     }

     /**
      * A new callback is added for each setting and removed afterwards. It turns the reply for its
      * own device into an error code on the shared record, then interrupts the waiting thread.
      */
     class ScanDeviceSettingCallback extends TimedNumberCallback
     {
          SettingCommunication settingCommunication = null;
          ApplicationMessageWindow messageWindow;

          ScanDeviceSettingCallback(SettingCommunication settingCommunication)
          {
               this.settingCommunication = settingCommunication;
               messageWindow = ApplicationMessageWindow.getApplicationMessageWindow();
          }

          @Override
          public void dataChanged(String device, TimedNumber tNum)
          {
               // Replies without a device name are ignored.
               if (device == null) {
                    return;
               }

               // Without a record or a request name there is nobody to wake, so errors are only
               // reported.
               if (settingCommunication == null) {
                    if (tNum instanceof TimedError) {
                         TimedError error = (TimedError)tNum;
                         int code = error.getErrorNumber();
                         int facility = error.getFacilityCode();

                         messageWindow.severe("Error on Set" + facility + " " + code, Color.red);
                         messageWindow.severe("       " + error.getMessage(), Color.red);
                    }

                    return;
               }

               if (settingCommunication.dataRequest == null) {
                    if (tNum instanceof TimedError) {
                         TimedError error = (TimedError)tNum;
                         int code = error.getErrorNumber();
                         int facility = error.getFacilityCode();

                         messageWindow.severe("Error on Set" + facility + " " + code, Color.red);
                         messageWindow.severe("       " + error.getMessage(), Color.red);
                    }

                    return;
               }

               // The job may report replies for other devices; only the device this setting was
               // sent to is acted on.
               if (!settingCommunication.dataRequest.equals(device)) {
                    return;
               }

               int error = 0;

               if (tNum instanceof TimedError) {
                    TimedError terror = (TimedError)tNum;
                    int code = terror.getErrorNumber();
                    int facility = terror.getFacilityCode();

                    messageWindow.severe("Error on Set" + facility + " " + code, Color.red);
                    messageWindow.severe("       " + terror.getMessage(), Color.red);

                    // A TimedError is converted to a single error code from its facility and
                    // number; a non-error reply leaves 0.
                    error = AcnetError.facilityErrorToErrorCode(facility, code);
               }

               // The result is written under the record's lock before the interrupt, so the
               // waiting thread sees it once its sleep is broken.
               synchronized (settingCommunication) {
                    settingCommunication.error = error;
                    settingCommunication.settingComplete = true;
               }

               // The interrupt ends the waiting thread's 10 s sleep, which the waiting code takes
               // as the reply having arrived.
               if (settingCommunication.thread != null) {
                    settingCommunication.thread.interrupt();
               }
          }
     }

     /**
      * Written by stop on another thread and polled by run, hence volatile.
      */
     private volatile boolean scanning = false;
     /**
      * Makes run start from the present setting readings instead of capturing initial values.
      */
     boolean resumeFlag = false;
     /**
      * Set by start and cleared only at normal completion, so an aborted scan can still be
      * resumed.
      */
     volatile boolean started = false;
     Thread scan = null;
     Color darkGreen = CMTFBeamSize.darkGreen;

     String primaryDevice;
     double plotMin;
     double plotMax;
     double primaryStepSize;

     String[] multDevice;
     String[] multDeviceSet;
     double[] multFactor;
     double[] multStart;
     boolean[] multStartFromInit;
     boolean[] multDeviceFlag;
     int readPeriod;
     /**
      * Milliseconds slept between polls: half the clamped read period, or half the measurement
      * period when that is longer.
      */
     int waitPeriod;
     SettingJob scanDeviceSettingJob;
     DMQDeviceReadingCallback dmqDeviceReadingCallbackEvent;
     int maxMultDevices;
     /**
      * Per-slot step multiplier relative to the primary device; 1.0 for the primary and 0 for
      * disabled slots.
      */
     double[] normalizedMultFactor;
     boolean restoreInitialCompletion;
     boolean restoreInitialStop;

     int numMeasurementAverage;
     String[] measurementDevice;
     double[] measurementMin;
     double[] measurementMax;
     boolean[] measurementDeviceFlag;
     boolean measurementPeriodic;
     int measurementDelayOrPeriod;
     int maxMeasurementDevices;
     int numEventsToWait;
     int numEventsToWaitInitial;
     boolean[] fakeData;
     String[] fakeDataEventDevice;

     boolean showPoints;
     boolean connectPoints;
     int pointSize;
     int lineWidth;
     boolean grid;

     boolean monitorFlag;
     int monitorType;
     String monitorDevice;
     double monitorMin;
     double monitorMax;

     /**
      * Key in scanReadings whose event count paces sampling for each slot; for fake slots this is
      * the real event device.
      */
     String[] waitMeasurementDevice;
     /**
      * Key in scanReadings that the value for each slot is read from; for fake slots this is the
      * FAKE key fed by the scan loop.
      */
     String[] measurementReadDevice;
     /**
      * Index of the first enabled measurement slot, or -1 while none has been found.
      */
     int iiWaitDevice = -1;

     int numPts;
     /**
      * Set values for the current step, advanced by the normalized factor after each point.
      */
     double[] multSet;
     double[] multRead;
     long[] multReadTimeStamp;
     double[] measurement;
     long[] measurementTimeStamp;
     ArrayList<ScanDataPoint> scanData = new ArrayList<ScanDataPoint>();
     /**
      * Plot data set for each measurement slot; -1 marks a disabled slot.
      */
     int[] plotDataSetIndex = null;

     GuiScanCommunication scanCommunication;
     BeamSizePlotFrame plotFrame;
     /**
      * Shared table of the latest reading per device name; every access in this class locks it.
      */
     Hashtable<String, DAQDataPoint> scanReadings;

     ApplicationMessageWindow messageWindow;

     /**
      * Values captured at a fresh start and written back by restoreInitialSettings.
      */
     double[] initialMultDevice;
     boolean[] initialDeviceRead;
     boolean initialDevicesRead = false;

     double[] fakeXAvg;
     double[] fakeXSig;
     double[] fakeMax;
     double[] fakeMin;
     double[] xFakeExpFactor;

     boolean initializedOK = false;
     /**
      * Slot of the primary device among the stepped devices, or -1 until the constructor finds it.
      */
     int primaryDeviceIndex = -1;

     /**
      * Set only when run reaches the end of its range or the type 0 monitor ends it.
      */
     boolean completed = false;
}
