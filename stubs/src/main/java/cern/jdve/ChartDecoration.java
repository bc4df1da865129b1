/*
 * Stand-in for cern.jdve.ChartDecoration of the JDVE charting library (not served by any registry).
 * Something drawn over the plot area (annotations, indicators).
 */
package cern.jdve;

import java.awt.Graphics2D;

public abstract class ChartDecoration {
	private Chart chart;
	private boolean visible = true;

	public Chart getChart() {
		return chart;
	}

	void setChart(Chart chart) {
		this.chart = chart;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
		if (chart != null)
			chart.repaint();
	}

	public CoordinateSystem getCoordinateSystem() {
		return chart == null ? null : chart.getCoordinateSystem();
	}

	public abstract void draw(Graphics2D g);
}
