/*
 * Runs a two-dimensional aperture scan in a Swing window. Readings of a horizontal position
 * device, a vertical position device, an intensity device and up to six loss devices arrive
 * through reading(), and each loss reading is written into that device's contour chart at the
 * latest known position, but only while the intensity reading is inside a chosen window. The
 * left-hand panel of spinners and text fields feeds stateChanged and keyReleased, which copy edits
 * into the shared fields. actionPerformed dispatches the start, pause, resume, stop and save
 * commands. start() rebuilds the charts from the current loss device list and launches a DaqJob,
 * so lossDevices, lossReadings, chartLossDevices and charts must stay index-aligned.
 */
package gov.velvetro.controls.applications.MainInjectorApertureScan;

import cern.jdve.utils.DataRange;
import cern.jdve.utils.IOUtils;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.DaqDataCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.EmptyDataEvent;
import gov.velvetro.controls.daq.items.DelegatingAcceleratorDeviceOnEvent;
import gov.velvetro.controls.daq.items.DelegatingAcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.swing.JControlsButton;
import gov.velvetro.controls.framework.swing.JControlsMenuItem;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.login.CredentialExpiredException;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.text.DefaultFormatter;
import javax.swing.text.MaskFormatter;

import org.apache.commons.lang3.ArrayUtils;

public class MainInjectorApertureScan extends JControlsFrame
		implements
			ChangeListener,
			KeyListener,
			ReadingCallback,
			ActionListener,
			ComponentListener {
	
	/**
	 * Receives the status-code messages from reading(), the paused notices and the failures caught
	 * in actionPerformed.
	 */
	private static final Logger logger = Logger.getLogger(MainInjectorApertureScan.class.getName());
	
	/**
	 * Sets how many loss-device rows the panel has and the length of every per-row array below.
	 * Rows beyond the default device list start blank.
	 */
	private static final int MAX_LOSS_DEVICE_COUNT = 6;
	
	/**
	 * Loss chart ranges indexed by panel row, not by chart. start() maps a chart index back to its
	 * row with lossDeviceRow, so each array needs MAX_LOSS_DEVICE_COUNT entries.
	 */
	private Double[] minLosses = {0.001, 0.001, 0.001, 0.001, 0.001, 0.001};
	private Double[] maxLosses = {10.0, 10.0, 10.0, 10.0, 10.0, 10.0};
	
	/**
	 * Grid spacing passed to every chart for both axes. It is read only when charts are built, so
	 * a change takes effect at the next start(); its spinner is disabled while a scan runs.
	 */
	private Double positionStep = 0.5;
	
	/**
	 * The horizontal range is used when charts are built and is also pushed live to existing
	 * charts by stateChanged.
	 */
	private Double minHorizontalPosition = -10.0;
	private Double maxHorizontalPosition = 10.0;
	
	private Double minVerticalPosition = -10.0;
	private Double maxVerticalPosition = 10.0;

	/**
	 * Intensity window applied in reading(): a loss is plotted only when min <= intensity < max.
	 * With the defaults 1.0 and 10.0, an intensity of 1.0 is plotted and 10.0 is not.
	 */
	private Double minIntensity = 1.0;
	private Double maxIntensity = 10.0;
	
	/**
	 * Device names are compared case-insensitively with the names reported to reading(). They are
	 * replaced with trimmed text-field contents on every key release.
	 */
	private String horizontalPositionDevice = "I:HP836";
	private String verticalPositionDevice = "I:VP835";
	private String intensityDevice = "B:TOR800";
	
	/**
	 * Compacted list of non-blank loss text fields in row order, rebuilt by keyReleased. Index i
	 * here is also the index into lossReadings and, after start(), into charts. For example, rows
	 * "A", "", "B" give {"A", "B"}.
	 */
	private String[] lossDevices = {"I:LM8C1", "I:LM8C2", "I:LM8C3", "I:LM8C4"};
	
	/**
	 * The loss devices that the current charts were built for, indexed like charts.
	 */
	private String[] chartLossDevices = lossDevices;
	
	/**
	 * The three events start out identical. start() attaches both position devices to
	 * positionSampleEvent, the intensity device to intensitySampleEvent and every loss device to
	 * lossSampleEvent. keyReleased replaces them with new ClockEvents parsed from the text fields.
	 */
	private DataEvent positionSampleEvent = new ClockEvent(29, true, 50L);
	private DataEvent intensitySampleEvent = new ClockEvent(29, true, 50L);
	private DataEvent lossSampleEvent = new ClockEvent(29, true, 50L);
	
	private JSpinner positionStepSpinner;
	
	private JSpinner horizontalPositionMinSpinner;
	private JSpinner horizontalPositionMaxSpinner;
	
	private JSpinner verticalPositionMinSpinner;
	private JSpinner verticalPositionMaxSpinner;

	private JSpinner intensityMinSpinner;
	private JSpinner intensityMaxSpinner;
	
	/**
	 * One element per panel row. Row i's spinners pair with lossDeviceTextFields[i] and with
	 * minLosses[i] and maxLosses[i].
	 */
	private JSpinner[] lossMinSpinners = new JSpinner[MAX_LOSS_DEVICE_COUNT];
	private JSpinner[] lossMaxSpinners = new JSpinner[MAX_LOSS_DEVICE_COUNT];
	
	private JTextField horizontalPositionDeviceTextField;
	private JTextField verticalPositionDeviceTextField;
	private JTextField intensityDeviceTextField;

	private JTextField[] lossDeviceTextFields = new JTextField[MAX_LOSS_DEVICE_COUNT];
	
	private JFormattedTextField positionSampleEventTextField;
	private JFormattedTextField intensitySampleEventTextField;
	private JFormattedTextField lossSampleEventTextField;

	/**
	 * Latest good readings. They stay null until the first reading arrives, and reading() plots
	 * nothing while either position or the intensity is null. start() does not clear them, so
	 * values carry over from an earlier scan.
	 */
	private Double horizontalPositionReading;
	private Double verticalPositionReading;
	
	/**
	 * Sized to lossDevices and reallocated whenever the loss list is edited, so a loss index from
	 * reading() fits.
	 */
	private Double[] lossReadings = new Double[lossDevices.length];
	
	private Double intensityReading;

	/**
	 * Initially filled by the constructor for the default devices. start() replaces this array
	 * with one chart per current loss device.
	 */
	private MIASContourChart[] charts = new MIASContourChart[lossDevices.length];
	
	/**
	 * These are field initializers, so they run before the constructor body. Each one takes the
	 * first child component of a widget looked up by name through getWidget.
	 */
	private final JProgressBar progressBar = (JProgressBar) getWidget("Progress").getComponents()[0];

	/**
	 * One button and one menu item carry Start, Pause and Resume. start(), pause(), resume() and
	 * stop() switch their action command among START, PAUSE and RESUME, and actionPerformed
	 * dispatches on that command.
	 */
	private final JControlsMenuItem startPauseResumeMenuItem = (JControlsMenuItem) getWidget("StartPauseResumeMenuItem").getComponents()[0];
	private final JControlsButton startPauseResumeButton =  (JControlsButton) getWidget("StartPauseResumeButton").getComponents()[0];
	
	private final JControlsMenuItem stopMenuItem = (JControlsMenuItem) getWidget("StopMenuItem").getComponents()[0];
	private final JControlsButton stopButton =  (JControlsButton) getWidget("StopButton").getComponents()[0];
	
	private final JControlsMenuItem saveChartsAsMenuItem = (JControlsMenuItem) getWidget("SaveChartsAsMenuItem").getComponents()[0];
	private final JControlsButton saveChartsAsButton =  (JControlsButton) getWidget("SaveChartsAsButton").getComponents()[0];

	private final JControlsMenuItem saveDataAsMenuItem = (JControlsMenuItem) getWidget("SaveDataAsMenuItem").getComponents()[0];
	private final JControlsButton saveDataAsButton =  (JControlsButton) getWidget("SaveDataAsButton").getComponents()[0];
	
	private final JLabel statusLabel =  (JLabel) getWidget("Status").getComponents()[0];

	/**
	 * Set to false by start() and resume(), and to true by pause() and stop(). While it is true,
	 * reading() drops valid readings.
	 */
	private boolean isPaused = true;
	/**
	 * Null until the first start(), which is why stop() checks for null. A new job is created on
	 * every start().
	 */
	private DaqJob daqJob;

	private JFileChooser saveDataAsFileChooser;
	private JFileChooser saveChartsAsFileChooser;
	private JSpinner chartColorExponentSpinner;

	/**
	 * Passed to every chart's constructor and pushed live to all charts by stateChanged.
	 */
	private Double chartColorExponent = 10.;

	/**
	 * Holds one internal frame per chart. start() empties it and refills it; saveChartsAs reads
	 * its frames.
	 */
	private MIASDesktopPane chartsDesktopPane;

	public MainInjectorApertureScan() throws ParseException {		
		// At rest the bar is determinate and full. start() and the save dialogs switch it to
		// indeterminate while they work.
		progressBar.setStringPainted(true);
		progressBar.setIndeterminate(false);
		progressBar.setMinimum(0);
		progressBar.setMaximum(100);
		progressBar.setValue(100);

		statusLabel.setFont(new Font("Arial", Font.PLAIN, 12));
		// The preferred height is one line of the chosen font, so the label keeps its size as
		// status texts change.
		statusLabel.setPreferredSize(new Dimension(250, getFontMetrics(statusLabel.getFont()).getHeight()));

		FileNameExtensionFilter filter = new FileNameExtensionFilter("CSV files", "csv");
		
		// The data chooser picks a single file for the CSV written by saveDataAs, with the CSV
		// filter preselected.
		saveDataAsFileChooser = new JFileChooser();
		saveDataAsFileChooser.addChoosableFileFilter(filter);
		saveDataAsFileChooser.addChoosableFileFilter(new FileNameExtensionFilter("CSV files", "csv"));
		saveDataAsFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		saveDataAsFileChooser.setDialogTitle("Save Data As...");
		saveDataAsFileChooser.setApproveButtonText("Save");
		saveDataAsFileChooser.setFileFilter(filter);

		// The chart chooser picks a directory, because saveChartsAs writes one PNG per chart into
		// it.
		saveChartsAsFileChooser = new JFileChooser();
		saveChartsAsFileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		saveChartsAsFileChooser.setApproveButtonText("Save");
		saveChartsAsFileChooser.setDialogTitle("Save Charts Where...");

		// Buttons and menu items all report to actionPerformed, which looks only at the action
		// command, so a toolbar button and its menu entry behave the same.
		startPauseResumeMenuItem.addActionListener(this);
		startPauseResumeButton.addActionListener(this);

		stopMenuItem.addActionListener(this);
		stopButton.addActionListener(this);
		
		saveDataAsMenuItem.addActionListener(this);
		saveDataAsButton.addActionListener(this);
		
		saveChartsAsMenuItem.addActionListener(this);
		saveChartsAsButton.addActionListener(this);
		
		JLabel horizontalPositionDeviceLabel = new JLabel("Horizontal Position Device");
		// Device text fields report to keyReleased, which copies their trimmed text into the
		// device name fields on every keystroke.
		horizontalPositionDeviceTextField = new JTextField(horizontalPositionDevice);
		horizontalPositionDeviceTextField.setMargin(new Insets(0, 5, 0, 0));
		horizontalPositionDeviceTextField.addKeyListener(this);
		
		JLabel verticalPositionDeviceLabel = new JLabel("Vertical Position Device");
		verticalPositionDeviceTextField = new JTextField(verticalPositionDevice);
		verticalPositionDeviceTextField.setMargin(new Insets(0, 5, 0, 0));
		verticalPositionDeviceTextField.addKeyListener(this);
		
		JLabel intensityDeviceLabel = new JLabel("Intensity Device");
		intensityDeviceTextField = new JTextField(intensityDevice);
		intensityDeviceTextField.setMargin(new Insets(0, 5, 0, 0));
		intensityDeviceTextField.addKeyListener(this);

		JLabel intensityMinLabel = new JLabel("Min");
		intensityMinSpinner = new JSpinner();
		intensityMinSpinner.setFont(getFont().deriveFont(Font.PLAIN));
		// The model is (value, minimum, maximum, step): 0.1 to 100 in steps of 0.1. The line after
		// each setModel makes the editor commit every valid keystroke, so stateChanged fires while
		// typing and not only on Enter or focus loss.
		intensityMinSpinner.setModel(new SpinnerNumberModel(minIntensity.doubleValue(), 0.1, 100., 0.1));
		intensityMinSpinner.addChangeListener(this);
		((DefaultFormatter) ((JFormattedTextField) intensityMinSpinner.getEditor().getComponent(0)).getFormatter()).setCommitsOnValidEdit(true);

		JLabel intensityMaxLabel = new JLabel("Max");
		intensityMaxSpinner = new JSpinner();
		intensityMaxSpinner.setFont(getFont().deriveFont(Font.PLAIN));
		intensityMaxSpinner.setModel(new SpinnerNumberModel(maxIntensity.doubleValue(), 0.1, 100., 0.1));
		intensityMaxSpinner.addChangeListener(this);
		((DefaultFormatter) ((JFormattedTextField) intensityMaxSpinner.getEditor().getComponent(0)).getFormatter()).setCommitsOnValidEdit(true);

		JLabel positionSampleEventLabel = new JLabel("Position Sample Event");

		// In this mask, H accepts a hex digit, # a decimal digit, and E and the commas are
		// literal. keyReleased depends on this shape: it splits on commas and parses the second
		// field as hex and the fourth as decimal.
		MaskFormatter positionSampleEventFormatter = new MaskFormatter("E,HH,E,####");
		positionSampleEventFormatter.setCommitsOnValidEdit(true);

		positionSampleEventTextField = new JFormattedTextField(positionSampleEventFormatter);
		positionSampleEventTextField.setColumns(12);
		positionSampleEventTextField.setMargin(new Insets(0, 5, 0, 0));
		// PERSIST keeps partly typed text on focus loss instead of reverting it. The initial text
		// is upper-cased so it matches the mask's uppercase literal characters.
		positionSampleEventTextField.setFocusLostBehavior(JFormattedTextField.PERSIST);
		positionSampleEventTextField.setText(positionSampleEvent.toTerseString().toUpperCase());
		positionSampleEventTextField.addKeyListener(this);
		

		System.out.println(positionSampleEvent.toTerseString());

		JLabel intensitySampleEventLabel = new JLabel("Intensity Sample Event");

		MaskFormatter intensitySampleEventFormatter = new MaskFormatter("E,HH,E,####");
		intensitySampleEventFormatter.setCommitsOnValidEdit(true);

		intensitySampleEventTextField = new JFormattedTextField(intensitySampleEventFormatter);
		intensitySampleEventTextField.setColumns(12);
		intensitySampleEventTextField.setMargin(new Insets(0, 5, 0, 0));
		intensitySampleEventTextField.setFocusLostBehavior(JFormattedTextField.PERSIST);
		intensitySampleEventTextField.setText(intensitySampleEvent.toTerseString().toUpperCase());
		intensitySampleEventTextField.addKeyListener(this);

		JLabel lossSampleEventLabel = new JLabel("Loss Sample Event");

		MaskFormatter lossSampleEventFormatter = new MaskFormatter("E,HH,E,####");
		lossSampleEventFormatter.setCommitsOnValidEdit(true);
		
		lossSampleEventTextField = new JFormattedTextField(lossSampleEventFormatter);
		lossSampleEventTextField.setColumns(12);
		lossSampleEventTextField.setMargin(new Insets(0, 5, 0, 0));
		lossSampleEventTextField.setFocusLostBehavior(JFormattedTextField.PERSIST);
		lossSampleEventTextField.setText(lossSampleEvent.toTerseString().toUpperCase());
		lossSampleEventTextField.addKeyListener(this);

		JLabel positionStepLabel = new JLabel("Position Step");
		positionStepSpinner = new JSpinner();
		positionStepSpinner.setFont(getFont().deriveFont(Font.PLAIN));
		// The step spinner runs from 0.1 to 5. Its value reaches the charts only when start()
		// rebuilds them.
		positionStepSpinner.setModel(new SpinnerNumberModel(positionStep.doubleValue(), 0.1, 5., 0.1));
		positionStepSpinner.addChangeListener(this);
		((DefaultFormatter) ((JFormattedTextField) positionStepSpinner.getEditor().getComponent(0)).getFormatter()).setCommitsOnValidEdit(true);

		JLabel horizontalPositionMinLabel = new JLabel("Min");
		horizontalPositionMinSpinner = new JSpinner();
		horizontalPositionMinSpinner.setFont(getFont().deriveFont(Font.PLAIN));
		// Position spinners cover -40 to 40 in steps of 0.1. stateChanged applies their changes to
		// every existing chart at once.
		horizontalPositionMinSpinner.setModel(new SpinnerNumberModel(minHorizontalPosition.doubleValue(), -40., 40., 0.1));
		horizontalPositionMinSpinner.addChangeListener(this);
		((DefaultFormatter) ((JFormattedTextField) horizontalPositionMinSpinner.getEditor().getComponent(0)).getFormatter()).setCommitsOnValidEdit(true);

		JLabel horizontalPositionMaxLabel = new JLabel("Max");
		horizontalPositionMaxSpinner = new JSpinner();
		horizontalPositionMaxSpinner.setFont(getFont().deriveFont(Font.PLAIN));
		horizontalPositionMaxSpinner.setModel(new SpinnerNumberModel(maxHorizontalPosition.doubleValue(), -40., 40., 0.1));
		horizontalPositionMaxSpinner.addChangeListener(this);
		((DefaultFormatter) ((JFormattedTextField) horizontalPositionMaxSpinner.getEditor().getComponent(0)).getFormatter()).setCommitsOnValidEdit(true);

		JLabel verticalPositionMinLabel = new JLabel("Min");
		verticalPositionMinSpinner = new JSpinner();
		verticalPositionMinSpinner.setFont(getFont().deriveFont(Font.PLAIN));
		verticalPositionMinSpinner.setModel(new SpinnerNumberModel(minVerticalPosition.doubleValue(), -40., 40., 0.1));
		verticalPositionMinSpinner.addChangeListener(this);
		((DefaultFormatter) ((JFormattedTextField) verticalPositionMinSpinner.getEditor().getComponent(0)).getFormatter()).setCommitsOnValidEdit(true);

		JLabel verticalPositionMaxLabel = new JLabel("Max");
		verticalPositionMaxSpinner = new JSpinner();
		verticalPositionMaxSpinner.setFont(getFont().deriveFont(Font.PLAIN));
		verticalPositionMaxSpinner.setModel(new SpinnerNumberModel(maxVerticalPosition.doubleValue(), -40., 40., 0.1));
		verticalPositionMaxSpinner.addChangeListener(this);
		((DefaultFormatter) ((JFormattedTextField) verticalPositionMaxSpinner.getEditor().getComponent(0)).getFormatter()).setCommitsOnValidEdit(true);

		JLabel chartColorExponentLabel = new JLabel("Chart Color Exponent");
		chartColorExponentSpinner = new JSpinner();
		chartColorExponentSpinner.setFont(getFont().deriveFont(Font.PLAIN));
		// The color exponent runs from 0.1 to 100 and is applied live to all charts.
		chartColorExponentSpinner.setModel(new SpinnerNumberModel(chartColorExponent.doubleValue(), 0.1, 100., 0.1));
		chartColorExponentSpinner.addChangeListener(this);
		((DefaultFormatter) ((JFormattedTextField) chartColorExponentSpinner.getEditor().getComponent(0)).getFormatter()).setCommitsOnValidEdit(true);

		JLabel lossDevicesLabel = new JLabel("Loss Device(s)");
		JLabel lossMinLabel = new JLabel("Min");
		JLabel lossMaxLabel = new JLabel("Max");

		// SpringLayout stacks the rows top-down, each row anchored to the SOUTH edge of the one
		// above it. The order is: the three sample events, step, color exponent, the three device
		// rows, then the loss rows.
		SpringLayout layout = new SpringLayout();

		JPanel panel = new JPanel();
		panel.setLayout(layout);
		
		panel.add(horizontalPositionDeviceLabel);
		panel.add(horizontalPositionDeviceTextField);
		
		panel.add(verticalPositionDeviceLabel);
		panel.add(verticalPositionDeviceTextField);
		
		panel.add(intensityDeviceLabel);
		panel.add(intensityDeviceTextField);

		panel.add(intensityMinLabel);
		panel.add(intensityMinSpinner);
		
		panel.add(intensityMaxLabel);
		panel.add(intensityMaxSpinner);
		
		panel.add(positionSampleEventLabel);
		panel.add(positionSampleEventTextField);
		
		panel.add(intensitySampleEventLabel);
		panel.add(intensitySampleEventTextField);
		
		panel.add(lossSampleEventLabel);
		panel.add(lossSampleEventTextField);
		
		panel.add(positionStepLabel);
		panel.add(positionStepSpinner);
		
		panel.add(horizontalPositionMinLabel);
		panel.add(horizontalPositionMinSpinner);
		
		panel.add(horizontalPositionMaxLabel);
		panel.add(horizontalPositionMaxSpinner);
		
		panel.add(verticalPositionMinLabel);
		panel.add(verticalPositionMinSpinner);
		
		panel.add(verticalPositionMaxLabel);
		panel.add(verticalPositionMaxSpinner);
		
		panel.add(chartColorExponentLabel);
		panel.add(chartColorExponentSpinner);
		
		panel.add(lossDevicesLabel);
		panel.add(lossMinLabel);
		panel.add(lossMaxLabel);

		layout.putConstraint(SpringLayout.NORTH,  positionSampleEventLabel,     5,  SpringLayout.NORTH,        panel);
		layout.putConstraint(SpringLayout.WEST,   positionSampleEventLabel,     5,  SpringLayout.WEST,         panel);
		
		layout.putConstraint(SpringLayout.NORTH,  positionSampleEventTextField,    0,  SpringLayout.NORTH,        positionSampleEventLabel);
		// Each event field's WEST edge is 110 px left of the panel's right edge and its EAST edge
		// 5 px left of it, so the field is 105 px wide and hugs the right side.
		layout.putConstraint(SpringLayout.WEST,   positionSampleEventTextField, -110,  SpringLayout.EAST,         panel);
		layout.putConstraint(SpringLayout.EAST,   positionSampleEventTextField,   -5,  SpringLayout.EAST,         panel);
		
		layout.putConstraint(SpringLayout.NORTH,  intensitySampleEventLabel,     5,  SpringLayout.SOUTH,        positionSampleEventTextField);
		layout.putConstraint(SpringLayout.WEST,   intensitySampleEventLabel,     5,  SpringLayout.WEST,         panel);
		
		layout.putConstraint(SpringLayout.NORTH,  intensitySampleEventTextField,    0,  SpringLayout.NORTH,        intensitySampleEventLabel);
		layout.putConstraint(SpringLayout.WEST,   intensitySampleEventTextField, -110,  SpringLayout.EAST,         panel);
		layout.putConstraint(SpringLayout.EAST,   intensitySampleEventTextField,   -5,  SpringLayout.EAST,         panel);
		
		layout.putConstraint(SpringLayout.NORTH,  lossSampleEventLabel,          5,  SpringLayout.SOUTH,        intensitySampleEventTextField);
		layout.putConstraint(SpringLayout.WEST,   lossSampleEventLabel,     	 5,  SpringLayout.WEST,         panel);
		
		layout.putConstraint(SpringLayout.NORTH,  lossSampleEventTextField,      0,  SpringLayout.NORTH,        lossSampleEventLabel);
		layout.putConstraint(SpringLayout.WEST,   lossSampleEventTextField,   -110,  SpringLayout.EAST,         panel);
		layout.putConstraint(SpringLayout.EAST,   lossSampleEventTextField,     -5,  SpringLayout.EAST,         panel);
		
		layout.putConstraint(SpringLayout.NORTH,  positionStepLabel,         	 5,  SpringLayout.SOUTH,      	lossSampleEventTextField);
		layout.putConstraint(SpringLayout.WEST,   positionStepLabel,         	 5,  SpringLayout.WEST,        	panel);
		
		layout.putConstraint(SpringLayout.NORTH,  positionStepSpinner,     		 0,  SpringLayout.NORTH,        positionStepLabel);
		layout.putConstraint(SpringLayout.WEST,   positionStepSpinner,     		 0,  SpringLayout.WEST,         positionSampleEventTextField);
		// The EAST edge is tied to the spinner's own WEST plus 105, so the step and exponent
		// spinners are 105 px wide and line up with the event fields above them.
		layout.putConstraint(SpringLayout.EAST,   positionStepSpinner,    	   105,  SpringLayout.WEST,         positionStepSpinner);

		layout.putConstraint(SpringLayout.NORTH,  chartColorExponentLabel,   	 5,  SpringLayout.SOUTH,      	positionStepSpinner);
		layout.putConstraint(SpringLayout.WEST,   chartColorExponentLabel,   	 5,  SpringLayout.WEST,        	panel);
		
		layout.putConstraint(SpringLayout.NORTH,  chartColorExponentSpinner,     0,  SpringLayout.NORTH,        chartColorExponentLabel);
		layout.putConstraint(SpringLayout.WEST,   chartColorExponentSpinner,     0,  SpringLayout.WEST,         positionSampleEventTextField);
		layout.putConstraint(SpringLayout.EAST,   chartColorExponentSpinner,   105,  SpringLayout.WEST,         chartColorExponentSpinner);

		// A device row puts its label on one line and its text field below. The text field
		// stretches to 5 px left of the Min spinner. Min and Max are each 50 px wide, with 5 px
		// gaps, and Max ends 5 px from the right edge.
		layout.putConstraint(SpringLayout.NORTH,		horizontalPositionDeviceLabel,	 10,	SpringLayout.SOUTH,		chartColorExponentSpinner);
		layout.putConstraint(SpringLayout.WEST,  		horizontalPositionDeviceLabel,	  5,	SpringLayout.WEST,		panel);

		layout.putConstraint(SpringLayout.NORTH,  		horizontalPositionDeviceTextField,	5,	SpringLayout.SOUTH,		horizontalPositionDeviceLabel);
		layout.putConstraint(SpringLayout.WEST,  		horizontalPositionDeviceTextField,	0,	SpringLayout.WEST,		horizontalPositionDeviceLabel);
		layout.putConstraint(SpringLayout.EAST,  		horizontalPositionDeviceTextField,   -5,	SpringLayout.WEST,		horizontalPositionMinSpinner);
		
		layout.putConstraint(SpringLayout.NORTH,  		horizontalPositionMinLabel,   0,	SpringLayout.NORTH,		horizontalPositionDeviceLabel);
		layout.putConstraint(SpringLayout.WEST,  		horizontalPositionMinLabel,   0,	SpringLayout.WEST,		horizontalPositionMinSpinner);
		
		layout.putConstraint(SpringLayout.NORTH,  		horizontalPositionMinSpinner,   0,	SpringLayout.NORTH,			horizontalPositionDeviceTextField);
		layout.putConstraint(SpringLayout.WEST,  		horizontalPositionMinSpinner, -55,	SpringLayout.WEST,			horizontalPositionMaxSpinner);
		layout.putConstraint(SpringLayout.EAST,  		horizontalPositionMinSpinner,  -5,	SpringLayout.WEST,			horizontalPositionMaxSpinner);
		
		layout.putConstraint(SpringLayout.NORTH,  		horizontalPositionMaxLabel,   0,	SpringLayout.NORTH,			horizontalPositionDeviceLabel);
		layout.putConstraint(SpringLayout.WEST,  		horizontalPositionMaxLabel,	  0,	SpringLayout.WEST,			horizontalPositionMaxSpinner);
		
		layout.putConstraint(SpringLayout.NORTH,  		horizontalPositionMaxSpinner,   0,	SpringLayout.NORTH,			horizontalPositionDeviceTextField);
		layout.putConstraint(SpringLayout.WEST,  		horizontalPositionMaxSpinner, -55,	SpringLayout.EAST,			panel);
		layout.putConstraint(SpringLayout.EAST,  		horizontalPositionMaxSpinner,  -5,	SpringLayout.EAST,			panel);

		layout.putConstraint(SpringLayout.NORTH,  verticalPositionDeviceLabel,    5,  SpringLayout.SOUTH,        horizontalPositionDeviceTextField);
		layout.putConstraint(SpringLayout.WEST,   verticalPositionDeviceLabel,    5,  SpringLayout.WEST,         panel);
		
		layout.putConstraint(SpringLayout.NORTH,  verticalPositionDeviceTextField,    5,  SpringLayout.SOUTH,        verticalPositionDeviceLabel);
		layout.putConstraint(SpringLayout.WEST,   verticalPositionDeviceTextField,    0,  SpringLayout.WEST,         verticalPositionDeviceLabel);
		layout.putConstraint(SpringLayout.EAST,   verticalPositionDeviceTextField,   -5,  SpringLayout.WEST,         verticalPositionMinSpinner);
		
		layout.putConstraint(SpringLayout.NORTH,  verticalPositionMinLabel,   0,	SpringLayout.NORTH,		verticalPositionDeviceLabel);
	    layout.putConstraint(SpringLayout.WEST,  verticalPositionMinLabel,   0,	SpringLayout.WEST,		verticalPositionMinSpinner);
	    
	    layout.putConstraint(SpringLayout.NORTH,  verticalPositionMinSpinner,    0,	SpringLayout.NORTH,			verticalPositionDeviceTextField);
	    layout.putConstraint(SpringLayout.WEST,  verticalPositionMinSpinner, -55,	SpringLayout.WEST,			verticalPositionMaxSpinner);
	    layout.putConstraint(SpringLayout.EAST,  verticalPositionMinSpinner,  -5,	SpringLayout.WEST,			verticalPositionMaxSpinner);
	    
	    layout.putConstraint(SpringLayout.NORTH,  verticalPositionMaxLabel,   0,	SpringLayout.NORTH,			verticalPositionDeviceLabel);
	    layout.putConstraint(SpringLayout.WEST,  verticalPositionMaxLabel,	  0,	SpringLayout.WEST,			verticalPositionMaxSpinner);
	    
	    layout.putConstraint(SpringLayout.NORTH,  verticalPositionMaxSpinner,   0,	SpringLayout.NORTH,			verticalPositionDeviceTextField);
		layout.putConstraint(SpringLayout.WEST,  verticalPositionMaxSpinner, -55,	SpringLayout.EAST,			panel);
		layout.putConstraint(SpringLayout.EAST,  verticalPositionMaxSpinner,  -5,	SpringLayout.EAST,			panel);

		layout.putConstraint(SpringLayout.NORTH,  intensityDeviceLabel,    5,  SpringLayout.SOUTH,        verticalPositionDeviceTextField);
		layout.putConstraint(SpringLayout.WEST,   intensityDeviceLabel,    5,  SpringLayout.WEST,         panel);
		
		layout.putConstraint(SpringLayout.NORTH,  intensityDeviceTextField,    5,  SpringLayout.SOUTH,        intensityDeviceLabel);
		layout.putConstraint(SpringLayout.WEST,   intensityDeviceTextField,    0,  SpringLayout.WEST,         intensityDeviceLabel);
		layout.putConstraint(SpringLayout.EAST,   intensityDeviceTextField,   -5,  SpringLayout.WEST,         intensityMinSpinner);
		
		layout.putConstraint(SpringLayout.NORTH,  intensityMinLabel,     0,  SpringLayout.NORTH,        intensityDeviceLabel);
		layout.putConstraint(SpringLayout.WEST,   intensityMinLabel,     0,  SpringLayout.WEST,         intensityMinSpinner);
		
		layout.putConstraint(SpringLayout.NORTH,  intensityMinSpinner,     0,  SpringLayout.NORTH,        intensityDeviceTextField);
		layout.putConstraint(SpringLayout.WEST,   intensityMinSpinner,   -55,  SpringLayout.WEST,         intensityMaxSpinner);
		layout.putConstraint(SpringLayout.EAST,   intensityMinSpinner,    -5,  SpringLayout.WEST,         intensityMaxSpinner);
		
		layout.putConstraint(SpringLayout.NORTH,  intensityMaxLabel,     0,  SpringLayout.NORTH,        intensityDeviceLabel);
		layout.putConstraint(SpringLayout.WEST,   intensityMaxLabel,     0,  SpringLayout.WEST,         intensityMaxSpinner);
		
		layout.putConstraint(SpringLayout.NORTH,  intensityMaxSpinner,    0,  SpringLayout.NORTH,        intensityDeviceTextField);
		layout.putConstraint(SpringLayout.WEST,   intensityMaxSpinner,  -55,  SpringLayout.EAST,         panel);
		layout.putConstraint(SpringLayout.EAST,   intensityMaxSpinner,   -5,  SpringLayout.EAST,         panel);
		
		// The loss header's Min and Max labels sit over the intensity spinners, because the loss
		// spinners below use the same 50 px column offsets.
		layout.putConstraint(SpringLayout.NORTH,  lossDevicesLabel,       5,  SpringLayout.SOUTH,        intensityDeviceTextField);
		layout.putConstraint(SpringLayout.WEST,   lossDevicesLabel,       5,  SpringLayout.WEST,         panel);
		
		layout.putConstraint(SpringLayout.NORTH,  lossMinLabel,           0,  SpringLayout.NORTH,        lossDevicesLabel);
		layout.putConstraint(SpringLayout.WEST,   lossMinLabel,           0,  SpringLayout.WEST,         intensityMinSpinner);
		
		layout.putConstraint(SpringLayout.NORTH,  lossMaxLabel,           0,  SpringLayout.NORTH,        lossDevicesLabel);
		layout.putConstraint(SpringLayout.WEST,   lossMaxLabel,           0,  SpringLayout.WEST,         intensityMaxSpinner);

		// Builds all six rows. Only rows that have an entry in lossDevices get prefilled text, so
		// with the four defaults, rows 4 and 5 start blank.
		for(int i = 0; i < MAX_LOSS_DEVICE_COUNT; i++) {
			lossDeviceTextFields[i] = new JTextField();
			lossDeviceTextFields[i].setMargin(new Insets(0, 5, 0, 0));
			lossDeviceTextFields[i].addKeyListener(this);

			if(lossDevices != null && lossDevices.length > i && lossDevices[i] != null)
				lossDeviceTextFields[i].setText(lossDevices[i]);
			
			panel.add(lossDeviceTextFields[i]);
			
			lossMinSpinners[i] = new JSpinner();
			lossMinSpinners[i].setFont(getFont().deriveFont(Font.PLAIN));
			// Loss minimums run from 0 to 999 and maximums from 1 to 1000, both in steps of 1. The
			// starting values come from minLosses and maxLosses for this row.
			lossMinSpinners[i].setModel(new SpinnerNumberModel(minLosses[i].doubleValue(), 0., 999., 1.));
			lossMinSpinners[i].addChangeListener(this);
			((DefaultFormatter) ((JFormattedTextField) lossMinSpinners[i].getEditor().getComponent(0)).getFormatter()).setCommitsOnValidEdit(true);

			panel.add(lossMinSpinners[i]);
			
			lossMaxSpinners[i] = new JSpinner();
			lossMaxSpinners[i].setFont(getFont().deriveFont(Font.PLAIN));
			lossMaxSpinners[i].setModel(new SpinnerNumberModel(maxLosses[i].doubleValue(), 1., 1000., 1.));
			lossMaxSpinners[i].addChangeListener(this);
			((DefaultFormatter) ((JFormattedTextField) lossMaxSpinners[i].getEditor().getComponent(0)).getFormatter()).setCommitsOnValidEdit(true);
			
			panel.add(lossMaxSpinners[i]);

			// The first row hangs under the "Loss Device(s)" label, and each later row hangs under
			// the previous row's text field.
			if(i == 0)
				layout.putConstraint(SpringLayout.NORTH,  lossDeviceTextFields[i],    5,  SpringLayout.SOUTH,        lossDevicesLabel);
			else
				layout.putConstraint(SpringLayout.NORTH,  lossDeviceTextFields[i],    5,  SpringLayout.SOUTH,        lossDeviceTextFields[i - 1]);
			
			layout.putConstraint(SpringLayout.NORTH,  lossMinSpinners[i],     0,  SpringLayout.NORTH,        lossDeviceTextFields[i]);
			layout.putConstraint(SpringLayout.WEST,   lossMinSpinners[i],   -55,  SpringLayout.WEST,         lossMaxSpinners[i]);
			layout.putConstraint(SpringLayout.EAST,   lossMinSpinners[i],    -5,  SpringLayout.WEST,         lossMaxSpinners[i]);

			layout.putConstraint(SpringLayout.NORTH,  lossMaxSpinners[i],     0,  SpringLayout.NORTH,        lossDeviceTextFields[i]);
			layout.putConstraint(SpringLayout.WEST,   lossMaxSpinners[i],   -55,  SpringLayout.EAST,         panel);
			layout.putConstraint(SpringLayout.EAST,   lossMaxSpinners[i],    -5,  SpringLayout.EAST,         panel);
			
			// Loss text fields span from the label's left edge to the intensity device field's
			// right edge, so they stop just before the spinner columns.
			layout.putConstraint(SpringLayout.WEST,   lossDeviceTextFields[i],    0,  SpringLayout.WEST,         lossDevicesLabel);
			layout.putConstraint(SpringLayout.EAST,   lossDeviceTextFields[i],    0,  SpringLayout.EAST,         intensityDeviceTextField);
		}
		
		// The panel is scrollable, so a short window can still reach every row. A one-pixel gray
		// line on the right separates it from the charts.
		JScrollPane scrollPane = new JScrollPane(panel);
		scrollPane.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, Color.GRAY));

		chartsDesktopPane = new MIASDesktopPane();

		// The initial charts index minLosses and maxLosses by i directly. This lines up with the
		// rows because the defaults fill the first rows with no gaps.
		for(int i = 0; i < lossDevices.length; i++) {
			// The chart is given the horizontal range with positionStep, the vertical range with
			// positionStep, its row's loss range and the color exponent, just as start() does
			// later.
			charts[i] = new MIASContourChart("", new DataRange(minHorizontalPosition, maxHorizontalPosition), positionStep, new DataRange(minVerticalPosition, maxVerticalPosition), positionStep, new DataRange(minLosses[i], maxLosses[i]), chartColorExponent);
			charts[i].setBackground(Color.WHITE);
			charts[i].setXScaleTitle(String.format("%1$S", horizontalPositionDevice));
			charts[i].setYScaleTitle(String.format("%1$S", verticalPositionDevice));
			charts[i].setLegendYScaleTitle(String.format("%1$S", lossDevices[i]));
			charts[i].setColorExponent(chartColorExponent);

			// %1$S upper-cases its argument, so the frame title reads like "I:LM8C1   I:VP835 /
			// I:HP836".
			chartsDesktopPane.addFrame(String.format("%1$S   %2$S / %3$S", lossDevices[i], verticalPositionDevice, horizontalPositionDevice), charts[i]);
		}
		chartsDesktopPane.tileFrames(true);
		
		// Controls go on the left at 275 px and charts on the right. The one-touch arrows let
		// either side be collapsed.
		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		splitPane.setLeftComponent(scrollPane);
		splitPane.setRightComponent(chartsDesktopPane);
		splitPane.setDividerLocation(275);
		splitPane.setOneTouchExpandable(true);
		splitPane.setBorder(BorderFactory.createEmptyBorder());
		
		JTabbedPane tabbedPane = new JTabbedPane();
		
		tabbedPane.addTab("Manual", splitPane);
		
		setContentPane(tabbedPane);

		setSize(900, 600);
		
		setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/frameIconGraphics/fermi/Fnal64.png")));
		// The title is built from the application.title and application.version properties held by
		// ApplicationManager.
		setTitle(String.format("%1$s v%2$s", ApplicationManager.getProperties().getProperty("application.title"), ApplicationManager.getProperties().getProperty("application.version")));
		// The window is shown only after every component has been added.
		setVisible(true);		
	}

	/**
	 * The tabbed-pane colors are put into UIManager before the constructor creates the
	 * JTabbedPane, so they apply to it. ApplicationManager.init runs first because the constructor
	 * reads application properties from it.
	 */
	public static void main(String[] args) throws ParseException {
		UIManager.put("TabbedPane.tabAreaBackground",  	new Color(238, 238, 238));
		UIManager.put("TabbedPane.lightHighlight",	  	Color.GRAY);
		UIManager.put("TabbedPane.shadow",	  	     	Color.GRAY);
		UIManager.put("TabbedPane.darkShadow",     		Color.GRAY);
		UIManager.put("TabbedPane.contentBorderInsets", new Insets(1, 1, 1, 1));
		UIManager.put("TabbedPane.selected",		  	new Color(238, 238, 238));
		UIManager.put("TabbedPane.contentAreaColor",	new Color(238, 238, 238));
		
		ApplicationManager.init(args);

		new MainInjectorApertureScan();
	}
	
	@Override
	public void stateChanged(ChangeEvent event) {
		// The event source picks the setting. Casting to Double works because every spinner model
		// was built from double values.
		if(event.getSource().equals(intensityMinSpinner)) {
			minIntensity = (Double) intensityMinSpinner.getValue();
		}
		else if(event.getSource().equals(intensityMaxSpinner)) {
			maxIntensity = (Double) intensityMaxSpinner.getValue();
		}
		else if(event.getSource().equals(positionStepSpinner)) {
			// Only the field changes here; charts pick up the new step at the next start().
			positionStep = (Double) positionStepSpinner.getValue();
		}
		else if(event.getSource().equals(horizontalPositionMinSpinner)) {
			// Range edits rebuild a DataRange from the current min and max fields and apply it to
			// every chart, so the charts' grids stay identical.
			minHorizontalPosition = (Double) horizontalPositionMinSpinner.getValue();

			for(int i = 0; i < charts.length; i++) {
				charts[i].setXRange(new DataRange(minHorizontalPosition, maxHorizontalPosition));
			}
		}
		else if(event.getSource().equals(horizontalPositionMaxSpinner)) {
			maxHorizontalPosition = (Double) horizontalPositionMaxSpinner.getValue();
			
			for(int i = 0; i < charts.length; i++) {
				charts[i].setXRange(new DataRange(minHorizontalPosition, maxHorizontalPosition));
			}
		}
		else if(event.getSource().equals(verticalPositionMinSpinner)) {
			minVerticalPosition = (Double) verticalPositionMinSpinner.getValue();
			
			for(int i = 0; i < charts.length; i++) {
				charts[i].setYRange(new DataRange(minVerticalPosition, maxVerticalPosition));
			}
		}
		else if(event.getSource().equals(verticalPositionMaxSpinner)) {
			maxVerticalPosition = (Double) verticalPositionMaxSpinner.getValue();
			
			for(int i = 0; i < charts.length; i++) {
				charts[i].setYRange(new DataRange(minVerticalPosition, maxVerticalPosition));
			}
		}
		else if(ArrayUtils.contains(lossMinSpinners, event.getSource())) {
			// The spinner's index in the array is its panel row, which is also its index in
			// minLosses and maxLosses.
			int i = ArrayUtils.indexOf(lossMinSpinners, event.getSource());
			
			minLosses[i] = (Double) lossMinSpinners[i].getValue();

			// Spinner rows without a loss device have no chart
			for(int k = 0; k < charts.length; k++) {
				// Charts are matched by device name, not by index, because chart indices skip
				// blank rows. With rows "A", "", "B", row 2 updates chart 1. If the row's text was
				// edited after start() and matches no chart, only the arrays change, and the new
				// range is used at the next start().
				if(chartLossDevices[k].equals(lossDeviceTextFields[i].getText().trim()))
					charts[k].setZRange(new DataRange(minLosses[i], maxLosses[i]), true);
			}
		}
		else if(ArrayUtils.contains(lossMaxSpinners, event.getSource())) {
			int i = ArrayUtils.indexOf(lossMaxSpinners, event.getSource());
			
			maxLosses[i] = (Double) lossMaxSpinners[i].getValue();
			
			// The same name matching as the minimum branch, applied to the maximum.
			for(int k = 0; k < charts.length; k++) {
				if(chartLossDevices[k].equals(lossDeviceTextFields[i].getText().trim()))
					charts[k].setZRange(new DataRange(minLosses[i], maxLosses[i]), true);
			}
		}
		else if(event.getSource().equals(chartColorExponentSpinner)) {
			// The exponent is pushed to every chart, so it changes the colors of a running scan.
			chartColorExponent = (Double) chartColorExponentSpinner.getValue();

			for(int i = 0; i < charts.length; i++) {
				charts[i].setColorExponent(chartColorExponent);
			}
		}
	}
	
	/**
	 * Returns the spinner row of the loss device at the given compacted index, or -1 if none.
	 */
	private int lossDeviceRow(int index) {
		// Walks the rows in order and counts index down at each non-blank row. The row is returned
		// when the count was zero before decrementing. With rows "A", "", "B" and index 1, row 0
		// takes the count from 1 to 0, row 1 is skipped by short-circuiting, and row 2 matches.
		// The blank test is the same one keyReleased uses to build lossDevices, so the two
		// indexings agree.
		for(int row = 0; row < lossDeviceTextFields.length; row++) {
			String text = lossDeviceTextFields[row].getText();
			
			if(text != null && text.trim().length() > 0 && index-- == 0)
				return row;
		}
		// Reached when fewer than index + 1 rows are non-blank.
		return -1;
	}
	
	/**
	 * keyTyped and keyPressed do nothing. keyReleased is used because by then the typed character
	 * is already in the field's text.
	 */
	@Override
	public void keyTyped(KeyEvent event) {
	}
	
	@Override
	public void keyPressed(KeyEvent event) {
	}
	
	@Override
	public void keyReleased(KeyEvent event) {
		// Device names are stored trimmed, so reading() compares against names without surrounding
		// spaces.
		if(event.getSource().equals(horizontalPositionDeviceTextField)) {
			horizontalPositionDevice = horizontalPositionDeviceTextField.getText().trim();
		}
		else if(event.getSource().equals(verticalPositionDeviceTextField)) {
			verticalPositionDevice = verticalPositionDeviceTextField.getText().trim();
		}
		else if(event.getSource().equals(intensityDeviceTextField)) {
			intensityDevice = intensityDeviceTextField.getText().trim();
		}
		// Sample event text is "E,HH,E,####": hex clock event in the second field, delay in the fourth
		else if(event.getSource().equals(positionSampleEventTextField)) {
			// Splitting the masked text on commas gives four parts. Part 1 is parsed as hex and
			// part 3 as a decimal long; for example, "E,1F,E,0050" gives 31 and 50. If a digit
			// slot still holds a mask space, parsing throws, and the previous event stays in
			// place.
			String[] parts = positionSampleEventTextField.getText().split(",\\s*");
			positionSampleEvent = new ClockEvent(Integer.parseInt(parts[1].trim(), 16), true, Long.parseLong(parts[3].trim()));
		}
		else if(event.getSource().equals(intensitySampleEventTextField)) {
			String[] parts = intensitySampleEventTextField.getText().split(",\\s*");
			intensitySampleEvent = new ClockEvent(Integer.parseInt(parts[1].trim(), 16), true, Long.parseLong(parts[3].trim()));
		}
		else if(event.getSource().equals(lossSampleEventTextField)) {
			String[] parts = lossSampleEventTextField.getText().split(",\\s*");
			lossSampleEvent = new ClockEvent(Integer.parseInt(parts[1].trim(), 16), true, Long.parseLong(parts[3].trim()));
		}
		else if(ArrayUtils.contains(lossDeviceTextFields, event.getSource())) {
			// Any loss field edit rebuilds the whole list from all six rows and drops blank rows.
			// charts and chartLossDevices are left alone, so existing charts keep their old
			// indexing until the next start().
			ArrayList<String> list = new ArrayList<String>();
			
			for(int i = 0; i < lossDeviceTextFields.length; i++) {
				String text = lossDeviceTextFields[i].getText();
				
				if(text != null && text.trim().length() > 0) {
					list.add(text.trim());
				}
			}
			
			// A new array is assigned rather than the old one being changed, so the snapshot
			// start() keeps in chartLossDevices is not affected by later edits.
			lossDevices = list.toArray(new String[list.size()]);
			
			// lossReadings is reallocated so its length matches the new device count.
			lossReadings = new Double[lossDevices.length];
		}
	}

	/**
	 * First switches the controls to the running state and locks every input whose value goes into
	 * the job or the charts: devices, events and step. Then it builds one acquisition item holding
	 * every device, with this object as callback, rebuilds the charts to match lossDevices, and
	 * starts the job. An exception thrown partway leaves the controls as already switched;
	 * actionPerformed then logs it.
	 */
	private void start() throws AcnetException, RemoteException, CredentialExpiredException {
		startPauseResumeButton.setIcon(new ImageIcon(getClass().getResource("/toolbarButtonGraphics/media/Pause24.gif")));
		startPauseResumeButton.setActionCommand("PAUSE");
		startPauseResumeMenuItem.setText("Pause");
		startPauseResumeMenuItem.setActionCommand("PAUSE");
		
		stopMenuItem.setEnabled(true);
		stopButton.setEnabled(true);
		
		saveDataAsMenuItem.setEnabled(false);
		saveDataAsButton.setEnabled(false);
		
		saveChartsAsMenuItem.setEnabled(false);
		saveChartsAsButton.setEnabled(false);
		
		positionSampleEventTextField.setEnabled(false);
		intensitySampleEventTextField.setEnabled(false);
		lossSampleEventTextField.setEnabled(false);
		
		horizontalPositionDeviceTextField.setEnabled(false);
		verticalPositionDeviceTextField.setEnabled(false);
		intensityDeviceTextField.setEnabled(false);

		for(int i = 0; i < lossDeviceTextFields.length; i++) {
			lossDeviceTextFields[i].setEnabled(false);
		}

		positionStepSpinner.setEnabled(false);

		// Cleared before the job starts, so the first readings to arrive are used.
		isPaused = false;
		
		progressBar.setIndeterminate(true);
		
		statusLabel.setText("Data acquisition starting...");
		
		AcceleratorSource source = new AcceleratorSource();

		DelegatingCallbackDisposition disposition = new DelegatingCallbackDisposition((DaqDataCallback) null);
		
		DaqJobControl control = new DaqJobControl(null, null, null, true);
		
		DaqUser daqUser = (DaqUser) ApplicationManager.getDaqUser(true);

		DelegatingAcceleratorDevicesItem item = new DelegatingAcceleratorDevicesItem((DaqDataCallback) null);

		// Both position devices share positionSampleEvent, the intensity device uses
		// intensitySampleEvent, and the losses below use lossSampleEvent. Every device reports to
		// this object's reading().
		item.addDevice(new DelegatingAcceleratorDeviceOnEvent(horizontalPositionDevice, 12, 0, 0, positionSampleEvent, this));
		item.addDevice(new DelegatingAcceleratorDeviceOnEvent(verticalPositionDevice, 12, 0, 0, positionSampleEvent, this));
		item.addDevice(new DelegatingAcceleratorDeviceOnEvent(intensityDevice, 12, 0, 0, intensitySampleEvent, this));

		// charts gets one slot per current loss device, so a loss index from reading() selects the
		// right chart. chartLossDevices keeps the device list these charts were built for.
		charts = new MIASContourChart[lossDevices.length];
		chartLossDevices = lossDevices;
		// Old frames are removed before the new charts are added, so the desktop holds only the
		// current scan's charts.
		chartsDesktopPane.removeAll();

		for(int i = 0; i < lossDevices.length; i++) {
			item.addDevice(new DelegatingAcceleratorDeviceOnEvent(lossDevices[i], 12, 0, 0, lossSampleEvent, this));

			// Finds the panel row for loss device i, so the chart uses that row's spinner range
			// even when blank rows sit in between.
			int row = lossDeviceRow(i);
			charts[i] = new MIASContourChart("", new DataRange(minHorizontalPosition, maxHorizontalPosition), positionStep, new DataRange(minVerticalPosition, maxVerticalPosition), positionStep, new DataRange(minLosses[row], maxLosses[row]), chartColorExponent);
			charts[i].setBackground(Color.WHITE);
			charts[i].setXScaleTitle(String.format("%1$S", horizontalPositionDevice));
			charts[i].setYScaleTitle(String.format("%1$S", verticalPositionDevice));
			charts[i].setLegendYScaleTitle(String.format("%1$S", lossDevices[i]));
			charts[i].setColorExponent(chartColorExponent);

			chartsDesktopPane.addFrame(String.format("%1$S   %2$S / %3$S", lossDevices[i], verticalPositionDevice, horizontalPositionDevice), charts[i]);
		}

		chartsDesktopPane.tileFrames(true);
		
		// The job's own event is an EmptyDataEvent; the sampling events set per device above
		// govern when readings arrive.
		daqJob = new DaqJob(source, disposition, item, new EmptyDataEvent(), daqUser, control);
		
		// The job is set up before it is started.
		daqJob.waitForSetup();
		daqJob.start();
		
		// The bar returns to determinate once the job has started.
		progressBar.setIndeterminate(false);
		
		statusLabel.setText("Data acquisition started.");
	}

	@Override
	public void reading(WhatDaq daq, int cycleStamp, int status, Date stamp, CollectionContext context, double reading) {
		// Only status 0 is used as a reading. Any other status is logged below: positive codes at
		// INFO and negative codes at WARNING.
		if(status == 0) {
			if(!isPaused) {
				// Position and intensity matches ignore case. The loss lookup below uses
				// ArrayUtils.contains, which compares exactly, so a loss device must be reported
				// with the same case as typed.
				if(daq.getDeviceName().equalsIgnoreCase(horizontalPositionDevice)) {
					horizontalPositionReading = reading;
				}
				else if(daq.getDeviceName().equalsIgnoreCase(verticalPositionDevice)) {
					verticalPositionReading = reading;
				}
				else if(daq.getDeviceName().equalsIgnoreCase(intensityDevice)) {
					intensityReading = reading;
				}
				else if(ArrayUtils.contains(lossDevices, daq.getDeviceName())) {
					int i = ArrayUtils.indexOf(lossDevices, daq.getDeviceName());
					
					// The index into lossDevices is also the index into lossReadings and charts,
					// because all three are rebuilt together (lossReadings in keyReleased, charts
					// in start()).
					lossReadings[i] = reading;
					
					// Only plot losses while the intensity is inside the selected window
					if(intensityReading != null && intensityReading >= minIntensity && intensityReading < maxIntensity) {
						if(horizontalPositionReading != null && verticalPositionReading != null) {
							// The loss is written at the most recently received position readings.
							// Those come on their own event, so a point pairs the newest loss with
							// the last known position and overwrites any earlier value at that
							// grid cell.
							charts[i].getDataSet().set(horizontalPositionReading, verticalPositionReading, reading);
						}
					}
				}
			}
			else {
				// While paused, every valid reading is discarded, positions and intensity
				// included, and each one logs this message.
				logger.log(Level.INFO, "Is paused.");
			}
		}
		else {
			Level level = Level.WARNING;
			
			if(status > 0) {
				level = Level.INFO;
			}

			try {
				// The status code is turned into numeric and verbose text for the log. If that
				// lookup throws SQLException, nothing is logged for this reading.
				logger.log(level, String.format("%1$S <%2$S> %3$s.", daq.getDeviceName(), AcnetError.errorCodeToNumericText(status), AcnetError.errorCodeToVerboseText(status)));
			}
			catch (SQLException exception) {
			}
		}
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		try {
			// The action command decides what happens. start(), pause(), resume() and stop() reset
			// the command on the shared Start/Pause/Resume control, so one control steps through
			// the scan states.
			if(event.getActionCommand().equals("START")) {
				start();
			}
			else if(event.getActionCommand().equals("STOP")) {
				stop();
			}
			else if(event.getActionCommand().equals("PAUSE")) {
				pause();
			}
			else if(event.getActionCommand().equals("RESUME")) {
				resume();
			}
			else if(event.getActionCommand().equals("SAVE_DATA_AS")) {
				saveDataAs();
			}
			else if(event.getActionCommand().equals("SAVE_CHARTS_AS")) {
				saveChartsAs();
			}
		}
		catch(CredentialExpiredException exception) {
			// start() can throw CredentialExpiredException; it gets its own message instead of the
			// generic one.
			logger.log(Level.WARNING, "Kerberos principle is expired, please renew and try again.");
		}
		catch (Exception exception) {
			// Any other failure from these actions is logged with its stack trace, and the window
			// stays as the failing step left it.
			logger.log(Level.WARNING, "An Exception occured processing an action event.", exception);
		}
	}

	private void saveChartsAs() {
		progressBar.setIndeterminate(true);
		
		// Cancelling skips the writing, but the frames are still retiled and the progress bar
		// restored.
		if(saveChartsAsFileChooser.showOpenDialog(MainInjectorApertureScan.this) == JFileChooser.APPROVE_OPTION) {
			File directory = saveChartsAsFileChooser.getSelectedFile();

			JInternalFrame[] frames = chartsDesktopPane.getAllFrames();
			
			for(int i = 0; i < chartLossDevices.length; i++) {
				// Writes one PNG per chart into the chosen directory, with colons replaced by
				// dashes. The defaults give "chart_I-HP836_I-VP835_I-LM8C1.png". Names come from
				// chartLossDevices, so they match the charts as built even if the fields were
				// edited afterwards.
				File file = new File(String.format("%1$s/%2$s_%3$s_%4$s_%5$s.png", directory.getAbsolutePath(), "chart", horizontalPositionDevice.replaceAll(":", "-"), verticalPositionDevice.replaceAll(":", "-"), chartLossDevices[i].replaceAll(":", "-")));
				
				try (FileOutputStream stream = new FileOutputStream(file)) {
					// The frame and the image are both sized 500 by 500. tileFrames after the loop
					// lays the frames out again.
					frames[i].setPreferredSize(new Dimension(500, 500));
					
					charts[i].toImage(stream, new Dimension(500, 500), IOUtils.ImageFormat.PNG);
				} catch (IOException exception) {
					// A failure writing one chart is printed, and the loop goes on to the next
					// chart.
					exception.printStackTrace();
				} catch (CloneNotSupportedException exception) {
					exception.printStackTrace();
				}
			}
		}
		
		chartsDesktopPane.tileFrames(true);

		progressBar.setIndeterminate(false);
	}
	
	private void saveDataAs() {
		progressBar.setIndeterminate(true);
		
		// The file is written exactly as selected; no .csv extension is added.
		if(saveDataAsFileChooser.showOpenDialog(MainInjectorApertureScan.this) == JFileChooser.APPROVE_OPTION) {
			File file = saveDataAsFileChooser.getSelectedFile();
			
			try (PrintWriter writer = new PrintWriter(file)) {
				// The header is the two position device names followed by one column per chart's
				// loss device.
				writer.print(horizontalPositionDevice + ", " + verticalPositionDevice);
				for(int j = 0; j < chartLossDevices.length; j++) {
					writer.print(", " + chartLossDevices[j]);
				}
				writer.println();
				
				// Rows follow charts[0]'s grid, x index outer and y index inner, with one z column
				// per chart. Every chart was built with the same ranges and step, and range edits
				// go to all of them, so index (i, j) is the same cell in every chart.
				for(int i = 0; i < charts[0].getDataSet().getXDataCount(); i++) {
					for(int j = 0; j < charts[0].getDataSet().getYDataCount(); j++) {
						writer.print(charts[0].getDataSet().getX(i) + ", " + charts[0].getDataSet().getY(j));
						for(int k = 0; k < charts.length; k++) {
							writer.print(", " + charts[k].getDataSet().getZ(i, j));
						}
						writer.println();
					}
				}
			} catch (FileNotFoundException exception) {
				exception.printStackTrace();
			}
		}
		
		progressBar.setIndeterminate(false);
	}

	private void pause() {
		// The job keeps running; reading() discards its readings while this flag is set.
		isPaused = true;
		
		startPauseResumeButton.setIcon(new ImageIcon(getClass().getResource("/toolbarButtonGraphics/media/Play24.gif")));
		startPauseResumeButton.setActionCommand("RESUME");
		startPauseResumeMenuItem.setText("Resume");
		startPauseResumeMenuItem.setActionCommand("RESUME");
		
		// Saving is allowed while paused, so a partial scan can be exported.
		saveDataAsMenuItem.setEnabled(true);
		saveDataAsButton.setEnabled(true);

		saveChartsAsMenuItem.setEnabled(true);
		saveChartsAsButton.setEnabled(true);

		progressBar.setIndeterminate(true);
		
		statusLabel.setText("Data acquisition paused.");
	}
	
	private void resume() {
		// Plotting continues into the same charts; nothing is cleared.
		isPaused = false;
		
		startPauseResumeButton.setIcon(new ImageIcon(getClass().getResource("/toolbarButtonGraphics/media/Pause24.gif")));
		startPauseResumeButton.setActionCommand("PAUSE");
		startPauseResumeMenuItem.setText("Pause");
		startPauseResumeMenuItem.setActionCommand("PAUSE");
		
		saveDataAsMenuItem.setEnabled(false);
		saveDataAsButton.setEnabled(false);

		saveChartsAsMenuItem.setEnabled(false);
		saveChartsAsButton.setEnabled(false);

		progressBar.setIndeterminate(false);
		
		statusLabel.setText("Data acquisition resumed.");
	}
	
	private void stop() throws AcnetException, RemoteException {
		// Set before stopping the job, so readings that arrive while it stops are discarded.
		isPaused = true;

		// daqJob is not cleared after stopping; the next start() replaces it.
		if(daqJob != null)
			daqJob.stop();
		
		startPauseResumeButton.setIcon(new ImageIcon(getClass().getResource("/toolbarButtonGraphics/media/Play24.gif")));
		startPauseResumeButton.setActionCommand("START");
		startPauseResumeMenuItem.setText("Start");
		startPauseResumeMenuItem.setActionCommand("START");
		
		stopMenuItem.setEnabled(false);
		stopButton.setEnabled(false);

		saveDataAsMenuItem.setEnabled(true);
		saveDataAsButton.setEnabled(true);
		
		saveChartsAsMenuItem.setEnabled(true);
		saveChartsAsButton.setEnabled(true);

		// Inputs that were locked by start() are unlocked. The charts stay in place so the
		// finished scan can be saved.
		positionSampleEventTextField.setEnabled(true);
		intensitySampleEventTextField.setEnabled(true);
		lossSampleEventTextField.setEnabled(true);
		
		horizontalPositionDeviceTextField.setEnabled(true);
		verticalPositionDeviceTextField.setEnabled(true);
		intensityDeviceTextField.setEnabled(true);
		
		for(int i = 0; i < lossDeviceTextFields.length; i++) {
			lossDeviceTextFields[i].setEnabled(true);
		}

		positionStepSpinner.setEnabled(true);

		progressBar.setIndeterminate(false);

		statusLabel.setText("Data acquisition stopped.");
	}

	/**
	 * The four component callbacks have empty bodies.
	 */
	@Override
	public void componentResized(ComponentEvent event) {
	}

	@Override
	public void componentMoved(ComponentEvent event) {
	}

	@Override
	public void componentShown(ComponentEvent event) {
	}

	@Override
	public void componentHidden(ComponentEvent event) {
	}
}
