package gov.velvetro.controls.applications.PXIEQuadEmittanceScan;

import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.service.dmq.SettingJob;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.TimerTask;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;

public class PXIEQuadEmittanceScan extends JControlsFrame implements
		DbServer.Constants {

	/**
	 * Text color for labels showing a valid reading.
	 */
	public static final Color darkGreen = new Color(0, 100, 0);

	JLabel timeLabel;

	SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
			"EEE d-MMM-yyyy HH:mm:ss");

	int measurementDelayOrPeriod;
	boolean measurementPeriodic;
	int readPeriod;
	int numMeasurementAverage;

	double scraperPlotMin;
	double scraperPlotMax;

	boolean resetPosition;

	String quadDevice;
	double quadStart;
	double quadStop;
	double quadStepSize;
	double quadPlotMin;
	double quadPlotMax;
	String quadDeviceSet;

	double beamSizePlotMin;
	double beamSizePlotMax;

	String scraperDevice;
	double scraperStart;
	double scraperStop;
	double scraperStepSize;
	String scraperDeviceSet;
	String scraperDevicePositionReset;
	String scraperDeviceStepCountDown;
	int scraperPlane;

	int maxMeasurementDevices;
	String[] measurementDevice;
	double[] measurementMin;
	double[] measurementMax;
	boolean[] measurementDeviceFlag;

	String monitorDevice;
	double monitorMin;
	double monitorMax;
	int monitorType;
	boolean monitorFlag;

	NumberFormat nf;

	int numEventsToWait;
	int numEventsToWaitInitial;
	boolean restoreInitialCompletion;
	boolean restoreInitialStop;

	boolean showPoints;
	boolean connectPoints;
	int lineWidth;
	int pointSize;
	boolean grid;

	boolean[] fakeData;
	String[] fakeDataEventDevice;

	int emittanceFitType;

	JFormattedTextField scraperPlotMinTF;
	JFormattedTextField scraperPlotMaxTF;

	JComboBox<DataFit> beamSizeFitCB;

	DataFit emittanceFit;

	JButton startButton;

	JButton stopButton;

	JButton resumeButton;

	JLabelFixedSize scraperScanDataData;
	JLabelFixedSize scraperScanBasicStatusData;
	JLabelFixedSize scraperScanBasicStatusHexData;
	JLabelFixedSize scraperScanStepCountDownData;
	JLabelFixedSize[] measurementScanDataData;
	JLabelFixedSize monitorScanDataData;
	JLabelFixedSize quadScanDataReadData;
	JLabelFixedSize quadScanDataSetData;

	SettingJob scanDeviceSettingJob;

	DMQDeviceReadingCallback dmqDeviceReadingCallbackEvent;

	Hashtable<String, DAQDataPoint> scanReadings = new Hashtable<String, DAQDataPoint>();

	Hashtable<String, DAQIntegerDataPoint> scanBasicStatus = new Hashtable<String, DAQIntegerDataPoint>();

	/**
	 * Null until Start is first pressed. Each Start replaces it with a new scan.
	 */
	DoScanQuad doScanActive = null;
	
	GuiScanCommunication scanCommunication = new GuiScanCommunication();

	
	
	/**
	 * Update the GUI to match the device reading and measurement data. This
	 * method is called from a timer.
	 */
	class DisplayUpdater extends TimerTask {

		public void run() {

			// A stop request from the scan side is passed through this flag, so the stop button's
			// listener is the one place where a stop and its button states are handled. The flag
			// is cleared only after that listener has run.
			if (scanCommunication.stopButtonDoClick) {
				stopButton.doClick();
				scanCommunication.stopButtonDoClick = false;
			}

			timeLabel.setText(simpleDateFormat.format(new Date()));

			DAQDataPoint dataPoint;

			// quad value is the read value

			synchronized (scanReadings) {
				// The lookup locks scanReadings, the same monitor Hashtable's own methods use, so
				// it lines up with other code that locks the table.
				dataPoint = (DAQDataPoint) scanReadings.get(quadDevice);
			}

			if (dataPoint == null) {
				quadScanDataReadData.setText("NA");
				quadScanDataReadData.setForeground(Color.orange);
			} else if (dataPoint.error != 0) {
				quadScanDataReadData.setText("Error");
				quadScanDataReadData.setForeground(Color.red);
			} else {
				String s = nf.format(dataPoint.reading);
				// Single-character results get two leading spaces so short values line up in the
				// fixed-size label, for example "5" becomes "  5".
				if (s.length() <= 1)
					s = "  " + s;
				quadScanDataReadData.setText(s);
				quadScanDataReadData.setForeground(darkGreen);
			}

			// quad value is the set value

			synchronized (scanReadings) {
				dataPoint = (DAQDataPoint) scanReadings.get(quadDeviceSet);
			}

			if (dataPoint == null) {
				quadScanDataSetData.setText("NA");
				quadScanDataSetData.setForeground(Color.orange);
			} else if (dataPoint.error != 0) {
				quadScanDataSetData.setText("Error");
				quadScanDataSetData.setForeground(Color.red);
			} else {
				String s = nf.format(dataPoint.reading);
				if (s.length() <= 1)
					s = "  " + s;
				quadScanDataSetData.setText(s);
				quadScanDataSetData.setForeground(darkGreen);
			}

			// scraper data value

			synchronized (scanReadings) {
				dataPoint = (DAQDataPoint) scanReadings.get(scraperDevice);
			}

			if (dataPoint == null) {
				scraperScanDataData.setText("NA");
				scraperScanDataData.setForeground(Color.orange);
			} else if (dataPoint.error != 0) {
				scraperScanDataData.setText("Error");
				scraperScanDataData.setForeground(Color.red);
			} else {
				String s = nf.format(dataPoint.reading);
				if (s.length() <= 1)
					s = "  " + s;
				scraperScanDataData.setText(s);
				scraperScanDataData.setForeground(darkGreen);
			}

			// scraper step count down data value

			if (scraperDeviceStepCountDown != null) {

				synchronized (scanReadings) {
					dataPoint = (DAQDataPoint) scanReadings
							.get(scraperDeviceStepCountDown);
				}

				if (dataPoint == null) {
					scraperScanStepCountDownData.setText("NA");
					scraperScanStepCountDownData.setForeground(Color.orange);
				} else if (dataPoint.error != 0) {
					scraperScanStepCountDownData.setText("Error");
					scraperScanStepCountDownData.setForeground(Color.red);
				} else {
					String s = nf.format(dataPoint.reading);
					if (s.length() <= 1)
						s = "  " + s;
					scraperScanStepCountDownData.setText(s);
					scraperScanStepCountDownData.setForeground(darkGreen);
				}

			} else {
				scraperScanStepCountDownData.setText("NA");
				scraperScanStepCountDownData.setForeground(Color.orange);
			}

			// scraper basic status

			DAQIntegerDataPoint idataPoint;

			// Basic status is kept in its own table with its own lock, separate from scanReadings.
			synchronized (scanBasicStatus) {
				idataPoint = (DAQIntegerDataPoint) scanBasicStatus
						.get(scraperDevice);
			}

			if (idataPoint == null) {
				scraperScanBasicStatusHexData.setText("NA");
				scraperScanBasicStatusHexData.setForeground(Color.orange);
				scraperScanBasicStatusData.setText("NA");
				scraperScanBasicStatusData.setForeground(Color.orange);
			} else if (idataPoint.error != 0) {
				scraperScanBasicStatusHexData.setText("Error");
				scraperScanBasicStatusHexData.setForeground(Color.red);
				scraperScanBasicStatusData.setText("Error");
				scraperScanBasicStatusData.setForeground(Color.red);
			} else {
				String s = Integer.toHexString(idataPoint.status);

				if (s.length() <= 1)
					s = "  " + s;
				scraperScanBasicStatusHexData.setText(s);
				scraperScanBasicStatusHexData.setForeground(darkGreen);

				StringBuffer sb = new StringBuffer();
				// Bit 0 adds its text when it is clear, while bits 1 to 3 add theirs when set. For
				// example, status 6 shows hex "  6" and text "IB LCK Pl ".
				if ((idataPoint.status & 1) == 0)
					sb.append("IB ");
				if ((idataPoint.status & 2) != 0)
					sb.append("LCK ");
				if ((idataPoint.status & 4) != 0)
					sb.append("Pl ");
				if ((idataPoint.status & 8) != 0)
					sb.append("NL ");

				String statusBasicString = sb.toString();

				scraperScanBasicStatusData.setText(statusBasicString);
				scraperScanBasicStatusData.setForeground(darkGreen);
			}

			// data value from measurement devices

			for (int iii = 0; iii < maxMeasurementDevices; iii++) {

				// Only flagged slots are read. A slot whose flag is off keeps whatever text its
				// label last had. measurementDeviceFlag, measurementDevice and
				// measurementScanDataData must each hold at least maxMeasurementDevices entries.
				if (measurementDeviceFlag[iii]) {

					synchronized (scanReadings) {
						dataPoint = (DAQDataPoint) scanReadings
								.get(measurementDevice[iii]);
					}

					if (dataPoint == null) {
						measurementScanDataData[iii].setText("NA");
						measurementScanDataData[iii].setForeground(Color.orange);
					} else if (dataPoint.error != 0) {
						measurementScanDataData[iii].setText("Error");
						measurementScanDataData[iii].setForeground(Color.red);
					} else {
						String s = nf.format(dataPoint.reading);
						if (s.length() <= 1)
							s = "  " + s;
						measurementScanDataData[iii].setText(s);
						measurementScanDataData[iii].setForeground(darkGreen);
					}
				}
			}
			
			// data value from monitor device

			if (monitorFlag) {

				synchronized (scanReadings) {
					dataPoint = (DAQDataPoint) scanReadings
							.get(monitorDevice);
				}

				if (dataPoint == null) {
					monitorScanDataData.setText("NA");
					monitorScanDataData.setForeground(Color.orange);
				} else if (dataPoint.error != 0) {
					monitorScanDataData.setText("Error");
					monitorScanDataData.setForeground(Color.red);
				} else {
					String s = nf.format(dataPoint.reading);
					if (s.length() <= 1)
						s = "  " + s;
					monitorScanDataData.setText(s);
					monitorScanDataData.setForeground(darkGreen);
				}
			}

		}
	}

	/**
	 * An object of this class is used to control the DoScanQuad object. There
	 * are start, resume, and stop buttons on the GUI.
	 * 
	 */
	class ScanButtonListener implements ActionListener {

		public void actionPerformed(ActionEvent ae) {

			if (ae.getSource() == startButton) {
				
				// stop current scan
				
				if (doScanActive != null && doScanActive.getScanning()) {
					// A scan still in progress is stopped before doScanActive is replaced, so two
					// scans never drive the devices at once.
					doScanActive.stop(true);
				}
		
				// Reversed scraper plot limits are swapped before the scan copies them. The
				// corrected values are written back so the text fields show what the scan uses.
				// For example, min 5 and max -5 become min -5 and max 5.
				if (scraperPlotMin > scraperPlotMax) {
					double minV = scraperPlotMin;
					scraperPlotMin = scraperPlotMax;
					scraperPlotMax = minV;
					scraperPlotMinTF.setValue(scraperPlotMin);
					scraperPlotMaxTF.setValue(scraperPlotMax);
				}

				DataFit beamSizeFit = (DataFit) beamSizeFitCB.getSelectedItem();

				// The scan gets its own copies of both fits. Plane, scraper device and fit type
				// are set on the copy, so changing the GUI's fit or combo box later does not
				// change a running scan.
				EmittanceFit emittanceFitCopy = (EmittanceFit) emittanceFit
						.copy();

				emittanceFitCopy.setPlane(scraperPlane);
				emittanceFitCopy.setScraperDevice(scraperDevice);
				emittanceFitCopy.setEmittanceFitType(emittanceFitType);

				// create new scan

				doScanActive = new DoScanQuad(quadDevice, quadDeviceSet,
						quadStart, quadStop, quadStepSize, quadPlotMin, quadPlotMax, 
						beamSizePlotMin, beamSizePlotMax, numMeasurementAverage,
						scraperPlotMin, scraperPlotMax, resetPosition,
						scraperStepSize, scraperPlane,
						scraperDevice, scraperDeviceSet,
						scraperDevicePositionReset,
						scraperDeviceStepCountDown, scraperStart, scraperStop,
						readPeriod, scanDeviceSettingJob, dmqDeviceReadingCallbackEvent,
						measurementDevice, measurementMin, measurementMax,
						measurementDeviceFlag, measurementPeriodic, measurementDelayOrPeriod,
						numEventsToWait, numEventsToWaitInitial, fakeData, fakeDataEventDevice,
						showPoints, connectPoints, pointSize, lineWidth, grid,
						restoreInitialCompletion, restoreInitialStop, scanCommunication,
						scanReadings, scanBasicStatus,
						beamSizeFit.copy(),
						emittanceFitCopy,
						monitorFlag, monitorType, monitorDevice, monitorMin, monitorMax);

				// The scan is started only if its constructor reports success. Otherwise only
				// Start stays enabled, so the user can fix the settings and try again.
				if (doScanActive.getInitializedOK()) {
					doScanActive.start();
					startButton.setEnabled(false);
					resumeButton.setEnabled(false);
					stopButton.setEnabled(true);
				} else {
					startButton.setEnabled(true);
					resumeButton.setEnabled(false);
					stopButton.setEnabled(false);
				}

			} else if (ae.getSource() == stopButton) {

				// ask scan to stop

				if (doScanActive == null) {
					startButton.setEnabled(true);
					resumeButton.setEnabled(false);
					stopButton.setEnabled(false);
				}

				else if (doScanActive.getInitializedOK()) {
					
					// stop is passed true only while the scan is still scanning.
					if (doScanActive.getScanning()) {
						doScanActive.stop(true);
					} else {
						doScanActive.stop(false);
					}
					
					startButton.setEnabled(true);
					// Resume is offered only for a scan that actually started. A scan that stopped
					// before starting can only be restarted with Start.
					if (doScanActive.getStarted()) {
						resumeButton.setEnabled(true);
					} else {
						resumeButton.setEnabled(false);
					} 
					stopButton.setEnabled(false);
				} else {
					startButton.setEnabled(true);
					resumeButton.setEnabled(false);
					stopButton.setEnabled(false);
				} 

			} else if (ae.getSource() == resumeButton) {

				// resume current scan

				if (doScanActive == null) {
					startButton.setEnabled(true);
					resumeButton.setEnabled(false);
					stopButton.setEnabled(false);
				}

				else if (doScanActive.getInitializedOK()) {
					
					doScanActive.resume();

					startButton.setEnabled(false);
					resumeButton.setEnabled(false);
					stopButton.setEnabled(true);
					
				} else {
					startButton.setEnabled(true);
					resumeButton.setEnabled(false);
					stopButton.setEnabled(false);
				} 

			}
		}

	}

	/**
	 * An object of this class handles a fit parameter freeze check box of a
	 * beam size fit.
	 * 
	 */
	class BeamSizeFitParameterFreezeListener implements ActionListener {

		FitParameter param;
		ArrayList<FitParameter> params;
		DataFit fit;

		BeamSizeFitParameterFreezeListener(FitParameter par,
				ArrayList<FitParameter> pars, DataFit fit) {
			super();
			this.param = par;
			params = pars;
			this.fit = fit;
			// The fit receives the full parameter list at construction, so its inputs are set
			// before any box is toggled.
			this.fit.setInputParameters(params);
		}

		public void actionPerformed(ActionEvent ev) {

			// Events not from a check box are ignored.
			if (!(ev.getSource() instanceof JCheckBox)) {
				return;
			}

			JCheckBox cb = (JCheckBox) ev.getSource();

			param.freeze = cb.isSelected();

			// After one parameter's freeze state changes, the whole list is handed to the fit
			// again.
			fit.setInputParameters(params);
		}

	}

}
