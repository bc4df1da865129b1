package gov.velvetro.controls.applications.B136;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.JControlsMessageBox;
import gov.velvetro.controls.tools.plot.PlotDisplay;
import gov.velvetro.controls.tools.plot.SequentialTrace;
import gov.velvetro.controls.tools.plot.Side;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class B136 extends JControlsFrame implements DbServer.Constants, ReadingCallback, ReadingArrayCallback {

	private static final long serialVersionUID = 117358539527609258L;
	Timer displayTimer; // Timer object to handle plot updates
	int procFlag; // state flag for processing control
	int plotIndex; // data object readback counter
	int testIndex; // test object readback counter
	private static long updateTime = 2000; // refresh time for timed object
	private DaqJob job;
	private DaqUser user;
	
	//BLM device names that will be used to create the device array that is what is read
	private static String[] arrayDevices = {
	 	"B:IRML01","B:IRMS01",
		"B:IRML02","B:IRMS02",
		"B:IRML03","B:IRMS03",
		"B:IRML04","B:IRMS04",
		"B:IRML05","B:IRMS05",
		"B:IRML06","B:IRMS06",
		"B:IRML07","B:IRMS07",
		"B:IRML08","B:IRMS08",
		"B:IRML09","B:IRMS09",
		"B:IRML10","B:IRMS10",
		"B:IRML11","B:IRMS11",
		"B:IRML12","B:IRMS12",
		"B:IRML13","B:IRMS13",
		"B:IRML14","B:IRMS14",
		"B:IRML15","B:IRMS15",
		"B:IRML16","B:IRMS16",
		"B:IRML17","B:IRMS17",
		"B:IRML18","B:IRMS18",
		"B:IRML19","B:IRMS19",
		"B:IRML20","B:IRMS20",
		"B:IRML21","B:IRMS21",
		"B:IRML22","B:IRMS22",
		"B:IRML23","B:IRMS23",
		"B:IRML24","B:IRMS24",
		"B:IRM021",
		"B:IRM023","B:IRM024","B:IRM025","B:IRM026",
		"B:IRM051","B:IRM052",
		"B:IRM061","B:IRM062",
		"B:IRM071","B:IRM072",
		"B:IRM121","B:IRM122","B:IRM123",
		"B:IRM124","B:IRM125","B:IRM126",
		"B:IRMQ7",
		"B:IRMMV2",
		"B:IRMQ10",
		"B:IRMDEB",
		"B:IRMQ16",
		"B:IRMH21",
		"B:IRMH22",
		"B:IRM011",
		"B:IRMQ2",
		"B:IRMLAM",
		"B:IRMQ3","B:IRMQ4",
		"B:IRMV1U",
		"B:IRMMV1",
		"B:IRMQ5" };
	/**
	 * Labels line up one for one with arrayDevices. With 8 traces per plot, device i is drawn on
	 * plot i/8 as trace i%8, so both lists must keep 80 entries for the 10 plots.
	 */
	String[] trace_labels = {"L01","S01",
		"L02","S02",
		"L03","S03",
		"L04","S04",
		"L05","S05",
		"L06","S06",
		"L07","S07",
		"L08","S08",
		"L09","S09",
		"L10","S10",
		"L11","S11",
		"L12","S12",
		"L13","S13",
		"L14","S14",
		"L15","S15",
		"L16","S16",
		"L17","S17",
		"L18","S18",
		"L19","S19",
		"L20","S20",
		"L21","S21",
		"L22","S22",
		"L23","S23",
		"L24","S24",
		"021",
		"023","024","025","026",
		"051","052",
		"061","062",
		"071","072",
		"121","122","123",
		"124","125","126",
		"Q7",
		"MV2",
		"Q10",
		"DEB",
		"Q16",
		"H21",
		"H22",
		"011",
		"Q2",
		"LAM",
		"Q3","Q4",
		"V1U",
		"MV1",
		"Q5" };
	int listCount,deviceCount; // cycle time list millisecond increment, non-skipped data arrays count
	long listMillisecond, previousMilliseconds, milliDif;// cycle time list millisecond, previous one, difference
	Date listTimestamp,previousTimestamp; // timestamp for cycle time list plus previous one
	String initTimeString,listTimestampString,previousTimestampString;
	Boolean processFlag,dataReady,mouseWaiting;
	int codeFlag = 1; // Point-by-point (0) vs whole array (1) method in queuePoints
	int rescalingFlag = 0; // Set when user has triggered UPDATE button
	long[][] testData = new long[50][2]; // testIndex_storage vs timestamp_storage and readings count
	long plotTime,prevPlotTime,daqTime; // timestamp for plot update, previous one, and from device readback
	int testCount,matchCount; // counts for timer intervals and CycleTimeList timestamp match
	private static int arrayLengths = 1000; // Define DaqJob array size to 1000
	private static int arrayOffsets = 0; // Define array source start point to 0
	int singlePlotIndex; // index for newly selected single display plot
	int newFocus; // returns focus from single plot to either one of all other plots
	static JPanel topPanel, displayPanel, singlePanel; // class declarations for graphics elements
	JPanel bottomPanel;
	JButton startButton,stopButton,updateButton,testButton;
	JTextField minValue, maxValue;
	JComboBox clockEventMenu;
	  String[] boosterEvents = {
		    "0B - sampled data ready",
		    "0C - reset 15 Hz event",
		    "0D - beam cycle time",
		    "0E - first beam cycle",
		    "10 - beam cycle",
		    "11 - reset for null cycle",
		    "12 - beam prepulse cycle",
		    "13 - beam cycle to Main Injector",
		    "14 - beam cycle to P-bar",
		    "15 - beam cycle to Collider",
		    "16 - Debuncher/Accumulator beam cycle",
		    "17 - studies beam cycle",
		    "18 - sample time",
		    "19 - beam cycle for NUMI",
		    "1C - Booster/MI/Tev studies beam cycle",
		    "1D - cycle to MiniBoone",
		    "1E - 8 GeV line reset prepulse",
		    "1F - 8 GeV line reest for beam",
		    "72 - BPM end of beam",
		    "7E - BPM begin closed orbit",
		    "7F - BPM flash trigger",
		    "DD - 8 GeV BPM sample"
	  };
	  // Clock event numbers matching the boosterEvents entries
	  int eventNum[] = {11,12,13,14,16,17,18,19,20,21,22,23,24,25,28,29,30,31,114,126,127,221};
	  /**
	   * eventNum holds the hex code leading each boosterEvents label, written in decimal; for
	   * example "0B" is 11 and "DD" is 221. clockEventIndex and clockEventNum must name the same
	   * entry, as index 13 and event 25 do.
	   */
	  int clockEventNum;
	  int clockEventIndex;
	  myActionEvent clockEventSelection;
	
	JLabel timeLabel, returnLabel,statusLabel;
	myButtonEvent buttonListener; // class for button listeners
	Hashtable<String, DataPoint> deviceIndex;
	
	/**
	 * 50 slots x 80 devices x 500 points is 2,000,000 doubles, about 16 MB. The first index is the
	 * testData slot, so dataValues, dataFlag and testData must all keep 50 slots.
	 */
	double[][][] dataValues = new double[50][80][500]; // data values array
	int[][] dataFlag = new int[50][80]; // flag for testing data arrays readback complete
	int errorCount;
	int[] deviceError = new int[80]; // flag for testing data arrays readback sucessful

	PlotDisplay[] blmPlot = new PlotDisplay[11]; // PlotDisplay object storage; 11 instances
	SequentialTrace[][] traces = new SequentialTrace[11][8]; // storage for traces; 11 PlotDisplays
	int trace_count; // number of active traces
	
	double time_increment;
	double data_min_time;
	double data_max_time ;
	int data_pts_per_chan = 500;
	
	double[] x_points = new double[500];
	double min_value;
	double max_value ;
	
	double[] ygrid; // for all plot display formatting
	double[] y1grid = {0,0.2,0.4,0.6,0.8,1};
	double[] yngrid = {0,1};
	
	Color[] colorTable = new Color[8]; // traces color table
	
    private static Logger log =
    Logger.getLogger("gov.velvetro.controls.applications.B136");
    
	boolean gettingData;
	
	static B136 test;
	
	public static void main(String[] args) {
		// Initialize the DAE monitor code.
		ApplicationManager.init(args);
		test = new B136();
	}
	
	protected void jbInit() throws Exception {
		setMinimumSize(new Dimension(800,700));
		setTitle("B136 - BLM Cycle Plot");
		statusLabel = null;
		procFlag = 0;
		dataReady = false;
		mouseWaiting = false;
		newFocus = -1;
		job = null;
		displayPanel = null;
		clockEventIndex = 13;
		clockEventNum = 25;
		gettingData = false;
		// Periodic display update task, run on its own timer thread
		
		displayTimer = new Timer();
		// The first tick runs after 1 s and then every 200 ms. Since procFlag is 0 then, that tick
		// builds the panels and data arrays.
		displayTimer.schedule(new myUpdater(),(long) 1000, (long) 200);
		
		setVisible(true); // make it official!
	}

	void pgm_ini(){
		// build top panel (2 x 2 grid)
		topPanel = new JPanel();
		topPanel.setLayout(new GridLayout(2,2)); // 2 x 2 table
		
		//Create a combo box with the defined array of events in it
		clockEventMenu = new JComboBox<String>(boosterEvents);
		clockEventMenu.setSelectedIndex(clockEventIndex);
		clockEventSelection = new myActionEvent(1);
		clockEventMenu.addActionListener(clockEventSelection);
		topPanel.add(clockEventMenu);
		
		initTimeString = " "; // text for status display
		returnLabel = new JLabel(initTimeString, SwingConstants.CENTER);
		topPanel.add(returnLabel);
		
		buttonListener = new myButtonEvent();
		startButton = new JButton("START");
		startButton.setEnabled(true);
		startButton.addActionListener(buttonListener);
		topPanel.add(startButton);
		
		stopButton = new JButton("STOP");
		stopButton.setEnabled(false);
		stopButton.addActionListener(buttonListener);
		topPanel.add(stopButton);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(topPanel, BorderLayout.NORTH); // top panel at top
		// Create display Panel at center location
		displayPanel = new JPanel();
	    statusLabel = new JLabel(new Date().toString());
	    displayPanel.add(statusLabel);
		getContentPane().add(displayPanel, BorderLayout.CENTER);
		singlePanel = null; // stand-in placeholder for all plots display
		singlePlotIndex = -1;
		
		// Create bottom panel
		bottomPanel = new JPanel();
		JLabel label = new JLabel("MinY");
		bottomPanel.add(label);
		min_value = 0;
		minValue = new JTextField(10);
		minValue.setText(Double.toString(min_value));
		bottomPanel.add(minValue);
	    JLabel label1 = new JLabel("MaxY");
		bottomPanel.add(label1);
		max_value = 0.25;
		maxValue = new JTextField(10);
		maxValue.setText(Double.toString(max_value));
		bottomPanel.add(maxValue);
		updateButton = new JButton("UPDATE");
		updateButton.setEnabled(true);
		updateButton.addActionListener(buttonListener);
		bottomPanel.add(updateButton);
		getContentPane().add(bottomPanel, BorderLayout.SOUTH);
		
		getContentPane().repaint(); // refresh contentPane contents
	}
	
	void initData() {
		// Clear data arrays
		if(statusLabel != null){
			statusLabel.setText("initData @ " + new Date().toString());
		}
		
		plotIndex = 0;
		testIndex = 0;
			
		// Initiate block dataFlag and dataValues
		for (int m = 0;m < 50;m++){
			for (int n = 0;n < 80;n++){
				dataFlag[m][n] = 0;
				for (int l = 0;l < 500; l++){
					dataValues[m][n][l] = 0;
				}
			}
		}
		
		// set x_points
		data_min_time = 0;
		data_max_time = 0.04;
		// The spacing is 0.04 s over 500 points, 80 microseconds, so the last x value is 0.03992
		// s.
		double dx = data_max_time/(data_pts_per_chan);
		for (int idx = 0; idx < data_pts_per_chan; idx++){
			x_points[idx] = data_min_time + idx*dx;
		}
		
		// Create device index
		deviceIndex = new Hashtable<String,DataPoint>();
		DataPoint p;

		for(int i=0; i<arrayDevices.length; i++) {
			String device = arrayDevices[i];
			p = new DataPoint(i);
			deviceIndex.put(device,p);
		}
		
		// Initiate traces color table
		int index = -1; 
		colorTable[++index] = Color.green;
		colorTable[++index] = Color.red;
		colorTable[++index] = Color.yellow;
		colorTable[++index] = Color.cyan;
		colorTable[++index] = Color.magenta;
		colorTable[++index] = Color.white;
		colorTable[++index] = Color.orange;
		colorTable[++index] = Color.pink;
		 
		return;
	}
	
	
	void initDisplay(boolean newPlots) {
		// Initialize for the plot of the beam loss monitor readback
		
		// Remove the stand-in panel placed by pgm_ini() (or the previous
		// display panel) before adding the new contents
		if(displayPanel != null){
			getContentPane().remove(displayPanel);
			statusLabel = null;
		}
		
		// Build on the contents of the display panel
		displayPanel = new JPanel();
		// set up grid
		displayPanel.setLayout(new GridLayout(5,2));

		// Create PlotDisplay instances
		int plotNum;
		ygrid = yngrid;
    	// Ten plots in a 5 by 2 grid hold the 80 devices, 8 traces each.
    	for ( plotNum = 0; plotNum < 10; plotNum++){
    		if (newPlots){doPlotDisplay(plotNum);}
    		else {rebuildPlot(plotNum);}
			displayPanel.add(blmPlot[plotNum]);
		}
		
		// finally add new panel to contents
		getContentPane().add(displayPanel, BorderLayout.CENTER);
		
		getContentPane().repaint();
	}

	
	private class DataPoint {
		public int deviceIndex;
		DataPoint( int deviceIndex ) {
			this.deviceIndex = deviceIndex;
		}
	}

	
	void doPlotDisplay(int plotNum) {
		// Create PlotDisplay instance
		int traceNum;
		int ntpl;
		blmPlot[plotNum] = new PlotDisplay();
		blmPlot[plotNum].addMouseListener(new myMouseEvent(plotNum));
		blmPlot[plotNum].setBackground(Color.black); // Background for whole absolutePlot
		blmPlot[plotNum].setForeground(Color.white); // Border line and tick mark color(?)
		blmPlot[plotNum].setPlotBackground(Color.black); // Background for traces area
		blmPlot[plotNum].setStackHeight(1); // Number of traces that each Y scale accommodates
		blmPlot[plotNum].setNameColumns(8); // Allow column arrangement of trace names
		blmPlot[plotNum].setSweep(true); // Boolean argument
		double[] xgrid = {0,0.25,0.5,0.75,1};
		blmPlot[plotNum].setYGrid(ygrid);
		blmPlot[plotNum].setXGrid(xgrid);
		blmPlot[plotNum].setSweep(true); // Boolean argument (sweep from left to right)
		trace_count = 8;
		ntpl = trace_count/2;
		if (trace_count - 2*ntpl > 0){
	    	  ++ntpl;
	    }
		// set up #trace_count traces 
		int count = 0;
		
		for (traceNum = 0; traceNum < 8; traceNum++) {
			// Create a trace
			try {
				traces[plotNum][traceNum] = new SequentialTrace();
				traces[plotNum][traceNum].setColor(colorTable[traceNum]);
				traces[plotNum][traceNum].setXExtrema(data_min_time,data_max_time);
				traces[plotNum][traceNum].setYExtrema(min_value,max_value);
				traces[plotNum][traceNum].setConnect(true);
				traces[plotNum][traceNum].setClipTop(true);
			}
			catch(Exception e){
				putMsg("setting up traces " + e.getMessage());
			}
			// Add trace to PlotDisplay
			blmPlot[plotNum].addTrace(traces[plotNum][traceNum]);
			// Set y axis to left side
			blmPlot[plotNum].setYAxis(traces[plotNum][traceNum], Side.LEFT);
			// Set up trace label
			blmPlot[plotNum].setNameLabel(traces[plotNum][traceNum], trace_labels[(plotNum)*8+traceNum]);
			// Only the first trace carries axis labels, since all eight share the left Y scale.
			if(traceNum == 0){
				blmPlot[plotNum].setXLabel(traces[plotNum][traceNum], xgrid);
				blmPlot[plotNum].setYLabel(traces[plotNum][traceNum], ygrid);
				blmPlot[plotNum].setYLabelDisplay(traces[plotNum][traceNum],true);
			}
			else{
				blmPlot[plotNum].setYLabelDisplay(traces[plotNum][traceNum],false);
			}
		}
		return;
	}
	
	
	/**
	 * Each message is stamped to the millisecond and inserted as one row in the program log table.
	 * If the insert throws SQLException the message is printed instead. It is always written to
	 * the logger and standard output.
	 */
	static void putMsg(String m) {
		// Writes messages to the PQL program log

		String dateFormat = "MM/dd/yy HH:mm:ss:SSS";
		SimpleDateFormat formatter = new SimpleDateFormat(dateFormat,Locale.US);
		Date currentTime = new Date();
		String sig =formatter.format(currentTime);
		String msgstr =  sig+", "+m;
        try {
	        DbServer db = DbServer.getDbServer("adbs"); // todo make a command line parameter
	        
	        String sql = "INSERT into b136user.v_b136_program_log"+
	    	" VALUES ("+ DbServer.PQLQuote(msgstr) + ")";
	        db.executeUpdate(sql);
        }
        catch (SQLException ex0) {
        	System.out.println(m);
	        String errorMsg = new String("Error updating program_log database table "+ex0.getMessage());
	        System.out.println(errorMsg);
        }
        log.info(msgstr);
        System.out.println(msgstr);
        return;
	}

	
	/**
	 * Builds, but does not start, a job reading all 80 devices as arrays on each occurrence of the
	 * selected clock event. Returns false without building one when there is no DAE connection.
	 */
	private Boolean initJob(String[] deviceNames, long updateTime) {
		System.out.println("initJob start");
		if(!ApplicationManager.getDaeSupport().isConnected()){ //If not connected to DAE
			JControlsMessageBox.showMessage(1, "Connect to a DAE!", null);
			return false;
		}
		DaqUser daqUser = (DaqUser) ApplicationManager.getDaeSupport().getDaqUser();

		if (statusLabel != null){
			statusLabel.setText("initJob of event " + clockEventNum + " @ " + new Date().toString());
		}
		
		// Construct AcceleratorDeviceItem object
		deviceCount = 0; // count of non-skipped data array
		listTimestamp = new Date(); // initialize cycle time list timestamp
		
		//Create select and job objects
		AcceleratorDevicesItem select = new AcceleratorDevicesItem();
		// Loop through the devices that we have in list
		deviceCount = arrayDevices.length;
		for(int i=0;i<deviceCount;i++){
			select.addDevice(new AcceleratorDevice(arrayDevices[i], 12, arrayLengths, arrayOffsets));
		}
		
		AcceleratorSource source = new AcceleratorSource();
		// Readings are delivered to reading() and readings() on this object.
		DelegatingCallbackDisposition callbackDispo = new DelegatingCallbackDisposition(this);
		ClockEvent trigger = new ClockEvent(clockEventNum);
		DaqJobControl control = new DaqJobControl();
		
		// Construct the DaqJob object
		job = new DaqJob(source, callbackDispo, select, trigger, daqUser, control);
		matchCount = 0;
		testCount = 0;
		testIndex = 0;
		plotIndex = 0;
		for (int m=0; m<=testIndex; m++){testData[m][0] = 0;} // Clear 1st testData slot
		System.out.println("initJob end");
		return true;
	}

	public void startJob() { // call this to enable plots
		System.out.println("startJob start");
		errorCount = 0;
		// Error flags and errorCount from the previous run are cleared, so the completeness
		// threshold starts at all 80 devices.
		for(int idx=0; idx < arrayDevices.length; idx++){deviceError[idx]=0;} // clear
		if(statusLabel != null){
			statusLabel.setText("startJob @ " + new Date().toString());
		}

		if( job != null ) {
			try {
				job.start();
				job.waitForSetup(); // **WAIT** for job to be ready..( there are no guarantees )
			}
			catch (Exception ex){;
				putMsg("whoops, job.start caught: " + ex.getMessage());
			}
			gettingData = true;
		}
		System.out.println("startJob end");
	}
	

	public void stopJob() { // call this to disable plots
		System.out.println("stopJob start");
		if(statusLabel != null){
			statusLabel.setText("stopJob @ " + new Date().toString());
		}
		if( job != null ) {
			try {
				job.stop();
			}
			catch (Exception ex) {;
				putMsg("whoops, job.stop caught: " + ex.getMessage());
			}
		}
		gettingData = false;
		System.out.println("stopJob end");
	}
	

	/**
	 * All display work runs here on the timer thread, driven by procFlag. 0 builds the window, 2
	 * starts acquisition, 3 redraws, 10 and 20 switch between single and tiled views, and 40
	 * rescales; -1 means idle. Button and mouse handlers mostly set flags for the next tick.
	 */
	class myUpdater extends TimerTask { // Timer task class
		public void run(){
			if(statusLabel != null){
				statusLabel.setText(new Date().toString());
			}
			// Use some well-formed 'procFlag' to inform below to take what action
			if(!mouseWaiting){
				if(dataReady){procFlag = 3;}
			}
			else { // Mouse button was clicked
				mouseWaiting = false;
				// newFocus is a plot number 0 to 9 for a newly picked plot, or 10 to return to all
				// plots.
				if(newFocus < 10){
					procFlag = 10; // clicked on individual plot
				}
				else{
					procFlag = 20; // not clicked on individual plot - so display all
				}
			}
			// A pending UPDATE overrides any other request made in the same tick.
			if(rescalingFlag == 1){
				rescalingFlag = 0;
				procFlag = 40;
			}
				
			if(procFlag < 0){
				return;
			}
				
			switch(procFlag){
				case 0:{ // command line initialization
					pgm_ini();
					initData();
					procFlag = -1; // stand down
					break;
				}
				case 1:{ // manual stop 
					procFlag = -1; // stand down
					stopJob();
					startButton.setEnabled(true);
					stopButton.setEnabled(false);
					break;
				}
				case 2:{ // manual start 
					initTimeString = "Initializing data acquisition"; // text for status display
					returnLabel.setText(initTimeString);
					procFlag = -1; // stand down
					if(!initJob(arrayDevices,updateTime)) break;
					prevPlotTime = 0;
					plotTime = 0;
					updateLimits();
					initDisplay(true);
					startJob();
					startButton.setEnabled(false);
					stopButton.setEnabled(true);
					initTimeString = "Waiting for clock event";
					returnLabel.setText(initTimeString);
					break;
				}
				case 3:{ // plots update
					procFlag = -1; // stand down
					dataReady = false;
					updatePlots();
					break;
				}
				case 10:{ // single plot to display
					displaySinglePlot();
					procFlag = -1;
					break;
				}
				case 20:{ // restore to all multi-plots display
					DisplayAllPlots();
					rescalingFlag = 0;
					procFlag = -1;
					break;
				}

				// In single view the tiled panel is restored first, which resets singlePlotIndex.
				// All plots are then rebuilt with the new limits and the single view is reopened
				// for the saved plot.
				case 40:{ // reinitialize PlotDisplay(s)
					int savedIndex = -1;
					if(newFocus < 10){
						savedIndex = newFocus;
						DisplayAllPlots();
					}
					initDisplay(false);
					if(savedIndex >= 0){
						newFocus = savedIndex;
						singlePlotIndex = savedIndex;
						displaySinglePlot();
					}
					procFlag = -1;
					break;
				}
				default:{
					break;
				}
			}
			getContentPane().repaint(); // each case may do its own repaint as needed; this one always runs
		}
	}
	

	void displaySinglePlot(){
		if(singlePlotIndex < 0) return;
		getContentPane().remove(displayPanel);
		// The single plot is rebuilt at full size with the finer y1grid. The other plots are kept
		// for DisplayAllPlots.
		ygrid = y1grid;
		rebuildPlot(singlePlotIndex);
		getContentPane().add(blmPlot[singlePlotIndex], BorderLayout.CENTER);
		getContentPane().repaint();
	}


	void DisplayAllPlots(){
		if(singlePlotIndex < 0) return;
		getContentPane().remove(blmPlot[singlePlotIndex]);
		if(displayPanel != null){getContentPane().remove(displayPanel);}
		displayPanel = new JPanel();
		displayPanel.setLayout(new GridLayout(5,2));
		
		int plotNum;
		// Tiled plots use the two-line yngrid. Only the plot coming back from single view, or
		// every plot during a rescale, is rebuilt.
		ygrid = yngrid;
		for (plotNum = 0; plotNum < 10; plotNum++){
			if(plotNum == singlePlotIndex || rescalingFlag == 1){
				rebuildPlot(plotNum);
			}
    		displayPanel.add(blmPlot[plotNum]);
		}
		// replace the tiled plot display panel to contents
		getContentPane().add(displayPanel, BorderLayout.CENTER);
		
		getContentPane().repaint();
		
		singlePlotIndex = -1;
	}

	
	void rebuildPlot(int plotNum){
		int traceNum, count, pt;
		// (1) establish new PlotDisplay instance
		doPlotDisplay(plotNum);

		// (2) and populate traces with their data load
		count = 8*plotNum-1;          
		for (traceNum = 0; traceNum < 8; traceNum++) {
			++count;
			// Don't plot data for devices that had errors or no data arrived
			if (deviceError[count] != 0 || dataFlag[plotIndex][count] == 0){continue;}
			double[] points = new double[1000];
			for (pt = 0; pt < 500; pt++) {
				double yvalue = dataValues[plotIndex][count][pt];
				// xvalue is time in seconds
	        	if(codeFlag == 0){
	        		traces[plotNum][traceNum].queuePoints(blmPlot[plotNum], x_points[pt], yvalue);
	        	}
				else{
					points[2*pt] = x_points[pt];
					points[2*pt+1] = yvalue;
				}
			}
			if (codeFlag == 1){
				traces[plotNum][traceNum].queuePoints(blmPlot[plotNum], points);
			}
		}
		return;
	}
	
	
	void displayTime(){
		// plotTime 0 means nothing has been plotted since START.
		if(plotTime == 0)return;
		Date dispTime = new Date();
		dispTime.setTime(plotTime);
		String returnTime = dispTime.toString();
		returnLabel.setText(returnTime);
		return;
	}


	void updatePlots() {
		int cnt,m;
		int b_ndx = testIndex;
		// Search backwards from testIndex for a slot with a complete set of readings
		for(cnt=0; cnt < testData.length; cnt++){
			// A slot is ready only when its reading count reaches the number of devices not in
			// error. The search walks backwards from the slot being filled, wrapping at 0, so the
			// newest complete slot wins.
			if(testData[b_ndx][1] < arrayDevices.length - errorCount){
				if(--b_ndx < 0)b_ndx = testData.length - 1;
			}
			else{
				plotIndex = b_ndx;
				for(m=0; m<80; m++){
					if(dataFlag[plotIndex][m] == 0 && deviceError[m] == 0){
					    System.out.println("Device #"+(m+1)+": no data");
					}
				}
				break;
			}
		}
		// No complete slot among all 50, so nothing is redrawn and the previous plots stay.
		if(cnt == testData.length) return;
		plotTime = testData[plotIndex][0];
		displayTime();
		if(prevPlotTime > 0){
			long rdTimeIncrement = plotTime - prevPlotTime;
		}
		prevPlotTime = plotTime;
		
		int mndx,pt;
		mndx=-1;
		for (int np = 0; np < 10; np++) {
			for (int traceNum = 0; traceNum < 8; traceNum++) {
				++mndx;
				// Every trace is cleared before the skip checks, so a device in error or without
				// data shows an empty trace rather than old data.
				traces[np][traceNum].queueClear(traces[np][traceNum]);
				traces[np][traceNum].queueReset(traces[np][traceNum]); // Sequential plotting
				// Don't plot data if device had readback errors or no data arrived
				if(deviceError[mndx] != 0){continue;}
				if(dataFlag[plotIndex][mndx] == 0){
					System.out.println("missing data for device "+arrayDevices[mndx]);
					continue;
				}
				// Points are interleaved x,y pairs, so 500 samples fill 1000 entries.
				double[] points = new double[1000];
				for (pt = 0; pt < 500; pt++) {
					double yvalue = dataValues[plotIndex][mndx][pt];
					// xvalue is time in seconds
			        if(codeFlag == 0){
			        	traces[np][traceNum].queuePoints(blmPlot[np], x_points[pt], yvalue);
			        }
					else{
						points[2*pt] = x_points[pt];
						points[2*pt+1] = yvalue;
					}
				}
				if (codeFlag == 1) {
					traces[np][traceNum].queuePoints(blmPlot[np], points);
				}
				
			}
		}
		// Zeroing the slot's stamp and count keeps it from being picked by the next search or
		// matched by a later reading's stamp.
		testData[plotIndex][0] = 0;
		testData[plotIndex][1] = 0;
		return;
	}
	
	
	public class myMouseEvent implements MouseListener {
		int idNum;
		
		public myMouseEvent(int idnum) {
			idNum = idnum;
		}

		@Override
		public void mousePressed(MouseEvent arg0) { }

		@Override
		public void mouseReleased(MouseEvent arg0) { }

		@Override
		public void mouseEntered(MouseEvent arg0) { }

		@Override
		public void mouseExited(MouseEvent arg0) { }

		@Override
		public void mouseClicked(MouseEvent thisEvent) { // click selects or deselects an individual plot to display
			// A click is ignored until the timer has handled the previous one.
			if(mouseWaiting)return;
			int button = thisEvent.getButton();
			putMsg("mouseClicked "+idNum+", button " + button);
			// With no single plot shown, a click opens that plot alone. Any click while one is
			// shown returns to the tiled view.
			if(singlePlotIndex < 0){
				singlePlotIndex = idNum;
				putMsg("singlePlotIndex = " + singlePlotIndex);
		    	newFocus = idNum;
			}
			else{
				newFocus = 10;
				putMsg("display all plots");
			}
		 	mouseWaiting = true;
		}

	}
	
	public class myButtonEvent implements ActionListener {
		
		public void actionPerformed(ActionEvent thisEvent) {
			JButton buttonObject = (JButton)thisEvent.getSource();
			if(buttonObject == startButton){ // start button pressed
				procFlag = 2;
			}
			else if(buttonObject == stopButton){ // stop button pressed
				stopJob();
				startButton.setEnabled(true);
				stopButton.setEnabled(false);
			}
			else if(buttonObject == updateButton){ // update button pressed
				// Rescaling is accepted only while acquisition runs.
				if(stopButton.isEnabled()){
					updateLimits();
					rescalingFlag = 1;
				}
			}
			else if(buttonObject == testButton){
				int test_count = 0;
				int short_count = 0;
				int max_count = 0;
				int testDev = arrayDevices.length;
				int this_ptr,prev_ptr,next_ptr;
				long time_dif = 0;
				boolean print_flag = false;
				for (int ndx=0; ndx<testData.length; ndx++){
					if(testData[ndx][0] == 0 || testData[ndx][1] == 0 || ndx == testIndex)continue;
						++test_count;
						if(testData[ndx][1] == testDev){
							++max_count;
							continue;
						}
						next_ptr = ndx + 1;
						if(next_ptr >= testData.length){next_ptr = 0;}
						if(testData[next_ptr][0] != 0){
							prev_ptr = ndx - 1;
							if(prev_ptr < 0){prev_ptr = testData.length - 1;}
							if(testData[prev_ptr][0] != 0){
								if(!print_flag){
									print_flag = true;
									System.out.println("----------------------------------------");
								}
								short_count++;
								time_dif = testData[next_ptr][0] - testData[ndx][0];
								if(time_dif < 0){time_dif = testData[prev_ptr][0] - testData[ndx][0];}
								System.out.println("index " + ndx + ", delta " + time_dif + ", count " + testData[ndx][1]);
							}
						}
	            }
				if(short_count == 0){
					System.out.println("OK");
				}
				else{
					System.out.println("testCount = " + test_count + "; shortCount = " + short_count + "; testIndex = " + testIndex);
					int plotdex = plotIndex;
					if(plotdex < 0){plotdex = -(plotIndex + testData.length);}
					if(plotdex >= 0 && plotdex < testData.length){
						System.out.println("plotIndex = " + plotdex + ", " + testData[plotdex][1]);
					}
				}
			}
		}
		
	}
	
	/**
	 * New limits are taken only when min is below max. Otherwise the fields are put back to the
	 * values in use.
	 */
	void updateLimits(){ 
		double tempLimit, tempLimit2;
		try {
			tempLimit = Double.parseDouble(minValue.getText());
			tempLimit2 = Double.parseDouble(maxValue.getText());
		}
		catch (NumberFormatException ex) {
			tempLimit = min_value;
			tempLimit2 = max_value;
		}
		if(tempLimit < tempLimit2){
			if(min_value != tempLimit){
				System.out.println("Min Text entry made " + tempLimit);
				min_value = tempLimit;
				System.out.println("Using min = " + min_value);
			}
			if(max_value != tempLimit2){
				System.out.println("Max Text entry made " + tempLimit2);
				max_value = tempLimit2;
				System.out.println("Using max = " + max_value);
			}
		}
		minValue.setText(Double.toString(min_value));
		maxValue.setText(Double.toString(max_value));
		return;
	}
	public class myActionEvent implements ActionListener {
		int whichActionEvent; // 1 for comboboxEventListener
							  //  others as needed
		
		myActionEvent(int item) {
			whichActionEvent = item;
		}
		
		public void actionPerformed(ActionEvent thisEvent) {
			JComboBox<?> eventObject = (JComboBox<?>)thisEvent.getSource();
			int comboboxEventNum = eventObject.getSelectedIndex(); 
			
			// The clock event is built into the job at START, so changes are refused while data is
			// being collected. clockEventIndex and clockEventNum must stay a matching pair.
			if(gettingData){
				// Event cannot be changed while acquiring; restore the selection
				clockEventMenu.setSelectedIndex(clockEventIndex);
			} else {
				clockEventNum = eventNum[comboboxEventNum];
				clockEventIndex = comboboxEventNum;
				putMsg("clockEventNum = " + clockEventNum);
			}
			return;
		}
		
	}
	
	@Override
	public void reading(WhatDaq syndev, int flags, int error, Date stamp, CollectionContext cc, double value) {
		// We use readings calls, so we really shouldn't get here
		String deviceName = syndev.getDeviceName().trim();
		DataPoint p = deviceIndex.get( deviceName );
		int deviceIdx = p.deviceIndex;
		if(error == 0){
			System.out.println( new Date() + ": " + syndev.getDeviceName() + ": " + value + " " + syndev.getUnitsString("") );
		}
		else if(deviceError[deviceIdx] == 0){
			String errorMsg = " (" + deviceIdx + ") Reading error for " + arrayDevices[deviceIdx];
			++errorCount;
			deviceError[deviceIdx] = error;
			System.out.println(errorCount+": " + AcnetError.getText(error) + errorMsg);
			putMsg(AcnetError.getText(error) + errorMsg);
		}
	}
	
	
	@Override
	public void readings(WhatDaq syndev, int flags, int error, Date stamp,
			CollectionContext cc, double[] data_points) {
		
	    String deviceName = syndev.getDeviceName().trim();
	    // The device name must be one listed in arrayDevices. Its position there is the row used
	    // in dataValues, dataFlag and deviceError.
	    DataPoint p = deviceIndex.get( deviceName );
	    int deviceIdx = p.deviceIndex;// converting trim to deviceIndex
	    
	    // A failed array is logged and dropped without touching the slot counts; the device is
	    // flagged in error so the completeness threshold drops.
	    if(error != 0){
	    	putMsg(AcnetError.getText(error));
	    	if(deviceError[deviceIdx] == 0){
	    		++errorCount;
	    		deviceError[deviceIdx] = error;
	    	}
	    	return;
	    }
	    // A good array from a device that earlier failed takes it off the error list, so the
	    // completeness threshold here and in updatePlots rises again.
	    if(deviceError[deviceIdx] != 0){ // This device had an earlier readback error; now cleared
	    	if(errorCount > 0) --errorCount;
	    	deviceError[deviceIdx] = 0;
	    }
		
		int pts,ndx,m;
	    // process data
	    pts = data_points.length;
	    // Each array is expected to hold 500 points, one per x_points entry. Longer arrays are cut
	    // to 500, and shorter ones leave the rest of the row holding earlier values.
	    if(pts != 500){putMsg("Incorrect size of readings array = " + pts);}
		if(pts > 500){pts = 500;} // clip overrun in case
		
		// Readings that share this millisecond stamp belong to one clock event and are gathered in
		// one testData slot. The current slot is checked first, then all 50 slots are searched
		// backwards with wraparound.
		long mseconds = stamp.getTime();
		ndx = -1;
		if(mseconds != testData[testIndex][0]){
			int b_ndx = testIndex-1; // skip over the current slot
			for(m=0; m < testData.length; m++){
				if(b_ndx < 0) b_ndx = testData.length - 1;
				if(mseconds == testData[b_ndx][0]){
					ndx = b_ndx;
					break;
				}
				b_ndx--;
			}
		}
		else{ ndx = testIndex; }

		// No slot holds this stamp, so a new event starts in the next slot of the 50-slot ring.
		// The slot being plotted is skipped so its data is not overwritten while on screen. The
		// reused slot's count and device flags are cleared first.
		if(ndx < 0){
			// Advance to the next testData slot, skipping the one being plotted
			do{
				if(testIndex == testData.length - 1){
					testIndex = 0;
				}
				else{
					++testIndex;
				}
			} while(testIndex == plotIndex); // **This starts a new sequence**
			testData[testIndex][0] = mseconds; // Set milliseconds
			testData[testIndex][1] = 0; // Clear readings count
			ndx = testIndex;
			for(m=0; m < 80; m++) dataFlag[testIndex][m] = 0; // Clear all devices data flags
		}
		
		// Increment readings count
		if(dataFlag[ndx][deviceIdx] == 0){
			testData[ndx][1] += 1;
		}
		dataFlag[ndx][deviceIdx] += 1; // This applies once, normally
		
		for (int pt = 0; pt < pts; pt++) {
			dataValues[ndx][deviceIdx][pt] = data_points[pt];
		}
		
		// A slot is complete once every device not in error has reported. For example, 80 devices
		// with 2 in error need 78 readings. Only then is the timer asked to redraw.
		if(testData[ndx][1] >= arrayDevices.length - errorCount){
			daqTime = mseconds;
			dataReady = true;
		}
		return;
	}
	
}
