/*
 * Stand-in for cern.jdve.CoordinateSystem of the JDVE charting library (not served by any registry).
 * Converts between data values of the X axis and one Y axis and pixel positions in the plot area.
 * The boolean argument of the *ToData methods is accepted for the callers; the conversion is linear
 * and the same either way.
 */
package cern.jdve;

import java.awt.Point;
import java.awt.Rectangle;

import cern.jdve.utils.DataRange;
import cern.jdve.utils.DataWindow;
import cern.jdve.utils.DoubleArray;
import cern.jdve.utils.DoublePoint;

public class CoordinateSystem {
	private final Chart chart;
	private final int yAxisIndex;

	public CoordinateSystem(Chart chart, int yAxisIndex) {
		this.chart = chart;
		this.yAxisIndex = yAxisIndex;
	}

	public Chart getChart() {
		return chart;
	}

	public Axis getXAxis() {
		return chart.getXAxis();
	}

	public Axis getYAxis() {
		return chart.getYAxis(yAxisIndex);
	}

	private Rectangle rect() {
		return chart.getArea().getPlotRect();
	}

	private static double span(DataRange r) {
		double l = r.getLength();
		return l == 0 || Double.isNaN(l) ? 1 : l;
	}

	public int xToDisplay(double x) {
		Rectangle r = rect();
		DataRange v = getXAxis().getVisibleRange();
		return (int) Math.round(r.x + (x - v.getMin()) / span(v) * r.width);
	}

	public int yToDisplay(double y) {
		Rectangle r = rect();
		DataRange v = getYAxis().getVisibleRange();
		return (int) Math.round(r.y + r.height - (y - v.getMin()) / span(v) * r.height);
	}

	/** The pixel positions of the values. */
	public int[] xToDisplay(DoubleArray values) {
		int[] d = new int[values.getSize()];
		for (int i = 0; i < d.length; i++)
			d[i] = xToDisplay(values.get(i));
		return d;
	}

	public int[] yToDisplay(DoubleArray values) {
		int[] d = new int[values.getSize()];
		for (int i = 0; i < d.length; i++)
			d[i] = yToDisplay(values.get(i));
		return d;
	}

	public double xToData(int px, boolean exact) {
		Rectangle r = rect();
		DataRange v = getXAxis().getVisibleRange();
		return v.getMin() + (px - r.x) * span(v) / Math.max(r.width, 1);
	}

	public double yToData(int py, boolean exact) {
		Rectangle r = rect();
		DataRange v = getYAxis().getVisibleRange();
		return v.getMin() + (r.y + r.height - py) * span(v) / Math.max(r.height, 1);
	}

	public DoubleArray yToData(int[] py, boolean exact) {
		DoubleArray d = new DoubleArray(py.length);
		for (int i = 0; i < py.length; i++)
			d.add(yToData(py[i], exact));
		return d;
	}

	/** The data window covered by a rectangle of the display. */
	public DataWindow toData(Rectangle r) {
		return new DataWindow(new DataRange(xToData(r.x, true), xToData(r.x + r.width, true)),
				new DataRange(yToData(r.y + r.height, true), yToData(r.y, true)));
	}

	/** The data point at a display point. */
	public DoublePoint toData(Point p) {
		return new DoublePoint(xToData(p.x, true), yToData(p.y, true));
	}

	/** The visible ranges of both axes, copied into the given window (or a new one when null). */
	public DataWindow getVisibleDataWindow(DataWindow window) {
		DataWindow w = window != null ? window : new DataWindow();
		w.getXRange().set(getXAxis().getVisibleRange());
		w.getYRange().set(getYAxis().getVisibleRange());
		return w;
	}
}
