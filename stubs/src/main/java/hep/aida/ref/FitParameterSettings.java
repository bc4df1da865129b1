/*
 * Part of the stand-in for the AIDA 3 reference implementation (not served by any registry).
 * How a fitter treats one parameter: step size, bounds, fixed.
 */
package hep.aida.ref;

import hep.aida.IFitParameterSettings;

public class FitParameterSettings implements IFitParameterSettings {
	private final String name;
	private double stepSize = Double.NaN;
	private double lower = Double.NEGATIVE_INFINITY;
	private double upper = Double.POSITIVE_INFINITY;
	private boolean fixed;

	public FitParameterSettings(String name) {
		this.name = name;
	}

	@Override
	public String name() {
		return name;
	}

	@Override
	public double stepSize() {
		return stepSize;
	}

	@Override
	public double upperBound() {
		return upper;
	}

	@Override
	public double lowerBound() {
		return lower;
	}

	@Override
	public boolean isBound() {
		return lower > Double.NEGATIVE_INFINITY || upper < Double.POSITIVE_INFINITY;
	}

	@Override
	public boolean isFixed() {
		return fixed;
	}

	@Override
	public void setStepSize(double step) {
		stepSize = step;
	}

	@Override
	public void setBounds(double lower, double upper) {
		if (lower > upper)
			throw new IllegalArgumentException("Lower bound " + lower + " above upper bound " + upper);
		this.lower = lower;
		this.upper = upper;
	}

	@Override
	public void removeBounds() {
		lower = Double.NEGATIVE_INFINITY;
		upper = Double.POSITIVE_INFINITY;
	}

	@Override
	public void setFixed(boolean fixed) {
		this.fixed = fixed;
	}

	@Override
	public void setLowerBound(double lower) {
		this.lower = lower;
	}

	@Override
	public void setUpperBound(double upper) {
		this.upper = upper;
	}

	@Override
	public void reset() {
		stepSize = Double.NaN;
		removeBounds();
		fixed = false;
	}

	double clamp(double v) {
		return Math.max(lower, Math.min(upper, v));
	}
}
