/*
 * Stand-in for cern.jdve.graphic.ChartAnnotation of the JDVE charting library (not served by any registry).
 * A text drawn on the chart, placed either at data coordinates or at pixel coordinates.
 */
package cern.jdve.graphic;

import java.awt.Graphics2D;

import cern.jdve.ChartDecoration;
import cern.jdve.CoordinateSystem;
import cern.jdve.LabelRenderer;
import cern.jdve.utils.DoublePoint;

public class ChartAnnotation extends ChartDecoration {
	private String text;
	private double x;
	private double y;
	private boolean dataCoordinates;
	private LabelRenderer labelRenderer = new LabelRenderer();

	public ChartAnnotation(String text) {
		this(text, 5.0, 15.0, false);
	}

	public ChartAnnotation(String text, int x, int y, boolean dataCoordinates) {
		this(text, (double) x, (double) y, dataCoordinates);
	}

	/** With dataCoordinates, (x, y) are data values; else pixel positions in the plot area. */
	public ChartAnnotation(String text, double x, double y, boolean dataCoordinates) {
		this.text = text;
		this.x = x;
		this.y = y;
		this.dataCoordinates = dataCoordinates;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
		if (getChart() != null)
			getChart().repaint();
	}

	public LabelRenderer getLabelRenderer() {
		return labelRenderer;
	}

	public void setLabelRenderer(LabelRenderer labelRenderer) {
		this.labelRenderer = labelRenderer;
	}

	public DoublePoint getLocation() {
		return new DoublePoint(x, y);
	}

	public void setLocation(DoublePoint p, boolean dataCoordinates) {
		setLocation(p.getX(), p.getY(), dataCoordinates);
	}

	public void setLocation(double x, double y, boolean dataCoordinates) {
		this.x = x;
		this.y = y;
		this.dataCoordinates = dataCoordinates;
	}

	public boolean isDataCoordinates() {
		return dataCoordinates;
	}

	@Override
	public void draw(Graphics2D g) {
		if (text == null)
			return;
		int px = (int) x, py = (int) y;
		CoordinateSystem cs = getCoordinateSystem();
		if (dataCoordinates && cs != null) {
			px = cs.xToDisplay(x);
			py = cs.yToDisplay(y);
		}
		int lineHeight = g.getFontMetrics(labelRenderer.getFont()).getHeight();
		for (String line : text.split("\n")) {
			labelRenderer.paint(g, line, px, py + lineHeight);
			py += lineHeight;
		}
	}
}
