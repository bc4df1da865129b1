package gov.velvetro.controls.fe.irm.FastTimePlot;

import java.awt.Color;

/**
 * <code>FTPPlot</code> class adds parameters for color, scaling, and plotting to the
 * PlotAdapter abstract class.  The parameters are the background and foreground
 * colors,  and  the  initial  and  final scale.  All of the methods deal with
 * scaling of the plot.
 */
public class FTPPlot extends PlotAdapter implements FTPConstants
{
    /**
     * background color of the plot
     */
    Color background = FTPPlot.TIMEBACKGROUND;

    /**
     * foreground color of the plot
     */
    Color foreground = Color.gray;

    /**
     * plot option to use
     */
    PlotOption plotOption;

    /**
     * full scale to use
     */
    double[] fullScale;

    /**
     * offset of the scale
     */
    double[] offset;

    /**
     * the upper bound of the scale
     */
	double[] finalScale;

    /**
     * the lower bound of the scale
     */
	double[] initScale;

    /**
     * unscaled lower bound of the scale
     */
	double[] rawInit;
	
    /**
     * unscaled upper bound of the scale
     */
	double[] rawFinal;
	
	int[] values;
	
    /**
     * number of data points to plot
     */
    int count;
    
    double a;

    double b;

    double k;

    /**
     * height of the plot
     */
    double h;
    
    /**
     * scaled y value of the last plotted point
     */
    int y;

    /**
     * flag stating that this is the first point to be plotted
     */
    boolean firstTime = true;

    /**
     * <code>FTPPlot</code> class constructor.
     * @param	preset true to mark the scales as unset, so that they are
     *          derived from the full scale when it is set.
     * @param	num the number of elements to plot.
     */
    public FTPPlot(boolean preset, int num) {
        // All six per-point arrays share this length, so every index argument below must be less
        // than num.
        this.fullScale = new double[num];
        this.offset = new double[num];
        this.finalScale = new double[num];
        this.initScale = new double[num];
        this.rawInit = new double[num];
        this.rawFinal = new double[num];
        this.count = num;
        if (preset) {
			for (int i = 0; i < num; i++) {
				// Marker for an unset scale; setFullScale replaces a bound only while it still
				// holds exactly this value. A real bound equal to it would also be treated as
				// unset.
				finalScale[i] = 0x08000000;
				initScale[i] = 0x08000000;
            }
		}
   }
	
    /**
     * set the PlotOption instance which represents the style of the plot.
     * @param	p a PlotOption object representing the style of the plot.
     */
    public void setPlotOption(PlotOption p) {
        // When tracing is on, p.toString() runs first, so a null p throws here instead of being
        // stored.
        if (ClassBugs.isClassBugs()) {
            ClassBugs.arguments = new Object[1];
            ClassBugs.arguments[0] = p.toString();
            ClassBugs.printTrace(this.getClass(),"setPlotOption");
        }
        this.plotOption = p;
    }

    /**
     * return a PlotOption instance which represents the style of the plot.
     * @return a PlotOption object representing the style of the plot.
     */
    public PlotOption getPlotOption() { return this.plotOption; }

    /**
     * return the integer value of the number of elements to be plotted. 
     * @return the number of elements to be plotted. 
     */
    public int getCount() {
        return this.count;
    }
    
    /**
     * set the height for the plotting area.
	 * @param	height height of the plot.
     */
	public void setHeight(int height) {
		this.h = height;
	}
	
	/**
	 * return the current plot's background color instance.
	 * @return the current plot's background color instance.
	 */
	public Color getBackground() {
		return this.background;
	}
	
	/**
	 * return the current plot's foreground color instance.
	 * @return the current plot's foreground color instance.
	 */
	public Color getForeground() {
		return this.foreground;
	}
	
	/**
	 * set the current plot's background color.
	 * @param	c color to set as the background color.
	 */
	public void setBackground(Color c) {
		this.background = c;
	}
	
	/**
	 * set the current plot's foreground color.
	 * @param	c color to set as the foreground color.
	 */
	public void setForeground(Color c) {
		this.foreground = c;
	}

    /**
     * Set the maximum and minimum scaled values.
     * @param	fs value of the full scale.
     * @param	off offset value.
     * @param	i index of the point to set the scale.
     */
    public void setFullScale(double fs, double off, int i) {
        this.fullScale[i] = fs;
        this.offset[i] = off;
        // Bounds are derived only while unset, so a scale set earlier with setScale is kept.
        // Example: fs=10, off=2 gives final 12 and init -(10-2) = -8; off=-2 gives final 12 and
        // init -12.
        if (this.finalScale[i] == 0x08000000) {
			if (off < 0) {
				this.finalScale[i] = this.fullScale[i] - this.offset[i];
			}
			else {
				this.finalScale[i] = this.fullScale[i] + this.offset[i];
			}
        }
        if (this.initScale[i] == 0x08000000) {
            this.initScale[i] = - (this.fullScale[i] - this.offset[i]);
        }
        // Raw bounds are recomputed on every call because offset and fullScale have just changed.
        setRaw(i);
    }

    /**
     * set the maximum and minimum raw scale.
     * @param	i index of the point to set the scale.
     */
    void setRaw(int i) {
        // Maps a bound into the ±32768 range of the full scale. Example: final 12, init -8, offset
        // 2, fs 10 give rawFinal 32768 and rawInit -32768. A zero full scale yields Infinity or
        // NaN here, not an exception.
        rawFinal[i] = (this.finalScale[i] - this.offset[i]) * 32768 / this.fullScale[i];
        rawInit[i] = (this.initScale[i] - this.offset[i]) * 32768 / this.fullScale[i];
    }

    /**
     * set the maximum and minimum scale. 
     * @param	fv value of the maximum scale.
     * @param	iv value of the minimum scale.
     * @param	i index of the point to set the scale.
     */
    public void setScale(double fv, double iv, int i) {
        this.finalScale[i] = fv;
        this.initScale[i] = iv;
        setRaw(i);
    }

    /**
     * return the full scale for a point.
     * @param	i index of plot point to return the maximum full scale.
     * @return the full scale value. 
     */
    public double getFullScale(int i) {
        return this.fullScale[i];
    }

    /**
     * return the maximum value used in plotting the point. 
     * @param	i index of plot point to return the maximum value.
     * @return the maximum value used to scale the plot point. 
     */
    public double getFinalScale(int i) {
        return this.finalScale[i];
    }

    /**
     * return the offset value.
     * @param	i index of plot point to return the offset.
     * @return the offset value.
     */
    public double getOffset(int i) {
        return this.offset[i];
    }
    
    /**
     * return the minimum value used to scale the plot point. 
     * @param	i index of plot point to return the minimum value.
     * @return the minimum value used to scale the plot point. 
     */
    public double getInitScale(int i) {
        return this.initScale[i];
    }

    /**
     * plot the first point in the series.
     * @param	values the first point of data to be plotted.
     */
    public void firstPoint(double[] values) {
        for (int i = 0; i < this.count; i++) {
            // finalScale maps to y=0 and initScale maps to y=h. Example: final 12, init -8, h 200
            // and value 2 give y = 100. Equal bounds divide by zero, and the int cast then turns
            // NaN into 0 and infinities into the int limits. h stays 0 until setHeight is called.
            y = (int) (((values[i] - finalScale[i])
                           / (initScale[i] - finalScale[i]))
                         * h);
            // plotOption must be set through setPlotOption before plotting, or this throws
            // NullPointerException.
            plotOption.firstPoint(y, i);
        }
        // Advances once per sample set, after every point has its first y.
        plotOption.step();
    }

    /**
     * update the Plot object when new data arrives. 
     * @param	values the data to be plotted.
     * @param	time the timestamp in long form.
     * @param	i index of the point to be plotted.
     */
    public void updatePlot(double[] values, long[] time, int i) {
		int[] ythis = new int[values.length];
		int[] xthis = new int[values.length];
		
		try {
			for (int j = 0; j < values.length; j++) {
				// Every sample j belongs to the single point i, so all of them use that point's
				// scale.
				ythis[j] = (int) ( ((values[j] - this.finalScale[i]) /
				                     (this.initScale[i] - this.finalScale[i]))
				                     * this.h );
				// Samples at or before xMinMicro keep x = 0. Example: gridWidth 600, window
				// 0..1000 and time 250 give x = 150.
				if (time[j] > GridPanel.xMinMicro)
					xthis[j] = (int) (GridPanel.gridWidth*
				                (time[j] - 
									GridPanel.xMinMicro)/ 
					                (GridPanel.xMaxMicro - 
					                 GridPanel.xMinMicro));
			}
			plotOption.draw(ythis, xthis, i);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
    }

    /**
     * update the Plot with new data.  The data scale will be determined using
     * the preset scales.
     * @param	values the data to be plotted.
     */
    public void updatePlot(double[] values) {
		// Index i selects both the sample and its scale, so values longer than count throws
		// ArrayIndexOutOfBoundsException, which is not caught here.
		for (int i = 0; i < values.length; i++) {
			y = (int) ( ((values[i] - this.finalScale[i]) /
			               (this.initScale[i] - this.finalScale[i]))
			               * this.h);
			plotOption.draw(y, i);				
		}
        // Called once after all points are drawn.
        plotOption.step();
    }
}
