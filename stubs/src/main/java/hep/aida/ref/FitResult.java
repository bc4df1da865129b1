/*
 * Part of the stand-in for the AIDA 3 reference implementation (not served by any registry).
 * The outcome of a fit: fitted values, errors, covariance, chi-square per degree of freedom.
 */
package hep.aida.ref;

import java.util.Map;

import hep.aida.IFitParameterSettings;
import hep.aida.IFitResult;
import hep.aida.IFunction;

public class FitResult implements IFitResult {
	private final IFunction function;
	private final double[] values;
	private final double[] errors;
	private final double[][] covariance;
	private final double chi2;
	private final int ndf;
	private final boolean valid;
	private final String method;
	private final String engine;
	private final Map<String, FitParameterSettings> settings;

	FitResult(IFunction function, double[] values, double[] errors, double[][] covariance, double chi2, int ndf,
			boolean valid, String method, String engine, Map<String, FitParameterSettings> settings) {
		this.function = function;
		this.values = values;
		this.errors = errors;
		this.covariance = covariance;
		this.chi2 = chi2;
		this.ndf = ndf;
		this.valid = valid;
		this.method = method;
		this.engine = engine;
		this.settings = settings;
	}

	@Override
	public boolean isValid() {
		return valid;
	}

	@Override
	public int fitStatus() {
		return valid ? 0 : 1;
	}

	@Override
	public IFunction fittedFunction() {
		return function;
	}

	/** Chi-square per degree of freedom. */
	@Override
	public double quality() {
		return ndf > 0 ? chi2 / ndf : Double.NaN;
	}

	@Override
	public int ndf() {
		return ndf;
	}

	@Override
	public double covMatrixElement(int i, int j) {
		return covariance[i][j];
	}

	@Override
	public String fitMethodName() {
		return method;
	}

	@Override
	public String engineName() {
		return engine;
	}

	@Override
	public String dataDescription() {
		return "";
	}

	@Override
	public String[] constraints() {
		return new String[0];
	}

	@Override
	public IFitParameterSettings fitParameterSettings(String name) {
		return settings.get(name);
	}

	@Override
	public double[] fittedParameters() {
		return values.clone();
	}

	@Override
	public String[] fittedParameterNames() {
		return function.parameterNames();
	}

	@Override
	public double fittedParameter(String name) {
		int i = function.indexOfParameter(name);
		if (i < 0)
			throw new IllegalArgumentException("No parameter " + name);
		return values[i];
	}

	@Override
	public double[] errors() {
		return errors.clone();
	}

	@Override
	public double[] errorsPlus() {
		return errors.clone();
	}

	@Override
	public double[] errorsMinus() {
		return errors.clone();
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder("Fit " + method + "/" + engine + (valid ? "" : " (not valid)") + ", chi2/ndf = "
				+ chi2 + "/" + ndf);
		String[] n = function.parameterNames();
		for (int i = 0; i < n.length; i++)
			b.append("\n  ").append(n[i]).append(" = ").append(values[i]).append(" +- ").append(errors[i]);
		return b.toString();
	}
}
