/*
 * Part of the stand-in for the AIDA 3 reference implementation (not served by any registry).
 * Functions of x[0..dimension-1] with named parameters: from a script expression, or the sum of
 * other functions (their parameters in order).
 */
package hep.aida.ref;

import java.util.Arrays;

import hep.aida.IAnnotation;
import hep.aida.IFunction;

public abstract class Function implements IFunction {
	private String title;
	private final int dimension;
	protected final String[] parameterNames;
	protected final double[] parameters;
	private final Annotation annotation = new Annotation();

	protected Function(String title, int dimension, String[] parameterNames) {
		this.title = title;
		this.dimension = dimension;
		this.parameterNames = parameterNames;
		this.parameters = new double[parameterNames.length];
	}

	/** A function from an expression of x[i] and the named parameters. */
	public static Function script(String title, int dimension, String expression, String names) {
		return new Script(title, dimension, expression, names);
	}

	/** A function that is the sum of the given ones. */
	public static Function sum(String title, IFunction[] parts) {
		return new Sum(title, parts);
	}

	@Override
	public String title() {
		return title;
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public int dimension() {
		return dimension;
	}

	@Override
	public boolean isEqual(IFunction f) {
		return f != null && f.codeletString().equals(codeletString()) && Arrays.equals(f.parameters(), parameters);
	}

	@Override
	public double[] gradient(double[] x) {
		double[] g = new double[dimension];
		for (int i = 0; i < dimension; i++) {
			double[] a = x.clone(), b = x.clone();
			double h = 1e-6 * Math.max(1, Math.abs(x[i]));
			a[i] += h;
			b[i] -= h;
			g[i] = (value(a) - value(b)) / (2 * h);
		}
		return g;
	}

	@Override
	public boolean providesGradient() {
		return false;
	}

	@Override
	public String variableName(int index) {
		return "x[" + index + "]";
	}

	@Override
	public String[] variableNames() {
		String[] n = new String[dimension];
		for (int i = 0; i < dimension; i++)
			n[i] = variableName(i);
		return n;
	}

	@Override
	public void setParameters(double[] values) {
		if (values.length != parameters.length)
			throw new IllegalArgumentException(values.length + " values for " + parameters.length + " parameters");
		System.arraycopy(values, 0, parameters, 0, values.length);
		parametersChanged();
	}

	protected void parametersChanged() {
	}

	@Override
	public double[] parameters() {
		return parameters.clone();
	}

	@Override
	public int numberOfParameters() {
		return parameters.length;
	}

	@Override
	public String[] parameterNames() {
		return parameterNames.clone();
	}

	@Override
	public void setParameter(String name, double value) {
		parameters[indexOrThrow(name)] = value;
		parametersChanged();
	}

	@Override
	public double parameter(String name) {
		return parameters[indexOrThrow(name)];
	}

	private int indexOrThrow(String name) {
		int i = indexOfParameter(name);
		if (i < 0)
			throw new IllegalArgumentException("No parameter " + name + " in " + title);
		return i;
	}

	@Override
	public int indexOfParameter(String name) {
		for (int i = 0; i < parameterNames.length; i++)
			if (parameterNames[i].equalsIgnoreCase(name))
				return i;
		return -1;
	}

	@Override
	public IAnnotation annotation() {
		return annotation;
	}

	@Override
	public String normalizationParameter() {
		return null;
	}

	private static final class Script extends Function {
		private final Expression expression;

		Script(String title, int dimension, String expression, String names) {
			super(title, dimension, names.trim().isEmpty() ? new String[0] : names.trim().split("\\s*,\\s*"));
			this.expression = new Expression(expression);
			for (String n : this.expression.names())
				if (!n.equals("x") && indexOfParameter(n) < 0)
					throw new IllegalArgumentException("Unknown name " + n + " in " + expression);
		}

		@Override
		public double value(double[] x) {
			return expression.evaluate((n, i) -> n.equals("x") ? x[Math.max(i, 0)] : parameters[indexOfParameter(n)]);
		}

		@Override
		public String codeletString() {
			return "codelet:" + expression.text() + ":" + String.join(",", parameterNames);
		}
	}

	private static final class Sum extends Function {
		private final IFunction[] parts;

		Sum(String title, IFunction[] parts) {
			super(title, parts[0].dimension(), names(parts));
			this.parts = parts;
			int k = 0;
			for (IFunction f : parts)
				for (double p : f.parameters())
					parameters[k++] = p;
		}

		/** The parts' parameter names; a name met before gets the part's index appended. */
		private static String[] names(IFunction[] parts) {
			java.util.List<String> n = new java.util.ArrayList<String>();
			for (int i = 0; i < parts.length; i++)
				for (String p : parts[i].parameterNames())
					n.add(n.contains(p) ? p + i : p);
			return n.toArray(new String[0]);
		}

		@Override
		protected void parametersChanged() {
			int k = 0;
			for (IFunction f : parts) {
				double[] p = new double[f.numberOfParameters()];
				for (int i = 0; i < p.length; i++)
					p[i] = parameters[k++];
				f.setParameters(p);
			}
		}

		@Override
		public double value(double[] x) {
			double s = 0;
			for (IFunction f : parts)
				s += f.value(x);
			return s;
		}

		@Override
		public String codeletString() {
			StringBuilder b = new StringBuilder("sum");
			for (IFunction f : parts)
				b.append('(').append(f.codeletString()).append(')');
			return b.toString();
		}
	}
}
