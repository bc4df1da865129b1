package gov.velvetro.controls.applications.linacWireScan;

import org.apache.commons.math.FunctionEvaluationException;
import org.apache.commons.math.optimization.DifferentiableMultivariateVectorialOptimizer;
import org.apache.commons.math.optimization.OptimizationException;
import org.apache.commons.math.optimization.fitting.CurveFitter;
import org.apache.commons.math.optimization.fitting.GaussianParametersGuesser;
import org.apache.commons.math.optimization.fitting.ParametricRealFunction;
import org.apache.commons.math.optimization.fitting.WeightedObservedPoint;

/**
 * Fits a + b·x + c·x² + d·exp(−(x−e)²/(2f²)) to the observed points, like GaussianFitter does for
 * a plain Gaussian. The start values come from the plain Gaussian guess, with a flat background.
 */
public class Polynomial2GaussianFitter {

	private final CurveFitter fitter;

	public Polynomial2GaussianFitter(DifferentiableMultivariateVectorialOptimizer optimizer) {
		fitter = new CurveFitter(optimizer);
	}

	public void addObservedPoint(double x, double y) {
		addObservedPoint(1.0, x, y);
	}

	public void addObservedPoint(double weight, double x, double y) {
		fitter.addObservedPoint(weight, x, y);
	}

	public Polynomial2GaussianFunction fit() throws FunctionEvaluationException, OptimizationException {
		WeightedObservedPoint[] points = fitter.getObservations();
		// guess is {offset, height, centre, sigma}
		double[] g = new GaussianParametersGuesser(points).guess();
		double[] init = { g[0], 0.0, 0.0, g[1], g[2], g[3] };
		return new Polynomial2GaussianFunction(fitter.fit(new ParametricPolynomial2Gaussian(), init));
	}

	/**
	 * The fitted function with its parameters as an array {a, b, c, d, e, f}.
	 */
	static class ParametricPolynomial2Gaussian implements ParametricRealFunction {

		public double value(double x, double[] p) throws FunctionEvaluationException {
			double delta = x - p[4];
			return p[0] + p[1] * x + p[2] * x * x + p[3] * Math.exp(-(delta * delta) / (2.0 * p[5] * p[5]));
		}

		public double[] gradient(double x, double[] p) throws FunctionEvaluationException {
			double delta = x - p[4];
			double s2 = p[5] * p[5];
			double ex = Math.exp(-(delta * delta) / (2.0 * s2));
			return new double[] { 1.0, x, x * x, ex, p[3] * ex * delta / s2, p[3] * ex * delta * delta / (s2 * p[5]) };
		}
	}
}
