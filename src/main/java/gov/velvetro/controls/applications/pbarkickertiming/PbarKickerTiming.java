/*
 * Measures how far apart in time the three modules of a selected kicker fire, using three
 * oscilloscope channels, and lets the operator correct one module's timing through accelerator
 * device settings. A menu action picks the kicker and starts InitializeScope on a background
 * thread to connect to that kicker's scope. The start button then runs GetScopeTraceData, which
 * reads the three channels, requests the module and bunch train length readings, plots the traces,
 * finds each trace's peak and the midpoint of its half-height envelope, and calls
 * checkKickerTiming. checkKickerTiming compares the pairwise differences with a 20 ns limit and
 * offers a suggested single-module change, manual entry, or a restore of the values first read.
 * Device readings arrive asynchronously in reading(), which fills static module and bunch train
 * fields that the later settings depend on, so much of the state is shared between the worker
 * threads, the callbacks and the Swing handlers.
 */
package gov.velvetro.controls.applications.pbarkickertiming;

import cern.jdve.Chart;
import cern.jdve.ChartRenderer;
import cern.jdve.Style;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.data.DefaultDataSource;
import cern.jdve.graphic.DefaultRenderingHint;
import cern.jdve.interactor.ScrollInteractor;
import cern.jdve.interactor.ZoomInteractor;
import cern.jdve.renderer.PolylineChartRenderer;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.dialogs.MessageViewer;
import gov.velvetro.controls.framework.helpers.ControlsWidget;
import gov.velvetro.controls.tools.scopes.TDS3xxxScopeControl;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;

/**
 * Measures the relative timing of the three modules of a PBAR kicker from oscilloscope
 * traces and adjusts the module timing through ACNET.
 */

public final class PbarKickerTiming extends JControlsFrame implements ReadingCallback, SettingCallback,
                                                                      SettingCompleteCallback
{
   private static final long serialVersionUID = 1L;
   /**
    * Every publishMessage call and every dialog from the post methods is also written here: error
    * dialogs at SEVERE, and status, warning and information messages at INFO.
    */
   private static Logger logger =
         Logger.getLogger( "gov.velvetro.controls.applications.pbarKickerTiming" );
   /**
    * Assigned from the application manager at start-up. setACNETDevices and readACNETDevices each
    * fetch the DAQ user again into a local variable instead of reading this field.
    */
   private DaqUser user;
   /**
    * Set by main to the frame it creates. The rest of the class works through this or through
    * static fields rather than through this reference.
    */
   private static PbarKickerTiming pbarKickerTiming = null;
   /** Controls the oscilloscope of the selected kicker. */
   private TDS3xxxScopeControl tds3xxxScopeControl = null;
   /**
    * Formats envelope times in seconds as a mantissa with up to three fractional digits and an
    * exponent, so 2.5E-7 seconds prints as "2.5E-7".
    */
   private static DecimalFormat exp = new DecimalFormat( "0.###E0" );
   /**
    * Prints time differences in nanoseconds with at least two integer digits and exactly two
    * decimals, so 5.5 prints as "05.50" and -27.5 as "-27.50".
    */
   private DecimalFormat nanoSecondFormat = new DecimalFormat( "00.00" );
   /**
    * Three decimals for the bunch train length shown in the text field, so a reading of 1.5 shows
    * as "1.500".
    */
   private DecimalFormat bunchTrainLengthFormat = new DecimalFormat( "0.000" );
   /**
    * Three decimals for module setting values in status text and dialogs. For example, 4.4725
    * prints as "4.473" under the default half-even rounding, although the unrounded value is what
    * gets sent.
    */
   private DecimalFormat infoFormat = new DecimalFormat( "0.000" );
   /**
    * Seconds per nanosecond. findEnvelopePeakTime divides envelope time differences by it, so a
    * difference of 3.0E-8 s becomes 30 ns for comparison with TIMING_THRESHOLD.
    */
   private double nanosecond = 1.0E-09;
   /**
    * Receives each channel as the scope control returns it. GetScopeTraceData then stores this
    * same reference into the raw trace field for that channel, so each channel's field points at
    * the array from its own read. Rows are used as [time in seconds, volts].
    */
   private double[][] scaledWaveformDataPoints = null;
   /** The raw trace data from scope trace 1. */
   private static double[][] rawTraceOneData = null;
   /** The raw trace data from scope trace 2. */
   private static double[][] rawTraceTwoData = null;
   /** The raw trace data from scope trace 3. */
   private static double[][] rawTraceThreeData = null;
   /** The raw trace data for trace one around the max peak power.  Range = max - 100 to max + 100. */
   private static double[][] rawTraceOnePeakData = new double[ 201 ][ 4 ];
   /** The raw trace data for trace two around the max peak power.  Range = max - 100 to max + 100. */
   private static double[][] rawTraceTwoPeakData = new double[ 201 ][ 4 ];
   /** The raw trace data for trace three around the max peak power.  Range = max - 100 to max + 100. */
   private static double[][] rawTraceThreePeakData = new double[ 201 ][ 4 ];
   /** Trace one data between the half height points of the peak's rising and falling edges. */
   private static double[][] rawTraceOneEnvelopeData = null;
   /** Trace two data between the half height points of the peak's rising and falling edges. */
   private static double[][] rawTraceTwoEnvelopeData = null;
   /** Trace three data between the half height points of the peak's rising and falling edges. */
   private static double[][] rawTraceThreeEnvelopeData = null;
   /** Trace one peak data smoothed with a running average over the points on both sides
    * of each data point.
    */
   private static double[][] smoothedTraceOnePeakData = new double[ 201 ][ 4 ];
   /** Trace two peak data smoothed with a running average over the points on both sides
    * of each data point.
    */
   private static double[][] smoothedTraceTwoPeakData = new double[ 201 ][ 4 ];
   /** Trace three peak data smoothed with a running average over the points on both sides
    * of each data point.
    */
   private static double[][] smoothedTraceThreePeakData = new double[ 201 ][ 4 ];
   /**
    * Module 1 value taken from its first reading after a kicker is selected. Restore sends these
    * three original values back, and refuses if any of them is still 0.0.
    */
   private static double module1OriginalAcnetReadingValue = 0.0;
   /**
    * Module 2 counterpart of the original value above, captured once per kicker selection.
    */
   private static double module2OriginalAcnetReadingValue = 0.0;
   /**
    * Module 3 counterpart of the original value above, captured once per kicker selection.
    */
   private static double module3OriginalAcnetReadingValue = 0.0;
   /**
    * Latest module 1 reading. Every successful reading updates it, including the re-reads after a
    * setting. changeModuleTime adds the correction to it, and the manual dialog pre-fills its
    * field from it.
    */
   private static double module1ChangedAcnetReadingValue = 0.0;
   /**
    * Latest module 2 reading; same role as the module 1 field above.
    */
   private static double module2ChangedAcnetReadingValue = 0.0;
   /**
    * Latest module 3 reading; same role as the module 1 field above.
    */
   private static double module3ChangedAcnetReadingValue = 0.0;
   /**
    * Time in seconds of the midpoint between trace one's half-height rising and falling crossings.
    * findEnvelopePeakTime sets it, and checkKickerTiming compares it with the other two to choose
    * the sign of a suggested move.
    */
   private static double traceOneEnvelopeTime = 0.0;
   private static double traceTwoEnvelopeTime = 0.0;
   private static double traceThreeEnvelopeTime = 0.0;
   /**
    * Value a MANUAL setting sends for module 1. It is seeded from the first reading and
    * overwritten by the manual dialog. setAllKickerModules sends nothing in MANUAL mode while any
    * of the three is 0.0.
    */
   private static double module1ToSetToValue = 0.0;
   private static double module2ToSetToValue = 0.0;
   private static double module3ToSetToValue = 0.0;
   /**
    * 1, 2 or 3 once checkKickerTiming has chosen a module, otherwise -1. The value minus one
    * indexes suggestedMoveInfo and the per-module setting and reading name lookups in
    * changeModuleTime.
    */
   private static int kickerModuleToAdjust = -1; // There can only be one at a time !
   /**
    * The module shared by the closest pair and the farthest pair. Its envelope time is compared
    * with the adjusted module's to choose the sign of the move.
    */
   private static int commonModuleInMinMaxPairsOfModules = -1;
   /**
    * Suggested signed correction in nanoseconds, computed as farthest difference minus half the
    * closest difference. changeModuleTime multiplies it by 0.001 to get microseconds before adding
    * it to the module's latest reading.
    */
   private static double moveModuleTimingByValue = 0.0;
   /**
    * Trace one envelope time minus trace two's, in nanoseconds, so a positive value means module 1
    * fired later. The three differences always add up to zero.
    */
   private double deltaTimeT1T2;
   private double deltaTimeT2T3;
   private double deltaTimeT3T1;
   private JPanel buttonPanel = new JPanel();
   private JPanel graphPanel = null;
   private JPanel initPanel = new JPanel();
   private JPanel scopeDataTraceEnvelopePlotPanel = null;
   /**
    * Static so that the static displaySomeStatus can reach it. It must be assigned before any
    * status message is shown, which is why initProgram fetches it before its first
    * readACNETDevices call.
    */
   public static ControlsWidget statusbar;
   public static ControlsWidget menubar;
   /**
    * The start button handler refuses to measure until an InitializeScope run has reached its end
    * and set this to true.
    */
   private boolean readyForMeasurement = false;
   /**
    * Cleared when a trace collection starts and set after the analysis and any result dialog have
    * finished.
    */
   private static boolean measurementComplete = false;
   /**
    * Set when a module timing setting is sent for kicker 0, and cleared whenever a kicker is
    * selected. While it is set, a passing timing check also reminds the operator when D:FLXBTL is
    * below 1.51.
    */
   private static boolean d_ikikTimingChangeMade = false;
   /**
    * False while the next module readings are to be taken as originals. reading() turns it true
    * once three such readings have been counted in allValues, after which readings only update the
    * latest values.
    */
   private static boolean firstTimeAcnetValues = false;
   /**
    * False until the first D:FLXBTL reading has been stored as the initial length. Later readings
    * go to currentD_FLXBTL instead. A kicker selection clears it again.
    */
   private static boolean firstTimeBunchTrainLength = false;
   /**
    * When true, most status text is also echoed to standard output. It is changed only through
    * setClassBugs.
    */
   private static boolean classBugs = false;
   /**
    * Sample index of trace one's peak in the full scope record. findRawTracePeaks sets it from raw
    * voltages, and findSmoothedTracePeaks replaces it with the smoothed peak's sample index, which
    * the envelope search then uses.
    */
   private int traceOneMaxLocation;
   private int traceTwoMaxLocation;
   private int traceThreeMaxLocation;
   /**
    * Half of trace one's peak voltage minus the voltage at sample 1250. Samples are compared
    * against this value to find the rising and falling crossings.
    */
   private double traceOneEnvelopeValue;
   private double traceTwoEnvelopeValue;
   private double traceThreeEnvelopeValue;
   /**
    * Replaced by every createProgressBar call. The code that opened the bar disposes
    * testingProgressFrame when its step ends, so only the latest bar can be closed through these
    * fields.
    */
   private JProgressBar testingProgress = null;
   private JDialog testingProgressFrame = null;
   private JButton startButton = null;
   private static String kickerName = null;
   /**
    * Counts module readings accepted as originals. It is compared with 3, and because it counts
    * readings rather than distinct devices, a repeated module 1 reading also advances it. A kicker
    * selection resets it to 0.
    */
   private static int allValues = 0;
   /**
    * 0, 1 or 2 for the selected kicker, matching D_IKIK, D_EKIK and A_IKIK, or -1 when none is
    * selected. A failed scope connection sets it back to -1 so that the same menu item can retry.
    */
   private static int kickerNumber = -1;
   /**
    * 100 samples before the peak, the peak itself and 100 after. It sizes the peak windows and
    * bounds the smoothing.
    */
   private static final int MAX_PEAK_POINTS = 201;
   /**
    * Passed to setAllKickerModules to send the operator's three values; RESTORE sends the original
    * readings instead.
    */
   private static final int MANUAL = 1;
   private static final int RESTORE = 2;
   /**
    * A raw peak below this many volts on any of the three channels aborts the analysis for kickers
    * 0 and 1. Kicker 2 uses the same 0.5 as a literal.
    */
   private static final double DEBUNCHER_THRESHOLD = 0.5;
   /**
    * Largest allowed magnitude, in nanoseconds, for each pairwise envelope time difference. A
    * difference of exactly 20.0 still passes, because the test is strictly greater than.
    */
   private static final double TIMING_THRESHOLD = 20.0;
   /**
    * Kicker numbers passed to PbarKickerTimingNames for display names and device name lists, and
    * stored in kickerNumber.
    */
   private static final int D_IKIK = 0;
   private static final int D_EKIK = 1;
   private static final int A_IKIK = 2;
   /**
    * Scope network address that the matching menu action passes to InitializeScope when this
    * kicker is chosen.
    */
   private static final String D_IKIK_IP_ADDRESS = new  String( "203.0.113.158" );
   private static final String D_EKIK_IP_ADDRESS = new  String( "203.0.113.159" );
   private static final String A_IKIK_IP_ADDRESS = new  String( "203.0.113.156" );
   /**
    * The voltage at this sample is taken as the trace's baseline, and the rising-edge search
    * starts here, so a peak at or before sample 1250 leaves the rising edge at 0.
    */
   private static final int SCOPE_TRACE_BASELINE_LOCATION = 1250;
   /**
    * Number of samples requested from each channel. The raw peak search reads indices up to 9999
    * in every trace, so each channel must return at least this many rows.
    */
   private static final int MAX_SCOPE_DATA_POINTS = 10000;
   private JDialog kickerTimingResultsDialogFrame = null;
   private JDialog setModuleTimingManuallyDialogFrame = null;
   private JLabel bunchTrainLengthLabel1 = new JLabel( " Bunch Train Length D:FLXBTL: " );
   private JLabel bunchTrainLengthLabel2 = new JLabel( " uSecs. " );
   /**
    * Read-only display of the latest D:FLXBTL reading, refreshed by reading() each time that
    * device reports.
    */
   private JTextField bunchTrainLengthTextField = new JTextField( 5 );
   private double initialD_FLXBTL = 0.0;
   private double currentD_FLXBTL = 0.0;
   /**
    * Single-element name list, filled with "D:FLXBTL" in initProgram and reused for every bunch
    * train length read.
    */
   private String[] bunchTL = new String[ 1 ];
   private Double D_FLXBTLDouble = null;
   /**
    * Magnitude in nanoseconds of the difference picked as closest by checkKickerTiming's pairwise
    * comparisons.
    */
   private double absoluteMinTimingDiffValue;
   /**
    * Magnitude in nanoseconds of the difference picked as farthest. Because the three differences
    * add up to zero, the true largest magnitude equals the sum of the other two.
    */
   private double absoluteMaxTimingDiffValue;
   /**
    * Reused buffer for the large centre text. Each update clears it and builds a new JTextArea
    * from its contents rather than editing the old one.
    */
   private StringBuffer message = null;
   private JTextArea initText = null;
   private Font messageFont = null;


   /**
    * The default constructor.
    */
   public PbarKickerTiming()
   {
      if ( classBugs )
         System.out.println( "Time: " +  PbarKickerTiming.timeStamper() + " PbarKickerTiming()" );
      // All window building and the first D:FLXBTL read happen here, so the frame is already
      // visible when construction returns.
      initProgram();
   }

   /**
    * Builds the window, requests the initial D:FLXBTL reading, wires the start button and
    * registers the kicker menu actions. The start button ends disabled, so a kicker must be
    * selected before any measurement.
    */
   private void initProgram()
   {
      if ( classBugs )
         System.out.println( "Time: " +  PbarKickerTiming.timeStamper() + " initProgram()" );
      // Taken from the application manager, so ApplicationManager.init must already have run, as
      // main arranges.
      user = ( DaqUser )ApplicationManager.getDaqUser();
      menubar = this.getWidget( "MenuBar" );
      startButton = new JButton( "  Begin Kicker Timing Measurement  " );
      startButton.setBackground( Color.green );
      // Fetched before the readACNETDevices call below, because that call shows status text
      // through this widget.
      statusbar = this.getWidget( "Status" );
      bunchTL[ 0 ] = "D:FLXBTL";
      // Asynchronous: the value arrives later in reading(), which stores it as the initial length
      // and shows it in the text field.
      readACNETDevices( bunchTL );
      statusbar.setEnabled( true );
      statusbar.setVisible( true );
      this.getContentPane().setLayout( new BorderLayout() );
      buttonPanel.setSize( 750, 200 );
      buttonPanel.add( startButton );
      buttonPanel.add( bunchTrainLengthLabel1 );
      buttonPanel.add( bunchTrainLengthTextField );
      buttonPanel.add( bunchTrainLengthLabel2 );
      bunchTrainLengthTextField.setEditable( false );
      this.getContentPane().add( buttonPanel, "North" );
      initPanel.setPreferredSize( new Dimension( 750, 300 ) );
      // Blank placeholder shown while the window is first laid out; it is replaced below with the
      // kicker selection prompt.
      message = new StringBuffer( "                        \n                " );
      initText = new JTextArea( message.toString() );
      messageFont = new Font( "Monospaced", Font.ITALIC, 50 );
      initText.setFont( messageFont );
      initText.setBorder( BorderFactory.createLoweredBevelBorder() );
      initText.setBackground( Color.LIGHT_GRAY );
      initText.setForeground( Color.BLACK );
      initText.setEditable( false );
      initPanel.add( initText );
      this.getContentPane().add( initPanel, "Center" );
      this.setVisible( true );
      pack();
      startButton.addActionListener(
         new ActionListener()
         {
            public void actionPerformed( ActionEvent e )
            {
               // The flag becomes true only when InitializeScope finishes successfully, so clicks
               // made before then get an error dialog and collect nothing.
               if ( !PbarKickerTiming.this.readyForMeasurement )
               {
                  PbarKickerTiming.this.postErrorMessage( "ERROR:  Program not ready for measurement!" );
                  return;
               }
               PbarKickerTiming.displaySomeStatus(
                  "Time: " +  PbarKickerTiming.timeStamper() + " Collecting and Scaling " +
                  PbarKickerTimingNames.getPbarKickerName( kickerNumber ) + " Scope Data... " );
               PbarKickerTiming.publishMessage(
                  "Time: " +  PbarKickerTiming.timeStamper() + " Collecting and Scaling " +
                  PbarKickerTimingNames.getPbarKickerName( kickerNumber ) + " Scope Data... " );
               if ( classBugs )
                  System.out.println( "Time: " +  PbarKickerTiming.timeStamper() + " Collecting and Scaling " +
                                      PbarKickerTimingNames.getPbarKickerName( kickerNumber ) + " Scope Data... " );
               // Scope reads and analysis run on their own thread, so the Swing event thread can
               // keep painting and showing the progress dialog meanwhile.
               GetScopeTraceData getScopeTraceData = new GetScopeTraceData();
               getScopeTraceData.start();
            }// end of actionPerformed( ActionEvent e ) method
         }
      );// end of startButton.addActionListener()
      // The old text area is detached and a new one added with the prompt text, then the frame is
      // packed again for the new size.
      this.getContentPane().remove( initPanel );
      this.pack();
      initPanel.remove( initText );
      int capacity = message.capacity();
      // StringBuffer.delete stops at the current length, so passing the capacity clears the whole
      // buffer.
      message.delete( 0, capacity );
      message.append( " Select Kicker For \n Timing Measurement " );
      initText = new JTextArea( message.toString() );
      initText.setFont( messageFont );
      initText.setBackground( Color.LIGHT_GRAY );
      initText.setForeground( Color.BLACK );
      initText.setBorder( BorderFactory.createLoweredBevelBorder() );
      initText.setEditable( false );
      initPanel.add( initText );
      this.getContentPane().add( initPanel, "Center" );
      pack();
      // Registers the three kicker selection actions, which are the only path here to starting
      // InitializeScope.
      setupMenuActions();
      // Disabled until InitializeScope connects to a scope and re-enables it.
      startButton.setEnabled( false );
   }// end of initProgram() method

   /**
    * Sends one command string to the scope just after a successful connection, before the start
    * button is enabled again.
    */
   private void setUpScope()
   {
      displaySomeStatus( "Time: " + timeStamper() + " setUpScope()" );
      publishMessage( "Time: " + timeStamper() + " setUpScope()" );
      if ( classBugs )
         System.out.println( "Time: " + timeStamper() + " setUpScope()" );
      tds3xxxScopeControl.tds3xxxSendScopeCommand( "HEADer OFF" );
   }// end of setUpScope() method

   /**
    * Requests the three module readings for the selected kicker. Results arrive later in
    * reading(). kickerNumber must be 0, 1 or 2, because otherwise the name array stays null and
    * readACNETDevices fails on its length.
    */
   private void readKickerModuleAcnetValues()
   {
      displaySomeStatus( "Time: " + timeStamper() + " readKickerModuleAcnetValues()" );
      publishMessage( "Time: " + timeStamper() + " readKickerModuleAcnetValues()" );
      if ( classBugs )
         System.out.println( "Time: " + timeStamper() + " readKickerModuleAcnetValues()" );
      String[] moduleAcnetReadingNames = null;
      // Read the readback value of the ACNET device coupled to the appropriate kicker module power supply.
      if ( kickerNumber == 0 )
         moduleAcnetReadingNames = PbarKickerTimingNames.getDebuncherInjectionModuleReadingsNames();
      if ( kickerNumber == 1 )
         moduleAcnetReadingNames = PbarKickerTimingNames.getDebuncherExtractionModuleReadingsNames();
      if ( kickerNumber == 2 )
         moduleAcnetReadingNames = PbarKickerTimingNames.getAcculmulatorInjectionModuleReadingsNames();
      readACNETDevices( moduleAcnetReadingNames );
   }// end of readKickerModuleAcnetValues() method

   /**
    * Starts one job that sets every named device to the value at the same index, so the two arrays
    * must be the same length. It returns true when it aborts and false once the job has started. A
    * false result does not mean the settings succeeded; per-device outcomes arrive later in
    * settingComplete.
    */
   private boolean setACNETDevices( String[] deviceNamesArray, double[] deviceValues )
   {
      for ( int i = 0; i < deviceNamesArray.length; i++ )
      {
         // Runs over every value before any setting is built, so a single negative value, such as
         // a manual entry of -4.5, cancels the whole group and none of the devices is set.
         if ( deviceValues[ i ] < 0.0 )
         {
            postErrorMessage( "setACNETDevices() method received a negative setting value for: " +
                              deviceNamesArray[ i ] + " Setting will abort!" );
            return( true );
         }
      }
      StringBuffer deviceNamesBuffer = new StringBuffer();
      deviceNamesBuffer.append( "these device(s) to be set: " );
      for ( int i = 0; i < deviceNamesArray.length; i++ )
         deviceNamesBuffer.append( ( deviceNamesArray[ i ] + " " ) );
      displaySomeStatus( "Time: " + timeStamper() + " setACNETDevices() called for " + deviceNamesBuffer );
      publishMessage( "Time: " + timeStamper() + " setACNETDevices() called for " + deviceNamesBuffer );
      if ( classBugs )
         System.out.println( "Time: " + timeStamper() + " setACNETDevices() called for " + deviceNamesBuffer );
      // This frame is given as the user setting source; it implements SettingCallback and
      // SettingCompleteCallback.
      UserSettingSource source = new UserSettingSource( this );
      AcceleratorDisposition disposition = new AcceleratorDisposition();
      disposition.enableSettings( true );
      AcceleratorDevicesItem item = new AcceleratorDevicesItem();
      for ( int i = 0; i < deviceNamesArray.length; i++ )
      {
         Double deviceValueAsDouble = new Double( deviceValues[ i ] );
         item.addDevice( new AcceleratorDevice( deviceNamesArray[ i ], 13, 0, 0, new SettingHolder( deviceValueAsDouble ) ) );
         displaySomeStatus( "Time: " + timeStamper() + " Setting " + deviceNamesArray[ i ] + " to " +
                            infoFormat.format( deviceValues[ i ] ) );
         publishMessage( "Time: " + timeStamper() + " Setting " + deviceNamesArray[ i ] + " to " +
                         infoFormat.format( deviceValues[ i ] ) );
         if ( classBugs )
            System.out.println( "Time: " + timeStamper() + " Setting " + deviceNamesArray[ i ] + " to " +
                                infoFormat.format( deviceValues[ i ] ) );
      }
      OnceImmediateEvent event = new OnceImmediateEvent();
      DaqUser user = ( DaqUser )ApplicationManager.getDaqUser();
      DaqJobControl control = new DaqJobControl();
      // Uses the same job structure as readACNETDevices, but with a setting source and a
      // disposition that has settings enabled, and the device items carry the values to send.
      DaqJob job = new DaqJob( source, disposition, item, event, user, control );
      try
      {
         if ( classBugs )
            System.out.println( "Time: " + timeStamper() + "Starting acnet setting job" );
         // A failure to start is shown in an error dialog and reported as true; callers in this
         // class ignore the returned value.
         job.start();
      }
      catch ( Exception ex )
      {
         postErrorMessage( ex.toString() );
         return( true );
      }
      return( false );
   }// end of setACNETDevices() method

   /**
    * Starts one job that reads every named device once. This frame is the callback target, so each
    * value arrives in reading(). A failure to start shows an error dialog, and callers get no
    * result.
    */
   private void readACNETDevices( String[] deviceNamesArray )
   {
      StringBuffer deviceNamesBuffer = new StringBuffer();
      deviceNamesBuffer.append( "these device(s) to be read: " );
      for ( int i = 0; i < deviceNamesArray.length; i++ )
         deviceNamesBuffer.append( ( deviceNamesArray[ i ] + " " ) );
      displaySomeStatus( "Time: " + timeStamper() + " readACNETDevices() called for " +
                         deviceNamesBuffer );
      publishMessage( "Time: " + timeStamper() + " readACNETDevices() called for " +
                      deviceNamesBuffer );
      if ( classBugs )
         System.out.println( "Time: " + timeStamper() + " readACNETDevices() called for " +
                             deviceNamesBuffer );
      DaqUser user = ( DaqUser )ApplicationManager.getDaqUser();
      AcceleratorDevicesItem item = new AcceleratorDevicesItem();
      // Add the ACNET devices for which readings are desired ...
      for ( int i = 0; i < deviceNamesArray.length; i++ )
         item.addDevice( new AcceleratorDevice( deviceNamesArray[ i ] ) );
      DataSource from = new AcceleratorSource();
      // Delegates each reading to this frame's reading() method; it implements ReadingCallback.
      DelegatingCallbackDisposition to = new DelegatingCallbackDisposition( this );
      DaqJobControl control = new DaqJobControl();
      OnceImmediateEvent event = new OnceImmediateEvent();
      DaqJob job = new DaqJob( from, to, item, event, user, control );
      try
      {
         if ( classBugs )
            System.out. println( "Time: " + timeStamper() + " Starting acnet reading job" );
         job.start();
      }
      catch ( Exception ex )
      {
         postErrorMessage( ex.toString() );
      }
   }// end of readACNETDevices() method

   /**
    * Reports a device's setting value, or an error, to the status bar and message viewer. Nothing
    * is stored.
    */
   public void setting( WhatDaq device, int element, int error, java.util.Date timestamp, CollectionContext context, double setting )
   {
      String name = device.getDeviceName();
      if ( error == 0 )
      {
         if ( classBugs )
            System.out.println( "Time: " + timeStamper() + " Device Name: " + name + " Value = " +
                                setting );
         displaySomeStatus( "Time: " + timeStamper() + " Device Name: " + name + " Value = " +
                            setting );
         publishMessage( "Time: " + timeStamper() + " Device Name: " + name + " Value = " +
                         setting );
      }// end of if statement
      if ( error != 0 )
      {
         displaySomeStatus( "Time: " + timeStamper() + " ERROR reading acnet device " + name +
                            " to be saved with Settings Property!" );
         publishMessage( "Time: " + timeStamper() + " ERROR reading acnet device " + name +
                         " to be saved with Settings Property!" );
         if ( classBugs )
            System.out.println( "Time: " + timeStamper() + " ERROR reading acnet device " + name +
                                " to be saved with Settings Property!" );
      }// end of if statement
   }// end of setting() method

   /**
    * Routes each device reading into shared state by device name. Module 1, 2 and 3 names from all
    * three kickers share the same fields. The first three accepted module readings after a kicker
    * selection become the originals and the values to send. Later ones update only the latest
    * values. D:FLXBTL readings fill the initial and then the current bunch train length. A failed
    * reading opens an error dialog.
    */
   public void reading( WhatDaq device, int element, int error, java.util.Date timestamp, CollectionContext context, double reading )
   {
      String name = device.getDeviceName();
      System.out.println( "Time: " + timeStamper() + " Device name: " + name + " value = " + reading );
      if ( error == 0 )
      {
         // Get the value for a device that has been changed ...
         if ( firstTimeAcnetValues )
         {
            // Checked before the initial-value block below, so the reading that completes the
            // third original value, which flips the flag, is not also logged here as a changed
            // value.
            if ( ( name.compareTo( "D:IKIKM1" ) == 0 ) || ( name.compareTo( "D:EKIKM1" ) == 0 ) ||
                 ( name.compareTo( "A:IKIKM1" ) == 0 ) )
            {
               module1ChangedAcnetReadingValue = reading;
               publishMessage( "Module: " + name + " After setting change in reading() callback is now: " +
                               module1ChangedAcnetReadingValue );
            }
            if ( ( name.compareTo( "D:IKIKM2" ) == 0 ) || ( name.compareTo( "D:EKIKM2" ) == 0 ) ||
                 ( name.compareTo( "A:IKIKM2" ) == 0 ) )
            {
               module2ChangedAcnetReadingValue = reading;
               publishMessage( "Module: " + name + " After setting change in reading() callback is now: " +
                               module2ChangedAcnetReadingValue );
            }
            if ( ( name.compareTo( "D:IKIKM3" ) == 0 ) || ( name.compareTo( "D:EKIKM3" ) == 0 ) ||
                 ( name.compareTo( "A:IKIKM3" ) == 0 ) )
            {
               module3ChangedAcnetReadingValue = reading;
               publishMessage( "Module: " + name + " After setting change in reading() callback is now: " +
                               module3ChangedAcnetReadingValue );
            }
         }// end of if statement
         // Get the value for a device that has not been changed ...
         if ( !firstTimeAcnetValues )
         {
            // Seeds all three module fields from one reading, so a restore and an unedited manual
            // setting start from the value seen at selection time.
            if ( ( name.compareTo( "D:IKIKM1" ) == 0 ) || ( name.compareTo( "D:EKIKM1" ) == 0 ) ||
                 ( name.compareTo( "A:IKIKM1" ) == 0 ) )
            {
               module1ChangedAcnetReadingValue = reading;
               module1OriginalAcnetReadingValue = module1ChangedAcnetReadingValue;
               module1ToSetToValue = reading;
               publishMessage( "Module: " + name + " Initial reading value read is: " +
                               module1OriginalAcnetReadingValue );
               allValues++;
            }
            if ( ( name.compareTo( "D:IKIKM2" ) == 0 ) || ( name.compareTo( "D:EKIKM2" ) == 0 ) ||
                 ( name.compareTo( "A:IKIKM2" ) == 0 ) )
            {
               module2ChangedAcnetReadingValue = reading;
               module2OriginalAcnetReadingValue = module2ChangedAcnetReadingValue;
               module2ToSetToValue = reading;
               publishMessage( "Module: " + name + " Initial reading value read is: " +
                               module2OriginalAcnetReadingValue );
               allValues++;
            }
            if ( ( name.compareTo( "D:IKIKM3" ) == 0 ) || ( name.compareTo( "D:EKIKM3" ) == 0 ) ||
                 ( name.compareTo( "A:IKIKM3" ) == 0 ) )
            {
               module3ChangedAcnetReadingValue = reading;
               module3OriginalAcnetReadingValue = module3ChangedAcnetReadingValue;
               module3ToSetToValue = reading;
               publishMessage( "Module: " + name + " Initial reading value read is: " +
                               module3OriginalAcnetReadingValue );
               allValues++;
            }
            // Counts readings, not distinct modules. For example, module 1 reported twice and
            // module 2 once reaches 3 with module 3's original still 0.0, after which restore
            // refuses to send.
            if ( allValues == 3 )
            {
               publishMessage( "Setting firstTimeAcnetValues = true all three initial module readings have arrived" );
               firstTimeAcnetValues = true;
            }
         }// end of if statement
         // Tested before the initial-length branch, so the first reading, seen while the flag is
         // false, takes only the initial path. That path then sets the flag for later readings.
         if ( ( name.compareTo( "D:FLXBTL" ) == 0 ) && ( firstTimeBunchTrainLength == true ) )
         {
            currentD_FLXBTL = reading;
            D_FLXBTLDouble = new Double( currentD_FLXBTL );
            bunchTrainLengthTextField.setText( bunchTrainLengthFormat.format( currentD_FLXBTL ) );
            displaySomeStatus( "Time: " + timeStamper() + " Setting current D:FLXBTL to: " +
                               bunchTrainLengthFormat.format( currentD_FLXBTL ) );
            publishMessage( "Time: " + timeStamper() + " Setting current D:FLXBTL to: " +
                            bunchTrainLengthFormat.format( currentD_FLXBTL ) );
            if ( classBugs )
               System.out.println( "Time: " + timeStamper() + " Setting current D:FLXBTL to: " +
                                   bunchTrainLengthFormat.format( currentD_FLXBTL ) );
         }// end of if statement
         // Runs once per kicker selection, because it sets firstTimeBunchTrainLength and the menu
         // actions clear it again.
         if ( ( name.compareTo( "D:FLXBTL" ) == 0 ) && ( firstTimeBunchTrainLength == false ) )
         {
            initialD_FLXBTL = reading;
            D_FLXBTLDouble = new Double( initialD_FLXBTL );
            bunchTrainLengthTextField.setText( bunchTrainLengthFormat.format( initialD_FLXBTL ) );
            firstTimeBunchTrainLength = true;
            displaySomeStatus( "Time: " + timeStamper() + " Setting initial D:FLXBTL to: " +
                               bunchTrainLengthFormat.format( initialD_FLXBTL ) );
            publishMessage( "Time: " + timeStamper() + " Setting initial D:FLXBTL to: " +
                            bunchTrainLengthFormat.format( initialD_FLXBTL ) );
            if ( classBugs )
               System.out.println( "Time: " + timeStamper() + " Setting initial D:FLXBTL to: " +
                                   bunchTrainLengthFormat.format( initialD_FLXBTL ) );
         }// end of if statement
      }// end of if statement
      // Every failed device opens its own modal error dialog, so a three-module read that fails
      // three times needs three acknowledgements.
      if ( error != 0 )
      {
         displaySomeStatus( "Time: " + timeStamper() + " ERROR reading acnet device: " + name +
                            " with reading property!" );
         publishMessage( "Time: " + timeStamper() + " ERROR reading acnet device: " + name +
                         " with reading property!" );
         if ( classBugs )
            System.out.println( "Time: " + timeStamper() + " ERROR reading acnet device: " + name +
                                " with reading property!" );
         postErrorMessage( "ERROR reading acnet device: " + name + " in reading() callback method!" );
      }// end of if statement
   }// end of reading() method

   /**
    * Reports the outcome of each device setting to the status bar and message viewer. Nothing is
    * stored, and no value is re-read here; re-reads are started by the callers after their
    * five-second pause.
    */
   public void settingComplete( WhatDaq device, int element, int error, java.util.Date timestamp, CollectionContext context )
   {
      if ( error != 0 )
      {
         displaySomeStatus( "Time: " + timeStamper() + " Setting ERROR for ACNET Device: " + device );
         publishMessage( "Time: " + timeStamper() + " Setting ERROR for ACNET Device: " + device );
         if ( classBugs )
            System.out.println( "Time: " + timeStamper() + " Setting ERROR for ACNET Device: " + device );
      }
      if ( error == 0 )
      {
         displaySomeStatus( "Time: " + timeStamper() + " settingComplete() callback for ACNET Device: " +
                            device );
         publishMessage( "Time: " + timeStamper() + " settingComplete() callback for ACNET Device: " +
                         device );
         if ( classBugs )
            System.out.println( "Time: " + timeStamper() + " settingComplete() callback for ACNET Device: " +
                                device );
      }// end of if statement
   }// end of settingComplete() method

   /**
    * Compares the three envelope time differences with 20 ns. If all pass, it shows an information
    * dialog and returns. Otherwise it picks a closest pair and a farthest pair, takes their shared
    * module as the reference and the other module of the closest pair as the one to move, and
    * opens a modal dialog whose buttons apply the suggested move, open manual entry, restore the
    * originals or close.
    */
   private void checkKickerTiming()
   {
      // Example for the rest of this method: envelope times of 100, 130 and 105 ns give T1T2 =
      // -30, T2T3 = 25 and T3T1 = 5. Two of them exceed 20, so the warning path runs.
      displaySomeStatus( "Time: " + timeStamper() + " checkKickerTiming()" );
      publishMessage( "Time: " + timeStamper() + " checkKickerTiming()" );
      if ( classBugs )
         System.out.println( "Time: " + timeStamper() + " checkKickerTiming()" );
      boolean t1t2 = false;
      boolean t2t3 = false;
      boolean t3t1 = false;
      if ( Math.abs( deltaTimeT1T2 ) > TIMING_THRESHOLD )
      {
         t1t2 = true;
         publishMessage( "Time: " + timeStamper() + " Timing between kicker modules 1 & 2 exceeds 20 nanoseconds.  Time = " +
                         nanoSecondFormat.format( deltaTimeT1T2 ) + " nSec" );
      }// end of if statement
      if ( Math.abs( deltaTimeT2T3 ) > TIMING_THRESHOLD )
      {
         t2t3 = true;
         publishMessage( "Time: " + timeStamper() + " Timing between kicker modules 2 & 3 exceeds 20 nanoseconds.  Time = " +
                         nanoSecondFormat.format( deltaTimeT2T3 ) + " nSec" );
      }// end of if statement
      if ( Math.abs( deltaTimeT3T1 ) > TIMING_THRESHOLD )
      {
         t3t1 = true;
         publishMessage( "Time: " + timeStamper() + " Timing between kicker modules 3 & 1 exceeds 20 nanoseconds.  Time = " +
                         nanoSecondFormat.format( deltaTimeT3T1 ) + " nSec" );
      }// end of if statement
      if ( !t1t2 && !t2t3 && !t3t1 )
      {
         postInformationMessage( "All PBAR kicker " + PbarKickerTimingNames.getPbarKickerName( kickerNumber ) + " modules are within 20 nanoseconds" );
         // Post a few messages about debuncher bunch train timing issues if debuncher pbar and D_IKIK have a timing change ...
         if ( d_ikikTimingChangeMade && ( currentD_FLXBTL < 1.51 ) && ( kickerNumber == 0 ) )
         postInformationMessage( "D:FLXBTL is less than 1.51 uSecs!\nUse D:IKIK timing mult on P60, inj < 10 > to maximize D:FLXBTL " );
         return;
      }// end of if statement
      if ( t1t2 || t2t3 || t3t1 )
      {
         t3t1 = false;
         t2t3 = false;
         t1t2 = false;
         postWarningMessage( "PBAR kicker " + PbarKickerTimingNames.getPbarKickerName( kickerNumber ) + " has module timing differences that exceed 20 nanoseconds!" );
         boolean t1t2Min = false;
         boolean t2t3Min = false;
         boolean t3t1Min = false;
         absoluteMinTimingDiffValue = 0.0;
         // Chained pairwise tests. In the example, 30 > 25 first marks T2T3 with 25, then 25 > 5
         // moves the mark to T3T1 with 5, and 5 > 30 is false, so the closest pair is modules 3
         // and 1 at 5 ns.
         if ( Math.abs( deltaTimeT1T2 ) > Math.abs( deltaTimeT2T3 ) )
         {
            absoluteMinTimingDiffValue = Math.abs( deltaTimeT2T3 );
            t2t3Min = true;
         }
         if ( Math.abs( deltaTimeT2T3 ) > Math.abs( deltaTimeT3T1 ) )
         {
            absoluteMinTimingDiffValue = Math.abs( deltaTimeT3T1 );
            t3t1Min = true;
            t2t3Min = false;
         }
         if ( Math.abs( deltaTimeT3T1 ) > Math.abs( deltaTimeT1T2 ) )
         {
            absoluteMinTimingDiffValue = Math.abs( deltaTimeT1T2 );
            t1t2Min = true;
            t3t1Min = false;
         }
         boolean t1t2Max = false;
         boolean t2t3Max = false;
         boolean t3t1Max = false;
         absoluteMaxTimingDiffValue = 0.0;
         // Same chain with the comparisons reversed. In the example, only 5 < 30 holds, so the
         // farthest pair is modules 1 and 2 at 30 ns.
         if ( Math.abs( deltaTimeT1T2 ) < Math.abs( deltaTimeT2T3 ) )
         {
            absoluteMaxTimingDiffValue = Math.abs( deltaTimeT2T3 );
            t2t3Max = true;
         }
         if ( Math.abs( deltaTimeT2T3 ) < Math.abs( deltaTimeT3T1 ) )
         {
            absoluteMaxTimingDiffValue = Math.abs( deltaTimeT3T1 );
            t3t1Max = true;
            t2t3Max = false;
         }
         if ( Math.abs( deltaTimeT3T1 ) < Math.abs( deltaTimeT1T2 ) )
         {
            absoluteMaxTimingDiffValue = Math.abs( deltaTimeT1T2 );
            t1t2Max = true;
            t3t1Max = false;
         }
         // Figure out if the common kicker module in a min max pair is the first, second or third module ...
         if ( t1t2Min )
         {
            // The module shared by the closest and farthest pairs stays put, and the module that
            // appears only in the closest pair is the one moved. In the example, closest 3 and 1
            // with farthest 1 and 2 make module 1 the reference and module 2 the one to adjust.
            if ( t2t3Max )
            {
               commonModuleInMinMaxPairsOfModules = 2;
               kickerModuleToAdjust = 3; // Move this module toward or away from module 2.
            }// end of if statement
            if ( t3t1Max )
            {
               commonModuleInMinMaxPairsOfModules = 1;
               kickerModuleToAdjust = 3; // Move this module toward or away from module 1.
            }// end of if statement
         }// end of if statement
         if ( t2t3Min )
         {
            if ( t1t2Max )
            {
               commonModuleInMinMaxPairsOfModules = 2;
               kickerModuleToAdjust = 1;  // Move this module toward or away from module 2.
            }// end of if statement
            if ( t3t1Max )
            {
               commonModuleInMinMaxPairsOfModules = 3;
               kickerModuleToAdjust = 1;  // Move this module toward or away from module 3.
            }// end of if statement
         }// end of if statement
         if ( t3t1Min )
         {
            if ( t1t2Max )
            {
               commonModuleInMinMaxPairsOfModules = 1;
               kickerModuleToAdjust = 2;  // Move this module toward or away from module 1.
            }// end of if statement
            if ( t2t3Max )
            {
               commonModuleInMinMaxPairsOfModules = 3;
               kickerModuleToAdjust = 2;  // Move this module toward or away from module 3.
            }// end of if statement
         }// end of if statement
         String[] suggestedMoveInfo = { "", "", "" };
         // Figure out if the module to be adjusted is too early or too late in time ...
         // This is a crude approximation ...
         if ( ( kickerModuleToAdjust == 1 ) && ( commonModuleInMinMaxPairsOfModules == 2 ) )
         {
            // Moves the adjusted module by farthest minus half of closest, signed toward the
            // reference. Example for module 2 against module 1: 130 is later than 100, so the move
            // is -(30 - 5 / 2) = -27.5 ns, putting module 2 at 102.5 ns, halfway between 100 and
            // 105. Equal envelope times match neither branch, and the value from any earlier run
            // stays.
            if ( traceOneEnvelopeTime < traceTwoEnvelopeTime )
            {
               // Move in time just enough to even the modules with this module in between the new timing difference, i.e. in the middle ...
               moveModuleTimingByValue = absoluteMaxTimingDiffValue - ( absoluteMinTimingDiffValue / 2.0 );
               // Shown as " Change module 1 timing by:  ..." with two decimals, so the example's
               // value would print as "-27.50 nSec."; only the adjusted module's slot is filled.
               suggestedMoveInfo[ 0 ] = " Change module 1 timing by:  " +
                                         nanoSecondFormat.format( moveModuleTimingByValue ) + " nSec.";
            }// end of if statement
            if ( traceOneEnvelopeTime > traceTwoEnvelopeTime )
            {
               // Move in time just enough to even the modules with this module in between the new timing difference, i.e. in the middle ...
               moveModuleTimingByValue = -( absoluteMaxTimingDiffValue - ( absoluteMinTimingDiffValue / 2.0 ) );
               suggestedMoveInfo[ 0 ] = " Change module 1 timing by:  " +
                                         nanoSecondFormat.format( moveModuleTimingByValue ) + " nSec.";
            }// end of if statement
         }// end of if statement
         if ( ( kickerModuleToAdjust == 1 ) && ( commonModuleInMinMaxPairsOfModules == 3 ) )
         {
            if ( traceOneEnvelopeTime < traceThreeEnvelopeTime )
            {
               // Move in time just enough to even the modules with this module in between the new timing difference, i.e. in the middle ...
               moveModuleTimingByValue = absoluteMaxTimingDiffValue - ( absoluteMinTimingDiffValue / 2.0 );
               suggestedMoveInfo[ 0 ] = " Change module 1 timing by:  " +
                                         nanoSecondFormat.format( moveModuleTimingByValue ) + " nSec.";
            }// end of if statement
            if ( traceOneEnvelopeTime > traceThreeEnvelopeTime )
            {
               // Move in time just enough to even the modules with this module in between the new timing difference, i.e. in the middle ...
               moveModuleTimingByValue = -( absoluteMaxTimingDiffValue - ( absoluteMinTimingDiffValue / 2.0 ) );
               suggestedMoveInfo[ 0 ] = " Change module 1 timing by:  " +
                                         nanoSecondFormat.format( moveModuleTimingByValue ) + " nSec.";
            }// end of if statement
         }// end of if statement
         if ( ( kickerModuleToAdjust == 2 ) && ( commonModuleInMinMaxPairsOfModules == 1 ) )
         {
            if ( traceTwoEnvelopeTime < traceOneEnvelopeTime )
            {
               // Move in time just enough to even the modules with this module in between the new timing difference, i.e. in the middle ...
               moveModuleTimingByValue = absoluteMaxTimingDiffValue - ( absoluteMinTimingDiffValue / 2.0 );
               suggestedMoveInfo[ 1 ] = " Change module 2 timing by:  " +
                                         nanoSecondFormat.format( moveModuleTimingByValue ) + " nSec.";
            }// end of if statement
            if ( traceTwoEnvelopeTime > traceOneEnvelopeTime )
            {
               // Move in time just enough to even the modules with this module in between the new timing difference, i.e. in the middle ...
               moveModuleTimingByValue = -( absoluteMaxTimingDiffValue - ( absoluteMinTimingDiffValue / 2.0 ) );
               suggestedMoveInfo[ 1 ] = " Change module 2 timing by:  " +
                                         nanoSecondFormat.format( moveModuleTimingByValue ) + " nSec.";
            }// end of if statement
         }// end of if statement
         if ( ( kickerModuleToAdjust == 2 ) && ( commonModuleInMinMaxPairsOfModules == 3 ) )
         {
            if ( traceTwoEnvelopeTime < traceThreeEnvelopeTime )
            {
               // Move in time just enough to even the modules with this module in between the new timing difference, i.e. in the middle ...
               moveModuleTimingByValue = absoluteMaxTimingDiffValue - ( absoluteMinTimingDiffValue / 2.0 );
               suggestedMoveInfo[ 1 ] = " Change module 2 timing by:  " +
                                         nanoSecondFormat.format( moveModuleTimingByValue ) + " nSec.";
            }// end of if statement
            if ( traceTwoEnvelopeTime > traceThreeEnvelopeTime )
            {
               // Move in time just enough to even the modules with this module in between the new timing difference, i.e. in the middle ...
               moveModuleTimingByValue = -( absoluteMaxTimingDiffValue - ( absoluteMinTimingDiffValue / 2.0 ) );
               suggestedMoveInfo[ 1 ] = " Change module 2 timing by:  " +
                                         nanoSecondFormat.format( moveModuleTimingByValue ) + " nSec.";
            }// end of if statement
         }// end of if statement
         if ( ( kickerModuleToAdjust == 3 ) && ( commonModuleInMinMaxPairsOfModules == 1 ) )
         {
            if ( traceThreeEnvelopeTime < traceOneEnvelopeTime )
            {
               // Move in time just enough to even the modules with this module in between the new timing difference, i.e. in the middle ...
               moveModuleTimingByValue = absoluteMaxTimingDiffValue - ( absoluteMinTimingDiffValue / 2.0 );
               suggestedMoveInfo[ 2 ] = " Change module 3 timing by:  " +
                                         nanoSecondFormat.format( moveModuleTimingByValue ) + " nSec.";
            }// end of if statement
            if ( traceThreeEnvelopeTime > traceOneEnvelopeTime )
            {
               // Move in time just enough to even the modules with this module in between the new timing difference, i.e. in the middle ...
               moveModuleTimingByValue = -( absoluteMaxTimingDiffValue - ( absoluteMinTimingDiffValue / 2.0 ) );
               suggestedMoveInfo[ 2 ] = " Change module 3 timing by:  " +
                                         nanoSecondFormat.format( moveModuleTimingByValue ) + " nSec.";
            }// end of if statement
         }// end of if statement
         if ( ( kickerModuleToAdjust == 3 ) && ( commonModuleInMinMaxPairsOfModules == 2 ) )
         {
            if ( traceThreeEnvelopeTime < traceTwoEnvelopeTime )
            {
               // Move in time just enough to even the modules with this module in between the new timing difference, i.e. in the middle ...
               moveModuleTimingByValue = absoluteMaxTimingDiffValue - ( absoluteMinTimingDiffValue / 2.0 );
               suggestedMoveInfo[ 2 ] = " Change module 3 timing by:  " +
                                         nanoSecondFormat.format( moveModuleTimingByValue ) + " nSec.";
            }// end of if statement
            if ( traceThreeEnvelopeTime > traceTwoEnvelopeTime )
            {
               // Move in time just enough to even the modules with this module in between the new timing difference, i.e. in the middle ...
               moveModuleTimingByValue = -( absoluteMaxTimingDiffValue - ( absoluteMinTimingDiffValue / 2.0 ) );
               suggestedMoveInfo[ 2 ] = " Change module 3 timing by:  " +
                                         nanoSecondFormat.format( moveModuleTimingByValue ) + " nSec.";
            }// end of if statement
         }// end of if statement
         // All three strings carry the same closest value; the flags below decide which pair's
         // wording is shown.
         String[] timingMinimumInfo = { " Kicker modules 1 and 2 are closest in time by:  " +
                                       nanoSecondFormat.format( absoluteMinTimingDiffValue ) + " nSec.",
                                       " Kicker modules 2 and 3 are closest in time by:  " +
                                       nanoSecondFormat.format( absoluteMinTimingDiffValue ) + " nSec.",
                                       " Kicker modules 3 and 1 are closest in time by:  " +
                                       nanoSecondFormat.format( absoluteMinTimingDiffValue ) + " nSec." };
         String[] timingMaximumInfo = { " Kicker modules 1 and 2 are farthest apart in time by:  " +
                                       nanoSecondFormat.format( absoluteMaxTimingDiffValue ) + " nSec.",
                                       " Kicker modules 2 and 3 are farthest apart in time by:  " +
                                       nanoSecondFormat.format( absoluteMaxTimingDiffValue ) + " nSec.",
                                       " Kicker modules 3 and 1 are farthest apart in time by:  " +
                                       nanoSecondFormat.format( absoluteMaxTimingDiffValue ) + " nSec." };
         String minTimingReport = new String();
         String maxTimingReport = new String();
         // Later matches overwrite earlier ones, so if several min flags are set, the last one
         // tested decides the pair named in the report.
         if ( t1t2Min )
            minTimingReport = timingMinimumInfo[ 0 ];
         if ( t2t3Min ) 
            minTimingReport = timingMinimumInfo[ 1 ];
         if ( t3t1Min )
            minTimingReport = timingMinimumInfo[ 2 ];
         if ( t1t2Max )
            maxTimingReport = timingMaximumInfo[ 0 ];
         if ( t2t3Max ) 
            maxTimingReport = timingMaximumInfo[ 1 ];
         if ( t3t1Max )
            maxTimingReport = timingMaximumInfo[ 2 ];
         // Modal, and called from the GetScopeTraceData thread. That thread blocks in setVisible
         // until a button or the close box disposes the dialog, and only then re-enables the start
         // button.
         this.kickerTimingResultsDialogFrame =
            new JDialog( this, "PBAR Kicker " + PbarKickerTimingNames.getPbarKickerName( kickerNumber ) +
                         " Module Timing Results", true );
         Container container = this.kickerTimingResultsDialogFrame.getContentPane();
         container.setLayout( new BoxLayout( container, BoxLayout.Y_AXIS ) );
         JLabel dummy = new JLabel( " " );
         container.add( dummy );
         JLabel closestInfo = new JLabel( minTimingReport );
         container.add( closestInfo );
         dummy = new JLabel( " " );
         container.add( dummy );
         JLabel farthestInfo = new JLabel( maxTimingReport );
         container.add( farthestInfo );
         dummy = new JLabel( " " );
         container.add( dummy );
         JLabel suggestedMove = new JLabel( " Suggested Timing Adjustment: " );
         container.add( suggestedMove );
         dummy = new JLabel( " " );
         container.add( dummy );
         // The button text is the adjusted module's slot in suggestedMoveInfo, so
         // kickerModuleToAdjust must be 1 to 3 here.
         JButton makeSuggestedCorrectionButton = new JButton( suggestedMoveInfo[ kickerModuleToAdjust - 1 ] );
         makeSuggestedCorrectionButton.setBackground( Color.GREEN );
         container.add( makeSuggestedCorrectionButton );
         makeSuggestedCorrectionButton.addActionListener(
            new ActionListener()
            {
               public void actionPerformed( ActionEvent e )
               {
                  PbarKickerTiming.displaySomeStatus( "Time: " + PbarKickerTiming.timeStamper() +
                                                      " Making suggested timing change" );
                  PbarKickerTiming.publishMessage( "Time: " + PbarKickerTiming.timeStamper() +
                                                   " Making suggested timing change" );
                  if ( classBugs )
                     System.out.println( "Time: " +  PbarKickerTiming.timeStamper() +
                                         " Making suggested timing change" );
                  // Disposed before the change, so the modal wait in checkKickerTiming ends.
                  // changeModuleTime still runs on the event thread, including its five-second
                  // pause.
                  PbarKickerTiming.this.kickerTimingResultsDialogFrame.dispose();
                  PbarKickerTiming.this.changeModuleTime();
               }
            });
         dummy = new JLabel( " " );
         container.add( dummy );
         JButton manualButton = new JButton( "Make Manual Module Timing Adjustments" );
         manualButton.setBackground( Color.GREEN );
         container.add( manualButton  );
         manualButton.addActionListener(
            new ActionListener()
            {
               public void actionPerformed( ActionEvent e )
               {
                  PbarKickerTiming.displaySomeStatus( "Time: " +  PbarKickerTiming.timeStamper() +
                                                      " Open window for manual timing change" );
                  PbarKickerTiming.publishMessage( "Time: " +  PbarKickerTiming.timeStamper() +
                                                   " Open window for manual timing change" );
                  if ( classBugs )
                     System.out.println( "Time: " +  PbarKickerTiming.timeStamper() +
                                         " Open window for manual timing change" );
                  PbarKickerTiming.this.kickerTimingResultsDialogFrame.dispose();
                  // Opens a second modal dialog in which the operator enters all three module
                  // values; its accept button sends them as a MANUAL setting.
                  PbarKickerTiming.this.setModuleTimingManually();
               }
            });
         dummy = new JLabel( " " );
         container.add( dummy );
         JButton restoreButton = new JButton( "Restore Module Timing To Original Values" );
         restoreButton.setBackground( Color.GREEN );
         container.add( restoreButton  );
         restoreButton.addActionListener(
            new ActionListener()
            {
               public void actionPerformed( ActionEvent e )
               {
                  PbarKickerTiming.displaySomeStatus( "Time: " +  PbarKickerTiming.timeStamper() +
                                                      " Restoring module timing to original pre-measurement values" );
                  PbarKickerTiming.publishMessage( "Time: " +  PbarKickerTiming.timeStamper() +
                                                   " Restoring module timing to original pre-measurement values" );
                  if ( classBugs )
                     System.out.println( "Time: " +  PbarKickerTiming.timeStamper() +
                                         " Restoring module timing to original pre-measurement values" );
                  PbarKickerTiming.this.kickerTimingResultsDialogFrame.dispose();
                  // Sends the three original readings back in a single setting, followed by fresh
                  // reads of the modules and of D:FLXBTL.
                  PbarKickerTiming.this.setAllKickerModules( PbarKickerTiming.RESTORE );
               }
            });
         dummy = new JLabel( " " );
         container.add( dummy );
         JButton exitButton = new JButton( "Exit Page" );
         exitButton.setBackground( Color.GREEN );
         container.add( exitButton  );
         exitButton.addActionListener(
            new ActionListener()
            {
               public void actionPerformed( ActionEvent e )
               {
                  PbarKickerTiming.displaySomeStatus( "Time: " +  PbarKickerTiming.timeStamper() +
                                                      " Closing timing window" );
                  PbarKickerTiming.publishMessage( "Time: " +  PbarKickerTiming.timeStamper() +
                                                   " Closing timing window" );
                  if ( classBugs )
                     System.out.println( "Time: " +  PbarKickerTiming.timeStamper() +
                                                   "  Closing timing window" );
                  PbarKickerTiming.this.kickerTimingResultsDialogFrame.dispose();
               }
            });
         dummy = new JLabel( " " );
         container.add( dummy );
         this.kickerTimingResultsDialogFrame.setSize( 400, 300 );
         this.kickerTimingResultsDialogFrame.setResizable( true );
         this.kickerTimingResultsDialogFrame.setLocationRelativeTo( this );
         // Because the dialog is modal, the close operation and pack below only run after it has
         // been closed.
         this.kickerTimingResultsDialogFrame.setVisible( true );
         this.kickerTimingResultsDialogFrame.setDefaultCloseOperation( JDialog.DISPOSE_ON_CLOSE );
         pack();
      }// end of if statement
   }// end of checkKickerTiming() method

   /**
    * Sends all three module values at once, either the operator's (MANUAL) or the originals
    * (RESTORE). It then pauses five seconds and re-reads the three modules and D:FLXBTL, so the
    * latest values and the bunch train length display catch up. Nothing is sent when any required
    * value is 0.0 or the mode is neither of these.
    */
   private void setAllKickerModules( int which )
   {
      displaySomeStatus( "Time: " + timeStamper() + " setAllKickerModules()" );
      publishMessage( "Time: " + timeStamper() + " setAllKickerModules()" );
      if ( classBugs )
         System.out.println( "Time: " + timeStamper() + " setAllKickerModules()" );
      // Replaced by the kicker's setting names when kickerNumber is 0 to 2. Otherwise the three
      // empty names stay, and the setting path never reaches them because the zero check aborts
      // first.
      String[] deviceNames = { "", "", "" };
      double[] settingValues = new double[ 3 ];
      // Read the ACNET device names coupled to the appropriate kicker module power supply refs.
      if ( kickerNumber == 0 )
      {
         deviceNames = PbarKickerTimingNames.getDebuncherInjectionModuleSettingsNames();
      }// end of if statement
      if ( kickerNumber == 1 )
      {
         deviceNames = PbarKickerTimingNames.getDebuncherExtractionModuleSettingsNames();
      }// end of if statement
      if ( kickerNumber == 2 )
      {
         deviceNames = PbarKickerTimingNames.getAcculmulatorInjectionModuleSettingsNames();
      }// end of if statement
      // Any one field at 0.0 skips the whole copy, so settingValues stays all zero and the check
      // below aborts the setting.
      if ( ( which == MANUAL ) && ( module1ToSetToValue != 0.0 ) && ( module2ToSetToValue != 0.0 ) && ( module3ToSetToValue != 0.0 ) )
      {
         settingValues[ 0 ] = module1ToSetToValue;
         settingValues[ 1 ] = module2ToSetToValue;
         settingValues[ 2 ] = module3ToSetToValue;
         // A change was made to an injection kicker timing so set a timing change flag ...
         if ( kickerNumber == 0 )
            d_ikikTimingChangeMade = true;
      }// end of if statement
      if ( ( which == RESTORE ) && ( module1OriginalAcnetReadingValue != 0.0 ) && ( module2OriginalAcnetReadingValue != 0.0 ) && ( module3OriginalAcnetReadingValue != 0.0 ) )
      {
         settingValues[ 0 ] = module1OriginalAcnetReadingValue;
         settingValues[ 1 ] = module2OriginalAcnetReadingValue;
         settingValues[ 2 ] = module3OriginalAcnetReadingValue;
      }// end of if statement
      // One test covers every unmet case, because each branch fills all three values or none. For
      // example, RESTORE with module 2's original still 0.0 ends here.
      if ( settingValues[ 0 ] == 0.0 )
      {
         postErrorMessage( "Module values not all available, aborting device set!" );
         return;
      }// end of if statement
      // This method returns a boolean value for ok or not, but do nothing with it for now ...
      setACNETDevices( deviceNames, settingValues );
      // Give the devices time to change/complete before requesting new read values ...
      try
      {
         // Pause before reading back. When reached from a dialog button this is the Swing event
         // thread, so the window does not repaint for the five seconds. An interrupt simply ends
         // the pause early.
         Thread.sleep( 5000 );
      }
      catch ( Exception ex )
      {}
      // Cause new values for the kicker modules & bunch train length setting to be read system wide ...
      if ( kickerNumber == 0 )
         deviceNames = PbarKickerTimingNames.getDebuncherInjectionModuleReadingsNames();
      if ( kickerNumber == 1 )
         deviceNames = PbarKickerTimingNames.getDebuncherExtractionModuleReadingsNames();
      if ( kickerNumber == 2 )
         deviceNames = PbarKickerTimingNames.getAcculmulatorInjectionModuleReadingsNames();
      // Switched back to reading names; their readings arrive after the originals have been taken,
      // so they update only the latest module values.
      this.readACNETDevices( deviceNames );
      this.readACNETDevices( bunchTL );
   }// end of setAllKickerModules() method

   /**
    * Applies the suggested correction to the one chosen module. It converts nanoseconds to
    * microseconds, adds the result to the module's latest reading, range-checks the sum for the
    * selected kicker, sends it, waits five seconds and re-reads that module and D:FLXBTL. The
    * example's -27.5 ns becomes -0.0275, and with a latest reading of 4.5 the value sent is
    * 4.4725.
    */
   private void changeModuleTime()
   {
      displaySomeStatus( "Time: " + timeStamper() + " changeModuleTime() method called" );
      publishMessage( "Time: " + timeStamper() + " changeModuleTime() method called" );
      if ( classBugs )
         System.out.println( "Time: " + timeStamper() + " changeModuleTime() method called" );
      String[] deviceName = { "" };
      double[] moduleSetValue = new double[ 1 ];
      displaySomeStatus( "Time: " + timeStamper() + " moveModuleTimingByValue is: " +
                         moveModuleTimingByValue );
      publishMessage( "Time: " + timeStamper() + " moveModuleTimingByValue is: " +
                         moveModuleTimingByValue );
      if ( classBugs )
         System.out.println( "Time: " + timeStamper() + " moveModuleTimingByValue is: " +
                            moveModuleTimingByValue );
      // Convert from nanoseconds to standard ACNET timing representation in units of uSec.
      moduleSetValue[ 0 ] = moveModuleTimingByValue * 0.001;
      // Logs the correction already converted from nanoseconds to microseconds, for example -27.5
      // ns becomes -0.0275.
      displaySomeStatus( "Time: " + timeStamper() + " moveModuleTimingByValue is: " +
                        moduleSetValue[ 0 ] );
      publishMessage( "Time: " + timeStamper() + " moveModuleTimingByValue is: " +
                      moduleSetValue[ 0 ] );
      if ( classBugs )
         System.out.println( "Time: " + timeStamper() + " moveModuleTimingByValue is: " +
                            moduleSetValue[ 0 ] );
      displaySomeStatus( "Time: " + timeStamper() + " Calculating absolute module change value to be set" );
      publishMessage( "Time: " + timeStamper() + " Calculating absolute module change value to be set" );
      if ( classBugs )
         System.out.println( "Time: " + timeStamper() + " Calculating absolute module change value to be set" );
      // Figure out which kicker module is going to get changed and add the appropriate amount of change time ...
      if ( kickerModuleToAdjust == 1 )
      {
         publishMessage( "Time: " + timeStamper() + " Kicker module to adjust is: " + kickerModuleToAdjust );
         publishMessage( "Time: " + timeStamper() + " module1ChangedAcnetReadingValue is: " + module1ChangedAcnetReadingValue );
         // Uses the latest reading, not the original, so repeated corrections build on whatever
         // the module was last read as.
         moduleSetValue[ 0 ] = moduleSetValue[ 0 ] + module1ChangedAcnetReadingValue;
         publishMessage( "Time: " + timeStamper() + " moduleSetValue[ 0 ] += module1ChangedAcnetReadingValue is: " + moduleSetValue[ 0 ] );
      }// end of if statement
      if ( kickerModuleToAdjust == 2 )
      {
         publishMessage( "Time: " + timeStamper() + " Kicker module to adjust is: " + kickerModuleToAdjust );
         publishMessage( "Time: " + timeStamper() + " module2ChangedAcnetReadingValue is: " + module2ChangedAcnetReadingValue );
         moduleSetValue[ 0 ] = moduleSetValue[ 0 ] + module2ChangedAcnetReadingValue;
         publishMessage( "Time: " + timeStamper() + " moduleSetValue[ 0 ] += module2ChangedAcnetReadingValue is: " + moduleSetValue[ 0 ] );
      }// end of if statement
      if ( kickerModuleToAdjust == 3 )
      {
         publishMessage( "Time: " + timeStamper() + " Kicker module to adjust is: " + kickerModuleToAdjust );
         publishMessage( "Time: " + timeStamper() + " module3ChangedAcnetReadingValue is: " + module3ChangedAcnetReadingValue );
         moduleSetValue[ 0 ] = moduleSetValue[ 0 ] + module3ChangedAcnetReadingValue;
         publishMessage( "Time: " + timeStamper() + " moduleSetValue[ 0 ] += module3ChangedAcnetReadingValue is: " + moduleSetValue[ 0 ] );
      }// end of if statement
      if ( kickerNumber == 0 )
      {
         // Update the appropriate module with the desired ACNET timing quantity ...
         deviceName[ 0 ] = PbarKickerTimingNames.getDebuncherInjectionModuleSettingsName( kickerModuleToAdjust - 1 );
         // A modal information dialog follows, so the setting is only sent after the operator
         // acknowledges it.
         displaySomeStatus( "Time: " + timeStamper() + " Preparing to set module: " + 
                            deviceName[ 0 ] + " to: " + moduleSetValue[ 0 ] );
         publishMessage( "Time: " + timeStamper() + " Preparing to set module: " +
                         deviceName[ 0 ] + " to: " + moduleSetValue[ 0 ] );
         if ( classBugs )
            System.out.println( "Time: " + timeStamper() + " Preparing to set module: " +
                                deviceName[ 0 ] + " to: " + infoFormat.format( moduleSetValue[ 0 ] )
                                + " uSecs" );
         postInformationMessage( "Preparing to set module: " + deviceName[ 0 ] + " to: " +
                                 infoFormat.format( moduleSetValue[ 0 ] ) + " uSecs" );
         // A zero sum, for example a correction that exactly cancels the reading, is refused like
         // an out-of-range value.
         if ( moduleSetValue[ 0 ] == 0.0 )
         {
            postErrorMessage( "Set value = 0.0 aborting device set!" );
            return;
         }// end of if statement
         // Kicker 0 accepts only sums strictly between 4.0 and 5.0, so 4.4725 is sent, while 5.0
         // or 3.99 shows the out-of-bounds error and returns before any pause or re-read.
         if ( ( moduleSetValue[ 0 ] >  4.0 ) && ( moduleSetValue[ 0 ] < 5.0 ) )
            setACNETDevices( deviceName, moduleSetValue );
         else
         {
            postErrorMessage( "Set value out of bounds => " + infoFormat.format( moduleSetValue[ 0 ] ) +
                              " aborting device set!" );
            return;
         }
         try
         {
            // Same five-second pause as in setAllKickerModules, before the module is re-read.
            Thread.sleep( 5000 );
         }// end of try block
         catch ( Exception ex )
         {}
         // Enables the D:FLXBTL reminder on the next passing timing check for kicker 0.
         d_ikikTimingChangeMade = true;//Set value has been changed!
         // Cause a new value for the module setting to be read system wide ...
         deviceName[ 0 ] = PbarKickerTimingNames.getDebuncherInjectionModuleReadingsName( kickerModuleToAdjust - 1 );
         readACNETDevices( deviceName );
      }// end of if statement
      if ( kickerNumber == 1 )
      {
         // Update the appropriate module with the desired ACNET timing quantity ...
         deviceName[ 0 ] = PbarKickerTimingNames.getDebuncherExtractionModuleSettingsName( kickerModuleToAdjust - 1 );
         displaySomeStatus( "Time: " + timeStamper() + " Preparing to move module: " +
                            deviceName[ 0 ] + " to: " + moduleSetValue[ 0 ] );
         publishMessage( "Time: " + timeStamper() + " Preparing to move module: " +
                         deviceName[ 0 ] + " to: " + moduleSetValue[ 0 ] );
         if ( classBugs )
            System.out.println( "Time: " + timeStamper() + " Preparing to move module: " +
                                deviceName[ 0 ] + " to: " + infoFormat.format( moduleSetValue[ 0 ] )
                                + " uSecs" );
         postInformationMessage( "Preparing to set module: " + deviceName[ 0 ] + " to: " +
                                 infoFormat.format( moduleSetValue[ 0 ] ) + " uSecs" );
         if ( moduleSetValue[ 0 ] == 0.0 )
         {
            postErrorMessage( "Set value = 0.0 aborting device set!" );
            return;
         }// end of if statement
         // Kickers 1 and 2 both accept only sums strictly between 260.0 and 280.0; anything else
         // aborts before setting.
         if ( ( moduleSetValue[ 0 ] >  260.0 ) && ( moduleSetValue[ 0 ] < 280.0 ) )
            setACNETDevices( deviceName, moduleSetValue );
         else
         {
            postErrorMessage( "Set value out of bounds => " + infoFormat.format( moduleSetValue[ 0 ] ) +
                              " aborting device set!" );
            return;
         }
         try
         {
            Thread.sleep( 5000 );
         }// end of try block
         catch ( Exception ex )
         {}
         // Cause a new values for the module setting to be read system wide ...
         deviceName[ 0 ] = PbarKickerTimingNames.getDebuncherExtractionModuleReadingsName( kickerModuleToAdjust - 1 );
         readACNETDevices( deviceName );
      }// end of if statement
      if ( kickerNumber == 2 )
      {
         // Update the appropriate module with the desired ACNET timing quantity ...
         deviceName[ 0 ] = PbarKickerTimingNames.getAcculmulatorInjectionModuleSettingsName( kickerModuleToAdjust - 1 );
         displaySomeStatus( "Time: " + timeStamper() + " Preparing to move module: " +
                            deviceName[ 0 ] + " to: " + moduleSetValue[ 0 ] );
         publishMessage( "Time: " + timeStamper() + " Preparing to move module: " +
                         deviceName[ 0 ] + " to: " + moduleSetValue[ 0 ] );
         if ( classBugs )
            System.out.println( "Time: " + timeStamper() + " Preparing to move module: " +
                                deviceName[ 0 ] + " to: " + infoFormat.format( moduleSetValue[ 0 ] )
                                + " uSecs" );
         postInformationMessage( "Preparing to set module: " + deviceName[ 0 ] + " to: " +
                                 infoFormat.format( moduleSetValue[ 0 ] ) + " uSecs" );
         if ( moduleSetValue[ 0 ] == 0.0 )
         {
            postErrorMessage( "Set value = 0.0 aborting device set!" );
            return;
         }// end of if statement
         // Same 260 to 280 exclusive window as kicker 1; anything outside it aborts before
         // setting.
         if ( ( moduleSetValue[ 0 ] >  260.0 ) && ( moduleSetValue[ 0 ] < 280.0 ) )
            setACNETDevices( deviceName, moduleSetValue );
         else
         {
            postErrorMessage( "Set value out of bounds => " + infoFormat.format( moduleSetValue[ 0 ] ) +
                              " aborting device set!" );
            return;
         }
         try
         {
            Thread.sleep( 5000 );
         }// end of try block
         catch ( Exception ex )
         {}
         // Cause a new values for the module setting to be read system wide ...
         deviceName[ 0 ] = PbarKickerTimingNames.getAcculmulatorInjectionModuleReadingsName( kickerModuleToAdjust - 1 );
         readACNETDevices( deviceName );
      }// end of if statement
      // Cause a new value for the bunch train length setting to be read system wide ...
      this.readACNETDevices( bunchTL );
   }// end of changeModuleTime() method

   /**
    * Opens a modal five-row, two-column form with the three latest module readings as editable
    * text. Accept parses them into the values to send and runs a MANUAL setting. Cancel just
    * closes the form.
    */
   private void setModuleTimingManually()
   {
      displaySomeStatus( "Time: " + timeStamper() + " setModuleTimingManually()" );
      publishMessage( "Time: " + timeStamper() + " setModuleTimingManually()" );
      if ( classBugs )
         System.out.println( "Time: " + timeStamper() + " setModuleTimingManually()" );
      this.setModuleTimingManuallyDialogFrame =
            new JDialog( this, "Manual Kicker Module Timing", true );
      Double module1 = new Double( 0.0 );
      Double module2 = new Double( 0.0 );
      Double module3 = new Double( 0.0 );
      // The fields show Double.toString of the latest readings, so a reading of 4.5 appears as
      // "4.5".
      module1 = new Double( module1ChangedAcnetReadingValue );
      module2 = new Double( module2ChangedAcnetReadingValue );
      module3 = new Double( module3ChangedAcnetReadingValue );
      Container container = setModuleTimingManuallyDialogFrame.getContentPane();
      // Ten cells, filled in order: a spacer and a heading, three label and field pairs, then the
      // accept and cancel buttons.
      container.setLayout( new GridLayout( 5, 2 ) );
      JLabel dummyLabel = new JLabel( "                                " );
      container.add( dummyLabel );
      JLabel currentValuesLabel = new JLabel( "Current module values in uSec: " );
      container.add( currentValuesLabel );
      JLabel module1Label = new JLabel( "  Kicker " + PbarKickerTimingNames.getPbarKickerName( kickerNumber ) + " module 1 timing" );
      container.add( module1Label );
      final JTextField module1Field = new JTextField( module1.toString() );
      module1Field.setSelectedTextColor( Color.red );
      container.add( module1Field  );
      JLabel module2Label = new JLabel( "  Kicker " + PbarKickerTimingNames.getPbarKickerName( kickerNumber ) + " module 2 timing" );
      container.add( module2Label );
      final JTextField module2Field = new JTextField( module2.toString() );
      module2Field.setSelectedTextColor( Color.red );
      container.add( module2Field  );
      JLabel module3Label = new JLabel( "  Kicker " + PbarKickerTimingNames.getPbarKickerName( kickerNumber ) + " module 3 timing" );
      container.add( module3Label );
      final JTextField module3Field = new JTextField( module3.toString() );
      module3Field.setSelectedTextColor( Color.red );
      container.add( module3Field  );
      JButton acceptValues = new JButton( " Accept Values And Send " );
      acceptValues.setBackground( Color.GREEN );
      container.add( acceptValues );
      acceptValues.addActionListener(
         new ActionListener()
         {
            public void actionPerformed( ActionEvent e )
            {
               String module1Text = new String( module1Field.getText() );
               try
               {
                  // Parsed straight into the shared static value, so if a later field fails, the
                  // earlier modules already hold their new values while the form stays open for
                  // another try.
                  module1ToSetToValue = Double.parseDouble( module1Text );
                  if ( module1ToSetToValue == 0.0 )
                  {
                     postErrorMessage( "Cancelling...Module 1 value = " +
                                        module1ToSetToValue );
                     return;
                  }// end of if statement
               }// end of try block
               catch ( Exception ex )
               {
                  // On a parse failure, for example "abc", the message shows the value still
                  // stored from before, not the text that failed, and the form stays open.
                  postErrorMessage( "Module 1 value parsed: " + module1ToSetToValue );
                  publishMessage( "Module 1 value parsed: " + module1ToSetToValue +
                                    " " + ex.toString() );
                  return;
               }// end of catch block
               if ( classBugs )
                  System.out.println( "Module 1 value = " + module1ToSetToValue );
               publishMessage( "Module 1 value = " + module1ToSetToValue );
               displaySomeStatus( "Module 1 value = " + module1ToSetToValue );
               String module2Text = new String( module2Field.getText() );
               try
               {
                  module2ToSetToValue = Double.parseDouble( module2Text );
                  if ( module2ToSetToValue == 0.0 )
                  {
                     postErrorMessage( "Cancelling...Module 2 value = " +
                                        module2ToSetToValue );
                     return;
                  }// end of if statement
               }// end of try block
               catch ( Exception ex )
               {
                  postErrorMessage( "Module 2 value parsed: " + module2ToSetToValue );
                  publishMessage( "Module 2 value parsed: " + module2ToSetToValue +
                                    " " + ex.toString() );
                  return;
               }// end of catch block
               if ( classBugs )
                  System.out.println( "Module 2 value = " + module2ToSetToValue );
               publishMessage( "Module 2 value entered: " + module2ToSetToValue );
               displaySomeStatus( "Module 2 value entered: " + module2ToSetToValue );
               String module3Text = new String( module3Field.getText() );
               try
               {
                  module3ToSetToValue = Double.parseDouble( module3Text );
                  if ( module3ToSetToValue == 0.0 )
                  {
                     postErrorMessage( "Cancelling...Module 3 value = " +
                                        module3ToSetToValue );
                     return;
                  }// end of if statement
               }// end of try block
               catch ( Exception ex )
               {
                  postErrorMessage( "Module 3 value parsed: " + module3ToSetToValue );
                  publishMessage( "Module 3 value parsed: " + module3ToSetToValue +
                                    " " + ex.toString() );
                  return;
               }// end of catch block
               if ( classBugs )
                  System.out.println( "Module 3 value = " + module3ToSetToValue );
               publishMessage( "Module 3 value entered: " + module3ToSetToValue );
               displaySomeStatus( "Module 3 value entered: " + module3ToSetToValue );
               // Closed before sending, so the modal wait ends. setAllKickerModules then runs on
               // the event thread, including its five-second pause.
               setModuleTimingManuallyDialogFrame.dispose();
               setAllKickerModules( MANUAL );
            }
         }
      );
      JButton cancel = new JButton( " Cancel " );
      cancel.setBackground( Color.RED );
      container.add( cancel );
      cancel.addActionListener(
         new ActionListener()
         {
            public void actionPerformed( ActionEvent e )
            {
               setModuleTimingManuallyDialogFrame.dispose();
            }

         }
      );
      setModuleTimingManuallyDialogFrame.setSize( 400, 150 );
      setModuleTimingManuallyDialogFrame.setResizable( false );
      setModuleTimingManuallyDialogFrame.setLocationRelativeTo( this );
      // Modal, so the close operation and pack below run only after the form has been closed.
      setModuleTimingManuallyDialogFrame.setVisible( true );
      setModuleTimingManuallyDialogFrame.setDefaultCloseOperation( JDialog.DISPOSE_ON_CLOSE );
      pack();
   }// end of setModuleTimingManually() method

   /**
    * Worker thread started by the start button. It reads the three scope channels, runs the
    * analysis chain and opens the results dialog. The start button is disabled for the whole run
    * and re-enabled on every ending shown here.
    */
   class GetScopeTraceData extends Thread
   {
      /**
       * Result of findEnvelopePeakTime: 0 lets checkKickerTiming run, and 1 means a peak was below
       * threshold.
       */
      int status;
      /**
       * Number of channels that returned data. Only a count of 3 leads to analysis.
       */
      int traceCount = 0;

      public void run()
      {
         startButton.setEnabled( false );
         displaySomeStatus( "Time: " + timeStamper() + " Retrieving Scope Trace Data" );
         publishMessage( "Time: " + timeStamper() + " Retrieving Scope Trace Data" );
         if ( classBugs )
            System.out.println( "Time: " +  PbarKickerTiming.timeStamper() + " Retrieving Scope Trace Data" );
         createProgressBar( 0, 100, "Retrieving Kicker " + kickerName + " Scope Data Traces...", true );
         measurementComplete = false;
         // Channels are numbered from 1 on the scope, so loop index 0 to 2 reads channels 1 to 3,
         // filling trace one to three in that order.
         for ( int ii = 0; ii < 3; ii++ )
         {
            try
            {
               // An exception abandons the whole collection at once, while a null result only
               // reports that channel and moves on to the next.
               scaledWaveformDataPoints =
                  tds3xxxScopeControl.tds3xxxReadChannel( ii + 1, MAX_SCOPE_DATA_POINTS, 1, MAX_SCOPE_DATA_POINTS );
            }// end of try block
            catch ( Exception e )
            {
               displaySomeStatus( "Time: " + timeStamper() + " Error reading scope trace(s) for: " + 
                                  PbarKickerTimingNames.getPbarKickerName( kickerNumber ) + " Aborting." );
               publishMessage( "Time: " + timeStamper() + " Error reading scope trace(s) for: " +
                               PbarKickerTimingNames.getPbarKickerName( kickerNumber ) + " Aborting." );
               if ( classBugs )
                  System.out.println( "Time: " + timeStamper() + " Error reading scope trace(s) for: " +
                                      PbarKickerTimingNames.getPbarKickerName( kickerNumber ) + " Aborting." );
               postErrorMessage( "Error reading scope trace(s) for: " + PbarKickerTimingNames.getPbarKickerName( kickerNumber ) + " Aborting." );
               startButton.setEnabled( true );
               return;
            }// end of catch block
            // A null channel is not counted, so the else branch below runs after the loop and no
            // analysis happens.
            if ( scaledWaveformDataPoints != null )
            {
               traceCount++;
               // Set the read scope data into the appropriate trace data array location ...
               if ( ii == 0 )
               {
                  rawTraceOneData = scaledWaveformDataPoints;
                  displaySomeStatus( "Time: " +  PbarKickerTiming.timeStamper() + " Scope trace 1 read..." );
                  publishMessage( "Time: " +  PbarKickerTiming.timeStamper() + " Scope trace 1 read..." );
                  if ( classBugs )
                     System.out.println( "Time: " +  PbarKickerTiming.timeStamper() + " Scope trace 1 read..." );
               }// end of if statement
               if ( ii == 1 )
               {
                  rawTraceTwoData = scaledWaveformDataPoints;
                  displaySomeStatus( "Time: " +  PbarKickerTiming.timeStamper() + " Scope trace 2 read..." );
                  publishMessage( "Time: " +  PbarKickerTiming.timeStamper() + " Scope trace 2 read..." );
                  if ( classBugs )
                     System.out.println( "Time: " +  PbarKickerTiming.timeStamper() + " Scope trace 2 read..." );
               }// end of if statement
               if ( ii == 2 )
               {
                  rawTraceThreeData = scaledWaveformDataPoints;
                  displaySomeStatus( "Time: " +  PbarKickerTiming.timeStamper() + " Scope trace 3 read..." );
                  publishMessage( "Time: " +  PbarKickerTiming.timeStamper() + " Scope trace 3 read..." );
                  if ( classBugs )
                     System.out.println( "Time: " +  PbarKickerTiming.timeStamper() + " Scope trace 3 read..." );
               }// end of if statement
            }// end of if statement
            else
            {
               displaySomeStatus( "Time: " + timeStamper() + " Error reading scope trace: " + ( ii + 1 ) +
                                  " for " + PbarKickerTimingNames.getPbarKickerName( kickerNumber ) );
               publishMessage( "Time: " + timeStamper() + " Error reading scope trace: " + ( ii + 1 ) +
                               " for " + PbarKickerTimingNames.getPbarKickerName( kickerNumber ) );
               if ( classBugs )
                  System.out.println( "Time: " + timeStamper() + " Error reading scope trace: " + ( ii + 1 ) +
                                      " for " + PbarKickerTimingNames.getPbarKickerName( kickerNumber ) );
               postErrorMessage( "Error reading scope trace: " + ( ii + 1 ) + " for " +
                                 PbarKickerTimingNames.getPbarKickerName( kickerNumber ) );
            }// end of broken scope trace read else block
         }// end of for loop
         // Closes the bar opened at the start of this run, before success or failure is reported.
         testingProgressFrame.dispose();
         if ( traceCount == 3 )
         {
            displaySomeStatus( "Time: " +  PbarKickerTiming.timeStamper() + " All scope traces read successfully for " + PbarKickerTimingNames.getPbarKickerName( kickerNumber ) );
            publishMessage( "Time: " +  PbarKickerTiming.timeStamper() + " All scope traces read successfully for " +
                            PbarKickerTimingNames.getPbarKickerName( kickerNumber ) );
            if ( classBugs )
               System.out.println( "Time: " +  PbarKickerTiming.timeStamper() + " All scope traces read successfully for " + PbarKickerTimingNames.getPbarKickerName( kickerNumber ) );
            // Read the ACNET device coupled to the relevant kicker module power supply reference value.
            readKickerModuleAcnetValues();
            // Cause a new value for the bunch train length setting to be read system wide ...
            readACNETDevices( bunchTL );
            // Plot scope data traces and find peak times ...
            createProgressBar( 0, 100, "Plot scope data traces and find peak times", true );
            // The full traces are shown before any analysis, so the operator sees the scope data
            // even when a below-threshold peak ends the run.
            plotCompleteScopeDataTraces();
            // Sets the three raw peak sample indices that the next step centres its windows on.
            findRawTracePeaks();
            // Copies 201 samples around each raw peak. Each raw peak must lie between samples 100
            // and 9899, or the copy runs outside the trace.
            getRawTracePeakData();
            // Half-width of 20 samples, so interior points are 41-point averages and points near
            // either end of the window use smaller centred windows.
            smoothTracePeakData( 20 );
            // Replaces the raw peak indices with the smoothed peaks' scope sample indices; the
            // envelope search below uses these.
            findSmoothedTracePeaks();
            status = findEnvelopePeakTime();
            testingProgressFrame.dispose();
            // On status 1 a threshold error dialog has already been shown, so no results dialog
            // opens.
            if ( status == 0 )
               checkKickerTiming();
            // Reached only after any results dialog has closed, because that dialog is modal and
            // blocks this thread.
            startButton.setEnabled( true );
            measurementComplete = true;
         }// end of if statement
         else
         {
            displaySomeStatus( "Time: " + timeStamper() + " Error reading scope trace(s) for: " + 
                               PbarKickerTimingNames.getPbarKickerName( kickerNumber ) + " Aborting." );
            publishMessage( "Time: " + timeStamper() + " Error reading scope trace(s) for: " +
                            PbarKickerTimingNames.getPbarKickerName( kickerNumber ) + " Aborting." );
            if ( classBugs )
               System.out.println( "Time: " + timeStamper() + " Error reading scope trace(s) for: " +
                                   PbarKickerTimingNames.getPbarKickerName( kickerNumber ) + " Aborting." );
            postErrorMessage( "Error reading scope trace(s) for: " + PbarKickerTimingNames.getPbarKickerName( kickerNumber ) + " Aborting." );
            startButton.setEnabled( true );
         }// end of else block
      }// end of run() method
   }// end of GetScopeTraceData inner class declaration

   /**
    * Connects to the scope at the given address on a worker thread, replacing any old plots. On
    * failure it shows a setup-failed message and clears kickerNumber. On success it configures the
    * scope, shows the scope-ready message, enables the start button and sets readyForMeasurement.
    */
   class InitializeScope extends Thread
   {
      String scopeAddress = null;

      public InitializeScope( String scopeAddress )
      {
         this.scopeAddress = scopeAddress;
      }// end of constructor

      public void run()
      {
         // Disabled here whichever menu action started the thread, since not every action disables
         // the button itself.
         startButton.setEnabled( false );
         if ( scopeDataTraceEnvelopePlotPanel != null )
            getContentPane().remove( scopeDataTraceEnvelopePlotPanel );
         if ( graphPanel != null )
            getContentPane().remove( graphPanel );
         createProgressBar( 0, 100, "Initializing " + PbarKickerTimingNames.getPbarKickerName( kickerNumber ) +
                                    " scope ", true );
         // The connection is made in the constructor, so a failure surfaces as an exception right
         // here.
         try
         {
            // Setup a scope control instance and make a connection to the scope ...
            tds3xxxScopeControl = new TDS3xxxScopeControl( scopeAddress, true, true );
         }// end of try block
         catch ( Exception ex )
         {
            testingProgressFrame.dispose();
            postErrorMessage( "Connection to " + PbarKickerTimingNames.getPbarKickerName( kickerNumber ) +
                              " scope has failed!" );
            startButton.setEnabled( false );
            displaySomeStatus( "Time: " + timeStamper() + " Scope initialization failed" );
            publishMessage( "Time: " + timeStamper() + " Scope initialization failed" );
            if ( classBugs )
               System.out.println( "Time: " + timeStamper() + " Scope initialization failed" );
            getContentPane().remove( initPanel );
            pack();
            initPanel.remove( initText );
            int capacity = message.capacity();
            message.delete( 0, capacity );
            message.append( " Setup failed \n  for " + PbarKickerTimingNames.getPbarKickerName( kickerNumber ) );
            initText = new JTextArea( message.toString() );
            initText.setFont( messageFont );
            initText.setBackground( Color.LIGHT_GRAY );
            initText.setForeground( Color.BLACK );
            initText.setBorder( BorderFactory.createLoweredBevelBorder() );
            initText.setEditable( false );
            initPanel.add( initText );
            // Cleared so that choosing the same kicker again starts a new connection attempt
            // instead of reporting it as already initialized.
            kickerNumber = -1;
            getContentPane().add( initPanel, "Center" );
            pack();
            return;
         }// end of catch block
         // Runs only after a successful connection and before the start button is enabled.
         setUpScope();
         displaySomeStatus( "Time: " + timeStamper() + " Scope initialization complete for: " + 
                            PbarKickerTimingNames.getPbarKickerName( kickerNumber ) );
         publishMessage( "Time: " + timeStamper() + " Scope initialization complete for: " + 
                         PbarKickerTimingNames.getPbarKickerName( kickerNumber ) );
         if ( classBugs )
            System.out.println( "Time: " + timeStamper() + " Scope initialization complete for: " + 
                                PbarKickerTimingNames.getPbarKickerName( kickerNumber ) );
         getContentPane().remove( initPanel );
         pack();
         initPanel.remove( initText );
         int capacity = message.capacity();
         message.delete( 0, capacity );
         message.append( " Scope init ok \n  for " + PbarKickerTimingNames.getPbarKickerName( kickerNumber ) );
         initText = new JTextArea( message.toString() );
         initText.setFont( messageFont );
         initText.setBackground( Color.LIGHT_GRAY );
         initText.setForeground( Color.BLACK );
         initText.setBorder( BorderFactory.createLoweredBevelBorder() );
         initText.setEditable( false );
         initPanel.add( initText );
         getContentPane().add( initPanel, "Center" );
         pack();
         startButton.setEnabled( true );
         testingProgressFrame.dispose();
         // Set last, after the start button is enabled, so the start button handler's check passes
         // from here on.
         readyForMeasurement = true;
      }// end of run() method
   }// end of InitializeScope inner class declaration

   /**
    * Shows the three full raw traces in the centre of the window, replacing the prompt panel and
    * any previous chart.
    */
   private void plotCompleteScopeDataTraces()
   {
      displaySomeStatus( "Time: " +  PbarKickerTiming.timeStamper() + " plotCompleteScopeDataTraces()" );
      publishMessage( "Time: " +  PbarKickerTiming.timeStamper() + " plotCompleteScopeDataTraces()" );
      if ( classBugs )
         System.out.println( "Time: " +  PbarKickerTiming.timeStamper() + " plotCompleteScopeDataTraces()" );
      // Both are removed before adding, so the container holds only the new chart in the centre.
      if ( initPanel != null )
         getContentPane().remove( initPanel );
      if ( graphPanel != null )
         getContentPane().remove( graphPanel );
      graphPanel = plotData( rawTraceOneData, rawTraceTwoData, rawTraceThreeData,
                             ( double[][] )null, ( double[][] )null, ( double[][] )null,
                             kickerNumber, false, " Complete Scope Data Traces" );
      getContentPane().add( graphPanel, "Center" );
      this.setVisible( true );
      pack();
   }// end of plotCompleteScopeDataTraces() method

   /**
    * Builds a chart panel from three traces of [time, volts] rows, plus up to three optional
    * smoothed traces. The first three arrays must be non-null and the first must have at least one
    * row, because its first voltage seeds the range.
    */
   private JPanel plotData( double[][] module1, double[][] module2, double[][] module3,
      double[][] smoothedData1, double[][] smoothedData2, double[][] smoothedData3,
      int kickerNumber, boolean peaksOnly, String title )
   {
      displaySomeStatus( "Time: " + timeStamper() + " plotData()" );
      publishMessage( "Time: " + timeStamper() + " plotData()" );
      if ( classBugs )
         System.out.println( "Time: " + timeStamper() + " plotData()" );
      DefaultDataSource data = new DefaultDataSource();
      Chart chart = new Chart();
      JPanel chartPanel = null;
      // Indices 0 to 2 colour the three traces blue, red and green, matching the colours named in
      // the envelope summary text; 3 to 5 are darker shades for the smoothed traces.
      Color[] seriesColors =
         { Color.blue, Color.red, Color.green, new Color( 0, 0, 150 ), new Color( 150, 0, 0 ),
            new Color( 0, 150, 0 ) };
      double plotMax = 0.0;
      double plotMin = 0.0;
      displaySomeStatus( "Time: " + timeStamper() + " Plotting scope data " );
      publishMessage( "Time: " + timeStamper() + " Plotting scope data " );
      if ( classBugs )
         publishMessage( "Time: " + timeStamper() + " Plotting scope data " );
      chart.getXScale().setTitle( "Time Sec." );
      chart.getYScale().setTitle( "Volts" );
      // Plot the first data trace array ...
      DefaultDataSet series1 = new DefaultDataSet( PbarKickerTimingNames.getPbarKickerName( kickerNumber ) + " Module 1 data" );
      // The range starts from the first sample and widens over all three traces. Smoothed traces
      // are not included in the range.
      plotMax = plotMin = module1[ 0 ][ 1 ];
      for ( int i = 0; i < module1.length; i++ )
      {
         series1.add( module1[ i ][ 0 ], module1[ i ][ 1 ] );
         if ( module1[ i ][ 1 ] > plotMax )
            plotMax = module1[ i ][ 1 ];
         if ( module1[ i ][ 1 ] < plotMin )
            plotMin = module1[ i ][ 1 ];
      }// end of for loop
      if ( classBugs )
         System.out.println( "addDataSet( series1 ) in plotData()" );
      data.addDataSet( series1 );
      if ( classBugs )
         System.out.println( "new ZoomInteractor()" );
      chart.addInteractor( new ZoomInteractor() );
      if ( classBugs )
         System.out.println( "new ScrollInteractor()" );
      chart.addInteractor( new ScrollInteractor() );
      if ( classBugs )
         System.out.println( "chart.setLegendVisible( true )" );
      chart.setLegendVisible( true );
      if ( classBugs )
         System.out.println( "chart.setLegendPosition( Legend.SOUTH )" );
      chart.setLegendPosition( "South" );// Meaning below the data display window.
      if ( classBugs )
         System.out.println( "chart.getLegend().setBorderVisible( true )" );
      chart.getLegend().setBorderVisible( true );
      if ( classBugs )
         System.out.println( "ChartRenderer renderer = new PolylineChartRenderer()" );
      ChartRenderer renderer = new PolylineChartRenderer();
      if ( classBugs )
         System.out.println( "renderer.setDataSource( data )" );
      renderer.setDataSource( data );
      if ( classBugs )
         System.out.println( "chart.addRenderer( renderer )" );
      // The polyline renderer is the only one added, so the getRenderer(0) calls below address it;
      // its rendering hints can be set only after it has been added.
      chart.addRenderer( renderer );
      if ( classBugs )
         System.out.println( "chart.getLegend().setBackground(Color.WHITE)" );
      chart.getLegend().setBackground( Color.WHITE );
      if ( classBugs )
         System.out.println( "chartPanel = new JPanel()" );
      chartPanel = new JPanel();
      if ( classBugs )
         System.out.println( "chart.getRenderer(0).setRenderingHint(series1, " +
                             "new DefaultRenderingHint(new Style(seriesColors[0], seriesColors[0])))" );
      chart.getRenderer( 0 ).setRenderingHint( series1,
      new DefaultRenderingHint( new Style( seriesColors[ 0 ], seriesColors[ 0 ] ) ) );
      if ( classBugs )
         System.out.println( "chart.getYAxis().setMin(plotMin)" );
      // Provisional range from module 1 only; it is overwritten after all three traces have been
      // scanned.
      chart.getYAxis().setMin( plotMin );
      if ( classBugs )
         System.out.println( "chart.getYAxis().setMax(plotMax)" );
      chart.getYAxis().setMax( plotMax );
      if ( classBugs )
         System.out.println( "chartPanel.setPreferredSize( new java.awt.Dimension( 50, 300 ) )" );
      chartPanel.setPreferredSize( new java.awt.Dimension( 50, 300 ) );
      // Plot the second data trace array ...
      if ( classBugs )
         System.out.println( "series2 = new DefaultDataSet( PbarKickerTimingNames.getPbarKickerName( kickerNumber ) + " +
                             "\" Module 2 data\" )" );
      DefaultDataSet series2 = new DefaultDataSet( PbarKickerTimingNames.getPbarKickerName( kickerNumber ) + " Module 2 data" );
      for ( int i = 0; i < module2.length; i++ )
      {
         series2.add( module2[ i ][ 0 ], module2[ i ][ 1 ] );
         if ( module2[ i ][ 1 ] > plotMax )
            plotMax = module2[ i ][ 1 ];
         if ( module2[ i ][ 1 ] < plotMin )
            plotMin = module2[ i ][ 1 ];
      }// end to for loop
      if ( classBugs )
         System.out.println( "addDataSet( series2 ) in plotData()" );
      data.addDataSet( series2 );
      chart.getRenderer( 0 ).setRenderingHint( series2,
      new DefaultRenderingHint( new Style( seriesColors[ 1 ], seriesColors[ 1 ] ) ) );
      // Plot the third data trace array ...
      DefaultDataSet series3 = new DefaultDataSet( PbarKickerTimingNames.getPbarKickerName( kickerNumber ) + " Module 3 data" );
      for ( int i = 0; i < module3.length; i++ )
      {
         series3.add( module3[ i ][ 0 ], module3[ i ][ 1 ] );
         if ( module3[ i ][ 1 ] > plotMax )
            plotMax = module3[ i ][ 1 ];
         if ( module3[ i ][ 1 ] < plotMin )
            plotMin = module3[ i ][ 1 ];
      }// end of for loop
      if ( classBugs )
         System.out.println( "addDataSet( series3 ) in plotData()" );
      data.addDataSet( series3 );
      chart.getRenderer( 0 ).setRenderingHint( series3,
      new DefaultRenderingHint( new Style( seriesColors[ 2 ], seriesColors[ 2 ] ) ) );
      // Add a little room on the plot to look better ...
      chart.getYAxis().setMin( plotMin + -0.5 );
      // Half a volt of margin on each side, so traces spanning -0.2 to 3.1 V get an axis from -0.7
      // to 3.6 V.
      chart.getYAxis().setMax( plotMax + 0.5 );
      // Plot the fourth data trace array if it exists ...
      if ( smoothedData1 != null )
      {
         DefaultDataSet series4 = new DefaultDataSet( PbarKickerTimingNames.getPbarKickerName( kickerNumber ) + " Module 1 smoothed data" );
         for ( int i = 0; i < smoothedData1.length; i++ )
            series4.add( smoothedData1[ i ][ 0 ], smoothedData1[ i ][ 1 ] );
         data.addDataSet( series4 );
         chart.getRenderer( 0 ).setRenderingHint( series4,
         new DefaultRenderingHint( new Style( seriesColors[ 3 ], seriesColors[ 3 ] ) ) );
      }// end of if statement
      // Plot the fifth data trace array if it exists ...
      if ( smoothedData2 != null )
      {
         DefaultDataSet series5 = new DefaultDataSet( PbarKickerTimingNames.getPbarKickerName( kickerNumber ) + " Module 2 smoothed data" );
         for ( int i = 0; i < smoothedData2.length; i++ )
            series5.add( smoothedData2[ i ][ 0 ], smoothedData2[ i ][ 1 ] );
         data.addDataSet( series5 );
         chart.getRenderer( 0 ).setRenderingHint( series5,
         new DefaultRenderingHint( new Style( seriesColors[ 4 ], seriesColors[ 4 ] ) ) );
      }// end of if statement
      // Plot the sixth data trace array if it exists ...
      if ( smoothedData3 != null )
      {
         DefaultDataSet series6 = new DefaultDataSet( PbarKickerTimingNames.getPbarKickerName( kickerNumber ) + " Module 3 smoothed data" );
         for ( int i = 0; i < smoothedData3.length; i++ )
            series6.add( smoothedData3[ i ][ 0 ], smoothedData3[ i ][ 1 ] );
         data.addDataSet( series6 );
         chart.getRenderer( 0 ).setRenderingHint( series6,
         new DefaultRenderingHint( new Style( seriesColors[ 5 ], seriesColors[ 5 ] ) ) );
      }// end of if statement
      // Add the chart to the panel and return the panel to the caller ...
      chartPanel.setLayout( new BorderLayout() );
      chartPanel.add( chart, BorderLayout.CENTER );
      return( chartPanel );
   }// end of plotData() method

   /**
    * Finds each raw trace's highest voltage over samples 0 to 9999. The strict comparison keeps
    * the earliest of equal maxima. If sample 0 is the highest, the stored location is not assigned
    * and keeps its previous value.
    */
   private void findRawTracePeaks()
   {
      displaySomeStatus( "Time: " +  PbarKickerTiming.timeStamper() + " findRawTracePeaks()" );
      publishMessage( "Time: " +  PbarKickerTiming.timeStamper() + " findRawTracePeaks()" );
      if ( classBugs )
         System.out.println( "Time: " +  PbarKickerTiming.timeStamper() + " findRawTracePeaks()" );
      double traceThreePeak = 0.0;
      // Seeded from sample 0, so the loop starting at 1 only records later samples that are
      // strictly higher.
      double traceOnePeak = rawTraceOneData[ 0 ][ 1 ];// initial default value
      double traceTwoPeak = rawTraceTwoData[ 0 ][ 1 ];// initial default value
      traceThreePeak = rawTraceThreeData[ 0 ][ 1 ];// initial default value
      // Find the max ...
      for ( int i = 1; i < MAX_SCOPE_DATA_POINTS; i++ )
      {
         if ( rawTraceOneData[ i ][ 1 ] > traceOnePeak )
         {
            traceOnePeak = rawTraceOneData[ i ][ 1 ];
            traceOneMaxLocation = i;
         }// end of if statement
         if ( rawTraceTwoData[ i ][ 1 ] > traceTwoPeak )
         {
            traceTwoPeak = rawTraceTwoData[ i ][ 1 ];
            traceTwoMaxLocation = i;
         }// end of if statement
         if ( rawTraceThreeData[ i ][ 1 ] > traceThreePeak )
         {
            traceThreePeak = rawTraceThreeData[ i ][ 1 ];
            traceThreeMaxLocation = i;
         }// end of if statement
      }// end of for loop
      displaySomeStatus( "Time: " +  PbarKickerTiming.timeStamper() + " Unsmoothed traceOneMaxLocation = " + traceOneMaxLocation );
      publishMessage( "Time: " +  PbarKickerTiming.timeStamper() + " Unsmoothed traceOneMaxLocation = " + traceOneMaxLocation );
      if ( classBugs )
         System.out.println( "Time: " +  PbarKickerTiming.timeStamper() + " Unsmoothed traceOneMaxLocation = " + traceOneMaxLocation );
      displaySomeStatus( "Time: " +  PbarKickerTiming.timeStamper() + " Unsmoothed traceTwoMaxLocation = " + traceTwoMaxLocation );
      publishMessage( "Time: " +  PbarKickerTiming.timeStamper() + " Unsmoothed traceTwoMaxLocation = " + traceTwoMaxLocation );
      if ( classBugs )
         System.out.println( "Time: " +  PbarKickerTiming.timeStamper() + " Unsmoothed traceTwoMaxLocation = " + traceTwoMaxLocation );
      displaySomeStatus( "Time: " +  PbarKickerTiming.timeStamper() + " Unsmoothed traceThreeMaxLocation = " + traceThreeMaxLocation );
      publishMessage( "Time: " +  PbarKickerTiming.timeStamper() + " Unsmoothed traceThreeMaxLocation = " + traceThreeMaxLocation );
      if ( classBugs )
         System.out.println( "Time: " +  PbarKickerTiming.timeStamper() + " Unsmoothed traceThreeMaxLocation = " + traceThreeMaxLocation );
   }// end of findRawTracePeaks() method

   /**
    * Finds the highest smoothed voltage in each 201-row peak window and converts the row back to
    * its scope sample index through the stored sample position. Example: with a raw peak at 5000,
    * a smoothed maximum at row 97 gives 5000 - 100 + 97 = 4997.
    */
   private void findSmoothedTracePeaks()
   {
      displaySomeStatus( "Time: " +  PbarKickerTiming.timeStamper() + " findSmoothedTracePeaks()" );
      publishMessage( "Time: " +  PbarKickerTiming.timeStamper() + " findSmoothedTracePeaks()" );
      if ( classBugs )
         System.out.println( "Time: " +  PbarKickerTiming.timeStamper() + " findSmoothedTracePeaks()" );
      double traceThreePeak = 0.0;
      double traceOnePeak = smoothedTraceOnePeakData[ 0 ][ 3 ];// initial default value
      double traceTwoPeak = smoothedTraceTwoPeakData[ 0 ][ 3 ];// initial default value
      traceThreePeak = smoothedTraceThreePeakData[ 0 ][ 3 ];// initial default value
      // Find the max's ...
      for ( int i = 1; i < MAX_PEAK_POINTS; i++ )
      {
         // Column 3 holds the smoothed voltage, and column 1 the full-trace sample index stored as
         // a double, hence the cast.
         if ( smoothedTraceOnePeakData[ i ][ 3 ] > traceOnePeak )
         {
            traceOnePeak = smoothedTraceOnePeakData[ i ][ 3 ];
            // Due to how the smoothed data is initially setup the scope sample
            // location is at this index ...
            traceOneMaxLocation = ( int ) smoothedTraceOnePeakData[ i ][ 1 ];
         }// end of if statement
         if ( smoothedTraceTwoPeakData[ i ][ 3 ] > traceTwoPeak )
         {
            traceTwoPeak = smoothedTraceTwoPeakData[ i ][ 3 ];
            // Due to how the smoothed data is initially setup the scope sample
            // location is at this index ...
            traceTwoMaxLocation = ( int ) smoothedTraceTwoPeakData[ i ][ 1 ];
         }// end of if statement
         if ( smoothedTraceThreePeakData[ i ][ 3 ] > traceThreePeak )
         {
            traceThreePeak = smoothedTraceThreePeakData[ i ][ 3 ];
            // Due to how the smoothed data is initially setup the scope sample
            // location is at this index ...
            traceThreeMaxLocation = ( int ) smoothedTraceThreePeakData[ i ][ 1 ];
         }// end of if statement
      }// end of for loop
      displaySomeStatus( "Time: " +  PbarKickerTiming.timeStamper() + " Smoothed traceOneMaxLocation = " + traceOneMaxLocation );
      publishMessage( "Time: " +  PbarKickerTiming.timeStamper() + " Smoothed traceOneMaxLocation = " + traceOneMaxLocation );
      if ( classBugs )
         System.out.println( "Time: " +  PbarKickerTiming.timeStamper() + " Smoothed traceOneMaxLocation = " + traceOneMaxLocation );
      displaySomeStatus( "Time: " +  PbarKickerTiming.timeStamper() + " Smoothed traceTwoMaxLocation = " + traceTwoMaxLocation );
      publishMessage( "Time: " +  PbarKickerTiming.timeStamper() + " Smoothed traceTwoMaxLocation = " + traceTwoMaxLocation );
      if ( classBugs )
         System.out.println( "Time: " +  PbarKickerTiming.timeStamper() + " Smoothed traceTwoMaxLocation = " + traceTwoMaxLocation );
      displaySomeStatus( "Time: " +  PbarKickerTiming.timeStamper() + " Smoothed traceThreeMaxLocation = " + traceThreeMaxLocation );
      publishMessage( "Time: " +  PbarKickerTiming.timeStamper() + " Smoothed traceThreeMaxLocation = " + traceThreeMaxLocation );
      if ( classBugs )
         System.out.println( "Time: " +  PbarKickerTiming.timeStamper() + " Smoothed traceThreeMaxLocation = " + traceThreeMaxLocation );
   }// end of findSmoothedTracePeaks() method

   /**
    * Copies the 201 samples centred on each raw peak into both the raw and the smoothed peak
    * arrays. Each row holds its row number, the sample index, the time and the voltage. Smoothing
    * later overwrites only the smoothed voltages.
    */
   private void getRawTracePeakData()
   {
      displaySomeStatus( "Time: " +  PbarKickerTiming.timeStamper() + " getRawTracePeakData()" );
      publishMessage( "Time: " +  PbarKickerTiming.timeStamper() + " getRawTracePeakData()" );
      if ( classBugs )
         System.out.println( "Time: " +  PbarKickerTiming.timeStamper() + " getRawTracePeakData()" );
      // A peak at 5000 copies samples 4900 to 5100 into rows 0 to 200. A peak before 100 or after
      // 9899 indexes outside the trace.
      int traceOneIndex = traceOneMaxLocation - 100;
      int traceOnePeakIndex = 0;
      while ( traceOneIndex <= traceOneMaxLocation + 100 )
      {
         // Set the index of the peak data sample ...
         smoothedTraceOnePeakData[ traceOnePeakIndex ][ 0 ] = rawTraceOnePeakData[ traceOnePeakIndex ][ 0 ] =
            traceOnePeakIndex;
         // Set the sample location in the scope trace ...
         smoothedTraceOnePeakData[ traceOnePeakIndex ][ 1 ] = rawTraceOnePeakData[ traceOnePeakIndex ][ 1 ] =
            traceOneIndex;
         // Set the scope data sample time ...
         smoothedTraceOnePeakData[ traceOnePeakIndex ][ 2 ] = rawTraceOnePeakData[ traceOnePeakIndex ][ 2 ] =
            rawTraceOneData[ traceOneIndex ][ 0 ];
         // Set the scope data sample voltage value ...
         smoothedTraceOnePeakData[ traceOnePeakIndex ][ 3 ] = rawTraceOnePeakData[ traceOnePeakIndex ][ 3 ] =
            rawTraceOneData[ traceOneIndex ][ 1 ];
         traceOneIndex++;
         traceOnePeakIndex++;
      }// end of while loop
      int traceTwoIndex = traceTwoMaxLocation - 100;
      int traceTwoPeakIndex = 0;
      while ( traceTwoIndex <= traceTwoMaxLocation + 100 )
      {
         // Set the index of the peak data sample ...
         smoothedTraceTwoPeakData[ traceTwoPeakIndex ][ 0 ] = rawTraceTwoPeakData[ traceTwoPeakIndex ][ 0 ] =
            traceTwoPeakIndex;
         // Set the sample location in the scope trace ...
         smoothedTraceTwoPeakData[ traceTwoPeakIndex ][ 1 ] = rawTraceTwoPeakData[ traceTwoPeakIndex ][ 1 ] =
            traceTwoIndex;
         // Set the scope data sample time ...
         smoothedTraceTwoPeakData[ traceTwoPeakIndex ][ 2 ] = rawTraceTwoPeakData[ traceTwoPeakIndex ][ 2 ] =
            rawTraceTwoData[ traceTwoIndex ][ 0 ];
         // Set the scope data sample voltage value ...
         smoothedTraceTwoPeakData[ traceTwoPeakIndex ][ 3 ] = rawTraceTwoPeakData[ traceTwoPeakIndex ][ 3 ] =
            rawTraceTwoData[ traceTwoIndex ][ 1 ];
         traceTwoIndex++;
         traceTwoPeakIndex++;
      }// end of while loop
      int traceThreeIndex = traceThreeMaxLocation - 100;
      int traceThreePeakIndex = 0;
      while ( traceThreeIndex <= traceThreeMaxLocation + 100 )
      {
         // Set the index of the peak data sample ...
         smoothedTraceThreePeakData[ traceThreePeakIndex ][ 0 ] = rawTraceThreePeakData[ traceThreePeakIndex ][ 0 ] =
            traceThreePeakIndex;
         // Set the sample location in the scope trace ...
         smoothedTraceThreePeakData[ traceThreePeakIndex ][ 1 ] = rawTraceThreePeakData[ traceThreePeakIndex ][ 1 ] =
            traceThreeIndex;
         // Set the scope data sample time ...
         smoothedTraceThreePeakData[ traceThreePeakIndex ][ 2 ] = rawTraceThreePeakData[ traceThreePeakIndex ][ 2 ] =
            rawTraceThreeData[ traceThreeIndex ][ 0 ];
         // Set the scope data sample voltage value ...
         smoothedTraceThreePeakData[ traceThreePeakIndex ][ 3 ] = rawTraceThreePeakData[ traceThreePeakIndex ][ 3 ] =
            rawTraceThreeData[ traceThreeIndex ][ 1 ];
         traceThreeIndex++;
         traceThreePeakIndex++;
      }// end of while loop
   }// end of getRawTracePeakData() method

   /**
    * Returns 1 after an error dialog if any raw peak is below 0.5 V. Otherwise, for each trace it
    * finds the first samples after the baseline and after the peak that cross the half-height
    * value, takes the time at their rounded-up midpoint, and computes the pairwise differences in
    * nanoseconds. It then shows the envelope traces and a summary at the bottom of the window and
    * returns 0.
    */
   private int findEnvelopePeakTime()
   {
      displaySomeStatus( "Time: " +  PbarKickerTiming.timeStamper() + " findEnvelopePeakTime()" );
      publishMessage( "Time: " +  PbarKickerTiming.timeStamper() + " findEnvelopePeakTime()" );
      if ( classBugs )
        System.out.println( "Time: " +  PbarKickerTiming.timeStamper() + " findEnvelopePeakTime()" );
      int envelopeTimingRisingEdgeTrace1 = 0;
      int envelopeTimingRisingEdgeTrace2 = 0;
      int envelopeTimingRisingEdgeTrace3 = 0;
      int envelopeTimingFallingEdgeTrace1 = 0;
      int envelopeTimingFallingEdgeTrace2 = 0;
      int envelopeTimingFallingEdgeTrace3 = 0;
      // Make sure that each trace has a peak above the threshold ...
      if ( ( kickerNumber == 0 ) || ( kickerNumber == 1 ) )
      {
         // Trace one ...
         if ( rawTraceOneData[ traceOneMaxLocation ][ 1 ] < DEBUNCHER_THRESHOLD )
         {
            // Checks the raw voltage at the peak index chosen from the smoothed data, and stops at
            // the first module below the threshold.
            postErrorMessage( "Pbar Kicker " + PbarKickerTimingNames.getPbarKickerName( kickerNumber ) +
                              " module 1 has a below threshold peak value!  Aborting calculation." );
            return( 1 );
         }// end of inner nested if statement
         if ( rawTraceTwoData[ traceTwoMaxLocation ][ 1 ] < DEBUNCHER_THRESHOLD )
         {
            postErrorMessage( "Pbar Kicker " + PbarKickerTimingNames.getPbarKickerName( kickerNumber ) +
                              " module 2 has a below threshold peak value!  Aborting calculation." );
            return( 1 );
         }// end of inner nested if statement
         if ( rawTraceThreeData[ traceThreeMaxLocation ][ 1 ] < DEBUNCHER_THRESHOLD )
         {
            postErrorMessage( "Pbar Kicker " + PbarKickerTimingNames.getPbarKickerName( kickerNumber ) +
                              " module 3 has a below threshold peak value!  Aborting calculation." );
            return( 1 );
         }// end of inner nested if statement
      }// end of outer nested if statement
      // Same threshold check for the accumulator injection kicker ...
      if ( kickerNumber == 2 )
      {
         // Trace one ...
         if ( rawTraceOneData[ traceOneMaxLocation ][ 1 ] < 0.5 )
         {
            // Kicker 2 uses the same 0.5 V limit, written as a literal rather than through
            // DEBUNCHER_THRESHOLD.
            postErrorMessage( "Pbar Kicker " + PbarKickerTimingNames.getPbarKickerName( kickerNumber ) +
                              " module 1 has a below threshold peak value!  Aborting calculation." );
            return( 1 );
         }// end of inner nested if statement
         if ( rawTraceTwoData[ traceTwoMaxLocation ][ 1 ] < 0.5 )
         {
            postErrorMessage( "Pbar Kicker " + PbarKickerTimingNames.getPbarKickerName( kickerNumber ) +
                              " module 2 has a below threshold peak value!  Aborting calculation." );
            return( 1 );
         }// end of inner nested if statement
         if ( rawTraceThreeData[ traceThreeMaxLocation ][ 1 ] < 0.5 )
         {
            postErrorMessage( "Pbar Kicker " + PbarKickerTimingNames.getPbarKickerName( kickerNumber ) +
                              " module 3 has a below threshold peak value!  Aborting calculation." );
            return( 1 );
         }// end of inner nested if statement
      }// end of outer nested if statement
      // Set the half height value relative to the baseline ...
      traceOneEnvelopeValue = ( ( rawTraceOneData[ traceOneMaxLocation ][ 1 ] -
                                  rawTraceOneData[ SCOPE_TRACE_BASELINE_LOCATION ][ 1 ] ) / 2.0 );
      // Example: a 3.0 V peak with 0.2 V at sample 1250 gives (3.0 - 0.2) / 2 = 1.4 V, which raw
      // voltages are then compared against directly.
      traceTwoEnvelopeValue = ( ( rawTraceTwoData[ traceTwoMaxLocation ][ 1 ] -
                                  rawTraceTwoData[ SCOPE_TRACE_BASELINE_LOCATION ][ 1 ] ) / 2.0 );
      traceThreeEnvelopeValue = ( ( rawTraceThreeData[ traceThreeMaxLocation ][ 1 ] -
                                    rawTraceThreeData[ SCOPE_TRACE_BASELINE_LOCATION ][ 1 ] ) / 2.0 );
      // Find the half height rising edges first ...
      for( int i = SCOPE_TRACE_BASELINE_LOCATION; i < traceOneMaxLocation; i++ )
      {
         // Trace 1 ...
         if ( rawTraceOneData[ i ][ 1 ] > traceOneEnvelopeValue )
         {
            // The first sample from 1250 onward above the half-height value and before the peak.
            // If none is found, the rising edge stays at 0.
            envelopeTimingRisingEdgeTrace1 = i;
            break;
         }// end of if statement
      }// end of for loop
      for( int i = SCOPE_TRACE_BASELINE_LOCATION; i < traceTwoMaxLocation; i++ )
      {
         // Trace 2 ...
         if ( rawTraceTwoData[ i ][ 1 ] > traceTwoEnvelopeValue )
         {
            envelopeTimingRisingEdgeTrace2 = i;
            break;
         }// end of if statement
      }// end of for loop
      for( int i = SCOPE_TRACE_BASELINE_LOCATION; i < traceThreeMaxLocation; i++ )
      {
         // Trace 3 ...
         if ( rawTraceThreeData[ i ][ 1 ] > traceThreeEnvelopeValue )
         {
            envelopeTimingRisingEdgeTrace3 = i;
            break;
         }// end of if statement
      }// end of for loop
      // Find the half height falling edges second ...
      // For the debuncher kickers the search limit is based on the rising edge location ...
      if ( ( kickerNumber == 0 ) || ( kickerNumber == 1 ) )
      {
         // For kickers 0 and 1 the falling search ends before twice the rising edge plus 500, so a
         // rising edge at 3000 limits it to samples below 6500. With no crossing, the falling edge
         // stays 0.
         for( int i = traceOneMaxLocation; i < envelopeTimingRisingEdgeTrace1 * 2 + 500; i++ )
         {
            // Trace 1 ...
            if ( rawTraceOneData[ i ][ 1 ] < traceOneEnvelopeValue )
            {
               envelopeTimingFallingEdgeTrace1 = i;
               break;
            }// end of if statement
         }// end of for loop
         for( int i = traceTwoMaxLocation; i < envelopeTimingRisingEdgeTrace2 * 2 + 500; i++ )
         {
            // Trace 2 ...
            if ( rawTraceTwoData[ i ][ 1 ] < traceTwoEnvelopeValue )
            {
               envelopeTimingFallingEdgeTrace2 = i;
               break;
            }// end of if statement
         }// end of for loop
         for( int i = traceThreeMaxLocation; i < envelopeTimingRisingEdgeTrace3 * 2 + 500; i++ )
         {
            // Trace 3 ...
            if ( rawTraceThreeData[ i ][ 1 ] < traceThreeEnvelopeValue )
            {
               envelopeTimingFallingEdgeTrace3 = i;
               break;
            }// end of if statement
         }// end of for loop
      }// end of outer nested if statement
      // For the accumulator injection kicker the search runs to the end of the scope trace ...
      if ( kickerNumber == 2 )
      {
         // Kicker 2 searches to the end of the trace, so a pulse that never drops below half
         // height leaves the falling edge at 0.
         for( int i = traceOneMaxLocation; i < MAX_SCOPE_DATA_POINTS; i++ )
         {
            // Trace 1 ...
            if ( rawTraceOneData[ i ][ 1 ] < traceOneEnvelopeValue )
            {
               envelopeTimingFallingEdgeTrace1 = i;
               break;
            }// end of if statement
         }// end of for loop
         for( int i = traceTwoMaxLocation; i < MAX_SCOPE_DATA_POINTS; i++ )
         {
            // Trace 2 ...
            if ( rawTraceTwoData[ i ][ 1 ] < traceTwoEnvelopeValue )
            {
               envelopeTimingFallingEdgeTrace2 = i;
               break;
            }// end of if statement
         }// end of for loop
         for( int i = traceThreeMaxLocation; i < MAX_SCOPE_DATA_POINTS; i++ )
         {
            // Trace 3 ...
            if ( rawTraceThreeData[ i ][ 1 ] < traceThreeEnvelopeValue )
            {
               envelopeTimingFallingEdgeTrace3 = i;
               break;
            }// end of if statement
         }// end of for loop
      }// end of outer nested if statement
      // The envelope time is the time at the midpoint between the rising and falling edges ...
      traceOneEnvelopeTime = rawTraceOneData[ ( int ) Math.ceil( ( ( ( double )( envelopeTimingRisingEdgeTrace1 + envelopeTimingFallingEdgeTrace1 ) / 2.0 ) ) ) ][ 0 ];
      // Midpoint rounded up: edges at 3000 and 3201 give 3100.5, so sample 3101's time is used.
      traceTwoEnvelopeTime = rawTraceTwoData[ ( int ) Math.ceil( ( ( ( double )( envelopeTimingRisingEdgeTrace2 + envelopeTimingFallingEdgeTrace2 ) / 2.0 ) ) ) ][ 0 ];
      traceThreeEnvelopeTime = rawTraceThreeData[ ( int ) Math.ceil( ( ( ( double )( envelopeTimingRisingEdgeTrace3 + envelopeTimingFallingEdgeTrace3 ) / 2.0 ) ) ) ][ 0 ];
      publishMessage( "Time: " +  PbarKickerTiming.timeStamper() + " traceOneEnvelopeTime = " + traceOneEnvelopeTime * 1E6 );
      publishMessage( "Time: " +  PbarKickerTiming.timeStamper() + " traceTwoEnvelopeTime = " + traceTwoEnvelopeTime * 1E6 );
      publishMessage( "Time: " +  PbarKickerTiming.timeStamper() + " traceThreeEnvelopeTime = " + traceThreeEnvelopeTime * 1E6 );
      // Envelope lengths are falling minus rising edge, for example 201 rows for 3000 to 3201. A
      // falling edge of 0 with a non-zero rising edge gives a negative length, which Java rejects
      // with NegativeArraySizeException.
      rawTraceOneEnvelopeData = new double[ envelopeTimingFallingEdgeTrace1 - envelopeTimingRisingEdgeTrace1 ][ 2 ];
      rawTraceTwoEnvelopeData = new double[ envelopeTimingFallingEdgeTrace2 - envelopeTimingRisingEdgeTrace2 ][ 2 ];
      rawTraceThreeEnvelopeData = new double[ envelopeTimingFallingEdgeTrace3 - envelopeTimingRisingEdgeTrace3 ][ 2 ];
      int traceOneIndex = envelopeTimingRisingEdgeTrace1;
      int traceOneEnvelopeIndex = 0;
      while ( traceOneIndex < envelopeTimingFallingEdgeTrace1 )
      {
         rawTraceOneEnvelopeData[ traceOneEnvelopeIndex ][ 0 ] = rawTraceOneData[ traceOneIndex ][ 0 ];
         rawTraceOneEnvelopeData[ traceOneEnvelopeIndex ][ 1 ] = rawTraceOneData[ traceOneIndex ][ 1 ];
         traceOneIndex++;
         traceOneEnvelopeIndex++;
      }// end of while loop
      int traceTwoIndex = envelopeTimingRisingEdgeTrace2;
      int traceTwoEnvelopeIndex = 0;
      while ( traceTwoIndex < envelopeTimingFallingEdgeTrace2 )
      {
         rawTraceTwoEnvelopeData[ traceTwoEnvelopeIndex ][ 0 ] = rawTraceTwoData[ traceTwoIndex ][ 0 ];
         rawTraceTwoEnvelopeData[ traceTwoEnvelopeIndex ][ 1 ] = rawTraceTwoData[ traceTwoIndex ][ 1 ];
         traceTwoIndex++;
         traceTwoEnvelopeIndex++;
      }// end of while loop
      int traceThreeIndex = envelopeTimingRisingEdgeTrace3;
      int traceThreeEnvelopeIndex = 0;
      while ( traceThreeIndex < envelopeTimingFallingEdgeTrace3 )
      {
         rawTraceThreeEnvelopeData[ traceThreeEnvelopeIndex ][ 0 ] = rawTraceThreeData[ traceThreeIndex ][ 0 ];
         rawTraceThreeEnvelopeData[ traceThreeEnvelopeIndex ][ 1 ] = rawTraceThreeData[ traceThreeIndex ][ 1 ];
         traceThreeIndex++;
         traceThreeEnvelopeIndex++;
      }// end of while loop
      // Example: envelope times of 2.00E-6 and 2.03E-6 s give (2.00E-6 - 2.03E-6) / 1E-9 = -30 ns.
      // Each difference is later minus earlier module in the cycle 1, 2, 3, 1, so the three always
      // sum to zero.
      deltaTimeT1T2 = ( traceOneEnvelopeTime - traceTwoEnvelopeTime ) / nanosecond;
      deltaTimeT2T3 = ( traceTwoEnvelopeTime - traceThreeEnvelopeTime ) / nanosecond;
      deltaTimeT3T1 = ( traceThreeEnvelopeTime - traceOneEnvelopeTime ) / nanosecond;
      publishMessage( "Time: " +  PbarKickerTiming.timeStamper() + " deltaTimeT1T2 = " + deltaTimeT1T2 );
      publishMessage( "Time: " +  PbarKickerTiming.timeStamper() + " deltaTimeT2T3 = " + deltaTimeT2T3 );
      publishMessage( "Time: " +  PbarKickerTiming.timeStamper() + " deltaTimeT3T1 = " + deltaTimeT3T1 );
      // Plot the traces and the envelope times on the display ...
      if ( scopeDataTraceEnvelopePlotPanel != null )
         getContentPane().remove( scopeDataTraceEnvelopePlotPanel );
      // The previous summary panel is removed first, so the window's south region holds a single
      // current summary.
      scopeDataTraceEnvelopePlotPanel = new JPanel();
      scopeDataTraceEnvelopePlotPanel.setLayout( new BoxLayout( scopeDataTraceEnvelopePlotPanel,
                                                                BoxLayout.Y_AXIS ) );
      scopeDataTraceEnvelopePlotPanel.add( plotData( rawTraceOneEnvelopeData, rawTraceTwoEnvelopeData,
               rawTraceThreeEnvelopeData, ( double[][] )null, ( double[][] )null,
               ( double[][] )null, kickerNumber, true, " Envelope Data Traces" ), "North" );
      JTextArea text2 = new JTextArea( 1, 65 );
      JTextArea text3 = new JTextArea( 1, 65 );
      JTextArea text4 = new JTextArea( 1, 65 );
      JTextArea text5 = new JTextArea( 1, 65 );
      JTextArea text6 = new JTextArea( 1, 65 );
      text2.setEditable( false );
      text3.setEditable( false );
      text4.setEditable( false );
      text5.setEditable( false );
      text6.setEditable( false );
      text2.setText( "           Scope trace data envelope timing summary:" );
      scopeDataTraceEnvelopePlotPanel.add( text2 );
      text3.setForeground( Color.BLUE );
      text3.setText( "           Trace 1 ( blue ) " + PbarKickerTimingNames.getPbarKickerName( kickerNumber ) +
                     " Module 1 envelope time location = " + exp.format( traceOneEnvelopeTime ) + " Seconds          " );
      scopeDataTraceEnvelopePlotPanel.add( text3 );
      text4.setForeground( Color.RED );
      text4.setText( "           Trace 2 ( red ) " + PbarKickerTimingNames.getPbarKickerName( kickerNumber ) +
                     " Module 2 envelope time location = " + exp.format( traceTwoEnvelopeTime ) + " Seconds          " );
      scopeDataTraceEnvelopePlotPanel.add( text4 );
      text5.setForeground( Color.GREEN );
      text5.setText( "           Trace 3 ( green ) " + PbarKickerTimingNames.getPbarKickerName( kickerNumber ) +
                     " Module 3 envelope time location = " + exp.format( traceThreeEnvelopeTime ) + " Seconds          " );
      scopeDataTraceEnvelopePlotPanel.add( text5 );
      text6.setText( "           Time differential between Trace 1 ( blue ) & Trace 2 ( red ) = " +
                                 nanoSecondFormat.format( deltaTimeT1T2 ) + " nanoSeconds\n" );
      text6.append( "           Time differential between Trace 2 ( red ) & Trace 3 ( green ) = " +
                                 nanoSecondFormat.format( deltaTimeT2T3 ) + " nanoSeconds\n" );
      text6.append( "           Time differential between Trace 3 ( green ) & Trace 1 ( blue ) = " +
                                 nanoSecondFormat.format( deltaTimeT3T1 ) + " nanoSeconds" );
      scopeDataTraceEnvelopePlotPanel.add( text6 );
      getContentPane().add( scopeDataTraceEnvelopePlotPanel, "South" );
      scopeDataTraceEnvelopePlotPanel.setVisible( true );
      pack();
      return( 0 );// Nominal operation.
   }// end of findEnvelopePeakTime() method

   /**
    * Replaces the voltages in the smoothed peak arrays with centred running averages of the raw
    * peak voltages. Row k averages rows k - h to k + h, where h is the given half-width capped by
    * the distance to either end. Rows 0 and 200 keep their raw values. With 20, row 3 averages
    * rows 0 to 6, row 50 rows 30 to 70, and row 197 rows 194 to 200.
    */
   private void smoothTracePeakData( int scopeTraceAveragingInterval )
   {
      // Full window size: half-width 20 gives 41 points.
      int dataPointsToAverageOver = ( ( scopeTraceAveragingInterval * 2 ) + 1 );
      // Need to handle the first data points below where no full averaging is possible ...
      if ( scopeTraceAveragingInterval >= 1 )
         calculateDataPoint( false, scopeTraceAveragingInterval, dataPointsToAverageOver,
         ( scopeTraceAveragingInterval * 2 ), scopeTraceAveragingInterval );
      // ( i - scopeTraceAveragingInterval ) gives the beginning array index for the average on the
      // current data point and ( scopeTraceAveragingInterval + i ) gives the ending array index ...
      double sum3 = 0;
      // The sums start at zero and are reset after each row, so each average covers only its own
      // window.
      double sum2 = 0;
      double sum1 = 0;
      // Calculate all averages properly after the first data point ...
      for ( int i = ( scopeTraceAveragingInterval + 1 ); i < ( MAX_PEAK_POINTS - scopeTraceAveragingInterval ); i++ )
      {
         // Window from i - 20 to i + 20 for the full-width rows 21 to 180. The front and back
         // calls cover the shorter windows at each end.
         for ( int j = ( i - scopeTraceAveragingInterval ); j <= ( scopeTraceAveragingInterval + i ); j++ )
         {
             sum1 += rawTraceOnePeakData[ j ][ 3 ];
             sum2 += rawTraceTwoPeakData[ j ][ 3 ];
             sum3 += rawTraceThreePeakData[ j ][ 3 ];
         }// end of inner for loop
         // Set the averaged out values into the smoothed data arrays ...
         smoothedTraceOnePeakData[ i ][ 3 ] = sum1 / ( double )dataPointsToAverageOver;
         // Divides by the full window size, which matches the number of samples summed for every
         // row in this loop.
         smoothedTraceTwoPeakData[ i ][ 3 ] = sum2 / ( double )dataPointsToAverageOver;
         smoothedTraceThreePeakData[ i ][ 3 ] = sum3 / ( double )dataPointsToAverageOver;
         sum1 = sum2 = sum3 = 0.0;// Zero out the sums for the next data point set ...
      }// end of outer for loop
      // Handle the last data points where no full averaging is possible ...
      if ( scopeTraceAveragingInterval >= 1 )
         calculateDataPoint( true, ( scopeTraceAveragingInterval - 1 ), ( ( scopeTraceAveragingInterval * 2 ) + 1 ),
                             ( MAX_PEAK_POINTS - 1 - ( scopeTraceAveragingInterval * 2 ) ),
                             ( MAX_PEAK_POINTS - 1 - scopeTraceAveragingInterval ) );
   }// end of smoothTracePeakData() method

   /**
    * Fills the end rows of the smoothed arrays by recursion. With where false, a call with
    * half-width s averages rows 0 to 2s into row s and recurses down to s = 1. With where true, a
    * call with s averages rows 200 - 2(s + 1) to 200 into row 200 - (s + 1), and the s = 1 call
    * also sets row 199 from rows 198 to 200.
    */
   private void calculateDataPoint( boolean where, int scopeTraceAveragingInterval, int dataPointsToAverageOver,
      int endingArrayIndex, int calculationResultArrayLocation )
   {
      double sum3 = 0;
      double sum2 = 0;
      double sum1 = 0;
      if ( !where )
      {
         // Front case: for s = 3, rows 0 to 6 (seven points) average into row 3, a centred window.
         for ( int i = 0; i <= endingArrayIndex; i++ )
         {
             sum1 += rawTraceOnePeakData[ i ][ 3 ];
             sum2 += rawTraceTwoPeakData[ i ][ 3 ];
             sum3 += rawTraceThreePeakData[ i ][ 3 ];
         }// end of for loop
         // Set the averaged out value into the smoothed data arrays ...
         smoothedTraceOnePeakData[ calculationResultArrayLocation ][ 3 ] = sum1 / ( double )dataPointsToAverageOver;
         smoothedTraceTwoPeakData[ calculationResultArrayLocation ][ 3 ] = sum2 / ( double )dataPointsToAverageOver;
         smoothedTraceThreePeakData[ calculationResultArrayLocation ][ 3 ] = sum3 / ( double )dataPointsToAverageOver;
      }// end of if statement
      // Recurse toward the start of the data with one point less on each side ...
      if ( scopeTraceAveragingInterval > 1 && !where )
         calculateDataPoint( false, scopeTraceAveragingInterval - 1, ( ( scopeTraceAveragingInterval - 1 ) * 2 ) + 1,
                             ( ( scopeTraceAveragingInterval - 1 ) * 2 ),
                             calculationResultArrayLocation - 1 );
      if ( where )
      {
         // Back case: the first call from smoothTracePeakData passes 19, 41, 160 and 180, so rows
         // 160 to 200 average into row 180, and each recursion narrows by one row on each side.
         for ( int i = ( MAX_PEAK_POINTS - 1 ) ; i >= endingArrayIndex; i-- )
         {
             sum1 += rawTraceOnePeakData[ i ][ 3 ];
             sum2 += rawTraceTwoPeakData[ i ][ 3 ];
             sum3 += rawTraceThreePeakData[ i ][ 3 ];
         }// end of for loop
         // Set the averaged out value into the smoothed data arrays ...
         smoothedTraceOnePeakData[ calculationResultArrayLocation ][ 3 ] = sum1 / ( double )dataPointsToAverageOver;
         smoothedTraceTwoPeakData[ calculationResultArrayLocation ][ 3 ] = sum2 / ( double )dataPointsToAverageOver;
         smoothedTraceThreePeakData[ calculationResultArrayLocation ][ 3 ] = sum3 / ( double )dataPointsToAverageOver;
      }// end of if statement
      if ( scopeTraceAveragingInterval > 1 && where )
         calculateDataPoint( true, ( scopeTraceAveragingInterval - 1 ), ( ( scopeTraceAveragingInterval * 2 ) + 1 ),
                             ( MAX_PEAK_POINTS - 1 - ( scopeTraceAveragingInterval * 2 ) ),
                             ( MAX_PEAK_POINTS - 1 - scopeTraceAveragingInterval ) );
      // Runs in the last back-end call, after row 198 has been set from rows 196 to 200, so the
      // final three-point average fills row 199.
      if ( scopeTraceAveragingInterval == 1 && where )
      {
         // The second from last data point gets a separate three point average ...
         sum3 = 0;
         sum2 = 0;
         sum1 = 0;
         for ( int i = ( MAX_PEAK_POINTS - 1 ); i >= ( MAX_PEAK_POINTS - 3 ); i-- )
         {
             sum1 += rawTraceOnePeakData[ i ][ 3 ];
             sum2 += rawTraceTwoPeakData[ i ][ 3 ];
             sum3 += rawTraceThreePeakData[ i ][ 3 ];
         }// end of for loop
         // Set the averaged out value for the second data point from the end into the smoothed data arrays ...
         smoothedTraceOnePeakData[ MAX_PEAK_POINTS - 2 ][ 3 ] = sum1 / 3.0;// 3 points in the average ...
         smoothedTraceTwoPeakData[ MAX_PEAK_POINTS - 2 ][ 3 ] = sum2 / 3.0;
         smoothedTraceThreePeakData[ MAX_PEAK_POINTS - 2 ][ 3 ] = sum3 / 3.0;
         return;
      }// end of if statement
   }// end of calculateDataPoint() method

   /**
    * Sets up the look and feel and the application manager, then creates the frame. The manager
    * has to be initialised first because the constructor fetches the DAQ user and widgets through
    * it.
    */
   public static void main( String[] args )
   {
      try
      {
         // A look-and-feel failure is only printed, and start-up continues with the default.
         UIManager.setLookAndFeel( UIManager.getCrossPlatformLookAndFeelClassName() );
      }
      catch ( Exception e )
      {
         e.printStackTrace();
      }
      JFrame.setDefaultLookAndFeelDecorated( true );
      ApplicationManager.init( args );
      pbarKickerTiming = new PbarKickerTiming();
   }// end of main() method

   /**
    * Current date and time in the default locale's date-time format, used as the "Time:" prefix of
    * status and log text.
    */
   public static String timeStamper()
   {
      Date date = new Date();
      return ( DateFormat.getDateTimeInstance().format( date ) );
   }// end of timeStamper() method

   /**
    * Replaces the status bar text, so only the latest message stays visible. statusbar must
    * already be set, which initProgram does near its start.
    */
   public static void displaySomeStatus( String message )
   {
      statusbar.setText( message );
   }// end of displaySomeStatus() method

   /**
    * Sends the text to the message viewer and logs it at INFO, with no dialog.
    */
   public static void publishMessage( String message )
   {
      MessageViewer.publish( message );
      logger.log( Level.INFO, message );
   }// end of publishMessage() method

   /**
    * Modal error dialog, so the calling thread waits until the operator dismisses it. The text is
    * also logged at SEVERE.
    */
   public void postErrorMessage( String message )
   {
      JOptionPane.showMessageDialog( this, message, " ERROR! ", JOptionPane.ERROR_MESSAGE );
      logger.log( Level.SEVERE, message );
   }// end of postErrorMessage() method

   /**
    * Modal warning dialog, logged at INFO rather than WARNING.
    */
   public void postWarningMessage( String message )
   {
      JOptionPane.showMessageDialog( this, message, " WARNING! ", JOptionPane.WARNING_MESSAGE );
      logger.log( Level.INFO, message );
   }// end of postWarningMessage() method

   /**
    * Modal information dialog that blocks its caller, with the same text logged at INFO.
    */
   public void postInformationMessage( String message )
   {
      JOptionPane.showMessageDialog( this, message, " MESSAGE! ", JOptionPane.INFORMATION_MESSAGE );
      logger.log( Level.INFO, message );
   }// end of postInformationMessage() method

   /**
    * Creates a new bar in a new small dialog owned by this frame and stores both in the shared
    * fields. With state true the bar is indeterminate and shows no percentage text. The caller
    * must dispose testingProgressFrame when its step ends.
    */
   private void createProgressBar( int start, int end, String title, boolean state )
   {
      testingProgress = new JProgressBar( start, end );
      testingProgress.setIndeterminate( state );
      testingProgress.setEnabled( true );
      testingProgress.setVisible( true );
      if ( !state )
         testingProgress.setStringPainted( true );
      // A fresh dialog each call. Only the most recent one can be disposed through the field, so
      // every opened bar needs its own dispose before the next is created.
      testingProgressFrame = new JDialog( this );
      testingProgressFrame.setSize( 400, 50 );
      testingProgressFrame.getContentPane().setLayout( new GridLayout( 1, 1 ) );
      testingProgressFrame.getContentPane().add( testingProgress );
      testingProgressFrame.setTitle( title );
      testingProgress.setEnabled( true );
      testingProgressFrame.setVisible( true );
      testingProgressFrame.setLocationRelativeTo( this );
      testingProgressFrame.setResizable( false );
      // Packs the main frame, not the dialog, so the dialog keeps the 400 by 50 size set above.
      pack();
   }// end of createProgressBar() method

   /**
    * Defines the three kicker selection actions and stores each in the frame's action map under
    * its key. Each ignores a repeat of the current kicker, resets the per-kicker reading state,
    * closes any open scope connection and starts InitializeScope with that kicker's scope address.
    */
   private void setupMenuActions()
   {
      AbstractAction DebuncherInjection =
            new AbstractAction()
            {
               private static final long serialVersionUID = 1L;

               public void actionPerformed( ActionEvent e )
               {
                  displaySomeStatus( "Time: " +  PbarKickerTiming.timeStamper() + " Debuncher Injection kicker menu item selected" );
                  publishMessage( "Time: " +  PbarKickerTiming.timeStamper() + " Debuncher Injection kicker menu item selected" );
                  if ( classBugs )
                     System.out.println( "Time: " +  PbarKickerTiming.timeStamper() + " Debuncher Injection kicker menu item selected" );
                  // Nothing to do if this kicker is already selected ...
                  if ( kickerNumber == 0 )
                  {
                     // Returns without reconnecting. After a failed connection kickerNumber is -1,
                     // so this guard does not block a retry.
                     postInformationMessage( "The Debuncher Injection scope is already initialized and ready for DAQ!" );
                     return;
                  }// end of if statement
                  // kickerName is set first because the progress dialog titles in
                  // GetScopeTraceData use it.
                  kickerName = PbarKickerTimingNames.getPbarKickerName( D_IKIK );
                  kickerNumber = D_IKIK;
                  // Clearing these makes the next module readings become the new originals and the
                  // next D:FLXBTL reading the new initial length, and clears the reminder flag.
                  firstTimeAcnetValues = false;
                  firstTimeBunchTrainLength = false;
                  d_ikikTimingChangeMade = false;
                  allValues = 0;
                  // Clean up old scope resources if a new scope is to be set up ...
                  if ( tds3xxxScopeControl != null )
                  {
                     // The old connection is closed before a new InitializeScope starts, so at
                     // most one scope control is held at a time.
                     tds3xxxScopeControl.onClose();
                     tds3xxxScopeControl = null;
                  }// end of if statement
                  startButton.setEnabled( false );
                  // Connection happens on a worker thread, so the menu returns at once while the
                  // progress bar shows.
                  InitializeScope initializeScope = new InitializeScope( D_IKIK_IP_ADDRESS );
                  initializeScope.start();
               }
            };
      AbstractAction DebuncherExtraction =
            new AbstractAction()
            {
               private static final long serialVersionUID = 1L;

               public void actionPerformed( ActionEvent e )
               {
                  displaySomeStatus( "Time: " +  PbarKickerTiming.timeStamper() + " Debuncher Extraction kicker menu item selected" );
                  publishMessage( "Time: " +  PbarKickerTiming.timeStamper() + " Debuncher Enjection kicker menu item selected" );
                  if ( classBugs )
                     System.out.println( "Time: " +  PbarKickerTiming.timeStamper() + " Debuncher Enjection kicker menu item selected" );
                  // Nothing to do if this kicker is already selected ...
                  if ( kickerNumber == 1 )
                  {
                     postInformationMessage( "The Debuncher Extraction scope is already initialized and ready for DAQ!" );
                     return;
                  }// end of if statement
                  kickerName = PbarKickerTimingNames.getPbarKickerName( D_EKIK );
                  kickerNumber = D_EKIK;
                  firstTimeAcnetValues = false;
                  firstTimeBunchTrainLength = false;
                  d_ikikTimingChangeMade = false;
                  allValues = 0;
                  // Clean up old scope resources if a new scope is to be set up ...
                  if ( tds3xxxScopeControl != null )
                  {
                     tds3xxxScopeControl.onClose();
                     tds3xxxScopeControl = null;
                  }// end of if statement
                  InitializeScope initializeScope = new InitializeScope( D_EKIK_IP_ADDRESS );
                  initializeScope.start();
               }
            };
      AbstractAction AccumulatorInjection =
            new AbstractAction()
            {
               private static final long serialVersionUID = 1L;

               public void actionPerformed( ActionEvent e )
               {
                  displaySomeStatus( "Time: " +  PbarKickerTiming.timeStamper() + " Accumulator Injection kicker menu item selected" );
                  publishMessage( "Time: " +  PbarKickerTiming.timeStamper() + " Accumulator Injection kicker menu item selected" );
                  if ( classBugs )
                     System.out.println( "Time: " +  PbarKickerTiming.timeStamper() + " Accumulator Injection kicker menu item selected" );
                  // Nothing to do if this kicker is already selected ...
                  if ( kickerNumber == 2 )
                  {
                     postInformationMessage( "The Accumulator Injection scope is already initialized and ready for DAQ!" );
                     return;
                  }// end of if statement
                  kickerName = PbarKickerTimingNames.getPbarKickerName( A_IKIK );
                  kickerNumber = A_IKIK;
                  firstTimeAcnetValues = false;
                  firstTimeBunchTrainLength = false;
                  d_ikikTimingChangeMade = false;
                  allValues = 0;
                  // Clean up old scope resources if a new scope is to be set up ...
                  if ( tds3xxxScopeControl != null )
                  {
                     tds3xxxScopeControl.onClose();
                     tds3xxxScopeControl = null;
                  }// end of if statement
                  InitializeScope initializeScope = new InitializeScope( A_IKIK_IP_ADDRESS );
                  initializeScope.start();
               }
            };
      ActionMap am = this.getActionMap();
      // The keys must match the names the framework menu uses to look up these actions.
      am.put( "DebuncherInjection", DebuncherInjection );
      am.put( "DebuncherExtraction", DebuncherExtraction );
      am.put( "AccumulatorInjection", AccumulatorInjection );
   }// end of setupMenuActions() method

   /**
    * Turns the extra standard-output echo of status messages on or off for all instances, since
    * the flag is static.
    */
   public static void setClassBugs( boolean onOff )
   {
      classBugs = onOff;
   }// end of setClassBugs() method

   public static boolean isClassBugs()
   {
      return( classBugs );
   }// end of isClassBugs() method

   /**
    * Class name, '@' and the hash code in hexadecimal, such as
    * "gov.velvetro.controls.applications.pbarkickertiming.PbarKickerTiming@1b6d3586".
    */
   public String toString()
   {
      return getClass().getName() + '@' + Integer.toHexString( this.hashCode() );
   }// end of toString() method
}// end of PbarKickerTiming class declaration
