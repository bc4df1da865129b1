/*
 * Fits y = c0 * x^(c1 * x) by taking logs of both sides, which gives the straight line ln y = ln
 * c0 + c1 * (x ln x). The data is rewritten into that form in place and fitted by the inherited
 * least squares with the chain detached. The intercept is then exponentiated, the original x
 * restored, y replaced by the fitted curve and the data forwarded.
 */
package gov.velvetro.controls.tools.math.functionals.regressions;

import gov.velvetro.controls.tools.math.functionals.Basic1DData;
import gov.velvetro.controls.tools.math.functionals.Functional;

/**
 * Y is logged and X becomes X*ln(X), so every X and Y must be positive.
 */
public class Exponent5Regression extends LinearRegression {
	public String getName () {
		return "Exponent5 regression y(x) = c0 * x^(c1*x)";
	}

	public void transform (Basic1DData b1d) {
		// Y->ln(Y) X->X*ln(X)
		double[] xbackup = new double[b1d.xData.length];
		for (int i=0; i<b1d.xData.length; i++) {
			xbackup[i] = b1d.xData[i];
			// The regressor for c1 is x * ln x; for example x = e gives e.
			b1d.xData[i] = b1d.xData[i] * Math.log (b1d.xData[i]);
			b1d.yData[i] = Math.log (b1d.yData[i]);
		}
		// Next is cleared so the linearised data never reaches the chain.
		Functional next = this.next;
		this.next = null;
		super.transform (b1d);
		this.next = next;
		// Only the intercept ln c0 needs exp; the slope is c1 directly.
		coeff[0] = Math.exp (coeff[0]);

		b1d.description = "Exponent 5 regression coefficients are Y(X)= " + 
		coeff[0] + " * pox(X, " + coeff[1] + "*X)";
		// Restores the original x so the fitted curve and the next link use real x values.
		b1d.xData = xbackup;
		for (int i=0; i<b1d.xData.length; i++)
			b1d.yData[i] = coeff[0] * Math.pow (b1d.xData[i], coeff[1] * b1d.xData[i]);
		if (getNext() != null) {
			getNext().transform (b1d);
		}
	}

	public double calculate (double x) {
		return coeff[0] * Math.pow (x, coeff[1] * x);
	}
}
