package gov.velvetro.controls.applications.MainInjectorBeamLossMonitoring;

import cern.jdve.graphic.ColorPalette;

import java.awt.Color;

/**
 * Rainbow palette (blue for the lowest value, red for the highest) for the contour plot of the
 * beam losses of the event cycles. The place of a value in the range is taken on a logarithmic scale when
 * asked and the range is above zero (values at or below zero then go to the bottom colour), and is raised to the exponent
 * before the colour is picked, so an exponent below 1 brings out the low values.
 */
public class MIBLMContourChartColorPalette extends ColorPalette {

	private static final int LEVELS = 256;

	private final Color[] colorMap = new Color[LEVELS];
	private boolean logarithmic;

	public MIBLMContourChartColorPalette(double min, double max, double exponent, boolean logarithmic) {
		super(min, max);
		setExp(exponent);
		this.logarithmic = logarithmic;
		for (int i = 0; i < LEVELS; i++) {
			colorMap[i] = Color.getHSBColor((float) (0.66 * (1 - i / (LEVELS - 1.0))), 1f, 1f);
		}
	}

	public boolean isLogarithmic() {
		return logarithmic;
	}

	public void setLogarithmic(boolean logarithmic) {
		this.logarithmic = logarithmic;
	}

	@Override
	public Color[] getColorMap() {
		return colorMap.clone();
	}

	@Override
	public Color getColor(double value) {
		double min = getMin();
		double max = getMax();
		double f;
		if (logarithmic && min > 0 && max > min) {
			f = value <= 0 ? 0 : (Math.log10(value) - Math.log10(min)) / (Math.log10(max) - Math.log10(min));
		} else {
			f = max == min ? 0 : (value - min) / (max - min);
		}
		f = Math.pow(Math.max(0, Math.min(1, f)), getExp());
		return colorMap[(int) Math.min(LEVELS - 1, Math.floor(f * LEVELS))];
	}
}
