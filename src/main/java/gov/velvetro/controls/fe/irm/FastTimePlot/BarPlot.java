package gov.velvetro.controls.fe.irm.FastTimePlot;

import java.awt.Color;

/**
 * A bar plot adapter class.
 */

public class BarPlot extends PlotAdapter implements FTPConstants
{
	Color background = BARBACKGROUND;
	Color foreground = new Color(150, 250, 150);
	PlotOption plotOption;
	double fullScale[];
	double offset[];
	double finalScale[], initScale[];
	double rawInit[], rawFinal[];
	double k, h;

	/**
	 * Every array holds traceNum entries, and index arguments must be below traceNum. Scales start
	 * at 0 unless frame.firstPlot is set.
	 */
	public BarPlot(FTPFrame frame, int traceNum)
	{
		fullScale = new double[traceNum];
		offset = new double[traceNum];
		finalScale = new double[traceNum];
		initScale = new double[traceNum];
		rawInit = new double[traceNum];
		rawFinal = new double[traceNum];
		if (frame.firstPlot)
		{
			// marks the scales as not yet set
			for (int i = 0; i < traceNum; i++)
			{
				finalScale[i] = 1.34217728E08;
				initScale[i] = 1.34217728E08;
			}
		}
	}
	/**
	 * sets raw data scaling parameters for offset and slope calculation
	 */
	public void setFullScale(double fullScale, double offset, int index)
	{
		// Scales still holding the not-set marker default to plus and minus fullScale. For
		// example, 10 gives a scale from 10 to -10.
		this.fullScale[index] = fullScale;
		this.offset[index] = offset;
		if (finalScale[index] == 1.34217728E08)
			finalScale[index] = this.fullScale[index];
		if (initScale[index] == 1.34217728E08)
			initScale[index] = -this.fullScale[index];
		setRaw(index);
	}
	/**
	 * sets type of plot option
	 */
	public void setPlotOption(PlotOption plotOption)
	{
		this.plotOption = plotOption;
	}
	/**
	 * gets type of plot option
	 */
	public PlotOption getPlotOption()
	{
		return plotOption;
	}
	public void setHeight(int pixelNum)
	{
		h = pixelNum;
	}
	/**
	 * gets background color
	 */
	public Color getBackground()
	{
		return background;
	}
	/**
	 * gets foreground color
	 */
	public Color getForeground()
	{
		return foreground;
	}
	/**
	 * sets background color
	 */
	public void setBackground(Color color)
	{
		background = color;
	}
	/**
	 * sets foreground color
	 */
	public void setForeground(Color color)
	{
		foreground = color;
	}
	/**
	 * scales the values to pixels and passes them as first points to the plot option
	 */
	public void firstPoint(double[] v)
	{
		// Pixel = h*(v-final)/(init-final), so final maps to 0 and init maps to h. With h 200, a
		// scale from 10 to -10 and v 5, the pixel is 50. Equal init and final divide by zero.
		for (int i = 0; i < v.length; i++)
		{
			int val = (int) (
				h
				* ((v[i] - finalScale[i])
				/ (initScale[i] - finalScale[i])));
			plotOption.firstPoint(val, i);
			plotOption.draw(val, i);
		}
	}
	/**
	 * scales the values to pixels and draws them with the plot option
	 */
	public void updatePlot(double[] v)
	{
		for (int i = 0; i < v.length; i++)
		{
			int val = (int) (
				h
				* ((v[i] - finalScale[i])
				/ (initScale[i] - finalScale[i])));
			plotOption.draw(val, i);
		}
	}
	/**
	 * calculates and sets raw data scaling parameters for offset and slope
	 * calculation
	 */
	void setRaw(int index)
	{
		// Scales the ends to raw counts, where full scale is 32768. A final of 5 with fullScale 10
		// gives 16384.
		rawFinal[index] = finalScale[index] / fullScale[index] * 32768;
		rawInit[index] = initScale[index] / fullScale[index] * 32768;
	}
	/**
	 * sets final value and initial value of the scale
	 */
	public void setScale(double finalS, double initS, int index)
	{
		finalScale[index] = finalS;
		initScale[index] = initS;
		setRaw(index);
	}
	/**
	 * gets final scale
	 */
	public double getFinalScale(int index)
	{
		return finalScale[index];
	}
	/**
	 * gets full scale
	 */
	public double getFullScale(int index)
	{
		return fullScale[index];
	}
	/**
	 * gets initial scale
	 */
	public double getInitScale(int index)
	{
		return initScale[index];
	}
}
