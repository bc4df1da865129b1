/*
 * Builds the window for running slit emittance scans and shows scan settings, live readings and
 * messages while a scan runs. The constructor lays out the panels, attaches the button listeners
 * and starts two data-acquisition jobs that repeat every 1000 ms. Their results come back through
 * the reading, readings and setting callbacks, which route each value by device index into the
 * shared static DataBuffer and the display labels. A Start click takes the next scan number from
 * the database, sends a start setting and waits on a pool thread until the buffered slit status is
 * 8 or 10. It then stores a header record and submits a Scanner to the same pool. Most scan state
 * (the scanner, flags, buffers, indicator labels and message window) is static, so static helpers
 * such as setFirstStep and displayMessage only work after the constructor has created those
 * objects.
 */
package gov.velvetro.controls.applications.hinsEmittance;

import gov.velvetro.controls.acnet.AcnetError;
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
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.DaeConnectionListener;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

// HINS emittance scan application
// this is the top level  window and basically just gives the user the ability
// to start a slit scan and to see the results as they come in
public class HinsEmittance extends JControlsFrame implements
		ReadingArrayCallback, ReadingCallback, SettingCallback,
		DaeConnectionListener, DbServer.Constants, SettingCompleteCallback,
		ChangeListener {

	private static final long serialVersionUID = 1L;

	/**
	 * The Configure Scan button creates a new expert window on each click, filled from the
	 * buffered settings; dispose closes only the most recent one.
	 */
	private ExpertInputs inputs;
	// threads for scanning slit- pauses and restarts scan
	public static Scanner scan;
	/**
	 * Holds the PauseScans task that the Pause button last built. The listener replaces it only
	 * while a horizontal or vertical scan flag is set, and submits whatever instance it holds.
	 */
	private static PauseScans pause;
	/**
	 * Holds the ResumeScan task from the Resume button, under the same
	 * replace-only-while-a-flag-is-set rule as pause.
	 */
	private static ResumeScan resume;

	// stores the header record of each scan
	private static HeaderStorer emitScanHeaderStorer;

	// number of the current scan
	private static int emittanceScanNumber;

	// booleans to determine if a horizontal or vertical scan is in progress
	private static boolean horzEmitScan, vertEmitScan;

	// booleans to determine if a horizontal or vertical wire scan is in
	// progress?
	private static boolean horzWireScan, vertWireScan;

	// names of scalar devices read continuously
	private String[] readNames = { "H:S1PPOS", "H_S1SPOS", "H_S1SSYZ",
			"H:S1SSTA", "H:S1HCNT", "H:S1VCNT", "H:EHSSTA", "H:EVSSTA",
			"H:S1DCNT", "H:S1MLOC", "H_EHSPOS", "H_EHSSYZ", "H:EHPPOS",
			"H_EVSPOS", "H:EVPPOS", "H_EVSSYZ", "H_EHNSTP", "H_EVNSTP",
			"H_S1NSTP", "H_S1NSHO", "H_S1NAVG", "H_S1AVGI", "H_S1AVGT",
			"H:EHMLOC", "H:EVMLOC" };

	// names of array devices read continuously - S1, EH and EV
	private String[] s1ArrayNames = { "H:S1RST1[]", "H:S1RST2[]", "H:S1RST3[]",
			"H:S1POT[]", "H:S1LOC[]", "H:S1CNT1[]", "H:S1CNT2[]",
			"H:S1CNT3[]", "H:S1RMS1[]", "H:S1RMS2[]", "H:S1RMS3[]",
			"H:S1AMP1[]", "H:S1AMP2[]", "H:S1AMP3[]", "H:EHPOT[]", "H:EHLOC[]",
			"H:EVPOT[]", "H:EVLOC[]", "H:S1BEAM[]" };

	/**
	 * Start value sent to the start device with each scan. It begins at 1 and is changed only
	 * through setFirstStep, which also stores it in buffer slot 13 and shows it.
	 */
	private static int firstStep;

	/**
	 * Static so that getHorV and the callbacks can read the chosen plane. Both buttons are in one
	 * ButtonGroup, and Horz is selected at startup.
	 */
	private static JRadioButton horzEmit, vertEmit;
	private JButton startButton, abortButton, pauseButton, resumeButton,
			viewFiles, config_scan;

	// labels to display settings and readings
	private JLabel slitStartReading, slitStepsReading, slitStepSizeReading,
			sliceSelector;
	private JLabel wirePosReading, slitPosReading, wireStartReading,
			wireStepsReading, wireStepSizeReading, slitLocReading,
			slitLocLabel;
	private JLabel wireSlicesReading, wireSliceWidthReading, wireAvgReading,
			firstSlice, noSlices, wireLocReading;
	/**
	 * Static so that the static setters below can update these labels from other classes.
	 */
	private static JLabel startingSliceInput, firstStepInput,
			selectedSliceInput, wireScanIndicator, slitMovingIndicator,
			noSlicesInput;
	private JComboBox sliceChooser;

	// DAQ jobs to read slit and bpms continuously, and to read arrays
	private DaqJob readJob, arrayJob;

	// default accapy settings for devices
	private double[] defaultSettings = new double[15];

	// display for messages to user
	private static ApplicationMessageWindow messageWindow;

	// green color for readings
	private final Color myGreen = new Color(0, 208, 128);

	/**
	 * A '#' integer part prints no leading zero, so 1.5 shows as "1.500" and 0.25 as ".250".
	 */
	private final DecimalFormat myFormat = new DecimalFormat("#.000");


	// class for keeping track of readings and settings
	public static DataBuffer myBuffer;
	public static ScanDataBuffer myScanBuffer;

	// plotting class
	public static EmittancePlot plot = new EmittancePlot();

	/**
	 * Initialises the application framework with the command-line arguments before the frame is
	 * built, because the constructor asks ApplicationManager for data-acquisition users when it
	 * creates its jobs.
	 */
	public static void main(String[] args) {
		ApplicationManager.init(args);

		new HinsEmittance();
	}

	/**
	 * Overrides the frame's jbInit only to set the window title.
	 */
	@Override
	protected void jbInit() throws Exception {
		setTitle("HinsEmittance");
	}

	/**
	 * The construction order matters. The buffer is created before any job starts, because the
	 * callbacks write into it. The message window is created before the jobs are set up, because
	 * startJob and every callback report errors through it.
	 */
	public HinsEmittance() {

		setMinimumSize(new Dimension(1000, 850));
		// Registers a UI delegate class name under a UI id, so that Swing can build any component
		// that asks for that id.
		UIManager.put("FermiTextAreaUI",
				"gov.velvetro.controls.tools.dialogs.UI.BasicFermiJTextAreaUI");

		// quit program when close button is pressed
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

		// These start as a horizontal scan, matching the Horz radio button that is selected below.
		vertEmitScan = false;
		horzEmitScan = true;

		// Matches the "1.0" text first shown in firstStepInput.
		firstStep = 1;

		// three main panels
		// buttons, settings of scan, and display of results
		JPanel buttonPanel = new JPanel();
		JPanel settingPanel = new JPanel();
		settingPanel.setMinimumSize(new Dimension(160, 200));
		JPanel plotPanel = new JPanel();
		plotPanel.setMinimumSize(new Dimension(800, 550));

		// label to indicate when a wire scan is occurring
		wireScanIndicator = new JLabel("Wire Scanning");
		// This label stays hidden until setWireScanIndicator is called with true.
		wireScanIndicator.setForeground(Color.red);
		wireScanIndicator.setVisible(false);

		// label to indicate if slit is moving or not
		slitMovingIndicator = new JLabel("Slit Moving");
		// The reading callback shows or hides this label from the slit status values.
		slitMovingIndicator.setForeground(Color.red);
		slitMovingIndicator.setVisible(false);

		// One header storer is reused by every scan. Each start calls setupHeaderStorer and then
		// run on it.
		emitScanHeaderStorer = new HeaderStorer();

		startButton = new JButton("Start");
		abortButton = new JButton("Abort");
		pauseButton = new JButton("Pause");
		resumeButton = new JButton("Resume");
		horzEmit = new JRadioButton("Horz");
		horzEmit.setSelected(true);
		vertEmit = new JRadioButton("Vert");
		viewFiles = new JButton("Plot Files");
		config_scan = new JButton("Configure Scan");
		JButton quit = new JButton("Quit");

		// The group keeps Horz and Vert mutually exclusive, so the start listener runs at most one
		// plane branch per click.
		ButtonGroup type = new ButtonGroup();
		type.add(horzEmit);
		type.add(vertEmit);
		buttonPanel.add(horzEmit);
		buttonPanel.add(vertEmit);
		buttonPanel.add(startButton);
		buttonPanel.add(abortButton);
		buttonPanel.add(pauseButton);
		buttonPanel.add(resumeButton);
		buttonPanel.add(config_scan);
		buttonPanel.add(viewFiles);
		buttonPanel.add(quit);

		JLabel slitStart = new JLabel("Slit Start:  ", SwingConstants.RIGHT);
		slitStartReading = new JLabel("0.0", SwingConstants.CENTER);
		slitStartReading.setForeground(myGreen);

		JLabel slitSteps = new JLabel("Slit Steps:  ", SwingConstants.RIGHT);
		slitStepsReading = new JLabel("0.0", SwingConstants.CENTER);
		slitStepsReading.setForeground(myGreen);

		JLabel wireStart = new JLabel("Wire Start:  ", SwingConstants.RIGHT);
		wireStartReading = new JLabel("0.0", SwingConstants.CENTER);
		wireStartReading.setForeground(myGreen);

		JLabel wireSteps = new JLabel("Wire Steps:  ", SwingConstants.RIGHT);
		wireStepsReading = new JLabel("0.0", SwingConstants.CENTER);
		wireStepsReading.setForeground(myGreen);

		JLabel slitStepSize = new JLabel("Slit Step Size:  ",
				SwingConstants.RIGHT);
		slitStepSizeReading = new JLabel("0.0", SwingConstants.CENTER);
		slitStepSizeReading.setForeground(myGreen);

		JLabel startingStep = new JLabel("Starting Step:",
				SwingConstants.RIGHT);
		firstStepInput = new JLabel("1.0", SwingConstants.CENTER);
		firstStepInput.setForeground(myGreen);

		JLabel wireStepSize = new JLabel("Wire Step Size:  ",
				SwingConstants.RIGHT);
		wireStepSizeReading = new JLabel("0.0", SwingConstants.CENTER);
		wireStepSizeReading.setForeground(myGreen);

		JLabel wireSlices = new JLabel("Wire Slices:  ", SwingConstants.RIGHT);
		wireSlicesReading = new JLabel("0.0", SwingConstants.CENTER);
		wireSlicesReading.setForeground(myGreen);

		JLabel wireSliceWidth = new JLabel("Wire Slice Width:  ",
				SwingConstants.RIGHT);
		wireSliceWidthReading = new JLabel("0.0", SwingConstants.CENTER);
		wireSliceWidthReading.setForeground(myGreen);

		JLabel wireAvg = new JLabel("Wire Time to Avg:  ", SwingConstants.RIGHT);
		wireAvgReading = new JLabel("0.0", SwingConstants.CENTER);
		wireAvgReading.setForeground(myGreen);

		JLabel wirePos = new JLabel("Wire Pos:    ", SwingConstants.RIGHT);
		wirePosReading = new JLabel("0.0", SwingConstants.CENTER);
		wirePosReading.setForeground(myGreen);

		new JLabel("Wire Loc:    ", SwingConstants.RIGHT);
		wireLocReading = new JLabel("0.0", SwingConstants.CENTER);
		wireLocReading.setForeground(myGreen);

		JLabel slitPos = new JLabel("Slit Pos:    ", SwingConstants.RIGHT);
		slitPosReading = new JLabel("0.0", SwingConstants.CENTER);
		slitPosReading.setForeground(myGreen);

		JLabel wireLocLabel = new JLabel("Wire Loc:    ", SwingConstants.RIGHT);
		slitLocLabel = new JLabel("Slit Loc:    ", SwingConstants.RIGHT);
		slitLocReading = new JLabel("0.0", SwingConstants.CENTER);
		slitLocReading.setForeground(myGreen);

		firstSlice = new JLabel("first slice:  ", SwingConstants.RIGHT);
		startingSliceInput = new JLabel("0.0", SwingConstants.CENTER);
		startingSliceInput.setForeground(myGreen);

		selectedSliceInput = new JLabel("0.0", SwingConstants.CENTER);
		selectedSliceInput.setForeground(myGreen);

		noSlices = new JLabel("# of slices:  ", SwingConstants.RIGHT);
		noSlicesInput = new JLabel("0.0", SwingConstants.CENTER);
		noSlicesInput.setForeground(myGreen);

		// Each label box is paired with a reading box in one horizontal box. The n-th label lines
		// up with the n-th reading, so the order in which items are added to each pair must match.
		Box wireBox = Box.createHorizontalBox();
		Box slitBox = Box.createHorizontalBox();
		Box posBox = Box.createHorizontalBox();

		Box slitLabelBox = Box.createVerticalBox();
		Box slitReadingBox = Box.createVerticalBox();
		Box wireLabelBox = Box.createVerticalBox();
		Box wireReadingBox = Box.createVerticalBox();
		Box posLabelBox = Box.createVerticalBox();
		Box posReadingBox = Box.createVerticalBox();
		Box indicator = Box.createVerticalBox();

		wireBox.add(wireLabelBox);
		wireBox.add(wireReadingBox);
		slitBox.add(slitLabelBox);
		slitBox.add(slitReadingBox);

		posBox.add(posLabelBox);
		posBox.add(posReadingBox);

		indicator.add(posBox);
		indicator.add(wireScanIndicator);
		indicator.add(slitMovingIndicator);

		wireBox.setBorder(BorderFactory.createTitledBorder("wire settings"));
		slitBox.setBorder(BorderFactory.createTitledBorder("scan settings"));
		indicator.setBorder(BorderFactory.createTitledBorder("readings"));

		// Three rows of equal height: wire settings, scan settings, then readings with the
		// indicators.
		settingPanel.setLayout(new GridLayout(3, 1));

		settingPanel.add(wireBox);
		settingPanel.add(slitBox);
		settingPanel.add(indicator);

		slitLabelBox.add(slitStart);
		slitReadingBox.add(slitStartReading);
		slitLabelBox.add(slitSteps);
		slitReadingBox.add(slitStepsReading);
		slitLabelBox.add(startingStep);
		slitReadingBox.add(firstStepInput);

		wireLabelBox.add(wireStart);
		wireReadingBox.add(wireStartReading);
		wireLabelBox.add(wireSteps);
		wireReadingBox.add(wireStepsReading);
		// Slit step size is added to the slit boxes, after Starting Step, even though it sits
		// among the wire rows here.
		slitLabelBox.add(slitStepSize);
		slitReadingBox.add(slitStepSizeReading);
		wireLabelBox.add(wireStepSize);
		wireReadingBox.add(wireStepSizeReading);
		wireLabelBox.add(wireSlices);
		wireReadingBox.add(wireSlicesReading);
		wireLabelBox.add(wireSliceWidth);
		wireReadingBox.add(wireSliceWidthReading);

		posLabelBox.add(wirePos);
		posLabelBox.add(wireLocLabel);
		posLabelBox.add(slitPos);
		posLabelBox.add(slitLocLabel);

		posReadingBox.add(wirePosReading);
		posReadingBox.add(wireLocReading);
		posReadingBox.add(slitPosReading);
		posReadingBox.add(slitLocReading);

		posBox.add(posLabelBox);
		posBox.add(posReadingBox);

		wireLabelBox.add(wireAvg);
		wireReadingBox.add(wireAvgReading);

		// The settings column is on the left and the plot panel on the right. Their minimum sizes
		// limit how far the divider can be dragged.
		JSplitPane centerPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		centerPane.setLeftComponent(settingPanel);
		centerPane.setRightComponent(plotPanel);
		plotPanel.add(plot);

		// Created before the jobs start further down, because the reading, readings and setting
		// callbacks store their values here.
		myBuffer = new DataBuffer();

		// action performed by the quit button.
		// closes all DAQ jobs and frees up the DAQ Connections
		ActionListener NormalQuitAction = new ActionListener() {
			// Calls this class's dispose, which stops both read jobs and closes database
			// connections before the window goes away.
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		};

		quit.addActionListener(NormalQuitAction);

		ActionListener viewFilesAction = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Opens a separate window for plotting saved scan files.
				new Viewer();
			}
		};

		// view data files used for emittance scans
		viewFiles.addActionListener(viewFilesAction);

		ActionListener ConfigureMe = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Replaces the array allocated at construction with the buffer's current settings,
				// so that each new expert window starts from the latest values.
				defaultSettings = myBuffer.getSettings();
				inputs = new ExpertInputs(defaultSettings);
			}
		};

		// create an expert input
		config_scan.addActionListener(ConfigureMe);

		// Scanner, PauseScans, ResumeScan and Start's wait for the slit all run on threads from
		// this cached pool, never on the Swing thread.
		final ExecutorService ex = Executors.newCachedThreadPool();

		// The scan number is one more than the highest stored scan_id, so it is 1 when the lookup
		// fails and returns 0. The cached pool creates threads on demand, so a running Scanner
		// does not hold up a later pause, resume or start task.
		ActionListener startEmanationScan = new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				// check what last scan number was to increase by 1 for next
				// scan
				emittanceScanNumber = getLastEmitScanNumber() + 1;
				String desc = JOptionPane.showInputDialog("File Description");
				DateFormat defaultDate = DateFormat.getDateInstance(DateFormat.SHORT);
				DateFormat shortTime = DateFormat.getTimeInstance(DateFormat.SHORT);
				// The description is the short date and short time in the default locale,
				// separated by a space, taken at the moment of the click.
				String idate = new String(defaultDate
						.format(new java.util.Date()).toString()
						+ " "
						+ shortTime.format(new java.util.Date()));

				// The two radio buttons share one ButtonGroup, so at most one of these two
				// branches runs per click. The choice is read here, and the rest runs on the pool.
				final boolean horz = horzEmit.isSelected(), vert = vertEmit.isSelected();
				// The 1000 ms sleeps below run here rather than in the listener, so the Swing
				// event thread stays free while the slit settles.
				ex.submit(new Runnable() {
				public void run() {
				if (horz) {

					// Sends firstStep as the setting of the horizontal start device, with length 2
					// and offset 0. startJob returns after the job is set up, and settingComplete
					// later marks scan status 0 as active.
					startJob(initSetJob("H_EHSTRT", firstStep, 2, 0));

					// This loop runs on a pool thread and only exits once reading() has stored
					// status 8 or 10 for index 0. It sleeps 1000 ms per
					// pass, and readJob refreshes that status every 1000 ms. Other status values,
					// including 12, keep it waiting.
					while ((myBuffer.getSlitStatus(0) != 8)
							&& (myBuffer.getSlitStatus(0) != 10)) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e1) {
							messageWindow.info("problem: " + e1.getMessage(),
									Color.red);
							e1.printStackTrace();
						}
						messageWindow.info("waiting for slit to stop",
								Color.cyan);
					}

					// Index 0 marks the header as horizontal. The settings snapshot is taken only
					// after the slit has reported that it stopped.
					emitScanHeaderStorer.setupHeaderStorer(
							emittanceScanNumber, desc, idate, 0,
							myBuffer.getSettings());
					emitScanHeaderStorer.run();

					// The Scanner gets true for horizontal and the next file ID. That ID is
					// MAX(file_id)+1, or -1 if the query fails.
					scan = new Scanner(emittanceScanNumber, true,
							getNextFileID());
					horzEmitScan = true;
					vertEmitScan = false;
					// Clears any abort flag left set by an earlier Abort before this Scanner is
					// submitted.
					myBuffer.setScanAborted(false);
					ex.submit(scan);

				}

				if (vert) {
					// This mirrors the horizontal branch using the vertical start device, slit
					// status index 1, header index 1 and false for the Scanner plane.
					startJob(initSetJob("H_EVSTRT", firstStep, 2, 0));

					while ((myBuffer.getSlitStatus(1) != 8)
							&& (myBuffer.getSlitStatus(1) != 10)) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e1) {
							messageWindow.info("problem: " + e1.getMessage(),
									Color.red);
							e1.printStackTrace();
						}
						messageWindow.info("waiting for slit to stop",
								Color.cyan);
					}

					emitScanHeaderStorer.setupHeaderStorer(
							emittanceScanNumber, desc, idate, 1,
							myBuffer.getSettings());
					emitScanHeaderStorer.run();

					scan = new Scanner(emittanceScanNumber, false,
							getNextFileID());
					vertEmitScan = true;
					horzEmitScan = false;

					myBuffer.setScanAborted(false);
					ex.submit(scan);

				}
				}
				});

			}

		};

		startButton.addActionListener(startEmanationScan);

		// this button aborts an emittance scan when called.
		ActionListener abortEverything = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// abort either horz or vertical scan.
				// tell the scanning thread to stop the scan
				if (scan != null) {
					// The shared abort flag is set before any per-plane step. scan is non-null
					// once any scan has been started, even one that has already finished.
					myBuffer.setScanAborted(true);
					if (horzEmitScan) {
						horzEmitScan = false;
						// Each plane's abort follows the same order: clear the plane flag, send 1
						// to the abort device, mark that plane's scan status inactive, then tell
						// the Scanner to abort that plane index.
						startJob(initSetJob("H_EHABOT", 1, 2, 0));
						myBuffer.setScanStatus(0, false);
						messageWindow.info("Aborting scan of Hz emittance",
								Color.cyan);
						System.out.println("Aborting scan of horz emittance");
						scan.abort(0);

					}
					if (vertEmitScan) {
						vertEmitScan = false;
						startJob(initSetJob("H_EVABOT", 1, 2, 0));
						myBuffer.setScanStatus(1, false);
						messageWindow.info("Aborting scan of Vt emittance",
								Color.cyan);
						scan.abort(1);
						System.out.println("Aborting scan of vert emittance");

					}

				}

				else {
					messageWindow.info("no scan to abort", Color.cyan);
				}

			}
		};

		abortButton.addActionListener(abortEverything);

		// pause a scan in progress.
		ActionListener pauseEverything = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A pause is queued only if a scan has been started at least once; otherwise the
				// user gets a message.
				if (scan != null) {
					if (horzEmitScan || vertEmitScan) {
						pause = new PauseScans();
					}
					ex.submit(pause);
				} else {
					messageWindow.info("no scan to pause", Color.cyan);
				}

			}
		};

		pauseButton.addActionListener(pauseEverything);

		// resume a scan if its paused.
		ActionListener resumeEverything = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Resume follows the same checks as pause and runs its task on the shared pool.
				if (scan != null) {
					if (horzEmitScan || vertEmitScan) {
						resume = new ResumeScan();
					}
					ex.submit(resume);
				} else {
					messageWindow.info("no scan to resume", Color.cyan);
				}

			}
		};

		resumeButton.addActionListener(resumeEverything);

		JPanel messagePanel = new JPanel();
		// Created before the job setup below, because failures there are reported in this window.
		messageWindow = new ApplicationMessageWindow(5, 110);
		messageWindow.setBackground(Color.black);
		messagePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory
				.createLineBorder(Color.blue), "Messages", 2, 0));
		messagePanel.add(messageWindow, BorderLayout.CENTER);

		// Both jobs repeat every 1000 ms. A failure at any step skips the rest of this block, but
		// the window still opens.
		try {
			arrayJob = initJob(s1ArrayNames);
			readJob = initJob(readNames);
			startJob(arrayJob);
			startJob(readJob);
		} catch (Exception e) {
			messageWindow.info(" error setting up jobs "
					+ e.getMessage(), Color.red);
			e.printStackTrace();
		}

		// The Timer runs Updater on its own thread, first after 1000 ms and then every 1500 ms.
		Timer displayTimer = new Timer();
		Updater updater = new Updater();
		displayTimer.schedule(updater, 1000, 1500);

		// Buttons go at the top, the split pane in the centre and messages at the bottom. pack
		// sizes the frame from these, subject to the 1000 by 850 minimum set above.
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(buttonPanel, BorderLayout.NORTH);
		getContentPane().add(centerPane, BorderLayout.CENTER);
		getContentPane().add(messagePanel, BorderLayout.SOUTH);
		pack();

	}

	/**
	 * Builds a read job that repeats every 1000 ms, with one device entry for each name in order.
	 * Results go to a DelegatingCallbackDisposition wrapping this frame, which implements the
	 * reading callbacks. It throws before building anything if no data-acquisition user is
	 * available.
	 */
	public DaqJob initJob(String[] device) throws Exception {
		DaqUser user = (DaqUser) ApplicationManager.getDaqUser(true);
		if (user == null) {
			throw new Exception("connection is unavailable");
		}

		AcceleratorDevicesItem item = new AcceleratorDevicesItem();
		for (int i = 0; i < device.length; i++) {
			item.addDevice(new AcceleratorDevice(device[i]));
		}

		AcceleratorSource from = new AcceleratorSource();
		DelegatingCallbackDisposition to = new DelegatingCallbackDisposition(
				this);
		DeltaTimeEvent event = new DeltaTimeEvent(1000);

		DaqJobControl control = new DaqJobControl();

		return new DaqJob(from, to, item, event, user, control);
	}

	// one shot job to read devices
	public DaqJob initOneShotJob(String[] device) throws Exception {
		// Same as initJob, except that the job fires once right away instead of every 1000 ms.
		DaqUser user = (DaqUser) ApplicationManager.getDaqUser(true);
		if (user == null) {
			throw new Exception("connection is unavailable");
		}

		AcceleratorDevicesItem item = new AcceleratorDevicesItem();
		for (int i = 0; i < device.length; i++) {
			item.addDevice(new AcceleratorDevice(device[i]));
		}

		AcceleratorSource from = new AcceleratorSource();
		DelegatingCallbackDisposition to = new DelegatingCallbackDisposition(
				this);
		OnceImmediateEvent event = new OnceImmediateEvent();

		DaqJobControl control = new DaqJobControl();

		return new DaqJob(from, to, item, event, user, control);
	}

	/**
	 * Chooses each device's length from its name: names containing "RST" use lengths[0], names
	 * containing "DBF" use lengths[1], and all others use lengths[2]. For example, "H:S1RST1[]"
	 * gets lengths[0] and "H:S1POT[]" gets lengths[2]. lengths must therefore have three entries
	 * whenever a name falls through to the last case.
	 */
	public DaqJob initArrayJob(String[] device, int[] lengths) throws Exception {
		DaqUser user = (DaqUser) ApplicationManager.getDaqUser();
		if (user == null) {
			throw new Exception("connection is unavailable");
		}

		AcceleratorDevicesItem item = new AcceleratorDevicesItem();

		for (int i = 0; i < device.length; i++) {
			if (device[i].contains("RST")) {
				item.addDevice(new AcceleratorDevice(device[i],
						12, lengths[0], 0));
			} else if (device[i].contains("DBF")) {
				item.addDevice(new AcceleratorDevice(device[i],
						12, lengths[1], 0));
			} else {
				item.addDevice(new AcceleratorDevice(device[i],
						12, lengths[2], 0));
			}

		}

		AcceleratorSource from = new AcceleratorSource();
		DelegatingCallbackDisposition to = new DelegatingCallbackDisposition(
				this);
		DeltaTimeEvent event = new DeltaTimeEvent(1000);

		DaqJobControl control = new DaqJobControl();

		return new DaqJob(from, to, item, event, user, control);
	}

	// one shot job to set one device
	public DaqJob initSetJob(String setdevice, int setting, int length,
			int offset) {
		// Builds a one-shot setting job. The integer setting is boxed as a Double and sent to the
		// device with the given length and offset, so initSetJob("H_EHABOT", 1, 2, 0) sends 1.0.
		// The data source is built from this frame.
		DaqUser user = (DaqUser) ApplicationManager.getDaeSupport().getDaqUser();

		AcceleratorDevicesItem item = new AcceleratorDevicesItem();

		item.addDevice(new AcceleratorDevice(setdevice,
				13, length, offset,
				new SettingHolder(new Double(setting))));

		DataSource from = new UserSettingSource(this);
		AcceleratorDisposition to = new AcceleratorDisposition();
		OnceImmediateEvent event = new OnceImmediateEvent();
		DaqJobControl control = new DaqJobControl();
		return new DaqJob(from, to, item, event, user, control);
	}

	/**
	 * Same as the single-device form, except that every named device gets the same setting, length
	 * and offset.
	 */
	public DaqJob initSetJob(String[] setdevices, int setting, int length,
			int offset) {
		DaqUser user = (DaqUser) ApplicationManager.getDaeSupport().getDaqUser();

		AcceleratorDevicesItem item = new AcceleratorDevicesItem();

		for (int i = 0; i < setdevices.length; i++) {
			item.addDevice(new AcceleratorDevice(setdevices[i],
					13, length, offset,
					new SettingHolder(new Double(setting))));
		}

		DataSource from = new UserSettingSource(this);
		AcceleratorDisposition to = new AcceleratorDisposition();
		OnceImmediateEvent event = new OnceImmediateEvent();

		DaqJobControl control = new DaqJobControl();

		return new DaqJob(from, to, item, event, user, control);
	}

	class Updater extends TimerTask {

		public void run() {
		}
	}

	/**
	 * Array callback. Error 0 means the values are stored; any other code is shown as text in red.
	 * Each device index picks a buffer method and slot. For example, 227197 calls setAvgs(0, 1)
	 * and 227200 calls setAvgs(2, 0). Indexes not listed only produce a message.
	 */
	public void readings(WhatDaq device, int index, int error, Date timestamp,
			CollectionContext context, double[] settings) {

		if (error == 0) {

			switch (device.getDeviceIndex()) {
			case (245318):
				myBuffer.setSlitPotReadings(0, settings);
				break;
			case (245319):
				myBuffer.setSlitLocations(0, settings);
				break;
			case (245327):
				myBuffer.setSlitPotReadings(1, settings);
				break;
			case (245328):
				myBuffer.setSlitLocations(1, settings);
				break;
			case (243180):
				myBuffer.setPotReadings(settings);
				break;
			case (243181):
				myBuffer.setLocations(settings);
				break;
			case (227196):
				myBuffer.setAvgs(0, 0, settings);
				break;
			case (227197):
				myBuffer.setAvgs(0, 1, settings);
				break;
			case (227198):
				myBuffer.setAvgs(0, 2, settings);
				break;
			case (227200):
				myBuffer.setAvgs(2, 0, settings);
				break;
			case (227201):
				myBuffer.setAvgs(2, 1, settings);
				break;
			case (227202):
				myBuffer.setAvgs(2, 2, settings);
				break;
			case (227192):
				myBuffer.setAvgs(1, 0, settings);
				break;
			case (227193):
				myBuffer.setAvgs(1, 1, settings);
				break;
			case (227194):
				myBuffer.setAvgs(1, 2, settings);
				break;
			case (227195):
				myBuffer.updatePlotsData(0, settings);
				break;
			case (227191):
				myBuffer.updatePlotsData(1, settings);
				break;
			case (227199):
				myBuffer.updatePlotsData(2, settings);
				break;
			case (244658):
				myBuffer.setBeamData(settings);
				break;
			default:
				messageWindow.info(device.getDeviceName()
						+ " reading not routed?", Color.cyan);
			}

		} else {
			messageWindow.info(device.getDeviceName() + " error = "
					+ AcnetError.getText(error), Color.red);
		}

	}

	// start a job and wait for it to set up
	public void startJob(DaqJob anyJob) {
		// Blocks until the job reports that it is set up. Exceptions are shown but not rethrown,
		// so a caller such as the start task goes on even if the setting failed to start.
		try {
			anyJob.start();
			anyJob.waitForSetup();
		} catch (Exception e) {
			messageWindow.info("exception =" + e, Color.red);
		}
	}

	// stop a job that is not terminated
	public void stopJob(DaqJob ajob) {
		// Stops the job only if it still exists. Errors go to standard output and to the message
		// window.
		try {
			if (ajob.stillExists()) {
				ajob.stop();
			}
		} catch (Exception e) {
			System.out.println("exception stopping job " + e.getMessage());
			messageWindow.info(e.getMessage(), Color.red);
		}
	}

	/**
	 * Returns the Horz button's state; because of the shared group, false means Vert is chosen.
	 */
	public static boolean getHorV() {
		if (horzEmit.isSelected()) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Stops both read jobs first so that no further callbacks write into the window, then closes
	 * any expert window and the database connections, and only then disposes the frame. The close
	 * button also reaches this method through DISPOSE_ON_CLOSE.
	 */
	public void dispose() {
		// stop queries
		stopJob(arrayJob);

		stopJob(readJob);

		if (inputs != null) {
			inputs.close();
		}

		// close database connections
		safeClose();

		super.dispose();
	}

	/**
	 * Returns the highest scan_id in the header table, or 0 when the query throws an SQLException.
	 */
	public int getLastEmitScanNumber() {
		int fileID = 0;

		try {

			CachedResultSet scanNumber = ADBS
					.executeQuery("SELECT MAX(scan_id) FROM apvdb.emituser.hins_emScan_header ");

			scanNumber.next();
			fileID = scanNumber.getInt(1);

		} catch (SQLException e) {
			messageWindow.info("Database SQL error = " + e.getMessage(),
					Color.red);
		}
		return fileID;
	}

	/**
	 * Static, so it works only after the constructor has created myBuffer and firstStepInput. For
	 * example, step 5 stores 5.0 in buffer slot 13 and the label shows "5", not the "1.0" it
	 * started with.
	 */
	public static void setFirstStep(int step) {
		firstStep = step;
		myBuffer.setSettings(13, new Double(firstStep));
		firstStepInput.setText(new Integer(firstStep).toString());
	}

	public void stateChanged(ChangeEvent e) {

	}

	/**
	 * Only a start setting marks a plane's scan as active. Names containing EHSTRT set index 0 and
	 * names containing EVSTRT set index 1, while the abort devices match neither.
	 */
	public void settingComplete(WhatDaq device, int index, int error,
			Date timestamp, CollectionContext context) {
		if (device.getNameString().contains("EHSTRT")) {
			myBuffer.setScanStatus(0, true);
		}
		if (device.getNameString().contains("EVSTRT")) {
			myBuffer.setScanStatus(1, true);
		}

	}

	public void daeStatusChange(short oldStatus, short newStatus) {

	}

	public void settingsLockChange(boolean newVal) {

	}

	public void daeException(Exception exception) {

	}

	/**
	 * Static setter for the slice label; getSelectedSlice parses this text back as an integer.
	 */
	public static void setSelectedSlice(int slice) {
		selectedSliceInput.setText(new Integer(slice).toString());
	}

	public int getSelectedSlice() {
		int slice = new Integer(selectedSliceInput.getText()).intValue();
		return slice;

	}

	/**
	 * Setting callback. The wire values fill buffer slots 0 to 6. The horizontal slit start, steps
	 * and step size go to slots 7, 8 and 9, and the vertical ones to 10, 11 and 12. For example,
	 * 245321 stores slot 12 and shows it only while Vert is selected. Switching planes does not
	 * refresh the shared slit labels; they change on the next setting callback for the chosen
	 * plane.
	 */
	public void setting(WhatDaq device, int index, int error, Date timestamp,
			CollectionContext context, double setting) {
		if (error == 0) {
			switch (device.getDeviceIndex()) {
			case (227184): {
				myBuffer.setSettings(0, setting);
				wireStartReading.setText(new Double(setting).toString());
				break;
			}
			case (227185): {
				wireStepSizeReading.setText(new Double(setting).toString());
				myBuffer.setSettings(1, setting);
				break;
			}

			case (227186): {
				wireStepsReading.setText(new Double(setting).toString());
				myBuffer.setSettings(2, setting);
				break;
			}
			case (227187): {
				// Slot 3 is stored with no label on screen.
				myBuffer.setSettings(3, setting);
				break;
			}
			case (227188): {
				wireSlicesReading.setText(new Double(setting).toString());
				myBuffer.setSettings(4, setting);
				break;
			}
			case (227189): {
				wireSliceWidthReading.setText(new Double(setting).toString());
				myBuffer.setSettings(5, setting);
				break;
			}
			case (227190): {
				wireAvgReading.setText(new Double(setting).toString());
				myBuffer.setSettings(6, setting);
				break;
			}
			case (245311): {
				myBuffer.setSettings(7, setting);
				if (horzEmit.isSelected()) {
					slitStartReading.setText(new Double(setting).toString());
				}
				break;
			}
			case (245312): {
				myBuffer.setSettings(9, setting);
				if (horzEmit.isSelected()) {
					slitStepSizeReading.setText(new Double(setting).toString());
				}
				break;
			}
			case (245313): {
				myBuffer.setSettings(8, setting);
				if (horzEmit.isSelected()) {
					slitStepsReading.setText(new Double(setting).toString());
				}
				break;
			}
			case (245320): {
				myBuffer.setSettings(10, setting);
				if (vertEmit.isSelected()) {
					slitStartReading.setText(new Double(setting).toString());
				}
				break;
			}
			case (245321): {
				myBuffer.setSettings(12, setting);
				if (vertEmit.isSelected()) {
					slitStepSizeReading.setText(new Double(setting).toString());
				}
				break;
			}
			case (245322): {
				myBuffer.setSettings(11, setting);
				if (vertEmit.isSelected()) {
					slitStepsReading.setText(new Double(setting).toString());
				}
				break;
			}
			default:
				messageWindow.info("got an unexpected setting", Color.cyan);
			}
		}

		else {
			messageWindow.info(device.getDeviceName() + " error = "
					+ AcnetError.getText(error), Color.red);
		}
	}

	/**
	 * Scalar callback. A slit status of 12, 8 or 10 marks that plane's scan as inactive and hides
	 * the indicator, and any other value marks it active. For example, 4 shows the indicator and 8
	 * hides it. The start task waits only for 8 or 10, so a status of 12 hides the indicator but
	 * keeps the task waiting. Both slits share one indicator, so the last status received decides
	 * whether it shows.
	 */
	public void reading(WhatDaq device, int element, int error, Date timestamp,
			CollectionContext context, double reading) {

		if (error == 0) {
			switch (device.getDeviceIndex()) {
			case (245317):
				myBuffer.setSlitStatus(0, reading);
				if ((reading != 12) && (reading != 8) && (reading != 10)) {
					myBuffer.setScanStatus(0, true);
					setSlitMovingIndicator(true);
				} else {
					myBuffer.setScanStatus(0, false);
					setSlitMovingIndicator(false);
				}
				break;

			case (245326):
				myBuffer.setSlitStatus(1, reading);
				if ((reading != 12) && (reading != 8) && (reading != 10)) {
					myBuffer.setScanStatus(1, true);
					setSlitMovingIndicator(true);
				} else {
					myBuffer.setScanStatus(1, false);
					setSlitMovingIndicator(false);
				}
				break;
			case (239758):
				// Formatted with myFormat; 2.4 shows as "2.400".
				wirePosReading.setText(myFormat.format(reading));
				break;
			case (245338):
				if (horzEmit.isSelected()) {
					slitPosReading.setText(myFormat.format(reading));
				}
				myBuffer.setSlitMPos(0, reading);
				break;
			case (245337):
				if (vertEmit.isSelected()) {
					slitPosReading.setText(myFormat.format(reading));
				}
				myBuffer.setSlitMPos(1, reading);
				break;
			case (243214):
				wireLocReading.setText(new Double(reading).toString());
				break;

			case (242571):
				myBuffer.setWireStatus(reading);
				// A wire status other than 8 or 10 marks the wire as scanning in the buffer.
				if ((reading != 8) && (reading != 10)) {
					myBuffer.setWireScanning(true);
				} else {
					myBuffer.setWireScanning(false);
				}
				break;
			case (245372):
				if (horzEmit.isSelected()) {
					slitLocReading.setText(new Double(reading).toString());
				}
				myBuffer.setSlitMLoc(0, reading);
				break;
			case (245373):
				if (vertEmit.isSelected()) {
					slitLocReading.setText(new Double(reading).toString());
				}
				myBuffer.setSlitMLoc(1, reading);
				break;
			case (239088):
				myBuffer.setCenter(0, reading);
				break;
			case (239087):
				myBuffer.setCenter(1, reading);
				break;
			case (239086):
				myBuffer.setCenter(2, reading);
				break;
			default:
				messageWindow.info("received an unhandled reading from "
						+ device.getNameString(), Color.red);

			}

		} else {
			messageWindow.info(device.getDeviceName() + " error = "
					+ AcnetError.getText(error), Color.red);
		}
	}

	// method to write messages to the screen
	public static void displayMessage(String message) {
		// Static entry point for other classes; this form always uses red, and the form below
		// takes a colour.
		messageWindow.info(message, Color.red);
	}

	public static void displayMessage(String message, Color color) {
		messageWindow.info(message, color);
	}

	// get the next file ID
	private int getNextFileID() {

		// Returns MAX(file_id)+1 from the wire-scan header table, so a maximum of 41 gives 42. It
		// returns -1 when the query throws an SQLException.
		int newFileID = -1;

		try {

			CachedResultSet numbers = ADBS
					.executeQuery("SELECT MAX(file_id) FROM apvdb.emituser.hins_ws_header ");
			numbers.next();
			newFileID = (numbers.getInt(1) + 1);

		} catch (SQLException e) {
			messageWindow.info("Database SQL error = " + e.getMessage(),
					Color.red);
		}

		return newFileID;
	}

	// set the visibility of the wire scan indicator label- indicates a scan is
	// in progress
	public static void setWireScanIndicator(boolean set) {
		// Static, so scan threads outside this class can show or hide the wire indicator.
		wireScanIndicator.setVisible(set);

	}

	// set the visibility of the slit scan indicator label- indicates a scan of
	// the slit is in progress
	public static void setSlitMovingIndicator(boolean set) {
		// Called by the reading callback from slit status values, and static so other classes can
		// call it too.
		slitMovingIndicator.setVisible(set);
	}

}
