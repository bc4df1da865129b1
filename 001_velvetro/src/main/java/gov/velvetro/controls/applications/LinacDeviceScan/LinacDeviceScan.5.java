package gov.velvetro.controls.applications.LinacDeviceScan;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.service.dmq.JobException;
import gov.velvetro.controls.service.dmq.SettingJob;
import gov.velvetro.controls.service.proto.DAQData;
import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;
import gov.velvetro.controls.tools.timed.TimedDouble;
import gov.velvetro.controls.tools.timed.TimedNumberFactory;
import java.awt.Color;
import java.util.Hashtable;

public class LinacDeviceScan extends JControlsFrame implements DbServer.Constants {
  public static final Color darkGreen = new Color(0, 100, 0);

  // Data

  ApplicationMessageWindow messageWindow;

  // Parameters

  int readPeriod;
  
  String xDevice;
  String xDeviceSet;
  
  String yDevice;
  String yDeviceSet;
  
  int maxMeasurementDevices;
  boolean[] measurementDeviceFlag;
  int numMeasurementsToAverage;

  String monitorDevice;
  double monitorMin,monitorMax;
  int monitorType;

  boolean monitorFlag;

  int numEventsToWait;
  int numEventsToWaitBetweenRows;
  boolean restoreInitial;
  boolean timeoutSettingAbort;
  int numSettingTimeoutRetries;

  // Scan data
  boolean[] fakeData;
  double[] xData;
  double[] yData;
  double[][] measurementData;

  boolean stopButtonDoClick = false;

  DMQDeviceReadingCallback dmqDeviceReadingCallbackEvent = new DMQDeviceReadingCallback();
  SettingJob scanDeviceSettingJob;

  Hashtable<String,DataPoint> scanReadings = new Hashtable<String,DataPoint>();

  /**
   * One reading kept in scanReadings by device name; count is the event count that the scan
   * compares to decide whether a fresh reading arrived.
   */
  class DataPoint {
    public int error;
    public double reading;
    public long count;

    DataPoint(int error, double reading, long count) {
        this.error = error;
        this.reading = reading;
        this.count = count;
    }
  }

  /**
   * Runs one scan on its own thread. Its fields shadow the same-named outer fields, so the code
   * here reads these copies. The position is held in dataPtr, xindex and yindex, so run can be
   * called again to resume.
   */
  class DoScan implements Runnable {
    private volatile boolean scanning = false;
    boolean resumeFlag = false;
    
    volatile boolean started = false;
    Thread scan = null;
    
    String xDevice;
    String xDeviceSet;
    
    int readPeriod;
    
    String yDevice;
    String yDeviceSet;
    
    boolean[] measurementDeviceFlag;
    double[] measurementAverage;
    int numMeasurementsToAverage;
    int maxMeasurementDevices;
    int numEventsToWait;
    int numEventsToWaitBetweenRows;
    boolean[] fakeData;

    boolean oneDeviceScan;
    boolean restoreInitial;

    boolean timeoutSettingAbort;
    int numSettingTimeoutRetries;
    long settingTimeoutPeriodms;
    
    boolean monitorFlag;
    int monitorType;
    String monitorDevice;
    double monitorMin,monitorMax;

    String[] waitMeasurementDevice;
    String[] measurementReadDevice;
    int iiWaitDevice = -1;
    int numPts;
    int numRow;
    double[] xSet;
    double[] ySet;
    
    int dataPtr = 0;
    int xindex = 0;
    int yindex = 0;

    double initialX,initialY;
    boolean initialDeviceRead = false;
    
    double[] fakeXAvg;
    double[] fakeYAvg;
    double[] fakeMax;
    double[] fakeMin;
    double[] xFakeExpFactor;
    double[] yFakeExpFactor;

  
    @Override
    public void run() {
      
      // iiWaitDevice is the index into waitMeasurementDevice whose event count paces each point;
      // below 0 there is nothing to pace on.
      if (iiWaitDevice < 0 ) { 
        scanning = false;
        messageWindow.info("Scan Stopped--no measurement devices",darkGreen);
        stopButtonDoClick = true;
        scan = null;
        return;
      }
      
      // All three indices at 0 means nothing has been measured yet; any other state is a resume.
      if (xindex == 0 && yindex == 0 && dataPtr == 0) messageWindow.info("Scan Started",darkGreen);
      else messageWindow.info("Scan Resumed",darkGreen);
        
      for (int ii=0; ii<maxMeasurementDevices; ii++) {
        if (measurementDeviceFlag[ii]) {
          if (oneDeviceScan) {
            if (plot1Device[ii] != null) plot1Device[ii].plotIncomplete();
          }
          else {
            if (plot2Device[ii] != null) plot2Device[ii].plotIncomplete();
          }
        }
      }
  
      // scanning must already be true when the thread starts, otherwise the run ends at once in
      // the stopped branch.
      if (scanning && dataPtr < numPts) {
        // Initial settings are captured only on a fresh start; a resume keeps the values read
        // before the scan first moved the devices.
        if (!resumeFlag) {
          DataPoint xInitalPoint = null;
          DataPoint yInitalPoint = null;
          
          synchronized(scanReadings) {
            xInitalPoint = (DataPoint)scanReadings.get(xDeviceSet);
          }
          // The scan refuses to start without a valid initial set reading, before any device has
          // been moved.
          if (xInitalPoint == null) {
            messageWindow.severe("Scan aborting because of DAQ error--No Initial Set Data",Color.red);
            scanning = false;
            stopButtonDoClick = true;
            return;
          }
          else {
            if (xInitalPoint.error != 0) {
              messageWindow.severe("Scan aborting because of DAQ error--No Initial Set Data",Color.red);
              scanning = false;
              stopButtonDoClick = true;
              return;
            }
            if (!oneDeviceScan) {
              synchronized(scanReadings) {
                yInitalPoint = (DataPoint)scanReadings.get(yDeviceSet);
              }
              if (yInitalPoint == null) {
                messageWindow.severe("Scan aborting because of DAQ error--No Initial Set Data",Color.red);
                scanning = false;
                stopButtonDoClick = true;
                return;
              }
              else {
                if (yInitalPoint.error != 0) {
                  messageWindow.severe("Scan aborting because of DAQ error--No Initial Set Data",Color.red);
                  scanning = false;
                  stopButtonDoClick = true;
                  return;
                }
              }
            }
            initialX = xInitalPoint.reading;
            if (!oneDeviceScan) initialY = yInitalPoint.reading;
            initialDeviceRead = true;
          }
        }
        resumeFlag = false;
        
        // Cleared once the scan is under way; every path that ends the scan sets it again, except
        // a stop seen during the event wait.
        stopButtonDoClick = false;
    
        // Starts at dataPtr so a resumed scan continues where it stopped; dataPtr is reassigned
        // each pass so it matches ii on exit.
        for (int ii=dataPtr; ii<numPts; ii++) {
          dataPtr = ii;
          int currentNumEvents;
          // xindex 0 marks the start of a row, which gets the longer between-rows wait; in a
          // one-device scan xindex never returns to 0, so only the first point gets it.
          if (xindex == 0) {
            currentNumEvents = numEventsToWaitBetweenRows;
          }
          else {
            currentNumEvents = numEventsToWait;
          }
          DataPoint dataPoint = null;
          ScanDeviceSettingCallback scanDeviceCallback = null;
          
          boolean loopFlag = true;
          int numRetries = 0;
          
          while (loopFlag) {
            // On a retry, the previous attempt's callback is dropped first so only one callback
            // per device is registered.
            if (scanDeviceCallback != null)
              scanDeviceSettingJob.removeDataCallback(scanDeviceCallback);
            
            DAQData.Reply reply = TimedNumberFactory.toProto(new TimedDouble(xSet[xindex]));
            SettingCommunication settingCommand = new SettingCommunication(xDeviceSet, Thread.currentThread());
            scanDeviceCallback = new ScanDeviceSettingCallback(settingCommand);
            scanDeviceSettingJob.addDataCallback(scanDeviceCallback);

            try {
              scanDeviceSettingJob.setData(xDeviceSet, reply);
            }
            catch (JobException e) {
              messageWindow.severe(xDevice+" JobException on set---Scan Aborted "+
                                   e.getFacilityCode()+" "+e.getErrorNumber(),Color.red);
              messageWindow.severe("       "+e.toString(),Color.red);
              scanDeviceSettingJob.removeDataCallback(scanDeviceCallback);
              scanning = false;
              stopButtonDoClick = true;
              return;
            }
            
            // The reply path ends this sleep by interrupting the scan thread, so a normal return
            // means no reply arrived within settingTimeoutPeriodms and the catch block below is
            // the success path.
            try {
              Thread.sleep(settingTimeoutPeriodms);
              // No setting reply arrived within the timeout period
              
              numRetries++;
              try {
                // Swallows an interrupt from a reply landing just after the timeout, so it is not
                // taken as the reply to the retried setting.
                Thread.sleep(10);
              } catch (InterruptedException ee) {
              }
              
              // With numSettingTimeoutRetries of 1 or less, the first timeout already goes to the
              // abort-or-continue decision.
              if (numRetries < numSettingTimeoutRetries) {
                messageWindow.severe(xDevice + " Setting Timeout--Retrying " +numRetries,Color.red);
              }
              else {
                if (timeoutSettingAbort) {
                  messageWindow.severe(xDevice + " Setting Timeout--Scan Aborted",Color.red);
                  scanDeviceSettingJob.removeDataCallback(scanDeviceCallback);
                  scanning = false;
                  stopButtonDoClick = true;
                  return;
                }
                else {
                  // Continuing after a timeout leaves the device at an unconfirmed value; the
                  // point is still measured and stored.
                  loopFlag = false;
                  messageWindow.severe(xDevice + " Setting Timeout--Scan Will Continue",Color.red);
                }
              }
            } catch (InterruptedException e) { // Success completion of thread
              loopFlag = false;
              
              // error starts nonzero in SettingCommunication, so the scan continues only if it was
              // set to 0 before the interrupt.
              if (settingCommand.error!=0) {
                messageWindow.severe(xDevice+" Setting Error---Scan Aborted "+
                              AcnetError.getFacilityCode(settingCommand.error)+" "+
                              AcnetError.getErrorNumber(settingCommand.error) + "  " +
                              settingCommand.settingComplete,Color.red);
                scanDeviceSettingJob.removeDataCallback(scanDeviceCallback);
                scanning = false;
                stopButtonDoClick = true;
                return;
              }
            }
          }
          scanDeviceSettingJob.removeDataCallback(scanDeviceCallback);
     
          if (!oneDeviceScan) {
            
            // restart the setting loop for the y device
            scanDeviceCallback = null;
            loopFlag = true;
            numRetries = 0 ;
            while (loopFlag) {
              if (scanDeviceCallback != null)
                scanDeviceSettingJob.removeDataCallback(scanDeviceCallback);
              
              DAQData.Reply reply = TimedNumberFactory.toProto(new TimedDouble(ySet[yindex]));
              
              SettingCommunication settingCommand = new SettingCommunication(yDeviceSet,
                                                              Thread.currentThread());
  
              scanDeviceCallback = new ScanDeviceSettingCallback(settingCommand);
              scanDeviceSettingJob.addDataCallback(scanDeviceCallback);
        
              try {
                scanDeviceSettingJob.setData(yDeviceSet, reply);
              }
              catch (JobException e) {
                messageWindow.severe(yDevice+" JobException on set---Scan Aborted "+
                                     e.getFacilityCode()+" "+e.getErrorNumber(),Color.red);
                messageWindow.severe("       "+e.toString(),Color.red);
                scanDeviceSettingJob.removeDataCallback(scanDeviceCallback);
                scanning = false;
                stopButtonDoClick = true;
                return;
              }
              
              try {
                // Same timeout-by-sleep, success-by-interrupt handshake as for the x setting.
                Thread.sleep(settingTimeoutPeriodms);
                // No setting reply arrived within the timeout period
                
                numRetries++;
                try {
                  Thread.sleep(10);
                } catch (InterruptedException ee) {
                }
                
                if (numRetries < numSettingTimeoutRetries) {
                  messageWindow.severe(yDevice + " Setting Timeout--Retrying " +numRetries,Color.red);
                }
                else {
                  if (timeoutSettingAbort) {
                    messageWindow.severe(yDevice + " Setting Timeout---Scan Aborted ",Color.red);
                    scanDeviceSettingJob.removeDataCallback(scanDeviceCallback);
                    scanning = false;
                    stopButtonDoClick = true;
                    return;
                  }
                  else {
                    loopFlag = false;
                    messageWindow.severe(yDevice + " Setting Timeout---Scan will Continue ",Color.red);
                  }
                }
              } catch (InterruptedException e) { // Success completion of thread
                if (settingCommand.error!=0) {
                  messageWindow.severe(yDevice+" Setting Error---Scan Aborted "+
                                 AcnetError.getFacilityCode(settingCommand.error)+" "+
                                 AcnetError.getErrorNumber(settingCommand.error) + "  " +
                                 settingCommand.settingComplete,Color.red);
                  scanDeviceSettingJob.removeDataCallback(scanDeviceCallback);
                  scanning = false;
                  stopButtonDoClick = true;
                  return;
                }
                loopFlag = false;
              }
           }
           scanDeviceSettingJob.removeDataCallback(scanDeviceCallback);
         }  
       
         // Sums are cleared per point; the loop below adds one reading per enabled device for each
         // sample.
         for (int jj=0; jj<maxMeasurementDevices; jj++) measurementAverage[jj] = 0.0;
         
         for (int kk=0; kk<numMeasurementsToAverage; kk++) {
          
          for (int jj=0; jj<maxMeasurementDevices; jj++) {
            // Synthetic readings are fed through the same reading callback as live data, so the
            // wait and read steps below treat them alike.
            if (measurementDeviceFlag[jj] && fakeData[jj]) {
              double gauss;
              TimedDouble testReading;
              if (oneDeviceScan) {
                gauss = xSet[xindex] - fakeXAvg[jj];
                gauss = gauss*gauss;
                // Gaussian in x: fakeMax 10, fakeMin 1, x 2 away from fakeXAvg, xFakeExpFactor 0.5
                // gives 10*exp(-2)+1, about 2.35.
                gauss = fakeMax[jj]*Math.exp(-gauss*xFakeExpFactor[jj]) + fakeMin[jj];
                testReading = new TimedDouble(gauss);
                dmqDeviceReadingCallbackEvent.dataChanged(measurementReadDevice[jj], testReading);
              }
              else {
                gauss = xSet[xindex] - fakeXAvg[jj];
                gauss = gauss*gauss;
                double gauss1 = ySet[yindex] - fakeYAvg[jj];
                // 2-D Gaussian: the x and y squared offsets are weighted separately and summed in
                // one exponent.
                gauss = gauss*xFakeExpFactor[jj] + gauss1*gauss1*yFakeExpFactor[jj];
                gauss = fakeMax[jj]*Math.exp(-gauss) + fakeMin[jj];
                testReading = new TimedDouble(gauss);
                dmqDeviceReadingCallbackEvent.dataChanged(measurementReadDevice[jj], testReading);
              }
            }
          }
                 
          boolean waitEvents;
          
          // monitor type 1: wait until the monitor reading is in range
          boolean waitTriggerType = (monitorFlag && monitorType == 1);
          int badPulseCount = 0;
          
          do {
          
            do {
              
              try {
                Thread.sleep(readPeriod);
              } catch (InterruptedException e) {}
              
              waitEvents = true;
              long endCount = -1;
              int badWaitReadCount = 0;
              while (waitEvents) {
                // A stop during the event wait exits without storing the point, so a resume
                // repeats it; stopButtonDoClick is not set on this path.
                if (!scanning) {
                  scanDeviceSettingJob.removeDataCallback(scanDeviceCallback);
                  scanning = false;
                  return;
                }
                synchronized(scanReadings) {
                  dataPoint = (DataPoint)scanReadings.get(waitMeasurementDevice[iiWaitDevice]);
                }
                if (dataPoint == null) {
                  scanDeviceSettingJob.removeDataCallback(scanDeviceCallback);
                  messageWindow.severe("Scan aborting because of DAQ error--No Data(perhaps due to no clock events)",Color.red);
                  scanning = false;
                  stopButtonDoClick = true;
                  return;
                }
                else {
                  if (dataPoint.error != 0) {
                    scanDeviceSettingJob.removeDataCallback(scanDeviceCallback);
                    messageWindow.severe("Scan aborting because of DAQ error",Color.red);
                    scanning = false;
                    stopButtonDoClick = true;
                    return;
                  }
                }
                
                long valueCount = dataPoint.count;
                
                // endCount is the event count at the first poll; if the count goes backwards it is
                // rebased, so a counter reset does not stall the wait.
                if (endCount < 0) endCount = valueCount;
                if (valueCount < endCount) endCount = valueCount;
                
                // Waits until the reading's event count has advanced by currentNumEvents; a value
                // of 0 or less passes on the first poll.
                if ((valueCount-endCount) < currentNumEvents) {
                  try {
                    Thread.sleep(readPeriod);
                  } catch (InterruptedException e) {}
                  
                  badWaitReadCount++;
                  // Roughly 1800 readPeriod sleeps; with readPeriod 100 ms that is about three
                  // minutes without enough events.
                  if (badWaitReadCount > 1800) {
                    scanDeviceSettingJob.removeDataCallback(scanDeviceCallback);
                    messageWindow.severe("Scan aborting because of no events",Color.red);
                    scanning = false;
                    stopButtonDoClick = true;
                    return;
                  }
                  
                }
                else waitEvents = false;
              }
              
              if (waitTriggerType) {
                synchronized(scanReadings) {
                  dataPoint = (DataPoint)scanReadings.get(monitorDevice);
                }
                if (dataPoint == null) {
                  scanDeviceSettingJob.removeDataCallback(scanDeviceCallback);
                  messageWindow.severe("Scan aborting because of DAQ error--No Data(perhaps due to no clock events)",Color.red);
                  scanning = false;
                  stopButtonDoClick = true;
                  return;
                }
                else {
                  if (dataPoint.error != 0) {
                    scanDeviceSettingJob.removeDataCallback(scanDeviceCallback);
                    messageWindow.severe("Scan aborting because of DAQ error",Color.red);
                    scanning = false;
                    stopButtonDoClick = true;
                    return;
                  }
                }
                
                // Type 1 repeats the whole event wait until the monitor is in range; badPulseCount
                // is per averaged sample, so 21 out-of-range readings without an in-range one
                // abort.
                if (dataPoint.reading < monitorMin || dataPoint.reading > monitorMax) {
                  badPulseCount++;
                  
                  if (badPulseCount > 20) {
                    scanDeviceSettingJob.removeDataCallback(scanDeviceCallback);
                    messageWindow.severe("Scan aborting because of more than 20 bad pulses in a row",Color.red);
                    scanning = false;
                    stopButtonDoClick = true;
                    return;
                  }
                  else {
                    waitTriggerType = true;
                  }
                }
                else waitTriggerType = false;
              }
            } while (waitTriggerType);
            
            // monitor type 0: abort when the monitor reading is out of range
            if (monitorFlag && monitorType == 0) {
              synchronized(scanReadings) {
                dataPoint = (DataPoint)scanReadings.get(monitorDevice);
              }
              if (dataPoint == null) {
                scanDeviceSettingJob.removeDataCallback(scanDeviceCallback);
                messageWindow.severe("Scan aborting because of DAQ error--No Data(perhaps due to no clock events)",Color.red);
                scanning = false;
                stopButtonDoClick = true;
                return;
              }
              else {
                if (dataPoint.error != 0) {
                  scanDeviceSettingJob.removeDataCallback(scanDeviceCallback);
                  messageWindow.severe("Scan aborting because of DAQ error",Color.red);
                  scanning = false;
                  stopButtonDoClick = true;
                  return;
                }
              }
              
              if (dataPoint.reading < monitorMin || dataPoint.reading > monitorMax) {
                scanDeviceSettingJob.removeDataCallback(scanDeviceCallback);
                messageWindow.severe("Scan aborting because monitor reading is out of range: "+
                dataPoint.reading,Color.red);
                scanning = false;
                stopButtonDoClick = true;
                return;
              }
            
            }
      
            for (int jj=0; jj<maxMeasurementDevices; jj++) {
              if (measurementDeviceFlag[jj]) {
                synchronized(scanReadings) {
                  dataPoint = (DataPoint)scanReadings.get(measurementReadDevice[jj]);
                }
                if (dataPoint == null) {
                  scanDeviceSettingJob.removeDataCallback(scanDeviceCallback);
                  messageWindow.severe("Scan aborting because of DAQ error--No Data(perhaps due to no clock events)",Color.red);
                  scanning = false;
                  stopButtonDoClick = true;
                  return;
                }
                else {
                  if (dataPoint.error != 0) {
                    scanDeviceSettingJob.removeDataCallback(scanDeviceCallback);
                    messageWindow.severe("Scan aborting because of DAQ error",Color.red);
                    scanning = false;
                    stopButtonDoClick = true;
                    return;
                  }
                }
                
                double newReading = dataPoint.reading;
        
                measurementAverage[jj] += newReading;
              }              
            }
      
          } while (waitEvents);
           
        }
          
        synchronized(scanReadings) {
          dataPoint = (DataPoint)scanReadings.get(xDevice);
        }
        if (dataPoint == null) {
          scanDeviceSettingJob.removeDataCallback(scanDeviceCallback);
          messageWindow.severe("Scan aborting because of DAQ error--No Data(perhaps due to no clock events)",Color.red);
          scanning = false;
          stopButtonDoClick = true;
          return;
        }
        else {
          if (dataPoint.error != 0) {
            scanDeviceSettingJob.removeDataCallback(scanDeviceCallback);
            messageWindow.severe("Scan aborting because of DAQ error",Color.red);
            scanning = false;
            stopButtonDoClick = true;
            return;
          }
        }
        
        double newReading = dataPoint.reading;
        // xData and yData hold the read-back of the readout devices after the measurements, not
        // the values that were set.
        xData[dataPtr] = newReading;
              
        if (!oneDeviceScan) {
          synchronized(scanReadings) {
            dataPoint = (DataPoint)scanReadings.get(yDevice);
          }
          if (dataPoint == null) {
            scanDeviceSettingJob.removeDataCallback(scanDeviceCallback);
            messageWindow.severe("Scan aborting because of DAQ error--No Data(perhaps due to no clock events)",Color.red);
            scanning = false;
            stopButtonDoClick = true;
            return;
          }
          else {
            if (dataPoint.error != 0) {
              scanDeviceSettingJob.removeDataCallback(scanDeviceCallback);
              messageWindow.severe("Scan aborting because of DAQ error",Color.red);
              scanning = false;
              stopButtonDoClick = true;
              return;
            }
          }
                
          newReading = dataPoint.reading;
          yData[dataPtr] = newReading;
        }
                
        for (int jj=0; jj<maxMeasurementDevices; jj++) {
          if (measurementDeviceFlag[jj]) {
            // Mean over the sampled readings; numMeasurementsToAverage of 0 takes no samples and
            // gives 0/0, which is NaN.
            double measurementValue = measurementAverage[jj]/numMeasurementsToAverage;
            measurementData[jj][dataPtr] = measurementValue;
            if (oneDeviceScan) {
              if (plot1Device[jj] != null)
                plot1Device[jj].addDataPoint(xData[dataPtr],measurementValue);
            }
            else {
              if (plot2Device[jj] != null)
                plot2Device[jj].setDataPoint(xindex,yindex,xSet[xindex],ySet[yindex],measurementValue);
            }
          }
        }
                
        xindex++;
        // Raster order: numRow x points per row, then y advances; with numRow 5, dataPtr 7 is
        // xindex 2, yindex 1.
        if (xindex >= numRow && !oneDeviceScan) {
          xindex = 0;
          yindex++;
        }
        
        dataPtr++;
        
        // A stop takes effect only after the current point is stored and the indices advanced, so
        // a resume starts at the next point.
        if (!scanning && dataPtr < numPts) return;
      }
      
      messageWindow.info("Scan Completed",darkGreen);
      // Initial settings are restored only on full completion, not when the scan aborts or is
      // stopped.
      if (restoreInitial) restoreInitialSettings();
      scan = null;
      started = false;
      scanning = false;
      stopButtonDoClick = true;
      }
      else {
        scanning = false;
        messageWindow.info("Scan Stopped",darkGreen);
        stopButtonDoClick = true;
        scan = null;
      }
    }
  }
  
  /**
   * Links one setting request to its callback; an interrupt of thread during the timeout sleep is
   * taken as the reply, and error and settingComplete are read afterwards.
   */
  class SettingCommunication {
    public Thread thread = null;
    public boolean settingComplete = false;
    public int error = -763;
    public String dataRequest = null;
    
    SettingCommunication(String dataRequest, Thread thread) {
      this.dataRequest = dataRequest;
      this.thread = thread;
    }
  }

  ScanContourPlotFrame[] plot2Device = null;
  ScanPlotFrame[] plot1Device = null;
  boolean oneDeviceScan = false;

}
