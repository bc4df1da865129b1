/*
 * Stand-in for cern.jdve.renderer.AreaChartRenderer of the JDVE charting library (not served by any registry).
 * Fills the area between each data set's line and the bottom of the plot.
 */
package cern.jdve.renderer;

import java.awt.Graphics2D;
import java.awt.Polygon;

import cern.jdve.ChartRenderer;
import cern.jdve.Style;
import cern.jdve.data.DataSet;
import cern.jdve.utils.DisplayPoints;

public class AreaChartRenderer extends ChartRenderer {
	@Override
	protected void draw(Graphics2D g, DisplayPoints points, Style style, DataSet dataSet) {
		int n = points.size();
		if (n == 0)
			return;
		int bottom = getChart().getArea().getPlotRect().y + getChart().getArea().getPlotRect().height;
		Polygon p = new Polygon(points.getXValues(), points.getYValues(), n);
		p.addPoint(points.getXValues()[n - 1], bottom);
		p.addPoint(points.getXValues()[0], bottom);
		if (style.getFillColor() != null) {
			g.setColor(style.getFillColor());
			g.fill(p);
		}
		super.draw(g, points, style, dataSet);
	}
}
