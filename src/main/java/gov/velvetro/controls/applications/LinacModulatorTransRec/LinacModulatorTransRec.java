/*
 * Shows a linac modulator's recorded trip waveforms and status bits. It reads a ring of 20 trip
 * timestamps from the selected node, lets the user pick one, and plots two of fifteen buffer
 * channels on a shared time axis. Every acquisition is a one-shot DaqJob whose callbacks (reading,
 * digitalStatus, RawDataUpdate and Action.readings) store results in the readings table; plotting
 * and status code read that table after the job returns, and the jobBusy flag makes jobs run one
 * after another. Two status windows show twelve two-byte words as buttons colored against
 * goodarray, each with a bit-by-bit panel, and a timer refreshes the current-status window every
 * five seconds. Choosing a node rewrites the shared static device-name arrays in place and then
 * reacquires everything.
 */
package gov.velvetro.controls.applications.LinacModulatorTransRec;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.applications.D80.DeviceToolManager;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.DigitalStatusCallback;
import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.DelegatingAcceleratorDevice;
import gov.velvetro.controls.daq.items.RawDataDispositionInterface;
import gov.velvetro.controls.daq.items.RawDataItem;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.scaling.BasicStatus;
import gov.velvetro.controls.daq.scaling.ReadSetScaling;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.tools.plot.PlotDisplay;
import gov.velvetro.controls.tools.plot.SequentialTrace;
import gov.velvetro.controls.tools.plot.Side;
import gov.velvetro.controls.tools.plot.Trace;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * The frame is both the window and the DAQ callback target for scalar readings, digital status and
 * raw data; the nested Action class handles every widget event and also receives array readings
 * and setting results.
 */
public class LinacModulatorTransRec extends JControlsFrame implements
        ReadingCallback, DigitalStatusCallback, RawDataDispositionInterface {

    private static final long serialVersionUID = 1L;

    /**
     * Latest value for each trimmed device name, written by the DAQ callbacks and read once a job
     * has finished. It holds a Double for scalar readings, a double[] for array readings, or the
     * object passed to digitalStatus. A new value replaces the old one, so only the last reading
     * of each device is kept.
     */
    Hashtable<String, Object> readings;
    
    /**
     * The most recently built job. Each acquisition overwrites this field before calling doJob,
     * and doJob runs whatever was assigned last.
     */
    private DaqJob job;
    
    /**
     * Set while a job runs. Each job runner sleeps in one-second steps until the flag is clear,
     * then sets it, runs doJob and clears it again.
     */
    boolean jobBusy = false;

    /**
     * Two-decimal format used for every axis label, e.g. 1333.333 is shown as "1333.33".
     */
    private static DecimalFormat df = new DecimalFormat("#0.00");

    /**
     * These buttons open the two status windows; each window holds one half of statusButtons.
     */
    JButton transientStatus, currentStatus;

    JButton resetCount;
    
    /**
     * Shows the trip count read from devices[2]. It reads "No Data Yet" until acquireData finds a
     * reading, and "0" after a reset.
     */
    JLabel countLabel;

    /**
     * One button per status device, indexed like status. Buttons 0-5 belong to the transient
     * window and 6-11 to the current window, and button i's word is stored at statusBytes[2i] and
     * statusBytes[2i+1].
     */
    JButton statusButtons[];

    /**
     * Six axis fields: 0 and 1 are Ymin and Ymax of trace 0, 2 and 3 are the shared Xmin and Xmax
     * in ms, and 4 and 5 are Ymin and Ymax of trace 1. Index n*4 therefore picks trace n's Ymin
     * field.
     */
    JTextField scaleFields[];

    /**
     * Two bytes for each of the twelve status devices, filled by getStatusBits in the order of
     * status.
     */
    byte statusBytes[] = new byte[24];

    /**
     * Created the first time each window is opened. A window that has been hidden is rebuilt on
     * the next button press.
     */
    JFrame frameTransient, frameCurrent;

    /**
     * The last detail button shown in each window, so that refreshFrame and Updater can click it
     * again. The current window's indexes start at 6, the transient window's at 0.
     */
    int buttonCurrent = 6;
    int buttonTransient = 0;

    /**
     * Position of the newest record in the 20-entry timestamp ring, taken from devices[0] in
     * RawDataUpdate. The timestamp list and SendData both count back from it.
     */
    int nodeOffset;

    /**
     * Node-specific devices. The small job reads the first three and the raw job reads the last.
     * devices[0] gives nodeOffset, devices[1] receives the selected record from SendData, and
     * devices[2] holds the trip count that Reset Count writes to zero. The array is static and
     * rewritten in place when a node is chosen.
     */
    static String[] devices = { "L:M1TRMR", "L:M1TRRD", "L:M1TRNT", "L:M1TRTS" };

    /**
     * Display names for the fifteen channels, matched index for index with buffers. Indexes 0-3
     * are slow buffers read in four 1024-point slices; indexes 4-14 are fast buffers of 1664
     * points.
     */
    static String[] channels = { "QC0 - PFN SCR Voltage", "QC1 - Common I",
            "QC2 - Common V", "QC3 - EOL I", "SC0 - V CAP", "SC1 - Crowbar I",
            "SC2 - CS Switch V", "SC3 - CS SCR V", "SC4 - PFN Switch V",
            "SC5 - I Charge", "SC6 - CS Switch Imbalance",
            "SC7 - PFN Switch Imbalance", "SC8 - Modulator ON/OFF",
            "SCC - V at deQ", "SCD - I at deQ" };
    /**
     * Device for each entry of channels. Fast channels read their data from it directly, and every
     * channel takes its Y full scale from this device's scaling.
     */
    static String[] buffers = { "L:M1QC0", "L:M1QC1", "L:M1QC2", "L:M1QC3",
            "L:M1SC0", "L:M1SC1", "L:M1SC2", "L:M1SC3", "L:M1SC4", "L:M1SC5",
            "L:M1SC6", "L:M1SC7", "L:M1SC8", "L:M1SCC", "L:M1SCD" };
    /**
     * X-range choices. Index 0 shows the whole buffer, indexes 1-4 show one quarter each, and
     * index 5 uses the range typed into the X fields.
     */
    static String[] times = { "All data", "data at trip cycle",
            "data at (trip cycle - 1)", "data at (trip cycle - 2)",
            "data at (trip cycle - 3)", "user defined" };

    // the status device names:

    static String[] status = { "L:B1MDS1", "L:B1MDS2", "L:B1MDS3", "L:B1MDS4",
            "L:B1MDS5", "L:B1MDS6", "L:B1MOD1", "L:B1MOD2", "L:B1MOD3",
            "L:B1MOD4", "L:B1MOD5", "L:B1MOD6" };

    /**
     * Eight node choices. The selected index plus one becomes the digit written into device names,
     * so the choices map to digits 1 through 8.
     */
    static String[] nodenames = { "Linac Station 1 (721)",
            "Linac Station 2 (722)", "Linac Station 3 (723)",
            "Linac Station 4 (724)", "Linac Station 5 (725)",
            "Linac Station 6 (726)", "Linac Station 7 (727)",
            "Test Station (728)" };

    /**
     * Bit labels for the six words of a window, sixteen per word in display order. Entries 0-7
     * name the bits of the first byte from the high bit down, and entries 8-15 name the bits of
     * the second byte. Both windows use the same table, indexed by the button's position within
     * its window.
     */
    static String[][] descriptions = { { "Fire disable/enable",
            "PFN system controller R/L", "PFN fault", "EOL counter INTERRUPT",
            "in_regulation", "System Reset", "CS system controller R/L",
            "CS fault", "AC phase controller R/L", "deQ disable/enable",
            "deQ board R/L", "deQ sample & hold reset",
            "AC_inhibit disable/enable", "CS charge disable/enable",
            "System OFF/ON", "AC controller manual inhibit" },
            { "Linac Safety A", "Linac Safety B", "Emergency-off A",
                    "Emergency-off B", "not used", "not used", "not used",
                    "not used", "Summation A Output             ",
                    "Summation B Output", "Key A", "Key B", "Charging PS Doors A", "Charging PS Doors B", "PFN Doors A", "PFN Doors B"},
            { "Safety Interlock Reset", "Safety Interlock ON",
                    "Safety Interlock OFF", "not used", "not used", "not used",
                    "not used", "not used", "Safety Relay Status",
                    "Contactor Status", "OFF button latch Status",
                    "Remote Enable Status", "480VAC Status",
                    "480VAC Latch Status            ", "120VAC Latch Status",
                    "not used" },
            { "PFN klixon0 - KLX 2", "PFN klixon1 - XRay",
                    "PFN klixon2 - EOL-KLX          ",
                    "PFN klixon3 - TO_R_KLX", "PFN klixon4 - BAIS SUP",
                    "PFN klixon5 - spare", "PFN klixon6 - PT Low",
                    "PFN klixon7 - PT Hi", "CS klixon0 - klx 1",
                    "CS klixon1 - klx 2", "CS klixon2 - Holding R",
                    "CS klixon3 - DE_Q_R", "CS klixon4 - Trans_OK",
                    "CS klixon5 - XRay", "CS klixon6 - CC TXR",
                    "CS klixon7 - 480 TXR" },
            { "CS status0 - PFN AC_INH", "CS status1 - CS_PERM",
                    "CS status2 - IG_I_ST", "CS status3 - CH_T_ST",
                    "CS status4 - PFN_CROW", "CS status5 - dQ_TR_ST",
                    "CS status6 - CS_ID_ST", "CS status7 - CS_KLX",
                    "CS status8 - SW_IMB", "CS status9 - EX_V",
                    "CS status10 - EX_I", "CS status11 - CROW_COND",
                    "CS status12 - CS_WF", "CS status13 - spare",
                    "CS status14 - spare", "CS status15 - spare" },
            { "PFN status0 - PFN_KLX 2", "PFN status1 - PFN_WF",
                    "PFN status2 - FIR_TR_ST", "PFN status3 - PFN_I_ST        ",
                    "PFN status4 - SP 1", "PFN status5 - SP 2",
                    "PFN status6 - SP 3", "PFN status7 - SP 4",
                    "PFN status8 - EOL", "PFN status9 - EX_I",
                    "PFN status10 - EX_V", "PFN status11 - COMP4",
                    "PFN status12 - SW_IMB", "PFN status13 - Q_SPK",
                    "PFN status14 - spare", "PFN status15 - spare" } };

    /**
     * Expected values for the 24 status bytes, laid out like statusBytes. A word whose two bytes
     * both match is shown green, and each bit in the detail panel is green when it matches the
     * same bit here. Bytes 0-11 and 12-23 hold the same pattern.
     */
    byte goodarray[] = { 0x73, 0x38, 0, 0, (byte) 0xC0, 0, 0, 0, 0, 0, 0, 0,
            0x73, 0x38, 0, 0, (byte) 0xC0, 0, 0, 0, 0, 0, 0, 0 };

    /**
     * One entry per record of the ring, newest first, filled by RawDataUpdate. Selected position k
     * refers to record nodeOffset - k, taken modulo 20.
     */
    JComboBox timestamps;

    /**
     * One channel selector per trace; timechoices picks the X range and nodes picks the station.
     */
    JComboBox chanboxes[], timechoices, nodes;

    PlotDisplay plotDisplay;

    /**
     * Trace 0 is red on the left axis and trace 1 is blue on the right axis; the index matches
     * chanboxes and the scaleFields pairs.
     */
    Trace[] traces;

    /**
     * Raised while timestamps is emptied or filled, so that action events from the combo box
     * during the rebuild neither send a record selection nor re-plot.
     */
    boolean doNotSend = false;

    /**
     * Raised by the timechoices handler while it writes the X fields. While it is set, the
     * scale-field handler skips applying extrema and does not switch to "user defined".
     */
    boolean doNotSet = false;

    /**
     * The framework is initialized with the arguments before the frame is built, because the
     * constructor asks ApplicationManager for a DAQ user.
     */
    public static void main(String[] args) {
        ApplicationManager.init(args);
        new LinacModulatorTransRec();
    }

    /**
     * Sizes the frame to two thirds of the screen and centers it; a 1920x1080 screen gives
     * 1280x720 at (320,180). Data is fetched only when a DAQ user exists. acquireData uses
     * timestamps and countLabel, so the widgets from jbInit must already exist at this point.
     */
    public LinacModulatorTransRec() {
        Dimension dim = getToolkit().getScreenSize();
        setSize((dim.width * 2 / 3), (dim.height * 2 / 3));
        setLocation(dim.width / 6, dim.height / 6);
        if(ApplicationManager.getDaeSupport().getDaqUser() == null){
            showErrorMessage("Can't acquire data, please connect to the DAE first");
        }else{
            acquireData();
        }
}
    
    /**
     * Builds the window: the plot in the center, a 3x5 control grid at the top and the axis fields
     * at the bottom. A single Action instance listens to every widget and tells events apart by
     * their source.
     */
    @Override protected void jbInit() throws Exception {

        readings = new Hashtable<String, Object>();
        
        getContentPane().setLayout(new BorderLayout());

        // Shared listener. It also serves as the array-reading and setting-complete callback for
        // the jobs its own handlers start.
        Action action = new Action();

        double[] ylabelstrings;
        // create the plot
        plotDisplay = new PlotDisplay();
        // Sweep mode is switched on for the plot display.
        plotDisplay.setPlotBackground(Color.WHITE);
        plotDisplay.setSweep(true);
        // The X grid lines at eighths line up with the nine X labels written by
        // setXExtremaForBothTraces.
        double[] xticks = { 0.125, 0.25, 0.375, 0.5, 0.625, 0.75, 0.875 };
        plotDisplay.setXGrid(xticks);
        // The Y grid lines at tenths line up with the eleven Y labels written per trace.
        double[] yticks = { 0.1, 0.2, 0.3, 0.4, 0.5, 0.6, 0.7, 0.8, 0.9 };
        plotDisplay.setYGrid(yticks);

        // create combo boxes that need to be referenced later
        chanboxes = new JComboBox[2];
        // Created early so it exists for the grid below; its listener is attached just before it
        // is placed in the last cell.
        timechoices = new JComboBox<String>(times);

        // create the traces
        traces = new Trace[chanboxes.length];

        // create the status buttons
        statusButtons = new JButton[status.length];

        // Buttons are labeled with the status device names. The node handler later rewrites
        // character 3 of these labels together with the names, so the two stay in step.
        for (int i = 0; i < status.length; i++) {
            statusButtons[i] = new JButton(status[i]);
            statusButtons[i].addActionListener(action);
        }

        // create strings for labels on plot display
        ylabelstrings = new double[] { 0.0, 0.1, 0.2, 0.3, 0.4, 0.5, 0.6, 0.7,
                0.8, 0.9, 1.0 };

        // Two traces, first named after channels 0 and 1 to match the default selections of
        // chanboxes.
        for (int i = 0; i < 2; i++) {
            traces[i] = new SequentialTrace();
            plotDisplay.addTrace(traces[i]);

            // add labels
            plotDisplay.setNameLabel(traces[i], channels[i]);
            // Placeholder Y labels at tenths; setYExtremaForTrace later replaces them with scaled
            // values.
            plotDisplay.setYLabel(traces[i], ylabelstrings);
        }

        // The units label is set only on trace 0.
        plotDisplay.setUnitsLabel(traces[0], "ms");

        // determine where the y axes will be displayed
        plotDisplay.setYAxis(traces[0], Side.LEFT);
        // The second trace's axis goes on the right so that both scales are visible at the same
        // time.
        plotDisplay.setYAxis(traces[1], Side.RIGHT);

        // set colors of traces
        traces[0].setColor(Color.RED);
        traces[1].setColor(Color.BLUE);

        // The plot takes the center, so it grows with the window while the control rows keep their
        // height.
        getContentPane().add(plotDisplay, BorderLayout.CENTER);

        // add pannels

        JLabel label;

        JPanel labels = new JPanel();
        // 3 rows by 5 columns. The fifteen adds below fill it row by row: the node row, the
        // timestamp row, then the count row with one blank spacer.
        GridLayout grid1 = new GridLayout(3, 5);
        grid1.setHgap(10);
        labels.setLayout(grid1);

        // Zero margins let the button text fit the narrow grid cells.
        Insets insets = new Insets(0, 0, 0, 0);

        label = new JLabel("Select Node To Use:");
        label.setHorizontalAlignment(SwingConstants.TRAILING);
        labels.add(label);

        // The node list is wired to Action, which renames devices and reacquires whenever the
        // selection changes.
        nodes = new JComboBox<String>(nodenames);
        nodes.addActionListener(action);
        labels.add(nodes);

        // Opens the window for the first six status words.
        transientStatus = new JButton("View Transient Status");
        transientStatus.addActionListener(action);
        transientStatus.setMargin(insets);
        labels.add(transientStatus);

        label = new JLabel("Select Channel #1:");
        label.setForeground(Color.RED);
        label.setHorizontalAlignment(SwingConstants.TRAILING);
        labels.add(label);

        // Text color matches trace 0 so the user can tell which selector drives which trace.
        chanboxes[0] = new JComboBox<String>(channels);
        chanboxes[0].setForeground(Color.RED);
        chanboxes[0].setSelectedIndex(0);
        chanboxes[0].addActionListener(action);
        labels.add(chanboxes[0]);

        label = new JLabel("Select A Timestamp:");
        label.setHorizontalAlignment(SwingConstants.TRAILING);
        labels.add(label);

        // Empty until RawDataUpdate fills it from the raw timestamp block.
        timestamps = new JComboBox<Object>();
        timestamps.addActionListener(action);
        labels.add(timestamps);

        // Opens the window for the last six status words, which refreshes on a timer.
        currentStatus = new JButton("View Current Status");
        currentStatus.addActionListener(action);
        currentStatus.setMargin(insets);
        labels.add(currentStatus);

        label = new JLabel("Select Channel #2:");
        label.setForeground(Color.BLUE);
        label.setHorizontalAlignment(SwingConstants.TRAILING);
        labels.add(label);

        // Starts on channel 1, so the two traces show different channels.
        chanboxes[1] = new JComboBox<String>(channels);
        chanboxes[1].setForeground(Color.BLUE);
        chanboxes[1].setSelectedIndex(1);
        chanboxes[1].addActionListener(action);
        labels.add(chanboxes[1]);

        label = new JLabel("Trip Count:");
        label.setHorizontalAlignment(SwingConstants.TRAILING);
        labels.add(label);

        // Two cells within one grid cell: the count on the left and the reset button on the right.
        JPanel counter = new JPanel();
        counter.setLayout(new GridLayout(1, 2));
        countLabel = new JLabel("No Data Yet");
        countLabel.setHorizontalAlignment(SwingConstants.CENTER);
        counter.add(countLabel);
        resetCount = new JButton("Reset Count");
        resetCount.addActionListener(action);
        resetCount.setMargin(insets);
        counter.add(resetCount);
        labels.add(counter);
        // A blank cell keeps the third row at five cells, so the data-view label and choice land
        // in the last two columns.
        labels.add(new JLabel());

        label = new JLabel("Select Data To View:");
        label.setHorizontalAlignment(SwingConstants.TRAILING);
        labels.add(label);

        // Listener attached here; choosing a view re-scales and re-plots from data already held in
        // readings.
        timechoices.addActionListener(action);
        labels.add(timechoices);

        getContentPane().add(labels, BorderLayout.NORTH);

        // add stuff for changing scales
        JPanel scales = new JPanel();
        // 17 cells: six labels, six fields and five spacers, with none after the last field.
        scales.setLayout(new GridLayout(1, 17));

        scaleFields = new JTextField[6];

        // Builds the six scale fields; the label and the default value of each are chosen by i.
        for (int i = 0; i < 6; i++) {
            // i = 0:ymin0
            // 1:ymax0
            // 2:xmin
            // 3:xmax
            // 4:ymin1
            // 5:ymax1

            switch (i) {
            case 0:
                label = new JLabel("Ymin:");
                scaleFields[i] = new JTextField("0", 6);
                break;
            case 1:
                label = new JLabel("Ymax:");
                scaleFields[i] = new JTextField("20000", 6);
                break;
            case 2:
                label = new JLabel("Xmin:");
                scaleFields[i] = new JTextField("-200.0", 6);
                break;
            case 3:
                label = new JLabel("Xmax:");
                scaleFields[i] = new JTextField("0", 6);
                break;
            case 4:
                label = new JLabel("Ymin:");
                scaleFields[i] = new JTextField("0", 6);
                break;
            case 5:
                label = new JLabel("Ymax:");
                scaleFields[i] = new JTextField("3000", 6);
                break;

            default:
                label = new JLabel();
            }

            // Fields 0-1 and 4-5 take their trace's color; the X fields 2-3 stay in the default
            // color.
            if (i <= 1) {
                label.setForeground(Color.RED);
                scaleFields[i].setForeground(Color.RED);
            }
            if (i >= 4) {
                label.setForeground(Color.BLUE);
                scaleFields[i].setForeground(Color.BLUE);
            }
            scales.add(label);

            // Pressing Enter in any field runs the scale-field branch of Action.
            scaleFields[i].addActionListener(action);

            scales.add(scaleFields[i]);

            // A spacer follows every field except the last, which gives the 17 cells.
            if (i != 5) {
                scales.add(new JLabel());
            } // stick in empty pannel to right side of traces
        }

        getContentPane().add(scales, BorderLayout.SOUTH);

        // Setting the selection dispatches an action event to the timechoices branch of Action.
        // That branch applies the default X range, resets both Y scales and plots, so it runs
        // last, once every widget it uses has been created.
        timechoices.setSelectedIndex(0);

    }

    /**
     * Builds a one-shot job that reads every device except the last; the scalar results arrive in
     * reading(). It only builds the job, and the caller runs it.
     */
    private void initSmallJob() {
        DaqUser user = (DaqUser) ApplicationManager.getDaeSupport().getDaqUser();
        AcceleratorDevicesItem item = new AcceleratorDevicesItem();
        for(int i = 0; i < devices.length-1; i++){
            item.addDevice(new AcceleratorDevice(devices[i]));
        }
        AcceleratorSource acceleratorSource = new AcceleratorSource();
        // Callbacks for the job are delegated to this frame, which is where reading() and
        // digitalStatus() store their results.
        DelegatingCallbackDisposition disposition = new DelegatingCallbackDisposition(this);
        OnceImmediateEvent event = new OnceImmediateEvent();
        DaqJobControl control = new DaqJobControl();
        job = new DaqJob(acceleratorSource, disposition, item, event, user, control);
    }

    /**
     * Reads a 520-byte block, 20 records of 26 bytes, from the last device. The item hands the
     * data to RawDataUpdate through the disposition interface set on it.
     */
    private void initRawJob() {
        DaqUser user = (DaqUser) ApplicationManager.getDaeSupport().getDaqUser();
        RawDataItem rawDataItem = new RawDataItem();
        rawDataItem.setDispositionInterface(this);
        rawDataItem.addDevice(new AcceleratorDevice(devices[devices.length - 1], 12, 520, 0));
        AcceleratorSource acceleratorSource = new AcceleratorSource();
        DelegatingCallbackDisposition disposition = new DelegatingCallbackDisposition(this);
        OnceImmediateEvent event = new OnceImmediateEvent();
        DaqJobControl control = new DaqJobControl();
        job = new DaqJob(acceleratorSource, disposition, rawDataItem, event, user, control);
    }

    /**
     * Starts the job and blocks until it completes, so by the time it returns the callbacks have
     * filled readings. Any exception is shown in a dialog, and the caller goes on with whatever
     * readings are already stored.
     */
    private void doJob(){
        try {
            job.start();
            job.waitForSetup();
            job.waitForCompletion();
        } catch (Exception e){
            showErrorMessage("Exception starting DaqJob: " + e.getMessage());
        }
    }

    /**
     * Colors the six buttons of one window: current=true selects buttons 6-11, false selects 0-5.
     * Each button turns green when both bytes of its word match goodarray and red otherwise.
     * Button z is marked with a black background and its status color as text, and -1 marks none.
     * For example, colorButtons(8, true) colors buttons 6-11 and then shows button 8 in black with
     * green or red text.
     */
    private void colorButtons(int z, boolean current) {
        int n = 0;
        int m = 0;
        if (current) {
            n = status.length / 2;
            m = status.length;
        } else {
            n = 0;
            m = status.length / 2;
        }

        // go through each status button & make it a certain color
        for (int i = n; i < m; i++) {
            // Word i sits at bytes 2i and 2i+1, e.g. button 7 compares bytes 14 and 15.
            if (statusBytes[2 * i] == goodarray[2 * i]
                    && statusBytes[2 * i + 1] == goodarray[2 * i + 1]) {
                statusButtons[i].setBackground(Color.GREEN);
            } else {
                statusButtons[i].setBackground(Color.RED);
            }
            // The marked button's text takes its green or red background color before the
            // background is turned black below, so the status stays readable.
            if (z == i) {
                statusButtons[i].setForeground(statusButtons[i].getBackground());
            } else {
                statusButtons[i].setForeground(Color.BLACK);
            }
        }

        // Runs after the loop, so the marked button's text has already taken its green or red
        // color.
        if (z != -1) {
            statusButtons[z].setBackground(Color.BLACK);
        }
    }

    /**
     * Reads all twelve status devices in one job, then packs two bytes per device into statusBytes
     * in status order. The first six arrive as scaled Doubles and are converted back into raw
     * bytes; the last six arrive as BasicStatus objects through digitalStatus and provide their
     * raw bytes directly.
     */
    private void getStatusBits() {
        DaqUser user = (DaqUser) ApplicationManager.getDaeSupport().getDaqUser();
        AcceleratorDevicesItem item = new AcceleratorDevicesItem();
        // for transient status:
        for (int i = 0; i < status.length / 2; i++) {
            // The transient-status devices use the first read form and the current-status devices
            // the second, which is why they are stored as different types in readings.
            item.addDevice(new AcceleratorDevice(status[i], 12, 2, 0));
        }

        // for current status:
        for (int i = status.length / 2; i < status.length; i++) {
            item.addDevice(new AcceleratorDevice(status[i], 4, 2, 0));
        }

        AcceleratorSource acceleratorSource = new AcceleratorSource();
        DelegatingCallbackDisposition disposition = new DelegatingCallbackDisposition(this);
        OnceImmediateEvent event = new OnceImmediateEvent();
        DaqJobControl control = new DaqJobControl();

        // Waits for any running job before replacing the shared job field.
        while(jobBusy){
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                showErrorMessage("Error while waiting for job to finish: " + e.getMessage());
            }
        }
        jobBusy = true;
        job = new DaqJob(acceleratorSource, disposition, item, event, user, control);
        doJob();
        jobBusy = false;

        // now, set the statusBits array into the correct values:
        int j = 0;
        int i = 0;
        try {
            for (i = 0; i < status.length / 2; i++) {
                Double data = (Double) readings.get(status[i]);

                // Scaling for this status device is used to turn its scaled reading back into two
                // raw bytes.
                ReadSetScaling scale = new ReadSetScaling(status[i], 12);

                byte temp[] = new byte[2];

                // The scaled value is unscaled into 2 raw bytes, and their order is then swapped
                // by bigToLittleEndian before storing.
                temp = DeviceToolManager.bigToLittleEndian(scale.unscaleRaw(
                        data, 2));

                statusBytes[j] = temp[0];
                statusBytes[j + 1] = temp[1];
                j = j + 2;
            }

            for (i = status.length / 2; i < status.length; i++) {
                // BasicStatus objects hold raw bytes, so they only need the byte-order swap.
                byte[] temp = DeviceToolManager
                        .bigToLittleEndian(((BasicStatus) readings
                                .get(status[i])).getRawBytes());

                statusBytes[j] = temp[0];
                statusBytes[j + 1] = temp[1];
                j = j + 2;
            }
        } catch (AcnetException e) {
            showErrorMessage("Error while getting status bits: "+e.getMessage());
        }
    }

    /**
     * Runs two jobs in a fixed order. The small job goes first because RawDataUpdate takes
     * nodeOffset from devices[0]'s reading; the raw job then rebuilds the timestamp list.
     * Afterwards the method shows the trip count from devices[2], and when devices[1] has a
     * reading and the list is not empty it selects the newest timestamp.
     */
    private void acquireData() {
        while(jobBusy){
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                showErrorMessage("Error while waiting for job to finish: " + e.getMessage());
            }
        }
        // Marks the small job as running so that other job runners wait.
        jobBusy = true;
        initSmallJob();
        doJob();
        jobBusy = false;
        
        while(jobBusy){
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                showErrorMessage("Error while waiting for job to finish: " + e.getMessage());
            }
        }
        // The raw job starts only after the small job has finished, so devices[0] is already in
        // readings.
        jobBusy = true;
        initRawJob();
        doJob();
        jobBusy = false;
        
        // An empty list means RawDataUpdate did not run; the dialog is shown and the remaining
        // steps still run.
        if (timestamps.getItemCount() == 0) {
            showErrorMessage("no timestamps to view!");
        }

        // Only indexes 1 and 2 act here; index 0 has already been used in RawDataUpdate.
        for (int i = 0; i < devices.length - 1; i++) {
            String name = devices[i];
            Double val = (Double) readings.get(name);
            if (val != null) {
                double value = val.doubleValue();
                if (i == 2) {
                    // The count is truncated to an int, e.g. 12.0 is shown as "12".
                    String str = new Integer((int) value).toString();
                    countLabel.setText(str);
                }
                if (i == 1) {
                    if (timestamps.getItemCount() != 0) {
                        // Selecting position 0 dispatches to the timestamps branch of Action,
                        // which sends the newest record to devices[1] and re-plots both channels.
                        timestamps.setSelectedIndex(0);
                    }
                }
            }
        }
    }

    /**
     * A new hidden frame placed at the screen center acts as parent, which puts the dialog there.
     * The modal dialog blocks the caller until the user dismisses it.
     */
    private void showErrorMessage(String str) {
        JFrame parent = new JFrame();
        Dimension dim = getToolkit().getScreenSize();

        parent.setLocation(dim.width / 2, dim.height / 2);
        JOptionPane.showMessageDialog(parent, str, "Error",
                JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Scalar callback. A zero error code stores the value under the trimmed device name, replacing
     * any earlier value; otherwise the old entry stays and a dialog shows the ACNET error text.
     */
    public void reading(WhatDaq whatDaq, int index, int errorCode, Date readingTime, CollectionContext tag, double value) {
        if (errorCode == 0) {
            String key = whatDaq.getDeviceName().trim();
            readings.remove(key);
            readings.put(key, new Double(value));
        } else {
            showErrorMessage("Error in reading(): " + AcnetError.getText(errorCode));
        }
    }

    /**
     * Status callback. The object is stored as given; getStatusBits later casts the current-status
     * entries to BasicStatus.
     */
    public void digitalStatus(WhatDaq whatDaq, int index, int errorCode, Date readingTime, CollectionContext tag, Object value) {
        if (errorCode == 0) {
            String key = whatDaq.getDeviceName().trim();
            readings.remove(key);
            readings.put(key, value);
        } else {
            showErrorMessage("Error in digitalStatus(): " + AcnetError.getText(errorCode));
        }
    }

    /**
     * Rebuilds the timestamp list from the raw block. After the byte swap, record i starts at byte
     * 26*i and its first 23 bytes are read as characters. A byte that fails is printed and
     * skipped, which makes that stamp shorter.
     */
    public void RawDataUpdate(WhatDaq whatDaq, int index, int code, int length, byte[] data, Date readingTime,
            CollectionContext tag, boolean more) {
        // devices[0] must already be in readings; acquireData makes sure of this by running the
        // small job first. Its value is the index of the newest record.
        nodeOffset = (int) ((Double) readings.get(devices[0])).doubleValue();

        // The guard is set so that emptying the list does not trigger SendData or re-plotting.
        doNotSend = true;
        timestamps.removeAllItems();
        doNotSend = false;

        // The order of bytes in the block is swapped before the characters are read.
        byte[] swapped = DeviceToolManager.bigToLittleEndian(data);

        // 20 timestamp records of 26 bytes, each holding 23 characters of text
        String[] stamps = new String[20];
        for (int i = 0; i < 20; i++) {
            StringBuffer buffer = new StringBuffer(23);
            for (int j = 0; j < 23; j++) {
                try {
                    // Character j of record i, e.g. record 3 starts at byte 78.
                    buffer.append((char) swapped[26 * i + j]);
                } catch (Exception e) {
                    System.out.println(e);
                }
            }
            stamps[i] = new String(buffer.toString());
        }

        // list the timestamps going backwards from the current record
        int offset = nodeOffset;
        do {
            doNotSend = true;
            timestamps.addItem(stamps[offset]);
            doNotSend = false;
            if (--offset < 0) {
                offset = 19;
            }
        } while (offset != nodeOffset);
    }

    /**
     * One listener for every widget, dispatching on the event source; it also stores array
     * readings and reports setting results for the jobs it builds. After the first if/else-if
     * chain, the channel, scale-field, status-window and status-button checks are separate ifs,
     * and each of them is tested on every event.
     */
    class Action implements ActionListener, SettingCompleteCallback, ReadingArrayCallback {

        public void actionPerformed(ActionEvent e) {
            if (e.getSource() == timestamps) {
                // if the timestamp has changed, this is changing between
                // what timestamp the data will be viewed from. so, we must
                // regraph all the data with respect to that timestamp.
                // of course, if the frame showing the status is visible,
                // we want to update that too.
                if (!doNotSend) {
                    // SendData writes the selected record's index to devices[1]; the channel data
                    // is fetched only after that setting job and its 100 ms pause.
                    SendData(devices[1]);
                    // For each trace: fetch first, because plotDataForChanbox reads the new arrays
                    // from readings, then reset the Y scale, then plot.
                    for (int i = 0; i < chanboxes.length; i++) {
                        retrieveDataForChanbox(i);
                        setYExtremaForTrace(i);
                        plotDataForChanbox(i);
                    }

                    // An open transient window is refreshed so that its bits match the chosen
                    // record.
                    if (frameTransient != null && frameTransient.isVisible()) {
                        refreshFrame(false);
                    }
                }
            } else if (e.getSource() == resetCount) {
                // set the trip count back to zero
                Double d = new Double(0);
                // A one-shot setting job writes 0 to devices[2]. The label is set to "0" after the
                // job returns, and settingComplete reports any failure separately.
                UserSettingSource source = new UserSettingSource();
                AcceleratorDisposition disposition = new AcceleratorDisposition();
                AcceleratorDevicesItem item = new AcceleratorDevicesItem();
                item.addDevice(new AcceleratorDevice(devices[2], 13, 2, 0, new SettingHolder(d)));
                item.addDevice(new DelegatingAcceleratorDevice(devices[2], 13, 2, 0, new SettingHolder(d), this));
                OnceImmediateEvent event = new OnceImmediateEvent();
                DaqUser user = (DaqUser) ApplicationManager.getDaeSupport().getDaqUser();
                DaqJobControl control = new DaqJobControl();
                
                // Waits for any running job before replacing the shared job field.
                while(jobBusy){
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e1) {
                        showErrorMessage("Error while waiting for job to finish: " + e1.getMessage());
                    }
                }
                jobBusy = true;
                job = new DaqJob(source, disposition, item, event, user, control);
                doJob();
                jobBusy = false;
                countLabel.setText("0");
            } else if (e.getSource() == nodes) {
                // Writes the node digit into character 3 of every name in devices, buffers and
                // status and of every button label, e.g. index 2 turns L:M1QC0 into L:M3QC0. The
                // arrays are static and shared, so every later job uses the new node. Data is then
                // reacquired, and an open current window is refreshed.
                for (int i = 0; i < devices.length; i++) {
                    char[] d = devices[i].toCharArray();
                    d[3] = Integer.toString(nodes.getSelectedIndex() + 1)
                            .charAt(0);
                    devices[i] = new String(d);
                }

                for (int i = 0; i < buffers.length; i++) {
                    char[] b = buffers[i].toCharArray();
                    b[3] = Integer.toString(nodes.getSelectedIndex() + 1)
                            .charAt(0);
                    buffers[i] = new String(b);
                }

                for (int i = 0; i < status.length; i++) {
                    char[] s = status[i].toCharArray();
                    s[3] = Integer.toString(nodes.getSelectedIndex() + 1)
                            .charAt(0);
                    status[i] = new String(s);
                }

                for (int i = 0; i < statusButtons.length; i++) {
                    char[] b = statusButtons[i].getText().toCharArray();
                    b[3] = Integer.toString(nodes.getSelectedIndex() + 1)
                            .charAt(0);
                    statusButtons[i].setText(new String(b));
                }

                // Reacquires the count and the timestamp list for the new node.
                acquireData();
                if (frameCurrent != null && frameCurrent.isVisible()) {
                    refreshFrame(true);
                }
            } else if (e.getSource() == timechoices) {
                // Each preset writes its range in ms into the X fields and labels the axis. The
                // buffer spans 266.67 ms, from -200 to 66.67, in four cycles of 66.67 ms: index 1
                // is the last cycle (0 to 66.67), index 2 the one before it, and so on back to
                // -200.
                if (timechoices.getSelectedIndex() == 0) {
                    // all data
                    doNotSet = true;
                    scaleFields[2].setText("-200.0");
                    scaleFields[3].setText("66.67");
                    doNotSet = false;

                    setXExtremaForBothTraces(-200, 66.67);
                } else if (timechoices.getSelectedIndex() == 1) {
                    // data at trip cycle
                    doNotSet = true;
                    scaleFields[2].setText("0.0");
                    scaleFields[3].setText("66.67");
                    doNotSet = false;

                    setXExtremaForBothTraces(0, 66.67);
                } else if (timechoices.getSelectedIndex() == 2) {
                    // data at trip cycle - 1
                    doNotSet = true;
                    scaleFields[2].setText("-66.67");
                    scaleFields[3].setText("0.0");
                    doNotSet = false;

                    setXExtremaForBothTraces(-66.67, 0);
                } else if (timechoices.getSelectedIndex() == 3) {
                    // data at trip cycle - 2
                    doNotSet = true;
                    scaleFields[2].setText("-133.33");
                    scaleFields[3].setText("-66.67");
                    doNotSet = false;

                    setXExtremaForBothTraces(-133.33, -66.67);
                } else if (timechoices.getSelectedIndex() == 4) {
                    // data at trip cycle - 3
                    doNotSet = true;
                    scaleFields[2].setText("-200.0");
                    scaleFields[3].setText("-133.33");
                    doNotSet = false;

                    setXExtremaForBothTraces(-200, -133.33);
                } else if (timechoices.getSelectedIndex() == 5) {
                    // "User defined" labels the axis from whatever the X fields hold; a field that
                    // is not a number throws NumberFormatException here.
                    setXExtremaForBothTraces(
                            (new Double(scaleFields[2].getText())).doubleValue(),
                            (new Double(scaleFields[3].getText())).doubleValue());
                }

                // Re-scales and re-plots from data already held in readings; no new fetch is made.
                for (int i = 0; i < chanboxes.length; i++) {
                    setYExtremaForTrace(i);
                    plotDataForChanbox(i);
                }
            }

            // A new channel gets its Y range reset to that channel's full scale and its X range to
            // the preset length, and only then is it fetched and plotted.
            for (int i = 0; i < chanboxes.length; i++) {
                if (e.getSource() == chanboxes[i]) {
                    // update the trace name for the newly selected channel
                    plotDisplay.setNameLabel(traces[i],
                            channels[chanboxes[i].getSelectedIndex()]);

                    setYExtremaForTrace(i);
                    setXExtremaForTrace(i);

                    retrieveDataForChanbox(i); // set the data that we want
                                                // plotted
                    plotDataForChanbox(i); // now plot it
                }
            }

            for (int i = 0; i < scaleFields.length; i++) {
                if (e.getSource() == scaleFields[i]) {
                    // The checks run in order, and each resets one end to its default: a min below
                    // -200 becomes -200; a min not below max becomes -200; a max above 66.67
                    // becomes 66.67; a max not above min becomes 66.67. For example, min 10 and
                    // max 5 gives min -200, and the later checks pass.
                    if (i == 2 || i == 3) {
                        double min = (new Double(scaleFields[2].getText())).doubleValue();
                        double max = (new Double(scaleFields[3].getText())).doubleValue();

                        if (min < -200) {
                            showErrorMessage("Please input a minimum time greater than or equal to -200.0 ms.");
                            min = -200;
                            scaleFields[2].setText("-200.0");
                        }

                        if (min >= max) {
                            showErrorMessage("Please input a minimum time less than the maximum time.");
                            min = -200;
                            scaleFields[2].setText("-200.0");
                        }

                        if (max > 66.67) {
                            showErrorMessage("Please input a maximum time less than or equal to 66.67 ms.");
                            max = 66.67;
                            scaleFields[3].setText("66.67");
                        }

                        if (max <= min) {
                            showErrorMessage("Please input a maximum time greater than the minimum time.");
                            max = 66.67;
                            scaleFields[3].setText("66.67");
                        }

                        for (int j = 0; j < chanboxes.length; j++) {
                            double tmin = min;
                            double tmax = max;

                            // The ms range -200 to 66.67 is shifted to 0 to 266.67 and then scaled
                            // to point indexes: 4096 points for slow buffers and 1664 for fast
                            // ones. For example, -66.67 ms becomes 133.33, which maps to about
                            // 2048 slow or 832 fast.
                            tmin += 200; // make the time positive
                            tmax += 200; // make the time positive

                            if (chanboxes[j].getSelectedIndex() <= 3) {
                                // this is a slow buffer:
                                // scale tmin and tmax ...
                                // i.e. map those values onto 0 - 4096 points
                                tmin = tmin * 4096 / 266.67;
                                tmax = tmax * 4096 / 266.67;

                            } else {
                                // this is a fast buffer:
                                // scale tmin and tmax ...
                                tmin = tmin * 1664 / 266.67;
                                tmax = tmax * 1664 / 266.67;
                            }

                            try {
                                if (!doNotSet) {
                                    traces[j].setXExtrema(tmin, tmax);
                                }
                            } catch (PropertyVetoException e3) {
                                showErrorMessage("Error setting x extrema: "
                                        + e3.getMessage());
                            }
                        }

                        // Switching to "user defined" dispatches to the timechoices branch. Its
                        // setXExtremaForTrace leaves these extrema alone, and plotSection case 5
                        // plots exactly this index range.
                        if (!doNotSet) {
                            timechoices.setSelectedIndex(5);
                        }

                    } else {
                        // n picks the trace: 0 for fields 0 and 1, otherwise 1. Fields n*4 and
                        // n*4+1 are then that trace's Ymin and Ymax.
                        int n = 1;
                        double ymin, ymax;
                        String u = new String();

                        if (i == 0 || i == 1) {
                            n = 0;
                        }
                        ymin = (new Double(scaleFields[n * 4].getText())).doubleValue();
                        ymax = (new Double(scaleFields[n * 4 + 1].getText())).doubleValue();

                        try {
                            // scale fields are 0 and 4
                            ReadSetScaling scaling = new ReadSetScaling(
                                    buffers[chanboxes[n].getSelectedIndex()],
                                    12);
                            // The first scaling constant is taken as full scale, and the entered
                            // range is clamped to -endscale..endscale with checks in order, as for
                            // X. For example, endscale 3000, ymin 0 and ymax 5000 give ymax 3000.
                            double endscale = scaling.getConstants()[0];
                            u = scaling.getCommonUnits();

                            if (ymin < -endscale) {
                                showErrorMessage("Please input a minimum y value greater than or equal to -"+endscale);
                                ymin = -endscale;
                                scaleFields[n * 4].setText(String.valueOf(-endscale));
                            }
                            if (ymin >= ymax) {
                                showErrorMessage("Please input a minimum y value less than the maximum y value.");
                                ymin = 0;
                                scaleFields[n * 4].setText("0.0");
                            }
                            if (ymax > endscale) {
                                showErrorMessage("Please input a maximum y value less than or equal to "+endscale);
                                ymax = endscale;
                                scaleFields[n * 4 + 1].setText(String.valueOf(endscale));
                            }
                            if (ymax <= ymin) {
                                showErrorMessage("Please input a maximum y value greater than the minimum y value.");
                                ymax = endscale;
                                scaleFields[n * 4 + 1].setText(String.valueOf(endscale));
                            }
                        } catch (AcnetException e3) {
                            showErrorMessage("Error getting scaling information"+e3.getMessage());
                        }

                        // The range is applied even when the scaling lookup failed; in that case
                        // the values are unclamped and the units are empty.
                        try {
                            traces[n].setYExtrema(ymin, ymax);
                            plotDisplay
                                    .setYLabel(traces[n], ymin + " " + u, 0);
                            // Labels every tenth of the range, e.g. 0 to 3000 gives 0.00, 300.00,
                            // ..., 3000.00.
                            double range = ymax - ymin;
                            double increment = range / 10;
                            for (int j = 0; j < 11; j++) {
                                plotDisplay.setYLabel(traces[n], df
                                        .format(ymin + increment * j), j / 10.0);
                            }
                        } catch (PropertyVetoException e2) {
                            showErrorMessage("Error setting y extrema: "+e2.getMessage());
                        }
                    }
                }
            }

            // Acts only when no visible transient window exists. It places the first six buttons,
            // reads and colors the status, then clicks button 0 so that the status-button branch
            // builds the bit panel.
            if (e.getSource() == transientStatus) {
                if (frameTransient == null || !frameTransient.isVisible()) {
                    buttonTransient = 0;

                    frameTransient = new JFrame("Transient Status Bits:");

                    JPanel six1 = new JPanel();
                    six1.setLayout(new GridLayout(2, status.length / 4));

                    for (int i = 0; i < status.length / 2; i++) {
                        six1.add(statusButtons[i]);
                    }

                    frameTransient.getContentPane().add(six1, BorderLayout.NORTH);

                    frameTransient.setLocation(0, 0);
                    frameTransient.pack();
                    frameTransient.setVisible(true);

                    // Status must be read before coloring, because colorButtons compares
                    // statusBytes with goodarray.
                    getStatusBits();
                    colorButtons(0, false);

                    statusButtons[0].doClick();
                }
            }

            // Acts only when no visible current window exists, and also starts the periodic
            // refresh.
            if (e.getSource() == currentStatus) {
                if (frameCurrent == null || !frameCurrent.isVisible()) {
                    buttonCurrent = 0;

                    // set up a timer that force the program to get the status
                    // bits of the current status readings every 5 seconds:

                    Timer timer = new Timer();
                    // The first run comes after 5 s and then every 5 s; Updater cancels itself
                    // once the window is hidden. Each opening of the window starts its own Timer.
                    timer.schedule(new Updater(), 5000, 5000);

                    frameCurrent = new JFrame("Current Status Bits:");

                    JPanel six1 = new JPanel();
                    six1.setLayout(new GridLayout(2, status.length / 4));

                    for (int i = status.length / 2; i < status.length; i++) {
                        six1.add(statusButtons[i]);
                    }

                    frameCurrent.getContentPane().add(six1, BorderLayout.NORTH);

                    // Placed below the transient window's position so that both can be seen
                    // together.
                    frameCurrent.setLocation(0, 340);
                    frameCurrent.pack();
                    frameCurrent.setVisible(true);

                    getStatusBits();
                    colorButtons(6, true);

                    // Clicking button 6 builds the bit panel for the first current-status word.
                    statusButtons[6].doClick();
                }
            }

            // Rebuilds the window that owns button i: its six buttons in a top row and, below
            // them, a 16x2 grid of bit names and values for the two bytes of button i's word.
            for (int i = 0; i < statusButtons.length; i++) {
                if (e.getSource() == statusButtons[i]) {
                    new JFrame();

                    byte[] statusBits = new byte[2];
                    int j = 0;

                    // The two bytes of word i, which getStatusBits stored at 2i and 2i+1.
                    statusBits[0] = statusBytes[2 * i];
                    statusBits[1] = statusBytes[2 * i + 1];

                    // (byte)0x80 is -128, and halving it gives -64 rather than 0x40. The step
                    // after the top bit therefore sets 0x40 directly, and halving then gives 0x20,
                    // ..., 0x01 for m = 2..7.
                    byte bit = (byte) 0x80;

                    JFrame frame;
                    // Buttons 0-5 belong to the transient window. For the current window, j = 6
                    // shifts both the button range and the descriptions row.
                    if (i < 6) {
                        frame = frameTransient;
                        buttonTransient = i;
                    } else {
                        frame = frameCurrent;
                        buttonCurrent = i;
                        j = status.length / 2;
                    }

                    JPanel six = new JPanel();
                    six.setLayout(new GridLayout(2, status.length / 4));

                    // Everything is cleared and the buttons are added again, because a Swing
                    // component can sit in only one container and the old panel still holds them.
                    frame.getContentPane().removeAll();

                    for (int k = 0 + j; k < status.length / 2 + j; k++) {
                        six.add(statusButtons[k]);
                    }
                    frame.getContentPane().add(six, BorderLayout.NORTH);

                    JPanel panel = new JPanel();
                    panel.setLayout(new GridLayout(16, 2));
                    JLabel label;
                    JLabel value;
                    for (int k = 0; k < 2; k++) {
                        for (int m = 0; m < 8; m++) {
                            // i - j is the button's position within its window (0-5), and 8k + m
                            // counts bits from the high bit of byte 0, so the rows of descriptions
                            // serve both windows.
                            label = new JLabel(descriptions[i - j][8 * k + m]);
                            label.setBackground(Color.BLACK);
                            label.setOpaque(true);

                            value = new JLabel(
                                    (statusBits[k] & bit) == bit ? "1" : "0");
                            value.setBackground(Color.BLACK);
                            value.setOpaque(true);

                            // Compares only this bit of the byte with the expected byte, so one
                            // differing bit turns just its own row red.
                            if ((goodarray[2 * i + k] & bit) == (statusBits[k] & bit)) {
                                value.setForeground(Color.GREEN);
                            } else {
                                value.setForeground(Color.RED);
                            }
                            // The name takes the same color as the value, so a whole row reads as
                            // good or bad.
                            label.setForeground(value.getForeground());
                            value.setHorizontalAlignment(SwingConstants.CENTER);
                            panel.add(label);
                            panel.add(value);

                            // step from the high bit down to the low bit
                            if (m == 0) {
                                bit = (byte) 0x40;
                            } else if (m != 7) {
                                bit /= 2;
                            }
                        }

                        // Back to the high bit for the second byte.
                        bit = (byte) 0x80;
                    }

                    // Recolors the window's half and marks button i as selected.
                    if (j == 0) {
                        colorButtons(i, false);
                    } else {
                        colorButtons(i, true);
                    }

                    frame.getContentPane().add(panel, BorderLayout.CENTER);

                    // pack resizes the window to fit the new grid.
                    frame.pack();
                    frame.repaint();
                }
            }
        }

        /**
         * Writes the selected record's ring index to the given device in a one-shot setting job.
         * The index is nodeOffset minus the combo position, wrapped by 20, e.g. nodeOffset 3 and
         * position 5 give -2, which becomes 18, the same record shown at that position in
         * timestamps. The index is passed through the device's scaling to get the setting value,
         * and the method pauses 100 ms after the job.
         */
        private void SendData(String which) {
            Double value = null;
            try {
                ReadSetScaling scaling = new ReadSetScaling(which, 13);

                // we want to get the data, and send it at the timestamp in the
                // combo box.
                int i = nodeOffset - timestamps.getSelectedIndex();
                if (i < 0) {
                    i += 20;
                }

                value = (Double) scaling.scale(i);
            } catch (AcnetException e) {
                showErrorMessage("Error getting setting scaling information"+e.getMessage());
            }

            UserSettingSource source = new UserSettingSource();
            AcceleratorDisposition disposition = new AcceleratorDisposition();
            AcceleratorDevicesItem item = new AcceleratorDevicesItem();
            // The delegating device sends the outcome to settingComplete on this Action.
            item.addDevice(new DelegatingAcceleratorDevice(which, 13, 0, 0, new SettingHolder(value), this));
            OnceImmediateEvent event = new OnceImmediateEvent();
            DaqUser user = (DaqUser) ApplicationManager.getDaeSupport().getDaqUser();
            DaqJobControl control = new DaqJobControl();

            while(jobBusy){
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {
                    showErrorMessage("Error while waiting for job to finish: " + e1.getMessage());
                }
            }
            jobBusy = true;
            job = new DaqJob(source, disposition, item, event, user, control);
            doJob();
            jobBusy = false;
            
            try {
                // The 100 ms pause comes after the setting job returns and before the caller
                // starts fetching channel data.
                Thread.sleep(100); // wait 100 ms after sending
            } catch (java.lang.InterruptedException e1) {
                showErrorMessage("Error in thread waiting after sending data: "+e1.getMessage());
            }
        }

        /**
         * Only failures are shown, stamped with the current time.
         */
        public void settingComplete(WhatDaq whatDaq, int index, int errorCode, Date settingTime, CollectionContext tag) {
            if (errorCode != 0) {
                showErrorMessage(new Date()+": setting failed "+AcnetError.getText(errorCode));
            }
        }

        /**
         * Array callback: stores the values under the trimmed device name, replacing any earlier
         * array.
         */
        public void readings(WhatDaq whatDaq, int index, int errorCode, Date readingTime, CollectionContext tag, double[] values) {
            String key = whatDaq.getDeviceName().trim();
            readings.remove(key);
            readings.put(key, values);
        }

        /**
         * Fetches the selected channel's data into readings. Slow channels 0-3 come in four
         * 1024-point slices from devices named from the node digit, a per-channel stem and the
         * slice number 0-3. Fast channels come in one 1664-point read of buffers[i]. Each slice is
         * a separate job, and the jobs run one after another.
         */
        private void retrieveDataForChanbox(int chan) {
            int i = chanboxes[chan].getSelectedIndex();

            if (i < 4) {
                // this is a slow buffer.
                // its data is split over multiple devices:
                String device1;
                device1 = new String();

                // build the device name prefix for the selected channel...
                switch (i) {
                case 0:
                    // The node digit comes from the selection, e.g. node index 0, channel 0 and
                    // slice 2 read "L:M1QSP2[0:1023]".
                    device1 = "L:M" + (nodes.getSelectedIndex() + 1) + "QSP";
                    break;
                case 1:
                    device1 = "L:M" + (nodes.getSelectedIndex() + 1) + "QPI";
                    break;
                case 2:
                    device1 = "L:M" + (nodes.getSelectedIndex() + 1) + "QPV";
                    break;
                case 3:
                    device1 = "L:M" + (nodes.getSelectedIndex() + 1) + "QEL";
                    break;
                }

                for (int j = 0; j < 4; j++) {
                    // retrieve the reading: this is stored in the "readings"
                    // hashtable

                    DaqUser user = (DaqUser) ApplicationManager.getDaeSupport().getDaqUser();
                    AcceleratorSource source = new AcceleratorSource();
                    OnceImmediateEvent event = new OnceImmediateEvent();
                    DaqJobControl control = new DaqJobControl();
                    DelegatingCallbackDisposition disposition = new DelegatingCallbackDisposition(this);
                    AcceleratorDevicesItem item = new AcceleratorDevicesItem();
     
                    // The range suffix is in the request; plotDataForChanbox looks the result up
                    // under the name without it.
                    item.addDevice(new AcceleratorDevice(device1 + j + "[0:1023]"));
                    
                    while(jobBusy){
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e1) {
                            showErrorMessage("Error while waiting for job to finish: "+e1.getMessage());
                        }
                    }
                    jobBusy = true;
                    job = new DaqJob(source, disposition, item, event, user, control);
                    doJob();
                    jobBusy = false;
                    
                }

            } else {
                // this is a fast buffer:

                DaqUser user = (DaqUser) ApplicationManager.getDaeSupport().getDaqUser();
                AcceleratorSource source = new AcceleratorSource();
                OnceImmediateEvent event = new OnceImmediateEvent();
                DaqJobControl control = new DaqJobControl();
                DelegatingCallbackDisposition disposition = new DelegatingCallbackDisposition(this);
                AcceleratorDevicesItem item = new AcceleratorDevicesItem();
                // Points 0-1663, the same 1664 that the fast X extrema use.
                item.addDevice(new AcceleratorDevice(buffers[i] + "[0:1663]"));
                
                while(jobBusy){
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e1) {
                        showErrorMessage("Error while waiting for job to finish: "+e1.getMessage());
                    }
                }
                jobBusy = true;
                job = new DaqJob(source, disposition, item, event, user, control);
                doJob();
                jobBusy = false;
            }
        }

        /**
         * Gathers the channel's points from readings, clears the trace and hands the points to
         * plotSection. Slow slices are copied into one 4096-point array at offset 1024*j, so a
         * slice missing from readings leaves zeros there. A missing fast buffer is plotted as 1664
         * zeros.
         */
        private void plotDataForChanbox(int chan) {
            double[] pdata;
            int i = chanboxes[chan].getSelectedIndex();

            if (i < 4) {
                // this is a slow buffer.
                // its data is split over multiple devices:
                String device1;
                device1 = new String();

                // build the device name prefix for the selected channel...
                switch (i) {
                case 0:
                    device1 = "L:M" + (nodes.getSelectedIndex() + 1) + "QSP";
                    break;
                case 1:
                    device1 = "L:M" + (nodes.getSelectedIndex() + 1) + "QPI";
                    break;
                case 2:
                    device1 = "L:M" + (nodes.getSelectedIndex() + 1) + "QPV";
                    break;
                case 3:
                    device1 = "L:M" + (nodes.getSelectedIndex() + 1) + "QEL";
                    break;
                }

                // create a new temporary array which will copy the data from
                // the first 4 devices (since buffers are split into 4 parts):
                double[] temp = new double[1024 * 4];
                // 0 - 1023; 1024 - 2047; 2048 - 3071; 3072 - 4095

                for (int j = 0; j < 4; j++) {
                    // retrieve the reading: this is stored in the "readings"
                    // hashtable
                    double[] extract2;
                    // Looked up under the device name without the range suffix used in the
                    // request.
                    extract2 = (double[]) readings.get(device1 + j);

                    if (extract2 != null) {
                        for (int k = 0; k < 1024; k++) {
                            // Slice j fills points 1024*j to 1024*j+1023, e.g. slice 2 fills
                            // 2048-3071.
                            temp[k + 1024 * j] = extract2[k];
                        }
                    }
                }

                // plot temp:
                traces[chan].queueClear(traces[chan]);
                // The trace is cleared and reset before new points are queued, so points from an
                // earlier channel or view do not remain.
                traces[chan].queueReset(traces[chan]);

                plotSection(chan, timechoices.getSelectedIndex(), temp);

            } else {
                // this is a fast buffer:
                pdata = (double[]) readings.get(buffers[i]);

                if (pdata == null) {
                    pdata = new double[1664];
                }
                traces[chan].queueClear(traces[chan]);
                traces[chan].queueReset(traces[chan]);

                // pdata is the array held in readings, so plotSection swaps a copy and the stored
                // reading keeps its order for the next view change.
                plotSection(chan, timechoices.getSelectedIndex(), pdata.clone());
            }
        }

        /**
         * Reorders data in place by swapping quarter 1 with quarter 4 and quarter 2 with quarter
         * 3, which reverses the order of the quarters: ABCD becomes DCBA. For 1664 points, points
         * 0-415 trade places with 1248-1663 and points 416-831 with 832-1247. A slice chosen by
         * esp is then queued.
         */
        private void plotSection(int k, int esp, double[] data) {
            // this function will plot a section of the graph, depending on
            // which option is selected:
            // this graph originally starts at the position of trigger.
            // we need to take the right half of the graph and put it in the
            // left side, and put the left in the right side.
            // ie, we swap quarters 1 & 4, and quarters 2 & 3.

            double[] temp1 = new double[data.length / 4];

            for (int i = 0; i < temp1.length; i++) {
                temp1[i] = data[i];
                data[i] = data[i + 3 * temp1.length];
                data[i + 3 * temp1.length] = temp1[i];
            }
            for (int i = 0; i < temp1.length; i++) {
                temp1[i] = data[i + temp1.length];
                data[i + temp1.length] = data[i + 2 * temp1.length];
                data[i + 2 * temp1.length] = temp1[i];
            } // now the whole graph should be swapped.

            // Cases 1-4 each queue one quarter, re-indexed from 0 to match the 0-1024 or 0-416 X
            // extrema set for these presets. Case 1 takes the last quarter and case 4 the first,
            // e.g. esp 2 with 1664 points queues points 832-1247 as x 0-415.
            switch (esp) {
            case 0:
                // all data
                for (int i = 0; i < data.length; i++) {
                    traces[k].queuePoints(plotDisplay, i, data[i]);
                }
                break;
            // Uses the trace's current X extrema as point indexes, as set from the X fields; end
            // is exclusive and fractions are cut off.
            case 5:
                // user defined

                int start = (int) traces[k].getMinX();
                int end = (int) traces[k].getMaxX();

                for (int i = start; i < end; i++) {
                    traces[k].queuePoints(plotDisplay, i, data[i]);
                }
                break;
            case 4:
                // data at trip cycle - 3
                for (int i = 0; i < data.length * 1 / 4; i++) {
                    traces[k].queuePoints(plotDisplay, i, data[i]);
                }
                break;
            case 3:
                // add data at trip cycle - 2
                for (int i = data.length * 1 / 4; i < data.length * 1 / 2; i++) {
                    traces[k].queuePoints(plotDisplay, i - data.length * 1 / 4,
                            data[i]);
                }
                break;
            case 2:
                // add data at trip cycle - 1
                for (int i = data.length * 1 / 2; i < data.length * 3 / 4; i++) {
                    traces[k].queuePoints(plotDisplay, i - data.length * 1 / 2,
                            data[i]);
                }
                break;
            case 1:
                // data at trip cycle
                for (int i = data.length * 3 / 4; i < data.length; i++) {
                    traces[k].queuePoints(plotDisplay, i - data.length * 3 / 4,
                            data[i]);
                }
                break;
            default:
                showErrorMessage("error in plotSection");
                break;
            }
        }

        /**
         * Resets trace chan to the range from 0 to the full scale of its channel's buffer, writes
         * eleven labels at tenths, and copies the range back into that trace's Ymin and Ymax
         * fields (chan*4 and chan*4+1).
         */
        private void setYExtremaForTrace(int chan) {
            int i = chanboxes[chan].getSelectedIndex();
            try {
                ReadSetScaling scaling = new ReadSetScaling(buffers[i], 12);
                // The first scaling constant serves as full scale here and in the Y-field check.
                double endscale = scaling.getConstants()[0];
                String u = scaling.getCommonUnits();

                try {
                    traces[chan].setYExtrema(0, endscale);
                    plotDisplay.setYLabel(traces[chan], "0.0" + " " + u, 0);
                    double range = endscale - 0;
                    double increment = range / 10;
                    for (int j = 0; j < 11; j++) {
                        plotDisplay.setYLabel(traces[chan], df
                                .format(increment * j), j / 10.0);
                    }
                    scaleFields[chan * 4].setText("0.0");
                    scaleFields[chan * 4 + 1].setText(String.valueOf(endscale));
                } catch (PropertyVetoException e2) {
                    showErrorMessage("Error setting y extrema: "+e2.getMessage());
                }
            } catch (AcnetException e1) {
                showErrorMessage("Error getting scaling information"+e1.getMessage());
            }

        }

        /**
         * Sets X extrema as point indexes: the whole buffer for "All data" (4096 slow, 1664 fast)
         * and one quarter (1024 or 416) for presets 1-4. "User defined" keeps the extrema already
         * set from the X fields.
         */
        private void setXExtremaForTrace(int k) {
            try {
                if (timechoices.getSelectedIndex() == 0) {
                    if (chanboxes[k].getSelectedIndex() <= 3) {
                        // all data - slow buffer:
                        traces[k].setXExtrema(0, 4096);
                    } else {
                        // all data - fast buffer:
                        traces[k].setXExtrema(0, 1664);
                    }
                } else if (timechoices.getSelectedIndex() != 5) {
                    if (chanboxes[k].getSelectedIndex() <= 3) {
                        traces[k].setXExtrema(0, 1024);
                    } else {
                        traces[k].setXExtrema(0, 416);
                    }
                }
            } catch (PropertyVetoException e3) {
                showErrorMessage("Error setting x extrema: "+e3.getMessage());
            }
        }

        /**
         * Writes nine X labels on trace 0 at eighths from min to max, e.g. -200 to 66.67 gives
         * -200.00, -166.67, ..., 66.67. min and max only shape the labels; the extrema themselves
         * come from setXExtremaForTrace.
         */
        private void setXExtremaForBothTraces(double min, double max) {
            double range = max - min;
            double increment = range / 8;
            for (int j = 0; j < 9; j++) {

                plotDisplay.setXLabel(traces[0], df.format(min + increment * j),
                        j / 8.0);
            }

            for (int i = 0; i < traces.length; i++) {
                setXExtremaForTrace(i);
            }
        }

        /**
         * Reads the status again and recolors the window's half with no button marked, then clicks
         * that window's last shown button again, which rebuilds the bit panel and marks the
         * button.
         */
        private void refreshFrame(boolean current) {
            // get the status
            getStatusBits();
            // color the buttons
            if (current) {
                colorButtons(-1, true);
                // click on the last button clicked
                statusButtons[buttonCurrent].doClick();
            } else {
                colorButtons(-1, false);
                statusButtons[buttonTransient].doClick();
            }
        }
    }

    // this is to update the status screen every 5 seconds.
    class Updater extends TimerTask {
        /**
         * Runs on the Timer's thread. frameCurrent is created right after scheduling, before the
         * first run 5 s later.
         */
        public void run() {
            if (!frameCurrent.isVisible()) {
                // Cancelling stops this timer for good; opening the window again schedules a new
                // one.
                this.cancel();
            } else {
                getStatusBits();
                colorButtons(-1, true);
                // Clicking the last shown button again redraws its bit panel with the new bytes.
                statusButtons[buttonCurrent].doClick();
            }
        }
    }

}
