/*
 * Runs a timed setting scan on its own thread. The constructor checks the configuration, resolves
 * each readback device through the database and scaling lookups, sizes the work arrays and builds
 * the plot frame. start and resume launch run, which reads initial values from the shared
 * scanReadings table and walks the ramp's time points for numRepeat passes. At each point it waits
 * for the synchronized counter, sends settings through settingJob and blocks until a callback
 * interrupts it, checks tolerances, waits for fresh data events, averages readings, and records
 * and plots the result. The GUI thread and the scan thread share the volatile scanning flag and
 * the GuiScanCommunication fields, which run sets to ask the GUI to press stop.
 */
package gov.velvetro.controls.applications.PXIEDeviceScanScheduler;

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
 * Implemented as a Runnable so that start() can run the scan loop on a dedicated thread while the
 * GUI thread keeps calling stop, resume and the getters.
 */
class DoScan implements Runnable, DbServer.Constants {

	/**
	 * Volatile because stop() clears it from another thread; run checks it at every wait point and
	 * returns as soon as it sees false.
	 */
	private volatile boolean scanning = false;
	/**
	 * Set when run quits on an error, after it has already cleared scanning, so that a later
	 * stop() still prints the stop message and can restore initial settings.
	 */
	private volatile boolean aborting = false;
	
	/**
	 * Set by resume() only when a scan had already started; it makes run skip capturing initial
	 * values and resetting step, iRepeat and the counter, so the loop continues where it stopped.
	 */
	boolean resumeFlag = false;
	/**
	 * True from the first start until run finishes the last pass, so resume can tell a resume from
	 * a first start.
	 */
	volatile boolean started = false;
	
	/**
	 * scan is cleared by stop and on completion, while scanThread keeps the last thread so start
	 * can use isAlive to avoid launching a second loop while the old one is still winding down.
	 */
	Thread scan = null;
	private Thread scanThread = null;
	Color darkGreen = PXIEDeviceScanScheduler.darkGreen;
	

	boolean restoreInitialCompletion;
	boolean restoreInitialStop;
	int numMeasurementAverage;
	boolean showPoints;
	boolean connectPoints;
	int pointSize;
	int lineWidth;
	boolean grid;
	GuiScanCommunication scanCommunication;

	SynchronizedCounter synchronizedCounter;
	int timeBase;
	int  numRepeat;
	ArrayList<String> setDevices;
	ArrayList<String> setDevicesRead;
	ArrayList<String> measurementDevices;
	ArrayList<PlotDevice> plotDevices;
	ArrayList<TimePoint> ramp;
	ArrayList<ToleranceDevice> toleranceDevices;
	Hashtable<String, SetLimitDevice> hashSetLimits;
	ArrayList<MonitorDevice> monitorDevices;
	SettingJob settingJob;
	/**
	 * Events the read device must advance before a sample is taken: numEventsToWaitInitial applies
	 * to the first ramp step, numEventsToWait to later ones.
	 */
	int numEventsToWait = 1;
	int numEventsToWaitInitial = 1;
	/**
	 * Poll intervals in milliseconds: stepWaitTime between counter checks while waiting for a time
	 * point, dataWaitTime between event-count checks.
	 */
	int stepWaitTime = 2;
	int dataWaitTime = 20;
	/**
	 * Recorded points are capped at maxScanData; past that, new points are dropped and
	 * maxScanDataReached makes the warning appear only once.
	 */
	ArrayList<ScanDataPoint> scanData = new ArrayList<ScanDataPoint>();
	int maxScanData = 30000;
	boolean maxScanDataReached = false;
	/**
	 * For each plot device, the index of its data set inside plotFrame, as used by addDataPoint
	 * and clearDataSet.
	 */
	int[] plotDataSetIndex = null; 
	/**
	 * Latest reading per device name, filled outside this class; every lookup here holds its
	 * monitor.
	 */
	Hashtable<String, DAQDataPoint> scanReadings;
	/**
	 * Value read for each setting device before the first step; used for RELATIVE ramp points and
	 * for restoring at stop or completion.
	 */
	Hashtable<String, Double> initialSettings = new Hashtable<String, Double>();
	
	ApplicationMessageWindow messageWindow;
	TimeScanPlotFrame plotFrame;
	boolean initializedOK = false;
	boolean completed = false;
	boolean initialDevicesRead = false;
	/**
	 * Both stay at -1 until run's first start sets them to 0; they are kept across stop so a
	 * resume continues from the same pass and step.
	 */
	int step = -1;
	int iRepeat = -1;
	/**
	 * Samples averaged per step; it stays 0 when there are no monitor, plot or measurement
	 * devices, and then run collects no readings.
	 */
	int numAvg = 0;
	int numMeasurement;
	int numSettings;
	int numPlot;
	
	double[] measurement = null;
	double[] setRead = null;
	double[] setSet ;
	long[] measurementTimeStamp;
	long[] setReadTimeStamp;
	String waitDeviceRead = null;
	String waitDeviceSet = null;
	double[] plotData = null;
	/**
	 * Ensures the falling-behind warning is printed only once per scan.
	 */
	boolean timingError = false;
	/**
	 * Counter value at which the current pass began; each new pass adds timeCountOffsetIncrement
	 * so time points are compared with the pass-relative count.
	 */
	int timeCountOffset = 0;
	int timeCountOffsetIncrement;
	
	
	/**
     * Constructor for DoScan
     * @param synchronizedCounter - SynchronizedCounter supplying the time count
     * @param setDevices - ArrayList of setting devices names
     * @param setDevicesRead - ArrayList of read devices names for setting devices
     * @param plotDevices -   ArrayList of PlotDevice
     * @param ramp - ArrayList of TimePoint representing the ramp
     * @param settingJob - SettingJob for setting devices 
     */
	
	DoScan(
			int timeBase,
			int numRepeat,
			SynchronizedCounter synchronizedCounter,
			ArrayList<String> setDevices,
			ArrayList<String> setDevicesRead,
			ArrayList<String> measurementDevices,
			ArrayList<PlotDevice> plotDevices,
			ArrayList<TimePoint> ramp,
			ArrayList<ToleranceDevice> toleranceDevices,
		    Hashtable<String, SetLimitDevice> hashSetLimits,
			ArrayList<MonitorDevice> monitorDevices,
			SettingJob settingJob,
			int numMeasurementAverage,
			int numEventsToWait,
			int numEventsToWaitInitial,
			boolean showPoints,
			boolean connectPoints,
			int pointSize,
			int lineWidth,
			boolean grid,
			boolean restoreInitialCompletion,
			boolean restoreInitialStop,
			GuiScanCommunication scanCommunication,
			Hashtable<String, DAQDataPoint> scanReadings
			)
	{
		// Each check below that fails reports the cause, leaves initializedOK false and returns at
		// once, so later fields stay unset; start() then only asks the GUI to press stop.
		messageWindow = ApplicationMessageWindow.getApplicationMessageWindow();
		
		this.timeBase = timeBase;
		
		// A zero or negative repeat count becomes a single pass.
		if (numRepeat < 1) {numRepeat =1;}
		
		this.numRepeat  = numRepeat;
		
		this.synchronizedCounter = synchronizedCounter;
		this.setDevices = setDevices;
		this.setDevicesRead = setDevicesRead;
		this.measurementDevices = measurementDevices;
		this.plotDevices = plotDevices;
		this.ramp = ramp;
		this.toleranceDevices = toleranceDevices;
		this.hashSetLimits = hashSetLimits;
		this.monitorDevices = monitorDevices;
		this.settingJob = settingJob;
		this.numMeasurementAverage = numMeasurementAverage;
		this.numEventsToWait = numEventsToWait;
		this.numEventsToWaitInitial = numEventsToWaitInitial;
		this.showPoints = showPoints;
		this.connectPoints = connectPoints;
		this.pointSize = pointSize;
		this.lineWidth = lineWidth;
		this.grid = grid;
		this.restoreInitialCompletion = restoreInitialCompletion;
		this.restoreInitialStop = restoreInitialStop;
		this.scanCommunication = scanCommunication;
		this.scanReadings = scanReadings;
		// This reference is dropped further down, where a new frame is built for this scan.
		plotFrame = scanCommunication.plotFrame;
		
		if (setDevices.size() <= 0) {
			messageWindow.severe("No Devices to Set",Color.red);
			initializedOK = false;
			return;
		}
		
		if (ramp.size() <= 0) {
			messageWindow.severe("No Time Points",Color.red);
			initializedOK = false;
			return;
		}
		
		// The last time point's totalTime is the length of one pass. For example, if the ramp ends
		// at 500, the second pass waits for counter 500 plus each point's totalTime.
		timeCountOffsetIncrement = ramp.get(ramp.size()-1).totalTime;
		
		// Limits are keyed by setting device name; a device without an entry is not clamped during
		// the scan.
		for (int i = 0; i < setDevices.size(); i++) {
			String name = setDevices.get(i);
			SetLimitDevice slimit = hashSetLimits.get(name);
			if (slimit != null) {
				if (slimit.min > slimit.max) {
					messageWindow.severe("min greater that max for setLimitDevice "+setDevicesRead.get(i),Color.red);
					initializedOK = false;
					return;
				}	
			}		
		}
		
		for (int i = 0; i < monitorDevices.size(); i++) {
			MonitorDevice mon = monitorDevices.get(i);
			if (mon.min > mon.max) {
				messageWindow.severe("min greater that max for monitorDevice "+mon.name,Color.red);
				initializedOK = false;
				return;
			}	
		}
		
		for (int i = 0; i < plotDevices.size(); i++) {
			PlotDevice plot = plotDevices.get(i);
			if (plot.min > plot.max) {
				messageWindow.severe("min greater that max for plotDevice "+plot.name,Color.red);
				initializedOK = false;
				return;
			}	
		}
		
		
		// Every readback device must resolve to a non-zero di and a ReadSetScaling for the PRSET
		// property, and must not be a motor device, before the scan may run.
		for (int i = 0; i < setDevicesRead.size(); i++) {
			String name = setDevicesRead.get(i);
			int di = nameToDi(name);
			if (di == 0) {
				messageWindow.severe("Error getting di for "+ name, Color.red);
				initializedOK = false;
				return;
			}
			ReadSetScaling scaling = getReadSetScaling(name,di,Property.Constants.PRSET.asInt());
			if (scaling == null) { 
				messageWindow.severe("Error getting setting pdb for "+ name, Color.red);
				initializedOK = false;
				return;
			}
			
			if (scaling.motorDevice()) {
				messageWindow.severe(name+" is a Motor Control Device which is not supported in this program", Color.red);
				initializedOK = false;
				return;			
			}
					
		}
		
		
		// Later lines take precedence: monitors alone give one sample per step, while any plot or
		// measurement device gives numMeasurementAverage. For example, monitors plus plots with an
		// average of 5 give 5.
		if (monitorDevices.size() > 0) { numAvg = 1; }
		if (plotDevices.size() > 0) {numAvg = numMeasurementAverage;} 
		if (measurementDevices.size() > 0) {numAvg = numMeasurementAverage;}
		
		numMeasurement = measurementDevices.size();
		numSettings = setDevices.size();
		numPlot = plotDevices.size();
		
		// Arrays exist only for non-empty groups; the averaging code touches each group only when
		// its count is positive.
		if (numMeasurement > 0) {
			measurement = new double[numMeasurement];
			measurementTimeStamp = new long[numMeasurement];
		}
		
		if (numSettings > 0) {
			setRead = new double[numSettings];
			setSet = new double[numSettings];
			setReadTimeStamp = new long[numSettings];
		}
		
		if (numPlot > 0) {
			plotData = new double[numPlot];
		}
			
		
		
		// The device whose event count gates sampling is the first measurement device, else the
		// first plot device, else the first monitor; with none it stays null and run skips
		// sampling.
		if (numMeasurement > 0) {
			waitDeviceRead = measurementDevices.get(0);
		}
		else if (numPlot > 0) {
			PlotDevice dev = plotDevices.get(0);
			waitDeviceRead = dev.name;
		}
		else if (monitorDevices.size() > 0) {
			MonitorDevice dev =  monitorDevices.get(0);
			waitDeviceRead  = dev.name;
		}
			
					
		// setDevicesRead is indexed in step with setDevices throughout, so it must hold at least
		// one entry per setting device.
		waitDeviceSet = setDevicesRead.get(0);
		
		if (numPlot > 0) {plotDataSetIndex = new int[numPlot];}
		
		int numTimePoints = ramp.size();
		
		// The GUI's reference is cleared first, so it sees null unless a plot device below creates
		// a frame.
		plotFrame = null;
		
		scanCommunication.plotFrame = plotFrame;
		
		int totalTime = ramp.get(ramp.size()-1).totalTime;
		
		// The first plot device creates the frame and owns data set 0; each later one is added as
		// another y data set, and the returned index is stored for plotting.
		for (int i = 0; i < numPlot; i++) {
			PlotDevice plot = plotDevices.get(i);
			if (plotFrame == null) {
				plotDataSetIndex[i] = 0;
				plotFrame = new TimeScanPlotFrame (
						timeBase,
						totalTime,
						plot.name,
						plot.min,
						plot.max,
						numTimePoints,
						showPoints,
						connectPoints,
						pointSize,
						lineWidth,
						grid);
				scanCommunication.plotFrame = plotFrame;
			}
			else {
				plotDataSetIndex[i] = plotFrame.addyDeviceDataSet(plot.name, plot.min, plot.max);
			}
			
		}
		
		
		
		// Reached only when every check above has passed.
		initializedOK = true;
        
    }
	
	
	/**
     * Starts the scan
     */
	
	void start() 
	{
		// Only a validated scan that has not completed may run; otherwise the GUI is told to press
		// stop.
		if (initializedOK && ! completed) {
			// Prevents a second scan thread while one is running or still finishing after a stop.
			if (! scanning && (scanThread == null || ! scanThread.isAlive())) {
				scanning = true;
				started = true;
				scan = new Thread(this);
				scanThread = scan;
				scan.start();
			}
		}
		else {
			scanCommunication.stopButtonDoClick = true;
			scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanScanType;
		}
	}
	
	
	
	/**
     * Starts the scan if stopped currently.
     * If scan was started, will do a resume scan, otherwise will do a start scan
     */
	
	void resume() 
	{
		if (initializedOK && ! completed) {
			if (! scanning) {
				// Without an earlier start, resume behaves like start and run captures fresh
				// initial values.
				if (started) {
					resumeFlag = true;
				}
				start();
			}
		}
		else {
			scanCommunication.stopButtonDoClick = true;
			scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanScanType;
		}

	}
	
	
	/**
     * Stops the scan
     * Prints out a stop message in the ApplicationMessageWindow if the scan was running
     */
	
	void stop(boolean waitUntilStopped)
	{
		// The old value decides below whether a stop message and restore are due, since scanning
		// is cleared right away.
		boolean wasScanning = scanning;
		scanning = false;
		// Disabling the counter freezes ramp timing while stopped, so a resume continues from the
		// same count.
		synchronizedCounter.setCountEnable(false);
		// Waits up to 10 s for run to notice the cleared flag, and only when the caller asks and a
		// loop was running.
		if (wasScanning && scan != null && waitUntilStopped) {
			try {
				scan.join(10000);
			}
			catch (InterruptedException ex) {;}
		}
		
		scan = null;
		
		// Reports and restores only if a loop was running or had aborted, and not after
		// completion, which does its own restore. The restore runs on the calling thread and can
		// sleep up to 10 s per device.
		if ((wasScanning || aborting) && !completed) {
			messageWindow.info("Scan Stopped", darkGreen);
			if (restoreInitialStop) {
				restoreInitialSettings();
			}
			
			aborting = false;
		}
	}
	
	/**
     * Gets the scanning status
     * @return true if scan is running otherwise false
     */
	
	boolean getScanning() {
	   return scanning;
    }
	
	
	/**
     * Gets the started status
     * @return true if scan has been started/true if scan is running  otherwise false
     */
	
	boolean getStarted() {
		   return started;
	}
	
	/**
     * Gets the initialized_OK status
     * @return true if scan has been initialized correctly (all parameters good), otherwise false
     */
	
	boolean getInitializedOK() {
	   return initializedOK;
    }
	
	/**
     * Get the scan data
     * @return ArrayList of ScanDataPoint
     */
	
	ArrayList<ScanDataPoint> getData() 
	{
		return scanData;
	}
	
	/**
     * Get the TimeScanPlotFrame
     * @return TimeScanPlotFrame
     */
	
	TimeScanPlotFrame getPlotFrame() 
	{
		return plotFrame;
	}
	
	
	/**
	 * Writes each setting device back to the value captured at scan start. Each write registers a
	 * callback, calls setData and then sleeps; the callback's interrupt ends the sleep and means
	 * the setting finished. A device never read initially, a JobException, a 10 s timeout or a
	 * non-zero error is reported and skipped, and the success message appears only if no device
	 * failed.
	 */
	void restoreInitialSettings() {
		
		// Before run has captured initial values there is nothing to restore.
		if (! initialDevicesRead) {return;}
		
		boolean errorSettingAtEnd = false;
		for (int i = 0; i < setDevices.size(); i++) {
			if (! initialSettings.containsKey(setDevices.get(i))) {
				
				String readingDevice = setDevicesRead.get(i);
				String text = readingDevice+" not restored because it was not successfully read initially"; 
				messageWindow.severe(text, Color.red);
				errorSettingAtEnd = true;
			}
			else {
				
				TimedDouble value = new TimedDouble(initialSettings.get(setDevices.get(i)));
				String setDevice = setDevices.get(i);
				String readingDevice =  setDevicesRead.get(i);
				DAQData.Reply repl =  TimedNumberFactory.toProto((TimedNumber)(value));
				// The current thread is registered so the callback can interrupt this thread's
				// sleep below.
				SettingCommunication settingCommunication = new SettingCommunication(setDevice, Thread.currentThread());
				ScanDeviceSettingCallback settingCallback = new ScanDeviceSettingCallback(settingCommunication);
				settingJob.addDataCallback(settingCallback);
				boolean timedOut = true;
				try {
					settingJob.setData(setDevice, repl);
					timedOut = true;
				}
				catch(JobException ex1) {
					String message = readingDevice+" JobException on restoring x device "+ex1.getFacilityCode()+" "+ex1.getErrorNumber();
					messageWindow.severe(message, Color.red);
					message = "       "+ex1.toString();
					messageWindow.severe(message, Color.red);
					settingJob.removeDataCallback(settingCallback);
					errorSettingAtEnd = true;
					continue;
				}
				// the setting callback interrupts this thread when the setting completes
				try {
					// This sleep is the wait for the setting: an interrupt from the callback ends
					// it early, and a full 10 s without one counts as a timeout.
					Thread.sleep(10000);
					timedOut = true;
				}
				catch(InterruptedException ex) {
					timedOut = false;
				}
				
				if (timedOut) {
					String message = readingDevice+" Setting Timeout in restoring x device "+settingCommunication.error+"  "+settingCommunication.settingComplete;
					messageWindow.severe(message, Color.red);
					settingJob.removeDataCallback(settingCallback);
					errorSettingAtEnd = true;
					continue;
				}
				// A non-zero error is the code the callback stored for a failed setting.
				if (settingCommunication.error != 0) {
					String message = readingDevice+" Setting Error in restoring x device "+settingCommunication.error+"  "+settingCommunication.settingComplete;
					messageWindow.severe(message, Color.red);
					settingJob.removeDataCallback(settingCallback);
					errorSettingAtEnd = true;
					continue;
				}
							
				// Each path removes the callback, so callbacks do not pile up on the shared
				// settingJob.
				settingJob.removeDataCallback(settingCallback);	

			}

		}  // for (int i = 0; i < setDevices.size(); i++) {
		
		if (errorSettingAtEnd == false) {
			messageWindow.info("Devices Restored to inital values", darkGreen);
		}
	}
	
	
	/**
	 * Executes the scan on its own thread until it completes, is stopped or aborts. Every abort
	 * reports the cause, clears scanning, sets aborting and asks the GUI to press stop, so the
	 * GUI's stop handling does the cleanup.
	 */
	public void run() {
		
		// Covers stop() being called before the new thread began: it reports the stop and returns
		// without touching any device.
		if (! scanning) {
			scanning = false;
			messageWindow.info("Scan Stopped", darkGreen);
			scanCommunication.stopButtonDoClick = true;
			scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanScanType;
			scan = null;
			return;
		}
		
		// A fresh start records every setting device's current reading as its initial value; a
		// missing or failed reading aborts before anything is set.
		if (! resumeFlag) {
						
			for (int i = 0; i < setDevices.size(); i++) {
					
				DAQDataPoint point = null;
				String setDevice = setDevices.get(i);
				String readingDevice = setDevicesRead.get(i);
																			
				synchronized (scanReadings) {
					point = scanReadings.get(setDevice);
				}
					
				if (point == null) {
					messageWindow.severe("Scan aborting because of DAQ error--No Initial Set Data "+setDevice, Color.red);
					scanning = false;
					aborting = true;
					scanCommunication.stopButtonDoClick = true;
					scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanScanType;
					return;
				}
					
				if (point.error != 0) {
					messageWindow.severe("Scan aborting because of DAQ error--No Initial Set Data "+setDevice, Color.red);
					scanning = false;
					aborting = true;
					scanCommunication.stopButtonDoClick = true;
					scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanScanType;
					return;	
				}
					
				initialSettings.put(setDevice, new Double(point.reading));
													
			}
						
			// Starting from pass 0 and step 0 with the counter reset makes time points relative to
			// this start.
			step  = 0;
			iRepeat = 0;
			synchronizedCounter.resetCount();
			initialDevicesRead = true;
	
		}  // if (! resumeFlag)
			
		if (resumeFlag) {
			messageWindow.info("Scan Resumed", darkGreen);
		}
		else {
			messageWindow.info("Scan Started", darkGreen);
		}
		
		// The flag is cleared so that a later stop and start counts as a resume only if resume()
		// sets it again.
		resumeFlag = false;
		scanCommunication.stopButtonDoClick = false;
		aborting = false;
		
		// The first step waits numEventsToWaitInitial events; from step 1 on, numEventsToWait is
		// used.
		int numEventsToWaitLocal = numEventsToWaitInitial;
		
		// Number of counter polls allowed before a timeout, plus a margin of 5. For example, if
		// maxDeltaTime times timeBase were 1000, it would allow 1000/2+5 = 505 polls of 2 ms.
		int maxWaitSteps = (PXIEDeviceScanScheduler.maxDeltaTime*timeBase)/stepWaitTime + 5;
				
		synchronizedCounter.setCountEnable(true);
		
		
		// The loop variables start from their stored values so a resume continues mid-scan instead
		// of restarting.
		for  (iRepeat = iRepeat;  iRepeat < numRepeat; iRepeat++) {
			// Once a pass has run past its last step, the next pass shifts the offset by one pass
			// length, restarts at step 0, clears each plotted data set and resets the x axis for
			// that repeat. A resume mid-pass skips this because step is still inside the ramp.
			if (iRepeat != 0 && step >= ramp.size()) {
				timeCountOffset += timeCountOffsetIncrement;
				step = 0;
				if (plotFrame != null) {
					for (int i =0; i< numPlot; i++) { plotFrame.clearDataSet(plotDataSetIndex[i]); }
					plotFrame.resetXAxis(iRepeat);
					
				}
			}
			
			
			for (step = step;  step < ramp.size(); step++) {
				
				if (step > 0) {numEventsToWaitLocal = numEventsToWait;}
				
				if (! scanning) {return;}
				
				TimePoint timePoint = ramp.get(step);
				
				boolean timeOut = false;
				int count = 0;
				int countDiff = 0;
				
				// Polls the counter until the pass-relative count reaches this point's totalTime.
				// For example, with offset 500 and totalTime 120, a count of 615 gives 115 and
				// keeps waiting, while 620 gives 120 and proceeds.
				for (int i = 0; i < maxWaitSteps; i++) {
					
					if (! scanning) {return;}
					
					countDiff  = synchronizedCounter.getCount() - timeCountOffset;
					if (countDiff >= timePoint.totalTime) {
						
						count = countDiff;
						break;
					}
					try {
						Thread.sleep(stepWaitTime);
					}
					catch(InterruptedException ex) {;}
					
					// The timeout is flagged only on the last poll, after the loop has used every
					// allowed wait.
					if (i == (maxWaitSteps-1)) {
						timeOut = true;
						messageWindow.severe("Timeout Waiting for next ramp time point", Color.red);	
					}
				}
				
				
				if (timeOut) {
					scanning = false;
					aborting = true;
					scanCommunication.stopButtonDoClick = true;
					scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanScanType;
					return;
				}
				
				if (! scanning) {return;}
				                                                                 
				// A count beyond the target means this point was reached late. That is reported
				// once per scan, and never for step 0.
				if (count != timePoint.totalTime) {
					if ((! timingError) && (step != 0)){
						timingError = true;
						messageWindow.severe("Timing Error---Schedule falling behind", Color.red);
					}
				}
				
				SettingCommunication settingCommunication;
				
				// Applies each device setting of this time point in turn, and each must finish
				// before the next one starts.
				for ( int i = 0; i < timePoint.timeDevicesSetA.size(); i++){
					TimePointDevice dev = timePoint.timeDevicesSetA.get(i);
					
					double value = dev.setValue;  // for absolute values
					
					// A RELATIVE value is an offset from the captured initial setting. For
					// example, an initial value of 2.0 and a setValue of 0.5 set 2.5.
					if (dev.type == TimePointDevice.RELATIVE) {
						Double initialValue = initialSettings.get(dev.setName);
						if (initialValue == null) {
							String message = "Scan aborting because of no initial data on relative set for device " + dev.readName;
							messageWindow.severe(message, Color.red);
							scanning = false;
							aborting = true;
							scanCommunication.stopButtonDoClick = true;
							scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanScanType;
							return;
						}
						value = initialValue.doubleValue() + value;
					}		
					
					SetLimitDevice slimit = hashSetLimits.get(dev.setName);		
					
					// Clamps to the device's limits. For example, with max 3.0 a computed 3.4 is
					// sent as 3.0.
					if (slimit != null) {
						if (value > slimit.max) {
							value  = slimit.max;
						}
						if (value < slimit.min) {
							value  = slimit.min;
						}				
					}
					
					DAQData.Reply repl =  TimedNumberFactory.toProto((TimedNumber)(new TimedDouble(value)));
					// Same interrupt handshake as in restoreInitialSettings: the callback
					// interrupts this thread when the setting for dev.setName completes.
					settingCommunication = new SettingCommunication(dev.setName, Thread.currentThread());
					ScanDeviceSettingCallback settingCallback = new ScanDeviceSettingCallback(settingCommunication);
					settingJob.addDataCallback(settingCallback);
					boolean timedOut = true;
					
					
					try {
					   settingJob.setData(dev.setName, repl);
					   timedOut = true;
					}
					catch(JobException ex1) {
						String message = dev.readName+" JobException on set---Scan Aborted "+ex1.getFacilityCode()+" "+ex1.getErrorNumber();
						messageWindow.severe(message, Color.red);
						message = "       "+ex1.toString();
						messageWindow.severe(message, Color.red);
						settingJob.removeDataCallback(settingCallback);
						scanning = false;
						aborting = true;
						scanCommunication.stopButtonDoClick = true;
						scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanScanType;
					    return;
					}
					// the setting callback interrupts this thread when the setting completes
					try {
						// The callback's interrupt ends this sleep early; sleeping the full 10 s
						// means no completion arrived, and the scan aborts.
						Thread.sleep(10000);
						timedOut = true;
					}
					catch(InterruptedException ex) {
						timedOut = false;
					}
					
					if (timedOut) {
						String message = dev.readName +" Setting Timeout---Scan Aborted "+settingCommunication.error+"  "+settingCommunication.settingComplete;
						messageWindow.severe(message, Color.red);
						settingJob.removeDataCallback(settingCallback);
						scanning = false;
						aborting = true;
						scanCommunication.stopButtonDoClick = true;
						scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanScanType;
						return;
					}
					if (settingCommunication.error != 0) {
						String message = dev.readName +" Setting Error---Scan Aborted "+settingCommunication.error+"  "+settingCommunication.settingComplete;
						messageWindow.severe(message, Color.red);
						settingJob.removeDataCallback(settingCallback);
						scanning = false;
						aborting = true;
						scanCommunication.stopButtonDoClick = true;
						scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanScanType;
						return;
					}
					
					settingJob.removeDataCallback(settingCallback);
					
				}
				
				
				// The x value for plotting is the pass-relative count taken after all settings of
				// this step are done.
				double timeGraph = synchronizedCounter.getCount() - timeCountOffset;
				DAQDataPoint point = null;
				
				// Each tolerance device compares the reading stored under its setName with the one
				// stored under its readName. For example, 10.0 against 10.3 with tolerance 0.2
				// aborts the scan.
				for (int i = 0; i < toleranceDevices.size(); i++) {
					ToleranceDevice tolDevice = toleranceDevices.get(i); 
					
					synchronized (scanReadings) {
						point = scanReadings.get(tolDevice.setName);
					}
						
					if (point == null) {
						messageWindow.severe("Scan aborting because of DAQ error--No Data (tolerance check)", Color.red);
						scanning = false;
						aborting = true;
						scanCommunication.stopButtonDoClick = true;
						scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanScanType;
					    return;
					}
															
					if (point.error != 0) {
						messageWindow.severe("Scan aborting because of DAQ error (tolerance check)", Color.red);
						scanning = false;
						aborting = true;
						scanCommunication.stopButtonDoClick = true;
						scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanScanType;
					    return;
					}
							
					double tolSetValue = point.reading;
														
					synchronized (scanReadings) {
					   point = scanReadings.get(tolDevice.readName);
					}
						
					if (point == null) {
						messageWindow.severe("Scan aborting because of DAQ error--No Data (tolerance check)", Color.red);
						scanning = false;
						aborting = true;
						scanCommunication.stopButtonDoClick = true;
						scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanScanType;
					    return;
					}
					 
					
					if (point.error != 0) {
						messageWindow.severe("Scan aborting because of DAQ error (tolerance check)", Color.red);
						scanning = false;
						aborting = true;
						scanCommunication.stopButtonDoClick = true;
						scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanScanType;
					    return;
					}
							
					double tolReadValue  =  point.reading;
							
					if (Math.abs(tolSetValue-tolReadValue) > tolDevice.tolerance) {
						messageWindow.severe("Scan aborting because "+tolDevice.readName+"out of tolerance", Color.red);
						String text = "  Reading: "+tolReadValue+"   Setting: "+tolSetValue+"  Tolerance: "+tolDevice.tolerance;
						messageWindow.severe(text, Color.red);
						scanning = false;
						aborting = true;
						scanCommunication.stopButtonDoClick = true;
						scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanScanType;
					    return;
					}
																			
				}  // for (int i = 0; i < toleranceDevices.size(); i++)
				
							
				
				// With nothing to read, the step ends once settings and tolerance checks are done.
				if ((numAvg <= 0) || (waitDeviceRead == null)) {continue;}
				
				
				// Readback and set-value sums are cleared and filled only when measurement devices
				// exist, since only then are they recorded.
				if (numMeasurement > 0) {
					for (int i = 0; i < numMeasurement; i++) { measurement[i] = 0; }
					for (int i = 0; i < numSettings; i++) {setRead[i] = 0; setSet[i] = 0; }
				}
				
				if (numPlot > 0) {
					for (int i = 0; i < numPlot; i++) { plotData[i] = 0;}
				}
				
				// One iteration per averaged sample; each waits for new events before reading.
				for (int avg = 0; avg < numAvg; avg++) {
					           
                    int countBad = 0;
                    boolean badPoint ;
					// Repeats while a BADPOINT monitor was out of range, so the bad sample is
					// retaken. countBad rises once per retake, and the 21st aborts.
					do {
						
						badPoint = false;
						synchronized (scanReadings) {
							point = scanReadings.get(waitDeviceRead);
						}
						
						if (point == null) {
							messageWindow.severe("Scan aborting because of DAQ error--No Data(perhaps due to no clock events)", Color.red);
							scanning = false;
							aborting = true;
							scanCommunication.stopButtonDoClick = true;
							scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanScanType;
							return;
						}                        
						
						if (point.error != 0) {
							messageWindow.severe("Scan aborting because of DAQ error", Color.red);
							scanning = false;
							aborting = true;
							scanCommunication.stopButtonDoClick = true;
							scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanScanType;
							return;
						}
						
						// Baseline event counts; the wait loop below compares later counts with
						// these.
						long lastReadeventCount = point.count;
						
						
						synchronized (scanReadings) {
						   point = scanReadings.get(waitDeviceSet);
						}
						
						if (point == null) {
							messageWindow.severe("Scan aborting because of DAQ error--No Data(perhaps due to no clock events)", Color.red);
							scanning = false;
							aborting = true;
							scanCommunication.stopButtonDoClick = true;
							scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanScanType;
							return;
						}                        
						
						if (point.error != 0) {
							messageWindow.severe("Scan aborting because of DAQ error", Color.red);
							scanning = false;
							aborting = true;
							scanCommunication.stopButtonDoClick = true;
							scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanScanType;
							return;
						}
							
						long lastSeteventCount = point.count;						
						
						boolean waiting = true;
						int countInner = 0;
						boolean checkRead  = true;
						boolean checkSet  = true;
						
						// Waits until the read device has advanced numEventsToWaitLocal events and
						// the set readback at least one. If a count goes below its baseline, the
						// baseline moves down to it. For example, with baseline 100 and 2 events
						// needed, 101 keeps waiting and 102 is enough.
						while(waiting) {
							
							
							if (! scanning) {                            
								scanning = false;                            
								return;
							}                            
                            
                            
                            
							if (checkRead == true) {
								
								synchronized (scanReadings) {
									point = scanReadings.get(waitDeviceRead);
								}
								
								
								if (point == null) {
							    	messageWindow.severe("Scan aborting because of DAQ error--No Data(perhaps due to no clock events)", Color.red);
							        scanning = false;
							        aborting = true;
							        scanCommunication.stopButtonDoClick = true;
							        scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanScanType;
							        return;
								}                        
									
								if (point.error != 0) {
							    	messageWindow.severe("Scan aborting because of DAQ error", Color.red);
							        scanning = false;
							        aborting = true;
							        scanCommunication.stopButtonDoClick = true;
							        scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanScanType;
							        return;
								}
								
									
								long eventCount = point.count;
								
								if (eventCount < lastReadeventCount) {lastReadeventCount = eventCount;}
									
								if ((eventCount - lastReadeventCount) >= numEventsToWaitLocal) {
									checkRead = false;
								}
							}
								
							if (checkSet == true) {
								synchronized (scanReadings) {
									point = scanReadings.get(waitDeviceSet);
								}
								
								if (point == null) {
							    	messageWindow.severe("Scan aborting because of DAQ error--No Data(perhaps due to no clock events)", Color.red);
							        scanning = false;
							        aborting = true;
							        scanCommunication.stopButtonDoClick = true;
							        scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanScanType;
							        return;
								}                        
									
								if (point.error != 0) {
							    	messageWindow.severe("Scan aborting because of DAQ error", Color.red);
							        scanning = false;
							        aborting = true;
							        scanCommunication.stopButtonDoClick = true;
							        scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanScanType;
							        return;
								}
											
								long eventCount = point.count;
								
								if (eventCount < lastSeteventCount) {lastSeteventCount = eventCount;}
									
								if (eventCount - lastSeteventCount >= 1) {
									checkSet = false;
								}
							}
								
							waiting = true;
							if (checkRead == false && checkSet == false) {
								waiting = false;
							}
													
							if (waiting) {
								
								try {
									Thread.sleep(this.dataWaitTime);
								}
								catch (InterruptedException ex) {;}
								
								countInner++;	
									
								// 1800 polls at dataWaitTime, which is 20 ms by default, give at
								// least 36 s of sleeping with no new events before the abort.
								if (countInner > 1800) {
									String message = "Scan aborting because of no events";
									messageWindow.severe(message, Color.red);
									scanning = false;
									aborting = true;
									scanCommunication.stopButtonDoClick = true;
									scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanScanType;
									return;
								}
											
							}
							
						}  // while(waiting)
							
						for (int i = 0; i < monitorDevices.size(); i++) {
							MonitorDevice mon = monitorDevices.get(i);
						
							synchronized (scanReadings) {
							    point = scanReadings.get(mon.name);
							}
							
							if (point == null) {
							    messageWindow.severe("Scan aborting because of DAQ error--No Data(perhaps due to no clock events)", Color.red);
							    scanning = false;
							    aborting = true;
							    scanCommunication.stopButtonDoClick = true;
							    scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanScanType;
							    return;
							}                        
								
							if (point.error != 0) {
							    messageWindow.severe("Scan aborting because of DAQ error", Color.red);
							    scanning = false;
							    aborting = true;
							    scanCommunication.stopButtonDoClick = true;
							    scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanScanType;
							    return;
							}
														
							// An ordinary monitor out of range aborts the scan. A BADPOINT monitor
							// out of range only marks this sample as bad so the do-while takes it
							// again.
							if (mon.type != MonitorDevice.BADPOINT) {
							
								if ((point.reading < mon.min) || (point.reading > mon.max)) {
									messageWindow.severe("Scan aborting because monitor device "+mon.name+" out of range "+point.reading, Color.red);
									scanning = false;
									aborting = true;
									scanCommunication.stopButtonDoClick = true;
									scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanScanType;
									return;
								}
													
							}
							
							else {
								if ((point.reading < mon.min) || (point.reading > mon.max)) {
                                	// The badPoint guard counts one bad sample once even when
                                	// several BADPOINT monitors are out of range.
                                	if (!badPoint) {countBad++;}
                             	    badPoint = true;
                             	    if (countBad > 20) {
                             	    	messageWindow.severe("Scan aborting because of more than 20 bad pulses in a row", Color.red);
									    scanning = false;
									    aborting = true;
									    scanCommunication.stopButtonDoClick = true;
									    scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanScanType;
									    return;
                            	    }
                          	    }
							}
															
						}  // for (int i = 0; i < monitorDevices.size(); i++) {
					}  while (badPoint);
									
					
					// Sums the readback and setting values for every setting device; each
					// timestamp keeps the last sample's value.
					if (numMeasurement > 0) {
                        for (int i = 0; i < numSettings; i++) {
                        	DAQDataPoint daqPoint = null;
                        	synchronized (scanReadings) {
							    daqPoint = scanReadings.get(setDevicesRead.get(i));
							}
							
							if (daqPoint == null) {
							    messageWindow.severe("Scan aborting because of DAQ error--No Data(perhaps due to no clock events)", Color.red);
							    scanning = false;
							    aborting = true;
							    scanCommunication.stopButtonDoClick = true;
							    scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanScanType;
							    return;
							}                        
								
							if (daqPoint.error != 0) {
							    messageWindow.severe("Scan aborting because of DAQ error", Color.red);
							    scanning = false;
							    aborting = true;
							    scanCommunication.stopButtonDoClick = true;
							    scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanScanType;
							    return;
							}
														
							setRead[i] = setRead[i] + daqPoint.reading;
							setReadTimeStamp[i] = daqPoint.timeStamp;                                    

							daqPoint = null;
							synchronized (scanReadings) {
							       daqPoint = scanReadings.get(setDevices.get(i));
							}
							
							if (daqPoint == null) {
							    messageWindow.severe("Scan aborting because of DAQ error--No Data(perhaps due to no clock events)", Color.red);
							    scanning = false;
							    aborting = true;
							    scanCommunication.stopButtonDoClick = true;
							    scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanScanType;
							    return;
							}                        
								
							if (daqPoint.error != 0) {
							    messageWindow.severe("Scan aborting because of DAQ error", Color.red);
							    scanning = false;
							    aborting = true;
							    scanCommunication.stopButtonDoClick = true;
							    scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanScanType;
							    return;
							}
														
							setSet[i] = setSet[i] + daqPoint.reading;
                                                                 
						}                                                      
					}
					
					
					// Sums each measurement device's reading and keeps the latest timestamp.
					for (int i = 0; i < measurementDevices.size(); i++) {
					
						DAQDataPoint daqPoint = null;
						synchronized (scanReadings) {
							  daqPoint = scanReadings.get(measurementDevices.get(i));
						}
						
						if (daqPoint == null) {
							messageWindow.severe("Scan aborting because of DAQ error--No Data(perhaps due to no clock events)", Color.red);
							scanning = false;
							aborting = true;
							scanCommunication.stopButtonDoClick = true;
							scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanScanType;
							return;
						}                        
							
						if (daqPoint.error != 0) {
							messageWindow.severe("Scan aborting because of DAQ error", Color.red);
							scanning = false;
							aborting = true;
							scanCommunication.stopButtonDoClick = true;
							scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanScanType;
							return;
						}
						
						measurement[i] = measurement[i] + daqPoint.reading;
						measurementTimeStamp[i] = daqPoint.timeStamp;
					}
					
					// Sums each plot device's reading for the averaged plot point.
					for (int i = 0; i < plotDevices.size(); i++) {
								
						DAQDataPoint daqPoint = null;
						PlotDevice pDev = plotDevices.get(i);
						synchronized (scanReadings) {
							daqPoint = scanReadings.get(pDev.name);
						}
						
						if (daqPoint == null) {
							messageWindow.severe("Scan aborting because of DAQ error--No Data(perhaps due to no clock events)", Color.red);
							scanning = false;
							aborting = true;
							scanCommunication.stopButtonDoClick = true;
							scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanScanType;
							return;
						}                        
							
						if (daqPoint.error != 0) {
							messageWindow.severe("Scan aborting because of DAQ error", Color.red);
							scanning = false;
							aborting = true;
							scanCommunication.stopButtonDoClick = true;
							scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanScanType;
							return;
						}
										
						plotData[i] = plotData[i] + daqPoint.reading;	
						
						
					}	
					
				}  // for (avg = 0; avg < numAvg; avg++)
				
				
				// Turns the sums into averages. For example, samples 1.0, 1.2 and 1.4 with numAvg
				// 3 give 1.2.
				for (int i = 0; i < numMeasurement; i++) {
					measurement[i] = measurement[i]/numAvg;
				}
				
				for (int i = 0; i < numSettings; i++) {
				   setRead[i] = setRead[i]/numAvg;
				   setSet[i] = setSet[i]/numAvg;
				}
				
				
				// Each averaged plot value is added to its own data set at the time taken after
				// settings.
				for (int i = 0; i < numPlot; i++) {
					plotData[i] =  plotData[i]/numAvg;
					if (plotFrame != null) {
						plotFrame.addDataPoint(plotDataSetIndex[i], timeGraph, plotData[i] );
					}
					
				}
								
				// Stores the pass, step and averaged arrays until the cap is reached.
				if(scanData.size() < maxScanData) {
					scanData.add(
							new ScanDataPoint(
									iRepeat,
									step,
									setDevicesRead,
									setSet,
									setRead,
									setReadTimeStamp,
									measurementDevices,
									measurement,
									measurementTimeStamp
									)
							);
				}
				else {
					if (!maxScanDataReached) {
						maxScanDataReached = true;
						messageWindow.severe("Maximum number of scan data points of "+maxScanData+" reached--no more data will be saved", Color.red);
					}
				}
				
				// Stops after the current point is recorded if stop() was called while it was
				// being taken.
				if (! scanning) {return;}
								
				
			}  // for (step = step;  step < ramp.size(); step++)
			
			
			
		}  // for  (iRepeat = iRepeat;  iRepeat < numRepeat; iRepeat++)
		
		// Reached only after every pass finishes; counting stops before the final restore.
		synchronizedCounter.setCountEnable(false);
		
		messageWindow.info("Scan Completed", darkGreen);
		// Marks completion before the restore, so start and resume refuse to run again and stop()
		// will not restore a second time.
		completed = true;
		
		if (restoreInitialCompletion) {
			restoreInitialSettings();
		}
				
		scan = null;
		
		started = false;
		scanning = false;
		aborting = false;
	    scanCommunication.stopButtonDoClick = true;
		scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanScanType;
		return;
		
	}  // run
	
	
	/**
	 * Returns the di for a device name from the database, or 0 after an SQL error or when no row
	 * matches; the constructor treats 0 as failure.
	 */
	public int nameToDi(String nameEntered)
	{
		
		// The lookup uses the trimmed name converted by readingName.
		String name = new String(nameEntered);
		name = name.trim();
		name = readingName(name);
	
	 	
		String query = "SELECT di FROM accdb.device WHERE name = "  + DbServer.PQLQuote(name);
	
		CachedResultSet crs;
		try {
			crs = DbServer.getDbServer("adbs").executeQuery(query);
		}
		catch (SQLException e)  {
			e.printStackTrace();
			messageWindow.severe("SQL error on name to di conversion ", Color.red);
			String message = "   "+e.getMessage();
			messageWindow.severe(message, Color.red);
			return 0;
		}
			
		// No matching row means the name is unknown, which is reported as a bad device.
		if (crs.size() < 1) {
			String message = name+" is a Bad device";
			messageWindow.severe(message, Color.red);
			return 0;
		}
	       
		crs.first();
		
		return crs.getInt(1);	
		 	
	}
	
	/**
	 * Names shorter than 4 characters after trimming are returned exactly as passed in. Longer
	 * ones are trimmed, uppercased and get ':' as their second character. For example, " ab_cd "
	 * becomes "A:_CD".
	 */
	String readingName(String nameEntered) 
	{
		String name = new String(nameEntered);
		name = name.trim();
		int len = name.length();
		if (len < 4) {
			return nameEntered;
		}
		name = name.toUpperCase();
	    StringBuffer temp = new StringBuffer(name);
	    temp.setCharAt(1, ':');
	    return temp.toString();
	}
	
	
	/**
	 * Returns the device's scaling as a ReadSetScaling, or null after reporting when the lookup
	 * throws, returns null or returns another Scalable type.
	 */
	public ReadSetScaling getReadSetScaling(String deviceName, int di, int pdb)
	{
		Scalable scaling;
		
		try {
	            scaling = ScalingFactory.getScaling(di, pdb);
	        }
	    catch (AcnetException e) {
	        	messageWindow.severe("Error getting device Scaling "+deviceName, Color.red);
	        	messageWindow.severe(e.toString(), Color.red);
	        	return null;
	        }
	    
	    if (scaling == null) {
	    	messageWindow.severe("Bad Motor Control Device "+deviceName, Color.red);
	    	return null;	
	    }
	    	
	    if (!(scaling instanceof ReadSetScaling)) {
	    	messageWindow.severe("Bad Motor Control Device "+deviceName, Color.red);
	    	return null;		
	    }
	    	
	    return (ReadSetScaling)scaling;	
	}
	
	
	/**
	 * Handshake object between a waiting scan thread and its setting callback: the callback fills
	 * settingComplete and error under this object's lock, then interrupts the thread.
	 */
	class SettingCommunication { 
		public Thread thread = null;
		public boolean settingComplete = false;
		public int error = -763; // error reported until the setting completes
	    public String dataRequest = null;
		
		SettingCommunication (String dataRequest, Thread thread) {
			this.dataRequest = dataRequest;
			this.thread = thread;
		}
			    	
	}  // class SettingCommunication
	
	
	/**
	 * Listens for setting results on settingJob and signals completion for the one device named in
	 * its SettingCommunication.
	 */
	class ScanDeviceSettingCallback extends TimedNumberCallback {
		
		SettingCommunication settingCommunication = null;
		ApplicationMessageWindow messageWindow;
		
		ScanDeviceSettingCallback(SettingCommunication settingCommunication) {
			this.settingCommunication = settingCommunication;
			messageWindow = ApplicationMessageWindow.getApplicationMessageWindow();
		}
		
		
		@Override
	    public void dataChanged(String dev, TimedNumber number) {
			
			// Without a communication object or a request name, it can only report a TimedError,
			// since there is no waiting thread to signal.
			if (dev == null) {
				return;
			}
			
			if (settingCommunication == null) {
				if ((number instanceof TimedError) == true) {
					TimedError ex = (TimedError)number;
					int errorCode = ex.getErrorNumber();
				    int facCode = ex.getFacilityCode();
				    messageWindow.severe("Error on Set" + facCode + " " + errorCode, Color.red);
				    String message = "       "+ex.getMessage();
				    messageWindow.severe(message, Color.red);
				 }
				 return;
			 }
							
			 if (settingCommunication.dataRequest == null)  {
				 if ((number instanceof TimedError) == true) {
				    TimedError ex = (TimedError)number;
				    int errorCode = ex.getErrorNumber();
				    int facCode = ex.getFacilityCode();
				    messageWindow.severe("Error on Set" + facCode + " " + errorCode, Color.red);
				    String message = "       "+ex.getMessage();
				    messageWindow.severe(message, Color.red);
				 }
					
				 return;
			 }
			 	    	        
			 // Results for other devices on the same job are ignored, so each waiting thread
			 // reacts only to its own setting.
			 if ((settingCommunication.dataRequest.equals(dev)) == false) {
				 return;
			 }
			 
			 // Stays 0 for a plain number result, which the waiting code reads as success.
			 int errorCode = 0;
									
			 if ((number instanceof TimedError) == true) {
				TimedError ex = (TimedError)number;
				errorCode = ex.getErrorNumber();
				int facCode = ex.getFacilityCode();
				messageWindow.severe("Error on Set" + facCode + " " + errorCode, Color.red);
				String message = "       "+ex.getMessage();
				messageWindow.severe(message, Color.red);
				// The facility and error numbers are combined into the single code that the scan
				// thread checks.
				errorCode = AcnetError.facilityErrorToErrorCode(facCode, errorCode);
			 }
						    			    	
			 // Both fields are written under the lock before the interrupt, so the woken thread
			 // reads the final error.
			 synchronized(settingCommunication) {
			    settingCommunication.error  = errorCode;
	    	    settingCommunication.settingComplete = true;
			 }
			 // The interrupt ends the waiting thread's 10 s sleep, which it treats as completion.
			 if (settingCommunication.thread != null) {
	    	    (settingCommunication.thread).interrupt();
			 }
				    
		}
	
	}
	
	

}
