package gov.velvetro.controls.applications.pbarbeamlinesbpmprogram;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.JSimpleControlsFrame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public final class PbarBeamlinesBPMProgram extends JControlsFrame implements ReadingCallback, ActionListener,
		PropertyChangeListener, DataEventObserver {
  private JRadioButton position;
  private JRadioButton positionRecall;
  private JRadioButton positionLive;
  private JRadioButton positionLiveMinusRecall;
  private JRadioButton positionRecalledLoggedData;
  private JRadioButton positionRecallMinusRecall;
  private JRadioButton positionMeters;
  private JRadioButton positionPhase;
  private JRadioButton positionCategory;
  private JRadioButton viewBothPlanes;
  private JRadioButton viewHoriz;
  private JRadioButton viewVert;
  private JRadioButton intensity;
  private JRadioButton intensityRecallRaw;
  private JRadioButton intensityLiveRaw;
  private JRadioButton intensityLiveNormalized;
  private JRadioButton intensityRecalledLoggedData;
  private JRadioButton intensityLiveDivRecall;
  private JRadioButton intensityRecallDivRecall;
  private JRadioButton intensityRecallNormalized;
  private JButton recordsList;
  private JButton closePlotWindows;
  private JButton recallLoggedData;
  private JTextField positionLiveMinusRecallTextField;
  private JTextField positionRecallMinusRecallTextField1;
  private JTextField positionRecallMinusRecallTextField2;
  private JTextField intensityLiveDivRecallTextField;
  private JTextField intensityRecallDivRecallTextField1;
  private JTextField intensityRecallDivRecallTextField2;
  private JTextField positionRecallTextField;
  private JTextField intensityRecallRawTextField;
  private JTextField intensityRecallNormalizedTextField;
  private JComboBox detectorNameComboBox;
  private JComboBox beamlineNameComboBox;

  // Set class debug message print "true" or "false".
  private static boolean classBugs = false;

  /**
   * Set true only by live and logged-data fetches while circularDAQ is false. Every recall,
   * difference and ratio path sets it false.
   */
  private boolean canSaveData = false;

  private boolean circularDAQ = false;

  private JSimpleControlsFrame detectorSelectFrame = null;

  private JSimpleControlsFrame beamlineSelectFrame = null;
  
  /**
   * Starts at 4. The recall paths set it to 0 before storage is allocated.
   */
  private int requestedBeamPasses = 4;

  /**
   * Static, so shared by all instances. It must be set before any combo box event, because the
   * handlers dereference it.
   */
  private static PbarBeamlinesBPMNames pbarBeamlinesBPMNames = null;

  /**
   * Holds the last record number read. The live-minus-recall and live-divided-by-recall paths
   * store it without checking for -1.
   */
  private int recalledRecord1Number = 0;

  /**
   * Only set by the two-record recall-minus-recall and recall-divided-by-recall paths.
   */
  private int recalledRecord2Number = 0;

  private int intensityThresholdDetectorIndex = 0;

  /**
   * Public, static and mutable. It holds the beamline combo box index used to look up beamline
   * names, and starts at 3 until a beamline is chosen.
   */
  public static int BEAMLINE = 3;

  /**
   * Dispatches on the event source. Every action is first shown in the status line and published.
   * The checks are separate ifs, but each source matches only one of them.
   */
  @Override
  public void actionPerformed(ActionEvent event) {

    displaySomeStatus("Time: " + timeStamper() + " actionPerformed()");
    publishMessage("Time: " + timeStamper() + " actionPerformed()");
    if (classBugs) {
      System.out.println("Time: " + timeStamper() + " actionPerformed()");
    }
    //Beamline BPM plot format radio buttons:
    if (event.getSource() == intensity) {
      if (classBugs) {
        System.out.println("Time: " + timeStamper() + " Intensity radio button selected");
      }
      // doClick fires each button's action listeners as a user click would, so the category axis
      // and both planes become selected. The alternatives are then disabled so they cannot be
      // chosen while Intensity is on.
      positionCategory.doClick();
      positionMeters.setEnabled(false);
      positionPhase.setEnabled(false);
      viewBothPlanes.doClick();
      viewHoriz.setEnabled(false);
      viewVert.setEnabled(false);
    }
    // Re-enables the controls that Intensity disabled. It leaves alone the axis and plane
    // selections that Intensity forced.
    if (event.getSource() == position) {
      if (classBugs) {
        System.out.println("Time: " + timeStamper() + " Position radio button selected");
      }
      positionMeters.setEnabled(true);
      positionPhase.setEnabled(true);
      viewHoriz.setEnabled(true);
      viewVert.setEnabled(true);
    }
    //DAQ Buttons:
    if (event.getSource() == recallLoggedData) {
      displaySomeStatus("Time: " + timeStamper() + " Recall Logged Data button selected");
      publishMessage("Time: " + timeStamper() + " Recall Logged Data button selected");
      if (classBugs) {
        System.out.println("Time: " + timeStamper() + " Recall Logged Data button selected");
      }
      // setSelected changes the selection without firing action events, so no plot is redrawn
      // here. It only presets what the next plot request reads: the logged-data buttons are
      // selected and every live and recall choice is cleared.
      positionLive.setSelected(false);
      positionRecall.setSelected(false);
      positionLiveMinusRecall.setSelected(false);
      positionRecallMinusRecall.setSelected(false);
      positionRecalledLoggedData.setSelected(true);
      intensityLiveRaw.setSelected(false);
      intensityLiveNormalized.setSelected(false);
      intensityLiveDivRecall.setSelected(false);
      intensityRecallDivRecall.setSelected(false);
      intensityRecallRaw.setSelected(false);
      intensityRecallNormalized.setSelected(false);
      intensityRecalledLoggedData.setSelected(true);

      setLoggedDataRetrievalTimes();
    }
    // display list of database record titles:
    if (event.getSource() == recordsList) {
      if (classBugs) {
        System.out.println("Time: " + timeStamper() + " Records List button selected");
      }
      displayDatabaseRecordsTitles();
    }
    //Close all BPM plotter windows:
    if (event.getSource() == closePlotWindows) {
      if (classBugs) {
        System.out.println("Time: " + timeStamper() + " Close All Plot Windows button selected");
      }
      closeAllBPMPlotWindows();
    }
    //JComboBox containing detector names:
    if (event.getSource() == detectorNameComboBox) {
      displaySomeStatus("Time: " + timeStamper() + " Detector Name Combo Box selected");
      publishMessage("Time: " + timeStamper() + " Detector Name Combo Box selected");
      if (classBugs) {
        System.out.println("Time: " + timeStamper() + " Detector Name Combo Box selected");
      }

      // The combo box index is also used as the index into pbarBeamlinesBPMNames, so the combo
      // entries must follow the same order as that name list.
      intensityThresholdDetectorIndex = detectorNameComboBox.getSelectedIndex();

      displaySomeStatus("Time: " + timeStamper() + " Detector selected for intensity threshold = "
          + pbarBeamlinesBPMNames.getBeamlineBPM(intensityThresholdDetectorIndex));
      publishMessage("Time: " + timeStamper() + " Detector selected for intensity threshold = "
          + pbarBeamlinesBPMNames.getBeamlineBPM(intensityThresholdDetectorIndex));
      if (classBugs) {
        System.out.println("Time: " + timeStamper() + " Detector selected for intensity threshold = "
            + pbarBeamlinesBPMNames.getBeamlineBPM(intensityThresholdDetectorIndex));
      }
      // detectorSelectFrame starts as null, so the selection frame must exist before this combo
      // box can fire. Otherwise dispose() throws NullPointerException.
      detectorSelectFrame.dispose();
    }
    //JComboBox containing beamline names:
    if (event.getSource() == beamlineNameComboBox) {
      displaySomeStatus("Time: " + timeStamper() + " Beamline Name Combo Box selected");
      publishMessage("Time: " + timeStamper() + " Beamline Name Combo Box selected");
      if (classBugs) {
        System.out.println("Time: " + timeStamper() + " Beamline Name Combo Box selected");
      }

      // getSelectedIndex gives -1 when nothing is selected, and that value is stored as is.
      // BEAMLINE is static, so the new index applies to every instance. It is assigned before
      // beamlineSetup() and the name lookup below so both see the new beamline.
      BEAMLINE = beamlineNameComboBox.getSelectedIndex();

      // beamlineSelectFrame starts as null, so the frame must exist before this combo box fires.
      // It is disposed before beamlineSetup() runs.
      beamlineSelectFrame.dispose();

      beamlineSetup();

      displaySomeStatus("Time: " + timeStamper() + " Beamline selected = " + pbarBeamlinesBPMNames.getBeamlineName(BEAMLINE));
      publishMessage("Time: " + timeStamper() + " Beamline selected = " + pbarBeamlinesBPMNames.getBeamlineName(BEAMLINE));
      if (classBugs) {
        System.out.println("Time: " + timeStamper() + " Beamline selected = " + pbarBeamlinesBPMNames.getBeamlineName(BEAMLINE));
      }
    }
  }

  //Setup position XY plots:
  private int setupXYPlotType() {

    // Reads the radio buttons and draws a position XY plot. Plane codes 16/17/18 and axis codes
    // 7/8/9 are passed straight through. A later matching check overrides an earlier one, and a
    // code stays 0 when no button matches. The data-type branches are tested in the order logged,
    // live, live minus recall, recall minus recall, recall, and only the first selected one runs.
    // Returns 0, or -1 when DAQ info or a record number is rejected.
    displaySomeStatus("Time: " + timeStamper() + " setupXYPlotType()");
    publishMessage("Time: " + timeStamper() + " setupXYPlotType()");
    if (classBugs) {
      System.out.println("Time: " + timeStamper() + " setupXYPlotType()");
    }

    int plane = 0;          //x,y plane selection
    int positionData = 0;   //data retrieval type selection
    int displayXAxisParameter = 0;  //x axis display data selection
    int status = 0;

    //Determine type of horizontal axis plot: beam position or Beamline BPM category:
    if (viewBothPlanes.isSelected()) //"Horizontal and Vertical" radio button
    {
      plane = 16;
    }
    if (viewHoriz.isSelected()) //"Horizontal" radio button
    {
      plane = 17;
    }
    if (viewVert.isSelected()) //"Vertical" radio button
    {
      plane = 18;
    }
    if (positionMeters.isSelected()) //"Meters" radio button
    {
      displayXAxisParameter = 7;
    }
    if (positionPhase.isSelected()) //"Phase" radio button
    {
      displayXAxisParameter = 8;
    }
    if (positionCategory.isSelected()) //"Beamline BPM" radio button
    {
      displayXAxisParameter = 9;
    }

    //Check DAQ buttons, recall data if selected and update plot:
    if (positionRecalledLoggedData.isSelected()) //Recalled logged Data Position button
    {
      positionData = 19;

      //Retrieve DAQ event information:
      status = getLiveDAQInfo();

      // After a live or logged fetch, saving is enabled only outside circular DAQ mode. When
      // circularDAQ is true, canSaveData keeps whatever value it had.
      if (!circularDAQ) {
        canSaveData = true;
      }

      // Storage is allocated even when status is nonzero. Only the plot call is skipped, and the
      // status still goes back to the caller.
      getStorageMemoryXYPlot(); //allocate memory for storage arrays

      //If no error encountered, call method to create plot:
      if (status == 0) {
        beamlinesBPMXYPlot(plane, positionData, displayXAxisParameter);
      }

      return status;
    }

    if (positionLive.isSelected()) //Live Position button
    {
      positionData = 3;

      //Retrieve DAQ event information:
      status = getLiveDAQInfo();

      if (!circularDAQ) {
        canSaveData = true;
      }

      getStorageMemoryXYPlot(); //allocate memory for storage arrays

      //If no error encountered, call method to create plot:
      if (status == 0) {
        beamlinesBPMXYPlot(plane, positionData, displayXAxisParameter);
      }

      return status;
    }

    if (positionLiveMinusRecall.isSelected()) //Live minus Recall Position button
    {
      // Any result built from recalled data clears canSaveData.
      canSaveData = false;
      positionData = 4;

      recalledRecord1Number = getDatabaseRecordNumber(positionLiveMinusRecallTextField);

      getDatabaseRecords(recalledRecord1Number, 0); //get requested record

      //Retrieve DAQ event information:
      status = getLiveDAQInfo();

      getStorageMemoryXYPlot(); //allocate memory for storage arrays

      //If no error encountered, call method to create plot:
      if (status == 0) {
        beamlinesBPMXYPlot(plane, positionData, displayXAxisParameter);
      }

      return status;
    }

    if (positionRecallMinusRecall.isSelected()) //Recall minus Recall Position button
    {
      canSaveData = false;
      positionData = 5;

      recalledRecord1Number = getDatabaseRecordNumber(positionRecallMinusRecallTextField1);
      if (recalledRecord1Number == -1) {
        status = -1;
        return status;
      }
      recalledRecord2Number = getDatabaseRecordNumber(positionRecallMinusRecallTextField2);
      if (recalledRecord2Number == -1) {
        status = -1;
        return status;
      }

      getDatabaseRecords(recalledRecord1Number, recalledRecord2Number); //get requested records

      //Recalled records have no requested beam passes:
      requestedBeamPasses = 0;

      getStorageMemoryXYPlot(); //allocate memory for storage arrays

      //Calculate position differences of Rdb records:
      calculateRecordDifferencesPosition();

      //If no error encountered, call method to create plot:
      if (status == 0) {
        // Status is still 0 at this point, so this branch always draws the plot. The differences
        // are calculated first so the plot sees them.
        beamlinesBPMXYPlot(plane, positionData, displayXAxisParameter);
      }

      //Update beamline BPM XY plot:
      updateBeamlineBPMXYPlot();

      //Display RMS values of position for beamline BPMs:
      displayRmsBPMPosition();

      // Only the recall branches end with these two calls, after the plot update and RMS display.
      // The live branches return without them.
      setRadioButtons(2);

      setIntensityThresholdParamsMenuItem(2);

      return status;
    }

    // This branch has no return of its own and falls through to the final return with status 0.
    if (positionRecall.isSelected()) //Recall Position button
    {
      canSaveData = false;
      positionData = 6;

      recalledRecord1Number = getDatabaseRecordNumber(positionRecallTextField);
      if (recalledRecord1Number == -1) {
        status = -1;
        return status;
      }

      getDatabaseRecords(recalledRecord1Number, 0); //get requested record

      //Recalled records have no requested beam passes:
      requestedBeamPasses = 0;

      getStorageMemoryXYPlot(); //allocate memory for storage arrays

      //If no error encountered, call method to create plot:
      if (status == 0) {
        beamlinesBPMXYPlot(plane, positionData, displayXAxisParameter);
      }

      //Update beamline BPM XY plot:
      updateBeamlineBPMXYPlot();

      //Display RMS values of position for beamline BPMs:
      displayRmsBPMPosition();

      setRadioButtons(2);

      setIntensityThresholdParamsMenuItem(2);
    }

    // Reached after a plain Recall, or when no data-type button is selected. In the second case it
    // returns 0 with nothing plotted.
    return status;
  }

  //Setup position and intensity category plots:
  private int setupCategoryPlotType() {

    // Same flow as setupXYPlotType but for category plots. The axis code is 1 for Beamline BPM and
    // 2 for Intensity; Intensity is checked last, so it wins if both are set. If Position is
    // selected but none of its data buttons is, control falls to the Intensity block. That block
    // only runs when Intensity is also selected; otherwise the method returns 0 without plotting.
    displaySomeStatus("Time: " + timeStamper() + " setupCategoryPlotType()");
    publishMessage("Time: " + timeStamper() + " setupCategoryPlotType()");
    if (classBugs) {
      System.out.println("Time: " + timeStamper() + " setupCategoryPlotType()");
    }

    int plane = 0;                  //x,y plane selection
    int intensityData = 0;          //data retrieval type selection
    int positionData = 0;           //data retrieval type selection
    int displayXAxisParameter = 0;  //x axis display data selection
    int status = 0;

    //Determine type of horizontal axis plot: beam position or Beamline BPM category:
    if (viewBothPlanes.isSelected()) //"Horizontal and Vertical" radio button
    {
      plane = 16;
    }
    if (viewHoriz.isSelected()) //"Horizontal" radio button
    {
      plane = 17;
    }
    if (viewVert.isSelected()) //"Vertical" radio button
    {
      plane = 18;
    }
    if (positionCategory.isSelected()) //"Beamline BPM" radio button
    {
      displayXAxisParameter = 1;
    }
    if (intensity.isSelected()) //"Intensity" radio button
    {
      displayXAxisParameter = 2;
    }

    //Check DAQ and "Position" buttons, recall data if selected; update plot:
    if (position.isSelected()) //"Position" radio button selected?
    {
      if (positionRecalledLoggedData.isSelected()) //Recalled logged Data Position button
      {
        positionData = 19;

        //Retrieve DAQ event information:
        status = getLiveDAQInfo();

        if (!circularDAQ) {
          canSaveData = true;
        }

        getStorageMemoryCategoryPlot(); //allocate storage arrays

        //If no error encountered, call method to create plot:
        if (status == 0) {
          beamlinesBPMCategoryPlot(plane, positionData, displayXAxisParameter);
        }

        return status;
      }

      if (positionLive.isSelected()) //Live Position button
      {
        positionData = 3;

        //Retrieve DAQ event information:
        status = getLiveDAQInfo();

        if (!circularDAQ) {
          canSaveData = true;
        }

        getStorageMemoryCategoryPlot(); //allocate storage arrays

        //If no error encountered, call method to create plot:
        if (status == 0) {
          beamlinesBPMCategoryPlot(plane, positionData, displayXAxisParameter);
        }

        return status;
      }

      if (positionLiveMinusRecall.isSelected()) //Live minus Recall Position button
      {
        canSaveData = false;
        positionData = 4;

        recalledRecord1Number = getDatabaseRecordNumber(positionLiveMinusRecallTextField);

        //Get requested Rdb record:
        getDatabaseRecords(recalledRecord1Number, 0);

        //Retrieve DAQ event information:
        status = getLiveDAQInfo();

        getStorageMemoryCategoryPlot(); //allocate storage arrays

        //If no error encountered, call method to create plot:
        if (status == 0) {
          beamlinesBPMCategoryPlot(plane, positionData, displayXAxisParameter);
        }

        return status;
      }

      if (positionRecallMinusRecall.isSelected()) //Recall minus Recall Position button
      {
        canSaveData = false;
        positionData = 5;

        recalledRecord1Number = getDatabaseRecordNumber(positionRecallMinusRecallTextField1);
        if (recalledRecord1Number == -1) {
          status = -1;
          return status;
        }
        recalledRecord2Number = getDatabaseRecordNumber(positionRecallMinusRecallTextField2);
        if (recalledRecord2Number == -1) {
          status = -1;
          return status;
        }

        getDatabaseRecords(recalledRecord1Number, recalledRecord2Number); //get requested records

        //Recalled records have no requested beam passes:
        requestedBeamPasses = 0;

        getStorageMemoryCategoryPlot(); //allocate memory for storage arrays

        //Calculate position differences of Rdb records:
        calculateRecordDifferencesPosition();

        //If no error encountered, call method to create plot:
        if (status == 0) {
          beamlinesBPMCategoryPlot(plane, positionData, displayXAxisParameter);
        }

        //Update beamline BPM category plot:
        updateBeamlineBPMCategoryPlot();

        //Display RMS values of position for beamline BPMs:
        displayRmsBPMPosition();

        setRadioButtons(2);

        setIntensityThresholdParamsMenuItem(2);

        return status;
      }

      if (positionRecall.isSelected()) //Recall Position button
      {
        canSaveData = false;
        positionData = 6;

        recalledRecord1Number = getDatabaseRecordNumber(positionRecallTextField);
        if (recalledRecord1Number == -1) {
          status = -1;
          return status;
        }

        //Get requested Rdb record:
        getDatabaseRecords(recalledRecord1Number, 0);

        //Recalled records have no requested beam passes:
        requestedBeamPasses = 0;

        getStorageMemoryCategoryPlot(); //allocate storage arrays

        //If no error encountered, call method to create plot:
        if (status == 0) {
          beamlinesBPMCategoryPlot(plane, positionData, displayXAxisParameter);
        }

        //Update beamline BPM category plot:
        updateBeamlineBPMCategoryPlot();

        //Display RMS values of position for beamline BPMs:
        displayRmsBPMPosition();

        setRadioButtons(2);

        setIntensityThresholdParamsMenuItem(2);

        return status;
      }
    }

    //Check DAQ and "Intensity" buttons, recall data if selected and update plot:
    if (intensity.isSelected()) //"Intensity" radio button selected?
    {
      if (intensityRecalledLoggedData.isSelected()) //Recalled logged Data Intensity button
      {
        // Intensity data codes 10 to 15 and 20 go through the same plot call as the position
        // codes. The code alone tells the plot which kind of data to draw.
        intensityData = 20;

        //Retrieve DAQ event information:
        status = getLiveDAQInfo();

        if (!circularDAQ) {
          canSaveData = true;
        }

        getStorageMemoryCategoryPlot(); //allocate storage arrays

        //If no error encountered, call method to create plot:
        if (status == 0) {
          beamlinesBPMCategoryPlot(plane, intensityData, displayXAxisParameter);
        }

        return status;
      }

      if (intensityLiveRaw.isSelected()) //Live Intensity button
      {
        intensityData = 10;

        //Retrieve DAQ event information:
        status = getLiveDAQInfo();

        if (!circularDAQ) {
          canSaveData = true;
        }

        getStorageMemoryCategoryPlot(); //allocate storage arrays

        //If no error encountered, call method to create plot:
        if (status == 0) {
          beamlinesBPMCategoryPlot(plane, intensityData, displayXAxisParameter);
        }

        return status;
      }

      if (intensityLiveNormalized.isSelected()) //Normalized Intensity button
      {
        // Normalized live intensity clears canSaveData, unlike raw live intensity, which may
        // enable it.
        canSaveData = false;
        intensityData = 11;

        //Retrieve DAQ event information:
        status = getLiveDAQInfo();

        getStorageMemoryCategoryPlot(); //allocate storage arrays

        //If no error encountered, call method to create plot:
        if (status == 0) {
          beamlinesBPMCategoryPlot(plane, intensityData, displayXAxisParameter);
        }

        return status;
      }

      if (intensityLiveDivRecall.isSelected()) //Live divided by Recall Intensity button
      {
        canSaveData = false;
        intensityData = 12;

        recalledRecord1Number = getDatabaseRecordNumber(intensityLiveDivRecallTextField);

        //Get requested Rdb record:
        getDatabaseRecords(recalledRecord1Number, 0);

        //Retrieve DAQ event information:
        status = getLiveDAQInfo();

        getStorageMemoryCategoryPlot(); //allocate storage arrays

        //If no error encountered, call method to create plot:
        if (status == 0) {
          beamlinesBPMCategoryPlot(plane, intensityData, displayXAxisParameter);
        }

        return status;
      }

      if (intensityRecallDivRecall.isSelected()) //Recall divided by Recall Intensity button
      {
        canSaveData = false;
        intensityData = 13;

        recalledRecord1Number = getDatabaseRecordNumber(intensityRecallDivRecallTextField1);
        if (recalledRecord1Number == -1) {
          status = -1;
          return status;
        }
        recalledRecord2Number = getDatabaseRecordNumber(intensityRecallDivRecallTextField2);
        if (recalledRecord2Number == -1) {
          status = -1;
          return status;
        }

        getDatabaseRecords(recalledRecord1Number, recalledRecord2Number); //get requested records

        //Recalled records have no requested beam passes:
        requestedBeamPasses = 0;

        getStorageMemoryCategoryPlot(); //allocate memory for storage arrays

        //Calculate intensity divisions of Rdb records:
        calculateRecordDivisionIntensity();

        //If no error encountered, call method to create plot:
        if (status == 0) {
          beamlinesBPMCategoryPlot(plane, intensityData, displayXAxisParameter);
        }

        //Update beamline BPM category plot:
        updateBeamlineBPMCategoryPlot();

        setRadioButtons(2);

        setIntensityThresholdParamsMenuItem(2);

        return status;
      }

      if (intensityRecallRaw.isSelected()) //Recall Intensity button
      {
        canSaveData = false;
        intensityData = 14;

        recalledRecord1Number = getDatabaseRecordNumber(intensityRecallRawTextField);
        if (recalledRecord1Number == -1) {
          status = -1;
          return status;
        }

        //Get requested Rdb record:
        getDatabaseRecords(recalledRecord1Number, 0);

        //Recalled records have no requested beam passes:
        requestedBeamPasses = 0;

        getStorageMemoryCategoryPlot(); //allocate memory for storage arrays

        //If no error encountered, call method to create plot:
        if (status == 0) {
          beamlinesBPMCategoryPlot(plane, intensityData, displayXAxisParameter);
        }

        //Update beamline BPM category plot:
        updateBeamlineBPMCategoryPlot();

        setRadioButtons(2);

        setIntensityThresholdParamsMenuItem(2);

        return status;
      }

      if (intensityRecallNormalized.isSelected()) //Recall Normalized button
      {
        canSaveData = false;
        intensityData = 15;

        recalledRecord1Number = getDatabaseRecordNumber(intensityRecallNormalizedTextField);
        if (recalledRecord1Number == -1) {
          status = -1;
          return status;
        }

        //Get requested Rdb record:
        getDatabaseRecords(recalledRecord1Number, 0);

        //Recalled records have no requested beam passes:
        requestedBeamPasses = 0;

        getStorageMemoryCategoryPlot(); //allocate memory for storage arrays

        //Calculate intensity divisions of Rdb records:
        calculateRecordDivisionIntensity();

        //If no error encountered, call method to create plot:
        if (status == 0) {
          beamlinesBPMCategoryPlot(plane, intensityData, displayXAxisParameter);
        }

        //Update beamline BPM category plot:
        updateBeamlineBPMCategoryPlot();

        setRadioButtons(2);

        setIntensityThresholdParamsMenuItem(2);

        return status;
      }
    }

    return status;
  }

  //Get TCLK event, delay and beam pass information for DAQ:
  private int getLiveDAQInfo() {

    // The event, delay and beam-pass lookups run in that order and stop at the first nonzero
    // result. Any failure code comes back as -1, so callers only ever see 0 or -1.
    displaySomeStatus("Time: " + timeStamper() + " getLiveDAQInfo()");
    publishMessage("Time: " + timeStamper() + " getLiveDAQInfo()");
    if (classBugs) {
      System.out.println("Time: " + timeStamper() + " getLiveDAQInfo()");
    }

    int status = 0;
    status = getTCLKEventInfo(); //get event data
    if (status != 0) {
      status = -1;
      return status;
    }

    status = getTCLKDelayInfo(); //get delay data
    if (status != 0) {
      status = -1;
      return status;
    }

    status = getBeamPassNumber(); //get requested beam passes
    if (status != 0) {
      status = -1;
      return status;
    }

    return status;
  }

  //Get database record number entered by user; -1 on invalid input:
  private int getDatabaseRecordNumber(JTextField textField) {

    // Returns the entered number only when it is a positive int, otherwise -1 after posting a
    // message. For example, "12" gives 12 and "0" or "-3" gives -1. "", "abc", " 12" (parseInt
    // does not trim) and "3000000000" (past the int range) throw NumberFormatException and also
    // give -1.
    displaySomeStatus("Time: " + timeStamper() + " getDatabaseRecord()");
    publishMessage("Time: " + timeStamper() + " getDatabaseRecord()");
    if (classBugs) {
      System.out.println("Time: " + timeStamper() + " getDatabaseRecord()");
    }

    int recordNumber = 0;

    //Get record number entered by user:
    String recordNumberText = new String(textField.getText());

    try {
      recordNumber = Integer.parseInt(recordNumberText);
      if (classBugs) {
        System.out.println("Record number = " + recordNumber);
      }
      // Zero is rejected along with negatives, so valid record numbers start at 1.
      if (recordNumber > 0) {
        return recordNumber;
      } else {
        postErrorMessage("ERROR...Record number value is <= 0.  Record number value entered = " + recordNumber);
        return -1;
      }
    } catch (Exception ex) {
      postErrorMessage("Incorrect record number value entered: " + recordNumberText);
      publishMessage("Incorrect record number value entered: " + recordNumberText + " " + ex.toString());
      return -1;
    }
  }

}
