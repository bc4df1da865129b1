/*
 * Least squares fit of y = c0 + c1 * x + c2 * x² that solves the three normal equations directly
 * rather than going through LinearRegression. Transform accumulates the power sums of x and the
 * x-weighted sums of y, then solves by elimination. It stores the three coefficients, overwrites y
 * with the fitted values and forwards to the next link. Calculate evaluates the stored parabola.
 */
package gov.velvetro.controls.tools.math.functionals.regressions;

import gov.velvetro.controls.tools.math.functionals.Basic1DData;

public class ParabolicRegression extends RegressionAdapter {
	public String getName () {
		return "Parabolic regression y(x) = c0 + c1*x + c2*x*x";
	}

	public ParabolicRegression () {
		// The coefficients start at zero, so calculate returns 0 before any fit.
		coeff = new double[3];
	}

	public void transform (Basic1DData b1d) {
		double Sx = 0.;
		double Sx2 = 0.;
		double Sx3 = 0.;
		double Sx4 = 0.;
		double Sy = 0.;
		double Sxy = 0.;
		double Sx2y = 0.;

		// Each point adds its powers of x up to x⁴ and y, x * y and x² * y, which are the entries
		// of the normal equations.
		for (int i=0; i<b1d.xData.length; i++) {
			Sx += b1d.xData[i];
			Sx2 += b1d.xData[i] * b1d.xData[i];
			Sx3 += b1d.xData[i] * b1d.xData[i] * b1d.xData[i];
			Sx4 += b1d.xData[i] * b1d.xData[i] * b1d.xData[i] * b1d.xData[i];
			Sy += b1d.yData[i];
			Sxy += b1d.xData[i] * b1d.yData[i];
			Sx2y += b1d.xData[i] * b1d.xData[i] * b1d.yData[i];
		}

		// eliminate the constant term from the normal equations, then solve the 2x2 rest
		double Kx = Sx/b1d.xData.length;
		// Subtracting Sx/n times the first equation from the second leaves Axx * c1 + Axx2 * c2 =
		// Axy.
		double Axx = Sx2 - Kx*Sx;
		double Axx2 = Sx3 - Kx*Sx2;
		double Axy = Sxy - Kx*Sy;
		// Likewise, subtracting Sx²/n times the first equation from the third leaves Ax2x * c1 +
		// Ax2x2 * c2 = Ax2y.
		double Kx2 = Sx2/b1d.xData.length;
		double Ax2x = Sx3 - Kx2*Sx;
		double Ax2x2 = Sx4 - Kx2*Sx2;
		double Ax2y = Sx2y - Kx2*Sy;
		// Axx is n times the variance of x, so it is zero when every x is equal and the division
		// fails; fewer than three distinct x also zero the next denominator.
		double ratio = Ax2x/Axx;
		// For (0,0), (1,1) and (2,4): Axx = 2, Axx2 = 4, Axy = 4, Ax2x = 4, Ax2x2 = Ax2y = 26/3
		// and ratio = 2. This gives c2 = 1.
		double Bk = (Ax2y - Axy*ratio) / (Ax2x2 - Axx2*ratio);
		// The example gives c1 = (4 - 4)/2 = 0.
		double Aj = (Axy - Axx2*Bk) / Axx;
		// From the first normal equation, the example gives c0 = (5 - 0 - 5)/3 = 0.
		double Ai = (Sy - Sx*Aj - Sx2*Bk) / b1d.xData.length;

		b1d.description = "Parabolic regression coefficients are Y(X)= " + Ai + " + " + Aj + " * X + " + Bk + " * X*X";
		coeff[0] = Ai;
		coeff[1] = Aj;
		coeff[2] = Bk;
		// The input y values are replaced by the fitted ones.
		for (int i=0; i<b1d.xData.length; i++) {
			b1d.yData[i] = Ai + Aj * b1d.xData[i] + Bk * b1d.xData[i] * b1d.xData[i];
		}
		if (getNext() != null) {
			getNext().transform (b1d);
		}
	}

	public double calculate (double x) {
		return coeff[0] + coeff[1] * x + coeff[2] * x*x;
	}
}
