/*
 * A Swing frame that reads two waveform channels from a networked scope over a plain instrument
 * link and turns them into sum, difference and difference-over-sum traces. A run starts from the
 * "Get Scope Data" button, or from clock event 148 once setupEventObservers has registered this
 * frame as an observer. getScopeDataTrace first fills the channel 1 fields, then the channel 2
 * fields, and only then calls findPulsePeaks, which reads the scaled channel 1 trace. The ratio at
 * each of the 20 peak indexes is written to the D:SRJARRTMP array through a one-shot DAQ setting
 * job, and the sum and difference traces are plotted at the bottom of the window. All intermediate
 * buffers are instance fields that each run overwrites, so two runs must not overlap.
 */
package gov.velvetro.controls.applications.muonTor704Scope;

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
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.EventDataItem;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.dialogs.MessageViewer;
import gov.velvetro.controls.framework.helpers.ControlsWidget;
import gov.velvetro.controls.tools.scopes.TDS3xxxScopeControl;
import gov.velvetro.controls.tools.vxi11.PlainInstrument;
import gov.velvetro.controls.tools.vxi11.VxiInstrument;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.InetAddress;
import java.text.DateFormat;
import java.util.Date;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * MuonTor704Scope.java
 * <P>
 * 
 * Muon Delivery Ring TBT AP-10 scope test GUI. Reads the channel 1 and channel 2 traces from the scope, builds the sum, diff and
 * diff/sum traces, plots the sum and diff traces and sets the diff/sum values found at the 20 pulse peaks into the D:SRJARRTMP
 * array.
 */
public class MuonTor704Scope extends JControlsFrame implements DataEventObserver {

    private static final long serialVersionUID = 1L;

    /**
     * Set once in programInit; displaySomeStatus writes to it, so calling that method before a
     * frame has been built throws a NullPointerException.
     */
    public static ControlsWidget statusbar;

    /**
     * Gates the extra console trace printed just before a setting job starts; setClassBugs and
     * isClassBugs read and write it.
     */
    private static boolean classBugs = true;

    private static ControlsWidget progressbar;

    /**
     * Taken from ApplicationManager in programInit and handed to every DaqJob that setACNETDevices
     * builds.
     */
    private static DaqUser user;

    /**
     * Released and cleared in finalize when it is not null.
     */
    private TDS3xxxScopeControl tor704Scope;

    public final static int SUM_WINDOW_HALF_VALUE = 750;

    public final static int SUM_WINDOW_FULL_VALUE = (SUM_WINDOW_HALF_VALUE * 2);

    public final static int NUM_POINTS_OUTSIDE = 8500;

    public final static double AMPLIFIER_GAIN = 581.0;

    public final static double AMPLIFIER_IMPEDANCE = 50.0;

    public final static double SCOPE_DATA_POINT_TIME_WIDTH = 2.0E-09; // Short

                                                                      // mode
                                                                      // data
                                                                      // points
                                                                      // are 2.0E-09
                                                                      // s
                                                                      // apart

    public final static double CHARGE_FACTOR = 1.6E-19; // Individual electron
                                                        // charge

    public final static double THRESHOLD = 0.0;

    public final static double ACNET_SCALING = 1.0E8; // Upshift of 8 orders of
                                                      // magnitude for ACNET
                                                      // settings

    public final static int MAX_DATA_POINTS = 10000;

    private JPanel workingPanel = new JPanel();

    private JPanel triggerPanel = null;

    private JLabel triggerLabel = null;

    private JLabel triggerTextField = null;

    private JLabel notice = null;

    private VxiInstrument vxiInstrumentReference = null;

    /**
     * Clock event 148, created in setupEventObservers; update reacts only to this event number.
     */
    ClockEvent event80 = null;

    /**
     * Links event80 to this observer and starts observing an AcceleratorSource.
     */
    EventDataItem eventDataItem80 = null;

    // Communication variables.
    int gpibWriteStatus;

    int dataPointsCnt = 500;

    int loopLimit;

    byte[] rawReadingResult = null;

    byte[] scopeDataRaw = null; // Raw unconverted scope data

    String numPoints;

    String scopeDataBuffer = new String();

    String scopeCommand = new String();

    String readingResult = new String();

    double[][] scaledWaveformDataPoints = null; // Converted scope data

    public static double scopeXIncrement = 0.0; // Time axis increment value

    private Hashtable verticalScalingInfo = new Hashtable(); // Hash table for
                                                             // saving the
                                                             // vertical
                                                             // scaling
                                                             // information.

    static JButton updateButton = null;

    /**
     * One difference-over-sum value per pulse, where entry i is read at row peaksLocations[i] of
     * the ratio trace.
     */
    double[] diffDivSumPulseValues = new double[20];

    /**
     * Entry i holds the name "D:SRJARRTMP[i]", so it pairs with diffDivSumPulseValues[i] when
     * setACNETDevices runs.
     */
    String[] deviceNames = new String[20];

    /**
     * The whole CURVe? reply for channel 1, including the leading bytes and the gap bytes between
     * data blocks.
     */
    byte[] channel1scopeDataRaw = null;

    byte[] channel2scopeDataRaw = null;

    /**
     * The 12500 data bytes of channel 1, packed as 20 consecutive blocks of 625 points with the
     * gaps removed.
     */
    byte[] channel1scopeDataClean = null;

    byte[] channel2scopeDataClean = null;

    /**
     * Rows of {time in seconds, volts}; it has one row per raw byte, but only the first 12500 rows
     * are filled from clean data.
     */
    double[][] scaledWaveformDataPointsCh1 = null; // Converted scope data, CH1

    double[][] scaledWaveformDataPointsCh2 = null; // Converted scope data, CH2

    double[][] scaledWaveformDataPointsCh1Ch2Sum = null; // Converted scope
                                                         // data, sum trace

    double[][] scaledWaveformDataPointsCh1Ch2Diff = null; // Converted scope
                                                          // data, diff trace

    double[][] scaledWaveformDataPointsDiffDivSum = null; // Converted scope
                                                          // data, diff/sum
                                                          // trace

    String reply = null;

    /**
     * Pause in milliseconds after most writes and reads to the scope; a run makes dozens of these
     * pauses on the calling thread.
     */
    int sleepTime = 250;

    /**
     * Instrument link opened in programInit; it stays null if host lookup or connection fails, and
     * the first write in getScopeDataTrace then throws into that method's catch.
     */
    PlainInstrument ap10tbtscope = null;

    /**
     * Peak voltage of each 625-point channel 1 block, filled by findPulsePeaks together with
     * peaksLocations.
     */
    private double pulsePeaksValues[] = new double[20]; // 20 pulses in the
                                                        // bunch train

    private int peaksLocations[] = new int[20]; // Locations of pulse peaks in
                                                // ch1 data

    private String ch1YMULtString = null;

    /**
     * The channel 1 scaling replies are kept as raw text and parsed with new Double once CURVe?
     * has been read.
     */
    private String ch1YOFfString = null;

    private String ch1YZEroString = null;

    private String ch1YXINcrString = null;

    /**
     * Channel 2 counterparts of the channel 1 scaling strings, parsed the same way.
     */
    private String ch2YMULtString = null;

    private String ch2YOFfString = null;

    private String ch2YZEroString = null;

    private String ch2YXINcrString = null;

    /**
     * Builds the whole frame and opens the scope link through programInit; ApplicationManager.init
     * must already have run, because programInit asks it for the DAQ user.
     */
    public MuonTor704Scope() {
        programInit();
    }

    // Creates GUI and performs other initialization tasks.
    private void programInit() {

        // The widget lookups must come before the first displaySomeStatus call below, because that
        // call writes to statusbar.
        statusbar = getWidget("Status");
        progressbar = getWidget("Progress");

        progressbar.setEnabled(true);
        progressbar.setVisible(true);

        // The cast assumes the application manager returns a DaqUser; every setting job reuses
        // this object.
        user = (DaqUser) ApplicationManager.getDaqUser();

        displaySomeStatus("Time: " + timeStamper() + " Initializing program ");
        publishMessage("Time: " + timeStamper() + " Initializing program ");

        // Set layout and GUI.
        getContentPane().setLayout(new BorderLayout());

        // This replaces the panel created by the field initializer, so only this instance ends up
        // in the NORTH region.
        workingPanel = new JPanel();

        notice = new JLabel(" Muon Delivery Ring TBT AP-10 Scope Test ");
        notice.setFont(new Font("Monospaced", Font.BOLD | Font.ITALIC, 20));
        workingPanel.add(notice);

        JPanel rightHandPanel = new JPanel();
        rightHandPanel.setLayout(new FlowLayout());

        updateButton = new JButton("Get Scope Data");
        // The listener runs on the Swing event thread, so the display stops updating for the whole
        // scope read, including every sleepTime pause.
        updateButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                System.out.println("getScopeDataTrace()");
                getScopeDataTrace();
            }
        });
        rightHandPanel.add(updateButton);

        // The title sits in NORTH and the button in CENTER; getScopeDataTrace later fills SOUTH
        // with the plots.
        getContentPane().add(workingPanel, BorderLayout.NORTH);
        getContentPane().add(rightHandPanel, BorderLayout.CENTER);

        // Allow program window to be resized.
        setSize(800, 800);
        setVisible(true);
        setResizable(true);

        try {

            // The host is resolved once here only for the printout, and resolved again in the next
            // statement; a lookup failure lands in the catch below and leaves ap10tbtscope null.
            InetAddress address = InetAddress.getByName("scope.example");
            System.out.println("InetAddress address = InetAddress.getByName(\"scope.example\") returns: " + address.getHostAddress());
            // Port 4000 is passed straight to PlainInstrument; every later command in
            // getScopeDataTrace goes through this one link.
            ap10tbtscope = new PlainInstrument(InetAddress.getByName("scope.example"), 4000);

        } catch (Exception e) {
            System.out.println(e);
            e.printStackTrace();
        } // end catch

        System.out.println(timeStamper() + " new PlainInstrument(InetAddress.getByName(\"scope.example\"), 4000 ) ) Completed OK ");

        displaySomeStatus("Time: " + timeStamper() + " programInit() complete ");
        publishMessage("Time: " + timeStamper() + " programInit() complete ");
        System.out.println("Time: " + timeStamper() + " programInit() complete ");

    } // end programInit()

    /**
     * Builds one AcceleratorDevice per name, each carrying the value with the same index, and runs
     * them as a single DAQ job that fires once, immediately. dataValues needs at least as many
     * entries as deviceNames, or the loop throws before any job is built. A failure to start the
     * job is printed to standard error and not rethrown, so the caller cannot tell whether the
     * settings went out. The arguments 13, 0, 0 are passed unchanged for every device.
     */
    private void setACNETDevices(String deviceNames[], double[] dataValues, String jobDescription) {
        System.out.println("Time: " + timeStamper() + " setACNETDevices() method called" + " with job description: " + jobDescription);

        // User-setting source plus a disposition with settings enabled, so the job writes values
        // instead of only reading them.
        UserSettingSource source = new UserSettingSource();
        AcceleratorDisposition disposition = new AcceleratorDisposition();

        disposition.enableSettings(true);
        AcceleratorDevicesItem eventDataItem = new AcceleratorDevicesItem();

        for (int i = 0; i < deviceNames.length; i++) {

            // Each value is boxed so that SettingHolder can carry it.
            Double dataValueD = new Double(dataValues[i]);

            eventDataItem.addDevice(new AcceleratorDevice(deviceNames[i], 13, 0, 0, new SettingHolder(dataValueD)));
        }

        // Schedule a DAQ job to apply the settings once, immediately
        OnceImmediateEvent event = new OnceImmediateEvent();
        DaqJobControl daqJobControl = new DaqJobControl();

        // The source, disposition, device list, one-shot event, user and control object all go
        // into one job, so every device in the list is set by the same start call.
        DaqJob job = new DaqJob(source, disposition, eventDataItem, event, user, daqJobControl);

        try {

            // The extra trace line is printed only while classBugs is true.
            if (classBugs)
                System.out.println("Time: " + timeStamper() + " Starting acnet setting job for: " + jobDescription);

            // start is the only step inside the try, so only failures at launch are caught and
            // reported below.
            job.start();

        } catch (Exception e) {
            System.err.println("Time: " + timeStamper() + " Error starting acnet setting job for: " + jobDescription + " " + e.toString());
        }

    } // end setACNETDevices()

    /*
     * Builds a panel holding a chart of the data. The "dataIn" 2D array is an N X 2 matrix of (time, volts) points.
     * 
     * The "plotTitle" string is used in the horizontal axis title.
     */
    public JPanel plotData(double[][] dataIn, String plotTitle) {

        // The limits start at zero, not at the first point, so the Y range always includes 0 V.
        // For points between 0.2 and 0.5 V the axis runs from -0.1 to 0.6.
        double dataMax = 0.0D;

        double dataMin = 0.0D;

        // Create a DataSource to hold the data set.
        DefaultDataSource dataSource = new DefaultDataSource();
        // Create a simple 2D chart
        Chart chart = new Chart();
        // create a renderer
        ChartRenderer cr = null;

        Color colorArray[] = { Color.BLUE };

        chart.getXScale().setTitle(plotTitle + " Data");
        chart.getYScale().setTitle("Volts");

        // Create the data set.
        String temp = " Scope data";
        DefaultDataSet dataSet = new DefaultDataSet(temp);

        // One pass both loads the data set and tracks the extreme voltages used for the axis
        // limits below; an empty array produces an empty set and a -0.1 to 0.1 axis.
        for (int i = 0; i < dataIn.length; i++) {

            dataSet.add(dataIn[i][0], dataIn[i][1]);

            if (dataIn[i][1] > dataMax)
                dataMax = dataIn[i][1];
            if (dataIn[i][1] < dataMin)
                dataMin = dataIn[i][1];
        } // end for loop thru 'dataIn' array, put data into dataSet

        // Add the data set to the data source.
        dataSource.addDataSet(dataSet);

        // Create a zoom interactor
        chart.addInteractor(new ZoomInteractor());

        // Create a scroll interactor
        chart.addInteractor(new ScrollInteractor());

        // Display the chart legend
        chart.setLegendVisible(true);

        // Set the position of the legend
        chart.setLegendPosition("South");

        // The legend is fetched after setLegendVisible(true), which is done first here.
        chart.getLegend().setBorderVisible(true);

        // create a polyline renderer for the data source.
        cr = new PolylineChartRenderer();

        // The renderer must be bound to the data source before it is added, because the rendering
        // hint below is set through chart.getRenderer(0).
        cr.setDataSource(dataSource);

        // Add the renderer to the chart
        chart.addRenderer(cr);

        // Set the legend background color to white
        chart.getLegend().setBackground(Color.WHITE);

        JPanel plotFrameJPanel = new JPanel();

        // Set the rendering hint for the data set
        chart.getRenderer(0).setRenderingHint(dataSet, new DefaultRenderingHint(new Style(colorArray[0], colorArray[0])));

        // Only the height of 300 matters in practice, because the caller places the panel in a
        // BorderLayout region that stretches it to the full width.
        plotFrameJPanel.setPreferredSize(new Dimension(50, 300));

        // Fixed 0.1 V margin above and below the data, regardless of the data's size.
        chart.getYAxis().setMin(dataMin + -0.1D);
        chart.getYAxis().setMax(dataMax + 0.1D);

        plotFrameJPanel.setLayout(new BorderLayout());

        plotFrameJPanel.add(chart, BorderLayout.CENTER);

        return plotFrameJPanel;

    } // end plotData()

    /**
     * Registers this frame for clock event 148 and starts observing an AcceleratorSource, so
     * update then calls getScopeDataTrace on each matching event.
     */
    public void setupEventObservers() {

        event80 = new ClockEvent(148);
        eventDataItem80 = new EventDataItem();
        eventDataItem80.add(event80, this);
        eventDataItem80.startObserving(new AcceleratorSource(), 0L);

    } // end setupEventObservers()

    /**
     * Performs one full acquisition. For each channel it sends the setup and scaling queries,
     * reads CURVe? as bytes, removes the gaps between the 625-point blocks and scales the bytes to
     * volts. It then finds the channel 1 peaks, builds the sum, difference and ratio traces, sends
     * the 20 peak ratios to the device array and adds two plots. Any exception from I/O, parsing
     * or array copying is caught by the outer handler at the end, which skips every later step of
     * the run, including the setting job and the plots.
     */
    public void getScopeDataTrace() {

        try {

            // *CLS clears the instrument's status first, then *IDN? is read back only for the
            // console.
            ap10tbtscope.write(new String("*CLS"));
            Thread.sleep(sleepTime);
            ap10tbtscope.write(new String("*IDN?"));
            Thread.sleep(sleepTime);
            reply = ap10tbtscope.readString();
            Thread.sleep(sleepTime);
            System.out.println("*IDN? " + reply);
            Thread.sleep(sleepTime);
            // Each setting is followed by its query, and the reply is read so that no unread
            // answer stays queued ahead of the next reading.
            ap10tbtscope.write(new String("DATa:SOUrce CH1"));
            Thread.sleep(sleepTime);
            ap10tbtscope.write(new String("DATa:SOUrce?"));
            Thread.sleep(sleepTime);
            reply = ap10tbtscope.readString();
            Thread.sleep(sleepTime);
            System.out.println("DATa:SOUrce? " + reply);
            publishMessage("DATa:SOUrce? " + reply);
            // One-byte signed binary samples fit a Java byte directly, so the scaling below uses
            // the byte value with no conversion.
            ap10tbtscope.write(new String("DATa:ENCdg RIbinary"));
            Thread.sleep(sleepTime);
            ap10tbtscope.write(new String("DATa:ENCdg?"));
            Thread.sleep(sleepTime);
            reply = ap10tbtscope.readString();
            Thread.sleep(sleepTime);
            ap10tbtscope.write(new String("WFMOutpre:BYT_Nr 1"));
            Thread.sleep(sleepTime);
            ap10tbtscope.write(new String("WFMOutpre:BYT_Nr?"));
            Thread.sleep(sleepTime);
            reply = ap10tbtscope.readString();
            Thread.sleep(sleepTime);
            // The read window is points 1 to 12500, which equals 20 blocks of 625 points and
            // matches the size of the clean array.
            ap10tbtscope.write(new String("DATa:STARt 1"));
            Thread.sleep(sleepTime);
            ap10tbtscope.write(new String("DATa:STARt?"));
            Thread.sleep(sleepTime);
            reply = ap10tbtscope.readString();
            Thread.sleep(sleepTime);
            ap10tbtscope.write(new String("DATa:STOP 12500"));
            Thread.sleep(sleepTime);
            ap10tbtscope.write(new String("DATa:STOP?"));
            reply = ap10tbtscope.readString();
            Thread.sleep(sleepTime);
            // YMULt, YOFf, YZEro and XINcr describe the channel selected by DATa:SOUrce, so they
            // must be read after CH1 is selected and before the source changes.
            ap10tbtscope.write(new String("WFMOutpre:YMULt?"));
            Thread.sleep(sleepTime);
            ch1YMULtString = ap10tbtscope.readString();
            Thread.sleep(sleepTime);
            System.out.println("Channel 1 WFMOutpre:YMULt? " + ch1YMULtString);
            publishMessage("Channel 1 WFMOutpre:YMULt? " + ch1YMULtString);
            ap10tbtscope.write(new String("WFMOutpre:YOFf?"));
            Thread.sleep(sleepTime);
            ch1YOFfString = ap10tbtscope.readString();
            Thread.sleep(sleepTime);
            System.out.println("Channel 1 WFMOutpre:YOFf? " + ch1YOFfString);
            publishMessage("Channel 1 WFMOutpre:YOFf? " + ch1YOFfString);
            ap10tbtscope.write(new String("WFMOutpre:YZEro?"));
            Thread.sleep(sleepTime);
            ch1YZEroString = ap10tbtscope.readString();
            Thread.sleep(sleepTime);
            System.out.println("Channel 1 WFMOutpre:YZEro? " + ch1YZEroString);
            publishMessage("Channel 1 WFMOutpre:YZEro? " + ch1YZEroString);
            ap10tbtscope.write(new String("WFMOutpre:XINcr?"));
            Thread.sleep(sleepTime);
            ch1YXINcrString = ap10tbtscope.readString();
            Thread.sleep(sleepTime);
            System.out.println("Channel 1 WFMOutpre:XINcr? " + ch1YXINcrString);
            publishMessage("Channel 1 WFMOutpre:XINcr? " + ch1YXINcrString);
            ap10tbtscope.write(new String("CURVe?"));
            Thread.sleep(sleepTime);
            // readBytes returns the whole reply, header bytes included; its length decides the row
            // count of the scaled arrays built below.
            channel1scopeDataRaw = ap10tbtscope.readBytes();
            Thread.sleep(sleepTime);
            System.out.println("Number of bytes read on CURVe? = " + channel1scopeDataRaw.length + "\n");

            // Dump the raw CURVe? bytes
            for (int i = 0; i < channel1scopeDataRaw.length; i++) {
                System.out.println(i + " " + channel1scopeDataRaw[i]);
            }

            // Copy only the valid data blocks of 625 points into the clean
            // array, skipping the bytes between the blocks
            int copyLength = 625;
            // The clean buffer holds exactly 20 × 625 bytes, matching the DATa:STARt/STOP window.
            channel1scopeDataClean = new byte[12500];
            // The first block starts 5 bytes into the raw reply.
            int sourceIndexPos2 = 5;
            int destIndexPos2 = 0;
            System.arraycopy(channel1scopeDataRaw, sourceIndexPos2, channel1scopeDataClean, destIndexPos2, copyLength);

            // Later blocks start at 636, and each start is 631 further on, so 6 bytes are skipped
            // after each block. Block 19 starts at 636 + 18 × 631 = 11994 and ends at 12619, so a
            // shorter reply throws here and the whole run is abandoned.
            sourceIndexPos2 = 636;
            for (int i = 0; i < 19; i++) {
                destIndexPos2 = destIndexPos2 + 625;
                System.arraycopy(channel1scopeDataRaw, sourceIndexPos2, channel1scopeDataClean, destIndexPos2, copyLength);
                sourceIndexPos2 = sourceIndexPos2 + 631;
            }

            // Rescale the scope data points from Y-axis values to Volts setting
            // X (time) axis accordingly.
            // Scale scope ch1 data.
            double dDouble = new Double(ch1YMULtString).doubleValue();
            // parseDouble ignores surrounding whitespace such as a trailing newline, but any other
            // non-numeric text throws and ends the run.
            double dDoubleOffset = new Double(ch1YOFfString).doubleValue();
            double dDoubleZeroValue = new Double(ch1YZEroString).doubleValue();
            double dDoubleXIncr = new Double(ch1YXINcrString).doubleValue();
            // The first point is stamped one increment after zero. With XINcr 2.0E-09, row 0 is at
            // 2.0E-09 s and row 1 at 4.0E-09 s.
            double timePerPoint = dDoubleXIncr;

            // The rows are sized from the raw reply, but only the 12500 clean points are scaled,
            // so any rows beyond that keep time and volts at zero.
            scaledWaveformDataPointsCh1 = new double[channel1scopeDataRaw.length][2];

            // The per-point catch lets one bad row be printed and skipped without stopping the
            // loop.
            for (int i = 0; i < channel1scopeDataClean.length; i++) {

                try {
                    scaledWaveformDataPointsCh1[i][0] = timePerPoint;
                    timePerPoint = timePerPoint + dDoubleXIncr;
                    // Volts = YZEro + YMULt * (raw - YOFf), where raw is a signed Java byte
                    // (-128..127). For example, YZEro 0, YMULt 0.004 and YOFf 0 turn a raw 50 into
                    // 0.2.
                    scaledWaveformDataPointsCh1[i][1] = dDoubleZeroValue + dDouble * (channel1scopeDataClean[i] - dDoubleOffset);
                } catch (Exception e) {
                    System.out.println(e.toString());
                    e.printStackTrace();
                } // end try/catch

            } // end for() loop - scale scope ch1 data

            // Created now, but it only receives the plots after both channels and the ratio traces
            // are done.
            JPanel traceJPanel = new JPanel();
            traceJPanel.setLayout(new BorderLayout());

            System.out.println("Channel 1 done...");

            // The status is cleared again before the source is switched to CH2.
            ap10tbtscope.write(new String("*CLS"));
            Thread.sleep(sleepTime);
            // No DATa:STARt or DATa:STOP is sent for channel 2; it uses the window set during the
            // channel 1 pass.
            ap10tbtscope.write(new String("DATa:SOUrce CH2"));
            Thread.sleep(sleepTime);
            ap10tbtscope.write(new String("DATa:SOUrce?"));
            Thread.sleep(sleepTime);
            reply = ap10tbtscope.readString();
            Thread.sleep(sleepTime);
            System.out.println("DATa:SOUrce? " + reply);
            publishMessage("DATa:SOUrce? " + reply);
            ap10tbtscope.write(new String("DATa:ENCdg RIbinary"));
            Thread.sleep(sleepTime);
            ap10tbtscope.write(new String("DATa:ENCdg?"));
            Thread.sleep(sleepTime);
            reply = ap10tbtscope.readString();
            Thread.sleep(sleepTime);
            ap10tbtscope.write(new String("WFMOutpre:BYT_Nr 1"));
            Thread.sleep(sleepTime);
            ap10tbtscope.write(new String("WFMOutpre:BYT_Nr?"));
            Thread.sleep(sleepTime);
            reply = ap10tbtscope.readString();
            Thread.sleep(sleepTime);
            ap10tbtscope.write(new String("WFMOutpre:YMULt?"));
            Thread.sleep(sleepTime);
            ch2YMULtString = ap10tbtscope.readString();
            Thread.sleep(sleepTime);
            System.out.println("Channel 2 WFMOutpre:YMULt? " + ch2YMULtString);
            publishMessage("Channel 2 WFMOutpre:YMULt? " + ch2YMULtString);
            ap10tbtscope.write(new String("WFMOutpre:YOFf?"));
            Thread.sleep(sleepTime);
            ch2YOFfString = ap10tbtscope.readString();
            Thread.sleep(sleepTime);
            System.out.println("Channel 2 WFMOutpre:YOFf? " + ch2YOFfString);
            publishMessage("Channel 2 WFMOutpre:YOFf? " + ch2YOFfString);
            ap10tbtscope.write(new String("WFMOutpre:YZEro?"));
            Thread.sleep(sleepTime);
            ch2YZEroString = ap10tbtscope.readString();
            Thread.sleep(sleepTime);
            System.out.println("Channel 2 WFMOutpre:YZEro? " + ch2YZEroString);
            publishMessage("Channel 2 WFMOutpre:YZEro? " + ch2YZEroString);
            ap10tbtscope.write(new String("WFMOutpre:XINcr?"));
            Thread.sleep(sleepTime);
            ch2YXINcrString = ap10tbtscope.readString();
            Thread.sleep(sleepTime);
            System.out.println("Channel 2 WFMOutpre:XINcr? " + ch2YXINcrString);
            publishMessage("Channel 2 WFMOutpre:XINcr? " + ch2YXINcrString);
            ap10tbtscope.write(new String("CURVe?"));
            Thread.sleep(sleepTime);
            // This reply goes through the same gap removal as channel 1, with the same 5, 636 and
            // 631 offsets.
            channel2scopeDataRaw = ap10tbtscope.readBytes();
            Thread.sleep(sleepTime);
            System.out.println("Number of bytes read on CURVe? = " + channel2scopeDataRaw.length + "\n");

            // Dump the raw CURVe? bytes
            for (int i = 0; i < channel2scopeDataRaw.length; i++) {
                System.out.println(i + " " + channel2scopeDataRaw[i]);
            }

            // Copy only the valid data blocks of 625 points into the clean
            // array, skipping the bytes between the blocks
            channel2scopeDataClean = new byte[12500];
            // Same layout as channel 1: the first 625 bytes start at raw offset 5.
            System.arraycopy(channel2scopeDataRaw, 5, channel2scopeDataClean, 0, copyLength);

            // The destination moves forward by 625 and the source by 631 on each of the 19
            // remaining blocks.
            int sourceIndexPos = 636;
            int destIndexPos = 625;
            for (int i = 0; i < 19; i++) {
                System.arraycopy(channel2scopeDataRaw, sourceIndexPos, channel2scopeDataClean, destIndexPos, copyLength);
                destIndexPos = destIndexPos + 625;
                sourceIndexPos = sourceIndexPos + 631;
            }

            // Rescale the scope data points from Y-axis values to Volts setting
            // X (time) axis accordingly.
            // Scale scope ch2 data.
            scaledWaveformDataPointsCh2 = new double[channel2scopeDataRaw.length][2];

            // Channel 2 is scaled with its own YMULt, YOFf, YZEro and XINcr, so the two channels
            // may use different vertical settings.
            double dDoubleCh2 = new Double(ch2YMULtString).doubleValue();
            double dDoubleOffsetCh2 = new Double(ch2YOFfString).doubleValue();
            double dDoubleZeroValueCh2 = new Double(ch2YZEroString).doubleValue();
            double dDoubleXIncrCh2 = new Double(ch2YXINcrString).doubleValue();
            // Time again starts at one increment, so row i of both channels refers to the same
            // sample when the XINcr values match.
            double timePerPointCh2 = dDoubleXIncrCh2;

            for (int i = 0; i < channel2scopeDataClean.length; i++) {

                try {
                    scaledWaveformDataPointsCh2[i][0] = timePerPointCh2;
                    timePerPointCh2 = timePerPointCh2 + dDoubleXIncrCh2;
                    scaledWaveformDataPointsCh2[i][1] = dDoubleZeroValueCh2 + dDoubleCh2 * (channel2scopeDataClean[i] - dDoubleOffsetCh2);
                } catch (Exception e) {
                    System.out.println(e.toString());
                    e.printStackTrace();
                } // end try/catch

            } // end for() loop

            // Scaling done - find the 20 pulse peaks in the ch1 data.
            findPulsePeaks();

            // All three derived traces have the channel 2 raw length as their row count, and the
            // loop below walks every row; rows past the scaled region hold 0 + 0, and their ratio
            // becomes NaN, because double division by zero does not throw.
            scaledWaveformDataPointsCh1Ch2Sum = new double[channel2scopeDataRaw.length][2];
            scaledWaveformDataPointsCh1Ch2Diff = new double[channel2scopeDataRaw.length][2];
            scaledWaveformDataPointsDiffDivSum = new double[channel2scopeDataRaw.length][2];

            // Build the sum, diff and diff/sum traces after scaling of both CH1
            // and CH2 have been completed.
            for (int i = 0; i < channel2scopeDataRaw.length; i++) {

                try {
                    // Each derived trace takes its time axis from channel 1.
                    scaledWaveformDataPointsCh1Ch2Sum[i][0] = scaledWaveformDataPointsCh1[i][0];
                    scaledWaveformDataPointsCh1Ch2Sum[i][1] = scaledWaveformDataPointsCh1[i][1] + scaledWaveformDataPointsCh2[i][1];

                    scaledWaveformDataPointsCh1Ch2Diff[i][0] = scaledWaveformDataPointsCh1[i][0];
                    scaledWaveformDataPointsCh1Ch2Diff[i][1] = scaledWaveformDataPointsCh1[i][1] - scaledWaveformDataPointsCh2[i][1];

                    scaledWaveformDataPointsDiffDivSum[i][0] = scaledWaveformDataPointsCh1[i][0];
                    // The ratio is (ch1 − ch2) / (ch1 + ch2) per sample. For example, 0.3 V and
                    // 0.1 V give a difference of 0.2, a sum of 0.4 and a ratio of 0.5; a sum of
                    // exactly zero yields Infinity or NaN instead of an exception.
                    scaledWaveformDataPointsDiffDivSum[i][1] = scaledWaveformDataPointsCh1Ch2Diff[i][1] / scaledWaveformDataPointsCh1Ch2Sum[i][1];

                } catch (Exception e) {
                    System.out.println(e.toString());
                    e.printStackTrace();
                } // end try/catch

            } // end for() loop

            // Collect the diff/sum values at the pulse peaks to be sent to
            // ACNET.
            for (int i = 0; i < diffDivSumPulseValues.length; i++) {
                // Each peak index comes from a channel 1 block, so the ratio is taken at the
                // channel 1 maximum of that pulse.
                diffDivSumPulseValues[i] = scaledWaveformDataPointsDiffDivSum[peaksLocations[i]][1];
                deviceNames[i] = "D:SRJARRTMP[" + i + "]";
                System.out.println("peaksLocations[ " + i + " ] = " + peaksLocations[i] + " Value = " + diffDivSumPulseValues[i]);
                publishMessage("peaksLocations[ " + i + " ] = " + peaksLocations[i] + " Value = " + diffDivSumPulseValues[i]);
            }

            // The values are sent unscaled, exactly as computed, to elements 0 to 19 of the array.
            setACNETDevices(deviceNames, diffDivSumPulseValues, "Setting D:SRJARRTMP array values");

            // Add complete, synchronous (Ch1 + Ch2) trace to GUI using
            // BorderLayout (CENTER)
            traceJPanel.add(plotData(scaledWaveformDataPointsCh1Ch2Sum, "TBT Sum"), BorderLayout.CENTER);
            // The sum plot goes in the trace panel's CENTER; the panel is placed in the frame's
            // SOUTH region, where a BorderLayout lays out only the last component added, so each
            // run's new panel takes the place of the previous one.
            getContentPane().add(traceJPanel, BorderLayout.SOUTH);
            getContentPane().revalidate();

            // Add complete, synchronous (Ch1 - Ch2) trace to GUI using
            // BorderLayout (SOUTH)
            traceJPanel.add(plotData(scaledWaveformDataPointsCh1Ch2Diff, "TBT Diff"), BorderLayout.SOUTH);
            // The second add puts the same panel back in the same region, and revalidate then lays
            // out the frame with both plots.
            getContentPane().add(traceJPanel, BorderLayout.SOUTH);
            getContentPane().revalidate();

        } catch (Exception e) {
            // Reached by any failure above, including a null instrument link, an unparsable
            // scaling reply or a short CURVe? reply; nothing is shown to the user except the
            // console output.
            System.out.println(e);
            e.printStackTrace();
        } // end try/catch - retrieve scope data

    } // end getScopeDataTrace()

    /**
     * Splits the scaled channel 1 trace into 20 fixed blocks of 625 rows, block k covering rows
     * 625k to 625k + 624, and records each block's highest voltage and its row. Block 3, for
     * example, scans rows 1875 to 2499. At least 12500 scaled rows are needed; a shorter array
     * throws partway through, and the catch leaves the later blocks with their seeded index and
     * the values from the previous run. The block size and count are written out separately in
     * every loop below, so all 20 loops must change together with the 625-point copy layout in
     * getScopeDataTrace.
     */
    public void findPulsePeaks() {

        // Find the maximum of each of the 20 blocks of 625 ch1 points.
        try {

            // Each block is seeded with its first point and index, and only a strictly greater
            // point moves the peak, so ties keep the earliest index. If no later point in the
            // block is greater, peaksLocations[k] stays at the block's first index, 625k.
            for (int k = 0; k < peaksLocations.length; k++) {
                peaksLocations[k] = k * 625;
            }
            pulsePeaksValues[0] = scaledWaveformDataPointsCh1[0][1];
            for (int i = 0; i < 625; i++) {
                if (scaledWaveformDataPointsCh1[i][1] > pulsePeaksValues[0]) {
                    pulsePeaksValues[0] = scaledWaveformDataPointsCh1[i][1];
                    peaksLocations[0] = i;
                }
            }

            pulsePeaksValues[1] = scaledWaveformDataPointsCh1[625][1];
            for (int i = 625; i < 1250; i++) {
                if (scaledWaveformDataPointsCh1[i][1] > pulsePeaksValues[1]) {
                    pulsePeaksValues[1] = scaledWaveformDataPointsCh1[i][1];
                    peaksLocations[1] = i;
                }
            }

            pulsePeaksValues[2] = scaledWaveformDataPointsCh1[1250][1];
            for (int i = 1250; i < 1875; i++) {
                if (scaledWaveformDataPointsCh1[i][1] > pulsePeaksValues[2]) {
                    pulsePeaksValues[2] = scaledWaveformDataPointsCh1[i][1];
                    peaksLocations[2] = i;
                }
            }

            pulsePeaksValues[3] = scaledWaveformDataPointsCh1[1875][1];
            for (int i = 1875; i < 2500; i++) {
                if (scaledWaveformDataPointsCh1[i][1] > pulsePeaksValues[3]) {
                    pulsePeaksValues[3] = scaledWaveformDataPointsCh1[i][1];
                    peaksLocations[3] = i;
                }
            }

            pulsePeaksValues[4] = scaledWaveformDataPointsCh1[2500][1];
            for (int i = 2500; i < 3125; i++) {
                if (scaledWaveformDataPointsCh1[i][1] > pulsePeaksValues[4]) {
                    pulsePeaksValues[4] = scaledWaveformDataPointsCh1[i][1];
                    peaksLocations[4] = i;
                }
            }

            pulsePeaksValues[5] = scaledWaveformDataPointsCh1[3125][1];
            for (int i = 3125; i < 3750; i++) {
                if (scaledWaveformDataPointsCh1[i][1] > pulsePeaksValues[5]) {
                    pulsePeaksValues[5] = scaledWaveformDataPointsCh1[i][1];
                    peaksLocations[5] = i;
                }
            }

            pulsePeaksValues[6] = scaledWaveformDataPointsCh1[3750][1];
            for (int i = 3750; i < 4375; i++) {
                if (scaledWaveformDataPointsCh1[i][1] > pulsePeaksValues[6]) {
                    pulsePeaksValues[6] = scaledWaveformDataPointsCh1[i][1];
                    peaksLocations[6] = i;
                }
            }

            pulsePeaksValues[7] = scaledWaveformDataPointsCh1[4375][1];
            for (int i = 4375; i < 5000; i++) {
                if (scaledWaveformDataPointsCh1[i][1] > pulsePeaksValues[7]) {
                    pulsePeaksValues[7] = scaledWaveformDataPointsCh1[i][1];
                    peaksLocations[7] = i;
                }
            }

            pulsePeaksValues[8] = scaledWaveformDataPointsCh1[5000][1];
            for (int i = 5000; i < 5625; i++) {
                if (scaledWaveformDataPointsCh1[i][1] > pulsePeaksValues[8]) {
                    pulsePeaksValues[8] = scaledWaveformDataPointsCh1[i][1];
                    peaksLocations[8] = i;
                }
            }

            pulsePeaksValues[9] = scaledWaveformDataPointsCh1[5625][1];
            for (int i = 5625; i < 6250; i++) {
                if (scaledWaveformDataPointsCh1[i][1] > pulsePeaksValues[9]) {
                    pulsePeaksValues[9] = scaledWaveformDataPointsCh1[i][1];
                    peaksLocations[9] = i;
                }
            }

            pulsePeaksValues[10] = scaledWaveformDataPointsCh1[6250][1];
            for (int i = 6250; i < 6875; i++) {
                if (scaledWaveformDataPointsCh1[i][1] > pulsePeaksValues[10]) {
                    pulsePeaksValues[10] = scaledWaveformDataPointsCh1[i][1];
                    peaksLocations[10] = i;
                }
            }

            pulsePeaksValues[11] = scaledWaveformDataPointsCh1[6875][1];
            for (int i = 6875; i < 7500; i++) {
                if (scaledWaveformDataPointsCh1[i][1] > pulsePeaksValues[11]) {
                    pulsePeaksValues[11] = scaledWaveformDataPointsCh1[i][1];
                    peaksLocations[11] = i;
                }
            }

            pulsePeaksValues[12] = scaledWaveformDataPointsCh1[7500][1];
            for (int i = 7500; i < 8125; i++) {
                if (scaledWaveformDataPointsCh1[i][1] > pulsePeaksValues[12]) {
                    pulsePeaksValues[12] = scaledWaveformDataPointsCh1[i][1];
                    peaksLocations[12] = i;
                }
            }

            pulsePeaksValues[13] = scaledWaveformDataPointsCh1[8125][1];
            for (int i = 8125; i < 8750; i++) {
                if (scaledWaveformDataPointsCh1[i][1] > pulsePeaksValues[13]) {
                    pulsePeaksValues[13] = scaledWaveformDataPointsCh1[i][1];
                    peaksLocations[13] = i;
                }
            }

            pulsePeaksValues[14] = scaledWaveformDataPointsCh1[8750][1];
            for (int i = 8750; i < 9375; i++) {
                if (scaledWaveformDataPointsCh1[i][1] > pulsePeaksValues[14]) {
                    pulsePeaksValues[14] = scaledWaveformDataPointsCh1[i][1];
                    peaksLocations[14] = i;
                }
            }

            pulsePeaksValues[15] = scaledWaveformDataPointsCh1[9375][1];
            for (int i = 9375; i < 10000; i++) {
                if (scaledWaveformDataPointsCh1[i][1] > pulsePeaksValues[15]) {
                    pulsePeaksValues[15] = scaledWaveformDataPointsCh1[i][1];
                    peaksLocations[15] = i;
                }
            }

            pulsePeaksValues[16] = scaledWaveformDataPointsCh1[10000][1];
            for (int i = 10000; i < 10625; i++) {
                if (scaledWaveformDataPointsCh1[i][1] > pulsePeaksValues[16]) {
                    pulsePeaksValues[16] = scaledWaveformDataPointsCh1[i][1];
                    peaksLocations[16] = i;
                }
            }

            pulsePeaksValues[17] = scaledWaveformDataPointsCh1[10625][1];
            for (int i = 10625; i < 11250; i++) {
                if (scaledWaveformDataPointsCh1[i][1] > pulsePeaksValues[17]) {
                    pulsePeaksValues[17] = scaledWaveformDataPointsCh1[i][1];
                    peaksLocations[17] = i;
                }
            }

            pulsePeaksValues[18] = scaledWaveformDataPointsCh1[11250][1];
            for (int i = 11250; i < 11875; i++) {
                if (scaledWaveformDataPointsCh1[i][1] > pulsePeaksValues[18]) {
                    pulsePeaksValues[18] = scaledWaveformDataPointsCh1[i][1];
                    peaksLocations[18] = i;
                }
            }

            pulsePeaksValues[19] = scaledWaveformDataPointsCh1[11875][1];
            for (int i = 11875; i < 12500; i++) {

                if (scaledWaveformDataPointsCh1[i][1] > pulsePeaksValues[19]) {
                    pulsePeaksValues[19] = scaledWaveformDataPointsCh1[i][1];
                    peaksLocations[19] = i;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The console dump runs even after an exception, so it shows whatever state the arrays
        // were left in.
        for (int i = 0; i < pulsePeaksValues.length; i++) {
            System.out.println("findPulsePeaks() peaksLocations[ " + i + " ] = " + peaksLocations[i] + "  pulsePeaks[ " + i + " ] = " + pulsePeaksValues[i]);
        }

    } // end findPulsePeaks()

    // What to do when a DataEvent is triggered.
    public void update(DataEvent evt, DataEvent clockEvent) {

        // The cast assumes the second argument is always a ClockEvent; any other event type would
        // throw ClassCastException here.
        ClockEvent clockEventFromAccelerator = (ClockEvent) clockEvent;

        // Only event 148 starts an acquisition, which runs on whatever thread delivers the event;
        // every other number returns at once.
        int clockEventNumber = clockEventFromAccelerator.getClockEventNumber();

        // Take action depending on what the event number is.
        if (clockEventNumber == 148) { //0x94
            System.out.println("Time: " + timeStamper() + " Saw clock event $" + Integer.toHexString(clockEventNumber).toUpperCase());
            getScopeDataTrace();
        } else
            return;

    } // end update()

    // Main method to start GUI.
    public static void main(String[] args) {

        // timeStamper is static, so it works before the application manager or any frame exists.
        System.out.println("Time: " + timeStamper() + " main() method called");

        // Initialize the application manager.
        ApplicationManager.init(args);

        // Start the application.
        new MuonTor704Scope();

    } // end main()

    // Method for time stamping messages.
    public static String timeStamper() {
        // A fresh formatter per call uses the default locale and time zone, so the stamp format
        // follows the machine's settings.
        Date date = new Date();
        DateFormat dateStamp = DateFormat.getDateTimeInstance();
        return dateStamp.format(date);
    } // end timeStamper()

    /**
     * Requires programInit to have run, because statusbar is only assigned there.
     */
    public static void displaySomeStatus(String stat) {
        // set the status line for the ControlsWindow
        statusbar.setText(stat);
    } // end displaySomeStatus()

    /**
     * Sends the text to the framework message viewer; getScopeDataTrace mirrors most console lines
     * through here.
     */
    public static void publishMessage(String theMessageText) {

        // Publish a message.
        MessageViewer.publish(theMessageText);

    } // end publishMessage()

    /**
     * With a null parent, the modal error dialog is centred on the screen rather than on this
     * frame.
     */
    public static void postErrorMessage(String errorMessage) {
        JOptionPane.showMessageDialog(null, errorMessage, " ERROR! ", JOptionPane.ERROR_MESSAGE);
    } // end postErrorMessage()

    /**
     * Turns on or off the extra job-start trace printed by setACNETDevices.
     */
    public static void setClassBugs(boolean showDebug) {
        classBugs = showDebug;
    } // end setClassBugs()

    /**
     * Reports the current trace flag, which starts as true.
     */
    public static boolean isClassBugs() {
        return classBugs;
    }

    /**
     * Closes the scope control handle only if one was assigned, then clears the field so a second
     * call does nothing.
     */
    protected void finalize() {

        if (tor704Scope != null) {
            tor704Scope.onClose();
            tor704Scope = null;
        } // end if() - done with scope handle

    } // end finalize()

    /**
     * Produces the same class-name@hex-hash form as Object.toString, so it bypasses whatever text
     * the frame's superclasses would give.
     */
    public String toString() {
        return getClass().getName() + '@' + Integer.toHexString(hashCode());
    }

} // end class MuonTor704Scope
