/*
 * Fits y = a + b·cos(x − c), with angles in degrees, to phase readings using the
 * Levenberg–Marquardt optimizer from Apache Commons Math. The data constructor drops out-of-range
 * readings, unwraps ±180° jumps and fits the unwrapped values through the inner CosineFunction and
 * CosineJacobian, which read the enclosing instance's condensed arrays. If the amplitude comes out
 * negative, it refits from a start with c at 180. It then computes its own rms, brings c into ±180
 * and sets goodFit. The parameter constructor builds a model directly, which the tests in main use
 * to make noisy synthetic data and check that a refit recovers a, b and c.
 */
package gov.velvetro.controls.applications.PXIECavityPhase;

import java.util.Random;

import org.apache.commons.math3.analysis.MultivariateMatrixFunction;
import org.apache.commons.math3.analysis.MultivariateVectorFunction;
import org.apache.commons.math3.fitting.leastsquares.LeastSquaresBuilder;
import org.apache.commons.math3.fitting.leastsquares.LeastSquaresOptimizer;
import org.apache.commons.math3.fitting.leastsquares.LeastSquaresProblem;
import org.apache.commons.math3.fitting.leastsquares.LevenbergMarquardtOptimizer;

public class CosineFit {
    
    /**
     * Fitted offset a, amplitude b and phase c in degrees; rms is the root mean square residual
     * against the unwrapped data.
     */
    public double a				= 0.0;
    public double b				= 0.0;
    public double c				= 0.0;
    public double rms            = 0.0;
    
    /**
     * Set true only after a fit completes or by the parameter constructor; an early return from
     * the data constructor leaves it false.
     */
    public boolean goodFit   = false;
    
    Random random         = new Random();
    
    /**
     * Result of the first fit, kept even when a refit replaces a, b and c.
     */
    public double aOrig            = 0.0;
    public double bOrig            = 0.0;
    public double cOrig            = 0.0;
    public double rmsOrig          = 0.0;
    
    double[] x;
    double[] y;
    
    /**
     * Initial guesses for {a, b, c}; the alternative start moves c by 180° for the refit.
     */
    double[] start       = {0.0, 180.0,   0.0};
    double[] startAlt    = {0.0, 180.0, 180.0};
    
    double degreeToRadian = Math.PI / 180.0;
    
    /**
     * Built by the data constructor: readings that pass the range filter, their x values and their
     * unwrapped values, which serve as the fit target.
     */
    double[] target;
    double[] xCondensed;
    double[] yCondensed;
    double[] yAdjusted;
    
    int nCondensed;
    
    String deviceName = "";
    
    public CosineFit(double[] x, double[] y, String deviceName) {
    	// Mismatched lengths or fewer than 3 points return with no fit, leaving the arrays null
    	// and goodFit false.
    	if( x.length != y.length)
    		return;
    	if( x.length < 3 )
    		return;
    	this.x = x;
    	this.y = y;
    	this.deviceName = new String(deviceName);
    	nCondensed     = 0;

    	for(int i = 0; i < y.length; i++){
    		// Keeps readings within ±1000; NaN fails both comparisons, so it is dropped too.
    		// Counting first sizes the arrays exactly.
    		if( !(y[i] >= -1000 && y[i] <= 1000) )
    			continue;
    		nCondensed++;
    	}
    	target         = new double[nCondensed];
    	xCondensed     = new double[nCondensed];
    	yCondensed     = new double[nCondensed];
    	yAdjusted      = new double[nCondensed];
    	int count  = 0;
    	double adjustment = 0.0;
    	for(int i = 0; i < y.length; i++){
    		if( !(y[i] >= -1000 && y[i] <= 1000) )
    			continue;
    		xCondensed[count] = x[i];
    		
    		yCondensed[count] = y[i];
    		yAdjusted[count] = y[i];
       		// Unwrap phase jumps across +/-180 degrees
       		if( count > 0 ) {
          		// A fall from positive to non-positive by more than 180 is a wrap, so 360 is added
          		// to this and all later points: 170 then -170 gives -170 + 360 = 190.
          		if( yCondensed[count - 1] > 0.0 && yCondensed[count] <= 0.0 &&
         				Math.abs(yCondensed[count - 1] - yCondensed[count]) > 180.0)
    				adjustment = adjustment + 360.0;
          		// The mirror case: -170 then 170 subtracts 360, giving -190.
          		if( yCondensed[count - 1] < 0.0 && yCondensed[count] >= 0.0 &&
         				Math.abs(yCondensed[count - 1] - yCondensed[count]) > 180.0)
    				adjustment = adjustment - 360.0;
    		}
       		yAdjusted[count] = yAdjusted[count] + adjustment;
    		target[count] = yAdjusted[count];
    		count++;
    	}
    	
    	LeastSquaresBuilder builder1 = new LeastSquaresBuilder();
    	builder1.start(start);
    	builder1.model(new CosineFunction(), new CosineJacobian());
    	builder1.target(target);
    	// Evaluations and iterations are both capped at 1000.
    	builder1.lazyEvaluation(false);
    	builder1.maxEvaluations(1000);
    	builder1.maxIterations(1000);
    	LeastSquaresProblem problem1 = builder1.build();
    	LeastSquaresOptimizer.Optimum optimum1 = new LevenbergMarquardtOptimizer().optimize(problem1);

    	a    = optimum1.getPoint().getEntry(0);
    	b    = optimum1.getPoint().getEntry(1);
    	c    = optimum1.getPoint().getEntry(2);
    	
    	aOrig            = a;
    	bOrig            = b;
    	cOrig            = c;
    	rmsOrig          = optimum1.getRMS();
    	
    	// Refit from a shifted start when the amplitude came out negative
    	if( b < 0.0 ) {
    		LeastSquaresBuilder builder2 = new LeastSquaresBuilder();
    		builder2.start(startAlt);
    		builder2.model(new CosineFunction(), new CosineJacobian());
    		builder2.target(target);
    		builder2.lazyEvaluation(false);
    		builder2.maxEvaluations(1000);
    		builder2.maxIterations(1000);
    		LeastSquaresProblem problem2 = builder2.build();
    		LeastSquaresOptimizer.Optimum optimum2 = new LevenbergMarquardtOptimizer().optimize(problem2);
    		a    = optimum2.getPoint().getEntry(0);
    		b    = optimum2.getPoint().getEntry(1);
    		c    = optimum2.getPoint().getEntry(2);
    	}
    	
    	//     Calculate rms
    	for(int i = 0; i < nCondensed; i++) {
    		// Residuals use calculateAdjusted because the target is unwrapped; the final a, b and
    		// c are used, so this can differ from rmsOrig after a refit.
    		double d = yAdjusted[i] - calculateAdjusted(xCondensed[i]); 
    		rms = rms + d * d;
    	}
    	rms = rms / nCondensed;
    	rms = Math.sqrt(rms);
    	
    	goodFit = true;
    	System.out.println("aOrig = " + aOrig + "  bOrig = " + bOrig + "  cOrig = " + cOrig + "  rmsOrig = " + rmsOrig);
        System.out.println("a = " + a + "  b = " + b + "  c = " + c + "  rms = " + rms);
        // One 360° shift brings c into ±180; for example, 200 becomes -160.
        if( c > 180.0 )
        	c = c - 360.0;
        if( c < -180.0 )
        	c = c + 360.0;
        System.out.println("adjusted c = " + c);

    }
    
    /**
     * Builds a model from known parameters with no data, for generating test readings.
     */
    public CosineFit(double a, double b, double c) {
    	this.a = a;
    	this.b = b;
    	this.c = c;
    	rms = 0.0;
    	goodFit = true;
    }
    
    /**
     * Evaluates the model and wraps the result into ±180, the range the readings arrive in.
     */
    public double calculate(double x) {
    	double y = a + b * Math.cos((x - c) * degreeToRadian);
    	while( y > 180.0 )
    		y -= 360.0;
    	while( y < -180.0 )
    		y += 360.0;
    	return y;
    }
    
    /**
     * Unwrapped model value, on the same scale as the fit target.
     */
    public double calculateAdjusted(double x) {
    	double y = a + b * Math.cos((x-c) * degreeToRadian);
    	return y;
    }
    
    /**
     * Adds Gaussian noise with standard deviation noise, then wraps like a real reading.
     */
    public double calculateTest(double x, double noise) {
    	double y = calculateAdjusted(x);
    	y = y + (noise * random.nextGaussian());     
    	while( y > 180.0 )
    		y -= 360.0;
    	while( y < -180.0 )
    		y += 360.0;
    	return y;
    }

    public static void main(String[] args) {
    	test1();
    	test2();
    }
    
    public static void test1() {
    	double a        = 60.0;
    	double b        = 180.0;
    	double c        = 20.0;
    	double noise    = 0.1;
    	
    	int nPoints = 50;
    	double x[]   = new double[nPoints];
    	double y[]   = new double[nPoints];
    	
    	// 50 steps of 7.16 put x from -179 to 171.84.
    	double step      = 358.0 / nPoints;
    	CosineFit fit1 = new CosineFit(a, b, c);
    	for(int i = 0; i < nPoints; i ++) {
    		x[i] = -179.0 + i * step;
    		y[i] = fit1.calculateTest(x[i], noise);
    		System.out.println(i + "   x = " + x[i] + "   y = " + y[i]);
    	}
    	
    	// Fits the wrapped synthetic readings; the printed values are compared with a = 60, b =
    	// 180 and c = 20.
    	CosineFit fit2 = new CosineFit(x, y, "");
    	System.out.println("goodFit " + fit2.goodFit);
    	System.out.println("a = " + fit2.a);
    	System.out.println("b = " + fit2.b);
    	System.out.println("c = " + fit2.c);
    	System.out.println("rms = " + fit2.rms);
    	System.out.println("aOrig = " + fit2.aOrig);
    	System.out.println("bOrig = " + fit2.bOrig);
    	System.out.println("cOrig = " + fit2.cOrig);
    	System.out.println("rmsOrig = " + fit2.rmsOrig);
    	
    }
    
    public static void test2() {
    	double a        = 60.0;
    	double b        = 180.0;
    	// Same as test1 with the phase moved to 120.
    	double c        = 120.0;
    	double noise    = 0.1;
    	
    	int nPoints = 50;
    	double x[]   = new double[nPoints];
    	double y[]   = new double[nPoints];
    	
    	double step      = 358.0 / nPoints;
    	CosineFit fit1 = new CosineFit(a, b, c);
    	for(int i = 0; i < nPoints; i ++) {
    		x[i] = -179.0 + i * step;
    		y[i] = fit1.calculateTest(x[i], noise);
    		System.out.println(i + "   x = " + x[i] + "   y = " + y[i]);
    	}
    	
    	CosineFit fit2 = new CosineFit(x, y, "");
    	System.out.println("Test 2 goodFit " + fit2.goodFit);
    	System.out.println("a = " + fit2.a);
    	System.out.println("b = " + fit2.b);
    	System.out.println("c = " + fit2.c);
    	System.out.println("rms = " + fit2.rms);
    	System.out.println("aOrig = " + fit2.aOrig);
    	System.out.println("bOrig = " + fit2.bOrig);
    	System.out.println("cOrig = " + fit2.cOrig);
    	System.out.println("rmsOrig = " + fit2.rmsOrig);
    }
    
    /**
     * Model values at each condensed x for parameters {a, b, c}; it reads nCondensed and
     * xCondensed, so it is valid only after the constructor fills them.
     */
    class CosineFunction implements MultivariateVectorFunction {
    	public double[] value(double[] variables) {
    		double[] values = new double[nCondensed];
    		for(int i = 0; i < values.length; i++){
    			values[i] = variables[0] + variables[1] * Math.cos(degreeToRadian * (xCondensed[i] - variables[2]));
    		}
    		return values;
    	}
    }
    
    class CosineJacobian implements MultivariateMatrixFunction {

    	public double[][] value(double[] variables) {
    		double[][] jacobian = new double[nCondensed][variables.length];

    		for (int i = 0; i < nCondensed; i++) {

    			// Partial derivatives: 1 for a, cos(k(x − c)) for b, and b·k·sin(k(x − c)) for c,
    			// with k = π/180 from the chain rule on the degree argument.
    			jacobian[i][0] = 1.0;
    			jacobian[i][1] = Math.cos(degreeToRadian * (xCondensed[i] - variables[2]));
    			jacobian[i][2] = variables[1] * degreeToRadian * Math.sin(degreeToRadian * (xCondensed[i] - variables[2]));


    		}
    		return jacobian;
    	}
    }

}
