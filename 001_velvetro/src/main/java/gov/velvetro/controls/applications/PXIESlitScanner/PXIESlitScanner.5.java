package gov.velvetro.controls.applications.PXIESlitScanner;
import gov.velvetro.controls.daq.scaling.ReadSetScaling;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.service.dmq.SettingJob;
import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Hashtable;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

/**
 * Main frame of the slit scanner. It holds the scan and plot settings, builds a DoScan on Start
 * and drives Start, Stop and Resume through ScanButtonListener.
 */
public class PXIESlitScanner extends JControlsFrame implements DbServer.Constants {

    ApplicationMessageWindow messageWindow;
    int daqClockEvent;

    // Scan parameters
    boolean testScan;
    String slidingSlitDevice;
    String slidingSlitDeviceSet;
    String slidingSlitCountDownDevice;
    String slidingSlitPositionDevice;
    double slidingSlitStart;
    double slidingSlitStop;
    double slidingSlitSpeed;
    double slidingSlitTolerance;
    boolean twoWayScan;
    String secondSlitDevice;
    String secondSlitDeviceSet;
    String secondSlitCountDownDevice;
    String secondSlitPositionDevice;
    double secondSlitStart;
    double secondSlitStop;
    double secondSlitStepSize;
    double secondSlitTolerance;
    String[] measurementDevice;
    String intensityDevice;
    double intensityMin;
    double intensityMax;
    double intensitySaturation;
    double intensityInitial;
    boolean negativeIntensitySignal;
    boolean negativeIntensitySignalScan;
    boolean phaseSpaceScan;
    boolean phaseSpaceScanScan;
    double slitSeparation;
    String totalBeamCurrentDevice;
    String monitorDevice;
    double monitorMin;
    double monitorMax;
    boolean monitorFlag;
    boolean autoColorRange;
    boolean extendedColorPaletteSelection;
    boolean showPoints;
    boolean connectPoints;
    int lineWidth;
    int pointSize;
    boolean grid;
    int slidingSlitAxis;

    GuiScanCommunication guiScanCommunication = new GuiScanCommunication();
    DataScanCommunication dataScanCommunication = new DataScanCommunication();
    TestScanDataCommunication testScanDataCommunication = new TestScanDataCommunication();

    // plotting options
    boolean plot1D;
    boolean plot1DScan;
    boolean plotContour;
    boolean plotContourScan;
    boolean plotPhaseSpace;
    boolean plotPhaseSpaceScan;
    boolean plotCombined;
    boolean plotCombinedScan;

    // beam on/off control passed to the scan
    BeamOnOff beamOnOff = null;

    // GUI components
    JCheckBox plot1DCB;
    JCheckBox plotContourCB;
    JCheckBox plotPhaseSpaceCB;
    JCheckBox plotCombinedCB;
    JButton startButton;
    JButton stopButton;
    JButton resumeButton;
    JLabel intensitySaturationMessage;

    ArrayList<String> dataDevices = new ArrayList<>();
    Hashtable<String, ReadSetScaling> slitDevicesReadingPDB = new Hashtable<>();
    Hashtable<String, ReadSetScaling> slitDevicesSettingPDB = new Hashtable<>();
    Hashtable<String, DAQDataPoint> dataReadings = new Hashtable<>();
    Hashtable<String, DAQIntegerDataPoint> dataBasicStatus = new Hashtable<>();

    SettingJob scanDeviceSettingJob = null;

    boolean restoreInitialCompletion;

    DoScan doScan = null;

    // 1d profile plot frame
    ScanPlotFrame1D scanPlotFrame1D;

    // contour plot frame
    ScanContourPlotFrame scanContourFrame = null;

    // phase space profile
    ScanPhaseSpacePlotFrame scanPhaseSpacePlotFrame = null;

    ScanCombinedPlotFrame scanCombinedFrame = null;

    // when set, both scan devices may be the same
    boolean oneDeviceScan = false;

    // listen for button events
    class ScanButtonListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            if (e.getSource() == startButton) {
                // Using the same device for both slits is rejected unless oneDeviceScan is set.
                // The check runs before any running scan is stopped, so a rejected start leaves
                // the current scan alone.
                if (slidingSlitDevice.equals(secondSlitDevice)) {
                    if (!oneDeviceScan) {
                        messageWindow.severe("Scan Aborted--The Two Scan Devices are the Same", Color.RED);
                        return;
                    }
                }

                // make sure old scan processed is stopped
                if (doScan != null && doScan.getScanning())
                    doScan.stop(true);

                int di = 0;
                // A second device name of three characters or fewer skips the lookup and leaves di
                // at 0.
                if (secondSlitDevice.length() > 3) {
                    di = nameToDi(secondSlitDevice);
                }

                // With di at 0 only the 1D plot is allowed, and the check boxes are reset so the
                // GUI matches the forced choice.
                if (di == 0) {
                    plot1D = true;
                    plot1DCB.setSelected(plot1D);
                    plotContour = false;
                    plotContourCB.setSelected(plotContour);
                    plotPhaseSpace = false;
                    plotPhaseSpaceCB.setSelected(plotPhaseSpace);
                    plotCombined = false;
                    plotCombinedCB.setSelected(plotCombined);
                }

                // discard the previous plot frames
                scanPlotFrame1D = null;
                scanContourFrame = null;
                scanPhaseSpacePlotFrame = null;
                scanCombinedFrame = null;

                // The options are copied into the *Scan fields because Stop and Resume check these
                // copies. Changing a check box during a scan then cannot call plotComplete or
                // plotIncomplete on a frame that was never built.
                plot1DScan = plot1D;
                plotContourScan = plotContour;
                plotCombinedScan = plotCombined;
                negativeIntensitySignalScan = negativeIntensitySignal;
                phaseSpaceScanScan = phaseSpaceScan;
                plotPhaseSpaceScan = plotPhaseSpace;
                // A slit separation of zero or less turns the phase space scan off for this run
                // only. The phaseSpaceScan setting itself stays as it is.
                if (slitSeparation <= 0) {
                    phaseSpaceScanScan = false;
                }

                intensitySaturationMessage.setVisible(false);

                doScan = new DoScan(slidingSlitDevice, slidingSlitDeviceSet,
                        slidingSlitPositionDevice, slidingSlitCountDownDevice,
                        slidingSlitStart, slidingSlitStop,
                        slidingSlitTolerance, slidingSlitSpeed,
                        twoWayScan,
                        secondSlitDevice, secondSlitDeviceSet,
                        secondSlitPositionDevice, secondSlitCountDownDevice,
                        secondSlitStart, secondSlitStop,
                        secondSlitStepSize, secondSlitTolerance,
                        intensityDevice, intensityMin, intensityMax, intensitySaturation,
                        intensityInitial, negativeIntensitySignalScan,
                        scanDeviceSettingJob, beamOnOff,
                        slitDevicesReadingPDB, slitDevicesSettingPDB,
                        restoreInitialCompletion,
                        guiScanCommunication,
                        dataScanCommunication,
                        dataReadings, dataBasicStatus,
                        monitorDevice, monitorMin, monitorMax, monitorFlag,
                        totalBeamCurrentDevice,
                        measurementDevice, dataDevices, daqClockEvent,
                        phaseSpaceScanScan, slitSeparation,
                        testScan,
                        testScanDataCommunication);

                // If initialization fails, the buttons are left as they are and no frames are
                // built.
                if (!doScan.getInitializedOK()) {
                    return;
                }

                // number of scan points of the second slit
                int secondSlitPoints = (int) Math.abs(
                        (secondSlitStop - secondSlitStart) / secondSlitStepSize) + 1;

                if (plot1DScan) {
                    scanPlotFrame1D = new ScanPlotFrame1D(slidingSlitDevice,
                            slidingSlitStart, slidingSlitStop,
                            intensityDevice, intensityMin, intensityMax,
                            negativeIntensitySignalScan, 200,
                            showPoints, connectPoints,
                            pointSize, lineWidth, grid,
                            secondSlitPoints, secondSlitDevice,
                            secondSlitStart,
                            doScan);
                } else {
                    scanPlotFrame1D = null;
                }

                if (plotContourScan) {
                    scanContourFrame = new ScanContourPlotFrame(slidingSlitSpeed, slidingSlitAxis,
                            slidingSlitDevice,
                            slidingSlitStart, slidingSlitStop,
                            secondSlitDevice, secondSlitStart, secondSlitStop,
                            secondSlitStepSize,
                            intensityDevice, intensityMin, intensityMax,
                            intensityInitial, negativeIntensitySignalScan,
                            autoColorRange, extendedColorPaletteSelection, doScan);
                } else {
                    scanContourFrame = null;
                }

                // The phase space plot needs both the user's choice and a valid
                // phaseSpaceScanScan.
                if (plotPhaseSpaceScan && phaseSpaceScanScan) {
                    scanPhaseSpacePlotFrame = new ScanPhaseSpacePlotFrame(slitSeparation,
                            slidingSlitSpeed,
                            slidingSlitDevice,
                            slidingSlitStart, slidingSlitStop,
                            secondSlitDevice, secondSlitStart, secondSlitStop,
                            secondSlitStepSize,
                            intensityDevice, intensityMin, intensityMax,
                            intensityInitial, negativeIntensitySignalScan,
                            autoColorRange, extendedColorPaletteSelection, doScan);
                } else {
                    scanPhaseSpacePlotFrame = null;
                }

                if (plotCombinedScan) {
                    scanCombinedFrame = new ScanCombinedPlotFrame(phaseSpaceScanScan, slitSeparation,
                            slidingSlitSpeed, slidingSlitAxis,
                            slidingSlitDevice,
                            slidingSlitStart, slidingSlitStop,
                            secondSlitDevice, secondSlitStart, secondSlitStop,
                            secondSlitStepSize,
                            intensityDevice, intensityMin, intensityMax,
                            intensityInitial, negativeIntensitySignalScan,
                            autoColorRange, extendedColorPaletteSelection,
                            200,
                            showPoints, connectPoints,
                            pointSize, lineWidth, grid,
                            secondSlitPoints, secondSlitStart,
                            doScan);
                } else {
                    scanCombinedFrame = null;
                }

                // here we go!
                doScan.start();
                // While a scan runs only Stop is enabled.
                startButton.setEnabled(false);
                resumeButton.setEnabled(false);
                stopButton.setEnabled(true);
            } else if (e.getSource() == stopButton) {
                // Stop before any scan only resets the buttons.
                if (doScan == null) {
                    startButton.setEnabled(true);
                    resumeButton.setEnabled(false);
                    stopButton.setEnabled(false);
                    return;
                }

                // The flag passed to stop depends on whether the scan is still running.
                if (doScan.getScanning())
                    doScan.stop(true);
                else
                    doScan.stop(false);

                // Each frame is finished only if it was requested for this scan and was actually
                // built.
                if (plot1DScan) {
                    if (scanPlotFrame1D != null)
                        scanPlotFrame1D.plotComplete();
                }
                if (plotContourScan) {
                    if (scanContourFrame != null)
                        scanContourFrame.plotComplete();
                }
                if (plotPhaseSpaceScan && phaseSpaceScanScan) {
                    if (scanPhaseSpacePlotFrame != null)
                        scanPhaseSpacePlotFrame.plotComplete();
                }
                if (plotCombinedScan) {
                    if (scanCombinedFrame != null)
                        scanCombinedFrame.plotComplete();
                }

                startButton.setEnabled(true);
                // Resume is offered only if the scan got as far as starting.
                if (doScan.getStarted())
                    resumeButton.setEnabled(true);
                else
                    resumeButton.setEnabled(false);
                stopButton.setEnabled(false);
            } else if (e.getSource() == resumeButton) {
                // no scan has been run yet
                if (doScan == null)
                    return;

                // show plot as incomplete
                if (plot1DScan) {
                    // The frames are marked incomplete again before the scan resumes and adds more
                    // data.
                    if (scanPlotFrame1D != null)
                        scanPlotFrame1D.plotInComplete();
                }
                if (plotContourScan) {
                    if (scanContourFrame != null)
                        scanContourFrame.plotIncomplete();
                }
                if (plotPhaseSpaceScan && phaseSpaceScanScan) {
                    if (scanPhaseSpacePlotFrame != null)
                        scanPhaseSpacePlotFrame.plotIncomplete();
                }
                if (plotCombinedScan) {
                    if (scanCombinedFrame != null)
                        scanCombinedFrame.plotIncomplete();
                }

                // resume the scan process
                doScan.resume();

                // here we go!
                startButton.setEnabled(false);
                resumeButton.setEnabled(false);
                stopButton.setEnabled(true);
            }
        }
    }
}
