package gov.velvetro.controls.applications.pidcontrol;

import gov.velvetro.controls.tools.functors.AbstractFunctor;
import gov.velvetro.controls.tools.functors.FUtils;
import gov.velvetro.controls.tools.functors.Functor;

import java.util.Arrays;
import java.util.LinkedList;

/**
 * Incremental PID loop: each periodic() call yields a new output value, or null when nothing
 * should be set.
 */
public class PIDController {

  private boolean enabled      = true;
  private boolean active       = true;
  private boolean fast         = true;
  private boolean linked       = false;
  private boolean loopDebug    = false;
  private int algorithm;
  private boolean loopRunEver= false;

  /**
   * Indices 0 to 4 weight the error history, newest first; index 5 weights the last output change.
   */
  private double[] coefficients= new double[6];
  private double[] errHistory = new double[5];
  private double[] fastErrHistory = new double[5];

  private double prevOut;              // Previous output value
  private double curOut;
  private double averOut;              // Sum of setting device readings
  private double averRead;             // Number of setting device readings
  private double minErr;               // Minimum error
  private double maxErr;               // Maximum error 
  private double outMinP;              // Minimum allowed output
  private double outMaxP;              // Maximum allowed output   
  private double outMinPC;             // Minimum output change
  private double outMaxPC;             // Maximum output change
  private int    sTime;                // Counter period for slow mode
  private int    sCount;               // Counter
  private double lSet;                 // Setting
  private double lCalc;                // Current output calculated
  private int    fTime;                // Counter period for fast mode
  private int    fCount;               // Counter 
  private int    wdCount;              // Watchdog counter
  private int    stateRead;            // Last reading is ok
  private int    setFlag;
  private static int debugNaNCount = 0;

  private static void pln(Object o) {System.out.println(o);}
  private void debug(Object o) {if(loopDebug)pln(o);}

  
  // Getter and setter for coefficients

  public double getCoefficient(int idx) {return coefficients[idx];}

  public void setCoefficient(int idx,double val) {
	  coefficients[idx] = val;
  }

  // More setters and getters

  public double getProp(String name) {
	  // Names match ignoring case. An unknown name gives NaN, and booleans read as 1 or 0.
	  if("minErr".equalsIgnoreCase(name)) return minErr;
	  if("maxErr".equalsIgnoreCase(name)) return maxErr;
	  if("outMinP".equalsIgnoreCase(name)) return outMinP;
	  if("outMinPC".equalsIgnoreCase(name)) return outMinPC;
	  if("outMaxP".equalsIgnoreCase(name)) return outMaxP;
	  if("outMaxPC".equalsIgnoreCase(name)) return outMaxPC;
	  if("algorithm".equalsIgnoreCase(name)) return algorithm;
	  if("fTime".equalsIgnoreCase(name)) return fTime;
	  if("sTime".equalsIgnoreCase(name)) return sTime;
	  if("active".equalsIgnoreCase(name)) return active ? 1 : 0;
	  if("enabled".equalsIgnoreCase(name)) return enabled ? 1 : 0;
	  if("loopDebug".equalsIgnoreCase(name)) return loopDebug ? 1 : 0;
	  if("lSet".equalsIgnoreCase(name)) return lSet;
	  if("lCalc".equalsIgnoreCase(name)) return lCalc;
	  if("sCount".equalsIgnoreCase(name)) return sCount;
	  if("fCount".equalsIgnoreCase(name)) return fCount;
	  if("wdCount".equalsIgnoreCase(name)) return wdCount;
	  if("averOut".equalsIgnoreCase(name)) return averOut;
	  if("averRead".equalsIgnoreCase(name)) return averRead;
	  return Double.NaN;
  }

  public void setProp(String name,double d) {
	  // Unknown names are ignored and integer fields truncate. Booleans are true for any nonzero
	  // value. Counters and averages cannot be set here.
	  if("minErr".equalsIgnoreCase(name)) {minErr=d;return;}
	  if("maxErr".equalsIgnoreCase(name)) {maxErr=d;return;}
	  if("outMinP".equalsIgnoreCase(name)) {outMinP=d;return;}
	  if("outMinPC".equalsIgnoreCase(name)) {outMinPC=d;return;}
	  if("outMaxP".equalsIgnoreCase(name)) {outMaxP=d;return;}
	  if("outMaxPC".equalsIgnoreCase(name)) {outMaxPC=d;return;}
	  if("algorithm".equalsIgnoreCase(name)) {algorithm=(int)d;return;}
	  if("lSet".equalsIgnoreCase(name)) {lSet=d;return;}
	  if("fTime".equalsIgnoreCase(name)) {fTime=(int)d;return;}
	  if("sTime".equalsIgnoreCase(name)) {sTime=(int)d;return;}
	  if("active".equalsIgnoreCase(name)) {active=d != 0;return;}
	  if("enabled".equalsIgnoreCase(name)) {enabled=d != 0;return;}
	  if("loopDebug".equalsIgnoreCase(name)) {loopDebug=d != 0;return;}
  }

  public double[] getFastHistory() {
	  double[] fh = new double[fastErrHistory.length];
	  System.arraycopy(fastErrHistory,0,fh,0,fh.length);
	  return fh;
  }
  public double[] getErrHistory() {
	  double[] fh = new double[errHistory.length];
	  System.arraycopy(errHistory,0,fh,0,fh.length);
	  return fh;
  }

	// the core of PID calculations

  private Double loopCalc(double reading) 
  {
    debug("Loop calculation, input " + reading);

	// Calculate new control value

    prevOut = lCalc;

	// Prepare starting point depending on the algorithm

	if((algorithm & 0x1) == 0) {
		// Even algorithm: start from the mean of setting readings since the last calculation, e.g.
		// 10, 12 and 14 give 12. With no readings there is no output.
		if(averRead <= 0.0) {averOut = averRead = 0.0;return null;}
		lCalc = averOut / averRead;
	} else {
		// Odd algorithm: start from the latest setting reading, unless that reading was missing.
		if(stateRead==0) {averOut = averRead = 0.0;return null;}
		lCalc = curOut;
	}
	if(Double.isNaN(lCalc)) {
		lCalc = 0.0;
		++debugNaNCount;
	}

    loopRunEver = true;
    averOut = averRead = 0.0;
    if(algorithm <= 1) {

		/* Simple bang-bang regulation/open loop */

      debug("Open loop " + algorithm);
      // Dead band of plus or minus minErr around lSet. With lSet 10 and minErr 0.5, a reading of
      // 10.7 steps the output down by outMaxPC, while 9.8 gives no output.
      if(reading > lSet + minErr) {
			  // too much
        lCalc -= outMaxPC;
      } else if(reading < lSet - minErr) {
			  // not enough
        lCalc += outMaxPC;
      } else      return null;
    } else {
	    /* 
	       Error history multiplied by coefficients gives change
	       of control value.
	    */
	    double[] err = fast ? fastErrHistory : errHistory;
	    // lCalc still holds the starting value here, so the index 5 term weights its difference
	    // from the last calculated output.
	    double out = 0.0;
	    double sign = 1.0;
	    for(int i=0;i<5;i++) out+= coefficients[i] * err[i];
	    // don't forget derivative!
	    out += coefficients[5] * (lCalc - prevOut);
	    debug("Preliminary output change " + out + " fast is " + fast);
	    if(out < 0.0){sign = -1.0;out = -out;}
	    /*
	      Skip changes below the minimum unless the lower and
	      upper output limits are the same
     */
	    if(out < outMinPC && Math.abs(outMinP - outMaxP) > 0.0001) return null;
	    // Only the magnitude is limited: a change of -7 with outMaxPC 5 moves lCalc down by 5.
	    if(out > outMaxPC) out = outMaxPC;
	    lCalc += out * sign;
    } 

	// take care of limits for control value

    if(Double.isNaN(lCalc)) {
	    lCalc = 0.0;
	    ++debugNaNCount;
    }
    // Absolute limits are applied last. If outMinP exceeds outMaxP, the result is outMaxP.
    if(lCalc < outMinP) lCalc = outMinP;
    if (lCalc > outMaxP) lCalc = outMaxP;

    loopRunEver = true;

    return new Double(lCalc);
  }

  // call clear to start with

  public void clear() {
	  // Limits, coefficients, lSet, algorithm and the watchdog counter survive clear().
	  Arrays.fill(fastErrHistory,0.0);
	  Arrays.fill(errHistory,0.0);
	  averOut = averRead = lCalc = curOut = prevOut = 0.0;
	  fCount = sCount = 0;
	  loopRunEver = false;
	  curOut = 0.0;
  }

   // main method
   // called on each periodic reading

  private Double periodic(double readingRDevice,double readingSDevice) 
  {
	Double result = null;

	// Check setting device readings

	if(Double.isNaN(readingSDevice)) {
		debug("Loop error");
		stateRead = 0;
	} else {
		curOut = readingSDevice;
		// Watchdog: a setting reading below 90% of outMinP or above 110% of outMaxP on more than
		// five consecutive calls pulls lCalc back to that limit if it lies beyond it. For example,
		// outMinP 100 with readings under 90.
		if(readingSDevice < 0.9*outMinP) {
			++wdCount;
			if(wdCount>5) {
				wdCount=0;
				if(lCalc < outMinP) {
					lCalc = outMinP;
					loopRunEver = true;
					result=new Double(lCalc);
				}
			}
		} else if(readingSDevice > 1.1*outMaxP ) {
			++wdCount;
			if(wdCount>5) {
				wdCount=0;
				if(lCalc > outMaxP ) {
					lCalc = outMaxP;
					loopRunEver = true;
					result=new Double(lCalc);
				}
			}
		} else {
			wdCount=0;
		}
		// Only valid setting readings feed the average used by the even algorithms.
		averOut += readingSDevice;
		++averRead;
		stateRead = 1;
	}
    // An fTime or sTime of 0 or 1 makes that check run on every call.
    ++fCount;++sCount;

	/* Various program flows depending if loop is running in fast 
       or slow mode 
	*/    

    if(fCount >= fTime) {
        fCount = 0;
        debug("Fast time");
	// Check if there is anything to add to the fast history
	    if(Double.isNaN(readingRDevice)) {
		    debug("Loop error reading ");
		    // A missing readback returns null. This drops any watchdog result and skips the slow
		    // check for this call.
		    return null;
	    }
        for(int i=4;i>0;i--)fastErrHistory[i] = fastErrHistory[i-1];
        fastErrHistory[0] = lSet - readingRDevice;
		/* Switch loop to fast mode only if error is too big */
        if(Math.abs(fastErrHistory[0]) > maxErr) { 
            fast = true;
            // A large error is acted on at once and the slow check is skipped, while sCount keeps
            // counting.
            return loopCalc(readingRDevice);
        } else {
            fast = false;
        }
    }
    if(sCount >= sTime) {
        sCount = 0;
        debug("Slow time");
        if(Double.isNaN(readingRDevice)) {
            debug("Loop error reading ");
            return result;
        }
	// Slow error history is updated once per sTime calls
        for(int i=4;i>0;i--) errHistory[i] = errHistory[i-1];
        errHistory[0] = lSet - readingRDevice;
        // fast keeps its value from the last fast check, so this path calculates only while the
        // error stayed within maxErr.
        if (!fast) return loopCalc(readingRDevice);
    }
	// The watchdog value, returned only when no loop calculation returned first.
	return result;
  }

  private class PIDFunctor extends AbstractFunctor {
	  PIDFunctor() {
		  super("PIDFunctor",new LinkedList());
	  }
	  public Object evaluate() {
		  // When disabled, the inputs are not even evaluated. When inactive, histories still
		  // update but the output is suppressed.
		  if(!enabled) return null;
		  Object s = FUtils.evaluateArgument(getArgument(0));
		  Object r = FUtils.evaluateArgument(getArgument(1));
		  Object res = null;
		  if(s instanceof Number && r instanceof Number) 
			  res = periodic(((Number)s).doubleValue(),
					 ((Number)r).doubleValue());
		  return active ? res : null;
	  }
  }

  /**
   * s is the regulated device's readback and r the setting device's value; both must evaluate to
   * numbers.
   */
  public Functor pidFunctor(Object s,Object r) {
	  Functor f = new PIDFunctor();
	  f.addArgument(s);
	  f.addArgument(r);
	  return f;
  }

}
