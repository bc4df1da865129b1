/*
 * Stand-in for cern.jdve.renderer.StairsChartRenderer of the JDVE charting library (not served by any registry).
 * Draws each data set as steps: the value holds until the next point's x.
 */
package cern.jdve.renderer;

import java.awt.Graphics2D;

import cern.jdve.ChartRenderer;
import cern.jdve.Style;
import cern.jdve.data.DataSet;
import cern.jdve.utils.DisplayPoints;

public class StairsChartRenderer extends ChartRenderer {
	@Override
	protected void draw(Graphics2D g, DisplayPoints points, Style style, DataSet dataSet) {
		int n = points.size();
		if (n == 0 || !style.isStrokeOn())
			return;
		int[] xs = points.getXValues(), ys = points.getYValues();
		g.setStroke(style.getStroke());
		g.setColor(style.getStrokeColor());
		for (int i = 0; i + 1 < n; i++) {
			g.drawLine(xs[i], ys[i], xs[i + 1], ys[i]);
			g.drawLine(xs[i + 1], ys[i], xs[i + 1], ys[i + 1]);
		}
	}
}
