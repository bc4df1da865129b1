package gov.velvetro.controls.applications.pbardebuncherbeamprep;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.DigitalStatusCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.items.EventDataItem;
import gov.velvetro.controls.daq.scaling.BasicStatus;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.JSimpleControlsFrame;
import gov.velvetro.controls.framework.helpers.ControlsWidget;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Timer;
import java.util.Vector;
import java.util.logging.Logger;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import java.awt.event.ActionEvent;
import javax.swing.JScrollPane;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.daq.items.WhatDaq;
import java.text.DecimalFormat;
import java.util.Date;
import gov.velvetro.controls.daq.scaling.ReadSetScaling;
import java.awt.GridLayout;
import java.util.TimerTask;
import javax.swing.JOptionPane;
import gov.velvetro.controls.framework.dialogs.MessageViewer;
import java.text.DateFormat;
import java.util.logging.Level;
import javax.swing.AbstractAction;
import javax.swing.ActionMap;

/**
 * Main frame for preparing pbar beam in the Debuncher. It keeps one bit per selectable step in
 * actionsToTakeBitSet and opens a Basic Setup frame for a step on request. Every callback
 * interface is handled by this one object.
 */
/**
 * Operator frame that holds the beam preparation setup values. Each value starts at a default
 * below and changes only through a basic setup window, where typed text is stored only if it
 * parses and lies inside that value's inclusive limits.
 */
/**
 * The frame itself is registered as the reading, setting, setting-complete, digital-status and
 * data-event callback, as well as the action listener.
 */
/**
 * <P>
 * This is the top level class for the application to handle the debuncher beam preparation.
 * This window (main) class extends JControlsFrame.
 */
/**
 * Main frame that drives the debuncher beam-preparation actions. It sends ACNET settings and
 * readings, then moves to each next step from the reading, status and setting callbacks.
 */
@SuppressWarnings("serial")
/**
 * Frame that prepares debuncher beam. It moves scraper stepping motors, sets and reads ACNET
 * devices and heats the beam. Each step is logged to the action results text, the status line and
 * published messages, with a console copy when classBugs is on.
 */
/**
 * This is a GUI program that operators can use to set the parameters used to prepare the beam
 * in the Debuncher Ring.
 */

// Main window of the beam preparation tool: its checkboxes, setup buttons, input fields,
// layout and startup logic.
public final class PbarDebuncherBeamPrep extends JControlsFrame
    implements ReadingCallback, SettingCallback, SettingCompleteCallback, ActionListener,
    DigitalStatusCallback, DataEventObserver {

    private static final long serialVersionUID = 1L;    // used by serialization

    private static Logger logger = Logger.getLogger("gov.velvetro.controls.applications.pbarDebuncherBeamPrep");

    private DaqUser user;

    private DaqJob acnetReadingDAQjob = null;

    private DaqJob acnetSettingDAQjob = null;

    private static long deltaTime = 3000L;

    private JTextField moveBeamInputField = null;
    private JTextField heatBeamVertInputField = null;
    private JTextField heatBeamHorizInputField = null;
    private JTextField freqBunchInputField = null;
    private JTextField freqMomentumScrapeField = null;
    private JTextField xMomentumScrapeField = null;
    private JTextField moveHorizontalScraperField = null;
    private JTextField scraperExtinctPointYField = null;
    private JTextField scraperDamperAttnVertField = null;
    private JTextField scraperBetaYField = null;
    private JTextField scraperExtinctPointXField = null;
    private JTextField scraperDamperAttnHorizField = null;
    private JTextField scraperBetaXField = null;
    private JLabel freqBunchInputFieldLabel = null;
    private JLabel freqMomentumScrapeLabel = null;
    private JLabel xMomentumScrapeLabel = null;
    private JLabel scraperExtinctPointYLabel = null;
    private JLabel scraperDamperAttnVertLabel = null;
    private JLabel scraperBetaYLabel = null;
    private JLabel scraperExtinctPointXLabel = null;
    private JLabel scraperDamperAttnHorizLabel = null;
    private JLabel scraperBetaXLabel = null;

    public static ControlsWidget statusbar;
    public static ControlsWidget menubar;

    /**
     * When true, the constructor and initProgram print timestamped trace lines to standard output.
     */
    private static boolean classBugs = false;

    private JProgressBar testingProgress = null;
    private JSimpleControlsFrame testingProgressFrame = null;

    // mainframe UI objects start here...
    private JCheckBox cb0;
    private JCheckBox cb1;
    private JCheckBox cb2;
    private JCheckBox cb3;
    private JCheckBox cb4;
    private JCheckBox cb5;
    private JCheckBox cb6;
    private JCheckBox cb7;
    private JCheckBox cb8;
    private JCheckBox cb9;
    private JCheckBox cb10;
    private JCheckBox cb11;
    private JCheckBox cb12;
    private JCheckBox cb13;
    private JCheckBox cb14;
    private JCheckBox cb15;
    private JCheckBox cb16;
    
    private JButton b0;
    private JButton b1;
    private JButton b2;
    private JButton b3;
    private JButton b4;
    private JButton b5;
    private JButton b6;
    private JButton b7;
    private JButton b8;
    private JButton b9;
    private JButton b10;
    private JButton b11;
    private JButton b12;
    private JButton b13;

    private Container mainContainer = null;
    private GridBagLayout mainLayout = null;
    private GridBagConstraints mainConstraints = null;

    private Container basicSetupsContainer = null;
    private GridBagLayout basicSetupsLayout = null;
    private GridBagConstraints basicSetupsConstraints = null;

    private static Color checkBoxBackground;

    /**
     * These BitSets and the action list are static, so all instances share them; each construction
     * replaces them in initProgram.
     */
    private static BitSet actionsToTakeBitSet = null;    // used to store which actions are checked
    private static BitSet actionsSubStepsBitSet = null;
    private static BitSet rfControlFlags = null;
    private static BitSet actionsCompleteBitSet = null;
    private static ExecuteActionList executeActionList = null;

    private JSimpleControlsFrame basicSetupFrame = null;
    private JButton closeBasicSetupWindowsButton = null;

    /**
     * The map is created per instance, while the count next to it is static and shared.
     */
    private HashMap<Integer, JSimpleControlsFrame> basicSetupWindowReferences;
    private static int basicSetupWindowCount = 0;

    private static boolean abortActions = false;

    /**
     * These constants are numbered 1 to 7, not from 0.
     */
    private final static int PART_A = 1;
    private final static int PART_B = 2;
    private final static int PART_C = 3;
    private final static int PART_D = 4;
    private final static int PART_E = 5;
    private final static int PART_F = 6;
    private final static int PART_G = 7;

    private String[] acnetDAQDevices = null;
    private double[] acnetDAQDeviceValuesToSet = null;
    private static JTextArea actionResultsText;

    /**
     * Initial capacity 10 with an increment of 10: adding an 11th string grows the capacity to 20,
     * and a 21st grows it to 30.
     */
    private static Vector<String> basicSetupTextVector = new Vector<String>(10, 10);
    private static int vectorIncrementer = 0;

    private ClockEvent event02 = null;
    private ClockEvent event82 = null;

    private EventDataItem eventDataItem02 = null;
    private EventDataItem eventDataItem82 = null;

    /**
     * The bounds are in Hz, matching the Hz label on cb4; the window is 330 Hz wide, and the
     * defaults 590029 and 590000 below both fall inside it.
     */
    private final double minBeamFrequency = 589850.0;

    private final double maxBeamFrequency = 590180.0;

    /**
     * Each min and max pair bounds the matching input value; every scraper default declared
     * further down lies inside its pair.
     */
    private final double minHeatBeam = 0.0;

    private final double maxHeatBeam = 40.0;

    private final double minExtinctionPoint = 0.0;

    private final double maxExtinctionPoint = 25.0;

    private final double minDamperAtten = 0.0;

    private final double maxDamperAtten = 5.0;

    private final double minScraperBeta = 4.0;

    private final double maxScraperBeta = 40.0;

    /**
     * This is the only range that goes below zero, so a negative momentum scrape value down to -50
     * lies within it.
     */
    private final double minMomentumScrape = -50.0;

    private final double maxMomentumScrape = 60.0;

    private double bunchBeamFrequency = 590029.0;
    private double momentumScrapeFrequency = 590000.0;
    private double xMomentumScrape = 10.0;

    // device readings
    private double D_R3LLFS = -1, D_R3LLFR = -1, D_R3LLAS = -1, D_R3LLAM = -1, D_RJ410 = -1, D_TJ308 = -1, D_RJ306 = -1;
    /**
     * Every reading starts at -1 until a value is stored.
     */
    private double D_IBEAM = -1, D_DPVATT = -1, D_DPHATT = -1, D_R2LLAM = -1, D_IBEAMH = -1;
    private int D_R3HLSC = -1;

    /**
     * These start at 0.0, the same text that the matching input fields show at startup.
     */
    private double moveBeamToFrequency = 0.0, horizEmittance = 0.0, vertEmittance = 0.0;

    /**
     * Defaults: x and y extinction points 13.1 and 4.0 lie within 0 to 25, attenuations 3.75 and
     * 0.75 lie within 0 to 5, and betas 13.1 and 13.9 lie within 4 to 40.
     */
    private double scraperExtinctPointX = 13.1;           // x extinction point
    private double scraperExtinctPointY = 4.0;           // y extinction point
    private double scraperDamperAttnVert = 3.75;           // vertical damper attenuation
    private double scraperDamperAttnHoriz = 0.75;           // horizontal damper attenuation
    private double scraperBetaX = 13.1;           // x direction beta at the scraper
    private double scraperBetaY = 13.9;           // y direction beta at the scraper

    /**
     * These also start at -1 until a value is computed.
     */
    private double desiredBeamSizeAtScraperVert = -1;
    private double desiredBeamSizeAtScraperHoriz = -1;

    private double desiredScraperPositionX = -1;
    private double desiredScraperPositionY = -1;

    private double debuncherBeamLossValue = 0.0;

    // tolerance for comparing frequency values numerically.
    private final double frequencyTolerance = 0.5;

    private BasicStatus d_varevtStatus = null;

    private Timer beamHeatingTimer = null;

    private PbarDebuncherBeamPrepStepMotor steppingMotorToMove = null;
    private double initialMotorPosition = 0.0;
    private BasicStatus motorBasicStatus = null;

    public PbarDebuncherBeamPrep() {
        if (classBugs)
            System.out.println("Time: " + timeStamper() + " PbarDebuncherBeamPrep()");
        // initProgram builds the whole window and makes it visible before the constructor returns.
        initProgram();                     // function that sets up all user interface objects
    }

    /*
    * this is where all UI objects for the mainframe are created and added to the screen.
    */
    private void initProgram() {
        if (classBugs)
            System.out.println("Time: " + timeStamper() + " initProgram()");

        // The DAQ user comes from the application manager rather than being created here.
        user = (DaqUser)ApplicationManager.getDaqUser();

        basicSetupWindowReferences = new HashMap<Integer, JSimpleControlsFrame>();

        // statusbar and menubar are public static, so each new instance overwrites the references
        // held by the class.
        menubar = getWidget("MenuBar");      // creates menuBar
        statusbar = getWidget("Status");     // creates statusBar
        statusbar.setEnabled(true);
        statusbar.setVisible(true);

        // A BitSet grows on demand, so these sizes are only initial capacities; 17 matches the
        // checkboxes cb0 to cb16.
        actionsToTakeBitSet = new BitSet(17);
        actionsSubStepsBitSet = new BitSet(51);
        actionsCompleteBitSet = new BitSet(17);

        beamHeatingTimer = new Timer();

        rfControlFlags = new BitSet(3);

        // Define main user interface container
        mainContainer = getContentPane();
        mainLayout = new GridBagLayout();
        mainContainer.setLayout(mainLayout);
        mainConstraints = new GridBagConstraints();

        // The leading spaces in these heading texts shift them within their cells.
        JLabel action = new JLabel("    Action");
        JLabel basicSetup = new JLabel("         Basic Setup");
        JLabel value = new JLabel("Param Value");

        closeBasicSetupWindowsButton = new JButton("Close All Basic Setup Windows");
        closeBasicSetupWindowsButton.setBackground(Color.CYAN);
        closeBasicSetupWindowsButton.setBorder(BorderFactory.createRaisedBevelBorder());

        // BOLD and ITALIC are bit flags, so OR-ing them gives a font that is both bold and italic.
        Font font = new Font("Monospaced", Font.BOLD | Font.ITALIC, 20);
        action.setFont(font);
        action.setForeground(Color.BLUE);
        basicSetup.setFont(font);
        basicSetup.setForeground(Color.BLUE);
        value.setFont(font);
        value.setForeground(Color.BLUE);

        // checkbox section
        // these are the labels/name on checkboxes.
        cb0 = new JCheckBox("Move Horizontal Scraper mm");
        cb1 = new JCheckBox("Bunch Beam With DRF3");
        cb2 = new JCheckBox("Momentum Scrape Beam");
        cb3 = new JCheckBox("Retract Momemtum Scraper");
        cb4 = new JCheckBox("Move Beam To Frequency ( Hz )");
        cb5 = new JCheckBox("Un-Bunch Beam");
        cb6 = new JCheckBox("Heat Beam Vertically To Emittance pi mm mr");
        cb7 = new JCheckBox("Heat Beam Horizontally To Emittance pi mm mr");
        cb8 = new JCheckBox("Retract Vertical Scraper");
        cb9 = new JCheckBox("Retract Horizontal Scraper");
        cb10 = new JCheckBox("Ramp DRF2");
        cb11 = new JCheckBox("Enable/Wait/Disable Clock Event");
        cb12 = new JCheckBox("Retract Vertical Scraper-");
        cb13 = new JCheckBox("Retract Horizontal Scraper-");
        cb14 = new JCheckBox("Retract Momemtum Scraper-");
        cb15 = new JCheckBox("Set DRF2 TO 0 Volts");
        cb16 = new JCheckBox("Set DRF3 TO 0 Volts");

        // This must run after the checkboxes are built and before any background is changed, so
        // that it captures the look and feel default. Because the field is static, every instance
        // shares the last value stored.
        checkBoxBackground = cb1.getBackground(); // remembers the default checkbox background

        // add to checkbox items action listeners...
        cb0.addActionListener(this);
        cb1.addActionListener(this);
        cb2.addActionListener(this);
        cb3.addActionListener(this);
        cb4.addActionListener(this);
        cb5.addActionListener(this);
        cb6.addActionListener(this);
        cb7.addActionListener(this);
        cb8.addActionListener(this);
        cb9.addActionListener(this);
        cb10.addActionListener(this);
        cb11.addActionListener(this);
        cb12.addActionListener(this);
        cb13.addActionListener(this);
        cb14.addActionListener(this);
        cb15.addActionListener(this);
        cb16.addActionListener(this);

        // text input fields...
        moveBeamInputField = new JTextField("0.0", 10); // used for move beam to freq.hz
        moveBeamInputField.setSelectedTextColor(Color.red);

        heatBeamVertInputField = new JTextField("0.0", 10); // used for vertical emittance pi mm mr.
        heatBeamVertInputField.setSelectedTextColor(Color.red);

        heatBeamHorizInputField = new JTextField("0.0", 10); // used for horizontal emittance pi mm mr.
        heatBeamHorizInputField.setSelectedTextColor(Color.red);

        moveHorizontalScraperField = new JTextField("0.0", 10); // used for move horizontal scraper mm
        moveHorizontalScraperField.setSelectedTextColor(Color.red);

        // third column of basic setup buttons...
        b0 = new JButton("Move Horizontal Scraper Basic Setup");
        b1 = new JButton("Bunch Beam With DRF3 Basic Setup");
        b2 = new JButton("Momentum Scrape Beam Basic Setup");
        b3 = new JButton("Retract Momemtum Scraper Basic Setup");
        b4 = new JButton("Move Beam To Frequency ( Hz ) Basic Setup");
        b5 = new JButton("Un-Bunch Beam Basic Setup");
        b6 = new JButton("Heat Beam Vertically To Emittance pi mm mr Basic Setup");
        // The spaces around this text widen the button, and GridBagLayout sizes column 2 to its
        // widest cell, so this padding sets the width of the whole basic setup column.
        b7 = new JButton("  Heat Beam Horizontally To Emittance pi mm mr Basic Setup  ");
        b8 = new JButton("Retract Vertical Scraper Basic Setup");
        b9 = new JButton("Retract Horizontal Scraper Basic Setup");
        b10 = new JButton("Ramp DRF2 Basic Setup");
        b11 = new JButton("Enable/Wait/Disable Clock Event Basic Setup");
        b12 = new JButton("Set DRF2 TO 0 Volts Basic Setup");
        b13 = new JButton("Set DRF3 TO 0 Volts Basic Setup");

        b0.setBorder(BorderFactory.createRaisedBevelBorder());
        b1.setBorder(BorderFactory.createRaisedBevelBorder());
        b2.setBorder(BorderFactory.createRaisedBevelBorder());
        b3.setBorder(BorderFactory.createRaisedBevelBorder());
        b4.setBorder(BorderFactory.createRaisedBevelBorder());
        b5.setBorder(BorderFactory.createRaisedBevelBorder());
        b6.setBorder(BorderFactory.createRaisedBevelBorder());
        b7.setBorder(BorderFactory.createRaisedBevelBorder());
        b8.setBorder(BorderFactory.createRaisedBevelBorder());
        b9.setBorder(BorderFactory.createRaisedBevelBorder());
        b10.setBorder(BorderFactory.createRaisedBevelBorder());
        b11.setBorder(BorderFactory.createRaisedBevelBorder());
        b12.setBorder(BorderFactory.createRaisedBevelBorder());
        b13.setBorder(BorderFactory.createRaisedBevelBorder());

        // disable the following setup buttons...
        b0.setEnabled(false);
        b3.setEnabled(false);
        b4.setEnabled(false);
        b5.setEnabled(false);
        b8.setEnabled(false);
        b9.setEnabled(false);
        b10.setEnabled(false);
        b12.setEnabled(false);
        b13.setEnabled(false);

        // add action listeners to buttons
        b0.addActionListener(this);
        b1.addActionListener(this);
        b2.addActionListener(this);
        b3.addActionListener(this);
        b4.addActionListener(this);
        b5.addActionListener(this);
        b6.addActionListener(this);
        b7.addActionListener(this);
        b8.addActionListener(this);
        b9.addActionListener(this);
        b10.addActionListener(this);
        b11.addActionListener(this);
        b12.addActionListener(this);
        b13.addActionListener(this);

        closeBasicSetupWindowsButton.addActionListener(this);

        // add components to main user interface container
        mainConstraints.fill = GridBagConstraints.BOTH;

        // The fill of BOTH set just above stays in the shared constraints for every call below, so
        // every cell stretches to its grid slot; row 0 holds the three column headings.
        addComponentMain(value, 0, 1, 1, 1); // this is the table display column heading value
        addComponentMain(action, 0, 0, 1, 1); // this is the table display column heading action
        addComponentMain(basicSetup, 0, 2, 1, 1); // this is the table display column heading basic setup
        addComponentMain(cb1, 1, 0, 1, 1); // this is item on row 1
        addComponentMain(cb2, 2, 0, 1, 1); // this is item on row 2
        addComponentMain(cb3, 3, 0, 1, 1); // this is item on row 3
        addComponentMain(cb4, 4, 0, 1, 1); // this is item on row 4
        addComponentMain(cb5, 5, 0, 1, 1); // this is item on row 5
        addComponentMain(cb6, 6, 0, 1, 1); // this is item on row 6
        addComponentMain(cb7, 7, 0, 1, 1); // this is item on row 7
        addComponentMain(cb8, 8, 0, 1, 1); // this is item on row 8
        addComponentMain(cb9, 9, 0, 1, 1); // this is item on row 9
        addComponentMain(cb10, 10, 0, 1, 1); // this is item on row 10
        addComponentMain(cb11, 11, 0, 1, 1); // this is item on row 11
        addComponentMain(cb12, 12, 0, 1, 1); // this is item on row 12
        addComponentMain(cb13, 13, 0, 1, 1); // this is item on row 13
        addComponentMain(cb14, 14, 0, 1, 1); // this is item on row 14
        addComponentMain(cb15, 15, 0, 1, 1); // this is item on row 15
        addComponentMain(cb16, 16, 0, 1, 1); // this is item on row 16
        // cb0 goes on row 17 rather than row 0, which the headings already use, so it sits beside
        // moveHorizontalScraperField in column 1 of the same row.
        addComponentMain(cb0, 17, 0, 1, 1); // this is item on row 17 beside moveHorizontalScraperField
        addComponentMain(b1, 1, 2, 1, 1); // this is item on row 1
        addComponentMain(b2, 2, 2, 1, 1); // this is item on row 2
        addComponentMain(b3, 3, 2, 1, 1); // this is item on row 3
        addComponentMain(b4, 4, 2, 1, 1); // this is item on row 4
        addComponentMain(b5, 5, 2, 1, 1); // this is item on row 5
        addComponentMain(b6, 6, 2, 1, 1); // this is item on row 6
        addComponentMain(b7, 7, 2, 1, 1); // this is item on row 7
        addComponentMain(b8, 8, 2, 1, 1); // this is item on row 8
        addComponentMain(b9, 9, 2, 1, 1); // this is item on row 9
        addComponentMain(b10, 10, 2, 1, 1); // this is item on row 10
        addComponentMain(b11, 11, 2, 1, 1); // this is item on row 11
        addComponentMain(b12, 12, 2, 1, 1); // this is item on row 12
        addComponentMain(b13, 13, 2, 1, 1); // this is item on row 13
        addComponentMain(moveBeamInputField, 4, 1, 1, 1); // this is item on row 4
        addComponentMain(heatBeamVertInputField, 6, 1, 1, 1); // this is item on row 6
        addComponentMain(heatBeamHorizInputField, 7, 1, 1, 1); // this is item on row 7
        // Placed at row 15 of column 2, next to cb15; the buttons in that column only run down to
        // b13 on row 13.
        addComponentMain(closeBasicSetupWindowsButton, 15, 2, 1, 1); // this is item on row 15
        addComponentMain(moveHorizontalScraperField, 17, 1, 1, 1); // this is item on row 17 beside cb0

        // add observers to listen to events for refreshing device values
        setupEventObservers();

        // sizes window and makes it visible.
        setSize(800, 560);
        setVisible(true);
        setResizable(false);

        setupMenuActions();                     // sets up the menu actions

        // Passing null centres the window on the screen. Because this runs after setVisible, the
        // window is shown first and then moved.
        setLocationRelativeTo(null);
    }

    /*
     * adds to the mainframe container a user interface object for display
     */
    private void addComponentMain(Component component, int row, int column, int width, int height) {
        // Parameter order is row then column, but gridx takes the column and gridy the row;
        // callers pass (row, column), so cb1 at (1, 0) lands in the first column of the second
        // grid row.
        mainConstraints.gridx = column;
        mainConstraints.gridy = row;
        mainConstraints.gridwidth = width;
        mainConstraints.gridheight = height;
        // setConstraints stores a copy of the constraints, so the single shared mainConstraints
        // object can be changed and reused for the next component without moving the ones already
        // added.
        mainLayout.setConstraints(component, mainConstraints);
        mainContainer.add(component);
    }


  // Event handler for check box and button actions.
  @Override
  public void actionPerformed( ActionEvent ae ) {
    // Every action is reported to the status display and published before the command is matched.
    // It is also printed when classBugs is true.
    displaySomeStatus("Time: " + timeStamper() + " actionPerformed()");
    publishMessage("Time: " + timeStamper() + " actionPerformed()");
    if( classBugs ) System.out.println("Time: " + timeStamper() + " actionPerformed()");
    // Matching is exact and case-sensitive, because compareTo returns 0 only for equal strings.
    // Each string must equal the component's action command character for character, including the
    // "Momemtum" spelling, trailing hyphens and surrounding spaces.
    String command = ae.getActionCommand();

    // This action command causes all basic setup windows to be closed.
    if( command.compareTo("Close All Basic Setup Windows") == 0 ) {
      if( classBugs ) System.out.println("Time: " + timeStamper() + " Close All Basic Setup Windows");
      closeAllBasicSetupWindows();
    }
    // This indicates that the cb1 JCheckBox was pressed.
    if( command.compareTo("Bunch Beam With DRF3") == 0 ) {
      // The bit follows the check box's current state rather than flipping. A repeated event
      // therefore leaves the same result. Check box cbN maps to bit N-1 for cb1 through cb16, so
      // bits 0 to 15 are used here.
      if ( cb1.isSelected()) {
        // actionsToTakeBitSet is static and starts null. It must be created before any check box
        // fires, or this throws NullPointerException, and all instances of the frame share it.
        actionsToTakeBitSet.set( 0, true);
        cb1.setBackground( Color.GREEN );
      } else {
        actionsToTakeBitSet.set( 0, false);
        // Restores the unselected color. If checkBoxBackground was never assigned it is null, and
        // Swing then shows the parent's background.
        cb1.setBackground( checkBoxBackground );
      }
    }
    // This indicates that the cb2 JCheckBox was pressed.
    if( command.compareTo("Momentum Scrape Beam") == 0 ) {
      if ( cb2.isSelected()) {
        actionsToTakeBitSet.set( 1, true);
        cb2.setBackground( Color.GREEN );
      } else {
        actionsToTakeBitSet.set( 1, false);
        cb2.setBackground( checkBoxBackground );
      }
    }
    // This indicates that the cb3 JCheckBox was pressed.
    if( command.compareTo("Retract Momemtum Scraper") == 0 ) {
      if ( cb3.isSelected()) {
        actionsToTakeBitSet.set( 2, true);
        cb3.setBackground( Color.GREEN );
      } else {
        actionsToTakeBitSet.set( 2, false);
        cb3.setBackground( checkBoxBackground );
      }
    }
    // This indicates that the cb4 JCheckBox was pressed.
    if( command.compareTo("Move Beam To Frequency ( Hz )") == 0 ) {
      if ( cb4.isSelected()) {
        actionsToTakeBitSet.set( 3, true);
        cb4.setBackground( Color.GREEN );
      } else {
        actionsToTakeBitSet.set( 3, false);
        cb4.setBackground( checkBoxBackground );
      }
    }
    // This indicates that the cb5 JCheckBox was pressed.
    if( command.compareTo("Un-Bunch Beam") == 0 ) {
      if ( cb5.isSelected()) {
        actionsToTakeBitSet.set( 4, true);
        cb5.setBackground( Color.GREEN );
      } else {
        actionsToTakeBitSet.set( 4, false);
        cb5.setBackground( checkBoxBackground );
      }
    }
    // This indicates that the cb6 JCheckBox was pressed.
    if( command.compareTo("Heat Beam Vertically To Emittance pi mm mr") == 0 ) {
      if ( cb6.isSelected()) {
        actionsToTakeBitSet.set( 5, true);
        cb6.setBackground( Color.GREEN );
      } else {
        actionsToTakeBitSet.set( 5, false);
        cb6.setBackground( checkBoxBackground );
      }
    }
    // This indicates that the cb7 JCheckBox was pressed.
    if( command.compareTo("Heat Beam Horizontally To Emittance pi mm mr") == 0 ) {
      if ( cb7.isSelected()) {
        actionsToTakeBitSet.set( 6, true);
        cb7.setBackground( Color.GREEN );
      } else {
        actionsToTakeBitSet.set( 6, false);
        cb7.setBackground( checkBoxBackground );
      }
    }
    // This indicates that the cb8 JCheckBox was pressed.
    if( command.compareTo("Retract Vertical Scraper") == 0 ) {
      if ( cb8.isSelected()) {
        actionsToTakeBitSet.set( 7, true);
        cb8.setBackground( Color.GREEN );
      } else {
        actionsToTakeBitSet.set( 7, false);
        cb8.setBackground( checkBoxBackground );
      }
    }
    // This indicates that the cb9 JCheckBox was pressed.
    if( command.compareTo("Retract Horizontal Scraper") == 0 ) {
      if ( cb9.isSelected()) {
        actionsToTakeBitSet.set( 8, true);
        cb9.setBackground( Color.GREEN );
      } else {
        actionsToTakeBitSet.set( 8, false);
        cb9.setBackground( checkBoxBackground );
      }
    }
    // This indicates that the cb10 JCheckBox was pressed.
    if( command.compareTo("Ramp DRF2") == 0 ) {
      if ( cb10.isSelected()) {
        actionsToTakeBitSet.set( 9, true);
        cb10.setBackground( Color.GREEN );
      } else {
        actionsToTakeBitSet.set( 9, false);
        cb10.setBackground( checkBoxBackground );
      }
    }
    // This indicates that the cb11 JCheckBox was pressed.
    if( command.compareTo("Enable/Wait/Disable Clock Event") == 0 ) {
      if ( cb11.isSelected()) {
        actionsToTakeBitSet.set( 10, true);
        cb11.setBackground( Color.GREEN );
      } else {
        actionsToTakeBitSet.set( 10, false);
        cb11.setBackground( checkBoxBackground );
      }
    }
     // This indicates that the cb12 JCheckBox was pressed.
    if( command.compareTo("Retract Vertical Scraper-") == 0 ) {
      // cb12 to cb14 are the "-" variants of the retract steps. They have their own bits, 11 to
      // 13, separate from cb8, cb9 and cb3.
      if ( cb12.isSelected()) {
        actionsToTakeBitSet.set( 11, true);
        cb12.setBackground( Color.GREEN );
      } else {
        actionsToTakeBitSet.set( 11, false);
        cb12.setBackground( checkBoxBackground );
      }
    }
     // This indicates that the cb13 JCheckBox was pressed.
    if( command.compareTo("Retract Horizontal Scraper-") == 0 ) {
      if ( cb13.isSelected()) {
        actionsToTakeBitSet.set( 12, true);
        cb13.setBackground( Color.GREEN );
      } else {
        actionsToTakeBitSet.set( 12, false);
        cb13.setBackground( checkBoxBackground );
      }
    }
     // This indicates that the cb14 JCheckBox was pressed.
    if( command.compareTo("Retract Momemtum Scraper-") == 0 ) {
      if ( cb14.isSelected()) {
        actionsToTakeBitSet.set( 13, true);
        cb14.setBackground( Color.GREEN );
      } else {
        actionsToTakeBitSet.set( 13, false);
        cb14.setBackground( checkBoxBackground );
      }
    }
      // This indicates that the cb15 JCheckBox was pressed.
    if( command.compareTo("Set DRF2 TO 0 Volts") == 0 ) {
      if ( cb15.isSelected()) {
        actionsToTakeBitSet.set( 14, true);
        cb15.setBackground( Color.GREEN );
      } else {
        actionsToTakeBitSet.set( 14, false);
        cb15.setBackground( checkBoxBackground );
      }
    }
      // This indicates that the cb16 JCheckBox was pressed.
    if( command.compareTo("Set DRF3 TO 0 Volts") == 0 ) {
      if ( cb16.isSelected()) {
        actionsToTakeBitSet.set( 15, true);
        cb16.setBackground( Color.GREEN );
      } else {
        actionsToTakeBitSet.set( 15, false);
        cb16.setBackground( checkBoxBackground );
      }
    }
       // This indicates that the cb0 JCheckBox was pressed. JCheckBox for Horizontal Scraper mm.
    if( command.compareTo("Move Horizontal Scraper mm") == 0 ) {
      // cb0 is last, at bit 16, not bit 0. The set therefore spans bits 0 to 16.
      if ( cb0.isSelected()) {
        actionsToTakeBitSet.set( 16, true);
        cb0.setBackground( Color.GREEN );
      } else {
        actionsToTakeBitSet.set( 16, false);
        cb0.setBackground( checkBoxBackground );
      }
    }
     // This indicates that the bunchBeamDrf3 Basic Setup button was pressed.
    if( command.compareTo("Bunch Beam With DRF3 Basic Setup") == 0 ) {
      // The number passed matches the bit index of the corresponding check box. For example, Bunch
      // Beam With DRF3 is bit 0, set by cb1.
      createBasicSetupFrame( "Bunch Beam With DRF3 Basic Setup", 0 );
    }
      // This indicates that the momentumScrapeBeam Basic Setup button was pressed.
    if( command.compareTo("Momentum Scrape Beam Basic Setup") == 0 ) {
      createBasicSetupFrame( "Momentum Scrape Beam Basic Setup", 1 );
    }
     // This indicates that the retractMomentunScraper Basic Setup button was pressed.
    if( command.compareTo("Retract Momemtum Scraper Basic Setup") == 0 ) {
      createBasicSetupFrame( "Retract Momemtum Scraper Basic Setup", 2 );
    }
      // This indicates that the moveBeamToFrequency( Hz ) Basic Setup button was pressed.
    if( command.compareTo("Move Beam To Frequency ( Hz ) Basic Setup") == 0 ) {
      createBasicSetupFrame( "Move Beam To Frequency ( Hz ) Basic Setup", 3 );
    }
     // This indicates that the unBunchBeam Basic Setup button was pressed.
    if( command.compareTo("Un-Bunch Beam Basic Setup") == 0 ) {
      createBasicSetupFrame( "Un-Bunch Beam Basic Setup", 4 );
    }
     // This indicates that the heatBeamVertically( mm, mr ) Basic Setup button was pressed.
    if( command.compareTo("Heat Beam Vertically To Emittance pi mm mr Basic Setup") == 0 ) {
      createBasicSetupFrame( "Heat Beam Vertically To Emittance pi mm mr Basic Setup", 5 );
    }
      // This indicates that the heatBeamHorizontally( mm, mr ) Basic Setup button was pressed.
    if( command.compareTo("  Heat Beam Horizontally To Emittance pi mm mr Basic Setup  ") == 0 ) {
      createBasicSetupFrame( "Heat Beam Horizontally To Emittance pi mm mr Basic Setup", 6 );
    }
     // This indicates that the retract Vertical Scraper Basic Setup button was pressed.
    if( command.compareTo("Retract Vertical Scraper Basic Setup") == 0 ) {
      createBasicSetupFrame( "Retract Vertical Scraper Basic Setup", 7 );
    }
      // This indicates that the retract Horizontal Scraper Basic Setup button was pressed.
    if( command.compareTo("Retract Horizontal Scraper Basic Setup") == 0 ) {
      createBasicSetupFrame( "Retract Horizontal Scraper Basic Setup", 8 );
    }
      // This indicates that the rampDRF2 Basic Setup button was pressed.
    if( command.compareTo("Ramp DRF2 Basic Setup") == 0 ) {
      createBasicSetupFrame( "Ramp DRF2 Basic Setup", 9 );
    }
      // This indicates that the Enable/Wait/Disable Clock Event Basic Setup button was pressed.
    if( command.compareTo("Enable/Wait/Disable Clock Event Basic Setup") == 0 ) {
      createBasicSetupFrame( "Enable/Wait/Disable Clock Event Basic Setup", 10 );
    }
      // This indicates that the Set DRF2 TO 0 Volts Basic Setup button was pressed.
    if( command.compareTo("Set DRF2 TO 0 Volts Basic Setup") == 0 ) {
      // Setup frames are opened here only for indexes 0 to 10, 14 and 15. No Basic Setup command
      // for 11, 12, 13 or 16 is matched by this handler.
      createBasicSetupFrame( "Set DRF2 TO 0 Volts Basic Setup", 14 );
    }
       // This indicates that the Set DRF3 TO 0 Volts Basic Setup button was pressed.
    if( command.compareTo("Set DRF3 TO 0 Volts Basic Setup") == 0 ) {
      createBasicSetupFrame( "Set DRF3 TO 0 Volts Basic Setup", 15 );
    }
  }

  // helper method to add any component to the layout manager.
  private void addComponentBasicSetup (  Component component,
                                     int row,
                                     int column,
                                     int width,
                                     int height,
                                     int weightx,
                                     int weighty ) {
    // The argument order is row then column, but gridx takes the column and gridy the row. A
    // swapped call would transpose the layout.
    basicSetupsConstraints.gridx = column;
    basicSetupsConstraints.gridy = row;
    basicSetupsConstraints.gridwidth = width;
    basicSetupsConstraints.gridheight = height;
    // The int weights widen to double. Only whole-number weights can be given, and 0 means the
    // cell gets no extra space.
    basicSetupsConstraints.weightx = weightx;
    basicSetupsConstraints.weighty = weighty;
    // The constraints are registered before add so the layout places the component with them.
    // Fields not set here, such as fill, anchor and insets, carry over from whatever the previous
    // caller left in the shared object.
    basicSetupsLayout.setConstraints( component, basicSetupsConstraints );
    basicSetupsContainer.add( component );
  }

	
	// Creates a 'BASIC SETUPS' window for the chosen action, given by its key number.
	private void createBasicSetupFrame(String title, int whichOne) {

		// Precondition: basicSetupWindowReferences must already hold a map, or the put at the end
		// throws NullPointerException after the window has been shown. Only keys 0, 1, 5 and 6
		// build entry fields. Keys 2 to 4, 7 to 10, 14 and 15 show a placeholder text. Any other
		// key builds a frame that is never sized, titled or shown, yet it is still counted and
		// stored in the map. The window counter is static, so keys are unique across every
		// instance in the JVM. The first window gets key 1. This method only adds to the map, so
		// it grows by one entry per call.
		displaySomeStatus("Time: " + timeStamper() + " createBasicSetupFrame()");

		publishMessage("Time: " + timeStamper() + " createBasicSetupFrame()");

		if (classBugs) {
			System.out.println("Time: " + timeStamper() + " createBasicSetupFrame()");
		}

		// Create a new window for entry of basic set up values.
		basicSetupFrame = new JSimpleControlsFrame();

		JTextArea basicSetupText = null;

		// Add a scroll capability.
		JScrollPane scrollPane = null;

		// Now get a container and set a layout for the contents.
		basicSetupsContainer = basicSetupFrame.getContentPane();

		basicSetupsLayout = new GridBagLayout();

		basicSetupsContainer.setLayout(basicSetupsLayout);

		basicSetupsConstraints = new GridBagConstraints();

		// Based upon the key number, setup the position and content of the controls.
		switch (whichOne) {
		case 0:
			// Set up bunching frequency entry.
			freqBunchInputFieldLabel = new JLabel("                 Bunching Frequency Hz. ");

			// Convert the numeric value into text.
			Double bunchBeamFrequencyAsDouble = new Double(bunchBeamFrequency);

			String bunchBeamFrequencyText = bunchBeamFrequencyAsDouble.toString();

			freqBunchInputField = new JTextField(bunchBeamFrequencyText, 10);

			freqBunchInputField.setSelectedTextColor(Color.red);

			// A JTextField fires its ActionListener when Enter is pressed. An edited value that is
			// left without Enter, or whose window is closed, is never stored. Every listener below
			// follows the same order: parse, optional echo, range check, store, status, report.
			// The store comes before the two messages so they print the new value.
			freqBunchInputField.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {

					// Get the value from the text area.
					double newBunchBeamFrequency = 0.0;

					String newBunchFreqText = new String(freqBunchInputField.getText());

					// Convert the string into a numeric value.
					try {
						// Double.parseDouble ignores surrounding whitespace. It throws
						// NumberFormatException on empty or non-numeric text, which the catch
						// below handles.
						newBunchBeamFrequency = Double.parseDouble(newBunchFreqText);
						if (classBugs) {
							System.out.println("New bunching frequency = " + newBunchBeamFrequency);
						}
						// Check if bad data.
						if (newBunchBeamFrequency < 589850.0 || newBunchBeamFrequency > 590180.0) {
							// Limits are inclusive: 589850.0 and 590180.0 are accepted, and
							// 589849.9 is rejected. A rejected value leaves bunchBeamFrequency
							// unchanged and is only posted, not published to the report.
							postErrorMessage(
								"ERROR...New bunching frequency value entered is incorrect!  Value entered = "
									+ newBunchBeamFrequency + "\nLimits are: " + 589850.0 + " to " + 590180.0 + " Hz.");
							return;
						}
					} catch (Exception ex) {
						// On a parse failure the local still holds 0.0, so both messages show 0.0
						// rather than the typed text. The typed text appears only inside
						// ex.toString(), for example 'For input string: "abc"'. The stored value
						// is left unchanged.
						postErrorMessage("Incorrect bunching frequency value entered: " + newBunchBeamFrequency);
						publishMessage("Incorrect bunching frequency value entered: " + newBunchBeamFrequency + " " + ex.toString());
						return;
					}

					// Update the property's frequency value.
					bunchBeamFrequency = newBunchBeamFrequency;

					// Update status.
					displaySomeStatus("Time: " + timeStamper() + " Beam Bunching Frequency = " + bunchBeamFrequency + " Hz");

					// Update report.
					publishMessage("Time: " + timeStamper() + " Beam Bunching Frequency = " + bunchBeamFrequency + " Hz");
				}
			});
			// Set on the shared constraints object before this window's components are added.
			// Every case sets it again because a new constraints object is created on each call.
			basicSetupsConstraints.fill = GridBagConstraints.BOTH;

			addComponentBasicSetup(freqBunchInputFieldLabel, 0, 0, 1, 1, 1, 1);

			addComponentBasicSetup(freqBunchInputField, 0, 1, 1, 1, 1, 1);

			// The height grows by 25 px per entry row: 75 for one row (case 0), 100 for two (case
			// 1) and 125 for three (cases 5 and 6). The placeholder window uses 85.
			basicSetupFrame.setSize(400, 75);

			basicSetupFrame.setTitle(title);

			basicSetupFrame.setVisible(true);

			// Runs after setVisible, so the window is moved to the screen center after it first
			// appears.
			basicSetupFrame.setLocationRelativeTo(null);

			// Packs this main frame, not basicSetupFrame. The setup window keeps the fixed size
			// given by setSize.
			this.pack();
			break;
		// The momentum scrape frequency shares the bunching frequency's limits, 589850.0 to
		// 590180.0 Hz, a 330 Hz span. It is stored separately, so changing one does not change the
		// other.
		case 1:
			// Set up momentum scrape frequency and X momentum scrape entry.
			freqMomentumScrapeLabel = new JLabel("                 Momentum Scrape Frequency Hz. ");

			// Convert the numeric value into text.
			Double momentumScrapeFrequencyAsDouble = new Double(momentumScrapeFrequency);

			String momentumScrapeFrequencyText = momentumScrapeFrequencyAsDouble.toString();

			freqMomentumScrapeField = new JTextField(momentumScrapeFrequencyText, 10);

			freqMomentumScrapeField.setSelectedTextColor(Color.red);

			freqMomentumScrapeField.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {

					// Get the value from the text area.
					double newMomentumScrapeFrequency = 0.0;

					String newMomentumScrapeFrequencyText = new String(freqMomentumScrapeField.getText());

					// Convert the string into a numeric value.
					try {
						newMomentumScrapeFrequency = Double.parseDouble(newMomentumScrapeFrequencyText);
						if (classBugs) {
							System.out.println("New momentum scrape frequency = " + newMomentumScrapeFrequency);
						}
						// Check if bad data.
						if (newMomentumScrapeFrequency < 589850.0 || newMomentumScrapeFrequency > 590180.0) {
							postErrorMessage(
								"ERROR...New momentum scrape frequency value entered is incorrect!  Value entered = "
									+ newMomentumScrapeFrequency + "\nLimits are: " + 589850.0 + " to " + 590180.0 + " Hz.");
							return;
						}
					} catch (Exception ex) {
						postErrorMessage("Incorrect momentum scrape frequency value entered: " + newMomentumScrapeFrequency);
						publishMessage("Incorrect momentum scrape frequency value entered: " + newMomentumScrapeFrequency + " " + ex.toString());
						return;
					}

					// Update the property's frequency value.
					momentumScrapeFrequency = newMomentumScrapeFrequency;

					// Update status.
					displaySomeStatus("Time: " + timeStamper() + " Momentum Scrape Frequency = "
						+ momentumScrapeFrequency + " Hz");

					// Update report.
					publishMessage("Time: " + timeStamper() + " Momentum Scrape Frequency = " + momentumScrapeFrequency
						+ " Hz");
				}
			});

			// Convert the numeric value into text.
			Double xMomentumScrapeAsDouble = new Double(xMomentumScrape);

			momentumScrapeFrequencyText = momentumScrapeFrequencyAsDouble.toString();

			xMomentumScrapeLabel = new JLabel("                 X Momentum Scrape mm ");

			xMomentumScrapeAsDouble = new Double(xMomentumScrape);

			String xMomentumScrapeText = xMomentumScrapeAsDouble.toString();

			xMomentumScrapeField = new JTextField(xMomentumScrapeText, 10);

			xMomentumScrapeField.setSelectedTextColor(Color.red);

			xMomentumScrapeField.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {

					// Get the value from the text area.
					double newXMomentumScrape = 0.0;

					String newXMomentumScrapeText = new String(xMomentumScrapeField.getText());

					// Convert the string into a numeric value.
					try {
						newXMomentumScrape = Double.parseDouble(newXMomentumScrapeText);
						if (classBugs) {
							System.out.println("New x momentum scrape = " + newXMomentumScrape);
						}
						// Check if bad data.
						if (newXMomentumScrape < -50.0 || newXMomentumScrape > 60.0) {
							// The range is asymmetric: 110 mm wide, from 50 mm below zero to 60 mm
							// above.
							postErrorMessage(
								"ERROR...New x momentum scrape value entered is incorrect!  Value entered = "
									+ newXMomentumScrape + "\nLimits are: " + -50.0 + " to " + 60.0 + " mm.");
							return;
						}
					} catch (Exception ex) {
						postErrorMessage("Incorrect x momentum scrape value entered: " + newXMomentumScrape);
						publishMessage("Incorrect x momentum scrape value entered: " + newXMomentumScrape + " "
							+ ex.toString());
						return;
					}

					// Update the property's value.
					xMomentumScrape = newXMomentumScrape;

					// Update status.
					displaySomeStatus("Time: " + timeStamper() + " X Momentum Scrape = "
						+ xMomentumScrape + " mm");

					// Update report.
					publishMessage("Time: " + timeStamper() + " X Momentum Scrape = " + xMomentumScrape
						+ " mm");
				}
			});	
			
			basicSetupsConstraints.fill = GridBagConstraints.BOTH;

			addComponentBasicSetup(freqMomentumScrapeLabel, 0, 0, 1, 1, 1, 1);

			addComponentBasicSetup(freqMomentumScrapeField, 0, 1, 1, 1, 1, 1);

			addComponentBasicSetup(xMomentumScrapeLabel, 1, 0, 1, 1, 1, 1);

			addComponentBasicSetup(xMomentumScrapeField, 1, 1, 1, 1, 1, 1);

			basicSetupFrame.setSize(400, 100);

			basicSetupFrame.setTitle(title);

			basicSetupFrame.setVisible(true);

			basicSetupFrame.setLocationRelativeTo(null);

			this.pack();
			break;
		// Cases 2, 3, 4, 7, 8, 9, 10, 14 and 15 are identical placeholders. These are the only
		// cases that assign basicSetupText and scrollPane. Nothing is stored from this window.
		case 2:
			// No basic setups for the selected action. Write into the window.
			basicSetupText = new JTextArea(" No basic setups for this action.\n");

			// Add some scroll features.
			scrollPane = new JScrollPane(basicSetupText);

			basicSetupsConstraints.fill = GridBagConstraints.BOTH;

			addComponentBasicSetup(scrollPane, 1, 0, 2, 1, 1, 1);

			basicSetupFrame.setSize(400, 85);

			basicSetupFrame.setTitle(title);

			basicSetupFrame.setVisible(true);

			basicSetupFrame.setLocationRelativeTo(null);

			this.pack();
			break;
		case 3:
			// No basic setups for the selected action. Write into the window.
			basicSetupText = new JTextArea(" No basic setups for this action.\n");

			// Add some scroll features.
			scrollPane = new JScrollPane(basicSetupText);

			basicSetupsConstraints.fill = GridBagConstraints.BOTH;

			addComponentBasicSetup(scrollPane, 1, 0, 2, 1, 1, 1);

			basicSetupFrame.setSize(400, 85);

			basicSetupFrame.setTitle(title);

			basicSetupFrame.setVisible(true);

			basicSetupFrame.setLocationRelativeTo(null);

			this.pack();
			break;
		case 4:
			// No basic setups for the selected action. Write into the window.
			basicSetupText = new JTextArea(" No basic setups for this action.\n");

			// Add some scroll features.
			scrollPane = new JScrollPane(basicSetupText);

			basicSetupsConstraints.fill = GridBagConstraints.BOTH;

			addComponentBasicSetup(scrollPane, 1, 0, 2, 1, 1, 1);

			basicSetupFrame.setSize(400, 85);

			basicSetupFrame.setTitle(title);

			basicSetupFrame.setVisible(true);

			basicSetupFrame.setLocationRelativeTo(null);

			this.pack();
			break;
		// Case 5 (vertical) and case 6 (horizontal) mirror each other. They have the same three
		// rows, the same limits and the same 400 by 125 size. Only the stored fields and their
		// defaults differ.
		case 5:
			// Set up the vertical scraper properties.
			// Convert the numeric value into text.
			Double scraperExtinctPointYAsDouble = new Double(scraperExtinctPointY);

			String scraperExtinctPointYText = scraperExtinctPointYAsDouble.toString();

			scraperExtinctPointYLabel = new JLabel("                 Scraper Extinct Point Y mm ");
			
			scraperExtinctPointYField = new JTextField(scraperExtinctPointYText, 10);

			scraperExtinctPointYField.setSelectedTextColor(Color.red);

			scraperExtinctPointYField.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {

					// Get the value from the text area.
					double newScraperExtinctPointY = 0.0;

					String newScraperExtinctPointYText = new String(scraperExtinctPointYField.getText());

					// Convert the string into a numeric value.
					try {
						newScraperExtinctPointY = Double.parseDouble(newScraperExtinctPointYText);
						if (classBugs) {
							System.out.println("New scraper extinct point Y = " + newScraperExtinctPointY);
						}
						// Check if bad data.
						if (newScraperExtinctPointY < 0.0 || newScraperExtinctPointY > 25.0) {
							postErrorMessage(
								"ERROR...Scraper extinct point Y value entered is incorrect!  Value entered = "
									+ newScraperExtinctPointY + "\nLimits are: " + 0.0 + " to " + 25.0 + " mm.");
							return;
						}
					} catch (Exception ex) {
						postErrorMessage("Incorrect scraper extinct point Y value entered: " + newScraperExtinctPointY);
						publishMessage("Incorrect scraper extinct point Y value entered: " + newScraperExtinctPointY + " "
							+ ex.toString());
						return;
					}

					// Update the property's value.
					scraperExtinctPointY = newScraperExtinctPointY;

					// Update status.
					displaySomeStatus("Time: " + timeStamper() + " Scraper Extinct Point Y = "
						+ scraperExtinctPointY + " mm");

					// Update report.
					publishMessage("Time: " + timeStamper() + " Scraper Extinct Point Y = " + scraperExtinctPointY
						+ " mm");
				}
			});	
			
			// Convert the numeric value into text.
			Double scraperDamperAttnVertAsDouble = new Double(scraperDamperAttnVert);

			String scraperDamperAttnVertText = scraperDamperAttnVertAsDouble.toString();

			scraperDamperAttnVertLabel = new JLabel("                 Scraper Damper Attn Vert dB ");
			
			scraperDamperAttnVertField = new JTextField(scraperDamperAttnVertText, 10);

			scraperDamperAttnVertField.setSelectedTextColor(Color.red);

			scraperDamperAttnVertField.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {

					// Get the value from the text area.
					double newScraperDamperAttnVert = 0.0;

					String newScraperDamperAttnVertText = new String(scraperDamperAttnVertField.getText());

					// Convert the string into a numeric value.
					try {
						newScraperDamperAttnVert = Double.parseDouble(newScraperDamperAttnVertText);
						if (classBugs) {
							System.out.println("New scraper damper attenuation vert = " + newScraperDamperAttnVert);
						}
						// Check if bad data.
						if (newScraperDamperAttnVert < 0.0 || newScraperDamperAttnVert > 5.0) {
							postErrorMessage(
								"ERROR...Scraper damper vert attenuation value entered is incorrect!  Value entered = "
									+ newScraperDamperAttnVert + "\nLimits are: " + 0.0 + " to " + 5.0 + " dB.");
							return;
						}
					} catch (Exception ex) {
						postErrorMessage("Incorrect scraper damper attn vert value entered: " + newScraperDamperAttnVert);
						publishMessage("Incorrect scraper damper attn vert value entered: " + newScraperDamperAttnVert + " "
							+ ex.toString());
						return;
					}

					// Update the property's value.
					scraperDamperAttnVert = newScraperDamperAttnVert;

					// Update status.
					displaySomeStatus("Time: " + timeStamper() + " Scraper Damper Attn Vert = "
						+ scraperDamperAttnVert + " dB");

					// Update report.
					publishMessage("Time: " + timeStamper() + " Scraper Damper Attn Vert = " + scraperDamperAttnVert
						+ " dB");
				}
			});
			
			// Convert the numeric value into text.
			Double scraperBetaYAsDouble = new Double(scraperBetaY);

			String scraperBetaYText = scraperBetaYAsDouble.toString();

			scraperBetaYLabel = new JLabel("                 Scraper Beta Y ");
			
			scraperBetaYField = new JTextField(scraperBetaYText, 10);

			scraperBetaYField.setSelectedTextColor(Color.red);

			scraperBetaYField.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {

					// Get the value from the text area.
					double newScraperBetaY = 0.0;

					String newScraperBetaYText = new String(scraperBetaYField.getText());

					// Convert the string into a numeric value.
					try {
						newScraperBetaY = Double.parseDouble(newScraperBetaYText);
						if (classBugs) {
							System.out.println("New scraper beta y = " + newScraperBetaY);
						}
						// Check if bad data.
						if (newScraperBetaY < 4.0 || newScraperBetaY > 40.0) {
							// Limits are inclusive: 4.0 and 40.0 are accepted. A value below 4.0,
							// including 0.0, is rejected and scraperBetaY keeps its previous
							// value.
							postErrorMessage(
								"ERROR...Scraper beta Y value entered is incorrect!  Value entered = "
									+ newScraperBetaY + "\nLimits are: " + 4.0 + " to " + 40.0 + " Meters.");
							return;
						}
					} catch (Exception ex) {
						postErrorMessage("Incorrect scraper beta Y value entered: " + newScraperBetaY);
						publishMessage("Incorrect scraper beta Y value entered: " + newScraperBetaY + " "
							+ ex.toString());
						return;
					}

					// Update the property's value.
					scraperBetaY = newScraperBetaY;

					// Update status.
					displaySomeStatus("Time: " + timeStamper() + " Scraper Beta Y = "
						+ scraperBetaY + " meters");

					// Update report.
					publishMessage("Time: " + timeStamper() + " Scraper Beta Y = " + scraperBetaY
						+ " meters");
				}
			});

			basicSetupsConstraints.fill = GridBagConstraints.BOTH;

			// Rows go in the order extinct point, attenuation, beta, which matches the three
			// fields built above. The horizontal window in case 6 uses the same order.
			addComponentBasicSetup(scraperExtinctPointYLabel, 0, 0, 1, 1, 1, 1);

			addComponentBasicSetup(scraperExtinctPointYField, 0, 1, 1, 1, 1, 1);

			addComponentBasicSetup(scraperDamperAttnVertLabel, 1, 0, 1, 1, 1, 1);

			addComponentBasicSetup(scraperDamperAttnVertField, 1, 1, 1, 1, 1, 1);

			addComponentBasicSetup(scraperBetaYLabel, 2, 0, 1, 1, 1, 1);

			addComponentBasicSetup(scraperBetaYField, 2, 1, 1, 1, 1, 1);
			
			basicSetupFrame.setSize(400, 125);

			basicSetupFrame.setTitle(title);

			basicSetupFrame.setVisible(true);

			basicSetupFrame.setLocationRelativeTo(null);

			this.pack();
			break;
		case 6:
			// Set up the horizontal scraper properties.
			// Convert the numeric value into text.
			Double scraperExtinctPointXAsDouble = new Double(scraperExtinctPointX);

			String scraperExtinctPointXText = scraperExtinctPointXAsDouble.toString();

			scraperExtinctPointXLabel = new JLabel("                 Scraper Extinct Point X mm ");
			
			scraperExtinctPointXField = new JTextField(scraperExtinctPointXText, 10);

			scraperExtinctPointXField.setSelectedTextColor(Color.red);

			scraperExtinctPointXField.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {

					// Get the value from the text area.
					double newScraperExtinctPointX = 0.0;

					String newScraperExtinctPointXText = new String(scraperExtinctPointXField.getText());

					// Convert the string into a numeric value.
					try {
						newScraperExtinctPointX = Double.parseDouble(newScraperExtinctPointXText);
						if (classBugs) {
							System.out.println("New scraper extinct point X = " + newScraperExtinctPointX);
						}
						// Check if bad data.
						if (newScraperExtinctPointX < 0.0 || newScraperExtinctPointX > 25.0) {
							// Same inclusive 0.0 to 25.0 mm check as the vertical extinct point in
							// case 5.
							postErrorMessage(
								"ERROR...Scraper extinct point X value entered is incorrect!  Value entered = "
									+ newScraperExtinctPointX + "\nLimits are: " + 0.0 + " to " + 25.0 + " mm.");
							return;
						}
					} catch (Exception ex) {
						postErrorMessage("Incorrect scraper extinct point X value entered: " + newScraperExtinctPointX);
						publishMessage("Incorrect scraper extinct point X value entered: " + newScraperExtinctPointX + " "
							+ ex.toString());
						return;
					}

					// Update the property's value.
					scraperExtinctPointX = newScraperExtinctPointX;

					// Update status.
					displaySomeStatus("Time: " + timeStamper() + " Scraper Extinct Point X = "
						+ scraperExtinctPointX + " mm");

					// Update report.
					publishMessage("Time: " + timeStamper() + " Scraper Extinct Point X = " + scraperExtinctPointX
						+ " mm");
				}
			});	
			
			// Convert the numeric value into text.
			Double scraperDamperAttnHorizAsDouble = new Double(scraperDamperAttnHoriz);

			String scraperDamperAttnHorizText = scraperDamperAttnHorizAsDouble.toString();

			scraperDamperAttnHorizLabel = new JLabel("                 Scraper Damper Attn Horiz dB ");
			
			scraperDamperAttnHorizField = new JTextField(scraperDamperAttnHorizText, 10);

			scraperDamperAttnHorizField.setSelectedTextColor(Color.red);

			scraperDamperAttnHorizField.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {

					// Get the value from the text area.
					double newScraperDamperAttnHoriz = 0.0;

					String newScraperDamperAttnHorizText = new String(scraperDamperAttnHorizField.getText());

					// Convert the string into a numeric value.
					try {
						newScraperDamperAttnHoriz = Double.parseDouble(newScraperDamperAttnHorizText);
						if (classBugs) {
							System.out.println("New scraper damper attn horiz = " + newScraperDamperAttnHoriz);
						}
						// Check if bad data.
						if (newScraperDamperAttnHoriz < 0.0 || newScraperDamperAttnHoriz > 5.0) {
							// Same inclusive 0.0 to 5.0 dB check as the vertical attenuation. The
							// horizontal default of 0.75 dB differs from the vertical 3.75 dB.
							postErrorMessage(
								"ERROR...Scraper damper horiz attenuation value entered is incorrect!  Value entered = "
									+ newScraperDamperAttnHoriz + "\nLimits are: " + 0.0 + " to " + 5.0 + " dB.");
							return;
						}
					} catch (Exception ex) {
						postErrorMessage("Incorrect scraper damper attn horiz value entered: " + newScraperDamperAttnHoriz);
						publishMessage("Incorrect scraper damper attn horiz value entered: " + newScraperDamperAttnHoriz + " "
							+ ex.toString());
						return;
					}

					// Update the property's value.
					scraperDamperAttnHoriz = newScraperDamperAttnHoriz;

					// Update status.
					displaySomeStatus("Time: " + timeStamper() + " Scraper Damper Attn Horiz = "
						+ scraperDamperAttnHoriz + " dB");

					// Update report.
					publishMessage("Time: " + timeStamper() + " Scraper Damper Attn Horiz = " + scraperDamperAttnHoriz
						+ " dB");
				}
			});

			// Convert the numeric value into text.
			Double scraperBetaXAsDouble = new Double(scraperBetaX);

			String scraperBetaXText = scraperBetaXAsDouble.toString();

			scraperBetaXLabel = new JLabel("                 Scraper Beta X ");
			
			scraperBetaXField = new JTextField(scraperBetaXText, 10);

			scraperBetaXField.setSelectedTextColor(Color.red);

			scraperBetaXField.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {

					// Get the value from the text area.
					double newScraperBetaX = 0.0;

					String newScraperBetaXText = new String(scraperBetaXField.getText());

					// Convert the string into a numeric value.
					try {
						newScraperBetaX = Double.parseDouble(newScraperBetaXText);
						if (classBugs) {
							System.out.println("New scraper beta X = " + newScraperBetaX);
						}
						// Check if bad data.
						if (newScraperBetaX < 4.0 || newScraperBetaX > 40.0) {
							// Same inclusive 4.0 to 40.0 meter check as scraper beta Y. The
							// message uses "Meters" while the status line uses "meters".
							postErrorMessage(
								"ERROR...Scraper beta X value entered is incorrect!  Value entered = "
									+ newScraperBetaX + "\nLimits are: " + 4.0 + " to " + 40.0 + " Meters.");
							return;
						}
					} catch (Exception ex) {
						postErrorMessage("Incorrect scraper beta X value entered: " + newScraperBetaX);
						publishMessage("Incorrect scraper beta X value entered: " + newScraperBetaX + " "
							+ ex.toString());
						return;
					}

					// Update the property's value.
					scraperBetaX = newScraperBetaX;

					// Update status.
					displaySomeStatus("Time: " + timeStamper() + " Scraper Beta X = "
						+ scraperBetaX + " meters");

					// Update report.
					publishMessage("Time: " + timeStamper() + " Scraper Beta X = " + scraperBetaX
						+ " meters");
				}
			});

			basicSetupsConstraints.fill = GridBagConstraints.BOTH;

			addComponentBasicSetup(scraperExtinctPointXLabel, 0, 0, 1, 1, 1, 1);

			addComponentBasicSetup(scraperExtinctPointXField, 0, 1, 1, 1, 1, 1);

			addComponentBasicSetup(scraperDamperAttnHorizLabel, 1, 0, 1, 1, 1, 1);

			addComponentBasicSetup(scraperDamperAttnHorizField, 1, 1, 1, 1, 1, 1);

			addComponentBasicSetup(scraperBetaXLabel, 2, 0, 1, 1, 1, 1);

			addComponentBasicSetup(scraperBetaXField, 2, 1, 1, 1, 1, 1);
			
			basicSetupFrame.setSize(400, 125);

			basicSetupFrame.setTitle(title);

			basicSetupFrame.setVisible(true);

			basicSetupFrame.setLocationRelativeTo(null);

			this.pack();
			break;			
		case 7:
			// No basic setups for the selected action. Write into the window.
			basicSetupText = new JTextArea(" No basic setups for this action.\n");

			// Add some scroll features.
			scrollPane = new JScrollPane(basicSetupText);

			basicSetupsConstraints.fill = GridBagConstraints.BOTH;

			addComponentBasicSetup(scrollPane, 1, 0, 2, 1, 1, 1);

			basicSetupFrame.setSize(400, 85);

			basicSetupFrame.setTitle(title);

			basicSetupFrame.setVisible(true);

			basicSetupFrame.setLocationRelativeTo(null);

			this.pack();
			break;
		case 8:
			// No basic setups for the selected action. Write into the window.
			basicSetupText = new JTextArea(" No basic setups for this action.\n");

			// Add some scroll features.
			scrollPane = new JScrollPane(basicSetupText);

			basicSetupsConstraints.fill = GridBagConstraints.BOTH;

			addComponentBasicSetup(scrollPane, 1, 0, 2, 1, 1, 1);

			basicSetupFrame.setSize(400, 85);

			basicSetupFrame.setTitle(title);

			basicSetupFrame.setVisible(true);

			basicSetupFrame.setLocationRelativeTo(null);

			this.pack();
			break;
		case 9:
			// No basic setups for the selected action. Write into the window.
			basicSetupText = new JTextArea(" No basic setups for this action.\n");

			// Add some scroll features.
			scrollPane = new JScrollPane(basicSetupText);

			basicSetupsConstraints.fill = GridBagConstraints.BOTH;

			addComponentBasicSetup(scrollPane, 1, 0, 2, 1, 1, 1);

			basicSetupFrame.setSize(400, 85);

			basicSetupFrame.setTitle(title);

			basicSetupFrame.setVisible(true);

			basicSetupFrame.setLocationRelativeTo(null);

			this.pack();
			break;
		case 10:
			// No basic setups for the selected action. Write into the window.
			basicSetupText = new JTextArea(" No basic setups for this action.\n");

			// Add some scroll features.
			scrollPane = new JScrollPane(basicSetupText);

			basicSetupsConstraints.fill = GridBagConstraints.BOTH;

			addComponentBasicSetup(scrollPane, 1, 0, 2, 1, 1, 1);

			basicSetupFrame.setSize(400, 85);

			basicSetupFrame.setTitle(title);

			basicSetupFrame.setVisible(true);

			basicSetupFrame.setLocationRelativeTo(null);

			this.pack();
			break;
		case 14:
			// No basic setups for the selected action. Write into the window.
			basicSetupText = new JTextArea(" No basic setups for this action.\n");

			// Add some scroll features.
			scrollPane = new JScrollPane(basicSetupText);

			basicSetupsConstraints.fill = GridBagConstraints.BOTH;

			addComponentBasicSetup(scrollPane, 1, 0, 2, 1, 1, 1);

			basicSetupFrame.setSize(400, 85);

			basicSetupFrame.setTitle(title);

			basicSetupFrame.setVisible(true);

			basicSetupFrame.setLocationRelativeTo(null);

			this.pack();
			break;
		case 15:
			// No basic setups for the selected action. Write into the window.
			basicSetupText = new JTextArea(" No basic setups for this action.\n");

			// Add some scroll features.
			scrollPane = new JScrollPane(basicSetupText);

			basicSetupsConstraints.fill = GridBagConstraints.BOTH;

			addComponentBasicSetup(scrollPane, 1, 0, 2, 1, 1, 1);

			basicSetupFrame.setSize(400, 85);

			basicSetupFrame.setTitle(title);

			basicSetupFrame.setVisible(true);

			basicSetupFrame.setLocationRelativeTo(null);

			this.pack();
			break;
		}

		// Increment the number of basic setups windows in play.
		basicSetupWindowCount++;

		// Create a reference which uniquely defines this window.
		Integer newWindow = new Integer(basicSetupWindowCount);

		// Add this window to the HashMap.
		basicSetupWindowReferences.put(newWindow, basicSetupFrame);
	}

	
	
	/**
	 * Disposes every frame in basicSetupWindowReferences under the keys basicSetupWindowCount down
	 * to 1, then leaves the count at 0. The map entries are not removed.
	 */
	private void closeAllBasicSetupWindows() {
		
		displaySomeStatus("Time: " + PbarDebuncherBeamPrep.timeStamper() + " " + "closeAllBasicSetupWindows()");
		publishMessage("Time: " + PbarDebuncherBeamPrep.timeStamper() + " " + "closeAllBasicSetupWindows()");

		if (classBugs) System.out.println("Time: " + PbarDebuncherBeamPrep.timeStamper() + " " + "closeAllBasicSetupWindows()");
		
		if (basicSetupWindowCount > 0) {
			
			int i = basicSetupWindowCount;
			
			// Each key from 1 to the count must map to a frame, or dispose() throws a
			// NullPointerException. With a count of 3, keys 3, 2 and 1 are read in that order.
			while (basicSetupWindowCount > 0) {
				
				// This local hides the field of the same name, so the field is not changed here.
				JSimpleControlsFrame basicSetupFrame = null;
				
				Integer windowNumber = new Integer(basicSetupWindowCount);
				
				basicSetupFrame = basicSetupWindowReferences.get(windowNumber);
				
				basicSetupFrame.dispose();
				
				basicSetupWindowCount--;
			}
		}
		
	}


	
	/**
	 * Stops the reading job, then clears and uncolors all 17 boxes and sets the sub-step bit tied
	 * to each box. Bits are only set here, never cleared.
	 */
	private void abortActionListSelections() {
		
		displaySomeStatus("Time: " + PbarDebuncherBeamPrep.timeStamper() + " " + "abortActionListSelections()");
		publishMessage("Time: " + PbarDebuncherBeamPrep.timeStamper() + " " + "abortActionListSelections()");

		if (classBugs) System.out.println("Time: " + PbarDebuncherBeamPrep.timeStamper() + " " + "abortActionListSelections()" + " method called");

		stopAcnetReadingJob("Execute action list abort.  abortActionListSelections() method called - terminating all actions");

		addActionResultsText("Time: " + timeStamper() + " Stopping DAQ job in abortActionListSelections() method" + "\n");
		
		cb1.setSelected(false);
		cb1.setBackground(checkBoxBackground);
		// actionsSubStepsBitSet starts as null, so it must be created before an abort runs.
		actionsSubStepsBitSet.set(3, true);
		
		cb2.setSelected(false);
		cb2.setBackground(checkBoxBackground);
		actionsSubStepsBitSet.set(7, true);
		
		cb3.setSelected(false);
		cb3.setBackground(checkBoxBackground);
		actionsSubStepsBitSet.set(9, true);
		
		cb4.setSelected(false);
		cb4.setBackground(checkBoxBackground);
		actionsSubStepsBitSet.set(11, true);
		
		cb5.setSelected(false);
		cb5.setBackground(checkBoxBackground);
		actionsSubStepsBitSet.set(13, true);
		
		cb6.setSelected(false);
		cb6.setBackground(checkBoxBackground);
		actionsSubStepsBitSet.set(21, true);
		
		cb7.setSelected(false);
		cb7.setBackground(checkBoxBackground);
		actionsSubStepsBitSet.set(29, true);
		
		cb8.setSelected(false);
		cb8.setBackground(checkBoxBackground);
		actionsSubStepsBitSet.set(31, true);
		
		cb9.setSelected(false);
		cb9.setBackground(checkBoxBackground);
		actionsSubStepsBitSet.set(33, true);
		
		cb10.setSelected(false);
		cb10.setBackground(checkBoxBackground);
		
		cb11.setSelected(false);
		cb11.setBackground(checkBoxBackground);
		actionsSubStepsBitSet.set(45, true);
		
		cb12.setSelected(false);
		cb12.setBackground(checkBoxBackground);
		actionsSubStepsBitSet.set(31, true);
		
		cb13.setSelected(false);
		cb13.setBackground(checkBoxBackground);
		actionsSubStepsBitSet.set(33, true);
		
		cb14.setSelected(false);
		cb14.setBackground(checkBoxBackground);
		actionsSubStepsBitSet.set(9, true);
		
		cb15.setSelected(false);
		cb15.setBackground(checkBoxBackground);
		actionsSubStepsBitSet.set(35, true);
		
		cb16.setSelected(false);
		cb16.setBackground(checkBoxBackground);
		actionsSubStepsBitSet.set(38, true);
		
		cb0.setSelected(false);
		cb0.setBackground(checkBoxBackground);
		actionsSubStepsBitSet.set(46, true);
	
	}


	
	/**
	 * Passing true enables and false disables all 17 boxes and the five buttons together, so the
	 * list and its buttons always share one state.
	 */
	private void enableDisableActionList(boolean whatToDo) {
		
		displaySomeStatus("Time: " + PbarDebuncherBeamPrep.timeStamper() + " " + "enableDisableActionList()");
		publishMessage("Time: " + PbarDebuncherBeamPrep.timeStamper() + " " + "enableDisableActionList()");

		if (classBugs) System.out.println("Time: " + PbarDebuncherBeamPrep.timeStamper() + " " + "enableDisableActionList()" + " method called");

		addActionResultsText("Time: " + PbarDebuncherBeamPrep.timeStamper() + " " + "enableDisableActionList()" + " method called" + "\n");
		
		cb1.setEnabled(whatToDo);
		cb2.setEnabled(whatToDo);
		cb3.setEnabled(whatToDo);
		cb4.setEnabled(whatToDo);
		cb5.setEnabled(whatToDo);
		cb6.setEnabled(whatToDo);
		cb7.setEnabled(whatToDo);
		cb8.setEnabled(whatToDo);
		cb9.setEnabled(whatToDo);
		cb10.setEnabled(whatToDo);
		cb11.setEnabled(whatToDo);
		cb12.setEnabled(whatToDo);
		cb13.setEnabled(whatToDo);
		cb14.setEnabled(whatToDo);
		cb15.setEnabled(whatToDo);
		cb16.setEnabled(whatToDo);
		cb0.setEnabled(whatToDo);
		
		b1.setEnabled(whatToDo);
		b2.setEnabled(whatToDo);
		b6.setEnabled(whatToDo);
		b7.setEnabled(whatToDo);
		b11.setEnabled(whatToDo);
	
	}


	
	/**
	 * Maps bit n of actionsToTakeBitSet to box cb(n+1) for n from 0 to 15, and bit 16 to cb0. A
	 * box is only ever selected and colored green here, so a box whose bit is clear keeps its
	 * earlier state. Call abortActionListSelections() first to start from a cleared list.
	 */
	private void setActionListSelections() {
		
		displaySomeStatus("Time: " + PbarDebuncherBeamPrep.timeStamper() + " " + "setActionListSelections()");
		publishMessage("Time: " + PbarDebuncherBeamPrep.timeStamper() + " " + "setActionListSelections()");

		if (classBugs) System.out.println("Time: " + PbarDebuncherBeamPrep.timeStamper() + " " + "setActionListSelections()");
		
		// actionsToTakeBitSet starts as null, so it must be set before this runs.
		if (actionsToTakeBitSet.get(0)) {
			cb1.setSelected(true);
			cb1.setBackground(Color.GREEN);
		}
		
		if (actionsToTakeBitSet.get(1)) {
			cb2.setSelected(true);
			cb2.setBackground(Color.GREEN);
		}
		
		if (actionsToTakeBitSet.get(2)) {
			cb3.setSelected(true);
			cb3.setBackground(Color.GREEN);
		}
		
		if (actionsToTakeBitSet.get(3)) {
			cb4.setSelected(true);
			cb4.setBackground(Color.GREEN);
		}
		
		if (actionsToTakeBitSet.get(4)) {
			cb5.setSelected(true);
			cb5.setBackground(Color.GREEN);
		}
		
		if (actionsToTakeBitSet.get(5)) {
			cb6.setSelected(true);
			cb6.setBackground(Color.GREEN);
		}
		
		if (actionsToTakeBitSet.get(6)) {
			cb7.setSelected(true);
			cb7.setBackground(Color.GREEN);
		}
		
		if (actionsToTakeBitSet.get(7)) {
			cb8.setSelected(true);
			cb8.setBackground(Color.GREEN);
		}
		
		if (actionsToTakeBitSet.get(8)) {
			cb9.setSelected(true);
			cb9.setBackground(Color.GREEN);
		}
		
		if (actionsToTakeBitSet.get(9)) {
			cb10.setSelected(true);
			cb10.setBackground(Color.GREEN);
		}
		
		if (actionsToTakeBitSet.get(10)) {
			cb11.setSelected(true);
			cb11.setBackground(Color.GREEN);
		}
		
		if (actionsToTakeBitSet.get(11)) {
			cb12.setSelected(true);
			cb12.setBackground(Color.GREEN);
		}
		
		if (actionsToTakeBitSet.get(12)) {
			cb13.setSelected(true);
			cb13.setBackground(Color.GREEN);
		}
		
		if (actionsToTakeBitSet.get(13)) {
			cb14.setSelected(true);
			cb14.setBackground(Color.GREEN);
		}
		
		if (actionsToTakeBitSet.get(14)) {
			cb15.setSelected(true);
			cb15.setBackground(Color.GREEN);
		}
		
		if (actionsToTakeBitSet.get(15)) {
			cb16.setSelected(true);
			cb16.setBackground(Color.GREEN);
		}
		
		// cb0 comes last because it takes the highest bit, 16.
		if (actionsToTakeBitSet.get(16)) {
			cb0.setSelected(true);
			cb0.setBackground(Color.GREEN);
		}	
	
	}


	/**
	 * A value of 0.0 makes the heating step call only stage 3, skipping stage 2.
	 */
	

	

	
// Begin defining threads here
// This thread steps through the selected Action List items in order, waiting for each
// step to report completion and checking for abort requests between steps.
class ExecuteActionList extends Thread{
	/**
	 * Steps run one at a time in bit order. A step starts only after the previous step's
	 * completion bit has been seen, and the list is re-enabled when the run ends, whether or not
	 * it was aborted.
	 */
	public void run(){
		displaySomeStatus("Time: " + timeStamper() + " executeActionList class");
		publishMessage("Time: " + timeStamper() + " executeActionList class");
		if (classBugs) System.out.println("Time: " + timeStamper() + " executeActionList class");
		// Without this reset, an abort left over from an earlier run would skip every step of this
		// one.
		abortActions = false;
		// This keeps the selections from changing while the run is still reading
		// actionsToTakeBitSet.
		enableDisableActionList(false);  // Disable the list selections in the ActionList
		if (actionsToTakeBitSet.get(0) && !abortActions){  // Bunch the Beam
			// The bit is cleared before the action starts, so a completion left from an earlier
			// run cannot end the wait at once.
			actionsSubStepsBitSet.set(3, false);
			if (classBugs) System.out.println("Time: " + timeStamper() + " BUNCH_BEAM");
			bunchBeamWithDRF3(1);
			// This loop never sets bit 3 itself, so it ends only when completion is reported from
			// outside the thread.
			do{ //Test the status of the bunchBeamWithDRF3
				try{
				  if (classBugs) System.out.println("Time: " + timeStamper() + " Thread.sleep for beam bunching in executeActionList class");
				  // The do-while always sleeps at least once. Each of the 16 waited steps
				  // therefore takes 2 s or more, so a full list spends at least 32 s sleeping, and
				  // each completion is noticed up to 2 s late.
				  sleep(2000);
				  if (abortActions){
					abortActionListSelections();
					enableDisableActionList(true);
				  }
				}catch (Exception erp){}
			} while (!actionsSubStepsBitSet.get(3));
			testingProgressFrame.dispose();
			// The bit is cleared again so the next run, or a later step sharing the bit, starts
			// from false.
			actionsSubStepsBitSet.set(3, false);
		}
		if (abortActions){
			abortActionListSelections();
			enableDisableActionList(true);
		}
		if (actionsToTakeBitSet.get(1) && !abortActions){  //  Momentum Beam Scrapping (first part)
			actionsSubStepsBitSet.set(7, false);
			if (classBugs) System.out.println("Time: " + timeStamper() + " MOMENTUM_SCRAPE");
			momentumScrapeBeam(1);
			do{ //Test the status of the momentumScrapeBeam
				try{
				  if (classBugs) System.out.println("Time: " + timeStamper() + " Thread.sleep for momentum beam scraping in executeActionList class");
				  sleep(2000);
				  if (abortActions){
					abortActionListSelections();
					enableDisableActionList(true);
				  }
				}catch (Exception erp){}
			} while (!actionsSubStepsBitSet.get(7));
			actionsSubStepsBitSet.set(7, false);
		}
		if (abortActions){
			abortActionListSelections();
			enableDisableActionList(true);
		}
		if (actionsToTakeBitSet.get(2) && !abortActions){  // Retract Momentum Beam Scrapper
			actionsSubStepsBitSet.set(9, false);
			if (classBugs) System.out.println("Time: " + timeStamper() + " RETRACT_MOMENTUM_SCRAPER");
			retractMomentumScraper();
			do{ //Test status of retracting the momentum scraper
				try{
				  if (classBugs) System.out.println("Time: " + timeStamper() + " Thread.sleep to retract momentum scraper in executeActionList class");
				  sleep(2000);
				  if (abortActions){
					abortActionListSelections();
					enableDisableActionList(true);
				  }
				}catch (Exception erp){}
			} while (!actionsSubStepsBitSet.get(9));
			testingProgressFrame.dispose();
			actionsSubStepsBitSet.set(9, false);
		}
		if (abortActions){
			abortActionListSelections();
			enableDisableActionList(true);
		}
		if (actionsToTakeBitSet.get(3) && !abortActions){  // Move Beam To Freq
			actionsSubStepsBitSet.set(11, false);
			if (classBugs) System.out.println("Time: " + timeStamper() + " MOVE_BEAM_TO_FREQ");
			moveBeamToFreq();
			do{ //  Test status of move the beam 
				try{
				  if (classBugs) System.out.println("Time: " + timeStamper() + " Thread.sleep to move the beam in executeActionList class");
				  sleep(2000);
				  if (abortActions){
					abortActionListSelections();
					enableDisableActionList(true);
				  }
				}catch (Exception erp){}
			} while (!actionsSubStepsBitSet.get(11));
			testingProgressFrame.dispose();
			actionsSubStepsBitSet.set(11, false);
		}
		if (abortActions){
			abortActionListSelections();
			enableDisableActionList(true);
		}
		if (actionsToTakeBitSet.get(4) && !abortActions){  // Unbunch the Beam
			actionsSubStepsBitSet.set(13, false);
			if (classBugs) System.out.println("Time: " + timeStamper() + " UNBUNCH_BEAM");
			unbunchBeam();
			do{ // Test the status of the unbunch the beam operation
				try{
				  if (classBugs) System.out.println("Time: " + timeStamper() + " Thread.sleep to unbunch the beam in executeActionList class");
				  sleep(2000);
				  if (abortActions){
					abortActionListSelections();
					enableDisableActionList(true);
				  }
				}catch (Exception erp){}
			} while (!actionsSubStepsBitSet.get(13));
			testingProgressFrame.dispose();
			actionsSubStepsBitSet.set(13, false);
		}
		if (abortActions){
			abortActionListSelections();
			enableDisableActionList(true);
		}
		if (actionsToTakeBitSet.get(5) && !abortActions){  // Heat Beam Vertically
			actionsSubStepsBitSet.set(21, false);
			if (classBugs) System.out.println("Time: " + timeStamper() + " HEAT_BEAM_V");
			addActionResultsText("Time: " + timeStamper() + " Heat Beam Vertically\n");
			createProgressBar(0, 100, "Heat Beam Vertically", true);
			// With no stored emittance only stage 3 runs; otherwise stage 2 runs first and then
			// stage 3.
			if (vertEmittance == 0.0)  
				heatBeamVert(3);
			else{
				heatBeamVert(2);
				heatBeamVert(3);
			}
			do{ // Test the status of the heat beam vertically 
				try{
				  if (classBugs) System.out.println("Time: " + timeStamper() + " Thread.sleep to heat the beam vertically in executeActionList class");
				  sleep(2000);
				  if (abortActions){
					abortActionListSelections();
					enableDisableActionList(true);
				  }
				}catch (Exception erp){}
			} while (!actionsSubStepsBitSet.get(21));
			testingProgressFrame.dispose();
			actionsSubStepsBitSet.set(21, false);
		}
		if (abortActions){
			abortActionListSelections();
			enableDisableActionList(true);
		}
		if (actionsToTakeBitSet.get(6) && !abortActions){  // Heat Beam Horizontally
			actionsSubStepsBitSet.set(29, false);
			if (classBugs) System.out.println("Time: " + timeStamper() + " HEAT_BEAM_H");
			addActionResultsText("Time: " + timeStamper() + " Heat Beam Horizontally \n");
			createProgressBar(0, 100, "Heat Beam Horizontally", true);
			if (horizEmittance == 0.0){
				heatBeamHoriz(3);
			}else{
				heatBeamHoriz(2);
				heatBeamHoriz(3);
			}
			do{ // Test the status of heating the beam horizontally
				try{
				  if (classBugs) System.out.println("Time: " + timeStamper() + " Thread.sleep to heat the beam horizontally in executeActionList class");
				  sleep(2000);
				  if (abortActions){
					abortActionListSelections();
					enableDisableActionList(true);
				  }
				}catch (Exception erp){}
			} while (!actionsSubStepsBitSet.get(29));
			testingProgressFrame.dispose();
			actionsSubStepsBitSet.set(29, false);
		}
		if (abortActions){
			abortActionListSelections();
			enableDisableActionList(true);
		}
		if (actionsToTakeBitSet.get(7) && !abortActions){  // Retract Vertical Scraper
			actionsSubStepsBitSet.set(31, false);
			if (classBugs) System.out.println("Time: " + timeStamper() + " RETRACT_V_SCRAPER");
			retractVerticalScraper();
			do{ // Test status of retract vertical scraper
				try{
				  if (classBugs) System.out.println("Time: " + timeStamper() + " Thread.sleep to retract vertical scraper in executeActionList class");
				  sleep(2000);
				  if (abortActions){
					abortActionListSelections();
					enableDisableActionList(true);
				  }
				}catch (Exception erp){}
			} while (!actionsSubStepsBitSet.get(31));
			testingProgressFrame.dispose();
			actionsSubStepsBitSet.set(31, false);
		}
		if (abortActions){
			abortActionListSelections();
			enableDisableActionList(true);
		}
		if (actionsToTakeBitSet.get(8) && !abortActions){  // Retract Horizontal Scraper
			actionsSubStepsBitSet.set(33, false);
			if (classBugs) System.out.println("Time: " + timeStamper() + " RETRACT_H_SCRAPER");
			retractHorizontalScraper();
			do{ // Test status of retract horizontal scraper
				try{
				  if (classBugs) System.out.println("Time: " + timeStamper() + " Thread.sleep to retract horizontal scraper in executeActionList class");
				  sleep(2000);
				  if (abortActions){
					abortActionListSelections();
					enableDisableActionList(true);
				  }
				}catch (Exception erp){}
			} while (!actionsSubStepsBitSet.get(33));
			testingProgressFrame.dispose();
			actionsSubStepsBitSet.set(33, false);
		}
		if (abortActions){
			abortActionListSelections();
			enableDisableActionList(true);
		}
		if (actionsToTakeBitSet.get(9) && !abortActions){  //  Ramping of  DRF-2 voltage 
			// This step has no completion wait. It counts as done when rampDRF2 returns, and cb10
			// is then unchecked and given back its default colour.
			if (classBugs) System.out.println("Time: " + timeStamper() + " RAMP_DRF2");
			rampDRF2();
			cb10.setSelected(false);
			cb10.setBackground(checkBoxBackground);
		}
		if (abortActions)
			abortActionListSelections();
		if (actionsToTakeBitSet.get(10) && !abortActions){  // Clock Event $82
			actionsSubStepsBitSet.set(45, false);
			if (classBugs) System.out.println("Time: " + timeStamper() + " CLOCK_EVENT");
			displaySomeStatus("Time: " + timeStamper() + " clockEvent()");
			publishMessage("Time: " + timeStamper() + " clockEvent()");
			if (classBugs) System.out.println("Time: " + timeStamper() + " clockEvent()");
			createProgressBar(0, 100, "Setting up D:VAREVT", true);
			addActionResultsText("Time: " + timeStamper() + " Get basic status for D:VAREVT in ExecuteActionList class detected\n");
			String[] retractVertScraperDeviceNameStatus = new String[]{"D|VAREVT"};
			// The shared device list is replaced by this single entry before the read.
			acnetDAQDevices = retractVertScraperDeviceNameStatus;
			readACNETDevices(acnetDAQDevices, "Clock event action.  Reading D:VAREVT status");
			do{ // Test status of clock event 82
				try{
				  if (classBugs) System.out.println("Time: " + timeStamper() + " Thread.sleep for clock event $82 in executeActionList class");
				  sleep(2000);
				  if (abortActions){
					abortActionListSelections();
					enableDisableActionList(true);
				  }
				}catch (Exception erp){}
			} while (!actionsSubStepsBitSet.get(45));
			testingProgressFrame.dispose();
			// The status is dropped only after bit 45 is seen, so it stays available while the
			// step is still waiting.
			d_varevtStatus = null;
			actionsSubStepsBitSet.set(45, false);
		}		
		if (abortActions){
			abortActionListSelections();
			enableDisableActionList(true);
		}
		if (actionsToTakeBitSet.get(11) && !abortActions){  // Retract Vertical Scraper Again
			// Bit 31 is shared with the first vertical scraper retract (list bit 7), so it is
			// cleared here before waiting.
			actionsSubStepsBitSet.set(31, false);
			if (classBugs) System.out.println("Time: " + timeStamper() + " RETRACT_V_SCRAPER_");
			retractVerticalScraper();
			do{ // Test status of retract vertical scraper
				try{
				  if (classBugs) System.out.println("Time: " + timeStamper() + " Thread.sleep to retract vertical scraper in executeActionList class");
				  sleep(2000);
				  if (abortActions){
					abortActionListSelections();
					enableDisableActionList(true);
				  }
				}catch (Exception erp){}
			} while (!actionsSubStepsBitSet.get(31));
			testingProgressFrame.dispose();
			actionsSubStepsBitSet.set(31, false);
		}
		if (abortActions){
			abortActionListSelections();
			enableDisableActionList(true);
		}
		if (actionsToTakeBitSet.get(12) && !abortActions){  // Retract Horizontal Scraper Again
			// Bit 33 is shared with the first horizontal scraper retract (list bit 8).
			actionsSubStepsBitSet.set(33, false);
			if (classBugs) System.out.println("Time: " + timeStamper() + " RETRACT_H_SCRAPER_");
			retractHorizontalScraper();
			do{ // Test status of retract horizontal scraper
				try{
				  if (classBugs) System.out.println("Time: " + timeStamper() + " Thread.sleep to retract horizontal scraper in executeActionList class");
				  sleep(2000);
				  if (abortActions){
					abortActionListSelections();
					enableDisableActionList(true);
				  }
				}catch (Exception erp){}
			} while (!actionsSubStepsBitSet.get(33));
			testingProgressFrame.dispose();
			actionsSubStepsBitSet.set(33, false);
		}
		if (abortActions){
			abortActionListSelections();
			enableDisableActionList(true);
		}
		if (actionsToTakeBitSet.get(13) && !abortActions){  // Retract Momentum Beam Scrapper
			// Bit 9 is shared with the first momentum scraper retract (list bit 2).
			actionsSubStepsBitSet.set(9, false);
			if (classBugs) System.out.println("Time: " + timeStamper() + " RETRACT_MOMENTUM_SCRAPER_");
			retractMomentumScraper();
			do{ //Test status of retracting the momentum scraper
				try{
				  if (classBugs) System.out.println("Time: " + timeStamper() + " Thread.sleep to retract momentum scraper in executeActionList class");
				  sleep(2000);
				  if (abortActions){
					abortActionListSelections();
					enableDisableActionList(true);
				  }
				}catch (Exception erp){}
			} while (!actionsSubStepsBitSet.get(9));
			testingProgressFrame.dispose();
			actionsSubStepsBitSet.set(9, false);
		}
		if (abortActions){
			abortActionListSelections();
			enableDisableActionList(true);
		}
		if (actionsToTakeBitSet.get(14) && !abortActions){  // Set DRF-2 Voltage to zero volts
			actionsSubStepsBitSet.set(35, false);
			if (classBugs) System.out.println("Time: " + timeStamper() + " SET_DRF2");
			setDRF2();
			do{ // Test status of setting DRF-2 to zero volts
				try{
				  if (classBugs) System.out.println("Time: " + timeStamper() + " Thread.sleep to set DRF2 to zero volts in executeActionList class");
				  sleep(2000);
				  if (abortActions){
					abortActionListSelections();
					enableDisableActionList(true);
				  }
				}catch (Exception erp){}
			} while (!actionsSubStepsBitSet.get(35));
			testingProgressFrame.dispose();
			actionsSubStepsBitSet.set(35, false);
		}
		if (abortActions){
			abortActionListSelections();
			enableDisableActionList(true);
		}
		if (actionsToTakeBitSet.get(15) && !abortActions){  // Set DRF-3
			actionsSubStepsBitSet.set(38, false);
			if (classBugs) System.out.println("Time: " + timeStamper() + " SET_DRF3");
			setDRF3(1);
			do{ // Test status of setting DRF-3
				try{
				  if (classBugs) System.out.println("Time: " + timeStamper() + " Thread.sleep to setting DRF3 in executeActionList class");
				  sleep(2000);
				  if (abortActions){
					abortActionListSelections();
					enableDisableActionList(true);
				  }
				}catch (Exception erp){}
			} while (!actionsSubStepsBitSet.get(38));
			testingProgressFrame.dispose();
			actionsSubStepsBitSet.set(38, false);
		}
		if (abortActions){
			abortActionListSelections();
			enableDisableActionList(true);
		}
		if (actionsToTakeBitSet.get(16) && !abortActions){  // Move Horizontal Scraper
			actionsSubStepsBitSet.set(46, false);
			if (classBugs) System.out.println("Time: " + timeStamper() + " MOVE_HORIZONTAL_SCRAPER");
			// Unlike most steps, this one creates its progress bar here, before the move is
			// started.
			createProgressBar(0, 100, "Moving Horizontal Scraper", true);
			moveHorizontalScraper();
			do{ // Test status of moving the horizontal scraper 
				try{
				  if (classBugs) System.out.println("Time: " + timeStamper() + " Thread.sleep for moving horizontal scrapper in executeActionList class");
				  sleep(2000);
				  if (abortActions){
					abortActionListSelections();
					enableDisableActionList(true);
				  }
				}catch (Exception erp){}
			} while (!actionsSubStepsBitSet.get(46));
			testingProgressFrame.dispose();
			actionsSubStepsBitSet.set(46, false);
		}
		// Reached on every run, aborted or not, so the list always becomes usable again.
		enableDisableActionList(true);  // Enable the ActionList Menu selections
		// The checkbox selections are reset only after every step has finished or been skipped.
		setActionListSelections();  // Set the ActionList Menu (checkBoxes) selections
		prepareActionResultsText();  // Prepare the action results text
	} //  public void run()
}




    /** Member variable to save the acnet device D:R3LLFR. */
    

    /** Member variable to save the acnet device D:R3LLAS. */
    

    /** Member variable to save the acnet device D:R3LLAM. */
    

    /** Member variable to save the acnet device D:DPVATT. */
    

    /** Member variable to save the acnet device D:DPHATT. */
    

    /** Member variable to save the acnet device D:IBEAMH. */
    



    /** The <CODE>setACNETDevices</CODE> method sends a job to set a list of acnet devices.
     *
     * @param deviceNames A String array containing a list of device names to set.
     * @param deviceValues A double array containing a list of device values to set.
     * @param jobDescription A String describing the job.
     */
    private void setACNETDevices(final String[] deviceNames, final double[] deviceValues,
               final String jobDescription)
    {

        this.displaySomeStatus(("Time: " + PbarDebuncherBeamPrep.timeStamper()) +
                " setACNETDevice()");
        this.publishMessage(("Time: " + PbarDebuncherBeamPrep.timeStamper()) +
                " setACNETDevice()");
        if (PbarDebuncherBeamPrep.classBugs)
        {
            System.out.println("Time: " + PbarDebuncherBeamPrep.timeStamper() + " setACNETDevice()");
        }

        // Set up the source, disposition, and item.
        final UserSettingSource us = new UserSettingSource(this);
        final AcceleratorDisposition ad = new AcceleratorDisposition();
        ad.enableSettings(true);

        final AcceleratorDevicesItem adi = new AcceleratorDevicesItem();
        // deviceValues is indexed in step with deviceNames and must be at least as long. A shorter
        // array throws ArrayIndexOutOfBoundsException here, outside the try, before any job is
        // built.
        for(int i = 0; i < deviceNames.length; i++)
        {
            final Double value = new Double(deviceValues[i]);
            adi.addDevice(new AcceleratorDevice(deviceNames[i], 13, 0, 0,
                      new SettingHolder(value)));
        }   //for(i)

        // Set the event.
        final OnceImmediateEvent event = new OnceImmediateEvent();

        final DaqUser user = (DaqUser) ApplicationManager.getDaqUser();


        final DaqJobControl jc = new DaqJobControl();

        // Instantiate the job.
        this.acnetSettingDAQjob = new DaqJob(us, ad, adi, event, user, jc);

        // If start() throws, the error is only posted; acnetSettingDAQjob still refers to the job
        // that failed to start, and no step bit is changed here.
        try
        {
            if (PbarDebuncherBeamPrep.classBugs)
            {
                System.out.println("Time: " + PbarDebuncherBeamPrep.timeStamper() +
                    "Starting acnet setting job");
            }
            // Each call replaces acnetSettingDAQjob; the previous setting job is not stopped here.
            this.acnetSettingDAQjob.start();

            this.addActionResultsText(("Time: " + PbarDebuncherBeamPrep.timeStamper()
                    + " Starting acnet setting job for: " + jobDescription + "\n"));

        }   //try
        catch( final Exception ex )
        {
            PbarDebuncherBeamPrep.postErrorMessage(ex.toString());
        }   //catch( Exception ex )

    }

   //setACNETDevices( String [] deviceNames, double [] deviceValues, String jobDescription )




    /** The <CODE>readACNETDevices</CODE> method sends a job to read acnet devices.
     *
     * @param deviceNameArray String array contains the list of device names to read values from.
     * @param jobDescription String describing the job.
     */
    private void readACNETDevices(final String[] deviceNameArray, final String jobDescription)
    {
        this.displaySomeStatus(("Time: " + PbarDebuncherBeamPrep.timeStamper()) +
                " readACNETDevice()");
        this.publishMessage(("Time: " + PbarDebuncherBeamPrep.timeStamper()) +
                " readACNETDevice()");
        if (PbarDebuncherBeamPrep.classBugs)
        {
            System.out.println("Time: " + PbarDebuncherBeamPrep.timeStamper() + " readACNETDevice()");
        }

        final DaqUser user = (DaqUser) ApplicationManager.getDaqUser();

        // Populate the item.
        final AcceleratorDevicesItem adi = new AcceleratorDevicesItem();
        for(int i = 0; i < deviceNameArray.length; i++)
        {
            adi.addDevice(new AcceleratorDevice(deviceNameArray[i]));
        }   //for(i)

        // Set the data source and disposition.
        final DataSource ds = new AcceleratorSource();
        // Readings are delivered to this frame's reading() method, where the step bits decide what
        // each value does.
        final DelegatingCallbackDisposition cd = new DelegatingCallbackDisposition(this);

        // Instantiate the job.
        final DaqJobControl jc = new DaqJobControl();

        // Set the event. The deltaTime is 3 seconds.
        final DeltaTimeEvent event = new DeltaTimeEvent( PbarDebuncherBeamPrep.deltaTime );
        // Replaces any earlier reference without stopping that job, so only the job started last
        // can be stopped through stopAcnetReadingJob.
        this.acnetReadingDAQjob = new DaqJob(ds, cd, adi, event, user, jc);

        try
        {
            if (PbarDebuncherBeamPrep.classBugs)
            {
                System.out.println("Time: " + PbarDebuncherBeamPrep.timeStamper() +
                    " Starting acnet reading job");
            }
            // The job repeats every deltaTime milliseconds, 3000 by default, so the checks in
            // reading() run again about every 3 seconds per device until a match stops the job.
            this.acnetReadingDAQjob.start();

            this.addActionResultsText("Time: " + PbarDebuncherBeamPrep.timeStamper() +
                    " Starting acnet reading job for: " + jobDescription + "\n");

        }   //try
        catch( final Exception ex )
        {
            PbarDebuncherBeamPrep.postErrorMessage(ex.toString());
        }   //catch( Exception ex )

    }

   //readACNETDevices( String [] deviceNameArray, String jobDescription )




    /** The <CODE>stopAcnetReadingJob</CODE> method stops the current reading job.
     *
     * @param jobDescription String describing the job.
     */
    private void stopAcnetReadingJob(final String jobDescription)
    {

        this.displaySomeStatus(("Time: " + PbarDebuncherBeamPrep.timeStamper()) +
                " stopAcnetJobNETDevice()");
        this.publishMessage(("Time: " + PbarDebuncherBeamPrep.timeStamper()) +
                " stopAcnetJob()");
        if (PbarDebuncherBeamPrep.classBugs)
        {
            System.out.println("Time: " + PbarDebuncherBeamPrep.timeStamper() + " stopAcnetJob()");
        }

        try
        {
            // If acnetReadingDAQjob is null, because no reading job was started or it was already
            // stopped, this throws NullPointerException into the catch below, and the stop message
            // is not added to the results text.
            this.acnetReadingDAQjob.stop();
            this.acnetReadingDAQjob.clearReferences();
            this.acnetReadingDAQjob = null;
            this.addActionResultsText(("Time: " + PbarDebuncherBeamPrep.timeStamper()
                + " Stopping acnet reading job for: " + jobDescription + "\n"));
        }   //try
        catch (final Exception ex)
        {
            ex.printStackTrace();

        }   //catch( final Exception ex )

    }

   //void stopAcnetReadingJob( String jobDescription )




    /** The <CODE>setting</CODE> method is the implementation of "setting" from
     *  the SettingCallback class.
     *
     * @param what The device that was set.
     * @param element The element of the device.
     * @param error The error code for the device.
     * @param when The time stamp of the setting.
     * @param cc The collection context.
     * @param value The double value of the device that was set.
     *
     */
    @Override
    public void setting( final WhatDaq what, final int element, final int error, final Date when,
            final CollectionContext cc, final double value )
    {
       final String name = what.getDeviceName();

        // actionsSubStepsBitSet is static and starts as null, so it must be created before the
        // first setting callback arrives, and every instance of this frame shares the same step
        // state. Bits read here: 16, 18 and 20 are Heat Beam Vertically parts C, E and G; 24, 26
        // and 28 are the same parts for Heat Beam Horizontally; 21 and 29 mark each as complete.
        if( error == 0 )
        {
            if( PbarDebuncherBeamPrep.classBugs )
            {
                 System.out.println( "Time: " + PbarDebuncherBeamPrep.timeStamper() +
                                     " Device Name: " + name + " Value = " + value );
            }

            //devices watched by setting as part C for Heat beam vertically
            if(actionsSubStepsBitSet.get(16) ==  true &&
                name.compareTo(("D:DPVATT")) == 0 )
            {
                // The branches below are separate ifs checked in order, not else-ifs, so a bit set
                // by heatBeamVert or heatBeamHoriz during this call is tested again against the
                // same value further down. Each branch clears its own bit before advancing,
                // otherwise the next callback for that device would run the same part again.
                this.stopAcnetReadingJob( "Heat beam vertically part C.  "
                            + "Read setting callback for D:DPVATT = " + value );

                // Saved so that part G can wait for D:DPVATT to return to this value; the match
                // there is exact double equality, not a tolerance.
                this.D_DPVATT = value;
                actionsSubStepsBitSet.set(16, false );  //part C
                this.heatBeamVert( 4 );  //enter next part for Heat Beam Vertically
            }   //if( actionsSubStepsBitSet.get(16) ==  true: Heat beam vertically


            //Extra part E for Heat beam Vertically.  Checking for
            //readback of D:DPVATT to be set to 3.75 preset.
            if( actionsSubStepsBitSet.get(18) ==  true &&
                name.compareTo(("D:DPVATT")) == 0 &&
                this.scraperDamperAttnVert == value)
            {
                // Reached only on an exact match with scraperDamperAttnVert, 3.75 unless changed.
                // A readback that differs only by rounding never advances the step, and the
                // reading job keeps polling.
                this.stopAcnetReadingJob( "Heat beam vertically part E.  "
                            + "Read setting callback for D:DPVATT = " + value );

                actionsSubStepsBitSet.set(18, false );  //part E
                this.heatBeamVert( 6 );  //enter next part for Heat Beam Vertically
            }   //if( actionsSubStepsBitSet.get(18) ==  true &&


            //action for acnet setback device part G for Heat beam Vertically
            if( actionsSubStepsBitSet.get(20) ==  true &&
                name.compareTo(("D:DPVATT")) == 0 &&  //part G
                this.D_DPVATT == value
              )
            {
                actionsSubStepsBitSet.set(20, false );  //part G
                this.stopAcnetReadingJob( "Heat beam vertically part G.  "
                                    + "Read setting callback for D:DPVATT = " + value );
                this.cb6.setSelected(false);
                this.cb6.setBackground( this.checkBoxBackground );
                actionsSubStepsBitSet.set(21, true );  //display end comment
                this.addActionResultsText( "Time: " + PbarDebuncherBeamPrep.timeStamper() +
                                           " Heat Beam Vertically complete\n" );
            }   //if( actionsSubStepsBitSet.get(20) ==  true: part G


            //Devices watched for setting at the beginning of Heat Beam Horizontally
            if( actionsSubStepsBitSet.get(24) ==  true &&
                name.compareTo(("D:DPHATT")) == 0)
            {
                this.stopAcnetReadingJob( "Heat beam vertically part C.  "
                    + "Read setting callback for D:DPHATT = " + value );

                // Saved for part G, which completes only when D:DPHATT reads back exactly this
                // value.
                this.D_DPHATT = value;
                actionsSubStepsBitSet.set(24, false );  //leave part C
                this.heatBeamHoriz(4);  //enter action for next part Horizontally
            }   //if( actionsSubStepsBitSet.get(24) ==  true: Heat beam Horizontally


            //Extra part E for Heat beam Horizontally.  Checking for
            //readback of D:DPHATT to be set to 0.75 preset.
            if( actionsSubStepsBitSet.get(26) ==  true &&
                name.compareTo(("D:DPHATT")) == 0 &&
                this.scraperDamperAttnHoriz == value)
            {
                // Reached only on an exact match with scraperDamperAttnHoriz, 0.75 unless changed.
                this.stopAcnetReadingJob( "Heat beam vertically part E.  "
                                        + "Read setting callback for D:DPHATT = " + value );

                actionsSubStepsBitSet.set(26, false );  //leave part E
                this.heatBeamHoriz(6);  //enter action for next part Horizontally
            }   //if( actionsSubStepsBitSet.get(26) ==  true &&


            //part G for Heat beam Horizontally.  Checking for
            //readback of D:DPHATT to be back at its saved value.
            if( actionsSubStepsBitSet.get(28) ==  true &&
                name.compareTo(("D:DPHATT")) == 0 &&  //part G
                this.D_DPHATT == value
             )
            {
                actionsSubStepsBitSet.set(28, false );  //part G
                this.stopAcnetReadingJob( "Heat beam vertically part G.  "
                                    + "Read setting callback for D:DPHATT = " + value );

                this.cb7.setSelected(false);
                this.cb7.setBackground( this.checkBoxBackground );
                actionsSubStepsBitSet.set(29, true );  //display end comment
                this.addActionResultsText( "Time: " + PbarDebuncherBeamPrep.timeStamper() +
                                           " Heat Beam Horizontally complete\n" );
            }   //if( actionsSubStepsBitSet.get(28) ==  true: part G


        }   //  if( error == 0 )


        // Failed callbacks are only reported. No bit is cleared, so the waiting step stays pending
        // until a later callback for the device succeeds.
        if( error != 0 )
        {
            this.displaySomeStatus( "Time: " + PbarDebuncherBeamPrep.timeStamper() +
                                    " ERROR reading acnet device " + name +
                                    " to be saved with Settings Property!" );
            this.publishMessage( "Time: " + PbarDebuncherBeamPrep.timeStamper() +
                                " ERROR reading acnet device " + name +
                                " to be saved with Settings Property!" );
            if( PbarDebuncherBeamPrep.classBugs )
            {
                 System.out.println( "Time: " + PbarDebuncherBeamPrep.timeStamper() +
                                 " ERROR reading acnet device " + name +
                                 " to be saved with Settings Property!" );
            }

        }   //if( error != 0 )

    }

   // public void setting


    public void setupEventObservers()
    {
        this.displaySomeStatus(("Time: " + PbarDebuncherBeamPrep.timeStamper()) +
        " setupEventObservers()");
        this.publishMessage(("Time: " + PbarDebuncherBeamPrep.timeStamper()) +
        " setupEventObservers()");
        if( PbarDebuncherBeamPrep.classBugs )
        {
        System.out.println( "Time: " + PbarDebuncherBeamPrep.timeStamper() +
            " setupEventObservers()" );
        }


       //initialize the event data items and register the observers.
       //Note that each could have a different observer.
       // set up update callback for event 2
       this.event02 = new ClockEvent(2);
       this.eventDataItem02 = new EventDataItem();
       this.eventDataItem02.add(this.event02, this);  //syntax = (data_event, data_event_listener)
       this.eventDataItem02.startObserving(new AcceleratorSource(), 0L);

       // set up update callback for event 82
       this.event82 = new ClockEvent(130);
       // ClockEvent(130) is event 0x82, which is why these fields are named event82; update()
       // matches on the decimal 130 and prints it as $82.
       this.eventDataItem82 = new EventDataItem();
       this.eventDataItem82.add(this.event82, this);  //syntax = (data_event, data_event_listener)
       this.eventDataItem82.startObserving(new AcceleratorSource(), 0L);
    }




    @Override
    public void update(final DataEvent de, final DataEvent de2)
    {

            // The second argument must be a ClockEvent; any other DataEvent here throws
            // ClassCastException.
            final ClockEvent ce = (ClockEvent) de2;
            final int eventNumber = ce.getClockEventNumber();

        switch (eventNumber )
        {
          case  2:
              if( PbarDebuncherBeamPrep.classBugs )
              {
              System.out.println( "Time: " + PbarDebuncherBeamPrep.timeStamper() +
                  " Saw clock event $" + Integer.toHexString(eventNumber).toUpperCase() );
              }

             // Acts only while bit 43 is set, meaning the D:IBEAMH setting was started, and bit 44
             // is still clear, so repeated event 2s send the "on" command once per arming.
             if( actionsSubStepsBitSet.get(43) == true &&
                 actionsSubStepsBitSet.get(44) == false )
             {
               this.addActionResultsText( "Time: " + PbarDebuncherBeamPrep.timeStamper() +
               " Begin this.d_varevtStatus.setOn( true ) an \"on\" command for D:VAREVT\n" );

               // d_varevtStatus starts as null and must be assigned before bit 43 is set, or this
               // throws NullPointerException.
               this.d_varevtStatus.setOn( true );
               // Bit 44 arms the event 130 case, so D:VAREVT is turned off only after it was
               // turned on.
               actionsSubStepsBitSet.set(44, true );
             }   //if( actionsSubStepsBitSet.get(43) == true &&...


          break;

          case 130:
              if( PbarDebuncherBeamPrep.classBugs )
              {
              System.out.println( "Time: " + PbarDebuncherBeamPrep.timeStamper() +
                  " Saw clock event $" + Integer.toHexString(eventNumber).toUpperCase() );
              }


             // Event 130 arriving before the "on" command does nothing. Clearing 43 and 44 ends
             // the sequence, so later events 2 and 130 are ignored until bit 43 is set again; bit
             // 45 marks it complete.
             if( actionsSubStepsBitSet.get(44) == true )
             {
               this.addActionResultsText( "Time: " + PbarDebuncherBeamPrep.timeStamper() +
               " Begin this.d_varevtStatus.setOn( false ) an \"off\" command for D:VAREVT\n" );

               this.d_varevtStatus.setOn( false );
               actionsSubStepsBitSet.set(45, true );
               actionsSubStepsBitSet.set(44, false );
               actionsSubStepsBitSet.set(43, false );
               //release button
               this.cb11.setSelected(false);
               this.cb11.setBackground( this.checkBoxBackground );
               this.addActionResultsText( "Time: " + PbarDebuncherBeamPrep.timeStamper() +
                                       " Clock event complete\n" );
             }   //if( actionsSubStepsBitSet.get(44) == true )

          break;

         default:
         break;
        }   //switch (eventNumber)

    }

   // public void update(DataEvent de, DataEvent de2)




    /** The <CODE>reading</CODE> method is the implementation of "reading" from
     *  the ReadingCallback class.
     *
     * @param what The device that was read.
     * @param element The element of the device.
     * @param error The error code for the device.
     * @param when The time stamp of the device when read.
     * @param cc The collection context.
     * @param value The double value of the device that was read.
     *
     */
    @Override
    public void reading( final WhatDaq what, final int element, final int error, final Date when,
                          final CollectionContext cc, final double value )
    {
        String name = what.getDeviceName();

            // Each callback carries one device, so conditions on two devices are collected across
            // calls in rfControlFlags, which is static and must be created before readings arrive.
            // Bits read here: 0 and 2 are Bunch Beam With DRF3 parts A and C, 4 is Momentum Scrape
            // Beam part A, 10 is Move Beam To Frequency part C, 12 is Unbunch, 17 or 25 and 19 or
            // 27 are Heat Beam parts D and F, 42 is the clock event action, 34 is Set DRF2, and 36
            // and 37 are Set DRF3 parts A and B.
            if( error == 0 )
            {
                DecimalFormat df;
                if( PbarDebuncherBeamPrep.classBugs )
                {
                     System.out.println( "Time: " + PbarDebuncherBeamPrep.timeStamper() +
                                         " Device name: " + name + " value = " + value );
                }

                //devices watched by the reading callback for the beginning of Bunch Beam with DRF3
               if( actionsSubStepsBitSet.get(0) == true )
               {

                    if( PbarDebuncherBeamPrep.classBugs )
                    {
                         System.out.println( "Time: " + PbarDebuncherBeamPrep.timeStamper() +
                                             " Device name: " + name + " value = " + value );
                    }

                  // Frequency match is within 0.5 on either side with the bounds excluded: with
                  // D_R3LLFR saved as 1000.0, 1000.4 passes and 1000.5 does not. While D_R3LLFR
                  // still holds its initial -1, the window is -1.5 to -0.5.
                  if(name.compareTo(("D:R3LLFR")) == 0 &&
                          value < this.D_R3LLFR + 0.5 &&
                          value > this.D_R3LLFR - 0.5 )
                  {
                      rfControlFlags.set(1, true);
                  }   //if(name.compareTo(("D:R3LLFR")) == 0 &&...


                  // Amplitude must match exactly. Flag 2 is also used by Set DRF3 part A, so both
                  // steps clear it when they finish.
                  if(name.compareTo(("D:R3LLAM")) == 0 && this.D_R3LLAM == value)
                  {
                      rfControlFlags.set(2, true);
                  }   //if(name.compareTo(("D:R3LLAM")) == 0 &&...


                  // Rechecked on every reading while bit 0 is set; the flags stay set across
                  // callbacks until both devices have matched, in either order.
                  if(rfControlFlags.get(1) == true && rfControlFlags.get(2) == true)
                  {
                      this.stopAcnetReadingJob(
                               "Bunching Beam With DRF3 part A.  Reading D:R3LLFR and D:R3LLAM");
                      actionsSubStepsBitSet.set(0, false );  //leave part A
                      // Reset so stale matches do not carry into a later run of this step or into
                      // Set DRF3 part A.
                      rfControlFlags.set(1, false);
                      rfControlFlags.set(2, false);
                      this.bunchBeamWithDRF3( 2 );  //enter action for next part
                  }   //if(rfControlFlags.get(1) == true &&...


               }   //if( actionsSubStepsBitSet.get(0) == true ) . . .




                //devices watched by the reading callback for D:R3LLAM at part C
               //for Bunch Beam with DRF3
               if( actionsSubStepsBitSet.get(2) == true &&
                   name.compareTo(("D:R3LLAM")) == 0 &&
                   this.D_R3LLAM == value )
               {
                this.stopAcnetReadingJob( "Bunching Beam With DRF3 part C.  "
                        + "Reading D:R3LLAM" );
                actionsSubStepsBitSet.set( 2, false );  //part C
                this.cb1.setSelected( false );
                this.cb1.setBackground( this.checkBoxBackground );
                actionsSubStepsBitSet.set( 3, true );
                this.addActionResultsText(("Time: " + PbarDebuncherBeamPrep.timeStamper()) +
                           " Beam bunching complete" + "\n");
               }   //if( actionsSubStepsBitSet.get(2) == true &&




                //devices watched by the reading callback for the beginning of Momentum Scrape Beam
               //part A
               if( actionsSubStepsBitSet.get(4) == true &&
                   name.compareTo(("D:R3LLFR")) == 0 &&
                   value < this.D_R3LLFR + 0.5 &&
                   value > this.D_R3LLFR - 0.5 )
               {
                      this.stopAcnetReadingJob(
                               "Momentum Scrape Beam part A.  Reading D:R3LLFR");
                      // Seven integer digits and one decimal: 1234.56 Hz prints as 0001234.6.
                      df = new DecimalFormat("0000000.0");
                      this.addActionResultsText( "Time: " + PbarDebuncherBeamPrep.timeStamper() +
                               " D:R3LLFR readback value = " + df.format(value) + " Hz" + "\n");
                      actionsSubStepsBitSet.set(4, false );  //leave part A
                      this.momentumScrapeBeam( 2 );  //enter action for next part

               }   //if( actionsSubStepsBitSet.get(4) == true &&




                //part C Move Beam to Frequency.  Comparing within 0.5 Hz
                if( actionsSubStepsBitSet.get(10) == true &&
                    name.compareTo(("D:R3LLFR")) == 0 &&
                    value < this.D_R3LLFR + 0.5 &&
                    value > this.D_R3LLFR - 0.5 )
                {
                    this.stopAcnetReadingJob( "Move beam to freq reading D:R3LLFR");
                    // Same width with two decimals: 1234.567 prints as 0001234.57.
                    df = new DecimalFormat("0000000.00");
                    this.addActionResultsText(("Time: " + PbarDebuncherBeamPrep.timeStamper()) +
                            " Readback frequency is within tolerance and = " +
                             df.format(value) + " Hz" + "\n");
                    actionsSubStepsBitSet.set(10, false );
                    this.cb4.setSelected(false);
                    this.cb4.setBackground( this.checkBoxBackground );
                    actionsSubStepsBitSet.set(11, true );   //part D to display the final comment
                    this.addActionResultsText(("Time: " + PbarDebuncherBeamPrep.timeStamper()) +
                            " Move beam to frequency complete\n" );

                }   //if( actionsSubStepsBitSet.get(10) == true &&...



                //Unbunch the beam: waiting for the D:R3LLAM readback
                if( actionsSubStepsBitSet.get(12) == true &&
                name.compareTo(("D:R3LLAM")) == 0 &&
                this.D_R3LLAM == value )
                {
                    this.stopAcnetReadingJob( "Unbunch The Beam.  "
                            + "Reading D:R3LLAM" );
                    actionsSubStepsBitSet.set( 12, false );  //part C
                    actionsSubStepsBitSet.set( 13, true );   //Display the final test pass
                    this.cb5.setSelected( false );
                    this.cb5.setBackground( this.checkBoxBackground );
                    this.addActionResultsText(("Time: " + PbarDebuncherBeamPrep.timeStamper()) +
                        " Unbunch the beam complete\n");
                }   //if( actionsSubStepsBitSet.get(12) == true &&




                //part D of Heat Beam Vertically or Heat Beam Horizontally.
                //Saving the D:IBEAM reading.
               if( (actionsSubStepsBitSet.get(17) == true ||
                     actionsSubStepsBitSet.get(25) == true) &&
                     name.compareTo(("D:IBEAM")) == 0 )

                   {
                       // Bits 17 and 25 share this branch, so one D:IBEAM reading serves whichever
                       // heat step is waiting, and both advance from it if both bits are set.
                       this.stopAcnetReadingJob( "Heat Beam Vertically or Horizontally part " +
                               "D.  Reading D:IBEAM");
                       this.D_IBEAM = value;
                       // 5.2 ma prints as 005.200; values of 1000 or more keep all their integer
                       // digits.
                       df = new DecimalFormat("000.000");
                       this.addActionResultsText(("Time: " + PbarDebuncherBeamPrep.timeStamper()) +
                               " D:IBEAM value is: " + df.format(this.D_IBEAM) + " ma\n");


                       if( actionsSubStepsBitSet.get(17) == true )
                       {
                           actionsSubStepsBitSet.set(17, false );  //leave part D
                           this.heatBeamVert( 5 );  //enter action for next part
                       }   //if( actionsSubStepsBitSet.get(17) == true )


                       if( actionsSubStepsBitSet.get(25) == true )
                       {
                           actionsSubStepsBitSet.set(25, false );  //leave part D
                           this.heatBeamHoriz( 5 );  //enter action for next part
                       }   //if( actionsSubStepsBitSet.get(25) == true )

                   }   //if( actionsSubStepsBitSet.get(17) == true ||...




               //part F Heat beam vertically or Heat beam Horizontally:
               //Checking the D:IBEAM value.  The incoming value must
               //be less than or equal to debuncherBeamLossValue
               if( (actionsSubStepsBitSet.get(19) == true ||
                 actionsSubStepsBitSet.get(27) == true) &&
                 name.compareTo(("D:IBEAM")) == 0 &&
                 value <= this.debuncherBeamLossValue )
                 {
                  // The bound is inclusive: a reading equal to debuncherBeamLossValue completes
                  // part F. Here the results text is written before the reading job is stopped.
                  df = new DecimalFormat("000.000");
                  this.addActionResultsText(("Time: " + PbarDebuncherBeamPrep.timeStamper()) +
                           " D:IBEAM with 10% loss is: " + df.format(value) + " ma\n");

                     this.stopAcnetReadingJob( "Heat Beam Vertically or Horizontally part " +
                                                 "F.  Reading D:IBEAM");

                  if( actionsSubStepsBitSet.get(19) == true )
                  {
                     actionsSubStepsBitSet.set(19, false );  //leave part F
                     this.heatBeamVert( 7 );  //enter action for next part
                  }   //if( actionsSubStepsBitSet.get(19) == true )


                  if( actionsSubStepsBitSet.get(27) == true )
                  {
                     actionsSubStepsBitSet.set(27, false );  //leave part F
                     this.heatBeamHoriz( 7 );  //enter action for next part
                  }   //if( actionsSubStepsBitSet.get(27) == true )

                  }   //if( actionsSubStepsBitSet.get(19) == true ||...




                     //Clock event action: read D:IBEAM and set its value into D:IBEAMH
                     if( actionsSubStepsBitSet.get(42) == true &&
                         name.compareTo(("D:IBEAM")) == 0 )
                     {
                         this.stopAcnetReadingJob( "Clock event action.  Reading D:IBEAM");
                         // Cleared right away so later D:IBEAM readings do not start a second
                         // D:IBEAMH setting.
                         actionsSubStepsBitSet.set(42, false );
                         this.D_IBEAMH = value;
                         df = new DecimalFormat("000.000");
                         this.addActionResultsText(("Time: " + PbarDebuncherBeamPrep.timeStamper()) +
                                 " D:IBEAM value is: " + df.format(this.D_IBEAMH) + " ma\n");


                         final String clockEventActionNameSetting[] =
                             {
                                 "D:IBEAMH"
                             };
                         // The arrays are also kept in fields, replacing whatever the last setting
                         // used.
                         this.acnetDAQDevices = clockEventActionNameSetting;

                         final double clockEventActionSettingValue[] =
                         {
                             this.D_IBEAMH
                         };
                         this.acnetDAQDeviceValuesToSet = clockEventActionSettingValue;

                         // A one-shot setting of D:IBEAMH to the reading just taken. A failed
                         // start is only posted; the text below is still written and bit 43 is
                         // still set.
                         this.setACNETDevices(
                             this.acnetDAQDevices, this.acnetDAQDeviceValuesToSet,
                             "Clock event action.  Setting D:IBEAMH" );

                         this.addActionResultsText( "Time: " + PbarDebuncherBeamPrep.timeStamper() +
                             " Setting D:IBEAMH to: " + df.format(this.D_IBEAMH) + " ma\n" );

                         // Arms the clock event sequence in update(): event 2 turns D:VAREVT on,
                         // then event 130 turns it off.
                         actionsSubStepsBitSet.set(43, true );   // wait for the clock events

                    }   //if( actionsSubStepsBitSet.get(42) == true &&




                 //Set DRF2 To Zero Volts:
                 //Checking for readback of D:R2LLAM against D_R2LLAM.
                if( actionsSubStepsBitSet.get(34) == true &&
                      name.compareTo(("D:R2LLAM")) == 0 &&
                      this.D_R2LLAM == value )
                {
                    // D:R2LLAM is compared exactly with D_R2LLAM, the value sent by setDRF2.
                    this.stopAcnetReadingJob( "Set DRF2 To Zero Volts.  Reading D:R2LLAM");
                    actionsSubStepsBitSet.set(34, false );  //leave part A
                    actionsSubStepsBitSet.set(35, true );   //display final test report
                    this.cb15.setSelected(false);
                    this.cb15.setBackground( this.checkBoxBackground );
                    this.addActionResultsText(("Time: " + PbarDebuncherBeamPrep.timeStamper()) +
                    " Set DF2 complete\n"  );

                }   //if( actionsSubStepsBitSet.get(34) == true &&




                //Set DRF3 part A: wait until the readbacks for D:R3LLAS and D:R3LLAM match,
                //placing BIT 3 for D:R3LLAS and BIT 2 for D:R3LLAM in the rfControlFlags.
                    if( actionsSubStepsBitSet.get(36) == true )
                    {
                        // Flag 3 stands for D:R3LLAS and flag 2 for D:R3LLAM; both must match, in
                        // either order, before part B starts.
                        if( name.compareTo(("D:R3LLAS")) == 0 &&
                              this.D_R3LLAS == value )
                        {
                            rfControlFlags.set(3, true);
                            this.addActionResultsText(("Time: " + PbarDebuncherBeamPrep.timeStamper()) +
                                       " Readback for D:R3LLAS = 1.0 mS/B" + "\n");
                        }   //if(name.compareTo(("D:R3LLAS")) == 0 &&...


                        if( name.compareTo(("D:R3LLAM")) == 0 &&
                              this.D_R3LLAM == value )
                        {
                            rfControlFlags.set(2, true);
                            this.addActionResultsText(("Time: " + PbarDebuncherBeamPrep.timeStamper()) +
                                    " Readback for D:R3LLAM = 0 Bits" + "\n");
                        }   //if(name.compareTo(("D:R3LLAM")) == 0 &&...


                    //if both rfControlFlag BIT indices 2 and 3 are true:
                    if( rfControlFlags.get(3) == true && rfControlFlags.get(2) == true )
                    {
                        this.addActionResultsText(("Time: " + PbarDebuncherBeamPrep.timeStamper()) +
                       " Readback complete for both D:R3LLAS and D:R3LLAM" + "\n");
                    this.stopAcnetReadingJob(
                            "Set DRF3 part A.  Reading D:R3LLAM and D:R3LLAS");
                    actionsSubStepsBitSet.set(36, false );
                    // Reset so a later Set DRF3 or Bunch Beam With DRF3 run starts without stale
                    // matches.
                    rfControlFlags.set(3, false);   //set D:R3LLAS control flag to false
                    rfControlFlags.set(2, false);   //set D:R3LLAM control flag to false
                    this.setDRF3( 2 );  //enter action for next part

                    }   //if( rfControlFlags.get(3) == true && rfControlFlags.get(2) == true )


                    }   //if( actionsSubStepsBitSet.get(36) == true )




                //Set DRF3 part B: checking for readback of D:R3LLAS.
                if( actionsSubStepsBitSet.get(37) == true &&
                       name.compareTo(("D:R3LLAS")) == 0 &&
                       this.D_R3LLAS == value)
                {
                    this.addActionResultsText(("Time: " + PbarDebuncherBeamPrep.timeStamper()) +
                    " Readback for D:R3LLAS = " + value + "mS/B" + "\n");

                    this.addActionResultsText(("Time: " + PbarDebuncherBeamPrep.timeStamper()) +
                    " Readback complete for D:R3LLAS" + "\n");
                    this.stopAcnetReadingJob(
                            "Set DRF3 part B.  Reading D:R3LLAS");

                    actionsSubStepsBitSet.set(37, false );  //leave part B
                    actionsSubStepsBitSet.set(38, true );   //display final status
                    this.cb16.setSelected(false);
                    this.cb16.setBackground( this.checkBoxBackground );
                    this.addActionResultsText(("Time: " + PbarDebuncherBeamPrep.timeStamper()) +
                    " Set DF3 complete\n");

                }   //if( actionsSubStepsBitSet.get(37) == true &&




            }   //  if( error == 0 )


           // Only reported; step bits and flags are left as they are, and the reading job keeps
           // polling.
           if( error != 0 )
            {
                this.displaySomeStatus( "Time: " + PbarDebuncherBeamPrep.timeStamper() +
                                        " ERROR reading acnet device: " + name +
                                        " with reading property!" );
                this.publishMessage( "Time: " + PbarDebuncherBeamPrep.timeStamper() +
                                    " ERROR reading acnet device: " + name +
                                    " with reading property!" );
                if( PbarDebuncherBeamPrep.classBugs )
                {
                     System.out.println( "Time: " + PbarDebuncherBeamPrep.timeStamper() +
                                         " ERROR reading acnet device: " + name +
                                         " with reading property!" );
                }
            }   //if error != 0

        }

	


	/**
	 * This method is sent by ACNET when settings are complete.
	 *
	 * @param aDevice   The ACNET device generating this callback.
	 * @param aElement  The element of the device.
	 * @param aError    The error status of the setting; 0 means success.
	 * @param aStamp    Time stamp of the setting.
	 * @param aContext  Collection context of the setting.
	 *
	 */
	@Override
	public void settingComplete(final WhatDaq aDevice, final int aElement, int aError, final Date aStamp,
			final CollectionContext aContext) {

		// The error and success branches cover every code, but a setting error only logs; it does
		// not stop or roll back the action sequence.
		if (aError != 0) {
			// Error occurred during ACNET parameter setting
			displaySomeStatus("Time: " + timeStamper() + " Setting ERROR for ACNET Device: " + aDevice);
			publishMessage("Time: " + timeStamper() + " Setting ERROR for ACNET Device: " + aDevice);

			if (classBugs == true) {
				System.out.println("Time: " + timeStamper() + " Setting ERROR for ACNET Device: " + aDevice);
			}

		}

		if (aError == 0) {
			// Setting accepted by ACNET
			displaySomeStatus("Time: " + timeStamper() + " settingComplete() for ACNET Device: " + aDevice);
			publishMessage("Time: " + timeStamper() + " settingComplete() for ACNET Device: " + aDevice);

			if (classBugs == true) {
				System.out.println("Time: " + timeStamper() + " settingComplete() for ACNET Device: " + aDevice);
			}
		}
	}


	/**
	 * This method is sent by ACNET for digital status readings.  It processes the data
	 * sent by ACNET and takes the appropriate actions.
	 *
	 * @param aDevice         The ACNET device generating this callback.
	 * @param aElement        The element of the device.
	 * @param aError          The error status of the reading; 0 means success.
	 * @param aStamp          Time stamp of the reading.
	 * @param aContext        Collection context of the reading.
	 * @param aDigitalStatus  The digital status, a BasicStatus.
	 *
	 */
	@Override
	public void digitalStatus(final WhatDaq aDevice, final int aElement, int aError, final Date aStamp,
			final CollectionContext aContext, final Object aDigitalStatus) {

		String deviceNameBeingExecuted = aDevice.getDeviceName();

		// Status reports with a non-zero error are dropped without any message, so a step waiting
		// on that device keeps waiting.
		if (aError == 0) {

			// The following Bit Set check is to determine if we are currently
			// waiting for the results of this particular device.
			if (actionsSubStepsBitSet.get(1)) {
				if (classBugs == true) {
					// aDigitalStatus is cast to BasicStatus everywhere here; any other type throws
					// ClassCastException inside the callback.
					System.out.println("Time: " + timeStamper() + " Device Name: " + deviceNameBeingExecuted + " Value = " + ((BasicStatus)aDigitalStatus).isOn());
				}

				// Continue with the bunching only once D:R3HLSC reports "on".

				if (deviceNameBeingExecuted.compareTo("D:R3HLSC") == 0 && ((BasicStatus)aDigitalStatus).isOn()) {
					// D:R3HLSC is on.  We can continue.
					stopAcnetReadingJob("Clock event action.  Reading D:R3HLSC status");

					D_R3HLSC = 1;

					// Bit 1 is cleared before part 3 starts, so a repeated "on" report cannot run
					// part 3 a second time.
					actionsSubStepsBitSet.set(1, false);

					bunchBeamWithDRF3(3);

				}

				if (deviceNameBeingExecuted.compareTo("D:R3HLSC") == 0 && ((BasicStatus)aDigitalStatus).isOn()== false) {
					// D:R3HLSC is off.
					D_R3HLSC = 0;

					((BasicStatus)aDigitalStatus).setOn(true);

				}

			}

			if (actionsSubStepsBitSet.get(8)) {
				// Check device for the correct status.
				if (deviceNameBeingExecuted.compareTo("D:RJ410F") == 0 && ((BasicStatus)aDigitalStatus).isReady() == false) {
					// Check status D:RJ410 scraper to see if it at its limit.

					stopAcnetReadingJob("Retract Momentum Scraper.  Reading D:RJ410F status for limit");

					// Actions 2 and 13 share sub-steps 8 and 9. If both are selected, both check
					// boxes are cleared and the completion line is logged twice.
					if (actionsToTakeBitSet.get(2)) {
						cb3.setSelected(false);
						cb3.setBackground(checkBoxBackground);

						actionsSubStepsBitSet.set(8, false);

						actionsSubStepsBitSet.set(9, true);

						addActionResultsText("Time: " + timeStamper() + " Retract momentum scraper complete\n");
					}

					if (actionsToTakeBitSet.get(13)) {
						cb14.setSelected(false);
						cb14.setBackground(checkBoxBackground);

						actionsSubStepsBitSet.set(8, false);

						actionsSubStepsBitSet.set(9, true);

						addActionResultsText("Time: " + timeStamper() + " Retract momentum scraper complete\n");
					}
				}
			}


			if (actionsSubStepsBitSet.get(30)) {
				// Check device for the correct status.
				if (deviceNameBeingExecuted.compareTo("D:TJ308F") == 0 && ((BasicStatus)aDigitalStatus).isReady() == false) {
					// Check status D:TJ308 scraper to see if it at its limit.

					stopAcnetReadingJob("Retract Vertical Scraper.  Reading D:TJ308F status");

					// Actions 7 and 11 share sub-steps 30 and 31 in the same way as the momentum
					// scraper above.
					if (actionsToTakeBitSet.get(7)) {
						cb8.setSelected(false);
						cb8.setBackground(checkBoxBackground);

						actionsSubStepsBitSet.set(30, false);

						actionsSubStepsBitSet.set(31, true);

						addActionResultsText("Time: " + timeStamper() + " Retract vertical scraper complete\n");
					}

					if (actionsToTakeBitSet.get(11)) {
						cb12.setSelected(false);
						cb12.setBackground(checkBoxBackground);

						actionsSubStepsBitSet.set(30, false);

						actionsSubStepsBitSet.set(31, true);

						addActionResultsText("Time: " + timeStamper() + " Retract vertical scraper complete\n");
					}
				}
			}
			if (actionsSubStepsBitSet.get(32)) {
				// Check device for the correct status.
				if (deviceNameBeingExecuted.compareTo("D:RJ306F") == 0 && ((BasicStatus)aDigitalStatus).isReady() == false) {
					// Check status D:RJ306 scraper to see if it at its limit.

					stopAcnetReadingJob("Retract Horizontal Scraper.  Reading D:RJ306F status");

					// Actions 8 and 12 share sub-steps 32 and 33 in the same way.
					if (actionsToTakeBitSet.get(8)) {
						cb9.setSelected(false);
						cb9.setBackground(checkBoxBackground);

						actionsSubStepsBitSet.set(32, false);

						actionsSubStepsBitSet.set(33, true);

						addActionResultsText("Time: " + timeStamper() + " Retract horizontal scraper complete\n");
					}

					if (actionsToTakeBitSet.get(12)) {
						cb13.setSelected(false);
						cb13.setBackground(checkBoxBackground);

						actionsSubStepsBitSet.set(32, false);

						actionsSubStepsBitSet.set(33, true);

						addActionResultsText("Time: " + timeStamper() + " Retract horizontal scraper complete\n");
					}
				}
			}

			// This is gated on the action bit rather than a sub-step bit, so every D:VAREVT report
			// while action 10 is selected starts another D:IBEAM read.
			if (actionsToTakeBitSet.get(10)) {
				if (deviceNameBeingExecuted.compareTo("D:VAREVT") == 0) {
					// Keep the D:VAREVT status and go on to read D:IBEAM.

					stopAcnetReadingJob("Clock event action.  Reading D:VAREVT status");

					d_varevtStatus = (BasicStatus)aDigitalStatus;

					addActionResultsText("Time: " + timeStamper() + " Setting up to read D:IBEAM\n");

					String[] clockEventReading = { "D:IBEAM" };
					acnetDAQDevices = clockEventReading;

					readACNETDevices(clockEventReading, "Clock event action.  Reading D:IBEAM");

					addActionResultsText("Time: " + timeStamper() + " Waiting for D:IBEAM reading\n");

					actionsSubStepsBitSet.set(42, true);

				}
			}
		}
	}


	public static void main(String[] args) {
		ApplicationManager.init(args);
		new PbarDebuncherBeamPrep();
	}


	/**
	 * Opens a new results window each time it is called. It moves all saved lines into that window
	 * and then empties the buffer.
	 */
	private void prepareActionResultsText() {
		displaySomeStatus("Time: " + timeStamper() + " prepareActionResultsText()");
		publishMessage("Time: " + timeStamper() + " prepareActionResultsText()");

		if (classBugs == true) {
			System.out.println("Time: " + timeStamper() + " prepareActionResultsText()");
		}

		JSimpleControlsFrame actionResultsTextFrame = new JSimpleControlsFrame();

		actionResultsText = new JTextArea();
		JScrollPane scrollPane = new JScrollPane(actionResultsText);
		actionResultsText.setEditable(false);

		// The first saved string replaces the text area's contents, the others are appended.
		for (int i = 0; i < vectorIncrementer; i++) {
			if (i == 0) {
				actionResultsText.setText(basicSetupTextVector.get(i).toString());
			}
			else {
				actionResultsText.append(basicSetupTextVector.get(i).toString());
			}

		}

		// Clean up the text vector and reset the incrementer.
		basicSetupTextVector.clear();
		// This must be reset together with clear(). add(index, ...) at a stale index larger than
		// the vector's size throws ArrayIndexOutOfBoundsException.
		vectorIncrementer = 0;

		actionResultsTextFrame.getContentPane().setLayout(new GridLayout( 1, 1 ));
		actionResultsTextFrame.setSize( 500, 400 );
		actionResultsTextFrame.setTitle( "Actions Sequence Results" );
		actionResultsTextFrame.getContentPane().add(scrollPane);

		actionResultsTextFrame.setVisible(true);
		// A null argument centers the window on the screen.
		actionResultsTextFrame.setLocationRelativeTo(null);

		pack();

	}


	/**
	 * Buffers a line until the next prepareActionResultsText(). Callers supply their own trailing
	 * "\n".
	 */
	private void addActionResultsText(String addText) {
		displaySomeStatus("Time: " + timeStamper() + " addActionResultsText()");
		publishMessage("Time: " + timeStamper() + " addActionResultsText()");

		if (classBugs == true) {
			System.out.println("Time: " + timeStamper() + " addActionResultsText()");
		}

		// vectorIncrementer always equals the vector size here, so this is an append.
		basicSetupTextVector.add(vectorIncrementer++, addText);
	}


	/**
	 * In every sign case the result equals desPos - curPos. For example, cur 5 and des -3 give -8,
	 * and cur -4 and des -1 give 3. If either position is exactly 0.0, no branch applies and the
	 * movement is 0.0.
	 */
	private double calculateScraperMovement(double curPos, double desPos) {

		double scraperMovementValue = 0.0;

		// The signed distance between the two positions is scaled by 3.0 / scrapeMotionVelocityDivisor.
		final double scrapeMotionVelocityDivisor = 2.0;

		if (curPos > 0.0 && desPos > 0.0) {
			scraperMovementValue = desPos - curPos;
		}

		if (curPos < 0.0 && desPos < 0.0) {
			scraperMovementValue = Math.abs(curPos) - Math.abs(desPos);
		}

		if (curPos > 0.0 && desPos < 0.0) {
			scraperMovementValue = -1.0 * (curPos + Math.abs(desPos));
		}

		if (curPos < 0.0 && desPos > 0.0) {
			scraperMovementValue = Math.abs(curPos) + desPos;
		}

		// Multiplies by 3.0 / 2.0 = 1.5, so a distance of -8 returns -12.0.
		return (scraperMovementValue * 3.0 / scrapeMotionVelocityDivisor);
	}


	/**
	 * Returns a JOptionPane code: YES_OPTION, NO_OPTION, or CLOSED_OPTION when the dialog is
	 * closed.
	 */
	private int dialogWindow(String motorName, String statusError) {
		int returnedValue = JOptionPane.showConfirmDialog(null,statusError + "\n Select Yes to change status or" + "\n No to skip this motor movement.                    ","Basic Status error for stepping motor: " + motorName, JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE);


		return returnedValue;
	}


	/**
	 * Runs on the java.util.Timer thread, not the Swing event thread. Part 7 is sent to each of
	 * the vertical and horizontal heating actions that is selected, and to both if both are.
	 */
	class HeatBeamTimer extends TimerTask {
		@Override
		public void run() {
			// Beam heating has timed out: stop it and continue with the selected actions.
			addActionResultsText("Time: " + timeStamper() + " Beam heating has timed out for one minute!\n");

			addActionResultsText("Time: " + timeStamper() + " Terminating beam heating\n");

			if (actionsToTakeBitSet.get(5)) {
				heatBeamVert(7);
			}
			if (actionsToTakeBitSet.get(6)) {
				heatBeamHoriz(7);
			}

		}

	}


	private void bunchBeamWithDRF3(int whichPart) {
		displaySomeStatus("Time: " + timeStamper() + " bunchBeamWithDRF3()");
		publishMessage("Time: " + timeStamper() + " bunchBeamWithDRF3()");

		if (classBugs == true) {
			System.out.println("Time: " + timeStamper() + " bunchBeamWithDRF3()");
		}

		// Part 1 sends the settings. Part 2 waits for D:R3HLSC. Part 3 is started only from
		// digitalStatus() once D:R3HLSC reports on.
		if (whichPart == 1) {
			createProgressBar(0, 100, "Bunching Beam With DRF3", true);

			// Action part: Bunch the beam.  Four settings which set the instruments for
			// bunching beam using DRF3.  First the instrument, then the value.
			// D:R3LLFS  > set for 25.0
			// D:R3LLFR  > set for 4 * "beam bunched frequency"
			// D:R3LLAS  > set for 1.0
			// D:R3LLAM  > set for 0

			actionsSubStepsBitSet.set(0, true);

			addActionResultsText("Time: " + timeStamper() + " Begin bunching beam with DRF3\n");

			String[] bunchBeamWithDRF3DeviceNamesSettingsPartA = {"D:R3LLFS", "D:R3LLFR", "D:R3LLAS", "D:R3LLAM"};
			acnetDAQDevices = bunchBeamWithDRF3DeviceNamesSettingsPartA;

			// D:R3LLFR gets 4 × 590029.0 = 2360116.0.
			double[] bunchBeamWithDRF3DeviceSettingsValuesPartA = {25.0, 4.0 * bunchBeamFrequency, 1.0, 0.0};
			acnetDAQDeviceValuesToSet = bunchBeamWithDRF3DeviceSettingsValuesPartA;

			D_R3LLFS = 25.0;
			D_R3LLFR = 4.0 * bunchBeamFrequency;
			D_R3LLAS = 1.0;
			D_R3LLAM = 0.0;

			setACNETDevices(acnetDAQDevices, acnetDAQDeviceValuesToSet, "Bunching Beam With DRF3 part A.  Setting D_R3LLFS, D_R3LLFR, D_R3LLAS and D_R3LLAM");

			addActionResultsText("Time: " + timeStamper() + " Setting D:R3LLFS value to 25.0 Hz/Sec.\n");
			addActionResultsText("Time: " + timeStamper() + " Setting D:R3LLFR value to " + (4.0 * bunchBeamFrequency) + "\n");
			addActionResultsText("Time: " + timeStamper() + " Setting D:R3LLAS value to 1.0 mS/B\n");
			addActionResultsText("Time: " + timeStamper() + " Setting D:R3LLAM value to 0 Bits\n");

			// Only D:R3LLFR and D:R3LLAM of the four set devices are read back.
			String[] bunchBeamWithDRF3DeviceNamesReadingsPartA = {"D:R3LLFR", "D:R3LLAM"};
			acnetDAQDevices = bunchBeamWithDRF3DeviceNamesReadingsPartA;
			readACNETDevices(acnetDAQDevices, "Bunching Beam With DRF3 part A.  Reading D:R3LLFR and D:R3LLAM");

			addActionResultsText("Time: " + timeStamper() + " Waiting for above settings to complete\n");
		}
		if (whichPart == 2) {
			// Action part: Bunch the beam.  Read the status of D:R3HLSC; the action sequence
			// continues from the status callback once D:R3HLSC has come back "on".

			// Set the bit for the D:R3HLSC status request.
			actionsSubStepsBitSet.set(1, true);

			addActionResultsText("Time: " + timeStamper() + " Checking D:R3HLSC for \"on\" state\n");

			String[] bunchBeamWithDRF3DeviceNamePartB = {"D|R3HLSC"};
			acnetDAQDevices = bunchBeamWithDRF3DeviceNamePartB;

			readACNETDevices(acnetDAQDevices, "Bunching Beam With DRF3 part B.  Reading D:R3HLSC status for \"on\"");

			addActionResultsText("Time: " + timeStamper() + " Waiting for callback on D:R3HLSC status\n");
		}
		if (whichPart == 3) {
			// Action part: Bunch the beam.  Set the values of D_R3LLFS, D_R3LLAS and D_R3LLAM
			// to 1.0, 10.0 and 2450 respectively.

			actionsSubStepsBitSet.set(2, true);

			String[] bunchBeamWithDRF3DeviceNamesSettingsPartC = {"D:R3LLFS", "D:R3LLAS", "D:R3LLAM"};
			acnetDAQDevices = bunchBeamWithDRF3DeviceNamesSettingsPartC;

			double[] bunchBeamWithDRF3DeviceSettingsValuesPartC = {1.0, 10.0, 2450.0};
			acnetDAQDeviceValuesToSet = bunchBeamWithDRF3DeviceSettingsValuesPartC;

			D_R3LLFS = 1.0;
			D_R3LLAS = 10.0;
			D_R3LLAM = 2450.0;

			setACNETDevices(acnetDAQDevices, acnetDAQDeviceValuesToSet, "Bunching Beam With DRF3 part C.  Setting D:R3LLFS, D:R3LLAS and D:R3LLAM");

			addActionResultsText("Time: " + timeStamper() + " Setting D:R3LLFS value to 1.0 Hz/Sec.\n");
			addActionResultsText("Time: " + timeStamper() + " Setting D:R3LLAS value to 10.0 mS/B\n");
			addActionResultsText("Time: " + timeStamper() + " Setting D:R3LLAM value to 2450 Bits\n");

			String[] bunchBeamWithDRF3DeviceNamesReadingsPartC = {"D:R3LLAM"};
			acnetDAQDevices = bunchBeamWithDRF3DeviceNamesReadingsPartC;

			readACNETDevices(acnetDAQDevices, "Bunching Beam With DRF3 part C.  Reading D:R3LLAM");

			addActionResultsText("Time: " + timeStamper() + " Waiting for above settings to complete\n");
		}
	}


	private void momentumScrapeBeam(int whichPart) {
		displaySomeStatus("Time: " + timeStamper() + " momentumScrapeBeam()");
		publishMessage("Time: " + timeStamper() + " momentumScrapeBeam()");

		if (classBugs == true) {
			System.out.println("Time: " + timeStamper() + " momentumScrapeBeam()");
		}

		if (whichPart == 1) {
			createProgressBar(0, 100, "Momentum Scrape Beam", true);

			// Action part: Momentum Scrape Beam.  Set D:R3LLFR to 4 times the momentum
			// scrape frequency and read it back.

			actionsSubStepsBitSet.set(4, true);

			addActionResultsText("Time: " + timeStamper() + " Begin momentum beam scraping\n");

			String[] momentumScrapeBeamDeviceNamesSettingsPartA = {"D:R3LLFR"};
			acnetDAQDevices = momentumScrapeBeamDeviceNamesSettingsPartA;

			// 4 × 590000.0 = 2360000.0 Hz, which is 116 Hz below the bunching setting.
			double[] momentumScrapeBeamDeviceSettingsValuesPartA = {4.0 * momentumScrapeFrequency};
			acnetDAQDeviceValuesToSet = momentumScrapeBeamDeviceSettingsValuesPartA;

			D_R3LLFR = 4.0 * momentumScrapeFrequency;

			setACNETDevices(acnetDAQDevices, acnetDAQDeviceValuesToSet, "Momentum Scrape Beam part A.  Setting D:R3LLFR");

			addActionResultsText("Time: " + timeStamper() + " Setting D:R3LLFR value to " + D_R3LLFR + " Hz\n");

			String[] momentumScrapeBeamDeviceNamesReadingsPartA = {"D:R3LLFR"};
			acnetDAQDevices = momentumScrapeBeamDeviceNamesReadingsPartA;
			readACNETDevices(acnetDAQDevices, "Momentum Scrape Beam part A.  Reading D:R3LLFR");

			addActionResultsText("Time: " + timeStamper() + " Waiting for D:R3LLFR setting to complete\n");
		}
		if (whichPart == 2) {
			// Action part: Momentum Scrape Beam.  Move scraper D:RJ410 to the position xMomentumScrape.
			// First read the position and basic status of the scraper.

			try {

				ReadSetScaling motorDeviceInfo = new ReadSetScaling("D:RJ410F", 13);
				steppingMotorToMove = new PbarDebuncherBeamPrepStepMotor("D:RJ410F", motorDeviceInfo.getPrimaryIndex(), user);

				addActionResultsText("Time: " + timeStamper() + " Finding current D:RJ410 scraper location\n");
				// The position before the move is kept so it can be logged next to the final one.
				initialMotorPosition = steppingMotorToMove.getMotorPosition();
				// The pattern pads to two integer digits and three decimals, so 5.2 prints as
				// "05.200" and 10.0 as "10.000".
				DecimalFormat df = new DecimalFormat("00.000");
				addActionResultsText("Time: " + timeStamper() + " D:RJ410 Initial scraper position = " + df.format(initialMotorPosition) + " mm");

				if (classBugs == true) {
					System.out.println("Time: " + timeStamper() + " D:RJ410 Initial scraper position = " + df.format(initialMotorPosition) + " mm");
				}

				// Check the basic status of the stepping motor D:RJ410.
				addActionResultsText("Time: " + timeStamper() + " Checking D:RJ410 scraper basic status for \"on\"\n");

				motorBasicStatus = steppingMotorToMove.getMotorBasicStatus();

				addActionResultsText("Time: " + timeStamper() + " " + " D:RJ410 scraper basic status on = " + motorBasicStatus.isOn());

				if (classBugs == true) {
					System.out.println("Time: " + timeStamper() + " " + " D:RJ410 scraper basic status on = " + motorBasicStatus.isOn());
				}

				if (motorBasicStatus.isOn() == false) {
					// Motor is not turned on, error!
					int dialogReturnValue = -1;
					dialogReturnValue = dialogWindow("D:RJ410","Stepping motor is off!");
					// Only NO_OPTION cancels. Closing the dialog falls through to the Yes branch.
					if (dialogReturnValue == JOptionPane.NO_OPTION) {
						// Cancel job.  Stop and get out.
						actionsSubStepsBitSet.set(7, true);
						return;
					} else {
						// User has selected "Yes", so we just turn on the stepping motor
						// and continue on with the job.
						motorBasicStatus.setOn(true);
					}

				}

				addActionResultsText("Time: " + timeStamper() + " Begin moving scraper D:RJ410 to location: " + df.format(xMomentumScrape) + " mm\n");

				createProgressBar(0, 100, "Moving scraper D:RJ410 to location: " + df.format(xMomentumScrape) + " mm.  Please wait...", true);

				displaySomeStatus("Time: " + timeStamper() + " Moving scraper D:RJ410 to location: " + df.format(xMomentumScrape) + " mm");
				publishMessage("Time: " + timeStamper() + " Moving scraper D:RJ410 to location: " + df.format(xMomentumScrape) + " mm");

				// Now move the motor to the correct position.
				steppingMotorToMove.moveSteppingMotorToLocation(xMomentumScrape);
				// The position is read back after the move, so the logged final location can
				// differ from xMomentumScrape.
				D_RJ410 = steppingMotorToMove.getMotorPosition();

				addActionResultsText("Time: " + timeStamper() + " Done moving scraper D:RJ410 to location: " + df.format(xMomentumScrape) + " mm\n");

				displaySomeStatus("Time: " + timeStamper() + " Done moving scraper D:RJ410 to location: " + df.format(xMomentumScrape) + " mm");
				publishMessage("Time: " + timeStamper() + " Done moving scraper D:RJ410 to location: " + df.format(xMomentumScrape) + " mm");

				addActionResultsText("Time: " + timeStamper() + " Scraper D:RJ410 final location is: " + df.format(D_RJ410) + " mm\n");

				// The motor object is dropped here; part 2 creates a new one on every run.
				steppingMotorToMove = null;

				// Clear the momentum scrape selection.  We are finished with
				// that action.
				cb2.setSelected(false);
				cb2.setBackground(checkBoxBackground);

				// Sub-step 7 is set here on success, and also when the move is skipped or fails.
				actionsSubStepsBitSet.set(7, true);

				testingProgressFrame.dispose();

			} catch(Exception ex) {
				ex.printStackTrace();
				postErrorMessage(ex.toString());
				actionsSubStepsBitSet.set(7, true);
			}
		}
	}

                    // Position of momentum scraper (mm)
  




  private void retractMomentumScraper() {
    displaySomeStatus("Time: " + PbarDebuncherBeamPrep.timeStamper() + " retractMomentumScraper()");
    publishMessage("Time: " + PbarDebuncherBeamPrep.timeStamper() + " retractMomentumScraper()");
    if(classBugs) {
      System.out.println("Time: " + PbarDebuncherBeamPrep.timeStamper() + " retractMomentumScraper()");
    }

    createProgressBar(0, 100, "Retract Momentum Scraper", true);
    // Marks the momentum scraper sub-step as started. The other steps use bits 10, 12 and 16–20.
    actionsSubStepsBitSet.set(8, true);


    // Regurgitate to log file
    addActionResultsText("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Begin retracting the momentum scraper\n");

    // Send string array list of devices to read for setting
    String[] retractMomentumScraperDeviceNamesSettings = {"D:RJ410F"};
    // This field holds only the most recent device request. Each step overwrites it before calling
    // setACNETDevices or readACNETDevices.
    acnetDAQDevices = retractMomentumScraperDeviceNamesSettings;

    // Send double array list of device values to set 
    double[] retractMomentumScraperDeviceSettingsValue = {200.0};
    acnetDAQDeviceValuesToSet = retractMomentumScraperDeviceSettingsValue;

    // D_RJ410 is recorded as 67.0, while the value sent to D:RJ410F is 200.0.
    D_RJ410 = 67.0;

    setACNETDevices(acnetDAQDevices, acnetDAQDeviceValuesToSet, "Retract Momentum Scraper");
    addActionResultsText("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Setting D:RJ410 value to outer limit\n");

    // Send string array list of devices to read for status
    String[] retractMomentumScraperDeviceNamesStatus = {"D|RJ410F"};
    acnetDAQDevices = retractMomentumScraperDeviceNamesStatus;

    readACNETDevices(acnetDAQDevices, "Retract Momentum Scraper.  Reading D:RJ410F status for limit");
    addActionResultsText("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Waiting for D:RJ410 to move to outer limit\n");
  }



  private void moveBeamToFreq() {
    displaySomeStatus("Time: " + PbarDebuncherBeamPrep.timeStamper() + " moveBeamToFreq()");
    publishMessage("Time: " + PbarDebuncherBeamPrep.timeStamper() + " moveBeamToFreq()");
    if(classBugs) {
      System.out.println("Time: " + PbarDebuncherBeamPrep.timeStamper() + " moveBeamToFreq()");
    }
    
    
    addActionResultsText("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Move beam to frequency:\n");
    actionsSubStepsBitSet.set(10, true);
    
    // The requested frequency is multiplied by 4 before it is sent. For example,
    // moveBeamToFrequency 100 Hz gives a D:R3LLFR setting of 400 Hz.
    D_R3LLFR = moveBeamToFrequency * 4;
    
    createProgressBar(0, 100, "Move Beam to: " + D_R3LLFR + " Hz",true);
	
    // Regurgitate to log file
    addActionResultsText("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Begin moving beam to frequency: " + D_R3LLFR + "\n");
    
    // Send string array list of devices to read for setting
    String[] moveBeamDeviceNamesSettings = {"D:R3LLFR"};
    acnetDAQDevices = moveBeamDeviceNamesSettings;
    
    // Send double array list of device values to set 
    double[] moveBeamDeviceSettingsValue = {D_R3LLFR};
    acnetDAQDeviceValuesToSet = moveBeamDeviceSettingsValue;
    
    setACNETDevices(acnetDAQDevices, acnetDAQDeviceValuesToSet, "Move beam to freq setting D:R3LLFR");
    addActionResultsText("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Setting D:R3LLFR value to " + D_R3LLFR + " Hz\n");
    
    // Send string array list of devices to read
    String[] moveBeamDeviceNamesReadings = {"D:R3LLFR"};
    acnetDAQDevices = moveBeamDeviceNamesReadings;
    
    readACNETDevices(acnetDAQDevices, "Move beam to freq reading D:R3LLFR");
    addActionResultsText("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Waiting for D:R3LLFR to get to requested frequency\n");
  }

  
  private void unbunchBeam(){
    displaySomeStatus("Time: " + PbarDebuncherBeamPrep.timeStamper() + " unbunchBeam()");
    publishMessage("Time: " + PbarDebuncherBeamPrep.timeStamper() + " unbunchBeam()");
    if(classBugs) {
      System.out.println("Time: " + PbarDebuncherBeamPrep.timeStamper() + " unbunchBeam()");
    }

    createProgressBar(0, 100, "Unbunch The Beam", true);
    D_R3LLAM = 0.0;
    
    actionsSubStepsBitSet.set(12, true);
    
    // Regurgitate to log file
    addActionResultsText("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Begin unbunching the beam\n");

    // Send string array list of devices to read for setting    
    String[] unbunchBeamDeviceName = {"D:R3LLAM"};
    acnetDAQDevices = unbunchBeamDeviceName;
    
    // Send double array list of device values to set 
    double[] unbunchBeamDeviceSettingsValue = {D_R3LLAM};
    acnetDAQDeviceValuesToSet = unbunchBeamDeviceSettingsValue;
    
    setACNETDevices(acnetDAQDevices, acnetDAQDeviceValuesToSet, "Unbunch The Beam.  Setting D:R3LLAM");
    addActionResultsText("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Setting D:R3LLAM value to 0 Volts\n");
    
    acnetDAQDevices = unbunchBeamDeviceName;
    readACNETDevices(acnetDAQDevices, "Unbunch The Beam.  Reading D:R3LLAM");
    addActionResultsText("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Waiting for D:R3LLAM to get to 0 Volts\n");
  }


  /**
   * Each call runs exactly one part, chosen by whichPart. Values outside 2–7 do nothing. Parts B–G
   * are started one call at a time, and parts C–G mark sub-step bits 16–20.
   */
  private void heatBeamVert(int whichPart){
    // whichPart selects the step:
    // 2 calculate scraper position and move the scraper there, part B
    // 3 read D:DPVATT's setting value, part C
    // 4 read D:IBEAM for initial beam current, part D
    // 5 set D:DPVATT and set up timer for one minute, part E
    // 6 read D:IBEAM for current value and calculate beam loss, part F
    // 7 stop timer and put D:DPVATT back to D_DPVATT, part G

    displaySomeStatus("Time: " + PbarDebuncherBeamPrep.timeStamper() + " heatBeamVert()");
    publishMessage("Time: " + PbarDebuncherBeamPrep.timeStamper() + " heatBeamVert()");
    if(classBugs) {
      System.out.println("Time: " + PbarDebuncherBeamPrep.timeStamper() + " heatBeamVert()");
    }
    
    // Part B) Calculate scraper position and move it there
    if(whichPart == 2){
      try {
        // The scaling's primary index is passed to the stepping motor wrapper together with the
        // device name.
        ReadSetScaling motorDeviceInfo = new ReadSetScaling("D:TJ308F", 13);
        steppingMotorToMove = new PbarDebuncherBeamPrepStepMotor("D:TJ308F",
                                                            motorDeviceInfo.getPrimaryIndex(),
                                                            user);
        
        // Find current location of scraper D:TJ308
        addActionResultsText("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Finding current D:TJ308 scraper location\n");        
        
        initialMotorPosition = steppingMotorToMove.getMotorPosition();
        
        // Prints at least two integer digits and exactly three decimals. For example, 5.5 becomes
        // "05.500".
        DecimalFormat df = new DecimalFormat("00.000");  // Used to format display strings
        
        addActionResultsText("Time: " + PbarDebuncherBeamPrep.timeStamper() + " D:TJ308 initial scraper position = " + df.format(initialMotorPosition) + " mm\n");
        if(classBugs) {
          System.out.println("Time: " + PbarDebuncherBeamPrep.timeStamper() + " D:TJ308 initial scraper position = " + df.format(initialMotorPosition) + " mm");
        }
        
        addActionResultsText("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Checking D:TJ308 basic status for \"on\"\n");
        motorBasicStatus = steppingMotorToMove.getMotorBasicStatus();
        addActionResultsText("Time: " + PbarDebuncherBeamPrep.timeStamper() + " D:TJ308 basic status on = " + motorBasicStatus.isOn() + "\n");
        if(classBugs) {
          System.out.println("Time: " + PbarDebuncherBeamPrep.timeStamper() + " " +
                             " D:TJ308 basic status on = " + motorBasicStatus.isOn());
        }
        
        if(!motorBasicStatus.isOn()){
          postWarningMessage("Stepping motor D:TJ308 is off!  Attempting to turn motor on...");
          // No status recheck follows. The move below is attempted whether or not the motor comes
          // on.
          motorBasicStatus.setOn(true);
        }
      
        addActionResultsText("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Begin vertical emittance calculation with a value of: " + df.format(vertEmittance) + " for vertical emittance\n");
        addActionResultsText("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Begin vertical emittance calculation with a value of: " + df.format(scraperBetaY) + " for scraper beta y\n");
        addActionResultsText("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Calculating setting value for scraper D:TJ308\n");
      
        // This is the square root of emittance times beta. With vertEmittance 10 and scraperBetaY
        // 13.9, it gives sqrt(139) ≈ 11.790. An emittance of 0.0 gives 0.0, and a negative product
        // gives NaN.
        desiredBeamSizeAtScraperVert = Math.sqrt(vertEmittance*scraperBetaY); // formula for finding desired beam size at the scraper
        
        addActionResultsText("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Desired beam size at scraper vert = " + df.format(desiredBeamSizeAtScraperVert) + "\n");
        displaySomeStatus("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Desired beam size at scraper vert = " + df.format(desiredBeamSizeAtScraperVert));
        publishMessage("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Desired beam size at scraper vert = " + df.format(desiredBeamSizeAtScraperVert));
        if(classBugs) {
          System.out.println("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Desired beam size at scraper vert = " + df.format(desiredBeamSizeAtScraperVert) + "\n");
        }

        addActionResultsText("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Begin desired scraper position calculation with a value of: " + df.format(scraperExtinctPointY) + " for scraper extinct point y\n");
        
        // The extinct-point offset is added to the beam size. Continuing the example, 11.790 + 4.0
        // = 15.790 mm. With zero emittance the scraper target is just 4.0 mm.
        desiredScraperPositionY = desiredBeamSizeAtScraperVert + scraperExtinctPointY; // formula for finding desired position of scraper
        
        addActionResultsText("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Desired scraper position Y = " + df.format(desiredScraperPositionY) + " mm\n");
        displaySomeStatus("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Desired scraper position Y = " + df.format(desiredScraperPositionY) + " mm");
        publishMessage("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Desired scraper position Y = " + df.format(desiredScraperPositionY) + " mm");
        if(classBugs) {
          System.out.println("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Desired scraper position Y = " + df.format(desiredScraperPositionY) + " mm");
        }
        
        addActionResultsText("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Begin moving scraper D:TJ308 to location: " + df.format(desiredScraperPositionY) + " mm\n");
        displaySomeStatus("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Moving scraper D:TJ308 to location: " + df.format(desiredScraperPositionY) + " mm");
        publishMessage("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Moving scraper D:TJ308 to location: " + df.format(desiredScraperPositionY) + " mm");
        if(classBugs) {
          System.out.println("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Moving scraper D:TJ308 to location: " + df.format(desiredScraperPositionY) + " mm");
        }

        steppingMotorToMove.moveSteppingMotorToLocation(desiredScraperPositionY);

        addActionResultsText("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Done moving scraper D:TJ308 to location: " + df.format(desiredScraperPositionY) + " mm\n");
        displaySomeStatus("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Done moving scraper D:TJ308 to location: " + df.format(desiredScraperPositionY) + " mm");
        publishMessage("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Done moving scraper D:TJ308 to location: " + df.format(desiredScraperPositionY) + " mm");
        if(classBugs) {
          System.out.println("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Done moving scraper D:TJ308 to location: " + df.format(desiredScraperPositionY) + " mm");
        }

        // The position is read back after the move, so D_TJ308 holds where the motor ended up, not
        // the requested target.
        D_TJ308 = steppingMotorToMove.getMotorPosition();
        
        addActionResultsText("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Scraper D:TJ308 final location is: " + df.format(D_TJ308) + " mm\n");
        displaySomeStatus("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Scraper D:TJ308 final location is: " + df.format(D_TJ308) + " mm");
        publishMessage("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Scraper D:TJ308 final location is: " + df.format(D_TJ308) + " mm");
        if(classBugs) {
          System.out.println("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Scraper D:TJ308 final location is: " + df.format(D_TJ308) + " mm\n");
        }
        
        // The motor object is only released on success. If an exception occurs,
        // steppingMotorToMove keeps its reference.
        steppingMotorToMove = null;
        
      }
      catch (Exception ex) { ex.printStackTrace();
        // Any failure in part B is logged and shown, but not rethrown. The caller continues
        // without a final D_TJ308.
        postErrorMessage(ex.toString());
              
        addActionResultsText("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Error exception caught moving scraper D:TJ308\n");
        displaySomeStatus("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Error exception caught moving scraper D:TJ308");
        publishMessage("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Error exception caught moving scraper D:TJ308");
        if(classBugs) {
          System.out.println("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Error exception caught moving scraper D:TJ308\n");
        }
      }

    }
    
    // Part C) Read D:DPVATT's setting value
    if(whichPart == 3){
      actionsSubStepsBitSet.set(16, true);
      
      // Regurgitate to log file
      addActionResultsText("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Setting up to read D:DPVATT's settings value\n");
      
      // The underscore form "D_DPVATT" asks for D:DPVATT's setting value, not its reading. Part G
      // later writes that value back, so it must be stored in D_DPVATT before part 7 runs.
      String[] heatBeamVertDeviceNamesReadSettingsValuePartC = {"D_DPVATT"};
      acnetDAQDevices = heatBeamVertDeviceNamesReadSettingsValuePartC;
      
      readACNETDevices(acnetDAQDevices, "Heat Beam Vertically part C.  Reading D:DPVATT");
      addActionResultsText("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Waiting for D:DPVATT's settings value\n");
      
    }
    
    // Part D) Read IBEAM for initial beam current
    if(whichPart == 4){    
      actionsSubStepsBitSet.set(17, true);

      addActionResultsText("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Setting up to read D:IBEAM \n");
    
      String[] heatBeamDebuncherBeamCurrentNameReading = {"D:IBEAM"};
      acnetDAQDevices = heatBeamDebuncherBeamCurrentNameReading;
    
      readACNETDevices(acnetDAQDevices, "Heat Beam Vertically part D.  Reading D:IBEAM");
      addActionResultsText("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Waiting for D:IBEAM reading\n");
    }
    
    // Part E) Set D:DPVATT and set up timer for one minute
    if(whichPart == 5){    
      actionsSubStepsBitSet.set(18, true);
      
      addActionResultsText("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Setting D:DPVATT value to " + scraperDamperAttnVert + " dB\n");
  
      String[] heatBeamVertDeviceNamePartE = {"D:DPVATT"};
      acnetDAQDevices = heatBeamVertDeviceNamePartE;
      acnetDAQDeviceValuesToSet = new double[1];
      acnetDAQDeviceValuesToSet[0] = scraperDamperAttnVert;
      
      setACNETDevices(acnetDAQDevices, acnetDAQDeviceValuesToSet, "Heat Beam Vertically part E.  Setting D:DPVATT");
      // The array just passed to setACNETDevices is reused, and its one entry is switched to
      // "D_DPVATT". The underscore form reads the setting value, which the setting callback is
      // compared against, rather than the live reading.
      heatBeamVertDeviceNamePartE[0] = "D_DPVATT";
      acnetDAQDevices = heatBeamVertDeviceNamePartE;
      
      readACNETDevices(acnetDAQDevices, "Heat Beam Vertically part E.  Reading D:DPVATT setting value");
      addActionResultsText("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Waiting for the setting callback to agree with D:DPVATT's setting value\n");
      
      addActionResultsText("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Setting up beam heating timer for one minute\n");
      // The first run comes after 60000 ms, then it repeats every 60000 ms until cancel().
      // HeatBeamTimer calls part 7, which cancels the timer on its first run. beamHeatingTimer
      // must be non-null here.
      beamHeatingTimer.cancel();
      beamHeatingTimer = new Timer();
      beamHeatingTimer.schedule(new HeatBeamTimer(), 60000, 60000);
    }
    
    // Part F) Read D:IBEAM for current value and calculate beam loss
    if(whichPart == 6){    
      actionsSubStepsBitSet.set(19, true);
      
      addActionResultsText("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Setting up to read D:IBEAM 10% beam loss\n");
    
      String[] heatBeamDebuncherBeamCurrentNameReading = {"D:IBEAM"};
      acnetDAQDevices = heatBeamDebuncherBeamCurrentNameReading;
      
      readACNETDevices(acnetDAQDevices, "Heat Beam Vertically part F.  Reading D:IBEAM");
      
      // The target is 90% of D_IBEAM, the current left after about 10% beam loss. For example, 20
      // mA gives 2.0 and then 18.000 mA. It uses whatever D_IBEAM holds at this point.
      debuncherBeamLossValue = (D_IBEAM/10);
      debuncherBeamLossValue = debuncherBeamLossValue * 9;
      
      DecimalFormat df = new DecimalFormat("00.000");
      
      addActionResultsText("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Waiting for D:IBEAM reading loss to be ~ " + df.format(debuncherBeamLossValue) + " mA\n");
    }
    
    // Part G) Stop timer and put scraper damper back
    if(whichPart == 7){    
      // java.util.Timer.cancel() ends this Timer for good. Any later schedule() on the same object
      // throws IllegalStateException, so another part 5 needs a new Timer in beamHeatingTimer.
      beamHeatingTimer.cancel();

      actionsSubStepsBitSet.set(20, true);

      addActionResultsText("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Setting D:DPVATT to " + D_DPVATT + " dB\n");
      
      String[] heatBeamVertDeviceNamePartG = {"D:DPVATT"};
      acnetDAQDevices = heatBeamVertDeviceNamePartG;
      
      // This restores the attenuation saved in D_DPVATT. If nothing was stored there, the starting
      // -1.0 is sent.
      acnetDAQDeviceValuesToSet = new double []{D_DPVATT};
      
      setACNETDevices(acnetDAQDevices, acnetDAQDeviceValuesToSet, "Heat Beam Vertically part G.  Setting D:DPVATT");
      heatBeamVertDeviceNamePartG[0] = "D_DPVATT";
      acnetDAQDevices = heatBeamVertDeviceNamePartG;
      
      readACNETDevices(acnetDAQDevices, "Heat Beam Vertically part G.  Reading D:DPVATT setting value");
      addActionResultsText("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Checking D:DPVATT readback value\n");
    }
  }

    
    /** 
     * Current scraper linear motor position for horizontal scraper
     * named D:RJ306
     */
    // global class useable value for the Device D:RJ306 Horiz linear 
    // motor
    

 // HeatBeamTimer
    
    
    /**
     * Runs one part of heating the horizontal beam.
     * @param whichPart int 2 moves the horizontal scraper, int 3 reads 
     * D:DPHATT's setting value, int 4 reads the debuncher beam current, 
     * int 5 sets the scraper damper attenuation and starts the heating 
     * timer, int 6 reads the beam current for the 10% loss, int 7 ends 
     * beam heating
     */
    private void heatBeamHoriz(int whichPart)
    {
        // The same entry line goes to the status line, the published messages and, when classBugs
        // is set, the console.
        displaySomeStatus
            (
            "Time: " + timeStamper() + " heatBeamHorz()"
            );
        publishMessage
        (
        "Time: " + timeStamper() + " heatBeamHorz()"
        );
        if (classBugs)
        {
        System.out.println
            (
            "Time: " + timeStamper() + " heatBeamHorz()"
            );
        }
        
        // Each part is a separate if, so a whichPart outside 2 to 7 does nothing at all. Only part
        // 2 moves a motor directly; the other parts request ACNET reads and sets.
        if (whichPart == 2)
        {
            try
            {
                 // Move the horizontal scraper stepping motor named D:RJ306F from
                 // the ACNET device list
                ReadSetScaling motorDeviceInfo 
                    = new ReadSetScaling("D:RJ306F", 13);
                steppingMotorToMove = new 
                        PbarDebuncherBeamPrepStepMotor
                            ("D:RJ306F", motorDeviceInfo.getPrimaryIndex(), user);
    
                addActionResultsText("Time: "
                                            + timeStamper()
                                            + " Finding current D:RJ306 scraper location\n");
                // The initial position is logged only; the target computed below does not depend
                // on it.
                initialMotorPosition = steppingMotorToMove.getMotorPosition();
                // "00.000" pads to at least two integer digits and exactly three decimals. For
                // example, 3.5 prints as 03.500 and the initial -1.0 as -01.000.
                DecimalFormat df = new DecimalFormat("00.000");
                addActionResultsText("Time: "
                                            + timeStamper()
                                            + " D:RJ306 initial scraper position = "
                                            + df.format(initialMotorPosition) + " mm\n");
                if (classBugs)
                {
                System.out.println
                    ("Time: "
                    + timeStamper()
                    + " D:RJ306 initial scraper position = "
                    + df.format(initialMotorPosition)
                    + " mm");
                }
                
                // Retrieve the beginning status of the stepping motor
                addActionResultsText("Time: " 
                                      + timeStamper()
                                      + " Checking D:RJ306 basic status for \"on\"\n"
                    );
                motorBasicStatus = steppingMotorToMove.getMotorBasicStatus();
                addActionResultsText("Time: " 
                                      + timeStamper()
                                      + " D:RJ306 basic status on = "
                                      + motorBasicStatus.isOn()
                                      + "\n"
                    );
                if (classBugs)
                {
            
                    System.out.println
                        (
                            "Time: " + timeStamper() + " "
                         + " D:RJ306 Basic Status on = "
                         + motorBasicStatus.isOn()
                         );
                }
                
                // If motor is off, alert user and turn motor on
                if (!motorBasicStatus.isOn())
                {
                    postWarningMessage
                    ("Stepping motor D:RJ306 is off!  Attempting to turn motor on...");
                    motorBasicStatus.setOn(true);
                }
                
                // Calculate the desired location for the scraper 
                // based on user inputs from the GUI options
                addActionResultsText("Time: " 
                        + timeStamper()
                        + " Begin horizontal emittance calculation with a value of: "
                        + df.format(horizEmittance)
                        + " for horizontal emittance\n"
                        );
                addActionResultsText("Time: " 
                        + timeStamper()
                        + " Begin horizontal emittance calculation with a value of: "
                        + df.format(scraperBetaX)
                        + " for scraper beta x\n"
                        );
                
                // Calculate the desired scraper location
                addActionResultsText("Time: " 
                        + timeStamper()
                        + " Calculating setting value for scraper D:RJ306\n"
                        );
                
                // 1.	Calculate the desired beam size =
                // sqrt(beam emittance   * scraper beta x)

                desiredBeamSizeAtScraperHoriz = 
                    Math.sqrt(horizEmittance * scraperBetaX);
                
                // Example: horizEmittance 1.0 and scraperBetaX 13.1 give sqrt(13.1) ≈ 3.619. With
                // the default emittance of 0.0 the size is 0.0. A negative product makes Math.sqrt
                // return NaN, which is carried into the scraper position and the move.
                addActionResultsText("Time: "
                                            + timeStamper()
                                            + " Desired beam size at scraper horiz = "
                                            + df.format(desiredBeamSizeAtScraperHoriz)
                                            + "\n");
                    
                
                displaySomeStatus("Time: " 
                                   + timeStamper() 
                                   + " Desired beam size at scraper horiz = "
                                   + df.format(desiredBeamSizeAtScraperHoriz)
                                   );

                publishMessage("Time: " 
                                            + timeStamper() 
                                            + " Desired beam size at scraper horiz = "
                                            + df.format(desiredBeamSizeAtScraperHoriz)
                                            );
                if (classBugs)
                {
                    System.out.println("Time: "
                      + timeStamper()
                      + " Desired beam size at scraper horiz = "
                      + df.format(desiredBeamSizeAtScraperHoriz)
                      + "\n");
                }
                
                // 2.	Calculate the desired scraper position = (desired beam size)  
                // + (scraper extinction point -x)
                addActionResultsText("Time: " 
                                            + timeStamper()
                                            + " Begin desired scraper position calculation with a value of: "
                                            + df.format(scraperExtinctPointX)
                                            + " for scraper extinct point x\n"
                    );
                // Continuing the example, 3.619 + 13.1 = 16.719 mm. With emittance 0.0 the target
                // is the extinction point itself, 13.1 mm.
                desiredScraperPositionX = 
                    desiredBeamSizeAtScraperHoriz + scraperExtinctPointX;
                addActionResultsText("Time: " 
                        + timeStamper()
                        + " Desired scraper position X = "
                        + df.format(desiredScraperPositionX)
                        + "mm\n"
                            );
                
                displaySomeStatus("Time: " 
                                    + timeStamper() 
                                    + " Desired scraper position X = "
                                    + df.format(desiredScraperPositionX)
                                    + " mm"
                                    );
                
                publishMessage("Time: " 
                                            + timeStamper() 
                                            + " Desired scraper position X = "
                                            + df.format(desiredScraperPositionX)
                                            + " mm"
                                            );
                
                if (classBugs)
                {
                
                    System.out.println
                        (
                        "Time: " + timeStamper() + " Desired scraper position X = "
                        + df.format(desiredScraperPositionX)
                        + " mm"
                        );
                }
                
                // Move the scraper to the desired x position
                // and alert the user with appropriate messages in the GUI
                addActionResultsText("Time: "
                        + timeStamper()
                        + " Begin moving scraper D:RJ306 to location: "
                        + df.format(desiredScraperPositionX)
                        + " mm\n"
                        );
                
                displaySomeStatus("Time: " 
                                      + timeStamper() 
                                      + " Moving scraper D:RJ306 to location: "
                                      + df.format(desiredScraperPositionX)
                                      + " mm"
                              );
                publishMessage("Time: " 
                        + timeStamper() 
                        + " Moving scraper D:RJ306 to location: "
                        + df.format(desiredScraperPositionX)
                        + " mm"
                      );
                if (classBugs)
                {
                    
                    System.out.println
                            (
                            "Time: " 
                            + timeStamper() 
                            + " Moving scraper D:RJ306 to location: "
                            + df.format(desiredScraperPositionX)
                            + " mm"
                            );
                }
                
                steppingMotorToMove.moveSteppingMotorToLocation
                (desiredScraperPositionX);
                
                addActionResultsText("Time: "
                        + timeStamper()
                        + " Done moving scraper D:RJ306 to location: "
                        + df.format(desiredScraperPositionX)
                        + " mm\n"
                        );
                
                displaySomeStatus(
                                      "Time: " 
                                      + timeStamper() 
                                      + " Done moving scraper D:RJ306 to location: "
                                      + df.format(desiredScraperPositionX)
                                      + " mm"
                                      );
                
                publishMessage("Time: " 
                        + timeStamper() 
                        + " Done moving scraper D:RJ306 to location: "
                        + df.format(desiredScraperPositionX)
                        + " mm"
                      );
                if (classBugs)
                {
                    
                    System.out.println
                        (
                        "Time: " 
                        + timeStamper() 
                        + " Done moving scraper D:RJ306 to location: "
                        + df.format(desiredScraperPositionX)
                        + " mm"
                        );
                }
                
                // Update the horizontal actual scraper position property
                D_RJ306 = steppingMotorToMove.getMotorPosition(); 
                addActionResultsText("Time: "
                                                   + timeStamper()
                                                   + " Scraper D:RJ306 final location is: "
                                                   + df.format(D_RJ306)
                                                   + " mm\n"
                    );
                
                
                displaySomeStatus(
                                    "Time: " 
                                    + timeStamper() 
                                    + " Scraper D:RJ306 final location is: "
                                    + df.format(desiredScraperPositionX)
                                    + " mm"
                                  );
                publishMessage(
                      "Time: " 
                      + timeStamper() 
                      + " Scraper D:RJ306 final location is: "
                      + df.format(desiredScraperPositionX)
                      + " mm"
                    );
                if (classBugs)
                {
                    System.out.println
                        (
                        "Time: " 
                        + timeStamper() 
                        + " Scraper D:RJ306 final location is: "
                        + df.format(desiredScraperPositionX)
                        + " mm"
                        );
                }
                
                // This is reached only when every step succeeds. After an exception,
                // steppingMotorToMove still refers to this motor and D_RJ306 keeps its earlier
                // value.
                steppingMotorToMove = null;
            
            } // end of try
            catch (Exception ex)
            {
                // Any exception from the scaling lookup, the motor status or the move ends part 2
                // here. The error is reported to the error dialog, the action log, the status line
                // and published messages. Part 2 sets no sub step bit on success or failure.
                ex.printStackTrace();
                postErrorMessage(ex.toString());
                addActionResultsText("Time: " 
                        + timeStamper() 
                        + " Error exception caught moving scraper D:RJ306\n"
                         );
                displaySomeStatus("Time: " 
                        + timeStamper() 
                        + " Error exception caught moving scraper D:RJ306"
                        );
                publishMessage("Time: " 
                       + timeStamper() 
                       + " Error exception caught moving scraper D:RJ306"
                       );
                if (classBugs)
                {
                System.out.println("Time: " 
                        + timeStamper() 
                        + " Error exception caught moving scraper D:RJ306\n"
                        );
                }

            }
        } // whichPart == 2
        // Parts 3 to 7 each set their sub step bit, 24 to 28, before requesting anything, since a
        // set bit means the sub step has been started. actionsSubStepsBitSet starts as null and is
        // static, so it must be created before any of these parts run, and its bits are shared by
        // every instance.
        if (whichPart == 3)
        {

            // Mark this sub step as being done
            actionsSubStepsBitSet.set(24, true);         
           
            // Let timelog know it is being done
            addActionResultsText("Time: "
                    + timeStamper()
                    + " Setting up to read D:DPHATT's settings value\n"
                    );

            // Add D:DPHATT to the global ACNET device array
            String[]heatBeamHorizDeviceNamesReadSettingsValuePartC =
                {"D_DPHATT"};
            acnetDAQDevices = heatBeamHorizDeviceNamesReadSettingsValuePartC;     

            readACNETDevices(
                    acnetDAQDevices, 
                    "Heat Beam Horizontally part C.  " 
                    + "Reading D:DPHATT setting value"
                    );
            addActionResultsText("Time: "
                    + timeStamper()
                    + " Waiting for D:DPHATT's settings value\n"
                    );
        
        }
        
        if (whichPart == 4)
        {

            // Mark this sub step as being done
            actionsSubStepsBitSet.set(25, true);         
           
            // Let timelog know it is being done
            addActionResultsText("Time: "
                    + timeStamper()
                    + " Setting up to read D:IBEAM \n"
                    );

            // Add D:IBEAM to the global ACNET device array
            String[]heatBeamDebuncherBeamCurrentNameReading =
                {"D:IBEAM"};
            acnetDAQDevices = heatBeamDebuncherBeamCurrentNameReading;     

            readACNETDevices(
                    acnetDAQDevices, 
                    "Heat Beam Horizontally part D.  " 
                    + "Reading D:IBEAM"
                    );
            addActionResultsText("Time: "
                    + timeStamper()
                    + " Waiting for D:IBEAM reading\n"
                    );
        
        }
        
        if (whichPart == 5)
        {
            // Set scraper_damper_attn_horizontal to retract
            actionsSubStepsBitSet.set(26, true);
            addActionResultsText("Time: "
                                        + timeStamper()
                                        + " Setting D:DPHATT value to "
                                        + this.scraperDamperAttnHoriz
                                        + " dB\n"
                );  
            // Global Array of Devices to be used
            String[] heatBeamHorizDeviceNamePartE = {"D:DPHATT"};
            acnetDAQDevices = heatBeamHorizDeviceNamePartE;
            
            // Add the damper attenuation to the values array
            double[] temp = new double[1];
            // The configured attenuation, 0.75 dB by default, is what part 5 sends to D:DPHATT.
            // Part 7 later sends D_DPHATT back to the same device.
            temp[0] = this.scraperDamperAttnHoriz;
            acnetDAQDeviceValuesToSet = temp;
    
            // Call setACNETDevices
            setACNETDevices(acnetDAQDevices, 
                    acnetDAQDeviceValuesToSet, 
                    "Heat Beam Horizontally part E.  " 
                    + "Setting D:DPHATT");           
            
            // Then call readACNETDevices
            // We need to make sure the correct settings value
            // was entered using the settings call back
            heatBeamHorizDeviceNamePartE[0] = "D_DPHATT";
            // The set above and this read share one array object. Its only element is overwritten
            // with D_DPHATT after setACNETDevices has already been given that array.
            acnetDAQDevices = heatBeamHorizDeviceNamePartE;
    
            // Call readACNETDevices
            readACNETDevices(acnetDAQDevices,
                                   "Heat Beam Horizontally part E.  "
                                   + "Reading D:DPHATT setting value");
            
            addActionResultsText("Time: "
                                        + timeStamper()
                                        +
                                        " Waiting for the setting callback to agree with D" +
                                        ":DPHATT's setting value\n"
                );
            
            // Now that we have told the scraper damper to retract,
            // we need to heat the beam for one minute
            addActionResultsText("Time: "
                                        + timeStamper()
                                        + " Setting up beam heating timer for one minute\n"
                );
            // The task first runs 60000 ms (one minute) after scheduling. It then repeats every
            // 60000 ms until beamHeatingTimer is cancelled, which happens in part 7.
            // beamHeatingTimer starts as null, so it must hold a live Timer before part 5 runs. A
            // java.util.Timer that has been cancelled rejects new tasks with
            // IllegalStateException, so each heating run needs a Timer that has not been
            // cancelled.
            beamHeatingTimer.cancel();
            beamHeatingTimer = new Timer();
            beamHeatingTimer.schedule(new HeatBeamTimer(), 60000, 60000);
            
        }
        // Read beam intensity value after the heating is enabled
        if (whichPart == 6)
        {

            // Mark this sub step as being done
            actionsSubStepsBitSet.set(27, true);         
           
            // Let timelog know it is being done
            addActionResultsText("Time: "
                    + timeStamper()
                    + " Setting up to read D:IBEAM 10% beam loss\n"
                    );

            // Add D:IBEAM to the global ACNET device array
            String[]heatBeamDebuncherBeamCurrentNameReading =
                {"D:IBEAM"};
            acnetDAQDevices = heatBeamDebuncherBeamCurrentNameReading;     

            readACNETDevices(
                    acnetDAQDevices, 
                    "Heat Beam Horizontally part F.  " 
                    + "Reading D:IBEAM"
                    );
            // This is ninety percent of the beam current. For example, D_IBEAM 20.0 mA gives 20.0
            // / 10 = 2.0, times 9 = 18.0 mA. It uses whatever D_IBEAM holds when this line runs,
            // and the log below treats the read just requested as still pending. With the initial
            // -1.0 the target comes out as -0.9.
            debuncherBeamLossValue  =  this.D_IBEAM / 10;
            debuncherBeamLossValue *= 9;
            DecimalFormat df =new DecimalFormat("00.000");
            addActionResultsText("Time: "
                    + timeStamper()
                    + " Waiting for D:IBEAM reading loss to be ~ "
                    + df.format(debuncherBeamLossValue) 
                    + " mA\n"
                    );
        
        }
        // Termination point for beam heating action
        if (whichPart == 7)
        {
            // Cancel the timer as the action has been completed,
            // either by heating the beam for 90% loss condition 
            // or the beam has been heated for one minute
            beamHeatingTimer.cancel();

          // Set scraper_damper_attn_horizontal
            // Mark this sub step as being done
            actionsSubStepsBitSet.set(28, true);
            // The timer is already cancelled at this point, so the repeating HeatBeamTimer task
            // does not fire again. The value sent back is whatever D_DPHATT holds. That field
            // stays at its initial -1.0 unless it is assigned after part 3's read.
            addActionResultsText("Time: "
                                        + timeStamper()
                                        + " Setting D:DPHATT to "
                                        + this.D_DPHATT
                                        + " dB\n"
                );   
            
            // Set value change to D:DPHATT in this case
            
            // Global Array of Devices to be used
            String[] heatBeamHorizDeviceNamePartG = {"D:DPHATT"};

            acnetDAQDevices = heatBeamHorizDeviceNamePartG;
            
            // Add the value of the damper attenuation to the global value array
            // Make a double array and add it to global
            double[] temp = new double[1];
            temp[0] = this.D_DPHATT;
            acnetDAQDeviceValuesToSet = temp;
    
            // Then call setACNETDevices
            setACNETDevices(acnetDAQDevices, temp,
            "Heat Beam Horizontally part G.  " 
             + "Setting D:DPHATT");            
     
            // Now read it
            heatBeamHorizDeviceNamePartG[0] = "D_DPHATT";
            // As in part 5, the array given to setACNETDevices is reused for the read by
            // overwriting its single element.
            acnetDAQDevices = heatBeamHorizDeviceNamePartG;
    
            // Call readACNETDevices
            readACNETDevices(acnetDAQDevices,
                                   "Heat Beam Horizontally part F.  "
                                   + "Reading D:DPHATT setting value");
            addActionResultsText("Time: "
                                        + timeStamper()
                                        + " Checking D:DPHATT readback value\n"
                );

        }       
    }

 // heatBeamHoriz
    
    /**
     * Moves the scraper motor D:RJ306S to desiredScraperPositionX without recomputing it. Only
     * heatBeamHoriz(2) assigns that value, so until part 2 has run the target is the initial -1.0.
     */
    private void moveHorizontalScraper()
    {
        displaySomeStatus(
                    "Time: " 
                    + timeStamper() 
                    + " heatBeamHorz()"
                    );
        publishMessage(
              "Time: " 
              + timeStamper() + " heatBeamHorz()"
            );
        if (classBugs)
        {
        System.out.println
            (
            "Time: " 
            + timeStamper() + " heatBeamHorz()"
            );
        }
        
        try
        {
             // Move the horizontal scraper stepping motor named D:RJ306S from
             // the ACNET device list
            ReadSetScaling motorDeviceInfo 
                = new ReadSetScaling("D:RJ306S", 13);
            steppingMotorToMove = new 
                    PbarDebuncherBeamPrepStepMotor
                        ("D:RJ306S", motorDeviceInfo.getPrimaryIndex(), user);

            addActionResultsText("Time: "
                                        + timeStamper()
                                        + " Finding current D:RJ306 scraper location\n");
            initialMotorPosition = steppingMotorToMove.getMotorPosition();
            DecimalFormat df = new DecimalFormat("00.000");
            addActionResultsText("Time: "
                                        + timeStamper()
                                        + " D:RJ306 initial scraper position = "
                                        + df.format(initialMotorPosition) + " mm\n");
            if (classBugs)
            {
            System.out.println
                ("Time: "
                + timeStamper()
                + " D:RJ306 initial scraper position = "
                + df.format(initialMotorPosition)
                + " mm");
            }
            
            // Retrieve the beginning status of the stepping motor
            addActionResultsText("Time: " 
                                  + timeStamper()
                                  + " Checking D:RJ306 basic status for \"on\"\n"
                );
            motorBasicStatus = steppingMotorToMove.getMotorBasicStatus();
            addActionResultsText("Time: " 
                                  + timeStamper()
                                  + " D:RJ306 basic status on = "
                                  + motorBasicStatus.isOn()
                                  + "\n"
                );
            if (classBugs)
            {
        
                System.out.println
                    (
                        "Time: " + timeStamper() + " "
                     + " D:RJ306 Basic Status on = "
                     + motorBasicStatus.isOn()
                     );
            }
            
            // If motor is off, alert user and turn motor on
            if (!motorBasicStatus.isOn())
            {
                postWarningMessage
                ("Stepping motor D:RJ306 is off!  Attempting to turn motor on...");
                motorBasicStatus.setOn(true);
            }
            
            // Use the previously calculated desired scraper position
            addActionResultsText("Time: " 
                                        + timeStamper()
                                        + " Desired scraper position X = "
                                        + df.format(desiredScraperPositionX)
                                        + "mm\n"
                        );
            
            displaySomeStatus("Time: " 
                                + timeStamper() 
                                + " Desired scraper position X = "
                                + df.format(desiredScraperPositionX)
                                + " mm"
                                );
            
            publishMessage("Time: " 
                                        + timeStamper() 
                                        + " Desired scraper position X = "
                                        + df.format(desiredScraperPositionX)
                                        + " mm"
                                        );
            
            if (classBugs)
            {
            
                System.out.println
                    (
                    "Time: " + timeStamper() + " Desired scraper position X = "
                    + df.format(desiredScraperPositionX)
                    + " mm"
                    );
            }
            
            // Move the scraper to the desired x position
            // and alert the user with appropriate messages in the GUI
            addActionResultsText("Time: "
                    + timeStamper()
                    + " Begin moving scraper D:RJ306 to location: "
                    + df.format(desiredScraperPositionX)
                    + " mm\n"
                    );
            
            displaySomeStatus(
                                  "Time: " 
                                  + timeStamper() 
                                  + " Moving scraper D:RJ306 to location: "
                                  + df.format(desiredScraperPositionX)
                                  + " mm"
                                  );
            publishMessage(
                    "Time: " 
                    + timeStamper() 
                    + " Moving scraper D:RJ306 to location: "
                    + df.format(desiredScraperPositionX)
                    + " mm"
                  );
            if (classBugs)
            {
                System.out.println
                        (
                        "Time: " 
                        + timeStamper() 
                        + " Moving scraper D:RJ306 to location: "
                        + df.format(desiredScraperPositionX)
                        + " mm"
                        );
            }
            
            
            steppingMotorToMove.moveSteppingMotorToLocation
            (desiredScraperPositionX);
            addActionResultsText("Time: "
                    + timeStamper()
                    + " Done moving scraper D:RJ306 to location: "
                    + df.format(desiredScraperPositionX)
                    + " mm\n"
                    );
            
            displaySomeStatus(
                                  "Time: " 
                                  + timeStamper() 
                                  + " Done moving scraper D:RJ306 to location: "
                                  + df.format(desiredScraperPositionX)
                                  + " mm"
                                  );
            
            publishMessage(
                    "Time: " 
                    + timeStamper() 
                    + " Done moving scraper D:RJ306 to location: "
                    + df.format(desiredScraperPositionX)
                    + " mm"
                  );
            if (classBugs)
            {
                
                System.out.println
                    (
                    "Time: " 
                    + timeStamper() 
                    + " Done moving scraper D:RJ306 to location: "
                    + df.format(desiredScraperPositionX)
                    + " mm"
                    );
            }
            
            // Update the horizontal actual scraper position property
            D_RJ306 = steppingMotorToMove.getMotorPosition(); 
            addActionResultsText("Time: "
                                               + timeStamper()
                                               + " Scraper D:RJ306 final location is: "
                                               + df.format(D_RJ306)
                                               + " mm\n"
                );
            
            
            displaySomeStatus(
                                "Time: " 
                                + timeStamper() 
                                + " Scraper D:RJ306 final location is: "
                                + df.format(desiredScraperPositionX)
                                + " mm"
                              );
            publishMessage(
                  "Time: " 
                  + timeStamper() 
                  + " Scraper D:RJ306 final location is: "
                  + df.format(desiredScraperPositionX)
                  + " mm"
                );
            if (classBugs)
            {
                System.out.println
                    (
                    "Time: " 
                    + timeStamper() 
                    + " Scraper D:RJ306 final location is: "
                    + df.format(desiredScraperPositionX)
                    + " mm"
                    );
            }
            
            // The sub step bit, the checkbox reset and the completion log run only when every step
            // above succeeds. After an exception, cb0 stays checked, bit 46 stays clear and
            // steppingMotorToMove keeps its reference.
            steppingMotorToMove = null;

            // Mark this sub step as done
             actionsSubStepsBitSet.set(46, true);  
             
             // Uncheck box and reset background
             this.cb0.setSelected(false);
             // Put the saved background back so the checkbox no longer shows the step as pending.
             this.cb0.setBackground(checkBoxBackground);
             
             addActionResultsText("Time: "
             + timeStamper()
             + " Horizontal scraper setting complete"
             + " in moveHorizontalScraper()\n"
             );
        
        } // end of try
        catch (Exception ex)
        {
            ex.printStackTrace();
            postErrorMessage(ex.toString());
            addActionResultsText("Time: " 
                    + timeStamper() 
                    + " Error exception caught moving scraper D:RJ306\n"
                     );
            displaySomeStatus("Time: " 
                    + timeStamper() 
                    + " Error exception caught moving scraper D:RJ306"
                    );
            publishMessage("Time: " 
                   + timeStamper() 
                   + " Error exception caught moving scraper D:RJ306"
                   );
            if (classBugs)
            {
            System.out.println("Time: " 
                    + timeStamper() 
                    + " Error exception caught moving scraper D:RJ306\n"
                    );
            }
        }
    }

 // moveHorizontalScraper
    
    /**
     * Take all of the steps necessary to retract the vertical scraper
     */
    private void retractVerticalScraper(){
        

        displaySomeStatus("Time: " 
                + timeStamper() 
                + " retractVerticalScraper()"
                );

        publishMessage("Time: " 
          + timeStamper() 
          + " retractVerticalScraper()"
        );
        if (classBugs)
        {
        
            System.out.println
                (
                "Time: " 
                + timeStamper() 
                + " retractVerticalScraper()"
                );
        }
        
        addActionResultsText("Time: "
                + timeStamper() 
                + " Begin retracting vertical scrapper\n"
                );
        
     
        // The bar runs from 0 to 100 and is titled for this step.
        createProgressBar(0, 100, "Retract Vertical Scraper", true);   

        // Set the action sub step bit
        actionsSubStepsBitSet.set(30, true);
        
        // Create a string array with the ACNET device D:TJ308F
        String[] retractVertScraperDeviceNameSetting 
                    = {"D:TJ308F"};

        acnetDAQDevices = retractVertScraperDeviceNameSetting;
        
        // Add the value to set (retract) the scraper to the value array 
        double[] retractVertScraperSettingValue = {200.0};
        
        acnetDAQDeviceValuesToSet = retractVertScraperSettingValue;

        // Then call setACNETDevices
        setACNETDevices(acnetDAQDevices, acnetDAQDeviceValuesToSet, 
                "Retract Vertical Scraper.  " 
                 + "Setting D:TJ308F");

        addActionResultsText("Time: "
                + timeStamper() 
                + " Setting D:TJ308 value to 200\n"
                );
        
        // Set up the status reading array
        String[] retractVertScraperDeviceNameStatus 
            = {"D|TJ308F"};

        // The follow-up read names D|TJ308F rather than the D:TJ308F that was set. The log line
        // below says it waits for the scraper to reach its limit.
        acnetDAQDevices = retractVertScraperDeviceNameStatus;
        
      
        readACNETDevices(
                acnetDAQDevices, 
                "Retract Vertical Scraper." 
                + "  Reading D:TJ308F");
        
        addActionResultsText(
            "Time: " 
            + timeStamper() 
            + " Waiting for D:TJ308 to get to the limit\n"
            );

    }


	



/**
 * This method sets the D:RJ306F to 200 to fully retract the horizontal scraper out of the beam.  This
 * is accomplished by placing a setting on the given device and creating a reading of this device.  Other
 * methods handle the reading callback from this device.
 */

	private void retractHorizontalScraper()
	{
		displaySomeStatus("Time: " + timeStamper() + " retractHorizontalScraper()");
		publishMessage("Time: " + timeStamper() + " retractHorizontalScraper()");

		if ( classBugs )
		{
			System.out.println("Time: " + timeStamper() + " retractHorizontalScraper()");
		}
	      
		addActionResultsText("Time: " + timeStamper() + " Begin retracting horizontal scrapper\n");

		createProgressBar(0, 100, "Retract Horizontal Scraper", true);
		
		// Bit 32 marks the retract-scraper sub-step as started. The other sub-steps use bit 34
		// (DRF2), bit 36 (DRF3 part 1) and bit 37 (DRF3 part 2).
		actionsSubStepsBitSet.set(32, true);

		String[] retractHorizScraperDeviceNameSetting = { "D:RJ306F" };
	      
		acnetDAQDevices = retractHorizScraperDeviceNameSetting;

		double[] retractHorizScraperSettingValue = { 200.0 };

		acnetDAQDeviceValuesToSet = retractHorizScraperSettingValue;
	      
		setACNETDevices(acnetDAQDevices, acnetDAQDeviceValuesToSet, "Retract Horizontal Scraper.  Setting D:RJ306F");

		addActionResultsText("Time: " + timeStamper() + " Setting D:RJ306 value to 200\n");

		// The reading names the device with "|" where the setting above used ":". It is a separate
		// array from the one handed to setACNETDevices.
		String[] retractHorizScraperDeviceNameStatus = { "D|RJ306F" };
	      
		// acnetDAQDevices is overwritten here. After this method it holds the reading array, not
		// the setting array.
		acnetDAQDevices = retractHorizScraperDeviceNameStatus;

		readACNETDevices(acnetDAQDevices, "Retract Horizontal Scraper.  Reading D:RJ306F");

		addActionResultsText("Time: " + timeStamper() + " Waiting for D:RJ306 to get to the limit\n");
	}



/**
 * This method reports the ramp DRF2 step; it makes no settings.
 */

	private void rampDRF2()
	{

	    // Logs this step only. It sends no setting and starts no reading.
	    displaySomeStatus("Time: " + timeStamper() + " rampDRF2()");
	    publishMessage("Time: " + timeStamper() + " rampDRF2()");

	    if ( classBugs )
	    {
	    	System.out.println("Time: " + timeStamper() + " rampDRF2()");
	    }
	}



/**
 * This method sets the D:R2LLAM device to 0 volts and starts reading it back.
 */

	private void setDRF2()
	{
	    displaySomeStatus("Time: " + timeStamper() + " setDRF2()");
	    publishMessage("Time: " + timeStamper() + " setDRF2()");

	    if ( classBugs )
	    {
	    	System.out.println("Time: " + timeStamper() + " setDRF2()");
	    }

	    addActionResultsText("Time: " + timeStamper() + " Begin setting DRF2 to 0 volts\n");

	    createProgressBar(0, 100, "Set DRF2 To Zero Volts", true);

		actionsSubStepsBitSet.set(34, true);

		String[] setDRF2DeviceName = { "D:R2LLAM" };
	      
		acnetDAQDevices = setDRF2DeviceName;

		double[] temp = new double[1];

		temp[0] = 0.0;

		// D_R2LLAM is assigned before the setting is sent. This happens regardless of how the
		// setting completes.
		D_R2LLAM = 0.0;
	       
		acnetDAQDeviceValuesToSet = temp;
	       
		setACNETDevices(acnetDAQDevices, acnetDAQDeviceValuesToSet, "Set DRF2 To Zero Volts.  Setting D:R2LLAM");
	       
		addActionResultsText("Time: " + timeStamper() + " Setting D:R2LLAM value to 0.0 volts \n");
	       
		readACNETDevices(acnetDAQDevices, "Set DRF2 To Zero Volts.  Reading D:R2LLAM");
	       
		addActionResultsText("Time: " + timeStamper() + " Waiting for D:R2LLAM to go to zero volts\n");
	}



/**
 * This method sets DRF3.  Part 1 sets D:R3LLAS to 1 and D:R3LLAM to 0; part 2 sets D:R3LLAS to 10.
 */

	private void setDRF3(int whichPart)
	{
	    // Both parts log the same status text. Only the results text shows which part ran.
	    displaySomeStatus("Time: " + timeStamper() + " setDRF3()");
		publishMessage("Time: " + timeStamper() + " setDRF3()");

		if ( classBugs )
	    {
	    	System.out.println("Time: " + timeStamper() + " setDRF3()");
	    }
	      
		// Part 1 sends both DRF3 settings and reads both devices back.
		if ( whichPart == 1 )
		{	 
			addActionResultsText("Time: " + timeStamper() + " Begin setting DRF3 to 0 Bits\n");

			createProgressBar(0, 100, "Set DRF3 To Zero Volts", true);
			
			actionsSubStepsBitSet.set(36, true);

			String[] setDRF3DeviceNamesSettingsPartA = { "D:R3LLAS", "D:R3LLAM" };
	          
			acnetDAQDevices = setDRF3DeviceNamesSettingsPartA;

			// Values pair with the device names by index: D:R3LLAS gets 1.0 and D:R3LLAM gets 0.0.
			// Reordering one array without the other swaps the settings.
			double[] setDRF3DeviceSettingsValuesPartA = { 1.0, 0.0 };

			acnetDAQDeviceValuesToSet = setDRF3DeviceSettingsValuesPartA;

			// These fields record what is being sent, and they are assigned before the setting
			// call. They hold the new values even if the setting is never acknowledged.
			D_R3LLAM = 0.0;
			
			D_R3LLAS = 1.0;              

			setACNETDevices(acnetDAQDevices, acnetDAQDeviceValuesToSet, "Set DRF3 part A.  Setting D:R3LLAS and D:R3LLAM");

			DecimalFormat df = new DecimalFormat("0.0");

			addActionResultsText("Time: " + timeStamper() + " Setting D:R3LLAM value to " + df.format(D_R3LLAM) + " Bits \n");
		
			addActionResultsText("Time: " + timeStamper() + " Setting D:R3LLAS value to " + df.format(D_R3LLAS) + " mS/B \n");
		
			String[] setDRF3DeviceNameReadingPartA = { "D:R3LLAS", "D:R3LLAM" };

			acnetDAQDevices = setDRF3DeviceNameReadingPartA; 

			readACNETDevices(acnetDAQDevices, "Set DRF3 part A.  Reading D:R3LLAS & D:R3LLAM");

			addActionResultsText("Time: " + timeStamper() + " Waiting for D:R3LLAM to go to 0 Bits and D:R3LLAS to 1 mS/B\n");
		}

		// The two parts are independent checks. A whichPart other than 1 or 2 does nothing at all,
		// and marks no sub-step.
		if ( whichPart == 2 )
		{
			// Part 2 creates no progress bar. testingProgressFrame still refers to whichever frame
			// the last createProgressBar call made.
			actionsSubStepsBitSet.set(37, true);
	
			addActionResultsText("Time: " + timeStamper() + " Begin setting D:R3LLAS to 10.0 Bits\n");
	
			String[] setDRF3DeviceNamePartB = { "D:R3LLAS" };
	
			acnetDAQDevices = setDRF3DeviceNamePartB;
	
			double[] setDRF3DeviceSettingsValuesPartB = { 10.0 };
	
			acnetDAQDeviceValuesToSet = setDRF3DeviceSettingsValuesPartB;
	
			D_R3LLAS = 10.0;
			
			setACNETDevices(acnetDAQDevices, acnetDAQDeviceValuesToSet, "Set DRF3 part B.  Setting D:R3LLAS to 10.0 mS/B");
	
			// The reading reuses the same one-element array that was just passed for the setting.
			readACNETDevices(acnetDAQDevices, "Set DRF3 part B.  Reading D:R3LLAS");
	
			addActionResultsText("Time: " + timeStamper() + " Waiting for D:R3LLAS to go to 10.0 Bits\n");
		}
	}



/**
 * This method makes sure the operator entered data values (move beam to frequency, vertical emittance,
 * horizontal emittance and horizontal scraper position) are within the limits.
 * 
 * @return integers for program status. 0 is ok, -1 if bad parameter value entered
 */

	private int checkParameterValues()
	{
		double moveBeamToFrequencyTemp = 0.0;

		addActionResultsText("Time: " + timeStamper() + " Checking input parameter values before beginning any actions\n");

		// Only the inputs whose action bits are set (3, 5, 6 and 16) are parsed. An unselected
		// field may hold any text without causing an error.
		if ( actionsToTakeBitSet.get(3) )
		{
		    String freqTextValue = new String(moveBeamInputField.getText());

		    try
	    	{
		    	// An empty or non-numeric field makes parseDouble throw. Leading and trailing
		    	// blanks are accepted.
		    	moveBeamToFrequencyTemp = Double.parseDouble(freqTextValue);
	    	}

	    	catch ( Exception ex )
	    	{
	    		postErrorMessage("Incorrect frequency value entered: " + freqTextValue);
	    		publishMessage("Incorrect frequency value entered: " + freqTextValue + " " + ex.toString());
	    		addActionResultsText("Time: " + timeStamper() + " Move beam to frequency value entered was incorrect...exception error caught!\n");
	    		// Checking stops at the first bad field, so the operator sees one error dialog per
	    		// Run. Fields checked earlier in this call have already been stored.
	    		return -1;
	    	}

		    // The range is inclusive at both ends. For example, 589850.0 and 590180.0 pass, while
		    // 590180.5 fails.
		    if ( moveBeamToFrequencyTemp < 589850.0 || moveBeamToFrequencyTemp > 590180.0 )
		    {

		    	postErrorMessage("ERROR...Move beam to frequency value entered is incorrect!  Value entered = " + moveBeamToFrequencyTemp + "\nLimits are: " + 589850.0 + " to " + 590180.0 + " Hz.");
		    	addActionResultsText("Time: " + timeStamper() + " Move beam to frequency value entered was incorrect " + moveBeamToFrequencyTemp + " Hz\n");
		    	return -1;
		    }

		    // The field is assigned only after both parsing and the range check pass. An invalid
		    // entry leaves the previous value in place.
		    moveBeamToFrequency = moveBeamToFrequencyTemp;

		    if ( classBugs )
		    {
	    		System.out.println("Frequency to move to = " + moveBeamToFrequency);
		    }
		    addActionResultsText("Time: " + timeStamper() + " User freqency value entered: " + moveBeamToFrequency + "\n");
		}

		if ( actionsToTakeBitSet.get(5) )
		{
			addActionResultsText("Time: " + timeStamper() + " Retriving user's entered vertical emittance value\n");

			double vertEmittanceTemp = 0.0;

			String vertEmittValue = new String(heatBeamVertInputField.getText());

			try
			{
				vertEmittanceTemp = Double.parseDouble(vertEmittValue);
    		}

    		catch ( Exception ex )
    		{
	    		postErrorMessage("Incorrect vertical emittance value entered: " + vertEmittValue);
	    		publishMessage("Incorrect vertical emittance value entered: " + vertEmittValue + " " + ex.toString());
	    		addActionResultsText("Time: " + timeStamper() + " Vertical emittance value entered is incorrect...exception error caught\n!");
	    		return -1;
    		}

		    // Emittance limits are 0.0 to 40.0 inclusive for both planes.
		    if ( vertEmittanceTemp < 0.0 || vertEmittanceTemp > 40.0 )
		    {
		    	postErrorMessage("ERROR...Vertical emittance value entered is incorrect!  Value entered = " + vertEmittanceTemp + "\nLimits are: " + 0.0 + " to " + 40.0 + " pi mm mr");
		    	addActionResultsText("Time: " + timeStamper() + " Vertical emittance value entered is incorrect " + vertEmittanceTemp + "\n");
		    	return -1;
		    }

		    vertEmittance = vertEmittanceTemp;

		    if ( classBugs )
		    {
		    	System.out.println("Vertical emittance = " + vertEmittance); 	
		    }
		    addActionResultsText("Time: " + timeStamper() + " User vertical emittance value entered = " + vertEmittance + "\n");
		}
	       
		if ( actionsToTakeBitSet.get(6) )
		{
			addActionResultsText("Time: " + timeStamper() + " Retriving user's entered horizontal emittance value\n");

			double horizEmittanceTemp = 0.0;

			String horizEmittValue = new String(heatBeamHorizInputField.getText());

			try
			{
				horizEmittanceTemp = Double.parseDouble(horizEmittValue);
			}

	        catch ( Exception ex )
	        {
	        	postErrorMessage("Incorrect horizontal emittance value entered: " + horizEmittValue);
	        	publishMessage("Incorrect horizontal emittance value entered: " + horizEmittValue + " " + ex.toString());
	        	addActionResultsText("Time: " + timeStamper() + " Horizintal emittance value entered is incorrect...exception error caught!\n");
	        	return -1;
	        }

	        if ( horizEmittanceTemp < 0.0 || horizEmittanceTemp > 40.0 )
	        {
		    	postErrorMessage("ERROR...Horizontal emittance value entered is incorrect!  Value entered = " + horizEmittanceTemp + "\nLimits are: " + 0.0 + " to " + 40.0 + " pi mm mr");
		    	addActionResultsText("Time: " + timeStamper() + " Horizontal emittance value entered is incorrect " + horizEmittanceTemp + "\n");
		    	return -1;
	        }

	        horizEmittance = horizEmittanceTemp;
		    
	        if ( classBugs )
	        {
	        	System.out.println("Horizontal emittance = " + horizEmittance);
	        }
	        addActionResultsText("Time: " + timeStamper() + " User horizontal emittance value entered = " + horizEmittance + "\n");
		}
	        
		if ( actionsToTakeBitSet.get(16) )
		{
			addActionResultsText("Time: " + timeStamper() + " Retriving user's entered Horizontal Scraper Position value\n");

			double horizScaperTemp = 0.0;

			String horizEmittValue = new String(moveHorizontalScraperField.getText());

			try
			{
				horizScaperTemp = Double.parseDouble(horizEmittValue);
			}

	        catch ( Exception ex )
	        {
	        	postErrorMessage("Incorrect horizontal scraper position value entered: " + horizEmittValue);
	        	publishMessage("Incorrect horizontal scraper position value entered: " + horizEmittValue + " " + ex.toString());
	        	addActionResultsText("Time: " + timeStamper() + " Horizintal scraper position value entered is incorrect...exception error caught!\n");
	        	return -1;
	        }

	        // Scraper position limits are -300.0 to 300.0 inclusive.
	        if ( horizScaperTemp < -300.0 || horizScaperTemp > 300.0 )
	        {
		    	postErrorMessage("ERROR...Horizontal scraper position value entered is incorrect!  Value entered = " + horizScaperTemp + "\nLimits are: " + "-300" + " to " + "300");
		    	addActionResultsText("Time: " + timeStamper() + " Horizontal scraper position value " + horizScaperTemp + "\n");
		    	return -1;
	        }

	        // The initial -1.0 lies inside the accepted range, so it cannot be told apart from an
	        // entered -1.
	        desiredScraperPositionX = horizScaperTemp;
		    
	        if ( classBugs )
	        {
	        	System.out.println("Horizontal scraper position value = " + desiredScraperPositionX);
	        }
	        addActionResultsText("Time: " + timeStamper() + " Horizontal scraper position value = " + desiredScraperPositionX + "\n");
		}
			
	    return 0;
	}



/**
 * This method returns the current date and time in the default locale's date/time format.
 * 
 * @return a string containing date and time.
 */

	public static String timeStamper()
	{
		Date date = new Date();

		// A new formatter is obtained on each call, using the default locale's date and time
		// style.
		return DateFormat.getDateTimeInstance().format(date);
	}



/**
 * This method takes in a string and displays it in the "statusbar" ControlsWidget.
 * 
 * @param message - message to display.
 */

	public static void displaySomeStatus(String message)
	{
		// statusbar is static and must be assigned before any call, or this throws a
		// NullPointerException.
		statusbar.setText(message);
	}



/**
 * This method takes in a string and uses the MessageViewer and the logger.log methods to display it.
 * 
 * @param message - message to publish through various routes.
 */

	public static void publishMessage(final String message)
	{
		MessageViewer.publish(message);
		logger.log(Level.INFO, message);
	}



/**
 * This method takes in a string and uses the JOptionPane.showMessageDialog and logger.log 
 * methods to display an error message dialog and associated logger messages.
 * 
 * @param message - message to publish through various routes.
 */

	public static void postErrorMessage(final String message)
	{
		// showMessageDialog is modal and blocks the calling thread until the operator dismisses
		// it. The log entry is written only after that.
		JOptionPane.showMessageDialog(null, message," ERROR! ", JOptionPane.ERROR_MESSAGE);
		logger.log(Level.SEVERE, message);
	}



/**
 * This method takes in a string and uses the JOptionPane.showMessageDialog and logger.log 
 * methods to display a warning message dialog and associated logger messages.
 * 
 * @param message - message to publish through various routes.
 */

	public static void postWarningMessage(final String message)
	{
		JOptionPane.showMessageDialog(null, message," WARNING! ", JOptionPane.WARNING_MESSAGE);
		// Warnings are logged at INFO level, the same as information messages.
		logger.log(Level.INFO, message);
	}



/**
 * This method takes in a string and uses the JOptionPane.showMessageDialog and logger.log 
 * methods to display an information message dialog and associated logger messages.
 * 
 * @param message - message to publish through various routes.
 */

	public static void postInformationMessage(final String message)
	{
		JOptionPane.showMessageDialog(null, message," MESSAGE! ", JOptionPane.INFORMATION_MESSAGE);
		logger.log(Level.INFO, message);
	}



/**
 * This method defines the run and stop actions and registers them in the action map.
 */

	private void setupMenuActions()
	{
	    AbstractAction RunAction = new AbstractAction()
	    {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e)
	        {
	    		displaySomeStatus("Time: " + timeStamper() + " Run Action");
	    		publishMessage("Time: " + timeStamper() + " Run Action");

	    		if ( classBugs )
	    		{
	    			System.out.println("Time: " + timeStamper() + " Run Action");
	    		}
	    	      	
	    		if ( executeActionList != null && executeActionList.isAlive() )
	    		{
	    			return;
	    		}

	    		// No thread is started unless every selected input parses and lies within its
	    		// limits.
	    		int status = checkParameterValues();

	    		if ( status != 0 )
	    		{
	    			return;
	    		}
	    	      
	    		executeActionList = null;
	    	      
	    		System.gc();
	    	      
	    		// A new worker is created on every Run that passes the checks. The reference to
	    		// any earlier one is dropped.
	    		executeActionList = new ExecuteActionList();

	    		executeActionList.start();
	        }
	    };
      
	    AbstractAction StopAction = new AbstractAction()
	    {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e)
	        {
	    		displaySomeStatus("Time: " + timeStamper() + " Stop Action");
	    		publishMessage("Time: " + timeStamper() + " Stop Action");

	    		if ( classBugs )
	    	    {
	    	    	System.out.println("Time: " + timeStamper() + " Stop Action");
	    	    }
	    	      
	    		// Stop only raises this static flag. Nothing here halts the action list directly.
	    		abortActions = true;

	    		if ( classBugs )
	    	    {
	    	    	System.out.println("Time: " + timeStamper() + " abortActions =" + abortActions);
	    	    }
	        }
	    };
      
	    ActionMap am = getActionMap();
	    // These strings are the keys under which the actions are stored in this frame's action
	    // map.
	    am.put("RunAction", RunAction);
	    am.put("StopAction", StopAction);
	}



/**
 * This method setups up the progress bar.
 * 
 * @param start - int for start value.
 * @param end - int for end value.
 * @param title - String for title for progress bar
 * @param state - boolean for indeterminate state of progress bar.
 */

	private void createProgressBar(int start, int end, String title, boolean state)
	{
		// Every call builds a new bar and a new frame. The fields then refer only to the newest
		// pair.
		testingProgress = new JProgressBar(start,end);
	    
		testingProgress.setIndeterminate(state);
	    
		testingProgress.setEnabled(true);
	    
		testingProgress.setVisible(true);
	    
		// A percentage string is painted only on a determinate bar.
		if ( state == false )
	    {
			testingProgress.setStringPainted(true);
	    }

		testingProgressFrame = new JSimpleControlsFrame();
	    
		testingProgressFrame.setSize(400, 75);
	    
		testingProgressFrame.getContentPane().setLayout(new GridLayout(1, 1));
	    
		testingProgressFrame.getContentPane().add(testingProgress);

		testingProgressFrame.setTitle(title);

		testingProgress.setEnabled(true);
	        
		testingProgressFrame.setVisible(true);

		// Passing null centres the progress frame on the screen. It is called after setVisible, so
		// the frame is moved after it appears.
		testingProgressFrame.setLocationRelativeTo(null);

	    // This packs the controls frame itself, not testingProgressFrame, which keeps its 400 by
	    // 75 size.
	    pack();
	}



/**
 * This method set the value of classBugs.
 * 
 * @param onOff - boolean
 */

	public static void setClassBugs(boolean onOff)
	{
		classBugs = onOff;
	}


	
/**
 * This method returns the current value of classBugs.
 * 
 * @return boolean with classBugs value
 */

	public static boolean isClassBugs()
	{
		return classBugs;
	}

	

/**
 * This method returns the name of the class instance.
 */

	@Override
	public String toString()
	{
		// Returns only the class name and hash, instead of the component's full state text.
		return getClass().getName()+ '@' + Integer.toHexString(hashCode());
	}
}
