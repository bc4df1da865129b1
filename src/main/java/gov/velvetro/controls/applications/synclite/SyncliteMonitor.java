/*
 * Swing monitor frame that fetches per-bunch beam data for two particle species, 36 bunches each,
 * from accelerator devices. It shows the data as thumbnails, a zoomable image with profiles, a
 * parameter table and a histogram. All data lands in one shared [bunch][particle] grid of
 * SyncliteObject records. Three job paths fill that grid: reload runs a title job and then a
 * thumbnail/parameter job, run repeats the thumbnail/parameter job on a device state event, and
 * the one-bunch job fetches the full image, profiles and timestamp of the selected bunch.
 * Front-end arrays hold each particle's bunches at a fixed element offset, so callbacks decode
 * element indices back into bunch and particle before writing. Views are redrawn on the event
 * thread through SwingUtilities.invokeLater or SwingWorker.finished.
 */
package gov.velvetro.controls.applications.synclite;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.events.StateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.CompoundDaqItem;
import gov.velvetro.controls.daq.items.DelegatingAcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.RawDataDispositionInterface;
import gov.velvetro.controls.daq.items.RawDataItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.helpers.ControlsWidget;
import gov.velvetro.controls.tools.swingworkerv3.SwingWorker;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;

public class SyncliteMonitor extends JControlsFrame {

	private static final long serialVersionUID = 1L;
	/**
	 * Shared data grid indexed [bunch][particle], 36 by 2. Each cell is created once in
	 * createOneBunchPanel. Callbacks and calcRotation later mutate the cells in place, so every
	 * view that reads a cell sees the newest values.
	 */
	private SyncliteObject[][] syncliteBunch;
	/**
	 * Large horizontal and vertical profile charts shown in the profile tabs. updateProfiles
	 * rebinds them to the selected bunch.
	 */
	private SyncliteProfile currentProfileH, currentProfileV;
	private SyncliteHistogram histogram;
	/**
	 * Indexed like BEAM_PARAM_DEVICES and filled by ParameterCallback.reading, which stores a NaN
	 * reading as 0.
	 */
	private double[] beamParameters;
	/**
	 * Indexed [particle][optical device index]. Every entry starts at 10, so the first gains are
	 * 10/10*10*0.001 = 0.01 per pixel until real readings arrive.
	 */
	private double[][] opticalParameters;
	private JPanel bottomP;
	private JLabel imageL, imageAxisHL, imageAxisVL, ovImageL, ovProfileHL, ovProfileVL;
	private SyncliteProfile ovProfileH, ovProfileV, imageAxisH, imageAxisV;
	private JTextField[] currentBunchT, bunchParamT, beamParamT;
	private JButton[][] displayB;
	private JTable paramTable;
	private JTextArea logTextArea;
	private ControlsWidget reloadWidget, statusWidget, stopWidget, runWidget;
	private Color backgroundColor;
	/**
	 * Holds the title job, the one-shot thumbnail/parameter job or the repetitive one. Each init
	 * replaces the reference, so a job still running must be stopped before re-init, or it can no
	 * longer be reached through stopJob.
	 */
	private DaqJob job = null;
	private DaqJob oneBunchJob = null;
	/**
	 * Set by reload and run, and cleared by stop, close and the end of reload. Worker steps
	 * re-check it, so a stop between steps skips the steps that remain.
	 */
	private boolean jobRequested = false;
	/**
	 * Volatile because the polling thread in requestOneBunchData reads it while the event thread
	 * sets and clears it around each one-bunch fetch.
	 */
	private volatile boolean oneBunchJobInProgress = false;

	private static final int numBunches = 36;
	private static final String[] PARTICLE_NAMES = {"Proton", "PBar"};
	/**
	 * Particle indices are 0 for Proton and 1 for PBar. That order is shared with the device
	 * tables, particleOffsets, the radio buttons and the second index of syncliteBunch.
	 */
	private static final int numParticles = PARTICLE_NAMES.length;

	// Sync Lite arrays
	private static final String[][] BUNCH_PARAM_DEVICES = {{
			"T:SLPAH", "T:SLPAV", "T:SLPSH", "T:SLPSV", "T:SLPEX", "T:SLPEY", 
			"T:SLPCH", "T:SLPCV", "T:SLPFH", "T:SLPFV", "T:SLPBH", "T:SLPBV", "T:SLPMH", "T:SLPMV"
			},
			{"T:SLAAH", "T:SLAAV", "T:SLASH", "T:SLASV", "T:SLAEX", "T:SLAEY", 
			"T:SLACH", "T:SLACV", "T:SLAFH", "T:SLAFV", "T:SLABH", "T:SLABV", "T:SLAMH", "T:SLAMV"}};
	/**
	 * Fifteen labels against fourteen devices per particle in BUNCH_PARAM_DEVICES. Index k names
	 * device k. The last entry, index 14, has no device: calcRotation fills it from the image.
	 * Parameter arrays, units and tooltips all follow this 15-entry indexing.
	 */
	private static final String[] BUNCH_PARAM_LABELS = {
		"Horizontal Intensity", "Vertical Intensity", "Horizontal Sigma", "Vertical Sigma", 
		"Horizontal Emittance", "Vertical Emittance", "Horizontal Centroid", "Vertical Centroid",
		"Horizontal Fit Chi^2", "Vertical Fit Chi^2", "Hor Bkgnd Intercept", "Ver Bkgnd Intercept", 
		"Hor Bkgnd Slope", "Ver Bkgnd Slope", "Rotation Angle"};
	/**
	 * Units line up with BUNCH_PARAM_LABELS by index and are shown in the column next to each
	 * value field.
	 */
	private static final String[] BUNCH_PARAM_UNITS = {
		"E9", "E9", "mm", "mm", "pi mm mr", "pi mm mr", "mm", "mm", " ", " ",
		" ", " ", " ", " ", "Degrees"};
	/**
	 * Only the rotation angle has a tooltip, because calcRotation writes -9999 whenever the angle
	 * cannot be computed.
	 */
	private static final String[] BUNCH_PARAM_TOOLTIPS = {
		"", "", "", "", "", "", "", "", "", "",
		"", "", "", "", "-9999 means the image has not been retrieved yet"};
	/**
	 * Fixed positions inside each bunch's parameter array. The calc methods of SyncliteObject read
	 * intensities and centroids at these positions, and calcRotation writes the angle at
	 * BUNCH_PARAM_ANGLE.
	 */
	private static final int 
		BUNCH_PARAM_INTENSITY_H = 0, BUNCH_PARAM_INTENSITY_V = 1,
		BUNCH_PARAM_CENTROID_H = 6, BUNCH_PARAM_CENTROID_V = 7,
		BUNCH_PARAM_ANGLE = 14;
	/**
	 * Per particle, entries 0 to 3 feed the gain formula: gain = entry1 / entry0 * entry2
	 * (horizontal) or entry3 (vertical) * 0.001. ParameterCallback rebuilds all 36 bunch gains of
	 * a particle whenever any of its four entries changes.
	 */
	private static final String[][] OPTICAL_PARAM_DEVICES = {
		{"T:SLPDI", "T:SLPDO", "T:SLPHPX", "T:SLPVPX"},
		{"T:SLADI", "T:SLADO", "T:SLAHPX", "T:SLAVPX"}};
	private static final String imgDev = "T:SLIMAG";
	/**
	 * A full image is 150 by 150 = 22500 floats, stored row-major in SyncliteObject.soImageData.
	 */
	private static final int imgWidth = 150;
	private static final int imgHeight = 150;
	/**
	 * The full image arrives in imgFracs requests of 22500/2 = 11250 values. OneBunchJobCallback
	 * picks the half from the parity of the element, so its decoding assumes exactly 2.
	 */
	private static final int imgFracs = 2;
	/**
	 * Order matters: OneBunchJobCallback maps index 0 to raw horizontal, 1 to fit horizontal, 2 to
	 * raw vertical and 3 to fit vertical data.
	 */
	private static final String[] profDev = {"T:SLHRAW", "T:SLHFIT", "T:SLVRAW", "T:SLVFIT"};
	/**
	 * Each profile has 150 points. Profile arrays are requested one element past the bunch offset
	 * (profStart), and the callback subtracts that 1 again.
	 */
	private static final int profElements = 150;
	private static final int profStart = 1;
	private static final String tstDev = "T:SLITST";
	private static final String ttlDev = "T:SLITTL";
	/**
	 * Each bunch title takes 10 bytes of the title device, at byte position 10 times the bunch's
	 * element offset.
	 */
	private static final int ttlLen = 10;
	private static final int ttlStPos = 0;
	private static final String tmbDev = "T:SLITMB";
	/**
	 * State device whose value 4 triggers each cycle of the repetitive job built by initJob(true).
	 */
	private static final String readyDev = "V:SLRDY";
	/**
	 * Proton bunch i sits at element i and PBar bunch i at element 39+i of the shared front-end
	 * arrays. Elements 36 to 38 belong to neither. decodeType needs this array in ascending order.
	 */
	private static final int[] particleOffsets = {0, 39}; // Proton, PBar

	// Sync Lite scalars
	private static final String[] BEAM_PARAM_DEVICES = {"T:BEAM", "T:ERING", 
		"T:SLPHBE", "T:SLPVBE", "T:SLPHD", 
		"T:SLAHBE", "T:SLAVBE", "T:SLAHD"};
	/**
	 * Labels, units and beamParameters follow BEAM_PARAM_DEVICES by index.
	 */
	private static final String[] BEAM_PARAM_LABELS = {"Beam Intensity", "Beam Energy", 
		"Proton Hor Beta", "Proton Ver Beta", "Proton Hor Dispersion", 
		"Pbar Hor Beta", "Pbar Ver Beta", "Pbar Hor Dispersion"};
	private static final String[] BEAM_PARAM_UNITS = {"E12", "GeV", "m", "m", "m", "m", "m", "m"};

	// GUI constants
	private int imgZoom = 2;
	/**
	 * Zoom runs from 1 to 3 and scales the 150-pixel image. At the default zoom of 2 the display
	 * is 300 by 300 pixels. The zoom actions recompute imgDispWidth and imgDispHeight whenever
	 * imgZoom changes.
	 */
	private static final int imgZoomMin = 1;
	private static final int imgZoomMax = 3;
	private int imgDispWidth = imgWidth * imgZoom;
	private int imgDispHeight = imgHeight * imgZoom;
	/**
	 * Thumbnails are 20 by 20 = 400 values, which matches the 400-element range initJob requests
	 * per bunch.
	 */
	private static final int tmbSize = 20;
	/**
	 * Height of the horizontal axis strip, or width of the vertical one, as a fraction of the
	 * image display size. At zoom 2: 300*0.3 = 90 and 300*0.4 = 120 pixels.
	 */
	private static final double imageAxisHCompression = 0.3;
	private static final double imageAxisVCompression = 0.4;
	/**
	 * Size of the overview profiles beside the image as a fraction of its size: 300*0.7 = 210
	 * pixels at zoom 2.
	 */
	private static final double ovProfileHCompression = 0.7;
	private static final double ovProfileVCompression = 0.7;
	/**
	 * Selected bunch (0-based) and particle of the single-bunch view. BunchButtonListener sets
	 * them, and every update and save of the single-bunch view reads them.
	 */
	private int currentBunch = 0;
	private int currentType = 0;

	// Status variables
	private int currentTableParameter = 0;
	/**
	 * Parameter index (currentTableParameter) and particle index shown by the all-bunches table
	 * and histogram.
	 */
	private int currentTableType = 0;
	private boolean isColored = false;
	/**
	 * One flag per autosaveStr entry, in the same order. The save-data action tests index 0 for
	 * the image PNG, 1 for the profile PNGs, 2 for the parameters, 3 for the image data and 4 for
	 * the profile data.
	 */
	private boolean[] saveDataValues;
	private static final String[] autosaveStr = {
		"Image (PNG file)", "Profiles (PNG files)", "Bunch parameters", "Image data", "Profile data"};
	/**
	 * Per-particle attenuation passed to every image and thumbnail. The Options panel labels 0 as
	 * autoscale, and Apply changes copies the spinner values in.
	 */
	private float[] attenuationFactor = {0, 0};
	/**
	 * When true, clicking a thumbnail runs the GetImage action and fetches fresh data. When false
	 * it only redraws from data already held.
	 */
	private boolean updateOnBunchSelection = true;

	// Utility variables
	private static final DecimalFormat NUMBERFORMAT = new DecimalFormat("#0.000");
	/**
	 * Used for file names and timestamps. The quoted h, m and s letters replace colons, so the
	 * output is usable in file names.
	 */
	private static final SimpleDateFormat DATEFORMAT = new SimpleDateFormat("yyyy-MM-dd HH'h'mm'm'ss's'");
	/**
	 * Time of the last update. getFileNameFromDate returns "Not updated" while it is null.
	 */
	private Date lastUpdateDate;
	/**
	 * One chooser shared by all save actions. Each action sets its own selection mode, and some
	 * set a start directory, before opening it, so settings carry over from one use to the next.
	 */
	private JFileChooser fc;

	// Log variables
	private Logger logger = Logger.getLogger("gov.velvetro.controls.applications.synclite");



	/**
	 * Builds the frame in order: data arrays, log, toolbar actions, the four view cards and the
	 * view selector. It then fills every view with the initial values.
	 */
	public SyncliteMonitor() {
		super();
		beamParameters = new double[BEAM_PARAM_DEVICES.length];
		syncliteBunch = new SyncliteObject[numBunches][numParticles];
		// opticalParameters must be filled before createOneBunchPanel runs below, because that
		// method derives each bunch's gains from it.
		opticalParameters = new double[numParticles][OPTICAL_PARAM_DEVICES[0].length];
		for (int i=0; i<numParticles; i++) {
			for (int j=0; j<OPTICAL_PARAM_DEVICES[0].length; j++) {
				opticalParameters[i][j] = 10;
			}
		}
		lastUpdateDate = null;
		fc = new JFileChooser();

		jobRequested = false;

		// Initialize options (autosave only)
		saveDataValues = new boolean[autosaveStr.length];
		for (int i=0; i<autosaveStr.length; i++) saveDataValues[i] = true;

		logTextArea = new JTextArea("SyncliteMonitor log\n");
		// At CONFIG, FINE messages pass neither the logger nor the log text area, so only CONFIG,
		// INFO and WARNING messages appear.
		logger.setLevel(Level.CONFIG);

		log((new Date()).toString() + "\nLoading SyncliteMonitor...", Level.INFO);

		// Assign widgets and actions
		statusWidget = getWidget("Status");
		statusWidget.setText("Loading, please wait...");

		reloadWidget = getWidget("Reload");
		reloadWidget.setEnabled(true);
		// Actions are put into the frame's action map under fixed keys, and other code here looks
		// them up by those keys, such as "GetImageAction" and "SaveDataAction".
		getActionMap().put("ReloadAction", new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				reload();
			}
		});

		stopWidget = getWidget("Stop");
		stopWidget.setEnabled(true);
		getActionMap().put("StopAction", new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				stop();
			}
		});

		runWidget = getWidget("Run");
		runWidget.setEnabled(true);
		getActionMap().put("RunAction", new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				run();
			}
		});

		AbstractAction helpAction = new AbstractAction("Help") {
			private static final long serialVersionUID = 1;
			public void actionPerformed(ActionEvent e) {
				JOptionPane.showMessageDialog(null,"There is no online help.  Please see the user manual, BEAMS-DOC-1973.  Or feel free to email me at maintainer@mail.example.");
			}
		};
		getActionMap().put("HelpTopicsAction", helpAction);

		// Card names double as action-map keys, so calling the matching action by its key shows
		// that card.
		bottomP = new JPanel(new CardLayout());
		// Captured before the panels are built, because the profile charts use it as their
		// background.
		backgroundColor = bottomP.getBackground();
		String[] windowKeys = {"OneBunchAction", "AllParamsAction", "LogAction", "OptionsAction"};
		bottomP.add(createOneBunchPanel(), windowKeys[0]);
		bottomP.add(createAllParamsPanel(), windowKeys[1]);
		bottomP.add(createLogPanel(), windowKeys[2]);
		bottomP.add(createOptionsPanel(), windowKeys[3]);

		JPanel topP = new JPanel();
		topP.setLayout(new BoxLayout(topP, BoxLayout.LINE_AXIS));
		topP.setBorder(BorderFactory.createRaisedBevelBorder());
		JLabel selectL = new JLabel("Select view:");
		topP.add(Box.createRigidArea(new Dimension(10,1)));
		topP.add(selectL);

		JRadioButton[] windowRB = new JRadioButton[windowKeys.length];
		ButtonGroup selectG = new ButtonGroup();
		ActionMap map = getActionMap();
		// Shows the card named by the action command. When the call did not come from a radio
		// button, the loop selects the matching radio button so the selector stays in step.
		// Setting j to -1 ends the loop after the first match.
		AbstractAction windowAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				String acmd = e.getActionCommand();
				CardLayout cl = (CardLayout)(bottomP.getLayout());
				cl.show(bottomP, acmd);
				if (!(e.getSource() instanceof JRadioButton)) {
					for (int j=0; j>=0 && j<windowRB.length; ) {
						if (acmd.equals(windowRB[j].getActionCommand())) {
							windowRB[j].setSelected(true);
							j = -1;
						} else {
							j++;
						}
					}
				}
			}
		};
		String[] windowNames = {"Images/profiles (bunch selectable)", "Parameters for all bunches",
		"Log", "Options"};
		for (int i=0; i<windowRB.length; i++) {
			windowRB[i] = new JRadioButton(windowNames[i]);
			windowRB[i].setActionCommand(windowKeys[i]);
			windowRB[i].addActionListener(windowAction);
			map.put(windowKeys[i], windowAction);
			selectG.add(windowRB[i]);
			topP.add(Box.createRigidArea(new Dimension(5,1)));
			topP.add(windowRB[i]);
		}
		// The first card, the single-bunch view, is what CardLayout shows first, so selecting its
		// button keeps the selector in agreement.
		windowRB[0].setSelected(true);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(topP, BorderLayout.NORTH);
		getContentPane().add(bottomP, BorderLayout.CENTER);

		setExtendedState(JFrame.MAXIMIZED_BOTH);
		// Fills the table, histogram, thumbnails and single-bunch views from the initial
		// placeholder values. Before any fetch the rotation angle shows -9999.
		updateAll();
		validate();
		statusWidget.setText("Ready");
		log("Program loaded.", Level.INFO);
		stopJob();
	}



	/**
	 * Builds the all-bunches card: a particle selector and a parameter selector, a 12-row table of
	 * 36 values, a histogram of the same values, and a tools column.
	 */
	private JPanel createAllParamsPanel() {
		JPanel comboPanelP = new JPanel();
		comboPanelP.setLayout(new BoxLayout(comboPanelP, BoxLayout.LINE_AXIS));
		JComboBox paramComboB = new JComboBox(BUNCH_PARAM_LABELS);
		paramComboB.setEditable(false);
		// Any change re-reads the chosen parameter for all 36 bunches into the table and the
		// histogram. The listener uses paramTable and histogram, which are built further down in
		// this method.
		paramComboB.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent evt) {
				int x = ((JComboBox)evt.getSource()).getSelectedIndex();
				currentTableParameter = x;
				updateTable();
				updateHistogram();
			}
		});
		paramComboB.setSelectedIndex(currentTableParameter);
		paramComboB.setMaximumSize(new Dimension(paramComboB.getMaximumSize().width,
				paramComboB.getPreferredSize().height));
		comboPanelP.add(Box.createRigidArea(new Dimension(10,1)));
		comboPanelP.add(new JLabel("Select parameter:"));
		comboPanelP.add(Box.createRigidArea(new Dimension(20,1)));
		comboPanelP.add(paramComboB);

		JPanel radioPanelP = new JPanel();
		radioPanelP.setLayout(new BoxLayout(radioPanelP, BoxLayout.LINE_AXIS));
		radioPanelP.add(Box.createRigidArea(new Dimension(10,1)));
		radioPanelP.add(new JLabel("Select particle:"));
		radioPanelP.add(Box.createRigidArea(new Dimension(20,1)));
		JRadioButton[] particleRB = new JRadioButton[numParticles];
		ButtonGroup particleG = new ButtonGroup();
		for (int i=0; i<particleRB.length; i++) {
			particleRB[i] = new JRadioButton(PARTICLE_NAMES[i]);
			particleRB[i].setActionCommand(PARTICLE_NAMES[i]);
			// Maps the action command back to a particle index by comparing it with
			// PARTICLE_NAMES, then refreshes the table and histogram.
			particleRB[i].addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					for (int x=0; x<numParticles; x++) {
						if (e.getActionCommand().equals(PARTICLE_NAMES[x])) {
							currentTableType = x;
						}
					}
					updateTable();
					updateHistogram();
				}
			});
			particleG.add(particleRB[i]);
			radioPanelP.add(particleRB[i]);
		}
		particleRB[currentTableType].setSelected(true);
		radioPanelP.add(Box.createHorizontalGlue());

		JPanel tableP = new JPanel(new BorderLayout());
		tableP.setBorder(BorderFactory.createCompoundBorder(
		BorderFactory.createTitledBorder("Table"),
		BorderFactory.createEmptyBorder(5,5,5,5)));
		// With 36 bunches and three bunch/value column pairs, the model has ceil(36/3) = 12 rows
		// and 6 columns.
		paramTable = new JTable(new ParameterTableModel(numBunches, "Bunch", "Parameter"));
		JTableHeader tempHeader = paramTable.getTableHeader();
		tempHeader.setResizingAllowed(false);
		tempHeader.setReorderingAllowed(false);
		tableP.add(paramTable.getTableHeader(), BorderLayout.NORTH);
		tableP.add(paramTable, BorderLayout.CENTER);

		// Starts with 36 zeros. updateHistogram later replaces the data and both axis labels.
		histogram = new SyncliteHistogram(new float[numBunches], "Bunch ("+PARTICLE_NAMES[currentTableType]+")",
				BUNCH_PARAM_LABELS[currentTableParameter]);
		JPanel histogramP = new JPanel(new BorderLayout());
		histogramP.setBorder(BorderFactory.createCompoundBorder(
		BorderFactory.createTitledBorder("Histogram"),
		BorderFactory.createEmptyBorder(0,0,0,0)));
		histogramP.add(histogram.getPanel(), BorderLayout.CENTER);

		JPanel tableAndHistogramP = new JPanel();
		tableAndHistogramP.setLayout(new BoxLayout(tableAndHistogramP, BoxLayout.PAGE_AXIS));
		tableAndHistogramP.add(tableP);
		tableAndHistogramP.add(histogramP);

		JPanel parametersAndToolsP = new JPanel();
		parametersAndToolsP.setLayout(new BoxLayout(parametersAndToolsP, BoxLayout.LINE_AXIS));
		parametersAndToolsP.add(tableAndHistogramP);
		parametersAndToolsP.add(createAllParamsToolsPanel());

		JPanel thePanel = new JPanel();
		thePanel.setLayout(new BoxLayout(thePanel, BoxLayout.PAGE_AXIS));
		thePanel.add(radioPanelP);
		thePanel.add(comboPanelP);
		thePanel.add(parametersAndToolsP);
		thePanel.add(Box.createVerticalGlue());

		return thePanel;
	}



	/**
	 * Builds the single-bunch card. The north holds the bunch identity fields, the west the bunch
	 * and beam parameter fields, the center four tabs of image and profile views, the east the
	 * task buttons, and the south one thumbnail tab per particle. It also creates every
	 * SyncliteObject and the profile charts bound to the selected bunch.
	 */
	private JPanel createOneBunchPanel() {
		String[] currentBunch_str = {
				"Local name", "Name in front-end", "Last thumbnail timestamp", "Last image/profiles timestamp"};
		JPanel currentBunchP = new JPanel();
		currentBunchP.setLayout(new GridLayout(0, 4, 5, 5));
		currentBunchP.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		JLabel[] currentBunchL = new JLabel[currentBunch_str.length];
		currentBunchT = new JTextField[currentBunch_str.length];
		for (int i=0; i<currentBunch_str.length; i++) {
			currentBunchL[i] = new JLabel(currentBunch_str[i]);
			currentBunchL[i].setHorizontalAlignment(SwingConstants.RIGHT);
			currentBunchT[i] = new JTextField();
			currentBunchT[i].setEditable(false);
			currentBunchT[i].setHorizontalAlignment(SwingConstants.RIGHT);
			// Fixes each field's minimum to its empty preferred size, so the grid cannot squeeze
			// the fields below that.
			currentBunchT[i].setMinimumSize(currentBunchT[i].getPreferredSize());
			currentBunchP.add(currentBunchL[i]);
			currentBunchP.add(currentBunchT[i]);
		}
		currentBunchP.setMaximumSize(new Dimension(currentBunchP.getMaximumSize().width,
				currentBunchP.getPreferredSize().height));

		JPanel westP = new JPanel();
		westP.setLayout(new BoxLayout(westP, BoxLayout.PAGE_AXIS));
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.insets = new Insets(1,2,1,2);
		constraints.ipadx = 2;
		constraints.ipady = 1;
		constraints.anchor = GridBagConstraints.WEST;
		JPanel bunchParamP = new JPanel(new GridBagLayout());
		bunchParamP.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder("Bunch parameters"),
				BorderFactory.createEmptyBorder(5,5,5,5)));
		JPanel beamParamP = new JPanel(new GridBagLayout());
		beamParamP.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder("Additional information"),
				BorderFactory.createEmptyBorder(5,5,5,5)));
		JLabel[] bunchParamL = new JLabel[BUNCH_PARAM_LABELS.length];
		JLabel[] bunchParamU = new JLabel[BUNCH_PARAM_UNITS.length];
		JLabel[] beamParamL = new JLabel[BEAM_PARAM_LABELS.length];
		JLabel[] beamParamU = new JLabel[BEAM_PARAM_UNITS.length];
		bunchParamT = new JTextField[BUNCH_PARAM_LABELS.length];
		beamParamT = new JTextField[BEAM_PARAM_LABELS.length];
		for (int i=0; i<BUNCH_PARAM_LABELS.length; i++) {
			bunchParamL[i] = new JLabel(BUNCH_PARAM_LABELS[i]);
			bunchParamT[i] = new JTextField();
			bunchParamT[i].setEditable(false);
			bunchParamT[i].setHorizontalAlignment(SwingConstants.RIGHT);
			bunchParamT[i].setColumns(8);
			bunchParamT[i].setToolTipText(BUNCH_PARAM_TOOLTIPS[i]);
			bunchParamU[i] = new JLabel(BUNCH_PARAM_UNITS[i]);
			// Each parameter row uses grid columns 0-1 for the label, 2-3 for the value field and
			// 4 for the unit.
			constraints.gridy = i;
			constraints.gridx = 0; constraints.gridwidth = 2;
			bunchParamP.add(bunchParamL[i], constraints);
			constraints.gridx = 2; constraints.gridwidth = 2;
			bunchParamP.add(bunchParamT[i], constraints);
			constraints.gridx = 4; constraints.gridwidth = 1;
			bunchParamP.add(bunchParamU[i], constraints);
		}
		for (int i=0; i<BEAM_PARAM_LABELS.length; i++) {
			beamParamL[i] = new JLabel(BEAM_PARAM_LABELS[i]);
			beamParamT[i] = new JTextField();
			beamParamT[i].setEditable(false);
			beamParamT[i].setHorizontalAlignment(SwingConstants.RIGHT);
			beamParamT[i].setColumns(8);
			beamParamU[i] = new JLabel(BEAM_PARAM_UNITS[i]);
			constraints.gridy = i;
			constraints.gridx = 0; constraints.gridwidth = 2;
			beamParamP.add(beamParamL[i], constraints);
			constraints.gridx = 2; constraints.gridwidth = 2;
			beamParamP.add(beamParamT[i], constraints);
			constraints.gridx = 4; constraints.gridwidth = 1;
			beamParamP.add(beamParamU[i], constraints);
		}
		bunchParamP.setMaximumSize(new Dimension(bunchParamP.getMaximumSize().width, 
				bunchParamP.getPreferredSize().height));
		beamParamP.setMaximumSize(new Dimension(beamParamP.getMaximumSize().width, beamParamP.getPreferredSize().height));


		westP.add(bunchParamP);
		westP.add(beamParamP);
		westP.add(Box.createVerticalGlue());

		JScrollPane westSP = new JScrollPane(westP);
		Dimension y = westP.getPreferredSize();
		int z = westSP.getVerticalScrollBar().getPreferredSize().width;
		// The scroll pane is widened by the vertical scrollbar's width plus 10 pixels, so the
		// parameter panel fits without a horizontal scrollbar when the vertical one shows.
		westSP.setPreferredSize(new Dimension(y.width + z + 10, y.height));
		westSP.getVerticalScrollBar().setUnitIncrement(20);

		// Now the two scrollpanes with buttons, one per particle
		JPanel[] southP = new JPanel[numParticles];
		displayB = new JButton[numBunches][numParticles];
		BunchButtonListener bunchSelection = new BunchButtonListener();
		for (int k=0; k<numParticles; k++) {
			// Nine columns for 36 bunches give four rows of thumbnail buttons per particle.
			southP[k] = new JPanel(new GridLayout(0, 9, 5, 3));
			for (int i=0; i<numBunches; i++) {
				// With the initial optical values of 10: 10/10*10*0.001 = 0.01 for both gains.
				double gainH = opticalParameters[k][1]/opticalParameters[k][0]*opticalParameters[k][2]*0.001;
				double gainV = opticalParameters[k][1]/opticalParameters[k][0]*opticalParameters[k][3]*0.001;
				syncliteBunch[i][k] = new SyncliteObject(imgWidth, imgHeight, BUNCH_PARAM_LABELS.length, gainH, gainV);
				displayB[i][k] = new JButton("Bunch "+(i+1),
						syncliteBunch[i][k].getThumbnail(attenuationFactor[k]).getImageIcon());
				// Encodes the bunch and particle index as "bunch_<bunch>_<particle>", for example
				// "bunch_12_1". BunchButtonListener parses this format.
				displayB[i][k].setActionCommand("bunch_"+i+"_"+k);
				displayB[i][k].setVerticalTextPosition(SwingConstants.BOTTOM);
				displayB[i][k].setHorizontalTextPosition(SwingConstants.CENTER);
				displayB[i][k].setIconTextGap(0);
				displayB[i][k].setMargin(new Insets(0,0,0,0));
				displayB[i][k].addActionListener(bunchSelection);
				southP[k].add(displayB[i][k]);
			}
		}
		JScrollPane[] southSP = new JScrollPane[numParticles];
		// Height of one thumbnail button, so each scroll pane shows the four rows: 4*x plus 12
		// pixels for the gaps and border.
		int x = displayB[currentBunch][currentType].getPreferredSize().height;
		for (int q=0; q<numParticles; q++) {
			southSP[q] = new JScrollPane(southP[q]);
			southSP[q].setPreferredSize(new Dimension(400, 4*x+12));
		}
		// Tabs are placed on the right so each particle's thumbnail grid keeps the full width.
		JTabbedPane southTP = new JTabbedPane(JTabbedPane.RIGHT);
		for (int h=0; h<numParticles; h++) {
			southTP.addTab(PARTICLE_NAMES[h], southSP[h]);
		}

		// Now the central panel with the overview and panes with images and profiles
		ovImageL = new JLabel();
		ovImageL.setHorizontalAlignment(SwingConstants.CENTER);
		// Compact overview profiles drawn beside the image. They are rendered into static images,
		// so updateOverview must rebuild the icons after each data change.
		ovProfileH = SyncliteProfile.createSimpleProfile(syncliteBunch[currentBunch][currentType].soProfileDataH, 
				syncliteBunch[currentBunch][currentType].soProfileFitH, true, backgroundColor);
		ovProfileH.getChart().getPlot().setOutlineStroke(null);
		// Horizontal overview: image width by 0.7 of it, for example 300 by 210 at zoom 2.
		ovProfileHL = new JLabel(new ImageIcon(ovProfileH.getChart().createBufferedImage(imgDispWidth, (int)(imgDispWidth*ovProfileHCompression))));
		ovProfileV = SyncliteProfile.createSimpleProfile(syncliteBunch[currentBunch][currentType].soProfileDataV, 
				syncliteBunch[currentBunch][currentType].soProfileFitV, false, backgroundColor);
		ovProfileV.getChart().getPlot().setOutlineStroke(null);
		ovProfileVL = new JLabel(new ImageIcon(ovProfileV.getChart().createBufferedImage((int)(imgDispHeight*ovProfileVCompression), imgDispHeight)));

		// Image at (0,0), vertical profile to its right at (1,0), horizontal profile below it at
		// (0,1). With no fill or weight, the pieces keep their rendered sizes and stay aligned.
		JPanel overviewP = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(0,0,0,0);
		c.ipadx = 0;
		c.ipady = 0;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		c.weighty = 0;

		c.gridx = 0;
		c.gridy = 0;
		overviewP.add(ovImageL, c);
		c.gridx = 1;
		c.gridy = 0;
		overviewP.add(ovProfileVL, c);
		c.gridx = 0;
		c.gridy = 1;
		overviewP.add(ovProfileHL, c);

		JScrollPane overviewSP = new JScrollPane(overviewP);

		imageL = new JLabel();
		imageL.setHorizontalAlignment(SwingConstants.CENTER);
		imageAxisH = SyncliteProfile.createSimpleProfile(syncliteBunch[currentBunch][currentType].soProfileDataH,
				syncliteBunch[currentBunch][currentType].soProfileFitH, true, backgroundColor);
		// With foreground alpha 0 the plotted series are drawn fully transparent, so only the axes
		// show, acting as a ruler alongside the image.
		imageAxisH.getChart().getPlot().setBackgroundPaint(backgroundColor);
		imageAxisH.getChart().getPlot().setForegroundAlpha(0);
		imageAxisH.getChart().getPlot().setOutlineStroke(null);
		imageAxisHL = new JLabel(new ImageIcon(imageAxisH.getChart().createBufferedImage(imgDispWidth, (int)(imgDispWidth*imageAxisHCompression))));
		imageAxisV = SyncliteProfile.createSimpleProfile(syncliteBunch[currentBunch][currentType].soProfileDataV, 
				syncliteBunch[currentBunch][currentType].soProfileFitV, false, backgroundColor);
		imageAxisV.getChart().getPlot().setBackgroundPaint(backgroundColor);
		imageAxisV.getChart().getPlot().setForegroundAlpha(0);
		imageAxisV.getChart().getPlot().setOutlineStroke(null);
		imageAxisVL = new JLabel(new ImageIcon(imageAxisV.getChart().createBufferedImage((int)(imgDispHeight*imageAxisVCompression), imgDispHeight)));
		JPanel imageP = new JPanel(new GridBagLayout());
		c.insets = new Insets(0,0,0,0);
		c.ipadx = 0;
		c.ipady = 0;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		c.weighty = 0;

		c.gridx = 0;
		c.gridy = 0;
		imageP.add(imageL, c);
		c.gridx = 1;
		c.gridy = 0;
		imageP.add(imageAxisVL, c);
		c.gridx = 0;
		c.gridy = 1;
		imageP.add(imageAxisHL, c);

		JScrollPane imageSP = new JScrollPane(imageP);

		JPanel hProfileP = new JPanel(new BorderLayout());
		// Full-size interactive profile charts. The x limits start at 0 and the array length, and
		// updateProfiles replaces them with the bunch's position limits.
		currentProfileH = new SyncliteProfile(syncliteBunch[currentBunch][currentType].soProfileDataH,
				syncliteBunch[currentBunch][currentType].soProfileFitH, 0,
				syncliteBunch[currentBunch][currentType].soProfileDataH.length, null, "Position (mm)", "Intensity (E9)", backgroundColor);
		hProfileP.add(currentProfileH.getPanel(), BorderLayout.CENTER);
		hProfileP.setBorder(BorderFactory.createEmptyBorder());

		JPanel vProfileP = new JPanel(new BorderLayout());
		currentProfileV = new SyncliteProfile(syncliteBunch[currentBunch][currentType].soProfileDataV,
				syncliteBunch[currentBunch][currentType].soProfileFitV, 0,
				syncliteBunch[currentBunch][currentType].soProfileDataV.length, null, "Position (mm)", "Intensity (E9)", backgroundColor);
		vProfileP.add(currentProfileV.getPanel(), BorderLayout.CENTER);
		vProfileP.setBorder(BorderFactory.createEmptyBorder());

		JTabbedPane centerTP = new JTabbedPane(JTabbedPane.TOP);
		centerTP.addTab("Image + Profiles", overviewSP);
		centerTP.addTab("Image", imageSP);
		centerTP.addTab("Horizontal Profile", hProfileP);
		centerTP.addTab("Vertical Profile", vProfileP);

		// Assemble single-bunch panel
		JPanel bunchPanelP = new JPanel(new BorderLayout());
		bunchPanelP.add(currentBunchP, BorderLayout.NORTH);
		bunchPanelP.add(westSP, BorderLayout.WEST);
		bunchPanelP.add(centerTP, BorderLayout.CENTER);
		bunchPanelP.add(createOneBunchToolsPanel(), BorderLayout.EAST);
		bunchPanelP.add(southTP, BorderLayout.SOUTH);

		return bunchPanelP;
	}



	/**
	 * Builds the Tasks column: get image, zoom in and out, save image, save data, and add color.
	 * Each action is tied to a toolbar widget of the same key prefix, and the code keeps the
	 * widget's enabled or selected state in step with the action.
	 */
	private JPanel createOneBunchToolsPanel() {
		JPanel imageToolsP = new JPanel();
		String[] keys = {"GetImage", "ZoomIn", "ZoomOut", "SaveImage", "SaveData", "AddColor"};
		final int keysLength = keys.length;
		ControlsWidget[] oneBunchToolsWidget = new ControlsWidget[keys.length];
		for (int i=0; i<keys.length; i++) {
			oneBunchToolsWidget[i] = getWidget(keys[i]);
		}
		ActionMap map = getActionMap();

		// Actions and buttons
		AbstractAction[] actions = new AbstractAction[keys.length];
		// Index j of buttons matches actions[j] and keys[j]. The last one is a check box because
		// "Add color" is a toggle.
		AbstractButton[] buttons = {new JButton(), new JButton(), new JButton(), new JButton(), new JButton(), 
				new JCheckBox()};

		// Get image action
		actions[0] = new ReloadOneBunchAction("Get image/profiles") {
			private static final long serialVersionUID = 1L;
			// Enabled states of the six tools recorded when a fetch starts, so finished() can
			// restore them. A zoom limit that was disabled before stays disabled afterward.
			boolean[] actionState = new boolean[keysLength];
			public void actionPerformed(ActionEvent e) {
				reloadData();
			}
			// Marks a one-bunch fetch as running and disables all thumbnails and tools on the
			// event thread. The job is stopped, rebuilt for the currently selected bunch, started
			// and awaited in the worker. finished() redraws and re-enables everything, then clears
			// the flag, which lets a waiting requestOneBunchData proceed.
			public synchronized void reloadData() {
				oneBunchJobInProgress = true;
				setBunchButtonsEnabled(false);
				for (int i=0; i<keysLength; i++) {
					actionState[i] = oneBunchToolsWidget[i].isEnabled();
					oneBunchToolsWidget[i].setEnabled(false);
					actions[i].setEnabled(false);
				}
				SwingWorker aWorker = new SwingWorker() {
					public Object construct() {
						// Stopping first ends any earlier one-bunch job before oneBunchJob is
						// replaced by the new one.
						stopOneBunchJob();
						initOneBunchJob(currentBunch, currentType);
						startOneBunchJob();
						waitForOneBunchJobCompletion();
						return null;
					}

					public void finished() {
						// true also refreshes the text fields, which recomputes the rotation angle
						// from the new image.
						updateOneBunchInfo(true);
						for (int i=0; i<keysLength; i++) {
							oneBunchToolsWidget[i].setEnabled(actionState[i]);
							actions[i].setEnabled(actionState[i]);
						}
						setBunchButtonsEnabled(true);
						oneBunchJobInProgress = false;
					}
				};
				aWorker.start();
			}
		};
		map.put("GetImageAction", actions[0]);

		// Zoom in action
		actions[1] = new AbstractAction("Zoom in") {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				imgZoom = Math.min(imgZoom+1, imgZoomMax);
				imgDispWidth = imgZoom*imgWidth;
				imgDispHeight = imgZoom*imgHeight;
				if (imgZoom >= imgZoomMax) {
					oneBunchToolsWidget[1].setEnabled(false);
					actions[1].setEnabled(false);
				}
				oneBunchToolsWidget[2].setEnabled(true);
				actions[2].setEnabled(true);
				updateImage();
				updateOverview();
			}
		};
		// The same rule is applied once at build time, so the initial zoom already respects the
		// limits.
		if (imgZoom >= imgZoomMax) {actions[1].setEnabled(false); oneBunchToolsWidget[1].setEnabled(false);}
		map.put("ZoomInAction", actions[1]);
		actions[2] = new AbstractAction("Zoom out") {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				imgZoom = Math.max(imgZoom-1, imgZoomMin);
				imgDispWidth = imgZoom*imgWidth;
				imgDispHeight = imgZoom*imgHeight;
				if (imgZoom <= imgZoomMin) {
					oneBunchToolsWidget[2].setEnabled(false);
					actions[2].setEnabled(false);
				}
				oneBunchToolsWidget[1].setEnabled(true);
				actions[1].setEnabled(true);
				updateImage();
				updateOverview();
			}
		};
		if (imgZoom <= imgZoomMin) {actions[2].setEnabled(false); oneBunchToolsWidget[2].setEnabled(false);}
		map.put("ZoomOutAction", actions[2]);

		// Save image action
		actions[3] = new AbstractAction("Save image as...") {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				String temp = getFileName(currentBunch, currentType)+
				(isColored ? " (color added)" : "")+".png";
				fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
				fc.setCurrentDirectory(new File("images/"));
				fc.setSelectedFile(new File(temp));
				int returnVal = fc.showSaveDialog(SyncliteMonitor.this);
				if (returnVal==JFileChooser.APPROVE_OPTION) {
					File file = fc.getSelectedFile();
					saveImage(file, currentBunch, currentType, isColored);
				}
			}
		};
		map.put("SaveImageAction", actions[3]);

		// Save data action
		actions[4] = new AbstractAction("Save selected data") {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				boolean saveAnything = false;
				for (int i=0; i<saveDataValues.length; i++) {
					saveAnything |= saveDataValues[i];
				}
				if (!saveAnything) {
					log("Nothing was saved. No data was selected in the Options panel", Level.INFO);
				} else {
					// Only a directory is chosen here, because the file names are built from the
					// bunch's timestamp and identity.
					fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
					int returnVal = fc.showSaveDialog(SyncliteMonitor.this);
					if (returnVal==JFileChooser.APPROVE_OPTION) {
						String temp = getFileName(currentBunch, currentType);
						File parent = fc.getSelectedFile();
						if (saveDataValues[0]) {
							saveImage(new File(parent, temp+" (image).png"), currentBunch, currentType, false);
						}
						if (saveDataValues[1]) {
							saveHorizontalProfile(new File(parent, temp+" (horizontal profile).png"));
							saveVerticalProfile(new File(parent, temp+" (vertical profile).png"));
						}
						if (saveDataValues[2]) {
							saveParameters(new File(parent, temp+" (parameters).txt"), currentBunch, currentType);
						}
						if (saveDataValues[3]) {
							saveImageData(new File(parent, temp+" (image data).txt"), currentBunch, currentType);
						}
						if (saveDataValues[4]) {
							saveHorizontalProfileData(new File(parent, temp+" (horizontal profile data).txt"), 
									currentBunch, currentType);
							saveVerticalProfileData(new File(parent, temp+" (vertical profile data).txt"), 
									currentBunch, currentType);
						}
					}
				}
			}
		};
		map.put("SaveDataAction", actions[4]);

		// Add color action
		oneBunchToolsWidget[5].setSelected(isColored);
		buttons[5].setSelected(isColored);
		actions[5] = new AbstractAction("Add color to image") {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				// Whichever control fired decides the new value, and the other is set to match.
				// The image and overview are then redrawn. The horizontal and vertical profiles do
				// not depend on color.
				if (e.getSource().equals(buttons[5])) {
					isColored = buttons[5].isSelected(); 
					oneBunchToolsWidget[5].setSelected(isColored);
				} else {
					isColored = oneBunchToolsWidget[5].isSelected();
					buttons[5].setSelected(isColored);
				}
				updateImage();
				updateOverviewImage();
			}
		};
		map.put("AddColorAction", actions[5]);

		imageToolsP.setLayout(new BoxLayout(imageToolsP, BoxLayout.PAGE_AXIS));
		imageToolsP.setBorder(BorderFactory.createCompoundBorder(
		BorderFactory.createTitledBorder("Tasks"), 
		BorderFactory.createEmptyBorder(5,5,5,5)));
		// JButtons stretch to the column width. The check box keeps its preferred size and aligns
		// right.
		for (int j=0; j<buttons.length; j++) {
			buttons[j].setAction(actions[j]);
			if (buttons[j] instanceof JButton) {
				buttons[j].setHorizontalAlignment(SwingConstants.CENTER);
				buttons[j].setMaximumSize(new Dimension(Short.MAX_VALUE, buttons[j].getPreferredSize().height));
			} else if (buttons[j] instanceof JCheckBox) {
				buttons[j].setHorizontalAlignment(SwingConstants.RIGHT);
				buttons[j].setMaximumSize(buttons[j].getPreferredSize());
			}
			imageToolsP.add(buttons[j]);
		}

		imageToolsP.add(Box.createVerticalGlue());
		return imageToolsP;
	}



	/**
	 * Builds the all-bunches Tasks column, which has a single action that saves the whole
	 * parameter table.
	 */
	private JPanel createAllParamsToolsPanel() {
		JPanel tableToolsP = new JPanel();
		tableToolsP.setLayout(new BoxLayout(tableToolsP, BoxLayout.PAGE_AXIS));
		tableToolsP.setBorder(BorderFactory.createCompoundBorder(
		BorderFactory.createTitledBorder("Tasks"), 
		BorderFactory.createEmptyBorder(5,5,5,5)));
		AbstractAction saveAllParamsAction = new AbstractAction("Save parameters...") {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
				fc.setCurrentDirectory(new File("tables/"));
				// Suggests "<last update time>.txt" in tables/, or "Not updated.txt" before any
				// update.
				fc.setSelectedFile(new File(getFileNameFromDate()+".txt"));
				int returnVal = fc.showSaveDialog(SyncliteMonitor.this);
				if (returnVal==JFileChooser.APPROVE_OPTION) {
					File file = fc.getSelectedFile();
					saveTable(file);
				}
			}
		};
		getActionMap().put("SaveAllParamsAction", saveAllParamsAction);
		JButton saveTableAsB = new JButton(saveAllParamsAction);
		saveTableAsB.setHorizontalAlignment(SwingConstants.CENTER);
		saveTableAsB.setMaximumSize(new Dimension(Short.MAX_VALUE, saveTableAsB.getPreferredSize().height));
		tableToolsP.add(saveTableAsB);

		tableToolsP.add(Box.createVerticalGlue());
		return tableToolsP;
	}



	private JPanel createLogPanel() {
		JPanel logP = new JPanel(new BorderLayout());
		JScrollPane logScrollP = new JScrollPane(logTextArea);
		logTextArea.setEditable(false);
		logP.add(logScrollP, BorderLayout.CENTER);
		return logP;
	}



	/**
	 * Builds the Options card. Edits change only the controls and enable Apply and Cancel. Apply
	 * copies them into saveDataValues, attenuationFactor and updateOnBunchSelection. Cancel copies
	 * the stored values back into the controls.
	 */
	private JPanel createOptionsPanel() {
		// Prepare the elements
		JButton[] applyButtons = new JButton[2];
		JCheckBox[] autosaveCheckB = new JCheckBox[saveDataValues.length];
		JSpinner[] attenuationSp = new JSpinner[numParticles];

		// Any check box or spinner change only enables Apply and Cancel. Nothing takes effect
		// until Apply.
		ActionListener optionsChangedActionListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				applyButtons[0].setEnabled(true);
				applyButtons[1].setEnabled(true);
			}
		};
		ChangeListener optionsChangedChangeListener = new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				applyButtons[0].setEnabled(true);
				applyButtons[1].setEnabled(true);
			}
		};
		JPanel optionsP = new JPanel();
		optionsP.setLayout(new BoxLayout(optionsP, BoxLayout.PAGE_AXIS));

		// Autosaved items
		JPanel autosaveP = new JPanel(new GridLayout(0, 6));
		autosaveP.setBorder(BorderFactory.createCompoundBorder(
		BorderFactory.createTitledBorder("\'Save selected data\' saves..."),
		BorderFactory.createEmptyBorder(5,5,5,5)));
		for (int i=0; i<saveDataValues.length; i++ ){
			autosaveCheckB[i] = new JCheckBox(autosaveStr[i], saveDataValues[i]);
			autosaveCheckB[i].setActionCommand(autosaveStr[i]);
			autosaveCheckB[i].addActionListener(optionsChangedActionListener);
			autosaveP.add(autosaveCheckB[i]);
		}
		autosaveP.setMaximumSize(new Dimension(Short.MAX_VALUE, autosaveP.getPreferredSize().height));

		// Attenuation factors
		JPanel attenuationP = new JPanel(new GridLayout(0, 7));
		JLabel[] attenuationL = new JLabel[numParticles];
		SpinnerNumberModel[] spmodel = new SpinnerNumberModel[numParticles];
		attenuationP.setBorder(BorderFactory.createCompoundBorder(
		BorderFactory.createTitledBorder("Attenuation factors"),
		BorderFactory.createEmptyBorder(5,5,5,5)));
		attenuationP.add(new JLabel("Set to 0 for autoscale"));
		for (int i=0; i<numParticles; i++) {
			attenuationL[i] = new JLabel(PARTICLE_NAMES[i]);
			attenuationL[i].setHorizontalAlignment(SwingConstants.RIGHT);
			// Integer spinner from 0 to 2048 in steps of 8. It starts from the stored factor
			// truncated to int.
			spmodel[i] = new SpinnerNumberModel((int)attenuationFactor[i], 0, 2048, 8);
			attenuationSp[i] = new JSpinner(spmodel[i]);
			attenuationSp[i].addChangeListener(optionsChangedChangeListener);
			attenuationP.add(attenuationL[i]);
			attenuationP.add(attenuationSp[i]);
		}
		attenuationP.setMaximumSize(new Dimension(Short.MAX_VALUE, attenuationP.getPreferredSize().height));


		// Job setup
		JPanel jobSetupP = new JPanel(new GridLayout(0, 1));
		jobSetupP.setBorder(BorderFactory.createCompoundBorder(
		BorderFactory.createTitledBorder("Job setup"),
		BorderFactory.createEmptyBorder(5,5,5,5)));
		JCheckBox updateCheckB = new JCheckBox("Get new images/profiles when clicking on thumbnails", updateOnBunchSelection);
		updateCheckB.setHorizontalAlignment(SwingConstants.LEFT);
		updateCheckB.addActionListener(optionsChangedActionListener);
		jobSetupP.add(updateCheckB);
		jobSetupP.setMaximumSize(new Dimension(Short.MAX_VALUE, attenuationP.getPreferredSize().height));

		// Buttons
		JPanel applyP = new JPanel();
		applyP.setLayout(new BoxLayout(applyP, BoxLayout.LINE_AXIS));

		applyButtons[0] = new JButton("Apply changes");
		applyButtons[0].setEnabled(false);
		applyButtons[0].addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				boolean saveAnything = false;
				for (int i=0; i<saveDataValues.length; i++) {
					saveDataValues[i] = autosaveCheckB[i].isSelected();
					saveAnything |= saveDataValues[i];
				}
				// "Save selected data" is disabled both as action and as widget when no save
				// option is selected.
				getActionMap().get("SaveDataAction").setEnabled(saveAnything);
				getWidget("SaveData").setEnabled(saveAnything);
				for (int j=0; j<numParticles; j++) {
					// The spinner model is integer-based, so the value is an Integer, widened to
					// float.
					attenuationFactor[j] = ((Integer)attenuationSp[j].getValue()).floatValue();
				}
				updateOnBunchSelection = updateCheckB.isSelected();
				applyButtons[0].setEnabled(false);
				applyButtons[1].setEnabled(false);
				// A full refresh redraws thumbnails and images at the new attenuation.
				updateAll();
				log("Options changed...", Level.CONFIG);
			}
		});

		// Restores the controls from the stored values. Setting the spinner values fires the
		// change listener, which re-enables the buttons before the two lines below disable them
		// again.
		applyButtons[1] = new JButton("Cancel changes");
		applyButtons[1].setEnabled(false);
		applyButtons[1].addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				for (int i=0; i<saveDataValues.length; i++) {
					autosaveCheckB[i].setSelected(saveDataValues[i]);
				}
				for (int j=0; j<numParticles; j++) {
					attenuationSp[j].setValue(new Integer((int)attenuationFactor[j]));
				}
				updateCheckB.setSelected(updateOnBunchSelection);
				applyButtons[0].setEnabled(false);
				applyButtons[1].setEnabled(false);
				log("Option changes canceled...", Level.INFO);
			}
		});

		for (int j=0; j<applyButtons.length; j++) {
			applyButtons[j].setHorizontalAlignment(SwingConstants.CENTER);
			applyButtons[j].setMaximumSize(applyButtons[j].getPreferredSize());
			applyP.add(Box.createRigidArea(new Dimension(10,1)));
			applyP.add(applyButtons[j]);
		}
		applyP.add(Box.createHorizontalGlue());

		// Assemble
		optionsP.add(autosaveP);
		optionsP.add(attenuationP);
		optionsP.add(jobSetupP);
		optionsP.add(applyP);

		return optionsP;
	}



///////////////////// Job methods ///////////////////////


	private void initJob() {
		initJob(false);
	}



	/**
	 * Builds one job that reads three groups at once: scalar beam and optical values plus the
	 * per-bunch parameter arrays (ParameterCallback), thumbnails for every bunch of both particles
	 * (ThumbnailCallback), and the timestamp array (TimestampCallback). A repetitive job waits on
	 * the ready state, while a one-shot job runs immediately.
	 */
	private void initJob(boolean isRepetitive) {
		// Data source
		DataSource from = new AcceleratorSource();

		// Default disposition: generic callback
		DelegatingCallbackDisposition to = new DelegatingCallbackDisposition();

		// The CompoundDaqItem
		CompoundDaqItem what = new CompoundDaqItem();

		// The scalars (beam parameters)
		DelegatingAcceleratorDevicesItem whatOne = 
			new DelegatingAcceleratorDevicesItem(new ParameterCallback());
		for (int k=0; k<BEAM_PARAM_DEVICES.length; k++) {
			whatOne.addDevice(new AcceleratorDevice(BEAM_PARAM_DEVICES[k]));
		}
		for (int j=0; j<OPTICAL_PARAM_DEVICES.length; j++) {
			for (int k=0; k<OPTICAL_PARAM_DEVICES[j].length; k++) {
				whatOne.addDevice(new AcceleratorDevice(OPTICAL_PARAM_DEVICES[j][k]));
			}
		}
		for (int j=0; j<BUNCH_PARAM_DEVICES.length; j++) {
			for (int k=0; k<BUNCH_PARAM_DEVICES[j].length; k++) {
				// The "[]" suffix asks for the whole array of each per-bunch parameter.
				// ParameterCallback reads entries 1 to 36 of it.
				whatOne.addDevice(new AcceleratorDevice(BUNCH_PARAM_DEVICES[j][k]+"[]"));
			}
		}
		// The arrays (thumbnails)
		DelegatingAcceleratorDevicesItem whatTwo = new 
		DelegatingAcceleratorDevicesItem(new ThumbnailCallback());
		int offset = 0;
		// Each thumbnail is a 400-element range starting at the bunch's element offset: offset to
		// offset+399.
		int tmbEndPos = tmbSize*tmbSize-1;
		int scEndPos = offset+tmbEndPos;
		for (int part=0; part<numParticles; part++) {
			for (int bunch=0; bunch<numBunches; bunch++) {
				offset = bunch + particleOffsets[part];
				scEndPos = offset+tmbEndPos;
				// For example PBar bunch index 0: offset 0+39 = 39, range [39:438]. Every request
				// uses the bare device name tmbDev, so ThumbnailCallback tells the bunches apart
				// only by element.
				whatTwo.addDevice(new AcceleratorDevice(tmbDev+"["+offset+":"+scEndPos+"]"));
			}
		}

		// Timestamps
		DelegatingAcceleratorDevicesItem 
		whatThree = new DelegatingAcceleratorDevicesItem(new TimestampCallback(isRepetitive));
		// One range covering every bunch of both particles: [0:39+36-1] = [0:74].
		// TimestampCallback indexes the returned values with the same offsets.
		whatThree.addDevice(new AcceleratorDevice(tstDev+"["+particleOffsets[0]+":"+(particleOffsets[numParticles-1]+numBunches-1)+"]"));

		what.addCompoundDaqItem(whatOne);
		what.addCompoundDaqItem(whatTwo);
		what.addCompoundDaqItem(whatThree);

		// Job start
		DataEvent when;
		if (isRepetitive) {
			when = new StateEvent(readyDev, (byte)4); // data ready
		} else {
			when = new OnceImmediateEvent();
		}

		// Who has to confirm the data acquisition
		DaqUser who = (DaqUser)ApplicationManager.getDaqUser(true);

		// Job control
		DaqJobControl how = new DaqJobControl();

		// Job creation
		job = new DaqJob(from, to, what, when, who, how);
	}



	/**
	 * Builds a one-shot job for a single bunch: two half-image requests, four profile requests and
	 * one timestamp, all answered by OneBunchJobCallback.
	 */
	private void initOneBunchJob(int bunch, int type) {
		log("Retrieving images/profiles for " + PARTICLE_NAMES[type] + " bunch " + (bunch+1), Level.FINE);
		// Data source
		DataSource from = new AcceleratorSource();

		// One bunch callback
		DelegatingCallbackDisposition to = new DelegatingCallbackDisposition(new OneBunchJobCallback());

		// The items
		AcceleratorDevicesItem what = new AcceleratorDevicesItem();
		// Element offset of the bunch in the front-end arrays, for example PBar bunch index 2 →
		// 39+2 = 41.
		int offset = bunch + particleOffsets[type];
		log("Offset to request: " + offset, Level.FINE);


		// The image and profiles
		int imgLen = imgWidth*imgHeight/imgFracs;
		int scOffset = imgFracs*offset;
		// Two requests of 11250 values starting at 2*offset and 2*offset+1. For proton bunch index
		// 2: [4:11253] and [5:11254]. The callback halves the start element to get the offset back
		// and uses its parity to pick the half.
		for (int i=0; i<imgFracs; i++) {
			what.addDevice(new AcceleratorDevice(imgDev+"["+(scOffset+i)+":"+(scOffset+imgLen+i-1)+"]"));
		}

		// Profiles start one element past the bunch offset: PBar bunch index 0 → [40:189]. The
		// callback subtracts the 1 back out.
		int prOffset = offset+profStart;
		int prEndPos = prOffset+profElements-1;
		for (int j=0; j<profDev.length; j++) {
			what.addDevice(new AcceleratorDevice(profDev[j]+"["+prOffset+":"+prEndPos+"]"));
		}
		// Also retrieve the timestamp
		what.addDevice(new AcceleratorDevice(tstDev+"["+offset+"]"));

		// Job start at once
		DataEvent when = new OnceImmediateEvent();

		// Who to ask for job confirmation
		DaqUser who = (DaqUser)ApplicationManager.getDaqUser(true);

		// Job control
		DaqJobControl how = new DaqJobControl();

		// Job creation
		oneBunchJob = new DaqJob(from, to, what, when, who, how);
	}



	/**
	 * Failures are logged as warnings and not rethrown, so the caller continues to the wait that
	 * follows.
	 */
	private void startOneBunchJob() {
		try {
			oneBunchJob.start();
			oneBunchJob.waitForSetup();
			log("Job started: retrieving images and profiles for "+
					PARTICLE_NAMES[currentType]+ " (" + (currentBunch+1) + ")", 
					Level.FINE);
		} catch (Exception ex) {
			log("The job could not be started! An exception occurred", 
					Level.WARNING);
			logStackTrace(ex, Level.WARNING);
		}
	}



	/**
	 * Does nothing before the first one-bunch job exists. Stop failures are only logged.
	 */
	private void stopOneBunchJob() {
		try {
			if (oneBunchJob != null) {
				oneBunchJob.stop();
				log("One Bunch Data acquisition job stopped.", Level.FINE);
			}
		} catch (Exception ex) {
			log("The job could not be stopped! An exception occurred", 
					Level.WARNING);
			logStackTrace(ex, Level.WARNING);
		}
	}



	private void waitForOneBunchJobCompletion() {
		oneBunchJob.waitForCompletion();
	}



	/**
	 * Builds a one-shot raw read of the title bytes, which TitleCallback splits into per-bunch
	 * names. It replaces job, the same reference the other jobs use.
	 */
	private void initTitleJob() {
		log("Title job started.", Level.FINE);
		// Data source
		DataSource from = new AcceleratorSource();

		// Default disposition
		DelegatingCallbackDisposition to = new DelegatingCallbackDisposition();

		// The item
		RawDataItem what = new RawDataItem();
		what.setDispositionInterface(new TitleCallback());
		// Covers every element offset: (39+36)*10 = 750 bytes.
		int length = (particleOffsets[numParticles-1]+numBunches)*ttlLen;
		what.addDevice(new AcceleratorDevice(ttlDev, 12, length, 0));
		// Job start at once
		DataEvent when = new OnceImmediateEvent();

		// Who to ask for job confirmation
		DaqUser who = (DaqUser)ApplicationManager.getDaqUser(true);

		// Job control
		DaqJobControl how = new DaqJobControl();

		// Job creation
		job = new DaqJob(from, to, what, when, who, how);
	}



	/**
	 * Starts whichever job init last stored in job. Errors are logged as warnings and not
	 * rethrown.
	 */
	private void startJob() {
		try {
			job.start();
			job.waitForSetup();
			log("Job started", Level.FINE);
		} catch (Exception ex) {
			log("The job could not be started! An exception occurred.", 
					Level.WARNING);
			logStackTrace(ex, Level.WARNING);
		}
	}



	private void stopJob() {
		try {
			if (job != null) {
				job.stop();
				log("Job stopped.", Level.FINE);
			}
		} catch (Exception ex) {
			log("The job could not be stopped! An exception occurred.", 
					Level.WARNING);
			logStackTrace(ex, Level.WARNING);
		}
	}



	private void stopAllJobs() {
		stopJob();
		stopOneBunchJob();
	}



	/**
	 * Blocks the calling worker thread until the current job ends, which keeps the reload steps in
	 * order.
	 */
	private void waitForJobCompletion() {
		job.waitForCompletion();
	}



///////////////////// GENERAL METHODS ///////////////////////


	private void reload() {
		stopJob();
		jobRequested = true;
		statusWidget.setText("Updating thumbnails/parameters...");
		setStartJobWidgetsEnabled(false);
		log("Retrieving titles/thumbnails/parameters at " + (new Date()).toString(), Level.FINE);

		SwingWorker worker = new SwingWorker() {
			public Object construct() {
				if (jobRequested) {
					log("Retrieving titles...", Level.FINE);
					initTitleJob();
					startJob();
					waitForJobCompletion();
				}
				if (jobRequested) {
					log("Titles updated, now retrieving thumbnails and parameters...", Level.FINE);
					initJob(false);
					startJob();
					waitForJobCompletion();
					requestOneBunchData();
				}
				return null;
			}
			public void finished() {
				lastUpdateDate = new Date();
				if (jobRequested) {
					notifyOfNewData(false);
					log("Data acquisition completed.", Level.FINE);
				}
				setStartJobWidgetsEnabled(true);
				jobRequested = false;
			}
		};
		worker.start();
	}



	/**
	 * Periodic refresh. One immediate thumbnail/parameter job runs first, then finished() starts
	 * the repetitive job, whose TimestampCallback reports each cycle and queues a one-bunch fetch.
	 * Reload and Run stay disabled until stop().
	 */
	private void run() {
		stopJob();
		jobRequested = true;
		Date tempdate = new Date();
		statusWidget.setText("Periodic thumbnail/parameter update started on " + tempdate.toString());
		setStartJobWidgetsEnabled(false);
		log("Periodic thumbnail/parameter update started on " + tempdate.toString(), Level.INFO);

		SwingWorker worker = new SwingWorker() {
			public Object construct() {
				if (jobRequested) {
					initJob(false);
					startJob();
					waitForJobCompletion();
				}
				return null;
			}
			public void finished() {
				lastUpdateDate = new Date();
				if (jobRequested) {
					notifyOfNewData(true);
					initJob(true);
					startJob();
				}
			}
		};
		worker.start();
	}



	/**
	 * Clearing jobRequested first makes any pending worker step skip its job before this stop
	 * takes effect. The status text and widgets are updated later on the event thread.
	 */
	private void stop() {
		jobRequested = false;
		stopJob();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				String sr = "Job stopped by the user.";
				statusWidget.setText(sr);
				log(sr, Level.INFO);
				setStartJobWidgetsEnabled(true);
			}
		});
	}



	private void setBunchButtonsEnabled(boolean enable) {
		for (int i=0; i<displayB.length; i++) {
			for (int j=0; j<displayB[i].length; j++) {
				displayB[i][j].setEnabled(enable);
			}
		}
	}



	private void setStartJobWidgetsEnabled(boolean enable) {
		reloadWidget.setEnabled(enable);
		runWidget.setEnabled(enable);
	}



	/**
	 * Last update time in DATEFORMAT, or "Not updated" before the first update.
	 */
	private String getFileNameFromDate() {
		if (lastUpdateDate != null) {
			return DATEFORMAT.format(lastUpdateDate);
		} else {
			return "Not updated";
		}
	}



	/**
	 * For example "Not updated_PBar_Bunch 3" for PBar bunch index 2 before its image was fetched.
	 * Files from the same fetch therefore share a prefix.
	 */
	private String getFileName(int bunch, int type) {
		return syncliteBunch[bunch][type].getImageTimestampString() + "_" + 
		PARTICLE_NAMES[type] + "_Bunch " + (bunch+1);
	}



	/**
	 * Builds a fresh image of the bunch's data at its particle's attenuation and writes it. Any
	 * failure is logged and not rethrown.
	 */
	private void saveImage(File file, int bunch, int type, boolean colored) {
		try {
			syncliteBunch[bunch][type].getImage(attenuationFactor[type]).saveImage(file, colored);
		} catch (IOException ex) {
			log("The image could not be saved. An input/output exception occurred.", 
					Level.WARNING);
			logStackTrace(ex, Level.WARNING);
		} catch (Exception ex) {
			log("The image could not be saved. An unexpected exception occurred.", 
					Level.WARNING);
			logStackTrace(ex, Level.WARNING);
		}
	}



	/**
	 * Renders the large horizontal chart, which shows the selected bunch, at 800 by 600.
	 */
	private void saveHorizontalProfile(File file) {
		try {
			currentProfileH.saveChartAsPNG(file, 800, 600);
		} catch (IOException ex) {
			log("The horizontal profile could not be saved. An input/output exception occurred.", 
					Level.WARNING);
			logStackTrace(ex, Level.WARNING);
		}
	}



	private void saveVerticalProfile(File file) {
		try {
			currentProfileV.saveChartAsPNG(file, 800, 600);
		} catch (IOException ex) {
			log("The vertical profile could not be saved. An input/output exception occurred.", 
					Level.WARNING);
		}
	}



	/**
	 * Writes a header, the last update time, the particle and 1-based bunch, then 150
	 * tab-separated rows: index, raw value and fit value.
	 */
	private void saveHorizontalProfileData(File file, int bunch, int type) {
		try {
			BufferedWriter outw = new BufferedWriter(new FileWriter(file));
			outw.write("Horizontal profile data");
			outw.newLine();
			outw.write(getFileNameFromDate());
			outw.newLine();
			outw.newLine();
			outw.write("Particle:\t" + PARTICLE_NAMES[type]);
			outw.newLine();
			outw.write("Bunch:\t" + (bunch+1));
			outw.newLine();
			outw.newLine();
			outw.write("Position\tRaw data\tFit data");
			outw.newLine();
			for (int i=0; i<profElements; i++) {
				outw.write(i + "\t" +
						Float.toString(syncliteBunch[bunch][type].soProfileDataH[i]) + "\t" +
						Float.toString(syncliteBunch[bunch][type].soProfileFitH[i]));
				outw.newLine();
			}
			outw.close();
		} catch (IOException ex) {
			log("The profile data could not be saved. An input/output exception occurred.", 
					Level.WARNING);
			logStackTrace(ex, Level.WARNING);
		}
	}



	private void saveVerticalProfileData(File file, int bunch, int type) {
		try {
			BufferedWriter outw = new BufferedWriter(new FileWriter(file));
			outw.write("Vertical profile data");
			outw.newLine();
			outw.write(getFileNameFromDate());
			outw.newLine();
			outw.newLine();
			outw.write("Particle:\t" + PARTICLE_NAMES[type]);
			outw.newLine();
			outw.write("Bunch:\t" + (bunch+1));
			outw.newLine();
			outw.newLine();
			outw.write("Position\tRaw data\tFit data");
			outw.newLine();
			for (int i=0; i<profElements; i++) {
				outw.write(i + "\t" +
						Float.toString(syncliteBunch[bunch][type].soProfileDataV[i]) + "\t" +
						Float.toString(syncliteBunch[bunch][type].soProfileFitV[i]));
				outw.newLine();
			}
			outw.close();
		} catch (IOException ex) {
			log("The profile data could not be saved. An input/output exception occurred.", 
					Level.WARNING);
			logStackTrace(ex, Level.WARNING);
		}
	}



	private void saveTable(String filename) {
		saveTable(new File(filename));
	}



	/**
	 * Writes the 150 by 150 image row by row from the row-major array (index i*150+j). Every value
	 * is followed by a tab, including the last one in each row.
	 */
	private void saveImageData(File file, int bunch, int type) {
		try {
			BufferedWriter outw = new BufferedWriter(new FileWriter(file));
			outw.write("Image data");
			outw.newLine();
			outw.write(getFileNameFromDate());
			outw.newLine();
			outw.newLine();
			outw.write("Particle:\t" + PARTICLE_NAMES[type]);
			outw.newLine();
			outw.write("Bunch:\t" + (bunch+1));
			outw.newLine();
			outw.newLine();
			for (int i=0; i<imgHeight; i++) {
				for (int j=0; j<imgWidth; j++) {
					outw.write(Float.toString(syncliteBunch[bunch][type].soImageData[i*imgWidth+j]));
					outw.write("\t");
				}
				outw.newLine();
			}
			outw.close();
		} catch (IOException ex) {
			log("The image data could not be saved.", 
					Level.WARNING);
			logStackTrace(ex, Level.WARNING);
		}
	}



	/**
	 * Writes the beam parameters, then one header row, then 72 rows with particles in the outer
	 * loop and bunches in the inner one. Each row has all 15 bunch parameters, the rotation angle
	 * included.
	 */
	private void saveTable(File file) {
		try {
			BufferedWriter outw = new BufferedWriter(new FileWriter(file));
			outw.write("Table of parameters");
			outw.newLine();
			outw.write(getFileNameFromDate());
			outw.newLine();
			outw.newLine();
			outw.write("General parameters:");
			for (int i=0; i<beamParameters.length; i++) {
				outw.newLine();
				outw.write(BEAM_PARAM_LABELS[i] + "\t" + beamParameters[i]);
			}
			outw.newLine();
			outw.newLine();
			outw.write("Particle\tBunch");
			for (int i=0; i<BUNCH_PARAM_LABELS.length; i++) {
				outw.write("\t" + BUNCH_PARAM_LABELS[i]);
			}
			for (int i=0; i<numParticles; i++) {
				for (int j=0; j<numBunches; j++) {
					outw.newLine();
					outw.write(PARTICLE_NAMES[i] + "\t" + (j+1));
					for (int k=0; k<BUNCH_PARAM_LABELS.length; k++) {
						outw.write("\t" + syncliteBunch[j][i].getParameter(k));
					}
				}
			}
			outw.close();
		} catch (IOException ex) {
			log("The table could not be saved.", 
					Level.WARNING);
			logStackTrace(ex, Level.WARNING);
		}
	}



	/**
	 * Same layout as saveTable, but with only the row of the given bunch.
	 */
	private void saveParameters(File file, int bunch, int type) {
		try {
			BufferedWriter outw = new BufferedWriter(new FileWriter(file));
			outw.write("Parameters");
			outw.newLine();
			outw.write(getFileNameFromDate());
			outw.newLine();
			outw.newLine();
			outw.write("General parameters:");
			for (int i=0; i<beamParameters.length; i++) {
				outw.newLine();
				outw.write(BEAM_PARAM_LABELS[i] + "\t" + beamParameters[i]);
			}
			outw.newLine();
			outw.newLine();
			outw.write("Particle\tBunch");
			for (int i=0; i<BUNCH_PARAM_LABELS.length; i++) {
				outw.write("\t" + BUNCH_PARAM_LABELS[i]);
			}
			outw.newLine();
			outw.write(PARTICLE_NAMES[type] + "\t" + (bunch+1));
			for (int k=0; k<BUNCH_PARAM_LABELS.length; k++) {
				outw.write("\t" + syncliteBunch[bunch][type].getParameter(k));
			}
			outw.close();
		} catch (IOException ex) {
			log("The parameters could not be saved to a file.", 
					Level.WARNING);
			logStackTrace(ex, Level.WARNING);
		}
	}



	/**
	 * Rebinds the two axis rulers to the selected bunch's position limits and profiles, re-renders
	 * them at the current zoom, and rebuilds the image icon with the current attenuation and color
	 * setting.
	 */
	private void updateImage() {
		imageAxisH.setLimits(syncliteBunch[currentBunch][currentType].calcLowerXH(), 
				syncliteBunch[currentBunch][currentType].calcUpperXH());
		imageAxisH.setRawData(syncliteBunch[currentBunch][currentType].soProfileDataH);
		imageAxisH.setFitData(syncliteBunch[currentBunch][currentType].soProfileFitH);
		imageAxisHL.setIcon(new ImageIcon(imageAxisH.getChart().createBufferedImage(imgDispWidth, (int)(imgDispWidth*imageAxisHCompression))));
		imageAxisV.setLimits(syncliteBunch[currentBunch][currentType].calcLowerXV(), 
				syncliteBunch[currentBunch][currentType].calcUpperXV());
		imageAxisV.setRawData(syncliteBunch[currentBunch][currentType].soProfileDataV);
		imageAxisV.setFitData(syncliteBunch[currentBunch][currentType].soProfileFitV);
		imageAxisVL.setIcon(new ImageIcon(imageAxisV.getChart().createBufferedImage((int)(imgDispHeight*imageAxisVCompression), imgDispHeight)));
		imageL.setIcon(syncliteBunch[currentBunch][currentType].getImage(attenuationFactor[currentType]).getImageIcon(
				imgDispWidth, imgDispHeight, isColored));
	}



	/**
	 * Sets position limits and an intensity scale from the bunch's fit sums, then the raw and fit
	 * data. These charts are live panels, so no icon is rebuilt.
	 */
	private void updateProfiles() {
		currentProfileH.setLimits(syncliteBunch[currentBunch][currentType].calcLowerXH(), 
				syncliteBunch[currentBunch][currentType].calcUpperXH());
		currentProfileH.setScale(syncliteBunch[currentBunch][currentType].calcIntensityScaleH());
		currentProfileH.setRawData(syncliteBunch[currentBunch][currentType].soProfileDataH);
		currentProfileH.setFitData(syncliteBunch[currentBunch][currentType].soProfileFitH);
		currentProfileV.setLimits(syncliteBunch[currentBunch][currentType].calcLowerXV(), 
				syncliteBunch[currentBunch][currentType].calcUpperXV());
		currentProfileV.setScale(syncliteBunch[currentBunch][currentType].calcIntensityScaleV());
		currentProfileV.setRawData(syncliteBunch[currentBunch][currentType].soProfileDataV);
		currentProfileV.setFitData(syncliteBunch[currentBunch][currentType].soProfileFitV);
	}



	/**
	 * Same steps as updateProfiles for the compact overview charts, but they are re-rendered into
	 * label icons at the current zoom sizes.
	 */
	private void updateOverview() {
		updateOverviewImage();
		ovProfileH.setLimits(syncliteBunch[currentBunch][currentType].calcLowerXH(),
				syncliteBunch[currentBunch][currentType].calcUpperXH());
		ovProfileH.setScale(syncliteBunch[currentBunch][currentType].calcIntensityScaleH());
		ovProfileH.setRawData(syncliteBunch[currentBunch][currentType].soProfileDataH);
		ovProfileH.setFitData(syncliteBunch[currentBunch][currentType].soProfileFitH);
		ovProfileHL.setIcon(new ImageIcon(ovProfileH.getChart().createBufferedImage(imgDispWidth, (int)(imgDispWidth*ovProfileHCompression))));
		ovProfileV.setLimits(syncliteBunch[currentBunch][currentType].calcLowerXV(),
				syncliteBunch[currentBunch][currentType].calcUpperXV());
		ovProfileV.setScale(syncliteBunch[currentBunch][currentType].calcIntensityScaleV());
		ovProfileV.setRawData(syncliteBunch[currentBunch][currentType].soProfileDataV);
		ovProfileV.setFitData(syncliteBunch[currentBunch][currentType].soProfileFitV);
		ovProfileVL.setIcon(new ImageIcon(ovProfileV.getChart().createBufferedImage((int)(imgDispHeight*ovProfileVCompression), imgDispHeight)));
	}



	private void updateOverviewImage() {
		ovImageL.setIcon(syncliteBunch[currentBunch][currentType].getImage(attenuationFactor[currentType]).getImageIcon(
				imgDispWidth, imgDispHeight, isColored));
	}



	/**
	 * Redraws every single-bunch view from the selected grid cell. Only with true are the text
	 * fields refreshed too, and that recomputes the rotation angle.
	 */
	private void updateOneBunchInfo(boolean updateParameters) {
		if (updateParameters) {
			updateTextFields();
		}
		updateOverview();
		updateImage();
		updateProfiles();
	}



	private void updateTable() {
		updateTable(currentTableParameter, currentTableType);
	}



	/**
	 * Bunch i goes to row i%12 and value column 2*(i/12)+1. For example bunch index 25 → row 1,
	 * column 5, beside the label 26 the model placed in column 4.
	 */
	private void updateTable(int param, int type) {
		int nRows = paramTable.getRowCount();
		for (int i=0; i<numBunches; i++) {
			int row = i%nRows;
			int col = 2*(i/nRows)+1;
			paramTable.setValueAt(new Double(syncliteBunch[i][type].getParameter(param)), row, col);
		}
	}



	/**
	 * Builds a fresh 36-value array of the chosen parameter for the chosen particle, and relabels
	 * both axes to match.
	 */
	private void updateHistogram() {
		float[] tempData = new float[numBunches];
		for (int i=0; i<numBunches; i++) {
			tempData[i] = (float)syncliteBunch[i][currentTableType].getParameter(currentTableParameter);
		}
		histogram.setData(tempData);
		histogram.setXLabel("Bunch (" + PARTICLE_NAMES[currentTableType] + ")");
		histogram.setYLabel(BUNCH_PARAM_LABELS[currentTableParameter]);
	}



	/**
	 * Rebuilds all 72 thumbnail icons with each particle's own attenuation.
	 */
	private void updateThumbnails() {
		for (int i=0; i<numBunches; i++) {
			for (int j=0; j<numParticles; j++) {
				displayB[i][j].setIcon(syncliteBunch[i][j].getThumbnail(attenuationFactor[j]).getImageIcon());
			}
		}
	}



	private void updateTextFields() {
		updateTextFields(false);
	}



	/**
	 * Recomputes the rotation angle first, so field 14 reflects the current image. Fields are
	 * formatted with three decimals. With true, the beam fields keep their old text.
	 */
	private void updateTextFields(boolean updateBunchFieldsOnly) {
		// Update beam bunch information
		syncliteBunch[currentBunch][currentType].calcRotation();
		for (int k=0; k<BUNCH_PARAM_LABELS.length; k++) {
			bunchParamT[k].setText(NUMBERFORMAT.format(syncliteBunch[currentBunch][currentType].getParameter(k)));
			bunchParamT[k].validate();
		}
		currentBunchT[0].setText(PARTICLE_NAMES[currentType] + " bunch " + (currentBunch+1));
		currentBunchT[1].setText(syncliteBunch[currentBunch][currentType].getRemoteName());
		currentBunchT[2].setText(syncliteBunch[currentBunch][currentType].getThumbnailTimestampString());
		currentBunchT[3].setText(syncliteBunch[currentBunch][currentType].getImageTimestampString());
		for (int i=0; i<currentBunchT.length; i++) {
			currentBunchT[i].validate();
		}

		// Update additional info
		if (!updateBunchFieldsOnly) {
			for (int i=0; i<BEAM_PARAM_LABELS.length; i++) {
				beamParamT[i].setText(NUMBERFORMAT.format(beamParameters[i]));
				beamParamT[i].validate();
			}
		}
	}



	/**
	 * Refreshes everything that spans all bunches, plus the selected bunch's text fields.
	 */
	private void updateAllBunchesInfo() {
		updateTextFields();
		updateTable();
		updateHistogram();
		updateThumbnails();
	}



	/**
	 * false for the one-bunch part, because updateAllBunchesInfo has already refreshed the text
	 * fields.
	 */
	private void updateAll() {
		updateAllBunchesInfo();
		updateOneBunchInfo(false);
	}



	/**
	 * Closes the window
	 */
	@Override
	public void close() {
		// Clearing jobRequested first makes a running reload or run worker skip its later steps.
		// Both jobs are stopped before the frame closes.
		jobRequested = false;
		stopAllJobs();
		super.close();
	}



/////////////////// Handlers /////////////////////////////

	private class TimestampCallback implements ReadingArrayCallback {
		/**
		 * true for the repetitive job, so each cycle also reports progress and queues a one-bunch
		 * fetch.
		 */
		boolean repeat;
		TimestampCallback(boolean isRepetitive) {
			repeat = isRepetitive;
		}
		/**
		 * Reads the timestamp array requested as [0:74]: bunch i of particle j is at
		 * values[particleOffsets[j]+i]. The values are seconds. All redrawing is posted to the
		 * event thread.
		 */
		public synchronized void readings(WhatDaq device, int element, int error, Date timestamp, CollectionContext context, double[] values) {
			log("Timestamp reading in progress: " + device.getDeviceName() + " elem " + element, Level.FINE);
			for (int i=0; i<numBunches; i++) {
				for (int j=0; j<numParticles; j++ ) {
					syncliteBunch[i][j].setThumbnailTimestamp((long)values[particleOffsets[j]+i]);
				}
			}
			lastUpdateDate = timestamp;
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					updateAllBunchesInfo();
					if (repeat) {
						notifyOfNewData(repeat);
					}
				}
			});
		}
	}



	/**
	 * Handles the scalar beam and optical readings (reading) and the per-bunch parameter arrays
	 * (readings). Matching is by device name against the tables, so a name in neither table
	 * changes nothing.
	 */
	private class ParameterCallback implements ReadingArrayCallback,ReadingCallback {
		public synchronized void
		reading(WhatDaq device, int element, int error, Date timestamp, CollectionContext context, double reading) {
			String strName = new String(device.getDeviceName());
			double val = 0.0;
			// Beam parameters: a NaN reading is stored as 0.
			for (int i=0; i<BEAM_PARAM_DEVICES.length; i++) {
				if (strName.equals(BEAM_PARAM_DEVICES[i])) {
					if (Double.isNaN(reading)) {
						val = 0.0;
					} else {
						val = reading;
					}
					if (new Double(val)!=null) {
						beamParameters[i]=val;
					}
				}
			}
			val = 0.0;
			// Optical parameters: a NaN becomes 0. Any change recomputes both gains for all 36
			// bunches of that particle, from the entry just stored and the three already held.
			for (int i=0; i<numParticles; i++) {
				for (int j=0; j<OPTICAL_PARAM_DEVICES[i].length; j++) {
					if (strName.equals(OPTICAL_PARAM_DEVICES[i][j])) {
						if (Double.isNaN(reading)) {
							val = 0.0;
						} else {
							val = reading;
						}
						if (new Double(val)!=null) {
							opticalParameters[i][j]=val;
							// Update all gain factors
							for (int k=0; k<numBunches; k++) {
								syncliteBunch[k][i].setGains(opticalParameters[i][1]/
										opticalParameters[i][0]*opticalParameters[i][2]*0.001,
										opticalParameters[i][1]/
										opticalParameters[i][0]*opticalParameters[i][3]*0.001);
							}
						}
					}
				}
			}
			WhatDaq xDevice = device;
			Date xTimestamp = timestamp;
			log("Device updated: " + xDevice.getDeviceName() + " on " + xTimestamp.toString(), Level.FINE);
		}

		public synchronized void 
		readings(WhatDaq device, int element, int error, Date timestamp, CollectionContext context, double[] values) {
			String strName = new String(device.getDeviceName());
			double val = 0.0;
			boolean deviceFound = false;
			int part = 0;
			int param = 0;
			// Finds the particle (outer index) and parameter (inner index) of the array device.
			// The flag stops the scan at the first match.
			for (int im=0; im<BUNCH_PARAM_DEVICES.length && !deviceFound; im++) {
				for (int jm=0; jm<BUNCH_PARAM_DEVICES[im].length && !deviceFound; jm++) {
					if (strName.equals(BUNCH_PARAM_DEVICES[im][jm])) {
						part = im;
						param = jm;
						deviceFound = true;
					}
				}
			}
			if (deviceFound) {
				// Entries 1 to 36 go to bunch indices 0 to 35, and values[0] is skipped. A NaN
				// becomes 0.
				for (int i=1; i<=numBunches; i++) {
					if (Double.isNaN(values[i])) {
						val = 0.0;
					} else {
						val = values[i];
					}
					if (new Double(val)!=null) {
						syncliteBunch[i-1][part].setParameter(param, val);
					}
				}
				WhatDaq xDevice = device;
				Date xTimestamp = timestamp;
				log("Array device updated: " + xDevice.getDeviceName() + " on " + xTimestamp.toString(), Level.FINE);
			}
		}
	}



	/**
	 * Receives the 72 thumbnail ranges. A scalar reading is logged as a warning, since only arrays
	 * are requested here.
	 */
	private class ThumbnailCallback implements ReadingArrayCallback,ReadingCallback {
		public synchronized void
		reading(WhatDaq device, int element, int error, Date timestamp, CollectionContext context, double reading) {
			log("Could not update the thumbnails. Check that the devices are working properly.", Level.WARNING);
			log("Device: " + device.getDeviceName() + " element " + element, Level.FINE);
		}

		public synchronized void 
		readings(WhatDaq device, int element, int error, Date timestamp, CollectionContext context, double[] values) {
			String devname = device.getDeviceName();
			log("Thumbnail reading in progress: " + devname + " elem " + element, Level.FINE);
			if (devname.equals(tmbDev)) {
				// Spacing 1 keeps the element as the offset. For example element 41 → type 1 (41 ≥
				// 39) → bunch 41-39 = 2.
				int offset = decodeOffset(element, 1);
				int type = decodeType(offset);
				int bunch = decodeBunch(offset, type);
				// Copies the returned values into the bunch's 400-element thumbnail buffer.
				for (int i=0; i<values.length; i++) {
					syncliteBunch[bunch][type].soThumbnailData[i] = (float)values[i];
				}
			}
			log("Thumbnail reading completed.", Level.FINE);
		}
	}



	/**
	 * Splits the raw title bytes into one 10-byte name per bunch and stores it as the bunch's
	 * remote name.
	 */
	private class TitleCallback implements RawDataDispositionInterface {
		public synchronized void
		RawDataUpdate(WhatDaq whatDaq, int id, int error, int offset, byte[] data, Date timeStamp, CollectionContext context, boolean isChanged) {
			String devname = whatDaq.getDeviceName();
			log("Title reading in progress: " + devname, Level.FINE);

			// Adjacent bytes are swapped pairwise in place before slicing: bytes 0,1 become 1,0,
			// then 2,3 become 3,2, and so on.
			if (devname.equals(ttlDev)) {
				// Swap the bytes
				for (int k=0; k<data.length/2; k++) {
					byte temp = 0;
					temp = data[2*k];
					data[2*k] = data[2*k+1];
					data[2*k+1] = temp;
				}
				byte[] hold = new byte[ttlLen];

				for (int j=0; j<numBunches; j++) {
					for (int k=0; k<numParticles; k++) {
						// The name of bunch j of particle k starts at byte 10*(j+offset). For
						// example PBar bunch index 2 → bytes 410 to 419. trim removes padding from
						// both ends.
						System.arraycopy(data, ttlLen*(j+particleOffsets[k]), hold, 0, ttlLen);
						syncliteBunch[j][k].remoteName = (new String(hold)).trim();
					}
				}
			}

			log("Title reading completed.", Level.FINE);
		}
	}



	/**
	 * Fills the selected bunch from the one-bunch job: the scalar timestamp through reading, and
	 * the image halves and four profiles through readings.
	 */
	private class OneBunchJobCallback implements ReadingCallback, ReadingArrayCallback {
		public synchronized void
		reading(WhatDaq device, int element, int error, Date timestamp, CollectionContext context, double reading) {
			String devname = device.getDeviceName();
			log("Timestamp reading in progress: " + devname, Level.FINE);
			if (devname.equals(tstDev)) {
				// The timestamp was requested at the bunch offset itself, so element minus the
				// particle offset gives the bunch, for example 41 → PBar bunch index 2.
				int type = decodeType(element);
				int bunch = element - particleOffsets[type];
				syncliteBunch[bunch][type].setImageTimestamp((long)reading);
			}
			log("Timestamp reading completed.", Level.FINE);
		}

		public synchronized void 
		readings(WhatDaq device, int element, int error, Date timestamp, CollectionContext context, double[] values) {
			String devname = device.getDeviceName();
			log("One bunch reading in progress: " + devname, Level.FINE);
			if (devname.equals(imgDev)) {
				// Start element 2*offset or 2*offset+1 halves back to offset. Odd elements fill
				// the second half, so skip = 11250*(element%2). For example element 5 → offset 2,
				// proton bunch index 2, written at positions 11250 and up.
				int offset = decodeOffset(element, imgFracs);
				int type = decodeType(offset);
				int bunch = decodeBunch(offset, type);
				int skip = imgWidth*imgHeight/imgFracs*(element%2);
				for (int i=0; i<values.length; i++) {
					syncliteBunch[bunch][type].soImageData[i+skip] = (float)values[i];
				}
			} else {
				// Profiles start at offset+1, so 1 is subtracted after removing the particle
				// offset. For example element 40 → PBar bunch index 0.
				int type = decodeType(element);
				int bunch = element - particleOffsets[type] - 1;
				if (devname.equals(profDev[0])) {
					for (int i=0; i<values.length; i++) {
						syncliteBunch[bunch][type].soProfileDataH[i] = (float)values[i];
					}
				} else {
					if (devname.equals(profDev[1])) {
						for (int i=0; i<values.length; i++) {
							syncliteBunch[bunch][type].soProfileFitH[i] = (float)values[i];
						}
					} else {
						if (devname.equals(profDev[2])) {
							for (int i=0; i<values.length; i++) {
								syncliteBunch[bunch][type].soProfileDataV[i] = (float)values[i];
							}
						} else {
							if (devname.equals(profDev[3])) {
								for (int i=0; i<values.length; i++) {
									syncliteBunch[bunch][type].soProfileFitV[i] = (float)values[i];
								}
							}
						}
					}
				}
			}
			log("One bunch reading completed.", Level.FINE);
		}
	}



	/**
	 * Parses "bunch_<b>_<p>" with the first and last underscores. For example "bunch_12_1":
	 * substrings "12" and "1". It then selects that cell and either fetches new data or only
	 * redraws.
	 */
	private class BunchButtonListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			String act = e.getActionCommand();
			int bunch = act.indexOf("_");
			int typ = act.lastIndexOf("_");
			String bunch_str = act.substring(bunch+1, typ);
			String typ_str = act.substring(typ+1);
			bunch = Integer.parseInt(bunch_str);
			typ = Integer.parseInt(typ_str);
			currentBunch = bunch;
			currentType = typ;
			if (updateOnBunchSelection) {
				// The GetImage action is called directly with this event, so it runs on the event
				// thread like a button press.
				getActionMap().get("GetImageAction").actionPerformed(e);
			} else {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						updateOneBunchInfo(true);
					}
				});
			}
		}
	}



	/**
	 * Reports the last update in the status bar. For the repetitive path it also queues a
	 * one-bunch fetch, so the selected bunch's image follows each periodic cycle.
	 */
	private void notifyOfNewData(boolean isRepetitive) {
		String temp;
		if (isRepetitive) {
			temp = "Periodic update in progress, last update " + lastUpdateDate.toString();
			requestOneBunchData();
		} else {
			temp = "Thumbnails/parameters updated on " + lastUpdateDate.toString();
		}
		statusWidget.setText(temp);
		log(temp + ".", Level.FINE);
	}



	/**
	 * Starts a helper thread that polls every 100 ms until no one-bunch fetch is running, then
	 * hands off to the event thread to start one for the currently selected bunch. An interrupt
	 * ends the wait early, and the hand-off still happens.
	 */
	private void requestOneBunchData() {
		Thread t = new Thread(new Runnable() {
			public void run() {
				log("Bunch update thread started...", Level.FINE);
				try {
					while (oneBunchJobInProgress) {
						Thread.sleep(100);
					}
				} catch (InterruptedException ex) {};
				log("...Bunch update thread awakened, automatic job started!", Level.FINE);
				// The flag is checked again on the event thread, where it is set and cleared, so
				// only one waiting request starts a fetch; the others wait for the next one.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						if (oneBunchJobInProgress) {
							requestOneBunchData();
						} else {
							((ReloadOneBunchAction)getActionMap().get("GetImageAction")).reloadData();
						}
					}
				});
			}
		});
		t.start();
	}



	/**
	 * Exposes reloadData so the fetch can be started without an ActionEvent.
	 */
	private abstract class ReloadOneBunchAction extends AbstractAction {
		public ReloadOneBunchAction(String s) {
			super(s);
		}
		public abstract void reloadData();
	}



///////////////////// data handling ///////////////////

	private class SyncliteObject {
		/**
		 * Image data is 150 by 150 row-major. Thumbnails are 20 by 20. Each of the four profiles
		 * has 150 points. parameters holds the 15 bunch values by BUNCH_PARAM_LABELS index.
		 */
		private float[] soImageData, soThumbnailData;
		private float[] soProfileDataH, soProfileFitH, soProfileDataV, soProfileFitV;
		private double[] parameters;
		private int soImageWidth, soImageHeight, soThumbnailSide = tmbSize;
		private Date tmbTimestamp, imgTimestamp;
		private String remoteName;
		/**
		 * Millimetres per pixel along each axis, taken from the optical parameters. They convert
		 * pixel indices into positions for the profile limits and the rotation moments.
		 */
		private double gainHor, gainVer;

		private SyncliteObject(int siWidth, int siHeight, int nParams, double gainH, double gainV) {
			initializeArrays(siWidth, siHeight);
			initializeParameters(nParams);
			tmbTimestamp = null;
			imgTimestamp = null;
			remoteName = null;
			gainHor = gainH;
			gainVer = gainV;
		}

		private void initializeArrays(int siWidth, int siHeight) {
			soImageWidth = siWidth;
			soImageHeight = siHeight;
			soImageData = new float[siWidth*siHeight];
			// Image pixels start as NaN, so calcRotation gives -9999 until a real image arrives,
			// while thumbnails and profiles start at 0.
			for (int i=0; i<siWidth*siHeight; i++) soImageData[i] = Float.NaN;
			soThumbnailData = new float[soThumbnailSide*soThumbnailSide];
			for (int i=0; i<soThumbnailSide*soThumbnailSide; i++) soThumbnailData[i] = 0;
			soProfileDataH = new float[profElements];
			soProfileFitH = new float[profElements];
			soProfileDataV = new float[profElements];
			soProfileFitV = new float[profElements];
			for (int i=0; i<profElements; i++) {
				soProfileDataH[i] = 0;
				soProfileFitH[i] = 0;
				soProfileDataV[i] = 0;
				soProfileFitV[i] = 0;
			}
		}

		private void initializeParameters(int paramN) {
			parameters = new double[paramN];
			for (int i=0; i<paramN; i++) parameters[i] = 0;
		}

		private void setParameter(int paramField, double paramValue) {
			parameters[paramField] = paramValue;
		}

		private double getParameter(int paramField) {
			return parameters[paramField];
		}

		private void setGains(double gainH, double gainV) {
			gainHor = gainH;
			gainVer = gainV;
		}

		private int getImageWidth() {
			return soImageWidth;
		}

		private int getImageHeight() {
			return soImageHeight;
		}

		private int getThumbnailSide() {
			return soThumbnailSide;
		}

		private void setImageData(float[] theData) {
			System.arraycopy(theData, 0, soImageData, 0, soImageData.length);
			calcRotation();
		}

		private void setImageData(double[] theData) {
			for (int i=0; i<soImageData.length; i++) {
				soImageData[i] = (float)theData[i];
			}
			calcRotation();
		}

		/**
		 * Computes the rotation angle from second moments over the central 60% of the image: rows
		 * and columns 30 to 119. The origin is the peak of each fit profile. Angle =
		 * 0.5*atan(2Mxy/(Mxx-Myy)) in degrees. A NaN or infinite result becomes -9999.
		 */
		private void calcRotation() {
			double momentXX = 0;
			double momentYY = 0;
			double momentXY = 0;
			// Origin at the fit peaks. All-zero fit profiles give index 0.
			int offsetX = getMaxIndex(soProfileFitH);
			int offsetY = getMaxIndex(soProfileFitV);
			// The loop bounds keep the 3x3 neighbourhood inside the 150-pixel image: 30-1 ≥ 0 and
			// 119+1 < 150.
			for (int j=soImageHeight/5; j<soImageHeight*4/5; j++) {
				// y is offsetY-j while x is i-offsetX, so rows below the peak count as negative y.
				double y = (offsetY-j)*gainVer;
				for (int i=soImageWidth/5; i<soImageWidth*4/5; i++) {
					// Collect a 3x3 slice of the image and take its fourth entry as the intensity
					TreeMap<Integer, Integer> filter = new TreeMap<Integer, Integer>();
					int key = 0;
					for (int k=-1; k<=1; k++) {
						for (int m=-1; m<=1; m++ ) {
							filter.put(new Integer(key), new Integer(Math.round(soImageData[(j+k)*soImageWidth+(i+m)])));
							key++;
						}
					}
					Iterator<Integer> iter = filter.values().iterator();
					Integer intVal = new Integer(0);
					// Keys 0 to 8 are inserted row by row, and values() follows key order, so the
					// fourth value (key 3) is the rounded pixel at row j, column i-1. A NaN pixel
					// rounds to 0. An image that is all NaN therefore gives zero moments, 0/0 =
					// NaN, and -9999.
					for (int m=0; m<4; m++) {
						intVal = iter.next();
					}
					double intensity = intVal.intValue();
					filter.clear();
					double x = (i-offsetX)*gainHor;
					momentXX += x*x*intensity;
					momentYY += y*y*intensity;
					momentXY += x*y*intensity;
				}
			}
			parameters[BUNCH_PARAM_ANGLE] = Math.toDegrees(0.5*Math.atan(
					2*momentXY/(momentXX-momentYY)
			));
			if (Double.isNaN(parameters[BUNCH_PARAM_ANGLE]) || Double.isInfinite(parameters[BUNCH_PARAM_ANGLE])) {
				parameters[BUNCH_PARAM_ANGLE] = -9999; // no image
			}
		}

		private SyncliteImage getImage() {
			float[][] temp = new float[1][soImageData.length];
			System.arraycopy(soImageData, 0, temp[0], 0, soImageData.length);
			return new SyncliteImage(temp, soImageWidth, soImageHeight, 1);
		}

		/**
		 * Copies the data into a fresh single-frame array before wrapping it, so the image object
		 * does not share soImageData.
		 */
		private SyncliteImage getImage(float attenuation) {
			float[][] temp = new float[1][soImageData.length];
			System.arraycopy(soImageData, 0, temp[0], 0, soImageData.length);
			return new SyncliteImage(temp, soImageWidth, soImageHeight, 1, attenuation);
		}

		private SyncliteImage getThumbnail() {
			float[][] temp = new float[1][soThumbnailData.length];
			System.arraycopy(soThumbnailData, 0, temp[0], 0, soThumbnailData.length);
			return new SyncliteImage(temp, soThumbnailSide, soThumbnailSide, 1);
		}

		/**
		 * Same copy step for the 20 by 20 thumbnail at the given attenuation.
		 */
		private SyncliteImage getThumbnail(float attenuation) {
			float[][] temp = new float[1][soThumbnailData.length];
			System.arraycopy(soThumbnailData, 0, temp[0], 0, soThumbnailData.length);
			return new SyncliteImage(temp, soThumbnailSide, soThumbnailSide, 1, attenuation);
		}

		private SyncliteProfile getProfileH() {
			return new SyncliteProfile(soProfileDataH, soProfileFitH, calcLowerXH(), calcUpperXH(),
					"Horizontal profile", "Position", "Value", Color.BLACK);
		}

		private SyncliteProfile getProfileV() {
			return new SyncliteProfile(soProfileDataV, soProfileFitV, calcLowerXV(), calcUpperXV(),
					"Vertical profile", "Position", "Value", Color.BLACK);
		}

		/**
		 * Returns "(n/a)" until TitleCallback sets a name.
		 */
		private String getRemoteName() {
			if (remoteName != null) {
				return remoteName;
			} else {
				return "(n/a)";
			}
		}

		private String getThumbnailTimestampString() {
			if (tmbTimestamp!=null) {
				return DATEFORMAT.format(tmbTimestamp);
			} else {
				return "Not updated";
			}
		}

		private String getImageTimestampString() {
			if (imgTimestamp!=null) {
				return DATEFORMAT.format(imgTimestamp);
			} else {
				return "Not updated";
			}
		}

		/**
		 * The value is in seconds and is converted to milliseconds for Date.
		 */
		private void setThumbnailTimestamp(long seconds) {
			tmbTimestamp = new Date(seconds*1000);
		}

		private void setImageTimestamp(long seconds) {
			imgTimestamp = new Date(seconds*1000);
		}

		/**
		 * Places the fit peak at the centroid: lower = centroid - index*gain - gain/2. For example
		 * centroid 1.0, peak index 75, gain 0.01 → 1.0 - 0.75 - 0.005 = 0.245.
		 */
		private double calcLowerXH() {
			int index = getMaxIndex(soProfileFitH);
			return parameters[BUNCH_PARAM_CENTROID_H]-index*gainHor-gainHor/2;
		}

		/**
		 * Lower limit plus the full profile width: 0.245 + 150*0.01 = 1.745 for the example above.
		 */
		private double calcUpperXH() {
			int index = getMaxIndex(soProfileFitH);
			return parameters[BUNCH_PARAM_CENTROID_H]-index*gainHor-gainHor/2 + soProfileFitH.length*gainHor;
		}

		private double calcLowerXV() {
			int index = getMaxIndex(soProfileFitV);
			return parameters[BUNCH_PARAM_CENTROID_V]-index*gainVer-gainVer/2;
		}

		private double calcUpperXV() {
			int index = getMaxIndex(soProfileFitV);
			return parameters[BUNCH_PARAM_CENTROID_V]-index*gainVer-gainVer/2 + soProfileFitV.length*gainVer;
		}

		/**
		 * Scales the fit so it sums to the horizontal intensity. For example 30 / 600 = 0.05. A
		 * zero sum returns 1, which avoids a division by zero.
		 */
		private double calcIntensityScaleH() {
			double sum = 0;
			for (int i=0; i<soProfileFitH.length; i++) {
				sum += (double)soProfileFitH[i];
			}
			return ((sum==0) ? 1 : parameters[BUNCH_PARAM_INTENSITY_H]/sum);
		}

		private double calcIntensityScaleV() {
			double sum = 0;
			for (int i=0; i<soProfileFitV.length; i++) {
				sum += (double)soProfileFitV[i];
			}
			return ((sum==0) ? 1 : parameters[BUNCH_PARAM_INTENSITY_V]/sum);
		}

		/**
		 * Returns the first index of the largest value above -9999. It returns -1 when no element
		 * is greater than -9999, for example in an array that is all NaN.
		 */
		private int getMaxIndex(float[] array) {
			float maxVal = -9999;
			int maxIndex = -1;
			for (int i=0; i<array.length; i++) {
				if (array[i] > maxVal) {
					maxVal = array[i];
					maxIndex = i;
				}
			}
			return maxIndex;
		}
	}



	/**
	 * Table of bunch number and value pairs side by side. Even columns hold Integer bunch numbers
	 * and odd columns hold Double values.
	 */
	private class ParameterTableModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;
		private String[] columnNames;
		private Object[][] data;

		private ParameterTableModel(int nFields, String bunchLabel, String valueLabel) {
			this(nFields, 3, bunchLabel, valueLabel);
		}

		private ParameterTableModel(int nFields, int nBVColumns, String bunchLabel, String valueLabel) {
			// For example 36 fields over 3 pairs → ceil(12.0) = 12 rows, 6 columns.
			int nRows = (int)(Math.ceil((double)nFields/nBVColumns));
			columnNames = new String[2*nBVColumns];
			data = new Object[nRows][2*nBVColumns];
			for (int i=0; i<columnNames.length; i++) {
				if (i%2==0) {
					columnNames[i] = bunchLabel;
				} else {
					columnNames[i] = valueLabel;
				}
			}
			for (int j=0; j<data.length; j++) {
				for (int k=0; k<data[j].length; k++) {
					if (k%2==0) {
						// Bunch numbers run down each pair: row j of pair p shows j + p*12 + 1.
						// For example row 1, pair 2 → 26.
						data[j][k] = new Integer(j+(k/2)*data.length+1);
					} else {
						data[j][k] = new Double(0);
					}
				}
			}
		}

		public int getColumnCount() {
			return columnNames.length;
		}

		public int getRowCount() {
			return data.length;
		}

		public String getColumnName(int col) {
			return columnNames[col];
		}

		public Object getValueAt(int row, int col) {
			return data[row][col];
		}

		/**
		 * The type comes from row 0, so each column's renderer matches its Integer or Double
		 * values. This relies on the table having at least one row.
		 */
		public Class<? extends Object> getColumnClass(int c) {
			return getValueAt(0,c).getClass();
		}
		
		/**
		 * Updates a cell and notifies the table so only that cell repaints.
		 */
		public void setValueAt(Object value, int row, int col) {
			data[row][col] = value;
			this.fireTableCellUpdated(row, col);
		}
	}

	// Getting the bunch index from array element
	private int decodeBunch(int offset, int type) {
		// Removes the particle's element offset. For example 41 with type 1 → 2.
		return offset - particleOffsets[type];
	}

	// Getting the particle type from array element
	private int decodeType(int offset) {
		// Scans the offsets from the last one down and returns the first particle whose offset ≤
		// the value, or 0 if none. For example 45 → 1 and 10 → 0.
		int type = 0;
		int counter = numParticles - 1;
		while (counter > 0) {
			if (offset >= particleOffsets[counter]) {
				type = counter; counter = 0;
			} else {
				counter--;
			}
		}
		return type;
	}

	/**
	 * With spacing 2, even 4 → 2 and odd 5 → (5-1)/2 = 2. Any other spacing returns the element
	 * unchanged.
	 */
	private int decodeOffset(int element, int spacing) {
		if (spacing==2) {
			return (element%2 == 0 ? element : element-1)/2;
		} else {
			return element;
		}
	}

///////////////////// Logging functions ///////////////////////

	private void logStackTrace(Exception e, Level level) {
		// Prints the stack trace into a buffer, so the same text goes to the log panel, when the
		// level passes, and to the logger.
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		e.printStackTrace(new PrintStream(buffer));
		if (logger.isLoggable(level)) {
			logTextArea.append(buffer.toString() + "\n");
		}
		logger.log(level, buffer.toString());
	}



	/**
	 * Appends to the log panel only when the logger would accept the level, so the panel and the
	 * logger drop the same messages.
	 */
	private void log(String st, Level level) {
		if (logger.isLoggable(level)) {
			logTextArea.append(st + "\n");
		}
		logger.log(level, st);
	}

	protected void jbInit() throws Exception {}

////////////////////// MAIN METHOD /////////////////////////

	/**
	 * Runs in application mode
	 * @param args command-line arguments
	 */
	static public void main(String[] args) {
		// Initializes the framework with the command-line arguments before the frame is built.
		ApplicationManager.init(args);
		new SyncliteMonitor();
	}

}
