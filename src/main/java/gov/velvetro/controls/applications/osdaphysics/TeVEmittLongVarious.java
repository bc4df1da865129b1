/*
 * Reports per-bunch emittance values for one store at named shot cases, returning -1.0 whenever
 * data is missing or falls below validMinEmitt. Each getter picks a case name, where the injection
 * cases depend on isProton, and goes through fillAndOrGetItForACase. On first use of a case, that
 * method builds a TeVEmittance, fetches and corrects its data, and caches it by case name; later
 * calls for the same case reuse the cached object. The injection getters then read that cached
 * object directly to pick, average or fit corrected data sets, starting at the set where the bunch
 * was injected. main runs the getters over every bunch of one hard-coded store.
 */
package gov.velvetro.controls.applications.osdaphysics;

import gov.velvetro.controls.applications.osda.Case;
import gov.velvetro.controls.applications.osda.Store;
import gov.velvetro.controls.applications.osda.Utilities;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class TeVEmittLongVarious {

    public String theStore;
    public Store theVeryStore;
    public boolean isProton; /* true if protons, false if pbars */
	
    /**
     * Emittance values below this are treated as invalid: fillAndOrGetItForACase returns -1.0 for
     * them, and getFitDuringInjection returns null when the injection value is below it.
     */
    public static double validMinEmitt = 0.010;

    long timeRemoveHalo, timePauseHEP;
    /**
     * Only cases whose fetch succeeded are stored here, so a failed case is fetched again on every
     * later call for it.
     */
    HashMap<String, TeVEmittance> tevEmittanceCaseNameHash = new HashMap<String, TeVEmittance> ();

/*
 *
 * Various Cases are:
 *
 * Before Ramp         Flattop               Remove Halo                     Inject Protons           
 *   Pause HEP                            Inject Pbars        Pbar Injection porch                Squeeze
 * Initiate Collisions 
 */
    protected static String datePattern = "yyyy MM dd HHmm ss";
    /**
     * Used only by main to timestamp its start and end lines.
     */
    protected static SimpleDateFormat sdFormat = new SimpleDateFormat(datePattern);

    public TeVEmittLongVarious(String aStore, boolean isParticle) {

	theStore = aStore;
	// One Store is shared by every TeVEmittance built for this instance's cases.
	theVeryStore = new Store(theStore);
	isProton = isParticle;

	timeRemoveHalo = 0; timePauseHEP = 0;
    }

    /**
     * Returns bunch jb's emittance from the last corrected data set of case cs. It returns -1.0
     * when the fetch fails, when a RuntimeException is thrown, or when the value is below
     * validMinEmitt; for example, 0.008 gives -1.0.
     */
    private double fillAndOrGetItForACase(String cs, int jb) {

	TeVEmittance te = null;
	if (!tevEmittanceCaseNameHash.containsKey(cs)){  // Have to fetch the data
	    try{
		Case cc = new Case("ColliderShot", cs);
		te = new TeVEmittance(theVeryStore, cc, 
			30011, 20009, 1027, isProton);
		boolean ok = te.fetchFrontEndDataForCorrectedEmittance();

		if (!ok) {
		    System.out.println(" Could not get data for corrected emittance, at " + cc.name +" Bunch "+jb);
		    return -1.0;
		}
		te.generateCorrectedData();
		tevEmittanceCaseNameHash.put(cc.name, te);
	    }catch(RuntimeException e){

		printIt(" " + e);
		e.printStackTrace();
		return -1.0;
	    }
	} else {
	    te = tevEmittanceCaseNameHash.get(cs);
	}
	// Data sets are indexed from 1 to getNumberOfCorrectedDataSets, so passing that count selects
	// the last set.
	double dum = (te.getCorrectedData(te.getNumberOfCorrectedDataSets())).getBunchEmittanceValue(jb);
	if(dum < validMinEmitt) return -1.0;
	return dum;
    }

    public double getItAtInjection(int jb) {  // jb = actual bunch number, since it looks for ss below

	String caseName = null;
	if (isProton) {
	    caseName = "Inject Protons";
	} else {
	    caseName = "Inject Pbars";
	}
	// The return value is discarded; the call only fills the cache, and a failed fetch leaves no
	// entry, so the get below yields null.
	fillAndOrGetItForACase(caseName, jb);	 // get it....

	TeVEmittance emInj = tevEmittanceCaseNameHash.get(caseName);	
	if(emInj == null) return -1.0;

	int ns = emInj.getNumberOfCorrectedDataSets();
	int iSel = -1;
	if (isProton) { // note ss starts from 1 while bn starts from 0
	    // Proton bunch 0 maps to set 1 and bunch 5 to set 6.
	    iSel = jb + 1;
	} else {
	    iSel = AccelerationState.getPbarBunchInjectionSet(jb);
	}
	// If the bunch's injection set lies past the last recorded set, there is no value. Unlike the
	// cached-case path, this value is not checked against validMinEmitt.
	if (iSel > ns) return -1.0;

	return (emInj.getCorrectedData(iSel)).getBunchEmittanceValue(jb);
    }

    public double getItDuringPbarInjection(int jb) { 

/* For Pbar bunches, simply call getItDuringInjection */

	if (!isProton) return getItDuringInjection(jb);

	// For a proton instance, this averages the proton bunch's emittance over every pbar injection
	// set.
	String caseName = "Inject Pbars";

	fillAndOrGetItForACase(caseName, jb);	 // get it....

	TeVEmittance emPbarInj = tevEmittanceCaseNameHash.get(caseName);	
	if(emPbarInj == null) return -1.0;

	int ns = emPbarInj.getNumberOfCorrectedDataSets();
	if(ns < 1) return -1.0;

	double aver = 0.0;
	int nDat = 0;
	// Averages every set from 1 to ns with no validMinEmitt filter, so nDat ends equal to ns; with
	// ns = 4, the sum is divided by 4.
	for (int i = 1; i <= ns; i++) {
	    nDat++;
	    aver += (emPbarInj.getCorrectedData(i)).getBunchEmittanceValue(jb);

	}

	return aver/nDat;
    }

    /**
     * Uses the last pbar injection set for either species.
     */
    public double getItAtLastPbarInjection(int jb) {

	String caseName = "Inject Pbars";
	return fillAndOrGetItForACase(caseName, jb);
    }

    public double getItAtLastInjection(int jb) {

	String caseName = null;
	if (isProton) {
	    caseName = "Inject Protons";
	} else {
	    caseName = "Inject Pbars";
	}
	return fillAndOrGetItForACase(caseName, jb);
    }

    /**
     * Averages from the bunch's injection set through the last set; for a proton with jb = 2 and
     * ns = 5, this covers sets 3 to 5, so nDat = 3.
     */
    public double getItDuringInjection(int jb) { // Actual bunch number

	String caseName = null;
	if (isProton) {
	    caseName = "Inject Protons";
	} else {
	    caseName = "Inject Pbars";
	}
	fillAndOrGetItForACase(caseName, jb); // Fill the data....

	TeVEmittance emInj = tevEmittanceCaseNameHash.get(caseName);	
	if(emInj == null) return -1.0;

	int ns = emInj.getNumberOfCorrectedDataSets();
	int iSelFirst = -1;
	if (isProton) { // note ss starts from 1 while bn starts from 0
	    iSelFirst = jb+1;
	} else {
	    iSelFirst = AccelerationState.getPbarBunchInjectionSet(jb);
	}
	if (iSelFirst > ns) return -1.0;

	int nDat = ns-iSelFirst+1;
	if (nDat < 1) return -1.0;

	double aver = 0.0;

	for (int i = iSelFirst; i < ns+1; i++) {
	    aver += (emInj.getCorrectedData(i)).getBunchEmittanceValue(jb);
	}

	return aver/nDat;
    }

    /**
     * Fits emittance against elapsed hours for the sets from injection onward. It returns null
     * when no data is cached, when the injection value is invalid, or when there are fewer than 3
     * points.
     */
    public LinearFit getFitDuringInjection(int jb) {

	String caseName = null;
	if (isProton) {
	    caseName = "Inject Protons";
	} else {
	    caseName = "Inject Pbars";
	}

	fillAndOrGetItForACase(caseName, jb); // Fill the data....

	TeVEmittance emInj = tevEmittanceCaseNameHash.get(caseName);	
	if(emInj == null) return null;

	// No fit without a valid value at injection
	double dum = getItAtInjection(jb);
	if(dum < validMinEmitt) return null;

/* Now do a linear fit to the times and values */

	int ns = emInj.getNumberOfCorrectedDataSets();
	int jSelFirst = -1;
	if (isProton) { // note ss starts from 1 while bn starts from 0
	    jSelFirst = jb+1;
	} else {
	    jSelFirst = AccelerationState.getPbarBunchInjectionSet(jb);
	}
	if (jSelFirst > ns) return null;

	int nDat = ns-jSelFirst+1;
	// For a proton with jb = 3 and ns = 5, only sets 4 and 5 remain, giving 2 points, so no fit is
	// made.
	if(nDat < 3){
	    System.out.println(" Not enough data point to do a linear fit, use earlier bunches ");
	    return null;
	}
	double vals[] = new double[nDat];
	double times[] = new double[nDat];

	// Times are measured from the first selected set, so the first point sits at time 0.
	long t0 = (emInj.getCorrectedData(jSelFirst)).getDate();

	for (int j = jSelFirst; j < ns+1; j++) {
	    int ik = j-jSelFirst;
	    vals[ik] = (emInj.getCorrectedData(j)).getBunchEmittanceValue(jb);
	    long dt = ((emInj.getCorrectedData(j)).getDate()) - t0;
	    // Dividing the millisecond difference by 3,600,000 gives hours; for example, 5,400,000 ms
	    // becomes 1.5 h.
	    times[ik] = dt/3600000.0; /* In hours */
	}
	return new LinearFit(vals, times, 0.050);
    }

    public double getItAtPbarInjectionPorch (int jb) {

	// A pbar instance returns -1.0 without fetching anything.
	if (!isProton) return -1.0;
	String caseName = "Pbar Injection porch";
	return fillAndOrGetItForACase(caseName, jb);
    }

    public double getItAtSqueeze(int jb) {

	String caseName = "Squeeze";
	return fillAndOrGetItForACase(caseName, jb);
    }

    public double getItAtInitiateCollisions(int jb) {

	String caseName = "Initiate Collisions";
	return fillAndOrGetItForACase(caseName, jb);
    }

    public double getItBeforeRamp(int jb) {

	String caseName = "Before Ramp";
	return fillAndOrGetItForACase(caseName, jb);
    }

    public double getItFlatTop(int jb) {

	String caseName = "Flattop";
	return fillAndOrGetItForACase(caseName, jb);
    }

    public double getItRemoveHalo(int jb) {

	String caseName = "Remove Halo";
	return fillAndOrGetItForACase(caseName, jb);
    }

    public double getItPauseHEP(int jb) {

	String caseName = "Pause HEP";
	return fillAndOrGetItForACase(caseName, jb);
    }

    protected static void printIt(String out) {
	System.out.println("From TeVEmittVarious : " + out);
    }

    public static void main(String args[]) {

	Utilities.setInsideFireWall(false);
	// A pbar analysis of a single fixed store.
	String ourStore = "3240";
	boolean ifProton = false;

	    printIt(" Store: Start    "+ourStore+"      "+sdFormat.format(new Date()));

	TeVEmittLongVarious t1 = new TeVEmittLongVarious(ourStore, ifProton);

	// Only the first bunch triggers a fetch for each case; the later bunches read the cached
	// objects.
	for (int jb = 0; jb < Constants.getDefaultNumBunches(); jb++) {

	    double v1 = t1.getItBeforeRamp(jb);
	    double v2 = t1.getItFlatTop(jb);
	    System.out.println(" For bunch "+jb+" Bef. Ramp = "+v1+" FlatTop = "+v2);
	}

	for (int jb = 0; jb < Constants.getDefaultNumBunches(); jb++) {

	    double v1 = t1.getItAtInjection(jb);
	    double v2 = t1.getItAtPbarInjectionPorch(jb);
	    System.out.println(" For bunch "+jb+" At Injection = "+v1+" At Pbar Porch = "+v2);

	    LinearFit ff = t1.getFitDuringInjection(jb);
	    if(ff != null){
		System.out.println(" Slope of Fit "+ff.getSlope()+" +- "+ ff.getSigSlope());
	    }
	}

	for (int jb = 0; jb < Constants.getDefaultNumBunches(); jb++) {

	    double v1 = t1.getItDuringPbarInjection(jb);
	    double v2 = t1.getItDuringInjection(jb);
	    System.out.println(" For bunch "+jb+
		    " average during pBar inj = "+v1+ " Average during Proton inj = "+v2);
	}

	for (int jb = 0; jb < Constants.getDefaultNumBunches(); jb++) {

	    double v1 = t1.getItAtSqueeze(jb);
	    double v2 = t1.getItAtInitiateCollisions(jb);
	    System.out.println(" For bunch "+jb+" Squeeze = "+v1+" Init Coll = "+v2);
	}

	// For each bunch, compares the value at its injection set with the value at the last injection
	// set, and fits the values in between.
	for (int jb = 0; jb < Constants.getDefaultNumBunches(); jb++) {

	    double v1 = t1.getItAtInjection(jb);
	    double v2 = t1.getItAtLastInjection(jb);
	    System.out.println(" For bunch "+jb+" Pbar First = "+v1+" Pbar Last = "+v2);

	    LinearFit ff = t1.getFitDuringInjection(jb);
	    if(ff != null){
		System.out.println(" Slope of Fit "+ff.getSlope()+" +- "+ ff.getSigSlope());
	    }
	}

	    printIt(" Store: End      "+ourStore+"      "+sdFormat.format(new Date()));
    }
}
