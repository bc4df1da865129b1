/*
 * Shows, in its own frame, a scatter chart of normalized stack rate against stack size for one
 * date range. The constructor and updateChart both build the chart through createMyChart, which
 * loads a NormalizedRateSizeDataset for that range. Only the constructor creates the ChartPanel;
 * updateChart swaps a new chart into that panel, so it must be called after construction.
 */
package gov.velvetro.controls.applications.pbarPerformancePlots;

import gov.velvetro.controls.framework.JSimpleControlsFrame;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.util.Date;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.xy.XYDataset;

public class NormalizedRateSize extends JSimpleControlsFrame {

	private static final long serialVersionUID = 1L;
protected ChartPanel panel;

  //Update chart data from database and redraw
  public void updateChart( Date start, Date stop) {

    JFreeChart chart = createMyChart( start, stop );

    this.getContentPane().removeAll();
    // Reuses the panel made in the constructor and replaces only the chart it shows.
    panel.setChart( chart );
    this.getContentPane().add( panel );

    this.setVisible( true );

  }


  public NormalizedRateSize(String title, Date start, Date stop) {

    // Set title of frame and add elements

    this.setTitle(title);

    JFreeChart chart = createMyChart( start, stop );

    // The five flags turn on the panel's properties, save, print, zoom and tooltip features.
    panel = new ChartPanel(chart, true, true, true, true, true); 

    this.getContentPane().add(panel);

    this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);

    this.pack();
  }

  private JFreeChart createMyChart( Date start, Date stop) {

    String  title = start.toString() + " -- " + stop.toString(),
            domain = "Stack Size (mA)",
            range = "Stack Rate / Fraction Stacking Cycles";

    NormalizedRateSizeDataset rswDataSet;
    // The dataset runs fetchData inside its constructor, so this call returns only after all
    // archive reads for the range are done.
    rswDataSet = new NormalizedRateSizeDataset( start, stop );
    // Get Data from NormalizeRateSizeDataset

    XYDataset data = rswDataSet;

    // Create chart     

    JFreeChart chart = ChartFactory.createScatterPlot(title,
                                                       domain, 
                                                       range, 
                                                       data,
                                                       PlotOrientation.VERTICAL,
                                                       true, 
                                                       true, 
                                                       false);

    // The gradient runs vertically, from white at the top to green 1000 pixels down.
    chart.setBackgroundPaint(new GradientPaint(0,0,Color.white, 0,1000,Color.green));

    return chart; 
  }

  public ChartPanel getChartPanel() {
    return panel;
  }

  public void paint(Graphics g) {
    super.paint(g);
  }


}
