/*
 * Builds a Swing frame that reads a temperature, two event rates and per-timer delay, width and
 * event devices through four periodic DAQ jobs, lists the latest values, and drives two timer plot
 * windows. Each job's callback stores a DataPoint per trimmed device name in its own Hashtable. A
 * one-second java.util.Timer queues a DisplayUpdater on the Swing thread, which reads those
 * tables, refreshes labels and tooltips, and then calls updatePlots. Plots get a
 * TimerPlotDefinition built from the widgets and a PlotData snapshot from createPlotData. jbInit,
 * run by the parent frame, must create centerPanel and messageWindow before the constructor body
 * uses them.
 */
package gov.velvetro.controls.applications.HINSTimerPlot;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.base.util.Property;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.db.DeviceNameUnits;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.DaeConnectionListener;
import gov.velvetro.controls.framework.helpers.AbstractDaeSupport;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;
import gov.velvetro.controls.tools.dialogs.WhiteJPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
 * The Class HINSTimerPlot.
 */
public class HINSTimerPlot extends JControlsFrame
    implements DaeConnectionListener {

  private static final long serialVersionUID = 1L;

  /**
   * Created in jbInit, which the parent class runs before this constructor body; the constructor
   * adds controlPanel to its CENTER.
   */
  JPanel centerPanel;
  
  // Top Panel
  WhiteJPanel topPanel;
  WhiteJPanel timePanel;
  /**
   * Both labels are set to "No Data Yet" in jbInit. DisplayUpdater rewrites timeLabel every
   * second, and temperatureLabel only once a reading for takingDataDevices[0] exists.
   */
  JLabel timeLabel;
  JLabel temperatureLabel;

  // Control Panel
  WhiteJPanel controlPanel;
  
  /**
   * One checkbox per entry of TimerPlotDefinition.eventLabels, in that order.
   * createTimerPlotDefinition reads them by the index of TimerPlotDefinition.events, so that array
   * must be no longer than this one.
   */
  JCheckBox[] displayEvents;
  /**
   * One checkbox per timer, indexed like TimerDefinition.delayDevices. The same index picks the
   * timer's width and event devices in widthDevices and eventDevices.
   */
  JCheckBox[] displayTimers;
  
  JLabel dataRateLabelAB;
  JLabel dataNameLabelAB;
  /**
   * The base tooltip is kept apart from the label because DisplayUpdater rebuilds the label's
   * tooltip every second by appending computed times to this text. Replacing it with the label's
   * current tooltip would stack times on times.
   */
  String dataNameLabelToolTextAB;
  JLabel dataRateLabelAC;
  JLabel dataNameLabelAC;
  String dataNameLabelToolTextAC;
  
  /**
   * Per-timer row widgets, all indexed by the timer index. Only the name, delay, event and width
   * labels are kept as fields, because only they are changed after construction.
   */
  JLabel[] dataNameLabelTimers;
  String[] dataNameLabelToolTextTimers;
  JLabel[] dataDelayLabelTimers;
  
  JLabel[] dataEventLabelTimers;
  /**
   * Entries stay null for timers whose TimerDefinition.widthExist flag is false, since the width
   * columns are created only for timers that have a width device.
   */
  JLabel[] dataWidthLabelTimers;
  
  WhiteJPanel configPanel;
  WhiteJPanel configButtonPanel;

  WhiteJPanel textAndButtonPanel;
  
  JButton readConfigButton;
  JButton saveConfigButton;
  JButton deleteConfigButton;
  
  JButton plotButton;
  JButton plotProjectionButton;

  /**
   * Edited in milliseconds and formatted with inputTimeFormat. Their values are copied into
   * startTime and stopTime on Enter, on a plot button press, or when a configuration is read.
   */
  JFormattedTextField startTimeTextField;
  JFormattedTextField stopTimeTextField;
  JCheckBox plotWidthsCB;
  
  ApplicationMessageWindow messageWindow;
  
  /**
   * Shared with configurationSave and passed into every TimerPlotDefinition, so plots,
   * descriptions and saved configurations all use the same timer set.
   */
  TimerDefinition timerDefinition;
  
  /**
   * Index 0 feeds the temperature label. indexRateEventAC (1) and indexRateEventAB (2) feed the
   * two rate rows. Empty names would be skipped both for descriptions and when the job is built.
   */
  static String[] takingDataDevices = {"M:OUTTMP", "H:RATERF", "H:RATEAB"};
  
  /**
   * Latest DataPoint per trimmed device name, written by TakingDataCallback and read by
   * DisplayUpdater and createPlotData. Hashtable methods are synchronized, and a device with no
   * reading yet has no entry, which readers treat like an error.
   */
  Hashtable<String, DataPoint> takingDataReadings = new Hashtable<String, DataPoint>();
  
  /**
   * Same scheme for the three timer jobs: each table is keyed by the trimmed names from
   * TimerDefinition.delayDevices, widthDevices or eventDevices, and lookups use those names.
   */
  Hashtable<String, DataPoint> timerDelayReadings = new Hashtable<String, DataPoint>();
  Hashtable<String, DataPoint> timerWidthReadings = new Hashtable<String, DataPoint>();
  Hashtable<String, DataPoint> timerEventReadings = new Hashtable<String, DataPoint>();
  
  /**
   * Maps device name to description; filled once in the constructor for non-empty names.
   */
  Hashtable<String, String> takingDataDeviceDescriptions = new Hashtable<String, String>();
  
  /**
   * A field stays null when its init method ran without a DAE connection, and is set back to null
   * by safeClose and on a disconnect. Every start method and stop site checks for null first.
   */
  DaqJob takingDataJob = null;
  DaqJob timerDelayJob = null;
  DaqJob timerWidthJob = null;
  DaqJob timerEventJob = null;
  
  // Number formatting
  private static DecimalFormat nf = new DecimalFormat("#0.00");
  /**
   * Keeps up to three decimals and drops trailing zeros, so 2.5 shows as "2.5" and 15.0 as "15".
   */
  private static DecimalFormat inputTimeFormat = new DecimalFormat("#0.###");
  /**
   * Used for panel values and tooltip times; for example 1.23456 becomes "1.235" and 5.0 becomes
   * "5".
   */
  private static DecimalFormat dataPanelFormat = new DecimalFormat("#0.###");
  
  /**
   * Used only by DisplayUpdater, on the Swing thread, to format the clock label.
   */
  static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE d-MMM-yyyy HH:mm:ss");

  // Update Time
  static long updateTime = 1000;  // ms

  // Colors
  public static final Color DARK_GREEN = new Color(0,192,0);

  /**
   * Indices into takingDataDevices for the two event-rate devices. createPlotData, DisplayUpdater
   * and the row setup all look up the rates through them.
   */
  private static final int indexRateEventAC = 1;  
  private static final int indexRateEventAB = 2; 
    
  /**
   * Reports through isOpen() whether the matrix plot window is showing. The same FWData is handed
   * to each new FWTimerPlot, so the plot button and updatePlots can choose between replotting and
   * creating a window.
   */
  private FWData fwDataFWTimerPlot = new FWData();
  private FWTimerPlot fwTimerPlot = null;

  /**
   * Same role as fwDataFWTimerPlot, for the projection window.
   */
  private FWData fwDataFWTimerPlotProjection = new FWData();
  private FWTimerPlotProjection fwTimerPlotProjection = null;
  
  /**
   * Plot bounds in milliseconds, mirrored in the two text fields. createTimerPlotDefinition may
   * return different bounds, which updatePlots and the plot buttons copy back here and into the
   * fields.
   */
  private double startTime = 0.0;
  private double stopTime = 15.0;
  
  /**
   * One Zoom shared by both plot windows. ZoomActivationListener, registered in the constructor,
   * applies its events to this frame's times and plot-widths setting.
   */
  Zoom zoom = new Zoom();
  
  /**
   * A file of -1, a null title and a fresh date mean the current settings aren't tied to a saved
   * configuration. resetConfigSave restores this state whenever the user edits a setting, and a
   * successful read or save replaces it.
   */
  int configFile = -1;
  String configTitle = null;
  Date configDate = new Date();
  /**
   * True while ReadConfigButtonListener pushes a loaded configuration into the widgets. The
   * time-field and checkbox listeners return at once while it is set.
   */
  boolean updatingConfig = false;
  
  /**
   * Selects, reads, writes and deletes saved configurations. It is built from the same
   * timerDefinition so that stored definitions match this frame's timers.
   */
  ConfigurationSave configurationSave;
  
  MainPanel mainPanel;

  /**
   * The main method.
   * 
   * @param args
   *          the arguments
   */
  public static void main(String[] args) {
    // Registers delegate class names for two custom text UI ids with UIManager before any
    // component is built, so components that ask for these ids get those delegates.
    UIManager.put("FermiTextFieldUI","gov.velvetro.controls.tools.dialogs.UI.BasicFermiJTextFieldUI");
    UIManager.put("FermiTextAreaUI","gov.velvetro.controls.tools.dialogs.UI.BasicFermiJTextAreaUI");
    
    // Must run before the frame is constructed: the job init methods and jbInit reach the DAE
    // support through ApplicationManager.
    ApplicationManager.init(args);
    
    // No reference is kept; the visible window and the display Timer thread keep the frame alive.
    new HINSTimerPlot();

  }

  /**
   * The Constructor.
   */
  public HINSTimerPlot() {

    /*
     * super creates container with BorderLayout and adds static objects
     */
    
    this.setTitle("HINS Timer Plot");
    
    // Initialize device descriptions from ACNET data base
    for(int ii=0;ii<takingDataDevices.length;ii++) {
      // Skips empty device names, matching the filter used when the taking-data job is built.
      if(takingDataDevices[ii].length()>0) {
        // Looked up once at construction and stored as returned. Hashtable rejects null values, so
        // a null description here would throw.
        String s = AcnetDeviceDBUtil.getDeviceDescription(takingDataDevices[ii]);
        takingDataDeviceDescriptions.put(takingDataDevices[ii], s);
      }
    }
    
    // Supplies the timer descriptions used for checkbox text and tooltips. It must exist before
    // configurationSave and the timer rows are built.
    timerDefinition = new TimerDefinition();
    
    configurationSave = new ConfigurationSave(timerDefinition);
    
    mainPanel = new MainPanel(this);
    
    // Control Panel
    controlPanel = new WhiteJPanel();

    // Layout of controlPanel: column 0 holds the checkbox list (row 0) and the data panel (row 1);
    // column 1 holds the configuration buttons (row 0) and the time fields and plot buttons (rows
    // 1 and 2).
    GridBagLayout gblcontrol = new GridBagLayout();
    controlPanel.setLayout(gblcontrol);

    GridBagConstraints gbccontrol = new GridBagConstraints();
    double defaultcontrolweightx = 0.5;
    double defaultcontrolweighty = 0.5;
    gbccontrol.weightx = defaultcontrolweightx;
    gbccontrol.weighty = defaultcontrolweighty;
    gbccontrol.gridx = 0;
    gbccontrol.gridy = 0;
    gbccontrol.gridwidth = 1;
    // The 2-pixel insets on every side apply to all four control panel cells, since this
    // constraints object is reused for each.
    gbccontrol.insets = new Insets(2,2,2,2);

    
    
    // Checkboxes
    CheckBoxListener checkBoxListener = new CheckBoxListener();
    
    // A single-column list: all event checkboxes first, then one per timer. rowtimercheckbox keeps
    // counting across both loops, so timer rows follow directly after the events.
    WhiteJPanel timerCheckBoxPanel = new WhiteJPanel();
    GridBagLayout gbltimercheckbox = new GridBagLayout();
    timerCheckBoxPanel.setLayout(gbltimercheckbox);
    GridBagConstraints gbctimercheckbox = new GridBagConstraints();
    double defaulttimercheckboxweightx = 0.5;
    double defaulttimercheckboxweighty = 0.5;
    gbctimercheckbox.weightx = defaulttimercheckboxweightx;
    gbctimercheckbox.weighty = defaulttimercheckboxweighty;
    int rowtimercheckbox = 0;
    gbctimercheckbox.gridx = 0;
    gbctimercheckbox.gridy = rowtimercheckbox;
    gbctimercheckbox.gridwidth = 1;
    gbctimercheckbox.anchor = GridBagConstraints.WEST;

    // Event checkboxes
    displayEvents = new JCheckBox[TimerPlotDefinition.eventLabels.length];
    for(int ii=0;ii<TimerPlotDefinition.eventLabels.length;ii++) {
      // Every event starts selected, so a fresh frame plots every event and timer.
      displayEvents[ii] = new JCheckBox(TimerPlotDefinition.eventLabels[ii],true);
      displayEvents[ii].addActionListener(checkBoxListener);
      
      gbctimercheckbox.gridy = rowtimercheckbox;
      displayEvents[ii].setBackground(Color.white);
      gbltimercheckbox.setConstraints(displayEvents[ii], gbctimercheckbox);
      timerCheckBoxPanel.add(displayEvents[ii]);
      
      rowtimercheckbox++;
    }
    
    // Timer checkboxes
    displayTimers = new JCheckBox[TimerDefinition.delayDevices.length];
    for(int ii=0; ii<TimerDefinition.delayDevices.length; ii++) {
      String name = TimerDefinition.delayDevices[ii];
      String text = timerDefinition.getDelayDescription(ii);
      // Checkbox text is "name: description", for example a timer name followed by the description
      // timerDefinition gives for that index.
      String s = name + ": " + text;
      
      displayTimers[ii] = new JCheckBox(s, true);
      
      displayTimers[ii].setBackground(Color.white);
      displayTimers[ii].addActionListener(checkBoxListener);
      
      gbctimercheckbox.gridy = rowtimercheckbox;
      gbltimercheckbox.setConstraints(displayTimers[ii], gbctimercheckbox);
      timerCheckBoxPanel.add(displayTimers[ii]);
      
      rowtimercheckbox++;
    }
    
    JScrollPane timerCheckBoxScroll = new JScrollPane(timerCheckBoxPanel);

    // Increase the scrolling unit increment
    int blockInc = timerCheckBoxScroll.getVerticalScrollBar().getUnitIncrement(1);
    // Multiplies the base unit increment by 20, so a base of 1 pixel per arrow click becomes 20
    // pixels.
    blockInc = blockInc * 20; // Make scrolling affect a bit more data
    timerCheckBoxScroll.getVerticalScrollBar().setUnitIncrement(blockInc);
    
    // Column Header Label
    JLabel colHeaderLabel = new JLabel("Display Event or Timer");
    Font font = colHeaderLabel.getFont();
    float size = font.getSize();
    // Header font is 4 points larger than the label default, for example 12 becomes 16. The same
    // step is repeated for the other headings, the checkbox, the text fields and the plot buttons.
    size += 4.0f;
    Font newFont = font.deriveFont(size);
    colHeaderLabel.setFont(newFont);
    colHeaderLabel.setToolTipText("Select Whether an Event or Timer is Plotted.");
    
    WhiteJPanel colHeaderPanel = new WhiteJPanel();
    GridBagLayout gblcolheader = new GridBagLayout();
    colHeaderPanel.setLayout(gblcolheader);
    colHeaderPanel.setBorder(BorderFactory.createLineBorder(Color.black));
    
    
    GridBagConstraints gbccolheader = new GridBagConstraints();
    gbccolheader.weightx = 0.5;
    gbccolheader.weighty = 0.5;
    gbccolheader.gridx = 0;
    gbccolheader.gridy = 0;
    gbccolheader.gridwidth = 1;
    
    gblcolheader.setConstraints(colHeaderLabel, gbccolheader);
    
    colHeaderPanel.add(colHeaderLabel);
    
    // Add the column header panel
    timerCheckBoxScroll.setColumnHeaderView(colHeaderPanel);
    
    WhiteJPanel timerCheckBoxScrollPanel = new WhiteJPanel(new BorderLayout());
    // A preferred size of 300 by 100, combined with VERTICAL fill in its control cell, lets the
    // list grow only in height; the scroll pane handles the rest.
    timerCheckBoxScrollPanel.setPreferredSize(new Dimension(300,100));
    timerCheckBoxScrollPanel.add(timerCheckBoxScroll, BorderLayout.CENTER);
    
    gbccontrol.gridx = 0;
    gbccontrol.gridy = 0;
    gbccontrol.gridwidth = 1;
    gbccontrol.gridheight = 1;
    gbccontrol.fill = GridBagConstraints.VERTICAL;    
    gblcontrol.setConstraints(timerCheckBoxScrollPanel, gbccontrol);
    
    controlPanel.add(timerCheckBoxScrollPanel);

    
    
    // Data Labels
    WhiteJPanel dataLabelPanel = new WhiteJPanel();

    GridBagLayout gbldatalabel = new GridBagLayout();
    dataLabelPanel.setLayout(gbldatalabel);

    GridBagConstraints gbcdatalabel = new GridBagConstraints();
    double defaultdatalabelweightx = 0.5;
    double defaultdatalabelweighty = 0.5;
    gbcdatalabel.weightx = defaultdatalabelweightx;
    gbcdatalabel.weighty = defaultdatalabelweighty;
    int rowdatalabel = 0;
    gbcdatalabel.gridx = 0;
    gbcdatalabel.gridy = rowdatalabel;
    gbcdatalabel.gridwidth = 1;
    gbcdatalabel.anchor = GridBagConstraints.WEST;
    
    
    // Event A->C
    int prread = Property.Constants.PRREAD.asInt();
    
    // Data Line Formatting
    String htmlBegin = "<html>";
    String htmlEnd = "</html>";
    // Matches DARK_GREEN, since 0xc0 is 192.
    String htmlDarkGreen = "<font color = #00c000>";
    
    // Row for the A->C rate device: column 0 holds the device name with the event label as
    // tooltip, column 1 holds the value DisplayUpdater writes, and column 2 holds the units.
    dataNameLabelAC = new JLabel(takingDataDevices[indexRateEventAC]);
    dataNameLabelAC.setBackground(Color.white);
    dataNameLabelToolTextAC = TimerPlotDefinition.eventLabels[TimerPlotDefinition.indexAC];
    dataNameLabelAC.setToolTipText(dataNameLabelToolTextAC);
    gbcdatalabel.gridx = 0;
    gbcdatalabel.gridy = rowdatalabel;
    gbldatalabel.setConstraints(dataNameLabelAC, gbcdatalabel);
    dataLabelPanel.add(dataNameLabelAC);
    
    dataRateLabelAC = new JLabel("");
    dataRateLabelAC.setBackground(Color.white);
    gbcdatalabel.gridx = 1;
    gbcdatalabel.gridy = rowdatalabel;
    gbldatalabel.setConstraints(dataRateLabelAC, gbcdatalabel);
    dataLabelPanel.add(dataRateLabelAC);
    
    // Units come from the device database for the reading property PRREAD, wrapped in HTML so they
    // show in dark green.
    String unitsText = htmlBegin + htmlDarkGreen + DeviceNameUnits.getUnits(takingDataDevices[indexRateEventAC], prread) + htmlEnd;
    JLabel dataUnitsLabelAC = new JLabel(unitsText);
    dataUnitsLabelAC.setBackground(Color.white);
    gbcdatalabel.gridx = 2;
    gbcdatalabel.gridy = rowdatalabel;
    gbldatalabel.setConstraints(dataUnitsLabelAC, gbcdatalabel);
    dataLabelPanel.add(dataUnitsLabelAC);
    
    rowdatalabel++;
    
    // Event A->B
    dataNameLabelAB = new JLabel(takingDataDevices[indexRateEventAB]);
    dataNameLabelAB.setBackground(Color.white);
    dataNameLabelToolTextAB = TimerPlotDefinition.eventLabels[TimerPlotDefinition.indexAB];
    dataNameLabelAB.setToolTipText(dataNameLabelToolTextAB);
    gbcdatalabel.gridx = 0;
    gbcdatalabel.gridy = rowdatalabel;
    gbldatalabel.setConstraints(dataNameLabelAB, gbcdatalabel);
    dataLabelPanel.add(dataNameLabelAB);
    
    dataRateLabelAB = new JLabel("");
    dataRateLabelAB.setBackground(Color.white);
    gbcdatalabel.gridx = 1;
    gbcdatalabel.gridy = rowdatalabel;
    gbldatalabel.setConstraints(dataRateLabelAB, gbcdatalabel);
    dataLabelPanel.add(dataRateLabelAB);
    
    unitsText = htmlBegin + htmlDarkGreen + DeviceNameUnits.getUnits(takingDataDevices[indexRateEventAB], prread) + htmlEnd;
    JLabel dataUnitsLabelAB = new JLabel(unitsText);
    dataUnitsLabelAB.setBackground(Color.white);
    gbcdatalabel.gridx = 2;
    gbcdatalabel.gridy = rowdatalabel;
    gbldatalabel.setConstraints(dataUnitsLabelAB, gbcdatalabel);
    dataLabelPanel.add(dataUnitsLabelAB);
    
    rowdatalabel++;
    
    // All per-timer arrays are sized by delayDevices.length, so widthDevices, widthExist and
    // eventDevices must have at least that many entries.
    dataNameLabelTimers = new JLabel[TimerDefinition.delayDevices.length];
    dataNameLabelToolTextTimers = new String[TimerDefinition.delayDevices.length];
    dataDelayLabelTimers = new JLabel[TimerDefinition.delayDevices.length];
    JLabel[] dataUnitsLabelTimers = new JLabel[TimerDefinition.delayDevices.length];
    JLabel[] dataFromLabelTimers = new JLabel[TimerDefinition.delayDevices.length];
    dataEventLabelTimers = new JLabel[TimerDefinition.delayDevices.length];
    dataWidthLabelTimers = new JLabel[TimerDefinition.delayDevices.length];
    JLabel[] widthLabelTimers = new JLabel[TimerDefinition.delayDevices.length];
    JLabel[] widthUnitsLabelTimers = new JLabel[TimerDefinition.delayDevices.length];
    
    // Timer Edge labels
    for(int ii=0; ii<TimerDefinition.delayDevices.length; ii++) {
     
      // Each timer row has columns 0 name, 1 delay value, 2 delay units, 3 "From" and 4 event
      // value. Only timers with a width device also get 5 "Width", 6 width value and 7 width
      // units.
      String name = TimerDefinition.delayDevices[ii];
      String s = name;
      
      dataNameLabelTimers[ii] = new JLabel(s);
      dataNameLabelTimers[ii].setBackground(Color.white);
      dataNameLabelToolTextTimers[ii] = timerDefinition.getDelayDescription(ii);
      dataNameLabelTimers[ii].setToolTipText(dataNameLabelToolTextTimers[ii]);
      gbcdatalabel.gridx = 0;
      gbcdatalabel.gridy = rowdatalabel;
      gbldatalabel.setConstraints(dataNameLabelTimers[ii], gbcdatalabel);
      dataLabelPanel.add(dataNameLabelTimers[ii]);
      
      dataDelayLabelTimers[ii] = new JLabel("");
      dataDelayLabelTimers[ii].setBackground(Color.white);
      gbcdatalabel.gridx = 1;
      gbcdatalabel.gridy = rowdatalabel;
      gbldatalabel.setConstraints(dataDelayLabelTimers[ii], gbcdatalabel);
      dataLabelPanel.add(dataDelayLabelTimers[ii]);
      
      unitsText = htmlBegin + htmlDarkGreen + DeviceNameUnits.getUnits(name, prread) + htmlEnd;
      dataUnitsLabelTimers[ii] = new JLabel(unitsText);
      dataUnitsLabelTimers[ii].setBackground(Color.white);
      gbcdatalabel.gridx = 2;
      gbcdatalabel.gridy = rowdatalabel;
      gbldatalabel.setConstraints(dataUnitsLabelTimers[ii], gbcdatalabel);
      dataLabelPanel.add(dataUnitsLabelTimers[ii]);
      
      dataFromLabelTimers[ii] = new JLabel("From");
      dataFromLabelTimers[ii].setBackground(Color.white);
      gbcdatalabel.gridx = 3;
      gbcdatalabel.gridy = rowdatalabel;
      gbldatalabel.setConstraints(dataFromLabelTimers[ii], gbcdatalabel);
      dataLabelPanel.add(dataFromLabelTimers[ii]);
      
      dataEventLabelTimers[ii] = new JLabel("");
      dataEventLabelTimers[ii].setBackground(Color.white);
      gbcdatalabel.gridx = 4;
      gbcdatalabel.gridy = rowdatalabel;
      gbldatalabel.setConstraints(dataEventLabelTimers[ii], gbcdatalabel);
      dataLabelPanel.add(dataEventLabelTimers[ii]);
      
      // Width cells are created only here. For other timers dataWidthLabelTimers[ii] stays null,
      // and DisplayUpdater checks for that before writing.
      if(TimerDefinition.widthExist[ii]) {
        widthLabelTimers[ii] = new JLabel("Width");
        dataFromLabelTimers[ii].setBackground(Color.white);
        gbcdatalabel.gridx = 5;
        gbcdatalabel.gridy = rowdatalabel;
        gbldatalabel.setConstraints(widthLabelTimers[ii], gbcdatalabel);
        dataLabelPanel.add(widthLabelTimers[ii]);
        
        dataWidthLabelTimers[ii] = new JLabel("");
        dataWidthLabelTimers[ii].setBackground(Color.white);
        gbcdatalabel.gridx = 6;
        gbcdatalabel.gridy = rowdatalabel;
        gbldatalabel.setConstraints(dataWidthLabelTimers[ii], gbcdatalabel);
        dataLabelPanel.add(dataWidthLabelTimers[ii]);
        
        // Width units are looked up by the width device's own name, not the delay device's.
        unitsText = htmlBegin + htmlDarkGreen + DeviceNameUnits.getUnits(TimerDefinition.widthDevices[ii], prread) + htmlEnd;
        widthUnitsLabelTimers[ii] = new JLabel(unitsText);
        widthUnitsLabelTimers[ii].setBackground(Color.white);
        gbcdatalabel.gridx = 7;
        gbcdatalabel.gridy = rowdatalabel;
        gbldatalabel.setConstraints(widthUnitsLabelTimers[ii], gbcdatalabel);
        dataLabelPanel.add(widthUnitsLabelTimers[ii]);
      }
      
      rowdatalabel++;
    }
    
    JScrollPane dataLabelScroll = new JScrollPane(dataLabelPanel);

    // Increase the scrolling unit increment
    blockInc = dataLabelScroll.getVerticalScrollBar().getUnitIncrement(1);
    blockInc = blockInc * 20; // Make scrolling affect a bit more data
    dataLabelScroll.getVerticalScrollBar().setUnitIncrement(blockInc);
    
    // Column Header Label
    colHeaderLabel = new JLabel("Rate and Timer Data");
    font = colHeaderLabel.getFont();
    size = font.getSize();
    size += 4.0f;
    newFont = font.deriveFont(size);
    colHeaderLabel.setFont(newFont);
    colHeaderLabel.setToolTipText("Displays Event Rates and Timer Delays and Reference.");
    
    colHeaderPanel = new WhiteJPanel();
    gblcolheader = new GridBagLayout();
    colHeaderPanel.setLayout(gblcolheader);
    colHeaderPanel.setBorder(BorderFactory.createLineBorder(Color.black));
    
    
    gbccolheader = new GridBagConstraints();
    gbccolheader.weightx = 0.5;
    gbccolheader.weighty = 0.5;
    gbccolheader.gridx = 0;
    gbccolheader.gridy = 0;
    gbccolheader.gridwidth = 1;
    
    gblcolheader.setConstraints(colHeaderLabel, gbccolheader);
    
    colHeaderPanel.add(colHeaderLabel);
    
    // Add the column header panel
    dataLabelScroll.setColumnHeaderView(colHeaderPanel);
    
    WhiteJPanel dataLabelScrollPanel = new WhiteJPanel(new BorderLayout());
    // The data panel is wider than the checkbox list (400 against 300 pixels) because its rows can
    // span up to eight columns.
    dataLabelScrollPanel.setPreferredSize(new Dimension(400,100));
    dataLabelScrollPanel.add(dataLabelScroll, BorderLayout.CENTER);
    
    gbccontrol.gridx = 0;
    gbccontrol.gridy = 1;
    gbccontrol.gridwidth = 1;
    gbccontrol.gridheight = 1;
    gbccontrol.fill = GridBagConstraints.VERTICAL;    
    gblcontrol.setConstraints(dataLabelScrollPanel, gbccontrol);
    
    controlPanel.add(dataLabelScrollPanel);

    
    
    
    
    // Configuration Buttons
    configPanel = new WhiteJPanel();

    // The configuration panel stacks a title in row 0 over the three-button row in row 1.
    GridBagLayout gblconfig = new GridBagLayout();
    configPanel.setLayout(gblconfig);

    GridBagConstraints gbcconfig = new GridBagConstraints();
    gbcconfig.weightx = 0.5;
    gbcconfig.weighty = 0.5;
    gbcconfig.gridx = 0;
    gbcconfig.gridy = 0;
    gbcconfig.gridwidth = 1;
    

    // Configuration Title
    JLabel tempJLabel = new JLabel("Configuration");
    font = tempJLabel.getFont();
    size = font.getSize();
    size += 4.0f;
    newFont = font.deriveFont(size);
    tempJLabel.setFont(newFont);
    tempJLabel.setToolTipText("<html>This Section allows users to save and restore configurations.</html>");
    gbcconfig.weightx = 0.5;
    gbcconfig.weighty = 0.5;
    gbcconfig.gridx = 0;
    gbcconfig.gridy = 0;
    gbcconfig.gridwidth = 1;
    gblconfig.setConstraints(tempJLabel, gbcconfig);
    configPanel.add(tempJLabel);

    
    // Configuration buttons
    configButtonPanel = new WhiteJPanel();
    
    GridBagLayout gblconfigbutton = new GridBagLayout();
    configButtonPanel.setLayout(gblconfigbutton);

    GridBagConstraints gbcconfigbutton = new GridBagConstraints();
    gbcconfigbutton.weightx = 0.5;
    gbcconfigbutton.weighty = 0.5;
    gbcconfigbutton.gridx = 0;
    gbcconfigbutton.gridy = 0;
    gbcconfigbutton.gridwidth = 1;
    
    gbcconfig.weightx = 0.5;
    gbcconfig.weighty = 0.5;
    gbcconfig.gridx = 0;
    gbcconfig.gridy = 1;
    gbcconfig.gridwidth = 1;
    gblconfig.setConstraints(configButtonPanel, gbcconfig);
    configPanel.add(configButtonPanel);
    
    readConfigButton = new JButton("Read");
    ActionListener readConfigButtonListener = new ReadConfigButtonListener();
    readConfigButton.addActionListener(readConfigButtonListener);
    readConfigButton.setBackground(Color.WHITE);
    readConfigButton.setToolTipText("<html>Read a Saved Configuration</html>");
    gbcconfigbutton.gridx = 0;
    gbcconfigbutton.gridy = 0;
    gbcconfigbutton.gridwidth = 1;
    gbcconfigbutton.gridheight = 1;
    // 3-pixel left and right insets space the Read, Save and Delete buttons apart in the single
    // button row.
    gbcconfigbutton.insets = new Insets(0,3,0,3);
    gblconfigbutton.setConstraints(readConfigButton, gbcconfigbutton);
    configButtonPanel.add(readConfigButton);
    
    saveConfigButton = new JButton("Save");
    ActionListener saveConfigButtonListener = new SaveConfigButtonListener();
    saveConfigButton.addActionListener(saveConfigButtonListener);
    saveConfigButton.setBackground(Color.WHITE);
    saveConfigButton.setToolTipText("<html>Save a Saved Configuration</html>");
    gbcconfigbutton.gridx = 1;
    gbcconfigbutton.gridy = 0;
    gbcconfigbutton.gridwidth = 1;
    gbcconfigbutton.gridheight = 1;
    gbcconfigbutton.insets = new Insets(0,3,0,3);
    gblconfigbutton.setConstraints(saveConfigButton, gbcconfigbutton);
    configButtonPanel.add(saveConfigButton);
    
    deleteConfigButton = new JButton("Delete");
    ActionListener deleteConfigButtonListener = new DeleteConfigButtonListener();
    deleteConfigButton.addActionListener(deleteConfigButtonListener);
    deleteConfigButton.setBackground(Color.WHITE);
    deleteConfigButton.setToolTipText("<html>Delete a Save Configuration</html>");
    gbcconfigbutton.gridx = 2;
    gbcconfigbutton.gridy = 0;
    gbcconfigbutton.gridwidth = 1;
    gbcconfigbutton.gridheight = 1;
    gbcconfigbutton.insets = new Insets(0,3,0,3);
    gblconfigbutton.setConstraints(deleteConfigButton, gbcconfigbutton);
    configButtonPanel.add(deleteConfigButton);
    

    gbccontrol.gridx = 1;
    gbccontrol.gridy = 0;
    gbccontrol.gridwidth = 1;
    gbccontrol.gridheight = 1;
    // NONE fill keeps the configuration panel at its natural size instead of stretching it across
    // the cell.
    gbccontrol.fill = GridBagConstraints.NONE;    
    gblcontrol.setConstraints(configPanel, gbccontrol);
    controlPanel.add(configPanel);
    
    
    
    // Input Time Labels and Values
    
    textAndButtonPanel = new WhiteJPanel();

    GridBagLayout gbltextandbutton = new GridBagLayout();
    textAndButtonPanel.setLayout(gbltextandbutton);

    GridBagConstraints gbctextandbutton = new GridBagConstraints();
    gbctextandbutton.weightx = 0.5;
    gbctextandbutton.weighty = 0.5;
    gbctextandbutton.gridx = 0;
    gbctextandbutton.gridy = 0;
    gbctextandbutton.gridwidth = 1;
    
    // Plot Widths Checkbox
    plotWidthsCB = new JCheckBox("Plot Widths", true);
    plotWidthsCB.setBackground(Color.white);
    // Shares CheckBoxListener with the event and timer checkboxes, so toggling it also detaches
    // the saved configuration and replots.
    plotWidthsCB.addActionListener(checkBoxListener);
    font = plotWidthsCB.getFont();
    size = font.getSize();
    size += 4.0f;
    newFont = font.deriveFont(size);
    plotWidthsCB.setFont(newFont);
    plotWidthsCB.setToolTipText("Plot Timer Widths?");
    gbctextandbutton.gridx = 0;
    gbctextandbutton.gridy = 0;
    gbctextandbutton.gridwidth = 1;
    gbctextandbutton.gridheight = 1;
    gbltextandbutton.setConstraints(plotWidthsCB, gbctextandbutton);
    textAndButtonPanel.add(plotWidthsCB);
    
    
    
    
    // Text Fields
    TextCaretListener textCaretListener = new TextCaretListener();
    
    // A single column with as many rows as needed. The labels sit in CENTER and the fields at
    // LINE_END of inputTimePanel, so the start and stop rows line up.
    WhiteJPanel inputTimeLabelPanel = new WhiteJPanel(new GridLayout(0,1));
    
    JLabel startTimeLabel = new JLabel("Start Time (ms)");
    font = startTimeLabel.getFont();
    size = font.getSize();
    size += 4.0f;
    newFont = font.deriveFont(size);
    startTimeLabel.setFont(newFont);
    startTimeLabel.setToolTipText("<html>Start Time of plot.<p>t=0 is defined to be the time at which a rep generator events line up.</html>");
    inputTimeLabelPanel.add(startTimeLabel);

    JLabel stopTimeLabel = new JLabel("Stop Time (ms)");
    stopTimeLabel.setFont(newFont);
    stopTimeLabel.setToolTipText("<html>Stop Time of plot.<p>t=0 is defined to be the time at which a rep generator events line up.</html>");
    inputTimeLabelPanel.add(stopTimeLabel);
    
    WhiteJPanel inputTimeFieldPanel = new WhiteJPanel(new GridLayout(0,1));
    
    startTimeTextField = new JFormattedTextField(inputTimeFormat);
    // Starts from the field defaults of 0 and 15 ms. Plot buttons and Enter read the value back as
    // a Number.
    startTimeTextField.setValue(new Double(startTime));
    startTimeTextField.addActionListener(new StartTimeListener() );
    startTimeTextField.addCaretListener(textCaretListener);
    font = startTimeTextField.getFont();
    size = font.getSize();
    size += 4.0f;
    newFont = font.deriveFont(size);
    startTimeTextField.setFont(newFont);
    startTimeTextField.setForeground(DARK_GREEN);
    inputTimeFieldPanel.add(startTimeTextField);
    
    stopTimeTextField = new JFormattedTextField(inputTimeFormat);
    stopTimeTextField.setValue(new Double(stopTime));
    stopTimeTextField.addActionListener(new StopTimeListener() );
    stopTimeTextField.setFont(newFont);
    stopTimeTextField.setForeground(DARK_GREEN);
    stopTimeTextField.addCaretListener(textCaretListener);
    inputTimeFieldPanel.add(stopTimeTextField);
    
    WhiteJPanel inputTimePanel = new WhiteJPanel(new BorderLayout());
    
    inputTimePanel.add(inputTimeLabelPanel,BorderLayout.CENTER);
    inputTimePanel.add(inputTimeFieldPanel,BorderLayout.LINE_END);

    gbctextandbutton.gridx = 0;
    gbctextandbutton.gridy = 1;
    gbctextandbutton.gridwidth = 1;
    // The time block spans rows 1 to 3, leaving rows 4 and 5 for the two plot buttons.
    gbctextandbutton.gridheight = 3;
    gbltextandbutton.setConstraints(inputTimePanel, gbctextandbutton);
    textAndButtonPanel.add(inputTimePanel); 
    
    
    plotButton = new JButton("Plot Matrix");
    ActionListener plotButtonListener = new PlotButtonListener();
    plotButton.addActionListener(plotButtonListener);
    font = plotButton.getFont();
    size = font.getSize();
    size += 4.0f;
    newFont = font.deriveFont(size);
    plotButton.setFont(newFont);
    plotButton.setBackground(DARK_GREEN);
    plotButton.setToolTipText("<html>Plot timers as a function of time with each element at a different vertical position.<p>The time origin is defined by the point at which all the rep generator events line up.</html>");
    gbctextandbutton.gridx = 0;
    gbctextandbutton.gridy = 4;
    gbctextandbutton.gridwidth = 1;
    gbctextandbutton.gridheight = 1;
    gbctextandbutton.insets = new Insets(3,0,3,0);
    gbltextandbutton.setConstraints(plotButton, gbctextandbutton);
    textAndButtonPanel.add(plotButton); 
    
    plotProjectionButton = new JButton("Plot Projection");
    ActionListener plotProjectionButtonListener = new PlotProjectionButtonListener();
    plotProjectionButton.addActionListener(plotProjectionButtonListener);
    font = plotProjectionButton.getFont();
    size = font.getSize();
    size += 4.0f;
    newFont = font.deriveFont(size);
    plotProjectionButton.setFont(newFont);
    plotProjectionButton.setBackground(DARK_GREEN);
    plotProjectionButton.setToolTipText("<html>Plot timers as a function of time at a single vertical position except where plot symbols overlap.<p>The time origin is defined by the point at which all the rep generator events line up.</html>");
    gbctextandbutton.gridx = 0;
    gbctextandbutton.gridy = 5;
    gbctextandbutton.gridwidth = 1;
    gbctextandbutton.gridheight = 1;
    gbctextandbutton.insets = new Insets(3,0,3,0);
    gbltextandbutton.setConstraints(plotProjectionButton, gbctextandbutton);
    textAndButtonPanel.add(plotProjectionButton); 
    
    
    
    gbccontrol.gridx = 1;
    gbccontrol.gridy = 1;
    gbccontrol.gridwidth = 1;
    // Spans rows 1 and 2 of the control grid, beside both the data panel and the rows below the
    // configuration panel.
    gbccontrol.gridheight = 2;
    gbccontrol.fill = GridBagConstraints.NONE;    
    gblcontrol.setConstraints(textAndButtonPanel, gbccontrol);
    controlPanel.add(textAndButtonPanel);


    
    
    
    
    
    
    // centerPanel was created by jbInit, which the parent class runs before this constructor body.
    centerPanel.add(controlPanel,BorderLayout.CENTER);

    // Same size as getDefaultSize, so the frame cannot be shrunk below its default.
    setMinimumSize(new Dimension(661,484));
    
    setVisible(false);
    setVisible(true);

    // Kick off the DAQ Jobs running
    
    // Taking Data
    initTakingDataDaqJob(updateTime);
    // Each job starts only if its init built one. Without a DAE connection the init warns in the
    // message window and leaves the field null, and daeStatusChange builds the jobs once the
    // connection comes up.
    if (takingDataJob != null) {
      startTakingDataDaqJob();
    }
    
    // Timer Delay Data
    initTimerDelayDaqJob(updateTime);
    if (timerDelayJob != null) {
      startTimerDelayDaqJob();
    }
    
    // Timer Width Data
    initTimerWidthDaqJob(updateTime);
    if (timerWidthJob != null) {
      startTimerWidthDaqJob();
    }
    
    // Timer Event Data
    initTimerEventDaqJob(updateTime);
    if (timerEventJob != null) {
      startTimerEventDaqJob();
    }
    
    // Kick off the display updater which runs for the rest of the lifetime of
    // the program.
    Timer displayTimer = new Timer();
    // The Timer thread only queues DisplayUpdater with invokeLater, so every widget update it
    // makes runs on the Swing event thread. The first run comes after 1 s, then one run about
    // every 1 s.
    final DisplayUpdater displayUpdater = new DisplayUpdater();
    displayTimer.schedule(new TimerTask() {
      @Override
      public void run() {
        SwingUtilities.invokeLater(displayUpdater);
      }
    }, 1000, 1000);
    
    // Registered after the widgets exist, since zoom events write to the time fields and the
    // plot-widths checkbox.
    zoom.addZoomListener(new ZoomActivationListener());
    
    // Write startup message to message window.
    messageWindow.info("Program Started", DARK_GREEN);

  }




  /**
   * This method jbInit() is called by the parent class JControlsFrame.
   * 
   * Some static objects in the container are created and added to the
   * container.
   * 
   * @exception Exception
   *              An exception may be thrown if there is a problem with any
   *              of the widgets defined in this method.
   */
  @Override
  protected void jbInit() throws Exception {
    // The content pane holds topPanel at NORTH, centerPanel at CENTER (filled later by the
    // constructor) and the message panel at SOUTH.
    this.getContentPane().setLayout( new BorderLayout() );

    // The Top Panel
    topPanel = new WhiteJPanel();

    GridBagLayout gbltop = new GridBagLayout();
    topPanel.setLayout(gbltop);

    GridBagConstraints gbctop = new GridBagConstraints();
    double defaultweightx = 0.5;
    double defaultweighty = 0.5;
    gbctop.weightx = defaultweightx;
    gbctop.weighty = defaultweighty;

    // Time Label
    timeLabel = new JLabel("No Data Yet");
    // Top row: temperature at x 0, title at x 1, clock at x 2. Both data labels show "No Data Yet"
    // until DisplayUpdater first runs.
    gbctop.gridx = 2;
    gbctop.gridy = 0;
    gbctop.gridwidth = 1;
    gbltop.setConstraints(timeLabel,gbctop);
    topPanel.add(timeLabel);

    // Title Label
    JLabel tempJLabel = new JLabel("HINS Timer Plot");
    JLabel titleLabel = tempJLabel;
    Font font = titleLabel.getFont();
    float size = font.getSize();
    size += 4.0f;
    Font newFont = font.deriveFont(size);
    tempJLabel.setFont(newFont);
    String titleLabelToolText = "<html>This program allows one to plot the various events, timers, and timer widths as a function of time.<p>The time origin is defined by the point at which all the rep generator events line up.</html>";
    tempJLabel.setToolTipText(titleLabelToolText);
    
    gbctop.gridx = 1;
    gbctop.gridy = 0;
    gbctop.gridwidth = 1;
    gbltop.setConstraints(tempJLabel,gbctop);
    topPanel.add(tempJLabel);
   
    // Temperature Label
    tempJLabel = new JLabel("No Data Yet");
    temperatureLabel = tempJLabel;
    gbctop.gridx = 0;
    gbctop.gridy = 0;
    gbctop.gridwidth = 1;
    gbltop.setConstraints(tempJLabel,gbctop);
    topPanel.add(tempJLabel);
    
    getContentPane().add(topPanel,BorderLayout.NORTH);

    centerPanel = new JPanel();
    centerPanel.setBackground(Color.WHITE);
    centerPanel.setLayout(new BorderLayout());

    getContentPane().add(centerPanel,BorderLayout.CENTER);

    
    
    
    
    
    // Messages
    
    // The Message Panel
    WhiteJPanel messagePanel = new WhiteJPanel();

    GridBagLayout gblmessage = new GridBagLayout();
    messagePanel.setLayout(gblmessage);

    GridBagConstraints gbcmessage = new GridBagConstraints();
    defaultweightx = 0.5;
    defaultweighty = 0.5;
    gbcmessage.weightx = defaultweightx;
    gbcmessage.weighty = defaultweighty;

    // Rows and Columns
    int row = 0;
    int col = 0;
    int ncol = 1;

    // Message Label
    tempJLabel = new JLabel("Messages");
    font = tempJLabel.getFont();
    size = font.getSize();
    // The message heading is only 2 points larger, smaller than the 4-point step used elsewhere.
    size += 2.0f;
    newFont = font.deriveFont(size);
    tempJLabel.setFont(newFont);
    gbcmessage.gridx = col;
    gbcmessage.gridy = row;
    gbcmessage.gridwidth = ncol;
    gblmessage.setConstraints(tempJLabel,gbcmessage);
    messagePanel.add(tempJLabel);

    row++;
    // Created here because the constructor and every job init method write to it, and they run
    // after jbInit.
    messageWindow = new ApplicationMessageWindow(4,80);
    gbcmessage.gridx = col;
    gbcmessage.gridy = row;
    gbcmessage.gridwidth = ncol;
    gblmessage.setConstraints(messageWindow,gbcmessage);
    messagePanel.add(messageWindow);
    
    row++;

    
    
    getContentPane().add(messagePanel,BorderLayout.SOUTH);

    
    
    // This needs to be added for wherever this program is instantiated.
    ApplicationManager.getDaeSupport().addDaeConnectionListener(this);

  }

  

  /**
   * SafeClose.
   * 
   * Stops the DAQ jobs before closing.
   */
  @Override
  protected void safeClose() {

    // Each job is stopped on its own, and any exception from stop() is ignored, so a failure on
    // one job doesn't keep the others running.
    if(takingDataJob != null) {
      try {
        takingDataJob.stop();
      }
      catch(Exception e) {
      }
    }
    
    // Cleared whether or not stop() succeeded, so later code sees no job.
    takingDataJob = null;

    if(timerDelayJob != null) {
      try {
        timerDelayJob.stop();
      }
      catch(Exception e) {
      }
    }
    
    timerDelayJob = null;

    if(timerWidthJob != null) {
      try {
        timerWidthJob.stop();
      }
      catch(Exception e) {
      }
    }
    
    timerWidthJob = null;

    if(timerEventJob != null) {
      try {
        timerEventJob.stop();
      }
      catch(Exception e) {
      }
    }

    timerEventJob = null;
    
    System.out.println("HINSTimerPlot safe close");
    
    // The parent's close runs only after all four jobs have been stopped and cleared.
    super.safeClose();

  }

  /**
   * Gets the default size.
   * 
   * @return the default size
   */
  @Override
  public Dimension getDefaultSize() {
    // Same dimensions as the minimum size set in the constructor.
    return new Dimension(661, 484);
  }

  /** {@inheritDoc} */
  @Override
  public void settingsLockChange(boolean newVal) {
  }

  /** {@inheritDoc} */
  @Override
  public void daeException(Exception exception) {
  }

  /**
   * DAE Status Change.
   */
  @Override
  public void daeStatusChange(short oldStatus, short newStatus) {

    // Status DAE_CONNECTED builds and starts all four jobs, and each init replaces its job field
    // with a new job. Any other status stops the jobs and clears them.
    if (newStatus == AbstractDaeSupport.DAE_CONNECTED) {
      
      //  Taking Data
      initTakingDataDaqJob(updateTime);
      // Each start is guarded because the init method leaves the field untouched if the connection
      // check fails.
      if (takingDataJob != null) {
        startTakingDataDaqJob();
      }
      
      // Timer Delay Data
      initTimerDelayDaqJob(updateTime);
      if (timerDelayJob != null) {
        startTimerDelayDaqJob();
      }
      
      // Timer Width Data
      initTimerWidthDaqJob(updateTime);
      if (timerWidthJob != null) {
        startTimerWidthDaqJob();
      }
      
      // Timer Event Data
      initTimerEventDaqJob(updateTime);
      if (timerEventJob != null) {
        startTimerEventDaqJob();
      }

    } else if (newStatus != AbstractDaeSupport.DAE_CONNECTED) {
      
      // Taking Data
      if(takingDataJob != null) {
        // stop() failures are ignored, and the field is cleared either way, so the next
        // DAE_CONNECTED builds a fresh job.
        try {
          takingDataJob.stop();
        }
        catch(Exception e) {
        }
      }
      
      takingDataJob = null;

      // Timer Delay Data
      if(timerDelayJob != null) {
        try {
          timerDelayJob.stop();
        }
        catch(Exception e) {
        }
      }

      timerDelayJob = null;

      // Timer Width Data
      if(timerWidthJob != null) {
        try {
          timerWidthJob.stop();
        }
        catch(Exception e) {
        }
      }

      timerWidthJob = null;
      
      // Timer Event Data
      if(timerEventJob != null) {
        try {
          timerEventJob.stop();
        }
        catch(Exception e) {
        }
      }

      timerEventJob = null;
      
    }

  }

  
  
  
  // Taking Data Monitoring
  // ---------------------------------------------------------------------------
  
  // Taking Data Structures
  class DataPoint {
    /**
     * 0 means the reading is valid. Any other value is the ACNET error code, and the reading is
     * then stored as 0.0 and must not be used.
     */
    public int error;
    public double reading;

    DataPoint(int errorin, double reading) {
      this.error = errorin;
      this.reading = reading;
    }
  }

  /**
   * Initializes the taking data daq job.
   * 
   * @param updateTime
   *          the update time
   */
  public void initTakingDataDaqJob(long updateTime) {

    // Without a connection it warns in red and returns, leaving takingDataJob as it was. In the
    // constructor that means null, so the start call is skipped.
    if(!ApplicationManager.getDaeSupport().isConnected()) {
      String s = "Not Connected to a DAE---Please connect";
      System.out.println(s);
      messageWindow.warning(s, Color.RED);
      return;
    }

    // The disposition passes each reading to TakingDataCallback, which fills takingDataReadings.
    DelegatingCallbackDisposition disposition = new DelegatingCallbackDisposition(
        new TakingDataCallback());

    DaqUser daqUser = (DaqUser) ApplicationManager.getDaeSupport()
        .getDaqUser();

    DataSource dataSource = new AcceleratorSource();
    // Collects on a fixed time interval of updateTime ms; both callers pass 1000.
    DeltaTimeEvent dataEvent = new DeltaTimeEvent(updateTime);

    DaqJobControl daqJobControl = new DaqJobControl();

    AcceleratorDevicesItem dataItem = new AcceleratorDevicesItem();

    for (int ii = 0; ii < takingDataDevices.length; ii++) {
      // Empty names are skipped, so only real devices join the request.
      if (takingDataDevices[ii].length() > 0) {
        AcceleratorDevice ad = new AcceleratorDevice(takingDataDevices[ii], 12, 0, 0);
        dataItem.addDevice(ad);
      }
    }

    // The job is only built here; startTakingDataDaqJob must be called to begin collection.
    takingDataJob = new DaqJob(dataSource, disposition, dataItem,
        dataEvent, daqUser, daqJobControl);

  }

  /**
   * Start the taking data daq job.
   */
  public void startTakingDataDaqJob() {

    // Nothing to start when init returned early without a connection.
    if (takingDataJob == null) {
      return;
    }

    try {
      // waitForSetup blocks the caller until setup completes. Any exception is printed and
      // swallowed, and the field keeps the job.
      takingDataJob.start();
      takingDataJob.waitForSetup();
    } catch (Exception e) {
      System.out.println("Exception starting taking data daq job: "
          + e.getMessage());
    }
  }

  /**
   * Stores each taking data reading, or its error, by device name.
   */
  class TakingDataCallback implements ReadingCallback {

    @Override
    public void reading(WhatDaq device, int element, int error,
        java.util.Date timestamp, CollectionContext cc, double reading) {

      // A good reading replaces the stored DataPoint under the trimmed name, the same form as the
      // names in takingDataDevices.
      if (error == 0) {
        String key = device.getDeviceName().trim();
        takingDataReadings.remove(key);
        takingDataReadings.put(key, new DataPoint(error, reading));
      } else {
        // On an error the message goes to the Status widget and the message window in red. A
        // DataPoint with the error and a 0.0 reading is stored, so the device counts as bad until
        // a good reading replaces it.
        String s = new String(device.getDeviceName().trim() + " Error---"
            + AcnetError.getText(error));
        getWidget("Status").setText(s);
        messageWindow.warning(s, Color.red);
        String key = device.getDeviceName().trim();
        takingDataReadings.remove(key);
        takingDataReadings.put(key, new DataPoint(error, 0.0));
      }

    }

  }
  
  // ---------------------------------------------------------------------------
  
  
  
  
  
  
  // Timer Delay Monitoring
  // ---------------------------------------------------------------------------
  
  /**
   * Initializes the timer delay daq job.
   * 
   * @param updateTime
   *          the update time
   */
  public void initTimerDelayDaqJob(long updateTime) {

    // Same connection check, job shape and one-second period as the taking-data job, over
    // TimerDefinition.delayDevices.
    if(!ApplicationManager.getDaeSupport().isConnected()) {
      String s = "Not Connected to a DAE---Please connect";
      System.out.println(s);
      messageWindow.warning(s, Color.RED);
      return;
    }

    DelegatingCallbackDisposition disposition = new DelegatingCallbackDisposition(
        new TimerDelayCallback());

    DaqUser daqUser = (DaqUser) ApplicationManager.getDaeSupport()
        .getDaqUser();

    DataSource dataSource = new AcceleratorSource();
    DeltaTimeEvent dataEvent = new DeltaTimeEvent(updateTime);

    DaqJobControl daqJobControl = new DaqJobControl();

    AcceleratorDevicesItem dataItem = new AcceleratorDevicesItem();

    for (int ii = 0; ii < TimerDefinition.delayDevices.length; ii++) {
      if (TimerDefinition.delayDevices[ii].length() > 0) {
        // Delay devices are requested in array order, but readings come back keyed by name, so
        // order does not matter to the callback.
        AcceleratorDevice ad = new AcceleratorDevice(TimerDefinition.delayDevices[ii], 12, 0, 0);
        dataItem.addDevice(ad);
      }
    }

    timerDelayJob = new DaqJob(dataSource, disposition, dataItem,
        dataEvent, daqUser, daqJobControl);

  }

  /**
   * Start the timer delay daq job.
   */
  public void startTimerDelayDaqJob() {

    // Skips starting when no job was built.
    if (timerDelayJob == null) {
      return;
    }

    try {
      timerDelayJob.start();
      timerDelayJob.waitForSetup();
    } catch (Exception e) {
      System.out.println("Exception starting timer delay data daq job: "
          + e.getMessage());
    }
  }

  /**
   * Stores each timer delay reading, or its error, by device name.
   */
  class TimerDelayCallback implements ReadingCallback {

    @Override
    public void reading(WhatDaq device, int element, int error,
        java.util.Date timestamp, CollectionContext cc, double reading) {

      // Valid delay readings are stored by trimmed name, matching the delayDevices entries that
      // createPlotData and DisplayUpdater look up.
      if (error == 0) {
        String key = device.getDeviceName().trim();
        timerDelayReadings.remove(key);
        timerDelayReadings.put(key, new DataPoint(error, reading));
      } else {
        // An errored delay reading is reported and stored as an error with 0.0, which marks that
        // timer's data as bad in createPlotData.
        String s = new String(device.getDeviceName().trim() + " Error---"
            + AcnetError.getText(error));
        getWidget("Status").setText(s);
        messageWindow.warning(s, Color.red);
        String key = device.getDeviceName().trim();
        timerDelayReadings.remove(key);
        timerDelayReadings.put(key, new DataPoint(error, 0.0));
      }

    }

  }
  
  // ---------------------------------------------------------------------------

  
  
  
  
  // Timer Width Monitoring
  // ---------------------------------------------------------------------------
  
  /**
   * Initializes the timer width daq job.
   * 
   * @param updateTime
   *          the update time
   */
  public void initTimerWidthDaqJob(long updateTime) {

    // Same pattern as the delay job, over TimerDefinition.widthDevices.
    if(!ApplicationManager.getDaeSupport().isConnected()) {
      String s = "Not Connected to a DAE---Please connect";
      System.out.println(s);
      messageWindow.warning(s, Color.RED);
      return;
    }

    DelegatingCallbackDisposition disposition = new DelegatingCallbackDisposition(
        new TimerWidthCallback());

    DaqUser daqUser = (DaqUser) ApplicationManager.getDaeSupport()
        .getDaqUser();

    DataSource dataSource = new AcceleratorSource();
    DeltaTimeEvent dataEvent = new DeltaTimeEvent(updateTime);

    DaqJobControl daqJobControl = new DaqJobControl();

    AcceleratorDevicesItem dataItem = new AcceleratorDevicesItem();

    for (int ii = 0; ii < TimerDefinition.widthDevices.length; ii++) {
      // Empty width names are skipped, so timers without a width device add nothing to this
      // request.
      if (TimerDefinition.widthDevices[ii].length() > 0) {
        AcceleratorDevice ad = new AcceleratorDevice(TimerDefinition.widthDevices[ii], 12, 0, 0);
        dataItem.addDevice(ad);
      }
    }

    timerWidthJob = new DaqJob(dataSource, disposition, dataItem,
        dataEvent, daqUser, daqJobControl);

  }

  /**
   * Start the timer width daq job.
   */
  public void startTimerWidthDaqJob() {

    if (timerWidthJob == null) {
      return;
    }

    try {
      timerWidthJob.start();
      timerWidthJob.waitForSetup();
    } catch (Exception e) {
      System.out.println("Exception starting timer width data daq job: "
          + e.getMessage());
    }
  }

  /**
   * Stores each timer width reading, or its error, by device name.
   */
  class TimerWidthCallback implements ReadingCallback {

    @Override
    public void reading(WhatDaq device, int element, int error,
        java.util.Date timestamp, CollectionContext cc, double reading) {

      // Valid widths are stored under the width device's trimmed name.
      if (error == 0) {
        String key = device.getDeviceName().trim();
        timerWidthReadings.remove(key);
        timerWidthReadings.put(key, new DataPoint(error, reading));
      } else {
        // An error is reported and stored with a 0.0 reading. createPlotData treats it as bad only
        // for timers whose widthExist flag is true.
        String s = new String(device.getDeviceName().trim() + " Error---"
            + AcnetError.getText(error));
        getWidget("Status").setText(s);
        messageWindow.warning(s, Color.red);
        String key = device.getDeviceName().trim();
        timerWidthReadings.remove(key);
        timerWidthReadings.put(key, new DataPoint(error, 0.0));
      }

    }

  }
  
  // ---------------------------------------------------------------------------
  
  
  
  
  
  // Timer Event Monitoring
  // ---------------------------------------------------------------------------
  
  /**
   * Initializes the timer event daq job.
   * 
   * @param updateTime
   *          the update time
   */
  public void initTimerEventDaqJob(long updateTime) {

    // Same pattern again, over TimerDefinition.eventDevices.
    if(!ApplicationManager.getDaeSupport().isConnected()) {
      String s = "Not Connected to a DAE---Please connect";
      System.out.println(s);
      messageWindow.warning(s, Color.RED);
      return;
    }

    DelegatingCallbackDisposition disposition = new DelegatingCallbackDisposition(
        new TimerEventCallback());

    DaqUser daqUser = (DaqUser) ApplicationManager.getDaeSupport()
        .getDaqUser();

    DataSource dataSource = new AcceleratorSource();
    DeltaTimeEvent dataEvent = new DeltaTimeEvent(updateTime);

    DaqJobControl daqJobControl = new DaqJobControl();

    AcceleratorDevicesItem dataItem = new AcceleratorDevicesItem();

    for (int ii = 0; ii < TimerDefinition.eventDevices.length; ii++) {
      // Empty event names are skipped, like the other device lists.
      if (TimerDefinition.eventDevices[ii].length() > 0) {
        AcceleratorDevice ad = new AcceleratorDevice(TimerDefinition.eventDevices[ii], 12, 0, 0);
        dataItem.addDevice(ad);
      }
    }

    timerEventJob = new DaqJob(dataSource, disposition, dataItem,
        dataEvent, daqUser, daqJobControl);

  }

  /**
   * Start the timer event daq job.
   */
  public void startTimerEventDaqJob() {

    if (timerEventJob == null) {
      return;
    }

    try {
      timerEventJob.start();
      timerEventJob.waitForSetup();
    } catch (Exception e) {
      System.out.println("Exception starting timer event data daq job: "
          + e.getMessage());
    }
  }

  /**
   * Stores each timer event reading, or its error, by device name.
   */
  class TimerEventCallback implements ReadingCallback {

    @Override
    public void reading(WhatDaq device, int element, int error,
        java.util.Date timestamp, CollectionContext cc, double reading) {

      // Event readings are stored as doubles here and turned into ints by createPlotData and
      // DisplayUpdater.
      if (error == 0) {
        String key = device.getDeviceName().trim();
        timerEventReadings.remove(key);
        timerEventReadings.put(key, new DataPoint(error, reading));
      } else {
        // An errored event reading marks the timer as bad, because createPlotData requires an
        // error-free event for every timer.
        String s = new String(device.getDeviceName().trim() + " Error---"
            + AcnetError.getText(error));
        getWidget("Status").setText(s);
        messageWindow.warning(s, Color.red);
        String key = device.getDeviceName().trim();
        timerEventReadings.remove(key);
        timerEventReadings.put(key, new DataPoint(error, 0.0));
      }

    }

  }
  
  /**
   * Creates the data for the plots.
   * 
   * @return the data for the plots
   */
  public PlotData createPlotData() {

    DataPoint data1;
    
    double acRate = 0.0;
    boolean acRateGood = false;
    data1 = takingDataReadings.get(takingDataDevices[indexRateEventAC]);
    // A rate is good only when a reading exists and its error is 0. Before the first callback
    // there is no entry, so it counts as bad with rate 0.0.
    if((data1 != null) && (data1.error) == 0) {
      acRate = data1.reading;
      acRateGood = true;
    }
    double abRate = 0.0;
    boolean abRateGood = false;
    data1 = takingDataReadings.get(takingDataDevices[indexRateEventAB]);
    if((data1 != null) && (data1.error) == 0) {
      abRate = data1.reading;
      abRateGood = true;
    }
    
    // Every array is indexed by timer and sized by delayDevices, so widthDevices, eventDevices and
    // widthExist must have at least that many entries.
    double[] timerDelays  = new double[TimerDefinition.delayDevices.length];
    double[] timerWidths  = new double[TimerDefinition.delayDevices.length];
    int[] timerEvents     = new int[TimerDefinition.delayDevices.length];
    boolean[] timerDataGood = new boolean[TimerDefinition.delayDevices.length];
    
    for(int ii=0;ii<TimerDefinition.delayDevices.length;ii++) {
      // Defaults stay in place for any timer that fails the check below: delay 0.0, width 0.0,
      // event 0 and not good.
      timerDelays[ii]   = 0.0;
      timerWidths[ii]   = 0.0;
      timerEvents[ii]   = 0;
      timerDataGood[ii] = false;
      
      data1 = timerDelayReadings.get(TimerDefinition.delayDevices[ii]);
      DataPoint data2 = timerWidthReadings.get(TimerDefinition.widthDevices[ii]);
      DataPoint data3 = timerEventReadings.get(TimerDefinition.eventDevices[ii]);
      
      // Needs error-free delay and event readings, plus an error-free width reading only when
      // widthExist[ii] is true. For example, with widthExist false and no width reading the timer
      // is good with width 0.0; with widthExist true and no width reading it stays bad.
      if((data1 != null) &&
         (data3 != null) &&
         ((data2 != null) || !TimerDefinition.widthExist[ii]) &&
         ((data1.error) == 0) &&
         ((data3.error) == 0) &&
         ((data2 == null) || !TimerDefinition.widthExist[ii] || ((data2.error) == 0))) {
        timerDelays[ii] = data1.reading;
        // Events are truncated to int, so a reading of 26.0 becomes event 26.
        timerEvents[ii] = (int)data3.reading;
        // The width is copied whenever a width reading exists, even for a timer whose widthExist
        // flag is false.
        if(data2 != null) {
          timerWidths[ii] = data2.reading;
        }
        timerDataGood[ii] = true;
      }
    }  // for
    
    PlotData plotData = new PlotData(acRate, acRateGood,
                                     abRate, abRateGood,
                                     timerDelays, timerWidths, timerEvents,
                                     timerDataGood);
    
    return plotData;

  }
  
  // ---------------------------------------------------------------------------
  
  class DisplayUpdater extends TimerTask {

    /**
     * The Constructor.
     * 
     * Use this constructor to provide info to the overloaded run() function.
     */
    DisplayUpdater() {
      
    }

    /**
     * The run() method is called once a second by the display timer.
     */
    @Override
    public void run() {

      String label;
      
      // Time
      Calendar calendar = Calendar.getInstance();
      // The clock shows local time from Calendar.getInstance(), formatted by simpleDateFormat.
      timeLabel.setText(simpleDateFormat.format(calendar.getTime()));

      // Display temperature
      DataPoint data = takingDataReadings.get(takingDataDevices[0]);
      // Only changes once a reading exists. For example, 72.456 shows as "72.46" followed by the
      // degree sign and F in dark green; an errored reading shows a red "Error".
      if (data != null) {
        if (data.error == 0) {
          label = "<html><font color = black>Outside Temperature: <font color = #00c000> "
              + nf.format(data.reading) + "\u00b0" + "F" + "</html>";
          temperatureLabel.setText(label);
        } else {
          label = "<html><font color = black>Outside Temperature: <font color = red> Error</html>";
          temperatureLabel.setText(label);
        }
      }
      
      String dataLabel;
      String dataLabel1;
      String dataLabel2;
      String htmlBegin = "<html>";
      String htmlEnd = "</html>";
      String htmlDarkGreen = "<font color = #00c000>";
      String htmlRed = "<font color = red>";
      String sError = "Error";
      
      // Event rates
      dataLabel1 = htmlBegin;
      // A missing reading and an errored reading both show a red "Error", so an "Error" right
      // after startup only means no data has come in yet.
      data = takingDataReadings.get(takingDataDevices[indexRateEventAC]);
      if(data != null) {
        if (data.error == 0) {
          dataLabel2 = htmlDarkGreen + dataPanelFormat.format(data.reading);
        }
        else {
          dataLabel2 = htmlRed + sError;
        }
      } else {
        dataLabel2 = htmlRed + sError;
      }
      dataLabel = dataLabel1 + dataLabel2 + htmlEnd;
      dataRateLabelAC.setText(dataLabel);
      
      dataLabel1 = htmlBegin;
      data = takingDataReadings.get(takingDataDevices[indexRateEventAB]);
      if(data != null) {
        if (data.error == 0) {
          dataLabel2 = htmlDarkGreen + dataPanelFormat.format(data.reading);
        }
        else {
          dataLabel2 = htmlRed + sError;
        }
      } else {
        dataLabel2 = htmlRed + sError;
      }
      dataLabel = dataLabel1 + dataLabel2 + htmlEnd;
      dataRateLabelAB.setText(dataLabel);
      
      for(int ii=0; ii<TimerDefinition.delayDevices.length; ii++) {
        
        // Timer delays
        dataLabel1 = htmlBegin;
        // Delays use the same three-decimal format as the rates.
        data = timerDelayReadings.get(TimerDefinition.delayDevices[ii]);
        if(data != null) {
          if (data.error == 0) {
            dataLabel2 = htmlDarkGreen + dataPanelFormat.format(data.reading);
          }
          else {
            dataLabel2 = htmlRed + sError;
          }
        } else {
          dataLabel2 = htmlRed + sError;
        }
        dataLabel = dataLabel1 + dataLabel2 + htmlEnd;
        dataDelayLabelTimers[ii].setText(dataLabel);
        
        // Timer events
        dataLabel1 = htmlBegin;
        data = timerEventReadings.get(TimerDefinition.eventDevices[ii]);
        if(data != null) {
          if (data.error == 0) {
            int event = (int)data.reading;
            // Events are shown in hexadecimal, so a reading of 26.0 displays as "1a".
            dataLabel2 = htmlDarkGreen + Integer.toHexString(event);
          }
          else {
            dataLabel2 = htmlRed + sError;
          }
        } else {
          dataLabel2 = htmlRed + sError;
        }
        dataLabel = dataLabel1 + dataLabel2 + htmlEnd;
        dataEventLabelTimers[ii].setText(dataLabel);
        
        // Timer widths
        if(TimerDefinition.widthExist[ii]) {
          // Null for timers that have no width cell.
          if (dataWidthLabelTimers[ii] != null) {
            dataLabel1 = htmlBegin;
            data = timerWidthReadings.get(TimerDefinition.widthDevices[ii]);
            if(data != null) {
              if (data.error == 0) {
                dataLabel2 = htmlDarkGreen + dataPanelFormat.format(data.reading);
              }
              else {
                dataLabel2 = htmlRed + sError;
              }
            } else {
              dataLabel2 = htmlRed + sError;
            }
            dataLabel = dataLabel1 + dataLabel2 + htmlEnd;
            dataWidthLabelTimers[ii].setText(dataLabel);
          }
        }
        
      }
      
      // Ascertain if all the data is good.
      PlotData plotData = createPlotData();
      // True only when both rates and every timer are good; a single bad device drops the time
      // lists from every tooltip.
      boolean displayData = plotData.isABRateGood() && plotData.isACRateGood();
      for(int ii=0; ii<TimerDefinition.delayDevices.length; ii++) {
        displayData = displayData && plotData.isTimerDataGood(ii);
      }
      
      double abRate = 0.0;
      double acRate = 0.0;
      double[] delays = null;
      int[] events = null;
      double[] widths = null;
      double[] times = null;
      
      // The arrays stay null otherwise, and each PlotTimes call below runs only under the same
      // flag.
      if(displayData) {
        abRate = plotData.getABRate();
        acRate = plotData.getACRate();
        delays = plotData.getTimerDelays();
        events = plotData.getTimerEvents();
        widths = plotData.getTimerWidths();
      }
      
      // Display times
      StringBuffer sb;
      
      sb = new StringBuffer(htmlBegin + dataNameLabelToolTextAC);
      if(displayData) {
        // Lists the times of the A->C event within the current start and stop bounds, using both
        // measured rates.
        times = PlotTimes.repRateGeneratorEventTimes(startTime, stopTime, TimerPlotDefinition.events[TimerPlotDefinition.indexAC], acRate, abRate);
        sb.append(getToolTipData(times));
      }
      sb.append(htmlEnd);
      dataNameLabelAC.setToolTipText(sb.toString());

      sb = new StringBuffer(htmlBegin + dataNameLabelToolTextAB);
      if(displayData) {
        times = PlotTimes.repRateGeneratorEventTimes(startTime, stopTime, TimerPlotDefinition.events[TimerPlotDefinition.indexAB], acRate, abRate);
        sb.append(getToolTipData(times));
      }
      sb.append(htmlEnd);
      dataNameLabelAB.setToolTipText(sb.toString());

      for(int ii=0; ii<TimerDefinition.delayDevices.length;ii++) {
        sb = new StringBuffer(htmlBegin + dataNameLabelToolTextTimers[ii]);
        if(displayData) {
          // Timer times depend on that timer's index plus the full delay, event and width arrays.
          // Plots are then refreshed by updatePlots at the end of every run.
          times = PlotTimes.timerTimes(startTime, stopTime, ii, acRate, abRate, delays, events, widths);
          sb.append(getToolTipData(times));
        }
        sb.append(htmlEnd);
        dataNameLabelTimers[ii].setToolTipText(sb.toString());
      }
      
      // Update plots
      updatePlots();
      
    }
    
    /**
     * Builds an HTML tooltip fragment with at most 10 formatted times separated by " , ".
     */
    private String getToolTipData(double[] times) {
      StringBuffer sb = new StringBuffer();
      // An empty array yields an empty string, so the tooltip keeps only its base text.
      if(times.length > 0) {
        int num = times.length;
        int numMax = 10;
        if(num > numMax) {
          num = numMax;
        }
        
        sb.append("<p><font color = #00c000>");
        for(int ii=0; ii<num; ii++) {
          sb.append(dataPanelFormat.format(times[ii]));
          if(ii != (num-1)) {
            sb.append(" , ");
          }
        }
        // For example, 12 times show the first 10 followed by " , ...", while exactly 10 show all
        // ten with no ellipsis.
        if(times.length > numMax) {
          sb.append(" , ...");
        }
      }
      return sb.toString();
    }
    
  } // class DisplayUpdater
  
  // ---------------------------------------------------------------------------
  
  // Plot Button
  class PlotButtonListener implements ActionListener {
    /**
     * The constructor.
     */
    PlotButtonListener() {
    }

    /**
     * Called when button is pushed.
     * 
     * @param evt
     *          the evt
     */
    @Override
    public void actionPerformed(ActionEvent evt) {

      if (evt.getSource() == plotButton) {
        // Writing the parsed value back makes the field show it in inputTimeFormat.
        startTime = ((Number) startTimeTextField.getValue()).doubleValue();
        startTimeTextField.setValue(new Double(startTime));
        stopTime = ((Number) stopTimeTextField.getValue()).doubleValue();
        stopTimeTextField.setValue(new Double(stopTime));
        
        // the plot definition may adjust the start and stop times
        
        TimerPlotDefinition timerPlotDefinition = createTimerPlotDefinition();
        // Any bounds adjusted by the plot definition are copied back so the fields, the fields'
        // values and the plot agree.
        if((timerPlotDefinition.getStartTime() != startTime) ||
           (timerPlotDefinition.getStopTime() != stopTime)) {
          startTime = timerPlotDefinition.getStartTime();
          stopTime  = timerPlotDefinition.getStopTime();
          startTimeTextField.setValue(new Double(startTime));
          stopTimeTextField.setValue(new Double(stopTime));
        }
        
        PlotData plotData = createPlotData();
        
        // An open window is replotted in place. If the window is open but fwTimerPlot is null,
        // nothing happens; otherwise a new window is created, sharing fwDataFWTimerPlot and the
        // zoom.
        if(fwDataFWTimerPlot.isOpen()) {
          if(fwTimerPlot != null) {
            fwTimerPlot.plot(timerPlotDefinition, plotData);
          }
        }
        else {
          fwTimerPlot = new FWTimerPlot(fwDataFWTimerPlot,
                                        timerPlotDefinition,
                                        plotData, 
                                        zoom);
        }
      }
      
    } // actionPerformed
  } // class PlotButtonListener

  // Plot Projection Button
  class PlotProjectionButtonListener implements ActionListener {
    /**
     * The constructor.
     */
    PlotProjectionButtonListener() {
    }

    /**
     * Called when button is pushed.
     * 
     * @param evt
     *          the evt
     */
    @Override
    public void actionPerformed(ActionEvent evt) {

      if (evt.getSource() == plotProjectionButton) {
        // Same steps as the matrix plot button, but for the projection window and its own FWData.
        startTime = ((Number) startTimeTextField.getValue()).doubleValue();
        startTimeTextField.setValue(new Double(startTime));
        stopTime = ((Number) stopTimeTextField.getValue()).doubleValue();
        stopTimeTextField.setValue(new Double(stopTime));
        
        // the plot definition may adjust the start and stop times
        
        TimerPlotDefinition timerPlotDefinition = createTimerPlotDefinition();
        if((timerPlotDefinition.getStartTime() != startTime) ||
           (timerPlotDefinition.getStopTime() != stopTime)) {
          startTime = timerPlotDefinition.getStartTime();
          stopTime  = timerPlotDefinition.getStopTime();
          startTimeTextField.setValue(new Double(startTime));
          stopTimeTextField.setValue(new Double(stopTime));
        }
        
        PlotData plotData = createPlotData();
 
        // Replots an open projection window, or otherwise creates one bound to
        // fwDataFWTimerPlotProjection and the shared zoom.
        if(fwDataFWTimerPlotProjection.isOpen()) {
          if(fwTimerPlotProjection != null) {
            fwTimerPlotProjection.plot(timerPlotDefinition, plotData);
          }
        }
        else {
          fwTimerPlotProjection = new FWTimerPlotProjection(fwDataFWTimerPlotProjection,
                                                            timerPlotDefinition,
                                                            plotData, 
                                                            zoom);        
        }
      }     
      
    } // actionPerformed
  } // class PlotProjectionButtonListener
  
  /**
   * Update plots.
   */
  public void updatePlots() {
    
    // Runs every second from DisplayUpdater and after each edit. One definition is shared, but
    // each open window gets its own fresh PlotData.
    TimerPlotDefinition timerPlotDefinition = createTimerPlotDefinition();
    if((timerPlotDefinition.getStartTime() != startTime) ||
       (timerPlotDefinition.getStopTime() != stopTime)) {
      startTime = timerPlotDefinition.getStartTime();
      stopTime  = timerPlotDefinition.getStopTime();
      startTimeTextField.setValue(new Double(startTime));
      stopTimeTextField.setValue(new Double(stopTime));
    }
    
    // Closed windows are skipped, so the one-second refresh costs nothing until a plot button has
    // opened a window.
    if(fwDataFWTimerPlot.isOpen()) {
      if(fwTimerPlot != null) {
        PlotData plotData = createPlotData();
        fwTimerPlot.plot(timerPlotDefinition, plotData);
      }
    }
    
    if(fwDataFWTimerPlotProjection.isOpen()) {
      if(fwTimerPlotProjection != null) {
        PlotData plotData = createPlotData();
        fwTimerPlotProjection.plot(timerPlotDefinition, plotData);
      }
    }

  }
  
  // Read Config Button
  class ReadConfigButtonListener implements ActionListener {
    /**
     * The constructor.
     */
    ReadConfigButtonListener() {
    }

    /**
     * Called when button is pushed.
     * 
     * @param evt
     *          the evt
     */
    @Override
    public void actionPerformed(ActionEvent evt) {

      if (evt.getSource() == readConfigButton) {
        // A result of 0 or less means no file was chosen; the frame is shown again and nothing
        // changes.
        int file = configurationSave.selectFile(DBSimpleFile.BY_FILE,false);
        
        if(file <= 0) {
          setVisible(true);
        } else {
          TimerPlotDefinition timerPlotDefinition = configurationSave.readDB(file);
          // A failed read leaves every setting as it was.
          if(timerPlotDefinition == null) {
            setVisible(true);
          } else {
            
            // The flag is set before any widget change so the listeners return early, and it is
            // cleared before updatePlots so later edits are handled again.
            updatingConfig = true;
            configFile = timerPlotDefinition.getConfigFile();
            configTitle = timerPlotDefinition.getConfigTitle();
            configDate = timerPlotDefinition.getConfigDate();
            
            startTime = timerPlotDefinition.getStartTime();
            startTimeTextField.setValue(new Double(startTime));
            stopTime = timerPlotDefinition.getStopTime();
            stopTimeTextField.setValue(new Double(stopTime));
            plotWidthsCB.setSelected(timerPlotDefinition.isPlotWidths());
            // Update the Event selections
            boolean[] plotEvents = timerPlotDefinition.getPlotEvents();
            // The saved arrays must be no longer than displayEvents and displayTimers, since each
            // entry is written to the checkbox at the same index.
            for(int ii=0;ii<plotEvents.length;ii++) {
              displayEvents[ii].setSelected(plotEvents[ii]);
            }
            // Update Timer Selections
            boolean[] plotTimers = timerPlotDefinition.getPlotTimers();
            for(int ii=0;ii<plotTimers.length;ii++) {
              displayTimers[ii].setSelected(plotTimers[ii]);
            }
            setVisible(true);
            updatingConfig = false;
            // Plots are refreshed once with the whole loaded configuration instead of once per
            // widget.
            updatePlots();
          }
        }
      }
    }

  } // ReadConfigButtonListener
  
  /**
   * Detaches the current settings from any saved configuration: file -1, no title, a new date.
   */
  public void resetConfigSave() {
    configFile = -1;
    configTitle = null;
    configDate = new Date();
  }
  
  /**
   * Takes a snapshot of the checkbox states, the current bounds and the configuration identity;
   * nothing in it reads the text fields directly.
   */
  public TimerPlotDefinition createTimerPlotDefinition() {
    // Event plot selections
    boolean[] plotEvents = new boolean[TimerPlotDefinition.events.length];
    for(int ii=0;ii<TimerPlotDefinition.events.length;ii++) {
      plotEvents[ii] = displayEvents[ii].isSelected();
    }
    
    // Timer plot selections
    boolean[] plotTimers = new boolean[displayTimers.length];
    for(int ii=0;ii<plotTimers.length;ii++) {
      plotTimers[ii] = displayTimers[ii].isSelected();
    }
    
    boolean plotWidths = plotWidthsCB.isSelected();
    
    return new TimerPlotDefinition(startTime, stopTime,
                                   plotEvents, plotTimers, plotWidths,
                                   timerDefinition,
                                   configFile, configTitle, configDate);
    
  }

  // Save Config Button
  class SaveConfigButtonListener implements ActionListener {
    /**
     * The constructor.
     */
    SaveConfigButtonListener() {
    }

    /**
     * Called when button is pushed.
     * 
     * @param evt
     *          the evt
     */
    @Override
    public void actionPerformed(ActionEvent evt) {

      if (evt.getSource() == saveConfigButton) {
        
        // Built before the file choice, so it records the settings as they were at the click.
        TimerPlotDefinition timerPlotDefinition = createTimerPlotDefinition();
        
        int file = configurationSave.selectFile( DBSimpleFile.BY_FILE, true );
        if(file <= 0) {
          setVisible(true);
        } else {
          // On success the file, title and date are taken from the definition, tying the current
          // settings to that saved configuration.
          boolean status = configurationSave.writeDB( file, timerPlotDefinition );
          if(status) {
            configFile = timerPlotDefinition.getConfigFile();
            configTitle = timerPlotDefinition.getConfigTitle();
            configDate = timerPlotDefinition.getConfigDate();
          }
          setVisible(true);
        }
      }
    }
  } // SaveConfigButtonListener
  
  // Delete Config Button
  class DeleteConfigButtonListener implements ActionListener {
    /**
     * The constructor.
     */
    DeleteConfigButtonListener() {
    }

    /**
     * Called when button is pushed.
     * 
     * @param evt
     *          the evt
     */
    @Override
    public void actionPerformed(ActionEvent evt) {

      if (evt.getSource() == deleteConfigButton) {
        // Uses the same selection call as Read. A choice of 0 or less deletes nothing.
        int file = configurationSave.selectFile( DBSimpleFile.BY_FILE, false );
        if(file <= 0) {
          setVisible(true);
        } else {
          // Delete the selected configuration
          configurationSave.deleteDB(file, true);
          setVisible(true);
        }
      }
    }
  } // DeleteConfigButtonListener
  
  // Plot Start Time Input Box
  class StartTimeListener implements ActionListener {
    StartTimeListener() {
    }

    @Override
    public void actionPerformed(ActionEvent evt) {

      if (evt.getSource() == startTimeTextField) {
        // Skips handling while a configuration is being loaded.
        if(updatingConfig)return;
        startTime = ((Number) startTimeTextField.getValue()).doubleValue();
        startTimeTextField.setValue(new Double(startTime));
        // A manual edit means the settings no longer match the loaded configuration, so its
        // identity is cleared before replotting.
        resetConfigSave();
        updatePlots();
      }
    }
  } // StartTimeListener
  
  // Plot Stop Time Input Box
  class StopTimeListener implements ActionListener {
    StopTimeListener() {
    }
  
    @Override
    public void actionPerformed(ActionEvent evt) {
  
      if (evt.getSource() == stopTimeTextField) {
        if(updatingConfig)return;
        // Same handling as the start field: reformat, detach the configuration, replot.
        stopTime = ((Number) stopTimeTextField.getValue()).doubleValue();
        stopTimeTextField.setValue(new Double(stopTime));
        resetConfigSave();
        updatePlots();
      }
    }
  } // StopTimeListener
  
  // Check boxes
  // Display Event or Timer Check Boxes
  class CheckBoxListener implements ActionListener {
    CheckBoxListener() {
    }
  
    @Override
    public void actionPerformed(ActionEvent evt) {

      // Shared by every event and timer checkbox and the plot-widths box without checking the
      // source, since each change needs the same reset and replot.
      if(updatingConfig)return;
      resetConfigSave();
      updatePlots();
    }
  } // CheckBoxListener
  
  // Zoom listener
  class ZoomActivationListener implements ZoomListener {
    @Override
    public void zoom(ZoomEvent evt) {
      // Takes the bounds and width setting chosen in a plot window, mirrors them into the fields
      // and checkbox, and then replots both windows.
      startTime = evt.getStartTime();
      stopTime = evt.getStopTime();
      plotWidthsCB.setSelected(evt.isPlotWidths());
      startTimeTextField.setValue(new Double(startTime));
      stopTimeTextField.setValue(new Double(stopTime));
      resetConfigSave();
      updatePlots();
    }
  } // ZoomActivationListener
  
  
  // Text Caret Listener
  class TextCaretListener implements CaretListener {
    TextCaretListener(){
    }
    @Override
    public void caretUpdate(CaretEvent e){
      textAndButtonPanel.revalidate(); // revalidate the panel on each caret move
    }
  } // TextCaretListener
  
}     // class HINSTimerPlot
