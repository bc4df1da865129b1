/*
 * Stand-in for cern.jdve.Grid of the JDVE charting library (not served by any registry).
 * The lines drawn across the plot area at the steps of a scale.
 */
package cern.jdve;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;

import cern.jdve.utils.DoubleArray;

public class Grid {
	private Chart chart;
	private Axis axis;
	private Color majorColor;
	private Color minorColor;
	private Stroke majorStroke = new BasicStroke(1f);
	private Stroke minorStroke = new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1f, new float[] { 2f, 2f }, 0f);
	private boolean majorLineVisible = true;
	private boolean minorLineVisible;
	private boolean visible;
	private int drawOrder = DRAW_BELOW;

	/** Draw orders: grid drawn below or above the data. */
	public static final int DRAW_BELOW = 1;
	public static final int DRAW_ABOVE = 2;

	public int getDrawOrder() {
		return drawOrder;
	}

	public void setDrawOrder(int drawOrder) {
		this.drawOrder = drawOrder;
	}

	public Grid() {
		this(Color.LIGHT_GRAY, Color.LIGHT_GRAY);
	}

	public Grid(Color majorColor, Color minorColor) {
		this.majorColor = majorColor;
		this.minorColor = minorColor;
	}

	public Chart getChart() {
		return chart;
	}

	void connect(Chart chart, Axis axis) {
		this.chart = chart;
		this.axis = axis;
	}

	public Axis getAxis() {
		return axis;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isMajorLineVisible() {
		return majorLineVisible;
	}

	public void setMajorLineVisible(boolean v) {
		majorLineVisible = v;
	}

	public boolean isMinorLineVisible() {
		return minorLineVisible;
	}

	public void setMinorLineVisible(boolean v) {
		minorLineVisible = v;
	}

	public Stroke getMajorStroke() {
		return majorStroke;
	}

	public void setMajorStroke(Stroke s) {
		majorStroke = s;
	}

	public Stroke getMinorStroke() {
		return minorStroke;
	}

	public void setMinorStroke(Stroke s) {
		minorStroke = s;
	}

	public Color getMajorColor() {
		return majorColor;
	}

	public void setMajorColor(Color c) {
		majorColor = c;
	}

	public Color getMinorColor() {
		return minorColor;
	}

	public void setMinorColor(Color c) {
		minorColor = c;
	}

	/** Draws a line at each step (major) and sub-step (minor) of the axis' scale. */
	public void draw(Graphics2D g) {
		if (chart == null || axis == null)
			return;
		Scale scale = chart.getScale(axis);
		if (scale == null)
			return;
		StepsDefinition sd = scale.getStepsDefinition();
		sd.update();
		if (minorLineVisible)
			lines(g, sd.getSubSteps(), minorStroke, minorColor);
		if (majorLineVisible)
			lines(g, sd.getSteps(), majorStroke, majorColor);
	}

	private void lines(Graphics2D g, DoubleArray at, Stroke stroke, Color color) {
		Rectangle r = chart.getArea().getPlotRect();
		CoordinateSystem cs = chart.getCoordinateSystem(axis.isXAxis() ? 0 : chart.getAxisIndex(axis));
		g.setStroke(stroke);
		g.setColor(color);
		for (int i = 0; i < at.getSize(); i++) {
			if (axis.isXAxis()) {
				int x = cs.xToDisplay(at.get(i));
				g.drawLine(x, r.y, x, r.y + r.height);
			} else {
				int y = cs.yToDisplay(at.get(i));
				g.drawLine(r.x, y, r.x + r.width, y);
			}
		}
	}
}
