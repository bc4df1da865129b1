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

}
