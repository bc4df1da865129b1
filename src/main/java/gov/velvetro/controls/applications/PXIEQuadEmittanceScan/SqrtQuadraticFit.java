/*
 * Fits y = sqrt(a + b·x + c·x²) to paired data by Levenberg–Marquardt least squares from Apache
 * Commons Math, and puts the coefficients a, b, c and the RMS residual in public fields. The data
 * constructor stores x, which the inner model and Jacobian classes read whenever the optimizer
 * calls them, so x has to be set before the problem is built. A second constructor takes known
 * coefficients directly. calculate evaluates the curve, calculateTest adds Gaussian noise to it,
 * and main prints two checks: one on synthetic noisy data and one on stored beam-size scans.
 */
package gov.velvetro.controls.applications.PXIEQuadEmittanceScan;

import java.util.Random;

import org.apache.commons.math3.analysis.MultivariateMatrixFunction;
import org.apache.commons.math3.analysis.MultivariateVectorFunction;
import org.apache.commons.math3.fitting.leastsquares.LeastSquaresBuilder;
import org.apache.commons.math3.fitting.leastsquares.LeastSquaresOptimizer;
import org.apache.commons.math3.fitting.leastsquares.LeastSquaresProblem;
import org.apache.commons.math3.fitting.leastsquares.LevenbergMarquardtOptimizer;

public class SqrtQuadraticFit {
    /**
     * These results stay at zero, and goodFit stays false, when the data constructor rejects its
     * input and returns early.
     */
    public double a = 0;
    public double b = 0;
    public double c = 0;
    public double rms = 0;
    /**
     * Becomes true only after a fit finishes, or when the coefficients are supplied directly.
     */
    public boolean goodFit = false;
    Random random = new Random();

    double[] x, y;
    /**
     * Initial guess for a, b and c, in the same order the model and Jacobian read inputParam.
     */
    double[] start = new double[]{1, 1, 1};
    /**
     * Copy of y that is handed to the builder as the observed values.
     */
    double[] target;

    public SqrtQuadraticFit(double[] x, double[] y) {
        // Arrays of different lengths end construction with no fit done and goodFit false.
        if (x.length != y.length)
            return;
        // Three coefficients need at least three points, so shorter input is rejected the same
        // way.
        if (x.length < 3)
            return;
        // Has to be assigned before build and optimize, because SqrtQuadraticFunction and
        // SqrtQuadraticJacobian read this outer field on every call.
        this.x = x;
        this.y = y;
        target = new double[x.length];
        for (int i = 0; i < y.length; i++)
            target[i] = y[i];

        LeastSquaresBuilder builder = new LeastSquaresBuilder();
        builder.start(start);
        builder.model(new SqrtQuadraticFunction(), new SqrtQuadraticJacobian());
        builder.target(target);
        // With lazy evaluation off, the value and the Jacobian are both computed eagerly at each
        // point the optimizer tries.
        builder.lazyEvaluation(false);
        builder.maxEvaluations(1000);
        builder.maxIterations(1000);
        LeastSquaresProblem problem = builder.build();

        LevenbergMarquardtOptimizer optimizer = new LevenbergMarquardtOptimizer();
        // Any exception from optimize, such as going past the 1000-evaluation limit, propagates
        // out of the constructor.
        LeastSquaresOptimizer.Optimum optimum = optimizer.optimize(problem);
        a = optimum.getPoint().getEntry(0);
        b = optimum.getPoint().getEntry(1);
        c = optimum.getPoint().getEntry(2);
        // RMS is the square root of the mean squared residual and divides by n, not n minus 3;
        // residuals 0.1 and -0.1 give sqrt(0.02/2) = 0.1.
        for (int i = 0; i < x.length; i++) { 
            double diff = y[i] - calculate(x[i]);
            rms += diff*diff;
        }
        rms = rms / ((double) x.length);
        rms = Math.sqrt(rms);
        goodFit = true;
    }

    /**
     * Sets coefficients without fitting, so x and y stay null and rms is zero.
     */
    public SqrtQuadraticFit(double a, double b, double c) {
        this.a = a;
        this.b = b;
        this.c = c;
        rms = 0;
        goodFit = true;
    }

    /**
     * With a=3, b=2, c=1.5 and x=-2 this gives 3 - 4 + 6 = 5 and sqrt(5) ≈ 2.236; a negative
     * quadratic yields NaN from Math.sqrt.
     */
    public double calculate(double x) {
        double result = a + b * x + c * x * x;
        result = Math.sqrt(result);
        return result;
    }

    /**
     * Adds one Gaussian sample, scaled by sigma, drawn from this instance's Random.
     */
    public double calculateTest(double x, double sigma) {
        return (calculate(x) + (sigma * random.nextGaussian()));
    }

    public static void main(String[] args) {
        test1();
        test2();
    }

    /**
     * Makes ten points at x = -2 to 7 in steps of 1 from known coefficients 3, 2, 1.5 with 0.05
     * noise, so the printed fit can be compared against them.
     */
    public static void test1() {
        double a = 3.0;
        double b = 2.0;
        double c = 1.5;
        double sigma = 0.05;

        int nPoints = 10;
        double startX = -2.0;
        double deltaX = 1.0;
        double[] x = new double[nPoints];
        double[] y = new double[nPoints];
        Random random = new Random();
        for (int i = 0; i < nPoints; i++) {
            x[i] = startX + (((double) i) * deltaX);
            y[i] = a + b * x[i] + c * x[i] * x[i];
            y[i] = Math.sqrt(y[i]);
            y[i] += sigma * random.nextGaussian();
            System.out.println(i + "   x = " + x[i] + "   y = " + y[i]);
        }

        SqrtQuadraticFit fit = new SqrtQuadraticFit(x, y);
        System.out.println("goodFit " + fit.goodFit);
        System.out.println("a = " + fit.a);
        System.out.println("b = " + fit.b);
        System.out.println("c = " + fit.c);
        System.out.println("rms = " + fit.rms);
    }

    public static void test2() {
        double[] horzBeamSize = new double[20];
        horzBeamSize[0] = 0.881167;
        horzBeamSize[1] = 0.785243;
        horzBeamSize[2] = 0.691246;
        horzBeamSize[3] = 0.597699;
        horzBeamSize[4] = 0.505622;
        horzBeamSize[5] = 0.415346;
        horzBeamSize[6] = 0.327553;
        horzBeamSize[7] = 0.243865;
        horzBeamSize[8] = 0.168928;
        horzBeamSize[9] = 0.118272;
        horzBeamSize[10] = 0.123812;
        horzBeamSize[11] = 0.179090;
        horzBeamSize[12] = 0.252469;
        horzBeamSize[13] = 0.331452;
        horzBeamSize[14] = 0.412274;
        horzBeamSize[15] = 0.493573;
        horzBeamSize[16] = 0.574757;
        horzBeamSize[17] = 0.655533;
        horzBeamSize[18] = 0.735741;
        horzBeamSize[19] = 0.815290;

        double[] vertBeamSize = new double[20];
        vertBeamSize[0] = 0.691195;
        vertBeamSize[1] = 0.617284;
        vertBeamSize[2] = 0.543072;
        vertBeamSize[3] = 0.468887;
        vertBeamSize[4] = 0.395213;
        vertBeamSize[5] = 0.323028;
        vertBeamSize[6] = 0.254419;
        vertBeamSize[7] = 0.194321;
        vertBeamSize[8] = 0.154493;
        vertBeamSize[9] = 0.153255;
        vertBeamSize[10] = 0.192511;
        vertBeamSize[11] = 0.255026;
        vertBeamSize[12] = 0.328448;
        vertBeamSize[13] = 0.407487;
        vertBeamSize[14] = 0.489913;
        vertBeamSize[15] = 0.574689;
        vertBeamSize[16] = 0.661281;
        vertBeamSize[17] = 0.749393;
        vertBeamSize[18] = 0.838846;
        vertBeamSize[19] = 0.929531;

        double[] current = new double[20];
        current[0] = 0.462962962962963;
        current[1] = 0.925925925925926;
        current[2] = 1.388888888888889;
        current[3] = 1.851851851851852;
        current[4] = 2.314814814814815;
        current[5] = 2.777777777777779;
        current[6] = 3.240740740740741;
        current[7] = 3.703703703703704;
        current[8] = 4.166666666666668;
        current[9] = 4.629629629629630;
        current[10] = 5.092592592592593;
        current[11] = 5.555555555555557;
        current[12] = 6.018518518518520;
        current[13] = 6.481481481481482;
        current[14] = 6.944444444444445;
        current[15] = 7.407407407407408;
        current[16] = 7.870370370370371;
        current[17] = 8.333333333333336;
        current[18] = 8.796296296296298;
        current[19] = 9.259259259259260;

        // Both scans are multiplied by 10 before fitting, so the printed coefficients and rms
        // refer to the scaled sizes.
        for (int i = 0; i < current.length; i++) {
            horzBeamSize[i] = 10.0 * horzBeamSize[i];
            vertBeamSize[i] = 10.0 * vertBeamSize[i];
        }

        SqrtQuadraticFit fit = new SqrtQuadraticFit(current, horzBeamSize);
        System.out.println("Horz Beam Size Param");
        System.out.println("goodFit " + fit.goodFit);
        System.out.println("a = " + fit.a);
        System.out.println("b = " + fit.b);
        System.out.println("c = " + fit.c);
        System.out.println("rms = " + fit.rms);
        // Prints each measured size beside the fitted curve's value at the same current.
        for (int i = 0; i < current.length; i++) 
            System.out.println("Current=" + current[i] + " Beam Size Data=" + horzBeamSize[i] + "  Beam Size fit=" + fit.calculate(current[i]));

        SqrtQuadraticFit fit1 = new SqrtQuadraticFit(current, vertBeamSize);
        System.out.println("Vert Beam Size Param");
        System.out.println("goodFit " + fit1.goodFit);
        System.out.println("a = " + fit1.a);
        System.out.println("b = " + fit1.b);
        System.out.println("c = " + fit1.c);
        System.out.println("rms = " + fit1.rms);
        for (int i = 0; i < current.length; i++) 
            System.out.println("Current=" + current[i] + " Beam Size Data=" + vertBeamSize[i] + "  Beam Size fit=" + fit1.calculate(current[i]));
    }   // end test2

    /**
     * Model values in Horner form, ((c·x + b)·x + a), which equals a + b·x + c·x², with inputParam
     * ordered a, b, c.
     */
    class SqrtQuadraticFunction implements MultivariateVectorFunction {
        public double[]  value(double[] inputParam) {
            double[] values = new double[x.length];
            for (int i = 0; i < values.length; i++) 
                values[i] = Math.sqrt((((inputParam[2] * x[i]) + inputParam[1]) * x[i]) + inputParam[0]);
            return values;
        }
    }
    
    class SqrtQuadraticJacobian implements MultivariateMatrixFunction {
        public double[][] value(double[] inputParam) {
            double[][] jacobian = new double[x.length][inputParam.length];
            for (int i = 0; i < x.length; i++) {
                // d/da of sqrt(q) is 1/(2·sqrt q), and the b and c columns multiply this by x and
                // x²; at q=5 and x=-2 the row is 0.2236, -0.4472, 0.8944.
                double derivative = 0.5 / Math.sqrt((((inputParam[2] * x[i]) + inputParam[1]) * x[i]) + inputParam[0]);
                jacobian[i][0] = derivative;
                jacobian[i][1] =  derivative * x[i];
                jacobian[i][2] = derivative * x[i] * x[i];
            }
            return jacobian;
        }
    }   // end SqrtQuadraticJacobian
    
}   // end SqrtQuadraticFit
