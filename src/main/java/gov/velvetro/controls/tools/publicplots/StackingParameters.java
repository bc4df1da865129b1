/*
 * Carries the outputs of a runtime and stacking calculation as public fields, with no behaviour of
 * its own, so callers fill and read the fields directly. The no-argument constructor sets
 * everything to zero or null. The other constructor copies the store identifiers and rates from
 * its arguments and derives daprdctnavg from two of them.
 */
package gov.velvetro.controls.tools.publicplots;

public class StackingParameters {
  /***
   * This class is the return structure for the output parameters from the Runtime and Stacking routine
   *
   *
   */
  public double dzeroStackStackingRate, dzeroStackingRateStackSize;
  public double dzeroStackStackingRatePerProton, dzeroStackingRateStackSizePerProton;
  public double dmtor109avg, daprdctnavg;
  public double dmaxstacksize;
  public double  dzeroStackStackingRategt80, dzeroStackingRateStackSizegt80;
  public long ltstore;
  public int istore;
  public double dtimeLineFactor, daverageStackingRate;
  public double profileData[][], profileBinSize;
  public double minuitResults[], minuitErrors[];



	public StackingParameters() {
		 profileData =  null;
     profileBinSize = 0.0;
     // Each constructor allocates four slots for the results and four for the errors, so these
     // arrays are never null after construction.
     minuitResults = new double[4];
     minuitErrors = new double[4];
	   dzeroStackStackingRate = dzeroStackingRateStackSize = 0.0;
	   dzeroStackStackingRatePerProton = dzeroStackingRateStackSizePerProton = 0.0;
	   dmtor109avg = daprdctnavg = 0.0;
	   dmaxstacksize = 0.0;
	   dzeroStackStackingRategt80 = dzeroStackingRateStackSizegt80 = 0.0;
     istore =0;
     ltstore = 0L;
     dtimeLineFactor = 0.0;
     daverageStackingRate = 0.0;
     profileData = null;
     profileBinSize = 0.0;
	}

	public StackingParameters(int istoreC, long ltstoreC,
            double dzssr, double dzsrss, double dzssrpp, double dzsrsspp,
            double dmt109, double dtlf, double dasr)
	{
	   dzeroStackStackingRate = dzssr;
	   dzeroStackingRateStackSize = dzsrss;
	   dzeroStackStackingRatePerProton = dzssrpp;
	   dzeroStackingRateStackSizePerProton = dzsrsspp;
	   dmtor109avg = dmt109;

	   // Average stacking rate over dmt109, times ten. For example, dasr 20 and dmt109 50 give
	   // 4.0. With dmt109 zero, double division gives Infinity, or NaN when dasr is also zero.
	   daprdctnavg = (dasr/dmt109) * 10.0;
	   // The maximum stack size and the gt80 rates have no constructor argument, so they start at
	   // zero here too.
	   dmaxstacksize = 0.0;
	   dzeroStackStackingRategt80 = dzeroStackingRateStackSizegt80 = 0.0;

		 profileData =  null;
		 profileBinSize = 0.0;
		 minuitResults = new double[4];
		 minuitErrors = new double[4];
		 istore  = istoreC;
		 ltstore = ltstoreC;
		 dtimeLineFactor  = dtlf;
		 daverageStackingRate  = dasr;

	}


}
