/*
 * Builds and runs a scan window: up to six scan devices are tied to a primary device through
 * multiplication factors, up to four measurement devices and an optional monitor are read, and a
 * beam-size fit can be run on a finished scan. jbInit sets every default and builds the controls,
 * and each control's listener normalizes its input, updates the matching field and, for device or
 * timing changes, stops a running scan and rebuilds the acquisition jobs through SetupDMQJobs.
 * Both reading callbacks fill the shared scanReadings table, which DisplayUpdater polls every 200
 * ms and which each DoScanSection is handed at Start. Setups are written as four database rows per
 * column number and read back the same way; column 1 is loaded at start and rewritten on close.
 */
package gov.velvetro.controls.applications.CMTFBeamSize;

import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.helpers.DmqSupport;
import gov.velvetro.controls.service.dmq.DaqClient;
import gov.velvetro.controls.service.dmq.ReadingJob;
import gov.velvetro.controls.service.dmq.SettingJob;
import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;
import gov.velvetro.controls.tools.dialogs.WhiteJPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;

public class CMTFBeamSize extends JControlsFrame implements DbServer.Constants
{
  private static final long serialVersionUID = 1L;
  /**
   * Color for success messages and for readbacks that arrived without error; DisplayUpdater
   * switches a readback to orange when no data has arrived and to red when the reading carries an
   * error.
   */
  public final static Color darkGreen = new Color(0, 100, 0);

  /**
   * Static handle to the single window, assigned in the constructor and used as the parent of the
   * modal dialogs and of the CSV file chooser.
   */
  public static JFrame jFrame = null;
  /**
   * Created near the end of jbInit; the constructor and the listeners report here, so they depend
   * on jbInit having reached that line first.
   */
  ApplicationMessageWindow messageWindow;

  JLabel timeLabel;
  /**
   * Formats the wall-clock text that DisplayUpdater writes into timeLabel on every run.
   */
  SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE d-MMM-yyyy HH:mm:ss");
  /**
   * Millisecond timestamps written beside each reading in the CSV file.
   */
  SimpleDateFormat timeStampFormat = new SimpleDateFormat("d-MMM-yyyy HH:mm:ss.SSS");

  // Parameteres for setup DB file
  Date setupFileDate = new Date();
  /**
   * Offered as the default when writeDB asks for a title; replaced by the title of each successful
   * write and by the title read from the header row in readDB.
   */
  String setupFileTitle = "Initial";
  /**
   * Taken from the header row on read; a successful writeDB resets it to false, the protection
   * value that path writes.
   */
  boolean setupFileProtected = false;

  // Beam Fit paramters
  double beamSizeFitHoleRadius = 9.0;
  /**
   * The hole radius above, these starting values and the four freeze flags are passed to
   * BeamSizeFit in this order when Fit is pressed; the Fit Parameters dialog edits them directly
   * and setup columns 28 to 37 store them.
   */
  double beamSizeFitBeamCurrentOffset = 0.0;
  double beamSizeFitBeamCurrentStart = -2.0;
  double beamSizeFitSigmaStart = 1.0;
  double beamSizeFitPositionCalibrationStart = 1.0;
  double beamSizeFitCenterPositionStart = 0.0;
  boolean freezeBeamSizeFitBeamCurrent = false;
  boolean freezeBeamSizeFitSigma = false;
  boolean freezeBeamSizeFitPositionCalibration = false;
  boolean freezeBeamSizeFitCenterPosition = false;
  /**
   * Up to four decimals for the Fit Results dialog, so 0.123456 is shown as 0.1235.
   */
  DecimalFormat nfFit = new DecimalFormat("#0.####");


  // Scan Parameters

  int scanType;
  /**
   * Snapshot of scanType taken when Start succeeds, so DisplayUpdater honors the scan's stop
   * request for the type the scan was started with, not whatever the box shows later.
   */
  int scanTypeActive;


  /**
   * A value from 0 to 255 selects an event-driven measurement read; any other value, such as the
   * default 0x100 that matches the combo box's Periodic item at index 256, selects a periodic
   * read.
   */
  int measurementClockEvent;
  String measurementDelayType;
  /**
   * Milliseconds; sent as the delay after the clock event or as the read period, and raised to 50
   * by setupEvent when the read is periodic.
   */
  int measurementDelayOrPeriod;
  /**
   * Recomputed from measurementClockEvent by setupEvent and readDB, then passed to DoScanSection
   * at Start.
   */
  boolean measurementPeriodic;
  /**
   * Read period in ms for the scan-device job; its field listener keeps it at 50 or more.
   */
  int scanDeviceDelayOrPeriod;

  /**
   * Must equal the reading name of an enabled scan device for Calculate Start to work; its field
   * listener validates every change.
   */
  String primaryDevice;
  double plotMin;
  double plotMax;
  double primaryStepSize;
  /**
   * Reading names carry ':' as the second character, and multDeviceSet holds the same names with
   * '_' there, as in the defaults Z:CACHE1 and Z_CACHE1. An empty name means the slot is off and
   * its multDeviceFlag entry is false.
   */
  String[] multDevice;
  String[] multDeviceSet;
  /**
   * Per-slot scale factors; Calculate Start moves each enabled device by the primary's offset
   * times multFactor[ii] / multFactor[primary].
   */
  double[] multFactor;
  double[] multStart;
  /**
   * Mirrors the Start From Present Value boxes and is passed to DoScanSection; Calculate Start
   * unticks the box of every slot it fills in.
   */
  boolean[] multStartFromInit;
  /**
   * Set to 6 in jbInit; every scan-device array and widget array is sized by it, and readDB limits
   * its scan-device loop to it.
   */
  int maxMultDevices;
  boolean[] multDeviceFlag;

  /**
   * Kept at 1 or more by its field listener.
   */
  int numMeasurementAverage;
  int maxMeasurementDevices;
  /**
   * An empty name turns a slot off in setupEvent; a slot named FAKE plus its 1-based number is not
   * read itself, and fakeDataEventDevice for that slot is read instead.
   */
  String[] measurementDevice;
  double[] measurementMin;
  double[] measurementMax;
  boolean[] measurementDeviceFlag;

  /**
   * Optional; setupEvent derives monitorFlag from whether this name is empty and adds the device
   * to the measurement job unless a measurement slot already reads it. monitorType is the index
   * chosen in the Monitor Type box.
   */
  String monitorDevice;
  double monitorMin;
  double monitorMax;
  int monitorType;
  boolean monitorFlag;

  /**
   * When beamOnOffDeviceFlag is set, the periodic job reads beamOnOffDeviceSet, the setting job
   * includes it and setupSetting builds a BeamOnOff around both names.
   */
  String beamOnOffDevice;
  String beamOnOffDeviceSet;
  boolean beamOnOffDeviceFlag;

  NumberFormat nf;
  NumberFormat sciFormat;
  NumberFormat intFormat;

  /**
   * Both wait counts are kept at 1 or more by their listeners and passed to DoScanSection at
   * Start.
   */
  int numEventsToWait;
  int numEventsToWaitInitial;
  /**
   * Mirror their checkboxes and are passed to DoScanSection at Start; the boxes' listeners only
   * copy the state.
   */
  boolean restoreInitialCompletion;
  boolean restoreInitialStop;

  /**
   * Plot options passed to DoScanSection at Start; the Show Points and Connect Points listeners
   * keep at least one of the two true.
   */
  boolean showPoints;
  boolean connectPoints;
  int lineWidth;
  int pointSize;
  boolean grid;
  boolean plotOverlay;
  
  /**
   * fakeData[ii] is set by setupEvent for a slot named FAKE plus its number;
   * fakeDataEventDevice[ii] is the device read in its place, Z:CACHM1 for slot 0, Z:CACHM2 for
   * slot 1 and so on.
   */
  boolean[] fakeData;
  String[] fakeDataEventDevice;
    
 
  /**
   * DBInfoLabel and DBTables go to DBSimpleFile in jbInit; the table order matches the four result
   * sets readDB reads and the four value strings writeDB builds.
   */
  String DBInfoLabel;
  String[] DBTables;
  DBSimpleFile dbFile;
  /**
   * Column number of the setup to load; jbInit sets it to 1 and readDB replaces it with the key
   * read from the header row.
   */
  int setupFile;

  /**
   * Rebuilt by setupSetting whenever the setting job is rebuilt; null when no beam on/off device
   * is set, and Start, Stop and Resume skip it then.
   */
  BeamOnOff beamOnOff = null;

  // GUI Stuff
  
  JButton readSetupB;
  JButton writeSetupB;
  JButton utilitySetupB;
  /**
   * Shown at the top-left corner of the Setup File Utility button and offers protect, unprotect
   * and delete on a chosen setup column.
   */
  JPopupMenu utilitySetupPopup;
  
  JComboBox scanTypeCB;
  JButton scanStartCalculationB;
  JFormattedTextField primaryDeviceTF;
  JFormattedTextField plotMinTF;
  JFormattedTextField plotMaxTF;
  JFormattedTextField primaryStepSizeTF;
  JFormattedTextField[] multDeviceTF;
  JFormattedTextField[] multFactorTF;
  JFormattedTextField[] multStartTF;
  JCheckBox[] multStartFromInitCB;
  
  JFormattedTextField numMeasurementAverageTF;
  JFormattedTextField[] measurementDeviceTF;
  JFormattedTextField[] measurementMinTF;
  JFormattedTextField[] measurementMaxTF;
  JFormattedTextField monitorDeviceTF;
  JFormattedTextField monitorMinTF;
  JFormattedTextField monitorMaxTF;
  JComboBox monitorTypeCB;
  JFormattedTextField beamOnOffDeviceTF;
  JFormattedTextField numEventsToWaitTF;
  JFormattedTextField numEventsToWaitInitialTF;
  JCheckBox restoreInitialCompletionCB;
  JCheckBox restoreInitialStopCB;
  
  
  
  JFormattedTextField scanDeviceDelayOrPeriodTF;
  JFormattedTextField measurementDelayOrPeriodTF;
  ClockEventJComboBox measurementClockEventJComboBox;
  JComboBox measurementDelayTypeCB;
  
  JCheckBox showPointsCB;
  JCheckBox connectPointsCB;
  JFormattedTextField lineWidthTF;
  JFormattedTextField pointSizeTF;
  JCheckBox gridCB;
  JCheckBox plotOverlayCB;
  
  JButton beamSizeFitParamB;
  JButton beamSizeFitB;

  JButton startButton;
  JButton stopButton;
  JButton resumeButton;

  /**
   * Readback widgets: each scan-device slot has a reading row and a setting row, each measurement
   * slot one row, and the monitor and beam on/off setting one each. DisplayUpdater writes the
   * values while the device listeners set labels and visibility.
   */
  JLabel multScanDataLabel[];
  JLabelFixedSize multScanDataData[];
  JPanel multScanDataPanel[];

  JLabel multScanSetDataLabel[];
  JLabelFixedSize multScanSetDataData[];
  JPanel multScanSetDataPanel[];

  JLabel measurementScanDataLabel[];
  JLabelFixedSize measurementScanDataData[];
  JPanel measurementScanDataPanel[];

  JPanel monitorScanDataPanel;
  JLabel monitorScanDataLabel;
  JLabelFixedSize monitorScanDataData;

  JLabel beamOnOffDeviceSetDataLabel;
  JLabelFixedSize beamOnOffDeviceSetDataData;
  JPanel beamOnOffDeviceSetDataPanel;


  // DMQ Stuff



  final DaqClient daqClient;
  /**
   * Each job is disposed and replaced by the matching SetupDMQJobs method: the reading job covers
   * scan devices and their setting names, the setting job writes setting names, and
   * measurementReadingJob covers measurement and monitor devices. safeClose disposes all three.
   */
  ReadingJob scanDeviceReadingJob;
  ReadingJob measurementReadingJob;
  SettingJob scanDeviceSettingJob;
  /**
   * Two callbacks over the same scanReadings table, one attached to the periodic job and one to
   * the measurement job; the event one is also handed to each DoScanSection.
   */
  DMQDeviceReadingCallback dmqDeviceReadingCallbackPeriodic;
  DMQDeviceReadingCallback dmqDeviceReadingCallbackEvent;

  /**
   * Created as a field initializer, so it already exists when the constructor body calls it.
   */
  SetupDMQJobs setupDMQJobs = new SetupDMQJobs();

  /**
   * Latest reading per device name, filled by both callbacks and read by DisplayUpdater, Calculate
   * Start and DoScanSection; this class touches it only inside synchronized(scanReadings).
   */
  Hashtable<String, DAQDataPoint> scanReadings = new Hashtable<String, DAQDataPoint>();

  /**
   * The section most recently built by Start, null until then; listeners test getScanning() on it
   * before clicking Stop.
   */
  DoScanSection doScanSectionActive = null;
  /**
   * lastDir and fileName seed the next CSV save dialog and are updated once a chosen file passes
   * the checks.
   */
  File lastDir = null;
  String fileName = "devicescan.csv";
  // What ever is in doScanSectionA, will be written out to a file
  ArrayList<DoScanSection> doScanSectionA = new ArrayList<DoScanSection>();
  /**
   * Shared with each DoScanSection: DisplayUpdater watches its stopButtonDoClick flag and Start
   * checks its plotFrame before overlaying.
   */
  GuiScanCommunication scanCommunication = new GuiScanCommunication();

  /**
   * Re-entry guards for setupPeriodic and setupEvent; while a rebuild runs, a nested call returns
   * at once, as happens when setupEvent sets measurementDelayOrPeriodTF and that field's listener
   * calls setupEvent again.
   */
  boolean doNotDoSetupPeriodic = false;
  boolean doNotDoSetupEvent = false;

  public CMTFBeamSize()
  {
    jFrame = this;

    


    // The two callbacks must exist before the setup calls below attach them to new jobs; those
    // calls use device names and periods set in jbInit, and messageWindow used at the end is
    // created there too, so this body depends on jbInit having run.
    daqClient = ( (DmqSupport) ApplicationManager.getDaeSupport()).getDaqClient();
    dmqDeviceReadingCallbackPeriodic = new DMQDeviceReadingCallback(scanReadings);
    dmqDeviceReadingCallbackEvent = new DMQDeviceReadingCallback(scanReadings);
    setupDMQJobs.setupPeriodic();
    setupDMQJobs.setupSetting();
    setupDMQJobs.setupEvent();
    // DisplayUpdater first runs after 1000 ms and then every 200 ms on the Timer's own background
    // thread.
    new Timer().schedule(new DisplayUpdater(), 1000, 200);
    
    // jbInit leaves setupFile at 1, so the setup saved in column 1 replaces the defaults; readDB
    // pushes values through the text fields, whose listeners validate them and rebuild the jobs
    // again.
    if (setupFile > 0)
      readDB(setupFile);

    messageWindow.info("Program Started", CMTFBeamSize.darkGreen);
  }

  /**
   * main
   *
   * @param args String[]
   */
  public static void main(String[] args)
  {
    // Must run before the constructor, which takes its DaqClient from ApplicationManager.
    gov.velvetro.controls.framework.ApplicationManager.init(args);
    CMTFBeamSize cmtf = new CMTFBeamSize();

    cmtf.setSize(1200, 1000);
    cmtf.setLocation(20, 20);
    
    
  }

  /**
   * jbInit
   *
   * @throws Exception
   */
  protected void jbInit() throws Exception
  {
    UIManager.put("FermiTextAreaUI", "gov.velvetro.controls.tools.dialogs.UI.BasicFermiJTextAreaUI");

    // Index 0 is the only entry the Scan Type box offers.
    scanType = 0;
    scanTypeActive = scanType;

 

    // 0x100 (256) lies outside 0 to 255, so measurement starts periodic, matching the clock box's
    // Periodic item; a saved setup read below may replace it.
    measurementClockEvent = 0x100;

    measurementDelayType = "H";
    measurementDelayOrPeriod = 1000;
    measurementPeriodic = true;
    scanDeviceDelayOrPeriod = 1000;

    primaryDevice = "Z:CACHE1";
    plotMin = 0;
    plotMax = 10.0;
    primaryStepSize = 0.25;
     // maxMultDevices is assigned inside the array expression and sizes every later scan-device
     // array; only slot 0 starts enabled, with reading name Z:CACHE1 and setting name Z_CACHE1.
     multDevice = new String[maxMultDevices = 6];
    multDeviceSet = new String[maxMultDevices];
    multFactor = new double[maxMultDevices];
    multStart = new double[maxMultDevices];
    multStartFromInit = new boolean[maxMultDevices];
    multDeviceFlag = new boolean[maxMultDevices];
    for (int ii = 0; ii < maxMultDevices; ii++)
    {
      multDeviceFlag[ii] = false;
      if (ii == 0)
      {
        multDevice[ii] = new String("Z:CACHE1");
        multDeviceSet[ii] = new String("Z_CACHE1");
        multDeviceFlag[ii] = true;
      }
      else
      {
        multDevice[ii] = new String("");
        multDeviceSet[ii] = new String("");
      }
      multFactor[ii] = 1.0;
      multStart[ii] = 0.0;
      multStartFromInit[ii] = true;
    }

    numMeasurementAverage = 1;
    // maxMeasurementDevices is set to 4 the same way; no measurement slot is flagged yet, since
    // setupEvent sets the flags from the names.
    measurementDevice = new String[maxMeasurementDevices = 4];
    measurementMin = new double[maxMeasurementDevices];
    measurementMax = new double[maxMeasurementDevices];
    measurementDeviceFlag = new boolean[maxMeasurementDevices];

    fakeData = new boolean[maxMeasurementDevices];
    fakeDataEventDevice = new String[maxMeasurementDevices];

    for (int ii = 0; ii < maxMeasurementDevices; ii++)
    {
      measurementDeviceFlag[ii] = false;
      if (ii == 0)
      {
        // Slot 0 starts as the FAKE placeholder; just after its field is built below, the array
        // entry becomes FAKE1 while the field still shows FAKE.
        measurementDevice[ii] = new String("FAKE");
      }
      else
      {
        measurementDevice[ii] = new String("");
      }
      measurementMin[ii] = 0;
      measurementMax[ii] = 10;
      fakeData[ii] = false;
      // The device read in place of a FAKE slot: slot 0 reads Z:CACHM1, slot 3 reads Z:CACHM4.
      fakeDataEventDevice[ii] = new String ("Z:CACHM"+(ii+1));
    }

    monitorDevice = new String("");
    monitorMin = 0;
    monitorMax = 10;
    monitorType = 0;
    monitorFlag = false;

    beamOnOffDevice = "";
    beamOnOffDeviceSet = "";
    beamOnOffDeviceFlag = false;

    // nf (three decimals) formats editable numbers and readbacks, and intFormat whole numbers for
    // the millisecond fields.
    nf = new DecimalFormat("#0.###");
    sciFormat = new DecimalFormat("0.###E0");
    intFormat = new DecimalFormat("#0");
    numEventsToWait = 1;
    numEventsToWaitInitial = 1;
    restoreInitialCompletion = true;
    restoreInitialStop = true;

    showPoints = true;
    connectPoints = true;
    lineWidth = 1;
    pointSize = 6;
    grid = true;
    plotOverlay = false;


    // ------------------------------------------------
    // ------------------------------------------------
    // Create GUI !
    // ------------------------------------------------
    // ------------------------------------------------



    // Top level pane
    getContentPane().setLayout(new BorderLayout());
    // Main layout: title and clock at the top, scan definition, options and scan buttons in the
    // middle readbackPanel, messages at the bottom.
    JPanel jmpmainPanel = new JPanel(new BorderLayout());
    getContentPane().add(jmpmainPanel);
    // Need Top and Middle Panel
    JPanel topfp = new JPanel(new BorderLayout());
    jmpmainPanel.add(topfp, BorderLayout.NORTH);

    // Top panel is Title

    JPanel titlePanel = new JPanel();
    GridBagLayout tpgb0 = new GridBagLayout();
    titlePanel.setLayout(tpgb0);
    GridBagConstraints tgc0 = new GridBagConstraints();
    topfp.add(titlePanel, BorderLayout.CENTER);

    JPanel titlePanel1 = new JPanel();
    titlePanel1.setLayout(new BorderLayout());
    JLabel tl = new JLabel("PIP2IT Beam Size Scan");
    Font font = tl.getFont();
    tl.setFont(font.deriveFont(font.getSize() + 6f));
    titlePanel1.add(tl, BorderLayout.CENTER);
    tgc0.gridx = 0;
    tgc0.gridy = 0;
    tgc0.gridwidth = 1;
    tgc0.anchor = GridBagConstraints.CENTER;
    tgc0.anchor = GridBagConstraints.CENTER;
    tpgb0.setConstraints(titlePanel1, tgc0);
    titlePanel.add(titlePanel1);

    // Replaced by the formatted clock on the first DisplayUpdater run.
    timeLabel = new JLabel("No Data Yet");
    tgc0.gridx = 0;
    tgc0.gridy = 1;
    tgc0.gridwidth = 1;
    tgc0.anchor = GridBagConstraints.CENTER;
    tpgb0.setConstraints(timeLabel, tgc0);
    titlePanel.add(timeLabel);



    // Lower part of Dialog
    JPanel readbackPanel = new JPanel(new BorderLayout());
    jmpmainPanel.add(readbackPanel, BorderLayout.CENTER);

    // Top part of content panel is scan definition
    JPanel scanDefinitionPanel = new JPanel();
    GridBagLayout scgb0 = new GridBagLayout();
    scanDefinitionPanel.setLayout(scgb0);
    GridBagConstraints c21 = new GridBagConstraints();
    scanDefinitionPanel.setBorder(BorderFactory.createTitledBorder(
        BorderFactory.createLineBorder(Color.blue), "Scan Definition", 2, 2));
    readbackPanel.add(scanDefinitionPanel, BorderLayout.NORTH);
    // Grid row counter for the scan definition panel; each block of controls advances it once.
    int scanDefinitionRow = 0;

    JPanel rsbp = new JPanel();
    c21.gridx = 0;
    c21.gridy = scanDefinitionRow;
    c21.gridwidth = 2;
    c21.anchor = GridBagConstraints.CENTER;
    scgb0.setConstraints(rsbp, c21);
    scanDefinitionPanel.add(rsbp);
    readSetupB = new JButton("Read Setup");
    readSetupB.addActionListener(new ActionListener()
                                 {
      public void actionPerformed(ActionEvent ae)
      {
        // selectFile returns a setup column number; readDB returns at once for any column of 0 or
        // below, leaving every setting as it was.
        int file = selectFile(DBSimpleFile.BY_FILE, false);
        readDB(file);
      }
    });
    rsbp.add(readSetupB);

    writeSetupB = new JButton("Write Setup");
    writeSetupB.addActionListener(new ActionListener()
                                  {
      public void actionPerformed(ActionEvent ae)
      {
        int file = selectFile(DBSimpleFile.BY_FILE, true);
        // A null title makes writeDB ask for one, offering the current setup title; the connection
        // is kept open afterwards.
        writeDB(file, null, true);
      }
    });
    rsbp.add(writeSetupB);

    utilitySetupB = new JButton("Setup File Utility");
    utilitySetupB.addActionListener(new ActionListener()
                                    {
      public void actionPerformed(ActionEvent ae)
      {
        utilitySetupPopup.show(utilitySetupB, 0, 0);
      }
    });
    rsbp.add(utilitySetupB);

    utilitySetupPopup = new JPopupMenu();

    JMenuItem utilitySetupPopupProtectFile = new JMenuItem("Protect File");
    utilitySetupPopupProtectFile.addActionListener(new ActionListener()
                                                   {
      public void actionPerformed(ActionEvent e)
      {
        int file = selectFile(DBSimpleFile.BY_FILE, false);
        // A column of 0 or below means no usable choice, so no protection change is attempted.
        if (file <= 0)
          return;
        changeDBProtection(file, true);
      }
    });
    utilitySetupPopup.add(utilitySetupPopupProtectFile);

    JMenuItem utilitySetupPopupUnProtectFile = new JMenuItem("UnProtect File");
    utilitySetupPopupUnProtectFile.addActionListener(new ActionListener()
                                                     {
      public void actionPerformed(ActionEvent e)
      {
        int file = selectFile(DBSimpleFile.BY_FILE, false);
        if (file <= 0)
          return;
        changeDBProtection(file, false);
      }
    });
    utilitySetupPopup.add(utilitySetupPopupUnProtectFile);

    JMenuItem utilitySetupPopupDeleteFile = new JMenuItem("Delete File");
    utilitySetupPopupDeleteFile.addActionListener(new ActionListener()
                                                     {
      public void actionPerformed(ActionEvent e)
      {
        int file = selectFile(DBSimpleFile.BY_FILE, false);
        if (file <= 0)
          return;
        deleteDB(file, true);
      }
    });
    utilitySetupPopup.add(utilitySetupPopupDeleteFile);

    // Scan Start Calculation

    scanStartCalculationB = new JButton("Calculate Start");
    scanStartCalculationB.addActionListener(new ActionListener()
                                        {
      public void actionPerformed(ActionEvent e)
      {
        // Calculate Start is ignored while a scan runs, since it rewrites the start values the
        // scan was built from.
        if (doScanSectionActive != null && doScanSectionActive.getScanning())
        {
          return;
        }
        // The primary slot is the first enabled slot whose reading name equals primaryDevice.
        int primaryIndex = -1;
        for (int ii = 0; ii < maxMultDevices; ii++)
        {
          if (multDeviceFlag[ii] && multDevice[ii].equals(primaryDevice))
          {
            primaryIndex = ii;
            break;
          }
        }
        if (primaryIndex < 0)
        {
          messageWindow.severe("No Primary Device to Mult Device match", Color.red);
          return;
        }
        // A zero primary factor would be the divisor in the start calculation below.
        if (multFactor[primaryIndex] == 0.)
        {
          messageWindow.severe("Primary Device Mult Factor cannot be 0", Color.red);
          return;
        }
        
        DAQDataPoint primaryDataPoint = null;
        synchronized(scanReadings)
        {
          // The primary's present setting is looked up by its setting name, so the periodic job
          // must already have delivered that readback.
          primaryDataPoint = scanReadings.get(multDeviceSet[primaryIndex]);   
          
        }
        if (primaryDataPoint == null)
        {
          messageWindow.severe("No Primary Device Initial Set Data", Color.red);
          return;
        }
        if(primaryDataPoint.error != 0)
        {
          messageWindow.severe("Error reading primary device set data", Color.red);
          return;
        }
        double primarySet = primaryDataPoint.reading;
        // How far the primary's chosen start lies from its present setting.
        double deltaPrimary = multStart[primaryIndex] - primarySet;

        for (int ii = 0; ii < maxMultDevices; ii++)
        {
          if (multDeviceFlag[ii])
          {
            DAQDataPoint dataPoint = null;
            synchronized(scanReadings)
            {
              dataPoint = scanReadings.get(multDeviceSet[ii]);   
            }
            if (dataPoint == null)
            {
              // A missing or errored reading ends the loop here, leaving the slots before it
              // already updated.
              messageWindow.severe(multDevice[ii]+" Initial Set Data", Color.red);
              return;
            }
            if(dataPoint.error != 0)
            {
              messageWindow.severe("Error reading "+multDevice[ii]+" set data", Color.red);
              return;
            }
        
            double iiSet = dataPoint.reading;
            // Example: primary set 2.0, start 0.0, factor 1.0 gives deltaPrimary -2.0; a device
            // set at 3.0 with factor 0.5 gets 3.0 + (-2.0 x 0.5 / 1.0) = 2.0. For the primary
            // itself the result equals its own start value.
            double iiStart = deltaPrimary * multFactor[ii]/multFactor[primaryIndex] + iiSet;
            // setValue fires MultStartTFPropListener, which copies the new start into multStart.
            multStartTF[ii].setValue(new Double(iiStart));
            if (multStartFromInitCB[ii].isSelected())
            {
              // doClick unticks the box and fires its ActionListener, so multStartFromInit[ii]
              // turns false to match.
              multStartFromInitCB[ii].doClick();
            }
          }
        }

      }
    });
    c21.gridx = 3;
    c21.gridy = scanDefinitionRow;
    c21.gridwidth = 1;
    c21.anchor = GridBagConstraints.EAST;
    scgb0.setConstraints(scanStartCalculationB, c21);
    scanDefinitionPanel.add(scanStartCalculationB);    



    JPanel sdsep = new JPanel();

    JLabel l21 = new JLabel("Scan Type:");
    scanTypeCB = new JComboBox();
    scanTypeCB.addItem("Single Section");
    scanTypeCB.setSelectedIndex(scanType);
    scanTypeCB.setBackground(Color.white);
    scanTypeCB.addActionListener(new ActionListener()
                               {
      public void actionPerformed(ActionEvent e)
      {
        // During a scan the change is undone by reselecting the old index; that reselect fires
        // this listener again, which takes the same branch and changes nothing.
        if (doScanSectionActive != null && doScanSectionActive.getScanning())
        {
          scanTypeCB.setSelectedIndex(scanType);
          return;
        }
        scanType = scanTypeCB.getSelectedIndex();
      }
    });
    l21.setLabelFor(scanTypeCB);
    sdsep.add(l21);
    sdsep.add(scanTypeCB);

    c21.gridx = 2;
    c21.gridy = scanDefinitionRow;
    c21.gridwidth = 1;
    c21.anchor = GridBagConstraints.CENTER;
    scgb0.setConstraints(sdsep, c21);
    scanDefinitionPanel.add(sdsep);

    // For each device give the device and mult factor
    
    

    ++scanDefinitionRow;
    c21.anchor = GridBagConstraints.EAST;
    c21.gridwidth = 1;

    multDeviceTF = new JFormattedTextField[maxMultDevices];
    multFactorTF = new JFormattedTextField[maxMultDevices];
    multStartTF = new JFormattedTextField[maxMultDevices];
    multStartFromInitCB = new JCheckBox[maxMultDevices];
    for (int iiDevice = 0; iiDevice < maxMultDevices; iiDevice++)
    {
      JPanel mdp = new JPanel();

      JLabel ldname = new JLabel("Scan Device " + (iiDevice + 1) + ":");
      // Console diagnostics for the arrays this loop depends on.
      if (multDevice == null) System.out.println("multDevice is null");
      if (multDeviceTF == null) System.out.println("multDeviceTF is null");
      if (multDevice[iiDevice] == null) System.out.println("multDevice[iiDevice] is null");
      // The field holds a String value; MultDeviceTFPropListener normalizes each committed value.
      multDeviceTF[iiDevice] = new JFormattedTextField(new String(multDevice[iiDevice]));
      multDeviceTF[iiDevice].setColumns(14);
      // COMMIT makes leaving the field commit the typed text, which raises the "value" change the
      // listener watches.
      multDeviceTF[iiDevice].setFocusLostBehavior(JFormattedTextField.COMMIT);
      multDeviceTF[iiDevice].addPropertyChangeListener("value",
          new MultDeviceTFPropListener(iiDevice));

      ldname.setLabelFor(multDeviceTF[iiDevice]);
      mdp.add(ldname);
      mdp.add(multDeviceTF[iiDevice]);

      c21.gridx = 0;
      c21.gridy = scanDefinitionRow;
      c21.gridwidth = 1;
      scgb0.setConstraints(mdp, c21);
      scanDefinitionPanel.add(mdp);

      mdp = new JPanel();
      JLabel lfactor = new JLabel("Mult Factor " + (iiDevice + 1) + ":");

      multFactorTF[iiDevice] = new JFormattedTextField(nf);
      multFactorTF[iiDevice].setColumns(10);
      multFactorTF[iiDevice].setValue(new Double(multFactor[iiDevice]));
      lfactor.setLabelFor(multFactorTF[iiDevice]);
      multFactorTF[iiDevice].addPropertyChangeListener("value", new MultFactorTFPropListener(
          iiDevice));
      multFactorTF[iiDevice].setFocusLostBehavior(JFormattedTextField.COMMIT);
      mdp.add(lfactor);
      mdp.add(multFactorTF[iiDevice]);

      c21.gridx = 1;
      c21.gridy = scanDefinitionRow;
      c21.gridwidth = 1;
      scgb0.setConstraints(mdp, c21);
      scanDefinitionPanel.add(mdp);

      mdp = new JPanel();

      JLabel lstart = new JLabel("Scan Start " + (iiDevice + 1) + ":");
      multStartTF[iiDevice] = new JFormattedTextField(nf);
      multStartTF[iiDevice].setColumns(10);
      multStartTF[iiDevice].setValue(new Double(multStart[iiDevice]));
      lstart.setLabelFor(multStartTF[iiDevice]);
      multStartTF[iiDevice].addPropertyChangeListener("value", new MultStartTFPropListener(iiDevice));
      multStartTF[iiDevice].setFocusLostBehavior(JFormattedTextField.COMMIT);
      mdp.add(lstart);
      mdp.add(multStartTF[iiDevice]);

      c21.gridx = 2;
      c21.gridy = scanDefinitionRow;
      c21.gridwidth = 1;
      scgb0.setConstraints(mdp, c21);
      scanDefinitionPanel.add(mdp);
      
      multStartFromInitCB[iiDevice] = new JCheckBox("Start From Present Value");
      multStartFromInitCB[iiDevice].setSelected(multStartFromInit[iiDevice]);
      multStartFromInitCB[iiDevice].addActionListener(new MultStartFromInitCBActionListener(iiDevice));
      c21.gridx = 3;
      c21.gridy = scanDefinitionRow;
      c21.gridwidth = 1;
      scgb0.setConstraints(multStartFromInitCB[iiDevice], c21);
      scanDefinitionPanel.add(multStartFromInitCB[iiDevice]);

      ++scanDefinitionRow;

    }

    // Primary, min, max, step ize
    JPanel ppp = new JPanel();

    JLabel lpp = new JLabel("Primary Device:");
    primaryDeviceTF = new JFormattedTextField(new String(primaryDevice));
    primaryDeviceTF.setColumns(14);
    primaryDeviceTF.setFocusLostBehavior(JFormattedTextField.COMMIT);
    primaryDeviceTF.addPropertyChangeListener("value", new PropertyChangeListener()
    {
      public void propertyChange(PropertyChangeEvent pce)
      {
        // Normalization: " z_cache1 " is trimmed and uppercased, its second character is forced to
        // ':', and Z:CACHE1 is kept only if nameToDi finds it; a name under four characters or an
        // unknown one falls back to the previous primaryDevice.
        String s = (String) primaryDeviceTF.getValue();
        String t = s.trim().toUpperCase();
        if (t.length() < 4)
        {
          messageWindow.severe("Illegal Name", Color.RED);
          t = new String(primaryDevice);
        }
        else
        {
          StringBuffer u = new StringBuffer(t);
          u.setCharAt(1, ':');
          String w = u.toString();
          if (nameToDi(w) != 0)
          {
            primaryDevice = new String(w);
            t = w;
          }
          else
          {
            t = new String(primaryDevice);
          }
        }
        if (!s.equals(t))
        {
          s = t;
        }
        // If the normalized text differs, this setValue fires the listener once more; that pass
        // gets the same text, and setting an equal value raises no further event.
        primaryDeviceTF.setValue(s);
        
        // A primary change stops a running scan; no job is rebuilt because the primary only
        // selects among the scan devices.
        if (doScanSectionActive != null && doScanSectionActive.getScanning()) {
          stopButton.doClick();
        }

      }
    });
    lpp.setLabelFor(primaryDeviceTF);
    ppp.add(lpp);
    ppp.add(primaryDeviceTF);

    c21.gridx = 0;
    c21.gridy = scanDefinitionRow;
    c21.gridwidth = 1;
    scgb0.setConstraints(ppp, c21);
    scanDefinitionPanel.add(ppp);

    JPanel pplotmin = new JPanel();

    JLabel lplotmin = new JLabel("Plot Min:");
    plotMinTF = new JFormattedTextField(nf);
    plotMinTF.setColumns(10);
    plotMinTF.setValue(new Double(plotMin));
    lplotmin.setLabelFor(plotMinTF);
    plotMinTF.addPropertyChangeListener("value", new PropertyChangeListener()
    {
      public void propertyChange(PropertyChangeEvent pce)
      {
        plotMin = ( (Number) plotMinTF.getValue()).doubleValue();
        // Re-sets the committed value so the field redisplays it through nf; old and new values
        // are equal, so no second event follows.
        plotMinTF.setValue(plotMinTF.getValue());
      }
    });
    plotMinTF.setFocusLostBehavior(JFormattedTextField.COMMIT);
    pplotmin.add(lplotmin);
    pplotmin.add(plotMinTF);

    c21.gridx = 1;
    c21.gridy = scanDefinitionRow;
    c21.gridwidth = 1;
    scgb0.setConstraints(pplotmin, c21);
    scanDefinitionPanel.add(pplotmin);

    JPanel pplotmax = new JPanel();

    JLabel lplotmax = new JLabel("Plot Max:");
    plotMaxTF = new JFormattedTextField(nf);
    plotMaxTF.setColumns(10);
    plotMaxTF.setValue(new Double(plotMax));
    lplotmax.setLabelFor(plotMaxTF);
    plotMaxTF.addPropertyChangeListener("value", new PropertyChangeListener()
    {
      public void propertyChange(PropertyChangeEvent pce)
      {
        plotMax = ( (Number) plotMaxTF.getValue()).doubleValue();
        plotMaxTF.setValue(plotMaxTF.getValue());
      }
    });
    plotMaxTF.setFocusLostBehavior(JFormattedTextField.COMMIT);
    pplotmax.add(lplotmax);
    pplotmax.add(plotMaxTF);

    c21.gridx = 2;
    c21.gridy = scanDefinitionRow;
    c21.gridwidth = 1;
    scgb0.setConstraints(pplotmax, c21);
    scanDefinitionPanel.add(pplotmax);

    JPanel ppss = new JPanel();

    JLabel lpss = new JLabel("Primary StepSize:");
    primaryStepSizeTF = new JFormattedTextField(nf);
    primaryStepSizeTF.setColumns(10);
    primaryStepSizeTF.setValue(new Double(primaryStepSize));
    lpss.setLabelFor(primaryStepSizeTF);
    primaryStepSizeTF.addPropertyChangeListener("value", new PropertyChangeListener()
    {
      public void propertyChange(PropertyChangeEvent pce)
      {
        primaryStepSize = ( (Number) primaryStepSizeTF.getValue()).doubleValue();
        primaryStepSizeTF.setValue(primaryStepSizeTF.getValue());
      }
    });
    primaryStepSizeTF.setFocusLostBehavior(JFormattedTextField.COMMIT);
    ppss.add(lpss);
    ppss.add(primaryStepSizeTF);

    c21.gridx = 3;
    c21.gridy = scanDefinitionRow;
    c21.gridwidth = 1;
    scgb0.setConstraints(ppss, c21);
    scanDefinitionPanel.add(ppss);

    // OK, what device are we measuring ?

    ++scanDefinitionRow;

    measurementDeviceTF = new JFormattedTextField[maxMeasurementDevices];
    measurementMinTF = new JFormattedTextField[maxMeasurementDevices];
    measurementMaxTF = new JFormattedTextField[maxMeasurementDevices];

    for (int iiDevice = 0; iiDevice < maxMeasurementDevices; iiDevice++)
    {
      JPanel mdp = new JPanel();

      JLabel lname = new JLabel("Measurement Device " + (iiDevice + 1) + ":");
      measurementDeviceTF[iiDevice] = new JFormattedTextField(new String(measurementDevice[iiDevice]));
      // The array gets FAKE plus the slot number while the field keeps FAKE; writeDB saves the
      // field text, so reading it back runs the listener to the same result.
      if (measurementDevice[iiDevice].equals("FAKE"))
      {
        measurementDevice[iiDevice] = new String(measurementDevice[iiDevice]+(iiDevice+1));
      }
      measurementDeviceTF[iiDevice].setColumns(14);
      measurementDeviceTF[iiDevice].setFocusLostBehavior(JFormattedTextField.COMMIT);
      measurementDeviceTF[iiDevice].addPropertyChangeListener("value",
          new MeasurementDeviceTFPropListener(iiDevice));

      lname.setLabelFor(measurementDeviceTF[iiDevice]);
      mdp.add(lname);
      mdp.add(measurementDeviceTF[iiDevice]);

      c21.gridx = 0;
      c21.gridy = scanDefinitionRow;
      c21.gridwidth = 1;
      scgb0.setConstraints(mdp, c21);
      scanDefinitionPanel.add(mdp);

      JPanel mmin = new JPanel();

      JLabel lmmin = new JLabel("Measurement Min " + (iiDevice + 1) + ":");
      measurementMinTF[iiDevice] = new JFormattedTextField(nf);
      measurementMinTF[iiDevice].setColumns(10);
      measurementMinTF[iiDevice].setValue(new Double(measurementMin[iiDevice]));
      lmmin.setLabelFor(measurementMinTF[iiDevice]);
      measurementMinTF[iiDevice].addPropertyChangeListener("value",
          new MeasurementMinTFPropListener(iiDevice));
      measurementMinTF[iiDevice].setFocusLostBehavior(JFormattedTextField.COMMIT);
      mmin.add(lmmin);
      mmin.add(measurementMinTF[iiDevice]);

      c21.gridx = 1;
      c21.gridy = scanDefinitionRow;
      c21.gridwidth = 1;
      scgb0.setConstraints(mmin, c21);
      scanDefinitionPanel.add(mmin);

      JPanel mmax = new JPanel();

      JLabel lmmax = new JLabel("Measurement Max " + (iiDevice + 1) + ":");
      measurementMaxTF[iiDevice] = new JFormattedTextField(nf);
      measurementMaxTF[iiDevice].setColumns(10);
      measurementMaxTF[iiDevice].setValue(new Double(measurementMax[iiDevice]));
      lmmax.setLabelFor(measurementMaxTF[iiDevice]);
      measurementMaxTF[iiDevice].addPropertyChangeListener("value",
          new MeasurementMaxTFPropListener(iiDevice));
      measurementMaxTF[iiDevice].setFocusLostBehavior(JFormattedTextField.COMMIT);
      mmax.add(lmmax);
      mmax.add(measurementMaxTF[iiDevice]);

      c21.gridx = 2;
      c21.gridy = scanDefinitionRow;
      c21.gridwidth = 1;
      scgb0.setConstraints(mmax, c21);
      scanDefinitionPanel.add(mmax);
      
      // Slot 0's row also carries Number to Average and slot 1's row the Beam On/Off device; the
      // other rows hold only device, min and max.
      if (iiDevice == 0)
      {
        JPanel pnummeasa = new JPanel();

        JLabel lnumav = new JLabel("Number to Average:");
        numMeasurementAverageTF = new JFormattedTextField(new Integer(numMeasurementAverage));
        numMeasurementAverageTF.setColumns(4);
        numMeasurementAverageTF.setValue(new Integer(numMeasurementAverage));
        lnumav.setLabelFor(numMeasurementAverageTF);
        numMeasurementAverageTF.addPropertyChangeListener("value", new PropertyChangeListener()
        {
          public void propertyChange(PropertyChangeEvent pce)
          {
            // Zero or negative input becomes 1, and the field is set to show it.
            numMeasurementAverage = ( (Number) numMeasurementAverageTF.getValue()).intValue();
            if (numMeasurementAverage <= 0)
              numMeasurementAverage = 1;
            numMeasurementAverageTF.setValue(new Integer(numMeasurementAverage));
          }
        });
        numMeasurementAverageTF.setFocusLostBehavior(JFormattedTextField.COMMIT);
        pnummeasa.add(lnumav);
        pnummeasa.add(numMeasurementAverageTF);

        c21.gridx = 3;
        c21.gridy = scanDefinitionRow;
        c21.gridwidth = 1;
        c21.anchor = GridBagConstraints.WEST;
        scgb0.setConstraints(pnummeasa, c21);
        scanDefinitionPanel.add(pnummeasa);
        c21.anchor = GridBagConstraints.EAST;

      }


      else if (iiDevice == 1)
      {
        JPanel pboo = new JPanel();

        JLabel lboo = new JLabel("Beam On/Off Device:");
        beamOnOffDeviceTF =
            new JFormattedTextField(new String(beamOnOffDevice));
        beamOnOffDeviceTF.setColumns(14);
        beamOnOffDeviceTF.setFocusLostBehavior(JFormattedTextField.COMMIT);
        beamOnOffDeviceTF.addPropertyChangeListener("value", new PropertyChangeListener()
        {
          public void propertyChange(PropertyChangeEvent pce)
          {
            String s = (String) beamOnOffDeviceTF.getValue();
            String t = s.trim().toUpperCase();
            // Unlike the primary device, a rejected beam on/off name is cleared rather than
            // restored: empty input turns the device off, a name under four characters is reported
            // and cleared, and an unknown name is cleared after nameToDi reports it.
            if (t.length() == 0)
            {
              t = "";
              beamOnOffDevice = new String(t);
            }
            else if (t.length() < 4)
            {
              messageWindow.severe("Illegal Name", Color.RED);
              t = "";
              beamOnOffDevice = new String(t);
            }
            else
            {
              StringBuffer u = new StringBuffer(t);
              u.setCharAt(1, ':');
              String w = u.toString();
              if (nameToDi(w) != 0)
              {
                beamOnOffDevice = new String(w);
                t = w;
              }
              else
              {
                t = "";
                beamOnOffDevice = new String(t);
              }
            }
            if (!s.equals(t))
            {
              s = t;
            }
            beamOnOffDeviceTF.setValue(s);

            if (s.length() <= 0)
            {
              beamOnOffDeviceSet = "";
              beamOnOffDeviceFlag = false;
            }
            else
            {
              StringBuffer u = new StringBuffer(s);
              // The setting name swaps the second character to '_', as Z:CACHE1 becomes Z_CACHE1.
              u.setCharAt(1, '_');
              beamOnOffDeviceSet = u.toString();
              beamOnOffDeviceFlag = true;
            }

            beamOnOffDeviceSetDataLabel.setText(beamOnOffDevice + "(S): ");
            beamOnOffDeviceSetDataData.setText("NA");
            beamOnOffDeviceSetDataData.setForeground(Color.orange);


            // The readback panel is shown only while a beam on/off device is set.
            if (beamOnOffDeviceFlag)
                beamOnOffDeviceSetDataPanel.setVisible(true);
              else
                beamOnOffDeviceSetDataPanel.setVisible(false);

             if (doScanSectionActive != null && doScanSectionActive.getScanning()) {
               stopButton.doClick();
             }

            // The periodic job reads the setting name and the setting job writes it and recreates
            // BeamOnOff, so both are rebuilt; the measurement job is untouched.
            setupDMQJobs.setupPeriodic();
            setupDMQJobs.setupSetting();
          }
        });
        lboo.setLabelFor(beamOnOffDeviceTF);
        pboo.add(lboo);
        pboo.add(beamOnOffDeviceTF);

        c21.gridx = 3;
        c21.gridy = scanDefinitionRow;
        c21.gridwidth = 1;
        scgb0.setConstraints(pboo, c21);
        scanDefinitionPanel.add(pboo);

      }

      ++scanDefinitionRow;

    }

    // Monitor Device

    JPanel txt = new JPanel();
    JLabel ldname = new JLabel("Monitor Device:");
    monitorDeviceTF = new JFormattedTextField(new String(monitorDevice));
    monitorDeviceTF.setColumns(14);
    monitorDeviceTF.setFocusLostBehavior(JFormattedTextField.COMMIT);
    monitorDeviceTF.addPropertyChangeListener("value", new PropertyChangeListener()
    {
      public void propertyChange(PropertyChangeEvent pce)
      {
        // All three outcomes (cleared, rejected, accepted) stop a running scan and rebuild the
        // measurement job, since the monitor is read by that job.
        String s = (String) monitorDeviceTF.getValue();
        String t = s.trim().toUpperCase();
        if (t.length() == 0)
        {
          // Whitespace-only input is stored as the empty string.
          if (s.length() != 0) s = t;
          monitorDevice = new String(s);
          monitorFlag = false;
          
          monitorScanDataPanel.setVisible(false);
          monitorDeviceTF.setValue(s);
          if (doScanSectionActive != null && doScanSectionActive.getScanning()) {
            stopButton.doClick();
          }
          setupDMQJobs.setupEvent();
          return;
        }
        boolean bError = false;
        if (t.length() < 4)
        {
          messageWindow.severe("Illegal Name", Color.RED);
          bError = true;
        }
        else
        {
          StringBuffer u = new StringBuffer(t);
          u.setCharAt(1, ':');
          String w = u.toString();
          if (nameToDi(w) != 0)
          {
            monitorDevice = new String(w);
            t = w;
          }
          else
          {
            bError = true;
          }
        }
        // A rejected monitor name is cleared, not restored, and its readback is hidden.
        if (bError)
        {
          monitorDevice = new String("");
          monitorFlag = false;
          t = new String(monitorDevice);
          monitorScanDataPanel.setVisible(false);
          monitorDeviceTF.setValue(t);
          if (doScanSectionActive != null && doScanSectionActive.getScanning()) {
            stopButton.doClick();
          }
          setupDMQJobs.setupEvent();
          return;
        }
        else
        {
          if (!s.equals(t))
          {
            s = t;
          }
          // setupEvent below also derives monitorFlag from whether monitorDevice is empty.
          monitorFlag = true;
        }
        monitorDeviceTF.setValue(s);
        monitorScanDataLabel.setText(monitorDevice + ":");
        monitorScanDataPanel.setVisible(true);
        if (doScanSectionActive != null && doScanSectionActive.getScanning()) {
          stopButton.doClick();
        }
        setupDMQJobs.setupEvent();
      }
    });
    ldname.setLabelFor(monitorDeviceTF);
    txt.add(ldname);
    txt.add(monitorDeviceTF);
    c21.gridx = 0;
    c21.gridy = scanDefinitionRow;
    c21.gridwidth = 1;
    scgb0.setConstraints(txt, c21);
    scanDefinitionPanel.add(txt);

    txt = new JPanel();
    JLabel lfactor = new JLabel("Monitor Min:");
    monitorMinTF = new JFormattedTextField(nf);
    monitorMinTF.setColumns(10);
    monitorMinTF.setValue(new Double(monitorMin));
    lfactor.setLabelFor(monitorMinTF);
    monitorMinTF.addPropertyChangeListener("value", new PropertyChangeListener()
    {
      public void propertyChange(PropertyChangeEvent pce)
      {
        monitorMin = ( (Number) monitorMinTF.getValue()).doubleValue();
        monitorMinTF.setValue(monitorMinTF.getValue());
      }
    });
    monitorMinTF.setFocusLostBehavior(JFormattedTextField.COMMIT);
    txt.add(lfactor);
    txt.add(monitorMinTF);

    c21.gridx = 1;
    c21.gridy = scanDefinitionRow;
    c21.gridwidth = 1;
    scgb0.setConstraints(txt, c21);
    scanDefinitionPanel.add(txt);

    txt = new JPanel();
    JLabel lstart = new JLabel("Monitor Max:");
    monitorMaxTF = new JFormattedTextField(nf);
    monitorMaxTF.setColumns(10);
    monitorMaxTF.setValue(new Double(monitorMax));
    lstart.setLabelFor(monitorMaxTF);
    monitorMaxTF.addPropertyChangeListener("value", new PropertyChangeListener()
    {
      public void propertyChange(PropertyChangeEvent pce)
      {
        monitorMax = ( (Number) monitorMaxTF.getValue()).doubleValue();
        monitorMaxTF.setValue(monitorMaxTF.getValue());
      }
    });

    monitorMaxTF.setFocusLostBehavior(JFormattedTextField.COMMIT);
    txt.add(lstart);
    txt.add(monitorMaxTF);

    c21.gridx = 2;
    c21.gridy = scanDefinitionRow;
    c21.gridwidth = 1;
    scgb0.setConstraints(txt, c21);
    scanDefinitionPanel.add(txt);

    txt = new JPanel();
    JLabel lmtype = new JLabel("Monitor Type:");
    monitorTypeCB = new JComboBox();
    monitorTypeCB.addItem("Stop Scan");
    monitorTypeCB.addItem("Bad Point");
    monitorTypeCB.setSelectedIndex(monitorType);
    monitorTypeCB.setBackground(Color.white);
    monitorTypeCB.addActionListener(new ActionListener()
                               {
      public void actionPerformed(ActionEvent e)
      {
        monitorType = monitorTypeCB.getSelectedIndex();
      }
    });
    lmtype.setLabelFor(monitorTypeCB);
    txt.add(lmtype);
    txt.add(monitorTypeCB);
    c21.gridx = 3;
    c21.gridy = scanDefinitionRow;
    c21.gridwidth = 1;
    scgb0.setConstraints(txt, c21);
    scanDefinitionPanel.add(txt);

    ++scanDefinitionRow;

    // Both restore boxes only copy their state into the fields; DoScanSection receives the values
    // at Start.
    restoreInitialCompletionCB = new JCheckBox("<html>Restore Initial Settings <br>" +
                                     "at Completion");
    restoreInitialCompletionCB.setSelected(restoreInitialCompletion);
    restoreInitialCompletionCB.addActionListener(new ActionListener()
                               {
      public void actionPerformed(ActionEvent e)
      {
        restoreInitialCompletion = restoreInitialCompletionCB.isSelected();
      }
    });
    c21.gridx = 0;
    c21.gridy = scanDefinitionRow;
    c21.gridwidth = 1;
    scgb0.setConstraints(restoreInitialCompletionCB, c21);
    scanDefinitionPanel.add(restoreInitialCompletionCB);

    restoreInitialStopCB = new JCheckBox("<html>Restore Initial Settings <br>" +
                                     "on a Stop");
    restoreInitialStopCB.setSelected(restoreInitialStop);
    restoreInitialStopCB.addActionListener(new ActionListener()
                               {
      public void actionPerformed(ActionEvent e)
      {
        restoreInitialStop = restoreInitialStopCB.isSelected();
      }
    });
    c21.gridx = 1;
    c21.gridy = scanDefinitionRow;
    c21.gridwidth = 1;
    scgb0.setConstraints(restoreInitialStopCB, c21);
    scanDefinitionPanel.add(restoreInitialStopCB);

    txt = new JPanel();
    JLabel numtwait = new JLabel("Data Wait (Events):");
    numEventsToWaitTF = new JFormattedTextField(new Integer(numEventsToWait));
    numEventsToWaitTF.setColumns(4);
    numtwait.setLabelFor(numEventsToWaitTF);
    numEventsToWaitTF.addPropertyChangeListener("value", new PropertyChangeListener()
    {
      public void propertyChange(PropertyChangeEvent pce)
      {
        numEventsToWait = ( (Number) numEventsToWaitTF.getValue()).intValue();
        // The cast holds because the field was created with an Integer value; anything below 1 is
        // raised to 1.
        Integer iw = (Integer) numEventsToWaitTF.getValue();
        if (numEventsToWait < 1)
        {
          numEventsToWait = 1;
          iw = new Integer(numEventsToWait);
        }
        numEventsToWaitTF.setValue(iw);
      }
    });
    numEventsToWaitTF.setFocusLostBehavior(JFormattedTextField.COMMIT);
    txt.add(numtwait);
    txt.add(numEventsToWaitTF);
    c21.gridx = 2;
    c21.gridy = scanDefinitionRow;
    c21.gridwidth = 1;
    scgb0.setConstraints(txt, c21);
    scanDefinitionPanel.add(txt);

    txt = new JPanel();
    JLabel numtwaiti = new JLabel("Initial Wait (Events):");
    numEventsToWaitInitialTF = new JFormattedTextField(new Integer(numEventsToWaitInitial));
    numEventsToWaitInitialTF.setColumns(4);
    numtwaiti.setLabelFor(numEventsToWaitInitialTF);
    numEventsToWaitInitialTF.addPropertyChangeListener("value", new PropertyChangeListener()
    {
      public void propertyChange(PropertyChangeEvent pce)
      {
        numEventsToWaitInitial = ( (Number) numEventsToWaitInitialTF.getValue()).intValue();
        Integer iw = (Integer) numEventsToWaitInitialTF.getValue();
        if (numEventsToWaitInitial < 1)
        {
          numEventsToWaitInitial = 1;
          iw = new Integer(numEventsToWaitInitial);
        }
        numEventsToWaitInitialTF.setValue(iw);
      }
    });
    numEventsToWaitInitialTF.setFocusLostBehavior(JFormattedTextField.COMMIT);
    txt.add(numtwaiti);
    txt.add(numEventsToWaitInitialTF);
    c21.gridx = 3;
    c21.gridy = scanDefinitionRow;
    c21.gridwidth = 1;
    scgb0.setConstraints(txt, c21);
    scanDefinitionPanel.add(txt);


    ++scanDefinitionRow;
    
    
    txt = new JPanel();
    txt.add(new JLabel("Scan Device DAQ Parameters:"));
    c21.gridx = 0;
    c21.gridy = scanDefinitionRow;
    c21.gridwidth = 1;
    scgb0.setConstraints(txt, c21);
    scanDefinitionPanel.add(txt);

    
    txt = new JPanel();
    JLabel ldeladperioddname = new JLabel("read Period(mSec):");
    scanDeviceDelayOrPeriodTF = new JFormattedTextField(intFormat);
    scanDeviceDelayOrPeriodTF.setValue(new Integer(scanDeviceDelayOrPeriod));
    scanDeviceDelayOrPeriodTF.setColumns(10);
    ldeladperioddname.setLabelFor(scanDeviceDelayOrPeriodTF);
    scanDeviceDelayOrPeriodTF.addPropertyChangeListener("value", new PropertyChangeListener()
    {
      public void propertyChange(PropertyChangeEvent pce)
      {
        scanDeviceDelayOrPeriod = ( (Number) scanDeviceDelayOrPeriodTF.getValue()).intValue();
        Integer iw = new Integer(scanDeviceDelayOrPeriod);
        // Values below 50 are raised to 50, so entering 20 leaves 50 in the field after one more
        // listener pass; the periodic job is then rebuilt with the new period.
        if (scanDeviceDelayOrPeriod < 50)
        {
          scanDeviceDelayOrPeriod = 50;
          iw = new Integer(scanDeviceDelayOrPeriod);
        }
        scanDeviceDelayOrPeriodTF.setValue(iw);
        setupDMQJobs.setupPeriodic();
      }
    });
    scanDeviceDelayOrPeriodTF.setFocusLostBehavior(JFormattedTextField.COMMIT);
    txt.add(ldeladperioddname);
    txt.add(scanDeviceDelayOrPeriodTF);
    c21.gridx = 3;
    c21.gridy = scanDefinitionRow;
    c21.gridwidth = 1;
    scgb0.setConstraints(txt, c21);
    scanDefinitionPanel.add(txt);
    
    
    ++scanDefinitionRow;

    txt = new JPanel();
    txt.add(new JLabel("Measurement Device DAQ Parameters:"));
    c21.gridx = 0;
    c21.gridy = scanDefinitionRow;
    c21.gridwidth = 1;
    scgb0.setConstraints(txt, c21);
    scanDefinitionPanel.add(txt);

    
    DBInfoLabel = "Scan Setup Parameters";
    final String[] accDBTables =
     {
     "appdb.scanuser.pxiebeamsizescanparametersheaderv6", 
     "appdb.scanuser.pxiebeamsizescanparametersvaluesv6", 
     "appdb.scanuser.pxiebeamsizescanparametersmultv6", 
     "appdb.scanuser.pxiebeamsizescanparametersmeasurementv6"         
     };
     
    final String[] webDBTables =
     {
     "scanuserw.pxiebeamsizescanparametersheaderv6", 
     "scanuserw.pxiebeamsizescanparametersvaluesv6", 
     "scanuserw.pxiebeamsizescanparametersmultv6", 
     "scanuserw.pxiebeamsizescanparametersmeasurementv6"         
     };
    
    // DBTables takes the second list; in both lists index 0 to 3 are the header, values,
    // scan-device and measurement tables, matching inp[0..3] in writeDB and db[0..3] in readDB.
    DBTables = webDBTables;
     
    // dbFile must exist before readDBClockeventIndex below uses it.
    dbFile = new DBSimpleFile(DBInfoLabel, DBTables, this);  
    setupFile = 1;
    
    int setupClkEvent = -1;
    
    // Only the saved clock index is read here, because the combo box below needs it for its first
    // selection; the rest of the setup is applied later by readDB. The index equals the event
    // number since the box lists items in order 0 to 256.
    if (setupFile > 0)
      setupClkEvent = readDBClockeventIndex(setupFile);
    
    if (setupClkEvent >= 0)
    {
      measurementClockEvent = setupClkEvent;
    }
    
    txt = new JPanel();
    final JLabel clkName = new JLabel("Clock Event");
    // Includes the Periodic item, without event names or descriptions, so items are two-digit hex
    // strings 00 to ff followed by Periodic.
    measurementClockEventJComboBox =
        new ClockEventJComboBox(true, false, false);
    String clkEventName =
        measurementClockEventJComboBox.itemString(measurementClockEvent);
    measurementClockEventJComboBox.setSelectedItem(clkEventName);
    measurementClockEventJComboBox.setBackground(Color.white);
    measurementClockEventJComboBox.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        int oldMeasurementClockEvent = measurementClockEvent;
        String selectedClkEvent =
            (String) measurementClockEventJComboBox.getSelectedItem();
        measurementClockEvent =
            measurementClockEventJComboBox.eventFromItem(selectedClkEvent);
        // The delay is reset to 0 only when the old value lies outside 0 to 255 and the new one
        // inside, so switching from Periodic at 1000 ms to event 0f leaves a delay of 0; every
        // other switch keeps the delay.
        if (oldMeasurementClockEvent >= 0 && oldMeasurementClockEvent <= 255 
            || measurementClockEvent < 0 || measurementClockEvent > 255
            )
        {
          measurementClockEventJComboBox.setSelectedItem(selectedClkEvent);
          
        }
        else
        {
          measurementDelayOrPeriod = 0;
          measurementClockEventJComboBox.setSelectedItem(selectedClkEvent);
          Integer iw = new Integer(measurementDelayOrPeriod);
          // setValue fires the delay field's listener, which itself calls setupEvent.
          measurementDelayOrPeriodTF.setValue(iw);
          

        }
        // Rebuilds the measurement job with the new event or period; setupEvent also recomputes
        // measurementPeriodic from the new value.
        setupDMQJobs.setupEvent();        
      }
    });
    clkName.setLabelFor(measurementClockEventJComboBox);
    txt.add(clkName);
    txt.add(measurementClockEventJComboBox);
    c21.gridx = 1;
    c21.gridy = scanDefinitionRow;
    c21.gridwidth = 1;
    scgb0.setConstraints(txt, c21);
    scanDefinitionPanel.add(txt);
    
    txt = new JPanel();
    final JLabel delaytypename = new JLabel("Delay Type");
    measurementDelayTypeCB =
        new JComboBox();
    // Indexes 0, 1 and 2 hold H, S and E; the default H is kept unless the field already holds S
    // or E.
    int measDelayTypeSelected = 0;
    measurementDelayTypeCB.addItem("H");
    measurementDelayTypeCB.addItem("S");
    if (measurementDelayType.equals("S"))
      measDelayTypeSelected = 1;
    measurementDelayTypeCB.addItem("E");
    if (measurementDelayType.equals("E"))
      measDelayTypeSelected = 2;
    measurementDelayTypeCB.setSelectedIndex(measDelayTypeSelected);
    // Re-read from the box so the field and the selection agree.
    measurementDelayType =  (String) measurementDelayTypeCB.getSelectedItem();
    measurementDelayTypeCB.setBackground(Color.white);
    measurementDelayTypeCB.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        measurementDelayType = (String) measurementDelayTypeCB.getSelectedItem();
        setupDMQJobs.setupEvent();        
      }
    });
    delaytypename.setLabelFor(measurementDelayTypeCB);
    txt.add(delaytypename);
    txt.add(measurementDelayTypeCB);
    c21.gridx = 2;
    c21.gridy = scanDefinitionRow;
    c21.gridwidth = 1;
    scgb0.setConstraints(txt, c21);
    scanDefinitionPanel.add(txt);
    
    
    
    
    txt = new JPanel();
    JLabel ldelaperioddname = new JLabel("Delay/Period(mSec):");
    measurementDelayOrPeriodTF = new JFormattedTextField(intFormat);
    measurementDelayOrPeriodTF.setValue(new Integer(measurementDelayOrPeriod));
    measurementDelayOrPeriodTF.setColumns(10);
    ldelaperioddname.setLabelFor(measurementDelayOrPeriodTF);
    measurementDelayOrPeriodTF.addPropertyChangeListener("value", new PropertyChangeListener()
    {
      public void propertyChange(PropertyChangeEvent pce)
      {
        measurementDelayOrPeriod = ( (Number) measurementDelayOrPeriodTF.getValue()).intValue();
        Integer iw = new Integer(measurementDelayOrPeriod);
        // Negative values become 0 here; a periodic read raises anything under 50 to 50 inside
        // setupEvent.
        if (measurementDelayOrPeriod < 0)
        {
          measurementDelayOrPeriod = 0;
          iw = new Integer(measurementDelayOrPeriod);
        }
        measurementDelayOrPeriodTF.setValue(iw);
        setupDMQJobs.setupEvent();        
      }
    });
    measurementDelayOrPeriodTF.setFocusLostBehavior(JFormattedTextField.COMMIT);
    txt.add(ldelaperioddname);
    txt.add(measurementDelayOrPeriodTF);
    c21.gridx = 3;
    c21.gridy = scanDefinitionRow;
    c21.gridwidth = 1;
    scgb0.setConstraints(txt, c21);
    scanDefinitionPanel.add(txt);

    
    
    

    // Middle part of panel has buttons and plot options
    JPanel po = new JPanel();
    GridBagLayout podb0 = new GridBagLayout();
    po.setLayout(podb0);
    GridBagConstraints podc0 = new GridBagConstraints();
    podc0.insets = new Insets(0, 10, 0, 10);
    readbackPanel.add(po, BorderLayout.CENTER);

    JPanel po0 = new JPanel();
    GridBagLayout po0db0 = new GridBagLayout();
    po0.setLayout(po0db0);
    GridBagConstraints po0dc0 = new GridBagConstraints();
    po0.setBorder(BorderFactory.createTitledBorder(
        BorderFactory.createLineBorder(Color.blue), "Plot Options", 2, 2));
    podc0.gridx = 0;
    podc0.gridy = 0;
    podb0.setConstraints(po0, podc0);
    po.add(po0);




    showPointsCB = new JCheckBox("Show Points");
    showPointsCB.setSelected(showPoints);
    showPointsCB.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        showPoints = showPointsCB.isSelected();
        // At least one of points or lines stays on: unticking the last one re-ticks the other, and
        // setSelected raises no ActionEvent, so the other box's listener does not run.
        if (!showPoints && !connectPoints)
        {
          connectPoints = true;
          connectPointsCB.setSelected(connectPoints);
        }
      }
    });
    po0dc0.gridx = 0;
    po0dc0.gridy = 0;
    po0dc0.anchor = GridBagConstraints.WEST;
    po0db0.setConstraints(showPointsCB, po0dc0);
    po0.add(showPointsCB);


    connectPointsCB = new JCheckBox("Connect Points");
    connectPointsCB.setSelected(connectPoints);
    connectPointsCB.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        connectPoints = connectPointsCB.isSelected();
        if (!showPoints && !connectPoints)
        {
          showPoints = true;
          showPointsCB.setSelected(showPoints);
        }
      }
    });
    po0dc0.gridx = 1;
    po0dc0.gridy = 0;
    po0dc0.anchor = GridBagConstraints.WEST;
    po0db0.setConstraints(connectPointsCB, po0dc0);
    po0.add(connectPointsCB);


    gridCB = new JCheckBox("Grid");
    gridCB.setSelected(grid);
    gridCB.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        grid = gridCB.isSelected();
      }
    });
    po0dc0.gridx = 2;
    po0dc0.gridy = 0;
    po0dc0.anchor = GridBagConstraints.WEST;
    po0db0.setConstraints(gridCB, po0dc0);
    po0.add(gridCB);


    plotOverlayCB = new JCheckBox("Plot Overlay");
    plotOverlayCB.setSelected(plotOverlay);
    plotOverlayCB.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        plotOverlay = plotOverlayCB.isSelected();
      }
    });
    po0dc0.gridx = 3;
    po0dc0.gridy = 0;
    po0dc0.anchor = GridBagConstraints.WEST;
    po0db0.setConstraints(plotOverlayCB, po0dc0);
    po0.add(plotOverlayCB);

    

 
    
    txt = new JPanel();
    JLabel llineWidth = new JLabel("Line Width: ");
    lineWidthTF = new JFormattedTextField(new Integer(lineWidth));
    lineWidthTF.setColumns(4);
    llineWidth.setLabelFor(lineWidthTF);
    lineWidthTF.addPropertyChangeListener("value", new PropertyChangeListener()
    {
      public void propertyChange(PropertyChangeEvent pce)
      {
        lineWidth =  ( (Number) lineWidthTF.getValue()).intValue();
        Integer iw = (Integer) lineWidthTF.getValue();
        // Widths below 1 are raised to 1; pointSize below follows the same rule.
        if (lineWidth < 1)
        {
          lineWidth = 1;
          iw = new Integer(lineWidth);
        }
        lineWidthTF.setValue(iw);
      }
    });
    lineWidthTF.setFocusLostBehavior(JFormattedTextField.COMMIT);
    txt.add(llineWidth);
    txt.add(lineWidthTF);
    po0dc0.gridx = 4;
    po0dc0.gridy = 0;
    po0dc0.anchor = GridBagConstraints.EAST;
    po0db0.setConstraints(txt, po0dc0);
    po0.add(txt);
    
    txt = new JPanel();
    JLabel lpointSize = new JLabel("Point Size: ");
    pointSizeTF = new JFormattedTextField(new Integer(pointSize));
    pointSizeTF.setColumns(4);
    lpointSize.setLabelFor(pointSizeTF);
    pointSizeTF.addPropertyChangeListener("value", new PropertyChangeListener()
    {
      public void propertyChange(PropertyChangeEvent pce)
      {
        pointSize =  ( (Number) pointSizeTF.getValue()).intValue();
        Integer iw = (Integer) pointSizeTF.getValue();
        if (pointSize < 1)
        {
          pointSize = 1;
          iw = new Integer(pointSize);
        }
        pointSizeTF.setValue(iw);
      }
    });
    pointSizeTF.setFocusLostBehavior(JFormattedTextField.COMMIT);
    txt.add(lpointSize);
    txt.add(pointSizeTF);
    po0dc0.gridx = 5;
    po0dc0.gridy = 0;
    po0dc0.anchor = GridBagConstraints.EAST;
    po0db0.setConstraints(txt, po0dc0);
    po0.add(txt);

    
    
    // Fit display and parameters
    



    JPanel bsfm = new JPanel();
    GridBagLayout bsfmdb0 = new GridBagLayout();
    bsfm.setLayout(bsfmdb0);
    GridBagConstraints bsfmdc0 = new GridBagConstraints();
    bsfmdc0.insets = new Insets(0, 10, 0, 10);
    bsfm.setBorder(BorderFactory.createTitledBorder(
        BorderFactory.createLineBorder(Color.blue), "Beam Size Fit", 2, 2));
    podc0.gridx = 1;
    podc0.gridy = 0;
    podb0.setConstraints(bsfm, podc0);
    po.add(bsfm);

    
    
    beamSizeFitParamB = new JButton("Parameters");
    beamSizeFitParamB.addActionListener(new ActionListener()
                                               {
      public void actionPerformed(ActionEvent ae)
      {
        // The dialog is modal, so this call returns only after it is closed.
        createFitParamDialog();
      }
    });
    bsfmdc0.gridx = 0;
    bsfmdc0.gridy = 0;
    bsfmdc0.gridwidth = 1;
    bsfmdb0.setConstraints(beamSizeFitParamB, bsfmdc0);
    bsfm.add(beamSizeFitParamB);

    
    
    
    
    // Fit last scan 
    beamSizeFitB = new JButton("Fit");
    beamSizeFitB.addActionListener(new ActionListener()
                                               {
      public void actionPerformed(ActionEvent ae)
      {
        
        // Get the latest scan data. If no scans, return.
        
        if (doScanSectionA.size() <= 0)
        {
          messageWindow.info("No Data to Fit", Color.red);
          return;
        }
        
        // Fit needs exactly one section in doScanSectionA; overlaid scans leave more than one and
        // are refused.
        if (doScanSectionA.size() != 1)
        {
          messageWindow.info("Too many scans to Fit", Color.red);
          return;
        }
        
        DoScanSection lastScan = doScanSectionA.get(0);
        
        ArrayList trialAL = lastScan.getData();
        
        double[] multSet = new double[trialAL.size()];
        double[] trialData = new double[trialAL.size()];
        for (int ii = 0; ii < trialAL.size(); ++ii)
        {
          ScanDataPoint sdp = (ScanDataPoint) trialAL.get(ii);
          // Each point pairs the first scan device's setting with the first measurement device's
          // value; the other slots are not fitted.
          multSet[ii] = sdp.multSet[0];
          trialData[ii] = sdp.measurement[0];
        }
        
        
        BeamSizeFit bsf = new BeamSizeFit(beamSizeFitHoleRadius, 
                                          beamSizeFitBeamCurrentOffset, 
                                          beamSizeFitBeamCurrentStart, 
                                          beamSizeFitSigmaStart, 
                                          beamSizeFitPositionCalibrationStart, 
                                          beamSizeFitCenterPositionStart,
                                          freezeBeamSizeFitBeamCurrent,
                                          freezeBeamSizeFitSigma,
                                          freezeBeamSizeFitPositionCalibration,
                                          freezeBeamSizeFitCenterPosition
                                          );
        
        try
        {
          // Any exception from the fit is reported and ends the action, so neither the plot nor
          // the results dialog is updated.
          bsf.fit(multSet, trialData);

        }
        catch (Exception e)
        {
          messageWindow.severe("Error in Fitting", Color.red);
          messageWindow.severe(e.toString(), Color.red);	
          return;
        }
        
        double beamCurrent = bsf.getIb();
        double sigma = bsf.getSigmab();
        double positionCalibration = bsf.getKc();
        double centerPosition = bsf.getXc();
        double rms = bsf.getRms();
        
        
        
        BeamSizePlotFrame bspf = lastScan.getPlotFrame();
        // The scan may have no plot frame; the results dialog is shown either way.
        if (bspf != null)
        {
          bspf.updateFit(beamSizeFitHoleRadius, beamSizeFitBeamCurrentOffset,
                         beamCurrent, sigma, positionCalibration, 
                         centerPosition, rms);
          
        }
        
        createFitdisplay(beamSizeFitHoleRadius, beamSizeFitBeamCurrentOffset,
                         beamCurrent, sigma, positionCalibration, 
                         centerPosition, rms);
        
        
        
      }
    });
    
    bsfmdc0.gridx = 1;
    bsfmdc0.gridy = 0;
    bsfmdc0.gridwidth = 1;
    bsfmdb0.setConstraints(beamSizeFitB, bsfmdc0);
    bsfm.add(beamSizeFitB);


    

    // Bottom Section of Panel is for buttons
    JPanel bp = new JPanel();
    GridBagLayout gb0 = new GridBagLayout();
    bp.setLayout(gb0);
    GridBagConstraints c22 = new GridBagConstraints();
    readbackPanel.add(bp, BorderLayout.SOUTH);

    // Top part of middle is scan panel
    JPanel spp = new JPanel(new BorderLayout());
    spp.setBorder(BorderFactory.createTitledBorder(
        BorderFactory.createLineBorder(Color.blue), "Scan", 2, 2));
    c22.gridx = 0;
    c22.gridy = 0;
    gb0.setConstraints(spp, c22);
    bp.add(spp);

    // Grid for buttons !
    JPanel buttonPanel = new JPanel();
    GridBagLayout sgb0 = new GridBagLayout();
    buttonPanel.setLayout(sgb0);
    GridBagConstraints c23 = new GridBagConstraints();
    c23.insets = new Insets(0, 10, 0, 10);
    spp.add(buttonPanel, BorderLayout.NORTH);

    // One listener serves Start, Stop and Resume and tells them apart by event source.
    ScanButtonListener sbl = new ScanButtonListener();


    // Start, Stop, Resume
    startButton = new JButton("Start");
    startButton.addActionListener(sbl);
    startButton.setEnabled(true);
    c23.gridx = 0;
    c23.gridy = 0;
    c23.gridwidth = 1;
    sgb0.setConstraints(startButton, c23);
    buttonPanel.add(startButton);
    stopButton = new JButton("Stop");
    stopButton.addActionListener(sbl);
    // Only Start is enabled at first; ScanButtonListener toggles the three afterwards.
    stopButton.setEnabled(false);
    c23.gridx = 1;
    c23.gridy = 0;
    c23.gridwidth = 1;
    sgb0.setConstraints(stopButton, c23);
    buttonPanel.add(stopButton);
    resumeButton = new JButton("Resume");
    resumeButton.addActionListener(sbl);
    resumeButton.setEnabled(false);
    c23.gridx = 2;
    c23.gridy = 0;
    c23.gridwidth = 1;
    sgb0.setConstraints(resumeButton, c23);
    buttonPanel.add(resumeButton);


    // readbacks
    JPanel rbp = new JPanel();
    GridBagLayout rbgb0 = new GridBagLayout();
    rbp.setLayout(rbgb0);
    GridBagConstraints rbc0 = new GridBagConstraints();
    spp.add(rbp, BorderLayout.CENTER);
    rbc0.insets = new Insets(0, 10, 0, 10);
    rbc0.anchor = GridBagConstraints.WEST;

    // One panel for each readback
    int iData = 0;
    multScanDataLabel = new JLabel[maxMultDevices];
    multScanDataData = new JLabelFixedSize[maxMultDevices];
    multScanDataPanel = new JPanel[maxMultDevices];

    multScanSetDataLabel = new JLabel[maxMultDevices];
    multScanSetDataData = new JLabelFixedSize[maxMultDevices];
    multScanSetDataPanel = new JPanel[maxMultDevices];

    // Each scan-device slot takes column iData, with its reading panel on row 0 and its setting
    // panel on row 1; panels of disabled slots are hidden.
    for (int iiDevice = 0; iiDevice < maxMultDevices; ++iiDevice)
    {
      multScanDataPanel[iiDevice] = new JPanel();
      multScanDataLabel[iiDevice] = new JLabel();
      multScanDataLabel[iiDevice].setText(multDevice[iiDevice] + "(R): ");
      multScanDataLabel[iiDevice].setHorizontalAlignment(JLabel.RIGHT);
      multScanDataData[iiDevice] = new JLabelFixedSize(8);
      multScanDataData[iiDevice].setText("NA");
      multScanDataData[iiDevice].setHorizontalAlignment(JLabel.LEFT);
      multScanDataData[iiDevice].setForeground(Color.orange);
      multScanDataLabel[iiDevice].setLabelFor(multScanDataData[iiDevice]);
      multScanDataPanel[iiDevice].add(multScanDataLabel[iiDevice]);
      multScanDataPanel[iiDevice].add(multScanDataData[iiDevice]);
      rbc0.gridx = iData;
      rbc0.gridy = 0;
      rbc0.gridwidth = 1;
      rbgb0.setConstraints(multScanDataPanel[iiDevice], rbc0);
      rbp.add(multScanDataPanel[iiDevice]);
      multScanDataPanel[iiDevice].setVisible(multDeviceFlag[iiDevice]);

      multScanSetDataPanel[iiDevice] = new JPanel();
      multScanSetDataLabel[iiDevice] = new JLabel();
      multScanSetDataLabel[iiDevice].setText(multDevice[iiDevice] + "(S): ");
      multScanSetDataLabel[iiDevice].setHorizontalAlignment(JLabel.RIGHT);
      multScanSetDataData[iiDevice] = new JLabelFixedSize(8);
      multScanSetDataData[iiDevice].setText("NA");
      multScanSetDataData[iiDevice].setHorizontalAlignment(JLabel.LEFT);
      multScanSetDataData[iiDevice].setForeground(Color.orange);
      multScanSetDataLabel[iiDevice].setLabelFor(multScanSetDataData[iiDevice]);
      multScanSetDataPanel[iiDevice].add(multScanSetDataLabel[iiDevice]);
      multScanSetDataPanel[iiDevice].add(multScanSetDataData[iiDevice]);

      rbc0.gridx = iData;
      rbc0.gridy = 1;
      rbc0.gridwidth = 1;
      rbgb0.setConstraints(multScanSetDataPanel[iiDevice], rbc0);
      rbp.add(multScanSetDataPanel[iiDevice]);
      multScanSetDataPanel[iiDevice].setVisible(multDeviceFlag[iiDevice]);
      ++iData;
    }

    measurementScanDataLabel = new JLabel[maxMeasurementDevices];
    measurementScanDataData = new JLabelFixedSize[maxMeasurementDevices];
    measurementScanDataPanel = new JPanel[maxMeasurementDevices];


    int iiRow = 2;
    final int gridCol1 = 0;
    int iiCol = gridCol1;
    // With four per row and four slots, every measurement panel lands on row 2; the monitor and
    // beam on/off panels use columns 0 and 1 of row 3.
    final int numColPerRow = maxMeasurementDevices; // Try 4 per line
    for (int iiDevice = 0; iiDevice < maxMeasurementDevices; ++iiDevice)
    {
      measurementScanDataPanel[iiDevice] = new JPanel();
      measurementScanDataLabel[iiDevice] = new JLabel();
      measurementScanDataLabel[iiDevice].setText(measurementDevice[iiDevice] + ": ");
      measurementScanDataLabel[iiDevice].setHorizontalAlignment(JLabel.RIGHT);
      measurementScanDataData[iiDevice] = new JLabelFixedSize(8);
      measurementScanDataData[iiDevice].setText("NA");
      measurementScanDataData[iiDevice].setHorizontalAlignment(JLabel.LEFT);
      measurementScanDataData[iiDevice].setForeground(Color.orange);
      measurementScanDataLabel[iiDevice].setLabelFor(measurementScanDataData[iiDevice]);
      measurementScanDataPanel[iiDevice].add(measurementScanDataLabel[iiDevice]);
      measurementScanDataPanel[iiDevice].add(measurementScanDataData[iiDevice]);
      rbc0.gridx = iiCol;
      rbc0.gridy = iiRow;
      rbc0.gridwidth = 1;
      rbgb0.setConstraints(measurementScanDataPanel[iiDevice], rbc0);
      rbp.add(measurementScanDataPanel[iiDevice]);
      // Empty slots are hidden; a FAKE slot stays visible under its FAKE1-style label.
      if (measurementDevice[iiDevice].length() <= 0)
        measurementScanDataPanel[iiDevice].setVisible(false);
      ++iiCol;
      if (iiCol >= gridCol1 + numColPerRow)
      {
        iiCol = gridCol1;
        ++iiRow;
      }
    }


    // monitor RB is one line below measurements
    monitorScanDataPanel = new JPanel();
    monitorScanDataLabel = new JLabel();
    monitorScanDataLabel.setText(monitorDevice + "(:");
    monitorScanDataLabel.setHorizontalAlignment(JLabel.RIGHT);
    monitorScanDataData = new JLabelFixedSize(8);
    monitorScanDataData.setText("NA");
    monitorScanDataData.setHorizontalAlignment(JLabel.LEFT);
    monitorScanDataData.setForeground(Color.orange);
    monitorScanDataLabel.setLabelFor(monitorScanDataData);
    monitorScanDataPanel.add(monitorScanDataLabel);
    monitorScanDataPanel.add(monitorScanDataData);
    rbc0.gridx = gridCol1;
    rbc0.gridy = 3;
    rbc0.gridwidth = 1;
    rbgb0.setConstraints(monitorScanDataPanel, rbc0);
    rbp.add(monitorScanDataPanel);
    // Hidden until the monitor listener accepts a name.
    monitorScanDataPanel.setVisible(monitorFlag);

    // Beam ON/Off device is one line below measurements
    beamOnOffDeviceSetDataPanel = new JPanel();
    beamOnOffDeviceSetDataLabel = new JLabel();
    beamOnOffDeviceSetDataLabel.setText(beamOnOffDevice + "(S): ");
    beamOnOffDeviceSetDataLabel.setHorizontalAlignment(JLabel.RIGHT);
    beamOnOffDeviceSetDataData = new JLabelFixedSize(8);
    beamOnOffDeviceSetDataData.setText("NA");
    beamOnOffDeviceSetDataData.setHorizontalAlignment(JLabel.LEFT);
    beamOnOffDeviceSetDataData.setForeground(Color.orange);
    beamOnOffDeviceSetDataLabel.setLabelFor(beamOnOffDeviceSetDataData);
    beamOnOffDeviceSetDataPanel.add(beamOnOffDeviceSetDataLabel);
    beamOnOffDeviceSetDataPanel.add(beamOnOffDeviceSetDataData);
    rbc0.gridx = 1;
    rbc0.gridy = 3;
    rbc0.gridwidth = 1;
    rbgb0.setConstraints(beamOnOffDeviceSetDataPanel, rbc0);
    rbp.add(beamOnOffDeviceSetDataPanel);
    // Hidden until the beam on/off listener accepts a name.
    beamOnOffDeviceSetDataPanel.setVisible(false);
    
    
    
    
    
    
    JPanel pwsw = new JPanel();
    GridBagLayout pwswdb0 = new GridBagLayout();
    pwsw.setLayout(pwswdb0);
    GridBagConstraints pwswdc0 = new GridBagConstraints();
    pwswdc0.insets = new Insets(0, 10, 0, 10);
    spp.add(pwsw, BorderLayout.SOUTH);

    // Write file controls

    JButton writeFileButton = new JButton("Write CSV File");
    writeFileButton.addActionListener(new ActionListener()
                                    {
      public void actionPerformed(ActionEvent ae)
      {
        // The whole list is passed; writeCsvFile skips sections not marked completed.
        writeCsvFile(doScanSectionA);
      }
    });
    writeFileButton.setEnabled(true);
    pwswdc0.gridx = 1;
    pwswdc0.gridy = 0;
    pwswdc0.gridwidth = 1;
    pwswdb0.setConstraints(writeFileButton, pwswdc0);
    pwsw.add(writeFileButton);

    JButton writeInitialButton = new JButton("Restore Initial Settings");
    writeInitialButton.addActionListener(new ActionListener()
                                    {
      public void actionPerformed(ActionEvent ae)
      {
        // Acts on the latest section only, and does nothing before the first Start.
        if (doScanSectionActive != null) doScanSectionActive.restoreInitialSettings();
      }
    });
    writeInitialButton.setEnabled(true);
    pwswdc0.gridx = 0;
    pwswdc0.gridy = 0;
    pwswdc0.gridwidth = 1;
    pwswdb0.setConstraints(writeInitialButton, pwswdc0);
    pwsw.add(writeInitialButton);
    
    
    
    


    // Create bottom messaging panel

    JPanel wmp = new JPanel();
    wmp.setLayout(new BorderLayout());
    //  Display Area panel

    JPanel dataAreaPanel = new JPanel();
    // messageWindow is assigned this late; the listeners above use it only when they fire, which
    // is after jbInit returns.
    messageWindow = new ApplicationMessageWindow(3,80);
    messageWindow.setBackground(Color.white);
    dataAreaPanel.setBorder(
        BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue), "Messages", 2, 2));
    dataAreaPanel.setLayout(new BorderLayout());
    dataAreaPanel.add(messageWindow, BorderLayout.CENTER);
    
    wmp.add(dataAreaPanel, BorderLayout.CENTER);

    jmpmainPanel.add(wmp, BorderLayout.SOUTH);
    

  }

  
  protected void safeClose() {

    // Jobs are disposed first so no more callbacks or settings run, then the client, whose dispose
    // errors are ignored so the settings are still saved.
    if(this.scanDeviceReadingJob != null)
    {
      this.scanDeviceReadingJob.dispose();
    }

    if(this.scanDeviceSettingJob != null)
    {
      this.scanDeviceSettingJob.dispose();
    }

    if(this.measurementReadingJob != null)
    {
      this.measurementReadingJob.dispose();
    }

    try
    {
      daqClient.dispose();
    }
    catch (Exception e){}
    
    // Saves the current settings into column 1 titled Last Exit without keeping the connection;
    // the next start reloads column 1.
    writeDB(1,"Last Exit", false);
    
    System.out.println("CMTFBeamSize safe close");

    super.safeClose();
  }

  // Looks up the device index for a device name; returns 0 on failure
  public int nameToDi(String deviceName)
  {
  	// Trimmed so stray spaces do not break the exact name match in the query.
  	String d = (new String(deviceName)).trim();
  	CachedResultSet rs = null;
  	try {
		// The name is passed through PQLQuote into the query text.
		rs = DbServer.getDbServer("adbs")
				   .executeQuery("SELECT di FROM accdb.device WHERE name = "+
						          DbServer.PQLQuote(d));
	} catch (SQLException sqle) {
		sqle.printStackTrace();
	    messageWindow.severe("SQL error on name to di conversion ", Color.red);
	    String s = "   "+sqle.getMessage();
	    messageWindow.severe(s, Color.red);
	    return 0;
	}
	
  	// No rows means an unknown name; both this and an SQL error write a message, so callers that
  	// only test for 0 need not report again.
  	int rsSize = rs.size();
  	if (rsSize < 1) {
  		String s = d+" is a Bad device";
  	    messageWindow.severe(s, Color.red);
  		return 0;
  	}
  	// The device index is the first column of the first row.
  	rs.first();
 	return rs.getInt(1);
  }


  /**
   * createFitParamDialog
   *
   */
  void createFitParamDialog()
  {
    // Each field writes its fit value as soon as it commits and each Freeze box as soon as it is
    // clicked, so OK only closes the dialog and there is no cancel.
    JDialog fitParamDialog = new JDialog(jFrame, "Fit Parameters", true);
    fitParamDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    fitParamDialog.setSize(new Dimension(400, 300));
    fitParamDialog.setBackground(Color.white);

    fitParamDialog.getContentPane().setLayout(new BorderLayout());
    JPanel jmp = new JPanel();
    GridBagLayout sgb0 = new GridBagLayout();
    jmp.setLayout(sgb0);
    GridBagConstraints c23 = new GridBagConstraints();

    c23.insets = new Insets(0, 10, 0, 10);
    c23.anchor = GridBagConstraints.EAST;
    fitParamDialog.getContentPane().add(jmp, BorderLayout.CENTER);
    int rowCt = 0;

    JPanel jmp0 = new JPanel();

    JLabel lhr = new JLabel("Hole Radius (mm):");
    JFormattedTextField jhr =
        new JFormattedTextField(nf);
    jhr.setColumns(6);
    jhr.setValue(new Double(beamSizeFitHoleRadius));
    lhr.setLabelFor(jhr);
    jhr.addPropertyChangeListener("value", new PropertyChangeListener()
    {
      public void propertyChange(PropertyChangeEvent pce)
      {
        // The source check guards the cast below; the same pattern repeats for every field and box
        // in this dialog.
        if (! (pce.getSource() instanceof JFormattedTextField))
        {
          return;
        }
        JFormattedTextField sourceJFTF = (JFormattedTextField) pce.getSource();
        beamSizeFitHoleRadius = ( (Number) sourceJFTF.getValue()).doubleValue();
        // Redisplays the committed value; it equals the old one, so no second event fires.
        sourceJFTF.setValue(sourceJFTF.getValue());

      }
    });

    jhr.setFocusLostBehavior(JFormattedTextField.COMMIT);
    jmp0.add(lhr);
    jmp0.add(jhr);

    c23.gridx = 0;
    c23.gridy = rowCt;
    c23.gridwidth = 1;
    sgb0.setConstraints(jmp0, c23);
    jmp.add(jmp0);
    ++rowCt;
    
    JPanel jmp1 = new JPanel();

    JLabel lbco = new JLabel("Beam Current Offset:");
    JFormattedTextField jbco =
        new JFormattedTextField(nf);
    jbco.setColumns(6);
    jbco.setValue(new Double(beamSizeFitBeamCurrentOffset));
    lbco.setLabelFor(jbco);
    jbco.addPropertyChangeListener("value", new PropertyChangeListener()
    {
      public void propertyChange(PropertyChangeEvent pce)
      {
        if (! (pce.getSource() instanceof JFormattedTextField))
        {
          return;
        }
        JFormattedTextField sourceJFTF = (JFormattedTextField) pce.getSource();
        beamSizeFitBeamCurrentOffset = ( (Number) sourceJFTF.getValue()).doubleValue();
        sourceJFTF.setValue(sourceJFTF.getValue());

      }
    });

    jbco.setFocusLostBehavior(JFormattedTextField.COMMIT);
    jmp1.add(lbco);
    jmp1.add(jbco);

    c23.gridx = 0;
    c23.gridy = rowCt;
    c23.gridwidth = 1;
    sgb0.setConstraints(jmp1, c23);
    jmp.add(jmp1);
    ++rowCt;
  
    JPanel jmp2 = new JPanel();

    JLabel lsbc = new JLabel("Beam Current Start (mA):");
    JFormattedTextField jsbc =
        new JFormattedTextField(nf);
    jsbc.setColumns(6);
    jsbc.setValue(new Double(beamSizeFitBeamCurrentStart));
    lsbc.setLabelFor(jsbc);
    jsbc.addPropertyChangeListener("value", new PropertyChangeListener()
    {
      public void propertyChange(PropertyChangeEvent pce)
      {
        if (! (pce.getSource() instanceof JFormattedTextField))
        {
          return;
        }
        JFormattedTextField sourceJFTF = (JFormattedTextField) pce.getSource();
        beamSizeFitBeamCurrentStart = ( (Number) sourceJFTF.getValue()).doubleValue();
        sourceJFTF.setValue(sourceJFTF.getValue());

      }
    });

    jsbc.setFocusLostBehavior(JFormattedTextField.COMMIT);
    jmp2.add(lsbc);
    jmp2.add(jsbc);

    c23.gridx = 0;
    c23.gridy = rowCt;
    c23.gridwidth = 1;
    sgb0.setConstraints(jmp2, c23);
    jmp.add(jmp2);
    
    JCheckBox jbcc = new JCheckBox("Freeze");
    jbcc.setSelected(freezeBeamSizeFitBeamCurrent);
    jbcc.addActionListener(new ActionListener()
                               {
      public void actionPerformed(ActionEvent e)
      {
        if (! (e.getSource() instanceof JCheckBox))
        {
          return;
        }
        JCheckBox sourceJCB = (JCheckBox) e.getSource();
        freezeBeamSizeFitBeamCurrent = sourceJCB.isSelected();
      }
    });

    c23.gridx = 1;
    c23.gridy = rowCt;
    c23.gridwidth = 1;
    sgb0.setConstraints(jbcc, c23);
    jmp.add(jbcc);
    
    ++rowCt;
    
    JPanel jmp3 = new JPanel();

    JLabel lbs = new JLabel("Beam Sigma Start (mm):");
    JFormattedTextField jbs =
        new JFormattedTextField(nf);
    jbs.setColumns(6);
    jbs.setValue(new Double(beamSizeFitSigmaStart));
    lbs.setLabelFor(jbs);
    jbs.addPropertyChangeListener("value", new PropertyChangeListener()
    {
      public void propertyChange(PropertyChangeEvent pce)
      {
        if (! (pce.getSource() instanceof JFormattedTextField))
        {
          return;
        }
        JFormattedTextField sourceJFTF = (JFormattedTextField) pce.getSource();
        beamSizeFitSigmaStart = ( (Number) sourceJFTF.getValue()).doubleValue();
        sourceJFTF.setValue(sourceJFTF.getValue());

      }
    });

    jbs.setFocusLostBehavior(JFormattedTextField.COMMIT);
    jmp3.add(lbs);
    jmp3.add(jbs);

    c23.gridx = 0;
    c23.gridy = rowCt;
    c23.gridwidth = 1;
    sgb0.setConstraints(jmp3, c23);
    jmp.add(jmp3);
    
    JCheckBox jbsc = new JCheckBox("Freeze");
    jbsc.setSelected(freezeBeamSizeFitSigma);
    jbsc.addActionListener(new ActionListener()
                               {
      public void actionPerformed(ActionEvent e)
      {
        if (! (e.getSource() instanceof JCheckBox))
        {
          return;
        }
        JCheckBox sourceJCB = (JCheckBox) e.getSource();
        freezeBeamSizeFitSigma = sourceJCB.isSelected();
      }
    });

    c23.gridx = 1;
    c23.gridy = rowCt;
    c23.gridwidth = 1;
    sgb0.setConstraints(jbsc, c23);
    jmp.add(jbsc);
    
    ++rowCt;
    
    JPanel jmp4 = new JPanel();

    JLabel lpc = new JLabel("Position Calibration Start (mm/A):");
    JFormattedTextField jpc =
        new JFormattedTextField(nf);
    jpc.setColumns(6);
    jpc.setValue(new Double(beamSizeFitPositionCalibrationStart));
    lpc.setLabelFor(jpc);
    jpc.addPropertyChangeListener("value", new PropertyChangeListener()
    {
      public void propertyChange(PropertyChangeEvent pce)
      {
        if (! (pce.getSource() instanceof JFormattedTextField))
        {
          return;
        }
        JFormattedTextField sourceJFTF = (JFormattedTextField) pce.getSource();
        beamSizeFitPositionCalibrationStart = ( (Number) sourceJFTF.getValue()).doubleValue();
        sourceJFTF.setValue(sourceJFTF.getValue());

      }
    });

    jpc.setFocusLostBehavior(JFormattedTextField.COMMIT);
    jmp4.add(lpc);
    jmp4.add(jpc);

    c23.gridx = 0;
    c23.gridy = rowCt;
    c23.gridwidth = 1;
    sgb0.setConstraints(jmp4, c23);
    jmp.add(jmp4);
      
    JCheckBox jpcc = new JCheckBox("Freeze");
    jpcc.setSelected(freezeBeamSizeFitPositionCalibration);
    jpcc.addActionListener(new ActionListener()
                               {
      public void actionPerformed(ActionEvent e)
      {
        if (! (e.getSource() instanceof JCheckBox))
        {
          return;
        }
        JCheckBox sourceJCB = (JCheckBox) e.getSource();
        freezeBeamSizeFitPositionCalibration = sourceJCB.isSelected();
      }
    });

    c23.gridx = 1;
    c23.gridy = rowCt;
    c23.gridwidth = 1;
    sgb0.setConstraints(jpcc, c23);
    jmp.add(jpcc);
    
    ++rowCt;
    
    JPanel jmp5 = new JPanel();

    JLabel lbc = new JLabel("Beam Center Start (mm):");
    JFormattedTextField jbc =
        new JFormattedTextField(nf);
    jbc.setColumns(6);
    jbc.setValue(new Double(beamSizeFitCenterPositionStart));
    lbc.setLabelFor(jbc);
    jbc.addPropertyChangeListener("value", new PropertyChangeListener()
    {
      public void propertyChange(PropertyChangeEvent pce)
      {
        if (! (pce.getSource() instanceof JFormattedTextField))
        {
          return;
        }
        JFormattedTextField sourceJFTF = (JFormattedTextField) pce.getSource();
        beamSizeFitCenterPositionStart = ( (Number) sourceJFTF.getValue()).doubleValue();
        sourceJFTF.setValue(sourceJFTF.getValue());

      }
    });

    jbc.setFocusLostBehavior(JFormattedTextField.COMMIT);
    jmp5.add(lbc);
    jmp5.add(jbc);

    c23.gridx = 0;
    c23.gridy = rowCt;
    c23.gridwidth = 1;
    sgb0.setConstraints(jmp5, c23);
    jmp.add(jmp5);
      
    JCheckBox jbcc0 = new JCheckBox("Freeze");
    jbcc0.setSelected(freezeBeamSizeFitCenterPosition);
    jbcc0.addActionListener(new ActionListener()
                               {
      public void actionPerformed(ActionEvent e)
      {
        if (! (e.getSource() instanceof JCheckBox))
        {
          return;
        }
        JCheckBox sourceJCB = (JCheckBox) e.getSource();
        freezeBeamSizeFitCenterPosition = sourceJCB.isSelected();
      }
    });

    c23.gridx = 1;
    c23.gridy = rowCt;
    c23.gridwidth = 1;
    sgb0.setConstraints(jbcc0, c23);
    jmp.add(jbcc0);
      
    ++rowCt;
      
    // Create bottom panel with OK button

    JButton jb =
         new JButton("OK");
     jb.addActionListener(new ActionListener()
     {
       public void actionPerformed(ActionEvent ae)
       {
         fitParamDialog.setVisible(false);
         fitParamDialog.dispose();
       }
     });


     JPanel bp = new WhiteJPanel();
     bp.add(jb);

     fitParamDialog.getContentPane().add(bp, BorderLayout.SOUTH);

     fitParamDialog.setLocationRelativeTo(this.jFrame);
     fitParamDialog.setVisible(true);


  }

  
  
  /**
   * createFitdisplay
   *
   */
  void createFitdisplay(double beamSizeFitHoleRadius, double beamSizeFitBeamCurrentOffset,
                        double beamCurrent, double sigma, 
                        double positionCalibration, double centerPosition, double rms)
  {
    // The parameters share names with the fit fields and hide them, so this dialog shows exactly
    // the values passed in.
    JDialog fitdisplayDialog = new JDialog(jFrame, "Fit Results", true);
    fitdisplayDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    fitdisplayDialog.setSize(new Dimension(400, 200));
    fitdisplayDialog.setBackground(Color.white);

    fitdisplayDialog.getContentPane().setLayout(new BorderLayout());
    JPanel jmp = new JPanel();
    GridBagLayout sgb0 = new GridBagLayout();
    jmp.setLayout(sgb0);
    GridBagConstraints c23 = new GridBagConstraints();

    c23.insets = new Insets(0, 10, 0, 10);
    fitdisplayDialog.getContentPane().add(jmp, BorderLayout.CENTER);
    int rowCt = 0;



    JLabel lhr = new JLabel("Hole Radius (mm): ");
    c23.gridx = 0;
    c23.gridy = rowCt;
    c23.gridwidth = 1;
    c23.anchor = GridBagConstraints.WEST;
    sgb0.setConstraints(lhr, c23);
    jmp.add(lhr);

    JLabelJTextField jhr =
        new JLabelJTextField(nfFit.format(beamSizeFitHoleRadius));
    c23.gridx = 1;
    c23.gridy = rowCt;
    c23.gridwidth = 1;
    c23.anchor = GridBagConstraints.EAST;
    sgb0.setConstraints(jhr, c23);
    jmp.add(jhr);

    ++rowCt;

    JLabel lbco = new JLabel("Beam Current Offset: ");
    c23.gridx = 0;
    c23.gridy = rowCt;
    c23.gridwidth = 1;
    c23.anchor = GridBagConstraints.WEST;
    sgb0.setConstraints(lbco, c23);
    jmp.add(lbco);

    JLabelJTextField jbco =
        new JLabelJTextField(nfFit.format(beamSizeFitBeamCurrentOffset));
    c23.gridx = 1;
    c23.gridy = rowCt;
    c23.gridwidth = 1;
    c23.anchor = GridBagConstraints.EAST;
    sgb0.setConstraints(jbco, c23);
    jmp.add(jbco);

    ++rowCt;

    JLabel lbc = new JLabel("Beam Current (mA): ");
    c23.gridx = 0;
    c23.gridy = rowCt;
    c23.gridwidth = 1;
    c23.anchor = GridBagConstraints.WEST;
    sgb0.setConstraints(lbc, c23);
    jmp.add(lbc);

    JLabelJTextField jbc =
        new JLabelJTextField(nfFit.format(beamCurrent));
    c23.gridx = 1;
    c23.gridy = rowCt;
    c23.gridwidth = 1;
    c23.anchor = GridBagConstraints.EAST;
    sgb0.setConstraints(jbc, c23);
    jmp.add(jbc);

    ++rowCt;

    JLabel lsig = new JLabel("Beam Sigma (mm): ");
    c23.gridx = 0;
    c23.gridy = rowCt;
    c23.gridwidth = 1;
    c23.anchor = GridBagConstraints.WEST;
    sgb0.setConstraints(lsig, c23);
    jmp.add(lsig);

    JLabelJTextField jsig =
        new JLabelJTextField(nfFit.format(sigma));
    c23.gridx = 1;
    c23.gridy = rowCt;
    c23.gridwidth = 1;
    c23.anchor = GridBagConstraints.EAST;
    sgb0.setConstraints(jsig, c23);
    jmp.add(jsig);

    ++rowCt;

    JLabel lcal = new JLabel("Position Calibration (mm/A): ");
    c23.gridx = 0;
    c23.gridy = rowCt;
    c23.gridwidth = 1;
    c23.anchor = GridBagConstraints.WEST;
    sgb0.setConstraints(lcal, c23);
    jmp.add(lcal);

    JLabelJTextField jcal =
        new JLabelJTextField(nfFit.format(positionCalibration));
    c23.gridx = 1;
    c23.gridy = rowCt;
    c23.gridwidth = 1;
    c23.anchor = GridBagConstraints.EAST;
    sgb0.setConstraints(jcal, c23);
    jmp.add(jcal);
  
    ++rowCt;

    JLabel lpos = new JLabel("Beam Center (mm (A)): ");
    c23.gridx = 0;
    c23.gridy = rowCt;
    c23.gridwidth = 1;
    c23.anchor = GridBagConstraints.WEST;
    sgb0.setConstraints(lpos, c23);
    jmp.add(lpos);

    // A calibration within 1e-6 of zero is replaced by -1 or 1, keeping its sign, so the division
    // stays finite; calibration 2.0 with center 4.0 shows "4 (2)", and calibration 0 shows the
    // center divided by 1.
    double p0 = positionCalibration;
    if (Math.abs(p0) < 1.E-6)
    {
      if (p0 < 0 ) p0 = -1;
      else p0 = 1.;
    }
    JLabelJTextField jpos =
        new JLabelJTextField(nfFit.format(centerPosition)+
                             " ("+nfFit.format(centerPosition/p0)+")");
    c23.gridx = 1;
    c23.gridy = rowCt;
    c23.gridwidth = 1;
    c23.anchor = GridBagConstraints.EAST;
    sgb0.setConstraints(jpos, c23);
    jmp.add(jpos);

    ++rowCt;

    JLabel lRms = new JLabel("rms (mA)");
    c23.gridx = 0;
    c23.gridy = rowCt;
    c23.gridwidth = 1;
    c23.anchor = GridBagConstraints.WEST;
    sgb0.setConstraints(lRms, c23);
    jmp.add(lRms);

    JLabelJTextField jpRms =
        new JLabelJTextField(nfFit.format(rms));
    c23.gridx = 1;
    c23.gridy = rowCt;
    c23.gridwidth = 1;
    c23.anchor = GridBagConstraints.EAST;
    sgb0.setConstraints(jpRms, c23);
    jmp.add(jpRms);

    ++rowCt;


    // Create bottom panel with OK button

    JButton jb =
        new JButton("OK");
    jb.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        fitdisplayDialog.setVisible(false);
        fitdisplayDialog.dispose();
      }
    });


    JPanel bp = new WhiteJPanel();
    bp.add(jb);

    fitdisplayDialog.getContentPane().add(bp, BorderLayout.SOUTH);

    fitdisplayDialog.setLocationRelativeTo(this.jFrame);
    fitdisplayDialog.setVisible(true);


  }
  

  /**
   * writeCsvFile
   *
   * @param doScanSectionA ArrayList
   */
  public void writeCsvFile(ArrayList<DoScanSection> doScanSectionA)
  {
    // Refused when there is nothing to write or a scan is running, before any dialog opens.
    if (doScanSectionA.size() <= 0)
    {
      messageWindow.severe("Nothing to Write", Color.red);
      return;
    }
    if (doScanSectionActive != null && doScanSectionActive.getScanning())
    {
      messageWindow.severe("Cannot write data while doing a Scan", Color.red);
      return;
    }

    // Opens in the last directory (the default one while lastDir is null) with the last name
    // preselected.
    JFileChooser chooser = new JFileChooser(lastDir);
    chooser.setSelectedFile(new File(lastDir, fileName));
    int retval = chooser.showSaveDialog(jFrame);
    if (retval != JFileChooser.APPROVE_OPTION)
    {
      if (messageWindow != null)
      {
        messageWindow.info("Nothing Saved", darkGreen);
      }
      return;
    }

    File file = chooser.getSelectedFile();
    if (file.isDirectory())
    {
      if (messageWindow != null)
      {
        messageWindow.info("No File Selected", Color.red);
      }
      return;
    }
    // An existing file is refused rather than overwritten.
    if (file.isFile())
    {
      if (messageWindow != null)
      {
        messageWindow.info("File already exists", Color.red);
      }
      return;
    }
    // Directory and name are remembered only after the checks pass.
    lastDir = file.getParentFile();
    fileName = file.getName();

    FileWriter fw = null;
    try
    {
      fw = new FileWriter(file);
    }
    catch (IOException ioe)
    {
      if (messageWindow != null)
      {
        messageWindow.severe("File Open error ", Color.red);
      }
      if (messageWindow != null)
      {
        messageWindow.severe("   " + ioe.getMessage(), Color.red);
      }
      return;
    }

    // Eveyrthing checks out. Now write file. For each section, has tag line
    // then Multset, multread, measurements N times. 3 blank lines between
    // sections.

    try
    {
      for (int secCt = 0; secCt < doScanSectionA.size(); ++secCt)
      {
        DoScanSection section = doScanSectionA.get(secCt);
        // Sections not marked completed are skipped entirely, header included.
        if (section.completed == false) continue;
        String[] multDeviceH = section.getMultDevices(); // Header Labels
        boolean[] multDeviceFlagH = section.getMultDeviceFlags(); // Only write
        // set if
        // true

        String[] measurementDeviceH = section.getMeasurementDevices();
        boolean[] measurementDeviceFlagH = section.getMeasurementDeviceFlags();

        ArrayList data = section.getData();
        StringBuffer sb = new StringBuffer();
        // Label for set
        for(int ii = 0; ii < multDeviceH.length; ++ii)
        {
          // For scan device Z:CACHE1 and measurement FAKE1 the header reads
          // Z:CACHE1(S),Z:CACHE1(R) Timestamp,Z:CACHE1(R),FAKE1 Timestamp,FAKE1.
          if (multDeviceFlagH[ii])
          {
            sb.append(multDeviceH[ii] + "(S),");
          }
        }
        // Label for read
        for(int ii = 0; ii < multDeviceH.length; ++ii)
        {
          if (multDeviceFlagH[ii])
          {
            sb.append(multDeviceH[ii] + "(R) Timestamp,");
            sb.append(multDeviceH[ii] + "(R),");
          }
        }
        // Measurements
        for(int ii = 0; ii < measurementDeviceH.length; ++ii)
        {
          if (measurementDeviceFlagH[ii])
          {
            sb.append(measurementDeviceH[ii] + " Timestamp,");
            sb.append(measurementDeviceH[ii] + ",");
          }
        }

        // The trailing comma is turned into the line end.
        sb.setCharAt(sb.length() - 1, '\n');
        fw.write(sb.toString());

        for(int ii = 0; ii < data.size(); ++ii)
        {
          ScanDataPoint sdp = (ScanDataPoint) data.get(ii);
          sb = new StringBuffer();
          // Set
          for(int jj = 0; jj < sdp.multSet.length; ++jj)
          {
            // Rows use the section's own flags by slot index, so their columns line up with the
            // header built from the same flags.
            if (multDeviceFlagH[jj])
            {
              sb.append(Double.toString(sdp.multSet[jj]) + ",");
            }
          }
          // Read Values
          for(int jj = 0; jj < sdp.multRead.length; ++jj)
          {
            if (multDeviceFlagH[jj])
            {
              // Read timestamps are millisecond times turned into dates and written with
              // timeStampFormat.
              Date  d = new Date(sdp.multReadTimeStamp[jj]);
              sb.append(this.timeStampFormat.format(d) + ",");
              sb.append(Double.toString(sdp.multRead[jj]) + ",");
            }
          }
          // Now the measurements
          for(int jj = 0; jj < measurementDeviceH.length; ++jj)
          {
            if (measurementDeviceFlagH[jj])
            {
              sb.append(this.timeStampFormat.format(new Date(sdp.measurementTimeStamp[jj])) + ",");
              sb.append(Double.toString(sdp.measurement[jj]) + ",");
            }
          }

        sb.setCharAt(sb.length() - 1, '\n');
        fw.write(sb.toString());
        }

        // 3 blank lines after each section
        for(int ii = 0; ii < 3; ++ii)
        {
          fw.write("  \n");
        }
      }
    }
    catch (IOException ioe)
    {
      if (messageWindow != null)
      {
        messageWindow.severe("File Write error ", Color.red);
      }
      if (messageWindow != null)
      {
        messageWindow.severe("   " + ioe.getMessage(), Color.red);
      }
      try
      {
        // After a write error the file is closed and a close failure is ignored, since the error
        // is already reported.
        fw.close();
      }
      catch (IOException ioe2)
      {
        ;
      }
      return;
    }
    try
    {
      fw.close();
    }
    catch (IOException ioe)
    {
      // A close failure ends without the success message.
      return;
    }

    String s = fileName + " successfully written to " + lastDir;
    if (messageWindow != null)
    {
      messageWindow.info(s, darkGreen);
    }
    }
    
 
    
    
    
    
    
    public boolean readDB(int col)
    {
       // Fills every setting from the four result sets of column col; values with widgets are
       // pushed through them, so their listeners validate, update the fields and rebuild jobs.
       // Returns false for a column of 0 or below or a failed read.
       if (col <= 0) return false;
       CachedResultSet[] db = dbFile.readDB(col);
       
       if (db == null)
         return false;

       CachedResultSet db0 = db[0];
       CachedResultSet db1 = db[1];
       CachedResultSet db2 = db[2];
       CachedResultSet db3 = db[3];
           
       // db0 holds Primary key and title
       setupFile = db0.getInt(1);
       // Header row: key, timestamp, title and a protection flag where nonzero means protected.
       setupFileDate = db0.getTimestamp(2);
       setupFileTitle = db0.getString(3);
       setupFileProtected = (db0.getInt(4) != 0);
       
       int numMult = db1.getInt(2);
       int numMeasurement = db1.getInt(3);
       // Saved counts are replaced by the array sizes; writeDB stores 10 entries per row, so only
       // the first 6 scan-device and 4 measurement entries are read.
       if (numMult != maxMultDevices)
       {
         numMult = maxMultDevices;
       }
       if (numMeasurement != maxMeasurementDevices)
       {
         numMeasurement = maxMeasurementDevices;
       }

       
       int type = db1.getInt(4);
       // setSelectedIndex also fires the box's listener, and the field is assigned directly as
       // well.
       scanTypeCB.setSelectedIndex(type);
       scanType = type;

       String s = db1.getString(5);
       // Runs the primary listener, so an invalid saved name falls back to the current primary
       // device.
       primaryDeviceTF.setValue(s);
             
       double x = db1.getDouble(6);
       plotMinTF.setValue(new Double(x));
       
       double y = db1.getDouble(7);
       plotMaxTF.setValue(new Double(y));
       
       x = db1.getDouble(8);
       primaryStepSizeTF.setValue(new Double(x));
       
       s = db1.getString(9);
       monitorDeviceTF.setValue(s);
       
       x = db1.getDouble(10);
       monitorMinTF.setValue(new Double(x));
       
       y = db1.getDouble(11);
       monitorMaxTF.setValue(new Double(y));

       type = db1.getInt(12);
       monitorTypeCB.setSelectedIndex(type);
       monitorType = type;
       
       type = db1.getInt(13);
       restoreInitialCompletionCB.setSelected(type != 0);
       restoreInitialCompletion = (type != 0);
       
       type = db1.getInt(14);
       restoreInitialStopCB.setSelected(type != 0);
       restoreInitialStop = (type != 0);
       
       int tw = db1.getInt(15);
       numEventsToWaitTF.setValue(new Integer(tw));

       tw = db1.getInt(16);
       numEventsToWaitInitialTF.setValue(new Integer(tw));

       tw = db1.getInt(17);
       scanDeviceDelayOrPeriodTF.setValue(new Integer(tw));
       
       tw = db1.getInt(18);
       // The saved value is a box index; getItemAt turns it back into item text, whose event
       // number equals that index.
       String clkEventName =
           (String) measurementClockEventJComboBox.getItemAt(tw);
       measurementClockEventJComboBox.setSelectedItem(clkEventName);
       measurementClockEvent =
           measurementClockEventJComboBox.eventFromItem(clkEventName);
       // Same rule as setupEvent: periodic when the event lies outside 0 to 255.
       this.measurementPeriodic = !(this.measurementClockEvent >= 0 && this.measurementClockEvent <= 255);
       setupDMQJobs.setupEvent();
       
       tw = db1.getInt(19);
       measurementDelayTypeCB.setSelectedIndex(tw);
       this.measurementDelayType = (String) measurementDelayTypeCB.getSelectedItem();
       
       tw = db1.getInt(20);
       measurementDelayOrPeriodTF.setValue(new Integer(tw));


       type = db1.getInt(21);
       showPointsCB.setSelected(type != 0);
       showPoints = (type != 0);
       
       type = db1.getInt(22);
       connectPointsCB.setSelected(type != 0);
       connectPoints = (type != 0);
      
       type = db1.getInt(23);
       gridCB.setSelected(type != 0);
       grid = (type != 0);
       
       type = db1.getInt(24);
       plotOverlayCB.setSelected(type != 0);
       plotOverlay = (type != 0);
       
       tw = db1.getInt(25);
       lineWidthTF.setValue(new Integer(tw));
       
       tw = db1.getInt(26);
       pointSizeTF.setValue(new Integer(tw));

       tw = db1.getInt(27);
       numMeasurementAverageTF.setValue(new Integer(tw));

       // The fit values have no widget outside their dialog, so they are assigned directly.
       beamSizeFitHoleRadius = db1.getDouble(28);
       beamSizeFitBeamCurrentStart = db1.getDouble(29);
       beamSizeFitSigmaStart = db1.getDouble(30);
       beamSizeFitPositionCalibrationStart = db1.getDouble(31);
       beamSizeFitCenterPositionStart = db1.getDouble(32);
       
       freezeBeamSizeFitBeamCurrent = db1.getInt(33)!= 0;
       freezeBeamSizeFitSigma = db1.getInt(34)!= 0;
       freezeBeamSizeFitPositionCalibration = db1.getInt(35)!= 0;
       freezeBeamSizeFitCenterPosition = db1.getInt(36)!= 0;
       
       beamSizeFitBeamCurrentOffset = db1.getDouble(37);
       s = db1.getString(38);
       // Runs the beam on/off listener, which accepts or clears the name and rebuilds the periodic
       // and setting jobs.
       beamOnOffDeviceTF.setValue(s);
                
       
       
       
       // Form order is deveice, factor, start, start from initial
       for(int ii = 0; ii < numMult; ++ii)
       {
         // Column 1 is the key, so slot ii uses columns 4ii+2 to 4ii+5; slot 1 reads device,
         // factor, start and flag from columns 6, 7, 8 and 9.
         int  jj = 4* ii + 1;  // First is row ==col
         
         s = db2.getString(jj+1);
         multDeviceTF[ii].setValue(s);
         
         x = db2.getDouble(jj+2);
         multFactorTF[ii].setValue(new Double(x));
         
         y = db2.getDouble(jj+3);
         multStartTF[ii].setValue(new Double(y));
         
         type = db2.getInt(jj+4);
         // setSelected raises no ActionEvent, so the array entry is set here directly.
         multStartFromInitCB[ii].setSelected(type != 0);
         multStartFromInit[ii] = (type != 0);
      
       }
       
       // Form order is device, min, max
       for(int ii = 0; ii < numMeasurement; ++ii)
       {
         // Slot ii uses columns 3ii+2 to 3ii+4, so slot 0 reads device, min and max from columns
         // 2, 3 and 4.
         int  jj = 3* ii + 1;  // First is row ==col
         
         s = db3.getString(jj+1);
         measurementDeviceTF[ii].setValue(s);
         
         x = db3.getDouble(jj+2);
         measurementMinTF[ii].setValue(new Double(x));

         y = db3.getDouble(jj+3);
         measurementMaxTF[ii].setValue(new Double(y));
 
       }
     
       
      return true;
    }
    
    public int readDBClockeventIndex(int col)
    {
       // Reads the whole setup but returns only column 18 of the values row, the saved clock box
       // index; -1 for a column of 0 or below or a failed read.
       if (col <= 0) return -1;
       CachedResultSet[] db = dbFile.readDB(col);
       
       if (db == null)
         return -1;

       CachedResultSet db1 = db[1];
      
       int i18 = db1.getInt(18);
 
      
      return i18;
    }
    
    
    /**
     * These four pass straight to dbFile, keyed by the column number selectFile returns.
     */
    public boolean isDBProtected(int col)
    {
      return dbFile.isDBProtected(col);
    }
    
    public String getDBTitle(int col)
    {
      return dbFile.getDBTitle(col);
    }
    
    public boolean deleteDB(int col, boolean askQuestion)
    {
      return dbFile.deleteDB(col,askQuestion);
    }
    
    public boolean changeDBProtection(int col, boolean makeProtected)
    {
      return dbFile.changeDBProtection(col,makeProtected);
    }
    
    public boolean writeDB(int col, String title, boolean keepConnection)
    {
      // Builds four value strings in the column order readDB expects and hands them to
      // dbFile.writeDB; returns false for a column of 0 or below, a cancelled title or a failed
      // write.
      if (col <= 0) return false;

      
      String lab = null;
      if (title == null)
      {
        // A null answer to the title question cancels the write.
        lab = dbFile.askTitle(setupFileTitle);
        if (lab == null) return false;
      }

      if (title != null)
        lab = title;
      
      // Table rows hold 10 entries; unused ones are padded with defaults
      int numMult = 10;
      // Slots 6 to 9 of the scan-device row are written as an empty name, factor 1.0, start 0.0
      // and a true flag; slots 4 to 9 of the measurement row as an empty name, min 0.0 and max
      // 10.0.
      int numMeasurement = 10;
      
      StringBuffer sbw0 = new StringBuffer();
      StringBuffer sbw1 = new StringBuffer();
      StringBuffer sbw2 = new StringBuffer();
      StringBuffer sbw3 = new StringBuffer();
      // First for Column !
      sbw1.append(col+" , ");
      sbw2.append(col+" , ");
      sbw3.append(col+" , ");

      String fdstr = " , ";
      // Saved counts are 6 and 4 even though the rows carry 10 entries; readDB replaces them with
      // the array sizes anyway.
      sbw1.append(Integer.toString(this.maxMultDevices));
      sbw1.append(fdstr);
      sbw1.append(Integer.toString(this.maxMeasurementDevices));
      sbw1.append(fdstr);
      sbw1.append(Integer.toString(this.scanType));
      sbw1.append(fdstr);   
      sbw1.append(DbServer.PQLQuote(this.primaryDevice));
      sbw1.append(fdstr);   
      sbw1.append(Double.toString(this.plotMin));
      sbw1.append(fdstr);   
      sbw1.append(Double.toString(this.plotMax));      
      sbw1.append(fdstr);   
      sbw1.append(Double.toString(this.primaryStepSize));      
      sbw1.append(fdstr);   
      sbw1.append(DbServer.PQLQuote(this.monitorDevice));
      sbw1.append(fdstr);   
      sbw1.append(Double.toString(this.monitorMin));      
      sbw1.append(fdstr);   
      sbw1.append(Double.toString(this.monitorMax));      
      sbw1.append(fdstr);   
      sbw1.append(Integer.toString(this.monitorType));      
      sbw1.append(fdstr);   
      sbw1.append(Integer.toString(dbFile.getInteger(this.restoreInitialCompletion)));      
      sbw1.append(fdstr);                                                  
      sbw1.append(Integer.toString(dbFile.getInteger(this.restoreInitialStop)));      
      sbw1.append(fdstr);
      sbw1.append(Integer.toString(this.numEventsToWait));      
      sbw1.append(fdstr);   
      sbw1.append(Integer.toString(this.numEventsToWaitInitial));      
      sbw1.append(fdstr);
      sbw1.append(Integer.toString(this.scanDeviceDelayOrPeriod));      
      sbw1.append(fdstr);
      // The box index is saved, which for this box equals the event number, with 256 for Periodic.
      sbw1.append(Integer.toString(this.measurementClockEventJComboBox.getSelectedIndex()));      
      sbw1.append(fdstr);
      sbw1.append(Integer.toString(this.measurementDelayTypeCB.getSelectedIndex()));      
      sbw1.append(fdstr);
      sbw1.append(Integer.toString(this.measurementDelayOrPeriod));
      sbw1.append(fdstr);   
      sbw1.append(Integer.toString(dbFile.getInteger(this.showPoints)));      
      sbw1.append(fdstr);   
      sbw1.append(Integer.toString(dbFile.getInteger(this.connectPoints)));      
      sbw1.append(fdstr);
      sbw1.append(Integer.toString(dbFile.getInteger(this.grid)));      
      sbw1.append(fdstr);
      sbw1.append(Integer.toString(dbFile.getInteger(this.plotOverlay)));
      sbw1.append(fdstr);
      sbw1.append(Integer.toString(this.lineWidth));      
      sbw1.append(fdstr);
      sbw1.append(Integer.toString(this.pointSize));      
      sbw1.append(fdstr);
      sbw1.append(Integer.toString(this.numMeasurementAverage));      

      sbw1.append(fdstr);
      sbw1.append(Double.toString(this.beamSizeFitHoleRadius));
      sbw1.append(fdstr);
      sbw1.append(Double.toString(this.beamSizeFitBeamCurrentStart));
      sbw1.append(fdstr);
      sbw1.append(Double.toString(this.beamSizeFitSigmaStart));
      sbw1.append(fdstr);
      sbw1.append(Double.toString(this.beamSizeFitPositionCalibrationStart));
      sbw1.append(fdstr);
      sbw1.append(Double.toString(this.beamSizeFitCenterPositionStart));
      sbw1.append(fdstr);
      sbw1.append(Integer.toString(dbFile.getInteger(this.freezeBeamSizeFitBeamCurrent)));
      sbw1.append(fdstr);
      sbw1.append(Integer.toString(dbFile.getInteger(this.freezeBeamSizeFitSigma)));
      sbw1.append(fdstr);
      sbw1.append(Integer.toString(dbFile.getInteger(this.freezeBeamSizeFitPositionCalibration)));
      sbw1.append(fdstr);
      sbw1.append(Integer.toString(dbFile.getInteger(this.freezeBeamSizeFitCenterPosition)));
      sbw1.append(fdstr);
      sbw1.append(Double.toString(this.beamSizeFitBeamCurrentOffset));
      sbw1.append(fdstr);
      sbw1.append(DbServer.PQLQuote(this.beamOnOffDevice));

      
      // The values row ends with a space rather than a separator.
      sbw1.append(" ");
      // Multiplyer devices
      String comma = " , ";
      for(int ii = 0; ii < numMult; ++ii)
      {
        if (ii < maxMultDevices)
        {
          sbw2.append(DbServer.PQLQuote(multDevice[ii]));
          sbw2.append(comma);
          sbw2.append(Double.toString(multFactor[ii]));
          sbw2.append(comma);
          sbw2.append(Double.toString(multStart[ii]));
          sbw2.append(comma);
          sbw2.append(Integer.toString(dbFile.getInteger(multStartFromInit[ii])));
        }
        else
        {
          sbw2.append(DbServer.PQLQuote(""));
          sbw2.append(comma);
          sbw2.append(Double.toString(1.));
          sbw2.append(comma);
          sbw2.append(Double.toString(0.));
          sbw2.append(comma);
          sbw2.append(Integer.toString(dbFile.getInteger(true)));
        }
        // The last entry is followed by a space instead of a separator.
        if (ii == numMult-1)
          comma = " ";
        sbw2.append(comma);
      }
      // Measurement devices
      comma = " , ";
      for(int ii = 0; ii < numMeasurement; ++ii)
      {
        if (ii < maxMeasurementDevices)
        {
          // The field text is saved, so a FAKE slot is stored as FAKE rather than FAKE plus its
          // number.
          sbw3.append(DbServer.PQLQuote((String) measurementDeviceTF[ii].getValue()));
          sbw3.append(comma);
          sbw3.append(Double.toString(measurementMin[ii]));
          sbw3.append(comma);
          sbw3.append(Double.toString(measurementMax[ii]));
        }
        else
        {
          sbw3.append(DbServer.PQLQuote(""));
          sbw3.append(comma);
          sbw3.append(Double.toString(0.));
          sbw3.append(comma);
          sbw3.append(Double.toString(10.));
        
        }
        if (ii == numMeasurement-1)
          comma = " ";
        sbw3.append(comma);
        
      }
      
      
      
      // Header row: key, date, title, protection flag
      Date date = new Date();
      // This path writes protection 0 and records the setup as unprotected once the write
      // succeeds.
      boolean prot=false;
      int iprot=0;
      sbw0.append(col +  " , ");
      sbw0.append(DbServer.PQLQuote(dbFile.formatDate(date)));
      sbw0.append(" , ");
      sbw0.append(DbServer.PQLQuote(lab));
      sbw0.append(" , ");
      sbw0.append(Integer.toString(iprot));
      
      
   
      
      String[] inp = new String[DBTables.length];
      
      
      inp[0] = sbw0.toString();
      inp[1] = sbw1.toString();
      inp[2] = sbw2.toString();
      inp[3] = sbw3.toString();
      
      // The remembered date, protection and title change only when the write succeeds.
      boolean ok = dbFile.writeDB(col, inp, keepConnection);
      
      if (!ok)
        return false;
      
      // Everyting checks !
      
      setupFileDate = date;
      setupFileProtected = prot;
      setupFileTitle = lab;
       
      
      return true;
    }

    
    public int selectFile(int mode, boolean isForWrite)
    {
      return dbFile.selectFile(mode, isForWrite);
    }
    
    // listeners
    
    class MultDeviceTFPropListener implements PropertyChangeListener
    {
      /**
       * The slot index is fixed at construction, so one class serves all six scan-device fields.
       */
      int iiDevice;
      MultDeviceTFPropListener(int iDev)
      {
        iiDevice = iDev;
      }
      public void propertyChange(PropertyChangeEvent pce)
      {
        String s = (String) multDeviceTF[iiDevice].getValue();
        String t = s.trim().toUpperCase();
        // Blank input turns the slot off: readbacks hidden, a running scan stopped, and the
        // periodic and setting jobs rebuilt without it.
        if (t.length() == 0 )
        {
          if (s.length() != 0) s = t;
          
          multDevice[iiDevice] = new String(s);
          multDeviceSet[iiDevice] = new String(s);
          
          multScanDataPanel[iiDevice].setVisible(false);
          multScanSetDataPanel[iiDevice].setVisible(false);
          multDeviceSet[iiDevice] = new String(s);
          multDevice[iiDevice] = new String(s);
          multDeviceTF[iiDevice].setValue(s);
          if (doScanSectionActive != null &&
              doScanSectionActive.getScanning()) {
            stopButton.doClick();
          }
          multDeviceFlag[iiDevice] = false;
          setupDMQJobs.setupPeriodic();
          setupDMQJobs.setupSetting();
          return;
        }
        
        boolean bError = false;        
        // A name under four characters or one nameToDi rejects clears the slot the same way as
        // blank input.
        if (t.length() < 4)
        {
          messageWindow.severe("Illegal Name", Color.RED);
          bError = true;
        }
        else
        {
          StringBuffer u = new StringBuffer(t);
          u.setCharAt(1, ':');
          String w = u.toString();
          if (nameToDi(w) != 0)
          {
          multDevice[iiDevice] = new String(w);
          t = w;
          }
          else
          {
            bError = true;
          }
        }
        if (bError)
        {
          t = new String("");
          multDevice[iiDevice] = new String(t);
          multDeviceSet[iiDevice] = new String(t);
          multScanDataPanel[iiDevice].setVisible(false);
          multScanSetDataPanel[iiDevice].setVisible(false);
          multDeviceSet[iiDevice] = new String(t);
          multDevice[iiDevice] = new String(t);
          multDeviceTF[iiDevice].setValue(t);
          if (doScanSectionActive != null &&
              doScanSectionActive.getScanning()) {
            stopButton.doClick();
          }
          multDeviceFlag[iiDevice] = false;
          setupDMQJobs.setupPeriodic();
          setupDMQJobs.setupSetting();
          return;
        }
        else 
        {
          if (!s.equals(t))
          {
            s = t;
          }
        }
        // Setting the normalized text fires this listener once more; the nested pass finds the
        // same text and raises no further event.
        multDeviceTF[iiDevice].setValue(s);
        multScanDataLabel[iiDevice].setText(multDevice[iiDevice] + "(R): ");
        multScanSetDataLabel[iiDevice].setText(multDevice[iiDevice] + "(S): ");
        multScanDataPanel[iiDevice].setVisible(true);
        multScanSetDataPanel[iiDevice].setVisible(true);
        StringBuffer u = new StringBuffer(multDevice[iiDevice]);
        // The setting name swaps the second character to '_', as Z:CACHE1 becomes Z_CACHE1.
        u.setCharAt(1, '_');
        multDeviceSet[iiDevice] = u.toString();
        multDeviceFlag[iiDevice] = true;
        if (doScanSectionActive != null &&
            doScanSectionActive.getScanning()) {
          stopButton.doClick();
        }
        // The reading job gets both names and the setting job the setting name, so both are
        // rebuilt.
        setupDMQJobs.setupPeriodic();
        setupDMQJobs.setupSetting();
      }
    
    
    }
    
 
    class MultFactorTFPropListener implements PropertyChangeListener
    {
      int iiDevice;
      MultFactorTFPropListener(int iDev)
      {
        iiDevice = iDev;
      }
      public void propertyChange(PropertyChangeEvent pce)
      {
        // Factors only feed Calculate Start and the next Start, so no job is rebuilt.
        multFactor[iiDevice] = ( (Number) multFactorTF[iiDevice].getValue()).doubleValue();
        multFactorTF[iiDevice].setValue(multFactorTF[iiDevice].getValue());
      }    
    }
    
    class MultStartTFPropListener implements PropertyChangeListener
    {
      int iiDevice;
      MultStartTFPropListener(int iDev)
      {
        iiDevice = iDev;
      }
      public void propertyChange(PropertyChangeEvent pce)
      {
        multStart[iiDevice] = ( (Number) multStartTF[iiDevice].getValue()).doubleValue();
        multStartTF[iiDevice].setValue(multStartTF[iiDevice].getValue());
      }    
    }
    
    class MultStartFromInitCBActionListener implements ActionListener
    {
      int iiDevice;
      MultStartFromInitCBActionListener(int iDev)
      {
        iiDevice = iDev;
      }
      public void actionPerformed(ActionEvent ae)
      {
        // The box's state is copied into the array passed to DoScanSection at Start.
        multStartFromInit[iiDevice] = multStartFromInitCB[iiDevice].isSelected();
      }
    }
    
    
    
    
    
    
  
    class MeasurementDeviceTFPropListener implements PropertyChangeListener
    {
      int iiDevice;
      MeasurementDeviceTFPropListener(int iDev)
      {
        iiDevice = iDev;
      }
      public void propertyChange(PropertyChangeEvent pce)
      {
        String s = (String) measurementDeviceTF[iiDevice].getValue();
        String t = s.trim().toUpperCase();
        // Blank input stores an empty name, FAKE stores FAKE plus the slot number while the field
        // keeps FAKE, and a short or unknown name keeps the previous name instead of clearing the
        // slot.
        if (t.length() <= 0 )
        {
            t = new String("");
            measurementDevice[iiDevice] = new String(t);
        }
        else if (t.equals("FAKE"))
          measurementDevice[iiDevice] = new String(t+(iiDevice+1));
        else if (t.length() < 4)
        {
         messageWindow.severe("Illegal Name", Color.RED);
         // Unlike a scan-device slot, a rejected name here restores the previous one.
         t = new String(measurementDevice[iiDevice]);
        }
        else
        {
          StringBuffer u = new StringBuffer(t);
          u.setCharAt(1, ':');
          String w = u.toString();
          if (nameToDi(w) != 0)
          {
           measurementDevice[iiDevice] = new String(w);
           t = w;
          }
          else
          {
            t = new String(measurementDevice[iiDevice]);
          }
        }
      
          if (!s.equals(t))
          {
            s = t;
          }

        measurementDeviceTF[iiDevice].setValue(s);
        measurementScanDataLabel[iiDevice].setText(measurementDevice[iiDevice] + ": ");
        if (measurementDevice[iiDevice].length() <= 0)
          measurementScanDataPanel[iiDevice].setVisible(false);
        else
          measurementScanDataPanel[iiDevice].setVisible(true);
        if (doScanSectionActive != null &&
            doScanSectionActive.getScanning()) {
          stopButton.doClick();
        }
        // setupEvent recomputes measurementDeviceFlag and fakeData from the names and rebuilds the
        // measurement job.
        setupDMQJobs.setupEvent();
      }    
    }
      
   
 
    class MeasurementMinTFPropListener implements PropertyChangeListener
    {
      int iiDevice;
      MeasurementMinTFPropListener(int iDev)
      {
        iiDevice = iDev;
      }
      public void propertyChange(PropertyChangeEvent pce)
      {
        measurementMin[iiDevice] = ( (Number) measurementMinTF[iiDevice].getValue()).doubleValue();
        measurementMinTF[iiDevice].setValue(measurementMinTF[iiDevice].getValue());
      }    
    }
    
    class MeasurementMaxTFPropListener implements PropertyChangeListener
    {
      int iiDevice;
      MeasurementMaxTFPropListener(int iDev)
      {
        iiDevice = iDev;
      }
      public void propertyChange(PropertyChangeEvent pce)
      {
        measurementMax[iiDevice] = ( (Number) measurementMaxTF[iiDevice].getValue()).doubleValue();
        measurementMaxTF[iiDevice].setValue(measurementMaxTF[iiDevice].getValue());
      }    
    }
    
    
        
      
    
    // For button panels

    class ScanButtonListener implements ActionListener
    {
      public void actionPerformed(ActionEvent e)
      {
        if (e.getSource() == startButton)  // Start a new scan
        {

          // A running section is stopped before a new one replaces it.
          if (doScanSectionActive != null &&
              doScanSectionActive.getScanning()) {
            doScanSectionActive.stop(true);
          }
          
          // Built from the current settings, the scan-device setting job, the event callback and
          // the shared scanReadings table.
          doScanSectionActive = new DoScanSection(primaryDevice, plotMin, plotMax,
                                                  primaryStepSize, multDevice, multDeviceSet,
                                                  multFactor, multStart, 
                                                  multStartFromInit,
                                                  multDeviceFlag,
                                                  scanDeviceDelayOrPeriod, scanDeviceSettingJob, 
                                                  dmqDeviceReadingCallbackEvent,
                                                  numMeasurementAverage,
                                                  measurementDevice, measurementMin, measurementMax,
                                                 measurementDeviceFlag,
                                                 measurementPeriodic,
                                                 measurementDelayOrPeriod,
                                                  numEventsToWait, numEventsToWaitInitial,
                                                  fakeData, 
                                                  fakeDataEventDevice,
                                                  showPoints, connectPoints, pointSize, lineWidth,
                                                  grid, restoreInitialCompletion,
                                                  restoreInitialStop, monitorFlag,
                                                  monitorType,
                                                  monitorDevice, monitorMin, monitorMax,
                                                  plotOverlay,
                                                  scanCommunication, scanReadings
                                                  );

          // On a failed initialization doScanSectionActive still refers to the failed section;
          // Stop and Resume check getInitializedOK and only reset the buttons.
          if (!doScanSectionActive.getInitializedOK())
          {
            // Leave the pushbuttons
            startButton.setEnabled(true);
            resumeButton.setEnabled(false);
            stopButton.setEnabled(false);
            
            return;
          }
          // Start a new list unless overlaying on an existing plot
          if (scanCommunication.plotFrame == null || !plotOverlay)
          {
            // Fit and the CSV writer read this list, so overlaying keeps earlier sections, which
            // Fit then refuses as too many.
            doScanSectionA = new ArrayList<DoScanSection>();
          }
          doScanSectionA.add(doScanSectionActive);
          
          // Snapshot read by DisplayUpdater when the scan asks to be stopped.
          scanTypeActive = scanType; // No changing now
          
          // The beam is switched on before the scan starts, again before Resume, and off on Stop.
          if (beamOnOff != null)
          {
            beamOnOff.on();
          }
          
          doScanSectionActive.start();
          
          // Set buttons
          startButton.setEnabled(false);
          resumeButton.setEnabled(false);
          stopButton.setEnabled(true);
          
          return;    
        }
        else if (e.getSource() == stopButton)
        {
          
          // Stop with no section, or with one that failed to initialize, only resets the buttons.
          if (doScanSectionActive == null)
          {
            // Leave the pushbuttons
            startButton.setEnabled(true);
            resumeButton.setEnabled(false);
            stopButton.setEnabled(false);
            
            return;
          }
          
          if (!doScanSectionActive.getInitializedOK())
          {
            // Leave the pushbuttons
            startButton.setEnabled(true);
            resumeButton.setEnabled(false);
            stopButton.setEnabled(false);
            
            return;
          }

          // stop(true) while the section reports scanning, stop(false) otherwise.
          if (doScanSectionActive.getScanning())
          {
            doScanSectionActive.stop(true); // Make sure Scan stops
          }
          else
          {
            doScanSectionActive.stop(false); // Make sure scan stops
          }
          
          if (beamOnOff != null)
          {
            beamOnOff.off();
          }
          
          // Set buttons
          startButton.setEnabled(true);
          
          // Resume is offered only if the section had started.
          if (doScanSectionActive.getStarted())
          {
            resumeButton.setEnabled(true);
          }
          else
          {
            resumeButton.setEnabled(false);
          }
          
          stopButton.setEnabled(false);
        }
        else if (e.getSource() == resumeButton)
        {
          
          if (doScanSectionActive == null)
          {
            // Leave the pushbuttons
            startButton.setEnabled(true);
            resumeButton.setEnabled(false);
            stopButton.setEnabled(false);
            
            return;
          }
          if (!doScanSectionActive.getInitializedOK())
          {
            // Leave the pushbuttons
            startButton.setEnabled(true);
            resumeButton.setEnabled(false);
            stopButton.setEnabled(false);
            
            return;
          }
          if (beamOnOff != null)
          {
            beamOnOff.on();
          }
          doScanSectionActive.resume();  
          
          // Set buttons
          startButton.setEnabled(false);
          resumeButton.setEnabled(false);
          stopButton.setEnabled(true);

        }
      }
    }
    
   

    
    
    
   
    
    
    
    class DisplayUpdater extends TimerTask
    {
      DisplayUpdater()
      {
      }
      
      public void run()
      {
        
        // Stop requested by the scan
        if (scanCommunication.stopButtonDoClick == true && scanTypeActive == 0)
        {
          // The scan asks for a stop through this flag; clicking Stop runs the full button path,
          // including beam off and button states, and the flag is cleared afterwards.
          stopButton.doClick();
          scanCommunication.stopButtonDoClick = false;
        }

        
        timeLabel.setText(simpleDateFormat.format(new java.util.Date()));
        
        for(int iDevice = 0; iDevice < maxMultDevices; ++iDevice)
        {
          if (multDeviceFlag[iDevice] == false) continue; // Not active
          
          DAQDataPoint dataPoint = null;
          synchronized(scanReadings)
          {
            // Reading readbacks are looked up by the bare reading name and setting readbacks,
            // below, by the setting name.
            dataPoint = scanReadings.get(multDevice[iDevice]);   
          }
          if (dataPoint == null)
          {
            multScanDataData[iDevice].setText("NA");
            multScanDataData[iDevice].setForeground(Color.orange);
          }
          else if (dataPoint.error != 0)
          {
            multScanDataData[iDevice].setText("Error");
            multScanDataData[iDevice].setForeground(Color.red);
          }
          else
          {            
            String s0 = nf.format(dataPoint.reading);
            // A single-character result is padded with two spaces, so 5 shows as "  5".
            if (s0.length() <= 1 ) s0 = "  "+s0;
            multScanDataData[iDevice].setText(s0);
            multScanDataData[iDevice].setForeground(darkGreen);
          }
          
          synchronized(scanReadings)
          {
            dataPoint = scanReadings.get(multDeviceSet[iDevice]);   
          }
          if (dataPoint == null)
          {
            multScanSetDataData[iDevice].setText("NA");
            multScanSetDataData[iDevice].setForeground(Color.orange);
          }
          else if (dataPoint.error != 0)
          {
            multScanSetDataData[iDevice].setText("Error");
            multScanSetDataData[iDevice].setForeground(Color.red);
          }
          else
          {
            String s0 = nf.format(dataPoint.reading);
            if (s0.length() <= 1 ) s0 = "  "+s0;
            multScanSetDataData[iDevice].setText(s0);
            multScanSetDataData[iDevice].setForeground(darkGreen);
          }

          
        }
        for(int iDevice = 0; iDevice < maxMeasurementDevices; ++iDevice)
        {
          if (measurementDeviceFlag[iDevice] == false) continue; // Not active
          
          DAQDataPoint dataPoint = null;
          synchronized(scanReadings)
          {
            dataPoint = scanReadings.get(measurementDevice[iDevice]);   
          }
          if (dataPoint == null)
          {
            measurementScanDataData[iDevice].setText("NA");
            measurementScanDataData[iDevice].setForeground(Color.orange);
          }
          else if (dataPoint.error != 0)
          {
            measurementScanDataData[iDevice].setText("Error");
            measurementScanDataData[iDevice].setForeground(Color.red);
          }
          else
          {
            String s0 = nf.format(dataPoint.reading);
            if (s0.length() <= 1 ) s0 = "  "+s0;
            measurementScanDataData[iDevice].setText(s0);
            measurementScanDataData[iDevice].setForeground(darkGreen);
          }
        }
        
        if (monitorFlag)
        {
          DAQDataPoint dataPoint = null;
          synchronized(scanReadings)
          {
            dataPoint = scanReadings.get(monitorDevice);   
          }
          if (dataPoint == null)
          {
            monitorScanDataData.setText("NA");
            monitorScanDataData.setForeground(Color.orange);
          }
          else if (dataPoint.error != 0)
          {
            monitorScanDataData.setText("Error");
            monitorScanDataData.setForeground(Color.red);
          }
          else
          {
            String s0 = nf.format(dataPoint.reading);
            if (s0.length() <= 1 ) s0 = "  "+s0;
            monitorScanDataData.setText(s0);
            monitorScanDataData.setForeground(darkGreen);
          }
        }
        
        if (beamOnOffDeviceFlag)
        {
          DAQDataPoint dataPoint = null;
          synchronized(scanReadings)
          {
            dataPoint = scanReadings.get(beamOnOffDeviceSet);   
          }
          if (dataPoint == null)
          {
            beamOnOffDeviceSetDataData.setText("NA");
            beamOnOffDeviceSetDataData.setForeground(Color.orange);
          }
          else if (dataPoint.error != 0)
          {
            beamOnOffDeviceSetDataData.setText("Error");
            beamOnOffDeviceSetDataData.setForeground(Color.red);
          }
          else
          {
            String s0 = nf.format(dataPoint.reading);
            if (s0.length() <= 1 ) s0 = "  "+s0;
            beamOnOffDeviceSetDataData.setText(s0);
            beamOnOffDeviceSetDataData.setForeground(darkGreen);
          }
        }
      }
        
        
    }

    class JLabelFixedSize extends JLabel
    {
      private static final long serialVersionUID = 1L;
      /**
       * sb is reused on every setText; size is the target length in characters.
       */
      StringBuffer sb;
      int size;
      JLabelFixedSize(int mySize)
      {
        sb = new StringBuffer(mySize);
        size = mySize;
      }
      
      public void setText(String s)
      {
      // JLabel's constructor calls setText before sb is assigned, so that first call passes
      // straight to the superclass.
      if (sb == null)
      {
        super.setText(s);
        return;
      }
      
      // Text longer than size is shown as is.
      if (s.length() > size)
      {
        super.setText(s);
        return;
      }
      
      // The text overwrites the start of the buffer and the loop fills up to size, so with size 8,
      // "1.25" becomes 1.25 plus four figure spaces and the label's width stays steady.
      sb.replace(0, s.length(), s);
      
      
      for(int ii = s.length(); ii < size; ++ii)
      {
       final char space = 0x2007;  // Space char the size of a number digit
       sb.replace(ii, ii+1, (new String(new char[] { space })));
      }
      super.setText(sb.toString());
      }
    }
    
        
    
    // This part of class is the clock event stuff
    public class ClockEventJComboBox extends JComboBox
    {
      private static final long serialVersionUID = 1L;
      /**
       * The Periodic item sits at index 256, one past the last event.
       */
      public int PERIODIC_ITEM_NUMBER = 256;
      private Hashtable items;
      private boolean displayPeriodic;
      private boolean includeEventName;
      private boolean includeEventDescription;

      public ClockEventJComboBox(boolean displayPeriodic, boolean includeEventName,
                                 boolean includeEventDescription)
      {
        super();
        this.displayPeriodic = displayPeriodic;
        this.includeEventName = includeEventName;
        this.includeEventDescription = includeEventDescription;

        // One item for each event 0 to 255, plus one when periodic is shown.
        int numberOfItems = 256;
        if (displayPeriodic) ++numberOfItems;
        items = new Hashtable(numberOfItems);

        for (int ii = 0; ii < numberOfItems; ++ii)
        {
          String item = itemString(ii);
          addItem(item);
          // items maps text back to index so eventFromItem reverses itemString; the index equals
          // the event number.
          items.put(item, new Integer(ii));
        }
        if (displayPeriodic)
        {
          setSelectedIndex(PERIODIC_ITEM_NUMBER);
        }
        else
        {
          setSelectedIndex(0);
        }

        return;
      }

      public String itemString(int event)
      {
        String item = null;
        if (event >= 0 && event <= 255)
        {
          // Two lowercase hex digits, so event 10 gives 0a and event 200 gives c8.
          String eventString = Integer.toHexString(event);
          if (event < 16) eventString = "0" + eventString;
          item = eventString;
          if (includeEventName)
          {
            item = item + "   " + ClockEvent.clockEventNumberToName(event);
          }
          if (includeEventDescription)
          {
            item = item + "   " + ClockEvent.clockEventNumberToDescription(event);
          }
        }
        else
        {
          // Any value outside 0 to 255 is shown as Periodic.
          item = "Periodic";
        }
        return item;
      }

      public int eventFromItem(String item)
      {
        Integer number = (Integer) items.get(item);
        // -1 for text not in the box.
        if (number == null) return -1;
        return number.intValue();
      }

      public String eventStringFromItem(String item)
      {
        // Periodic or unknown items give an empty name; eventDescriptionFromItem below follows the
        // same rule.
        int clockEvent = eventFromItem(item);
        if (clockEvent < 0 || clockEvent > 255)
        {
          return "";
        }
        return ClockEvent.clockEventNumberToName(clockEvent);
      }

      public String eventDescriptionFromItem(String item)
      {
        int clockEvent = eventFromItem(item);
        if (clockEvent < 0 || clockEvent > 255)
        {
          return "";
        }
        return ClockEvent.clockEventNumberToDescription(clockEvent);
      }

    }

    
    // Class for DMQ setup
    class SetupDMQJobs
    {
        
        void setupPeriodic()
        {
          // Guard against nested rebuilds; cleared at the end.
          if (doNotDoSetupPeriodic == true)  return;
          doNotDoSetupPeriodic = true;
          
          // The old job is disposed before the new one is built, so only one periodic job feeds
          // the callback.
          if(scanDeviceReadingJob != null)
          {
            scanDeviceReadingJob.dispose();
          }
          
          // With the default 1000 ms period each name gets "@p,1000,f" appended, giving
          // Z:CACHE1@p,1000,f.
          String parms = "@p," + scanDeviceDelayOrPeriod+","+"f";

          
          // A set drops duplicate requests, such as two slots naming the same device.
          Set devices = new HashSet();
          for (int ii = 0; ii < maxMultDevices; ++ii)
          {
            if (multDeviceFlag[ii])
            {
              devices.add(multDevice[ii]+parms);
              devices.add(multDeviceSet[ii]+parms);
            }
          }
          if (beamOnOffDeviceFlag)
          {
            devices.add(beamOnOffDeviceSet+parms);  
          }
          
          // The new job reports through the periodic callback into scanReadings.
          scanDeviceReadingJob = daqClient.createReadingJob(devices);
          scanDeviceReadingJob
              .addDataCallback(dmqDeviceReadingCallbackPeriodic);
          
          
          doNotDoSetupPeriodic = false;

        }
         
        
        void setupSetting()
        {
          // No guard here; the old setting job is disposed and replaced each time.
          if(scanDeviceSettingJob != null)
          {
             scanDeviceSettingJob.dispose();

          }
          
          Set devices = new HashSet();
          for (int ii = 0; ii < maxMultDevices; ++ii)
          {
            if (multDeviceFlag[ii])
              devices.add(multDeviceSet[ii]);
          }
          
          if (beamOnOffDeviceFlag)
          {
            devices.add(beamOnOffDeviceSet);
          }
          
          // Only setting names go into this job: those of enabled scan devices and the beam on/off
          // setting name.
          scanDeviceSettingJob = daqClient.createSettingJob(devices);
          
          if (beamOnOffDeviceFlag)
          {
            // BeamOnOff is bound to the new setting job, so it is recreated with every rebuild.
            beamOnOff = new BeamOnOff(scanDeviceSettingJob,
                                                beamOnOffDevice, beamOnOffDeviceSet);
          }
          else
          {
            beamOnOff = null;
          }
          
        }

        
        
        
        void setupEvent()
        {
          // Guard against nested rebuilds, such as the delay field's listener calling back in
          // after setValue below.
          if (doNotDoSetupEvent == true) return;
          doNotDoSetupEvent = true;
          boolean monitorInSetLocal = false;
          

          // The old job is disposed first; if no device is left below, no new job replaces it and
          // no measurement or monitor data arrive.
          if(measurementReadingJob != null)
          {
            measurementReadingJob.dispose();
          }
          
          
          Set devices = new HashSet();
          // Periodic whenever the clock event lies outside 0 to 255.
          measurementPeriodic = measurementClockEvent < 0 || measurementClockEvent > 255;
          for (int ii = 0; ii < maxMeasurementDevices; ++ii)
          {
           // An empty name turns the slot off for DisplayUpdater and DoScanSection.
           if (measurementDevice[ii].length() <= 0)
           {
             fakeData[ii] = false;
             measurementDeviceFlag[ii] = false;
           }
           else
           {
             measurementDeviceFlag[ii] = true;
             if (!measurementDevice[ii].equals("FAKE"+(ii+1)))
             {
               String measurementParams = "";
               // For event 0x0f, delay type H and delay 0 the suffix is "@e,f,H,0".
               if (measurementClockEvent >= 0 && measurementClockEvent <= 255)
                 measurementParams = "@e," + Integer.toHexString(measurementClockEvent)+"," + 
                     measurementDelayType+","+
                     measurementDelayOrPeriod;
               else
               {
                 // Periodic reads below 50 ms are raised to 50 and shown in the field; the field's
                 // listener calls setupEvent, which returns at the guard.
                 if (measurementDelayOrPeriod < 50)
                 {
                   measurementDelayOrPeriod = 50;
                   measurementDelayOrPeriodTF.setValue(new Integer(measurementDelayOrPeriod));
                   
                 }
                 measurementParams = "@P," + measurementDelayOrPeriod;
                 measurementParams += "," + "f";
               }
               devices.add(measurementDevice[ii] + measurementParams);
               fakeData[ii] = false;
               // A monitor that is also a measurement device is noted so it is not requested
               // twice.
               if (monitorFlag && measurementDevice[ii].equals(monitorDevice))
               {
                 monitorInSetLocal = true;
               }
             }
             else
             {
               // A FAKE slot reads its fakeDataEventDevice with the same timing suffix.
               fakeData[ii] = true;
               String measurementParams = "";
               if (measurementClockEvent >= 0 && measurementClockEvent <= 255)
                 measurementParams = "@e," + Integer.toHexString(measurementClockEvent)+"," + 
                     measurementDelayType+","+
                     measurementDelayOrPeriod;
               else
               {
                 if (measurementDelayOrPeriod < 50)
                 {
                   measurementDelayOrPeriod = 50;
                   measurementDelayOrPeriodTF.setValue(new Integer(measurementDelayOrPeriod));
                   
                 }
                 measurementParams = "@P," + measurementDelayOrPeriod;
                 measurementParams += "," + "f";
               }
               devices.add(fakeDataEventDevice[ii] + measurementParams);
             }
            }
          }
          
          // With no measurement device the method returns here, so a monitor alone is not read.
          if (devices.size() <= 0)
          {
            if (messageWindow != null)
            {
              messageWindow.info("No Measurement Devices", Color.RED);
            }
            
            doNotDoSetupEvent = false;
            return;            
          }
          
          // monitorFlag follows whether a monitor name is set.
          if(monitorDevice.length() <= 0)
          {
            monitorFlag = false;
          }
          else
          {
            monitorFlag = true;
            // The monitor is requested with the same timing suffix as the measurements unless a
            // measurement slot already reads it.
            if (monitorInSetLocal == false)
            {
              String measurementParams = "";
              if (measurementClockEvent >= 0 && measurementClockEvent <= 255)
                measurementParams = "@e," + Integer.toHexString(measurementClockEvent)+"," + 
                    measurementDelayType+","+
                    measurementDelayOrPeriod;
              else
              {
                if (measurementDelayOrPeriod < 50)
                {
                  measurementDelayOrPeriod = 50;
                  measurementDelayOrPeriodTF.setValue(new Integer(measurementDelayOrPeriod));
                  
                }
                measurementParams = "@P," + measurementDelayOrPeriod;
                measurementParams += "," + "f";
              }
              
              devices.add(monitorDevice + measurementParams);
              
            }
          }
          
          if (devices.size() <= 0)
          {
            if (messageWindow != null)
            {
              messageWindow.info("No Measurementor MonitorDevices", Color.RED);
            }
            doNotDoSetupEvent = false;
            return;
          }

          
          
          // The new job reports through the event callback, the same one each DoScanSection
          // receives.
          measurementReadingJob = daqClient.createReadingJob(devices);
          measurementReadingJob.addDataCallback(dmqDeviceReadingCallbackEvent);

          doNotDoSetupEvent = false;
        }
        
      
    }

    
   
}
