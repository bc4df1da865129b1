/*
 * Stand-in for cern.jdve.StepsDefinition of the JDVE charting library (not served by any registry).
 * Places the steps (labelled ticks) and sub-steps of a scale and makes their labels.
 */
package cern.jdve;

import java.awt.Rectangle;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Map;

import cern.jdve.utils.DataRange;
import cern.jdve.utils.DoubleArray;

public abstract class StepsDefinition {
	protected final DoubleArray steps = new DoubleArray();
	protected final DoubleArray subSteps = new DoubleArray();
	private Scale scale;
	private final PropertyChangeSupport changes = new PropertyChangeSupport(this);
	private final Map<Double, String> labelCache = new HashMap<Double, String>();
	private final Map<Double, Double> unitCache = new HashMap<Double, Double>();

	/** Fills steps and subSteps for the current range. */
	public abstract void update();

	public abstract String computeLabel(double value);

	public DoubleArray getSteps() {
		// The library keeps the steps up to date with the axis range; callers read them before the
		// first paint.
		if (steps.getSize() == 0)
			update();
		return steps;
	}

	public DoubleArray getSubSteps() {
		return subSteps;
	}

	public Scale getScale() {
		return scale;
	}

	void setScale(Scale scale) {
		this.scale = scale;
	}

	/** The visible range of the scale's axis (an empty range without an axis). */
	public DataRange getRange() {
		if (scale == null || scale.getAxis() == null)
			return new DataRange();
		return scale.getAxis().getVisibleRange();
	}

	protected Rectangle getPlotRect() {
		if (scale == null || scale.getChart() == null)
			return new Rectangle();
		return scale.getChart().getArea().getPlotRect();
	}

	protected int getAxisIndex(Axis axis) {
		return scale == null || scale.getChart() == null ? 0 : scale.getChart().getAxisIndex(axis);
	}

	protected String getCachedLabel(Double value) {
		return labelCache.get(value);
	}

	protected void addLabelToCache(Double value, String label) {
		labelCache.put(value, label);
	}

	protected Double getCachedUnit(Double length) {
		return unitCache.get(length);
	}

	protected void addUnitToCache(Double length, double unit) {
		unitCache.put(length, unit);
	}

	protected void clearLabelsCache() {
		labelCache.clear();
	}

	/** Total pixel width of the labels of the given steps, in the scale's label font. */
	protected int computeTotalStepLabelsWidth(DoubleArray values) {
		java.awt.FontMetrics fm = metrics();
		int w = 0;
		for (int i = 0; i < values.getSize(); i++)
			w += fm.stringWidth(String.valueOf(computeLabel(values.get(i))));
		return w;
	}

	protected int computeTotalStepLabelsHeight(DoubleArray values) {
		return metrics().getHeight() * values.getSize();
	}

	private java.awt.FontMetrics metrics() {
		java.awt.Font f = scale != null ? scale.getLabelFont() : Axis.DEFAULT_AXIS_LABEL_FONT;
		return new java.awt.image.BufferedImage(1, 1, java.awt.image.BufferedImage.TYPE_INT_RGB).getGraphics().getFontMetrics(f);
	}

	public void addPropertyChangeListener(PropertyChangeListener l) {
		changes.addPropertyChangeListener(l);
	}

	public void removePropertyChangeListener(PropertyChangeListener l) {
		changes.removePropertyChangeListener(l);
	}

	protected void firePropertyChange(String name, Object oldValue, Object newValue) {
		changes.firePropertyChange(name, oldValue, newValue);
	}
}
