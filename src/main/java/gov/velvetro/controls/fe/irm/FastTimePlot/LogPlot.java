/*
 * Turns each device's value into a vertical pixel position from the fractional part of its base-10
 * logarithm, so every decade spans the full grid height. firstPoint and updatePlot both loop over
 * the devices, hand each pixel to the plot option, then call the option's step once per call.
 * setFTPFrame and setPlotOption must be called first, because both drawing methods use the frame's
 * grid panel and the option. The constructor sizes the per-device scale arrays, and setRaw
 * converts the scales to raw counts.
 */
package gov.velvetro.controls.fe.irm.FastTimePlot;

import java.awt.Color;

//===========================================================================

public class LogPlot extends PlotAdapter implements FTPConstants {

Color background = TIMEBACKGROUND;
Color foreground = Color.GRAY;
FTPFrame ftpFrame;
PlotOption plotOption;
double[] iFullScale, iOffset, finalScale, initScale, rawInit, rawFinal;
int[] values;
double a, b, k, height;
int pixelY;

//===========================================================================

public LogPlot(boolean init, int devCount) {
	iFullScale = new double[devCount];
	iOffset = new double[devCount];
	finalScale = new double[devCount];
	initScale = new double[devCount];
	rawInit = new double[devCount];
	rawFinal = new double[devCount];
	// With init false both scale arrays stay at zero; with true they start at the same value that
	// MemoryPlot.setFullScale tests for.
	if (!init) return;
	for (int i = 0; i < devCount; i++) {
		finalScale[i] = 134217728.0;
		initScale[i] = 134217728.0;
		}
	}

//===========================================================================

public void setFTPFrame(FTPFrame plot) { ftpFrame = plot; }

public void setPlotOption(PlotOption option) { plotOption = option; }

public PlotOption getPlotOption() { return plotOption; }

//---------------------------------------------------------------------------

public void setHeight(int h) { height = h; }

public Color getBackground() { return background; }

public Color getForeground() { return foreground; }

public void setBackground(Color c) { background = c; }

public void setForeground(Color c) { foreground = c; }

public void setFullScale(double l, double ofs, int device) {
	// Only stores the values; the raw counts keep their old values until setScale next calls
	// setRaw.
	finalScale[device] = l;
	iOffset[device] = ofs;
	}

void setRaw(int device) {	// for class use
	// Removes the offset and scales to 32768 counts per full scale, e.g. finalScale 10, offset 0
	// and full scale 20 give 16384.
	rawFinal[device] = (finalScale[device] - iOffset[device]) * 32768.0 / iFullScale[device];
	rawInit[device] = (initScale[device] - iOffset[device]) * 32768.0 / iFullScale[device];
	}

public void setScale(double finalscale, double initscale, int device) {
	finalScale[device] = finalscale;
	initScale[device] = initscale;
	setRaw(device);
	}

public double getFullScale(int i) { return iFullScale[i]; }

public double getFinalScale(int i) { return finalScale[i]; }

public double getOffset(int i) { return iOffset[i]; }

public double getInitScale(int i) { return initScale[i]; }

//---------------------------------------------------------------------------

public void firstPoint(double[] logValues) {
	double a;
	for(int i = 0; i < logValues.length; i++) {
		a = Math.log10(logValues[i]);
		// Keeps only the distance from the integer part, e.g. 250 gives log 2.398 and fraction
		// 0.398, so a 400-pixel grid puts the point at 159; 0.05 gives -1.301 and fraction 0.301.
		a = Math.abs(a - (int)a);
		pixelY = (int)(ftpFrame.gridPanel.getHeight() * a);
		plotOption.firstPoint(pixelY, i);
		}
	plotOption.step();
	}

//---------------------------------------------------------------------------

public void updatePlot(double[] logValues) {
	double temp;
	double a;
	for(int i = 0; i < logValues.length; i++) {
		temp = logValues[i];
		// decimal values are reduced to the range (0, 1] first
		if (FTPFrame.isDecimal[i]) {
			while(temp  > 1.0) temp = temp / 10.0;
			}
		// After the reduction 250 becomes 0.25, whose log -0.602 yields 0.602 rather than 0.398;
		// isDecimal is indexed by device and must cover every entry of logValues.
		a = Math.log10(temp);
		a = Math.abs(a - (int)a);
		pixelY = (int)(ftpFrame.gridPanel.getHeight() * a);
		plotOption.draw(pixelY, i);
		}
	plotOption.step();
	}

//===========================================================================

}
