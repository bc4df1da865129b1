/*
 * Fits y = c0 * exp(c1 * x) by taking ln of each y and fitting the straight line ln y = ln c0 + c1
 * * x with the inherited least squares. It then converts the intercept back, writes the fitted
 * curve over y and forwards the data to the next link.
 */
package gov.velvetro.controls.tools.math.functionals.regressions;

import gov.velvetro.controls.tools.math.functionals.Basic1DData;
import gov.velvetro.controls.tools.math.functionals.Functional;

public class Exponent2Regression extends LinearRegression {
	public String getName () {
		return "Exponent2 regression y(x) = c0 * exp(c1*x)";
	}

	public void transform (Basic1DData b1d) {
		// Y->ln(Y) X->X
		for (int i=0; i<b1d.xData.length; i++) {
			// Every y must be positive; zero gives negative infinity and a negative value gives
			// NaN, which spoils the sums.
			b1d.yData[i] = Math.log (b1d.yData[i]);
		}
		// Next is cleared so the inner linear fit does not forward the log-space data, then
		// restored.
		Functional next = this.next;
		this.next = null;
		super.transform (b1d);
		this.next = next;

		// Only the intercept is exponentiated: the slope of ln y against x is already c1. For
		// example, an intercept of 0 gives c0 = 1.
		coeff[0] = Math.exp (coeff[0]);
		b1d.description = "Exponent 2 regression coefficients are Y(X)= " + 
		coeff[0] + " *exp( " + coeff[1] + " *X)";
		for (int i=0; i<b1d.xData.length; i++)
			b1d.yData[i] = coeff[0] * Math.exp (coeff[1] * b1d.xData[i]);
		if (getNext() != null) {
			getNext().transform (b1d);
		}
	}

	public double calculate (double x) {
		return coeff[0] * Math.exp (coeff[1] * x);
	}
}
