package gov.velvetro.controls.applications.storephysics;

import gov.velvetro.controls.applications.osda.Case;
import gov.velvetro.controls.applications.osda.D44Variable;
import gov.velvetro.controls.applications.osda.Store;
import gov.velvetro.controls.applications.osda.Utilities;
import gov.velvetro.controls.applications.osda.Variable;

import java.io.File;
import java.io.FileWriter;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Get the Schottky Data, ie tunes, emittance, dp/p etc for a given store.
 */
public class TeV17Schottky extends Tevatron {

   static Debug dp = new Debug(0);

  private Date startClock[], stopClock[], startStore;
  private double timeTune[]= null, valTune[] = null, 
                 timeChrom[]= null, valChrom[]= null,
                 timeDp[]= null, valDp[]= null,
                 timeEmitt[]= null, valEmitt[]= null,
                 timeNoise[]= null, valNoise[]= null;
  /**
   * Entries follow the order of suffixVarName and the kVar switch cases: tune, dp/p, chromaticity,
   * emittance, noise. Bounds are inclusive; only values below the low entry or above the high
   * entry are rejected.
   */
  private double validLow[] = {0.565, 1.e-5, -5., 5., -150.}; // valid must be above this
  private double validHigh[] = {0.600, 1.e-3, 100., 100., -10.}; // valid must be below this
   private int numMinutes = 120;  // Time range of data for reading 
   private int maxDelayInMinutes = 0; //  Amount of time we can wait for good
                                       //  data before bailing out
   private static final int NUMMINUTESDELAY = 60; //  Amount to move next available
                                       //  time segment of data
   String[] suffixVarName = {"T", "P", "C", "E", "N"};
  private LinearFit fitTune = null, fitDp = null, fitChrom = null, 
                    fitEmitt = null, fitNoise = null; // for the good data times
 
  private Detector detector = null;

  public TeV17Schottky(int aStore, Particle p, boolean isHor) {

    super(new Case("ColliderShot", "HEP"), new Store(aStore), p);
    detector = new Detector();
    // This plane choice sets the H/V letter in device names and in the output file prefix.
    detector.setPlane(isHor ? 1025 : 1026);

    setParticle(p);
      // TUL
      startClock = new Date[suffixVarName.length];
      stopClock = new Date[suffixVarName.length];
    Variable tt1 = new Variable(getCase(), "C:CASE");
    Variable cClock = getStore().getValueOfVariable(tt1);
    // Probably the smaller times will be before the start   values are recorded
    startStore = new Date(cClock.getDateInASet(1));  
    // Earlier data than this is suspect for being relevant
    // Or will be flushed out
    maxDelayInMinutes = 10 * cClock.numSets() - numMinutes;
  }

  // Read initial data 
  //   the index kVar is the index of the variable name suffix
  private void getData(int kVar) {

    boolean gotGoodData = false;
    Calendar aCal = Calendar.getInstance();
    startClock[kVar] = new Date();
    startClock[kVar].setTime(startStore.getTime());
    while(!gotGoodData) {
        aCal.setTime(startClock[kVar]);
    aCal.add(Calendar.MINUTE, numMinutes);
        stopClock[kVar] = aCal.getTime(); 

    // The device name is T:TUL + P/A + H/V + suffix, e.g. T:TULPHT for the proton horizontal tune.
    String name = "T:TUL";
    if (getParticle().isProton()) {
      name += "P";
    } else {
      name += "A";
    }
    if (detector.isHorizontal()) {
      name +=  "H";
    } else {
      name +=  "V";
    }
     name += suffixVarName[kVar]; 
     D44Variable d44 = new D44Variable();
      try {
        d44.fetchOnLineData(startClock[kVar], stopClock[kVar], name, 
	                    "Inst2");
        int nDat = d44.getNumberOfValues();
	if (nDat < 2) nDat = 0;
	int nGd = 0;
	double prevVal=-1;
	for (int i = 0 ; i < nDat; i++) {
	  double currentVal = d44.getOneValue(0, i);
	  boolean okNow = true;
	  // Rejects a value within a relative 1e-5 of the previous raw sample, i.e. a repeated
	  // reading. prevVal starts at -1, so the first sample is compared against that.
	  if (Math.abs((currentVal - prevVal)/currentVal) < 1.e-5) {
	    okNow = false;
	  }
	  // This check is also needed for exact zeros. There (x - prev)/0 is infinite or NaN, which
	  // the test above does not reject.
	  if (Math.abs(currentVal) < 1.e-7) {
	    okNow = false;
	  }
	  if (currentVal < validLow[kVar]) {
	    okNow = false;
	  }
	  if  (currentVal> validHigh[kVar]) {
	    okNow = false;
	  }
	  if (okNow) {
	    nGd++;
	  }
	  // Updated for rejected samples too, so in a run of equal values only the first can pass.
	  prevVal = currentVal;
	}
	// At least 100 accepted points are needed. The first pass only counts them, so the arrays
	// below can be sized exactly to nGd.
	if (nGd >= 100) {  // Good enough
	  gotGoodData = true;
	  switch (kVar) {
           case 0: {
	     timeTune = new double[nGd];
	     valTune = new double[nGd];
	     break;
           }
           case 1: {
	     timeDp = new double[nGd];
	     valDp = new double[nGd];
	     break;
           }
           case 2: {
	     timeChrom = new double[nGd];
	     valChrom = new double[nGd];
	     break;
           }
           case 3: {
	     timeEmitt = new double[nGd];
	     valEmitt = new double[nGd];
	     break;
           }
           case 4: {
	     timeNoise = new double[nGd];
	     valNoise = new double[nGd];
	     break;
           }
	  }
	  // Reset so the second pass sees the same history as the first.
	  prevVal=-1;
	  int ii = 0;
	  for (int i = 0 ; i < nDat; i++) {
	    double currentVal = d44.getOneValue(0, i);
	    boolean okNow = true;
	    // These tests must stay identical to the counting pass above, because nGd sized the
	    // arrays. Any difference overruns them or leaves trailing zeros.
	    if (Math.abs((currentVal - prevVal)/currentVal) < 1.e-5) {
	      okNow = false;
	    }
	    if (Math.abs(currentVal) < 1.e-7) {
	      okNow = false;
	    }
	    if (currentVal < validLow[kVar]) {
	      okNow = false;
	    }
	    if (currentVal > validHigh[kVar]) {
	      okNow = false;
	    }
	    if (okNow) {
	      double tt = d44.getRelativeTime(0, i);
	      switch (kVar) {
               case 0: {
	         timeTune[ii] = tt;
	         valTune[ii] = currentVal;
		 break;
               }
               case 1: {
	         timeDp[ii] = tt;
	         valDp[ii] = currentVal;
		 break;
               }
               case 2: {
	         timeChrom[ii] = tt;
	         valChrom[ii] = currentVal;
		 break;
               }
               case 3: {
	         timeEmitt[ii] = tt;
	         valEmitt[ii] = currentVal;
		 break;
               }
               case 4: {
	         timeNoise[ii] = tt;
	         valNoise[ii] = currentVal;
		 break;
               }
	      }
	      ii++;
	    }
	    prevVal = currentVal;
	  }
	  // gotGoodData is now true, so this ends the loop. startClock[kVar] stays at the start of the
	  // window that succeeded, which getStartDateforGoodData reports.
	  continue;
        }
        aCal.setTime(startClock[kVar]);
	// Windows are numMinutes (120) long and step by 60, so successive tries overlap by an hour.
	aCal.add(Calendar.MINUTE, NUMMINUTESDELAY);
	startClock[kVar] = aCal.getTime();
        // Minutes from startStore, which includes any shift from setDelayForStartStore.
        long delay = (startClock[kVar].getTime() - startStore.getTime())/60000L;
        // Past the bound the loop breaks with this variable's arrays still null, so the getters
        // return null or NaN.
        if (delay <= maxDelayInMinutes) {
          continue;
        }

      } catch (Exception ee ) {
        // Any fetch failure clears this variable's arrays, so no partial data is fitted.
        dp.pln(0, "Exception: " + ee);
	ee.printStackTrace();
	dp.pln(0, " No good D44 data for variable, bail out " + name);
	switch (kVar) {
         case 0: {
           timeTune = null;
	   valTune = null;
           break;
         }
         case 1: {
           timeDp = null;
	   valDp = null;
           break;
         }
         case 2: {
           timeChrom = null;
	   valChrom = null;
           break;
         }
         case 3: {
           timeEmitt = null;
	   valEmitt = null;
           break;
         }
         case 4: {
           timeNoise = null;
	   valNoise = null;
           break;
         }
	}
         return;
      }
      break;
    }
  }

  private void doLinFit(int kVar) {
    // Does nothing when getData left the arrays null, so the fit stays null.
    switch (kVar) {
     case 0: {
       if (timeTune == null) return;
       fitTune = new LinearFit(valTune, timeTune, 6.e-4);
       break;
     } 
     case 1: {
       if (timeDp == null) return;
       fitDp = new LinearFit(valDp, timeDp, 1.e-5);
       break;
     } 
     case 2: {
       if (timeChrom == null) return;
       fitChrom = new LinearFit(valChrom, timeChrom, .15);
       break;
     } 
     case 3: {
       if (timeEmitt == null) return;
       fitEmitt = new LinearFit(valEmitt, timeEmitt, .2);
       break;
     } 
     case 4: {
       if (timeNoise == null) return;
       fitNoise = new LinearFit(valNoise, timeNoise, 0.05);
       break;
     } 
    }
  }

  private void RenormEmittWithSBD() {
    if ((valEmitt == null ) || (timeEmitt == null)) {
      throw new IllegalArgumentException("The setup to run this method, RenormEmittWithSBD, has not been done.");
    }
    String name =  "T:SBDPIS[0:0]";
    if (getParticle().isPbar()) {
      name = "T:SBDAIS[0:0]";
    }
     D44Variable d44 = new D44Variable();
    try {
      // Uses the emittance read window, so getData(3) must have run first.
      d44.fetchOnLineData(startClock[3], stopClock[3], name, "Inst2");
      long timeSBD[] = d44.getAllTimes(0);
      // Converts SBD times to offsets from the first sample. Index 0 must be zeroed last, after
      // the others have used it.
      for (int k = 1; k < timeSBD.length; k++) {
        timeSBD[k] = timeSBD[k] - timeSBD[0];
      }
      timeSBD[0] = 0;
      double valSBD[] = d44.getAllValues(0);
      int kStart = 0;
      for (int i = 0; i < valEmitt.length; i++) {
	double timeC = timeEmitt[i];
	int nDatSBD = 0;
	double valC = 0;
        int kNewStart = 0;
	// Averages the SBD samples within 10 time units of this emittance time. The scan stops once
	// the SBD time is more than 10 past it.
	for (int k = kStart; k < timeSBD.length; k++) {
	  if (Math.abs(1.0 * timeSBD[k] - timeC) < 10.) {
	    valC += valSBD[k];
	    nDatSBD++;
	    if (kNewStart == 0) kNewStart = k;
	  }
	  if (1.0 * timeSBD[k] - timeC > 10.) break;
	}
	// A kNewStart of 0 doubles as "no match", so a miss restarts the next scan from index 0.
	kStart = kNewStart;
	// A point with no SBD sample in its window keeps its raw value.
	if (nDatSBD == 0) {
	    dp.pln(0, 
	      " RemormEmittWith SBD:  Can not find data for time "+timeC);
	  continue;
	}
	valC = valC/nDatSBD;
	valEmitt[i] = valEmitt[i]/valC;
	// The result is emittance over mean SBD times 10000, e.g. 20 / 4 * 10000 = 50000.
	valEmitt[i] = valEmitt[i] * 10000.;
      }
    } catch (Exception ee) {
      ee.printStackTrace();
      dp.pln(0, " Unable to find SBD data to normalize Emittance. ");
    } 
  }

   /** setDelayForStartStore sets how long we wait from 
   * begin store before we extract data. Without a call
   * to this method there is no delay.
   * @param numHours, how long to wait
   */ 
  public void setDelayForStartStore(int numHours) {
    Calendar aCal = Calendar.getInstance();
    aCal.setTime(startStore);
    aCal.add(Calendar.HOUR, numHours);
    // Shifts every later read window and all wait periods. Data already cached is not refetched,
    // so call this before any getter. Repeated calls add up.
    startStore = aCal.getTime();
  }

  /**
  * getLinearFitForTune gets a linear fit to the Schottky tune data.
  * Abort, returning null of not relevant data can be found.
  * @return LinearFit
  */
  public LinearFit getLinearFitForTune() {
    // Data and fit are fetched once and cached. A null array after getData means no good data was
    // found.
    if (timeTune == null) { getData(0);  }
    if (timeTune == null) return null;
    if (fitTune == null) { doLinFit(0); }
    return fitTune;
  }

  /** 
  * getLinearFitForChrom gets a linear fit to the Schottky chromaticity data
  * Abort, returning null of not relevant data can be found.
  * @return LinearFit
  */ 
  public LinearFit getLinearFitForChrom() {
    if (timeChrom == null) { getData(2);  }
    if (timeChrom == null) return null;
    if (fitChrom == null) { doLinFit(2); }
    return fitChrom;
  }

  /**
  * getLinearFitForMomSpread gets a linear fit to the Schottky dp/p data
  * Abort, returning null of not relevant data can be found.
  * @return LinearFit
  */
  public LinearFit getLinearFitForMomSpread() {
    if (timeDp == null) { getData(1);  }
    if (timeDp == null) return null;
    if (fitDp == null) { doLinFit(1); }
    return fitDp;
  }

  /** 
  * getLinearFitForEmittance gets a linear fit to the Schottky emittance data.
  * Abort, returning null of not relevant data can be found.
  * @return LinearFit
  */
  public LinearFit getLinearFitForEmittance() {
    if (timeEmitt == null) { 
      getData(3);  
      // This divides valEmitt in place, so it must run only once per fetch. The null test above
      // keeps a second call from normalizing the data again.
      if (timeEmitt != null) RenormEmittWithSBD();
    }
    if (timeEmitt == null) return null;
    if (fitEmitt == null) { doLinFit(3); }
    return fitEmitt;
  }

  /** 
  * getLinearFitForNoiseLevel gets a linear fit to the Schottky
  * Noise Level  data.
  * Abort, returning null of not relevant data can be found.
  * @return LinearFit
  */
  public LinearFit getLinearFitForNoiseLevel() {
    if (timeNoise == null) { getData(4);  }
    if (timeNoise == null) return null;
    if (fitNoise == null) { doLinFit(4); }
    return fitNoise;
  }

  /** 
  * getStartDateforStore returns the time the
  * Store  started, shifted by any delay that was set.
  * @return Date, start time of store
  */
  public Date getStartDateforStore(String VarName) {
    // VarName is ignored.
    return startStore;
  }

  /**
  * getStartDateforGoodData returns the time the first good
  * data was obtained for a particular variable, as  String 
  * variable is passed in.
  * Returns null if the VarName is not found to be matching
  * one of the quantities that can be analyzed.
  * @param VarName, the variable name
  * @return Date, when good data first obtained.
  */
  public Date getStartDateforGoodData(String VarName) {
      int kVar = -1;
      for (int k=0; k < suffixVarName.length; k++) {
        // Matched by first letter, case-sensitive: "Tune" gives 0, "P..." gives dp/p, "Chrom"
        // gives 2, "Emitt" gives 3, "N..." gives 4.
        if (VarName.startsWith(suffixVarName[k])) {
	  kVar = k;
	  break;
	}
      }
      if (kVar == -1) return null;
      // Null until getData has run for that variable.
      return startClock[kVar];
  }

  /**
  * getWaitPeriodforGoodData returns the time took to obtain 
  * good data for a particular variable, i.e. the difference
  * between the getStartDatefor Good Data and getting 
  * the Date for the actual start of the store. The result
  * is in units of hours (1.2 = 1 h 12 min).
  * @param VarName, the variable name
  * @return double, number of hours
  */
  public double getWaitPeriodforGoodData(String VarName) {
      int kVar = -1;
      for (int k=0; k < suffixVarName.length; k++) {
        if (VarName.startsWith(suffixVarName[k])) {
	  kVar = k;
	  break;
	}
      }
      if (kVar == -1) return Double.NaN;
      // Date subtraction is in ms
      long dt = (startClock[kVar].getTime()  - startStore.getTime())/1000L ;
      return dt/3600.;
  }

  /**
   * getTune  returns the approximate tune value 
   * At the very start of a store we have seen the tunes settle in.
   * This effect is approximated here and evaluated at the time 
   * the data first appears, if the data has  gone past 2 seconds.
   * Abort, returning NaN if not relevant data can be found or 
   * if no Linear fit can be done.
   * @return double, tune
   */
  public double getTune() {
    if (timeTune == null) { getData(0);  }
    if (timeTune == null) return Double.NaN;
    if (fitTune == null) { doLinFit(0); }
    if (fitTune == null) return Double.NaN;
    double tune = fitTune.getInt0();
    // dt is in seconds, from the (shifted) store start to the start of the good-data window.
    long dt = (startClock[0].getTime() - startStore.getTime())/1000L;
    if (dt > 2L) {
      tune -= fitTune.getSlope()*dt;
    }
    return tune;
  }

  /** 
  *  getTuneSlope returns the tune slope per hour
  * Abort, returning NaN if not relevant data can be found or 
  * if no Linear fit can be made.
  * @return double, slope of tune value
  */
  public double getTuneSlope() {
    if (timeTune == null) { getData(0);  }
    if (timeTune == null) return Double.NaN;
    if (fitTune == null) { doLinFit(0); }
    if (fitTune == null) return Double.NaN;
    // Scaled by 3600 to give the slope per hour, so fit times are in seconds.
    return fitTune.getSlope()*3600.;
  }

  /** 
  *  getChrom returns the chromaticity value 
  * Abort, returning NaN if not relevant data can be found or 
  * if no Linear fit can be done.
  * @return double
  */
  public double getChrom() {
    if (timeChrom == null) { getData(2);  }
    if (timeChrom == null) return Double.NaN;
    if (fitChrom == null) { doLinFit(2); }
    if (fitChrom == null) return Double.NaN;
    double chrom =  fitChrom.getInt0();
    long dt = (startClock[2].getTime() - startStore.getTime())/1000L;
    if (dt > 2L) {
      chrom -= fitChrom.getSlope()*dt;
    }
    return chrom;
  }

  /** 
  *  getChromSlope returns the value of the chromaticity slope
  * Abort, returning NaN if not relevant data can be found or
  * if a linear fit can not be determined
  * @return double, chromaticity slope
  */
  public double getChromSlope() {
    if (timeChrom == null) { getData(2);  }
    if (timeChrom == null) return Double.NaN;
    if (fitChrom == null) { doLinFit(2); }
    if (fitChrom == null) return Double.NaN;
    return fitChrom.getSlope()*3600.;
  }
  
  /** 
  *  outResRawDat dumps the raw (corrected for spurious) 
  * data to a files. The suffix string, if not null, is
  * appended to the file name.
  */
  public void outResRawDat(String suffix) {
    // Writes only data that earlier getters have fetched; it never reads data itself.
    String text = " ";
    if (timeTune != null) text += " time-Tune \t valTune ";
    if (timeDp != null) text += " \t time-Dp \t dP/P";
    if (timeChrom != null) text += " \t time-Chrom \t Chrom";
    if (timeEmitt != null) text += " \t time-Emitt  \t Emitt ";
    if (timeNoise != null) text += " \t time-Noise \t Noise ";
    text += "\n";
    // With no data the text is just "  \n" (3 chars), and any header pushes it past 10. So nothing
    // is written when no variable has been fetched.
    if (text.length() < 10) return;
    NumberFormat nf5 = NumberFormat.getNumberInstance();
    nf5.setMaximumFractionDigits(5);
    NumberFormat nf1 = NumberFormat.getNumberInstance();
    nf1.setMaximumFractionDigits(1);
    NumberFormat nf3 = NumberFormat.getNumberInstance();
    nf3.setMaximumFractionDigits(3);
    int nMax = -1;
    if (timeTune != null) nMax = timeTune.length;
    if (timeDp != null && (nMax < timeDp.length)) nMax = timeDp.length;
    if (timeChrom != null  && (nMax < timeChrom.length)) 
                                                   nMax = timeChrom.length;
    if (timeEmitt != null  && (nMax < timeEmitt.length)) 
                                                   nMax = timeEmitt.length;
    if (timeNoise != null  && (nMax < timeNoise.length)) 
                                                   nMax = timeNoise.length;
    dp.pln(3, " Printing "+nMax+" rows... ");
    // Shorter columns are padded with blank tab fields so later columns stay aligned.
    for (int i = 0; i < nMax; i++) {
      if (timeTune != null && (i < timeTune.length)) {
        text += " "+nf1.format(timeTune[i]);
        text += "\t "+nf5.format(valTune[i]);
      } else if (timeTune != null) {
        text += " \t ";
      }
      if (timeDp != null && (i < timeDp.length)) {
        text += "\t  "+nf1.format(timeDp[i]);
        // dp/p is written times 10000.
        text += "\t "+nf3.format(10000. * valDp[i]);
      } else if (timeDp != null) {
        text += "\t  \t ";
      }
      if (timeChrom != null  && (i < timeChrom.length)) {
        text += "\t "+nf1.format(timeChrom[i]);
        text += "\t "+nf1.format(valChrom[i]);
      } else if (timeChrom != null) {
        text += "\t  \t ";
      }
      if (timeEmitt != null  && (i < timeEmitt.length)) {
        text += "\t "+nf1.format(timeEmitt[i]);
        text += "\t "+nf1.format(valEmitt[i]);
      } else if (timeEmitt != null) {
        text += "\t  \t";
      }
      if (timeNoise != null  && (i < timeNoise.length)) {
        text += "\t "+nf1.format(timeNoise[i]);
        text += "\t "+nf1.format(valNoise[i]);
      } else if (timeNoise != null) {
        text += "\t  \t";
      }
      text += " \n";
    }
    String file00 = "";
    if (getParticle().isProton()) {
      if (detector.isHorizontal()) {
        file00 = "PH-";
      } else {
        file00 = "PV-";
      }
    } else {
      if (detector.isHorizontal()) {
        file00 = "AH-";
      } else {
        file00 = "AV-";
      }
    }
    file00 = file00+ getStore().getNumber( );
    if (suffix != null) {
      file00 = file00+suffix;
    }
    // For example, proton horizontal, store 5401 and suffix "-1-" give PH-5401-1-.txt.
    file00 += ".txt";
    spitItOut(dirPath, file00, text);
  }

  // Write text to a file
  private void spitItOut(String dirPath, String fileOutName, String text ) {

    String  fullFile = dirPath+File.separator+fileOutName;
    dp.pln(3, "Writing file "+fullFile);
    FileWriter fOut = null;
    // An existing file is removed first. Write errors are logged, not thrown.
    File ftmp =  new File(dirPath, fileOutName);
    if (ftmp.exists()) {
      ftmp.delete();
    }
    try {
      fOut = new FileWriter(fullFile);
    } catch (Exception exc) {
      dp.pln(0,
        " Could not open output  File, check directory path name "+dirPath);
      return;
    }
    try {
      fOut.write(text);
    } catch (Exception exc2) {
      dp.pln(0,
        " Could not open write to  File, i/o problem "+fileOutName);
      return;
    }
    try {
      fOut.close();
    } catch (Exception exc3) {
    }
  }

  static private String dirPath = "C:\\SDA\\data8\\Shottky1p7\\";

  // See if we have a Linux based directory structure
  static {
     String osName  = System.getProperty("os.name");
     // Exact match on "Linux"; any other OS keeps the Windows path. Runs once, at class load.
     if (osName.equals("Linux")) {
          System.out.print(
             "TeV17Schottky: Assuming a Linux implementation");
          dirPath = "/home/analyst/SDA/Schottky1p7";
     } else {
       System.out.print(
          "TeV17Schottky: Assuming a Windows implementation");
     }
       System.out.println(" as "+dirPath);
  }

  /** Simple main just to execute an instance better logic may be made here
  */
  public static void main(String[] args) {

    Utilities.setInsideFireWall(false);
    // Probably not worth having this massive logic, but it serves
    // as documentation chops of code.

    int stores[] = {5401, 5402, 5409, 5410, 5411};
    // This code strips out bogus data and then waits so many hours
    int numHourDelay = 1;

    Particle proton = new Particle(2);
    Particle pbar = new Particle(-2);
    // Each store is analyzed for both planes, pbar first, then proton.
    for (int aStore: stores) {

      dp.pln(0, "\n -------- Store #"+aStore+" ------------------------------------------------");

      for (int kPlane = 0; kPlane < 2; kPlane++) {
        boolean isHorizontal = (kPlane == 0);

        // Make an Schottky object
        TeV17Schottky t1 = new TeV17Schottky(aStore, pbar, isHorizontal);
	t1.setDelayForStartStore(numHourDelay);
        t1.outResRawDat("-"+numHourDelay+"-");
        int column = 152;
        if (isHorizontal) {
	  dp.pln(1, " Pbar Horizontal ");
        } else {
	  dp.pln(1, " Pbar Vertical ");
          column = 154;
        }
        if (Double.isNaN(t1.getTune())) {
	  dp.pln(0, " -- No result for Tunes ");
        } else {
	  // A non-NaN getTune means the fit is cached, so getLinearFitForTune() below is non-null.
	  dp.pln(0,  column +"\t"+t1.getTune());
	  dp.pln(1, " -- Tune value "+t1.getTune()+
	    " Error "+t1.getLinearFitForTune().getSigInt0());
	  dp.pln(2,
	  " Tune Slope "+t1.getTuneSlope()+ " Error "+
	   3600.*t1.getLinearFitForTune().getSigSlope());
	  dp.pln(3, " Chisq of fit "+t1.getLinearFitForTune().getChiSq());
	  dp.pln(3, " Date for start  = "+t1.getStartDateforGoodData("Tune").toString());
        }
        if (Double.isNaN(t1.getChrom())) {
	  dp.pln(0, " -- No result for Chromaticity ");
        } else {
	  dp.pln(0, column+1 +"\t"+t1.getChrom());
	  dp.pln(1, " -- Chrom value "+t1.getChrom()+
	    " Error "+t1.getLinearFitForChrom().getSigInt0());
	  dp.pln(2,
	   " Chrom Slope "+t1.getChromSlope()+ " Error "+
	   3600.*t1.getLinearFitForChrom().getSigSlope());
	  dp.pln(3, " Chisq of fit "+t1.getLinearFitForChrom().getChiSq());
	  dp.pln(3, " Date for start  = "+t1.getStartDateforGoodData("Chrom").toString());
        }
	// Make a second object, for protons
        column = 156;
        if (isHorizontal) {
	  dp.pln(1, " Proton Horizontal "); 
        } else {
	  dp.pln(1, " Proton Vertical ");
          column = 158;
        }
        t1 = new TeV17Schottky(aStore, proton, isHorizontal);
        t1.setDelayForStartStore(numHourDelay);
        if (Double.isNaN(t1.getTune())) {
	  dp.pln(0, " -- No result for Tunes ");
        } else {
	  dp.pln(0, column +"\t"+t1.getTune());
	  dp.pln(1, " -- Tune value "+t1.getTune()+
	    " Error "+t1.getLinearFitForTune().getSigInt0());
	  dp.pln(2,
	  " Tune Slope "+t1.getTuneSlope()+ " Error "+
	   3600.*t1.getLinearFitForTune().getSigSlope());
	  dp.pln(3, " Chisq of fit "+t1.getLinearFitForTune().getChiSq());
	  dp.pln(3, " Date for start  = "+t1.getStartDateforGoodData("Tune").toString());
        }
        if (Double.isNaN(t1.getChrom())) {
	  dp.pln(0, " No result for Chromaticity ");
        } else {
	  dp.pln(0, column+1 +"\t"+t1.getChrom());
	  dp.pln(1, " -- Chrom value "+t1.getChrom()+
	    " Error "+t1.getLinearFitForChrom().getSigInt0());
	  dp.pln(2,
	   " Chrom Slope "+t1.getChromSlope()+ "  Error "+ 
	   3600.*t1.getLinearFitForChrom().getSigSlope());
	  dp.pln(3, " Chisq of fit "+t1.getLinearFitForChrom().getChiSq());
	  dp.pln(3, " Date for start  = "+t1.getStartDateforGoodData("Chrom").toString());
        }
         t1.outResRawDat("-"+numHourDelay+"-");

      dp.pln(3, "  Time waiting for good data "+t1.getWaitPeriodforGoodData("Tune"));
      }
    }
    dp.pln(0, "\n\n------------------------------- The End -----------------------------------");
  }
}
