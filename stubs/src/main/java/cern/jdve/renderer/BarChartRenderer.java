/*
 * Stand-in for cern.jdve.renderer.BarChartRenderer of the JDVE charting library (not served by any registry).
 * Draws a bar from the bottom of the plot to each data point; with the data annotations of the points;
 * the labelling settings are kept for the callers.
 */
package cern.jdve.renderer;

import java.awt.Graphics2D;
import java.awt.Rectangle;

import cern.jdve.ChartRenderer;
import cern.jdve.Style;
import cern.jdve.data.DataSet;
import cern.jdve.graphic.DefaultDataAnnotation;
import cern.jdve.utils.DisplayPoints;

public class BarChartRenderer extends ChartRenderer {
	private double widthPercent = 80;
	private int dataLabelLayout;
	private int dataLabelling;

	public double getWidthPercent() {
		return widthPercent;
	}

	public void setWidthPercent(double widthPercent) {
		this.widthPercent = widthPercent;
	}

	public int getDataLabelLayout() {
		return dataLabelLayout;
	}

	public void setDataLabelLayout(int layout) {
		dataLabelLayout = layout;
	}

	public int getDataLabelling(){
		return dataLabelling;
	}

	public void setDataLabelling(int labelling) {
		dataLabelling = labelling;
	}

	@Override
	protected void draw(Graphics2D g, DisplayPoints points, Style style, DataSet dataSet) {
		int n = points.size();
		if (n == 0)
			return;
		Rectangle plot = getChart().getArea().getPlotRect();
		int bottom = plot.y + plot.height;
		int w = Math.max(1, (int) (plot.width / (double) n * widthPercent / 100.0));
		for (int i = 0; i < n; i++) {
			int x = points.getXValues()[i] - w / 2, y = points.getYValues()[i];
			Rectangle bar = new Rectangle(x, Math.min(y, bottom), w, Math.abs(bottom - y));
			if (style.getFillColor() != null) {
				g.setColor(style.getFillColor());
				g.fill(bar);
			}
			if (style.isStrokeOn() && style.getStrokeColor() != null) {
				g.setColor(style.getStrokeColor());
				g.draw(bar);
			}
			DefaultDataAnnotation a = getDataAnnotation(dataSet, i);
			if (a != null && a.getText() != null)
				a.getLabelRenderer().paint(g, a.getText(), x, Math.min(y, bottom) - 2 - a.getOffset());
		}
	}
}
