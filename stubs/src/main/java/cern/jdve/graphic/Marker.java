/*
 * Stand-in for cern.jdve.graphic.Marker of the JDVE charting library (not served by any registry).
 * The symbol drawn at a data point.
 */
package cern.jdve.graphic;

import java.awt.Graphics2D;

import cern.jdve.Style;

public abstract class Marker {
	/** Draws the symbol centred on (x, y), size pixels across. */
	public void draw(Graphics2D g, int x, int y, int size, Style style) {
		draw(g, x, y, size, style, false);
	}

	/** A highlighted marker is drawn two pixels larger. */
	public abstract void draw(Graphics2D g, int x, int y, int size, Style style, boolean highlighted);
}
