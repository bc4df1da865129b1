package gov.velvetro.controls.applications.PXIECavityPhase;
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
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * Main window of the PIP2IT cavity phase scan. It holds the scan definition, the plot options, the
 * fit controls and the scan buttons. Each input's listener validates the entry and copies it into
 * a plain field, and the rest of the class reads those fields.
 */
public class PXIECavityPhase extends JControlsFrame implements DbServer.Constants
{
    /**
     * Colour used for fit results; "NA" placeholders use orange.
     */
    public static final Color darkGreen = new Color(0,100,0);
	/**
	 * Parent frame passed to the phase offset dialog.
	 */
	public static JFrame jFrame = null;
    ApplicationMessageWindow messageWindow;

    JLabel timeLabel;

    String setupFileTitle;

    int measurementClockEvent;
    String measurementDelayType;
    int measurementDelayOrPeriod;
    boolean measurementPeriodic;
    int scanDeviceDelayOrPeriod;

	double initialFinalStepSize;

	String scanDevice;
	String scanDeviceSet;
	double scanStart;
	double scanStop;
	double scanStepSize;

	String scanXDevice;
	boolean scanXDeviceFlag;
	double plotMin;
	double plotMax;

	String assocScanDevice;
	String assocScanDeviceSet;
	double assocScanStart;
	double assocScanStepSize;
	boolean assocPhaseDevice;
	boolean assocScanFlag;

	String phaseOffsetDevice;
	String phaseOffsetDeviceSet;
	boolean phaseOffsetDeviceFlag;

	String beamOnOffDevice;
	String beamOnOffDeviceSet;
	boolean beamOnOffDeviceFlag;

	int numMeasurementAverage;
	double measurementPhaseMin;
	double measurementPhaseMax;
    int maxMeasurementDevices;
	/**
	 * Per-slot measurement settings. Every array here has maxMeasurementDevices entries.
	 */
	String measurementDevice[];
	double measurementMin[];
	double measurementMax[];
	boolean measurementPhaseDevice[];
	boolean measurementInFitAverage[];
	boolean measurementDeviceFlag[];
	CosineFit measurementCosineFits[];
	DifferenceCosineFit differenceCosineFits[];

	String monitorDevice;
	double monitorMin;
	double monitorMax;
	int monitorType;
	boolean monitorFlag;

	NumberFormat nf;
	NumberFormat sciFormat;
	NumberFormat intFormat;

	int numEventsToWait;
	int numEventsToWaitInitial;

	boolean restoreInitialCompletion;
	boolean restoreInitialStop;

	boolean showPoints;
	boolean connectPoints;
	int lineWidth;
	int pointSize;
	boolean grid;
	
	// Fake Data Wiring
	boolean fakeData[];
	String fakeDataEventDevice[];

	String    DBInfoLabel;
	String    DBTables[];
	DBSimpleFile dbFile;
	int setupFile;

	// average over phase discontinuity
	boolean avgOverPhaseDiscontinuity;

	/**
	 * This field is shared by Fit and Difference Fit, and both Set Offset buttons send its latest
	 * value.
	 */
	double fitAverage = 0.;
	
	// Swing components
	JButton readSetupB;
	JButton writeSetupB;
	JButton utilitySetupB;
	JPopupMenu utilitySetupPopup;
	JLabel setupFileTitleLabel;

	JFormattedTextField scanDeviceTF;
	JFormattedTextField scanStartTF;
	JFormattedTextField scanStopTF;
	JFormattedTextField scanStepSizeTF;

    JFormattedTextField scanXDeviceTF;
	JFormattedTextField plotMinTF;
	JFormattedTextField plotMaxTF;

    JFormattedTextField assocScanDeviceTF;
	JFormattedTextField assocScanStartTF;
	JFormattedTextField assocScanStepSizeTF;
	JCheckBox assocPhaseDeviceCB;

    JFormattedTextField phaseOffsetDeviceTF;
    
    JFormattedTextField beamOnOffDeviceTF;
    
	JFormattedTextField numMeasurementAverageTF;
	JFormattedTextField measurementPhaseMinTF;
	JFormattedTextField measurementPhaseMaxTF;
	JCheckBox avgOverPhaseDiscontinuityCB;

	JFormattedTextField measurementDeviceTF[];
	JFormattedTextField measurementMinTF[];
	JFormattedTextField measurementMaxTF[];
	JCheckBox measurementPhaseDeviceCB[];
	JCheckBox measurementInFitAverageCB[];
	
	JFormattedTextField monitorDeviceTF;
	JFormattedTextField monitorMinTF;
	JFormattedTextField monitorMaxTF;
	JComboBox monitorTypeCB;

	JFormattedTextField numEventsToWaitTF;
	JFormattedTextField numEventsToWaitInitialTF;

	JCheckBox restoreInitialCompletionCB;
	JCheckBox restoreInitialStopCB;

	JFormattedTextField scanDeviceDelayOrPeriodTF;
	JFormattedTextField initialFinalStepSizeTF;
	JFormattedTextField measurementDelayOrPeriodTF;
    ClockEventJComboBox measurementClockEventJComboBox;
    JComboBox measurementDelayTypeCB;
	
	JCheckBox showPointsCB;
	JCheckBox connectPointsCB;
	JFormattedTextField lineWidthTF;
	JFormattedTextField pointSizeTF;
	JCheckBox gridCB;

	JButton fitB;
	JPanel fitAvgSetPanel;
	JPanel fitAvgPanel;
	JLabel fitAvgLabel;
	JLabelFixedSize fitAvgData;
	JButton setOffsetButton;

	JButton differenceFitB;
	JPanel differenceFitAvgSetPanel;
	JPanel differenceFitAvgPanel;
	JLabel differenceFitAvgLabel;
	JLabelFixedSize differenceFitAvgData;

	JButton startButton;

	/**
	 * Builds the window. Defaults are assigned first because each component is created from the
	 * current field values. The message window is created last, so no listener may fire before
	 * this method returns.
	 */
	protected void jbInit() throws Exception
	{
        // Use the Fermi text area UI (component is used by ApplicationMessageWindow)
        UIManager.put("FermiTextAreaUI", "gov.velvetro.controls.tools.dialogs.UI.BasicFermiJTextAreaUI");
		// This starts outside 0..0xff, which the clock-event listener checks when deciding whether
		// to reset the delay.
		measurementClockEvent = 0x100;
		measurementDelayType = "H";
		measurementDelayOrPeriod = 100;
		measurementPeriodic = true;
		scanDeviceDelayOrPeriod = 100;
		initialFinalStepSize = 5.;
		scanDevice = "Z:CACHE1";
		scanDeviceSet = "Z_CACHE1";
		scanStart = -179.;
		scanStop = 179.;
		scanStepSize = 5.;

		scanXDevice = "";
		scanXDeviceFlag = false;
		plotMin = -180.;
		plotMax = 180.;

		assocScanDevice = "";
		assocScanDeviceSet = "";
		assocScanStart = -179.;
		assocScanStepSize = 5.;
		assocPhaseDevice = true;
		assocScanFlag = false;

		phaseOffsetDevice = "";
		phaseOffsetDeviceSet = "";
		phaseOffsetDeviceFlag = false;

		beamOnOffDevice = "";
		beamOnOffDeviceSet = "";
		beamOnOffDeviceFlag = false;

		numMeasurementAverage = 5;
		measurementPhaseMin = -180.;
		measurementPhaseMax = 180.;
		avgOverPhaseDiscontinuity = false;

		// All per-device arrays below are parallel and indexed by slot, so they must all be sized
		// from this one count.
		maxMeasurementDevices = 4;
		measurementDevice = new String [maxMeasurementDevices];
		measurementMin = new double [maxMeasurementDevices];
		measurementMax = new double [maxMeasurementDevices];
		measurementPhaseDevice = new boolean [maxMeasurementDevices];
		measurementInFitAverage = new boolean [maxMeasurementDevices];
		measurementDeviceFlag = new boolean [maxMeasurementDevices];
		measurementCosineFits = new CosineFit [maxMeasurementDevices];
		differenceCosineFits = new DifferenceCosineFit [maxMeasurementDevices];
		fakeData = new boolean [maxMeasurementDevices];
		fakeDataEventDevice = new String [maxMeasurementDevices];
		for (int i=0; i<maxMeasurementDevices; i++)
		{
			measurementDeviceFlag[i] = false;
			// Only the first slot starts with a device name; the rest start empty and stay hidden
			// in the data area.
			if (i == 0) 
				measurementDevice[i] = new String("FAKE");
			else
 				measurementDevice[i] = new String("");
			measurementMin[i] = -180.;
			measurementMax[i] = 180.;
			measurementPhaseDevice[i] = true;
			measurementInFitAverage[i] = true;
			measurementCosineFits[i] = null;
			differenceCosineFits[i] = null;
			fakeData[i] = false;
			// Each slot gets its own name, numbered from 1, e.g. slot 0 gets "Z:CACHM1".
			fakeDataEventDevice[i] = new String("Z:CACHM"+(i+1));
		}	

		monitorDevice = new String("");
		monitorMin = 0.;
		monitorMax = 10.;
		monitorType = 0;          // 0=stop, 1=bad point
		monitorFlag = false;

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

		setupFileTitle = "Initial";

        getContentPane().setLayout(new BorderLayout());

		JPanel mainPanel = new JPanel(new BorderLayout());
        getContentPane().add(mainPanel);

        JPanel topPanel = new JPanel(new BorderLayout());
        mainPanel.add(topPanel, BorderLayout.NORTH);

        JPanel tpLabelPanel = new JPanel();
        GridBagLayout gbag = new GridBagLayout();
        tpLabelPanel.setLayout( gbag );
        GridBagConstraints gbc = new GridBagConstraints();
        topPanel.add( tpLabelPanel, BorderLayout.CENTER );

        // topPanel Line 1
        JPanel lineP = new JPanel();
        lineP.setLayout(new BorderLayout());
        JLabel scanLabel = new JLabel( "PIP2IT Cavity Phase Scan" );
        Font font = scanLabel.getFont();
        scanLabel.setFont( font.deriveFont( font.getSize() + 6f ) );

        lineP.add( scanLabel, BorderLayout.CENTER);

        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.CENTER;
        
        gbc.anchor = GridBagConstraints.CENTER;
        gbag.setConstraints( lineP, gbc );
        tpLabelPanel.add( lineP );

        // topPanel Line 2
        timeLabel = new JLabel("No Data Yet");
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.CENTER;
        gbag.setConstraints( timeLabel, gbc );
        tpLabelPanel.add( timeLabel );

        // middle panel
        JPanel middlePanel = new JPanel(new BorderLayout());
        mainPanel.add(middlePanel, BorderLayout.CENTER);

        JPanel tp1 = new JPanel();
        GridBagLayout gb1 = new GridBagLayout();
        tp1.setLayout( gb1 );
        GridBagConstraints gbc1 = new GridBagConstraints();
        tp1.setBorder(BorderFactory.createTitledBorder(BorderFactory.
                                                    createLineBorder(Color.blue), "Scan Definition", 2, 2));
        middlePanel.add( tp1, BorderLayout.NORTH );

		int pnlLine = 0;

        // tp1.Line 1
        JPanel line1 = new JPanel();
        gbc1.gridx = 0;
        gbc1.gridy = pnlLine;
        gbc1.gridwidth = 2;
        gbc1.anchor = GridBagConstraints.CENTER;
        gb1.setConstraints( line1, gbc1 );
        tp1.add( line1 );

        readSetupB = new JButton("Read Setup");
        readSetupB.addActionListener(
            new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent e) {
					int fileID = selectFile(DBSimpleFile.BY_FILE, false);
					readDB(fileID);
                }
            }
        );
        line1.add( readSetupB );

        writeSetupB = new JButton("Write Setup");
        writeSetupB.addActionListener(
            new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent e) {
					int fileID = selectFile(DBSimpleFile.BY_FILE, true);
					writeDB(fileID,null,true);
                }
            }
        );
        line1.add( writeSetupB );

        utilitySetupB = new JButton("Setup File Utility");
        utilitySetupB.addActionListener(
            new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent e) {
					// The popup opens at the top-left corner of the button.
					utilitySetupPopup.show(utilitySetupB, 0, 0);
                }
            }
        );
        line1.add( utilitySetupB );

        utilitySetupPopup = new javax.swing.JPopupMenu();

		JMenuItem protectFileMI = new javax.swing.JMenuItem();
		protectFileMI.setText("Protect File");
		protectFileMI.addActionListener(
            new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					int fileID = selectFile(DBSimpleFile.BY_FILE,false);
					// Non-positive file ids are ignored and no protection change is made.
					if (fileID <= 0) return;
					changeDBProtection(fileID,true);
                }
            }
        );
        utilitySetupPopup.add(protectFileMI);

		JMenuItem unprotectFileMI = new javax.swing.JMenuItem();
		unprotectFileMI.setText("UnProtect File");
		unprotectFileMI.addActionListener(
            new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					int fileID = selectFile(DBSimpleFile.BY_FILE,false);
					// Non-positive file ids are ignored.
					if (fileID <= 0) return;
					changeDBProtection(fileID,false);
                }
            }
        );
        utilitySetupPopup.add(unprotectFileMI);

		JMenuItem deleteFileMI = new javax.swing.JMenuItem();
		deleteFileMI.setText("Delete File");
		deleteFileMI.addActionListener(
            new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					int fileID = selectFile(DBSimpleFile.BY_FILE,false);
					// Non-positive file ids are ignored and nothing is deleted.
					if (fileID <= 0) return;
					deleteDB(fileID,true);
                }
            }
        );
        utilitySetupPopup.add(deleteFileMI);

		setupFileTitleLabel = new JLabel( "Setup Title:   "+setupFileTitle );
        gbc1.gridx = 2;
        gbc1.gridy = pnlLine;
        gbc1.gridwidth = 1;
        gbc1.anchor = GridBagConstraints.CENTER;
        gb1.setConstraints( setupFileTitleLabel, gbc1 );
        tp1.add( setupFileTitleLabel );

		pnlLine++;

        // tp1.Line 2
		gbc1.anchor = GridBagConstraints.EAST;
		gbc1.gridwidth = 1;
 		JPanel line3 = new JPanel();
		JLabel scanDeviceLabel = new JLabel( "Scan Device:" );
		scanDeviceTF = new JFormattedTextField(new String(scanDevice));
		scanDeviceTF.setColumns(14);
		// With REVERT, focus loss discards an uncommitted edit. Only a committed entry reaches the
		// value listener below.
		scanDeviceTF.setFocusLostBehavior(JFormattedTextField.REVERT);
		// The listeners attached here use messageWindow, the data labels, stopButton and the DMQ
		// jobs, none of which exist until later in jbInit. They therefore must not fire before
		// jbInit finishes. Every initial value is set before its listener is attached for this
		// reason.
		scanDeviceTF.addPropertyChangeListener("value", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent pe) 
			{
				String value = (String)scanDeviceTF.getValue();
				String newValue = value.trim().toUpperCase();
				// Names shorter than four characters are rejected before any character is
				// replaced. The scan device is mandatory, so on rejection or an unknown name the
				// previous name is restored rather than cleared.
				if (newValue.length() < 4)
				{
					messageWindow.severe("Illegal Name", Color.RED);
					newValue = new String(scanDevice);
				}
				else
				{
					StringBuffer nv = new StringBuffer(newValue);
					// Force the second character to ':' so the typed name takes the reading form.
					// For example, "z_cache1" is trimmed and upper-cased to "Z_CACHE1" and becomes
					// "Z:CACHE1". The length check above guarantees index 1 exists.
					nv.setCharAt(1,':');
					newValue = nv.toString();
					// A zero result from nameToDi is treated as an unknown device, and the entry
					// is not accepted.
					int di = nameToDi(newValue);
					if (di != 0)
						scanDevice = new String(newValue);
					else
						newValue = new String(scanDevice);
				}	
				// Writing the normalized name back re-runs this listener once when the text
				// changed. The second pass sees an already normalized name and writes an equal
				// value, so no further value event fires.
				if (value.equals(newValue) == false) value = newValue;
				scanDeviceTF.setValue(value);
				StringBuffer sv = new StringBuffer(value);
				// The setting name is the same text with '_' in the second position, e.g.
				// "Z:CACHE1" gives "Z_CACHE1". It is built from the accepted value, so a rejected
				// entry keeps the previous device's setting name.
				sv.setCharAt(1,'_');
				scanDeviceSet = sv.toString();

				scanScanDataLabel.setText(scanDevice+"(R): ");
				scanScanDataData.setText("NA");
				scanScanDataData.setForeground(Color.orange);
				scanScanSetDataLabel.setText(scanDevice+"(S): ");
				scanScanSetDataData.setText("NA");
				scanScanSetDataData.setForeground(Color.orange);

				// Any running scan is stopped before the acquisition jobs are rebuilt, so the scan
				// never continues against a device list that no longer matches these fields.
				if (doScanActive != null && doScanActive.getScanning() == true) stopButton.doClick();
				setupDMQJobs.setupPeriodic();
				setupDMQJobs.setupSetting();
			}
		});
		scanDeviceLabel.setLabelFor(scanDeviceTF);
		line3.add( scanDeviceLabel );
		line3.add( scanDeviceTF );
	    gbc1.gridx = 0;
	    gbc1.gridy = pnlLine;
	    gbc1.gridwidth = 1;
	    gb1.setConstraints( line3, gbc1 );
	    tp1.add( line3 );

 		JPanel line4 = new JPanel();
		JLabel scanStartLabel = new JLabel( "Scan Start:" );
		scanStartTF = new JFormattedTextField(nf);
		scanStartTF.setColumns(10);
		// The initial value is set before the listener is added, so construction does not run it.
		scanStartTF.setValue(new Double(scanStart));
		scanStartLabel.setLabelFor(scanStartTF);
		scanStartTF.addPropertyChangeListener("value", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent pe) 
			{
				scanStart = ((Number)scanStartTF.getValue()).doubleValue();
				// Writing back the same object fires no further value event, since the old and new
				// values are equal.
				scanStartTF.setValue(scanStartTF.getValue());
			}
		});
		scanStartTF.setFocusLostBehavior(JFormattedTextField.REVERT);
		line4.add( scanStartLabel );
		line4.add( scanStartTF );
	    gbc1.gridx = 1;
	    gbc1.gridy = pnlLine;
	    gbc1.gridwidth = 1;
	    gb1.setConstraints( line4, gbc1 );
	    tp1.add( line4 );

 		JPanel line5 = new JPanel();
		JLabel scanStopLabel = new JLabel( "Scan Stop:" );
		scanStopTF = new JFormattedTextField(nf);
		scanStopTF.setColumns(10);
		scanStopTF.setValue(new Double(scanStop));
		scanStopLabel.setLabelFor(scanStopTF);
		scanStopTF.addPropertyChangeListener("value", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent pe) 
			{
				scanStop = ((Number)scanStopTF.getValue()).doubleValue();
				scanStopTF.setValue(scanStopTF.getValue());
			}
		});
		scanStopTF.setFocusLostBehavior(JFormattedTextField.REVERT);
		line5.add( scanStopLabel );
		line5.add( scanStopTF );
	    gbc1.gridx = 2;
	    gbc1.gridy = pnlLine;
	    gbc1.gridwidth = 1;
	    gb1.setConstraints( line5, gbc1 );
	    tp1.add( line5 );

 		JPanel line6 = new JPanel();
		JLabel scanStepSizeLabel = new JLabel( "Scan StepSize:" );
		scanStepSizeTF = new JFormattedTextField(nf);
		scanStepSizeTF.setColumns(10);
		scanStepSizeTF.setValue(new Double(scanStepSize));
		scanStepSizeLabel.setLabelFor(scanStepSizeTF);
		scanStepSizeTF.addPropertyChangeListener("value", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent pe) 
			{
				scanStepSize = ((Number)scanStepSizeTF.getValue()).doubleValue();
				scanStepSizeTF.setValue(scanStepSizeTF.getValue());
			}
		});
		scanStepSizeTF.setFocusLostBehavior(JFormattedTextField.REVERT);
		line6.add( scanStepSizeLabel );
		line6.add( scanStepSizeTF );
	    gbc1.gridx = 3;
	    gbc1.gridy = pnlLine;
	    gbc1.gridwidth = 1;
	    gb1.setConstraints( line6, gbc1 );
	    tp1.add( line6 );

		pnlLine++;

 		JPanel line7 = new JPanel();
		JLabel scanXDeviceLabel = new JLabel( "Scan X Device:" );
		scanXDeviceTF = new JFormattedTextField(new String(scanXDevice));
		scanXDeviceTF.setColumns(14);
		scanXDeviceTF.setFocusLostBehavior(JFormattedTextField.REVERT);
		scanXDeviceTF.addPropertyChangeListener("value", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent pe) 
			{
				String value = (String)scanXDeviceTF.getValue();
				String newValue = value.trim().toUpperCase();
				// An empty entry is allowed and simply turns the X device off. Bad names are also
				// cleared rather than reverted.
				if (newValue.length() == 0)
				{
					newValue = "";
					scanXDevice = new String(newValue);
				}
				else if (newValue.length()<4)
				{
					messageWindow.severe("Illegal Name", Color.RED);
					newValue = "";
					scanXDevice = new String(newValue);
				}
				else
				{
					StringBuffer nv = new StringBuffer(newValue);
					nv.setCharAt(1,':');
					newValue = nv.toString();
					int di = nameToDi(newValue);
					if (di != 0)
						scanXDevice = new String(newValue);
					else
					{
						newValue = "";
						scanXDevice = new String(newValue);
					}
				}	
				if (value.equals(newValue) == false) value = newValue;
				scanXDeviceTF.setValue(value);
				// The flag follows the final text, so an empty or rejected name always disables
				// X-device reading and hides its panel.
				if (value.length() <= 0)
					scanXDeviceFlag = false;
				else
					scanXDeviceFlag = true;

				scanXScanDataLabel.setText(scanXDevice+": ");
				scanXScanDataData.setText("NA");
				scanXScanDataData.setForeground(Color.orange);
				if (scanXDeviceFlag)
					scanXScanDataPanel.setVisible(true);
				else
					scanXScanDataPanel.setVisible(false);

				if (doScanActive != null && doScanActive.getScanning() == true) stopButton.doClick();
				// A change of X device rebuilds only the event jobs, while the scan, associated,
				// offset and beam devices rebuild the periodic and setting jobs.
				setupDMQJobs.setupEvent();
			}
		});
		scanXDeviceLabel.setLabelFor(scanXDeviceTF);
		line7.add( scanXDeviceLabel );
		line7.add( scanXDeviceTF );
	    gbc1.gridx = 0;
	    gbc1.gridy = pnlLine;
	    gbc1.gridwidth = 1;
	    gb1.setConstraints( line7, gbc1 );
	    tp1.add( line7 );

 		JPanel line8 = new JPanel();
		JLabel plotMinLabel = new JLabel( "Plot Min:" );
		plotMinTF = new JFormattedTextField(nf);
		plotMinTF.setColumns(10);
		plotMinTF.setValue(new Double(plotMin));
		plotMinLabel.setLabelFor(plotMinTF);
		plotMinTF.addPropertyChangeListener("value", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent pe) 
			{
				plotMin = ((Number)plotMinTF.getValue()).doubleValue();
				plotMinTF.setValue(plotMinTF.getValue());
			}
		});
		plotMinTF.setFocusLostBehavior(JFormattedTextField.REVERT);
		line8.add( plotMinLabel );
		line8.add( plotMinTF );
	    gbc1.gridx = 1;
	    gbc1.gridy = pnlLine;
	    gbc1.gridwidth = 1;
	    gb1.setConstraints( line8, gbc1 );
	    tp1.add( line8 );

 		JPanel line9 = new JPanel();
		JLabel plotMaxLabel = new JLabel( "Plot Max:" );
		plotMaxTF = new JFormattedTextField(nf);
		plotMaxTF.setColumns(10);
		plotMaxTF.setValue(new Double(plotMax));
		plotMaxLabel.setLabelFor(plotMaxTF);
		plotMaxTF.addPropertyChangeListener("value", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent pe) 
			{
				plotMax = ((Number)plotMaxTF.getValue()).doubleValue();
				plotMaxTF.setValue(plotMaxTF.getValue());
			}
		});
		plotMaxTF.setFocusLostBehavior(JFormattedTextField.REVERT);
		line9.add( plotMaxLabel );
		line9.add( plotMaxTF );
	    gbc1.gridx = 2;
	    gbc1.gridy = pnlLine;
	    gbc1.gridwidth = 1;
	    gb1.setConstraints( line9, gbc1 );
	    tp1.add( line9 );

		pnlLine++;

 		JPanel line10 = new JPanel();
		JLabel assocScanDeviceLabel = new JLabel( "Associated Device:" );
		assocScanDeviceTF = new JFormattedTextField(new String(assocScanDevice));
		assocScanDeviceTF.setColumns(14);
		assocScanDeviceTF.setFocusLostBehavior(JFormattedTextField.REVERT);
		assocScanDeviceTF.addPropertyChangeListener("value", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent pe) 
			{
				String value = (String)assocScanDeviceTF.getValue();
				String newValue = value.trim().toUpperCase();
				// An empty or rejected name clears both the associated device and its setting
				// name, and turns associated scanning off.
				if (newValue.length() == 0)
				{
					newValue = "";
					assocScanDevice = new String(newValue);
				}
				else if (newValue.length()<4)
				{
					messageWindow.severe("Illegal Name", Color.RED);
					newValue = "";
					assocScanDevice = new String(newValue);
				}
				else
				{
					StringBuffer nv = new StringBuffer(newValue);
					nv.setCharAt(1,':');
					newValue = nv.toString();
					int di = nameToDi(newValue);
					if (di != 0)
						assocScanDevice = new String(newValue);
					else
					{
						newValue = "";
						assocScanDevice = new String(newValue);
					}
				}	
				if (value.equals(newValue) == false) value = newValue;
				assocScanDeviceTF.setValue(value);
				if (value.length() <= 0)
				{
					assocScanDeviceSet = "";
					assocScanFlag = false;
				}
				else
				{
					StringBuffer sv = new StringBuffer(value);
					sv.setCharAt(1,'_');
					assocScanDeviceSet = sv.toString();
					assocScanFlag = true;
				}

				assocScanScanDataLabel.setText(assocScanDevice+"(R): ");
				assocScanScanDataData.setText("NA");
				assocScanScanDataData.setForeground(Color.orange);
				assocScanScanSetDataLabel.setText(assocScanDevice+"(S): ");
				assocScanScanSetDataData.setText("NA");
				assocScanScanSetDataData.setForeground(Color.orange);
				if (assocScanFlag)
				{
					assocScanScanDataPanel.setVisible(true);
					assocScanScanSetDataPanel.setVisible(true);
				}
				else
				{
					assocScanScanDataPanel.setVisible(false);
					assocScanScanSetDataPanel.setVisible(false);
				}

				if (doScanActive != null && doScanActive.getScanning() == true) stopButton.doClick();
				setupDMQJobs.setupPeriodic();
				setupDMQJobs.setupSetting();
			}
		});
		assocScanDeviceLabel.setLabelFor(assocScanDeviceTF);
		line10.add( assocScanDeviceLabel );
		line10.add( assocScanDeviceTF );
	    gbc1.gridx = 0;
	    gbc1.gridy = pnlLine;
	    gbc1.gridwidth = 1;
	    gb1.setConstraints( line10, gbc1 );
	    tp1.add( line10 );

 		JPanel line11 = new JPanel();
		JLabel assocScanStartLabel = new JLabel( "Associated Device Start:" );
		assocScanStartTF = new JFormattedTextField(nf);
		assocScanStartTF.setColumns(10);
		assocScanStartTF.setValue(new Double(assocScanStart));
		assocScanStartLabel.setLabelFor(assocScanStartTF);
		assocScanStartTF.addPropertyChangeListener("value", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent pe) 
			{
				assocScanStart = ((Number)assocScanStartTF.getValue()).doubleValue();
				assocScanStartTF.setValue(assocScanStartTF.getValue());
			}
		});
		assocScanStartTF.setFocusLostBehavior(JFormattedTextField.REVERT);
		line11.add( assocScanStartLabel );
		line11.add( assocScanStartTF );
	    gbc1.gridx = 1;
	    gbc1.gridy = pnlLine;
	    gbc1.gridwidth = 1;
	    gb1.setConstraints( line11, gbc1 );
	    tp1.add( line11 );

 		JPanel line12 = new JPanel();
		JLabel assocScanStepSizeLabel = new JLabel( "Associated Device StepSize:" );
		assocScanStepSizeTF = new JFormattedTextField(nf);
		assocScanStepSizeTF.setColumns(10);
		assocScanStepSizeTF.setValue(new Double(assocScanStepSize));
		assocScanStepSizeLabel.setLabelFor(assocScanStepSizeTF);
		assocScanStepSizeTF.addPropertyChangeListener("value", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent pe) 
			{
				assocScanStepSize = ((Number)assocScanStepSizeTF.getValue()).doubleValue();
				assocScanStepSizeTF.setValue(assocScanStepSizeTF.getValue());
			}
		});
		assocScanStepSizeTF.setFocusLostBehavior(JFormattedTextField.REVERT);
		line12.add( assocScanStepSizeLabel );
		line12.add( assocScanStepSizeTF );
	    gbc1.gridx = 2;
	    gbc1.gridy = pnlLine;
	    gbc1.gridwidth = 1;
	    gb1.setConstraints( line12, gbc1 );
	    tp1.add( line12 );

		assocPhaseDeviceCB = new JCheckBox("<html>Associated Phase Device");
		assocPhaseDeviceCB.setSelected(assocPhaseDevice);
		assocPhaseDeviceCB.addActionListener(
            new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					assocPhaseDevice = assocPhaseDeviceCB.isSelected();
                }
            }
        );
	    gbc1.gridx = 3;
	    gbc1.gridy = pnlLine;
	    gbc1.gridwidth = 1;
        gbc1.anchor = GridBagConstraints.CENTER;
        gb1.setConstraints( assocPhaseDeviceCB, gbc1 );
	    tp1.add( assocPhaseDeviceCB );

		pnlLine++;

 		JPanel line13 = new JPanel();
		JLabel numMeasurementAverageLabel = new JLabel( "Number to Average:" );
		numMeasurementAverageTF = new JFormattedTextField(new Integer(numMeasurementAverage));
		numMeasurementAverageTF.setColumns(4);
		numMeasurementAverageTF.setValue(new Integer(numMeasurementAverage));
		numMeasurementAverageLabel.setLabelFor(numMeasurementAverageTF);
		numMeasurementAverageTF.addPropertyChangeListener("value", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent pe) 
			{
				numMeasurementAverage = ((Number)numMeasurementAverageTF.getValue()).intValue();
				// A count of zero or below is raised to 1. Writing back a new Integer fires this
				// listener once more, and that pass finds 1 and leaves it unchanged.
				if (numMeasurementAverage <= 0) numMeasurementAverage = 1;
				numMeasurementAverageTF.setValue(new Integer(numMeasurementAverage));
			}
		});
		numMeasurementAverageTF.setFocusLostBehavior(JFormattedTextField.REVERT);
		line13.add( numMeasurementAverageLabel );
		line13.add( numMeasurementAverageTF );
		gbc1.anchor = GridBagConstraints.WEST;
	    gbc1.gridx = 0;
	    gbc1.gridy = pnlLine;
	    gbc1.gridwidth = 1;
	    gb1.setConstraints( line13, gbc1 );
	    tp1.add( line13 );
		gbc1.anchor = GridBagConstraints.EAST;

 		JPanel line14 = new JPanel();
		JLabel measurementPhaseMinLabel = new JLabel( "Measurement Phase Min:" );
		measurementPhaseMinTF = new JFormattedTextField(nf);
		measurementPhaseMinTF.setColumns(10);
		measurementPhaseMinTF.setValue(new Double(measurementPhaseMin));
		measurementPhaseMinLabel.setLabelFor(measurementPhaseMinTF);
		measurementPhaseMinTF.addPropertyChangeListener("value", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent pe) 
			{
				measurementPhaseMin = ((Number)measurementPhaseMinTF.getValue()).doubleValue();
				measurementPhaseMinTF.setValue(measurementPhaseMinTF.getValue());
			}
		});
		measurementPhaseMinTF.setFocusLostBehavior(JFormattedTextField.REVERT);
		line14.add( measurementPhaseMinLabel );
		line14.add( measurementPhaseMinTF );
		gbc1.anchor = GridBagConstraints.EAST;
	    gbc1.gridx = 1;
	    gbc1.gridy = pnlLine;
	    gbc1.gridwidth = 1;
	    gb1.setConstraints( line14, gbc1 );
	    tp1.add( line14 );

 		JPanel line17 = new JPanel();
		JLabel measurementPhaseMaxLabel = new JLabel( "Measurement Phase Max:" );
		measurementPhaseMaxTF = new JFormattedTextField(nf);
		measurementPhaseMaxTF.setColumns(10);
		measurementPhaseMaxTF.setValue(new Double(measurementPhaseMax));
		measurementPhaseMaxLabel.setLabelFor(measurementPhaseMaxTF);
		measurementPhaseMaxTF.addPropertyChangeListener("value", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent pe) 
			{
				measurementPhaseMax = ((Number)measurementPhaseMaxTF.getValue()).doubleValue();
				measurementPhaseMaxTF.setValue(measurementPhaseMaxTF.getValue());
			}
		});
		measurementPhaseMaxTF.setFocusLostBehavior(JFormattedTextField.REVERT);
		line17.add( measurementPhaseMaxLabel );
		line17.add( measurementPhaseMaxTF );
	    gbc1.gridx = 2;
	    gbc1.gridy = pnlLine;
	    gbc1.gridwidth = 1;
	    gb1.setConstraints( line17, gbc1 );
	    tp1.add( line17 );

		avgOverPhaseDiscontinuityCB = new JCheckBox("<html>Average Over Phase<br>-180/180 Discontinuity");
		avgOverPhaseDiscontinuityCB.setSelected(avgOverPhaseDiscontinuity);
		avgOverPhaseDiscontinuityCB.addActionListener(
            new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					avgOverPhaseDiscontinuity = avgOverPhaseDiscontinuityCB.isSelected();
                }
            }
        );
	    gbc1.gridx = 3;
	    gbc1.gridy = pnlLine;
	    gbc1.gridwidth = 1;
        gbc1.anchor = GridBagConstraints.CENTER;
        gb1.setConstraints( avgOverPhaseDiscontinuityCB, gbc1 );
	    tp1.add( avgOverPhaseDiscontinuityCB );
		gbc1.anchor = GridBagConstraints.EAST;

		pnlLine++;

		measurementDeviceTF = new JFormattedTextField[maxMeasurementDevices];
		measurementMinTF = new JFormattedTextField[maxMeasurementDevices];
		measurementMaxTF = new JFormattedTextField[maxMeasurementDevices];
		measurementPhaseDeviceCB = new JCheckBox[maxMeasurementDevices];
		measurementInFitAverageCB = new JCheckBox[maxMeasurementDevices];

		for (int i=0; i<maxMeasurementDevices; i++)
		{
	 		JPanel lineA = new JPanel();
			JLabel nameLabel = new JLabel( "Measurement Device "+(i+1)+":" );
			measurementDeviceTF[i] = new JFormattedTextField(new String(measurementDevice[i]));
			// The text field is built from the plain "FAKE" before this rename. The field
			// therefore shows "FAKE", while the stored name becomes "FAKE" plus the slot number,
			// e.g. "FAKE1" for slot 0. The data label built later shows the stored name.
			if (measurementDevice[i].equals("FAKE")) measurementDevice[i] = new String(measurementDevice[i]+(i+1));
			measurementDeviceTF[i].setColumns(14);
			measurementDeviceTF[i].setFocusLostBehavior(JFormattedTextField.REVERT);
			measurementDeviceTF[i].addPropertyChangeListener("value", new MeasurementDeviceTFPropListener(i));
			nameLabel.setLabelFor(measurementDeviceTF[i]);
			lineA.add( nameLabel );
			lineA.add( measurementDeviceTF[i] );
		    gbc1.gridx = 0;
		    gbc1.gridy = pnlLine;
		    gbc1.gridwidth = 1;
		    gb1.setConstraints( lineA, gbc1 );
		    tp1.add( lineA );

	 		JPanel lineB = new JPanel();
			JLabel minLabel = new JLabel( "Measurement Min "+(i+1)+":" );
			measurementMinTF[i] = new JFormattedTextField(nf);
			measurementMinTF[i].setColumns(10);
			measurementMinTF[i].setValue(new Double(measurementMin[i]));
			minLabel.setLabelFor(measurementMinTF[i]);
			measurementMinTF[i].addPropertyChangeListener("value", new MeasurementMinTFPropListener(i));
			measurementMinTF[i].setFocusLostBehavior(JFormattedTextField.REVERT);
			lineB.add( minLabel );
			lineB.add( measurementMinTF[i] );
		    gbc1.gridx = 1;
		    gbc1.gridy = pnlLine;
		    gbc1.gridwidth = 1;
		    gb1.setConstraints( lineB, gbc1 );
		    tp1.add( lineB );

	 		JPanel lineC = new JPanel();
			JLabel maxLabel = new JLabel( "Measurement Max "+(i+1)+":" );
			measurementMaxTF[i] = new JFormattedTextField(nf);
			measurementMaxTF[i].setColumns(10);
			measurementMaxTF[i].setValue(new Double(measurementMax[i]));
			maxLabel.setLabelFor(measurementMaxTF[i]);
			measurementMaxTF[i].addPropertyChangeListener("value", new MeasurementMaxTFPropListener(i));
			measurementMaxTF[i].setFocusLostBehavior(JFormattedTextField.REVERT);
			lineC.add( maxLabel );
			lineC.add( measurementMaxTF[i] );
		    gbc1.gridx = 2;
		    gbc1.gridy = pnlLine;
		    gbc1.gridwidth = 1;
		    gb1.setConstraints( lineC, gbc1 );
		    tp1.add( lineC );

			measurementPhaseDeviceCB[i] = new JCheckBox("<html>Phase Device");
			measurementPhaseDeviceCB[i].setSelected(measurementPhaseDevice[i]);
			measurementPhaseDeviceCB[i].addActionListener(new MeasurementPhaseDeviceCBListener(i));

	    	gbc1.gridx = 3;
	    	gbc1.gridy = pnlLine;
	    	gbc1.gridwidth = 1;
        	gbc1.anchor = GridBagConstraints.CENTER;
       		gb1.setConstraints( measurementPhaseDeviceCB[i], gbc1 );
	    	tp1.add( measurementPhaseDeviceCB[i] );
			gbc1.anchor = GridBagConstraints.EAST;

			measurementInFitAverageCB[i] = new JCheckBox("<html>In Fit Average");
			measurementInFitAverageCB[i].setSelected(measurementInFitAverage[i]);
			measurementInFitAverageCB[i].addActionListener(new measurementInFitAverageCBListener(i));

	    	gbc1.gridx = 4;
	    	gbc1.gridy = pnlLine;
	    	gbc1.gridwidth = 1;
        	gbc1.anchor = GridBagConstraints.CENTER;
       		gb1.setConstraints( measurementInFitAverageCB[i], gbc1 );
	    	tp1.add( measurementInFitAverageCB[i] );
			gbc1.anchor = GridBagConstraints.EAST;

			pnlLine++;
		}

 		JPanel lineE = new JPanel();
		JLabel monitorDeviceLabel = new JLabel( "Monitor Device:" );
		monitorDeviceTF = new JFormattedTextField(new String(monitorDevice));
		monitorDeviceTF.setColumns(14);
		monitorDeviceTF.setFocusLostBehavior(JFormattedTextField.REVERT);
		monitorDeviceTF.addPropertyChangeListener("value", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent pe) 
			{
				String value = (String)monitorDeviceTF.getValue();
				String newValue = value.trim().toUpperCase();
				if (newValue.length() == 0)
				{  // no device, clear flag and close data window
					// A whitespace-only entry trims to empty. The field is then rewritten to "" so
					// the text and monitorDevice agree.
					if (value.length() != 0) value = newValue;
					monitorFlag = false;
					monitorScanDataPanel.setVisible(false);
					monitorDevice = value;
					monitorDeviceTF.setValue(value);
					if (doScanActive != null && doScanActive.getScanning() == true) stopButton.doClick();
					setupDMQJobs.setupEvent();
					return;
				}
				else
				{
					boolean errorFlag = false;
					if (newValue.length()<4)
					{
						messageWindow.severe("Illegal Name", Color.RED);
						errorFlag = true;
					}
					else
					{
						StringBuffer nv = new StringBuffer(newValue);
						nv.setCharAt(1,':');
						newValue = nv.toString();
						int di = nameToDi(newValue);
						if (di != 0)
							monitorDevice = new String(newValue);
						else
							errorFlag = true;
					}	
					// Unlike the scan device, a rejected monitor name clears the monitor entirely
					// instead of keeping the previous name.
					if (errorFlag)
					{
						monitorDevice = new String("");
						monitorFlag = false;
						value = new String(monitorDevice);
						monitorScanDataPanel.setVisible(false);
						monitorDeviceTF.setValue(value);
						if (doScanActive != null && doScanActive.getScanning() == true) stopButton.doClick();
						setupDMQJobs.setupEvent();
						return;
					}
				}	
				// Reaching this point means the name was accepted, so the monitor is enabled and
				// its data panel is shown.
				if (value.equals(newValue) == false) value = newValue;
				monitorFlag = true;
				monitorDeviceTF.setValue(value);
				monitorScanDataLabel.setText(monitorDevice+":");
				monitorScanDataPanel.setVisible(true);

				if (doScanActive != null && doScanActive.getScanning() == true) stopButton.doClick();
				setupDMQJobs.setupEvent();
			}
		});
		monitorDeviceLabel.setLabelFor(monitorDeviceTF);
		lineE.add( monitorDeviceLabel );
		lineE.add( monitorDeviceTF );
	    gbc1.gridx = 0;
	    gbc1.gridy = pnlLine;
	    gbc1.gridwidth = 1;
	    gb1.setConstraints( lineE, gbc1 );
	    tp1.add( lineE );

 		JPanel lineF = new JPanel();
		JLabel monitorMinLabel = new JLabel( "Monitor Min:" );
		monitorMinTF = new JFormattedTextField(nf);
		monitorMinTF.setColumns(10);
		monitorMinTF.setValue(new Double(monitorMin));
		monitorMinLabel.setLabelFor(monitorMinTF);
		monitorMinTF.addPropertyChangeListener("value", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent pe) 
			{
				monitorMin = ((Number)monitorMinTF.getValue()).doubleValue();
				monitorMinTF.setValue(monitorMinTF.getValue());
			}
		});
		monitorMinTF.setFocusLostBehavior(JFormattedTextField.REVERT);
		lineF.add( monitorMinLabel );
		lineF.add( monitorMinTF );
	    gbc1.gridx = 1;
	    gbc1.gridy = pnlLine;
	    gbc1.gridwidth = 1;
	    gb1.setConstraints( lineF, gbc1 );
	    tp1.add( lineF );

 		JPanel lineG = new JPanel();
		JLabel monitorMaxLabel = new JLabel( "Monitor Max:" );
		monitorMaxTF = new JFormattedTextField(nf);
		monitorMaxTF.setColumns(10);
		monitorMaxTF.setValue(new Double(monitorMax));
		monitorMaxLabel.setLabelFor(monitorMaxTF);
		monitorMaxTF.addPropertyChangeListener("value", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent pe) 
			{
				monitorMax = ((Number)monitorMaxTF.getValue()).doubleValue();
				monitorMaxTF.setValue(monitorMaxTF.getValue());
			}
		});
		monitorMaxTF.setFocusLostBehavior(JFormattedTextField.REVERT);
		lineG.add( monitorMaxLabel );
		lineG.add( monitorMaxTF );
	    gbc1.gridx = 2;
	    gbc1.gridy = pnlLine;
	    gbc1.gridwidth = 1;
	    gb1.setConstraints( lineG, gbc1 );
	    tp1.add( lineG );

 		JPanel lineH = new JPanel();
		JLabel monitorTypeLabel = new JLabel( "Monitor Type:" );
		monitorTypeCB = new JComboBox();
		monitorTypeCB.addItem ("Stop Scan");
		monitorTypeCB.addItem ("Bad Point");
		// The selection index doubles as monitorType: 0 is Stop Scan and 1 is Bad Point, so the
		// addItem order must not change.
		monitorTypeCB.setSelectedIndex(monitorType);
		monitorTypeCB.setBackground(Color.white);
		monitorTypeCB.addActionListener(
            new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent e) {
					monitorType = monitorTypeCB.getSelectedIndex();
                }
            }
        );
		monitorTypeLabel.setLabelFor(monitorTypeCB);
		lineH.add( monitorTypeLabel );
		lineH.add( monitorTypeCB );
	    gbc1.gridx = 3;
	    gbc1.gridy = pnlLine;
	    gbc1.gridwidth = 1;
	    gb1.setConstraints( lineH, gbc1 );
	    tp1.add( lineH );

		pnlLine++;

		restoreInitialCompletionCB = new JCheckBox("<html>Restore Initial Settings <br>at Completion");
		restoreInitialCompletionCB.setSelected(restoreInitialCompletion);
		restoreInitialCompletionCB.addActionListener(
            new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					restoreInitialCompletion = restoreInitialCompletionCB.isSelected();
                }
            }
        );
	    gbc1.gridx = 0;
	    gbc1.gridy = pnlLine;
	    gbc1.gridwidth = 1;
	    gb1.setConstraints( restoreInitialCompletionCB, gbc1 );
	    tp1.add( restoreInitialCompletionCB );

		restoreInitialStopCB = new JCheckBox("<html>Restore Initial Settings <br>on a Stop");
		restoreInitialStopCB.setSelected(restoreInitialStop);
		restoreInitialStopCB.addActionListener(
            new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					restoreInitialStop = restoreInitialStopCB.isSelected();
                }
            }
        );
	    gbc1.gridx = 1;
	    gbc1.gridy = pnlLine;
	    gbc1.gridwidth = 1;
	    gb1.setConstraints( restoreInitialStopCB, gbc1 );
	    tp1.add( restoreInitialStopCB );

 		JPanel lineI = new JPanel();
		JLabel numEventsToWaitLabel = new JLabel( "Data Wait (Events):" );
		numEventsToWaitTF = new JFormattedTextField(new Integer(numEventsToWait));
		numEventsToWaitTF.setColumns(4);
		numEventsToWaitLabel.setLabelFor(numEventsToWaitTF);
		numEventsToWaitTF.addPropertyChangeListener("value", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent pe) 
			{
				numEventsToWait = ((Number)numEventsToWaitTF.getValue()).intValue();
				// The cast to Integer relies on the field having been created from an Integer
				// value, so its formatter yields Integer values.
				Integer val = (Integer)numEventsToWaitTF.getValue();
				// Waits below one event are raised to 1.
				if (numEventsToWait < 1) { numEventsToWait = 1; val = new Integer(numEventsToWait); }
				numEventsToWaitTF.setValue(val);
			}
		});
		numEventsToWaitTF.setFocusLostBehavior(JFormattedTextField.REVERT);
		lineI.add( numEventsToWaitLabel );
		lineI.add( numEventsToWaitTF );
	    gbc1.gridx = 2;
	    gbc1.gridy = pnlLine;
	    gbc1.gridwidth = 1;
	    gb1.setConstraints( lineI, gbc1 );
	    tp1.add( lineI );

 		JPanel lineJ = new JPanel();
		JLabel numEventsToWaitInitialLabel = new JLabel( "Initial Wait (Events):" );
		numEventsToWaitInitialTF = new JFormattedTextField(new Integer(numEventsToWaitInitial));
		numEventsToWaitInitialTF.setColumns(4);
		numEventsToWaitInitialLabel.setLabelFor(numEventsToWaitInitialTF);
		numEventsToWaitInitialTF.addPropertyChangeListener("value", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent pe) 
			{
				numEventsToWaitInitial = ((Number)numEventsToWaitInitialTF.getValue()).intValue();
				Integer val = (Integer)numEventsToWaitInitialTF.getValue();
				// Initial waits below one event are raised to 1.
				if (numEventsToWaitInitial < 1) { numEventsToWaitInitial = 1; val = new Integer(numEventsToWaitInitial); }
				numEventsToWaitInitialTF.setValue(val);
			}
		});
		numEventsToWaitInitialTF.setFocusLostBehavior(JFormattedTextField.REVERT);
		lineJ.add( numEventsToWaitInitialLabel );
		lineJ.add( numEventsToWaitInitialTF );
	    gbc1.gridx = 3;
	    gbc1.gridy = pnlLine;
	    gbc1.gridwidth = 1;
	    gb1.setConstraints( lineJ, gbc1 );
	    tp1.add( lineJ );

		pnlLine++;

 		JPanel lineX = new JPanel();
		JLabel phaseOffsetDeviceLabel = new JLabel( "Phase Offset Device:" );
		phaseOffsetDeviceTF = new JFormattedTextField(new String(phaseOffsetDevice));
		phaseOffsetDeviceTF.setColumns(14);
		phaseOffsetDeviceTF.setFocusLostBehavior(JFormattedTextField.REVERT);
		phaseOffsetDeviceTF.addPropertyChangeListener("value", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent pe) 
			{
				String value = (String)phaseOffsetDeviceTF.getValue();
				String newValue = value.trim().toUpperCase();
				// An empty or rejected name clears both the phase offset device and its setting
				// name. This disables the Set Offset buttons, which check phaseOffsetDeviceFlag.
				if (newValue.length() == 0)
				{
					newValue = "";
					phaseOffsetDevice = new String(newValue);
				}
				else if (newValue.length()<4)
				{
					messageWindow.severe("Illegal Name", Color.RED);
					newValue = "";
					phaseOffsetDevice = new String(newValue);
				}
				else
				{
					StringBuffer nv = new StringBuffer(newValue);
					nv.setCharAt(1,':');
					newValue = nv.toString();
					int di = nameToDi(newValue);
					if (di != 0)
						phaseOffsetDevice = new String(newValue);
					else
					{
						newValue = "";
						phaseOffsetDevice = new String(newValue);
					}
				}	
				if (value.equals(newValue) == false) value = newValue;
				phaseOffsetDeviceTF.setValue(value);
				if (value.length() <= 0)
				{
					phaseOffsetDeviceSet = "";
					phaseOffsetDeviceFlag = false;
				}
				else
				{
					StringBuffer sv = new StringBuffer(value);
					sv.setCharAt(1,'_');
					phaseOffsetDeviceSet = sv.toString();
					phaseOffsetDeviceFlag = true;
				}

				phaseOffsetDeviceSetDataLabel.setText(phaseOffsetDevice+"(S): ");
				phaseOffsetDeviceSetDataData.setText("NA");
				phaseOffsetDeviceSetDataData.setForeground(Color.orange);
				if (phaseOffsetDeviceFlag)
					phaseOffsetDeviceSetDataPanel.setVisible(true);
				else
					phaseOffsetDeviceSetDataPanel.setVisible(false);

				if (doScanActive != null && doScanActive.getScanning() == true) stopButton.doClick();
				setupDMQJobs.setupPeriodic();
				setupDMQJobs.setupSetting();
			}
		});
		phaseOffsetDeviceLabel.setLabelFor(phaseOffsetDeviceTF);
		lineX.add( phaseOffsetDeviceLabel );
		lineX.add( phaseOffsetDeviceTF );
	    gbc1.gridx = 0;
	    gbc1.gridy = pnlLine;
	    gbc1.gridwidth = 1;
	    gb1.setConstraints( lineX, gbc1 );
	    tp1.add( lineX );

 		JPanel lineY = new JPanel();
		JLabel beamOnOffDeviceLabel = new JLabel( "Beam On/Off Device:" );
		beamOnOffDeviceTF = new JFormattedTextField(new String(beamOnOffDevice));
		beamOnOffDeviceTF.setColumns(14);
		beamOnOffDeviceTF.setFocusLostBehavior(JFormattedTextField.REVERT);
		beamOnOffDeviceTF.addPropertyChangeListener("value", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent pe) 
			{
				String value = (String)beamOnOffDeviceTF.getValue();
				String newValue = value.trim().toUpperCase();
				// An empty or rejected name clears both the beam on/off device and its setting
				// name, and turns the flag off.
				if (newValue.length() == 0)
				{
					newValue = "";
					beamOnOffDevice = new String(newValue);
				}
				else if (newValue.length()<4)
				{
					messageWindow.severe("Illegal Name", Color.RED);
					newValue = "";
					beamOnOffDevice = new String(newValue);
				}
				else
				{
					StringBuffer nv = new StringBuffer(newValue);
					nv.setCharAt(1,':');
					newValue = nv.toString();
					int di = nameToDi(newValue);
					if (di != 0)
						beamOnOffDevice = new String(newValue);
					else
					{
						newValue = "";
						beamOnOffDevice = new String(newValue);
					}
				}	
				if (value.equals(newValue) == false) value = newValue;
				beamOnOffDeviceTF.setValue(value);
				if (value.length() <= 0)
				{
					beamOnOffDeviceSet = "";
					beamOnOffDeviceFlag = false;
				}
				else
				{
					StringBuffer sv = new StringBuffer(value);
					sv.setCharAt(1,'_');
					beamOnOffDeviceSet = sv.toString();
					beamOnOffDeviceFlag = true;
				}

				beamOnOffDeviceSetDataLabel.setText(beamOnOffDevice+"(S): ");
				beamOnOffDeviceSetDataData.setText("NA");
				beamOnOffDeviceSetDataData.setForeground(Color.orange);
				if (beamOnOffDeviceFlag)
					beamOnOffDeviceSetDataPanel.setVisible(true);
				else
					beamOnOffDeviceSetDataPanel.setVisible(false);

				if (doScanActive != null && doScanActive.getScanning() == true) stopButton.doClick();
				setupDMQJobs.setupPeriodic();
				setupDMQJobs.setupSetting();
			}
		});
		beamOnOffDeviceLabel.setLabelFor(beamOnOffDeviceTF);
		lineY.add( beamOnOffDeviceLabel );
		lineY.add( beamOnOffDeviceTF );
	    gbc1.gridx = 1;
	    gbc1.gridy = pnlLine;
	    gbc1.gridwidth = 1;
	    gb1.setConstraints( lineY, gbc1 );
	    tp1.add( lineY );

 		JPanel lineStep = new JPanel();
		JLabel initialFinalStepSizeLabel = new JLabel( "Initial/Final Step Size:" );
		initialFinalStepSizeTF = new JFormattedTextField(nf);
		initialFinalStepSizeTF.setColumns(10);
		initialFinalStepSizeTF.setValue(new Double(initialFinalStepSize));
		initialFinalStepSizeLabel.setLabelFor(initialFinalStepSizeTF);
		initialFinalStepSizeTF.addPropertyChangeListener("value", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent pe) 
			{
				initialFinalStepSize = ((Number)initialFinalStepSizeTF.getValue()).doubleValue();
				initialFinalStepSizeTF.setValue(initialFinalStepSizeTF.getValue());
			}
		});
		initialFinalStepSizeTF.setFocusLostBehavior(JFormattedTextField.REVERT);
		lineStep.add( initialFinalStepSizeLabel );
		lineStep.add( initialFinalStepSizeTF );
	    gbc1.gridx = 2;
	    gbc1.gridy = pnlLine;
	    gbc1.gridwidth = 1;
	    gb1.setConstraints( lineStep, gbc1 );
	    tp1.add( lineStep );

 		JPanel lineK = new JPanel();
		JLabel scanDelayPeriodLabel = new JLabel("read Period(mSec):");
		scanDeviceDelayOrPeriodTF = new JFormattedTextField(intFormat);
		scanDeviceDelayOrPeriodTF.setValue(new Integer(scanDeviceDelayOrPeriod));
		scanDeviceDelayOrPeriodTF.setColumns(10);
		scanDelayPeriodLabel.setLabelFor(scanDeviceDelayOrPeriodTF);
		scanDeviceDelayOrPeriodTF.addPropertyChangeListener("value", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent pe) 
			{
				scanDeviceDelayOrPeriod = ((Number)scanDeviceDelayOrPeriodTF.getValue()).intValue();
				Integer val = new Integer(scanDeviceDelayOrPeriod);
				// Read periods below 50 ms are raised to 50. The periodic jobs are rebuilt on
				// every accepted change.
				if (scanDeviceDelayOrPeriod < 50) { scanDeviceDelayOrPeriod = 50; val = new Integer(scanDeviceDelayOrPeriod); }
				scanDeviceDelayOrPeriodTF.setValue(val);
				setupDMQJobs.setupPeriodic();
			}
		});
		scanDeviceDelayOrPeriodTF.setFocusLostBehavior(JFormattedTextField.REVERT);
		lineK.add( scanDelayPeriodLabel );
		lineK.add( scanDeviceDelayOrPeriodTF );
	    gbc1.gridx = 3;
	    gbc1.gridy = pnlLine;
	    gbc1.gridwidth = 1;
	    gb1.setConstraints( lineK, gbc1 );
	    tp1.add( lineK );

		pnlLine++;

 		JPanel line19 = new JPanel();
		line19.add( new JLabel("Measurement Device DAQ Parameters:"));
        gbc1.gridx = 0;
        gbc1.gridy = pnlLine;
        gbc1.gridwidth = 1;
        gb1.setConstraints( line19, gbc1 );
        tp1.add( line19 );
		
		DBInfoLabel = "Scan Setup Parameters";
		String dbTables[] = { "appdb.scanowner.pxiecavityphasescanparametersheaderv6",
								"appdb.scanowner.pxiecavityphasescanparametersvaluesv6" ,
								"appdb.scanowner.pxiecavityphasescanparametersmeasurementv6" };

		DBTables = new String[] { "scanownerw.pxiecavityphasescanparametersheaderv6",
								"scanownerw.pxiecavityphasescanparametersvaluesv6",
								"scanownerw.pxiecavityphasescanparametersmeasurementv6" };

 		// The setup file is opened on the DBTables names, with DBInfoLabel as its description.
 		dbFile = new DBSimpleFile(DBInfoLabel, DBTables, this);

		int clockEvent = -1;
		setupFile = 1;
		// setupFile is fixed at 1 here, so the starting clock event always comes from that setup
		// file. A negative result leaves the default. This must run before the combo box below is
		// built, because the box's initial selection is taken from measurementClockEvent.
		if (setupFile > 0) clockEvent = readDBClockeventIndex(setupFile);
		if (clockEvent >= 0) measurementClockEvent = clockEvent;

 		JPanel line20 = new JPanel();
		JLabel eventLabel = new JLabel("Clock Event");
		measurementClockEventJComboBox = new ClockEventJComboBox(true,false,false);
		String eventItem = measurementClockEventJComboBox.itemString(measurementClockEvent);
		// The selection is made before the action listener is attached, so building the window
		// does not trigger setupEvent.
		measurementClockEventJComboBox.setSelectedItem(eventItem);
		measurementClockEventJComboBox.setBackground(Color.white);
		measurementClockEventJComboBox.addActionListener(
            new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent e) {
					int oldEvent = measurementClockEvent;
					String item = (String)measurementClockEventJComboBox.getSelectedItem();
					measurementClockEvent = measurementClockEventJComboBox.eventFromItem(item);
					// Moving from an event outside 0..0xff (such as the starting value 0x100) to
					// one inside that range resets the delay/period to 0. Moving in any other
					// direction keeps the current delay. Setting the delay field fires its own
					// listener, which also rebuilds the event jobs.
					if ( (oldEvent < 0 || oldEvent > 0xff) &&
								(measurementClockEvent >=0 && measurementClockEvent <= 0xff) )
					{
						measurementDelayOrPeriod = 0;
						measurementClockEventJComboBox.setSelectedItem(item);
						Integer val = new Integer(measurementDelayOrPeriod);
						measurementDelayOrPeriodTF.setValue(val);
					}
					else
						measurementClockEventJComboBox.setSelectedItem(item);
					setupDMQJobs.setupEvent();
                }
            }
        );
		eventLabel.setLabelFor(measurementClockEventJComboBox);
		line20.add( eventLabel );
		line20.add( measurementClockEventJComboBox );
	    gbc1.gridx = 1;
	    gbc1.gridy = pnlLine;
	    gbc1.gridwidth = 1;
	    gb1.setConstraints( line20, gbc1 );
	    tp1.add( line20 );

		JPanel line21 = new JPanel();
		JLabel delayTypeLabel = new JLabel("Delay Type");
		measurementDelayTypeCB = new JComboBox();
		int typeIndex = 0;
		measurementDelayTypeCB.addItem ("H");
		// Each check sits just before the item whose index it picks, so the order H=0, S=1, E=2
		// must match the addItem order.
		if (measurementDelayType.equals("S")) typeIndex = 1;
		measurementDelayTypeCB.addItem ("S");
		if (measurementDelayType.equals("E")) typeIndex = 2;
		measurementDelayTypeCB.addItem ("E");
		measurementDelayTypeCB.setSelectedIndex(typeIndex);
		// Reading the selection back turns any stored type other than "S" or "E" into "H".
		measurementDelayType = (String)measurementDelayTypeCB.getSelectedItem();
		measurementDelayTypeCB.setBackground(Color.white);
		measurementDelayTypeCB.addActionListener(
            new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent e) {
					measurementDelayType = (String)measurementDelayTypeCB.getSelectedItem();
					setupDMQJobs.setupEvent();
                }
            }
        );
		delayTypeLabel.setLabelFor(measurementDelayTypeCB);
		line21.add( delayTypeLabel );
		line21.add( measurementDelayTypeCB );
	    gbc1.gridx = 2;
	    gbc1.gridy = pnlLine;
	    gbc1.gridwidth = 1;
	    gb1.setConstraints( line21, gbc1 );
	    tp1.add( line21 );

		JPanel line22 = new JPanel();
		JLabel delayPeriodLabel = new JLabel("Delay/Period(mSec):");
		measurementDelayOrPeriodTF = new JFormattedTextField(intFormat);
		measurementDelayOrPeriodTF.setValue(new Integer(measurementDelayOrPeriod));
		measurementDelayOrPeriodTF.setColumns(10);
		delayPeriodLabel.setLabelFor(measurementDelayOrPeriodTF);
		measurementDelayOrPeriodTF.addPropertyChangeListener("value", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent pe) 
			{
				measurementDelayOrPeriod = ((Number)measurementDelayOrPeriodTF.getValue()).intValue();
				Integer val = new Integer(measurementDelayOrPeriod);
				// A negative delay/period becomes 0, and the event jobs are rebuilt with the new
				// value.
				if (measurementDelayOrPeriod < 0) { measurementDelayOrPeriod = 0; val = new Integer(measurementDelayOrPeriod); }
				measurementDelayOrPeriodTF.setValue(val);
				setupDMQJobs.setupEvent();
			}
		});
		measurementDelayOrPeriodTF.setFocusLostBehavior(JFormattedTextField.REVERT);
		line22.add( delayPeriodLabel );
		line22.add( measurementDelayOrPeriodTF );
	    gbc1.gridx = 3;
	    gbc1.gridy = pnlLine;
	    gbc1.gridwidth = 1;
	    gb1.setConstraints( line22, gbc1 );
	    tp1.add( line22 );

		pnlLine++;

        // middle panel: plot options and fit
        JPanel tp2 = new JPanel();
        GridBagLayout gb2 = new GridBagLayout();
        tp2.setLayout( gb2 );
        GridBagConstraints gbc2 = new GridBagConstraints();
		gbc2.insets = new Insets(0,10,0,10);
        middlePanel.add( tp2, BorderLayout.CENTER );
		
        JPanel tp3 = new JPanel();
        GridBagLayout gb3 = new GridBagLayout();
        tp3.setLayout( gb3 );
        GridBagConstraints gbc3 = new GridBagConstraints();
        tp3.setBorder(BorderFactory.createTitledBorder(BorderFactory.
                                                    createLineBorder(Color.blue), "Plot Options", 2, 2));
        gbc2.gridx = 0;
        gbc2.gridy = 0;
        gb2.setConstraints( tp3, gbc2 );
        tp2.add( tp3 );
		
		showPointsCB = new JCheckBox("Show Points");
		showPointsCB.setSelected(showPoints);
		showPointsCB.addActionListener(
            new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					showPoints = showPointsCB.isSelected();
					// Points are never both hidden and unconnected. Turning off one while the
					// other is already off switches the other back on. setSelected fires no action
					// event, so the two listeners do not call each other.
					if (showPoints == false && connectPoints == false) 
					{
						connectPoints = true;
						connectPointsCB.setSelected(connectPoints);
					}
                }
            }
        );
	    gbc3.gridx = 0;
	    gbc3.gridy = 0;
		gbc3.anchor = GridBagConstraints.WEST;
	    gb3.setConstraints( showPointsCB, gbc3 );
	    tp3.add( showPointsCB );

		connectPointsCB = new JCheckBox("Connect Points");
		connectPointsCB.setSelected(connectPoints);
		connectPointsCB.addActionListener(
            new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					connectPoints = connectPointsCB.isSelected();
					// This is the mirror of the Show Points rule: at least one of the two options
					// always stays on.
					if (showPoints == false && connectPoints == false) 
					{
						showPoints = true;
						showPointsCB.setSelected(showPoints);
					}
                }
            }
        );
	    gbc3.gridx = 1;
	    gbc3.gridy = 0;
		gbc3.anchor = GridBagConstraints.WEST;
	    gb3.setConstraints( connectPointsCB, gbc3 );
	    tp3.add( connectPointsCB );

		gridCB = new JCheckBox("Grid");
		gridCB.setSelected(grid);
		gridCB.addActionListener(
            new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					grid = gridCB.isSelected();
                }
            }
        );
	    gbc3.gridx = 2;
	    gbc3.gridy = 0;
		gbc3.anchor = GridBagConstraints.WEST;
	    gb3.setConstraints( gridCB, gbc3 );
	    tp3.add( gridCB );

 		JPanel lineA1 = new JPanel();
		JLabel lineWidthLabel = new JLabel( "Line Width: " );
		lineWidthTF = new JFormattedTextField(new Integer(lineWidth));
		lineWidthTF.setColumns(4);
		lineWidthLabel.setLabelFor(lineWidthTF);
		lineWidthTF.addPropertyChangeListener("value", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent pe) 
			{
				lineWidth = ((Number)lineWidthTF.getValue()).intValue();
				Integer val = (Integer)lineWidthTF.getValue();
				// Line widths below 1 are raised to 1.
				if (lineWidth < 1) { lineWidth = 1; val = new Integer(lineWidth); }
				lineWidthTF.setValue(val);
			}
		});
		lineWidthTF.setFocusLostBehavior(JFormattedTextField.REVERT);
		lineA1.add( lineWidthLabel );
		lineA1.add( lineWidthTF );
	    gbc3.gridx = 3;
	    gbc3.gridy = 0;
		gbc3.anchor = GridBagConstraints.EAST;
	    gb3.setConstraints( lineA1, gbc3 );
	    tp3.add( lineA1 );

 		JPanel lineA2 = new JPanel();
		JLabel pointSizeLabel = new JLabel( "Point Size: " );
		pointSizeTF = new JFormattedTextField(new Integer(pointSize));
		pointSizeTF.setColumns(4);
		pointSizeLabel.setLabelFor(pointSizeTF);
		pointSizeTF.addPropertyChangeListener("value", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent pe) 
			{
				pointSize = ((Number)pointSizeTF.getValue()).intValue();
				Integer val = (Integer)pointSizeTF.getValue();
				// Point sizes below 1 are raised to 1.
				if (pointSize < 1) { pointSize = 1; val = new Integer(pointSize); }
				pointSizeTF.setValue(val);
			}
		});
		pointSizeTF.setFocusLostBehavior(JFormattedTextField.REVERT);
		lineA2.add( pointSizeLabel );
		lineA2.add( pointSizeTF );
	    gbc3.gridx = 4;
	    gbc3.gridy = 0;
		gbc3.anchor = GridBagConstraints.EAST;
	    gb3.setConstraints( lineA2, gbc3 );
	    tp3.add( lineA2 );
			
		JPanel fitPanel = new JPanel();
        GridBagLayout gbf = new GridBagLayout();
        fitPanel.setLayout( gbf );
        GridBagConstraints gbfc = new GridBagConstraints();
		gbfc.insets = new Insets(0,10,0,10);
        fitPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.
                                                    createLineBorder(Color.blue), "Fit", 2, 2));
        gbc2.gridx = 1;
        gbc2.gridy = 0;
        gb2.setConstraints( fitPanel, gbc2 );
        tp2.add( fitPanel );

		fitB = new JButton("Fit");
		fitB.addActionListener(
			new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					int numFit = 0;
					fitAverage = 0.;
					// Each fit hides both Set Offset panels first. Only the panel of the fit that
					// last wrote fitAverage is then visible, because both Set Offset buttons send
					// that one shared value.
					fitAvgSetPanel.setVisible(false);
					differenceFitAvgSetPanel.setVisible(false);

					if (doScanActive == null)
					{	// no Data to Fit
						messageWindow.info("No Data to Fit", Color.red);
						return;
					}
					// Work on one local reference to the scan. Every later read in this handler
					// then uses the same object, even if doScanActive is reassigned.
					DoScan thread = doScanActive;
					PhasePlotFrame plotFrame = thread.getPlotFrame();
					if (plotFrame == null) return;

					ArrayList threadData = thread.getData();
					boolean threadXScanFlag = thread.getScanXDeviceFlag();
					for (int i=0; i<maxMeasurementDevices; i++)
					{
						// Every slot's fit is cleared first, so a device that is no longer flagged
						// leaves no stale fit behind.
						measurementCosineFits[i] = null;
						if (measurementDeviceFlag[i] && measurementPhaseDevice[i])
						{
							double x[] = new double [threadData.size()];
							double y[] = new double [threadData.size()];
							for (int j=0; j<threadData.size(); j++)
							{
								ScanDataPoint dp = (ScanDataPoint)threadData.get(j);
								// Use the scan's own X-device flag rather than the current
								// scanXDeviceFlag, so the x values match the way the data was
								// recorded even if the X device has changed since.
								if (threadXScanFlag) x[j] = dp.scanXRead;
								else x[j] = dp.scanSet;
								y[j] = dp.measurement[i];
							}

							CosineFit fit = new CosineFit(x, y, measurementDevice[i]);
							measurementCosineFits[i] = fit;
							plotFrame.updateFit(measurementDevice[i], fit);
							if (measurementInFitAverage[i])
							{
								// The offset average is the mean of fit.c over the devices marked
								// "In Fit Average". For example, offsets 10 and 20 give 15. With
								// no such device the average stays 0 and is still shown.
								fitAverage += fit.c;
								numFit++;
							}
						}
					}
					if (numFit > 0) fitAverage /= numFit;
					plotFrame.setFitVisible(true);
					String fitAvgString = nf.format(fitAverage);
					// A one-character result such as "0" is padded to "  0" before display.
					if (fitAvgString.length() <= 1) fitAvgString = "  "+fitAvgString;
					fitAvgData.setText(fitAvgString);
					fitAvgData.setForeground(darkGreen);
					fitAvgSetPanel.setVisible(true);
				}
			}
		);
		gbfc.gridx = 0;
		gbfc.gridy = 0;
		gbfc.gridwidth = 1;
		gbf.setConstraints( fitB, gbfc );
		fitPanel.add( fitB );

		fitAvgSetPanel = new JPanel();
		gbfc.gridx = 1;
		gbfc.gridy = 0;
		gbfc.gridwidth = 2;
		gbf.setConstraints( fitAvgSetPanel, gbfc );
		fitPanel.add( fitAvgSetPanel );
		
		fitAvgPanel = new JPanel();
		fitAvgLabel = new JLabel();
		fitAvgLabel.setText("Fit Offset Average:");
		fitAvgLabel.setHorizontalAlignment( SwingConstants.RIGHT );
		fitAvgData = new JLabelFixedSize( 8 );
		fitAvgData.setText( "NA" );
		fitAvgData.setHorizontalAlignment( SwingConstants.LEFT );
		fitAvgData.setForeground( Color.orange );
		
		fitAvgPanel.add( fitAvgLabel );
		fitAvgPanel.add( fitAvgData );
		fitAvgSetPanel.add( fitAvgPanel );
		
		setOffsetButton = new JButton("Set Offset");
		setOffsetButton.addActionListener(
			new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {

					if (phaseOffsetDeviceFlag == false)
					{	// no phase offset to set
						messageWindow.severe("No Phase Offset Device Defined", Color.red);
						return;
					}
					
					DAQDataPoint dp;
					// The reading is taken under the lock of scanReadings, the same object other
					// code must synchronize on before touching the map.
					synchronized (scanReadings)
					{
						// Readings are keyed by the '_' setting name, not the ':' reading name.
						dp = scanReadings.get(phaseOffsetDeviceSet);
					}
					if (dp == null)
					{
						messageWindow.severe("Error on Reading Phase Offset", Color.red);
						return;
					}
					else if (dp.error != 0)
					{
						messageWindow.severe("Error on Reading Phase Offset", Color.red);
						return;
					}
	
					double currentPhaseOffset = dp.reading;
					// The dialog receives the live offset reading, the last fit average and the
					// initial/final step size. Nothing is written from this handler itself.
					createPhaseOffsetSetDialog(jFrame, currentPhaseOffset, fitAverage, initialFinalStepSize);
					
				}
			}
		);
		fitAvgSetPanel.add( setOffsetButton );
		fitAvgSetPanel.setVisible(false);
		
		differenceFitB = new JButton("Difference Fit");
		differenceFitB.addActionListener(
			new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					int numFit = 0;
					int numGood = 0;
					int skipIndex = -1;
					fitAverage = 0.;
					fitAvgSetPanel.setVisible(false);
					differenceFitAvgSetPanel.setVisible(false);

					if (doScanActive == null)
					{	// no Data to Fit
						messageWindow.info("No Data to Fit", Color.red);
						return;
					}
					DoScan thread = doScanActive;
					PhasePlotFrame plotFrame = thread.getPlotFrame();
					if (plotFrame == null) return;

					ArrayList threadData = thread.getData();
					
					boolean threadXScanFlag = thread.getScanXDeviceFlag();
					for (int i=0; i<maxMeasurementDevices; i++)
					{
						measurementCosineFits[i] = null;
						differenceCosineFits[i] = null;
						if (measurementDeviceFlag[i] && measurementPhaseDevice[i])
						{
							double x[] = new double [threadData.size()];
							double y[] = new double [threadData.size()];
							for (int j=0; j<threadData.size(); j++)
							{
								ScanDataPoint dp = (ScanDataPoint)threadData.get(j);
								if (threadXScanFlag) x[j] = dp.scanXRead;
								else x[j] = dp.scanSet;
								y[j] = dp.measurement[i];
							}

							CosineFit fit = new CosineFit(x, y, measurementDevice[i]);
							measurementCosineFits[i] = fit;
							plotFrame.updateFit(measurementDevice[i], fit);
							// Only good fits of devices marked for averaging count. The
							// lowest-index such device becomes the reference that all differences
							// are taken against.
							if ( fit.goodFit && measurementInFitAverage[i] )
							{
								numGood++;
								// first good fit is the reference for the differences
								if (skipIndex < 0) skipIndex = i;
							}
						}
					}
					
					// The single-device fits are shown even when there are too few devices for a
					// difference fit.
					plotFrame.setFitVisible(true);
					if (numGood < 2)
					{	// not enough devices for difference fit
						messageWindow.severe("Not Enough Devices", Color.red);
						return;
					}
					// Difference fits start after the reference slot. For example, with good fits
					// in slots 0 and 2, only slot 2 gets a difference fit against slot 0. Slots
					// before the reference are never good fits, so none are skipped.
					for (int i=skipIndex+1; i<maxMeasurementDevices; i++)
					{
						// The null check matters because slots that are not flagged, or are not
						// phase devices, keep the null set at the top of this handler.
						if ( measurementInFitAverage[i] && measurementCosineFits[i] != null && measurementCosineFits[i].goodFit )
						{
							DifferenceCosineFit fit = new DifferenceCosineFit(measurementCosineFits[skipIndex], measurementCosineFits[i], plotMin, plotMax);
							if (fit.goodFit)
							{
								differenceCosineFits[i] = fit;
								fitAverage += fit.c;
								numFit++;
							}
						}
					}
					// Only difference fits that are themselves good enter the average. If none are
					// good, the average stays 0.
					if (numFit > 0) fitAverage /= numFit;
					
					// A new difference plot window is opened on every click, built from the
					// current plot options.
					DifferencePhasePlotFrame differencePlotFrame = new DifferencePhasePlotFrame(plotFrame.xDevice, 
								plotMin, plotMax, differenceCosineFits, showPoints, connectPoints, pointSize, lineWidth, grid);

                                differencePlotFrame.setFitVisible(true);
					String fitAvgString = nf.format(fitAverage);
					if (fitAvgString.length() <= 1) fitAvgString = "  "+fitAvgString;
					differenceFitAvgData.setText(fitAvgString);
					differenceFitAvgData.setForeground(darkGreen);
					differenceFitAvgSetPanel.setVisible(true);
				}
			}
		);
		gbfc.gridx = 3;
		gbfc.gridy = 0;
		gbfc.gridwidth = 1;
		gbf.setConstraints( differenceFitB, gbfc );
		fitPanel.add( differenceFitB );
		
		differenceFitAvgSetPanel = new JPanel();
		gbfc.gridx = 4;
		gbfc.gridy = 0;
		gbfc.gridwidth = 2;
		gbf.setConstraints( differenceFitAvgSetPanel, gbfc );
		fitPanel.add( differenceFitAvgSetPanel );
		
		differenceFitAvgPanel = new JPanel();
		differenceFitAvgLabel = new JLabel();
		differenceFitAvgLabel.setText("Difference Fit Offset Average:");
		differenceFitAvgLabel.setHorizontalAlignment( SwingConstants.RIGHT );
		differenceFitAvgData = new JLabelFixedSize( 8 );
		differenceFitAvgData.setText( "NA" );
		differenceFitAvgData.setHorizontalAlignment( SwingConstants.LEFT );
		differenceFitAvgData.setForeground( Color.orange );
		
		differenceFitAvgPanel.add( differenceFitAvgLabel );
		differenceFitAvgPanel.add( differenceFitAvgData );
		differenceFitAvgSetPanel.add( differenceFitAvgPanel );
		
		setDifferenceOffsetButton = new JButton("Set Offset");
		setDifferenceOffsetButton.addActionListener(
			new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {

					if (phaseOffsetDeviceFlag == false)
					{	// no phase offset to set
						messageWindow.severe("No Phase Offset Device Defined", Color.red);
						return;
					}
					
					DAQDataPoint dp;
					synchronized (scanReadings)
					{
						dp = scanReadings.get(phaseOffsetDeviceSet);
					}
					if (dp == null)
					{
						messageWindow.severe("Error on Reading Phase Offset", Color.red);
						return;
					}
					else if (dp.error != 0)
					{
						messageWindow.severe("Error on Reading Phase Offset", Color.red);
						return;
					}
	
					double currentPhaseOffset = dp.reading;
					createPhaseOffsetSetDialog(jFrame, currentPhaseOffset, fitAverage, initialFinalStepSize);
					
				}
			}
		);
		differenceFitAvgSetPanel.add( setDifferenceOffsetButton );
		differenceFitAvgSetPanel.setVisible(false);
		
        // bottom panel
        JPanel bottomPanel = new JPanel();
        GridBagLayout gb4 = new GridBagLayout();
        bottomPanel.setLayout( gb4 );
        GridBagConstraints gbc4 = new GridBagConstraints();
        middlePanel.add( bottomPanel, BorderLayout.SOUTH );

		// start, stop..., buttons and status
        JPanel dp = new JPanel(new BorderLayout());
        dp.setBorder(BorderFactory.createTitledBorder(BorderFactory.
                                                    createLineBorder(Color.blue), "Scan", 2, 2));
        gbc4.gridx = 0;
        gbc4.gridy = 0;
        gb4.setConstraints( dp, gbc4 );
        bottomPanel.add( dp );

        JPanel tp5 = new JPanel();
        // Start, Stop and Resume share one listener.
        GridBagLayout gb5 = new GridBagLayout();
        tp5.setLayout( gb5 );
        GridBagConstraints gbc5 = new GridBagConstraints();
        dp.add( tp5, BorderLayout.NORTH );
		gbc5.insets = new Insets(0,10,0,10);

		ScanButtonListener scanBL = new ScanButtonListener();
		
		// Start Button
		startButton = new JButton("Start");
		startButton.addActionListener( scanBL );
		startButton.setEnabled(true);
	    gbc5.gridx = 0;
	    gbc5.gridy = 0;
	    gbc5.gridwidth = 1;
	    gb5.setConstraints( startButton, gbc5 );
	    tp5.add( startButton );

		stopButton = new JButton("Stop");
		stopButton.addActionListener( scanBL );
		// Only Start is enabled at first. Stop and Resume start disabled.
		stopButton.setEnabled(false);
	    gbc5.gridx = 1;
	    gbc5.gridy = 0;
	    gbc5.gridwidth = 1;
	    gb5.setConstraints( stopButton, gbc5 );
	    tp5.add( stopButton );

		resumeButton = new JButton("Resume");
		resumeButton.addActionListener( scanBL );
		resumeButton.setEnabled(false);
	    gbc5.gridx = 2;
	    gbc5.gridy = 0;
	    gbc5.gridwidth = 1;
	    gb5.setConstraints( resumeButton, gbc5 );
	    tp5.add( resumeButton );

		// component values
        JPanel cv = new JPanel();
        GridBagLayout gb6 = new GridBagLayout();
        cv.setLayout( gb6 );
        GridBagConstraints gbc6 = new GridBagConstraints();
        dp.add( cv, BorderLayout.CENTER );
		gbc6.insets = new Insets(0,10,0,10);
		gbc6.anchor = GridBagConstraints.WEST;

		scanScanDataPanel = new JPanel();
		scanScanDataLabel = new JLabel();
		scanScanDataLabel.setText( scanDevice+"(R): " );
		scanScanDataLabel.setHorizontalAlignment( SwingConstants.RIGHT );
		scanScanDataData = new JLabelFixedSize( 8 );
		scanScanDataData.setText( "NA" );
		scanScanDataData.setHorizontalAlignment( SwingConstants.LEFT );
		scanScanDataData.setForeground( Color.orange );
		scanScanDataLabel.setLabelFor(scanScanDataData );
		scanScanDataPanel.add( scanScanDataLabel );
		scanScanDataPanel.add( scanScanDataData );
		gbc6.gridx = 0;
		gbc6.gridy = 0;
		gbc6.gridwidth = 1;
		gb6.setConstraints( scanScanDataPanel, gbc6 );
		cv.add( scanScanDataPanel );
		scanScanDataPanel.setVisible(true);

		scanScanSetDataPanel = new JPanel();
		scanScanSetDataLabel = new JLabel();
		scanScanSetDataLabel.setText( scanDevice+"(S): " );
		scanScanSetDataLabel.setHorizontalAlignment( SwingConstants.RIGHT );
		scanScanSetDataData = new JLabelFixedSize( 8 );
		scanScanSetDataData.setText( "NA" );
		scanScanSetDataData.setHorizontalAlignment( SwingConstants.LEFT );
		scanScanSetDataData.setForeground( Color.orange );
		scanScanSetDataLabel.setLabelFor( scanScanSetDataData );
		scanScanSetDataPanel.add( scanScanSetDataLabel );
		scanScanSetDataPanel.add( scanScanSetDataData );
		gbc6.gridx = 1;
		gbc6.gridy = 0;
		gbc6.gridwidth = 1;
		gb6.setConstraints( scanScanSetDataPanel, gbc6 );
		cv.add( scanScanSetDataPanel );
		scanScanSetDataPanel.setVisible(true);

		scanXScanDataPanel = new JPanel();
		scanXScanDataLabel = new JLabel();
		scanXScanDataLabel.setText( scanXDevice+": " );
		scanXScanDataLabel.setHorizontalAlignment( SwingConstants.RIGHT );
		scanXScanDataData = new JLabelFixedSize( 8 );
		scanXScanDataData.setText( "NA" );
		scanXScanDataData.setHorizontalAlignment( SwingConstants.LEFT );
		scanXScanDataData.setForeground( Color.orange );
		scanXScanDataLabel.setLabelFor( scanXScanDataData );
		scanXScanDataPanel.add( scanXScanDataLabel );
		scanXScanDataPanel.add( scanXScanDataData );
		gbc6.gridx = 2;
		gbc6.gridy = 0;
		gbc6.gridwidth = 1;
		gb6.setConstraints( scanXScanDataPanel, gbc6 );
		cv.add( scanXScanDataPanel );
		scanXScanDataPanel.setVisible(false);

		assocScanScanDataPanel = new JPanel();
		assocScanScanDataLabel = new JLabel();
		assocScanScanDataLabel.setText( assocScanDevice+"(R): " );
		assocScanScanDataLabel.setHorizontalAlignment( SwingConstants.RIGHT );
		assocScanScanDataData = new JLabelFixedSize( 8 );
		assocScanScanDataData.setText( "NA" );
		assocScanScanDataData.setHorizontalAlignment( SwingConstants.LEFT );
		assocScanScanDataData.setForeground( Color.orange );
		assocScanScanDataLabel.setLabelFor( assocScanScanDataData );
		assocScanScanDataPanel.add( assocScanScanDataLabel );
		assocScanScanDataPanel.add( assocScanScanDataData );
		gbc6.gridx = 3;
		gbc6.gridy = 0;
		gbc6.gridwidth = 1;
		gb6.setConstraints( assocScanScanDataPanel, gbc6 );
		cv.add( assocScanScanDataPanel );
		assocScanScanDataPanel.setVisible(false);

		assocScanScanSetDataPanel = new JPanel();
		assocScanScanSetDataLabel = new JLabel();
		assocScanScanSetDataLabel.setText( assocScanDevice+"(S): " );
		assocScanScanSetDataLabel.setHorizontalAlignment( SwingConstants.RIGHT );
		assocScanScanSetDataData = new JLabelFixedSize( 8 );
		assocScanScanSetDataData.setText( "NA" );
		assocScanScanSetDataData.setHorizontalAlignment( SwingConstants.LEFT );
		assocScanScanSetDataData.setForeground( Color.orange );
		assocScanScanSetDataLabel.setLabelFor( assocScanScanSetDataData );
		assocScanScanSetDataPanel.add( assocScanScanSetDataLabel );
		assocScanScanSetDataPanel.add( assocScanScanSetDataData );
		gbc6.gridx = 4;
		gbc6.gridy = 0;
		gbc6.gridwidth = 1;
		gb6.setConstraints( assocScanScanSetDataPanel, gbc6 );
		cv.add( assocScanScanSetDataPanel );
		assocScanScanSetDataPanel.setVisible(false);

		phaseOffsetDeviceSetDataPanel = new JPanel();
		phaseOffsetDeviceSetDataLabel = new JLabel();
		phaseOffsetDeviceSetDataLabel.setText( phaseOffsetDevice+"(S): " );
		phaseOffsetDeviceSetDataLabel.setHorizontalAlignment( SwingConstants.RIGHT );
		phaseOffsetDeviceSetDataData = new JLabelFixedSize( 8 );
		phaseOffsetDeviceSetDataData.setText( "NA" );
		phaseOffsetDeviceSetDataData.setHorizontalAlignment( SwingConstants.LEFT );
		phaseOffsetDeviceSetDataData.setForeground( Color.orange );
		phaseOffsetDeviceSetDataLabel.setLabelFor( phaseOffsetDeviceSetDataData );
		phaseOffsetDeviceSetDataPanel.add( phaseOffsetDeviceSetDataLabel );
		phaseOffsetDeviceSetDataPanel.add( phaseOffsetDeviceSetDataData );
		gbc6.gridx = 5;
		gbc6.gridy = 0;
		gbc6.gridwidth = 1;
		gb6.setConstraints( phaseOffsetDeviceSetDataPanel, gbc6 );
		cv.add( phaseOffsetDeviceSetDataPanel );
		phaseOffsetDeviceSetDataPanel.setVisible(false);

		beamOnOffDeviceSetDataPanel = new JPanel();
		beamOnOffDeviceSetDataLabel = new JLabel();
		beamOnOffDeviceSetDataLabel.setText( beamOnOffDevice+"(S): " );
		beamOnOffDeviceSetDataLabel.setHorizontalAlignment( SwingConstants.RIGHT );
		beamOnOffDeviceSetDataData = new JLabelFixedSize( 8 );
		beamOnOffDeviceSetDataData.setText( "NA" );
		beamOnOffDeviceSetDataData.setHorizontalAlignment( SwingConstants.LEFT );
		beamOnOffDeviceSetDataData.setForeground( Color.orange );
		beamOnOffDeviceSetDataLabel.setLabelFor( beamOnOffDeviceSetDataData );
		beamOnOffDeviceSetDataPanel.add( beamOnOffDeviceSetDataLabel );
		beamOnOffDeviceSetDataPanel.add( beamOnOffDeviceSetDataData );
		gbc6.gridx = 6;
		gbc6.gridy = 0;
		gbc6.gridwidth = 1;
		gb6.setConstraints( beamOnOffDeviceSetDataPanel, gbc6 );
		cv.add( beamOnOffDeviceSetDataPanel );
		beamOnOffDeviceSetDataPanel.setVisible(false);

		measurementScanDataLabel = new JLabel[maxMeasurementDevices];
		measurementScanDataData = new JLabelFixedSize [maxMeasurementDevices];
		measurementScanDataPanel = new JPanel [maxMeasurementDevices];
		// Measurement data panels fill row 1 from column 0 and wrap after hwp columns. With 4
		// slots they occupy (0,1) to (3,1); a fifth would land at (0,2). The monitor panel is
		// pinned to row 3.
		int hwp = maxMeasurementDevices;
		int horizLoc = 0;
		int gbcIndexVert = 1;
		int gbcIndexHorizStart = horizLoc;
		int gbcIndexHoriz = horizLoc;
		int gbcIndexHorizLow = gbcIndexHorizStart;
		int gbcIndexHorizHigh = gbcIndexHorizStart + hwp;
		for (int i=0; i<maxMeasurementDevices; i++)
		{
			measurementScanDataPanel[i] = new JPanel();
			measurementScanDataLabel[i] = new JLabel();
			measurementScanDataLabel[i].setText( measurementDevice[i]+": " );
			measurementScanDataLabel[i].setHorizontalAlignment( SwingConstants.RIGHT );
			measurementScanDataData[i] = new JLabelFixedSize( 8 );
			measurementScanDataData[i].setText( "NA" );
			measurementScanDataData[i].setHorizontalAlignment( SwingConstants.LEFT );
			measurementScanDataData[i].setForeground( Color.orange );
			measurementScanDataLabel[i].setLabelFor( measurementScanDataData[i] );
			measurementScanDataPanel[i].add( measurementScanDataLabel[i] );
			measurementScanDataPanel[i].add( measurementScanDataData[i] );
			gbc6.gridx = gbcIndexHoriz;
			gbc6.gridy = gbcIndexVert;
			gbc6.gridwidth = 1;
			gb6.setConstraints( measurementScanDataPanel[i], gbc6 );
			cv.add( measurementScanDataPanel[i] );
			// Slots with an empty name stay hidden until a name is entered.
			if (measurementDevice[i].length() <= 0)  measurementScanDataPanel[i].setVisible(false);
			gbcIndexHoriz++;
			if (gbcIndexHoriz >= gbcIndexHorizHigh)
			{
				gbcIndexHoriz = gbcIndexHorizLow;
				gbcIndexVert++;
			}
		}

		monitorScanDataPanel = new JPanel();
		monitorScanDataLabel = new JLabel();
		monitorScanDataLabel.setText( monitorDevice+"(:" );
		monitorScanDataLabel.setHorizontalAlignment( SwingConstants.RIGHT );
		monitorScanDataData = new JLabelFixedSize( 8 );
		monitorScanDataData.setText( "NA" );
		monitorScanDataData.setHorizontalAlignment( SwingConstants.LEFT );
		monitorScanDataData.setForeground( Color.orange );
		monitorScanDataLabel.setLabelFor( monitorScanDataData );
		monitorScanDataPanel.add( monitorScanDataLabel );
		monitorScanDataPanel.add( monitorScanDataData );
		gbc6.gridx = 0;
		gbc6.gridy = 3;
		gbc6.gridwidth = 1;
		gb6.setConstraints( monitorScanDataPanel, gbc6 );
		cv.add( monitorScanDataPanel );
		// The monitor panel starts hidden unless a monitor was already enabled.
		monitorScanDataPanel.setVisible(monitorFlag);

        // bottom panel button panel
        JPanel bbP = new JPanel();
        GridBagLayout gb7 = new GridBagLayout();
        bbP.setLayout( gb7 );
        GridBagConstraints gbc7 = new GridBagConstraints();
        dp.add( bbP, BorderLayout.SOUTH );
		gbc7.insets = new Insets(0,10,0,10);

        JButton writeCsvButton = new JButton("Write CSV File");
        writeCsvButton.addActionListener(
            new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
					writeCsvFile();
                }
            }
        );
        writeCsvButton.setEnabled(true);
	    gbc7.gridx = 1;
	    gbc7.gridy = 0;
	    gbc7.gridwidth = 1;
	    gb7.setConstraints( writeCsvButton, gbc7 );
	    bbP.add( writeCsvButton );

		JButton restoreInitialB = new JButton("Restore Initial Settings");
        restoreInitialB.addActionListener(
            new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
					// Restoring needs a scan object; with none, the click does nothing.
					if (doScanActive != null) doScanActive.restoreInitialSettings();
                }
            }
        );
        restoreInitialB.setEnabled(true);
	    gbc7.gridx = 0;
	    gbc7.gridy = 0;
	    gbc7.gridwidth = 1;
	    gb7.setConstraints( restoreInitialB, gbc7 );
	    bbP.add( restoreInitialB );

		// message window

		JPanel bottom = new JPanel();
		bottom.setLayout(new BorderLayout());

		JPanel messagePanel = new JPanel();
		messageWindow = new ApplicationMessageWindow(6, 80);
		messageWindow.setBackground(Color.white);
		messagePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.
                                                    createLineBorder(Color.blue), "Messages", 2, 2));
		messagePanel.setLayout(new BorderLayout());
		messagePanel.add(messageWindow, BorderLayout.CENTER);

		bottom.add(messagePanel, BorderLayout.CENTER);
		mainPanel.add(bottom, BorderLayout.SOUTH);
	}

}
