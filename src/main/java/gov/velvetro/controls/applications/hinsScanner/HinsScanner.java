/*
 * Displays live wire-scanner data for four scanners in a Swing frame and sends start and abort
 * commands to them. The constructor builds the controls and a 3×3 chart grid per scanner tab, then
 * starts three acquisition jobs: a repeating array job for the selected tab's scanner, a repeating
 * job over readNames, and a one-shot read of centerDevices. The callbacks readings, reading and
 * setting switch on the device index, store values in the per-scanner arrays and the shared static
 * DataBuffer, and push data into the ScanPlot charts. A tab change stops the array job and
 * restarts it on the new scanner's array devices, while a one-second Updater task blinks a status
 * line listing scanners that are running.
 */
package gov.velvetro.controls.applications.hinsScanner;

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
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.DaeConnectionListener;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Every job this frame builds is handed this object as its callback, so array readings, scalar
 * readings, settings and setting completions all arrive in the methods below; it also listens for
 * scanner tab changes.
 */
public class HinsScanner extends JControlsFrame implements
	ReadingArrayCallback, ReadingCallback, SettingCallback,
	DaeConnectionListener, DbServer.Constants, SettingCompleteCallback,
	ChangeListener

{
    private static final long serialVersionUID = 1L; // serial version number
    /**
     * Sizes every per-scanner array and loop; the four literal rows of dataLengths, the four-entry
     * setting arrays, the four name arrays and the four addTab calls are written out separately
     * and have to match it.
     */
    private static final int noScanners = 4;
    /**
     * A scanner's flag is set when its run-state reading reports the running value and cleared on
     * the first other value; it is static, so it is shared by all instances, and the Updater task
     * reads it to build the status text.
     */
    private static boolean scanning[] = new boolean[noScanners];

    private JLabel status = new JLabel("");
    /**
     * The Updater keeps only the first 13 characters, "Scanning Wire" without the trailing space,
     * and appends running scanner numbers, so scanners 1 and 3 running gives "Scanning Wire1 3 ".
     */
    StringBuffer scanStatus = new StringBuffer("Scanning Wire ");
    /**
     * The selected tab index, 0 to 3, serves as the scanner index in every handler that decides
     * whether to update the shared value labels.
     */
    private JTabbedPane scannerPane = new JTabbedPane();
    private JPanel settingPanel = new JPanel();
    private JButton startButton = new JButton("start scan");
    private JButton abortButton = new JButton("abort scan");
    /**
     * The checked scanners are the targets of both the start and the abort button.
     */
    private JCheckBox scanOne = new JCheckBox("scan WS1");
    private JCheckBox scanTwo = new JCheckBox("scan WS2");
    private JCheckBox scanThree = new JCheckBox("scan WS3");
    private JCheckBox scanFour = new JCheckBox("scan WS4");
    private JButton configButton = new JButton("Configure scan");
    private JButton saveScan = new JButton("Save & View results");
    private JButton sliceValues = new JButton("Slice Values");
    private JButton quit = new JButton("Quit");
    private JButton showPotLocPlot = new JButton("PotLoc");
    private ApplicationMessageWindow messageWindow;
    /**
     * One panel per tab holding that scanner's nine charts.
     */
    private JPanel[] ppanel = new JPanel[noScanners];

    /**
     * Created on the first Save click and only made visible again on later clicks; dispose waits
     * on SaveData's done flag before closing it.
     */
    static public SaveData dataSaver;

    /**
     * Per scanner, wire index 0, 1 and 2 means vertical, horizontal and diagonal throughout, and
     * each grid row holds one orientation with columns profile, slice result and single slice.
     */
    private ScanPlot vertChart[] = new ScanPlot[noScanners];
    private ScanPlot horzChart[] = new ScanPlot[noScanners];
    private ScanPlot diagChart[] = new ScanPlot[noScanners];
    private ScanPlot vSliceChart[] = new ScanPlot[noScanners];
    private ScanPlot hSliceChart[] = new ScanPlot[noScanners];
    private ScanPlot dSliceChart[] = new ScanPlot[noScanners];
    private ScanPlot vSingleSliceChart[] = new ScanPlot[noScanners];
    private ScanPlot hSingleSliceChart[] = new ScanPlot[noScanners];
    private ScanPlot dSingleSliceChart[] = new ScanPlot[noScanners];
    /**
     * Stays null until the PotLoc button is pressed; readings() calls correlatePositions only
     * while it is set.
     */
    private static PotLocPlot potLocPlot;
    /**
     * Kept so dispose can close the most recent configuration window.
     */
    private ExpertInputs inputs;
    private JSplitPane centerPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
    /**
     * Seven cells: three label/value column pairs and the slice selector box.
     */
    private JPanel configStatusPanel = new JPanel(new GridLayout(1, 7));
    /**
     * Filled with 20 entries whose text is "0.0" to "19.0"; only the selected index is used, as
     * the slice number.
     */
    private JComboBox sliceChooser = new JComboBox();

    /**
     * Value labels are shared by all tabs and are written only when the reading or setting belongs
     * to the selected scanner.
     */
    private JLabel potPos, posSt, stepSize, noSteps, shotPerStep, timeSlices,
	    sliceWidth, avgTime, diagWireCenter, horzWireCenter,
	    vertWireCenter, noSamples, selectSlice;

    /**
     * arrayJob follows the selected tab, readJob repeats for the life of the frame, and oneShotJob
     * reads the center devices once at startup.
     */
    private DaqJob readJob, arrayJob, oneShotJob;
    // some global variables
    private String[] s1ArrayNames = { "H:S1RST1[]", // wire 1 slice data
	    "H:S1RST2[]", // wire 2 slice data
	    "H:S1RST3[]", // wire 3 slice data
	    "H:S1DBF1[]", // wire 1 beam profile data
	    "H:S1DBF2[]", // wire 2 beam profile data
	    "H:S1DBF3[]", // wire 3 beam profile data
	    "H:S1POT[]", // stepper target positions
	    "H:S1LOC[]", // stepper motor actual position
    "H:S1BEAM[]" }; // Beam Posn and Intensity
    private String[] s2ArrayNames = { "H:S2RST1[]", // wire 1 slice data
	    "H:S2RST2[]", // wire 2 slice data
	    "H:S2RST3[]", // wire 3 slice data
	    "H:S2DBF1[]", // wire 1 beam profile data
	    "H:S2DBF2[]", // wire 2 beam profile data
	    "H:S2DBF3[]", // wire 3 beam profile data
	    "H:S2POT[]", // stepper target positions
	    "H:S2LOC[]", // stepper motor actual position
    "H:S2BEAM[]" }; // Beam Posn and Intensity
    private String[] s3ArrayNames = { "H:S3RST1[]", // wire 1 slice data
	    "H:S3RST2[]", // wire 2 slice data
	    "H:S3RST3[]", // wire 3 slice data
	    "H:S3DBF1[]", // wire 1 beam profile data
	    "H:S3DBF2[]", // wire 2 beam profile data
	    "H:S3DBF3[]", // wire 3 beam profile data
	    "H:S3POT[]", // stepper target positions
	    "H:S3LOC[]", // stepper motor actual position
    "H:S3BEAM[]" }; // Beam Posn and Intensity
    private String[] s4ArrayNames = { "H:S4RST1[]", // wire 1 slice data
	    "H:S4RST2[]", // wire 2 slice data
	    "H:S4RST3[]", // wire 3 slice data
	    "H:S4DBF1[]", // wire 1 beam profile data
	    "H:S4DBF2[]", // wire 2 beam profile data
	    "H:S4DBF3[]", // wire 3 beam profile data
	    "H:S4POT[]", // stepper target positions
	    "H:S4LOC[]", // stepper motor actual position
    "H:S4BEAM[]" }; // Beam Posn and Intensity

    /**
     * Each entry is rewritten from settings or sample counts as a count times 4; for example 8000
     * samples gives the initial 32000, and 120 steps with 20 time slices gives 120 × 20 × 4 = 9600
     * for entry 0.
     */
    private int[][] dataLengths = { { 32000, 32000, 80 },
	    { 32000, 32000, 80 }, { 32000, 32000, 80 }, { 32000, 32000, 80 } };
    /**
     * Number of steps per scanner, replaced by the step-count setting; it is the point count given
     * to the slice charts and part of the divisor for center offsets.
     */
    private int[] sliceLengths = { 185, 120, 120, 120 };
    /**
     * Step size, as the setting arrives.
     */
    private double[] size = { 60, 60, 60, 60 };
    /**
     * Time slices per scanner, replaced by the time-slice setting; it bounds the slice loops,
     * whose per-slice rows are allocated with 20 entries.
     */
    private int[] noSlices = { 20, 20, 20, 20 };
    /**
     * Fixed start positions used as the origin when a wire center is turned into a slice-axis
     * offset in reading().
     */
    private double[] start = { 60, 0, 0, 0 };
    /**
     * Last time-slice count seen; a setting that differs from it triggers the length
     * recomputation, and because it starts at 80 the first setting below 80 always does.
     */
    private int[] noAvgs = { 80, 80, 80, 80 };

    /**
     * Center expressed as a fraction of the full scan: (center − start) / (steps × step size).
     */
    private double[][] deltaCenters = new double[noScanners][3];
    /**
     * Per slice i this holds i plus the offset, which updateCenters sends to the slice charts.
     */
    private double[][][] centers = new double[noScanners][3][20];
    private double[][] wireCenters = new double[noScanners][3];
    /**
     * The amp, cnt and rms rows are replaced by the received arrays, so their lengths follow the
     * device data rather than the 20 allocated here.
     */
    private double[][][] rmsValues = new double[noScanners][3][20];
    private double[][][] ampValues = new double[noScanners][3][20];
    private double[][][] cntValues = new double[noScanners][3][20];

    /**
     * Nine devices per scanner, in CNT, RMS, AMP order for wires 1 to 3, 36 in all; both slice
     * buttons read them once before using the amp, cnt and rms rows.
     */
    private String[] sliceDevices = { "H:S1CNT1[]", "H:S1CNT2[]",
	    "H:S1CNT3[]", "H:S1RMS1[]", "H:S1RMS2[]", "H:S1RMS3[]",
	    "H:S1AMP1[]", "H:S1AMP2[]", "H:S1AMP3[]", "H:S2CNT1[]",
	    "H:S2CNT2[]", "H:S2CNT3[]", "H:S2RMS1[]", "H:S2RMS2[]",
	    "H:S2RMS3[]", "H:S2AMP1[]", "H:S2AMP2[]", "H:S2AMP3[]",
	    "H:S3CNT1[]", "H:S3CNT2[]", "H:S3CNT3[]", "H:S3RMS1[]",
	    "H:S3RMS2[]", "H:S3RMS3[]", "H:S3AMP1[]", "H:S3AMP2[]",
	    "H:S3AMP3[]", "H:S4CNT1[]", "H:S4CNT2[]", "H:S4CNT3[]",
	    "H:S4RMS1[]", "H:S4RMS2[]", "H:S4RMS3[]", "H:S4AMP1[]",
	    "H:S4AMP2[]", "H:S4AMP3[]" };
    private SliceValues sliceTable;
    /**
     * Read once at startup by oneShotJob; their values come back through reading() as wire centers
     * and sample counts.
     */
    private String[] centerDevices = { "H:S1HCNT", "H:S1VCNT", "H:S1SSMP",
	    "H:S1DCNT", "H:S2DCNT", "H:S2HCNT", "H:S2VCNT", "H:S2SSMP",
	    "H:S3DCNT", "H:S3HCNT", "H:S3VCNT", "H:S3SSMP", "H:S4DCNT",
	    "H:S4HCNT", "H:S4VCNT", "H:S4SSMP" };

    /**
     * Read every 1000 ms by readJob from construction until dispose; the handlers recognise
     * results by device index, not by position in this list.
     */
    private String[] readNames = { "H:S1PPOS", // wire scanner 1 commanded
					       // pos for ssmp
	    "H_S1SPOS", // wire scanner 1 start pos
	    "H_S1SSYZ", // wire scanner 1 step size
	    "H_S1NSTP", // wire scanner 1 # steps
	    "H_S1NSHO", // wire scanner 1 shots per step
	    "H_S1NAVG", // wire scanner 1 # averages
	    "H_S1AVGI", // wire scanner 1 avg intensity
			// threshold
	    "H_S1AVGT", // wire scanner 1 # of time slices
	    "H:S2PPOS", // wire scanner 2 commanded pos
	    "H_S2SPOS", // wire scanner 2 start pos
	    "H_S2SSYZ", // wire scanner 2 step size
	    "H_S2NSTP", // wire scanner 2 # steps
	    "H_S2NSHO", // wire scanner 2 shots per step
	    "H_S2NAVG", // wire scanner 2 # averages
	    "H_S2AVGI", // wire scanner 2 avg intensity
			// threshold
	    "H_S2AVGT", // wire scanner 2 # of time slices
	    "H:S3PPOS", // wire scanner 3 commanded pos
	    "H_S3SPOS", // wire scanner 3 start pos
	    "H_S3SSYZ", // wire scanner 3 step size
	    "H_S3NSTP", // wire scanner 3 # steps
	    "H_S3NSHO", // wire scanner 3 shots per step
	    "H_S3NAVG", // wire scanner 3 # averages
	    "H_S3AVGI", // wire scanner 3 avg intensity
			// threshold
	    "H_S3AVGT", // wire scanner 3 # of time slices
	    "H:S1SSTA", // wire scanner 1 ssmp time series
	    "H:S2SSTA", // wire scanner 2 ssmp time series
	    "H:S3SSTA", // wire scanner 3 ssmp time series
	    "H:S4SSTA", // wire scanner 4 ssmp time series
	    "H:S4PPOS", // wire scanner 4 commanded pos
	    "H_S4SPOS", // wire scanner 4 start pos
	    "H_S4SSYZ", // wire scanner 4 step size
	    "H_S4NSTP", // wire scanner 4 # steps
	    "H_S4NSHO", // wire scanner 4 shots per step
	    "H_S4NAVG", // wire scanner 4 # averages
	    "H_S4AVGI", // wire scanner 4 avg intensity threshold
	    "H_S4AVGT", // wire scanner 4 # of time slices
	    "H:EVPPOS", // vertical slits
	    "H:EHPPOS", // horizontal slits
	    "H:EVMLOC", // vertical slit actual pos
	    "H:EHMLOC" // horizontal slit actual pos
    };

    /**
     * Created by the constructor; some DataBuffer methods are also called statically, such as
     * getSettings and getSingleSlicePlotData.
     */
    static DataBuffer myBuffer;

    private final Color mygreen = new Color(0, 208, 128);
    /**
     * Used to hide the status text during the blink by matching the panel background.
     */
    private final Color backgndColor = new Color(240, 240, 240);
    /**
     * Three fixed decimals with an optional integer part, so 12.34567 shows as "12.346" and 0.5 as
     * ".500".
     */
    private final DecimalFormat myFormat = new DecimalFormat("#.000"); // for
								       // truncating
								       // position
    static String[] xts = new String[noScanners];
    /**
     * Timestamp strings of the last location and pot arrays per scanner; both start as a single
     * space, so a scanner with no position data yet compares equal in correlatePositions.
     */
    static String[] yts = new String[noScanners];
    // Last location and pot arrays per scanner, kept between calls so the two can be paired.
    private static double[][] lastXpos = new double[noScanners][400];
    /**
     * Each row starts as 400 zeros and is replaced by a copy of every new reading, so its length
     * becomes that of the last array received.
     */
    private static double[][] lastYpos = new double[noScanners][400];
    //
    //
    // constructor method
    //
    //
    public HinsScanner() {
	// Builds the components and listeners, creates the charts and tabs, starts the acquisition
	// jobs and the display timer, and lays out the frame; messageWindow is created only near the
	// end, which is fine because the listeners run later.
	setSize(1050, 1000);

	myBuffer = new DataBuffer(); // this will contain all the data for each
				     // display component
	for (int i = 0; i < noScanners; i++) {
	    // Resets the shared static flags, which would otherwise keep values from an earlier frame.
	    scanning[i] = false;
	}

	potPos = new JLabel();
	potPos.setForeground(mygreen);
	potPos.setText("TBA");
	posSt = new JLabel();
	posSt.setForeground(mygreen);
	// Shown until the first start-position setting arrives; it matches start[0].
	posSt.setText("60");
	for (int i = 0; i < noScanners; i++) {
	    xts[i] = " ";
	    yts[i] = " ";
	}

	stepSize = new JLabel();
	stepSize.setForeground(mygreen);
	noSteps = new JLabel();
	noSteps.setForeground(mygreen);
	shotPerStep = new JLabel();
	shotPerStep.setForeground(mygreen);
	timeSlices = new JLabel();
	timeSlices.setForeground(mygreen);
	sliceWidth = new JLabel();
	sliceWidth.setForeground(mygreen);
	avgTime = new JLabel();
	avgTime.setForeground(mygreen);
	diagWireCenter = new JLabel();
	diagWireCenter.setForeground(mygreen);
	horzWireCenter = new JLabel();
	horzWireCenter.setForeground(mygreen);
	vertWireCenter = new JLabel();
	vertWireCenter.setForeground(mygreen);
	noSamples = new JLabel();
	noSamples.setForeground(mygreen);

	settingPanel.add(scanOne); // select scanner 1
	settingPanel.add(scanTwo); // select scanner 2
	settingPanel.add(scanThree); // select scanner 3
	settingPanel.add(scanFour); // select scanner 4
	settingPanel.add(startButton); // start a wire scan
	settingPanel.add(abortButton);
	settingPanel.add(configButton); // configure the next scan
	settingPanel.add(saveScan); // save slice data
	settingPanel.add(sliceValues); // display slice data in a table
	settingPanel.add(showPotLocPlot); // display pot & loc positions
	settingPanel.add(quit);

	// Each vertical box pair forms a label column and a value column, so the kth label in box1
	// lines up with the kth value in box11.
	Box box1 = Box.createVerticalBox();
	Box box11 = Box.createVerticalBox();
	box1.add(new JLabel("Pot Pos:"));
	box11.add(potPos);
	box1.add(new JLabel("Start Pos:"));
	box11.add(posSt);
	box1.add(new JLabel("Step Size:"));
	box11.add(stepSize);
	box1.add(new JLabel("# of Steps:"));
	box11.add(noSteps);
	configStatusPanel.add(box1);
	configStatusPanel.add(box11);
	Box box2 = Box.createVerticalBox();
	Box box21 = Box.createVerticalBox();
	box2.add(new JLabel("Shots/step:"));
	box21.add(shotPerStep);
	box2.add(new JLabel("# time slices: "));
	box21.add(timeSlices);
	box2.add(new JLabel("Slice width:"));
	box21.add(sliceWidth);
	box2.add(new JLabel("Avg time:"));
	box21.add(avgTime);
	configStatusPanel.add(box2);
	configStatusPanel.add(box21);
	Box box3 = Box.createVerticalBox();
	Box box31 = Box.createVerticalBox();
	box3.add(new JLabel("Vertical Center:"));
	box31.add(vertWireCenter);
	box3.add(new JLabel("Horzontal Center:"));
	box31.add(horzWireCenter);
	box3.add(new JLabel("Diagonal Center:"));
	box31.add(diagWireCenter);
	box3.add(new JLabel("No. of Samples:"));
	box31.add(noSamples);
	configStatusPanel.add(box3);
	configStatusPanel.add(box31);
	JPanel sliceBox = new JPanel(new GridLayout(3, 1));
	// Exactly 20 choices, matching the 20-entry per-slice rows.
	for (int i = 0; i < 20; i++) {
	    sliceChooser.addItem(new Double(i).toString());
	}
	selectSlice = new JLabel("Select Slice:");
	selectSlice.setMaximumSize(new Dimension(40, 20));
	sliceBox.add(selectSlice);
	sliceChooser.setMaximumSize(new Dimension(40, 20));
	sliceBox.add(sliceChooser);
	status.setForeground(Color.red);
	status.setFont(new Font("New Roman", Font.BOLD, 16));
	sliceBox.add(status);
	configStatusPanel.add(sliceBox);
	// Redraws the selected tab's three single-slice charts for the chosen slice, passing per wire
	// the DataBuffer slice data, that wire's center and step size, and its amp, cnt and rms at the
	// slice index; only the diagonal chart gets true as the second argument.
	sliceChooser.addActionListener(new ActionListener() {

	    @Override
	    public void actionPerformed(ActionEvent e) {
		// The current time labels the plotted data, since no device timestamp is at hand here.
		Date fakeTs = new Date();
		int scanner = scannerPane.getSelectedIndex();
		int slice = sliceChooser.getSelectedIndex();
		try {
		    // startJob returns once the one-shot job's setup completes; the readings themselves
		    // arrive through readings(), which replaces the amp, cnt and rms rows used below.
		    startJob(initOneShotJob(sliceDevices)); // must read all
							    // the slice
							    // values first
		} catch (Exception e1) {
		    // A failed read is reported and the charts are still redrawn from the values already
		    // held.
		    messageWindow.info(e1.getMessage(), Color.red);
		}

		vSingleSliceChart[scanner].addSSliceData(fakeTs.toString(),
			false, size[scanner], wireCenters[scanner][0],
			sliceLengths[scanner], DataBuffer.getSingleSlicePlotData(
				scanner, 0, slice), rmsValues[scanner][0][slice],
			ampValues[scanner][0][slice],
			cntValues[scanner][0][slice]);
		hSingleSliceChart[scanner].addSSliceData(fakeTs.toString(),
			false, size[scanner], wireCenters[scanner][1],
			sliceLengths[scanner], DataBuffer.getSingleSlicePlotData(
				scanner, 1, slice), rmsValues[scanner][1][slice],
			ampValues[scanner][1][slice],
			cntValues[scanner][1][slice]);
		dSingleSliceChart[scanner].addSSliceData(fakeTs.toString(),
			true, size[scanner], wireCenters[scanner][2],
			sliceLengths[scanner], DataBuffer.getSingleSlicePlotData(
				scanner, 2, slice), rmsValues[scanner][2][slice],
			ampValues[scanner][2][slice],
			cntValues[scanner][2][slice]);
	    }

	});

	configButton.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		// Builds a new window from DataBuffer's settings table on every click; only the latest
		// reference is kept.
		inputs = new ExpertInputs(DataBuffer.getSettings());
	    }
	});

	// Sends value 1 to the start device of each checked scanner as a separate one-shot setting
	// job; with none checked nothing is sent, but the status label still shows the prefix.
	startButton.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		if (scanOne.isSelected()) {
		    // Setting 1 with length 2 and offset 0, the same arguments the abort button uses.
		    startJob(initSetJob("H_S1STRT", 1, 2, 0));
		}
		if (scanTwo.isSelected()) {
		    startJob(initSetJob("H_S2STRT", 1, 2, 0));
		}
		if (scanThree.isSelected()) {
		    startJob(initSetJob("H_S3STRT", 1, 2, 0));
		}
		if (scanFour.isSelected()) {
		    startJob(initSetJob("H_S4STRT", 1, 2, 0));
		}
		// The status text is shown at once; the Updater replaces it within a second.
		status.setText(scanStatus.toString());
		status.setForeground(Color.red);
	    }
	});

	// Same pattern as start, sending value 1 to each checked scanner's abort device and logging to
	// standard output.
	abortButton.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		if (scanOne.isSelected()) {
		    startJob(initSetJob("H_S1ABOT", 1, 2, 0));
		    System.out.println("Aborting scan of scanner 1");
		}
		if (scanTwo.isSelected()) {
		    startJob(initSetJob("H_S2ABOT", 1, 2, 0));
		    System.out.println("Aborting scan of scanner 2");
		}
		if (scanThree.isSelected()) {
		    startJob(initSetJob("H_S3ABOT", 1, 2, 0));
		    System.out.println("Aborting scan of scanner 3");
		}
		if (scanFour.isSelected()) {
		    startJob(initSetJob("H_S4ABOT", 1, 2, 0));
		    System.out.println("Aborting scan of scanner 4");
		}
	    } // close public void()
	}); // close new ActionListener()

	saveScan.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		// The first click constructs SaveData; later clicks only call setVisible(true) on the same
		// instance.
		if (dataSaver == null) {
		    dataSaver = new SaveData();
		} else
		    dataSaver.setVisible(true);
	    }

	});

	quit.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		// Runs the overridden dispose below, which stops the jobs and closes the child windows.
		dispose();
	    }
	});

	showPotLocPlot.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		// A new plot is created on every click and replaces the static reference that
		// correlatePositions draws on.
		potLocPlot = new PotLocPlot("Scan Pot & Loc counts",
			noScanners);

	    }
	});

	// Reads all slice devices, then fills a new table per scanner with row k as the slice and
	// columns 3j+1, 3j+2 and 3j+3 as amp, cnt and rms of wire j; for wire 1, slice 4 goes to row
	// 4, columns 4, 5 and 6.
	sliceValues.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		try {
		    startJob(initOneShotJob(sliceDevices)); // must read all
							    // the slice
							    // values first
		} catch (Exception e1) {
		    messageWindow.info(" error reading sliceDevices "
			    + e1.getMessage(), Color.red);
		    e1.printStackTrace();
		}
		sliceTable = new SliceValues(noScanners);
		for (int i = 0; i < noScanners; i++) {
		    for (int j = 0; j < 3; j++) {
			// Bounded by the time-slice count from settings, while the values come from the rows
			// most recently received.
			for (int k = 0; k < noSlices[i]; k++) {
			    sliceTable.setValueAt(i, new Float(ampValues[i][j][k]), k,
				    3 * j + 1);
			    sliceTable.setValueAt(i, new Float(cntValues[i][j][k]), k,
				    3 * j + 2);
			    sliceTable.setValueAt(i, new Float(rmsValues[i][j][k]), k,
				    3 * j + 3);
			}
		    }
		}
	    }

	});

	centerPane.setTopComponent(configStatusPanel); // configuration
						       // inputs and slice
						       // selector
	centerPane.setBottomComponent(scannerPane); // wire scan data plots

	// The slice charts' x-axis maximum is taken from noSlices as it is now, 20 for every scanner;
	// later time-slice settings do not change these axes here.
	for (int i = 0; i < noScanners; i++) {
	    vertChart[i] = new ScanPlot("Vertical");
	    vSliceChart[i] = new ScanPlot("Vertical, Result(volts within Slice)");
	    vSliceChart[i].setXScaleTitle("slice");
	    vSliceChart[i].getXScale().setTitleAlignment(4);
	    vSliceChart[i].setXScaleVisible(true);
	    vSliceChart[i].getXScale().setLabelVisible(true);
	    vSliceChart[i].getXAxis().setMax(noSlices[i]);
	    horzChart[i] = new ScanPlot("Horizontal");
	    hSliceChart[i] = new ScanPlot(
		    "Horizontal, Result(Volts within Slice)");
	    hSliceChart[i].getXAxis().setMax(noSlices[i]);
	    diagChart[i] = new ScanPlot("Diagonal");
	    dSliceChart[i] = new ScanPlot("Diagonal, Result(Volts within Slice)");
	    dSliceChart[i].getXAxis().setMax(noSlices[i]);
	    // The single-slice charts also receive their scanner index.
	    vSingleSliceChart[i] = new ScanPlot("Single Vert Slice   (mm)", i);
	    vSingleSliceChart[i].getXAxis().setMax(1.0);
	    hSingleSliceChart[i] = new ScanPlot("Single Horz Slice   (mm)", i);
	    hSingleSliceChart[i].getXAxis().setMax(1.0);
	    dSingleSliceChart[i] = new ScanPlot("Single Diag Slice   (mm)", i);
	    dSingleSliceChart[i].getXAxis().setMax(1.0);
	    // GridLayout fills row by row, which gives one orientation per row.
	    ppanel[i] = new JPanel(new GridLayout(3, 3));
	    ppanel[i].add(vertChart[i]);
	    ppanel[i].add(vSliceChart[i]);
	    ppanel[i].add(vSingleSliceChart[i]);
	    ppanel[i].add(horzChart[i]);
	    ppanel[i].add(hSliceChart[i]);
	    ppanel[i].add(hSingleSliceChart[i]);
	    ppanel[i].add(diagChart[i]);
	    ppanel[i].add(dSliceChart[i]);
	    ppanel[i].add(dSingleSliceChart[i]);
	}
	// Tab i shows ppanel[i], so the tab index equals the scanner index used by all handlers.
	scannerPane.addTab("Wire Scanner 1", ppanel[0]);
	scannerPane.addTab("Wire Scanner 2", ppanel[1]);
	scannerPane.addTab("Wire Scanner 3", ppanel[2]);
	scannerPane.addTab("Wire Scanner 4", ppanel[3]);
	// Registered after the four tabs exist, so the selection made when the first tab is added does
	// not reach stateChanged, whose first step uses arrayJob before it is created.
	scannerPane.addChangeListener(this);

	JPanel messagePanel = new JPanel();
	messageWindow = new ApplicationMessageWindow(5, 80);

	messageWindow.setBackground(Color.black);
	messagePanel.setBorder(BorderFactory.createTitledBorder(
		BorderFactory.createLineBorder(Color.blue), "Messages",
		TitledBorder.CENTER, TitledBorder.DEFAULT_POSITION));
	messagePanel.setLayout(new BorderLayout());
	messagePanel.add(messageWindow, BorderLayout.CENTER);
	// If no DAQ user is available the first initJob throws, so no job is built or started and the
	// error goes to the message window.
	try {
	    arrayJob = initJob(s1ArrayNames); // this job will be modified to suit
	    // the different scanners
	    oneShotJob = initOneShotJob(centerDevices);
	    readJob = initJob(readNames);
	    // Tab 0 is selected at startup, which matches building the first array job from
	    // s1ArrayNames.
	    startJob(arrayJob); // for scanner one only
	    startJob(readJob); // reading names
	    startJob(oneShotJob);
	} catch (Exception e) {
	    messageWindow.info(" error setting up jobs " + e.getMessage(),
		    Color.red);
	    e.printStackTrace();
	}

	// First run after 1000 ms, then every 1000 ms, on the timer's own background thread rather
	// than the Swing event thread.
	Timer displayTimer = new Timer();
	Updater updater = new Updater();
	displayTimer.schedule(updater, 1000, 1000);

	// The string constraints "North", "Center" and "South" are BorderLayout's own constraint
	// values.
	getContentPane().setLayout(new BorderLayout());
	getContentPane().add(settingPanel, "North");
	getContentPane().add(centerPane, "Center");
	getContentPane().add(messagePanel, "South");
	validate();

    } // end constructor

    /*************************************************
     * Method main () is the entry point of the application.
     *************************************************/
    public static void main(String[] args) {
	// Has to run before the frame is built, because the constructor asks ApplicationManager for a
	// DAQ user to create its jobs.
	ApplicationManager.init(args);
	new HinsScanner();
    }

    /*************************************************
     * Method jbInit () initializes the frame.
     *************************************************/
    @Override
    protected void jbInit() throws Exception {
	setTitle("HINS Scanner Display");
	// Maps a UI key to a text-area UI delegate class given by name, assembled from two string
	// parts; Swing resolves the class when that key is looked up.
	UIManager.put("FermiTextAreaUI",
		"gov.velvetro.controls.tools.dialogs" + ".UI.BasicFermiJTextAreaUI");

	// Closing the window calls the overridden dispose, so it runs the same cleanup as the Quit
	// button.
	setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    } // end jbInit

    /**
     * Builds, but does not start, a read job for the given names, combining an accelerator source,
     * a disposition that delegates results back to this frame's callbacks, and a 1000 ms
     * delta-time event; it throws when no DAQ user is available, so callers wrap it in try.
     */
    public DaqJob initJob(String[] device) throws Exception // to read data
							    // arrays
    {
	DaqUser daqUser = (DaqUser) ApplicationManager.getDaqUser(true);
	// Stops before any device objects are created when the connection is missing.
	if (daqUser == null) {
	    throw new Exception("connection is unavailable");
	}
	AcceleratorDevicesItem sources = new AcceleratorDevicesItem();
	for (int i = 0; i < device.length; i++) {
	    sources.addDevice(new AcceleratorDevice(device[i])); // device is an
								 // array of
								 // device names
	}

	AcceleratorSource dataSource = new AcceleratorSource();
	DelegatingCallbackDisposition update = new DelegatingCallbackDisposition(
		this);
	DeltaTimeEvent event = new DeltaTimeEvent(1000L); // update every 1000 ms
	DaqJobControl control = new DaqJobControl();

	return new DaqJob(dataSource, update, sources, event, daqUser,
		control);
    }

    /**
     * Same construction as initJob except that a once-immediate event replaces the repeating one,
     * so the devices are read once after start.
     */
    public DaqJob initOneShotJob(String[] device) throws Exception // to read
								   // data
								   // arrays
    {
	DaqUser daqUser = (DaqUser) ApplicationManager.getDaqUser(true);
	if (daqUser == null) {
	    throw new Exception("connection is unavailable");
	}
	AcceleratorDevicesItem sources = new AcceleratorDevicesItem();
	for (int i = 0; i < device.length; i++) {
	    sources.addDevice(new AcceleratorDevice(device[i])); // device is an
								 // array of
								 // device names
	}

	AcceleratorSource dataSource = new AcceleratorSource();
	DelegatingCallbackDisposition update = new DelegatingCallbackDisposition(
		this);
	OnceImmediateEvent event = new OnceImmediateEvent(); // read once
	DaqJobControl control = new DaqJobControl();

	return new DaqJob(dataSource, update, sources, event, daqUser,
		control);
    }

    /** used to send a single setting to one device */
    public DaqJob initSetJob(String setdevice, int setting, int length,
	    int offset) {
	// Unlike the read builders, this takes the DAQ user from the DAE support object and declares
	// no checked exception, so the button listeners can call it without a try block.
	DaqUser daqUser = (DaqUser) ApplicationManager.getDaeSupport()
		.getDaqUser();
	AcceleratorDevicesItem sources = new AcceleratorDevicesItem();
	// The value is boxed as a Double in a SettingHolder, and length and offset come straight from
	// the caller (2 and 0 from the start and abort buttons).
	sources.addDevice(new AcceleratorDevice(setdevice,
		13, length, offset,
		new SettingHolder(new Double(setting))));
	// Here the source is a UserSettingSource given this frame and the disposition an
	// AcceleratorDisposition, the reverse of the read builders' pairing.
	DataSource dataSource = new UserSettingSource(this);
	AcceleratorDisposition dataDisposition = new AcceleratorDisposition();
	OnceImmediateEvent event = new OnceImmediateEvent();
	DaqJobControl control = new DaqJobControl();
	return new DaqJob(dataSource, dataDisposition, sources, event, daqUser,
		control);
    }

    /** used to send the same setting to several devices */
    public DaqJob initSetJob(String[] setdevice, int setting, int length,
	    int offset) {
	// Each device in the array receives the same value, length and offset, all inside one job.
	DaqUser daqUser = (DaqUser) ApplicationManager.getDaeSupport()
		.getDaqUser();
	AcceleratorDevicesItem sources = new AcceleratorDevicesItem();
	for (int i = 0; i < setdevice.length; i++) {
	    sources.addDevice(new AcceleratorDevice(setdevice[i],
		    13, length, offset,
		    new SettingHolder(new Double(setting)))); // device is an
							      // array
							      // of device
							      // names
	}

	DataSource dataSource = new UserSettingSource(this);
	AcceleratorDisposition dataDisposition = new AcceleratorDisposition();
	OnceImmediateEvent event = new OnceImmediateEvent();
	DaqJobControl control = new DaqJobControl();

	return new DaqJob(dataSource, dataDisposition, sources, event, daqUser,
		control);
    }

    //
    //
    //
    @Override
    public void readings(WhatDaq device, int index, int status, Date timestamp,
	    CollectionContext context, double[] readings) {
	// A nonzero status only reports the status text. Otherwise the device index selects a target:
	// amp, cnt or rms rows plus the matching DataBuffer slot, slice results for DataBuffer and a
	// slice chart, pot, location or beam arrays for DataBuffer, or profile data for a vertical,
	// horizontal or diagonal chart. An unknown index is reported in cyan.
	if (status == 0) {
	    // setAvgs takes scanner, wire and kind, where kind 0, 1 and 2 mean amp, cnt and rms, the
	    // same order the amp, cnt and rms rows follow.
	    switch (device.getDeviceIndex()) {
	    case 227192:
		// The callback's array is stored as is, not copied.
		ampValues[0][0] = readings;
		myBuffer.setAvgs(0, 0, 0, readings);
		break;
	    case 227193:
		cntValues[0][0] = readings;
		myBuffer.setAvgs(0, 0, 1, readings);
		break;
	    case 227194:
		rmsValues[0][0] = readings;
		myBuffer.setAvgs(0, 0, 2, readings);
		break;
	    case 227196:
		ampValues[0][1] = readings;
		myBuffer.setAvgs(0, 1, 0, readings);
		break;
	    case 227197:
		cntValues[0][1] = readings;
		myBuffer.setAvgs(0, 1, 1, readings);
		break;
	    case 227198:
		rmsValues[0][1] = readings;
		myBuffer.setAvgs(0, 1, 2, readings);
		break;
	    case 227200:
		ampValues[0][2] = readings;
		myBuffer.setAvgs(0, 2, 0, readings);
		break;
	    case 227201:
		cntValues[0][2] = readings;
		myBuffer.setAvgs(0, 2, 1, readings);
		break;
	    case 227202:
		rmsValues[0][2] = readings;
		myBuffer.setAvgs(0, 2, 2, readings);
		break;
	    case 227191:
		// Slice results go to DataBuffer, then to the chart with the current step and slice
		// counts, 185 and 20 by default for scanner index 0.
		myBuffer.updatePlotsData(0, 0, readings);
		vSliceChart[0].addData(sliceLengths[0], noSlices[0],
			timestamp.toString(), readings);
		break;
	    case 227195:
		myBuffer.updatePlotsData(0, 1, readings);
		hSliceChart[0].addData(sliceLengths[0], noSlices[0],
			timestamp.toString(), readings);
		break;
	    case 227199:
		myBuffer.updatePlotsData(0, 2, readings);
		dSliceChart[0].addData(sliceLengths[0], noSlices[0],
			timestamp.toString(), readings);
		break;
	    case 237228:
		ampValues[1][0] = readings;
		myBuffer.setAvgs(1, 0, 0, readings);
		break;
	    case 237229:
		cntValues[1][0] = readings;
		myBuffer.setAvgs(1, 0, 1, readings);
		break;
	    case 237230:
		rmsValues[1][0] = readings;
		myBuffer.setAvgs(1, 0, 2, readings);
		break;
	    case 237232:
		ampValues[1][1] = readings;
		myBuffer.setAvgs(1, 1, 0, readings);
		break;
	    case 237233:
		cntValues[1][1] = readings;
		myBuffer.setAvgs(1, 1, 1, readings);
		break;
	    case 237234:
		rmsValues[1][1] = readings;
		myBuffer.setAvgs(1, 1, 2, readings);
		break;
	    case 237236:
		ampValues[1][2] = readings;
		myBuffer.setAvgs(1, 2, 0, readings);
		break;
	    case 237237:
		cntValues[1][2] = readings;
		myBuffer.setAvgs(1, 2, 1, readings);
		break;
	    case 237238:
		rmsValues[1][2] = readings;
		myBuffer.setAvgs(1, 2, 2, readings);
		break;
	    case 237227:
		myBuffer.updatePlotsData(1, 0, readings);
		vSliceChart[1].addData(sliceLengths[1], noSlices[1],
			timestamp.toString(), readings);
		break;
	    case 237231:
		myBuffer.updatePlotsData(1, 1, readings);
		hSliceChart[1].addData(sliceLengths[1], noSlices[1],
			timestamp.toString(), readings);
		break;
	    case 237235:
		myBuffer.updatePlotsData(1, 2, readings);
		dSliceChart[1].addData(sliceLengths[1], noSlices[1],
			timestamp.toString(), readings);
		break;
	    case 237249:
		ampValues[2][0] = readings;
		myBuffer.setAvgs(2, 0, 0, readings);
		break;
	    case 237250:
		cntValues[2][0] = readings;
		myBuffer.setAvgs(2, 0, 1, readings);
		break;
	    case 237251:
		rmsValues[2][0] = readings;
		myBuffer.setAvgs(2, 0, 2, readings);
		break;
	    case 237253:
		ampValues[2][1] = readings;
		myBuffer.setAvgs(2, 1, 0, readings);
		break;
	    case 237254:
		cntValues[2][1] = readings;
		myBuffer.setAvgs(2, 1, 1, readings);
		break;
	    case 237255:
		rmsValues[2][1] = readings;
		myBuffer.setAvgs(2, 1, 2, readings);
		break;
	    case 237257:
		ampValues[2][2] = readings;
		myBuffer.setAvgs(2, 2, 0, readings);
		break;
	    case 237258:
		cntValues[2][2] = readings;
		myBuffer.setAvgs(2, 2, 1, readings);
		break;
	    case 237259:
		// Stored as a copy, unlike most rows, so later changes to the callback's array do not
		// reach this row.
		rmsValues[2][2] = Arrays.copyOf(readings, readings.length);
		myBuffer.setAvgs(2, 2, 2, readings);
		break;
	    case 237248:
		myBuffer.updatePlotsData(2, 0, readings);
		vSliceChart[2].addData(sliceLengths[2], noSlices[2],
			timestamp.toString(), readings);
		break;
	    case 237252:
		myBuffer.updatePlotsData(2, 1, readings);
		hSliceChart[2].addData(sliceLengths[2], noSlices[2],
			timestamp.toString(), readings);
		break;
	    case 237256:
		myBuffer.updatePlotsData(2, 2, readings);
		dSliceChart[2].addData(sliceLengths[2], noSlices[2],
			timestamp.toString(), readings);
		break;
	    // For the fourth scanner the indices are grouped by kind rather than by wire, but the
	    // targets follow the same scanner, wire and kind scheme.
	    case 246847:
		ampValues[3][0] = readings;
		myBuffer.setAvgs(3, 0, 0, readings);
		break;
	    case 246848:
		ampValues[3][1] = readings;
		myBuffer.setAvgs(3, 1, 0, readings);
		break;
	    case 246849:
		ampValues[3][2] = readings;
		myBuffer.setAvgs(3, 2, 0, readings);
		break;
	    case 246852:
		cntValues[3][0] = readings;
		myBuffer.setAvgs(3, 0, 1, readings);
		break;
	    case 246853:
		cntValues[3][1] = readings;
		myBuffer.setAvgs(3, 1, 1, readings);
		break;
	    case 246854:
		cntValues[3][2] = readings;
		myBuffer.setAvgs(3, 2, 1, readings);
		break;
	    case 246858:
		rmsValues[3][0] = readings;
		myBuffer.setAvgs(3, 0, 2, readings);
		break;
	    case 246859:
		rmsValues[3][1] = readings;
		myBuffer.setAvgs(3, 1, 2, readings);
		break;
	    case 246860:
		rmsValues[3][2] = Arrays.copyOf(readings, readings.length);
		myBuffer.setAvgs(3, 2, 2, readings);
		break;
	    case 246861:
		myBuffer.updatePlotsData(3, 0, readings);
		vSliceChart[3].addData(sliceLengths[3], noSlices[3],
			timestamp.toString(), readings);
		break;
	    case 246862:
		myBuffer.updatePlotsData(3, 1, readings);
		hSliceChart[3].addData(sliceLengths[3], noSlices[3],
			timestamp.toString(), readings);
		break;
	    case 246863:
		myBuffer.updatePlotsData(3, 2, readings);
		dSliceChart[3].addData(sliceLengths[3], noSlices[3],
			timestamp.toString(), readings);
		break;
	    case 243180:
		// Pot arrays are passed as the y side (xy 1) and location arrays as the x side (xy 0);
		// only scanner index 0 is correlated, and only after a PotLoc window has been opened.
		myBuffer.setPotReadings(0, readings);
		if (potLocPlot != null) {
		    correlatePositions(timestamp.toString(), readings, 1, 0); // correlate
									      // positions
		}
		break;
	    case 243181:
		myBuffer.setLocations(0, readings);
		if (potLocPlot != null) {
		    correlatePositions(timestamp.toString(), readings, 0, 0); // correlate
									      // positions
		}
		break;
	    // For the other scanners the pot and location arrays only go into DataBuffer.
	    case 246876:
		myBuffer.setPotReadings(3, readings);
		break;
	    case 246877:
		myBuffer.setLocations(3, readings);
		break;
	    case 243182:
		myBuffer.setPotReadings(1, readings);
		break;
	    case 243183:
		myBuffer.setLocations(1, readings);
		break;
	    case 243184:
		myBuffer.setPotReadings(2, readings);
		break;
	    case 243185:
		myBuffer.setLocations(2, readings);
		break;
	    case 244658:
		// setBeamData takes the array first and the scanner index second, the reverse of the other
		// DataBuffer setters.
		myBuffer.setBeamData(readings, 0);
		break;
	    case 244659:
		myBuffer.setBeamData(readings, 1);
		break;
	    case 244660:
		myBuffer.setBeamData(readings, 2);
		break;
	    case 246878:
		myBuffer.setBeamData(readings, 3);
		break;

	    case 239075:
		// Beam profile arrays go straight to the profile charts without touching DataBuffer.
		vertChart[0].addData(timestamp.toString(), readings);
		break;
	    case 239076:
		horzChart[0].addData(timestamp.toString(), readings);
		break;
	    case 239077:
		diagChart[0].addData(timestamp.toString(), readings);
		break;
	    case 239078:
		vertChart[1].addData(timestamp.toString(), readings);
		break;
	    case 239079:
		horzChart[1].addData(timestamp.toString(), readings);
		break;
	    case 239080:
		diagChart[1].addData(timestamp.toString(), readings);
		break;
	    case 239081:
		vertChart[2].addData(timestamp.toString(), readings);
		break;
	    case 239082:
		horzChart[2].addData(timestamp.toString(), readings);
		break;
	    case 239083:
		diagChart[2].addData(timestamp.toString(), readings);
		break;
	      case 246866:	
	        vertChart[3].addData(timestamp.toString(),readings);	
	        break;	
	      case 246867:	
	        horzChart[3].addData(timestamp.toString(),readings);	
	        break;	  
	      case 246868:	
	        diagChart[3].addData(timestamp.toString(),readings);	
	        break;	 
	    default:
		// A reading with no matching case is reported instead of being dropped silently.
		messageWindow.info(
			device.getDeviceName() + " reading not routed?",
			Color.cyan);
		break;
	    }

	} else
	{
	    // DAE errors
	    messageWindow.info(device.getDeviceName() + " error = "
		    + AcnetError.getText(status), Color.red);
	}
    }

    //
    //
    //
    public void startJob(DaqJob anyJob) {
	// Starts the job and blocks the caller until waitForSetup returns; any exception is reported
	// and swallowed, so callers cannot tell whether the job started. The button listeners call it,
	// so that wait happens on the event thread.
	try {
	    anyJob.start();
	    anyJob.waitForSetup(); // waits till the setup has valid
				   // 'reading's time of validity
	} catch (Exception e) {
	    messageWindow.info("exception =" + e, Color.red);
	}
    }

    public void stopJob(DaqJob ajob) {
	try {
	    // A null job raises NullPointerException inside the try, which is caught and reported like
	    // any other failure.
	    ajob.stop();
	} catch (Exception e) {
	    System.out.println("exception stopping job " + e.getMessage());
	    messageWindow.info(e.getMessage(), Color.red);
	}
    }

    //
    //
    //
    @Override
    public void dispose() // what happens when you quit
    {
	// Only arrayJob and readJob, the two built with a repeating time event, are stopped here.
	stopJob(arrayJob);
	stopJob(readJob);
	if (inputs != null) {
	    inputs.close();
	}
	if (dataSaver != null) {
	    // Each pass shows a modal dialog, so the flag is checked again every time the user
	    // dismisses it, until SaveData reports the save is done.
	    while (!SaveData.isSaveDone()) {
		JOptionPane.showMessageDialog(null,
			"Waiting for Save to finish");
	    }
	    dataSaver.close();
	}
	if (sliceTable != null) {
	    sliceTable.close();
	}
	safeClose(); // records size of this component for later use.
	// Called last, after the child windows have been closed.
	super.dispose();
    }

    //
    //
    //
    /** This is a single double float value */
    @Override
    public void reading(WhatDaq device, int index, int status, Date timestamp,
	    CollectionContext context, double reading) {
	// Scalar readings are wire centers, sample counts, pot positions, run-state values and slit
	// positions; labels change only when the reading belongs to the selected tab, while DataBuffer
	// and the arrays always change.
	if (status == 0) {
	    // The selected tab is read once per callback and used by every case.
	    int scanner = scannerPane.getSelectedIndex();
	    switch (device.getDeviceIndex()) {
	    case 239086:
		if (scanner == 0) {
		    diagWireCenter.setText((new Double(reading)).toString());
		}
		myBuffer.setCenter(0, 2, reading);
		wireCenters[0][2] = reading;
		// Maps the center onto the slice axis: with start 60, 185 steps of 60 and a center of
		// 6060, (6060 − 60) / (185 × 60) ≈ 0.54.
		deltaCenters[0][2] = (reading - start[0])
			/ (sliceLengths[0] * size[0]);
		// Redraws this wire's center marks on its slice chart from the new offset.
		updateCenters(0, 2);
		break; // for selected scanner only
	    case 239087:
		if (scanner == 0) {
		    horzWireCenter.setText((new Double(reading)).toString());
		}
		myBuffer.setCenter(0, 1, reading);
		wireCenters[0][1] = reading;
		deltaCenters[0][1] = (reading - start[0])
			/ (sliceLengths[0] * size[0]);
		updateCenters(0, 1);
		break; // for selected scanner only
	    case 239088:
		if (scanner == 0) {
		    vertWireCenter.setText((new Double(reading)).toString());
		}
		myBuffer.setCenter(0, 0, reading);
		wireCenters[0][0] = reading;
		deltaCenters[0][0] = (reading - start[0])
			/ (sliceLengths[0] * size[0]);
		updateCenters(0, 0);
		break; // for selected scanner only

	    case 239100:
		if (scanner == 2) {
		    vertWireCenter.setText((new Double(reading)).toString());
		}
		myBuffer.setCenter(2, 0, reading);
		wireCenters[2][0] = reading;
		deltaCenters[2][0] = (reading - start[2])
			/ (sliceLengths[2] * size[2]);
		updateCenters(2, 0);
		break; // for selected scanner only
	    case 239099:
		if (scanner == 2) {
		    horzWireCenter.setText((new Double(reading)).toString());
		}
		myBuffer.setCenter(2, 1, reading);
		wireCenters[2][1] = reading;
		deltaCenters[2][1] = (reading - start[2])
			/ (sliceLengths[2] * size[2]);
		updateCenters(2, 1);
		break; // for selected scanner only
	    case 239098:
		if (scanner == 2) {
		    diagWireCenter.setText((new Double(reading)).toString());
		}
		myBuffer.setCenter(2, 2, reading);
		wireCenters[2][2] = reading;
		deltaCenters[2][2] = (reading - start[2])
			/ (sliceLengths[2] * size[2]);
		updateCenters(2, 2);
		break; // for selected scanner only
	    case 246871:
		if (scanner == 3) {
		    diagWireCenter.setText((new Double(reading)).toString());
		}
		myBuffer.setCenter(3, 2, reading);
		wireCenters[3][2] = reading;
		deltaCenters[3][2] = (reading - start[3])
			/ (sliceLengths[3] * size[3]);
		updateCenters(3, 2);
		break; // for selected scanner only
	    case 246872:
		if (scanner == 3) {
		    horzWireCenter.setText((new Double(reading)).toString());
		}
		myBuffer.setCenter(3, 1, reading);
		wireCenters[3][1] = reading;
		deltaCenters[3][1] = (reading - start[3])
			/ (sliceLengths[3] * size[3]);
		updateCenters(3, 1);
		break; // for selected scanner only
	    case 246873:
		if (scanner == 3) {
		    vertWireCenter.setText((new Double(reading)).toString());
		}
		myBuffer.setCenter(3, 0, reading);
		wireCenters[3][0] = reading;
		deltaCenters[3][0] = (reading - start[3])
			/ (sliceLengths[3] * size[3]);
		updateCenters(3, 0);
		break; // for selected scanner only
	    case 239089:
		if (scanner == 0) {
		    noSamples.setText(new Double(reading).toString());
		}
		// Four entries per sample, so 8000 samples restores the initial 32000.
		dataLengths[0][1] = ((int) reading) * 4;
		break;

	    case 239758:
		if (scanner == 0) {
		    // Pot position is shown with three decimals through myFormat rather than as a raw
		    // double.
		    potPos.setText(myFormat.format(reading));
		}
		break;
	    case 239092:
		if (scanner == 1) {
		    diagWireCenter.setText((new Double(reading)).toString());
		}
		myBuffer.setCenter(1, 2, reading);
		wireCenters[1][2] = reading;
		deltaCenters[1][2] = (reading - start[1])
			/ (sliceLengths[1] * size[1]);
		updateCenters(1, 2);
		break; // for selected scanner only
	    case 239093:
		if (scanner == 1) {
		    horzWireCenter.setText((new Double(reading)).toString());
		}
		myBuffer.setCenter(1, 1, reading);
		wireCenters[1][1] = reading;
		deltaCenters[1][1] = (reading - start[1])
			/ (sliceLengths[1] * size[1]);
		updateCenters(1, 1);
		break; // for selected scanner only
	    case 239094:
		if (scanner == 1) {
		    vertWireCenter.setText((new Double(reading)).toString());
		}
		myBuffer.setCenter(1, 0, reading);
		wireCenters[1][0] = reading;
		deltaCenters[1][0] = (reading - start[1])
			/ (sliceLengths[1] * size[1]);
		updateCenters(1, 0);
		break; // for selected scanner only
	    case 239095:
		if (scanner == 1) {
		    noSamples.setText(new Double(reading).toString());
		}
		dataLengths[1][1] = ((int) reading) * 4;
		break;
	    case 239101:
		if (scanner == 2) {
		    noSamples.setText(new Double(reading).toString());
		}
		dataLengths[2][1] = ((int) reading) * 4;
		break;
	    case 246874:
		if (scanner == 3) {
		    noSamples.setText((new Double(reading)).toString());
		}
		dataLengths[3][1] = ((int) reading) * 4;
		break;

	    case 239759:
		if (scanner == 1) {
		    potPos.setText(myFormat.format(reading));
		}
		break;
	    case 239760:
		if (scanner == 2) {
		    potPos.setText(myFormat.format(reading));
		}
		break;
	      case 246936:		
	        if (scanner==3){potPos.setText(myFormat.format(reading));}	
	        break;	
	    case 242571:
		// The running value is 12 for the first two scanners and 10 for the last two. Clearing
		// happens only on the first other value while the flag is set, and it reselects the
		// current slice index, which fires the slice chooser's listener and redraws the
		// single-slice charts from freshly read slice values.
		if (reading == 12)// RunWS1
		{
		    scanning[0] = true;
		    myBuffer.setScanStatus(0, true);
		    break;
		} else if ((reading != 12) && scanning[0]) {
		    scanning[0] = false;
		    sliceChooser.setSelectedIndex(sliceChooser
			    .getSelectedIndex());
		    myBuffer.setScanStatus(0, false);
		    break;
		}
		break;
	    case 242572:
		if (reading == 12)// RunWS2
		{
		    scanning[1] = true;
		    myBuffer.setScanStatus(1, true);
		    break;
		}

		else if ((reading != 12) && scanning[1]) {
		    scanning[1] = false;
		    sliceChooser.setSelectedIndex(sliceChooser
			    .getSelectedIndex());
		    myBuffer.setScanStatus(1, false);
		    break;
		}
		break;
	    case 242573:
		if (reading == 10)// RunWS3
		{
		    scanning[2] = true;
		    myBuffer.setScanStatus(2, true);
		    break;
		}

		else if ((reading != 10) && scanning[2]) {
		    scanning[2] = false;
		    sliceChooser.setSelectedIndex(sliceChooser
			    .getSelectedIndex());
		    myBuffer.setScanStatus(2, false);
		    break;
		}
		break;
	      case 246875:	
	        if (reading==10)// RunWS4	
	        {	
	            scanning[3] = true;	
	            myBuffer.setScanStatus( 3, true);	
	            break;	
	        }	
	        else if ((reading != 10) && scanning[3])	
	        {	
	            scanning[3] = false;	
	            sliceChooser.setSelectedIndex(sliceChooser.getSelectedIndex());	
	            myBuffer.setScanStatus(3,false);	
	            break;	
	        } 
	        break;
	      case 245337: 
	        // setSlitPos takes the value first and a slot second; these four cases fill slots 2,
	        // 0, 1 and 3.
	        myBuffer.setSlitPos(reading,2);	
	        break;	
	      case 245338: 
		   myBuffer.setSlitPos(reading,0);	
		   break;	
	      case 245372: 
		   myBuffer.setSlitPos(reading,1);	
		   break;
	      case 245373: 
		   myBuffer.setSlitPos(reading,3);	
		   break;
	    default:
		// Unmatched scalar readings go to standard output only, not to the message window.
		System.out.println("couldn't figure out what to do with data for"
			+ device.getDeviceName());
	    }

	} else
	{
	    messageWindow.info(device.getDeviceName() + " error = "
		    + AcnetError.getText(status), Color.red);
	}
    }

    /**
     * Fills one wire's center row with slice number plus offset and sends it to the matching slice
     * chart; an offset of 0.54 with 20 slices gives 0.54, 1.54, up to 19.54. Plot values other
     * than 0, 1 and 2 only recompute, and noSlices must not exceed 20, the row length.
     */
    private void updateCenters(int scanner, int plot) {
	for (int i = 0; i < noSlices[scanner]; i++) {
	    // The cast makes the slice number a double before the fractional offset is added.
	    centers[scanner][plot][i] = ((double) (i) + (deltaCenters[scanner][plot]));
	}// end for

	switch (plot) {
	case 0:
	    vSliceChart[scanner].addCntData(centers[scanner][0]);
	    break;
	case 1:
	    hSliceChart[scanner].addCntData(centers[scanner][1]);
	    break;
	case 2:
	    dSliceChart[scanner].addCntData(centers[scanner][2]);
	    break;
	default:
	    break;
	}// end switch(plot)
    }

    //
    //
    //
    @Override
    public void setting(WhatDaq device, int index, int status, Date timestamp,
	    CollectionContext context, double setting) {
	// Per scanner the device index selects one of seven DataBuffer slots: 0 start position, 1 step
	// size, 2 number of steps, 3 shots per step, 4 time slices, 5 slice width, 6 average time,
	// matching the label each case updates.
	if (status == 0) {
	    switch (device.getDeviceIndex()) {
	    case 227184:
		if (scannerPane.getSelectedIndex() == 0) {
		    posSt.setText((new Double(setting)).toString());
		}
		myBuffer.setSettings(0, 0, setting);
		break;
	    case 227185:
		if (scannerPane.getSelectedIndex() == 0) {
		    stepSize.setText((new Double(setting)).toString());
		}
		myBuffer.setSettings(0, 1, setting);
		// The new step size also feeds the center offsets and the single-slice charts.
		size[0] = setting;
		break;// for selected scanner only
	    case 227186:
		if (scannerPane.getSelectedIndex() == 0) {
		    noSteps.setText((new Double(setting)).toString());
		}
		myBuffer.setSettings(0, 2, setting);
		// intValue truncates toward zero like the cast used for the other scanners; lengths are
		// recomputed only when the step count really changes, for example 185 × 80 × 4 = 59200.
		if (sliceLengths[0] != (new Double(setting)).intValue()) {
		    sliceLengths[0] = (new Double(setting)).intValue();
		    dataLengths[0][0] = ((int) setting) * noAvgs[0] * 4;
		}
		break; // for selected scanner only
	    case 227187:
		if (scannerPane.getSelectedIndex() == 0) {
		    shotPerStep.setText((new Double(setting)).toString());
		}
		myBuffer.setSettings(0, 3, setting);
		break; // for selected scanner only
	    case 227188:
		if (scannerPane.getSelectedIndex() == 0) {
		    timeSlices.setText((new Double(setting)).toString());
		}
		// noSlices follows every setting, while the lengths change only when the value differs
		// from noAvgs; since noAvgs starts at 80, a first setting of 20 recomputes 20 × 185 × 4 =
		// 14800 and 20 × 4 = 80.
		noSlices[0] = (int) setting;
		myBuffer.setSettings(0, 4, setting);
		if (((int) setting) != noAvgs[0]) {
		    noAvgs[0] = (int) setting;
		    dataLengths[0][0] = ((int) setting) * sliceLengths[0] * 4;
		    dataLengths[0][2] = ((int) setting) * 4;
		}
		break; // for selected scanner only
	    case 227189:
		myBuffer.setSettings(0, 5, setting);
		if (scannerPane.getSelectedIndex() == 0) {
		    sliceWidth.setText((new Double(setting)).toString());
		}
		break;
	    case 227190:
		if (scannerPane.getSelectedIndex() == 0) {
		    avgTime.setText((new Double(setting)).toString());
		}
		myBuffer.setSettings(0, 6, setting);
		break;
	    case 237220:
		if (scannerPane.getSelectedIndex() == 1) {
		    posSt.setText((new Double(setting)).toString());
		}
		myBuffer.setSettings(1, 0, setting);
		break;
	    case 237221:
		if (scannerPane.getSelectedIndex() == 1) {
		    stepSize.setText((new Double(setting)).toString());
		}
		myBuffer.setSettings(1, 1, setting);
		size[1] = setting;
		break;// for selected
		      // scanner only
	    case 237222:
		if (scannerPane.getSelectedIndex() == 1) {
		    noSteps.setText((new Double(setting)).toString());
		}
		myBuffer.setSettings(1, 2, setting);
		if (sliceLengths[1] != (int) setting) {
		    sliceLengths[1] = (int) setting;
		    dataLengths[1][0] = ((int) setting) * noAvgs[1] * 4;
		}
		break;// for selected scanner only
	    case 237223:
		if (scannerPane.getSelectedIndex() == 1) {
		    shotPerStep.setText((new Double(setting)).toString());
		}
		myBuffer.setSettings(1, 3, setting);
		break; // for selected scanner only
	    case 237224:
		if (scannerPane.getSelectedIndex() == 1) {
		    timeSlices.setText((new Double(setting)).toString());
		}
		noSlices[1] = ((int) setting);
		myBuffer.setSettings(1, 4, setting);
		if (((int) setting) != noAvgs[1]) {
		    noAvgs[1] = (int) setting;
		    dataLengths[1][0] = ((int) setting) * sliceLengths[1] * 4;
		    dataLengths[1][2] = ((int) setting) * 4;
		}
		break; // for
		       // selected
		       // scanner
		       // only
	    case 237225:
		myBuffer.setSettings(1, 5, setting);
		if (scannerPane.getSelectedIndex() == 1) {
		    sliceWidth.setText((new Double(setting)).toString());
		}
		break;
	    case 237226:
		if (scannerPane.getSelectedIndex() == 1) {
		    avgTime.setText((new Double(setting)).toString());
		}
		myBuffer.setSettings(1, 6, setting);
		break;
	    case 237241:
		if (scannerPane.getSelectedIndex() == 2) {
		    posSt.setText((new Double(setting)).toString());
		}
		myBuffer.setSettings(2, 0, setting);
		break;
	    case 237242:
		if (scannerPane.getSelectedIndex() == 2) {
		    stepSize.setText((new Double(setting)).toString());
		}
		myBuffer.setSettings(2, 1, setting);
		size[2] = setting;
		break;// for
		      // selected
		      // scanner
		      // only
	    case 237243:
		if (scannerPane.getSelectedIndex() == 2) {
		    noSteps.setText((new Double(setting)).toString());
		}
		myBuffer.setSettings(2, 2, setting);
		if (sliceLengths[2] != (int) setting) {
		    sliceLengths[2] = (int) setting;
		    dataLengths[2][0] = ((int) setting) * noAvgs[2] * 4;
		}
		break;// for selected scanner only
	    case 237244:
		if (scannerPane.getSelectedIndex() == 2) {
		    shotPerStep.setText((new Double(setting)).toString());
		}
		myBuffer.setSettings(2, 3, setting);
		break; // for selected scanner only
	    case 237245:
		if (scannerPane.getSelectedIndex() == 2) {
		    timeSlices.setText((new Double(setting)).toString());
		}
		noSlices[2] = ((int) setting);
		myBuffer.setSettings(2, 4, setting);
		if (((int) setting) != noAvgs[2]) {
		    noAvgs[2] = (int) setting;
		    dataLengths[2][0] = ((int) setting) * sliceLengths[2] * 4;
		    dataLengths[2][2] = ((int) setting) * 4;
		}
		break; // for
		       // selected
		       // scanner
		       // only
	    case 237246:
		myBuffer.setSettings(2, 5, setting);
		if (scannerPane.getSelectedIndex() == 2) {
		    sliceWidth.setText((new Double(setting)).toString());
		}
		break;
	    case 237247:
		if (scannerPane.getSelectedIndex() == 2) {
		    avgTime.setText((new Double(setting)).toString());
		}
		myBuffer.setSettings(2, 6, setting);
		break;
	    // The fourth scanner's cases come in a different index order but use the same seven slots.
	    case 246850:
		myBuffer.setSettings(3, 5, setting);
		if (scannerPane.getSelectedIndex() == 3) {
		    sliceWidth.setText((new Double(setting)).toString());
		}
		break;
	    case 246851:
		if (scannerPane.getSelectedIndex() == 3) {
		    avgTime.setText((new Double(setting)).toString());
		}
		myBuffer.setSettings(3, 6, setting);
		break;
	    case 246855:
		if (scannerPane.getSelectedIndex() == 3) {
		    timeSlices.setText((new Double(setting)).toString());
		}
		noSlices[3] = (int) setting;
		myBuffer.setSettings(3, 4, setting);
		if (((int) setting) != noAvgs[3]) {
		    noAvgs[3] = (int) setting;
		    dataLengths[3][0] = ((int) setting) * sliceLengths[3] * 4;
		    dataLengths[3][2] = ((int) setting) * 4;
		}
		break;
	    case 246856:
		if (scannerPane.getSelectedIndex() == 3) {
		    shotPerStep.setText((new Double(setting)).toString());
		}
		myBuffer.setSettings(3, 3, setting);
		break;
	    case 246857:
		if (scannerPane.getSelectedIndex() == 3) {
		    noSteps.setText((new Double(setting)).toString());
		}
		myBuffer.setSettings(3, 2, setting);
		if (sliceLengths[3] != (int) setting) {
		    sliceLengths[3] = (int) setting;
		    dataLengths[3][0] = ((int) setting) * noAvgs[3] * 4;
		}
		break;
	    case 246864:
		if (scannerPane.getSelectedIndex() == 3) {
		    posSt.setText((new Double(setting)).toString());
		}
		myBuffer.setSettings(3, 0, setting);
		break;
	    case 246865:
		if (scannerPane.getSelectedIndex() == 3) {
		    stepSize.setText((new Double(setting)).toString());
		}
		myBuffer.setSettings(3, 1, setting);
		size[3] = setting;
		break;
	    // Settings with no matching index are ignored without any message.
	    default:
		break;
	    }
	} else {
	    messageWindow.info(device.getDeviceName() + " error = "
		    + AcnetError.getText(status), Color.red);
	}
    }

    @Override
    public void daeException(Exception e) {
	// Connection-level exceptions are only shown in the message window.
	messageWindow.info(e.getMessage(), Color.RED);
    }

    @Override
    public void daeStatusChange(short oldStatus, short newStatus) {

    }

    @Override
    public void settingsLockChange(boolean locked) {

    }

    //
    // setting complete callback
    //
    @Override
    public void settingComplete(WhatDaq device, int index, int status,
	    Date timestamp, CollectionContext context) {
	// Only failed settings are reported; a successful completion produces no message.
	if (status != 0) {
	    messageWindow.info(
		    device.getNameString() + "\tError on setting = "
			    + AcnetError.getText(status), Color.red);
	}
    }// end settingComplete()

    //
    // Return array of panel settings
    //
    public double[][] getSettings() {
	// Returns the same static DataBuffer settings table that the configure button hands to
	// ExpertInputs.
	return (DataBuffer.getSettings());
    }

    //
    // ChangeListener for scanner tabs
    //
    @Override
    public void stateChanged(ChangeEvent arg0) {
	// On every tab change, stops the current array job if it still exists, builds a new one for
	// the selected scanner's nine array devices, shows that scanner's stored centers and starts
	// the new job.
	try {
	    // stillExists can throw AcnetException, which is reported before the new job is built.
	    if (arrayJob.stillExists()) {
		stopJob(arrayJob);
	    }
	} catch (AcnetException e2) {
	    messageWindow.info(e2.getMessage(), Color.red);
	}
	switch (scannerPane.getSelectedIndex()) {
	case 0:
	    try {
		arrayJob = initJob(s1ArrayNames);
	    } catch (Exception e1) {
		messageWindow.info(e1.getMessage(), Color.red);
	    }// end try-catch
	    // Only the three center labels are refreshed here; the other value labels change when the
	    // next matching reading or setting for this tab arrives.
	    vertWireCenter.setText((new Double(wireCenters[0][0])).toString());
	    horzWireCenter.setText((new Double(wireCenters[0][1])).toString());
	    diagWireCenter.setText((new Double(wireCenters[0][2])).toString());
	    break;
	case 1:
	    try {
		arrayJob = initJob(s2ArrayNames);
	    } catch (Exception e1) {
		messageWindow.info(e1.getMessage(), Color.red);
	    }// end try-catch
	    vertWireCenter.setText((new Double(wireCenters[1][0])).toString());
	    horzWireCenter.setText((new Double(wireCenters[1][1])).toString());
	    diagWireCenter.setText((new Double(wireCenters[1][2])).toString());
	    break;
	case 2:
	    try {
		arrayJob = initJob(s3ArrayNames);
	    } catch (Exception e1) {
		messageWindow.info(e1.getMessage(), Color.red);
	    }// end try-catch
	    vertWireCenter.setText((new Double(wireCenters[2][0])).toString());
	    horzWireCenter.setText((new Double(wireCenters[2][1])).toString());
	    diagWireCenter.setText((new Double(wireCenters[2][2])).toString());
	    break;
	case 3:
	    try {
		arrayJob = initJob(s4ArrayNames);
	    } catch (Exception e1) {
		messageWindow.info(e1.getMessage(), Color.red);
	    }// end try-catch
	    vertWireCenter.setText((new Double(wireCenters[3][0])).toString());
	    horzWireCenter.setText((new Double(wireCenters[3][1])).toString());
	    diagWireCenter.setText((new Double(wireCenters[3][2])).toString());
	    break;
	default:
	    break;
	}// end switch
	startJob(arrayJob);
    }// end stateChanged()

    /**
     * Timer task that rebuilds the status text and toggles its color once a second.
     */
    class Updater extends TimerTask {
	@Override
	public void run() {
	    status.setText("");
	    // Keeps "Scanning Wire" and drops everything after it, including the numbers appended on
	    // the previous run.
	    scanStatus.delete(13, scanStatus.length());
	    // Compared by reference, which works because only the Color.red constant and backgndColor
	    // are ever set; alternating them makes the text blink with a two-second period.
	    if (status.getForeground() == Color.red) {
		status.setForeground(backgndColor);
	    } else {
		status.setForeground(Color.red);
	    }
	    for (int i = 0; i < noScanners; i++) {
		if (scanning[i]) {
		    scanStatus.append((new Integer(i + 1).toString() + " "));
		}
	    }
	    // With no scanner running nothing was appended, so the prefix is hidden in the background
	    // color.
	    if (scanStatus.length() <= 13) {
		status.setForeground(backgndColor);
	    }
	    status.setText(scanStatus.toString());
	    for (int i = 0; i < noScanners; i++) {
		if (scanning[i]) {
		}
	    }
	}              // end run
    }                  // end Updater
    //
    //
    //
    //
    private static void correlatePositions(String ts, double[] readings,
	    int xy, int scanner) {
	// Stores the newest location (xy 0) or pot (xy 1) array and its timestamp text for the
	// scanner, then sends pot and location together for each scanner whose two timestamps are
	// equal, so pairing depends on both arrays of one update carrying the same timestamp string.
	double[][] xpos = lastXpos;
	double[][] ypos = lastYpos;
	if (xy == 0) {
	    xts[scanner] = ts;
	    // Copied, so later reuse of the callback's array cannot change the stored positions.
	    xpos[scanner] = Arrays.copyOf(readings, readings.length);
	}
	if (xy == 1) {
	    yts[scanner] = ts;
	    ypos[scanner] = Arrays.copyOf(readings, readings.length);
	}
	// Every scanner is checked on every call, including ones whose timestamps still hold the
	// initial single space.
	for (int i = 0; i < noScanners; i++) {
	    if (xts[i].contentEquals(yts[i])) {
		potLocPlot.addLocData(yts[i], ypos[i], xpos[i], i);
	    }// end if
	}// end loop
    }
}
