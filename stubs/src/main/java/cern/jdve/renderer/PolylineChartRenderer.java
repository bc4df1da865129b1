/*
 * Stand-in for cern.jdve.renderer.PolylineChartRenderer of the JDVE charting library (not served by any registry).
 * Joins the data points by lines, with markers when a marker is given (at most maxMarkersCount).
 */
package cern.jdve.renderer;

import java.awt.Graphics2D;

import cern.jdve.Style;
import cern.jdve.data.DataSet;
import cern.jdve.graphic.Marker;
import cern.jdve.utils.DisplayPoints;

public class PolylineChartRenderer extends ScatterChartRenderer {
	private int maxMarkersCount = Integer.MAX_VALUE;

	public PolylineChartRenderer() {
		this(null, 0);
	}

	public PolylineChartRenderer(Marker marker) {
		this(marker, 4);
	}

	public PolylineChartRenderer(Marker marker, int markerSize) {
		super(marker, markerSize);
	}

	public int getMaxMarkersCount() {
		return maxMarkersCount;
	}

	public void setMaxMarkersCount(int maxMarkersCount) {
		this.maxMarkersCount = maxMarkersCount;
	}

	@Override
	protected void draw(Graphics2D g, DisplayPoints points, Style style, DataSet dataSet) {
		if (style.isStrokeOn()) {
			g.setStroke(style.getStroke());
			g.setColor(style.getStrokeColor());
			g.drawPolyline(points.getXValues(), points.getYValues(), points.size());
		}
		if (points.size() <= maxMarkersCount)
			drawMarkers(g, points, style);
	}
}
