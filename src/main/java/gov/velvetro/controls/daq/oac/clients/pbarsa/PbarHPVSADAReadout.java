/*
 * Reads accelerator setup devices, configures a vector signal analyzer with commands built from
 * those values, and on each 0x80 clock event pulls two FFT sweeps. From each sweep it derives the
 * center frequency, the RMS and 95% spreads and the summed power, plots both spectra to a PNG and
 * writes the results to output devices. The constructor starts a job on clock event 2 that keeps
 * reading D:DAVRST and D:DAUSER, and a one-shot job that fills saveSetupValues; it then calls
 * doHPVSASetup. reading() stores setup values by index, gates readout through getData, and reloads
 * everything through updateSettings when D:DAVRST reads 1.0. Static counters record how often
 * methods run, and classBugs turns on console tracing for all instances.
 */
package gov.velvetro.controls.daq.oac.clients.pbarsa;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.daq.consolidate.Monitor;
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
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.OpenAccessClientLog;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.util.Date;

import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Registered as observer of its own clock events and as the delegate of its job dispositions, so
 * update, reading and settingComplete all run on behalf of this object.
 */
public class PbarHPVSADAReadout implements DataEventObserver, SettingCompleteCallback, ReadingCallback
{
    /**
     * Static debug switch shared by every instance; when true, most methods print trace lines to
     * standard output.
     */
    static              boolean                         classBugs = false;
    
    // Statistics-gathering data values
    static              int                             numConstructor = 0;
    static              int                             numGetScopeData = 0;
    static              int                             numDoHPVSASetup = 0;
    static              int                             numTimeStamper = 0;
    static              int                             numCalculateLongitudinalStatistics = 0;
    static              int                             numUpdateSettings = 0;
    static              int                             numUpdate = 0;
    static              int                             numSettingComplete = 0;
    static              int                             numReading = 0;
    static              int                             numReportStatistics = 0;
    static              int                             numStub = 0;
    static              int                             numDownloadComplete = 0;
    static              int                             numActivation = 0;
    static              int                             numTermination = 0;
    static              int                             numPbarHPVSAReadoutdToaFFTSpectrumPNGFile = 0;
    static              int                             numIsClassBugs = 0;
    static              int                             numSetClassBugs = 0;

	// last80 = date/time of last $80 clock event: 
	static	            Date                            last80;
	                    OpenAccessClientLog             clientLog = null;
	                    boolean                         shutdownInProgress = false;
	                    OpenAccessClientReadingSettingData[]     clientData;
	                    DaqUser                         user;
	                    DaqJob                          setupJob;
	                    DaqJob                          allSetupJob;
	                    
	/**
	 * Static, so each constructor call replaces the controller that all instances use; every
	 * analyzer command and sweep request goes through it.
	 */
	static              HPVSAControlIP                  hpVSAControlTest;
	// Devices written with the calculated values
	OpenAccessClientReadingSettingData PbarDADCFR = null;
	OpenAccessClientReadingSettingData PbarDAACFR = null;
	OpenAccessClientReadingSettingData PbarDADFWD = null;
	OpenAccessClientReadingSettingData PbarDAAFWD = null;
	OpenAccessClientReadingSettingData PbarDADCUR = null;
	OpenAccessClientReadingSettingData PbarDAACUR = null;
	OpenAccessClientReadingSettingData PbarDADF95 = null;
	OpenAccessClientReadingSettingData PbarDAAF95 = null;
	/**
	 * Receives the seconds between successive 0x80 clock events rather than a spectrum result.
	 */
	OpenAccessClientReadingSettingData Pbar80DTIM = null;

	/**
	 * Rows of the latest debuncher sweep, each read as [frequency, power]; null when the last
	 * fetch returned nothing.
	 */
	public	             double[][]                      scaledC1WaveformDataPoints = (double[][])null; 
	/**
	 * Accumulator counterpart, filled from sweep channel 1.
	 */
	public	             double[][]                      scaledC2WaveformDataPoints = (double[][])null; 
	/**
	 * centerFrequency, sigmaFrequency and frequencyWidth are overwritten by every
	 * calculateLongitudinalStatistics call, so they hold whichever channel was processed last,
	 * which is the accumulator when both sweeps arrive.
	 */
	public               double                          centerFrequency, sigmaFrequency, frequencyWidth, frequencySlope, injWidth, injPower, injFrequency, sigmaInjFrequency;
                                                                                              
	static               boolean                         didIt = false;
	/**
	 * Static readout gate: cleared while doHPVSASetup runs and set after it, and also driven by
	 * D:DAUSER readings (1.0 turns it on, any other value turns it off).
	 */
	static               boolean                         getData = false;

    /**
     * Static countdown that getScopeData uses to skip clock events; early events are skipped until
     * it climbs to the average count, and doHPVSASetup resets it to minus twice that count.
     */
    static               int                             nextCall = -10;

	static               String[]                        devices = { "Z:CENTFR", "Z:FRWD95", "Z:FRWRMS" };
	
	/**
	 * Order matters: reading() stores each value at the same index in saveSetupValues, and
	 * getScopeData and doHPVSASetup read those values by fixed indices.
	 */
	static               String[]                        setupDevices = { "D:DARVFR", "D:DAFBPW", "D:DA1BPW", "D:DAREFL", "D:DARANG", "D:DATDEL", "D:DAHARM", "D:DASLOP", "D:DACOFF",
	        "A:DARVFR", "A:DAFBPW", "A:DA1BPW", "A:DAREFL", "A:DARANG", "A:DATDEL", "A:DAHARM", "A:DASLOP", "A:DACOFF",
	        "D:DAFROF", "D:DASPAN", "D:DANAVE", "D:DANTV",  "D:DATCLK", "D:DATARM", "D:DAASTA", "D:DAASTP", "D:DANPNT", "D:DASWTM",
	        "D:DAVRST", "D:DAUSER" };

	// Indices are:
	//  0 = D:DARVFR Change in the reference frequency
	//  1 = D:DAFBPW D/A Center Frequency Width (50% power)
	//  2 = D:DA1BPW D/A Center Frequency Width (100% power)
	//  3 = D:DAREFL Reference level for FFT (scaled by 1e-9 to W)
	//  4 = D:DARANG Range of display for FFT, in dBm
	//  5 = D:DATDEL Time delay to start of trigger, in seconds
	//  6 = D:DAHARM Harmonic number - multiplication factor for dF and span
	//  7 = D:DASLOP Slope of the change in reference frequency
	//  8 = D:DACOFF Difference between the RF measurement freq and the actual freq
	//  9 = A:DARVFR Change in the reference frequency
	// 10 = A:DAFBPW Accumulator Center Frequency Width (50% power)
	// 11 = A:DA1BPW Accumulator Center Frequency Width (100% power)
	// 12 = A:DAREFL Reference level for FFT (scaled by 1e-9 to W)
	// 13 = A:DARANG Range of display for FFT, in dBm
	// 14 = A:DATDEL Time delay to start of trigger, in seconds
	// 15 = A:DAHARM Harmonic number - multiplication factor for dF and span
	// 16 = A:DASLOP Slope of the change in reference frequency
	// 17 = A:DACOFF Difference between the RF measurement freq and the actual freq
	// 18 = D:DAFROF Center frequency of the display in kHz
	// 19 = D:DASPAN Frequency Span in kHz
	// 20 = D:DANAVE Number of times to average the measurement
	// 21 = D:DANTV  Number of times a setting value is required to persist
	// 22 = D:DATCLK Time between clock events in ns
	// 23 = D:DATARM Time delay between Vertical RESET and arming of scope
	// 24 = D:DAASTA Start frequency in accumulator band in MHz
	// 25 = D:DAASTP Stop  frequency in accumulator band in MHz
	// 26 = D:DANPNT Number of points in the frequency FFT
	// 27 = D:DASWTM Sweep time in seconds
	// 28 = D:DAVRST Vertical Reset Code - a value of 1 reloads the setup
	// 29 = D:DAUSER Code to change the state of the User Bit

	double[]       saveSetupValues = new double[setupDevices.length];
	UserSettingSource       source = null;
	DataSource              disposition;
	/**
	 * setupItem holds every setup device except the last, D:DAUSER, for the one-shot read;
	 * checkSetupItem holds only the two control devices polled on clock event 2.
	 */
	AcceleratorDevicesItem  setupItem, checkSetupItem;
	/**
	 * One-shot trigger reused by every allSetupJob, including the one rebuilt in updateSettings.
	 */
	OnceImmediateEvent      event1Shot;
	/**
	 * Clock event 128 (0x80) drives readout and clock event 2 drives the polling setupJob; this
	 * object observes both.
	 */
	DataEvent               event80,event02;

    DaqUser                 settingsUser;
	DaqJob                  settingsJob;   
	DaqJobControl           control;
	DelegatingCallbackDisposition to2;
    AcceleratorSource       from;

	/**
	 * Counts the readouts that update started while getData was set.
	 */
	int iCall = 0;

	// Constructor:
	//
	public PbarHPVSADAReadout(OpenAccessClientReadingSettingData[] ldata)
	{
		super();
		numConstructor++;
        if (classBugs) { System.out.println("New HPVSADAReadout " + PbarHPVSADAReadout.timeStamper() ); }

        user = new DaqUser("HPSALongitudinal"); 

		// ldata must hold at least nine entries in this order; a shorter array throws here, before
		// any job starts.
		PbarDADCFR  = ldata[0];		
		PbarDAACFR  = ldata[1];		
		PbarDADFWD  = ldata[2];		
		PbarDAAFWD  = ldata[3];		
		PbarDADCUR  = ldata[4];		
		PbarDAACUR  = ldata[5];		
		PbarDADF95  = ldata[6];		
		PbarDAAF95  = ldata[7];		
		Pbar80DTIM  = ldata[8];		

		hpVSAControlTest = new HPVSAControlIP("203.0.113.10", 5025);

		// Starts the 0x80 interval timer at construction time, so the first Pbar80DTIM value is
		// measured from here.
		last80 = new Date();
		event02 = new ClockEvent(2);
		event80 = new ClockEvent(128);
		event80.addObserver(this);
		event02.addObserver(this);
		event1Shot = new OnceImmediateEvent();
		setupItem  = new AcceleratorDevicesItem();
		checkSetupItem = new AcceleratorDevicesItem();
		// These two devices are re-read on every clock event 2, so reading() sees a change to
		// either one within one event.
		checkSetupItem.addDevice("D:DAVRST");
		checkSetupItem.addDevice("D:DAUSER");

    	// Stops one short of the end, so D:DAUSER is left to setupJob; D:DAVRST still appears in
    	// both items.
    	final int nDevices = setupDevices.length;
    	for (int i = 0; i < nDevices-1; i++) 
            setupItem.addDevice(new AcceleratorDevice(setupDevices[i]));

		from = new AcceleratorSource();
		control = new DaqJobControl();
		// Both dispositions delegate to this object, so readings from either job arrive in
		// reading().
		DelegatingCallbackDisposition to  = new DelegatingCallbackDisposition(this);
		to2 = new DelegatingCallbackDisposition(this);
		setupJob = new DaqJob(from, to, checkSetupItem, event02, user, control);
		allSetupJob  = new DaqJob(from, to2, setupItem, event1Shot, user, control);			

		// Order matters: the polling job starts first, then the one-shot read must finish so
		// saveSetupValues holds real values before doHPVSASetup builds its commands from them.
		try
		{ 
			setupJob.start();
			setupJob.waitForSetup();
		    allSetupJob.start();
		    allSetupJob.waitForSetup();
		    allSetupJob.waitForCompletion();
		    doHPVSASetup(); 
		}
		catch (Exception e)
		{
			// A failure skips the remaining steps, including doHPVSASetup, so this instance does
			// not configure the analyzer.
			e.printStackTrace();
			if (classBugs) { System.out.println("Unable to get testJob going"); }
		}
	}

	/**
	 * Called from update on 0x80 events while getData is set. It fetches both sweeps, writes the
	 * PNG, then writes eight derived values. The plot and the device writes sit in separate try
	 * blocks, so a plotting failure still lets the writes run.
	 */
	public void getScopeData()
	{
		numGetScopeData++;
	        // Zero-filled defaults, so a channel whose sweep comes back null reports zeros for all
	        // four statistics.
	        double[]       debResults = new double[4];
	        double[]       accResults = new double[4];
	        // Averaging throttle: with aveCount 4 and nextCall 0, four calls only increment it (0
	        // to 4) and the fifth call runs and resets it, so a readout happens every aveCount+1
	        // events.
	        int aveCount = (int) saveSetupValues[20];
	        if( nextCall < aveCount)
	        {
	            nextCall++;
	            return;
	        } else {
	            nextCall = 0;
	        }

		for (int ii = 0; ii < 1; ii++) 
		{
			scaledC1WaveformDataPoints = (double[][])null; 
			// Channel 0 is the debuncher trace and channel 1 the accumulator trace, matching the
			// series names below.
			scaledC1WaveformDataPoints = hpVSAControlTest.hpVSAGetSweepWaveform(0);
			if ( scaledC1WaveformDataPoints != null) 
			{
				debResults = calculateLongitudinalStatistics(scaledC1WaveformDataPoints);
			}

			scaledC2WaveformDataPoints = (double[][])null; 
			scaledC2WaveformDataPoints = hpVSAControlTest.hpVSAGetSweepWaveform(1);
			if ( scaledC2WaveformDataPoints != null) 
			{
				accResults = calculateLongitudinalStatistics(scaledC2WaveformDataPoints);
			}
		}

		if (classBugs)
		{
			for (int ij = 0; ij < 4; ij++)
			{
				if (classBugs) { System.out.println(PbarHPVSADAReadout.timeStamper() + " " + ij + " " + debResults[ij] + " " + accResults[ij]); }
			}
		}

	    try
	    {
	        // Both series are created even when a sweep is null; that series just stays empty and
	        // the chart still renders.
	        XYSeries data = new XYSeries("Debuncher Spectrum");
	        XYSeries data2 = new XYSeries("Accumulator Spectrum");

	        if (scaledC1WaveformDataPoints != null)
	        {
	        	int npoints = scaledC1WaveformDataPoints.length;
	        	for(int i = 0; i <  npoints; i++ ) data.add(scaledC1WaveformDataPoints[i][0],scaledC1WaveformDataPoints[i][1]);
	        }
	        if (scaledC2WaveformDataPoints != null)
	        {
	        	int npoints = scaledC2WaveformDataPoints.length;
	        	for(int i = 0; i <  npoints; i++ ) data2.add(scaledC2WaveformDataPoints[i][0],scaledC2WaveformDataPoints[i][1]);
	        }

	        XYSeriesCollection xydata = new XYSeriesCollection();
	        XYSeriesCollection xydata2 = new XYSeriesCollection();
	        xydata.addSeries(data);
	        xydata2.addSeries(data2);

	        // One frequency axis is shared by both subplots and the combined plot so the two
	        // spectra line up; excluding zero lets the range fit the sweep band.
	        NumberAxis xAxis = new NumberAxis("Frequency"); xAxis.setAutoRangeIncludesZero(false);
	        NumberAxis yAxis = new NumberAxis("Power");
	        NumberAxis yAxis2 = new NumberAxis("Power");
	        // Fixed upper bounds: 50 for the debuncher power axis and 0.1 for the accumulator
	        // power axis.
	        yAxis.setUpperBound(50.); yAxis2.setUpperBound(0.1);
	        XYPlot     xPlot = new XYPlot(xydata, xAxis, yAxis, null);
	        XYPlot     xPlot2 = new XYPlot(xydata2, xAxis, yAxis2, null);

	        CombinedDomainXYPlot multiPlot = new CombinedDomainXYPlot(xAxis);
	        xPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator()));
	        xPlot2.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator()));

	        multiPlot.add(xPlot, 1);
	        multiPlot.add(xPlot2, 1);

	        JFreeChart chart = new JFreeChart("D/A FFT Spectra", JFreeChart.DEFAULT_TITLE_FONT, multiPlot, true);
	            
	        // The file name never changes, so each readout overwrites the previous plot in the
	        // plots directory; the counter is bumped before the write, so it counts attempts.
	        String directory = Monitor.fileDirectory("plots");
	        numPbarHPVSAReadoutdToaFFTSpectrumPNGFile++;
	        String fileName = "dToaFFTSpectrum.png";
 	        File file = new File(directory, fileName);
	        FileOutputStream fos = new FileOutputStream(file);
	        // The chart is rendered at 680 by 420 pixels.
	        ChartUtilities.writeChartAsPNG(fos, chart, 680, 420);
	        fos.flush();
	        fos.close();
	    } catch (Exception e) { e.printStackTrace(); }

		// Converts measured frequencies back through the harmonic: center = ((D:DAFROF in kHz ×
		// 1000 − centroid in Hz) / D:DAHARM) + D:DARVFR. With D:DAFROF 100, centroid 99900,
		// harmonic 10 and D:DARVFR 0, this gives 10. Widths are divided by the harmonic as well,
		// and power is written unscaled. A zero harmonic gives infinite or NaN values rather than
		// an exception. Any exception stops the remaining writes in this block.
		try {
			// Debuncher power spectrum
			double calcValue = (((saveSetupValues[18]*1000.0) - debResults[0])/saveSetupValues[6]) + saveSetupValues[0];
			PbarDADCFR.putScaled(calcValue);  // Debuncher center frequency
			if (classBugs) { System.out.println("set D/A Deb centerFrequency = " + calcValue); }
			calcValue = (debResults[1])/saveSetupValues[6];
			PbarDADFWD.putScaled(calcValue);  // Debuncher RMS frequency spread
			if (classBugs) { System.out.println("set D/A Deb RMS Width = " + calcValue); }
			calcValue = (debResults[2])/saveSetupValues[6];
			PbarDADF95.putScaled(calcValue);  // Debuncher 95% frequency spread
			if (classBugs) { System.out.println("set D/A Deb 95% Width = " + calcValue); }
			calcValue = (debResults[3]);
			PbarDADCUR.putScaled(calcValue);  // Debuncher summed power
			if (classBugs) { System.out.println("set D/A Deb current = " + calcValue); }

			// Accumulator power spectrum
			calcValue = (((saveSetupValues[18]*1000.0) - accResults[0])/saveSetupValues[15]) + saveSetupValues[9];
			// Accumulator values use the A: harmonic (index 15) and A:DARVFR (index 9) but the
			// same display center (index 18).
			PbarDAACFR.putScaled(calcValue);  // Accumulator center frequency
			if (classBugs) { System.out.println("set D/A Acc centerFrequency = " + calcValue); }
			calcValue = (accResults[1])/saveSetupValues[15];
			PbarDAAFWD.putScaled(calcValue);  // Accumulator RMS frequency spread
			if (classBugs) { System.out.println("set D/A Acc RMS Width = " + calcValue); }
			calcValue = (accResults[2])/saveSetupValues[15];
			PbarDAAF95.putScaled(calcValue);  // Accumulator 95% frequency spread
			if (classBugs) { System.out.println("set D/A Acc 95% Width = " + calcValue); }
			calcValue = (accResults[3]);
			PbarDAACUR.putScaled(calcValue);  // Accumulator summed power
			if (classBugs) { System.out.println("set D/A Acc current = " + calcValue); }
		} catch (Exception e) { if (classBugs) e.printStackTrace(); }
	}

	/**
	 * Sends the full analyzer configuration as a fixed sequence of commands, pausing 100 ms after
	 * each; the preset goes first so every later command applies to a known state. getData is
	 * cleared for the duration so update does not read sweeps mid-configuration. It is set again
	 * even when a command throws, and that exception abandons the remaining commands.
	 */
	public void doHPVSASetup()
	{
		numDoHPVSASetup++;
		int timeDelay = 100;
		String scopeCommand = "   ";
       // Set up the vector signal analyzer from the saved setup values
		getData = false;
		try
		{
			scopeCommand = "SYST:PRES"; hpVSAControlTest.hpVSASendScopeCommand(scopeCommand);
			Thread.sleep(timeDelay);
			scopeCommand = "CAL:ZERO:AUTO OFF"; hpVSAControlTest.hpVSASendScopeCommand(scopeCommand);
			Thread.sleep(timeDelay);
			scopeCommand = "ROUT:REC IF"; hpVSAControlTest.hpVSASendScopeCommand(scopeCommand);
			Thread.sleep(timeDelay);
			// Indices 18 and 19 are in kHz and are converted to Hz; for example, 100 produces
			// "FREQ:CENT 100000.0HZ ".
			scopeCommand = "FREQ:CENT " + saveSetupValues[18] * 1000. + "HZ "; hpVSAControlTest.hpVSASendScopeCommand(scopeCommand);
			Thread.sleep(timeDelay);
			scopeCommand = "FREQ:SPAN " + saveSetupValues[19] * 1000. + "HZ "; hpVSAControlTest.hpVSASendScopeCommand(scopeCommand);
			Thread.sleep(timeDelay);
			scopeCommand = "DISP:FORM TWO"; hpVSAControlTest.hpVSASendScopeCommand(scopeCommand);
			Thread.sleep(timeDelay);
			scopeCommand = "VOLT1:RANG " + saveSetupValues[4] + "DBM"; hpVSAControlTest.hpVSASendScopeCommand(scopeCommand);
			Thread.sleep(timeDelay);
			scopeCommand = "VOLT2:RANG " + saveSetupValues[13] + "DBM"; hpVSAControlTest.hpVSASendScopeCommand(scopeCommand);
			Thread.sleep(timeDelay);
			scopeCommand = "INP1:IMP 1000000 OHM"; hpVSAControlTest.hpVSASendScopeCommand(scopeCommand);
			Thread.sleep(timeDelay);
			scopeCommand = "INP2:IMP 1000000 OHM"; hpVSAControlTest.hpVSASendScopeCommand(scopeCommand);
			Thread.sleep(timeDelay);
			scopeCommand = "BAND:MODE:ARB ON"; hpVSAControlTest.hpVSASendScopeCommand(scopeCommand);
			Thread.sleep(timeDelay);
			scopeCommand = "BAND:AUTO OFF"; hpVSAControlTest.hpVSASendScopeCommand(scopeCommand);
			Thread.sleep(timeDelay);
			scopeCommand = "AVER OFF"; hpVSAControlTest.hpVSASendScopeCommand(scopeCommand);
			Thread.sleep(timeDelay);
			// Averaging is configured only for counts above 1; otherwise it stays off from the
			// earlier AVER OFF step.
			if (saveSetupValues[20] > 1)
			{
				scopeCommand = "AVER:TCON REP"; hpVSAControlTest.hpVSASendScopeCommand(scopeCommand);
				Thread.sleep(timeDelay);
				scopeCommand = "AVER:TYPE RMS"; hpVSAControlTest.hpVSASendScopeCommand(scopeCommand);
				Thread.sleep(timeDelay);
				scopeCommand = "AVER ON"; hpVSAControlTest.hpVSASendScopeCommand(scopeCommand);
				Thread.sleep(timeDelay);
				int aveCount = (int) saveSetupValues[20];
				scopeCommand = "AVER:COUN " + aveCount; hpVSAControlTest.hpVSASendScopeCommand(scopeCommand);
				Thread.sleep(timeDelay);
                // Delays the first readout: with a count of 4, nextCall becomes -8, so
                // getScopeData skips twelve 0x80 events before its first run.
                nextCall = -2*aveCount;
				scopeCommand = "AVER:IRES " + aveCount; hpVSAControlTest.hpVSASendScopeCommand(scopeCommand);
				Thread.sleep(timeDelay);
			}
			scopeCommand = "CALC1:FORM MLIN"; hpVSAControlTest.hpVSASendScopeCommand(scopeCommand);
			Thread.sleep(timeDelay);
			scopeCommand = "CALC1:UNIT:POW W"; hpVSAControlTest.hpVSASendScopeCommand(scopeCommand);
			Thread.sleep(timeDelay);
			// The reference level is stored scaled, and the 1e-9 factor converts it to watts; a
			// stored 5 yields about 5e-9 W.
			scopeCommand = "DISP:WIND1:TRAC:Y:RLEV " + saveSetupValues[3]*1.E-9 + "W"; hpVSAControlTest.hpVSASendScopeCommand(scopeCommand);
			Thread.sleep(timeDelay);
			scopeCommand = "CALC2:FORM MLIN"; hpVSAControlTest.hpVSASendScopeCommand(scopeCommand);
			Thread.sleep(timeDelay);
			scopeCommand = "CALC2:UNIT:POW W"; hpVSAControlTest.hpVSASendScopeCommand(scopeCommand);
			Thread.sleep(timeDelay);
			scopeCommand = "DISP:WIND2:TRAC:Y:RLEV " + saveSetupValues[12]*1.E-9 + "W"; hpVSAControlTest.hpVSASendScopeCommand(scopeCommand);
			Thread.sleep(timeDelay);
			scopeCommand = "TRIG:SOUR EXT"; hpVSAControlTest.hpVSASendScopeCommand(scopeCommand);
			Thread.sleep(timeDelay);
			scopeCommand = "TRIG:LEV 1V"; hpVSAControlTest.hpVSASendScopeCommand(scopeCommand);
			Thread.sleep(timeDelay);
			scopeCommand = "ARM:SOUR EXT"; hpVSAControlTest.hpVSASendScopeCommand(scopeCommand);
			Thread.sleep(timeDelay);
			scopeCommand = "ARM:LEV 1 V"; hpVSAControlTest.hpVSASendScopeCommand(scopeCommand);
			Thread.sleep(timeDelay);
			scopeCommand = "SWE1:TIME:DEL " + saveSetupValues[5] + "S"; hpVSAControlTest.hpVSASendScopeCommand(scopeCommand);
			Thread.sleep(timeDelay);
			scopeCommand = "SWE2:TIME:DEL " + saveSetupValues[14] + "S"; hpVSAControlTest.hpVSASendScopeCommand(scopeCommand);
			Thread.sleep(timeDelay);

			// Band-power marker centered on the display frequency, with a width of harmonic × 50%
			// width: with D:DAFROF 100, D:DAHARM 10 and D:DAFBPW 50, the band runs from 99750 Hz
			// to 100250 Hz.
			scopeCommand = "CALC1:MARK:FUNC BPOW"; hpVSAControlTest.hpVSASendScopeCommand(scopeCommand);
			Thread.sleep(timeDelay);

			double freqBP = saveSetupValues[18]*1000. - (0.5 * saveSetupValues[6] * saveSetupValues[1]);
			scopeCommand = "CALC1:MARK:BAND:STAR " + freqBP + "HZ"; hpVSAControlTest.hpVSASendScopeCommand(scopeCommand);
			Thread.sleep(timeDelay);
			freqBP = saveSetupValues[18]*1000. + (0.5 * saveSetupValues[6] * saveSetupValues[1]);
			scopeCommand = "CALC1:MARK:BAND:STOP " + freqBP + "HZ"; hpVSAControlTest.hpVSASendScopeCommand(scopeCommand);
			Thread.sleep(timeDelay);

			// The accumulator marker uses A:DAHARM (index 15) and A:DAFBPW (index 10) around the
			// same center.
			scopeCommand = "CALC2:MARK:FUNC BPOW"; hpVSAControlTest.hpVSASendScopeCommand(scopeCommand);
			Thread.sleep(timeDelay);
			
			freqBP = saveSetupValues[18]*1000. - (0.5 * saveSetupValues[15] * saveSetupValues[10]);
			scopeCommand = "CALC2:MARK:BAND:STAR " + freqBP + "HZ"; hpVSAControlTest.hpVSASendScopeCommand(scopeCommand);
			Thread.sleep(timeDelay);
			freqBP = saveSetupValues[18]*1000. + (0.5 * saveSetupValues[15] * saveSetupValues[10]);
			scopeCommand = "CALC2:MARK:BAND:STOP " + freqBP + "HZ"; hpVSAControlTest.hpVSASendScopeCommand(scopeCommand);
			Thread.sleep(timeDelay);

			// Indices 26 and 27 give the point count and the sweep time in seconds.
			scopeCommand = "SWE:POIN " + saveSetupValues[26]; hpVSAControlTest.hpVSASendScopeCommand(scopeCommand);
			Thread.sleep(timeDelay);
			scopeCommand = "SWE:TIME " + saveSetupValues[27]; hpVSAControlTest.hpVSASendScopeCommand(scopeCommand);
			Thread.sleep(timeDelay);
		} catch (Exception e) { e.printStackTrace(); }
		getData = true;
	}

	/**
	 * Formats the current time in the default locale's date-time style; used in trace and failure
	 * messages.
	 */
	public static String timeStamper()
	{
		numTimeStamper++;
		Date date = new Date();
		return DateFormat.getDateTimeInstance().format(date);
	}

    /**
     * Takes rows of [frequency, power] and returns {power-weighted center frequency, RMS spread,
     * 95% width, summed power}, also storing the first three in the public fields. It needs at
     * least 100 rows, because the first loop reads bins 0 to 99 unconditionally.
     */
    public double[] calculateLongitudinalStatistics(double[][] scaledWaveformDataPoints)
	{
		numCalculateLongitudinalStatistics++;
	    int npoints = scaledWaveformDataPoints.length;
		double  sumPower = 0;
		double  sumFreqPower = 0;

		double sumIntPower[] = new double[npoints];
		double frequency[] = new double[npoints];
		double[] results = new double[4];

		sumIntPower[0] = 0;

        // sumPower starts with the power of bins 0 to 99; the main loop then adds bins 1 onward to
        // it, and that total is the denominator for the center, the RMS and the cumulative
        // fractions.
        for (int i = 0; i < 100; i++) { 
			double binPower = scaledWaveformDataPoints[i][1]; 
			sumPower += binPower;
		}

		for (int i = 0; i < npoints; i++)
		{
			frequency[i] = scaledWaveformDataPoints[i][0];
            sumIntPower[i] = 0;
        }

		// Starts at bin 1, so bin 0 enters neither the weighted sum nor the cumulative array,
		// which stays 0 there.
		for (int i = 1; i < npoints; i++)
		{
			double binPower = scaledWaveformDataPoints[i][1];
			sumPower += binPower;
			sumFreqPower += (frequency[i] * binPower);
			sumIntPower[i] = sumIntPower[i-1] + binPower;
		}
		// If every power is zero, sumPower is 0 and the center, the spread and all fractions
		// become NaN.
		centerFrequency = (sumFreqPower / sumPower);
		double sumPower2 = 0;
		for (int i = 1; i < npoints; i++)
		{
			double binPower = scaledWaveformDataPoints[i][1];
			sumPower2 += (Math.pow((frequency[i] - centerFrequency),2) * binPower);
		}
		sigmaFrequency = Math.sqrt(sumPower2 / sumPower);

// Calculate 95% frequency spread - find the bins at 2.5% and 97.5% of the integrated power
		int bin025 = 0;
		// bin025 ends as the last index whose cumulative fraction is below 2.5%, and bin975 as the
		// last below 97.5%. With fractions 0, 0.01, 0.03, …, 0.96, 0.99, they are 1 and the index
		// of 0.96. With NaN fractions neither test passes, so they keep 0 and npoints-1.
		int bin975 = npoints - 1;
        for (int i = 0; i < npoints; i++)
        {	if ((sumIntPower[i]/sumPower) < 0.025) { bin025 = i; }
	        if ((sumIntPower[i]/sumPower) < 0.975) { bin975 = i; }
        }
		frequencyWidth = (frequency[bin975] - frequency[bin025]);
		results[0] = centerFrequency;
		results[1] = sigmaFrequency;
		results[2] = frequencyWidth;
		results[3] = sumPower;
		return results;
	}

	/**
	 * Runs when D:DAVRST reads 1.0. It first sets D:DAVRST to -1 through a one-shot setting job,
	 * so later polls no longer read 1.0. It then rebuilds the one-shot read of all setup devices,
	 * waits for it and reconfigures the analyzer. The two stages have separate catches, so a
	 * failed reset still lets the reload and reconfiguration run.
	 */
	public void updateSettings()
	{
		numUpdateSettings++;
        AcceleratorDevicesItem aditem = new AcceleratorDevicesItem();
        aditem.addDevice(new DelegatingAcceleratorDevice("D:DAVRST",13,0,0,new SettingHolder(new Double(-1)),this));
        OnceImmediateEvent oneEvent = new OnceImmediateEvent();
        DaqUser settingsUser  = new DaqUser("HPVSADAReadout Settings");
        DaqJobControl lcontrol = new DaqJobControl();
        UserSettingSource lsource = new UserSettingSource();
        DataSource ldisposition = new AcceleratorDisposition();
        ((AcceleratorDisposition) ldisposition).enableSettings(true);
        DaqJob settingsJob = new DaqJob(lsource,ldisposition, aditem, oneEvent,settingsUser, lcontrol);
		// A fresh item and job replace the fields built in the constructor, reusing event1Shot and
		// the constructor's user.
		setupItem = new AcceleratorDevicesItem();
				
    	int nDevices = setupDevices.length;
    	for (int i = 0; i < nDevices-1; i++) 
            setupItem.addDevice(new AcceleratorDevice(setupDevices[i]));

		from = new AcceleratorSource();
		control = new DaqJobControl();
		to2 = new DelegatingCallbackDisposition(this);
		allSetupJob  = new DaqJob(from, to2, setupItem, event1Shot, user, control);			
		try
		{
			settingsJob.start();
			settingsJob.waitForSetup();
			settingsJob.waitForCompletion();
		}
		catch(Exception e)
		{
			System.out.println("Time: " + timeStamper() + "Failure in resetting D:DAVRST ");
		}
		try
		{
			allSetupJob.start();
			allSetupJob.waitForSetup();
			allSetupJob.waitForCompletion();
			doHPVSASetup();
		}
		catch(Exception e) { e.printStackTrace(); System.out.println("Time: " + timeStamper() + "Failure in setting up VSA "); }
	}

    /**
     * Observer callback for both clock events. Only event 0x80 does work: it writes the seconds
     * since the previous 0x80 to Pbar80DTIM and, while getData is set, runs a readout. Event 2 and
     * state events are only traced.
     */
    @Override
    public void update(DataEvent request, DataEvent reply)
    {
    	numUpdate++;
        if (classBugs) System.out.println("into event observer update");
        int eventNumber;
        StateEvent event;
        int stateNumber;
        try
        {
	        if (reply instanceof ClockEvent)
	        {
	            eventNumber = ((ClockEvent) reply).getClockEventNumber();
	            if (classBugs) System.out.println("Time: " + PbarHPVSADAReadout.timeStamper() + "Saw clock event $" + Integer.toHexString(eventNumber).toUpperCase());
	            if (eventNumber == 0x80)
	            {
		        	Date cur80 = new Date();
	                // Converts milliseconds to seconds, so events 2400 ms apart write 2.4; last80
	                // is static, so all instances share the interval baseline.
	                double d80time = (cur80.getTime() - last80.getTime())/1000.;
	                last80 = new Date();
			        try
			        {	Pbar80DTIM.putScaled(d80time); 				// Seconds between $80 clock events
						if (classBugs) { System.out.println("set delta 80 time = " + d80time); }
			        } catch (Exception e) { if (classBugs) e.printStackTrace(); }
			        
	                if (getData)
	                {
	                    getScopeData();
	                    iCall++;
	                }
	            }
	        }
	        else if (reply instanceof StateEvent)
	        {
	            event = (StateEvent) reply;
	            stateNumber = event.state();
	            if (classBugs) System.out.println("Time: " + PbarHPVSADAReadout.timeStamper() + "Saw state event " + stateNumber + " " + event.description().trim());
	        }
        }
        catch (Exception exp) { exp.printStackTrace(); }
    }

	/**
	 * Only traces the outcome of a setting such as the D:DAVRST reset; a failed setting is not
	 * retried.
	 */
	@Override
	public void settingComplete(WhatDaq device, int i, int error, Date timestamp, CollectionContext context)
	{
		numSettingComplete++;
		if( error != 0)
		{
			if (classBugs) { System.out.println((new Date()) + ": setting failed " + AcnetError.getText(error)); }
		} else {
			if (classBugs) System.out.println("setting worked");
		}
	}

    /**
     * Receives readings from both the polling job and the one-shot job. Each successful value is
     * stored at the index of its device name in setupDevices; readings with an error are ignored
     * and leave the previous value. A D:DAVRST reading of exactly 1.0 calls updateSettings from
     * within this callback, and D:DAUSER turns getData on at 1.0 and off otherwise.
     */
    @Override
    public void reading(WhatDaq device, int element, int error, Date timestamp, CollectionContext context, double reading)
    {
    	numReading++;
        StringBuffer sBuff;
    	int nDevices = setupDevices.length;
    	if( error == 0)
    	{
    		for (int i = 0; i < nDevices; i++)
    		{
    			sBuff = new StringBuffer(setupDevices[i]);
    			// contentEquals compares the name's characters with the buffer, so this is an
    			// exact, case-sensitive match.
    			if (device.getDeviceName().contentEquals(sBuff))
    			{
    				saveSetupValues[i] = reading;
    				if (classBugs) { System.out.println(device.getDeviceName() + " = " + reading); }
    			}
    		}
    		sBuff = new StringBuffer("D:DAVRST");
    		if (device.getDeviceName().contentEquals(sBuff) && reading == 1.0) { updateSettings(); }
    		sBuff = new StringBuffer("D:DAUSER");
    		if (device.getDeviceName().contentEquals(sBuff)) 
    		{
    			if (reading == 1.0) getData = true; 
    			else getData = false;
    		}
    	}
    }

    /**
     * Builds a CRLF-separated report that lists only nonzero counters; it counts its own call
     * first, so numReportStatistics always appears.
     */
    public static String reportStatistics()
	{
    	numReportStatistics++;
		StringBuffer returnBuffer = new StringBuffer();
        returnBuffer.append("\r\nPbarHPVSADAReadout:");
		if (numConstructor != 0) { returnBuffer.append("\r\n\tnumConstructor: " + numConstructor); } 
		if (numGetScopeData != 0) { returnBuffer.append("\r\n\tnumGetScopeData: " + numGetScopeData); }		
		if (numDoHPVSASetup != 0) { returnBuffer.append("\r\n\tnumDoHPVSASetup: " + numDoHPVSASetup); }
		if (numTimeStamper != 0) { returnBuffer.append("\r\n\tnumTimeStamper: " + numTimeStamper); } 
		if (numCalculateLongitudinalStatistics != 0) { returnBuffer.append("\r\n\tnumCalculateLongitudinalStatistics: " + numCalculateLongitudinalStatistics); }
		if (numUpdateSettings != 0) { returnBuffer.append("\r\n\tnumUpdateSettings: " + numUpdateSettings); }
		if (numUpdate != 0) { returnBuffer.append("\r\n\tnumUpdate: " + numUpdate); }
		if (numSettingComplete != 0) { returnBuffer.append("\r\n\tnumSettingComplete: " + numSettingComplete); }
		if (numReading != 0) { returnBuffer.append("\r\n\tnumReading: " + numReading); }
		if (numStub != 0) { returnBuffer.append("\r\n\tnumStub: " + numStub); }
		if (numDownloadComplete != 0) { returnBuffer.append("\r\n\tnumDownloadComplete: " + numDownloadComplete); }
		if (numActivation != 0) { returnBuffer.append("\r\n\tnumActivation: " + numActivation); }
		if (numTermination != 0) { returnBuffer.append("\r\n\tnumTermination: " + numTermination); }
		if (numPbarHPVSAReadoutdToaFFTSpectrumPNGFile != 0) { returnBuffer.append("\r\n\tnumPbarHPVSAReadoutdToaFFTSpectrumPNGFile: " + numPbarHPVSAReadoutdToaFFTSpectrumPNGFile); } 
		if (numReportStatistics != 0) { returnBuffer.append("\r\n\tnumReportStatistics: " + numReportStatistics); }
		returnBuffer.append("\r\n");
		return returnBuffer.toString();
	}

	public static boolean isClassBugs()
{
		numIsClassBugs++;
		return classBugs;
	}

	/**
	 * Static, so it switches tracing for every instance at once.
	 */
	public static void setClassBugs(boolean onOff) 
	{
		numSetClassBugs++;
		classBugs = onOff;
	}
}
