/*
 * Part of the stand-in for the AIDA 3 reference implementation (not served by any registry).
 * Fits a function to data points by least squares, with commons-math3's Levenberg-Marquardt
 * optimizer doing the work. "Chi2" weighs each point by 1/error^2 of its value (points without
 * error weigh 1); "LS" weighs all points alike. Fixed parameters keep their value; bounded
 * ones are kept inside their bounds. The function itself gets the fitted parameters.
 */
package hep.aida.ref;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.math3.fitting.leastsquares.LeastSquaresBuilder;
import org.apache.commons.math3.fitting.leastsquares.LeastSquaresOptimizer;
import org.apache.commons.math3.fitting.leastsquares.LevenbergMarquardtOptimizer;
import org.apache.commons.math3.fitting.leastsquares.MultivariateJacobianFunction;
import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.ArrayRealVector;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.RealVector;
import org.apache.commons.math3.util.Pair;

import hep.aida.IDataPoint;
import hep.aida.IDataPointSet;
import hep.aida.IFitData;
import hep.aida.IFitParameterSettings;
import hep.aida.IFitResult;
import hep.aida.IFitter;
import hep.aida.IFunction;

public class Fitter implements IFitter {
	private final String method;
	private final String engine;
	private final Map<String, FitParameterSettings> settings = new LinkedHashMap<String, FitParameterSettings>();

	public Fitter(String method, String engine) {
		this.method = method == null || method.isEmpty() ? "Chi2" : method;
		// The engine name is only stored and reported back, through engineName() and in the
		// FitResult. Every engine, including the default "minuit", runs the same
		// Levenberg-Marquardt fit in this stub, whereas the AIDA reference implementation chooses
		// its minimizer, such as Minuit, by this name.
		this.engine = engine == null || engine.isEmpty() ? "minuit" : engine;
	}

	@Override
	public IFitParameterSettings fitParameterSettings(String name) {
		return settings.computeIfAbsent(name, FitParameterSettings::new);
	}

	@Override
	public String[] listParameterSettings() {
		return settings.keySet().toArray(new String[0]);
	}

	@Override
	public void resetParameterSettings() {
		settings.clear();
	}

	@Override
	public String engineName() {
		return engine;
	}

	@Override
	public String fitMethodName() {
		return method;
	}

	@Override
	public IFitResult fit(IDataPointSet data, String model) {
		return fit(data, new FunctionFactory().createFunctionByName(model, model));
	}

	@Override
	public IFitResult fit(IFitData data, IFunction function) {
		return fit(((FitData) data).points(), function);
	}

	@Override
	public IFitResult fit(IFitData data, String model) {
		return fit(((FitData) data).points(), model);
	}

	@Override
	public IFitResult fit(IDataPointSet data, final IFunction f) {
		final int dim = f.dimension(), n = data.size(), np = f.numberOfParameters();
		final double[][] xs = new double[n][dim];
		final double[] ys = new double[n], ws = new double[n];
		boolean weighted = !method.equalsIgnoreCase("LS");
		for (int i = 0; i < n; i++) {
			IDataPoint p = data.point(i);
			for (int k = 0; k < dim; k++)
				xs[i][k] = p.coordinate(k).value();
			ys[i] = p.coordinate(dim).value();
			double err = (p.coordinate(dim).errorPlus() + p.coordinate(dim).errorMinus()) / 2;
			ws[i] = weighted && err > 0 ? 1 / err : 1;
		}
		final String[] names = f.parameterNames();
		final double[] start = f.parameters();
		final FitParameterSettings[] ps = new FitParameterSettings[np];
		final List<Integer> free = new ArrayList<Integer>();
		for (int j = 0; j < np; j++) {
			ps[j] = settings.get(names[j]);
			if (ps[j] == null)
				ps[j] = new FitParameterSettings(names[j]);
			start[j] = ps[j].clamp(start[j]);
			if (!ps[j].isFixed())
				free.add(j);
		}
		final int nf = free.size();
		final double[] all = start.clone();
		MultivariateJacobianFunction model = point -> {
			double[] p = full(all, free, point.toArray(), ps);
			double[] v = values(f, p, xs, ws);
			RealMatrix jac = new Array2DRowRealMatrix(n, nf);
			for (int c = 0; c < nf; c++) {
				int j = free.get(c);
				double h = !Double.isNaN(ps[j].stepSize()) && ps[j].stepSize() > 0 ? ps[j].stepSize() * 1e-3
						: 1e-6 * Math.max(1e-3, Math.abs(p[j]));
				double[] q = p.clone();
				q[j] += h;
				double[] v2 = values(f, q, xs, ws);
				for (int i = 0; i < n; i++)
					jac.setEntry(i, c, (v2[i] - v[i]) / h);
			}
			return new Pair<RealVector, RealMatrix>(new ArrayRealVector(v), jac);
		};
		double[] target = new double[n];
		for (int i = 0; i < n; i++)
			target[i] = ys[i] * ws[i];
		double[] init = new double[nf];
		for (int c = 0; c < nf; c++)
			init[c] = start[free.get(c)];
		double[] best = start.clone();
		double[] errors = new double[np];
		double[][] cov = new double[np][np];
		double chi2 = Double.NaN;
		boolean valid;
		try {
			LeastSquaresOptimizer.Optimum opt = new LevenbergMarquardtOptimizer().optimize(new LeastSquaresBuilder()
					.model(model).target(target).start(init).maxEvaluations(100000).maxIterations(10000)
					.parameterValidator(v -> {
						double[] a = v.toArray();
						for (int c = 0; c < nf; c++)
							a[c] = ps[free.get(c)].clamp(a[c]);
						return new ArrayRealVector(a);
					}).build());
			best = full(all, free, opt.getPoint().toArray(), ps);
			chi2 = opt.getCost() * opt.getCost();
			int ndf = n - nf;
			RealMatrix c = opt.getCovariances(1e-14);
			double scale = weighted ? 1 : (ndf > 0 ? chi2 / ndf : 1);
			for (int a = 0; a < nf; a++)
				for (int b = 0; b < nf; b++)
					cov[free.get(a)][free.get(b)] = c.getEntry(a, b) * scale;
			for (int j = 0; j < np; j++)
				errors[j] = Math.sqrt(cov[j][j]);
			valid = !Double.isNaN(chi2) && !Double.isInfinite(chi2);
		} catch (RuntimeException e) {
			valid = false;
		}
		f.setParameters(best);
		return new FitResult(f, best, errors, cov, chi2, n - nf, valid, method, engine, settings);
	}

	private static double[] full(double[] all, List<Integer> free, double[] freeValues, FitParameterSettings[] ps) {
		double[] p = all.clone();
		for (int c = 0; c < free.size(); c++)
			p[free.get(c)] = ps[free.get(c)].clamp(freeValues[c]);
		return p;
	}

	private static double[] values(IFunction f, double[] p, double[][] xs, double[] ws) {
		f.setParameters(p);
		double[] v = new double[xs.length];
		for (int i = 0; i < xs.length; i++)
			v[i] = f.value(xs[i]) * ws[i];
		return v;
	}
}
