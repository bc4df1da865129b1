/*
 * Builds and drives a Swing steering window: it logs in through Kerberos, registers continuous
 * readback and trim/B-study setting jobs on an LSDMQJob, and on request collects event-triggered
 * BPM readings into per-read data sets on two LSBPMChart plots. Stopping a read averages the
 * points, marks the average on the charts, and adds a mean ± standard deviation row to the BPM
 * table, newest first; PLOT_BPMS maps those rows back onto data sets by reversed index. Steering
 * values come from inverting the transposed calibration matrix loaded through LSDBAccess and
 * applying it to nominal minus measured positions, and sendSettings writes the rounded results as
 * trim settings. Shared state is the readEvent/readDump pair, which decides
 * bpmsReadingDataRequest, plus three Swing timers for read inactivity, setting timeout and
 * operation-lock expiry. readBPMs(true) and readBPMs(false) add and remove a reading job keyed by
 * the same request set, so the event and dump menus are disabled between the two calls.
 */
package gov.velvetro.controls.applications.LinacSteer;

import cern.jdve.data.DefaultDataSet;
import cern.jdve.data.DefaultDataSource;
import cern.jdve.graphic.DefaultDataAnnotation;
import cern.jdve.utils.DataRange;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.swing.JControlsCheckMenuItem;
import gov.velvetro.controls.framework.swing.JControlsMenu;
import gov.velvetro.controls.framework.swing.JControlsMenuItem;
import gov.velvetro.controls.framework.swing.JControlsRadioMenuItem;
import gov.velvetro.controls.kerberos.KerberosLoginContext;
import gov.velvetro.controls.service.dmq.JobException;
import gov.velvetro.controls.service.dmq.SettingJob;
import gov.velvetro.controls.service.dmq.swing.DmqControlButton;
import gov.velvetro.controls.service.proto.DAQData;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import javax.security.auth.login.LoginException;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.math.linear.Array2DRowRealMatrix;
import org.apache.commons.math.linear.LUDecompositionImpl;
import org.apache.commons.math.linear.RealMatrix;
import org.apache.commons.math.stat.descriptive.SummaryStatistics;

/**
 * Frame that owns the charts, tables, timers and DMQ job; helper classes such as the DMQ callbacks
 * and the steering, nominal, calibration and restore dialogs receive this instance and reach its
 * state through the public accessors below.
 */
public class LinacSteer extends JControlsFrame {

	private static final long serialVersionUID = 1L;

	/**
	 * Most informational messages below are only emitted when isDebug is true; failures are logged
	 * at warning level regardless of the flag.
	 */
	private Logger logger = Logger.getLogger("gov.velvetro.controls.applications.LinacSteer");

	/**
	 * Compared with the text of the dump radio menu item, because the READ_DUMP handler passes
	 * getText() to setReadDump; the item labels must therefore read exactly "Momentum" or
	 * "Straight".
	 */
	public static final String READ_DUMP_MOMENTUM = "Momentum";
	public static final String READ_DUMP_STRAIGHT = "Straight";

	/**
	 * Compared with the tooltip of the event radio menu item, because the READ_EVENT handler
	 * passes getToolTipText() to setReadEvent; the value is also spliced into each event-triggered
	 * request string.
	 */
	public static final String READ_EVENT_0A = "0A";
	public static final String READ_EVENT_52 = "52";
	public static final String READ_EVENT_TEST = "Test";

	/**
	 * Renderer 0 of each BPM chart gets one "Reading" data set per read and renderer 1 a matching
	 * "Average" set, added together in readBPMs, so both sources keep the same count and index.
	 */
	private LSBPMChart bpmDownstreamChart;
	private LSBPMChart bpmUpstreamChart;
	private LSReadbacksChart readbacksChart;
	private LSDMQJob dmqJob;
	private LSTable readbacksTable;
	private LSTable bpmTable;

	/**
	 * Field initializers run after the JControlsFrame constructor and before the constructor body,
	 * so every widget name looked up here must already be registered by then; getComponents()[0]
	 * takes the first child of the returned wrapper.
	 */
	private JLabel statusBar = (JLabel) getWidget("Status").getComponents()[0];
	private JToggleButton bStudyButton = (JToggleButton) getWidget("BStudyButton").getComponents()[0];
	private JButton readButton = (JButton) getWidget("ReadButton").getComponents()[0];
	private DmqControlButton dmqStatusButton = (DmqControlButton) getWidget("DMQStatusButton").getComponents()[0];
	private JButton steerButton = (JButton) getWidget("SteerButton").getComponents()[0];
	private JButton clearButton = (JButton) getWidget("ClearButton").getComponents()[0];
	private JProgressBar progressBar = (JProgressBar) getWidget("Progress").getComponents()[0];

	private JControlsCheckMenuItem bStudyMenuItem = (JControlsCheckMenuItem) getWidget("BStudy").getComponents()[0];
	private JControlsMenuItem readMenuItem = (JControlsMenuItem) getWidget("Read").getComponents()[0];
	private JControlsMenuItem steerMenuItem = (JControlsMenuItem) getWidget("Steer").getComponents()[0];
	private JControlsMenuItem clearMenuItem = (JControlsMenuItem) getWidget("Clear").getComponents()[0];
	private JControlsRadioMenuItem readEventTestMenuItem = (JControlsRadioMenuItem) getWidget("ReadEventTest").getComponents()[0];
	private JControlsRadioMenuItem readEvent0AMenuItem = (JControlsRadioMenuItem) getWidget("ReadEvent0A").getComponents()[0];

	private JControlsMenu readIntensityMenu = (JControlsMenu) getWidget("ReadIntensities").getComponents()[0];
	private JControlsMenu readEventMenu = (JControlsMenu) getWidget("ReadEvents").getComponents()[0];
	private JControlsMenu readCountMenu = (JControlsMenu) getWidget("ReadCounts").getComponents()[0];
	private JControlsMenu readTimeMenu = (JControlsMenu) getWidget("ReadTimes").getComponents()[0];
	private JControlsMenu readDumpMenu = (JControlsMenu) getWidget("ReadDumps").getComponents()[0];
	private JControlsMenu lockTimeMenu = (JControlsMenu) getWidget("LockTimes").getComponents()[0];

	/**
	 * Created in the constructor but not started there: readBPMs starts readTimer, sendSettings
	 * starts setTimer and setProgramLock starts lockTimer.
	 */
	private Timer readTimer;
	private Timer setTimer;
	private Timer lockTimer;

	/**
	 * All times are milliseconds: lockTime 900000 is 15 minutes and readTime 300000 is 5 minutes,
	 * matching the default slider positions, while setTime 10000 gives the trim job 10 seconds
	 * before SET_TIMER reports a timeout.
	 */
	private int lockTime = 900000;
	private Date lockDate = new Date();
	private int readTime = 300000;
	private String readDump = LinacSteer.READ_DUMP_MOMENTUM;
	private int setTime = 10000;

	/**
	 * Point count of the current reading set seen at the previous READ_TIMER tick; reset to 0 each
	 * time a read starts.
	 */
	private int readTimerPoints = 0;
	/**
	 * Only stored and returned through setSendStepcut and getSendStepcut in the code shown here.
	 */
	private Double sendStepcut = 1.0;
	/**
	 * readCount 8 and readIntensity 10 match the count and intensity slider defaults; readCount
	 * also sets the progress bar maximum.
	 */
	private int readCount = 8;
	private int readIntensity = 10;
	private String readEvent = LinacSteer.READ_EVENT_0A;
	private boolean isDebug = false;
	private boolean isTest = false;

	/**
	 * Must stay declared after readEvent: field initializers run in source order, so readEvent is
	 * already "0A" when these strings are built, and moving this above it would splice in null.
	 */
	private Set<String> bpmsReadingDataRequest = new HashSet<String>(Arrays.asList(
			"B:HPQ2.READING@E," + readEvent + ",E,0",
			"B:VPQ2.READING@E," + readEvent + ",E,0",
			"L:D74BPH.READING@E," + readEvent + ",E,0",
			"L:D74BPV.READING@E," + readEvent + ",E,0",
			"L:TORMD.READING@E," + readEvent + ",E,0"));
	/**
	 * Registered once in the constructor with the continuous readings callback and not removed
	 * anywhere in the code shown, so it runs for the life of the window.
	 */
	private Set<String> continuousReadingDataRequest = new HashSet<String>(Arrays.asList(
			"L:D72TMH.SETTING@P,1000",
			"L:D72TMH.READING@P,1000",
			"L@D72TMH.ALARM_STATUS@P,1000",
			"L@D72TMH.MINIMUM@P,1000",
			"L@D72TMH.MAXIMUM@P,1000",
			"L:D73TMH.SETTING@P,1000",
			"L:D73TMH.READING@P,1000",
			"L@D73TMH.ALARM_STATUS@P,1000",
			"L@D73TMH.MINIMUM@P,1000",
			"L@D73TMH.MAXIMUM@P,1000",
			"L:D72TMV.SETTING@P,1000",
			"L:D72TMV.READING@P,1000",
			"L@D72TMV.ALARM_STATUS@P,1000",
			"L@D72TMV.MINIMUM@P,1000",
			"L@D72TMV.MAXIMUM@P,1000",
			"L:D74TMV.SETTING@P,1000",
			"L:D74TMV.READING@P,1000",
			"L@D74TMV.ALARM_STATUS@P,1000",
			"L@D74TMV.MINIMUM@P,1000",
			"L@D74TMV.MAXIMUM@P,1000",
			"L:D7LMSM.READING@P,1000",
			"L@D7LMSM.ALARM_STATUS@P,1000",
			"L@D7LMSM.MINIMUM@P,1000",
			"L@D7LMSM.MAXIMUM@P,1000",
			"L:400SCA.READING@P,1000",
			"L@400SCA.ALARM_STATUS@P,1000",
			"L@400SCA.MINIMUM@P,1000",
			"L@400SCA.MAXIMUM@P,1000",
			"L:D7TOR.READING@P,1000",
			"L@D7TOR.ALARM_STATUS@P,1000",
			"L@D7TOR.MINIMUM@P,1000",
			"L@D7TOR.MAXIMUM@P,1000",
			"L:BSTUDY.STATUS.ON@P,250",
			"L:D74BPH.READING@P,1000",
			"L@D74BPH.ALARM_STATUS@P,1000",
			"L@D74BPH.MINIMUM@P,1000",
			"L@D74BPH.MAXIMUM@P,1000",
			"B:HPQ2.READING@P,1000",
			"B@HPQ2.ALARM_STATUS@P,1000",
			"B@HPQ2.MINIMUM@P,1000",
			"B@HPQ2.MAXIMUM@P,1000",
			"L:D74BPV.READING@P,1000",
			"L@D74BPV.ALARM_STATUS@P,1000",
			"L@D74BPV.MINIMUM@P,1000",
			"L@D74BPV.MAXIMUM@P,1000",
			"B:VPQ2.READING@P,1000",
			"B@VPQ2.ALARM_STATUS@P,1000",
			"B@VPQ2.MINIMUM@P,1000",
			"B@VPQ2.MAXIMUM@P,1000",
			"L:TORMD.READING@P,1000",
			"L@TORMD.ALARM_STATUS@P,1000",
			"L@TORMD.MINIMUM@P,1000",
			"L@TORMD.MAXIMUM@P,1000",
			"L:TORMDS.READING@P,1000",
			"L@TORMDS.ALARM_STATUS@P,1000",
			"L@TORMDS.MINIMUM@P,1000",
			"L@TORMDS.MAXIMUM@P,1000"));
	/**
	 * The same set object is the key passed to getSettingJob in sendSettings, so it has to contain
	 * every device name that sendSettings writes, both the NOMINAL and the plain trim names.
	 */
	private Set<String> dipolesSettingDataRequest = new HashSet<String>(Arrays.asList(
			"L@D72TMH.NOMINAL",
			"L_D72TMH",
			"L@D73TMH.NOMINAL",
			"L_D73TMH",
			"L@D72TMV.NOMINAL",
			"L_D72TMV",
			"L@D74TMV.NOMINAL",
			"L_D74TMV"));
	/**
	 * Keys the B-study setting job looked up again in toggleBStudy.
	 */
	private Set<String> bStudySettingDataRequest = new HashSet<String>(Arrays.asList(
			"L:BSTUDY.CONTROL"));

	/**
	 * Initializes application and GUI
	 */
	public LinacSteer() {

		// Logs in and makes the jobs here, once the status bar that reports a failure is made.
		KerberosLoginContext klc = KerberosLoginContext.getInstance();
		// A LoginException skips job creation entirely, so dmqJob stays null and every later
		// dmqJob != null guard in the constructor is skipped.
		try {
			klc.login();
			// Keeps the principal text before the first "@", e.g. "acnet/bd/x@REALM" gives
			// "acnet/bd/x", which the prefix test below checks.
			String userName = klc.getPrincipal().getName().split("@")[0];
			// Create jobs
			try
			{
				// A failure here is only reported on the status bar and log; construction
				// continues and dmqJob stays null.
				dmqJob = new LSDMQJob();
			} catch (Exception e) {
				statusBar.setForeground(Color.RED);
				statusBar.setText("Can not create DMQ jobs! Check message window.");
				logger.warning("Can not create DMQ jobs: " + e);
			}
			// Settings are enabled for 32 hours only for names with the "acnet/bd/" prefix; other
			// users still read, but the STEERING_DIALOG, BSTUDY and RESTORE_DIALOG handlers refuse
			// while isSettingEnabled() is false.
			if (dmqJob != null && userName.startsWith("acnet/bd/")) dmqJob.getDAQClient().enableSetting(32L, TimeUnit.HOURS);
		} catch (LoginException e) {
			// The stack trace goes to standard error in addition to the logger warning below.
			e.printStackTrace();
			statusBar.setForeground(Color.RED);
			statusBar.setText("No Kerberos ticket found! A valid and current @FNAL.gov ticket is required. Check message window.");
			logger.warning("No kerberos ticket found: " + e);
		}

		// Get current nominals and tolerances
		HashMap<String, Double> nominalsAndTolerances = getCurrentNominalsAndTolerances();

		// Upstream Chart
		// Initialize chart with current nominals and tolerances
		bpmUpstreamChart = new LSBPMChart(
				nominalsAndTolerances.get("d74bphNominal"),
				nominalsAndTolerances.get("d74bpvNominal"),
				nominalsAndTolerances.get("d74bphTolerance"),
				nominalsAndTolerances.get("d74bpvTolerance"),
				19.05);
		// setReadEvent resets both chart headers to these same texts for non-test events, so a
		// change here must be repeated there.
		bpmUpstreamChart.setHeaderText("L:D74BPx");
		bpmUpstreamChart.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, Color.GRAY));
		bpmUpstreamChart.setPreferredSize(new Dimension(400, 300));
		bpmUpstreamChart.setScalesVisible(true);
		// Downstream Chart
		bpmDownstreamChart = new LSBPMChart(
				nominalsAndTolerances.get("hpq2Nominal"),
				nominalsAndTolerances.get("vpq2Nominal"),
				nominalsAndTolerances.get("hpq2Tolerance"),
				nominalsAndTolerances.get("vpq2Tolerance"),
				41.275);
		bpmDownstreamChart.setHeaderText("B:xPQ2");
		bpmDownstreamChart.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 0, Color.GRAY));
		bpmDownstreamChart.setPreferredSize(new Dimension(400, 300));
		bpmDownstreamChart.setScalesVisible(true);

		// Upstream/Downstream chart split
		// Create a horizontal split pane containing the upstream and downstream charts
		JSplitPane bpmChartsSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		bpmChartsSplit.setOneTouchExpandable(true);
		bpmChartsSplit.setLeftComponent(bpmUpstreamChart);
		bpmChartsSplit.setRightComponent(bpmDownstreamChart);
		bpmChartsSplit.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.GRAY));
		// A weight of 0.5 splits any extra width evenly between the upstream and downstream
		// charts.
		bpmChartsSplit.setResizeWeight(0.5);

		// BPMs
		// Checkbox for BPMs data table
		JCheckBox plotBpmsBox = new JCheckBox();
		// Editing a column 0 checkbox fires PLOT_BPMS, which reads the table's selected row to
		// find which data set to show or hide.
		plotBpmsBox.addActionListener(new ActionListen());
		plotBpmsBox.setActionCommand("PLOT_BPMS");
		DefaultCellEditor plotBpmsEditor = new DefaultCellEditor(plotBpmsBox);
		// BPMs data table
		bpmTable = new LSTable(new String[]{"", "Marker", "Event", "Pulses", "Dump", "L:D74BPH", "B:HPQ2", "L:D74BPV", "B:VPQ2"});
		// Only the checkbox column is editable; the other cells are written by addDataToBPMsTable.
		bpmTable.setColumnEditable(0, true);
		bpmTable.getColumnModel().getColumn(0).setCellEditor(plotBpmsEditor);
		bpmTable.getColumnModel().getColumn(0).setMaxWidth(25);
		bpmTable.getColumnModel().getColumn(1).setMaxWidth(55);
		bpmTable.getColumnModel().getColumn(2).setMaxWidth(55);
		bpmTable.getColumnModel().getColumn(3).setMaxWidth(55);
		bpmTable.getColumnModel().getColumn(4).setMaxWidth(55);
		bpmTable.setBorder(null);
		bpmTable.setToolTipText("BPM readings table.");
		JScrollPane bpmTableScroll = new JScrollPane(bpmTable);
		bpmTableScroll.setViewportBorder(BorderFactory.createMatteBorder(0, 0, 0, 0, Color.GRAY));
		bpmTableScroll.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 0, Color.GRAY));
		bpmTableScroll.setPreferredSize(new Dimension(800, 89));
		// BPM charts/data table split pane
		// Create vertical split panes containing BPM charts and data table
		JSplitPane bpmSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		bpmSplit.setOneTouchExpandable(true);
		bpmSplit.setTopComponent(bpmChartsSplit);
		bpmSplit.setBottomComponent(bpmTableScroll);
		bpmSplit.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(7, 7, 7, 7),
				BorderFactory.createLineBorder(Color.GRAY)));
		// All extra height goes to the charts, so the table keeps its 89 pixel preferred height
		// when the window grows.
		bpmSplit.setResizeWeight(1.0);
		// BPM panel
		JPanel bpmPanel = new JPanel();
		bpmPanel.setLayout(new BorderLayout(0, 0));
		bpmPanel.add(bpmSplit, BorderLayout.CENTER);

		// Readbacks
		// Checkbox for readbacks data table rows
		JCheckBox plotReadbacksBox = new JCheckBox();
		// Editing a checkbox in this table fires PLOT_READBACKS, which looks up the device name in
		// column 1 of the selected row.
		plotReadbacksBox.addActionListener(new ActionListen());
		plotReadbacksBox.setActionCommand("PLOT_READBACKS");
		DefaultCellEditor plotReadbacksEditor = new DefaultCellEditor(plotReadbacksBox);
		// Readbacks data table
		readbacksTable = new LSTable(new String[]{"", "Device", "Min", "Max", "Setting", "Reading", "Units"});
		readbacksTable.setColumnEditable(0, true);
		readbacksTable.getColumnModel().getColumn(0).setMaxWidth(25);
		readbacksTable.getColumnModel().getColumn(0).setCellEditor(plotReadbacksEditor);
		// Column 1 names must equal the keys given to LSReadbacksChart below, because
		// PLOT_READBACKS passes the name to setRendererVisible; NaN fills cells until readings
		// arrive, and "NA" marks the Setting cell of devices with no setting property.
		readbacksTable.getModel().addRow(new Object[]{new Boolean(false), "L:D72TMH", Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN});
		readbacksTable.getModel().addRow(new Object[]{new Boolean(false), "L:D73TMH", Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN});
		readbacksTable.getModel().addRow(new Object[]{new Boolean(false), "L:D72TMV", Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN});
		readbacksTable.getModel().addRow(new Object[]{new Boolean(false), "L:D74TMV", Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN});
		// The only row checked at start, matching the renderer made visible just after the chart
		// is built.
		readbacksTable.getModel().addRow(new Object[]{new Boolean(true), "L:D7LMSM", Double.NaN, Double.NaN, "NA", Double.NaN, Double.NaN});
		readbacksTable.getModel().addRow(new Object[]{new Boolean(false), "L:400SCA", Double.NaN, Double.NaN, "NA", Double.NaN, Double.NaN});
		readbacksTable.getModel().addRow(new Object[]{new Boolean(false), "L:D7TOR", Double.NaN, Double.NaN, "NA", Double.NaN, Double.NaN});
		readbacksTable.getModel().addRow(new Object[]{new Boolean(false), "L:D74BPH", Double.NaN, Double.NaN, "NA", Double.NaN, Double.NaN});
		readbacksTable.getModel().addRow(new Object[]{new Boolean(false), "B:HPQ2", Double.NaN, Double.NaN, "NA", Double.NaN, Double.NaN});
		readbacksTable.getModel().addRow(new Object[]{new Boolean(false), "L:D74BPV", Double.NaN, Double.NaN, "NA", Double.NaN, Double.NaN});
		readbacksTable.getModel().addRow(new Object[]{new Boolean(false), "B:VPQ2", Double.NaN, Double.NaN, "NA", Double.NaN, Double.NaN});
		readbacksTable.getModel().addRow(new Object[]{new Boolean(false), "L:TORMD", Double.NaN, Double.NaN, "NA", Double.NaN, Double.NaN});
		readbacksTable.getModel().addRow(new Object[]{new Boolean(false), "L:TORMDS", Double.NaN, Double.NaN, "NA", Double.NaN, Double.NaN});
		JScrollPane readbacksTableScroll = new JScrollPane(readbacksTable);
		readbacksTableScroll.setViewportBorder(BorderFactory.createMatteBorder(0, 0, 0, 0, Color.GRAY));
		readbacksTableScroll.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 0, Color.GRAY));
		readbacksTableScroll.setPreferredSize(new Dimension(800, 164));
		// Readbacks chart
		Date now = new Date();
		// Each entry pairs a device name, used as the renderer key, with its fixed vertical range.
		readbacksChart = new LSReadbacksChart(new Object[][]{
				{"L:D72TMH", new DataRange(-4.0,  4.0)},
				{"L:D73TMH", new DataRange(-4.0,  4.0)},
				{"L:D72TMV", new DataRange(-4.0,  4.0)},
				{"L:D74TMV", new DataRange(-4.0,  4.0)},
				{"L:D7LMSM", new DataRange( 0.0, 20.0)},
				{"L:400SCA", new DataRange( 0.0,  0.25)},
				{"L:D7TOR", new DataRange(30.0, 40.0)},
				{"L:D74BPH", new DataRange(-5.0,  5.0)},
				{"B:HPQ2", new DataRange(-5.0,  5.0)},
				{"L:D74BPV", new DataRange(-5.0,  5.0)},
				{"B:VPQ2", new DataRange(-5.0,  5.0)},
				{"L:TORMD", new DataRange(20.0, 40.0)},
				{"L:TORMDS", new DataRange(20.0, 40.0)}});
		// Starts the time axis at the current time and spans 600000 ms, i.e. ten minutes.
		readbacksChart.setTimeRange((double) now.getTime(), now.getTime() + 600000.0);
		// Keeps the initially visible curve in step with the one checked row in the readbacks
		// table.
		readbacksChart.setRendererVisible("L:D7LMSM", true);
		readbacksChart.setScalesVisible(true);
		readbacksChart.setHeaderText("Readbacks");
		readbacksChart.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.GRAY));
		// Readbacks chart/data table split pane
		// Create vertical split pans containing readbacks chart and data table
		JSplitPane readbacksSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		readbacksSplit.setOneTouchExpandable(true);
		readbacksSplit.setTopComponent(readbacksChart);
		readbacksSplit.setBottomComponent(readbacksTableScroll);
		readbacksSplit.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(7, 7, 7, 7),
				BorderFactory.createLineBorder(getForeground())));
		readbacksSplit.setPreferredSize(new Dimension(800, 800));
		// Extra height goes to the readbacks chart rather than the table.
		readbacksSplit.setResizeWeight(1.0);

		// Tabs
		// Create a tabbed pane
		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createMatteBorder(0, 0, 0, 0, getForeground()),
				BorderFactory.createEmptyBorder(4, 0, 0, 0)));
		// Not focusable, so clicking a tab does not move keyboard focus away from the current
		// component.
		tabbedPane.setFocusable(false);
		tabbedPane.addTab("BPMs", bpmPanel);
		tabbedPane.addTab("Readbacks", readbacksSplit);
		tabbedPane.setPreferredSize(new Dimension(750, 500));

		// Sliders
		// Create read intensity slider
		JSlider readIntensitySlider = new JSlider(5, 30, 10);
		// Range 5 to 30 mA with default 10, matching readIntensity; snapping to ticks with minor
		// spacing 1 keeps values whole.
		readIntensitySlider.setMajorTickSpacing(5);
		readIntensitySlider.setMinorTickSpacing(1);
		readIntensitySlider.setPaintTicks(true);
		readIntensitySlider.setPaintLabels(true);
		readIntensitySlider.setSnapToTicks(true);
		readIntensitySlider.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createEmptyBorder(1, 1, 0, 1),
				"Minimum: 10 mA",
				TitledBorder.DEFAULT_JUSTIFICATION,
				TitledBorder.DEFAULT_POSITION));
		// ChangeListen dispatches on this name, so it must match the string tested there; the same
		// holds for the other three slider names.
		readIntensitySlider.setName("READ_INTENSITY");
		readIntensitySlider.addChangeListener(new ChangeListen());
		readIntensityMenu.add(readIntensitySlider);
		// Create read count slider
		JSlider readCountSlider = new JSlider(4, 64, 8);
		// Range 4 to 64 reads with default 8; majors every 12 label 4, 16, 28, 40, 52 and 64, and
		// snapping to the minor spacing of 4 limits values to multiples of 4.
		readCountSlider.setMajorTickSpacing(12);
		readCountSlider.setMinorTickSpacing(4);
		readCountSlider.setPaintTicks(true);
		readCountSlider.setPaintLabels(true);
		readCountSlider.setSnapToTicks(true);
		readCountSlider.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createEmptyBorder(1, 1, 0, 1),
				"Reads: 8",
				TitledBorder.DEFAULT_JUSTIFICATION,
				TitledBorder.DEFAULT_POSITION));
		readCountSlider.setName("READ_COUNT");
		readCountSlider.addChangeListener(new ChangeListen());
		readCountMenu.add(readCountSlider);
		// Create read time slider
		JSlider readTimeSlider = new JSlider(1, 15, 5);
		// Range 1 to 15 minutes with default 5, matching readTime of 300000 ms; ChangeListen
		// multiplies the value by 60000.
		readTimeSlider.setMinorTickSpacing(1);
		readTimeSlider.setPaintTicks(true);
		readTimeSlider.setPaintLabels(true);
		readTimeSlider.setSnapToTicks(true);
		readTimeSlider.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createEmptyBorder(1, 1, 0, 1),
				"Timeout: 5 minutes",
				TitledBorder.DEFAULT_JUSTIFICATION,
				TitledBorder.DEFAULT_POSITION));
		readTimeSlider.setName("READ_TIME");
		readTimeSlider.addChangeListener(new ChangeListen());
		// A custom label table replaces automatic labels, since no major spacing is set for this
		// slider.
		Hashtable<Integer, JLabel> readTimeSliderLabels = new Hashtable<Integer, JLabel>();
		readTimeSliderLabels.put(new Integer(1), new JLabel("1"));
		readTimeSliderLabels.put(new Integer(5), new JLabel("5"));
		readTimeSliderLabels.put(new Integer(10), new JLabel("10"));
		readTimeSliderLabels.put(new Integer(15), new JLabel("15"));
		readTimeSlider.setLabelTable(readTimeSliderLabels);
		readTimeMenu.add(readTimeSlider);
		// Create lock time slider
		JSlider lockTimeSlider = new JSlider(0, 30, 15);
		// Range 0 to 30 minutes with default 15, matching lockTime; a value of 0 gives the lock
		// timer a zero delay.
		lockTimeSlider.setMajorTickSpacing(5);
		lockTimeSlider.setMinorTickSpacing(1);
		lockTimeSlider.setPaintTicks(true);
		lockTimeSlider.setPaintLabels(true);
		lockTimeSlider.setSnapToTicks(true);
		lockTimeSlider.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createEmptyBorder(1, 1, 0, 1),
				"Timeout: 15 minutes",
				TitledBorder.DEFAULT_JUSTIFICATION,
				TitledBorder.DEFAULT_POSITION));
		lockTimeSlider.setName("LOCK_TIME");
		lockTimeSlider.addChangeListener(new ChangeListen());
		lockTimeMenu.add(lockTimeSlider);

		// Default button states
		readButton.setFocusable(false);
		// Non-focusable buttons leave keyboard focus where it was when clicked.
		steerButton.setFocusable(false);
		bStudyButton.setFocusable(false);

		// Progress bar
		progressBar.setMinimum(0);
		// Maximum and value equal readCount so the bar shows full while idle; readBPMs(true) drops
		// it to 0 and makes it indeterminate.
		progressBar.setMaximum(readCount);
		progressBar.setValue(readCount);

		// Status bar
		statusBar.setFont(new Font("Arial", Font.PLAIN, 12));
		// The job registrations below and the status button at the end rely on the login above
		// having created dmqJob.
		statusBar.setText("Program Started.");

		// DMQ jobs
		if (dmqJob != null) {
			// Create monitor reading job
			dmqJob.addReadingJob(continuousReadingDataRequest, new LSDMQContinuousReadingsDataCallback(this));
			// Create steer trims setting job
			dmqJob.addSettingJob(dipolesSettingDataRequest, new LSDMQTrimSettingsDataCallback(this));
			// Create B-study toggle setting job
			dmqJob.addSettingJob(bStudySettingDataRequest, new LSDMQBStudySettingsDataCallback(this));
		}

		// Timers
		// Create reading timer
		readTimer = new Timer(readTime, new ActionListen());
		// Repeats every readTime ms while reading; each tick ends the read if no new point arrived
		// since the previous tick.
		readTimer.setDelay(readTime);
		readTimer.setRepeats(true);
		readTimer.setActionCommand("READ_TIMER");
		// Create setting timer
		setTimer = new Timer(setTime, new ActionListen());
		setTimer.setDelay(setTime);
		// One-shot: it fires once setTime ms after sendSettings starts it unless stopped first.
		setTimer.setRepeats(false);
		setTimer.setActionCommand("SET_TIMER");
		// Create lock timer
		lockTimer = new Timer(lockTime, new ActionListen());
		lockTimer.setDelay(lockTime);
		// Repeats, but the LOCK_TIMER handler releases the lock only once lockTime has passed
		// since lockDate.
		lockTimer.setRepeats(true);
		lockTimer.setActionCommand("LOCK_TIMER");

		// Frame properties
		// Set the title for the frame
		this.setTitle("Linac 400MeV Steer");
		// Set the size of the frame
		this.setMinimumSize(new Dimension(700, 500));
		// Set the layout of the frame
		this.setLayout(new BorderLayout(10, 10));
		// Set the default close operation
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		// Set icon for the frame
		setIconImage(new ImageIcon(getClass().getResource("Graphics/FermiIcon.gif")).getImage());

		// Add the main GUI elements to the frame
		// Add the tabbed pane to the center
		add(tabbedPane, BorderLayout.CENTER);
		// Pack frame
		pack();
		// Position the frame
		this.setLocationRelativeTo(null);
		// Make visible
		this.setVisible(true);

		// DMQ control button in status bar
		if (dmqJob != null) dmqStatusButton.setClient(dmqJob.getDAQClient());
	}

	/**
	 * Adds current data to BPM table
	 */
	private void addDataToBPMsTable() {
		// Called from readBPMs(false) after the average point has been added, so the marker count
		// below already includes the read just finished.
		Object[] row = new Object[9];
		JButton button = new JButton();
		// The marker label is the number of average data sets, e.g. "3" after the third successful
		// read, and its colors copy renderer 1's current fill and stroke so the row matches the
		// plotted average.
		button.setText(Integer.toString((bpmUpstreamChart.getRenderer(1)).getDataSource().getDataSetsCount()));
		button.setFont(new Font("Arial", Font.PLAIN, 10));
		button.setBackground(bpmUpstreamChart.getCurrentFillColor(1));
		button.setBorder(BorderFactory.createLineBorder(bpmUpstreamChart.getCurrentStrokeColor(1)));
		row[0] = new Boolean(true);
		row[1] = button;
		row[2] = readEvent;
		// Pulses is the number of points in the latest reading data set of the upstream chart.
		row[3] = bpmUpstreamChart.getCurrentDataSet(0).getDataCount();
		// Stores only the first letter of the dump, "M" for Momentum or "S" for Straight.
		row[4] = readDump.substring(0, 1);
		// Each cell is "mean ±std" of one axis: upstream X for L:D74BPH, downstream X for B:HPQ2,
		// upstream Y for L:D74BPV and downstream Y for B:VPQ2, matching the column headers.
		row[5] = LSConstants.DOUBLE_FORMAT_NORMAL.format(getMean(bpmUpstreamChart.getCurrentXData(0))) + " \u00B1" + LSConstants.DOUBLE_FORMAT_LARGE.format(getStandardDeviation(bpmUpstreamChart.getCurrentXData(0)));
		row[6] = LSConstants.DOUBLE_FORMAT_NORMAL.format(getMean(bpmDownstreamChart.getCurrentXData(0))) + " \u00B1" + LSConstants.DOUBLE_FORMAT_LARGE.format(getStandardDeviation(bpmDownstreamChart.getCurrentXData(0)));
		row[7] = LSConstants.DOUBLE_FORMAT_NORMAL.format(getMean(bpmUpstreamChart.getCurrentYData(0))) + " \u00B1" + LSConstants.DOUBLE_FORMAT_LARGE.format(getStandardDeviation(bpmUpstreamChart.getCurrentYData(0)));
		row[8] = LSConstants.DOUBLE_FORMAT_NORMAL.format(getMean(bpmDownstreamChart.getCurrentYData(0))) + " \u00B1" + LSConstants.DOUBLE_FORMAT_LARGE.format(getStandardDeviation(bpmDownstreamChart.getCurrentYData(0)));
		// Inserting at row 0 keeps the newest read on top; PLOT_BPMS relies on this reversed order
		// to map row i to data set count-1-i.
		bpmTable.getModel().insertRow(0, row);
	}
	
	/**
	 * Retrieves the current calibration from the database
	 */
	private HashMap<String, Double> getCurrentCalibration() {
		// Keys are named BPM-over-trim, e.g. "hPQ2OverD73TMH"; getCalculatedDipoleOffsets reads
		// all sixteen of them.
		LSDBAccess dataAccess = new LSDBAccess();
		HashMap<String, Double> calibration = new HashMap<String, Double>();
		try {
			CachedResultSet crs = dataAccess.getCalibrationCurrent();
			// Each row overwrites the same keys, so with several rows the last one wins; with no
			// row the map stays empty.
			while (crs.next()) {
				calibration.put("d74BPHOverD72TMH", crs.getDouble("d74bph_d72tmh_calibration"));
				calibration.put("hPQ2OverD72TMH", crs.getDouble("hpq2_d72tmh_calibration"));
				calibration.put("d74BPVOverD72TMH", crs.getDouble("d74bpv_d72tmh_calibration"));
				calibration.put("vPQ2OverD72TMH", crs.getDouble("vpq2_d72tmh_calibration"));
				calibration.put("d74BPHOverD73TMH", crs.getDouble("d74bph_d73tmh_calibration"));
				calibration.put("hPQ2OverD73TMH", crs.getDouble("hpq2_d73tmh_calibration"));
				calibration.put("d74BPVOverD73TMH", crs.getDouble("d74bpv_d73tmh_calibration"));
				calibration.put("vPQ2OverD73TMH", crs.getDouble("vpq2_d73tmh_calibration"));
				calibration.put("d74BPHOverD72TMV", crs.getDouble("d74bph_d72tmv_calibration"));
				calibration.put("hPQ2OverD72TMV", crs.getDouble("hpq2_d72tmv_calibration"));
				calibration.put("d74BPVOverD72TMV", crs.getDouble("d74bpv_d72tmv_calibration"));
				calibration.put("vPQ2OverD72TMV", crs.getDouble("vpq2_d72tmv_calibration"));
				calibration.put("d74BPHOverD74TMV", crs.getDouble("d74bph_d74tmv_calibration"));
				calibration.put("hPQ2OverD74TMV", crs.getDouble("hpq2_d74tmv_calibration"));
				calibration.put("d74BPVOverD74TMV", crs.getDouble("d74bpv_d74tmv_calibration"));
				calibration.put("vPQ2OverD74TMV", crs.getDouble("vpq2_d74tmv_calibration"));
			}
		} catch (SQLException e) {
			// On SQLException the map returned holds only what was read before the failure,
			// possibly nothing.
			e.printStackTrace();
			statusBar.setForeground(Color.RED);
			statusBar.setText("Failed to retrieve calibration data! Check message window.");
			logger.warning("Failed to retrieve calibration data: " + e);
		}
		return calibration;
	}

	/**
	 * Retrieves the current nominals and tolerances from the database
	 */
	public HashMap<String, Double> getCurrentNominalsAndTolerances() {
		// Used by the constructor, clearBPMCharts and getCalculatedDipoleOffsets, so nominals
		// edited in the database take effect at the next clear or steering calculation.
		LSDBAccess dataAccess = new LSDBAccess();
		HashMap<String, Double> nominalsAndTolerances = new HashMap<String, Double>();
		try {
			CachedResultSet crs = dataAccess.getNominalsAndTolerancesCurrent();
			// As with calibration, each row overwrites the eight keys and the last row wins; a
			// failure or no row leaves keys missing, and the map then returns null for them.
			while (crs.next()) {
				nominalsAndTolerances.put("d74bphNominal", crs.getDouble("d74bph_nominal"));
				nominalsAndTolerances.put("d74bphTolerance", crs.getDouble("d74bph_tolerance"));
				nominalsAndTolerances.put("hpq2Nominal", crs.getDouble("hpq2_nominal"));
				nominalsAndTolerances.put("hpq2Tolerance", crs.getDouble("hpq2_tolerance"));
				nominalsAndTolerances.put("d74bpvNominal", crs.getDouble("d74bpv_nominal"));
				nominalsAndTolerances.put("d74bpvTolerance", crs.getDouble("d74bpv_tolerance"));
				nominalsAndTolerances.put("vpq2Nominal", crs.getDouble("vpq2_nominal"));
				nominalsAndTolerances.put("vpq2Tolerance", crs.getDouble("vpq2_tolerance"));
			}
		} catch (SQLException e) {
			e.printStackTrace();
			statusBar.setForeground(Color.RED);
			statusBar.setText("Failed to retrieve nominals and tolerances data! Check message window.");
			logger.warning("Failed to retrieve nominals and tolerances data: " + e);
		}
		return nominalsAndTolerances;
	}

	/**
	 * Statistical functions
	 */
	private Double getMean(double[] d) {
		// SummaryStatistics returns NaN for an empty array; e.g. {1, 2, 3} gives a mean of 2.
		SummaryStatistics stats = new SummaryStatistics();
		for (int i = 0; i < d.length; i++) {
			stats.addValue(d[i]);
		}
		if (isDebug) logger.info("Mean of data: " + stats.getMean());
		return new Double(stats.getMean());
	}
	/**
	 * Sample (bias-corrected) standard deviation: {1, 2, 3} gives 1, a single value gives 0 and an
	 * empty array gives NaN.
	 */
	private Double getStandardDeviation(double[] d) {
		SummaryStatistics stats = new SummaryStatistics();
		for (int i = 0; i < d.length; i++) {
			stats.addValue(d[i]);
		}
		if (isDebug) logger.info("Standard deviation data: " + stats.getStandardDeviation());
		return new Double(stats.getStandardDeviation());
	}

	/**
	 * Sets debug flag
	 */
	private void setDebug(boolean isDebug) {
		// Logged at info level without checking the flag, so switching debug off is still
		// recorded.
		this.isDebug = isDebug;
		logger.info("Is debug: " + Boolean.toString(isDebug) + ".");
		return;
	}

	/**
	 * Sets the lock time 
	 */
	private void setLockTime(int lockTime) {
		// lockTime is also read by the LOCK_TIMER handler to decide whether the lock has expired,
		// so both the timer period and that test change together.
		this.lockTime = lockTime;
		lockTimer.setDelay(lockTime);
		lockTimer.setInitialDelay(lockTime);
		if (isDebug) logger.info("Lock time: " + lockTime + ".");
		// Restarting a running timer makes the new delay count from now rather than from the old
		// start.
		if (lockTimer.isRunning()) {
			lockTimer.restart();
			if (isDebug) logger.info("Lock timer restarted.");
		}
		return;
	}

	/**
	 * Sets the read count
	 */
	private void setReadCount(Integer readCount) {
		// Resetting the bar to full keeps the idle display consistent with the new count.
		this.readCount = readCount;
		progressBar.setMaximum(this.readCount);
		progressBar.setValue(this.readCount);
		if (isDebug) logger.info("Read count: " + this.readCount + ".");
		return;
	}

	/**
	 * Sets the read dump
	 */
	private void setReadDump(String readDump) {
		// Rebuilds the BPM request only for real events; in Test mode the request stays the single
		// test device set by setReadEvent.
		this.readDump = readDump;
		if (!readEvent.equals(LinacSteer.READ_EVENT_TEST)) {
			if (readDump.equals(LinacSteer.READ_DUMP_MOMENTUM)) {
				// With the Momentum dump, event 0A reads L:TORMD and any other event reads
				// L:TORMDS alongside the four BPM positions.
				bpmsReadingDataRequest = new HashSet<String>(Arrays.asList(
						"B:HPQ2.READING@E," + getReadEvent() + ",E,0",
						"B:VPQ2.READING@E," + getReadEvent() + ",E,0",
						"L:D74BPH.READING@E," + getReadEvent() + ",E,0",
						"L:D74BPV.READING@E," + getReadEvent() + ",E,0",
						(readEvent.equals(LinacSteer.READ_EVENT_0A)) ? 
								"L:TORMD.READING@E," + getReadEvent() + ",E,0" : 
									"L:TORMDS.READING@E," + getReadEvent() + ",E,0"));
			} else if (readDump.equals(LinacSteer.READ_DUMP_STRAIGHT)) {
				// Any dump text other than Momentum or Straight leaves the existing request set
				// unchanged.
				bpmsReadingDataRequest = new HashSet<String>(Arrays.asList(
						"B:HPQ2.READING@E," + getReadEvent() + ",E,0",
						"B:VPQ2.READING@E," + getReadEvent() + ",E,0",
						"L:D74BPH.READING@E," + getReadEvent() + ",E,0",
						"L:D74BPV.READING@E," + getReadEvent() + ",E,0",
						"L:TORSD.READING@E," + getReadEvent() + ",E,0"));
			}
		}
		if (isDebug) logger.info("Read dump: " + this.readDump + ".");
		return;
	}

	/**
	 * Sets the read event
	 */
	private void setReadEvent(String readEvent) {
		// Uses the current readDump to choose the fifth device, so calling setReadDump and
		// setReadEvent in either order gives a request built from both current values.
		this.readEvent = readEvent;
		// Set chart header texts
		bpmUpstreamChart.setHeaderText("L:D74BPx");
		bpmDownstreamChart.setHeaderText("B:xPQ2");
		// Set request set
		if (readEvent.equals(LinacSteer.READ_EVENT_0A)) {
			// Event 0A reads L:TORMD for the Momentum dump and L:TORSD otherwise.
			bpmsReadingDataRequest = new HashSet<String>(Arrays.asList(
					"B:HPQ2.READING@E," + readEvent + ",E,0",
					"B:VPQ2.READING@E," + readEvent + ",E,0",
					"L:D74BPH.READING@E," + readEvent + ",E,0",
					"L:D74BPV.READING@E," + readEvent + ",E,0",
					(readDump.equals(LinacSteer.READ_DUMP_MOMENTUM)) ? 
							"L:TORMD.READING@E," + readEvent + ",E,0" : 
								"L:TORSD.READING@E," + readEvent + ",E,0"));
		} else if (readEvent.equals(LinacSteer.READ_EVENT_52)) {
			// Event 52 reads L:TORMDS for the Momentum dump and L:TORSD otherwise.
			bpmsReadingDataRequest = new HashSet<String>(Arrays.asList(
					"B:HPQ2.READING@E," + readEvent + ",E,0",
					"B:VPQ2.READING@E," + readEvent + ",E,0",
					"L:D74BPH.READING@E," + readEvent + ",E,0",
					"L:D74BPV.READING@E," + readEvent + ",E,0",
					(readDump.equals(LinacSteer.READ_DUMP_MOMENTUM)) ? 
							"L:TORMDS.READING@E," + readEvent + ",E,0" : 
								"L:TORSD.READING@E," + readEvent + ",E,0"));
		} else if (readEvent.equals(LinacSteer.READ_EVENT_TEST)) {
			bpmUpstreamChart.setHeaderText("Random Test");
			bpmDownstreamChart.setHeaderText("Random Test");
			// Test mode replaces all BPM devices with one periodic device, which readBPMs pairs
			// with the test readings callback.
			bpmsReadingDataRequest = new HashSet<String>(Arrays.asList("G:SCTIME.READING@P,66"));
		}
		if (isDebug) logger.info("Read event: " + this.readEvent + ".");
		return;
	}

	/**
	 * Sets the read intensity
	 */
	private void setReadIntensity(int readIntensity) {
		// Only stored here; it is read elsewhere through getReadIntensity.
		this.readIntensity = readIntensity;
		if (isDebug) logger.info("Read intensity: " + this.readIntensity + ".");
		return;
	}

	/**
	 * Sets the read time
	 */
	private void setReadTime(Integer readTime) {
		// The read time menu is disabled while reading, so this normally changes a stopped timer
		// whose next start uses the new delay.
		this.readTime = readTime;
		readTimer.setDelay(this.readTime);
		readTimer.setInitialDelay(this.readTime);
		if (isDebug) logger.info("Read time: " + this.readTime + ".");
		return;
	}

	/**
	 * Sets test options
	 */
	private void setTest(boolean isTest) {
		// Logged at warning level because test mode enables steering on non-0A reads and exposes
		// the Test event.
		this.isTest = isTest;
		logger.warning("Is test: " + Boolean.toString(isTest) + "!");
		return;
	}

	/**
	 * Event Handlers
	 */
	private class ActionListen extends AbstractAction {
		/**
		 * Dispatches on the action command string; buttons, menu items, checkbox editors and the
		 * three timers all route here through separate ActionListen instances.
		 */
		public void actionPerformed(ActionEvent e) {
			//  Read button
			if (e.getActionCommand().equals("READ_START")) {
				// readBPMs swaps the read button and menu item to READ_STOP, so the next click on
				// the same control ends the read.
				readBPMs(true);
				// Stop button
			} else if (e.getActionCommand().equals("READ_STOP")) {
				// Stopping computes the averages and table row for the read just collected.
				readBPMs(false);
				statusBar.setForeground(getForeground());
				statusBar.setText("User ended data collection.");
				// Clear button
			} else if (e.getActionCommand().equals("CLEAR")) {
				// clearData runs only on a Yes answer; No or closing the dialog keeps the data.
				if (JOptionPane.showConfirmDialog(LinacSteer.this,
						"Really? Clear all collected data?",
						"Linac 400MeV Steer: Confirm",
						JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) clearData();
				// Debug menu item
			} else if (e.getActionCommand().equals("DEBUG")) {
				// The source is cast to JControlsCheckMenuItem, so only that widget type may send
				// DEBUG.
				setDebug(((JControlsCheckMenuItem) e.getSource()).isSelected());
				// Test menu item
			} else if (e.getActionCommand().equals("TEST")) {
				// Selecting test mode needs confirmation; on No the check mark is removed again so
				// the menu matches isTest.
				if (((JControlsCheckMenuItem) e.getSource()).isSelected()) {
					if (JOptionPane.showConfirmDialog(LinacSteer.this,
							"Really? This is a very dangerous feature! With great power comes great responsibility!",
							"Linac 400MeV Steer: Confirm",
							JOptionPane.YES_NO_OPTION,
							JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
						setTest(true);
						readEventTestMenuItem.setVisible(true);
					} else {
						((JControlsCheckMenuItem) e.getSource()).setSelected(false);
					}
				} else {
					// Leaving test mode while the Test event is active falls back to event 0A,
					// disables steering and selects the 0A radio item so menu and state agree.
					setTest(false);
					readEventTestMenuItem.setVisible(false);
					if (readEvent.equals(LinacSteer.READ_EVENT_TEST)) {
						setReadEvent(LinacSteer.READ_EVENT_0A);
						steerButton.setEnabled(false);
						readEvent0AMenuItem.setSelected(true);
					}
				}
				// Read dump menu item
			} else if (e.getActionCommand().equals("READ_DUMP")) {
				// The radio item's visible text is the dump name, so it must equal a READ_DUMP
				// constant.
				setReadDump(((JControlsRadioMenuItem) e.getSource()).getText());
				// Read event menu
			} else if (e.getActionCommand().equals("READ_EVENT")) {
				// The event code comes from the radio item's tooltip, not its label.
				setReadEvent(((JControlsRadioMenuItem) e.getSource()).getToolTipText());
				// Read time menu
			} else if (e.getActionCommand().equals("READ_TIME")) {
				// The tooltip holds seconds, converted to milliseconds here; the slider path
				// converts minutes instead.
				setReadTime(Integer.parseInt(((JControlsRadioMenuItem) e.getSource()).getToolTipText()) * 1000);
				// Plot BPMs box
			} else if (e.getActionCommand().equals("PLOT_BPMS")) {
				// Rows are newest first while data sets are appended, so row i is data set
				// count-1-i; e.g. after three reads, row 0 maps to data set 2.
				int i = bpmTable.getSelectedRow();
				Boolean b = (Boolean) bpmTable.getValueAt(i, 0);
				bpmUpstreamChart.setDataSetsVisible(bpmUpstreamChart.getRenderer(0).getDataSource().getDataSetsCount()-1-i, b);
				// The same index is used for the downstream chart, which holds the same number of
				// data sets as the upstream one.
				bpmDownstreamChart.setDataSetsVisible(bpmDownstreamChart.getRenderer(0).getDataSource().getDataSetsCount()-1-i, b);
				// Plot readbacks box
			} else if (e.getActionCommand().equals("PLOT_READBACKS")) {
				// The clicked row is forced back to checked, so clicking a checked box cannot hide
				// its curve.
				Integer i = readbacksTable.getSelectedRow();
				String s = (String) readbacksTable.getValueAt(i, 1);
				readbacksTable.setValueAt(true, i, 0);
				Vector<Integer> a = new Vector<Integer>();
				a.add(i);
				readbacksChart.setRendererVisible(s, true);
				// Uncheck all other boxes
				for (int j = 0; j < readbacksTable.getRowCount(); j++) {
					if (j != i) {
						if ((Boolean) readbacksTable.getValueAt(j, 0)) readbacksTable.setValueAt(false, j, 0);
					}
				}
				// Steer menu item
			} else if (e.getActionCommand().equals("STEERING_DIALOG")) {
				// Steering opens only when the DAQ client has settings enabled, which the
				// constructor grants to users with the required principal prefix.
				if (dmqJob.getDAQClient().isSettingEnabled()) {
					statusBar.setForeground(getForeground());
					statusBar.setText("Calculated steer trim settings.");
					new LSSteeringDialog(LinacSteer.this);
				} else {
					statusBar.setForeground(Color.RED);
					statusBar.setText("Enable settings via DMQ connection to steer.");
				}
				// B-study toggle button and menu item
			} else if (e.getActionCommand().equals("BSTUDY")) {
				if (dmqJob.getDAQClient().isSettingEnabled()) {
					statusBar.setForeground(getForeground());
					// The state is taken from whichever widget fired, because the toggle button
					// and the check menu item are separate components.
					boolean isOn = (e.getSource() == bStudyButton) ? bStudyButton.isSelected() : bStudyMenuItem.isSelected();
					toggleBStudy(isOn);
				} else {
					statusBar.setForeground(Color.RED);
					statusBar.setText("Enable settings via DMQ connection to toggle L:BSTUDY.");
				}
			// Nominal and tolerance menu item
			} else if (e.getActionCommand().equals("NOMINALS_DIALOG")) {
				// Opens without the settings check that steering, B-study and restore require.
				new LSNominalDialog(LinacSteer.this).setVisible(true);
				// Calibration menu item
			} else if (e.getActionCommand().equals("CALIBRATION_DIALOG")) {
				new LSCalibrationDialog(LinacSteer.this).setVisible(true);
				// Restore menu item
			} else if (e.getActionCommand().equals("RESTORE_DIALOG")) {
				// Restore points are only offered when settings are enabled on the DAQ client.
				if (dmqJob.getDAQClient().isSettingEnabled()) {
					statusBar.setForeground(getForeground());
					statusBar.setText("Retrieved restore points.");
					new LSRestoreDialog(LinacSteer.this).setVisible(true);
				} else {
					statusBar.setForeground(Color.RED);
					statusBar.setText("Enable settings via DMQ connection to restore.");
				}
				// Read timer
			} else if (e.getActionCommand().equals("READ_TIMER")) {
				// Check how many points have been taken in the last loop
				if (readTimerPoints == bpmUpstreamChart.getCurrentDataSet(0).getDataCount()) {
					// No point arrived during the last interval, e.g. 6 points at one tick and
					// still 6 at the next; a read with no point at all stops at the first tick
					// because the count equals the reset value 0.
					readBPMs(false);
					statusBar.setForeground(getForeground());
					statusBar.setText("Data collection timed out.");
					if (isDebug) logger.info("Data collection timed out.");
				} else {
					// New points arrived, so the count is remembered for comparison at the next
					// tick.
					readTimerPoints = bpmUpstreamChart.getCurrentDataSet(0).getDataCount();
				}
				// Set timer
			} else if (e.getActionCommand().equals("SET_TIMER")) {
				// Reached only when the one-shot timer fired, meaning the setting job did not stop
				// it within setTime ms; the bar is reset to full.
				setTimer.stop();
				progressBar.setValue(readCount);
				progressBar.setIndeterminate(false);
				statusBar.setForeground(Color.RED);
				statusBar.setText("Dipole settings job has timed out!");
				if (isDebug) logger.info("Dipole settings job has timed out!");
				// Lock timer
			} else if (e.getActionCommand().equals("LOCK_TIMER")) {
				// Releases the lock only once lockTime ms have passed since lockDate; e.g. with
				// 900000 ms and a lock taken at 10:00, ticks before 10:15 just restart the timer.
				if (new Date().getTime() >= lockDate.getTime() + lockTime) {
					try {
						// Attempt to release the operation lock
						setProgramLock(false);
						statusBar.setForeground(getForeground());
						statusBar.setText("The operation lock has timed out, steering is up for grabs.");
						if (isDebug) logger.info("The operation lock has timed out, steering is up for grabs.");
					} catch (Exception ex1) {
						ex1.printStackTrace();
						statusBar.setForeground(Color.RED);
						statusBar.setText("Could no release operation lock. Check message window.");
						logger.warning("Could not release operation lock: " + ex1);
					}
				} else {
					// Restart makes the next tick come a full lockTime later.
					lockTimer.restart();
					if (isDebug) logger.info("Now is less than minimum unlock time. Restarting timer.");
				}
			}
		}
	}
	/**
	 * Handles all four menu sliders, keyed by the slider name, updating each slider's title to the
	 * new value before passing it to the matching setter.
	 */
	private class ChangeListen implements ChangeListener {
		/**
		 * Fires on every value change, including during a drag, so each setter may run many times
		 * per adjustment.
		 */
		public void stateChanged(ChangeEvent e) {
			if (e.getSource() instanceof JSlider) {
				JSlider s = (JSlider) e.getSource();
				// Read intensity slider
				if (s.getName().equals("READ_INTENSITY")) {
					// The title is rebuilt as a new border each time because a titled border's
					// text is fixed at creation.
					s.setBorder(BorderFactory.createTitledBorder(
							BorderFactory.createEmptyBorder(1, 1, 0, 1),
							"Minimum: " + ((JSlider) e.getSource()).getValue() + " mA",
							TitledBorder.DEFAULT_JUSTIFICATION,
							TitledBorder.DEFAULT_POSITION));
					setReadIntensity(((JSlider) e.getSource()).getValue());
				// Read count slider
				} else if (s.getName().equals("READ_COUNT")) {
					s.setBorder(BorderFactory.createTitledBorder(
							BorderFactory.createEmptyBorder(1, 1, 0, 1),
							"Reads: " + ((JSlider) e.getSource()).getValue(),
							TitledBorder.DEFAULT_JUSTIFICATION,
							TitledBorder.DEFAULT_POSITION));
					setReadCount(((JSlider) e.getSource()).getValue());
				// Read time slider
				} else if (s.getName().equals("READ_TIME")) {
					// Chooses singular "minute" only for a value of 1.
					if (((JSlider) e.getSource()).getValue() > 1) {
						s.setBorder(BorderFactory.createTitledBorder(
								BorderFactory.createEmptyBorder(1, 1, 0, 1),
								"Timeout: " + ((JSlider) e.getSource()).getValue() + " minutes",
								TitledBorder.DEFAULT_JUSTIFICATION,
								TitledBorder.DEFAULT_POSITION));
					} else {
						s.setBorder(BorderFactory.createTitledBorder(
								BorderFactory.createEmptyBorder(1, 1, 0, 1),
								"Timeout: " + ((JSlider) e.getSource()).getValue() + " minute",
								TitledBorder.DEFAULT_JUSTIFICATION,
								TitledBorder.DEFAULT_POSITION));
					}
					// Minutes to milliseconds, e.g. 5 becomes 300000.
					setReadTime(((JSlider) e.getSource()).getValue() * 60000);
				// Lock time slider
				} else if (s.getName().equals("LOCK_TIME")) {
					s.setBorder(BorderFactory.createTitledBorder(
							BorderFactory.createEmptyBorder(1, 1, 0, 1),
							"Timeout: " + ((JSlider) e.getSource()).getValue() + " minutes",
							TitledBorder.DEFAULT_JUSTIFICATION,
							TitledBorder.DEFAULT_POSITION));
					// A value of 0 gives a zero delay and a zero lifetime, so the lock is released
					// at the first tick.
					setLockTime(((JSlider) e.getSource()).getValue() * 60000);
				}
			}
		}
	}

	/**
	 * Stores the four trim values with the local host name in the restore table; callers pass the
	 * values to be restorable.
	 */
	public void addRestorePoint(Double d72tmhRestore, Double d73tmhRestore, Double d72tmvRestore, Double d74tmvRestore) {
		String userName;
		try {
			// The host name, not the login name, is stored as the user; failure falls back to
			// "Unknown" and the restore point is still written.
			userName = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			userName = "Unknown";
			e.printStackTrace();
			statusBar.setForeground(Color.RED);
			statusBar.setText("Could not retrieve host name from system properties! Check message window.");
			logger.warning("Could not retrieve host name from system properties: " + e);
		}
		try {
			// A failed insert is reported on the status bar and logged; nothing is thrown to the
			// caller.
			LSDBAccess dataAccess = new LSDBAccess();
			dataAccess.addRestore(userName, d72tmhRestore, d73tmhRestore, d72tmvRestore, d74tmvRestore);
		} catch (SQLException e1) {
			e1.printStackTrace();
			statusBar.setForeground(Color.RED);
			statusBar.setText("Failed to add restore point! Check message window.");
			logger.warning("Failed to add restore point: " + e1);
		}
	}
	/**
	 * Clears both BPM charts
	 */
	public void clearBPMCharts() {
		// Reloads nominals and tolerances from the database, so clearing also picks up values
		// edited since the charts were built.
		HashMap<String, Double> nominalsAndTolerances = getCurrentNominalsAndTolerances();
		// Fresh empty data sources drop every reading and average set, which resets the
		// count-based indexing used by PLOT_BPMS and the marker labels.
		bpmUpstreamChart.getRenderer(0).setDataSource(new DefaultDataSource());
		bpmUpstreamChart.getRenderer(1).setDataSource(new DefaultDataSource());
		bpmUpstreamChart.setXNominal(nominalsAndTolerances.get("d74bphNominal"));
		bpmUpstreamChart.setYNominal(nominalsAndTolerances.get("d74bpvNominal"));
		bpmUpstreamChart.setXTolerance(nominalsAndTolerances.get("d74bphTolerance"));
		bpmUpstreamChart.setYTolerance(nominalsAndTolerances.get("d74bpvTolerance"));
		// Zooming after the new nominals are set frames the charts around them.
		bpmUpstreamChart.zoomToNominals();
		bpmDownstreamChart.getRenderer(0).setDataSource(new DefaultDataSource());
		bpmDownstreamChart.getRenderer(1).setDataSource(new DefaultDataSource());
		bpmDownstreamChart.setXNominal(nominalsAndTolerances.get("hpq2Nominal"));
		bpmDownstreamChart.setYNominal(nominalsAndTolerances.get("vpq2Nominal"));
		bpmDownstreamChart.setXTolerance(nominalsAndTolerances.get("hpq2Tolerance"));
		bpmDownstreamChart.setYTolerance(nominalsAndTolerances.get("vpq2Tolerance"));
		bpmDownstreamChart.zoomToNominals();
		return;
	}

	/**
	 * Clears data
	 */
	public void clearData() {
		// If a read is running, clicking the button fires READ_STOP first, so the reading job is
		// removed before the data sets it feeds are discarded.
		if (readButton.getText().equalsIgnoreCase("Stop")) readButton.doClick();
		clearButton.setEnabled(false);
		clearMenuItem.setEnabled(false);
		steerButton.setEnabled(false);
		steerMenuItem.setEnabled(false);
		clearBPMCharts();
		// Emptying the table together with the charts keeps table rows and data sets in step for
		// PLOT_BPMS.
		bpmTable.getModel().setRowCount(0);
		bpmUpstreamChart.removeAllDecorations();
		bpmDownstreamChart.removeAllDecorations();
		statusBar.setForeground(getForeground());
		statusBar.setText("Collected data cleared.");
		return;
	}

	/**
	 * Accessory (get) functions
	 */
	public LSBPMChart getBPMDownstreamChart() {
		return bpmDownstreamChart;
	}
	public LSBPMChart getBPMUpstreamChart() {
		return bpmUpstreamChart;
	}
	public JToggleButton getBStudyButton() {
		return bStudyButton;
	}
	public JControlsCheckMenuItem getBStudyMenuItem() {
		return bStudyMenuItem;
	}

	/**
	 * Calculate steering values
	 */
	public Double[] getCalculatedDipoleOffsets(double[][] bpmReading) {
		// bpmReading must be a 4x1 column in the order L:D74BPH, B:HPQ2, L:D74BPV, B:VPQ2 to match
		// b; every calibration and nominal key must be present, since unboxing a missing one
		// throws NullPointerException.
		HashMap<String, Double> nominalsAndTolerances = getCurrentNominalsAndTolerances();
		HashMap<String, Double> calibration = getCurrentCalibration();
		
		// Row i holds one trim's effect on the four BPMs, rows ordered D72TMH, D73TMH, D72TMV,
		// D74TMV, which is also the order of the returned values.
		final double M[][] = {
				{calibration.get("d74BPHOverD72TMH"), calibration.get("hPQ2OverD72TMH"), calibration.get("d74BPVOverD72TMH"), calibration.get("vPQ2OverD72TMH")},
				{calibration.get("d74BPHOverD73TMH"), calibration.get("hPQ2OverD73TMH"), calibration.get("d74BPVOverD73TMH"), calibration.get("vPQ2OverD73TMH")},
				{calibration.get("d74BPHOverD72TMV"), calibration.get("hPQ2OverD72TMV"), calibration.get("d74BPVOverD72TMV"), calibration.get("vPQ2OverD72TMV")},
				{calibration.get("d74BPHOverD74TMV"), calibration.get("hPQ2OverD74TMV"), calibration.get("d74BPVOverD74TMV"), calibration.get("vPQ2OverD74TMV")}
		};
		// Target positions in the same BPM order as the columns of M.
		final double b[][] = {
				{nominalsAndTolerances.get("d74bphNominal")},
				{nominalsAndTolerances.get("hpq2Nominal")},
				{nominalsAndTolerances.get("d74bpvNominal")},
				{nominalsAndTolerances.get("vpq2Nominal")}
		};

		// M inverse
		RealMatrix minv = new Array2DRowRealMatrix(M);
		// After the transpose, column j describes trim j, so the matrix maps a vector of trim
		// changes to BPM position changes.
		minv = minv.transpose();
		// LU inversion of the 4x4 matrix; a singular calibration matrix makes the solver throw
		// instead of returning an inverse.
		minv = new LUDecompositionImpl(minv).getSolver().getInverse();
		if (isDebug()) logger.info("Calibration Rows: " + minv.getRowDimension());
		if (isDebug()) logger.info("Calibration Cols: " + minv.getColumnDimension());

		// Exp BPMs
		RealMatrix bpmMat = new Array2DRowRealMatrix(bpmReading);
		if (isDebug()) logger.info("Exp BPMs Rows: " + bpmMat.getRowDimension());
		if (isDebug()) logger.info("Exp BPMs Cols: " + bpmMat.getColumnDimension());

		// Nom BPMs
		RealMatrix bnot = new Array2DRowRealMatrix(b);
		if (isDebug()) logger.info("Nom BPMs Rows: " + bnot.getRowDimension());
		if (isDebug()) logger.info("Nom BPMs Cols: " + bnot.getColumnDimension());

		// Diff BPMs
		bnot = bnot.subtract(bpmMat);
		// The difference is nominal minus measured, i.e. how far each BPM must still move.
		if (isDebug()) logger.info("Diff BPMs Rows: " + bnot.getRowDimension());
		if (isDebug()) logger.info("Diff BPMs Cols: " + bnot.getColumnDimension());

		// Delta
		RealMatrix delta = minv.multiply(bnot);
		if (isDebug()) logger.info("Delta Rows: " + delta.getRowDimension());
		if (isDebug()) logger.info("Delta Cols: " + delta.getColumnDimension());

		// Solves the trim changes that move the BPMs onto nominal; e.g. with M twice the identity,
		// nominal 0 and reading 1, the difference is -1 and each value is -0.5.
		return new Double[]{delta.getRow(0)[0], delta.getRow(1)[0], delta.getRow(2)[0], delta.getRow(3)[0]};
	}

	/**
	 * Accessory (get) functions
	 */
	public int getLockTime() {
		// Milliseconds, as set from the lock time slider.
		return lockTime;
	}
	public JProgressBar getProgressBar() {
		return progressBar;
	}
	public LSReadbacksChart getReadbacksChart() {
		return readbacksChart;
	}
	public LSTable getReadbacksTable() {
		return readbacksTable;
	}
	public int getReadCount() {
		return readCount;
	}
	public String getReadDump() {
		return readDump;
	}
	public String getReadEvent() {
		return readEvent;
	}
	public int getReadIntensity() {
		return readIntensity;
	}
	/**
	 * Returns the stored step cut, 1.0 until setSendStepcut changes it.
	 */
	public Double getSendStepcut() {
		return sendStepcut;
	}
	/**
	 * Exposed so code outside this class can stop the timeout once the trim setting job answers.
	 */
	public Timer getSetTimer() {
		return setTimer;
	}
	public JLabel getStatusBar() {
		return statusBar;
	}
	public JButton getSteerButton() {
		return steerButton;
	}

	/**
	 * More accessory functions
	 */

	public boolean isDebug() {
		return isDebug;
	}

	public boolean isTest() {
		return isTest;
	}

	/**
	 * Reads BPM data 
	 */
	public void readBPMs(boolean readState) {
		// true starts a read and false ends it; ending relies on the same bpmsReadingDataRequest
		// object that started it.
		if (readState) {
			// Start the read timer
			readTimer.start();
			// Reset after starting the timer so the first tick compares against zero points.
			readTimerPoints = 0;
			// Update the control widgets
			readButton.setActionCommand("READ_STOP");
			// Swapping both commands to READ_STOP makes the same button and menu item stop the
			// read.
			readMenuItem.setActionCommand("READ_STOP");
			readButton.setText("Stop");
			readMenuItem.setText("Stop");
			steerButton.setEnabled(false);
			steerMenuItem.setEnabled(false);
			// Disabling these menus keeps readEvent, readDump, readCount and readTime fixed until
			// the read ends, so the request set removed later is the one added here.
			readIntensityMenu.setEnabled(false);
			readEventMenu.setEnabled(false);
			readDumpMenu.setEnabled(false);
			readCountMenu.setEnabled(false);
			readTimeMenu.setEnabled(false);
			((DefaultCellEditor)bpmTable.getColumnModel().getColumn(0).getCellEditor()).getComponent().setEnabled(false);
			// With the checkbox editor disabled, PLOT_BPMS cannot fire while an extra data set
			// without a table row exists, which would shift its count-1-i mapping by one.
			bpmTable.repaint();
			// Jobs
			try {
				// Update the progress bar
				progressBar.setValue(0);
				// Indeterminate mode shows activity while waiting for pulses; the callbacks shown
				// elsewhere may update the value.
				progressBar.setIndeterminate(true);
				// Update the status bar
				statusBar.setForeground(getForeground());
				statusBar.setText("Waiting for " + readEvent + " pulses...");
				// Create reading and average data sets for both charts
				DefaultDataSet bpmDownstreamReading = new DefaultDataSet("Reading");
				// Only the new reading and average sets start visible; older readings are hidden
				// below.
				bpmDownstreamReading.setProperty("visible", true, false);
				DefaultDataSet bpmUpstreamReading = new DefaultDataSet("Reading");
				bpmUpstreamReading.setProperty("visible", true, false);
				DefaultDataSet bpmDownstreamAverage = new DefaultDataSet("Average");
				bpmDownstreamAverage.setProperty("visible", true, false);
				DefaultDataSet bpmUpstreamAverage = new DefaultDataSet("Average");
				bpmUpstreamAverage.setProperty("visible", true, false);
				// Make sure all other readings are not visible
				for (int i = 0; i < bpmUpstreamChart.getRenderer(0).getDataSource().getDataSetsCount(); i++) {
					// Hides every earlier reading so only the read in progress is drawn.
					bpmUpstreamChart.getRenderer(0).getDataSource().getDataSet(i).setProperty("visible", false, false);
					bpmDownstreamChart.getRenderer(0).getDataSource().getDataSet(i).setProperty("visible", false, false);
				}
				// Remove the last data sets if they hold no readings
				if (bpmDownstreamChart.getRenderer(0).getDataSource().getDataSetsCount() != 0 && bpmUpstreamChart.getRenderer(0).getDataSource().getDataSetsCount() != 0) {
					// An empty newest reading set, left by a read that produced no points, is
					// removed from all four sources before new ones are added, so empty sets do
					// not pile up.
					if (bpmDownstreamChart.getRenderer(0).getDataSource().getDataSet(bpmDownstreamChart.getRenderer(0).getDataSource().getDataSetsCount()-1).getDataCount() == 0 || bpmDownstreamChart.getRenderer(0).getDataSource().getDataSet(bpmUpstreamChart.getRenderer(0).getDataSource().getDataSetsCount()-1).getDataCount() == 0) {
						bpmDownstreamChart.getRenderer(0).getDataSource().removeDataSet(bpmDownstreamChart.getRenderer(0).getDataSource().getDataSetsCount()-1);
						bpmUpstreamChart.getRenderer(0).getDataSource().removeDataSet(bpmUpstreamChart.getRenderer(0).getDataSource().getDataSetsCount()-1);
						bpmDownstreamChart.getRenderer(1).getDataSource().removeDataSet(bpmDownstreamChart.getRenderer(1).getDataSource().getDataSetsCount()-1);
						bpmUpstreamChart.getRenderer(1).getDataSource().removeDataSet(bpmUpstreamChart.getRenderer(1).getDataSource().getDataSetsCount()-1);
					}
					// Add the reading and average data sets
					bpmDownstreamChart.getRenderer(0).getDataSource().addDataSet(bpmDownstreamReading);
					bpmUpstreamChart.getRenderer(0).getDataSource().addDataSet(bpmUpstreamReading);
					bpmDownstreamChart.getRenderer(1).getDataSource().addDataSet(bpmDownstreamAverage);
					bpmUpstreamChart.getRenderer(1).getDataSource().addDataSet(bpmUpstreamAverage);
				} else {
					// Add the reading and average data sets
					bpmDownstreamChart.getRenderer(0).getDataSource().addDataSet(bpmDownstreamReading);
					bpmUpstreamChart.getRenderer(0).getDataSource().addDataSet(bpmUpstreamReading);
					bpmDownstreamChart.getRenderer(1).getDataSource().addDataSet(bpmDownstreamAverage);
					bpmUpstreamChart.getRenderer(1).getDataSource().addDataSet(bpmUpstreamAverage);
				}
				// Ensure renderer styles for both datasets are the same
				bpmUpstreamChart.getRenderer(1).setStyles(bpmUpstreamChart.getRenderer(0).getStyles());
				// Copying renderer 0's styles makes each average use the same color as its reading
				// set.
				bpmDownstreamChart.getRenderer(1).setStyles(bpmDownstreamChart.getRenderer(0).getStyles());

				if (readEvent.equals(LinacSteer.READ_EVENT_TEST)) {
					// The Test event uses the test readings callback with the single periodic
					// device; other events use the normal BPM callback.
					dmqJob.addReadingJob(bpmsReadingDataRequest, new LSDMQBPMTestReadingsDataCallback(LinacSteer.this));
				} else {
					dmqJob.addReadingJob(bpmsReadingDataRequest, new LSDMQBPMReadingsDataCallback(LinacSteer.this));
				}
			} catch (Exception e2) {
				// Any failure while preparing the read leaves the controls in their reading state;
				// the status bar reports it.
				e2.printStackTrace();
				statusBar.setForeground(Color.RED);
				statusBar.setText("Failed to read/stop reading BPMs! Check message window.");
				logger.warning("Failed to read/stop reading BPMs: " + e2);
			}
		} else {
			// Stop the read timer
			readTimer.stop();
			// Remove events
			dmqJob.removeReadingJob(bpmsReadingDataRequest);
			// Update the progress bar
			progressBar.setValue(readCount);
			// Back to a full, non-indeterminate bar with no text, the idle display.
			progressBar.setIndeterminate(false);
			progressBar.setString("");
			progressBar.setStringPainted(false);
			// Update the control widgets
			readButton.setActionCommand("READ_START");
			// The read button and menu item go back to READ_START so the next click starts a new
			// read.
			readMenuItem.setActionCommand("READ_START");
			readButton.setText("Read");
			readMenuItem.setText("Read");
			readIntensityMenu.setEnabled(true);
			readDumpMenu.setEnabled(true);
			readEventMenu.setEnabled(true);
			readCountMenu.setEnabled(true);
			readTimeMenu.setEnabled(true);
			((DefaultCellEditor)bpmTable.getColumnModel().getColumn(0).getCellEditor()).getComponent().setEnabled(true);
			// Checkbox edits are allowed again now that every data set will have a table row.
			bpmTable.repaint();
			// Plot averages, and if valid data, add data to the BPM table, enable clear button
			if (bpmUpstreamChart.getCurrentDataSet(0).getDataCount() > 0) {
				// Average
				bpmUpstreamChart.getCurrentDataSet(1).add(getMean(bpmUpstreamChart.getCurrentXData(0)).doubleValue(), getMean(bpmUpstreamChart.getCurrentYData(0)).doubleValue());
				// The average is one point at the mean X and mean Y; e.g. X readings 1, 2, 3 and Y
				// readings 0, 0, 3 give a point at (2, 1).
				bpmDownstreamChart.getCurrentDataSet(1).add(getMean(bpmDownstreamChart.getCurrentXData(0)).doubleValue(), getMean(bpmDownstreamChart.getCurrentYData(0)).doubleValue());
				// Set ID label
				DefaultDataAnnotation averageLabel = new DefaultDataAnnotation();
				// The same annotation object is attached below to the new average point of both
				// charts, at point index 0.
				averageLabel.setPosition(4);
				averageLabel.setOffset(5);
				averageLabel.getLabelRenderer().setBorder(null);
				averageLabel.getLabelRenderer().setBackground(null);
				averageLabel.getLabelRenderer().setFont(new Font("Arial", Font.BOLD, 10));
				// The label text is the data set count of the upstream chart's data source.
				averageLabel.setText(Integer.toString(bpmUpstreamChart.getDataSource().getDataSetsCount()));
				bpmUpstreamChart.getRenderer(1).setDataAnnotation(bpmUpstreamChart.getCurrentDataSet(1), 0, averageLabel);
				bpmDownstreamChart.getRenderer(1).setDataAnnotation(bpmDownstreamChart.getCurrentDataSet(1), 0, averageLabel);

				// Enable edit buttons
				clearButton.setEnabled(true);
				// Clearing is enabled only after at least one read produced points.
				clearMenuItem.setEnabled(true);

				// Steering is enabled only for event 0A, or for any event while test mode is on.
				if (readEvent.equals(LinacSteer.READ_EVENT_0A) || isTest()) {
					steerButton.setEnabled(true);
					steerMenuItem.setEnabled(true);
				}

				// Create table data
				addDataToBPMsTable();
			} else {
				// A read with no points removes the four sets added when it started, restoring the
				// previous set count.
				bpmUpstreamChart.getRenderer(0).getDataSource().removeDataSet(bpmUpstreamChart.getRenderer(0).getDataSource().getDataSetsCount()-1);
				bpmUpstreamChart.getRenderer(1).getDataSource().removeDataSet(bpmUpstreamChart.getRenderer(1).getDataSource().getDataSetsCount()-1);
				bpmDownstreamChart.getRenderer(0).getDataSource().removeDataSet(bpmDownstreamChart.getRenderer(0).getDataSource().getDataSetsCount()-1);
				bpmDownstreamChart.getRenderer(1).getDataSource().removeDataSet(bpmDownstreamChart.getRenderer(1).getDataSource().getDataSetsCount()-1);
				// When earlier reads remain, the newest is shown again because starting the read
				// hid it.
				if (bpmUpstreamChart.getRenderer(0).getDataSource().getDataSetsCount() > 0) {
					// Make sure last reading is permitted visible
					bpmUpstreamChart.getCurrentDataSet(0).setProperty("visible", true, false);
					bpmDownstreamChart.getCurrentDataSet(0).setProperty("visible", true, false);
					// Table row 0 belongs to the newest remaining read, so its Event cell decides
					// whether steering is offered; debug mode accepts any event.
					if ((bpmUpstreamChart.getCurrentDataSet(0).getDataCount() > 0 && bpmTable.getValueAt(0, 2).equals(LinacSteer.READ_EVENT_0A)) || (bpmUpstreamChart.getCurrentDataSet(0).getDataCount() > 0 && isDebug())) {
						steerButton.setEnabled(true);
						steerMenuItem.setEnabled(true);
					}

				}
			}
		}
		// Both branches share this return; the method reports failures only through the status
		// bar.
		return;
	}
	/**
	 * Sends dipole settings and starts timer
	 */
	public void sendSettings(Double d72tmhSetting, Double d73tmhSetting, Double d72tmvSetting, Double d74tmvSetting) {
		// Start set timer
		setTimer.start();

		// Round settings to three decimals
		Double d72tmh = Math.round(d72tmhSetting.doubleValue() * 1000.0) / 1000.0;
		// Rounds half up to three decimals: 1.23456 becomes 1235/1000 = 1.235, and -1.2345 becomes
		// -1234/1000 = -1.234 because Math.round rounds halves toward positive infinity.
		Double d73tmh = Math.round(d73tmhSetting.doubleValue() * 1000.0) / 1000.0;
		Double d72tmv = Math.round(d72tmvSetting.doubleValue() * 1000.0) / 1000.0;
		Double d74tmv = Math.round(d74tmvSetting.doubleValue() * 1000.0) / 1000.0;

		// Logs the rounded values that are sent.
		if (isDebug) logger.info("L_D72TMH: " + d72tmh + ", L_D73TMH: " + d73tmh + ", L_D72TMV: " + d72tmv + ", L_D74TMV: " + d74tmv);

		// Send steering settings
		try {
			// Each trim gets the same rounded value written twice, to its NOMINAL property and to
			// its plain name.
			SettingJob setTrims = dmqJob.getSettingJob(dipolesSettingDataRequest);
			dmqJob.setSettingJobData(setTrims, "L@D72TMH.NOMINAL", d72tmh.doubleValue());
			dmqJob.setSettingJobData(setTrims, "L_D72TMH", d72tmh.doubleValue());
			dmqJob.setSettingJobData(setTrims, "L@D73TMH.NOMINAL", d73tmh.doubleValue());
			dmqJob.setSettingJobData(setTrims, "L_D73TMH", d73tmh.doubleValue());
			dmqJob.setSettingJobData(setTrims, "L@D72TMV.NOMINAL", d72tmv.doubleValue());
			dmqJob.setSettingJobData(setTrims, "L_D72TMV", d72tmv.doubleValue());
			dmqJob.setSettingJobData(setTrims, "L@D74TMV.NOMINAL", d74tmv.doubleValue());
			dmqJob.setSettingJobData(setTrims, "L_D74TMV", d74tmv.doubleValue());
			// Disable the steer button
			steerButton.setEnabled(false);
			// Steering stays disabled until another read re-enables it, so one set of readings
			// cannot be sent twice.
			steerMenuItem.setEnabled(false);
		} catch (Exception ex1) {
			ex1.printStackTrace();
			// The timeout timer is stopped on failure so SET_TIMER does not also report a timeout.
			setTimer.stop();
			statusBar.setForeground(Color.RED);
			statusBar.setText("Failed to send settings to dipole trims! Check message window.");
			logger.warning("Failed to send settings to dipole trims." + ex1);
		}

		return;
	}

	/**
	 * Controls the application operation lock
	 */
	public void setProgramLock(boolean lockState) throws Exception {
		// User has just received control of settings
		if (lockState) {
			// set the operation lock
			ApplicationManager.setOperationLock("LOCK");
			// lockDate marks when the lock was taken; LOCK_TIMER measures lockTime from it.
			lockDate = new Date();
			// Restarting an already running timer makes a renewed lock count its full lockTime
			// again.
			if (!lockTimer.isRunning()) {
				lockTimer.start();
			} else {
				lockTimer.restart();
			}
			// User has just lost control of settings
		} else {
			// Releasing and stopping the timer together mean no further LOCK_TIMER ticks try to
			// release again.
			ApplicationManager.releaseOperationLock("LOCK");
			lockTimer.stop();
		}

		// Logs whether the timer ended up running, true after locking and false after releasing.
		if (isDebug) logger.info("Lock timer started: " + lockTimer.isRunning() + ".");
	}

	/**
	 * Sets send step cut
	 */
	public void setSendStepcut(Double sendStepcut) {
		// Only stores and logs the value.
		this.sendStepcut = sendStepcut;
		if (isDebug) logger.info("Send step cut: " + this.sendStepcut + ".");
		return;
	}

	/**
	 * Toggle B-study
	 */
	public void toggleBStudy(boolean isOn) {
		// Maps the boolean onto the On or Off control value and writes it through the B-study
		// setting job.
		SettingJob bStudySet = dmqJob.getSettingJob(bStudySettingDataRequest);
		DAQData.Reply.BasicControlSample sample = new DAQData.Reply.BasicControlSample();
		DAQData.BasicControl toggleValue = sample.value;
		if (isOn) {
			toggleValue = DAQData.BasicControl.On;
		} else {
			toggleValue = DAQData.BasicControl.Off;
		}
		try {
			// JobException is reported on the status bar and log, and the button or menu state is
			// not reverted here.
			dmqJob.setSettingJobData(bStudySet, "L:BSTUDY.CONTROL", toggleValue);
		} catch (JobException e) {
			e.printStackTrace();
			statusBar.setForeground(Color.RED);
			statusBar.setText("Failed to toggle L:BSTUDY. Check message window.");
			logger.warning("Failed to toggle L:BSTUDY: " + e);
		}
		return;
	}

	/**
	 * Initialize the LinacSteer GUI
	 */
	protected void jbInit() throws Exception {

		// Create the actions to handle buttons and menus listens
		getActionMap().put("READ_START", new ActionListen());
		// Registers one ActionListen under each command name in the frame's action map;
		// actionPerformed decides the behavior from the event's command string.
		getActionMap().put("SEND", new ActionListen());
		getActionMap().put("READ_STOP", new ActionListen());
		getActionMap().put("CLEAR", new ActionListen());
		getActionMap().put("READ_EVENT", new ActionListen());
		getActionMap().put("READ_DUMP", new ActionListen());
		getActionMap().put("BSTUDY", new ActionListen());
		getActionMap().put("BStudy", new ActionListen());
		getActionMap().put("CALIBRATION_DIALOG", new ActionListen());
		// Create the nominals edit dialog action
		getActionMap().put("NOMINALS_DIALOG", new ActionListen());
		// Create the restore dialog action
		getActionMap().put("RESTORE_DIALOG", new ActionListen());
		// Create the steering dialog action
		getActionMap().put("STEERING_DIALOG", new ActionListen());
		// Create the debug and test menu item actions
		getActionMap().put("DEBUG", new ActionListen());
		getActionMap().put("TEST", new ActionListen());

		return;
	}

	/**
	 *  Main LinacSteer application
	 */
	public static void main(String[] args) {
		// Set lookandfeel widgets
		UIManager.put("TabbedPane.tabAreaBackground", new Color(238, 238, 238));
		// These look-and-feel values must be put before any tabbed pane is created, so they run
		// first in main.
		UIManager.put("TabbedPane.lightHighlight", Color.GRAY);
		UIManager.put("TabbedPane.shadow", Color.GRAY);
		UIManager.put("TabbedPane.darkShadow", Color.GRAY);
		UIManager.put("TabbedPane.contentBorderInsets", new Insets(1, 0, 0, 0));
		UIManager.put("TabbedPane.selected", new Color(238, 238, 238));
		UIManager.put("TabbedPane.contentAreaColor", new Color(238, 238, 238));

		// Initialize the application manager
		ApplicationManager.init(args);

		// Create an instance of the LinacSteer application
		new LinacSteer();
	}

	/**
	 *  Get the BPMs utility table
	 */
	LSTable getBpmTable() {
	    // Package-visible accessor for other classes in this package.
	    return bpmTable;
	}
}
