/*
 * Drives a motor-positioned wire through a range of positions and, at each step, records averaged
 * readings from a set of measurement devices, plotting them and storing one ScanDataPoint per
 * step. The constructor copies and checks the settings and resolves the wire's di and its read and
 * set scalings. start or resume then runs run on its own thread. run optionally resets the
 * position device, records the initial position and moves to the start, then loops: moveWire, wait
 * for fresh clock events and a new wire reading, average, plot, store and step. Readings come only
 * from the shared scanReadings and scanBasicStatus tables, each read under its own lock. stop
 * clears the scanning flag that run polls and can restore the initial position.
 */
package gov.velvetro.controls.applications.PXIEWireScan;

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
import gov.velvetro.controls.tools.dio.DIODMQ;
import gov.velvetro.controls.tools.timed.TimedDouble;
import gov.velvetro.controls.tools.timed.TimedError;
import gov.velvetro.controls.tools.timed.TimedNumber;
import gov.velvetro.controls.tools.timed.TimedNumberFactory;
import gov.velvetro.controls.tools.timed.TimedShort;

import java.awt.Color;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Random;

class DoScan implements Runnable, DbServer.Constants {

	/**
	 * Written by start and stop on the caller's thread and polled by run on the scan thread, hence
	 * volatile; clearing it is the only way a running scan is asked to end.
	 */
	private volatile boolean		scanning = false;
	/**
	 * Set by resume when a scan had already been started, so run skips the reset, the initial read
	 * and the move to start and carries on from the wireSet left by the last point; run clears it
	 * once the point loop is entered.
	 */
	boolean					resumeFlag = false;
	volatile boolean				started = false;
	Thread					scan = null;
	Color					darkGreen = PXIEWireScan.darkGreen;
	/**
	 * Divides readPeriod into shorter polling sleeps; a full read period is later waited as
	 * waitPeriod*numWaitPeriod.
	 */
	int						numWaitPeriod = 2;

	String					wireDevice;
	String					wireDeviceSet;
	String					wireDevicePositionReset = null;
	/**
	 * Optional device whose reading moveWire treats as the remaining step count; when null,
	 * arrival is judged from the position reading alone.
	 */
	String					wireDeviceStepCountDown = null;
	double					wireStart;
	double					wireStop;
	double					wireStepSize;
	int						numMeasurementAverage;
	double					plotMin;
	double					plotMax;
	boolean					resetPosition;
	int						readPeriod;
	int						waitPeriod;
	SettingJob				scanDeviceSettingJob;
	DMQDeviceReadingCallback		dmqDeviceReadingCallbackEvent;
	boolean					restoreInitialCompletion;
	boolean					restoreInitialStop;

	String[]				measurementDevice;
	double[]				measurementMin;
	double[]				measurementMax;
	boolean[]				measurementDeviceFlag;
	boolean					measurementPeriodic;
	int						measurementDelayOrPeriod;
	int						maxMeasurementDevices;
	int						numEventsToWait;
	int						numEventsToWaitInitial;
	boolean[]				fakeData;
	String[]				fakeDataEventDevice;
	boolean					showPoints;
	boolean					connectPoints;
	int						pointSize;
	int						lineWidth;
	boolean					grid;
	boolean					monitorFlag;
	int						monitorType;
	String					monitorDevice;
	double					monitorMin;
	double					monitorMax;

	String[]				waitMeasurementDevice;
	String[]				measurementReadDevice;
	/**
	 * Index of the first enabled measurement device; the event count of its wait device paces
	 * every sample. It stays -1 when no device is enabled, which the constructor rejects.
	 */
	int						iiWaitDevice = -1;
	int						numPts;
	double					wireRead;
	double					wireSet;
	long					wireReadTimeStamp;
	int						wireStatus;
	double[]				measurement;
	long[]					measurementTimeStamp;
	ArrayList<ScanDataPoint>	scanData = new ArrayList<ScanDataPoint>();
	GuiScanCommunication		scanCommunication;
	ScanPlotFrame			plotFrame;
	Hashtable<String, DAQDataPoint>
					scanReadings;
	Hashtable<String, DAQIntegerDataPoint>
					scanBasicStatus;
	ApplicationMessageWindow	messageWindow;

	/**
	 * Device index from nameToDi; 0 marks a failed lookup.
	 */
	int						di;
	ReadSetScaling			readScaling;
	ReadSetScaling			setScaling;

	Random				random = new Random(new Date().getTime());
	/**
	 * When true, moveWire returns at once without setting anything and run uses the target
	 * position in place of the read one.
	 */
	boolean				noSets = false;
	double				initialwirePosition;
	boolean				initialDeviceRead = false;

	/**
	 * Gaussian parameters used to synthesize readings for devices flagged fakeData: centre, width,
	 * peak and baseline, with xFakeExpFactor caching 1/(2*sigma*sigma).
	 */
	double[]			fakeXAvg;
	double[]			fakeXSig;
	double[]			fakeMax;
	double[]			fakeMin;
	double[]			xFakeExpFactor;

	boolean				initializedOK = false;

	int					primaryDeviceIndex = -1;
	boolean				completed = false;

	/**
	 * Set when the wire device is Z:CACHEM; such a device is set with an absolute position instead
	 * of a raw step count and ends its moves on one status bit.
	 */
	boolean				testDevice = false;

	/**
	 * Fixed fit windows for the listed wire devices, matched case-insensitively by getFitRangeMin
	 * and getFitRangeMax; any other device falls back to the scan range.
	 */
	String[]				fitRangeDevice = {"FAKE1", "FAKE2", "P:Z33WVC", "P:Z33WHC"};
	double[]				fitRangeMin = {75.0, 110.0, 75.0, 110.0};
	double[]				fitRangeMax = {110.0, 150.0, 110.0, 150.0};

	/**
	 * Copies every argument and checks it. Each failed check shows a severe message and returns
	 * early with initializedOK left false, which makes start and resume refuse to run. The plot
	 * frame is created partway through, so it can exist even when a later check fails.
	 */
	DoScan(int numMeasurementAverage, double plotMin, double plotMax, boolean resetPosition,
			double wireStepSize, String wireDevice, String wireDeviceSet, String wireDevicePositionReset, String wireDeviceStepCountDown,
			double wireStart, double wireStop, int readPeriod, SettingJob scanDeviceSettingJob,
			DMQDeviceReadingCallback dmqDeviceReadingCallbackEvent, String[] measurementDevice, double[] measurementMin, double[] measurementMax,
			boolean[] measurementDeviceFlag, boolean measurementPeriodic, int measurementDelayOrPeriod,
			int numEventsToWait, int numEventsToWaitInitial, boolean[] fakeData, String[] fakeDataEventDevice,
			boolean showPoints, boolean connectPoints, int pointSize, int lineWidth, boolean grid,
			boolean restoreInitialCompletion, boolean restoreInitialStop, GuiScanCommunication scanCommunication,
			Hashtable<String, DAQDataPoint> scanReadings, Hashtable<String, DAQIntegerDataPoint> scanBasicStatus,
			ArrayList<BeamProfileFit> beamProfileFits, boolean monitorFlag, int monitorType, String monitorDevice, double monitorMin,
			double monitorMax) {
		messageWindow = ApplicationMessageWindow.getApplicationMessageWindow();
		this.scanCommunication = scanCommunication;
		this.plotFrame = scanCommunication.plotFrame;
		this.scanReadings = scanReadings;
		this.scanBasicStatus = scanBasicStatus;
		// A zero or negative averaging count becomes one sample, so the per-point division at the
		// end of a step never divides by zero.
		if (numMeasurementAverage <= 0) numMeasurementAverage = 1;
		this.numMeasurementAverage = numMeasurementAverage;
		this.plotMin = plotMin;
		this.plotMax = plotMax;
		if (plotMax < plotMin) {
			messageWindow.severe("Maximums must be greater than Minimums", Color.red);
			initializedOK = false;
			return;
		}
		this.resetPosition = resetPosition;
		this.wireStepSize = wireStepSize;
		this.scanDeviceSettingJob = scanDeviceSettingJob;
		this.dmqDeviceReadingCallbackEvent = dmqDeviceReadingCallbackEvent;
		this.restoreInitialCompletion = restoreInitialCompletion;
		this.restoreInitialStop = restoreInitialStop;
		this.wireDevice = new String(wireDevice);
		if (wireDevice.trim().equals("Z:CACHEM")) {
			testDevice = true;
			System.out.println("testDevice is true");
		}
		this.wireDeviceSet = new String(wireDeviceSet);
		if (wireDevicePositionReset != null) {
			this.wireDevicePositionReset = new String(wireDevicePositionReset);
		}
		if (wireDeviceStepCountDown != null) {
			this.wireDeviceStepCountDown = new String(wireDeviceStepCountDown);
		}
		this.wireStart = wireStart;
		this.wireStop = wireStop;
		// The read period is floored at 50 ms; with numWaitPeriod 2, a readPeriod of 300 gives a
		// waitPeriod of 150.
		if (readPeriod < 50) readPeriod = 50;
		this.readPeriod = readPeriod;
		waitPeriod = readPeriod/numWaitPeriod;
		// All per-device arrays are sized from measurementDevice, so each parallel argument array
		// must be at least as long, or the copy loop throws.
		maxMeasurementDevices = measurementDevice.length;
		this.measurementDevice = new String[maxMeasurementDevices];
		this.measurementMin = new double[maxMeasurementDevices];
		this.measurementMax = new double[maxMeasurementDevices];
		this.measurementDeviceFlag = new boolean[maxMeasurementDevices];
		this.fakeDataEventDevice = new String[maxMeasurementDevices];
		this.fakeData = new boolean[maxMeasurementDevices];
		for (int ii=0; ii<maxMeasurementDevices; ii++) {
			this.measurementDevice[ii] = new String(measurementDevice[ii]);
			this.measurementMin[ii] = measurementMin[ii];
			this.measurementMax[ii] = measurementMax[ii];
			if (measurementMax[ii] < measurementMin[ii]) {
				messageWindow.severe("Maximums must be greater than Minimums", Color.red);
				initializedOK = false;
				return;
			}
			this.measurementDeviceFlag[ii] = measurementDeviceFlag[ii];
			this.fakeDataEventDevice[ii] = new String(fakeDataEventDevice[ii]);
			this.fakeData[ii] = fakeData[ii];
		}
		this.measurementPeriodic = measurementPeriodic;
		this.measurementDelayOrPeriod = measurementDelayOrPeriod;
		// For periodic measurements the polling wait is stretched to cover one measurement period:
		// readPeriod 300 with a period of 1000 gives waitPeriod 500, since 1000 > 150*2.
		if (measurementPeriodic) {
			if (measurementDelayOrPeriod > waitPeriod*numWaitPeriod) {
				waitPeriod = measurementDelayOrPeriod/numWaitPeriod;
			}
		}
		this.numEventsToWait = numEventsToWait;
		this.numEventsToWaitInitial = numEventsToWaitInitial;
		this.showPoints = showPoints;
		this.connectPoints = connectPoints;
		this.pointSize = pointSize;
		this.lineWidth = lineWidth;
		this.grid = grid;
		this.monitorFlag = monitorFlag;
		// A monitorType outside 0..1 falls back to 0, the once-per-sample monitor check.
		if ((monitorType < 0) || (monitorType > 1)) monitorType = 0;
		this.monitorType = monitorType;
		this.monitorDevice = new String(monitorDevice);
		this.monitorMin = monitorMin;
		this.monitorMax = monitorMax;
		if (monitorFlag) {
			if (monitorMax < monitorMin) {
				messageWindow.severe("Maximums must be greater than Minimums", Color.red);
				initializedOK = false;
				return;
			}
		}

		measurement = new double[maxMeasurementDevices];
		measurementTimeStamp = new long[maxMeasurementDevices];

		// Point count for the plot, e.g. start 0, stop 10, step 0.5 gives |10/0.5|+1 = 21.
		numPts = (int)Math.abs((wireStop-wireStart)/wireStepSize)+1;
		// A zero-length scan gets no plot frame; run ends it right after the move to the start.
		if (wireStart == wireStop) {
			plotFrame = null;
			scanCommunication.plotFrame = plotFrame;
		} else {
			plotFrame = new ScanPlotFrame(wireDevice, plotMin, plotMax, measurementDevice, measurementMin, measurementMax,
					measurementDeviceFlag, beamProfileFits, numPts, showPoints,
					connectPoints, pointSize, lineWidth, grid);
			scanCommunication.plotFrame = plotFrame;
		}
		fakeXAvg = new double[maxMeasurementDevices];
		fakeXSig = new double[maxMeasurementDevices];
		fakeMax = new double[maxMeasurementDevices];
		fakeMin = new double[maxMeasurementDevices];
		xFakeExpFactor = new double[maxMeasurementDevices];
		// Generic fake curves: the baseline rises by 5% of the range per device index, the peak
		// shrinks by 10% per index, and the centre shifts 5% per index from the plot midpoint.
		// With a plot range of 0..100 and ii=2, the centre is 50 and sigma is 10*2 = 20, so the
		// factor is 1/800.
		for (int ii=0; ii<maxMeasurementDevices; ii++) {
			fakeMin[ii] = measurementMin[ii]+.05*(ii+1)*(measurementMax[ii]-measurementMin[ii]);
			fakeMax[ii] = (measurementMax[ii]-fakeMin[ii])*(1.0-ii*.1);
			fakeXAvg[ii] = (plotMax+plotMin)/2.0;
			fakeXAvg[ii] += fakeXAvg[ii]*(ii-2)*.05;
			fakeXSig[ii] = Math.abs((plotMax-plotMin)/10.0)*((ii+2)/2.0);
			xFakeExpFactor[ii] = 1.0/(fakeXSig[ii]*fakeXSig[ii]*2.0);
		}
		// The first two devices get hand-set negative peaks that replace the generic curves.
		// Device 0 has a peak of -10 at 95 with sigma 4.25, so its factor is 1/(2*4.25*4.25) ≈
		// 0.0277. These indices assume at least two measurement devices.
		fakeMin[0] = 0.0;
		fakeMax[0] = -10.0;
		fakeXAvg[0] = 95.0;
		fakeXSig[0] = 4.25;
		xFakeExpFactor[0] = 1.0/(fakeXSig[0]*fakeXSig[0]*2.0);
		fakeMin[1] = 0.0;
		fakeMax[1] = -7.0;
		fakeXAvg[1] = 130.0;
		fakeXSig[1] = 6.66;
		xFakeExpFactor[1] = 1.0/(fakeXSig[1]*fakeXSig[1]*2.0);

		waitMeasurementDevice = new String[maxMeasurementDevices];
		measurementReadDevice = new String[maxMeasurementDevices];
		// A fake device waits on its event device's count but is read back under the key "FAKE"
		// plus its one-based index, e.g. index 0 gives "FAKE1", the same name the fake readings
		// are fed under in run.
		for (int ii=0; ii<maxMeasurementDevices; ii++) {
			if (fakeData[ii]) {
				waitMeasurementDevice[ii] = new String(fakeDataEventDevice[ii]);
				measurementReadDevice[ii] = new String("FAKE"+(ii+1));
			} else {
				waitMeasurementDevice[ii] = new String(measurementDevice[ii]);
				measurementReadDevice[ii] = new String(measurementDevice[ii]);
			}
			if (iiWaitDevice < 0) {
				if (measurementDeviceFlag[ii]) iiWaitDevice = ii;
			}
		}
		if (iiWaitDevice < 0) {
			messageWindow.severe("No Measurement Devices", Color.red);
			initializedOK = false;
			return;
		}

		// The sign of the step must point from start toward stop: start 10 with stop 0 needs a
		// negative step. A zero step is rejected separately below.
		if ((wireStart > wireStop) && (wireStepSize > 0.0)) {
			messageWindow.severe("Illegal start,stop,stepsize combination", Color.red);
			initializedOK = false;
			return;
		}
		if ((wireStart < wireStop) && (wireStepSize < 0.0)) {
			messageWindow.severe("Illegal start,stop,stepsize combination", Color.red);
			initializedOK = false;
			return;
		}
		if (wireStepSize == 0.0) {
			messageWindow.severe("Illegal stepsize", Color.red);
			initializedOK = false;
			return;
		}
		di = nameToDi(wireDevice);
		if (di == 0) {
			messageWindow.severe("Error getting di for "+wireDevice, Color.red);
			initializedOK = false;
			return;
		}
		// Both read and set scaling are required because getNumSteps converts through both.
		readScaling = getReadSetScaling(wireDevice, di, Property.Constants.PRREAD.asInt());
		if (readScaling == null) {
			messageWindow.severe("Error getting reading pdb for "+wireDevice, Color.red);
			initializedOK = false;
			return;
		}
		setScaling = getReadSetScaling(wireDevice, di, Property.Constants.PRSET.asInt());
		if (setScaling == null) {
			messageWindow.severe("Error getting setting pdb for "+wireDevice, Color.red);
			initializedOK = false;
			return;
		}
		initializedOK = true;
	}

	/**
	 * Refuses when construction failed or the scan already completed, raising the GUI's
	 * stop-button flags instead. The scanning guard means a second call while a scan runs starts
	 * no second thread.
	 */
	void start() {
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
	 * resumeFlag is set only when a scan was started before, so resume before any start behaves as
	 * a fresh start.
	 */
	void resume() {
		if (!initializedOK || completed) {
			scanCommunication.stopButtonDoClick = true;
			scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
			return;
		}
		if (!scanning) {
			if (started) resumeFlag = true;
			start();
		}
	}

	/**
	 * Clears scanning so run ends at its next check. When waitForScan is set, it waits up to 10 s
	 * for the thread. A restore then waits for the thread without a limit, so the restoring move
	 * never overlaps a scan move.
	 */
	void stop(boolean waitForScan) {
		// Taken before clearing the flag, so the message and the restore happen only when a scan
		// was really running.
		boolean wasScanning = scanning;
		Thread scanThread = scan;
		scanning = false;
		if (wasScanning && (scan != null) && waitForScan) {
			try {
				scan.join(10000);
			} catch (InterruptedException e) {
			}
		}
		scan = null;
		if (wasScanning) {
			messageWindow.info("Scan Stopped", darkGreen);
			// The restore runs only if a scan was actually running, and only after its thread has
			// finished moving.
			if (restoreInitialStop) {
				try {
					if (scanThread != null) scanThread.join();
					restoreInitialPosition();
				} catch (InterruptedException e) {
				}
			}
		}
		// The plot is marked complete in every case, even when no scan was running.
		if (plotFrame != null) plotFrame.plotComplete();
	}

	boolean getScanning() {
		return scanning;
	}

	boolean getStarted() {
		return started;
	}

	boolean getInitializedOK() {
		return initializedOK;
	}

	ArrayList<ScanDataPoint> getData() {
		return scanData;
	}
	String getWireDevice() {
		return wireDevice;
	}

	double getWireStart() {
		return wireStart;
	}

	double getWireStop() {
		return wireStop;
	}

	String[] getMeasurementDevices() {
		return measurementDevice;
	}

	boolean[] getMeasurementDeviceFlags() {
		return measurementDeviceFlag;
	}

	ScanPlotFrame getPlotFrame() {
		return plotFrame;
	}

	/**
	 * Lower end of the fit window: the fixed entry for a listed device, otherwise the smaller of
	 * wireStart and wireStop.
	 */
	double getFitRangeMin(String wireDevice) {
	    for (int ii=0; ii<fitRangeDevice.length; ii++) {
	        if (wireDevice.equalsIgnoreCase(fitRangeDevice[ii])) return fitRangeMin[ii];
	    }
	    if (wireStop > wireStart) return wireStart;
		return wireStop;
	}

	/**
	 * Upper end of the fit window, mirroring getFitRangeMin: a fixed entry or the larger scan
	 * endpoint.
	 */
	double getFitRangeMax(String wireDevice) {
	    for (int ii=0; ii<fitRangeDevice.length; ii++) {
	        if (wireDevice.equalsIgnoreCase(fitRangeDevice[ii])) return fitRangeMax[ii];
	    }
	    if (wireStop > wireStart) return wireStop;
		return wireStart;
	}

	/**
	 * Makes one relative move of deltaPosition from initialPosition and blocks until the wire
	 * arrives, hits a limit or times out. It returns true on arrival or when there is nothing to
	 * move, and false with a severe message on any failure. Every exit after the callback is
	 * registered removes it again.
	 */
	boolean moveWire(String wireDevice, String wireDeviceSet, ReadSetScaling readScaling, ReadSetScaling setScaling,
				String wireDeviceStepCountDown, double deltaPosition, double initialPosition, String whyMove) {
		short deltaSteps = 0;
		// Absolute target, used only for the arrival test against the position reading.
		double position = initialPosition+deltaPosition;
		// Poll budget: 150 polls plus two per step.
		int timeoutCount = 150;

		if (noSets) return true;
		if (deltaPosition == 0.0) {
			System.out.println("deltaPosition == 0 move");
			return true;
		}

		// A real device is set through its .RAW property with a signed step count relative to
		// where it is; the test device takes the absolute target position.
		String settingDevice = new String(wireDeviceSet)+".RAW";
		if (testDevice) settingDevice = new String(wireDeviceSet);
		TimedNumber timedNumber;
		if (testDevice) {
			timedNumber = new TimedDouble(position);
		} else {
			// Only the difference is converted, so the initial position passed to getNumSteps is
			// 0.0.
			Short deltaShortSteps = getNumSteps(wireDevice, readScaling, setScaling, deltaPosition, 0.0);
			if (deltaShortSteps == null) {
				messageWindow.severe("Illegal conversion to steps "+Double.toString(deltaPosition), Color.red);
				return false;
			}
			deltaSteps = deltaShortSteps.shortValue();
			// For example 100 steps give 150+200 = 350 polls, about 52 s at a 150 ms waitPeriod.
			timeoutCount += Math.abs(deltaSteps*2);	//make sure timeout count allows enough time for the steps
			if (Math.abs(deltaSteps) == 0) {
				System.out.println("Zero step move");
				return true;
			}
			timedNumber = new TimedShort(deltaSteps);
		}
  		DAQData.Reply proto = TimedNumberFactory.toProto(timedNumber);
		// Holds the current thread so the setting callback can interrupt the sleep below when the
		// reply arrives.
		SettingCommunication settingCommunication = this.new SettingCommunication(settingDevice, Thread.currentThread());
		ScanDeviceSettingCallback scanDeviceSettingCallback = this.new ScanDeviceSettingCallback(settingCommunication);
		// The callback is registered before setData, so a reply that arrives quickly is still
		// seen.
		scanDeviceSettingJob.addDataCallback(scanDeviceSettingCallback);
		boolean sleepInterrupted = false;
		try {
			scanDeviceSettingJob.setData(settingDevice, proto);
		} catch (JobException e) {
			messageWindow.severe(wireDevice+" "+whyMove+" "+e.getFacilityCode()+" "+e.getErrorNumber(), Color.red);
			messageWindow.severe("       "+e.toString(), Color.red);
			scanDeviceSettingJob.removeDataCallback(scanDeviceSettingCallback);
			return false;
		}

// The setting callback interrupts this sleep; sleeping it out is a timeout
		try {
			// The callback interrupts this sleep; sleeping the full 10 s means no reply came.
			Thread.sleep(1000*10);
		} catch (InterruptedException e) {
			sleepInterrupted = true;
		}
		if (!sleepInterrupted) {
			messageWindow.severe("Setting Communication Timeout for "+wireDevice+" "+whyMove+" "+settingCommunication.error+"  "+settingCommunication.settingComplete, Color.red);
			scanDeviceSettingJob.removeDataCallback(scanDeviceSettingCallback);
			return false;
		}
		// error becomes 0 only when the callback saw a non-error reply; its initial value is
		// nonzero, so an interrupt from anything else also fails here.
		if (settingCommunication.error != 0) {
			messageWindow.severe("Setting Communication Error for "+wireDevice+" "+whyMove+" "+settingCommunication.error+"  "+settingCommunication.settingComplete, Color.red);
			scanDeviceSettingJob.removeDataCallback(scanDeviceSettingCallback);
			return false;
		}

		boolean dataLoop = true;
		int tries = 0;

		DAQDataPoint contrivedPoint = null;
		// With a step count-down device, first wait for its reading count to change, so the
		// remaining-step value used below comes from a reading taken after the set.
		if (wireDeviceStepCountDown != null) {
			long countDownDeviceCount = 0;
			synchronized(scanReadings) {
				contrivedPoint = scanReadings.get(wireDeviceStepCountDown);
			}
			if (contrivedPoint == null) {
				scanDeviceSettingJob.removeDataCallback(scanDeviceSettingCallback);
				messageWindow.severe("Error in Reading back wire step count down", Color.red);
				return false;
			}
			if (contrivedPoint.error != 0) {
				scanDeviceSettingJob.removeDataCallback(scanDeviceSettingCallback);
				messageWindow.severe("Error in Reading back wire step count down", Color.red);
				return false;
			}
			countDownDeviceCount = contrivedPoint.count;
// Wait until the step count down reading has been updated
			dataLoop = true;
			tries = 0;
			// Each pass sleeps waitPeriod and fails after timeoutCount passes without a new count;
			// null or error readings end the move at once.
			while (dataLoop) {
			try {
				Thread.sleep(waitPeriod);
			} catch (InterruptedException e) {
			}
			synchronized(scanReadings) {
				contrivedPoint = scanReadings.get(wireDeviceStepCountDown);
			}
			if (contrivedPoint == null) {
				scanDeviceSettingJob.removeDataCallback(scanDeviceSettingCallback);
				messageWindow.severe("Error in Reading back wire step count down", Color.red);
				return false;
			}
			if (contrivedPoint.error != 0) {
				scanDeviceSettingJob.removeDataCallback(scanDeviceSettingCallback);
				messageWindow.severe("Error in Reading back wire step count down", Color.red);
				return false;
			}
			// Any count change, up or down, counts as a fresh reading.
			if (contrivedPoint.count != countDownDeviceCount) dataLoop = false;
			if (dataLoop) {
				tries++;
				if (tries > timeoutCount) {
					scanDeviceSettingJob.removeDataCallback(scanDeviceSettingCallback);
					messageWindow.severe("Move wire Timeout", Color.red);
					return false;
				}
			}
			}
		}

		DAQDataPoint positionDAQDataPoint;
		DAQIntegerDataPoint basicStatusDAQDataPoint;
// Wait until the wire has reached its position or a limit
		dataLoop = true;
		if (testDevice) dataLoop = false;
		tries = 0;
		while (dataLoop) {
			try {
				Thread.sleep(waitPeriod);
			} catch (InterruptedException e) {
			}

			synchronized(scanReadings) {
				positionDAQDataPoint = scanReadings.get(wireDevice);
			}
			if (positionDAQDataPoint == null) {
				scanDeviceSettingJob.removeDataCallback(scanDeviceSettingCallback);
				messageWindow.severe("Error in Reading back wire position", Color.red);
				return false;
			}
			if (positionDAQDataPoint.error != 0) {
				scanDeviceSettingJob.removeDataCallback(scanDeviceSettingCallback);
				messageWindow.severe("Error in Reading back wire position", Color.red);
				return false;
			}

			if (wireDeviceStepCountDown != null) {
				synchronized(scanReadings) {
					contrivedPoint = scanReadings.get(wireDeviceStepCountDown);
				}
				if (contrivedPoint == null) {
					scanDeviceSettingJob.removeDataCallback(scanDeviceSettingCallback);
					messageWindow.severe("Error in Reading back wire step count down", Color.red);
					return false;
				}
				if (contrivedPoint.error != 0) {
					scanDeviceSettingJob.removeDataCallback(scanDeviceSettingCallback);
					messageWindow.severe("Error in Reading back wire step count down", Color.red);
					return false;
				}
			}

			synchronized(scanBasicStatus) {
				basicStatusDAQDataPoint = scanBasicStatus.get(wireDevice);
			}
			if (basicStatusDAQDataPoint == null) {
				scanDeviceSettingJob.removeDataCallback(scanDeviceSettingCallback);
				messageWindow.severe("Error in Reading back wire basic status", Color.red);
				return false;
			}
			if (basicStatusDAQDataPoint.error != 0) {
				scanDeviceSettingJob.removeDataCallback(scanDeviceSettingCallback);
				messageWindow.severe("Error in Reading back wire basic status", Color.red);
				return false;
			}
			wireStatus = basicStatusDAQDataPoint.status;


			// The move ends when under one step remains on the count-down device, or when the
			// position is within 0.01 of the target.
			if (wireDeviceStepCountDown != null) {
				if (Math.abs(contrivedPoint.reading) < 1.0) dataLoop = false;
			} else {
				if (Math.abs(positionDAQDataPoint.reading-position) < .01) dataLoop = false;
			}
			// The position tolerance also ends the move when a count-down device exists, whichever
			// condition comes first.
			if (Math.abs(positionDAQDataPoint.reading-position) < .01) dataLoop = false;
			// A limit bit in the direction of motion also ends the move: 0x0004 for a positive
			// delta, 0x0008 for a negative one, and either bit (0x000c) for zero. The test device
			// ends on 0x0004 alone.
			if (testDevice) {
				if ((basicStatusDAQDataPoint.status & 0x0004) != 0) dataLoop = false;
			} else {
				if (deltaPosition > 0.0) {
					if ((basicStatusDAQDataPoint.status & 0x0004) != 0) dataLoop = false;
				} else if (deltaPosition < 0.0) {
					if ((basicStatusDAQDataPoint.status & 0x0008) != 0) dataLoop = false;
				} else {
					if ((basicStatusDAQDataPoint.status & 0x000c) != 0) dataLoop = false;
				}
			}
			// tries counts only passes that did not arrive, so the budget is consecutive waiting
			// polls.
			if (dataLoop) {
				tries++;
				if (tries > timeoutCount) {
					scanDeviceSettingJob.removeDataCallback(scanDeviceSettingCallback);
					messageWindow.severe("Move wire Timeout", Color.red);
					return false;
				}
			}
		}

		// Success path: the callback is released before returning, like every failure path.
		scanDeviceSettingJob.removeDataCallback(scanDeviceSettingCallback);
		return true;
	}

	/**
	 * Moves the wire back to the position recorded at scan start, using the present reading as the
	 * base. For example, initial 20 and present 85 give a move of -65. It does nothing but report
	 * when the initial read never succeeded or the present reading is missing or in error.
	 */
	void restoreInitialPosition() {
		if (!initialDeviceRead) {
			messageWindow.severe(wireDevice+" not restored because it was not successfully read initially", Color.red);
			return;
		}
		double deltaPosition = 0.0;
		DAQDataPoint point;
		double presentPosition;

		synchronized(scanReadings) {
			point = scanReadings.get(wireDevice);
		}
		if (point == null) {
			messageWindow.severe(wireDevice+" not restored because no prensent position exists", Color.red);
			return;
		}
		if (point.error != 0) {
			messageWindow.severe(wireDevice+" not restored because of error reading presnt position", Color.red);
			return;
		}
		presentPosition = point.reading;

		deltaPosition = initialwirePosition-presentPosition;
		if (moveWire(wireDevice, wireDeviceSet, readScaling, setScaling, wireDeviceStepCountDown,
							deltaPosition, presentPosition, "restoring position")) {
			messageWindow.info(wireDevice+" position restored", darkGreen);
		}
	}			

	@Override
	public void run() {
		long wireCount = 0;
		int waitTries = 0, eventTries, badPulses;
		Object lock = null;
		DAQDataPoint point;
		TimedDouble timedDouble;
		boolean clockDataWaiting;
		boolean wireDeviceDataWaiting = false;
		boolean monitorEachPulse;
		boolean dataLoop;
		boolean waitingNewPosition;
		boolean initialMove = false;

		// Repeats the constructor's device check in case run is entered without a valid setup.
		if (iiWaitDevice < 0) {
			scanning = false;
			messageWindow.info("Scan Stopped--no measurement devices", darkGreen);
			scanCommunication.stopButtonDoClick = true;
			scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
			scan = null;
			return;
		}
		if (!scanning) {
			scanning = false;
			messageWindow.info("Scan Stopped", darkGreen);
			scanCommunication.stopButtonDoClick = true;
			scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
			scan = null;
			return;
		}
		// Fresh-start path only; a resume keeps the earlier initial position and skips the move to
		// start.
		if (!resumeFlag) {
			// For the test device the reset device is written 1.0 or 2.0 depending on
			// resetPosition. For a real device it is written 0.0, and only when the basic status
			// shows either limit bit.
			if (testDevice && (wireDevicePositionReset != null) && !noSets) {
				TimedError timedError;
				if (resetPosition) {
					timedError = DIODMQ.setDevice(wireDevicePositionReset, 1.0);
				} else {
					timedError = DIODMQ.setDevice(wireDevicePositionReset, 2.0);
				}
				int code = timedError.getErrorNumber();
				int fail = timedError.getFacilityCode();
				if ((code != 0) || (fail != 0)) {
					messageWindow.severe("Error on Reseting Position"+wireDevicePositionReset+" "+fail+" "+code, Color.red);
					messageWindow.severe("       "+timedError.getMessage(), Color.red);
				}
			} else if (resetPosition && (wireDevicePositionReset != null) && !noSets) {
				boolean resetLocation = true;
				DAQIntegerDataPoint basicStatusDAQDataPoint = scanBasicStatus.get(wireDevice);
				if (basicStatusDAQDataPoint == null) {
					messageWindow.severe("Position reset not done because of limit status read error)", Color.red);
					resetLocation = false;
				} else if (basicStatusDAQDataPoint.error != 0) {
					messageWindow.severe("Position reset not done because of limit status read error)", Color.red);
					resetLocation = false;
				}
				    if (resetLocation) {
						if ((basicStatusDAQDataPoint.status & 0x000c) != 0) {
							TimedError timedError;
							timedError = DIODMQ.setDevice(wireDevicePositionReset, 0.0);
							int code = timedError.getErrorNumber();
							int fail = timedError.getFacilityCode();
							if ((code != 0) || (fail != 0)) {
								messageWindow.severe("Error on Reseting Position"+wireDevicePositionReset+" "+fail+" "+code, Color.red);
								messageWindow.severe("       "+timedError.getMessage(), Color.red);
							} else {
								messageWindow.info("Position Device "+wireDevicePositionReset+" has been reset", darkGreen);
							}
						} else {
							messageWindow.info("Not at a limit so Position Device has not been reset", Color.yellow);
						}
					}
				}


			// Takes the current count, then waits for it to change, so the initial position comes
			// from a reading taken after the scan began.
			Object wireDeviceTimeStampObject = null;
			synchronized(scanReadings) {
				point = scanReadings.get(wireDevice);
			}
			if (point == null) {
				messageWindow.severe("Scan aborting because of DAQ error--No Initial Position Data", Color.red);				
				scanning = false;
				scanCommunication.stopButtonDoClick = true;
				scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
				return;
			}
			if (point.error != 0) {
				messageWindow.severe("Scan aborting because of DAQ error--No Initial Position Data", Color.red);				
				scanning = false;
				scanCommunication.stopButtonDoClick = true;
				scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
				return;
			}
			wireCount = point.count;


// Wait for a fresh wire position reading
				waitingNewPosition = true;
				waitTries = 0;
				// Up to 10 waits of waitPeriod, e.g. 1.5 s at 150 ms, before aborting.
				while (waitingNewPosition) {
					try {
						Thread.sleep(waitPeriod);
					} catch (InterruptedException e) {
					}
					synchronized(scanReadings) {
						point = scanReadings.get(wireDevice);
					}
					if (wireCount != point.count) waitingNewPosition = false;
					if (waitingNewPosition) {
						waitTries++;
						if (waitTries > 10) {
							messageWindow.severe("Scan aborting due to timeout waiting for new wire position", Color.red);
							scanning = false;
							scanCommunication.stopButtonDoClick = true;
							scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
							return;
						}
					}
				}
			synchronized(scanReadings) {
				point = scanReadings.get(wireDevice);
			}
			if (point == null) {
				messageWindow.severe("Scan aborting because of DAQ error--No Initial Position Data", Color.red);				
				scanning = false;
				scanCommunication.stopButtonDoClick = true;
				scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
				return;
			}
			if (point.error != 0) {
				messageWindow.severe("Scan aborting because of DAQ error--No Initial Position Data", Color.red);				
				scanning = false;
				scanCommunication.stopButtonDoClick = true;
				scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
				return;
			}
			// Recording the position here is what lets restoreInitialPosition run later.
			initialwirePosition = point.reading;
			initialDeviceRead = true;

			// The move to start is relative to the position just read.
			double deltaPosition = wireStart-initialwirePosition;
			if (!moveWire(wireDevice, wireDeviceSet, readScaling, setScaling, wireDeviceStepCountDown,
							deltaPosition, initialwirePosition, "moving to start position")) {
				messageWindow.severe("Scan aborting because of error moving to start position", Color.red);				
				scanning = false;
				scanCommunication.stopButtonDoClick = true;
				scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
				return;
			}
			// A zero-length scan is done once the wire is at the start; it is marked completed so
			// it cannot be started again.
			if (wireStart == wireStop) {
				messageWindow.info("Scan completed wireStop == wireStart", darkGreen);
				completed = true;
				scanning = false;
				scanCommunication.stopButtonDoClick = true;
				scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
				return;
			}
			initialMove = true;
		}

	
		synchronized(scanReadings) {
			point = scanReadings.get(wireDevice);
		}
		if (point == null) {
			messageWindow.severe("Scan aborting because of DAQ error--No Present Position Data", Color.red);				
			scanning = false;
			scanCommunication.stopButtonDoClick = true;
			scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
			return;
		}
		if (point.error != 0) {
			messageWindow.severe("Scan aborting because of DAQ error--No Present Position Data", Color.red);				
			scanning = false;
			scanCommunication.stopButtonDoClick = true;
			scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
			return;
		}


		// A resume keeps the wireSet target from the last point. A fresh start targets the present
		// reading, which after the move is near wireStart; with noSets the target is wireStart
		// itself.
		if (resumeFlag) {
			messageWindow.info("Scan Resumed", darkGreen);
		} else {
			wireSet = point.reading;
			if (noSets) wireSet = wireStart;
			messageWindow.info("Scan Started", darkGreen);
		}
		plotFrame.plotIncomplete();
		resumeFlag = false;
		scanCommunication.stopButtonDoClick = false;

		// The first point waits numEventsToWaitInitial events and later points numEventsToWait;
		// the switch is made at the end of each pass.
		int numEventsToWaitS = numEventsToWaitInitial;
		// Runs while the target has not passed wireStop in the direction of the step, e.g. a
		// negative step keeps going while wireSet >= wireStop.
		label1: while ((wireStepSize < 0.0) ? (wireSet >= wireStop) : (wireSet <= wireStop)) {

			lock = null;
			synchronized(scanReadings) {
				point = scanReadings.get(wireDevice);
			}
			if (point == null) {
				messageWindow.severe("Scan aborting because of DAQ error--No present position Data", Color.red);				
				scanning = false;
				scanCommunication.stopButtonDoClick = true;
				scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
				return;
			}
			if (point.error != 0) {
				messageWindow.severe("Scan aborting because of DAQ error--present position Data", Color.red);				
				scanning = false;
				scanCommunication.stopButtonDoClick = true;
				scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
				return;
			}
			double presentPosition = point.reading;
			// Each move is relative to the measured present position, not to the previous target.
			double deltaPosition = wireSet-presentPosition;
			if (!moveWire(wireDevice, wireDeviceSet, readScaling, setScaling, wireDeviceStepCountDown,
					deltaPosition, presentPosition, "moving to next position")) {
				messageWindow.severe("Scan aborting because of error moving to next position", Color.red);				
				scanning = false;
				scanCommunication.stopButtonDoClick = true;
				scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
				return;
			}

			// Baseline counts for the wait device and the wire are taken after the move, so only
			// events that come later count toward this point.
			synchronized(scanReadings) {
				point = scanReadings.get(waitMeasurementDevice[iiWaitDevice]);
			}
			if (point == null) {
				messageWindow.severe("Scan aborting because of DAQ error--No Data(perhaps due to no clock events)", Color.red);				
				scanning = false;
				scanCommunication.stopButtonDoClick = true;
				scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
				return;
			}
			if (point.error != 0) {
				messageWindow.severe("Scan aborting because of DAQ error", Color.red);				
				scanning = false;
				scanCommunication.stopButtonDoClick = true;
				scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
				return;
			}
			long waitCount = point.count;

			synchronized(scanReadings) {
				point = scanReadings.get(wireDevice);
			}
			if (point == null) {
				messageWindow.severe("Scan aborting because of DAQ error--No Data(perhaps due to no clock events)", Color.red);				
				scanning = false;
				scanCommunication.stopButtonDoClick = true;
				scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
				return;
			}
			if (point.error != 0) {
				messageWindow.severe("Scan aborting because of DAQ error", Color.red);				
				scanning = false;
				scanCommunication.stopButtonDoClick = true;
				scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
				return;
			}
			wireCount = point.count;
		try {
			// Settles for a full read period before sampling.
			Thread.sleep(waitPeriod*numWaitPeriod);
		} catch (InterruptedException e) {
		}
		for (int iii=0; iii<maxMeasurementDevices; iii++) measurement[iii] = 0.0;
		wireDeviceDataWaiting = true;

// Take some measurements and get the wire position data, average the data here
		for (int iii=0; iii<numMeasurementAverage; iii++) {
			// With monitorType 1, each sample's pulse wait is repeated until the monitor reading
			// is in range.
			monitorEachPulse = (monitorFlag && (monitorType == 1)) ? true : false;
			badPulses = 0;
			do {
				eventTries = 0;
				clockDataWaiting = true;
				dataLoop = true;
// Generate the fake data and pass it through the reading callback
				for (int jjjj=0; jjjj<maxMeasurementDevices; jjjj++) {
					if ((!measurementDeviceFlag[jjjj]) || (!fakeData[jjjj])) continue;
					double exponent = wireSet-fakeXAvg[jjjj];
					double fakeReading = fakeMax[jjjj]*Math.exp(-exponent*exponent*xFakeExpFactor[jjjj])+
												fakeMin[jjjj]+random.nextGaussian()*.1;
					timedDouble = new TimedDouble(fakeReading);
					dmqDeviceReadingCallbackEvent.dataChanged(measurementReadDevice[jjjj], timedDouble);
				}
				// Polls until the wait device's count has advanced by numEventsToWaitS and the
				// wire count by at least one. A count that drops resets its baseline. For example,
				// baseline 40 with 3 events to wait proceeds at count 43 or above.
				while (dataLoop) {
					// A stop request ends the thread here without the abort messages or flags.
					if (!scanning) {
						scanning = false;
						return;
					}
					if (clockDataWaiting) {
						synchronized(scanReadings) {
							point = scanReadings.get(waitMeasurementDevice[iiWaitDevice]);
						}
						if (point == null) {
							messageWindow.severe("Scan aborting because of DAQ error--No Data(perhaps due to no clock events)", Color.red);				
							scanning = false;
							scanCommunication.stopButtonDoClick = true;
							scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
							return;
						}
						if (point.error != 0) {
							messageWindow.severe("Scan aborting because of DAQ error", Color.red);				
							scanning = false;
							scanCommunication.stopButtonDoClick = true;
							scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
							return;
						}
						long thisCount = point.count;
						if (thisCount < waitCount) waitCount = thisCount;
						long countDifference = thisCount-waitCount;
						if (countDifference >= numEventsToWaitS) clockDataWaiting = false;
						if (!clockDataWaiting) {
							// The baseline moves to the count just seen, so the next sample waits
							// for new events again.
							waitCount = thisCount;
						}
					}
					if (wireDeviceDataWaiting) {
						synchronized(scanReadings) {
							point = scanReadings.get(wireDevice);
						}
						if (point == null) {
							messageWindow.severe("Scan aborting because of DAQ error--No Data(perhaps due to no clock events)", Color.red);				
							scanning = false;
							scanCommunication.stopButtonDoClick = true;
							scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
							return;
						}
						if (point.error != 0) {
							messageWindow.severe("Scan aborting because of DAQ error", Color.red);				
							scanning = false;
							scanCommunication.stopButtonDoClick = true;
							scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
							return;
						}
						long thisCount = point.count;
						if (thisCount < wireCount) wireCount = thisCount;
						long countDifference = thisCount-wireCount;
						if (countDifference >= 1) wireDeviceDataWaiting = false;
						if (!wireDeviceDataWaiting) {
							wireCount = thisCount;
						}
					}
					dataLoop = false;
					if (wireDeviceDataWaiting || clockDataWaiting) dataLoop = true;
					if (dataLoop) {
						try {
							Thread.sleep(waitPeriod);
						} catch (InterruptedException e) {
						}
						eventTries++;
						// 1800 polls, about 4.5 minutes at 150 ms, before the scan gives up.
						if (eventTries > 1800) {
							messageWindow.severe("Scan aborting because of no events", Color.red);				
							scanning = false;
							scanCommunication.stopButtonDoClick = true;
							scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
							return;
						}
					}

				}
				if (monitorEachPulse) {
					synchronized(scanReadings) {
						point = scanReadings.get(monitorDevice);
					}
					if (point == null) {
						messageWindow.severe("Scan aborting because of DAQ error--No Data(perhaps due to no clock events)", Color.red);				
						scanning = false;
						scanCommunication.stopButtonDoClick = true;
						scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
						return;
					}
					if (point.error != 0) {
						messageWindow.severe("Scan aborting because of DAQ error", Color.red);				
						scanning = false;
						scanCommunication.stopButtonDoClick = true;
						scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
						return;
					}
					double monitorValue = point.reading;
					// An out-of-range pulse is retried. More than 20 in a row leaves through break
					// label1, which goes to the completion path: the scan is reported completed
					// and the optional restore runs.
					if ((monitorValue < monitorMin) || (monitorValue > monitorMax)) {
						badPulses++;
						if (badPulses > 20) {
							messageWindow.severe("Scan aborting because of more than 20 bad pulses in a row", Color.red);				
							break label1;
						}
					} else {
						monitorEachPulse = false;
					}
				}
			} while (monitorEachPulse);

			// With monitorType 0 the monitor is checked once per sample, after the pulse wait, and
			// an out-of-range value also ends the scan through the completion path.
			if (monitorFlag && (monitorType == 0)) {
				synchronized(scanReadings) {
					point = scanReadings.get(monitorDevice);
				}
				if (point == null) {
					messageWindow.severe("Scan aborting because of DAQ error--No Data(perhaps due to no clock events)", Color.red);				
					scanning = false;
					scanCommunication.stopButtonDoClick = true;
					scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
					return;
				}
				if (point.error != 0) {
					messageWindow.severe("Scan aborting because of DAQ error", Color.red);				
					scanning = false;
					scanCommunication.stopButtonDoClick = true;
					scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
					return;
				}
				double mon = point.reading;
				if ((mon < monitorMin) || (mon > monitorMax)) {
					messageWindow.severe("Scan stopping because monitor reading is out of range: "+Double.toString(mon), Color.red);				
					break label1;
				}
			}

			synchronized(scanReadings) {
				point = scanReadings.get(wireDevice);
			}
			if (point == null) {
				messageWindow.severe("Scan aborting because of DAQ error--No Data(perhaps due to no clock events)", Color.red);				
				scanning = false;
				scanCommunication.stopButtonDoClick = true;
				scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
				return;
			}
			if (point.error != 0) {
				messageWindow.severe("Scan aborting because of DAQ error", Color.red);				
				scanning = false;
				scanCommunication.stopButtonDoClick = true;
				scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
				return;
			}
			// wireRead is the latest sample's position, not an average; with noSets it is the
			// target itself.
			wireRead = point.reading;
			if (noSets) wireRead = wireSet;
			wireReadTimeStamp = point.timeStamp;
			
			DAQIntegerDataPoint basicStatusDAQDataPoint;
			synchronized(scanBasicStatus) {
				basicStatusDAQDataPoint = scanBasicStatus.get(wireDevice);
			}
			if (basicStatusDAQDataPoint == null) {
				messageWindow.severe("Scan aborting because of DAQ error--No Data(perhaps due to no clock events)", Color.red);				
				scanning = false;
				scanCommunication.stopButtonDoClick = true;
				scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
				return;
			}
			if (basicStatusDAQDataPoint.error != 0) {
				messageWindow.severe("Scan aborting because of DAQ error", Color.red);				
				scanning = false;
				scanCommunication.stopButtonDoClick = true;
				scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
				return;
			}

			// Disabled devices are zeroed, and each enabled device's reading is added to its
			// running sum.
			for (int jjj=0; jjj<maxMeasurementDevices; jjj++) {
				if (!measurementDeviceFlag[jjj]) {
					measurement[jjj] = 0.0;
					measurementTimeStamp[jjj] = 0;
					continue;
				}
				synchronized(scanReadings) {
					point = scanReadings.get(measurementReadDevice[jjj]);
				}
				if (point == null) {
					messageWindow.severe("Scan aborting because of DAQ error--No Data(perhaps due to no clock events)", Color.red);				
					scanning = false;
					scanCommunication.stopButtonDoClick = true;
					scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
					return;
				}
				if (point.error != 0) {
					messageWindow.severe("Scan aborting because of DAQ error", Color.red);				
					scanning = false;
					scanCommunication.stopButtonDoClick = true;
					scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
					return;
				}
				double devicedata = point.reading;
				measurement[jjj] += devicedata;
				measurementTimeStamp[jjj] = point.timeStamp;
			}
		}
		// Turns sums into averages, e.g. 12.0 over 4 samples gives 3.0, and plots each average
		// against the read wire position.
		for (int iii=0; iii<maxMeasurementDevices; iii++) {
			if (!measurementDeviceFlag[iii]) {
				measurement[iii] = 0.0;
				measurementTimeStamp[iii] = 0;
				continue;
			}
			measurement[iii] /= (double)numMeasurementAverage;
			if (plotFrame != null) plotFrame.addDataPoint(measurementDevice[iii], wireRead, measurement[iii]);
		}
		scanData.add(new ScanDataPoint(wireSet, wireRead, wireReadTimeStamp,
				measurement, measurementTimeStamp));

		// Ends the scan at a limit bit matching the direction of the move just made, using the
		// status from the last arrival loop.
		if (!noSets) {
			if (testDevice) {
				if ((wireStatus & 0x0004) != 0) {
					messageWindow.info("Test Device (Z:CACHEM) Positive polarity--scan ending", darkGreen);
					break;
				}
			} else if (deltaPosition > 0.0) {
				if ((wireStatus & 0x0004) != 0) {
					messageWindow.info("Scan Reached Positive limit", darkGreen);
					break;					
				}
			} else if (deltaPosition < 0.0) {
				if ((wireStatus & 0x0008) != 0) {
					messageWindow.info("Scan Reached Negative limit limit", darkGreen);
					break;										
				}
			} else {
				// The first point after the move to start skips the zero-delta limit test, so a
				// wire starting at a limit can still take that point.
				if (!initialMove) {
					if ((wireStatus & 0x000c) != 0) {
						messageWindow.info("Scan is at a limit and deltaPosition is zero", darkGreen);
						break;					
					}
				}
			}
		}
		initialMove = false;
		// The next target is the read position plus one step, e.g. read 10.02 with step 0.5 gives
		// 10.52.
		wireSet = wireRead;
		wireSet += wireStepSize;
		// A stop between points returns without the completion path, leaving completed false so
		// resume can continue.
		if (!scanning) return;
		numEventsToWaitS = numEventsToWait;
	}
	// Normal end: completed blocks a restart, the optional restore runs on this thread, and the
	// state is reset for the GUI.
	messageWindow.info("Scan Completed", darkGreen);
	completed = true;
	if (restoreInitialCompletion) restoreInitialPosition();
	scan = null;
	started = false;
	scanning = false;
	scanCommunication.stopButtonDoClick = true;
	scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
}

	/**
	 * Looks up the device's di in accdb.device by its trimmed name. It returns 0 on an SQL error
	 * or when no row matches, and otherwise the first row's value.
	 */
	public int nameToDi(String deviceName) {
		deviceName = new String(deviceName).trim();
		String sql = "SELECT di FROM accdb.device WHERE name = " + DbServer.PQLQuote(deviceName);
		DbServer db;
		CachedResultSet rs;
		int di = 0;
		try {
			db = DbServer.getDbServer("adbs");
			rs = db.executeQuery(sql);
		} catch (SQLException e) {
			e.printStackTrace();
			messageWindow.severe("SQL error on name to di conversion ", Color.red);
			messageWindow.severe("   "+e.getMessage(), Color.red);
			return 0;
		}
		if (rs.size() < 1) {
			String msg = new String(deviceName+" is a Bad device");
			messageWindow.severe(msg,Color.red);
			return 0;
		}
		rs.first();
		di = rs.getInt(1);
		return di;
	}

  	/**
  	 * Fetches the scaling for one property of a device. It returns null, with a message, on an
  	 * exception, a null result or a scaling that is not a ReadSetScaling.
  	 */
  	public ReadSetScaling getReadSetScaling(String userName, int di, int property) {
		Scalable scaling = null;

		try
		{
			scaling = ScalingFactory.getScaling(di, property);
		}
		catch (AcnetException e)
		{
			messageWindow.severe("Error getting device Scaling "+userName, Color.red);				
			messageWindow.severe(e.toString(), Color.red);				
			return null;
		}
		if (scaling == null)
			{
				String msg = new String("Bad Motor Control Device "+userName);
				messageWindow.severe(msg,Color.red);				
			return null;
		}
		if (!(scaling instanceof ReadSetScaling))
		{
				String msg = new String("Bad Motor Control Device "+userName);
				messageWindow.severe(msg,Color.red);				
			return null;
		}
		ReadSetScaling readSetScaling = (ReadSetScaling) scaling;
		return readSetScaling;
	}

	/**
	 * Converts a move into a signed step count. Both positions go through readScaling.pdcupu,
	 * their difference goes through setScaling.pdpucu, and the result is rounded and
	 * range-checked. It returns null on any scaling error or when the count is out of range.
	 */
	Short getNumSteps(String userName, ReadSetScaling readScaling, ReadSetScaling setScaling, double position, double initialPosition) {
		double newPosition=0;
		try {
			newPosition = readScaling.pdcupu(position);
		} catch (AcnetException e) {
			messageWindow.severe("Error Scaling new Position "+userName, Color.red);
			messageWindow.severe(e.toString(), Color.red);
			return null;
		}
		double deltaPosition;
		try {
			deltaPosition = newPosition - readScaling.pdcupu(initialPosition);
		} catch (AcnetException e) {
			messageWindow.severe("Error Scaling present Positon "+userName, Color.red);
			messageWindow.severe(e.toString(), Color.red);
			return null;
		}
		double numStepsRaw =0;
		try {
			numStepsRaw = setScaling.pdpucu(deltaPosition);
		} catch (AcnetException e) {
			messageWindow.severe("Error Scaling to Steps "+userName, Color.red);
			messageWindow.severe(e.toString(), Color.red);
			return null;
		}
		if (numStepsRaw == 0.0) messageWindow.severe("Number of steps is 0", Color.red);
		short numSteps = 0;
		boolean positive = true;
		double numStepsDouble;
		// Rounds half away from zero by adding or subtracting 0.5 before truncation: 3.4 becomes
		// 3, and -3.6 becomes -4.1 and then -4.
		if (numStepsRaw > 0.0) numStepsDouble = numStepsRaw+.5;
		else {
			numStepsDouble = numStepsRaw-.5;
			positive = false;
		}
		// Anything that would not fit in a short is refused, i.e. a rounded value of 32768 or
		// more, or -32769 or less.
		if (numStepsDouble >= Short.MAX_VALUE+1.0 || numStepsDouble <= Short.MIN_VALUE-1.0) {
			messageWindow.severe("Number of steps out of range "+userName, Color.red);
			return null;
		}
		numSteps = (short) numStepsDouble;
		// A move that rounds to zero steps is forced to one step in its direction, e.g. a raw 0.2
		// becomes 1.
		if (numSteps == 0) {
			if (positive) numSteps = 1;
			else numSteps = -1;
			messageWindow.severe("Calculated number of steps is 0---set to "+Short.toString(numSteps), Color.red);
		}
		return new Short(numSteps);
	}

	/**
	 * Inverse conversion from a step count to a position difference. setScaling.pdcupu turns the
	 * steps into a raw value, readScaling.pdcupu(0.0) is added as the read offset, and
	 * readScaling.pdpucu converts the sum back. It returns null on any scaling error.
	 */
	Double getDeltammFromSteps(int numsteps, String userName, ReadSetScaling readScaling, ReadSetScaling setScaling) {
		double deltaPosition = 0.0;
		double dummy = 0.0;
		try {
			dummy = setScaling.pdcupu(numsteps);
		} catch (AcnetException e) {
			messageWindow.severe("Error Scaling to Steps "+userName, Color.red);
			messageWindow.severe(e.toString(), Color.red);
			return null;
		}
		try {
			dummy += readScaling.pdcupu(0.0);
		} catch (AcnetException e) {
			messageWindow.severe("Error Scaling to Steps "+userName, Color.red);
			messageWindow.severe(e.toString(), Color.red);
			return null;
		}
		try {
			deltaPosition = readScaling.pdpucu(dummy);
		} catch (AcnetException e) {
			messageWindow.severe("Error Scaling to Steps "+userName, Color.red);
			messageWindow.severe(e.toString(), Color.red);
			return null;
		}
		return new Double(deltaPosition);
	}

	/**
	 * Shared state between moveWire, which sleeps on the thread stored here, and the setting
	 * callback, which fills in the result and interrupts that thread.
	 */
	class SettingCommunication {
		public boolean settingComplete = false;
		/**
		 * Stays nonzero until the callback writes a result, so moveWire can tell a real reply from
		 * any other wakeup.
		 */
		public int error = -763;
		public String dataRequest = null;

		SettingCommunication(String requestDeviceName, Thread objectWaiting) {
			this.dataRequest = requestDeviceName;
			this.thread = objectWaiting;
		}
		public Thread thread = null;
	}

	class ScanDeviceSettingCallback extends TimedNumberCallback {
		SettingCommunication settingCommunication = null;
		ApplicationMessageWindow messageWindow;
		
		ScanDeviceSettingCallback(SettingCommunication settingCommunication) {
			this.settingCommunication = settingCommunication;
			this.messageWindow = ApplicationMessageWindow.getApplicationMessageWindow();
		}

		/**
		 * Handles setting replies from the job. Errors for replies with no request to match are
		 * only shown. Replies for other devices are ignored. A reply for the requested device
		 * stores 0, or the error code converted from its facility and error numbers, and then
		 * wakes the waiting thread.
		 */
		@Override
		public void dataChanged(String deviceName, TimedNumber timedNumber) {
			if (deviceName == null) return;
			if (settingCommunication == null) {
				if (timedNumber instanceof TimedError) {
					TimedError error = (TimedError) timedNumber;
					int errorCode = error.getErrorNumber();
					int facilityCode = error.getFacilityCode();
					messageWindow.severe("Error on Set"+facilityCode+" "+errorCode, Color.red);
					messageWindow.severe("       "+error.getMessage(), Color.red);
				}
				return;
			}
			if (settingCommunication.dataRequest == null) {
				if (timedNumber instanceof TimedError) {
					TimedError error = (TimedError) timedNumber;
					int errorCode = error.getErrorNumber();
					int facilityCode = error.getFacilityCode();
					messageWindow.severe("Error on Set"+facilityCode+" "+errorCode, Color.red);
					messageWindow.severe("       "+error.getMessage(), Color.red);
				}
				return;
			}
			if (!settingCommunication.dataRequest.equals(deviceName)) return;
			int returnCode = 0;	
			if (timedNumber instanceof TimedError) {
				TimedError error = (TimedError) timedNumber;
				int errorCode = error.getErrorNumber();
				int facilityCode = error.getFacilityCode();
				messageWindow.severe("Error on Set"+facilityCode+" "+errorCode, Color.red);
				messageWindow.severe("       "+error.getMessage(), Color.red);
				returnCode = AcnetError.facilityErrorToErrorCode(facilityCode, errorCode);			
			}
			// The result is stored before the interrupt, so the woken thread reads the new error
			// value.
			synchronized (settingCommunication) {
				settingCommunication.error = returnCode;
				settingCommunication.settingComplete = true;
			}
  			if (settingCommunication.thread != null) {
				settingCommunication.thread.interrupt();
			}
		}
	}


}
