package gov.velvetro.controls.applications.linacWireScan;

import cern.jdve.Chart;
import gov.velvetro.controls.base.util.Property;
import gov.velvetro.controls.daq.scaling.ReadSetScaling;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.service.dmq.JobException;
import gov.velvetro.controls.service.dmq.SettingJob;
import gov.velvetro.controls.service.proto.DAQData;
import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;
import gov.velvetro.controls.tools.timed.TimedNumberFactory;
import gov.velvetro.controls.tools.timed.TimedShort;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.Hashtable;
import javax.swing.JButton;
import javax.swing.JOptionPane;

/**
 * Frame for the linac wire scanners. Per-module arrays are indexed by module number, and the
 * default tables hold 14 entries, one per scanner. The plot tables hold six entries indexed by
 * plot type, not by module.
 */
public class LinacWireScan extends JControlsFrame implements DbServer.Constants
{

    public final static Color darkGreen = new Color(0, 100, 0);
    LinacSourceType linacSourceType = null;
    LinacBeamType linacBeamType = null;
    DataType dataType = null;
    String dataTitle = "";
    Integer fileDataSet = null;
    /**
     * messageWindow is a place to output application messages
     */
    ApplicationMessageWindow messageWindow;
    /**
     * 2D array of Charts
     */
    Chart[][] scanChart;
    /**
     * 2D array of objects containing data to fit
     */
    FitPolyGaussianData[][] fitPolyGaussianData;
    JButton[] startButton;
    JButton[] stopButton;
    JButton[] resumeButton;
    JButton[] outButton;
    JButton[] fitButton;
    JButton[] removeFitButton;
    JButton[] fitResultsButton;
    JButton[] saveFitButton;
    JButton[] restoreLimitsButton;
    /**
     * daqClockEvent is the DAQ clock event for the linac wire scanners.
     */
    int daqClockEvent = 29;
    /**
     * Properties that contain the wire position.
     */
    public static String[][] daqPositionDevices = Wire.daqPositionDevices;
    /**
     * outPosition is the position the wire is moved to to get it out of the way when not scanning
     */
    double[] outPosition = {-50, -50, -50, -50, -50, -50, -50, -50, -25, -35, -35, -35, -50, -40};
    /**
     * String[] scanDevice is the name of the motor controller drive to change the Wire position
     */
    static String[] scanDevice;
    /**
     * stepsRemainingDevice is the name of the device for displaying the value of the number of steps remaining
     */
    static String[] stepsRemainingDevice;
    /**
     * deltaScanSteps Scanning in steps, how many motor steps to move the wire scanner before collecting another set of data. The default is 20 steps.
     * If the user specifies units other then steps deltaScanmm is the prefered specification of the step size.
     */
    static double[] deltaScanSteps = {20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20};
    /**
     * deltaScanmm Scanning in mm, how many mm to move the wire scanner before collecting another set of data. The default is 0.1 mm.
     * If the user specifies units other then steps deltaScanmm is the prefered specification of the step size.
     */
    static double[] deltaScanmm = {.1, .1, .1, .1, .1, .1, .1, .1, .1, .1, .1, .1, .1, .1};
    /**
     * startPosition is where to start the scan (mm)
     */
    static double[] startPosition = {-50, -50, -50, -50, -50, -50, -50, -50, -50, -50, -50, -50, -50, -50};
    /**
     * stopPosition is where to stop the scan (mm)
     */
    static double[] stopPosition = {50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50};
    /**
     * boolean goToStartPosition, if the wire is in a position other then the start of the scan when the
     * start button is pushed the wire will move to the start position if goToStartPosition is true.
     */
    static boolean goToStartPosition = true;
    /**
     * Passed to every new DoScan at Start.
     */
    static boolean fixedStepSize = true;
    /**
     * Passed to every new DoScan together with both deltaScanSteps and deltaScanmm.
     */
    static boolean motorSteps = true;
    /**
     * doScan Scan objects
     */
    DoScan[] doScan;
    /**
     * Per-module averages, filled from the DoScan when Fit stops a running scan.
     */
    double[] averageLinacIntensity;
    double[] averageHMinusIntensity;
    double[] averageIMinusIntensity;
    /**
     * fakeScanPosition replaces the wire position during testing when the motor is not being used (fakeData is "true")
     */
    double[] fakeScanPosition;
    /**
     * peakPosition is the nominal peak position of the signal (mm)
     */
    static double[] peakPosition = {-32.77, -16.39, -0.42};
    /**
     * peakSigma is the nominal peak width of the signal (mm)
     */
    static double[] peakSigma = {2.14, 2.14, 3.93};
    /**
     * When true, the Out button moves no motor and only resets fakeScanPosition.
     */
    boolean fakeData = false;
    /**
     * plotYMin Y minimum for plotting
     */
    static double[] plotYMin = {0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
    /**
     * plotYMax Y maximum for plotting
     */
    static double[] plotYMax = {-1.0, -1.0, -1.0, -1.0, -1.0, -1.0};
    /**
     * plotXMin X minimum for plotting
     */
    static double[] plotXMin = {-50, -50, -50, -50, -50, -50};
    /**
     * plotXMax X maximum for plotting
     */
    static double[] plotXMax = {50, 50, 50, 50, 50, 50};
    /**
     * plotColor graph points color
     */
    static Color[] plotColor = {darkGreen, Color.orange, Color.blue, darkGreen, Color.orange, Color.blue};
    /**
     * lineRadioButtonState, the default is true, thus plot points and lines connecting points
     */
    boolean lineRadioButtonState = true;
    /**
     * lines, the default is true, thus plot points and lines connecting points
     */
    boolean lines = true;
    /**
     * positionReadings holds the latest position reading for each position device
     */
    Hashtable<String, DataPoint> positionReadings = new Hashtable<String, DataPoint>();
    /**
     * motorSettingJobOut setting job used to move a wire out
     */
    SettingJob motorSettingJobOut;

    /**
     * Latest reading of one position device. The Out button treats a nonzero error as having no
     * usable present position.
     */
    class DataPoint
    {
        public int error;
        public double reading;
        public long count;

        DataPoint(int error, double reading, long count)
        {
            this.error = error;
            this.reading = reading;
            this.count = count;
        }
    }

    /**
     * One listener per module. Every branch acts only on the buttons, scan and fit data at index
     * iModule.
     */
    class ScanButtonPanelButtonListener implements ActionListener
    {
        int iModule;

        public ScanButtonPanelButtonListener(int iModule)
        {
            this.iModule = iModule;
        }

        public void actionPerformed(ActionEvent e)
        {
            if (e.getSource() == startButton[iModule])
            {
                // A running scan is stopped before its DoScan is replaced. Otherwise the old scan
                // would keep running with nothing left to stop it.
                if (doScan[iModule].getScanning())
                {
                    doScan[iModule].stop(true);
                }

                // The line-drawing choice is taken when Start is pressed, so later radio button
                // changes apply only to the next scan.
                lines = lineRadioButtonState;
                for (int i = 0; i < scanChart[iModule].length; i++)
                {
                    // plotType values select entries in the six-element plot limit and color
                    // tables, so they must lie in 0..5.
                    int iPlotType = plotType[iModule][i];

                    createWireScanDataSets(scanChart[iModule][i],
                            plotXMin[iPlotType], plotXMax[iPlotType],
                            deltaScanmm[iModule],
                            plotYMin[iPlotType], plotYMax[iPlotType],
                            plotColor[iPlotType]);
                }

                // A new DoScan is built from the current static settings on every Start, so edits
                // to the start, stop or step values apply only to the next Start. Resume reuses
                // the existing object and its old settings.
                doScan[iModule] = new DoScan(scanDevice[iModule],
                        stepsRemainingDevice[iModule], motorSteps,
                        deltaScanSteps[iModule], deltaScanmm[iModule],
                        goToStartPosition, startPosition[iModule], stopPosition[iModule],
                        iModule, daqClockEvent, true, fixedStepSize);

                doScan[iModule].start();
                startButton[iModule].setEnabled(false);
                resumeButton[iModule].setEnabled(false);
                stopButton[iModule].setEnabled(true);
            } else if (e.getSource() == stopButton[iModule])
            {
                // Does nothing unless the scan object belongs to this module.
                if (iModule != doScan[iModule].getModule())
                {
                    return;
                }

                if (doScan[iModule].getScanning())
                {
                    doScan[iModule].stop(true);
                }

                startButton[iModule].setEnabled(true);
                resumeButton[iModule].setEnabled(true);
                stopButton[iModule].setEnabled(false);
                messageWindow.info("Average Linac Intensity was " + averageLinacIntensity[iModule]
                        + " in " + doScan[iModule].getnAverageLinacIntensity() + " pulses", darkGreen);
            } else if (e.getSource() == resumeButton[iModule])
            {
                if (iModule != doScan[iModule].getModule())
                {
                    return;
                }
                doScan[iModule].resume();
                startButton[iModule].setEnabled(false);
                resumeButton[iModule].setEnabled(false);
                stopButton[iModule].setEnabled(true);
            } else if (e.getSource() == outButton[iModule])
            {
                if (iModule == doScan[iModule].getModule())
                {
                    if (doScan[iModule].getScanning())
                    {
                        doScan[iModule].stop(true);
                    }

                    startButton[iModule].setEnabled(true);
                    stopButton[iModule].setEnabled(false);
                    resumeButton[iModule].setEnabled(false);
                }

                // With fake data the Out button only resets the simulated position to the scan
                // start. It returns before any device is set.
                if (fakeData)
                {
                    fakeScanPosition[iModule] = startPosition[iModule];
                    return;
                }
                double desiredPosition = outPosition[iModule];
                String positionDevice = daqPositionDevices[iModule][0];

                // A device index of 0 is treated as an unknown name, and the button returns
                // without a message.
                int positionDeviceDi = nameToDi(positionDevice);

                if (positionDeviceDi == 0)
                {
                    return;
                }

                ReadSetScaling positionReadReadSetScaling = getReadSetScaling(positionDevice, positionDeviceDi, Property.Constants.PRREAD.asInt());

                if (positionReadReadSetScaling == null)
                {
                    return;
                }

                ReadSetScaling positionSetReadSetScaling = getReadSetScaling(positionDevice, positionDeviceDi, Property.Constants.PRSET.asInt());

                if (positionSetReadSetScaling == null)
                {
                    return;
                }

                DataPoint dataPoint;

                // Takes the same monitor Hashtable uses internally, so this read is ordered with
                // any compound update made under that lock.
                synchronized (LinacWireScan.this.positionReadings)
                {
                    dataPoint = LinacWireScan.this.positionReadings.get(positionDevice);
                }

                if (dataPoint == null)
                {
                    messageWindow.severe("No Present Position for " + positionDevice, Color.red);
                    return;
                }

                if (dataPoint.error != 0)
                {
                    messageWindow.severe("No Present Position for " + positionDevice, Color.red);
                    return;
                }

                double positionDeviceVal = dataPoint.reading;

                // The step count is derived from the present reading and the out position. A null
                // result means it could not be worked out.
                Short numSteps = getNumSteps(positionDevice, positionReadReadSetScaling, positionSetReadSetScaling, desiredPosition, positionDeviceVal);

                if (numSteps == null)
                {
                    messageWindow.severe("Error Getting Number of Steps for " + positionDevice, Color.red);
                    return;
                }

                short nSteps = numSteps.shortValue();

                // the motor setting device has '_' as its second character
                StringBuffer stringBuffer = new StringBuffer(positionDevice);

                // Replaces the second character, so the position device name must have at least
                // two characters or this throws.
                stringBuffer.setCharAt(1, '_');

                String StringSettingMoveOut = stringBuffer.toString() + ".RAW";

                // The move is sent as a short raw step count.
                DAQData.Reply reply = TimedNumberFactory.toProto(new TimedShort(nSteps));

                // A failed setting is only reported. The button states changed above are not
                // rolled back.
                try
                {
                    motorSettingJobOut.setData(StringSettingMoveOut, reply);
                } catch (JobException j)
                {
                    messageWindow.severe(positionDevice + " JobException on set " + j.getFacilityCode() + " " + j.getErrorNumber(), Color.red);
                    messageWindow.severe("       " + j.toString(), Color.red);
                }
            } else if (e.getSource() == fitButton[iModule])
            {
                // The averages are refreshed only when a running scan of this module is stopped
                // here. Otherwise the stored averages from the last such stop stay in use.
                if ((doScan[iModule].getScanning()) && (iModule == doScan[iModule].getModule()))
                {
                    doScan[iModule].stop(true);
                    startButton[iModule].setEnabled(true);
                    stopButton[iModule].setEnabled(false);
                    resumeButton[iModule].setEnabled(true);

                    averageLinacIntensity[iModule] = doScan[iModule].getAverageLinacIntensity();
                    messageWindow.info("Average Linac Intensity was " + averageLinacIntensity[iModule]
                            + " in " + doScan[iModule].getnAverageLinacIntensity() + " pulses", darkGreen);

                    averageHMinusIntensity[iModule] = doScan[iModule].getAverageHMinusIntensity();
                    averageIMinusIntensity[iModule] = doScan[iModule].getAverageIMinusIntensity();
                }

                for (int i = 0; i < fitPolyGaussianData[iModule].length; i++)
                {
                    fitPolyGaussianData[iModule][i].fit();
                }

            } else if (e.getSource() == fitResultsButton[iModule])
            {
                InputDialogUtility.createJTableDialog(LinacWireScan.this, new FitParametersJTable(iModule),
                        " Fit Results for a + b*x + c*x\u00b2 + Height*exp[-(x-Peak)\u00b2/(2*Sigma\u00b2)]",
                        new Dimension(700, 200));

            } else if (e.getSource() == removeFitButton[iModule])
            {
                for (int i = 0; i < fitPolyGaussianData[iModule].length; i++)
                {
                    fitPolyGaussianData[iModule][i].removeFit();
                }

            } else if (e.getSource() == saveFitButton[iModule])
            {
                // Source, beam and data type are each asked only while unset. After a choice they
                // are reused by every later save in this session. Cancelling leaves the field
                // null, so the question comes back next time.
                if (linacSourceType == null)
                {
                    Object obj = JOptionPane.showInputDialog(LinacWireScan.this,
                            "Select Linac Source", "Linac Source",
                            JOptionPane.QUESTION_MESSAGE, null,
                            LinacSourceType.values(), null);

                    if (obj == null)
                    {
                        messageWindow.info("No source type selected---fits not written", Color.red);
                        return;
                    }

                    if (!(obj instanceof LinacSourceType))
                    {
                        messageWindow.info("No source type selected---fits not written", Color.red);
                        return;
                    }

                    linacSourceType = (LinacSourceType) obj;
                }

                if (linacBeamType == null)
                {
                    Object obj = JOptionPane.showInputDialog(LinacWireScan.this,
                            "Select Beam Type", "Linac Beam Type",
                            JOptionPane.QUESTION_MESSAGE, null,
                            LinacBeamType.values(), null);

                    if (obj == null)
                    {
                        messageWindow.info("No beam type selected---fits not written", Color.red);
                        return;
                    }

                    if (!(obj instanceof LinacBeamType))
                    {
                        messageWindow.info("No beam type selected---fits not written", Color.red);
                        return;
                    }

                    linacBeamType = (LinacBeamType) obj;
                }

                if (dataType == null)
                {
                    Object obj = JOptionPane.showInputDialog(LinacWireScan.this,
                            "Select Data Type", "Data Type",
                            JOptionPane.QUESTION_MESSAGE, null,
                            DataType.values(), null);

                    if (obj == null)
                    {
                        messageWindow.info("No data type selected---fits not written", Color.red);
                        return;
                    }

                    if (!(obj instanceof DataType))
                    {
                        messageWindow.info("No data type selected---fits not written", Color.red);
                        return;
                    }

                    dataType = (DataType) obj;
                }

                // The data set number is fixed once per session at the stored maximum plus one,
                // for example 41 when the maximum is 40. Every later save then writes into that
                // same set. If the maximum cannot be read, the save returns without a message.
                if (fileDataSet == null)
                {
                    Integer iFileDataSet = WireScanFitRecord.getDataSetMax();

                    if (iFileDataSet == null)
                    {
                        return;
                    }

                    fileDataSet = new Integer(iFileDataSet + 1);

                    messageWindow.info("Database Data Set set to next Data set (" 
                            + fileDataSet + ")", darkGreen);
                }

                // The title is asked on every save and defaults to the previous title. The limit
                // passed is 32.
                dataTitle = InputDialogUtility.createStringDialog(LinacWireScan.this, "Data Title", "Data Title", dataTitle, 32);

                // Completeness is checked only on the first data set of the module.
                if (!fitPolyGaussianData[iModule][0].isScanComplete())
                {
                    messageWindow.info("No Scan Done---fits not wrtten", Color.red);
                    return;
                }

                int nGoodFits = 0;

                for (int i = 0; i < fitPolyGaussianData[iModule].length; i++)
                {
                    if (fitPolyGaussianData[iModule][i].isGoodFit())
                    {
                        nGoodFits++;
                    }
                }
                // At least one good fit is needed to go on. The loop below does not check
                // isGoodFit for each record.
                if (nGoodFits <= 0)
                {
                    messageWindow.info("No Fits are good---fits not wrtten", Color.red);
                    return;
                }

                String message = "Confirm Writing Fits";
                Object[] options = new Object[]
                {
                    "Write Fits", "CANCEL"
                };

                int retVal = JOptionPane.showOptionDialog(LinacWireScan.this,
                        message, "Confirm Writing Fits", JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE, null, options, options[1]);

                // showOptionDialog returns the index of the chosen option. Only index 0, "Write
                // Fits", equals OK_OPTION. CANCEL (1) and closing the dialog (-1) write nothing.
                if (retVal != JOptionPane.OK_OPTION)
                {
                    return;
                }

                // One timestamp is shared by every record written in this save.
                Date date = new Date();

                for (int i = 0; i < fitPolyGaussianData[iModule].length; i++)
                {
                    int iPlotType = plotType[iModule][i];

                    // Plot types 3..5 are skipped when the scanned device is also the position
                    // device.
                    if ((iPlotType == 3) || (iPlotType == 4) || (iPlotType == 5))
                    {
                        if (fitPolyGaussianData[iModule][i].isScanDeviceThePositionDevice())
                        {
                            continue;
                        }
                    }

                    // This local scanDevice hides the static array of the same name.
                    String scanDevice = fitPolyGaussianData[iModule][i].getScanDevice();
                    String positionDevice = fitPolyGaussianData[iModule][i].getPositionDevice();
                    String intensityDevice = fitPolyGaussianData[iModule][i].getIntensityDevice();
                    double peakPos = fitPolyGaussianData[iModule][i].getPeakPosition();
                    double peakSig = fitPolyGaussianData[iModule][i].getPeakSigma();
                    double avgLinacIntensity = fitPolyGaussianData[iModule][i].getAverageLinacIntensity();
                    double avgHMinusIntensity = fitPolyGaussianData[iModule][i].getAverageHMinusIntensity();
                    // This local daqClockEvent hides the field. Each record uses the clock event
                    // stored with its own fit data.
                    int daqClockEvent = fitPolyGaussianData[iModule][i].getClockEvent();

                    // For an IMinus source, the I-minus average goes into the H-minus intensity
                    // field of the record.
                    if (linacSourceType == LinacSourceType.IMinus)
                    {
                        avgHMinusIntensity = fitPolyGaussianData[iModule][i].getAverageIMinusIntensity();
                    }

                    WireScanFitRecord wireScanFitRecord = new WireScanFitRecord(dataTitle, dataType, fileDataSet,
                            date, scanDevice, positionDevice, intensityDevice,
                            linacSourceType, peakPos, peakSig,
                            avgLinacIntensity, avgHMinusIntensity, daqClockEvent,
                            linacBeamType, fitPolyGaussianData[iModule][i].getFitScanData());
                    boolean writeResult = wireScanFitRecord.writeRecord();

                    if (writeResult)
                    {
                        return;
                    }
                }

            } else if (e.getSource() == restoreLimitsButton[iModule])
            {
                for (int i = 0; i < scanChart[iModule].length; i++)
                {
                    int iPlotType = plotType[iModule][i];

                    // Resets both axes to the static default limits for each chart's plot type.
                    scanChart[iModule][i].getXAxis().setVisibleRange(plotXMin[iPlotType], plotXMax[iPlotType]);
                    scanChart[iModule][i].getYAxis().setVisibleRange(plotYMin[iPlotType], plotYMax[iPlotType]);
                }

            }

        }
    }
}
