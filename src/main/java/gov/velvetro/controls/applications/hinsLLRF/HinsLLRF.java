/*
 * Swing control frame for an LLRF system: it reads device values through DaqJob acquisition jobs,
 * copies them into spinners and the shared DataDistribution, and redraws waveform plots on a
 * timer. The constructor builds the Control, CW Mode and Expert tabs, starts a read job on
 * readDevice and a setting job, then schedules an Updater. On each tick the Updater checks the
 * display checkboxes, restarts waveJob for newly chosen waveform devices and pushes
 * DataDistribution data into ampPlot and phasePlot. Readings arrive through the reading, readings
 * and setting callbacks, which route each value by device-name suffix or substring. The static sys
 * (1, 2 or 3) picks the device rows, scaling and write paths. Spinner edits are written back
 * through a knob job that exists only while settings are unlocked.
 */
package gov.velvetro.controls.applications.hinsLLRF;

import cern.jdve.utils.DataRange;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.applications.synoptix.Synoptic;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.KnobSettingEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.DaeConnectionListener;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Date;
import java.util.TimerTask;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The frame is itself the callback target for its jobs: initJob passes it to
 * DelegatingCallbackDisposition so reading/readings land here, and initSetJob passes it to
 * UserSettingSource so setting results come back through setting().
 */
public class HinsLLRF extends JControlsFrame implements ReadingArrayCallback, ReadingCallback, SettingCallback,
		DaeConnectionListener, DbServer.Constants, SettingCompleteCallback {

	private static final long serialVersionUID = 1L;

	// Synoptic display locations
	private static final String RFQ_URI = "/HINS/HINSRFQcontrol";

	/**
	 * Synoptic display opened by the Waveform button through the shared viewer returned by
	 * getSynoptic.
	 */
	private static final String WAV_URI = "/Work_in_progress/HinsLLRF_Waveform";

	/**
	 * Synoptic display opened by startFPGADiagram when the FPGA Diagram button is pressed.
	 */
	private static final String FPGA_URI = "/Work_in_progress/hinsLLRF_FPGA";


	// Indicator Labels
	private static final JLabel ffInd = new JLabel("FeedForward Disabled");
	/**
	 * These labels are static, so the static set...Ind methods near the end of the class can
	 * change their text and colour without a reference to the frame.
	 */
	private static final JLabel feInd = new JLabel("Feedback disabled");
	private static final JLabel cwInd = new JLabel("CW mode disabled");
	private static final JLabel bpInd = new JLabel("Bypass Off");
	private static final JLabel dsInd = new JLabel("Disturbance Off");
	/**
	 * Assigned in makeControlPanel. setbcInd dereferences it, so that method needs the control
	 * panel to have been built first.
	 */
	private static MyIndicator bcInd;

	/**
	 * Its text is replaced by the integer passed to setDMInd.
	 */
	private static final JLabel dmInd = new JLabel();

	// Strings for dealing with meson/hins LLRF
	private static final String meson = "H:V";
	/**
	 * Name prefixes of the two device families; they match the prefixes used in mesonDevice and
	 * hinsDevice.
	 */
	private static final String hins = "Z:H";

	// Default to Linac LLRF
	private static int sys = 3;

	// Set the display strings
	private JLabel systemLabel = new JLabel("Linac LLRF");

	// number of data points
	private static int waveformLength = 1024;

	double[] data = new double[1024];

	double testSettingResult;

	/**
	 * One flag per plot series that the Updater manages: 0 cavity, 1 set point, 2 feed-forward, 3
	 * forward power, 4 reflected power, 5 mux. A flag records whether the series is on the charts,
	 * so add and remove run once per checkbox transition and not on every tick.
	 */
	private boolean[] plotsSelected = new boolean[6];

	/**
	 * Used as the "off" colour for the RF button and the feed-forward and feedback indicators,
	 * with red meaning "on".
	 */
	final Color mygreen = new Color(0, 208, 128);
	/**
	 * Set only by the single-name initSpinJob; the spinner listeners go through spinItem, not
	 * through these.
	 */
	private AcceleratorDevice testDevice;
	private AcceleratorDevicesItem testItem;

	// Devices for the knob (spinner) setting job
	private AcceleratorDevice[] spinDevices = new AcceleratorDevice[26];
	/**
	 * Rebuilt by each call to the array form of initSpinJob. The spinner change listeners call
	 * processSettings on it, which sends every device marked ready.
	 */
	private AcceleratorDevicesItem spinItem;

	/**
	 * Position i in this list is the same slot as spinInputs[i], spinDevices[i] and the three
	 * spinDef arrays. The suffix checks in reading() and updateSetDev use these positions, e.g. a
	 * name ending in TDLY goes to index 13, matching Z_HTDLY here.
	 */
	private String[] spinDeviceNames = { "Z_HDUCP", "Z_HGAIN", "Z_HDACG", "Z_HCSSA", "Z_HCSSB", "Z_HAROT", "Z_HQROT",
			"Z_HDUCG", "Z_HKIGN", "Z_HIGST", "Z_HIGWD", "Z_HFPLL", "Z_HDPHI", "Z_HTDLY", "Z_HTFIL", "Z_HTFT", "Z_HFFA",
			"Z_HFFQ", "Z_HSPA", "Z_HSPQ", "Z_HBCT0", "Z_HBCTW", "Z_HBCA", "Z_HBCQ", "Z_HFFRAT", "Z_HSPTAU" };

	// Primary Setting Minimum
	private static final double[] spinDefMinSettings = { -180, -20000, -10, -1, -1, 0, -180, 0, -1000000, 0, 0, 0, -180,
			0, 0, 0, 0, -180, 0, -180, 0, 0, 0, -180, 0, 0 };

	// Primary Setting Maximum
	private static final double[] spinDefMaxSettings = { 180, 20000, 10, 1, 1, 1, 180, 1, 1000000, 2000, 2000, 1000, 180,
			2000, 2000, 2000, 1.29, 180, 1, 180, 2000, 2000, 1.29, 180, 2, 10000 };

	// Primary Setting Increment Size
	private static final double[] spinDefIncSettings = { 0.1, 0.01, 0.02, 0.0001, 0.0001, 0.001, 0.1, 0.001, 0.01, 0.23,
			0.23, 0.001, 0.1, 0.23, 0.23, 0.23, 0.02, 0.1, 0.02, 0.1, 0.23, 0.23, 0.02, 0.1, 0.002, 0.2 };

	// DaqJobs
	private DaqJob readJob, spinJob, setJob, waveJob;

	/**
	 * Read list for sys 3. The first two array devices feed the cavity plots: readings() sends
	 * names containing GRD to addI and names containing 1WQ to addQ. Z_CACHE matches the CACHE
	 * suffix in updateSetDev, which writes spinner 16.
	 */
	private String[] linacDevice = { "L:V1WGRD[]", "L:V1WQ[]", "Z_CACHE" };

	// Arrays for to use while switching between meson and hins
	private String[] mesonDevice = { "H:VDUCP", "H:VGAIN", "H:VDACG", "H:VCSSA", "H:VCSSB", "H:VAROT", "H:VQROT",
			"H:VDUCG", "H:VKIGN", "H:VIGST", "H:VIGWD", "H:VFPLL", "H:VDPHI", "H:VTDLY", "H:VTFIL", "H:VTFT", "H:VFFA",
			"H:VFFQ", "H:VSPA", "H:VSPQ", "H:VBCT0", "H:VBCTW", "H:VBCA", "H:VBCQ", "H:VFFRAT", "H:VSPTAU", "H:VBCEN",
			"H:VRFED", "H:VBPSS", "H:VWCAVI[]", "H:VWCAVQ[]", "Z_CACHE" };

	/**
	 * Read lists for sys 1 (mesonDevice) and sys 2 (this one) share one order: the first 26 follow
	 * spinDeviceNames, then three scalar status devices and the two cavity I/Q arrays. Only the
	 * meson list ends with Z_CACHE.
	 */
	private String[] hinsDevice = { "Z:HDUCP", "Z:HGAIN", "Z:HDACG", "Z:HCSSA", "Z:HCSSB", "Z:HAROT", "Z:HQROT",
			"Z:HDUCG", "Z:HKIGN", "Z:HIGST", "Z:HIGWD", "Z:HFPLL", "Z:HDPHI", "Z:HTDLY", "Z:HTFIL", "Z:HTFT", "Z:HFFA",
			"Z:HFFQ", "Z:HSPA", "Z:HSPQ", "Z:HBCT0", "Z:HBCTW", "Z:HBCA", "Z:HBCQ", "Z:HFFRAT", "Z:HSPTAU", "Z:HBCEN",
			"Z:HRFED", "Z:HBPSS", "Z:HWCAVI[]", "Z:HWCAVQ[]" };

	/**
	 * The read list for the current system, initially linacDevice. daeStatusChange reuses it when
	 * the connection comes back, so each system-switch action sets it before building the new
	 * readJob.
	 */
	private String[] readDevice;

	// waveform device arrays, one row per system holding the SP, FF, FP and Mux
	// I/Q pairs in that order.
	private String[][] waveDevices = { { "H:VTSPI[]", "H:VTSPQ[]", "H:VTFFI[]", "H:VTFFQ[]", "H:VWFPI[]", "H:VWFPQ[]",
			"H:VWDA[]", "H:VWDB[]" }, { "Z:HTSPI[]", "Z:HTSPQ[]", "Z:HTFFI[]", "Z:HTFFQ[]", "Z:HWFPI[]", "Z:HWFPQ[]",
					"Z:HWDA[]", "Z:HWDB[]" },
			{ "H:VTSPI[]", "H:VTSPQ[]", "H:VTFFI[]", "H:VTFFQ[]", "H:VWFPI[]", "H:VWFPQ[]", "H:VWDA[]", "H:VWDB[]" } };

	// Arrays of Setting Devices
	private String[] hinsSetDevices = { "Z_HBCEN", "Z_HCWMD", "Z_HBPSS", "Z_HDSTB", "Z_HDBMX", "Z_HWAMX", "Z_HWBMX",
			"Z_HCICN", "Z_HCICT", "Z_HPLLG", "Z_HCWFI", "Z_HCWFQ", "Z_HCWSI", "Z_HCWSQ" };

	/**
	 * setJob uses hinsSetDevices from the constructor and mesonSetDevices after the Meson action.
	 * The Hins and Linac actions do not restart setJob, so it keeps whichever list was last
	 * started.
	 */
	private String[] mesonSetDevices = { "H_VBCEN", "H_VCWMD", "H_VBPSS", "H_VDSTB", "H_VDBMX", "H_VWAMX", "H_VWBMX",
			"H_VCICN", "H_VCICT", "H_VPLLG", "H_VCWFI", "H_VCWFQ", "H_VCWSI", "H_VCWSQ" };

	// Plots for regular view
	private static LlrfAmpPlot ampPlot, phasePlot;

	// Cw display
	private static CwPlot cwAmpPlot, cwPhasePlot;

	// Persistence Plot
	private static TestPersistentPlot newPersistencePlot;

	// Panels and Buttons
	private JPanel buttonPanel, cwPanel, chartPanel, expertPanel;

	// Components to control plot display

	private JComboBox plotSelector, displaySelector, unitSelector;
	// Split pane holding the controls and the plots
	private JSplitPane centerPane;

	/**
	 * The Updater reads these checkboxes on every tick. All of them except displayCav are in one
	 * ButtonGroup (see makeControlPanel), so at most one of the other five is selected at a time.
	 */
	public static JToggleButton displaySP, displayCav, displayFF, displayFP, displayRP, displayMux;

	/**
	 * Flipped by each displayMux click. When it flips to false the group selection is cleared,
	 * which is how a second click on the mux box deselects it.
	 */
	public static boolean muxState = false;

	private JTabbedPane tabPane;
	private JPanel displayPane;
	private JPanel rfButtons, controlPanel, cwPlotSetup;

	private JButton overViewButton, rfqButton3, wvButton, layerButton, rfEnable, quit, persistencePlot;

	Image FPGA;

	// static arrays for persistence plot
	private static boolean[][] ampPoints, phasePoints, oldAmpPoints, oldPhasePoints;

	// check for IQ display
	public static boolean displayIQ;

	// Updater and testing
	public Updater updater;

	/**
	 * The error sink for every job path: startJob, stopJob and the callbacks report here. The
	 * constructor creates it before the first startJob, because those catch blocks dereference it.
	 */
	public ApplicationMessageWindow messages;

	public JPanel messagePanel;

	// arrays for the fast update panel
	public static JSpinner[] spinInputs = new JSpinner[26];
	// Arrays for CW mode.
	public static JSpinner[] cwSpinInputs = new JSpinner[8];
	public static JLabel[] cwSpinLabels = new JLabel[8];
	public static JPanel[] cwSubPanels = new JPanel[5];
	private Box cwSetPanel;
	public static JLabel cwSpPhaseUnits, cwFfPhaseUnits;

	// wave table display text boxes
	public JTextField[] waveText = new JTextField[10];
	public JSpinner[] waveSpinners = new JSpinner[10];

	/**
	 * Static and shared: the reading, readings and setting callbacks write into it, and the
	 * Updater task reads it back on its timer thread to draw the plots.
	 */
	public static DataDistribution dataDist;

	// Color Palette
	final Color bgColor = new Color(200, 220, 238);

	final Color bannerColor = new Color(79, 148, 205);

	final Color backgroundGray = new Color(200, 200, 200);

	/**
	 * Created lazily by getSynoptic and shared by the three synoptic buttons.
	 */
	private Synoptic synoptic;

	/**
	 * Initialises the application framework and registers the text-area UI class before any
	 * component is built, then constructs the frame.
	 */
	public static void main(String[] args) {
		// This comes first because the constructor's initJob calls
		// ApplicationManager.getDaeSupport() for the DaqUser.
		ApplicationManager.init(args);

		// set the UI manager to the fermi look
		UIManager.put("FermiTextAreaUI", "gov.velvetro.controls.tools.dialogs.UI.BasicFermiJTextAreaUI");

		new HinsLLRF();
	}

	/**
	 * The first caller creates the single Synoptic and later calls return it. Because the method
	 * is synchronized, two buttons pressed at once cannot build two viewers.
	 */
	private synchronized Synoptic getSynoptic() {
		if (synoptic == null)
			synoptic = new Synoptic();

		return synoptic;
	}

	/**
	 * Build order matters: the plots and the control panel, which creates spinInputs, exist before
	 * any job is started, so the first readings have spinners to write into. The message window
	 * exists before startJob can report a failure. The Updater timer is scheduled last, once every
	 * plot and checkbox it touches is in place.
	 */
	public HinsLLRF() {

		// setup GUI
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		this.setPreferredSize(new Dimension(1000, 800));
		this.setTitle("HinsLLRF");
		displayIQ = true;
		// Linac is the starting system, matching the initial sys of 3.
		readDevice = linacDevice;

		// setup Buttons and Panels
		dataDist = new DataDistribution();

		// _________________________________________
		// New machinations for plot
		ampPlot = new LlrfAmpPlot(readDevice[0], 0);
		// Both plots are titled from the first two entries of the current read list, here the two
		// linac array devices.
		phasePlot = new LlrfAmpPlot(readDevice[1], 1);

		// makeControlPanel must run before reading() is first called, because reading() writes
		// into spinInputs, and those spinners are created inside it by initSpinnerModels.
		controlPanel = makeControlPanel();
		cwPanel = makeCWPanel();
		expertPanel = makeExpertPanel();

		buttonPanel = new JPanel();

		overViewButton = new JButton("Cavity Overview");
		persistencePlot = new JButton("Persistence Plot");
		rfqButton3 = new JButton("RFQ Direct");
		wvButton = new JButton("Waveform");
		layerButton = new JButton("FPGA Diagram");

		rfEnable = new JButton("RF Enable");
		rfEnable.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				// The button's own label holds the state: a label ending in "Enable" means RF is
				// currently off. For sys 2 a one-shot write of 1 or 0 goes to Z:HRFED, and the
				// label changes only later, when reading() sees the RFED readback. For sys 3 only
				// the label and colour change locally. For sys 1 the click does nothing.
				if (rfEnable.getText().endsWith("Enable")) {
					switch (sys) {
						case 2:
							// The int arguments select the (String, int, int, int) overload: one
							// value written once, with length 4 and offset 0.
							startJob(initSetJob("Z:HRFED", 1, 4, 0));
							break;
						case 3:
							rfEnable.setText("RF Disable");
							rfEnable.setForeground(Color.red);
							break;
					}
				} // end if( rfEnable.getText(.endsWith("Enable")

				else { // the button says disable, so we want to disable
					switch (sys) {
						case 2:
							startJob(initSetJob("Z:HRFED", 0, 4, 0));
							break;
						case 3:
							rfEnable.setText("RF Enable");
							rfEnable.setForeground(mygreen);
							break;
					}
				} // end else

			} // end actionPerformed
		}); // end rfEnable.addActionListener

		quit = new JButton("Quit");
		quit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Quit runs the same safeClose that the window adapter calls after its own
				// cleanup.
				safeClose();
			}
		});

		rfButtons = new JPanel();
		rfButtons.add(rfEnable);
		rfButtons.add(quit);
		buttonPanel.add(systemLabel);
		buttonPanel.add(overViewButton);
		buttonPanel.add(persistencePlot);
		buttonPanel.add(rfqButton3);
		buttonPanel.add(wvButton);
		buttonPanel.add(layerButton);

		centerPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);

		overViewButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				startOverView(evt);
			}
		});

		persistencePlot.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				startPersPlotLive(evt);
			}

			// Allocates four waveformLength-by-3600 boolean grids. At waveformLength 4096 each
			// grid has 14,745,600 cells. The grid row count is fixed here; if a system switch
			// changes waveformLength later, the grids keep their old size until the plot is
			// reopened. The "old" grids go to TestPersistentPlot and keep every point seen, while
			// the current grids are cleared on each update.
			private void startPersPlotLive(java.awt.event.ActionEvent evt) {

				ampPoints = new boolean[waveformLength][3600];
				phasePoints = new boolean[waveformLength][3600];
				oldAmpPoints = new boolean[waveformLength][3600];
				oldPhasePoints = new boolean[waveformLength][3600];
				clearPoints();
				// The plot gets the same oldAmpPoints and oldPhasePoints arrays that
				// updateAmpPoints and updatePhasePoints mark, so both sides see the same history.
				newPersistencePlot = new TestPersistentPlot("Test Plot", oldAmpPoints, oldPhasePoints, waveformLength);
				newPersistencePlot.setVisible(true);
			}

		});

		rfqButton3.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				startSynoptic(evt);
			}
		}); // end rfqButton3.addActionListener

		wvButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				// Opens the waveform synoptic display in the shared viewer.
				getSynoptic().openViewer(WAV_URI);
			}
		}); // end wvButton.addActionListener

		layerButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				startFPGADiagram(evt);
			}
		}); // end layerButton.addActionListener

		JButton editLimits = new JButton("Edit Setting Configurations");
		rfButtons.add(editLimits);
		editLimits.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// Constructing GetPassword is enough, because its constructor builds and shows the
				// prompt window itself; the reference is never read.
				@SuppressWarnings("unused")
				GetPassword pw = new GetPassword();
			}

		});

		// _____________________________________________________________

		tabPane = new JTabbedPane();
		// Tab order is Control, CW Mode, Expert; each panel was built earlier in the constructor.
		tabPane.addTab("Control", controlPanel);
		tabPane.addTab("CW Mode", cwPanel);
		tabPane.addTab("Expert", expertPanel);

		// The chartPanel for all the readings from the LLRF
		chartPanel = new JPanel(new java.awt.GridLayout(2, 1));

		displayPane = new JPanel(new java.awt.BorderLayout());
		displayPane.add(tabPane, java.awt.BorderLayout.CENTER);
		displayPane.add(rfButtons, java.awt.BorderLayout.NORTH);
		// displayPane added to the LEFT of the splitPane
		centerPane.setLeftComponent(displayPane);

		// chartPanel is added to the RIGHT of the splitPane
		centerPane.setRightComponent(chartPanel);

		// Synchronize the x-axes.
		ampPlot.getChart().getXAxis().synchronizeWith(phasePlot.getChart().getXAxis(), true);

		// The phase axis starts fixed at -60 to 0. Auto-range is switched off further down, so
		// this range stays in force.
		phasePlot.getChart().getYAxis().setRange(new DataRange(-60, 0));

		chartPanel.add(ampPlot);
		chartPanel.add(phasePlot);

		// end chartPanel code

		messages = new ApplicationMessageWindow(5, 80);

		messagePanel = new JPanel(new BorderLayout());
		messagePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue), "Messages",
				TitledBorder.CENTER, TitledBorder.DEFAULT_POSITION));
		messages.setBackground(Color.black);
		messagePanel.add(messages, BorderLayout.CENTER);
		// end messageWindow code

		try {
			// A failure to build or start a job here is only reported. The AcnetException path
			// goes to the message window; any other exception, such as initJob's "connection is
			// unavailable" when no DaqUser exists, is printed to the console.
			readJob = initJob(readDevice);
			startJob(readJob);

			// The setting job starts on the hins setting list even though the linac system is
			// active; only the Meson action replaces it.
			setJob = initJob(hinsSetDevices);
			startJob(setJob);
		} catch (AcnetException e) {
			messages.info(e.getMessage(), Color.red);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Actions for selecting the different LLRF systems.
		AbstractAction a1 = new AbstractAction() {

			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {

				systemLabel.setText("Meson LLRF      ");

				// sys 1 selects waveDevices row 0, and sys - 1 is used as the row index in the
				// Updater.
				sys = 1;

				// This only changes how persistence points are mapped; grids that are already open
				// keep the row count they were allocated with.
				waveformLength = 4096;

				// init new readJob
				stopJob(readJob);
				// The Meson action also restarts the setting job, this time on mesonSetDevices.
				stopJob(setJob);
				try {
					// readDevice is assigned before initJob so that, if the connection drops and
					// returns later, daeStatusChange rebuilds the job with the meson list.
					readDevice = mesonDevice;
					readJob = initJob(readDevice);
					startJob(readJob);
					setJob = initJob(mesonSetDevices);
					startJob(setJob);
				} catch (AcnetException e1) {
					messages.info(e1.getMessage(), Color.red);

					System.out.println(e1.getMessage());

				} catch (Exception e2) {
					e2.printStackTrace();
				}

				// update graph titles
				ampPlot.getChart().getHeader().removeAll();
				// The header is cleared first, so the old title label is replaced rather than
				// added to.
				ampPlot.getChart().getHeader().add(new JLabel("H:VCAVI"));

				phasePlot.getChart().getHeader().removeAll();
				phasePlot.getChart().getHeader().add(new JLabel("H:VCAVQ"));

			}

		}; // end AbstractAction a1 = new AbstractAction()

		// a2 = Hins LLRF
		AbstractAction a2 = new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				systemLabel.setText("Hins LLRF        ");

				// sys 2 switches on the device writes in the FF, FB, beam-comp and RF button
				// listeners.
				sys = 2;

				// reset waveform length
				waveformLength = 4096;
				// Only readJob is replaced here; setJob keeps running on whatever list it had.
				stopJob(readJob);
				try {
					readDevice = hinsDevice;
					readJob = initJob(readDevice);
					startJob(readJob);
				} catch (AcnetException e1) {

					messages.info(e1.getMessage(), Color.red);
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				// update graph titles
				ampPlot.getChart().getHeader().removeAll();
				ampPlot.getChart().getHeader().add(new JLabel("Z:HWCAVI"));

				phasePlot.getChart().getHeader().removeAll();
				phasePlot.getChart().getHeader().add(new JLabel("Z:HWCAVQ"));

			}
		}; // end AbstractAction a2 = new AbstractAction()

		// _______________________________________________________

		// a3 = Linac LLRF
		AbstractAction a3 = new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				systemLabel.setText("Linac LLRF        ");

				// Returning to linac restores the 1024-sample length used by the persistence
				// mapping.
				sys = 3;
				waveformLength = 1024;

				stopJob(readJob);
				try {

					readDevice = linacDevice;
					readJob = initJob(readDevice);
					startJob(readJob);
				} catch (AcnetException e1) {
					messages.info(e1.getMessage(), Color.red);

				} catch (Exception e1) {
					e1.printStackTrace();
				}

				// update graph titles
				ampPlot.getChart().getHeader().removeAll();
				ampPlot.getChart().getHeader().add(new JLabel("L:V1WGRD"));

				phasePlot.getChart().getHeader().removeAll();
				phasePlot.getChart().getHeader().add(new JLabel("L:V1WQ"));

			}
		}; // end AbstractAction a3 = new AbstractAction()

		// end new Actions

		// ___________________________________________________________
		getActionMap().put("MesonLLRF", a1);
		// The three system-switch actions are published under these keys in the frame's action
		// map.
		getActionMap().put("HinsLLD", a2);
		getActionMap().put("LinacLLRF", a3);

		// _________________________________________

		this.getContentPane().setLayout(new BorderLayout());
		this.getContentPane().add(buttonPanel, BorderLayout.NORTH);
		this.getContentPane().add(centerPane, BorderLayout.CENTER);
		this.getContentPane().add(messagePanel, BorderLayout.SOUTH);

		// With auto-range off, the y ranges stay as set (for example the phase plot's -60 to 0)
		// and do not rescale on each update.
		ampPlot.getChart().getYAxis().setAutoRange(false);

		phasePlot.getChart().getYAxis().setAutoRange(false);
		// timer for amp/phase Plot

		java.util.Timer sTimer = new java.util.Timer();
		// The task's first run is after 1000 ms, then it repeats every 1500 ms on the
		// java.util.Timer background thread, not on the Swing event thread. dispose and the window
		// adapter stop it by cancelling the task.
		updater = new Updater();

		sTimer.schedule(updater, 1000, 1500);

		// end updater code

		// _______________________________________________________________________

		this.validate();

	}

	// Make the Expert Panel
	public JPanel makeExpertPanel() {

		// Three grid rows are reserved, but only the waveform readout block is added to this
		// panel.
		JPanel expert = new JPanel(new java.awt.GridLayout(3, 1));

		JPanel tEx = new JPanel(new java.awt.BorderLayout());
		JPanel[] waveRd = new JPanel[10];
		JPanel[] waveRdCont = new JPanel[10];

		JPanel top = new JPanel(new java.awt.GridBagLayout());

		// model for spinner
		SpinnerNumberModel model = new SpinnerNumberModel(0, 0, 4096, 1);

		// initalize all panels and waveSpinners
		for (int i = 0; i < 10; i++) {
			waveRdCont[i] = new JPanel();
			waveRdCont[i].setLayout(new BoxLayout(waveRdCont[i], BoxLayout.Y_AXIS));

			waveRd[i] = new JPanel();

			// All ten spinners share the one SpinnerNumberModel created above, so changing any of
			// them moves them all. The Updater reads waveSpinners[1] as the sample index (0 to
			// 4096) into dataDist.getQ.
			waveSpinners[i] = new JSpinner(model);
			waveSpinners[i].setMaximumSize(new Dimension(30, 20));

			waveText[i] = new JTextField();
			Box.createVerticalBox().add(waveText[i]);
		}

		waveRdCont[0].add(new JLabel("FF  I"));
		waveRd[0].add(waveSpinners[0]);

		waveRd[0].add(waveText[0]);
		waveRdCont[0].add(waveRd[0]);

		waveRdCont[1].add(new JLabel("FF  Q"));
		waveRd[1].add(waveSpinners[1]);

		waveRd[1].add(waveText[1]);
		waveRdCont[1].add(waveRd[1]);

		waveRdCont[2].add(new JLabel("SetPoint I"));
		waveRd[2].add(waveSpinners[2]);

		waveRd[2].add(waveText[2]);
		waveRdCont[2].add(waveRd[2]);

		waveRdCont[3].add(new JLabel("SetPoint Q"));
		waveRd[3].add(waveSpinners[3]);

		waveRd[3].add(waveText[3]);
		waveRdCont[3].add(waveRd[3]);

		waveRdCont[4].add(new JLabel("Wave B Data"));
		waveRd[4].add(waveSpinners[4]);
		waveRd[4].add(waveText[4]);
		waveRdCont[4].add(waveRd[4]);

		waveRdCont[5].add(new JLabel("Wave A Data"));
		waveRd[5].add(waveSpinners[5]);
		waveRd[5].add(waveText[5]);
		waveRdCont[5].add(waveRd[5]);

		waveRdCont[6].add(new JLabel("FWD PWR I"));
		waveRd[6].add(waveSpinners[6]);
		waveRd[6].add(waveText[6]);
		waveRdCont[6].add(waveRd[6]);

		waveRdCont[7].add(new JLabel("FWD PWR Q"));
		waveRd[7].add(waveSpinners[7]);
		waveRd[7].add(waveText[7]);
		waveRdCont[7].add(waveRd[7]);

		waveRdCont[8].add(new JLabel("CAV PWR I"));
		waveRd[8].add(waveSpinners[8]);
		waveRd[8].add(waveText[8]);
		waveRdCont[8].add(waveRd[8]);

		waveRdCont[9].add(new JLabel("CAV PWR Q"));
		waveRd[9].add(waveSpinners[9]);
		waveRd[9].add(waveText[9]);
		waveRdCont[9].add(waveRd[9]);

		// Layout grid: the first four readouts fill column 0, rows 0 to 3; the next four fill
		// column 1; the last two sit in column 2, rows 0 and 1. The last three use weighty 0.8
		// instead of 1.0.
		top.add(waveRdCont[0], new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new java.awt.Insets(0, 0, 0, 0), 0, 0));

		top.add(waveRdCont[1], new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new java.awt.Insets(0, 0, 0, 0), 0, 0));

		top.add(waveRdCont[2], new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new java.awt.Insets(0, 0, 0, 0), 0, 0));

		top.add(waveRdCont[3], new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new java.awt.Insets(0, 0, 0, 0), 0, 0));

		top.add(waveRdCont[4], new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new java.awt.Insets(0, 0, 0, 0), 0, 0));

		top.add(waveRdCont[5], new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new java.awt.Insets(0, 0, 0, 0), 0, 0));

		top.add(waveRdCont[6], new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new java.awt.Insets(0, 0, 0, 0), 0, 0));

		top.add(waveRdCont[7], new GridBagConstraints(1, 3, 1, 1, 1.0, 0.8, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new java.awt.Insets(0, 0, 0, 0), 0, 0));

		top.add(waveRdCont[8], new GridBagConstraints(2, 0, 1, 1, 1.0, 0.8, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new java.awt.Insets(0, 0, 0, 0), 0, 0));

		top.add(waveRdCont[9], new GridBagConstraints(2, 1, 1, 1, 1.0, 0.8, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new java.awt.Insets(0, 0, 0, 0), 0, 0));

		tEx.add(top, BorderLayout.CENTER);

		JPanel diagRead = new JPanel(new java.awt.GridLayout(2, 2));
		diagRead.setSize(new Dimension(200, 50));

		diagRead.setBorder(createMyTitledBorder("Diagnostic Read", Color.blue));
		diagRead.add(new JLabel("Address"));
		diagRead.add(new JLabel("Value"));
		diagRead.add(new JSpinner());
		diagRead.add(new JSpinner());

		JPanel diagWrite = new JPanel(new java.awt.GridLayout(2, 2));
		diagWrite.setSize(new Dimension(200, 50));

		diagWrite.setBorder(createMyTitledBorder("Diagnostic Write", Color.blue));
		diagWrite.add(new JLabel("Address"));
		diagWrite.add(new JLabel("Value"));
		diagWrite.add(new JSpinner());
		diagWrite.add(new JSpinner());

		JPanel dws = new JPanel();
		dws.setLayout(new BoxLayout(dws, BoxLayout.Y_AXIS));

		dws.add(new JLabel("Diag Write Setting"));
		dws.add(new JTextField(1));

		JPanel diagPanel = new JPanel();
		diagPanel.setLayout(new BoxLayout(diagPanel, BoxLayout.X_AXIS));
		diagPanel.add(diagRead);
		diagPanel.add(diagWrite);
		diagPanel.add(dws);

		tEx.add(diagPanel, BorderLayout.SOUTH);

		expert.add(tEx);

		JPanel refPLL = new JPanel(new java.awt.GridLayout(2, 2));
		refPLL.setSize(new Dimension(100, 50));

		refPLL.setBorder(createMyTitledBorder("Reference PLL", Color.blue));
		refPLL.add(new JLabel("Ref. PLL Gain"));
		refPLL.add(new JLabel("Ref. PLL Freq"));
		refPLL.add(new JSpinner());
		refPLL.add(new JSpinner());

		return expert;

	}

	// basic workings of the CW panel
	private JPanel makeCWPanel() {

		// The 2x2 grid fills row by row: setting column, then amplitude plot, then plot-setup
		// panel, then phase plot.
		JPanel cw = new JPanel(new java.awt.GridLayout(2, 2));
		cw.setMaximumSize(new Dimension(200, 200));

		cwAmpPlot = new CwPlot();
		cwPhasePlot = new CwPlot();

		cwPlotSetup = new JPanel();
		cwSetPanel = new Box(BoxLayout.Y_AXIS);

		// initalizing spinners and labels
		for (int i = 0; i < 8; i++) {
			// These spinners use JSpinner's default integer model; the labels below pair each
			// index i with index i+4.
			cwSpinInputs[i] = new JSpinner();

		}
		cwSpinLabels[0] = new JLabel("CW SetPoint I");
		cwSpinLabels[1] = new JLabel("CW SetPoint Q");

		cwSpinLabels[2] = new JLabel("CW FF I ");
		cwSpinLabels[3] = new JLabel("CW FF Q");

		cwSpinLabels[4] = new JLabel("CW SP Amp");
		cwSpinLabels[5] = new JLabel("CW SP Phase");

		cwSpinLabels[6] = new JLabel("CW FF Amp");
		cwSpinLabels[7] = new JLabel("CW FF Phase");

		// Build the CW set panel
		cwSetPanel.add(new JButton("CW Mode ON"));

		// start index of 1, cwSubPanels[0] is not used
		for (int k = 1; k < 5; k++) {
			cwSubPanels[k] = new JPanel(new java.awt.GridLayout(2, 2));
		}

		// CW SP Panel 1
		cwSubPanels[1].add(cwSpinLabels[0]);
		// Each 2x2 sub-panel puts two labels above two spinners, pairing an I/Q input with the
		// amplitude/phase input four slots later: panel 1 holds 0 and 4, panel 2 holds 1 and 5,
		// panel 3 holds 2 and 6, panel 4 holds 3 and 7.
		cwSubPanels[1].add(cwSpinLabels[4]);
		cwSubPanels[1].add(cwSpinInputs[0]);
		cwSubPanels[1].add(cwSpinInputs[4]);

		cwSetPanel.add(cwSubPanels[1]);

		// CW SP Panel 2
		cwSubPanels[2].add(cwSpinLabels[1]);
		cwSubPanels[2].add(cwSpinLabels[5]);
		cwSubPanels[2].add(cwSpinInputs[1]);
		cwSubPanels[2].add(cwSpinInputs[5]);

		cwSetPanel.add(cwSubPanels[2]);

		// CW FF Panel 1
		cwSubPanels[3].add(cwSpinLabels[2]);
		cwSubPanels[3].add(cwSpinLabels[6]);
		cwSubPanels[3].add(cwSpinInputs[2]);
		cwSubPanels[3].add(cwSpinInputs[6]);

		cwSetPanel.add(cwSubPanels[3]);

		// CW FF Panel 2
		cwSubPanels[4].add(cwSpinLabels[3]);
		cwSubPanels[4].add(cwSpinLabels[7]);
		cwSubPanels[4].add(cwSpinInputs[3]);
		cwSubPanels[4].add(cwSpinInputs[7]);

		cwSetPanel.add(cwSubPanels[4]);

		cw.add(cwSetPanel);
		cw.add(cwAmpPlot);

		cw.add(cwPlotSetup);
		cw.add(cwPhasePlot);

		cw.setVisible(true);

		return cw;
	}

	// _________________________________________________________________________________
	// Make Control Panel
	private JPanel makeControlPanel() {

		// The gridx is fixed and gridy is RELATIVE, so each add with rel1, rel2 or rel3 stacks the
		// component below the previous one in column 0, 1 or 2. Labels and spinners therefore line
		// up by the order they are added. GridBagLayout copies the constraints on each add, so
		// reusing the same objects is allowed.
		GridBagConstraints rel1Constraints = new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0);
		GridBagConstraints rel2Constraints = new GridBagConstraints(1, GridBagConstraints.RELATIVE, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0);
		GridBagConstraints rel3Constraints = new GridBagConstraints(2, GridBagConstraints.RELATIVE, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0);

		JPanel fb_ffCompSubPnl1 = new JPanel(new java.awt.GridBagLayout());
		JPanel fb_ffCompSubPnl2 = new JPanel(new java.awt.FlowLayout());
		JPanel fb_ffComp = new JPanel(new java.awt.GridLayout(2, 1));
		fb_ffComp.setBorder(createMyTitledBorder("Feedback/feed-forward Compensation", Color.blue));

		fb_ffCompSubPnl1.add(createLabel("FF Amplitude", Color.black), rel1Constraints);
		fb_ffCompSubPnl1.add(createLabel("FF Phase", Color.black), rel2Constraints);
		fb_ffCompSubPnl1.add(createLabel("Ratio", Color.black), rel3Constraints);

		JRadioButton ffSwitch = new JRadioButton("FF Enable");
		// The initial text set on the field is replaced here before the indicator is shown.
		ffInd.setText("No Feed-Forward");
		ffInd.setForeground(mygreen);

		ffSwitch.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				// For sys 2 the radio state is written to Z:HFFEN as 1 or 0 through a one-shot
				// setting job. For sys 3 only the indicator text and colour change. For sys 1
				// there is no case, so the click has no effect.
				switch (sys) {
					case 2:
						if (ffSwitch.isSelected()) {
							startJob(initSetJob("Z:HFFEN", 1, 4, 0));
						}

						else {
							startJob(initSetJob("Z:HFFEN", 0, 4, 0));
						}
						break;
					case 3:
						if (ffSwitch.isSelected()) {
							ffInd.setText("Feed-Forward On");
							ffInd.setForeground(Color.red);
						} else {

							ffInd.setText("No Feed-Forward");
							ffInd.setForeground(mygreen);
						}
						break;
				}

			}

		});

		fb_ffCompSubPnl2.add(ffSwitch);
		fb_ffCompSubPnl2.add(ffInd);

		fb_ffComp.add(fb_ffCompSubPnl1);
		fb_ffComp.add(fb_ffCompSubPnl2);

		// This must come before the loop below, which dereferences every spinInputs entry.
		// initSpinnerModels replaces the array entries, so calling it after the listeners were
		// attached would drop them.
		initSpinnerModels();

		for (int j = 0; j < spinInputs.length; j++) {

			// A final copy of the loop index lets each listener capture its own slot.
			final int index = j;
			// This minimum size overrides the 80x25 set in initSpinnerModels.
			spinInputs[j].setMinimumSize(new Dimension(50, 25));
			spinInputs[j].addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent event) {

					try {
						// spinJob is non-null only while settings are unlocked (see
						// settingsLockChange); while locked, edits change only the spinner.
						// reading() and updateSetDev also call setValue, which fires this listener
						// when the value changes, so readbacks are sent back out while unlocked.
						if (spinJob != null) {
							// The cast holds because every model here is built with a double
							// initial value, including the float-bounded models from
							// setSpinnerModelConfig.
							spinDevices[index].setting(new SettingHolder((Double) spinInputs[index].getValue()));
							// Marking the device ready makes the following processSettings send
							// this slot's new value.
							spinDevices[index].settingReady(true);

							try {
								spinItem.processSettings();
							} catch (RemoteException e) {
								messages.info("process settings failed:  " + e.getMessage(), Color.red);

							}
						} // end if

					} catch (AcnetException e) {
						messages.info(e.getMessage(), Color.red);
						System.out.println(e.getMessage());

					}
				}
			});

		}

		// add devices to GridBagPanels
		fb_ffCompSubPnl1.add(spinInputs[16], rel1Constraints);
		// The indices follow spinDeviceNames: 16 is Z_HFFA, 17 is Z_HFFQ and 24 is Z_HFFRAT.
		fb_ffCompSubPnl1.add(spinInputs[17], rel2Constraints);
		fb_ffCompSubPnl1.add(spinInputs[24], rel3Constraints);

		JPanel sp_Adj = new JPanel(new java.awt.GridBagLayout());
		sp_Adj.setBorder(createMyTitledBorder("Set-Point Amplitude/Phase Adjustment", Color.blue));

		sp_Adj.add(new JLabel("SP Amplitude"), rel1Constraints);
		sp_Adj.add(new JLabel("SP Phase"), rel2Constraints);
		sp_Adj.add(new JLabel("Cav. Tau (us)"), rel3Constraints);

		sp_Adj.add(spinInputs[18], rel1Constraints);
		sp_Adj.add(spinInputs[19], rel2Constraints);
		// Indices 18, 19 and 25 correspond to Z_HSPA, Z_HSPQ and Z_HSPTAU in spinDeviceNames.
		sp_Adj.add(spinInputs[25], rel3Constraints);

		JPanel grp = new JPanel(new java.awt.GridLayout(3, 1));
		grp.add(sp_Adj);
		grp.add(fb_ffComp);

		// Timing panel
		JPanel timeParam = new JPanel(new java.awt.GridLayout(4, 2));
		timeParam.setBorder(createMyTitledBorder("Timing Parameters", Color.blue));
		// The 4x2 grid fills row by row, and the empty labels pad cells so that spinner 13 sits
		// under its own label and spinners 14 and 15 sit under theirs.
		timeParam.add(new JLabel("Set Point Delay (us)"));
		timeParam.add(new JLabel());
		timeParam.add(spinInputs[13]);
		timeParam.add(new JLabel());
		timeParam.add(new JLabel("Fill Time (us)"));
		timeParam.add(new JLabel("Flat-Top Time (us)"));
		timeParam.add(spinInputs[14]);
		timeParam.add(spinInputs[15]);

		grp.add(timeParam);

		// __________________________________________________________________
		// Add the Plot Adjustment Panel
		JPanel plotAdj = new JPanel(new java.awt.GridLayout(12, 1));

		plotAdj.setBorder(createMyTitledBorder("Plot Adjustments", Color.blue));

		plotSelector = new javax.swing.JComboBox();
		displaySelector = new javax.swing.JComboBox();
		unitSelector = new javax.swing.JComboBox();
		unitSelector.addItem("Primary (unity scaled)");

		// Slot 0 starts true to match displayCav being selected, so the first Updater tick does
		// not call addCav; all other series start off.
		plotsSelected[0] = true;
		for (int i = 1; i < 6; i++) {
			plotsSelected[i] = false;
		}
		plotSelector.addItem("[0]ADC Input");
		plotSelector.addItem("[2]Cavity After LPF");
		plotSelector.addItem("[4]Cavity Feedback Error");
		plotSelector.addItem("[5]Cavity after PI loop");
		plotSelector.addItem("[6]FF+FB Drive");
		plotSelector.addItem("[7]Cavity Simulator IIR Output");
		plotSelector.addItem("[8]Cavity Simulator Output DAC");
		plotSelector.addItem("[10]RF Output DAC");
		plotSelector.addItem("[13]Refl. Pwr after LPF");

		plotSelector.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
			}

		});

		displaySelector.addItem("Amplitude & Phase");
		displaySelector.addItem("I & Q");
		displaySelector.setSelectedIndex(0);
		displaySelector.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				// Index 1 (I & Q) sets displayIQ to true. The Updater checks the flag on every
				// tick to choose between getI/getQ and getAmp/getPhase, and the axis unit labels
				// change to match.
				if (displaySelector.getSelectedIndex() == 1) {
					displayIQ = true;
					ampPlot.setUnits("I ");
					phasePlot.setUnits("Q ");
				} else {
					displayIQ = false;
					ampPlot.setUnits("Amplitude");
					phasePlot.setUnits("Phase");
				}
			}

		});

		plotAdj.add(new JLabel("Combined Data"));
		plotAdj.add(plotSelector);
		plotAdj.add(new JLabel("Display Format"));
		plotAdj.add(displaySelector);

		plotAdj.add(new JLabel("Display Units"));
		plotAdj.add(unitSelector);

		displaySP = new JCheckBox("Display Set Point");
		displaySP.setForeground(Color.RED);

		displayCav = new JCheckBox("Display Cavity");
		displayCav.setForeground(mygreen);
		displayCav.setSelected(true);

		displayFF = new JCheckBox("Display Feed Forward");
		displayFF.setForeground(Color.black);

		displayFP = new JCheckBox("Display Forward Power");
		displayFP.setForeground(Color.magenta);

		displayRP = new JCheckBox("Display Refl Power");
		displayRP.setForeground(Color.blue);

		displayMux = new JCheckBox("Display Mux Signal");
		displayMux.setForeground(Color.cyan);

		// displayCav stays outside the group, so the cavity trace can be shown together with any
		// one of the five grouped series. Inside the group, selecting one box deselects the
		// others, and clicking a selected box again does not deselect it.
		ButtonGroup displayGroup = new ButtonGroup();
		displayGroup.add(displaySP);
		displayGroup.add(displayFF);
		displayGroup.add(displayFP);
		displayGroup.add(displayRP);
		displayGroup.add(displayMux);

		plotAdj.add(displayCav);
		plotAdj.add(displaySP);
		plotAdj.add(displayFF);
		plotAdj.add(displayFP);
		plotAdj.add(displayRP);
		plotAdj.add(displayMux);

		displayMux.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				// Example: muxState is false, and a first click selects mux and sets it true. A
				// second click leaves the box selected, because it is grouped, but sets muxState
				// false, and clearSelection then deselects every grouped box. If another grouped
				// box is picked in between, muxState stays true, so the next mux click selects mux
				// without clearing.
				if (muxState) {
					muxState = false;
				} else {

					muxState = true;
				}

				System.out.println("displayMux action listener invoked");

				if (!muxState) {
					displayGroup.clearSelection();
				}

			}

		});

		// Add the feedbackGain
		JPanel feedbackGain = new JPanel(new java.awt.GridLayout(4, 1));
		JPanel top = new JPanel(new java.awt.GridLayout(2, 2));

		feedbackGain.setBorder(createMyTitledBorder("Feedback Gain Adjustments", Color.blue));

		// components on the feedbackgain panel
		// make and add a switch to enable feedback control

		JRadioButton feSwitch = new JRadioButton("FB Enable");
		feInd.setForeground(mygreen);

		// Same pattern as the FF switch, but writing Z:HFBEN for sys 2 and updating feInd for sys
		// 3.
		feSwitch.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				switch (sys) {
					case 2:
						if (feSwitch.isSelected()) {
							startJob(initSetJob("Z:HFBEN", 1, 4, 0));
						}

						else {
							startJob(initSetJob("Z:HFBEN", 0, 4, 0));
						}
						break;
					case 3:
						if (feSwitch.isSelected()) {
							feInd.setText("Feedback On");
							feInd.setForeground(Color.red);
						} else {
							feInd.setText("No Feedback");
							feInd.setForeground(mygreen);
						}
						break;
				}

			}

		});

		JPanel switchPanel = new JPanel();
		switchPanel.add(feSwitch);
		switchPanel.add(feInd);

		top.add(createLabel("FB Prop. Gain", mygreen));
		top.add(createLabel("FB Integral Gain", mygreen));

		// Spinner slots 1 and 8 correspond to Z_HGAIN and Z_HKIGN.
		top.add(spinInputs[1]);
		top.add(spinInputs[8]);

		feedbackGain.add(switchPanel);

		feedbackGain.add(top);

		feedbackGain.add(createLabel("Integrator Gate", Color.red));

		JPanel gate = new JPanel(new java.awt.GridLayout(2, 2));

		gate.setBorder(BorderFactory.createLoweredBevelBorder());
		gate.add(new JLabel("Tstart(us)"));
		gate.add(new JLabel("Twidth(us)"));
		// Slots 9 and 10 correspond to Z_HIGST and Z_HIGWD.
		gate.add(spinInputs[9]);

		gate.add(spinInputs[10]);
		feedbackGain.add(gate);

		// Add the Beam Comp. Panel
		JPanel beamComp = new JPanel(new java.awt.GridBagLayout());
		beamComp.setBorder(createMyTitledBorder("Beam Compensation", Color.blue));
		// _________________

		// Make and place the label components
		beamComp.add(new JLabel("Start Time (us)"), rel1Constraints);
		beamComp.add(new JLabel("Amplitude"), rel2Constraints);

		// first row of spinners
		beamComp.add(spinInputs[20], rel1Constraints);
		// Column 0 receives, in order, the start-time label, spinner 20, the pulse-width label,
		// spinner 21 and the switch. Column 1 receives the amplitude label, spinner 22, the phase
		// label, spinner 23 and the indicator.
		beamComp.add(spinInputs[22], rel2Constraints);

		// labels for the second row
		beamComp.add(new JLabel("Pulse Width (us)"), rel1Constraints);
		beamComp.add(new JLabel("Phase"), rel2Constraints);

		// second row of spinners
		beamComp.add(spinInputs[21], rel1Constraints);
		beamComp.add(spinInputs[23], rel2Constraints);

		// make/add a switch to the beamComp panel
		JRadioButton bcSwitch = new JRadioButton("Beam Comp Switch");
		// The indicator starts with a red outline and a red fill.
		bcInd = new MyIndicator(Color.red, Color.red);

		// For sys 2 the switch state is written to Z:HBCEN. For sys 3 the indicator's colours are
		// toggled instead, without regard to the radio state. For sys 1 nothing happens.
		bcSwitch.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				switch (sys) {
					case 2:
						if (bcSwitch.isSelected()) {
							startJob(initSetJob("Z:HBCEN", 1, 4, 0));
						}

						else {
							startJob(initSetJob("Z:HBCEN", 0, 4, 0));
						}
						break;
					case 3:
						bcInd.toggleColor();
						break;
				}

			}

		});

		beamComp.add(bcSwitch, rel1Constraints);

		beamComp.add(bcInd, rel2Constraints);
		// end construction of beamComp
		// ______________

		// Make Upconverter Rotation matrix
		// Make Downconverter Rotation Matrix
		JPanel dcRot = new JPanel(new java.awt.GridBagLayout());
		JPanel ucRot = new JPanel(new java.awt.GridBagLayout());

		dcRot.setBorder(createMyTitledBorder("Downcoverter Rotation Matrix", Color.blue));
		ucRot.setBorder(createMyTitledBorder("Upconverter Rotation Matrix", Color.blue));

		// _____
		// add downconverter items
		dcRot.add(new JLabel("DC Magnitude"), rel1Constraints);
		dcRot.add(new JLabel("DC Phase"), rel2Constraints);
		dcRot.add(new JLabel(), rel3Constraints);
		// The downconverter uses slots 5 and 6 (Z_HAROT, Z_HQROT).
		dcRot.add(spinInputs[5], rel1Constraints);
		dcRot.add(spinInputs[6], rel2Constraints);

		// _____
		// Add up converter items
		ucRot.add(new JLabel("UC Magnitude"), rel1Constraints);
		ucRot.add(new JLabel("UC Phase"), rel2Constraints);
		ucRot.add(new JLabel("I/Q Balance"), rel3Constraints);
		// The upconverter uses slots 7, 0 and 12 (Z_HDUCG, Z_HDUCP, Z_HDPHI).
		ucRot.add(spinInputs[7], rel1Constraints);
		ucRot.add(spinInputs[0], rel2Constraints);
		ucRot.add(spinInputs[12], rel3Constraints);

		// _________________________________________________
		// Construct Control Panel with a GridBagLayout
		JPanel control = new JPanel(new java.awt.GridBagLayout());

		// _______________________________________
		// layout and place the four component layers
		// of control panel
		GridBagConstraints ulConstraints = new GridBagConstraints(0, 0, 1, 1, 1.0, 0.8, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new java.awt.Insets(0, 0, 0, 0), 0, 0);

		// The four groups form a 2x2 grid. The top row has lower weighty (0.8 left, 0.4 right)
		// than the bottom row (1.0), so extra height goes mostly to the bottom groups.
		GridBagConstraints urConstraints = new GridBagConstraints(1, 0, 1, 1, 1.0, 0.4, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new java.awt.Insets(0, 0, 0, 0), 0, 0);

		GridBagConstraints mlConstraints = new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new java.awt.Insets(0, 0, 0, 0), 0, 0);

		GridBagConstraints mrConstraints = new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new java.awt.Insets(0, 0, 0, 0), 0, 0);

		control.add(grp, ulConstraints);
		control.add(plotAdj, urConstraints);
		JPanel grouper = new JPanel(new BorderLayout());
		grouper.add(feedbackGain, BorderLayout.CENTER);
		grouper.add(dcRot, BorderLayout.SOUTH);
		control.add(grouper, mlConstraints);

		JPanel grouper2 = new JPanel(new BorderLayout());
		grouper2.add(beamComp, BorderLayout.CENTER);
		grouper2.add(ucRot, BorderLayout.SOUTH);
		control.add(grouper2, mrConstraints);

		control.setMaximumSize(new Dimension(400, 200));

		return control;

	}

	/**
	 * Builds a new spinner for every slot from the three spinDef arrays, each starting at 0.0.
	 * Every minimum is at or below 0 and every maximum at or above 0, which SpinnerNumberModel
	 * requires of its initial value. For example, slot 8 runs from -1000000 to 1000000 in steps of
	 * 0.01.
	 */
	public static void initSpinnerModels() {

		for (int i = 0; i < spinInputs.length; i++) {
			spinInputs[i] = new JSpinner(new SpinnerNumberModel(0.0, spinDefMinSettings[i], spinDefMaxSettings[i],
					spinDefIncSettings[i]));
			spinInputs[i].setMinimumSize(new Dimension(80, 25));
		}

	}

	/**
	 * r is a configuration-table row: index = r - 7, so rows 7 to 32 map to spinner slots 0 to 25.
	 * c picks the field to change: 1 minimum, 2 maximum, 3 step size; any other c leaves the model
	 * alone. The model is replaced with its value reset to 0.0, so the bounds must still contain
	 * 0. For example, setting the minimum to 5 makes the SpinnerNumberModel constructor throw
	 * IllegalArgumentException.
	 */
	public static void setSpinnerModelConfig(int r, int c, Float value) {

		int index = r - 7;

		SpinnerNumberModel temp = (SpinnerNumberModel) spinInputs[index].getModel();

		// The bounds pass through a string into a Float. For example, 20000.0 becomes 20000f
		// exactly, but a step of 0.23 comes back as the float nearest 0.23, which is about
		// 0.23000000417 when widened to double in the new model.
		float oldMaxValue = new Float(temp.getMaximum().toString());

		float oldMinValue = new Float(temp.getMinimum().toString());

		float oldStepSize = new Float(temp.getStepSize().toString());

		// c selects the property to change: 1 minimum, 2 maximum, 3 step size
		switch (c) {
			case 1:
				// The float arguments widen to double, so this uses the double constructor and
				// spinner values stay Double, as the change listener's cast expects.
				spinInputs[index].setModel(new SpinnerNumberModel(0.0, value.floatValue(), oldMaxValue, oldStepSize));
				break;
			case 2:
				spinInputs[index].setModel(new SpinnerNumberModel(0.0, oldMinValue, value.floatValue(), oldStepSize));
				break;
			case 3:
				spinInputs[index].setModel(new SpinnerNumberModel(0.0, oldMinValue, oldMaxValue, value.floatValue()));
				break;

		}

	}

	public void startOverView(java.awt.event.ActionEvent evt) {
		new Overview();
	}

	public void startSynoptic(java.awt.event.ActionEvent evt) {
		// Opens the RFQ synoptic display in the shared viewer.
		getSynoptic().openViewer(RFQ_URI);
	}

	public void startFPGADiagram(java.awt.event.ActionEvent evt) {
		getSynoptic().openViewer(FPGA_URI);
	}

	/**
	 * Builds, but does not start, a job that writes a single value once: property 13 of the named
	 * device, with the given length and offset. The value comes from a SettingHolder through
	 * UserSettingSource, OnceImmediateEvent fires the job one time, and setting() receives the
	 * result. Callers pass the job to startJob.
	 */
	public DaqJob initSetJob(String setdevice, double setting, int length, int offset) {

		DaqUser user = (DaqUser) ApplicationManager.getDaeSupport().getDaqUser();

		AcceleratorDevicesItem item = new AcceleratorDevicesItem();

		item.addDevice(new AcceleratorDevice(setdevice, 13, length, offset, new SettingHolder(new Double(setting))));

		DataSource from = new UserSettingSource(this);

		AcceleratorDisposition to = new AcceleratorDisposition();

		OnceImmediateEvent event = new OnceImmediateEvent();

		DaqJobControl control = new DaqJobControl();

		return new DaqJob(from, to, item, event, user, control);

	}

	// Open a DaqJob to Set a device to an Int
	public DaqJob initSetJob(String setdevice, int setting, int length, int offset) {

		// Same job as the double overload; int arguments choose this one, and the value is still
		// sent as a Double.
		DaqUser user = (DaqUser) ApplicationManager.getDaeSupport().getDaqUser();

		AcceleratorDevicesItem item = new AcceleratorDevicesItem();

		item.addDevice(new AcceleratorDevice(setdevice, 13, length, offset, new SettingHolder(new Double(setting))));

		DataSource from = new UserSettingSource(this);

		AcceleratorDisposition to = new AcceleratorDisposition();

		OnceImmediateEvent event = new OnceImmediateEvent();

		DaqJobControl control = new DaqJobControl();

		return new DaqJob(from, to, item, event, user, control);

	}

	/**
	 * The two-argument form writes property 3 with a fixed length of 4 and offset 0, and wraps the
	 * value as an Integer instead of a Double.
	 */
	public DaqJob initSetJob(String setdevice, int setting) {

		DaqUser user = (DaqUser) ApplicationManager.getDaeSupport().getDaqUser();

		AcceleratorDevicesItem item = new AcceleratorDevicesItem();

		item.addDevice(new AcceleratorDevice(setdevice, 3, 4, 0, new SettingHolder(new Integer(setting))));

		DataSource from = new UserSettingSource(this);

		AcceleratorDisposition to = new AcceleratorDisposition();

		OnceImmediateEvent event = new OnceImmediateEvent();

		DaqJobControl control = new DaqJobControl();

		return new DaqJob(from, to, item, event, user, control);

	}

	// Flow for panel based daq connection handling
	protected void jbInit() throws Exception {

		// Registering as a DAE connection listener is what routes connection changes to
		// daeStatusChange, which rebuilds or stops readJob.
		addWindowListener(new FrameWindowAdapter());
		ApplicationManager.getDaeSupport().addDaeConnectionListener(this);

	}

	// Turn on/Off Setting Devices Job
	public void settingsLockChange(boolean newVal) {
		// false means unlocked. The knob job is built and started only if none exists, so repeated
		// unlock calls do not create a second job. Locking stops the job and clears the field,
		// which turns the spinner listeners' writes off.
		if (!newVal) { // turn Knobs on for settings when unlocked
			if (spinJob == null) {
				spinJob = initSpinJob(spinDeviceNames);
				startJob(spinJob); // start the job
			}

		} // end if

		else { // turn Knobs off for settings when locked, stop job
			if (spinJob != null) {
				stopJob(spinJob);

			}
			spinJob = null;
		}

	}// end settingsLockChange(boolean newVal)

	/**
	 * Window-close cleanup: stop the timer and jobs, drop the static references, then call
	 * safeClose.
	 */
	public class FrameWindowAdapter extends WindowAdapter {

		public void windowClosing(WindowEvent e) {

			// Cancelling first keeps later timer runs from touching the plots that are nulled
			// below. A run already in progress still finishes.
			updater.cancel();

			if (readJob != null) {
				stopJob(readJob);
			}
			if (waveJob != null) {
				stopJob(waveJob);
			}

			// clear arrays aggressively
			ampPoints = null;

			oldAmpPoints = null;

			phasePoints = null;

			oldPhasePoints = null;

			// These are static fields, so nulling them lets the plots and grids be collected after
			// the frame goes away.
			ampPlot = null;
			phasePlot = null;
			newPersistencePlot = null;

			safeClose();

		} // end windowClosing
	}// end FrameWindowAdapter extends WindowAdapter

	/**
	 * Cancels the Updater, stops readJob and drops the static plot and grid references before the
	 * normal frame disposal.
	 */
	public void dispose() {
		// stop updating the graph when the app closes
		updater.cancel();
		stopJob(readJob);

		ampPoints = null;
		oldAmpPoints = null;
		phasePoints = null;
		oldPhasePoints = null;
		ampPlot = null;
		phasePlot = null;
		newPersistencePlot = null;
		super.dispose();
	}

	/**
	 * Resets only the current grids, leaving the old history grids as they are. It checks only
	 * ampPoints, so it depends on phasePoints being allocated and released together with it, as
	 * startPersPlotLive and deletePoints do.
	 */
	public static void clearPoints() {
		if (ampPoints != null) {
			for (int i = 0; i < ampPoints.length; i++) {
				for (int j = 0; j < 3600; j++) {
					ampPoints[i][j] = false;
					phasePoints[i][j] = false;
				}
			}
		}
	}

	/**
	 * Wipes the accumulated history grids that the persistence plot draws from; the guard again
	 * relies on both old grids being set together.
	 */
	public static void clearOldPoints() {
		if (oldAmpPoints != null) {
			for (int i = 0; i < oldAmpPoints.length; i++) {
				for (int j = 0; j < 3600; j++) {
					oldAmpPoints[i][j] = false;
					oldPhasePoints[i][j] = false;
				}
			}
		}
	}

	/**
	 * Drops all four grids. After this, readings() skips persistence updates until the plot is
	 * reopened.
	 */
	public static void deletePoints() {
		ampPoints = null;
		phasePoints = null;
		oldAmpPoints = null;
		oldPhasePoints = null;
	}

	/**
	 * Maps each sample to a column of the 3600-wide grid and passes a point to the persistence
	 * plot only when that cell was not hit before. The current grid is cleared first, so it holds
	 * just this update, while the old grid keeps the history.
	 */
	public void updateAmpPoints(double[] data) {
		// yVal and the point arrays are indexed by sample number, so data must not be longer than
		// waveformLength; samples beyond the rows allocated when the persistence plot was opened
		// are skipped.
		int[] yVal = new int[waveformLength];
		// Only the plot reference is checked here; readings() also checks that ampPoints is
		// non-null before calling.
		if (newPersistencePlot != null) {
			clearPoints();

			// The loop stops at the shorter of the data and the grid rows, so a waveform longer
			// than the rows allocated when the plot was opened is cut off.
			for (int i = 0; i < data.length && i < oldAmpPoints.length; i++) {
				switch (sys) {
					case 3: // linac llrf case
						// Linac samples are scaled by 3600 and truncated, e.g. 0.25 gives column
						// 900 and 0.5 gives 1800.
						yVal[i] = (int) (data[i] * 3600.0);
						break;
					default:
						// Other systems divide by 32767 before truncating, e.g. 16383 gives
						// 0.49998, so column 0, and 32767 gives column 1.
						yVal[i] = (int) (data[i] / 32767);
				}

				// A cell is marked and plotted once; later hits on the same cell add nothing until
				// clearOldPoints wipes the history.
				if (!oldAmpPoints[i][yVal[i]]) {
					ampPoints[i][yVal[i]] = true;
					oldAmpPoints[i][yVal[i]] = true;
					newPersistencePlot.updateAmp(i, yVal[i]);

				}

			}

		}

	}

	/**
	 * Same scheme as updateAmpPoints for phase, except that the column is shifted by 1800 so that
	 * zero falls in the middle of the 3600 columns.
	 */
	public void updatePhasePoints(double[] data) {
		int[] yVal = new int[waveformLength];
		if (newPersistencePlot != null) {
			// Clear previously selected Points;
			clearPoints();

			for (int i = 0; i < data.length && i < oldPhasePoints.length; i++) {
				switch (sys) {
					case 3: // linac llrf case
						// Linac phase is scaled by 10 and truncated toward zero, e.g. -45.37 gives
						// -453, stored at column 1347, while the plot receives the unshifted -453.
						yVal[i] = (int) (data[i] * 10.0);
						break;
					default:
						yVal[i] = (int) (data[i] / 32767);
				}

				if (!oldPhasePoints[i][yVal[i] + 1800]) {

					phasePoints[i][yVal[i] + 1800] = true;
					oldPhasePoints[i][yVal[i] + 1800] = true;
					newPersistencePlot.updatePhase(i, yVal[i]);

				}

			}

		}

	}

	// Open a Daq job for Reading
	public DaqJob initJob(String[] device) throws Exception {

		// With no DaqUser the method throws a plain Exception, not an AcnetException, so callers
		// handle it in their generic catch branch.
		DaqUser user = (DaqUser) ApplicationManager.getDaeSupport().getDaqUser();
		if (user == null)
			throw new Exception("connection is unavailable");

		AcceleratorDevicesItem item = new AcceleratorDevicesItem();

		// Each name becomes an AcceleratorDevice with default settings; array names use the []
		// form, as in linacDevice.
		for (int i = 0; i < device.length; i++)
			item.addDevice(new AcceleratorDevice(device[i]));
		DataSource from = new AcceleratorSource();

		// Results are passed to this frame's reading and readings callbacks.
		DelegatingCallbackDisposition to = new DelegatingCallbackDisposition(this);

		// The job is triggered by a periodic DeltaTimeEvent built with 1000.
		DeltaTimeEvent event = new DeltaTimeEvent(1000);

		DaqJobControl control = new DaqJobControl();

		return new DaqJob(from, to, item, event, user, control);

	}

	// Open a DaqJob for Settings

	public DaqJob initSpinJob(String[] setDevice) {

		// A new item replaces the old one, so the spinner listeners always act on the job created
		// most recently. At most 26 names fit, the length of spinDevices.
		spinItem = new AcceleratorDevicesItem();

		for (int i = 0; i < setDevice.length; i++) {

			// Every device starts at 0.0 and not ready, so nothing is sent until a spinner change
			// marks its slot ready.
			spinDevices[i] = new AcceleratorDevice(setDevice[i], 13, 0, 0, new SettingHolder(new Double(0.0)));
			spinDevices[i].settingReady(false);

			spinItem.addDevice(spinDevices[i]);
		}

		DaqUser user = (DaqUser) ApplicationManager.getDaeSupport().getDaqUser();

		// The source here is built without a callback target, unlike UserSettingSource(this) in
		// initSetJob.
		DaqJob knobJob = new DaqJob(new UserSettingSource(), new AcceleratorDisposition(), spinItem,
				new KnobSettingEvent(), user, new DaqJobControl());

		return knobJob;

	}

	/**
	 * Single-device knob job that keeps its device in testDevice and testItem, apart from the
	 * spinner array.
	 */
	public DaqJob initSpinJob(String testSetting) {

		testDevice = new AcceleratorDevice(testSetting, 13, 0, 0, new SettingHolder(new Double(0.0)));

		testItem = new AcceleratorDevicesItem();

		testDevice.settingReady(false);

		testItem.addDevice(testDevice);

		DaqUser user = (DaqUser) ApplicationManager.getDaeSupport().getDaqUser();

		DaqJob knobJob = new DaqJob(new UserSettingSource(), new AcceleratorDisposition(), testItem,
				new KnobSettingEvent(), user, new DaqJobControl());

		return knobJob;

	}

	// Initialize and start daqJob
	public void startJob(DaqJob anyJob) {
		// waitForSetup blocks the caller until the job is set up; when called from a button
		// listener, that blocking happens on the Swing event thread. Any failure is only shown in
		// the message window.
		try {

			anyJob.start();

			anyJob.waitForSetup();

		} catch (Exception e) {

			messages.info("exception =" + e, Color.red);

		}
	}

	// Initialize and start SetJob, to be used with anything doing settings
	public void startSetJob(DaqJob anyJob) {
		// Unlike startJob, this waits for the job to complete rather than only for setup.
		try {

			anyJob.start();
			anyJob.waitForCompletion();

		} catch (Exception e) {

			messages.info("exception =" + e, Color.red);

		}
	}

	// Stop Daq Job API
	public void stopJob(DaqJob ajob) {

		// Stop failures are reported, not thrown. A null job also ends up in the catch, as a
		// NullPointerException.
		try {
			ajob.stop();
		} catch (Exception e) {

			messages.info(e.getMessage(), Color.red);
		}
	}

	/**
	 * Scalar readings: a valid value is routed by the end of the device name to the matching
	 * DataDistribution slot and spinner. Calling setValue on a spinner fires its change listener,
	 * so while the knob job runs, each readback is also sent out again.
	 */
	public void reading(WhatDaq device, int element, int error, Date timestamp, CollectionContext context, double result)
	{

		if (error == 0) {

			// Only the RFED readback drives the RF button. intValue truncates, so 1.7 counts as 1,
			// giving "RF Disable" in red; any other whole part gives "RF Enable" in green. This
			// branch is also the only one here that forwards to dataDist.update.
			if (device.getDeviceName().endsWith("RFED")) {

				if (new Double(result).intValue() == 1) {
					rfEnable.setText("RF Disable");
					rfEnable.setForeground(Color.red);
				}

				else {
					rfEnable.setText("RF Enable");

					rfEnable.setForeground(mygreen);
				}

				dataDist.update(device.getDeviceName(), result);

			} // end if

			// The index given to updateFPSettings equals the spinner slot and the position in
			// spinDeviceNames, e.g. a name ending in TDLY goes to slot 13.
			if (device.getDeviceName().endsWith("DUCP")) {
				dataDist.updateFPSettings(0, result);

				spinInputs[0].setValue(result);

			}
			if (device.getDeviceName().endsWith("GAIN")) {
				dataDist.updateFPSettings(1, result);
				spinInputs[1].setValue(result);
			}
			if (device.getDeviceName().endsWith("DACG")) {
				dataDist.updateFPSettings(2, result);

				spinInputs[2].setValue(result);
			}
			if (device.getDeviceName().endsWith("CSSA")) {

				dataDist.updateFPSettings(3, result);
				spinInputs[3].setValue(result);
			}
			if (device.getDeviceName().endsWith("CSSB")) {
				dataDist.updateFPSettings(4, result);
				spinInputs[4].setValue(result);
			}

			if (device.getDeviceName().endsWith("AROT")) {

				dataDist.updateFPSettings(5, result);
				spinInputs[5].setValue(result);
			}
			if (device.getDeviceName().endsWith("QROT")) {

				dataDist.updateFPSettings(6, result);
				spinInputs[6].setValue(result);
			}

			if (device.getDeviceName().endsWith("DUCG")) {

				dataDist.updateFPSettings(7, result);
				spinInputs[7].setValue(result);
			}

			if (device.getDeviceName().endsWith("KIGN")) {

				dataDist.updateFPSettings(8, result);
				spinInputs[8].setValue(result);
			}

			if (device.getDeviceName().endsWith("IGST")) {

				dataDist.updateFPSettings(9, result);
				spinInputs[9].setValue(result);
			}

			if (device.getDeviceName().endsWith("IGWD")) {

				dataDist.updateFPSettings(10, result);
				spinInputs[10].setValue(result);
			}

			if (device.getDeviceName().endsWith("FPLL")) {

				dataDist.updateFPSettings(11, result);
				spinInputs[11].setValue(result);
			}

			if (device.getDeviceName().endsWith("DPHI")) {

				dataDist.updateFPSettings(12, result);
				spinInputs[12].setValue(result);
			}

			if (device.getDeviceName().endsWith("TDLY")) {

				dataDist.updateFPSettings(13, result);
				spinInputs[13].setValue(result);
			}

			if (device.getDeviceName().endsWith("TFIL")) {

				dataDist.updateFPSettings(14, result);
				spinInputs[14].setValue(result);
			}

			if (device.getDeviceName().endsWith("TFT")) {

				dataDist.updateFPSettings(15, result);
				spinInputs[15].setValue(result);
			}

			if (device.getDeviceName().endsWith("FFA")) {

				dataDist.updateFPSettings(16, result);
				spinInputs[16].setValue(result);
			}
			if (device.getDeviceName().endsWith("FFQ")) {

				dataDist.updateFPSettings(17, result);
				spinInputs[17].setValue(result);
			}

			if (device.getDeviceName().endsWith("SPA")) {

				dataDist.updateFPSettings(18, result);
				spinInputs[18].setValue(result);
			}

			if (device.getDeviceName().endsWith("SPQ")) {

				dataDist.updateFPSettings(19, result);
				spinInputs[19].setValue(result);
			}

			// Slots 20 to 23 are not filled here; the beam-compensation spinners are updated only
			// through the setting path in updateSetDev.
			if (device.getDeviceName().endsWith("FFRAT")) {

				dataDist.updateFPSettings(24, result);
				spinInputs[24].setValue(result);
			}

			if (device.getDeviceName().endsWith("SPTAU")) {

				dataDist.updateFPSettings(25, result);
				spinInputs[25].setValue(result);
			}

		} // end if(error =0)
		else {

			// Any non-zero status is turned into text by AcnetError.getText and shown with the
			// device name.
			messages.info(device.getDeviceName() + " Error = " + AcnetError.getText(error), Color.red);

		} // end else
	}// end public void reading method

	/**
	 * Array readings, synchronized so that callbacks for different waveforms do not interleave.
	 * Matching uses contains and separate if statements, so one name could feed more than one
	 * target. With the names in this class each name matches one target, e.g. H:VWCAVQ[] goes to
	 * addQ and Z:HTFFQ[] goes to addFFQ.
	 */
	@Override
	public synchronized void readings(WhatDaq device, int element, int error, Date timestamp, CollectionContext context,
			double[] results) {

		// A null results array, even with error 0, also goes to the else branch.
		if (error == 0 && results != null) {

			if (device.getNameString().contains("CAVI") || device.getNameString().contains("GRD")) {

				dataDist.addI(timestamp, results);

				// Persistence grids are updated only while the plot window exists and its grids
				// are allocated, and they are updated before the raw data is handed to the plot.
				if (newPersistencePlot != null && ampPoints != null) {

					updateAmpPoints(results);

					newPersistencePlot.addAmpData(results);

				}

			} // end if

			if (device.getNameString().contains("CAVQ") || device.getNameString().contains("1WQ")) {
				dataDist.addQ(timestamp, results);

				if (newPersistencePlot != null && phasePoints != null) {

					updatePhasePoints(results);

					newPersistencePlot.addPhaseData(results);

				} // end if

			} // end if

			// Determine the exact waveform and distribute the data to the cover points.
			if (device.getNameString().contains("TSPQ")) {

				dataDist.addSPQ(timestamp, results);
			}

			if (device.getNameString().contains("TSPI")) {

				dataDist.addSPI(timestamp, results);
			}

			// FPQ and FPI match the WFPQ and WFPI entries of waveDevices, which the Updater's
			// forward-power job reads.
			if (device.getNameString().contains("FPQ")) {

				dataDist.addFPQ(timestamp, results);
			}

			if (device.getNameString().contains("FPI")) {

				dataDist.addFPI(timestamp, results);

			}
			if (device.getNameString().contains("FFQ")) {

				dataDist.addFFQ(timestamp, results);

			}

			if (device.getNameString().contains("FFI")) {

				dataDist.addFFI(timestamp, results);

			}

			// WDA and WDB are the two mux waveforms, read by the job that the Updater starts for
			// displayMux.
			if (device.getNameString().contains("WDA")) {

				dataDist.addWaveA(timestamp, results);

			}

			if (device.getNameString().contains("WDB")) {

				dataDist.addWaveB(timestamp, results);

			}

		}
		else {

			messages.info(device.getNameString() + "=" + AcnetError.getText(error), Color.red);

		} // end else

	}

	/**
	 * Helper for coloured, left-aligned section labels.
	 */
	private JLabel createLabel(String label, Color color) {
		JLabel jL = new JLabel(label);
		jL.setForeground(color);
		jL.setAlignmentX(JLabel.LEFT_ALIGNMENT);

		return jL;
	}

	/**
	 * Helper for the blue titled borders used around every setting group.
	 */
	private TitledBorder createMyTitledBorder(String label, Color color) {

		TitledBorder border = BorderFactory.createTitledBorder(label);

		border.setTitleColor(color);
		return border;
	}

	/**
	 * A small prompt window that opens the ExpertInputs window when the typed password matches
	 * pass. Arrays.equals compares the lengths and then each char of the two arrays.
	 */
	private class GetPassword extends JFrame {

		private static final long serialVersionUID = 1L;
		char[] pass = "EXPERT_PASSWORD_PLACEHOLDER".toCharArray();

		GetPassword() {
			this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			final JPasswordField expertPass = new JPasswordField(8);

			expertPass.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					// Pressing Enter in the field fires this listener, which checks the password;
					// a mismatch only adds a message and leaves the window open.
					if (Arrays.equals(pass, expertPass.getPassword())) {
						@SuppressWarnings("unused")
						ExpertInputs inputs = new ExpertInputs();
					}

					else {

						messages.info("wrong password", Color.red);

					} // end else

				} // end public void actionPerformed
			});

			this.getContentPane().setLayout(new FlowLayout());
			this.getContentPane().add(new JLabel("Enter Password"));
			this.getContentPane().add(expertPass);

			this.pack();
			// The constructor shows the window itself, which is why the caller keeps no reference.
			this.setVisible(true);

		} // end GetPassword
	}// end GetPassword extends JFrame

	// Circular status indicator whose outline and fill toggle between red and green
	private class MyIndicator extends javax.swing.JPanel {

		private static final long serialVersionUID = 1L;
		/**
		 * A 9-by-9 circle at the panel origin.
		 */
		java.awt.Shape circle = new java.awt.geom.Ellipse2D.Float(0, 0, 9, 9);
		Color color;
		Color fill;

		public MyIndicator(Color c, Color f) {
			color = c;
			fill = f;
		}

		/**
		 * Overrides paint itself, so the panel draws just the circle. The outline is drawn first
		 * and the fill on the same shape covers most of it.
		 */
		public void paint(Graphics g) {
			java.awt.Graphics2D ga = (java.awt.Graphics2D) g;
			ga.setPaint(color);
			ga.draw(circle);
			ga.setPaint(fill);
			ga.fill(circle);
		}

		/**
		 * Returns the outline colour; setbcInd uses it to decide whether a toggle is needed.
		 */
		public Color getColor() {
			return color;
		}

		void setFillColor(Color fc) {
			fill = fc;
			repaint();

		}

		void setOutlineColor(Color oc) {
			color = oc;
			repaint();
		}

		/**
		 * The checks compare by reference with Color.green, so any colour other than that exact
		 * constant becomes green. For example, red/red becomes green/green, and toggling again
		 * gives red/red.
		 */
		void toggleColor() {
			if (fill == Color.green) {
				fill = Color.red;
			}

			else {
				fill = Color.green;
			}

			if (color == Color.green) {
				color = Color.red;
			}

			else {
				color = Color.green;
			}

			repaint();
		}

	} // end

	// implement setting (*start*)
	public void setting(WhatDaq device, int element, int error, Date timestamp, CollectionContext context,
			double result) {

		// Setting readbacks update DataDistribution by name and then the matching spinner; an
		// error is printed and also shown in the message window.
		if (error == 0) {
			dataDist.updateSetDev(device.getNameString(), result);
			updateSetDev(device, result);

		} else {

			System.out.println(AcnetError.getText(error));
			messages.info(device.getDeviceName() + " error = " + AcnetError.getText(error), Color.red);

		}

	} // end setting (WhatDaq device, int element, int error,Date timestamp,
		// CollectionContext context, double result)

	private void updateSetDev(WhatDaq device, double value) {

		// A CACHE suffix writes spinner 16, the same slot as a name ending in FFA; Z_CACHE is in
		// the linac and meson read lists.
		if (device.getNameString().endsWith("CACHE")) {
			spinInputs[16].setValue(value);
		}

		if (device.getNameString().endsWith("DUCP")) {
			spinInputs[0].setValue(value);
		}
		if (device.getNameString().endsWith("GAIN")) {
			spinInputs[1].setValue(value);
		}
		if (device.getNameString().endsWith("DACG")) {
			spinInputs[2].setValue(value);
		}
		if (device.getNameString().endsWith("CSSA")) {

			spinInputs[3].setValue(value);
		}
		if (device.getNameString().endsWith("CSSB")) {
			spinInputs[4].setValue(value);
		}

		if (device.getNameString().endsWith("AROT")) {

			spinInputs[5].setValue(value);
		}
		if (device.getNameString().endsWith("QROT")) {

			spinInputs[6].setValue(value);
		}

		if (device.getNameString().endsWith("DUCG")) {

			spinInputs[7].setValue(value);
		}

		if (device.getNameString().endsWith("KIGN")) {

			spinInputs[8].setValue(value);
		}

		if (device.getNameString().endsWith("IGST")) {

			spinInputs[9].setValue(value);
		}

		if (device.getNameString().endsWith("IGWD")) {

			spinInputs[10].setValue(value);
		}

		if (device.getNameString().endsWith("FPLL")) {

			spinInputs[11].setValue(value);
		}

		if (device.getNameString().endsWith("DPHI")) {

			spinInputs[12].setValue(value);
		}

		if (device.getNameString().endsWith("TDLY")) {

			spinInputs[13].setValue(value);
		}

		if (device.getNameString().endsWith("TFIL")) {

			spinInputs[14].setValue(value);
		}

		if (device.getNameString().endsWith("TFT")) {

			spinInputs[15].setValue(value);
		}

		if (device.getNameString().endsWith("FFA")) {

			spinInputs[16].setValue(value);
		}
		if (device.getNameString().endsWith("FFQ")) {

			spinInputs[17].setValue(value);
		}

		if (device.getNameString().endsWith("SPA")) {

			spinInputs[18].setValue(value);
		}

		if (device.getNameString().endsWith("SPQ")) {

			spinInputs[19].setValue(value);
		}

		// Slots 20 to 23 (Z_HBCT0, Z_HBCTW, Z_HBCA, Z_HBCQ) are filled only here, not in
		// reading().
		if (device.getNameString().endsWith("BCT0")) {

			spinInputs[20].setValue(value);
		}

		if (device.getNameString().endsWith("BCTW")) {

			spinInputs[21].setValue(value);
		}

		if (device.getNameString().endsWith("BCA")) {

			spinInputs[22].setValue(value);
		}

		if (device.getNameString().endsWith("BCQ")) {

			spinInputs[23].setValue(value);
		}

		if (device.getNameString().endsWith("FFRAT")) {

			spinInputs[24].setValue(value);
		}

		if (device.getNameString().endsWith("SPTAU")) {

			spinInputs[25].setValue(value);
		}

	} // end method

	/**
	 * Runs on the timer thread. For each series, a newly selected checkbox adds the series to both
	 * plots and sets its flag, a still-selected one pushes fresh DataDistribution data on each
	 * tick, and a deselected one removes the series and clears the flag. The set-point,
	 * feed-forward, forward-power and mux series also replace the single waveJob with a job on
	 * their own two devices, so only one such waveform job runs at a time.
	 */
	class Updater extends TimerTask {

		public void run() {

			// The cavity series needs no extra job: its data comes from readJob through
			// readings().
			if (displayCav.isSelected()) {

				if (plotsSelected[0] != true) {
					ampPlot.addCav();
					phasePlot.addCav();
					plotsSelected[0] = true;

				} // end if

				if (displayIQ) {

					// Series slot 0 gets I/Q or amplitude/phase data according to displayIQ, each
					// with its timestamp as text.
					ampPlot.addExData(0, dataDist.getITs().toString(), dataDist.getI());
					phasePlot.addExData(0, dataDist.getQTs().toString(), dataDist.getQ());

				} // end if(displayIQ)
				else {

					ampPlot.addExData(0, dataDist.getAmpTs().toString(), dataDist.getAmp());
					phasePlot.addExData(0, dataDist.getPhzTs().toString(), dataDist.getPhase());

				} // end else
			} // end if

			else {

				if (plotsSelected[0] == true) {
					ampPlot.removeCav();
					phasePlot.removeCav();
					plotsSelected[0] = false;
				}

			}

			// Graph Set Points
			if (displaySP.isSelected()) {

				if (plotsSelected[1] != true) {

					System.out.println("SP is Selected");

					// The previous waveform job is stopped first. If stopping throws, the new job
					// is still built and replaces the reference.
					if (waveJob != null) {
						try {
							waveJob.stop();
						} catch (AcnetException e) {

							messages.info(e.getMessage(), Color.red);

							System.out.println(e.getMessage());
						} catch (RemoteException e) {

							System.out.println(e.getMessage());
						}
					} // end if

					// re-init the job with the set point devices
					String[] temp = { waveDevices[sys - 1][0], waveDevices[sys - 1][1] };

					// The row is sys - 1, so sys 1, 2 and 3 use rows 0, 1 and 2; for example sys 2
					// gives Z:HTSPI[] and Z:HTSPQ[]. start() is called directly, without
					// startJob's waitForSetup, so the timer thread does not block on setup.
					try {

						waveJob = initJob(temp);
						waveJob.start();

					} catch (AcnetException e) {
						messages.info(Arrays.toString(temp) + e.getMessage(), Color.red);

					} catch (RemoteException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}

					ampPlot.addSP();
					phasePlot.addSP();
					plotsSelected[1] = true;
				} // end if

				ampPlot.addExData(1, dataDist.getSPITs().toString(), dataDist.getSPI());
				phasePlot.addExData(1, dataDist.getSPQTs().toString(), dataDist.getSPQ());

			} // end if(displaySP.isSelected())

			else {

				if (plotsSelected[1] == true) {
					ampPlot.removeSP();
					phasePlot.removeSP();
					plotsSelected[1] = false;
				}

			} // end else

			// Graphing feedForward
			if (displayFF.isSelected()) {

				if (plotsSelected[2] != true) {

					System.out.println("FF is Selected, get job restarted");

					if (waveJob != null) {
						try {
							waveJob.stop();
						} catch (AcnetException e) {

							messages.info(e.getMessage(), Color.red);

							System.out.println(e.getMessage());
						} catch (RemoteException e) {

							System.out.println(e.getMessage());
						}
					} // end if

					// re-init the job
					String[] temp = { waveDevices[sys - 1][2], waveDevices[sys - 1][3] };

					// Columns 2 and 3 of the system's row hold the feed-forward I/Q pair.
					try {

						waveJob = initJob(temp);
						waveJob.start();

					} catch (AcnetException e) {
						messages.info(Arrays.toString(temp) + e.getMessage(), Color.red);

					} catch (RemoteException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}

					ampPlot.addFF();
					phasePlot.addFF();
					plotsSelected[2] = true;
				} // end if

				ampPlot.addExData(2, dataDist.getFFITs().toString(), dataDist.getFFI());
				phasePlot.addExData(2, dataDist.getFFQTs().toString(), dataDist.getFFQ());
			} // end if

			else {
				if (plotsSelected[2] == true) {
					ampPlot.removeFF();
					phasePlot.removeFF();
					plotsSelected[2] = false;
				}

			} // end else

			// Graphing FP Power
			if (displayFP.isSelected()) {

				if (plotsSelected[3] != true) {
					if (waveJob != null) {
						try {
							waveJob.stop();
						} catch (AcnetException e) {

							messages.info(e.getMessage(), Color.red);

							System.out.println(e.getMessage());
						} catch (RemoteException e) {

							System.out.println(e.getMessage());
						}
					} // end if

					// re-init the job
					String[] temp = { waveDevices[sys - 1][4], waveDevices[sys - 1][5] };

					// Columns 4 and 5 hold the forward-power I/Q pair.
					try {

						waveJob = initJob(temp);
						waveJob.start();

					} catch (AcnetException e) {
						messages.info(Arrays.toString(temp) + e.getMessage(), Color.red);

					} catch (RemoteException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}

					ampPlot.addFP();
					phasePlot.addFP();
					plotsSelected[3] = true;
				} // end if

				ampPlot.addExData(3, dataDist.getFPITs().toString(), dataDist.getFPI());
				phasePlot.addExData(3, dataDist.getFPQTs().toString(), dataDist.getFPQ());

			} // end if

			else {
				if (plotsSelected[3] == true) {
					ampPlot.removeFP();
					phasePlot.removeFP();
					plotsSelected[3] = false;
				}

			} // end else

			// Reflected Power
			if (displayRP.isSelected()) {

				// Reflected power adds its series but starts no waveform job; its data comes from
				// DataDistribution's reflected-power getters only.
				if (plotsSelected[4] != true) {

					ampPlot.addRP();
					phasePlot.addRP();
					plotsSelected[4] = true;
				} // end if

				ampPlot.addExData(4, dataDist.getRPITs().toString(), dataDist.getRPI());
				phasePlot.addExData(4, dataDist.getRPQTs().toString(), dataDist.getRPQ());

			} // end if

			else {
				if (plotsSelected[4] == true) {
					ampPlot.removeRP();
					phasePlot.removeRP();
					plotsSelected[4] = false;
				}

			} // end else

			// Mux Data
			if (displayMux.isSelected()) {

				if (plotsSelected[5] != true) {
					System.out.println("displayMux with plotsSelected[5] not true");
					if (waveJob != null) {
						try {
							waveJob.stop();
						} catch (AcnetException e) {

							messages.info(e.getMessage(), Color.red);

							System.out.println(e.getMessage());
						} catch (RemoteException e) {

							System.out.println(e.getMessage());
						}
					} // end if

					// re-init the job
					String[] temp = { waveDevices[sys - 1][6], waveDevices[sys - 1][7] };

					// Columns 6 and 7 hold the two mux waveforms.
					try {

						waveJob = initJob(temp);
						waveJob.start();

					} catch (AcnetException e) {
						messages.info(Arrays.toString(temp) + e.getMessage(), Color.red);

					} catch (RemoteException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}

					ampPlot.addMux();
					phasePlot.addMux();
					plotsSelected[5] = true;
				} // end if

				ampPlot.addExData(5, dataDist.getwBTs().toString(), dataDist.getWaveA());
				phasePlot.addExData(5, dataDist.getwATs().toString(), dataDist.getWaveB());

			} // end if

			else {
				if (plotsSelected[5] == true) {
					System.out.println("displayMux with plotsSelected[5] true");
					ampPlot.removeMux();
					phasePlot.removeMux();
					plotsSelected[5] = false;
				}

			} // end else

			// just add the waveform result to the text field
			waveText[1].setText(
					new Double(dataDist.getQ(((Integer) waveSpinners[1].getValue()).intValue())).toString());

		}

	}

	/**
	 * Setting completions are not acted on; results are handled in setting().
	 */
	public void settingComplete(WhatDaq arg0, int arg1, int arg2, Date arg3, CollectionContext arg4) {

	} // end settingComplete(WhatDaq arg0, int arg1, int arg2, Date arg3,
		// CollectionContext arg4)

	// __________________________________________________________________
	public void daeException(Exception exception) {

	} // end daeException(Exception exception)

	/**
	 * Status 2 builds and starts a fresh readJob on the current readDevice, so a system chosen
	 * before the outage is kept. Any other status stops readJob. setJob, waveJob and the knob job
	 * are not touched here.
	 */
	public void daeStatusChange(short oldStatus, short newStatus) {

		if (newStatus == 2) {

			try {
				readJob = initJob(readDevice);
				startJob(readJob);

			} catch (AcnetException e) {
				messages.info("Error in readJob =" + e.getMessage(), Color.red);

			} // end catch
			catch (Exception e) {
				e.printStackTrace();
			} // end catch
		} // end if

		else if (newStatus != 2) {

			stopJob(readJob);
		} // end else
	} // end daeStatusChange(short oldStatus, short newStatus)

	/**
	 * 0 shows off in green and 1 shows on in red; any other state leaves the label unchanged. The
	 * same scheme is used by setFBInd, setCWInd, setBPInd and setDSInd.
	 */
	public static void setFFInd(int state) {

		switch (state) {
			case 0:
				ffInd.setText("Feed-Forward Off");
				ffInd.setForeground(Color.green);
				break;

			case 1:
				ffInd.setText("Feed-Forward On");
				ffInd.setForeground(Color.red);
				break;
		}

	}

	/**
	 * Uses Color.green for off, while the FB switch listener uses mygreen.
	 */
	public static void setFBInd(int state) {

		switch (state) {
			case 0:
				feInd.setText("Feedback Off");
				feInd.setForeground(Color.green);
				break;

			case 1:
				feInd.setText("Feedback On");
				feInd.setForeground(Color.red);
				break;
		}

	}

	/**
	 * Same two-state scheme, applied to cwInd.
	 */
	public static void setCWInd(int state) {

		switch (state) {
			case 0:
				cwInd.setText("Feed-Forward Off");
				cwInd.setForeground(Color.green);
				break;

			case 1:
				cwInd.setText("Feed-Forward On");
				cwInd.setForeground(Color.red);
				break;
		}

	}

	/**
	 * Same two-state scheme, applied to bpInd.
	 */
	public static void setBPInd(int state) {

		switch (state) {
			case 0:
				bpInd.setText("bypass Off");
				bpInd.setForeground(Color.green);
				break;

			case 1:
				bpInd.setText("bypass On");
				bpInd.setForeground(Color.red);
				break;
		}

	}

	/**
	 * Same two-state scheme, applied to dsInd.
	 */
	public static void setDSInd(int state) {

		switch (state) {
			case 0:
				dsInd.setText("Disturbance Off");
				dsInd.setForeground(Color.green);
				break;

			case 1:
				dsInd.setText("Disturbance On");
				dsInd.setForeground(Color.red);
				break;
		}

	}

	/**
	 * Shows the raw state number in green, for any value.
	 */
	public static void setDMInd(int state) {

		dmInd.setText(new Integer(state).toString());

		dmInd.setForeground(Color.green);

	}

	// Beam compensation indicator
	public static void setbcInd(int state) {

		// Toggles only when the outline colour disagrees with the requested state. State 1 with a
		// red outline toggles to green, and state 0 with a green outline toggles to red; a
		// matching colour is left as it is. bcInd must already exist, i.e. makeControlPanel must
		// have run.
		switch (state) {
			case 0:
				if (bcInd.getColor().equals(Color.green)) {
					bcInd.toggleColor();
				}

				break;
			case 1:

				if (bcInd.getColor().equals(Color.red)) {
					bcInd.toggleColor();
				}

				break;
		}

	}

}
