/*
 * Reads recorded waveforms from a transient recorder chosen from a database table and plots
 * selected channels in up to two chart windows. A one-second timer task (myUpdater) drives
 * everything: the Swing listeners only record a choice and set daqFlag, and each tick performs one
 * step for the current flag and then sets the next one. Acquisition therefore runs off the Swing
 * event thread. Each device access sets acqStep first, because setFlag picks its device by it and
 * RawDataUpdate uses it to decide which field a reply fills. The header text yields the channel
 * tables that size the sample buffer, drive decoding in extract_data and label the channel menus
 * and plots.
 */
package gov.velvetro.controls.applications.D25;

import cern.jdve.Chart;
import cern.jdve.ChartRenderer;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.renderer.PolylineChartRenderer;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.DaqDataCallback;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.RawDataDispositionInterface;
import gov.velvetro.controls.daq.items.RawDataItem;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.JControlsMessageBox;
import gov.velvetro.controls.tools.converter.ToFromBytes;
import gov.velvetro.controls.tools.dateUtils.TimeUtils;
import gov.velvetro.controls.tools.dio.DIO;
import gov.velvetro.controls.tools.dio.DIODMQ;
import gov.velvetro.controls.tools.timed.TimedIntegerArray;
import gov.velvetro.controls.tools.timed.TimedNumber;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Implements the acquisition callbacks itself: RawDataUpdate receives each raw read started by
 * initJob and startJob, and settingComplete receives the status of writes made by setFlag.
 */
public class D25 extends JControlsFrame implements DbServer.Constants,
	RawDataDispositionInterface, DaqDataCallback, SettingCompleteCallback {

    private static final long serialVersionUID = 117358539527609258L;

    /**
     * Step indices, in the order processTransrec stores the eight device names in devices. Each
     * one also indexes lengths and offsets and selects the branch RawDataUpdate takes for a reply.
     */
    final int DESCRIPTION_SIZE = 0;
    final int DESCRIPTION_TEXT = 1;
    final int TIMESTAMPS_SIZE = 2;
    final int TIMESTAMPS_DATA = 3;
    final int BUFFER_FLAG = 4;
    final int BUFFER_REQUEST = 5;
    final int BUFFER_TIMESTAMP = 6;
    final int BUFFER_DATA = 7;

    /**
     * States of daqFlag, run by myUpdater. Only distinctness and sign matter: myUpdater does
     * nothing for a negative flag, processTransrec signals failure by setting -1, and DO_READ_FLAG
     * runs between DO_CLEAR_FLAG and DO_WRITE_REQUEST despite its value.
     */
    final int DO_NOT = -1;
    final int DO_INIT = 0;
    final int DO_TRANSREC = 1;
    final int DO_TIMESTAMPS = 2;
    final int DO_CLEAR_FLAG = 3;
    final int DO_READ_FLAG = 500;
    final int DO_WRITE_REQUEST = 4;
    final int DO_READ_FLAG_AGAIN = 5;
    final int DO_READ_TIMESTAMP = 6;
    final int DO_READ_DATA = 7;
    final int DO_CHANNEL_MENU = 8;
    final int DO_PLOT = 9;

    /**
     * Requested by the button handlers only when the machine is idle; the next tick repaints and
     * returns to DO_NOT.
     */
    final int DO_REPAINT = 100;

    private static Logger log = Logger
	    .getLogger("gov.velvetro.controls.applications.D25");

    private static final boolean DEBUG = false;

    private static NumberFormat nf = new DecimalFormat("#0.00");
    private static SimpleDateFormat df = new SimpleDateFormat("dd MMM HH:mm:ss");
    private static String[][] reasons = new String[50][];
    /**
     * Row of the selected transrec in the database arrays; processTransrec uses it to pick its
     * eight device names.
     */
    int transrecIndex;
    /**
     * Position of the chosen entry in timeMenu; DO_WRITE_REQUEST converts it back to a byte offset
     * in timeData.
     */
    int timestampIndex;
    /**
     * Last value read from the buffer flag device. The polling states preset it before each read,
     * so a missing reply is not mistaken for a change.
     */
    int bufferFlag;
    String selectedTransrec;
    String selectedTimeStamp;
    /**
     * The single frame built by main; processTransrec and myUpdater start jobs through it, and it
     * is the same object as this in those calls.
     */
    static D25 app;

    static int numTransrecs;

    /**
     * Parallel arrays filled by get_transrecs, one slot per table row in id_num order.
     * transrecItem is the menu text, and the eight D_, T_ and B_ arrays hold the device names for
     * the eight acquisition steps.
     */
    static int[] id_num;
    static String[] transrecItem;
    static String[] D_Size;
    static String[] D_Text;
    static String[] T_Size;
    static String[] T_Text;
    static String[] B_Flag;
    static String[] B_Request;
    static String[] B_Timestamp;
    static String[] B_Data;

    String newTransrecSelection;
    /**
     * Besides the selected index, newTransrecItem and newTimestampItem carry popup requests for
     * myUpdater: -1 opens the menu on the next tick and -2 leaves it alone.
     */
    int newTransrecItem;

    Date newTimestampSelection;
    int newTimestampItem;

    String newChannelSelection;

    private DaqJob job;
    /**
     * Device names and byte length and offset for each acquisition step, indexed by the step
     * constants; a length of 0 turns off the reply length check in RawDataUpdate.
     */
    private static String[] devices = new String[8];
    int lengths[] = new int[8];
    int offsets[] = new int[8];
    int whichMenu;
    /**
     * Byte counts read directly from the size devices; headerSize is rounded up to a multiple of
     * four before it is used as the header read length.
     */
    int headerSize;
    int timestampSize;
    String headerString;
    /**
     * Step currently being read or written. It must be set before initJob, startJob or setFlag,
     * because both the reply handling and the setting target depend on it.
     */
    int acqStep;
    /**
     * Last reply of four bytes or fewer, decoded without sign extension.
     */
    int simpleRaw;

    /**
     * timeLength is the count of 8-byte timestamp records. timeData keeps the raw bytes in device
     * order, while timeMenu holds the matching dates in reverse order, so menu entry n is record
     * timeLength-1-n.
     */
    int timeLength;
    int bufferTimeLength;
    Date[] timeMenu;
    Byte[] timeData;
    byte[] timeBytes;
    /**
     * Raw timestamp bytes returned with the data buffer, as read by DO_READ_TIMESTAMP.
     */
    Byte[] bufferTime;
    Byte[] outputData = new Byte[8];

    /**
     * True while channelPanel is in the content pane; panelCleanup removes the panel only when
     * this is set.
     */
    boolean channelDisplayUp;
    myActionEvent transrecSelection;
    myActionEvent timestampSelection;
    myActionEvent channelSelection;
    myTextEvent textListener;
    myButtonEvent buttonListener;
    JComboBox transrecMenu;
    JComboBox timestampMenu;

    static JPanel topPanel;
    static JPanel channelPanel;
    static JPanel bottomPanel;

    JLabel statusLabel;

    JButton abortButton;
    JButton plotButton;
    JButton htileButton;
    JButton resetButton;
    JButton plotWinButton;

    JProgressBar progressBar;
    /**
     * Set by ABORT on the Swing thread and tested before each segment in the DO_READ_DATA loop on
     * the timer thread. A set flag also makes that step skip extraction and go idle.
     */
    boolean stopFlag;

    /**
     * Header values set by parseHeader. Every per-channel array below has number_of_channels
     * entries, and parseHeader may lower that count to the number of comma fields found.
     */
    static int number_of_channels;
    static int daq_frequency;
    static int data_pts_per_chan;
    static int pre_trig_data_pts;
    /**
     * Per-channel type code: 0 to 3 take four bytes per sample, 4 and 5 take two, 6 takes eight,
     * and any other code takes none. allocate_data_buffer and extract_data must agree on these
     * widths.
     */
    static int[] data_type_table;
    /**
     * Byte offset of each channel inside one interleaved sample frame, with one extra entry
     * holding the frame width.
     */
    static int[] data_index;
    static String[] channel_labels;
    static String[] unit_labels;
    static String[] trace_labels;
    static double[] offset_table;
    static double[] scale_factor_table;

    /**
     * Error code from the latest raw read reply or from a failed job start, 0 when none. When it
     * is non-zero, myUpdater drops to DO_NOT after the tick and shows its text.
     */
    int globalError;
    /**
     * errorCount accumulates failed replies from processTransrec's reset onward. A dialog appears
     * once it reaches maxNumErrs, which stays 0, and so shows every error, until DO_READ_DATA
     * raises it to 10.
     */
    int errorCount;
    int maxNumErrs;
    /**
     * buffer_length is the exact sample byte count, buffer_count the number of 8000-byte segments
     * covering it, and allocated_length that count times 8000, which is the size of dataBuffer.
     */
    int buffer_length;
    int buffer_count;
    int allocated_length;
    byte[] dataBuffer;
    /**
     * Next free position in dataBuffer while segments are being copied in.
     */
    int bufferOffset;

    /**
     * Current state for myUpdater; written by both the Swing listeners and the timer task.
     */
    int daqFlag;
    Timer displayTimer;

    JFrame framePlot1;
    JPanel topPanelPlot1;
    JFrame framePlot2;
    JPanel topPanelPlot2;
    /**
     * 1 selects plot frame A and 2 selects frame B; toggled by the PLOT WIN button.
     */
    int plotWinToUse = 1;

    /**
     * Channel rows of the display; only the first number_of_channels entries are created, and the
     * rest stay null.
     */
    static JComboBox[] channelMenu;
    static JTextField[] minValue;
    static JTextField[] maxValue;
    static JTextField[] timeValue;
    /**
     * Time values in units of 1/daq_frequency. data_min_time and data_max_time span the whole
     * record, and user_min_time and user_max_time are the window chosen for the plot's X axis.
     */
    double time_increment;
    double data_min_time;
    double data_max_time;
    double user_min_time;
    double user_max_time;

    /**
     * x_points holds the time of each sample, data_values[channel][sample] the scaled values, and
     * min_value and max_value each channel's extremes from extract_data.
     */
    double[] x_points;
    double[][] data_values;
    double[] min_value;
    double[] max_value;
    /**
     * Per trace slot, one for each of the eight rows in the channel display: the channel shown, or
     * -1 for none, and its Y-axis limits.
     */
    int[] trace_channel_number = new int[8];
    double[] trace_user_min_value = new double[8];
    double[] trace_user_max_value = new double[8];
    Color colorTable[] = new Color[8];
    int trace_count;
    /**
     * Largest number of comma fields seen in one header section so far; it is never reset.
     */
    int max_i;

    Chart plotChart1;
    Chart plotChart2;

    /**
     * ApplicationManager is initialized before the frame is constructed, and the frame reference
     * is kept in app.
     */
    public static void main(String args[]) {
	ApplicationManager.init(args);

	app = new D25();

    }

    // JControlsFrame implementation
    @Override
    protected void jbInit() throws Exception {

	// Giving the same minimum, maximum and current size fixes the frame at 850 by 500.
	setMinimumSize(new Dimension(850, 500));
	setMaximumSize(new Dimension(850, 500));
	setSize(850, 500);
	max_i = 0;

	setTitle("D25 - Transient Recorder");

	DIO.enableSettings(true, Integer.MAX_VALUE);

	// Starting in DO_INIT means the widgets are built by pgm_ini on the first timer tick, not
	// here.
	daqFlag = DO_INIT;
	newTransrecItem = 0;
	newTimestampItem = 0;
	channelDisplayUp = false;
	displayTimer = new Timer();
	// java.util.Timer runs every task on one background thread, so ticks never overlap. A long
	// step, such as reading the whole buffer, delays later ticks instead of running beside them.
	displayTimer.schedule(new myUpdater(), 1000, 1000);
	setVisible(true);
    }

    /**
     * Loads the transrec list and builds the fixed parts of the window. The top is a two-by-two
     * grid of two labels, the transrec menu and, later, the timestamp menu added by DO_TIMESTAMPS.
     * The bottom row holds status, progress and five buttons, all disabled until traces are
     * chosen.
     */
    void pgm_ini() {

	int i;

	get_transrecs();
	topPanel = new JPanel();
	topPanel.setLayout(new GridLayout(2, 2));

	JLabel transrecLabel = new JLabel("Transient Recorder ", SwingConstants.LEFT);
	topPanel.add(transrecLabel);

	JLabel timestampLabel = new JLabel("Timestamp ", SwingConstants.LEFT);
	topPanel.add(timestampLabel);

	transrecMenu = new JComboBox(transrecItem);
	transrecSelection = new myActionEvent(DO_TRANSREC);
	transrecMenu.addActionListener(transrecSelection);
	topPanel.add(transrecMenu);

	timestampSelection = new myActionEvent(DO_TIMESTAMPS);
	// Stays -2 until a timestamp is chosen; the timestamp menu is created only after a transrec
	// has been read.
	timestampIndex = -2;
	timestampMenu = null;

	getContentPane().setLayout(new BorderLayout());
	getContentPane().add(topPanel, BorderLayout.NORTH);

	bottomPanel = new JPanel();
	bottomPanel.setLayout(new GridLayout(1, 7));

	statusLabel = new JLabel(new Date().toString(), SwingConstants.CENTER);
	bottomPanel.add(statusLabel);

	progressBar = new JProgressBar(0, 100);
	progressBar.setValue(0);
	progressBar.setStringPainted(false);
	bottomPanel.add(progressBar);

	buttonListener = new myButtonEvent();

	abortButton = new JButton("ABORT");
	abortButton.setEnabled(false);
	abortButton.addActionListener(buttonListener);
	bottomPanel.add(abortButton);

	resetButton = new JButton("RESET");
	resetButton.setEnabled(false);
	resetButton.addActionListener(buttonListener);
	bottomPanel.add(resetButton);

	htileButton = new JButton("HORZ TILE");
	htileButton.setEnabled(false);
	htileButton.addActionListener(buttonListener);
	bottomPanel.add(htileButton);

	plotButton = new JButton("PLOT");
	plotButton.setEnabled(false);
	plotButton.addActionListener(buttonListener);
	bottomPanel.add(plotButton);

	plotWinButton = new JButton("PLOT WIN A");
	plotWinButton.setEnabled(false);
	plotWinButton.addActionListener(buttonListener);
	bottomPanel.add(plotWinButton);

	getContentPane().add(bottomPanel, BorderLayout.SOUTH);
	getContentPane().repaint();

	// add an entry each time we add a new color
	i = -1;
	// Pre-increment from -1 fills indices 0 through 7, exactly the array length, so a ninth color
	// needs a larger array.
	colorTable[++i] = Color.green;
	colorTable[++i] = Color.yellow;
	colorTable[++i] = Color.cyan;
	colorTable[++i] = Color.red;
	colorTable[++i] = Color.magenta;
	colorTable[++i] = Color.orange;
	colorTable[++i] = Color.white;
	colorTable[++i] = Color.pink;

	trace_count = 0;

	return;
    }

    /**
     * Builds a center grid of 10 rows by 3: the time window fields, a heading row, and eight trace
     * rows of channel menu, min field and max field. Rows past number_of_channels get three blank
     * labels so the grid keeps its shape. parseHeader and extract_data must run first, because the
     * menus use channel_labels and a selection reads min_value and max_value.
     */
    void build_channel_display() {

	plotButton.setEnabled(false);
	resetButton.setEnabled(false);
	plotWinButton.setEnabled(false);

	channelPanel = new JPanel();
	channelPanel.setLayout(new GridLayout(10, 3));

	// the channel menus are handled by case 3 of myActionEvent
	channelSelection = new myActionEvent(3);
	textListener = new myTextEvent();

	JLabel timeTitle = new JLabel("Time");
	channelPanel.add(timeTitle);

	timeValue = new JTextField[2];

	timeValue[0] = new JTextField("Min Time            ");
	// %5.4g gives four significant digits, so a window start of -0.5 shows as -0.5000.
	timeValue[0].setText(String.format("%5.4g", user_min_time));
	timeValue[0].addActionListener(textListener);
	channelPanel.add(timeValue[0]);

	timeValue[1] = new JTextField("Max Time            ");
	timeValue[1].setText(String.format("%5.4g", user_max_time));
	timeValue[1].addActionListener(textListener);
	channelPanel.add(timeValue[1]);

	JLabel channelTitle = new JLabel("Channel");
	channelPanel.add(channelTitle);

	JLabel minTitle = new JLabel("Min");
	channelPanel.add(minTitle);

	JLabel maxTitle = new JLabel("Max");
	channelPanel.add(maxTitle);

	// Entry 0 is a blank meaning no trace, which shifts every channel by one: menu index n selects
	// channel n-1.
	String[] menuItems = new String[number_of_channels + 1];
	trace_labels = new String[number_of_channels];

	// set menu items to be nothing followed by items from channel_labels
	menuItems[0] = " ";
	for (int i = 0; i < number_of_channels; i++) {
	    menuItems[i + 1] = channel_labels[i];
	    // Legend text for the plot is the channel label followed by its unit in parentheses, so
	    // label V1 with unit V gives V1 (V).
	    trace_labels[i] = channel_labels[i] + " (" + unit_labels[i] + ")";
	}

	channelMenu = new JComboBox[8];
	minValue = new JTextField[8];
	maxValue = new JTextField[8];
	for (int i = 0; i < 8; i++) {
	    // Every slot starts empty, so traces from an earlier display are forgotten.
	    trace_channel_number[i] = -1;
	    if (i >= number_of_channels) {
		JLabel labelBlank = new JLabel(" ");
		channelPanel.add(labelBlank);

		labelBlank = new JLabel(" ");
		channelPanel.add(labelBlank);

		labelBlank = new JLabel(" ");
		channelPanel.add(labelBlank);
	    } else {
		channelMenu[i] = new JComboBox(menuItems);
		channelMenu[i].addActionListener(channelSelection);
		channelPanel.add(channelMenu[i]);

		minValue[i] = new JTextField("                    ");
		// The limit fields stay read-only until a channel is chosen for the row.
		minValue[i].setEditable(false);
		minValue[i].addActionListener(textListener);
		channelPanel.add(minValue[i]);

		maxValue[i] = new JTextField("                    ");
		maxValue[i].setEditable(false);
		maxValue[i].addActionListener(textListener);
		channelPanel.add(maxValue[i]);
	    }
	}
	getContentPane().add(channelPanel, BorderLayout.CENTER);
	getContentPane().repaint();
	channelDisplayUp = true;

	return;
    }

    /**
     * Reads every row of the transrecs table in id_num order, sizing all ten arrays to the row
     * count and taking columns 1 to 10 by position. On SQLException the error is shown and logged
     * and the method returns normally. Arrays allocated before the failure then keep only the rows
     * read so far.
     */
    static void get_transrecs() {
	Object data[] = null;

	putMsg("Before read of transrec database table");

	try {
	    CachedResultSet rs = DbServer.getDbServer("adbs").executeQuery(
		    "SELECT * FROM appuser.transrecs order by id_num ");

	    numTransrecs = rs.size();

	    id_num = new int[numTransrecs];
	    transrecItem = new String[numTransrecs];
	    D_Size = new String[numTransrecs];
	    D_Text = new String[numTransrecs];
	    T_Size = new String[numTransrecs];
	    T_Text = new String[numTransrecs];
	    B_Flag = new String[numTransrecs];
	    B_Request = new String[numTransrecs];
	    B_Timestamp = new String[numTransrecs];
	    B_Data = new String[numTransrecs];

	    for (int i = 0; i < numTransrecs; i++) {
		// next() comes before each row is read, so the cursor starts before the first row.
		rs.next();
		id_num[i] = rs.getInt(1);
		transrecItem[i] = rs.getString(2);
		D_Size[i] = rs.getString(3);
		D_Text[i] = rs.getString(4);
		T_Size[i] = rs.getString(5);
		T_Text[i] = rs.getString(6);
		B_Flag[i] = rs.getString(7);
		B_Request[i] = rs.getString(8);
		B_Timestamp[i] = rs.getString(9);
		B_Data[i] = rs.getString(10);
	    }
	} catch (SQLException e) {
	    String msg = new String("Error reading transrec database table "
		    + e.getMessage());
	    putMsg(msg);
	    JControlsMessageBox.showMessage(JOptionPane.INFORMATION_MESSAGE, msg, " ");
	    log.log(Level.CONFIG, msg);
	}

	putMsg("After read of transrec database table");
    }

    /**
     * Prefixes the message with the current time to the millisecond, in the pattern MM/dd/yy
     * HH:mm:ss:SSS with the US locale.
     */
    static void putMsg(String msg) {

	Date currentDate = new Date();
	SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yy HH:mm:ss:SSS",
		Locale.US);
	String timeStamp = formatter.format(currentDate);

	String out = timeStamp + ", " + msg;

    }

    /**
     * Takes down the channel display and disables the plot buttons, so traces chosen for one
     * record cannot be plotted against the next. It is called before each new transrec or
     * timestamp step.
     */
    void panelCleanup() {
	if (channelDisplayUp) {
	    try {
		getContentPane().remove(channelPanel);
	    } catch (Exception e) {
		putMsg("Error removing channel display " + e.getMessage());
		JControlsMessageBox.showMessage(JOptionPane.INFORMATION_MESSAGE,
			"Error removing channel display ", " ");
	    }
	    channelDisplayUp = false;
	}
	htileButton.setEnabled(false);
	plotButton.setEnabled(false);
	resetButton.setEnabled(false);
	plotWinButton.setEnabled(false);
	getContentPane().repaint();
	return;
    }

    /**
     * Converts epoch milliseconds to whole seconds since midnight at the start of the year set
     * below, in the default time zone. An hour is added when that zone is on daylight time at the
     * given instant, and the result is cast to int. For example, 90,000,000 ms after that midnight
     * gives 90,000 outside daylight time and 93,600 inside it.
     */
    public static int timeToClink( long time )
    {
	Calendar cal = Calendar.getInstance();
	cal.clear();
	cal.set(1972, 0, 1);
	long clink = time - cal.getTimeInMillis();
	clink /= 1000;
	if( TimeZone.getDefault().inDaylightTime(new Date(time)) )
	    clink += 3600;
	return (int)clink;
    }

    /**
     * Inverse of timeToClink: 93,600 becomes 93,600,000 ms after the same midnight, and if that
     * instant falls in daylight time an hour is taken off, giving 90,000,000. The daylight test is
     * made on the time before the hour is removed.
     */
    public static long clinkToTime( int clink )
    {
	Calendar cal = Calendar.getInstance();
	cal.clear();
	cal.set(1972, 0, 1);
	long time = (long)clink * 1000 + cal.getTimeInMillis();
	if( TimeZone.getDefault().inDaylightTime(new Date(time)) )
	    time -= 3600 * 1000;
	return time;
    }

    /**
     * Prepares, but does not start, a one-shot raw read of size bytes at offset index from the
     * named device, and stores it in job, replacing any earlier one. Replies go to RawDataUpdate
     * on this object, so acqStep must already name the step.
     */
    private void initJob(String device, int size, int index) {
	DaqUser user = new DaqUser("TransientRecorder", "node01.example");

	AcceleratorDevice dev = new AcceleratorDevice(device,
		12, size, index);
	RawDataItem rdi = new RawDataItem(dev);
	rdi.setDispositionInterface(this);

	AcceleratorSource source = new AcceleratorSource();
	MonitorChangeDisposition disp = new MonitorChangeDisposition(false);

	OnceImmediateEvent event = new OnceImmediateEvent();
	DaqJobControl control = new DaqJobControl();

	job = new DaqJob(source, disp, rdi, event, user, control);
    }

    /**
     * globalError is cleared first, so after return it reflects only this job. Callers read it and
     * the fields set by RawDataUpdate right after this call. An exception is reported and sets
     * globalError to -1.
     */
    public void startJob() {
	globalError = 0;

	try {
	    job.start();
	    job.waitForSetup();
	    job.waitForCompletion();
	} catch (Exception e) {
	    globalError = -1;
	    String msg = new String ( "whoops, job.start caught: " + e.getMessage() );
	    putMsg( msg );
	    JControlsMessageBox.showMessage(JOptionPane.INFORMATION_MESSAGE, msg, " ");

	    log.log(Level.SEVERE, msg);
	}

	return;
    }

    /**
     * process raw data reading
     */
    @Override
    public void RawDataUpdate(WhatDaq item, int cycle, int error,
	    int assignedIndex, byte[] bytes, Date date,
	    CollectionContext collectionContext, boolean immediate) {
	// Every reply is routed by acqStep. Replies of four bytes or fewer become headerSize,
	// timestampSize or bufferFlag. Longer ones fill headerString, the timestamp arrays or
	// bufferTime, or are appended to dataBuffer. A reply for any other step is ignored.
	int index;
	byte shortData[] = new byte[8];

	// Checked only when the caller set a non-zero expected length; a mismatch is reported, but the
	// reply is still processed.
	if (lengths[acqStep] != 0 && bytes.length != lengths[acqStep]) {
	    String msg = ( "raw data length mismatch: " + bytes.length + ", " + lengths[acqStep] );
	    putMsg( msg );
	    JControlsMessageBox.showMessage(JOptionPane.INFORMATION_MESSAGE, msg, " ");

	}

	// set up the time conversion factors
	double clink1 = 2145934800.0;
	double clink2 = 2082844800.0;
	double clink3 = 2145916800.0 + 21600.0;

	// generate the time zone instance and ask if daylight time in effect
	TimeZone tz = TimeZone.getDefault();

	// Stored before anything else so the caller of startJob sees the result; on error no data
	// field is changed.
	globalError = error;
	if (globalError != 0) {
	    // allow multiple tries for raw data if error occurs
	    errorCount++;
	    String msg = new String(errorCount + ":" + AcnetError.getText(error));
	    putMsg(msg);
	    log.log(Level.WARNING, msg);
	    if (errorCount >= maxNumErrs) {
		JControlsMessageBox.showMessage(JOptionPane.INFORMATION_MESSAGE, msg, " ");
	    }
	} else {
	    if (bytes.length <= 4) {
		simpleRaw = OpenAccessClientData.getRawIntNotSignExtended(bytes,
			0, item.getLength());
		switch (acqStep) {
		case DESCRIPTION_SIZE:
		    headerSize = simpleRaw;
		    break;
		case TIMESTAMPS_SIZE:
		    timestampSize = simpleRaw;
		    break;
		case BUFFER_FLAG:
		    bufferFlag = simpleRaw;
		    break;
		default:
		    break;
		}
	    } else {
		String tempString;
		switch (acqStep) {
		case DESCRIPTION_TEXT:
		    headerString = new String(bytes);
		    break;
		case TIMESTAMPS_DATA:

		    // get bytes & count
		    // fill the data values
		    timeData = new Byte[bytes.length];
		    for (int i = 0; i < bytes.length; i++) {
			timeData[i] = bytes[i];
		    }
		    // Each record is 8 bytes. For 24 bytes, timeLength is 3 and indexOut runs 2, 1, 0, so
		    // the first record lands in timeMenu[2] and the last in timeMenu[0].
		    timeLength = bytes.length >> 3;
		    int indexOut = timeLength - 1;
		    timeMenu = new Date[timeLength];
		    for (int i = 0; i < bytes.length; i += 8) {

			// Swaps the two 4-byte halves before decoding: record bytes b0..b7 become b4 b5 b6 b7
			// b0 b1 b2 b3.
			for (int j = 0; j < 4; j++) {
			    shortData[j] = bytes[i + j + 4];
			    shortData[j + 4] = bytes[i + j];
			}
			// convert to double
			double doubleTime = ToFromBytes.bytes2double(shortData);
			// generate seconds since 1972
			doubleTime = doubleTime - clink3;

			// The cast drops any fraction of a second.
			int intTime = (int) doubleTime;

			// convert to datetime
			int slot = i >> 3; // as i inc by 8, slot is base 0
			timeMenu[indexOut] = TimeUtils.getDateFromClinks(intTime);
			// now adjust for possible daylight saving time
			if( tz.inDaylightTime(timeMenu[indexOut]) )
			{
			    timeMenu[indexOut] = TimeUtils.getDateFromClinks(intTime+3600);
			}
			indexOut--;
		    }
		    break;
		case BUFFER_TIMESTAMP:
		    // generate array of bytes of timestamp
		    bufferTime = new Byte[bytes.length];
		    // Only 8 bytes are expected; any other length is logged, and all bytes are still
		    // copied.
		    bufferTimeLength = bytes.length;
		    if(bufferTimeLength != 8)
		    {
			tempString = "timestamp of data too long: " + bufferTimeLength;
			putMsg(tempString);
		    }
		    for (int i = 0; i < bytes.length; i++) {
			bufferTime[i] = bytes[i];
		    }
		    break;
		case BUFFER_DATA:
		    // A single buffer read brings some samples with set of
		    // times.
		    // Construct a big buffer and process it later on.
		    index = bufferOffset;
		    // Bytes are appended at bufferOffset, so dataBuffer must already be allocated by
		    // allocate_data_buffer and have room for the reply.
		    for (int i = 0; i < bytes.length; i++) {
			// build a large buffer where data readings are
			// stored
			dataBuffer[index++] = bytes[i];
		    }
		    bufferOffset += bytes.length;
		    break;
		default:
		    break;
		}
	    }
	}
    }

    /**
     * Reads everything needed before a timestamp can be chosen, in order: header size, header
     * text, timestamp list size, then the list itself, because each read's length comes from the
     * one before. It runs on the timer thread. On a read failure it sets daqFlag to -1 and returns
     * early, so myUpdater does not advance. Otherwise it leaves the parsed header and timeMenu
     * behind and sizes dataBuffer from the header.
     */
    void processTransrec() {

	int k;
	int index;

	// establish the context of the data acq from the transrec entry, ie EA5.RAWSIZE, EA5.RAWTEXT,
	// EA5.RAWTIMES EA5.RAWTSIZE, EA5.BUFFERVALUE, EA5.BUFFERREQ, EA5.BUFFERTIME, EA5.BUFFERDATA

	// index is the position of the selected transrec in the list
	index = transrecIndex;

	// The order must match the step constants, since each step reads devices[acqStep].
	k = 0;
	devices[k++] = D_Size[index];
	devices[k++] = D_Text[index];
	devices[k++] = T_Size[index];
	devices[k++] = T_Text[index];
	devices[k++] = B_Flag[index];
	devices[k++] = B_Request[index];
	devices[k++] = B_Timestamp[index];
	devices[k++] = B_Data[index];

	// initialize error flag and error count
	globalError = 0;
	// Reset together with globalError so a failure left from an earlier transrec does not stop
	// this one.
	errorCount = 0;

	// read the header section
	acqStep = DESCRIPTION_SIZE;
	lengths[acqStep] = 0;
	offsets[acqStep] = 0;
	statusLabel.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT,
		DateFormat.MEDIUM).format(new Date()));
	putMsg("Reading header size");
	try {
	    // The size devices are read directly, not through initJob, and the value is cast to int,
	    // dropping any fraction.
	    int size = (int) DIO.getDevice(devices[acqStep]).getAnalog();
	    headerSize = size;
	    if (size != headerSize) {
		String msg = new String("headerSize mismatch: " + headerSize + ", " + size);
		putMsg(msg);
		JControlsMessageBox.showMessage(JOptionPane.INFORMATION_MESSAGE, msg, " ");
	    }
	} catch (Exception e) {
	    String msg = new String(selectedTransrec + " header size "
		+ e.getMessage());
	    putMsg(msg);
	    JControlsMessageBox.showMessage(JOptionPane.INFORMATION_MESSAGE, msg, " ");
	    log.log(Level.WARNING, msg);
	    daqFlag = -1;
	    return;
	}
	// Rounds up to a multiple of four: 37 becomes 40, and 40 stays 40.
	if (headerSize % 4 != 0) {
	    headerSize = (headerSize - headerSize % 4) + 4;
	}

	putMsg("header size: " + headerSize);
	acqStep = DESCRIPTION_TEXT;
	// The reply to this read must be exactly headerSize bytes, or RawDataUpdate reports the
	// mismatch.
	lengths[acqStep] = headerSize;
	offsets[acqStep] = 0;
	statusLabel.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT,
		DateFormat.MEDIUM).format(new Date()));
	putMsg("Reading header");
	app.initJob(devices[acqStep], lengths[acqStep], offsets[acqStep]);
	app.startJob();
	if (globalError != 0) {
	    daqFlag = -1;
	    return;
	}
	putMsg("Parsing header");
	// parseHeader must run first, because allocate_data_buffer sizes the buffer from
	// number_of_channels, data_type_table and data_pts_per_chan.
	parseHeader(headerString);
	allocate_data_buffer();

	acqStep = TIMESTAMPS_SIZE;
	lengths[acqStep] = 0;
	offsets[acqStep] = 0;
	statusLabel.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT,
		DateFormat.MEDIUM).format(new Date()));
	putMsg("Read size of all the timestamps");
	try {
	    int size = (int) DIO.getDevice(devices[acqStep]).getAnalog();
	    timestampSize = size;
	    if (size != timestampSize) {
		String msg = "timestamp size mismatch: " + timestampSize + ", " + size;
		putMsg(msg);
		JControlsMessageBox.showMessage(JOptionPane.INFORMATION_MESSAGE, msg, " ");
	    }
	} catch (AcnetException e) {
	    // Only AcnetException is caught at this step, while the header size step catches any
	    // Exception.
	    String msg = new String(selectedTransrec + " timestamps size "
		    + e.getMessage());
	    putMsg(msg);
	    JControlsMessageBox.showMessage(JOptionPane.INFORMATION_MESSAGE, msg, " ");
	    log.log(Level.WARNING, msg);
	    daqFlag = -1;
	    return;
	}
	statusLabel.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT,
		DateFormat.MEDIUM).format(new Date()));
	putMsg("Read all the timestamps");
	acqStep = TIMESTAMPS_DATA;
	lengths[acqStep] = timestampSize;
	offsets[acqStep] = 0;
	// No error check follows this read. A non-zero globalError is handled after the tick by
	// myUpdater, which then drops to DO_NOT.
	app.initJob(devices[acqStep], lengths[acqStep], offsets[acqStep]);
	app.startJob();
	statusLabel.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT,
		DateFormat.MEDIUM).format(new Date()));
	putMsg("Finished processing transrec");
	return;
    } // end processTransrec()

    /**
     * Expects each label and each value in its own angle brackets, as <NUMBER OF CHANNELS><4>,
     * with ten label and value pairs in header_values order. Splitting on < gives an empty first
     * piece plus twenty sections, hence the check for 21. Values are stored by position (slot),
     * not by matching label text, and slot 0, the device type, is not stored. After the loop, the
     * time scale is derived from the frequency and point counts.
     */
    void parseHeader(String inString) {

	String token1;
	String token2;
	String header_values[] = { "DEVICE TYPE",
		    "NUMBER OF CHANNELS", "DAQ FREQUENCY",
		    "NUMBER OF DATA POINTS PER CHAN",
		    "NUMBER OF PRE TRIG DATA POINTS", "CHANNEL LABELS",
		    "CHANNEL UNITS", "CHANNEL DATA TYPE", "CHANNEL OFFSET",
		    "CHANNEL SCALE FACTOR" };

	Pattern p1 = Pattern.compile("<");
	Pattern p2 = Pattern.compile(">");
	Pattern comma = Pattern.compile(",");

	boolean found = p1.matcher(inString).find();
	if (!found) {
	    putMsg("No match found.");
	    return;
	}
	int l = 0;
	String[] out1 = p1.split(inString);
	int space = out1.length;
	// With any other count the header is not parsed, and every header field keeps its previous
	// value.
	if (space != 21) {
	    putMsg("Missing header sections; only " + space
		    + " found");
	    return;
	}
	// get the number of label/value pairs in inString
	int pairs = (out1.length - 1) >> 1;
	// declare string array for pairs we parsed
	String[][] strings2Dim = new String[pairs][2];
	int slot;
	int jj;
	// parse out each section of the header
	jj = 0;
	slot = 0;
	for (String word : out1) {
	    if (word.length() == 0) {
		continue;
	    } // skip null matches

	    String[] out = p2.split(word + ">"); // maximum is 2 pieces
	    // 0 is the label or value text of this section
	    strings2Dim[slot][jj] = out[0];

	    // A section with commas is a per-channel list; one without is a single value kept whole.
	    String[] out2 = comma.split(out[0]);
	    String[] parsedValues = new String[out2.length];

	    if (out2.length == 1) {
		parsedValues[0] = out[0];
	    } // pure string not csv

	    else {
		// check to verify the count of elements we found in the header section
		if (l == 0) {
		    // The first list sets the expected field count l. If the channel count read earlier is
		    // larger, it is lowered to l: 4 channels but three labels gives 3 channels. Later
		    // lists of another length are only reported.
		    l = out2.length;
		    // must be at least as many text fields as channels claimed
		    if (number_of_channels > l) {
			putMsg("too few text fields");
			number_of_channels = l;
		    }
		} else {
		    if (out2.length != l) {
			String msg = ( "length mismatch: " + l + ", "
				+ out2.length );
			putMsg( msg );
			JControlsMessageBox.showMessage(JOptionPane.INFORMATION_MESSAGE, msg, " ");
		    }
		}

		int count = 0; // now parse out each of the fields in this section, as comma delineated
		for (String z : out2) {

		    parsedValues[count] = z;
		    count++;
		}
		if (max_i < count) {
		    max_i = count;
		    String tempString = "max labels defined = " + max_i;
		    putMsg(tempString);
		}
	    } // end parse out values for this section
	    // jj is 0 for a label section and 1 for its value, so storing happens only on value
	    // sections, and slot advances after each pair.
	    if (jj == 1) // second element of each pair holds the values
	    {
		token1 = header_values[slot];
		token2 = strings2Dim[slot][0];
		int ret = token1.compareTo(token2);

		switch (slot) // save the various categories
		{
		case 1: {
		    // Read before any per-channel section, so the arrays in cases 5 to 9 are sized by it.
		    number_of_channels = Integer.valueOf(parsedValues[0]).intValue();
		    break;
		}
		case 2: {
		    daq_frequency = Integer.valueOf(parsedValues[0]).intValue();
		    break;
		}
		case 3: {
		    data_pts_per_chan = Integer.valueOf(parsedValues[0]).intValue();
		    break;
		}
		case 4: {
		    pre_trig_data_pts = Integer.valueOf(parsedValues[0]).intValue();
		    break;
		}
		case 5: {
		    channel_labels = new String[number_of_channels];
		    for (int i = 0; i < number_of_channels; i++) {
			channel_labels[i] = parsedValues[i];
		    }
		    break;
		}
		case 6: {
		    unit_labels = new String[number_of_channels];
		    for (int i = 0; i < number_of_channels; i++) {
			unit_labels[i] = parsedValues[i];
		    }
		    break;
		}
		case 7: {
		    data_type_table = new int[number_of_channels];
		    for (int i = 0; i < number_of_channels; i++) {
			data_type_table[i] = Integer.valueOf(
				parsedValues[i]).intValue();
		    }
		    break;
		}
		case 8: {
		    offset_table = new double[number_of_channels];
		    for (int i = 0; i < number_of_channels; i++) {
			offset_table[i] = Double.valueOf(parsedValues[i]).doubleValue();
		    }
		    break;
		}
		case 9: {
		    scale_factor_table = new double[number_of_channels];
		    for (int i = 0; i < number_of_channels; i++) {
			try {
			    scale_factor_table[i] = (double) Float.valueOf(
				    parsedValues[i]).floatValue();
			} catch (Exception e) {

			    // invalid number: reuse the previous scale factor
			    if (i == 0) {
				scale_factor_table[i] = 0.0;
			    } else {
				scale_factor_table[i] = scale_factor_table[i - 1];
				String tempString = "Invalid fp number = " + parsedValues[i];
				putMsg(tempString);
			    }
			}
		    }
		    break;
		}
		default: {
		    break;
		}
		}
	    }
	    jj++;
	    if (jj > 1) {
		jj = 0;
		slot++;
	    }
	} // end for

	// With daq_frequency 1000, 5000 points and 1000 pre-trigger points, the increment is 0.001,
	// data_min_time is -1.0 and data_max_time is 4.0, and the user window is reset to that full
	// span. The division is in double, so a frequency of 0 yields infinite or NaN times rather
	// than an exception.
	time_increment = 1;
	time_increment /= (double) daq_frequency;
	data_min_time = -1 * pre_trig_data_pts;
	data_min_time /= (double) daq_frequency;
	user_min_time = data_min_time;
	data_max_time = (double) (data_pts_per_chan - pre_trig_data_pts);
	data_max_time /= (double) daq_frequency;
	user_max_time = data_max_time;
	return;
    }

    /**
     * Writes the given bytes, unscaled, to devices[acqStep] with a one-shot setting job; the
     * caller sets acqStep to BUFFER_FLAG or BUFFER_REQUEST first. The status arrives in
     * settingComplete. A failure is reported, but the caller moves to its next state anyway.
     */
    void setFlag(byte[] data) {

	Integer ii = new Integer(0);

	ii = ii.valueOf(0);

	UserSettingSource usource = new UserSettingSource(this);
	AcceleratorDisposition adisp = new AcceleratorDisposition();
	adisp.enableSettings(true);
	AcceleratorDevicesItem item = new AcceleratorDevicesItem();
	item.unscaleSettings(false);

	int length = data.length;
	AcceleratorDevice dev = new AcceleratorDevice(devices[acqStep],
		13, length, 0, new SettingHolder(
			data));
	item.addDevice(dev);

	OnceImmediateEvent oevent = new OnceImmediateEvent();

	DaqUser daqUser = null;
	// The user comes from the application's support object rather than the one initJob builds for
	// reads.
	daqUser = (DaqUser) ApplicationManager.getDaeSupport().getDaqUser();

	DaqJobControl jobControl = new DaqJobControl();

	DaqJob job = new DaqJob(usource, adisp, item, oevent,
		daqUser, jobControl);

	try {
	    job.start();
	    job.waitForSetup();
	    job.waitForCompletion();
	} catch (Exception e) {
	    String msg = new String("Exception performing setting job" + e.getMessage());
	    putMsg(msg);
	    JControlsMessageBox.showMessage(JOptionPane.INFORMATION_MESSAGE, msg, " ");
	    log.log(Level.SEVERE, msg);
	}
    }

    /**
     * Only reports a failed setting. globalError is not touched, so the state machine keeps going,
     * and the following flag read shows whether the write took effect.
     */
    @Override
    public void settingComplete(WhatDaq item, int cycle, int status,
	    Date date, CollectionContext collectionContext) {
	if (status != 0) {
	    putMsg(new Date() + ": setting failed " + AcnetError.getText(status));
	}
    }

    // handles selections from the transrec, timestamp and channel menus
    public class myActionEvent implements ActionListener {
	/**
	 * Which combo kind this listener serves: DO_TRANSREC, DO_TIMESTAMPS, or 3 for the channel
	 * menus.
	 */
	int whichActionEvent;

	myActionEvent(int whichMenu) {
	    super();
	    whichActionEvent = whichMenu;
	}

	/**
	 * Runs on the Swing thread and only records the choice and sets daqFlag; the reading is left
	 * to the next timer tick.
	 */
	@Override
	public void actionPerformed(ActionEvent event) {

	    JComboBox combo = (JComboBox) (event.getSource());
	    int i = -1;
	    i++;
	    int index1 = combo.getSelectedIndex();
	    i++;
	    switch (whichActionEvent) {
	    case DO_TRANSREC:
		newTransrecSelection = (String) (combo.getSelectedItem());
		newTransrecItem = combo.getSelectedIndex();
		transrecIndex = newTransrecItem;

		selectedTransrec = new String(transrecItem[transrecIndex]);
		daqFlag = DO_TRANSREC;
		// remove previous timestampMenu to get ready for next one
		if (timestampMenu != null) {
		    // -2 stops myUpdater from opening the popup of the menu being removed; DO_TIMESTAMPS
		    // builds a new one after the read.
		    newTimestampItem = -2;
		    topPanel.remove(timestampMenu);
		    timestampMenu = null;
		}
		break;
	    case DO_TIMESTAMPS:
		// Items are Date objects because the menu is built from timeMenu.
		newTimestampSelection = (Date) (combo.getSelectedItem());
		newTimestampItem = combo.getSelectedIndex();
		timestampIndex = newTimestampItem;

		int sFlag = DateFormat.MEDIUM;
		DateFormat df = DateFormat.getDateTimeInstance(sFlag,
			DateFormat.MEDIUM);
		selectedTimeStamp = df.format(timeMenu[timestampIndex]);
		// Starts the buffer request sequence for this timestamp.
		daqFlag = DO_CLEAR_FLAG;
		break;
	    // Finds the changed row by identity among the eight menus. Index 0 clears the slot; any
	    // other index n assigns channel n-1 and seeds its limits from that channel's data range.
	    case 3: // channel menus
		for (int i1 = 0; i1 < 8; i1++) {
		    if (channelMenu[i1] == (JComboBox) event.getSource()) {
			if (index1 == 0) {
			    String msg = ("Removed Trace #" + (i1 + 1));
			    putMsg(msg);
			    trace_channel_number[i1] = -1;
			    minValue[i1].setText("                    ");
			    minValue[i1].setEditable(false);
			    maxValue[i1].setText("                    ");
			    maxValue[i1].setEditable(false);
			    // doPlotDisplay and the HORZ TILE handler recount occupied slots from
			    // trace_channel_number rather than relying on this running count.
			    trace_count--;
			    if (trace_count <= 0) {
				htileButton.setEnabled(false);
				plotButton.setEnabled(false);
				resetButton.setEnabled(false);
				plotWinButton.setEnabled(false);
			    }
			} else {
			    newChannelSelection = (String) combo.getSelectedItem();
			    int chan = index1 - 1;
			    trace_channel_number[i1] = chan;
			    String tempString = ( "Added Trace #" + (i1 + 1) + " with Channel " + newChannelSelection );
			    putMsg( tempString );
			    trace_user_min_value[i1] = min_value[chan];
			    trace_user_max_value[i1] = max_value[chan];

			    minValue[i1].setText(String.format("%5.4g",
				    min_value[chan]));
			    minValue[i1].setEditable(true);
			    maxValue[i1].setText(String.format("%5.4g",
				    max_value[chan]));
			    maxValue[i1].setEditable(true);
			    trace_count++;
			    htileButton.setEnabled(true);
			    plotButton.setEnabled(true);
			    resetButton.setEnabled(true);
			    plotWinButton.setEnabled(true);
			}
			break;
		    }
		}
		break;
	    default:
		break;
	    }
	}
    }

    /**
     * Buttons are told apart by identity, each with its own if, so only the matching block runs.
     * These handlers change fields and flags, and any chart is drawn on a later timer tick.
     */
    public class myButtonEvent implements ActionListener {
	myButtonEvent() {
	}

	@Override
	public void actionPerformed(ActionEvent event) {
	    String msg;

	    JButton b = (JButton) event.getSource();

	    if (b == plotButton) {
		// The plot is drawn by myUpdater, which first reads the typed limits through readLimits.
		daqFlag = DO_PLOT;
		msg = ("PLOT button pressed");
		putMsg(msg);
	    }
	    if (b == plotWinButton) {
		if (plotWinToUse == 1) {
		    plotWinToUse = 2;
		    plotWinButton.setText("PLOT WIN B");
		} else {
		    plotWinToUse = 1;
		    plotWinButton.setText("PLOT WIN A");
		}

		msg = ("PLOT Win X button pressed");
		putMsg(msg);
	    }
	    // Stacks the traces in equal bands. With n traces, the k-th occupied slot (from 0) gets an
	    // axis n times its own data range r, from min - r(n-1-k) to max + r k, so its data sits in
	    // the k-th band from the top. Two traces each spanning 0 to 1 get axes -1..1 and 0..2,
	    // filling the upper and lower halves. A flat channel (r = 0) gets equal min and max, which
	    // readLimits reports.
	    if (b == htileButton) {
		msg = "HORZ TILE button pressed";
		putMsg(msg);
		user_min_time = data_min_time;
		timeValue[0].setText(String.format("%5.4g", user_min_time));
		user_max_time = data_max_time;
		timeValue[1].setText(String.format("%5.4g", user_max_time));
		int traceCount = 0;
		for (int traceNum1 = 0; traceNum1 < 8; traceNum1++) {
		    if(trace_channel_number[traceNum1] >= 0) traceCount++;
		}
		double delta;

		int traceNum		    = -1;
		int chan;

		for (int i1 = 0; i1 < 8; i1++) {
		    chan = trace_channel_number[i1];
		    if (chan >= 0) {
			traceNum++;
			delta = (max_value[chan] - min_value[chan]) * traceCount;
			switch (traceNum) {
			case 0:
			    trace_user_max_value[i1] = max_value[chan];
			    trace_user_min_value[i1] = min_value[chan] - (delta / traceCount)* (traceCount-1);
			    break;
			case 1:
			    trace_user_max_value[i1] = max_value[chan]
				+ (delta / traceCount) * 1;
			    trace_user_min_value[i1] = min_value[chan] - (delta / traceCount)* (traceCount-2);
			    break;
			case 2:
			    trace_user_max_value[i1] = max_value[chan]
				+ (delta / traceCount) * 2;
			    trace_user_min_value[i1] = min_value[chan] - (delta / traceCount)* (traceCount-3);
			    break;
			case 3:
			    trace_user_max_value[i1] = max_value[chan]
				+ (delta / traceCount) * 3;
			    trace_user_min_value[i1] = min_value[chan] - (delta / traceCount)* (traceCount-4);
			    break;
			case 4:
			    trace_user_max_value[i1] = max_value[chan]
				+ (delta / traceCount) * 4;
			    trace_user_min_value[i1] = min_value[chan] - (delta / traceCount)* (traceCount-5);
			    break;
			case 5:
			    trace_user_max_value[i1] = max_value[chan]
				+ (delta / traceCount) * 5;
			    trace_user_min_value[i1] = min_value[chan] - (delta / traceCount)* (traceCount-6);
			    break;
			case 6:
			    trace_user_max_value[i1] = max_value[chan]
				+ (delta / traceCount) * 6;
			    trace_user_min_value[i1] = min_value[chan] - (delta / traceCount)* (traceCount-7);
			    break;
			// Reachable only with eight traces, where traceCount-1 is 7, so this matches the
			// pattern of the other cases.
			case 7:
			    trace_user_max_value[i1] = max_value[chan]
				+ (delta / traceCount) * (traceCount-1);
			    trace_user_min_value[i1] = min_value[chan];
			    break;
			default:
			    break;
			}
			minValue[i1].setText(String.format("%5.4g",
				trace_user_min_value[i1]));
			maxValue[i1].setText(String.format("%5.4g",
				trace_user_max_value[i1]));
		    }
		}
		getContentPane().repaint();
		// A repaint is queued only when idle, so a running sequence is not cut off.
		if (daqFlag == DO_NOT) {
		    daqFlag = DO_REPAINT;
		}
	    }

	    if (b == abortButton) {
		// Read by the DO_READ_DATA loop before each segment.
		stopFlag = true;

		msg = "ABORT button pressed";
		putMsg(msg);
	    }
	    if (b == resetButton) {
		msg = "RESET button pressed";
		putMsg(msg);

		// Restores the full time span and each trace's own data range, discarding tiled or typed
		// limits.
		user_min_time = data_min_time;
		timeValue[0].setText(String.format("%5.4g", user_min_time));
		user_max_time = data_max_time;
		timeValue[1].setText(String.format("%5.4g", user_max_time));
		int chan;
		for (int i1 = 0; i1 < 8; i1++) {
		    chan = trace_channel_number[i1];
		    if (chan >= 0) {
			trace_user_min_value[i1] = min_value[chan];
			minValue[i1].setText(String.format("%5.4g",
				min_value[chan]));
			trace_user_max_value[i1] = max_value[chan];
			maxValue[i1].setText(String.format("%5.4g",
				max_value[chan]));
		    }
		}
		getContentPane().repaint();
		if (daqFlag == DO_NOT) {
		    daqFlag = DO_REPAINT;
		}
	    }
	}
    }

    /**
     * Applies a value when Enter is pressed in a limit or time field, taking the first field that
     * matches by identity and then returning. Text that is not a number throws
     * NumberFormatException out of the listener and leaves the stored value as it was; readLimits,
     * run on PLOT, reports such text instead.
     */
    public class myTextEvent implements ActionListener {

	@Override
	public void actionPerformed(ActionEvent event) {
	    JTextField text = (JTextField) event.getSource();
	    String string = text.getText();

	    text.setSelectedTextColor(Color.RED);
	    text.setText(string);

	    for (int i = 0; i < 8; i++) {
		if (minValue[i] == (JTextField) event.getSource()) {
		    string = minValue[i].getText();
		    trace_user_min_value[i] = Double.parseDouble(string);
		    String tempString = ( "Min Text entry made " + trace_user_min_value[i] );
		    putMsg(tempString);
		    minValue[i].setSelectedTextColor(Color.green);
		    minValue[i].setText(string);
		    getContentPane().repaint();
		    return;
		}
	    }

	    for (int i = 0; i < 8; i++) {
		if (maxValue[i] == (JTextField) event.getSource()) {
		    string = maxValue[i].getText();
		    trace_user_max_value[i] = Double.parseDouble(string);
		    maxValue[i].setSelectedTextColor(Color.green);
		    maxValue[i].setText(string);
		    getContentPane().repaint();
		    return;
		}
	    }
	    if (timeValue[0] == (JTextField) event.getSource()) {
		string = timeValue[0].getText();
		user_min_time = Double.parseDouble(string);
		String tempString = ( "user min time = " + user_min_time );
		putMsg(tempString);
		timeValue[0].setSelectedTextColor(Color.green);
		timeValue[0].setText(string);
		getContentPane().repaint();
		return;
	    }

	    if (timeValue[1] == (JTextField) event.getSource()) {
		string = timeValue[1].getText();
		user_max_time = Double.parseDouble(string);
		String tempString = ( "user max time = " + user_max_time );
		putMsg(tempString);
		timeValue[1].setSelectedTextColor(Color.green);
		timeValue[1].setText(string);
		getContentPane().repaint();
		return;
	    }
	}
    }

    /**
     * Computes each channel's sample width from its type and lays out one interleaved frame. For
     * types 0, 4 and 6, the widths are 4, 2 and 8 and data_index is 0, 4, 6, 14; with 1000 points
     * that is 14,000 bytes. That needs two 8000-byte segments, so 16,000 bytes are allocated. When
     * the total is not positive it returns without allocating, keeping the buffer and counts of
     * the previous record.
     */
    void allocate_data_buffer() {

	// calculate length based on number of data points per channel
	double expected_length;
	double dbl_buffer_count;
	int buffer_length_per_channel;
	int data_length;
	data_index = new int[number_of_channels + 1];
	data_index[0] = 0;
	expected_length = 0;

	// data_type specifies the format in which each sample will be
	// stored for that channel
	for (int i = 0; i < number_of_channels; i++) {
	    switch (data_type_table[i]) {
	    case 0: // 4 bytes
	    case 1: // 4 bytes
	    case 2: // 4 bytes
	    case 3: // 4 bytes
		data_length = 4;
		break;
	    case 4: // 2 bytes
	    case 5: // 2 bytes
		data_length = 2;
		break;
	    case 6: // 8 bytes
		data_length = 8;
		break;
	    default:
		data_length = 0;
	    }
	    buffer_length_per_channel = data_length * data_pts_per_chan;
	    data_index[i + 1] = data_index[i] + data_length;
	    expected_length = expected_length + buffer_length_per_channel;
	}
	if (expected_length <= 0) {
	    return;
	}
	buffer_length = (int) expected_length;
	// The total is a sum of integers, so a fraction appears only when it exceeds Integer.MAX_VALUE
	// and the cast saturates; such a buffer is not allocated.
	if (expected_length-buffer_length > 0){
	    return;
	}
	
	// The segment size also sets the byte ranges requested in DO_READ_DATA.
	lengths[BUFFER_DATA] = 8000;
	dbl_buffer_count = expected_length / lengths[BUFFER_DATA];
	buffer_count = (int) dbl_buffer_count;
	// Rounds the segment count up, so 1.75 becomes 2.
	if(dbl_buffer_count-buffer_count > 0){
	    buffer_count++;
	}
	if( buffer_count <= 0) return;
	double expected_allocated_length = (double)(buffer_count * (lengths[BUFFER_DATA]));
	allocated_length = (int)expected_allocated_length;
	dataBuffer = new byte[allocated_length];
	return;
    }

    /**
     * Timer task that runs one acquisition step per tick according to daqFlag, then updates the
     * status label from globalError and the new flag.
     */
    class myUpdater extends TimerTask {

	@Override
	public void run() {

	    // -1 reopens the transrec menu on every tick while it is closed and nothing has been
	    // chosen. The timestamp menu is opened only once, since its flag drops to -2 at once.
	    if (newTransrecItem == -1 && (!transrecMenu.isPopupVisible())) {
		transrecMenu.showPopup();
	    }
	    if (newTimestampItem == -1 && (!timestampMenu.isPopupVisible())) {
		newTimestampItem = -2;
		timestampMenu.showPopup();
	    }

	    // DO_NOT and the failure value -1 leave the machine idle until a listener sets a new flag.
	    if (daqFlag < DO_INIT)
		return;

	    if (daqFlag != DO_INIT) {
		statusLabel
			.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT,
				DateFormat.MEDIUM).format(new Date()));
	    }
	    getContentPane().repaint();
	    String msg;
	    switch (daqFlag) {
	    case DO_INIT:
		pgm_ini();
		// -1 opens the transrec popup on the following ticks.
		newTransrecItem = -1;
		newTimestampItem = -2;
		daqFlag = DO_NOT;
		break;

	    case DO_TRANSREC:

		// read the description and timestamps of the selected transrec
		progressBar.setIndeterminate(true);
		String tempString = "Selected Transrec " + newTransrecSelection;
		putMsg(tempString);
		log.log(Level.INFO, newTransrecSelection);
		panelCleanup();
		processTransrec();
		progressBar.setIndeterminate(false);
		// processTransrec sets -1 on failure, so only a complete read moves on to the timestamp
		// menu.
		if (daqFlag > DO_INIT) {
		    daqFlag = DO_TIMESTAMPS;
		}
		break;

	    case DO_TIMESTAMPS:

		// set up the menu for timestamps
		panelCleanup();
		// The menu shows timeMenu, whose first entry is the last record of the device's list.
		timestampMenu = new JComboBox(timeMenu);
		timestampMenu.addActionListener(timestampSelection);
		topPanel.add(timestampMenu);

		getContentPane().repaint();

		timestampIndex = 0;
		// -1 asks the next tick to open the new menu.
		newTimestampItem = -1;

		daqFlag = DO_NOT;
		break;

	    // Buffer request handshake, one step per tick. Clear the flag device, read it back until
	    // it is zero (DO_READ_FLAG), and write the chosen timestamp to the request device. Then
	    // poll the flag until it is non-zero, and read the buffer timestamp and the data.
	    case DO_CLEAR_FLAG:

		progressBar.setIndeterminate(true);

		String date = newTimestampSelection.toString();
		tempString = "Selected Timestamp " + date;
		putMsg(tempString);
		log.log(Level.INFO, date);
		panelCleanup();

		// prior to reading the buffer flag, clear it
		acqStep = BUFFER_FLAG;
		byte[] data = { 0, 0, 0, 0 };
		setFlag(data);
		// Goes to DO_READ_FLAG even if the write failed; that read decides whether to continue.
		daqFlag = DO_READ_FLAG;
		break;

	    case DO_WRITE_REQUEST:
		acqStep = BUFFER_REQUEST;
		byte[] timestamp = new byte[8];
		// timeMenu is reversed, so menu index n is the n-th record from the end: with 24 bytes,
		// index 0 gives bytes 16 to 23 and index 2 gives bytes 0 to 7. The bytes are written as
		// stored, without the half swap used for display.
		int bp = timeData.length-(8*timestampIndex) - 8;
		for (int i = 0; i < 8; i++) {
		    timestamp[i] = timeData[bp++];
		}
		timeBytes = timestamp;
		setFlag(timestamp);
		daqFlag = DO_READ_FLAG_AGAIN;
		break;

	    case DO_READ_FLAG_AGAIN:
		acqStep = BUFFER_FLAG;
		lengths[acqStep] = 0;
		offsets[acqStep] = 0;
		// Preset to 0 so that without a fresh non-zero reply the state stays here. There is no
		// limit: it keeps reading once a second until the flag changes or an error sets
		// globalError.
		bufferFlag = 0;
		// start the job, requesting retrieval of the data
		app.initJob(devices[acqStep], lengths[acqStep],
			offsets[acqStep]);
		app.startJob();
		if (bufferFlag != 0) {
		    daqFlag = DO_READ_TIMESTAMP;
		} else {
		    putMsg("Still waiting");
		}
		break;

	    case DO_READ_TIMESTAMP:
		acqStep = BUFFER_TIMESTAMP;
		lengths[acqStep] = 100;
		offsets[acqStep] = 0;
		// start the job, requesting retrieval of the data
		app.initJob(devices[acqStep], lengths[acqStep],
			offsets[acqStep]);
		app.startJob();

		// compare the timestamp we got, with what we requested
		for (int i = 0; i < 8; i++) {
		    if (bufferTime[i] != timeData[i+(8*timestampIndex)]) {
			putMsg("data buffer timestamp mismatch");
			break;
		    }
		}
		daqFlag = DO_READ_DATA;
		break;

	    case DO_READ_DATA:
		// start of data buffer given in raw format
		progressBar.setIndeterminate(false);
		progressBar.setValue(0);
		progressBar.setStringPainted(true);
		stopFlag = false;
		abortButton.setEnabled(true);

		// Unlike the earlier steps, the data is read through DIODMQ rather than RawDataUpdate, and
		// each returned integer is copied into dataBuffer as a byte.
		acqStep = BUFFER_DATA;
		offsets[acqStep] = 0;
		bufferOffset = 0;

		// read the entire buffer in chunks of up to 8000 bytes
		int index1 = 0;
		int len = buffer_count;
		maxNumErrs = 10;
		putMsg("Started read of buffers");
		// Reads buffer_count segments in order; the loop ends early when ABORT sets stopFlag or an
		// exception is caught.
		for (int i1 = index1; (i1 < len) && (!stopFlag); i1++) {
		    try {
			// Percent of segments done before this one: with 2 segments the bar reads 0 and then
			// 50.
			progressBar.setValue((int) (100.0f * i1 / len));
			msg = new String((i1) + "/" + len);
			statusLabel
				.setText(DateFormat.getDateTimeInstance(
					DateFormat.SHORT,
					DateFormat.MEDIUM).format(new Date()));
			progressBar.setString(msg);
			putMsg(new String("Reading " + msg));

			// read each segment of size lengths[BUFFER_DATA]
			String nodeName = String.format(devices[acqStep] + "{%d:%d}.RAW@I",
				Integer.valueOf(i1 * lengths[acqStep]), Integer.valueOf((i1 + 1) * lengths[acqStep] - 1));
			// The name built above asks for an inclusive byte range of the device, so segment 1 of
			// 8000 bytes requests {8000:15999}.
			TimedNumber reading = DIODMQ.readDevice(nodeName);
			if (!(reading instanceof TimedIntegerArray)) {
			    throw new Exception(nodeName
				    + " did not return a TimedIntegerArray, was a "
				    + reading.getClass().getName());
			}
			TimedIntegerArray d = (TimedIntegerArray) reading;

			int k = bufferOffset;
			for (int i3 : d) {
			    dataBuffer[k++] = (byte) i3;
			}

			// Advances by the count actually returned, so segments are packed end to end.
			bufferOffset = bufferOffset + d.getArraySize();
			if (globalError != 0) {
			    if (errorCount < maxNumErrs) {
				// retry this segment
				i1--;
			    } else {
				break;
			    }
			}

		    } catch (Exception e) {
			msg = new String("Error reading data buffer "
				+ e.getMessage());
			putMsg(msg);
			JControlsMessageBox.showMessage(
				JOptionPane.INFORMATION_MESSAGE, msg, " ");
			log.log(Level.WARNING, msg);
			stopFlag = true;
		    }
		}
		progressBar.setValue(0);
		progressBar.setStringPainted(false);
		putMsg("Finished read of buffers");
		statusLabel
			.setText(DateFormat.getDateTimeInstance(
				DateFormat.SHORT,
				DateFormat.MEDIUM).format(new Date()));
		abortButton.setEnabled(false);
		// An aborted or failed read is left unextracted, and the machine goes idle.
		if (stopFlag) {
		    stopFlag = false;
		    daqFlag = DO_NOT;
		    break;
		}

		// extract data and create display
		extract_data();

		// Reached only after the whole buffer is in and decoded; the channel display is built on
		// the next tick.
		daqFlag = DO_CHANNEL_MENU;
		break;

	    case DO_CHANNEL_MENU:
		build_channel_display();
		// Reset because the new display starts with all slots empty.
		trace_count = 0;
		daqFlag = DO_NOT;
		break;

	    case DO_PLOT:
		// read the accumulated data to determine display options
		readLimits();
		// readLimits has just applied the typed values, with invalid ones put back to their stored
		// values.
		doPlotDisplay();
		daqFlag = DO_REPAINT;
		break;
	    case DO_REPAINT:
		getContentPane().repaint();
		daqFlag = DO_NOT;
		break;
	    /*
	     * After the flag has been cleared, read the BUFFERFLAG location
	     * before writing the request.
	     */
	    case DO_READ_FLAG:
		acqStep = BUFFER_FLAG;
		lengths[acqStep] = 0;
		offsets[acqStep] = 0;
		// Preset to -1 so that only a reply of 0 moves on to the request write; otherwise this
		// read repeats each tick.
		bufferFlag = -1;
		// start the job, requesting retrieval of the data
		app.initJob(devices[acqStep], lengths[acqStep],
			offsets[acqStep]);
		app.startJob();
		if (bufferFlag == 0) {
		    daqFlag = DO_WRITE_REQUEST;
		} else {
		    putMsg("Buffer flag non-zero");
		}
		break;
	    default:
		break;
	    }

	    // Any error from the step just run stops the sequence here and shows its text. Otherwise
	    // the label shows the time while a step is pending and is blank when idle.
	    if (globalError != 0) {
		daqFlag = DO_NOT;
		statusLabel.setText(AcnetError.getText(globalError));
	    } else if (daqFlag != DO_NOT) {
		statusLabel.setText(DateFormat.getDateTimeInstance(
			DateFormat.SHORT, DateFormat.MEDIUM).format(
			new Date()));
	    } else {
		statusLabel.setText("                    ");
	    }
	    getContentPane().repaint();
	}
    }

    /**
     * Draws the occupied trace slots in frame A or B, chosen by plotWinToUse, creating the frame
     * centered on the screen on first use and replacing its previous chart with a new one. Each
     * trace gets its own Y axis and color, with limits from trace_user_min_value and
     * trace_user_max_value, and the X range runs from user_min_time to user_max_time. With no slot
     * occupied it returns before adding the chart or showing the frame.
     */
    void doPlotDisplay() {
	int chan;
	int traceNum		    = -1;

	Color colorTable[] = new Color[8];
	// Plot colors are indexed by trace order, not by slot: if only slots 3 and 6 are used, they
	// draw blue and red.
	colorTable[0] = Color.blue;
	colorTable[1] = Color.red;
	colorTable[2] = Color.green;
	colorTable[3] = Color.magenta;
	colorTable[4] = Color.cyan;
	colorTable[5] = Color.pink;
	colorTable[6] = Color.orange;
	colorTable[7] = Color.darkGray;

	JFrame framePlot;
	JPanel topPanelPlot;
	Chart  plotChart;

	if (plotWinToUse == 1) {
	    if (framePlot1 == null) {
		framePlot1 = new JFrame("Transient Recorder Plot A");
		framePlot1.setTitle("Transient Recorder Plot A");
		framePlot1.setMinimumSize(new Dimension(600, 450));
		framePlot1.setSize(800, 600);
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		framePlot1.setLocation(
		    (d.width / 2) - (framePlot1.getSize().width / 2),
		    (d.height / 2) - (framePlot1.getSize().height / 2));
	    }
	    // Removing the earlier chart means that replotting into the same window replaces the chart
	    // rather than adding to it.
	    if( plotChart1 != null ){
		framePlot1.getContentPane().remove(plotChart1);
	    }
	    if( topPanelPlot1 != null ){
		framePlot1.getContentPane().remove(topPanelPlot1);
	    }
	    plotChart1 = new Chart();
	    topPanelPlot1 = new JPanel();
	    framePlot = framePlot1;
	    topPanelPlot = topPanelPlot1;
	    plotChart = plotChart1;
	} else {
	    if (framePlot2 == null) {
		framePlot2 = new JFrame("Transient Recorder Plot B");
		framePlot2.setTitle("Transient Recorder Plot B");
		framePlot2.setMinimumSize(new Dimension(600, 450));
		framePlot2.setSize(800, 600);
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		framePlot2.setLocation(
		    (d.width / 2) - (framePlot2.getSize().width / 2),
		    (d.height / 2) - (framePlot2.getSize().height / 2));
	    }
	    if( plotChart2 != null ){
		framePlot2.getContentPane().remove(plotChart2);
	    }
	    if( topPanelPlot2 != null ){
		framePlot2.getContentPane().remove(topPanelPlot2);
	    }
	    plotChart2 = new Chart();
	    topPanelPlot2 = new JPanel();
	    framePlot = framePlot2;
	    topPanelPlot = topPanelPlot2;
	    plotChart = plotChart2;
	}    
	/* add a title panel to this frame */
	JPanel titlePanel = new JPanel();
	titlePanel.setLayout(new GridLayout(1, 2));
	titlePanel.removeAll();

	String panelLabel = "Transient Recorder: " + selectedTransrec;
	titlePanel.add((new JLabel(panelLabel, SwingConstants.LEFT)), 0);

	panelLabel = "Timestamp: " + selectedTimeStamp;
	titlePanel.add((new JLabel(panelLabel, SwingConstants.LEFT)), 1);

	framePlot.getContentPane().setLayout(new BorderLayout());
	framePlot.getContentPane().add(titlePanel, BorderLayout.NORTH);

	// now add chart to this frame
	plotChart.addInteractor(new ZoomInteractorMultiYAxis());
	plotChart.setDoubleBuffered(false);
	plotChart.setAutoAntiAliasing(false);
	plotChart.setAntiAliasingText(false);
	plotChart.setAntiAliasing(false);
	plotChart.setXScaleVisible(true);
	plotChart.setXGridVisible(true);
	plotChart.setLegendPosition("South");
	plotChart.getLegend().setTitle("Plot Channel Legend");
	plotChart.setLegendVisible(true);
	plotChart.getLegend().setBackground(Color.white);

	trace_count = 0;
	for (int i = 0; i < 8; i++) {
	    if (trace_channel_number[i] >= 0){
	        trace_count++;
	    }
	}
	if(trace_count == 0 ){
	    return;
	}
	int numRows = trace_count/2;
	if(trace_count-(numRows*2) > 0) numRows++;

	x_points = new double[data_pts_per_chan];

	// Sample i is at data_min_time + i * time_increment; with the earlier example, sample 0 is at
	// -1.0 and sample 1 at -0.999.
	for (int i = 0; i < data_pts_per_chan; i++) {
	    x_points[i] = data_min_time + (i * time_increment);

	}
	double data_y_points[] = new double[data_pts_per_chan];
	for (int ii = 0; ii < 8; ii++) {
	    chan = trace_channel_number[ii];
	    if (chan >= 0) {
		for (int i = 0; i < data_pts_per_chan; i++) {
		    if ((user_min_time <= x_points[i])
			    && (x_points[i] <= user_max_time)) {
			data_y_points[i] = data_values[chan][i];
		    }
		}
	    }
	}

	traceNum		    = -1;
	for (int traceNum1 = 0; traceNum1 < 8; traceNum1++) {
	    chan = trace_channel_number[traceNum1];
	    if (chan >= 0) {
		traceNum++;

		try {
		    ChartRenderer plotRenderer = null;
		    plotRenderer = new PolylineChartRenderer();
		    // The full channel array goes to the renderer; the time window limits only the X axis
		    // range.
		    plotRenderer.setDataSet(new DefaultDataSet(
			    trace_labels[chan], x_points, data_values[chan]));
		    // The first trace uses the chart's default Y axis, and each later one adds an axis at
		    // index traceNum.
		    if (traceNum > 0) {
			plotChart.addYAxis(true, false);
			plotChart.getYScale(traceNum).synchronizeWith(
				plotChart.getYScale(), true);
			plotChart.addRenderer(traceNum, plotRenderer);
		    } else {
			plotChart.addRenderer(plotRenderer);
		    }

		    plotChart.getXAxis().setMin(user_min_time);
		    plotChart.getXAxis().setMax(user_max_time);
		    plotChart.getXAxis().setVisibleRange(user_min_time,
			    user_max_time);
		    plotChart.getYAxis(traceNum).setMin(
			    trace_user_min_value[traceNum1]);
		    plotChart.getYAxis(traceNum).setMax(
			    trace_user_max_value[traceNum1]);
		    plotChart.getYAxis(traceNum).setVisibleRange(
			    trace_user_min_value[traceNum1],
			    trace_user_max_value[traceNum1]);

		    plotRenderer.getStyle(0).setStrokeColor(colorTable[traceNum]);
		    plotChart.getYScale(traceNum).setForegroundColor(
			    colorTable[traceNum]);
		    plotChart.getYScale(traceNum).setTitleColor(
			    colorTable[traceNum]);
		    plotChart.getYScale(traceNum).getLabelRenderer()
			    .setForeground(colorTable[traceNum]);
		    plotChart.getYScale(traceNum).setTitle(" ");

		} catch (Exception e) {
		    // A failure for one trace is reported, and the rest are still drawn.
		    putMsg("setting up Chart " + e.getMessage());
		    JControlsMessageBox.showMessage(JOptionPane.INFORMATION_MESSAGE,
			    "setting up Chart ", " ");
		}
	    }
	}
	framePlot.getContentPane().add(plotChart, BorderLayout.CENTER);
	framePlot.getContentPane().repaint();
	framePlot.setVisible(true);
    }

    /**
     * Decodes the interleaved buffer: within each sample, channels follow in order, each taking
     * the width of its type. Types 0 to 2 decode as int, 3 as float, 4 and 5 as short and 6 as
     * double. Each value is multiplied by the channel's scale factor and the offset added, so a
     * short of 100 with scale 0.5 and offset -2 gives 48. An unknown type stores just the offset
     * and consumes no bytes. Per-channel min and max are tracked along the way.
     */
    void extract_data() {

	// with the data buffer containing the data, we extract the
	// necessary data points, before going on to set up arrays for
	// plotting and display

	int i_milliseconds;
	int offset;

	int k;

	int index;

	byte[] sample1 = new byte[8];

	data_values = new double[number_of_channels][data_pts_per_chan];
	min_value = new double[number_of_channels];
	max_value = new double[number_of_channels];

	index = 0;

	for (k = 0; k < data_pts_per_chan; k++) {
	    for (i_milliseconds = 0; i_milliseconds < number_of_channels; i_milliseconds++) {
		int i;
		double val = 0;
		double value = 0;

		// Zeroed first so shorter types leave the unused positions at zero.
		for (i = 0; i < 8; i++) {
		    sample1[i] = 0;
		}
		switch (data_type_table[i_milliseconds]) {
		case 0:
		case 1:
		case 2:
		    for (i = 0; i < 4; i++) {
			sample1[i] = dataBuffer[index + i];
		    }
		    value = (double) ToFromBytes.bytes2int(sample1);
		    offset = 4;
		    break;
		case 3:
		    for (i = 0; i < 4; i++) {
			sample1[i] = dataBuffer[index + i];
		    }
		    value = (double) ToFromBytes.bytes2float(sample1);
		    offset = 4;
		    break;
		case 6:
		    for (i = 0; i < 8; i++) {
			sample1[i] = dataBuffer[index + i];
		    }
		    value = ToFromBytes.bytes2double(sample1);
		    offset = 8;
		    break;
		case 4:
		case 5:
		    for (i = 0; i < 2; i++) {
			sample1[i] = dataBuffer[index + i];
		    }
		    value = (double) ToFromBytes.bytes2short(sample1);
		    offset = 2;
		    break;
		default:
		    String tempString1 = "Invalid data type";
		    putMsg(tempString1);
		    offset = 0;
		}
		// scale value by scale factor and offset
		val = (value * scale_factor_table[i_milliseconds]);
		data_values[i_milliseconds][k] = val + offset_table[i_milliseconds];

		// Moves to the next channel's sample in the same frame, or to the next frame after the
		// last channel.
		index = index + offset;

		if (k == 0) {
		    min_value[i_milliseconds] = data_values[i_milliseconds][k];
		    max_value[i_milliseconds] = data_values[i_milliseconds][k];
		} else {
		    if (min_value[i_milliseconds] > data_values[i_milliseconds][k]) {
			min_value[i_milliseconds] = data_values[i_milliseconds][k];
		    }
		    if (max_value[i_milliseconds] < data_values[i_milliseconds][k]) {
			max_value[i_milliseconds] = data_values[i_milliseconds][k];
		    }
		}
	    }
	}
	return;
    }

    /**
     * Writes the decoded data as tab-separated text to transrecData.xls in the working directory.
     * A row of channel labels follows "Time", then a row of units, then one row per sample with
     * its time and each channel's value to seven decimals. Write errors are ignored.
     */
    void print_data() {
	double time_offset;
	int i;

	// start at the earliest data time
	time_offset = data_min_time;
	try {
	    FileWriter fstream = new FileWriter("transrecData.xls");
	    PrintWriter out = new PrintWriter(fstream);
	    out.format("Time");
	    for (i = 0; i < number_of_channels; i++) {
		out.format("\t%s", channel_labels[i]);
	    }
	    out.format("%n");

	    // The units row starts with a tab so each unit sits under its label.
	    for (i = 0; i < number_of_channels; i++) {
		out.format("\t%s", unit_labels[i]);
	    }
	    out.format("%n");

	    for (i = 0; i < data_pts_per_chan; i++) {
		out.format("%16.7f", time_offset);
		for (int j = 0; j < number_of_channels; j++) {
		    out.format("\t%16.7f", data_values[j][i]);
		}
		out.format("%n");
		time_offset = time_offset + time_increment;
	    }
	    out.close();
	} catch (IOException e) {
	}
    }

    /**
     * Returns the value, the pattern and the formatted text separated by two spaces;
     * customFormat("###.##", 123456.789) gives "123456.789  ###.##  123456.79".
     */
    public static String customFormat(String pattern, double value) {
	DecimalFormat myFormatter = new DecimalFormat(pattern);
	String output = myFormatter.format(value);
	return value + "  " + pattern + "  " + output;
    }

    /**
     * Prints sample DecimalFormat results to standard output.
     */
    public static void formatTest() {
	System.out.println(customFormat("##########.#########", -123456.789));
	System.out.println(customFormat("###,###.###", 123456.789));
	System.out.println(customFormat("###.##", 123456.789));
	System.out.println(customFormat("000000.000", 123.78));
	double myNumber = 12345.67;
	System.out.println(customFormat("$###,###.###", myNumber));
    }

    /**
     * Copies the typed limits into the trace and time fields before plotting, reading only
     * occupied slots. Unparsable text is reported and replaced by the stored value. A minimum not
     * below its maximum is reported but kept, so the plot still goes ahead.
     */
    public void readLimits() {
	// reads user fields, and if they are valid, adjusts current
	// settings

	String inputString;
	String tempString;

	for (int i = 0; i < 8; i++) {
	    if (trace_channel_number[i] == -1)
		continue;

	    inputString = minValue[i].getText();
	    try {
		Double value = Double.parseDouble(inputString);
		if (trace_user_min_value[i] != value) {
		    trace_user_min_value[i] = value;
		    minValue[i].setText(inputString);

		    tempString = "New trace min value = " + value;
		    putMsg(tempString);
		}
	    } catch (Exception e) {
		String msg = new String("(" + (i + 1)
			+ ") Invalid min channel value = " + inputString);
		putMsg(msg);
		JControlsMessageBox.showMessage(JOptionPane.INFORMATION_MESSAGE, msg,
			" ");
		minValue[i].setText(String.format("%5.4g",
			trace_user_min_value[i]));
	    }

	    inputString = maxValue[i].getText();
	    try {
		Double value = Double.parseDouble(inputString);
		if (trace_user_max_value[i] != value) {
		    trace_user_max_value[i] = value;
		    maxValue[i].setText(inputString);

		    tempString = "New trace max value = " + value;
		    putMsg(tempString);
		}
	    } catch (Exception e) {
		String msg = new String("(" + (i + 1)
			+ ") Invalid max channel value = " + inputString);
		putMsg(msg);
		JControlsMessageBox.showMessage(JOptionPane.INFORMATION_MESSAGE, msg,
			" ");
		maxValue[i].setText(String.format("%5.4g",
			trace_user_max_value[i]));
	    }

	    if (trace_user_min_value[i] >= trace_user_max_value[i]) {
		String msg = new String("channel (" + (i + 1)
			+ ") min value " + trace_user_min_value[i]
			+ " >= max value " + trace_user_max_value[i]);
		putMsg(msg);
		JControlsMessageBox.showMessage(JOptionPane.INFORMATION_MESSAGE, msg,
			" ");
	    }
	}

	// handle time entries
	inputString = timeValue[0].getText();
	try {
	    Double value = Double.parseDouble(inputString);
	    if (user_min_time != value) {
		user_min_time = value;
		timeValue[0].setText(inputString);

		tempString = "New x min value = " + value;
		putMsg(tempString);
	    }
	} catch (Exception e) {
	    String msg = new String("Invalid min time value = " + inputString);
	    putMsg(msg);
	    JControlsMessageBox.showMessage(JOptionPane.INFORMATION_MESSAGE, msg, " ");
	    timeValue[0]
		    .setText(String.format("%5.4g", user_min_time));
	}

	inputString = timeValue[1].getText();
	try {
	    Double value = Double.parseDouble(inputString);
	    if (user_max_time != value) {
		user_max_time = value;
		timeValue[1].setText(inputString);
		tempString = "New x max value = " + value;
		putMsg(tempString);
	    }
	} catch (Exception e) {
	    String msg = new String("Invalid max time value = " + inputString);
	    putMsg(msg);
	    JControlsMessageBox.showMessage(JOptionPane.INFORMATION_MESSAGE, msg, " ");
	    timeValue[1]
		    .setText(String.format("%5.4g", user_max_time));
	}

	if (user_min_time >= user_max_time) {
	    String msg = new String("min time " + user_min_time + " >= max time "
		    + user_max_time);
	    putMsg(msg);
	    JControlsMessageBox.showMessage(JOptionPane.INFORMATION_MESSAGE, msg, " ");
	}
	getContentPane().repaint();
    }
}
