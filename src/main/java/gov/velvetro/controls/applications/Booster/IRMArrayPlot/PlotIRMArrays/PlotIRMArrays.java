/*
 * Reads three 512-element array devices on a clock event and draws them, with optional wavelet
 * filtering, in six plot panels grouped under three tabs. The constructors build the device list,
 * register this object for a reset event and a reading event, build the plot frame and buffers,
 * and only then start acquisition, because update() draws into those panels. After each reset
 * event, update() reads the arrays on the first reading event only and hands them to plotArray().
 * The menu actions either flip the filter flag or switch the reading event by stopping,
 * re-registering and restarting acquisition. A static flag makes update() return early while a
 * plot is in progress.
 */
package gov.velvetro.controls.applications.Booster.IRMArrayPlot.PlotIRMArrays;

import gov.velvetro.controls.applications.Booster.IRMArrayPlot.simpleplot.PlotAxis;
import gov.velvetro.controls.applications.Booster.IRMArrayPlot.simpleplot.PlotLimits;
import gov.velvetro.controls.applications.Booster.IRMArrayPlot.simpleplot.PlotPanel;
import gov.velvetro.controls.applications.Booster.IRMArrayPlot.simpleplot.PlotType;
import gov.velvetro.controls.applications.Booster.IRMArrayPlot.simpleplot.TickMarks;
import gov.velvetro.controls.applications.Booster.IRMArrayPlot.utilities.FindPeaks;
import gov.velvetro.controls.applications.Booster.IRMArrayPlot.wavelets.Threshold;
import gov.velvetro.controls.applications.Booster.IRMArrayPlot.wavelets.WaveletTransform1D;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.items.EventDataItem;
import gov.velvetro.controls.daq.oac.clients.brfoac.ControlsReadings.ControlsDevice;
import gov.velvetro.controls.daq.oac.clients.brfoac.ControlsReadings.ControlsDeviceList;
import gov.velvetro.controls.daq.oac.clients.brfoac.ControlsReadings.DeviceReadings;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.geom.Point2D;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

/**
 * OAC-EDA plot to show IRM device Array readings.
 */
public class PlotIRMArrays implements DataEventObserver {

 /**
  * Sample rate in Hz for the frequency calculation; it equals 1 / SAMPLE_PERIOD, since 0.08 ms per
  * sample gives 12500 samples per second.
  */
 private static final double COLLECTION_RATE = 12500.0;
 /**
  * Milliseconds per array element; element i is drawn at x = i * 0.08, so 512 elements span 40.96
  * ms.
  */
 private static final double SAMPLE_PERIOD = .08;
 private static final int SAMPLE_POINTS = 512;
 private static final int N_POINTS = SAMPLE_POINTS - 1;
 /**
  * Threshold applied to the RF-sum wavelet coefficients before the inverse transform.
  */
 private static final double RF_NOISE_THRESHOLD = 24.0;
 private static final double PEAK_DIODE_NOISE_THRESHOLD = 0.033;

 /**
  * Static, so it is shared by every instance; update() returns while it is set.
  */
 private static boolean lock = false;

 private ControlsDeviceList controlsList = null;

 private DataEvent resetEvent = null;
 private DataEvent readingEvent = null;
 private DeviceReadings deviceReadings = null;
 private EventDataItem eventItem = null;

 private String chgDevice = "B:IRMCHG[0:511]";
 private String rfsDevice = "B:IRMRFS[0:511]";
 private String pddDevice = "B:IRMPDD[0:511]";
 private int bstrResetEvent = 0x12;
 private int dataCollectionEvent = 0x1D;
 /**
  * Event chosen from the menu. A command that matches none of the branches in selectEvent leaves
  * the previous choice in place.
  */
 private int useEvent = dataCollectionEvent;
 private int eventCount = 0;
 private boolean waveletFilter = true;

 /**
  * Single buffer reused for every time plot; it is refilled before each drawPlot call. Input
  * arrays must not exceed SAMPLE_POINTS elements.
  */
 private Point2D.Double theArray [] = null;

 private Point2D.Double theCoefficients [] = null;

 private Point2D.Double freqArray [] = null;

 private gov.velvetro.controls.daq.oac.clients.brfoac.ControlsReadings.ControlsDevice device = null;

 private ApplicationPlotFrame frame = null;
 private PlotPanel mainPanel1 = null;
 private PlotPanel mainPanel2 = null;
 private PlotPanel mainPanel3 = null;
 private PlotPanel panel1 = null;
 private PlotPanel panel2 = null;
 private PlotPanel panel3 = null;
 private PlotPanel panel4 = null;
 private PlotPanel panel5 = null;
 private PlotPanel panel6 = null;

 /**
  * Flipping the flag affects the next plotArray call. The wavelet filter setup in arrayPlot runs
  * only once, at construction.
  */
 AbstractAction toggleFilter = new AbstractAction() {
  @Override
  public void actionPerformed(ActionEvent e) {
   if (waveletFilter) {
    waveletFilter = false;
   } else {
    waveletFilter = true;
   }
  }
 };

 AbstractAction selectEvent = new AbstractAction() {
  @Override
  public void actionPerformed(ActionEvent e) {
   String type = e.getActionCommand();
   if (type.equals("Eventx17")) {
    useEvent = 0x17;
   }
   if (type.equals("Eventx19")) {
    useEvent = 0x19;
   }
   if (type.equals("Eventx1D")) {
    useEvent = 0x1D;
   }
   // Stopping first halts the old observation and data acquisition. It also nulls deviceReadings,
   // so startReading builds new readings bound to the new event.
   stopReading();
   dataCollectionEvent = useEvent;
   readingEvent = new ClockEvent(dataCollectionEvent);
   // A fresh EventDataItem is registered for the reset event and the new reading event.
   initObserverEvent();
   startReading();
  }
 };

 /**
  * Constructor for the PlotIRMArrays application.
  */
 public PlotIRMArrays() {

  resetEvent = new ClockEvent(bstrResetEvent);
  readingEvent = new ClockEvent(dataCollectionEvent);
  initDAQReading(chgDevice, rfsDevice, pddDevice);
  // Both events must exist before registration; arrayPlot must run before startReading so the
  // panels and buffers exist when update() fires.
  initObserverEvent();
  frame = null;
  arrayPlot();
  startReading();
 }

 /**
  * Constructor for the PlotIRMArrays application.
  */
 public PlotIRMArrays(JFrame fr) {

  resetEvent = new ClockEvent(bstrResetEvent);
  readingEvent = new ClockEvent(dataCollectionEvent);
  initDAQReading(chgDevice, rfsDevice, pddDevice);
  initObserverEvent();
  // The frame passed in must be an ApplicationPlotFrame, or this cast throws ClassCastException.
  frame = (ApplicationPlotFrame)fr;
  frame.validate();
  frame.setVisible(true);
  arrayPlot();
  startReading();
 }

 private void initDAQReading(String device1, String device2, String device3) {

  controlsList = new ControlsDeviceList();
  controlsList.putDevice(device1);
  controlsList.putDevice(device2);
  controlsList.putDevice(device3);
 }

 private void initObserverEvent() {

  eventItem = new EventDataItem();
  // Registering this object for both events makes every reset and reading event arrive in
  // update().
  eventItem.add((ClockEvent)resetEvent, this);
  eventItem.add((ClockEvent)readingEvent, this);
  System.out.println(eventItem.listEventJob());
 }

 private void arrayPlot() {

  PlotAxis xAxis = null;
  PlotAxis yAxis = null;
  PlotLimits plotLimits = null;
  PlotType plotType = null;
  PlotPanel plotPanel = null;

  Dimension dim =  Toolkit.getDefaultToolkit().getScreenSize();
  plotPanel = new PlotPanel(dim);
  mainPanel1 = plotPanel.addEmptyPanel("Beam Charge and RF Sum");
  mainPanel2 = plotPanel.addEmptyPanel("Peak Diode Signal and Quadrupole Oscillations");
  mainPanel3 = plotPanel.addEmptyPanel("Other Diagnostics");
  // The no-argument constructor leaves frame null, so a screen-sized frame is created here;
  // otherwise the panel is added to the supplied frame.
  if (frame == null) {
   frame = new ApplicationPlotFrame(plotPanel);
   frame.setSize(dim);
  } else {
   frame.addPanel(plotPanel);
  }
  frame.addMenuAction("Filter", toggleFilter);
  frame.addMenuAction("Eventx12", selectEvent);
  frame.addMenuAction("Eventx17", selectEvent);
  frame.addMenuAction("Eventx19", selectEvent);
  frame.addMenuAction("Eventx1D", selectEvent);

  // The time axis is shared by all plots except the coefficients plot.
  xAxis = new PlotAxis( "MilliSeconds", Color.blue, new TickMarks(10, 4), false);
  yAxis = new PlotAxis( "E12", Color.BLUE, new TickMarks(10, 5), true);
  panel1 = new PlotPanel( frame.getSize(), "IRM Charge Array Plot", xAxis, yAxis);
  // The x range runs from 0 to SAMPLE_POINTS * SAMPLE_PERIOD = 40.96 ms.
  plotLimits = new PlotLimits( 0.0, -1.0, SAMPLE_POINTS * SAMPLE_PERIOD, 9.0);
  plotType = new PlotType( 2);
  panel1.addPlotAttributes( plotLimits, plotType, Color.RED);
  mainPanel1.addSubPanel( panel1);

  yAxis = new PlotAxis( "KV / Turn", Color.BLUE, new TickMarks(6, 5), true);
  panel2 = new PlotPanel( frame.getSize(), "IRM RF Sum Array Plot", xAxis, yAxis);
  plotLimits = new PlotLimits( 0.0, 0.0, SAMPLE_POINTS * SAMPLE_PERIOD, 1200.0);
  plotType = new PlotType( 2);
  panel2.addPlotAttributes( plotLimits, plotType, Color.GREEN);
  mainPanel1.addSubPanel( panel2);

  yAxis = new PlotAxis( "Volts", Color.BLUE, new TickMarks(10, 5), true);
  panel3 = new PlotPanel( frame.getSize(), "IRM Peak Det Array Plot", xAxis, yAxis);
  plotLimits = new PlotLimits( 0.0, 0.0, SAMPLE_POINTS * SAMPLE_PERIOD, 1.0);
  plotType = new PlotType( 2);
  panel3.addPlotAttributes( plotLimits, plotType, Color.BLUE);
  mainPanel2.addSubPanel( panel3);

  yAxis = new PlotAxis( "Amplitude", Color.BLUE, new TickMarks(10, 5), true);
  panel4 = new PlotPanel( frame.getSize(), "Quadrupole Oscillations Plot", xAxis, yAxis);
  plotLimits = new PlotLimits( 0.0, -0.03, SAMPLE_POINTS * SAMPLE_PERIOD, 0.03);
  plotType = new PlotType( 2);
  panel4.addPlotAttributes( plotLimits, plotType, Color.DARK_GRAY);
  mainPanel2.addSubPanel( panel4);

  PlotAxis elementAxis = new PlotAxis( "Array Element", Color.blue, new TickMarks(8, 4), true);
  yAxis = new PlotAxis( "Amplitude", Color.BLUE, new TickMarks(10, 5), true);
  panel5 = new PlotPanel( frame.getSize(), "Quadrupole Oscillations Coefficients", elementAxis, yAxis);
  // The coefficients plot uses array index 0 to 512 as x, not time.
  plotLimits = new PlotLimits( 0.0, -0.15, (double)SAMPLE_POINTS, 0.15);
  plotType = new PlotType( 4);
  panel5.addPlotAttributes( plotLimits, plotType, Color.GRAY);
  mainPanel3.addSubPanel( panel5);

  yAxis = new PlotAxis( "Frequency (Hz)", Color.BLUE, new TickMarks(10, 5), true);
  panel6 = new PlotPanel( frame.getSize(), "Quadrupole Oscillations Frequencies", xAxis, yAxis);
  plotLimits = new PlotLimits( 0.0, 2000.0, SAMPLE_POINTS * SAMPLE_PERIOD, 6300.0);
  plotType = new PlotType( 2);
  panel6.addPlotAttributes( plotLimits, plotType, Color.ORANGE);
  mainPanel3.addSubPanel( panel6);

  frame.setVisible(true);

  theArray = new Point2D.Double[SAMPLE_POINTS];
  theCoefficients = new Point2D.Double[SAMPLE_POINTS];
  freqArray = new Point2D.Double[SAMPLE_POINTS];

  if (waveletFilter) {
   WaveletTransform1D.pwtset( 16); // Daubechies Filter.
  }
 }

 private void plotArray(double inchg [], double inrfs [], double inpdd []) {

  int length = 0;
  boolean chgDetected = false;
  int lower = 0;
  int upper = 0;
  double x = 0.0;
  double theData []= null;
  double peakData []= null;
  double peakCoefficients []= null;

  // Each array is drawn only when it is non-null and non-empty, so a device with no new reading
  // leaves its panels unchanged.
  if (inchg != null) {
   length = inchg.length;
   if (length > 0) {
    for (int i = 0; i < length; i++) {
     x = (double)i * SAMPLE_PERIOD;
     theArray[i] = new Point2D.Double( x, inchg[i]);
     // Finds the charge window. lower is the first index above 0.5, and upper is the first later
     // index at or below 0.5. For example, values 0, 0.2, 0.8, 1.0, 0.3 give lower=2 and upper=4.
     // If the charge never drops back, upper stays 0 and the window is empty.
     if (inchg[i] > 0.5) {
      if (!chgDetected) {
       chgDetected = true;
       lower = i;
      }
     } else {
      if (chgDetected && upper == 0) {
       upper = i;
      }
     }
    }
    panel1.drawPlot( theArray);
   }
  }
  if (inrfs != null) {
   length = inrfs.length;
   if (length > 0) {
    // theData refers to the reading array itself, so the transforms modify it in place. The
    // transform length is always SAMPLE_POINTS, whatever the input length.
    theData = inrfs;
    if (waveletFilter) {
     int first = 392;
     int last = 472;
     WaveletTransform1D.wavetrans1D( theData, SAMPLE_POINTS, 1);
     Threshold.absolute( theData, RF_NOISE_THRESHOLD, theData);
     // Zeroes coefficients 392 to 472, which is 81 entries, before transforming back to the time
     // domain.
     for (int i = first; i <= last; i++) {
      theData[i] = 0.0;
     }
     WaveletTransform1D.wavetrans1D( theData, SAMPLE_POINTS, -1);
    }
    for (int i = 0; i < length; i++) {
     x = (double)i * SAMPLE_PERIOD;
     theArray[i] = new Point2D.Double( x, theData[i]);
    }
    panel2.drawPlot( theArray);
   }
  }
  if (inpdd != null) {
   length = inpdd.length;
   if (length > 0) {
    theData = inpdd;
    // These start as all zeros and stay zero when the filter is off, so the oscillation,
    // coefficient and frequency plots then show zeros.
    peakData = new double[length];
    peakCoefficients = new double[length];
    if (waveletFilter) {
     int firstRemove = 368;
     int lastRemove = 480;
     int firstKeep = 176;
     int lastKeep = 208;
     int bkgrdFirst = 80;
     int bkgrdLast = 112;
     WaveletTransform1D.wavetrans1D( theData, SAMPLE_POINTS, 1);
     Threshold.absolute( theData, PEAK_DIODE_NOISE_THRESHOLD, theData);
     // Copies only coefficients 368 to 480, which is 113 entries, so peakData holds just that
     // band.
     for (int i = firstRemove; i <= lastRemove; i++) {
      peakData[i] = theData[i];
     }
     // A copy of the band is kept before the inverse transform, because that transform overwrites
     // peakData with its time-domain signal.
     peakCoefficients = peakData.clone();
     WaveletTransform1D.wavetrans1D( peakData, SAMPLE_POINTS, -1);
//  Zero the unwanted coefficient bands before the inverse transform.
     for (int i = bkgrdFirst; i <= bkgrdLast; i++) {
      theData[i] = 0.0;
     }
     for (int i = firstKeep; i <= lastKeep; i++) {
      theData[i] = 0.0;
     }
     for (int i = firstRemove; i <= lastRemove; i++) {
      theData[i] = 0.0;
     }
     // The remaining coefficients are transformed back and drawn as the filtered peak-diode
     // signal.
     WaveletTransform1D.wavetrans1D( theData, SAMPLE_POINTS, -1);
    }
    for (int i = 0; i < length; i++) {
     x = (double)i * SAMPLE_PERIOD;
     theArray[i] = new Point2D.Double( x, theData[i]);
    }
    panel3.drawPlot( theArray);
    for (int i = 0; i < length; i++) {
     x = (double)i * SAMPLE_PERIOD;
    // chgDetected can only be true when inchg was present. Inside the window the charge exceeds
    // 0.5, so this division never divides by zero. The band signal is normalised by beam charge
    // there and set to zero elsewhere.
    if ( chgDetected) {
     if (i >= lower && i < upper) {
     theArray[i] = new Point2D.Double( x, peakData[i] / inchg[i]);
     } else {
     theArray[i] = new Point2D.Double( x, 0.0);
     }
     theCoefficients[i] = new Point2D.Double( (double)i, peakCoefficients[i]);
    } else {
     theArray[i] = new Point2D.Double( x, 0.0);
     theCoefficients[i] = new Point2D.Double( (double)i, 0.0);
    }
    }
    panel4.drawPlot( theArray);
    panel5.drawPlot( theCoefficients);
    // Receives the normalised oscillation trace and the 12500 Hz rate and fills freqArray, which
    // is then drawn.
    FindPeaks.calcFrequencies( COLLECTION_RATE, theArray, freqArray);
    panel6.drawPlot( freqArray);
   }
  }
 }

 /**
  * Start Reading the data from the devices while listening for a digital event.
  */
 public void startReading() {
  // Creates the readings only when none exist, so repeated calls do not start a second
  // acquisition.
  if (deviceReadings == null) {
   deviceReadings = new DeviceReadings(controlsList, readingEvent);
   deviceReadings.startDaq();
  }
  if (eventItem != null) {
   // Observation starts even when acquisition already existed, which is the case after selectEvent
   // rebuilt eventItem.
   eventItem.startObserving( new AcceleratorSource(), 0L);
  }
 }

 /**
  * Stop Reading the data from the devices and stop the notification of digital events.
  */
 public void stopReading() {
  if (eventItem != null) {
   eventItem.stopObserving();
  }
  if (deviceReadings != null) {
   deviceReadings.stopDaq();
   // Clearing the reference lets the next startReading create readings bound to the current
   // readingEvent.
   deviceReadings = null;
  }
 }

 /**
  * Method used by the DataEvent class for notification of a digital event to update the screens.
  **/
 @Override
 public void update(DataEvent dataEvent, DataEvent triggerEvent) {

  double chgReadingArray [] = null;
  double rfsReadingArray [] = null;
  double pddReadingArray [] = null;

  // A reset event only re-arms plotting by clearing the counter; it never reads data.
  if (dataEvent.equals( resetEvent)) {
   if (eventCount != 0) {
    eventCount = 0;
   }
   return;
  }
  if (lock) {
  return;
  }
  if (dataEvent.equals( readingEvent)) {
   lock = true;
   // Only the first reading event after a reset, or the first overall, reads and plots; later
   // reading events just increment the counter.
   if (eventCount == 0) {
   device = controlsList.getDevice(chgDevice);
   // Each device is read only when it has a new reading for this event. Otherwise its array stays
   // null and plotArray skips it. The cast assumes each reading is a double array.
   if (device.hasNewDeviceReading(dataEvent)) {
    chgReadingArray = (double [])device.getDeviceReading(dataEvent);
   }
   device = controlsList.getDevice(rfsDevice);
   if (device.hasNewDeviceReading(dataEvent)) {
    rfsReadingArray = (double [])device.getDeviceReading(dataEvent);
   }
   device = controlsList.getDevice(pddDevice);
   if (device.hasNewDeviceReading(dataEvent)) {
    pddReadingArray = (double [])device.getDeviceReading(dataEvent);
   }
   plotArray( chgReadingArray, rfsReadingArray, pddReadingArray);
   }
   eventCount++;
   lock = false;
  }
  return;
 }
}
