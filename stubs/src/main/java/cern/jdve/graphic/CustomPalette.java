/*
 * Stand-in for cern.jdve.graphic.CustomPalette of the JDVE charting library (not served by any registry).
 * A palette from a colour map that the caller gives, or from a numbered colour scheme
 * (0 rainbow, 1 grey scale, 2 hot, 3 cold; others rainbow), sampled to a number of levels.
 */
package cern.jdve.graphic;

import java.awt.Color;

public class CustomPalette extends ColorPalette {
	private Color[] map;
	private int colourScheme;
	private int nLevel = 256;

	public CustomPalette() {
		setColourScheme(0);
	}

	public CustomPalette(double min, double max) {
		this();
		setValueRange(min, max);
	}

	public int getColourScheme() {
		return colourScheme;
	}

	public void setColourScheme(int scheme) {
		colourScheme = scheme;
		map = new Color[nLevel];
		for (int i = 0; i < nLevel; i++) {
			float f = nLevel == 1 ? 0f : i / (float) (nLevel - 1);
			switch (scheme) {
			case 1:
				map[i] = new Color(f, f, f);
				break;
			case 2:
				map[i] = new Color(Math.min(1f, 3 * f), Math.max(0f, Math.min(1f, 3 * f - 1)), Math.max(0f, 3 * f - 2));
				break;
			case 3:
				map[i] = new Color(Math.max(0f, 3 * f - 2), Math.max(0f, Math.min(1f, 3 * f - 1)), Math.min(1f, 3 * f));
				break;
			default:
				map[i] = Color.getHSBColor(0.66f * (1 - f), 1f, 1f);
			}
		}
	}

	public int getNLevel() {
		return nLevel;
	}

	public void setNLevel(int nLevel) {
		this.nLevel = Math.max(1, nLevel);
		setColourScheme(colourScheme);
	}

	public void setCustomPalette(Color[] colors) {
		map = colors.clone();
	}

	@Override
	public Color[] getColorMap() {
		return map.clone();
	}
}
