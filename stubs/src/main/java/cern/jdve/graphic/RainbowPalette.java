/*
 * Stand-in for cern.jdve.graphic.RainbowPalette of the JDVE charting library (not served by any registry).
 * A palette going from blue through green to red.
 */
package cern.jdve.graphic;

import java.awt.Color;

public class RainbowPalette extends ColorPalette {
	private final Color[] map = new Color[256];

	public RainbowPalette() {
		for (int i = 0; i < map.length; i++)
			map[i] = Color.getHSBColor((float) (0.66 * (1 - i / 255.0)), 1f, 1f);
	}

	public RainbowPalette(double min, double max) {
		this();
		setValueRange(min, max);
	}

	@Override
	public Color[] getColorMap() {
		return map.clone();
	}
}
