/*
 * Builds a Swing window that plots device readings over time, as X-Y, bar, log, snapshot, memory,
 * FTP or data-log plots, with device names typed into a bank of text fields. Plot type, display
 * option, rate and X-axis mode are set through menuItem_stateChanged and menuItemSelected, which
 * swap the plotAdapter and its PlotOption. startPlot then runs addDevices, which turns the fields
 * into the names vector and the nameHT map of name to row, and useAcnet, which creates a
 * JobControl and starts an acquisition job for the current type, rate and events. scalePlot
 * rebuilds the scales and grid from xMin, xMax, rate and event after range, scale, type and size
 * changes. Pages are loaded and saved through DBDataAccess in openDBFile and saveFile, and the
 * descriptor key, symbol dialog and data-log dialog are kept placed beside the frame.
 */
package gov.velvetro.controls.fe.irm.FastTimePlot;

import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.db.DeviceDescriptionNameIndex;
import gov.velvetro.controls.daq.db.DeviceNameIndex;
import gov.velvetro.controls.daq.scaling.ReadSetScaling;
import gov.velvetro.controls.fe.irm.ParamPage.DBDataAccess;
import gov.velvetro.controls.fe.irm.ParamPage.PageInfo;
import gov.velvetro.controls.fe.irm.util.VersionInfo.VersionInfo;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.Date;
import java.util.EmptyStackException;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.plaf.ColorUIResource;

/**
 * JAVA Data Plot.
 * 
 * A Tool to plot FE and FTP data in real time.
 */
public final class FTPFrame extends JControlsFrame implements FTPConstants {
    
    private static final long serialVersionUID = -5323600073396796415L;


    /**
     * Compared in setPrefs with the value stored under this class's preference key; a mismatch
     * shows the feature notice when that is enabled, stores this value, and passes part of it on
     * as the version shown.
     */
    String version = new String("//$Id: FTPFrame.java,v 1.340 2013/01/29 21:57:38 asmith Exp $");

    /**
     * Default tooltip of every device field; openDBFile replaces it with the long device name when
     * that differs from the typed name.
     */
    String tooltipText = "<html>Enter Device Name<br>Right Click for Options</html>";
    /**
     * Same array object as FTPConstants.colors, not a copy. Its length fixes how many device
     * fields and per-row array slots exist, and recoloring a trace writes into it, so every frame
     * reading the shared array sees the change.
     */
    Color colors[] = FTPConstants.colors;
    /**
     * Also the shared FTPConstants.pColors array; the color chooser in the device popup writes the
     * derived persistence color straight into it.
     */
    Color persisColors[] = FTPConstants.pColors;
    Color foreground = null;
    Color background = null;

    /**
     * One field per color, indexed by row; that row index is the key used in nameHT, extensionHT,
     * deviceIndexs, lastFinal and lastInit.
     */
    JTextField[] deviceTextField;
    JTextField xMinTextField;
    JTextField xMaxTextField;

    /**
     * Read-only cursor readouts, handed to gridPanel in scalePlot so it can show the pointer's X
     * and Y.
     */
    JTextField xField = new JTextField(8);
    JTextField yField = new JTextField(10);
   
    /**
     * Shows the units of the device chosen in deviceList; cleared whenever devices are rebuilt.
     */
    JTextField uField = new JTextField("");
    /**
     * Chooses which device's Y scale is drawn; items are inserted in the order addName accepts
     * names, so an item's index matches the device's position in names.
     */
    JComboBox deviceList = new JComboBox();

    JLabel xLabel;
    JLabel rcvDataLabel;


    FTPMenus ftpMenus;
    GridPanel gridPanel;
    SymbolDialog symbolDialog = null;

    public VScalePanel vScalePanel;
    HScalePanel hScalePanel;

    DescriptorKey descriptorKey;

    public PlotAdapter plotAdapter;
    PlotOption option;
    PlotOption oldPlotOption;

    File dbFile;
    FTPFile ftpFile;

    AutoSetting autoSetting;
    OpenTabFile openTabFile = null;

    /**
     * Formats the range fields with one decimal, e.g. 12.345 becomes "12.3" and 100 becomes
     * "100.0".
     */
    DecimalFormat format = new DecimalFormat("####0.0");
    FieldPosition status = new FieldPosition(NumberFormat.FRACTION_FIELD);

    /**
     * User names read by getUsers, sorted, with "New User" put first; offered as choices in
     * getUserName.
     */
    Vector<String> userVector = new Vector<String>();
    /**
     * Display names accepted by addName in row order, parallel to descriptors; this is the order
     * used for jobs, the key window and saved trace colors.
     */
    Vector<String> names = new Vector<String>();
    /**
     * Filled with one empty string per device field in setUpDevicePanels.
     */
    Vector<String> oldNames = new Vector<String>();
    Vector<String> longNames = new Vector<String>();
    Vector<String> descriptors = new Vector<String>();
    Vector<String> units = new Vector<String>();
    /**
     * Maps a display name to its device-field row; for XY plots the X device is stored under 0 and
     * each Y device under row + 1, which saveFile undoes by subtracting 1.
     */
    Hashtable<Object, Integer> nameHT;
    /**
     * Maps a typed name longer than eight characters to its row, recorded before the name is
     * replaced by the indexed name.
     */
    Hashtable<Object, Integer> longNameHT;
    /**
     * Maps a device-field row to the full typed text including its [..] array suffix; jobControl
     * receives it only when it is not empty.
     */
    Hashtable<Object, String> extensionHT;

    DaqUser daqUser;
    JobControl jobControl = null;
    TriggerThread triggerThread = null;
    BlinkThread blinkThread;

    /**
     * Scratch selection index written by the deviceList listener.
     */
    int index = 0;
    /**
     * Current plot kind, one of the FTPConstants plot-type values; set through setPlotType(int),
     * which also mirrors it into gridPanel.
     */
    int plotType = TIME;
    int plotOptionType = 1;
    /**
     * Static, so shared by every frame in the process; holds the receive label's text color
     * captured in setUpDevicePanels.
     */
    static int RGB;
    /**
     * Row of the device last opened in the scale dialog.
     */
    int scaleIndex = 0;
    /**
     * deviceList selection, restored by scalePlot after each rescale so rebuilding the scales does
     * not lose the user's choice.
     */
    int comboBoxIndex = 0;


    /**
     * Clock event for acquisition: 0 means rate-driven sampling, -1 means the list in mulEvents,
     * 256 is what setEvent stores for event 00, and other values are single hex events.
     */
    int event = 0;
    /**
     * Trigger event: 0 for none, -1 as saved for once-plus pages, and positive values run a
     * TriggerThread.
     */
    int triggerEvent = 0;
    /**
     * Parsed events when several were entered, null otherwise; saveFile stores the event list only
     * when it is set.
     */
    int[] mulEvents;

    /**
     * Number of devices accepted in the last getNames pass; also the insert position for the next
     * deviceList item.
     */
    int deviceCount = 0;
    /**
     * Index from DeviceNameIndex for each row, -1 when the name was not found.
     */
    int[] deviceIndexs;
    /**
     * Cycle count paired with each rate choice; event choices set it to 0 or 1.
     */
    int ncycles = 15;
    /**
     * Snapshot frequency; 0 or -1 when not in use.
     */
    int freq;
    /**
     * Last rate-menu item chosen other than stop.
     */
    int oldRate;

    /**
     * Message type for the event prompt; switched to ERROR_MESSAGE for the retry after a bad entry
     * and set back afterwards.
     */
    int dialogMessage = JOptionPane.QUESTION_MESSAGE;

    /**
     * Counts window activations and deactivations.
     */
    int activityCount = 0;

    /**
     * Sampling rate from the rate menu for non-FTP plots; set to 0 by most event choices.
     */
    double rate = 1.0;
    /**
     * startXmax keeps the end of the X range for TIME and FTP plots so useAcnet can put it back
     * after resetting the start to 0; 0 means not yet captured.
     */
    double xMax = 10, xMin = 0, startXmax = 0;
    /**
     * ftpRate is the rate used by FTP plots, set by rate items 7 to 11 and saved in place of rate
     * for that type.
     */
    double k, h, ftpRate;
    /**
     * Per-row scale ends remembered from a loaded page or before switching to volts, so
     * displayVolts(false) can put them back.
     */
    double[] lastFinal;
    double[] lastInit;

    /**
     * timeMarker is the last timestamp used for the elapsed-time prints made while tracing is on.
     */
    long min, max, timeMarker = 0;

    public String server = "NODE0593";

    /**
     * Database user whose pages are listed; null until given on the command line, chosen, or
     * typed.
     */
    String userName = null;
    /**
     * Title of the current page, shown in the frame title and used as the default save and
     * tab-file name.
     */
    String fileName = "Plot";
    /**
     * Title last loaded by openDBFile; asking for the same title again does not reload it.
     */
    String lastFileOpened = "";
    /**
     * Prefix added to names with neither ':' nor '_', e.g. "ABC" becomes "L:ABC" with the default
     * prefix.
     */
    String preFix = "";
    /**
     * Event text for the horizontal scale: two hex digits for one event, a comma list for several.
     */
    String eventString = new String("");

    Preferences prefs;

    boolean newDevice = false;
    boolean firstPlot = true;
    /**
     * Set when a loaded page supplies the range, cleared on close.
     */
    boolean xSet = false;
    /**
     * When true, scalePlot and setPlotOptionType redraw stored data; cleared whenever a new job or
     * plot type starts.
     */
    boolean newData = false;
    /**
     * Cleared while a page loads so the X-device prompt for XY plots is skipped.
     */
    boolean showXDeviceDialog = true;
    boolean showFeatureDialog = false;
    /**
     * Guard that lets useAcnet start one job until a rate change, stop, or page load clears it.
     */
    boolean useAcnetCalled = false;
    /**
     * Toggle used by the window listener so raising the key window does not bounce focus back and
     * forth.
     */
    boolean windowActive = true;
    /**
     * True while a tab file is loading, so the stop item can interrupt the loader.
     */
    boolean tabFile = false;
    /**
     * Set when a loaded page has a positive trigger event; the trigger item of the X-axis menu
     * then starts a trigger instead of falling back to item 1.
     */
    boolean startTrigThread = false;
    /**
     * Persistence mode handed to jobControl when a job starts.
     */
    boolean persistence = false;
    boolean useDMQ = false;
    /**
     * When true, the key window is no longer moved with the frame.
     */
    boolean unlockKey = false;
    /**
     * True while scales are shown converted by displayVolts.
     */
    boolean displayVolts = false;
    /**
     * Static and reallocated by each frame's setUpDevicePanels, one flag per row.
     */
    static boolean[] isDecimal;

    JPopupMenu popup;
    DataLogDialog datalogDialog;


    public FTPFrame(File file) {

        if (ClassBugs.isClassBugs()) {
            ClassBugs.arguments = new Object[1];
            ClassBugs.arguments[0] = new String(file.getName());

            ClassBugs.printTrace(this.getClass(), "FTPFrame");

        }

        try {
            // Starts the clock from which the trace prints in ftpInit and the layout methods
            // measure elapsed time.
            timeMarker = System.currentTimeMillis();
            ftpInit();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * One argument is a page title; two arguments are a user name then a page title; a first
     * argument of "DEBUG", in any case, only turns on tracing. Underscores stand for spaces in
     * both forms, and commas too in the two-argument form.
     */
    public FTPFrame(String[] args) {

        if (ClassBugs.isClassBugs()) {
            ClassBugs.arguments = new Object[1];
            ClassBugs.arguments[0] = args;

            ClassBugs.printTrace(this.getClass(), "FTPFrame");

        }
        if (args.length > 0) {
            String s = new String(args[0]).replace('_', ' ');

            try {
                timeMarker = System.currentTimeMillis();
                if (s.toUpperCase().compareTo("DEBUG") == 0) {
                    ClassBugs.setClassBugs(true);
                } else if (args.length > 1) {
                    userName = new String(s).replace(',', ' ');
                    s = new String(args[1]).replace(',', ' ').replace('_', ' ');
                    // decode a single %XX hex escape in the file name
                    int i = s.indexOf('%');
                    // Example: "A%20B" has '%' at 1, "20" parses as 32, and the title becomes "A
                    // B"; only the first escape is decoded.
                    if (i != -1) {
                        int j = Integer.parseInt(s.substring(i + 1, i + 3), 16);
                        byte[] b = new byte[1];
                        b[0] = (byte) j;
                        s = s.substring(0, i) + new String(b) + s.substring(i + 3);
                    }
                    dbFile = new File(s);
                    fileName = new String(s);
                } else {
                    dbFile = new File(s);
                    fileName = new String(s);
                    // The single-argument form takes the user from the JVM's user.name property.
                    userName = System.getProperty("user.name");
                }

                ftpInit();
                // True for both title forms, since fileName was just set to s; for DEBUG fileName
                // is still "Plot", so nothing is loaded.
                if (fileName.compareTo(s) == 0) {
                    // menuItemSelected(0, 1) is asked to load the page named on the command line.
                    menuItemSelected(0, 1);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public FTPFrame() {

        if (ClassBugs.isClassBugs()) {

            ClassBugs.printTrace(this.getClass(), "FTPFrame");

        }

        try {
            timeMarker = System.currentTimeMillis();
            ftpInit();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Order matters: layoutPanels must run before gridPanel, the scale panels and the device
     * fields are used, and the hash tables below must exist before the menu calls, which reach
     * scalePlot and pass nameHT.
     */
    private void ftpInit() throws Exception {

        if (ClassBugs.isClassBugs()) {
            System.out.println(System.currentTimeMillis() - timeMarker);
            timeMarker = System.currentTimeMillis();
            ClassBugs.printTrace(this.getClass(), "ftpInit");
        }

        setTitle("Java Data Plot (" + fileName + ")");

        ftpMenus = new FTPMenus(this);

        ftpMenus.setUpMenuItems();

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(layoutPanels(), BorderLayout.CENTER);

        pack();
        setVisible(true);

        // gridPanel is created in layoutPanels, so this link can only be made once the content
        // pane is built.
        gridPanel.setftpFrame(this);

        try {
            // On failure daqUser stays null and the dialog below tells the user; useAcnet asks
            // again when a plot starts.
            daqUser = (DaqUser) ApplicationManager.getDaqUser(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (daqUser == null) {
            JOptionPane.showMessageDialog(this, "Did NOT get DaqUser! Restart", "DaqUser",
                    JOptionPane.ERROR_MESSAGE);
        }

        setIcon("/gov/velvetro/controls/fe/irm/FastTimePlot/fastTimePlot.gif");

        // These keys apply to the tooltips of every Swing component in the process, not just this
        // frame.
        UIManager.put("ToolTip.foreground", new ColorUIResource(Color.black));
        UIManager.put("ToolTip.background", new ColorUIResource(new Color(250, 250, 200)));

        System.out.println(System.getProperty("java.vm.version"));

        // Nothing is plotting yet, so Start is enabled and Stop disabled.
        toggleWidget(false);

        // Frame size changes rescale the plot; moves drag the key and dialogs along once a key
        // exists.
        addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                this_componentResized(e);
            }

            public void componentMoved(ComponentEvent e) {
                if (descriptorKey != null) moveFrames();
            }

            public void componentShown(ComponentEvent e) {
            }
        });

        addWindowListener(new WindowAdapter() {
            // Deiconifying restores the key and, if the activation toggle is cleared, raises this
            // frame and sets the toggle again.
            public void windowDeiconified(WindowEvent e) {
                iconifyKey(false);
                if (!windowActive) {
                    toFront();
                    windowActive = true;
                }
            }

            public void windowIconified(WindowEvent e) {
                iconifyKey(true);
            }

            // Activation with the toggle set raises the key and dialogs and clears it; raising the
            // key deactivates this frame, windowDeactivated sees the cleared toggle and raises the
            // frame again, and that next activation only sets the toggle. The frame ends in front
            // with its companions just behind it.
            public void windowActivated(WindowEvent e) {
                if (windowActive == true) {
                    if (descriptorKey != null) {
                        descriptorKey.toFront();
                        windowActive = false;
                    }
                    if (symbolDialog != null) symbolDialog.toFront();
                    if (datalogDialog != null) datalogDialog.toFront();
                } else {
                    windowActive = true;
                }
                activityCount++;
            }

            public void windowDeactivated(WindowEvent e) {
                if (!windowActive) toFront();
                activityCount++;
            }
        });

        // Plot-area resizes go through grid_Panel_componentResized, which also has the running job
        // redraw its data.
        gridPanel.addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                grid_Panel_componentResized(e);
            }
        });

        nameHT = new Hashtable<Object, Integer>();
        longNameHT = new Hashtable<Object, Integer>();
        extensionHT = new Hashtable<Object, String>();

        // Per-row arrays sized like the device fields so any row index is valid in them.
        deviceIndexs = new int[colors.length];
        lastFinal = new double[colors.length];
        lastInit = new double[colors.length];

        ftpFile = new FTPFile(this);

        // Fixed menu calls put the plot type, display option and rate into their starting state;
        // the plot-type call creates plotAdapter, which the scale and grid calls below need.
        menuItem_stateChanged(4, 0);
        menuItem_stateChanged(3, 1);
        menuItem_stateChanged(5, 1);
        vScalePanel.scale(plotAdapter, names, nameHT);
        gridPanel.drawGrid(plotAdapter);
        // Focus starts in the first device field so typing goes there.
        deviceTextField[0].grabFocus();

        // Preferences set preFix, which getNames needs; getUsers fills userVector for the user
        // prompt in openDBFile.
        setPrefs();
        setName("FTPFrame");
        getUsers();

    }

    /**
     * Nests three split panes: the vertical scale beside the plot, that pair above the horizontal
     * scale, and all of it above the parameter panel.
     */
    JSplitPane layoutPanels() {

        if (ClassBugs.isClassBugs()) {
            System.out.println(System.currentTimeMillis() - timeMarker);
            timeMarker = System.currentTimeMillis();
            ClassBugs.printTrace(this.getClass(), "layoutPanels");
        }

        gridPanel = new GridPanel(colors, persisColors);
        gridPanel.setDoubleBuffered(false);
        vScalePanel = new VScalePanel(this);
        hScalePanel = new HScalePanel(this);

        vScalePanel.setPreferredSize(new Dimension(90, 330));
        vScalePanel.setMinimumSize(new Dimension(90, 330));

        gridPanel.setPreferredSize(new Dimension(400, 404));

        JSplitPane plotSplitPanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, vScalePanel,
                gridPanel);
        plotSplitPanel.setToolTipText("plotSplitPane");

        hScalePanel.setPreferredSize(new Dimension(100, 50));
        hScalePanel.setMinimumSize(new Dimension(50, 50));
        hScalePanel.setMaximumSize(new Dimension(50, 50));

        JSplitPane scaleSplitPanel = new JSplitPane(JSplitPane.VERTICAL_SPLIT, plotSplitPanel,
                hScalePanel);
        scaleSplitPanel.setToolTipText("scaleSplitPane");
        // Resize weight 1 gives all extra height to the upper pane, so the horizontal scale keeps
        // its height when the frame grows.
        scaleSplitPanel.setResizeWeight(1D);

        JSplitPane baseSplitPanel = new JSplitPane(JSplitPane.VERTICAL_SPLIT, scaleSplitPanel,
                setUpParamPanel());
        baseSplitPanel.setToolTipText("baseSplitPane");
        // Same weight keeps the parameter panel at its height while the plot takes the growth.
        baseSplitPanel.setResizeWeight(1D);

        return baseSplitPanel;
    }

    /* Parameter Panel */

    JPanel setUpParamPanel() {

        // Stacks three rows of device fields above the status row in a four-row grid.
        if (ClassBugs.isClassBugs()) {
            System.out.println(System.currentTimeMillis() - timeMarker);
            timeMarker = System.currentTimeMillis();
            ClassBugs.printTrace(this.getClass(), "setUpParamPanel");
        }

        JPanel paramPanel = new JPanel(new GridLayout(4, 1));
        paramPanel.setBorder(new BevelBorder(BevelBorder.RAISED));

        JPanel deviceBankPanel1 = new JPanel(new GridLayout(1, 12));
        JPanel deviceBankPanel2 = new JPanel(new GridLayout(1, 12));
        JPanel deviceBankPanel3 = new JPanel(new GridLayout(1, 12));

        // Creates the device fields, which ftpInit and nearly all later methods rely on.
        setUpDevicePanels(deviceBankPanel1, deviceBankPanel2, deviceBankPanel3);

        paramPanel.add(deviceBankPanel1);
        paramPanel.add(deviceBankPanel2);
        paramPanel.add(deviceBankPanel3);
        paramPanel.add(setUpStatusPanel());

        paramPanel.setPreferredSize(new Dimension(750, 80));
        paramPanel.setMinimumSize(new Dimension(80, 80));
        paramPanel.setMaximumSize(new Dimension(1000, 80));

        return paramPanel;

    }

    /**
     * Status row: X-axis label, range fields, cursor X and Y readouts, units, and the Y-scale
     * device selector, laid out in one GridBag row whose weights give the readouts most of the
     * width.
     */
    private JPanel setUpStatusPanel() {

        if (ClassBugs.isClassBugs()) {
            System.out.println(System.currentTimeMillis() - timeMarker);
            timeMarker = System.currentTimeMillis();
            ClassBugs.printTrace(this.getClass(), "setUpStatusPanel");
        }

        JPanel statusFieldPanel = new JPanel(new GridBagLayout());
        GridBagConstraints cons = new GridBagConstraints();
        cons.fill = GridBagConstraints.BOTH;

        xLabel = new JLabel();
        xLabel.setOpaque(true);
        xLabel.setBackground(Color.black);
        xLabel.setForeground(Color.white);
        xLabel.setHorizontalAlignment(SwingConstants.CENTER);
        cons.weightx = .3;
        statusFieldPanel.add(xLabel, cons);

        cons.weightx = .6;
        xMinTextField = new JTextField();
        xMinTextField.setColumns(8);
        xMinTextField.setName("xMinField");
        xMinTextField.setFont(new Font("CourierNew", Font.BOLD, 12));
        xMinTextField.setHorizontalAlignment(SwingConstants.RIGHT);
        xMinTextField.setToolTipText("Enter Start Value");
        xMinTextField.setText(String.valueOf(xMin));

        // Enter in the start field re-reads both range fields, rescales, and for XY passes the
        // range to the plot before the grid is rescaled.
        xMinTextField.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                if (ClassBugs.isClassBugs()) {
                    ClassBugs.printTrace(this.getClass(), "xMinTextField.actionPerformed");
                }

                upDateXminmax();
                scalePlot();
                if (plotType == XY) {
                    plotAdapter.setXScale(xMin, xMax);
                }
                gridPanel.rescalePlot(null, true, false, false);
            }
        });

        xMaxTextField = new JTextField();
        xMaxTextField.setColumns(8);
        xMaxTextField.setName("xMaxField");
        xMaxTextField.setFont(new Font("CourierNew", Font.BOLD, 12));
        xMaxTextField.setHorizontalAlignment(SwingConstants.RIGHT);
        xMaxTextField.setToolTipText("Enter End Value");
        xMaxTextField.setText(String.valueOf(xMax));

        xMaxTextField.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                if (ClassBugs.isClassBugs()) {
                    ClassBugs.printTrace(this.getClass(), "xMaxTextField.actionPerformed");
                }

                // A new end value turns off gridPanel.oncePlus, so scalePlot stops redrawing old
                // data for that mode.
                if (gridPanel.oncePlus) {
                    gridPanel.oncePlus = false;
                }

                upDateXminmax();
                scalePlot();

                if (plotType == XY)
                    plotAdapter.setXScale(xMin, xMax);

                // Remembered so useAcnet puts this end value back each time a TIME or FTP plot
                // starts.
                if (plotType == TIME || plotType == FTP) startXmax = xMax;
            }
        });

        statusFieldPanel.add(xMinTextField, cons);
        statusFieldPanel.add(xMaxTextField, cons);

        xField.setBackground(Color.black);
        xField.setForeground(Color.yellow);
        xField.setBorder(null);
        xField.setEditable(false);
        xField.setHorizontalAlignment(SwingConstants.LEFT);
        xField.setName("xField");

        yField.setBackground(Color.black);
        yField.setForeground(Color.yellow);
        yField.setColumns(15);
        yField.setBorder(null);
        yField.setEditable(false);
        yField.setHorizontalAlignment(SwingConstants.LEFT);
        yField.setName("yField");

        uField.setBackground(Color.black);
        uField.setForeground(Color.green);
        uField.setBorder(null);
        uField.setEditable(false);

        JLabel label = new JLabel("Cursor");
        label.setOpaque(true);
        label.setBackground(Color.black);
        label.setForeground(Color.white);
        label.setHorizontalAlignment(SwingConstants.RIGHT);

        JLabel label2 = new JLabel("X = ");
        label2.setOpaque(true);
        label2.setBackground(Color.black);
        label2.setForeground(Color.white);
        label2.setHorizontalAlignment(SwingConstants.RIGHT);
        cons.gridwidth = 1;

        cons.weightx = .2;
        statusFieldPanel.add(label, cons);
        statusFieldPanel.add(label2, cons);

        cons.weightx = 1;
        statusFieldPanel.add(xField, cons);

        cons.weightx = .5;
        label2 = new JLabel("Y = ");
        label2.setOpaque(true);
        label2.setBackground(Color.black);
        label2.setForeground(Color.white);
        label2.setHorizontalAlignment(SwingConstants.RIGHT);
        statusFieldPanel.add(label2, cons);

        // The Y readout spans three grid cells because its values are the widest.
        cons.gridwidth = 3;
        cons.weightx = 1;
        statusFieldPanel.add(yField, cons);

        cons.gridwidth = 1;
        cons.weightx = .5;
        statusFieldPanel.add(uField, cons);

        label2 = new JLabel("Y Scale for >>");
        label2.setOpaque(true);
        label2.setBackground(Color.black);
        label2.setForeground(Color.white);
        label2.setHorizontalAlignment(SwingConstants.CENTER);
        statusFieldPanel.add(label2, cons);

        // Placeholder item; getNames removes all items before adding device names.
        deviceList.addItem(new String("  None  "));
        deviceList.setBackground(Color.yellow);

        deviceList.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                if (ClassBugs.isClassBugs()) {
                    ClassBugs.printTrace(this.getClass(), "deviceList.actionPerformed");
                }

                JComboBox deviceCB = (JComboBox) e.getSource();
                // getSelectedIndex gives -1 when nothing is selected, which the check below skips.
                index = deviceCB.getSelectedIndex();
                comboBoxIndex = index;

                if (index >= 0) {
                    // Draws the chosen device's own scale limits on the grid; the index lines up
                    // with the plot's scale index because items were inserted in names order.
                    gridPanel.setScales(0, hScalePanel.xScale, plotAdapter.getInitScale(index),
                            plotAdapter.getFinalScale(index));

                    // Units come from the running job, so nothing is shown before a job exists.
                    if (jobControl != null && jobControl.unitsString[index] != null)
                        uField.setText(jobControl.unitsString[index]);
                }
            }
        });

        statusFieldPanel.add(deviceList, cons);
        xMinTextField.grabFocus();

        return statusFieldPanel;

    }

    /**
     * Creates one field per color and spreads them over three banks: rows 0 to 4 follow the
     * Devices label, rows 5 to 10 fill the second bank, and later rows go in the third, which also
     * ends with the receive label.
     */
    private void setUpDevicePanels(JPanel panel1, JPanel panel2, JPanel panel3) {

        if (ClassBugs.isClassBugs()) {
            System.out.println(System.currentTimeMillis() - timeMarker);
            timeMarker = System.currentTimeMillis();
            ClassBugs.printTrace(this.getClass(), "setUpDevicePanels");
        }

        JLabel label = new JLabel("Devices");
        label.setOpaque(true);
        label.setBackground(Color.black);
        label.setForeground(Color.white);
        label.setHorizontalAlignment(SwingConstants.CENTER);
        panel1.add(label);

        deviceTextField = new JTextField[colors.length];
        isDecimal = new boolean[colors.length];

        oldNames.clear();
        for (int y = 0; y < colors.length; ++y) {

            deviceTextField[y] = new JTextField();
            deviceTextField[y].setName("TextField-" + y);

            setUpDeviceTextField(deviceTextField[y]);

            if (y < 5) {
                panel1.add(deviceTextField[y]);
            }
            if (y < 11 && y > 4) {
                panel2.add(deviceTextField[y]);
            }
            if (y > 10) {
                panel3.add(deviceTextField[y]);
            }
            oldNames.addElement("");
        }

        deviceTextField[0].grabFocus();

        rcvDataLabel = new JLabel("        ");
        rcvDataLabel.setOpaque(true);
        rcvDataLabel.setBorder(new BevelBorder(BevelBorder.LOWERED));
        rcvDataLabel.setBackground(new Color(100, 100, 255));
        rcvDataLabel.setForeground(Color.white);
        // Captures the label's text color into the shared static RGB.
        RGB = rcvDataLabel.getForeground().getRGB();
        rcvDataLabel.setHorizontalAlignment(SwingConstants.CENTER);
        panel3.add(rcvDataLabel);

    }

    /**
     * Gives a device field its look, an Enter handler that rebuilds the devices, and a right-click
     * menu for scale, color, auto scale and trace visibility of that row.
     */
    void setUpDeviceTextField(JTextField tf) {

        if (ClassBugs.isClassBugs()) {
            System.out.println(System.currentTimeMillis() - timeMarker);
            timeMarker = System.currentTimeMillis();
            ClassBugs.printTrace(this.getClass(), "setUpDeviceTextField");
        }

        tf.setColumns(4);
        tf.setDragEnabled(true);
        tf.setToolTipText(tooltipText);
        tf.setSelectedTextColor(Color.red);
        // White caret on a black field, black otherwise, so the caret stays visible.
        if (tf.getBackground().equals(Color.black)) tf.setCaretColor(Color.white);
        else
            tf.setCaretColor(Color.black);
        tf.setFont(new Font("CourierNew", Font.BOLD, 12));

        tf.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {

                JTextField tf = (JTextField) e.getSource();
                // A cleared field goes back to the unused look.
                if (tf.getText().length() == 0) {
                    tf.setBackground(Color.white);
                }

                // menuItem_stateChanged(5, 14) reaches the stop branch of the rate menu, so any
                // running job is cancelled before the names are rebuilt.
                newDevice = true;
                menuItem_stateChanged(5, 14);
                addDevices();

            }
        });

        tf.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent me) {
                final JTextField tf = (JTextField) me.getSource();

                if (tf.getText().compareTo("") != 0 && me.getButton() == MouseEvent.BUTTON1) {
                }

                // The popup is rebuilt on each right click so the Enable or Disable label reflects
                // the row's current state.
                if (me.getButton() == MouseEvent.BUTTON3) {
                    popup = new JPopupMenu();
                    popup.add("Change Scale").addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            // The field may show a name followed by other text; only the first
                            // space-separated word identifies the device.
                            scale_actionPerformed(tf.getText().split(" ")[0]);
                        }
                    });
                    popup.add("Change Color").addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            String[] array = tf.getText().split(" ");
                            Color c = JColorChooser.showDialog(null, new String("Select Color " + array[0]), tf.getForeground());
                            if(c == null){
                              return;
                            }
                            
                            // Persistence color: each channel of the chosen color times 1.5,
                            // capped at 255, with 0 raised to 100; e.g. (200, 0, 80) gives (255,
                            // 100, 120).
                            double rc = (double) c.getRed() * 1.5f;
                            if(rc > 255) rc = 255;
                            if(rc == 0) rc = 100;
                            
                            double gc = (double) c.getGreen() * 1.5f;
                            if(gc > 255) gc = 255;
                            if(gc == 0) gc = 100;
                            
                            double bc = (double) c.getBlue() * 1.5f;
                            if(bc > 244) bc = 255;
                            if(bc == 0) bc = 100;
                            
                            // nameHT gives the row for the name, and the trace color, the shared
                            // palette and the persistence palette are all updated at that row.
                            int i = nameHT.get(array[0]);
                            gridPanel.drawColors[i] = c;   
                            colors[i] = c;
                            FTPConstants.pColors[i] = new Color((int)rc,(int)gc, (int)bc);
                            System.out.println("color = " +colors[i]);
                            System.out.println("pColor = " +FTPConstants.pColors[i]);
                            
                            gridPanel.persisColors[i] = FTPConstants.pColors[i];
                            
                            tf.setForeground(c);
                            // Dark colors get a white field and light ones a black field so the
                            // name stays readable; e.g. (0, 0, 150) sums to 150 and gets white.
                            if((c.getRed()+c.getGreen()+c.getBlue()) < 200) {
                                tf.setBackground(Color.white);
                            }else{
                                tf.setBackground(Color.black);
                            }

                            // The key window and scales are rebuilt so they show the new color.
                            descriptorKey = getDescriptorKey();
                            descriptorKey.setVisible(true);
                            moveFrames();
                            vScalePanel.drawScales();
                        }
                    });
                   
                    popup.add("Auto Scale").addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            String[] array = tf.getText().split(" ");
                            gridPanel.scaleDevice(nameHT.get(array[0]));
                        }
                    });
                    
                   // Field names are "TextField-n", so the part after '-' is the row whose
                   // drawData flag the item toggles.
                   String[] array1 = tf.getName().split("-");
                   String showString = "Enable";

                    if(gridPanel.drawData[Integer.parseInt(array1[1])]){
                       showString = "Disable";
                    }
                    popup.add(showString).addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            String[] array = tf.getName().split("-");
                            if(gridPanel.drawData[Integer.parseInt(array[1])]){
                                gridPanel.drawData[Integer.parseInt(array[1])] = false;
                            }else{
                                gridPanel.drawData[Integer.parseInt(array[1])] = true; 
                            }
                            gridPanel.redrawData();
                        }
                    });

                    popup.show(me.getComponent(), me.getX(), me.getY());

                }
                tf.grabFocus();

            }
        });

        tf.setText("");
    }

    /**
     * Keeps one of the Start and Stop tools enabled: Stop while running, Start otherwise.
     */
    public void toggleWidget(boolean b) {

        JMenu menu = null;

        if (b) {

            getWidget("StartTool").setEnabled(false);
            getWidget("StopTool").setEnabled(true);

        }
        else {
            getWidget("StartTool").setEnabled(true);
            getWidget("StopTool").setEnabled(false);
        }

    }

    /**
     * Reads both range fields into xMax and xMin, asking again on text that will not parse and
     * calling itself with the new text, then writes the parsed values back in canonical form, e.g.
     * "10" becomes "10.0".
     */
    public void upDateXminmax() {

        if (ClassBugs.isClassBugs()) {
            ClassBugs.printTrace(this.getClass(), "upDateXminmax");
        }

        try {
            xMax = new Double(xMaxTextField.getText()).doubleValue();
        } catch (Exception e) {
            String xMaxString = JOptionPane.showInputDialog("Wrong Number", xMaxTextField.getText());
            xMaxTextField.setText(xMaxString);
            // A cancelled prompt gives null and skips the retry; xMax keeps its old value and is
            // written back below.
            if (xMaxString != null) upDateXminmax();
        }

        try {
            xMin = new Double(xMinTextField.getText()).doubleValue();
        } catch (Exception e) {
            String xMinString = JOptionPane.showInputDialog("Wrong Number!", xMinTextField.getText());
            xMinTextField.setText(xMinString);
            upDateXminmax();
        }

        xMinTextField.setText("" + xMin);
        xMaxTextField.setText("" + xMax);

        // A zero start on a time plot switches the horizontal scale back from date-time labels.
        if (xMin == 0 && plotType == TIME) hScalePanel.setDateTime(false, null);

         if (ClassBugs.isClassBugs())
         System.out.println("xMin = " + xMin + " xMax = " + xMax);

    }

    /**
     * Opens the configuration view in its own frame at this frame's position.
     */
    void showConfiguration() {

        JFrame dialog = new JFrame("Plot Configuration");
       
        Container c = dialog.getContentPane();
        c.setLayout(new GridLayout(1,1));
        c.add(new DisplayConfiguration(this));
        dialog.pack();
        dialog.setLocation(getLocation());
        dialog.setVisible(true);
    }

    /**
     * For XY plots runs an AutoSetting thread over the X device and current range, never a second
     * one while the first is alive; other types get the AutoSetDialog.
     */
    void startSettings() {

        String xDevice;

        if (plotType == XY) {
            xDevice = hScalePanel.getXDevice();
            if (autoSetting != null && autoSetting.isAlive()) return;
            autoSetting = new AutoSetting(this, daqUser, xDevice, xMin, xMax);
            autoSetting.start();

        }
        else new AutoSetDialog(this);
    }

    void stopSettings() {
        if (autoSetting != null) autoSetting.stopSettings();
    }

    /**
     * Rebuilds horizontal spacing, both scales and, when needed, the stored data for the current
     * range; blinking is paused for the duration so it does not draw during the rescale.
     */
    void scalePlot() {

        if (ClassBugs.isClassBugs()) {
            ClassBugs.printTrace(this.getClass(), "scalePlot");
        }

        if (blinkThread != null) {
            blinkThread.paused = true;
            gridPanel.blink = false;
        }

        // Event-driven plots, single or multiple (-1), pass a fixed 1 in place of rate.
        if ((event > 0) || event == -1) { // ev -1 is for multi events

            gridPanel.setHSpace(deviceCount, 1D, xMax, xMin);

        }
        else {
            gridPanel.setHSpace(deviceCount, rate, xMax, xMin);
        }

        vScalePanel.scale(plotAdapter, names, nameHT);
        if (plotType == LOG10) vScalePanel.drawLogScale();

        // DATALOG plots leave the horizontal scale as it is.
        if (plotType != DATALOG) hScalePanel.scale(plotAdapter, xMin, xMax, freq, gridPanel
                .getWidth(), eventString, triggerEvent);

        // Stored data is redrawn only when new data exists or in once-plus mode outside a resize;
        // grid_Panel_componentResized sets resizing so the job redraws instead.
        if (newData || (gridPanel.oncePlus && !gridPanel.resizing)) {
            gridPanel.redrawData();
        }
        gridPanel.setPositionFields(xField, yField);

        if (blinkThread != null) blinkThread.paused = false;

        // Puts back the user's Y-scale device choice after the scales were rebuilt.
        if (deviceList.getItemCount() > 0 && jobControl != null)
            deviceList.setSelectedIndex(comboBoxIndex);

    }

    /**
     * Rebuilds everything derived from the device fields: the per-device items of the display
     * menu, the name vectors and maps, the selector, the key window, and for DATALOG the dialog
     * and JobControl.
     */
    public void addDevices() {
        if (ClassBugs.isClassBugs()) {
            ClassBugs.printTrace(this.getClass(), "addDevices");
        }

        // Menu 7's first entry is the scale submenu; it is kept and re-added after removeAll, and
        // addName appends one item per accepted device after it.
        JMenu displayMenu = getJMenuBar().getMenu(7);
        JMenu scaleMenu = (JMenu) displayMenu.getMenuComponent(0);

        displayMenu.removeAll();
        uField.setText("");

        names.clear();
        longNames.clear();
        descriptors.clear();
        units.clear();
        nameHT.clear();
        extensionHT.clear();

        displayMenu.add(scaleMenu);
        // Compaction runs before names are read, so rows shift up before they become indices.
        removeBlanks();
        getNames(displayMenu);

        gridPanel.reset();
        gridPanel.setLogMarks(false);

        if (descriptorKey != null) descriptorKey.dispose();
        if (names.size() > 0) {
            descriptorKey = getDescriptorKey();
            descriptorKey.setVisible(true);
            moveFrames();
        }

        // Symbol options need their legend rebuilt for the new names.
        if (plotAdapter.getPlotOption() instanceof SymbolOption
                || plotAdapter.getPlotOption() instanceof SymbolLineOption)
            showSymbolDialog(true, false);

        gridPanel.onceComplete = false;

        // For DATALOG the dialog is recreated for the new names, keeping its place and both time
        // limits, and a JobControl is attached here because useAcnet starts no job for this type.
        if (plotType == DATALOG) {
            if (datalogDialog != null) {
                long lt1 = datalogDialog.getT1();
                long lt2 = datalogDialog.getT2();
                Point loc = datalogDialog.getLocation();

                datalogDialog.dispose();
                datalogDialog = new DataLogDialog(this, names);
                datalogDialog.setLocation(loc);
                datalogDialog.setT1(lt1);
                datalogDialog.setT2(lt2);
                datalogDialog.repaint();
            }
            else datalogDialog = new DataLogDialog(this, names);

            jobControl = new JobControl(plotAdapter);
            jobControl.setFrame(this);
            gridPanel.setThread(jobControl);

        }

    }

    // add name to jmenu, table and set up color
    boolean addName(String name, JMenu menu, int i) {

        // Accepts one device at row i: records its description and units, adds it to the selector,
        // styles its field, maps the name to the row, and adds a scale menu item. Returns false
        // only when a snapshot plot refuses the row.
        if (ClassBugs.isClassBugs()) {
            ClassBugs.arguments = new Object[3];
            ClassBugs.arguments[0] = name;
            ClassBugs.arguments[1] = menu;
            ClassBugs.arguments[2] = new Integer(i);

            ClassBugs.printTrace(this.getClass(), "addName");

        }

        // The check is on the row, not the count: any name in row 4 or later is refused for
        // snapshot plots, e.g. a single device typed in row 5.
        if (plotType == SNAPSHOT && i > 3) {
            JOptionPane.showMessageDialog(this, "Snap Shot Can Only do Four(4) devices",
                    "SnapShot Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        names.addElement(name);

        String string1 = "";
        
        if(name.charAt(1) == ';'){
            name.replace(name.charAt(1),':');
        }
        
        // A '_' second character becomes ':' for the lookup only, e.g. "L_ABC" is looked up as
        // "L:ABC"; replace changes every '_' in the name.
        String deviceName = name;
        if(deviceName.charAt(1) == '_'){
            deviceName = deviceName.replace(name.charAt(1),':');
        }
        DeviceDescriptionNameIndex dddni = new DeviceDescriptionNameIndex(deviceName);

        descriptors.add(dddni.getDeviceDescription());
        try{
            // On failure the exception is printed and no unit is added for this name.
            ReadSetScaling rss = new ReadSetScaling(deviceName, 12);
            units.add(rss.getCommonUnits());

        }catch(Exception e){
            e.printStackTrace();
        }

        // A row typed with an array suffix is listed and labelled with its full text from
        // extensionHT, e.g. "X:ABC[0,5]", instead of the base name.
        String extString = extensionHT.get(i);
        if(extString != null){
            deviceList.insertItemAt(extString, deviceCount);
        }else{
            deviceList.insertItemAt(name, deviceCount);
        }

        // update device field
        deviceTextField[i].setBackground(Color.black);
        // Accepted rows get a black field with the trace color as text color.
        deviceTextField[i].setCaretColor(Color.white);
        deviceTextField[i].setForeground(gridPanel.drawColors[i]);
        deviceTextField[i].setHorizontalAlignment(SwingConstants.LEFT);

        if(extString != null){
            name = extString;
        }

        if (ClassBugs.isClassBugs()) {
            System.out.println("name = " + name);
        }

        // XY shifts Y devices up by one because value 0 belongs to the X device.
        if (plotType == XY) {
            nameHT.put(name, new Integer(i + 1));
        }
        else {
            nameHT.put(name, new Integer(i));
        }
        // Records which row, and so which color, draws the deviceCount-th trace.
        gridPanel.colorIndex[deviceCount] = i;

        deviceTextField[i].setText(name);

        // Focus moves to the next field, wrapping to the first after the last row.
        if(i+1 < colors.length) {
            deviceTextField[i + 1].grabFocus();
        }else{
            deviceTextField[0].grabFocus();
        }
        
        JMenuItem item = new JMenuItem(name);
        // The item's action command is its label, the display name, which scale_actionPerformed
        // matches against the fields.
        item.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                scale_actionPerformed(e.getActionCommand());
            }
        });

        menu.add(item);// add to display-scaling menu

        deviceCount = deviceCount + 1;

        return true;
    }

    /**
     * Two-digit upper-case hex for event labels: 14 gives "0E", 29 gives "1D", and 256, which
     * setEvent stores for event 00, gives "00" rather than "100".
     */
    String addZero(int l) {
        String s = "";
        if (l < 16) s = "0" + Integer.toHexString(l);
        else s = Integer.toHexString(l);
        if (l == 256) s = "00";
        return s.toUpperCase();
    }

    /**
     * One pass that moves a name up into an empty field just above it, so each name moves at most
     * one row; e.g. ["", A, B] becomes [A, B, ""], while ["", "", A] becomes ["", A, ""].
     */
    public void removeBlanks() {
        for (int i = 0; i < colors.length - 1; ++i) {
            if (ClassBugs.isClassBugs()) {
                System.out.println("ii = " + i + "-" + deviceTextField[i].getText() + "-"
                        + deviceTextField[i].getText().length());
            } 
            if (deviceTextField[i].getText().length() == 0
                    && deviceTextField[i + 1].getText().length() > 0) {
                deviceTextField[i].setText(deviceTextField[i + 1].getText());
                deviceTextField[i + 1].setText("");
                deviceTextField[i + 1].setBackground(Color.white);
                
            }

        }
    }

    
    
    /**
     * Keeps the key to the left of the frame unless unlocked, and the symbol and data-log dialogs
     * with it.
     */
    private void moveFrames() {
        if (!unlockKey) moveKey();
        moveDialog();

    }

    private void moveKey() { // for key
        Point p = getLocation();
        // The key's right edge meets the frame's left edge, tops aligned.
        descriptorKey.setLocation(p.x - descriptorKey.getWidth(), p.y);
    }

    /**
     * Toggles the lock and rebuilds the key through getDescriptorKey, which disposes the old one.
     */
    public void unlockKey() { // for key
        unlockKey = !unlockKey;
        descriptorKey = getDescriptorKey();
        descriptorKey.setVisible(true);
        moveFrames();
    }

    /**
     * Mirrors the frame's iconified state onto the key window.
     */
    void iconifyKey(boolean b) {
        if (descriptorKey != null) {
            if (b) descriptorKey.setExtendedState(Frame.ICONIFIED);
            else
                descriptorKey.setExtendedState(Frame.NORMAL);

        }
    }

    private void moveDialog() { // for symbol
        Point p = getLocation();
        if (symbolDialog != null) {
            // The symbol dialog sits below the frame's top by the key's height.
            p.y = p.y + descriptorKey.getHeight();
            symbolDialog.setLocation(p);
        }
        if (datalogDialog != null) {
            datalogDialog.setNewLocation(this, false);
        }
    }

    /**
     * Sets extension in Hash Table
     */
    public String checkArrayIndex(String s, int i) {
        // Strips an [..] suffix and returns the base name. For MEMORY plots the bracket gives the
        // X range instead: "X:ABC[0,200]" sets the fields to 0 and 200 and returns "X:ABC". For
        // other types the full text is kept in extensionHT under row i.
        if (s.indexOf('[') != -1) {
            String temp[] = s.split("\\[");
            if (plotType == MEMORY) {
                temp[1] = temp[1].replace(']', ' ');
                temp[1] = temp[1].replace(',', ':');
                String temp6[] = temp[1].split(":");
                xMinTextField.setText(temp6[0]);
                xMaxTextField.setText(temp6[1]);

                upDateXminmax();
            }
            else {
                extensionHT.put(i, s);
            }

            s = temp[0];
        }
        return s;
    }

    /**
     * Stops acquisition and triggers, resets the scales and the X range to 0..100, empties names
     * and fields, gives every row the same fixed scale, closes the symbol dialog, and turns the
     * grid marker off if it is on.
     */
    void clearDevices() {

        if (ClassBugs.isClassBugs()) {
            ClassBugs.printTrace(this.getClass(), "clearDevices");
        }

        if (jobControl != null) jobControl.cancel();

        if (triggerThread != null) {
            triggerThread.cancel();
            triggerThread = null;
        }

        if (vScalePanel != null) vScalePanel.scale(plotAdapter, null, null);
        setXMinXMax(0, 100);
        freq = 0;
        if (hScalePanel != null) hScalePanel.scale(plotAdapter, xMin, xMax, -1,
                gridPanel.getWidth(), "", 0);

        if (descriptorKey != null) descriptorKey.dispose();

        names.clear();
        longNames.clear();

        nameHT.clear();
        for (int x = 0; x < colors.length; ++x) {
            deviceTextField[x].setText("");
            deviceTextField[x].setBackground(Color.white);
            deviceTextField[x].setForeground(Color.black);
            deviceTextField[x].setCaretColor(Color.black);
            deviceTextField[x].setHorizontalAlignment(SwingConstants.LEFT);
            changeScale(134217728, 134217728, x);
        }
        showSymbolDialog(false, false);
        gridPanel.reset();
        // (3, 14) toggles the marker, so it is called only while the marker is on.
        if (gridPanel.marker) menuItem_stateChanged(3, 14);
        deviceTextField[0].grabFocus();
    }

    /**
     * Needs an existing key window; clears the reading field of every row in it.
     */
    public void clearReadings() {

        if (ClassBugs.isClassBugs()) {
            ClassBugs.printTrace(this.getClass(), "clearReadings");
        }

        for (int x = 0; x < descriptorKey.readingFields.length; ++x)
            descriptorKey.readingFields[x].setText("");

    }

    /**
     * Returns to rate-driven sampling; each rate item except the event and stop items calls this.
     */
    void clearEvents() {
        event = 0;
        eventString = "";
        mulEvents = null;
        gridPanel.reset();

    }

    /**
     * Starts acquisition for the current plot type on a fresh JobControl after setting up the
     * range and data size. Ends by rescaling and setting useAcnetCalled.
     */
    public void useAcnet() {

        if (ClassBugs.isClassBugs()) {
            ClassBugs.printTrace(this.getClass(), "useAcnet");
        }

        // Once a job has started, further calls do nothing until useAcnetCalled is cleared.
        if (useAcnetCalled) return;

        if (jobControl != null) {
            jobControl.cancel();
            jobControl = null;
        }

        // Each start gets a fresh JobControl wired to this frame and the grid.
        jobControl = new JobControl(plotAdapter);
        jobControl.setFrame(this);
        gridPanel.setThread(jobControl);
        gridPanel.drawGrid(plotAdapter);

        // Asks again for the DaqUser that ftpInit may have failed to get.
        if (daqUser == null) {
            daqUser = (DaqUser) ApplicationManager.getDaqUser();
        }

        // TIME and FTP plots always start at 0; the first start captures the end from its field,
        // later starts put back startXmax.
        if (plotType == TIME || plotType == FTP) {
            xMinTextField.setText("0.0");
            if (startXmax == 0) startXmax = new Double(xMaxTextField.getText()).doubleValue();
            else
                xMaxTextField.setText("" + startXmax);
        }
        upDateXminmax();

        // Array suffixes reach the job only when some row has one.
        if (!extensionHT.isEmpty()) jobControl.extensionHT = extensionHT;

        if (plotType == DATALOG) return;

        if (datalogDialog != null) datalogDialog.dispose();

        // Event-driven time plots size the data as if sampling at 15; e.g. 3 devices over 0..10
        // gives setDataSize(3, 15.0, 10.0).
        if (plotType == TIME && event > 0)
            jobControl.setDataSize(deviceCount, 15d, xMax - xMin);
        else
            jobControl.setDataSize(deviceCount, rate, xMax - xMin);

        if (plotType == BAR) gridPanel.setHSpace(deviceCount, rate, xMax, xMin);

        gridPanel.setThread(jobControl);

        if (gridPanel.oncePlusState) {
            menuItem_stateChanged(6, 2);
        }

        // rateI is the sampling period in milliseconds, e.g. rate 1 gives 1000 and 7.5 gives 133;
        // it stays 0 while an event is set.
        int rateI = 0;

        if (event == 0 && rate > 0.0) {
            rateI = (int) (1.0 / rate * 1000f);
        }

        // Any period from 1 to 66 ms becomes 66; e.g. rate 15 computes 66 and stays 66.
        if (rateI > 0 && rateI < 67) rateI = 66;

        switch (plotType) {

        case TIME:
        case STRIPCHART:
        case BAR:
        case LOG10:
            freq = 0;
            hScalePanel.setXDevice("");
            hScalePanel.startTime = null;
            if (triggerThread != null) triggerThread.setPause(false);
            // With no devices no job is started, though triggers are still unpaused.
            if (nameHT.size() == 0) break;
            jobControl.startJob(names, nameHT, daqUser, event, rateI);
            break;
        case FTP:
            // FTP passes its own rate rather than a period.
            jobControl.startJob(names, nameHT, daqUser, event, ftpRate);
            break;

        case SNAPSHOT:
            // Snapshot asks for a frequency on each start, prefilled with the current one; cancel
            // keeps it. event is cast to byte, so 256 reaches the job as 0.
            String s = JOptionPane.showInputDialog(this, "Enter Frequency in Hz.", new String(
                    freq + ""));
            if (s != null) setFreq(new Integer(s).intValue());
            jobControl.persistence = persistence;
            jobControl.startJob(names, nameHT, daqUser, (byte) event, freq, (int) (xMax - xMin),
                    true);
            break;
        case MEMORY:
            jobControl.deviceCount = deviceCount;
            plotAdapter.setDeviceCount(deviceCount);
            jobControl.persistence = persistence;
            // Memory plots pass the X range as whole numbers, end first, and re-apply the trigger
            // item when a trigger is set.
            jobControl.startJob(names, nameHT, daqUser, event, rateI, (int) xMax, (int) xMin);
            if (triggerEvent > 0) menuItem_stateChanged(6, 4);
            break;
        case XY:
            // XY passes the X device name alongside the Y devices.
            jobControl.startJob(names, nameHT, hScalePanel.getXDevice(), daqUser, event, rateI);
        }

        newData = false;
        scalePlot();
        useAcnetCalled = true;
    }

    /**
     * Switches to the hex event ev, e.g. "1D" gives 29, clears rate and cycles, redraws the
     * horizontal scale, then calls startPlot.
     */
    public void changeEvent(String ev) {

        if (ClassBugs.isClassBugs()) {
            ClassBugs.arguments = new Object[1];
            ClassBugs.arguments[0] = ev;
           
            ClassBugs.printTrace(this.getClass(), "changeEvent");
        
        }

        event = Integer.parseInt(ev, 16);

        rate = 0;
        ncycles = 0;
        hScalePanel.scale(plotAdapter, xMin, xMax, freq, gridPanel.getSize().width, eventString,
                triggerEvent);
        startPlot();
    }

    /**
     * Replaces any running trigger thread; events up to 256 start a new one watching deviceName1,
     * and larger values leave no trigger running. Either way once-plus state is cleared and the
     * trigger menu text is set.
     */
    public void startTrigger(int eve, String deviceName1) {
        if (ClassBugs.isClassBugs()) {
            ClassBugs.arguments = new Object[1];
            ClassBugs.arguments[0] = new Integer(eve);
            ClassBugs.printTrace(this.getClass(), "startTrigger");
        }

        if (triggerThread != null) {
            triggerThread.cancel();
            triggerThread = null;
        }

        if (eve <= 256) {
            triggerThread = new TriggerThread(eve, this, daqUser);
            triggerThread.setDevice(deviceName1);
            triggerThread.start();
            triggerEvent = eve;
            hScalePanel.setTriggerString(triggerEvent);
        }

        gridPanel.oncePlusState = false;
        ftpMenus.setMenuText(6, 4);
    }

    
    /**
     * resizing stops scalePlot from redrawing stored data itself; the running job redraws it
     * instead with the grid's own X range.
     */
    void grid_Panel_componentResized(ComponentEvent evt) {

        gridPanel.resizing = true;

        scalePlot();

        if (jobControl != null && jobControl.job != null)
            jobControl.redrawData(deviceCount, rate, gridPanel.xMax, gridPanel.xMin);

        gridPanel.resizing = false;

    }

    /**
     * Loads a saved page: resets event, trigger and mode state, stops the job, fetches the page
     * rows through DBDataAccess, then applies page-level settings from the first row and device
     * settings from every row. Returns true only when a page was read and applied, after which the
     * OPEN item starts plotting.
     */
    public boolean openDBFile(File file) {
        if (ClassBugs.isClassBugs()) {
           
            if (file != null) {
                ClassBugs.arguments = new Object[1];
                ClassBugs.arguments[0] = new String(file.getName());
            }
            ClassBugs.printTrace(this.getClass(), "openDBFile");
        }
        mulEvents = null;
        eventString = "";
        triggerEvent = 0;
        startTrigThread = false;
        event = 0;
        freq = 0;
        gridPanel.onceComplete = false;
        gridPanel.oncePlusState = false;
        hScalePanel.setDelay(0);
        displayVolts = false;
        ftpMenus.setCheckBox(3, 16, displayVolts);
        
        useAcnetCalled = false;
        newData = false;

        // cancel() returns the object that becomes the new jobControl.
        if (jobControl != null) {
            jobControl = (JobControl) jobControl.cancel();

        }
        ResultSet rs = null;
        DBDataAccess daccess = new DBDataAccess(this, true);

        // With no user yet, asks for one; choosing one also refreshes the user list.
        if (userName == null && getUserName()) getUsers();

        // With a file or no user, a page is picked through getFileNames, and when fileName equals
        // the last page loaded nothing is reloaded. Otherwise the user's pages are opened
        // directly.
        if (file != null || userName == null) {
            try {
                if (userName != null) {
                    daccess.getFileNames(userName, "FTPFrame");

                    if (fileName.compareTo(lastFileOpened) == 0) return false;
                    rs = daccess.openFile(fileName);
                }

            } catch (Exception e1) {
                JOptionPane.showMessageDialog(this, "Bad file name = " + fileName, "File Error",
                        JOptionPane.ERROR_MESSAGE);
            }
        }
        else {
            rs = daccess.open(userName, "FTPFrame");
            daccess.dispose();
        }
        try {

            if (rs == null) {
                return false;
            }
            // The user name picks the name prefix; later matches win, so a name containing both
            // BOOSTER and LINAC gives "L:".
            String s = userName.toUpperCase();
            if (s.indexOf("NML") != -1) preFix = "N:";
            if (s.indexOf("BOOSTER") != -1) preFix = "B:";
            if (s.indexOf("LINAC") != -1) preFix = "L:";
            if (!rs.next()) {
                return false;
            }

            // Page-level columns are read from the first row; the device loop below starts on that
            // same row.
            clearDevices();
            fileName = rs.getString("PageTitle").trim();
            lastFileOpened = fileName;
            setTitle("Java Data Plot (" + fileName + ")");
            setPlotType(rs.getString("PlotType").trim());
            ftpMenus.setCheckBox(4, plotType, true);
            setPlotOptionType(rs.getString("PlotOptionType").trim());
            xMin = rs.getFloat("XMin");
            xMax = rs.getFloat("XMax");
            startXmax = xMax;

            setXMinXMax(xMin, xMax);
            gridPanel.xMin = xMin;
            gridPanel.xMax = xMax;
            if (plotType == XY) plotAdapter.setXScale(xMin, xMax);
            gridPanel.reset();
            gridPanel.saveScale(true);
            xSet = true;
            rate = rs.getInt("Rate");
            event = rs.getInt("Clk_Event");
            // event is shown as two hex digits, e.g. 20 shows "14".
            eventString = addZero(event);

            // More than two characters means a list of events; setMulEvents then sets event to -1.
            String multEvent1 = rs.getString("Mult_Event");
            if(multEvent1 != null && multEvent1.length() > 2 ){
            	setMulEvents( multEvent1); 
            }else{
              gridPanel.setEvent("");
            }
            
            // Colors are stored as RGB ints; with no background stored, both defaults stay.
            if(rs.getString("Background") != null ){
                int bg = new Integer(rs.getString("Background").trim());
                plotAdapter.setBackground(new Color(bg));
                int fg = new Integer(rs.getString("Foreground").trim());
                plotAdapter.setForeground(new Color(fg));
                gridPanel.drawGrid();
            }
            
          triggerEvent = rs.getInt("XTrigger");
          // -1 was saved for once-plus pages and restores that mode; a positive value sets
          // startTrigThread so the trigger item starts it.
          if(triggerEvent == -1) { 
              menuItem_stateChanged(6, 2); 
          }else if(triggerEvent > 0){ 
              startTrigThread = true;
              menuItem_stateChanged(6, 4); 
          }    
            
          // 1 restores change-colors mode and its check box.
          if(rs.getInt("ChgColors") == 1){
        	  menuItemSelected(3, 9);  
        	  ftpMenus.setCheckBox(3, 9, true);
          }
          
          // MtRange pages restore their gap, with 0 read as 15.
          if(rs.getString("PlotOptionType").indexOf("MtRangeOption") != -1){
        	  MtRangeOption c1 = (MtRangeOption) plotAdapter.getPlotOption();
        	  int mtspace = rs.getInt("MTSpace");
        	  if(mtspace == 0) mtspace = 15;
        	  c1.setGap(mtspace);
        	  ftpMenus.setCheckBox(3, 6, true);
          }

            if (plotType == XY) hScalePanel.setXDevice(rs.getString("XDevice").trim());

            String deviceName = "";
            int row;
            int rgb;
            do {
                deviceName = rs.getString("DeviceName").trim();
                row = rs.getInt("Row");

                // For XY, stored row 0 holds the X device and is skipped; Y rows are stored one
                // higher than their field, e.g. stored row 3 fills field 2.
                if (plotType == XY && row == 0) continue;
                if (plotType == XY && row > 0) row--;

                rgb = rs.getInt("RGBColor");
                // RGB 0 means no saved color, so the row keeps its palette color.
                if (rgb == 0) {
                    gridPanel.drawColors[row] = colors[row];
                } else {
                    gridPanel.drawColors[row] = new Color(rgb);
                }
                
                gridPanel.setPersistenceColor( row, rgb);

                deviceTextField[row].setForeground(gridPanel.drawColors[row]);

                // Same readability rule as the color popup: a sum of channels under 200 gets a
                // white field.
                if ((gridPanel.drawColors[row].getRed() + gridPanel.drawColors[row].getGreen() + gridPanel.drawColors[row]
                        .getBlue()) < 200) {
                    deviceTextField[row].setBackground(Color.white);
                }else{
                    deviceTextField[row].setBackground(Color.black);
                }

                if (ClassBugs.isClassBugs()) System.out.println("DeviceName = " + deviceName + " row = " + row);
                
                deviceTextField[row].setText(deviceName);
                
                // tool tip for long device name set here
                String lname = DeviceNameIndex.getLongDeviceName(deviceName.split("\\[")[0]);
                // The tooltip shows the long name only when it differs from the typed one; the
                // lookup ignores any [..] suffix.
                if (lname != null) {
                    if (lname.compareTo(deviceName) != 0) {
                        deviceTextField[row].setToolTipText(lname);
                    } else {
                        deviceTextField[row].setToolTipText(tooltipText);
                    }
                }

                // Past the last row the index fails, and focus stays on this row.
                try{
                    deviceTextField[row + 1].grabFocus();
                }catch(Exception e){
                    deviceTextField[row].grabFocus();
                }

                // Saved scale ends are kept so volts display can restore them, then applied.
                lastFinal[row] = rs.getDouble("MaxValue");
                lastInit[row] = rs.getDouble("MinValue");
                changeScale(lastFinal[row], lastInit[row], row);
            } while (rs.next()); // get next record
            gridPanel.drawGrid(plotAdapter);

            // Event pages clear the rate and check the event item.
            if (event != 0) {
                rate = 0;
                ncycles = 0;
                ftpMenus.setCheckBox(5, 13, true);
                ftpMenus.setMenuText(5, 13);

            }
            else {
                // Maps the stored whole-number rate to its rate item. Rates are saved as int, so
                // 7.5 comes back as 7 and selects item 4, which sets 7.5 again, and 0.5 comes back
                // as 0 and selects item 0. FTP rates 50 to 720 pick items 7 to 10. An unmatched
                // value leaves rate2 at 0 and only checks item 0.
                int rate2 = 0;
                switch ((int) rate) {
                case 0:
                    menuItem_stateChanged(5, 0);
                    rate2 = 0;
                    break;
                case 1:
                    menuItem_stateChanged(5, 1);
                    rate2 = 1;
                    break;
                case 3:
                    menuItem_stateChanged(5, 2);
                    rate2 = 2;
                    break;
                case 5:
                    menuItem_stateChanged(5, 3);
                    rate2 = 3;
                    break;
                case 7:
                    menuItem_stateChanged(5, 4);
                    rate2 = 4;
                    break;
                case 10:
                    menuItem_stateChanged(5, 5);
                    rate2 = 5;
                    break;
                case 15:
                    menuItem_stateChanged(5, 6);
                    rate2 = 6;
                    break;
                case 50:
                    menuItem_stateChanged(5, 7);
                    rate2 = 7;
                    break;
                case 100:
                    menuItem_stateChanged(5, 8);
                    rate2 = 8;
                    break;
                case 200:
                    menuItem_stateChanged(5, 9);
                    rate2 = 9;
                    break;
                case 720:
                    menuItem_stateChanged(5, 10);
                    rate2 = 10;
                    break;
                }
                ftpMenus.setCheckBox(5, rate2, true);
                ftpMenus.setMenuText(5, rate2);
            }

            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Asks for a user if none is set, then offers Save or Cancel on the current title; Save asks
     * for the title to store under, prefilled with the current one, and hands it to saveFile.
     */
    void saveDBFile() {

        if (ClassBugs.isClassBugs()) {
            ClassBugs.printTrace(this.getClass(), "saveDBFile");
        }


        if (userName == null)
            userName = JOptionPane.showInputDialog(this, "User's Name ", System.getProperty("user.name"));

        Object[] options = {"Save", "Cancel"};
        int answr = JOptionPane.showOptionDialog(this, fileName, "File", JOptionPane.YES_NO_CANCEL_OPTION,
                JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
        System.out.println("answr = " + answr);
        if(userName == null) return; // cancel button was selected
        switch (answr) {
        case 0:
            String titleName = JOptionPane.showInputDialog(this, "File Name", fileName);
            saveFile(titleName);
         break;
        }
        

    }

    
    /**
     * Collects the page settings into a PageInfo and writes it, with per-row scale limits, through
     * DBDataAccess; openDBFile reads the same fields back.
     */
    void saveFile(String titleName) {
        
         PageInfo pageInfo = new PageInfo();
         pageInfo.user = userName;
         pageInfo.className = getClass().toString();
         
        pageInfo.title = titleName;
        // The event list is saved only in multi-event mode, where event itself is -1.
        if(mulEvents != null){
        	pageInfo.multEvents = eventString;
        }
        pageInfo.event = event;
        // Once-plus mode is saved as trigger -1, which openDBFile turns back into that mode.
        if(gridPanel.oncePlus){ 
            pageInfo.xTrigger = -1;
        }else{
          pageInfo.xTrigger = triggerEvent;
        }
        
        if(plotAdapter.getPlotOption() instanceof MtRangeOption){
            MtRangeOption c1 = (MtRangeOption) plotAdapter.getPlotOption();
            pageInfo.chgColors = c1.getChgColors();
            pageInfo.mtSpace = c1.getGap();
        }
        
        // FTP pages store ftpRate; others store rate cut to an int, e.g. 7.5 saves as 7.
        if (plotType == FTP){  
            pageInfo.rate = ftpRate;
        }else{
            pageInfo.rate = (int) rate;
        }

        pageInfo.xMin = (float) xMin; 
        pageInfo.xMax = (float) xMax;
        if (plotType == XY)
            pageInfo.xDevice = hScalePanel.getXDevice();

		pageInfo.backgroundInt = plotAdapter.getBackground().getRGB();	
		pageInfo.foregroundInt = plotAdapter.getForeground().getRGB();

        pageInfo.names = nameHT;
        pageInfo.plot = plotAdapter.toString();
        pageInfo.plotOption = plotAdapter.getPlotOption().toString();

        DBDataAccess daccess = new DBDataAccess();
        // increase TraceColors to size of names
        pageInfo.traceColorInt = new int[names.size()];
        
        // XY rows are stored one higher because row 0 is the X device, and nameHT values are
        // already shifted by one, hence the -1 in the color lookup.
        if (plotType == XY) {
            for (int f = 0; f < names.size(); ++f) {
                String newName = names.get(f);

                pageInfo.traceColorInt[f] = gridPanel.drawColors[nameHT.get(newName) - 1].getRGB();
                daccess.setMaxMin(f + 1, plotAdapter.getFinalScale(f), plotAdapter.getInitScale(f));
            }
        }
        else {
            for (int f = 0; f < names.size(); ++f) {
                daccess.setMaxMin(f, plotAdapter.getFinalScale(f), plotAdapter.getInitScale(f));
                // With array suffixes, nameHT is keyed by the full suffixed text, so the key is
                // found through the trace's row in extensionHT, falling back to the plain name for
                // rows without one.
                if (extensionHT.isEmpty()) {
                    String newName = names.get(f);
                    pageInfo.traceColorInt[f] = gridPanel.drawColors[nameHT.get(newName)].getRGB();
                } else {
                    String key = extensionHT.get(gridPanel.colorIndex[f]);
                    if (key == null) key = names.get(f);
                    pageInfo.traceColorInt[f] = gridPanel.drawColors[nameHT.get(key)]
                            .getRGB();
                }
            }
        }

        try {
            daccess.save(pageInfo);
        } catch (Exception e) {

            // Only the top frame of the stack trace is shown to the user.
            StackTraceElement[] array = e.getStackTrace();

            JOptionPane.showConfirmDialog(this, "Database Save Error" + array[0].toString(),
                    "Save Error", JOptionPane.YES_NO_OPTION);
        }
    }
    
    
    
    /**
     * Handles action items by menu and item number; the numbers are the FTPConstants values such
     * as FILE, DISPLAY and XAXIS.
     */
    public void menuItemSelected(int menuNbr, int menuItemNbr) {

        if (ClassBugs.isClassBugs()) {
            ClassBugs.arguments = new Object[2];
            ClassBugs.arguments[0] = new Integer(menuNbr);
            ClassBugs.arguments[1] = new Integer(menuItemNbr);
           
            ClassBugs.printTrace(this.getClass(), "menuItemSelected");

            
        }

        switch (menuNbr) {
        case FILE:
            switch (menuItemNbr) {
            // Opens an independent frame; this one is untouched.
            case NEW:
                try {
                    new FTPFrame();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case OPEN:
                // Set while loading, so setPlotType(XY) does not prompt for the X device; it comes
                // from the page's XDevice.
                showXDeviceDialog = false;
                // A page that loaded is plotted at once; dbFile is used for one open only.
                if (openDBFile(dbFile) == true) {
                    startPlot();
                }
                dbFile = null;
                showXDeviceDialog = true;
                break;

            case SAVE:
                saveDBFile();
                break;
            // Close stops everything and returns the frame to an empty plot with rate item 1
            // checked.
            case CLOSE:
                clearDevices();
                firstPlot = true;
                newData = false;
                
                xSet = false;
                startXmax = 0;
                if(datalogDialog != null) datalogDialog.dispose();
                if(jobControl != null) jobControl.cancel();
                
                gridPanel.drawGrid();
                gridPanel.repaint();
                vScalePanel.setBackground(Color.black);

                if (descriptorKey != null) descriptorKey.dispose();
                ftpMenus.setCheckBox(5, 1, true);
                ftpMenus.setMenuText(5, 1);
                break;
            
            }
            break;
      
        case DISPLAY:
        	switch(menuItemNbr){
        	// Toggles MtRange change-colors mode and shows the color map; other options ignore
        	// this item.
        	case 9:
        		PlotOption p0 = plotAdapter.getPlotOption();
        		if(p0 instanceof MtRangeOption){
        			MtRangeOption c1 = (MtRangeOption) p0;
        			c1.setChgColors();
        		    showSymbolDialog(true,true);
        		}
        		break;
        	case 18:
        		// Asks for a new MtRange gap, prefilled with the current one; a cancelled prompt
        		// keeps it.
        		PlotOption p1 = plotAdapter.getPlotOption();
        		if(p1 instanceof MtRangeOption){
        			MtRangeOption c1 = (MtRangeOption) p1;
        			int space = c1.getGap();
        			String spaceS = JOptionPane.showInputDialog(this, "Set space ", space+"");
        			if(spaceS != null){
        				c1.setGap(new Integer(spaceS));	
        			}
        		}
        		break;
        	}
        	break;

        case XAXIS:
            switch (menuItemNbr) {
            case 5:
                // The prompt is skipped while a page loads, since the page supplies the X device.
                // A ';' in second place is read as ':', the name is upper-cased, and devices are
                // rebuilt so nameHT maps the new X device to 0.
                if (showXDeviceDialog) {
                    if(nameHT.containsValue(hScalePanel.xDevice) ) nameHT.remove(hScalePanel.xDevice);
                    String text = JOptionPane.showInputDialog(this, "Enter Device", hScalePanel.xDevice);
                    if (text != null) {
                        if(text.charAt(1) == ';'){
                            hScalePanel.setXDevice(text.replace(';',':').toUpperCase());
                        }else{
                           hScalePanel.setXDevice(text.toUpperCase());
                        }
                        addDevices();
                    }
                }
                ftpMenus.setMenuText(menuNbr, menuItemNbr);
                break;
            }
            break;
        case SCALING:
            switch(menuItemNbr){
            
            }
            break;

        case SPECIAL:
            switch (menuItemNbr) {
            case 0:
                // Grid color: when one is chosen, the grid is redrawn and data repainted; a
                // completed plot is also rescaled.
                foreground = JColorChooser.showDialog(this, "Grid Color",
                        plotAdapter.getForeground());
                if (foreground != null) {
                    plotAdapter.setForeground(foreground);
                    gridPanel.drawGrid();
                    gridPanel.repaint();
                    gridPanel.redrawData();
                }

                if(gridPanel.onceComplete)scalePlot();
                break;
            case 1:
                // Same steps for the plot background.
                background = JColorChooser.showDialog(this, "Background Color", plotAdapter
                        .getBackground());
                if (background != null) {
                    plotAdapter.setBackground(background);
                    gridPanel.drawGrid();
                    gridPanel.repaint();
                    gridPanel.redrawData();
                }
                
                if(gridPanel.onceComplete)scalePlot();
                break;
                
            case 2:
                // Sets the color used when the plot blinks.
                Color c = JColorChooser.showDialog(this, "Background Color", gridPanel.blinkColor);
                gridPanel.setBlinkColor(c);
            }
            break;
           
        }
    }

    /**
     * Handles check and radio items: plot type, display option, rate and X-axis mode. Other
     * methods call it with fixed numbers to change state as if the user had picked the item.
     */
    public void menuItem_stateChanged(int menuNbr, int menuItemNbr) {

        if (ClassBugs.isClassBugs()) {
            ClassBugs.arguments = new Object[2];
            ClassBugs.arguments[0] = menuNames[menuNbr];
            ClassBugs.arguments[1] = itemNames[menuNbr][menuItemNbr];

            ClassBugs.printTrace(this.getClass(), "menuItem_stateChanged");
        }

        boolean newPlotOption = true;

        switch (menuNbr) {

        case PLOTTYPE:
            setPlotType(menuItemNbr);
            ftpMenus.setMenuText(menuNbr, menuItemNbr);
            break;

        case OPTIONS:
            switch (menuItemNbr) {

            }
            break;
        case DISPLAY:

            // Item (3, 10), the one setPersistence unchecks, is enabled here and disabled again
            // for solid and MtRange choices.
            ftpMenus.enableMenuItem(3, 10, true);

            switch (menuItemNbr) {

            case 0:
            case 1:
            case 2:
            case 3:
                setPlotOptionType(menuItemNbr);
                break;
            case 5:
            	ftpMenus.enableMenuItem(3, 10, false);
                // newPlotOption is true throughout this method, so solid mode is switched on.
                gridPanel.solidBox = newPlotOption;
                setPlotOptionType(menuItemNbr);
                break;
                
            case 14:
                // Flips the grid marker and mirrors its new state in the check box.
                if(gridPanel.marker){
                 	gridPanel.gridMarker(false);
                }else{
                  	gridPanel.gridMarker(true);
                }
                ftpMenus.setCheckBox(menuNbr, menuItemNbr, gridPanel.marker);
                break;
            case 6:
                ftpMenus.enableMenuItem(3, 10, false);
                setPlotOptionType(menuItemNbr);
                break;

            }
            break;

        case RATE:

            // Any rate item lets the next useAcnet start a job again.
            useAcnetCalled = false;
            switch (menuItemNbr) {

            // Each rate item sets a rate with its cycle count and returns to rate-driven sampling;
            // e.g. item 2 gives rate 3 with 5 cycles.
            case 0:
                rate = 0.5;
                ncycles = 7;
                clearEvents();
                break;
            case 1:
                rate = 1D;
                ncycles = 15;
                clearEvents();
                break;
            case 2:
                rate = 3D;
                ncycles = 5;
                clearEvents();
                break;
            case 3:
                rate = 5D;
                ncycles = 3;
                clearEvents();
                break;
            case 4:
                rate = 7.5D;
                ncycles = 2;
                clearEvents();
                break;
            case 5:
                rate = 10D;
                ncycles = 1;
                clearEvents();
                break;
            case 6:
                rate = 15D;
                ncycles = 1;
                clearEvents();
                break;
            case 7:
                // Items 7 to 11 set only ftpRate; ftpRates enables them only for FTP plots.
                ftpRate = 50d;
                clearEvents();
                break;
            case 8:
                ftpRate = 100d;
                clearEvents();
                break;
            case 9:
                ftpRate = 200d;
                clearEvents();
                break;
            case 10:
                ftpRate = 720d;
                clearEvents();
                break;
            case 11:
                ftpRate = 1440d;
                clearEvents();
                break;
            case 12:
                rate = 0;
                ncycles = 0;
                clearEvents();
                break;
                
            // Prompts for one or more events; setEvent sets rate to match.
            case 13:
                setEvent();
             break;    
                
            case 14:
                // Stop cancels the job, marks the plot complete, leaves once-plus, halts a
                // tab-file load, and cancels the trigger thread when no trigger event is set,
                // otherwise only pauses it so a restart can resume it.
                if (jobControl != null) {
                    jobControl.cancel();
                    gridPanel.onceComplete = true;
                    gridPanel.setOncePlus(false);
                    hScalePanel.plotStopped();
                    if (tabFile) {
                        // current open tab file must be canceled
                        openTabFile.stop = true;
                        tabFile = false;
                        openTabFile.interrupt();
                    }
                    if (triggerEvent == 0 && triggerThread != null) {

                        triggerThread.cancel();
                        triggerThread = null;
                    } else if(triggerThread != null) {
                        triggerThread.setPause(true);
                    }

                }
                toggleWidget(false);
                rcvDataLabel.setText("");
                useAcnetCalled = false;
                break;

            }
            // Stop is not a rate, so it neither becomes oldRate nor changes the checked rate item.
            if (menuItemNbr != 14) {
                oldRate = menuItemNbr;
                ftpMenus.setCheckBox(menuNbr, menuItemNbr, true);
                ftpMenus.setMenuText(menuNbr, menuItemNbr);
            }

            break;

        case XAXIS:
            // setMultMenu false keeps the menu text when a trigger is pending from a loaded page.
            boolean setMultMenu = true;

            switch (menuItemNbr) {
            // Items 0, 1 and 2 set the once and once-plus flags on grid and plot: 0 clears both, 1
            // sets once, 2 sets once-plus.
            case 0:
                gridPanel.setOncePlus(false);
                gridPanel.setOnce(false);
                plotAdapter.setOnce(false);
                if (startTrigThread) setMultMenu = false;
                break;
            case 1:
                gridPanel.setOnce(true);
                plotAdapter.setOnce(true);
                gridPanel.setOncePlus(false);
                if (startTrigThread) setMultMenu = false;
                break;
            case 2:
                gridPanel.setOncePlus(true);
                plotAdapter.setOnce(false);
                // With several events, the once-plus jump flag is cleared.
                if (mulEvents != null) gridPanel.setOncePlusJump(false);
                if (startTrigThread) setMultMenu = false;
                break;
            // Trigger item: with a trigger pending from a page and no event yet (0, or -1 from
            // once-plus), TriggerEventDialog asks for one; otherwise the trigger starts on
            // TriggerThread's current device. Without a pending trigger, any trigger is cancelled
            // and the mode falls back to item 1, with menuNbr and menuItemNbr rewritten so the
            // text and check box below show item 1.
            case 4:

                gridPanel.setOnce(false);
                gridPanel.setOncePlus(false);
                plotAdapter.setOnce(false);
                if (startTrigThread) {
                    if (triggerEvent == -1) triggerEvent = 0;

                    if (triggerEvent == 0) {
                        new TriggerEventDialog(this, triggerEvent);
                        break;
                    }

                    startTrigger(triggerEvent, TriggerThread.deviceName);
                }
                else {
                    if (triggerThread != null) {
                        triggerThread.cancel();
                        triggerThread = null;
                    }
                    triggerEvent = 0;

                    menuItem_stateChanged(6, 1);
                    menuNbr = 6;
                    menuItemNbr = 1;
                }

                break;

            }

            if (setMultMenu) {
                ftpMenus.setMenuText(menuNbr, menuItemNbr);
            }
            ftpMenus.setCheckBox(menuNbr, menuItemNbr, newPlotOption);
            break;

        }

    }

    /**
     * addDevices must build names and nameHT before useAcnet passes them to the job.
     */
    public void startPlot() {

        if (ClassBugs.isClassBugs()) {
            ClassBugs.printTrace(this.getClass(), "startPlot");
        }

        hScalePanel.plotStopped = false;
        gridPanel.textIndex=0;
        addDevices();
        useAcnet();
    }

    /**
     * Shows an undecorated "Getting User List!" note near the frame while the user query runs,
     * then fills userVector sorted with "New User" first; a read error is printed and the rows
     * read so far are kept.
     */
    void getUsers() {

        JFrame f = new JFrame();
        f.setUndecorated(true);
        JLabel label = new JLabel("Getting User List!");
        label.setBackground(Color.black);
        label.setForeground(Color.white);
        JPanel jp = new JPanel();
        jp.setBackground(Color.black);
        jp.add(label);
        f.getContentPane().add(jp);
        f.pack();
        Point p  = getLocation();
        f.setLocation( p.x+10, p.y+40);
        f.setVisible(true);
        DBDataAccess dba = new DBDataAccess(this, true);
        ResultSet rs = dba.getUsers();
        userVector.clear();
        try {
            while (rs.next()) {
                userVector.add(rs.getString("username"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Collections.sort(userVector);
        userVector.add(0, "New User");
        f.dispose();

    }

    /**
     * Asks for a user from userVector; a choice containing "New" asks for a typed name instead.
     * Returns false when either prompt is cancelled, leaving userName null.
     */
    public boolean getUserName() {

        // return false = cancel , true = new name
        userName = (String) JOptionPane.showInputDialog(this, "Select User", "Users",
                JOptionPane.PLAIN_MESSAGE, null, userVector.toArray(), "jdoe");

        // if Cancel    name is null
        if (userName == null){
              return false;
        } 

        if (userName.indexOf("New") != -1) userName = JOptionPane.showInputDialog(this, "User's Name (user=All for all titles) ",
                System.getProperty("user.name"));

        if (userName == null){
                return false;
        } 

        return true;
    }

    public Color[] getColors() {
        return colors;
    }

    public double getRate() {
        return rate;
    }

    /**
     * Disposes the current key and returns a new one built from names, descriptors and units;
     * callers assign it and make it visible.
     */
    DescriptorKey getDescriptorKey() {
        if (descriptorKey != null) {
            descriptorKey.dispose();
        }
        return new DescriptorKey(this, names, descriptors, units);
    }

    public Vector<String> getNames() {
        return names;
    }

    /**
     * Reads every device field, normalizes each name, looks it up in DeviceNameIndex and passes
     * known names to addName; unknown names only get the unused look. Resets deviceCount and the
     * selector first.
     */
    private void getNames(JMenu jm) {

        if (ClassBugs.isClassBugs()) {
            
            ClassBugs.arguments = new Object[1];
            ClassBugs.arguments[0] = jm;
            ClassBugs.printTrace(this.getClass(), "getNames");
        }
        deviceCount = 0;

        deviceList.removeAllItems();
        comboBoxIndex = 0;
        scaleIndex = 0;
        rcvDataLabel.setText("");
        String s;
        String name1;
        if(plotType == XY){
            // XY reserves value 0 for the X device before any Y device is added.
            nameHT.put(hScalePanel.getXDevice(),0);
        }

        for (int y = 0; y < colors.length; ++y) {
            name1 = deviceTextField[y].getText().toUpperCase();
            if (name1.length() != 0) {
                // Normalizing: upper case, first word only, first ';' to ':', array suffix
                // removed, and a ';' in second place replaced everywhere; e.g. "l;abc[2] x"
                // becomes "L:ABC".
                if ((name1 = checkArrayIndex(name1.split(" ")[0].replaceFirst(";", ":"), y)).charAt(1) == ';') name1 = name1
                        .replace(';', ':');

                // Add "L:" or "B:" etc.
                if (name1.indexOf(":") == -1 && name1.indexOf("_") == -1)
                    name1 = preFix + name1;

                // For the lookup the second character becomes ':' wherever it appears, e.g.
                // "L_ABC" is looked up as "L:ABC".
                if (name1.charAt(1) != ':')
                    s = name1.replace(name1.charAt(1), ':');
                else
                    s = name1;
                
                // pass the device name without the array so index can be found 
                int index = DeviceNameIndex.deviceNameToIndex(s);
                deviceIndexs[y] = index;
                
                // Names over eight characters are recorded in longNameHT, shown as the tooltip,
                // and replaced by the name DeviceNameIndex gives for the index.
                if (index != -1) {
                    if (name1.length() > 8) {
                        longNameHT.put(name1, new Integer(y));
                        deviceTextField[y].setToolTipText(name1);
                        name1 = DeviceNameIndex.deviceIndexToName(index);
                    }
                    addName(name1, jm, y);
                    
                } else {
                    deviceTextField[y].setBackground(Color.white);
                    deviceTextField[y].setForeground(Color.black);
                    deviceTextField[y].setCaretColor(Color.black);
                    
                }
            }
        }
        newDevice = false;
        if (deviceList.getItemCount() > 0) {
            deviceList.setSelectedIndex(comboBoxIndex);
        }

    }

    public String getPlotType() {

        return plotAdapter.toString();

    }

    public int getEvent() {
        return event;
    }

    public int getTriggerEvent() {
        return triggerEvent;
    }

    /**
     * Shows the feature notice once per version when showFeatureDialog is on, then loads preFix
     * from the "PreFix" preference, defaulting to "L:".
     */
    private void setPrefs() {

        if (ClassBugs.isClassBugs()) {
            System.out.println(System.currentTimeMillis() - timeMarker);
            timeMarker = System.currentTimeMillis();
            ClassBugs.printTrace(this.getClass(), "setPrefs");
        }

        prefs = Preferences.userNodeForPackage(getClass());
        if (prefs.get(this.getClass().toString(), "none").compareTo(version) != 0 && showFeatureDialog) {
            new VersionInfo().showInfo("Fast Time Plot", version.substring(6, version.indexOf("Exp")),
                    "This is a newer version of the Fast Time Plot. Some of the changes that have been made are:"
                            + "<UL><LI>(1) You can change color of trase by right-click on device name."
                            + "<LI>(2) You can now add text to the plot. Place the cursor where you\nwant to add text. Click Right Button and select Add Text. Type text"
                            + "  in dialog and hit enter. Text will appear on plot."
                            + "<LI>(3) You can now collect data on multiple events. Both time and and array data."
                            + "<LI>(4) Added Description Key. Displays device name and description for that device."
                            + "<LI>(5) Added FTP Plot that gets data faster than 15 Hz."
                            + "<LI>(6) You can now reload saved tab files using the Load-Tab item on the Tab Data menu."
                            + "<LI>(6) <font color='red'>New! </font>In the Display Menu you can turn on a Marker and move it through the plot an "
                            + " display the readings in the Device name field.",
                    "If a certain device does not scale or plot properly, let me know! <br>jdoe@lab.example!!</br>");
            prefs.put(this.getClass().toString(), version);
        }

            String s = new String("PreFix");
            String preFx = prefs.get(s, "none");

            if (preFx.compareTo("none") != 0) {
                preFix = preFx;
            }
            else {
                preFix = "L:";
            }
            preFix.substring(0, 1);

    }

    /**
     * Stores the snapshot frequency and passes it to the horizontal scale.
     */
    public void setFreq(int temp) {

        if (ClassBugs.isClassBugs()) {
            ClassBugs.arguments = new Object[1];
            ClassBugs.arguments[0] = temp;
            ClassBugs.printTrace(this.getClass(), "setFreq");
        }
        freq = temp;
        hScalePanel.setFreq(freq);
    }

    public void setXlabel(String s) {
        xLabel.setText(s);
    }

    /**
     * Sets event directly and updates the rate menu text to the event item.
     */
    public void setEvent(int event2) {

        if (ClassBugs.isClassBugs()) {
            ClassBugs.arguments = new Object[1];
            ClassBugs.arguments[0] = new Integer(event);
            
            ClassBugs.printTrace(this.getClass(), "setEvent");
        }
        event = event2;
        
        ftpMenus.setMenuText(5, 13);
    }

    /**
     * Asks for one or more hex event numbers and sets the plot to use them.
     */
    void setEvent() {

        // Entries of one or two characters are a single event; longer ones go to setMulEvents.
        // Event 0 is stored as 256 and shown "00", e.g. "0" gives 256 and "1d" gives 29 shown
        // "1D". A three-digit single event such as "100" goes through setMulEvents and is refused
        // there.
        String s = (String) JOptionPane.showInputDialog(this, "Event(s) (Example 14,17,1d)",
                "Change Event", dialogMessage, null, null, eventString);

        if (s != null) {

            eventString = s.toUpperCase();
            try {
            	if(eventString.length() > 2 ) {
            		setMulEvents(eventString);
            	}else {
                	mulEvents = null;
                	gridPanel.setEvent("");
            		event = Integer.parseInt(s, 16);
                	if(event == 0){
                		event = 256;
                		eventString = "00";
                	}else{
                		eventString = addZero(event);
                	}
            	}

                // Untriggered time plots under an event use rate 1, one cycle and a start of 0;
                // other types clear rate and cycles.
                if (plotType == TIME) {

                    if (triggerEvent == 0) {
                        rate = 1.0;
                        ncycles = 1;

                        xMin = 0;
                       
                        xMinTextField.setText("0");

                    }

                    hScalePanel.scale(plotAdapter, xMin, xMax, freq, gridPanel.getWidth(),
                            eventString, triggerEvent);

                }
                else {
                    rate = 0;
                    ncycles = 0;
                }

            } catch (Exception e) {
                event = 0;
                eventString = "Error - " + eventString;
                dialogMessage = JOptionPane.ERROR_MESSAGE;
                setEvent();
            }
        }
        dialogMessage = JOptionPane.QUESTION_MESSAGE;
    }

    /**
     * Parses a list of hex events separated by '-', ',', '.' or spaces.
     */
    void setMulEvents(String s) {

        // Sets event to -1 and parses each hex token into mulEvents; e.g. "14,17,1D" gives 20, 23
        // and 29 with eventString "14, 17, 1D". A value over 255 throws, which setEvent catches to
        // ask again.
        int i = 0;
        String event1 = "";

        event = -1; // multiple events
        StringTokenizer mulCp = new StringTokenizer(s, "-,. ");
        mulEvents = new int[mulCp.countTokens()];
        eventString = "";
        while (mulCp.hasMoreTokens()) {
            event1 = mulCp.nextToken();
            eventString += event1 + ", ";
            mulEvents[i++] = Integer.parseInt(event1, 16);
            if (mulEvents[i - 1] > 255) throw new EmptyStackException();
        }
        
        // Drops the trailing ", " left after the last token.
        eventString = eventString.substring(0,eventString.lastIndexOf(','));

        // An MtRange option with a gap under 15 is raised to 15 once when its gapSet flag is on,
        // and event positions are recomputed either way.
        if (plotAdapter.getPlotOption() instanceof MtRangeOption) {
            MtRangeOption c1 = (MtRangeOption) plotAdapter.getPlotOption();
            if (c1.getGap() < 15){
                 if(c1.gapSet) {
                    c1.setGap(15);
                    c1.gapSet = false;
                 }
            }
            c1.setEventLoc();

        }

    }

    /**
     * Stored for the next job and pushed to a running one; turning it off also unchecks item (3,
     * 10).
     */
    void setPersistence(boolean b) {
        if (ClassBugs.isClassBugs()) {
            ClassBugs.arguments = new Object[1];
            ClassBugs.arguments[0] = new Boolean(b);
            
            ClassBugs.printTrace(this.getClass(), "setPersistence");
        }

        persistence = b;
        if (jobControl != null) {
            jobControl.persistence = persistence;
        }
        
        if(!b){
            ftpMenus.setCheckBox(3,10,false);
        }
    }

    /**
     * Maps a saved plot class name to its plot-type item, e.g. one containing
     * "FastTimePlot.XYPlot" selects item 4.
     */
    public void setPlotType(String s) {

        if (ClassBugs.isClassBugs()) {
            ClassBugs.arguments = new Object[1];
            ClassBugs.arguments[0] = new String(s);
           
            ClassBugs.printTrace(this.getClass(), "setPlotType");
        }

        if (s.indexOf("FastTimePlot.TimePlot") != -1)
            menuItem_stateChanged(4, 0);
        if (s.indexOf("FastTimePlot.FTPPlot") != -1)
            menuItem_stateChanged(4, 1);
        if (s.indexOf("FastTimePlot.StripChartPlot") != -1)
            menuItem_stateChanged(4, 2);
        if (s.indexOf("FastTimePlot.LogPlot") != -1)
            menuItem_stateChanged(4, 7);
        if (s.indexOf("FastTimePlot.SSPlot") != -1)
            menuItem_stateChanged(4, 3);
        if (s.indexOf("FastTimePlot.XYPlot") != -1)
            menuItem_stateChanged(4, 4);
        if (s.indexOf("FastTimePlot.BarPlot") != -1)
            menuItem_stateChanged(4, 5);
        if (s.indexOf("FastTimePlot.MemoryPlot") != -1)
            menuItem_stateChanged(4, 6);
        if (s.indexOf("FastTimePlot.DataLogPlot") != -1)
            menuItem_stateChanged(4, 8);

    }

    /**
     * Resets grid and plot state common to all types, disables type-specific menu items, then
     * builds the plotAdapter and option for type i and enables the items it supports. Ends by
     * drawing the grid and rescaling, so every case must leave plotAdapter set.
     */
    void setPlotType(int i) {

        if (ClassBugs.isClassBugs()) {
            ClassBugs.arguments = new Object[1];
            ClassBugs.arguments[0] = new String(itemNames[3][i]);
            
            ClassBugs.printTrace(this.getClass(), "setPlotType");
        }

        plotType = i;
        gridPanel.plotType = plotType;
        gridPanel.textIndex = 0;
        gridPanel.clearDrawData();
        gridPanel.oncePlusState = false;
        gridPanel.setLog(false);
        gridPanel.hashMarks = true;
        gridPanel.onceComplete = false;
        newData = false;
        hScalePanel.startTime = null;

        // FTP rate items stay off unless the FTP case turns them back on.
        ftpRates(false);
        ftpMenus.enableMenuItem(3, 6, false);
        ftpMenus.enableMenuItem(3, 7, false);
        ftpMenus.enableMenuItem(3, 4, false);

        ftpMenus.enableMenuItem(6, 2, false);
        ftpMenus.enableStepWidgets(false);

        switch (i) {

        case TIME:
        case DATALOG:
            ftpMenus.enableMenuItem(6, 2, true);
            ftpMenus.enableMenuItem(3, 10, false);
            setPersistence(false);
            ftpMenus.enableStepWidgets(true);
            showSymbolDialog(false, false); // reset for new plot
            // TIME and DATALOG share this branch; the index checks pick TimePlot for 0 and
            // DataLogPlot for 8.
            if (i == 0)
                plotAdapter = new TimePlot(true, colors.length);
            if(i == 8) {
               setXlabel("Count");
               plotAdapter = new DataLogPlot(true, colors.length);
            }
            if (i == 0) ftpMenus.enableStepWidgets(true);
            setPlotOptionType(1);
            plotAdapter.setPlotOption(plotAdapter.getPlotOption());
            menuItem_stateChanged(6, 1);
            break;

        case FTP:
            ftpMenus.enableMenuItem(6, 2, true);
            ftpMenus.enableMenuItem(3, 10, false);
            setPersistence(false);
            ftpRates(true);
            showSymbolDialog(false, false); // reset for new plot
            plotAdapter = new FTPPlot(true, colors.length);
            setPlotOptionType(1);
            plotAdapter.setPlotOption(plotAdapter.getPlotOption());
            menuItem_stateChanged(6, 1);
            ftpMenus.enableStepWidgets(true);
            break;
            
        case STRIPCHART: 
            ftpMenus.setCheckBox(3,10,false);
            ftpMenus.enableMenuItem(3, 10, false);
            setPersistence(false);
            showSymbolDialog(false, false); // reset for new plot
            gridPanel.hashMarks = false;
            triggerEvent = 0;
            plotAdapter = new StripChartPlot(this, true, colors.length);
            setPlotOptionType(1);
            plotAdapter.setPlotOption(plotAdapter.getPlotOption());
            menuItem_stateChanged(6, 1);
            break;

        case SNAPSHOT:
            ftpMenus.enableMenuItem(3, 7, true);
            ftpMenus.enableMenuItem(3, 10, true);
        	plotAdapter = new SSPlot(this, colors.length,gridPanel);
            setPlotOptionType(1);
            plotAdapter.setPlotOption(plotAdapter.getPlotOption());
            plotAdapter.setDeviceCount(deviceCount);
            // Snapshot plots start with the X range 0..40.
            xMaxTextField.setText("40");
            xMinTextField.setText("0");
            upDateXminmax();
            break;

        case XY:
            ftpMenus.enableMenuItem(3, 10, false);
            plotAdapter = new XYPlot(colors.length,this,gridPanel.getWidth());
            setPlotOptionType(2);
            plotAdapter.setPlotOption(plotAdapter.getPlotOption());
            // Asks for the X device unless a page is loading.
            menuItemSelected(6, 5);
            setXlabel("Reading");
            break;

        case BAR:
            ftpMenus.enableMenuItem(3, 4, true);
            menuItem_stateChanged(6, 0);
            plotAdapter = new BarPlot(this, colors.length);
            plotAdapter.setPlotOption(new BarOption(gridPanel));
            setXlabel("Device");
            break;
        case MEMORY:
            ftpMenus.enableMenuItem(3, 6, true);
            ftpMenus.enableMenuItem(3, 7, true);
            ftpMenus.enableMenuItem(3, 10, true);
            gridPanel.oncePlusState = false;
        	plotAdapter = new MemoryPlot(this, colors.length,gridPanel);
            setPlotOptionType(1);
            plotAdapter.setPlotOption(plotAdapter.getPlotOption());
            plotAdapter.setDeviceCount(deviceCount);
            // Memory plots start with the X range 0..200.
            xMax = 200;
            xMaxTextField.setText("" + xMax);
            xMin = 0;
            xMinTextField.setText("" + xMin);
            menuItem_stateChanged(6, 0);
            gridPanel.drawGrid(plotAdapter);
            ftpMenus.setMenuText(4, 6);
            break;
        case LOG10:
            ftpMenus.enableMenuItem(6, 2, true);
            ftpMenus.enableMenuItem(3, 10, false);
            setPersistence(false);
            ftpMenus.enableStepWidgets(true);
            showSymbolDialog(false, false); // reset for new plot

            gridPanel.setLog(true);
            triggerEvent = 0;
            plotAdapter = new LogPlot(true, colors.length);
            setPlotOptionType(1);
            plotAdapter.setPlotOption(plotAdapter.getPlotOption());
            menuItem_stateChanged(6, 1);
            break;
        }

        // An empty first field gets prompt text, selected so typing replaces it.
        if (deviceTextField[0].getText().length() == 0) {
            deviceTextField[0].setText("Enter Device Name");
            deviceTextField[0].selectAll();
        }

        gridPanel.drawGrid(plotAdapter);

        
        scalePlot();

    }

    /**
     * Checks run in order and a later match overrides; e.g. "SymbolLineOption" matches Line,
     * Symbol and SymbolLine in turn and ends on option 3. "Solid" only switches on solid boxes on
     * top of whatever option was set.
     */
    public void setPlotOptionType(String s) {

        if (ClassBugs.isClassBugs()) {
            ClassBugs.arguments = new Object[1];
            ClassBugs.arguments[0] = new String(s);
            
            ClassBugs.printTrace(this.getClass(), "setPlotOptionType");
        }
        if (s.indexOf("Point") != -1) setPlotOptionType(0);
        if (s.indexOf("Line") != -1) setPlotOptionType(1);
        if (s.indexOf("Symbol") != -1) setPlotOptionType(2);
        if (s.indexOf("SymbolLine") != -1) setPlotOptionType(3);
        if (s.indexOf("MtRange") != -1) setPlotOptionType(6); 
        if (s.indexOf("Solid") != -1) setPlotOptionType(5);

    }

    /**
     * Installs the PlotOption for item i, shows or hides the symbol dialog, and rescales a
     * completed plot. Item 4 only swaps the option and item 5 only flags solid boxes.
     */
    void setPlotOptionType(int i) {

        if (ClassBugs.isClassBugs()) {
            ClassBugs.arguments = new Object[1];
            ClassBugs.arguments[0] = new Integer(i);
            
            ClassBugs.printTrace(this.getClass(), "setPlotOptionType");
        }

        plotOptionType = i;

        switch (i) {

        case 0:
            plotAdapter.setPlotOption(new PointOption(gridPanel));
            if(gridPanel.onceComplete) scalePlot();
            showSymbolDialog(false, false);
            ftpMenus.setCheckBox(3, plotOptionType, true);
            break;
        case 1:
            plotAdapter.setPlotOption(new LineOption(gridPanel));
            if(gridPanel.onceComplete) scalePlot();
            showSymbolDialog(false, false);
            ftpMenus.setCheckBox(3, plotOptionType, true);
            break;
        case 2:
            plotAdapter.setPlotOption(new SymbolOption(gridPanel));
            showSymbolDialog(true, false);
            if(gridPanel.onceComplete) scalePlot();
            ftpMenus.setCheckBox(3, plotOptionType, true);
            break;
        case 3:
            plotAdapter.setPlotOption(new SymbolLineOption(gridPanel));
            showSymbolDialog(true, false);
            if(gridPanel.onceComplete) scalePlot();
            ftpMenus.setCheckBox(3, plotOptionType, true);
            break;
        case 4:
            plotAdapter.setPlotOption(new BarOption(gridPanel));
            break;
        case 5:
            gridPanel.solidBox = true;
            break;
        case 6:
            plotAdapter.setPlotOption(new MtRangeOption(gridPanel));
            ftpMenus.enableMenuItem(3, 10, false);
            setPersistence(false);
            // MtRange does not blink: a running blink thread is told to stop and joined before
            // continuing.
            if (blinkThread != null) {
                blinkThread.stop = true;
                ftpMenus.setCheckBox(3, 7, true);
                try {
                	blinkThread.join();
                }catch(Exception e){
                	e.printStackTrace();
                }
                
            }
            // With several events the gap is reset to 15 and event positions recomputed.
            if (mulEvents != null) {
                if (plotAdapter.getPlotOption() instanceof MtRangeOption) {
                    MtRangeOption c1 = (MtRangeOption) plotAdapter.getPlotOption();
                    c1.setGap(15);
                    c1.setEventLoc();
                }
            }
            ftpMenus.enableMenuItem(3, 7, false);
            break;
        }

        // Scales are rebuilt for every option; stored data is redrawn only when there is some.
        vScalePanel.scale(plotAdapter, names, nameHT);
        if (newData) gridPanel.redrawData();
    }

    /**
     * Writes both ends through the one-decimal format, then upDateXminmax reads them back, so xMin
     * and xMax end up rounded; e.g. 12.345 becomes 12.3.
     */
    public void setXMinXMax(double d, double d2) {

        if (ClassBugs.isClassBugs()) {
            ClassBugs.arguments = new Object[2];
            ClassBugs.arguments[0] = d;
            ClassBugs.arguments[1] = d2;
            
            ClassBugs.printTrace(this.getClass(), "setXMinXMax");
        }

        xMin = d;
        StringBuffer temp = new StringBuffer(0);
        format.format(d, temp, status);
        xMinTextField.setText(temp.toString());
        xMax = d2;
        temp.setLength(0);
        format.format(d2, temp, status);
        xMaxTextField.setText(temp.toString());
        upDateXminmax();
    }

    /**
     * Date ranges only update the horizontal scale; xMin and xMax stay as they are.
     */
    public void setXMinXMax(Date d, Date d2) {

        if (ClassBugs.isClassBugs()) {
            ClassBugs.arguments = new Object[2];
            ClassBugs.arguments[0] = d;
            ClassBugs.arguments[1] = d2;
            ClassBugs.printTrace(this.getClass(), "setXMinXMax");
        }
        hScalePanel.scale(plotAdapter, gridPanel.getWidth(), d, d2);

    }

    public void setXDevice(String s) {
        hScalePanel.xDevice = s;
    }

    /**
     * Opens a ScaleDialog for the first row whose first word equals s, with its current final and
     * initial scale; no match does nothing.
     */
    void scale_actionPerformed(String s) {

        if (ClassBugs.isClassBugs()) {
            ClassBugs.arguments = new Object[1];
            ClassBugs.arguments[0] = new String(s);
            
            ClassBugs.printTrace(this.getClass(), "scale_actionPerformed");
        }

        for (int i = 0; i < colors.length; ++i) {
            if (s.compareTo(deviceTextField[i].getText().split(" ")[0]) != 0) continue;
            scaleIndex = i;
            new ScaleDialog(plotAdapter.getFinalScale(scaleIndex), plotAdapter.getInitScale(scaleIndex), this, null, scaleIndex);
            
            if (gridPanel.onceComplete) {
                gridPanel.redrawData();
            }

            deviceTextField[scaleIndex].grabFocus();

            break;
        }
    }

    /**
     * Enables or disables rate items 7 to 11, the FTP rates.
     */
    void ftpRates(boolean b) {
        ftpMenus.enableMenuItem(5, 7, b);
        ftpMenus.enableMenuItem(5, 8, b);
        ftpMenus.enableMenuItem(5, 9, b);
        ftpMenus.enableMenuItem(5, 10, b);
        ftpMenus.enableMenuItem(5, 11, b);

    }

    /**
     * Sets the scale of row index, takes the data-log dialog off auto scale, and rescales.
     */
    void changeScale(double max, double init, int index) {

        if (ClassBugs.isClassBugs()) {
            ClassBugs.arguments = new Object[3];
            ClassBugs.arguments[0] = new Float((float) max);
            ClassBugs.arguments[1] = new Float((float) init);
            ClassBugs.arguments[2] = new Integer(index);
            
            ClassBugs.printTrace(this.getClass(), "changeScale");
        }

        plotAdapter.setScale(max, init, index);
        if (datalogDialog != null) {
            datalogDialog.setAutoScale(false);
        }
        scalePlot();
    }

    /**
     * Only time plots convert: each device's current scale is saved and replaced by its ends
     * passed through jobControl.rsScalings[index].pdcupu; turning it off restores the saved ends.
     * A device whose conversion throws prints the error and keeps its scale.
     */
    public void displayVolts(boolean b){
       displayVolts = b;
       ftpMenus.setCheckBox(3,16,displayVolts);
       if(plotType == TIME){
         for(int index = 0; index < deviceCount; ++index){ 
            if(displayVolts) {
               try{
                  lastFinal[index] = plotAdapter.getFinalScale(index);
                  lastInit[index] = plotAdapter.getInitScale(index);
                  changeScale(jobControl.rsScalings[index].pdcupu(plotAdapter.getFinalScale(index)),jobControl.rsScalings[index].pdcupu(plotAdapter.getInitScale(index)),index);
               }catch(Exception e){
                 e.printStackTrace();
               }
               
            } else {
               changeScale(lastFinal[index],lastInit[index],index);
            }
         }
         
       }
    }
   
    /**
     * b true recreates the dialog below the key and fills it with the color map or, when devices
     * exist, their symbols; b false closes it.
     */
    void showSymbolDialog(boolean b, boolean colorMap) {

        if (ClassBugs.isClassBugs()) {
            ClassBugs.arguments = new Object[2];
            ClassBugs.arguments[0] = b;
            ClassBugs.arguments[1] = colorMap;
            
            ClassBugs.printTrace(this.getClass(), "showSymbolDialog");
        }

        if (b) {
            if (symbolDialog != null) {
                symbolDialog.dispose();
            }
            Point p = getLocation();
            if(descriptorKey != null) p.y = p.y + descriptorKey.getHeight();
            symbolDialog = new SymbolDialog(p);

            if (colorMap)
                symbolDialog.showColors();
            else {
                if (names.size() > 0) symbolDialog.showSymbols(names, deviceCount, colors);
            }
        }
        else if (symbolDialog != null) symbolDialog.dispose();
    }

    /**
     * Frame resizes rescale and redraw the horizontal scale at the grid's new width.
     */
    void this_componentResized(ComponentEvent e) {

        scalePlot();

        hScalePanel.scale(plotAdapter, xMin, xMax, freq, gridPanel.getSize().width, eventString,
                triggerEvent);
    }

    /**
     * Writes plot data to a .tab file on its own thread; if TabData cannot be built, the page is
     * saved first and construction tried once more.
     */
    void tabData(boolean tabWithHeaders) {

        TabData tabData;
        
        try {
            tabData = new TabData(this, fileName, plotType, names, jobControl,
                    tabWithHeaders, ".tab");
        }
        catch (Exception e) {
            saveDBFile();
            tabData = new TabData(this, fileName, plotType, names, jobControl,
                    tabWithHeaders, ".tab");
        }
        tabData.start();
    }

    /**
     * Loads a tab file on its own thread; tabFile lets the stop item interrupt it.
     */
    void loadTabData(boolean keepOldData, boolean buffered) {

        if (ClassBugs.isClassBugs()) {
            ClassBugs.printTrace(this.getClass(), "loadTabData");
        }

        tabFile = true;

        openTabFile = new OpenTabFile(keepOldData, buffered);
        openTabFile.setItems(this);

        openTabFile.start();
    }

    /**
     * Starts a new blink thread, or stops the current one and clears the grid's blink state.
     */
    public void blink(boolean b){
    	if(b){
    		blinkThread = new BlinkThread(this);
    		blinkThread.start();
    		}else{
    		if(blinkThread != null)blinkThread.stopThread();
    		gridPanel.blink = false;
    		}
    	}

    /**
     * Cancels the job and the trigger, waiting a second after each, disposes the key and symbol
     * dialogs, and in every case finishes with the framework's safeClose.
     */
    public void safeClose() { // JControlsFrame

        if (ClassBugs.isClassBugs()) {
            ClassBugs.printTrace(this.getClass(), "safeClose");
        }

        try{
            if(jobControl != null && jobControl.job != null){
                jobControl.cancel();
                Thread.sleep(1000);
            }
            
            if(triggerThread != null) {
                triggerThread.cancel();
                triggerThread = null;
                Thread.sleep(1000);
            }
            
            if(descriptorKey != null)
               descriptorKey.dispose();
            if(symbolDialog != null)
               symbolDialog.dispose();
        }catch(Exception e){
            return;
        } finally {
            super.safeClose();
        }
    }
    
    /**
     * ApplicationManager.init runs first; arguments, when present, go to the argument constructor.
     */
    public static void main(String[] args) {

        
        ApplicationManager.init(args);     
        if (args != null) {
            if (args.length > 0) {
                new FTPFrame(args);
            }
            else {
                new FTPFrame();
            }
        }

    }

}
