/*
 * Stand-in for cern.jdve.LabelRenderer of the JDVE charting library (not served by any registry).
 * Draws a text label with its font, colours, border and alignment.
 */
package cern.jdve;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;

import javax.swing.SwingConstants;
import javax.swing.border.Border;

public class LabelRenderer {
	private Font font = Axis.DEFAULT_AXIS_LABEL_FONT;
	private Color foreground = Color.BLACK;
	private Color background;
	private Border border;
	private int textAlignment = SwingConstants.CENTER;
	private int horizontalAlignment = SwingConstants.CENTER;
	private int verticalAlignment = SwingConstants.CENTER;

	private double rotation;

	/** Rotation of the text in degrees. */
	public double getRotation() {
		return rotation;
	}

	public void setRotation(double rotation) {
		this.rotation = rotation;
	}

	public Font getFont() {
		return font;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	public Color getForeground() {
		return foreground;
	}

	public void setForeground(Color foreground) {
		this.foreground = foreground;
	}

	public Color getBackground() {
		return background;
	}

	public void setBackground(Color background) {
		this.background = background;
	}

	public Border getBorder() {
		return border;
	}

	public void setBorder(Border border) {
		this.border = border;
	}

	public int getTextAlignment() {
		return textAlignment;
	}

	public void setTextAlignment(int textAlignment) {
		this.textAlignment = textAlignment;
	}

	public int getHorizontalAlignment() {
		return horizontalAlignment;
	}

	public void setHorizontalAlignment(int horizontalAlignment) {
		this.horizontalAlignment = horizontalAlignment;
	}

	public int getVerticalAlignment() {
		return verticalAlignment;
	}

	public void setVerticalAlignment(int verticalAlignment) {
		this.verticalAlignment = verticalAlignment;
	}

	/** Draws the text with its baseline-left corner at (x, y). */
	public void paint(Graphics2D g, String text, int x, int y) {
		if (text == null)
			return;
		g.setFont(font);
		if (background != null) {
			java.awt.FontMetrics fm = g.getFontMetrics();
			g.setColor(background);
			g.fillRect(x, y - fm.getAscent(), fm.stringWidth(text), fm.getHeight());
		}
		g.setColor(foreground);
		if (rotation == 0) {
			g.drawString(text, x, y);
			return;
		}
		java.awt.geom.AffineTransform t = g.getTransform();
		g.rotate(Math.toRadians(-rotation), x, y);
		g.drawString(text, x, y);
		g.setTransform(t);
	}
}
