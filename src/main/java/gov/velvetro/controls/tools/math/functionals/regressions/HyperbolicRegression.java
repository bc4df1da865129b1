/*
 * Fits y = c0 + c1/x by fitting y against 1/x with the inherited least squares while next is
 * detached. Y itself is untouched before the fit. Afterwards y is rewritten from the saved
 * original x, b1d is pointed back at those values and the data is forwarded.
 */
package gov.velvetro.controls.tools.math.functionals.regressions;

import gov.velvetro.controls.tools.math.functionals.Basic1DData;
import gov.velvetro.controls.tools.math.functionals.Functional;

public class HyperbolicRegression extends LinearRegression {
	public String getName () {
		return "Hyperbolic regression y(x) = c0 + c1/x";
	}

	public void transform (Basic1DData b1d) {
		// Y->Y X->1/X
		double[] xbackup = new double[b1d.xData.length];
		for (int i=0; i<b1d.xData.length; i++) {
			xbackup[i] = b1d.xData[i];
			// An x of zero becomes infinity and makes the sums non-finite.
			b1d.xData[i] = 1./b1d.xData[i];
		}
		Functional next = this.next;
		this.next = null;
		super.transform (b1d);
		this.next = next;

		b1d.description = "Hiperbolic regression coefficients are Y(X)= " + 
		coeff[0] + " + " + coeff[1] + " /X";
		// B1d.xData still holds reciprocals at this point, so the curve is computed from the saved
		// originals.
		for (int i=0; i<b1d.xData.length; i++)
			b1d.yData[i] = coeff[0] + coeff[1] / xbackup[i];
		// After this, the array holding the reciprocals is no longer referenced by b1d.
		b1d.xData = xbackup;
		if (getNext() != null) {
			getNext().transform (b1d);
		}
	}

	public double calculate (double x) {
		return coeff[0] + coeff[1] / x;
	}
}
