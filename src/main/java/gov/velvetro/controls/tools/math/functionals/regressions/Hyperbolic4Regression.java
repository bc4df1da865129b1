package gov.velvetro.controls.tools.math.functionals.regressions;

import gov.velvetro.controls.tools.math.functionals.Basic1DData;
import gov.velvetro.controls.tools.math.functionals.Functional;

public class Hyperbolic4Regression extends LinearRegression {
	public String getName () {
		return "Hyperbolic4 regression y(x) = c0/(c1 + x)";
	}

	public void transform (Basic1DData b1d) {
		// Y->1/Y  X->X
		for (int i=0; i<b1d.xData.length; i++) {
			// A zero y becomes infinity and spoils the fit.
			b1d.yData[i] = 1./b1d.yData[i];
		}
		// Next is detached so the inner fit does not forward the reciprocal data.
		Functional next = this.next;
		this.next = null;
		super.transform (b1d);
		this.next = next;

		// The intercept is saved because coeff[0] is overwritten before it is needed.
		double coeff0 = coeff [0];

		// Since 1/y = c1/c0 + x/c0, the slope is 1/c0 and the intercept c1/c0; for example a =
		// 0.5, b = 0.25 gives c0 = 4, c1 = 2. A zero slope gives infinity.
		coeff [0] = 1. / coeff [1];
		coeff [1] = coeff [0] * coeff0;

		b1d.description = "Hiperbolic4 regression coefficients are Y(X)= " + 
		coeff [0] + " / (" + coeff [1] + " + X)";
		for (int i=0; i<b1d.xData.length; i++) {
			b1d.yData[i] = coeff [0] / (coeff[1] + b1d.xData[i]);
		}
		if (getNext() != null) {
			getNext().transform (b1d);
		}
	}
	
	public double calculate (double x) {
		return coeff [0] / (coeff[1] + x);
	}
}
