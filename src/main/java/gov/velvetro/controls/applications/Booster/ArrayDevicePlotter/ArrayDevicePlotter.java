package gov.velvetro.controls.applications.Booster.ArrayDevicePlotter;

import cern.jdve.Chart;
import cern.jdve.ChartRenderer;
import cern.jdve.Legend;
import cern.jdve.LegendItem;
import cern.jdve.Scale;
import cern.jdve.Style;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.data.DefaultDataSource;
import cern.jdve.interactor.DataPickerInteractor;
import cern.jdve.interactor.ZoomInteractor;
import cern.jdve.renderer.PolylineChartRenderer;
import cern.jdve.renderer.ScatterChartRenderer;
import cern.jdve.utils.DoubleArray;

import gov.velvetro.controls.applications.Booster.BooApScanViewer.ControlsFrame.ApplicationFrame;
import gov.velvetro.controls.applications.Booster.BooApScanViewer.ControlsFrame.ApplicationToolBar;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.swing.JControlsCheckMenuItem;
import gov.velvetro.controls.service.dmq.ReadingJob;
import gov.velvetro.controls.service.dmq.TimedNumberCallback;
import gov.velvetro.controls.tools.dio.DIODMQ;
import gov.velvetro.controls.tools.drf2.ArrayRange;
import gov.velvetro.controls.tools.drf2.DiscreteRequest;
import gov.velvetro.controls.tools.drf2.Range;
import gov.velvetro.controls.tools.timed.TimedDoubleArray;
import gov.velvetro.controls.tools.timed.TimedNumber;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Reads a list of Array Devices according to a Device Request and plots them in a single plot.
 * Devices may have arrays between a start Index and End Index.
 * The Request is plotted based on selectable event types:
 *               Default   - plot per event occurances
 *               Specific Event # - Clock Events that occur on a specific event (i.e. $11)
 *               Periodic  - plot at specific time intervals
 *
 * There are two displays.  
 * The first display is a plot of the Device List 
 *    where the X axis is the index range of the array (from Start to End Index) and Y axis is the array
 *    data.
 * The second display is a table of the values of each element in the plot including
 *    the corresponding array index.
 *
 * The plotting features are:
 *   1) A plot setup feature is provided to interactively set up the device list and Y ranges.
 *   2) The Y axis may be set up for one of two options:
 *          -All the array devices on a single Y scale
 *      or  -The array device data on multiple Y scales, which may be synchronized
 *   3) The plot may be drawn as lines or points.
 *   4) The Y axis range may be automatic or set manually.
 *
 * The plot colors are (in order):  Green, Red, Yellow, White, Magenta, Cyan, Orange, and Blue.
 * The initial event is clock event $17.
 * If the Y axis range is defined manually, the Y Min to Y Max may be defined in the plot setup feature.
 */
public final class ArrayDevicePlotter extends ApplicationFrame 
{
  /** True when Plot set in synchronous mode, ONLY for multiple axis (default=false) */
  static boolean insynch = false; 
  /** True when Plot should use multiple Y axis (default=false) */
  static boolean multiaxis = false; 
  /** True when the Y axis range is set automatically (default = false) */
  static boolean autorange = false; 
  /** True when Plot should display data as a point plot (default = false) */
  static boolean pointplot = false;

  /** Default clock event number (hex) */
  static String eventtext = "17";

  /** Consists of CLOCK, PERIODIC, DEFAULT, IMMEDIATE */
  static BuildDMQRequest.EventType currentevent = BuildDMQRequest.EventType.CLOCK;
  /**
   * Restored by DefaultEvent when the Default Event item is unchecked.
   */
  static BuildDMQRequest.EventType lastevent = BuildDMQRequest.EventType.CLOCK;
  /** Array Data point colors of GREEN, RED, YELLOW, WHITE, MAGENTA, CYAN, ORANGE, BLUE */
  static Style [] plotColors = { new Style(Color.green),   new Style(Color.red), new Style(Color.yellow), new Style(Color.white),
                                 new Style(Color.magenta), new Style(Color.cyan), new Style(Color.orange), new Style(Color.blue)};

  /** Device List Related Information on X and Y Axis */
  private static Range deviceRange = new ArrayRange(0,1);
  /**
   * deviceNames, yMin and yMax are index-aligned per device. These placeholders are used until the
   * parameters or the setup dialog replace them.
   */
  private static String [] deviceNames = {""};
  private static double [] yMin = {0};
  private static double [] yMax = {1};

  private static ArrayDevicePlotter frame = null;
  private static ApplicationToolBar toolbar = null;
  private static ApplicationParameters plotParams = null;

  private static JTextField textEventField = null;
  private static JButton plotSetupButton = null;
  private static JButton dataDisplayButton = null;

  private static PlotSetup setupDialog = null;
  private static ArrayDeviceData dataTable = null;
  private static ArrayDeviceDataDisplay dataWindow = null;
  private static Chart chart;

  /** Event Specific Variables */
  private static int eventNumber;
  private static int periodInterval;

  /** Variable to know if the Plot is being updating and be ignored in DmqDataCallback classes */
  private boolean PlotUpdating = false;

  private static ReadingJob readingJob = null;

  /** Units text for the legend, the requests used to read the units, and the data requests */
  private static String [] unitsText = null;
  private static String [] unitsRequests = null;
  /**
   * One data request per device, in the same order as deviceNames.
   */
  private static String [] requests = null;

  /**
   * Creates the Array Device Plotter Window for running 
   */
  public ArrayDevicePlotter()
  {
    // Must run before createChart: getParamProperties sets deviceRange, which createChart uses for
    // the X axis range.
    initArrayDevicePlotter();

    chart = createChart();
    addPanel(chart);
    setVisible(true);

    // On JVM exit the hook saves the plot parameters and then disposes the reading job.
    Runtime.getRuntime().addShutdownHook(new ShutdownHookImpl(this));
  }

  /**
   * Initialize the ArrayDevicePlotter window
   */
  private void initArrayDevicePlotter()
  {
    // Initialize and set up the Event Indicator Text Field
    initEventField(eventtext);

    // Set up Application Parameters and set defaults
    getParamProperties();

    // Add the plot device setup buttons
    plotSetupButton = new JButton("Plot Setup");
    // Action fields are instance initializers, so they are already built before this constructor
    // body runs.
    plotSetupButton.addActionListener(SetupPlot);

    dataDisplayButton = new JButton("Data Display");
    dataDisplayButton.addActionListener(PlotDataDisplay);

    // Add the extra Menu Items for plotting features
    // AbstractAction MoreInfo:  Display "More Information" when selected from Pulldown Menu item.
    addMenuAction("Action0", MoreInfo);

    // AbstractAction PlotPoint:  Select "Line" or "Data Point" drawing for Plot values
    // When Selected - Display Points
    // When Not Selected - Display Line
    addMenuAction("Action1", PlotPoint);

    // AbstractAction AutoRange:  Select automatic range or manually setup Y Min to Y Max
    // When Selected - Auto Range.  When Not Selected - Range as defined by Y Min to Y Max
    addMenuAction("Action2", AutoRange);

    // AbstractAction MultiAxis:  Switch between Single Axis with a single Y Scale and
    //                                           Multiple Axis with a Y Scale for each plot
    // When Selected - Use Multiple Axis lines.  When Not Selected - use Single Axis line
    addMenuAction("Action3", MultiAxis);

    // AbstractAction SynchAxis:  Synchronize the Y Axis Scales IF Multiple Axis!
    // This should be disabled when there is a single Y Axis and turned off
    // When Selected - Synch the multiple Y Axis lines.  When Not Selected - Independant Y Axis
    addMenuAction("Action4", SynchAxis);

    // AbstractAction DefaultEvent:  Sets up the plot using the DEFAULT Event instead of CLOCK EVENTS
    // When Selected - Use the Default Event.  When Not Selected - use the last event setup
    addMenuAction("Action5", DefaultEvent);

    // AbstractAction PeriodicEvent:  Set up the plot using a Periodic Refresh with respect to one period
    // The period in milliseconds follows the '#'
    addMenuAction("Period#67", PeriodicEvent);
    // Each entry is a period in milliseconds, parsed in base 10.
    addMenuAction("Period#100", PeriodicEvent);
    addMenuAction("Period#500", PeriodicEvent);
    addMenuAction("Period#1000", PeriodicEvent);
    addMenuAction("Period#5000", PeriodicEvent);
    addMenuAction("Period#10000", PeriodicEvent);
    addMenuAction("Period#30000", PeriodicEvent);
    addMenuAction("Period#60000", PeriodicEvent);
    addMenuAction("Period#120000", PeriodicEvent);
    addMenuAction("Period#300000", PeriodicEvent);
    addMenuAction("Period#None", NoEvent);

    // AbstractAction ClockEvent:  Set up the plot using a Specific Clock Event 
    // The hex event number follows the '$'
    addMenuAction("Event$11", ClockEvent);
    addMenuAction("Event$12", ClockEvent);
    addMenuAction("Event$13", ClockEvent);
    addMenuAction("Event$14", ClockEvent);
    addMenuAction("Event$15", ClockEvent);
    addMenuAction("Event$16", ClockEvent);
    // Matches the initial eventtext "17".
    addMenuAction("Event$17", ClockEvent);  //Default
    addMenuAction("Event$19", ClockEvent);
    addMenuAction("Event$1C", ClockEvent);
    addMenuAction("Event$1D", ClockEvent);
    addMenuAction("Event$None", NoEvent);
  }

  /**
   * Load the saved plot parameters, if defined, into the device range, device names and Y limits.
   */
  public void getParamProperties()
  {
    Range xRange = null;
    double [] yMinArray = null;
    double [] yMaxArray = null;
    int requestSize = 0;
    int xMinValue = 0;
    int xMaxValue = 0;
    String [] deviceNamesArray = null;

    // Create the parameter store if needed
    if(plotParams == null)
    {
      plotParams = new ApplicationParameters("applications.Booster.ArrayDevicePlotter.plotParams");
    }

    // Stored parameters are read only when defined; otherwise the static defaults stay in place.
    if(plotParams.isDefined())
    {
      // Get the values
      xMinValue = (new Integer(plotParams.getApplicationParameter("XMin").toString())).intValue();
      xMaxValue = (new Integer(plotParams.getApplicationParameter("XMax").toString())).intValue();

      xRange = new ArrayRange(xMinValue, xMaxValue);
      deviceRange = xRange;

      // Device data
      requestSize = PlotSetup.getMaxDevices();
      deviceNamesArray = new String[requestSize];
      yMinArray = new double[requestSize];
      yMaxArray = new double[requestSize];
      for(int ii=0; ii<requestSize; ii++)
      {
        deviceNamesArray[ii] = plotParams.getApplicationParameter("Device"+(ii+1)).toString();
        yMinArray[ii] = (new Double(plotParams.getApplicationParameter("YMin"+(ii+1)).toString())).doubleValue();
        yMaxArray[ii] = (new Double(plotParams.getApplicationParameter("YMax"+(ii+1)).toString())).doubleValue();
      }

      deviceNames = Arrays.copyOf(deviceNamesArray, requestSize);
      yMin = Arrays.copyOf(yMinArray, requestSize);
      yMax = Arrays.copyOf(yMaxArray, requestSize);
    }
  }

  /**
   * Save the current device range, device names and Y limits to the plot parameters, if defined.
   */
  public void setParamProperties()
  {
    int xMinValue = 0;
    int xMaxValue = 0;
    int requestSize = 0;

    // Create the parameter store if needed
    if(plotParams == null)
    {
      plotParams = new ApplicationParameters("applications.Booster.ArrayDevicePlotter.plotParams");
    }

    if(plotParams.isDefined())
    {
      // Get the values
      xMinValue = deviceRange.getStartIndex();
      xMaxValue = deviceRange.getEndIndex();

      plotParams.setApplicationParameter("XMin", xMinValue);
      plotParams.setApplicationParameter("XMax", xMaxValue);

      // Device data
      requestSize = PlotSetup.getMaxDevices();
      // All slots are written. Unused ones get "" and 0, which overwrites entries left by an
      // earlier, longer device list.
      for(int ii=0; ii<requestSize; ii++)
      {
        if(ii<deviceNames.length)
        {
          plotParams.setApplicationParameter("Device"+(ii+1),deviceNames[ii]);
          // This relies on yMin and yMax being at least as long as deviceNames.
          plotParams.setApplicationParameter("YMin"+(ii+1),yMin[ii]);
          plotParams.setApplicationParameter("YMax"+(ii+1),yMax[ii]);
        }
        else
        {
          plotParams.setApplicationParameter("Device"+(ii+1),"");
          plotParams.setApplicationParameter("YMin"+(ii+1),(double) 0);
          plotParams.setApplicationParameter("YMax"+(ii+1),(double) 0);
        }
      }
    }
  }

  /**
   * Initialize and set up the requests, units and plot data sets
   */
  private static void setupArrayDevicePlotter()
  {
    // Build the device requests for the current event
    makeDMQEventRequests(currentevent);

    // Read the units for each device
    getUnitsText();

    // With one device or none, multi-axis is forced off and both the MultiAxis and SynchAxis items
    // are disabled.
    if (requests.length<=1)
    {
      multiaxis = false;
      frame.getWidget("Action3").setSelected(multiaxis);
      frame.getWidget("Action4").setEnabled(false);
      frame.getWidget("Action3").setEnabled(false); //Note: 3 is MultiAxis MenuItem
    }
    else
    {
      if (!frame.getWidget("Action3").isEnabled())
        frame.getWidget("Action3").setEnabled(true);
    }

    // Initialize and set up the Chart (Plot)
    if (multiaxis)
      createDataSets_MultiAxis(chart);
    else
      createDataSets(chart);
  }

  /**
   * Rebuild the requests and the plot after the plot setup changes
   */
  private void updateArrayDevicePlotter()
  {
    boolean appRunning = false;

    // Save state of any running processes
    if (readingJob != null){
      // A job counts as running only while it is not disposed. It is stopped so no callback writes
      // into the chart being replaced, and it is restarted at the end.
      appRunning = !readingJob.isDisposed();
    }
    if(appRunning)
    {
      applicationStop(); //If is running, Stop the process
    }

    // Build the device requests and read the units
    makeDMQEventRequests(currentevent);
    getUnitsText();

    frame.invalidate();

    // Initialize and set up the Chart (Plot)
    if (requests.length<=1)
    {
      multiaxis = false;
      frame.getWidget("Action3").setSelected(multiaxis);
      frame.getWidget("Action4").setEnabled(false);
      frame.getWidget("Action3").setEnabled(false); //Note: 3 is MultiAxis MenuItem
    }
    else
    {
      if (!frame.getWidget("Action3").isEnabled())
        frame.getWidget("Action3").setEnabled(true);
    }

    // The chart is rebuilt rather than reused, because createChart sets the X range and adds the
    // secondary Y axes for the current device count.
    removePanel(chart);
    chart=createChart();
    addPanel(chart);
    if (multiaxis)
      createDataSets_MultiAxis(chart);
    else
      createDataSets(chart);

    // insynch may have been reset by initChartYAxis, so the checkbox is refreshed afterwards.
    frame.getWidget("Action4").setSelected(insynch);
    frame.validate();

    if(appRunning)
    {
      applicationStart(); //Restart the process if it was running
    }
  }

  // Set up the ArrayDeviceData Table for plot data
  private static void setupArrayDeviceData()
  {
    boolean tableShowing = true;

    // If the data window is open (visible) then update it!
    if(dataWindow == null || !dataWindow.isDisplayable()) tableShowing = false;

    if (tableShowing)
    {
      if(dataTable != null)
      {
        dataTable.setupTable(deviceRange, deviceNames);
      }
    }
  }

  // Update the ArrayDeviceData Table with new array data
  private void updateArrayDeviceData(String device, TimedDoubleArray result)
  {
    boolean tableShowing = true;

    // If the data window is open (visible) then update it!
    if(dataWindow == null || !dataWindow.isDisplayable()) tableShowing = false;

    if (tableShowing)
    {
      if(dataTable != null)
      {
        dataTable.updateTable(device, result);
      }
    }
  }

  // Set the Event Field text
  private static void displayEventField(BuildDMQRequest.EventType eventType)
  {
    if (eventType == BuildDMQRequest.EventType.DEFAULT)
    {
      textEventField.setText("Default Event"); 
    }
    else if (eventType == BuildDMQRequest.EventType.CLOCK)
    {
      // For example, eventNumber 23 is shown as "Event: $17".
      textEventField.setText("Event: $" + Integer.toHexString(eventNumber).toUpperCase()); 
    }
    else if (eventType == BuildDMQRequest.EventType.PERIODIC)
    {
      // For example, 67 ms is shown as "0.067 sec".
      double periodSeconds = periodInterval/1000.0;
      textEventField.setText(Double.toString(periodSeconds)+" sec"); 
    }
  }

  // Make DeviceRequests based on event type
  private static void makeDMQEventRequests(BuildDMQRequest.EventType eventType)
  {
    //First Display the current Event type
    displayEventField(eventType);

    // Make the IMMEDIATE request used to obtain the units 
    if (eventType != currentevent) lastevent = currentevent; //Save current event before changing
    BuildDMQRequest unitsRequestInPlace = new BuildDMQRequest();
    for (int ii = 0; ii < deviceNames.length; ii++) 
    {
      // Units come from one immediate read per device, in deviceNames order.
      unitsRequestInPlace.addRequest(deviceNames[ii],BuildDMQRequest.EventType.IMMEDIATE);
    }
    unitsRequests = unitsRequestInPlace.getRequests();

    // Make the array request used to obtain the data
    BuildDMQRequest dataRequestInPlace = new BuildDMQRequest();
    // Only the DEFAULT, CLOCK and PERIODIC types add data requests.
    if(eventType == BuildDMQRequest.EventType.DEFAULT)
    {
      for (int ii = 0; ii < deviceNames.length; ii++) 
      {
        dataRequestInPlace.addRequest(deviceNames[ii], deviceRange.getStartIndex(), deviceRange.getEndIndex(),eventType);
      }
    }
    else if(eventType == BuildDMQRequest.EventType.CLOCK)
    {
      for (int ii = 0; ii < deviceNames.length; ii++) 
      {
        dataRequestInPlace.addRequest(deviceNames[ii], deviceRange.getStartIndex(), deviceRange.getEndIndex(),
                                      eventType, BuildDMQRequest.ClockEventModifier.EITHER, eventNumber);
      }
    }
    else if(eventType == BuildDMQRequest.EventType.PERIODIC)
    {
      for (int ii = 0; ii < deviceNames.length; ii++) 
      {
        dataRequestInPlace.addRequest(deviceNames[ii], deviceRange.getStartIndex(), deviceRange.getEndIndex(),
                                      eventType, periodInterval);
      }
    }
    // requests[ii] corresponds to deviceNames[ii]. Its length is used as the device count by the
    // chart and both callbacks.
    requests = dataRequestInPlace.getRequests();
    currentevent = eventType; //Save the new event
  }

  // Initialize the Event Field 
  private void initEventField(String ETEVvalue)
  {
    // Get the initial event defined here
    eventNumber = Integer.parseInt(ETEVvalue, 16);

    if(textEventField == null)
    {
      // The field is created once; later calls only restyle it.
      textEventField = new JTextField("Event: $"+ETEVvalue);
    }
    textEventField.setEditable(false);

    int size = textEventField.getFont().getSize();
    String type = textEventField.getFont().getName();

    Font font = new Font(type, Font.BOLD, size);
    textEventField.setFont(font);
    textEventField.setHorizontalAlignment(SwingConstants.CENTER);

    // Fix the field width to 80 pixels
    Dimension areaSize = textEventField.getPreferredSize();
    // Preferred, minimum and maximum width are all pinned to 80 px so the toolbar cannot stretch
    // or shrink the field. The height comes from the font.
    areaSize.width = 80;
    textEventField.setPreferredSize(areaSize);
    textEventField.setMinimumSize(areaSize);
    textEventField.setMaximumSize(areaSize);
  }

  /**
   * Get the Units required to add into the legend for each device name
   */
  private static void getUnitsText()
  {
    // With no units requests, unitsText keeps its previous contents.
    if (unitsRequests == null || unitsRequests.length == 0) return;

    // Reallocated whenever the length differs, so unitsText always has one entry per units
    // request.
    if (unitsText == null) 
      unitsText = new String[unitsRequests.length];
    else if (unitsText.length < unitsRequests.length)
      unitsText = new String[unitsRequests.length];
    else if (unitsRequests.length < unitsText.length)
      unitsText = new String[unitsRequests.length];

    // Request to get the units text for all the device requests
    try 
    {
      HashMap result = DIODMQ.readDevice(unitsRequests);

      for(int ii=0; ii<result.size(); ii++)
      {
        // Immediate readings are looked up in the result map by device name followed by "@I".
        TimedNumber before = (TimedNumber) result.get(deviceNames[ii]+"@I");
        unitsText[ii] = (" "+before.getUnit()); //add a space between each of the units
      }
    }
    catch (Exception exception) {Logger.getLogger(ArrayDevicePlotter.class.getName()).log(Level.SEVERE, null, exception);
      // On any read failure every entry gets the placeholder " Units", so legend labels and axis
      // titles never see a null.
      for (int ii=0; ii<unitsRequests.length; ii++)
      {
        // Set up default string if an exception occurs!
        unitsText[ii] = (" Units"); //add a space between each of the units
      }
    }
  }

  /**
   * Modify the Legend text to include the units.  No need to display them within the plot but user
   * will need to know the unit values for each device within the plot.
   */
  private static void modifyLegend(Chart chart) 
  {
    Legend legend = chart.getLegend();
    String position = legend.getPosition();
    int w = legend.getWidth();
    int h = legend.getHeight();

    // Items are taken before clear() and re-added in the same order. Label ii assumes legend item
    // ii is data set ii, which was created for deviceNames[ii].
    LegendItem[] content = legend.getLegendItems();

    legend.clear();
    //Update the legend string path names and append unit string
    for (int ii = 0; ii < content.length; ii++)
    {
      content[ii].setLabel(deviceNames[ii]+unitsText[ii]);
      legend.addLegendItem(content[ii]);
    }
    // Widens the legend by 20 px to make room for the appended units text.
    legend.setSize(w+20, h);
    chart.setLegend(legend, position);
  }

  // Synchronizes the Plot Y Axis Scales
  private void synchChartYAxis(Chart chart, boolean isInsync)
  {
    int count = 0;
    // Axis 0 is the primary. Each secondary scale is tied to or released from the primary scale,
    // and with a single axis nothing happens.
    if ((count=chart.getYAxisCount()) > 1)
    {
      for (int kk=1; kk<count; kk++)
      {
        chart.getYScale(kk).synchronizeWith(chart.getYScale(), isInsync);
      }
    }
  }

  // Update the Secondary Y Axis' in the chart
  private void initChartYAxis(Chart chart)
  {
    if (multiaxis)
    {
      // With the legend hidden, each Y scale title carries the device name and units instead.
      chart.setLegendVisible(false); //The legend is hidden for multi-axis
      // Adds one Y axis for each device after the first, so axis ii pairs with renderer ii in
      // createDataSets_MultiAxis.
      for (int kk=1; kk<requests.length; kk++)
      {
        chart.addYAxis(true, false);
      }
      synchChartYAxis(chart, insynch); //Synchronize or Take down synchronize!
    }
    else
    {
      chart.setLegendVisible(true);
      chart.setLegendPosition("Floating");
      Legend legend = chart.getLegend();
      legend.setBackground(Color.white);
      // Be sure to remove the primary and secondary axis syncronization when single axis selected!
      if (insynch)
      {
        // Single-axis mode forces insynch off, so the SynchAxis item is shown unchecked after the
        // rebuild.
        insynch = false;
        synchChartYAxis(chart, insynch);
      }
    }
  }

  // Create the chart
  private Chart createChart()
  {
    Chart mychart = new Chart();
    mychart.getArea().setStyle(new Style(Color.white, Color.darkGray));

    mychart.addInteractor(new ZoomInteractor());
    mychart.addInteractor(new DataPickerInteractor());

    //Setup X Axis limits
    mychart.setXScaleVisible(true);
    mychart.setXGridVisible(true);
    int start = deviceRange.getStartIndex();
    int end = deviceRange.getEndIndex();
    mychart.getXAxis().setRange(start, end);
    // The minor X step is one tenth of the major step, floored. For example, a major step of 50
    // gives 5, and any major step below 10 gives 0.
    DoubleArray xAxisSteps = mychart.getXScale().getStepsDefinition().getSteps();
    double smallstepx = Math.floor(xAxisSteps.get(1)/10f);
    mychart.getXScale().setStepUnit(null,smallstepx);

    // Update the Secondary Y Axis' in the chart
    initChartYAxis(mychart);

    return mychart;
  }

  // Create DataSets for the chart
  private static void createDataSets(Chart chart)
  {
    // Existing renderers are removed first so repeated rebuilds do not stack renderers.
    chart.removeAllRenderers();

    ScatterChartRenderer thisRenderer = null;
    if (pointplot)
    {
      thisRenderer = new ScatterChartRenderer();
    }
    else
    {
      thisRenderer = new PolylineChartRenderer();
    }

    // One renderer holds all data sets, and its styles apply to data sets in order.
    thisRenderer.setStyles(plotColors);
    DefaultDataSource dataSource = new DefaultDataSource();
    thisRenderer.setDataSource(dataSource);

    int dataPts =0;
    String title = null;

    //Create a set of Data for each Device
    for (int jj = 0; jj < requests.length; jj++)
    {
      // The count is inclusive: start 0 to end 9 gives 10 points.
      dataPts = deviceRange.getEndIndex() - deviceRange.getStartIndex() +1;
      title = deviceNames[jj];
      // The callbacks find this data set by comparing the request's device with this name.
      DefaultDataSet data = new DefaultDataSet(title, dataPts, true);
      //add the DataSet to the renderer
      thisRenderer.getDataSource().addDataSet(jj, data);
    }
    // Add the plot renderer to the chart here!
    if (requests.length !=0)
    {
      chart.addRenderer(thisRenderer);
      // Modify the legend to include units
      modifyLegend(chart);

      // Set up the axis
      if(!autorange)
      {
        chart.getYAxis().setAutoRange(false);
        // A single axis uses the first device's Y limits for all devices.
        chart.getYAxis().setRange(yMin[0], yMax[0]);
        DoubleArray yAxisSteps = chart.getYScale().getStepsDefinition().getSteps();
        double smalle = Math.floor(yAxisSteps.get(1)/10f); 
        chart.getYScale().setStepUnit(null,smalle);
      }
      else
        chart.getYAxis().setAutoRange(true);
    }
  }

  // Create DataSets for the chart
  private static void createDataSets_MultiAxis(Chart parentChart)
  {
    parentChart.removeAllRenderers();

    //Create a set of Data for each Device
    for (int ii = 0; ii < requests.length; ii++)
    {
      ScatterChartRenderer thisRenderer = null;
      if (pointplot)
      {
        thisRenderer = new ScatterChartRenderer();
      }
      else
      {
        thisRenderer = new PolylineChartRenderer();
      }

      // plotColors has eight entries, so this indexing relies on no more than eight requests. Each
      // renderer has a single data set, so it only needs style 0.
      thisRenderer.setStyle(0, plotColors[ii]); // For multi-axis, setup a single color index for each dataset!
      DefaultDataSource dataSource = new DefaultDataSource();
      thisRenderer.setDataSource(dataSource);

      int dataPts = deviceRange.getEndIndex() - deviceRange.getStartIndex() +1;
      String title = deviceNames[ii];
      DefaultDataSet data = new DefaultDataSet(title, dataPts, true);
      thisRenderer.getDataSource().addDataSet(data);
      //Add the Data and Renderer to the parentChart at location ii
      parentChart.addRenderer(ii, thisRenderer);

      // Set the color of the axis scale to match the renderer plot
      java.awt.Color stroke = thisRenderer.getStyle(0).getStrokeColor();
      Scale yscale = parentChart.getYScale(ii);
      yscale.setForegroundColor(stroke);
      yscale.setTitleColor(stroke);
      yscale.getLabelRenderer().setForeground(stroke);
      // The legend is hidden in multi-axis mode, so the units are shown in the axis title.
      parentChart.getYScale(ii).setTitle(deviceNames[ii]+unitsText[ii]);

      // Handle the Auto-Range setup
      if(!autorange)
      {
        parentChart.getYAxis(ii).setAutoRange(false);
        // Each axis uses the Y limits of its own device.
        parentChart.getYAxis(ii).setRange(yMin[ii], yMax[ii]);
        DoubleArray yAxisSteps = parentChart.getYScale(ii).getStepsDefinition().getSteps();
        double smalle = Math.floor(yAxisSteps.get(1)/10f); 
        parentChart.getYScale(ii).setStepUnit(null,smalle);
      }
      else
        parentChart.getYAxis(ii).setAutoRange(true);
    }
  }

  // Start a reading job for the requests with the matching callback
  private void initJob(String[] dmqRequest)
  {
    // An undisposed job is disposed first so only one job delivers data.
    if (readingJob != null)
    {
      if (!readingJob.isDisposed())
      {
        stop();
      }
    }
    int len =  dmqRequest.length;
    for (int ii = 0;  ii< len; ii++) 
    {
      System.out.println("Request: "+ dmqRequest[ii]);
    }
    // The callback type must match the chart layout: the multi-axis callback reads renderer jj,
    // while the single-axis one reads every data set of renderer 0. This is why MultiAxis stops
    // and restarts the job around the rebuild.
    if (multiaxis)
    {
      //Register the DataCallback_MultiAxis class
      readingJob = DIODMQ.readDevice(dmqRequest, new DmqDataCallback_MultiAxis());
    }
    else
    {
      //Register the DataCallback class
      readingJob = DIODMQ.readDevice(dmqRequest, new DmqDataCallback());
    }
  }

  // Dispose the current reading job, ignoring any error
  private static void stop()
  {
    try
    {
      // If readingJob is null or already disposed, the exception is swallowed, so stopping before
      // any job exists has no effect.
      readingJob.dispose();
      System.out.println("Stopping current job!");
    }
    catch(Exception exception) {}
  }

  /** 
   * Data Callback when the data changes for the selected device.
   * Provides Array Data.
   */
  class DmqDataCallback extends TimedNumberCallback
  {    
    public void dataChanged(String request, TimedNumber before) 
    {
      // Ignore data while the plot is being updated
      if (PlotUpdating)
      {
        return;
      }
      else if(before instanceof TimedDoubleArray)
      {
        TimedDoubleArray timednumber = (TimedDoubleArray) before;
        int elementNumber;

        // In single-axis mode all data sets live in renderer 0.
        ChartRenderer thisRenderer = chart.getRenderer(0);
        for(int jj=0;jj< thisRenderer.getDataSource().getDataSetsCount();jj++)
        {
          DefaultDataSet data = (DefaultDataSet) thisRenderer.getDataSource().getDataSet(jj);
          DiscreteRequest dRequest = (DiscreteRequest) DiscreteRequest.parse(request);
          String itemName= dRequest.getDevice();

          // Matching is by device name only, so a device listed twice fills both of its data sets.
          if(itemName.equals(data.getName().trim()))
          {
            elementNumber=0;
            int indexStart = deviceRange.getStartIndex();
            int item1 = data.getDataCount();

            // An empty data set gets its points appended on the first delivery. Later deliveries
            // overwrite the points in place by index, so the data set keeps the same size.
            if (item1 <= 0)
            {
              for(Double item : timednumber ) 
              {
                data.add(  indexStart + elementNumber++ , item.doubleValue());
              }
            }
            else 
            {
              for(Double item : timednumber ) 
              {
                // Java evaluates arguments left to right, so the set index and the X value both
                // use the old elementNumber before the increment. With start index 5, element 0 is
                // set at slot 0 with X 5, element 1 at slot 1 with X 6.
                data.set(elementNumber, indexStart + elementNumber++, item.doubleValue());
              }
            }

            // Handle setup Axis Autorange
            if (autorange)
            {
              // Under auto range the Y scale can change with new data, so the minor step is
              // recomputed; steps may be null.
              DoubleArray yAxisSteps = chart.getYScale().getStepsDefinition().getSteps();
              if(yAxisSteps != null)
              {
                double smalle = Math.floor(yAxisSteps.get(1)/10f); 
                chart.getYScale().setStepUnit(null,smalle);
              }
            }

            //Update the Data Window if it is open!
            updateArrayDeviceData(itemName, timednumber);
          }
        }
      }
      else
      {
        // Non-array readings are only printed.
        System.out.println(before); 
      }
    }
  }

  /** 
   * Data Callback when the data changes for the selected device.
   * Provides Array Data.  Used for Multi-axis Plots
   */
  class DmqDataCallback_MultiAxis extends TimedNumberCallback 
  {    
    public void dataChanged(String request, TimedNumber before) 
    {
      // Ignore data while the plot is being updated
      if (PlotUpdating)
      {
        return;
      }
      else if(before instanceof TimedDoubleArray)
      {
        TimedDoubleArray timednumber = (TimedDoubleArray) before;
        int elementNumber;

        for (int jj = 0; jj < requests.length; jj++)
        {
          ChartRenderer thisRenderer = chart.getRenderer(jj);
          // Each multi-axis renderer holds exactly one data set.
          DefaultDataSet data = (DefaultDataSet) thisRenderer.getDataSource().getDataSet(0); //Note index = 0 for mulit-axis only!

          DiscreteRequest dRequest = (DiscreteRequest) DiscreteRequest.parse(request);
          String itemName= dRequest.getDevice();

          if(itemName.equals(data.getName().trim()))
          {
            elementNumber=0;
            int indexStart = deviceRange.getStartIndex();
            int item1 = data.getDataCount();

            if (item1 <= 0)
            {
              for(Double item : timednumber ) 
              {
                data.add(  indexStart + elementNumber++ , item.doubleValue());
              }
            }
            else 
            {
              for(Double item : timednumber ) 
              {
                data.set(elementNumber, indexStart + elementNumber++, item.doubleValue());
              }
            }

            // Handle setup Axis Autorange
            if (autorange)
            {
              // Scale jj belongs to renderer jj.
              DoubleArray yAxisSteps = chart.getYScale(jj).getStepsDefinition().getSteps();
              if(yAxisSteps != null)
              {
                double smalle = Math.floor(yAxisSteps.get(1)/10f); 
                chart.getYScale(jj).setStepUnit(null,smalle);
              }
            }

            //Update the Data Window if it is open!
            updateArrayDeviceData(itemName, timednumber);
          }
        }
      }
      else
      {
        System.out.println(before); 
      }
    }
  }

  // Main Method to run
  public static void main(String[] args) 
  {
    ApplicationManager.init(args);
    // frame is assigned here, after the constructor. Static code that uses frame must run after
    // this line.
    frame = new ArrayDevicePlotter();

    toolbar = new ApplicationToolBar(frame);
    toolbar.add(plotSetupButton);
    toolbar.add(dataDisplayButton);
    toolbar.add(textEventField);
    frame.addToolBar(toolbar);

    // The "None" items stay hidden; they are only selected from code by the other event group's
    // action.
    frame.getWidget("Period#None").setVisible(false); //Hide this menu item
    frame.getWidget("Event$None").setVisible(false); //Hide this menu item

    // Build the requests and set up the plot
    setupArrayDevicePlotter();

    //Setup Data Table even if not shown 
    setupArrayDeviceData();
  }

  // Actions to take place when application starts
  @Override
  public void applicationStart() 
  {
    // With no devices, no job is started and the running state is reset.
    if (requests == null || requests.length == 0)
    {
      JOptionPane.showMessageDialog(frame, "No Devices in List to Plot!", "Device List Empty", JOptionPane.WARNING_MESSAGE);
      if(frame.isAppRunning())
      {
        frame.setAppToStop();
      }
      return;
    }
    else
      initJob(requests);
  }

  // Actions to take place when application stops
  @Override
  public void applicationStop() 
  {
    stop();
  }

  /**
   * Shutdown handler which saves the plot parameters and stops the reading job on shutdown.
   */
  private class ShutdownHookImpl extends Thread 
  {
    ArrayDevicePlotter theProcess;

    ShutdownHookImpl(ArrayDevicePlotter theProcess) 
    {
      this.theProcess = theProcess;
    }

    @Override
    public void run() 
    {
      // Parameters are saved before the job is stopped.
      theProcess.setParamProperties();
      theProcess.applicationStop();
    }
  }

  // Action feature to "More Information" about ArrayDevicePlotter
  AbstractAction MoreInfo = new AbstractAction() 
    {
      @Override
      public void actionPerformed(ActionEvent e) 
      {
        JOptionPane.showMessageDialog(frame,"      Array Device Plotter\n           developed by\n          Jordan Q. Sample\nExample Research Group\n           Copyright 2013");
      }
    };

    // Action feature to modify between Line and Point Plotting
    AbstractAction PlotPoint = new AbstractAction() 
      {
        @Override
        public void actionPerformed(ActionEvent event) 
        {
          // When an item is selected, update the displayed selection and take action
          JControlsCheckMenuItem selectedItem = (JControlsCheckMenuItem) event.getSource();
          if (selectedItem.isSelected())
            pointplot = true;
          else
            pointplot = false;

          // PlotUpdating is raised while the data sets are rebuilt so both callbacks skip
          // deliveries during the rebuild. The job keeps running, and the new empty data sets are
          // refilled by append on the next delivery.
          PlotUpdating = true;

          if (multiaxis)
            createDataSets_MultiAxis(chart);
          else
            createDataSets(chart);

          PlotUpdating = false;
        }
      };

      // Action feature to modify between Auto Range vs User Range on Y Axis Plotting
      AbstractAction AutoRange = new AbstractAction() 
        {
          @Override
          public void actionPerformed(ActionEvent event) 
          {
            // When an item is selected, update the displayed selection and take action
            JControlsCheckMenuItem selectedItem = (JControlsCheckMenuItem) event.getSource();
            if (selectedItem.isSelected())
              autorange = true;
            else
              autorange = false;

            PlotUpdating = true;

            if (multiaxis)
              createDataSets_MultiAxis(chart);
            else
              createDataSets(chart);

            PlotUpdating = false;
          }
        };

        // Action feature to modify between Multiple Y Axes vs Single Y Axis for Plotting
        AbstractAction MultiAxis = new AbstractAction() 
          {
            @Override
            public void actionPerformed(ActionEvent event) 
            {
              // When an item is selected, update the displayed selection and take action
              JControlsCheckMenuItem selectedItem = (JControlsCheckMenuItem) event.getSource();
              if (selectedItem.isSelected())
                multiaxis = true;
              else
                multiaxis = false;

              // This must stop the job because the callback type depends on multiaxis.
              boolean appState = false;

              // Save state of any running processes
              if(readingJob != null)
              {
                appState = !readingJob.isDisposed();
              }
              if(appState)
              {
                applicationStop(); //If is running, Stop the process
              }

              // Update the plot here
              frame.invalidate();

              // Rebuild the chart with the selected axis setup
              frame.getWidget("Action4").setEnabled(multiaxis); //Note: 4 is SyncAxis MenuItem
              frame.removePanel(chart);
              chart=createChart();
              frame.addPanel(chart);
              if (multiaxis)
                createDataSets_MultiAxis(chart);
              else
                createDataSets(chart);

              frame.getWidget("Action4").setSelected(insynch); //Note: 4 is SyncAxis MenuItem
              frame.validate();

              if (appState)
                applicationStart(); //Restart the process if it was running
            }
          };

          // Action feature to synchronize the Y Axis on the plot
          AbstractAction SynchAxis = new AbstractAction() 
            {
              @Override
              public void actionPerformed(ActionEvent event) 
              {
                // When an item is selected, update the displayed selection and take action
                JControlsCheckMenuItem selectedItem = (JControlsCheckMenuItem) event.getSource();
                if (selectedItem.isSelected())
                  insynch = true;
                else
                  insynch = false;

                PlotUpdating = true;

                // Synchronize or Take down synchronize axis
                synchChartYAxis(chart, insynch);

                PlotUpdating = false;
              }
            };

            // Action feature to set up the plot using the DEFAULT Event instead of CLOCK EVENTS
            AbstractAction DefaultEvent = new AbstractAction() 
              {
                @Override
                public void actionPerformed(ActionEvent event) 
                {
                  // When an item is selected, update the displayed selection and take action
                  JControlsCheckMenuItem selectedItem = (JControlsCheckMenuItem) event.getSource();

                  // If the Default Event is selected, I disable _both_ the Clock and Periodic Events!
                  frame.getWidget("Action6").setEnabled(!selectedItem.isSelected());
                  frame.getWidget("Action7").setEnabled(!selectedItem.isSelected());

                  boolean appState = false;

                  // Save state of any running processes
                  if(readingJob != null)
                  {
                    appState = !readingJob.isDisposed();
                  }
                  if(appState)
                  {
                    applicationStop(); //If is running, Stop the process
                  }

                  // If there is Default Event request selected
                  if (selectedItem.isSelected())
                  {
                    // Unchecking restores the event that was active before DEFAULT.
                    makeDMQEventRequests(BuildDMQRequest.EventType.DEFAULT);
                  }
                  else
                  {
                    makeDMQEventRequests(lastevent);
                  }

                  if (appState)
                    applicationStart(); //Restart the process if it was running
                }
              };

              // Action feature to set up the plot using a Periodic Refresh with respect to one period
              AbstractAction PeriodicEvent = new AbstractAction() 
                {
                  @Override
                  public void actionPerformed(ActionEvent event) 
                  {
                    // Get the period selected
                    String [] temp = event.getActionCommand().trim().split("[#]");
                    periodInterval = Integer.parseInt(temp[1],10); //convert to a base 10 #

                    // When a new Periodic Event is selected, select the hidden None Clock Event item
                    frame.getWidget("Event$None").setSelected(true);

                    boolean appState = false;

                    // Save state of any running processes
                    if(readingJob != null)
                    {
                      appState = !readingJob.isDisposed();
                    }
                    if(appState)
                    {
                      applicationStop(); //If is running, Stop the process
                    }

                    // Build the periodic requests
                    makeDMQEventRequests(BuildDMQRequest.EventType.PERIODIC);

                    if (appState)
                      applicationStart(); //Restart the process if it was running
                  }
                };

                // Action feature to set up the plot using a Specific Clock Event 
                AbstractAction ClockEvent = new AbstractAction() 
                  {
                    @Override
                    public void actionPerformed(ActionEvent event) 
                    {
                      // Get the Clock Event selected
                      String [] temp = event.getActionCommand().trim().split("[$]");
                      // The split pattern is a character class because a bare $ is an end-of-input
                      // anchor in a regular expression. "Event$1C" splits into "Event" and "1C",
                      // which parses as hex to event 28.
                      eventNumber = Integer.parseInt(temp[1],16); //convert to a hex #

                      // When a new Clock Event is selected, select the hidden None Periodic Event item
                      frame.getWidget("Period#None").setSelected(true);

                      boolean appState = false;

                      // Save state of any running processes
                      if(readingJob != null)
                      {
                        appState = !readingJob.isDisposed();
                      }
                      if(appState)
                      {
                        applicationStop(); //If is running, Stop the process
                      }

                      // Build the clock event requests
                      makeDMQEventRequests(BuildDMQRequest.EventType.CLOCK);

                      if (appState)
                        applicationStart(); //Restart the process if it was running
                    }
                  };

                  // Action for the hidden "None" menu items, which does nothing
                  AbstractAction NoEvent = new AbstractAction() 
                    {
                      @Override
                      public void actionPerformed(ActionEvent event) 
                      {
                        //Do Nothing Menu Feature!
                      } 
                    };

                    // Action to bring the Plot Setup dialog to the forefront defining the device request
                    AbstractAction SetupPlot = new AbstractAction() 
                      {
                        @Override
                        public void actionPerformed(ActionEvent event) 
                        {
                          // The dialog is built once with the current values; later opens restore
                          // it with its own retained state.
                          if (setupDialog == null)
                          {
                            // Initialize User Setup Dialog
                            setupDialog = new PlotSetup(frame,true);
                            setupDialog.initFieldsPlotSetup(deviceNames, deviceRange, yMin, yMax);
                            setupDialog.showPlotSetup(frame);
                          }
                          else
                          {
                            setupDialog.restorePlotSetup(frame);
                          }

                          // Get Device and Plot setup information
                          deviceRange = setupDialog.getDeviceRange();
                          deviceNames = setupDialog.getDeviceNames();
                          yMin = setupDialog.getDeviceYMin();
                          yMax = setupDialog.getDeviceYMax();

                          // Set up the plot using the new plot!
                          updateArrayDevicePlotter();
                          // Set up the data table using the new plot data!
                          setupArrayDeviceData();
                        }
                      };

                      // Action to create or bring the Data Display window to the forefront 
                      AbstractAction PlotDataDisplay = new AbstractAction() 
                        {
                          @Override
                          public void actionPerformed(ActionEvent event) 
                          {
                            // A new window is made when none exists or the last one was disposed.
                            // The table is kept and reused across windows.
                            if((dataWindow == null) || (!dataWindow.isDisplayable()))
                            {
                              if (dataTable == null)
                              {
                                dataTable = new ArrayDeviceData();
                              }
                              dataWindow = new ArrayDeviceDataDisplay();
                              dataWindow.addPanel(dataTable);
                            }
                            dataTable.setupTable(deviceRange,deviceNames);
                          }
                        };
}
