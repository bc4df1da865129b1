package gov.velvetro.controls.tools.math.functionals.regressions;

import gov.velvetro.controls.tools.math.functionals.Basic1DData;
import gov.velvetro.controls.tools.math.functionals.Functional;

/**
 * A zero Y or X becomes Infinity in the reciprocals.
 */
public class Hyperbolic5Regression extends LinearRegression {
	public String getName () {
		return "Hyperbolic5 regression y(x) = c0*x/(c1 + x)";
	}

	public void transform (Basic1DData b1d) {
		// Y->1/Y X->1/X
		double[] xbackup = new double[b1d.xData.length];
		double[] xorig = b1d.xData;
		// Reciprocals of X go into the copy; b1d points at it during the fit.
		for (int i=0; i<b1d.xData.length; i++) {
			xbackup[i] = 1./xorig[i];
			b1d.yData[i] = 1./b1d.yData[i];
		}
		b1d.xData = xbackup;
		Functional next = this.next;
		// Cleared so the fit does not forward intermediate data; restored afterwards.
		this.next = null;
		super.transform (b1d);
		b1d.xData = xorig;
		this.next = next;

		double coeff0 = coeff [0];

		// c0 becomes one over the fitted intercept and c1 the fitted slope divided by that intercept.
		coeff [0] = 1. / coeff0;
		coeff [1] = coeff [1] * coeff [0];

		b1d.description = "Hiperbolic 5 regression coefficients are Y(X)= " + 
		coeff [0] + "*X / (" + coeff [1] + " + X)";
		for (int i=0; i<b1d.xData.length; i++)
			b1d.yData[i] = coeff [0] * b1d.xData[i] / (coeff[1] + b1d.xData[i]);

		if (getNext() != null) {
			getNext().transform (b1d);
		}
	}

	public double calculate (double x) {
		return x * coeff [0] / (coeff[1] + x);
	}
}
