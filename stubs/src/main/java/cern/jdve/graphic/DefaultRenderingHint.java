/*
 * Stand-in for cern.jdve.graphic.DefaultRenderingHint of the JDVE charting library (not served by any registry).
 * A style that a renderer uses for a particular data set instead of its own.
 */
package cern.jdve.graphic;

import cern.jdve.Style;

public class DefaultRenderingHint {
	private final Style style;

	public DefaultRenderingHint(Style style) {
		this.style = style;
	}

	public Style getStyle() {
		return style;
	}
}
