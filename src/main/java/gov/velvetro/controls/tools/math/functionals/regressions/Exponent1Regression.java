/*
 * Fits y = c0 * c1^x by replacing each y with ln y, running the inherited straight-line fit on
 * that data, then exponentiating both fitted coefficients. The y values are finally overwritten
 * with the fitted curve before the data is passed to the next link.
 */
package gov.velvetro.controls.tools.math.functionals.regressions;

import gov.velvetro.controls.tools.math.functionals.Basic1DData;
import gov.velvetro.controls.tools.math.functionals.Functional;

public class Exponent1Regression extends LinearRegression {
	public String getName () {
		return "Exponent1 regression y(x) = c0 * c1^x";
	}

	public void transform (Basic1DData b1d) {
		// Y->ln(Y) X->X
		for (int i=0; i<b1d.xData.length; i++) {
			// Math.log gives NaN for negative y and negative infinity for zero, so every y must be
			// positive for a finite fit.
			b1d.yData[i] = Math.log (b1d.yData[i]);
		}
		// Detaching next around the inner fit keeps the log-space intermediate data from being
		// forwarded; it is restored before the final forwarding below.
		Functional next = this.next;
		this.next = null;
		super.transform (b1d);
		this.next = next;

		// The line fitted was ln y = ln c0 + x * ln c1, so both coefficients need exp; for example
		// a slope of 0.693 gives c1 = 2.
		coeff[0] = Math.exp (coeff[0]);
		coeff[1] = Math.exp (coeff[1]);
		b1d.description = "Exponent 1 regression coefficients are Y(X)= " + 
		coeff[0] + " *pow( " + coeff[1] + " ,X)";
		for (int i=0; i<b1d.xData.length; i++)
			b1d.yData[i] = coeff[0] * Math.pow (coeff[1], b1d.xData[i]);
		if (getNext() != null) {
			getNext().transform (b1d);
		}
	}

	public double calculate (double x) {
		return coeff[0] * Math.pow (coeff[1], x);
	}
}
