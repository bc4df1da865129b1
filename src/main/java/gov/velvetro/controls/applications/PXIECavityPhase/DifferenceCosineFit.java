/*
 * Fits an offset cosine a + b·cos(x − c), with angles in degrees, to the difference fit2.yAdjusted
 * minus fit1.yAdjusted at the x values the two CosineFit objects share. The constructor does all
 * the work: it pairs the points, then runs a Levenberg–Marquardt least-squares fit through the
 * inner CosineFunction and CosineJacobian classes, which read the shared x and nPoints fields. It
 * then stores the parameters and the RMS in public fields. The calculate methods evaluate the
 * stored curve afterwards, and goodFit stays false whenever the constructor returns early.
 */
package gov.velvetro.controls.applications.PXIECavityPhase;

import java.util.ArrayList;
import java.util.Random;

import org.apache.commons.math3.analysis.MultivariateMatrixFunction;
import org.apache.commons.math3.analysis.MultivariateVectorFunction;
import org.apache.commons.math3.fitting.leastsquares.LeastSquaresBuilder;
import org.apache.commons.math3.fitting.leastsquares.LeastSquaresOptimizer;
import org.apache.commons.math3.fitting.leastsquares.LeastSquaresProblem;
import org.apache.commons.math3.fitting.leastsquares.LevenbergMarquardtOptimizer;

public class DifferenceCosineFit
{
    public double a = 0.;
    public double b = 0.;
    public double c = 0.;
    public double rms = 0.;
    public boolean goodFit = false;   
    Random random = new Random();
    /**
     * These keep the first fit's parameters and the optimizer's own RMS, so they survive the 180
     * degree restart, which overwrites a, b and c.
     */
    public double aOrig = 0.;
    public double bOrig = 0.;
    public double cOrig = 0.;
    public double rmsOrig = 0.;
    double x[];
    double y[];
    CosineFit fit1;
    CosineFit fit2;
    double xMin;
    double xMax;

    /**
     * Parameter order is offset a, amplitude b and phase c in degrees; start2 differs only in a
     * phase moved by 180 degrees.
     */
    double start[] = {0.,180.,0.};
    double start2[] = {0.,180.,180.};
    double degreeToRadian = Math.PI/180.0;
    double target[];
    int nPoints = 0;
    String deviceFormula;

    public DifferenceCosineFit ( CosineFit fit1 , CosineFit fit2, double xMin, double xMax)
    {
        // On an early return the results stay zero, goodFit stays false, and getX and getY return
        // null.
        if (fit1 == null || fit2 == null) return;
        this.fit1 = fit1;
        this.fit2 = fit2;
        this.xMin = xMin;
        this.xMax = xMax;
        deviceFormula = fit2.deviceName + " - " + fit1.deviceName;

        double x1[] = fit1.xCondensed;
        double y1[] = fit1.yAdjusted;
        double x2[] = fit2.xCondensed;
        double y2[] = fit2.yAdjusted;
        if ((x1.length != y1.length) || (x2.length != y2.length)) return;
        
        // pair up the points of both fits that share the same x value
        ArrayList<IndexPoint> pointList = new ArrayList<IndexPoint>();
        // Every pair within 1e-6 is added, so repeated x values in either array give several
        // pairs, and nPoints can exceed either array's length.
        for (int i = 0; i < x1.length; i++)
        {
            for (int j = 0; j < x2.length; j++)
            {
                if (Math.abs(x1[i] - x2[j]) < 1e-6)
                {
                    pointList.add(new IndexPoint(i,j));
                }
            }
        }      
        nPoints = pointList.size();

        if (nPoints <= 0) return;
        x = new double[nPoints];
        y = new double[nPoints];
        target  = new double[nPoints];
        for (int i = 0; i < nPoints; i++)
        {
            IndexPoint index = pointList.get(i);
            x[i] = x1[index.index1];
            // Each difference is taken as fit2 minus fit1 at the shared x, for example y2 = 30 and
            // y1 = 10 give 20.
            y[i] = y2[index.index2] - y1[index.index1];
            target[i] = y[i];
        }   

        LeastSquaresBuilder builder = new LeastSquaresBuilder();
        builder.start(start);
        builder.model(new CosineFunction(), new CosineJacobian());
        builder.target(target);
        
        builder.lazyEvaluation(false);
        builder.maxEvaluations(1000);
        builder.maxIterations(1000);
        LeastSquaresProblem problem = builder.build();
        
        LeastSquaresOptimizer lmo = new LevenbergMarquardtOptimizer();
            
        LeastSquaresOptimizer.Optimum optimum = lmo.optimize(problem);
        
        a = optimum.getPoint().getEntry(0);
        b = optimum.getPoint().getEntry(1);
        c = optimum.getPoint().getEntry(2);
        aOrig = a; bOrig = b; cOrig = c; rmsOrig = optimum.getRMS();
        
        // negative amplitude: refit starting from a phase shifted by 180 degrees
        if ( b < 0.)
        {
            LeastSquaresBuilder builder2 = new LeastSquaresBuilder();
            builder2.start(start2);
            builder2.model(new CosineFunction(), new CosineJacobian());
            builder2.target(target);
            builder2.lazyEvaluation(false);
            builder2.maxEvaluations(1000);
            builder2.maxIterations(1000);
            LeastSquaresProblem problem2 = builder2.build();
            LeastSquaresOptimizer lmo2 = new LevenbergMarquardtOptimizer();
            LeastSquaresOptimizer.Optimum optimum2 = lmo2.optimize(problem2);
            // The restart's result replaces a, b and c even if its amplitude is still negative.
            a = optimum2.getPoint().getEntry(0);
            b = optimum2.getPoint().getEntry(1);
            c = optimum2.getPoint().getEntry(2);    
        }
        // The RMS is recomputed from the stored parameters as the square root of the mean squared
        // residual, so after a restart it describes the second fit rather than rmsOrig.
        for (int i = 0; i < nPoints; i++)
        {
            double diff = y[i] - this.calculateAdjusted(x[i]);
            rms += diff*diff;
        }
        rms /= (double) nPoints;
        rms = Math.sqrt(rms);  
        goodFit = true;
        System.out.println("DifferenceCosine fit good " + deviceFormula);
        System.out.println("aOrig = " + aOrig + "  bOrig = " + bOrig + "  cOrig = " + cOrig + "  rmsOrig = " + rmsOrig);
        System.out.println("a = " + a + "  b = " + b + "  c = " + c + "  rms = " + rms);
        
        // c is wrapped only after the RMS is computed; a 360 degree shift leaves the cosine
        // unchanged, and a single step maps 500 to 140.
        if (c>180) c = c - 360;
        if (c<-180) c = c + 360;
        System.out.println("adjusted c = " + c);
   
    }
    
    public double calculate(double xValue)
    {
        // The result is wrapped into [-180, 180] in 360 degree steps, for example 200 becomes
        // -160, while calculateAdjusted returns it unwrapped.
        double yValue = a + b * Math.cos(degreeToRadian * (xValue - c));
        while (yValue > 180.) yValue = yValue - 360.;
        while (yValue < -180.) yValue = yValue + 360.;
        return yValue;
    }
    
    public double calculateAdjusted(double xValue)
    {
        return a + b * Math.cos(degreeToRadian * (xValue - c));
    }
    
    public double calculateTest(double xValue, double jitter)
    {
        // Gaussian noise with standard deviation jitter is added before wrapping, and the wrapping
        // uses the same rule as calculate.
        double yValue = this.calculateAdjusted(xValue) + jitter * random.nextGaussian();
        while (yValue > 180.) yValue = yValue - 360.;
        while (yValue < -180.) yValue = yValue + 360.;
        return yValue;
    }
    
    public double[] getX()
    {
        // The internal array is returned directly, so changes made by the caller alter the data
        // the fit used.
        return x;
    }
    
    public double[] getY()
    {
        return y;
    }
    
    /**
     * Evaluates the model at each paired x, giving one value per entry of target in the same
     * order.
     */
    class CosineFunction implements MultivariateVectorFunction
    {
        public double[] value(double[] parameters)
        {
            double[] values = new double[nPoints];            
            for (int i=0; i<values.length; ++i)
            {
                final double xi = x[i];                
                values[i] = parameters[0] + parameters[1] *
                        Math.cos(degreeToRadian * (xi - parameters[2]));
            }
            return values;
        }
    }
    
    class CosineJacobian implements MultivariateMatrixFunction
    {
        public double[][] value(double[] parameters)
        {
            final double[][] jacobian = new double[nPoints][parameters.length];
            for (int i=0; i < nPoints; ++i)
            {
                final double xi = x[i];
                jacobian[i][0] = 1; // d/da
                jacobian[i][1] = Math.cos(degreeToRadian * (xi - parameters[2]));  // d/db
                // The derivative of cos(k(x − c)) with respect to c is k·sin(k(x − c)), with k =
                // π/180, which gives b·k·sin(...) for this column.
                jacobian[i][2] = parameters[1] * degreeToRadian * 
                                     Math.sin(degreeToRadian * (xi - parameters[2]));  // d/dc
            }
            return jacobian;
        }        
    } 
    
    /**
     * Holds the index of a matched point in fit1's arrays and the index of the same x in fit2's
     * arrays.
     */
    class IndexPoint
    {
        IndexPoint(int i, int j)
        {
            index1 = i;
            index2 = j;
        }
        int index1 = 0;
        int index2 = 0;
    }  
        
    public static void main ( String[] args )
    {
       test1();
       test2();
    }
    
    public static void test1()
    {
    }
 
    public static void test2()
    {
        
    }
   
}
