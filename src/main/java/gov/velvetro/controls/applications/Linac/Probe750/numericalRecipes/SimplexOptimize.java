package gov.velvetro.controls.applications.Linac.Probe750.numericalRecipes;

import java.io.PrintStream;

/**
 * Downhill simplex (Nelder-Mead, after Numerical Recipes' amoeba) minimization of fChiSquare.
 * A subclass lays out its variables in setupOptimization; the lookup vector names, for each
 * optimized parameter, the variable it moves (the first numOptVariables entries are used).
 * Values are kept within each variable's min and max; the initial simplex steps each optimized
 * variable by its step. Optimize stops when the fractional spread of chi square over the simplex
 * falls below the tolerance or, with limit type 1, after simLimit evaluations.
 */
public abstract class SimplexOptimize {

	/** One fit variable: value, initial value, limits and initial step. */
	public static class OptimizeVariable {
		private double value;
		private double initValue;
		private double min = -Double.MAX_VALUE;
		private double max = Double.MAX_VALUE;
		private double step = 1.0;

		public double getValue() { return value; }
		public void setValue(double value) { this.value = value; }
		public double getInitValue() { return initValue; }
		public void setInitValue(double initValue) { this.initValue = initValue; }
		public double getMin() { return min; }
		public void setMin(double min) { this.min = min; }
		public double getMax() { return max; }
		public void setMax(double max) { this.max = max; }
		public double getStep() { return step; }
		public void setStep(double step) { this.step = step; }
	}

	private OptimizeVariable[] variable;
	private int[] lookupVector;
	private int numTotalVariables;
	private int numOptVariables;
	private PrintStream printStream = null;
	private int optLimitType = 0;
	private double simLimit = 5000.0;
	private int numEvaluations = 0;

	public SimplexOptimize() {
	}

	/** The function minimized; reads the current variable values. */
	public abstract double fChiSquare();

	/** Lays out the variables, their limits and the lookup vector. */
	public abstract void setupOptimization();

	public OptimizeVariable[] getVariable() { return variable; }
	public void setVariable(OptimizeVariable[] variable) { this.variable = variable; }
	public int[] getLookupVector() { return lookupVector; }
	public void setLookupVector(int[] lookupVector) { this.lookupVector = lookupVector; }
	public int getNumTotalVariables() { return numTotalVariables; }
	public void setNumTotalVariables(int n) { this.numTotalVariables = n; }
	public int getNumOptVariables() { return numOptVariables; }
	public void setNumOptVariables(int n) { this.numOptVariables = n; }
	public void setPrintStream(PrintStream printStream) { this.printStream = printStream; }
	public void setOptLimitType(int optLimitType) { this.optLimitType = optLimitType; }
	public void setSimLimit(double simLimit) { this.simLimit = simLimit; }
	public int getNumEvaluations() { return numEvaluations; }

	/** Prints a progress message when a print stream is set. */
	public void chitChat(String s) {
		if (printStream != null) printStream.println(s);
	}

	private double evaluate(double[] p) {
		for (int k = 0; k < numOptVariables; k++) {
			OptimizeVariable v = variable[lookupVector[k]];
			v.setValue(Math.max(v.getMin(), Math.min(v.getMax(), p[k])));
		}
		numEvaluations++;
		return fChiSquare();
	}

	/**
	 * Minimizes fChiSquare; leaves the variables at the best point found and returns its chi
	 * square.
	 */
	public double Optimize(double ftol) {
		int n = numOptVariables;
		numEvaluations = 0;
		double[][] p = new double[n + 1][n];
		double[] y = new double[n + 1];
		for (int i = 0; i <= n; i++) {
			for (int k = 0; k < n; k++) {
				p[i][k] = variable[lookupVector[k]].getValue();
			}
			if (i > 0) {
				OptimizeVariable v = variable[lookupVector[i - 1]];
				double s = v.getStep();
				// Step inward when the step would leave the range.
				p[i][i - 1] += (p[i][i - 1] + s > v.getMax()) ? -s : s;
			}
			y[i] = evaluate(p[i]);
		}
		double[] psum = new double[n];
		while (true) {
			int ilo = 0, ihi, inhi;
			ihi = y[0] > y[1] ? (inhi = 1) - 1 : (inhi = 0) + 1;
			for (int i = 0; i <= n; i++) {
				if (y[i] <= y[ilo]) ilo = i;
				if (y[i] > y[ihi]) { inhi = ihi; ihi = i; }
				else if (y[i] > y[inhi] && i != ihi) inhi = i;
			}
			double rtol = 2.0 * Math.abs(y[ihi] - y[ilo]) / (Math.abs(y[ihi]) + Math.abs(y[ilo]) + 1.0e-300);
			if (rtol < ftol || (optLimitType == 1 && numEvaluations >= simLimit)) {
				evaluate(p[ilo]);
				chitChat("Simplex finished after " + numEvaluations + " evaluations, chi square = " + y[ilo]);
				return y[ilo];
			}
			for (int k = 0; k < n; k++) {
				double sum = 0.0;
				for (int i = 0; i <= n; i++) sum += p[i][k];
				psum[k] = sum;
			}
			double ytry = amotry(p, y, psum, n, ihi, -1.0);
			if (ytry <= y[ilo]) {
				amotry(p, y, psum, n, ihi, 2.0);
			} else if (ytry >= y[inhi]) {
				double ysave = y[ihi];
				ytry = amotry(p, y, psum, n, ihi, 0.5);
				if (ytry >= ysave) {
					for (int i = 0; i <= n; i++) {
						if (i != ilo) {
							for (int k = 0; k < n; k++) p[i][k] = 0.5 * (p[i][k] + p[ilo][k]);
							y[i] = evaluate(p[i]);
						}
					}
				}
			}
		}
	}

	private double amotry(double[][] p, double[] y, double[] psum, int n, int ihi, double fac) {
		double fac1 = (1.0 - fac) / n;
		double fac2 = fac1 - fac;
		double[] ptry = new double[n];
		for (int k = 0; k < n; k++) {
			ptry[k] = psum[k] * fac1 - p[ihi][k] * fac2;
			OptimizeVariable v = variable[lookupVector[k]];
			ptry[k] = Math.max(v.getMin(), Math.min(v.getMax(), ptry[k]));
		}
		double ytry = evaluate(ptry);
		if (ytry < y[ihi]) {
			y[ihi] = ytry;
			for (int k = 0; k < n; k++) {
				psum[k] += ptry[k] - p[ihi][k];
				p[ihi][k] = ptry[k];
			}
		}
		return ytry;
	}
}
