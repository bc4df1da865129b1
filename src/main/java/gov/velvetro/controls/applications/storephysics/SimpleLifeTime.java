package gov.velvetro.controls.applications.storephysics;

import java.text.DecimalFormat;
import java.util.Arrays;

/**
 * Fits value = int0 * exp(-(t - timeMin) / lambda) by linear least squares on ln(value). lambda is
 * the lifetime and int0 is the value at the earliest usable time.
 */
public class SimpleLifeTime {
	private double lambda;
	private double sigLambda;
	private double int0;
	private double sigInt0;
	private double chisq;
	private double minValue;
	private int nReject;
	private boolean allowNegLabda;
	private int nAll;

	@SuppressWarnings("unused")
	private SimpleLifeTime() {
		setInitialValues(false);
	}
	
	public SimpleLifeTime(double[] vals, double[] times, double errRel) { 
		setInitialValues(false);
		doFit(vals, times, errRel);
	}
	
	public SimpleLifeTime(double[] vals, double[] times, double errRel, boolean allowNegativeLabda) { 
		setInitialValues(allowNegativeLabda);
		doFit(vals, times, errRel);
	}

	public SimpleLifeTime(double[] vals, double[] times, double errRel, String method) { 
		setInitialValues(false);
		doFitMinuit(vals, times, errRel, method);
	}

	private void setInitialValues(boolean allowNegativeLabda) { 
		// MAX_VALUE means no fit. These values stay when too few points are usable, and when the
		// Minuit constructor is used.
		lambda = Double.MAX_VALUE;
		sigLambda = Double.MAX_VALUE;
		int0 = 0.0;
		sigInt0 = Double.MAX_VALUE;
		chisq = Double.MAX_VALUE;
		// Points below minValue are left out of the fit and the outlier test, so Math.log always
		// gets a positive argument.
		minValue = 1.e-9;
		nAll = 0;
		nReject = 0;
		allowNegLabda = allowNegativeLabda;
	}

    // Least-squares fit of ln(value) against time; refits once after rejecting outliers.
    private void doFit(double[] vals, double[] times, double errRel) {

    	// Number of yValues must be equal to the number of xValues
    	int numTimes = vals.length;
    	nAll = numTimes;
        if (times.length != numTimes) {
            System.out.println(" Values and Times must have the same dimensions ");
        }
        
        // Clear reject counter and calculate number of degrees of freedom (ndf)
        int nDGF = -2;
        nReject = 0;

        // Set reference time to smallest time in usable range;
        double timeMin = Double.MAX_VALUE;
        for (int i = 0; i < numTimes; i++) {
        	if ( vals[i] > 0.005) {
        		nDGF++;
        		if (times[i] < timeMin) timeMin = times[i];
        	}
        }
        // Needs at least three points above 0.005. Otherwise the fit returns with the initial
        // values unchanged.
        if (nDGF < 1) {
        	return;
        }
            
        // The same weight applies to every ln(value). errRel 0.02 gives 2500.
        double Weight = 1.0/(errRel*errRel);

        // Coefficients of normal equations
        double lambda11, lambda12, lambda22;
        lambda11 = lambda12 = lambda22 = 0.0;

        // Components of the equations for the exponent and the exponential
        double g1 = 0.0;
        double g2 = 0.0;

        // Ln(values for bunches) for bunch numbers within range
        double[] logs = new double[numTimes];
        // Negative infinity marks a point that was not logged. Later reads are guarded by vals[i]
        // >= minValue.
        Arrays.fill(logs, Double.NEGATIVE_INFINITY);
         
        // Include data points within defined range with equal weighting
        // and use log fit to get best fit parameters
        
        double dtt;
        double dttw;
        for (int i = 0; i < numTimes; i++) {
        	if (vals[i] >= minValue) {
        		// Times are taken from timeMin, so int0 is the intercept at the earliest usable
        		// time, not at t = 0.
        		dtt = times[i] - timeMin;
        		dttw = dtt*Weight;
        		lambda12 += dttw;
        		lambda22 += dtt*dttw;
        		lambda11 += Weight;
        		logs[i] = Math.log(vals[i]);
        		g1 += (logs[i]*Weight);
        		g2 += (logs[i]*dttw);
        	}
        }
        
        // Calculate the expansion parameters from the normal equations
        double det = lambda11*lambda22-lambda12*lambda12;
        // Solves ln(v) = a + b*dt by Cramer's rule: int0 = exp(a) and lambda = -1/b. A slope of
        // -0.01 per time unit gives lambda 100.
        double int0Arg =(g1*lambda22-g2*lambda12)/det;
        int0 = Math.exp(int0Arg);
        lambda = -1.0/((lambda11*g2-g1*lambda12)/det);

        // Estimate exponent and exponential standard deviations for scale element
        double ss0 = Math.sqrt(Math.abs(lambda11/det));
        // Error propagation for lambda = -1/b: sigma(lambda) = lambda^2 * sigma(b).
        sigLambda = ss0*lambda*lambda;
        double ss1 = Math.sqrt(Math.abs(lambda22/det));
        sigInt0 = int0*ss1;
        
        // Clear Chi-squared
        chisq = 0.0;
        
        // trap impossible negative lambda
        if ( lambda < 0. && ! allowNegLabda) {
        	// A rising fit is replaced by lifetime 1000 with error 1e6, so the outlier test below
        	// still has a finite curve to compare against.
        	lambda = 1000.; 
        	sigLambda = 1.e6;
        	// but continue as below (use lambda to check that to high weight given to outlyers)
        }
        
        // Initialize accept and weighting arrays (false and 1. respectively)
  
        boolean[] acceptPts = new boolean[numTimes];
        Arrays.fill(acceptPts, false);
        
        boolean redo = false;
        
        int nPtsOK = 0;
        
        double[] weights = new double[numTimes];
        Arrays.fill(weights, 1.0); 
        
        // Weight original points 

        // Each entry is weighted by its relative error. If its chi-squared
        // contribution is 5 or more, the point is rejected in the
        // subsequent calculation of the best linear fit.

        for (int i = 0; i < numTimes; i++) {
        	if (vals[i] >= minValue) {
        		// Turns the relative error into an absolute one, 1/(errRel*v)^2, so ww is a
        		// chi-squared term in the original values.
        		weights[i] = Weight/(vals[i]*vals[i]);
        		double vv = int0*Math.exp((timeMin-times[i])/lambda);
        		double ww = weights[i]*(vals[i]-vv)*(vals[i]-vv);
        		// A term of 5 or more rejects the point. nReject keeps counting through the refit.
        		if (ww < 5.) {
        			acceptPts[i] = true;
        			nPtsOK++;
        		} else {
        			nReject++;
       		    	redo = true;
        		}
        		chisq += ww;
        	}
        }
        
        // Chi Squared per degree of freedom
        chisq /= nDGF;
        
        // Redo if you must (at least 3 points).
        if ( redo && nPtsOK >= 3) {

	        lambda11 = lambda12 = lambda22 = 0.0;
	        g1 = g2 = 0.0;
	        
	        for (int i = 0; i < numTimes; i++) {
				  	if (acceptPts[i] && vals[i] >= minValue) {
					  dtt = times[i] - timeMin;
					  dttw = dtt*Weight;
					  lambda12 += dttw;
					  lambda22 += (dtt*dttw);
					  lambda11 += Weight;
					  g1 += (logs[i]*Weight);
					  g2 += (dttw*logs[i]);
				  	}
	        }
	
	        // Calculate the expansion parameters from the normal equations
	        det = lambda11*lambda22-lambda12*lambda12;
	        int0Arg =(g1*lambda22-g2*lambda12)/det;
	        int0 = Math.exp(int0Arg);
	        lambda = -1.0/((lambda11*g2-g1*lambda12)/det);
	
	        // Estimate exponent and exponential standard deviations for scale element
	        ss0 = Math.sqrt(Math.abs(lambda11/det));
	        sigLambda = ss0*lambda*lambda;
	        ss1 = Math.sqrt(Math.abs(lambda22/det));
	        sigInt0 = int0*ss1;
	        
	        // Clear Chi-squared
	        chisq = 0.0;
	        
	        // trap impossible negative lambda
	        if ( lambda < 0. && ! allowNegLabda) {
	        	lambda = 1000.; 
	        	sigLambda = 1.e6;
	        	// but continue as below (use lambda to check that to high weight given to outlyers)
	        }
	
	        for (int i = 0; i < numTimes; i++) {
			  	if (acceptPts[i] && vals[i] >= minValue) {
			        double vv = int0*Math.exp((timeMin-times[i])/lambda);
			        double ww = weights[i]*(vals[i]-vv)*(vals[i]-vv);
				  	chisq += ww;
			  	}
			  
	        }
	        // After a refit, the degrees of freedom count only the accepted points.
	        nDGF = nPtsOK - 2;
       
	        // Chi Squared per degree of freedom
	        chisq /= nDGF;
        }
    }

    // Minuit fit is not implemented; the initial values are kept
    private void doFitMinuit(double[] values, double[] times, double errRel, String method) {
    }
    
	public double getLambda() { return lambda;	}
	public double getSigLambda() { return sigLambda; }
	public double getInt0() { return int0; }
	public double getSigInt0() { return sigInt0; }
	public double getChiSq() { return chisq; }
	public double getNumberRejectedPts() { return nReject; }
	
	@Override
	public String toString() {
		DecimalFormat dFd = new DecimalFormat("####0.0000;-###0.0000");
        StringBuffer text = new StringBuffer(1000);
		text.append("\n");
		text.append("\n" + "Life Time     " + dFd.format(lambda) 
				   + " +/- " + dFd.format(sigLambda));
		
		text.append("\n" + "Initial Value " + dFd.format(int0) 
				          + " +/- " + dFd.format(sigInt0));
		
		text.append("\n" + "All points " + nAll + " ChiSq "
		       + dFd.format(chisq) + " rejected points "  + nReject); 
		text.append("\n" + "Negative Life Time allowed: " + allowNegLabda);
		text.append("\n");
		return text.toString();
	}
}
