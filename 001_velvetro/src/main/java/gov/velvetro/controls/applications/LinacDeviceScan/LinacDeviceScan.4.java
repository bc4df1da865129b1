package gov.velvetro.controls.applications.LinacDeviceScan;

import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.service.dmq.JobException;
import gov.velvetro.controls.service.dmq.SettingJob;
import gov.velvetro.controls.service.proto.DAQData;
import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;
import gov.velvetro.controls.tools.timed.TimedDouble;
import gov.velvetro.controls.tools.timed.TimedNumberFactory;
import java.awt.Color;

/**
 * Main Class for The LinacDeviceScan
 */

public class LinacDeviceScan extends JControlsFrame implements  DbServer.Constants {
    
    // Required Java Definitions
    
    public static final Color darkGreen = new Color(0,100,0);
    
    // Application Fields
    
    ApplicationMessageWindow messageWindow;

    int readPeriod;    
    String xDevice;
    String xDeviceSet;
    double xMin;
    double xMax;
    double xStepSize;
  
    String yDevice;
    String yDeviceSet;
    double yMin;
    double yMax;
    double yStepSize;

    int maxMeasurementDevices;
    String[] measurementDevice;
    double[] measurementMin;
    double[] measurementMax;
    double[] measurementInitial;
    boolean[] measurementDeviceFlag;
    int numMeasurementsToAverage;
    
    String monitorDevice;
    double monitorMin;
    double monitorMax;
    int monitorType;
    boolean monitorFlag;
    
    int numEventsToWait;
    int numEventsToWaitBetweenRows;
    
    boolean restoreInitial;
    
    boolean timeoutSettingAbort;
    int numSettingTimeoutRetries;
    double settingTimeoutPeriod;
    
    boolean autoColorRange;
    boolean extendedColorPaletteSelection;
  
    boolean showPoints;
    boolean connectPoints;
    int lineWidth;
    int pointSize;
    
    boolean autoMeasRange;
    
    boolean grid;
    boolean plotOverlay;
    boolean freezePlotLimits;
    
    boolean[] fakeData;
    String[] fakeDataEventDevice;

    boolean oneDeviceScanData = false;
    
    double[] xData;
    double[] yData;
    double[] xSetData;
    double[] ySetData;
    double[][] measurementData;
    
    SettingJob scanDeviceSettingJob;

    ScanContourPlotFrame[] plot2Device = null;
    ScanPlotFrame[] plot1Device = null;
    boolean oneDeviceScan = false;
    
    
    /**
     * Shared between a thread waiting for a setting and its callback. error starts nonzero, so a
     * reply that never sets it still counts as a failure at the error check.
     */
    class SettingCommunication {
        public Thread  thread    = null;
        public boolean settingComplete = false;
        public int     error = -763;
        public String  dataRequest = null;
        
        SettingCommunication(String dataRequest, Thread thread) {
            this.dataRequest = dataRequest;
            this.thread = thread;
        }
        
    }
    
    
    
    
    /**
     * Runs one scan on its own thread. Its fields copy the frame's settings when it is built, so
     * later edits in the frame do not affect a scan already set up. The constructor still writes
     * the frame's own xData, yData, xSetData, ySetData, measurementData, oneDeviceScanData,
     * plot1Device and plot2Device, because DoScan declares none of those.
     */
    class DoScan implements Runnable
    {
        /**
         * Volatile because stop() clears it on the caller's thread while the scan thread reads it.
         */
        private volatile boolean scanning = false;
        boolean resumeFlag = false;
        volatile boolean started = false;
        
        Thread scan = null;
        
        String xDevice;
        String xDeviceSet;
        double xMin;
        double xMax;
        double xStepSize;
        int readPeriod;
        String yDevice;
        String yDeviceSet;
        double yMin;
        double yMax;
        double yStepSize;
        String[] measurementDevice;
        double[] measurementMin;
        double[] measurementMax;
        double[] measurementInitial;
        boolean[] measurementDeviceFlag;
        double[] measurementAverage;
        int numMeasurementsToAverage;
        int maxMeasurementDevices;
        int numEventsToWait;
        int numEventsToWaitBetweenRows;
        boolean[] fakeData;
        String[] fakeDataEventDevice;
        boolean autoColorRange;
        boolean extendedColorPaletteSelection;
        boolean oneDeviceScan;
        boolean showPoints;
        boolean connectPoints;
        int pointSize;
        int lineWidth;
        boolean autoMeasRange;
        boolean grid;
        boolean plotOverlay;
        boolean freezePlotLimits;
        boolean restoreInitial;
        boolean timeoutSettingAbort;
        int numSettingTimeoutRetries;
        double settingTimeoutPeriod;
        long settingTimeoutPeriodms;
        
        boolean monitorFlag;
        int monitorType;
        String monitorDevice;
        double monitorMin;
        double monitorMax;

        String[] waitMeasurementDevice;
        String[] measurementReadDevice;
        int iiWaitDevice = -1;
        
        int numPts;
        int numRow;
        int numCol;
        double[] xSet;
        double[] ySet;
        
        int dataPtr=0;
        int xindex=0;
        int yindex=0;
        
        double initialX;
        double initialY;
        boolean initialDeviceRead = false;
        
        
        double[] fakeXAvg;
        double[] fakeXSig;
        double[] fakeYAvg;
        double[] fakeYSig;
        double[] fakeMax;
        double[] fakeMin;
        double[] xFakeExpFactor;
        double[] yFakeExpFactor;

         
        DoScan(String xDeviceName, String xDeviceSetName, double xMin, double xMax, double xStepSize, int readPeriod,
               String yDeviceName, String yDeviceSetName, double yMin, double yMax, double yStepSize,
               
               String[] measurementDeviceNames, double[] measurementMinValues, double[] measurementMaxValues, 
               double[] measurementInitialValues, boolean[] measurementFlags, 
               int numMeasurementsToAverage, int numEventsToWait, int numEventsToWaitBetweenRows,  
               boolean[] fakeDataFlags, String[] fakeDataEventDeviceNames,               
               boolean autoColorRange, boolean extendedColorPaletteSelection, boolean oneDeviceScan, boolean showPoints, boolean connectPoints, 
               int pointSize, int lineWidth, boolean autoMeasRange, boolean grid, boolean plotOverlay, boolean freezePlotLimits,
               boolean restoreInitial, 
               boolean monitorFlag, int monitorType, String monitorDeviceName, double monitorMin, double monitorMax,
               boolean timeoutSettingAbort, int numSettingTimeoutRetries, double settingTimeoutPeriod)                
                {
            
            this.xDevice = new String(xDeviceName);
            this.xDeviceSet = new String(xDeviceSetName);
            this.xMin = xMin;
            this.xMax = xMax;
            this.xStepSize = xStepSize;
            this.readPeriod = readPeriod;

            this.yDevice = new String(yDeviceName);
            this.yDeviceSet = new String(yDeviceSetName);
            this.yMin = yMin;
            this.yMax = yMax;
            this.yStepSize = yStepSize;

            this.maxMeasurementDevices = measurementDeviceNames.length;
            this.measurementDevice = new String[maxMeasurementDevices];
            this.measurementMin = new double[maxMeasurementDevices];
            this.measurementMax = new double[maxMeasurementDevices];
            this.measurementInitial = new double[maxMeasurementDevices];
            this.measurementDeviceFlag = new boolean[maxMeasurementDevices];
            this.fakeDataEventDevice = new String[maxMeasurementDevices];
            this.fakeData  = new boolean[maxMeasurementDevices];
            this.measurementAverage = new double[maxMeasurementDevices];
            
            // Each input array must be at least as long as measurementDeviceNames, and no name may
            // be null, or copying throws.
            for (int i=0; i < maxMeasurementDevices; i++) {
                measurementDevice[i] = new String(measurementDeviceNames[i]);
                measurementMin[i] = measurementMinValues[i];
                measurementMax[i] = measurementMaxValues[i];
                measurementInitial[i] = measurementInitialValues[i];
                measurementDeviceFlag[i] = measurementFlags[i];
                fakeDataEventDevice[i] = new String(fakeDataEventDeviceNames[i]);
                fakeData[i]  = fakeDataFlags[i];
                measurementAverage[i] = 0.0;
            }
            
            this.numMeasurementsToAverage = numMeasurementsToAverage;
            this.numEventsToWait = numEventsToWait;
            this.numEventsToWaitBetweenRows = numEventsToWaitBetweenRows;
                       
            this.autoColorRange = autoColorRange;
            this.extendedColorPaletteSelection = extendedColorPaletteSelection;
            this.oneDeviceScan = oneDeviceScan;
  
            this.showPoints = showPoints;
            this.connectPoints = connectPoints;
            this.pointSize = pointSize;
            this.lineWidth = lineWidth;
            this.autoMeasRange = autoMeasRange;
  
            this.grid = grid;
            this.plotOverlay = plotOverlay;
            this.freezePlotLimits = freezePlotLimits;
            
            this.restoreInitial = restoreInitial;
    
            this.timeoutSettingAbort = timeoutSettingAbort;
            this.numSettingTimeoutRetries = numSettingTimeoutRetries;
            this.settingTimeoutPeriod = settingTimeoutPeriod;
            // Seconds to milliseconds, truncated. Example: 2.5 s gives 2500 ms.
            this.settingTimeoutPeriodms = (long)(settingTimeoutPeriod*1000.0);
            
            this.monitorFlag = monitorFlag;
            // Any monitor type other than 0 or 1 falls back to 0.
            if (monitorType < 0 || monitorType > 1) {
                monitorType = 0;
            }
            this.monitorType = monitorType;
            this.monitorDevice = new String(monitorDeviceName);
            this.monitorMin = monitorMin;
            this.monitorMax = monitorMax;
            
            //
            // Setup up Contour or 1D plots, as required
            //
            
            if(oneDeviceScan) {
                // Count of set points, both ends included. Example: xMin 0, xMax 10, step 2.5
                // gives 4+1 = 5. The cast truncates, so step 3 gives 4 points (0, 3, 6, 9) and
                // never reaches xMax. A zero step with xMin != xMax gives an infinite quotient;
                // its cast plus one overflows to a negative array size, which throws. The count
                // uses abs, but values below walk from xMin by the step's own sign.
                this.numRow = (int) Math.abs((xMin-xMax)/xStepSize)+1;
                this.numCol = 0;
                this.numPts = (int) Math.abs((xMin-xMax)/xStepSize)+1;
                
                xData = new double[numPts];
                yData = null;
                measurementData = new double[maxMeasurementDevices][];
                for (int i=0; i < maxMeasurementDevices; i++) {
                    measurementData[i] = new double[numPts];
                    // Every point starts at the device's initial value, so points not yet measured
                    // plot at that value.
                    for (int k = 0; k < numPts ; k++) {
                        measurementData[i][k] = measurementInitialValues[i];
                    }
                }
                xSetData = new double[numRow];
                ySetData = null;
                xSet = new double[numRow];
                ySet = null;
            
                double xDataValue = xMin;
                for (int i=0; i < numPts; i++) {
                    xData[i] = xDataValue;
                    xDataValue += xStepSize;
                }
                
                double xSetValue = xMin;
                for (int i=0; i < numRow; i++) {
                    xSetData[i] = xSetValue;
                    xSet[i] = xSetValue;
                    xSetValue += xStepSize;
                }
                
                oneDeviceScanData = true;
            
                //
                // Set up 1D Plot windows
                //
            
                plot2Device = null;
                // The array is only created when absent. It is kept after a previous one-device
                // scan, so overlay has an existing frame to add a curve to. A two-device scan
                // nulls it, so the next one-device scan builds new frames.
                if(plot1Device == null) plot1Device = new ScanPlotFrame[maxMeasurementDevices];
                for (int i = 0; i < maxMeasurementDevices; i++) {
                
                    //
                    // Set up plot window for OneDeviceScan
                    //
                    if(!measurementFlags[i]) {
                        plot1Device[i] = null;
                    } else {
                        // A new curve is overlaid only when overlay is on and a frame already
                        // exists at this index. Otherwise a fresh frame replaces it.
                        if(plotOverlay && plot1Device[i] != null) {
                            plot1Device[i].addOverlayPlot(xDeviceName, xMin, xMax, measurementDeviceNames[i], measurementMinValues[i], measurementMaxValues[i],
                                                      numPts, showPoints, connectPoints, pointSize, lineWidth, autoMeasRange, grid, freezePlotLimits);
                       
                        } else {
                            plot1Device[i] = new ScanPlotFrame(xDeviceName, xMin, xMax,
                                                               measurementDeviceNames[i], measurementMinValues[i], measurementMaxValues[i],
                                                               numPts, showPoints, connectPoints, pointSize, lineWidth, autoMeasRange, grid, freezePlotLimits, i);                        
                        }
                    }
                
                }

            
                this.fakeXAvg = new double[maxMeasurementDevices];
                this.fakeXSig = new double[maxMeasurementDevices];
                this.fakeYAvg = new double[maxMeasurementDevices];
                this.fakeYSig = new double[maxMeasurementDevices];
                this.fakeMax = new double[maxMeasurementDevices];
            
                this.fakeMin = new double[maxMeasurementDevices];
            
                this.xFakeExpFactor = new double[maxMeasurementDevices];
                this.yFakeExpFactor = new double[maxMeasurementDevices];
                for (int i=0; i < maxMeasurementDevices; i++) {
                    // Fake data is a Gaussian scaled by the measurement span and offset by its
                    // minimum. Its width is a tenth of the scan range.
                    fakeMax[i] = measurementMaxValues[i] - measurementMinValues[i];
                    fakeMin[i] = measurementMinValues[i];
                
                    fakeXAvg[i]=(xMax + xMin)/2.0;
                    fakeXSig[i]=Math.abs((xMax - xMin)/10.0);
                    fakeYAvg[i]=0.0;
                    fakeYSig[i]=1.0;
                
                    // This is 1/(2 sigma^2). Example: xMin 0, xMax 10 gives centre 5, sigma 1,
                    // factor 0.5. When xMin == xMax, sigma is 0 and the factor is infinite.
                    xFakeExpFactor[i] = 1.0/(2.0 * fakeXSig[i]*fakeXSig[i]);
                    // A one-device scan has no y axis. Factor 1 with centre 0 keeps the y term
                    // fixed.
                    yFakeExpFactor[i] = 1.0;
                }

            
            } else {
                // In a two-device scan numRow counts x positions and numCol counts y positions.
                // numPts is their product, e.g. 5 x 3 = 15.
                this.numRow = (int) Math.abs((xMin-xMax)/xStepSize)+1;
                this.numCol = (int) Math.abs((yMin-yMax)/yStepSize)+1;
                this.numPts = (((int) Math.abs((xMin-xMax)/xStepSize)+1)
                               * ((int) Math.abs((yMin-yMax)/yStepSize)+1));
                xData = new double[numPts];
                yData = new double[numPts];
                measurementData = new double[maxMeasurementDevices][];
                for (int i=0; i < maxMeasurementDevices; i++) {
                    measurementData[i] = new double[numPts];
                    for (int k = 0; k < numPts ; k++) {
                        measurementData[i][k] = measurementInitialValues[i];
                    }
                }
                
                xSetData = new double[numRow];
                ySetData = new double[numCol];
                xSet = new double[numRow];
                ySet = new double[numCol];
            
                double xDataValue = xMin;
                double yDataValue = yMin;
                // Fills points row by row, with x fastest. x wraps back to xMin once it passes
                // xMax, so the wrap is decided by value, not by numRow. It only lines up with the
                // count when xMin < xMax and the step is positive. Example: x 0..1 step 0.5, y
                // 0..2 step 1 gives (0,0) (0.5,0) (1,0) (0,1) and so on.
                for (int i=0; i < numPts; i++) {
                    xData[i] = xDataValue;
                    yData[i] = yDataValue;
                    xDataValue += xStepSize;
                    if(xDataValue > xMax) {
                        xDataValue = xMin;
                        yDataValue += yStepSize;
                    }
                }
            
                double xSetValue = xMin;
                for (int i=0; i < numRow; i++) {
                    xSetData[i] = xSetValue;
                    xSet[i] = xSetValue;
                    xSetValue += xStepSize;
                }
                double ySetValue = yMin;
                for (int i=0; i < numCol; i++) {
                    ySetData[i] = ySetValue;
                    ySet[i] = ySetValue;
                    ySetValue += yStepSize;
                }

                oneDeviceScanData = false;            
            

                //
                // Set up Contour Plot windows
                //
            
                plot1Device = null;
                // Contour frames are always built new. Overlay does not apply to two-device scans.
                plot2Device = new ScanContourPlotFrame[maxMeasurementDevices];
          
                for (int i = 0; i < maxMeasurementDevices; i++) {
                
                    // 
                    // Set up plot window for device
                    //
                
                    if(!measurementFlags[i]) {
                        plot2Device[i] = null;
                    
                    } else {
                        plot2Device[i] = new ScanContourPlotFrame(xDeviceName, xMin, xMax, yDeviceName, yMin, yMax, 
                                                              measurementDeviceNames[i], measurementMinValues[i], measurementMaxValues[i],
                                                              xSetData, ySetData, measurementData[i],
                                                              autoColorRange, extendedColorPaletteSelection,i);
                    
                    }
                }
            
                this.fakeXAvg = new double[maxMeasurementDevices];
                this.fakeXSig = new double[maxMeasurementDevices];
                this.fakeYAvg = new double[maxMeasurementDevices];
                this.fakeYSig = new double[maxMeasurementDevices];
                this.fakeMax = new double[maxMeasurementDevices];
            
                this.fakeMin = new double[maxMeasurementDevices];
            
                this.xFakeExpFactor = new double[maxMeasurementDevices];
                this.yFakeExpFactor = new double[maxMeasurementDevices];
                for (int i=0; i < maxMeasurementDevices; i++) {
                    fakeMax[i] = measurementMaxValues[i] - measurementMinValues[i];
                    fakeMin[i] = measurementMinValues[i];
                
                    fakeXAvg[i]=(xMax + xMin)/2.0;
                    fakeXSig[i]=Math.abs((xMax - xMin)/10.0);
                    fakeYAvg[i]=(yMax + yMin)/2.0;
                    fakeYSig[i]=Math.abs(yMax - yMin)/10.0;
                
                    xFakeExpFactor[i] = 1.0/(2.0 * fakeXSig[i]*fakeXSig[i]);
                    yFakeExpFactor[i] = 1.0/(2.0 * fakeYSig[i]*fakeYSig[i]);
                }
            }
            
           
            
            waitMeasurementDevice = new String[maxMeasurementDevices];
            measurementReadDevice = new String[maxMeasurementDevices];
            for (int i = 0; i < maxMeasurementDevices; i++) {
                // A fake device waits on its chosen event device but reads a name numbered from
                // one, so index 0 reads FAKE1.
                if(fakeDataFlags[i]) {
                    waitMeasurementDevice[i] = new String(fakeDataEventDeviceNames[i]);
                    measurementReadDevice[i] = new String("FAKE" + (i+1));
                } else {
                    waitMeasurementDevice[i] = new String(measurementDeviceNames[i]);
                    measurementReadDevice[i] = new String(measurementDeviceNames[i]);
                }
                // The first enabled measurement device sets the pace of waiting. If none is
                // enabled, this stays -1.
                if(iiWaitDevice < 0 && measurementFlags[i]) {
                    iiWaitDevice = i;
                }
            }
            
        }

        
        void start() {
            if (!scanning) {
                // A fresh start rewinds to the first point. A resume keeps the indices where the
                // scan stopped.
                if(!resumeFlag) {
                    xindex=0;
                    yindex=0;
                    dataPtr=0;
                }
                scanning = true;
                started = true;
                scan = new Thread(this);
                scan.start();
            }
        }
        
        void resume() {
            if (!scanning) {
                // Counts as a resume only if a scan has run before. Otherwise it is a fresh start.
                if(started) resumeFlag = true;
                start();
            }
        }
        
        void stop(boolean andWait) {
            boolean hadBeenScanning = scanning;
            // Cleared before the join, so the scan thread can see it and leave its loop.
            scanning = false;
            if (hadBeenScanning && (scan != null) &&  andWait) {
                try {
                    // Waits at most 10 s for the scan thread. An interrupt here is ignored, and
                    // the thread reference is dropped either way.
                    scan.join(10000);
                } catch (InterruptedException ie) {
                }
            }
            scan = null;
            
            if(hadBeenScanning)
                messageWindow.info("Scan Stopped", darkGreen);

            //
            // Notify the plot windows that the scan is complete
            //
            
            for (int ii = 0; ii < maxMeasurementDevices; ii++)
            {
                // Plot windows of enabled devices are told the scan is complete even when no scan
                // was running.
                if(!measurementDeviceFlag[ii]) continue;
                if(oneDeviceScan) {
                    if(plot1Device[ii] != null) plot1Device[ii].plotComplete();
                } else {
                    if(plot2Device[ii] != null) plot2Device[ii].plotComplete();
                }
                
            }
        }
        
        
        boolean getScanning() {
            return scanning;
        }
        
        boolean getStarted() {
            return started;
        }
        
        void restoreInitialSettings() {
            // Nothing to restore until the starting device values have been read.
            if(! initialDeviceRead) return;
            
            DAQData.Reply writeReply;
            boolean wait;
            
            //
            // Restore Initial x Setting
            //
            
            writeReply = TimedNumberFactory.toProto (new TimedDouble (initialX));
            
            // The current thread is passed in so the callback can interrupt the sleep below once
            // the setting completes.
            SettingCommunication xRestore = new SettingCommunication(xDeviceSet, Thread.currentThread());
            ScanDeviceSettingCallback xRestoreCallback = new ScanDeviceSettingCallback(xRestore);
            
            scanDeviceSettingJob.addDataCallback(xRestoreCallback);
            
            try {
                scanDeviceSettingJob.setData (xDeviceSet, writeReply);
                wait = true;
            } catch (JobException e) {
                messageWindow.severe (xDevice + " JobException on restoring x device " +
                                      e.getFacilityCode () + " " + e.getErrorNumber (),  Color.red);
                messageWindow.severe ("       " + e.toString (), Color.red);
                
                scanDeviceSettingJob.removeDataCallback (xRestoreCallback);
                return;
            }
            
            // wait is always true here, because the catch above returns. The sleep is meant to be
            // cut short by an interrupt, and InterruptedException is taken as completion, not as a
            // fault.
            if (wait) {
                // This local hides the configured timeout. A restore always waits a fixed 10 s,
                // whatever settingTimeoutPeriod holds.
                long settingTimeoutPeriod = 10000L; // MS, just waiting for SettingComplete
                try {
                    Thread.sleep (settingTimeoutPeriod);
                } catch (InterruptedException ex) {
                    wait = false;
                }
            }
            
            // Not interrupted by the setting callback: treat as a timeout
            
            if(wait) {
                messageWindow.severe (xDevice + " Setting Timeout in restoring x device " + 
                                      xRestore.error + "  " + xRestore.settingComplete,  Color.red);
                
                
                // The callback is removed on every exit path, so it does not stay registered on
                // the shared job.
                scanDeviceSettingJob.removeDataCallback(xRestoreCallback);
                return;
            }
            
            if(xRestore.error != 0) {
                messageWindow.severe (xDevice + " Setting Error in restoring x device " +
                                      xRestore.error + "  " + xRestore.settingComplete, Color.red);
  
                
                scanDeviceSettingJob.removeDataCallback (xRestoreCallback);
                return;
            }

            scanDeviceSettingJob.removeDataCallback (xRestoreCallback);            

            //
            // Restore Initial y Setting - Only If Two Device Scan - NOT if ONE Device Scan
            //
            
            if(! oneDeviceScan) {
                writeReply = TimedNumberFactory.toProto (new TimedDouble (initialY));
            
                SettingCommunication yRestore = new SettingCommunication(yDeviceSet, Thread.currentThread());
                ScanDeviceSettingCallback yRestoreCallback = new ScanDeviceSettingCallback(yRestore);
            
                scanDeviceSettingJob.addDataCallback(yRestoreCallback);
            
                try {
                    scanDeviceSettingJob.setData (yDeviceSet, writeReply);
                    wait = true;
                } catch (JobException e) {
                    messageWindow.severe (yDevice + " JobException on restoring y device " +
                                          e.getFacilityCode () + " " + e.getErrorNumber (),  Color.red);
                    messageWindow.severe ("       " + e.toString (), Color.red);
                
                    scanDeviceSettingJob.removeDataCallback (yRestoreCallback);
                    return;
                }
            
                if (wait) {
                    long settingTimeoutPeriod = 10000L; // MS, just waiting for SettingComplete
                    try {
                        Thread.sleep (settingTimeoutPeriod);
                    } catch (InterruptedException ex) {
                        wait = false;
                    }
                }
            
                // Not interrupted by the setting callback: treat as a timeout
            
                if(wait) {
                    messageWindow.severe (yDevice + " Setting Timeout on restoring y device " +
                                          yRestore.error + "  " + yRestore.settingComplete, Color.red);
                    scanDeviceSettingJob.removeDataCallback (yRestoreCallback);
                    return;
                }
            
                if(yRestore.error != 0) {
                    messageWindow.severe (yDevice + " Setting Error on restoring ydevice " +
                                          yRestore.error + "  " + yRestore.settingComplete,  Color.red);
                    scanDeviceSettingJob.removeDataCallback(yRestoreCallback);
                    return;
                }

                scanDeviceSettingJob.removeDataCallback (yRestoreCallback);
            }

            messageWindow.info ("Devices Restored to inital values", darkGreen);
            
        }
        
    }


}
