/*
 * Runs a Swing window that fetches a spectrum-analyzer sweep on every clock event 128 ($80) while
 * acquisition is on, reduces the sweep to power-weighted spectrum statistics, plots it and
 * publishes the results. init wires everything up: an observer for the clock event, a knob-setting
 * job for nine result devices, a reading job, a client-logging job and a one-shot write of
 * V:PSA1ST. Control then flows from update to getScopeData to calculateLongitudinalStatistics.
 * After that, update pushes settingValue through the setting job and queues the raw trace for
 * logging. The static flags getData, firstTime and didIt carry the running, first-start and
 * chart-built state between the button actions and the callbacks. close writes V:PSA1ST back once
 * before the frame shuts.
 */
package gov.velvetro.controls.applications.BunchRotation;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.AcnetErrorCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.ClientLoggingDisposition;
import gov.velvetro.controls.daq.datasource.ClientLoggingSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DefaultDataEvent;
import gov.velvetro.controls.daq.events.KnobSettingEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.events.StateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.ClientLoggingItem;
import gov.velvetro.controls.daq.items.DelegatingAcceleratorDevice;
import gov.velvetro.controls.daq.items.EventDataItem;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.clients.pbarsa.HPSAControlIP;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.dialogs.MessageViewer;
import gov.velvetro.controls.framework.helpers.ControlsWidget;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;
import java.net.InetAddress;
import java.text.DateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Serves as the observer and callback target for the jobs and devices it creates, so clock events,
 * setting completions, readings and error codes all arrive on this one object.
 */
public class BunchRotation extends JControlsFrame implements DataEventObserver,SettingCompleteCallback,ReadingCallback,AcnetErrorCallback {
	private static final long serialVersionUID = 1L;

	/**
	 * User from ApplicationManager.getDaqUser(true), used by the reading job, the switch-tree
	 * setting job and the processSettings call in update.
	 */
	DaqUser user;
	HPSAControlIP hpSAControlTest;
	/**
	 * Latest sweep as [point][0] = frequency in MHz (the plot's x label) and [point][1] = power in
	 * dBm. It is null when the last fetch failed, which makes getScopeData and update skip all
	 * further work.
	 */
	private double[][] scaledWaveformDataPoints = null;	
	/**
	 * Power-weighted mean of the sweep frequencies, converted to Hz and divided by harmonicNumber.
	 */
	private double centerFrequency;
	private double sigmaFrequency;
    private double frequencyWidth;
    private double fr68;
    private double frm5;
    private double tailPower;
    private double acceptedPower; 
    private double totalPower;
    /**
     * Sweep frequency of point 500 divided by 590018 Hz, rounded to the nearest integer; every
     * per-harmonic frequency in the statistics uses it as divisor.
     */
    private int harmonicNumber;
    /**
     * Acceptance window edges in MHz on the sweep axis, proportional to harmonicNumber; for
     * harmonic 7247 they come to about 4275.687 and 4276.034 MHz.
     */
    private double lowFreq;
    private double highFreq;
    private double skewFrequency;
    /**
     * Index of the last point whose cumulative power fraction is below 0.16; this and the next
     * three default to the sweep ends when no point qualifies.
     */
    private int bin16;
    private int bin84;
    private int bin025;
    private int bin975;
    /**
     * Becomes 1 only after close has written V:PSA1ST successfully, so close and safeClose do not
     * repeat that write.
     */
    private int closed;
	
	JPanel buttonPanel = new JPanel();
	JPanel graphPanel = new JPanel();
	JPanel scopePanel = new JPanel();
	public static ControlsWidget statusbar;
	/**
	 * True once the chart has been built; later sweeps refill the existing series instead of
	 * building a new chart. The flag is static, so all instances share it.
	 */
	static boolean didIt = false;
	/**
	 * Run/Stop switch checked by update on each clock event; Stop only clears it, and the jobs
	 * keep running.
	 */
	static boolean getData = false;
	/**
	 * Guards the one-time start of settingsJob and the analyzer setup in RunAction; it stays true
	 * if that start throws, so the next Run retries.
	 */
	static boolean firstTime = true;
	/**
	 * Gates the progress printing in setupTheSwitchTree.
	 */
	static boolean classBugs = true;
	
	private static ControlsWidget stopWidget;
	private static ControlsWidget runWidget;
	
	protected TimeSeries cfSeries;
	protected TimeSeries fwSeries;
	protected TimeSeries frSeries;
	protected TimeSeries esSeries;
	protected TimeSeries iwSeries;
	protected TimeSeries ipSeries;
	
	protected TimeSeriesCollection dataFrequency;
	protected ChartPanel panel;
	protected JFreeChart chart;
	protected XYPlot plotFrequency;
	
	/**
	 * Spectrum trace, shown with three vertical-marker series (acceptance window, mean, 68%
	 * bounds); all four live in data and are reused across sweeps once didIt is set.
	 */
	private static XYSeries series1;
	private static XYSeries seriesAcceptance;
	private static XYSeries seriesCenter;
	private static XYSeries series68;
	private static XYSeriesCollection data = new XYSeriesCollection();
	
	private static JFreeChart gpchart;
	/**
	 * The array order fixes which statistic each device receives, because getScopeData fills
	 * settingValue by index and update hands settingValue[jj] to the jj-th WhatDaq.
	 */
	static String[] devices = new String[] {
		"D:BRMEAN",
		"D:BRRMS", 
		"D:BRWD95",
		"D:BRWD68",
		"D:BRWDM5",
		"D:BRTLPR",
		"D:BRSKEW",
		"D:BRACPR",
		"D:BRTOTP"
	};
	
	/**
	 * One value per entry of devices, rewritten by getScopeData from the latest statistics.
	 */
	double [] settingValue;
	UserSettingSource source = null;
    DataSource disposition;
    AcceleratorDevicesItem item;
    OnceImmediateEvent event;
    KnobSettingEvent ksEvent = null;
    DaqUser settingsUser;
    /**
     * Knob-setting job for the nine devices; it is started on the first Run, and from then on
     * update sends values through it with processSettings.
     */
    DaqJob settingsJob;
    DaqJob readingJob;
    DaqJobControl control;
    AcceleratorDisposition to;
   
    DaqUser cUser;
	DataSource cFrom;
	ClientLoggingDisposition cTo;
	/**
	 * Client-logging item on the EStats disposition; update queues each fetched sweep into it.
	 */
	ClientLoggingItem cItem;
	DataEvent cEvent;
	DaqJobControl cControl;
	DaqJob cJob;
	
	/**
	 * Counts clock events whose scope fetch returned data.
	 */
	int iCall = 0;
 
	/**
	 * All setup happens in init; the frame becomes visible partway through it, before any job is
	 * started.
	 */
	public BunchRotation()
	{
		init();
	}
	
	void init() {
		System.out.println("Into BunchRotation?");
 		try {
 			System.out.println(InetAddress.getLocalHost().getHostName());
 		}
 		catch (Exception e) {
 			
 		}
		closed = 0;
		user = (DaqUser)ApplicationManager.getDaqUser(true);
		JButton startButton = new JButton("Start");
		startButton.setBackground(Color.blue);
		// statusbar must be assigned before the first displaySomeStatus call, which dereferences
		// it.
		statusbar = getWidget("Status");
		displaySomeStatus("Time: "+ timeStamper()+" Initializing program ");
		publishMessage("Time: "+ timeStamper()+" Initializing program ");
		getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.PAGE_AXIS)); 		
		stopWidget = getWidget("Stop");
		runWidget = getWidget("Run");
		
		runWidget.setEnabled(true);
		
		// StopAction only clears getData and flips the widgets; observers and jobs stay active, so
		// clock events are still reported in the status bar.
		getActionMap().put("StopAction", new AbstractAction ()
        {
			private static final long serialVersionUID = 1L;

			public void actionPerformed (ActionEvent e)
            {
                getData = false;
                stopWidget.setEnabled(false);
                runWidget.setEnabled(true);
                displaySomeStatus("Time: "+ timeStamper()+" Data acquisition stopped ");
                publishMessage("Time: "+ timeStamper()+"Data acquisition stopped ");
            }
        });
		getActionMap().put("RunAction", new AbstractAction ()
        {
			private static final long serialVersionUID = 1L;

			public void actionPerformed (ActionEvent e)
            {
                getData = true;
                stopWidget.setEnabled(true);
                runWidget.setEnabled(false);
    			displaySomeStatus("Time: "+ timeStamper()+" Starting Data collection on $80 events ");
    			publishMessage("Time: "+ timeStamper()+" Starting Data collection on $80 events ");
    			// The settings job is started and the analyzer configured only on the first
    			// successful Run; firstTime is cleared before the scope setup, so a -1 from that
    			// setup does not cause a retry.
    			if (firstTime) {
        			try {
            			settingsJob.start();
                        settingsJob.waitForSetup();
                        firstTime = false;
                        initializePbarHPSABunchRotationScope();
                    }
                    catch(Exception exc) {
                        // Any exception here returns the widgets to the stopped state and leaves
                        // firstTime true.
                        System.out.println("Exception performing setting job"+exc.getMessage());
                        getData = false;
                        stopWidget.setEnabled(false);
                        runWidget.setEnabled(true);
                        displaySomeStatus("Time: "+ timeStamper()+" Settings jobs did not start, check connection ");
                        publishMessage("Time: "+ timeStamper()+" Settings jobs did not start, check connection ");
                    }
    			}
            }
        });

		// Placeholder panel; getScopeData replaces the content pane with the chart on the first
		// sweep.
		graphPanel.setPreferredSize(new java.awt.Dimension(750, 500));
		getContentPane().add(graphPanel);
		setVisible(true); 
		pack();
		startButton.addActionListener(
               new ActionListener() {

                   public void actionPerformed(ActionEvent e) {                   		
                	    displaySomeStatus("Time: "+ timeStamper()+" Starting Data collection on $80 events ");
            			publishMessage("Time: "+ timeStamper()+" Starting Data collection on $80 events ");
                   		getData = true;
                        try {
                        	System.out.println("Starting setting job");
                        	settingsJob.start();
                        	System.out.println("Waiting for setting job setup");
            	            settingsJob.waitForSetup();
            	            System.out.println("Waiting for setting job completion");
                        }
                        catch(Exception exc) {
                        	System.out.println("Exception performing setting job"+exc.getMessage());
                        }
                   }
               }
		);
		// Analyzer connection used by getScopeData and the setup commands.
		hpSAControlTest = new HPSAControlIP("203.0.113.5",5025);
		HPSAControlIP.setClassBugs(false);
		displaySomeStatus("Time: "+ timeStamper()+" Scope initializing complete ");
		publishMessage("Time: "+ timeStamper()+" Scope initializing complete ");
		// Clock event 128 drives both the observer registered here and the reading job built
		// below.
		DataEvent event = new ClockEvent(128);
		EventDataItem edItem = new EventDataItem();
		edItem.add((ClockEvent)event, this);
		edItem.startObserving(new AcceleratorSource(), 0L);
		
		ksEvent = new KnobSettingEvent(1000);
		
        item = new AcceleratorDevicesItem();
        // Each device starts with a -1 placeholder; the real values are written into the WhatDaqs
        // in update before each processSettings.
        for (int i = 0; i< devices.length;i++) {
        item.addDevice(new DelegatingAcceleratorDevice(devices[i],13,0,0,new SettingHolder(new Double(-1.)),this));	
        }
        settingValue = new double[devices.length];
        
        disposition = new UserSettingSource();
        control = new DaqJobControl();
        to = new AcceleratorDisposition();
        to.enableSettings(true);
 		settingsUser    = (DaqUser) ApplicationManager.getDaeSupport().getDaqUser();
		// Built but not started here; RunAction starts it.
		settingsJob = new DaqJob(disposition, to, item, ksEvent, settingsUser, control);
		
		// Reads M:TOR109 on the same clock event; readings arrive in reading, which only prints
		// them.
		AcceleratorDevicesItem ritem = new AcceleratorDevicesItem();
		ritem.addDevice(new AcceleratorDevice("M:TOR109"));
		
		DataSource rfrom = new AcceleratorSource();
		
		DaqJobControl rcontrol = new DaqJobControl();
		DelegatingCallbackDisposition rto = new DelegatingCallbackDisposition(this);
		
		readingJob = new DaqJob(rfrom, rto, ritem, event, user, rcontrol);
        try {
   			// A failure here is only reported in the status bar; init carries on and the frame
   			// stays usable.
   			readingJob.start();
            readingJob.waitForSetup();
		}
        catch (Exception ex) {
        	displaySomeStatus("Time: "+ timeStamper()+" Failure in starting reading job ");
		}
        
        try {
            cUser    = (DaqUser) ApplicationManager.getDaeSupport().getDaqUser();
        	cFrom = new ClientLoggingSource();
        	cTo = new ClientLoggingDisposition("EStats");
        	cItem = new ClientLoggingItem(true,this);
  			cEvent = new DefaultDataEvent();
  			cControl = new DaqJobControl();
   			new Date();
   			cJob = new DaqJob(cFrom, cTo, cItem, cEvent,cUser, cControl);
   			cJob.start();
   			cJob.waitForSetup();
        }
        catch (Exception ex) {
        	displaySomeStatus("Time: "+ timeStamper()+" Failure in starting client logging job ");
		}

        // Write initial v:psa1st value
        
        DaqUser	sUser    = (DaqUser) ApplicationManager.getDaeSupport().getDaqUser();
    	// One-shot write of 7 to V:PSA1ST, waited on to completion and stopped before init
    	// returns; close later writes 1 to the same device.
    	AcceleratorDevicesItem stateItem = new AcceleratorDevicesItem();
    	stateItem.addDevice(new DelegatingAcceleratorDevice("V:PSA1ST",13,0,0,new SettingHolder(new Double(7.)),this));	
    	DataSource sfrom = new UserSettingSource();
    	DaqJobControl scontrol = new DaqJobControl();
    	OnceImmediateEvent sevent = new OnceImmediateEvent();
     	AcceleratorDisposition sto = new AcceleratorDisposition();
     	sto.enableSettings(true);
    	DaqJob stateJob = new DaqJob(sfrom, sto, stateItem, sevent, sUser, scontrol);
    	try {
    		DaqJob.setClassBugs(true);
    		System.out.println("Setting State Device V:PSA1ST ");
    		stateJob.start();
        	System.out.println("Waiting for setting job setup");
            stateJob.waitForSetup();
            System.out.println("Waiting for setting job completion");
            stateJob.waitForCompletion();
            System.out.println("Waiting for setting job stop");
        	stateJob.stop();
         	System.out.println("Setting State Device V:PSA1ST job stopped");
        }
        catch(Exception exc) {
            System.out.println("Exception performing setting job"+exc.getMessage());
        }
       }
	/**
	 * Fetches trace 0, computes statistics, copies them into settingValue in devices order and
	 * redraws. A null trace leaves settingValue, the chart and the status unchanged, and update
	 * then returns before any setting or logging.
	 */
	public void getScopeData() {

		scaledWaveformDataPoints = null;
		scaledWaveformDataPoints = hpSAControlTest.hpSAGetSweepWaveform(0);	
		if (scaledWaveformDataPoints!= null) {
			calculateLongitudinalStatistics();
			settingValue[0] = centerFrequency;	
			settingValue[1] = sigmaFrequency;	
			settingValue[2] = frequencyWidth;	
			settingValue[3] = fr68;	
			settingValue[4] = frm5;	
			settingValue[5] = tailPower;	
			settingValue[6] = skewFrequency;	
			settingValue[7] = acceptedPower;	
			settingValue[8] = totalPower;

			// Fixed y-axis range in dBm; marker lines extend past it (by 40 dB on the first build,
			// 10 dB afterwards) so they always span the visible plot height.
			double lowerBound = -110.;
			double upperBound = -60.;

		// First sweep: build every series and the chart, then swap the content pane to show it.
		if (!didIt) {
			String xAxisLabel = new String("Frequency (MHz)");
			String yAxisLabel = new String("dBm");

			series1 = new XYSeries("Debuncher Longitudinal Power Spectrum");
			for (int i=0; i< scaledWaveformDataPoints.length; i++) {
            	series1.add(scaledWaveformDataPoints[i][0], scaledWaveformDataPoints[i][1]);   
				}
			seriesAcceptance = new XYSeries("Momentum Cooling Acceptance");
			seriesCenter = new XYSeries("Mean");
			series68 = new XYSeries("68% bounds");
            
			seriesAcceptance.add(lowFreq, lowerBound-40.);
			seriesAcceptance.add(lowFreq, upperBound+40.);
			seriesAcceptance.add(highFreq, upperBound+40.);
			seriesAcceptance.add(highFreq, lowerBound-40.);

			// Converts centerFrequency back to the MHz sweep axis: multiply by harmonicNumber,
			// then divide by 1e6.
			seriesCenter.add(centerFrequency*harmonicNumber/1000000., lowerBound-40.);
			seriesCenter.add(centerFrequency*harmonicNumber/1000000., upperBound+40.);
			
			System.out.println(bin16+" "+bin84+" "+scaledWaveformDataPoints[bin16][0]);
			// The 68% bounds use the sweep frequencies at bin16 and bin84 directly.
			series68.add(scaledWaveformDataPoints[bin16][0], lowerBound-40.); 
			series68.add(scaledWaveformDataPoints[bin16][0], upperBound+40.); 
			series68.add(scaledWaveformDataPoints[bin84][0], upperBound+40.); 
			series68.add(scaledWaveformDataPoints[bin84][0], lowerBound-40.); 
			data.removeAllSeries();
			data.addSeries(series1);
			data.addSeries(seriesAcceptance);
			data.addSeries(seriesCenter);
			data.addSeries(series68);
			gpchart = ChartFactory.createXYLineChart(
					"HP SA Data Trace",
					xAxisLabel, 
					yAxisLabel, 
					data,
					PlotOrientation.VERTICAL,
					true, 
					true, 
					false
			);
			
			// graphPanel is replaced, so the placeholder added in init is dropped by the removeAll
			// below.
			graphPanel = new ChartPanel(gpchart);

			XYPlot thePLot = gpchart.getXYPlot();
			thePLot.getRangeAxis().setUpperBound(upperBound);
			thePLot.getRangeAxis().setLowerBound(lowerBound);
			graphPanel.setPreferredSize(new java.awt.Dimension(750, 500));
			getContentPane().removeAll();
			getContentPane().add(graphPanel);
			getContentPane().add(scopePanel);

			setVisible(true); 
			pack();
            didIt = true;
		}
		else {
			// Later sweeps refill in place, passing notify=false so listeners are not triggered
			// for each point.
			seriesCenter.clear();
			series68.clear();
			seriesCenter.add(centerFrequency*harmonicNumber/1000000., lowerBound-10., false);
			seriesCenter.add(centerFrequency*harmonicNumber/1000000., upperBound+10., false);			
			System.out.println(bin16+" "+bin84+" "+scaledWaveformDataPoints[bin16][0]);
			series68.add(scaledWaveformDataPoints[bin16][0], lowerBound-10., false); 
			series68.add(scaledWaveformDataPoints[bin16][0], upperBound+10., false); 
			series68.add(scaledWaveformDataPoints[bin84][0], upperBound+10., false); 
			series68.add(scaledWaveformDataPoints[bin84][0], lowerBound-10., false); 
			series1.clear();
			// Starts at 1 because point 0 is kept for the final notifying add; an XYSeries built
			// with only a name keeps points sorted by x, so point 0 still ends up first.
			for (int i=1; i< scaledWaveformDataPoints.length; i++) {
				series1.add(scaledWaveformDataPoints[i][0], scaledWaveformDataPoints[i][1],false);   
				}			
			// the last add notifies listeners so the chart redraws once
			series1.add(scaledWaveformDataPoints[0][0], scaledWaveformDataPoints[0][1],true); 	
			System.gc();
			}
	    }	
		// Status is posted only when a trace was fetched.
		if (scaledWaveformDataPoints == null) return;
		displaySomeStatus("Time: "+ timeStamper()+" Scope data fetched ");
		publishMessage("Time: "+ timeStamper()+" Scope data fetched ");
		return;
	}

   	public static void main(String [] args)
	{
		ApplicationManager.init(args);
		new BunchRotation();
	}

	/**
	 * Formats the current time in the default locale's date-time style.
	 */
	public static String timeStamper()
	{
		Date date = new Date();

		return DateFormat.getDateTimeInstance().format(date);
	}

	/**
	 * Static, so it needs statusbar set by init first; an earlier call throws
	 * NullPointerException.
	 */
	public static void displaySomeStatus(String message)
	{
		statusbar.setText(message);
	}

	public static void publishMessage(String message)
	{
        MessageViewer.publish(message);
	}
	/**
	 * Sends a fixed sequence of analyzer commands, starting with a preset so the rest apply to a
	 * known state. It then runs the switch-tree setting and returns that method's 0 or -1.
	 */
	private int initializePbarHPSABunchRotationScope() {
		String setCommand;

		setCommand="SYST:PRES ";
		hpSAControlTest.hpSASendScopeCommand(setCommand);
		
		setCommand="DISP:WIND:TRAC:Y:RLEV -70 dBm";
		hpSAControlTest.hpSASendScopeCommand(setCommand);

		setCommand="SENS:POW:RF:ATT 0";
		hpSAControlTest.hpSASendScopeCommand(setCommand);
		
		// Center frequency in GHz; a sweep point at 4275.860446 MHz gives harmonicNumber 7247 in
		// calculateLongitudinalStatistics.
		double cfreq = 4.275860446;
		setCommand="FREQ:CENT "+cfreq+" GHZ";
		hpSAControlTest.hpSASendScopeCommand(setCommand);

		setCommand="FREQ:SPAN 700 KHZ";
		hpSAControlTest.hpSASendScopeCommand(setCommand);

		setCommand="BAND:VID 1 KHZ";
		hpSAControlTest.hpSASendScopeCommand(setCommand);
		
		setCommand="DISP:WIND:TRAC:Y:PDIV 5 DB";
		hpSAControlTest.hpSASendScopeCommand(setCommand);

		setCommand="SENS:AVER:COUNT 7";
		hpSAControlTest.hpSASendScopeCommand(setCommand);

		setCommand="SENS:AVER ON";
		hpSAControlTest.hpSASendScopeCommand(setCommand);

		setCommand="TRIG:SOUR EXT2";
		hpSAControlTest.hpSASendScopeCommand(setCommand);
		
		return setupTheSwitchTree();
	}
	/**
	 * Writes 2, 1 and 3 to A:S41SB3, D:S6D117 and A:S8A115 once, blocking until the job completes
	 * and stops. Returns 0 on success and -1 if any step throws.
	 */
	private int setupTheSwitchTree() {
		new UserSettingSource();
		DataEvent event = new OnceImmediateEvent();
	    AcceleratorDevicesItem ritem = new AcceleratorDevicesItem();
	    ritem.addDevice(new DelegatingAcceleratorDevice("A:S41SB3",13,0,0,new SettingHolder(new Double(2.)),this));	
	    ritem.addDevice(new DelegatingAcceleratorDevice("D:S6D117",13,0,0,new SettingHolder(new Double(1.)),this));	
	    ritem.addDevice(new DelegatingAcceleratorDevice("A:S8A115",13,0,0,new SettingHolder(new Double(3.)),this));	
	    
	    DataSource rfrom = new UserSettingSource();
	    DaqJobControl rcontrol = new DaqJobControl();
	   	DataSource rto = new AcceleratorDisposition();
	   	((AcceleratorDisposition)rto).enableSettings(true);
		
	   	DaqJob settingJob = new DaqJob(rfrom, rto, ritem, event, user, rcontrol);

        try {
            if(classBugs)System.out.println("Starting setting job");
            settingJob.start();
            if(classBugs)System.out.println("Wait for setup");
            settingJob.waitForSetup();
            if(classBugs)System.out.println("Wait for completion");
            settingJob.waitForCompletion();
            if(classBugs)System.out.println("Stopping setting job");
            settingJob.stop();
        }
        catch (Exception ex) {
            if(classBugs)System.out.println("Time: "+ timeStamper()+" Failure in starting switch tree settings job ");
            return -1;
        }	
       return 0;
	}

	/**
	 * Turns the dBm trace into linear power with 10^(dBm/10) and subtracts a per-bin noise floor.
	 * From that it derives the power-weighted mean, spread and skew, the percentile widths and the
	 * power fractions. Point 500 must exist, so sweeps need more than 500 points; the power sums
	 * skip point 0.
	 */
	public void calculateLongitudinalStatistics() {
		
		int npoints = scaledWaveformDataPoints.length;
  	    // Rounds to nearest: 1e6 * 4275.860446 / 590018 = 7247.0, giving 7247.
  	    harmonicNumber = (int)(0.5 + 1000000.*scaledWaveformDataPoints[500][0]/590018.);
  	    lowFreq = harmonicNumber*0.5899940965023633;
  	    highFreq = harmonicNumber*0.5900419034976367;
  	    System.out.println(harmonicNumber);
		double sumPower = 0.;
		double sumFreqPower = 0.;
		double binPower;
        double noisePower;
        double[] sumIntPower = new double[npoints];
        double[] frequency = new double[npoints];
        sumIntPower[0] = 0.;
        double minPower;
        // noise floor: smallest power summed over any 10 consecutive bins
        for(int i=0; i<10; i++) {
            binPower = Math.pow(10,(scaledWaveformDataPoints[i][1]/10.));
            sumPower += binPower;
     	}
        // Sliding window: after the first 10 bins, each step adds bin i and drops bin i-10,
        // keeping the smallest 10-bin sum seen.
        minPower = sumPower;
        for(int i=10; i<npoints; i++) {
            sumPower += Math.pow(10,(scaledWaveformDataPoints[i][1]/10.)) - Math.pow(10,(scaledWaveformDataPoints[i-10][1]/10.));
            if (sumPower < minPower) minPower = sumPower;
     	}
        // Per-bin noise estimate subtracted from every bin below; bins under the floor contribute
        // negative power.
        noisePower = minPower/10.;
        sumPower = 0.;

        // Per-harmonic frequency in Hz: MHz to Hz, then divided by harmonicNumber.
        for(int i=0; i<npoints; i++) frequency[i] = 1000000.*scaledWaveformDataPoints[i][0]/harmonicNumber;
	    for(int i=1; i<npoints; i++) {
            binPower = Math.pow(10,(scaledWaveformDataPoints[i][1]/10.)) - noisePower;
		    sumPower += binPower;
		    sumFreqPower += (frequency[i]*binPower);
            // Running noise-subtracted power with sumIntPower[0] = 0, used for the percentile
            // bins.
            sumIntPower[i] = sumIntPower[i-1] + binPower;
		    }
		centerFrequency = sumFreqPower/sumPower;

        double sumPower2 = 0.;
  
        for(int i=1; i<npoints; i++) {
           binPower = Math.pow(10,(scaledWaveformDataPoints[i][1]/10.)) - noisePower;
           sumPower2 += (Math.pow(frequency[i]-centerFrequency,2.)*binPower);
        }
        // Weighted standard deviation about the mean.
        sigmaFrequency = Math.sqrt(sumPower2/sumPower);

        double sumPower3 = 0.;
  
        for(int i=1; i<npoints; i++) {
           binPower = Math.pow(10,(scaledWaveformDataPoints[i][1]/10.)) - noisePower;
           sumPower3 += (Math.pow(frequency[i]-centerFrequency,3.)*binPower);
        }
        // Third weighted central moment divided by sigma cubed, a standardized skewness.
        skewFrequency = sumPower3/sumPower/Math.pow(sumPower2/sumPower,1.5);
        
        bin025 = 0;
        bin975 = npoints-1;
        bin16 = 0;
        bin84 = npoints-1;
        // Each index keeps the last point whose cumulative fraction is below its threshold; for
        // example, fractions 0.01, 0.1, 0.5, 0.9, 1.0 give bin025=0, bin16=1, bin84=2, bin975=3.
        for (int i=0; i<npoints; i++) {
        	if(sumIntPower[i]/sumPower < 0.025)bin025 = i;
        	if(sumIntPower[i]/sumPower < 0.975)bin975 = i;
        	if(sumIntPower[i]/sumPower < 0.160)bin16 = i;
        	if(sumIntPower[i]/sumPower < 0.840)bin84 = i;
        }
        // Widths in per-harmonic Hz: the 95% width runs from bin025 to bin975, the 68% width from
        // bin16 to bin84.
        frequencyWidth=frequency[bin975]-frequency[bin025];
        fr68=frequency[bin84]-frequency[bin16];
       double sumAccPower = 0.;
       // Window edges converted to the same per-harmonic Hz units as frequency[]; only points
       // strictly inside count toward acceptedPower.
       double lFreq = lowFreq*1000000/harmonicNumber;
       double hFreq = highFreq*1000000/harmonicNumber;
       for (int i=0; i<npoints; i++) 
		   if(frequency[i] > lFreq && frequency[i] < hFreq) {
	            binPower = Math.pow(10,(scaledWaveformDataPoints[i][1]/10.)) - noisePower;
			    sumAccPower += binPower;
       }
       acceptedPower = sumAccPower/sumPower;
		// Linear power sum scaled by 1e9.
		totalPower = sumPower*1.E9;
		tailPower = 0.;

       // The tail is points 200 through 300 inclusive, 101 points; dividing by sumPower*0.01
       // expresses it as a percentage of total power.
       for (int i=200; i<301; i++) tailPower += Math.pow(10,(scaledWaveformDataPoints[i][1]/10.))-noisePower;
       tailPower = tailPower/(sumPower*.01);
		return;
	}

	//  This allows a callback arrival to modify the displayed information
		public void update(DataEvent request, DataEvent reply)  {
			System.out.println("into event observer update");
			try {

				// Only ClockEvent and StateEvent replies are handled; other replies fall through
				// untouched.
				if (reply instanceof ClockEvent) {
					int eventNumber = ((ClockEvent)reply).getClockEventNumber();
					displaySomeStatus("Time: "+ timeStamper()+"Saw clock event $"+Integer.toHexString(eventNumber).toUpperCase());
					publishMessage("Time: "+ timeStamper()+"Saw clock event $"+Integer.toHexString(eventNumber).toUpperCase());
                    // The clock event is reported even when stopped; fetch, settings and logging
                    // run only while getData is true.
                    if(getData) {
			         // fetch the data
			          getScopeData();
			          if (scaledWaveformDataPoints == null) return;
			          ++iCall;
			          // set settings
			           try {
			            	// Relies on whatDaqs returning the devices in the order they were
			            	// added, so that jj matches the settingValue index.
			            	Vector<Serializable> whatDaqs = item.whatDaqs( 0, null, null );
			            	WhatDaq next = null;
			            	for(int jj=0; jj<whatDaqs.size(); jj++) {
			            		next = (WhatDaq) whatDaqs.elementAt(jj);
			            		next.settingData(new Double(settingValue[jj]));	
			            	}
			            	// Sends all nine values in one processSettings call on settingsJob,
			            	// which RunAction must already have started.
			            	user.processSettings(settingsJob,whatDaqs);
			            }
			            catch(Exception ex) {
			              	// A failed setting is reported, but the logging below still runs.
			              	ex.printStackTrace();
			            	displaySomeStatus("Time: "+ timeStamper()+" Setting failed? ");
			        		publishMessage("Time: "+ timeStamper()+" Setting failed? ");
			            }
			           try {
			        	   Date now = new Date();
			        	   // Logged layout: element 0 is the point count, [1] the first frequency,
			        	   // [2] the last frequency, and from [3] on the powers, so point i lands
			        	   // at element i+3.
			        	   cItem.queue("D:BRDISP",now,scaledWaveformDataPoints.length);
			        	   cItem.queue("D:BRDISP[1]",now,scaledWaveformDataPoints[0][0]);   
			        	   cItem.queue("D:BRDISP[2]",now,scaledWaveformDataPoints[scaledWaveformDataPoints.length-1][0]);   		
			        	   for(int i=0; i<scaledWaveformDataPoints.length;i++) {
			        		   String device = "D:BRDISP[" + (i+3) + "]";
			        		   cItem.queue(device, now, scaledWaveformDataPoints[i][1]);   
			        	   }
			           }
				       catch(Exception ex) {
				        	ex.printStackTrace();
				       }
                    }
				}
				else if (reply instanceof StateEvent) {
					StateEvent event = (StateEvent)reply;
					// State events are only reported, with their number and trimmed description.
					int stateNumber = event.state();
					displaySomeStatus("Time: "+ timeStamper()+"Saw state event "+stateNumber+" "+event.description().trim());
					publishMessage("Time: "+ timeStamper()+"Saw state event "+stateNumber+" "+event.description().trim());
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

 	    /*  SettingCompleteCallback method*/
	    public void settingComplete(WhatDaq device, int element, int error, Date timestamp, CollectionContext context){
	      // A nonzero error code is turned into text with AcnetError.getText; the result is only
	      // printed.
	      if(error!=0){
	        System.out.println(new Date()+ ": setting failed "+AcnetError.getText(error));
	      }else {
	        System.out.println("setting worked");
	      }
	    }

		/**
		 * Prints only error-free readings; nothing is stored.
		 */
		public void reading(WhatDaq device, int element, int error, Date timestamp, CollectionContext context, double reading) {
			if(error==0){
				System.out.println(device.getDeviceName()+" = "+reading);
			}
			
		}

		/**
		 * Prints the low 16 bits of a nonzero error code in hex; a zero code is ignored.
		 */
		@Override
		public void acnetError(Object obj, int error) {
			if(error != 0)System.out.println("BunchRotation, acnetError callback "+obj+", "+Integer.toHexString(error&0xffff));
			
		}
		/**
		 * Writes 1 to V:PSA1ST and blocks until the write completes, then closes the frame. closed
		 * is set only when the write succeeded, so a failed write is retried on the next close;
		 * super.close runs either way, and anything it throws is swallowed.
		 */
		public void close () {
			if (closed == 1) return;
			System.out.println("Into Finalize!");
			AcceleratorDevicesItem stateItem = new AcceleratorDevicesItem();
	    	stateItem.addDevice(new DelegatingAcceleratorDevice("V:PSA1ST",13,0,0,new SettingHolder(new Double(1.)),this));	
	    	DataSource sfrom = new UserSettingSource();
	    	DaqJobControl scontrol = new DaqJobControl();
	    	OnceImmediateEvent sevent = new OnceImmediateEvent();
	    	AcceleratorDisposition sto = new AcceleratorDisposition();
	    	sto.enableSettings(true);
		    DaqUser	sUser    = (DaqUser) ApplicationManager.getDaeSupport().getDaqUser();
	    	DaqJob stateJob = new DaqJob(sfrom, sto, stateItem, sevent, sUser, scontrol);

			try {
	    		System.out.println("Starting setting job");
                stateJob.start();
                System.out.println("Waiting for setting job setup");
  	            stateJob.waitForSetup();
	            stateJob.waitForCompletion();
	           	stateJob.stop();
	            closed = 1;
	       }
	        catch(Exception exc) {
	            System.out.println("Exception performing setting job"+exc.getMessage());
	        }
	        try {
			super.close();
	        } catch (Throwable e) {
		}
		}
		/**
		 * Runs close only if the V:PSA1ST write has not yet succeeded, then the parent's
		 * safeClose.
		 */
		protected void safeClose() {
			System.out.println("into safeClose");
			if (closed != 1) close();
			super.safeClose();
		}
		
	}
