package gov.velvetro.controls.applications.pbarbeamlinesbpmprogram;

import gov.velvetro.controls.applications.osda.D44Variable;
import gov.velvetro.controls.applications.osda.OsdaD44Exception;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.items.EventDataItem;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.JSimpleControlsFrame;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.util.Date;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.XYPlot;

public final class PbarBeamlinesBPMProgram extends JControlsFrame
    implements ReadingCallback, ActionListener,
    PropertyChangeListener, DataEventObserver {

//Miscellaneous fields controlling program execution
  private JRadioButton position,
                       positionCategory,
                       intensity;

  private static boolean classBugs = false;
  private boolean canSaveData  = false,
                  repeatEventsOnlyFirstTime = false,
                  working      = false;

  private JProgressBar testingProgress = null;
  private JSimpleControlsFrame testingProgressFrame = null;
  private int requestedBeamPasses     = 4;
  private int beamPassNumber          = 0;
  private static PbarBeamlinesBPMProgram pbarBeamlinesBPMProgram = null;
  private static PbarBeamlinesBPMNames pbarBeamlinesBPMNames  = null;


//BPM data value and plot related fields
  private int[] horizontalIndexes                    = null;
  private int[] verticalIndexes                      = null;
  private double[][] horizontalPositionValues        = null;
  private double[][] verticalPositionValues          = null;
  private double[][] allPositionValues               = null;
  private double[][] allIntensityValues              = null;

  private CategoryPlot activeHorizontalPlaneCategoryplot           = null;
  private CategoryPlot activeVerticalPlaneCategoryplot             = null;
  private XYPlot activeHorizontalXYPlot              = null;
  private XYPlot activeVerticalXYPlot                = null;

  private JTextArea horizontalBpmDataText            = null;
  private JTextArea verticalBpmDataText              = null;
  private JTextArea bothPlanesBpmDataText            = null;

//Data event related fields for data update event timing
  private int DAQEventNumber    = 0;
  private Date startTime        = new Date();
  /**
   * Default logger window is 60000 ms, one minute after startTime.
   */
  private Date stopTime         = new Date(startTime.getTime() + 60000);  //MAGIC NUMBER
  private long timeOld          = 0,
               timeNew          = 0,
               timeDelta        = 0;

//Fields associated with logged BPM data
  private int intensityThresholdDetectorIndex  = 0;                       //MAGIC NUMBER
  private double intensityThresholdValue       = 1000;                    //MAGIC NUMBER
  private int loggerCount                      = 0;
  private double[][] loggerValues              = null;
  public static int BEAMLINE                    = 3,                       //MAGIC NUMBER
      ALL_BPM_DETECTORS, HORZ_BPM_DETECTORS, VERT_BPM_DETECTORS;

  private ClockEvent eventForDAQ = null;
  private EventDataItem eventDataItemForDAQ = null;



  /**
   * Reads the static instance, so pbarBeamlinesBPMProgram must be assigned before this is called.
   */
  public static int getBeamPassesValue() {
    return pbarBeamlinesBPMProgram.requestedBeamPasses;
  }

/**
      * setupEventObserver is the routine which sets up a timing event with the
      * Data Aquisition System (DAQ) so that this object's update(,) routine
      * is called at each event.
      */
    private void setupEventObserver() {
        displaySomeStatus("Time: " + timeStamper()
          + " setupEventObserver() for repeat events only mode of DAQ"
        );
        publishMessage("Time: " + timeStamper()
          + " setupEventObserver() for repeat events only mode of DAQ"
        );
        if(classBugs)System.out.println("Time: " + timeStamper()
          + " setupEventObserver() for repeat events only mode of DAQ"
        );

        // Registers this object for clock event DAQEventNumber, so update(,) is called each time
        // that event occurs.
        eventForDAQ = new ClockEvent(DAQEventNumber);
        eventDataItemForDAQ = new EventDataItem();
        eventDataItemForDAQ.add(eventForDAQ, this);
        eventDataItemForDAQ.startObserving(new AcceleratorSource(), 0);
    }   //end method setupEventObserver

/**
     * Implement the Event observer callback
     * @param   request     DataEvent request which initiated callback
     * @param   reply       DataEvent reply, a ClockEvent carrying the event time
     */
    @Override
    public void update(DataEvent request, DataEvent reply) {
        displaySomeStatus("Time: "+ timeStamper()+ " update() DAQ event seen");
        publishMessage("Time: "+ timeStamper()+ " update() DAQ event seen");
        if(classBugs) System.out.println("Time: "+ timeStamper()
          + " update() DAQ event seen"
        );
        // The first event only records a baseline time. Each later event gives the gap in
        // milliseconds since the previous one; events at 1000 and 16000 ms give timeDelta 15000.
        if(!repeatEventsOnlyFirstTime) {
            timeOld = ((ClockEvent)reply).getDate().getTime();
            repeatEventsOnlyFirstTime = true;
            return;
        } //end if

        timeNew = ((ClockEvent)reply).getDate().getTime();
        timeDelta = timeNew - timeOld;

        displaySomeStatus("Time: " + timeStamper()
          + " this.timeDelta = " + timeDelta);
        publishMessage("Time: " + timeStamper()
          + " this.timeDelta = " + timeDelta);
        timeOld = timeNew;
    } //end method update(,)


  /**
   * Fetches logged BPM values for a start/stop time window off the caller's thread, then replays
   * them pass by pass on the plots.
   */
  private class PbarBeamlineBPMLoggerData extends Thread {

    private boolean classBugs    = false;
    private Date startTime, stopTime;
    private D44Variable[] loggerDevices = null;
    private String loggerName    = null;
    private int loggedDevicesCount;

  public PbarBeamlineBPMLoggerData(Date bt, Date et) {
    // Each detector is logged twice, as position and intensity, so 12 detectors means 24 logged
    // devices.
    this.loggedDevicesCount     = (pbarBeamlinesBPMProgram.ALL_BPM_DETECTORS *2);

      displaySomeStatus("Time: " + timeStamper()
        + " PbarBeamlineBPMLoggerData() constructor called");
      publishMessage("Time: " + timeStamper()
        + " PbarBeamlineBPMLoggerData() constructor called");
      if(classBugs) System.out.println("Time: " + timeStamper()
        + " PbarBeamlineBPMLoggerData() constructor called");

    this.startTime = bt;
    this.stopTime = et;
      displaySomeStatus("Time: " + timeStamper()
        + " PbarBeamlineBPMLoggerData class Begin time = " + bt
        + " End time = " + et
      );
      publishMessage("Time: " + timeStamper()
        + " PbarBeamlineBPMLoggerData class Begin time = " + bt
        + " End time = " + et
      );
      if(classBugs) System.out.println("PbarBeamlineBPMLoggerData class Begin "
        + "time = " + bt + " End time = " + et
      );
  } //end class PbarBeamlineBPMLoggerData builder


    @Override
    public void run() {

      setRadioButtons(1);
      createProgressBar(0, loggedDevicesCount,
        "Retrieving data logger BPM values...", false
      );

      getLoggedValues();
      pbarBeamlinesBPMProgram.testingProgressFrame.dispose();
    } //end PbarBeamlineBPMLoggerData run(,)


  private void getLoggedValues() {

      displaySomeStatus("Time: " + timeStamper()
        + " PbarBeamlinesBPMLoggerData.getLoggedValues()"
      );
      publishMessage("Time: " + timeStamper()
        + " PbarBeamlinesBPMLoggerData.getLoggedValues()"
      );
      if(classBugs) System.out.println("Time: " + timeStamper()
        + " PbarBeamlinesBPMLoggerData.getLoggedValues()"
      );
    // Logged data is not loaded while live collection is running. The progress window is still
    // closed by run().
    if(working) {
      postErrorMessage(
        "Program is collecting data.  Get logged values action aborted."
      );
      return;
    }

//  Choose the data logger for the selected beamline
    if(pbarBeamlinesBPMProgram.BEAMLINE == 0)
        loggerName = new String("E_864");
    if(pbarBeamlinesBPMProgram.BEAMLINE == 1)
        loggerName = new String("PbarEH");
    if(pbarBeamlinesBPMProgram.BEAMLINE == 2)
        loggerName = new String("PbarEH");
    if(pbarBeamlinesBPMProgram.BEAMLINE == 3)
        loggerName = new String("PbarEH");

    // This allocation is replaced by the returned names array. The fetch loop needs that array to
    // hold at least loggedDevicesCount names.
    String[] loggedDeviceNames = new String[loggedDevicesCount];
    loggedDeviceNames = pbarBeamlinesBPMNames.getLoggedDeviceNames();
    loggerDevices = new D44Variable[loggedDevicesCount];
    for(int i = 0; i < loggedDevicesCount; i++)
      loggerDevices[i] = new D44Variable();

    for(int i = 0; i < loggedDevicesCount; i++) {
      displaySomeStatus("Time: " + timeStamper() + " Fetch logged data for "
        + "device: " + loggedDeviceNames[i]
      );
      publishMessage("Time: " + timeStamper()
        + " Fetch logged data for device: " + loggedDeviceNames[i]
      );
      if(classBugs) System.out.println("Time: " + timeStamper() + " Fetch "
        + "logged data for device: " + loggedDeviceNames[i]
      );
      try {
              // The first failed fetch closes the progress window and abandons the whole
              // retrieval. Values already fetched are dropped.
              loggerDevices[i].fetchOnLineData(startTime, stopTime,
                loggedDeviceNames[i], loggerName
              );
      } catch (OsdaD44Exception osdaEx) {
       (pbarBeamlinesBPMProgram.testingProgressFrame).dispose();
        postWarningMessage(osdaEx.toString());
        return;
      } catch (Exception e) {
       (pbarBeamlinesBPMProgram.testingProgressFrame).dispose();
        postWarningMessage(e.toString());
        return;
      }                                         //Try block end

      // The bar's maximum is loggedDevicesCount, so after the loop it stops one step short, at
      // loggedDevicesCount-1.
      testingProgress.setValue(i);
    }                                           //Collect data for loop end

   (pbarBeamlinesBPMProgram.testingProgressFrame).dispose();

    // The pass count is taken from device 0 alone. Each row is then replaced by the array that
    // device returns, so a row's length is that device's own count.
    pbarBeamlinesBPMProgram.loggerCount = loggerDevices[0].getNumberOfValues();

    pbarBeamlinesBPMProgram.loggerValues =
        new double[loggedDevicesCount][pbarBeamlinesBPMProgram.loggerCount];

    for(int device = 0; device < loggedDevicesCount; device++)
      pbarBeamlinesBPMProgram.loggerValues[device] =
          loggerDevices[device].getAllValues(0);

    // requestedBeamPasses is lowered to the logged count so the pass loops in
    // loadAndDisplayLoggerData stay inside device 0's data. For example, 4 requested and 2 logged
    // replays 2 passes.
    if(pbarBeamlinesBPMProgram.loggerCount
      < pbarBeamlinesBPMProgram.requestedBeamPasses) {
      postWarningMessage("Returned logger data count "
        + loggerCount + " is less than the requested "
        + pbarBeamlinesBPMProgram.requestedBeamPasses
        + " passes!\n"
        + "  Setting Requested Beam Passes to returned data count"
      );
      pbarBeamlinesBPMProgram.requestedBeamPasses     =
          loggerCount;
    } //end if block
      displaySomeStatus("Time: " + timeStamper()
        + " PbarBeamlinesBPMLoggerData.getLoggedValues()"
        + "...values collected"
      );
      publishMessage("Time: " + timeStamper()
        + " PbarBeamlinesBPMLoggerData.getLoggedValues()"
        + "...values collected"
      );
      if(classBugs) System.out.println("Time: " + timeStamper()
        + " PbarBeamlinesBPMLoggerData.getLoggedValues()"
        + "...values collected"
      );

//  Reset the menu selections and clear the plot and data displays
    int status = 0;
    JMenuBar menuBar = pbarBeamlinesBPMProgram.getJMenuBar();
    // Menu 3 is reset with item 0 selected and item 1 cleared, the same state as
    // setRadioButtons(1) gives the radio buttons.
    JMenu menu = menuBar.getMenu(3);
    JMenuItem item = menu.getItem(0);
    item.setSelected(true);
    item = menu.getItem(1);

    item.setSelected(false);
    setRadioButtons(1);

    // beamPassNumber restarts at 0 so the replay plots passes 0 to requestedBeamPasses-1. Clearing
    // the text areas and plot references discards the display of any earlier run.
    pbarBeamlinesBPMProgram.beamPassNumber            = 0;
    pbarBeamlinesBPMProgram.canSaveData               = false;
    pbarBeamlinesBPMProgram.horizontalBpmDataText     = null;
    pbarBeamlinesBPMProgram.verticalBpmDataText       = null;
    pbarBeamlinesBPMProgram.bothPlanesBpmDataText     = null;
    pbarBeamlinesBPMProgram.activeHorizontalXYPlot            = null;
    pbarBeamlinesBPMProgram.activeVerticalXYPlot              = null;
    pbarBeamlinesBPMProgram.activeHorizontalPlaneCategoryplot       = null;
    pbarBeamlinesBPMProgram.activeVerticalPlaneCategoryplot         = null;
//----------------------------------------------------------------------------
// Get display parameters and plot the logged data in this thread
//----------------------------------------------------------------------------

      if (pbarBeamlinesBPMProgram.intensity.isSelected()) {

        status = setupCategoryPlotType();
        if (status != 0) {
          postErrorMessage("ERROR...One of the display parameters "
            + "in the main GUI is incorrect.  Data collection aborted."
          );
          return;
        }

        if (status == 0) {
            loadAndDisplayLoggerData(22);
            return;
        }
      }                                       //End if intensity plot checkbox

      if (pbarBeamlinesBPMProgram.position.isSelected()) {

        if (pbarBeamlinesBPMProgram.positionCategory.isSelected()) {
          status = setupCategoryPlotType();
          if (status != 0) {
            postErrorMessage("ERROR...One of the display parameters "
              + "in the main GUI is incorrect.  Data collection aborted."
            );
            return;
          }

          if (status == 0) {
              loadAndDisplayLoggerData(22);
              return;
          }
        }
        else
          status = setupXYPlotType();

        if (status != 0) {
          postErrorMessage("ERROR...One of the display parameters "
            + "in the main GUI is incorrect.  Data collection aborted."
          );
          return;
        }

        if (status == 0) {
            loadAndDisplayLoggerData(21);
        }
      }                                        //End if position plot checkbox
    } //end method getLoggedValues()

  } //end inner class PbarBeamlineBPMLoggerData


/**
 * Refreshes the plot display with logged data from a prior data
 * acquisition, as far back as the data logger supports it.
 @param plotType 21 for an XY plot, 22 for a category plot
 */
  private void loadAndDisplayLoggerData(int plotType) {

      displaySomeStatus("Time: " + timeStamper()
        + " loadAndDisplayLoggerData()  plot type: " + plotType
      );
      publishMessage("Time: " + timeStamper()
        + " loadAndDisplayLoggerData() plot type: " + plotType
      );
      if(classBugs) System.out.println("Time: " + timeStamper()
        + " loadAndDisplayLoggerData() plot type: " + plotType
      );

    // Only pass 0 of the reference detector is checked here; later passes are filtered one by one
    // in the loops below. loggerValues is indexed [device][pass], and the value arrays filled
    // below are indexed [pass][detector].
    if(loggerValues[intensityThresholdDetectorIndex + ALL_BPM_DETECTORS][0]
      < intensityThresholdValue
    ) {
      int returnedValue = -1;
      returnedValue = JOptionPane.showConfirmDialog(null,
        "             Do you want to continue with plotting recalled data?"
        + "             ",
        "THE REFERENCE BPM DETECTOR INTENSITY VALUE IS BELOW THRESHOLD",
        JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE
      );

      // Declining the dialog leaves the value arrays and plots unchanged. The buttons are still
      // restored to mode 2, as they are at the normal end.
      if(returnedValue == JOptionPane.NO_OPTION) {
        setRadioButtons(2);
        return;
      }                                   //End if YES/NO option window valued NO
    }                                       //End if reference detector below threshold


    try {

//  Places position data in value arrays
      for (int i = 0; i < ALL_BPM_DETECTORS; i++) {
        for (int j = 0; j < requestedBeamPasses; j++) {

          // A pass whose reference intensity is below threshold is skipped, not zeroed, so that
          // pass's slot keeps whatever the value array held before.
          if(loggerValues[intensityThresholdDetectorIndex + ALL_BPM_DETECTORS][j]
              >= intensityThresholdValue) {
              allPositionValues[j][i] = loggerValues[i][j];
          }
        }
      }

//  Places horizontal plane position data in value array
      for (int i = 0; i < HORZ_BPM_DETECTORS; i++) {
        for (int j = 0; j < requestedBeamPasses; j++) {
          if(loggerValues[intensityThresholdDetectorIndex + ALL_BPM_DETECTORS][j]
              >= intensityThresholdValue) {
              horizontalPositionValues[j][i] = loggerValues[horizontalIndexes[i]][j];
          }
        }
      }

//  Places vertical plane position data in value array
      for (int i = 0; i < VERT_BPM_DETECTORS; i++) {
        for (int j = 0; j < requestedBeamPasses; j++) {
          if(loggerValues[intensityThresholdDetectorIndex + ALL_BPM_DETECTORS][j]
              >= intensityThresholdValue) {
              verticalPositionValues[j][i] = loggerValues[verticalIndexes[i]][j];
          }
        }
      }

//  Places detector intensity data in value array
      int k = 0;
      // Rows ALL_BPM_DETECTORS to 2*ALL_BPM_DETECTORS-1 of loggerValues are intensities; k shifts
      // them to column 0 onward. With 10 detectors, rows 10..19 land in columns 0..9.
      for(int i = pbarBeamlinesBPMProgram.ALL_BPM_DETECTORS;
          i < (pbarBeamlinesBPMProgram.ALL_BPM_DETECTORS) * 2; i++) {
        for (int j = 0; j < requestedBeamPasses; j++) {
          if(loggerValues[intensityThresholdDetectorIndex + ALL_BPM_DETECTORS][j]
              >= intensityThresholdValue) {
              allIntensityValues[j][k] = loggerValues[i][j];
          }
        }
        k++;
      }


    } //end try block
      catch (Exception e) {
          postWarningMessage(e.toString());
          return;
      } //end catch exception block


//  Plot position data if requested
      if (plotType == 21) {
        for (int j = 0; j < requestedBeamPasses; j++) {      //BEAMPASS LOOP
          updateBeamlineBPMXYPlot();

          // Passes are replayed one per second on this worker thread, so N passes take about N
          // seconds. An interrupt is ignored and the replay goes on.
          try { Thread.sleep(1000);
          } catch (Exception e) {}

          beamPassNumber++;
        } //end XY plot beam pass loop
      } //end if XY plot of position data requested

//  Plot category data if requested
      if (plotType == 22) {
        for (int j = 0; j < requestedBeamPasses; j++) {   //BEAMPASS LOOP
          updateBeamlineBPMCategoryPlot();

          try { Thread.sleep(1000);
          } catch (Exception e) {}

          beamPassNumber++;
        } //end category plot beam pass loop
      } //end if category plot requested


    //-------------------------------------------------------------------------
    // Calculate the position averages and RMS values and the intensity
    // averages, and refresh the position plot
    //-------------------------------------------------------------------------
      if(position.isSelected()) {

        // Averages are computed before the final plot refresh, and the RMS is computed after it.
        calculateAverageBPMPositions();

        if (!positionCategory.isSelected())
          updateBeamlineBPMXYPlot();
          else updateBeamlineBPMCategoryPlot();

        calculateAndDisplayRmsBPMPosition();
        calculateAverageBPMIntensities();
      } //end if position selection for average and RMS calculation
    //-------------------------------------------------------------------------
    // Calculate the position and intensity averages, refresh the intensity
    // plot and calculate the RMS positions
    //-------------------------------------------------------------------------

    if(intensity.isSelected()) {
        calculateAverageBPMPositions();
        calculateAverageBPMIntensities();
        updateBeamlineBPMCategoryPlot();
        calculateRmsBPMPositions();
    } //end if intensity selection for average and RMS calculation

    setRadioButtons(2);
  } //end loadAndDisplayLoggerData


} //end class PbarBeamlinesBPMProgram
