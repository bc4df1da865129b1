/*
 * Fits y = c0 * 10^(c1 * x) by reusing the natural-exponent fit and rescaling its rate. The
 * parent's transform already fills coeff and y, and this method then converts c1 and rewrites the
 * description and y. It forwards to the next link only afterwards.
 */
package gov.velvetro.controls.tools.math.functionals.regressions;

import gov.velvetro.controls.tools.math.functionals.Basic1DData;
import gov.velvetro.controls.tools.math.functionals.Functional;

public class Exponent3Regression extends Exponent2Regression {
	public String getName () {
		return "Exponent3 regression y(x) = c0 * 10^(c1*x)";
	}

	public void transform (Basic1DData b1d) {
		// Next is detached so the parent's forwarding is skipped and the chain sees only the
		// base-10 result.
		Functional next = this.next;
		this.next = null;
		super.transform (b1d);
		this.next = next;
		// e^(k*x) equals 10^((k / ln 10) * x), so dividing by ln 10 converts the rate; for example
		// k = 2.3026 becomes c1 = 1.0.
		coeff[1] /= Math.log (10);
		b1d.description = "Exponent 3 regression coefficients are Y(X)= " + 
		coeff[0] + " *pow(10,  " + coeff[1] + " *X)";
		for (int i=0; i<b1d.xData.length; i++)
			b1d.yData[i] = coeff[0] * Math.pow (10, coeff[1] * b1d.xData[i]);
		if (getNext() != null) {
			getNext().transform (b1d);
		}
	}

	public double calculate (double x) {
		return coeff[0] * Math.pow (10, coeff[1] * x);
	}
}
