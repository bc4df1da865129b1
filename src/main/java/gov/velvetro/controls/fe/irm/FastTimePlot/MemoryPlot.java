/*
 * Holds per-device vertical scales for a waveform plot and maps each incoming sample array to
 * pixel rows. It interpolates linearly between the final scale at the top and the initial scale at
 * the bottom. The pixel array goes to the plot option; for a mountain-range option the grid panel
 * first gets the starting point, and clearing is forced off. setFullScale seeds a device's range
 * only while its final scale still holds the value written by init, so it cannot override a range
 * later set by setScale or autoScale. offset and once are static and are shared by every instance.
 */
package gov.velvetro.controls.fe.irm.FastTimePlot;

import java.awt.Color;

public class MemoryPlot extends PlotAdapter implements FTPConstants {
FTPFrame frame;
Color background = MEMORYBACKGROUND;
Color foreground = new Color(80,80,80);
public GridPanel gridPanel;
PlotOption plotOption;
double[] adFullScale, adOffset, finalScale, initScale, rawInit, rawFinal;
public int[] pointValues;
int scaleFactor = 0;
public int size;
static int offset = 0;
double a, b, k, height;
int pixelY;
public int deviceCount;
public int dataLength;
static boolean once = false;
int count = 0;

//===========================================================================

public MemoryPlot(int devCount, GridPanel gp) {
	gridPanel = gp;
	count = devCount;
	init();
	}

/**
 * The frame reference is stored only here; the other constructor leaves it null.
 */
public MemoryPlot(FTPFrame gpParent, int devCount, GridPanel gp) {
	frame = gpParent;
	gridPanel = gp;
	count = devCount;
	init();
	}
	
//===========================================================================

public void init() {
	adFullScale = new double[count];
	adOffset = new double[count];
	finalScale = new double[count];
	initScale = new double[count];
	rawInit = new double[count];
	rawFinal = new double[count];
	for (int i = 0; i < count; i++) {
		finalScale[i] = 134217728.0;
		initScale[i] = 134217728.0;
		}
	}

//---------------------------------------------------------------------------

public Color getBackground() { return background; }

public Color getForeground() { return foreground; }

public void setForeground(Color c) { foreground = c; }

public void setBackground(Color c) {
	background = c;
	gridPanel.setBackground(c);
	}

public double getFinalScale(int i) { return finalScale[i]; }

public double getFullScale(int i) { return adFullScale[i]; }

public double getInitScale(int i) { return initScale[i]; }

public PlotOption getPlotOption() { return plotOption; }

public void setFullScale(double l, double ofs, int i) {
	if(finalScale[i] == 134217728.0) {	//see init()
		adFullScale[i] = l;
		adOffset[i] = ofs;
		// Seeds a symmetric range, e.g. full scale 10 with offset 0 gives final 10, initial -10
		// and raw counts 32768 and -32768.
		finalScale[i] = adFullScale[i];
		initScale[i] = -adFullScale[i];
		setRaw(i);
		}
	}

void setRaw(int i) {
	rawFinal[i] = (finalScale[i] - adOffset[i]) * 32768.0/ adFullScale[i];
	rawInit[i] = (initScale[i] - adOffset[i]) * 32768.0/ adFullScale[i];
	}

public void setScale(double f, double in, int i) {
	finalScale[i] = f;
	initScale[i] = in;
	setRaw(i);
	}

public void setScaleFactor(int s) { scaleFactor = s; }

public void setHeight(int h) { height = h; }

public double getHeight() { return height; }

public void setPlotOption(PlotOption option) { plotOption = option; }

public void setOnce(boolean b) { once = b; }

public void setDeviceCount(int c) { deviceCount = c; }

//===========================================================================

public void updatePlot(double[] newY, int device, boolean clear) {
	// A fresh array is made for each call; when offset is positive its last offset entries stay at
	// zero.
	pointValues = new int[newY.length];
	// Any exception, such as a null plot option or an empty array reaching the mountain-range
	// branch, is printed and nothing is drawn.
	try {
		a = height / (rawInit[device] - rawFinal[device]);
		b = -(rawFinal[device] * a);

		for (int i = 0; i < newY.length - offset; i++) {
		// For example, with final 10, initial -10 and height 200, sample 5 maps to
		// (5-10)/(-20)*200 = 50, sample 10 maps to 0 and sample -10 maps to 200.
		int pointY = (int)((((newY[i + offset] - finalScale[device]) /
			(initScale[device] - finalScale[device])) *
			height));
		pointValues[i] = pointY;
		}

		if(plotOption instanceof MtRangeOption) {
			gridPanel.firstPoint(pointValues[0], device);
			plotOption.draw(pointValues, device, false);
		} else plotOption.draw(pointValues, device, clear);
	} catch(Exception e) { e.printStackTrace(); }
	}

//---------------------------------------------------------------------------

public void autoScale(double[] newY, int deviceIndex) {
	double maxValue = -5.0;
	double minValue = 100.0;

	for (int i = 0; i < newY.length; i++) {
		if (newY[i] > maxValue) {
			maxValue = newY[i];
			}
		if (newY[i] < minValue) {
			minValue = newY[i];
			}
		}

	// Adds 10% of the span above the maximum and 10% of the widened span below the minimum, e.g.
	// samples from 2 to 6 give 6.4 and 1.56.
	double tempMax = maxValue + (maxValue - minValue) * 0.1;
	double tempMin= minValue - (tempMax - minValue) * 0.1;

	setScale(tempMax, tempMin, deviceIndex);
	double tScaleTempMin = -1.0;
	double tScaleTempMax = 2.147483647E9;
	}

//===========================================================================
}
