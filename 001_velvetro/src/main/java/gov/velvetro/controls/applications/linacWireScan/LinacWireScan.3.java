package gov.velvetro.controls.applications.linacWireScan;

import cern.jdve.Chart;
import gov.velvetro.controls.base.util.Property;
import gov.velvetro.controls.daq.scaling.BasicStatusScaling;
import gov.velvetro.controls.daq.scaling.ReadSetScaling;
import gov.velvetro.controls.daq.scaling.Scalable;
import gov.velvetro.controls.daq.scaling.ScalingFactory;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;
import java.awt.Color;
import java.util.Hashtable;
import javax.swing.JButton;

public class LinacWireScan extends JControlsFrame implements DbServer.Constants {
	public static final Color darkGreen = new Color(0, 100, 0);
	ApplicationMessageWindow messageWindow;
	Chart[][] scanChart;
	JButton[] stopButton;
	int daqClockEvent = 29;
	/**
	 * The per-module arrays are indexed by module and line up with these titles.
	 */
	static String[] scanTabbedPaneTitle = { "Module 0", "Module 1", "Module 2", "Module 3", "Module 4", "Module 5",
			"Module 6", "Module 7", "Up Chop", "Up Q2", "400 Lamb", "400 DQD4", "400 USpec", "400 SADump" };
	static String[] scanDevice;
	static String[] stepsRemainingDevice;
	static double[] deltaScanSteps = { 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20 };
	static double[] deltaScanmm = { .1, .1, .1, .1, .1, .1, .1, .1, .1, .1, .1, .1, .1, .1 };
	static double[] startPosition = { -50, -50, -50, -50, -50, -50, -50, -50, -50, -50, -50, -50, -50, -50 };
	static double[] stopPosition = { 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50 };
	static boolean goToStartPosition = true;
	static boolean fixedStepSize = true;
	static boolean motorSteps = true;
	DoScan[] doScan;
	Hashtable<String, DataPoint> positionReadings = new Hashtable<String, DataPoint>();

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

	public BasicStatusScaling getBasicStatusScaling(String device) {
		int deviceIndex = nameToDi(device);
		// A device index of 0 means the name did not resolve, so no scaling is requested.
		if (deviceIndex == 0)
			return null;
		Scalable s = null;
		try {
			s = ScalingFactory.getScaling(deviceIndex, Property.Constants.PRBSTS.asInt());
		} catch (AcnetException e) {
			messageWindow.severe("Error getting device Scaling " + device, Color.red);
			messageWindow.severe(e.toString(), Color.red);
			return null;
		}
		if (s == null) {
			messageWindow.severe("Bad Motor Control Device " + device, Color.red);
			return null;
		}
		// Only a BasicStatusScaling is usable for motor control status; any other scaling is
		// rejected like a missing one.
		if (!(s instanceof BasicStatusScaling)) {
			messageWindow.severe("Bad Motor Control Device " + device, Color.red);
			return null;
		}
		return (BasicStatusScaling) s;
	}

	Short getNumSteps(String device, ReadSetScaling deviceReadScaling, ReadSetScaling deviceSetScaling,
			double newPosition, double presentPosition) {
		double newPositionUnits;
		double presentPositionUnits;
		double deltaUnits;
		double numSteps;
		short iNumSteps;
		boolean positive = true;

		try {
			newPositionUnits = deviceReadScaling.pdcupu(newPosition);
		} catch (AcnetException e) {
			messageWindow.severe("Error Scaling new Position " + device, Color.red);
			messageWindow.severe(e.toString(), Color.red);
			return null;
		}
		try {
			presentPositionUnits = deviceReadScaling.pdcupu(presentPosition);
		} catch (AcnetException e) {
			messageWindow.severe("Error Scaling present Positon " + device, Color.red);
			messageWindow.severe(e.toString(), Color.red);
			return null;
		}
		// The difference is taken after both positions go through the read scaling; the set
		// scaling then turns that difference into a step count.
		deltaUnits = newPositionUnits - presentPositionUnits;
		// now get number of steps
		try {
			numSteps = deviceSetScaling.pdpucu(deltaUnits);
		} catch (AcnetException e) {
			messageWindow.severe("Error Scaling to Steps " + device, Color.red);
			messageWindow.severe(e.toString(), Color.red);
			return null;
		}
		if (numSteps == 0)
			messageWindow.severe("Number of steps is 0", Color.red);
		// An exact zero takes the else branch as well, so it ends up as -1 below.
		if (numSteps > 0)
			numSteps += .5;
		else {
			numSteps -= .5;
			positive = false;
		}
		// Rounding half away from zero before the cast, so 2.4 becomes 2 and -2.6 becomes -3.
		// Casting to short drops the fraction, and a count beyond the short range wraps.
		iNumSteps = (short) numSteps;
		// A move is never zero steps: any count that rounds to 0 is forced to 1 or -1 in the
		// direction of the requested move.
		if (iNumSteps == 0) {
			if (positive)
				iNumSteps = 1;
			else
				iNumSteps = -1;
			messageWindow.severe("Calculated number of steps is 0---set to " + iNumSteps, Color.red);
		}
		return new Short(iNumSteps);
	}

	Double getDeltammFromSteps(int deltamSteps, String device, ReadSetScaling deviceReadScaling,
			ReadSetScaling deviceSetScaling) {
		double tmpSteps;
		double tmpPosition0;
		double deltammEngUnit;

		try {
			tmpSteps = deviceSetScaling.pdcupu(deltamSteps);
		} catch (AcnetException e) {
			messageWindow.severe("Error Scaling to Steps " + device, Color.red);
			messageWindow.severe(e.toString(), Color.red);
			return null;
		}
		try {
			tmpPosition0 = deviceReadScaling.pdcupu(0);
		} catch (AcnetException e) {
			messageWindow.severe("Error Scaling to Steps " + device, Color.red);
			messageWindow.severe(e.toString(), Color.red);
			return null;
		}
		try {
			// The read-scaled value of 0 is added before converting back, so the result is a
			// distance from zero rather than an absolute position.
			deltammEngUnit = deviceReadScaling.pdpucu(tmpSteps + tmpPosition0);
		} catch (AcnetException e) {
			messageWindow.severe("Error Scaling to Steps " + device, Color.red);
			messageWindow.severe(e.toString(), Color.red);
			return null;
		}
		return new Double(deltammEngUnit);
	}

	public Chart getPlaneChart(int module, Plane plane) {
		if (module < 0 || module >= scanChart.length)
			return null;
		// plot type codes of the per-plane charts
		int plotT = -1;
		if (plane == Plane.Horz)
			plotT = 3;
		else if (plane == Plane.Vert)
			plotT = 4;
		else if (plane == Plane.U)
			plotT = 5;
		if (plotT < 0)
			return null;
		// The chart with the plane's plot type code is preferred. Otherwise the chart whose x
		// device is the wire's position device for this plane, with x and y in the same plane, is
		// used.
		for (int c = 0; c < plotType[module].length; c++)
			if (plotType[module][c] == plotT)
				return scanChart[module][c];
		String planeForWireMotor = Wire.getPositionDevice(Wire.getWire(module), plane);
		if (planeForWireMotor == null)
			return null;
		for (int c = 0; c < scanChart[module].length; c++) {
			if (planeForWireMotor.equals(xDevices[module][c]) && Wire.isSamePlane(xDevices[module][c], yDevices[module][c]))
				return scanChart[module][c];
		}
		return null;
	}

	public boolean isScanning() {
		// Modules without a DoScan are skipped.
		for (int i = 0; i < doScan.length; i++)
			if (doScan[i] != null && doScan[i].getScanning() == true)
				return true;
		return false;
	}

	/**
	 * {@code DoScan} runs the scan of one module on its own thread.
	 */
	class DoScan implements Runnable {
		/**
		 * Volatile because the scan thread reads it while other threads call stop().
		 */
		private volatile boolean scanning = false;
		String scanDevice;
		String stepsRemainingDevice;
		boolean motorSteps;
		double deltaScanSteps;
		double deltaScanmm;
		boolean goToStartPosition;
		double startPosition;
		double stopPosition;
		double presentPosition;
		int iModule;
		int daqClockEvent;
		short daqDeltaSteps;
		double daqDeltamm;
		int di;
		ReadSetScaling readScaling;
		ReadSetScaling setScaling;
		boolean setupOK;
		Thread scan;
		boolean fixedStepSize;
		double linacIntensitySum = 0;
		int nLinacIntensitySum = 0;
		/**
		 * -1 means no reading has been counted yet.
		 */
		long lastLinacIntensityCount = -1;
		double hMinusIntensitySum = 0;
		int nHMinusIntensitySum = 0;
		long lastHMinusIntensityCount = -1;
		double iMinusIntensitySum = 0;
		int nIMinusIntensitySum = 0;
		long lastIMinusIntensityCount = -1;
		int numChart;
		boolean doMoves;
		boolean resumeFlag;
		boolean started;

		DoScan(String device, String stepsRemaining, boolean motorSteps, double deltaScanSteps, double deltaScanmm,
				boolean goToStartPosition, double startPosition, double stopPosition, int module, int daqClockEvent,
				boolean verbose, boolean fixedStepSize) {
			// setupOK is set true only at the very end of the constructor, so any early return
			// leaves the scan unstartable and start() reports it.
			setupOK = false;
			scan = null;
			this.scanDevice = device.trim();
			this.stepsRemainingDevice = stepsRemaining.trim();
			this.motorSteps = motorSteps;
			this.deltaScanSteps = deltaScanSteps;
			this.deltaScanmm = deltaScanmm;
			this.goToStartPosition = goToStartPosition;
			this.startPosition = startPosition;
			// This is only a placeholder; start() replaces it with the latest position reading.
			this.presentPosition = startPosition;
			this.stopPosition = stopPosition;
			this.iModule = module;
			this.daqClockEvent = daqClockEvent;
			this.fixedStepSize = fixedStepSize;
			numChart = 0;
			doMoves = true;
			resumeFlag = false;
			started = false;
			numChart = scanChart[iModule].length;
			di = nameToDi(device);
			if (di == 0)
				return;
			readScaling = getReadSetScaling(device, di, Property.Constants.PRREAD.asInt());
			if (readScaling == null)
				return;
			setScaling = getReadSetScaling(device, di, Property.Constants.PRSET.asInt());
			if (setScaling == null)
				return;
			if (!motorSteps) {
				// In mm mode the step count is derived from a move of deltaScanmm away from 0.
				Short iSteps = getNumSteps(device, readScaling, setScaling, deltaScanmm, 0);
				if (iSteps == null) {
					messageWindow.severe(scanTabbedPaneTitle[iModule] + " Scan init Error getting number of Steps",
							Color.red);
					return;
				}
				daqDeltaSteps = iSteps.shortValue();
				daqDeltamm = deltaScanmm;
				if (verbose)
					messageWindow.info(scanTabbedPaneTitle[iModule] + " scan init Average Number of Steps per Point is "
							+ daqDeltaSteps + ".  Average mm per Point is " + daqDeltamm + ".", darkGreen);
			} else {
				// In step mode the step count is deltaScanSteps with any fraction dropped, and the
				// mm per point is derived from it.
				daqDeltaSteps = (short) deltaScanSteps;
				Double dStepTmm = getDeltammFromSteps(daqDeltaSteps, device, readScaling, setScaling);
				if (dStepTmm == null) {
					messageWindow.severe(
							scanTabbedPaneTitle[iModule] + " Scan Init Error getting mm from steps--Scan not started",
							Color.red);
					return;
				}
				daqDeltamm = dStepTmm.doubleValue();
				if (verbose)
					messageWindow.info(scanTabbedPaneTitle[iModule] + " Scan Init Number of Steps per Point is "
							+ daqDeltaSteps + ".  Average mm per Point is " + daqDeltamm + ".", darkGreen);
			}
			setupOK = true;
		}

		void start() {
			if (scanning == true)
				return;
			if (!setupOK) {
				messageWindow.severe(scanTabbedPaneTitle[iModule] + " Errors on Setup---Scan Not Started", Color.red);
				return;
			}
			if (daqDeltaSteps == 0) {
				messageWindow.severe(scanTabbedPaneTitle[iModule] + " Bad number of Steps---Scan Not Started",
						Color.red);
				return;
			}
			if (daqDeltamm == 0) {
				messageWindow.severe(scanTabbedPaneTitle[iModule] + " Bad Step Conversion to mm---Scan Not Started",
						Color.red);
				return;
			}
			DataPoint dp;
			// The lookup is done under the table's lock.
			synchronized (positionReadings) {
				dp = positionReadings.get(scanDevice);
			}
			// A missing or failed position reading stops the module through its stop button, so
			// the scan never runs from an unknown position.
			if (dp == null) {
				messageWindow.severe(scanTabbedPaneTitle[iModule] + " Scan not started because of DAQ error", Color.red);
				scanning = false;
				stopButton[iModule].doClick();
				return;
			}
			if (dp.error != 0) {
				messageWindow.severe(scanTabbedPaneTitle[iModule] + " Scan not started because of DAQ error", Color.red);
				scanning = false;
				stopButton[iModule].doClick();
				return;
			}
			presentPosition = dp.reading;
			scanning = true;
			started = true;
			scan = new Thread(this);
			scan.start();
		}

		void resume() {
			if (scanning == true)
				return;
			// resumeFlag is only set after an earlier successful start, so a first resume behaves
			// like a plain start.
			if (started)
				resumeFlag = true;
			start();
		}

		void stop(boolean wait) {
			boolean scanningTmp = scanning;
			// The flag is cleared before joining so the scan thread can see it and exit; a join
			// only happens when a scan was running and the caller asked to wait.
			scanning = false;
			if (scanningTmp) {
				if (scan != null) {
					if (wait)
						try {
							scan.join(10000); // give it a little time to stop
						} catch (InterruptedException iE) {
						}
				}
			}
			// The thread reference is dropped even if the join timed out.
			scan = null;
		}

		boolean getScanning() {
			return scanning;
		}

		int getModule() {
			return iModule;
		}

		Thread getScan() {
			return scan;
		}

		double getAverageLinacIntensity() {
			// -1 means no samples have been summed yet.
			if (nLinacIntensitySum <= 0)
				return -1;
			else
				return linacIntensitySum / nLinacIntensitySum;
		}

		int getnAverageLinacIntensity() {
			return nLinacIntensitySum;
		}

		double getAverageHMinusIntensity() {
			if (nHMinusIntensitySum <= 0)
				return -1;
			else
				return hMinusIntensitySum / nHMinusIntensitySum;
		}

		int getnAverageHMinusIntensity() {
			return nHMinusIntensitySum;
		}

		double getAverageIMinusIntensity() {
			if (nIMinusIntensitySum <= 0)
				return -1;
			else
				return iMinusIntensitySum / nIMinusIntensitySum;
		}

		int getnAverageIMinusIntensity() {
			return nIMinusIntensitySum;
		}

		String getScanevice() {
			return scanDevice;
		}
	}
}
