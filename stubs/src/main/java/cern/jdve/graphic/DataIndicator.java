/*
 * Stand-in for cern.jdve.graphic.DataIndicator of the JDVE charting library (not served by any registry).
 * A line at an X or Y value, or a band over an X or Y range, with an optional text.
 */
package cern.jdve.graphic;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import cern.jdve.ChartDecoration;
import cern.jdve.CoordinateSystem;
import cern.jdve.LabelRenderer;
import cern.jdve.Style;
import cern.jdve.utils.DataRange;

public class DataIndicator extends ChartDecoration {
	public static final int X_VALUE = 1;
	public static final int Y_VALUE = 2;
	public static final int X_RANGE = 3;
	public static final int Y_RANGE = 4;

	private final int yAxisIndex;
	private final int type;
	private final DataRange range;
	private String text;
	private Style style = new Style(Color.BLACK, new Color(200, 200, 200, 100));
	private final LabelRenderer labelRenderer = new LabelRenderer();
	private double textLocation = 0.5;

	public DataIndicator(int type, double value, String text) {
		this(0, type, value, text);
	}

	public DataIndicator(int yAxisIndex, int type, double value, String text) {
		this(yAxisIndex, type, new DataRange(value, value), text);
	}

	public DataIndicator(int type, DataRange range, String text) {
		this(0, type, range, text);
	}

	public DataIndicator(int yAxisIndex, int type, DataRange range, String text) {
		this.yAxisIndex = yAxisIndex;
		this.type = type;
		this.range = range;
		this.text = text;
	}

	public int getType() {
		return type;
	}

	public DataRange getRange() {
		return range;
	}

	public double getValue() {
		return range.getMin();
	}

	public void setValue(double value) {
		range.set(value, value);
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Style getStyle() {
		return style;
	}

	public void setStyle(Style style) {
		this.style = style;
	}

	public LabelRenderer getLabelRenderer() {
		return labelRenderer;
	}

	/** Where the text sits along the line, as a fraction (0 to 1) of the plot size. */
	public void setTextLocation(double fraction) {
		textLocation = fraction;
	}

	public double getTextLocation() {
		return textLocation;
	}

	@Override
	public void draw(Graphics2D g) {
		if (getChart() == null)
			return;
		CoordinateSystem cs = getChart().getCoordinateSystem(yAxisIndex);
		Rectangle r = getChart().getArea().getPlotRect();
		boolean vertical = type == X_VALUE || type == X_RANGE;
		int a = vertical ? cs.xToDisplay(range.getMin()) : cs.yToDisplay(range.getMax());
		int b = vertical ? cs.xToDisplay(range.getMax()) : cs.yToDisplay(range.getMin());
		Rectangle band = vertical ? new Rectangle(a, r.y, b - a, r.height) : new Rectangle(r.x, a, r.width, b - a);
		if (style.isFillOn() && style.getFillColor() != null && (type == X_RANGE || type == Y_RANGE)) {
			g.setColor(style.getFillColor());
			g.fill(band);
		}
		if (style.isStrokeOn() && style.getStrokeColor() != null) {
			g.setStroke(style.getStroke());
			g.setColor(style.getStrokeColor());
			if (vertical) {
				g.drawLine(a, r.y, a, r.y + r.height);
				g.drawLine(b, r.y, b, r.y + r.height);
			} else {
				g.drawLine(r.x, a, r.x + r.width, a);
				g.drawLine(r.x, b, r.x + r.width, b);
			}
		}
		if (text != null && !text.isEmpty()) {
			if (vertical)
				labelRenderer.paint(g, text, a + 2, r.y + (int) (r.height * (1 - textLocation)));
			else
				labelRenderer.paint(g, text, r.x + (int) (r.width * textLocation), a - 2);
		}
	}
}
