/*
 * Builds a Swing control window for a tune monitor and routes its button clicks to handler
 * methods. A vertical split holds a horizontal split on top, with a grid of measurement panels on
 * the left and a control area on the right, and a scrolling message area below. The constructors
 * only store the DaqUser. jbInit then lays out every widget, wires them all to one shared action,
 * and creates BunchGating from that user, so the widget fields and getClassBunchGating are usable
 * only after jbInit has run. The Control Mode and Active Mode lists are filled from the static
 * code/description tables, with parallel arrays mapping each list row back to its code string.
 */
package gov.velvetro.controls.applications.ControlShottky;

import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.oac.clients.shotpr.BeamEnv;
import gov.velvetro.controls.daq.oac.clients.shotpr.BunchGating;
import gov.velvetro.controls.daq.oac.clients.shotpr.OACStateManager;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;

/**
 * This is the main class
 *
 */
public class ControlShottky extends JControlsFrame {

    private static final long serialVersionUID = 1L;
    /**
     * Each row pairs a code string in column 0 with its display text in column 1.
     * initInfoComponent turns row i into list entry i as "code -- description" and copies the code
     * into controlListMap[i], so reordering rows reorders the list and the map together. Being
     * public static and non-final, the table is shared by every instance and could be replaced
     * before the lists are built.
     */
    public static String[][] controlState = {
            {"0", "disabled or Paused state"},
            {"1", "resume last active state"},
            {"2", "VSA server connection not available"},
            {"3", "pause after status 64 to 74"},
            {"4", "halt after VSA disconnect"}
    };
    /**
     * Same two-column layout as controlState, feeding the Active Mode list and activeListMap. For
     * example, row 4 becomes the entry "64 -- set VSA frequency center to T:MWSCEN" and
     * activeListMap[4] is "64". Codes are strings, so list position follows row order, not numeric
     * order; the table has 29 rows, indexed 0 to 28.
     */
    public static String[][] activeState = {
            {"16", "fitting mode,fix DP/P"},
            {"17", "fitting mode,free DP/P"},
            {"18", "fitting mode,fix chromaticity"},
            {"19", "fitting mode,free chromaticity"},
            {"64", "set VSA frequency center to T:MWSCEN"},
            {"65", "set VSA frequency span to T:MWSSPN"},
            {"66", "set trace 1 voltage range to T:MWSRG1"},
            {"67", "set trace 2 voltage range to T:MWSRG2"},
            {"68", "set trace 1 low voltage range to T:MWSRL1"},
            {"69", "set trace 2 low voltage range to T:MWSRL2"},
            {"70", "set trace 1 voltage sensitivity to T:MWSSC1"},
            {"71", "set trace 2 voltage sensitivity to T:MWSSC2"},
            {"72", "set VSA performs avverage to T:MWSAVG"},
            {"74", "reset all VSA parameters"},
            {"75", "disconnect VSA"},
            {"129", "recalibrate VSA"},
            {"256", "default mode,loop over all beams and bunches"},
            {"257", "default proton only,loop over all bunches in proton mode"},
            {"258", "default pbar only,loop over all bunches in pbar mode"},
            {"260", "set 3 symmetry bunches for proton and pbar"},
            {"261", "set 3 symmetry bunches for proton only"},
            {"262", "set 3 symmetry bunches for pbar only"},
            {"282", "configure all selected bunches for proton and pbar"},
            {"283", "configure all selected bunches for proton only"},
            {"284", "configure all selected bunches fro pbar only"},
            {"512", "performs fits on trace 1 and trace 2"},
            {"513", "performs fits on trace 1 only"},
            {"514", "performs fits on trace 2 only"},
            {"516", "performs fits on all bunches, switching proton/pbar every 5 min"}
    };
    /**
     * Master switch for pt output: while false, no pt call prints anything, whatever its level.
     */
    public static boolean zongBug = true;
    /**
     * Threshold for pt: a message prints only when its level is at least this value. At 0 every
     * pt(String) message prints; raised to 1 those level-0 messages are silenced while pt(1, ...)
     * still prints.
     */
    public static int bugLevel = 0;
    static final Logger log =
            Logger.getLogger("gov.velvetro.controls.applications.ControlShottky");
    /**
     * Acquisition user passed to BunchGating in jbInit. It is set by either constructor, and taken
     * from ApplicationManager in jbInit if it is still null.
     */
    private DaqUser user;
    OACStateManager oacStateManager;
    /**
     * Created in jbInit from user and handed out by getClassBunchGating; null until jbInit has
     * run.
     */
    private BunchGating bunchGating;

    BeamEnv beamEnv;

    /**
     * Created lazily by controlBunchAction on the first Bunch click and reused afterwards, so the
     * same frame object is reshown each time.
     */
    private BunchGatingFrame gatingFrame;
    /**
     * Same create-once pattern as gatingFrame, driven by showVsaPane.
     */
    private VSAFrame vsaFrame;

    int currentStatus1;


    /**
     * Divider location of the vertical split in pixels from the top; at 500 of the 640-pixel
     * preferred height, the message area below gets the rest.
     */
    private static int BIG_DIVIDER_POSITION = 500;
    /**
     * Divider location of the horizontal split in pixels from the left; at 500 of the 800-pixel
     * preferred width, the control area on the right gets about the 300 pixels controlPane
     * prefers.
     */
    private static int SMALL_DIVIDER_POSITION = 500;

    // main pane
    JPanel mainPane;

    // message pane
    JPanel msgPane;
    /**
     * Message log. addMsg prepends to its whole text, so the newest line is on top. It is left
     * editable, so anything typed into it is kept and pushed down by later messages.
     */
    JTextArea msgArea;
    /**
     * Scroll wrapper for msgArea; this, not the text area itself, is added to msgPane.
     */
    JScrollPane msgScroll;


    // split panes
    JSplitPane bigSplitPane;
    /**
     * Horizontal split placed as the top half of bigSplitPane, with infoMainPane on its left and
     * controlPane on its right.
     */
    JSplitPane smallSplitPane;

    /**
     * One panel per beam and plane, matching the titled borders set in initInfoComponent: ph
     * proton horizontal, pv proton vertical, ah pbar horizontal, av pbar vertical.
     */
    JPanel phInfoPane;
    JPanel pvInfoPane;
    JPanel ahInfoPane;
    JPanel avInfoPane;

    JPanel generalInfoPane;
    /**
     * Left side of smallSplitPane; holds the general, fitter and four beam panels in a grid two
     * columns wide and three rows high.
     */
    JPanel infoMainPane;
    JPanel fitterPane;

    /**
     * Right side of smallSplitPane, holding the Bunch, Recalibrate and VSA Parameters buttons
     * above the two mode lists.
     */
    JPanel controlPane;

    //ph pane
    JLabel l_phTune;
    JLabel l_phDpp;
    JLabel l_phChromaticity;
    JLabel l_phEmittance;
    JLabel l_phNoise;
    JLabel l_phBunch;
    JLabel l_phIntencity;
    JLabel l_phLength;

    /**
     * Read-only display fields, each in column 1 of phInfoPane beside its label in column 0. The
     * pv, ah and av groups below follow the same scheme.
     */
    JTextField tf_phTune;
    JTextField tf_phDpp;
    JTextField tf_phChromaticity;
    JTextField tf_phEmittance;
    JTextField tf_phNoise;
    JTextField tf_phBunch;
    JTextField tf_phIntencity;
    JTextField tf_phLength;

    /**
     * Given the commands phPlot and phBunch in createActionMap, which route their clicks to
     * phPlotAction and phBunchAction through the shared action.
     */
    JButton bt_phPlot;
    JButton bt_phBunch;

    //pv pane
    JLabel l_pvTune;
    JLabel l_pvDpp;
    JLabel l_pvChromaticity;
    JLabel l_pvEmittance;
    JLabel l_pvNoise;
    JLabel l_pvBunch;
    JLabel l_pvIntencity;
    JLabel l_pvLength;

    JTextField tf_pvTune;
    JTextField tf_pvDpp;
    JTextField tf_pvChromaticity;
    JTextField tf_pvEmittance;
    JTextField tf_pvNoise;
    JTextField tf_pvBunch;
    JTextField tf_pvIntencity;
    JTextField tf_pvLength;

    JButton bt_pvPlot;
    JButton bt_pvBunch;

    // ah pane
    JLabel l_ahTune;
    JLabel l_ahDpp;
    JLabel l_ahChromaticity;
    JLabel l_ahEmittance;
    JLabel l_ahNoise;
    JLabel l_ahBunch;
    JLabel l_ahIntencity;
    JLabel l_ahLength;

    JTextField tf_ahTune;
    JTextField tf_ahDpp;
    JTextField tf_ahChromaticity;
    JTextField tf_ahEmittance;
    JTextField tf_ahNoise;
    JTextField tf_ahBunch;
    JTextField tf_ahIntencity;
    JTextField tf_ahLength;

    JButton bt_ahPlot;
    JButton bt_ahBunch;

    // av pane
    JLabel l_avTune;
    JLabel l_avDpp;
    JLabel l_avChromaticity;
    JLabel l_avEmittance;
    JLabel l_avNoise;
    JLabel l_avBunch;
    JLabel l_avIntencity;
    JLabel l_avLength;

    JTextField tf_avTune;
    JTextField tf_avDpp;
    JTextField tf_avChromaticity;
    JTextField tf_avEmittance;
    JTextField tf_avNoise;
    JTextField tf_avBunch;
    JTextField tf_avIntencity;
    JTextField tf_avLength;

    JButton bt_avPlot;
    JButton bt_avBunch;

    // general pane
    JLabel l_tev;
    JLabel l_beam;
    JLabel l_status;
    JLabel l_pbstatus;

    JTextField tf_tev;
    JTextField tf_beam;
    /**
     * Read-only fields of the Tevatron Information panel, beside the labels above them in rows 0
     * to 3.
     */
    JTextField tf_status;
    JTextField tf_pbstatus;

    //fitter pane
    JRadioButton rdFitDPP;
    /**
     * The DP/P pair belongs to bgDPP and the chromaticity pair to bgChrom, so each pair is
     * mutually exclusive on its own while one choice of each can be selected at the same time.
     */
    JRadioButton rdFixDPP;
    JRadioButton rdFitChrom;
    JRadioButton rdFixChrom;
    ButtonGroup bgDPP;
    ButtonGroup bgChrom;
    /**
     * Value field for a fixed chromaticity; built non-editable, with lbChrom disabled beside it.
     */
    JTextField tfChrom;
    JLabel lbChrom;
    /**
     * Starts disabled; a disabled button fires no action events, so its btFitterUpdate branch is
     * not reached until it is enabled.
     */
    JButton btFitterUpdate;

    // control pane
    JList controlList;
    /**
     * Lists of "code -- description" strings in single-selection mode; a selected row index i maps
     * to activeListMap[i], and controlList likewise to controlListMap[i].
     */
    JList activeList;
    JButton bt_Bunch;
    JButton bt_Recalibarate;
    /**
     * Clicks on these three buttons route to controlBunchAction, controlRecalibrateAction and
     * showVsaPane through the commands set in createActionMap.
     */
    JButton bt_Vsa;

    JScrollPane sc_control;
    JScrollPane sc_active;

    /**
     * Parallel to the rows of controlList: holds only the code string of each row, so a selected
     * index can be turned back into its code without parsing the display text. Built in
     * initInfoComponent and null before it.
     */
    String[] controlListMap;
    /**
     * Same role for activeList; index 0 gives "16" and index 28 gives "516".
     */
    String[] activeListMap;


    /**
     * Takes the acquisition user from ApplicationManager through a cast, so
     * ApplicationManager.init must already have run, as main does. No widgets are built here;
     * every widget field stays null until jbInit.
     */
    public ControlShottky() {
        user = (DaqUser) ApplicationManager.getDaqUser();
    }

    /**
     * Stores the given user, which may be null; jbInit then falls back to ApplicationManager.
     * BunchGating is not created here, only in jbInit.
     */
    public ControlShottky(DaqUser auser) {
        user = auser;
        pt("create bunchGating");
    }

    /**
     * Builds the window in a fixed order. initInfoComponent must come first, because
     * createActionMap dereferences the button fields and would throw a NullPointerException on
     * nulls. The user fallback and the BunchGating construction come last, so getClassBunchGating
     * returns null until this method has finished.
     */
    @Override
    public void jbInit() {
        pt("jbinit");
        initInfoComponent();
        setVisibleOnStartup(true);
        createActionMap();
        // Falls back to ApplicationManager only when no user was supplied; a user given to the
        // constructor is kept as is.
        if (user == null)
            user = (DaqUser) ApplicationManager.getDaqUser();
        // Each call builds a new BunchGating from the current user, so calling jbInit again
        // replaces the instance that getClassBunchGating returns.
        bunchGating = new BunchGating(user);
        pt("end creat bunchG " + bunchGating);

        pt("end jbinit");

    }

    /**
     * Builds the whole widget tree from the top down: content pane and split panes, message area,
     * control area with its mode lists, then the six information panels and their contents. Only
     * layout, sizes, borders and list data are set here; listeners are attached afterwards by
     * createActionMap.
     */
    private void initInfoComponent() {
        setTitle("Tevatron Tune Shottky Control");
        // The cast requires the content pane to be a JPanel; if it is not, a ClassCastException is
        // thrown here and nothing else is built.
        mainPane = (JPanel) getContentPane();
        mainPane.setLayout(new GridBagLayout());
        mainPane.setPreferredSize(new Dimension(800, 640));
        // Big split pane
        bigSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, false);
        bigSplitPane.setPreferredSize(new Dimension(800, 640));
        bigSplitPane.setOneTouchExpandable(true);
        bigSplitPane.setDividerLocation(BIG_DIVIDER_POSITION);
        // One cell with weights 1.0 and fill BOTH, so the split pane takes all the space of the
        // content pane as the window is resized.
        mainPane.add(bigSplitPane, new GridBagConstraints(0, 0, 1, 1, 1.0,
                1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));

        // Small Split pane
        smallSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, false);
        // For a HORIZONTAL_SPLIT, setTopComponent and setBottomComponent place the left and right
        // components.
        smallSplitPane.setPreferredSize(new Dimension(800, 500));
        smallSplitPane.setOneTouchExpandable(true);
        smallSplitPane.setDividerLocation(SMALL_DIVIDER_POSITION);
        bigSplitPane.setTopComponent(smallSplitPane);

        // message pane

        msgPane = new JPanel();
        msgPane.setPreferredSize(new Dimension(780, 140));
        msgPane.setMinimumSize(new Dimension(100, 20));
        msgPane.setLayout(new GridBagLayout());
        // An empty border that carries only a centred white title, so the title shows with no
        // drawn line around the message area.
        msgPane.setBorder(new TitledBorder(BorderFactory.createEmptyBorder(),
                "Information", TitledBorder.CENTER, TitledBorder.DEFAULT_POSITION, null,
                Color.white));
        bigSplitPane.setBottomComponent(msgPane);


        msgArea = new JTextArea();
        // Editable, so typed text stays in the area and becomes part of the text that addMsg
        // prepends to.
        msgArea.setEditable(true);
        msgArea.setPreferredSize(new Dimension(780, 140));
        msgScroll = new JScrollPane(msgArea);
        msgScroll.setPreferredSize(new Dimension(780, 140));
        msgScroll.setAutoscrolls(true);
        // The scroll pane fills the whole message panel through weights 1.0 and fill BOTH.
        msgPane.add(msgScroll, new GridBagConstraints(0, 0, 1, 1,
                1.0, 1.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        // info pane
        infoMainPane = new JPanel();
        infoMainPane.setPreferredSize(new Dimension(500, 300));
        smallSplitPane.setTopComponent(infoMainPane);
        infoMainPane.setLayout(new GridBagLayout());
        // Etched border around the entire info grid; each inner panel adds its own titled border.
        infoMainPane.setBorder(BorderFactory.createEtchedBorder());

        // control pane
        controlPane = new JPanel();
        controlPane.setPreferredSize(new Dimension(300, 500));
        controlPane.setLayout(new GridBagLayout());
        // Same empty, title-only border style as the message pane, with the title "Control Area".
        controlPane.setBorder(new TitledBorder(BorderFactory.createEmptyBorder(),
                "Control Area", TitledBorder.CENTER, TitledBorder.DEFAULT_POSITION, null, Color.white)
        );
        smallSplitPane.setBottomComponent(controlPane);


        bt_Bunch = new JButton("Bunch");
        bt_Recalibarate = new JButton("Recalibrate");
        bt_Vsa = new JButton("VSA Parameters");
        // One shared Dimension gives all three control buttons the same preferred size of 100 by
        // 17.
        Dimension bd = new Dimension(100, 17);
        bt_Bunch.setPreferredSize(bd);
        bt_Recalibarate.setPreferredSize(bd);
        bt_Vsa.setPreferredSize(bd);

        controlList = new JList();
        activeList = new JList();
        sc_control = new JScrollPane(controlList);
        sc_active = new JScrollPane(activeList);
        // The preferred sizes are set on the lists themselves, so each scroll pane scrolls over a
        // fixed 300-by-100 or 300-by-600 view rather than one computed from the entries.
        controlList.setPreferredSize(new Dimension(300, 100));
        activeList.setPreferredSize(new Dimension(300, 600));
        sc_control.setAutoscrolls(true);
        sc_control.setPreferredSize(new Dimension(300, 200));
        sc_active.setPreferredSize(new Dimension(300, 300));
        sc_active.setAutoscrolls(true);

        // Each list gets an etched black-and-white line with a white, left-aligned title placed
        // above its top edge.
        sc_control.setBorder(
                BorderFactory.createTitledBorder(
                        BorderFactory.createEtchedBorder(Color.black, Color.white),
                        "Control Mode",
                        TitledBorder.LEFT,
                        TitledBorder.ABOVE_TOP,
                        null,
                        Color.white
                )
        );

        sc_active.setBorder(
                BorderFactory.createTitledBorder(
                        BorderFactory.createEtchedBorder(Color.black, Color.white),
                        "Active Mode",
                        TitledBorder.LEFT,
                        TitledBorder.ABOVE_TOP,
                        null,
                        Color.white
                )
        );


        // Row 0 holds Bunch and Recalibrate side by side, and row 1 holds VSA Parameters in column
        // 0. Anchor SOUTH with fill NONE keeps each button at its preferred 100 by 17 and pushes
        // it to the bottom of its cell.
        controlPane.add(bt_Bunch, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.SOUTH, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0),
                0, 0)
        );
        controlPane.add(bt_Recalibarate, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.SOUTH, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0), 0, 0)
        );
        controlPane.add(bt_Vsa, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
                GridBagConstraints.SOUTH, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0), 0, 0)
        );
        // Control Mode spans both columns over rows 2 to 5 and Active Mode over rows 6 to 13.
        // Weighty 4 against 8 gives the Active Mode list the larger share of extra height when the
        // pane grows.
        controlPane.add(sc_control, new GridBagConstraints(0, 2, 2, 4, 1.0, 4.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0)
        );
        controlPane.add(sc_active, new GridBagConstraints(0, 6, 2, 8, 1.0, 8.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0)
        );

        // Fills the display strings and the code map in a single pass, so index i of controlD and
        // of controlListMap come from the same table row. For example, row 1 gives "1 -- resume
        // last active state" and map entry "1". An empty table would give empty lists and empty
        // maps.
        String[] controlD = new String[controlState.length];
        controlListMap = new String[controlState.length];
        for (int i = 0; i < controlD.length; i++) {
            controlD[i] = controlState[i][0] + " -- " + controlState[i][1];
            controlListMap[i] = controlState[i][0];
        }

        // Same pass for the active table: row 0 gives "16 -- fitting mode,fix DP/P" and
        // activeListMap[0] = "16", up to row 28 with "516".
        String[] activeD = new String[activeState.length];
        activeListMap = new String[activeState.length];
        for (int i = 0; i < activeD.length; i++) {
            activeD[i] = activeState[i][0] + " -- " + activeState[i][1];
            activeListMap[i] = activeState[i][0];
        }

        // The lists show the arrays in table order, which keeps each list row aligned with its map
        // entry.
        controlList.setListData(controlD);
        activeList.setListData(activeD);
        // Asks for 30 visible rows, against the 29 entries of the active table.
        activeList.setVisibleRowCount(30);

        // Single selection lets each list hold at most one chosen mode, so a selected index maps
        // to exactly one code.
        controlList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        activeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);


        // create each pane
        generalInfoPane = new JPanel();
        fitterPane = new JPanel();

        phInfoPane = new JPanel();
        pvInfoPane = new JPanel();
        ahInfoPane = new JPanel();
        avInfoPane = new JPanel();

        // set pane size
        generalInfoPane.setPreferredSize(new Dimension(200, 60));
        fitterPane.setPreferredSize(new Dimension(200, 60));
        phInfoPane.setPreferredSize(new Dimension(200, 140));
        pvInfoPane.setPreferredSize(new Dimension(200, 140));
        ahInfoPane.setPreferredSize(new Dimension(200, 140));
        avInfoPane.setPreferredSize(new Dimension(200, 140));
        // set layout
        generalInfoPane.setLayout(new GridBagLayout());
        fitterPane.setLayout(new GridBagLayout());
        phInfoPane.setLayout(new GridBagLayout());
        pvInfoPane.setLayout(new GridBagLayout());
        ahInfoPane.setLayout(new GridBagLayout());
        avInfoPane.setLayout(new GridBagLayout());
        // set borders
        generalInfoPane.setBorder(
                new TitledBorder(
                        BorderFactory.createEtchedBorder(Color.gray, Color.white),
                        "Tevatron Information",
                        TitledBorder.CENTER,
                        TitledBorder.DEFAULT_POSITION,
                        null,
                        Color.white
                )
        );

        fitterPane.setBorder(
                new TitledBorder(
                        BorderFactory.createEtchedBorder(Color.gray, Color.white),
                        "Fitter Configuration",
                        TitledBorder.CENTER,
                        TitledBorder.DEFAULT_POSITION,
                        null,
                        Color.white
                )
        );

        // Raised bevel borders with white titles mark the four beam panels, while the general and
        // fitter panels use etched borders.
        phInfoPane.setBorder(new TitledBorder(
                BorderFactory.createBevelBorder(BevelBorder.RAISED), "Proton Horizontal",
                TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, Color.white)
        );
        pvInfoPane.setBorder(new TitledBorder(
                BorderFactory.createBevelBorder(BevelBorder.RAISED), "Proton Vertical",
                TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, Color.white)
        );
        ahInfoPane.setBorder(new TitledBorder(
                BorderFactory.createBevelBorder(BevelBorder.RAISED), "Pbar Horizontal",
                TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, Color.white)
        );
        avInfoPane.setBorder(new TitledBorder(
                BorderFactory.createBevelBorder(BevelBorder.RAISED), "Pbar Vertical",
                TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, Color.white)
        );

        // add to infopane
        infoMainPane.add(generalInfoPane,
                new GridBagConstraints(0,
                        0,
                        1,
                        1,
                        0.5,
                        0.5,
                        GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH,
                        new Insets(0, 12, 8, 12),
                        0,
                        0)
        );
        // The info grid: row 0 holds general info in column 0 and fitter in column 1, row 1 proton
        // horizontal and vertical, and row 2 pbar horizontal and vertical. Equal weights of 0.5
        // share extra space evenly, and the insets leave 12 pixels on each side and 8 below every
        // panel.
        infoMainPane.add(fitterPane,
                new GridBagConstraints(1,
                        0,
                        1,
                        1,
                        0.5,
                        0.5,
                        GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH,
                        new Insets(0, 12, 8, 12),
                        0,
                        0)
        );

        infoMainPane.add(phInfoPane,
                new GridBagConstraints(0,
                        1,
                        1,
                        1,
                        0.5,
                        0.5,
                        GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH, new Insets(0, 12, 8, 12),
                        0,
                        0)
        );
        infoMainPane.add(pvInfoPane,
                new GridBagConstraints(1,
                        1,
                        1,
                        1,
                        0.5,
                        0.5,
                        GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH, new Insets(0, 12, 8, 12),
                        0,
                        0)
        );
        infoMainPane.add(ahInfoPane,
                new GridBagConstraints(0,
                        2,
                        1,
                        1,
                        0.5,
                        0.5,
                        GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH,
                        new Insets(0, 12, 8, 12),
                        0,
                        0)
        );
        infoMainPane.add(avInfoPane,
                new GridBagConstraints(1,
                        2,
                        1,
                        1,
                        0.5,
                        0.5,
                        GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH,
                        new Insets(0, 12, 8, 12),
                        0,
                        0)
        );

        // ld, 80 by 17, sizes labels and Plot buttons; fd, 100 by 17, sizes text fields, radio
        // buttons, the chromaticity label and the Set Bunch buttons.
        Dimension ld = new Dimension(80, 17);
        Dimension fd = new Dimension(100, 17);
        // add content continue with generalInfo pane
        l_tev = new JLabel("Tev(GeV): ", JLabel.RIGHT);
        // Right-aligned labels, so their text ends next to the fields in column 1.
        l_beam = new JLabel("Beam: ", JLabel.RIGHT);
        l_status = new JLabel("OAC Proton: ", JLabel.RIGHT);
        l_pbstatus = new JLabel("OAC Pbar: ", JLabel.RIGHT);
        l_tev.setPreferredSize(ld);
        l_beam.setPreferredSize(ld);
        l_status.setPreferredSize(ld);
        l_pbstatus.setPreferredSize(ld);

        tf_tev = new JTextField();
        tf_beam = new JTextField();
        tf_status = new JTextField();
        tf_pbstatus = new JTextField();
        // Display-only: setEditable(false) blocks typing but still lets the text be selected and
        // copied.
        tf_tev.setEditable(false);
        tf_beam.setEditable(false);
        tf_status.setEditable(false);
        tf_pbstatus.setEditable(false);
        tf_tev.setPreferredSize(fd);
        tf_beam.setPreferredSize(fd);
        tf_status.setPreferredSize(fd);
        tf_pbstatus.setPreferredSize(fd);

        generalInfoPane.add(l_tev,
                new GridBagConstraints(0,
                        0,
                        1,
                        1,
                        1.0,
                        1.0,
                        GridBagConstraints.EAST,
                        GridBagConstraints.NONE,
                        new Insets(0, 0, 0, 0),
                        0,
                        0)
        );

        // Labels anchor EAST and fields anchor WEST with fill NONE, so each pair meets at the
        // column boundary at its preferred size. Rows 0 to 3 hold Tev energy, beam, OAC proton and
        // OAC pbar.
        generalInfoPane.add(tf_tev,
                new GridBagConstraints(1,
                        0,
                        1,
                        1,
                        1.0,
                        1.0,
                        GridBagConstraints.WEST,
                        GridBagConstraints.NONE,
                        new Insets(0, 0, 0, 0),
                        0,
                        0)
        );
        generalInfoPane.add(l_beam,
                new GridBagConstraints(0,
                        1,
                        1,
                        1,
                        1.0,
                        1.0,
                        GridBagConstraints.EAST,
                        GridBagConstraints.NONE,
                        new Insets(0, 0, 0, 0),
                        0,
                        0)
        );

        generalInfoPane.add(tf_beam,
                new GridBagConstraints(1,
                        1,
                        1,
                        1,
                        1.0,
                        1.0,
                        GridBagConstraints.WEST,
                        GridBagConstraints.NONE,
                        new Insets(0, 0, 0, 0),
                        0,
                        0)
        );


        generalInfoPane.add(l_status,
                new GridBagConstraints(0,
                        2,
                        1,
                        1,
                        1.0,
                        1.0,
                        GridBagConstraints.EAST,
                        GridBagConstraints.NONE,
                        new Insets(0, 0, 0, 0),
                        0,
                        0)
        );

        generalInfoPane.add(tf_status,
                new GridBagConstraints(1,
                        2,
                        1,
                        1,
                        1.0,
                        1.0,
                        GridBagConstraints.WEST,
                        GridBagConstraints.NONE,
                        new Insets(0, 0, 0, 0),
                        0,
                        0));


        generalInfoPane.add(l_pbstatus,
                new GridBagConstraints(0,
                        3,
                        1,
                        1,
                        1.0,
                        1.0,
                        GridBagConstraints.EAST,
                        GridBagConstraints.NONE,
                        new Insets(0, 0, 0, 0),
                        0,
                        0)
        );

        generalInfoPane.add(tf_pbstatus,
                new GridBagConstraints(1,
                        3,
                        1,
                        1,
                        1.0,
                        1.0,
                        GridBagConstraints.WEST,
                        GridBagConstraints.NONE,
                        new Insets(0, 0, 0, 0),
                        0,
                        0));

        // fitter part

        rdFitDPP = new JRadioButton("Fitted DP/P");
        rdFixDPP = new JRadioButton("Fixed DP/P");
        rdFitChrom = new JRadioButton("Fitted Chrom");
        rdFixChrom = new JRadioButton("Fixed Chrom");
        tfChrom = new JTextField();
        lbChrom = new JLabel("Fix Chrom at", JLabel.CENTER);
        // Neither group has a button selected at the start, so both pairs begin with no choice
        // until the user clicks one.
        bgDPP = new ButtonGroup();
        bgChrom = new ButtonGroup();
        btFitterUpdate = new JButton("Update OAC");

        bgDPP.add(rdFitDPP);
        bgDPP.add(rdFixDPP);
        bgChrom.add(rdFitChrom);
        bgChrom.add(rdFixChrom);
        rdFitDPP.setPreferredSize(fd);
        rdFixDPP.setPreferredSize(fd);
        rdFitChrom.setPreferredSize(fd);
        rdFixChrom.setPreferredSize(fd);
        lbChrom.setPreferredSize(fd);
        tfChrom.setPreferredSize(fd);
        // The fixed-chromaticity field starts read-only and its label disabled.
        tfChrom.setEditable(false);
        lbChrom.setEnabled(false);
        btFitterUpdate.setPreferredSize(fd);
        btFitterUpdate.setEnabled(false);

        // Fitter grid: row 0 holds the DP/P choices, row 1 the chromaticity choices, row 2 the
        // label and value field, and row 3 the update button spanning both columns.
        fitterPane.add(rdFitDPP,
                new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                        GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH,
                        new Insets(0, 0, 0, 0),
                        0, 0));
        fitterPane.add(rdFixDPP,
                new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0,
                        GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH,
                        new Insets(0, 0, 0, 0),
                        0, 0));
        fitterPane.add(rdFitChrom,
                new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
                        GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH,
                        new Insets(0, 0, 0, 0),
                        0, 0));
        fitterPane.add(rdFixChrom,
                new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0,
                        GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH,
                        new Insets(0, 0, 0, 0),
                        0, 0));
        fitterPane.add(lbChrom,
                new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0,
                        GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH,
                        new Insets(0, 0, 0, 0),
                        0, 0));
        fitterPane.add(tfChrom,
                new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0,
                        GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH,
                        new Insets(0, 0, 1, 1),
                        0, 0));
        fitterPane.add(btFitterUpdate,
                new GridBagConstraints(0, 3, 2, 1, 1.0, 1.0,
                        GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH,
                        new Insets(0, 0, 0, 0),
                        0, 0));


        // phInfoPane content
        l_phTune = new JLabel("tune: ", JLabel.RIGHT);
        l_phTune.setPreferredSize(ld);
        l_phDpp = new JLabel("dp/p: ", JLabel.RIGHT);
        l_phDpp.setPreferredSize(ld);
        l_phChromaticity = new JLabel("Chromaticity: ", JLabel.RIGHT);
        l_phChromaticity.setPreferredSize(ld);
        l_phEmittance = new JLabel("emittance: ", JLabel.RIGHT);
        l_phEmittance.setPreferredSize(ld);
        l_phNoise = new JLabel("noise: ", JLabel.RIGHT);
        l_phNoise.setPreferredSize(ld);
        l_phBunch = new JLabel("bunches: ", JLabel.RIGHT);
        l_phBunch.setPreferredSize(ld);
        // The bunches label and field are built hidden. Both are added to grid row 5, the same
        // cell as the intensity pair, so only the intensity widgets show there while these stay
        // invisible.
        l_phBunch.setVisible(false);
        l_phIntencity = new JLabel("intencity: ", JLabel.RIGHT);
        l_phIntencity.setPreferredSize(ld);
        l_phLength = new JLabel("length: ", JLabel.RIGHT);
        l_phLength.setPreferredSize(ld);

        // Every value field is read-only and sized with fd. The same pattern repeats for the pv,
        // ah and av panels.
        tf_phTune = new JTextField();
        tf_phTune.setEditable(false);
        tf_phTune.setPreferredSize(fd);
        tf_phDpp = new JTextField();
        tf_phDpp.setPreferredSize(fd);
        tf_phDpp.setEditable(false);
        tf_phChromaticity = new JTextField();
        tf_phChromaticity.setPreferredSize(fd);
        tf_phChromaticity.setEditable(false);
        tf_phEmittance = new JTextField();
        tf_phEmittance.setPreferredSize(fd);
        tf_phEmittance.setEditable(false);
        tf_phNoise = new JTextField();
        tf_phNoise.setPreferredSize(fd);
        tf_phNoise.setEditable(false);
        tf_phBunch = new JTextField();
        tf_phBunch.setPreferredSize(fd);
        tf_phBunch.setEditable(false);
        tf_phBunch.setVisible(false);
        tf_phIntencity = new JTextField();
        tf_phIntencity.setPreferredSize(fd);
        tf_phIntencity.setEditable(false);
        tf_phLength = new JTextField();
        tf_phLength.setPreferredSize(fd);
        tf_phLength.setEditable(false);

        // Plot takes the narrower label size and Set Bunch the field size, matching the widths of
        // columns 0 and 1 above them.
        bt_phPlot = new JButton("Plot");
        bt_phPlot.setPreferredSize(ld);
        bt_phBunch = new JButton("Set Bunch");
        bt_phBunch.setPreferredSize(fd);


        // Labels go in column 0 and fields in column 1, with values in rows 0 to 6 and the two
        // buttons in row 7. HORIZONTAL fill widens each widget to its cell while keeping its
        // preferred height; the inset of 1 pixel at top and left separates neighbours.
        phInfoPane.add(l_phTune, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 0, 0), 0, 0));
        phInfoPane.add(tf_phTune, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 0, 0), 0, 0));
        phInfoPane.add(l_phDpp, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 0, 0), 0, 0));
        phInfoPane.add(tf_phDpp, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 0, 0), 0, 0));
        phInfoPane.add(l_phChromaticity, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 0, 0), 0, 0));
        phInfoPane.add(tf_phChromaticity, new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 0, 0), 0, 0));
        phInfoPane.add(l_phEmittance, new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 0, 0), 0, 0));
        phInfoPane.add(tf_phEmittance, new GridBagConstraints(1, 3, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 0, 0), 0, 0));
        phInfoPane.add(l_phNoise, new GridBagConstraints(0, 4, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 0, 0), 0, 0));
        phInfoPane.add(tf_phNoise, new GridBagConstraints(1, 4, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 0, 0), 0, 0));
        // Placed in the same cell as the intensity pair added next; GridBagLayout lays out both in
        // that cell, and the hidden bunch widgets leave only intensity visible.
        phInfoPane.add(l_phBunch, new GridBagConstraints(0, 5, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 0, 0), 0, 0));
        phInfoPane.add(tf_phBunch, new GridBagConstraints(1, 5, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 0, 0), 0, 0));
        phInfoPane.add(l_phIntencity, new GridBagConstraints(0, 5, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 0, 0), 0, 0));
        phInfoPane.add(tf_phIntencity, new GridBagConstraints(1, 5, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 0, 0), 0, 0));
        phInfoPane.add(l_phLength, new GridBagConstraints(0, 6, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 0, 0), 0, 0));
        phInfoPane.add(tf_phLength, new GridBagConstraints(1, 6, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 0, 0), 0, 0));
        phInfoPane.add(bt_phPlot, new GridBagConstraints(0, 7, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 0, 0), 0, 0));
        phInfoPane.add(bt_phBunch, new GridBagConstraints(1, 7, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 0, 0), 0, 0));


        // pvInfoPane content
        l_pvTune = new JLabel("tune: ", JLabel.RIGHT);
        // Proton vertical panel, built like the proton horizontal one: same labels, sizes,
        // read-only fields and hidden bunch pair.
        l_pvTune.setPreferredSize(ld);
        l_pvDpp = new JLabel("dp/p: ", JLabel.RIGHT);
        l_pvDpp.setPreferredSize(ld);
        l_pvChromaticity = new JLabel("chromaticity: ", JLabel.RIGHT);
        l_pvChromaticity.setPreferredSize(ld);
        l_pvEmittance = new JLabel("emittance: ", JLabel.RIGHT);
        l_pvEmittance.setPreferredSize(ld);
        l_pvNoise = new JLabel("noise: ", JLabel.RIGHT);
        l_pvNoise.setPreferredSize(ld);
        l_pvBunch = new JLabel("bunches: ", JLabel.RIGHT);
        l_pvBunch.setPreferredSize(ld);
        // Hidden like l_phBunch, and again sharing row 5 with the intensity pair.
        l_pvBunch.setVisible(false);
        l_pvIntencity = new JLabel("intensity: ", JLabel.RIGHT);
        l_pvIntencity.setPreferredSize(ld);
        l_pvLength = new JLabel("length: ", JLabel.RIGHT);
        l_pvLength.setPreferredSize(ld);

        tf_pvTune = new JTextField();
        tf_pvTune.setPreferredSize(fd);
        tf_pvTune.setEditable(false);
        tf_pvDpp = new JTextField();
        tf_pvDpp.setPreferredSize(fd);
        tf_pvDpp.setEditable(false);
        tf_pvChromaticity = new JTextField();
        tf_pvChromaticity.setPreferredSize(fd);
        tf_pvChromaticity.setEditable(false);
        tf_pvEmittance = new JTextField();
        tf_pvEmittance.setPreferredSize(fd);
        tf_pvEmittance.setEditable(false);
        tf_pvNoise = new JTextField();
        tf_pvNoise.setPreferredSize(fd);
        tf_pvNoise.setEditable(false);
        tf_pvBunch = new JTextField();
        tf_pvBunch.setPreferredSize(fd);
        tf_pvBunch.setEditable(false);
        tf_pvBunch.setVisible(false);
        tf_pvIntencity = new JTextField();
        tf_pvIntencity.setPreferredSize(fd);
        tf_pvIntencity.setEditable(false);
        tf_pvLength = new JTextField();
        tf_pvLength.setPreferredSize(fd);
        tf_pvLength.setEditable(false);

        // Given the commands pvPlot and pvBunch in createActionMap.
        bt_pvPlot = new JButton("Plot");
        bt_pvPlot.setPreferredSize(ld);
        bt_pvBunch = new JButton("Set Bunch");
        bt_pvBunch.setPreferredSize(fd);


        // Same row and column layout as phInfoPane, so the four beam panels line up row for row.
        pvInfoPane.add(l_pvTune, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 0, 0), 0, 0));
        pvInfoPane.add(tf_pvTune, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 0, 0), 0, 0));
        pvInfoPane.add(l_pvDpp, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 0, 0), 0, 0));
        pvInfoPane.add(tf_pvDpp, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 0, 0), 0, 0));
        pvInfoPane.add(l_pvChromaticity, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 0, 0), 0, 0));
        pvInfoPane.add(tf_pvChromaticity, new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 0, 0), 0, 0));
        pvInfoPane.add(l_pvEmittance, new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 0, 0), 0, 0));
        pvInfoPane.add(tf_pvEmittance, new GridBagConstraints(1, 3, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 0, 0), 0, 0));
        pvInfoPane.add(l_pvNoise, new GridBagConstraints(0, 4, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 0, 0), 0, 0));
        pvInfoPane.add(tf_pvNoise, new GridBagConstraints(1, 4, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 0, 0), 0, 0));
        pvInfoPane.add(l_pvBunch, new GridBagConstraints(0, 5, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 0, 0), 0, 0));
        pvInfoPane.add(tf_pvBunch, new GridBagConstraints(1, 5, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 0, 0), 0, 0));
        pvInfoPane.add(l_pvIntencity, new GridBagConstraints(0, 5, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 0, 0), 0, 0));
        pvInfoPane.add(tf_pvIntencity, new GridBagConstraints(1, 5, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 0, 0), 0, 0));
        pvInfoPane.add(l_pvLength, new GridBagConstraints(0, 6, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 0, 0), 0, 0));
        pvInfoPane.add(tf_pvLength, new GridBagConstraints(1, 6, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 0, 0), 0, 0));
        pvInfoPane.add(bt_pvPlot, new GridBagConstraints(0, 7, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 0, 0), 0, 0));
        pvInfoPane.add(bt_pvBunch, new GridBagConstraints(1, 7, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 0, 0), 0, 0));


        // ahInfoPane content
        l_ahTune = new JLabel("tune: ", JLabel.RIGHT);
        // Pbar horizontal panel, built the same way as the two proton panels.
        l_ahTune.setPreferredSize(ld);
        l_ahDpp = new JLabel("dp/p: ", JLabel.RIGHT);
        l_ahDpp.setPreferredSize(ld);
        l_ahChromaticity = new JLabel("Chromaticity: ", JLabel.RIGHT);
        l_ahChromaticity.setPreferredSize(ld);
        l_ahEmittance = new JLabel("emittance: ", JLabel.RIGHT);
        l_ahEmittance.setPreferredSize(ld);
        l_ahNoise = new JLabel("noise: ", JLabel.RIGHT);
        l_ahNoise.setPreferredSize(ld);
        l_ahBunch = new JLabel("bunches: ", JLabel.RIGHT);
        l_ahBunch.setPreferredSize(ld);
        l_ahBunch.setVisible(false);
        l_ahIntencity = new JLabel("intensity: ", JLabel.RIGHT);
        l_ahIntencity.setPreferredSize(ld);
        l_ahLength = new JLabel("length: ", JLabel.RIGHT);
        l_ahLength.setPreferredSize(ld);

        tf_ahTune = new JTextField();
        tf_ahTune.setEditable(false);
        tf_ahTune.setPreferredSize(fd);
        tf_ahDpp = new JTextField();
        tf_ahDpp.setPreferredSize(fd);
        tf_ahDpp.setEditable(false);
        tf_ahChromaticity = new JTextField();
        tf_ahChromaticity.setPreferredSize(fd);
        tf_ahChromaticity.setEditable(false);
        tf_ahEmittance = new JTextField();
        tf_ahEmittance.setPreferredSize(fd);
        tf_ahEmittance.setEditable(false);
        tf_ahNoise = new JTextField();
        tf_ahNoise.setPreferredSize(fd);
        tf_ahNoise.setEditable(false);
        tf_ahBunch = new JTextField();
        tf_ahBunch.setPreferredSize(fd);
        tf_ahBunch.setEditable(false);
        tf_ahBunch.setVisible(false);
        tf_ahIntencity = new JTextField();
        tf_ahIntencity.setPreferredSize(fd);
        tf_ahIntencity.setEditable(false);
        tf_ahLength = new JTextField();
        tf_ahLength.setPreferredSize(fd);
        tf_ahLength.setEditable(false);

        // Given the commands ahPlot and ahBunch in createActionMap.
        bt_ahPlot = new JButton("Plot");
        bt_ahPlot.setPreferredSize(ld);
        bt_ahBunch = new JButton("Set Bunch");
        bt_ahBunch.setPreferredSize(fd);


        // Same grid as the other beam panels, including the shared row-5 cell for the bunch and
        // intensity pairs.
        ahInfoPane.add(l_ahTune, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 0, 0), 0, 0));
        ahInfoPane.add(tf_ahTune, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 0, 0), 0, 0));
        ahInfoPane.add(l_ahDpp, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 0, 0), 0, 0));
        ahInfoPane.add(tf_ahDpp, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 0, 0), 0, 0));
        ahInfoPane.add(l_ahChromaticity, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 0, 0), 0, 0));
        ahInfoPane.add(tf_ahChromaticity, new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 0, 0), 0, 0));
        ahInfoPane.add(l_ahEmittance, new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 0, 0), 0, 0));
        ahInfoPane.add(tf_ahEmittance, new GridBagConstraints(1, 3, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 0, 0), 0, 0));
        ahInfoPane.add(l_ahNoise, new GridBagConstraints(0, 4, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 0, 0), 0, 0));
        ahInfoPane.add(tf_ahNoise, new GridBagConstraints(1, 4, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 0, 0), 0, 0));
        ahInfoPane.add(l_ahBunch, new GridBagConstraints(0, 5, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 0, 0), 0, 0));
        ahInfoPane.add(tf_ahBunch, new GridBagConstraints(1, 5, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 0, 0), 0, 0));
        ahInfoPane.add(l_ahIntencity, new GridBagConstraints(0, 5, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 0, 0), 0, 0));
        ahInfoPane.add(tf_ahIntencity, new GridBagConstraints(1, 5, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 0, 0), 0, 0));
        ahInfoPane.add(l_ahLength, new GridBagConstraints(0, 6, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 0, 0), 0, 0));
        ahInfoPane.add(tf_ahLength, new GridBagConstraints(1, 6, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 0, 0), 0, 0));
        ahInfoPane.add(bt_ahPlot, new GridBagConstraints(0, 7, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 0, 0), 0, 0));
        ahInfoPane.add(bt_ahBunch, new GridBagConstraints(1, 7, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 0, 0), 0, 0));


        // avInfoPane content
        l_avTune = new JLabel("tune: ", JLabel.RIGHT);
        // Pbar vertical panel, the last of the four identical beam panels.
        l_avTune.setPreferredSize(ld);
        l_avDpp = new JLabel("dp/p: ", JLabel.RIGHT);
        l_avDpp.setPreferredSize(ld);
        l_avChromaticity = new JLabel("Chromaticity: ", JLabel.RIGHT);
        l_avChromaticity.setPreferredSize(ld);
        l_avEmittance = new JLabel("emittance: ", JLabel.RIGHT);
        l_avEmittance.setPreferredSize(ld);
        l_avNoise = new JLabel("noise: ", JLabel.RIGHT);
        l_avNoise.setPreferredSize(ld);
        l_avBunch = new JLabel("bunches: ", JLabel.RIGHT);
        l_avBunch.setPreferredSize(ld);
        l_avBunch.setVisible(false);
        l_avIntencity = new JLabel("intensity: ", JLabel.RIGHT);
        l_avIntencity.setPreferredSize(ld);
        l_avLength = new JLabel("length: ", JLabel.RIGHT);
        l_avLength.setPreferredSize(ld);

        tf_avTune = new JTextField();
        tf_avTune.setEditable(false);
        tf_avTune.setPreferredSize(fd);
        tf_avDpp = new JTextField();
        tf_avDpp.setPreferredSize(fd);
        tf_avDpp.setEditable(false);
        tf_avChromaticity = new JTextField();
        tf_avChromaticity.setPreferredSize(fd);
        tf_avChromaticity.setEditable(false);
        tf_avEmittance = new JTextField();
        tf_avEmittance.setPreferredSize(fd);
        tf_avEmittance.setEditable(false);
        tf_avNoise = new JTextField();
        tf_avNoise.setPreferredSize(fd);
        tf_avNoise.setEditable(false);
        tf_avBunch = new JTextField();
        tf_avBunch.setPreferredSize(fd);
        tf_avBunch.setEditable(false);
        tf_avBunch.setVisible(false);
        tf_avIntencity = new JTextField();
        tf_avIntencity.setPreferredSize(fd);
        tf_avIntencity.setEditable(false);
        tf_avLength = new JTextField();
        tf_avLength.setPreferredSize(fd);
        tf_avLength.setEditable(false);

        // Given the commands avPlot and avBunch in createActionMap.
        bt_avPlot = new JButton("Plot");
        bt_avPlot.setPreferredSize(ld);
        bt_avBunch = new JButton("Set Bunch");
        bt_avBunch.setPreferredSize(fd);

        // Same grid again, completing the bottom-right cell of the info area.
        avInfoPane.add(l_avTune, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 0, 0), 0, 0));
        avInfoPane.add(tf_avTune, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 0, 0), 0, 0));
        avInfoPane.add(l_avDpp, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 0, 0), 0, 0));
        avInfoPane.add(tf_avDpp, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 0, 0), 0, 0));
        avInfoPane.add(l_avChromaticity, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 0, 0), 0, 0));
        avInfoPane.add(tf_avChromaticity, new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 0, 0), 0, 0));
        avInfoPane.add(l_avEmittance, new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 0, 0), 0, 0));
        avInfoPane.add(tf_avEmittance, new GridBagConstraints(1, 3, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 0, 0), 0, 0));
        avInfoPane.add(l_avNoise, new GridBagConstraints(0, 4, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 0, 0), 0, 0));
        avInfoPane.add(tf_avNoise, new GridBagConstraints(1, 4, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 0, 0), 0, 0));
        avInfoPane.add(l_avBunch, new GridBagConstraints(0, 5, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 0, 0), 0, 0));
        avInfoPane.add(tf_avBunch, new GridBagConstraints(1, 5, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 0, 0), 0, 0));
        avInfoPane.add(l_avIntencity, new GridBagConstraints(0, 5, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 0, 0), 0, 0));
        avInfoPane.add(tf_avIntencity, new GridBagConstraints(1, 5, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 0, 0), 0, 0));
        avInfoPane.add(l_avLength, new GridBagConstraints(0, 6, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 0, 0), 0, 0));
        avInfoPane.add(tf_avLength, new GridBagConstraints(1, 6, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 0, 0), 0, 0));
        avInfoPane.add(bt_avPlot, new GridBagConstraints(0, 7, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 0, 0), 0, 0));
        avInfoPane.add(bt_avBunch, new GridBagConstraints(1, 7, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 0, 0), 0, 0));


    }


    /**
     * put msg in front of the text in the information area
     *
     * @param msg
     */
    public void addMsg(String msg) {
        // Rebuilds the whole text on each call with the new message first. For example, with "b"
        // shown, addMsg("a") leaves "a\nb". msgArea exists only after initInfoComponent, so
        // calling this earlier throws a NullPointerException.
        msgArea.setText(msg + "\n" + msgArea.getText());
    }

    /**
     * ApplicationManager.init runs first because the no-arg constructor asks ApplicationManager
     * for the DaqUser. The constructor itself builds no widgets.
     */
    public static void main(String[] args) {
        ApplicationManager.init(args);
        ControlShottky shottky = new ControlShottky();
        shottky.toFront();
    }

    /**
     * Writes to standard output, not to log, in the form "<level> lev\t:<msg>". With bugLevel 0,
     * pt(2, "x") prints "2 lev\t:x"; while zongBug is false nothing prints.
     */
    public static void pt(int level, String msg) {
        if (zongBug && level >= bugLevel) {
            System.out.println(level + " lev\t:" + msg);
        }
    }

    public static void pt(String msg) {
        // Level-0 shorthand; it prints only while bugLevel is 0 or less.
        pt(0, msg);
    }

    /**
     * Creates one shared AbstractAction and registers it under RunAction in the map from
     * getActionMap. It then attaches the action to every button with its own command string. It
     * must run after initInfoComponent, since every button field is dereferenced here.
     */
    private void createActionMap() {
        AbstractAction shottkyAction = new AbstractAction() {

            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                // Routing depends only on this string. It is trimmed and then compared
                // case-sensitively against each branch; a string that matches no branch falls
                // through and does nothing.
                String actionCommander = e.getActionCommand();
                actionCommander = actionCommander.trim();
                pt("action commander = " + actionCommander);
                // No button in this file uses the RunAction command; that branch is reached only
                // by an event whose command is RunAction.
                if (actionCommander.equals("RunAction")) {
                    // run
                    runAction();
                } else if (actionCommander.equals("phPlot")) {
                    // phPlot
                    phPlotAction();
                } else if (actionCommander.equals("pvPlot")) {
                    // pvPlot
                    pvPlotAction();
                } else if (actionCommander.equals("ahPlot")) {
                    // ahPlot
                    ahPlotAction();
                } else if (actionCommander.equals("avPlot")) {
                    //avPlot
                    avPlotAction();
                } else if (actionCommander.equals("phBunch")) {
                    // phBunch
                    phBunchAction();
                } else if (actionCommander.equals("pvBunch")) {
                    // pvBunch
                    pvBunchAction();
                } else if (actionCommander.equals("ahBunch")) {
                    // ahBunch
                    ahBunchAction();
                } else if (actionCommander.equals("avBunch")) {
                    // avBunch
                    avBunchAction();
                } else if (actionCommander.equals("controlBunch")) {
                    // The Bunch button opens or raises the bunch gating frame.
                    controlBunchAction();
                } else if (actionCommander.equals("controlRecalibrate")) {
                    controlRecalibrateAction();
                } else if (actionCommander.equals("vsaParameters")) {
                    // The VSA Parameters button opens or raises the VSA frame.
                    showVsaPane();
                } else if (actionCommander.equals("rdFitDPP")) {
                    // rdFitDPP
                    pt("exec action rdFitDPP");

                } else if (actionCommander.equals("rdFixDPP")) {
                    // rdFixDPP
                    pt("exec action rdFixDPP");
                } else if (actionCommander.equals("rdFitChrom")) {
                    //rdFitChrom
                    pt("exec action rdFitChrom");
                } else if (actionCommander.equals("rdFixChrom")) {
                    // rdFixChrom
                    pt("exec action rdFixChrom");
                } else if (actionCommander.equals("btFitterUpdate")) {
                    pt("exec action btFitterUpdate");
                } else if (actionCommander.equals("")) {

                } else if (actionCommander.equals("")) {

                } else if (actionCommander.equals("")) {

                }


            }
        };
        // Puts the shared action into the map from getActionMap under the same key that its first
        // branch tests for.
        ActionMap actionMap = getActionMap();
        actionMap.put("RunAction", shottkyAction);

        // Each command string must equal one branch of actionPerformed exactly; for example,
        // phPlot routes to phPlotAction, and a misspelt string makes the click do nothing.
        bt_phPlot.setActionCommand("phPlot");
        bt_phPlot.addActionListener(shottkyAction);
        bt_pvPlot.setActionCommand("pvPlot");
        bt_pvPlot.addActionListener(shottkyAction);
        bt_ahPlot.setActionCommand("ahPlot");
        bt_ahPlot.addActionListener(shottkyAction);
        bt_avPlot.setActionCommand("avPlot");
        bt_avPlot.addActionListener(shottkyAction);
        bt_phBunch.setActionCommand("phBunch");
        bt_phBunch.addActionListener(shottkyAction);
        bt_pvBunch.setActionCommand("pvBunch");
        bt_pvBunch.addActionListener(shottkyAction);
        bt_ahBunch.setActionCommand("ahBunch");
        bt_ahBunch.addActionListener(shottkyAction);
        bt_avBunch.setActionCommand("avBunch");
        bt_avBunch.addActionListener(shottkyAction);
        // control action
        bt_Bunch.setActionCommand("controlBunch");
        bt_Bunch.addActionListener(shottkyAction);
        bt_Recalibarate.setActionCommand("controlRecalibrate");
        bt_Recalibarate.addActionListener(shottkyAction);
        bt_Vsa.setActionCommand("vsaParameters");
        bt_Vsa.addActionListener(shottkyAction);
        //fitter action
        rdFitDPP.addActionListener(shottkyAction);
        rdFixDPP.addActionListener(shottkyAction);
        rdFitChrom.addActionListener(shottkyAction);
        rdFixChrom.addActionListener(shottkyAction);
        btFitterUpdate.addActionListener(shottkyAction);

        rdFitDPP.setActionCommand("rdFitDPP");
        rdFixDPP.setActionCommand("rdFixDPP");
        rdFitChrom.setActionCommand("rdFitChrom");
        rdFixChrom.setActionCommand("rdFixChrom");
        btFitterUpdate.setActionCommand("btFitterUpdate");
    }

    /**
     * Creates the BunchGatingFrame with this frame on the first click, then only shows it again on
     * later clicks. toFront raises a frame that is already open above other windows.
     */
    private void controlBunchAction() {
        pt("10.controlBunch action");
        if (gatingFrame == null) {
            gatingFrame = new BunchGatingFrame(this);
        }
        gatingFrame.setVisible(true);
        gatingFrame.toFront();
    }

    private void controlRecalibrateAction() {
        pt("11.controlrecalibrate action");
    }

    /**
     * Same create-once, then show-and-raise pattern as controlBunchAction, for the VSA parameter
     * frame.
     */
    private void showVsaPane() {
        pt("12.show vsaPane...");

        if (vsaFrame == null) {
            vsaFrame = new VSAFrame(this);
        }
        vsaFrame.setVisible(true);
        vsaFrame.toFront();
    }

    private void runAction() {
        pt("1.run action .....");
    }

    private void phPlotAction() {
        pt("2.ph plot action...");
    }

    private void pvPlotAction() {
        pt("3.pv plot action ......");
    }

    private void ahPlotAction() {
        pt("4.ah plot action");
    }

    private void avPlotAction() {
        pt("5.av plot action.....");
    }

    private void phBunchAction() {
        pt("6.ph bunch action");
    }

    private void pvBunchAction() {
        pt("7.pv bunch action");
    }

    private void ahBunchAction() {
        pt("8.ah bunch action");
    }

    private void avBunchAction() {
        pt("9.av bunch action");
    }

    /**
     * Returns the field itself, so callers share the instance built in jbInit; the result is null
     * before jbInit has run.
     */
    public BunchGating getClassBunchGating() {
        return this.bunchGating;
    }

    /**
     * Returns the stored user, which is still null before jbInit if the DaqUser constructor was
     * given null.
     */
    public DaqUser getUser() {
        return user;
    }


}
