/*
 * Fits beam sizes measured against quad current to a quadratic, then turns the coefficients into
 * the transverse emittance, normalized emittance and Twiss beta and alpha. Callers set the beam
 * and beamline constants through setInputParameters, call fit with the currents and beam sizes,
 * then read results through getOutputParameters and draw the curve with calculate. The fit type
 * decides whether σ² or σ itself is fitted, and each fit keeps only the matching helper fit
 * object. Changing the type after a fit makes calculate return 0 until fit runs again.
 */
package gov.velvetro.controls.applications.PXIEQuadEmittanceScan;

import java.util.ArrayList;
import java.util.Random;

class EmittanceFit implements DataFit {
	/**
	 * Used as the rest energy in eV: fit forms gamma as kineticEnergy*1e6/mHm + 1, and
	 * mHm*betaGamma/cVelo as the magnetic rigidity in T·m.
	 */
	double mHm = 939.3002420e6;
	double cVelo = 2.998e8;

	String labelKineticEnergy = "Beam Kinetic Energy";
	String unitKineticEnergy = "Mev";
	/**
	 * Given in MeV; fit multiplies by 1e6 before dividing by mHm.
	 */
	double kineticEnergy = 2.1;  //default 2.1 mev
	boolean fitableKineticEnergy = false;
	boolean freezeKineticEnergy = true;
	boolean freezeableKineticEnergy = false;

	String labelQuadLength = "Quad Length";
	String unitQuadLength = "m";
	double quadLength = 0.1;
	boolean fitableQuadLength = false;
	boolean freezeQuadLength = true;
	boolean freezeableQuadLength = false;
	
	String labelDriftLength = "Drift Length";
	String unitDriftLength = "m";
	double driftLength = 1.054536;
	boolean fitableDriftLength =false;
	boolean freezeDriftLength = true;
	boolean freezeableDriftLength = false;
	
	String labelQuadCalibration = "Quad Calibration";
	String unitQuadCalibration = "T/m at 1A";
	double quadCalibration = 1.44;
	boolean fitableQuadCalibration =false;
	boolean freezeQuadCalibration = true;
	boolean freezeableQuadCalibration = false;
	
	String labelFitParama = "Fit Param a";
	String unitFitParama = "mm\u00B2";
	double fitParama = 0.0;
	
	String labelFitParamb = "Fit Param b";
	String unitFitParamb = "mm\u00B2/A";
	double fitParamb = 0.0;
	
	String labelFitParamc = "Fit Param c";
	String unitFitParamc = "mm\u00B2/A\u00B2";
	double fitParamc = 0.0;
	
	String labelRMS = "RMS(\u03c3-fit)";
	String unitRMS = "mm";
	/**
	 * Stays -1 until fit has computed a residual, so a negative value means no fit has been made.
	 */
	double rms = -1.0;

	// Everything following RMS in this list depends on the input parameters, so depends on what beam it is.
	String labelEmittance = "Emittance";    // the transverse emittance
	String unitEmittance = "mm-mr";
	double emittance = 0.0;
	
	String labelNormalizedEmittance = "Normalized Emittance";
	String unitNormalizedEmittance = "mm-mr";
	double normalizedEmittance = 0.0;

	String labelBeta = "\u03B2";  // Twiss beta
	String unitBeta = "mm/mrad";
	double beta = 0.0;

	String labelAlpha = "\u03B1";  // Twiss alpha
	String unitAlpha = "";
	double alpha = 0.0;
	
	Random random = new Random();
	
	public static int HORIZONTAL = 0;
	public static int VERTICAL = 1;
	public int plane = HORIZONTAL;
	
	static int SIGMA2 = 0;
	static int SIGMA = 1;
	/**
	 * Selects which helper fit builds, and is also the index into emittanceFitTypeString.
	 */
	int emittanceFitType = SIGMA2;
	
	String scraperDevice = "";
	
	/**
	 * After a successful fit exactly one of these is non-null; any failure in fit sets both to
	 * null, which calculate treats as "no curve".
	 */
	QuadraticFit quadraticFit = null;
	SqrtQuadraticFit sqrtQuadraticFit = null;
	
	String emittanceFitTypeString[] = {"\u03C3\u00B2 = a + bI + cI\u00B2", "\u03C3 = sqrt(a + bI + cI\u00B2)"}; 
	
	/**
	 * An unknown plane falls back to HORIZONTAL and an unknown fit type to SIGMA2; scraperDevice
	 * must be non-null because it is copied with new String.
	 */
	EmittanceFit(int plane, int emittanceFitType, String scraperDevice) {
		if(( plane != HORIZONTAL) && (plane != VERTICAL)) {
			plane = HORIZONTAL;
		}
		this.plane = plane;
		if( (emittanceFitType != SIGMA2) && (emittanceFitType != SIGMA)) {
			emittanceFitType = SIGMA2;
		}
		this.emittanceFitType = emittanceFitType;
		this.scraperDevice = new String(scraperDevice);
		initialize();
	}
	
	/**
	 * The list order (energy, quad length, drift, calibration) is the contract that
	 * setInputParameters and copy depend on.
	 */
	public ArrayList<FitParameter> getInputParameters() {

		ArrayList<FitParameter> inputParameters = new ArrayList<FitParameter>();
		inputParameters.add(new FitParameter(new String(labelKineticEnergy), new String(unitKineticEnergy), kineticEnergy, fitableKineticEnergy, freezeableKineticEnergy, freezeKineticEnergy));
		inputParameters.add(new FitParameter(new String(labelQuadLength), new String(unitQuadLength), quadLength, fitableQuadLength, freezeableQuadLength, freezeQuadLength));
		inputParameters.add(new FitParameter(new String(labelDriftLength), new String(unitDriftLength), driftLength, fitableDriftLength, freezeableDriftLength, freezeDriftLength));
		inputParameters.add(new FitParameter(new String(labelQuadCalibration), new String(unitQuadCalibration), quadCalibration, fitableQuadCalibration, freezeableQuadCalibration, freezeQuadCalibration));
		return inputParameters;
	}
	
	/**
	 * Reads by position only, so the list must hold at least four entries in the order
	 * getInputParameters builds them.
	 */
	public void setInputParameters(ArrayList<FitParameter> inputParameters) {
		kineticEnergy = inputParameters.get(0).value;
		quadLength = inputParameters.get(1).value;
		driftLength = inputParameters.get(2).value;
		quadCalibration = inputParameters.get(3).value;
		initialize();
	}
	
	public void initialize() {
		// does nothing
	}
	
	/**
	 * Returns 0 on success and 1 when the helper fit fails, the quad strength is near zero or 4ac
	 * - b² is negative; fitParama..c and rms may already be updated when a later check fails.
	 */
	public int fit(double dataX [], double dataY[]) { // does the fit, return non zero return code when something goes wrong 
		// fit of measurements to data depends on emittanceFitType
		if( emittanceFitType == SIGMA) {
			quadraticFit = null;
			sqrtQuadraticFit = new SqrtQuadraticFit(dataX,dataY);
			if(!sqrtQuadraticFit.goodFit) {
				sqrtQuadraticFit = null;
				return 1;
			}
			fitParama = sqrtQuadraticFit.a;
			fitParamb = sqrtQuadraticFit.b;
			fitParamc = sqrtQuadraticFit.c;
			rms = 0.0;
			for(int ipt=0; ipt<dataY.length; ipt++) {
				double diff =  dataY[ipt] - sqrtQuadraticFit.calculate(dataX[ipt]);
			    rms += diff*diff;
			}
		} else {
			sqrtQuadraticFit = null;
			// SIGMA2 mode fits σ², so each beam size is squared before the quadratic fit.
			double dataXsq[] = new double[dataY.length];
			for(int ipt=0; ipt<dataY.length; ipt++) {
				dataXsq[ipt] = dataY[ipt] * dataY[ipt];
			}
			quadraticFit = new QuadraticFit( dataX, dataXsq); // fit the data
			if(!quadraticFit.goodFit) {
			    quadraticFit = null;
			    return 1;
			}
			fitParama = quadraticFit.a;
			fitParamb = quadraticFit.b;
			fitParamc = quadraticFit.c;
			rms = 0.0;
			for(int ipt=0; ipt<dataY.length; ipt++) {
				// The residual is always taken in σ units, so rms is comparable between the two
				// fit types.
				double diff =  dataY[ipt] - Math.sqrt(quadraticFit.calculate(dataX[ipt]));
			    rms += diff*diff;
			}
		}
		rms = Math.sqrt(rms/dataY.length);
		
	    // calculate the emittance and normalized emittance using the quadratic fit
		
		double gamma = (kineticEnergy*1.0e6)/mHm + 1.0;
		double gammaSq = gamma*gamma;
		// Equal to sqrt(gamma² - 1); for gamma ≈ 1.00224 this is about 0.0669.
		double betaGamma = gamma*Math.sqrt((gammaSq - 1.0)/gammaSq);

       // variable used to convert between K and x-focusing length
		double focusDef = 1.0;
		if( plane == HORIZONTAL) {
			// Integrated quad strength per amp, length*calibration divided by the rigidity; with
			// the defaults it is 0.1*2.998e8/(939.3e6*0.0669)*1.44 ≈ 0.687 per amp.
			focusDef = quadLength*cVelo/(mHm*betaGamma) * quadCalibration;
		} else if ( (plane == VERTICAL) ) {
			// A quad that focuses in one plane defocuses in the other, so the vertical plane uses
			// the opposite sign.
			focusDef = -(quadLength*cVelo)/(mHm*betaGamma) * quadCalibration;
		}
		
		// A zero quad length or calibration would make the divisions below blow up, so the fit is
		// rejected instead.
		if( Math.abs(focusDef) < 1.0e-20) {
			quadraticFit = null;
			sqrtQuadraticFit = null;
			return 1;
		}
		
// set up a, b and c
		double a = fitParama;
		// Rescales b and c from per-amp units to per-unit-strength units; a has no current term
		// and stays as fitted.
		double b = fitParamb/focusDef;
		double c = fitParamc/(focusDef*focusDef);
		
		double d4ac_bb = 4.0*a*c-b*b;
		// A negative discriminant means the parabola has no real emittance, so the result is
		// rejected rather than taking a square root of a negative.
		if( d4ac_bb < 0.0) {
			quadraticFit = null;
			sqrtQuadraticFit = null;
			return 1;
		}
		d4ac_bb = Math.sqrt( d4ac_bb );
		// Emittance is sqrt(4ac - b²)/(2·d²), where d is the drift from the quad to the
		// measurement.
		emittance = d4ac_bb/(2.0*driftLength*driftLength);
		normalizedEmittance = betaGamma*emittance;
		// Beta and alpha reuse the square-rooted discriminant, so they share the same c, b and d
		// scaling as the emittance.
		beta = c/(emittance*driftLength*driftLength);
		alpha = (2.0*c+driftLength*b)/(d4ac_bb*driftLength);
		
		return 0;
	}
	
	public double calculate( double x ) { // calculate the fit to the parameter x as needed for plotting
		// Evaluates the stored curve in σ units for plotting; if no fit exists or the type changed
		// since the last fit, it returns 0.
		if( (quadraticFit == null) && (sqrtQuadraticFit == null)) {
			return 0.0;
		}
		if(emittanceFitType == SIGMA2) {
			if(quadraticFit != null) {
				return Math.sqrt(quadraticFit.calculate(x));
			}
		} else if( emittanceFitType == SIGMA ) {
			if(sqrtQuadraticFit != null) {
				return sqrtQuadraticFit.calculate(x);
			}
		}
		return 0.0;
	}
	
	public double calculateTest( double x, double sigma ) { // returns the value plus a random number addition
       // (used in testing)
		if( (quadraticFit == null) && (sqrtQuadraticFit == null)) {
			return 0.0;
		}
		// Starts as NaN so that a square root of a negative quadratic value is caught by the check
		// below and returned as 0.
		double temp = Double.NaN;
		if(emittanceFitType == SIGMA2) {
			if(quadraticFit != null) {
				temp = Math.sqrt(quadraticFit.calculate(x));
			} else {
				return 0.0;
			}
		} else if( emittanceFitType == SIGMA ) {
			if(sqrtQuadraticFit != null) {
			    temp = sqrtQuadraticFit.calculate(x);
			} else {
				return 0.0;
			}
		}
		if( Double.isNaN(temp)) {
			return 0.0;
		}
		// Adds Gaussian noise with standard deviation sigma to the fitted σ to build synthetic
		// test data.
		return temp + sigma*random.nextGaussian();
	}
	
	public double calulateDerivative(double x, double eps) {  // returns 0 as there is no derivative
		return 0.0;
	}

	public ArrayList<FitParameter> getOutputParameters() {
		
		ArrayList<FitParameter> outputParameters = new ArrayList<FitParameter>();
		outputParameters.add(new FitParameter(new String(labelKineticEnergy), new String(unitKineticEnergy), kineticEnergy, fitableKineticEnergy, freezeableKineticEnergy, freezeKineticEnergy));
		outputParameters.add(new FitParameter(new String(labelQuadLength), new String(unitQuadLength), quadLength, fitableQuadLength, freezeableQuadLength, freezeQuadLength));
		outputParameters.add(new FitParameter(new String(labelDriftLength), new String(unitDriftLength), driftLength, fitableDriftLength, freezeableDriftLength, freezeDriftLength));
		outputParameters.add(new FitParameter(new String(labelQuadCalibration), new String(unitQuadCalibration), quadCalibration, fitableQuadCalibration, freezeableQuadCalibration, freezeQuadCalibration));
		// The final false marks these entries as results rather than inputs, and with fitable
		// false the FitParameter constructor forces them frozen.
		outputParameters.add(new FitParameter(new String(labelFitParama), new String(unitFitParama), fitParama, false, false, false, false));
		outputParameters.add(new FitParameter(new String(labelFitParamb), new String(unitFitParamb), fitParamb, false, false, false, false));
		outputParameters.add(new FitParameter(new String(labelFitParamc), new String(unitFitParamc), fitParamc, false, false, false, false));
    	outputParameters.add(new FitParameter(new String(labelRMS), new String(unitRMS), rms, false, false, false, false));
		outputParameters.add(new FitParameter(new String(labelEmittance), new String(unitEmittance), emittance, false, false, false, false));
		outputParameters.add(new FitParameter(new String(labelNormalizedEmittance), new String(unitNormalizedEmittance), normalizedEmittance, false, false, false, false));
		outputParameters.add(new FitParameter(new String(labelBeta), new String(unitBeta), beta, false, false, false, false));
		outputParameters.add(new FitParameter(new String(labelAlpha), new String(unitAlpha), alpha, false, false, false, false));
		return outputParameters;	
	}
	
	public double getRMS() {
		return rms;  // returns the RMS value of the fit
	}
	
	public String getRMSUnit() {
		return new String(unitRMS);  // unit of the RMS value
	}
	
	public void setPlane(int plane) {
		if(( plane != HORIZONTAL) && (plane != VERTICAL)) {
			plane = HORIZONTAL;
		}
		this.plane = plane;		
	}
	
	public int getPlane() {
		return plane;
	}
	
	public void setEmittanceFitType(int emittanceFitType) {
		if((emittanceFitType != SIGMA2) && (emittanceFitType != SIGMA)) {
			emittanceFitType = SIGMA2;
		}
		this.emittanceFitType = emittanceFitType;
	}
	
	public int getEmittanceFitType() {
		return emittanceFitType;
	}
	
	public String getEmittanceFitTypeDescription() {
		// The index is always 0 or 1 because the constructor and setEmittanceFitType clamp the
		// type to SIGMA2 or SIGMA.
		return emittanceFitTypeString[emittanceFitType];
	}
	
	public void setScraperDevice(String scraperDevice) {
		this.scraperDevice = new String(scraperDevice);
	}
	
	public String getScraperDevice() {
		return scraperDevice;
	}
	
	public int getFitType() {
		return 10;
	}
	
	public String getFitTypeDescription() {
		return new String("Emittance Fit");
	}
	
	public String toString() {
		return getFitTypeDescription();
	}
	
	public EmittanceFit copy() {
		// Copies the settings and input parameters only; the new object has no fit curve and its
		// results start at defaults.
		EmittanceFit newData = new EmittanceFit(this.plane, this.emittanceFitType, this.scraperDevice);
		newData.setInputParameters(this.getInputParameters());
		return newData;
	}
	
	/**
	 * Standalone check that runs the same emittance formulas on fixed coefficients for the
	 * horizontal sign and prints normalized emittance, beta and alpha.
	 */
	public static void main(String[] args)  {// calculate emittance for testing
		double mHm = 939.3002420e6;
		double cVelo = 2.998e8;
		double kineticEnergy = 2.099950;
		double quadLength = 0.1;
		double driftLength = 1.054536;
		double quadCalibration = 1.44; 
		
		double gamma = (kineticEnergy*1.0e6)/mHm + 1.0;
		double betaRel = Math.sqrt(1.0 - 1.0/(gamma*gamma));
		// betaRel/sqrt(1 - betaRel²) equals betaRel*gamma, which is the same value fit gets from
		// gamma*sqrt((gamma² - 1)/gamma²).
		double betaGamma = betaRel*Math.sqrt(1.0/(1.0 - betaRel*betaRel));

		double quadCalibrateFactor = quadLength*cVelo/(mHm*betaGamma)*quadCalibration;

		double a = 89.4887;
		double b = -35.9018;
		double c = 3.6529;
		
	    double thisA = a;
	    double thisB = b/quadCalibrateFactor;
	    double thisC = c/(quadCalibrateFactor*quadCalibrateFactor);
	    double sqrt4AC_BB = Math.sqrt( 4.0*thisA*thisC - thisB*thisB);

		double emit = sqrt4AC_BB/(2.0*driftLength*driftLength);
		double emitN = betaGamma*emit;

		double beta = thisC/(emit*driftLength*driftLength);
		double alpha = (2.0*thisC+driftLength*thisB)/(sqrt4AC_BB*driftLength);
		
		System.out.println("normalized emittance="+emitN);
		System.out.println("beta="+beta);
		System.out.println("alpha="+alpha);

	}

}
