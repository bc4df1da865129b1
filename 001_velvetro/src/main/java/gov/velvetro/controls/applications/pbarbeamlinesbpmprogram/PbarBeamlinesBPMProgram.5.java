package gov.velvetro.controls.applications.pbarbeamlinesbpmprogram;

import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.JSimpleControlsFrame;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.SimpleDateFormat;
import java.util.Date;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Main frame for the beamline BPM program. It handles readings, button actions, date field changes
 * and data events.
 */
public final class PbarBeamlinesBPMProgram extends JControlsFrame
                  implements    ReadingCallback,
                                ActionListener,
                                PropertyChangeListener,
                                DataEventObserver {

    private JRadioButton intensityRecallDivRecall;
    private JRadioButton intensityRecallNormalized;

    // class debug print control
    private static boolean  classBugs = false;

    /**
     * -1 means no database record has been selected.
     */
    private int     recordSelectedFromMenu = -1;
    /**
     * Number of beam passes. Pass arrays get one extra row beyond this count.
     */
    private int     requestedBeamPasses = 4;

    private JTable  dataBaseRecordsTitlesTable;
    private JSimpleControlsFrame dataBaseRecordsFrame;

    // PbarBeamlinesBPMProgram class names
    private static PbarBeamlinesBPMProgram pbarBeamlinesBPMProgram = null;

    // Generic BPM support class constants and names
    private static PbarBeamlinesBPMNames pbarBeamlinesBPMNames = null;

    // Array of all BPMs RMS data
    private double    allRmsValues[] = null;

    private double    recalledRecord1Positions[] = null;
    private double    recalledRecord1Intensities[] = null;
    private double    recalledRecord1RmsValues[] = null;
    private double    recalledRecord1AcnetDevices[] = null;

    private double    recalledRecord2Positions[] = null;
    private double    recalledRecord2Intensities[] = null;
    private double    recalledRecord2RmsValues[] = null;
    private double    recalledRecord2AcnetDevices[] = null;

    // Position and intensity data arrays
    private double    horizontalPositionValues[][] = null;
    private double    verticalPositionValues[][] = null;
    private double    allPositionValues[][] = null;
    private double    allIntensityValues[][] = null;

    // RMS data arrays
    private double    allHorizontalRmsValues[] = null;
    private double    allVerticalRmsValues[] = null;
    // Other live acnet data arrays
    private double    acnetDevicesData[][] = null;

    // 2D data arrays for display
    private double    horizontalCategoryPositionValuesForDisplay[][] = null;
    private double    verticalCategoryPositionValuesForDisplay[][] = null;
    private double    allCategoryIntensityValuesForDisplay[][] = null;

    private PbarBeamlinesBPMData recalledRecord1Data = null;
    private PbarBeamlinesBPMData recalledRecord2Data = null;

    // Menu and button for logged data time and date
    private JDialog loggedDataDateInputFrame = null;
    private Date startTime = new Date();   // set with current time and date
    /**
     * The default window is one minute: 60000 ms after the start time.
     */
    private Date stopTime = new Date(startTime.getTime() + 60000);

    private SimpleDateFormat T1Format = null; // Date format for date field

    private JFormattedTextField T1Field = null; // Start date and time field
    private JFormattedTextField T2Field = null; // Stop date and time field

    // ******************************************************************
    // **              Class and BPM-type variables                    **
    // ******************************************************************
    public static int       BEAMLINE = 3;
    /**
     * These counts start at zero. Arrays allocated while they are zero have length zero, and the
     * detector loops do nothing.
     */
    public static int       ALL_BPM_DETECTORS = 0;
    public static int       HORZ_BPM_DETECTORS = 0;
    public static int       VERT_BPM_DETECTORS = 0;
    public static int       SAVED_ACNET_DEVICES = 0;

    private PbarBeamlinesBPMDataBase pbarBeamlinesBPMDataBase = null;

    // **********************************************************************
    // **                         Calculation Methods                      **
    // **********************************************************************
    private void calculateRecordDifferencesPosition()
    {
        // Progress is reported to the status area and the message log, and also to the console
        // when classBugs is set.
        this.displaySomeStatus("Time: " + timeStamper() + " calculateRecordDifferencesPosition()");
        this.publishMessage("Time: " + timeStamper() + " calculateRecordDifferencesPosition()");
        if (classBugs) System.out.println("Time: " + timeStamper() + " calculateRecordDifferencesPosition()");
        for ( int i=0; i<ALL_BPM_DETECTORS; i++)
        {
            if (classBugs) System.out.println("recalledRecord1Positions[ " + i + " ] = " + recalledRecord1Positions[i]);
            if (classBugs) System.out.println("recalledRecord2Positions[ " + i + " ] = " + recalledRecord2Positions[i]);
            // Row 0 holds the comparison result, record 1 minus record 2. For example, 1.5 and 0.5
            // give 1.0. Both records must be loaded and be at least ALL_BPM_DETECTORS long.
            allPositionValues[0][i] = recalledRecord1Positions[i] - recalledRecord2Positions[i];
            if (classBugs) System.out.println("recalledRecord1Positions[ " + i + " ] - recalledRecord2Positions[ " + i + " ] = " + allPositionValues[0][i]);
            allIntensityValues[0][i] = recalledRecord1Intensities[i] - recalledRecord2Intensities[i];
            // Combined RMS is sqrt(X*X + Y*Y)
            allRmsValues[i] = Math.sqrt( Math.pow( recalledRecord1RmsValues[i], 2 ) + Math.pow( recalledRecord2RmsValues[i], 2 ) );
        }
    }

    private void calculateRecordDivisionIntensity()
    {
        this.displaySomeStatus("Time: " + timeStamper() + " calculateRecordDivisionIntensity()");
        this.publishMessage("Time: " + timeStamper() + " calculateRecordDivisionIntensity()");
        if (classBugs) System.out.println("Time: " + timeStamper() + " calculateRecordDivisionIntensity()");
        if ( intensityRecallDivRecall.isSelected() )
        {
            for ( int i=0; i<ALL_BPM_DETECTORS; i++)
            {
                if (classBugs) System.out.println("recalledRecord1Intensities[ " + i + " ] = " + recalledRecord1Intensities[i]);
                if (classBugs) System.out.println("recalledRecord1Intensities[ " + i + " ] = " + recalledRecord2Intensities[i]);
                // When the second record's intensity is zero, the entry keeps whatever was already
                // in row 0, for example the difference left by
                // calculateRecordDifferencesPosition().
                if ( recalledRecord2Intensities[i] != 0 )
                {
                    allIntensityValues[0][i] = recalledRecord1Intensities[i] / recalledRecord2Intensities[i];
                }
                if (classBugs) System.out.println("recalledRecord1Intensities[ " + i + " ] - recalledRecord1Intensities[ " + i + " ] = " + allIntensityValues[0][i]);
            }
        }
        // This check runs after the division branch, so if both buttons were selected the
        // normalized result would overwrite the ratio.
        if ( intensityRecallNormalized.isSelected() )
        {
            double acnetDeviceForNormalization = 1.0;
            // Index 3 of the first record's saved devices picks the divisor: index 0 when it
            // equals 7, otherwise index 1. The saved device array must therefore hold at least
            // four entries.
            if ( recalledRecord1AcnetDevices[3] == 7 )  acnetDeviceForNormalization = recalledRecord1AcnetDevices[0];
            if ( recalledRecord1AcnetDevices[3] != 7 )  acnetDeviceForNormalization = recalledRecord1AcnetDevices[1];
            for ( int i=0; i<ALL_BPM_DETECTORS; i++)
            {
                if (classBugs) System.out.println("recalledRecord1Intensities[ " + i + " ] = " + recalledRecord1Intensities[i]);
                // A zero normalizing reading leaves every row 0 entry unchanged instead of
                // dividing by zero.
                if ( acnetDeviceForNormalization != 0 )
                {
                    allIntensityValues[0][i] = recalledRecord1Intensities[i] / acnetDeviceForNormalization;
                }
            }
        }
    }

    // **********************************************************************
    // **                         Initialize Methods                       **
    // **********************************************************************
    private void getStorageMemoryXYPlot()
    {
        this.displaySomeStatus("Time: " + timeStamper() + " getStorageMemoryXYPlot()");
        this.publishMessage("Time: " + timeStamper() + " getStorageMemoryXYPlot()");
        if (classBugs) System.out.println("Time: " + timeStamper() + " getStorageMemoryXYPlot()");
        // Array sizes are read from the static detector counts at call time, so those counts must
        // be set first. Each row is one beam pass plus one extra row: 4 passes give 5 rows.
        // Calling this again discards all previous data.
        horizontalPositionValues = new double[requestedBeamPasses+1][HORZ_BPM_DETECTORS];
        verticalPositionValues = new double[requestedBeamPasses+1][VERT_BPM_DETECTORS];
        allPositionValues = new double[requestedBeamPasses+1][ALL_BPM_DETECTORS];
        allIntensityValues = new double[requestedBeamPasses+1][ALL_BPM_DETECTORS];
        acnetDevicesData = new double[requestedBeamPasses+1][SAVED_ACNET_DEVICES];
        allRmsValues = new double[ALL_BPM_DETECTORS];
        allHorizontalRmsValues = new double[HORZ_BPM_DETECTORS];
        allVerticalRmsValues = new double[VERT_BPM_DETECTORS];
    }

    private void getStorageMemoryCategoryPlot()
    {
        this.displaySomeStatus("Time: " + timeStamper() + " getStorageMemoryCategoryPlot()");
        this.publishMessage("Time: " + timeStamper() + " getStorageMemoryCategoryPlot()");
        if (classBugs) System.out.println("Time: " + timeStamper() + " getStorageMemoryCategoryPlot()");
        horizontalPositionValues = new double[requestedBeamPasses+1][HORZ_BPM_DETECTORS];
        verticalPositionValues = new double[requestedBeamPasses+1][VERT_BPM_DETECTORS];
        allPositionValues = new double[requestedBeamPasses+1][ALL_BPM_DETECTORS];
        allIntensityValues = new double[requestedBeamPasses+1][ALL_BPM_DETECTORS];
        // Unlike the XY plot storage, each row here is ALL_BPM_DETECTORS wide rather than
        // SAVED_ACNET_DEVICES wide.
        acnetDevicesData = new double[requestedBeamPasses+1][ALL_BPM_DETECTORS];
        allRmsValues = new double[ALL_BPM_DETECTORS];
        allHorizontalRmsValues = new double[HORZ_BPM_DETECTORS];
        allVerticalRmsValues = new double[VERT_BPM_DETECTORS];
        horizontalCategoryPositionValuesForDisplay = new double[requestedBeamPasses+1][HORZ_BPM_DETECTORS];
        verticalCategoryPositionValuesForDisplay = new double[requestedBeamPasses+1][VERT_BPM_DETECTORS];
        allCategoryIntensityValuesForDisplay = new double[requestedBeamPasses+1][ALL_BPM_DETECTORS];
    }

    // **********************************************************************
    // **                   PBEM Logged Data Support Methods               **
    // **********************************************************************
   private void setLoggedDataRetrievalTimes()
    {
        this.displaySomeStatus("Time: " + timeStamper() + " setLoggedDataRetrievalDates()");
        this.publishMessage("Time: " + timeStamper() + " setLoggedDataRetrievalDates()");
        if (classBugs) System.out.println("Time: " + timeStamper() + " setLoggedDataRetrievalDates()");
        // Each time the dialog opens, the start time is reset to now, which drops any earlier
        // entry.
        startTime = new Date();
        String T1String = "  Start Date and Time ";
        // The dialog is modal, so setVisible(true) below does not return until the dialog is
        // closed or disposed.
        loggedDataDateInputFrame = new JDialog(this, "Logged Data Recall Start and Stop Times", true);
        loggedDataDateInputFrame.getContentPane().setLayout(new BorderLayout());
        JLabel T1Label = new JLabel(T1String);
        T1Format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        T1Field = new JFormattedTextField(T1Format);
        T1Field.setValue(startTime);
        T1Field.setColumns(20);
        T1Field.setEditable(true);
        T1Field.setForeground(Color.red);
        // The "value" property fires only when an edit parses as a date under T1Format and is
        // committed. propertyChange() then turns the text blue to mark it accepted, while red
        // means not yet accepted.
        T1Field.addPropertyChangeListener("value", this);
        T1Label.setLabelFor(T1Field);
        JPanel labelPane = new JPanel(new GridLayout(0,1));
        labelPane.add(T1Label);
        JPanel fieldPane = new JPanel(new GridLayout(0,1));
        fieldPane.add(T1Field);
        JButton okButton = new JButton(" Accept Value ");
        okButton.addActionListener(
            new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    try
                    {
                        // The stop time is always derived from the accepted start time plus 120000
                        // ms (two minutes). Any stop time set elsewhere is replaced here.
                        pbarBeamlinesBPMProgram.stopTime = new Date(pbarBeamlinesBPMProgram.startTime.getTime()+120000);
                        System.out.println("Start time = " + startTime + " Stop time = " + stopTime);
                        PbarBeamlineBPMLoggerData pbarBeamlineBPMLoggerData = new PbarBeamlineBPMLoggerData( startTime, stopTime );
                        pbarBeamlineBPMLoggerData.start();
                        pbarBeamlinesBPMProgram.loggedDataDateInputFrame.dispose();
                    }
                    catch (Exception ex)
                    {
                    }
                }
            }
        );
        JPanel buttonPane = new JPanel(new GridLayout(0, 2));
        buttonPane.add(okButton);
        loggedDataDateInputFrame.getContentPane().add(labelPane, BorderLayout.WEST);
        loggedDataDateInputFrame.getContentPane().add(fieldPane, BorderLayout.EAST);
        loggedDataDateInputFrame.getContentPane().add(buttonPane, BorderLayout.SOUTH);
        loggedDataDateInputFrame.setSize(400,85);
        loggedDataDateInputFrame.setResizable(false);
        loggedDataDateInputFrame.setTitle("PBAR " + pbarBeamlinesBPMNames.getBeamlineName(BEAMLINE) + " Beamline Logged Data Start Date And Time");
        loggedDataDateInputFrame.setLocationRelativeTo(null);
        loggedDataDateInputFrame.setVisible(true);
        loggedDataDateInputFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    }

    ///////////////////////////////////////////////////////////////////////////////////
    /// Listen for Date change
    //////////////////////////////////////////////////////////////////////////////////
    @Override
     public void propertyChange(PropertyChangeEvent e)
    {
        Object source = e.getSource();
        if (source == T1Field)
        {
            try
            {
                // The entered date is copied into a new Date, so startTime does not share the
                // field's value object. A null or non-Date value ends up in the catch block, which
                // reports the previous startTime.
                startTime = new Date( ((Date)T1Field.getValue()).getTime() );
                // Writing the copy back makes the field show the value in T1Format.
                T1Field.setValue(startTime);
                T1Field.setForeground(Color.blue);
            }
            catch(Exception start)
            {
                postErrorMessage("Error with Start time entered for logged " +
                pbarBeamlinesBPMNames.getBeamlineName(BEAMLINE) + " Beamline BPM data!\n" +
                                "  Value entered is: " + startTime);
            }
        }
        else if (source == T2Field)
        {
            try
            {
                // Same rule as the start time: copy the date, show it again, and mark it blue once
                // accepted.
                stopTime = new Date( ((Date)T2Field.getValue()).getTime() );
                T2Field.setValue(stopTime);
                T2Field.setForeground(Color.blue);
            }
            catch(Exception start)
            {
                postErrorMessage("Error with Stop time entered for logged " +
                pbarBeamlinesBPMNames.getBeamlineName(BEAMLINE) + " Beamline BPM data!\n" +
                                "  Value entered is: " + stopTime);
            }
        }
    }

/***                    Display A Single Beamline BPM Records                     ***/
    private void displayDatabaseRecordsTitles()
    {
        this.displaySomeStatus("Time: " + timeStamper() + " displayDatabaseRecordsTitles()");
        this.publishMessage("Time: " + timeStamper() + " displayDatabaseRecordsTitles()");
        if (classBugs) System.out.println("Time: " + timeStamper() + " displayDatabaseRecordsTitles()");
        // Keep the frame the same if the user has moved it.
        Point windowLocation = null;
        // The old frame is disposed and rebuilt, so the table shows the current database titles.
        // Only the window position carries over.
        if  ( dataBaseRecordsFrame != null )
        {
            if (classBugs) System.out.println("Time: " + timeStamper() + " dataBaseRecordsFrame != null");
            windowLocation = dataBaseRecordsFrame.getLocation();
            dataBaseRecordsFrame.dispose();
            dataBaseRecordsFrame = null;
        }
        // Build a new frame with the database record titles
        if  ( dataBaseRecordsFrame == null )
        {
            if (classBugs) System.out.println("Time: " + timeStamper() + " dataBaseRecordsFrame == null");
            // The new table starts with no selection, so the menu selection is reset to -1.
            recordSelectedFromMenu = -1;
            dataBaseRecordsTitlesTable = pbarBeamlinesBPMDataBase.getDataBaseRecordsTitles();
            JScrollPane scrollPane = new JScrollPane( dataBaseRecordsTitlesTable );
            dataBaseRecordsFrame = new JSimpleControlsFrame();
            dataBaseRecordsFrame.getContentPane().add(scrollPane);
            dataBaseRecordsFrame.setSize(500, 500);
            dataBaseRecordsFrame.setResizable(false);
            dataBaseRecordsFrame.setTitle(pbarBeamlinesBPMNames.getBeamlineName(BEAMLINE) + " Line BPM Database Records");
            dataBaseRecordsFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            dataBaseRecordsFrame.setVisible(true);
            // The window is opened first and then moved back to where the user left it. On the
            // first opening it keeps its default placement.
            if (windowLocation != null)
            {
                dataBaseRecordsFrame.setLocation(windowLocation);
            }
        }
    }
    private void getDatabaseRecords( int record1, int record2 )
    {
        this.displaySomeStatus("Time: " + timeStamper() + " getDatabaseRecords()");
        this.publishMessage("Time: " + timeStamper() + " getDatabaseRecords()");
        if (classBugs) System.out.println("Time: " + timeStamper() + " getDatabaseRecords()");
        // Record 1 is always fetched. Its arrays replace the previous ones.
        recalledRecord1Data = pbarBeamlinesBPMDataBase.retrieveDataBaseRecord( record1 );
        recalledRecord1Positions = recalledRecord1Data.getAllBpmPositions();
        recalledRecord1Intensities = recalledRecord1Data.getAllBpmIntensities();
        recalledRecord1RmsValues = recalledRecord1Data.getAllBpmRmsValues();
        recalledRecord1AcnetDevices = recalledRecord1Data.getSavedAcnetDevices();

        // Zero means no second record. The record 2 arrays then keep the values from the previous
        // call, or stay null if none was loaded.
        if ( record2 != 0 )
        {
            recalledRecord2Data = pbarBeamlinesBPMDataBase.retrieveDataBaseRecord( record2 );
            recalledRecord2Positions = recalledRecord2Data.getAllBpmPositions();
            recalledRecord2Intensities = recalledRecord2Data.getAllBpmIntensities();
            recalledRecord2RmsValues = recalledRecord2Data.getAllBpmRmsValues();
            recalledRecord2AcnetDevices = recalledRecord2Data.getSavedAcnetDevices();
        }
    }

}
