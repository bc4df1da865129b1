/*
 * Least squares straight-line fit y = c0 + c1 * x, used as the base that the transformed
 * regressions reuse. Transform sums x, y, x² and xy and solves for slope and intercept. It stores
 * them in coeff, overwrites y with the fitted values and forwards to the next link if one is set.
 * Calculate then evaluates the stored line.
 */
package gov.velvetro.controls.tools.math.functionals.regressions;

import gov.velvetro.controls.tools.math.functionals.Basic1DData;

public class LinearRegression extends RegressionAdapter implements RegressionInterface {
	public LinearRegression () {
		// Coefficients stay NaN until transform runs, so calculate returns NaN before any fit.
		coeff = new double[] { Double.NaN, Double.NaN };
	}

	public void transform (Basic1DData b1d) {
		double Sx = 0;
		double Sy = 0;
		double Sxx = 0;
		double Sxy = 0;

		for (int i=0; i<b1d.xData.length; i++) {
			Sx += b1d.xData[i];
			Sy += b1d.yData[i];
			Sxx += b1d.xData[i] * b1d.xData[i];
			Sxy += b1d.xData[i] * b1d.yData[i];
		}
		// This is the usual slope (n Sxy - Sx Sy)/(n Sxx - Sx²) with both signs flipped. For
		// example (0,1) and (1,3) give (4 - 6)/(1 - 2) = 2. If every x is equal, or the arrays are
		// empty, the denominator is zero and the result is NaN or infinite.
		double Ai = (Sx * Sy - b1d.xData.length * Sxy) / 
			(Sx * Sx - b1d.xData.length * Sxx);
		// The line passes through the mean point; the example above gives (4 - 2 * 1)/2 = 1.
		double Bi = (Sy - Ai * Sx) / b1d.xData.length;
		b1d.description = "Linear regression coefficients are Y(X)= " + Bi + " + " + Ai + " * X";
		coeff [0] = Bi;
		coeff [1] = Ai;
		// The input y values are lost here, replaced by the fitted ones.
		for (int i=0; i<b1d.xData.length; i++) {
			b1d.yData[i] = Bi + Ai * b1d.xData[i];
		}
		if (getNext() != null) {
			getNext().transform (b1d);
		}
	}

	public double calculate (double x) {
		return coeff[0] + coeff[1] * x;
	}

	public String getName () {
		return "Linear regression y(x) = c0 + c1*x";
	}
}
