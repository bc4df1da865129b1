/*
 * Stand-in for cern.jdve.renderer.ScatterChartRenderer of the JDVE charting library (not served by any registry).
 * Draws a marker at each data point.
 */
package cern.jdve.renderer;

import java.awt.Graphics2D;

import cern.jdve.ChartRenderer;
import cern.jdve.Style;
import cern.jdve.data.DataSet;
import cern.jdve.graphic.Marker;
import cern.jdve.graphic.MarkerFactory;
import cern.jdve.utils.DisplayPoints;

public class ScatterChartRenderer extends ChartRenderer {
	private Marker marker;
	private int markerSize;

	public ScatterChartRenderer() {
		this(MarkerFactory.getMarker(MarkerFactory.SQUARE), 4);
	}

	public ScatterChartRenderer(Marker marker) {
		this(marker, 4);
	}

	public ScatterChartRenderer(Marker marker, int markerSize) {
		this.marker = marker;
		this.markerSize = markerSize;
	}

	public Marker getMarker() {
		return marker;
	}

	public void setMarker(Marker marker) {
		this.marker = marker;
	}

	public int getMarkerSize() {
		return markerSize;
	}

	public void setMarkerSize(int markerSize) {
		this.markerSize = markerSize;
	}

	@Override
	protected void draw(Graphics2D g, DisplayPoints points, Style style, DataSet dataSet) {
		drawMarkers(g, points, style);
	}

	protected void drawMarkers(Graphics2D g, DisplayPoints points, Style style) {
		if (marker == null || markerSize <= 0)
			return;
		int[] xs = points.getXValues(), ys = points.getYValues();
		for (int i = 0; i < points.size(); i++)
			marker.draw(g, xs[i], ys[i], markerSize, style);
	}

	@Override
	protected void drawLegendSymbol(Graphics2D g, int width, int height, Style style) {
		if (marker != null)
			marker.draw(g, width / 2, height / 2, Math.min(markerSize, height), style);
	}
}
