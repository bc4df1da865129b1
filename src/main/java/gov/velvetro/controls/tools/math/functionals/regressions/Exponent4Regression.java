package gov.velvetro.controls.tools.math.functionals.regressions;

import gov.velvetro.controls.tools.math.functionals.Basic1DData;
import gov.velvetro.controls.tools.math.functionals.Functional;

public class Exponent4Regression extends LinearRegression {
	public String getName () {
		return "Exponent4 regression y(x) = 1/(c0 + c1*exp(-x))";
	}

	public void transform (Basic1DData b1d) {
		// Y->1/Y X->e^-x
		double[] xbackup = new double[b1d.xData.length];
		for (int i=0; i<b1d.xData.length; i++) {
			xbackup[i] = b1d.xData[i];
			b1d.xData[i] = Math.exp (-b1d.xData[i]);
			// A zero y turns into infinity here and corrupts the sums.
			b1d.yData[i] = 1./b1d.yData[i];
		}
		Functional next = this.next;
		this.next = null;
		// The fitted line is already 1/y = c0 + c1 * e^-x, so coeff needs no conversion
		// afterwards.
		super.transform (b1d);
		this.next = next;

		b1d.description = "Exponent 4 regression coefficients are Y(X)= 1 / " + "(" +
		coeff[0] + " + " + coeff[1] + "*exp(-X))";
		// B1d now refers to the copy; the array it held before keeps the e^-x values.
		b1d.xData = xbackup;
		for (int i=0; i<b1d.xData.length; i++)
			b1d.yData[i] = 1./(coeff[0] + coeff[1] * Math.exp (-b1d.xData[i]));
		if (getNext() != null) {
			getNext().transform (b1d);
		}
	}

	public double calculate (double x) {
		return 1./(coeff[0] + coeff[1] * Math.exp (-x));
	}
}
