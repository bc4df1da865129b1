/*
 * Stand-in for cern.jdve.Axis of the JDVE charting library (not served by any registry).
 * An X or Y axis: its full data range and the visible part of it, each either set or automatic.
 */
package cern.jdve;

import java.awt.Font;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cern.jdve.event.AxisEvent;
import cern.jdve.event.AxisListener;
import cern.jdve.utils.DataRange;

public class Axis {
	public static final int X_AXIS = 1;
	public static final int Y_AXIS = 2;
	public static final Font DEFAULT_AXIS_LABEL_FONT = new Font("Dialog", Font.PLAIN, 10);

	private final int type;
	private final DataRange range = new DataRange(0, 1);
	private final DataRange visibleRange = new DataRange(0, 1);
	private boolean autoMin = true;
	private boolean autoMax = true;
	private boolean autoVisibleMin = true;
	private boolean autoVisibleMax = true;
	private boolean reversed;
	private boolean logarithmic;
	private final List<AxisListener> listeners = new CopyOnWriteArrayList<AxisListener>();

	public Axis(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public boolean isXAxis() {
		return type == X_AXIS;
	}

	public boolean isYAxis() {
		return type == Y_AXIS;
	}

	public DataRange getRange() {
		return range;
	}

	public DataRange getVisibleRange() {
		return visibleRange;
	}

	public double getMin() {
		return range.getMin();
	}

	public double getMax() {
		return range.getMax();
	}

	public void setRange(double min, double max) {
		autoMin = autoMax = false;
		range.set(min, max);
		setVisibleRange(min, max);
	}

	public void setRange(DataRange r) {
		setRange(r.getMin(), r.getMax());
	}

	public void setVisibleRange(double min, double max) {
		autoVisibleMin = autoVisibleMax = false;
		visibleRange.set(min, max);
		fire();
	}

	public void setVisibleRange(DataRange r) {
		setVisibleRange(r.getMin(), r.getMax());
	}

	public void setMin(double min) {
		setMin(Double.valueOf(min));
	}

	public void setMax(double max) {
		setMax(Double.valueOf(max));
	}

	public void setVisibleMin(double min) {
		setVisibleMin(Double.valueOf(min));
	}

	public void setVisibleMax(double max) {
		setVisibleMax(Double.valueOf(max));
	}

	/** A null bound goes back to automatic. */
	public void setMin(Double min) {
		autoMin = min == null;
		if (min != null)
			range.setMin(min);
		fire();
	}

	public void setMax(Double max) {
		autoMax = max == null;
		if (max != null)
			range.setMax(max);
		fire();
	}

	public void setVisibleMin(Double min) {
		autoVisibleMin = min == null;
		if (min != null)
			visibleRange.setMin(min);
		fire();
	}

	public void setVisibleMax(Double max) {
		autoVisibleMax = max == null;
		if (max != null)
			visibleRange.setMax(max);
		fire();
	}

	public boolean isAutoMin() {
		return autoMin;
	}

	public boolean isAutoMax() {
		return autoMax;
	}

	/** The visible range in displayed units: powers of ten of it on a logarithmic axis. */
	public DataRange getTransformedVisibleRange() {
		if (!logarithmic)
			return new DataRange(visibleRange);
		return new DataRange(Math.log10(visibleRange.getMin()), Math.log10(visibleRange.getMax()));
	}

	/** Keeps the other axis on this axis' visible range (status false stops it). */
	public void synchronizeWith(final Axis other, boolean status) {
		if (!status) {
			listeners.removeIf(l -> l instanceof Follower && ((Follower) l).target == other);
			return;
		}
		listeners.add(new Follower(this, other));
	}

	private static final class Follower implements AxisListener {
		final Axis source;
		final Axis target;

		Follower(Axis source, Axis target) {
			this.source = source;
			this.target = target;
		}

		@Override
		public void axisChanged(AxisEvent event) {
			if (!target.visibleRange.equals(source.visibleRange))
				target.setVisibleRange(source.visibleRange.getMin(), source.visibleRange.getMax());
		}
	}

	public boolean isAutoRange() {
		return autoMin && autoMax;
	}

	public void setAutoRange(boolean auto) {
		autoMin = autoMax = auto;
		fire();
	}

	public void setAutoMin(boolean auto) {
		autoMin = auto;
	}

	public void setAutoMax(boolean auto) {
		autoMax = auto;
	}

	public boolean isAutoVisibleRange() {
		return autoVisibleMin && autoVisibleMax;
	}

	public void setAutoVisibleRange(boolean auto) {
		autoVisibleMin = autoVisibleMax = auto;
		fire();
	}

	public boolean isReversed() {
		return reversed;
	}

	public void setReversed(boolean reversed) {
		this.reversed = reversed;
		fire();
	}

	public boolean isLogarithmic() {
		return logarithmic;
	}

	public void setLogarithmic(boolean logarithmic) {
		this.logarithmic = logarithmic;
		fire();
	}

	/** Called by the chart with the range of its data: automatic bounds follow it. */
	void updateAutoRange(DataRange data) {
		if (data == null || !data.isDefined())
			return;
		double min = data.getMin(), max = data.getMax();
		if (min == max) {
			min -= 0.5;
			max += 0.5;
		}
		if (autoMin)
			range.setMin(min);
		if (autoMax)
			range.setMax(max);
		if (autoVisibleMin)
			visibleRange.setMin(range.getMin());
		if (autoVisibleMax)
			visibleRange.setMax(range.getMax());
	}

	public void addAxisListener(AxisListener l) {
		listeners.add(l);
	}

	public void removeAxisListener(AxisListener l) {
		listeners.remove(l);
	}

	private void fire() {
		AxisEvent e = new AxisEvent(this);
		for (AxisListener l : listeners)
			l.axisChanged(e);
	}
}
