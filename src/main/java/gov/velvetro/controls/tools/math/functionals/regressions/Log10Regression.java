/*
 * Fits y = c0 + c1 * log10(x) by fitting y against log10 x with the inherited least squares while
 * next is detached. The original x values are put back afterwards and y is rewritten with the
 * fitted curve. The data is then passed to the next link.
 */
package gov.velvetro.controls.tools.math.functionals.regressions;

import gov.velvetro.controls.tools.math.functionals.Basic1DData;
import gov.velvetro.controls.tools.math.functionals.Functional;

public class Log10Regression extends LinearRegression {

	/**
	 * Multiplying a natural log by this factor converts it to base 10.
	 */
	final double ln10rev = 1./Math.log (10);

	public String getName () {
		return "Logarithmic (with base 10) regression y(x) = c0 + c1*log10(x)";
	}

	public void transform (Basic1DData b1d) {
		// Y->Y X->log10(X)
		double[] xbackup = new double[b1d.xData.length];
		for (int i=0; i<b1d.xData.length; i++) {
			xbackup[i] = b1d.xData[i];
			// Base-10 log via ln; for example x = 100 gives 2. X must be positive.
			b1d.xData[i] = Math.log (b1d.xData[i])*ln10rev;
		}
		// Next is detached so the log-space data is not forwarded by the inner fit.
		Functional next = this.next;
		this.next = null;
		super.transform (b1d);
		this.next = next;

		b1d.description = "Log10 regression coefficients are Y(X)= " + 
		coeff[0] + " + " + coeff[1] + " * log10(X))";

		// Puts the original x back; the curve below recomputes log10 from it.
		b1d.xData = xbackup;

		for (int i=0; i<b1d.xData.length; i++)
			b1d.yData[i] = coeff[0] + coeff[1]*Math.log (b1d.xData[i])*ln10rev;
		if (getNext() != null) {
			getNext().transform (b1d);
		}
	}

	public double calculate (double x) {
		return coeff[0] + coeff[1]*Math.log (x)*ln10rev;
	}
}
