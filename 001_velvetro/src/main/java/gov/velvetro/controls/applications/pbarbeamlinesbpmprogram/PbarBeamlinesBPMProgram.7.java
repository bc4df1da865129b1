package gov.velvetro.controls.applications.pbarbeamlinesbpmprogram;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.JSimpleControlsFrame;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Main frame of the beamline BPM program. It checks the DAQ settings typed by the user, keeps
 * position and intensity buffers with one row per beam pass, and builds the text and chart views
 * from the row at beamPassNumber.
 */
public final class PbarBeamlinesBPMProgram extends JControlsFrame
        implements ReadingCallback, ActionListener, PropertyChangeListener, DataEventObserver {
    // GUI components referenced in the methods below.
    private JRadioButton position;
    private JRadioButton positionLive;
    private JRadioButton positionLiveMinusRecall;
    private JRadioButton positionRecalledLoggedData;
    private JRadioButton positionRecallMinusRecall;
    private JRadioButton positionMeters;
    private JRadioButton positionPhase;
    private JRadioButton viewBothPlanes;
    private JRadioButton viewHoriz;
    private JRadioButton viewVert;
    private JRadioButton intensity;
    private JRadioButton intensityRecallRaw;
    private JRadioButton intensityLiveRaw;
    private JRadioButton intensityLiveNormalized;
    private JRadioButton intensityLiveDivRecall;
    private JRadioButton intensityRecallDivRecall;
    private JRadioButton intensityRecallNormalized;
    private JTextField beamPassesTextField;
    private JTextField tclkTextField;
    private JTextField delayTextField;

    /**
     * Turns on the System.out trace lines in every method. The status and publish messages are
     * sent either way.
     */
    private static boolean classBugs = false;

    // If true, then continuous Daq and display is TRUE!
    private boolean circularDAQ = false;

    // The default number of requested beam passes.
    private int requestedBeamPasses = 4;
    // The latest, most recent, beam pass number.
    private int beamPassNumber = 0;

    // The BPM names and data information.
    private static PbarBeamlinesBPMNames pbarBeamlinesBPMNames = null;

    // These array will hold the BPM detector names.
    private String horizontalBPMNames[] = null;
    private String verticalBPMNames[] = null;
    private String allBPMNames[] = null;
    private double allRmsValues[] = null;
    // These array will hold the indexing information necessary to find the correct horz or vert BPM in
    // either the array of BPM names, array of intensity values or the array of rms values.
    private int horizontalIndexes[] = null;
    private int verticalIndexes[] = null;

    // These arrays will hold the data position and intensity values.
    private double horizontalPositionValues[][] = null;
    private double verticalPositionValues[][] = null;
    private double allIntensityValues[][] = null;

    private double horizontalCategoryPositionValuesForDisplay[][] = null;
    private double verticalCategoryPositionValuesForDisplay[][] = null;
    private double allCategoryIntensityValuesForDisplay[][] = null;

    // The JFreeChart for the intensities plot.
    private JFreeChart bothPlanesBPMIntensities = null;

    // The JFreeChart XYPlots used for the position plots.
    private XYPlot horizontalPositionsXYPlot = null;
    private XYPlot verticalPositionsXYPlot = null;

    // The actual position data series arrays.
    private XYSeries horizontalPositionsXYSeriesArray[] = null;
    private XYSeries verticalPositionsXYSeriesArray[] = null;

    // The position data data collection objects.
    private XYSeriesCollection horizontalBPMPositionXYDataCollection = null;
    private XYSeriesCollection verticalBPMPositionXYDataCollection = null;

    // The detector physical location and phase advance arrays for graphing purposes.
    private double horizontalBPMLocationsInMeters[] = null;
    private double horizontalBPMLocationsInPhaseAdvance[] = null;
    private double verticalBPMLocationsInMeters[] = null;
    private double verticalBPMLocationsInPhaseAdvance[] = null;

    // The text areas for the BPM data displays.
    private JTextArea horizontalBpmDataText = null;
    private JTextArea verticalBpmDataText = null;
    private JTextArea bothPlanesBpmDataText = null;

    // This HashMap object will hold ALL references to ALL the data plot windows.
    private HashMap plotWindowReferences;
    /**
     * Static, so every frame instance shares this count.
     */
    private static int bpmPlotDataWindowCount = 0;
    private int recalledRecord1Number = 0;

    // The DAQ rate parameters.
    private int DAQEventNumber = 0;
    private long DAQEventdelay = 0;

    /**
     * updatePlotTitle() only does anything when this is 0.
     */
    public static int BEAMLINE = 3;
    /**
     * Used as detector counts by the loops below. While they are 0 those loops do not run.
     */
    public static int ALL_BPM_DETECTORS = 0;
    public static int HORZ_BPM_DETECTORS = 0;
    public static int VERT_BPM_DETECTORS = 0;

    private PbarBeamlinesBPMConstants pbarBeamlinesBPMConstants = null;

    // ***************************************************************************
    // Fetch and verify the TCLK event number...
    // ***************************************************************************
    private int getTCLKEventInfo() {
        displaySomeStatus("Time: " + timeStamper() + " getTCLKInfo()");
        publishMessage("Time: " + timeStamper() + " getTCLKInfo()");
        if (classBugs) {
            System.out.println("Time: " + timeStamper() + " getTCLKInfo()");
        }

        int eventNumber = 0;
        int status = 0;

        String eventNumberText = new String(tclkTextField.getText());
        try {
            // The field is read as hex, so "8F" gives 143. Anything that does not parse goes to
            // the catch below.
            eventNumber = Integer.parseInt(eventNumberText, 16);
            if (classBugs) {
                System.out.println("TCLK event number = $" + Integer.toHexString(eventNumber).toUpperCase());
            }

            // Valid events are 1..249 inclusive, so "FA" (250) and "0" are rejected.
            if ((eventNumber > 0) && (eventNumber < 250)) {

            } else {
                postErrorMessage("ERROR...TCLK event number is incorrect!  TCLK event number entered = " + eventNumber);
                return (status = -1);
            }
        } catch (Exception ex) {
            postErrorMessage("Incorrect TCLK event value entered: " + eventNumberText);
            publishMessage("Incorrect TCLK event value entered: " + eventNumberText + " " + ex.toString());
            return (status = -1);
        }

        DAQEventNumber = eventNumber;

        return status;
    }

    // ***************************************************************************
    // Fetch and verify the TCLK delay value...
    // ***************************************************************************
    private int getTCLKDelayInfo() {
        displaySomeStatus("Time: " + timeStamper() + " getTCLKDelayInfo()");
        publishMessage("Time: " + timeStamper() + " getTCLKDelayInfo()");
        if (classBugs) {
            System.out.println("Time: " + timeStamper() + " getTCLKDelayInfo()");
        }

        long delay = 0;
        int status = 0;

        String delayValueText = new String(delayTextField.getText());
        try {

            // Unlike the event number, the delay is read as decimal.
            delay = Long.parseLong(delayValueText);
            if (classBugs) {
                System.out.println("TCLK delay value = " + delay);
            }

            // Both ends are inclusive: 0 and 10000 are accepted.
            if ((delay >= 0) && (delay <= 10000)) {

            } else {
                postErrorMessage("ERROR...Delay value is incorrect!  Delay value entered = " + delay);
                return (status = -1);
            }
        } catch (Exception ex) {
            postErrorMessage("Delay value entered: " + delayValueText);
            publishMessage("Delay value entered: " + delayValueText + " " + ex.toString());
            return (status = -1);
        }

        DAQEventdelay = delay;

        return status;
    }

    // ***************************************************************************
    // Fetch and verify the BPM beam pass numbers information...
    // ***************************************************************************
    private int getBeamPassNumber() {
        displaySomeStatus("Time: " + timeStamper() + " getBeamPassNumber()");
        publishMessage("Time: " + timeStamper() + " getBeamPassNumber()");
        if (classBugs) {
            System.out.println("Time: " + timeStamper() + " getBeamPassNumber()");
        }

        // This local hides the field of the same name. The field is written only at the end, after
        // every check has passed.
        int requestedBeamPasses = 0;
        int status = 0;

        String beamPassNumberText = new String(beamPassesTextField.getText());
        try {

            requestedBeamPasses = Integer.parseInt(beamPassNumberText);
            if (classBugs) {
                System.out.println("Beam pass number = " + requestedBeamPasses);
            }

            // Positive counts above 250 are rejected. Negative counts are not range-checked here.
            if (requestedBeamPasses > 0) {
                if (requestedBeamPasses > 250) {
                    postErrorMessage(
                            "ERROR...beam pass number is too large ( > 250 )!  Beam pass number entered = " + requestedBeamPasses);
                    return (status = -1);
                }
            } else if (requestedBeamPasses == 0) {
                postErrorMessage("ERROR...beam pass number is 0.  A value is required!");
                return (status = -1);
            } else if (requestedBeamPasses < 0) {
                // A rejected display choice aborts before the field is updated. An accepted one
                // has already set circularDAQ.
                if ((status = checkDisplaySelections()) == -1) {
                    return (status = -1);
                }
            }

        } catch (Exception ex) {

            postErrorMessage("Beam pass number entered: " + beamPassNumberText);
            publishMessage("Beam pass number entered: " + beamPassNumberText + " " + ex.toString());
            return (status = -1);

        }

        // The sign has been consumed above, so only the magnitude is kept.
        this.requestedBeamPasses = Math.abs(requestedBeamPasses);
        return status;
    }

    // ************************************************************************
    // Check the display choices to see if circular buffer mode is valid...
    // -1 = circular buffer NOT valid...abort!
    //  0 = circular buffer mode is OK...continue!
    // ************************************************************************
    private int checkDisplaySelections() {
        displaySomeStatus("Time: " + timeStamper() + " checkDisplaySelections()");
        publishMessage("Time: " + timeStamper() + " checkDisplaySelections()");
        if (classBugs) {
            System.out.println("Time: " + timeStamper() + " checkDisplaySelections()");
        }

        int status = 0;

        // Check the position data source first!
        if (position.isSelected()) {
            if (!positionRecallMinusRecall.isSelected() && !positionRecalledLoggedData.isSelected()) {
                if (positionLive.isSelected() || positionLiveMinusRecall.isSelected()) {
                    circularDAQ = true;
                    status = 0;
                } else {
                    postErrorMessage(
                            "Continuous DAQ and display not allowed for the selected position display choice!\nPosition Live or Position Live - Recall only for a negative Beam Passes value");
                    status = -1;
                }
            } else {
                postErrorMessage(
                        "Continuous DAQ and display not allowed for the selected position display choice!\nPosition Live or Position Live - Recall only for a negative Beam Passes value");
                status = -1;
            }
        }

        // Now check the intensities data source!
        if (intensity.isSelected()) {
            if (!intensityRecallDivRecall.isSelected() && !intensityRecallRaw.isSelected() && !intensityRecallNormalized.isSelected()) {
                if (intensityLiveRaw.isSelected() || intensityLiveNormalized.isSelected() || intensityLiveDivRecall.isSelected()) {
                    circularDAQ = true;
                    status = 0;
                } else {
                    postErrorMessage(
                            "Continuous DAQ and display not allowed for the selected intensity display choice!\nIntensity Live Raw, Intensity Live Normalized or Intensity Live / Recall only for a\nnegative Beam Passes value");
                    status = -1;
                }
            } else {
                postErrorMessage(
                        "Continuous DAQ and display not allowed for the selected intensity display choice!\nIntensity Live Raw, Intensity Live Normalized or Intensity Live / Recall only for a\nnegative Beam Passes value");
                status = -1;
            }
        }

        return status;
    }

    // *****************************************************************************
    // Close all BPM plot windows!
    // *****************************************************************************
    private void closeAllBPMPlotWindows() {
        displaySomeStatus("Time: " + timeStamper() + " closeAllBPMPlotWindows()");
        publishMessage("Time: " + timeStamper() + " closeAllBPMPlotWindows()");
        if (classBugs) {
            System.out.println("Time: " + timeStamper() + " closeAllBPMPlotWindows()");
        }

        // Close any previous data plot windows.
        if (bpmPlotDataWindowCount > 0) {
            int i = bpmPlotDataWindowCount;
            while (bpmPlotDataWindowCount > 0) {
                JSimpleControlsFrame bpmDataPlotFrame = null;

                Integer windowNumber = new Integer(bpmPlotDataWindowCount);
                bpmDataPlotFrame = (JSimpleControlsFrame)plotWindowReferences.get(windowNumber);

                bpmDataPlotFrame.dispose();

                bpmPlotDataWindowCount--;

            }
        }
    }

    // ***************************************************************************
    // Prepare the position and intensity data display objects...
    // ***************************************************************************
    private JTextArea prepareGraphTextDataDisplay(int plane, int dataType, boolean rmsAlso) {

        if (classBugs) {
            System.out.println("Time: " + timeStamper() + " prepareGraphTextDataDisplay() called with rmsAlso as: " + rmsAlso);
        }

        // Two integer digits and three decimals, so 3.14159 prints as "03.142" and -1.5 as
        // "-01.500".
        DecimalFormat nfPosition = new DecimalFormat("00.000");
        new Font("Monospaced", Font.PLAIN, 11);

        // The horizontal BPM position data.
        if (17 == plane) {
            if (horizontalBpmDataText == null) {
                horizontalBpmDataText = new JTextArea();
            } else {
                // Remove any previous BPM names and data items that have been added.
                horizontalBpmDataText.removeAll();
            }

            // The horizontal BPM position data.
            if (1 == dataType) {
                // setText replaces everything written by the previous call. Rows are then appended
                // after this header.
                horizontalBpmDataText
                        .setText(
                                " Location in Meters     Location in Phase Advance                      Detector Name       Beam Position                         RMS Positions              \n");
                for (int i = 0; i < HORZ_BPM_DETECTORS; i ++) {
                    horizontalBpmDataText.append("  "
                            + pbarBeamlinesBPMConstants.getHorizontalDetectorLocationsInMeters(i)
                            + "\t\t"
                            + pbarBeamlinesBPMConstants.getHorizontalDetectorLocationsPhaseAdvance(i)
                            + "\t\t"
                            + horizontalBPMNames[i]
                            + "\t"
                            + nfPosition.format(horizontalPositionValues[beamPassNumber][i]));
                    // With rmsAlso false, each row ends after the beam position and no RMS column
                    // is written.
                    if (!rmsAlso) {
                        horizontalBpmDataText.append("\n");
                    } else {
                        horizontalBpmDataText
                                .append("\t\t"
                                        + nfPosition.format(allRmsValues[(horizontalIndexes[i])])
                                        + "\n");
                    }

                }
            }

            return horizontalBpmDataText;

        }

        // The vertical BPM position data.
        else if (18 == plane) {
            if (verticalBpmDataText == null) {
                verticalBpmDataText = new JTextArea();
            } else {
                // Remove any previous BPM names and data items that have been added.
                verticalBpmDataText.removeAll();
            }

            // The vertical BPM position data.
            if (1 == dataType) {
                verticalBpmDataText
                        .setText(
                                " Location in Meters     Location in Phase Advance                      Detector Name       Beam Position                         RMS Positions              \n");
                for (int i = 0; i < VERT_BPM_DETECTORS; i ++) {
                    verticalBpmDataText.append("  "
                            + pbarBeamlinesBPMConstants.getVerticalDetectorLocationsInMeters(i)
                            + "\t\t"
                            + pbarBeamlinesBPMConstants.getVerticalDetectorLocationsPhaseAdvance(i)
                            + "\t\t"
                            + verticalBPMNames[i]
                            + "\t"
                            + nfPosition.format(verticalPositionValues[beamPassNumber][i]));
                    if (!rmsAlso) {
                        verticalBpmDataText.append("\n");
                    } else {
                        verticalBpmDataText
                                .append("\t\t"
                                        + nfPosition.format(allRmsValues[(verticalIndexes[i])])
                                        + "\n");
                    }

                }
            }

            return verticalBpmDataText;

        }

        // The intensity data for both planes.
        else if ((16 == plane) && (2 == dataType)) {
            if (bothPlanesBpmDataText == null) {
                bothPlanesBpmDataText = new JTextArea();
            } else {
                // Remove any previous BPM names and data items that have been added.
                bothPlanesBpmDataText.removeAll();
            }

            bothPlanesBpmDataText
                    .setText(
                            "                Beam Position Detector Names and Beam Intensities                                  \n\n");
            // Two detectors per line. A newline goes before every even index except 0, so 5 names
            // lay out as 2, 2 and 1.
            for (int i = 0; i < (allBPMNames.length); i ++) {
                if (i != 0) {
                    if ((i % 2) == 0) {
                        bothPlanesBpmDataText.append("\n");
                    }
                }
                bothPlanesBpmDataText.append("  " + allBPMNames[i] + "\t" + nfPosition.format(allIntensityValues[beamPassNumber][i]) + "\t");
            }

            return bothPlanesBpmDataText;

        }

        return null;
    }

    // ********************************************************************
    // Update the plot's title to reflect the correct normalization device...
    // ********************************************************************
    private void updatePlotTitle(int mode, boolean recalledRecord) {
        displaySomeStatus("Time: " + timeStamper() + " updatePlotTitle()");
        publishMessage("Time: " + timeStamper() + " updatePlotTitle()");
        if (classBugs) {
            System.out.println("Time: " + timeStamper() + " updatePlotTitle()");
        }

        List plotTitle = null;
        StringBuffer modifiedTitle = null;
        String device = null;

        // The device names below apply only to beamline 0, so for every other beamline the title
        // is left untouched.
        if (BEAMLINE != 0) {
            return;
        }

        if (BEAMLINE == 0) {
            if (mode == 7) {
                device = new String("M:TOR105");
            }
            if (mode == 8) {
                device = new String("D:IBEAMH");
            }
        }

        TextTitle title = bothPlanesBPMIntensities.getTitle();
        // The old title is cleared before the new string is set.
        bothPlanesBPMIntensities.setTitle("");
        Font font = title.getFont();

        if (!recalledRecord) {
            modifiedTitle = new StringBuffer(pbarBeamlinesBPMNames.getBeamlineName(BEAMLINE) + " Beamline Beam Intensities Normalized To ");
            modifiedTitle.append(device);
        }

        if (recalledRecord) {
            modifiedTitle = new StringBuffer(pbarBeamlinesBPMNames.getBeamlineName(BEAMLINE) + " Pbar AP2 Beamline Beam Intensities "
                    + "Record "
                    + recalledRecord1Number + " Normalized To "
            );
            modifiedTitle.append(device);
        }

        TextTitle intensityTitle = new TextTitle(modifiedTitle.toString());
        intensityTitle.setFont(font);

        bothPlanesBPMIntensities.setTitle(modifiedTitle.toString());

    }

    // **********************************************************************************
    // Shift the BPM plot data down one beam pass in the data buffers...
    // **********************************************************************************
    private void shiftBPMData(int plotType) {
        displaySomeStatus("Time: " + timeStamper() + " shiftBPMData()");
        publishMessage("Time: " + timeStamper() + " shiftBPMData()");
        if (classBugs) {
            System.out.println("Time: " + timeStamper() + " shiftBPMData()");
        }

        // The BPM position data for the XY plots.
        if (plotType == 21) {

            if ((viewHoriz.isSelected() || viewBothPlanes.isSelected())) {
                int i = 0;

                // First let's "slide" the data down!
                for (int j=1; j <= beamPassNumber; j ++) {
                    for (int k=0; k < HORZ_BPM_DETECTORS; k ++) {
                        horizontalPositionValues[i][k] = horizontalPositionValues[j][k];
                    }
                    i ++;
                }

                // Now we need to construct a new data collection to hold our BPM live plane real data.
                horizontalBPMPositionXYDataCollection = new org.jfree.data.xy.XYSeriesCollection();
                // Sized for every requested pass plus one. Only the first beamPassNumber entries
                // are filled below.
                horizontalPositionsXYSeriesArray = new org.jfree.data.xy.XYSeries[(requestedBeamPasses) + 1];

                // Only the shifted rows 0..beamPassNumber-1 are plotted. The stale top row is left
                // out.
                for (i=0; i < beamPassNumber; i ++) {

                    // Each series gets an empty key name.
                    horizontalPositionsXYSeriesArray[i] = new org.jfree.data.xy.XYSeries("");

                    for (int j=0; j < HORZ_BPM_DETECTORS; j ++) {
                        // The x axis is either meters or phase advance, chosen by the radio
                        // buttons. The y value is the same position in both cases.
                        if (positionMeters.isSelected()) {
                            horizontalPositionsXYSeriesArray[i].add(horizontalBPMLocationsInMeters[j], horizontalPositionValues[i][j]);
                        }
                        if (positionPhase.isSelected()) {
                            horizontalPositionsXYSeriesArray[i]
                                    .add(horizontalBPMLocationsInPhaseAdvance[j], horizontalPositionValues[i][j]);
                        }
                    }
                    horizontalBPMPositionXYDataCollection.addSeries(horizontalPositionsXYSeriesArray[i]);
                }
                // Now attach the real data to the plot items...
                horizontalPositionsXYPlot.setDataset(horizontalBPMPositionXYDataCollection);
            }
            if ((viewVert.isSelected() || viewBothPlanes.isSelected())) {
                int i = 0;

                // First let's "slide" the data down!
                for (int j=1; j <= beamPassNumber; j ++) {
                    for (int k=0; k < VERT_BPM_DETECTORS; k ++) {
                        verticalPositionValues[i][k] = verticalPositionValues[j][k];
                    }
                    i ++;
                }
                // Now we need to construct a new data collection to hold our BPM live plane real data.
                verticalBPMPositionXYDataCollection = new org.jfree.data.xy.XYSeriesCollection();
                verticalPositionsXYSeriesArray = new org.jfree.data.xy.XYSeries[(requestedBeamPasses) + 1];

                for (i=0; i < beamPassNumber; i ++) {

                    // Each series gets an empty key name.
                    verticalPositionsXYSeriesArray[i] = new org.jfree.data.xy.XYSeries("");

                    for (int j=0; j < VERT_BPM_DETECTORS; j ++) {
                        if (positionMeters.isSelected()) {
                            verticalPositionsXYSeriesArray[i].add(verticalBPMLocationsInMeters[j], verticalPositionValues[i][j]);
                        }
                        if (positionPhase.isSelected()) {
                            verticalPositionsXYSeriesArray[i]
                                    .add(verticalBPMLocationsInPhaseAdvance[j], verticalPositionValues[i][j]);
                        }
                    }
                    verticalBPMPositionXYDataCollection.addSeries(verticalPositionsXYSeriesArray[i]);
                }
                // Now attach the real data to the plot items...
                verticalPositionsXYPlot.setDataset(verticalBPMPositionXYDataCollection);
            }

        }

        // The BPM position and intensity data for the category displays.
        if (plotType == 22) {

            if (position.isSelected()) {

                if ((viewHoriz.isSelected() || viewBothPlanes.isSelected())) {
                    int i = 0;

                    // First let's "slide" the data down!
                    for (int j=1; j <= beamPassNumber; j ++) {
                        for (int k=0; k < HORZ_BPM_DETECTORS; k ++) {
                            horizontalPositionValues[i][k] = horizontalPositionValues[j][k];
                            // The display copy is shifted from the same source row, so the two
                            // buffers stay equal for rows 0..beamPassNumber-1.
                            horizontalCategoryPositionValuesForDisplay[i][k] = horizontalPositionValues[j][k];
                        }
                        i ++;
                    }
                }

                if ((viewVert.isSelected() || viewBothPlanes.isSelected())) {
                    int i = 0;

                    // First let's "slide" the data down!
                    for (int j=1; j <= beamPassNumber; j ++) {
                        for (int k=0; k < VERT_BPM_DETECTORS; k ++) {
                            verticalPositionValues[i][k] = verticalPositionValues[j][k];
                            verticalCategoryPositionValuesForDisplay[i][k] = verticalPositionValues[j][k];
                        }
                        i ++;
                    }
                }

            }

            if (intensity.isSelected()) {
                int i = 0;

                // First let's "slide" the data down!
                for (int j=1; j <= beamPassNumber; j ++) {
                    // Intensities cover every detector in both planes, so this loop runs to
                    // ALL_BPM_DETECTORS rather than a per-plane count.
                    for (int k=0; k < ALL_BPM_DETECTORS; k ++) {
                        allIntensityValues[i][k] = allIntensityValues[j][k];
                        allCategoryIntensityValuesForDisplay[i][k] = allIntensityValues[j][k];
                    }
                    i ++;
                }
            }

        }

    }

}
