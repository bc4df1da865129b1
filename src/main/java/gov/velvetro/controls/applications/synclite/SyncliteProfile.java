package gov.velvetro.controls.applications.synclite;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Rectangle;
import java.awt.geom.Ellipse2D;
import java.io.File;
import java.io.IOException;

import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.RectangleInsets;

/**
 * This class provides a simple interface for adding a profile to a scatter plot
 * using JFreeChart libraries.
 * 
 */
public class SyncliteProfile {
	
	private JFreeChart chart;
	private ChartPanel panel;
	private XYPlot plot;
	private XYSeriesCollection dataCollection;
	private double lowerX;
	private double upperX;
	private double scaleY;
	
	/**
	 * Create a data series out of the raw data and add it to the chart.
	 * 
	 * @param rawData An array containing the raw data.
	 * @param fitData An array containing the fitted data
	 */
	public SyncliteProfile(float [] rawData, float [] fitData) {
		// With the range 0 to rawData.length each bin is 1 wide, so points sit at 0.5, 1.5, 2.5
		// and so on.
		this(rawData, fitData, 0, rawData.length, "Profile", "X", "Y", Color.BLACK);
	}
	
	/**
	 * Create a data series out of the raw data and add it to the chart.
	 * 
	 * @param rawData An array containing the raw data.
	 * @param fitData An array containing the fitted data
	 * @param xLow The range lower limit on the X axis
	 * @param xHigh The range higher limit on the X axis
	 * @param title The plot title (or null if no title is required)
	 * @param xLabel The X axis label
	 * @param yLabel The Y axis label
	 * @param bckColor The plot background color
	 */
	public SyncliteProfile(float [] rawData, float [] fitData, double xLow, double xHigh, String title, String xLabel, String yLabel, Color bckColor) {

		// The X range is split into one bin per raw value, and each point sits at its bin centre.
		// For example, range 0-10 with 5 values gives deltaX 2 and x = 1, 3, 5, 7, 9.
		double deltaX = (xHigh-xLow)/rawData.length;	
		this.lowerX = xLow;
		this.upperX = xHigh;
		this.scaleY = 1.0;
		
		int width = rawData.length;
		int height = fitData.length;
		
		XYSeries dataSeries = new XYSeries("Series 1");
		for(int i=0; i<width; i++) {
			dataSeries.add(deltaX*i + xLow + deltaX/2, rawData[i]*scaleY);
		}
		dataCollection = new XYSeriesCollection(dataSeries);
		
		XYSeries fitSeries = new XYSeries("Series 2");
		for(int j=0; j<height; j++) {
			// Fit points reuse the spacing of the raw data, so a fit array of another length does
			// not span exactly xLow to xHigh.
			fitSeries.add(deltaX*j + xLow + deltaX/2, fitData[j]*scaleY);
		}
		dataCollection.addSeries(fitSeries);
		
		chart = ChartFactory.createScatterPlot(title, xLabel, yLabel, dataCollection, PlotOrientation.VERTICAL, false, false, false);	
		plot = chart.getXYPlot();
		chart.setBackgroundPaint(bckColor);
		
		// The cast relies on ChartFactory.createScatterPlot giving the plot an
		// XYLineAndShapeRenderer. Lines are switched on so that the points of each series are
		// joined.
		XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer)plot.getRenderer();		
		renderer.setLinesVisible(true);
		renderer.setSeriesShape(0, new Ellipse2D.Double(-3, -3, 6, 6));
		// An empty rectangle gives the fit series no visible markers, so it is drawn as a line
		// only.
		renderer.setSeriesShape(1, new Rectangle());
		// Width 0 requests the thinnest line the output device can draw.
		renderer.setSeriesStroke(0, new BasicStroke(0));
		renderer.setSeriesStroke(1, new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL));
		renderer.setSeriesPaint(0, new Color(0,0,0));
		renderer.setSeriesPaint(1, new Color(255, 0, 0));
		
		panel = new ChartPanel(chart, true, true, false, true, true);
		
	}
	
	/**
	 * Get the ChartPanel object corresponding to this profile.
	 * 
	 * @return The ChartPanel object corresponding to this profile.
	 */
	public JPanel getPanel() {
		return panel;
	}

	/**
	 * Get the JFreeChart object corresponding to this profile.
	 * 
	 * @return The JFreeChart object corresponding to this profile.
	 */
	public JFreeChart getChart() {
		return chart;
	}

	/**
	 * Get the XYPlot object corresponding to this profile.
	 * 
	 * @return The XYPlot object corresponding to this profile.
	 */
	public XYPlot getXYPlot() {
		return plot;
	}

	
	/**
	 * Set a new dataset for this profile.
	 * 
	 * @param floatData The new raw data.
	 */
	public void setRawData(float [] floatData) {
		
		// Spacing is recomputed from the current limits and this array's length, so raw and fit
		// points are placed independently here, unlike in the constructor.
		double deltaX = (upperX-lowerX)/floatData.length;
		
		// There is no need to update the axis range for the plot. Just add the new dataset.
		dataCollection.getSeries(0).clear();
		for(int j=0; j<floatData.length; j++) {
			dataCollection.getSeries(0).add(deltaX*j + lowerX + deltaX/2, floatData[j]*scaleY);
		}
	}
	
	/**
	 * Set a new dataset for this profile.
	 * 
	 * @param floatData The new fitted data.
	 */
	public void setFitData(float [] floatData) {
		
		double deltaX = (upperX-lowerX)/floatData.length;
		
		dataCollection.getSeries(1).clear();
		for(int j=0; j<floatData.length; j++) {
			dataCollection.getSeries(1).add(deltaX*j + lowerX + deltaX/2, floatData[j]*scaleY);
		}
	}
	
	/**
	 * Set the X range limits used when new data is set.
	 * 
	 * @param xLow The range lower limit on the X axis
	 * @param xHigh The range higher limit on the X axis
	 */
	public void setLimits(double xLow, double xHigh) {
		// Affects only later setRawData and setFitData calls; points already plotted keep their X
		// values.
		this.lowerX = xLow;
		this.upperX = xHigh;		
	}
	
	/**
	 * Set a new scale factor for the Y values of data set afterwards.
	 * 
	 * @param scale The new scale factor.
	 */
	public void setScale(double scale) {

		this.scaleY = scale;		
	}
	
	/**
	 * Set a new title for the chart.
	 * 
	 * @param title The new title.
	 */
	public void setTitle(String title) {
		if(title != null) {
			chart.setTitle(title);
		}
		else {
			// A typed null selects the String overload of setTitle, because a literal null would
			// be ambiguous with the TextTitle overload.
			String str = null;
			chart.setTitle(str);
		}
	}
	
	/**
	 * Set a new label for the X axis.
	 * 
	 * @param xLabel The new label for the X axis.
	 */
	public void setXLabel(String xLabel) {
		ValueAxis xAxis = plot.getDomainAxis();
		xAxis.setLabel(xLabel);
	}
	
	/**
	 * Set a new label for the Y axis.
	 * 
	 * @param yLabel The new label for the Y axis
	 */
	public void setYLabel(String yLabel) {
		ValueAxis yAxis = plot.getRangeAxis();
		yAxis.setLabel(yLabel);
	}
	
	/**
	 * Write the plot to a PNG image file.
	 * 
	 * @param file The image file
	 * @param width The image width
	 * @param height The image height
	 */
	public void saveChartAsPNG(File file, int width, int height) throws IOException {
		ChartUtilities.saveChartAsPNG(file, chart, width, height);
	}

	
	/**
	 * Create a compact profile without title and range axis decorations.
	 * A vertical profile is drawn with horizontal orientation and inverted axes.
	 */
	public static SyncliteProfile createSimpleProfile(float[] rawData, float[] fitData, boolean isHorizontalProfile,Color bckColor){

		SyncliteProfile theProfile = new SyncliteProfile(rawData, fitData,
				0,rawData.length,
				null,"(mm)",null,
				Color.BLACK);
		// A vertical profile uses HORIZONTAL orientation, which lays the domain axis out
		// vertically.
		PlotOrientation orientation= isHorizontalProfile ? PlotOrientation.VERTICAL : PlotOrientation.HORIZONTAL;
		XYPlot thePlot= theProfile.getXYPlot();
		// This replaces the black background passed to the constructor.
		theProfile.getChart().setBackgroundPaint(bckColor);
		thePlot.setOrientation(orientation);
		thePlot.setDomainAxisLocation(AxisLocation.BOTTOM_OR_RIGHT);
		thePlot.setInsets(new RectangleInsets(0, 0, 0, 0));
		NumberAxis daxis = (NumberAxis) thePlot.getDomainAxis();
		// Zero margins make the first and last bins touch the plot edges.
		daxis.setLowerMargin(0.0);
		daxis.setUpperMargin(0.0);
		daxis.setTickMarksVisible(true);
		daxis.setTickLabelsVisible(true);
		daxis.setAxisLineVisible(true);
		NumberAxis raxis = (NumberAxis) thePlot.getRangeAxis();

		if(!isHorizontalProfile){
			daxis.setInverted(true);
			raxis.setInverted(true);
			// The domain label is rotated half a turn.
			daxis.setLabelAngle(Math.PI);
		}

		// Range ticks, labels and axis line are hidden, so only the shape of the profile is shown.
		raxis.setTickMarksVisible(false);
		raxis.setTickLabelsVisible(false);
		raxis.setAxisLineVisible(false);

		return theProfile;
	}
}
