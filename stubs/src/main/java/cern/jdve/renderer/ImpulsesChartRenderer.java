/*
 * Stand-in for cern.jdve.renderer.ImpulsesChartRenderer of the JDVE charting library (not served by any registry).
 * Draws a vertical line from the bottom of the plot to each data point.
 */
package cern.jdve.renderer;

import java.awt.Graphics2D;

import cern.jdve.ChartRenderer;
import cern.jdve.Style;
import cern.jdve.data.DataSet;
import cern.jdve.utils.DisplayPoints;

public class ImpulsesChartRenderer extends ChartRenderer {
	@Override
	protected void draw(Graphics2D g, DisplayPoints points, Style style, DataSet dataSet) {
		int bottom = getChart().getArea().getPlotRect().y + getChart().getArea().getPlotRect().height;
		g.setStroke(style.getStroke());
		g.setColor(style.getStrokeColor());
		for (int i = 0; i < points.size(); i++)
			g.drawLine(points.getXValues()[i], bottom, points.getXValues()[i], points.getYValues()[i]);
	}
}
