package gov.velvetro.controls.applications.PXIECavityPhase;

import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.service.dmq.SettingJob;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.TimerTask;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Frame for a cavity phase scan that holds the scan settings, at most one active DoScan, and
 * labels showing live device readings.
 */
public class PXIECavityPhase extends JControlsFrame implements DbServer.Constants {
    public static final Color darkGreen = new Color(0, 100, 0);
    JLabel timeLabel;
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE d-MMM-yyyy HH:mm:ss");
    
    int measurementDelayOrPeriod;
    boolean measurementPeriodic;
    int scanDeviceDelayOrPeriod;
    double initialFinalStepSize;
    String scanDevice;
    String scanDeviceSet;
    double scanStart;
    double scanStop;
    double scanStepSize;
    String scanXDevice;
    boolean scanXDeviceFlag;
    double plotMin;
    double plotMax;
    String assocScanDevice;
    String assocScanDeviceSet;
    double assocScanStart;
    double assocScanStepSize;
    boolean assocPhaseDevice;
    boolean assocScanFlag;
    String phaseOffsetDeviceSet;
    boolean phaseOffsetDeviceFlag;
    String beamOnOffDeviceSet;
    boolean beamOnOffDeviceFlag;
    int numMeasurementAverage;
    double measurementPhaseMin;
    double measurementPhaseMax;
    int maxMeasurementDevices;
    String[] measurementDevice;
    double[] measurementMin;
    double[] measurementMax;
    boolean[] measurementPhaseDevice;
    boolean[] measurementDeviceFlag;
    CosineFit[] measurementCosineFits;
    DifferenceCosineFit[] differenceCosineFits;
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
    boolean avgOverPhaseDiscontinuity;
    double fitAverage = 0.0;
    BeamOnOff beamOnOff = null;
    JPanel fitAvgSetPanel;
    JPanel differenceFitAvgSetPanel;
    JButton startButton;
    JButton stopButton;
    JButton resumeButton;
    JLabelFixedSize scanScanDataData;
    JLabelFixedSize scanScanSetDataData;
    JLabelFixedSize scanXScanDataData;
    JLabelFixedSize assocScanScanDataData;
    JLabelFixedSize assocScanScanSetDataData;
    JLabelFixedSize phaseOffsetDeviceSetDataData;
    JLabelFixedSize beamOnOffDeviceSetDataData;
    JLabelFixedSize[] measurementScanDataData;
    JLabelFixedSize monitorScanDataData;
    SettingJob scanDeviceSettingJob;
    DMQDeviceReadingCallback dmqDeviceReadingCallbackEvent;
    /**
     * Latest reading per device name. The same table is passed to each DoScan, so every access
     * here is synchronized on it.
     */
    Hashtable<String,DAQDataPoint> scanReadings = new Hashtable<>();
    /**
     * Null until the first Start; Stop and Resume check for this.
     */
    DoScan doScanActive = null;
    GuiScanCommunication scanCommunication = new GuiScanCommunication();

    // Periodically refreshes the clock and the displayed device readings.
    class DisplayUpdater extends TimerTask {
	public void run() {
	    // The scan side does not press Stop itself; it sets this flag, and the updater clicks the
	    // button so the normal Stop path runs (beam off, button states). The flag is cleared after
	    // the click, so one request gives one click.
	    if(scanCommunication.stopButtonDoClick) {
		stopButton.doClick();
		scanCommunication.stopButtonDoClick = false;
	    }
	    timeLabel.setText(simpleDateFormat.format(new Date()));
	    DAQDataPoint child;
	    String readerDMQ1;
	    // The lock is held only for the lookup, so label updates never block code writing
	    // readings.
	    synchronized(scanReadings) {
		child = scanReadings.get(scanDevice);
	    }
	    // Each label shows one of three states: "NA" in orange when there is no reading for the
	    // device yet, "Error" in red when the reading has a nonzero error, and otherwise the
	    // formatted value in dark green.
	    if(child == null) {
		scanScanDataData.setText("NA");
		scanScanDataData.setForeground(Color.orange);
	    }
	    else if(child.error != 0) {
		scanScanDataData.setText("Error");
		scanScanDataData.setForeground(Color.red);
	    }
	    else {
		readerDMQ1 = nf.format(child.reading);
		// A formatted value of one character or less gets two leading spaces; for example "5"
		// becomes "  5".
		if (readerDMQ1.length() <= 1) readerDMQ1 = "  " + readerDMQ1;
		scanScanDataData.setText(readerDMQ1);
		scanScanDataData.setForeground(darkGreen);
	    }
	    synchronized(scanReadings) {
		child = scanReadings.get(scanDeviceSet);
	    }
	    if(child == null) {
		scanScanSetDataData.setText("NA");
		scanScanSetDataData.setForeground(Color.orange);
	    }
	    else if(child.error != 0) {
		scanScanSetDataData.setText("Error");
		scanScanSetDataData.setForeground(Color.red);
	    }
	    else {
		readerDMQ1 = nf.format(child.reading);
		if (readerDMQ1.length() <= 1) readerDMQ1 = "  " + readerDMQ1;
		scanScanSetDataData.setText(readerDMQ1);
		scanScanSetDataData.setForeground(darkGreen);
	    }
	    // Optional devices are refreshed only when their flag is set; otherwise their label keeps
	    // its old text.
	    if(scanXDeviceFlag) {
		synchronized(scanReadings) {
		    child = scanReadings.get(scanXDevice);
		}
		if(child == null) {
		    scanXScanDataData.setText("NA");
		    scanXScanDataData.setForeground(Color.orange);
		}
		else if(child.error != 0) {
		    scanXScanDataData.setText("Error");
		    scanXScanDataData.setForeground(Color.red);
		}
		else {
		    readerDMQ1 = nf.format(child.reading);
		    if (readerDMQ1.length() <= 1) readerDMQ1 = "  " + readerDMQ1;
		    scanXScanDataData.setText(readerDMQ1);
		    scanXScanDataData.setForeground(darkGreen);
		}
	    }
	    if(assocScanFlag) {
		synchronized(scanReadings) {
		    child = scanReadings.get(assocScanDevice);
		}
		if(child == null) {
		    assocScanScanDataData.setText("NA");
		    assocScanScanDataData.setForeground(Color.orange);
		}
		else if(child.error != 0) {
		    assocScanScanDataData.setText("Error");
		    assocScanScanDataData.setForeground(Color.red);
		}
		else {
		    readerDMQ1 = nf.format(child.reading);
		    if (readerDMQ1.length() <= 1) readerDMQ1 = "  " + readerDMQ1;
		    assocScanScanDataData.setText(readerDMQ1);
		    assocScanScanDataData.setForeground(darkGreen);
		}
		synchronized(scanReadings) {
		    child = scanReadings.get(assocScanDeviceSet);
		}
		if(child == null) {
		    assocScanScanSetDataData.setText("NA");
		    assocScanScanSetDataData.setForeground(Color.orange);
		}
		else if(child.error != 0) {
		    assocScanScanSetDataData.setText("Error");
		    assocScanScanSetDataData.setForeground(Color.red);
		}
		else {
		    readerDMQ1 = nf.format(child.reading);
		    if (readerDMQ1.length() <= 1) readerDMQ1 = "  " + readerDMQ1;
		    assocScanScanSetDataData.setText(readerDMQ1);
		    assocScanScanSetDataData.setForeground(darkGreen);
		}
	    }
	    if(phaseOffsetDeviceFlag) {
		synchronized(scanReadings) {
		    child = scanReadings.get(phaseOffsetDeviceSet);
		}
		if(child == null) {
		    phaseOffsetDeviceSetDataData.setText("NA");
		    phaseOffsetDeviceSetDataData.setForeground(Color.orange);
		}
		else if(child.error != 0) {
		    phaseOffsetDeviceSetDataData.setText("Error");
		    phaseOffsetDeviceSetDataData.setForeground(Color.red);
		}
		else {
		    readerDMQ1 = nf.format(child.reading);
		    if (readerDMQ1.length() <= 1) readerDMQ1 = "  " + readerDMQ1;
		    phaseOffsetDeviceSetDataData.setText(readerDMQ1);
		    phaseOffsetDeviceSetDataData.setForeground(darkGreen);
		}
	    }
	    if(beamOnOffDeviceFlag) {
		synchronized(scanReadings) {
		    child = scanReadings.get(beamOnOffDeviceSet);
		}
		if(child == null) {
		    beamOnOffDeviceSetDataData.setText("NA");
		    beamOnOffDeviceSetDataData.setForeground(Color.orange);
		}
		else if(child.error != 0) {
		    beamOnOffDeviceSetDataData.setText("Error");
		    beamOnOffDeviceSetDataData.setForeground(Color.red);
		}
		else {
		    readerDMQ1 = nf.format(child.reading);
		    if (readerDMQ1.length() <= 1) readerDMQ1 = "  " + readerDMQ1;
		    beamOnOffDeviceSetDataData.setText(readerDMQ1);
		    beamOnOffDeviceSetDataData.setForeground(darkGreen);
		}
	    }
	    // measurementDeviceFlag, measurementDevice and measurementScanDataData must each hold at
	    // least maxMeasurementDevices entries.
	    for(int i = 0; i < maxMeasurementDevices; i++) {
		if(measurementDeviceFlag[i]) {
		    synchronized(scanReadings) {
			child = scanReadings.get(measurementDevice[i]);
		    }
		    if(child == null) {
			measurementScanDataData[i].setText("NA");
			measurementScanDataData[i].setForeground(Color.orange);
		    }
		    else if(child.error != 0) {
			measurementScanDataData[i].setText("Error");
			measurementScanDataData[i].setForeground(Color.red);
		    }
		    else {
			readerDMQ1 = nf.format(child.reading);
			if (readerDMQ1.length() <= 1) readerDMQ1 = "  " + readerDMQ1;
			measurementScanDataData[i].setText(readerDMQ1);
			measurementScanDataData[i].setForeground(darkGreen);
		    }
		}
	    }
	    if(monitorFlag) {
		synchronized(scanReadings) {
		    child = scanReadings.get(monitorDevice);
		}
		if(child == null) {
		    monitorScanDataData.setText("NA");
		    monitorScanDataData.setForeground(Color.orange);
		}
		else if(child.error != 0) {
		    monitorScanDataData.setText("Error");
		    monitorScanDataData.setForeground(Color.red);
		}
		else {
		    readerDMQ1 = nf.format(child.reading);
		    if (readerDMQ1.length() <= 1) readerDMQ1 = "  " + readerDMQ1;
		    monitorScanDataData.setText(readerDMQ1);
		    monitorScanDataData.setForeground(darkGreen);
		}
	    }
	}
    }

    /**
     * One listener serves all three buttons and tells them apart by event source. Every branch
     * leaves the buttons in a consistent enabled state.
     */
    class ScanButtonListener implements ActionListener {
	public void actionPerformed(ActionEvent ae) {
	    if(ae.getSource() == startButton) {
		// At most one scan runs at a time, so a running scan is stopped before it is replaced.
		if(doScanActive != null && doScanActive.getScanning()) {
		    doScanActive.stop(true);
		}
		// Settings are handed over as they stand at Start. Later edits to the numeric, boolean or
		// String fields only affect the next scan.
		doScanActive = new DoScan(scanDevice, scanDeviceSet, scanStart, scanStop, scanStepSize, scanXDevice, scanXDeviceFlag, plotMin, plotMax, assocScanDevice, assocScanDeviceSet, assocScanStart, assocScanStepSize, assocPhaseDevice, assocScanFlag, scanDeviceDelayOrPeriod, scanDeviceSettingJob, dmqDeviceReadingCallbackEvent, numMeasurementAverage, measurementPhaseMin, measurementPhaseMax, avgOverPhaseDiscontinuity, measurementDevice, measurementMin, measurementMax, measurementPhaseDevice, measurementDeviceFlag, measurementPeriodic, measurementDelayOrPeriod, numEventsToWait, numEventsToWaitInitial, fakeData, fakeDataEventDevice, showPoints, connectPoints, pointSize, lineWidth, grid, restoreInitialCompletion, restoreInitialStop, initialFinalStepSize, monitorFlag, monitorType, monitorDevice, monitorMin, monitorMax, scanCommunication, scanReadings);
		// A failed DoScan stays in doScanActive. Stop and Resume then take their not-initialized
		// branch and only reset the buttons.
		if(!doScanActive.getInitializedOK()) {
		    startButton.setEnabled(true);
		    resumeButton.setEnabled(false);
		    stopButton.setEnabled(false);
		    return;
		}
		// Old fits are cleared only after a successful initialization, so a failed Start leaves
		// the previous results in place.
		for(int i = 0; i < maxMeasurementDevices; i++) {
		    measurementCosineFits[i] = null;
		    differenceCosineFits[i] = null;
		}
		fitAverage = 0.0;
		fitAvgSetPanel.setVisible(false);
		differenceFitAvgSetPanel.setVisible(false);
		// Beam is switched on before start or resume and off on stop; beamOnOff is optional.
		if(beamOnOff != null) {
		    beamOnOff.on();
		}
		doScanActive.start();
		startButton.setEnabled(false);
		resumeButton.setEnabled(false);
		stopButton.setEnabled(true);
	    }
	    else if(ae.getSource() == stopButton) {
		if(doScanActive == null) {
		    startButton.setEnabled(true);
		    resumeButton.setEnabled(false);
		    stopButton.setEnabled(false);
		    return;
		}
		else if(!doScanActive.getInitializedOK()) {
		    startButton.setEnabled(true);
		    resumeButton.setEnabled(false);
		    stopButton.setEnabled(false);
		    return;
		}
		else {
		    // stop(true) is used only while a scan is running, the same as in the Start branch.
		    if(doScanActive.getScanning()) {
			doScanActive.stop(true);
		    }
		    else {
			doScanActive.stop(false);
		    }
		}
		if(beamOnOff != null) {
		    beamOnOff.off();
		}
		startButton.setEnabled(true);
		// Resume is offered only if the scan had actually started; otherwise Start is the only way
		// forward.
		if(doScanActive.getStarted()) {
		    resumeButton.setEnabled(true);
		}
		else {
		    resumeButton.setEnabled(false);
		}
		stopButton.setEnabled(false);
	    }
	    else if(ae.getSource() == resumeButton) {
		if(doScanActive == null) {
		    startButton.setEnabled(true);
		    resumeButton.setEnabled(false);
		    stopButton.setEnabled(false);
		    return;
		}
		else if(!doScanActive.getInitializedOK()) {
		    startButton.setEnabled(true);
		    resumeButton.setEnabled(false);
		    stopButton.setEnabled(false);
		    return;
		}
		if(beamOnOff != null) {
		    beamOnOff.on();
		}
		// Resume continues the same DoScan and keeps the current fits; only Start builds a new
		// scan and clears them.
		doScanActive.resume();
		startButton.setEnabled(false);
		resumeButton.setEnabled(false);
		stopButton.setEnabled(true);
	    }
	}
    }
}
