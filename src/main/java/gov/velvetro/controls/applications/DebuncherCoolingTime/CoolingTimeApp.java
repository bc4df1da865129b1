/*
 * Runs a Swing control panel that, on each $80 clock event while collection is on, reads a sweep
 * from a spectrum analyzer and fits its power-versus-time trace to Noise+Emit*exp(-t/ctime). It
 * writes ctime to D:HCOOLT or D:VCOOLT and plots the trace with the fitted curve. The constructor
 * wires the buttons, opens the analyzer link, subscribes to event 128 and to an M:TOR109 reading
 * on that event, and sets V:PSA1ST to 7.0; close sets it to 1.0. The clock callback update drives
 * getScopeData, which calls fitCoolingTime and uses the latest M:TOR109 value stored by reading.
 * The plane buttons send switch-tree settings and reconfigure the analyzer, and the hORv flag they
 * set picks plane-dependent values throughout.
 */
package gov.velvetro.controls.applications.DebuncherCoolingTime;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.events.StateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.DelegatingAcceleratorDevice;
import gov.velvetro.controls.daq.items.EventDataItem;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.clients.pbarsa.HPSAControlIP;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.dialogs.MessageViewer;
import gov.velvetro.controls.framework.helpers.ControlsWidget;

import hep.aida.IAnalysisFactory;
import hep.aida.IDataPoint;
import hep.aida.IDataPointSet;
import hep.aida.IDataPointSetFactory;
import hep.aida.IFitResult;
import hep.aida.IFitter;
import hep.aida.IFunction;
import hep.aida.ITree;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.XYAnnotation;
import org.jfree.chart.annotations.XYTextAnnotation;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Purpose: Trigger on $80 and read spectrum out of the spectrum analyzer, fit the data,
 * and write to some channel.
 *
 */
public class CoolingTimeApp extends JControlsFrame implements DataEventObserver, SettingCompleteCallback, ReadingCallback {

	private static final long serialVersionUID = 1L;
	
	 //-------------------------------------------------------
	 // Network vars
	 //-------------------------------------------------------
	DaqUser user;
	
	/**
	 * Link to the spectrum analyzer, opened in init; every analyzer command and sweep fetch goes
	 * through it.
	 */
	HPSAControlIP hpSAControlTest;
	
	/**
	 * Latest sweep as rows of {time in seconds, power in dBm}: column 0 is the x value and column
	 * 1 the logged power, as fitCoolingTime and the plots read them. Reset to null before each
	 * fetch.
	 */
	public double[][] scaledWaveformDataPoints = null;
	
	/**
	 * Fitted parameters in the order of the fit script (Noise, Emit, ctime), so index 2 is the
	 * cooling time written to the devices; three zeros when fitCoolingTime skips the fit.
	 */
	public double[] powerFit =  null;
	/**
	 * Parameter errors from the fit in the same order; index 2 is shown beside the cooling time in
	 * the plot annotation.
	 */
	public double[] powerFitError =  null;
	
	
	//-------------------------------------------------------
	// UI Vars
	//-------------------------------------------------------

	
	JPanel buttonPanel = new JPanel();
	/**
	 * Empty placeholder sized 750 by 500 until the first plotted sweep, when getScopeData replaces
	 * it with a ChartPanel.
	 */
	JPanel graphPanel = new JPanel();
	
	/**
	 * The AIDA factory, tree, point-set factory and fit function are all created in main after the
	 * constructor returns, and fitCoolingTime needs each of them.
	 */
	private static IAnalysisFactory af;
	private static IDataPointSetFactory dpsf;
	private static IFunction fitFunc;
	private static ITree aTree;
	
	/**
	 * Assigned in init before the first status message; displaySomeStatus dereferences it.
	 */
	public static ControlsWidget statusbar;
	/**
	 * False until the first sweep has been plotted; getScopeData builds the chart once and
	 * afterwards only updates its series.
	 */
	static boolean didIt = false;
	
	/**
	 * Acquisition gate: the clock handler calls getScopeData only while this is true. Start sets
	 * it, and Stop, Setup and both plane buttons clear it.
	 */
	static boolean getData = false;
	
	/**
	 * Also picks the analyzer center frequency, the D:S6D117 setting and which of the two devices
	 * receives the cooling time.
	 */
	static boolean hORv = true; // true = Horizontal, false = vertical
	static boolean didSetup = false;
	/**
	 * Only gates the progress println calls in setupTheSwitchTree.
	 */
	static boolean classBugs = true;
	
	
	/**
	 * Index 0 receives the cooling time in the horizontal plane and index 1 in the vertical,
	 * matching the order in which both are added to coolItem.
	 */
	static String[] devices = new String[] {"D:HCOOLT","D:VCOOLT"};
	
	protected ChartPanel panel;
	
	protected JFreeChart chart;
	protected XYPlot plotFrequency;
	
    private static XYSeries series1;
    private static XYSeries series2;
    
    private static XYSeriesCollection data = new XYSeriesCollection();
    
    private static JFreeChart gpchart;
    
    /**
     * Sweep time in seconds before which samples are left out of the fit. Defaults to 0.4 and is
     * replaced by the value typed during analyzer setup.
     */
    private double fitAfterTime = 0.4;
    
    /**
     * Last good M:TOR109 reading from the reading callback. The fit runs only while it exceeds 1,
     * and the plot annotation shows it.
     */
    private double tor109value = 0.0;
    
    /**
     * 0 while open and 1 once the closing V:PSA1ST setting has completed; close returns at once on
     * 1.
     */
    private int closed;
     
    // buttons!
    private final JButton startButton = new JButton("Start");

    private final JButton setupButton = new JButton("Setup SA");

    private final JButton horizButton = new JButton("Horizontal");

    private final JButton vertButton = new JButton("Vertical");
    
    
	
    //-------------------------------------------------------
	 // Network vars
	 //-------------------------------------------------------
	UserSettingSource source = null;
	DataSource disposition;
	AcceleratorDevicesItem item;
	DaqUser settingsUser;
	DaqJob settingsJob;
	DaqJob readingJob;
	DaqJobControl control;
	int iCall = 0;
	AcceleratorDevicesItem coolItem;
	DaqJob coolJob;
	Vector vecDevices;

	/**
       * Description:  The base constructor for the CoolingTimeApp application.
       *
       */
	
	
	public CoolingTimeApp() {
		init();
		
	}

	/**
	 * Order matters here. statusbar is fetched before the first status message, then the panels
	 * and listeners are set up. After that come the analyzer link, the event subscription, the
	 * M:TOR109 reading job and the cooling-time item. Last, V:PSA1ST is set to 7.0 and init waits
	 * for that setting to complete.
	 */
	void init() {
		
		System.out.println("Into CoolingTimeApp?");
		
		closed = 0;
		user = (DaqUser) ApplicationManager.getDaqUser(true);
	
		
		// setting button colors
		startButton.setBackground(Color.green);
		setupButton.setBackground(Color.blue);
		horizButton.setBackground(Color.red);
		vertButton.setBackground(Color.red);
		
		

		
        statusbar = getWidget("Status"); 
        displaySomeStatus("Time: "+timeStamper()+" Initializing program ");
        publishMessage("Time: "+timeStamper()+" Initializing program ");
        
		this.getContentPane().setLayout( new BoxLayout(this.getContentPane(), BoxLayout.Y_AXIS));
	
		buttonPanel.setSize(800, 50);
		
		// add the four buttons to the Panel
		buttonPanel.add(startButton);
		buttonPanel.add(setupButton);
		buttonPanel.add(horizButton);
		buttonPanel.add(vertButton);
		
		// add the buttonPanel to the frame
		getContentPane().add(buttonPanel);  // this is displayed first.

		// set the graph panel's preferred size
		graphPanel.setPreferredSize(new Dimension(750, 500));

		
		// add the jPanel to the frame.
		getContentPane().add(graphPanel);  // this is displayed second.
		setVisible(true);

		pack();
		
		// The button's label is the toggle state: "Start" turns collection on and relabels itself
		// "Stop", and "Stop" does the reverse.
		startButton.addActionListener(new ActionListener() {
			   public void actionPerformed(ActionEvent e) {
			
				   if(startButton.getText().compareTo("Start") == 0){
					   displaySomeStatus("Time: "+timeStamper()+" Starting Data collection on $80 events ");
				       publishMessage("Time: "+timeStamper()+" Starting Data collection on $80 events ");
				        getData = true;
				        startButton.setBackground(Color.red);
				        startButton.setText("Stop");
				       
				   } else if (startButton.getText().compareTo("Stop") == 0){
					   
					   displaySomeStatus("Time: "+timeStamper()+" Stopping Data collection on $80 events ");
					    publishMessage("Time: "+timeStamper()+" Stopping Data collection on $80 events ");
					    getData = false;
					    startButton.setBackground(Color.green);
					    startButton.setText("Start");
					    
					
				   }
			
				   
			   }
			});
		
		
		
		
		// Collection is stopped first so that no $80 event fetches a sweep while the analyzer is
		// reconfigured; setupTheSpectrumAnalyzer blocks on two input dialogs before the button is
		// restored.
		setupButton.addActionListener(new ActionListener() {
			   public void actionPerformed(ActionEvent e) {
			
				   displaySomeStatus("Time: "+timeStamper()+" Stopping Data collection on $80 events ");
				    publishMessage("Time: "+timeStamper()+" Stopping Data collection on $80 events ");
				    getData = false;
				    startButton.setBackground(Color.green);
				    startButton.setText("Start");
				    setupButton.setBackground(Color.red);
				    setupButton.setText("Wait...");
				  
				    setupTheSpectrumAnalyzer();
				    
				    displaySomeStatus("Time: "+timeStamper()+" SA Setup Complete, Check Input! ");
		        	publishMessage("Time: "+timeStamper()+" SA Setup Complete, Check Input!  ");
		        	setupButton.setBackground(Color.blue);
					setupButton.setText("Setup");
				    
			   }
			});
		
		// hORv is set before setupTheSwitchTree and setupTheSpectrumAnalyzer run, because both
		// read it to choose plane-dependent values.
		horizButton.addActionListener(new ActionListener() {
			   public void actionPerformed(ActionEvent e) {
			
				   displaySomeStatus("Time: "+timeStamper()+" Stopping Data collection on $80 events ");
				    publishMessage("Time: "+timeStamper()+" Stopping Data collection on $80 events ");
				    getData = false;
				    startButton.setBackground(Color.green);
				    startButton.setText("Start");
				    hORv = true;
				    setupTheSwitchTree();
				    
				      setupTheSpectrumAnalyzer();
				    
				    displaySomeStatus("Time: "+timeStamper()+" Horiz Band 1 Setup Complete ");
		        	publishMessage("Time: "+timeStamper()+" Horiz Band 1 Setup Complete  ");
		        	horizButton.setBackground(Color.green);
		        	vertButton.setBackground(Color.red);
				    
			   }
			});
		
		// Same sequence as the horizontal button but with hORv false, so D:S6D117 gets 4.0 and the
		// analyzer gets the other center frequency.
		vertButton.addActionListener(new ActionListener() {
			   public void actionPerformed(ActionEvent e) {
			
				   displaySomeStatus("Time: "+timeStamper()+" Stopping Data collection on $80 events ");
				    publishMessage("Time: "+timeStamper()+" Stopping Data collection on $80 events ");
				    getData = false;
				    startButton.setBackground(Color.green);
				    startButton.setText("Start");
				    hORv = false;
				    setupTheSwitchTree();
				    
				      setupTheSpectrumAnalyzer();
				    
				    displaySomeStatus("Time: "+timeStamper()+" Vert Band 1 Setup Complete ");
		        	publishMessage("Time: "+timeStamper()+" Vert Band 1 Setup Complete  ");
		        	horizButton.setBackground(Color.red);
		        	vertButton.setBackground(Color.green);
				    
			   }
			});
		
		///////////////////////////////////////////////////////////////
		   // Connect to the SA
		   ///////////////////////////////////////////////////////////////
		
		hpSAControlTest = new HPSAControlIP("203.0.113.5",5025);
	
		// Set classBugs statement
		HPSAControlIP.setClassBugs(false);
	
		
		displaySomeStatus("Time: "+timeStamper()+" Scope initializing complete ");
        publishMessage("Time: "+timeStamper()+" Scope initializing complete ");
        
        //////////////////////////////////////////
        // Attach to $80 events
        
        DataEvent event = new ClockEvent(128);

		// Clock event 128 is the one shown as $80 in the status text. The same event object feeds
		// update through edItem and also triggers the M:TOR109 reading job below.
		EventDataItem edItem = new EventDataItem();
		edItem.add((ClockEvent) event, this);

		edItem.startObserving(new AcceleratorSource(), 0);
		
		//////////////////////////////
	    // Attach to TOR
	    /////////////////////////////
	
		// setup a reading job

		// item
		AcceleratorDevicesItem ritem = new AcceleratorDevicesItem();
		// The reading job passes each M:TOR109 value through DelegatingCallbackDisposition to
		// reading, which stores it in tor109value.
		ritem.addDevice(new AcceleratorDevice("M:TOR109"));
		
		// source 
		DataSource rfrom = new AcceleratorSource();

		// control
		DaqJobControl rcontrol = new DaqJobControl();

		// to
		DataSource rto = new DelegatingCallbackDisposition(this);

		// start the job

		readingJob = new DaqJob(rfrom, rto, ritem, event, user, rcontrol);

		// A failure here only shows a status message. tor109value then stays 0, so every later fit
		// is skipped.
		try {
			
			readingJob.start();

			readingJob.waitForSetup();
			

		} catch (Exception ex) {
			displaySomeStatus("Time: "+timeStamper()+" Failure in starting reading job ");
		}
		
      //////////////////////////////////////////
      //   Attach to setting job for D:HCOOLT and D:VCOOLT
      //////////////////////////////////////////
		
		coolItem = new AcceleratorDevicesItem();   
		
		// Both devices start with a -1.0 setting. getScopeData sets new values on the entries of
		// vecDevices and then writes coolItem, so the two must refer to the same device objects.
		coolItem.addDevice(new DelegatingAcceleratorDevice(devices[0],13, 0, 0, new SettingHolder(new Double(-1.0)), this));
		coolItem.addDevice(new DelegatingAcceleratorDevice(devices[1],13, 0, 0, new SettingHolder(new Double(-1.0)), this));
		// Setup settings job
		vecDevices = coolItem.getDevices();
	
		// from
		DataSource coolfrom = new UserSettingSource();
		
		// control
		DaqJobControl coolcontrol = new DaqJobControl();
		
        // event
		
		OnceImmediateEvent coolevent = new OnceImmediateEvent();
		
		// This cooling-time job is only built here; getScopeData builds and runs a fresh one for
		// each write.
		AcceleratorDisposition coolto = new AcceleratorDisposition();
		coolto.enableSettings(true);
		
		// create the job
		
		coolJob = new DaqJob(coolfrom, coolto, coolItem, coolevent, user,
				coolcontrol);
		
		//////////////////////////////////////////
     	//   Attach to setting job for state control
     	//////////////////////////////////////////
		
		AcceleratorDevicesItem stateItem = new AcceleratorDevicesItem();

		// the devices
		stateItem.addDevice(new DelegatingAcceleratorDevice("V:PSA1ST", 13, 0,
				0, new SettingHolder(new Double(7.0)), this));
		

		// from
		DataSource sfrom = new UserSettingSource();
		
		// control
		DaqJobControl scontrol = new DaqJobControl();
		
		// event
		OnceImmediateEvent sevent = new OnceImmediateEvent();
		AcceleratorDisposition sto = new AcceleratorDisposition();
		sto.enableSettings(true);

		// Sets V:PSA1ST to 7.0 once and blocks init until the job completes and stops; close later
		// sets the same device to 1.0.
		DaqJob stateJob = new DaqJob(sfrom, sto, stateItem, sevent, user,
				scontrol);

		try {
			System.out.println("Starting setting job");
			stateJob.start();
			System.out.println("Waiting for setting job setup");
			stateJob.waitForSetup();
		
			stateJob.waitForCompletion();
			stateJob.stop();

		} catch (Exception exc) {
			System.out.println("Exception performing setting job" +exc.getMessage());
		}

	}
	

	/**
      * Description:  Call this routine to fetch data out of the HP SA
      */
	public void getScopeData() {
		
	
		
		// Clearing first means a failed fetch leaves null. The null check below then skips
		// fitting, writing and plotting, and only the status message follows.
		scaledWaveformDataPoints = null;
		
		//////////////////////////////////////////
     	// Acquire the SA data
     	/////////////////////////////////////////
		
		scaledWaveformDataPoints = hpSAControlTest.hpSAGetSweepWaveform(0);
	
		if (scaledWaveformDataPoints != null) {		
			
			// fitCoolingTime fills powerFit and powerFitError, which the device write and both
			// plot branches read.
			fitCoolingTime();
			//////////////////////////////////////////
	     	//   Attach to setting job for cooling time
	     	//////////////////////////////////////////
			
			
			try {
				
				// The active plane gets the cooling time, powerFit[2], and the other device gets
				// -1.0. For example, in horizontal mode with a fitted ctime of 2.5, D:HCOOLT
				// becomes 2.5 and D:VCOOLT -1.0.
				if (hORv) {
				((AcceleratorDevice) vecDevices.get(0)).setting(new SettingHolder(new Double(powerFit[2])));
				((AcceleratorDevice) vecDevices.get(1)).setting(new SettingHolder(new Double(-1.0)));
				} else {
					((AcceleratorDevice) vecDevices.get(1)).setting(new SettingHolder(new Double(powerFit[2])));
					((AcceleratorDevice) vecDevices.get(0)).setting(new SettingHolder(new Double(-1.0)));
				}
		
				// from
				DataSource coolfrom = new UserSettingSource();
				
				// control
				DaqJobControl coolcontrol = new DaqJobControl();
				
		        // event
				
				OnceImmediateEvent coolevent = new OnceImmediateEvent();
				
				AcceleratorDisposition coolto = new AcceleratorDisposition();
				coolto.enableSettings(true);
				
				// create the job
				
				coolJob = new DaqJob(coolfrom, coolto, coolItem, coolevent, user,
						coolcontrol);			
				
				// The setting is written synchronously inside the clock callback. Any failure is
				// printed, and plotting still goes ahead.
				coolJob.start();
				coolJob.waitForCompletion();
				coolJob.stop();
				
			} catch(Exception e) {
				e.printStackTrace();
			}
			
			// The first plotted sweep builds the chart and replaces graphPanel; later sweeps only
			// rewrite the y values of the existing series.
			if (didIt == false) {
			
  			String yAxisLabel = new String("dBm");
  			String xAxisLabel = new String("Time (sec)");
  			
  			series1 = new XYSeries("Debuncher Longitudinal Power Spectrum");
  			series2 = new XYSeries("Fit result");
  			
  		
  			// Only every tenth sample is plotted: a 401-row sweep gives rows 0, 10, ..., 400, that
  			// is 41 points per series.
  			for (int i=0; i < scaledWaveformDataPoints.length; i=i+10) {
  				 series1.add(scaledWaveformDataPoints[i][0],scaledWaveformDataPoints[i][1]);
  				 // The fitted curve is evaluated in linear units at each plotted time and mapped
  				 // back onto the trace's dBm axis. The 1e-9 factor cancels the +9 in the exponent
  				 // applied in fitCoolingTime.
  				 double fitValue =  4.3429*Math.log((powerFit[0]+ powerFit[1]*Math.exp(-scaledWaveformDataPoints[i][0]/powerFit[2]))*Math.pow(10,-9));
  				 series2.add(scaledWaveformDataPoints[i][0],fitValue);
  				  
  			}
  			
  			// Clearing first keeps the static collection holding only these two series.
  			data.removeAllSeries();
  			
  			data.addSeries(series1);	
  			data.addSeries(series2);
  			
  			gpchart = ChartFactory.createXYLineChart("HP SA Data Trace",xAxisLabel,
  					yAxisLabel, data, PlotOrientation.VERTICAL, true, true,false);
  			
  			graphPanel = new ChartPanel(gpchart);
  	        XYPlot thePLot = gpchart.getXYPlot();
  	   
  	        // Fixed y range from -100 to -70 dBm; readings outside it fall off the plot.
  	        thePLot.getRangeAxis().setUpperBound(-70);
  	        thePLot.getRangeAxis().setLowerBound(-100);
  	        
  	        graphPanel.setPreferredSize(new Dimension(750, 500));


  			// The content pane is rebuilt because graphPanel now refers to a new component, and
  			// the old placeholder was the one in the layout.
  			getContentPane().removeAll();
  			getContentPane().add(buttonPanel);
  			getContentPane().add(graphPanel);
  			setVisible(true);
  			pack();
      
			didIt = true;
  		} else {
  			
  			for (int i=0; i < scaledWaveformDataPoints.length; i=i+10) {
  				
  				// Item i/10 is the one added for sample i on the first pass; for example, sample
  				// 30 updates item 3. Only y values change, and x values stay those of the first
  				// sweep.
  				series1.update(i/10,new Double(scaledWaveformDataPoints[i][1]));
  				  double fitValue =  4.3429*Math.log((powerFit[0]+ powerFit[1]*Math.exp(-scaledWaveformDataPoints[i][0]/powerFit[2]))*Math.pow(10,-9));
  				  series2.update(i/10,new Double(fitValue));
  				
  			}
  			
			Date d = new Date();
			
			
			XYPlot thePlot = gpchart.getXYPlot();
			// Annotations are cleared and redrawn on each sweep, so only the latest cooling time
			// and M:TOR109 value show. They sit in data coordinates at 1.5 s / -80 dBm and 0.5 s /
			// -85 dBm. The first plotted sweep gets none.
			thePlot.clearAnnotations();
			String annotate = "Cooling Time: "+ powerFit[2]+" +/- "+powerFitError[2];
			  XYAnnotation textAnnotation = new XYTextAnnotation(annotate, 1.5, -80.0);
			  thePlot.addAnnotation(textAnnotation);
			  annotate = "M:TOR109 "+tor109value;
			  textAnnotation = new XYTextAnnotation(annotate, 0.5, -85.0);
			  thePlot.addAnnotation(textAnnotation);
  			System.gc();
  		}
		}
		
		displaySomeStatus("Time: "+timeStamper()+" Scope data fetched ");
		publishMessage("Time: "+timeStamper()+" Scope data fetched ");	
		
		
	} // end getScopeData
	
	
	//////////////////////////////////////////////
	//  Method to do the application lauch
	//////////////////////////////////////////////
	   public static void main(String[] args) {

	        // The frame is built before the AIDA objects exist; fitCoolingTime relies on af, dpsf
	        // and fitFunc, which are created below after the constructor returns.
	        ApplicationManager.init(args);
		    CoolingTimeApp instance = new CoolingTimeApp();
			af = IAnalysisFactory.create();
		    aTree = af.createTreeFactory().create();
	
	        dpsf = af.createDataPointSetFactory(aTree);
	        
	  	  // Three-parameter model Noise + Emit*exp(-x/ctime). The order Noise, Emit, ctime is the
	  	  // order of startParams and of powerFit.
	  	  fitFunc = af.createFunctionFactory(aTree).createFunctionFromScript(
	              "initial values", 1, "Noise+Emit*exp(-x[0]/ctime)",
	              "Noise,Emit,ctime", "cooling fit");
	        
	     
	   }
	   
	   ////////////////////////////////////////////
		//  Small routine to get the time and date
	    ////////////////////////////////////////////
		public static String timeStamper() {
	  	  // Formats the current time in the default locale's date-time style; it prefixes the
	  	  // status and log messages.
	  	  Date date = new Date();
	  	  DateFormat df = DateFormat.getDateTimeInstance();
	  	  String timeStr = df.format(date);
	  	  return timeStr;
	  	     }
		
		////////////////////////////////////////////
		//  Function to print a status message
	    ////////////////////////////////////////////
		public static void displaySomeStatus(String message) {
			 // Throws if called before init has assigned statusbar.
			 statusbar.setText(message);
		}
		////////////////////////////////////////////
		//  Function to output text to message viewer
	    ////////////////////////////////////////////
		public static void publishMessage(String message) {
			 MessageViewer.publish(message);
		}
		
		/////////////////////////////////////////////////
		//  Method to convert from log power to actual numbers and do the a fitting to get the cooling time
		/////////////////////////////////////////////////
		public void fitCoolingTime() {
			
			// The fit needs M:TOR109 above 1. Otherwise both arrays become three zeros, so the
			// device write sends 0 as the cooling time.
			if (tor109value > 1) {
			
			final int npoints = scaledWaveformDataPoints.length;
			
			final double[] linearScale = new double[npoints];

			// Converts each dBm sample to a linear value, 10^(dBm/10 + 9). For example, -90 dBm
			// gives 10^0 = 1 and -80 dBm gives 10.
			for (int i = 0; i < npoints; i++) {
				// convert from log power to power (arbitrary/volts)
				linearScale[i] = Math.pow(10,(((scaledWaveformDataPoints[i][1])/10)+9)); 

			}

			final String title = "Transverse Sideband Power vs time";
			
			

			// Two-dimensional point set: coordinate 0 is time and coordinate 1 is the linear
			// power.
			IDataPointSet dataPointSet = dpsf.create(title, title, 2);
			
			int goodPoint = 0;
			IDataPoint dp = null;

			for (int i = 0; i < npoints; i++) {
				// Keeps only samples later than fitAfterTime. goodPoint indexes the point just
				// appended, so the set stays dense. With fitAfterTime 0.4, a sample at 0.3 s is
				// skipped and one at 0.5 s is kept.
				if(scaledWaveformDataPoints[i][0] > fitAfterTime) {
				dataPointSet.addPoint();
				dp = dataPointSet.point(goodPoint);
				dp.coordinate(0).setValue(scaledWaveformDataPoints[i][0]);
				dp.coordinate(1).setValue(linearScale[i]);
				// Every kept point carries the same symmetric y error of 0.0025, so the chi-square
				// fit weights all points equally.
				dp.coordinate(1).setErrorPlus(0.0025);
				dp.coordinate(1).setErrorMinus(0.0025);
				goodPoint++;
				}
			}
			
			System.out.println("using default implementation");
			// A new chi-square fitter using the default implementation is created for each sweep.
			IFitter fitter2 = af.createFitFactory().createFitter("Chi2", "");
			
		    // Starting guesses are reset before every fit (Noise 1, Emit 10, ctime 0.1), so each
		    // sweep is fitted independently of the previous result.
		    double[] startParams = {1,10,0.100};

			fitFunc.setParameters(startParams);
					   
			IFitResult result = fitter2.fit(dataPointSet, fitFunc);
			
			powerFit = result.fittedParameters();
			powerFitError = result.errors(); 
			
			} else {
				powerFit =  new double[3];
				powerFit[0]=0;
				powerFit[1]=0;
				powerFit[2]=0;
				
				powerFitError = new double[3];
				powerFitError[0]=0;
				powerFitError[1]=0;
				powerFitError[2]=0;
			}
			
			
			
			
		}
		
		
		
	
		
		///////////////////////////////////////////////////////////////
	    // Method to process observed 0x80 data daq events
	    ///////////////////////////////////////////////////////////////
		@Override
		public void update(DataEvent request, DataEvent reply) {
			
			 System.out.println("into event observer update");
		     try
			        {
			           // Clock events drive acquisition only while getData is set; iCall counts
			           // the sweeps requested.
			           if ( reply instanceof ClockEvent )
			           {
			            	  
			               int eventNumber =
			                  ( ( ClockEvent )reply ).getClockEventNumber();
			               
			              
			               displaySomeStatus("Time: "+timeStamper()+"Saw clock event $"+
			        				   Integer.toHexString(eventNumber).toUpperCase());
			        	       publishMessage("Time: "+timeStamper()+"Saw clock event $"+
			        			   Integer.toHexString(eventNumber).toUpperCase());
			        	       
			               if (getData) {
			            	   getScopeData();
			            	   iCall++;
			               }
			               
			           }  // end if it's a clock event
			           else if ( reply instanceof StateEvent )
			            {
			               // State events are only reported and change no state.
			               StateEvent event = ( StateEvent )reply;
			               int stateNumber = event.state();
			               
			               displaySomeStatus("Time: "+timeStamper()+"Saw state event "+stateNumber+ " "
			               +event.description().trim());
			               publishMessage("Time: "+timeStamper()+"Saw state event "+stateNumber+ " "
			               +event.description().trim());
			                  
			            }  // end if it's a state event
			         
			           
			        }
		     
		     catch(Exception exp) {
		    	 // Any exception from the sweep handling is printed and swallowed here.
		    	 exp.printStackTrace();
		    	 
		     }
			
		}
		
		/////////////////////////////////////////////////////////
	    // Method to setup the switch tree
	    /////////////////////////////////////////////////////////
		
		public void setupTheSwitchTree() {

			// the source
			
			UserSettingSource source = new UserSettingSource();
			
			// setup event/source/item
			
			DataEvent event = new OnceImmediateEvent();

			// One-shot settings for three devices: A:S41SB3 to 2.0, D:S6D117 to 3.0 for horizontal
			// or 4.0 for vertical, and A:S8A115 to 3.0.
			AcceleratorDevicesItem ritem = new AcceleratorDevicesItem();
			ritem.addDevice(new DelegatingAcceleratorDevice("A:S41SB3",13, 0, 0, new SettingHolder(new Double(2.0)), this));
			if(hORv) {
			   ritem.addDevice(new DelegatingAcceleratorDevice("D:S6D117",13, 0, 0, new SettingHolder(new Double(3.0)), this));
			} else {
				ritem.addDevice(new DelegatingAcceleratorDevice("D:S6D117",13, 0, 0, new SettingHolder(new Double(4.0)), this));
			}
			
			ritem.addDevice(new DelegatingAcceleratorDevice("A:S8A115",13, 0, 0, new SettingHolder(new Double(3.0)), this));


			// source 
			DataSource rfrom = new UserSettingSource();

			// control
			DaqJobControl rcontrol = new DaqJobControl();

			// to
			DataSource rto = new AcceleratorDisposition();
			((AcceleratorDisposition)rto).enableSettings(true);

			// start the job
		    DaqJob settingJob = new DaqJob( rfrom, rto, ritem, event, user, rcontrol);
		    
			

			try {
				// Each if (classBugs) covers only the println that follows it. start,
				// waitForSetup, waitForCompletion and stop always run, in that order.
				if (classBugs) 
					System.out.println("Starting setting job");

				settingJob.start();
				
				if (classBugs)
					 System.out.println("Wait for setup");
					settingJob.waitForSetup();
					
				    if (classBugs)
					 System.out.println("Wait for completion");	
					settingJob.waitForCompletion();
					
					if (classBugs) 
					 System.out.println("Stopping setting job");			
					settingJob.stop();

			} catch (Exception ex) {
				// An exception from any of those steps lands here and is only shown on the status
				// bar.
				displaySomeStatus("Time: "+timeStamper()+" Failure in starting switch tree settings job ");
			}
			
			
		
			
			
		}
		
		/////////////////////////////////////////////////////////
	    // Method to setup the spectrum analyzer
	    /////////////////////////////////////////////////////////
		
		public void setupTheSpectrumAnalyzer() {
			
			// Commands are sent one at a time in this order; the center frequency depends on hORv,
			// so the plane flag must be set before this runs.
			String setCommand;
			
			   // setup SA
			
			   // set center frequency
			
			   setCommand = "FREQ:CENT 4.3220162 GHZ";
	
			   if (!hORv) setCommand = "FREQ:CENT 4.3220040 GHZ";
			   
				 hpSAControlTest.hpSASendScopeCommand(setCommand);
				 
				 // set span
				 setCommand = "FREQ:SPAN 0 HZ";
				 // Zero span makes the analyzer sweep over time at the center frequency, which is
				 // why the trace's x values are seconds.
				 hpSAControlTest.hpSASendScopeCommand(setCommand);
				 
				 // set RBW to 51 kHz
				 setCommand = "BAND 51 KHZ";
				 hpSAControlTest.hpSASendScopeCommand(setCommand);
				 
				 // set VBW to 10 Hz
				 setCommand = "BAND:VID 10 HZ";
				 hpSAControlTest.hpSASendScopeCommand(setCommand);
				 
				 // set trigger to EXT2
				 setCommand = "TRIG:SOURCE EXT2";
				 hpSAControlTest.hpSASendScopeCommand(setCommand);
				 
				 // turn off averaging
				 setCommand = "AVER OFF";
				 
				 hpSAControlTest.hpSASendScopeCommand(setCommand);
				 
				 String sTime = JOptionPane.showInputDialog("Sweep Time?");
				 	
				 // The typed text is inserted as is, with the unit fixed to seconds.
				 setCommand = "SWEEP:TIME "+sTime+" s";
				 hpSAControlTest.hpSASendScopeCommand(setCommand);
				 
				 sTime = JOptionPane.showInputDialog("Fit after time?");
				 	
				 // Double.parseDouble throws on text that is not a number, so fitAfterTime changes
				 // only when the reply parses.
				 fitAfterTime = Double.parseDouble(sTime);
				 
				 
		}

		@Override
		public void settingComplete(WhatDaq device, int element, int error,
				Date timestamp, CollectionContext context) {
			// Reports the AcnetError text for a failed setting from any job whose devices use this
			// object as callback.
			if (error != 0) {
				System.out.println(new Date() + ": setting failed " + AcnetError.getText(error));
			} else System.out.println("setting worked");
			
		}

		@Override
		public void reading(WhatDaq device, int element, int error,
				Date timestamp, CollectionContext context, double reading) {
			// Failed readings are ignored, so tor109value keeps its last good value.
			if (error != 0) {
			} else {
				tor109value = reading;
				System.out.println(device.getDeviceName()+" = "+reading);
				
			}
			
			
		}
		
		public void close()
        {
          // Guard so that the shutdown setting is sent once. closed becomes 1 only after the
          // V:PSA1ST job stops without an exception, so a failed attempt can be repeated by a
          // later call.
          if(closed == 1)
            {
             return;
            }
          
        	System.out.println("Into Finalize!");

			AcceleratorDevicesItem stateItem = new AcceleratorDevicesItem();

			// the devices
			stateItem.addDevice(new DelegatingAcceleratorDevice("V:PSA1ST", 13, 0,
					0, new SettingHolder(new Double(1.0)), this));
			

			// from
			DataSource sfrom = new UserSettingSource();
			
			// control
			DaqJobControl scontrol = new DaqJobControl();
			
			// event
			OnceImmediateEvent sevent = new OnceImmediateEvent();
			
			// to
			AcceleratorDisposition sto = new AcceleratorDisposition();

			sto.enableSettings(true);
			
			// This job uses the DaqUser from the DAE support rather than the user field.
			DaqUser sUser = ( DaqUser )ApplicationManager.getDaeSupport().getDaqUser();

			DaqJob stateJob = new DaqJob(sfrom, sto, stateItem, sevent, sUser,
					scontrol);

			try {
				System.out.println("Starting setting job");
				stateJob.start();
				System.out.println("Waiting for setting job setup");
				stateJob.waitForSetup();
			
				stateJob.waitForCompletion();
				stateJob.stop();
				
				
				closed = 1;

			} catch (Exception exc) {
				System.out.println("Exception performing setting job" +exc.getMessage());
			}
			
			
			// Finally, do the base class close to get any housekeeping done
            try
            {
               // Any Throwable from the base class close is swallowed.
               super.close();
            }
            catch(Throwable t)
            {
           
            }
         }
		
		protected void safeClose()
        {
		  System.out.println("into safeClose");
          // Runs close only if the shutdown setting has not yet completed, then always calls the
          // base safeClose.
          if(closed != 1)
           {
            close();
           }
          super.safeClose();
        
         }
		
	   
}
