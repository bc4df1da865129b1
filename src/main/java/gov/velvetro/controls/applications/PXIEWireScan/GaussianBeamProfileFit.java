/*
 * Fits a Gaussian plus a constant offset, y = d + a·exp(-(x-b)²/(2c²)), to scan data using the
 * Apache Commons Math Levenberg-Marquardt least-squares optimizer. fit() copies the points inside
 * [fitRangeMin, fitRangeMax] into the x and y fields, seeds amplitude and position from the
 * extreme sample, and runs the optimizer. The inner GaussianFunction and GaussianJacobian read
 * those same x fields, so they only work once fit has filled them. The fitted values overwrite the
 * amplitude, position, sigma and offset fields, which calculate(), the output parameter list and
 * the RMS then read.
 */
package gov.velvetro.controls.applications.PXIEWireScan;

import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

import org.apache.commons.math3.analysis.MultivariateMatrixFunction;
import org.apache.commons.math3.analysis.MultivariateVectorFunction;
import org.apache.commons.math3.fitting.leastsquares.LeastSquaresBuilder;
import org.apache.commons.math3.fitting.leastsquares.LeastSquaresOptimizer;
import org.apache.commons.math3.fitting.leastsquares.LeastSquaresProblem;
import org.apache.commons.math3.fitting.leastsquares.LevenbergMarquardtOptimizer;

public class GaussianBeamProfileFit implements BeamProfileFit {
	
	/**
	 * Both range bounds are inclusive; fit keeps only samples with fitRangeMin <= x <=
	 * fitRangeMax.
	 */
	double fitRangeMin = 50.0;    // Fit start position.
	String labelFitRangeMin = "Fit X Min";
	String unitFitRangeMin = "";	
	
	double fitRangeMax = 150;     // Fit end position.
	String labelFitRangeMax = "Fit X Max";
	String unitFitRangeMax = "";

	/**
	 * fit replaces amplitude and position with the extreme sample before optimizing, so these
	 * defaults only matter to calculate before any fit. Sigma and offset below are used as the
	 * optimizer's starting guesses as they stand.
	 */
	double amplitude = -10.0;      // Gaussian peak height.
	String labelAmplitude = "Amplitude";
	String unitAmplitude = "";	
	
	double position = 95.0;        // Gaussian peak position.
	String labelPosition = "Position";	
	String unitPosition = "";
	
	double sigma = 4.25;           // Gaussian width.
	String labelSigma = "Sigma";
	String unitSigma = "";

	double offset = 0.0;           // Gaussian offset.
	String labelOffset = "Offset";	
	String unitOffset = "";
	
	/**
	 * Stays -1 until a fit completes, then holds the root-mean-square residual over the in-range
	 * points.
	 */
	double rms = -1.0;
	String rmsUnit = "";
	/**
	 * RMS value reported by the optimizer itself, kept beside the recomputed rms for comparison.
	 */
	double rmsFit;
	
	/**
	 * Field initializers run in declaration order, so these snapshots copy the defaults above; the
	 * four-value constructor and fit overwrite them with the actual starting guesses.
	 */
	double aOrig = amplitude;      // Original peak height.
	double bOrig = position;       // Original peak position.
	double cOrig = sigma;          // Original Gaussian width.
	double dOrig = offset;         // Original Gaussian offset.
	double start[];
	
	/**
	 * Only set true at the end of a completed fit; the early returns in fit leave it unchanged.
	 */
	boolean  goodFit = false;
	
	String measurementDevice = "";
	int    measurementDeviceIndex = 0;
	
	/**
	 * Seeded from the current time, so the noise that calculateTest adds differs on every run.
	 */
	Random  random = new Random( (new Date()).getTime());
	
	/**
	 * In-range data from the last fit, shared with GaussianFunction and GaussianJacobian; they
	 * stay null until fit gets past its length check.
	 */
	double x[]; 
	double y[];
	
	ApplicationMessageWindow messageWindow;
	
	/**
	 * Each constructor ends with initialize so that fit can report errors to the message window.
	 */
	public GaussianBeamProfileFit() {
		initialize();
	}
	
	public GaussianBeamProfileFit( String measurementDevice,   int measurementDeviceIndex) {
		this.measurementDevice = new String( measurementDevice );
		this.measurementDeviceIndex = measurementDeviceIndex;
	    initialize();
	}
	
	public GaussianBeamProfileFit( 
			String measurementDevice,
			int    measurementDeviceIndex, 
			double fitRangeMin,
			double fitRangeMax) {
		this.measurementDevice = new String( measurementDevice );
		this.measurementDeviceIndex = measurementDeviceIndex;
		this.fitRangeMin = fitRangeMin;
		this.fitRangeMax = fitRangeMax;
		initialize();
	}
	
	/**
	 * Sets the curve directly, which suits generating test data through calculate; the snapshots
	 * are refreshed because the initializers copied the defaults.
	 */
	public GaussianBeamProfileFit(
			double amplitude,
			double position,
			double sigma,
			double offset ) {
		this.amplitude = amplitude;
		this.position = position;
		this.sigma = sigma;
		this.offset = offset;
		aOrig = this.amplitude;
		bOrig = this.position;
		cOrig = this.sigma;
		dOrig = this.offset;
	    initialize();
	}
	
	/**
	 * fit calls severe on this window without a null check, so it must be obtained before any fit.
	 */
	public void initialize() {
		messageWindow = ApplicationMessageWindow.getApplicationMessageWindow();
	}

	/**
	 * Builds six fresh parameters in the fixed order range min, range max, amplitude, position,
	 * sigma, offset; setInputParameters reads back by that position.
	 */
	public ArrayList<BeamProfileFitParameter>  getInputParameters( ) {
		ArrayList<BeamProfileFitParameter> list = new ArrayList<BeamProfileFitParameter>();
		BeamProfileFitParameter p1 = new BeamProfileFitParameter( 
				new String( labelFitRangeMin),
				new String( unitFitRangeMin), 
				fitRangeMin, 
				false, 
				true );
		list.add( p1 );
		BeamProfileFitParameter p2 = new BeamProfileFitParameter( 
				new String( labelFitRangeMax),
				new String( unitFitRangeMax), 
				fitRangeMax, 
				false, 
				true );
		list.add( p2 );
		BeamProfileFitParameter p3 = new BeamProfileFitParameter( 
				new String( labelAmplitude),
				new String( unitAmplitude), 
				amplitude, 
				true, 
				false );
		list.add( p3 );
		BeamProfileFitParameter p4 = new BeamProfileFitParameter( 
				new String( labelPosition ),
				new String( unitPosition), 
				position, 
				true, 
				false );
		list.add( p4 );
		BeamProfileFitParameter p5 = new BeamProfileFitParameter( 
				new String( labelSigma),
				new String( unitSigma), 
				sigma, 
				true, 
				false );
		list.add( p5 );
		BeamProfileFitParameter p6 = new BeamProfileFitParameter( 
				new String( labelOffset),
				new String( unitOffset), 
				offset, 
				true, 
				false );
		list.add( p6 );
		return list;
	}
	
	/**
	 * Reads entries by index 0 to 5, so the list must have the order getInputParameters gives. A
	 * shorter list throws IndexOutOfBoundsException. Only entries whose settable flag is true are
	 * copied.
	 */
	public void setInputParameters( ArrayList<BeamProfileFitParameter> list ) {
		BeamProfileFitParameter p1 = list.get(0);
		if ( p1.settable ) { fitRangeMin = p1.value;}
		BeamProfileFitParameter p2 = list.get(1);
		if ( p2.settable ) { fitRangeMax = p2.value;}
		
		BeamProfileFitParameter p3 = list.get(2);
		if ( p3.settable ) { amplitude = p3.value;}
		BeamProfileFitParameter p4 = list.get(3);
		if ( p4.settable ) { position = p4.value;}
		BeamProfileFitParameter p5 = list.get(4);
		if ( p5.settable ) { sigma = p5.value;}
		BeamProfileFitParameter p6 = list.get(5);
		if ( p6.settable ) { offset = p6.value;}
	}
	
	// Returns 0 for good fit.
	//         1 for bad inputs to fit
	//         2 for not enough data for good fit.
	public int fit( double[] x, double[] y, boolean findMin) {
		// Mismatched arrays are rejected before any field changes, so the previous fit stays
		// intact.
		if ( x.length != y.length ) {
			String message = getFitTypeDescription() + " " + measurementDevice + " Bad Data -- Program Error";
			messageWindow.severe( message, Color.red );
			return 1;
		}
		
	    // In-range points are counted first so the copies can be sized exactly. For example, x =
	    // 50, 60, …, 150 with the default range keeps all 11 points.
	    int goodCount = 0;
	    for ( int i = 0; i < x.length; i++  ) {
	    	if ( (x[i] >= fitRangeMin) && (x[i] <= fitRangeMax) ) {
	    		goodCount++;
	    	}
	    }
	    
	    if ( goodCount <= 0 ){
	    	String message = getFitTypeDescription() + " " + measurementDevice + " Not Enough Data For Fit";
	    	messageWindow.severe( message, Color.red );
	    	return 2;
	    }
	    this.x = new double[ goodCount ];
	    this.y = new double[ goodCount ];
	    int index = 0;
	    for ( int i = 0; i < x.length; i++  ) {
	    	if ( (x[i] >= fitRangeMin) && (x[i] <= fitRangeMax) ) {
	    		this.x[index]   = x[i];
	    		this.y[index++] = y[i];
	    	}
	    }
	
		// At least five points are needed, one more than the four fitted parameters. By this point
		// this.x and this.y have already been replaced.
		if ( this.x.length <= 4) {
			String message = getFitTypeDescription() + " " + measurementDevice + " Not Enough Data For Fit";
			messageWindow.severe( message, Color.red );
			return 2;
		}
		// The strict comparisons keep the first index on ties. findMin picks the lowest sample,
		// which suits a dip with negative amplitude; otherwise it picks the highest.
		int maxIndex = 0;
		double yMax = this.y[maxIndex];
		for ( index = 0; index < this.x.length; index++ ) {
			if ( findMin ) {
				// Finding min.
				if ( this.y[index] < yMax ) {
					maxIndex = index;
					yMax = this.y[maxIndex];
				}
			}
			else {
				// Finding max.
				if ( this.y[index] > yMax ) {
					maxIndex = index;
					yMax = this.y[maxIndex];
				}
			}
		}
		
		// The extreme sample seeds the peak. In test1 this is near x = 95 with y about -10.
		position  = this.x[maxIndex];
		amplitude = this.y[maxIndex];
		aOrig = amplitude;
		bOrig = position;
		// Sigma and offset are not re-estimated, so a repeated fit starts from the previous fit's
		// width and offset.
		cOrig = sigma;
		dOrig = offset;

		start = new double[] {  amplitude,   // Guess for a
				                 position,    // Guess for b
				                 sigma,       // Guess for c
				                 offset };    // Guess for d

	    // The target is the in-range y. GaussianFunction returns one model value per point, so the
	    // optimizer minimizes the differences between them.
	    double[] data = this.y;
	    LeastSquaresBuilder build = new LeastSquaresBuilder();
	    build.start(start);
	    build.model( new GaussianFunction(), new GaussianJacobian() );
	    build.target( data );
	    build.lazyEvaluation(false);
	    // If either limit is exceeded, the optimizer throws, and the exception propagates out of
	    // fit with goodFit unchanged.
	    build.maxEvaluations(2000);
	    build.maxIterations(2000);
	 
	    LeastSquaresProblem problem = build.build();
	    LeastSquaresOptimizer optimizer = new LevenbergMarquardtOptimizer();
	    LeastSquaresOptimizer.Optimum optimum = optimizer.optimize( problem );
	    // The point entries follow the start vector's order: a, b, c, d.
	    amplitude = optimum.getPoint().getEntry(0);
	    position  = optimum.getPoint().getEntry(1);
	    sigma     = optimum.getPoint().getEntry(2);
	    offset    = optimum.getPoint().getEntry(3);
	    rmsFit    = optimum.getRMS();
	    // Recomputed with calculate on the newly stored fields as sqrt(Σresid²/n). For example,
	    // residuals 0.3, -0.3, 0.3, -0.3 give 0.3.
	    rms = 0.;
	    for ( int i = 0; i < this.x.length; i++  ) {
	    	double resid = this.y[i] - calculate( this.x[i] );
	    	rms += resid*resid;
	    }
	    rms /= (double)this.x.length;
	    rms = Math.sqrt( rms );
	    
	    goodFit = true;
	    return 0;
	}
	
	/**
	 * Uses the current fields, so it gives the fitted curve after fit. With a=-10, b=95, c=4, d=0
	 * at x=99: (4²)/(2·16)=0.5 and exp(-0.5)≈0.607, so the result is ≈-6.07.
	 */
	public double calculate( double x ) {
		double val;
		val = (x - position);
		val = offset + amplitude*Math.exp(-(val*val)/(2.*sigma*sigma));
		return val;
	}
	
	/**
	 * Adds normally distributed noise whose standard deviation is rmsNoise.
	 */
	public double calculateTest( double x, double rmsNoise ) {
		return calculate( x ) + random.nextGaussian() * rmsNoise;
	}
	
	/**
	 * Central difference over a span of deltaX centred on x; a zero deltaX becomes 0.1. For
	 * example, deltaX 0.2 evaluates at x-0.1 and x+0.1.
	 */
	public double calulateDerivative( double x, double deltaX ) {
		double y1, y2;
		if ( deltaX == 0 ) { deltaX = 0.1; }
		double halfDeltaX = deltaX/2.;
		y2 = calculate(x + halfDeltaX);
		y1 = calculate(x - halfDeltaX);
		return (y2-y1)/deltaX;
	}

	
	/**
	 * Same six entries and order as getInputParameters, but carrying the values current now, which
	 * after fit are the fitted ones.
	 */
	public ArrayList<BeamProfileFitParameter>  getOutputParameters(  ) {
		ArrayList<BeamProfileFitParameter> list = new ArrayList<BeamProfileFitParameter>();
		BeamProfileFitParameter p1 = new BeamProfileFitParameter( 
				new String( labelFitRangeMin),
				new String( unitFitRangeMin), 
				fitRangeMin, 
				false, 
				true );
		list.add( p1 );
		BeamProfileFitParameter p2 = new BeamProfileFitParameter( 
				new String( labelFitRangeMax),
				new String( unitFitRangeMax), 
				fitRangeMax, 
				false, 
				true );
		list.add( p2 );
		BeamProfileFitParameter p3 = new BeamProfileFitParameter( 
				new String( labelAmplitude),
				new String( unitAmplitude), 
				amplitude, 
				true, 
				false );
		list.add( p3 );
		BeamProfileFitParameter p4 = new BeamProfileFitParameter( 
				new String( labelPosition ),
				new String( unitPosition), 
				position, 
				true, 
				false );
		list.add( p4 );
		BeamProfileFitParameter p5 = new BeamProfileFitParameter( 
				new String( labelSigma),
				new String( unitSigma), 
				sigma, 
				true, 
				false );
		list.add( p5 );
		BeamProfileFitParameter p6 = new BeamProfileFitParameter( 
				new String( labelOffset),
				new String( unitOffset), 
				offset, 
				true, 
				false );
		list.add( p6 );
		return list;
	}
	
	// Returns RMS of output profile fitting.
	public double getRMS() {
		// Returns -1 before any completed fit.
		return rms;
	}
	
	public String getRMSUnit() {
		return new String( rmsUnit);
	}

	public int getFitType() {
		int type = 0;
		return type;
	}
	
	public String getFitTypeDescription() {
		return new String( "Gaussian Fit" );
	}
	
	public String toString() {
		return getFitTypeDescription();
	}
	
	public String getMeasurementDevice() {
		return new String( measurementDevice );
	}
		
	public int getMeasurementDeviceIndex() {
		return measurementDeviceIndex;
	}
	
	public boolean getGoodFit() {
		return goodFit;
	}
	
	/**
	 * Range changes take effect at the next fit only.
	 */
	public void setFitRangeMin( double fitRangeMin ) {
		this.fitRangeMin = fitRangeMin;
	}
	
	public void setFitRangeMax( double fitRangeMax ) {
		this.fitRangeMax = fitRangeMax;
	}
	
	public double getFitRangeMin() {
		return fitRangeMin;
	}
	
	public double getFitRangeMax() {
		return fitRangeMax;
	}
	
	/**
	 * Runs the self-test that fits synthetic noisy data.
	 */
	public static void main(String[] args) {
		test1();

	}
	
	// Test least squares fitting.
    public static void test1() {
    	
    	// Original set parameters for the Gaussian curve.
 	    double amplitude = -10.0;
	    // These known values generate the data, and the printout compares the recovered fit
	    // against them.
	    double position = 95.0;
	    double sigma = 4.0;
	    double offset = 0.0;
	    int    n = 100;
	    double rmsNoise = 0.3;
	    
	    GaussianBeamProfileFit gaussian = new GaussianBeamProfileFit( amplitude, position, sigma, offset );
	    
	    double x[] = new double[n];
	    double y[] = new double[n];
	    double xMax = 150.;
	    double xMin = 50.;
	    // The step is (150-50)/100 = 1.0, so x runs from 50 to 149, all inside the default fit
	    // range.
	    double xFrac = (xMax-xMin)/n;
	    for ( int i = 0; i < n; i++ ) {
	    	x[i] = xMin + i*xFrac;
	    	y[i] = gaussian.calculateTest( x[i], rmsNoise );
	    }
	    
	    // A separate default instance does the fitting. findMin is true because the generated
	    // amplitude is negative.
	    GaussianBeamProfileFit fitGaussian = new GaussianBeamProfileFit();
	    fitGaussian.fit(x, y, true);
	    
	    System.out.println("goodFit " + fitGaussian.goodFit );
	    System.out.println("a = " + fitGaussian.amplitude + "  aGen = " + amplitude );
	    System.out.println("b = " + fitGaussian.position + "  bGen = " + position );
	    System.out.println("c = " + fitGaussian.sigma + "  cGen = " + sigma );
	    System.out.println("d = " + fitGaussian.offset + "  dGen = " + offset );
	    System.out.println("rms = " + fitGaussian.rms );
	    System.out.println("aOrig = " + fitGaussian.aOrig );
	    System.out.println("bOrig = " + fitGaussian.bOrig );
	    System.out.println("cOrig = " + fitGaussian.cOrig );
	    System.out.println("dOrig = " + fitGaussian.dOrig );
	    System.out.println("rmsFit = " + fitGaussian.rmsFit );
		
	}

    /**
     * Returns model predictions rather than differences; the array is named residuals, but the
     * builder's target supplies the data. variables holds a, b, c, d in order.
     */
    class GaussianFunction implements MultivariateVectorFunction {
        @Override
        public double[] value(double[] variables) {

            // compute the model values
            final double[] residuals = new double[x.length];
            for (int i = 0; i < residuals.length; ++i) {
                double difference = x[i] - variables[1];
                double z = (difference*difference) / (2 * variables[2]*variables[2]);
                residuals[i] = variables[3] + variables[0] * Math.exp(-z);
            }
            return residuals;
        }
    }
 
    // Matrix values are derivatives of the model with respect to a, b, c, d.
    class GaussianJacobian implements MultivariateMatrixFunction {
        @Override
        public double[][] value(double[] variables) {
            // One row per in-range point and one column per parameter.
            final double[][] jacobian = new double[x.length][variables.length];
            for (int i = 0; i < x.length; ++i) {
            	double numerator = (x[i] - variables[1]);
            	double denominator = 2 * variables[2]*variables[2];
            	double z = -(numerator*numerator) /  denominator;
                double e = Math.exp( z );
                // ∂/∂a is the exponential e itself.
                jacobian[i][0] = e;
                // ∂/∂b = a(x-b)e/c².
                jacobian[i][1] = variables[0] * numerator * e / (variables[2]*variables[2]);
                // ∂/∂c = a(x-b)²e/c³.
                jacobian[i][2] = variables[0] * numerator*numerator * e / (variables[2]*variables[2]*variables[2]);
                // ∂/∂d is 1 because the offset adds directly.
                jacobian[i][3] = 1;
            }
            return jacobian;
        }
    }
}
