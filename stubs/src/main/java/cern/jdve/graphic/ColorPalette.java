/*
 * Stand-in for cern.jdve.graphic.ColorPalette of the JDVE charting library (not served by any registry).
 * Maps a value of a range to a colour of a colour map.
 */
package cern.jdve.graphic;

import java.awt.Color;

public abstract class ColorPalette {
	private double min;
	private double max = 1;
	private double exp = 1;

	protected ColorPalette() {
	}

	protected ColorPalette(double min, double max) {
		setValueRange(min, max);
	}

	public void setValueRange(double min, double max) {
		this.min = min;
		this.max = max;
	}

	public double getMin() {
		return min;
	}

	public double getMax() {
		return max;
	}

	/** The exponent applied to the normalised value (1 = linear). */
	public void setExp(double exp) {
		this.exp = exp;
	}

	public double getExp() {
		return exp;
	}

	public abstract Color[] getColorMap();

	/** The colour of the map at the value's place in the range (values outside are clamped). */
	public Color getColor(double value) {
		Color[] map = getColorMap();
		double f = max == min ? 0 : (value - min) / (max - min);
		f = Math.pow(Math.max(0, Math.min(1, f)), exp);
		return map[(int) Math.min(map.length - 1, Math.floor(f * map.length))];
	}
}
