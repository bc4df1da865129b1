package gov.velvetro.controls.fe.irm.FastTimePlot;

import java.awt.Color;

/**
 * The Class StripChartPlot implements StripChart Plot.
 */
public class StripChartPlot extends PlotAdapter implements FTPConstants {


	/** The background. */
	Color background = TIMEBACKGROUND;

	/** The foreground. */
	Color foreground = Color.lightGray;

	/** The parent. */
	FTPFrame ftpFrame;

	/** The plot option. */
	PlotOption plotOption;

	/** The full scale. */
	double fullScale[];

	/** The offset. */
	double offset[];

	/** The final scale. */
	double finalScale[];

	/** The init scale. */
	double initScale[];

	/** The raw init. */
	double rawInit[];

	/** The raw final. */
	double rawFinal[];

	/** The values. */
	int values[];
	
	/** The scale k. */
	double scaleK;
	
	/** The height. */
	double height;
	
	/** The point y. */
	int pointY;

	/**
	 * Instantiates a new strip chart plot.
	 * 
	 * @param parent
	 *            the parent
	 * @param same
	 *            whether the scales start out unset, to be derived from the full scale
	 * @param chans
	 *            the number of channels
	 */
	public StripChartPlot(FTPFrame parent, boolean same, int chans) {

		// Every per-channel array is sized by chans, so channel indexes passed to the setters and
		// getters must lie in 0..chans-1.
		this.ftpFrame = parent;
		fullScale = new double[chans];
		offset = new double[chans];
		finalScale = new double[chans];
		initScale = new double[chans];
		rawInit = new double[chans];
		rawFinal = new double[chans];

		// 1.34217728E08 marks a scale that has not been set yet
		if (same == true)
			for (int i = 0; i < chans; i++) {
				finalScale[i] = 1.34217728E08;
				initScale[i] = 1.34217728E08;
			}
	}// END of constructor

	/* (non-Javadoc)
	 * @see gov.velvetro.controls.fe.irm.FastTimePlot.Plot#setPlotOption(gov.velvetro.controls.fe.irm.FastTimePlot.PlotOption)
	 */
	public void setPlotOption(PlotOption plotOption) {
		this.plotOption = plotOption;
	}// END of setPlotOptions

	/* (non-Javadoc)
	 * @see gov.velvetro.controls.fe.irm.FastTimePlot.Plot#getPlotOption()
	 */
	public PlotOption getPlotOption() {
		return plotOption;
	}// END of getPlotOption

	/* (non-Javadoc)
	 * @see gov.velvetro.controls.fe.irm.FastTimePlot.Plot#setHeight(int)
	 */
	public void setHeight(int h) {
		height = h;
	}

	public Color getBackground() {
		return background;
	}// END of getBackground

	public Color getForeground() {
		return foreground;
	}// END of getForeground

	/**
	 * Set background color for strip chart plot.
	 * 
	 * @param color
	 *            the new background
	 */
	public void setBackground(Color color) {
		background = color;
	}// END of setBackground

	/**
	 * Set foreground color for strip chart plot.
	 * 
	 * @param color
	 *            the new foreground
	 */
	public void setForeground(Color color) {
		foreground = color;
	}// END of setForeground

	/* (non-Javadoc)
	 * @see gov.velvetro.controls.fe.irm.FastTimePlot.Plot#setFullScale(double, double, int)
	 */
	public void setFullScale(double scale, double off, int chan) {
		fullScale[chan] = scale;
		offset[chan] = off;

		// The sentinel is replaced only once. Both branches give fullScale plus the size of the
		// offset: full 10 with offset 2 or -2 gives 12.
		if (finalScale[chan] == 1.34217728E08) {
			if (off < 0)
				finalScale[chan] = fullScale[chan] - offset[chan];
			else
				finalScale[chan] = fullScale[chan] + offset[chan];
		}

		// Example: full 10, offset 2 gives -8; offset -2 gives -12.
		if (initScale[chan] == 1.34217728E08)
			initScale[chan] = -(fullScale[chan] - offset[chan]);
		setRaw(chan);

	}

	/**
	 * Sets the raw scale limits of a channel.
	 * 
	 * @param i
	 *            the channel
	 */
	void setRaw(int i) {
		// fullScale must be nonzero. Example: final 12, offset 2, full 10 gives (10 * 32768) / 10
		// = 32768.
		rawFinal[i] = ((finalScale[i] - offset[i]) * 32768.0) / fullScale[i];
		rawInit[i] = ((initScale[i] - offset[i]) * 32768.0) / fullScale[i];
	}

	/* (non-Javadoc)
	 * @see gov.velvetro.controls.fe.irm.FastTimePlot.Plot#setScale(double, double, int)
	 */
	public void setScale(double end, double init, int c) {
		finalScale[c] = end;
		initScale[c] = init;
		setRaw(c);
	}

	/* (non-Javadoc)
	 * @see gov.velvetro.controls.fe.irm.FastTimePlot.Plot#getFullScale(int)
	 */
	public double getFullScale(int c) {
		return fullScale[c];
	}

	/* (non-Javadoc)
	 * @see gov.velvetro.controls.fe.irm.FastTimePlot.Plot#getFinalScale(int)
	 */
	public double getFinalScale(int c) {
		return finalScale[c];
	}

	/**
	 * Gets the offset.
	 * 
	 * @param c
	 *            the channel
	 * @return the offset
	 */
	public double getOffset(int c) {
		return offset[c];
	}

	/* (non-Javadoc)
	 * @see gov.velvetro.controls.fe.irm.FastTimePlot.Plot#getInitScale(int)
	 */
	public double getInitScale(int c) {
		return initScale[c];
	}// END of getInitScale

	/* (non-Javadoc)
	 * @see gov.velvetro.controls.fe.irm.FastTimePlot.Plot#firstPoint(double[])
	 */
	@Override
	public void firstPoint(double y[]) {
		// Replaces each channel's scroll history with fresh arrays of scrollSize + 2 points, so
		// earlier points are dropped.
		double setupScrollSize = ftpFrame.gridPanel.scrollSize;
		ftpFrame.gridPanel.scrollX = new int[y.length][(int)(setupScrollSize + 2)];
		ftpFrame.gridPanel.scrollY = new int[y.length][(int) (setupScrollSize + 2)];
		for (int c = 0; c < y.length; c++) {
			// finalScale maps to row 0 and initScale to row height. With final 10, init -10 and
			// height 200, a value of 0 lands on row 100. The two scales must differ, and height
			// stays 0 until setHeight is called.
			pointY = (int) (((y[c] - finalScale[c]) / (initScale[c] - finalScale[c])) * height);
			plotOption.firstPoint(pointY, c);
			ftpFrame.gridPanel.lastPoints[c].x = (int) (ftpFrame.gridPanel.getWidth() - ftpFrame.gridPanel.xoffset);
		}
	}// END of firstPoint

	/* (non-Javadoc)
	 * @see gov.velvetro.controls.fe.irm.FastTimePlot.Plot#updatePlot(double[])
	 */
	@Override
	public void updatePlot(double[] p) {
		int y[] = new int[p.length];
		for (int c = 0; c < p.length; c++) {
			// Uses the same mapping as firstPoint, so both must change together.
			y[c] = (int) (((p[c] - finalScale[c]) / (initScale[c] - finalScale[c])) * height);
		}
		plotOption.scroll(y);
	}// END of updatePlot

}// END of StripChart
