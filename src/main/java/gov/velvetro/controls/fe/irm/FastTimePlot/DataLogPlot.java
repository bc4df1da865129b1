/*
 * Turns data values into vertical pixel positions between each device's initial and final scale
 * and passes them to a PlotOption, followed by step calls. setPlotOption and setHeight must be
 * called before plotting. When range is true, both scales start at a marker value, so the first
 * setFullScale derives them from the full scale and the offset, while setScale overrides them
 * directly. stepValues is static and is shared by every instance.
 */
package gov.velvetro.controls.fe.irm.FastTimePlot;

import java.awt.Color;

/**
 * Plots logged data, scaling each value between its device's initial
 * and final scale.
 */
public class DataLogPlot extends PlotAdapter implements FTPConstants  {
	Color background = DATALOGBACKGROUND;
	Color foreground = Color.white; 
	PlotOption plotOption;
	double fullScale[];
	double offset[];
	double finalScale[];
	double initScale[];
	double rawInit[];
	double rawFinal[];
	int values[];
	static int[] stepValues;
	double spareA;
	double spareB;
	double spareK;
	double height;
	int yPos;

	public DataLogPlot(boolean range, int numbDevs) {
		this.fullScale = new double[numbDevs];
		this.offset = new double[numbDevs];
		this.finalScale = new double[numbDevs];
		this.initScale = new double[numbDevs];
		rawInit = new double[numbDevs];
		rawFinal = new double[numbDevs];

		if (range == true) {
			for (int dn = 0; dn < numbDevs; dn ++) {
				finalScale[dn] = 1.34217728E08;		// Marks scale as not yet set
				initScale[dn] = 1.34217728E08;
			}
		}
	}

	public void setPlotOption(PlotOption plotOption) {
		this.plotOption = plotOption;
	}

	public PlotOption getPlotOption() {
		return plotOption;
	}

	public void setHeight(int height) {
		this.height = height;
	}
	public Color getBackground() { return this.background; }
	public Color getForeground() { return this.foreground; }
	public void setBackground(Color color) { this.background = color; }   

	public void setForeground(Color color) { 
		this.foreground = color;
	}   

	/**
	 * Example: fullScale 10 and offset 2 give finalScale 12 and initScale -8; offset -2 gives
	 * finalScale 12 and initScale -12. Scales that are no longer at the marker are kept.
	 */
	public void setFullScale(double aScale, double offset, int ch) {
		fullScale[ch] = aScale;
		this.offset[ch] = offset;
		if (finalScale[ch] == 1.34217728E08) {
			if (offset < 0) {
				finalScale[ch] = (fullScale[ch] - this.offset[ch]);
			}
			else {
				finalScale[ch] = (fullScale[ch] + this.offset[ch]);
			}
		}
		if (initScale[ch] == 1.34217728E08) {
			initScale[ch] = -(fullScale[ch] - this.offset[ch]);
		}
		setRaw(ch);		// Calculate raw range values
	}

	/**
	 * Maps the scale limits onto raw counts: fullScale 10, offset 2 and finalScale 12 give
	 * (12-2)*32768/10 = 32768, and initScale -8 gives -32768. A fullScale of zero yields infinite
	 * or NaN values.
	 */
	void setRaw(int dev) {
		rawFinal[dev] = ((finalScale[dev] - offset[dev]) * 32768.)
				/ fullScale[dev];
		rawInit[dev] = ((initScale[dev] - offset[dev]) * 32768.)
				/ fullScale[dev];	
	}
	public void setScale(double aFinal, double anInit, int ch) {
		finalScale[ch] = aFinal;
		initScale[ch] = anInit;
		setRaw(ch);
	}

	public double getFullScale(int dev) { return fullScale[dev]; }
	public double getFinalScale(int dev) { return finalScale[dev]; }
	public double getOffset(int dev) { return offset[dev]; }
	public double getInitScale(int dev) { return initScale[dev]; }

	public static void setSteps(int[] stepValues) {
		DataLogPlot.stepValues = stepValues;
	}

	public void firstPoint(double value[]) {
		for (int dev = 0; dev < value.length; dev ++) {	// Set each device
			// finalScale maps to the top (0) and initScale to height. For example, init -8, final
			// 12, height 200 and value 2 give (2-12)/(-20)*200 = 100.
			yPos = (int)(((value[dev] - finalScale[dev]) / (initScale[dev] - finalScale[dev])) * height);	// Deal in full scale range
			plotOption.firstPoint(yPos, dev);
		}
		if (stepValues != null) {
			// Only the first step value is used here.
			plotOption.step(stepValues[0]);
		}
		else {
			plotOption.step();
		} 
	}

	/**
	 * All the values belong to device devCount. The first one starts a new line through firstPoint
	 * and the rest draw from it, with one step per value taken from stepValues at that value's
	 * position.
	 */
	public void updatePlot(double[] value, int devCount, boolean valid) {
		for (int dev = 0; dev < value.length; dev ++) {	// Set each device
			yPos = (int)(((value[dev] - finalScale[devCount]) 
					/ (initScale[devCount] - finalScale[devCount])) * height);	// Deal in full scale range
			if (dev == 0) {
				plotOption.firstPoint(yPos, devCount);
			}
			else {
				plotOption.draw(yPos, devCount);
			}
			if (stepValues != null) {
				plotOption.step(stepValues[dev]);
			}
			else {
				plotOption.step();
			} 
		}
	}
}
