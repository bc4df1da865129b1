/*
 * Stand-in for cern.jdve.scale.DefaultStepsDefinition of the JDVE charting library (not served by any registry).
 * Steps at round multiples (1, 2 or 5 times a power of ten) over the visible range, or at a fixed
 * step unit; labels from a number format.
 */
package cern.jdve.scale;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import cern.jdve.StepsDefinition;
import cern.jdve.utils.DataRange;

public class DefaultStepsDefinition extends StepsDefinition {
	private NumberFormat numberFormat = new DecimalFormat("0.###");
	private boolean autoStepUnit = true;
	private double stepUnit = 1;
	private int subStepCount = 5;

	public NumberFormat getNumberFormat() {
		return numberFormat;
	}

	public void setNumberFormat(NumberFormat numberFormat) {
		this.numberFormat = numberFormat;
		clearLabelsCache();
	}

	public boolean isAutoStepUnit() {
		return autoStepUnit;
	}

	public void setAutoStepUnit(boolean autoStepUnit) {
		this.autoStepUnit = autoStepUnit;
	}

	public double getStepUnit() {
		return stepUnit;
	}

	/** A fixed distance between steps (turns the automatic step unit off). */
	public void setStepUnit(double stepUnit) {
		this.stepUnit = stepUnit;
		autoStepUnit = false;
	}

	public int getSubStepCount() {
		return subStepCount;
	}

	public void setSubStepCount(int subStepCount) {
		this.subStepCount = subStepCount;
	}

	/** A round step (1, 2 or 5 times a power of ten) giving about six steps over the length. */
	protected static double niceUnit(double length) {
		if (!(length > 0) || Double.isInfinite(length))
			return 1;
		double raw = length / 6, p = Math.pow(10, Math.floor(Math.log10(raw))), f = raw / p;
		return (f < 1.5 ? 1 : f < 3.5 ? 2 : f < 7.5 ? 5 : 10) * p;
	}

	@Override
	public void update() {
		steps.clear();
		subSteps.clear();
		DataRange r = getRange();
		if (!r.isDefined())
			return;
		double unit = autoStepUnit ? niceUnit(r.getLength()) : stepUnit;
		if (!(unit > 0) || r.getLength() / unit > 1000)
			return;
		double sub = unit / Math.max(subStepCount, 1);
		for (double v = Math.ceil(r.getMin() / unit) * unit; v <= r.getMax() + unit * 1e-9; v += unit)
			steps.add(Math.abs(v) < unit * 1e-9 ? 0 : v);
		for (double v = Math.ceil(r.getMin() / sub) * sub; v <= r.getMax() + sub * 1e-9; v += sub)
			subSteps.add(v);
	}

	@Override
	public String computeLabel(double value) {
		return numberFormat.format(value);
	}
}
