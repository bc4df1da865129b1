/*
 * Builds a Swing window that shows and sets trigger events, trigger delays, pulse lengths,
 * operating modes and a sample-and-hold DAQ control word for a group of control-system devices,
 * and plots the resulting pulse timing. jbInit fills parallel per-device arrays of names, labels
 * and scale factors and lays out the display buttons. The constructor then starts a 200 ms
 * DisplayUpdater timer, a periodic reading job and a setting job. Reading callbacks store the
 * newest value per device name in periodicReadings under its lock. The timer task copies those
 * values into the displays and the present* arrays and replots when something changed. Clicking a
 * display parses its own text back into a number and opens a set dialog, while button handlers
 * write resets and the DAQ word through the shared static settingJob.
 */
package gov.velvetro.controls.applications.PXIETiming;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.helpers.DmqSupport;
import gov.velvetro.controls.service.dmq.DaqClient;
import gov.velvetro.controls.service.dmq.JobException;
import gov.velvetro.controls.service.dmq.ReadingJob;
import gov.velvetro.controls.service.dmq.SettingJob;
import gov.velvetro.controls.service.dmq.TimedNumberCallback;
import gov.velvetro.controls.service.proto.DAQData;
import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;
import gov.velvetro.controls.tools.timed.TimedBasicControl;
import gov.velvetro.controls.tools.timed.TimedError;
import gov.velvetro.controls.tools.timed.TimedNumber;
import gov.velvetro.controls.tools.timed.TimedNumberFactory;
import gov.velvetro.controls.tools.timed.TimedShort;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

/**
 * Implementing DbServer.Constants brings that interface's constants into scope unqualified. Index
 * i in every clock array (names, labels, last and present values, scaling, displays) refers to the
 * same trigger, so those arrays must keep the same length and order.
 */
public class PXIETiming extends JControlsFrame implements DbServer.Constants
{
	
  private static final long serialVersionUID = 1L;
  
  /**
   * Dark green marks good readings and success messages throughout; orange marks missing data and
   * red marks errors.
   */
  public static final Color darkGreen = new Color(0,100,0);
  /**
   * Static and created in setupSetting; the reset, one-shot and Auto Set handlers all write
   * through it, so they depend on setupSetting having run.
   */
  public static SettingJob settingJob;
  /**
   * Created in jbInit; the constructor, nameToDi and DisplayUpdater post to it.
   */
  ApplicationMessageWindow messageWindow;
  /**
   * Rewritten with the current time on every timer tick, even when no reading has arrived, so it
   * shows that the display loop runs rather than how old the data is.
   */
  JLabel timeLabel;
  SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE d-MMM-yyyy HH:mm:ss");

  // DMQ support
  final DaqClient daqClient;
  /**
   * Disposed and rebuilt by setupPeriodic, and disposed by safeClose.
   */
  ReadingJob periodicReadingJob; 
  /**
   * One callback instance serves every periodic request, so all readings land in the same map.
   */
  DMQDeviceReadingCallback dmqDeviceReadingCallbackPeriodic = new DMQDeviceReadingCallback();
  /**
   * Keys are bare device names: the callback strips the "@..." suffix and any ".raw" from each
   * request string before storing. Every get, remove and put is wrapped in synchronized on this
   * map because the callback and the timer thread use it concurrently.
   */
  Hashtable<String,DataPoint> periodicReadings = new Hashtable<String,DataPoint>();

  /**
   * Set to false in jbInit before any listener is built; each listener copies the value when
   * constructed, so changing it later would not reach them. When true, delays and pulse lengths
   * come from the lastSet arrays instead of readings.
   */
  boolean testing;
  String[] clockEventNames;
  String[] clockDelayNames;
  String[] clockMultLabels;
  int numClockDevices;
  /**
   * Values from the previous timer tick, compared with the present arrays to decide whether to
   * replot; NaN until a tick finishes.
   */
  double[] lastClockEvent;
  double[] lastClockDelay;
  /**
   * Refilled from the readings on every tick, NaN where a reading is missing or in error. The Mult
   * Set and Delta Set listeners hold references to the same present arrays, so they see current
   * values at click time.
   */
  double[] presentClockEvent;
  double[] presentClockDelay;
  /**
   * Multiplier from a clock delay reading to milliseconds for the plot; every entry is 1, so
   * readings are plotted as they arrive.
   */
  double[] scalingClockDelay;
  /**
   * Delays shown when testing is true in place of readings; the delay set listeners also receive
   * this array with their index.
   */
  double[] lastSetClockDelay;
  /**
   * Entry 0 is set false in jbInit and all others true; a false entry keeps that clock out of the
   * setting job and is passed to the dialogs as not settable.
   */
  boolean[] setClockDevice;
  String[] pulseLengthNames;
  /**
   * 1 marks a length built from the three RF table parts, 0 a single device read directly; any
   * other value gets neither a listener nor a reading.
   */
  int[] pulseLengthTypes;
  String[] pulsePlotLabels;
  int numPulseLengthDevices;
  double[] lastPulseLength;
  double[] presentPulseLength;
  /**
   * Converts pulse-length readings to milliseconds for the plot: 1e-3 per entry, so a 1500 reading
   * plots as 1.5.
   */
  double[] scalingPulseLength;
  /**
   * For each pulse, the clock index whose delay is drawn as the pulse start.
   */
  int[] pulseClockIndex;
  /**
   * Lengths shown in testing mode and handed to the pulse-length set listeners.
   */
  double[] lastSetPulseLength;
  String[] rfPulseLengthNames;
  String[] rfPulseLengthLabels;
  /**
   * Parts of the RF length, refilled each tick; the RF set listener holds this same array.
   */
  double[] presentRFPulseLength;
  int numRFPulseLengthDevices;

  /**
   * True until the first complete plot is drawn; while true, run plots only once every clock
   * event, delay and pulse length holds a number.
   */
  boolean firstRead = true;
  /**
   * Error flag of the previous tick; a good tick that follows an error tick replots
   * unconditionally.
   */
  boolean lastError = false;

  /**
   * Maps each marker checkbox to its clock index, 3 through 10.
   */
  int[] clockMarkerIndex;
  String[] clockMarkerLabels;
  int numClockMarker;

  /**
   * Filled by preparePlotArrays and passed to the plot panel; the index matches the pulse arrays.
   */
  double[] plotPulseLengths;
  double[] plotPulseDelays;
  /**
   * Marker positions and visibility, indexed like clockMarkerIndex.
   */
  double[] plotMarkerDelays;
  boolean[] plotDisplayMarkers;
  
  String[] modeDeviceNames;
  int numModeDevices;
  String[] modeDeviceLabels;

  String shDAQControlName; 
  /**
   * Mirrors the auto-set checkbox; ModeButtonListener reads this field rather than the box.
   */
  boolean shDAQControlAutoSet;

  /**
   * Event displays show hex because they get no number format; delay displays show decimals
   * through nf.
   */
  JButtonNumericDisplay[] clockEventDisplay;
  JButtonNumericDisplay[] clockDelayDisplay;
  JButton multClockEventSetB;
  JButton diffClockDelaySetB;
  JButtonNumericDisplay[] pulseLengthDisplay;

  JCheckBox[] clockMarkerCB;
  /**
   * Checkbox states at the end of the previous tick, so toggling a marker counts as a change and
   * triggers a replot.
   */
  boolean[] lastClockMarkerState;

  JButton enableOneShotB;
  /**
   * Hidden until the Enable button reveals it.
   */
  JButton oneShotB;
  
  /**
   * Show mode names; ModeButtonListener turns that text back into a mode index.
   */
  JButton[] modeDisplay;

  JButtonNumericDisplay shDAQControlDisplay;
  JCheckBox shDAQControlAutoSetCB;
  JButton shDAQControlAutoSetButton;  
  JButton chopperResetButton;
  JButton lebtModulatorResetButton;
  
  /**
   * Parallel to modeValues and modeColors: a reading equal to modeValues[j] is shown as
   * modeStrings[j] in modeColors[j], and any other reading shows "Unknown" in red.
   */
  String[] modeStrings = {"Tripped","Ready","Pulsed","Pulsed Free","DC"};
  double[] modeValues = {0,1,2,3,4};
  Color[] modeColors = {Color.red, darkGreen, darkGreen, darkGreen, darkGreen};
  
  String extractionElectrodeName;
  JLabelFixedSize extractionElectrodeLabel;
  
  
  NumberFormat nf;
  /**
   * The '@' character as an int, for String.indexOf(int) in the reading callback.
   */
  int nameParseSeparator = (int) '@';
  /**
   * Dialog parent; inside the anonymous listeners this would name the listener, so they use frame.
   */
  JControlsFrame frame = this;

  TimingPlotPanel plotPanel;

  /**
   * Needs ApplicationManager.init to have run first, as main does, so that getDaeSupport can
   * supply the DAQ client.
   */
  public PXIETiming()
  {
	  daqClient = ((DmqSupport)ApplicationManager.getDaeSupport()).getDaqClient();
	  DisplayUpdater du = new DisplayUpdater();
	  Timer t = new Timer();
	  // The timer runs DisplayUpdater on its own background thread, not the Swing event thread;
	  // the 2 s wait gives the reading job time to deliver first values, though run also copes
	  // with missing ones.
	  t.schedule(du, 2000, 200);  // initial delay of 2000 mS, period of 200 mS
	  // setupPeriodic and setupSetting read the device arrays, and the next lines use
	  // messageWindow; all are filled by jbInit, so it must have run before this point.
	  setupPeriodic();
	  setupSetting();
	  messageWindow.info("Program Started", PXIETiming.darkGreen);

  }

  public static void main(String[] args) 
  {
	  // Must come before the constructor, which asks ApplicationManager for the DAQ support.
	  ApplicationManager.init(args);
	  PXIETiming application = new PXIETiming();  
	  application.setSize(1250,900);
	  application.setLocation(100,100);
  }

  /**
   * Fills every device array, then builds the window: title and clock at the top, the trigger
   * grid, a row of control panels, the timing plot in the centre and the message area at the
   * bottom. Every display starts as orange "NA" until the timer writes a reading.
   */
  protected void jbInit() throws Exception
  {
	  UIManager.put("FermiTextAreaUI", "gov.velvetro.controls.tools.dialogs.UI.BasicFermiJTextAreaUI");
	  setTitle("PIP2IT Triggers and Timing");
	  
	  frame = this;
	  // Must be set before the listeners below are built, since each copies it.
	  testing = false;

	  // At least one integer digit and up to three fraction digits, e.g. 1500 gives "1500" and 0.5
	  // gives "0.5"; each numeric display clones it.
	  nf = new DecimalFormat("#0.###");
  
    // array of device names for clock events to display and set
    String[] tempClockEventNames = {"P:RLRT1E", "P:L00TPE", "P:L20TPE", "P:LUHTPE", "P:LDHTPE", "P:MPSDTE", "P:LASTPE", "P:INSTPE", "P:INST2E", "P:INST3E", "P:MSHTPE"};
    // corresponding array of device names for clock delays to display and set
    String[] tempClockDelayNames = {"P:RLRT1D", "P:L00TPD", "P:L20TPD", "P:LUHTPD", "P:LDHTPD", "P:MPSDTD", "P:LASTPD", "P:INSTPD", "P:INST2D", "P:INST3D", "P:MSHTPD"};
    // corresponding array of labels strings for clock mult set dialog
    String[] tempClockMultLabels = {"RF", "Extractor", "Chopper", "US", "DS", "MPS", "AS", "INST", "INST2", "INST3", "MEBT"};
    // number of clock events
    numClockDevices = tempClockEventNames.length;
    // allocate arrays
    clockEventNames = new String[numClockDevices];
    // All clock arrays take their length from the event-name list, so adding a trigger means
    // extending every temp list and each per-index assignment below in step.
    clockDelayNames = new String[numClockDevices];
    clockMultLabels = new String[numClockDevices];
    lastClockEvent = new double[numClockDevices];
    lastClockDelay = new double[numClockDevices];
    presentClockEvent = new double[numClockDevices];
    presentClockDelay = new double[numClockDevices];
    scalingClockDelay = new double[numClockDevices];
    lastSetClockDelay = new double[numClockDevices];
    // The header loop skips null entries without leaving a gap, so a null label would shift the
    // later labels one column left of their buttons.
    String[] clockLabels = new String[numClockDevices];
    setClockDevice = new boolean[numClockDevices];
    // NaN in every last and present value makes the first comparison count as a change.
    for (int i=0; i< numClockDevices; i++)
    {
      // clock event names
      clockEventNames[i] = new String(tempClockEventNames[i]);
      // clockDelayNames
      clockDelayNames[i] = new String(tempClockDelayNames[i]);
      // clockMultLabels
      clockMultLabels[i] = new String(tempClockMultLabels[i]);
      // last clock event
      lastClockEvent[i] = Double.NaN;
      // last clock delay
      lastClockDelay[i] = Double.NaN;
      // present clock event
      presentClockEvent[i] = Double.NaN;
      // present clock delay
      presentClockDelay[i] = Double.NaN;
      // set clock Device
      setClockDevice[i] = true;
    }
    // set clock device flag to false for first one
    setClockDevice[0] = false;
    // create clock event display labels
    clockLabels[0] = "<html>RF</html>";
    clockLabels[1] = "<html>Extractor</html>";
    clockLabels[2] = "<html>LEBT<br>Chopper</html>";
    clockLabels[3] = "<html>Upstream<br>Diagnostics<br>(US)</html>";
    clockLabels[4] = "<html>Downstream<br>Diagnostics<br>(DS)</html>";
    clockLabels[5] = "<html>MPS<br>Digitizer</html>";
    clockLabels[6] = "<html>Allison<br>Scanner<br>(AS)</html>";
    clockLabels[7] = "<html>Multi-purpose<br>Instrumentation<br>(INST)</html>";
    clockLabels[8] = "<html>Instrumentation<br>Trigger 2<br>(INST2)</html>";
    clockLabels[9] = "<html>Instrumentation<br>Trigger 3 (Cave)<br>(INST3)</html>";
    clockLabels[10] = "<html>MEBT S&H</html>";
    // scaling for clock delay to msec
    scalingClockDelay[0] = 1;
    scalingClockDelay[1] = 1;
    scalingClockDelay[2] = 1;
    scalingClockDelay[3] = 1;
    scalingClockDelay[4] = 1;
    scalingClockDelay[5] = 1;
    scalingClockDelay[6] = 1;
    scalingClockDelay[7] = 1;
    scalingClockDelay[8] = 1;
    scalingClockDelay[9] = 1;
    scalingClockDelay[10] = 1;
    // last set clock delays for testing
    lastSetClockDelay[0] = 20e-3; 
    // Read only in testing mode, as the delay each display would otherwise get from its reading.
    lastSetClockDelay[1] = 45e-3; 
    lastSetClockDelay[2] = 74.5e-3; 
    lastSetClockDelay[3] = 900e-3;
    lastSetClockDelay[4] = 700e-3; 
    lastSetClockDelay[5] = 450e-3; 
    lastSetClockDelay[6] = 1e-3; 
    lastSetClockDelay[7] = 20e-3; 
    lastSetClockDelay[8] = 4560e-3; 
    lastSetClockDelay[9] = 4800e-3;
    lastSetClockDelay[10] = 5710e-3; 
    
    // array of device names for pulse lengths to display and set
    String[] tempPulseLengthNames = {"", "P:L00MOH", "P:L20MOH"};
    // Entry 0 has an empty name and type 1, built from the three RF parts; entries 1 and 2 are
    // read directly.
    int[] tempPulseLengthTypes = {1,0,0};
    // number of pulse length devices
    numPulseLengthDevices = tempPulseLengthNames.length;
    // allocate arrays
    pulseLengthTypes = new int[numPulseLengthDevices];
    pulseLengthNames = new String[numPulseLengthDevices];
    pulsePlotLabels = new String[numPulseLengthDevices];
    lastPulseLength = new double[numPulseLengthDevices];
    presentPulseLength = new double[numPulseLengthDevices];
    scalingPulseLength = new double[numPulseLengthDevices];
    pulseClockIndex = new int[numPulseLengthDevices];
    lastSetPulseLength = new double[numPulseLengthDevices];
    plotPulseLengths = new double[numPulseLengthDevices];
    plotPulseDelays = new double[numPulseLengthDevices];
    String[] pulseLabels = new String[numPulseLengthDevices];
    // An empty name is usable only for type 1, which is never requested or set by name.
    for (int i=0; i< numPulseLengthDevices; i++)
    {
      // pulse length names
      pulseLengthNames[i] = new String(tempPulseLengthNames[i]);
      // pulse length types
      pulseLengthTypes[i] = tempPulseLengthTypes[i];
      // last pulse length
      lastPulseLength[i] = Double.NaN;
      // present pulse length
      presentPulseLength[i] = Double.NaN;
    }
    // create pulse length display labels
    pulseLabels[0] = "<html>RF Pulse<br>Length</html>";
    pulseLabels[1] = "<html>IS Pulse<br>Length</html>";
    pulseLabels[2] = "<html>Chopper<br>Pulse Length</html>";
    // pulse length scaling factor to mSec
    scalingPulseLength[0] = 1e-3;    
    scalingPulseLength[1] = 1e-3;
    scalingPulseLength[2] = 1e-3;
    // pulse length initial values
    lastSetPulseLength[0] = 1500;
    // Testing-mode lengths, in the same units as the pulse-length displays.
    lastSetPulseLength[1] = 1000;
    lastSetPulseLength[2] = 100;
    // pulsePlotLabels
    pulsePlotLabels[0] = "RF";
    pulsePlotLabels[1] = "IS Extractor";
    pulsePlotLabels[2] = "Chopper";
    // pulse length to clock index
    pulseClockIndex[0] = 0;
    // Pulse j starts at the delay of clock j: RF, Extractor and Chopper.
    pulseClockIndex[1] = 1;
    pulseClockIndex[2] = 2;
    // array of device names and labels for parts for RF pulse length
    numRFPulseLengthDevices = 3;
    // The RF length shown is the sum of these three parts: table delay, fill and flat.
    rfPulseLengthNames = new String[numRFPulseLengthDevices];
    rfPulseLengthLabels = new String[numRFPulseLengthDevices];
    presentRFPulseLength = new double[numRFPulseLengthDevices];
    // table delay
    rfPulseLengthNames[0] = "P:RQTDLY";
    rfPulseLengthLabels[0] = " (Table Delay):";
    presentRFPulseLength[0] = Double.NaN;
    // table fill
    rfPulseLengthNames[1] = "P:RQTFIL";
    rfPulseLengthLabels[1] = " (Table Fill):";
    presentRFPulseLength[1] = Double.NaN;
    // table flat
    rfPulseLengthNames[2] = "P:RQTFT";
    rfPulseLengthLabels[2] = " (Table Flat):";
    presentRFPulseLength[2] = Double.NaN;
    
    // clock markers
    numClockMarker = 8;
    // Eight markers fill two columns of four checkboxes.
    clockMarkerIndex = new int[numClockMarker];
    clockMarkerLabels = new String[numClockMarker];
    lastClockMarkerState = new boolean[numClockMarker];
    plotMarkerDelays = new double[numClockMarker];
    plotDisplayMarkers = new boolean[numClockMarker];
    // Clocks 3 through 10 each get a marker; clocks 0 to 2 are drawn as pulses instead.
    clockMarkerIndex[0] = 3;
    clockMarkerIndex[1] = 4;
    clockMarkerIndex[2] = 5;
    clockMarkerIndex[3] = 6;
    clockMarkerIndex[4] = 7;
    clockMarkerIndex[5] = 8;
    clockMarkerIndex[6] = 9;
    clockMarkerIndex[7] = 10;
    clockMarkerLabels[0] = "US";
    clockMarkerLabels[1] = "DS";
    clockMarkerLabels[2] = "MPS";
    clockMarkerLabels[3] = "AS";
    clockMarkerLabels[4] = "INST";
    clockMarkerLabels[5] = "INST2";
    clockMarkerLabels[6] = "INST3";
    clockMarkerLabels[7] = "MEBT";
    
    // mode devices
    numModeDevices = 2;
    modeDeviceNames = new String[numModeDevices];
    modeDeviceLabels = new String[numModeDevices];
    
    // The chopper name P:L20MOQ also appears as a literal in ModeButtonListener, Auto Set and the
    // chopper reset, so those must change together with this entry.
    modeDeviceNames[0] = "P:L00MOQ";
    modeDeviceNames[1] = "P:L20MOQ";
    modeDeviceLabels[0] = "<html>Ion Source</html>";
    modeDeviceLabels[1] = "<html>LEBT Chopper</html>";

    // Read raw and written raw, and displayed as hex.
    shDAQControlName = "P:DAQMOD";
    // Initial state of the auto-set checkbox.
    shDAQControlAutoSet = true;
    
    extractionElectrodeName = "P:L00IXV";

	  Container cPane = getContentPane();
	  cPane.setLayout(new BorderLayout());
	  
	  JPanel mainPanel = new JPanel(new BorderLayout());
	  cPane.add(mainPanel);

	  JPanel overAllPanel = new JPanel(new BorderLayout());
	  mainPanel.add(overAllPanel, BorderLayout.NORTH);
	  
    JPanel jp = new JPanel();
    GridBagLayout gbl = new GridBagLayout();
    jp.setLayout(gbl);
    GridBagConstraints gbc = new GridBagConstraints();
    overAllPanel.add(jp, BorderLayout.CENTER);

    JPanel TitleJp = new JPanel();    
    TitleJp.setLayout(new BorderLayout());
    JLabel Title = new JLabel("PIP2IT Triggers and Timing");
    Font f = Title.getFont();
    Title.setFont(f.deriveFont(f.getSize()+6f));
    TitleJp.add(Title, BorderLayout.CENTER);
    gbc.gridx = 0; gbc.gridy = 0; gbc.gridwidth = 1; gbc.anchor = GridBagConstraints.CENTER;
    gbl.setConstraints(TitleJp, gbc);
    jp.add(TitleJp);
    
    // Replaced by the time on the first timer tick.
    timeLabel = new JLabel("No Data Yet");
    gbc.gridx = 0; gbc.gridy = 1; gbc.gridwidth = 1; gbc.anchor = GridBagConstraints.CENTER;
    gbl.setConstraints(timeLabel, gbc);
    jp.add(timeLabel);
		  
	  JPanel plotJp = new JPanel(new BorderLayout());
	  mainPanel.add(plotJp, BorderLayout.CENTER);
	  
    plotJp.setLayout(new BorderLayout());

    JPanel controlPanel = new JPanel(new BorderLayout());
    plotJp.add(controlPanel, BorderLayout.NORTH);
	  
    // Receives updatePlot and clearPlot calls from DisplayUpdater.
    plotPanel = new TimingPlotPanel();
    plotJp.add(plotPanel, BorderLayout.CENTER);

    JPanel clockJp = new JPanel();
    GridBagLayout clockGbl = new GridBagLayout();
    clockJp.setLayout(clockGbl);
    GridBagConstraints clockGbc = new GridBagConstraints();
    clockJp.setBorder(BorderFactory.createTitledBorder(
      BorderFactory.createLineBorder(Color.blue),"Triggers", TitledBorder.CENTER, TitledBorder.ABOVE_TOP));
    controlPanel.add(clockJp, BorderLayout.NORTH);
    
    // Headers start at column 1 because column 0 of the next rows holds the row titles "Event" and
    // "Delay (mSec)".
    int gridX = 1;
    int gridY = 0;
    clockGbc.gridx = 0; clockGbc.gridy = 0; clockGbc.gridwidth = 1; clockGbc.anchor = GridBagConstraints.CENTER;
    clockGbc.insets = new Insets(5,5,5,5); // insets - top, left, bot, right
    // Headers sit at the bottom of their cells so multi-line labels line up just above the
    // buttons.
    clockGbc.anchor = GridBagConstraints.SOUTH;
    for (int i=0; i< numClockDevices; i++)
    {
      if (clockLabels[i] != null)
      {
        // event display labels
  	    JLabel label = new JLabel(clockLabels[i]);
        clockGbc.gridx = gridX; clockGbc.gridy = gridY;
        clockGbl.setConstraints(label, clockGbc);
        clockJp.add(label);
        ++gridX;
      }
    }

    ++gridY;
    gridX = 0;
    clockGbc.anchor = GridBagConstraints.CENTER;
    
    JLabel eventDisplayLabel = new JLabel("Event");
    clockGbc.gridx = gridX; clockGbc.gridy = gridY;
    clockGbl.setConstraints(eventDisplayLabel, clockGbc);
    clockJp.add(eventDisplayLabel);
    ++gridX;
    
    // event displays
    clockEventDisplay = new JButtonNumericDisplay[numClockDevices];
    for (int i=0; i< numClockDevices; i++)
    {
      // No number format, so values show as at least two hex digits in a six-character field.
      clockEventDisplay[i] = new JButtonNumericDisplay(6,null);
      clockEventDisplay[i].setText("NA");
      clockEventDisplay[i].setForeground(Color.orange);
      clockEventDisplay[i].setBackground(Color.white);
      // Each listener is bound to one clock index and copies that clock's setable flag now.
      clockEventDisplay[i].addActionListener(new SetButtonListener(
          frame, clockEventNames[i],SetButtonListener.ClockEventType,
          setClockDevice[i], testing, null, i));
      clockGbc.gridx = gridX; clockGbc.gridy = gridY;
      clockGbl.setConstraints(clockEventDisplay[i], clockGbc);
      clockJp.add(clockEventDisplay[i]);
      ++gridX;
    }
    multClockEventSetB = new JButton("Mult Set");
    // Receives the shared name, label, setable and presentClockEvent arrays; the listener reads
    // the RF event when clicked.
    multClockEventSetB.addActionListener(new SetButtonMultClockEventListener(
        frame, clockEventNames, clockMultLabels, setClockDevice, presentClockEvent, testing));
    clockGbc.gridx = gridX; clockGbc.gridy = gridY;
    clockGbl.setConstraints(multClockEventSetB, clockGbc);
    clockJp.add(multClockEventSetB);
    
    ++gridY;
    gridX = 0;
    clockGbc.gridx = 0; clockGbc.gridy = 0; clockGbc.gridwidth = 1; clockGbc.anchor = GridBagConstraints.CENTER;

    JLabel delayDisplayLabel = new JLabel("Delay (mSec)");
    clockGbc.gridx = gridX; clockGbc.gridy = gridY;
    clockGbl.setConstraints(delayDisplayLabel, clockGbc);
    clockJp.add(delayDisplayLabel);
    ++gridX;
    
    // delay displays
    clockDelayDisplay = new JButtonNumericDisplay[numClockDevices];
    for (int i=0; i< numClockDevices; i++)
    {
      // Decimal delays with up to three fraction digits.
      clockDelayDisplay[i] = new JButtonNumericDisplay(6,nf);
      clockDelayDisplay[i].setText("NA");
      clockDelayDisplay[i].setForeground(Color.orange);
      clockDelayDisplay[i].setBackground(Color.white);
      // Delays open the analog dialog with lastSetClockDelay and their index, the array testing
      // mode displays.
      clockDelayDisplay[i].addActionListener(new SetButtonListener(
    	  frame, clockDelayNames[i],SetButtonListener.AnalogType,
    	  setClockDevice[i], testing, lastSetClockDelay, i));
      clockGbc.gridx = gridX; clockGbc.gridy = gridY;
      clockGbl.setConstraints(clockDelayDisplay[i], clockGbc);
      clockJp.add(clockDelayDisplay[i]);
      ++gridX;
    }
    diffClockDelaySetB = new JButton("Delta Set");
    // Receives presentClockDelay, the same array the timer refreshes.
    diffClockDelaySetB.addActionListener(new SetButtonDeltaClockDelayListener(
        frame, clockDelayNames, clockMultLabels, setClockDevice, presentClockDelay, testing));
    clockGbc.gridx = gridX; clockGbc.gridy = gridY;
    clockGbl.setConstraints(diffClockDelaySetB, clockGbc);
    clockJp.add(diffClockDelaySetB);
    
	JPanel controlComponentsPanel = new JPanel();
    controlPanel.add(controlComponentsPanel, BorderLayout.CENTER);
    GridBagLayout mainGbl = new GridBagLayout();
    controlComponentsPanel.setLayout(mainGbl);
    GridBagConstraints mainGbc = new GridBagConstraints();
    mainGbc.gridx = 0; mainGbc.gridy = 0; mainGbc.gridwidth = 1; mainGbc.anchor = GridBagConstraints.CENTER;
    mainGbc.insets = new Insets(0,0,0,0); // insets - top, left, bot, right

    /*
     * Create one shot panel
     */
    JPanel oneShotPanel = new JPanel(new GridLayout(2,1));
    mainGbc.gridx = 0; mainGbc.gridy = 0;
    // The 40-pixel right inset separates the one-shot panel from the marker panel.
    mainGbc.insets = new Insets(0,0,0,40); // insets - top, left, bot, right
    mainGbl.setConstraints(oneShotPanel, mainGbc);
    controlComponentsPanel.add(oneShotPanel); 
    
    
    oneShotPanel.setBorder(BorderFactory.createTitledBorder(
      BorderFactory.createLineBorder(Color.blue),"One Shot", TitledBorder.CENTER, TitledBorder.ABOVE_TOP));
    enableOneShotB = new JButton("<html>Enable<br>Button</html>");
    // Toggles the One Shot button's visibility and relabels itself; the button starts hidden, so
    // sending a one-shot takes two clicks.
    enableOneShotB.addActionListener(new ActionListener()
	{
		public void actionPerformed(ActionEvent evt) 
	    {
	      // Returns if oneShotB does not exist yet; it is assigned right after this listener is
	      // attached.
	      if (oneShotB == null) return;
	      if (oneShotB.isVisible())
	      {
	    	oneShotB.setVisible(false);
	    	enableOneShotB.setText("<html>Enable<br>Button</html>");
	      }
	      else
	      {
		    oneShotB.setVisible(true);
		    enableOneShotB.setText("<html>Disable<br>Button</html>");
	      }
	    }
	});
    oneShotPanel.add(enableOneShotB);
    oneShotB = new JButton("One Shot");
    oneShotB.setForeground(Color.white);
    oneShotB.setBackground(Color.red);
    oneShotB.addActionListener(new ActionListener()
	{
		// Sends a Reset basic control to the one-shot device with no confirmation dialog; a
		// JobException from setData is shown in the message window.
		public void actionPerformed(ActionEvent evt) 
	    {
	        ApplicationMessageWindow messageWindow = ApplicationMessageWindow.getApplicationMessageWindow();
	        // Builds a Reset basic-control value and converts it to the protocol reply form that
	        // setData takes.
	        TimedNumber rValue = new TimedBasicControl(DAQData.BasicControl.Reset);
	        DAQData.Reply r = TimedNumberFactory.toProto(rValue);
	        String device = "P:1SHOTR.control";
	        try 
	        { 
	          settingJob.setData(device, r);
	        }
	        catch (JobException ex) 
	        {
	          // Facility code and error number first, then the exception text on an indented
	          // second line.
	          messageWindow.severe("P:1SHOTR " + ex.getFacilityCode() + " " + ex.getErrorNumber(), Color.red);
	          messageWindow.severe("       " + ex.toString(), Color.red);
	        }
	    }
	});
    oneShotB.setVisible(false);
    oneShotPanel.add(oneShotB);
    
    /*
     * Clock markers
     */
    mainGbc.insets = new Insets(0,0,0,0); // insets - top, left, bot, right
    JPanel markerComponentPanel = new JPanel();
    mainGbc.gridx = 1; mainGbc.gridy = 0;
    mainGbl.setConstraints(markerComponentPanel, mainGbc);
    controlComponentsPanel.add(markerComponentPanel);    
    markerComponentPanel.setBorder(BorderFactory.createTitledBorder(
      BorderFactory.createLineBorder(Color.blue),"Clock Markers", TitledBorder.CENTER, TitledBorder.ABOVE_TOP));
    GridBagLayout markerGbl = new GridBagLayout();
    markerComponentPanel.setLayout(markerGbl);
    GridBagConstraints markerGbc = new GridBagConstraints();
    markerGbc.gridx = 0; markerGbc.gridy = 0; markerGbc.gridwidth = 1; markerGbc.anchor = GridBagConstraints.WEST;
    int mrkerGridX = 0;
    int markerGridY = 0;
    clockMarkerCB = new JCheckBox[numClockMarker];
    for (int i=0; i<numClockMarker; i++)
    {
      clockMarkerCB[i] = new JCheckBox(clockMarkerLabels[i]);
      // Every marker starts selected, matching lastClockMarkerState so the first comparison sees
      // no change.
      clockMarkerCB[i].setSelected(true);
      lastClockMarkerState[i] = true;
      markerGbc.gridx = mrkerGridX; markerGbc.gridy = markerGridY;
      markerGbl.setConstraints(clockMarkerCB[i], markerGbc);
      markerComponentPanel.add(clockMarkerCB[i]);   
      ++markerGridY;
      // After four checkboxes, start a new column at the top.
      if (markerGridY >= 4)
      {
    	  ++mrkerGridX;
    	  markerGridY = 0;    	  
      }
    }
	   
    /*
     * Pulse length display
     */
    mainGbc.insets = new Insets(0,0,0,0); // insets - top, left, bot, right
    JPanel pulseLengthPanel= new JPanel();
    mainGbc.gridx = 2; mainGbc.gridy = 0;
    mainGbl.setConstraints(pulseLengthPanel, mainGbc);
    controlComponentsPanel.add(pulseLengthPanel);
    // Lengths are displayed as read; preparePlotArrays scales them to milliseconds for the plot.
    pulseLengthPanel.setBorder(BorderFactory.createTitledBorder(
      BorderFactory.createLineBorder(Color.blue),"Pulse Lengths (μSec)", TitledBorder.CENTER, TitledBorder.ABOVE_TOP));

    GridBagLayout plGbl = new GridBagLayout();
    pulseLengthPanel.setLayout(plGbl);
    GridBagConstraints plGbc = new GridBagConstraints();
    plGbc.gridx = 0; plGbc.gridy = 0; plGbc.gridwidth = 1; plGbc.anchor = GridBagConstraints.CENTER;

    int plGridX = 0;
    int plGridY = 0;
    plGbc.gridx = 0; plGbc.gridy = 0; plGbc.gridwidth = 1; plGbc.anchor = GridBagConstraints.CENTER;
    plGbc.insets = new Insets(5,5,5,5); // insets - top, left, bot, right
    plGbc.anchor = GridBagConstraints.SOUTH;
    for (int i=0; i< numPulseLengthDevices; i++)
    {
      if (pulseLabels[i] != null)
      {
        // pulse length display labels
  	    JLabel label = new JLabel(pulseLabels[i]);
        plGbc.gridx = plGridX; plGbc.gridy = plGridY;
        plGbl.setConstraints(label, plGbc);
        pulseLengthPanel.add(label);
        ++plGridX;
      }
    }
    ++plGridY;
    plGridX = 0;
    plGbc.anchor = GridBagConstraints.CENTER;
    // displays
    pulseLengthDisplay =  new JButtonNumericDisplay[numPulseLengthDevices];
    for (int i=0; i< numPulseLengthDevices; i++)
    {
      // Eight characters wide so values such as 1500 fit without widening the button.
      pulseLengthDisplay[i] = new JButtonNumericDisplay(8,nf);
      pulseLengthDisplay[i].setText("NA");
      pulseLengthDisplay[i].setForeground(Color.orange);
      pulseLengthDisplay[i].setBackground(Color.white);
      // Type 1 (RF) opens a dialog over the three table parts; type 0 opens the ordinary analog
      // dialog and is always settable.
      if (pulseLengthTypes[i] == 1) pulseLengthDisplay[i].addActionListener(
  		  new SetButtonRFPulseLengthListener(frame, rfPulseLengthNames, rfPulseLengthLabels, 
          presentRFPulseLength, testing, lastSetPulseLength, i));
      else if (pulseLengthTypes[i] == 0) pulseLengthDisplay[i].addActionListener(new SetButtonListener(
          frame, pulseLengthNames[i], SetButtonListener.AnalogType, true, testing, lastSetPulseLength, i));
      plGbc.gridx = plGridX; plGbc.gridy = plGridY;
      plGbl.setConstraints(pulseLengthDisplay[i], plGbc);
      pulseLengthPanel.add(pulseLengthDisplay[i]);
      ++plGridX;
    }
   
    /*
     * Modes
     */
    mainGbc.insets = new Insets(0,0,0,0); // insets - top, left, bot, right
    JPanel modePanel= new JPanel();
    mainGbc.gridx = 3; mainGbc.gridy = 0;
    mainGbl.setConstraints(modePanel, mainGbc);
    controlComponentsPanel.add(modePanel);
    modePanel.setBorder(BorderFactory.createTitledBorder(
      BorderFactory.createLineBorder(Color.blue),"Modes", TitledBorder.CENTER, TitledBorder.ABOVE_TOP));
    GridBagLayout moGbl = new GridBagLayout();
    modePanel.setLayout(moGbl);
    GridBagConstraints moGbc = new GridBagConstraints();
    moGbc.gridx = 0; moGbc.gridy = 0; moGbc.gridwidth = 1; moGbc.anchor = GridBagConstraints.CENTER;

    int moGridX = 0;
    int moGridY = 0;
    moGbc.gridx = 0; moGbc.gridy = 0; moGbc.gridwidth = 1; moGbc.anchor = GridBagConstraints.CENTER;
    moGbc.insets = new Insets(5,5,5,5); // insets - top, left, bot, right
    moGbc.anchor = GridBagConstraints.SOUTH;
    for (int i=0; i< numModeDevices; i++)
    {
      if (modeDeviceLabels[i] != null)
      {
        // mode display labels
  	    JLabel label = new JLabel(modeDeviceLabels[i]);
        moGbc.gridx = moGridX; moGbc.gridy = moGridY;
        moGbl.setConstraints(label, moGbc);
        modePanel.add(label);
        ++moGridX;
      }
    }
    ++moGridY;
    moGridX = 0;
    moGbc.anchor = GridBagConstraints.CENTER;
    // displays
    modeDisplay =  new JButton[numModeDevices];
    for (int i=0; i< numModeDevices; i++)
    {
      // Plain buttons rather than fixed-width displays, so mode text is set without padding.
      modeDisplay[i] = new JButton();
      modeDisplay[i].setText("NA");
      modeDisplay[i].setForeground(Color.orange);
      modeDisplay[i].setBackground(Color.white);
      modeDisplay[i].addActionListener(new ModeButtonListener(frame, modeDeviceNames[i], testing));
      moGbc.gridx = moGridX; moGbc.gridy = moGridY;
      moGbl.setConstraints(modeDisplay[i], moGbc);
      modePanel.add(modeDisplay[i]);
      ++moGridX;
    }
    // The next row holds the two reset buttons under the two mode displays.
    ++moGridY;

    lebtModulatorResetButton = new JButton("Reset");
    // Asks for confirmation, then sends Reset to the ion source device's control property.
    lebtModulatorResetButton.addActionListener(new ActionListener()
  	{
  		public void actionPerformed(ActionEvent evt) 
  	    {

  	        ApplicationMessageWindow messageWindow = ApplicationMessageWindow.getApplicationMessageWindow();
  			
  	        int status = JOptionPane.showConfirmDialog(frame, "Confirm LEBT Modulator Reset", "LEBT Modulator Reset Confirmation",
  					JOptionPane.OK_CANCEL_OPTION);
            // Cancel, or closing the dialog, aborts without sending anything.
            if (status != JOptionPane.OK_OPTION) return;

            TimedNumber rValue = new TimedBasicControl(DAQData.BasicControl.Reset );
            DAQData.Reply r = TimedNumberFactory.toProto(rValue);
            String device = "P:L00MOQ.control";
            try 
            { 
              settingJob.setData(device, r);
            }
            catch (JobException ex) 
            {
              messageWindow.severe("P:L00MOQ " + ex.getFacilityCode() + " " + ex.getErrorNumber(), Color.red);
              messageWindow.severe("       " + ex.toString(), Color.red);
            }
  	    }
  	});
      moGbc.gridx = 0; moGbc.gridy = moGridY;
      moGbl.setConstraints(lebtModulatorResetButton, moGbc);
      modePanel.add(lebtModulatorResetButton);
    chopperResetButton = new JButton("Reset");
    // Same confirm-then-Reset sequence as above, for the chopper device.
    chopperResetButton.addActionListener(new ActionListener()
  	{
  		public void actionPerformed(ActionEvent evt) 
  	    {

  	        ApplicationMessageWindow messageWindow = ApplicationMessageWindow.getApplicationMessageWindow();
  			
  	        int status = JOptionPane.showConfirmDialog(frame, "Confirm Chopper Reset", "Chopper Reset Confirmation",
  					JOptionPane.OK_CANCEL_OPTION);
            if (status != JOptionPane.OK_OPTION) return;
 
            TimedNumber rValue = new TimedBasicControl(DAQData.BasicControl.Reset);
            DAQData.Reply r = TimedNumberFactory.toProto(rValue);
            String device = "P:L20MOQ.control";
            try 
            { 
              settingJob.setData(device, r);
            }
            catch (JobException ex) 
            {
              messageWindow.severe("P:L20MOQ " + ex.getFacilityCode() + " " + ex.getErrorNumber(), Color.red);
              messageWindow.severe("       " + ex.toString(), Color.red);
            }
  	    }
  	});
      moGbc.gridx = 1; moGbc.gridy = moGridY;
      moGbl.setConstraints(chopperResetButton, moGbc);
      modePanel.add(chopperResetButton);
    
    /*
     * S&H DAQ Control Display
     */
    mainGbc.insets = new Insets(0,0,0,0); // insets - top, left, bot, right
    JPanel shDAQConrolPanel= new JPanel();
    mainGbc.gridx = 4; mainGbc.gridy = 0;
    mainGbl.setConstraints(shDAQConrolPanel, mainGbc);
    controlComponentsPanel.add(shDAQConrolPanel);
    shDAQConrolPanel.setBorder(BorderFactory.createTitledBorder(
      BorderFactory.createLineBorder(Color.blue),"S&H DAQ Control", TitledBorder.CENTER, TitledBorder.ABOVE_TOP));
    GridBagLayout shDAQControlGbl = new GridBagLayout();
    shDAQConrolPanel.setLayout(shDAQControlGbl);
    GridBagConstraints shDAQControlGbc = new GridBagConstraints();

    int shDAQControlGridX = 0;
    int shDAQControlGridY = 0;
    shDAQControlGbc.gridx = 0; shDAQControlGbc.gridy = 0; shDAQControlGbc.gridwidth = 2; 
    shDAQControlGbc.insets = new Insets(5,5,5,5); // insets - top, left, bot, right
    shDAQControlGbc.anchor = GridBagConstraints.WEST;

    shDAQControlAutoSetCB = new JCheckBox("<HTML>Auto Set S&H DAQ Control<br>on Chopper Mode Set</html>");
    shDAQControlAutoSetCB.setSelected(shDAQControlAutoSet);
    // Keeps shDAQControlAutoSet in step with the box, for ModeButtonListener.
    shDAQControlAutoSetCB.addActionListener(new ActionListener()
	{
		public void actionPerformed(ActionEvent evt) 
	    {
	      if (shDAQControlAutoSetCB.isSelected()) shDAQControlAutoSet = true;
	      else shDAQControlAutoSet = false;
	    }
    });
    shDAQControlGbl.setConstraints(shDAQControlAutoSetCB, shDAQControlGbc);
    shDAQConrolPanel.add(shDAQControlAutoSetCB);
    
    ++shDAQControlGridY;
    shDAQControlGridX = 0;
    
    // Four-character hex display of the raw control word.
    shDAQControlDisplay = new JButtonNumericDisplay(4,null);
    shDAQControlDisplay.setText("NA");
    shDAQControlDisplay.setForeground(Color.orange);
    shDAQControlDisplay.setBackground(Color.white);
    // Opens the DAQ-word dialog; it passes no lastSet array, so this value has no testing copy.
    shDAQControlDisplay.addActionListener(new SetButtonListener(
        frame, shDAQControlName,SetButtonListener.ShDAQControlType, true, testing, null, 0));    	  
    shDAQControlGbc.anchor = GridBagConstraints.CENTER;
    shDAQControlGbc.gridx = shDAQControlGridX; shDAQControlGbc.gridy = shDAQControlGridY;
    shDAQControlGbc.gridwidth = 1; 
    shDAQControlGbl.setConstraints(shDAQControlDisplay, shDAQControlGbc);
    shDAQConrolPanel.add(shDAQControlDisplay);
    
    shDAQControlAutoSetButton = new JButton("Auto Set");
    // Acts only while the auto-set box is ticked: reads the latest chopper mode from
    // periodicReadings and writes the DAQ word that matches it.
    shDAQControlAutoSetButton.addActionListener(new ActionListener()
  	{
  		public void actionPerformed(ActionEvent evt) 
  	    {
  		  if (!shDAQControlAutoSetCB.isSelected()) return;
  		  
  		  ApplicationMessageWindow messageWindow = ApplicationMessageWindow.getApplicationMessageWindow();
  		  
  		  // get chopper mode
  		  DataPoint chopperModePoint;
  	      synchronized (periodicReadings) 
  	      {
  	          chopperModePoint = periodicReadings.get("P:L20MOQ");
  	      }
  	      // No chopper reading yet, for example before the first callback.
  	      if (chopperModePoint == null)
  	      {
  	    	  messageWindow.severe("No Chopper Data to set from",Color.red);
  	          return;
  	      }
  	      if (chopperModePoint.error != 0)
  	      {
  	    	messageWindow.severe("No Chopper Data to set from",Color.red);
  	          return;
  	      }
  	      int shDAQControlSetValue = 0;
  	      double chopperMode = chopperModePoint.reading;
  	      // Mode 2 (Pulsed) maps to 8, DC (4) and Ready (1) map to 16, and any other mode is
  	      // refused; for example a reading of 4 writes 16, logged as "$10".
  	      if (chopperMode == 2) shDAQControlSetValue = 8;
  	      else if ((chopperMode == 4) || (chopperMode == 1)) shDAQControlSetValue = 16;
  	      else
  	      {
  	    	messageWindow.severe("Unknown Chopper Mode",Color.red);
  	        return;
   	      }
  	      messageWindow.info("Set device " + shDAQControlName + " to $" + Integer.toHexString(shDAQControlSetValue),PXIETiming.darkGreen);
          // Written as a 16-bit short to the raw setting property, matching the raw read.
          DAQData.Reply reply = TimedNumberFactory.toProto(new TimedShort((short)shDAQControlSetValue));
          String setDevice = shDAQControlName + ".setting.raw";
          try 
          { 
            settingJob.setData(setDevice, reply);
          }
          catch (JobException ex) 
          {
            messageWindow.severe(shDAQControlName + " " + ex.getFacilityCode() + " " + ex.getErrorNumber(), Color.red);
            messageWindow.severe("       " + ex.toString(), Color.red);
          }
  	    }
  	});
    ++shDAQControlGridX; 
    shDAQControlGbc.anchor = GridBagConstraints.CENTER;
    shDAQControlGbc.gridx = shDAQControlGridX; shDAQControlGbc.gridy = shDAQControlGridY;
    shDAQControlGbc.gridwidth = 1; 
    shDAQControlGbl.setConstraints(shDAQControlAutoSetButton, shDAQControlGbc);
    shDAQConrolPanel.add(shDAQControlAutoSetButton);
    
  
    
   /*
    * IS extraction controls
    */
   mainGbc.insets = new Insets(0,0,0,0); // insets - top, left, bot, right
   JPanel ISExtractionPanel= new JPanel();
   mainGbc.gridx = 5; mainGbc.gridy = 0;
   mainGbl.setConstraints(ISExtractionPanel, mainGbc);
   controlComponentsPanel.add(ISExtractionPanel);
   ISExtractionPanel.setBorder(BorderFactory.createTitledBorder(
     BorderFactory.createLineBorder(Color.blue),"IS Extraction", TitledBorder.CENTER, TitledBorder.ABOVE_TOP));
   GridBagLayout ISExtractionGbl = new GridBagLayout();
   ISExtractionPanel.setLayout(ISExtractionGbl);
   GridBagConstraints ISExtranctionGbc = new GridBagConstraints();

   ISExtranctionGbc.gridx = 0; ISExtranctionGbc.gridy = 0; ISExtranctionGbc.gridwidth = 1; 
   ISExtranctionGbc.insets = new Insets(5,5,5,5); // insets - top, left, bot, right
   ISExtranctionGbc.anchor = GridBagConstraints.CENTER;

   JLabel ISExtractionDisplayLabel = new JLabel("Electrode Voltage (KV)");
   ISExtractionGbl.setConstraints(ISExtractionDisplayLabel, ISExtranctionGbc);
   ISExtractionPanel.add(ISExtractionDisplayLabel);

   // Fixed width of eight so the label keeps its size as values change.
   extractionElectrodeLabel = new JLabelFixedSize(8);
   extractionElectrodeLabel.setText("NA");
   extractionElectrodeLabel.setForeground(Color.orange);
   extractionElectrodeLabel.setBackground(Color.white);
   ISExtranctionGbc.anchor = GridBagConstraints.CENTER;
   ISExtranctionGbc.gridx = 0; ISExtranctionGbc.gridy = 1;
   ISExtractionGbl.setConstraints(extractionElectrodeLabel, ISExtranctionGbc);
   ISExtractionPanel.add(extractionElectrodeLabel);
	  
    JPanel southPanel = new JPanel();
    southPanel.setLayout(new BorderLayout());
	  
    JPanel messagePanel = new JPanel();
    // Three rows by 80 columns; every severe and info message in this window lands here.
    messageWindow = new ApplicationMessageWindow(3,80);
    messageWindow.setBackground(Color.white);
    messagePanel.setBorder(BorderFactory.createTitledBorder(
      BorderFactory.createLineBorder(Color.blue),"Messages", TitledBorder.CENTER, TitledBorder.TOP));
    messagePanel.setLayout(new BorderLayout());
    messagePanel.add(messageWindow, BorderLayout.CENTER);
	  
    southPanel.add(messagePanel,BorderLayout.CENTER);   
    mainPanel.add(southPanel, BorderLayout.SOUTH);
  }
  
  /**
   * Stops the reading job and then the DAQ client, ignoring any failure from the client, before
   * the superclass closes the window.
   */
  protected void safeClose()
  {
    if (periodicReadingJob != null) periodicReadingJob.dispose();
    try {daqClient.dispose();}
    catch (Exception e) {}
    System.out.println("PXIE Timing safe close");
    super.safeClose();
  }
  
  void setupPeriodic()
  {
      if (periodicReadingJob != null) periodicReadingJob.dispose();
      // Appended to every request; the callback cuts each returned name at the '@' to recover the
      // map key.
      String periodic = "@p,1s,f";
   
      // A set, so a device listed twice is requested only once.
      Set<String> periodicDevices = new HashSet<String>();
    
      // add clock events
      for (int i=0; i<numClockDevices; i++)
      {
    	  // Clock events are read raw and shown in hex.
    	  periodicDevices.add(clockEventNames[i] + ".raw" + periodic);
      }
      // add clock delays
      for (int i=0; i<numClockDevices; i++)
      {
    	  periodicDevices.add(clockDelayNames[i] + periodic);
      }
      // add pulse lengths
      for (int i=0; i<numPulseLengthDevices; i++)
      {
    	  // Type 1 (RF) has no device of its own; its three parts are requested below.
    	  if (pulseLengthTypes[i] != 1) periodicDevices.add(pulseLengthNames[i] + periodic);
      }
      // add mode devices
      for (int i=0; i<numModeDevices; i++)
      {
    	  periodicDevices.add(modeDeviceNames[i] + periodic);
      }
      // add RF pulse length
      for (int i=0; i<numRFPulseLengthDevices; i++)
      {
    	  periodicDevices.add(rfPulseLengthNames[i] + periodic);
      }
      // add device name for shDAQControlName
      periodicDevices.add(shDAQControlName + ".raw" + periodic);
      
      // add extraction electrode name
      periodicDevices.add(extractionElectrodeName + periodic);
      
      // Readings start arriving at the callback from here; until then DisplayUpdater shows NA.
      periodicReadingJob = daqClient.createReadingJob(periodicDevices);
      periodicReadingJob.addDataCallback(dmqDeviceReadingCallbackPeriodic);

  }
   
  /**
   * Collects every property the handlers and dialogs may write and creates the static setting job,
   * with SettingCallback posting each outcome to the message window.
   */
  void setupSetting()
  {
      Set<String> settingDevices = new HashSet<String>();
      
      // add clock events
      for (int i=0; i<numClockDevices; i++)
      {
    	  // Only clocks flagged settable; index 0 is left out.
    	  if (setClockDevice[i]) settingDevices.add(clockEventNames[i] + ".setting.raw");
      }
      // add clock delays
      for (int i=0; i<numClockDevices; i++)
      {
    	  if (setClockDevice[i]) settingDevices.add(clockDelayNames[i] + ".setting");
      }
      // add pulse lengths
      for (int i=0; i<numPulseLengthDevices; i++)
      {
    	  // Skips the RF composite and any name of two characters or fewer, such as the empty
    	  // entry.
    	  if ((pulseLengthTypes[i] != 1) && (pulseLengthNames[i].length() > 2))
    		  settingDevices.add(pulseLengthNames[i] + ".setting");
      }
      // add mode devices
      for (int i=0; i<numModeDevices; i++)
      {
    	  settingDevices.add(modeDeviceNames[i] + ".setting");
      }
      // add device name for shDAQControlName
      settingDevices.add(shDAQControlName + ".setting.raw");
      // add device for one shot
      settingDevices.add("P:1SHOTR.control");
      settingDevices.add("P_MPSPG[14]");
      // chopper reset
      settingDevices.add("P:L20MOQ.control");
      // LEBT Modulator reset
      settingDevices.add("P:L00MOQ.control");

      settingJob = daqClient.createSettingJob(settingDevices);
      settingJob.addDataCallback(new SettingCallback());
  }
  
  /**
   * Looks up the device index for a name in accdb.device through the "adbs" database server. Posts
   * a message and returns 0 on an SQL error or when no row matches; otherwise returns the first
   * column of the first row.
   */
  @SuppressWarnings("deprecation")
  public int nameToDi(String name)
  {
    // Trimmed so surrounding blanks do not defeat the exact name match.
    name = new String(name).trim();
    // get database server
    DbServer dbServer;
    String sql;
    CachedResultSet rset;
    try 
    {
      dbServer = DbServer.getDbServer("adbs");
      // PQLQuote quotes the name as a literal inside the query text.
      sql = "SELECT di FROM accdb.device WHERE name = " + DbServer.PQLQuote(name);
      rset = dbServer.executeQuery(sql);
    } 
    catch (SQLException ex) 
    {
      ex.printStackTrace();
      String s = "SQL error on name to di conversion ";
      messageWindow.severe(s, Color.red);
      s = "   " + ex.getMessage();
      messageWindow.severe(s, Color.red);
      return 0;
    }
    
    if (rset.size() < 1)
    {
      // bad device
      String s = name + " is a Bad device";
      messageWindow.severe(s, Color.red);
      return 0;
    }
    else
    {
      rset.first();
      return rset.getInt(1);
    }
  }
  
  // Inner classes
  
  class DisplayUpdater extends TimerTask
  {
	  /**
	   * Runs every 200 ms on the timer thread: stamps the time, redraws each display from
	   * periodicReadings, fills the present arrays, then decides whether to plot. Any missing or
	   * failed reading sets error, which both blocks the first plot and clears an existing one.
	   */
	  public void run() 
	  {
          timeLabel.setText(simpleDateFormat.format(new Date()));
          
          boolean error = false;
          
          // Starting from NaN means a value skipped by an early continue stays invalid instead of
          // keeping last tick's value.
          Arrays.fill(presentClockEvent, Double.NaN);
          Arrays.fill(presentClockDelay, Double.NaN);
          Arrays.fill(presentPulseLength, Double.NaN);
          
          // update clock events
          DataPoint dataPoint;
          for (int i=0; i<numClockDevices; i++)
          {
              synchronized (periodicReadings) 
              {
                  dataPoint = periodicReadings.get(clockEventNames[i]);
              }
              // No reading yet for this name: orange NA.
              if (dataPoint == null) 
              {
                  clockEventDisplay[i].setText("NA");
                  clockEventDisplay[i].setForeground(Color.orange);
                  error = true;
                  presentClockEvent[i] = Double.NaN;
                  continue;
              }
              // The callback stored an error code: red Error.
              if (dataPoint.error != 0)
              {
                  clockEventDisplay[i].setText("Error");
                  clockEventDisplay[i].setForeground(Color.red);
                  error = true;
                  presentClockEvent[i] = Double.NaN;
                  continue;
              }
              clockEventDisplay[i].setDisplay(dataPoint.reading);
              clockEventDisplay[i].setForeground(PXIETiming.darkGreen);
              presentClockEvent[i] = dataPoint.reading;
          }
          // update clock delays
          for (int i=0; i<numClockDevices; i++)
          {
        	  // In testing mode the delay comes from lastSetClockDelay and never counts as an
        	  // error.
        	  if (testing)
        	  {
                  presentClockDelay[i] = lastSetClockDelay[i];
                  clockDelayDisplay[i].setDisplay(presentClockDelay[i]);
                  clockDelayDisplay[i].setForeground(PXIETiming.darkGreen);        		  
        	  }
        	  else
        	  {
	              synchronized (periodicReadings) 
	              {
	                  dataPoint = periodicReadings.get(clockDelayNames[i]);
	              }
	              if (dataPoint == null) 
	              {
	                  clockDelayDisplay[i].setText("NA");
	                  clockDelayDisplay[i].setForeground(Color.orange);
	                  error = true;
	                  presentClockDelay[i] = Double.NaN;
	                  continue;
	              }
	              if (dataPoint.error != 0)
	              {
	                  clockDelayDisplay[i].setText("Error");
	                  clockDelayDisplay[i].setForeground(Color.red);
	                  error = true;
	                  presentClockDelay[i] = Double.NaN;
	                  continue;
	              }
	              clockDelayDisplay[i].setDisplay(dataPoint.reading);
	              clockDelayDisplay[i].setForeground(PXIETiming.darkGreen);
	              presentClockDelay[i] = dataPoint.reading;
        	  }
          }
          // update pulse lengths
          for (int i=0; i<numPulseLengthDevices; i++)
          {
        	  if (testing)
        	  {
                  presentPulseLength[i] = lastSetPulseLength[i];
                  pulseLengthDisplay[i].setDisplay(presentPulseLength[i]);
                  pulseLengthDisplay[i].setForeground(PXIETiming.darkGreen);    
        	  }
        	  else if (pulseLengthTypes[i] == 0)
        	  {
                  // Type 0 lengths are read directly, with the same NA and Error handling as the
                  // clocks.
                  synchronized (periodicReadings) 
                  {
                      dataPoint = periodicReadings.get(pulseLengthNames[i]);
                  }
                  if (dataPoint == null) 
                  {
                      pulseLengthDisplay[i].setText("NA");
                      pulseLengthDisplay[i].setForeground(Color.orange);
                      error = true;
                      presentPulseLength[i] = Double.NaN;
                      continue;
                  }
                  if (dataPoint.error != 0)
                  {
                      pulseLengthDisplay[i].setText("Error");
                      pulseLengthDisplay[i].setForeground(Color.red);
                      error = true;
                      presentPulseLength[i] = Double.NaN;
                      continue;
                  }
                  pulseLengthDisplay[i].setDisplay(dataPoint.reading);
                  pulseLengthDisplay[i].setForeground(PXIETiming.darkGreen);
                  presentPulseLength[i] = dataPoint.reading;
        	  }
        	  else if (pulseLengthTypes[i] == 1)
        	  {
        		  // The RF length is valid only if all three parts are; rfNA records whether any
        		  // part was missing entirely.
        		  boolean rfError = false;
        		  boolean rfNA = false;
        		  for (int j=0; j<numRFPulseLengthDevices; j++)
        		  {
                      synchronized (periodicReadings) 
                      {
                          dataPoint = periodicReadings.get(rfPulseLengthNames[j]);
                      }
                      if (dataPoint == null) 
                      {
                          rfError = true;
                          rfNA = true;
                          presentRFPulseLength[j] = Double.NaN;
                          continue;
                      }
                      if (dataPoint.error != 0)
                      {
                          rfError = true;
                          presentRFPulseLength[j] = Double.NaN;
                          continue;
                      }
                      presentRFPulseLength[j] = dataPoint.reading;
        		  }
                  if (rfError)
                  {
                      error = true;
                      presentPulseLength[i] = Double.NaN;
                      // Missing data takes precedence: one absent part shows NA even if another
                      // part reported an error.
                      if (rfNA)
                      {
                          pulseLengthDisplay[i].setText("NA");
                          pulseLengthDisplay[i].setForeground(Color.orange);
                      }
                      else
                      {
                          pulseLengthDisplay[i].setText("Error");
                          pulseLengthDisplay[i].setForeground(Color.red);
                      }
                  }
                  else
                  {
                      // Sum of the three parts, e.g. 100 + 200 + 1200 = 1500.
                      presentPulseLength[i] = 0;
          		      for (int j=0; j<numRFPulseLengthDevices; j++) presentPulseLength[i] += presentRFPulseLength[j];
                      pulseLengthDisplay[i].setDisplay(presentPulseLength[i]);
                      pulseLengthDisplay[i].setForeground(PXIETiming.darkGreen);
                  }
        	  }
          }
          // update modes
          for (int i=0; i<numModeDevices; i++)
          {
              synchronized (periodicReadings) 
              {
                  dataPoint = periodicReadings.get(modeDeviceNames[i]);
              }
              if (dataPoint == null) 
              {
                  modeDisplay[i].setText("NA");
                  modeDisplay[i].setForeground(Color.orange);
                  error = true;
                  continue;
              }
              if (dataPoint.error != 0)
              {
                  modeDisplay[i].setText("Error");
                  modeDisplay[i].setForeground(Color.red);
                  error = true;
                  continue;
              }
              String s = "Unknown";
              Color color = Color.red;
              // Exact match against modeValues 0 to 4; a reading of 2.5 or 7 shows Unknown in red.
              for (int j=0; j<modeValues.length; j++)
              {
                if (dataPoint.reading == modeValues[j])
                {
                  s = modeStrings[j];
                  color = modeColors[j];
                  break;
                }
              }
              modeDisplay[i].setText(s);
              modeDisplay[i].setForeground(color);
          }
          // update shDAQControlDisplay
          synchronized (periodicReadings) 
          {
              // The DAQ word was stored under its bare name after ".raw" was stripped, and is
              // shown in hex.
              dataPoint = periodicReadings.get(shDAQControlName);
          }
          if (dataPoint == null) 
          {
              shDAQControlDisplay.setText("NA");
              shDAQControlDisplay.setForeground(Color.orange);
              error = true;
          }
          else if (dataPoint.error != 0)
          {
              shDAQControlDisplay.setText("Error");
              shDAQControlDisplay.setForeground(Color.red);
              error = true;
          }
          else
          {
              shDAQControlDisplay.setDisplay(dataPoint.reading);
              shDAQControlDisplay.setForeground(PXIETiming.darkGreen);
          }
          // update extractionElectrodeLabel
          synchronized (periodicReadings) 
          {
              dataPoint = periodicReadings.get(extractionElectrodeName);
          }
          if (dataPoint == null) 
          {
              extractionElectrodeLabel.setText("NA");
              extractionElectrodeLabel.setForeground(Color.orange);
              error = true;
          }
          else if (dataPoint.error != 0)
          {
              extractionElectrodeLabel.setText("Error");
              extractionElectrodeLabel.setForeground(Color.red);
              error = true;
          }
          else
          {
        	  // Shown with the shared decimal format, e.g. 12.5 gives "12.5".
        	  String s = nf.format(dataPoint.reading);
              extractionElectrodeLabel.setText(s);
              extractionElectrodeLabel.setForeground(PXIETiming.darkGreen);
          }
          // logic to replot pulse length plot as needed
          if (firstRead)
          {
        	  // While errors persist this message is posted on each tick, and the return also
        	  // skips the last-value update below.
        	  if (error)
        	  {
        		  messageWindow.severe("Plot not established due to ACNET read errors",Color.red);
                  return;
        	  }
        	  else
        	  {
                  for (int i=0; i<numClockDevices; i++)
                  {
                	  // Defers the first plot until every clock and pulse value is a number;
                	  // returning leaves firstRead true so the next tick tries again.
                	  if (Double.isNaN(presentClockEvent[i])) return;
                	  if (Double.isNaN(presentClockDelay[i])) return;
                  }                  
                  for (int i=0; i<numPulseLengthDevices; i++)
                  {
                	  if (Double.isNaN(presentPulseLength[i])) return;
                  }
                  // Plotting goes ahead whatever checkClockEvent returns; a mismatch only adds a
                  // message.
                  checkClockEvent();
                  preparePlotArrays();
                  plotPanel.updatePlot(pulsePlotLabels,plotPulseLengths, plotPulseDelays, 
                        clockMarkerLabels, plotMarkerDelays, plotDisplayMarkers);
                  firstRead = false;
        	  }
        	  
          }
          else if (error)
          {
              // Any error now blanks the plot rather than leaving stale timing on screen.
              plotPanel.clearPlot();
          }
          else if (lastError)
          {
              // First good tick after an error tick: replot, since the plot was cleared.
              checkClockEvent();
              preparePlotArrays();
              plotPanel.updatePlot(pulsePlotLabels,plotPulseLengths, plotPulseDelays, 
                  clockMarkerLabels, plotMarkerDelays, plotDisplayMarkers);
          }
          else
          {
        	  // No error this tick or last, so no present value is NaN and the comparisons below
        	  // are between real numbers; replot only if a value or marker checkbox changed.
        	  boolean update = false;
              for (int i=0; i<numClockDevices; i++)
              {
            	  if (lastClockEvent[i] != presentClockEvent[i]) update = true;
            	  if (lastClockDelay[i] != presentClockDelay[i]) update = true;
              }
              for (int i=0; i<numPulseLengthDevices; i++)
              {
            	  if (lastPulseLength[i] != presentPulseLength[i]) update = true;
              }
              for (int i=0; i<numClockMarker; i++)
              {
            	  if (lastClockMarkerState[i] != clockMarkerCB[i].isSelected()) update = true;
              }
              if (update)
              {
                  checkClockEvent();
                  preparePlotArrays();
                  plotPanel.updatePlot(pulsePlotLabels,plotPulseLengths, plotPulseDelays, 
                      clockMarkerLabels, plotMarkerDelays, plotDisplayMarkers);
              }
          }
          // Reached only when the tick did not return early, so last values always describe a
          // completed tick.
          lastError = error;
          for (int i=0; i<numClockDevices; i++)
          {
        	  lastClockEvent[i] = presentClockEvent[i];
        	  lastClockDelay[i] = presentClockDelay[i];
          }
          for (int i=0; i<numPulseLengthDevices; i++)
          {
        	  lastPulseLength[i] = presentPulseLength[i];
          }
          for (int i=0; i<numClockMarker; i++)
          {
        	  lastClockMarkerState[i] = clockMarkerCB[i].isSelected();
          }
	  }

	  /**
	   * Finds the first clock index that starts a pulse (with pulseClockIndex {0,1,2} this is 0,
	   * RF) and compares every clock event with it. A mismatch on a clock that is not a marker, or
	   * whose marker box is ticked, posts a message and returns false; mismatches on unticked
	   * markers are ignored. For example a differing Chopper event always counts, while a
	   * differing INST event counts only while its box is ticked.
	   */
	  private boolean checkClockEvent()
	  {
          int pulseClock = -1;
          for (int i=0; i<numClockDevices; i++)
          {
        	  for (int j=0; j<numPulseLengthDevices; j++)
        	  {
        		  if (i == pulseClockIndex[j])
        		  {
        			  pulseClock = i;
        			  break;
        		  }
        	  }
        	  // Stop at the first clock index referenced by any pulse.
        	  if (pulseClock >= 0) break;
          }
          // No pulse references a clock, so there is nothing to compare against.
          if (pulseClock < 0) return false; 
          for (int i=0; i<numClockDevices; i++)
          {
        	  if (presentClockEvent[pulseClock] != presentClockEvent[i])
        	  {
        		  int checkID = -1;
        		  // Find whether clock i is drawn as a marker, and which checkbox controls it.
        		  for (int j=0; j<numClockMarker; j++)
        		  {
        			  if (i == clockMarkerIndex[j])
        			  {
        				  checkID = j;
        				  break;
        			  }
        		  }
        		  // a differing event only matters if it is not a marker or the marker is shown
        		  if ((checkID < 0) || (clockMarkerCB[checkID].isSelected()))
        		  {
                     messageWindow.severe("Clock Events not the same---Plot assumes that they are the same",Color.red);
                     return false;   			  
        		  }
        	  }
          }
          return true; 
	  }

	  /**
	   * Converts present values to plot units: pulse length times its scale, and pulse start from
	   * the delay of the pulse's clock times that clock's scale. For example an RF length of 1500
	   * with an RF delay of 20 plots as 1.5 starting at 20.
	   */
	  private void preparePlotArrays()
	  {
          for (int i=0; i<numPulseLengthDevices; i++)
          {
              plotPulseLengths[i] = presentPulseLength[i] * scalingPulseLength[i];
              plotPulseDelays[i] = presentClockDelay[pulseClockIndex[i]] * scalingClockDelay[pulseClockIndex[i]];
          }
          for (int i=0; i<numClockMarker; i++)
          {
        	  // Each marker takes the delay of the clock it maps to and is shown only while its
        	  // checkbox is ticked.
        	  plotMarkerDelays[i] = presentClockDelay[clockMarkerIndex[i]] * scalingClockDelay[clockMarkerIndex[i]];
        	  plotDisplayMarkers[i] = clockMarkerCB[i].isSelected();
          }
	  }
  }
  
  /**
   * Latest value for one device: a non-zero error marks a failed reading, whose reading is then 0,
   * and count tallies the callbacks received for that name.
   */
  class DataPoint
  {
    public int error;
    public double reading;
    /**
     * Starts at 1 and wraps back to 1 after Long.MAX_VALUE.
     */
    public long count;

    //package scope
    DataPoint(int error, double reading, long count)
    {
      this.error = error;
      this.reading = reading;
      this.count = count;
    }
  }
  
  /**
   * Receives every periodic reading and error, recovers the bare device name and replaces that
   * name's DataPoint in periodicReadings; the timer task picks it up on its next tick.
   */
  class DMQDeviceReadingCallback extends TimedNumberCallback
  {
	/**
	 * Cleared by the first error callback of any kind, so a 72 1 error is suppressed only when it
	 * is the very first error received.
	 */
	boolean first = true;
	  
	public void dataChanged(String name, TimedNumber value)
    {
      // ignore callbacks without a name
      if (name == null) return;

      int errorCode = 0;
      double doubleValue = 0;
      DataPoint dataPoint;

      // A name without '@' is not one of the request strings built in setupPeriodic.
      int index = name.indexOf(nameParseSeparator);
      if (index < 0)
      {
        messageWindow.severe("Bad Data Request on position callback",Color.red);
        messageWindow.severe("    " + name,Color.red);
        return;
      }
      // For example "P:RLRT1E.raw@p,1s,f" becomes "P:RLRT1E", the key DisplayUpdater looks up.
      name = name.substring(0,index);
      int rawIndex = name.indexOf(".raw");
      if (rawIndex >= 0) name = name.substring(0,rawIndex);
      name = name.trim();
      
      if (value instanceof TimedError) 
      {

        TimedError timedError = (TimedError)value;
        int errno = timedError.getErrorNumber(); 
        int facility = timedError.getFacilityCode();
        // the first error 72 1 is not reported
       if (!first || facility != 72 || errno != 1)
       {
          messageWindow.severe("Error on Reading " + name + "  " + facility + " " + errno,Color.red);
          messageWindow.severe("       " + timedError.getMessage(),Color.red);
        }
        first = false;
        // Combined into one error code; DisplayUpdater only tests whether it is non-zero.
        errorCode = AcnetError.facilityErrorToErrorCode(facility, errno);
        doubleValue = (double) 0;
        synchronized (periodicReadings) 
        {
          // The count carries over from this name's previous point.
          dataPoint = periodicReadings.get(name);
          long count;
          if (dataPoint == null)  count = 0L;
          else 
          {
            count = dataPoint.count;
            if (count == Long.MAX_VALUE) count = 0L;
          }
          ++count;
          periodicReadings.remove(name);
          periodicReadings.put(name, new DataPoint(errorCode, doubleValue, count));
        }
      }
      else 
      {
        // A good reading replaces any earlier error for this name.
        doubleValue = value.doubleValue();
        errorCode = 0;
        synchronized (periodicReadings) 
        {
          dataPoint = periodicReadings.get(name);
          long count;
          if (dataPoint == null)  count = 0L;
          else 
          {
            count = dataPoint.count;
            if (count == Long.MAX_VALUE) count = 0L;
          }
          ++count;
          periodicReadings.remove(name);
          periodicReadings.put(name, new DataPoint(errorCode, doubleValue, count));
        }
      }
    }   
  }
  
  /**
   * Opens the set dialog for one device, starting from the value shown on the clicked button. The
   * device type decides the parsing: clock events and the DAQ word as hex, everything else as
   * decimal.
   */
  class SetButtonListener implements ActionListener
  {
	static final int AnalogType=0;
	static final int ClockEventType=1;
	static final int ShDAQControlType=2;
	  
	Frame frame;
	String deviceName;
	int deviceType;
	boolean testing;
	double[] lastSet;
	int lastSetIndex;
	/**
	 * False for the RF clock, whose dialogs are then opened as not settable.
	 */
	boolean setable;
	
	SetButtonListener(Frame frame, String deviceName, int deviceType, boolean setable, 
		  boolean testing, double[] lastSet, int lastSetIndex)
	{
	  this.frame = frame;
	  this.deviceName = new String(deviceName);
	  this.deviceType = deviceType;
	  this.setable = setable;
	  this.testing = testing;
	  this.lastSet = lastSet;
	  this.lastSetIndex = lastSetIndex;
	}
	
	public void actionPerformed(ActionEvent e) 
	{
      Object obj = e.getSource();
      if (!(obj instanceof JButton)) return;
      String s = ((JButton) obj).getText(); 
      // trim trailing non breakings spaces (\U2007 is the unicode) 
      int index = s.indexOf("\u2007");
      // Displays pad with figure spaces; cutting at the first one recovers the number, e.g. "1f"
      // followed by four pads gives "1f".
      if (index >= 0) s = s.substring(0,index);
      if (deviceType == ClockEventType)
      {
    	int clkEvent = 0;
    	// Hex, so "1f" gives 31; "NA", "Error" or a row of stars fails to parse and no dialog
    	// opens.
    	try { clkEvent = Integer.parseInt(s, 16); }
    	catch (Exception ex) { return; }
        SetDialogs.createSetClockEventDialog(frame, deviceName, clkEvent, 
        			setable, testing);    	
      }
      else if (deviceType == ShDAQControlType)
      {
      	int shDAQControl = 0;
      	try { shDAQControl = Integer.parseInt(s, 16); }
      	catch (Exception ex) { return; }
          SetDialogs.createSetShDAQControlDialog(frame, deviceName, shDAQControl, testing);  
      }
      else
      {
        double doubleValue;
        // Decimal text; the leading space setDisplay adds to one-character values is accepted by
        // parseDouble.
        try { doubleValue = Double.parseDouble(s); }
        catch (Exception ex) { return; }
        SetDialogs.createSetDialog(frame, deviceName, doubleValue, setable, testing, lastSet, lastSetIndex);
      }
	}
  }
   
  /**
   * Opens the RF pulse-length dialog over the three table parts, or in testing mode a plain dialog
   * on the single summed value.
   */
  class SetButtonRFPulseLengthListener implements ActionListener
  {
    Frame frame;
    String[] rfPulseLengthNames;
    String[] rfPulseLengthLabels;
    double[] presentRFPulseLength;
    boolean testing;
    double[] lastSet;
    int lastSetIndex;
	  
	SetButtonRFPulseLengthListener(Frame frame, String[] rfPulseLengthNames, String[] rfPulseLengthLabels,
			double[] presentRFPulseLength, boolean testing, double[] lastSet, int lastSetIndex)
	{
	  this.frame = frame;
	  this.rfPulseLengthNames = rfPulseLengthNames;
	  this.rfPulseLengthLabels = rfPulseLengthLabels;
	  this.presentRFPulseLength = presentRFPulseLength;
	  this.testing = testing;
	  this.lastSet = lastSet;
	  this.lastSetIndex = lastSetIndex;
	}
	
	public void actionPerformed(ActionEvent e)
	{
      if (testing)
      {
        // Testing mode edits the one summed value held in lastSet.
        SetDialogs.createSetDialog(frame, "RF Pulse Length", lastSet[lastSetIndex], true, testing, lastSet, lastSetIndex);
      }
      else	
      {
    	  // The dialog gets the live presentRFPulseLength array that the timer refills each tick.
    	  SetDialogs.createRFPulseLengthSetDialog(frame, rfPulseLengthNames, rfPulseLengthLabels, presentRFPulseLength);
      }
	}
  }
  
  /**
   * Opens the mode dialog for one device from the mode name shown on its button, telling the
   * dialog whether to auto-set the DAQ word as well.
   */
  class ModeButtonListener implements ActionListener
  {
	Frame frame;
	String deviceName;
	boolean testing;
	  
	ModeButtonListener(Frame frame, String deviceName, boolean testing)
	{
	  this.frame = frame;
	  this.deviceName = new String(deviceName);
	  this.testing = testing;
	}
	
	public void actionPerformed(ActionEvent e) 
	{
	  // The chopper is the only device whose mode change may auto-set the DAQ word.
	  final String chopperDevice = "P:L20MOQ";
      Object obj = e.getSource();
      if (!(obj instanceof JButton)) return;
      String s = ((JButton) obj).getText(); 
      // trim trailing non breakings spaces (\U2007 is the unicode) 
      int index = s.indexOf("\u2007");
      if (index >= 0) s = s.substring(0,index);
      int i = -1;
      for (int j=0; j<modeStrings.length; j++)
      {
        if (s.equals(modeStrings[j]))
        {
          i = j;
          break;
        }
      }
      // Text such as NA, Error or Unknown matches no mode, so no dialog opens.
      if (i<0) return;
      // A device reading Tripped (0) opens no dialog.
      if (modeValues[i] < 1) return;
	  boolean autoSetChopper = false;
	  if (deviceName.equals(chopperDevice) && shDAQControlAutoSet) autoSetChopper = true;
      SetDialogs.createSetModeDialog(frame, deviceName, i, modeStrings, modeValues,1,4, 
    	  autoSetChopper, shDAQControlName, testing);
	}
  }
  
  /**
   * Opens the multi-clock event dialog using the RF event as reference.
   */
  class SetButtonMultClockEventListener implements ActionListener
  {
	Frame frame;
	String[] clockEventNames;
	String[] clockMultLabels;
	boolean[] setClockDevice;
	double[] presentClockEvent;
	boolean testing;
	  
	SetButtonMultClockEventListener(Frame frame, String[] clockEventNames, 
		String[] clockMultLabels, boolean[] setClockDevice, double[] presentClockEvent,
		boolean testing)
	{
	  this.frame = frame;
	  this.clockEventNames= clockEventNames;
	  this.clockMultLabels = clockMultLabels;
	  this.setClockDevice = setClockDevice;
	  this.presentClockEvent = presentClockEvent;
	  this.testing = testing;
	}
	
	public void actionPerformed(ActionEvent e)
	{
		// The RF event at click time; a NaN, before any good reading, casts to 0 under Java's
		// rules.
		int clkRef = (int) presentClockEvent[0];
      SetDialogs.createMultSetClockEventDialog(frame, 
        clockEventNames, clkRef, setClockDevice, clockMultLabels, testing);    	
	}
  }   

  /**
   * Opens the delta-delay dialog for all clock delays.
   */
  class SetButtonDeltaClockDelayListener implements ActionListener
  {
	Frame frame;
	String[] clockDelayNames;
	String[] clockMultLabels;
	boolean[] setClockDevice;
	double[] presentClockDelay;
	boolean testing;
	  
	SetButtonDeltaClockDelayListener(Frame frame, String[] clockDelayNames, 
		String[] clockMultLabels, boolean[] setClockDevice, double[] presentClockDelay,
		boolean testing)
	{
	  this.frame = frame;
	  this.clockDelayNames= clockDelayNames;
	  this.clockMultLabels = clockMultLabels;
	  this.setClockDevice = setClockDevice;
	  this.presentClockDelay = presentClockDelay;
	  this.testing = testing;
	}
	
	public void actionPerformed(ActionEvent e)
	{
	  int clkRef = (int) presentClockEvent[0];
      // Passes the current delay of clock index 2, labelled Chopper in clockMultLabels, as the
      // dialog's reference value.
      SetDialogs.createDeltaDelaySetdialog(frame, clockDelayNames, presentClockDelay[2], 
          setClockDevice, clockMultLabels, testing);    	
	}
  }   
  
  /**
   * Label that pads its text with figure spaces to a fixed width so its size stays stable as
   * values change.
   */
  class JLabelFixedSize extends JLabel
  {		
	private static final long serialVersionUID = 1L;
		
	StringBuffer sb;
	int size;
	  
	JLabelFixedSize(int size)
	{
	  super();
	  sb = new StringBuffer(size);
	  this.size = size;
	}
		
	public void setText(String s)
	{
	  // JLabel's own constructor calls setText before sb is assigned; such calls pass through
	  // unpadded.
	  if (sb == null)
	  {
	    super.setText(s);
	    return;
	  }
	  // Longer text is shown as given and leaves the buffer untouched.
	  if (s.length() > size)
	  {
	    super.setText(s);
	    return;
	  }
	  // Overwrites the start of the reused buffer, then pads: with size 8, "1.5" becomes "1.5"
	  // plus five figure spaces.
	  sb.replace(0, s.length(), s);
	  for (int i=s.length(); i<size; i++)
	  {
	    sb.replace(i, i+1, "\u2007");
	  }
	  super.setText(sb.toString());
	}
  }
  
  /**
   * Button that shows a number padded to a fixed width with figure spaces, decimal when given a
   * format and hex otherwise; SetButtonListener cuts the padding off again to read the value back.
   */
  class JButtonNumericDisplay extends JButton
  {		
	private static final long serialVersionUID = 1L;
		
    StringBuffer sb;
    int size;
    NumberFormat nf;
	  
    JButtonNumericDisplay(int size, NumberFormat nf)
    {
      super();
      sb = new StringBuffer(size);
      this.size = size;
      // The format is cloned and cast to DecimalFormat, so callers must pass a DecimalFormat or
      // null.
      if (nf == null) this.nf = null;
      else this.nf = (DecimalFormat) nf.clone();
    }
		
	public void setText(String s)
	{
	  if (sb == null)
	  {
	    super.setText(s);
	    return;
	  }
	  // Longer text is shown as given and leaves the buffer untouched.
	  if (s.length() > size)
	  {
	    super.setText(s);
	    return;
	  }
	  // Same padding as JLabelFixedSize: with size 6, "1f" becomes "1f" plus four figure spaces.
	  sb.replace(0, s.length(), s);
	  for (int i=s.length(); i<size; i++)
	  {
	    sb.replace(i, i+1, "\u2007");
	  }
	  super.setText(sb.toString());
	}
	
	/**
	 * With a format, decimal text whose single-character results get a leading space (5 gives "
	 * 5"); without one, hex of the value truncated to int, at least two digits (5 gives "05", 31
	 * gives "1f").
	 */
	public void setDisplay(double x)
	{
      if (nf != null)
      {	
	    String s = nf.format(x);
	    if(s.length() <= 1) s = " " + s;
	    setText(s);
      }
      else
      {	  
        // 0x80000000 as an int literal is Integer.MIN_VALUE, so this tests for values outside the
        // int range, which show as stars.
        if ((x > 0x7fffffff) || (x < 0x80000000))
        {
          displayStar();
        }
        else
        { 
          int i = (int) x;
          // Negative values give eight hex digits, longer than a six-wide field, so they appear
          // unpadded.
          String s = Integer.toHexString(i);
          if(s.length() <= 1) s = "0" + s;
          setText(s);
        }
      }
	}
	
	/**
	 * Fills the first size positions of the buffer with '*'; the result is exactly size characters
	 * long, so setText shows it without padding.
	 */
	private void displayStar()
	{
    	for (int i=0; i<size; i++) sb.setCharAt(i,'*');
    	setText(sb.toString());
	}
  }
  
  /**
   * Posts one message per setting result: red with facility code and error number for a
   * TimedError, green "Set Successfully" otherwise.
   */
  class SettingCallback extends TimedNumberCallback
  {
    /**
     * Fetched through the static accessor when the callback is created, rather than taken from the
     * outer messageWindow field.
     */
    ApplicationMessageWindow messageWindow = ApplicationMessageWindow.getApplicationMessageWindow();
    
	public void dataChanged(String name, TimedNumber tn)
    {
      // ignore callbacks without a name
      if (name == null) return;

      if (tn instanceof TimedError) 
      {
        TimedError te = (TimedError) tn;
        int errno = te.getErrorNumber(); 
        int facility = te.getFacilityCode();
        messageWindow.severe(name + " Error on Set" + facility + " " + errno,Color.red);
        messageWindow.severe("       " + te.getMessage(),Color.red);
      }
      else messageWindow.info(name + " Set Successfully",PXIETiming.darkGreen);
	}
  } 
}
