/*
 * On each clock event 0x00 the class pulls one sweep from the spectrum analyzer through
 * HPSAControlIP. It reduces the sweep to spectral statistics, publishes them through nine
 * OpenAccessClientReadingSettingData objects, writes a PNG plot and pushes the raw trace to two
 * client logging jobs. The constructor wires three DaqJobs: one collects readings of saveDevices
 * on the same event into the static saveValues array through reading(), and the other two are
 * logging jobs fed by cItem and qItem. update drives getScopeData, which runs
 * calculateLongitudinalStatistics and then createAndWritePlot, both reading the shared
 * scaledWaveformDataPoints array. The e10 value, the plot labels and the slope fit all use
 * whatever saveValues held when the sweep arrived.
 */
package gov.velvetro.controls.daq.oac.clients.pbarsa;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.AcnetErrorCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.daq.consolidate.Monitor;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.ClientLoggingDisposition;
import gov.velvetro.controls.daq.datasource.ClientLoggingSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DefaultDataEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.ClientLoggingItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Timer;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.XYAnnotation;
import org.jfree.chart.annotations.XYTextAnnotation;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/*
 * Use HPSAControlIP to get the longitudinal spectrum from the spectrum
 * analyzer whenever clock event $00 is detected.
 */

public class PbarHPSALongitudinal implements DataEventObserver,ReadingCallback,AcnetErrorCallback,SettingCompleteCallback {

    /**
     * When true, enables the diagnostic println output throughout the class; it is static, so
     * setClassBugs changes it for every instance at once.
     */
    static boolean classBugs = false;
    /**
     * Per-method call counters, shared by all instances and printed by reportStatistics only when
     * nonzero.
     */
    static int numConstructor = 0;
    static int numUpdate = 0;
    static int numGetScopeData = 0;
    static int numCalculateLongitudinalStatistics = 0;
    static int numCreateAndWritePlot = 0;
    static int numIsClassBugs = 0;
    static int numSetClassBugs = 0;
    static int numReading = 0;
    static int numSettingComplete = 0;
    static int numAcnetError = 0;
    static int numReportStatistics = 0;
    static int numStub = 0;
    static int numDownloadComplete = 0;
    static int numActivation = 0;
    static int numTermination = 0;
    static int numPbarHPVSAReadoutdToaFFTSpectrumPNGFile = 0;
    static double testValue = 1000.;

    DaqUser user;
    DaqJob testJob;

    /**
     * Output channels filled from the constructor's clientData array, in the index order shown
     * there; each statistic is pushed with putScaled after every sweep.
     */
    OpenAccessClientReadingSettingData PbarsaCenFreq = null;
    OpenAccessClientReadingSettingData PbarsaPeakFreq = null;
    OpenAccessClientReadingSettingData PbarsaFreqW95 = null;
    OpenAccessClientReadingSettingData PbarsaFreqRMS = null;
    OpenAccessClientReadingSettingData PbarsaFreqSlope = null;
    OpenAccessClientReadingSettingData PbarsaDistribution = null;
    OpenAccessClientReadingSettingData PbarsaIbeam = null;
    OpenAccessClientReadingSettingData PbarsaPercentBucket = null;
    OpenAccessClientReadingSettingData PbarsaE10Bucket = null;

    HPSAControlIP hpSAControlTest;

    /**
     * One row per analyzer bin, read as [bin][0] for the x value and [bin][1] for the level in dB;
     * it is replaced by every sweep and read by the statistics, the plot and the logger code.
     */
    private double scaledWaveformDataPoints[][] = null;
    /**
     * Layout is count, first x, last x, then one level per bin, so a 1000-bin sweep gives a length
     * of 1003.
     */
    private  double[] distributionData = null;
    /**
     * Results of calculateLongitudinalStatistics; they keep their previous values between sweeps
     * and start at 0.0, which is what the constructor publishes.
     */
    public double centerFrequency;
    public double peakFrequency;
    public double sigmaFrequency;
    public double frequencyWidth;
    public double frequencySlope;
    public double beamCurrent;
    public double percentBucket;
    public double e10Bucket;

    /**
     * Bin x values converted by calculateLongitudinalStatistics; the field is static, so every
     * instance overwrites the same array.
     */
    static double[] frequency; 
    Timer displayTimer;
    boolean initialized = false;
    /**
     * Clock event 0x00, observed by this object and also used as the trigger of testJob.
     */
    ClockEvent event00;

    /**
     * Fields with the c prefix build the "EStats" logging job and fields with the q prefix build
     * the "QRay1" job; both jobs share cUser.
     */
    DaqUser cUser;
    DataSource cFrom;
    DataSource qFrom;
    ClientLoggingDisposition cTo;
    ClientLoggingDisposition qTo;
    ClientLoggingItem cItem;
    ClientLoggingItem qItem;
    DataEvent cEvent;
    DataEvent qEvent;
    DaqJobControl cControl;
    DaqJobControl qControl;
    DaqJob cJob;
    DaqJob qJob;

    /**
     * Device name constants; the values actually published go through the clientData objects, not
     * these names.
     */
    static final String PbarsaCFName = "Z:CENTFR";
    static final String PbarsaW95Name = "Z:FRWD95";
    static final String PbarsaFRMSName = "Z:FRWRMS";
    static final String PbarsaFSlopeName = "Z:EXPSLP";
    static final String PbarSABeamCurrent = "A:SABEAM";

    /**
     * Index order matters: saveValues[0] is compared with the mode numbers 7, 9 and 12, index 1
     * feeds e10Bucket and the plot's beam label, and indices 2 and 3 feed the other plot labels.
     */
    static final String[] saveDevices = {"V:APSMOD","A:IBEAM","A:STCKRT","A:PRDCTN","A:SPPSUM","A:EMT3VN","A:EMT3HN","M:TOR109","G:TLGPER[41]","A:PULSES"};
    /**
     * Static and indexed like saveDevices, so all instances share one set of latest readings.
     */
    static double[] saveValues;

    /**
     * clientData must hold at least nine entries; indices 0–3 are center, 95% width, RMS and
     * slope, 4 is peak, 5 is the distribution, and 6–8 are beam, bucket percent and e10.
     */
    public PbarHPSALongitudinal(OpenAccessClientReadingSettingData[] clientData) {

	// This is a local variable, so it is the one passed to testJob below, while the user field
	// keeps its default null.
	DaqUser user = new DaqUser("HPSALongitudinal");
        numConstructor++;

	hpSAControlTest = new HPSAControlIP("203.0.113.37", 5025);

	PbarsaCenFreq = clientData[0];
	PbarsaFreqW95 = clientData[1];
	PbarsaFreqRMS = clientData[2];
	PbarsaFreqSlope = clientData[3];

	PbarsaPeakFreq = clientData[4];
	PbarsaDistribution = clientData[5];

	PbarsaIbeam = clientData[6];
	PbarsaPercentBucket = clientData[7];
	PbarsaE10Bucket = clientData[8];

        // Hub event $00

        event00 = new ClockEvent(0x00);
        // Registering here makes update run on every 0x00 event, independently of testJob, which
        // uses the same event object.
        event00.addObserver(this);
// now generate devices to save for the fitting routine

        AcceleratorDevicesItem item = new AcceleratorDevicesItem();
	// Every device in saveDevices is read together on each 0x00 event, and the readings come back
	// through reading().
	int nDevices = saveDevices.length;
	for (int i = 0; i < nDevices; i++) {
	    item.addDevice(new AcceleratorDevice(saveDevices[i]));
	}

        DataSource from = new AcceleratorSource();
        DaqJobControl control = new DaqJobControl();
        // Routes this job's callbacks to this object's reading, settingComplete and acnetError
        // methods.
        DelegatingCallbackDisposition to = new DelegatingCallbackDisposition(this);

        testJob = new DaqJob(from,to,item,event00,user,control);
        cUser = new DaqUser("BunchRotationClient");
        cFrom = new ClientLoggingSource();
        qFrom = new ClientLoggingSource();
        // If either disposition constructor throws, the exception is swallowed and that field
        // stays null when its DaqJob is built below.
        try {
            cTo = new ClientLoggingDisposition("EStats");
            qTo = new ClientLoggingDisposition("QRay1");
        } catch (Exception e) { 
            if (classBugs) e.printStackTrace(); 
            }
        // The boolean differs between the two items: true for the EStats item and false for the
        // QRay1 item.
        cItem = new ClientLoggingItem(true,this);
        qItem = new ClientLoggingItem(false,this);
        cEvent = new DefaultDataEvent();
        qEvent = new DefaultDataEvent();
        cControl = new DaqJobControl();
        qControl = new DaqJobControl();
        cJob = new DaqJob(cFrom,cTo,cItem,cEvent,cUser,cControl);
        qJob = new DaqJob(qFrom,qTo,qItem,qEvent,cUser,qControl);

        // Each job is started and waited on until setup completes before the next starts; a
        // failure here is printed, and construction continues with the jobs in whatever state they
        // reached.
        try {
            testJob.start();
            testJob.waitForSetup();
            cJob.start();
            cJob.waitForSetup();
            qJob.start();
            qJob.waitForSetup();
        } catch (Exception e) {
	    e.printStackTrace();
            System.out.println("Unable to get testJob going");
        }

        // Zero means no reading has arrived yet, so mode comparisons and labels use 0.0 until
        // testJob delivers.
        saveValues = new double[nDevices];
        for (int i = 0; i < nDevices; i++) {
	    saveValues[i] = 0.;
	}
	// Setting this to the epoch makes the very first sweep in stacking mode old enough to trigger
	// the slope fit.
	lastFit = new Date(0);
	// Placeholder distribution of 1003 values equal to their own index, published below until a
	// real sweep replaces it.
	distributionData = new double[1003];
       	for (int i = 0; i < distributionData.length; i++) distributionData[i] = i;

        // Publishes the initial zero statistics and the placeholder distribution; beam, bucket and
        // e10 are not written until the first sweep.
        try {
                PbarsaCenFreq.putScaled(centerFrequency);
            if (classBugs) System.out.println("set centerFrequency = " + centerFrequency);
                PbarsaPeakFreq.putScaled(peakFrequency);
            if (classBugs) System.out.println("set peakFrequency = " + peakFrequency);
                PbarsaFreqW95.putScaled(frequencyWidth);
            if (classBugs) System.out.println("set frequencyWidth = " + frequencyWidth);
                PbarsaFreqRMS.putScaled(sigmaFrequency);
            if (classBugs) System.out.println("set sigmaFrequency = " + sigmaFrequency);
                PbarsaFreqSlope.putScaled(frequencySlope);
            if (classBugs) System.out.println("set frequencySlope = " + frequencySlope);
                PbarsaDistribution.putScaled(0,distributionData);
        } catch(Exception ex) { System.out.println("Error setting Pbarsa value"+ex.toString()); }
    }

    /**
     * The reply is cast to ClockEvent without a check, so this observer assumes it is only
     * attached to clock events; every event number other than 0x00 is ignored.
     */
    public void update(DataEvent request, DataEvent reply) {
        numUpdate++;
        int eventNumber = ((ClockEvent)reply).getClockEventNumber();
        Date now = new Date();
        switch(eventNumber) {
            case 0x00:
                if (classBugs) System.out.println("OAC Pbarsa Saw clock event $" + Integer.toHexString(eventNumber).toUpperCase());
                try {
                // Waits one second on the callback thread before reading the analyzer, which also
                // holds this callback for that second.
                Thread.sleep(1000); 
                } catch (Exception ex) { System.out.println("Main thread couldn't sleep 1 Sec. before collecting scope data!"); }
                if (classBugs) System.out.println("OAC Pbarsa Fetching SA data at " + now);
                try {
                    // Any exception from the fetch, statistics or logging, including an index
                    // error from an empty sweep, ends up in this catch and is printed.
                    getScopeData();
                } catch (Exception ex) {
		    System.out.println("Failure in getting scope data at " + now);
		    ex.printStackTrace();
                }

                break;
            default:
                break;
        }
    }

    /**
     * A null sweep means nothing is computed, plotted, logged or published, and the fields keep
     * their last values.
     */
    private void getScopeData() {
        numGetScopeData++;

        scaledWaveformDataPoints = null;
        scaledWaveformDataPoints = hpSAControlTest.hpSAGetSweepWaveform(0);	

        if (scaledWaveformDataPoints == null) { 
          if (classBugs) System.out.println("OAC Pbarsa did not get data");
        } else {

            if (classBugs) System.out.println("OAC Pbarsa got data, doing computations");

	    // Must run before the plot and logging steps because it fills the frequency array and
	    // publishes every statistic except the distribution.
	    calculateLongitudinalStatistics();

            // A plotting failure is printed and does not stop the logging and distribution steps
            // that follow.
            try {
	        createAndWritePlot();
            } catch (Exception e) {
	      if (classBugs) System.out.println("Failure in making longitudinal plot");
	      e.printStackTrace();
	    }

            Date now = new Date();
            if (classBugs) System.out.println("OAC Pbarsa Pushing Longitudinal SA data at " + now);

            if (classBugs) System.out.println("filling stdisp device in logger");
             // The EStats item gets the same layout as distributionData: the bare name carries the
             // bin count, [1] the first x, [2] the last x, and [i+3] the level of bin i.
             cItem.queue("A:STDISP",now,scaledWaveformDataPoints.length);
             qItem.queue("A:STDISP",now,scaledWaveformDataPoints.length);

             // Every QRay1 entry is queued under the bare device name, in the same order as the
             // EStats entries.
             cItem.queue("A:STDISP[1]",now,scaledWaveformDataPoints[0][0]);
             qItem.queue("A:STDISP",now,scaledWaveformDataPoints[0][0]);

             cItem.queue("A:STDISP[2]",now,scaledWaveformDataPoints[scaledWaveformDataPoints.length-1][0]);
             qItem.queue("A:STDISP",now,scaledWaveformDataPoints[scaledWaveformDataPoints.length-1][0]);

             for(int i = 0; i < scaledWaveformDataPoints.length; i++) {
               String device = new String("A:STDISP[" + (i+3) + "]");
                   cItem.queue(device,now,scaledWaveformDataPoints[i][1]);
                   qItem.queue("A:STDISP",now,scaledWaveformDataPoints[i][1]);
             }
	     // Queued values go out only on flush; a failure is printed and publishing of the
	     // distribution still follows.
	     try {
                 cItem.flush();
                 qItem.flush();
             } catch (Exception eee) {
               eee.printStackTrace();
                 System.out.println("exception in pushing data to datalogger");
             }
            // For 1000 bins the array has length 1003, with the levels at indices 3 through 1002
            // and the header in slots 0–2.
            distributionData = new double[scaledWaveformDataPoints.length + 3];
            for(int i= 0; i < scaledWaveformDataPoints.length; i++) {
                distributionData[i+3] = scaledWaveformDataPoints[i][1];
            }

            distributionData[0] = (double) scaledWaveformDataPoints.length;
            distributionData[1] = scaledWaveformDataPoints[0][0];
            distributionData[2] = scaledWaveformDataPoints[scaledWaveformDataPoints.length-1][0];

            try {
               PbarsaDistribution.putScaled(0,distributionData);
            } catch (Exception ePut) {
                if (classBugs) ePut.printStackTrace();
                System.out.println("failure in filling A:STDISP");
            }


        }

     }

    /**
     * Works in linear power: each bin level y in dB becomes 10^(y/10), so -30 dB gives 0.001. The
     * power-weighted mean and RMS are computed first, then the 2.5%–97.5% width, then a peak
     * refined inside plus or minus two sigma, then the bucket fraction. The slope fit runs only
     * when enough time has passed.
     */
    public void calculateLongitudinalStatistics() {

        numCalculateLongitudinalStatistics++;

        int npoints = scaledWaveformDataPoints.length;

	double sumPower = 0.;
	double sumFreqPower = 0.;
	double sumPower2 = 0.;

        // Running total of linear power; the last element is the total used for the percentiles,
        // the bucket fraction and the beam value.
        double sumIntPower[] = new double[npoints];
        double noisePower = 1.5848899999999999E-9;

        frequency = new double[npoints];
        sumIntPower[0] = 0.; 
        // For example, an x value of 5.0 becomes 5.0 * 1e6 / 126, about 39682.54.
        for (int i = 0; i < npoints; i++) { frequency[i] = scaledWaveformDataPoints[i][0] * 1.E6/126.; }

        // Bin 0 is left out of the sums, and sumIntPower[0] stays 0.
        for (int i = 1; i < npoints; i++) {
            double binPower = Math.pow(10.,(scaledWaveformDataPoints[i][1]/10.));

	    sumPower = sumPower + binPower;
	    sumFreqPower = sumFreqPower + frequency[i] * binPower;
            sumIntPower[i] = sumIntPower[i-1] + binPower;
        }

	// Power-weighted mean frequency; a zero total power would make this division yield NaN or
	// infinity.
	centerFrequency = sumFreqPower/sumPower;
	sumFreqPower = 0.;
	
	for (int i = 1; i < npoints; i++) {
            double binPower = Math.pow(10.,(scaledWaveformDataPoints[i][1]/10.));
	    sumPower2 = sumPower2 + Math.pow(frequency[i] - centerFrequency,2)*binPower;
        }
	// Power-weighted RMS spread around centerFrequency, using the same total power as the mean.
	sigmaFrequency = Math.sqrt(sumPower2/sumPower);

	// Each loop keeps the last bin whose cumulative fraction is still below the threshold, so with
	// a total of 100 the lower edge is the last bin where the running sum is under 2.5.
	int bin025 = 0;
	int bin975 = npoints - 1;

	    for (int i = 0; i < npoints; i++) {
	        if(sumIntPower[i]/sumIntPower[npoints-1] < .025) { bin025 = i; }
	        if(sumIntPower[i]/sumIntPower[npoints-1] < .975) { bin975 = i; }
	    }
	// Width between the two percentile bins, in the same units as frequency.
	frequencyWidth = (frequency[bin975] - frequency[bin025]);
	sumPower = 0.;

	// sumFreqPower was reset above, so this second weighted mean covers only bins within two sigma
	// of the first mean.
	for (int i = 1; i < npoints; i++) {
	    if (Math.abs(frequency[i]- centerFrequency) < 2. * sigmaFrequency) {
	        double binPower = Math.pow(10.,(scaledWaveformDataPoints[i][1]/10.));
	        sumPower = sumPower + binPower;
	        sumFreqPower = sumFreqPower + frequency[i] * binPower;
	    }
	}
	peakFrequency = sumFreqPower/sumPower;

        // Adds the linear power of bins strictly inside peakFrequency plus or minus 2.75.
        double sumBucket = 0.;
        for (int i = 0; i < npoints; i++) {
            double lowfreq =  peakFrequency - 2.75;
            double highfreq = peakFrequency + 2.75;
            if (frequency[i] > lowfreq && frequency[i] < highfreq) {
		sumBucket = sumBucket + Math.pow(10.,(scaledWaveformDataPoints[i][1]/10.));
            }
        }
        // Fraction of the total power inside that window; because the window loop starts at bin 0
        // while the total skips it, the two sums cover slightly different bins.
        percentBucket = sumBucket/sumIntPower[npoints-1];
        // Scales the latest A:IBEAM reading by that fraction.
        e10Bucket = saveValues[1] * percentBucket;

	Date now = new Date();
	try {
	    // The fit runs only when more than nFitmSeconds have passed since lastFit and the mode
	    // reading equals StackingMode; otherwise frequencySlope keeps its last value.
	    if (now.getTime() - lastFit.getTime() > nFitmSeconds && saveValues[0] == StackingMode) {
                double S = 0.;
                double Sx = 0.;
                double Sy = 0.;
                double Sxx =0.;
                double Sxy = 0.;

                // Sums for a straight-line least-squares fit of the dB level against frequency,
                // over bins strictly between 628845 and 628875, with x offset by 628000.
                for (int i = 0; i < npoints; i++) {
                    if (frequency[i] > 628845. && frequency[i] < 628875.) {
                        S = S + 1.;
                        Sx = Sx + frequency[i]- 628000.;
                        Sy = Sy + scaledWaveformDataPoints[i][1]; 
                        Sxx = Sxx + Math.pow(frequency[i]- 628000.,2);
                        Sxy = Sxy + (frequency[i]- 628000)* scaledWaveformDataPoints[i][1];
                    }
                }

	        // The fitted line's slope is (S*Sxy - Sx*Sy)/delta; the next line divides the constant
	        // by that slope and multiplies by 10.
	        double delta = S * Sxx - Sx * Sx;
	        frequencySlope = 0.434294481903/ ((S*Sxy - Sx * Sy)/delta) * 10.;
                // Updated only after a fit, so the interval is measured from the last successful
                // fit.
                lastFit = new Date();
                if (classBugs) {
                    System.out.println("Frequency Slope calculated at " + lastFit);
	        }
            }
	} catch (Exception e) {
	    System.out.println("PbarHPSALongitudinal, lastFit: " + lastFit + 
			       ", nFitmSeconds: " + nFitmSeconds + 
			       ", saveValues: " + saveValues + ", StackingMode: " + StackingMode);
	    e.printStackTrace();
	    // Any exception in the fit branch is printed together with the fit parameters, and the
	    // slope is published as -1.
	    frequencySlope = -1;
	}

        // Total power less the fixed noise term, scaled by a fixed factor.
        beamCurrent = 370426.* (sumIntPower[npoints-1] - noisePower);
        // The first failed put stops the remaining puts, and the error is printed only when
        // classBugs is on.
        try {
                PbarsaCenFreq.putScaled(centerFrequency);
            if (classBugs) System.out.println("set centerFrequency = " + centerFrequency);
                PbarsaPeakFreq.putScaled(peakFrequency);
            if (classBugs) System.out.println("set peakFrequency = " + peakFrequency);
                PbarsaFreqW95.putScaled(frequencyWidth);
            if (classBugs) System.out.println("set frequencyWidth = " + frequencyWidth);
                PbarsaFreqRMS.putScaled(sigmaFrequency);
            if (classBugs) System.out.println("set sigmaFrequency = " + sigmaFrequency);
                PbarsaFreqSlope.putScaled(frequencySlope);
            if (classBugs) System.out.println("set frequencySlope = " + frequencySlope);
                PbarsaIbeam.putScaled(beamCurrent);
            if (classBugs) System.out.println("set beamCurrent = " + beamCurrent);
                PbarsaPercentBucket.putScaled(percentBucket);
            if (classBugs) System.out.println("set percentBucket = " + percentBucket);
                PbarsaE10Bucket.putScaled(e10Bucket);
            if (classBugs) System.out.println("set e10Bucket = " + e10Bucket);
        } catch(Exception ex) { if (classBugs) System.out.println("Error setting Pbarsa value"+ex.toString()); }
	    
    }
    
    /**
     * Plots each bin's raw x value against its level in dB, adds mode-dependent text, and writes
     * the chart to a file that is overwritten on every call.
     */
    public void createAndWritePlot() {

        numCreateAndWritePlot++;

        int npoints = scaledWaveformDataPoints.length;
        String xAxisLabel = new String("Frequency (MHz)"); 
        String yAxisLabel = new String("dBm");

        XYSeries series1 = new XYSeries("Accumulator Longitudinal Power Spectrum");

        for (int i = 0; i < npoints; i++) {
            series1.add(scaledWaveformDataPoints[i][0],scaledWaveformDataPoints[i][1]);
        }

        XYSeriesCollection data = new XYSeriesCollection(series1);

        Date now = new Date();
        String title = "Accumulator Power Spectrum @ " + now;

        JFreeChart chart = ChartFactory.createXYLineChart(title,xAxisLabel,yAxisLabel,data,PlotOrientation.VERTICAL,true,true,false);

        String stMode = new String("Stacking");
        String shotsTev = new String("Shots to Tev");
        String shotsRec = new String("Shots to Rec");
        // Labels show the latest saveValues with two decimals, for example 12.345 as 12.35.
        String beamCur = new String("A:IBEAM "+df2.format(saveValues[1]));
        String stckrt = new String("A:STCKRT "+df2.format(saveValues[2]));
        String prdctn = new String("A:PRDCTN "+df2.format(saveValues[3]));
    
        XYPlot xPlot = (XYPlot)chart.getPlot();

        // Text is anchored at the x value of the bin one tenth of the way through the sweep, so
        // with 1000 bins that is bin 100.
        int tenPercent = npoints / 10;
        double xTextPosition =  scaledWaveformDataPoints[tenPercent][0];

        // The text rows sit at fixed levels of -20, -30 and -40 dB, with the mode name at -10 dB.
        XYAnnotation ibeamA = new XYTextAnnotation(beamCur,xTextPosition,-20.);
        XYAnnotation rateA = new XYTextAnnotation(stckrt,xTextPosition,-30.);
        XYAnnotation prodA = new XYTextAnnotation(prdctn,xTextPosition,-40.);

	if (classBugs) {
	    for (int i = 0; i < saveValues.length; i++) {
		System.out.println(saveDevices[i] + " " + saveValues[i]);
	    }	    
	}

        // Mode 7 gets all four labels, modes 9 and 12 get only the mode and beam labels, and any
        // other mode value gets none.
        if(saveValues[0] == 7.) { // Stacking Mode
	  if (classBugs) System.out.println("stacking mode");
          XYAnnotation modeA = new XYTextAnnotation(stMode,xTextPosition,-10.);
          xPlot.addAnnotation(modeA);
          xPlot.addAnnotation(ibeamA);
          xPlot.addAnnotation(rateA);
          xPlot.addAnnotation(prodA);
        }
        else if(saveValues[0] == 9.) { // Shots to Tev 
          XYAnnotation modeA = new XYTextAnnotation(shotsTev,xTextPosition,-10.);
          xPlot.addAnnotation(modeA);
          xPlot.addAnnotation(ibeamA);
        }
        else if(saveValues[0] == 12.) { // Shots to Recycler
          XYAnnotation modeA = new XYTextAnnotation(shotsRec,xTextPosition,-10.);
          xPlot.addAnnotation(modeA);
          xPlot.addAnnotation(ibeamA);
        }

        // The file goes under the directory that Monitor resolves for "plots", with a fixed name.
        String directory = Monitor.fileDirectory("plots");

        numPbarHPVSAReadoutdToaFFTSpectrumPNGFile++;
        String fileName = "longPowerSpectrum.png";
        File file = new File(directory, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // Writes a 680 by 420 pixel PNG; an exception is printed, and the stream is closed
            // only on the success path.
            ChartUtilities.writeChartAsPNG(fos,chart,680,420);
            fos.flush();
            fos.close();
        } catch (Exception e) { e.printStackTrace(); }
   }

    /**
     * Static accessors for the debug flag; each call is counted.
     */
    public static boolean isClassBugs() {
        numIsClassBugs++;
        return classBugs;
    }

    public static void setClassBugs(boolean onOff) {
        numSetClassBugs++;
        classBugs = onOff;
    }
    /**
     * For an error-free reading, copies the value into the saveValues slot whose device name
     * matches; readings with an error leave the previous value in place, and names that match no
     * entry are ignored.
     */
    public void reading(WhatDaq device, int element, int error, Date timestamp,
                        CollectionContext context, double reading)
    {
        numReading++;
	final int nDevices = saveDevices.length;
        if (error == 0) {
            for (int i = 0; i < nDevices; i++) {
                StringBuffer sBuff = new StringBuffer(saveDevices[i]);
                // Compares the full name string, so a different element index such as [41] must
                // match exactly.
                if (device.getDeviceName().contentEquals(sBuff)){
                    saveValues[i] = reading;
                    if (classBugs) System.out.println(device.getDeviceName() + " = " + reading);
                }
            }
        }
    }


  /**
   * Only prints the setting outcome, translating a nonzero error code to text through AcnetError.
   */
  public void settingComplete(WhatDaq device, int element, int error, Date timestamp,
			      CollectionContext context)
  {
    numSettingComplete++;
    if(error != 0) {
      System.out.println(new Date() + ": setting failed " + AcnetError.getText(error));
    } else {
      System.out.println("setting worked" + device.getDeviceName());
    }
  }

  /**
   * Prints the low 16 bits of a nonzero error in hex, so -1 prints as ffff.
   */
  public void acnetError(Object obj, int error)
  {
    numAcnetError++;
    if(error != 0)
      System.out.println("PbarHPSALongitudinal, acnetError callback " + obj + ", " +
			 Integer.toHexString(error & 0xffff));
  }

    /**
     * Builds a CRLF-separated report that lists only the counters that are nonzero; its own
     * counter is incremented first, so that line always appears.
     */
    public static String reportStatistics() {
        numReportStatistics++;
        StringBuffer returnBuffer = new StringBuffer();
        returnBuffer.append("\r\nPbarHPSALongitudinal:");
        if (numConstructor != 0) {
            returnBuffer.append("\r\n\tnumConstructor: " + numConstructor);
        }
        if (numUpdate != 0) {
            returnBuffer.append("\r\n\tnumUpdate: " + numUpdate);
        }
        if (numGetScopeData != 0) {
            returnBuffer.append("\r\n\tnumGetScopeData: " + numGetScopeData);
        }
        if (numCalculateLongitudinalStatistics != 0) {
            returnBuffer.append("\r\n\tnumCalculateLongitudinalStatistics: " + numCalculateLongitudinalStatistics);
        }
        if (numCreateAndWritePlot != 0) {
            returnBuffer.append("\r\n\tnumCreateAndWritePlot: " + numCreateAndWritePlot);
        }
        if (numIsClassBugs != 0) {
            returnBuffer.append("\r\n\tnumIsClassBugs: " + numIsClassBugs);
        }
        if(numSetClassBugs != 0) {
            returnBuffer.append("\r\n\tnumSetClassBugs: " + numSetClassBugs);
        }
        if (numReading != 0) {
            returnBuffer.append("\r\n\tnumReading: " + numReading);
        }
        if (numSettingComplete != 0) {
            returnBuffer.append("\r\n\tnumSettingComplete: " + numSettingComplete);
        }
        if (numAcnetError != 0) {
            returnBuffer.append("\r\n\tnumAcnetError: " + numAcnetError);
        }
        if (numStub != 0) {
            returnBuffer.append("\r\n\tnumStub: " + numStub);
        }
        if (numDownloadComplete != 0) {
            returnBuffer.append("\r\n\tnumDownloadComplete: " + numDownloadComplete);
        }
        if (numActivation != 0) {
            returnBuffer.append("\r\n\tnumActivation: " + numActivation);
        }
        if (numTermination != 0) {
            returnBuffer.append("\r\n\tnumTermination: " + numTermination);
        }
        if (numPbarHPVSAReadoutdToaFFTSpectrumPNGFile != 0) {
            returnBuffer.append("\r\n\tnumPbarHPVSAReadoutdToaFFTSpectrumPNGFile: " + numPbarHPVSAReadoutdToaFFTSpectrumPNGFile);
        }
        if (numReportStatistics != 0) {
            returnBuffer.append("\r\n\tnumReportStatistics: " + numReportStatistics);
        }
        returnBuffer.append("\r\n");
        return returnBuffer.toString();
    }

    /**
     * Static fit state shared by all instances; the constructor resets lastFit to the epoch.
     */
    static Date lastFit = new Date();
    static long  nFitmSeconds = 1000L;  // Try to fit the slope this often
    /**
     * Compared against saveValues[0], the first entry in saveDevices, both to gate the slope fit
     * and to pick the plot labels.
     */
    static double StackingMode = 7.; // value of V:APSMOD  for Pbar 
    /**
     * The negative subpattern keeps two decimals for negative values.
     */
    static DecimalFormat df2 = new DecimalFormat("####.00;-####.00");
}
