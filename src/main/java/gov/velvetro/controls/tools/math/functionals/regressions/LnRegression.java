/*
 * Fits y = c0 + c1 * ln(x) by fitting y against ln x with the inherited least squares while next
 * is detached. It then restores the original x and rewrites y with the fitted curve before
 * forwarding the data.
 */
package gov.velvetro.controls.tools.math.functionals.regressions;

import gov.velvetro.controls.tools.math.functionals.Basic1DData;
import gov.velvetro.controls.tools.math.functionals.Functional;

public class LnRegression extends LinearRegression {
	public String getName () {
		return "Logarithmic (with natural base) regression y(x) = c0 + c1*ln(x)";
	}

	public void transform (Basic1DData b1d) {
		// Y->Y X->ln(X)
		double[] xbackup = new double[b1d.xData.length];
		for (int i=0; i<b1d.xData.length; i++) {
			xbackup[i] = b1d.xData[i];
			// X must be positive; zero gives negative infinity and a negative value gives NaN.
			b1d.xData[i] = Math.log (b1d.xData[i]);
		}
		// Next is cleared so the inner fit does not forward data whose x holds logarithms.
		Functional next = this.next;
		this.next = null;
		super.transform (b1d);
		this.next = next;

		// Intercept and slope of the line in ln x are c0 and c1 directly.
		b1d.description = "Ln regression coefficients are Y(X)= " + 
		coeff[0] + " + " + coeff[1] + " * ln(X)";
		// Restores the original x, and the curve below takes ln of those values again.
		b1d.xData = xbackup;
		for (int i=0; i<b1d.xData.length; i++)
			b1d.yData[i] = coeff[0] + coeff[1] * Math.log (b1d.xData[i]);
		if (getNext() != null) {
			getNext().transform (b1d);
		}
	}

	public double calculate (double x) {
		return coeff[0] + coeff[1] * Math.log (x);
	}
}
