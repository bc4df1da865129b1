/*
 * Builds the main Swing window: a top control strip with a plane selector, measure and stop
 * buttons and continuous/single radio buttons, a central TuneMeasurementPanel and a bottom
 * CorrectTune panel. The constructor connects MsgUtil to the logger and status bar first, lays out
 * the three scroll panes, registers menu actions, and calls initDaq last. initDaq starts a
 * QuadBuses thread that feeds the CorrectTune panel, but only when a DAE connection exists. The
 * selected plane and the two SaState objects are static, so other classes reach them through the
 * static getters and setter, not through a frame instance.
 */
package gov.velvetro.controls.applications.PbarDebuncherTunes;

import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.helpers.ControlsWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.Properties;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

public class PbarDebuncherTunes extends JControlsFrame {

	private static final long serialVersionUID = -6317204868691294790L;
	private static final boolean DEBUG = true;
	
// Loggers
	public static Logger logger = Logger.getLogger("gov.velvetro.controls.applications.PbarDebuncherTunes");
	
// Status Bar Widget
	public ControlsWidget statusBar;
	
// Menu Bar Widget
	public ControlsWidget menuBar;
	
// Buttons
	private static final int BUTTON_STRUT = 15;
	private static final int END_STRUT = 10;

// Horizontal/Vertical selection
	private JComboBox<String> hvComboBox;
	private static final String HV_LABLE = " Measurement Plane: ";
	private static final String HV_TOOL_TIP = "Select horizontal or vertical tune"; 
	public static final String[] PLANE_NAMES = {"Horizontal", "Vertical"};
	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;
	public static final int DEFAULT_PLANE = HORIZONTAL;
	/**
	 * Static, so every instance and every caller of getMeasurementPlane shares it. It holds an
	 * index into PLANE_NAMES, so 0 is HORIZONTAL and 1 is VERTICAL, and HVListener keeps it in
	 * step with the combo box.
	 */
	private static int measurementPlane = DEFAULT_PLANE;
		
// Measure tune button
	private ImageButton measTuneButton;
	private static final String MEAS_TOOL_TIP = "Measure Tune";
	/**
	 * Order matters: createImageButton passes these names to ImageButton by position. It
	 * substitutes the first entry for any later one that is missing or empty, so the first file
	 * must exist.
	 */
	private static String[] measTuneButtonFile = 
		{"MeasureTune.png",
		 "MeasureTune_over.png", 
		 "MeasureTune_down.png", 
		 "MeasureTune_dis.png"
		 };  // imageIcon file names
	
// Stop Measurements button
	private ImageButton stopMeasButton;
	private AALabel stopLabel;
	private static final String STOP_MEAS_LABEL = "Stop Measurements";
	private static final String STOP_MEAS_TOOL_TIP = "Stop continuous measurements";
	private static String[] stopMeasButtonFile = 
		{"Stop.png",
		 "Stop_over.png", 
		 "Stop_down.png", 
		 "Stop_dis.png"
		 };  // imageIcon file names

// Continuous/Single radio buttons
	private JRadioButton contMeasButton;
	private JRadioButton singleMeasButton;
	private static final String CM_RADIO_TOOL_TIP = "Select continuous tune measurement";
	private static final String SM_RADIO_TOOL_TIP = "Select single tune measurement";
	/**
	 * Indices 0, 1 and 2 become the normal/rollover, selected and disabled icons in the
	 * constructor. snglMeasRadioFile must be at least as long as this array, because both are
	 * walked using this array's length.
	 */
	private static String[] contMeasRadioFile = 
		{"ContinuousRadio.png",
		 "ContinuousRadio_down.png", 
		 "ContinuousRadio_dis.png"};
	private static String[] snglMeasRadioFile = 
		{"SingleRadio.png",
		 "SingleRadio_down.png",
		 "SingleRadio_dis.png"};
	
// Results Dialog Box
	private TuneMeasurementPanel resultsPanel;  // Tune measurement results display
	
// Tune Corrections Panel
	private CorrectTune correctTunePanel; // Tune correction
	
// Spectrum Analyzer parameter settings
	private static SaState saH = new SaState(HORIZONTAL);
	private static SaState saV = new SaState(VERTICAL);

// Define path to ImageIcons	
	private static final String FS = File.separator;
	/**
	 * The path is relative, so java.io.File resolves it against the working directory, not the
	 * classpath. Example: BUTTON_ICON_PATH + "Stop.png" gives
	 * "gov/velvetro/controls/applications/PbarDebuncherTunes//resources/Buttons/Stop.png" on Unix.
	 * ROOT ends with a separator and RESOURCES_PATH starts with one.
	 */
	static public final String ROOT = "gov" + FS + "velvetro" + FS + "controls" + FS + "applications" + FS +
			"PbarDebuncherTunes" + FS;
	static public final String RESOURCES_PATH = FS + "resources" + FS + "Buttons" + FS;
	static public final String BUTTON_ICON_PATH = ROOT + RESOURCES_PATH;
	
	public PbarDebuncherTunes() {		
		System.out.println("Beginning of PbarDebuncherTunes Constructor");
		menuBar = getWidget("MenuBar");
		statusBar = getWidget("Status");
		statusBar.setEnabled(true);
		statusBar.setVisible(true);
		// MsgUtil is configured before any later step reports through it, including
		// createImageButton's missing-file errors and initDaq's connection error.
		MsgUtil.setLogger(logger);
		MsgUtil.setStatusBar(statusBar);
		Container container = this.getContentPane();
		container.setLayout(new BorderLayout());
		Box controlPanelBox = Box.createHorizontalBox();
		controlPanelBox.setBorder(BorderFactory.createRaisedBevelBorder());

// Horizontal/Vertical selection
		AALabel hvLabel = new AALabel(HV_LABLE, JLabel.CENTER);
		hvLabel.setFont(new java.awt.Font("SansSerif", Font.BOLD, 14));
		hvLabel.setForeground(Color.BLUE);
		hvLabel.setAlignmentX(Box.CENTER_ALIGNMENT);
		controlPanelBox.add(Box.createHorizontalStrut(END_STRUT));
		hvComboBox = new JComboBox<String>(PLANE_NAMES);
		hvComboBox.setMaximumRowCount(2);
		hvComboBox.setToolTipText(HV_TOOL_TIP);
		hvComboBox.setSelectedIndex(measurementPlane);
		Dimension hvDim = hvComboBox.getPreferredSize();
		// Capping the maximum at the preferred size stops the box layout from stretching the combo
		// box to the strip's full height.
		hvComboBox.setMaximumSize(hvDim);
		Box hvBox = Box.createVerticalBox();
		hvBox.setBorder(BorderFactory.createLoweredBevelBorder());		
		hvBox.add(Box.createVerticalGlue());
		hvBox.add(hvLabel);
		hvBox.add(Box.createVerticalStrut(5));
		hvBox.add(hvComboBox);
		hvBox.add(Box.createVerticalGlue());
		controlPanelBox.add(hvBox);
		controlPanelBox.add(Box.createHorizontalStrut(BUTTON_STRUT));		
		HVListener hvListener = new HVListener();
		hvComboBox.addItemListener(hvListener);
		
// Measure and Stop Measurement buttons
		measTuneButton = createImageButton(measTuneButtonFile);
		if (measTuneButton == null) {
			System.err.println("Unable to create ImageButton for measTuneButton");
			measTuneButton = new ImageButton(null, false);
			measTuneButton.setText("Measure Tune");
		}
		measTuneButton.setToolTipText(MEAS_TOOL_TIP);
		MeasButtonListener measButtonListener = new MeasButtonListener();
		measTuneButton.addActionListener(measButtonListener);
		stopMeasButton = createImageButton(stopMeasButtonFile);
		if (stopMeasButton == null) {
			System.err.println("Unable to create ImageButton for stopMeasButton");
			stopMeasButton = new ImageButton(null, false);
			stopMeasButton.setText("Stop Measurements");
		}
		stopMeasButton.setToolTipText(STOP_MEAS_TOOL_TIP);
		// Stop starts disabled with a grey label because single measurement is the initial radio
		// selection; MeasRadioListener enables both when continuous is chosen.
		stopMeasButton.setEnabled(false);
		stopLabel = new AALabel(STOP_MEAS_LABEL);
		stopLabel.setForeground(Color.LIGHT_GRAY);
		stopLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		JPanel stopPanel = new JPanel();
		stopPanel.add(stopMeasButton);
		stopPanel.add(stopLabel);
		GridLayout buttonGrid = new GridLayout(2, 1);
		JPanel buttonPanel = new JPanel(buttonGrid);
		buttonPanel.setBorder(BorderFactory.createLoweredBevelBorder());		
		buttonPanel.setAlignmentX(Box.CENTER_ALIGNMENT);
		buttonPanel.add(measTuneButton);
		buttonPanel.add(stopPanel);		
		controlPanelBox.add(buttonPanel);
		controlPanelBox.add(Box.createHorizontalStrut(BUTTON_STRUT));
		
// Continuous/Single buttons
		ImageIcon[] contMeasButtonIcon = new ImageIcon[contMeasRadioFile.length];
		ImageIcon[] snglMeasButtonIcon = new ImageIcon[snglMeasRadioFile.length];
		String cfile, sfile;
		for (int i=0; i<contMeasRadioFile.length; i++) {
			cfile = BUTTON_ICON_PATH + contMeasRadioFile[i];
			sfile = BUTTON_ICON_PATH + snglMeasRadioFile[i];
			if ((new File(cfile)).isFile())
				contMeasButtonIcon[i] = new ImageIcon(cfile);
			if ((new File(sfile)).isFile())
				snglMeasButtonIcon[i] = new ImageIcon(sfile);
		}
		// Icons are applied only when the first continuous icon exists. Otherwise both radio
		// buttons are plain, text-less radio buttons that keep their tooltips.
		String file = BUTTON_ICON_PATH + contMeasRadioFile[0];
		if ((new File(file)).isFile()) {
			contMeasButton = new JRadioButton(contMeasButtonIcon[0], false);
			contMeasButton.setRolloverIcon(contMeasButtonIcon[0]);
			contMeasButton.setSelectedIcon(contMeasButtonIcon[1]);
			contMeasButton.setDisabledIcon(contMeasButtonIcon[2]);
			singleMeasButton = new JRadioButton(snglMeasButtonIcon[0], true);
			singleMeasButton.setRolloverIcon(snglMeasButtonIcon[0]);
			singleMeasButton.setSelectedIcon(snglMeasButtonIcon[1]);
			singleMeasButton.setDisabledIcon(snglMeasButtonIcon[2]);
		} else if (!((new File(file)).isFile())) {
			contMeasButton = new JRadioButton();
			singleMeasButton = new JRadioButton();
		}
		contMeasButton.setToolTipText(CM_RADIO_TOOL_TIP);
		singleMeasButton.setToolTipText(SM_RADIO_TOOL_TIP);
		// The ButtonGroup makes the two choices exclusive. It deselects the old button before
		// selecting the new one, so the last event comes from the newly selected button.
		ButtonGroup measGroup = new ButtonGroup();
		measGroup.add(contMeasButton);
		measGroup.add(singleMeasButton);
		GridLayout radioGrid = new GridLayout(2, 1);
		radioGrid.setVgap(0);
		JPanel radioPanel = new JPanel(radioGrid);
		radioPanel.setBorder(BorderFactory.createLoweredBevelBorder());
		radioPanel.setAlignmentX(Box.LEFT_ALIGNMENT);
		radioPanel.add(contMeasButton);
		radioPanel.add(singleMeasButton);
		MeasRadioListener measRadioListener = new MeasRadioListener();
		singleMeasButton.addItemListener(measRadioListener);
		contMeasButton.addItemListener(measRadioListener);
		singleMeasButton.addItemListener(measRadioListener);		
		controlPanelBox.add(radioPanel);
		controlPanelBox.add(Box.createHorizontalStrut(END_STRUT));
		
		// The control strip, results panel and correction panel each sit in their own scroll pane,
		// so a small window scrolls rather than clips them.
		JScrollPane controlsScroll = new JScrollPane(controlPanelBox, 
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, 
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		
// Set up the Tune Measurement section	
		resultsPanel = new TuneMeasurementPanel();
		JScrollPane resultsScroll = new JScrollPane(resultsPanel, 
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, 
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		resultsScroll.setMinimumSize(new Dimension(550, 250));
		
// Set up tune corrections panel
		correctTunePanel = new CorrectTune();
		JScrollPane corrTuneScroll = new JScrollPane(correctTunePanel,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		container.add(controlsScroll, BorderLayout.NORTH);
		container.add(resultsScroll, BorderLayout.CENTER);
		container.add(corrTuneScroll, BorderLayout.SOUTH);
		// Menu actions are registered before pack sizes the window to its contents. initDaq runs
		// last because the QuadBuses it starts writes into correctTunePanel, which must already
		// exist.
		initProgram();
		this.setSize(600, 600);
		this.pack();
		initDaq();
		System.out.println("PbarDebuncherTunes instantiated");
		MsgUtil.postMessage("Initialization complete", true, true, true);
	}

	/**
	 * Prints the application.title property from ApplicationManager's properties, or the word null
	 * if that key is absent.
	 */
	protected void jbInit() throws Exception {
		System.out.println("Start of jbInit");
		Properties props = ApplicationManager.getProperties();
		System.out.println("Application title: " + props.getProperty("application.title"));
	}
	
	private void initProgram() {
		System.out.println("Start of initProgram");
		setupMenuActions();
	}
	
	/**
	 * Without a DAE connection the user gets a status-bar error and a modal dialog, and no
	 * acquisition thread starts, so the correction panel gets no quad bus values.
	 */
	private void initDaq() {
	      if (!ApplicationManager.getDaeSupport().isConnected()) {
	          MsgUtil.errMessage("No DAE connection.");
	          JOptionPane.showMessageDialog(this, 
	            "This application will not work without a DAE connection." +
	            "You should exit the program immediately.",
	            "No DAE Connection",
	            JOptionPane.ERROR_MESSAGE);
	          return;
	      }
	      // QuadBuses builds its DaqJob in its constructor, on this thread. The named thread only
	      // runs start and waitForSetup, so the window does not block on setup.
	      Thread daqThread = new Thread(new QuadBuses(correctTunePanel), "readQuadBuses");
	      daqThread.start();
	}
	
// Listener classes for the various buttons
	private class HVListener implements ItemListener {
		/**
		 * A combo box fires DESELECTED for the old item and SELECTED for the new one, so acting
		 * only on SELECTED updates the plane once per change.
		 */
		public void itemStateChanged(ItemEvent e) {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				measurementPlane = hvComboBox.getSelectedIndex();
				MsgUtil.postMessage(PLANE_NAMES[measurementPlane] + " plane selected", true, true, true);
			}
		}
	}
	
	private class MeasButtonListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			System.out.println("Measure Tune button handler");
		}
	}
	
	private class MeasRadioListener implements ItemListener {
		/**
		 * Keys only on which button raised the event, not on whether it was selected or
		 * deselected. Any event from the continuous button enables stop and blackens its label;
		 * any event from the single button disables stop and greys the label. Switching to single
		 * ends with the single button's event, so the final state matches the selection.
		 */
		public void itemStateChanged(ItemEvent e) {
			boolean continuous = (e.getSource() == contMeasButton);
			if ( continuous ) {
				stopMeasButton.setEnabled(true);
				stopLabel.setForeground(Color.BLACK);
			} else if ( !continuous ) {
				stopMeasButton.setEnabled(false);		
				stopLabel.setForeground(Color.LIGHT_GRAY);
			}
		}
	}
	
	
//Create the menu actions
	private void setupMenuActions() {
		// These actions are stored in the frame's ActionMap under string keys, and any lookup must
		// use the same strings. Only saSettings opens a dialog; the other two print a line.
		AbstractAction saSettings = new AbstractAction() {
			private static final long serialVersionUID = -278957005940397658L;
			public void actionPerformed(ActionEvent e) {
				System.out.println("SA Settings");
				// Each choice builds a fresh SaSettingsDialog, and no reference to it is kept.
				new SaSettingsDialog();
			}
		};

		AbstractAction tuneCorrSettings = new AbstractAction() {
			private static final long serialVersionUID = -8341265117235011843L;
			public void actionPerformed(ActionEvent e) {
				System.out.println("Tune Correction Settings");
			}

		};

		AbstractAction debSettings = new AbstractAction() {
			private static final long serialVersionUID = -4507720316408592272L;
			public void actionPerformed(ActionEvent e) {
				System.out.println("Debuncher Parameters");
			}
		};

		ActionMap am = getActionMap();
		am.put("saSettings", saSettings);
		am.put("tuneCorrSettings", tuneCorrSettings);
		am.put("debSettings", debSettings);
	}
	
	/**
	 * Returns null if BUTTON_ICON_PATH is not a directory or the first file is missing. A later
	 * file that is missing, or named with an empty string, is replaced by the first, so with
	 * Stop_dis.png absent the fourth icon is Stop.png. It always reads file[0] to file[3], so the
	 * array needs at least four names.
	 */
	private ImageButton createImageButton(String[] imageFiles) {
		
		if ((new File(BUTTON_ICON_PATH)).isDirectory()) {
// Create and check existence of each button image file
			int nFiles = imageFiles.length;
			String[] file = new String[nFiles];
			for (int i=0; i < nFiles; i++) { 
				file[i] = BUTTON_ICON_PATH + imageFiles[i];
				if ( (new File(file[i])).isFile() )
					;
				else if (! (new File(file[i])).isFile() ) {
					if (imageFiles[i] != "") {
						MsgUtil.errMessage(imageFiles[i] + " IS NOT a file ");
						MsgUtil.errMessage("Path: " + (new File(file[i])).getPath());
					}
					if (i != 0)
						file[i] = file[0];
					else if (i == 0)
						return null;
				}
				if (imageFiles[i].equals(""))
					file[i] = file[0];
			}
			return new ImageButton(file[0], file[1], file[2], file[3]);
		}
		else
			return null;
	}
		
	
	/**
	 * ApplicationManager.init must run before the constructor, which asks the framework for
	 * widgets, properties and DAE support.
	 */
	public static void main(String[] args) {
		System.out.println("main: before ApplicationManager.init call");
		ApplicationManager.init(args);
		System.out.println("main: before constructor call");
		new PbarDebuncherTunes();
	}
	
	public static int getMeasurementPlane() {
		return measurementPlane;
	}
	
	/**
	 * Changes only the static field; the combo box keeps showing its own selection.
	 */
	public static void setMeasurementPlane(int planeSelect) {
		measurementPlane = planeSelect;
	}
	
	public static SaState getSaH() {
		return saH;
	}
	
	public static SaState getSaV() {
		return saV;
	}
}
