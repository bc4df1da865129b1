/*
 * Runs as the CHLOAC open-access client. When a download completes, it starts a DaqJob over the
 * device names in BIG_INPUT and takes that job's readingTable. A 3 s timer then passes those
 * readings through HeliumLib routines and writes the derived values (efficiencies, flows, helium
 * volumes, saturation values, a fraction) into repository entries with putScaled. A second timer
 * snapshots the published helium total every 15 minutes and publishes its change over 24 and over
 * 96 snapshots. The calculation methods share readingTable, static scratch fields and densitySTP,
 * and each one picks its inputs from a fixed block of BIG_INPUT indices.
 */
package gov.velvetro.controls.daq.oac.clients.chloac;

import gov.velvetro.controls.applications.HeliumLossControl.Thinlet.HeliumLib;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.DeviceNameArrayItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.AfterSetObserver;
import gov.velvetro.controls.daq.oac.BeforeReadObserver;
import gov.velvetro.controls.daq.oac.BeforeSetObserver;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientDataRepository;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The three observer callbacks return 0 without acting; the work lives in clientDownloadComplete
 * and the methods it schedules. Most state here is static, so every instance shares the inventory
 * arrays, scratch values and densitySTP, and each new instance becomes thisClient.
 */
public class Chloac extends OpenAccessClientStub implements BeforeReadObserver, BeforeSetObserver, AfterSetObserver, ChloacConstant {
    /**
     * Gates pt(): debug lines are printed only while this is true.
     */
    static boolean classBugs = false;
    /**
     * Counts completions across all instances and is only logged; the per-instance count below
     * decides whether an earlier job must be stopped first.
     */
    static int numDownloadComplete = 0;
    int numLocalDownloadComplete = 0;
    /**
     * Set by each constructor to the newest instance so the static dumpPools can reach a
     * repository; it stays null until one is built.
     */
    static Chloac thisClient = null;
    DaqJob bigJob = null;
    java.util.Timer calcTimer = null, inventoryTimer = null;
    /**
     * Java runs field initializers after the superclass constructor, so getClientRepository sees
     * the client passed to super.
     */
    OpenAccessClientDataRepository repository = getClientRepository();
    /**
     * Handed over from ChloacDisposition in startBigJob. Every calculation scans it by device
     * name, so a device with no reading leaves its input at zero or at a value from an earlier
     * pass.
     */
    private transient Hashtable<WhatDaq,Double> readingTable;
    /**
     * eff is written only by setColdCompReading (setBigReading declares a local of the same name),
     * and valuePATM by setColdCompReading and CHLTankGasVolume. Both are static, as are the
     * scratch values on the next two lines.
     */
    static double eff, valuePATM;
    static double temp_Tin, Tin, Pin, Din, Sin, Hin, Tout, Pout, Dout, Hout, Tout_ideal, Dout_ideal, Hout_ideal ;
    static double dummy_dfpt, quality_dfpt, quality_d4, liquid_d5, density_d6, saturation_d7;
    /**
     * Starting value only: CHLHeliumVolume replaces it with DfPT's element 1 on each successful
     * run, and CHLTankGasVolume divides by it.
     */
    static double densitySTP = 0.1656906726205418;
    HeliumLib heliumLib = new HeliumLib();

    public Chloac(OpenAccessClient oac){
	super(oac);
	thisClient = this;
    }

    /** Returns a Chloac instance
     */
    public static Chloac getChloac(){
	// Builds a new instance on every call, which also makes it the new thisClient.
	return new Chloac(OpenAccessHost.getClient("CHLOAC"));
    }

    /** Sets flag to return class based process application debugging
     * @param flag flag if true, returns class based debugging on println
     */
    public static void setClassBugs(boolean flag) {
	Chloac.classBugs = flag;
    }

    /** Retrieves if application has been coded to return any debugging
     * @return if application debugging returned
     */
    public static boolean isClassBugs() {
	return classBugs;
    }

    /** returns the name of this instance
     * @return name of this instance
     */
    public String toString() {
	return "CHLOAC";
    }

    /** returns statistics and repository entries of this client
     * @param entries prints all ClientData entries
     * @param stats prints statistics
     * @param details produce a detailed listing
     */
    public static String dumpPools(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean entries, boolean stats, boolean garbage, boolean details) {
	// details feeds all three detail switches of listEntries, and entries are listed only once
	// some instance exists; sections are separated by CRLF.
	StringBuffer sb = new StringBuffer();
	sb.append("OpenAccessClient CHLOAC[entries][details][stats]:");
	if (stats) {
	    sb.append("\r\n" + reportStatistics());
	}
	if (entries && thisClient != null) {
	    sb.append("\r\n" + thisClient.getClientRepository().listEntries(true, details, details, details));
	}
	sb.append("\r\n");
	return sb.toString();	
    }

    /** called before data is returned
     * @param event DataEvent being returned
     * @param data ClientData object
     * @param device device in question
     * @param offset offset for subreading
     * @param updated when this reading was returned
     * @return 0 if success
     */    
    public int beforeReturningData(DataEvent event, OpenAccessClientData data, WhatDaq device, int offset, Date updated) {
	return 0;
    }
	
    /** called before data is set
     * @param data ClientData writing
     * @param device WhatDaq device being written
     * @param offset offset for subreading
     * @param size length of byte[]
     * @param buffer written data
     * @param received when received
     * @return 0 if success
     */    
    public int beforeSettingData(OpenAccessClientData data, WhatDaq device, int offset, int size, byte[] buffer, Date received) {
	return 0;
    } 

    /** called after data is set
     * @param data ClientData writing
     * @param device WhatDaq device being written
     * @param offset offset for subreading
     * @param size length of byte[]
     * @param buffer written data
     * @param whenSet when written
     * @return 0 if success
     */    
    public int afterSettingData(OpenAccessClientData data, WhatDaq device, int offset, int size, byte[] buffer, Date whenSet) {
	return 0;
    }

    /**
     * Ring buffers: slots 0..23 and 0..95 hold past totals indexed by hourlyCount and dailyCount,
     * and the last slot of each holds the latest change. valG_CHVHEL is the total that
     * setLheReading last published.
     */
    static int hourlyCount = 0;
    static int dailyCount = 0;
    static double[] hourlyInventory = new double [25];
    static double[] dailyInventory = new double [97];
    private static double valG_CHVHEL = 0;
   
    /** called when the client download has completed
     */
    public void clientDownloadComplete(boolean rollingCommitCounter) {
	// A second or later completion on the same instance stops the previously started job first; on
	// the first completion bigJob is still null.
	numDownloadComplete++;
	numLocalDownloadComplete++;
	pt("----downloadComplete " + numDownloadComplete);
	if (numLocalDownloadComplete > 1)
	    cancelAllJobsGoing();
	startBigJob();
	// Both timers run on their own threads and read readingTable. This one computes every 3 s
	// after a 3 s delay, and each download completion replaces both timers.
	if (calcTimer != null) calcTimer.cancel();
	calcTimer = new java.util.Timer();
	// setLheReading in this sequence refreshes valG_CHVHEL, which the inventory task reads; until
	// it first runs that value is 0.
	calcTimer.scheduleAtFixedRate(new java.util.TimerTask() {
		public void run() {
		    setBigReading();
		    setFlowReading();
		    setColdCompReading();
		    setLheReading();
		    setWetEffReading();
		    setCryoReading();
		    setFractionReading();
		}
	    }, 3000, 3000);
		
	
	//clear all old data in hourlyInventory & dailyInventory first
	for (int i=0;i < hourlyInventory.length; i++) hourlyInventory[i] = 0;
	for (int i=0;i < dailyInventory.length; i++) dailyInventory[i] = 0;
	//start timer tracking hourly and daily inventory 
	if (inventoryTimer != null) inventoryTimer.cancel();
	inventoryTimer = new java.util.Timer();
	// The first snapshot comes 30 s after scheduling, then one every 900000 ms (15 minutes), so
	// the 24 slots span 6 hours and the 96 slots 24 hours.
	inventoryTimer.scheduleAtFixedRate(new java.util.TimerTask() {
		public void run() {  
		    // The change is the value stored 24 (or 96) ticks earlier minus the current total,
		    // taken before that slot is overwritten. Example: stored 500, current 480 gives 20. On
		    // the first pass around the ring the stored value is 0.
		    hourlyInventory[24] = hourlyInventory[hourlyCount] - valG_CHVHEL;
		    dailyInventory[96] = dailyInventory[dailyCount] - valG_CHVHEL;
		    hourlyInventory[hourlyCount] = valG_CHVHEL;
		    dailyInventory[dailyCount] = valG_CHVHEL;
	
		    // Pre-increment, then wrap: 23 becomes 24 % 24 = 0, which returns to the oldest slot.
		    hourlyCount = ++hourlyCount % 24;
		    dailyCount = ++dailyCount % 96;
	
		    // lhe_output entries 4 and 5 belong to this timer; setLheReading writes entries 0 to
		    // 3.
		    try {
			((OpenAccessClientReadingSettingData)repository.getClientData(lhe_output[4],12)).putScaled(hourlyInventory[24]);
			((OpenAccessClientReadingSettingData)repository.getClientData(lhe_output[5],12)).putScaled(dailyInventory[96]);
		    } catch (Exception e){
			e.printStackTrace();
		    }

		}
	    
	    }, 30000, 3600000/4);
		
    }


    /**
     * For each of 29 meters, reads three values at BIG_INPUT[36+3i] to [36+3i+2]: one used under
     * the square root, a pressure in psi and a temperature. It writes the result, or -1 on a range
     * or DfPT failure, to flow_output_id[i].
     */
    void setFlowReading() {
	// swit carries DfPT's returned status into the next meter's call.
	int swit=0;
	double Cd = 45.218624;
	// Reused across meters, so a meter whose device is absent inherits the previous meter's value.
	double[] inputArray = new double[3];
	double   result=0;
	for(int i=0; i<29; i++) {
	    double ft3dry = 0;
	    int num=0;
	    Enumeration keys = readingTable.keys();
	    // The scan ends once all three names have matched, or early on a range failure that marks
	    // the meter -1.
	    while(keys.hasMoreElements()) {
		WhatDaq key = (WhatDaq) keys.nextElement();
		if (key.getDeviceName().equalsIgnoreCase(BIG_INPUT[36 + 3*i].trim())) {
		    inputArray[0] = readingTable.get(key).doubleValue();
		    num++;
		    // A low first reading is clamped to 0, giving zero flow, rather than failing the
		    // meter.
		    if(inputArray[0] < flow_range[0]) inputArray[0] = 0;
		}
		else if (key.getDeviceName().equalsIgnoreCase(BIG_INPUT[36 + 3*i+1].trim())) {
		    inputArray[1] = readingTable.get(key).doubleValue();
		    num++;
		    if(inputArray[1] < flow_range[1]) {
			ft3dry = -1;
			break;
		    }
		}
		else if (key.getDeviceName().equalsIgnoreCase(BIG_INPUT[36 + 3*i+2].trim())) {
		    inputArray[2] = readingTable.get(key).doubleValue();
		    num++;
		    if(inputArray[2] < flow_range[2]) {
			ft3dry = -1;
			pt("2 input out of range " + inputArray[2]);  
			break;
		    }
		}
		if(num==3)break; 
	    }
			      
	    //calculate compressible flow using local run-time HeLib
	    if(ft3dry != -1) {
		double d1=0, d4=0;
		double p1, t1;
		
		// Converts psi to pascals before DfPT.
		p1 = (inputArray[1]*6894.75729);
		t1 = inputArray[2];
		
		double[] shaugOut = heliumLib.DfPT(swit, d1, d4, p1, t1);
		swit = (int)shaugOut[0];
		d1   = shaugOut[1];
		d4   = shaugOut[2];
		p1   = shaugOut[3];
		t1   = shaugOut[4];

		// Any DfPT status other than 1 marks the meter failed.
		if (swit != 1) {
		    pt("1.dfpt error " + swit + " density=" + d1 + " quality=" + d4 + " pressure=" +p1 + " temperature=" + t1);
		    ft3dry = -1;
		}
		
		if (ft3dry != -1) {
		    // 0.062428 is the kg/m³-to-lb/ft³ factor.
		    double rho = 0.062428*d1;

		    // flow_constants holds five values per meter at 5i..5i+4, and the first is squared.
		    // Example: meter 2 uses flow_constants[10..14].
		    ft3dry = Cd * Math.pow(flow_constants[5*i + 0],2) * flow_constants[5*i + 1] * 
		    flow_constants[5*i + 2] * flow_constants[5*i + 3] * flow_constants[5*i + 4] *
		    Math.sqrt(rho * inputArray[0]);
		}
	    }
	    // Written even on failure, so the entry then holds -1.
	    try {
		((OpenAccessClientReadingSettingData)repository.getClientData(flow_output_id[i],12)).putScaled(ft3dry);
	    } catch (Exception e){
		e.printStackTrace();
	    }
	}
    }
    
    /**
     * For each of six units, reads BIG_INPUT[6i..6i+5] and writes effi to BIG_OUTPUT[2i] and error
     * to BIG_OUTPUT[2i+1]. Readings below eff_range are only logged; the calculation still runs.
     */
    void setBigReading() {
	double effi=0.0;
	String leftValue = "PS";
	// swit1 and swit2 persist across units, so each library call is passed a status returned by an
	// earlier call.
	int swit1 = 1;
	int swit2 = 1;
	double inputArray[] = new double[6];
	double[] range = eff_range;
	// Eleven values per unit at 11i: entries 0 and 1 scale errFix, entry 6 feeds ac, and entries 7
	// to 10 form the cubic.
	double[] coeff = CB1_eff_constants;
	// Quartic coefficients for comp_fact.
	double c[]= {-.22175, 2.39362, -4.98569, 3.64598, -.83144};
	for(int i=0; i < 6; i++) {
	    String effiString = BIG_OUTPUT[2*i];
	    String errString  = BIG_OUTPUT[2*i+1];
	    Enumeration keys = readingTable.keys();
	    while (keys.hasMoreElements()) {
		WhatDaq key = (WhatDaq) keys.nextElement();
		if (key.getDeviceName().equalsIgnoreCase(BIG_INPUT[6*i])) {
		    inputArray[0] = readingTable.get(key).doubleValue();
		    if(inputArray[0] < range[0]) {
			pt("input 0 out of range," + key.getDeviceName());		
		    }
		}
		else if (key.getDeviceName().equalsIgnoreCase(BIG_INPUT[6*i+1])) {
		    inputArray[1] = readingTable.get(key).doubleValue();
		    if(inputArray[1] < range[1]) {
			pt("input 1 out of range," + key.getDeviceName());		
		    }
		}
		else if (key.getDeviceName().equalsIgnoreCase(BIG_INPUT[6*i+2])) {
		    inputArray[2] = readingTable.get(key).doubleValue();
		    if(inputArray[2] < range[2]) {
			pt("input 2 out of range," + key.getDeviceName());		
			}
		}
		else if (key.getDeviceName().equalsIgnoreCase(BIG_INPUT[6*i+3])) {
		    inputArray[3] = readingTable.get(key).doubleValue();
		    if(inputArray[3] < range[3]) {
			pt("input 3 out of range," + key.getDeviceName());		
			}
		}
		else if (key.getDeviceName().equalsIgnoreCase(BIG_INPUT[6*i+4])) {
		    inputArray[4] = readingTable.get(key).doubleValue();
		    if(inputArray[4] < range[4]) {
			pt("input 4 out of range," + key.getDeviceName());		
			}
		}
		else if (key.getDeviceName().equalsIgnoreCase(BIG_INPUT[6*i+5])) {
		    inputArray[5] = readingTable.get(key).doubleValue();
		    if(inputArray[5] < range[5]) {
			pt("input 5 out of range," + key.getDeviceName() + " value = " + inputArray[5]);		
			    }
		}
	    }

	    // from the fourth compressor on, other correction coefficients apply
	    if(i==3) {
		c = new double[] {.112, .66244, -2.10158, 1.72454, -.3964};
	    }
	    
	    double temperatureIn = inputArray[0];
	    // Both pressures are converted from psi to pascals.
	    double pressureIn = inputArray[1]*6894.75729;
	    double temperatureOut = inputArray[2];
	    double pressOut = inputArray[3]*6894.75729;

	    ///////////////       1 DfPT  ///////////////////////
	    double[] shaugOut = heliumLib.DfPT(swit2, 0, 0, pressureIn, temperatureIn);
	    // A status other than 1 is only logged; the returned values are used regardless.
	    int swit = (int)shaugOut[0];
	    double density1 = shaugOut[1];
	    pressureIn = shaugOut[3];
	    temperatureIn = shaugOut[4];
	    if (swit != 1) {
		pt("1.HeliumLib.dfpt() return error....." + swit);
	    }
		   
	    ///////////            2 SHAUG     /////////////////////////////
	    shaugOut = heliumLib.SHAUG(pressureIn, temperatureIn, density1, 0, 0, 0, 0, 0, 0, 0, 0, 0);
	    // Element 7 (n) becomes the DTfPX input for the ideal outlet state, and element 8 is h1.
	    double n = shaugOut[7];
	    double h1 = shaugOut[8];
		
	    //////    3 DfPT		
	    shaugOut = heliumLib.DfPT(swit, 0, 0, pressOut, temperatureOut);
	    swit2 = (int)shaugOut[0];
	    double density2 = shaugOut[1];
	    double pressure = shaugOut[3];
	    double temperature = shaugOut[4];
	    if (swit2 != 1) {
		pt("2.HeliumLib.dfpt() return error....." + swit2);
	    }
	    double h2 = heliumLib.SHAUG(pressure, temperature, density2, 0, 0, 0, 0, 0, 0, 0, 0, 0)[8];

	    // ideal (isentropic) outlet state
	    shaugOut = heliumLib.DTfPX(swit1, 0, 0, 0, 0, 0, 0, pressure, n, leftValue);
	    // DTfPX statuses 1 and 2 are both accepted.
	    swit1 = (int)shaugOut[0];
	    double densityIdeal = shaugOut[1];
	    double temperatureIdeal = shaugOut[2];
	    double pressureIdeal = shaugOut[7];
	    if ((swit1 < 1) || (swit1 > 2)) {
		pt("3.HeliumLib.DTfPX() return error...." + swit1);
	    }
		
	    shaugOut = heliumLib.SHAUG(pressureIdeal, temperatureIdeal, densityIdeal, 0, 0, 0, 0, 0, 0, 0, 0, 0);
	    double h2i = shaugOut[8];
	    // A zero denominator leaves effi unchanged. Otherwise effi = 100(h1−h2)/(h1−h2i); example:
	    // h1 = 100, h2 = 60, h2i = 50 gives 40/50, so 80.
	    if((h1 - h2i)== 0) {
		pt("h1-h2i==0 error h1 = "+h1+" h2i = "+h2i);
	    } else {
		effi = ((h1-h2)/(h1-h2i));
		effi = 100*effi;
	    }
	    // A negative efficiency is published as the -1 failure marker.
	    if (effi < 0) {
		effi = -1;
		pt("4.calculation error");
	    }

	    // The zero checks that follow only log; the calculation continues either way.
	    double v2 = 223.837*Math.sqrt((h1-h2i)*0.000429927);
	    double ac = 0.0523598*(inputArray[4]*1000.0)*(coeff[11*i+6]/12.0);
	    if(v2 == 0){
		pt("5.calculation error,ac == 0");
	    } else {
		if(density2 == 0) {
		    pt("6.error, d2 = 0 ");
		}
	    }
		    
	    double eff = ac/v2;
	    // A cubic in ac/v2 using coeff[11i+7..10], less 0.01.
	    eff = coeff[11*i+7] + coeff[11*i+8]*eff + coeff[11*i+9]*eff*eff + coeff[11*i+10]*eff*eff*eff - 0.01;

	    // Built from readings 5 and 4, density2 and coeff entries 0 and 1, then clamped to [0.5,
	    // 1.6]. Example: 2.0 becomes 1.6 and 0.3 becomes 0.5.
	    double errFix = (inputArray[5]/density2)/1000.0*inputArray[4]*1000.0/(coeff[11*i+1]*coeff[11*i+0]);
	    if(errFix < 0.5)
		errFix = 0.5;
	    else {
		if(errFix > 1.6)
		    errFix = 1.6;
	    }
	    double comp_fact = c[0] + c[1]*errFix + c[2]*Math.pow(errFix,2) + c[3]*Math.pow(errFix,3) + c[4]*Math.pow(errFix,4);
	    // The cubic result minus the quartic correction, as a percentage; negatives become -1.
	    double error = (eff - comp_fact)*100;
	    if(error < 0) error = -1.0;
	    // A missing or differently typed entry throws here; the exception is printed and the next
	    // unit proceeds.
	    try {
		OpenAccessClientReadingSettingData ord1 = (OpenAccessClientReadingSettingData)repository.getClientData(effiString,12);
		OpenAccessClientReadingSettingData ord2 = (OpenAccessClientReadingSettingData)repository.getClientData(errString,12);
		ord1.putScaled(effi);
		ord2.putScaled(error);
	    } catch (Exception e){
		e.printStackTrace();
	    }
	}
    }
    
    
/*********************************************************************************/
/***    start DeviceNameX Data Acquisition Job       *****************************/
/*********************************************************************************/
    void startBigJob() {
	// BIG_INPUT blocks used below: 0–35 setBigReading, 36–122 setFlowReading, 123–218
	// setColdCompReading, 219–221 getPressAtmosphere, 222–337 setWetEffReading, 338–350 and
	// 353–365 CHLTankGasVolume, 368–371 CHLHeliumVolume, 372 setCryoReading, 376–377
	// setFractionReading.
	DeviceNameArrayItem items = new DeviceNameArrayItem(BIG_INPUT, true, false, false, false, false, true);
	ChloacDisposition bigAction = new ChloacDisposition();
	AcceleratorSource bigSource = new AcceleratorSource();
	DeltaTimeEvent bigEvent = new DeltaTimeEvent(2000);
	bigJob = new DaqJob(bigSource, bigAction, items, bigEvent, DaqUser.get(), new DaqJobControl());

	try {
	    bigJob.start();
	    // readingTable switches to the new table only when start returns normally. If start
	    // throws, the calculations keep the previous table, which is null on the first download.
	    readingTable = bigAction.inputReadingTable;
	}
	catch (Exception e) {
	    e.printStackTrace();
	}
    }

/*********************************************************************************/
/***    cancelAllJobsGoing()                         *****************************/
/*********************************************************************************/

    void cancelAllJobsGoing() {
	try{
	    // Called only from the second download on, when bigJob holds the job started last time; a
	    // failure is printed and the new job still starts.
	    bigJob.stop();
	    pt("bigJob stoped!");
	} catch(Exception e) {
	    e.printStackTrace();
	}
    }

    void pt(String s) {
	if(classBugs==true)
	System.out.println(s);
    }
	
    /**
     * For each of 24 units, reads BIG_INPUT[123+4i..+3] and writes 100·(Hout_ideal−Hin)/(Hout−Hin)
     * to cold_comp_output[i], or -1 when a range check or library status fails.
     */
    void setColdCompReading() {
	int swit;
	// Atmospheric pressure in psi, added to the outlet gauge reading below.
	valuePATM = getPressAtmosphere();
	double[] inputArray = new double[4];
	double result;
	swit = 0;
		
	for(int i=0; i < 24; i++) {
	    result = 0;
	    Enumeration keys = readingTable.keys();
	    // Valid ranges: reading 0 in [4, 25], reading 1 in [1, 12], reading 3 in [4, 15], and
	    // reading 2 at most 32.8.
	    while (keys.hasMoreElements()) {
		WhatDaq key = (WhatDaq) keys.nextElement();
		if (key.getDeviceName().equalsIgnoreCase(BIG_INPUT[123+4*i+0])) {
		    inputArray[0] = readingTable.get(key).doubleValue();
		    if((inputArray[0] < 4) || (inputArray[0] > 25)) {
			pt("0.input error "+key.getDeviceName()+" "+ inputArray[0]);
			result = -1;
		    }
		}
		else if (key.getDeviceName().equalsIgnoreCase(BIG_INPUT[123+4*i+1])) {
		    inputArray[1] = readingTable.get(key).doubleValue();
		    if((inputArray[1] < 1) || (inputArray[1] > 12)) {
			pt("1.input error "+ key.getDeviceName()+ " " + inputArray[1]);
			result = -1;
		    }
		}
		else if (key.getDeviceName().equalsIgnoreCase(BIG_INPUT[123+4*i+3])) {
		    inputArray[3] = readingTable.get(key).doubleValue();
		    if((inputArray[3] < 4) || (inputArray[3] > 15)) {
			pt("3.input error "+ key.getDeviceName()+ " " + inputArray[3]);
			result = -1;
		    }
		}
		else if (key.getDeviceName().equalsIgnoreCase(BIG_INPUT[123+4*i+2])) {
		    inputArray[2] = readingTable.get(key).doubleValue();
		    if((inputArray[2] > 32.800)) {
			pt("2.input error "+ key.getDeviceName()+ " " + inputArray[2]);
			result = -1;
		    }
		} 
	    }
		
	    // The static scratch values are zeroed so nothing from the previous unit reaches the
	    // library calls.
	    if(!(result==-1)){
		//initialize parameters
		temp_Tin = 0;
		Tin = 0; Pin = 0; Din = 0; Sin = 0; Hin = 0; 
		Tout = 0; Pout = 0; Dout = 0; Hout = 0; 
		Tout_ideal = 0; Dout_ideal = 0; Hout_ideal = 0;
		dummy_dfpt = 0; quality_dfpt = 0; quality_d4 = 0; liquid_d5 = 0; density_d6 = 0; saturation_d7 = 0;

		//////////////            calculate for Tin         ////////////////////////
		Pin = inputArray[0]*6894.75729;
		temp_Tin = Pin;
		// temp_Tin has just been set to Pin, so this branch is the one taken. A pressure above
		// 224769.09 Pa is replaced by 226148.04 before TsatfP, and Din comes from D2VfPT at the
		// unmodified Pin.
		if(temp_Tin <= Pin) {
		    if (temp_Tin > 224769.08765399994)
			temp_Tin = 226148.03911199997; 
		    Tin = heliumLib.TsatfP(temp_Tin);
		    Din = heliumLib.D2VfPT(Pin, Tin);
		}
		else {
		    if (temp_Tin > 224769.08765399994) {
			temp_Tin = 226148.03911199997; 
		    }
		    Tin = heliumLib.TsatfP(temp_Tin);
		    double[] shaugOut = heliumLib.DfPT(swit, Din, dummy_dfpt, Pin, Tin);
		    swit = (int)shaugOut[0];
		    Din  = shaugOut[1];
		    dummy_dfpt = shaugOut[2];
		    Pin  = shaugOut[3];
		    Tin  = shaugOut[4];
		    if (swit != 1) {
			pt("3.dfpt error."+"status="+swit+" v1="+Din+" v2="+shaugOut[2]+" v3="+shaugOut[3]+" Tin="+shaugOut[4]);
			result = -1;
		    }
		}
		    
		// Element 7 becomes Sin, which is passed to DTfPX with mode PS; element 8 is Hin.
		double[] shaugOut = heliumLib.SHAUG(Pin, Tin, Din, 0,0,0,0,0,0,0,0,0);
		Pin = shaugOut[0];
		Tin = shaugOut[1];
		Din = shaugOut[2];
		Sin = shaugOut[7];
		Hin = shaugOut[8];
		
		//////////////            calculate for Tout         ////////////////////////
		Pout = (inputArray[1]+valuePATM)*6894.75729;  
		Tout = inputArray[3];
		shaugOut = heliumLib.DfPT(swit, Dout, quality_dfpt, Pout, Tout);
		swit = (int)shaugOut[0];
		Dout  = shaugOut[1];
		quality_dfpt = shaugOut[2];
		Pout  = shaugOut[3];
		Tout  = shaugOut[4];
		if (swit != 1) {
		    pt("4.dfpt error " + swit +" v1="+shaugOut[1]+" v2="+shaugOut[2]+" v3="+shaugOut[3]+" v4="+shaugOut[4]);
		    result = -1;
		}
		shaugOut = heliumLib.SHAUG(Pout, Tout, Dout, 0,0,0,0,0,0,0,0,0);
		Pout = shaugOut[0];
		Tout = shaugOut[1];
		Dout = shaugOut[2];
		Hout = shaugOut[8];
		    
		//////////////            calculate ideal         ////////////////////////
		shaugOut = heliumLib.DTfPX(swit, Dout_ideal, Tout_ideal, quality_d4, liquid_d5, density_d6, saturation_d7, Pout, Sin, "PS");
		swit = (int)shaugOut[0];
		Dout_ideal = shaugOut[1];
		Tout_ideal = shaugOut[2];
		quality_d4 = shaugOut[3];
		liquid_d5 = shaugOut[4];
		density_d6 = shaugOut[5];
		saturation_d7 = shaugOut[6];
		Pout = shaugOut[7];
		Sin = shaugOut[8];
		// Only a status below 1 fails here, unlike the 1-to-2 check in the other methods.
		if(swit < 1) {
		    result = -1;
		    pt("5.dtfpx error " + swit);
		    pt("v1 = "+shaugOut[1]);
		    pt("v2 = "+shaugOut[2]);
		    pt("v3 = "+shaugOut[3]);
		    pt("v4 = "+shaugOut[4]);
		    pt("v5 = "+shaugOut[5]);
		    pt("v6 = "+shaugOut[6]);
		    pt("v7 = "+shaugOut[7]);
		    pt("v8 = "+shaugOut[8]);
		}
		
		shaugOut = heliumLib.SHAUG(Pout, Tout_ideal, Dout_ideal, 0,0,0,0,0,0,0,0,0);
		Pout = shaugOut[0];
		Tout_ideal = shaugOut[1];
		Dout_ideal = shaugOut[2];
		Hout_ideal = shaugOut[8];
		// Example: Hin = 100, Hout = 150, Hout_ideal = 140 gives 40/50, so 80. A unit already
		// marked -1 keeps -1, although eff is still updated.
		eff = ((Hout_ideal - Hin)/(Hout - Hin))*100;
		if(result != -1) result = eff;
	    }
	    try {
		((OpenAccessClientReadingSettingData)repository.getClientData(cold_comp_output[i],12)).putScaled(result);
	    } catch (Exception e){
		e.printStackTrace();
	    }
	}
    }

    /**
     * Returns psi from the first of three devices the enumeration reaches, which follows Hashtable
     * order, not index order. The third device is multiplied by 100 and divided by the
     * psi-to-pascal factor; example: 1013 gives 101300 Pa ≈ 14.69 psi. With none present, 14.3 is
     * returned.
     */
    private double getPressAtmosphere() {
	double valuePATM=14.3;
	Enumeration keys = readingTable.keys();
	while (keys.hasMoreElements()) {
	    WhatDaq key = (WhatDaq) keys.nextElement();
	    if (key.getDeviceName().equalsIgnoreCase(BIG_INPUT[219])) {
		valuePATM = readingTable.get(key).doubleValue();
		break;
	    }
	    if (key.getDeviceName().equalsIgnoreCase(BIG_INPUT[220])) {
		valuePATM = readingTable.get(key).doubleValue();
		break;
	    }
	    if (key.getDeviceName().equalsIgnoreCase(BIG_INPUT[221])) {
		valuePATM = readingTable.get(key).doubleValue()*100.0/6894.75729;
		break;
	    }
	}
	return valuePATM;
    }

    /**
     * For each of 29 units, reads BIG_INPUT[222+4i..+3] and writes 100·(h1−h2)/(h1−h2i) to
     * wet_eff_output[i], or -1 on a range, DfPT or zero-denominator failure.
     */
    void setWetEffReading() {
	int swit=0;
	String leftValue="PS";
	double[] inputArray = new double[4];

	pt("----- eff start ----- ");

	// effi is reset for each unit, and -1 doubles as the failure flag that gates every later step.
	for(int i=0; i<29; i++) {
	    double effi=0;
	    Enumeration keys = readingTable.keys();
	    while (keys.hasMoreElements()) {
		WhatDaq key = (WhatDaq) keys.nextElement();
		if (key.getDeviceName().equalsIgnoreCase(BIG_INPUT[222+4*i])) {
		    inputArray[0] = readingTable.get(key).doubleValue();
		
		    if(inputArray[0] < wetEff_range[0]) {
			effi=-1;
			pt("eff 0.input 0 out of range "+inputArray[0]);
			// break ends the scan for this unit at the first reading below wetEff_range.
			break;
		    }
		}
		else if (key.getDeviceName().equalsIgnoreCase(BIG_INPUT[222+4*i+1])) {
		    inputArray[1] = readingTable.get(key).doubleValue();
		    if(inputArray[1] < wetEff_range[1]){
			effi=-1;
			pt("eff 1.input 0 out of range "+inputArray[1]);
			break;
		    }
		}
		else if (key.getDeviceName().equalsIgnoreCase(BIG_INPUT[222+4*i+2])) {
		    inputArray[2] = readingTable.get(key).doubleValue();
		    if(inputArray[2] < wetEff_range[2]) {
			effi=-1;
			pt("eff 2.input 0 out of range " + inputArray[2] );
			break;
		    }
		}
		else if (key.getDeviceName().equalsIgnoreCase(BIG_INPUT[222+4*i+3])) {
		    inputArray[3] = readingTable.get(key).doubleValue();
		    if(inputArray[3] < wetEff_range[3]) {
			effi=-1;
			pt("eff 3.input 0 out of range "+inputArray[3]);
			break;
		    }
		}
	    }

	    if(effi != -1) {
		double h1=0, s1=0, h2=0, density2=0;
		double densityIdeal=0, temperatureIdeal=0;
		double temperature1 = inputArray[0];
		// A fixed 14.7 psi is added here, not the measured atmosphere. Example: 10 psi gauge gives
		// 24.7 × 6894.75729 ≈ 170300 Pa.
		double pressure1 = (inputArray[1] + 14.7) * 6894.75729; 
		double temperature2 = inputArray[2];
		double pressure2 = (inputArray[3] + 14.7)*6894.75729;

		////////// 1 DfPT for T1 ////////////////////////
		double[] shaugOut = heliumLib.DfPT(swit, 0, 0, pressure1, temperature1);
		swit = (int)shaugOut[0];
		double density1 = shaugOut[1];
		pressure1 = shaugOut[3];
		temperature1 = shaugOut[4];
		if (swit != 1) {
		    effi = -1;
		    pt("5.dfpt error " + swit);
		    pt("v1 = "+shaugOut[1]);
		    pt("v2 = "+shaugOut[2]);
		    pt("v3 = "+shaugOut[3]);
		    pt("v4 = "+shaugOut[4]);
		}
		
		if(effi != -1) {
		    /////// 2 SHAUG for S1/////////////////////////////////
		    shaugOut = heliumLib.SHAUG(pressure1, temperature1, density1, 0, 0, 0, 0, 0, 0, 0, 0, 0);
		    s1 = shaugOut[7];
		    h1 = shaugOut[8];
		
		    /////// 3 DfPT for T2 /////////////////////////////////
		    shaugOut = heliumLib.DfPT(swit, density2, 0, pressure2, temperature2);
		    swit = (int)shaugOut[0];
		    density2 = shaugOut[1];
		    pressure2 = shaugOut[3];
		    temperature2 = shaugOut[4];
		
		    if (swit != 1) {
			effi = -1;
			pt("6.dfpt error " + swit);
			pt("v1 = "+shaugOut[1]);
			pt("v2 = "+shaugOut[2]);
			pt("v3 = "+shaugOut[3]);
			pt("v4 = "+shaugOut[4]);
		    }
		}
		
		if(effi != -1) {
		    //////// 4 SHAUG for T2 ////////////////////////////////////
		    shaugOut = heliumLib.SHAUG(pressure2, temperature2, density2, 0, 0, 0, 0, 0, 0, 0, 0, 0);
		    // DTfPX receives the outlet pressure returned by SHAUG, not the converted reading.
		    double pressureOut = shaugOut[0];
		    h2 = shaugOut[8];
		
		    /////// 5 DTfPX  /////////////////////////////////
		    shaugOut = heliumLib.DTfPX(swit, densityIdeal, temperatureIdeal, 0, 0, 0, 0, pressureOut, s1, leftValue);
		    swit = (int)shaugOut[0];
		    densityIdeal = shaugOut[1];
		    temperatureIdeal = shaugOut[2];
		    pressure2 = shaugOut[7];
		
		    // An out-of-range DTfPX status is only logged; effi is still computed.
		    if ((swit < 1) || (swit > 2)) {
			pt("6.dtfpx error " + swit);
			pt("v1 = "+shaugOut[1]);
			pt("v2 = "+shaugOut[2]);
			pt("v3 = "+shaugOut[3]);
			pt("v4 = "+shaugOut[4]);
			pt("v5 = "+shaugOut[5]);
			pt("v6 = "+shaugOut[6]);
			pt("v7 = "+shaugOut[7]);
			pt("v8 = "+shaugOut[8]);
		    }
		}
		
		//////// 6 SHAUG for T2i ////////////////////////////////////
		if(effi !=-1) {	    
		    shaugOut = heliumLib.SHAUG(pressure2, temperatureIdeal, densityIdeal, 0, 0, 0, 0, 0, 0, 0, 0, 0);
		    double h2i = shaugOut[8];
		
		    if((h1-h2i) == 0) {
			pt("7.h1-h2i error h1="+h1+" h2i="+h2i);
			effi = -1;
		    } else {
			// Example: h1 = 100, h2 = 70, h2i = 60 gives 30/40, published as 75.
			effi = (h1-h2)/(h1-h2i); 
			effi = 100*effi;
		    }
		    if(effi < 0) effi = -1;
		}
	    }
	    try {
		OpenAccessClientReadingSettingData ord1 = (OpenAccessClientReadingSettingData)repository.getClientData(wet_eff_output[i],12);
		ord1.putScaled(effi);
	    } catch (Exception e){
		e.printStackTrace();
	    }
		
	}
	pt(" ----- eff end ------");
		
    }

    /**
     * result[1] and result[2] are the two tank volumes, result[3] the gas total, and result[0]
     * their sum. Each is multiplied by 35.314667 (cubic feet per cubic metre) before being
     * written. CHLHeliumVolume must run first because it refreshes densitySTP, which
     * CHLTankGasVolume divides by.
     */
    void setLheReading() {
	double[] result = new double[4];
	for(int i=0;i<4;i++) result[i] = 0;
	CHLHeliumVolume(result);
	result[3] = CHLTankGasVolume();
	result[0] = (result[1] + result[2]+ result[3]);
	// Total handed to the inventory timer, in the same units as lhe_output[0].
	valG_CHVHEL = result[0]*35.314667;
	for(int i=0; i < 4; i++) {
	    try {
		((OpenAccessClientReadingSettingData)repository.getClientData(lhe_output[i],12)).putScaled(result[i]*35.314667);
	    } catch (Exception e){
		e.printStackTrace();
	    }
	}
    }

    /**
     * Sums a gas amount over 13 pressure readings, BIG_INPUT[353..365], all evaluated at a single
     * temperature taken from BIG_INPUT[338..350].
     */
    double CHLTankGasVolume() {
	pt("---- chltankgasvolume()");
	double averageTemp = 0.0;
	int swit=0;
	double oacheHelium=0;
	double density = 0.0;
	double quality = 0;

	double[] tempValue = new double[13];
	double[] pressValue = new double[13];
	double[] gasDensity = new double[13];

	Enumeration keys = readingTable.keys();
	while (keys.hasMoreElements()) {
	    WhatDaq key = (WhatDaq) keys.nextElement();
	    for(int i=0;i<13;i++) {
		// All 13 temperature devices write the same averageTemp, so it holds whichever match the
		// enumeration reaches last.
		if (key.getDeviceName().equalsIgnoreCase(BIG_INPUT[338+i].trim())) {
		    averageTemp = readingTable.get(key).doubleValue();
		    pt(i+" temp device = "+key.getDeviceName()+"  "+averageTemp);
		    break;
		}
		if (key.getDeviceName().equalsIgnoreCase(BIG_INPUT[353+i].trim())) {
		    pressValue[i] = readingTable.get(key).doubleValue();
		    pt("pressValue["+i+"]  = " + pressValue[i] + "  dev = "+key.getDeviceName());
		    break;
		}
	    }
	}

	pt("averageTemp="+averageTemp);
		 
	valuePATM = getPressAtmosphere();
	pt("valuePATM = " + valuePATM);
	for(int i=0;i<13;i++) { 
	    // Adding atmospheric psi makes the readings absolute, so a missing pressure device
	    // contributes atmosphere alone.
	    pressValue[i] = pressValue[i] + valuePATM;
	    pt("pressValue["+i+"] = " + pressValue[i]);
	}

	for(int i=0;i<13;i++) {
	    // swit, density and quality chain from one call to the next, and averageTemp is replaced
	    // by DfPT's element 4.
	    double[] shaugOut = heliumLib.DfPT(swit, density, quality, pressValue[i]*6894.75729, averageTemp);
	    swit = (int)shaugOut[0];
	    density = shaugOut[1];
	    quality = shaugOut[2];
	    averageTemp = shaugOut[4];
	    pt(i+" status= "+swit+" density="+density+" quality="+quality+" averageTemp="+averageTemp);
	    // A failed status adds nothing for this reading.
	    if (swit != 1) {
		oacheHelium+=0;
		pt("8.dfpt error");
	    } else {
		// setLheReading later multiplies by 35.314667, which leaves
		// 4010.4163881655286·density/densitySTP/1000. Example: density equal to densitySTP gives
		// 4.0104.
		gasDensity[i] = ((4010.4163881655286*density/densitySTP));
		gasDensity[i] = (gasDensity[i]/1000.0)/35.314667;
		oacheHelium+=gasDensity[i];
		pt(i+" gasDensity[]="+gasDensity[i]+" oacHelium="+oacheHelium);
	    }
	}
	pt("----- end chltankgasvalume() oacHelium="+oacheHelium+" \r\n\r\n");
	return oacheHelium;
    }

    /**
     * Sorts ascending in place by moving the largest of pressValue[0..i] to index i, for i from
     * the end down to 1. Example: [3, 1, 2] becomes [2, 1, 3] and then [1, 2, 3]. Empty and
     * one-element arrays are left as they are.
     */
    void selectsort(double [] pressValue) {
	for (int i = pressValue.length - 1; i > 0; i--) {
	    // Find maximum element of pressValue[0..i].
	    double max = pressValue[0];
	    int imax = 0;
	    for (int j = 1; j <= i; j++) {
		if ( pressValue[j] > max) {
		    max = pressValue[j];
		    imax = j;
		}
	    }
	
	    // Swap largest entry with pressValue[i].
	    pressValue[imax] = pressValue[i];
	    pressValue[i] = max;
	}
    }

    /**
     * Fills result[1] and result[2] with two tank volumes, or puts -1 in both when the reference
     * DfPT fails; the caller owns result[0] and result[3].
     */
    void CHLHeliumVolume(double []result) {
	double heliumVolume = 0;
	double level = 0;
	double press = 0;
	int swit=0;

	// Reference state 101325.35 Pa and 294.26 K; its density becomes densitySTP for this method
	// and for CHLTankGasVolume.
	double[] shaugOut = heliumLib.DfPT(swit, 0, 0, 101325.35313383999, 294.26);
	swit = (int)shaugOut[0];
	double density = shaugOut[1];
	double quality = shaugOut[2];
	double pressSTP = shaugOut[3];
	double tempSTP = shaugOut[4];

	if (swit != 1) {
	    pt("1.chl dfpt error "+swit);
	    result[1] = -1.0;
	    result[2] = -1.0;
	    // Returning early leaves densitySTP at its previous value.
	    return;
	}
	densitySTP = density;
	
	Enumeration keys = readingTable.keys();
	while (keys.hasMoreElements()) {
	    WhatDaq key = (WhatDaq) keys.nextElement();
	    if (key.getDeviceName().equalsIgnoreCase(BIG_INPUT[368].trim())) {
		level = readingTable.get(key).doubleValue();
	    } else {
		if (key.getDeviceName().equalsIgnoreCase(BIG_INPUT[369].trim())) {
		    press = readingTable.get(key).doubleValue();
		}
	    }
	}
	// heliumVolume is 0 here and serves only as scratch inside calTankHeVolume; this tank uses
	// coeff 11307 and diameter 96.
	result[1] = (calTankHeVolume(heliumVolume, densitySTP, 11307, level, press, 96));

	// If the second tank's devices are absent, level and press keep the first tank's readings.
	keys = readingTable.keys();
	while (keys.hasMoreElements()) {
	    WhatDaq key = (WhatDaq) keys.nextElement();
	    if (key.getDeviceName().equalsIgnoreCase(BIG_INPUT[370].trim())) {
		level = readingTable.get(key).doubleValue();
	    }
	    else {
		if (key.getDeviceName().equalsIgnoreCase(BIG_INPUT[371].trim())) {
		    press = readingTable.get(key).doubleValue();
		}
	    }
	}
	result[2] = (calTankHeVolume(heliumVolume, densitySTP, 11650.7, level, press, 90));

	return;
    }

    /**
     * Returns -1 when dewarPSIA exceeds 32.99252. Otherwise it returns a volume from the level and
     * from the gas and liquid saturation densities at the dewar pressure.
     */
    double calTankHeVolume(double heliumVolume, double kgSTP, double coeff, double level, 
    double dewarPSIA, double tankCylDiameterCM) {
	double conv = 0.9919;
	double ft3gal = 7.48052;
	// 7.48052 is gallons per cubic foot, and kgSTP is a divisor, so it must be nonzero.
	double GAStoLIQGAL = conv*coeff/ft3gal/kgSTP;
	double psia, satTemp, gasDensity, liqDensity, chordHeight, rad,theta,R, x;
	
	if(dewarPSIA > 32.99252) {
	    pt("1.calTank error dewarPSIA = "+dewarPSIA);
	    return(-1);
	}

	psia = dewarPSIA*6894.75729;
	satTemp = heliumLib.TsatfP(psia);
	gasDensity = heliumLib.DGsat(satTemp);
	
	// Threshold example: diameter 96 and gasDensity 16 give 96·16/999.97 ≈ 1.536.
	if(level < (tankCylDiameterCM*gasDensity/999.9704409999999)) {
	    // level below the gas-only threshold: tank holds gas only
	    heliumVolume = level * GAStoLIQGAL/tankCylDiameterCM;
	    heliumVolume = heliumVolume/1000.0/35.314667;
	} else {
	    liqDensity = heliumLib.DFsat(satTemp);
	    
	    // height of the liquid in the cylinder
	    chordHeight = (level - (gasDensity * tankCylDiameterCM/999.9704409999999))/
			    ((liqDensity - gasDensity)/999.9704409999999);


	    // chordHeight is capped at the diameter, and forced to it when gas density exceeds liquid
	    // density.
	    if((chordHeight > tankCylDiameterCM) || (gasDensity > liqDensity))
		chordHeight = tankCylDiameterCM;
	    
	    // liquid-filled fraction of the cylinder cross section
	    rad = tankCylDiameterCM/2.0;
	    x = 1.0-chordHeight/rad;
	    theta = 2.0*(Math.acos(x));
	    // Circular-segment area over the full circle. chordHeight = rad gives theta = π and R =
	    // 0.5; chordHeight = diameter gives theta = 2π and R = 1.
	    R = (theta - Math.sin(theta))/6.2831854;
	    
	    //calculate helium volume
	    heliumVolume = GAStoLIQGAL*((R*liqDensity)+((1.0-R)*gasDensity));
	    heliumVolume = heliumVolume/1000.0/35.314667;
	}
	return(heliumVolume);
    }

    /**
     * Reads BIG_INPUT[372], valid from 0 to 95, and scales it for TsatfP. It writes the resulting
     * temperature and SHAUG element 10 times 0.001 to cryo_output[0] and [1]; both are -1 when the
     * reading is out of range or missing.
     */
    void setCryoReading() {
	double offset=0;
	double result []= {0,0};
	boolean rangeFlag = false;
	
	Enumeration keys = readingTable.keys();
	while (keys.hasMoreElements()) {
	    WhatDaq key = (WhatDaq) keys.nextElement();
	    if (key.getDeviceName().equalsIgnoreCase(BIG_INPUT[372])) {
		offset = readingTable.get(key).doubleValue();
		// rangeFlag records that the device was found at all.
		rangeFlag = true;
		break;
	    }
	}
	if((offset < 0) || (offset > 95) || (!rangeFlag)) {
	    result[0] = -1; result[1] = -1;
	    pt("range check fail,g:aotih3 and g:aowalt set to -1");
	}
	else {
	    double density=0;
	    double n=0, h1=0, h2=0, h2i=0, v1=0, v2=0, ac=0, mu1=0, mu2=0;
	    double transT=0;
	    // Example: 20 becomes about 2666.46.
	    offset = offset * 133.3228330708421;
	    
	    transT = heliumLib.TsatfP(offset);
	    if (transT == -1) {
		result[0] = -1;
		result[1] = -1;
		pt("error temperature == -1 ...");
	    }
	    density = heliumLib.DFsat(transT);
	    // Only element 10 of the SHAUG result is used.
	    double[] shaugOut = heliumLib.SHAUG(offset, transT, density, n, h1, h2, h2i, v1, v2, ac, mu1, mu2);
	    mu1 = shaugOut[10];
	    result[0] = transT;
	    result[1] = mu1*0.001;
	}
	try {
	    for(int i=0;i<2;i++) ((OpenAccessClientReadingSettingData)repository.getClientData(cryo_output[i],12)).putScaled(result[i]);
	} catch (Exception e){
	    e.printStackTrace();
	}
    }


    /**
     * Reads inter from BIG_INPUT[376] and outer from [377]; outer must lie in [3, 25] and inter in
     * [0, 100], otherwise -1 is published.
     */
    void setFractionReading() {
 	double outer=0;
	double inter=0;
	double fraction = 0;
	double temperature=0;

	Enumeration keys = readingTable.keys();
	while (keys.hasMoreElements()) {
	    WhatDaq key = (WhatDaq) keys.nextElement();
	    if (key.getDeviceName().equalsIgnoreCase(BIG_INPUT[376])) {
		inter = readingTable.get(key).doubleValue();
	    }
	    else {
		if (key.getDeviceName().equalsIgnoreCase(BIG_INPUT[377])) {
		    outer = readingTable.get(key).doubleValue();
		}
	    }
	}
	if((outer < 3) || (outer > 25) || (inter < 0) || (inter > 100)) 
	    fraction = -1;
	else {
	    temperature = heliumLib.TsatfP(outer*6894.75729);
	    // DGsat/DFsat − 1 at the saturation temperature of the outer pressure, converted from psi.
	    double fracDenom = heliumLib.DGsat(temperature)/heliumLib.DFsat(temperature)-1.0;
	    // Example: inter = 0.5 and a density ratio of 0.2 give fracDenom = −0.8 and 0.5/(1 − 0.4)
	    // × 100 ≈ 83.33; inter = 0 gives 100.
	    fraction = (1.0 - inter)/(1.0 + inter*fracDenom) * 100.0;
	}
	// The range test is repeated here only to log.
	if((outer < 3) || (outer > 25) || (inter < 0) || (inter > 100)) pt("input out of range...");
	try {
	    ((OpenAccessClientReadingSettingData)repository.getClientData(fraction_output[0],12)).putScaled(fraction);
	} catch (Exception e){
	    e.printStackTrace();
	}
    }
}
