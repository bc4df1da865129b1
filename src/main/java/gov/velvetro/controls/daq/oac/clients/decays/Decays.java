/*
 * Runs an open-access client that, after each download, starts two acquisition jobs polling every
 * 60 seconds. One reads scalar control devices: file, case, set, store and three fit-window
 * lengths. The other reads eight 37-element per-bunch arrays of luminosity, intensity and
 * emittance. The array callback appends each reading, timed in hours from the start of the series,
 * to a per-quantity BunchDataKeeper, refits the newest points of every slot, and stores three fit
 * outputs in allResults under output device names. The scalar callback tracks case and store; in
 * the HEP case with a positive file value it copies every allResults array into the matching
 * repository entries as packed floats.
 */
package gov.velvetro.controls.daq.oac.clients.decays;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.acquire.DaqWho;
import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.tools.converter.ToFromBytes;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class Decays extends OpenAccessClientStub {

    /**
     * Relative errors handed to LineFit.fitPercent as the y error for each quantity: the CDF and
     * D0 luminosities, then intensity and horizontal and vertical emittance for each beam.
     */
    protected static final double D0_LUM_ERROR = 0.0007;
    protected static final double CDF_LUM_ERROR = 0.002;
    protected static final double P_INTENSITY_ERROR = 0.0003;
    protected static final double A_INTENSITY_ERROR = 0.0003;
    protected static final double P_EMIT_H_ERROR = 0.005;
    protected static final double A_EMIT_H_ERROR = 0.005;
    protected static final double P_EMIT_V_ERROR = 0.005;
    protected static final double A_EMIT_V_ERROR = 0.005;
    /**
     * Time error passed as the x error for every fit; the CDF and D0 aliases carry the same value.
     */
    protected static final double GENERAL_TIME_ERROR = 0.003;
    protected static final double CDF_TIME_ERROR = GENERAL_TIME_ERROR;
    protected static final double D0_TIME_ERROR = GENERAL_TIME_ERROR;

    /**
     * Case values read from C:CASE: array data is kept only at 12 or above, while luminosity
     * series and result publication need exactly 14.
     */
    protected static final int CASE_INITIATE_COLLISIONS = 12;
    protected static final int CASE_HEP = 14;


    /**
     * Set by every constructor call, so it holds the most recently built instance.
     */
    static Decays thisClient = null;

    /**
     * Number of newest samples used per fit for slots 1 to 36, read from the fit-time devices;
     * slot 0 always uses 15.
     */
    protected int luminosityFitTime;
    protected int emittanceFitTime;
    protected int intensityFitTime;

    static {		
		// Prints a startup note only when the JVM's user.name property is sample_user; no other
		// setup happens here.
		if(System.getProperty("user.name").equals("sample_user")) {
			System.out.println(" * No special startup action taken.");
		}
    }


    /**
     * Debug switch read by debug() and by the periodic fit dump in doFastCalc; it starts on.
     */
    static boolean classBugs = true;
    /**
     * Lifecycle counters: numStub counts constructions, and the others count completed downloads,
     * activations and terminations.
     */
    static int numReportStatistics = 0;
    static int numStub = 0;
    static int numDownloadComplete = 0;
    static int numActivation = 0;
    static int numTermination = 0;

    /**
     * Counts slot fits across all series; a slot-0 fit is logged when the counter is then a
     * multiple of 51.
     */
    private static int counter = 0;
    /**
     * Formats logged numbers with at most two decimals and no grouping separator.
     */
    protected static final DecimalFormat fmt = new DecimalFormat("#####.##");

    // Constructor
    public Decays(OpenAccessClient client) {
        super(client);
        // Each new instance replaces the static thisClient reference and bumps numStub.
        thisClient = this;
        numStub++;
    }

    public static void setClassBugs(boolean flag) {
        classBugs = flag;
    }

    public static boolean isClassBugs() {
        return classBugs;
    }

    public static void debug(String s) {
        // Printed through pln only while classBugs is true.
        if (classBugs) pln(s);
    }

    public static Decays getDecays() {
        // Builds a fresh instance around the host's client named Decays on every call; nothing is
        // cached.
        return new Decays(OpenAccessHost.getClient("Decays"));
    }

    @Override
    public DataSource getClientDownloadSource() {
        return null;
    }

    @Override
    public void clientActivation() {
        numActivation++;
    }

    @Override
    public void clientTermination() {
    	numTermination++;
    }

    @Override
    public String clientStatistics() {
        // Delegates to the inherited reportStatistics.
        return reportStatistics();
    }

    protected static void pln(Object s) {
        // Prefixes each message with " * " and appends the current date and time.
        System.out.println(" * " + s + " at " + new java.util.Date());
    }

    @Override
    public void clientDownloadComplete(boolean isDatabaseDownload) {
        numDownloadComplete++;
        
        debug("OAC Decays: download Complete (" + numDownloadComplete + "), initializing ...");
        
        // rDevs and fitResults are rebuilt on every download, but allResults is created only once,
        // so fit results survive later downloads.
        Iterator<OpenAccessClientData> myDevices = getClientRepository().getClientDataEntries();
        rDevs = new HashMap<String,OpenAccessClientData>();
        fitResults = new HashMap<String,float[]>();
        if(allResults == null) {
    	    allResults = new HashMap<String,float[]>();
    	    // One zeroed array of NUM_SLOTS floats per output name; a name listed twice maps to
    	    // the same key, so the second put just replaces the first empty array.
    	    for(String devName : DeviceNames) {
        		allResults.put(devName, new float[NUM_SLOTS]);
    	    }
        }
        
        while(myDevices.hasNext()) {
            OpenAccessClientData oacd = myDevices.next();
            WhatDaq dev = oacd.getDevice();
            
            // Keys are trimmed and upper-cased, matching the upper-case names used as allResults
            // keys.
            String name = dev.getDeviceName().trim().toUpperCase();
            debug(name);
            
            // Only entries with property index 12 become publish targets; all others are ignored.
            switch (dev.getPropertyIndex())
            {
            case 12 :
                rDevs.put(name, oacd);
                fitResults.put(name, new float[NUM_SLOTS]);
                break;
            default :
            }
        }
        
        // Scalar job devices: the control values that gate collection plus the three fit-window
        // lengths.
        AcceleratorSource ac = new AcceleratorSource();
        
        AcceleratorDevicesItem adi = new AcceleratorDevicesItem();
        adi.addDevice(new AcceleratorDevice("C:FILE"));
        adi.addDevice(new AcceleratorDevice("C:CASE"));
        adi.addDevice(new AcceleratorDevice("C:SET"));
        adi.addDevice(new AcceleratorDevice("C:STORE"));
        adi.addDevice(new AcceleratorDevice(LUMINOSITY_FIT_TIME));
        adi.addDevice(new AcceleratorDevice(EMITTANCE_FIT_TIME));
        adi.addDevice(new AcceleratorDevice(INTENSITY_FIT_TIME));
        
        ReadingCallback rc = new ReadingCallback()
        {
	  	    @Override
	  	    public void reading(WhatDaq device,
	  			                int status,
				                int property,
				                Date timestamp,
				                CollectionContext context,
				                double result) {
		        // Every scalar reading is cast to int, so fractional parts are dropped.
		        if (device.getDeviceName().equalsIgnoreCase("C:FILE"))
		            fileAlias = (int)result;
		        else if (device.getDeviceName().equalsIgnoreCase("C:STORE")) {
		            int s = (int)result;
		            // A store change drops all accumulated series; since theStore starts at 0, the
		            // first nonzero store reading also counts as a change.
		            if (s != theStore) resetDataHolders();
		            theStore = s;
		        }
		        else if (device.getDeviceName().equalsIgnoreCase("C:CASE")) {
		            int	c = (int)result;
		            // Case 10 clears the series here; the array callback separately clears them
		            // for any case below 12.
		            if (c == 10) resetDataHolders();
		            caseAlias = c;
		        }
		        else if (device.getDeviceName().equalsIgnoreCase(LUMINOSITY_FIT_TIME)) {
		            luminosityFitTime = (int)result;
		            // Zero or negative window lengths become DEFAULT_FIT_TIME, e.g. a reading of
		            // -3 gives 15.
		            if (luminosityFitTime <= 0) luminosityFitTime = DEFAULT_FIT_TIME;
		        }
		        else if (device.getDeviceName().equalsIgnoreCase(EMITTANCE_FIT_TIME)) {
		            emittanceFitTime = (int)result;
		            if (emittanceFitTime <= 0) emittanceFitTime = DEFAULT_FIT_TIME;
		        }
		        else if (device.getDeviceName().equalsIgnoreCase(INTENSITY_FIT_TIME)) {
		            intensityFitTime = (int)result;
		            if (intensityFitTime <= 0) intensityFitTime = DEFAULT_FIT_TIME;
		        }
		        else if (fileAlias > 0 && caseAlias == CASE_HEP) {
		            int s = (int)result;
		            if (device.getDeviceName().equalsIgnoreCase("C:SET"))
		                if (s != setAlias) setAlias = s;

		            Set<String> keySet = rDevs.keySet();
		            int numDevices = 0;
		            for(String myDevice : keySet) {
		                OpenAccessClientData oacd = rDevs.get(myDevice);
		                if(oacd != null) {
		                	float[] res = allResults.get(myDevice);
		                	if(res != null) {
			                    // Each float takes four bytes, so an entry accepts results only
			                    // when its data holds exactly NUM_SLOTS floats (148 bytes); any
			                    // other size is skipped with a debug note.
			                    if(oacd.getData().length / 4 != res.length) {
			            		debug("Length of data array (" + oacd.getData().length / 4 + ") " +
			            		      "is different from results array (" + res.length + ")--Oops!");
			            		continue;
			                    }
			                    
			                    // Writes the whole result array into the entry with the current
			                    // time; numDevices therefore sums floats written, not entries.
			                    oacd.setData(false,0,0,ToFromBytes.floats2bytes(res),new Date(),false);
			                    numDevices+=res.length;
		                	} else {
		                		// An entry with no output array raises only a debug note, and not
		                		// even that for the two names excluded here.
		                		if(!oacd.getDevice().getNameString().equals("Z:DECAYS") && !oacd.getDevice().getNameString().equals("G:OAC044"))
		                            debug("ERROR!  No entry in local Map for device "+myDevice);
		                	}
		                }
		            }
		            debug("Updated all " + numDevices + " devices, myHash=" + hashCode() );
		        }
		    }
        };
        
        DelegatingCallbackDisposition dcd = new DelegatingCallbackDisposition(rc);
        
        // Array job devices: each requests elements 0 to 36, matching the NUM_SLOTS slots that get
        // fitted.
        AcceleratorDevicesItem adiArray = new AcceleratorDevicesItem();
        adiArray.addDevice(CDF_LUMINOSITY_ARRAY);
        adiArray.addDevice(D0_LUMINOSITY_ARRAY);
        adiArray.addDevice(PROTON_INTENSITY_ARRAY);
        adiArray.addDevice(PBAR_INTENSITY_ARRAY);
        adiArray.addDevice(PROTON_H_EMITTANCE_ARRAY);
        adiArray.addDevice(PBAR_H_EMITTANCE_ARRAY);
        adiArray.addDevice(PROTON_V_EMITTANCE_ARRAY);
        adiArray.addDevice(PBAR_V_EMITTANCE_ARRAY);
        
        ReadingArrayCallback rcArray = new ReadingArrayCallback() {
            @Override
            public void readings(WhatDaq device,
                    int status,
                    int property,
                    Date timestamp,
                    CollectionContext context,
                    double[] result) {
                
            	int numAdded = 0;
            	// Below case 12 nothing is kept: series are dropped and the time origin cleared,
            	// so collection restarts from scratch once the case rises.
            	if(caseAlias < CASE_INITIATE_COLLISIONS) {
            		resetDataHolders();
            		_firstTime = 0.0;
            		return;
            	}
                if (caseAlias >= CASE_INITIATE_COLLISIONS) {          
                    // time in hours, relative to the first reading of this series
                    double timeNow = System.currentTimeMillis() / 1000. / 3600.;

                    // After a reset any null holder triggers creation of holders and moves the
                    // origin to now, so the first sample of a new series sits at time 0.
                    if (checkDataHolders()) {
                        createDataHolders();
                        _firstTime = timeNow;
                    }
                    // Guard so the origin is not left at 0, which would leave times as absolute
                    // hours since the epoch.
                    if(_firstTime == 0.0)
                    	_firstTime = timeNow;
                    // Example: readings at 1000.25 h and 1000.50 h since the epoch with origin
                    // 1000.25 become times 0.0 and 0.25.
                    timeNow -= _firstTime;
                    
                    // Luminosity series grow only in the HEP case, while the six beam series grow
                    // at any case of 12 or above; each append is followed by a refit of all slots
                    // of that series.
                    if (device.getDeviceName().equalsIgnoreCase(CDF_LUMINOSITY)
                            && caseAlias == CASE_HEP) {
                        cdfData.add(timeNow,result);
                        doFastCalc(cdfData, CDF_TIME_ERROR, CDF_LUM_ERROR,
                                "C:FITCL4", "C:FITCT4","C:FITCC4", luminosityFitTime,-1.0);
                        numAdded++;
                    }

                    if (device.getDeviceName().equalsIgnoreCase(D0_LUMINOSITY)
                            && caseAlias == CASE_HEP) {
                        d0Data.add(timeNow,result);
                        doFastCalc(d0Data, D0_TIME_ERROR, D0_LUM_ERROR,
                                "C:FITDL4", "C:FITDT4","C:FITDC4", luminosityFitTime,-1.0);
                        numAdded++;
                    }

                    // Intensity fits, like luminosity fits, use sign -1, so the derived time is
                    // negated.
                    if (device.getDeviceName().equalsIgnoreCase(PROTON_INTENSITY)) {
                        protonIntensity.add(timeNow,result);
                        doFastCalc(protonIntensity, GENERAL_TIME_ERROR, P_INTENSITY_ERROR,
                                "C:FTPI0","C:FTPTAU", "C:FTPCHI", intensityFitTime,-1.0);
                        numAdded++;
                    }
                    
                    if (device.getDeviceName().equalsIgnoreCase(PBAR_INTENSITY)) {
                        pbarIntensity.add(timeNow,result);
                        doFastCalc(pbarIntensity, GENERAL_TIME_ERROR, A_INTENSITY_ERROR,
                                "C:FTAI0","C:FTATAU", "C:FTACHI", intensityFitTime,-1.0);
                        numAdded++;
                    }

                    // Emittance fits use sign +1, so the derived time keeps the sign computed from
                    // the fit.
                    if (device.getDeviceName().equalsIgnoreCase(PROTON_H_EMITTANCE)) {
                        protonSLEmitH.add(timeNow,result);
                        doFastCalc(protonSLEmitH,GENERAL_TIME_ERROR, P_EMIT_H_ERROR,
                                "C:FTPEH0","C:FPEHTU", "C:FPEHCH", emittanceFitTime,1.0);
                        numAdded++;
                    }
                    
                    if (device.getDeviceName().equalsIgnoreCase(PBAR_H_EMITTANCE)) {
                        pbarSLEmitH.add(timeNow,result);
                        doFastCalc(pbarSLEmitH,GENERAL_TIME_ERROR, A_EMIT_H_ERROR,
                                "C:FTAEH0","C:FAEHTU", "C:FAEHCH", emittanceFitTime,1.0);
                        numAdded++;
                    }

                    if (device.getDeviceName().equalsIgnoreCase(PROTON_V_EMITTANCE)) {
                        protonSLEmitV.add(timeNow,result);
                        doFastCalc(protonSLEmitV,GENERAL_TIME_ERROR,P_EMIT_V_ERROR,
                                "C:FTPEV0","C:FPEVTU", "C:FPEVCH", emittanceFitTime,1.0);
                        numAdded++;
                    }
                    
                    if (device.getDeviceName().equalsIgnoreCase(PBAR_V_EMITTANCE)) {
                        pbarSLEmitV.add(timeNow,result);
                        doFastCalc(pbarSLEmitV,GENERAL_TIME_ERROR,A_EMIT_V_ERROR,
                                "C:FTAEV0","C:FAEVTU", "C:FAEVCH", emittanceFitTime,1.0);
                        numAdded++;
                    }        
                }   
                
                
                // Each reading matches a single device name, so numAdded is 0 or 1; the counts
                // line is logged only when all eight series hold the same number of samples.
                if(numAdded == 0) {
                	debug("Array callback, no new data: " + device.getDeviceName() + ", caseAlias=" + caseAlias);
                } else if(cdfData.getCount()==d0Data.getCount() && d0Data.getCount() == protonIntensity.getCount() && protonIntensity.getCount() == pbarIntensity.getCount() 
                		  && pbarIntensity.getCount() == protonSLEmitH.getCount() && protonSLEmitH.getCount() == pbarSLEmitH.getCount() && pbarSLEmitH.getCount() == protonSLEmitV.getCount() 
                		  && protonSLEmitV.getCount() == pbarSLEmitV.getCount() ) {
		            debug("Array callback, new data: Data Counts= " +
		                  cdfData.getCount() + ", " +
		                  d0Data.getCount() + ", " +
		                  protonIntensity.getCount() + ", " +
		                  pbarIntensity.getCount() + ", " +
		                  protonSLEmitH.getCount() + ", " +
		                  pbarSLEmitH.getCount() + ", " +
		                  protonSLEmitV.getCount() + ", " +
		                  pbarSLEmitV.getCount() + " -- caseAlias=" + caseAlias + ", Set=" + setAlias);
                }
            }
        };
        
        DelegatingCallbackDisposition dcdArray = new DelegatingCallbackDisposition(rcArray);
        
        try
        {
	        // Stops the previous jobs before new ones start, so repeated downloads replace rather
	        // than add pollers.
	        if(scalarsDaqJob != null && scalarsDaqJob.stillExists()) {
	            scalarsDaqJob.stop();
	            scalarsDaqJob = null;
	        }
	        if(arraysDaqJob != null && arraysDaqJob.stillExists()) {
	            arraysDaqJob.stop();
	            arraysDaqJob = null;
	        }
	        System.gc();
	        // Both jobs poll every 60000 ms under the same DaqUser; the scalar job starts first.
	        scalarsDaqJob = new DaqJob(ac,dcd,adi,new DeltaTimeEvent(60000L),du,new DaqJobControl());
	        scalarsDaqJob.start();
	        arraysDaqJob = new DaqJob(ac,dcdArray,adiArray,new DeltaTimeEvent(60000L),du,new DaqJobControl());
	        arraysDaqJob.start();
	        pln("Stated DAQ Jobs: \n\t" + scalarsDaqJob + " \n\tand \n\t" + arraysDaqJob);
        }
        catch(Exception e) {
            e.printStackTrace();
            pln("Exception in Decays: " + e);
        }
    }

    /**
     * Nulls all eight series; the next array reading at case 12 or above finds checkDataHolders
     * true and starts new series with a new time origin.
     */
    protected void resetDataHolders() {
        pbarSLEmitV = null;
        protonSLEmitV = null;
        pbarSLEmitH = null;
        protonSLEmitH = null;
        pbarIntensity = null;
        protonIntensity = null;
        d0Data = null;
        cdfData = null;
    }

    /**
     * Replaces each holder that is null or already holds samples; an existing empty holder is kept
     * as is.
     */
    protected void createDataHolders() {
        if (cdfData == null || cdfData.getCount() != 0)
            cdfData = new BunchDataKeeper("CDFLum");
        if (d0Data == null || d0Data.getCount() != 0)
            d0Data = new BunchDataKeeper("D0Lum");
        if (protonIntensity == null || protonIntensity.getCount() != 0)
            protonIntensity = new BunchDataKeeper("Proton Intensity");
        if (pbarIntensity == null || pbarIntensity.getCount() != 0)
            pbarIntensity = new BunchDataKeeper("PBar Intensity");
        if (protonSLEmitH == null || protonSLEmitH.getCount() != 0)
            protonSLEmitH = new BunchDataKeeper("Proton H Emit");
        if (pbarSLEmitH == null || pbarSLEmitH.getCount() != 0)
            pbarSLEmitH = new BunchDataKeeper("PBar H Emit");
        if (protonSLEmitV == null || protonSLEmitV.getCount() != 0)
            protonSLEmitV = new BunchDataKeeper("Proton V Emit");
        if (pbarSLEmitV == null || pbarSLEmitV.getCount() != 0)
            pbarSLEmitV = new BunchDataKeeper("PBar V Emit");
    }

    /**
     * True when at least one series is missing, which is the signal to create holders and reset
     * the time origin.
     */
    protected boolean checkDataHolders() {
        return (     (cdfData == null) 
    				|| (d0Data == null) 
    				|| (protonIntensity == null) 
    				|| (pbarIntensity == null) 
    				|| (protonSLEmitH == null)
    				|| (pbarSLEmitH == null) 
    				|| (protonSLEmitV == null) 
    				|| (pbarSLEmitV == null) 
        );
    }

    /**
     * Refits each of the NUM_SLOTS slots of one series on its newest samples and stores, at index
     * i, parameters[0] under lum, a derived time under tau and parameters[4] under chisq in
     * allResults. xerr and yerr go to LineFit.fitPercent unchanged, and sign must be +1 or -1.
     */
    private void doFastCalc(
            BunchDataKeeper data,
            double xerr,
            double yerr,
            String lum,
            String tau,
            String chisq,
            int numPoints,
            double sign)
    {
    	assert(sign == 1.0 || sign == -1.0);
    	assert(data != null);
    	
    	// One parameter buffer reused for every slot's fit.
    	double [] parameters = new double[5];
    	
    	for (int i = 0; i < NUM_SLOTS; ++i) {
    		 // The count is per series, so this test gives the same answer for every slot; with
    		 // three or fewer samples nothing is fitted and allResults keeps its previous values.
    		 if (data.getCount() > 3) {
    			 int pointsHere = numPoints;
    			 // Slot 0 always uses a 15-sample window; other slots use numPoints.
    			 if(i == 0) pointsHere = 15;
    			 double[] values = data.getData(i);
    			 // Window is the newest pointsHere samples: with 20 samples and a window of 15,
    			 // indices 5 to 19; with 10 samples, all of 0 to 9.
    			 int firstIndex = data.getCount() > pointsHere ? (data.getCount() - pointsHere) : 0;
    			 int lastIndex = data.getCount();
    			 double[] subsetValues = new double[lastIndex - firstIndex];
    			 double[] subsetTimes = new double[lastIndex - firstIndex];
    			 int actualNumPoints = 0;
    			 for(int k = firstIndex; k < lastIndex; k++) {
    				 subsetValues[actualNumPoints] = values[k];
    				 subsetTimes[actualNumPoints] = data.getTime()[k];
    				 actualNumPoints++;
    			 }

    			 LineFit.fitPercent(
    					 parameters,
    					 subsetTimes,
    					 subsetValues,
    					 xerr,
    					 yerr,
             actualNumPoints);

    			 double theTau = 0.;
    			 // Offset from the window's first time; e.g. sign -1, first time 2.0, parameters
    			 // 100 and -5 give -(2.0 + 100/-5) = 18.0. A zero parameters[1] leaves 0.
    			 if (parameters[1] != 0.) theTau = sign * (subsetTimes[0]  + parameters[0]/ parameters[1]);

    			 // Dumps slot 0's fit and some of its points when debugging is on and the shared
    			 // counter is a multiple of 51.
    			 if( isClassBugs() && i == 0 && ((counter % 51) == 0) ) {
    				 String line = "(" + data.getName() + ", " + counter + ")" +
    				 "\n\tDid 'quick fit' of " + tau+"[" + i + "], results=" +
    				 fmt.format(parameters[0]) + ", " +
    				 fmt.format(parameters[1]) + ", " +
    				 fmt.format(parameters[2]) + ", " +
    				 fmt.format(parameters[3]) + ", " +
    				 fmt.format(parameters[4]);
    				 line += "\n\tThe values given to the device are " +
    				 fmt.format(parameters[0]) + ", " +
    				 fmt.format(theTau) +
    				 " and " + fmt.format(parameters[4]) + "\n" +
    				 "\tHere are some of the "+actualNumPoints+" data points for the fit:";

    				 // Shows about five evenly spaced points: 15 points give a step of 4 and print
    				 // indices 0, 4, 8 and 12.
    				 int increment = 1;
    				 if(actualNumPoints > 5) increment += (actualNumPoints/5);
    				 for(int p = 0; p < actualNumPoints; p+=increment) {
    					 line += "\n\t" + p + " (" + fmt.format(subsetTimes[p]) + ", " + fmt.format(subsetValues[p]) + ")";
    				 }
    				 pln(line + "\n");

    			 }
    			 counter++;    
    			 
    			 // Narrowed to float for publication; every name passed in by the callers is in
    			 // DeviceNames, so these lookups find arrays.
    			 allResults.get(lum)[i] = (float)parameters[0];
    			 allResults.get(tau)[i] = (float)theTau;
    			 allResults.get(chisq)[i] = (float)parameters[4];
    		 }
    	}
    }
    
    /**
     * Current pollers, kept so the next download can stop them.
     */
    private DaqJob scalarsDaqJob = null;
    private DaqJob arraysDaqJob = null;

    protected Map<String,OpenAccessClientData> sDevs;
    /**
     * Publish targets from the last download, keyed by trimmed upper-case device name.
     */
    protected Map<String,OpenAccessClientData> rDevs;
    protected Map<String,OpenAccessClientData> bsDevs;
    protected Map<String,OpenAccessClientData> sbcDevs;
    protected Map<String,float[]> fitResults = null;

    /**
     * Base names compared with each reading's device name in the array callback; the _ARRAY forms
     * are what the job requests.
     */
    private static final String CDF_LUMINOSITY = "C:B0ILUM";
    private static final String CDF_LUMINOSITY_ARRAY = "C:B0ILUM[0:36]";
    private static final String D0_LUMINOSITY = "C:D0ILUM";
    private static final String D0_LUMINOSITY_ARRAY = "C:D0ILUM[0:36]";
    private static final String PROTON_INTENSITY = "T:SBDPIS";
    private static final String PROTON_INTENSITY_ARRAY = "T:SBDPIS[0:36]";
    private static final String PBAR_INTENSITY = "T:SBDAIS";
    private static final String PBAR_INTENSITY_ARRAY = "T:SBDAIS[0:36]";
    private static final String PROTON_H_EMITTANCE = "T:SLPEX";
    private static final String PROTON_H_EMITTANCE_ARRAY = "T:SLPEX[0:36]";
    private static final String PBAR_H_EMITTANCE = "T:SLPEY";
    private static final String PBAR_H_EMITTANCE_ARRAY = "T:SLPEY[0:36]";
    private static final String PROTON_V_EMITTANCE = "T:SLAEX";
    private static final String PROTON_V_EMITTANCE_ARRAY = "T:SLAEX[0:36]";
    private static final String PBAR_V_EMITTANCE = "T:SLAEY";
    private static final String PBAR_V_EMITTANCE_ARRAY = "T:SLAEY[0:36]";

    private static final String LUMINOSITY_FIT_TIME = "C:FTLMTI";
    private static final String EMITTANCE_FIT_TIME = "C:FTEMTI";
    private static final String INTENSITY_FIT_TIME = "C:FTINTI";

    /**
     * Window length used when a fit-time reading is zero or negative.
     */
    private static final int DEFAULT_FIT_TIME = 15;

    private static final int NUM_BUNCHES = 36;
    /**
     * 36 bunches plus one extra slot, matching index range 0 to 36 of each array device; slot 0 is
     * fitted with a fixed 15-sample window.
     */
    private static final int NUM_SLOTS = NUM_BUNCHES + 1;

    /**
     * Names that get a result array in allResults; all 24 names that doFastCalc writes appear
     * here, some of them twice.
     */
    private static final String[] DeviceNames =
    {"C:FITCL0","C:FITCT0", "C:FITCC0",
            "C:FITCL1","C:FITCT1","C:FITCA1","C:FITCB1", "C:FITCC1",
            "C:FITCL2","C:FITCT2","C:FITCA2","C:FITCC2",
            "C:FITCL3","C:FITCT3","C:FITCA3","C:FITCB3", "C:FITCC3", 
            "C:FITDL0","C:FITDT0", "C:FITDC0", 
            "C:FITDL1","C:FITDT1","C:FITDA1","C:FITDB1",  "C:FITDC1",
            "C:FITDL2","C:FITDT2","C:FITDA2","C:FITDC2",
            "C:FITDL3","C:FITDT3","C:FITDA3","C:FITDB3", "C:FITDC3",
            "C:FITCL4","C:FITCT4","C:FITCC4",
            "C:FITDL4","C:FITDT4","C:FITDC4"
            ,"C:FTPI0","C:FTAI0","C:FTPEH0","C:FTAEH0","C:FTPEV0","C:FTAEV0"
            ,"C:FITCT4","C:FITDT4"
            ,"C:FTPTAU", "C:FTATAU"
            ,"C:FPEHTU","C:FAEHTU","C:FPEVTU","C:FAEVTU"
            ,"C:FITCC4", "C:FITDC4"
            ,"C:FTPCHI", "C:FTACHI", "C:FPEHCH","C:FAEHCH","C:FPEVCH","C:FAEVCH"
    };

    /**
     * fileAlias and caseAlias gate collection and publishing, theStore detects store changes, and
     * all start at 0.
     */
    private int fileAlias = 0;
    private int caseAlias = 0;
    private int setAlias = 0;
    private int theStore = 0;
    /**
     * Per-quantity series, null until the first array reading at case 12 or above and again after
     * each reset.
     */
    private BunchDataKeeper cdfData = null;
    private BunchDataKeeper d0Data = null;
    private BunchDataKeeper protonIntensity = null;
    private BunchDataKeeper pbarIntensity = null;
    private BunchDataKeeper protonSLEmitH = null;
    private BunchDataKeeper pbarSLEmitH = null;
    private BunchDataKeeper protonSLEmitV = null;
    private BunchDataKeeper pbarSLEmitV = null;
    /**
     * Output arrays by name, NUM_SLOTS floats each, filled by doFastCalc and copied out by the
     * scalar callback.
     */
    private Map<String,float[]> allResults = null;
    /**
     * Identity shared by both acquisition jobs.
     */
    private DaqUser du = DaqWho.getDaqUser(this);
    
    /**
     * Time origin in hours since the epoch; 0 means not yet set.
     */
    protected double _firstTime = 0.0;
}
