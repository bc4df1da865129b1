/*
 * Stand-in for cern.jdve.graphic.MarkerFactory of the JDVE charting library (not served by any registry).
 * Gives the markers by type number.
 */
package cern.jdve.graphic;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

import cern.jdve.Style;

public final class MarkerFactory {
	public static final int NONE = 0;
	public static final int SQUARE = 1;
	public static final int CIRCLE = 2;
	public static final int DIAMOND = 3;
	public static final int TRIANGLE = 4;
	public static final int CROSS = 5;
	public static final int PLUS = 6;

	private MarkerFactory() {
	}

	public static Marker getMarker(final int type) {
		return new Marker() {
			@Override
			public void draw(Graphics2D g, int x, int y, int size, Style style, boolean highlighted) {
				if (type == NONE)
					return;
				if (highlighted)
					size += 2;
				double h = size / 2.0;
				Shape s;
				switch (type) {
				case CIRCLE:
					s = new Ellipse2D.Double(x - h, y - h, size, size);
					break;
				case DIAMOND:
					s = poly(new double[] { x, x + h, x, x - h }, new double[] { y - h, y, y + h, y });
					break;
				case TRIANGLE:
					s = poly(new double[] { x, x + h, x - h }, new double[] { y - h, y + h, y + h });
					break;
				case CROSS:
					s = lines(x - h, y - h, x + h, y + h, x - h, y + h, x + h, y - h);
					break;
				case PLUS:
					s = lines(x - h, y, x + h, y, x, y - h, x, y + h);
					break;
				default:
					s = new Rectangle2D.Double(x - h, y - h, size, size);
				}
				if (style.isFillOn() && style.getFillColor() != null && type != CROSS && type != PLUS) {
					g.setColor(style.getFillColor());
					g.fill(s);
				}
				if (style.getStrokeColor() != null) {
					g.setColor(style.getStrokeColor());
					g.draw(s);
				}
			}
		};
	}

	private static Shape poly(double[] xs, double[] ys) {
		Path2D.Double p = new Path2D.Double();
		p.moveTo(xs[0], ys[0]);
		for (int i = 1; i < xs.length; i++)
			p.lineTo(xs[i], ys[i]);
		p.closePath();
		return p;
	}

	private static Shape lines(double... c) {
		Path2D.Double p = new Path2D.Double();
		for (int i = 0; i < c.length; i += 4) {
			p.moveTo(c[i], c[i + 1]);
			p.lineTo(c[i + 2], c[i + 3]);
		}
		return p;
	}
}
