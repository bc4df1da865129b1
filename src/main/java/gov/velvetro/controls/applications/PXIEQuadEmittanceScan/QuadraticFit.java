/*
 * Fits y = a + b·x + c·x² to paired samples by least squares, solving the 3x3 normal equations
 * with Cramer's rule. The coefficients, the RMS residual and a goodFit flag are left in public
 * fields. A second constructor takes known coefficients instead. calculate evaluates the
 * quadratic, and calculateTest adds Gaussian noise to it. main runs two console checks; the second
 * compares against the Apache Commons Math polynomial fitter on beam size squared versus current.
 */
package gov.velvetro.controls.applications.PXIEQuadEmittanceScan;

import java.util.Random;

import org.apache.commons.math3.fitting.PolynomialCurveFitter;
import org.apache.commons.math3.fitting.WeightedObservedPoints;

public class QuadraticFit {
	
	public double a;
	public double b;
	public double c;
	public double rms;
	public boolean goodFit;
	
	Random random = new Random();
	
	/**
	 * Leaves all results zero and goodFit false when the lengths differ, fewer than 3 points are
	 * given, or the system is singular.
	 */
	public QuadraticFit(double[] x, double[] y) {

		a = 0.;
		b = 0.;
		c = 0.;
		rms = 0.;
		goodFit = false;

		if(x.length != y.length) return;
		if(x.length < 3) return;

		// The power sums of x fill the normal matrix [[n,sx,sx2],[sx,sx2,sx3],[sx2,sx3,sx4]], and
		// the sums of y against 1, x and x² form its right-hand side [sy,xy,x2y].
		double n= x.length;
		double xy = 0.;
		double x2y = 0.;
		double sy = 0.;
		double sx = 0.;
		double sx2 = 0.;
		double sx3 = 0.;
		double sx4 = 0.;
		for(int i=0; i<x.length; i++) {
			sy += y[i];
			xy += x[i]*y[i];
			x2y += x[i]*x[i]*y[i];
			sx += x[i];
			sx2 += x[i]*x[i];
			sx3 += x[i]*x[i]*x[i];
			sx4 += x[i]*x[i]*x[i]*x[i];
		}

		// Determinant of that matrix. It vanishes when x lacks three distinct values: for x =
		// {1,1,1} every sum is 3 and n=3, giving 27+27+27-27-27-27 = 0.
		double denom = n*sx2*sx4 + sx*sx3*sx2 + sx2*sx*sx3 - sx2*sx2*sx2 - sx*sx*sx4 - n*sx3*sx3;

		if(Math.abs(denom) < 1.e-30) return;

		// Each coefficient is the determinant with its column replaced by the right-hand side,
		// divided by denom below.
		a = sy*sx2*sx4 + sx*sx3*x2y + sx2*xy*sx3 - sx2*sx2*x2y - sx*xy*sx4 - sy*sx3*sx3;

		b = n*xy*sx4 + sy*sx3*sx2 + sx2*sx*x2y - sx2*xy*sx2 - sy*sx*sx4 - n*sx3*x2y;

		c = n*sx2*x2y + sx*xy*sx2 + sy*sx*sx3 - sy*sx2*sx2 - sx*sx*x2y - n*xy*sx3;

		a /= denom;
		b /= denom;
		c /= denom;

		// RMS is the square root of the mean squared residual over n points, so data lying exactly
		// on the curve give 0.
		for(int i=0; i<x.length; i++) {
			double diff = y[i] - calculate(x[i]);
			rms += diff*diff;
		}
		rms /= n;
		rms = Math.sqrt(rms);

		goodFit = true;
	}
	
	/**
	 * Builds a fit from known coefficients, marked good with zero RMS.
	 */
	public QuadraticFit(double a, double b, double c) {
		this.a = a;
		this.b = b;
		this.c = c;
		
		rms = 0.;
		goodFit = true;
	}
	
	public double calculate(double x) {
		return a + b*x + c*x*x;
	}

	/**
	 * Adds noise with standard deviation sigma to the exact value, for generating test data.
	 */
	public double calculateTest(double x, double sigma) {
		return calculate(x) + sigma*random.nextGaussian();
	}
	
    public static void main(String[] args) {
    	
    	test1();
    	test2();
    }
    
    /**
     * Samples y = 3 + 2x + 1.5x² at x = -2..7 with noise sigma 0.1, so the printed a, b, c should
     * come out near 3, 2 and 1.5.
     */
    static public void test1() {
     	double a = 3.;
    	double b = 2.;
    	double c = 1.5;
    	double sigma = 0.1;
    	int n = 10;
    	double x0 = -2.;
    	double inc = 1.;

    	double[] x = new double[n];
    	double[] y = new double[n];

     	Random random = new Random();
    	for(int i=0; i<n; i++) {
    		x[i] = x0 + inc*i;
    		y[i] = a+b*x[i]+c*x[i]*x[i];
    		y[i] += random.nextGaussian()*sigma;
    		System.out.println(i+"   x = "+x[i]+"   y = "+y[i]);
    	}

    	QuadraticFit fit = new QuadraticFit(x,y);
    	
    	System.out.println("goodFit "+fit.goodFit);
    	System.out.println("a = "+fit.a);
    	System.out.println("b = "+fit.b);
    	System.out.println("c = "+fit.c);
    	System.out.println("rms = "+fit.rms);

    }
    
    /**
     * Multiplies the beam sizes by 10 in place, fits their squares against current, and prints the
     * square root of each fitted value beside the scaled data. The Apache fitter returns
     * coefficients lowest degree first, so its printed params line up with a, b, c.
     */
    static public void test2() {
    	
    	double[] horzBeamSize = 
    		{	0.881167,
    			0.785243,
    			0.691246,
    			0.597699,
    			0.505622,
    			0.415346,
    			0.327553,
    			0.243865,
    			0.168928,
    			0.118272,
    			0.123812,
    			0.179090,
    			0.252469,
    			0.331452,
    			0.412274,
    			0.493573,
    			0.574757,
    			0.655533,
    			0.735741,
    			0.815290};
    	double[] vertBeamSize = 
    		{	0.691195,
    			0.617284,
    			0.543072,
    			0.468887,
    			0.395213,
    			0.323028,
    			0.254419,
    			0.194321,
    			0.154493,
    			0.153255,
    			0.192511,
    			0.255026,
    			0.328448,
    			0.407487,
    			0.489913,
    			0.574689,
    			0.661281,
    			0.749393,
    			0.838846,
    			0.929531};
    	double[] current = 
    		{	0.46296296296296298,
    			0.92592592592592604,
    			1.3888888888888891,
    			1.8518518518518521,
    			2.3148148148148151,
    			2.7777777777777788,
    			3.2407407407407411,
    			3.7037037037037042,
    			4.1666666666666679,
    			4.62962962962963,
    			5.0925925925925926,
    			5.5555555555555571,
    			6.0185185185185199,
    			6.481481481481482,
    			6.9444444444444446,
    			7.4074074074074083,
    			7.8703703703703711,
    			8.3333333333333357,
    			8.7962962962962985,
    			9.2592592592592613};

    	double[] horzBeamSizeSquared = new double[current.length];
    	double[] vertBeamSizeSquared = new double[current.length];
    	for(int i=0; i<current.length; i++) {
    		horzBeamSize[i] *= 10.;
    		vertBeamSize[i] *= 10.;
    		horzBeamSizeSquared[i] = horzBeamSize[i]*horzBeamSize[i];
    		vertBeamSizeSquared[i] = vertBeamSize[i]*vertBeamSize[i];
    	}

    	QuadraticFit fit = new QuadraticFit(current,horzBeamSizeSquared);
    	
    	System.out.println("Horz Beam Size Param");
    	
    	System.out.println("goodFit "+fit.goodFit);
    	System.out.println("a = "+fit.a);
    	System.out.println("b = "+fit.b);
    	System.out.println("c = "+fit.c);
    	System.out.println("rms = "+fit.rms);
    	
    	for(int i=0; i<current.length; i++) {
    		double f = fit.calculate(current[i]);
    		System.out.println("Current="+current[i]+" Beam Size Data="+horzBeamSize[i]+"  Beam Size fit="+Math.sqrt(f));
    	}
    	
    	System.out.println("Apache Math poly curve fitter");
    	WeightedObservedPoints obs = new WeightedObservedPoints();
    	for(int i=0; i<current.length; i++) obs.add(current[i], horzBeamSizeSquared[i]);
    	PolynomialCurveFitter fitter2 = PolynomialCurveFitter.create(2);
    	double[] params = fitter2.fit(obs.toList());
    	for(int i=0; i<params.length; i++) System.out.println(i+"  "+params[i]);
    	
    	fit = new QuadraticFit(current,vertBeamSizeSquared);
    	
    	System.out.println("Vert Beam Size Param");
    	
    	System.out.println("goodFit "+fit.goodFit);
    	System.out.println("a = "+fit.a);
    	System.out.println("b = "+fit.b);
    	System.out.println("c = "+fit.c);
    	System.out.println("rms = "+fit.rms);
    	
    	for(int i=0; i<current.length; i++) {
    		double f = fit.calculate(current[i]);
    		System.out.println("Current="+current[i]+" Beam Size Data="+vertBeamSize[i]+"  Beam Size fit="+Math.sqrt(f));
    	}
    	
    }
}
