package gov.velvetro.controls.applications.PXIESlitScanner;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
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
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

/**
 * Frame that defines and runs a two-slit scan. It holds the scan setup taken from the form and
 * keeps derived device names in step with the chosen slits. When a device or mode changes, it
 * rebuilds acquisition jobs through setupDMQJobs; most device edits also stop a running scan
 * first.
 */
public class PXIESlitScanner extends JControlsFrame implements DbServer.Constants
{
// Application Inputs Parms
    DoScan doScan = null;
    /**
     * Clock event number for acquisition. It is 15 unless setup file 1 supplies one.
     */
    int daqClockEvent;
    boolean phaseSpaceScan;
    /**
     * Copy of phaseSpaceScan taken at startup; the phase space check box updates only
     * phaseSpaceScan.
     */
    boolean phaseSpaceScanScan;
    double slitSeparation;  // separation in meters
    String totalBeamCurrentDevice;
    boolean totalBeamCurrentDeviceFlag;
    String monitorDevice;
    double monitorMin;
    double monitorMax;
    boolean monitorFlag;
    String beamOnOffDevice;
    /**
     * Settable form of beamOnOffDevice, with '_' as its second character, and empty when no device
     * is set.
     */
    String beamOnOffDeviceSet;
    boolean beamOnOffDeviceFlag;
    /**
     * May stay null; the beam buttons check before use.
     */
    BeamOnOff beamOnOff = null;
    JButton readSetupB;
    JButton writeSetupB;
    JButton utilitySetupB;
    JPopupMenu utilitySetupPopup;
    JComboBox<String> slidingSlitDeviceCB;
    JFormattedTextField slidingSlitStartTF;
    JFormattedTextField slidingSlitStopTF;
    JCheckBox twoWayScanCB;
    JCheckBox negativeIntensitySignalCB;
    JCheckBox testScanCB;
    JComboBox<String> secondSlitDeviceCB;
    JFormattedTextField secondSlitStartTF;
    JFormattedTextField secondSlitStopTF;
    JFormattedTextField secondSlitStepSizeTF;
    JFormattedTextField[] measurementDeviceTF;
    JFormattedTextField intensityDeviceTF;
    JFormattedTextField intensityMinTF;
    JFormattedTextField intensityMaxTF;
    JFormattedTextField intensitySaturationTF;
    JFormattedTextField intensityInitialTF;
    JFormattedTextField totalBeamCurrentDeviceTF;
    JFormattedTextField monitorDeviceTF;
    JFormattedTextField monitorMinTF;
    JFormattedTextField monitorMaxTF;
    JFormattedTextField beamOnOffDeviceTF;
    JCheckBox restoreInitialCompletionCB;
    ClockEventJComboBox daqClockEventJComboBox;
    JCheckBox phaseSpaceScanCB;
    JFormattedTextField slitSeparationTF;
    JCheckBox autoColorRangeCB;
    JCheckBox extendedColorPaletteSelectionCB;
    JCheckBox showPointsCB;
    JCheckBox connectPointsCB;
    JFormattedTextField lineWidthTF;
    JFormattedTextField pointSizeTF;
    JCheckBox gridCB;
    JComboBox<String> slidingSlitAxisCB;
    JCheckBox plot1DCB;
    JCheckBox plotContourCB;
    JCheckBox plotPhaseSpaceCB;
    JCheckBox plotCombinedCB;
    JFormattedTextField ionMassTF;
    JFormattedTextField ionEnergyTF;
    JComboBox<String> noiseSubtractionTypeCB;
    JFormattedTextField manualNoiseSubtractionThresholdTF;
    JButton correlationCheckButton;
    JButton startButton;
    JButton stopButton;
    JButton resumeButton;
    JLabel intensitySaturationMessage;

    /**
     * static reference to the application frame, used as parent for dialogs
     */
    public static JFrame jFrame = null;

    ApplicationMessageWindow messageWindow;
    JLabel timeLabel;

    String[] slitDevices;
    String[] stepCountDownDeviceKey;
    String[] stepCountDownDevice;
    Hashtable<String, String> stepCountDownDeviceHt;
    String[] slitPositionDeviceKey;
    String[] slitPositionDevice;
    Hashtable<String, String> slitPositionDeviceHt;

    String slidingSlitDevice;
    String slidingSlitDeviceSet;
    String slidingSlitCountDownDevice;
    String slidingSlitPositionDevice;
    double slidingSlitStart;
    double slidingSlitStop;
    double slidingSlitSpeed;
    double slidingSlitTolerance;
    boolean twoWayScan;
    String secondSlitDevice;
    String secondSlitDeviceSet;
    String secondSlitCountDownDevice;
    String secondSlitPositionDevice;
    double secondSlitStart;
    double secondSlitStop;
    double secondSlitStepSize;
    double secondSlitTolerance;
    /**
     * Sizes every per-device array and the number of measurement fields; the readout layout
     * assumes four.
     */
    int maxMeasurementDevices;
    String[] measurementDevice;
    boolean[] measurementDeviceFlag;
    String intensityDevice;
    double intensityMin;
    double intensityMax;
    double intensitySaturation;
    double intensityInitial;
    boolean negativeIntensitySignal;
    boolean negativeIntensitySignalScan;
    NumberFormat nf;
    NumberFormat sciFormat;
    boolean restoreInitialCompletion;

    // 2 D plot options
    boolean autoColorRange;
    boolean extendedColorPaletteSelection;

    // 1 D plot options
    boolean showPoints;
    boolean connectPoints;
    int lineWidth;
    int pointSize;
    boolean grid;

    // 2 D plot axis
    int slidingSlitAxis;
    int slidingSlitAxisX;
    int slidingSlitAxisY;

    boolean plot1D;
    boolean plotContour;
    boolean plotPhaseSpace;
    boolean plotCombined;

    // phase space analysis inputs
    double ionMass;
    double ionEnergy;  // ion energy in MeV

    // Noise Subtraction Type
    String noiseSubtractionType;

    // Noise Subtraction Manual Threshold (to be subtracted)
    double manualNoiseSubtractionThreshold;

    // DB stuff
    String DBInfoLabel;
    String[] DBTables;
    DBSimpleFile dbFile;
    /**
     * Index of the setup file read at startup.
     */
    int setupFile;

    boolean testScan;

    boolean doNotSetupDAQ;

    /**
     * Initialize the application
     */
    @Override
    protected void jbInit() throws Exception
    {
        // The text-area UI key is registered first, before any component that asks UIManager for
        // that UI class is created.
        UIManager.put("FermiTextAreaUI", "gov.velvetro.controls.tools.dialogs.UI.BasicFermiJTextAreaUI");

        // These four names are the only slit choices. Both lookup tables below are keyed by these
        // same strings, so an added name needs a value at the same index in both value arrays.
        slitDevices = new String[] {"P:Z33SH", "P:Z33SV", "P:Z43SH", "P:Z43SV"};
        // This is the same array as slitDevices, not a copy; editing one edits the other.
        stepCountDownDeviceKey = slitDevices;
        // Count-down names carry '_' as their second character, while the position names below
        // carry ':'. Each value array must be at least as long as slitDevices, or the fill loop
        // runs past its end.
        stepCountDownDevice = new String[] {"P_Z33SHCP", "P_Z33SVCP", "P_Z43SHCP", "P_Z43SVCP"};
        stepCountDownDeviceHt = new Hashtable<String, String>();
        for (int i = 0; i < stepCountDownDeviceKey.length; i++)
        {
            stepCountDownDeviceHt.put(stepCountDownDeviceKey[i], stepCountDownDevice[i]);
        }

        slitPositionDeviceKey = slitDevices;
        slitPositionDevice = new String[] {"P:Z33SHCP", "P:Z33SVCP", "P:Z43SHCP", "P:Z43SVCP"};
        slitPositionDeviceHt = new Hashtable<String, String>();
        for (int i = 0; i < slitPositionDeviceKey.length; i++)
        {
            slitPositionDeviceHt.put(slitPositionDeviceKey[i], slitPositionDevice[i]);
        }

        // Index 0 is an empty entry so each slit combo can select no device. The defaults below
        // take indexes 1 and 2, the first two real slits.
        String[] slitDevicesAlt = new String[slitDevices.length + 1];
        slitDevicesAlt[0] = "";
        for (int i = 0; i < slitDevices.length; i++)
        {
            slitDevicesAlt[i + 1] = slitDevices[i];
        }

        daqClockEvent = 15;

        phaseSpaceScan = false;
        phaseSpaceScanScan = phaseSpaceScan;

        slitSeparation = 1.0;

        testScan = false;

        slidingSlitDevice = new String(slitDevicesAlt[1]);
        // The settable name replaces every ':' with '_', so "P:Z33SH" gives "P_Z33SH".
        slidingSlitDeviceSet = slidingSlitDevice.replace(':', '_');
        // The startup derivation matches the combo listeners below, so the labels built later
        // agree with whichever slit a user picks.
        slidingSlitCountDownDevice = stepCountDownDeviceHt.get(slidingSlitDevice);
        // A slit without a count-down entry gets "" instead of null, so label text never contains
        // "null".
        if (slidingSlitCountDownDevice == null)
        {
            slidingSlitCountDownDevice = "";
        }
        slidingSlitPositionDevice = slitPositionDeviceHt.get(slidingSlitDevice);
        // Without a position entry, the slit name itself serves as the position device.
        if (slidingSlitPositionDevice == null)
        {
            slidingSlitPositionDevice = new String(slidingSlitDevice);
        }
        slidingSlitStart = 0.0;
        slidingSlitStop = 24.0;
        slidingSlitSpeed = 4.26;
        slidingSlitTolerance = 0.05;
        twoWayScan = true;
        secondSlitDevice = new String(slitDevicesAlt[2]);
        secondSlitDeviceSet = secondSlitDevice.replace(':', '_');
        secondSlitStart = 0.0;
        secondSlitStop = 24.0;
        secondSlitStepSize = 1.0;
        secondSlitCountDownDevice = stepCountDownDeviceHt.get(secondSlitDevice);
        if (secondSlitCountDownDevice == null)
        {
            secondSlitCountDownDevice = "";
        }
        secondSlitPositionDevice = slitPositionDeviceHt.get(secondSlitDevice);
        if (secondSlitPositionDevice == null)
        {
            secondSlitPositionDevice = new String(secondSlitDevice);
        }
        secondSlitTolerance = 0.05;
        maxMeasurementDevices = 4;
        measurementDevice = new String[maxMeasurementDevices];
        measurementDeviceFlag = new boolean[maxMeasurementDevices];
        for (int i = 0; i < maxMeasurementDevices; i++)
        {
            measurementDeviceFlag[i] = false;
            measurementDevice[i] = new String("");
        }
        intensityDevice = new String("Z:CACHE");
        intensityMin = 0.0;
        intensityMax = 10.0;
        intensityInitial = 5.0;
        intensitySaturation = 7.0;
        negativeIntensitySignal = false;
        negativeIntensitySignalScan = false;
        totalBeamCurrentDevice = new String("");
        totalBeamCurrentDeviceFlag = false;
        monitorDevice = new String("");
        monitorMin = 0.0;
        monitorMax = 10.0;
        monitorFlag = false;
        beamOnOffDevice = "";
        beamOnOffDeviceSet = "";
        beamOnOffDeviceFlag = false;
        // nf shows at most three decimals and at least one integer digit: 12.34567 shows as
        // "12.346" and 0.5 as "0.5". It also parses the numeric fields, so more decimals can be
        // entered, but they display rounded.
        nf = new DecimalFormat("#0.###");
        // sciFormat keeps up to three mantissa decimals, so 0.00012 formats as "1.2E-4".
        sciFormat = new DecimalFormat("0.###E0");
        restoreInitialCompletion = true;
        autoColorRange = false;
        extendedColorPaletteSelection = false;

        showPoints = true;
        connectPoints = true;
        lineWidth = 1;
        pointSize = 3;
        grid = true;
        slidingSlitAxisX = 0;
        slidingSlitAxisY = 1;
        slidingSlitAxis = slidingSlitAxisY;
        plot1D = false;
        plotContour = false;
        plotPhaseSpace = false;
        plotCombined = true;

        ionMass = 938.0; // mass in MeV
        ionEnergy = 10.0; // ion energy in MEV

        manualNoiseSubtractionThreshold = 0.01;

        doNotSetupDAQ = false;

        this.getContentPane().setLayout(new BorderLayout());

        JPanel mainPanel = new JPanel(new BorderLayout());
        this.getContentPane().add(mainPanel);


        JPanel headerPanel = new JPanel(new BorderLayout());
        mainPanel.add(headerPanel, BorderLayout.NORTH);

        JPanel headerGridBagPanel = new JPanel();
        GridBagLayout headerLayout = new GridBagLayout();
        headerGridBagPanel.setLayout(headerLayout);
        GridBagConstraints headerConstraints = new GridBagConstraints();
        headerPanel.add(headerGridBagPanel, BorderLayout.CENTER);

        JPanel mainHeaderPanel = new JPanel();
        mainHeaderPanel.setLayout(new BorderLayout());
        JLabel mainlabel = new JLabel("PIP2IT Slit Scanner 4");
        Font mainFont = mainlabel.getFont();
        // The title is six points larger than the default label font.
        mainlabel.setFont(mainFont.deriveFont(mainFont.getSize() + 6.0f));
        mainHeaderPanel.add(mainlabel, BorderLayout.CENTER);
        headerConstraints.gridx = 0;
        headerConstraints.gridy = 0;
        headerConstraints.gridwidth = 1;
        headerConstraints.anchor = GridBagConstraints.CENTER;
        headerConstraints.anchor = GridBagConstraints.CENTER;
        headerLayout.setConstraints(mainHeaderPanel, headerConstraints);
        headerGridBagPanel.add(mainHeaderPanel);

        timeLabel = new JLabel("No Data Yet");
        headerConstraints.gridx = 0;
        headerConstraints.gridy = 1;
        headerConstraints.gridwidth = 1;
        headerConstraints.anchor = GridBagConstraints.CENTER;
        headerLayout.setConstraints(timeLabel, headerConstraints);
        headerGridBagPanel.add(timeLabel);



        JPanel centerPanel = new JPanel(new BorderLayout());
        mainPanel.add(centerPanel, BorderLayout.CENTER);

        ///////////////////////////
        // Setup Parms section of GUI
        ////////////////////////////
        JPanel scanParmsPanel = new JPanel();
        GridBagLayout scanParmsLayout = new GridBagLayout();
        scanParmsPanel.setLayout(scanParmsLayout);
        GridBagConstraints scanParmsConstraints = new GridBagConstraints();
        scanParmsPanel.setBorder(
            BorderFactory.createTitledBorder(
                BorderFactory.createLineBorder(Color.blue),"Scan Definition",TitledBorder.CENTER,TitledBorder.TOP));
        centerPanel.add(scanParmsPanel, BorderLayout.NORTH);
        scanParmsConstraints.anchor = GridBagConstraints.EAST;

        int setupRow = 0;
        int setupCol = 0;

        //////////////
        // DB Setup File stuff
        //////////////
        JPanel dbFileButtonPanel = new JPanel();
        scanParmsConstraints.gridx = 1;
        scanParmsConstraints.gridy = setupRow;
        scanParmsConstraints.gridwidth = 2;
        scanParmsConstraints.anchor = GridBagConstraints.CENTER;
        scanParmsLayout.setConstraints(dbFileButtonPanel, scanParmsConstraints);
        scanParmsPanel.add(dbFileButtonPanel);

        readSetupB = new JButton("Read Setup");
        readSetupB.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                // The local setupFile hides the field of the same name, so reading a file here
                // leaves the field unchanged. After readDB, the setting, event and periodic jobs
                // are all rebuilt so acquisition follows the loaded devices.
                int setupFile = selectFile(DBSimpleFile.BY_FILE, false);
                readDB(setupFile);
                setupDMQJobs.setupSetting();
                setupDMQJobs.setupEvent();
                setupDMQJobs.setupPeriodic();
            }
        });
        dbFileButtonPanel.add(readSetupB);


        writeSetupB = new JButton("Write Setup");
        writeSetupB.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                // Writing passes true to selectFile, unlike reading, and the result goes to
                // writeDB as returned.
                int setupFile = selectFile(DBSimpleFile.BY_FILE, true);
                writeDB(setupFile, null, true);
            }
        });
        dbFileButtonPanel.add(writeSetupB);


        utilitySetupB = new JButton("Setup File Utility");
        utilitySetupB.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                // The popup opens at the button's top-left corner.
                utilitySetupPopup.show(utilitySetupB, 0, 0);
            }
        });
        dbFileButtonPanel.add(utilitySetupB);


        utilitySetupPopup = new JPopupMenu();


        JMenuItem protectSetupFileMenuItem = new JMenuItem("Protect File");
        protectSetupFileMenuItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                int fileIndex;
                fileIndex = selectFile(DBSimpleFile.BY_FILE, false);
                // Only a positive index is acted on; zero or a negative result counts as no file
                // chosen.
                if (fileIndex > 0)
                {
                    changeDBProtection(fileIndex, true);
                }
            }
        });
        utilitySetupPopup.add(protectSetupFileMenuItem);
        JMenuItem unProtectSetupFileMenuItem = new JMenuItem("UnProtect File");
        unProtectSetupFileMenuItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                int fileIndex;
                fileIndex = selectFile(DBSimpleFile.BY_FILE, false);
                if (fileIndex > 0)
                {
                    changeDBProtection(fileIndex, false);
                }
            }
        });
        utilitySetupPopup.add(unProtectSetupFileMenuItem);


        JMenuItem deleteSetupFileMenuItem = new JMenuItem("Delete File");
        deleteSetupFileMenuItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                int fileIndex;
                fileIndex = selectFile(DBSimpleFile.BY_FILE, false);
                // Deletion follows the same positive-index rule as protection.
                if (fileIndex > 0)
                {
                    deleteDB(fileIndex, true);
                }
            }
        });

        utilitySetupPopup.add(deleteSetupFileMenuItem);


        //////////////
        // Beam ON/OFF stuff
        //////////////
        JPanel beamOnOffDevicePanel = new JPanel();
        JLabel beamOnOffDeviceLabel = new JLabel("Beam On/Off Device:");
        beamOnOffDeviceTF = new JFormattedTextField(new String(beamOnOffDevice));
        beamOnOffDeviceTF.setColumns(14);
        beamOnOffDeviceTF.setFocusLostBehavior(JFormattedTextField.PERSIST);
        beamOnOffDeviceTF.addPropertyChangeListener("value", new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                String deviceName;
                String usDeviceName;
                String checkedDeviceName;

                // The text is trimmed and upper-cased before any check, so " p:abc1 " and "P:ABC1"
                // become the same device.
                deviceName = (String) beamOnOffDeviceTF.getValue();
                usDeviceName = deviceName.trim().toUpperCase();

                // A blank entry clears the beam on/off device without any error message; this is
                // how the control is turned off.
                if (usDeviceName.length() == 0)
                {
                    checkedDeviceName = "";
                    beamOnOffDevice = new String(checkedDeviceName);
                }
                else if (usDeviceName.length() < 4)
                {
                    // Names shorter than four characters are rejected before the separator is
                    // touched. This also guarantees that index 1 exists for setCharAt below.
                    messageWindow.severe("Illegal Name", Color.RED);
                    checkedDeviceName = "";
                    beamOnOffDevice = new String(checkedDeviceName);
                }
                else
                {
                    StringBuffer sb = new StringBuffer(usDeviceName);
                    // The second character is forced to ':' whatever was typed, so "P_ABC1" and
                    // "P:ABC1" resolve to the same name. The name is accepted only when nameToDi
                    // returns nonzero; zero counts as unknown and clears the device.
                    sb.setCharAt(1, ':');
                    checkedDeviceName = sb.toString();
                    if (nameToDi(checkedDeviceName) != 0)
                    {
                        beamOnOffDevice = new String(checkedDeviceName);
                    }
                    else
                    {
                        checkedDeviceName = "";
                        beamOnOffDevice = new String(checkedDeviceName);
                    }
                }

                // deviceName takes the normalized or cleared form, so the field shows what was
                // actually accepted.
                if ( ! deviceName.equals(checkedDeviceName))
                {
                    deviceName = checkedDeviceName;
                }
                // This setValue re-enters the listener only when the value differs from the
                // current one, because no property change event fires for equal values. The second
                // pass sees an already normalized name, produces the same string and stops, so the
                // recursion is at most one level deep.
                beamOnOffDeviceTF.setValue(deviceName);

                if (deviceName.length() <= 0)
                {
                    beamOnOffDeviceSet = "";
                    beamOnOffDeviceFlag = false;
                }
                else
                {
                    // The settable form swaps the second character to '_': "P:ABC1" becomes
                    // "P_ABC1". beamOnOffDeviceSet holds this form, and beamOnOffDevice holds the
                    // colon form.
                    StringBuffer sb = new StringBuffer(deviceName);
                    sb.setCharAt(1, '_');
                    beamOnOffDeviceSet = sb.toString();
                    // beamOnOffDeviceFlag is true exactly when a name was accepted, and the
                    // set-data panel visibility below follows it.
                    beamOnOffDeviceFlag = true;
                }
                // The set readout is reset to an orange "NA" because any reading from the previous
                // device no longer applies.
                beamOnOffDeviceSetDataLabel.setText(beamOnOffDevice+"(S): ");
                beamOnOffDeviceSetDataData.setText("NA");
                beamOnOffDeviceSetDataData.setForeground(Color.orange);

                if (beamOnOffDeviceFlag)
                {
                    beamOnOffDeviceSetDataPanel.setVisible(true);
                }
                else
                {
                    beamOnOffDeviceSetDataPanel.setVisible(false);
                }

                // A device change during a scan stops the scan through the Stop button, so the
                // same stop path runs as for a user click. doClick fires the button's listeners
                // synchronously on this thread.
                if (doScan != null && doScan.getScanning())
                {
                    stopButton.doClick();
                }

                // Periodic and setting jobs are rebuilt so they address the new device or drop the
                // cleared one; event jobs are left as they are.
                setupDMQJobs.setupPeriodic();
                setupDMQJobs.setupSetting();
            }
        });
        beamOnOffDeviceLabel.setLabelFor(beamOnOffDeviceTF);
        beamOnOffDevicePanel.add(beamOnOffDeviceLabel);
        beamOnOffDevicePanel.add(beamOnOffDeviceTF);
        scanParmsConstraints.gridx = 3;
        scanParmsConstraints.gridy = setupRow;
        scanParmsConstraints.gridwidth = 1;
        scanParmsConstraints.anchor = GridBagConstraints.EAST;
        scanParmsLayout.setConstraints(beamOnOffDevicePanel, scanParmsConstraints);
        scanParmsPanel.add(beamOnOffDevicePanel);


        setupRow++;

        setupCol = 0;

        // Sliding Slit Stuff
        JPanel slidingSlitDevicePanel = new JPanel();
        JLabel slidingSlitDeviceLabel = new JLabel("Sliding Slit Device:");
        slidingSlitDeviceCB = new JComboBox<String>(slitDevicesAlt);
        slidingSlitDeviceCB.setSelectedItem(slidingSlitDevice);
        slidingSlitDeviceCB.setBackground(Color.white);
        slidingSlitDeviceCB.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                // The local name hides the field, but the event source is the same combo box.
                JComboBox slidingSlitDeviceCB = (JComboBox) evt.getSource();
                slidingSlitDevice = new String((String) slidingSlitDeviceCB.getSelectedItem());
                // Choosing the empty first entry clears all three derived names, including the
                // position name. At startup the position name instead falls back to the slit name.
                if (slidingSlitDevice.length() <= 0)
                {
                    slidingSlitDeviceSet = "";
                    slidingSlitCountDownDevice = "";
                    slidingSlitPositionDevice = "";
                }
                else
                {
                    slidingSlitCountDownDevice = stepCountDownDeviceHt.get(slidingSlitDevice);
                    if (slidingSlitCountDownDevice == null)
                    {
                        slidingSlitCountDownDevice = "";
                    }
                    slidingSlitPositionDevice = slitPositionDeviceHt.get(slidingSlitDevice);
                    if (slidingSlitPositionDevice == null)
                    {
                        slidingSlitPositionDevice = new String(slidingSlitDevice);
                    }
                    slidingSlitDeviceSet = slidingSlitDevice.replace(':', '_');
                }
                // A running scan is stopped before the labels and data jobs switch to the new
                // slit.
                if (doScan != null && doScan.getScanning())
                {
                    stopButton.doClick();
                }
                // These labels are created further down this method. The listener can use them
                // because nothing in this method fires it during construction.
                slidingSlitScanDataLabel.setText(slidingSlitDevice+": ");
                slidingSlitCountDownDataLabel.setText(slidingSlitCountDownDevice+": ");
                slidingSlitBasicStatusLabel.setText(slidingSlitDevice+":");
                // Event and setting jobs are rebuilt; periodic jobs are not.
                setupDMQJobs.setupEvent();
                setupDMQJobs.setupSetting();
            }
        });
        slidingSlitDeviceLabel.setLabelFor(slidingSlitDeviceCB);
        slidingSlitDevicePanel.add(slidingSlitDeviceLabel);
        slidingSlitDevicePanel.add(slidingSlitDeviceCB);
        scanParmsConstraints.gridx = setupCol;
        scanParmsConstraints.gridy = setupRow;
        scanParmsConstraints.gridwidth = 1;
        scanParmsLayout.setConstraints(slidingSlitDevicePanel, scanParmsConstraints);
        scanParmsPanel.add(slidingSlitDevicePanel);

        JPanel slidingSlitStartPanel = new JPanel();
        JLabel slidingSlitStartLabel = new JLabel("Start:");
        slidingSlitStartTF = new JFormattedTextField(nf);
        slidingSlitStartTF.setColumns(10);
        // The first value is set before the listener is attached, so construction does not trigger
        // the listener.
        slidingSlitStartTF.setValue(new Double(slidingSlitStart));
        slidingSlitStartLabel.setLabelFor(slidingSlitStartTF);
        slidingSlitStartTF.addPropertyChangeListener("value", new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                // The value is read through Number rather than Double because a
                // DecimalFormat-backed field can commit a Long for whole-number input, such as
                // typing "24". The setValue that follows passes the same object, so no second
                // value event fires; it only re-renders the text through nf.
                slidingSlitStart = ((Number)slidingSlitStartTF.getValue()).doubleValue();
                slidingSlitStartTF.setValue(slidingSlitStartTF.getValue());
            }
        });
        // With PERSIST, focus loss keeps the typed text without committing or reverting it. None
        // of these value listeners run until the entry is committed with Enter, so a half-typed
        // number shows in the field but is not in the variable.
        slidingSlitStartTF.setFocusLostBehavior(JFormattedTextField.PERSIST);
        slidingSlitStartPanel.add(slidingSlitStartLabel);
        slidingSlitStartPanel.add(slidingSlitStartTF);
        setupCol++;
        scanParmsConstraints.gridx = setupCol;
        scanParmsConstraints.gridy = setupRow;
        scanParmsConstraints.gridwidth = 1;
        scanParmsLayout.setConstraints(slidingSlitStartPanel, scanParmsConstraints);
        scanParmsPanel.add(slidingSlitStartPanel);

        JPanel slidingSlitStopPanel = new JPanel();
        JLabel slidingSlitStopLabel = new JLabel("Stop:");
        slidingSlitStopTF = new JFormattedTextField(nf);
        slidingSlitStopTF.setColumns(10);
        slidingSlitStopTF.setValue(new Double(slidingSlitStop));
        slidingSlitStopLabel.setLabelFor(slidingSlitStopTF);
        slidingSlitStopTF.addPropertyChangeListener("value", new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                slidingSlitStop = ((Number)slidingSlitStopTF.getValue()).doubleValue();
                slidingSlitStopTF.setValue(slidingSlitStopTF.getValue());
            }
        });
        slidingSlitStopTF.setFocusLostBehavior(JFormattedTextField.PERSIST);
        slidingSlitStopPanel.add(slidingSlitStopLabel);
        slidingSlitStopPanel.add(slidingSlitStopTF);
        setupCol++;
        scanParmsConstraints.gridx = setupCol;
        scanParmsConstraints.gridy = setupRow;
        scanParmsConstraints.gridwidth = 1;
        scanParmsLayout.setConstraints(slidingSlitStopPanel, scanParmsConstraints);
        scanParmsPanel.add(slidingSlitStopPanel);


        setupRow++;

        setupCol = 0;

        // Second Slit Stuff
        JPanel secondSlitDevicePanel = new JPanel();
        JLabel secondSlitDeviceLabel = new JLabel("Second Slit Device:");
        secondSlitDeviceCB = new JComboBox<String>(slitDevicesAlt);
        secondSlitDeviceCB.setSelectedItem(secondSlitDevice);
        secondSlitDeviceCB.setBackground(Color.white);
        secondSlitDeviceCB.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                JComboBox secondSlitDeviceCB = (JComboBox) evt.getSource();
                secondSlitDevice = new String((String) secondSlitDeviceCB.getSelectedItem());
                // The second slit follows the same derivation as the sliding slit, including ""
                // for a missing count-down entry and the slit name for a missing position entry.
                if (secondSlitDevice.length() <= 0)
                {
                    secondSlitDeviceSet = "";
                    secondSlitCountDownDevice = "";
                    secondSlitPositionDevice = "";
                }
                else
                {
                    secondSlitDeviceSet = secondSlitDevice.replace(':', '_');
                    secondSlitCountDownDevice = stepCountDownDeviceHt.get(secondSlitDevice);
                    if (secondSlitCountDownDevice == null)
                    {
                        secondSlitCountDownDevice = "";
                    }
                    secondSlitPositionDevice = slitPositionDeviceHt.get(secondSlitDevice);
                    if (secondSlitPositionDevice == null)
                    {
                        secondSlitPositionDevice = new String(secondSlitDevice);
                    }
                }
                if (doScan != null && doScan.getScanning())
                {
                    stopButton.doClick();
                }
                secondSlitScanDataLabel.setText(secondSlitDevice+": ");
                secondSlitCountDownDataLabel.setText(secondSlitCountDownDevice+": ");
                secondSlitBasicStatusLabel.setText(secondSlitDevice+":");
                setupDMQJobs.setupEvent();
                setupDMQJobs.setupSetting();
            }
        });
        secondSlitDeviceLabel.setLabelFor(secondSlitDeviceCB);
        secondSlitDevicePanel.add(secondSlitDeviceLabel);
        secondSlitDevicePanel.add(secondSlitDeviceCB);
        scanParmsConstraints.gridx = setupCol;
        scanParmsConstraints.gridy = setupRow;
        scanParmsConstraints.gridwidth = 1;
        scanParmsLayout.setConstraints(secondSlitDevicePanel, scanParmsConstraints);
        scanParmsPanel.add(secondSlitDevicePanel);

        JPanel secondSlitStartPanel = new JPanel();
        JLabel secondSlitStartLabel = new JLabel("Start:");
        secondSlitStartTF = new JFormattedTextField(nf);
        secondSlitStartTF.setColumns(10);
        secondSlitStartTF.setValue(new Double(secondSlitStart));
        secondSlitStartLabel.setLabelFor(secondSlitStartTF);
        secondSlitStartTF.addPropertyChangeListener("value", new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                secondSlitStart = ((Number)secondSlitStartTF.getValue()).doubleValue();
                secondSlitStartTF.setValue(secondSlitStartTF.getValue());
            }
        });
        secondSlitStartTF.setFocusLostBehavior(JFormattedTextField.PERSIST);
        secondSlitStartPanel.add(secondSlitStartLabel);
        secondSlitStartPanel.add(secondSlitStartTF);
        setupCol++;
        scanParmsConstraints.gridx = setupCol;
        scanParmsConstraints.gridy = setupRow;
        scanParmsConstraints.gridwidth = 1;
        scanParmsLayout.setConstraints(secondSlitStartPanel, scanParmsConstraints);
        scanParmsPanel.add(secondSlitStartPanel);

        JPanel secondSlitStopPanel = new JPanel();
        JLabel secondSlitStopLabel = new JLabel("Stop:");
        secondSlitStopTF = new JFormattedTextField(nf);
        secondSlitStopTF.setColumns(10);
        secondSlitStopTF.setValue(new Double(secondSlitStop));
        secondSlitStopLabel.setLabelFor(secondSlitStopTF);
        secondSlitStopTF.addPropertyChangeListener("value", new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                secondSlitStop = ((Number)secondSlitStopTF.getValue()).doubleValue();
                secondSlitStopTF.setValue(secondSlitStopTF.getValue());
            }
        });
        secondSlitStopTF.setFocusLostBehavior(JFormattedTextField.PERSIST);
        secondSlitStopPanel.add(secondSlitStopLabel);
        secondSlitStopPanel.add(secondSlitStopTF);
        setupCol++;
        scanParmsConstraints.gridx = setupCol;
        scanParmsConstraints.gridy = setupRow;
        scanParmsConstraints.gridwidth = 1;
        scanParmsLayout.setConstraints(secondSlitStopPanel, scanParmsConstraints);
        scanParmsPanel.add(secondSlitStopPanel);

        JPanel secondSlitStepSizePanel = new JPanel();
        JLabel secondSlitStepSizeLabel = new JLabel("StepSize:");
        secondSlitStepSizeTF = new JFormattedTextField(nf);
        secondSlitStepSizeTF.setColumns(10);
        secondSlitStepSizeTF.setValue(new Double(secondSlitStepSize));
        secondSlitStepSizeLabel.setLabelFor(secondSlitStepSizeTF);
        secondSlitStepSizeTF.addPropertyChangeListener("value", new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                secondSlitStepSize = ((Number)secondSlitStepSizeTF.getValue()).doubleValue();
                secondSlitStepSizeTF.setValue(secondSlitStepSizeTF.getValue());

            }
        });
        secondSlitStepSizeTF.setFocusLostBehavior(JFormattedTextField.PERSIST);
        secondSlitStepSizePanel.add(secondSlitStepSizeLabel);
        secondSlitStepSizePanel.add(secondSlitStepSizeTF);
        setupCol++;
        scanParmsConstraints.gridx = setupCol;
        scanParmsConstraints.gridy = setupRow;
        scanParmsConstraints.gridwidth = 1;
        scanParmsLayout.setConstraints(secondSlitStepSizePanel, scanParmsConstraints);
        scanParmsPanel.add(secondSlitStepSizePanel);


        setupRow++;

        setupCol = 0;

        // Intensity stuff
        JPanel intensityDevicePanel = new JPanel();
        JLabel intensityDeviceLabel = new JLabel("Intensity Device:");
        intensityDeviceTF = new JFormattedTextField(new String(intensityDevice));
        intensityDeviceTF.setColumns(14);
        intensityDeviceTF.setFocusLostBehavior(JFormattedTextField.PERSIST);
        intensityDeviceTF.addPropertyChangeListener("value", new PropertyChangeListener()
            {
                public void propertyChange(PropertyChangeEvent evt)
                {
                    String deviceName;
                    String usDeviceName;
                    boolean doSetup;

                    // Same normalization as the beam on/off field: trim, upper-case, at least four
                    // characters, second character forced to ':', and accepted only when nameToDi
                    // is nonzero.
                    deviceName = (String) intensityDeviceTF.getValue();
                    usDeviceName = deviceName.trim().toUpperCase();
                    doSetup = false;
                    if (usDeviceName.length() == 0)
                    {
                        // A blank entry such as "   " is replaced by "" so the field and
                        // intensityDevice agree. The nested setValue then takes this branch again
                        // with nothing left to change.
                        if (deviceName.length() != 0)
                        {
                            deviceName = usDeviceName;
                        }
                        // Intensity has no flag; an empty intensityDevice is the only marker that
                        // none is set, so clearing it hides its readout and stops a running scan.
                        intensityScanDataPanel.setVisible(false);
                        intensityDevice = deviceName;
                        intensityDeviceTF.setValue(deviceName);
                        if (doScan != null && doScan.getScanning())
                        {
                            stopButton.doClick();
                        }
                        setupDMQJobs.setupEvent();
                        return;
                    }
                    if (usDeviceName.length() < 4)
                    {
                        // Here doSetup means the entry was rejected. Both rejection paths end in
                        // the same clearing block below, but only the short-name case shows a
                        // message.
                        messageWindow.severe("Illegal Name", Color.RED);
                        doSetup = true;
                    }
                    else
                    {
                        usDeviceName = usDeviceName.trim().toUpperCase();
                        StringBuffer sb = new StringBuffer(usDeviceName);
                        sb.setCharAt(1, ':');
                        usDeviceName = sb.toString();
                        if (nameToDi(usDeviceName) != 0)
                        {
                            intensityDevice = new String(usDeviceName);
                        }
                        else
                        {
                            doSetup = true;
                        }
                    }
                    if (doSetup)
                    {
                        // A rejected name clears intensityDevice instead of keeping the previous
                        // device.
                        intensityDevice = new String("");
						deviceName = new String(intensityDevice);
						intensityScanDataPanel.setVisible(false);
                        intensityDeviceTF.setValue(deviceName);
                        if (doScan != null && doScan.getScanning())
                        {
                            stopButton.doClick();
                        }
                        setupDMQJobs.setupEvent();
                        return;
                    }

                    if ( ! deviceName.equals(usDeviceName))
                    {
                        deviceName = usDeviceName;
                    }
                    // intensityDevice already holds this same normalized string, so the field and
                    // the readout label agree.
                    intensityDeviceTF.setValue(deviceName);
                    intensityScanDataLabel.setText(intensityDevice+":");
                    intensityScanDataPanel.setVisible(true);
                    if (doScan != null && doScan.getScanning())
                    {
                        stopButton.doClick();
                    }
                    // For intensity, total beam current and monitor changes, only event jobs are
                    // rebuilt.
                    setupDMQJobs.setupEvent();
                }
            });
        intensityDeviceLabel.setLabelFor(intensityDeviceTF);
        intensityDevicePanel.add(intensityDeviceLabel);
        intensityDevicePanel.add(intensityDeviceTF);
        scanParmsConstraints.gridx = setupCol;
        scanParmsConstraints.gridy = setupRow;
        scanParmsConstraints.gridwidth = 1;
        scanParmsLayout.setConstraints(intensityDevicePanel, scanParmsConstraints);
        scanParmsPanel.add(intensityDevicePanel);

        JPanel intensityMinPanel = new JPanel();
        JLabel intensityMinLabel = new JLabel("Intensity Min:");
        intensityMinTF = new JFormattedTextField(nf);
        intensityMinTF.setColumns(10);
        intensityMinTF.setValue(new Double(intensityMin));
        intensityMinLabel.setLabelFor(intensityMinTF);
        intensityMinTF.addPropertyChangeListener("value", new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                intensityMin = ((Number)intensityMinTF.getValue()).doubleValue();
                intensityMinTF.setValue(intensityMinTF.getValue());

                // Whenever min changes, the plot initial value is reset to the middle of the
                // range: min 0 and max 10 give 5, the startup default. A value typed into the
                // initial field is overwritten by this.
                intensityInitial = (intensityMax - intensityMin)/2.0 + intensityMin;
                // intensityInitialTF is built later in this method. This works only because
                // intensityMinTF gets its first value before its listener is attached, so the
                // listener never runs during construction.
                intensityInitialTF.setValue(new Double(intensityInitial));
            }
        });
        intensityMinTF.setFocusLostBehavior(JFormattedTextField.PERSIST);
        intensityMinPanel.add(intensityMinLabel);
        intensityMinPanel.add(intensityMinTF);
        setupCol++;
        scanParmsConstraints.gridx = setupCol;
        scanParmsConstraints.gridy = setupRow;
        scanParmsConstraints.gridwidth = 1;
        scanParmsLayout.setConstraints(intensityMinPanel, scanParmsConstraints);
        scanParmsPanel.add(intensityMinPanel);

        JPanel intensityMaxPanel = new JPanel();
        JLabel intensityMaxLabel = new JLabel("Intensity Max:");
        intensityMaxTF = new JFormattedTextField(nf);
        intensityMaxTF.setColumns(10);
        intensityMaxTF.setValue(new Double(intensityMax));
        intensityMaxLabel.setLabelFor(intensityMaxTF);
        intensityMaxTF.addPropertyChangeListener("value", new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                intensityMax = ((Number)intensityMaxTF.getValue()).doubleValue();
                intensityMaxTF.setValue(intensityMaxTF.getValue());

                // Same midpoint rule from the max side: min 2 and max 8 give 5.
                intensityInitial = (intensityMax - intensityMin)/2.0 + intensityMin;
                intensityInitialTF.setValue(new Double(intensityInitial));
            }
        });
        intensityMaxTF.setFocusLostBehavior(JFormattedTextField.PERSIST);
        intensityMaxPanel.add(intensityMaxLabel);
        intensityMaxPanel.add(intensityMaxTF);
        setupCol++;
        scanParmsConstraints.gridx = setupCol;
        scanParmsConstraints.gridy = setupRow;
        scanParmsConstraints.gridwidth = 1;
        scanParmsLayout.setConstraints(intensityMaxPanel, scanParmsConstraints);
        scanParmsPanel.add(intensityMaxPanel);

        JPanel intensitySaturationPanel = new JPanel();
        JLabel intensitySaturationLabel = new JLabel("Intensity Saturation:");
        intensitySaturationTF = new JFormattedTextField(nf);
        intensitySaturationTF.setColumns(10);
        intensitySaturationTF.setValue(new Double(intensitySaturation));
        intensitySaturationLabel.setLabelFor(intensitySaturationTF);
        intensitySaturationTF.addPropertyChangeListener("value", new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                intensitySaturation = ((Number)intensitySaturationTF.getValue()).doubleValue();
                intensitySaturationTF.setValue(intensitySaturationTF.getValue());
            }
        });
        intensitySaturationTF.setFocusLostBehavior(JFormattedTextField.PERSIST);
        intensitySaturationPanel.add(intensitySaturationLabel);
        intensitySaturationPanel.add(intensitySaturationTF);
        setupCol++;
        scanParmsConstraints.gridx = setupCol;
        scanParmsConstraints.gridy = setupRow;
        scanParmsConstraints.gridwidth = 1;
        scanParmsLayout.setConstraints(intensitySaturationPanel, scanParmsConstraints);
        scanParmsPanel.add(intensitySaturationPanel);

        setupRow++;

        setupCol = 0;

        JPanel totalBeamCurrentPanel = new JPanel();
        JLabel totalBeamCurrentLabel = new JLabel("Total Beam Current Device:");
        totalBeamCurrentDeviceTF = new JFormattedTextField(new String(totalBeamCurrentDevice));
        totalBeamCurrentDeviceTF.setColumns(14);
        totalBeamCurrentDeviceTF.setFocusLostBehavior(JFormattedTextField.PERSIST);
        totalBeamCurrentDeviceTF.addPropertyChangeListener("value", new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                String deviceName;
                String usDeviceName;
                boolean doSetup;

                // Same rules as the intensity field. totalBeamCurrentDeviceFlag stays false
                // whenever the name is empty or rejected, and becomes true only after nameToDi
                // accepts it.
                deviceName = (String) totalBeamCurrentDeviceTF.getValue();
                usDeviceName = deviceName.trim().toUpperCase();
                doSetup = false;
                if (usDeviceName.length() == 0)
                {
                    if (deviceName.length() != 0)
                    {
                        deviceName = usDeviceName;
                    }
                    totalBeamCurrentScanDataPanel.setVisible(false);
                    totalBeamCurrentDevice = deviceName;
                    totalBeamCurrentDeviceTF.setValue(deviceName);
                    totalBeamCurrentDeviceFlag = false;
                    if (doScan != null && doScan.getScanning())
                    {
                        stopButton.doClick();
                    }
                    setupDMQJobs.setupEvent();
                    return;
                }
                if (usDeviceName.length() < 4)
                {
                    messageWindow.severe("Illegal Name", Color.RED);
                    doSetup = true;
                }
                else
                {
                    usDeviceName = usDeviceName.trim().toUpperCase();
                    StringBuffer sb = new StringBuffer(usDeviceName);
                    sb.setCharAt(1, ':');
                    usDeviceName = sb.toString();
                    if (nameToDi(usDeviceName) != 0)
                    {
                        totalBeamCurrentDevice = new String(usDeviceName);
                    }
                    else
                    {
                        doSetup = true;
                    }
                }
                if (doSetup)
                {
                    totalBeamCurrentDevice = new String("");
                    deviceName = new String(totalBeamCurrentDevice);
                    totalBeamCurrentScanDataPanel.setVisible(false);
                    totalBeamCurrentDeviceTF.setValue(deviceName);
                    totalBeamCurrentDeviceFlag = false;
                    if (doScan != null && doScan.getScanning())
                    {
                        stopButton.doClick();
                    }
                    setupDMQJobs.setupEvent();
                    return;
                }

                if ( ! deviceName.equals(usDeviceName))
                {
                    deviceName = usDeviceName;
                }
                totalBeamCurrentDeviceTF.setValue(deviceName);
                totalBeamCurrentScanDataLabel.setText(totalBeamCurrentDevice+":");
                totalBeamCurrentScanDataPanel.setVisible(true);
                // This flag also decides the readout panel visibility when the frame is first
                // built.
                totalBeamCurrentDeviceFlag = true;
                if (doScan != null && doScan.getScanning())
                {
                    stopButton.doClick();
                }
                setupDMQJobs.setupEvent();
            }
        });
        totalBeamCurrentLabel.setLabelFor(totalBeamCurrentDeviceTF);
        totalBeamCurrentPanel.add(totalBeamCurrentLabel);
        totalBeamCurrentPanel.add(totalBeamCurrentDeviceTF);
        scanParmsConstraints.gridx = setupCol;
        scanParmsConstraints.gridy = setupRow;
        scanParmsConstraints.gridwidth = 1;
        scanParmsLayout.setConstraints(totalBeamCurrentPanel, scanParmsConstraints);
        scanParmsPanel.add(totalBeamCurrentPanel);
        setupCol++;

        JPanel monitorDevicePanel = new JPanel();
        JLabel monitorDeviceLabel = new JLabel("monitor Device:");
        monitorDeviceTF = new JFormattedTextField(new String(monitorDevice));
        monitorDeviceTF.setColumns(14);
        monitorDeviceTF.setFocusLostBehavior(JFormattedTextField.PERSIST);
        monitorDeviceTF.addPropertyChangeListener("value", new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                String deviceName;
                String usDeviceName;
                boolean doSetup;

                // Same rules as the total beam current field, with monitorFlag tracking whether a
                // name was accepted.
                deviceName = (String) monitorDeviceTF.getValue();
                usDeviceName = deviceName.trim().toUpperCase();
                doSetup = false;
                if (usDeviceName.length() == 0)
                {
                    if (deviceName.length() != 0)
                    {
                        deviceName = usDeviceName;
                    }
                    monitorScanDataPanel.setVisible(false);
                    monitorDevice = deviceName;
                    monitorDeviceTF.setValue(deviceName);
                    monitorFlag = false;
                    if (doScan != null && doScan.getScanning())
                    {
                        stopButton.doClick();
                    }
                    setupDMQJobs.setupEvent();
                    return;
                }
                if (usDeviceName.length() < 4)
                {
                    messageWindow.severe("Illegal Name", Color.RED);
                    doSetup = true;
                }
                else
                {
                    usDeviceName = usDeviceName.trim().toUpperCase();
                    StringBuffer sb = new StringBuffer(usDeviceName);
                    sb.setCharAt(1, ':');
                    usDeviceName = sb.toString();
                    if (nameToDi(usDeviceName) != 0)
                    {
                        monitorDevice = new String(usDeviceName);
                    }
                    else
                    {
                        doSetup = true;
                    }
                }
                if (doSetup)
                {
                    monitorDevice = new String("");
                    deviceName = new String(monitorDevice);
                    monitorScanDataPanel.setVisible(false);
                    monitorDeviceTF.setValue(deviceName);
                    monitorFlag = false;
                    if (doScan != null && doScan.getScanning())
                    {
                        stopButton.doClick();
                    }
                    setupDMQJobs.setupEvent();
                    return;
                }

                if ( ! deviceName.equals(usDeviceName))
                {
                    deviceName = usDeviceName;
                }
                monitorDeviceTF.setValue(deviceName);
                monitorScanDataLabel.setText(monitorDevice+":");
                monitorScanDataPanel.setVisible(true);
                monitorFlag = true;
                if (doScan != null && doScan.getScanning())
                {
                    stopButton.doClick();
                }
                setupDMQJobs.setupEvent();
            }
        });
        monitorDeviceLabel.setLabelFor(monitorDeviceTF);
        monitorDevicePanel.add(monitorDeviceLabel);
        monitorDevicePanel.add(monitorDeviceTF);
        scanParmsConstraints.gridx = setupCol;
        scanParmsConstraints.gridy = setupRow;
        scanParmsConstraints.gridwidth = 1;
        scanParmsLayout.setConstraints(monitorDevicePanel, scanParmsConstraints);
        scanParmsPanel.add(monitorDevicePanel);

        JPanel monitorMinPanel = new JPanel();
        JLabel monitorMinLabel = new JLabel("monitor Min:");
        monitorMinTF = new JFormattedTextField(nf);
        monitorMinTF.setColumns(10);
        monitorMinTF.setValue(new Double(monitorMin));
        monitorMinLabel.setLabelFor(monitorMinTF);
        monitorMinTF.addPropertyChangeListener("value", new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                monitorMin = ((Number)monitorMinTF.getValue()).doubleValue();
                monitorMinTF.setValue(monitorMinTF.getValue());
            }
        });
        monitorMinTF.setFocusLostBehavior(JFormattedTextField.PERSIST);
        monitorMinPanel.add(monitorMinLabel);
        monitorMinPanel.add(monitorMinTF);
        setupCol++;
        scanParmsConstraints.gridx = setupCol;
        scanParmsConstraints.gridy = setupRow;
        scanParmsConstraints.gridwidth = 1;
        scanParmsLayout.setConstraints(monitorMinPanel, scanParmsConstraints);
        scanParmsPanel.add(monitorMinPanel);

        JPanel monitorMaxPanel = new JPanel();
        JLabel monitorMaxLabel = new JLabel("monitor Max:");
        monitorMaxTF = new JFormattedTextField(nf);
        monitorMaxTF.setColumns(10);
        monitorMaxTF.setValue(new Double(monitorMax));
        monitorMaxLabel.setLabelFor(monitorMaxTF);
        monitorMaxTF.addPropertyChangeListener("value", new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                monitorMax = ((Number)monitorMaxTF.getValue()).doubleValue();
                monitorMaxTF.setValue(monitorMaxTF.getValue());
            }
        });
        monitorMaxTF.setFocusLostBehavior(JFormattedTextField.PERSIST);
        monitorMaxPanel.add(monitorMaxLabel);
        monitorMaxPanel.add(monitorMaxTF);
        setupCol++;
        scanParmsConstraints.gridx = setupCol;
        scanParmsConstraints.gridy = setupRow;
        scanParmsConstraints.gridwidth = 1;
        scanParmsLayout.setConstraints(monitorMaxPanel, scanParmsConstraints);
        scanParmsPanel.add(monitorMaxPanel);


        setupRow++;

        setupCol = 0;

        // Measurement device stuff
        measurementDeviceTF = new JFormattedTextField[maxMeasurementDevices];
        for (int i = 0; i < maxMeasurementDevices; i++)
        {
            JPanel measurementDevicePanel = new JPanel();
            // Labels count from 1 while the arrays count from 0.
            JLabel measurementDeviceLabel = new JLabel("Measurement Device " + (i + 1) + ":");
            measurementDeviceTF[i] = new JFormattedTextField(new String(measurementDevice[i]));
            measurementDeviceTF[i].setColumns(14);
            measurementDeviceTF[i].setFocusLostBehavior(JFormattedTextField.PERSIST);
            // Each field gets its own listener instance that carries its index, so one listener
            // class serves all four fields.
            measurementDeviceTF[i].addPropertyChangeListener("value", new MeasurementDeviceTFPropListener(i));
            measurementDeviceLabel.setLabelFor(measurementDeviceTF[i]);
            measurementDevicePanel.add(measurementDeviceLabel);
            measurementDevicePanel.add(measurementDeviceTF[i]);
            scanParmsConstraints.gridx = setupCol;
            scanParmsConstraints.gridy = setupRow;
            scanParmsConstraints.gridwidth = 1;
            scanParmsLayout.setConstraints(measurementDevicePanel, scanParmsConstraints);
            scanParmsPanel.add(measurementDevicePanel);
            setupCol++;
        }

        setupRow++;

        setupCol = 0;


        DBInfoLabel = "Scan Setup Parameters";
        String[] tempTables = {"appdb.jdoe.pxieslidingslitparmsheaderv1", "appdb.jdoe.pxieslidingslitparmsvaluesv1"};
        DBTables = new String[] {"jdoew.pxieslidingslitparmsheaderv1", "jdoew.pxieslidingslitparmsvaluesv1"};
        // The label and the header and values table pair go to DBSimpleFile before the clock event
        // read that follows.
        dbFile = new DBSimpleFile(DBInfoLabel, DBTables, this);
        int clockeventIndex = -1;

        // The clock event is read from setup file 1 before the combo box is built, so the combo
        // opens on the stored event. A negative index means none was found, and the default of 15
        // stays.
        setupFile = 1;
        if (setupFile > 0)
        {
            clockeventIndex = readDBClockeventIndex(setupFile);
        }

        if (clockeventIndex >= 0)
        {
            daqClockEvent = clockeventIndex;
        }

        JPanel daqClockEventPanel = new JPanel();
        JLabel daqClockEventLabel = new JLabel("Clock Event");
        daqClockEventJComboBox = new ClockEventJComboBox(false, false, false);

        // The combo is selected by item text, so itemString first turns the event number into that
        // text; eventFromItem does the reverse in the listener.
        String eventStr = daqClockEventJComboBox.itemString(daqClockEvent);
        daqClockEventJComboBox.setSelectedItem(eventStr);
        daqClockEventJComboBox.setBackground(Color.white);

        daqClockEventJComboBox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                String cStr;
                int oldclockevent = daqClockEvent;
                cStr = (String) daqClockEventJComboBox.getSelectedItem();
                daqClockEvent = daqClockEventJComboBox.eventFromItem(cStr);
                if ((oldclockevent >= 0 && oldclockevent <= 255) ||
                    daqClockEvent < 0 || daqClockEvent > 255)
                {
                    daqClockEventJComboBox.setSelectedItem(cStr);
                }
                else
                {
                    daqClockEventJComboBox.setSelectedItem(cStr);
                }
                // Event jobs are rebuilt after every selection, even when the same item is picked
                // again.
                setupDMQJobs.setupEvent();
            }
        });
        daqClockEventLabel.setLabelFor(daqClockEventJComboBox);
        daqClockEventPanel.add(daqClockEventLabel);
        daqClockEventPanel.add(daqClockEventJComboBox);
        scanParmsConstraints.gridx = 0;
        scanParmsConstraints.gridy = setupRow;
        scanParmsConstraints.gridwidth = 1;
        scanParmsLayout.setConstraints(daqClockEventPanel, scanParmsConstraints);
        scanParmsPanel.add(daqClockEventPanel);

        // The "<html>" prefix makes Swing render the text as HTML, which lets the later check box
        // labels break lines with <br>.
        negativeIntensitySignalCB = new JCheckBox("<html>Negative Intensity Signal");
        negativeIntensitySignalCB.setSelected(negativeIntensitySignal);
        negativeIntensitySignalCB.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                // Only stored; no data job is rebuilt.
                negativeIntensitySignal = negativeIntensitySignalCB.isSelected();
            }
        });
        scanParmsConstraints.gridx = 1;
        scanParmsConstraints.gridy = setupRow;
        scanParmsConstraints.gridwidth = 1;
        scanParmsLayout.setConstraints(negativeIntensitySignalCB, scanParmsConstraints);
        scanParmsPanel.add(negativeIntensitySignalCB);

        twoWayScanCB = new JCheckBox("<html>Two Way Scan");
        twoWayScanCB.setSelected(twoWayScan);
        twoWayScanCB.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                twoWayScan = twoWayScanCB.isSelected();
            }
        });
        scanParmsConstraints.gridx = 2;
        scanParmsConstraints.gridy = setupRow;
        scanParmsConstraints.gridwidth = 1;
        scanParmsLayout.setConstraints(twoWayScanCB, scanParmsConstraints);
        scanParmsPanel.add(twoWayScanCB);

        restoreInitialCompletionCB = new JCheckBox("<html>Restore Initial Settings <br>at Completion");
        restoreInitialCompletionCB.setSelected(restoreInitialCompletion);
        restoreInitialCompletionCB.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                restoreInitialCompletion = restoreInitialCompletionCB.isSelected();
            }
        });
        scanParmsConstraints.gridx = 3;
        scanParmsConstraints.gridy = setupRow;
        scanParmsConstraints.gridwidth = 1;
        scanParmsLayout.setConstraints(restoreInitialCompletionCB, scanParmsConstraints);
        scanParmsPanel.add(restoreInitialCompletionCB);

        setupRow++;

        setupCol = 0;

        phaseSpaceScanCB = new JCheckBox("<html>Phase Space Scan<br>(Second Slit defines Position)");
        phaseSpaceScanCB.setSelected(phaseSpaceScan);
        phaseSpaceScanCB.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                // Phase space mode changes which event and setting jobs are set up, so both are
                // rebuilt immediately.
                phaseSpaceScan = phaseSpaceScanCB.isSelected();
                setupDMQJobs.setupEvent();
                setupDMQJobs.setupSetting();
            }
        });
        scanParmsConstraints.gridx = setupCol;
        scanParmsConstraints.gridy = setupRow;
        scanParmsConstraints.gridwidth = 1;
        scanParmsLayout.setConstraints(phaseSpaceScanCB, scanParmsConstraints);
        scanParmsPanel.add(phaseSpaceScanCB);
        setupCol++;

        JPanel slitSeparationPanel = new JPanel();
        JLabel slitSeparationLabel = new JLabel("Slit Separation (m):");
        slitSeparationTF = new JFormattedTextField(nf);
        slitSeparationTF.setColumns(10);
        slitSeparationTF.setValue(new Double(slitSeparation));
        slitSeparationLabel.setLabelFor(slitSeparationTF);
        slitSeparationTF.addPropertyChangeListener("value", new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                slitSeparation = ((Number)slitSeparationTF.getValue()).doubleValue();
                slitSeparationTF.setValue(slitSeparationTF.getValue());
            }
        });
        slitSeparationTF.setFocusLostBehavior(JFormattedTextField.PERSIST);
        slitSeparationPanel.add(slitSeparationLabel);
        slitSeparationPanel.add(slitSeparationTF);
        scanParmsConstraints.gridx = setupCol;
        scanParmsConstraints.gridy = setupRow;
        scanParmsConstraints.gridwidth = 1;
        scanParmsLayout.setConstraints(slitSeparationPanel, scanParmsConstraints);
        scanParmsPanel.add(slitSeparationPanel);
        setupCol++;

        JPanel intensityInitialPanel = new JPanel();
        JLabel intensityInitialLabel = new JLabel("Intensity plot Initial:");
        intensityInitialTF = new JFormattedTextField(nf);
        intensityInitialTF.setColumns(10);
        intensityInitialTF.setValue(new Double(intensityInitial));
        intensityInitialLabel.setLabelFor(intensityInitialTF);
        intensityInitialTF.addPropertyChangeListener("value", new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                // A value entered here holds only until the next min or max change recomputes the
                // midpoint.
                intensityInitial = ((Number)intensityInitialTF.getValue()).doubleValue();
                intensityInitialTF.setValue(intensityInitialTF.getValue());
            }
        });
        intensityInitialTF.setFocusLostBehavior(JFormattedTextField.PERSIST);
        intensityInitialPanel.add(intensityInitialLabel);
        intensityInitialPanel.add(intensityInitialTF);
        scanParmsConstraints.gridx = setupCol;
        scanParmsConstraints.gridy = setupRow;
        scanParmsConstraints.gridwidth = 1;
        scanParmsLayout.setConstraints(intensityInitialPanel, scanParmsConstraints);
        scanParmsPanel.add(intensityInitialPanel);
        setupCol++;

        testScanCB = new JCheckBox("<html>Test Scan");
        testScanCB.setSelected(testScan);
        testScanCB.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                // Test mode rebuilds event and setting jobs in the same way.
                testScan = testScanCB.isSelected();
                setupDMQJobs.setupEvent();
                setupDMQJobs.setupSetting();
            }
        });
        scanParmsConstraints.gridx = setupCol;
        scanParmsConstraints.gridy = setupRow;
        scanParmsConstraints.gridwidth = 1;
        scanParmsLayout.setConstraints(testScanCB, scanParmsConstraints);
        scanParmsPanel.add(testScanCB);


        // Scan Definition Panel for Plot and Analysis Stuff
        JPanel grid2Panel = new JPanel();
        GridBagLayout grid2Layout = new GridBagLayout();
        grid2Panel.setLayout(grid2Layout);
        GridBagConstraints grid2Constraints = new GridBagConstraints();
        centerPanel.add(grid2Panel, BorderLayout.CENTER);
        grid2Constraints.insets = new Insets(0,10,0,10);

        // Plots
        JPanel plotsPanel = new JPanel();
        GridBagLayout plotsLayout = new GridBagLayout();
        plotsPanel.setLayout(plotsLayout);
        GridBagConstraints plotsConstraints = new GridBagConstraints();
        plotsPanel.setBorder(
            BorderFactory.createTitledBorder(
                BorderFactory.createLineBorder(Color.blue),"Plots",TitledBorder.CENTER,TitledBorder.TOP));
        grid2Constraints.gridx = 0;
        grid2Constraints.gridy = 0;
        grid2Layout.setConstraints(plotsPanel, grid2Constraints);
        grid2Panel.add(plotsPanel);

        plot1DCB = new JCheckBox("<html>1D Plot");
        plot1DCB.setSelected(plot1D);
        plot1DCB.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                plot1D = plot1DCB.isSelected();
            }
        });
        plotsConstraints.gridx = 0;
        plotsConstraints.gridy = 0;
        plotsConstraints.gridwidth = 1;
        plotsConstraints.anchor = GridBagConstraints.WEST;
        plotsLayout.setConstraints(plot1DCB, plotsConstraints);
        plotsPanel.add(plot1DCB);

        plotContourCB = new JCheckBox("<html>Contour Plot");
        plotContourCB.setSelected(plotContour);
        plotContourCB.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                plotContour = plotContourCB.isSelected();
            }
        });
        plotsConstraints.gridx = 0;
        plotsConstraints.gridy = 1;
        plotsConstraints.gridwidth = 1;
        plotsConstraints.anchor = GridBagConstraints.WEST;
        plotsLayout.setConstraints(plotContourCB, plotsConstraints);
        plotsPanel.add(plotContourCB);

        plotPhaseSpaceCB = new JCheckBox("<html>Phase Space Plot");
        plotPhaseSpaceCB.setSelected(plotPhaseSpace);
        plotPhaseSpaceCB.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                plotPhaseSpace = plotPhaseSpaceCB.isSelected();
            }
        });
        plotsConstraints.gridx = 0;
        plotsConstraints.gridy = 2;
        plotsConstraints.gridwidth = 1;
        plotsConstraints.anchor = GridBagConstraints.WEST;
        plotsLayout.setConstraints(plotPhaseSpaceCB, plotsConstraints);
        plotsPanel.add(plotPhaseSpaceCB);

        plotCombinedCB = new JCheckBox("<html>Combined Plot");
        plotCombinedCB.setSelected(plotCombined);
        plotCombinedCB.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                plotCombined = plotCombinedCB.isSelected();
            }
        });
        plotsConstraints.gridx = 0;
        plotsConstraints.gridy = 3;
        plotsConstraints.gridwidth = 1;
        plotsConstraints.anchor = GridBagConstraints.WEST;
        plotsLayout.setConstraints(plotCombinedCB, plotsConstraints);
        plotsPanel.add(plotCombinedCB);

        // Plot Display Options
        JPanel plotDisplayOptionsPanel = new JPanel();
        GridBagLayout plotDisplayOptionsLayout = new GridBagLayout();
        plotDisplayOptionsPanel.setLayout(plotDisplayOptionsLayout);
        GridBagConstraints plotDisplayOptionsConstraints = new GridBagConstraints();
        plotDisplayOptionsPanel.setBorder(
            BorderFactory.createTitledBorder(
                BorderFactory.createLineBorder(Color.blue),"2D Plot Options",TitledBorder.CENTER,TitledBorder.TOP));
        grid2Constraints.gridx = 1;
        grid2Constraints.gridy = 0;
        grid2Layout.setConstraints(plotDisplayOptionsPanel, grid2Constraints);
        grid2Panel.add(plotDisplayOptionsPanel);

        autoColorRangeCB = new JCheckBox("Plot Auto Color Range");
        autoColorRangeCB.setSelected(autoColorRange);
        autoColorRangeCB.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                autoColorRange = autoColorRangeCB.isSelected();
            }
        });
        plotDisplayOptionsConstraints.gridx = 0;
        plotDisplayOptionsConstraints.gridy = 0;
        plotDisplayOptionsConstraints.anchor = GridBagConstraints.WEST;
        plotDisplayOptionsLayout.setConstraints(autoColorRangeCB, plotDisplayOptionsConstraints);
        plotDisplayOptionsPanel.add(autoColorRangeCB);

        extendedColorPaletteSelectionCB = new JCheckBox("Extended Color Palette Selection");
        extendedColorPaletteSelectionCB.setSelected(extendedColorPaletteSelection);
        extendedColorPaletteSelectionCB.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                extendedColorPaletteSelection = extendedColorPaletteSelectionCB.isSelected();
            }
        });
        plotDisplayOptionsConstraints.gridx = 0;
        plotDisplayOptionsConstraints.gridy = 1;
        plotDisplayOptionsConstraints.anchor = GridBagConstraints.WEST;
        plotDisplayOptionsLayout.setConstraints(extendedColorPaletteSelectionCB, plotDisplayOptionsConstraints);
        plotDisplayOptionsPanel.add(extendedColorPaletteSelectionCB);

        JPanel slidingSlitAxisPanel = new JPanel();
        JLabel slidingSlitAxisLabel = new JLabel("Sliding Slit Axis:");
        String[] axisStrings = {"X (Horizontal)", "Y (Vertical)"};
        slidingSlitAxisCB = new JComboBox<String>(axisStrings);
        // The axis value is the combo position: 0 is X and 1 is Y, matching slidingSlitAxisX and
        // slidingSlitAxisY. The order of axisStrings must stay in step with those two fields.
        slidingSlitAxisCB.setSelectedIndex(slidingSlitAxis);
        slidingSlitAxisCB.setBackground(Color.white);
        slidingSlitAxisCB.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                JComboBox slidingSlitAxisCB = (JComboBox) evt.getSource();
                slidingSlitAxis = slidingSlitAxisCB.getSelectedIndex();
            }
        });
        slidingSlitAxisLabel.setLabelFor(slidingSlitAxisCB);
        slidingSlitAxisPanel.add(slidingSlitAxisLabel);
        slidingSlitAxisPanel.add(slidingSlitAxisCB);
        plotDisplayOptionsConstraints.gridx = 0;
        plotDisplayOptionsConstraints.gridy = 2;
        plotDisplayOptionsConstraints.anchor = GridBagConstraints.WEST;
        plotDisplayOptionsLayout.setConstraints(slidingSlitAxisPanel, plotDisplayOptionsConstraints);
        plotDisplayOptionsPanel.add(slidingSlitAxisPanel);

        JPanel plotDisplayOptionsPanel1D = new JPanel();
        GridBagLayout plotDisplayOptionsLayout1D = new GridBagLayout();
        plotDisplayOptionsPanel1D.setLayout(plotDisplayOptionsLayout1D);
        GridBagConstraints plotDisplayOptionsConstraints1D = new GridBagConstraints();
        plotDisplayOptionsPanel1D.setBorder(
            BorderFactory.createTitledBorder(
                BorderFactory.createLineBorder(Color.blue),"1D Plot Options",TitledBorder.CENTER,TitledBorder.TOP));
        grid2Constraints.gridx = 2;
        grid2Constraints.gridy = 0;
        grid2Layout.setConstraints(plotDisplayOptionsPanel1D, grid2Constraints);
        grid2Panel.add(plotDisplayOptionsPanel1D);

        showPointsCB = new JCheckBox("Show Points");
        showPointsCB.setSelected(showPoints);
        showPointsCB.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                showPoints = showPointsCB.isSelected();
                // At least one of Show Points and Connect Points always stays selected. Clearing
                // the last one turns the other back on, so a 1D plot never has neither points nor
                // lines.
                if ( ! showPoints && ! connectPoints)
                {
                    connectPoints = true;
                    connectPointsCB.setSelected(connectPoints);
                }
            }
        });
        plotDisplayOptionsConstraints1D.gridx = 0;
        plotDisplayOptionsConstraints1D.gridy = 0;
        plotDisplayOptionsConstraints1D.anchor = GridBagConstraints.WEST;
        plotDisplayOptionsLayout1D.setConstraints(showPointsCB, plotDisplayOptionsConstraints1D);
        plotDisplayOptionsPanel1D.add(showPointsCB);

        connectPointsCB = new JCheckBox("Connect Points");
        connectPointsCB.setSelected(connectPoints);
        connectPointsCB.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                connectPoints = connectPointsCB.isSelected();
                // Mirror of the Show Points rule: clearing Connect Points while Show Points is off
                // turns Show Points back on.
                if ( ! showPoints && ! connectPoints)
                {
                    showPoints = true;
                    showPointsCB.setSelected(showPoints);
                }
            }
        });
        plotDisplayOptionsConstraints1D.gridx = 0;
        plotDisplayOptionsConstraints1D.gridy = 1;
        plotDisplayOptionsConstraints1D.anchor = GridBagConstraints.WEST;
        plotDisplayOptionsLayout1D.setConstraints(connectPointsCB, plotDisplayOptionsConstraints1D);
        plotDisplayOptionsPanel1D.add(connectPointsCB);

        gridCB = new JCheckBox("Grid");
        gridCB.setSelected(grid);
        gridCB.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                grid = gridCB.isSelected();
            }
        });
        plotDisplayOptionsConstraints1D.gridx = 0;
        plotDisplayOptionsConstraints1D.gridy = 2;
        plotDisplayOptionsConstraints1D.anchor = GridBagConstraints.WEST;
        plotDisplayOptionsLayout1D.setConstraints(gridCB, plotDisplayOptionsConstraints1D);
        plotDisplayOptionsPanel1D.add(gridCB);

        JPanel lineWidthPanel = new JPanel();
        JLabel lineWidthLabel = new JLabel("Line Width: ");
        // The field is built from an Integer, so its default formatter parses whole numbers
        // instead of using nf.
        lineWidthTF = new JFormattedTextField(new Integer(lineWidth));
        lineWidthTF.setColumns(4);
        lineWidthLabel.setLabelFor(lineWidthTF);
        lineWidthTF.addPropertyChangeListener("value", new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                lineWidth = ((Number)lineWidthTF.getValue()).intValue();

                Integer value = (Integer) lineWidthTF.getValue();
                // Values below 1 are raised to 1, so entering 0 or -3 leaves 1 in both the
                // variable and the field. When the clamped value differs, the setValue below
                // re-enters this listener once, and that second pass changes nothing.
                if (lineWidth < 1)
                {
                    lineWidth = 1;
                    value = new Integer(lineWidth);
                }
                lineWidthTF.setValue(value);
             }
        });
        lineWidthTF.setFocusLostBehavior(JFormattedTextField.PERSIST);
        lineWidthPanel.add(lineWidthLabel);
        lineWidthPanel.add(lineWidthTF);
        plotDisplayOptionsConstraints1D.gridx = 1;
        plotDisplayOptionsConstraints1D.gridy = 0;
        plotDisplayOptionsConstraints1D.anchor = GridBagConstraints.EAST;
        plotDisplayOptionsLayout1D.setConstraints(lineWidthPanel, plotDisplayOptionsConstraints1D);
        plotDisplayOptionsPanel1D.add(lineWidthPanel);

        JPanel pointSizePanel = new JPanel();
        JLabel pointSizeLabel = new JLabel("Point Size: ");
        pointSizeTF = new JFormattedTextField(new Integer(pointSize));
        pointSizeTF.setColumns(4);
        pointSizeLabel.setLabelFor(pointSizeTF);
        pointSizeTF.addPropertyChangeListener("value", new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                pointSize = ((Number)pointSizeTF.getValue()).intValue();

                Integer value = (Integer) pointSizeTF.getValue();
                // Same lower bound of 1 as the line width.
                if (pointSize < 1)
                {
                    pointSize = 1;
                    value = new Integer(pointSize);
                }
                pointSizeTF.setValue(value);
             }
        });
        pointSizeTF.setFocusLostBehavior(JFormattedTextField.PERSIST);
        pointSizePanel.add(pointSizeLabel);
        pointSizePanel.add(pointSizeTF);
        plotDisplayOptionsConstraints1D.gridx = 1;
        plotDisplayOptionsConstraints1D.gridy = 1;
        plotDisplayOptionsConstraints1D.anchor = GridBagConstraints.EAST;
        plotDisplayOptionsLayout1D.setConstraints(pointSizePanel, plotDisplayOptionsConstraints1D);
        plotDisplayOptionsPanel1D.add(pointSizePanel);


        // Setup Analysis Panel
        JPanel analysisParmsPanel = new JPanel();
        GridBagLayout analysisParmsLayout = new GridBagLayout();
        analysisParmsPanel.setLayout(analysisParmsLayout);
        GridBagConstraints analysisParmsConstraints = new GridBagConstraints();
        analysisParmsPanel.setBorder(
            BorderFactory.createTitledBorder(
                BorderFactory.createLineBorder(Color.blue),"Analysis Parameters",TitledBorder.CENTER,TitledBorder.TOP));
        grid2Constraints.gridx = 3;
        grid2Constraints.gridy = 0;
        grid2Layout.setConstraints(analysisParmsPanel, grid2Constraints);
        grid2Panel.add(analysisParmsPanel);


        JPanel ionMassPanel = new JPanel();
        JLabel ionMassLabel = new JLabel("Ion Mass (Mev): ");
        // The field is built from a Double, so it uses the default formatter rather than nf.
        ionMassTF = new JFormattedTextField(new Double(ionMass));
        ionMassTF.setColumns(8);
        ionMassLabel.setLabelFor(ionMassTF);
        ionMassTF.addPropertyChangeListener("value", new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                ionMass = ((Number)ionMassTF.getValue()).doubleValue();
                // ionMass is boxed back into a Double. An equal value fires no further event, so
                // this does not loop.
                ionMassTF.setValue(ionMass);
            }
        });
        ionMassTF.setFocusLostBehavior(JFormattedTextField.PERSIST);
        ionMassPanel.add(ionMassLabel);
        ionMassPanel.add(ionMassTF);
        analysisParmsConstraints.gridx = 0;
        analysisParmsConstraints.gridy = 0;
        analysisParmsConstraints.anchor = GridBagConstraints.EAST;
        analysisParmsLayout.setConstraints(ionMassPanel, analysisParmsConstraints);
        analysisParmsPanel.add(ionMassPanel);

        JPanel ionEnergyPanel = new JPanel();
        JLabel ionEnergyLabel = new JLabel("Ion Energy (Mev): ");
        ionEnergyTF = new JFormattedTextField(new Double(ionEnergy));
        ionEnergyTF.setColumns(8);
        ionEnergyLabel.setLabelFor(ionEnergyTF);
        ionEnergyTF.addPropertyChangeListener("value", new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                ionEnergy = ((Number)ionEnergyTF.getValue()).doubleValue();
                ionEnergyTF.setValue(ionEnergy);
            }
        });
        ionEnergyTF.setFocusLostBehavior(JFormattedTextField.PERSIST);
        ionEnergyPanel.add(ionEnergyLabel);
        ionEnergyPanel.add(ionEnergyTF);
        analysisParmsConstraints.gridx = 0;
        analysisParmsConstraints.gridy = 1;
        analysisParmsConstraints.anchor = GridBagConstraints.EAST;
        analysisParmsLayout.setConstraints(ionEnergyPanel, analysisParmsConstraints);
        analysisParmsPanel.add(ionEnergyPanel);

        JPanel noiseSubtractionTypePanel = new JPanel();
        JLabel noiseSubtractionTypeLabel = new JLabel("Noise Subtraction Type:");
        String[] noiseSubtractionTypes = {"Automatic", "Manual"};
        noiseSubtractionTypeCB = new JComboBox<String>(noiseSubtractionTypes);
        // The stored type is the displayed label itself, "Automatic" or "Manual", and AnalyzeData
        // receives that string. Renaming a label changes the value passed on.
        noiseSubtractionType = new String(noiseSubtractionTypes[0]);
        noiseSubtractionTypeCB.setSelectedItem(noiseSubtractionType);
        noiseSubtractionTypeCB.setBackground(Color.white);
        noiseSubtractionTypeCB.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                JComboBox noiseSubtractionTypeCB = (JComboBox) evt.getSource();
                noiseSubtractionType = new String((String) noiseSubtractionTypeCB.getSelectedItem());
            }
        });
        noiseSubtractionTypeLabel.setLabelFor(noiseSubtractionTypeCB);
        noiseSubtractionTypePanel.add(noiseSubtractionTypeLabel);
        noiseSubtractionTypePanel.add(noiseSubtractionTypeCB);
        analysisParmsConstraints.gridx = 0;
        analysisParmsConstraints.gridy = 2;
        analysisParmsConstraints.anchor = GridBagConstraints.EAST;
        analysisParmsLayout.setConstraints(noiseSubtractionTypePanel, analysisParmsConstraints);
        analysisParmsPanel.add(noiseSubtractionTypePanel);

        // Manual Noise Subtraction Threshold
        JPanel manualNoiseSubtractionThresholdPanel = new JPanel();
        JLabel manualNoiseSubtractionThresholdLabel = new JLabel("Manual Threshold: ");
        manualNoiseSubtractionThresholdTF = new JFormattedTextField(nf);
        // Default of 0.01. The field stays editable whichever noise type is selected; the
        // threshold is passed on together with the type.
        manualNoiseSubtractionThresholdTF.setValue(new Double(manualNoiseSubtractionThreshold));
        manualNoiseSubtractionThresholdTF.setColumns(8);
        manualNoiseSubtractionThresholdLabel.setLabelFor(manualNoiseSubtractionThresholdTF);
        manualNoiseSubtractionThresholdTF.addPropertyChangeListener("value", new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                manualNoiseSubtractionThreshold = ((Number)manualNoiseSubtractionThresholdTF.getValue()).doubleValue();
                manualNoiseSubtractionThresholdTF.setValue(manualNoiseSubtractionThreshold);
            }
        });
        manualNoiseSubtractionThresholdTF.setFocusLostBehavior(JFormattedTextField.PERSIST);
        manualNoiseSubtractionThresholdPanel.add(manualNoiseSubtractionThresholdLabel);
        manualNoiseSubtractionThresholdPanel.add(manualNoiseSubtractionThresholdTF);
        analysisParmsConstraints.gridx = 0;
        analysisParmsConstraints.gridy = 3;
        analysisParmsConstraints.anchor = GridBagConstraints.EAST;
        analysisParmsLayout.setConstraints(manualNoiseSubtractionThresholdPanel, analysisParmsConstraints);
        analysisParmsPanel.add(manualNoiseSubtractionThresholdPanel);


        ///////////////////////////
        // Scan (Start/Stop button)
        ///////////////////////////
        JPanel buttonPanel = new JPanel();
        GridBagLayout buttonLayout = new GridBagLayout();
        buttonPanel.setLayout(buttonLayout);
        GridBagConstraints buttonConstraints = new GridBagConstraints();
        centerPanel.add(buttonPanel, BorderLayout.SOUTH);

        JPanel contPanel = new JPanel(new BorderLayout());

        contPanel.setBorder(
            BorderFactory.createTitledBorder(
                BorderFactory.createLineBorder(Color.blue),"Scan",TitledBorder.CENTER,TitledBorder.TOP));
        buttonConstraints.gridx = 0;
        buttonConstraints.gridy = 0;
        buttonLayout.setConstraints(contPanel, buttonConstraints);
        buttonPanel.add(contPanel);

        /////////////
        // Buttons at top of Scan Section
        ////////////
        setupRow = 0;
        setupCol = 0;

        JPanel scanParmsButtonPanel = new JPanel();
        GridBagLayout scanParmsButtonLayout = new GridBagLayout();
        scanParmsButtonPanel.setLayout(scanParmsButtonLayout);
        GridBagConstraints scanParmsButtonConstraints = new GridBagConstraints();
        contPanel.add(scanParmsButtonPanel, BorderLayout.NORTH);
        scanParmsButtonConstraints.insets = new Insets(0,10,0,10);

        correlationCheckButton = new JButton("Check Correlation");
        ScanButtonListener scanButtonListener = new ScanButtonListener();
        correlationCheckButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ev)
            {
                ArrayList correlationListCopy = new ArrayList();
                // The copy is taken while holding the list's monitor, so the table gets a snapshot
                // that code locking the same list cannot change underneath it.
                synchronized(correlationList)
                {
                    for (int i=0; i < correlationList.size(); i++)
                    {
                        correlationListCopy.add(correlationList.get(i));
                    }
                }
                CorrelationDataJTable correlationDataJTable = new CorrelationDataJTable(dataDevices, correlationListCopy);
                boolean block = false;
                // block is false, so the dialog is non-modal and the frame stays usable while it
                // is open.
                InputDialogUtility.createJTableDialogScrollPane(jFrame, correlationDataJTable, "Data Timestamps", new Dimension(1100, 300), block);
            }
        });
        correlationCheckButton.setEnabled(true);
        scanParmsButtonConstraints.gridx = setupCol;
        scanParmsButtonConstraints.gridy = setupRow;
        scanParmsButtonConstraints.gridwidth = 1;
        scanParmsButtonLayout.setConstraints(correlationCheckButton, scanParmsButtonConstraints);
        scanParmsButtonPanel.add(correlationCheckButton);
        setupCol++;

        startButton = new JButton("Start");
        // One ScanButtonListener serves Start, Stop and Resume. Device listeners also reach it
        // through stopButton.doClick().
        startButton.addActionListener(scanButtonListener);
        startButton.setEnabled(true);
        scanParmsButtonConstraints.gridx = setupCol;
        scanParmsButtonConstraints.gridy = setupRow;
        scanParmsButtonConstraints.gridwidth = 1;
        scanParmsButtonLayout.setConstraints(startButton, scanParmsButtonConstraints);
        scanParmsButtonPanel.add(startButton);
        setupCol++;

        stopButton = new JButton("Stop");
        stopButton.addActionListener(scanButtonListener);
        // Only Start is enabled at startup; Stop and Resume begin disabled.
        stopButton.setEnabled(false);
        scanParmsButtonConstraints.gridx = setupCol;
        scanParmsButtonConstraints.gridy = setupRow;
        scanParmsButtonConstraints.gridwidth = 1;
        scanParmsButtonLayout.setConstraints(stopButton, scanParmsButtonConstraints);
        scanParmsButtonPanel.add(stopButton);
        setupCol++;

        resumeButton = new JButton("Resume");
        resumeButton.addActionListener(scanButtonListener);
        resumeButton.setEnabled(false);
        scanParmsButtonConstraints.gridx = setupCol;
        scanParmsButtonConstraints.gridy = setupRow;
        scanParmsButtonConstraints.gridwidth = 1;
        scanParmsButtonLayout.setConstraints(resumeButton, scanParmsButtonConstraints);
        scanParmsButtonPanel.add(resumeButton);
        setupCol++;

        // The saturation message starts empty and hidden.
        intensitySaturationMessage = new JLabel("");
        intensitySaturationMessage.setForeground(Color.red);
        intensitySaturationMessage.setVisible(false);
        scanParmsButtonConstraints.gridx = setupCol;
        scanParmsButtonConstraints.gridy = setupRow;
        scanParmsButtonConstraints.gridwidth = 1;
        scanParmsButtonLayout.setConstraints(intensitySaturationMessage, scanParmsButtonConstraints);
        scanParmsButtonPanel.add(intensitySaturationMessage);
        setupCol++;

        /////////////
        // Scan Data Devices
        ////////////

        setupRow = 0;
        setupCol = 0;

        JPanel scanDataPanels = new JPanel();
        GridBagLayout scanDataPanelsLayout = new GridBagLayout();
        scanDataPanels.setLayout(scanDataPanelsLayout);
        GridBagConstraints scanDataPanelsConstraints = new GridBagConstraints();
        contPanel.add(scanDataPanels, BorderLayout.CENTER);
        scanDataPanelsConstraints.insets = new Insets(0,10,0,10);
        scanDataPanelsConstraints.anchor = GridBagConstraints.WEST;


        // Slit and intensity readouts take columns 0 to 2 of row 0.
        int dataPanelsRow = 0;
        int dataPanelsCol = 0;

        JPanel slidingSlitScanDataPanel = new JPanel();
        slidingSlitScanDataLabel = new JLabel();
        slidingSlitScanDataLabel.setText(slidingSlitDevice+": ");
        slidingSlitScanDataLabel.setHorizontalAlignment(JLabel.RIGHT);
        slidingSlitScanDataData = new JLabelFixedSize(8);
        slidingSlitScanDataData.setText("NA");
        slidingSlitScanDataData.setHorizontalAlignment(JLabel.LEFT);
        slidingSlitScanDataData.setForeground(Color.orange);
        slidingSlitScanDataLabel.setLabelFor(slidingSlitScanDataData);
        slidingSlitScanDataPanel.add(slidingSlitScanDataLabel);
        slidingSlitScanDataPanel.add(slidingSlitScanDataData);
        scanDataPanelsConstraints.gridx = dataPanelsCol;
        scanDataPanelsConstraints.gridy = dataPanelsRow;
        scanDataPanelsConstraints.gridwidth = 1;
        scanDataPanelsLayout.setConstraints(slidingSlitScanDataPanel, scanDataPanelsConstraints);
        scanDataPanels.add(slidingSlitScanDataPanel);
        dataPanelsCol++;

        secondSlitScanDataPanel = new JPanel();
        secondSlitScanDataLabel = new JLabel();
        secondSlitScanDataLabel.setText(secondSlitDevice+": ");
        secondSlitScanDataLabel.setHorizontalAlignment(JLabel.RIGHT);
        secondSlitScanDataData = new JLabelFixedSize(8);
        secondSlitScanDataData.setText("NA");
        secondSlitScanDataData.setHorizontalAlignment(JLabel.LEFT);
        secondSlitScanDataData.setForeground(Color.orange);
        secondSlitScanDataLabel.setLabelFor(secondSlitScanDataData);
        secondSlitScanDataPanel.add(secondSlitScanDataLabel);
        secondSlitScanDataPanel.add(secondSlitScanDataData);
        scanDataPanelsConstraints.gridx = dataPanelsCol;
        scanDataPanelsConstraints.gridy = dataPanelsRow;
        scanDataPanelsConstraints.gridwidth = 1;
        scanDataPanelsLayout.setConstraints(secondSlitScanDataPanel, scanDataPanelsConstraints);
        scanDataPanels.add(secondSlitScanDataPanel);
        dataPanelsCol++;

        intensityScanDataPanel = new JPanel();
        intensityScanDataLabel = new JLabel();
        intensityScanDataLabel.setText(intensityDevice+":");
        intensityScanDataLabel.setHorizontalAlignment(JLabel.RIGHT);
        intensityScanDataData = new JLabelFixedSize(8);
        intensityScanDataData.setText("NA");
        intensityScanDataData.setHorizontalAlignment(JLabel.LEFT);
        intensityScanDataData.setForeground(Color.orange);
        intensityScanDataLabel.setLabelFor(intensityScanDataData);
        intensityScanDataPanel.add(intensityScanDataLabel);
        intensityScanDataPanel.add(intensityScanDataData);
        scanDataPanelsConstraints.gridx = dataPanelsCol;
        scanDataPanelsConstraints.gridy = dataPanelsRow;
        scanDataPanelsConstraints.gridwidth = 1;
        scanDataPanelsLayout.setConstraints(intensityScanDataPanel, scanDataPanelsConstraints);
        scanDataPanels.add(intensityScanDataPanel);

        // total beam current and monitor go below intensity in the same column
        dataPanelsRow++;

        totalBeamCurrentScanDataPanel = new JPanel();
        totalBeamCurrentScanDataLabel = new JLabel();
        totalBeamCurrentScanDataLabel.setText(totalBeamCurrentDevice + ":");
        totalBeamCurrentScanDataLabel.setHorizontalAlignment(JLabel.RIGHT);
        totalBeamCurrentScanDataData = new JLabelFixedSize(8);
        totalBeamCurrentScanDataData.setText("NA");
        totalBeamCurrentScanDataData.setHorizontalAlignment(JLabel.LEFT);
        totalBeamCurrentScanDataData.setForeground(Color.orange);
        totalBeamCurrentScanDataLabel.setLabelFor(totalBeamCurrentScanDataData);
        totalBeamCurrentScanDataPanel.add(totalBeamCurrentScanDataLabel);
        totalBeamCurrentScanDataPanel.add(totalBeamCurrentScanDataData);
        // Hidden until a total beam current device is accepted.
        totalBeamCurrentScanDataPanel.setVisible(totalBeamCurrentDeviceFlag);
        scanDataPanelsConstraints.gridx = dataPanelsCol;
        scanDataPanelsConstraints.gridy = dataPanelsRow;
        scanDataPanelsConstraints.gridwidth = 1;
        scanDataPanelsLayout.setConstraints(totalBeamCurrentScanDataPanel, scanDataPanelsConstraints);
        scanDataPanels.add(totalBeamCurrentScanDataPanel);

        dataPanelsRow++;

        monitorScanDataPanel = new JPanel();
        monitorScanDataLabel = new JLabel();
        monitorScanDataLabel.setText(monitorDevice+":");
        monitorScanDataLabel.setHorizontalAlignment(JLabel.RIGHT);
        monitorScanDataData = new JLabelFixedSize(8);
        monitorScanDataData.setText("NA");
        monitorScanDataData.setHorizontalAlignment(JLabel.LEFT);
        monitorScanDataData.setForeground(Color.orange);
        monitorScanDataLabel.setLabelFor(monitorScanDataData);
        monitorScanDataPanel.add(monitorScanDataLabel);
        monitorScanDataPanel.add(monitorScanDataData);
        monitorScanDataPanel.setVisible(monitorFlag);
        scanDataPanelsConstraints.gridx = dataPanelsCol;
        scanDataPanelsConstraints.gridy = dataPanelsRow;
        scanDataPanelsConstraints.gridwidth = 1;
        scanDataPanelsLayout.setConstraints(monitorScanDataPanel, scanDataPanelsConstraints);
        scanDataPanels.add(monitorScanDataPanel);


        measurementScanDataLabel = new JLabel[maxMeasurementDevices];
        measurementScanDataData = new JLabelFixedSize[maxMeasurementDevices];
        measurementScanDataPanel = new JPanel[maxMeasurementDevices];

        // measurement panels fill a block of columns to the right, starting at the top row
        int measurementPanelsFirstCol = 3;
        int measurementPanelsNumCols = 2;
        dataPanelsRow = 0;
        dataPanelsCol = measurementPanelsFirstCol;

        for (int i=0; i < maxMeasurementDevices; i++)
        {
            measurementScanDataPanel[i] = new JPanel();
            measurementScanDataLabel[i] = new JLabel();
            measurementScanDataLabel[i].setText(measurementDevice[i]+": ");
            measurementScanDataLabel[i].setHorizontalAlignment(JLabel.RIGHT);
            measurementScanDataData[i] = new JLabelFixedSize(8);
            measurementScanDataData[i].setText("NA");
            measurementScanDataData[i].setHorizontalAlignment(JLabel.LEFT);
            measurementScanDataData[i].setForeground(Color.orange);
            measurementScanDataLabel[i].setLabelFor(measurementScanDataData[i]);
            measurementScanDataPanel[i].add(measurementScanDataLabel[i]);
            measurementScanDataPanel[i].add(measurementScanDataData[i]);
            scanDataPanelsConstraints.gridx = dataPanelsCol;
            scanDataPanelsConstraints.gridy = dataPanelsRow;
            scanDataPanelsConstraints.gridwidth = 1;
            scanDataPanelsLayout.setConstraints(measurementScanDataPanel[i], scanDataPanelsConstraints);
            scanDataPanels.add(measurementScanDataPanel[i]);
            // Panels for empty measurement names are still added, but hidden, so each index keeps
            // its cell in the grid.
            if (measurementDevice[i].length() <= 0)
            {
                measurementScanDataPanel[i].setVisible(false);
            }
            dataPanelsCol++;
            if (dataPanelsCol >= measurementPanelsFirstCol + measurementPanelsNumCols)
            {
                dataPanelsCol = measurementPanelsFirstCol;
                dataPanelsRow++;
            }
        }

        JPanel slidingSlitCountDownDataPanel = new JPanel();
        slidingSlitCountDownDataLabel = new JLabel();
        slidingSlitCountDownDataLabel.setText(slidingSlitCountDownDevice+": ");
        slidingSlitCountDownDataLabel.setHorizontalAlignment(JLabel.RIGHT);
        slidingSlitCountDownDataData = new JLabelFixedSize(8);
        slidingSlitCountDownDataData.setText("NA");
        slidingSlitCountDownDataData.setHorizontalAlignment(JLabel.LEFT);
        slidingSlitCountDownDataData.setForeground(Color.orange);
        slidingSlitCountDownDataLabel.setLabelFor(slidingSlitCountDownDataData);
        slidingSlitCountDownDataPanel.add(slidingSlitCountDownDataLabel);
        slidingSlitCountDownDataPanel.add(slidingSlitCountDownDataData);
        // Count-down readouts sit in row 1 at columns 0 and 1, below their slit readouts.
        scanDataPanelsConstraints.gridx = 0;
        scanDataPanelsConstraints.gridy = 1;
        scanDataPanelsConstraints.gridwidth = 1;
        scanDataPanelsLayout.setConstraints(slidingSlitCountDownDataPanel, scanDataPanelsConstraints);
        scanDataPanels.add(slidingSlitCountDownDataPanel);

        secondSlitCountDownDataPanel = new JPanel();
        secondSlitCountDownDataLabel = new JLabel();
        secondSlitCountDownDataLabel.setText(secondSlitCountDownDevice+": ");
        secondSlitCountDownDataLabel.setHorizontalAlignment(JLabel.RIGHT);
        secondSlitCountDownDataData = new JLabelFixedSize(8);
        secondSlitCountDownDataData.setText("NA");
        secondSlitCountDownDataData.setHorizontalAlignment(JLabel.LEFT);
        secondSlitCountDownDataData.setForeground(Color.orange);
        secondSlitCountDownDataLabel.setLabelFor(secondSlitCountDownDataData);
        secondSlitCountDownDataPanel.add(secondSlitCountDownDataLabel);
        secondSlitCountDownDataPanel.add(secondSlitCountDownDataData);
        scanDataPanelsConstraints.gridx = 1;
        scanDataPanelsConstraints.gridy = 1;
        scanDataPanelsConstraints.gridwidth = 1;
        scanDataPanelsLayout.setConstraints(secondSlitCountDownDataPanel, scanDataPanelsConstraints);
        scanDataPanels.add(secondSlitCountDownDataPanel);

        slidingSlitBasicStatusPanel = new JPanel();
        slidingSlitBasicStatusLabel = new JLabel();
        slidingSlitBasicStatusLabel.setText(slidingSlitDevice+": ");
        slidingSlitBasicStatusLabel.setHorizontalAlignment(JLabel.RIGHT);
        slidingSlitBasicStatusBit = new JLabelFixedSize(8);
        slidingSlitBasicStatusBit.setText("NA");
        slidingSlitBasicStatusBit.setHorizontalAlignment(JLabel.LEFT);
        slidingSlitBasicStatusBit.setForeground(Color.orange);
        slidingSlitBasicStatusHex = new JLabelFixedSize(8);
        slidingSlitBasicStatusHex.setText("NA");
        slidingSlitBasicStatusHex.setHorizontalAlignment(JLabel.LEFT);
        slidingSlitBasicStatusHex.setForeground(Color.orange);
        slidingSlitBasicStatusPanel.add(slidingSlitBasicStatusLabel);
        slidingSlitBasicStatusPanel.add(slidingSlitBasicStatusBit);
        slidingSlitBasicStatusPanel.add(slidingSlitBasicStatusHex);
        // Status readouts show a bit value and a hex value side by side in row 2.
        scanDataPanelsConstraints.gridx = 0;
        scanDataPanelsConstraints.gridy = 2;
        scanDataPanelsConstraints.gridwidth = 1;
        scanDataPanelsLayout.setConstraints(slidingSlitBasicStatusPanel, scanDataPanelsConstraints);
        scanDataPanels.add(slidingSlitBasicStatusPanel);

        secondSlitBasicStatusPanel = new JPanel();
        secondSlitBasicStatusLabel = new JLabel();
        secondSlitBasicStatusLabel.setText(secondSlitDevice+": ");
        secondSlitBasicStatusLabel.setHorizontalAlignment(JLabel.RIGHT);
        secondSlitBasicStatusBit = new JLabelFixedSize(8);
        secondSlitBasicStatusBit.setText("NA");
        secondSlitBasicStatusBit.setHorizontalAlignment(JLabel.LEFT);
        secondSlitBasicStatusBit.setForeground(Color.orange);
        secondSlitBasicStatusHex = new JLabelFixedSize(8);
        secondSlitBasicStatusHex.setText("NA");
        secondSlitBasicStatusHex.setHorizontalAlignment(JLabel.LEFT);
        secondSlitBasicStatusHex.setForeground(Color.orange);
        secondSlitBasicStatusPanel.add(secondSlitBasicStatusLabel);
        secondSlitBasicStatusPanel.add(secondSlitBasicStatusBit);
        secondSlitBasicStatusPanel.add(secondSlitBasicStatusHex);
        scanDataPanelsConstraints.gridx = 1;
        scanDataPanelsConstraints.gridy = 2;
        scanDataPanelsConstraints.gridwidth = 1;
        scanDataPanelsLayout.setConstraints(secondSlitBasicStatusPanel, scanDataPanelsConstraints);
        scanDataPanels.add(secondSlitBasicStatusPanel);

        beamOnOffDeviceSetDataPanel = new JPanel();
        beamOnOffDeviceSetDataLabel = new JLabel();
        beamOnOffDeviceSetDataLabel.setText(beamOnOffDevice+"(S): ");
        beamOnOffDeviceSetDataLabel.setHorizontalAlignment(JLabel.RIGHT);
        beamOnOffDeviceSetDataData = new JLabelFixedSize(8);
        beamOnOffDeviceSetDataData.setText("NA");
        beamOnOffDeviceSetDataData.setHorizontalAlignment(JLabel.LEFT);
        beamOnOffDeviceSetDataData.setForeground(Color.orange);
        beamOnOffDeviceSetDataLabel.setLabelFor(beamOnOffDeviceSetDataData);
        beamOnOffDeviceSetDataPanel.add(beamOnOffDeviceSetDataLabel);
        beamOnOffDeviceSetDataPanel.add(beamOnOffDeviceSetDataData);
        // The beam set readout sits at column 3, row 2, just below the measurement block. Four
        // measurement devices fill only rows 0 and 1, so there is no overlap; more devices would
        // reach row 2.
        scanDataPanelsConstraints.gridx = 3;
        scanDataPanelsConstraints.gridy = 2;
        scanDataPanelsConstraints.gridwidth = 1;
        scanDataPanelsLayout.setConstraints(beamOnOffDeviceSetDataPanel, scanDataPanelsConstraints);
        scanDataPanels.add(beamOnOffDeviceSetDataPanel);
        // Hidden unless a beam on/off device was accepted.
        beamOnOffDeviceSetDataPanel.setVisible(beamOnOffDeviceFlag);

        /////////////
        // Buttons at bottom of Scan Section
        ////////////
        JPanel scanButtonsPanel = new JPanel();
        GridBagLayout scanButtonsPanelsLayout = new GridBagLayout();
        scanButtonsPanel.setLayout(scanButtonsPanelsLayout);
        GridBagConstraints scanButtonsPanelsConstraints = new GridBagConstraints();
        contPanel.add(scanButtonsPanel, BorderLayout.SOUTH);
        scanButtonsPanelsConstraints.insets = new Insets(0,10,0,10);

        dataPanelsRow = 0;
        dataPanelsCol = 0;

        JButton beamOnButton = new JButton("Beam On");
        beamOnButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ev)
            {
                // Turning the beam on needs an explicit Yes; No, Cancel or closing the dialog all
                // return. Turning it off asks nothing.
                if (JOptionPane.showConfirmDialog(jFrame, "Confirm Turning Beam On") != JOptionPane.YES_OPTION)
                {
                    return;
                }

                // beamOnOff may be null, and then the button does nothing.
                if (beamOnOff != null)
                {
                    beamOnOff.on();
                }
            }
        });
        beamOnButton.setEnabled(true);
        scanButtonsPanelsConstraints.gridx = dataPanelsCol;
        scanButtonsPanelsConstraints.gridy = dataPanelsRow;
        scanButtonsPanelsConstraints.gridwidth = 1;
        scanButtonsPanelsLayout.setConstraints(beamOnButton, scanButtonsPanelsConstraints);
        scanButtonsPanel.add(beamOnButton);
        dataPanelsCol++;

        JButton beamOffButton = new JButton("Beam Off");
        beamOffButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent ev)
                {
                    if (beamOnOff != null)
                    {
                        beamOnOff.off();
                    }
                }
            });
        beamOffButton.setEnabled(true);
        scanButtonsPanelsConstraints.gridx = dataPanelsCol;
        scanButtonsPanelsConstraints.gridy = dataPanelsRow;
        scanButtonsPanelsConstraints.gridwidth = 1;
        scanButtonsPanelsLayout.setConstraints(beamOffButton, scanButtonsPanelsConstraints);
        scanButtonsPanel.add(beamOffButton);
        dataPanelsCol++;

        JButton retractSlitsButton = new JButton("Retract Slits");
        retractSlitsButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ev)
            {
                // Retraction is refused while a scan runs; otherwise it still needs confirmation.
                if (doScan != null && doScan.getScanning())
                {
                    messageWindow.severe("Cannot Retract Slits while Scanning", Color.red);
                    return;
                }
                if (JOptionPane.showConfirmDialog(jFrame, "Confirm Retracting Slits") != JOptionPane.YES_OPTION)
                {
                    return;
                }
                retractSlits();
            }
        });
        retractSlitsButton.setEnabled(false);
        scanButtonsPanelsConstraints.gridx = dataPanelsCol;
        scanButtonsPanelsConstraints.gridy = dataPanelsRow;
        scanButtonsPanelsConstraints.gridwidth = 1;
        scanButtonsPanelsLayout.setConstraints(retractSlitsButton, scanButtonsPanelsConstraints);
        scanButtonsPanel.add(retractSlitsButton);
        dataPanelsCol++;

        JButton doRestoreInitialSettingsButton = new JButton("Restore Initial Settings");
        doRestoreInitialSettingsButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ev)
            {
                // Restoring only happens when a scan object exists; otherwise the click does
                // nothing.
                if (doScan != null)
                {
                    doScan.restoreInitialPosition();
                }
            }
        });
        doRestoreInitialSettingsButton.setEnabled(true);
        scanButtonsPanelsConstraints.gridx = dataPanelsCol;
        scanButtonsPanelsConstraints.gridy = dataPanelsRow;
        scanButtonsPanelsConstraints.gridwidth = 1;
        scanButtonsPanelsLayout.setConstraints(doRestoreInitialSettingsButton, scanButtonsPanelsConstraints);
        scanButtonsPanel.add(doRestoreInitialSettingsButton);
        dataPanelsCol++;

        dataPanelsRow++;
        dataPanelsCol = 0;

        JButton writeCsvFileButton = new JButton("Write CSV File");
        writeCsvFileButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ev)
            {
                // The two CSV buttons differ only in the last flag: false here, true for the
                // timestamp version.
                writeCsvFile(doScan, true, false);
            }
        });
        writeCsvFileButton.setEnabled(true);
        scanButtonsPanelsConstraints.gridx = dataPanelsCol;
        scanButtonsPanelsConstraints.gridy = dataPanelsRow;
        scanButtonsPanelsConstraints.gridwidth = 1;
        scanButtonsPanelsLayout.setConstraints(writeCsvFileButton, scanButtonsPanelsConstraints);
        scanButtonsPanel.add(writeCsvFileButton);
        dataPanelsCol++;

        JButton writeCsvTsFileButton = new JButton("<html>Write CSV File <br> with Timestamps");
        writeCsvTsFileButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ev)
            {
                writeCsvFile(doScan, true, true);
            }
        });
        writeCsvTsFileButton.setEnabled(true);
        scanButtonsPanelsConstraints.gridx = dataPanelsCol;
        scanButtonsPanelsConstraints.gridy = dataPanelsRow;
        scanButtonsPanelsConstraints.gridwidth = 1;
        scanButtonsPanelsLayout.setConstraints(writeCsvTsFileButton, scanButtonsPanelsConstraints);
        scanButtonsPanel.add(writeCsvTsFileButton);
        dataPanelsCol++;

        JButton displayDataButton = new JButton("<html>Display Data");
        displayDataButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ev)
            {
                // Display checks run in order: a scan must exist, must not be running, and must
                // have a non-null, non-empty data list.
                if (doScan == null)
                {
                    messageWindow.severe("Nothing to Display", Color.red);
                    return;
                }
                if (doScan.getScanning())
                {
                    messageWindow.severe("Cannot display data while doing a Scan", Color.red);
                    return;
                }
                ArrayList blocklist = doScan.getData();
                if (blocklist == null)
                {
                    messageWindow.severe("No Data to Display", Color.red);
                    return;
                }
                if (blocklist.size() <= 0)
                {
                    messageWindow.severe("No Data to Display", Color.red);
                    return;
                }
                ScanDataJTable scanDataJTable = new ScanDataJTable(doScan.getDataDevices(), blocklist);
                boolean block = false;
                InputDialogUtility.createJTableDialogScrollPane(jFrame, scanDataJTable, "Scan Data", new Dimension(1100, 900), block);
            }
        });
        displayDataButton.setEnabled(true);
        scanButtonsPanelsConstraints.gridx = dataPanelsCol;
        scanButtonsPanelsConstraints.gridy = dataPanelsRow;
        scanButtonsPanelsConstraints.gridwidth = 1;
        scanButtonsPanelsLayout.setConstraints(displayDataButton, scanButtonsPanelsConstraints);
        scanButtonsPanel.add(displayDataButton);
        dataPanelsCol++;

        JButton analysisCalculationButton = new JButton("<html>Analysis Calculation");
        analysisCalculationButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ev)
            {
                if (doScan == null)
                {
                    messageWindow.severe("Nothing to Calculate", Color.red);
                    return;
                }
                if (doScan.getScanning())
                {
                    messageWindow.severe("Cannot calculate data while doing a Scan", Color.red);
                    return;
                }
                // populateAnalysisData must succeed before AnalyzeData is built. The result is
                // stored on doScan so Display Analysis can find it later, and each plot frame that
                // exists then refreshes from it.
                if ( ! doScan.populateAnalysisData() )
                {
                    messageWindow.severe("Bad Data", Color.red);
                    return;
                }
                AnalyzeData analyzeData =
                    new AnalyzeData(ionMass, ionEnergy, noiseSubtractionType,  manualNoiseSubtractionThreshold, doScan);
                doScan.setAnalyzeData(analyzeData);
                if (scanCombinedFrame != null)
                {
                    scanCombinedFrame.displayAnalysis();
                }
                if (scanPlotFrame1D != null)
                {
                    scanPlotFrame1D.displayAnalysis();
                }
                if (scanContourFrame != null)
                {
                    scanContourFrame.displayAnalysis();
                }
                if (scanPhaseSpacePlotFrame != null)
                {
                    scanPhaseSpacePlotFrame.displayAnalysis();
                }
            }
        });
        analysisCalculationButton.setEnabled(true);
        scanButtonsPanelsConstraints.gridx = dataPanelsCol;
        scanButtonsPanelsConstraints.gridy = dataPanelsRow;
        scanButtonsPanelsConstraints.gridwidth = 1;
        scanButtonsPanelsLayout.setConstraints(analysisCalculationButton, scanButtonsPanelsConstraints);
        scanButtonsPanel.add(analysisCalculationButton);
        dataPanelsCol++;

        JButton displayAnalysisButton = new JButton("<html>Display Analysis");
        displayAnalysisButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ev)
            {
                if (doScan == null)
                {
                    messageWindow.severe("Nothing to Display", Color.red);
                    return;
                }
                if (doScan.getScanning())
                {
                    messageWindow.severe("Cannot display data while doing a Scan", Color.red);
                    return;
                }
                // Display Analysis shows only what Analysis Calculation last stored. Without that,
                // the message says the data was not analyzed.
                AnalyzeData analyzeData = doScan.getAnalyzeData();
                if (analyzeData == null)
                {
                    messageWindow.severe("Data not analyzed", Color.red);
                    return;
                }
                AnalyzeDataJTable analyzeDataJTable = new AnalyzeDataJTable(analyzeData);
                boolean block = false;
                InputDialogUtility.createJTableDialogScrollPane(jFrame, analyzeDataJTable, "Analyze Data", new Dimension(1100, 900), block);
            }
        });
        displayAnalysisButton.setEnabled(true);
        scanButtonsPanelsConstraints.gridx = dataPanelsCol;
        scanButtonsPanelsConstraints.gridy = dataPanelsRow;
        scanButtonsPanelsConstraints.gridwidth = 1;
        scanButtonsPanelsLayout.setConstraints(displayAnalysisButton, scanButtonsPanelsConstraints);
        scanButtonsPanel.add(displayAnalysisButton);
        dataPanelsCol++;


        /////////////////////
        // Message Window
        //////////////
        JPanel mainLowerSouthPanel = new JPanel();
        mainLowerSouthPanel.setLayout(new BorderLayout());
        JPanel messagingPanel = new JPanel();
        // messageWindow is created last, after every listener that calls it. Those listeners only
        // run on user input, never from within this method.
        messageWindow = new ApplicationMessageWindow(3,80);
        messageWindow.setBackground(Color.white);
        messagingPanel.setBorder(
            BorderFactory.createTitledBorder(
                BorderFactory.createLineBorder(Color.blue),"Messages",TitledBorder.CENTER,TitledBorder.TOP));
        messagingPanel.setLayout(new BorderLayout());
        messagingPanel.add(messageWindow, BorderLayout.CENTER);
        mainLowerSouthPanel.add(messagingPanel, BorderLayout.CENTER);
        mainPanel.add(mainLowerSouthPanel, BorderLayout.SOUTH);
    }
}
