package gov.velvetro.controls.applications.PXIESlitScanner;

import cern.jdve.graphic.RainbowPalette;

import java.awt.Color;

/**
 * Rainbow palette run backwards (red for the lowest value, blue for the highest), for intensity
 * signals that are negative: the strongest beam, the most negative value, then shows red as it
 * does for positive signals with the plain rainbow.
 */
public class ReverseRainbowPalette extends RainbowPalette {

	public ReverseRainbowPalette() {
		super();
	}

	@Override
	public Color[] getColorMap() {
		Color[] map = super.getColorMap();
		for (int i = 0, j = map.length - 1; i < j; i++, j--) {
			Color c = map[i];
			map[i] = map[j];
			map[j] = c;
		}
		return map;
	}
}
