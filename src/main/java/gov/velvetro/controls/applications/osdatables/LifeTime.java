/*
 * Fits an exponential decay, value = int0 × exp(-(t - tmin)/lambda), by a weighted straight-line
 * least-squares fit of log(value) against time, then rejects outliers. fit stores the parameters,
 * their errors and a reduced chi-square in the fields, and zeroes in place any point whose
 * chi-square term exceeds MIN_CHI_SQ. getLifeTime either refits once on that pruned array or works
 * on a copy so the caller's array is untouched. Samples below 0.005 are ignored, and lambda
 * becomes Double.MAX_VALUE when negative or at least MEANINGFUL_LIFETIME.
 */
package gov.velvetro.controls.applications.osdatables;

public class LifeTime {
	private static double MIN_CHI_SQ = 5.0;
	private static double MEANINGFUL_LIFETIME = 1000.0;
	private double lambda = Double.MAX_VALUE;
	private double sigLambda = Double.MAX_VALUE;
	private double int0 = 0.;
	private double sigInt0 = Double.MAX_VALUE;
	private double chisq = Double.MAX_VALUE;
	private int rejectedPoints = 0;

	public double getLambda() {
		return lambda;
	}

	public double getSigLambda() {
		return sigLambda;
	}

	public double getInt0() {
		return int0;
	}

	public double getSigInt0() {
		return sigInt0;
	}

	public double getChiSq() {
		return chisq;
	}

	public int getRejectedPoints() {
		return rejectedPoints;
	}

	public LifeTime() {
	}

	/**
	 * With check, the caller's array loses its outliers and rejectedPoints records the first pass
	 * only; rejections in the second pass are neither counted nor refitted.
	 */
	public void getLifeTime(double[] vals, double[] Times, double errRel, boolean check) {
		if (check) {
			rejectedPoints = fit(vals, Times, errRel);
			if (rejectedPoints > 0) {
				fit(vals, Times, errRel);
			}
		}
		else {
			fit(vals.clone(), Times, errRel);
		}
	}

	public void getLifeTime(double[] vals, double[] Times, double errRel) {
		fit(vals.clone(), Times, errRel);
	}

	public int fit(double[] vals, double[] Times, double errRel) {
		boolean done = true;

		int numTimes = vals.length;
		if (Times.length != numTimes) {
			System.out.println(" Values and Times must have the same dimensions ");
			return 0;
		}

		// Count up # of degrees of freedom
		// and find minimum time
		int nDegreeOfFreedom = -2;
		int i;

		for (i = 0; i < numTimes; i++) {
			if (vals[i] > 0.005)
				nDegreeOfFreedom++;
		}
		if (nDegreeOfFreedom < 1)
			return 0;
		double timeMin = Double.MAX_VALUE;
		for (i = 0; i < numTimes; i++) {
			if (vals[i] < 0.005)
				continue;
			if (Times[i] < timeMin) {
				timeMin = Times[i];
			}
		}

		// Sum up for least squares

		double lambda11 = 0.;
		double lambda12 = 0.;
		double lambda22 = 0.;
		double g1 = 0.;
		double g2 = 0.;

		for (i = 0; i < numTimes; i++) {
			if (vals[i] < 0.005)
				continue;
			double weight = 1. / (errRel * errRel);
			double dtt = Times[i] - timeMin;
			lambda12 = lambda12 + dtt * weight;
			lambda22 = lambda22 + dtt * dtt * weight;
			lambda11 = lambda11 + weight;
			double logVal = Math.log(vals[i]);
			g1 = g1 + logVal * weight;
			g2 = g2 + dtt * logVal * weight;
		}

		double det = lambda11 * lambda22 - lambda12 * lambda12;

		double int0Arg = (g1 * lambda22 - g2 * lambda12) / det;
		int0 = Math.exp(int0Arg);

		// lambda = -1/slope of log(value); for example 100 then 50 after 10 time units gives slope
		// -0.0693 and lambda about 14.4. sigLambda uses dλ/dslope = λ².
		lambda = -1. / ((lambda11 * g2 - g1 * lambda12) / det);

		double ss0 = Math.sqrt(Math.abs(lambda11 / det));
		sigLambda = ss0 * lambda * lambda;
		double ss1 = Math.sqrt(Math.abs(lambda22 / det));
		sigInt0 = int0 * ss1;
		chisq = 0.0;

		if (lambda < 0.) {
			lambda = Double.MAX_VALUE;
		}

		int count = 0;

		for (i = 0; i < numTimes; i++) {
			if (vals[i] < 0.005)
				continue;
			double weight = 1. / (errRel * vals[i] * errRel * vals[i]);
			double vv = (int0 * Math.exp(-1 * (Times[i] - timeMin) / lambda));
			double tempChisq = weight * (vals[i] - vv) * (vals[i] - vv);
			if (tempChisq > MIN_CHI_SQ) {
				// Delete this point and start over again
				vals[i] = 0.;
				done = false;
				count++;
			}
			chisq = chisq + tempChisq;
		}

		chisq = chisq / nDegreeOfFreedom;

		if (lambda >= MEANINGFUL_LIFETIME)
			lambda = Double.MAX_VALUE;
		return count;

	}

}
