package gov.velvetro.controls.applications.Linac.Probe750.parmila.parser;

import java.awt.Color;
import java.awt.geom.Ellipse2D;
import java.io.File;
import java.io.IOException;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.statistics.HistogramDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Interface functions to JFreeChart.
 */
public class DistributionPlotter {
	public static final int NUMBER_OF_HISTOGRAM_BINS = 100;
	
	/**
	 * Creates a histogram plot of a given set of data and saves it in a PNG file.
	 * 
	 * @param x - data 
	 * @param pngFileName - name of PNG file to create
	 * @param title - title of histogram plot
	 * @param xlabel - x axis label
	 * @param ylabel - y axis label
	 * @param numberOfBins - how many bins to make in the histogram 
	 * @param color - color of plot
	 * @param width - width in pixels of plot
	 * @param height - height in pixels of plot 
	 * @throws IOException
	 */
	public static void makeHistogramPlot(double[] x, 
			                             String pngFileName, 
			                             String title, 
			                             String xlabel, 
										 String ylabel, 
										 int numberOfBins,
										 Color color,
										 int width,
										 int height
										 ) throws  IOException{	
		
		 HistogramDataset histDataSet = new HistogramDataset();
		 // The span from the minimum to the maximum of x is split into numberOfBins equal bins.
		 // The series key is never shown because the legend is off.
		 histDataSet.addSeries("H1", x, numberOfBins);

		 // The three false flags turn off legend, tooltips and URLs.
		 JFreeChart chart = ChartFactory.createHistogram( title, xlabel, ylabel, histDataSet, PlotOrientation.VERTICAL, false,false,false);		
		 XYPlot plot = ( XYPlot) chart.getPlot();
         plot.setForegroundAlpha( 0.85F ); 
         // Relies on createHistogram supplying an XYBarRenderer.
         XYBarRenderer xyBarRenderer = (XYBarRenderer) plot.getRenderer();
         xyBarRenderer.setDrawBarOutline(false); 
         xyBarRenderer.setSeriesPaint(0, color );  
	     plot.setRangeGridlinePaint(Color.gray);
	     plot.setDomainGridlinePaint(Color.gray);
	     plot.setBackgroundPaint( Color.white);
         ChartUtilities.saveChartAsPNG(new File( pngFileName) , chart, width, height );	
	}
	
	/**
	 * Makes XY plot 
	 * 
	 * @param xdata
	 * @param ydata
	 * @param title
	 * @param xLabel
	 * @param yLabel
	 * @param dotSize
	 * @param color
	 * @throws IOException
	 */
	public static JFreeChart makeXYChart (double[] xdata,                                  
										  double[] ydata,	 
										  String title, 
										  String xLabel, 
										  String yLabel,
										  double dotSize,
										  Color color
									      ) throws IOException{	
			 XYSeries xy =  new XYSeries("First");	
			 
			 // The loop runs over xdata's length. ydata must be at least as long, and any extra y
			 // values are ignored.
			 for (int i = 0, length = xdata.length; i < length; i++ ){
				xy.add(xdata[i], ydata[i]);
			 }
			 
			 XYSeriesCollection dataSet = new XYSeriesCollection();
			 dataSet.addSeries(xy);                                  
		     JFreeChart chart = ChartFactory.createScatterPlot(title, xLabel, yLabel,  dataSet,  PlotOrientation.VERTICAL, 
		                false, false, false);
		     
		     XYPlot plot = (XYPlot) chart.getPlot();
		     plot.setNoDataMessage("NO DATA");
		     plot.setDomainZeroBaselineVisible(true);
		     plot.setRangeZeroBaselineVisible(true);
		     XYLineAndShapeRenderer xYLineAndShapeRenderer = (XYLineAndShapeRenderer) plot.getRenderer();
		     // dotSize 4 gives a 2-pixel circle whose box starts at (-2, -2).
		     xYLineAndShapeRenderer.setSeriesShape(0,  new Ellipse2D.Double(-0.5 * dotSize, -0.5 * dotSize, 0.5 * dotSize, 0.5 * dotSize));
		     xYLineAndShapeRenderer.setSeriesPaint(0, color );  
		     NumberAxis domainAxis = (NumberAxis) plot.getDomainAxis();
		     // The x axis is not forced to include zero, so a narrow distribution away from zero
		     // still fills the plot width.
		     domainAxis.setAutoRangeIncludesZero(false);
		     domainAxis.setTickMarkInsideLength(2.0f);
		     domainAxis.setTickMarkOutsideLength(0.0f);
		     
		     NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
		     rangeAxis.setTickMarkInsideLength(2.0f);
		     rangeAxis.setTickMarkOutsideLength(0.0f);
		     
		     plot.setRangeGridlinePaint(Color.gray);
		     plot.setDomainGridlinePaint(Color.gray);
		     plot.setBackgroundPaint( Color.white);

		     return chart;
	}

	/**
	 * Saves XY chart as a PNG file
	 * 
	 * @param xdata
	 * @param ydata
	 * @param pngFileName
	 * @param title
	 * @param xLabel
	 * @param yLabel
	 * @param dotSize
	 * @param color
	 * @param width
	 * @param height
	 * @throws IOException
	 */
	public static void makeXYPlot (double[] xdata,                                  
								   double[] ydata, 
								   String pngFileName, 
								   String title, 
								   String xLabel, 
								   String yLabel,
								   double dotSize,
								   Color color,
								   int width,
								   int height
								   ) throws IOException{
	// Chart building is separate from saving, so makeXYChart can be used without writing a file.
	JFreeChart chart = makeXYChart(xdata, ydata, title, xLabel, yLabel, dotSize, color);
		ChartUtilities.saveChartAsPNG(new File( pngFileName) , chart, width, height );	
		
	}
	
	public static void main (String [] args) throws IOException{
		// Manual check. It reads Dist1-4.DST and writes test.png and testHisto.png in the working
		// directory.
		ParmilaDistReader r = new ParmilaDistReader("Dist1-4.DST");
		DistributionPlotter.makeXYPlot(r.getXcm(), r.getXpr(), "test.png", "", "X (cm)", "X'", 4 , Color.blue, 800, 600);
		DistributionPlotter.makeHistogramPlot(r.getXcm(), "testHisto.png", "", "X (cm)", "", DistributionPlotter.NUMBER_OF_HISTOGRAM_BINS, Color.blue, 800, 600);
	}
	

}
