package gov.velvetro.controls.applications.LinacDeviceScan;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

/**
 * Frame that holds the scan definition: an x scan device, an optional y device, up to four
 * measurement devices and an optional monitor. Each field is mirrored into a plain member, and the
 * DMQ jobs are rebuilt when names or timing change.
 */
public class LinacDeviceScan extends JControlsFrame implements DbServer.Constants {
    ApplicationMessageWindow messageWindow;
    JLabel timeLabel;

    // measurement reading definition

    int measurementClockEvent;
    String measurementDelayType; // "H", "S" or "E"
    int measurementDelayOrPeriod; // msec

    // periodic reading definition
    int readPeriod; // msec

    // "x" scanning device
    String xDevice;
    /**
     * The x name with character 1 replaced by '_', for example "Z_CACHE1" for "Z:CACHE1". The x
     * listener rebuilds it whenever xDevice changes.
     */
    String xDeviceSet;
    double xMin;
    double xMax;
    double xStepSize;

    // "y" scanning device
    String yDevice;
    /**
     * The y name with character 1 replaced by '_'. It is the empty string in a one-device scan.
     */
    String yDeviceSet;
    double yMin;
    double yMax;
    double yStepSize;

    // measurement devices
    int maxMeasurementDevices;
    /**
     * This array and the per-device arrays below are all sized by maxMeasurementDevices and share
     * one index per slot.
     */
    String[] measurementDevice;
    double[] measurementMin;
    double[] measurementMax;
    double[] measurementInitial; // initial value for plotting

    boolean[] measurementDeviceFlag;
    int numMeasurementsToAverage;

    // monitor device

    String monitorDevice;
    double monitorMin;
    double monitorMax;
    /**
     * Index into monitorTypeCB: 0 is "Stop Scan", 1 is "Bad Point".
     */
    int monitorType;
    boolean monitorFlag;

    /**
     * nf shows at most three decimals, so 0.12345 displays as "0.123". sciFormat shows 12000 as
     * "1.2E4".
     */
    NumberFormat nf;
    NumberFormat sciFormat;

    int numEventsToWait;
    int numEventsToWaitBetweenRows;
    boolean restoreInitial;
    boolean timeoutSettingAbort;
    int numSettingTimeoutRetries;
    double settingTimeoutPeriod;
    boolean autoColorRange;
    boolean extendedColorPaletteSelection;
    boolean showPoints;
    boolean connectPoints;
    int lineWidth;
    int pointSize;
    boolean autoMeasRange;
    boolean grid;
    boolean plotOverlay;
    boolean freezePlotLimits;
    boolean setMinMaxOnRead;

    // simulated (fake) measurement data per measurement device
    boolean[] fakeData;
    String[] fakeDataEventDevice;

    JFormattedTextField xDeviceTF;
    JFormattedTextField xMinTF;
    JFormattedTextField xMaxTF;
    JFormattedTextField xStepSizeTF;

    JFormattedTextField yDeviceTF;
    JFormattedTextField yMinTF;
    JFormattedTextField yMaxTF;
    JFormattedTextField yStepSizeTF;

    JFormattedTextField[] measurementDeviceTF;
    JFormattedTextField[] measurementMinTF;
    JFormattedTextField[] measurementMaxTF;
    JFormattedTextField[] measurementInitialTF;
    JFormattedTextField numMeasurementsToAverageTF;

    JFormattedTextField monitorDeviceTF;
    JFormattedTextField monitorMinTF;
    JFormattedTextField monitorMaxTF;
    JComboBox monitorTypeCB;

    JFormattedTextField numEventsToWaitTF;
    JFormattedTextField numEventsToWaitBetweenRowsTF;
    JCheckBox restoreInitialCB;
    JCheckBox timeoutSettingAbortCB;
    JFormattedTextField numSettingTimeoutRetriesTF;
    JFormattedTextField settingTimeoutPeriodTF;

    JFormattedTextField readPeriodTF;
    JFormattedTextField measurementDelayOrPeriodTF;
    ClockEventJComboBox measurementClockEventJComboBox;
    JComboBox measurementDelayTypeCB;

    JCheckBox autoColorRangeCB;
    JCheckBox extendedColorPaletteSelectionCB;
    JCheckBox showPointsCB;
    JCheckBox connectPointsCB;
    JFormattedTextField lineWidthTF;
    JFormattedTextField pointSizeTF;
    JCheckBox autoMeasRangeCB;
    JCheckBox gridCB;
    JCheckBox plotOverlayCB;
    JCheckBox freezePlotLimitsCB;
    JCheckBox setMinMaxOnReadCB;

    JButton startButton;
    JButton stopButton;
    JButton resumeButton;

    JLabel xScanDataLabel;
    JLabelFixedSize xScanDataData;

    JLabel yScanDataLabel;
    JLabelFixedSize yScanDataData;

    JLabel[] measurementScanDataLabel;
    JLabelFixedSize[] measurementScanDataData;
    JPanel[] measurementScanDataPanel;

    JLabel xSettingScanDataLabel;
    JLabelFixedSize xSettingScanDataData;

    JLabel ySettingScanDataLabel;
    JLabelFixedSize ySettingScanDataData;

    JPanel yScanDataPanel;
    JPanel ySettingScanDataPanel;

    JPanel monitorScanDataPanel;
    JLabel monitorScanDataLabel;
    JLabelFixedSize monitorScanDataData;

    SetupDMQJobs setupDMQJobs = new SetupDMQJobs();

    /**
     * Stays null until a scan is created. Every listener checks it before asking whether a scan is
     * running.
     */
    DoScan doScan = null;

    /**
     * True while the y name is empty, meaning only x is scanned.
     */
    boolean oneDeviceScan = false;

    /**
     * Listener for one measurement slot. iiDevice selects the entry in measurementMin and
     * measurementMinTF and must be below maxMeasurementDevices.
     */
    class MeasurementMinTFPropListener implements PropertyChangeListener
    {
	int iiDevice;

	MeasurementMinTFPropListener(int iiDevice) {this.iiDevice = iiDevice;}

	public void propertyChange(PropertyChangeEvent e) {
	    measurementMin[iiDevice] = ((Number) measurementMinTF[iiDevice].getValue()).doubleValue();
	    // Re-applying the committed value redraws the text through the field's formatter. Because
	    // it is the same value object, no second property event is fired.
	    measurementMinTF[iiDevice].setValue(measurementMinTF[iiDevice].getValue());
	}
    }

    /*
     * JbInit is responsible for configuring the GUI components and displaying them to
     * the screen when the application code is running.
     */
    protected void jbInit() throws Exception {
	Font font;

	UIManager.put("FermiTextAreaUI", "gov.velvetro.controls.tools.dialogs.UI.BasicFermiJTextAreaUI");

	// Defaults are assigned before any component is built, because the fields and labels below are
	// seeded from these members.
	measurementClockEvent = 10;
	measurementDelayType = "H";
	measurementDelayOrPeriod = 0;

	// The default of 67 ms is above the 50 ms floor that the read period field enforces.
	readPeriod = 67;

	xDevice = "Z:CACHE1";
	xDeviceSet = "Z_CACHE1";
	xMin = 0.0;
	xMax = 10.0;
	xStepSize = 0.25;

	yDevice = "Z:CACHE2";
	yDeviceSet = "Z_CACHE2";
	yMin = 0.0;
	yMax = 10.0;
	yStepSize = 0.25;

	// Four measurement slots. Every per-slot array and the readout grid follow this count.
	maxMeasurementDevices = 4;
	measurementDevice = new String[maxMeasurementDevices];
	measurementMin = new double[maxMeasurementDevices];
	measurementMax = new double[maxMeasurementDevices];
	measurementInitial = new double[maxMeasurementDevices];
	measurementDeviceFlag = new boolean[maxMeasurementDevices];
	fakeData = new boolean[maxMeasurementDevices];
	fakeDataEventDevice = new String[maxMeasurementDevices];
	for (int i = 0; i < maxMeasurementDevices; i++) {
	    measurementDeviceFlag[i] = false;
	    // Only slot 0 starts with a device, the placeholder "FAKE". The other slots start empty
	    // and their readouts are hidden further down.
	    if (i == 0)
		measurementDevice[i] = new String("FAKE");
	    else
		measurementDevice[i] = new String("");
	    measurementMin[i] = 0.0;
	    measurementMax[i] = 10.0;
	    // Half the span: with min 0.0 and max 10.0 the plot starts at 5.0.
	    measurementInitial[i] = (measurementMax[i] - measurementMin[i]) / 2.0;
	    fakeData[i] = false;
	    // Each slot gets its own name, "Z:CACHM1" to "Z:CACHM4" for the four slots.
	    fakeDataEventDevice[i] = new String("Z:CACHM" + (i + 1));
	}
	numMeasurementsToAverage = 1;

	monitorDevice = new String("");
	monitorMin = 0.0;
	monitorMax = 10.0;
	monitorType = 0;
	monitorFlag = false;

	nf = new DecimalFormat("#0.###");
	sciFormat = new DecimalFormat("0.###E0");

	numEventsToWait = 1;
	numEventsToWaitBetweenRows = 1;
	restoreInitial = true;
	timeoutSettingAbort = true;
	numSettingTimeoutRetries = 5;
	// In seconds, matching the field label.
	settingTimeoutPeriod = 3.0;
	autoColorRange = false;
	extendedColorPaletteSelection = true;
	showPoints = true;
	connectPoints = true;
	lineWidth = 1;
	pointSize = 3;
	autoMeasRange = false;
	grid = true;
	plotOverlay = false;
	freezePlotLimits = false;
	setMinMaxOnRead = true;

	/*
	 * Configure the basic layout of the content pane. This application places
	 * the message window across the bottom of the content pane.
	 */

	getContentPane().setLayout(new BorderLayout());

	/* Add a sub panel into the content pane. */
	JPanel framePanel = new JPanel(new BorderLayout());
	getContentPane().add(framePanel);

	/* Add a sub panel to hold the title and time label. */
	JPanel headerPanel = new JPanel(new BorderLayout());
	framePanel.add(headerPanel, BorderLayout.NORTH);

	JPanel centerPanel = new JPanel();
	GridBagLayout centerLayout = new GridBagLayout();
	centerPanel.setLayout(centerLayout);
	GridBagConstraints centerConstraints = new GridBagConstraints();
	headerPanel.add(centerPanel, BorderLayout.CENTER);

	JPanel titlePanel = new JPanel();
	titlePanel.setLayout(new BorderLayout());
	String title = "Device Scan";
	JLabel titleLabel = new JLabel(title);
	font = titleLabel.getFont();
	titleLabel.setFont(font.deriveFont(font.getSize() + 6.0f));
	titlePanel.add(titleLabel, BorderLayout.CENTER);
	centerConstraints.gridx = 0;
	centerConstraints.gridy = 0;
	centerConstraints.gridwidth = 1;
	centerConstraints.anchor = GridBagConstraints.CENTER;
	centerConstraints.anchor = GridBagConstraints.CENTER;
	centerLayout.setConstraints(titlePanel, centerConstraints);
	centerPanel.add(titlePanel);

	timeLabel = new JLabel("No Data Yet");
	centerConstraints.gridx = 0;
	centerConstraints.gridy = 1;
	centerConstraints.gridwidth = 1;
	centerConstraints.anchor = GridBagConstraints.CENTER;
	centerLayout.setConstraints(timeLabel, centerConstraints);
	centerPanel.add(timeLabel);

	JPanel westPanel = new JPanel(new BorderLayout());
	framePanel.add(westPanel, BorderLayout.CENTER);

	JPanel definePanel = new JPanel();
	GridBagLayout defineLayout = new GridBagLayout();
	definePanel.setLayout(defineLayout);
	GridBagConstraints defineConstraints = new GridBagConstraints();
	definePanel.setBorder(BorderFactory.createTitledBorder(
		BorderFactory.createLineBorder(Color.blue), "Scan Definition", TitledBorder.CENTER,
		TitledBorder.TOP));
	westPanel.add(definePanel, BorderLayout.NORTH);

	// defineConstraints is reused for every cell and its anchor is never reset, so every cell of
	// the definition grid is anchored east.
	defineConstraints.anchor = GridBagConstraints.EAST;

	JPanel xScanDevicePanel = new JPanel();
	JLabel xScanDeviceLabel = new JLabel("Scan x Device:");
	// The starting name goes in through the constructor, before the listener exists, so no name
	// check or job setup runs while the form is built. The listener uses labels and the message
	// window that are only created further down.
	xDeviceTF = new JFormattedTextField(new String(xDevice));
	xDeviceTF.setColumns(14);
	xDeviceTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
	xDeviceTF.addPropertyChangeListener("value", new PropertyChangeListener() {
	    public void propertyChange(PropertyChangeEvent e) {
		String xDeviceTemp;
		String s;
		String xDeviceOrig;
		int xStatus;

		xDeviceOrig = (String) xDeviceTF.getValue();
		s = xDeviceOrig.trim().toUpperCase();
		// Names shorter than four characters are rejected and the field reverts to the current
		// xDevice. Unlike y and the monitor, an empty x name is not accepted.
		if (s.length() < 4) {
		    messageWindow.severe("Illegal Name", Color.RED);
		    xDeviceTemp = new String(xDevice);
		} else {
		    StringBuffer xDeviceBuffer = new StringBuffer(s);
		    // Character 1 is forced to ':' whatever was typed there, so "Z_CACHE1" and "Z:CACHE1"
		    // both become "Z:CACHE1". The length check above guarantees that index 1 exists.
		    xDeviceBuffer.setCharAt(1, ':');
		    xDeviceTemp = xDeviceBuffer.toString();

		    xStatus = nameToDi(xDeviceTemp);
		    // A zero from nameToDi rejects the name. The field then reverts to the previous
		    // xDevice, not to a default.
		    if (xStatus != 0) {
			xDevice = new String(xDeviceTemp);
		    } else
			xDeviceTemp = new String(xDevice);
		}

		// When the accepted or reverted name differs from what was typed, writing it back fires
		// this listener once more. The second pass sees an unchanged value and stops there.
		if (!xDeviceOrig.equals(xDeviceTemp))
		    xDeviceOrig = xDeviceTemp;
		xDeviceTF.setValue(xDeviceOrig);

		xScanDataLabel.setText(xDevice + "(R): ");
		xSettingScanDataLabel.setText(xDevice + "(S): ");
		// xDevice only ever holds the initial name or a name of at least four characters, so index
		// 1 exists. The set name swaps ':' for '_': "Z:CACHE1" gives "Z_CACHE1".
		StringBuffer xDeviceSetBuffer = new StringBuffer(xDevice);
		xDeviceSetBuffer.setCharAt(1, '_');
		xDeviceSet = xDeviceSetBuffer.toString();

		// Any running scan is stopped before the periodic and setting jobs are rebuilt for the new
		// name. This also runs when the name was rejected and xDevice is unchanged.
		if (doScan != null) {
		    if (doScan.getScanning())
			stopButton.doClick();
		}
		setupDMQJobs.setupPeriodic();
		setupDMQJobs.setupSetting();
	    }
	});
	xScanDeviceLabel.setLabelFor(xDeviceTF);
	xScanDevicePanel.add(xScanDeviceLabel);
	xScanDevicePanel.add(xDeviceTF);
	defineConstraints.gridx = 0;
	defineConstraints.gridy = 0;
	defineConstraints.gridwidth = 1;
	defineLayout.setConstraints(xScanDevicePanel, defineConstraints);
	definePanel.add(xScanDevicePanel);

	JPanel xMinPanel = new JPanel();
	JLabel xMinLabel = new JLabel("x Min:");
	xMinTF = new JFormattedTextField(nf);
	xMinTF.setColumns(10);
	// The starting value is set before the listener is attached, so building the form fires no
	// listener. Every field here follows that order.
	xMinTF.setValue(new Double(xMin));
	xMinLabel.setLabelFor(xMinTF);
	xMinTF.addPropertyChangeListener("value", new PropertyChangeListener() {
	    public void propertyChange(PropertyChangeEvent e) {
		xMin = ((Number) xMinTF.getValue()).doubleValue();
		xMinTF.setValue(xMinTF.getValue());
	    }
	});
	xMinTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
	xMinPanel.add(xMinLabel);
	xMinPanel.add(xMinTF);
	defineConstraints.gridx = 1;
	defineConstraints.gridy = 0;
	defineConstraints.gridwidth = 1;
	defineLayout.setConstraints(xMinPanel, defineConstraints);
	definePanel.add(xMinPanel);

	JPanel xMaxPanel = new JPanel();
	JLabel xMaxLabel = new JLabel("x Max:");
	xMaxTF = new JFormattedTextField(nf);
	xMaxTF.setColumns(10);
	xMaxTF.setValue(new Double(xMax));
	xMaxLabel.setLabelFor(xMaxTF);
	xMaxTF.addPropertyChangeListener("value", new PropertyChangeListener() {
	    public void propertyChange(PropertyChangeEvent e) {
		xMax = ((Number) xMaxTF.getValue()).doubleValue();
		xMaxTF.setValue(xMaxTF.getValue());
	    }
	});
	xMaxTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
	xMaxPanel.add(xMaxLabel);
	xMaxPanel.add(xMaxTF);
	defineConstraints.gridx = 2;
	defineConstraints.gridy = 0;
	defineConstraints.gridwidth = 1;
	defineLayout.setConstraints(xMaxPanel, defineConstraints);
	definePanel.add(xMaxPanel);

	JPanel xStepSizePanel = new JPanel();
	JLabel xStepSizeLabel = new JLabel("x StepSize:");
	xStepSizeTF = new JFormattedTextField(nf);
	xStepSizeTF.setColumns(10);
	xStepSizeTF.setValue(new Double(xStepSize));
	xStepSizeLabel.setLabelFor(xStepSizeTF);
	xStepSizeTF.addPropertyChangeListener("value", new PropertyChangeListener() {
	    public void propertyChange(PropertyChangeEvent e) {
		xStepSize = ((Number) xStepSizeTF.getValue()).doubleValue();
		xStepSizeTF.setValue(xStepSizeTF.getValue());
	    }
	});
	xStepSizeTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
	xStepSizePanel.add(xStepSizeLabel);
	xStepSizePanel.add(xStepSizeTF);
	defineConstraints.gridx = 3;
	defineConstraints.gridy = 0;
	defineConstraints.gridwidth = 1;
	defineLayout.setConstraints(xStepSizePanel, defineConstraints);
	definePanel.add(xStepSizePanel);

	JPanel yScanDevicePanel = new JPanel();
	JLabel yScanDeviceLabel = new JLabel("Scan y Device:");
	yDeviceTF = new JFormattedTextField(new String(yDevice));
	yDeviceTF.setColumns(14);
	yDeviceTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
	yDeviceTF.addPropertyChangeListener("value", new PropertyChangeListener() {
	    public void propertyChange(PropertyChangeEvent e) {
		String yDeviceTemp;
		String s;
		String yDeviceOrig;
		boolean xStatus = true;

		yDeviceOrig = (String) yDeviceTF.getValue();
		s = yDeviceOrig.trim().toUpperCase();
		// An empty or blank y name switches to a one-device scan. The y readouts are hidden,
		// yDevice and yDeviceSet become the empty string, and the jobs are rebuilt without a y
		// device.
		if (s.length() == 0) {
		    if (yDeviceOrig.length() != 0)
			yDeviceOrig = s;
		    oneDeviceScan = true;
		    yScanDataPanel.setVisible(false);
		    ySettingScanDataPanel.setVisible(false);
		    // In one-device mode both the read name and the set name are the empty string.
		    yDeviceSet = yDeviceOrig;
		    yDevice = yDeviceOrig;
		    yDeviceTF.setValue(yDeviceOrig);
		    if (doScan != null) {
			if (doScan.getScanning())
			    stopButton.doClick();
		    }
		    setupDMQJobs.setupPeriodic();
		    setupDMQJobs.setupSetting();
		    return;
		}

		if (s.length() < 4) {
		    messageWindow.severe("Illegal Name", Color.RED);
		    xStatus = false;
		} else {
		    StringBuffer yDeviceBuffer = new StringBuffer(s);
		    yDeviceBuffer.setCharAt(1, ':');
		    s = yDeviceBuffer.toString();

		    int xStatusInt = nameToDi(s);
		    if (xStatusInt != 0)
			yDevice = new String(s);
		    else
			xStatus = false;
		}

		// A rejected y name does not keep the previous value. It falls back to "Z:CACHE2", or to
		// "Z:CACHE1" when x already uses "Z:CACHE2", so the fallback never equals xDevice.
		if (!xStatus) {
		    yDevice = "Z:CACHE2";
		    if (xDevice.equals(yDevice))
			yDevice = "Z:CACHE1";
		    yDeviceTemp = new String(yDevice);
		} else
		    yDeviceTemp = s;

		if (!yDeviceOrig.equals(yDeviceTemp))
		    yDeviceOrig = yDeviceTemp;

		// Any non-empty entry, whether accepted or replaced by the fallback, returns to two-device
		// mode and shows the y readouts again.
		oneDeviceScan = false;
		yDeviceTF.setValue(yDeviceOrig);

		yScanDataLabel.setText(yDevice + "(R): ");
		ySettingScanDataLabel.setText(yDevice + "(S): ");
		yScanDataPanel.setVisible(true);
		ySettingScanDataPanel.setVisible(true);
		// yDevice here is either the accepted name or the fallback, both at least four characters
		// long, so character 1 can be replaced with '_'.
		StringBuffer yDeviceSetBuffer = new StringBuffer(yDevice);
		yDeviceSetBuffer.setCharAt(1, '_');
		yDeviceSet = yDeviceSetBuffer.toString();

		if (doScan != null) {
		    if (doScan.getScanning())
			stopButton.doClick();
		}
		setupDMQJobs.setupPeriodic();
		setupDMQJobs.setupSetting();
	    }
	});
	yScanDeviceLabel.setLabelFor(yDeviceTF);
	yScanDevicePanel.add(yScanDeviceLabel);
	yScanDevicePanel.add(yDeviceTF);
	defineConstraints.gridx = 0;
	defineConstraints.gridy = 1;
	defineConstraints.gridwidth = 1;
	defineLayout.setConstraints(yScanDevicePanel, defineConstraints);
	definePanel.add(yScanDevicePanel);

	JPanel yMinPanel = new JPanel();
	JLabel yMinLabel = new JLabel("y Min:");
	yMinTF = new JFormattedTextField(nf);
	yMinTF.setColumns(10);
	yMinTF.setValue(new Double(yMin));
	yMinLabel.setLabelFor(yMinTF);
	yMinTF.addPropertyChangeListener("value", new PropertyChangeListener() {
	    public void propertyChange(PropertyChangeEvent e) {
		yMin = ((Number) yMinTF.getValue()).doubleValue();
		yMinTF.setValue(yMinTF.getValue());
	    }
	});
	yMinTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
	yMinPanel.add(yMinLabel);
	yMinPanel.add(yMinTF);
	defineConstraints.gridx = 1;
	defineConstraints.gridy = 1;
	defineConstraints.gridwidth = 1;
	defineLayout.setConstraints(yMinPanel, defineConstraints);
	definePanel.add(yMinPanel);

	JPanel yMaxPanel = new JPanel();
	JLabel yMaxLabel = new JLabel("y Max:");
	yMaxTF = new JFormattedTextField(nf);
	yMaxTF.setColumns(10);
	yMaxTF.setValue(new Double(yMax));
	yMaxLabel.setLabelFor(yMaxTF);
	yMaxTF.addPropertyChangeListener("value", new PropertyChangeListener() {
	    public void propertyChange(PropertyChangeEvent e) {
		yMax = ((Number) yMaxTF.getValue()).doubleValue();
		yMaxTF.setValue(yMaxTF.getValue());
	    }
	});
	yMaxTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
	yMaxPanel.add(yMaxLabel);
	yMaxPanel.add(yMaxTF);
	defineConstraints.gridx = 2;
	defineConstraints.gridy = 1;
	defineConstraints.gridwidth = 1;
	defineLayout.setConstraints(yMaxPanel, defineConstraints);
	definePanel.add(yMaxPanel);

	JPanel yStepSizePanel = new JPanel();
	JLabel yStepSizeLabel = new JLabel("y StepSize:");
	yStepSizeTF = new JFormattedTextField(nf);
	yStepSizeTF.setColumns(10);
	yStepSizeTF.setValue(new Double(yStepSize));
	yStepSizeLabel.setLabelFor(yStepSizeTF);
	yStepSizeTF.addPropertyChangeListener("value", new PropertyChangeListener() {
	    public void propertyChange(PropertyChangeEvent e) {
		yStepSize = ((Number) yStepSizeTF.getValue()).doubleValue();
		yStepSizeTF.setValue(yStepSizeTF.getValue());
	    }
	});
	yStepSizeTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
	yStepSizePanel.add(yStepSizeLabel);
	yStepSizePanel.add(yStepSizeTF);
	defineConstraints.gridx = 3;
	defineConstraints.gridy = 1;
	defineConstraints.gridwidth = 1;
	defineLayout.setConstraints(yStepSizePanel, defineConstraints);
	definePanel.add(yStepSizePanel);

	// add measurement devices

	measurementDeviceTF = new JFormattedTextField[maxMeasurementDevices];
	measurementMinTF = new JFormattedTextField[maxMeasurementDevices];
	measurementMaxTF = new JFormattedTextField[maxMeasurementDevices];
	measurementInitialTF = new JFormattedTextField[maxMeasurementDevices];
	// Rows 0 and 1 hold the x and y lines, so measurement rows start at 2. With four devices they
	// fill rows 2 to 5, and the monitor row lands on 6.
	int iline = 2;
	for (int i = 0; i < maxMeasurementDevices; i++) {
	    JPanel measurementDevicePanel = new JPanel();
	    JLabel measurementDeviceLabel = new JLabel("Measurement Device " + (i + 1) + ":");
	    measurementDeviceTF[i] = new JFormattedTextField(new String(measurementDevice[i]));
	    // The text field was already built with "FAKE", so it shows "FAKE" while the stored name
	    // for slot 0 becomes "FAKE1". The readout labels further down use the stored name.
	    if (measurementDevice[i].equals("FAKE"))
		measurementDevice[i] = new String(measurementDevice[i] + (i + 1));
	    measurementDeviceTF[i].setColumns(14);
	    measurementDeviceTF[i].setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
	    measurementDeviceTF[i].addPropertyChangeListener("value", new MeasurementDeviceTFPropListener(i));
	    measurementDeviceLabel.setLabelFor(measurementDeviceTF[i]);
	    measurementDevicePanel.add(measurementDeviceLabel);
	    measurementDevicePanel.add(measurementDeviceTF[i]);
	    defineConstraints.gridx = 0;
	    defineConstraints.gridy = iline;
	    defineConstraints.gridwidth = 1;
	    defineLayout.setConstraints(measurementDevicePanel, defineConstraints);
	    definePanel.add(measurementDevicePanel);

	    JPanel measurementMinPanel = new JPanel();
	    JLabel measurementMinLabel = new JLabel("Measurement Min " + (i + 1) + ":");
	    measurementMinTF[i] = new JFormattedTextField(nf);
	    measurementMinTF[i].setColumns(10);
	    measurementMinTF[i].setValue(new Double(measurementMin[i]));
	    measurementMinLabel.setLabelFor(measurementMinTF[i]);
	    measurementMinTF[i].addPropertyChangeListener("value", new MeasurementMinTFPropListener(i));
	    measurementMinTF[i].setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
	    measurementMinPanel.add(measurementMinLabel);
	    measurementMinPanel.add(measurementMinTF[i]);
	    defineConstraints.gridx = 1;
	    defineConstraints.gridy = iline;
	    defineConstraints.gridwidth = 1;
	    defineLayout.setConstraints(measurementMinPanel, defineConstraints);
	    definePanel.add(measurementMinPanel);

	    JPanel measurementMaxPanel = new JPanel();
	    JLabel measurementMaxLabel = new JLabel("Measurement Max " + (i + 1) + ":");
	    measurementMaxTF[i] = new JFormattedTextField(nf);
	    measurementMaxTF[i].setColumns(10);
	    measurementMaxTF[i].setValue(new Double(measurementMax[i]));
	    measurementMaxLabel.setLabelFor(measurementMaxTF[i]);
	    measurementMaxTF[i].addPropertyChangeListener("value", new MeasurementMaxTFPropListener(i));
	    measurementMaxTF[i].setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
	    measurementMaxPanel.add(measurementMaxLabel);
	    measurementMaxPanel.add(measurementMaxTF[i]);
	    defineConstraints.gridx = 2;
	    defineConstraints.gridy = iline;
	    defineConstraints.gridwidth = 1;
	    defineLayout.setConstraints(measurementMaxPanel, defineConstraints);
	    definePanel.add(measurementMaxPanel);

	    JPanel measurementInitialPanel = new JPanel();
	    JLabel measurementInitialLabel = new JLabel("Measurement Plot Initial " + (i + 1)
		    + ":");
	    measurementInitialTF[i] = new JFormattedTextField(nf);
	    measurementInitialTF[i].setColumns(10);
	    measurementInitialTF[i].setValue(new Double(measurementInitial[i]));
	    measurementInitialLabel.setLabelFor(measurementInitialTF[i]);
	    measurementInitialTF[i].addPropertyChangeListener("value",
		    new MeasurementInitialTFPropListener(i));
	    measurementInitialTF[i].setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
	    measurementInitialPanel.add(measurementInitialLabel);
	    measurementInitialPanel.add(measurementInitialTF[i]);
	    defineConstraints.gridx = 3;
	    defineConstraints.gridy = iline;
	    defineConstraints.gridwidth = 1;
	    defineLayout.setConstraints(measurementInitialPanel, defineConstraints);
	    definePanel.add(measurementInitialPanel);

	    iline++;
	}

	JPanel monitorDevicePanel = new JPanel();
	JLabel monitorDeviceLabel = new JLabel("Monitor Device:");
	monitorDeviceTF = new JFormattedTextField(new String(monitorDevice));
	monitorDeviceTF.setColumns(14);
	monitorDeviceTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
	monitorDeviceTF.addPropertyChangeListener("value", new PropertyChangeListener() {
	    public void propertyChange(PropertyChangeEvent e) {
		String monitorDeviceTemp;
		String s;
		String monitorDeviceOrig;
		boolean xStatus = true;

		monitorDeviceOrig = (String) monitorDeviceTF.getValue();
		s = monitorDeviceOrig.trim().toUpperCase();
		// An empty monitor name turns monitoring off and hides its readout. Only the event job is
		// rebuilt on this path.
		if (s.length() == 0) {
		    if (monitorDeviceOrig.length() != 0)
			monitorDeviceOrig = s;
		    monitorFlag = false;
		    monitorScanDataPanel.setVisible(false);
		    monitorDevice = monitorDeviceOrig;
		    monitorDeviceTF.setValue(monitorDeviceOrig);
		    if (doScan != null) {
			if (doScan.getScanning())
			    stopButton.doClick();
		    }
		    setupDMQJobs.setupEvent();
		    return;
		}

		if (s.length() < 4) {
		    messageWindow.severe("Illegal Name", Color.RED);
		    xStatus = false;
		} else {
		    StringBuffer monitorDeviceBuffer = new StringBuffer(s);
		    monitorDeviceBuffer.setCharAt(1, ':');
		    s = monitorDeviceBuffer.toString();

		    int xStatusInt = nameToDi(s);
		    if (xStatusInt != 0)
			monitorDevice = new String(s);
		    else
			xStatus = false;
		}

		// A rejected monitor name clears the monitor entirely instead of reverting to the previous
		// one, so a mistyped name turns monitoring off.
		if (!xStatus) {
		    monitorDevice = new String("");
		    monitorFlag = false;
		    monitorDeviceTemp = new String(monitorDevice);
		    monitorScanDataPanel.setVisible(false);
		    monitorDeviceTF.setValue(monitorDeviceTemp);
		} else {
		    if (!monitorDeviceOrig.equals(s))
			monitorDeviceOrig = s;
		    // monitorFlag is true only while monitorDevice holds a name that nameToDi accepted.
		    monitorFlag = true;
		    monitorDeviceTF.setValue(monitorDeviceOrig);

		    monitorScanDataLabel.setText(monitorDevice + ":");
		    monitorScanDataPanel.setVisible(true);
		}

		if (doScan != null) {
		    if (doScan.getScanning())
			stopButton.doClick();
		}
		setupDMQJobs.setupEvent();
	    }
	});
	monitorDeviceLabel.setLabelFor(monitorDeviceTF);
	monitorDevicePanel.add(monitorDeviceLabel);
	monitorDevicePanel.add(monitorDeviceTF);
	defineConstraints.gridx = 0;
	defineConstraints.gridy = iline;
	defineConstraints.gridwidth = 1;
	defineLayout.setConstraints(monitorDevicePanel, defineConstraints);
	definePanel.add(monitorDevicePanel);

	JPanel monitorMinPanel = new JPanel();
	JLabel monitorMinLabel = new JLabel("Monitor Min:");
	monitorMinTF = new JFormattedTextField(nf);
	monitorMinTF.setColumns(10);
	monitorMinTF.setValue(new Double(monitorMin));
	monitorMinLabel.setLabelFor(monitorMinTF);
	monitorMinTF.addPropertyChangeListener("value", new PropertyChangeListener() {
	    public void propertyChange(PropertyChangeEvent e) {
		monitorMin = ((Number) monitorMinTF.getValue()).doubleValue();
		monitorMinTF.setValue(monitorMinTF.getValue());
	    }
	});
	monitorMinTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
	monitorMinPanel.add(monitorMinLabel);
	monitorMinPanel.add(monitorMinTF);
	defineConstraints.gridx = 1;
	defineConstraints.gridy = iline;
	defineConstraints.gridwidth = 1;
	defineLayout.setConstraints(monitorMinPanel, defineConstraints);
	definePanel.add(monitorMinPanel);

	JPanel monitorMaxPanel = new JPanel();
	JLabel monitorMaxLabel = new JLabel("Monitor Max:");
	monitorMaxTF = new JFormattedTextField(nf);
	monitorMaxTF.setColumns(10);
	monitorMaxTF.setValue(new Double(monitorMax));
	monitorMaxLabel.setLabelFor(monitorMaxTF);
	monitorMaxTF.addPropertyChangeListener("value", new PropertyChangeListener() {
	    public void propertyChange(PropertyChangeEvent e) {
		monitorMax = ((Number) monitorMaxTF.getValue()).doubleValue();
		monitorMaxTF.setValue(monitorMaxTF.getValue());
	    }
	});
	monitorMaxTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
	monitorMaxPanel.add(monitorMaxLabel);
	monitorMaxPanel.add(monitorMaxTF);
	defineConstraints.gridx = 2;
	defineConstraints.gridy = iline;
	defineConstraints.gridwidth = 1;
	defineLayout.setConstraints(monitorMaxPanel, defineConstraints);
	definePanel.add(monitorMaxPanel);

	JPanel monitorTypePanel = new JPanel();
	JLabel monitorTypeLabel = new JLabel("Monitor Type:");
	monitorTypeCB = new JComboBox();
	monitorTypeCB.addItem("Stop Scan");
	monitorTypeCB.addItem("Bad Point");
	// monitorType stores the combo index, so the item order is the meaning: 0 is "Stop Scan" and 1
	// is "Bad Point".
	monitorTypeCB.setSelectedIndex(monitorType);
	monitorTypeCB.setBackground(Color.white);
	monitorTypeCB.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		monitorType = monitorTypeCB.getSelectedIndex();
	    }
	});
	monitorTypeLabel.setLabelFor(monitorTypeCB);
	monitorTypePanel.add(monitorTypeLabel);
	monitorTypePanel.add(monitorTypeCB);
	defineConstraints.gridx = 3;
	defineConstraints.gridy = iline;
	defineConstraints.gridwidth = 1;
	defineLayout.setConstraints(monitorTypePanel, defineConstraints);
	definePanel.add(monitorTypePanel);

	iline++;

	JPanel numEventsToWaitPanel = new JPanel();
	JLabel numEventsToWaitLabel = new JLabel("Data Wait (Events):");
	numEventsToWaitTF = new JFormattedTextField(new Integer(numEventsToWait));
	numEventsToWaitTF.setColumns(4);
	numEventsToWaitLabel.setLabelFor(numEventsToWaitTF);
	numEventsToWaitTF.addPropertyChangeListener("value", new PropertyChangeListener() {
	    public void propertyChange(PropertyChangeEvent e) {
		numEventsToWait = ((Number) numEventsToWaitTF.getValue()).intValue();
		// The field was seeded with an Integer, so its formatter commits Integer values and this
		// cast holds.
		Integer numEventsToWaitInteger = (Integer) numEventsToWaitTF.getValue();

		// Values below 1 are clamped to 1 and written back to the field; typing 0 shows 1.
		if (numEventsToWait <  1)
		{
		    numEventsToWait = 1;
		    numEventsToWaitInteger = new Integer(numEventsToWait);
		}
		numEventsToWaitTF.setValue(numEventsToWaitInteger);
	    }
	});
	numEventsToWaitTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
	numEventsToWaitPanel.add(numEventsToWaitLabel);
	numEventsToWaitPanel.add(numEventsToWaitTF);
	defineConstraints.gridx = 0;
	defineConstraints.gridy = iline;
	defineConstraints.gridwidth = 1;
	defineLayout.setConstraints(numEventsToWaitPanel, defineConstraints);
	definePanel.add(numEventsToWaitPanel);

	JPanel numEventsToWaitBetweenRowsPanel = new JPanel();
	JLabel numEventsToWaitBetweenRowsLabel = new JLabel("Row Wait (Events):");
	numEventsToWaitBetweenRowsTF = new JFormattedTextField(new Integer(
		numEventsToWaitBetweenRows));
	numEventsToWaitBetweenRowsTF.setColumns(4);
	numEventsToWaitBetweenRowsLabel.setLabelFor(numEventsToWaitBetweenRowsTF);
	numEventsToWaitBetweenRowsTF.addPropertyChangeListener("value", new PropertyChangeListener() {
	    public void propertyChange(PropertyChangeEvent e) {
		numEventsToWaitBetweenRows = ((Number) numEventsToWaitBetweenRowsTF.getValue())
			.intValue();
		Integer numEventsToWaitBetweenRowsInteger = (Integer) numEventsToWaitBetweenRowsTF
			.getValue();

		if (numEventsToWaitBetweenRows < 1)
		{
		    numEventsToWaitBetweenRows = 1;
		    numEventsToWaitBetweenRowsInteger = new Integer(numEventsToWaitBetweenRows);
		}
		numEventsToWaitBetweenRowsTF.setValue(numEventsToWaitBetweenRowsInteger);
	    }
	});
	numEventsToWaitBetweenRowsTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
	numEventsToWaitBetweenRowsPanel.add(numEventsToWaitBetweenRowsLabel);
	numEventsToWaitBetweenRowsPanel.add(numEventsToWaitBetweenRowsTF);
	defineConstraints.gridx = 1;
	defineConstraints.gridy = iline;
	defineConstraints.gridwidth = 1;
	defineLayout.setConstraints(numEventsToWaitBetweenRowsPanel, defineConstraints);
	definePanel.add(numEventsToWaitBetweenRowsPanel);

	restoreInitialCB = new JCheckBox("<html>Restore Initial Settings <br>at Completion");
	restoreInitialCB.setSelected(restoreInitial);
	restoreInitialCB.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		restoreInitial = restoreInitialCB.isSelected();
	    }
	});
	defineConstraints.gridx = 2;
	defineConstraints.gridy = iline;
	defineConstraints.gridwidth = 1;
	defineLayout.setConstraints(restoreInitialCB, defineConstraints);
	definePanel.add(restoreInitialCB);

	JPanel readPeriodPanel = new JPanel();
	JLabel readPeriodLabel = new JLabel("read Period(mSec):");
	readPeriodTF = new JFormattedTextField(new Integer(readPeriod));
	readPeriodTF.setColumns(10);
	readPeriodLabel.setLabelFor(readPeriodTF);
	readPeriodTF.addPropertyChangeListener("value", new PropertyChangeListener() {
	    public void propertyChange(PropertyChangeEvent e) {
		readPeriod = ((Number) readPeriodTF.getValue()).intValue();
		Integer readPeriodInteger = (Integer) readPeriodTF.getValue();

		// The read period has a floor of 50 ms, so 20 becomes 50. Unlike the device fields, a
		// running scan is not stopped before setupPeriodic rebuilds the periodic job.
		if (readPeriod < 50)
		{
		    readPeriod = 50;
		    readPeriodInteger = new Integer(readPeriod);
		}
		readPeriodTF.setValue(readPeriodInteger);

		setupDMQJobs.setupPeriodic();
	    }
	});
	readPeriodTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
	readPeriodPanel.add(readPeriodLabel);
	readPeriodPanel.add(readPeriodTF);
	defineConstraints.gridx = 3;
	defineConstraints.gridy = iline;
	defineConstraints.gridwidth = 1;
	defineLayout.setConstraints(readPeriodPanel, defineConstraints);
	definePanel.add(readPeriodPanel);

	iline++;

	JPanel numMeasurementsPanel = new JPanel();
	JLabel numMeasurementsLabel = new JLabel("Measurments to Average:");
	numMeasurementsToAverageTF = new JFormattedTextField(new Integer(numMeasurementsToAverage));
	numMeasurementsToAverageTF.setColumns(4);
	numMeasurementsLabel.setLabelFor(numMeasurementsToAverageTF);
	numMeasurementsToAverageTF.addPropertyChangeListener("value", new PropertyChangeListener() {
	    public void propertyChange(PropertyChangeEvent e) {
		numMeasurementsToAverage = ((Number) numMeasurementsToAverageTF.getValue())
			.intValue();
		Integer numMeasurementsToAverageInteger = (Integer) numMeasurementsToAverageTF
			.getValue();

		// The averaging count has a floor of 1; 0 or a negative value becomes 1.
		if (numMeasurementsToAverage < 1)
		{
		    numMeasurementsToAverage = 1;
		    numMeasurementsToAverageInteger = new Integer(numMeasurementsToAverage);
		}
		numMeasurementsToAverageTF.setValue(numMeasurementsToAverageInteger);
	    }
	});
	numMeasurementsToAverageTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
	numMeasurementsPanel.add(numMeasurementsLabel);
	numMeasurementsPanel.add(numMeasurementsToAverageTF);
	defineConstraints.gridx = 0;
	defineConstraints.gridy = iline;
	defineConstraints.gridwidth = 1;
	defineLayout.setConstraints(numMeasurementsPanel, defineConstraints);
	definePanel.add(numMeasurementsPanel);

	// measurement DMQ stuff

	JPanel measurementEventPanel = new JPanel();
	JLabel measurementClockEventLabel = new JLabel("Clock Event");
	measurementClockEventJComboBox = new ClockEventJComboBox(true, false, true);
	// The starting event, 10, is turned into its item text so the combo shows it as selected.
	String measurementClockEventString = measurementClockEventJComboBox
		.itemString(measurementClockEvent);
	measurementClockEventJComboBox.setSelectedItem(measurementClockEventString);
	measurementClockEventJComboBox.setBackground(Color.white);
	measurementClockEventJComboBox.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		int measurementClockEventPrevious = measurementClockEvent;
		String measurementClockEventString = (String) measurementClockEventJComboBox
			.getSelectedItem();
		// The selected text is mapped back to an event number. The range test below depends on
		// that number.
		measurementClockEvent = measurementClockEventJComboBox
			.eventFromItem(measurementClockEventString);
		// The delay/period is zeroed only when the previous selection was outside 0..255 and the
		// new one is inside it. Every other change keeps the current delay. Moving from event 300
		// to event 10 resets it to 0; moving from 10 to 20 does not.
		if ((measurementClockEventPrevious >= 0 && measurementClockEventPrevious <= 255)
			|| (measurementClockEvent < 0 || measurementClockEvent > 255)) {
		    measurementClockEventJComboBox.setSelectedItem(measurementClockEventString);
		} else {
		    measurementDelayOrPeriod = 0;
		    measurementClockEventJComboBox.setSelectedItem(measurementClockEventString);
		    Integer measurementDelayOrPeriodInteger = new Integer(measurementDelayOrPeriod);
		    // This field's own listener also runs when its value changes. It clamps the value and
		    // calls setupEvent, so one selection here can rebuild the event job twice.
		    measurementDelayOrPeriodTF.setValue(measurementDelayOrPeriodInteger);
		}
		setupDMQJobs.setupEvent();
	    }
	});
	measurementClockEventLabel.setLabelFor(measurementClockEventJComboBox);
	measurementEventPanel.add(measurementClockEventLabel);
	measurementEventPanel.add(measurementClockEventJComboBox);
	defineConstraints.gridx = 1;
	defineConstraints.gridy = iline;
	defineConstraints.gridwidth = 1;
	defineLayout.setConstraints(measurementEventPanel, defineConstraints);
	definePanel.add(measurementEventPanel);

	JPanel measurementDelayTypePanel = new JPanel();
	JLabel measurementDelayTypeLabel = new JLabel("Delay Type");
	measurementDelayTypeCB = new JComboBox();
	int delayTypeIndex = 0;
	measurementDelayTypeCB.addItem("H");
	measurementDelayTypeCB.addItem("S");
	// The combo order H, S, E fixes indices 0, 1 and 2. Any other starting value falls back to
	// index 0, "H".
	if (measurementDelayType.equals("S"))
	    delayTypeIndex = 1;
	measurementDelayTypeCB.addItem("E");
	if (measurementDelayType.equals("E"))
	    delayTypeIndex = 2;
	measurementDelayTypeCB.setSelectedIndex(delayTypeIndex);
	// Reading the selection back keeps measurementDelayType in step with the combo when the
	// starting value was not one of the three.
	measurementDelayType = (String) measurementDelayTypeCB.getSelectedItem();
	measurementDelayTypeCB.setBackground(Color.white);
	measurementDelayTypeCB.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		measurementDelayType = (String) measurementDelayTypeCB.getSelectedItem();
		setupDMQJobs.setupEvent();
	    }
	});
	measurementDelayTypeLabel.setLabelFor(measurementDelayTypeCB);
	measurementDelayTypePanel.add(measurementDelayTypeLabel);
	measurementDelayTypePanel.add(measurementDelayTypeCB);
	defineConstraints.gridx = 2;
	defineConstraints.gridy = iline;
	defineConstraints.gridwidth = 1;
	defineLayout.setConstraints(measurementDelayTypePanel, defineConstraints);
	definePanel.add(measurementDelayTypePanel);

	JPanel measurementDelayOrPeriodPanel = new JPanel();
	JLabel measurementDelayOrPeriodLabel = new JLabel("Delay/Period(mSec):");
	measurementDelayOrPeriodTF = new JFormattedTextField(new Integer(measurementDelayOrPeriod));
	measurementDelayOrPeriodTF.setColumns(10);
	measurementDelayOrPeriodLabel.setLabelFor(measurementDelayOrPeriodTF);
	measurementDelayOrPeriodTF.addPropertyChangeListener("value", new PropertyChangeListener() {
	    public void propertyChange(PropertyChangeEvent e) {
		measurementDelayOrPeriod = ((Number) measurementDelayOrPeriodTF.getValue())
			.intValue();
		Integer measurementDelayOrPeriodInteger = (Integer) measurementDelayOrPeriodTF
			.getValue();

		// Negative delays are clamped to 0. Every committed change rebuilds the event job.
		if (measurementDelayOrPeriod < 0)
		{
		    measurementDelayOrPeriod = 0;
		    measurementDelayOrPeriodInteger = new Integer(measurementDelayOrPeriod);
		}
		measurementDelayOrPeriodTF.setValue(measurementDelayOrPeriodInteger);
		setupDMQJobs.setupEvent();
	    }
	});
	measurementDelayOrPeriodTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
	measurementDelayOrPeriodPanel.add(measurementDelayOrPeriodLabel);
	measurementDelayOrPeriodPanel.add(measurementDelayOrPeriodTF);
	defineConstraints.gridx = 3;
	defineConstraints.gridy = iline;
	defineConstraints.gridwidth = 1;
	defineLayout.setConstraints(measurementDelayOrPeriodPanel, defineConstraints);
	definePanel.add(measurementDelayOrPeriodPanel);

	iline++;

	timeoutSettingAbortCB = new JCheckBox("<html>Abort Scan on Setting Timeout");
	timeoutSettingAbortCB.setSelected(timeoutSettingAbort);
	timeoutSettingAbortCB.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		timeoutSettingAbort = timeoutSettingAbortCB.isSelected();
	    }
	});
	defineConstraints.gridx = 0;
	defineConstraints.gridy = iline;
	defineConstraints.gridwidth = 1;
	defineLayout.setConstraints(timeoutSettingAbortCB, defineConstraints);
	definePanel.add(timeoutSettingAbortCB);

	JPanel numSettingTimeoutRetriesPanel = new JPanel();
	JLabel numSettingTimeoutRetriesLabel = new JLabel("Setting Timeout Retries:");
	numSettingTimeoutRetriesTF = new JFormattedTextField(new Integer(numSettingTimeoutRetries));
	numSettingTimeoutRetriesTF.setColumns(3);
	numSettingTimeoutRetriesLabel.setLabelFor(numSettingTimeoutRetriesTF);
	numSettingTimeoutRetriesTF.addPropertyChangeListener("value", new PropertyChangeListener() {
	    public void propertyChange(PropertyChangeEvent e) {
		numSettingTimeoutRetries = ((Number) numSettingTimeoutRetriesTF.getValue()).intValue();
		Integer numSettingTimeoutRetriesInteger = (Integer) numSettingTimeoutRetriesTF
			.getValue();

		// Zero retries is allowed; only negative values are clamped, to 0.
		if (numSettingTimeoutRetries < 0)
		{
		    numSettingTimeoutRetries = 0;
		    numSettingTimeoutRetriesInteger = new Integer(numSettingTimeoutRetries);
		}
		numSettingTimeoutRetriesTF.setValue(numSettingTimeoutRetriesInteger);
	    }
	});
	numSettingTimeoutRetriesTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
	numSettingTimeoutRetriesPanel.add(numSettingTimeoutRetriesLabel);
	numSettingTimeoutRetriesPanel.add(numSettingTimeoutRetriesTF);
	defineConstraints.gridx = 1;
	defineConstraints.gridy = iline;
	defineConstraints.gridwidth = 1;
	defineLayout.setConstraints(numSettingTimeoutRetriesPanel, defineConstraints);
	definePanel.add(numSettingTimeoutRetriesPanel);

	JPanel settingTimeoutPeriodPanel = new JPanel();
	JLabel settingTimeoutPeriodLabel = new JLabel("Setting Timeout (Sec):");
	settingTimeoutPeriodTF = new JFormattedTextField(nf);
	settingTimeoutPeriodTF.setColumns(4);
	settingTimeoutPeriodTF.setValue(new Double(settingTimeoutPeriod));
	settingTimeoutPeriodLabel.setLabelFor(settingTimeoutPeriodTF);
	settingTimeoutPeriodTF.addPropertyChangeListener("value", new PropertyChangeListener() {
	    public void propertyChange(PropertyChangeEvent e) {
		settingTimeoutPeriod = ((Number) settingTimeoutPeriodTF.getValue()).doubleValue();
		settingTimeoutPeriodTF.setValue(settingTimeoutPeriodTF.getValue());
	    }
	});
	settingTimeoutPeriodTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
	settingTimeoutPeriodPanel.add(settingTimeoutPeriodLabel);
	settingTimeoutPeriodPanel.add(settingTimeoutPeriodTF);
	defineConstraints.gridx = 2;
	defineConstraints.gridy = iline;
	defineConstraints.gridwidth = 1;
	defineLayout.setConstraints(settingTimeoutPeriodPanel, defineConstraints);
	definePanel.add(settingTimeoutPeriodPanel);

	JPanel plotOptionsPanel = new JPanel();
	GridBagLayout plotOptionsLayout = new GridBagLayout();
	plotOptionsPanel.setLayout(plotOptionsLayout);
	GridBagConstraints plotOptionsConstraints = new GridBagConstraints();
	// plotOptionsConstraints is reused for all three option panels, so they share the 10-pixel
	// side insets.
	plotOptionsConstraints.insets = new Insets(0, 10, 0, 10);
	westPanel.add(plotOptionsPanel, BorderLayout.CENTER);

	JPanel twoDeviceOptionsPanel = new JPanel();
	GridBagLayout twoDeviceOptionsLayout = new GridBagLayout();
	twoDeviceOptionsPanel.setLayout(twoDeviceOptionsLayout);
	GridBagConstraints twoDeviceOptionsConstraints = new GridBagConstraints();
	twoDeviceOptionsPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory
		.createLineBorder(Color.blue), "Two Device Scan Plot Options", TitledBorder.CENTER,
		TitledBorder.TOP));
	plotOptionsConstraints.gridx = 0;
	plotOptionsConstraints.gridy = 0;
	plotOptionsLayout.setConstraints(twoDeviceOptionsPanel, plotOptionsConstraints);
	plotOptionsPanel.add(twoDeviceOptionsPanel);

	autoColorRangeCB = new JCheckBox("Plot Auto Color Range");
	autoColorRangeCB.setSelected(autoColorRange);
	autoColorRangeCB.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		autoColorRange = autoColorRangeCB.isSelected();
	    }
	});
	twoDeviceOptionsConstraints.gridx = 0;
	twoDeviceOptionsConstraints.gridy = 0;
	twoDeviceOptionsConstraints.anchor = GridBagConstraints.WEST;
	twoDeviceOptionsLayout.setConstraints(autoColorRangeCB, twoDeviceOptionsConstraints);
	twoDeviceOptionsPanel.add(autoColorRangeCB);

	extendedColorPaletteSelectionCB = new JCheckBox("Extended Color Palette Selection");
	extendedColorPaletteSelectionCB.setSelected(extendedColorPaletteSelection);
	extendedColorPaletteSelectionCB.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		extendedColorPaletteSelection = extendedColorPaletteSelectionCB.isSelected();
	    }
	});
	twoDeviceOptionsConstraints.gridx = 0;
	twoDeviceOptionsConstraints.gridy = 1;
	twoDeviceOptionsConstraints.anchor = GridBagConstraints.WEST;
	twoDeviceOptionsLayout.setConstraints(extendedColorPaletteSelectionCB,
		twoDeviceOptionsConstraints);
	twoDeviceOptionsPanel.add(extendedColorPaletteSelectionCB);

	JPanel oneDeviceOptionsPanel = new JPanel();
	GridBagLayout oneDeviceOptionsLayout = new GridBagLayout();
	oneDeviceOptionsPanel.setLayout(oneDeviceOptionsLayout);
	GridBagConstraints oneDeviceOptionsConstraints = new GridBagConstraints();
	oneDeviceOptionsPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory
		.createLineBorder(Color.blue), "One Device Scan Plot Options", TitledBorder.CENTER,
		TitledBorder.TOP));
	plotOptionsConstraints.gridx = 1;
	plotOptionsConstraints.gridy = 0;
	plotOptionsLayout.setConstraints(oneDeviceOptionsPanel, plotOptionsConstraints);
	plotOptionsPanel.add(oneDeviceOptionsPanel);

	showPointsCB = new JCheckBox("Show Points");
	showPointsCB.setSelected(showPoints);
	showPointsCB.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		showPoints = showPointsCB.isSelected();
		// Show Points and Connect Points are never both off. Clearing one while the other is
		// already clear turns the other back on.
		if (!showPoints && !connectPoints) {
		    connectPoints = true;
		    connectPointsCB.setSelected(connectPoints);
		}
	    }
	});
	oneDeviceOptionsConstraints.gridx = 0;
	oneDeviceOptionsConstraints.gridy = 0;
	oneDeviceOptionsConstraints.anchor = GridBagConstraints.WEST;
	oneDeviceOptionsLayout.setConstraints(showPointsCB, oneDeviceOptionsConstraints);
	oneDeviceOptionsPanel.add(showPointsCB);

	connectPointsCB = new JCheckBox("Connect Points");
	connectPointsCB.setSelected(connectPoints);
	connectPointsCB.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		connectPoints = connectPointsCB.isSelected();
		// Same rule, enforced from the Connect Points side.
		if (!showPoints && !connectPoints) {
		    showPoints = true;
		    showPointsCB.setSelected(showPoints);
		}
	    }
	});
	oneDeviceOptionsConstraints.gridx = 0;
	oneDeviceOptionsConstraints.gridy = 1;
	oneDeviceOptionsConstraints.anchor = GridBagConstraints.WEST;
	oneDeviceOptionsLayout.setConstraints(connectPointsCB, oneDeviceOptionsConstraints);
	oneDeviceOptionsPanel.add(connectPointsCB);

	autoMeasRangeCB = new JCheckBox("Auto Measurement Range");
	autoMeasRangeCB.setSelected(autoMeasRange);
	autoMeasRangeCB.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		autoMeasRange = autoMeasRangeCB.isSelected();
	    }
	});
	oneDeviceOptionsConstraints.gridx = 0;
	oneDeviceOptionsConstraints.gridy = 2;
	oneDeviceOptionsConstraints.anchor = GridBagConstraints.WEST;
	oneDeviceOptionsLayout.setConstraints(autoMeasRangeCB, oneDeviceOptionsConstraints);
	oneDeviceOptionsPanel.add(autoMeasRangeCB);

	gridCB = new JCheckBox("Grid");
	gridCB.setSelected(grid);
	gridCB.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		grid = gridCB.isSelected();
	    }
	});
	oneDeviceOptionsConstraints.gridx = 1;
	oneDeviceOptionsConstraints.gridy = 2;
	oneDeviceOptionsConstraints.anchor = GridBagConstraints.WEST;
	oneDeviceOptionsLayout.setConstraints(gridCB, oneDeviceOptionsConstraints);
	oneDeviceOptionsPanel.add(gridCB);

	plotOverlayCB = new JCheckBox("Plot Overlay");
	plotOverlayCB.setSelected(plotOverlay);
	plotOverlayCB.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		plotOverlay = plotOverlayCB.isSelected();
	    }
	});
	oneDeviceOptionsConstraints.gridx = 0;
	oneDeviceOptionsConstraints.gridy = 3;
	oneDeviceOptionsConstraints.anchor = GridBagConstraints.WEST;
	oneDeviceOptionsLayout.setConstraints(plotOverlayCB, oneDeviceOptionsConstraints);
	oneDeviceOptionsPanel.add(plotOverlayCB);

	freezePlotLimitsCB = new JCheckBox("Freeze Plot Limits");
	freezePlotLimitsCB.setSelected(freezePlotLimits);
	freezePlotLimitsCB.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		freezePlotLimits = freezePlotLimitsCB.isSelected();
	    }
	});
	oneDeviceOptionsConstraints.gridx = 1;
	oneDeviceOptionsConstraints.gridy = 3;
	oneDeviceOptionsConstraints.anchor = GridBagConstraints.WEST;
	oneDeviceOptionsLayout.setConstraints(freezePlotLimitsCB, oneDeviceOptionsConstraints);
	oneDeviceOptionsPanel.add(freezePlotLimitsCB);

	JPanel lineWidthPanel = new JPanel();
	JLabel lineWidthLabel = new JLabel("Line Width: ");
	lineWidthTF = new JFormattedTextField(new Integer(lineWidth));
	lineWidthTF.setColumns(4);
	lineWidthLabel.setLabelFor(lineWidthTF);
	lineWidthTF.addPropertyChangeListener("value", new PropertyChangeListener() {
	    public void propertyChange(PropertyChangeEvent e) {
		lineWidth = ((Number) lineWidthTF.getValue()).intValue();
		Integer lineWidthInteger = (Integer) lineWidthTF.getValue();

		// Line width has a floor of 1.
		if (lineWidth < 1)
		{
		    lineWidth = 1;
		    lineWidthInteger = new Integer(lineWidth);
		}
		lineWidthTF.setValue(lineWidthInteger);
	    }
	});
	lineWidthTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
	lineWidthPanel.add(lineWidthLabel);
	lineWidthPanel.add(lineWidthTF);
	oneDeviceOptionsConstraints.gridx = 1;
	oneDeviceOptionsConstraints.gridy = 0;
	oneDeviceOptionsConstraints.anchor = GridBagConstraints.EAST;
	oneDeviceOptionsLayout.setConstraints(lineWidthPanel, oneDeviceOptionsConstraints);
	oneDeviceOptionsPanel.add(lineWidthPanel);

	JPanel pointSizePanel = new JPanel();
	JLabel pointSizeLabel = new JLabel("Point Size: ");
	pointSizeTF = new JFormattedTextField(new Integer(pointSize));
	pointSizeTF.setColumns(4);
	pointSizeLabel.setLabelFor(pointSizeTF);
	pointSizeTF.addPropertyChangeListener("value", new PropertyChangeListener() {
	    public void propertyChange(PropertyChangeEvent e) {
		pointSize = ((Number) pointSizeTF.getValue()).intValue();
		Integer pointSizeInteger = (Integer) pointSizeTF.getValue();

		// Point size has a floor of 1.
		if (pointSize < 1)
		{
		    pointSize = 1;
		    pointSizeInteger = new Integer(pointSize);
		}
		pointSizeTF.setValue(pointSizeInteger);
	    }
	});
	pointSizeTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
	pointSizePanel.add(pointSizeLabel);
	pointSizePanel.add(pointSizeTF);
	oneDeviceOptionsConstraints.gridx = 1;
	oneDeviceOptionsConstraints.gridy = 1;
	oneDeviceOptionsConstraints.anchor = GridBagConstraints.EAST;
	oneDeviceOptionsLayout.setConstraints(pointSizePanel, oneDeviceOptionsConstraints);
	oneDeviceOptionsPanel.add(pointSizePanel);

	JPanel readPlotPanel = new JPanel();
	readPlotPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory
		.createLineBorder(Color.blue), "File Read and Plot", TitledBorder.CENTER,
		TitledBorder.TOP));
	GridBagLayout readPlotLayout = new GridBagLayout();
	readPlotPanel.setLayout(readPlotLayout);
	GridBagConstraints readPlotConstraints = new GridBagConstraints();
	readPlotConstraints.insets = new Insets(0, 10, 0, 10);
	plotOptionsConstraints.gridx = 2;
	plotOptionsConstraints.gridy = 0;
	plotOptionsLayout.setConstraints(readPlotPanel, plotOptionsConstraints);
	plotOptionsPanel.add(readPlotPanel);

	setMinMaxOnReadCB = new JCheckBox("<html>Set Scan/Plot <br>Min,Max on Read");
	setMinMaxOnReadCB.setSelected(setMinMaxOnRead);
	setMinMaxOnReadCB.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		setMinMaxOnRead = setMinMaxOnReadCB.isSelected();
	    }
	});
	readPlotConstraints.gridx = 0;
	readPlotConstraints.gridy = 0;
	readPlotConstraints.gridwidth = 1;
	defineLayout.setConstraints(setMinMaxOnReadCB, readPlotConstraints);
	readPlotPanel.add(setMinMaxOnReadCB);

	JButton readCsvButton = new JButton("Read CSV File");
	readCsvButton.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		readCsvFile();
	    }
	});
	readCsvButton.setEnabled(true);
	readPlotConstraints.gridx = 1;
	readPlotConstraints.gridy = 0;
	readPlotConstraints.gridwidth = 1;
	readPlotLayout.setConstraints(readCsvButton, readPlotConstraints);
	readPlotPanel.add(readCsvButton);

	JButton plotButton = new JButton("Plot");
	plotButton.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		plotData();
	    }
	});
	plotButton.setEnabled(true);
	readPlotConstraints.gridx = 2;
	readPlotConstraints.gridy = 0;
	readPlotConstraints.gridwidth = 1;
	readPlotLayout.setConstraints(plotButton, readPlotConstraints);
	readPlotPanel.add(plotButton);

	JPanel scanPanel = new JPanel();
	GridBagLayout scanLayout = new GridBagLayout();
	scanPanel.setLayout(scanLayout);
	GridBagConstraints scanConstraints = new GridBagConstraints();
	westPanel.add(scanPanel, BorderLayout.SOUTH);

	JPanel session1Panel = new JPanel(new BorderLayout());
	session1Panel.setBorder(BorderFactory.createTitledBorder(BorderFactory
		.createLineBorder(Color.blue), "Scan", TitledBorder.CENTER, TitledBorder.TOP));
	scanConstraints.gridx = 0;
	scanConstraints.gridy = 0;
	scanLayout.setConstraints(session1Panel, scanConstraints);
	scanPanel.add(session1Panel);

	// add buttons for control
	JPanel startStopPanel = new JPanel();
	GridBagLayout startStopLayout = new GridBagLayout();
	startStopPanel.setLayout(startStopLayout);
	GridBagConstraints ssc = new GridBagConstraints();
	session1Panel.add(startStopPanel, BorderLayout.NORTH);

	ssc.insets = new Insets(0, 10, 0, 10);

	// One listener serves Start, Stop and Resume. Only Start is enabled at first.
	ScanButtonListener buttonListener = new ScanButtonListener();

	startButton = new JButton("Start");
	startButton.addActionListener(buttonListener);
	startButton.setEnabled(true);
	ssc.gridx = 0;
	ssc.gridy = 0;
	ssc.gridwidth = 1;
	startStopLayout.setConstraints(startButton, ssc);
	startStopPanel.add(startButton);

	stopButton = new JButton("Stop");
	stopButton.addActionListener(buttonListener);
	stopButton.setEnabled(false);
	ssc.gridx = 1;
	ssc.gridy = 0;
	ssc.gridwidth = 1;
	startStopLayout.setConstraints(stopButton, ssc);
	startStopPanel.add(stopButton);

	resumeButton = new JButton("Resume");
	resumeButton.addActionListener(buttonListener);
	resumeButton.setEnabled(false);
	ssc.gridx = 2;
	ssc.gridy = 0;
	ssc.gridwidth = 1;
	startStopLayout.setConstraints(resumeButton, ssc);
	startStopPanel.add(resumeButton);

	JPanel session1DataPanel = new JPanel();
	GridBagLayout session1DataLayout = new GridBagLayout();
	session1DataPanel.setLayout(session1DataLayout);
	GridBagConstraints session1DataConstraints = new GridBagConstraints();
	session1Panel.add(session1DataPanel, BorderLayout.CENTER);

	// One size shared by every readout label, so the readouts line up.
	int nmax = 8;

	session1DataConstraints.insets = new Insets(0, 10, 0, 10);
	session1DataConstraints.anchor = GridBagConstraints.WEST;

	JPanel xScanPanel = new JPanel();
	xScanDataLabel = new JLabel();
	xScanDataLabel.setText(xDevice + "(R): ");
	xScanDataLabel.setHorizontalAlignment(SwingConstants.RIGHT);
	xScanDataData = new JLabelFixedSize(nmax);
	xScanDataData.setText("NA");
	xScanDataData.setHorizontalAlignment(SwingConstants.LEFT);
	xScanDataData.setForeground(Color.orange);
	xScanDataLabel.setLabelFor(xScanDataData);
	xScanPanel.add(xScanDataLabel);
	xScanPanel.add(xScanDataData);
	session1DataConstraints.gridx = 0;
	session1DataConstraints.gridy = 0;
	session1DataConstraints.gridwidth = 1;
	session1DataLayout.setConstraints(xScanPanel, session1DataConstraints);
	session1DataPanel.add(xScanPanel);

	yScanDataPanel = new JPanel();
	yScanDataLabel = new JLabel();
	yScanDataLabel.setText(yDevice + "(R): ");
	yScanDataLabel.setHorizontalAlignment(SwingConstants.RIGHT);
	yScanDataData = new JLabelFixedSize(nmax);
	yScanDataData.setText("NA");
	yScanDataData.setHorizontalAlignment(SwingConstants.LEFT);
	yScanDataData.setForeground(Color.orange);
	yScanDataLabel.setLabelFor(yScanDataData);
	yScanDataPanel.add(yScanDataLabel);
	yScanDataPanel.add(yScanDataData);
	session1DataConstraints.gridx = 1;
	session1DataConstraints.gridy = 0;
	session1DataConstraints.gridwidth = 1;
	session1DataLayout.setConstraints(yScanDataPanel, session1DataConstraints);
	session1DataPanel.add(yScanDataPanel);

	measurementScanDataLabel = new JLabel[maxMeasurementDevices];
	measurementScanDataData = new JLabelFixedSize[maxMeasurementDevices];
	measurementScanDataPanel = new JPanel[maxMeasurementDevices];
	iline = 0;
	// Measurement readouts fill columns 2 and 3 and then wrap to the next row. Devices 1 and 2 go
	// on row 0 and devices 3 and 4 on row 1, beside the x and y readouts in columns 0 and 1.
	int iPanelX = 2;
	int ipXmax = 2;
	int ipX = iPanelX;
	for (int i = 0; i < maxMeasurementDevices; i++) {
	    measurementScanDataPanel[i] = new JPanel();
	    measurementScanDataLabel[i] = new JLabel();
	    // Uses the stored name, so slot 0 reads "FAKE1: " even though its field shows "FAKE".
	    measurementScanDataLabel[i].setText(measurementDevice[i] + ": ");
	    measurementScanDataLabel[i].setHorizontalAlignment(SwingConstants.RIGHT);
	    measurementScanDataData[i] = new JLabelFixedSize(nmax);
	    measurementScanDataData[i].setText("NA");
	    measurementScanDataData[i].setHorizontalAlignment(SwingConstants.LEFT);
	    measurementScanDataData[i].setForeground(Color.orange);
	    measurementScanDataLabel[i].setLabelFor(measurementScanDataData[i]);
	    measurementScanDataPanel[i].add(measurementScanDataLabel[i]);
	    measurementScanDataPanel[i].add(measurementScanDataData[i]);
	    session1DataConstraints.gridx = ipX;
	    session1DataConstraints.gridy = iline;
	    session1DataConstraints.gridwidth = 1;
	    session1DataLayout.setConstraints(measurementScanDataPanel[i], session1DataConstraints);
	    session1DataPanel.add(measurementScanDataPanel[i]);
	    // A slot with no device name keeps its place in the grid but stays hidden.
	    if (measurementDevice[i].length() <= 0)
		measurementScanDataPanel[i].setVisible(false);
	    ipX++;
	    if (ipX >= iPanelX + ipXmax) {
		ipX = iPanelX;
		iline++;
	    }
	}

	JPanel xSettingPanel = new JPanel();
	xSettingScanDataLabel = new JLabel();
	xSettingScanDataLabel.setText(xDevice + "(S): ");
	xSettingScanDataLabel.setHorizontalAlignment(SwingConstants.RIGHT);
	xSettingScanDataData = new JLabelFixedSize(nmax);
	xSettingScanDataData.setText("NA");
	xSettingScanDataData.setHorizontalAlignment(SwingConstants.LEFT);
	xSettingScanDataData.setForeground(Color.orange);
	xSettingScanDataLabel.setLabelFor(xSettingScanDataData);
	xSettingPanel.add(xSettingScanDataLabel);
	xSettingPanel.add(xSettingScanDataData);
	session1DataConstraints.gridx = 0;
	session1DataConstraints.gridy = 1;
	session1DataConstraints.gridwidth = 1;
	session1DataLayout.setConstraints(xSettingPanel, session1DataConstraints);
	session1DataPanel.add(xSettingPanel);

	ySettingScanDataPanel = new JPanel();
	ySettingScanDataLabel = new JLabel();
	ySettingScanDataLabel.setText(yDevice + "(S): ");
	ySettingScanDataLabel.setHorizontalAlignment(SwingConstants.RIGHT);
	ySettingScanDataData = new JLabelFixedSize(nmax);
	ySettingScanDataData.setText("NA");
	ySettingScanDataData.setHorizontalAlignment(SwingConstants.LEFT);
	ySettingScanDataData.setForeground(Color.orange);
	ySettingScanDataLabel.setLabelFor(ySettingScanDataData);
	ySettingScanDataPanel.add(ySettingScanDataLabel);
	ySettingScanDataPanel.add(ySettingScanDataData);
	session1DataConstraints.gridx = 1;
	session1DataConstraints.gridy = 1;
	session1DataConstraints.gridwidth = 1;
	session1DataLayout.setConstraints(ySettingScanDataPanel, session1DataConstraints);
	session1DataPanel.add(ySettingScanDataPanel);

	monitorScanDataPanel = new JPanel();
	monitorScanDataLabel = new JLabel();
	monitorScanDataLabel.setText(monitorDevice + "(:");
	monitorScanDataLabel.setHorizontalAlignment(JLabel.RIGHT);
	monitorScanDataData = new JLabelFixedSize(nmax);
	monitorScanDataData.setText("NA");
	monitorScanDataData.setHorizontalAlignment(SwingConstants.LEFT);
	monitorScanDataData.setForeground(Color.orange);
	monitorScanDataLabel.setLabelFor(monitorScanDataData);
	monitorScanDataPanel.add(monitorScanDataLabel);
	monitorScanDataPanel.add(monitorScanDataData);
	session1DataConstraints.gridx = 0;
	session1DataConstraints.gridy = 2;
	session1DataConstraints.gridwidth = 1;
	session1DataLayout.setConstraints(monitorScanDataPanel, session1DataConstraints);
	session1DataPanel.add(monitorScanDataPanel);
	// Hidden until a monitor name is accepted, because monitorFlag starts false.
	monitorScanDataPanel.setVisible(monitorFlag);

	JPanel fileWritePanel = new JPanel();
	GridBagLayout fileWriteLayout = new GridBagLayout();
	fileWritePanel.setLayout(fileWriteLayout);
	GridBagConstraints fileWriteConstraints = new GridBagConstraints();
	fileWriteConstraints.insets = new Insets(0, 10, 0, 10);
	session1Panel.add(fileWritePanel, BorderLayout.SOUTH);

	JButton writeCsvButton = new JButton("Write CSV File");
	writeCsvButton.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		writeCsvFile();
	    }
	});
	writeCsvButton.setEnabled(true);
	fileWriteConstraints.gridx = 1;
	fileWriteConstraints.gridy = 0;
	fileWriteConstraints.gridwidth = 1;
	fileWriteLayout.setConstraints(writeCsvButton, fileWriteConstraints);
	fileWritePanel.add(writeCsvButton);

	JButton restoreButton = new JButton("Restore Initial Settings");
	restoreButton.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		// Before the first scan doScan is null and this button does nothing.
		if (doScan != null)
		    doScan.restoreInitialSettings();
	    }
	});
	restoreButton.setEnabled(true);
	fileWriteConstraints.gridx = 0;
	fileWriteConstraints.gridy = 0;
	fileWriteConstraints.gridwidth = 1;
	fileWriteLayout.setConstraints(restoreButton, fileWriteConstraints);
	fileWritePanel.add(restoreButton);

	// Add a message window at the bottom of the content pane.

	JPanel msgC = new JPanel();
	msgC.setLayout(new BorderLayout());

	JPanel msg = new JPanel();
	messageWindow = new ApplicationMessageWindow(3, 80);
	messageWindow.setBackground(Color.white);
	msg.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue),
		"Messages", TitledBorder.CENTER, TitledBorder.TOP));
	msg.setLayout(new BorderLayout());
	msg.add(messageWindow, BorderLayout.CENTER);
	msgC.add(msg, BorderLayout.CENTER);

	framePanel.add(msgC, BorderLayout.SOUTH);
    }
}
