/*
 * Window showing a scatter chart of stack rate against stack size for one date range. Each chart
 * is built from a new RateSizeDataset, so data is fetched once at construction and again on every
 * updateChart call.
 */
package gov.velvetro.controls.applications.pbarPerformancePlots;

import gov.velvetro.controls.framework.JSimpleControlsFrame;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.util.Date;

import javax.swing.WindowConstants;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.xy.XYDataset;

public class RateVsSize extends JSimpleControlsFrame
{
   private static final long serialVersionUID = 1L;
   protected  ChartPanel panel;
	
	/**
	 * Builds a new chart, which fetches fresh data, then swaps it into the existing panel and
	 * re-adds that panel to the cleared content pane.
	 */
	public void updateChart(Date start, Date stop)
	{
		   JFreeChart chart = createMyChart(start,stop);
		   getContentPane().removeAll();
		   panel.setChart(chart);
		   getContentPane().add(panel);
		   setVisible(true);
	}
   public RateVsSize(String title, Date start, Date stop)
   {
	  setTitle(title);
      JFreeChart chart = createMyChart(start,stop);
	  // The panel keeps the chart's properties, save, print, zoom and tooltip options enabled.
	  panel = new ChartPanel(chart, true,true,true,true,true);
      getContentPane().add(panel);
      setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
	  pack();
   }
   
   private JFreeChart createMyChart(Date start, Date stop)
   {
	  String title = "Stack Rate vs Stack Size";
	  String domain = "Stack Size (mA)";
  	  String range = "Stack Rate (mA/hour)";
      XYDataset data = new RateSizeDataset(start,stop); 
	  // The chart has a legend and tooltips but no URLs.
	  JFreeChart chart = ChartFactory.createScatterPlot(title, domain, range, data,
	   		    PlotOrientation.VERTICAL, true, true, false);
		// The background gradient runs vertically from white at the top to blue at y = 1000.
		chart.setBackgroundPaint(new GradientPaint(0f, 0f, Color.white, 0f, 1000f, Color.blue));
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
