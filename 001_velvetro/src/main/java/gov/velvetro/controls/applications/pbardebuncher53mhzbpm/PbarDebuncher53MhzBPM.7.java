package gov.velvetro.controls.applications.pbardebuncher53mhzbpm;

import gov.velvetro.controls.applications.pbarDebuncherBPM.PbarDebuncherBPMData;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.JSimpleControlsFrame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.text.DecimalFormat;
import java.util.BitSet;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;

/**
 * Pbar Debuncher 53 MHz beam position display frame. Sets up the menu and toolbar actions,
 * which save, run, stop, scale, recall and display BPM data, and holds a few small static accessors.
 */
public final class PbarDebuncher53MhzBPM extends JControlsFrame implements ReadingCallback, ReadingArrayCallback,
        SettingCompleteCallback, SettingCallback {
    private DaqJob bpmDatajob = null;

    private static boolean running = false;                  // true while the BPM DAQ job is active

    /**
     * Stays false until the first plot has been drawn. It decides between plotBPMData and
     * updatePlot, and both save paths refuse to save while it is false.
     */
    private static boolean firstPlot = false;

    private static boolean displayDifferenceValues = false; // This variable tells the graphs to display the BPM difference data between two records

    private static boolean updateLiveDataMinusRecalledRecord = false;

    /**
     * Every path that puts recalled records on the graphs sets this to false, so only live orbit
     * data can be saved.
     */
    private static boolean canSaveData = false;

    private static boolean graphTextDisplayed = false;

    private static boolean recordRecalled = false;

    private static boolean autoScaling = true;               // automatically auto scales the graph display - default is auto scaling

    private static boolean manualScaling = false;            // manually scale the graph display

    /**
     * Set after a successful scale factor entry and by the live-data update actions. Once it is
     * set and a plot exists, the scale factor dialog refuses any further change this session.
     */
    private static boolean positionScaleFactorSet = false;

    private static boolean noQuadDisplay = true;             // This variable sets to display no movable quad stand data - this
    // is the default setting

    private static boolean quadDiffPositionDisplayOnly = false;   // This variable sets to display the difference movable quad stand
    // data only

    private static boolean quadAdjustedDiffPositionDisplayOnly = false;  // This variable sets to display the adjusted movable
    // quad stand data - only

    private static boolean quadDiffAndAdjustedPositionDisplay = false;  // This variable sets to display both the difference movable quad stand
    // data and the adjusted movable quad stand data

    private static boolean classBugs = false;

    /**
     * Zero means no record. When both numbers are non-zero, an A minus B difference is on display,
     * and the ACNET parameter window refuses to open.
     */
    private static int recalledRecordNumberOne = 0;

    private static int recalledRecordNumberTwo = 0;

    /**
     * Bits 1 to 4 mark which datasets are plotted: position difference, quad stand, adjusted, and
     * both quad datasets. The 4 is only an initial size; BitSet grows, so bit 4 is still usable.
     */
    private BitSet quadDataPlotting = new BitSet(4);

    private double positionScaling = 1.0;                   // manual position plot scale value, in mm
    /**
     * One row of 60 values per plane. The 120 BPM values are split evenly between horizontal and
     * vertical.
     */
    private double[][] horizontalPositionValues = new double[1][60];
    private double[][] verticalPositionValues = new double[1][60];
    private double[][] horizontalIntensityValues = new double[1][60];
    private double[][] verticalIntensityValues = new double[1][60];

    /**
     * Ten ACNET device readings, indexed 0 to 9 in the same order the ACNET parameter window lists
     * them.
     */
    private static double[] recalledAcnetDevicesData = new double[10];

    /**
     * One value per movable quad stand: record A minus record B, 50 entries.
     */
    private double[] differenceMovableQuadStandValues = new double[50];

    /**
     * Record A minus record B, kept in the stored BPM order of 120 values before the split into
     * planes.
     */
    double[] differenceBPMPositionValuesRecAMinusB = new double[120];

    double[] differenceBPMIntensitiesValuesVoltsRecAMinusB = new double[120];

    private PbarDebuncherBPMData currentBPMData = null;     // current record data

    private PbarDebuncherBPMData recalledRecordData = null; // recalled record data

    private static double positionScaleFactor = 1.0;

    private static double tor724ThresholdValue = 1.0;
    /**
     * The menu bar is reached through this static reference when the quad display menu is reset,
     * so it must be assigned before those resets run.
     */
    private static PbarDebuncher53MhzBPM pbarDebuncher53MhzBPM;

    /**
     * A value of -1 means no selection. Only a positive value is treated as a record number picked
     * from the titles list.
     */
    private static int recordSelectedFromMenu = -1;

    /****** Table to store a list of record titles in the PBARDEBUNCHERBPM database *****/
    private static JTable dataBaseRecordsTitlesTable;
    /**
     * Both plots may still be null. The scaling actions check for that, but the quad dataset
     * removals call them directly.
     */
    private PbarDebuncher53MhzBPMHorizontalPlot pbarDebuncher53MhzBPMHorizontalPlot = null;
    private PbarDebuncher53MhzBPMVerticalPlot pbarDebuncher53MhzBPMVerticalPlot = null;

    // Setup ALL menu items
    private void setupMenuActions() {
        // Refuses to save anything not marked as raw live data. It stops DAQ so the saved values
        // are exactly the ones on screen, then saves to the database or to a file.
        AbstractAction SaveAction = new AbstractAction() {
            private static final long serialVersionUID = 1L;
            @Override
            public void actionPerformed(ActionEvent e) {
                if (!canSaveData) {
                    postWarningMessage("Displayed data is NOT raw orbit data!  No save allowed...");
                    return;
                }
                displaySomeStatus("Time: " + timeStamper() + " Save");
                publishMessage("Time: " + timeStamper() + " Save");
                if (classBugs) {
                    System.out.println("Time: " + timeStamper() + " Save");
                }

                // Daq must be stopped to save the data currently being displayed
                if (running) {
                    stopBPMJob();
                    JOptionPane.showMessageDialog(null,
                                                  " Data Aquistion job has been stopped to save the data currently being displayed ",
                                                  " STOPPING DAQ! ", JOptionPane.INFORMATION_MESSAGE);
                }

                // Option order fixes the returned index: 0 is database, 1 is file folder, 2 is
                // cancel. Closing the dialog returns -1, which matches no branch, so nothing is
                // saved.
                Object[] options = {"Application Database", "PBAR y:\\Debuncher BPM Data Folder", "Cancel Save"};

                int decision =
                    JOptionPane.showOptionDialog(null, "Save BPM Data ", "Save Data Location Select?",
                                                 JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options,
                                                 options[0]);

                if (2 == decision) {
                    return;
                }
                if (1 == decision) {
                    if (!firstPlot) {
                        JOptionPane.showMessageDialog(null, "No current data in memory to store!", " ERROR ",
                                                      JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    writeBPMFileData();
                }
                if (0 == decision) {
                    if (!firstPlot) {
                        JOptionPane.showMessageDialog(null, "No current data in memory to store!", " ERROR ",
                                                      JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    // Lost BPM readings arrive as NaN and are stored as 0 in the database record.
                    // For example, the values 1.2, NaN, -0.4 are saved as 1.2, 0, -0.4.
                    double[] allBpmPositions = currentBPMData.getAllBpmPositions();
                    // Set 0 for any lost (NaN) BPM value of the 120 being saved
                    for (int i = 0;
                         i < 120;
                         i++) {
                        boolean status = Double.isNaN(allBpmPositions[i]);
                        if (status) {
                            allBpmPositions[i] = 0;
                        }
                    }

                    System.out.println("Bug check");
                    currentBPMData
                    .setAllBpmPositions(allBpmPositions); // Store the positions with NaN's replaced by 0's
                    allBpmPositions =
                        currentBPMData.getAllBpmPositions();
                    PbarDebuncher53MhzBPMDataBase.writeDataBaseRecord(currentBPMData); // Write to PBAR Debuncher BPM database
                }
            }
        };

        // Starts DAQ. If a difference display is up, it first removes the quad datasets, clears
        // the recall state and returns the quad display menu to its default.
        AbstractAction RunAction = new AbstractAction() {
            private static final long serialVersionUID = 1L;
            @Override
            public void actionPerformed(ActionEvent e) {
                displaySomeStatus("Time: " + timeStamper() + " Run toolbar button selected.  Begin DAQ");
                publishMessage("Time: " + timeStamper() + " Run toolbar button selected.  Begin DAQ");

                // Saving is allowed only when the display will show live data rather than a
                // recalled record.
                if (!recordRecalled) {
                    canSaveData = true;    // Enable Save
                } else {
                    canSaveData = false;   // Disable Save if current display is of recalled record(s)
                }
                // Clearing this lets the scale factor be entered again until the next plot uses
                // it.
                positionScaleFactorSet = false;       // Used to trigger if warning message need be displayed

                if (displayDifferenceValues) {
                    if (quadDataPlotting.get(1)) {
                        quadDataPlotting.clear(1);
                    }
                    if (quadDataPlotting.get(2)) {
                        pbarDebuncher53MhzBPMHorizontalPlot.removeQuadStandPositionDataset();
                        pbarDebuncher53MhzBPMVerticalPlot.removeQuadStandPositionDataset();
                        quadDataPlotting.clear(2);
                    }
                    if (quadDataPlotting.get(3)) {
                        pbarDebuncher53MhzBPMHorizontalPlot.removeAdjustedPositionDataset();
                        pbarDebuncher53MhzBPMVerticalPlot.removeAdjustedPositionDataset();
                        quadDataPlotting.clear(3);
                    }
                    if (quadDataPlotting.get(4)) {
                        pbarDebuncher53MhzBPMHorizontalPlot.removeBothQuadPositionDatasets();
                        pbarDebuncher53MhzBPMVerticalPlot.removeBothQuadPositionDatasets();
                        quadDataPlotting.clear(4);
                    }
                    displayDifferenceValues = false;    // force reset of display difference value flag if last displayed wasn't the start of DAQ itself
                    recordRecalled = false;
                    recalledRecordNumberOne = 0;
                    recalledRecordNumberTwo = 0;
                    noQuadDisplay = true;
                    quadDiffPositionDisplayOnly = false;
                    quadAdjustedDiffPositionDisplayOnly = false;
                    quadDiffAndAdjustedPositionDisplay = false;
                    // Menu index 2 is taken to be the quad display menu, with four radio items in
                    // the order none, difference, adjusted, both.
                    JMenuBar menuBar = pbarDebuncher53MhzBPM.getJMenuBar();
                    JMenu menu = menuBar.getMenu(2);
                    // The quad display menu is disabled while live data runs without a recalled
                    // record.
                    menu.setEnabled(false);
                    JRadioButtonMenuItem mi0 = (JRadioButtonMenuItem)menu.getItem(0);
                    JRadioButtonMenuItem mi1 = (JRadioButtonMenuItem)menu.getItem(1);
                    JRadioButtonMenuItem mi2 = (JRadioButtonMenuItem)menu.getItem(2);
                    JRadioButtonMenuItem mi3 = (JRadioButtonMenuItem)menu.getItem(3);
                    mi0.setSelected(true);      // reset Menu Item Quad Displays to none
                    mi1.setSelected(false);
                    mi2.setSelected(false);
                    mi3.setSelected(false);
                }
                if (!running) {
                    startBPMJob();
                } else {
                    return;              // prevent job from running if already on
                }
            }
        };

        // The running flag is cleared here even when no job object exists, so a later Run can
        // start DAQ again.
        AbstractAction StopAction = new AbstractAction() {
            private static final long serialVersionUID = 1L;
            @Override
            public void actionPerformed(ActionEvent e) {
                displaySomeStatus("Time: " + timeStamper() + " DAQ Job Stopped");
                publishMessage("Time: " + timeStamper() + " DAQ Job Stopped");
                if (classBugs) {
                    System.out.println("Time: " + timeStamper() + " DAQ Job Stopped");
                }
                if (bpmDatajob != null) {
                    stopBPMJob();
                }
                running = false;       //set boolean running flag here
            }
        };

        // Accepts a scale factor in the range above 0 up to 1000. Any rejected or cancelled entry
        // restores the previous value.
        AbstractAction PositionScaleFactorAction = new AbstractAction() {
            private static final long serialVersionUID = 1L;
            @Override
            public void actionPerformed(ActionEvent e) {
                displaySomeStatus("Time: " + timeStamper() + " Position Scale Factor menu item selected");
                publishMessage("Time: " + timeStamper() + " Position Scale Factor menu item selected");
                if (classBugs) {
                    System.out.println("Time: " + timeStamper() + " Position Scale Factor menu item selected");
                }
                // A factor already used by a plotted DAQ can't be changed in the same session,
                // because data already shown or saved was scaled with it.
                if (positionScaleFactorSet && firstPlot) {
                    postErrorMessage("Current Position Scale Factor has been used once for a DAQ in this session.\n Start a new session, set to a new value and restart DAQ!");
                    return;
                }
                // The old value is kept so every failure branch can put it back.
                Double currentPositionScaleFactorValue = new Double(positionScaleFactor);
                StringBuffer currentPositionScaleFactorValueString = new StringBuffer(currentPositionScaleFactorValue.toString());

                String input =
                    (String)JOptionPane.showInputDialog(null,
                                                        "Enter Position Scaling Factor Value:  Current value is " +
                                                positionScaleFactor,
                                                        " Position Scale Factor ", JOptionPane.QUESTION_MESSAGE, null,
                                                        null, currentPositionScaleFactorValueString);
                try {
                    // Cancelling the dialog yields null. Parsing null throws NullPointerException
                    // rather than NumberFormatException, so a cancel lands in the generic catch
                    // and reports no change.
                    positionScaleFactor = Double.parseDouble(input);
                    // The bounds check runs after the value is stored, so the restore below is
                    // what keeps an out-of-range entry from taking effect.
                    if (positionScaleFactor <= 0 || positionScaleFactor > 1000) {
                        postErrorMessage("Out-Of-Bounds Value Entered!");
                        displaySomeStatus("Time: " + timeStamper() + " Out-Of-Bounds Scaling Value Entered");
                        publishMessage("Time: " + timeStamper() + " Out-Of-Bounds Scaling Value Entered");
                        if (classBugs) {
                            System.out.println("Time: " + timeStamper() + " Out-Of-Bounds Scaling Value Entered");
                        }
                        positionScaleFactor = currentPositionScaleFactorValue;
                        return;
                    }
                } catch (NumberFormatException nfe) {
                    postErrorMessage("Incorrect Value Entered!");
                    displaySomeStatus("Time: " + timeStamper() + " Incorrect Scaling Value Entered");
                    publishMessage("Time: " + timeStamper() + " Incorrect Scaling Value Entered");
                    if (classBugs) {
                        System.out.println("Time: " + timeStamper() + " Incorrect Scaling Value Entered");
                    }
                    positionScaleFactor = currentPositionScaleFactorValue;
                    return;
                } catch (Exception ex) {
                    displaySomeStatus("Time: " + timeStamper() + " No Scaling Change Has Been Made!");
                    publishMessage("Time: " + timeStamper() + " No Scaling Change Has Been Made!");
                    if (classBugs) {
                        System.out.println("Time: " + timeStamper() + " No Scaling Change Has Been Made!");
                    }
                    positionScaleFactor = currentPositionScaleFactorValue;
                    return;
                }
                displaySomeStatus("Time: " + timeStamper() + " Position Scaling Factor = " + positionScaleFactor);
                publishMessage("Time: " + timeStamper() + " Position Scaling Factor = " + positionScaleFactor);
                if (classBugs) {
                    System.out.println("Time: " + timeStamper() + " Position Scaling Factor = " + positionScaleFactor);
                }
                positionScaleFactorSet = true;
            }
        };

        // Same pattern as the scale factor dialog, but the accepted range is above 0 up to 20 and
        // there is no once-per-session lock.
        AbstractAction Tor724ThresholdValueAction = new AbstractAction() {
            private static final long serialVersionUID = 1L;
            @Override
            public void actionPerformed(ActionEvent e) {
                displaySomeStatus("Time: " + timeStamper() + " Tor724 Threshold Value menu item selected");
                publishMessage("Time: " + timeStamper() + " Tor724 Threshold Value menu item selected");
                if (classBugs) {
                    System.out.println("Time: " + timeStamper() + " Tor724 Threshold Value menu item selected");
                }
                Double currentTor724ThresholdValue = new Double(tor724ThresholdValue);
                StringBuffer currentTor724ThresholdValueString = new StringBuffer(currentTor724ThresholdValue.toString());

                String input =
                    (String)JOptionPane.showInputDialog(null,
                                                        "Enter TOR724 Threshold Value:  Current value is " +
                                                tor724ThresholdValue, " TOR724 Threshold Value ",
                                                        JOptionPane.QUESTION_MESSAGE, null, null,
                                                        currentTor724ThresholdValueString);
                try {
                    tor724ThresholdValue = Double.parseDouble(input);
                    if (tor724ThresholdValue <= 0 || tor724ThresholdValue > 20) {
                        postErrorMessage("Out-Of-Bounds Value Entered!");
                        displaySomeStatus("Time: " + timeStamper() + " Out-Of-Bounds TOR724 Threshold Value Entered");
                        publishMessage("Time: " + timeStamper() + " Out-Of-Bounds TOR724 Threshold Value Entered");
                        if (classBugs) {
                            System.out.println("Time: " + timeStamper() + " Out-Of-Bounds TOR724 Threshold Value Entered");
                        }
                        tor724ThresholdValue = currentTor724ThresholdValue;
                        return;
                    }
                } catch (NumberFormatException nfe) {
                    postErrorMessage("Incorrect Value Entered!");
                    displaySomeStatus("Time: " + timeStamper() + " Incorrect TOR724 Threshold Value Entered");
                    publishMessage("Time: " + timeStamper() + " Incorrect TOR724 Threshold Value Entered");
                    if (classBugs) {
                        System.out.println("Time: " + timeStamper() + " Incorrect TOR724 Threshold Value Entered");
                    }
                    tor724ThresholdValue = currentTor724ThresholdValue;
                    return;
                } catch (Exception ex) {
                    displaySomeStatus("Time: " + timeStamper() + " No TOR724 Threshold Change Has Been Made!");
                    publishMessage("Time: " + timeStamper() + " No TOR724 Threshold Change Has Been Made!");
                    if (classBugs) {
                        System.out.println("Time: " + timeStamper() + " No TOR724 Threshold Change Has Been Made!");
                    }
                    tor724ThresholdValue = currentTor724ThresholdValue;
                    return;
                }
                displaySomeStatus("Time: " + timeStamper() + " TOR724 Threshold Value = " + tor724ThresholdValue);
                publishMessage("Time: " + timeStamper() + " TOR724 Threshold Value = " + tor724ThresholdValue);
                if (classBugs) {
                    System.out.println("Time: " + timeStamper() + " TOR724 Threshold Value = " + tor724ThresholdValue);
                }
            }
        };

        // Sets the auto and manual flags together so exactly one of them is true. Plots that don't
        // exist yet are skipped.
        AbstractAction AutoScalingAction = new AbstractAction() {
            private static final long serialVersionUID = 1L;
            @Override
            public void actionPerformed(ActionEvent e) {
                displaySomeStatus("Time: " + timeStamper() + " Auto Scaling menu item selected");
                publishMessage("Time: " + timeStamper() + " Auto Scaling menu item selected");
                if (classBugs) {
                    System.out.println("Time: " + timeStamper() + " Auto Scaling menu item selected");
                }
                autoScaling = true;
                manualScaling = false;

                if (pbarDebuncher53MhzBPMHorizontalPlot != null) {
                    pbarDebuncher53MhzBPMHorizontalPlot.setPlotScaleAuto();
                }
                if (pbarDebuncher53MhzBPMVerticalPlot != null) {
                    pbarDebuncher53MhzBPMVerticalPlot.setPlotScaleAuto();
                }
            }
        };

        // The plots are rescaled to positionScaling only when manualGraphScaling returns false. On
        // any other result the scaling mode and flags stay as they were.
        AbstractAction ManualScalingAction = new AbstractAction() {
            private static final long serialVersionUID = 1L;
            @Override
            public void actionPerformed(ActionEvent e) {
                displaySomeStatus("Time: " + timeStamper() + " Manual Scaling menu item selected");
                publishMessage("Time: " + timeStamper() + " Manual Scaling menu item selected");
                if (classBugs) {
                    System.out.println("Time: " + timeStamper() + " Manual Scaling menu item selected");
                }
                boolean status = manualGraphScaling();
                if (!status) {
                    if (pbarDebuncher53MhzBPMHorizontalPlot != null) {
                        pbarDebuncher53MhzBPMHorizontalPlot.setPlotScale(positionScaling);
                    }
                    if (pbarDebuncher53MhzBPMVerticalPlot != null) {
                        pbarDebuncher53MhzBPMVerticalPlot.setPlotScale(positionScaling);
                    }
                    autoScaling = false;
                    manualScaling = true;
                }
            }
        };

        // Returns to plain live data. DAQ is stopped, saving is re-enabled, all recall and
        // difference flags are cleared, and the position arrays are zeroed so no recalled values
        // remain on the graphs.
        AbstractAction UpdateLiveDataAction =
            new AbstractAction() {
                private static final long serialVersionUID = 1L;
                @Override
                public void actionPerformed(ActionEvent e) {
                    displaySomeStatus("Time: " + timeStamper() + " Update Live Data Action menu item selected");
                    publishMessage("Time: " + timeStamper() + " Update Live Data Action menu item selected");
                    if (classBugs) {
                        System.out.println("Time: " + timeStamper() + " Update Live Data Action menu item selected");
                    }
                    if (bpmDatajob != null) {
                        stopBPMJob();
                    }// stops DAQ and clears the recalled record flags
                    // Marking the scale factor as set locks it against change once a plot exists.
                    positionScaleFactorSet = canSaveData = true;
                    recordRecalled = displayDifferenceValues = updateLiveDataMinusRecalledRecord = false;
                    recalledRecordNumberOne = 0;
                    recalledRecordNumberTwo = 0;
                    setQuadDisplayMenu(1);
                    horizontalPositionValues = new double[1][60];
                    verticalPositionValues = new double[1][60];
                }
            };

        // Prepares live data to be shown minus one recalled record. DAQ is stopped and the recall
        // state is cleared before the record list is shown, so a cancelled pick leaves no record
        // marked as recalled.
        AbstractAction UpdateLiveDataMinusRecalledRecord = new AbstractAction() {
            private static final long serialVersionUID = 1L;
            @Override
            public void actionPerformed(ActionEvent e) {
                displaySomeStatus("Time: " + timeStamper() + " Update Live Data Minus Recalled Record menu item selected");
                publishMessage("Time: " + timeStamper() + " Update Live Data Minus Recalled Record menu item selected");
                if (classBugs) {
                    System.out.println("Time: " + timeStamper() + " Update Live Data Minus Recalled Record menu item selected");
                }
                if (bpmDatajob != null) {
                    stopBPMJob();
                }
                setQuadDisplayMenu(2);
                checkQuadDisplayMenu();
                recalledRecordNumberOne = 0;
                recalledRecordNumberTwo = 0;
                recordRecalled = false;
                dataBaseRecordsTitlesTable =
                    PbarDebuncher53MhzBPMDataBase.getDataBaseRecordTitles();  //Get the PBAR BPM database Titles table
                displayDatabaseRecordsTitles();
                // Only a positive selection loads the record and switches on the difference
                // display. Otherwise the method returns with the recall state already cleared.
                if (recordSelectedFromMenu > 0) {
                    recalledRecordData = PbarDebuncher53MhzBPMDataBase.retrieveDataBaseRecord(recordSelectedFromMenu);
                    updateLiveDataMinusRecalledRecord =
                            true;         // live data is to be shown minus the recalled record
                    canSaveData = false;
                    recordRecalled = true;
                    recalledRecordNumberOne = recordSelectedFromMenu;
                    recalledRecordNumberTwo = 0;
                    positionScaleFactorSet = true;
                    displayDifferenceValues = true;
                } else {
                    return;
                }
            }
        };

        AbstractAction MailBPMDataAction = new AbstractAction() {
            private static final long serialVersionUID = 1L;
            @Override
            public void actionPerformed(ActionEvent e) {
                displaySomeStatus("Time: " + timeStamper() + " Mail BPM Data");
                publishMessage("Time: " + timeStamper() + " Mail BPM Data");
                if (classBugs) {
                    System.out.println("Time: " + timeStamper() + " Mail BPM Data");
                }
                emailBPMData();
            }
        };

        // Shows one stored record in place of live data. DAQ is stopped first so incoming readings
        // do not overwrite the recalled values on the graphs.
        AbstractAction DisplayRecalledRecord = new AbstractAction() {
            private static final long serialVersionUID = 1L;
            @Override
            public void actionPerformed(ActionEvent e) {
                displaySomeStatus("Time: " + timeStamper() + " Display Recalled Record");
                publishMessage("Time: " + timeStamper() + " Display Recalled Record");
                if (classBugs) {
                    System.out.println("Time: " + timeStamper() + " Display Recalled Record");
                }
                if (bpmDatajob != null) {
                    stopBPMJob();
                }    // daq must be stopped to allow display
                // The recall state is cleared before the record list appears, so cancelling the
                // list leaves nothing marked as recalled.
                recalledRecordNumberOne = 0;
                recalledRecordNumberTwo = 0;
                recordRecalled = false;
                setQuadDisplayMenu(1);  // change quad display menu to initial default of no display
                horizontalPositionValues = new double[1][60];
                verticalPositionValues = new double[1][60];
                dataBaseRecordsTitlesTable =
                    PbarDebuncher53MhzBPMDataBase.getDataBaseRecordTitles();  //Get the PBAR BPM database Titles table
                displayDatabaseRecordsTitles();
                if (recordSelectedFromMenu > 0) {
                    recalledRecordData = PbarDebuncher53MhzBPMDataBase.retrieveDataBaseRecord(recordSelectedFromMenu);
                    // Load the BPM position values
                    double[] recalledBPMPositions = new double[120];
                    double[] recalledBPMIntensitiesVolts = new double[120];
                    // The getter's array replaces the one allocated above.
                    recalledBPMPositions = recalledRecordData.getBpmPositions();
                    recalledBPMIntensitiesVolts = recalledRecordData.getBpmIntensitiesVolts();
                    recalledAcnetDevicesData = recalledRecordData.getSavedAcnetDevices();
                    // ii counts horizontal slots, jj vertical slots, and kk walks the 120 stored
                    // values in BPM order.
                    int ii = 0;
                    int jj = 0;
                    int kk = 0;
                    do {
                        // In blocks 0-19, 40-59 and 80-99, even indices are horizontal and odd are
                        // vertical. In the other three blocks it is the reverse. For example, kk 0
                        // goes to horizontal slot 0 and kk 1 to vertical slot 0, while kk 20 goes
                        // to vertical and kk 21 to horizontal.
                        if ((kk >= 0 && kk <= 19) || (kk >= 40 && kk <= 59) || (kk >= 80 && kk <= 99)) {
                            if (kk == 0 || (kk % 2) == 0) { // kk index even == horizontal data strpit out for display
                                horizontalPositionValues[0][ii] = recalledBPMPositions[kk];
                                horizontalIntensityValues[0][ii] = recalledBPMIntensitiesVolts[kk];
                                if (classBugs) {
                                    System.out.println("Odd sector horizontal kk = " + kk);
                                }
                                ++ii;
                            } else {  // kk index odd == vertical data strpit out for display
                                verticalPositionValues[0][jj] = recalledBPMPositions[kk];
                                verticalIntensityValues[0][jj] = recalledBPMIntensitiesVolts[kk];
                                if (classBugs) {
                                    System.out.println("Odd sector vertical kk = " + kk);
                                }
                                ++jj;
                            }
                        }
                        if ((kk >= 20 && kk <= 39) || (kk >= 60 && kk <= 79) || (kk >= 100 && kk <= 119)) {
                            if ((kk % 2) != 0) { // kk index odd == horizontal data strpit out for display
                                horizontalPositionValues[0][ii] = recalledBPMPositions[kk];
                                horizontalIntensityValues[0][ii] = recalledBPMIntensitiesVolts[kk];
                                if (classBugs) {
                                    System.out.println("Even sector horizontal kk = " + kk);
                                }
                                // Each 20-index block yields 10 values per plane, so ii reaches 60
                                // exactly at kk 119, the last horizontal index. Breaking here ends
                                // the loop before kk becomes 120, which the do-while condition
                                // would otherwise admit.
                                if (++ii == 60) {
                                    break;
                                }
                            } else {  //kk index even == vertical data strpit out for display
                                verticalPositionValues[0][jj] = recalledBPMPositions[kk];
                                verticalIntensityValues[0][jj] = recalledBPMIntensitiesVolts[kk];
                                if (classBugs) {
                                    System.out.println("Even sector vertical kk = " + kk);
                                }
                                ++jj;
                            }
                        }
                    } while (++kk < 121);

                    // Saving is turned off below because a recalled record is not raw orbit data.
                    recordRecalled = true;    // flag to tell the grafer to use recalledBPMPositions data, NOT LIVE DATA!!!!!!!!!
                    canSaveData = false;
                    recalledRecordNumberOne = recordSelectedFromMenu;
                    recalledRecordNumberTwo = 0;
                    // The first display builds the plots and every later one only refreshes them.
                    if (!firstPlot) {
                        plotBPMData();
                    } else {
                        updatePlot();
                    }
                    // inform user we are displaying recalledRecord
                    displaySomeStatus("Time: " + timeStamper() + " Displaying recalled record: " +
                                      recalledRecordData.getRecordNumber());
                    publishMessage("Time: " + timeStamper() + " Displaying recalled record: " +
                                   recalledRecordData.getRecordNumber());
                    if (classBugs) {
                        System.out.println("Time: " + timeStamper() + "Displaying recalled record: " +
                                           recalledRecordData.getRecordNumber());
                    }

                } else {
                    recalledRecordNumberOne = 0;
                    recalledRecordNumberTwo = 0;
                    return;
                }
            }
        };

        // Shows the difference of two stored records, A minus B, chosen one after the other from
        // the titles list. Cancelling either pick, or picking the same record twice, aborts
        // without plotting.
        AbstractAction DisplayRecord_A_Minus_Record_B = new AbstractAction() {
            private static final long serialVersionUID = 1L;
            @Override
            public void actionPerformed(ActionEvent e) {
                displaySomeStatus("Time: " + timeStamper() + " Display Record A - Record B");
                publishMessage("Time: " + timeStamper() + " Display Record A - Record B");
                if (classBugs) {
                    System.out.println("Time: " + timeStamper() + " Display Record A - Record B");
                }
                if (bpmDatajob !=
                    null) {    // daq must be stopped to allow display
                    stopBPMJob();
                }
                // Any quad datasets from an earlier difference display are removed before the new
                // difference is plotted, and their bits are cleared to match.
                if (displayDifferenceValues) {
                    if (quadDataPlotting.get(1)) {
                        pbarDebuncher53MhzBPMHorizontalPlot.removePositionDataset();
                        pbarDebuncher53MhzBPMVerticalPlot.removePositionDataset();
                        quadDataPlotting.clear(1);
                    }
                    if (quadDataPlotting.get(2)) {
                        pbarDebuncher53MhzBPMHorizontalPlot.removeQuadStandPositionDataset();
                        pbarDebuncher53MhzBPMVerticalPlot.removeQuadStandPositionDataset();
                        quadDataPlotting.clear(2);
                    }
                    if (quadDataPlotting.get(3)) {
                        pbarDebuncher53MhzBPMHorizontalPlot.removeAdjustedPositionDataset();
                        pbarDebuncher53MhzBPMVerticalPlot.removeAdjustedPositionDataset();
                        quadDataPlotting.clear(3);
                    }
                    if (quadDataPlotting.get(4)) {
                        pbarDebuncher53MhzBPMHorizontalPlot.removeBothQuadPositionDatasets();
                        pbarDebuncher53MhzBPMVerticalPlot.removeBothQuadPositionDatasets();
                        quadDataPlotting.clear(4);
                    }
                    displayDifferenceValues = false;    // force reset of display difference value flag if last displayed wasn't the start of DAQ itself
                    recordRecalled = false;
                    recalledRecordNumberOne = 0;
                    recalledRecordNumberTwo = 0;
                    noQuadDisplay = true;
                    quadDiffPositionDisplayOnly = false;
                    quadAdjustedDiffPositionDisplayOnly = false;
                    quadDiffAndAdjustedPositionDisplay = false;
                    JMenuBar menuBar = pbarDebuncher53MhzBPM.getJMenuBar();
                    JMenu menu = menuBar.getMenu(2);
                    menu.setEnabled(false);
                    JRadioButtonMenuItem mi0 = (JRadioButtonMenuItem)menu.getItem(0);
                    JRadioButtonMenuItem mi1 = (JRadioButtonMenuItem)menu.getItem(1);
                    JRadioButtonMenuItem mi2 = (JRadioButtonMenuItem)menu.getItem(2);
                    JRadioButtonMenuItem mi3 = (JRadioButtonMenuItem)menu.getItem(3);
                    mi0.setSelected(true);      // reset Menu Item Quad Displays to none
                    mi1.setSelected(false);
                    mi2.setSelected(false);
                    mi3.setSelected(false);
                }
                setQuadDisplayMenu(2);
                checkQuadDisplayMenu();
                recalledRecordNumberOne = 0;
                recalledRecordNumberTwo = 0;
                recordRecalled = false;
                PbarDebuncherBPMData recalledRecord1 = new PbarDebuncherBPMData();
                PbarDebuncherBPMData recalledRecord2 = new PbarDebuncherBPMData();
                // Load the Recalled Record BPM position values and quadStand Positions of the two records
                double[] recalledBPMPositions1 = new double[120];
                double[] recalledBPMPositions2 = new double[120];
                double[] recalledBPMIntensitiesVolts1 = new double[120];
                double[] recalledBPMIntensitiesVolts2 = new double[120];
                double[] recalledMovableQuadStandValues1 = new double[50];
                double[] recalledMovableQuadStandValues2 = new double[50];
                // The titles table is fetched and shown once per pick. Pass 0 loads record A and
                // pass 1 loads record B.
                for (int recordsRecalled = 0; recordsRecalled != 2; recordsRecalled++) {
                    dataBaseRecordsTitlesTable =
                        PbarDebuncher53MhzBPMDataBase.getDataBaseRecordTitles();  //Get the PBAR BPM database Titles table
                    displayDatabaseRecordsTitles();
                    if (recordSelectedFromMenu > 0) {
                        if (recordsRecalled == 0) {
                            recalledRecord1 = PbarDebuncher53MhzBPMDataBase.retrieveDataBaseRecord(recordSelectedFromMenu);
                            recalledRecordNumberOne = recordSelectedFromMenu;
                            recalledBPMPositions1 = recalledRecord1.getBpmPositions();  // load record 1 bpm position values
                            recalledBPMIntensitiesVolts1 = recalledRecord1.getBpmIntensitiesVolts();
                            recalledMovableQuadStandValues1 = recalledRecord1.getbpmMovableQuads();
                        }
                        if (recordsRecalled == 1) {
                            recalledRecord2 = PbarDebuncher53MhzBPMDataBase.retrieveDataBaseRecord(recordSelectedFromMenu);
                            recalledRecordNumberTwo = recordSelectedFromMenu;
                            // Subtracting a record from itself would give all zeros, so this pair
                            // is refused.
                            if (recalledRecordNumberOne == recalledRecordNumberTwo) {
                                postErrorMessage("ERROR...Subtracting record " + recalledRecordNumberOne + " from " +
                                                 recalledRecordNumberTwo + " not allowed!");
                                return;
                            }
                            recalledBPMPositions2 = recalledRecord2.getBpmPositions();  // load record 2 bpm position values
                            recalledBPMIntensitiesVolts2 = recalledRecord2.getBpmIntensitiesVolts();
                            recalledMovableQuadStandValues2 = recalledRecord2.getbpmMovableQuads();
                        }
                    } else {
                        recalledRecordNumberOne = 0;
                        recalledRecordNumberTwo = 0;
                        return;
                    }
                }
                // The two records have their data loaded
                // now go get the two records bpm differences of positions values and intensity volts data values
                for (int i = 0; i < 120;
                   i++) {  // Shift difference between record A positions and record B positions Values to double array
                    if (classBugs) {
                        System.out.println("Recalled record 1 position value " + i + " = " + recalledBPMPositions1[i]);
                    }
                    if (classBugs) {
                        System.out.println("Recalled record 2 position value " + i + " = " + recalledBPMPositions2[i]);
                    }

                    // An element-wise difference in stored BPM order. For example, an A position
                    // of 1.50 and a B position of 0.25 give 1.25 at the same index.
                    differenceBPMPositionValuesRecAMinusB[i] = (recalledBPMPositions1[i] - recalledBPMPositions2[i]);

                    if (classBugs) {
                        System.out.println("Recalled record 1 - record 2 position value " + i + " = " +
                                           differenceBPMPositionValuesRecAMinusB[i]);
                    }
                    if (classBugs) {
                        System.out.println("Recalled record 1 intensity value Volts " + i + " = " +
                                           recalledBPMIntensitiesVolts1[i]);
                    }
                    if (classBugs) {
                        System.out.println("Recalled record 2 intensity value Volts " + i + " = " +
                                           recalledBPMIntensitiesVolts2[i]);
                    }

                    differenceBPMIntensitiesValuesVoltsRecAMinusB[i] =
                            (recalledBPMIntensitiesVolts1[i] - recalledBPMIntensitiesVolts2[i]);

                    if (classBugs) {
                        System.out.println("Recalled record 1 - record 2 intensity value Volts " + i + " = " +
                                           differenceBPMIntensitiesValuesVoltsRecAMinusB[i]);
                    }
                }

                for (int i = 0; i < 50;
                   i++) {  // Shift difference between record A Quad Stands and record B Quad Stands Values to double array
                    if (classBugs) {
                        System.out.println("Recalled record 1 movable quad value mm " + i + " = " +
                                           recalledMovableQuadStandValues1[i]);
                    }
                    if (classBugs) {
                        System.out.println("Recalled record 2 movable quad value mm " + i + " = " +
                                           recalledMovableQuadStandValues2[i]);
                    }

                    // Quad stand differences, A minus B for each of the 50 stands. For example,
                    // 3.0 mm minus 2.5 mm gives 0.5 mm.
                    differenceMovableQuadStandValues[i] =
                            (recalledMovableQuadStandValues1[i] - recalledMovableQuadStandValues2[i]);

                    if (classBugs) {
                        System.out.println("Recalled record 1 - record 2 movable quad value mm " + i + " = " +
                                           differenceMovableQuadStandValues[i]);
                    }
                }

                // Split the 120 difference values in bpm order into 60 horizontal and 60 vertical values for graphing:
                // even indices are horizontal in sectors 0 - 19, 40 - 59 and 80 - 99, odd indices in the other sectors
                int ii = 0;
                int jj = 0;
                int kk = 0;
                do {
                    if ((kk >= 0 && kk <= 19) || (kk >= 40 && kk <= 59) || (kk >= 80 && kk <= 99)) {
                        if (kk == 0 ||
                            (kk % 2) == 0) {// kk index even, means horizontal BPM data recalled from database for difference plotting
                            horizontalPositionValues[0][ii] = differenceBPMPositionValuesRecAMinusB[kk];
                            horizontalIntensityValues[0][ii] = differenceBPMIntensitiesValuesVoltsRecAMinusB[kk];
                            if (classBugs) {
                                System.out.println("Odd sector horizontal kk = " + kk);
                            }
                            ++ii;
                        } else { // kk index odd, means vertical BPM data recalled from database  for difference plotting
                            verticalPositionValues[0][jj] = differenceBPMPositionValuesRecAMinusB[kk];
                            verticalIntensityValues[0][jj] = differenceBPMIntensitiesValuesVoltsRecAMinusB[kk];
                            if (classBugs) {
                                System.out.println("Odd sector vertical kk = " + kk);
                            }
                            ++jj;
                        }
                    }
                    if ((kk >= 20 && kk <= 39) || (kk >= 60 && kk <= 79) || (kk >= 100 && kk <= 119)) {
                        if ((kk % 2) !=
                            0) { // kk index odd means horizontal BPM data recalled from database for difference plotting
                            horizontalPositionValues[0][ii] = differenceBPMPositionValuesRecAMinusB[kk];
                            horizontalIntensityValues[0][ii] = differenceBPMIntensitiesValuesVoltsRecAMinusB[kk];
                            if (classBugs) {
                                System.out.println("Even sector horizontal kk = " + kk);
                            }
                            if (++ii == 60) {
                                break;
                            }
                        } else {  // kk index even, means vertical BPM data recalled from database  for difference plotting
                            verticalPositionValues[0][jj] = differenceBPMPositionValuesRecAMinusB[kk];
                            verticalIntensityValues[0][jj] = differenceBPMIntensitiesValuesVoltsRecAMinusB[kk];
                            if (classBugs) {
                                System.out.println("Even sector vertical kk = " + kk);
                            }
                            ++jj;
                        }
                    }
                } while (++kk < 121);

                // The quad differences are handed over before plotting so the quad datasets can
                // use them.
                assignMovableQuadDiffValues(differenceMovableQuadStandValues);
                recordRecalled = true;    // flag to tell the grafer to use recalledRecord data, NOT LIVE DATA
                canSaveData = false;
                displayDifferenceValues = true;
                if (!firstPlot) {
                    plotBPMData();
                } else {
                    updatePlot();
                }
                // Bit 1 records that the position difference dataset is on the graphs, so the next
                // difference display removes it first.
                quadDataPlotting.set(1);
                // inform user two selected records are being displayed in graphs
                displaySomeStatus("Time: " + timeStamper() + " Displaying recalled records " +
                                  recalledRecord1.getRecordNumber() + " - " + recalledRecord2.getRecordNumber());
                publishMessage("Time: " + timeStamper() + " Displaying recalled records " +
                               recalledRecord1.getRecordNumber() + " - " + recalledRecord2.getRecordNumber());
            }
        };

        AbstractAction ProgramParametersAction = new AbstractAction() {
            private static final long serialVersionUID = 1L;
            @Override
            public void actionPerformed(ActionEvent e) {
                displaySomeStatus("Time: " + timeStamper() + " Program Parameters");
                publishMessage("Time: " + timeStamper() + " Program Parameters");
                if (classBugs) {
                    System.out.println("Time: " + timeStamper() + " Program Parameters");
                }
                // Prints 1.0 as "1.000000" and, with the second pattern, 1.0 as "001.00".
                DecimalFormat nf1 = new DecimalFormat("0.000000");
                DecimalFormat nf2 = new DecimalFormat("000.00");
                JSimpleControlsFrame programParametersTextFrame = new JSimpleControlsFrame();

                JTextArea text = new JTextArea();
                JScrollPane scrollPane = new JScrollPane(text);
                text.setEditable(false);
                text.setText(" Position Scale Factor = " + nf1.format(positionScaleFactor) + "\n");
                text.append(" Manual Position Plotting Scale Value = +/- " + nf2.format(positionScaling) + " mm \n");
                text.append(" running = " + running + "\n");
                text.append(" canSaveData = " + canSaveData + "\n");
                text.append(" autoScaling = " + autoScaling + "\n");
                text.append(" manualScaling = " + manualScaling + "\n");
                text.append(" recalledRecordNumberOne = " + recalledRecordNumberOne + "\n");
                text.append(" recalledRecordNumberTwo = " + recalledRecordNumberTwo + "\n");
                text.append(" graphTextDisplayed = " + graphTextDisplayed + "\n");
                text.append(" recordRecalled = " + recordRecalled + "\n");
                text.append(" displayDifferenceValues = " + displayDifferenceValues + "\n");
                text.append(" updateLiveDataMinusRecalledRecord = " + updateLiveDataMinusRecalledRecord + "\n");

                programParametersTextFrame.getContentPane().setLayout(new GridLayout(1, 1));
                programParametersTextFrame.setSize(500, 300);
                programParametersTextFrame.setTitle("PBAR 53Mhz Debuncher Beam Position Program Parameters");
                programParametersTextFrame.getContentPane().add(scrollPane);

                programParametersTextFrame.setVisible(true);
                // This repacks the main frame. The new parameter window keeps its fixed 500 by 300
                // size.
                PbarDebuncher53MhzBPM.this.pack();
            }
        };

        AbstractAction AcnetParametersAction = new AbstractAction() {
            private static final long serialVersionUID = 1L;
            @Override
            public void actionPerformed(ActionEvent e) {
                displaySomeStatus("Time: " + timeStamper() + " Acnet Parameters");
                publishMessage("Time: " + timeStamper() + " Acnet Parameters");
                if (classBugs) {
                    System.out.println("Time: " + timeStamper() + " Acnet Parameters");
                }
                // With two records recalled there is no single set of ACNET readings to show.
                if (recalledRecordNumberOne != 0 &&
                    recalledRecordNumberTwo != 0) {  // Can't display acnet data of both recalled records when subtracting them
                    postWarningMessage("Can't display acnet parameters for Recalled Record A - Recalled Record B!");
                    return;
                }
                DecimalFormat nf1 = new DecimalFormat("0.000000");
                // Pads to three integer digits, so 5.5 is shown as "005.500".
                DecimalFormat nf2 = new DecimalFormat("000.000");
                JSimpleControlsFrame programParametersTextFrame = new JSimpleControlsFrame();
                JTextArea text = new JTextArea();
                text.setEditable(false);
                text.setText(" Manual Position Plotting Scale Value = +/- " + nf2.format(positionScaling) + " mm \n");
                text.append(" Position Scale Factor = " + nf1.format(positionScaleFactor) + "\n\n");
                // Live values are shown only when a live record exists and no recalled record is
                // on display.
                if (currentBPMData != null && !recordRecalled) { // live data is displayed
                    text.append(" Current ACNET Parameters:\n\n");
                    // Indices 0 to 9 of the saved ACNET devices follow the fixed order of the
                    // lines below. The recalled record list uses the same order.
                    text.append(" D:R3LLAM DRF3 Amplitude = " + nf2.format(currentBPMData.getSavedAcnetDevices(0)) +
                                " Bits \n");
                    text.append(" D:R3HLFB DRF3 Fanback Voltage = " +
                                nf2.format(currentBPMData.getSavedAcnetDevices(1)) + " Volts \n");
                    text.append(" D:R3LLFR DRF3 Frequency = " + nf2.format(currentBPMData.getSavedAcnetDevices(2)) +
                                " Hz \n");
                    text.append(" D:IBEAM ( 1mA = 10^10 Pbars ) = " +
                                nf2.format(currentBPMData.getSavedAcnetDevices(3)) + " mA \n");
                    text.append(" D:IB Debuncher Dipole Bus = " + nf2.format(currentBPMData.getSavedAcnetDevices(4)) +
                                " Amps \n");
                    text.append(" D:BFIELD Debuncher Magnetic Field = " +
                                nf2.format(currentBPMData.getSavedAcnetDevices(5)) + " Gauss \n");
                    text.append(" D:724TOR IQ724 Toroid = " + nf2.format(currentBPMData.getSavedAcnetDevices(6)) +
                                " E9 \n");
                    text.append(" D:BEAM3 Triggered Debuncher Beam = " +
                                nf2.format(currentBPMData.getSavedAcnetDevices(7)) + " E12 \n");
                    text.append(" D:BEAM4 Triggered Debuncher Beam = " +
                                nf2.format(currentBPMData.getSavedAcnetDevices(8)) + " E12 \n");
                    text.append(" D:BEAM5 Triggered Debuncher Beam = " +
                                nf2.format(currentBPMData.getSavedAcnetDevices(9)) + " E12 \n");
                    // Get the Position Scale Factor
                    text.append(" Position Scale Factor = " + currentBPMData.getPositionScaleFactor());
                }
                // recalledAcnetDevicesData is filled only by the single-record display, so for
                // other recall paths it holds whatever was loaded last.
                if (recordRecalled) {
                    text.append(" Recalled Record Number: " + recalledRecordNumberOne + "\n");
                    text.append(" Recalled Record Title: " + recalledRecordData.getRecordTitle() + "\n");
                    text.append(" Recalled Record Date & Time: " + recalledRecordData.getRecordDateTime() + "\n\n");
                    text.append(" ACNET parameters for recalled record: " + recalledRecordNumberOne + "\n\n");

                    text.append(" D:R3LLAM DRF3 Amplitude = " + nf2.format(recalledAcnetDevicesData[0]) + " Bits \n");
                    text.append(" D:R3HLFB DRF3 Fanback Voltage = " + nf2.format(
                            recalledAcnetDevicesData[1]) +
                                " Volts \n");
                    text.append(" D:R3LLFR DRF3 Frequency = " + nf2.format(recalledAcnetDevicesData[2]) + " Hz \n");
                    text.append(" D:IBEAM (  1mA = 10^10 Pbars  ) = " + nf2.format(recalledAcnetDevicesData[3]) +
                                " mA \n");
                    text.append(" D:IB Debuncher Dipole Bus = " + nf2.format(recalledAcnetDevicesData[4]) + " Amps \n");
                    text.append(" D:BFIELD Debuncher Magnetic Field = " + nf2.format(
                            recalledAcnetDevicesData[5]) +
                                " Gauss \n");
                    text.append(" D:724TOR IQ724 Toroid = " + nf2.format(recalledAcnetDevicesData[6]) +
                                " E9 \n");
                    text.append(" D:BEAM3 Triggered Debuncher Beam = " +
                                nf2.format(recalledAcnetDevicesData[7]) + " E12 \n");
                    text.append(" D:BEAM4 Triggered Debuncher Beam = " +
                                nf2.format(recalledAcnetDevicesData[8]) + " E12 \n");
                    text.append(" D:BEAM5 Triggered Debuncher Beam = " +
                                nf2.format(recalledAcnetDevicesData[9]) + " E12 \n");
                    text.append(" Position Scale Factor = " + recalledRecordData.getPositionScaleFactor());
                }
                programParametersTextFrame.getContentPane().setLayout(new GridLayout(1, 1));
                programParametersTextFrame.setSize(500, 400);
                programParametersTextFrame.setTitle("PBAR Debuncher Beam Position Acnet Parameters");
                programParametersTextFrame.getContentPane().add(text);
                programParametersTextFrame.setVisible(true);
                PbarDebuncher53MhzBPM.this.pack();
            }
        };

        // The four quad display actions each set exactly one of the four display flags and then
        // redraw through reloadData.
        AbstractAction NoQuadPositionDisplayAction = new AbstractAction() {
            private static final long serialVersionUID = 1L;
            @Override
            public void actionPerformed(ActionEvent e) {
                displaySomeStatus("Time: " + timeStamper() + " No Quad Position Display");
                publishMessage("Time: " + timeStamper() + " No Quad Position Display");
                if (classBugs) {
                    System.out.println("Time: " + timeStamper() + " No Quad Position Display");
                }
                noQuadDisplay = true;
                quadDiffPositionDisplayOnly = false;
                quadAdjustedDiffPositionDisplayOnly = false;
                quadDiffAndAdjustedPositionDisplay = false;
                reloadData();
            }
        };

        AbstractAction QuadDiffPositionDisplayAction = new AbstractAction() {
            private static final long serialVersionUID = 1L;
            @Override
            public void actionPerformed(ActionEvent e) {
                displaySomeStatus("Time: " + timeStamper() + " Quad Diff Position Display");
                publishMessage("Time: " + timeStamper() + " Quad Diff Position Display");
                if (classBugs) {
                    System.out.println("Time: " + timeStamper() + " Quad Diff Position Display");
                }
                noQuadDisplay = false;
                quadDiffPositionDisplayOnly = true;
                quadAdjustedDiffPositionDisplayOnly = false;
                quadDiffAndAdjustedPositionDisplay = false;
                reloadData();
            }
        };

        AbstractAction QuadAdjustedDiffPositionDisplayAction = new AbstractAction() {
            private static final long serialVersionUID = 1L;
            @Override
            public void actionPerformed(ActionEvent e) {
                displaySomeStatus("Time: " + timeStamper() + " Quad Adjusted Diff Position Display");
                publishMessage("Time: " + timeStamper() + " Quad Adjusted Diff Position Display");
                if (classBugs) {
                    System.out.println("Time: " + timeStamper() + " Quad Adjusted Diff Position Display");
                }
                noQuadDisplay = false;
                quadDiffPositionDisplayOnly = false;
                quadAdjustedDiffPositionDisplayOnly = true;
                quadDiffAndAdjustedPositionDisplay = false;
                reloadData();
            }
        };

        AbstractAction BothDiffAndAdjustedQuadPositionDisplayAction = new AbstractAction() {
            private static final long serialVersionUID = 1L;
            @Override
            public void actionPerformed(ActionEvent e) {
                displaySomeStatus("Time: " + timeStamper() + " Both Diff And Adjusted Quad Position Display");
                publishMessage("Time: " + timeStamper() + " Both Diff And Adjusted Quad Position Display");
                if (classBugs) {
                    System.out.println("Time: " + timeStamper() + " Both Diff And Adjusted Quad Position Display");
                }
                noQuadDisplay = false;
                quadDiffPositionDisplayOnly = false;
                quadAdjustedDiffPositionDisplayOnly = false;
                quadDiffAndAdjustedPositionDisplay = true;
                reloadData();
            }
        };

        // Actions are registered by name, and the menus and toolbar look them up by these keys.
        // Registering a key twice with the same action has no further effect.
        ActionMap am = getActionMap();
        am.put("SaveAction", SaveAction);
        am.put("RunAction", RunAction);
        am.put("StopAction", StopAction);
        am.put("PositionScaleFactorAction", PositionScaleFactorAction);
        am.put("AutoScalingAction", AutoScalingAction);
        am.put("ManualScalingAction", ManualScalingAction);
        am.put("UpdateLiveDataAction", UpdateLiveDataAction);
        am.put("UpdateLiveDataMinusRecalledRecord", UpdateLiveDataMinusRecalledRecord);
        am.put("MailBPMDataAction", MailBPMDataAction);
        am.put("DisplayRecalledRecord", DisplayRecalledRecord);
        am.put("DisplayRecord_A_Minus_Record_B", DisplayRecord_A_Minus_Record_B);
        am.put("PositionScaleFactorAction", PositionScaleFactorAction);
        am.put("Tor724ThresholdValueAction", Tor724ThresholdValueAction);
        am.put("ProgramParametersAction", ProgramParametersAction);
        am.put("AcnetParametersAction", AcnetParametersAction);
        am.put("NoQuadPositionDisplayAction", NoQuadPositionDisplayAction);
        am.put("QuadDiffPositionDisplayAction", QuadDiffPositionDisplayAction);
        am.put("QuadAdjustedDiffPositionDisplayAction", QuadAdjustedDiffPositionDisplayAction);
        am.put("BothDiffAndAdjustedQuadPositionDisplayAction", BothDiffAndAdjustedQuadPositionDisplayAction);
    }

    /**
     * The factor is static, so every frame instance and the data classes share one value.
     */
    public static double getPositionScaleFactor() {
        return positionScaleFactor;
    }

    /**
     * Turns the console trace of every action on or off, for all instances.
     */
    public static void setClassBugs(boolean onOff) {
        classBugs = onOff;
    }

    public static boolean isClassBugs() {
        return classBugs;
    }

    /**
     * Gives the same text as Object's default: the class name, '@', and the hash code in hex.
     */
    @Override
    public String toString() {
        return getClass().getName() + '@' + Integer.toHexString(hashCode());
    }
}
