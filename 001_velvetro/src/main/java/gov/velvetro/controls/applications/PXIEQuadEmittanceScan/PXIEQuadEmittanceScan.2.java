package gov.velvetro.controls.applications.PXIEQuadEmittanceScan;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 * Swing front end for a quad emittance scan. The operator picks a quad and a scraper with their
 * ranges and step sizes, plus measurement and monitor devices and timing. Each device name is
 * normalized and validated as it is committed. A running scan is stopped whenever a device
 * changes, and the Fit button fits the collected beam sizes against the quad settings.
 */
public class PXIEQuadEmittanceScan extends JControlsFrame implements
        DbServer.Constants {

    ApplicationMessageWindow messageWindow;
    JLabel timeLabel;

    /* General */
    int measurementClockEvent;
    /**
     * Holds one of "H", "S" or "E", matching the Delay Type combo items.
     */
    String measurementDelayType;
    /**
     * In milliseconds; an edit never stores a value below 0.
     */
    int measurementDelayOrPeriod;
    boolean measurementPeriodic;
    /**
     * In milliseconds; an edit never stores a value below 50.
     */
    int readPeriod;
    /**
     * At least 1 after any edit.
     */
    int numMeasurementAverage;
    double scraperPlotMin, scraperPlotMax;

    /* Scraper and Quad */
    boolean resetPosition;

    /**
     * quadDevice is the reading name, with ':' at index 1, and quadDeviceSet is the setting name,
     * with '_' there. Both are empty and quadDeviceGood is false when no valid quad is chosen.
     */
    String quadDevice;
    double quadStart, quadStop;
    double quadStepSize;
    boolean quadDeviceGood;
    double quadPlotMin, quadPlotMax;
    String quadDeviceSet;
    double beamSizePlotMin, beamSizePlotMax;
    /**
     * The scraper uses the same naming pair. The position reset and step countdown names are
     * looked up from the reading name and may be null.
     */
    String scraperDevice;
    double scraperStart, scraperStop;
    double scraperStepSize;
    boolean scraperDeviceGood;
    String scraperDeviceSet;
    String scraperDevicePositionReset;
    String scraperDeviceStepCountDown;
    /**
     * Holds EmittanceFit.HORIZONTAL or EmittanceFit.VERTICAL.
     */
    int scraperPlane;

    /* Measurement */
    int maxMeasurementDevices;
    /**
     * All per-device arrays share the length maxMeasurementDevices and are indexed together.
     */
    String[] measurementDevice;
    double[] measurementMin, measurementMax;
    boolean[] measurementDeviceFlag;

    String monitorDevice;
    double monitorMin, monitorMax;
    /**
     * Index into the Monitor Type combo, where 0 is Stop Scan and 1 is Bad Point.
     */
    int monitorType;
    /**
     * True only while monitorDevice holds a name that passed nameToDi.
     */
    boolean monitorFlag;

    NumberFormat nf, sciFormat, intFormat;

    /* Controls */
    int numEventsToWait;
    /**
     * Both wait counts are held to at least 1 event.
     */
    int numEventsToWaitInitial;
    boolean restoreInitialCompletion;
    boolean restoreInitialStop;

    /* Plotting Options */
    boolean showPoints;
    boolean connectPoints;
    int lineWidth, pointSize;
    boolean grid;

    boolean fakeData[];
    String fakeDataEventDevice[];
    /* Database */
    String DBInfoLabel;
    String[] DBTables;
    DBSimpleFile dbFile;
    /**
     * Setup file number; jbInit sets it to 1 and reads the clock event from that file.
     */
    int setupFile;

    /* Fits */
    ArrayList<DataFit> beamSizeFits;
    ArrayList<DataFit> dataFits;
    EmittanceFit emittanceFit;
    /**
     * Holds EmittanceFit.SIGMA2 or EmittanceFit.SIGMA, as chosen in the Emittance Fit Type combo.
     */
    int emittanceFitType;

    /**
     * Builds the whole window in one pass. It sets every default, reads the clock event from setup
     * file 1, then creates the panels from top to bottom, attaching each listener after the
     * widget's initial value is in place.
     */
    @Override
    protected void jbInit() throws Exception {

        /* Set the FermiTextAreaUI */
        javax.swing.UIManager.put("FermiTextAreaUI",
                "gov.velvetro.controls.tools.dialogs.UI.BasicFermiJTextAreaUI");

        /* Initialize the parameters */
        measurementClockEvent = 16 * 16;
        measurementDelayType = "H";
        measurementDelayOrPeriod = 1000;
        measurementPeriodic = true;

        readPeriod = 1000;

        numMeasurementAverage = 1;

        scraperPlotMin = 60;
        scraperPlotMax = 90;

        resetPosition = true;

        scraperDevice = "Z:CACHE";
        scraperDeviceSet = "Z_CACHE";
        scraperDevicePositionReset = "Z&CACHE";
        scraperDeviceStepCountDown = "Z_CACHE";

        scraperStart = 60;
        scraperStop = 90;
        scraperStepSize = 2;

        scraperDeviceGood = true;

        scraperPlane = EmittanceFit.HORIZONTAL;

        quadDevice = "Z:CACHE2";
        quadDeviceSet = "Z_CACHE2";
        quadStart = 0;
        quadStop = 10;
        quadStepSize = 1;
        quadDeviceGood = true;

        quadPlotMin = 0;
        quadPlotMax = 10;

        beamSizePlotMin = 0;
        beamSizePlotMax = 10;

        // Every per-device array below, together with the matching text field, label and panel
        // arrays built later, takes this length. It must therefore be set before any of them are
        // allocated.
        maxMeasurementDevices = 1;

        measurementDevice=new String[maxMeasurementDevices];
        measurementMin=new double[maxMeasurementDevices];
        measurementMax=new double[maxMeasurementDevices];
        measurementDeviceFlag=new boolean[maxMeasurementDevices];

        fakeData=new boolean[maxMeasurementDevices];
        fakeDataEventDevice=new String[maxMeasurementDevices];
        
        // Only device 0 gets a default name. The others start empty, and an empty name hides that
        // device's data panel. fakeDataEventDevice numbers from 1, so index 0 gets "Z:CACHM1".
        for (int ii=0; ii<maxMeasurementDevices; ii++) {
            measurementDeviceFlag[ii]=false;
            
            if (ii==0) measurementDevice[ii]=new String("FAKE");
            else measurementDevice[ii]=new String("");
            measurementMin[ii]=-20;
            measurementMax[ii]=10;

            fakeData[ii]=false;
            fakeDataEventDevice[ii]="Z:CACHM"+(ii+1);
        }


        monitorDevice="";
        monitorMin=0;
        monitorMax=10;
        monitorType=0;
        monitorFlag=false;

        /* Initialize the formatters */
        nf = new DecimalFormat("#0.###");
        sciFormat = new DecimalFormat("0.###E0");
        intFormat = new DecimalFormat("#0");

        numEventsToWait = 1;
        numEventsToWaitInitial = 1;

        restoreInitialCompletion = true;
        restoreInitialStop = true;

        showPoints = true;
        connectPoints = true;

        lineWidth = 1;
        pointSize = 6;

        grid = true;
        
        // beamSizeFits and dataFits hold separate fit instances. dataFits also holds emittanceFit,
        // which is built with the default scraper device and which the Fit button copies rather
        // than changes.
        emittanceFitType = EmittanceFit.SIGMA2;
        beamSizeFits = new ArrayList<DataFit>();
        beamSizeFits.add(new EdgeGaussianBeamSizeFit());
        beamSizeFits.add(new EdgeUniformBeamSizeFit());
        dataFits = new ArrayList<DataFit>();
        dataFits.add(new EdgeGaussianBeamSizeFit());
        dataFits.add(new EdgeUniformBeamSizeFit());
        emittanceFit=new EmittanceFit(EmittanceFit.HORIZONTAL,emittanceFitType,scraperDevice);
        dataFits.add(emittanceFit);
        /* Setup the layout */
        getContentPane().setLayout(new BorderLayout());
        JPanel mainJPanel = new JPanel(new BorderLayout());
        getContentPane().add(mainJPanel);

        JPanel headerJPanel = new JPanel(new BorderLayout());
        mainJPanel.add(headerJPanel, BorderLayout.NORTH);

        JPanel headerLabelsJPanel = new JPanel();
        GridBagLayout headerGbl = new GridBagLayout();
        headerLabelsJPanel.setLayout(headerGbl);
        GridBagConstraints headerGbc = new GridBagConstraints();
        headerJPanel.add(headerLabelsJPanel, BorderLayout.CENTER);

        JPanel titleLabelJPanel = new JPanel();
        titleLabelJPanel.setLayout(new BorderLayout());

        JLabel titleLabel = new JLabel("PIP2IT Quad Emittance Scan");
        Font titleFont = titleLabel.getFont();
        titleLabel.setFont(titleFont.deriveFont(titleFont.getSize() + 6.0F));

        titleLabelJPanel.add(titleLabel, BorderLayout.CENTER);
        headerGbc.gridx = 0;
        headerGbc.gridy = 0;
        headerGbc.gridwidth = 1;
        headerGbc.anchor = GridBagConstraints.CENTER;
        headerGbc.anchor = GridBagConstraints.CENTER;
        headerGbl.setConstraints(titleLabelJPanel, headerGbc);
        headerLabelsJPanel.add(titleLabelJPanel);

        timeLabel = new JLabel("No Data Yet");
        headerGbc.gridx = 0;
        headerGbc.gridy = 1;
        headerGbc.gridwidth = 1;
        headerGbc.anchor = GridBagConstraints.CENTER;
        headerGbl.setConstraints(timeLabel, headerGbc);
        headerLabelsJPanel.add(timeLabel);

        JPanel centerJPanel = new JPanel(new BorderLayout());
        mainJPanel.add(centerJPanel, BorderLayout.CENTER);

        /******************************************************
         * Scan Definition Panel
         ******************************************************/
        JPanel scanDeviceJPanel = new JPanel();
        GridBagLayout scanDeviceGbl = new GridBagLayout();
        scanDeviceJPanel.setLayout(scanDeviceGbl);
        GridBagConstraints scanDeviceGbc = new GridBagConstraints();
        scanDeviceJPanel
                .setBorder(BorderFactory.createTitledBorder(BorderFactory
                        .createLineBorder(Color.blue), "Scan Definition",
                        TitledBorder.CENTER, TitledBorder.TOP));
        centerJPanel.add(scanDeviceJPanel, BorderLayout.NORTH);

        int row = 0;

        JPanel setupFileJPanel = new JPanel();
        scanDeviceGbc.gridx = 0;
        scanDeviceGbc.gridy = row;
        scanDeviceGbc.gridwidth = 4;
        scanDeviceGbc.anchor = GridBagConstraints.CENTER;
        scanDeviceGbl.setConstraints(setupFileJPanel, scanDeviceGbc);
        scanDeviceJPanel.add(setupFileJPanel);
        
        readSetupB=new JButton("Read Setup");
        readSetupB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // A local setupFile is declared here, so the field of the same name keeps its
                // start-up value.
                int setupFile = selectFile(DBSimpleFile.BY_FILE, false);
                readDB(setupFile);
            }
        });
        setupFileJPanel.add(readSetupB);
        writeSetupB=new JButton("Write Setup");
        writeSetupB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                int setupFile = selectFile(DBSimpleFile.BY_FILE, true);
                writeDB(setupFile, null, true);
            }
        });
        setupFileJPanel.add(writeSetupB);

        utilitySetupB=new JButton("Setup File Utility");
        utilitySetupB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                utilitySetupPopup.show(utilitySetupB, 0, 0);
            }
        });
        setupFileJPanel.add(utilitySetupB);

        utilitySetupPopup=new JPopupMenu();
        JMenuItem protectJMI=new JMenuItem("Protect File");
        protectJMI.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                int setupFile = selectFile(DBSimpleFile.BY_FILE, false);
                // A file number of zero or below is treated as no selection, and the action is
                // dropped.
                if (setupFile <= 0)
                    return;
                changeDBProtection(setupFile, true);
            }
        });
        utilitySetupPopup.add(protectJMI);
        JMenuItem unprotectJMI=new JMenuItem("UnProtect File");
        unprotectJMI.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                int setupFile = selectFile(DBSimpleFile.BY_FILE, false);
                if (setupFile <= 0)
                    return;
                changeDBProtection(setupFile, false);
            }
        });
        utilitySetupPopup.add(unprotectJMI);
        JMenuItem deleteFileJMI=new JMenuItem("Delete File");
        deleteFileJMI.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                int setupFile = selectFile(DBSimpleFile.BY_FILE, false);
                if (setupFile <= 0)
                    return;
                deleteDB(setupFile, true);
            }
        });
        utilitySetupPopup.add(deleteFileJMI);
        
        row++;

        // GridBagLayout stores its own copy of the constraints at each setConstraints call, which
        // is why scanDeviceGbc can be reused. Any anchor or width set for one cell carries over to
        // the next, so anchors are set back to EAST after each WEST or CENTER cell.
        scanDeviceGbc.anchor = GridBagConstraints.EAST;
        scanDeviceGbc.gridwidth = 1;

        JPanel quadJPanel = new JPanel();
        JLabel quadLabel = new JLabel("Quad Device:");

        quadDeviceTF = new JFormattedTextField(
	                                               new String(quadDevice));
        quadDeviceTF.setColumns(14);
        quadDeviceTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
        quadDeviceTF.addPropertyChangeListener("value",
                new PropertyChangeListener() {
                    @Override
                    public void propertyChange(PropertyChangeEvent evt) {
                        String temp = (String) quadDeviceTF.getValue();
                        String temp2 = temp.trim().toUpperCase();
                        // Blank or all-space input is a deliberate clear, not an error, and shows
                        // no message. The device and its setting name become empty, quadDeviceGood
                        // goes false and both quad data panels are hidden.
                        if (temp2.length() == 0) {
                            if (temp.length() != 0)
                                temp = temp2;
                            quadDevice = new String(temp);
                            quadDeviceSet = new String(temp);

                            quadScanDataReadPanel.setVisible(false);
                            quadScanDataSetPanel.setVisible(false);

                            quadDeviceTF.setValue(temp);
                            quadDeviceGood = false;

                            // A running scan is stopped through the Stop button, so the same
                            // handling runs as for a user click. setupDMQJobs then rebuilds its
                            // periodic and setting jobs for the changed device. This happens on
                            // every exit path of the listener, including the clearing ones.
                            if (doScanActive != null
                                    && doScanActive.getScanning())
                                stopButton.doClick();
                            setupDMQJobs.setupPeriodic();
                            setupDMQJobs.setupSetting();
                            return;
                        }
                        int errorFlag = 0;
                        // Names shorter than four characters are rejected before index 1 is
                        // touched. The rewrite below therefore never runs past the end of a short
                        // string, and a name like "Q1" is reported as illegal.
                        if (temp2.length() < 4) {
                            messageWindow.severe("Illegal Name", Color.RED);
                            errorFlag = 1;
                        } else {
                            StringBuffer quadD = new StringBuffer(temp2);
                            // The length check above guarantees that index 1 exists. Whatever
                            // character sits there is overwritten with ':' to form the reading
                            // name, so " z_cache2 " becomes "Z:CACHE2". The setting name is
                            // derived further down by putting '_' in the same place.
                            quadD.setCharAt(1, ':');
                            temp2 = quadD.toString();

                            // nameToDi decides whether the name is accepted. A result of 0 is
                            // treated as an unknown device and sends the name down the same path
                            // as a too-short one. Any other value makes the reading name the new
                            // quadDevice.
                            int val = nameToDi(temp2);
                            if (val != 0) {
                                quadDevice = new String(temp2);
                            } else {
                                errorFlag = 1;
                            }
                        }
                        // A rejected name, whether too short or unknown, is cleared exactly like
                        // blank input. quadDevice and quadDeviceSet are therefore never left
                        // holding a name that did not pass nameToDi.
                        if (errorFlag != 0) {
                            temp = new String("");
                            quadDevice = new String(temp);
                            quadDeviceGood = false;

                            quadScanDataReadPanel.setVisible(false);
                            quadScanDataSetPanel.setVisible(false);

                            quadDevice = new String(temp);
                            quadDeviceSet = new String(temp);
                            quadDeviceTF.setValue(temp);

                            if (doScanActive != null
                                    && doScanActive.getScanning())
                                stopButton.doClick();
                            setupDMQJobs.setupPeriodic();
                            setupDMQJobs.setupSetting();
                            return;
                        }

                        if (!temp.equals(temp2))
                            temp = temp2;
                        // When the typed text differs from the normalized name, setting the field
                        // value fires this listener once more. That second pass produces the same
                        // string, and setting an equal value fires no change event, so the
                        // re-entry stops after one round.
                        quadDeviceTF.setValue(temp);
                        quadDeviceGood = true;

                        quadScanDataReadLabel.setText(quadDevice + "(R): ");
                        quadScanDataReadPanel.setVisible(true);
                        quadScanDataSetLabel.setText(quadDevice + "(S): ");
                        quadScanDataSetPanel.setVisible(true);
                        StringBuffer quadSetBuffer = new StringBuffer(
                                quadDevice);
                        // The setting name is the reading name with '_' at index 1, so "Z:CACHE2"
                        // gives "Z_CACHE2". This is the same pairing as the defaults assigned in
                        // jbInit.
                        quadSetBuffer.setCharAt(1, '_');
                        quadDeviceSet = quadSetBuffer.toString();

                        if (doScanActive != null && doScanActive.getScanning())
                            stopButton.doClick();
                        setupDMQJobs.setupPeriodic();
                        setupDMQJobs.setupSetting();
                    }
                });

        quadLabel.setLabelFor(quadDeviceTF);
        quadJPanel.add(quadLabel);
        quadJPanel.add(quadDeviceTF);
        scanDeviceGbc.gridx = 0;
        scanDeviceGbc.gridy = row;
        scanDeviceGbc.gridwidth = 1;
        scanDeviceGbl.setConstraints(quadJPanel, scanDeviceGbc);
        scanDeviceJPanel.add(quadJPanel);

        // Quad Start
        JPanel quadStartJPanel = new JPanel();
        JLabel quadStartLabel = new JLabel("Quad Start (A):");
        quadStartTF = new JFormattedTextField(nf);
        quadStartTF.setColumns(10);
        // The initial value is set before the listener is attached, so no listener runs during
        // construction. This matters because these listeners write to fields such as quadPlotMinTF
        // that do not exist yet at this point; the same order is kept for every field and combo in
        // this method.
        quadStartTF.setValue(new Double(quadStart));
        quadStartLabel.setLabelFor(quadStartTF);
        quadStartTF.addPropertyChangeListener("value",
                new PropertyChangeListener() {

                    public void propertyChange(PropertyChangeEvent e) {
                        // Values in fields built on nf come from DecimalFormat parsing, which
                        // yields a Long for whole numbers and a Double otherwise. They are
                        // therefore read through Number rather than cast to one type.
                        quadStart = ((Number) quadStartTF.getValue())
                                .doubleValue();
                        // Setting the same value object again fires no change event, so this line
                        // does not loop back into the listener.
                        quadStartTF.setValue(quadStartTF.getValue());
                        // Changing the scan start also moves the plot minimum, and that field's
                        // own listener then updates quadPlotMin. Editing the plot minimum later
                        // does not change the start.
                        quadPlotMinTF.setValue(quadStart);
                    }
                });
        quadStartTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);

        quadStartJPanel.add(quadStartLabel);
        quadStartJPanel.add(quadStartTF);
        scanDeviceGbc.gridx = 1;
        scanDeviceGbc.gridy = row;
        scanDeviceGbc.gridwidth = 1;
        scanDeviceGbl.setConstraints(quadStartJPanel, scanDeviceGbc);
        scanDeviceJPanel.add(quadStartJPanel);

        // Quad Stop
        JPanel quadStopJPanel = new JPanel();
        JLabel quadStopLabel = new JLabel("Quad Stop (A):");
        quadStopTF = new JFormattedTextField(nf);
        quadStopTF.setColumns(10);
        quadStopTF.setValue(new Double(quadStop));
        quadStopLabel.setLabelFor(quadStopTF);
        quadStopTF.addPropertyChangeListener("value",
                new PropertyChangeListener() {

                    public void propertyChange(PropertyChangeEvent e) {
                        quadStop = ((Number) quadStopTF.getValue())
                                .doubleValue();
                        quadStopTF.setValue(quadStopTF.getValue());
                        // The scan stop likewise drives the plot maximum, in one direction only.
                        quadPlotMaxTF.setValue(quadStop);
                    }
                });
        quadStopTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);

        quadStopJPanel.add(quadStopLabel);
        quadStopJPanel.add(quadStopTF);
        scanDeviceGbc.gridx = 2;
        scanDeviceGbc.gridy = row;
        scanDeviceGbc.gridwidth = 1;
        scanDeviceGbl.setConstraints(quadStopJPanel, scanDeviceGbc);
        scanDeviceJPanel.add(quadStopJPanel);

        // Quad Step Size
        JPanel quadStepSizeJPanel = new JPanel();
        JLabel quadStepSizeLabel = new JLabel("Quad Stepsize (A):");
        quadStepSizeTF = new JFormattedTextField(nf);
        quadStepSizeTF.setColumns(10);
        quadStepSizeTF.setValue(new Double(quadStepSize));
        quadStepSizeLabel.setLabelFor(quadStepSizeTF);
        quadStepSizeTF.addPropertyChangeListener("value",
                new PropertyChangeListener() {

                    public void propertyChange(PropertyChangeEvent e) {
                        quadStepSize = ((Number) quadStepSizeTF.getValue())
                                .doubleValue();
                        // The step keeps its sign but its size is held to at least 0.1. For
                        // example, 0.05 becomes 0.1, -0.02 becomes -0.1 and 0 becomes 0.1, so a
                        // zero step is never stored.
                        if (quadStepSize >= 0) {
                            if (quadStepSize < .1)
                                quadStepSize = .1;
                        } else {
                            if (quadStepSize > -.1)
                                quadStepSize = -.1;
                        }
                        // A whole number typed into an nf field parses as a Long, but a Double is
                        // stored here. Because the two are unequal, the listener runs once more;
                        // that second pass sees an equal value and fires nothing further.
                        quadStepSizeTF.setValue(quadStepSize);
                    }
                });
        quadStepSizeTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);

        quadStepSizeJPanel.add(quadStepSizeLabel);
        quadStepSizeJPanel.add(quadStepSizeTF);
        scanDeviceGbc.gridx = 3;
        scanDeviceGbc.gridy = row;
        scanDeviceGbc.gridwidth = 1;
        scanDeviceGbl.setConstraints(quadStepSizeJPanel, scanDeviceGbc);
        scanDeviceJPanel.add(quadStepSizeJPanel);

        row++;

        // Quad Plot Min
        JPanel quadPlotMinJPanel = new JPanel();
        JLabel quadPlotMinLabel = new JLabel("Quad Plot Min:");
        quadPlotMinTF = new JFormattedTextField(nf);
        quadPlotMinTF.setColumns(10);
        quadPlotMinTF.setValue(new Double(quadPlotMin));
        quadPlotMinLabel.setLabelFor(quadPlotMinTF);
        quadPlotMinTF.addPropertyChangeListener("value",
                new PropertyChangeListener() {

                    public void propertyChange(PropertyChangeEvent e) {
                        quadPlotMin = ((Number) quadPlotMinTF.getValue())
                                .doubleValue();
                        quadPlotMinTF.setValue(quadPlotMinTF.getValue());
                    }
                });
        quadPlotMinTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);

        quadPlotMinJPanel.add(quadPlotMinLabel);
        quadPlotMinJPanel.add(quadPlotMinTF);
        scanDeviceGbc.gridx = 0;
        scanDeviceGbc.gridy = row;
        scanDeviceGbc.gridwidth = 1;
        scanDeviceGbl.setConstraints(quadPlotMinJPanel, scanDeviceGbc);
        scanDeviceJPanel.add(quadPlotMinJPanel);

        // Quad Plot Max
        JPanel quadPlotMaxJPanel = new JPanel();
        JLabel quadPlotMaxLabel = new JLabel("Quad Plot Max:");
        quadPlotMaxTF = new JFormattedTextField(nf);
        quadPlotMaxTF.setColumns(10);
        quadPlotMaxTF.setValue(new Double(quadPlotMax));
        quadPlotMaxLabel.setLabelFor(quadPlotMaxTF);
        quadPlotMaxTF.addPropertyChangeListener("value",
                new PropertyChangeListener() {

                    public void propertyChange(PropertyChangeEvent e) {
                        quadPlotMax = ((Number) quadPlotMaxTF.getValue())
                                .doubleValue();
                        quadPlotMaxTF.setValue(quadPlotMaxTF.getValue());
                    }
                });
        quadPlotMaxTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);

        quadPlotMaxJPanel.add(quadPlotMaxLabel);
        quadPlotMaxJPanel.add(quadPlotMaxTF);
        scanDeviceGbc.gridx = 1;
        scanDeviceGbc.gridy = row;
        scanDeviceGbc.gridwidth = 1;
        scanDeviceGbl.setConstraints(quadPlotMaxJPanel, scanDeviceGbc);
        scanDeviceJPanel.add(quadPlotMaxJPanel);

        // BeamSize Plot Min
        JPanel beamSizePlotMinJPanel = new JPanel();
        JLabel beamSizePlotMinLabel = new JLabel("Beam Size Plot Min:");
        beamSizePlotMinTF = new JFormattedTextField(nf);
        beamSizePlotMinTF.setColumns(10);
        beamSizePlotMinTF.setValue(new Double(beamSizePlotMin));
        beamSizePlotMinLabel.setLabelFor(beamSizePlotMinTF);
        beamSizePlotMinTF.addPropertyChangeListener("value",
                new PropertyChangeListener() {

                    public void propertyChange(PropertyChangeEvent e) {
                        beamSizePlotMin = ((Number) beamSizePlotMinTF.getValue())
                                .doubleValue();
                        beamSizePlotMinTF.setValue(beamSizePlotMinTF
                                .getValue());
                    }
                });
        beamSizePlotMinTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);

        beamSizePlotMinJPanel.add(beamSizePlotMinLabel);
        beamSizePlotMinJPanel.add(beamSizePlotMinTF);
        scanDeviceGbc.gridx = 2;
        scanDeviceGbc.gridy = row;
        scanDeviceGbc.gridwidth = 1;
        scanDeviceGbl.setConstraints(beamSizePlotMinJPanel, scanDeviceGbc);
        scanDeviceJPanel.add(beamSizePlotMinJPanel);

        // BeamSize Plot Max
        JPanel beamSizePlotMaxJPanel = new JPanel();
        JLabel beamSizePlotMaxLabel = new JLabel("Beam Size Plot Max:");
        beamSizePlotMaxTF = new JFormattedTextField(nf);
        beamSizePlotMaxTF.setColumns(10);
        beamSizePlotMaxTF.setValue(new Double(beamSizePlotMax));
        beamSizePlotMaxLabel.setLabelFor(beamSizePlotMaxTF);
        beamSizePlotMaxTF.addPropertyChangeListener("value",
                new PropertyChangeListener() {

                    public void propertyChange(PropertyChangeEvent e) {
                        beamSizePlotMax = ((Number) beamSizePlotMaxTF.getValue())
                                .doubleValue();
                        beamSizePlotMaxTF.setValue(beamSizePlotMaxTF
                                .getValue());
                    }
                });
        beamSizePlotMaxTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);

        beamSizePlotMaxJPanel.add(beamSizePlotMaxLabel);
        beamSizePlotMaxJPanel.add(beamSizePlotMaxTF);
        scanDeviceGbc.gridx = 3;
        scanDeviceGbc.gridy = row;
        scanDeviceGbc.gridwidth = 1;
        scanDeviceGbl.setConstraints(beamSizePlotMaxJPanel, scanDeviceGbc);
        scanDeviceJPanel.add(beamSizePlotMaxJPanel);

        row++;
        scanDeviceGbc.anchor = GridBagConstraints.EAST;

        JPanel sCADeviceJPanel = new JPanel();
        JLabel sCADeviceLabel = new JLabel("Scraper Device:");
        scraperDeviceTF = new JFormattedTextField(
	                                                  new String(scraperDevice));
        scraperDeviceTF.setColumns(14);
        scraperDeviceTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
        scraperDeviceTF.addPropertyChangeListener("value",
                new PropertyChangeListener() {
                    @Override
                    public void propertyChange(PropertyChangeEvent evt) {
                        String temp = (String) scraperDeviceTF.getValue();
                        String temp2 = temp.trim().toUpperCase();

                        if (temp2.length() == 0) {
                            if (temp.length() != 0)
                                temp = temp2;
                            scraperDevice = new String(temp);
                            scraperDeviceSet = new String(temp);
                            // The position reset and step countdown names only make sense for a
                            // validated scraper. They are set to null whenever the scraper is
                            // cleared or rejected, so later code must allow for null here.
                            scraperDevicePositionReset = null;
                            scraperDeviceStepCountDown = null;

                            scraperScanDataPanel.setVisible(false);

                            scraperDeviceTF.setValue(temp);
                            scraperDeviceGood = false;

                            if (doScanActive != null
                                    && doScanActive.getScanning())
                                stopButton.doClick();
                            setupDMQJobs.setupPeriodic();
                            setupDMQJobs.setupSetting();
                            return;
                        }

                        int errorFlag = 0;
                        if (temp2.length() < 4) {
                            messageWindow.severe("Illegal Name", Color.RED);
                            errorFlag = 1;
                        } else {
                            StringBuffer scraperD = new StringBuffer(temp2);
                            scraperD.setCharAt(1, ':');
                            temp2 = scraperD.toString();

                            int val = nameToDi(temp2);
                            if (val != 0) {
                                scraperDevice = new String(temp2);
                            } else {
                                errorFlag = 1;
                            }
                        }

                        if (errorFlag != 0) {
                            temp = new String("");
                            scraperDevice = new String(temp);
                            scraperDeviceGood = false;

                            scraperScanDataPanel.setVisible(false);

                            scraperDevice = new String(temp);
                            scraperDeviceSet = new String(temp);
                            scraperDevicePositionReset = null;
                            scraperDeviceStepCountDown = null;

                            scraperDeviceTF.setValue(temp);

                            if (doScanActive != null
                                    && doScanActive.getScanning())
                                stopButton.doClick();
                            setupDMQJobs.setupPeriodic();
                            setupDMQJobs.setupSetting();
                            return;
                        }

                        if (!temp.equals(temp2))
                            temp = temp2;
                        scraperDeviceTF.setValue(temp);

                        scraperDeviceGood = true;

                        scraperScanDataLabel.setText(scraperDevice + ": ");
                        scraperScanDataPanel.setVisible(true);

                        StringBuffer scraperSetBuffer = new StringBuffer(
                                scraperDevice);
                        scraperSetBuffer.setCharAt(1, '_');
                        scraperDeviceSet = scraperSetBuffer.toString();

                        // Both auxiliary devices are looked up by the reading name. A name missing
                        // from either table leaves that field null, which is the same state the
                        // blank and error paths set. The result is printed so the lookup can be
                        // checked.
                        scraperDevicePositionReset = resetPositionDeviceHt.get(scraperDevice);
                        scraperDeviceStepCountDown = stepCountDownDeviceHt.get(scraperDevice);

                        if (scraperDevicePositionReset == null)
                            System.out.println("Position Reset Device is null");
                        else
                            System.out.println("Position Reset Device is "+scraperDevicePositionReset);

                        if (scraperDeviceStepCountDown == null)
                            System.out.println("Step Count Down Device is null");
                        else
                            System.out.println("Step Count Down Device is "+scraperDeviceStepCountDown);

                        if (doScanActive != null && doScanActive.getScanning())
                            stopButton.doClick();
                        setupDMQJobs.setupPeriodic();
                        setupDMQJobs.setupSetting();
                    }
                });

        sCADeviceLabel.setLabelFor(scraperDeviceTF);
        sCADeviceJPanel.add(sCADeviceLabel);
        sCADeviceJPanel.add(scraperDeviceTF);
        scanDeviceGbc.gridx = 0;
        scanDeviceGbc.gridy = row;
        scanDeviceGbc.gridwidth = 1;
        scanDeviceGbl.setConstraints(sCADeviceJPanel, scanDeviceGbc);
        scanDeviceJPanel.add(sCADeviceJPanel);

        // Scraper Start
        JPanel scraperStartJPanel = new JPanel();
        JLabel scraperStartLabel = new JLabel("Scraper Start (mm):");
        scraperStartTF = new JFormattedTextField(nf);
        scraperStartTF.setColumns(10);
        scraperStartTF.setValue(new Double(scraperStart));
        scraperStartLabel.setLabelFor(scraperStartTF);
        scraperStartTF.addPropertyChangeListener("value",
                new PropertyChangeListener() {

                    public void propertyChange(PropertyChangeEvent e) {
                        scraperStart = ((Number) scraperStartTF.getValue())
                                .doubleValue();
                        scraperStartTF.setValue(scraperStartTF.getValue());
                        // The scraper start drives the scraper plot minimum, in the same one-way
                        // manner as the quad fields.
                        scraperPlotMinTF.setValue(scraperStart);
                    }
                });
        scraperStartTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);

        scraperStartJPanel.add(scraperStartLabel);
        scraperStartJPanel.add(scraperStartTF);
        scanDeviceGbc.gridx = 1;
        scanDeviceGbc.gridy = row;
        scanDeviceGbc.gridwidth = 1;
        scanDeviceGbl.setConstraints(scraperStartJPanel, scanDeviceGbc);
        scanDeviceJPanel.add(scraperStartJPanel);

        // Scraper Stop
        JPanel scraperStopJPanel = new JPanel();
        JLabel scraperStopLabel = new JLabel("Scraper Stop (mm):");
        scraperStopTF = new JFormattedTextField(nf);
        scraperStopTF.setColumns(10);
        scraperStopTF.setValue(new Double(scraperStop));
        scraperStopLabel.setLabelFor(scraperStopTF);
        scraperStopTF.addPropertyChangeListener("value",
                new PropertyChangeListener() {

                    public void propertyChange(PropertyChangeEvent e) {
                        scraperStop = ((Number) scraperStopTF.getValue())
                                .doubleValue();
                        scraperStopTF.setValue(scraperStopTF.getValue());
                        // The scraper stop drives the scraper plot maximum in the same one-way
                        // manner.
                        scraperPlotMaxTF.setValue(scraperStop);
                    }
                });
        scraperStopTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);

        scraperStopJPanel.add(scraperStopLabel);
        scraperStopJPanel.add(scraperStopTF);
        scanDeviceGbc.gridx = 2;
        scanDeviceGbc.gridy = row;
        scanDeviceGbc.gridwidth = 1;
        scanDeviceGbl.setConstraints(scraperStopJPanel, scanDeviceGbc);
        scanDeviceJPanel.add(scraperStopJPanel);

        // Scraper Step Size
        JPanel scraperStepSizeJPanel = new JPanel();
        JLabel scraperStepSizeLabel = new JLabel("Scraper Stepsize (mm):");
        scraperStepSizeTF = new JFormattedTextField(nf);
        scraperStepSizeTF.setColumns(10);
        scraperStepSizeTF.setValue(new Double(scraperStepSize));
        scraperStepSizeLabel.setLabelFor(scraperStepSizeTF);
        scraperStepSizeTF.addPropertyChangeListener("value",
                new PropertyChangeListener() {

                    public void propertyChange(PropertyChangeEvent e) {
                        scraperStepSize = ((Number) scraperStepSizeTF.getValue())
                                .doubleValue();

                        // Same rule as the quad step: the sign is kept and the size is at least
                        // 0.1 mm, so -0.05 is stored as -0.1.
                        if (scraperStepSize >= 0) {
                            if (scraperStepSize < .1)
                                scraperStepSize = .1;
                        } else {
                            if (scraperStepSize > -.1)
                                scraperStepSize = -.1;
                        }
                        scraperStepSizeTF.setValue(scraperStepSize);
                    }
                });
        scraperStepSizeTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);

        scraperStepSizeJPanel.add(scraperStepSizeLabel);
        scraperStepSizeJPanel.add(scraperStepSizeTF);
        scanDeviceGbc.gridx = 3;
        scanDeviceGbc.gridy = row;
        scanDeviceGbc.gridwidth = 1;
        scanDeviceGbl.setConstraints(scraperStepSizeJPanel, scanDeviceGbc);
        scanDeviceJPanel.add(scraperStepSizeJPanel);

        row++;

        // Scraper Plane
        JPanel scraperPlaneJPanel = new JPanel();
        JLabel scraperPlaneLabel = new JLabel("Scraper Plane");

        scraperPlaneCB = new JComboBox();
        scraperPlaneCB.addItem("Horizontal");
        scraperPlaneCB.addItem("Vertical");
        int temp = 0;
        // Only VERTICAL opens on index 1; every other plane value shows Horizontal.
        if (scraperPlane == EmittanceFit.VERTICAL)
            temp = 1;
        scraperPlaneCB.setSelectedIndex(temp);
        scraperPlaneCB.setBackground(Color.white);
        scraperPlaneCB.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                String str = (String) scraperPlaneCB.getSelectedItem();
                // HORIZONTAL is assigned first so that unexpected item text still leaves a defined
                // plane.
                scraperPlane = EmittanceFit.HORIZONTAL;
                if (str.equals("Horizontal"))
                    scraperPlane = EmittanceFit.HORIZONTAL;

                if (str.equals("Vertical"))
                    scraperPlane = EmittanceFit.VERTICAL;

            }
        });

        scraperPlaneLabel.setLabelFor(scraperPlaneCB);
        scraperPlaneJPanel.add(scraperPlaneLabel);
        scraperPlaneJPanel.add(scraperPlaneCB);
        scanDeviceGbc.gridx = 0;
        scanDeviceGbc.gridy = row;
        scanDeviceGbc.gridwidth = 1;
        scanDeviceGbl.setConstraints(scraperPlaneJPanel, scanDeviceGbc);
        scanDeviceJPanel.add(scraperPlaneJPanel);

        // Scraper Plot Min
        JPanel scraperPlotMinJPanel = new JPanel();
        JLabel scraperPlotMinLabel = new JLabel("Scraper Plot Min:");
        scraperPlotMinTF = new JFormattedTextField(nf);
        scraperPlotMinTF.setColumns(10);
        scraperPlotMinTF.setValue(new Double(scraperPlotMin));
        scraperPlotMinLabel.setLabelFor(scraperPlotMinTF);
        scraperPlotMinTF.addPropertyChangeListener("value",
                new PropertyChangeListener() {

                    public void propertyChange(PropertyChangeEvent e) {
                        scraperPlotMin = ((Number) scraperPlotMinTF.getValue())
                                .doubleValue();
                        scraperPlotMinTF.setValue(scraperPlotMinTF.getValue());
                    }
                });
        scraperPlotMinTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);

        scraperPlotMinJPanel.add(scraperPlotMinLabel);
        scraperPlotMinJPanel.add(scraperPlotMinTF);
        scanDeviceGbc.gridx = 1;
        scanDeviceGbc.gridy = row;
        scanDeviceGbc.gridwidth = 1;
        scanDeviceGbl.setConstraints(scraperPlotMinJPanel, scanDeviceGbc);
        scanDeviceJPanel.add(scraperPlotMinJPanel);

        // Scraper Plot Max
        JPanel scraperPlotMaxJPanel = new JPanel();
        JLabel scraperPlotMaxLabel = new JLabel("Scraper Plot Max:");
        scraperPlotMaxTF = new JFormattedTextField(nf);
        scraperPlotMaxTF.setColumns(10);
        scraperPlotMaxTF.setValue(new Double(scraperPlotMax));
        scraperPlotMaxLabel.setLabelFor(scraperPlotMaxTF);
        scraperPlotMaxTF.addPropertyChangeListener("value",
                new PropertyChangeListener() {

                    public void propertyChange(PropertyChangeEvent e) {
                        scraperPlotMax = ((Number) scraperPlotMaxTF.getValue())
                                .doubleValue();
                        scraperPlotMaxTF.setValue(scraperPlotMaxTF.getValue());
                    }
                });
        scraperPlotMaxTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);

        scraperPlotMaxJPanel.add(scraperPlotMaxLabel);
        scraperPlotMaxJPanel.add(scraperPlotMaxTF);
        scanDeviceGbc.gridx = 2;
        scanDeviceGbc.gridy = row;
        scanDeviceGbc.gridwidth = 1;
        scanDeviceGbl.setConstraints(scraperPlotMaxJPanel, scanDeviceGbc);
        scanDeviceJPanel.add(scraperPlotMaxJPanel);

        resetPositionCB = new JCheckBox("<html>Reset Position on <br>Start if at Limit");
        resetPositionCB.setSelected(resetPosition);
        resetPositionCB.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                resetPosition = resetPositionCB.isSelected();
            }
        });
        scanDeviceGbc.gridx = 3;
        scanDeviceGbc.gridy = row;
        scanDeviceGbc.anchor = GridBagConstraints.CENTER;
        scanDeviceGbc.gridwidth = 1;
        scanDeviceGbl.setConstraints(resetPositionCB, scanDeviceGbc);
        scanDeviceJPanel.add(resetPositionCB);
        scanDeviceGbc.anchor = GridBagConstraints.EAST;

        row++;
        measurementDeviceTF=new JFormattedTextField[maxMeasurementDevices];
        measurementMinTF=new JFormattedTextField[maxMeasurementDevices];
        measurementMaxTF=new JFormattedTextField[maxMeasurementDevices];
        for (int ii=0; ii<maxMeasurementDevices; ii++) {

            // Measurement device
            JPanel measurementDeviceJPanel = new JPanel();
            JLabel measurementDeviceLabel = new JLabel("Measurement Device "+(ii+1)+":");
            measurementDeviceTF[ii] = new JFormattedTextField(
	                                                                  new String(measurementDevice[ii]));
            // The text field keeps showing "FAKE", while the stored name gains the device number,
            // giving "FAKE1" for the first device. The scan data label further down is built from
            // the stored name.
            if (measurementDevice[ii].equals("FAKE")) measurementDevice[ii]=new String(measurementDevice[ii]+(ii+1));
            measurementDeviceTF[ii].setColumns(14);
            measurementDeviceTF[ii].setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
            measurementDeviceTF[ii].addPropertyChangeListener("value",
                    new MeasurementDeviceTFPropListener(ii));

            measurementDeviceLabel.setLabelFor(measurementDeviceTF[ii]);
            measurementDeviceJPanel.add(measurementDeviceLabel);
            measurementDeviceJPanel.add(measurementDeviceTF[ii]);
            scanDeviceGbc.gridx = 0;
            scanDeviceGbc.gridy = row;
            scanDeviceGbc.gridwidth = 1;
            scanDeviceGbl.setConstraints(measurementDeviceJPanel, scanDeviceGbc);
            scanDeviceJPanel.add(measurementDeviceJPanel);

            // Measurement Min
            JPanel measurementMinJPanel = new JPanel();
            JLabel measurementMinLabel = new JLabel("Measurement Min "+(ii+1)+":");
            measurementMinTF[ii] = new JFormattedTextField(nf);
            measurementMinTF[ii].setColumns(10);
            measurementMinTF[ii].setValue(new Double(measurementMin[ii]));
            measurementMinLabel.setLabelFor(measurementMinTF[ii]);
            measurementMinTF[ii].addPropertyChangeListener("value",
                    new MeasurementMinTFPropListener(ii));
            measurementMinTF[ii].setFocusLostBehavior(
                    JFormattedTextField.COMMIT_OR_REVERT);

            measurementMinJPanel.add(measurementMinLabel);
            measurementMinJPanel.add(measurementMinTF[ii]);
            scanDeviceGbc.gridx = 1;
            scanDeviceGbc.gridy = row;
            scanDeviceGbc.gridwidth = 1;
            scanDeviceGbl.setConstraints(measurementMinJPanel, scanDeviceGbc);
            scanDeviceJPanel.add(measurementMinJPanel);

            // Measurement Max
            JPanel measurementMaxJPanel = new JPanel();
            JLabel measurementMaxLabel = new JLabel("Measurement Max "+(ii+1)+":");
            measurementMaxTF[ii] = new JFormattedTextField(nf);
            measurementMaxTF[ii].setColumns(10);
            measurementMaxTF[ii].setValue(new Double(measurementMax[ii]));
            measurementMaxLabel.setLabelFor(measurementMaxTF[ii]);
            measurementMaxTF[ii].addPropertyChangeListener("value",
                    new MeasurementMaxTFPropListener(ii));
            measurementMaxTF[ii].setFocusLostBehavior(
                    JFormattedTextField.COMMIT_OR_REVERT);

            measurementMaxJPanel.add(measurementMaxLabel);
            measurementMaxJPanel.add(measurementMaxTF[ii]);
            scanDeviceGbc.gridx = 2;
            scanDeviceGbc.gridy = row;
            scanDeviceGbc.gridwidth = 1;
            scanDeviceGbl.setConstraints(measurementMaxJPanel, scanDeviceGbc);
            scanDeviceJPanel.add(measurementMaxJPanel);

            // One averaging count is shared by all measurement devices, so its field appears only
            // in the first device's row.
            if (ii==0) {
                JPanel numMeasurementAverageJPanel = new JPanel();
                JLabel numMeasurementAverageLabel = new JLabel("Number to Average:");
                numMeasurementAverageTF = new JFormattedTextField(new
                        Integer(numMeasurementAverage));
                numMeasurementAverageTF.setColumns(4);
                numMeasurementAverageTF.setValue(new Integer(numMeasurementAverage));
                numMeasurementAverageLabel.setLabelFor(numMeasurementAverageTF);
                numMeasurementAverageTF.addPropertyChangeListener("value",
                        new PropertyChangeListener() {

                            public void propertyChange(PropertyChangeEvent e) {
                                numMeasurementAverage = ((Number) numMeasurementAverageTF.getValue())
                                        .intValue();
                                // Averaging counts of zero or below become 1, so
                                // numMeasurementAverage never drops below 1 through this field.
                                if (numMeasurementAverage <= 0)
                                    numMeasurementAverage = 1;
                                numMeasurementAverageTF
                                        .setValue(new Integer(numMeasurementAverage));
                            }
                        });
                numMeasurementAverageTF
                .setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);


                numMeasurementAverageJPanel.add(numMeasurementAverageLabel);
                numMeasurementAverageJPanel.add(numMeasurementAverageTF);
                scanDeviceGbc.anchor = GridBagConstraints.WEST;
                scanDeviceGbc.gridx = 3;
                scanDeviceGbc.gridy = row;
                scanDeviceGbc.gridwidth = 1;
                scanDeviceGbl
                .setConstraints(numMeasurementAverageJPanel, scanDeviceGbc);
                scanDeviceJPanel.add(numMeasurementAverageJPanel);
                scanDeviceGbc.anchor = GridBagConstraints.EAST;
            }

            row++;

        }

        // Monitor device
        JPanel monitorDeviceJPanel = new JPanel();
        JLabel monitorDeviceLabel = new JLabel("Monitor Device:");
        monitorDeviceTF = new JFormattedTextField(
	                                                  new String(monitorDevice));
        monitorDeviceTF.setColumns(14);
        monitorDeviceTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
        monitorDeviceTF.addPropertyChangeListener("value",
                new PropertyChangeListener() {
                    @Override
                    public void propertyChange(PropertyChangeEvent evt) {
                        String temp = (String) monitorDeviceTF.getValue();
                        String temp2 = temp.trim().toUpperCase();
                        if (temp2.length() == 0) {
                            if (temp.length() != 0)
                                temp = temp2;
                            monitorFlag=false;
                            monitorScanDataPanel.setVisible(false);

                            monitorDevice=temp;
                            monitorDeviceTF.setValue(temp);

                            if (doScanActive != null
                                    && doScanActive.getScanning())
                                stopButton.doClick();
                            // The monitor only takes part in the event job, so a change here
                            // rebuilds just that job. The quad and scraper fields, by contrast,
                            // rebuild the periodic and setting jobs.
                            setupDMQJobs.setupEvent();

                            return;
                        }
                        int errorFlag = 0;
                        if (temp2.length() < 4) {
                            messageWindow.severe("Illegal Name", Color.RED);
                            errorFlag = 1;
                        } else {
                            StringBuffer monitorD = new StringBuffer(temp2);
                            monitorD.setCharAt(1, ':');
                            temp2 = monitorD.toString();

                            int val = nameToDi(temp2);

                            if (val != 0) {
                                monitorDevice=temp2;
                            } else {
                                errorFlag = 1;
                            }
                        }
                        if (errorFlag != 0) {
                            monitorDevice = new String("");
                            monitorFlag=false;
                        	temp=new String(monitorDevice);

                            monitorScanDataPanel.setVisible(false);

                            monitorDeviceTF.setValue(temp);

                            if (doScanActive != null
                                    && doScanActive.getScanning())
                                stopButton.doClick();
                            setupDMQJobs.setupEvent();
                            return;
                        }
                        if (!temp.equals(temp2))
                            temp = temp2;	
                        
                        // monitorFlag becomes true only after a name has passed nameToDi. Both
                        // clearing paths above set it false and hide the monitor data panel.
                        monitorFlag=true;
                        monitorDeviceTF.setValue(temp);

                        monitorScanDataLabel.setText(monitorDevice + ":");
                        monitorScanDataPanel.setVisible(true);

                        if (doScanActive != null && doScanActive.getScanning())
                            stopButton.doClick();
                        setupDMQJobs.setupEvent();
                    }
                });
        monitorDeviceLabel.setLabelFor(monitorDeviceTF);
        monitorDeviceJPanel.add(monitorDeviceLabel);
        monitorDeviceJPanel.add(monitorDeviceTF);
        scanDeviceGbc.gridx = 0;
        scanDeviceGbc.gridy = row;
        scanDeviceGbc.gridwidth = 1;
        scanDeviceGbl.setConstraints(monitorDeviceJPanel, scanDeviceGbc);
        scanDeviceJPanel.add(monitorDeviceJPanel);

        // Monitor Min
        JPanel monitorMinJPanel = new JPanel();
        JLabel monitorMinLabel = new JLabel("Monitor Min:");
        monitorMinTF = new JFormattedTextField(nf);
        monitorMinTF.setColumns(10);
        monitorMinTF.setValue(new Double(monitorMin));
        monitorMinLabel.setLabelFor(monitorMinTF);
        monitorMinTF.addPropertyChangeListener("value",
                new PropertyChangeListener() {

                    public void propertyChange(PropertyChangeEvent e) {
                        monitorMin = ((Number) monitorMinTF.getValue())
                                .doubleValue();
                        monitorMinTF.setValue(monitorMinTF.getValue());
                    }
                });
        monitorMinTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);

        monitorMinJPanel.add(monitorMinLabel);
        monitorMinJPanel.add(monitorMinTF);
        scanDeviceGbc.gridx = 1;
        scanDeviceGbc.gridy = row;
        scanDeviceGbc.gridwidth = 1;
        scanDeviceGbl.setConstraints(monitorMinJPanel, scanDeviceGbc);
        scanDeviceJPanel.add(monitorMinJPanel);

        // Monitor Max
        JPanel monitorMaxJPanel = new JPanel();
        JLabel monitorMaxLabel = new JLabel("Monitor Max:");
        monitorMaxTF = new JFormattedTextField(nf);
        monitorMaxTF.setColumns(10);
        monitorMaxTF.setValue(new Double(monitorMax));
        monitorMaxLabel.setLabelFor(monitorMaxTF);
        monitorMaxTF.addPropertyChangeListener("value",
                new PropertyChangeListener() {

                    public void propertyChange(PropertyChangeEvent e) {
                        monitorMax = ((Number) monitorMaxTF.getValue())
                                .doubleValue();
                        monitorMaxTF.setValue(monitorMaxTF.getValue());
                    }
                });
        monitorMaxTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);

        monitorMaxJPanel.add(monitorMaxLabel);
        monitorMaxJPanel.add(monitorMaxTF);
        scanDeviceGbc.gridx = 2;
        scanDeviceGbc.gridy = row;
        scanDeviceGbc.gridwidth = 1;
        scanDeviceGbl.setConstraints(monitorMaxJPanel, scanDeviceGbc);
        scanDeviceJPanel.add(monitorMaxJPanel);

        // Monitor Type
        JPanel monitorTypeJPanel = new JPanel();
        JLabel monitorTypeLabel = new JLabel("Monitor Type:");

        monitorTypeCB = new JComboBox();
        monitorTypeCB.addItem("Stop Scan");
        monitorTypeCB.addItem("Bad Point");
        // monitorType is the combo index, where 0 is Stop Scan and 1 is Bad Point. The order of
        // the items therefore defines the stored value.
        monitorTypeCB.setSelectedIndex(monitorType);
        monitorTypeCB.setBackground(Color.white);
        monitorTypeCB.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                monitorType = monitorTypeCB.getSelectedIndex();
            }
        });

        monitorTypeLabel.setLabelFor(monitorTypeCB);
        monitorTypeJPanel.add(monitorTypeLabel);
        monitorTypeJPanel.add(monitorTypeCB);
        scanDeviceGbc.anchor = GridBagConstraints.WEST;
        scanDeviceGbc.gridx = 3;
        scanDeviceGbc.gridy = row;
        scanDeviceGbc.gridwidth = 1;
        scanDeviceGbl.setConstraints(monitorTypeJPanel, scanDeviceGbc);
        scanDeviceJPanel.add(monitorTypeJPanel);
        scanDeviceGbc.anchor = GridBagConstraints.EAST;

        row++;
        restoreInitialCompletionCB = new JCheckBox("<html>Restore Initial Settings <br>at Completion");
        restoreInitialCompletionCB.setSelected(restoreInitialCompletion);
        restoreInitialCompletionCB.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                restoreInitialCompletion = restoreInitialCompletionCB.isSelected();
            }
        });
        scanDeviceGbc.gridx = 0;
        scanDeviceGbc.gridy = row;
        scanDeviceGbc.gridwidth = 1;
        scanDeviceGbl.setConstraints(restoreInitialCompletionCB, scanDeviceGbc);
        scanDeviceJPanel.add(restoreInitialCompletionCB);

        // Controls
        JPanel controlsJPanel = new JPanel();
        JLabel controlsLabel = new JLabel("Data Wait (Events):");
        numEventsToWaitTF = new JFormattedTextField(new Integer(
                numEventsToWait));
        numEventsToWaitTF.setColumns(4);
        controlsLabel.setLabelFor(numEventsToWaitTF);
        numEventsToWaitTF.addPropertyChangeListener("value",
                new PropertyChangeListener() {

                    public void propertyChange(PropertyChangeEvent e) {
                        numEventsToWait = ((Number) numEventsToWaitTF.getValue()).intValue();
                        // A field built from an Integer commits Integer values, and this cast
                        // relies on that. A value below 1 is replaced by 1, so 0 or -3 are stored
                        // as 1.
                        Integer waitValue = (Integer) numEventsToWaitTF.getValue();
                        if (numEventsToWait < 1) {
                            numEventsToWait = 1;
                            waitValue = new Integer(numEventsToWait);
                        }

                        numEventsToWaitTF.setValue(waitValue);
                    }
                });
        numEventsToWaitTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);

        controlsJPanel.add(controlsLabel);
        controlsJPanel.add(numEventsToWaitTF);
        scanDeviceGbc.gridx = 1;
        scanDeviceGbc.gridy = row;
        scanDeviceGbc.gridwidth = 1;
        scanDeviceGbl.setConstraints(controlsJPanel, scanDeviceGbc);
        scanDeviceJPanel.add(controlsJPanel);

        // Controls
        JPanel controls2JPanel = new JPanel();
        JLabel controls2Label = new JLabel("Initial Wait (Events):");
        numEventsToWaitInitialTF = new JFormattedTextField(new Integer(
                numEventsToWaitInitial));
        numEventsToWaitInitialTF.setColumns(4);
        controls2Label.setLabelFor(numEventsToWaitInitialTF);
        numEventsToWaitInitialTF.addPropertyChangeListener("value",
                new PropertyChangeListener() {

                    public void propertyChange(PropertyChangeEvent e) {
                        numEventsToWaitInitial = ((Number) numEventsToWaitInitialTF.getValue()).intValue();
                        // The initial wait follows the same rule: at least one event.
                        Integer waitValue = (Integer) numEventsToWaitInitialTF.getValue();
                        if (numEventsToWaitInitial < 1) {
                            numEventsToWaitInitial = 1;
                            waitValue = new Integer(numEventsToWaitInitial);
                        }

                        numEventsToWaitInitialTF.setValue(waitValue);
                    }
                });
        numEventsToWaitInitialTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);

        controls2JPanel.add(controls2Label);
        controls2JPanel.add(numEventsToWaitInitialTF);
        scanDeviceGbc.gridx = 2;
        scanDeviceGbc.gridy = row;
        scanDeviceGbc.gridwidth = 1;
        scanDeviceGbl.setConstraints(controls2JPanel, scanDeviceGbc);
        scanDeviceJPanel.add(controls2JPanel);

        // Period
        JPanel readPeriodJPanel = new JPanel();
        JLabel readPeriodLabel = new JLabel("read Period(mSec):");
        readPeriodTF = new JFormattedTextField(
                intFormat);
        readPeriodTF.setValue(new Integer(readPeriod));
        readPeriodTF.setColumns(10);

        readPeriodLabel.setLabelFor(readPeriodTF);
        readPeriodTF.addPropertyChangeListener("value",
                new PropertyChangeListener() {

                    public void propertyChange(PropertyChangeEvent evt) {
                        readPeriod = ((Number) readPeriodTF.getValue()).intValue();
                        Integer temp = new Integer(readPeriod);
                        // Read periods under 50 ms are raised to 50, so 20 becomes 50. The
                        // periodic job is rebuilt on every commit so that the new period takes
                        // effect.
                        if (readPeriod < 50) {
                            readPeriod = 50;
                            temp = new Integer(readPeriod);
                        }

                        readPeriodTF.setValue(temp);
                        setupDMQJobs.setupPeriodic();
                    }
                });
        readPeriodTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);

        readPeriodJPanel.add(readPeriodLabel);
        readPeriodJPanel.add(readPeriodTF);
        scanDeviceGbc.gridx = 3;
        scanDeviceGbc.gridy = row;
        scanDeviceGbc.gridwidth = 1;
        scanDeviceGbl.setConstraints(readPeriodJPanel, scanDeviceGbc);
        scanDeviceJPanel.add(readPeriodJPanel);

        row++;
        restoreInitialStopCB = new JCheckBox("<html>Restore Initial Settings <br>on a Stop");
        restoreInitialStopCB.setSelected(restoreInitialStop);
        restoreInitialStopCB.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                restoreInitialStop = restoreInitialStopCB.isSelected();
            }
        });
        scanDeviceGbc.gridx = 0;
        scanDeviceGbc.gridy = row;
        scanDeviceGbc.gridwidth = 1;
        scanDeviceGbl.setConstraints(restoreInitialStopCB, scanDeviceGbc);
        scanDeviceJPanel.add(restoreInitialStopCB);

        DBInfoLabel="Scan Setup Parameters";
        String[] DBTableNames=new String[] {	
                "appdb.jdoe.pxiequademittancescanparmsheaderv1",
                "appdb.jdoe.pxiequademittancescanparmsvaluesv1",
                "appdb.jdoe.pxiequademittancescanparmsmeasurementv1",
        };


        DBTables=new String[] {
                "jdoew.pxiequademittancescanparmsheaderv1",
                "jdoew.pxiequademittancescanparmsvaluesv1",
                "jdoew.pxiequademittancescanparmsmeasurementv1",
        };
        dbFile=new DBSimpleFile(DBInfoLabel,DBTables,this);
        setupFile=1;

        // The clock event is read from setup file 1 before the combo is built, so the combo opens
        // on the stored event. A negative result keeps the default of 256.
        int clockEventTemp=-1;
        if (setupFile>0)
            clockEventTemp=readDBClockeventIndex(setupFile);

        if (clockEventTemp>=0) measurementClockEvent=clockEventTemp;

        JPanel measurementClockEventJPanel=new JPanel();
        JLabel measurementClockEventLabel=new JLabel("Clock Event");
        measurementClockEventJComboBox=new ClockEventJComboBox(true, false, false);
        // The combo is keyed by display strings. The event number is mapped to its item text
        // before selecting, and the listener maps back with eventFromItem.
        String s1=measurementClockEventJComboBox.itemString(measurementClockEvent);
        measurementClockEventJComboBox.setSelectedItem(s1);
        measurementClockEventJComboBox.setBackground(java.awt.Color.white);
        measurementClockEventJComboBox.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e){
                int tempMeasurementClockEvent=measurementClockEvent;
                String str=(String)measurementClockEventJComboBox.getSelectedItem();
                measurementClockEvent=measurementClockEventJComboBox.eventFromItem(str);
                // The delay/period is zeroed only when the previous event was outside 0..255 and
                // the new one is inside that range. The default measurementClockEvent of 16 * 16 =
                // 256 is outside it. Unless setup file 1 supplied an event, the first pick of an
                // event in 0..255 therefore resets the delay to 0, while later switches between
                // events in range leave the delay alone.
                if (!(tempMeasurementClockEvent>=0 && tempMeasurementClockEvent<=255)
                        && (measurementClockEvent>=0 && measurementClockEvent<=255)) {
                    measurementDelayOrPeriod=0;
                    measurementClockEventJComboBox.setSelectedItem(str);
                    Integer waitValue=new Integer(measurementDelayOrPeriod);
                    measurementDelayOrPeriodTF.setValue(waitValue);
                } else measurementClockEventJComboBox.setSelectedItem(str);

                // Every clock event choice rebuilds the event job, whether or not the delay was
                // reset above.
                setupDMQJobs.setupEvent();
            }

        });
        measurementClockEventLabel.setLabelFor(measurementClockEventJComboBox);
        measurementClockEventJPanel.add(measurementClockEventLabel);
        measurementClockEventJPanel.add(measurementClockEventJComboBox);
        scanDeviceGbc.gridx=1;
        scanDeviceGbc.gridy=row;
        scanDeviceGbc.gridwidth=1;
        scanDeviceGbl.setConstraints(measurementClockEventJPanel, scanDeviceGbc);
        scanDeviceJPanel.add(measurementClockEventJPanel);

        JPanel delayTypeJPanel=new JPanel();
        JLabel delayTypeLabel=new JLabel("Delay Type");
        measurementDelayTypeCB=new JComboBox();
        int type=0;
        measurementDelayTypeCB.addItem("H");
        measurementDelayTypeCB.addItem("S");
        // The item order H, S, E fixes the indexes at 0, 1 and 2. Any stored type other than "S"
        // or "E" selects "H". The re-read of the selection just below then guarantees
        // measurementDelayType holds one of the three item strings.
        if (measurementDelayType.equals("S")) type=1;
        measurementDelayTypeCB.addItem("E");
        if (measurementDelayType.equals("E")) type=2;
        measurementDelayTypeCB.setSelectedIndex(type);
        measurementDelayType=(String)measurementDelayTypeCB.getSelectedItem();
        measurementDelayTypeCB.setBackground(java.awt.Color.white);
        measurementDelayTypeCB.addActionListener(new java.awt.event.ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e){
                measurementDelayType=(String)measurementDelayTypeCB.getSelectedItem();

                setupDMQJobs.setupEvent();
            }
        });
        delayTypeLabel.setLabelFor(measurementDelayTypeCB);
        delayTypeJPanel.add(delayTypeLabel);
        delayTypeJPanel.add(measurementDelayTypeCB);
        scanDeviceGbc.gridx=2;
        scanDeviceGbc.gridy=row;
        scanDeviceGbc.gridwidth=1;
        scanDeviceGbl.setConstraints(delayTypeJPanel, scanDeviceGbc);
        scanDeviceJPanel.add(delayTypeJPanel);


        JPanel delayOrPeriodJPanel=new JPanel();
        JLabel delayOrPeriodLabel=new JLabel("Delay/Period(mSec):");
        measurementDelayOrPeriodTF=new JFormattedTextField(
                intFormat);
        measurementDelayOrPeriodTF.setValue(new Integer(measurementDelayOrPeriod));
        measurementDelayOrPeriodTF.setColumns(10);

        delayOrPeriodLabel.setLabelFor(measurementDelayOrPeriodTF);
        measurementDelayOrPeriodTF.addPropertyChangeListener("value", new PropertyChangeListener(){

            public void propertyChange(PropertyChangeEvent evt){
                measurementDelayOrPeriod=((Number)measurementDelayOrPeriodTF.getValue()).intValue();
                Integer temp = new Integer(measurementDelayOrPeriod);
                // A negative delay/period is raised to 0. Zero itself is accepted, unlike the read
                // period, whose floor is 50 ms.
                if (measurementDelayOrPeriod<0 ) {
                    measurementDelayOrPeriod=0;
                    temp=new Integer(measurementDelayOrPeriod);
                }

                measurementDelayOrPeriodTF.setValue(temp);
                setupDMQJobs.setupEvent();
            }
        });
        measurementDelayOrPeriodTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);

        delayOrPeriodJPanel.add(delayOrPeriodLabel);
        delayOrPeriodJPanel.add(measurementDelayOrPeriodTF);
        scanDeviceGbc.gridx=3;
        scanDeviceGbc.gridy=row;
        scanDeviceGbc.gridwidth=1;
        scanDeviceGbl.setConstraints(delayOrPeriodJPanel, scanDeviceGbc);
        scanDeviceJPanel.add(delayOrPeriodJPanel);


        /*****************************************************
         * Terminals panel
         *****************************************************/
        JPanel terminalJPanel = new JPanel();
        GridBagLayout terminalGbl = new GridBagLayout();
        terminalJPanel.setLayout(terminalGbl);
        GridBagConstraints terminalGbc = new GridBagConstraints();
        terminalGbc.insets = new java.awt.Insets(0,10,0,10);
        centerJPanel.add(terminalJPanel, BorderLayout.CENTER);


        /*****************************************************
         * Plot Options
         *****************************************************/

        JPanel plotOptionsJPanel = new JPanel();
        GridBagLayout plotOptionsGbl = new GridBagLayout();
        plotOptionsJPanel.setLayout(plotOptionsGbl);
        GridBagConstraints plotOptionsGbc = new GridBagConstraints();
        plotOptionsJPanel
                .setBorder(BorderFactory.createTitledBorder(BorderFactory
                        .createLineBorder(Color.blue), "Plot Options",
                        TitledBorder.CENTER, TitledBorder.TOP));
        terminalGbc.gridx = 0;
        terminalGbc.gridy = 0;
        terminalGbl.setConstraints(plotOptionsJPanel, terminalGbc);
        terminalJPanel.add(plotOptionsJPanel);

        showPointsCB = new JCheckBox("Show Points");
        showPointsCB.setSelected(showPoints);
        showPointsCB.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                showPoints = showPointsCB.isSelected();

                // At least one of Show Points and Connect Points always stays on. Clearing one
                // while the other is off turns the other back on; the Connect Points listener
                // applies the mirror rule.
                if (!showPoints && !connectPoints) {
                    connectPoints = true;
                    connectPointsCB.setSelected(connectPoints);
                }
            }
        });
        plotOptionsGbc.gridx = 0;
        plotOptionsGbc.gridy = 0;
        plotOptionsGbc.anchor = GridBagConstraints.WEST;
        plotOptionsGbl.setConstraints(showPointsCB, plotOptionsGbc);
        plotOptionsJPanel.add(showPointsCB);

        connectPointsCB = new JCheckBox("Connect Points");
        connectPointsCB.setSelected(connectPoints);
        connectPointsCB.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                connectPoints = connectPointsCB.isSelected();

                if (!showPoints && !connectPoints) {
                    showPoints = true;
                    showPointsCB.setSelected(showPoints);
                }
            }
        });
        plotOptionsGbc.gridx = 0;
        plotOptionsGbc.gridy = 1;
        plotOptionsGbc.anchor = GridBagConstraints.WEST;
        plotOptionsGbl.setConstraints(connectPointsCB, plotOptionsGbc);
        plotOptionsJPanel.add(connectPointsCB);

        gridCB = new JCheckBox("Grid");
        gridCB.setSelected(grid);
        gridCB.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                grid = gridCB.isSelected();
            }
        });
        plotOptionsGbc.gridx = 1;
        plotOptionsGbc.gridy = 0;
        plotOptionsGbc.anchor = GridBagConstraints.WEST;
        plotOptionsGbl.setConstraints(gridCB, plotOptionsGbc);
        plotOptionsJPanel.add(gridCB);

        JPanel lineWidthJPanel = new JPanel();
        JLabel lineWidthLabel = new JLabel("Line Width: ");
        lineWidthTF = new JFormattedTextField(new Integer(lineWidth));
        lineWidthTF.setColumns(4);
        lineWidthLabel.setLabelFor(lineWidthTF);
        lineWidthTF.addPropertyChangeListener("value",
                new PropertyChangeListener() {

                    public void propertyChange(PropertyChangeEvent e) {
                        lineWidth = ((Number) lineWidthTF.getValue()).intValue();
                        Integer lw = (Integer) lineWidthTF.getValue();
                        // Line width is held to at least 1, and point size below follows the same
                        // floor.
                        if (lineWidth < 1) {
                            lineWidth = 1;
                            lw = new Integer(lineWidth);
                        }

                        lineWidthTF.setValue(lw);
                    }
                });
        lineWidthTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);

        lineWidthJPanel.add(lineWidthLabel);
        lineWidthJPanel.add(lineWidthTF);
        plotOptionsGbc.gridx = 1;
        plotOptionsGbc.gridy = 0;
        plotOptionsGbc.anchor = GridBagConstraints.EAST;
        plotOptionsGbl.setConstraints(lineWidthJPanel, plotOptionsGbc);
        plotOptionsJPanel.add(lineWidthJPanel);

        JPanel pointSizeJPanel = new JPanel();
        JLabel pointSizeLabel = new JLabel("Point Size: ");
        pointSizeTF = new JFormattedTextField(new Integer(pointSize));
        pointSizeTF.setColumns(4);
        pointSizeLabel.setLabelFor(pointSizeTF);
        pointSizeTF.addPropertyChangeListener("value",
                new PropertyChangeListener() {

                    public void propertyChange(PropertyChangeEvent e) {
                        pointSize = ((Number) pointSizeTF.getValue()).intValue();
                        Integer ps = (Integer) pointSizeTF.getValue();
                        if (pointSize < 1) {
                            pointSize = 1;
                            ps = new Integer(pointSize);
                        }

                        pointSizeTF.setValue(ps);
                    }
                });
        pointSizeTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);

        pointSizeJPanel.add(pointSizeLabel);
        pointSizeJPanel.add(pointSizeTF);
        plotOptionsGbc.gridx = 2;
        plotOptionsGbc.gridy = 1;
        plotOptionsGbc.anchor = GridBagConstraints.EAST;
        plotOptionsGbl.setConstraints(pointSizeJPanel, plotOptionsGbc);
        plotOptionsJPanel.add(pointSizeJPanel);

        /*****************************************************
         * Fit panel
         *****************************************************/
        JPanel fitJPanel = new JPanel();
        GridBagLayout fitGbl = new GridBagLayout();
        fitJPanel.setLayout(fitGbl);
        GridBagConstraints fitGbc = new GridBagConstraints();
        fitGbc.insets = new java.awt.Insets(0,10,0,10);
        fitJPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory
                .createLineBorder(Color.blue), "Fit",
                TitledBorder.CENTER, TitledBorder.TOP));
        terminalGbc.gridx=1;
        terminalGbc.gridy=0;
        terminalGbl.setConstraints(fitJPanel, terminalGbc);
        terminalJPanel.add(fitJPanel);
        
        JPanel beamSizeFitCBJPanel=new JPanel();
        beamSizeFitCBJPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue), "Beam Size Fit Type",TitledBorder.CENTER, TitledBorder.TOP));
        fitGbc.gridx=0;
        fitGbc.gridy=0;
        fitGbc.gridwidth=1;
        fitGbc.gridheight=1;
        fitGbl.setConstraints(beamSizeFitCBJPanel, fitGbc);
        fitJPanel.add(beamSizeFitCBJPanel);
        
        beamSizeFitCB=new JComboBox();
        // The combo items are the fit objects themselves, so the text shown comes from each
        // object's toString.
        for (int jj=0; jj<beamSizeFits.size(); jj++) beamSizeFitCB.addItem(beamSizeFits.get(jj));
        beamSizeFitCB.setSelectedItem(0);
        beamSizeFitCBJPanel.add(beamSizeFitCB);

        
        JPanel emittanceFitTypeJPanel=new JPanel();
        emittanceFitTypeJPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue), "Emittance Fit Type",TitledBorder.CENTER, TitledBorder.TOP));
        fitGbc.gridx=1;
        fitGbc.gridy=0;
        fitGbc.gridwidth=1;
        fitGbc.gridheight=1;
        fitGbl.setConstraints(emittanceFitTypeJPanel, fitGbc);
        fitJPanel.add(emittanceFitTypeJPanel);
        
        emittanceFitTypeCB=new JComboBox();
        
        int temp1=0;
        emittanceFitTypeCB.addItem("\u03c3\u00b2 = a + bI + cI\u00b2");
        emittanceFitTypeCB.addItem("\u03c3 = sqrt(a + bI + cI\u00b2)");
        // The combo opens on index 1 only when the type is SIGMA. The default, SIGMA2, selects the
        // squared form.
        if (emittanceFitType==EmittanceFit.SIGMA) temp1=1;
        emittanceFitTypeCB.setSelectedIndex(temp1);
        emittanceFitTypeCB.setBackground(Color.white);
        emittanceFitTypeCB.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                // Index 1 is the square-root form and maps to SIGMA. Every other index maps to
                // SIGMA2, so the order of the two items added above must not change.
                if (emittanceFitTypeCB.getSelectedIndex()==1) emittanceFitType = EmittanceFit.SIGMA;
                else emittanceFitType = EmittanceFit.SIGMA2;
            }
        });
        emittanceFitTypeJPanel.add(emittanceFitTypeCB);

        
        
        beamSizeFitParamB=new JButton("Parameters");
        beamSizeFitParamB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The parameter dialog is likewise refused while a scan is running.
                if (doScanActive != null && doScanActive.getScanning()) 
                    messageWindow.severe("Cannot display fit parameters while doing a Scan",Color.red);
                else
                    createFitParamDialog();
            }
        });
        fitGbc.gridx=2;
        fitGbc.gridy=0;
        fitGbc.gridwidth=1;
        fitGbc.gridheight=1;
        fitGbl.setConstraints(beamSizeFitParamB, fitGbc);
        fitJPanel.add(beamSizeFitParamB);
        
        beamSizeFitB=new JButton("Fit");
        beamSizeFitB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Fitting needs a scan object. Without one, the message says there is nothing to
                // fit, and while getScanning() is true the request is refused.
                if (doScanActive==null) {
                    messageWindow.severe("Nothing to Fit",Color.red);
                }
                else if (doScanActive != null && doScanActive.getScanning()) {
                    messageWindow.severe("Cannot fit data while doing a Scan",Color.red);
                }
                else {
                    ArrayList<QuadScanDataPoint> data=doScanActive.getQuadScanData();

                    // The two arrays run in parallel. Entry ii pairs a quad setting with the beam
                    // size measured at it, in the order the scan recorded them.
                    double[] set=new double[data.size()];
                    double[] dataArray=new double[data.size()];
                    for (int ii=0; ii<data.size(); ii++) {
                        QuadScanDataPoint point=(QuadScanDataPoint)data.get(ii);
                        set[ii]=point.quadSet;
                        dataArray[ii]=point.beamSize;
                    }
                    // emittanceFit is also an entry in dataFits, so it is copied rather than
                    // fitted in place. The copy takes its plane and fit type from the current
                    // controls, but its scraper device from the scan object. That device can
                    // differ from the field if the field was edited after the scan.
                    EmittanceFit fit=(EmittanceFit) emittanceFit.copy();
                    fit.setPlane(scraperPlane);
                    fit.setEmittanceFitType(emittanceFitType);
                    fit.setScraperDevice(doScanActive.getScraperDevice());

                    int rc= fit.fit(set,dataArray);
                    // Only a return code of 0 updates the scan's plot window. Any other code
                    // reports "Bad Fit" and leaves the plot untouched.
                    if (rc==0) {
                        doScanActive.getQuadScanPlotFrame().updateFit(fit);                        
                    }
                    else {
                        messageWindow.severe("Bad Fit",Color.red);
                    }
                }
            }
        });
        fitGbc.gridx=3;
        fitGbc.gridy=0;
        fitGbc.gridwidth=1;
        fitGbl.setConstraints(beamSizeFitB, fitGbc);
        fitJPanel.add(beamSizeFitB);
        
        
        /*****************************************************
         * Bottom panel
         *****************************************************/
        JPanel bottomJPanel = new JPanel();
        GridBagLayout bottomGbl = new GridBagLayout();
        bottomJPanel.setLayout(bottomGbl);
        GridBagConstraints bottomGbc = new GridBagConstraints();
        centerJPanel.add(bottomJPanel, BorderLayout.SOUTH);

        /*****************************************************
         * Scan data panel
         *****************************************************/
        JPanel scanDataJPanel = new JPanel(new BorderLayout());
        scanDataJPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory
                .createLineBorder(Color.blue), "Scan", TitledBorder.CENTER,
                TitledBorder.TOP));
        bottomGbc.gridx = 0;
        bottomGbc.gridy = 0;
        bottomGbl.setConstraints(scanDataJPanel, bottomGbc);
        bottomJPanel.add(scanDataJPanel);

        JPanel panel1 = new JPanel();
        GridBagLayout gbl = new GridBagLayout();
        panel1.setLayout(gbl);
        GridBagConstraints gbc = new GridBagConstraints();
        scanDataJPanel.add(panel1, BorderLayout.NORTH);
        gbc.insets = new java.awt.Insets(0, 10, 0, 10);

        ScanButtonListener sbl=new ScanButtonListener();
        startButton = new JButton("Start");
        startButton.addActionListener(sbl);
        // Only Start is enabled at first, and Stop and Resume begin disabled.
        startButton.setEnabled(true);
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbl.setConstraints(startButton, gbc);
        panel1.add(startButton);

        stopButton = new JButton("Stop");
        stopButton.addActionListener(sbl);
        stopButton.setEnabled(false);
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbl.setConstraints(stopButton, gbc);
        panel1.add(stopButton);

        resumeButton = new JButton("Resume");
        resumeButton.addActionListener(sbl);
        resumeButton.setEnabled(false);
        gbc.gridx = 2;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbl.setConstraints(resumeButton, gbc);
        panel1.add(resumeButton);

        JPanel panel2 = new JPanel();
        GridBagLayout gbl2 = new GridBagLayout();
        panel2.setLayout(gbl2);
        GridBagConstraints gbc2 = new GridBagConstraints();
        scanDataJPanel.add(panel2, BorderLayout.CENTER);
        gbc2.insets = new java.awt.Insets(0, 10, 0, 10);
        gbc2.anchor = GridBagConstraints.WEST;


        int column = 0;
        row = 0;
        quadScanDataSetPanel = new JPanel();
        quadScanDataSetLabel = new JLabel();
        String tempName=quadDevice;
        quadScanDataSetLabel.setText(tempName + "(S):");
        quadScanDataSetLabel.setHorizontalAlignment(SwingConstants.RIGHT);

        quadScanDataSetData = new JLabelFixedSize(8);
        quadScanDataSetData.setText("NA");
        quadScanDataSetData.setHorizontalAlignment(SwingConstants.LEFT);
        quadScanDataSetData.setForeground(java.awt.Color.orange);
        quadScanDataSetLabel.setLabelFor(quadScanDataSetData);
        quadScanDataSetPanel.add(quadScanDataSetLabel);
        quadScanDataSetPanel.add(quadScanDataSetData);
        gbc2.gridx = column;
        gbc2.gridy = row;
        gbc2.gridwidth = 1;
        gbl2.setConstraints(quadScanDataSetPanel, gbc2);
        panel2.add(quadScanDataSetPanel);
        quadScanDataSetPanel.setVisible(true);

        quadScanDataReadPanel = new JPanel();
        quadScanDataReadLabel = new JLabel();
        tempName=quadDevice;
        quadScanDataReadLabel.setText(tempName + "(R):");
        quadScanDataReadLabel.setHorizontalAlignment(SwingConstants.RIGHT);

        quadScanDataReadData = new JLabelFixedSize(8);
        quadScanDataReadData.setText("NA");
        quadScanDataReadData.setHorizontalAlignment(SwingConstants.LEFT);
        quadScanDataReadData.setForeground(java.awt.Color.orange);
        quadScanDataReadLabel.setLabelFor(quadScanDataReadData);
        quadScanDataReadPanel.add(quadScanDataReadLabel);
        quadScanDataReadPanel.add(quadScanDataReadData);
        gbc2.gridx = column+1;
        gbc2.gridy = row;
        gbc2.gridwidth = 1;
        gbl2.setConstraints(quadScanDataReadPanel, gbc2);
        panel2.add(quadScanDataReadPanel);
        quadScanDataReadPanel.setVisible(true);

        row++;
        
        scraperScanDataPanel = new JPanel();
        scraperScanDataLabel = new JLabel();
        scraperScanDataLabel.setText(scraperDevice + "(R): ");
        scraperScanDataLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        
        scraperScanDataData = new JLabelFixedSize(8);
        scraperScanDataData.setText("NA");
        scraperScanDataData.setHorizontalAlignment(SwingConstants.LEFT);
        scraperScanDataData.setForeground(java.awt.Color.orange);
        scraperScanDataLabel.setLabelFor(scraperScanDataData);
        scraperScanDataPanel.add(scraperScanDataLabel);
        scraperScanDataPanel.add(scraperScanDataData);
         
        scraperScanBasicStatusData = new JLabelFixedSize(12);
        scraperScanBasicStatusData.setText("NA");
        scraperScanBasicStatusData.setHorizontalAlignment(SwingConstants.LEFT);
        scraperScanBasicStatusData.setForeground(java.awt.Color.orange);
        scraperScanDataPanel.add(scraperScanBasicStatusData);

        scraperScanBasicStatusHexData = new JLabelFixedSize(8);
        scraperScanBasicStatusHexData.setText("NA");
        scraperScanBasicStatusHexData.setHorizontalAlignment(SwingConstants.LEFT);
        scraperScanBasicStatusHexData.setForeground(java.awt.Color.orange);
        scraperScanDataPanel.add(scraperScanBasicStatusHexData);

        scraperScanStepCountDownData = new JLabelFixedSize(12);
        scraperScanStepCountDownData.setText("NA");
        scraperScanStepCountDownData.setHorizontalAlignment(SwingConstants.LEFT);
        scraperScanStepCountDownData.setForeground(java.awt.Color.orange);
        scraperScanDataPanel.add(scraperScanStepCountDownData);
        
        gbc2.gridx = column;
        gbc2.gridy = row;
        gbc2.gridwidth = 3;
        gbl2.setConstraints(scraperScanDataPanel, gbc2);
        panel2.add(scraperScanDataPanel);
        scraperScanDataPanel.setVisible(true);
        	
        row++;
            
        measurementScanDataLabel=new JLabel[maxMeasurementDevices];
        measurementScanDataData=new JLabelFixedSize[maxMeasurementDevices];
        measurementScanDataPanel=new JPanel[maxMeasurementDevices];
        
        int xStart=0;
        int xTemp=xStart;
        // xSize equals the device count, so all measurement panels share one row. The column wraps
        // back to xStart and the row advances after every xSize panels.
        int xSize=maxMeasurementDevices;
        for (int ii=0; ii<maxMeasurementDevices; ii++){
            measurementScanDataPanel[ii] = new JPanel();
            measurementScanDataLabel[ii] = new JLabel();
            measurementScanDataLabel[ii].setText(measurementDevice[ii] + ": ");
            measurementScanDataLabel[ii].setHorizontalAlignment(SwingConstants.RIGHT);
    
            measurementScanDataData[ii] = new JLabelFixedSize(8);
            measurementScanDataData[ii].setText("NA");
            measurementScanDataData[ii].setHorizontalAlignment(SwingConstants.LEFT);
            measurementScanDataData[ii].setForeground(java.awt.Color.orange);
            measurementScanDataLabel[ii].setLabelFor(measurementScanDataData[ii]);
            measurementScanDataPanel[ii].add(measurementScanDataLabel[ii]);
            measurementScanDataPanel[ii].add(measurementScanDataData[ii]);
            
            gbc2.gridx = xTemp;
            gbc2.gridy = row;
            gbc2.gridwidth = 1;
            gbl2.setConstraints(measurementScanDataPanel[ii], gbc2);
            panel2.add(measurementScanDataPanel[ii]);
            // A device with an empty name keeps its grid cell but its panel is hidden.
            if (measurementDevice[ii].length()<=0)
                measurementScanDataPanel[ii].setVisible(false);
            xTemp++;
            if (xTemp>=(xStart+xSize)) {
                xTemp=xStart;
                row++;
            }
        }
        row++;
        
        monitorScanDataPanel = new JPanel();
        monitorScanDataLabel = new JLabel();
        monitorScanDataLabel.setText(monitorDevice + "(:");
        monitorScanDataLabel.setHorizontalAlignment(SwingConstants.RIGHT);

        monitorScanDataData = new JLabelFixedSize(8);
        monitorScanDataData.setText("NA");
        monitorScanDataData.setHorizontalAlignment(SwingConstants.LEFT);
        monitorScanDataData.setForeground(java.awt.Color.orange);
        monitorScanDataLabel.setLabelFor(monitorScanDataData);
        monitorScanDataPanel.add(monitorScanDataLabel);
        monitorScanDataPanel.add(monitorScanDataData);
        gbc2.gridx = 0;
        gbc2.gridy = row;
        gbc2.gridwidth = 1;
        gbl2.setConstraints(monitorScanDataPanel, gbc2);
        panel2.add(monitorScanDataPanel);
        // The monitor panel starts hidden because monitorFlag defaults to false. The monitor
        // listener shows it once a valid name is entered.
        monitorScanDataPanel.setVisible(monitorFlag);
        
        JPanel panel3 = new JPanel();
        GridBagLayout gbl3 = new GridBagLayout();
        panel3.setLayout(gbl3);
        GridBagConstraints gbc3 = new GridBagConstraints();
        gbc3.insets = new java.awt.Insets(0, 10, 0, 10);
        scanDataJPanel.add(panel3, BorderLayout.SOUTH);

        JButton writeCsvJButton = new JButton("Write CSV File");
        writeCsvJButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                writeCsvFile(doScanActive);
            }            
        });
        writeCsvJButton.setEnabled(true);
        gbc3.gridx = 1;
        gbc3.gridy = 0;
        gbc3.gridwidth = 1;
        gbl3.setConstraints(writeCsvJButton, gbc3);
        panel3.add(writeCsvJButton);

        JButton writeScraperJButton=new JButton("Write Scraper Scan File");
        writeScraperJButton.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                writeScraperScanData(doScanActive);
            }
        });        
        writeScraperJButton.setEnabled(true);
        gbc3.gridx = 2;
        gbc3.gridy = 0;
        gbc3.gridwidth = 1;
        gbl3.setConstraints(writeScraperJButton, gbc3);
        panel3.add(writeScraperJButton);


        JButton restoreJButton = new JButton("Restore Initial Settings");
        restoreJButton.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                // Restoring needs a scan object to hold the initial values; with none yet, this
                // button does nothing.
                if (doScanActive!=null) doScanActive.restoreInitialValues();
            }
        });        
        restoreJButton.setEnabled(true);
        gbc3.gridx = 0;
        gbc3.gridy = 0;
        gbc3.gridwidth = 1;
        gbl3.setConstraints(restoreJButton, gbc3);
        panel3.add(restoreJButton);

        /*****************************************************
         * Messages panel
         *****************************************************/
        JPanel statusMessageJPanel = new JPanel();
        statusMessageJPanel.setLayout(new BorderLayout());

        JPanel statusJPanel = new JPanel();
        // Listeners added above report through messageWindow only when they fire, not when they
        // are attached, so creating it here at the end is enough.
        messageWindow = new ApplicationMessageWindow(3, 80);
        messageWindow.setBackground(Color.white);
        statusJPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory
                .createLineBorder(Color.blue), "Messages", TitledBorder.CENTER,
                TitledBorder.TOP));
        statusJPanel.setLayout(new BorderLayout());
        statusJPanel.add(messageWindow, BorderLayout.CENTER);
        statusMessageJPanel.add(statusJPanel, BorderLayout.CENTER);
        mainJPanel.add(statusMessageJPanel, BorderLayout.SOUTH);

    }

    JButton readSetupB,writeSetupB,utilitySetupB;
    JPopupMenu utilitySetupPopup;
    /* Scan Definition Panel Focus */
    JFormattedTextField quadDeviceTF, quadStartTF, quadStopTF, quadStepSizeTF,
            quadPlotMinTF, quadPlotMaxTF, beamSizePlotMinTF, beamSizePlotMaxTF,
            scraperDeviceTF, scraperStartTF, scraperStopTF,
            scraperStepSizeTF,
            scraperPlotMinTF, scraperPlotMaxTF;
    JComboBox scraperPlaneCB;
    JCheckBox resetPositionCB;

    JFormattedTextField[] measurementDeviceTF,measurementMinTF,measurementMaxTF;
    
    JFormattedTextField monitorDeviceTF, monitorMinTF, monitorMaxTF;

    /* common */
    JFormattedTextField numMeasurementAverageTF;

    /* Monitor */
    JComboBox monitorTypeCB;
    JFormattedTextField numEventsToWaitTF, numEventsToWaitInitialTF;

    JFormattedTextField readPeriodTF;
    JFormattedTextField measurementDelayOrPeriodTF;
    ClockEventJComboBox measurementClockEventJComboBox;
    JComboBox measurementDelayTypeCB;
    JCheckBox showPointsCB, connectPointsCB, gridCB;
    JCheckBox restoreInitialCompletionCB, restoreInitialStopCB;
    JFormattedTextField lineWidthTF;
    JFormattedTextField pointSizeTF;

    JButton beamSizeFitParamB,beamSizeFitB;
    JComboBox<DataFit> beamSizeFitCB;
    JComboBox<String> emittanceFitTypeCB;

    JButton startButton,stopButton,resumeButton;

    JLabel scraperScanDataLabel;
    JLabelFixedSize scraperScanDataData;
    JLabelFixedSize scraperScanBasicStatusData;
    JLabelFixedSize scraperScanBasicStatusHexData;
    JLabelFixedSize scraperScanStepCountDownData;
    JPanel scraperScanDataPanel;

    JLabel[] measurementScanDataLabel;
    JLabelFixedSize[] measurementScanDataData;
    JPanel[] measurementScanDataPanel;

    JPanel monitorScanDataPanel;
    JLabel monitorScanDataLabel;
    JLabelFixedSize monitorScanDataData;

    JPanel quadScanDataReadPanel;
    JLabel quadScanDataReadLabel;
    JLabelFixedSize quadScanDataReadData;

    JPanel quadScanDataSetPanel;
    JLabel quadScanDataSetLabel;
    JLabelFixedSize quadScanDataSetData;

}
