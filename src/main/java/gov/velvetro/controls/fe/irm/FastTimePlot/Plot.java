package gov.velvetro.controls.fe.irm.FastTimePlot;

import java.awt.Color;

/**
 * Plot defines functionality expected to be implemented by
 * each plot class.
 */
public interface Plot {

/**
 * setPlotOption sets option for plotting data (for example drawing lines)
 * 
 * @param option
 */
public void setPlotOption(PlotOption option);

/**
 * firstPoint plots the first point of each device on the plot
 * 
 * @param textueArray; one value per device
 */
public void firstPoint(double[] textueArray);

/**
 * updatePlot without new data
 */
public void updatePlot();

/**
 * updatePlot with one value per device
 * 
 * @param newY; array of points
 */
public void updatePlot(double[] newY);

/**
 * updatePlot for one device
 * 
 * @param newY; array of points
 * @param device; device number
 * @param odd; drawing flag passed on to the plot option
 */
public void updatePlot(double[] newY, int device, boolean odd);
/**
 * updatePlot for one device, with a time for each point.
 */
public void updatePlot(double[] newY, long[] times, int device);

/**
 * setOnce sets the "once" setting
 * 
 * @param value; boolean
 */
public void setOnce(boolean value);

/**
 * getOnce; gets "once" setting
 * 
 * @return boolean
 */
public boolean getOnce();

/**
 * setHeight; of grid
 * 
 * @param height
 */
public void setHeight(int height);

/**
 * setFullScale; sets full scale data
 * 
 * @param fullScale; full scale of plot
 * @param offSet; offSet of full scale
 * @param index
 */
public void setFullScale(double fullScale, double offSet, int index);

/**
 * setScale; sets scale data
 * 
 * @param finalScale; final scale of plot
 * @param initScale; initial scale of plot
 * @param index
 */
public void setScale(double finalScale, double initScale, int index);

/**
 * setScaleFactor; sets scaling factor
 * 
 * @param s; scaling factor
 */
public void setScaleFactor(int s);

/**
 * Get Foreground color for grid.
 * 
 * @return Color for foreground of grid
 */
public Color getForeground();

/**
 * Get Background color for grid.
 * 
 * @return Color for background of grid
 */
public Color getBackground();

/**
 * Set background color for grid.
 * @param c
 */
public void setBackground(Color c);

/**
 * Set foreground color for grid.
 * @param c
 */
public void setForeground(Color c);

/**
 * getFinalScale; final scale of a device
 * 
 * @param i
 */
public double getFinalScale(int i);

/**
 * getFullScale; full scale of a device
 * 
 * @param i
 */
public double getFullScale(int i);

/**
 * getInitScale; initial scale of a device
 * 
 * @param i; current device number
 */
public double getInitScale(int i);


/**
 * getPlotOption; returns how data is plotted
 */
public PlotOption getPlotOption();

/**
 * setXScale; horizontal scale and sample period.
 */
public void setXScale(double xScale, double sPeriod);

/**
 * autoScale; fits the scale of device i to the values in dArray. MemoryPlot pads the range by
 * about 10 percent.
 */
public void autoScale(double[] dArray, int i);

/**
 * setDeviceCount; number of devices plotted.
 */
public void setDeviceCount(int count);

/**
 * setIsDecimal; one flag per device.
 */
public void setIsDecimal(boolean[] decimal);
}
