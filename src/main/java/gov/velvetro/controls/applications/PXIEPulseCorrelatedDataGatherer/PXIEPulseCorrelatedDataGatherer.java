/*
 * Builds a window that reads a list of devices on every occurrence of one chosen clock event,
 * shows their latest values, and collects whole pulses of readings for tables and CSV export.
 * setupReadings turns the device list, the monitor list and the event into a DAQ reading job. The
 * job's callback is handed dataReadings, collectionList and dataDevicesHt. Every 20 ms
 * GatherDataUpdater drains collectionList into a rolling window of recent pulses and, while
 * gathering is RUNNING and every monitor is in range, into dataGatheringList up to maxPulses.
 * Every 200 ms DisplayUpdater shows the readings and presses Stop once that limit is reached.
 * Reading a setup file or changing the event rebuilds the job and discards all gathered pulses.
 */
package gov.velvetro.controls.applications.PXIEPulseCorrelatedDataGatherer;

import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.helpers.DmqSupport;
import gov.velvetro.controls.service.dmq.DaqClient;
import gov.velvetro.controls.service.dmq.ReadingJob;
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
import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

/**
 * Holds both the widgets and the collections shared by the two timer tasks and the button
 * listeners. Wherever a timer task and the UI can meet, each shared collection is locked on
 * itself.
 */
public class PXIEPulseCorrelatedDataGatherer extends JControlsFrame implements DbServer.Constants
{
	private static final long serialVersionUID = 1L;
	/**
	 * Colour for info messages, the pulse count and good readings; red marks errors and orange
	 * marks readings not yet seen.
	 */
	public static final Color darkGreen = new Color(0,100,0);
	/**
	 * Set to the newest window in the constructor; used as the parent of file choosers, input
	 * dialogs and table dialogs.
	 */
	public static JFrame jFrame = null;
    ApplicationMessageWindow messageWindow;
    JLabel timeLabel;
    /**
     * Used by the display timer for the clock label and by writeCsvFile for the Date line of the
     * CSV file.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE d-MMM-yyyy HH:mm:ss");
    SimpleDateFormat timeStampFormat = new SimpleDateFormat("d-MMM-yyyy HH:mm:ss" + ".SSS");
	/**
	 * Fetched once in the constructor, used by setupReadings to create each reading job, and
	 * disposed in safeClose.
	 */
	final DaqClient daqClient;     // DAQ client
	/**
	 * Replaced on each setupReadings call; stays null when there are no devices to read.
	 */
	ReadingJob readingJob = null;
	/**
	 * FIFO of per-pulse tables keyed by device name, shared with the callback; GatherDataUpdater
	 * polls it, holding the lock on the list itself.
	 */
	LinkedList<Hashtable<String, DAQDataPoint>> collectionList = new LinkedList<Hashtable<String, DAQDataPoint>>();
	/**
	 * Holds at most maxCorrelationListData of the newest pulses, filled whatever the gathering
	 * state, so "Check Correlation" has data even when nothing is being gathered.
	 */
	ArrayList<Hashtable<String,DAQDataPoint>> correlationList = new ArrayList<Hashtable<String,DAQDataPoint>>();
	int maxCorrelationListData = 10;
	
	/**
	 * Device names of the current reading job, in configured order; this order sets the columns of
	 * the CSV file and of the data tables.
	 */
	ArrayList<String> dataDevices = new ArrayList<String>();
	/**
	 * Name-to-name table used as a set of the devices being read; it is handed to the callback and
	 * is only cleared, never replaced.
	 */
	Hashtable<String,String> dataDevicesHt = new Hashtable<String,String>();
	/**
	 * Snapshot of monitorDevices taken in setupReadings; GatherDataUpdater checks pulses against
	 * this copy, not against the configured list.
	 */
	ArrayList<MonitorDevice> dataMonitors = new ArrayList<MonitorDevice>();
	/**
	 * Pulses accepted while RUNNING, never more than maxPulses; cleared by Start and by
	 * setupReadings.
	 */
	ArrayList<Hashtable<String,DAQDataPoint>> dataGatheringList = new ArrayList<Hashtable<String,DAQDataPoint>>();
	
	/**
	 * Latest reading per device name; within this class it is only read, by DisplayUpdater.
	 */
	Hashtable<String,DAQDataPoint> dataReadings = new Hashtable<String,DAQDataPoint>(); 
	/**
	 * Built during field initialisation, so the callback holds these exact objects. The code
	 * clears them in place and never reassigns them, so the callback always sees the live
	 * collections.
	 */
	DMQDeviceReadingCallback dmqDeviceReadingCallbackEvent = 
			new DMQDeviceReadingCallback(dataReadings,collectionList,dataDevicesHt);
	int nameParseSeparator = '@';
	/**
	 * Event number in the range 0 to 255. jbInit sets it to 0x0F, and the clock-event combo box or
	 * a setup file can change it.
	 */
	int daqClockEvent;              // DAQ clock event
    NumberFormat nf, sciFormat, intFormat;
    ArrayList<String> measurementDevices;
    Hashtable<String,String> measurementDevicesHt;
    /**
     * Number of reading display slots built in jbInit (four); devices beyond this are still read
     * and gathered but not shown live.
     */
    int maxDataDisplayMeasurement;
    /**
     * Equals min(measurementDevices.size(), maxDataDisplayMeasurement) and bounds DisplayUpdater's
     * loop.
     */
    int numDataDisplayMeasurement;
    ArrayList<MonitorDevice> monitorDevices;
    ClockEventJComboBox daqClockEventJComboBox;
    /**
     * Kept at 1 or more by the text field listener and by readSetupFile; it caps dataGatheringList
     * and triggers the automatic stop.
     */
    int maxPulses;
    JFormattedTextField maxPulsesTF;
    JButton startButton, stopButton, resumeButton;
    JLabelFixedSize numPulsesDisplay;
    /**
     * Rewritten by DisplayUpdater from the size of dataGatheringList on every tick.
     */
    int numPulses;
    JPanel[] dataDisplayMeasurementPanel;
    JLabel[] dataDisplayMeasurementLabel;
    JLabelFixedSize[] dataDisplayMeasurementRead;
    JButton displaySetupFileButton;
    /**
     * Directories of the last data file and setup file; a null directory makes JFileChooser open
     * in the user's default directory.
     */
    File lastDirData = null;
    File lastDirSetup = null;
    String fileNameData = "correlatedPulseData.csv";
    String fileNameSetup = "correlatedPulseSetup";
    /**
     * Re-entrancy guard for setupReadings: widget listeners fired during a rebuild may call it
     * again, and those nested calls return at once.
     */
    boolean doNotDoSetupReadings = false;
    /**
     * Gathering state machine with the IDLE, RUNNING and PAUSED states used here; buttons, timers
     * and setupReadings all read or change it.
     */
    DataGathering dataGathering = new DataGathering();
    
	
	
	public PXIEPulseCorrelatedDataGatherer() 
	{
        // The cast requires the application's DAE support to be a DmqSupport.
        daqClient = ((DmqSupport)ApplicationManager.getDaeSupport()).getDaqClient();
        jFrame = this;
        // Each Timer runs its task on its own background thread: the display refreshes every 200
        // ms and the gatherer drains pulses every 20 ms, both starting after 1 s.
        new Timer().schedule(new DisplayUpdater(),(long)(1000), (long)(200));
        new Timer().schedule(new GatherDataUpdater(),(long)(1000), (long)(20));
        // setupReadings touches the buttons, the display arrays and measurementDevices, and the
        // next line writes to messageWindow, so all of these must already exist when this runs.
        setupReadings();
        messageWindow.info("Program Started", darkGreen);
	}


	public static void main(String[] args) 
	{
		// Must run before the constructor, because the constructor gets the DAQ client through
		// ApplicationManager.
		ApplicationManager.init(args); // DAE command line arguments		
        PXIEPulseCorrelatedDataGatherer frame = new PXIEPulseCorrelatedDataGatherer();
		frame.setSize(1100, 700);
		frame.setLocation(100, 100);
	} 
	
	
	
	protected void jbInit() throws Exception 
	{
		UIManager.put("FermiTextAreaUI","gov.velvetro.controls.tools.dialogs.UI.BasicFermiJTextAreaUI");
		setTitle("PIP2IT Pulse Correlated Data Gatherer");
		// Default event 15; the combo box below preselects the item "0f" built from this value.
		daqClockEvent = 0x0F;
		nf = new DecimalFormat("#0.###");
		sciFormat = new DecimalFormat("0.###E0");
		intFormat = new DecimalFormat("#0");
		
		// Default device list with no monitors; only the first four get live display slots.
		String[] devices = new String[] {"Z:CACHM1", "B:Q6", "L:QPS101", "Z:CACHM2", "B:Q7"};		
		measurementDevices = new ArrayList<String>();
		monitorDevices = new ArrayList<MonitorDevice>();
		measurementDevicesHt = new Hashtable<String,String>();
		// The list keeps the order and the table gives a quick duplicate check, mirroring what
		// DeviceSetup holds for a loaded file.
		for(int index = 0; index < devices.length; index++) {
			measurementDevices.add(devices[index]);
			measurementDevicesHt.put(devices[index],devices[index]);
		}
		
		
		getContentPane().setLayout(new BorderLayout() );
		
		JPanel rootPanel = new JPanel(new BorderLayout());
		getContentPane().add(rootPanel);
		
		JPanel topWrapperPanel = new JPanel(new BorderLayout());
		rootPanel.add(topWrapperPanel,BorderLayout.NORTH);
		
		JPanel headerPanel = new JPanel();
		GridBagLayout headerGBL = new GridBagLayout();
		headerPanel.setLayout(headerGBL);
		GridBagConstraints headerGBC = new GridBagConstraints();
        topWrapperPanel.add(headerPanel,BorderLayout.CENTER);
		
		JPanel headingPanel = new JPanel();
		headingPanel.setLayout(new BorderLayout());
		JLabel jLabelPrefix = new JLabel("PIP2IT Pulse Correlated Data Gatherer");
        Font fnt = jLabelPrefix.getFont();
        jLabelPrefix.setFont(fnt.deriveFont(fnt.getSize() + 6.0f));
        headingPanel.add(jLabelPrefix, BorderLayout.CENTER);
        headerGBC.gridx = 0;
        headerGBC.gridy = 0;
        headerGBC.gridwidth = 1;
        headerGBC.anchor = GridBagConstraints.CENTER;
        headerGBL.setConstraints(headingPanel, headerGBC);
        headerPanel.add(headingPanel);
         
        timeLabel = new JLabel("No Data Yet");
        headerGBC.gridx = 0;
        headerGBC.gridy = 1;
        headerGBC.gridwidth = 1;
        headerGBC.anchor = GridBagConstraints.CENTER;
        headerGBL.setConstraints(timeLabel, headerGBC);
        headerPanel.add(timeLabel);
		
        JPanel centerPanel = new JPanel(new BorderLayout());
        rootPanel.add(centerPanel,BorderLayout.CENTER);
        
        centerPanel.setLayout(new BorderLayout());
        
        JPanel setupPanel = new JPanel();
        GridBagLayout setupGBL = new GridBagLayout();
        setupPanel.setLayout(setupGBL);
        GridBagConstraints setupGBC = new GridBagConstraints();
        setupPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue), "Setup", 
        		TitledBorder.CENTER, TitledBorder.TOP));
        centerPanel.add(setupPanel,BorderLayout.NORTH);
        
        // Row and column counters place each setup widget in the grid bag.
        int rowThis = 0;
        int colThis = 0;
        
        setupGBC.gridx = 0; setupGBC.gridy = 0; setupGBC.gridwidth = 4;
        setupGBC.anchor = GridBagConstraints.CENTER;
        setupGBC.insets = new Insets(2,5,2,5);    // top, left, bottom, right
        JPanel gatherSetupLabelPanel = new JPanel();
        setupGBC.anchor = GridBagConstraints.CENTER;
        setupGBC.gridwidth = 1;
        rowThis = 1;
        
	    colThis = 0;
	    JButton readSetupButton = new JButton("Read Setup File");
	    readSetupButton.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent event)
	        {
	        	// Refused only while RUNNING; a PAUSED run may load a setup, but setupReadings
	        	// then throws away its gathered pulses.
	        	if(dataGathering.state == DataGathering.RUNNING) {
	            	messageWindow.severe("Cannot Read in Setup while taken data", Color.red);
	            	return;
	        	}
	        	
	        	// Null means the user cancelled or the file was rejected, and the current
	        	// configuration stays as it is.
	        	DeviceSetup setup = readSetupFile();
	            if(setup == null) return;
	            // All three lists are assigned before the combo box changes, so if
	            // setSelectedIndex fires the combo listener, its setupReadings call already sees
	            // the new devices and monitors.
	            measurementDevices = setup.measurementDevices;
	            measurementDevicesHt = setup.measurementDevicesHt;
	            monitorDevices = setup.monitorDevices;
	            // Items were added for 0 to 255 in order, so the event number is also the item
	            // index; e.g. event 0x0C selects index 12.
	            daqClockEventJComboBox.setSelectedIndex(setup.daqClockEventSetup);
	            daqClockEvent = setup.daqClockEventSetup;
	            // Rebuilds the job, even if the combo listener already did so with the same event.
	            setupReadings();
	        }});
	    setupGBC.gridx = colThis; setupGBC.gridy = rowThis;
        setupGBL.setConstraints(readSetupButton, setupGBC);
        setupPanel.add(readSetupButton);  
        ++colThis;
	    
	    displaySetupFileButton = new JButton("Setup File Help");
	    displaySetupFileButton.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent event)
	        {
	            Charset charset = Charset.forName("US-ASCII");
	            // help.xml is loaded from the class path next to this class and decoded as
	            // US-ASCII.
	            InputStream inputStream = PXIEPulseCorrelatedDataGatherer.class.getResourceAsStream("help.xml");
	            if(inputStream == null) {
	            	messageWindow.severe("File not located", Color.red);
	            	return;
	            }
	            System.out.println("inputStream class is " + inputStream.getClass().getName());
	            
	            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, charset);
	            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
	            // The frame reads the whole stream in its constructor and closes the reader when
	            // it finishes or fails.
	            new DisplayXMLFileFrame(bufferedReader,true,"help.xml");
	        }});
	    setupGBC.gridx = colThis; setupGBC.gridy = rowThis;
        setupGBL.setConstraints(displaySetupFileButton, setupGBC);
        setupPanel.add(displaySetupFileButton);  
        ++colThis;
	    
        ++rowThis;
	    colThis = 0;
	    JPanel gatherSetupLabelPanel2 = new JPanel();
        gatherSetupLabelPanel2.add(new JLabel("DAQ Parameters:"));
 	    setupGBC.gridx = 0;  setupGBC.gridy = rowThis; setupGBC.gridwidth = 1;
        setupGBL.setConstraints(gatherSetupLabelPanel2, setupGBC);
        setupPanel.add(gatherSetupLabelPanel2);
        ++colThis;
        
        JPanel daqClockEventPanel = new JPanel();
        JLabel daqClockEventLabel = new JLabel("Clock Event");
        // No periodic entry, names or descriptions, so the items are exactly the two-digit
        // lowercase hex strings "00" to "ff".
        daqClockEventJComboBox = new ClockEventJComboBox(false,false,false);
        String eventItem = daqClockEventJComboBox.itemString(daqClockEvent);
        daqClockEventJComboBox.setSelectedItem(eventItem);
        daqClockEventJComboBox.setBackground(Color.white);
        daqClockEventJComboBox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
        		// A running gather is stopped first (RUNNING to PAUSED) so the rebuild below
        		// starts from a stopped state; setupReadings then sets IDLE.
        		if(dataGathering.state == DataGathering.RUNNING) {
        			stopButton.doClick(); 
        		}
        		int oldDaqClockEvent = daqClockEvent;
        		String item =  (String)daqClockEventJComboBox.getSelectedItem();
        		// Returns -1 only for text that is not an item; every item here maps to 0 to 255.
        		daqClockEvent = daqClockEventJComboBox.eventFromItem(item);
        		daqClockEventJComboBox.setSelectedItem(item);
        		// Builds a new reading job for the new event and discards all gathered pulses.
        		setupReadings();
            }});
        daqClockEventLabel.setLabelFor(daqClockEventJComboBox);
        daqClockEventPanel.add(daqClockEventLabel);
        daqClockEventPanel.add(daqClockEventJComboBox);
        setupGBC.gridx = colThis; setupGBC.gridy = rowThis; setupGBC.gridwidth = 1;
        setupGBL.setConstraints(daqClockEventPanel, setupGBC);
        setupPanel.add(daqClockEventPanel);
        ++colThis;
        


        maxPulses = 1000;
        JPanel maxPulsesPanel = new JPanel();
	    JLabel maxPulsesLabel = new JLabel("Maximum Number of Pulses:");
	    maxPulsesTF = new JFormattedTextField(new Integer(maxPulses));
	    maxPulsesTF.setColumns(6);
	    maxPulsesTF.setValue(new Integer(maxPulses));
	    maxPulsesLabel.setLabelFor(maxPulsesTF); 
	    maxPulsesTF.addPropertyChangeListener("value", new PropertyChangeListener() {
	        public void propertyChange(PropertyChangeEvent e) 
	        {
	        	// Zero or negative entries become 1; e.g. -5 is shown back as 1. Because setValue
	        	// fires "value" again only when the value changes, the second pass sees 1 and
	        	// stops.
	        	maxPulses = ((Number)maxPulsesTF.getValue()).intValue();
	        	if(maxPulses <= 0) maxPulses = 1;
	        	maxPulsesTF.setValue(new Integer(maxPulses));
	        }});
	    // Text that does not parse as an integer when focus leaves is reverted to the last valid
	    // value.
	    maxPulsesTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
	    maxPulsesPanel.add(maxPulsesLabel);
	    maxPulsesPanel.add(maxPulsesTF);
	    setupGBC.gridx = colThis; setupGBC.gridy = rowThis; setupGBC.gridwidth = 1;
        setupGBC.anchor = GridBagConstraints.WEST;
        setupGBL.setConstraints(maxPulsesPanel, setupGBC);
        setupPanel.add(maxPulsesPanel);  
        ++colThis;
             
        
        ++rowThis;
        ////////////////////////////////////////////////////////////////////////////////////
        // Gathering Panel with Start, Stop and Resume buttons and Data Displays
        /////////////////////////////////////////////////////////////////////////////////////
        
        
        
        int rowGather = 0;
        int colGather = 0;
        JPanel gatheringPanelWrapper = new JPanel(new BorderLayout());
        centerPanel.add(gatheringPanelWrapper,BorderLayout.CENTER);

        JPanel gatheringPanel = new JPanel(new BorderLayout());
        gatheringPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue), "Data Gathering", 
        		TitledBorder.CENTER, TitledBorder.TOP));
        gatheringPanelWrapper.add(gatheringPanel,BorderLayout.CENTER);
        
        
        JPanel gatheredButtonsPanel = new JPanel();
        GridBagLayout gatherButtonsGBL = new GridBagLayout();
        gatheredButtonsPanel.setLayout(gatherButtonsGBL);
        GridBagConstraints gatherButtonsGBC = new GridBagConstraints();
        gatheringPanel.add(gatheredButtonsPanel,BorderLayout.NORTH);
        
        gatherButtonsGBC.insets = new Insets(0,10,0,10);  // top, left, bottom, right
        // One listener serves all three buttons and works out which was pressed from the event
        // source.
        dataGatheringButtonListener buttonListener = new dataGatheringButtonListener();
        startButton = new JButton("Start");
        startButton.addActionListener(buttonListener);
        startButton.setEnabled(true);
	    gatherButtonsGBC.gridx = colGather;  gatherButtonsGBC.gridy = rowGather; gatherButtonsGBC.gridwidth = 1;
	    gatherButtonsGBL.setConstraints(startButton, gatherButtonsGBC);
	    gatheredButtonsPanel.add(startButton);
	    ++colGather;
	    
        stopButton = new JButton("Stop");
        stopButton.addActionListener(buttonListener);
        // Start is the only enabled action at first; Stop and Resume need a run to exist.
        stopButton.setEnabled(false);
	    gatherButtonsGBC.gridx = colGather;  gatherButtonsGBC.gridy = rowGather; gatherButtonsGBC.gridwidth = 1;
	    gatherButtonsGBL.setConstraints(stopButton, gatherButtonsGBC);
	    gatheredButtonsPanel.add(stopButton);	    
	    ++colGather;   
	    
        resumeButton = new JButton("Resume");
        resumeButton.addActionListener(buttonListener);
        resumeButton.setEnabled(false);
	    gatherButtonsGBC.gridx = colGather;  gatherButtonsGBC.gridy = rowGather; gatherButtonsGBC.gridwidth = 1;
	    gatherButtonsGBL.setConstraints(resumeButton, gatherButtonsGBC);
	    gatheredButtonsPanel.add(resumeButton);	    
	    ++colGather;      
	    
	    JPanel displayPanel = new JPanel();
	    GridBagLayout displayGBL = new GridBagLayout();
	    displayPanel.setLayout(displayGBL);
	    GridBagConstraints displayGBC = new GridBagConstraints();
	    gatheringPanel.add(displayPanel,BorderLayout.CENTER);	
        displayGBC.insets = new Insets(0,10,0,10);     // top, left, bottom, right
        displayGBC.anchor = GridBagConstraints.WEST;
	    displayGBC.gridx = 0;  displayGBC.gridy = 0; displayGBC.gridwidth = 1;
		int row = 0;
		int col = 0;
		numDataDisplayMeasurement = 0;
		// Four slots are laid out in one row and kept hidden until setupDataDisplays labels them.
		maxDataDisplayMeasurement = 4;
		dataDisplayMeasurementPanel = new JPanel[maxDataDisplayMeasurement];
		dataDisplayMeasurementLabel = new JLabel[maxDataDisplayMeasurement];
		dataDisplayMeasurementRead = new JLabelFixedSize[maxDataDisplayMeasurement];
		for(int index = 0; index < maxDataDisplayMeasurement; ++index) {
			dataDisplayMeasurementPanel[index] = new JPanel();
			dataDisplayMeasurementLabel[index] = new JLabel();
			dataDisplayMeasurementLabel[index].setText("");
			dataDisplayMeasurementLabel[index].setHorizontalAlignment(SwingConstants.RIGHT);
	        // Pads text to 8 characters so the reading's width stays steady as the value changes.
	        dataDisplayMeasurementRead[index] = new JLabelFixedSize(8);
	        dataDisplayMeasurementRead[index].setText("NA");
	        dataDisplayMeasurementRead[index].setHorizontalAlignment(SwingConstants.LEFT);
	        dataDisplayMeasurementRead[index].setForeground(Color.orange);
	        dataDisplayMeasurementPanel[index].add(dataDisplayMeasurementLabel[index]);
	        dataDisplayMeasurementPanel[index].add(dataDisplayMeasurementRead[index]);
		    displayGBC.gridx = col;  displayGBC.gridy = row; displayGBC.gridwidth = 1;
		    displayGBL.setConstraints(dataDisplayMeasurementPanel[index], displayGBC);
		    displayPanel.add(dataDisplayMeasurementPanel[index]);
		    dataDisplayMeasurementPanel[index].setVisible(false);
			++col;
		}
		++row;
		
		int rowNumPulses = 0;
		// The pulse count goes on grid row 2, below the row of reading slots.
		++row;
		
		int colNumPulses = 0;
		numPulses = 0;
        JPanel numPulsesPanel = new JPanel();
	    JLabel numPulsesLabel = new JLabel("Number of Pulses:");
	    numPulsesDisplay = new JLabelFixedSize(8);
	    numPulsesDisplay.setHorizontalAlignment(SwingConstants.LEFT);
	    numPulsesDisplay.setForeground(darkGreen);
        numPulsesDisplay.setText(Integer.toString(numPulses));
	    numPulsesPanel.add(numPulsesLabel);
	    numPulsesPanel.add(numPulsesDisplay);
	    displayGBC.gridx = colNumPulses;  displayGBC.gridy = row; 
	    displayGBL.setConstraints(numPulsesPanel, displayGBC);
	    displayPanel.add(numPulsesPanel);
	    ++colNumPulses;
	    
        
        JPanel csvButtonsPanel = new JPanel();
        GridBagLayout csvButtonsPanelGBL = new GridBagLayout();
        csvButtonsPanel.setLayout(csvButtonsPanelGBL);
        GridBagConstraints csvButtonsPanelGBC = new GridBagConstraints();
        csvButtonsPanelGBC.insets = new Insets(0,10,0,10);     // top, left, bottom, right
        gatheringPanel.add(csvButtonsPanel,BorderLayout.SOUTH);
        
        int csvButtonRow = 0;
        int csvButtonCol = 0;
	    
	    JButton writeCsvFileButton = new JButton("Write CSV File");
	    writeCsvFileButton.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent event)
	        {
	        	// true selects the interactive path (file chooser plus comment prompt); false adds
	        	// only the reading columns.
	        	writeCsvFile(true,false);
	        }});
	    writeCsvFileButton.setEnabled(true);
	    csvButtonsPanelGBC.gridx = csvButtonCol; csvButtonsPanelGBC.gridy = csvButtonRow; csvButtonsPanelGBC.gridwidth = 1;
        csvButtonsPanelGBL.setConstraints(writeCsvFileButton, csvButtonsPanelGBC);
        csvButtonsPanel.add(writeCsvFileButton);
        ++csvButtonCol;

	    JButton writeCsvFileButtonWithTimestamp = new JButton("<html>Write CSV File<br>With Timestamps");
	    writeCsvFileButtonWithTimestamp.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent event)
	        {
	        	// Adds a per-device timestamp column after each reading column.
	        	writeCsvFile(true,true);
	        }});
	    writeCsvFileButtonWithTimestamp.setEnabled(true);
	    csvButtonsPanelGBC.gridx = csvButtonCol; csvButtonsPanelGBC.gridy = csvButtonRow; csvButtonsPanelGBC.gridwidth = 1;
        csvButtonsPanelGBL.setConstraints(writeCsvFileButtonWithTimestamp, csvButtonsPanelGBC);
        csvButtonsPanel.add(writeCsvFileButtonWithTimestamp);
        ++csvButtonCol;
	    
	    JButton displayDataButton = new JButton("<html>Display Data");
	    displayDataButton.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent event)
	        {
	         	// Checked so that GatherDataUpdater, which appends only while RUNNING, does not
	         	// add rows while the table is built from the live list.
	         	if(dataGathering.getState() == DataGathering.RUNNING) {
	        		messageWindow.severe("Cannot Display Data While Running", Color.red);
	            	return;
	            }
	         	if(dataGatheringList.size() <= 0) {
	        		messageWindow.severe("No Data to Display", Color.red);
	            	return;
	         	}
	            GatheredDataJTable table = new GatheredDataJTable(dataDevices,dataGatheringList);
	            InputDialogUtility.createJTableDialogScrollPane(jFrame,table,"Gathered Data",new Dimension(1100,900),false);
	            }});
	    displayDataButton.setEnabled(true);
	    csvButtonsPanelGBC.gridx = csvButtonCol; csvButtonsPanelGBC.gridy = csvButtonRow; csvButtonsPanelGBC.gridwidth = 1;
        csvButtonsPanelGBL.setConstraints(displayDataButton, csvButtonsPanelGBC);
        csvButtonsPanel.add(displayDataButton);   
        ++csvButtonCol;
	    
	    JButton displayDataTimestampTableButton = new JButton("Check Correlation");
	    displayDataTimestampTableButton.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent event)
	        {
	        	// GatherDataUpdater adds to and trims correlationList every 20 ms in any state, so
	        	// a copy is taken under the lock and the table gets the copy.
	        	ArrayList<Hashtable<String,DAQDataPoint>> correlationListNEW = new ArrayList<Hashtable<String,DAQDataPoint>>();
	        	synchronized(correlationList) {
	        		for(int index = 0; index < correlationList.size(); ++index) {
	        			correlationListNEW.add(correlationList.get(index));
	        		}
	        	}
	            CorrelationDataJTable table = new CorrelationDataJTable(dataDevices,correlationListNEW);
	            InputDialogUtility.createJTableDialogScrollPane(jFrame,table,"Data Timestamps",new Dimension(1100,300),false);
	            }});
	    displayDataTimestampTableButton.setEnabled(true);
	    csvButtonsPanelGBC.gridx = csvButtonCol; csvButtonsPanelGBC.gridy = csvButtonRow; csvButtonsPanelGBC.gridwidth = 1;
        csvButtonsPanelGBL.setConstraints(displayDataTimestampTableButton, csvButtonsPanelGBC);
        csvButtonsPanel.add(displayDataTimestampTableButton);   
        ++csvButtonCol;
	    
	    JButton displayMonitorDataTableButton = new JButton("Display Monitors");
	    displayMonitorDataTableButton.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent event)
	        {
	            // Shows the configured monitors, not the dataMonitors snapshot taken by
	            // setupReadings.
	            MonitorJTable table = new MonitorJTable(monitorDevices);
	            InputDialogUtility.createJTableDialogScrollPane(jFrame,table,"Monitors",new Dimension(600,300),false);
	            }});
	    displayMonitorDataTableButton.setEnabled(true);
	    csvButtonsPanelGBC.gridx = csvButtonCol; csvButtonsPanelGBC.gridy = csvButtonRow; csvButtonsPanelGBC.gridwidth = 1;
        csvButtonsPanelGBL.setConstraints(displayMonitorDataTableButton, csvButtonsPanelGBC);
        csvButtonsPanel.add(displayMonitorDataTableButton);   
        ++csvButtonCol;
        
        JPanel messagePanelWrapper = new JPanel();
        messagePanelWrapper.setLayout(new BorderLayout());

        JPanel messagePanel = new JPanel();
        // Created last in jbInit; every messageWindow call elsewhere depends on this widget being
        // in place.
        messageWindow = new ApplicationMessageWindow(3,80);
        messageWindow.setBackground(Color.white);
        messagePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue), "Messages", 
        		TitledBorder.CENTER, TitledBorder.TOP));
        messagePanel.setLayout(new BorderLayout());
        messagePanel.add(messageWindow,BorderLayout.CENTER);
        
        messagePanelWrapper.add(messagePanel,BorderLayout.CENTER);
        rootPanel.add(messagePanelWrapper,BorderLayout.SOUTH);
		
        return;
		
	}
	
	
	protected void safeClose() 
	{
		// The reading job is disposed before the client that created it; a failure while disposing
		// the client is ignored so the superclass close still runs.
		if (readingJob != null) readingJob.dispose();
		try {
			daqClient.dispose();
		} catch (Exception e) {
		}
		System.out.println("PIP2IT Pulse Correlated Data Gatherer safe close");
		super.safeClose();
	}
	
	 /**
	  * Rebuilds the data path from measurementDevices, monitorDevices and daqClockEvent: disposes
	  * the old job, clears gathered data, resets the state to IDLE, copies the monitors, creates a
	  * new job and relabels the displays.
	  */
	 void setupReadings()
	 {
		// if we're already in setupReadings just leave
		if(doNotDoSetupReadings) return;
		// Every return below sets the flag back to false, so only the nested calls made while it
		// is set are skipped.
		doNotDoSetupReadings = true;
		
		// dispose of old reading job
		if (readingJob != null) readingJob.dispose();
		readingJob = null;
		
		// clear all data structures
		synchronized(dataDevices) { dataDevices.clear(); }
		synchronized(dataDevicesHt) { dataDevicesHt.clear(); }
		synchronized(correlationList) { correlationList.clear(); }
		synchronized(dataMonitors) { dataMonitors.clear(); }
		synchronized(dataGatheringList) { dataGatheringList.clear(); }
		// Buttons go back to the Start-only state to match IDLE.
		dataGathering.setState(DataGathering.IDLE);
		resumeButton.setEnabled(false);
		startButton.setEnabled(true);
		stopButton.setEnabled(false);
		
		// With no devices there is no reading job (readingJob stays null) and every display slot
		// is hidden.
		if(measurementDevices.size() <= 0) {
			// if no devices leave
			setupDataDisplays();
			doNotDoSetupReadings = false;
			return;
		}
		
		// copy monitor entries into dataMonitors 
		for(int index = 0; index < monitorDevices.size(); ++index) {
			MonitorDevice monitorRead = monitorDevices.get(index);
			synchronized(dataMonitors) { 
				// Fresh MonitorDevice objects are built from device, min and max, so later changes
				// to monitorDevices do not touch the gatherer's copy.
				dataMonitors.add(new MonitorDevice(monitorRead.device,monitorRead.min,monitorRead.max));
			}
		}
		
		// Setup and start readings
		
		// Write Clock event to string for reading all devices
		StringBuffer sb = new StringBuffer();
		// Each device is requested as name + "@e," + hex event + ",H,0"; e.g. event 15 makes
		// "B:Q6@e,f,H,0".
		sb.append("@e,");
		sb.append(Integer.toHexString(daqClockEvent) + ",H,0");
		String daqInString = sb.toString();
		// A set, so a name listed twice is requested only once; dataDevices, though, keeps one
		// entry per list position.
		Set<String> deviceNames = new HashSet<String>();
		
		for(int index = 0; index < measurementDevices.size(); ++index)   
		{
			String name = measurementDevices.get(index);
			String fullName = name + daqInString;
			deviceNames.add(fullName);
			synchronized(dataDevices) {
				dataDevices.add(name);
			}
			synchronized (dataDevicesHt) {
				dataDevicesHt.put(name,name);
			}
		}
		
		if(deviceNames.size() <= 0) {
			if(messageWindow != null) messageWindow.info("No Devices so No DAQ", Color.RED);
			doNotDoSetupReadings = false;
			return;
		}
		
		// The callback is attached right after the job is created; it is the only route by which
		// pulses reach collectionList.
		readingJob = daqClient.createReadingJob(deviceNames);
		readingJob.addDataCallback(dmqDeviceReadingCallbackEvent);
		// Released before setupDataDisplays, which does not call back here.
		doNotDoSetupReadings = false;
		
		setupDataDisplays();
	 }

	 /**
	  * Looks up the di column of the device table for the trimmed name, quoted with
	  * DbServer.SQLQuote. It returns 0 on an SQL error or when no row matches, after posting a
	  * message; callers treat 0 as "not found". Only the first row is used.
	  */
	 public int nameToDi(String name) {
			String deviceName = (new String(name)).trim();
			CachedResultSet rs = null;
			try {
				rs = ADBS.executeQuery("SELECT di FROM accdb.dbo.device WHERE name = " + DbServer.SQLQuote(deviceName));
			} catch (SQLException ex) {
				ex.printStackTrace();
				messageWindow.severe("SQL error on name to di conversion ", Color.red);
			    String s = "   " + ex.getMessage();
			    messageWindow.severe(s, Color.red);
				return 0;
			}	
			
			if(rs.size() < 1) {
				String s = deviceName + " is a Bad device";
				messageWindow.severe(s, Color.red);
				return 0;
			}
			rs.first();
			return rs.getInt(1);
	 }
	 
	 /**
	  * Adds a checked device name to a setup being built. It returns false for a null setup or a
	  * name the lookup rejects, and true both when the name is added and when it is already
	  * present. The database lookup runs before the duplicate check, so repeated names are also
	  * queried; e.g. "Device,B:Q6,B:Q6" leaves one B:Q6.
	  */
	 boolean addMeasurementDeviceSetup(String deviceName,DeviceSetup setup)
	 {
		 if(setup == null) return false;
		 
		 if(nameToDi(deviceName) == 0)
		 {
			String s = deviceName + " is not an ACNET Device";
			messageWindow.severe(s, Color.red);
			return false;
		 }
		 
		 Object o = setup.measurementDevicesHt.get(deviceName);
		 if(o != null) return true;         // don't add a duplicate
		 
		 // The list keeps file order for the CSV columns, and the table answers the duplicate
		 // check above.
		 setup.measurementDevices.add(deviceName);
		 setup.measurementDevicesHt.put(deviceName, deviceName);
		 
		 return true;
	 }
	 
	 /**
	  * First resets all slots to hidden "NA" in orange, then labels and shows the first
	  * min(devices, slots) of them; e.g. five devices show four slots.
	  */
	 void setupDataDisplays()
	 {
		// clear existing 
		for(int index = 0; index < maxDataDisplayMeasurement; ++index) {
			dataDisplayMeasurementLabel[index].setText("");
			dataDisplayMeasurementRead[index].setText("NA");
			dataDisplayMeasurementRead[index].setForeground(Color.orange);
			dataDisplayMeasurementPanel[index].setVisible(false);
		}

		// set new 
	    numDataDisplayMeasurement = 0;
	    numDataDisplayMeasurement = measurementDevices.size();
	    if(numDataDisplayMeasurement > maxDataDisplayMeasurement) numDataDisplayMeasurement = maxDataDisplayMeasurement;
		for(int index = 0; index < numDataDisplayMeasurement; ++index) {
			String deviceName = measurementDevices.get(index);
			// A device named B:Q6 gets the label "B:Q6(R):".
			String labelName = deviceName + "(R):";
			dataDisplayMeasurementLabel[index].setText(labelName);
			dataDisplayMeasurementPanel[index].setVisible(true);
		}
	 }

	 //////////////////////////////////////////////////////////////////////////////////////////
	 //
	 //  Device Setup File
	 //
	 //////////////////////////////////////////////////////////////////////////////////////////
	 
	 
	 /**
	  * This code creates/writes a .csv Comma Separated Value file
	  * 
	  * PIP2IT Pulse Correlated Data Gatherer,Version,1
	  * Comment,Test comment
	  * Date,date
	  * Device,Z:CACHM1,B:Q6,L:QPS101
	  * Monitor,device,min,max
	  * DAQ Event,0f
	  * Maximum Pulses,1000
	  * Data Label,Timestamp,device,device,device
	  * Data,timestamp,reading,reading,reading
	  *
	  */
	 
	 public void writeCsvFile(boolean autodata,boolean withTimestamps)
	 {
		 String fileName = "";
		 // Preconditions: gathering must not be RUNNING (a paused run can be written) and at least
		 // one pulse must be gathered.
		 if(dataGathering.getState() == DataGathering.RUNNING) {
	    	messageWindow.severe("Must be stopped to write data", Color.red);
	    	return;
	     }
		 if(dataGatheringList.size() <= 0) {
	       	messageWindow.severe("No Data to Write", Color.red);
	       	return;
		 }
		 
  	     FileWriter fw = null;
  	     File file = null;

  	     if(autodata == false)  // Auto write is not implemented
  	     {
  	    	messageWindow.severe("Auto Write not implemented", Color.red);
  	    	return;
		 }
  	     else    // User selection
  	     {
  		    // The chooser opens in the last data directory and proposes the last file name used.
  		    JFileChooser fc = new JFileChooser(lastDirData);
  		    file = new File(lastDirData,fileNameData);	   
  		    fc.setSelectedFile(file);
  		    if(fc.showSaveDialog(jFrame ) != JFileChooser.APPROVE_OPTION)
  		    {
	    		if(messageWindow != null) messageWindow.info("Nothing Saved",darkGreen);
  		    	return;
  		    }
  		    file = fc.getSelectedFile();
  		    if(file.isDirectory()) {
  	    		if(messageWindow != null) messageWindow.info("No File Selected",Color.red);
  		    	return;
  		    }
  		    // An existing file is never overwritten; the user has to pick a new name.
  		    if(file.isFile()) {
  	    		if(messageWindow != null) messageWindow.info("File already exists",Color.red);
  		    	return;
  		    }
  	  	    // Directory and name are remembered only after a file is accepted.
  	  	    lastDirData = file.getParentFile();          // remember directory
  	  	    fileNameData = file.getName();             // remember filename

  	    }
  	    File dirFile  = file.getParentFile();
  	    String filename  = file.getName();
	    String s = "";

	    /*  Open new file for writing */
	    try {
	 	   fw = new FileWriter(file);
       }
       catch(IOException e) {
    	   s = "File Open error ";
		   if(messageWindow != null) messageWindow.severe(s, Color.red);
		   s = "   " +  e.getMessage();
		   if(messageWindow != null) messageWindow.severe(s, Color.red);   
		   return;
       }
       
       StringBuffer sb = new StringBuffer();
       // The header matches readSetupFile's check (name, "Version", integer), so a data file can
       // be read back as a setup file. That reader takes its Device, Monitor, DAQ Event and
       // Maximum Pulses lines and ignores the Date, Data Label and Data lines.
       sb.append("PIP2IT Pulse Correlated Data Gatherer" + "," + "Version" + "," + "1" + "\n");
	   try {
			fw.write(sb.toString());
       }
       catch(IOException e) {
    	   s = "File Write error ";
		   if(messageWindow != null) messageWindow.severe(s, Color.red);
		   s = "   " +  e.getMessage();
		   if(messageWindow != null) {
			   messageWindow.severe(s, Color.red);
		   }
		   try { fw.close(); } catch(IOException ex) {}
		   return;
      }
      
      
      if(autodata)  // Save comment
      {
    	 
       	 // Cancelling the dialog gives null, written as "Comment,null"; the comment is not
       	 // escaped, but readFileLine skips Comment lines whatever they hold.
       	 String comment = JOptionPane.showInputDialog(jFrame, "Enter Comment:" );
      
      	 sb = new StringBuffer();
      	 sb.append("Comment" + "," + comment);
      	 sb.append("\n");
		 try {
			fw.write(sb.toString());
         }
         catch(IOException e) {
      	   s = "File Write error ";
  		   if(messageWindow != null) messageWindow.severe(s, Color.red);
  		   s = "   " +  e.getMessage();
  		   if(messageWindow != null) {
  			   messageWindow.severe(s, Color.red);
  		   }
  		   try { fw.close(); } catch(IOException ex) {}
  		   return;
          }
          
          sb = new StringBuffer();
          sb.append("Date" + "," + simpleDateFormat.format(new Date()));	       
          sb.append("\n");
	      try {
			fw.write(sb.toString());
          }
          catch(IOException e) {
        	   s = "File Write error ";
      		   if(messageWindow != null) messageWindow.severe(s, Color.red);
      		   s = "   " +  e.getMessage();
      		   if(messageWindow != null) {
      			   messageWindow.severe(s, Color.red);
      		   }
      		   try { fw.close(); } catch(IOException ex) {}
      		   return;
          }	
      }
        
      // Device names are written at most maxOnLine per line, each line starting with "Device";
      // e.g. 23 devices give lines of 10, 10 and 3. The reader accepts any number of Device lines.
      int num = 0;
      int maxOnLine = 10;
      for(int index = 0; index < measurementDevices.size(); index++)
      {
    	  if(num == 0) {
    		  sb = new StringBuffer();
			  sb.append("Device");
    	  }
	      sb.append("," + new String(measurementDevices.get(index)));
           ++num;
           if( (num >= maxOnLine) || (index == (measurementDevices.size() -1) ) )  {
        	  sb.append("\n");
	    	  try {
				fw.write(sb.toString());
	          }
	          catch(IOException e) {
	        	   s = "File Write error ";
	      		   if(messageWindow != null) messageWindow.severe(s, Color.red);
	      		   s = "   " +  e.getMessage();
	      		   if(messageWindow != null) {
	      			   messageWindow.severe(s, Color.red);
	      		   }
	      		   try { fw.close(); } catch(IOException ex) {}
	      		   return;
	          }	 
	          num = 0;
          }
      }
      
      
      for(int index = 0; index < monitorDevices.size(); ++index)
      {
    	  sb = new StringBuffer();
          MonitorDevice monitorDevice = 	monitorDevices.get(index);         
	      // min and max are written with Java's double formatting, e.g. 500 becomes 500.0, which
	      // Double.parseDouble reads back.
	      sb.append("Monitor" + "," + monitorDevice.device + "," + monitorDevice.min + "," + monitorDevice.max + "\n");
	      try {
				fw.write(sb.toString());
	      }
	      catch(IOException e) {
	    	   s = "File Write error ";
	 		   if(messageWindow != null) messageWindow.severe(s, Color.red);
	  		   s = "   " +  e.getMessage();
	 		   if(messageWindow != null) {
	 			   messageWindow.severe(s, Color.red);
	 		   }
	 		   try { fw.close(); } catch(IOException ex) {}
	 		   return;
	      }	 
      }
      
      sb = new StringBuffer();
	  String event = Integer.toHexString(	daqClockEvent);
	  // Always two lowercase hex digits, e.g. 15 becomes "0f"; the reader parses it in base 16.
	  if(daqClockEvent < 16) {
		  event = "0" + event;
	  }
      sb.append("DAQ Event" + "," + event + "\n");
  	  try {
		fw.write(sb.toString());
      }
      catch(IOException e) {
    	   s = "File Write error ";
		   if(messageWindow != null) messageWindow.severe(s, Color.red);
		   s = "   " +  e.getMessage();
		   if(messageWindow != null) {
			   messageWindow.severe(s, Color.red);
		   }
		   try { fw.close(); } catch(IOException ex) {}
		   return;
      }	 
      
      sb = new StringBuffer();
      sb.append("Maximum Pulses" + "," + maxPulses + "\n");
	  try {
		fw.write(sb.toString());
      }
      catch(IOException e) {
    	   s = "File Write error ";
		   if(messageWindow != null) messageWindow.severe(s, Color.red);
		   s = "   " +  e.getMessage();
		   if(messageWindow != null) {
			   messageWindow.severe(s, Color.red);
		   }
		   try { fw.close(); } catch(IOException ex) {}
		   return;
      }	 
      
      sb = new StringBuffer();
      // Builds "Data Label,Timestamp," then a reading column for each device, plus a timestamp
      // column if asked; the trailing comma is then removed. E.g. devices A and B with timestamps
      // give "Data Label,Timestamp,A,A Timestamp,B,B Timestamp".
      sb.append("Data Label" + "," + "Timestamp" + ",");
      for(int index = 0; index < dataDevices.size(); ++index) {
      	  sb.append(dataDevices.get(index));
    	  sb.append(",");
    	  if(withTimestamps) {
    		  sb.append(dataDevices.get(index) + " Timestamp");
    		  sb.append(",");
    	  }
      }
      sb.deleteCharAt(sb.length()-1);    // get rid of last ","
      sb.append("\n");
	  try {
			fw.write(sb.toString());
      }
      catch(IOException e) {
    	   s = "File Write error ";
		   if(messageWindow != null) messageWindow.severe(s, Color.red);
		   s = "   " +  e.getMessage();
		   if(messageWindow != null) {
			   messageWindow.severe(s, Color.red);
		   }
		   try { fw.close(); } catch(IOException ex) {}
		   return;
      }	 
      
      
      for(int index = 0; index < dataGatheringList.size(); ++index) {    
    	  Hashtable<String,DAQDataPoint> ht = dataGatheringList.get(index);
    	  
    	  long timestamp = 0;
    	  sb = new StringBuffer();
     	  sb.append("Data" + ",");

    	  // The row's Timestamp column comes from the first device, in column order, that has an
    	  // error-free point; it stays 0 if there is none.
    	  for(int indexb = 0; indexb < dataDevices.size(); ++indexb) { 
    		  DAQDataPoint dataPoint = ht.get(dataDevices.get(indexb));
	    	  if(dataPoint == null) continue;
	    	  if(dataPoint.error != 0) continue;
	    	  timestamp = dataPoint.timeStamp;
	    	  break;
    	  }
    	  sb.append(timestamp + ",");
    	  
    	  for(int indexb = 0; indexb < dataDevices.size(); ++indexb) { 
    		  DAQDataPoint dataPoint = ht.get(dataDevices.get(indexb));
	    	  // Missing or errored points still write empty fields, so columns stay aligned with
	    	  // the header. E.g. A=1.5 at 100 and B errored, with timestamps, gives
	    	  // "Data,100,1.5,100,,".
	    	  if(dataPoint == null) {
	    		  sb.append(",");
	    		  if(withTimestamps) sb.append(",");
	    		  continue;
	    	  }
	    	  if(dataPoint.error != 0) {
	    		  sb.append(",");
		    	  if(withTimestamps) sb.append(",");
	    		  continue;
	    	  }
	     	  sb.append(dataPoint.reading + ",");
	    	  if(withTimestamps) {
	    		  sb.append(dataPoint.timeStamp + ",");
	    	  }   	  
    	  }    	  
    	  sb.deleteCharAt(sb.length()-1);    // get rid of last ","
          sb.append("\n");
   	  	  try {
			fw.write(sb.toString());
	      }
	      catch(IOException e) {
	    	   s = "File Write error ";
			   if(messageWindow != null) messageWindow.severe(s, Color.red);
			   s = "   " +  e.getMessage();
			   if(messageWindow != null) {
				   messageWindow.severe(s, Color.red);
			   }
			   try { fw.close(); } catch(IOException ex) {}
			   return;
	      }	 
      }    	  
	  
      // If closing fails, the method returns without the success message.
      try {
   		fw.close();
      }
      catch(IOException e) {
    	  return;
      }
	  
	  s = filename + " successfully written to " + dirFile;
	  if(messageWindow != null) messageWindow.info(s,darkGreen);
	  return;
	  
	 }
	 
	 /**
	  * Utility function to return the length of non-null data in an array of strings.
	  *
	  */
	 
	 public int excelCSVColLength (String[] comp)
	 {
			// Counts fields up to the last non-empty one. String.split already drops trailing
			// empty strings, so a blank line ([""]) gives 0, and ",," splits to an empty array,
			// also 0; "Device,A," gives 2.
			if(comp == null) return 0;
			int length = comp.length;
			if(length <= 0) return length;
			for(int index = comp.length - 1; index >= 0; index--) {
				if (comp[index].length() > 0) return length;
				--length;
			}
			return length;
	 }

	 /**
	  * returnCode 1 means stop: a read error was reported and the reader closed. returnCode 0 with
	  * a null line means end of file; 0 with a line means a usable line.
	  */
	 class ReadFileLineReturnData {
		 public String line = null;
		 public int returnCode = 1;               // 0 = no error return, 1 = do return
	 }
		
	/**
	 * Utility function to read a line at at time from a .csv (comma separated value file)
	 * 
	 */
	 public ReadFileLineReturnData readFileLine(BufferedReader br)
	 {
		 ReadFileLineReturnData rv = new ReadFileLineReturnData();
		 
		while(true)
		{
			 rv.returnCode = 1;    // error
			 rv.line = null;
			 String s = null;
			 try {
					s = br.readLine();
			 }
			 catch(IOException e) {
				 messageWindow.severe("PIP2IT Pulse Correlated Data Gatherer Read Error " + e.getMessage(), Color.red);
				 try {
					br.close();
				} catch (IOException e1) {
				}
			 	 return rv;
			 }
				if(s == null) {
					rv.returnCode = 0;    // no error
					rv.line = null;
					return  rv;
				}
				rv.returnCode = 0;    // no error
				rv.line = s;
				String[] comp = null;
				comp = s.split(",");
				if(comp == null) continue;
				int length = excelCSVColLength(comp);
				if(length < 1) continue;
			 	if(comp[0].equalsIgnoreCase("Comment")) continue;
				return  rv;
		}
	 }
	 
	 /**
	  * Configuration read from a setup file, collected here and adopted by the Read Setup File
	  * button only after the whole file parses.
	  */
	 class DeviceSetup
	 {
		 ArrayList<String> measurementDevices;
		 Hashtable<String,String> measurementDevicesHt;
		 ArrayList<MonitorDevice> monitorDevices;
		 /**
		  * Starts as the event in use when the setup is created, so a file with no DAQ Event line
		  * keeps the current event.
		  */
		 int daqClockEventSetup = daqClockEvent;
		 
		 DeviceSetup()
		 {
			measurementDevices = new ArrayList<String>();
			measurementDevicesHt = new Hashtable<String,String>();
	        monitorDevices = new ArrayList<MonitorDevice>();
		 }
		
	 }
	 
	 /**
	  *  Read Setup File
	  * This code reads a .csv (Comma Separated Value) file 
	  * 
	  * PIP2IT Pulse Correlated Data Gatherer,Version,1
	  * Comment,Test comment
	  * Device,Z:CACHM1,B:Q5,B:Q6,L:QPS100,M:IONPG,
	  * Device,N:UXRDLZ,N:UXRDLW1X,
	  * Monitor,N:UXRDLW1X,500,1000
	  * DAQ Event,0C
	  * Maximum Pulses,500
	  *
	  */
	 
	 public DeviceSetup readSetupFile()
	 {
		  DeviceSetup setupReturn = new DeviceSetup();
	  	  Charset charset = Charset.forName("US-ASCII");
	  	  BufferedReader br = null;  
	  	  int daqEvent = -1;
	        
	  
	      /*  File to read and parse */
		
	 	  String fileName1 = fileNameSetup;
	 	  JFileChooser fcRead = new JFileChooser(lastDirSetup);
	 	  fcRead.setSelectedFile(new File(lastDirSetup,fileName1));
	      if(fcRead.showOpenDialog(jFrame) != JFileChooser.APPROVE_OPTION) return null;
	 	  File fileRead = fcRead.getSelectedFile();
	 	  if(fileRead.isDirectory()) {
	    	if(messageWindow != null) messageWindow.info("No File Selected",Color.red);
	 	  	return  null;
	 	  }
	 	  // The directory is remembered even if parsing fails later.
	 	  lastDirSetup = fileRead.getParentFile();             // remember directory
	 	  // Used only in the success message; fileNameSetup is left unchanged.
	 	  String fileNameF  = fileRead.getName();             // remember filename
	 
	 	  
		  try {
				br = Files.newBufferedReader(fileRead.toPath(), charset);   // open file for read  
		  }
          catch(IOException e) {
				messageWindow.severe("Read Error " + e.getMessage(), Color.red);
				return null;
          }
          ReadFileLineReturnData rd;
          rd = readFileLine(br);
          if(rd.returnCode == 1) return null;
          String s = rd.line;
          if(s == null) {
  			  messageWindow.severe("Empty File ", Color.red);
  			  try { br.close(); } catch(IOException e) {}
  			  return null;
          }
          String[] comp = s.split(",");   
          int colLength = this.excelCSVColLength(comp);
          
          // The first usable line must have at least three fields, with the first two matching the
          // title and "Version" in any case.
          if(colLength < 3) {
    		  messageWindow.severe("Not a Valid PIP2IT Pulse Correlated Data Gatherer File", Color.red);
			  try { br.close(); } catch(IOException e) {}
           	  return null;
          }
          if(comp[0].equalsIgnoreCase("PIP2IT Pulse Correlated Data Gatherer") == false) {
    		  messageWindow.severe("Not a Valid PIP2IT Pulse Correlated Data Gatherer File", Color.red);
			  try { br.close(); } catch(IOException e) {}
           	  return null;
          }
         if(comp[1].equalsIgnoreCase("Version") == false) {
   		  messageWindow.severe("Not a Valid PIP2IT Pulse Correlated Data Gatherer File", Color.red);
			  try { br.close(); } catch(IOException e) {}
          	  return null;
         }
         try {
				// Any integer version passes; the value is not checked further.
				int version = Integer.parseInt(comp[2]);
         }
         catch(NumberFormatException e) {
     		messageWindow.severe("Illegal Version", Color.red);
    		messageWindow.severe(s,Color.red);
			try { br.close(); } catch(IOException ex) {}
			return null;
         }
         
         while(true)       // Read rest of lines
         {
        	rd = readFileLine(br);
		    if(rd.returnCode == 1) return null;
		    s = rd.line;
 
 			if(s == null) 
 			{
	    	     messageWindow.info(fileNameF + " Successfully Read", darkGreen);
			     return setupReturn;          // return
			}
			comp = s.split(",");
	        colLength = this.excelCSVColLength(comp);
	        if(colLength < 1) continue;
	        // Each non-empty field after the first is upper-cased, trimmed and added through
	        // addMeasurementDeviceSetup, which reports and skips unknown names. Unrecognised first
	        // fields, such as Data or Date, fall through every branch and are ignored.
	        if(comp[0].equalsIgnoreCase("Device") == true) {
	        	for(int index =1; index < colLength; index++) {
	        		if(comp[index].length()  == 0) continue;
	        		String deviceName = comp[index].toUpperCase().trim();
	        		addMeasurementDeviceSetup(deviceName, setupReturn);
	        	 }
	        }
	        if(comp[0].equalsIgnoreCase("Monitor") == true){
	        	// Needs exactly four fields, e.g. "Monitor,B:Q6,500,1000"; the monitored device is
	        	// also added to the measurement list so it is always read.
	        	if(colLength != 4) {
	          		messageWindow.severe("Illegal Monitor Line", Color.red);
	        		messageWindow.severe(s,Color.red);
	        		continue;
	        	}
	        	String deviceName = comp[1].toUpperCase().trim();
	        	if(addMeasurementDeviceSetup(deviceName, setupReturn) == false) {
	          		messageWindow.severe("Illegal Monitor Line", Color.red);
	        		messageWindow.severe(s,Color.red);
	        		continue;
	        	}
	        	double min=0;
	        	try {
				   min = Double.parseDouble(comp[2]);
	            }
	            catch(NumberFormatException e) {
	        		    messageWindow.severe("Illegal min on monitor line", Color.red);
	            		messageWindow.severe(s,Color.red);
	            		continue;
	            }
	        	double max = 0;
	        	try {
				   max = Double.parseDouble(comp[3]);
	            }
	            catch(NumberFormatException e) {
	        		    messageWindow.severe("Illegal max on monitor line", Color.red);
	            		messageWindow.severe(s,Color.red);
	            		continue;
	            }
	            MonitorDevice monitorDevice = new MonitorDevice(deviceName,min,max);
	    		setupReturn.monitorDevices.add(monitorDevice);
	            continue;
	      	}
	        
	        if(comp[0].equalsIgnoreCase("DAQ Event") == true) {
	        	if(colLength != 2) {
	          		messageWindow.severe("Illegal DAQ Event Line", Color.red);
	        		messageWindow.severe(s,Color.red);
	        		continue;
	        	}
	        	int event = 0;
	        	try {
				   // Parsed as hex and limited to 0 to 255; e.g. "0C" becomes 12. A later DAQ
				   // Event line overrides an earlier one.
				   event = Integer.parseInt(comp[1],16);
	            }
	            catch(NumberFormatException e) {
	        		    messageWindow.severe("Illegal event", Color.red);
	            		messageWindow.severe(s,Color.red);
	            		continue;
	            }
	            if(event < 0 || event > 255) {
        		    messageWindow.severe("Illegal event", Color.red);
            		messageWindow.severe(s,Color.red);
            		continue;
	            }
			    setupReturn.daqClockEventSetup = event;   
	            continue;
	      	}

	    
	        if(comp[0].equalsIgnoreCase("Maximum Pulses") == true) {
	        	if(colLength != 2) {
	          		messageWindow.severe("Illegal Maximum Pulses Line", Color.red);
	        		messageWindow.severe(s,Color.red);
	        		continue;
	        	}
	        	int pulses = 0;
	        	try {
				   pulses = Integer.parseInt(comp[1]);
	            }
	            catch(NumberFormatException e) {
	        		    messageWindow.severe("Illegal Maximum Pulses", Color.red);
	            		messageWindow.severe(s,Color.red);
	            		continue;
	            }
	            // Values below 1 become 1, the same rule the text field enforces.
	            if(pulses < 1) pulses = 1;
			    maxPulses = pulses;
			    maxPulsesTF.setValue(new Integer(maxPulses));
	            continue;
	      	}
         }
	 }
	 
	 ///////////////////////////////////////////////////////////////////////////
	 //
	 // Data Gathering Start Stop Button Listener
	 //
	 ///////////////////////////////////////////////////////////////////////////
	 
	 class dataGatheringButtonListener implements ActionListener
	 {	
		public void actionPerformed(ActionEvent event) 
		{
		     if(event.getSource() == startButton) {
		    	if(dataGathering.getState() == DataGathering.RUNNING) {
		    		messageWindow.severe("Alread Running", Color.red);
		    		startButton.setEnabled(false);
		    		resumeButton.setEnabled(false);
		    		stopButton.setEnabled(true);
		    		return;
		    	}
		    	synchronized (dataGatheringList) {
		    		dataGatheringList.clear();
		    	}
		    	dataGathering.setState(DataGathering.RUNNING);
		    	messageWindow.info("Data Gathering Started", darkGreen);
		    	startButton.setEnabled(false);
				resumeButton.setEnabled(false);
				stopButton.setEnabled(true);
		    	return;
		    }
		
		    if(event.getSource() == stopButton) {
		    	if(dataGathering.getState() != DataGathering.RUNNING) {
		    		messageWindow.severe("Not Running", Color.red);
		    		startButton.setEnabled(true);
		    		resumeButton.setEnabled(false);
		    		stopButton.setEnabled(false);
		    		return;
		    	}
		    	
		    	// PAUSED, not IDLE, which is what enables Resume and lets CSV writing and Display
		    	// Data go ahead.
		    	dataGathering.setState(DataGathering.PAUSED);
		    	messageWindow.info("Data Gathering Stopped", darkGreen);
		    	startButton.setEnabled(true);
				resumeButton.setEnabled(true);
				stopButton.setEnabled(false);
		    	return;
		    }
		    
		    if(event.getSource() == resumeButton) {
		    	if(dataGathering.getState() == DataGathering.RUNNING) {
		    		messageWindow.severe("Already Running", Color.red);
		    		startButton.setEnabled(false);
		    		resumeButton.setEnabled(false);
		    		stopButton.setEnabled(true);
		    		return;
		    	}
		    	
		    	dataGathering.setState(DataGathering.RUNNING);
		    	messageWindow.info("Data Gathering Resumed", darkGreen);
		    	startButton.setEnabled(false);
				resumeButton.setEnabled(false);
				stopButton.setEnabled(true);
		    	startButton.setEnabled(false);
				resumeButton.setEnabled(false);
				stopButton.setEnabled(true);
		    	return;
		    }
		    
		    return;
		}
	 }
	
	
	/////////////////////////////////////////////////////////////////////////////////
	//  
	//  Update Data Display
	//
	/////////////////////////////////////////////////////////////////////////////////
	
	class DisplayUpdater extends TimerTask 
    {
        /**
         * Runs every 200 ms on its timer thread: refreshes the clock label, shows each displayed
         * device's latest reading ("NA" if none yet, "Error" if flagged), updates the pulse count
         * and stops the run at the limit.
         */
        public void run()
        {
        	timeLabel.setText(simpleDateFormat.format(new Date()));
    
        	for(int index = 0; index < numDataDisplayMeasurement; ++index)
        	{
        		String deviceName = measurementDevices.get(index);
	            DAQDataPoint reading = null;
	            synchronized(dataReadings) {
	            	reading = dataReadings.get(deviceName);
	            }
	            
	            if(reading == null) {
            		dataDisplayMeasurementRead[index].setText("NA");
            		dataDisplayMeasurementRead[index].setForeground(Color.orange);
	                continue;
	            }
	            
	            if(reading.error != 0) {
	            	dataDisplayMeasurementRead[index].setText("Error");
           		    dataDisplayMeasurementRead[index].setForeground(Color.red);    
           		    continue;
	            }
	            
	            String readingString = nf.format(reading.reading);
	            // A one-character result such as "0" gets two leading spaces, making it three
	            // characters wide.
	            if(readingString.length() <= 1) readingString = "  " + readingString;   // make 0 take up 3 space
	            dataDisplayMeasurementRead[index].setText(readingString);
       		    dataDisplayMeasurementRead[index].setForeground(darkGreen);
        		  
        	 }
        	
        	// Auto-stop: once the list holds maxPulses entries while RUNNING, Stop is pressed and
        	// the state becomes PAUSED. E.g. with 1000, the tick after the 1000th pulse stops the
        	// run, and pulses in between are dropped by the gatherer's cap. Lowering maxPulses
        	// below the current count also stops at the next tick.
        	synchronized(dataGatheringList) {
        		numPulses = dataGatheringList.size();
        		if(numPulses >= maxPulses && dataGathering.getState() == DataGathering.RUNNING) {
    		    	stopButton.doClick();
        		}
        	}

        	numPulsesDisplay.setText(Integer.toString(numPulses));
        	
        }
        
    }
	
	/**
	 * Label that pads text with figure spaces (U+2007, as wide as a digit) to a fixed character
	 * count, so the label's width does not jump as values change; longer text is set unpadded.
	 */
	class JLabelFixedSize extends JLabel {

		private static final long serialVersionUID = 1L;
		StringBuffer sb;
		int size;
		
		JLabelFixedSize(int size) {
			super();
			sb = new StringBuffer(size);
			this.size = size;
			return;
		}
		
		public void setText(String s) {
			// JLabel's own constructor calls setText before sb is assigned, so that first call
			// falls through to the plain label.
			if(sb == null) {
				super.setText(s);
				return;
			}
			if(s.length() > size) {
				super.setText(s);
				return;
			}
			// Reuses one buffer: overwrite the start with the text, then overwrite or append
			// padding up to size. E.g. size 8 and "12.5" give "12.5" plus four figure spaces, even
			// after a longer earlier value.
			sb.replace(0, s.length(), s);
			for(int index = s.length(); index < size; ++index) {
				sb.replace(index, index+1, "\u2007");
			}
			super.setText(sb.toString());
		}
	
	}
	/**
	 * Offers the event numbers 0 to 255, plus "Periodic" at index 256 when displayPeriodic is set.
	 * Items are added in numeric order, so an item's index equals its event number, and items maps
	 * each item text back to its number.
	 */
	public class ClockEventJComboBox extends JComboBox
	{
		private static final long serialVersionUID = 1L;
		public int PERIODIC_ITEM_NUMBER = 256;
		private Hashtable<String,Integer> items;
		private boolean displayPeriodic;
		private boolean includeEventName;
		private boolean includeEventDescription;
		
		public ClockEventJComboBox(boolean displayPeriodic,boolean includeEventName,boolean includeEventDescription)
		{
			this.displayPeriodic = displayPeriodic;
			this.includeEventName = includeEventName;
			this.includeEventDescription = includeEventDescription;
			int numberItems = 256;
			if(this.displayPeriodic) numberItems = 257;
			items = new Hashtable<String,Integer>(numberItems);
			for(int index = 0; index < numberItems; index++) {
				String itemString = itemString(index);
				addItem(itemString);
				items.put(itemString, new Integer(index));
			}
			if(displayPeriodic) setSelectedIndex(PERIODIC_ITEM_NUMBER);
			else setSelectedIndex(0);
		}
		
		public String itemString(int eventNumber)
		{
			// Numbers outside 0 to 255 are shown as "Periodic"; others become two-digit lowercase
			// hex, e.g. 10 becomes "0a", with the clock event name and description appended when
			// enabled.
			if(eventNumber < 0 || eventNumber > 255) return "Periodic";
			String s = Integer.toHexString(eventNumber);
			if(eventNumber < 16) s = "0" + s;
			if(includeEventName) s = s + "   " + ClockEvent.clockEventNumberToName(eventNumber);
			if(includeEventDescription) s = s + "   " + ClockEvent.clockEventNumberToDescription(eventNumber);

			return s;
		}

		public int eventFromItem(String item)
		{
			Integer number = items.get(item);
			// -1 for text that is not an item; "Periodic" maps to 256.
			if(number == null) return -1;
			return number.intValue();
		}
		
		public String eventStringFromItem(String item)
		{
			int eventNumber = eventFromItem(item);
			if(eventNumber < 0 || eventNumber > 255) return "";
			return ClockEvent.clockEventNumberToName(eventNumber);
		}

		public String eventDescriptionFromItem(String item)
		{
			int eventNumber = eventFromItem(item);
			if(eventNumber < 0 || eventNumber > 255) return "";
			return ClockEvent.clockEventNumberToDescription(eventNumber);
		}
		
	}


	/////////////////////////////////////////////////////////////////////////////////
	//  
	//  Gather Data Updater
	//
	/////////////////////////////////////////////////////////////////////////////////
	
	class GatherDataUpdater extends TimerTask 
    {
        /**
         * Each 20 ms tick drains every queued pulse. Each pulse first enters the rolling
         * correlation window, dropping the oldest past 10. Only while RUNNING is it then checked
         * against every monitor: a missing monitored device, or a reading outside [min, max]
         * (bounds included), rejects the pulse with a message. Accepted pulses are appended while
         * the list is below maxPulses. E.g. range 500 to 1000 rejects 499.9 and accepts 1000.
         */
        public void run()
        {     
        	Hashtable<String,DAQDataPoint> ht = null;
        	nextdata:
        	while(true) {
        		synchronized(collectionList) {
        			// The lock on collectionList is held only for the poll, so the job's callback
        			// is not kept waiting while the pulse is processed.
        			ht = collectionList.poll();
        		}
        		// if no more data leave
        		if(ht == null) return;
        		
        		// put data into correlationList for display
        		synchronized(correlationList) {
        			if(correlationList.size() >= maxCorrelationListData) {
        				correlationList.remove(0);   // remove oldest
        			}
        			correlationList.add(ht);
        		}
        		
        		// if not gathering skip
        		if(dataGathering.getState() != DataGathering.RUNNING) continue nextdata;
        		
        		// make sure in allowed range then put into dataGatheringList
        		synchronized(dataMonitors) {
        			for(int index = 0; index < dataMonitors.size(); index++) {
        				MonitorDevice monitorDevice = dataMonitors.get(index);
        	            DAQDataPoint dataPoint = ht.get(monitorDevice.device);
        	            if(dataPoint == null) {
        					messageWindow.severe("Monitor " + monitorDevice.device + " not in point", Color.red);
        	            	// The labelled continue leaves the monitor loop and moves straight on
        	            	// to the next queued pulse.
        	            	continue nextdata;
        	            }
        	            if(dataPoint.reading < monitorDevice.min || dataPoint.reading > monitorDevice.max) {
        					messageWindow.severe("Monitor " + monitorDevice.device + " out of range " +
        								dataPoint.reading + " " + monitorDevice.min + " " + monitorDevice.max, Color.red);
        	            	continue nextdata;
        	            }
        			}
        		}
        		synchronized(dataGatheringList) {
        			if(dataGatheringList.size() < maxPulses) {
        		        dataGatheringList.add(ht);
        			}
        		}
        	}    	
        }
        
    }

	 /**
	  * Read-only window that shows a text stream line by line in an optionally monospaced area;
	  * the whole stream is read in the constructor before the window is shown.
	  */
	 public class DisplayXMLFileFrame extends JFrame
	 {
		JTextArea textArea;
		BufferedReader brFile;
		JScrollPane scrollPane;
		
		DisplayXMLFileFrame(BufferedReader brFileP,boolean monospaced,String fileName)
		{
			brFile = brFileP;
			setPreferredSize(new Dimension(1200,700));
			textArea = new JTextArea(30,100);
			scrollPane = new JScrollPane(textArea);
			textArea.setEditable(false);
			if(monospaced) textArea.setFont(new Font("Monospaced",Font.PLAIN,12));
			getContentPane().add(scrollPane);
			fillArea();
			setTitle(fileName);
			setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			pack();
			setVisible(true);
			// Appending leaves the caret at the end, so selecting position 0 scrolls the view back
			// to the first line.
			textArea.select(0,0);             // scroll to top
		}
		
		/**
		 * Appends each line plus a newline until end of file or a read error, closing the reader
		 * in both cases; on an error the lines read so far stay visible.
		 */
		void fillArea()
		{
			String s;
			while(true)
			{
				try {
					s = brFile.readLine(); 
			        if(s == null) {       // EOF
				  	  	try {
							brFile.close();
						} catch (IOException e) {
						}
				        return;
		           }    
        	    }
	            catch(IOException e) {
    				messageWindow.severe("Read Error " + e.getMessage(), Color.red);
    	  	  	  	try {
						brFile.close();
					} catch (IOException ex) {
					}
    	  	  	  	return;
	    	    }
			    textArea.append(s);
			    textArea.append("\n");
			}
		    
		}
		
	 }
	 


}
