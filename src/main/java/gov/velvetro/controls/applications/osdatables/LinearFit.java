/*
 * Fits y = int0 + slope × x in the constructor by weighted least squares, weighting each point by
 * 1/(errRel × y)², and stores the parameters, their errors and a reduced chi-square for the
 * package-private getters. Points with y below 0.00005 are ignored; with mismatched lengths or
 * fewer than three usable points the fields keep their initial values, slope at Double.MAX_VALUE.
 */
package gov.velvetro.controls.applications.osdatables;

public class LinearFit {
	private double slope = Double.MAX_VALUE;
	private double sigSlope = Double.MAX_VALUE;
	private double int0 = 0.;
	private double sigInt0 = Double.MAX_VALUE;
	private double chisq = Double.MAX_VALUE;

	double getSlope() {
		return slope;
	}

	double getSigSlope() {
		return sigSlope;
	}

	double getInt0() {
		return int0;
	}

	double getSigInt0() {
		return sigInt0;
	}

	double getChiSq() {
		return chisq;
	}

	public LinearFit(double[] y, double[] x, double errRel) {

		int numX = y.length;
		if (x.length != numX) {
			System.out.println("Linear Fit: Values and X must have the same dimensions");
			return;
		}

		// Count up # of degrees of freedom
		int nDGF = -2;
		int i;

		for (i = 0; i < numX; i++) {
			if (y[i] > 0.00005)
				nDGF++;
		}
		if (nDGF < 1)
			return;

		// Sum up for least squares
		double lambda11 = 0.;
		double lambda12 = 0.;
		double lambda22 = 0.;
		double g1 = 0.;
		double g2 = 0.;

		for (i = 0; i < numX; i++) {
			if (y[i] < 0.00005)
				continue;
			double weight = 1.0 / (errRel * y[i] * errRel * y[i]);
			double dx = x[i];
			lambda12 = lambda12 + dx * weight;
			lambda22 = lambda22 + dx * dx * weight;
			lambda11 = lambda11 + weight;
			g1 = g1 + y[i] * weight;
			g2 = g2 + dx * y[i] * weight;
		}

		double det = lambda11 * lambda22 - lambda12 * lambda12;

		int0 = (g1 * lambda22 - g2 * lambda12) / det;
		slope = (lambda11 * g2 - g1 * lambda12) / det;
		sigSlope = Math.sqrt(Math.abs(lambda11 / det));
		sigInt0 = Math.sqrt(Math.abs(lambda22 / det));
		chisq = 0.;

		for (i = 0; i < numX; i++) {
			if (y[i] < 0.00005)
				continue;
			double weight = 1. / (errRel * y[i] * errRel * y[i]);
			double vv = (int0 + slope * x[i]);
			chisq = chisq + weight * (y[i] - vv) * (y[i] - vv);
		}

		// Divided by the usable point count minus two; for example 5 usable points give nDGF 3.
		chisq = chisq / nDGF;
		return;
	}
}
