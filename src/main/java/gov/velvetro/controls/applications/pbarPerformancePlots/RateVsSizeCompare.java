/*
 * Window comparing stack rate against stack size for two date ranges on one scatter plot.
 * createMyChart fetches a RateSizeDataset for each range and merges them with a CombinedDataset,
 * so each range becomes one series keyed by its own date range. It then plots them with hand-built
 * axes and an unfilled-shape renderer. updateChart repeats this with new ranges and places the new
 * chart in the existing panel.
 */
package gov.velvetro.controls.applications.pbarPerformancePlots;

import gov.velvetro.controls.framework.JSimpleControlsFrame;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.util.Date;

import javax.swing.WindowConstants;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.labels.XYToolTipGenerator;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.data.general.CombinedDataset;
import org.jfree.data.general.SeriesDataset;
import org.jfree.data.xy.XYDataset;

public class RateVsSizeCompare extends JSimpleControlsFrame
{
   private static final long serialVersionUID = 1L;
   protected  ChartPanel panel;

	
	/**
	 * Refetches both ranges and replaces the chart shown in the same panel.
	 */
	public void updateChart(Date start, Date stop, Date start2, Date stop2)
	{
		   JFreeChart chart = createMyChart(start,stop,start2,stop2);
		   getContentPane().removeAll();
		   panel.setChart(chart);
		   getContentPane().add(panel);
		   setVisible(true);
	}
   public RateVsSizeCompare(String title, Date start, Date stop, Date start2, Date stop2)
   {
	  setTitle(title);
      JFreeChart chart = createMyChart(start, stop,start2,stop2);
	  // The panel keeps the chart's properties, save, print, zoom and tooltip options enabled.
	  panel = new ChartPanel(chart, true,true,true,true,true);
      getContentPane().add(panel);
      setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
	  pack();
   }
   
   private JFreeChart createMyChart(Date start, Date stop, Date start2, Date stop2)
   {
	  String title = "Stack Rate vs Stack Size";
	  String domain = "Stack Size (mA)";
  	  String range = "Stack Rate (mA/hour)";
      
      XYDataset[] data = new XYDataset[2];
      // Each range produces its own single series, named after that range.
      data[0] = new RateSizeDataset(start, stop);
      data[1] = new RateSizeDataset(start2,stop2);
      // The cast is valid because XYDataset extends SeriesDataset, and Java arrays are covariant.
      CombinedDataset cData = new CombinedDataset((SeriesDataset[])data);
      // Construct the axes for the plot.
      NumberAxis xAxis = new NumberAxis(domain);
      // Both axes always include zero, so the two ranges are shown against a common origin.
      xAxis.setAutoRangeIncludesZero(true);
      NumberAxis yAxis = new NumberAxis(range);
      yAxis.setAutoRangeIncludesZero(true); 
      XYPlot plot = new XYPlot((XYDataset)cData, xAxis, yAxis, null);
      XYToolTipGenerator toolTipGenerator = null;
          toolTipGenerator = new StandardXYToolTipGenerator();  
      // SHAPES draws markers without connecting lines; no URL generator is supplied.
      StandardXYItemRenderer renderer
          = new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, 
                                       toolTipGenerator,
                                       null);
      // Hollow markers let points from the two series overlap without hiding each other.
      renderer.setShapesFilled(Boolean.FALSE);
      plot.setRenderer(renderer);
      plot.setOrientation(PlotOrientation.VERTICAL);
      // The final argument adds a legend, which is where the two ranges' series names appear.
      JFreeChart chart = new JFreeChart(title,JFreeChart.DEFAULT_TITLE_FONT,plot,true);
	  // This gradient runs horizontally, from white at the left to blue at x = 1000.
	  chart.setBackgroundPaint(new GradientPaint(0f, 0f, Color.white, 1000f, 0f, Color.blue));
      return chart;
   }
   
   public ChartPanel getChartPanel()
   {
      return panel;
   }

   public void paint(Graphics g)
   {
      super.paint(g);
   }
}
