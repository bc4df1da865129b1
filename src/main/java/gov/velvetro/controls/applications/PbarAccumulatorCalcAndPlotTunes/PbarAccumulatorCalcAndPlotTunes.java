/*
 * Drives two spectrum analyzers through command objects to measure the horizontal and vertical
 * tunes, writes the measured tunes to two control devices, and plots the tunes, their running
 * averages and two emittances against time. Startup sets two switch devices and reads a center
 * frequency and two tune references once. It then builds a three-pane chart centered on those
 * references. START runs a launcher thread that waits for both analyzer setup threads, starts a
 * periodic device-reading job, and then starts a measuring thread that loops trigger, peak search
 * and marker query and turns each marker frequency into a tune. The reading callback stores each
 * device value and, once all five periodic devices have reported, appends plot points and
 * recomputes the averages, with threads coordinating through the shared static BitSet controlFlags
 * and shared fields such as cenfrqRead, settings and scopeCommand.
 */
package gov.velvetro.controls.applications.PbarAccumulatorCalcAndPlotTunes;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.JSimpleControlsFrame;
import gov.velvetro.controls.framework.dialogs.MessageViewer;
import gov.velvetro.controls.framework.helpers.ControlsWidget;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.BitSet;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.Marker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

/*
 ** Measures the Pbar accumulator tunes with the SA4 and SA5 spectrum analyzers and plots
 ** the tunes and emittances over time.
 */
public class PbarAccumulatorCalcAndPlotTunes extends JControlsFrame implements ActionListener, ReadingCallback,
		SettingCompleteCallback {
	private static final long serialVersionUID = 1L;

	public static final String BASE_RESOURCE_CLASS = "org.jfree.chart.demo.resources.DemoResources";

	/**
	 * Counts the startup Z:HTUND and Z:VTUND readings; reading() marks startup complete once this
	 * reaches 2 and the center frequency has also arrived. Nothing resets it, so it only matters
	 * for the first pass.
	 */
	int deviceCount = 0;

	/**
	 * Take all of the boolean conditions and set in a bitset.
	 */
	private static BitSet controlFlags = null;
	/**
	 * Bit indices into controlFlags. The bits are shared among the Swing thread, the setup
	 * threads, the launcher, the measuring thread and the DAQ callback, and each is used as a
	 * simple on/off signal.
	 */
	public static final int INITIAL_READINGS_DONE = 0;
	public static final int SA4SENT = 1;
	public static final int SA5SENT = 2;
	public static final int PLOT_STOPPED = 3;
	public static final int INITIAL_CENFRQ_READ = 4;
	public static final int ALL_DEVICES_READ = 5;
	/**
	 * When set, each of the SA4_*_SET and SA5_*_SET bits skips the matching command in the setup
	 * threads. SetupSA4 tests bits 7 through 15 by their literal numbers rather than by these
	 * names, so renumbering them also means editing SetupSA4.
	 */
	public static final int SA4_PRESET_SET = 6;
	public static final int SA4_PERDIV_SET = 7;
	public static final int SA4_REFLEV_SET = 8;
	public static final int SA4_SPAN_SET = 9;
	public static final int SA4_CENTFREQ_SET = 10;
	public static final int SA4_ATTEN_SET = 11;
	public static final int SA4_RESBW_SET = 12;
	public static final int SA4_VIDBW_SET = 13;
	public static final int SA4_SWEEPTIME_SET = 14;
	public static final int SA4_MARKER_NORMAL_SET = 15;
	public static final int SA4_DEISABLE_ENTRY_SET = 16;
	public static final int SA5_PRESET_SET = 17;
	public static final int SA5_PERDIV_SET = 18;
	public static final int SA5_REFLEV_SET = 19;
	public static final int SA5_SPAN_SET = 20;
	public static final int SA5_CENTFREQ_SET = 21;
	public static final int SA5_ATTEN_SET = 22;
	public static final int SA5_RESBW_SET = 23;
	public static final int SA5_VIDBW_SET = 24;
	public static final int SA5_SWEEPTIME_SET = 25;
	public static final int SA5_MARKER_NORMAL_SET = 26;
	public static final int SA5_DEISABLE_ENTRY_SET = 27;
	/**
	 * Each of these is set as its periodic device reports after startup, and reading() adds a plot
	 * point only when all five are set. Nothing in this class clears them, so after the first
	 * complete set every later callback adds or updates the point for the current second.
	 */
	public static final int CENTFR_READ = 28;
	public static final int HTUNC_READ = 29;
	public static final int VTUNC_READ = 30;
	public static final int EMT3HN_READ = 31;
	public static final int EMT3VN_READ = 32;
	public static final int PLOT_ALREADY_CREATED = 33;
	/**
	 * True while analyzer video averaging is on. The averaging actions toggle it, and initProgram
	 * clears it.
	 */
	public static final int SA_AVERAGING = 34;

	/**
	 * Holder for the horizontal axis.
	 */
	NumberAxis horizontalValueAxis = null;
	/**
	 * Holder for the vertical axis.
	 */
	NumberAxis verticalValueAxis = null;
	/**
	 * Holder for the emittance axis.
	 */
	NumberAxis emittanceValueAxis = null;
	/**
	 * Holder for the 2nd horizontal axis.
	 */
	NumberAxis horizontalValue2Axis = null;
	/**
	 * Holder for the 2nd vertical axis.
	 */
	NumberAxis verticalValue2Axis = null;
	/**
	 * Holder for the 2nd emittance axis.
	 */
	NumberAxis emittanceValue2Axis = null;
	/**
	 * Tick holder.
	 */
	NumberTickUnit horizCenterTickUnit = null;
	/**
	 * Tick holder.
	 */
	NumberTickUnit VertCenterTickUnit = null;
	/**
	 * Marker holder.
	 */
	Marker upperHtundMarker = null;
	/**
	 * Marker holder.
	 */
	Marker lowerHtundMarker = null;
	/**
	 * Marker holder.
	 */
	Marker upperVtundMarker = null;
	/**
	 * Marker holder.
	 */
	Marker lowerVtundMarker = null;
	/**
	 * Thread class holder.
	 */
	SetupSA4 setupSA4 = null;
	/**
	 * Thread class holder.
	 */
	SetupSA5 setupSA5 = null;

	/**
	 * Return code of the last analyzer command; any nonzero value pops up an error naming the
	 * command. Every thread that sends commands overwrites it.
	 */
	public int gpibWriteStatus = -1;
	/**
	 * Will contain the scope command from the constructed command line.
	 */
	private String scopeCommand = new String();
	/**
	 * The thread that measures the tunes.
	 */
	private CalcTunes calcTunes;
	/**
	 * Should we keep looking for a signal?
	 */
	private int pleaseRestart;
	/**
	 * True only when readHorizontalSA4 parsed every SA4 field without an error.
	 */
	private boolean sa4InputValid = false;
	/**
	 * True only when readVerticalSA5 parsed every SA5 field without an error.
	 */
	private boolean sa5InputValid = false;
	/**
	 * Compared with the showConfirmDialog result in CalcTunes. It is never assigned here, so it
	 * holds the int default 0.
	 */
	public static int YES_OPTION;
	public static int NO_OPTION;
	/**
	 * The first series index used for the running average.
	 */
	private int startCount = 0;

	/**
	 * Marker frequencies parsed from the MKF? replies in CalcTunes. Each is divided by cenfrqRead
	 * to give the harmonic plus or minus the tune.
	 */
	private double horizontalPeakFreq;
	private double verticalPeakFreq;
	/**
	 * Milliseconds that CalcTunes waits after sending S2 and before the peak search; it is cast to
	 * int for sleep.
	 */
	private double sleepTime = 2020;

	/**
	 * Fallback summed in place of an out-of-range tune while averaging. It is the earlier average
	 * point, or the reference tune for the first two items.
	 */
	private double lastRealValue;

	/**
	 * Analyzer settings used by the setup threads. The defaults match the initial text of the
	 * advanced-settings fields and are replaced only when readHorizontalSA4 or readVerticalSA5
	 * parse those fields. ResBW and VidBW go out in HZ, Span in KZ, and RefLVL and dbPerDiv in DB.
	 */
	private double ResBW4 = 300.0;
	private double ResBW5 = 300.0;
	private double VidBW4 = 30.0;
	private double VidBW5 = 30.0;
	private double RefLVL4 = -65.0;
	private double RefLVL5 = -65.0;
	private double Span4 = 20.0;
	private double Span5 = 20.0;
	private double dbPerDiv4 = 5.0;
	private double dbPerDiv5 = 5.0;
	/**
	 * Revolution harmonic numbers. The center frequency sent to an analyzer is cenfrqRead times
	 * the harmonic minus or plus the tune, and CalcTunes recovers the tune by comparing the peak
	 * frequency divided by cenfrqRead with this harmonic.
	 */
	private double RevHarm4 = 126.0;
	private double RevHarm5 = 126.0;
	/**
	 * numOfScanAverages is what the averaging-on action sends; numOfSAAverages is what
	 * readHorizontalSA4 parses from its field.
	 */
	private int numOfScanAverages = 3;
	private int numOfSAAverages = 3;
	/**
	 * Plot settings parsed by readPlotSetup. The tune range sets both the outlier band and the
	 * axis span, and the maximum emittance sets the top of the emittance axis. desiredPlotAverage
	 * is the averaging window in points, and desiredTimeOfPlot is the series age limit in seconds.
	 */
	private double desiredHorizontalTune = 0.696;
	private double desiredVerticalTune = 0.684;
	private double desiredTuneRange = 0.0015;
	private double desiredMaxEmittance = 3.0;
	private int desiredPlotAverage = 30;
	private int desiredTimeOfPlot = 300;

	/**
	 * Raw text copied from each field just before it is parsed.
	 */
	private String horizSA4ResBW = new String();
	private String vertSA5ResBW = new String();
	private String horizSA4VidBW = new String();
	private String vertSA5VidBW = new String();
	private String horizSA4RefLVL = new String();
	private String vertSA5RefLVL = new String();
	private String horizSA4Span = new String();
	private String vertSA5Span = new String();
	private String horizSA4PerDiv = new String();
	private String vertSA5PerDiv = new String();
	private String horizSA4RevHarm = new String();
	private String vertSA5RevHarm = new String();
	private String AvOverSAScans = new String();
	/**
	 * Selects the sideband formula in SetupSA4, SetupSA5 and CalcTunes. Only "Lower Sidebands" and
	 * "Upper Sidebands" match, and no code in this class assigns anything but the lower default.
	 */
	private String chosenPlot = new String("Lower Sidebands");
	private String horizontalDesiredTune = new String();
	private String verticalDesiredTune = new String();
	private String tuneRange = new String();
	private String maxEmittance = new String();
	private String plotAverages = new String();
	private String amountOfTime = new String();

	/**
	 * the logger.
	 */
	private static Logger logger = Logger.getLogger("gov.velvetro.controls.applications.pbardebunchercomponentcentering");

	/**
	 * DAQ support.
	 */
	private static DaqUser user;

	/**
	 * The status bar widget.
	 */
	public static ControlsWidget statusbar;

	/**
	 * Framework menu bar widget, fetched in initProgram.
	 */
	public static ControlsWidget menubar;

	/**
	 * Turn on if you want to see class details.
	 */
	private static boolean classBugs = false;
	/**
	 * Used to instantiate this class for internal use.
	 */
	private static PbarAccumulatorCalcAndPlotTunes pbarAccumulatorCalcAndPlotTunes = null;
	/**
	 * Used by the program to post a status message for SA4.
	 */
	private static JProgressBar testingProgressSA4 = null;
	/**
	 * Used by the program to post a status message for SA4.
	 */
	private static JSimpleControlsFrame testingProgressFrameSA4 = null;
	/**
	 * Used by the program to post a status message for SA5.
	 */
	private static JProgressBar testingProgressSA5 = null;
	/**
	 * Used by the program to post a status message for SA5.
	 */
	private static JSimpleControlsFrame testingProgressFrameSA5 = null;
	/**
	 * Used by the program to post a status message for initialization of the program.
	 */
	private static JProgressBar testingProgressInit = null;
	/**
	 * Used by the program to post a status message for initialization of the program.
	 */
	private static JSimpleControlsFrame testingProgressFrameInit = null;
	/**
	 * Allow the chart to be an instance variable
	 */
	public static JFreeChart chart = null;
	/**
	 * The panel that displays the chart.
	 */
	private ChartPanel chartPanel = null;

	/**
	 * In each tune collection the raw tune is series 0 and its running average is series 1, and
	 * the two emittances share the third collection. Every series is keyed by Second, so two
	 * values in the same second replace one another.
	 */
	protected TimeSeries htuncSeries;
	protected TimeSeries htuncAverageSeries;
	protected TimeSeries vtuncSeries;
	protected TimeSeries vtuncAverageSeries;
	protected TimeSeries hemittanceSeries;
	protected TimeSeries vemittanceSeries;

	/**
	 * The PbarAccumulatorCalcAndPlotTunesHPSAControl class for the HP SA4.
	 */
	private PbarAccumulatorCalcAndPlotTunesHPSAControl HorizontalSA4 = null;
	/**
	 * The PbarAccumulatorCalcAndPlotTunesHPSAControl class for the HP SA5.
	 */
	private PbarAccumulatorCalcAndPlotTunesHPSAControl VerticalSA5 = null;

	protected ChartPanel panel;

	/**
	 * The three subplots that multiPlot stacks on one shared time axis.
	 */
	protected XYPlot horizontalPlotTunc;

	protected XYPlot verticalPlotTunc;

	protected XYPlot emittancesPlot;

	protected CombinedDomainXYPlot multiPlot;

	protected TimeSeriesCollection horizontalDataTunc;

	protected TimeSeriesCollection verticalDataTunc;

	protected TimeSeriesCollection dataEmittances;

	/**
	 * Raw MKF? reply text from each analyzer, parsed into a Double later in the same pass.
	 */
	private String horizontalMarkerFreq;
	private String verticalMarkerFreq;

	/**
	 * The devices to read for the DAQ program.
	 */
	private static final String[] readDevices = { "Z:CENTFR", "Z:HTUNC", "Z:VTUNC", "A:EMT3HN", "A:EMT3VN" };
	/**
	 * The devices to read once at startup.
	 */
	private static final String[] initialReadDevices = { "Z:CENTFR", "Z:HTUND", "Z:VTUND" };
	/**
	 * The switch devices set at startup.
	 */
	private static final String[] initialSetDevices = { "A:MX8T02", "A:MX8T04" };

	/**
	 * The devices the measured tunes are set to.
	 */
	private static final String[] setDevices = { "Z:HTUNC", "Z:VTUNC" };
	/**
	 * The container of the SA frame.
	 */
	private Container saContainer = null;

	/**
	 * The widget frame layout.
	 */
	private GridBagLayout saFrameLayout = null;

	/**
	 * The widget frame constraint layout.
	 */
	private GridBagConstraints saFrameConstraints = null;

	/**
	 * The container of the plot setup frame.
	 */
	private Container plotContainer = null;

	/**
	 * The plot frame layout.
	 */
	private GridBagLayout plotFrameLayout = null;

	/**
	 * The plot frame constraint layout.
	 */
	private GridBagConstraints plotFrameConstraints = null;

	/**
	 * The initial text of each field equals the default of its numeric field, so sending before
	 * any edit uses the same values.
	 */
	private JTextField horizontalSA4ResBW = new JTextField("300");

	private JTextField verticalSA5ResBW = new JTextField("300");

	private JTextField horizontalSA4VideoBW = new JTextField("30");

	private JTextField verticalSA5VideoBW = new JTextField("30");

	private JTextField horizontalSA4RefLVL = new JTextField("-65");

	private JTextField verticalSA5RefLVL = new JTextField("-65");

	private JTextField horizontalSA4Span = new JTextField("20");

	private JTextField verticalSA5Span = new JTextField("20");

	private JTextField horizontalSA4DBPerDiv = new JTextField("5");

	private JTextField verticalSA5DBPerDiv = new JTextField("5");

	private JTextField horizontalSA4Harmonic = new JTextField("126");

	private JTextField verticalSA5Harmonic = new JTextField("126");

	private JTextField numOfSAAve = new JTextField("3");

	private JTextField horizontalTuneDesired = new JTextField("0.696");

	private JTextField verticalTuneDesired = new JTextField("0.684");

	private JTextField tuneRangeDesired = new JTextField("0.0015");

	private JTextField maxEmittanceDesired = new JTextField("3");

	private JTextField plotAveragesDesired = new JTextField("30");

	private JTextField amountOfTimeDesired = new JTextField("300");

	/**
	 * Buttons are recognised in actionPerformed by their action command, which Swing takes from
	 * the label when none is set, so the label text is also the command string.
	 */
	private JButton start = new JButton("START");

	private JButton stop = new JButton("STOP");

	private JButton advanced = new JButton("ADVANCED SA SETTINGS");

	private JButton plotSetup = new JButton("PLOT SETTINGS");

	private JButton centerSAs = new JButton("CENTER SAs");

	private JButton sa4Send = new JButton("SEND TO SA4");

	private JButton sa5Send = new JButton("SEND TO SA5");

	private JButton bothSASend = new JButton("SEND TO BOTH SAs");

	private JButton resendSAs = new JButton("RETAKE SAs");

	/**
	 * actionPerformed switches this button's text between ON and OFF, which changes the command
	 * string that its next click delivers.
	 */
	private JButton saAveragesOnOff = new JButton("TURN SA AVERAGING ON");

	/**
	 * The trailing space tells this SA-frame cancel apart from the plot frame's "CANCEL" in
	 * actionPerformed.
	 */
	private JButton saClose = new JButton("CANCEL ");

	private JButton plotCancel = new JButton("CANCEL");

	private JButton plotSend = new JButton("OK");

	private JButton plotApply = new JButton("APPLY");

	private JLabel horizontalSA4 = new JLabel("Horizontal SA4");

	private JLabel verticalSA5 = new JLabel("Vertical SA5");

	private JLabel resolutionBW = new JLabel("Res BW (HZ)");

	private JLabel videoBW = new JLabel("Vid BW (HZ)");

	private JLabel refLVL = new JLabel("Ref LVL (dB)");

	private JLabel freqSpan = new JLabel("Span (kHZ)");

	private JLabel dbPerDiv = new JLabel("db/div (dB)");

	private JLabel harmonic = new JLabel("Rev Harmonic");

	private JLabel horizontalTune = new JLabel("Horizontal Tune");

	private JLabel verticalTune = new JLabel("Vertical Tune");

	private JLabel rangeOfTune = new JLabel("Tune Range +/-");

	private JLabel emittanceMax = new JLabel("Maximum Emittance");

	private JLabel secsOfPlotAverages = new JLabel("Average Over the Last");

	private JLabel TimeLine = new JLabel("Amount of Time");

	private JLabel pimmmr = new JLabel("pi mm mr");

	private JLabel secondLabel1 = new JLabel("secs");

	private JLabel secondLabel2 = new JLabel("secs");

	/**
	 * The SA parameters frame.
	 */
	private JSimpleControlsFrame saParametersFrame = null;

	private JSimpleControlsFrame plotParametersFrame = null;

	/**
	 * The button panel below the chart.
	 */
	private JPanel buttonPanel1 = new JPanel();

	/**
	 * The DAQ job used for settings.
	 */
	private DaqJob acnetSettingDAQjob;

	/**
	 * The periodic reading DAQ job.
	 */
	private DaqJob acnetReadingDAQjob;

	/**
	 * The initial one-shot reading DAQ job.
	 */
	private DaqJob initialAcnetReadingDaQjob;

	/**
	 * the update rate when reading DAQ jobs are performed.
	 */
	static long updateTime = 1000;
	long[] npoints, lastPrint;
	/**
	 * Values from the startup and periodic readings. cenfrqRead, htundRead and vtundRead feed the
	 * center-frequency and tune formulas. htundRead and vtundRead also center the axes and the
	 * outlier bands, and readPlotSetup overwrites them.
	 */
	double cenfrqRead = 0.0;
	double htundRead = 0.0;
	double vtundRead = 0.0;
	double htuncRead = 0.0;
	double hemittanceRead = 0.0;
	double vemittanceRead = 0.0;
	/**
	 * Working values for the running average, recomputed from zero on every plot update.
	 */
	double htuncReadSum = 0.0;
	double htuncReadAverage = 0.0;
	int htuncReadCount = 0;
	double vtuncRead = 0.0;
	double vtuncReadSum = 0.0;
	double vtuncReadAverage = 0.0;
	int vtuncReadCount = 0;
	double htuncSet = 0.0;
	double vtuncSet = 0.0;
	/**
	 * Last center frequencies sent to the analyzers, in MHz after dividing by 1,000,000.
	 */
	double horizontalSA4CFSet = 0.0;
	double verticalSA5CFSet = 0.0;
	/**
	 * Two-value buffer handed to acnetSettingDAQJob: index 0 pairs with the first device name and
	 * index 1 with the second. It is reused for the switch values and for the measured tunes.
	 */
	double[] settings = new double[2];
	/**
	 * A holder for the name of the device being read.
	 */
	String device_name;

	/**
	 * Basic constructor.
	 *
	 */
	public PbarAccumulatorCalcAndPlotTunes() {
		// All setup runs inside the constructor, including a blocking wait on the startup reading
		// job, so the frame appears only after those devices have responded.
		if (classBugs)
			System.out.println("Time: " + timeStamper() + " PbarAccumulatorCalcAndPlotTunes() constructor");
		initProgram();
	}

	/**
	 * ApplicationManager must be initialised before the constructor runs, because initProgram
	 * fetches the DAQ user from it.
	 */
	public static void main(final String[] args) {
		if (classBugs)
			System.out.println("Time: " + timeStamper() + " PbarAccumulatorCalcAndPlotTunes main()");
		// ApplicationManager is used to handle the parsing of arguments
		ApplicationManager.init(args);
		// Create the GUI frame
		pbarAccumulatorCalcAndPlotTunes = new PbarAccumulatorCalcAndPlotTunes();
	}

	/**
	 * The data acquisition with ACNET goes here.
	 *
	 */
	public void initialReadingDaqJob() {
		// Builds and starts a one-shot job that reads Z:CENTFR, Z:HTUND and Z:VTUND and delivers
		// the values to reading(). It does not wait; initProgram calls waitForCompletion
		// afterwards. A start failure is only printed.
		if (classBugs)
			System.out.println("Time: " + timeStamper() + " initialReadingDaqJob()");
		// Source -- what the DaqJob is reading from (the class which talks to
		// the ACNET)
		final DataSource from2 = new AcceleratorSource();
		// Disposition -- what the DaqJob does with the acquired data, in this
		// case, DelegatingCallbackDisposition sends it to the callback class which is this class
		final DelegatingCallbackDisposition to2 = new DelegatingCallbackDisposition(this);
		// Event -- when Daq requests the data
		final OnceImmediateEvent event2 = new OnceImmediateEvent();
		final DaqJobControl control2 = new DaqJobControl();
		// create an Items object, used to store what devices you are reading from or setting to
		final AcceleratorDevicesItem item2 = new AcceleratorDevicesItem();
		// add all the devices to be read from to the list
		for (int i = 0; i < initialReadDevices.length; i++) {
			item2.addDevice(new AcceleratorDevice(initialReadDevices[i]));
		}
		// make the DaqJob obj by putting together source, destination, etc.
		initialAcnetReadingDaQjob = new DaqJob(from2, to2, item2, event2, user, control2);
		// try to start it...need try/catch since it talks to the acnet...
		try {
			initialAcnetReadingDaQjob.start();
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The data acquisition with ACNET goes here.
	 *
	 */
	public void readingDaqJob() {
		// Source -- what the DaqJob is reading from (the class which talks to
		// the ACNET)
		final DataSource from1 = new AcceleratorSource();
		// Disposition -- what the DaqJob does with the acquired data, in this
		// case, DelegatingCallbackDisposition sends it to the callback class which is this class
		final DelegatingCallbackDisposition to1 = new DelegatingCallbackDisposition(this);
		// Event -- when Daq requests the data
		final DeltaTimeEvent event1 = new DeltaTimeEvent(updateTime);
		// Unlike the startup job, this one repeats every updateTime milliseconds (1000). This
		// method only builds it; LaunchSAsAndWait starts it and waits for its setup, and STOP
		// stops it. Each launch replaces the field with a new job object.
		final DaqJobControl control1 = new DaqJobControl();
		// create an Items object, used to store what devices you are reading from or setting to
		final AcceleratorDevicesItem item1 = new AcceleratorDevicesItem();
		// add all the devices to be read from to the list
		for (int i = 0; i < readDevices.length; i++) {
			item1.addDevice(new AcceleratorDevice(readDevices[i]));
		}
		// make the DaqJob obj by putting together source, destination, etc.
		acnetReadingDAQjob = new DaqJob(from1, to1, item1, event1, user, control1);
	}

	/**
	 * Initializes the program: the startup settings and readings, the plot, the parameter frames and the SA
	 * controls.
	 */
	private void initProgram() {
		// Replaces the shared static flags with all bits clear. The size is only an initial
		// capacity: index 34 (SA_AVERAGING) still works because BitSet grows on demand.
		controlFlags = new BitSet(34);
		if (classBugs)
			System.out.println("Time: " + timeStamper() + " initProgram()");
		// Kept in a static field for the reading jobs; acnetSettingDAQJob fetches its own copy.
		user = (DaqUser) ApplicationManager.getDaqUser();
		menubar = this.getWidget("MenuBar");
		statusbar = this.getWidget("Status");
		statusbar.setEnabled(true);
		statusbar.setVisible(true);
		// show the progress bar while initializing
		createProgressBarInit(0, 100, "Intializing the program and setting up the plot. Pleas wait.", true);
		/*
		 * Initial switch settings
		 */
		settings[0] = 3.0;
		settings[1] = 5.0;
		// Writes 3.0 to A:MX8T02 and 5.0 to A:MX8T04. This setting job is started but not awaited,
		// unlike the reading job that follows.
		acnetSettingDAQJob(initialSetDevices, settings, "setting the stinkin' switches");
		initialReadingDaqJob();
		// Blocks until the one-shot readings have arrived, so that createPlot centers its axes on
		// htundRead and vtundRead and the setup threads have a center frequency to use.
		initialAcnetReadingDaQjob.waitForCompletion();

		createPlot();

		// Both parameter frames are built hidden and then reused; the ADVANCED and PLOT SETTINGS
		// buttons only size and show them.
		saParametersFrame = new JSimpleControlsFrame();
		saParametersFrame.setVisible(false);
		saContainer = saParametersFrame.getContentPane();
		this.saFrameLayout = new GridBagLayout();
		saContainer.setLayout(saFrameLayout);
		saFrameConstraints = new GridBagConstraints();
		saFrameConstraints.fill = GridBagConstraints.HORIZONTAL;
		saFrameConstraints.anchor = GridBagConstraints.NORTH;
		// addComponentSAFrame takes the row before the column. Labels sit in column 1, SA4 fields
		// in column 2 and SA5 fields in column 3, with the headings in row 1.
		addComponentSAFrame(horizontalSA4, 0, 2, 1, 1, 1, 1);
		addComponentSAFrame(verticalSA5, 0, 3, 1, 1, 1, 1);
		addComponentSAFrame(resolutionBW, 1, 1, 1, 1, 1, 1);
		addComponentSAFrame(videoBW, 2, 1, 1, 1, 1, 1);
		addComponentSAFrame(refLVL, 3, 1, 1, 1, 1, 1);
		addComponentSAFrame(freqSpan, 4, 1, 1, 1, 1, 1);
		addComponentSAFrame(dbPerDiv, 5, 1, 1, 1, 1, 1);
		addComponentSAFrame(harmonic, 6, 1, 1, 1, 1, 1);
		addComponentSAFrame(horizontalSA4ResBW, 1, 2, 1, 1, 1, 1);
		addComponentSAFrame(verticalSA5ResBW, 1, 3, 1, 1, 1, 1);
		addComponentSAFrame(horizontalSA4VideoBW, 2, 2, 1, 1, 1, 1);
		addComponentSAFrame(verticalSA5VideoBW, 2, 3, 1, 1, 1, 1);
		addComponentSAFrame(horizontalSA4RefLVL, 3, 2, 1, 1, 1, 1);
		addComponentSAFrame(verticalSA5RefLVL, 3, 3, 1, 1, 1, 1);
		addComponentSAFrame(horizontalSA4Span, 4, 2, 1, 1, 1, 1);
		addComponentSAFrame(verticalSA5Span, 4, 3, 1, 1, 1, 1);
		addComponentSAFrame(horizontalSA4DBPerDiv, 5, 2, 1, 1, 1, 1);
		addComponentSAFrame(verticalSA5DBPerDiv, 5, 3, 1, 1, 1, 1);
		addComponentSAFrame(horizontalSA4Harmonic, 6, 2, 1, 1, 1, 1);
		addComponentSAFrame(verticalSA5Harmonic, 6, 3, 1, 1, 1, 1);

		addComponentSAFrame(saClose, 8, 1, 1, 1, 1, 1);
		addComponentSAFrame(sa4Send, 8, 2, 1, 1, 1, 1);
		addComponentSAFrame(sa5Send, 8, 3, 1, 1, 1, 1);
		addComponentSAFrame(bothSASend, 9, 3, 1, 1, 1, 1);

		plotParametersFrame = new JSimpleControlsFrame();
		plotParametersFrame.setVisible(false);
		plotContainer = plotParametersFrame.getContentPane();
		this.plotFrameLayout = new GridBagLayout();
		plotContainer.setLayout(plotFrameLayout);
		plotFrameConstraints = new GridBagConstraints();
		plotFrameConstraints.fill = GridBagConstraints.HORIZONTAL;
		plotFrameConstraints.anchor = GridBagConstraints.NORTH;
		// Same row-then-column order; the unit labels go in column 3 beside their fields.
		addComponentPlotFrame(this.horizontalTune, 1, 1, 1, 1, 1, 1);
		addComponentPlotFrame(this.verticalTune, 2, 1, 1, 1, 1, 1);
		addComponentPlotFrame(this.rangeOfTune, 3, 1, 1, 1, 1, 1);
		addComponentPlotFrame(this.emittanceMax, 4, 1, 1, 1, 1, 1);
		addComponentPlotFrame(this.TimeLine, 5, 1, 1, 1, 1, 1);
		addComponentPlotFrame(this.secsOfPlotAverages, 6, 1, 1, 1, 1, 1);
		addComponentPlotFrame(this.horizontalTuneDesired, 1, 2, 1, 1, 1, 1);
		addComponentPlotFrame(this.verticalTuneDesired, 2, 2, 1, 1, 1, 1);
		addComponentPlotFrame(this.tuneRangeDesired, 3, 2, 1, 1, 1, 1);
		addComponentPlotFrame(this.maxEmittanceDesired, 4, 2, 1, 1, 1, 1);
		addComponentPlotFrame(this.amountOfTimeDesired, 5, 2, 1, 1, 1, 1);
		addComponentPlotFrame(this.plotAveragesDesired, 6, 2, 1, 1, 1, 1);
		addComponentPlotFrame(pimmmr, 4, 3, 1, 1, 1, 1);
		addComponentPlotFrame(secondLabel1, 5, 3, 1, 1, 1, 1);
		addComponentPlotFrame(secondLabel2, 6, 3, 1, 1, 1, 1);
		addComponentPlotFrame(plotCancel, 7, 1, 1, 1, 1, 1);
		addComponentPlotFrame(plotSend, 7, 2, 1, 1, 1, 1);
		addComponentPlotFrame(plotApply, 7, 3, 1, 1, 1, 1);

		// The two analyzer controls differ only in their second argument. Every scope command in
		// this class goes through one of these two objects.
		HorizontalSA4 = new PbarAccumulatorCalcAndPlotTunesHPSAControl("AP1001", 9, user, true);
		VerticalSA5 = new PbarAccumulatorCalcAndPlotTunesHPSAControl("AP1001", 10, user, true);

		// Averaging starts recorded as off, matching the button's initial ON label.
		controlFlags.set(SA_AVERAGING, false);
		// The startup progress window closes only after the plot, the frames and the analyzer
		// controls exist.
		testingProgressFrameInit.dispose();
	}

	/**
	 * Used to load in the SA parameters panel.
	 * 
	 */
	private void addComponentSAFrame(final Component component, final int row, final int column, final int width,
			final int height, final int weightx, final int weighty) {
		// Reuses one GridBagConstraints for every component. GridBagLayout.setConstraints stores a
		// copy, so overwriting the fields for the next component leaves earlier ones unchanged.
		saFrameConstraints.gridx = column;
		saFrameConstraints.gridy = row;
		saFrameConstraints.gridwidth = width;
		saFrameConstraints.gridheight = height;
		saFrameConstraints.weightx = weightx;
		saFrameConstraints.weighty = weighty;
		saFrameLayout.setConstraints(component, saFrameConstraints);
		saContainer.add(component);
	}

	/**
	 * Used to load in the plot parameters panel.
	 * 
	 */
	private void addComponentPlotFrame(final Component component, final int row, final int column, final int width,
			final int height, final int weightx, final int weighty) {
		// Same pattern as addComponentSAFrame, for the plot parameters frame.
		plotFrameConstraints.gridx = column;
		plotFrameConstraints.gridy = row;
		plotFrameConstraints.gridwidth = width;
		plotFrameConstraints.gridheight = height;
		plotFrameConstraints.weightx = weightx;
		plotFrameConstraints.weighty = weighty;
		plotFrameLayout.setConstraints(component, plotFrameConstraints);
		plotContainer.add(component);
	}

	/**
	 * Configures SA4 on its own thread, so the GUI keeps responding during the 2 s preset wait and
	 * any error dialogs. It sends the preset and then the scale, reference level, span,
	 * attenuation, bandwidths, center frequency, sweep time and marker. SA4SENT is set last, and
	 * that flag is what LaunchSAsAndWait polls for.
	 */
	private class SetupSA4 extends Thread {
		@Override
		public void run() {
			if (classBugs)
				System.out.println("Time: " + timeStamper() + " running SetupSA4");
			// update the progress bar for setting up SA4
			createProgressBarSA4(0, 100, "Setting up SA4 for the horizontal tune. Pleas wait.", true);
			/*
			 * This sends the instrument preset command.
			 */
			if (classBugs)
				System.out.println("IP");
			// The SA4 preset is sent without checking a flag; each later command can be skipped by
			// its bit.
			scopeCommand = "IP";
			gpibWriteStatus = HorizontalSA4.hpSASendScopeCommand(scopeCommand);
			if (gpibWriteStatus != 0)
				postErrorMessage("error on last command: " + scopeCommand);
			// wait some time before performing any other operations on the scope to allow the preset to occur
			try {
				// Pauses so the preset can finish before further commands; an interrupt only ends
				// the wait early.
				sleep(2000);
			} catch (final Exception e) {
			}
			if (classBugs)
				System.out.println("PerDiv" + dbPerDiv4);
			// Bit 7 is SA4_PERDIV_SET. With the default 5.0 this sends "LG 5.0 DB", since a Java
			// double prints with a decimal part.
			if (!controlFlags.get(7)) {
				scopeCommand = "LG " + dbPerDiv4 + " DB";
				gpibWriteStatus = HorizontalSA4.hpSASendScopeCommand(scopeCommand);
				if (gpibWriteStatus != 0)
					postErrorMessage("error on last command: " + scopeCommand);
			}
			if (classBugs)
				System.out.println("RefLVL4" + RefLVL4);
			if (!controlFlags.get(8)) {
				// The reference level, "RL <value of reference level> DB" including the white space,
				// exactly like this.
				scopeCommand = "RL " + RefLVL4 + " DB";
				gpibWriteStatus = HorizontalSA4.hpSASendScopeCommand(scopeCommand);
				if (gpibWriteStatus != 0)
					postErrorMessage("error on last command: " + scopeCommand);
			}
			if (classBugs)
				System.out.println("Span4" + Span4);
			if (!controlFlags.get(9)) {
				// Type "SP <value of span> KZ" including the white space, exactly like this.
				scopeCommand = "SP " + Span4 + " KZ";
				gpibWriteStatus = HorizontalSA4.hpSASendScopeCommand(scopeCommand);
				if (gpibWriteStatus != 0)
					postErrorMessage("error on last command: " + scopeCommand);
			}
			if (classBugs)
				System.out.println("SA4_ATTEN_SET");
			if (!controlFlags.get(11)) {
				// Command "AT 0 DB" forces the attenuator to zero.
				scopeCommand = "AT 0 DB";
				gpibWriteStatus = HorizontalSA4.hpSASendScopeCommand(scopeCommand);
				if (gpibWriteStatus != 0)
					postErrorMessage("error on last command: " + scopeCommand);
			}
			if (classBugs)
				System.out.println("ResBW4" + ResBW4);
			if (!controlFlags.get(12)) {
				// Type "RB <resolution bandwidth value> HZ" including the white space, exactly like this
				scopeCommand = "RB " + ResBW4 + " HZ";
				gpibWriteStatus = HorizontalSA4.hpSASendScopeCommand(scopeCommand);
				if (gpibWriteStatus != 0)
					postErrorMessage("error on last command: " + scopeCommand);
			}
			if (classBugs)
				System.out.println("VidBW4" + VidBW4);
			if (!controlFlags.get(13)) {
				// Type "VB <video bandwidth value> HZ" including the white space, exactly like this.
				scopeCommand = "VB " + VidBW4 + " HZ";
				gpibWriteStatus = HorizontalSA4.hpSASendScopeCommand(scopeCommand);
				if (gpibWriteStatus != 0)
					postErrorMessage("error on last command: " + scopeCommand);
			}
			if (classBugs)
				System.out.println("cenfrqRead" + cenfrqRead);
			// Bit 10 is SA4_CENTFREQ_SET. Example: with cenfrqRead 600000 and the defaults 126 and
			// 0.696, the lower sideband gives 600000 × 125.304 / 1000000, about 75.1824, sent as
			// "CF … MHZ", and the upper sideband gives about 76.0176. If chosenPlot matched
			// neither, the earlier horizontalSA4CFSet would be sent.
			if (!controlFlags.get(10)) {
				if (chosenPlot.compareTo("Lower Sidebands") == 0) {
					horizontalSA4CFSet = ((cenfrqRead) * (RevHarm4 - htundRead)) / 1000000.0;
				}
				if (chosenPlot.compareTo("Upper Sidebands") == 0) {
					horizontalSA4CFSet = ((cenfrqRead) * (RevHarm4 + htundRead)) / 1000000.0;
				}
				// Type "CF <number> MHZ" including the white space, exactly like this.
				scopeCommand = "CF " + horizontalSA4CFSet + " MHZ";
				gpibWriteStatus = HorizontalSA4.hpSASendScopeCommand(scopeCommand);
				if (gpibWriteStatus != 0)
					postErrorMessage("error on last command: " + scopeCommand);
			}
			if (classBugs)
				System.out.println("ST 2");
			// Bit 14 is SA4_SWEEPTIME_SET; the sweep-time argument is a fixed 2.
			if (!controlFlags.get(14)) {
				// "ST 2" changes the sweep time.
				scopeCommand = "ST " + 2;
				gpibWriteStatus = HorizontalSA4.hpSASendScopeCommand(scopeCommand);
				if (gpibWriteStatus != 0)
					postErrorMessage("error on last command: " + scopeCommand);
			}
			if (classBugs)
				System.out.println("MKN");
			if (!controlFlags.get(15)) {
				// Type "MKN" without the quotation marks as the command to create a normal marker.
				scopeCommand = "MKN";
				gpibWriteStatus = HorizontalSA4.hpSASendScopeCommand(scopeCommand);
				if (gpibWriteStatus != 0)
					postErrorMessage("error on last command: " + scopeCommand);
			}
			if (classBugs)
				System.out.println("Time: " + timeStamper() + " should get rid of progress bar");
			// The progress window is disposed before SA4SENT is set, so the launcher sees the flag
			// only after the window is gone.
			testingProgressFrameSA4.dispose();
			controlFlags.set(SA4SENT, true);
			if (classBugs)
				System.out.println("Time: " + timeStamper() + " set the control flag");
		}
	}

	/**
	 * Mirrors SetupSA4 for SA5 with its own fields. It checks a named flag for every step,
	 * including the preset, and also sends HD at the end. It sets SA5SENT before disposing its
	 * progress window.
	 */
	private class SetupSA5 extends Thread {
		@Override
		public void run() {
			// update the progress bar for setting up SA5
			createProgressBarSA5(0, 100, "Setting up SA5 for the vertical tune. Pleas wait.", true);
			/*
			 * This sends the instrument preset command.
			 */
			if (!controlFlags.get(SA5_PRESET_SET)) {
				scopeCommand = "IP";
				gpibWriteStatus = VerticalSA5.hpSASendScopeCommand(scopeCommand);
				if (gpibWriteStatus != 0)
					postErrorMessage("error on last command: " + scopeCommand);
			}
			// wait some time before performing any other operations on the scope to allow the preset to occur
			try {
				sleep(2000);
			} catch (final Exception e) {
			}
			if (!controlFlags.get(SA5_PERDIV_SET)) {
				scopeCommand = "LG " + dbPerDiv5 + " DB";
				gpibWriteStatus = VerticalSA5.hpSASendScopeCommand(scopeCommand);
				if (gpibWriteStatus != 0)
					postErrorMessage("error on last command: " + scopeCommand);
			}
			if (!controlFlags.get(SA5_REFLEV_SET)) {
				// The reference level, "RL <value of reference level> DB" including the white space,
				// exactly like this.
				scopeCommand = "RL " + RefLVL5 + " DB";
				gpibWriteStatus = VerticalSA5.hpSASendScopeCommand(scopeCommand);
				if (gpibWriteStatus != 0)
					postErrorMessage("error on last command: " + scopeCommand);
			}
			if (!controlFlags.get(SA5_SPAN_SET)) {
				// Type "SP <value of span> KZ" including the white space, exactly like this.
				scopeCommand = "SP " + Span5 + " KZ";
				gpibWriteStatus = VerticalSA5.hpSASendScopeCommand(scopeCommand);
				if (gpibWriteStatus != 0)
					postErrorMessage("error on last command: " + scopeCommand);
			}
			if (!controlFlags.get(SA5_ATTEN_SET)) {
				// Command "AT 0 DB" forces the attenuator to zero.
				scopeCommand = "AT 0 DB";
				gpibWriteStatus = VerticalSA5.hpSASendScopeCommand(scopeCommand);
				if (gpibWriteStatus != 0)
					postErrorMessage("error on last command: " + scopeCommand);
			}
			if (!controlFlags.get(SA5_RESBW_SET)) {
				// Type "RB <resolution bandwidth value> HZ" including the white space, exactly like this
				scopeCommand = "RB " + ResBW5 + " HZ";
				gpibWriteStatus = VerticalSA5.hpSASendScopeCommand(scopeCommand);
				if (gpibWriteStatus != 0)
					postErrorMessage("error on last command: " + scopeCommand);
			}
			if (!controlFlags.get(SA5_VIDBW_SET)) {
				// Type "VB <video bandwidth value> HZ" including the white space, exactly like this.
				scopeCommand = "VB " + VidBW5 + " HZ";
				gpibWriteStatus = VerticalSA5.hpSASendScopeCommand(scopeCommand);
				if (gpibWriteStatus != 0)
					postErrorMessage("error on last command: " + scopeCommand);
			}
			// Same formula as SA4, but with RevHarm5 and vtundRead. With cenfrqRead 600000 and the
			// defaults 126 and 0.684, the lower sideband gives 600000 × 125.316 / 1000000, about
			// 75.1896 MHz.
			if (!controlFlags.get(SA5_CENTFREQ_SET)) {
				if (chosenPlot.compareTo("Lower Sidebands") == 0) {
					verticalSA5CFSet = ((cenfrqRead) * (RevHarm5 - vtundRead)) / 1000000.0;
				}
				if (chosenPlot.compareTo("Upper Sidebands") == 0) {
					verticalSA5CFSet = ((cenfrqRead) * (RevHarm5 + vtundRead)) / 1000000.0;
				}
				// Type "CF <number> MHZ" including the white space, exactly like this.
				scopeCommand = "CF " + verticalSA5CFSet + " MHZ";
				gpibWriteStatus = VerticalSA5.hpSASendScopeCommand(scopeCommand);
				if (gpibWriteStatus != 0)
					postErrorMessage("error on last command: " + scopeCommand);
			}
			if (!controlFlags.get(SA5_SWEEPTIME_SET)) {
				// "ST 2" changes the sweep time.
				scopeCommand = "ST " + 2;
				gpibWriteStatus = VerticalSA5.hpSASendScopeCommand(scopeCommand);
				if (gpibWriteStatus != 0)
					postErrorMessage("error on last command: " + scopeCommand);
			}
			if (!controlFlags.get(SA5_MARKER_NORMAL_SET)) {
				// Type "MKN" without the quotation marks as the command to create a normal marker.
				scopeCommand = "MKN";
				gpibWriteStatus = VerticalSA5.hpSASendScopeCommand(scopeCommand);
				if (gpibWriteStatus != 0)
					postErrorMessage("error on last command: " + scopeCommand);
			}
			if (!controlFlags.get(SA5_DEISABLE_ENTRY_SET)) {
				// "HD" disables data entry on the analyzer.
				scopeCommand = "HD";
				gpibWriteStatus = VerticalSA5.hpSASendScopeCommand(scopeCommand);
				if (gpibWriteStatus != 0)
					postErrorMessage("error on last command: " + scopeCommand);
			}
			controlFlags.set(SA5SENT, true);
			testingProgressFrameSA5.dispose();
		}
	}

	/**
	 * Single method that handles all of the action listeners for the program.
	 */
	@Override
	public void actionPerformed(final ActionEvent e) {
		// Every button routes here and is matched by its command string. The command is captured
		// once, so when the averaging-ON branch renames the button, the OFF branch does not also
		// run in the same call.
		final String command = e.getActionCommand();
		if (command.compareTo("START") == 0) {
			if (classBugs)
				System.out.println("Time: " + timeStamper() + " saw start button");
			// Disables the controls that change the analyzers during a run and clears PLOT_STOPPED
			// so that CalcTunes will loop. The wait goes to a new thread so the event thread is
			// not held by its 2 s polling.
			start.setEnabled(false);
			stop.setEnabled(true);
			advanced.setEnabled(false);
			resendSAs.setEnabled(false);
			centerSAs.setEnabled(false);
			controlFlags.set(PLOT_STOPPED, false);
			final LaunchSAsAndWait launchSAsAndWait = new LaunchSAsAndWait();
			launchSAsAndWait.start();
		}
		if (command.compareTo("STOP") == 0) {
			if (classBugs)
				System.out.println("Time: " + timeStamper() + " saw stop button");
			// Setting PLOT_STOPPED ends CalcTunes at the top of its next pass, after any trigger,
			// wait and setting already under way. Stopping the reading job ends the periodic
			// readings that feed the plot.
			controlFlags.set(PLOT_STOPPED, true);
			start.setEnabled(true);
			stop.setEnabled(false);
			advanced.setEnabled(true);
			resendSAs.setEnabled(true);
			centerSAs.setEnabled(true);
			try {
				acnetReadingDAQjob.stop();
			} catch (final Exception ex) {
				ex.printStackTrace();
			}
		}
		if (command.compareTo("ADVANCED SA SETTINGS") == 0) {
			if (classBugs)
				System.out.println("Time: " + timeStamper() + " saw advanced button");
			// Create the GUI frame
			createAdvancedSettingsFrame();
		}
		if (command.compareTo("PLOT SETTINGS") == 0) {
			if (classBugs)
				System.out.println("Time: " + timeStamper() + " saw plot setup button");
			// Create the GUI frame
			createPlotSetupFrame();
		}
		// SA4SENT is cleared before the thread starts, so a launcher polling at the same moment
		// waits for this new setup. Invalid input leaves both the flag and the analyzer unchanged.
		if (command.compareTo("SEND TO SA4") == 0) {
			readHorizontalSA4();
			if (sa4InputValid) {
				controlFlags.set(SA4SENT, false);
				setupSA4 = new SetupSA4();
				setupSA4.start();
			}
		}
		if (command.compareTo("SEND TO SA5") == 0) {
			readVerticalSA5();
			if (sa5InputValid) {
				controlFlags.set(SA5SENT, false);
				setupSA5 = new SetupSA5();
				setupSA5.start();
			}
		}
		// Each analyzer is validated and sent on its own, so a bad SA5 field does not hold back
		// SA4.
		if (command.compareTo("SEND TO BOTH SAs") == 0) {
			readHorizontalSA4();
			if (sa4InputValid) {
				controlFlags.set(SA4SENT, false);
				setupSA4 = new SetupSA4();
				setupSA4.start();
			}
			readVerticalSA5();
			if (sa5InputValid) {
				controlFlags.set(SA5SENT, false);
				setupSA5 = new SetupSA5();
				setupSA5.start();
			}
		}
		// Resets the two switches and reruns both setups with the last parsed values, without
		// reading the text fields.
		if (command.compareTo("RETAKE SAs") == 0) {
			/*
			 * Initial switch settings
			 */
			settings[0] = 3.0;
			settings[1] = 5.0;
			acnetSettingDAQJob(initialSetDevices, settings, "setting the stinkin' switches");
			controlFlags.set(SA4SENT, false);
			setupSA4 = new SetupSA4();
			setupSA4.start();
			controlFlags.set(SA5SENT, false);
			setupSA5 = new SetupSA5();
			setupSA5.start();
		}
		// Recenters both analyzers from the current cenfrqRead and tune references. It uses only
		// the lower-sideband formula and sends the commands on the event thread rather than on a
		// setup thread.
		if (command.compareTo("CENTER SAs") == 0) {
			horizontalSA4CFSet = ((cenfrqRead) * (RevHarm4 - htundRead)) / 1000000.0;
			scopeCommand = "CF " + horizontalSA4CFSet + " MHZ";
			gpibWriteStatus = HorizontalSA4.hpSASendScopeCommand(scopeCommand);
			if (gpibWriteStatus != 0)
				postErrorMessage("error on last command: " + scopeCommand);
			verticalSA5CFSet = ((cenfrqRead) * (RevHarm5 - vtundRead)) / 1000000.0;
			scopeCommand = "CF " + verticalSA5CFSet + " MHZ";
			gpibWriteStatus = VerticalSA5.hpSASendScopeCommand(scopeCommand);
			if (gpibWriteStatus != 0)
				postErrorMessage("error on last command: " + scopeCommand);
		}
		// Sends "VAVG ON" and then "VAVG" followed by numOfScanAverages to both analyzers, e.g.
		// "VAVG3" with the default 3, since the concatenation adds no space. Relabelling the
		// button makes its next click arrive as the OFF command.
		if (command.compareTo("TURN SA AVERAGING ON") == 0) {
			if (classBugs)
				System.out.println("Time: " + timeStamper() + " saw SAClose button");
			scopeCommand = "VAVG ON";
			gpibWriteStatus = HorizontalSA4.hpSASendScopeCommand(scopeCommand);
			if (gpibWriteStatus != 0)
				postErrorMessage("error on last command: " + scopeCommand);
			gpibWriteStatus = VerticalSA5.hpSASendScopeCommand(scopeCommand);
			if (gpibWriteStatus != 0)
				postErrorMessage("error on last command: " + scopeCommand);
			scopeCommand = "VAVG" + numOfScanAverages;
			gpibWriteStatus = HorizontalSA4.hpSASendScopeCommand(scopeCommand);
			if (gpibWriteStatus != 0)
				postErrorMessage("error on last command: " + scopeCommand);
			gpibWriteStatus = VerticalSA5.hpSASendScopeCommand(scopeCommand);
			if (gpibWriteStatus != 0)
				postErrorMessage("error on last command: " + scopeCommand);
			controlFlags.set(SA_AVERAGING, true);
			saAveragesOnOff.setText("TURN SA AVERAGING OFF");
		}
		// Sends "VAVG OFF" to SA4 and "KSH" to SA5, then restores the flag and the ON label.
		if (command.compareTo("TURN SA AVERAGING OFF") == 0) {
			if (classBugs)
				System.out.println("Time: " + timeStamper() + " saw SAClose button");
			scopeCommand = "VAVG OFF";
			gpibWriteStatus = HorizontalSA4.hpSASendScopeCommand(scopeCommand);
			if (gpibWriteStatus != 0)
				postErrorMessage("error on last command: " + scopeCommand);
			scopeCommand = "KSH";
			gpibWriteStatus = VerticalSA5.hpSASendScopeCommand(scopeCommand);
			if (gpibWriteStatus != 0)
				postErrorMessage("error on last command: " + scopeCommand);
			controlFlags.set(SA_AVERAGING, false);
			saAveragesOnOff.setText("TURN SA AVERAGING ON");
		}
		if (command.compareTo("CANCEL ") == 0) {
			if (classBugs)
				System.out.println("Time: " + timeStamper() + " saw SAClose button");
			saParametersFrame.setVisible(false);
		}
		// OK and APPLY both parse and apply the plot settings. OK also hides the frame, even when
		// parsing stopped on an error.
		if (command.compareTo("OK") == 0) {
			readPlotSetup();
			plotParametersFrame.setVisible(false);
		}
		if (command.compareTo("APPLY") == 0) {
			if (classBugs)
				System.out.println("Saw Apply button");
			readPlotSetup();
		}
		if (command.compareTo("CANCEL") == 0) {
			if (classBugs)
				System.out.println("Time: " + timeStamper() + " saw PlotClose button");
			plotParametersFrame.setVisible(false);
		}
	}

	/**
	 * Starts a setup only for an analyzer whose SENT flag is clear, so after a measuring error
	 * with both analyzers configured, a restart goes straight to the reading job. It then polls
	 * every 2 s until both flags are set, builds and starts the periodic reading job, waits for
	 * its setup, and only then starts CalcTunes.
	 */
	private class LaunchSAsAndWait extends Thread {
		@Override
		public void run() {

			if (classBugs)
				System.out.println("Time: " + timeStamper() + " should have set the buttons");
			if (!controlFlags.get(SA4SENT)) {
				setupSA4 = new SetupSA4();
				setupSA4.start();
			}
			if (!controlFlags.get(SA5SENT)) {
				setupSA5 = new SetupSA5();
				setupSA5.start();
			}
			// This loop watches only the two SENT flags; PLOT_STOPPED has no effect on it.
			do {
				if (classBugs)
					System.out.println("In the do loop");
				try {
					if (classBugs)
						System.out.println("Time: " + timeStamper() + "in the try section of the do loop");
					sleep(2000);
				} catch (final Exception ex) {
				}
			} while (!controlFlags.get(SA4SENT) || !controlFlags.get(SA5SENT));
			// A failure while building or starting the reading job is printed, and CalcTunes
			// starts anyway.
			try {
				readingDaqJob();
				acnetReadingDAQjob.start();
				acnetReadingDAQjob.waitForSetup();
			} catch (final Exception ex) {
				ex.printStackTrace();
			}
			if (classBugs)
				System.out.println("Starting calcTunes" + timeStamper());
			calcTunes = new CalcTunes();
			calcTunes.start();
		}
	}

	/**
	 * This reads the values from the text fields in the Advanced Settings panel for the Horizontal SA4.
	 */
	private void readHorizontalSA4() {
		// Cleared first, so callers see false whenever parsing stops early. Fields are parsed in
		// screen order and each good value is stored at once, so an error on a later field leaves
		// the earlier values changed but sends no command.
		sa4InputValid = false;
		horizSA4ResBW = new String(horizontalSA4ResBW.getText());
		try {
			ResBW4 = Double.parseDouble(horizSA4ResBW);
			if (ResBW4 <= 0) {
				// Bandwidths, span, scale and harmonic must be positive; the reference level only
				// has to be above -200.
				postErrorMessage("ERROR...Step Size value is <= 0.  Step_Size value enterted = " + ResBW4);
				return;
			}
		} catch (final Exception ex) {
			// When the parse fails, the numeric field keeps its earlier value, so the dialog shows
			// that old number rather than the typed text; publishMessage adds the exception text.
			postErrorMessage("Incorrect step size value entered: " + ResBW4);
			publishMessage("Incorrect step size value entered: " + ResBW4 + " " + ex.toString());
			return;
		}
		horizSA4VidBW = new String(horizontalSA4VideoBW.getText());
		try {
			VidBW4 = Double.parseDouble(horizSA4VidBW);
			if (VidBW4 <= 0) {
				postErrorMessage("ERROR...Step Size value is <= 0.  Step_Size value enterted = " + VidBW4);
				return;
			}
		} catch (final Exception ex) {
			postErrorMessage("Incorrect step size value entered: " + VidBW4);
			publishMessage("Incorrect step size value entered: " + VidBW4 + " " + ex.toString());
			return;
		}
		horizSA4RefLVL = new String(horizontalSA4RefLVL.getText());
		try {
			RefLVL4 = Double.parseDouble(horizSA4RefLVL);
			if (RefLVL4 <= -200) {
				postErrorMessage("ERROR...Step Size value is <= -200.  Step_Size value enterted = " + RefLVL4);
				return;
			}
		} catch (final Exception ex) {
			postErrorMessage("Incorrect step size value entered: " + RefLVL4);
			publishMessage("Incorrect step size value entered: " + RefLVL4 + " " + ex.toString());
			return;
		}
		horizSA4Span = new String(horizontalSA4Span.getText());
		try {
			Span4 = Double.parseDouble(horizSA4Span);
			if (Span4 <= 0) {
				postErrorMessage("ERROR...Step Size value is <= 0.  Step_Size value enterted = " + Span4);
				return;
			}
		} catch (final Exception ex) {
			postErrorMessage("Incorrect step size value entered: " + Span4);
			publishMessage("Incorrect step size value entered: " + Span4 + " " + ex.toString());
			return;
		}
		horizSA4PerDiv = new String(horizontalSA4DBPerDiv.getText());
		try {
			dbPerDiv4 = Double.parseDouble(horizSA4PerDiv);
			if (dbPerDiv4 <= 0) {
				postErrorMessage("ERROR...Step Size value is <= 0.  Step_Size value enterted = " + dbPerDiv4);
				return;
			}
		} catch (final Exception ex) {
			postErrorMessage("Incorrect step size value entered: " + dbPerDiv4);
			publishMessage("Incorrect step size value entered: " + dbPerDiv4 + " " + ex.toString());
			return;
		}
		horizSA4RevHarm = new String(horizontalSA4Harmonic.getText());
		try {
			RevHarm4 = Double.parseDouble(horizSA4RevHarm);
			if (RevHarm4 <= 0) {
				postErrorMessage("ERROR...Step Size value is <= 0.  Step_Size value enterted = " + RevHarm4);
				return;
			}
		} catch (final Exception ex) {
			postErrorMessage("Incorrect step size value entered: " + RevHarm4);
			publishMessage("Incorrect step size value entered: " + RevHarm4 + " " + ex.toString());
			return;
		}
		AvOverSAScans = new String(numOfSAAve.getText());
		try {
			// Parsed as an integer, so a value such as "3.5" is rejected here.
			numOfSAAverages = Integer.parseInt(AvOverSAScans);
			if (numOfSAAverages <= 0) {
				postErrorMessage("ERROR...Step Size value is <= 0.  Step_Size value enterted = " + numOfSAAverages);
				return;
			}
		} catch (final Exception ex) {
			postErrorMessage("Incorrect step size value entered: " + numOfSAAverages);
			publishMessage("Incorrect step size value entered: " + numOfSAAverages + " " + ex.toString());
			return;
		}
		// Reached only when every field has parsed and passed its range check.
		sa4InputValid = true;
	}

	/**
	 * Same checks as readHorizontalSA4 for the SA5 fields, except that the averages field is not
	 * read.
	 */
	private void readVerticalSA5() {
		sa5InputValid = false;
		vertSA5ResBW = new String(verticalSA5ResBW.getText());
		try {
			ResBW5 = Double.parseDouble(vertSA5ResBW);
			if (ResBW5 <= 0) {
				postErrorMessage("ERROR...Step Size value is <= 0.  Step_Size value enterted = " + ResBW5);
				return;
			}
		} catch (final Exception ex) {
			postErrorMessage("Incorrect step size value entered: " + ResBW5);
			publishMessage("Incorrect step size value entered: " + ResBW5 + " " + ex.toString());
			return;
		}
		vertSA5VidBW = new String(verticalSA5VideoBW.getText());
		try {
			VidBW5 = Double.parseDouble(vertSA5VidBW);
			if (VidBW5 <= 0) {
				postErrorMessage("ERROR...Step Size value is <= 0.  Step_Size value enterted = " + VidBW5);
				return;
			}
		} catch (final Exception ex) {
			postErrorMessage("Incorrect step size value entered: " + VidBW5);
			publishMessage("Incorrect step size value entered: " + VidBW5 + " " + ex.toString());
			return;
		}
		vertSA5RefLVL = new String(verticalSA5RefLVL.getText());
		try {
			RefLVL5 = Double.parseDouble(vertSA5RefLVL);
			if (RefLVL5 <= -200) {
				postErrorMessage("ERROR...Step Size value is <= -200.  Step_Size value enterted = " + RefLVL5);
				return;
			}
		} catch (final Exception ex) {
			postErrorMessage("Incorrect step size value entered: " + RefLVL5);
			publishMessage("Incorrect step size value entered: " + RefLVL5 + " " + ex.toString());
			return;
		}
		vertSA5Span = new String(verticalSA5Span.getText());
		try {
			Span5 = Double.parseDouble(vertSA5Span);
			if (Span5 <= 0) {
				postErrorMessage("ERROR...Step Size value is <= 0.  Step_Size value enterted = " + Span5);
				return;
			}
		} catch (final Exception ex) {
			postErrorMessage("Incorrect step size value entered: " + Span5);
			publishMessage("Incorrect step size value entered: " + Span5 + " " + ex.toString());
			return;
		}
		vertSA5PerDiv = new String(verticalSA5DBPerDiv.getText());
		try {
			dbPerDiv5 = Double.parseDouble(vertSA5PerDiv);
			if (dbPerDiv5 <= 0) {
				postErrorMessage("ERROR...Step Size value is <= 0.  Step_Size value enterted = " + dbPerDiv5);
				return;
			}
		} catch (final Exception ex) {
			postErrorMessage("Incorrect step size value entered: " + dbPerDiv5);
			publishMessage("Incorrect step size value entered: " + dbPerDiv5 + " " + ex.toString());
			return;
		}
		vertSA5RevHarm = new String(verticalSA5Harmonic.getText());
		try {
			RevHarm5 = Double.parseDouble(vertSA5RevHarm);
			if (RevHarm5 <= 0) {
				postErrorMessage("ERROR...Step Size value is <= 0.  Step_Size value enterted = " + RevHarm5);
				return;
			}
		} catch (final Exception ex) {
			postErrorMessage("Incorrect step size value entered: " + RevHarm5);
			publishMessage("Incorrect step size value entered: " + RevHarm5 + " " + ex.toString());
			return;
		}
		sa5InputValid = true;
	}

	/**
	 * Parses the plot fields in order and stops at the first bad one. It then reapplies the axis
	 * ranges, the ticks, the emittance limit and the series age. A stop partway leaves the earlier
	 * values changed but the axes as they were.
	 */
	private void readPlotSetup() {
		if (classBugs)
			System.out.println("In readPlotSetup");
		horizontalDesiredTune = new String(horizontalTuneDesired.getText());
		try {
			desiredHorizontalTune = Double.parseDouble(horizontalDesiredTune);
			if (desiredHorizontalTune <= 0) {
				postErrorMessage("ERROR...Step Size value is <= 0.  Step_Size value enterted = " + desiredHorizontalTune);
				return;
			}
		} catch (final Exception ex) {
			postErrorMessage("Incorrect value entered ");
			publishMessage("Incorrect value entered " + horizontalDesiredTune + " " + ex.toString());
			return;
		}
		// The typed horizontal tune replaces the value read at startup. The axis center, the
		// outlier band in reading() and the next SA4 center frequency then all follow it.
		htundRead = desiredHorizontalTune;
		verticalDesiredTune = new String(verticalTuneDesired.getText());
		try {
			desiredVerticalTune = Double.parseDouble(verticalDesiredTune);
			if (desiredVerticalTune <= 0) {
				postErrorMessage("ERROR...Step Size value is <= 0.  Step_Size value enterted = " + desiredVerticalTune);
				return;
			}
		} catch (final Exception ex) {
			postErrorMessage("Incorrect value entered ");
			publishMessage("Incorrect value entered " + verticalDesiredTune + " " + ex.toString());
			return;
		}
		vtundRead = desiredVerticalTune;
		tuneRange = new String(tuneRangeDesired.getText());
		try {
			desiredTuneRange = Double.parseDouble(tuneRange);
			if (desiredTuneRange <= 0) {
				postErrorMessage("ERROR...Step Size value is <= 0.  Step_Size value enterted = " + desiredTuneRange);
				return;
			}
		} catch (final Exception ex) {
			postErrorMessage("Incorrect value entered ");
			publishMessage("Incorrect value entered " + tuneRange + " " + ex.toString());
			return;
		}
		maxEmittance = new String(maxEmittanceDesired.getText());
		try {
			desiredMaxEmittance = Double.parseDouble(maxEmittance);
			if (desiredMaxEmittance <= 0) {
				postErrorMessage("ERROR...Step Size value is <= 0.  Step_Size value enterted = " + desiredMaxEmittance);
				return;
			}
		} catch (final Exception ex) {
			postErrorMessage("Incorrect value entered ");
			publishMessage("Incorrect value entered " + maxEmittance + " " + ex.toString());
			return;
		}
		plotAverages = new String(plotAveragesDesired.getText());
		try {
			// The average window and plot time must be whole numbers, since Integer.parseInt
			// rejects decimals.
			desiredPlotAverage = Integer.parseInt(plotAverages);
			if (desiredPlotAverage <= 0) {
				postErrorMessage("ERROR...Step Size value is <= 0.  Step_Size value enterted = " + desiredPlotAverage);
				return;
			}
		} catch (final Exception ex) {
			postErrorMessage("Incorrect value entered ");
			publishMessage("Incorrect value entered " + plotAverages + " " + ex.toString());
			return;
		}
		amountOfTime = new String(amountOfTimeDesired.getText());
		try {
			desiredTimeOfPlot = Integer.parseInt(amountOfTime);
			if (desiredTimeOfPlot <= 0) {
				postErrorMessage("ERROR...Step Size value is <= 0.  Step_Size value enterted = " + desiredTimeOfPlot);
				return;
			}
		} catch (final Exception ex) {
			postErrorMessage("Incorrect value entered ");
			publishMessage("Incorrect value entered " + amountOfTime + " " + ex.toString());
			return;
		}
		// setRangeAboutValue takes a center and a total length, so twice the range shows plus or
		// minus the range: 0.696 with 0.0015 gives 0.6945 to 0.6975.
		this.horizontalValueAxis.setRangeAboutValue(htundRead, desiredTuneRange * 2.0);
		this.horizontalValue2Axis.setRangeAboutValue(htundRead, desiredTuneRange * 2.0);
		this.verticalValueAxis.setRangeAboutValue(vtundRead, desiredTuneRange * 2.0);
		this.verticalValue2Axis.setRangeAboutValue(vtundRead, desiredTuneRange * 2.0);
		// The tick unit is range / 3.75: with 0.0015 that is 0.0004, or 7.5 ticks across the 0.003
		// span, printed to four decimals.
		horizCenterTickUnit = new NumberTickUnit(desiredTuneRange / 3.75, new DecimalFormat("0.0000"));
		this.horizontalValueAxis.setTickUnit(horizCenterTickUnit, true, true);
		this.horizontalValue2Axis.setTickUnit(horizCenterTickUnit, true, true);
		if (classBugs)
			System.out.println("desiredTuneRange" + desiredTuneRange);
		if (classBugs)
			System.out.println("horizCenterTickUnit" + horizCenterTickUnit);
		VertCenterTickUnit = new NumberTickUnit(desiredTuneRange / 3.75, new DecimalFormat("0.0000"));
		this.verticalValueAxis.setTickUnit(VertCenterTickUnit, true, true);
		this.verticalValue2Axis.setTickUnit(VertCenterTickUnit, true, true);

		// Only the top of each emittance axis changes; the lower bound set in createPlot stays at
		// 0.
		this.emittanceValueAxis.setUpperBound(desiredMaxEmittance);
		this.emittanceValue2Axis.setUpperBound(desiredMaxEmittance);

		// With Second periods the age limit is counted in seconds, so 300 keeps about the last
		// five minutes. The series drops older items as new ones are added.
		htuncSeries.setMaximumItemAge(desiredTimeOfPlot);
		htuncAverageSeries.setMaximumItemAge(desiredTimeOfPlot);
		vtuncSeries.setMaximumItemAge(desiredTimeOfPlot);
		vtuncAverageSeries.setMaximumItemAge(desiredTimeOfPlot);
		hemittanceSeries.setMaximumItemAge(desiredTimeOfPlot);
		vemittanceSeries.setMaximumItemAge(desiredTimeOfPlot);
		// Refreshes the count; reading() recomputes it before each use.
		htuncReadCount = htuncSeries.getItemCount();
	}

	/**
	 * Shows the frame built in initProgram. Listeners are attached only while saClose has none, so
	 * reopening the frame does not make one click run a command twice.
	 */
	private void createAdvancedSettingsFrame() {
		saParametersFrame.setSize(400, 300);
		saParametersFrame.setTitle("SA Parameters");
		saParametersFrame.setVisible(true);
		saParametersFrame.setLocationRelativeTo(null);
		if (saClose.getActionListeners().length == 0) {
			saClose.addActionListener(this);
			sa4Send.addActionListener(this);
			sa5Send.addActionListener(this);
			bothSASend.addActionListener(this);
		}
	}

	/**
	 * Same one-time listener guard as the SA frame, keyed on plotSend.
	 */
	private void createPlotSetupFrame() {
		plotParametersFrame.setSize(400, 300);
		plotParametersFrame.setTitle("Plot Parameters");
		plotParametersFrame.setVisible(true);
		plotParametersFrame.setLocationRelativeTo(null);
		if (plotSend.getActionListeners().length == 0) {
			plotSend.addActionListener(this);
			plotApply.addActionListener(this);
			plotCancel.addActionListener(this);
		}
	}

	/**
	 * Registers the menu action that recreates the plot.
	 */
	private void setupMenuActions() {
		// Registers an action under the key "LowerSidebandPeaks" in the frame's ActionMap. The
		// action rebuilds the whole plot, which discards the current series.
		if (classBugs)
			System.out.println("setupMenuActions()");
		/**
		 * A menu action that recreates the plot.
		 */
		final AbstractAction LowerSidebandPeaks = new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(final ActionEvent e) {
				if (classBugs)
					System.out.println("LowerSidebandPeaks interrupt detected!");
				createPlot();
			}
		};

		final ActionMap am = getActionMap();
		am.put("LowerSidebandPeaks", LowerSidebandPeaks);
	}

	/**
	 * This method sets up the chart panel for plotting the Pbar accumulator tunes.
	 */
	private void createPlot() {
		// Now set up the plot window
		final String domain = "Time";
		if (classBugs)
			System.out.println("creating plot ");
		// Builds fresh series and collections, so any earlier data is dropped. The paint and
		// stroke indices below follow the series order: raw tune 0, average 1.
		htuncSeries = new TimeSeries("Horizontal Tune", Second.class);
		htuncAverageSeries = new TimeSeries("Average Horizontal Tune", Second.class);
		vtuncSeries = new TimeSeries("Veritical Tune", Second.class);
		vtuncAverageSeries = new TimeSeries("Average Veritical Tune", Second.class);
		hemittanceSeries = new TimeSeries("Horizontal Emmitance", Second.class);
		vemittanceSeries = new TimeSeries("Vertical Emmitance", Second.class);
		horizontalDataTunc = new TimeSeriesCollection(htuncSeries);
		horizontalDataTunc.addSeries(htuncAverageSeries);
		verticalDataTunc = new TimeSeriesCollection(vtuncSeries);
		verticalDataTunc.addSeries(vtuncAverageSeries);
		dataEmittances = new TimeSeriesCollection(hemittanceSeries);
		dataEmittances.addSeries(vemittanceSeries);
		// Applies the current age limit to the new series.
		htuncSeries.setMaximumItemAge(desiredTimeOfPlot);
		htuncAverageSeries.setMaximumItemAge(desiredTimeOfPlot);
		vtuncSeries.setMaximumItemAge(desiredTimeOfPlot);
		vtuncAverageSeries.setMaximumItemAge(desiredTimeOfPlot);
		hemittanceSeries.setMaximumItemAge(desiredTimeOfPlot);
		vemittanceSeries.setMaximumItemAge(desiredTimeOfPlot);
		// One DateAxis is shared by all three subplots and by the combined plot, so they move
		// together in time.
		final ValueAxis timeAxis = new DateAxis(domain);
		this.horizontalValueAxis = new NumberAxis("Horizontal Tune");
		this.horizontalValue2Axis = new NumberAxis();
		horizCenterTickUnit = new NumberTickUnit(desiredTuneRange / 3.75, new DecimalFormat("0.0000"));
		this.horizontalValueAxis.setTickUnit(horizCenterTickUnit, true, true);
		// The secondary axis copies the primary's ticks and range.
		this.horizontalValueAxis.setRangeAboutValue(htundRead, desiredTuneRange * 2.0);
		this.horizontalValue2Axis.setTickUnit(horizCenterTickUnit, true, true);
		this.horizontalValue2Axis.setRangeAboutValue(htundRead, desiredTuneRange * 2.0);
		if (classBugs)
			System.out.println("htundRead in create plot = " + htundRead);
		horizontalPlotTunc = new XYPlot(horizontalDataTunc, timeAxis, this.horizontalValueAxis, null);
		horizontalPlotTunc.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.LINES,
				new StandardXYToolTipGenerator()));
		// A second range axis with the same range and ticks; XYPlot places an extra axis on the
		// side opposite the primary by default, which gives a matching scale on both sides.
		horizontalPlotTunc.setRangeAxis(1, this.horizontalValue2Axis);
		horizontalPlotTunc.mapDatasetToRangeAxis(1, 1);
		this.verticalValueAxis = new NumberAxis("Vertical Tune");
		this.verticalValue2Axis = new NumberAxis();
		VertCenterTickUnit = new NumberTickUnit(desiredTuneRange / 3.75, new DecimalFormat("0.0000"));
		this.verticalValueAxis.setTickUnit(VertCenterTickUnit, true, true);
		this.verticalValueAxis.setRangeAboutValue(vtundRead, desiredTuneRange * 2.0);
		this.verticalValue2Axis.setTickUnit(VertCenterTickUnit, true, true);
		this.verticalValue2Axis.setRangeAboutValue(vtundRead, desiredTuneRange * 2.0);
		if (classBugs)
			System.out.println("vtundRead in create plot = " + vtundRead);
		verticalPlotTunc = new XYPlot(verticalDataTunc, timeAxis, this.verticalValueAxis, null);
		verticalPlotTunc
				.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator()));
		verticalPlotTunc.setRangeAxis(1, this.verticalValue2Axis);
		verticalPlotTunc.mapDatasetToRangeAxis(1, 1);
		this.emittanceValueAxis = new NumberAxis("Emittances");
		this.emittanceValue2Axis = new NumberAxis();
		// The emittance axes run from 0 to desiredMaxEmittance with whole-number ticks.
		final NumberTickUnit emittancesCenterTickUnit = new NumberTickUnit(1.0, new DecimalFormat("0"));
		this.emittanceValueAxis.setTickUnit(emittancesCenterTickUnit, true, true);
		this.emittanceValue2Axis.setTickUnit(emittancesCenterTickUnit, true, true);
		this.emittanceValueAxis.setLowerBound(0.0);
		this.emittanceValueAxis.setUpperBound(desiredMaxEmittance);
		this.emittanceValue2Axis.setLowerBound(0.0);
		this.emittanceValue2Axis.setUpperBound(desiredMaxEmittance);
		if (classBugs)
			System.out.println("htundRead in create plot = " + htundRead);
		emittancesPlot = new XYPlot(dataEmittances, timeAxis, this.emittanceValueAxis, null);
		emittancesPlot
				.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator()));
		emittancesPlot.setRangeAxis(1, this.emittanceValue2Axis);
		emittancesPlot.mapDatasetToRangeAxis(1, 1);

		// Each subplot is added with weight 1, so the three share the height equally.
		multiPlot = new CombinedDomainXYPlot(timeAxis);
		multiPlot
				.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator()));
		multiPlot.add(horizontalPlotTunc, 1);
		multiPlot.setDomainGridlinesVisible(true);
		if (classBugs)
			System.out.println("should have added the horizontal plot ");
		multiPlot.add(verticalPlotTunc, 1);
		if (classBugs)
			System.out.println("should have added the vertical plot ");
		multiPlot.add(emittancesPlot, 1);
		if (classBugs)
			System.out.println("should have added the emittance plot ");

		// Thin pink and magenta lines show the raw tunes, and thicker red and blue lines show
		// their averages. In the emittance plot red is horizontal and blue is vertical, both thin.
		horizontalPlotTunc.getRenderer().setSeriesPaint(0, Color.pink);
		horizontalPlotTunc.getRenderer().setSeriesPaint(1, Color.red);
		verticalPlotTunc.getRenderer().setSeriesPaint(0, Color.magenta);
		verticalPlotTunc.getRenderer().setSeriesPaint(1, Color.blue);
		emittancesPlot.getRenderer().setSeriesPaint(0, Color.red);
		emittancesPlot.getRenderer().setSeriesPaint(1, Color.blue);
		horizontalPlotTunc.getRenderer().setSeriesStroke(0, new BasicStroke(1.0f));
		horizontalPlotTunc.getRenderer().setSeriesStroke(1, new BasicStroke(2.0f));
		verticalPlotTunc.getRenderer().setSeriesStroke(0, new BasicStroke(1.0f));
		verticalPlotTunc.getRenderer().setSeriesStroke(1, new BasicStroke(2.0f));
		emittancesPlot.getRenderer().setSeriesStroke(0, new BasicStroke(1.0f));
		emittancesPlot.getRenderer().setSeriesStroke(1, new BasicStroke(1.0f));

		// create a chart...
		chart = new JFreeChart("Pbar Accumulator Tune Plot", JFreeChart.DEFAULT_TITLE_FONT, multiPlot, true);

		// Background gradient from white at the top to blue 1000 pixels down.
		chart.setBackgroundPaint(new GradientPaint(0, 0, Color.white, 0, 1000, Color.blue));
		// adding the bars
		this.getContentPane().removeAll();
		// Panel shown at 850 by 425 pixels inside the cleared content pane.
		this.chartPanel = new ChartPanel(chart);
		this.chartPanel.setChart(chart);
		this.chartPanel.setPreferredSize(new Dimension(850, 425));
		this.getContentPane().add(this.chartPanel);

		pack();

		// Set the colors of the start and stop buttons
		start.setBackground(Color.GREEN);
		stop.setBackground(Color.RED);
		stop.setEnabled(false);
		resendSAs.setEnabled(true);
		centerSAs.setEnabled(true);

		// Control buttons shown in a panel below the chart.
		buttonPanel1.add(start);
		buttonPanel1.add(stop);
		buttonPanel1.add(resendSAs);
		buttonPanel1.add(centerSAs);
		buttonPanel1.add(plotSetup);
		buttonPanel1.add(advanced);

		// add an action listener (this class implements ActionListener)
		start.addActionListener(this);
		stop.addActionListener(this);
		advanced.addActionListener(this);
		plotSetup.addActionListener(this);
		resendSAs.addActionListener(this);
		centerSAs.addActionListener(this);

		// add the ChartPanel component we just created to the content pane
		getContentPane().add(this.chartPanel);

		// add the buttons to the content pane
		getContentPane().add(buttonPanel1);
		// The fixed size set after pack replaces the packed size, and resizing is then disabled.
		setSize(900, 600);
		setVisible(true);
		setResizable(false);
	}

	// **********************************************************************************************************
	// General methods that are useful for the program
	// **********************************************************************************************************

	/**
	 * This method provides a string for timestamping messages.
	 */
	public static String timeStamper() {
		// Formats the current time in the default locale's date-time style.
		final Date date = new Date();
		final DateFormat dateFormatter = DateFormat.getDateTimeInstance();
		final String dateString = dateFormatter.format(date);
		return dateString;
	}

	/**
	 * This is used to display information in the framework.
	 *
	 * @param message
	 *            The information to be displayed.
	 */
	public static void displaySomeStatus(final String message) {
		// Needs statusbar, which initProgram sets.
		statusbar.setText(message);
	}

	/**
	 * This is used to display information in the MessageViewer button.
	 *
	 * @param message
	 *            The information to be displayed.
	 */
	public static void publishMessage(final String message) {
		// Sends the text to the framework message viewer and also logs it at INFO.
		MessageViewer.publish(message);
		logger.log(Level.INFO, message);
	}

	/**
	 * This is an error pop-up message
	 *
	 * @param message
	 *            The information to be displayed.
	 */
	public static void postErrorMessage(final String message) {
		// A modal dialog with no parent. Called from a worker thread, it blocks that thread until
		// dismissed, pausing an analyzer setup or the measuring loop in the meantime.
		JOptionPane.showMessageDialog(null, message, " ERROR! ", JOptionPane.ERROR_MESSAGE);
		logger.log(Level.SEVERE, message);
	}

	/**
	 * This is a warning pop-up message
	 *
	 * @param message
	 *            The information to be displayed.
	 */
	public static void postWarningMessage(final String message) {
		// Logged at INFO, the same level as the information message.
		JOptionPane.showMessageDialog(null, message, " WARNING! ", JOptionPane.WARNING_MESSAGE);
		logger.log(Level.INFO, message);
	}

	/**
	 * This is an information pop-up message
	 *
	 * @param message
	 *            The information to be displayed.
	 */
	public static void postInformationMessage(final String message) {
		JOptionPane.showMessageDialog(null, message, " MESSAGE! ", JOptionPane.INFORMATION_MESSAGE);
		logger.log(Level.INFO, message);
	}

	/**
	 * Shows the progress bar frame used while the program initializes.
	 */
	private void createProgressBarInit(final int start, final int end, final String title, final boolean state) {
		// With state true the bar is indeterminate and animates without a value; otherwise it
		// paints its percentage string. Each call replaces the static frame reference, and the
		// caller disposes the frame.
		testingProgressInit = new JProgressBar(start, end);
		testingProgressInit.setIndeterminate(state);
		testingProgressInit.setEnabled(true);
		testingProgressInit.setVisible(true);
		if (!state) {
			testingProgressInit.setStringPainted(true);
		}
		testingProgressFrameInit = new JSimpleControlsFrame();
		testingProgressFrameInit.setSize(475, 75);
		testingProgressFrameInit.getContentPane().setLayout(new GridLayout(1, 1));
		testingProgressFrameInit.getContentPane().add(testingProgressInit);
		testingProgressFrameInit.setTitle(title);
		testingProgressInit.setEnabled(true);
		testingProgressFrameInit.setVisible(true);
		testingProgressFrameInit.setLocationRelativeTo(null);
	}

	/**
	 * Shows the progress bar frame used while SA4 is set up.
	 */
	private void createProgressBarSA4(final int start, final int end, final String title, final boolean state) {
		// Same as the startup bar, with a 425-pixel-wide frame for the SA4 setup.
		testingProgressSA4 = new JProgressBar(start, end);
		testingProgressSA4.setIndeterminate(state);
		testingProgressSA4.setEnabled(true);
		testingProgressSA4.setVisible(true);
		if (!state) {
			testingProgressSA4.setStringPainted(true);
		}
		testingProgressFrameSA4 = new JSimpleControlsFrame();
		testingProgressFrameSA4.setSize(425, 75);
		testingProgressFrameSA4.getContentPane().setLayout(new GridLayout(1, 1));
		testingProgressFrameSA4.getContentPane().add(testingProgressSA4);
		testingProgressFrameSA4.setTitle(title);
		testingProgressSA4.setEnabled(true);
		testingProgressFrameSA4.setVisible(true);
		testingProgressFrameSA4.setLocationRelativeTo(null);
	}

	/**
	 * Shows the progress bar frame used while SA5 is set up.
	 */
	private void createProgressBarSA5(final int start, final int end, final String title, final boolean state) {
		// Same as the SA4 bar. The final setLocation to (500, 600) overrides the centering done
		// just before it.
		testingProgressSA5 = new JProgressBar(start, end);
		testingProgressSA5.setIndeterminate(state);
		testingProgressSA5.setEnabled(true);
		testingProgressSA5.setVisible(true);
		if (!state) {
			testingProgressSA4.setStringPainted(true);
		}
		testingProgressFrameSA5 = new JSimpleControlsFrame();
		testingProgressFrameSA5.setSize(425, 75);
		testingProgressFrameSA5.getContentPane().setLayout(new GridLayout(1, 1));
		testingProgressFrameSA5.getContentPane().add(testingProgressSA5);
		testingProgressFrameSA5.setTitle(title);

		testingProgressSA5.setEnabled(true);
		testingProgressFrameSA5.setVisible(true);
		testingProgressFrameSA5.setLocationRelativeTo(null);
		testingProgressFrameSA5.setLocation(500, 600);
	}

	/**
	 * Change the state of the classBugs boolean.
	 *
	 * @param onOff
	 *            is the boolean true or false state.
	 */
	public static void setClassBugs(final boolean onOff) {
		// Toggles the console tracing that is printed throughout this class.
		classBugs = onOff;
	}

	/**
	 * Return the state of the classBugs boolean.
	 */
	public static boolean isClassBugs() {
		return classBugs;
	}

	/**
	 * Measuring loop that runs until PLOT_STOPPED is set. Each pass sends S2 to both analyzers,
	 * waits sleepTime, sends E1, queries the marker frequency with MKF?, converts each reply to a
	 * tune and writes both tunes to Z:HTUNC and Z:VTUNC. A pass takes at least 2.02 s plus command
	 * time.
	 */
	private class CalcTunes extends Thread {
		@Override
		public void run() {
			while (!controlFlags.get(PLOT_STOPPED)) {
				scopeCommand = "S2";
				try {
					gpibWriteStatus = HorizontalSA4.hpSASendScopeCommand(scopeCommand);
				} catch (final Exception e) {
					postErrorMessage("error triggering SA4 " + scopeCommand);
					// Only this first failure asks the user. A yes stops the reading job, starts a
					// new launcher and ends this thread; any other answer moves on to the next
					// command.
					pleaseRestart = JOptionPane.showConfirmDialog(null, "Would you like to restart the measurement?",
							"choose one", JOptionPane.YES_NO_OPTION);
					// A Yes stops the reading job, starts a new launch thread and ends this loop.
					if (pleaseRestart == YES_OPTION) {
						try {
							acnetReadingDAQjob.stop();
						} catch (final Exception ex) {
							ex.printStackTrace();
						}
						// PLOT_STOPPED is cleared so that the new CalcTunes started by the
						// launcher will loop.
						controlFlags.set(PLOT_STOPPED, false);
						final LaunchSAsAndWait launchSAsAndWait = new LaunchSAsAndWait();
						launchSAsAndWait.start();
						return;
					}
				}
				try {
					gpibWriteStatus = VerticalSA5.hpSASendScopeCommand(scopeCommand);
				} catch (final Exception e) {
					postErrorMessage("error triggering SA5 " + scopeCommand);
					// Later failures do not ask again. Each acts on whatever pleaseRestart last
					// held, and restarts only when that equals YES_OPTION.
					if (pleaseRestart == YES_OPTION) {
						try {
							acnetReadingDAQjob.stop();
						} catch (final Exception ex) {
							ex.printStackTrace();
						}
						controlFlags.set(PLOT_STOPPED, false);
						final LaunchSAsAndWait launchSAsAndWait = new LaunchSAsAndWait();
						launchSAsAndWait.start();
						return;
					}
				}
				try {
					sleep((int) sleepTime);
				} catch (final Exception e) {
					e.printStackTrace();
				}
				scopeCommand = "E1";
				try {
					gpibWriteStatus = HorizontalSA4.hpSASendScopeCommand(scopeCommand);
				} catch (final Exception e) {
					postErrorMessage("error searching for SA4 peak " + scopeCommand);
					if (pleaseRestart == YES_OPTION) {
						try {
							acnetReadingDAQjob.stop();
						} catch (final Exception ex) {
							ex.printStackTrace();
						}
						controlFlags.set(PLOT_STOPPED, false);
						final LaunchSAsAndWait launchSAsAndWait = new LaunchSAsAndWait();
						launchSAsAndWait.start();
						return;
					}
				}
				try {
					gpibWriteStatus = VerticalSA5.hpSASendScopeCommand(scopeCommand);
				} catch (final Exception e) {
					postErrorMessage("error searching for SA5 peak " + scopeCommand);
					if (pleaseRestart == YES_OPTION) {
						try {
							acnetReadingDAQjob.stop();
						} catch (final Exception ex) {
							ex.printStackTrace();
						}
						controlFlags.set(PLOT_STOPPED, false);
						final LaunchSAsAndWait launchSAsAndWait = new LaunchSAsAndWait();
						launchSAsAndWait.start();
						return;
					}
				}
				try {
					horizontalMarkerFreq = HorizontalSA4.hpSASendQueryCommand("MKF?");
				} catch (final Exception e) {
					postErrorMessage("error retrieving peak for SA4 " + scopeCommand);
					if (pleaseRestart == YES_OPTION) {
						try {
							acnetReadingDAQjob.stop();
						} catch (final Exception ex) {
							ex.printStackTrace();
						}
						controlFlags.set(PLOT_STOPPED, false);
						final LaunchSAsAndWait launchSAsAndWait = new LaunchSAsAndWait();
						launchSAsAndWait.start();
						return;
					}
				}
				try {
					verticalMarkerFreq = VerticalSA5.hpSASendQueryCommand("MKF?");
				} catch (final Exception e) {
					postErrorMessage("error retrieving peak for SA5 " + scopeCommand);
					if (pleaseRestart == YES_OPTION) {
						try {
							acnetReadingDAQjob.stop();
						} catch (final Exception ex) {
							ex.printStackTrace();
						}
						controlFlags.set(PLOT_STOPPED, false);
						final LaunchSAsAndWait launchSAsAndWait = new LaunchSAsAndWait();
						launchSAsAndWait.start();
						return;
					}
				}

				if (classBugs)
					System.out.println("Time: " + timeStamper() + " instrument SA4 MKF = " + horizontalMarkerFreq);
				if (classBugs)
					System.out.println("Time: " + timeStamper() + " instrument SA5 MKF = " + verticalMarkerFreq);
				// new Double parses the reply text. A reply that is not a number throws
				// NumberFormatException out of run, which ends the loop.
				final Double horizMarkerFreq = new Double(horizontalMarkerFreq);
				horizontalPeakFreq = horizMarkerFreq;
				final Double vertMarkerFreq = new Double(verticalMarkerFreq);
				verticalPeakFreq = vertMarkerFreq;
				// Inverts the center-frequency formula. Example with cenfrqRead 600000: a
				// lower-sideband peak of 75182400 gives 75182400 / 600000 = 125.304, and 126 −
				// 125.304 = 0.696. The reply and cenfrqRead must be in matching units for this to
				// hold.
				if (chosenPlot.compareTo("Upper Sidebands") == 0) {
					settings[0] = (horizontalPeakFreq / cenfrqRead) - RevHarm4;
					settings[1] = (verticalPeakFreq / cenfrqRead) - RevHarm5;
				}
				if (chosenPlot.compareTo("Lower Sidebands") == 0) {
					settings[0] = RevHarm4 - (horizontalPeakFreq / cenfrqRead);
					settings[1] = RevHarm5 - (verticalPeakFreq / cenfrqRead);
				}
				// Values are boxed inside acnetSettingDAQJob before its job starts, so the next
				// pass can reuse settings.
				acnetSettingDAQJob(setDevices, settings, "setting the stinkin' tunes");
			}
		}
	}

	/**
	 * Get a string representation of this frame to uniquely identify the class.
	 *
	 * @return a string representation
	 */
	@Override
	public String toString() {
		// Class name, '@' and the hex hash code, the same form Object.toString produces.
		return getClass().getName() + '@' + Integer.toHexString(hashCode());
	}

	/**
	 * Builds a one-shot job that writes deviceValues[i] to deviceNames[i] and starts it without
	 * waiting. deviceValues must have at least as many entries as deviceNames. A start failure is
	 * shown in an error dialog, and each call replaces acnetSettingDAQjob, so only the latest job
	 * is kept.
	 */
	private void acnetSettingDAQJob(final String[] deviceNames, final double[] deviceValues,
			final String jobDescription) {
		if (classBugs)
			displaySomeStatus("Time: " + timeStamper() + " acnetSettingDAQJob()");
		if (classBugs)
			publishMessage("Time: " + timeStamper() + " acnetSettingDAQJob()");
		if (classBugs)
			System.out.println("Time: " + timeStamper() + " acnetSettingDAQJob()");
		// Source -- where the setting values come from
		final UserSettingSource source = new UserSettingSource(this);

		// Disposition -- what the DaqJob does with the values, in this
		// case, AcceleratorDisposition sends them to the accelerator
		final AcceleratorDisposition disposition = new AcceleratorDisposition();
		// this command allows for the Setting to take place
		disposition.enableSettings(true);
		// create an Items object, used to store what devices you are reading from or setting to
		final AcceleratorDevicesItem item = new AcceleratorDevicesItem();
		for (int i = 0; i < deviceNames.length; i++) {
			// Each value is boxed at call time, so later changes to the caller's array do not
			// reach this job.
			final Double deviceValueAsDouble = new Double(deviceValues[i]);
			item.addDevice(new AcceleratorDevice(deviceNames[i], 13, 0, 0, new SettingHolder(deviceValueAsDouble)));
		}

		// Event -- when Daq requests the data
		final OnceImmediateEvent event = new OnceImmediateEvent();

		// This local user hides the static field of the same name.
		final DaqUser user = (DaqUser) ApplicationManager.getDaqUser();
		final DaqJobControl control = new DaqJobControl();

		acnetSettingDAQjob = new DaqJob(source, disposition, item, event, user, control);
		try {
			if (classBugs)
				publishMessage("Time: " + timeStamper() + " Starting acnet setting job for: " + jobDescription);
			acnetSettingDAQjob.start();
		} catch (final Exception ex) {
			postErrorMessage(ex.toString());
		}
	}

	/**
	 * DaQ implementation.
	 */
	@Override
	public void settingComplete(final WhatDaq device, final int element, final int error, final Date timestamp,
			final CollectionContext context) {
	}

	/**
	 * DaQ implementation.
	 */
	@Override
	public void reading(final WhatDaq device, final int element, final int error, final Date timestamp,
			final CollectionContext context, final double reading) {
		// Dispatches on the device name. Until INITIAL_READINGS_DONE is set it records the startup
		// values; afterwards it records periodic values and, once all five have been seen, appends
		// one point per series for the current second.
		device_name = device.getDeviceName();
		// During startup only Z:CENTFR, Z:HTUND and Z:VTUND are recorded; every other name is
		// ignored.
		if (!controlFlags.get(INITIAL_READINGS_DONE)) {
			if (device_name.equals("Z:CENTFR")) {
				cenfrqRead = reading;
				controlFlags.set(INITIAL_CENFRQ_READ, true);
				if (classBugs)
					System.out.println("cenfrqRead = " + cenfrqRead);
			}
			if (device_name.equals("Z:HTUND")) {
				htundRead = reading;
				deviceCount++;
				if (classBugs)
					System.out.println("htundRead = " + htundRead);
			}
			if (device_name.equals("Z:VTUND")) {
				vtundRead = reading;
				deviceCount++;
				if (classBugs)
					System.out.println("vtundRead = " + vtundRead);
			}
		}
		// Startup completes once both tune references and the center frequency have arrived. The
		// flag then lets the block below run in this same call, so a Z:CENTFR reading that
		// completes startup is also stored as a periodic value.
		if (deviceCount == 2 && controlFlags.get(INITIAL_CENFRQ_READ)) {
			if (classBugs)
				System.out.println("cenfrqRead = " + cenfrqRead);
			if (classBugs)
				System.out.println("htundRead = " + htundRead);
			if (classBugs)
				System.out.println("vtundRead = " + vtundRead);
			if (classBugs)
				System.out.println("htuncRead = " + htuncRead);
			if (classBugs)
				System.out.println("vtuncRead = " + vtuncRead);
			controlFlags.set(INITIAL_READINGS_DONE, true);
		}
		// After startup the two reference tunes are no longer updated from readings; only
		// readPlotSetup changes them.
		if (controlFlags.get(INITIAL_READINGS_DONE)) {
			if (device_name.equals("Z:CENTFR")) {
				cenfrqRead = reading;
				if (classBugs)
					System.out.println("cenfrqRead = " + cenfrqRead);
				controlFlags.set(CENTFR_READ, true);
			}
			if (device_name.equals("Z:HTUNC")) {
				htuncRead = reading;
				controlFlags.set(HTUNC_READ, true);
			}
			if (device_name.equals("Z:VTUNC")) {
				vtuncRead = reading;
				controlFlags.set(VTUNC_READ, true);
			}
			if (device_name.equals("A:EMT3HN")) {
				hemittanceRead = reading;
				controlFlags.set(EMT3HN_READ, true);
			}
			if (device_name.equals("A:EMT3VN")) {
				vemittanceRead = reading;
				controlFlags.set(EMT3VN_READ, true);
			}
			// Plots only after every periodic device has reported at least once.
			if (controlFlags.get(CENTFR_READ) && controlFlags.get(HTUNC_READ) && controlFlags.get(VTUNC_READ)
					&& controlFlags.get(EMT3HN_READ) && controlFlags.get(EMT3VN_READ)) {
				if (classBugs)
					System.out.println("trying to add the htunc data " + htuncRead);
				// One timestamp shared by all six series keeps their points aligned.
				final Date dataDate = new Date();
				final Double htuncRd = new Double(htuncRead);
				htuncSeries.addOrUpdate(new Second(dataDate), htuncRd);
				htuncReadSum = 0.0;
				htuncReadAverage = 0.0;
				// Example with desiredPlotAverage 30: at 40 items startCount = 40 − 31 = 9, so
				// items 9 to 39, 31 values, are summed and divided by 31; at 5 items all five are
				// summed and the last pass divides by 5.
				htuncReadCount = htuncSeries.getItemCount();
				if (htuncReadCount > desiredPlotAverage + 1) {
					startCount = htuncReadCount - (desiredPlotAverage + 1);
				} else {
					startCount = 0;
				}
				if (classBugs)
					System.out.println("htunReadCount =  " + htuncReadCount);
				for (int count = startCount; count < htuncReadCount; count++) {
					// For indices above 1 the fallback is the average-series item at count − 1;
					// for indices 0 and 1 it is htundRead.
					if (count > 1) {
						Double lastValue = (Double) htuncAverageSeries.getValue(count - 1);
						lastRealValue = lastValue.doubleValue();
					} else {
						lastRealValue = htundRead;
					}
					Double value = (Double) htuncSeries.getValue(count);
					double realValue = value.doubleValue();
					// values outside the tune range are replaced by the previous average
					if (realValue > htundRead + desiredTuneRange) {
						realValue = lastRealValue;
					}
					if (realValue < htundRead - desiredTuneRange) {
						realValue = lastRealValue;
					}
					htuncReadSum = htuncReadSum + realValue;
					// Once the series is longer than the window, the divisor is the fixed window
					// size; otherwise it is the count so far. Only the last iteration's quotient
					// is kept.
					if (htuncReadCount > desiredPlotAverage + 1) {
						htuncReadAverage = htuncReadSum / (desiredPlotAverage + 1);
					} else {
						htuncReadAverage = htuncReadSum / (count + 1);
					}
					realValue = 0.0;
				}
				if (classBugs)
					System.out.println("htuncReadSum =  " + htuncReadSum);
				if (classBugs)
					System.out.println("htuncReadAverage =  " + htuncReadAverage);
				final Double htuncRdAverage = new Double(htuncReadAverage);
				// The average is plotted at the same second as the raw point it includes.
				htuncAverageSeries.addOrUpdate(new Second(dataDate), htuncRdAverage);

				final Double vtuncRd = new Double(vtuncRead);
				vtuncSeries.addOrUpdate(new Second(dataDate), vtuncRd);
				vtuncReadSum = 0.0;
				vtuncReadAverage = 0.0;
				// The count is taken from htuncSeries; both tune series have just received a point
				// for the same second.
				vtuncReadCount = htuncSeries.getItemCount();
				if (vtuncReadCount > desiredPlotAverage + 1) {
					startCount = vtuncReadCount - (desiredPlotAverage + 1);
				} else {
					startCount = 0;
				}
				// Same windowed average and outlier replacement as the horizontal loop, checked
				// against vtundRead.
				for (int count = startCount; count < vtuncReadCount; count++) {
					if (count > 1) {
						Double lastValue = (Double) vtuncAverageSeries.getValue(count - 1);
						lastRealValue = lastValue.doubleValue();
					} else {
						lastRealValue = vtundRead;
					}
					Double value = (Double) vtuncSeries.getValue(count);
					double realValue = value.doubleValue();
					if (realValue > vtundRead + desiredTuneRange) {
						realValue = lastRealValue;
					}
					if (realValue < vtundRead - desiredTuneRange) {
						realValue = lastRealValue;
					}
					vtuncReadSum = vtuncReadSum + realValue;
					if (vtuncReadCount > desiredPlotAverage + 1) {
						vtuncReadAverage = vtuncReadSum / (desiredPlotAverage + 1);
					} else {
						vtuncReadAverage = vtuncReadSum / (count + 1);
					}
					realValue = 0.0;
				}
				final Double vtuncRdAverage = new Double(vtuncReadAverage);
				vtuncAverageSeries.addOrUpdate(new Second(dataDate), vtuncRdAverage);
				final Double hemittanceRd = new Double(hemittanceRead);
				// Emittances are plotted as read, with no averaging or outlier check.
				hemittanceSeries.addOrUpdate(new Second(dataDate), hemittanceRd);
				final Double vemittanceRd = new Double(vemittanceRead);
				vemittanceSeries.addOrUpdate(new Second(dataDate), vemittanceRd);
			}

		}

	}
}
