package gov.velvetro.controls.applications.tevchromaticity;

import java.util.Vector;

/**
* Handles the TUNE data measurements for this channel. May have to have 
* a more realistic model of the taking of data. Actually feels as if the data should
* be collected in a vector and the smarts moved up to the next class.
* Keep it smart here, but let it be malleable. Keep the smarts low.
*/


public class TeVTuneChromDataAtom {
  private long sTime;
  private Vector rTimes; 
  private double rof;
  private double tune;
  private double tuneError;
  private int numFailed;

  /**
   * A scale of 1.0 leaves the input errors unchanged.
   */
  private final double errorFake =  1.0; // Fake the tuneError, scale for measured/actual error

  public TeVTuneChromDataAtom() {
    sTime = 0;
    // NaN marks "no reading yet". setTune uses it to seed the first value.
    tune = Double.NaN;
    tuneError = Double.NaN;
    rTimes = new Vector(5);
    rTimes.clear();
    numFailed = 0;
  }
  /**
   * Example: 0.580 and 0.582, each with error 0.001, average to 0.581 with a combined error of
   * 0.000707.
   */
  public void setTune(long readTime,double rofIn, double value, double errInput) {
    double err = errorFake*errInput;
    rof = rofIn;
    rTimes.add(new Long(readTime));
    if (Double.isNaN(tune)) {
      tune = value;
      tuneError = err;
      numFailed = 0;
    } else {
      // Take a weighted average (weight = 1/Variance )
      double wT = 1.0/(tuneError*tuneError);
      double w1 = 1.0/(err*err);
      double newTune = (tune*wT + value*w1)/(wT + w1);
      tune = newTune;
      tuneError = Math.sqrt(1.0/(wT + w1));     
    }
  }
  
  // returns true if success

 public boolean setTuneWithCheck(long readTime,double rofIn, double value, double errInput, double cut) {

  rof = rofIn;
  double err = errorFake*errInput;

  // Quick and Dirty cuts
  if (value < 0.5) {
    return false;
  }
  // A NaN error passes the test below (the comparison is false) and is caught by the next check.
  if (errInput < 1.0e-6 ) {
    return false;
  }
  if (Double.isNaN(errInput)) {
    return false;
  }
  //Accept the first point out.
  if ( (rTimes.size() == 0) || (rTimes.size() == 1) ) {
    tune = value;
    tuneError = err;
    numFailed = 0;
  } else if (rTimes.size() < 4 ) {
   // Don't check Tuneerror and value yet.
   // Take a weighted average (weight = 1/Variance )
   double wT = 1.0/(tuneError*tuneError);
   double w1 = 1.0/(err*err);
   double newTune = (tune*wT + value*w1)/(wT + w1);
   tune = newTune;
   tuneError = Math.sqrt(1.0/(wT + w1));
  }  else  {
    // Refuse measurement if delta/deltaError is too big (> cut), 
    // or Tune Error is too small or too big
    if ( Double.isNaN(tuneError) || Double.isNaN(tune)) {
        System.out.println(" Bad data in Tune Data Atom, forced reset ");
        rTimes.clear();
        tune = value;
        tuneError = err;
        rTimes.add(new Long(readTime));
        return true;    
    }
 
    double wT = 1.0/(tuneError*tuneError);
    double w1 = 1.0/(err*err);
 
    double delta = Math.abs(tune - value);
    // Difference in combined standard deviations. 0.001 apart with errors of 0.0005 each gives
    // about 1.41.
    delta = delta/(Math.sqrt( (err*err) + (tuneError*tuneError)) );
  
    if ( (delta > cut) || (err < 0.00005)  || (err > 0.0008) ) {
     // Too many failures in a row: restart from this measurement
     numFailed++;
     // numFailed is cleared only on a restart. With 6 recorded readings, the 4th failure restarts
     // from this reading.
     if (numFailed > (rTimes.size()/2)) {
       rTimes.clear();
       tune = value;
       tuneError = err;
       numFailed = 0;
       wT = 0; // the dropped readings carry no weight in the average below
     } else {
      return false;
     }
    }  
    // Take a weighted average (weight = 1/Variance )
    double newTune = (tune*wT + value*w1)/(wT + w1);
    tune = newTune;
    tuneError = Math.sqrt(1.0/(wT + w1));
  }

  // Save the updated data.
  rTimes.add(new Long(readTime));

  return true;
 }

 public  long[] getReadoutTime() {
  Object[] allT = rTimes.toArray();
  long[] alltt = new long[allT.length];
  for (int k =0; k < allT.length;k++) {
    Long tt = new Long(allT[k].toString());
    alltt[k] = tt.longValue();
  }
  return alltt;
 }
 public  double getTheRFChange() {return rof;}
 public  double getTheTune() {return tune;}
 public  double getTheTuneError() {return tuneError;}
 public int getNumMeasurements() { return rTimes.size(); }
}
