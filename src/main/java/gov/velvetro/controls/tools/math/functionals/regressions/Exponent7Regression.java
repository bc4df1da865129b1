/*
 * Fits y = c0 * 10^(c1 / x) through the line log10 y = log10 c0 + c1 * (1/x). X becomes 1/x and y
 * becomes log10 y in place, and the inherited least squares runs with next detached. The intercept
 * is converted back to c0 and the original x restored. Y is rewritten with the fitted curve and
 * passed on.
 */
package gov.velvetro.controls.tools.math.functionals.regressions;

import gov.velvetro.controls.tools.math.functionals.Basic1DData;
import gov.velvetro.controls.tools.math.functionals.Functional;

public class Exponent7Regression extends LinearRegression {
	public String getName () {
		return "Exponent7 regression y(x) = c0 * 10^(c1/x)";
	}

	/**
	 * Multiplying a natural log by this factor gives the base-10 log.
	 */
	final double ln10rev = 1. / Math.log (10);

	public void transform (Basic1DData b1d) {
		// Y->ln(Y)*0.434 X->1/X
		double[] xbackup = new double[b1d.xData.length];
		for (int i=0; i<b1d.xData.length; i++) {
			xbackup[i] = b1d.xData[i];
			b1d.xData[i] = 1./b1d.xData[i];
			// Y must be positive; the result is log10 y.
			b1d.yData[i] = Math.log (b1d.yData[i])*ln10rev;
		}
		Functional next = this.next;
		this.next = null;
		super.transform (b1d);
		this.next = next;
		// Dividing by the factor multiplies the log10 intercept by ln 10, so exp yields 10 to that
		// intercept; for example an intercept of 2 gives c0 = 100.
		coeff[0] = Math.exp (coeff[0]/ln10rev);

		b1d.description = "Exponent 7 regression coefficients are Y(X)= " + 
		coeff[0] + " * pow(10, " + coeff[1] + "/X)";
		// Restores the original x before the fitted curve is computed.
		b1d.xData = xbackup;
		for (int i=0; i<b1d.xData.length; i++)
			b1d.yData[i] = coeff[0] * Math.pow (10, coeff[1] / b1d.xData[i]);
		if (getNext() != null) {
			getNext().transform (b1d);
		}
	}

	public double calculate (double x) {
		return coeff[0] * Math.pow (10, coeff[1] / x);
	}
}
