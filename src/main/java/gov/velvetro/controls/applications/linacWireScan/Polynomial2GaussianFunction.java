package gov.velvetro.controls.applications.linacWireScan;

import java.io.Serializable;

import org.apache.commons.math.analysis.UnivariateRealFunction;

/**
 * value(x) = a + b·x + c·x² + d·exp(−(x−e)²/(2f²)): a second order polynomial background under a
 * Gaussian of height d, centre e and sigma f.
 */
public class Polynomial2GaussianFunction implements UnivariateRealFunction, Serializable {
	private static final long serialVersionUID = 1L;
	private final double a;
	private final double b;
	private final double c;
	private final double d;
	private final double e;
	private final double f;

	public Polynomial2GaussianFunction(double a, double b, double c, double d, double e, double f) {
		this.a = a;
		this.b = b;
		this.c = c;
		this.d = d;
		this.e = e;
		this.f = f;
	}

	/*
	 * array[0] = constant, array[1] = linear, array[2] = quadratic coefficient,
	 * array[3] = Gaussian amplitude, array[4] = Gaussian mean, array[5] = Gaussian sigma
	 */
	public Polynomial2GaussianFunction(double[] array) {
		this(array[0], array[1], array[2], array[3], array[4], array[5]);
	}

	public double value(double x) {
		double delta = x - e;
		return a + b * x + c * x * x + d * Math.exp(-(delta * delta) / (2.0 * f * f));
	}

	/** @return the constant coefficient */
	public double getA() {
		return a;
	}

	/** @return the linear coefficient */
	public double getB() {
		return b;
	}

	/** @return the quadratic coefficient */
	public double getC() {
		return c;
	}

	/** @return the Gaussian amplitude */
	public double getD() {
		return d;
	}

	/** @return the Gaussian mean */
	public double getE() {
		return e;
	}

	/** @return the Gaussian sigma */
	public double getF() {
		return f;
	}
}
