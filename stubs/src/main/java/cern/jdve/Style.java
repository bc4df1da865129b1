/*
 * Stand-in for cern.jdve.Style of the JDVE charting library (not served by any registry).
 * How a data set is drawn: a stroke with its colour, and a fill colour.
 */
package cern.jdve;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;

public class Style {
	public static final Style DOCUMENT = new Style(Color.BLACK, Color.WHITE);

	private Stroke stroke;
	private Color strokeColor;
	private Color fillColor;
	private boolean strokeOn = true;
	private boolean fillOn;

	public Style(Color strokeColor) {
		this(new BasicStroke(1f), strokeColor, null);
	}

	public Style(Color strokeColor, Color fillColor) {
		this(new BasicStroke(1f), strokeColor, fillColor);
	}

	public Style(Stroke stroke, Color strokeColor, Color fillColor) {
		this.stroke = stroke;
		this.strokeColor = strokeColor;
		this.fillColor = fillColor;
		this.fillOn = fillColor != null;
	}

	public Stroke getStroke() {
		return stroke;
	}

	public void setStroke(Stroke stroke) {
		this.stroke = stroke;
	}

	public Color getStrokeColor() {
		return strokeColor;
	}

	public void setStrokeColor(Color strokeColor) {
		this.strokeColor = strokeColor;
	}

	public Color getFillColor() {
		return fillColor;
	}

	public void setFillColor(Color fillColor) {
		this.fillColor = fillColor;
	}

	public boolean isStrokeOn() {
		return strokeOn;
	}

	public void setStrokeOn(boolean strokeOn) {
		this.strokeOn = strokeOn;
	}

	public boolean isFillOn() {
		return fillOn;
	}

	public void setFillOn(boolean fillOn) {
		this.fillOn = fillOn;
	}
}
