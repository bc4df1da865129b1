/*
 * Plots normalized stack rate against stack size for two date ranges on one chart. createMyChart
 * builds a NormalizedRateSizeDataset for each range, merges the two with CombinedDataset, and
 * draws them as unfilled shape markers on number axes. The constructor wraps the chart in a
 * ChartPanel. updateChart puts a new chart into that same panel, so it needs the constructor to
 * have run first.
 */
package gov.velvetro.controls.applications.pbarPerformancePlots;

import gov.velvetro.controls.framework.JSimpleControlsFrame;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.util.Date;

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

public class NormalizedRateVsSizeCompare extends JSimpleControlsFrame {

	private static final long serialVersionUID = 1L;
protected ChartPanel panel;

  //Update chart data from database and redraw
  public void updateChart( Date start, Date stop, Date start2, Date stop2 ) {

    JFreeChart chart = createMyChart( start, stop, start2, stop2 );

    this.getContentPane().removeAll();
    panel.setChart( chart );
    this.getContentPane().add( panel );

    this.setVisible( true );

  }


  public NormalizedRateVsSizeCompare(String title, Date start, Date stop, Date start2, Date stop2 ) {

    // Set title of frame and add elements

    this.setTitle(title);

    JFreeChart chart = createMyChart( start, stop, start2, stop2 );

    panel = new ChartPanel(chart, true, true, true, true, true); 

    this.getContentPane().add(panel);

    this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);

    this.pack();
  }

  private JFreeChart createMyChart( Date start, Date stop, Date start2, Date stop2 ) {

    String  title = "Normalized Stack Rate vs Stack Size",
            domain = "Stack Size (mA)",
            range = "Stack Rate (mA/hour)/Fraction Stacking Cycles";

    XYDataset[] data = new XYDataset[2];

    // Each dataset fetches its own range when constructed, so the archive is read once per range
    // each time a chart is built. Each dataset's single series is named by its date range, which
    // gives the legend one entry per range.
    data[0] = new NormalizedRateSizeDataset( start, stop );
    data[1] = new NormalizedRateSizeDataset( start2, stop2 );

    // The array cast succeeds because XYDataset extends SeriesDataset in JFreeChart, so an
    // XYDataset[] is also a SeriesDataset[].
    CombinedDataset cData = new CombinedDataset( (SeriesDataset[]) data );


    // Create axes

    NumberAxis xAxis = new NumberAxis( domain );
    // Both axes auto-range to include zero, so the points of both ranges sit on one scale anchored
    // at the origin.
    xAxis.setAutoRangeIncludesZero(true);

    NumberAxis yAxis = new NumberAxis( range );
    yAxis.setAutoRangeIncludesZero(true);

    // Create the plot  for the data
    XYPlot plot = new XYPlot( cData, xAxis, yAxis, null );

    XYToolTipGenerator toolTipGenerator = null;
    // The standard generator gives each hovered point a tooltip built from its series name and its
    // x and y values.
    toolTipGenerator = new StandardXYToolTipGenerator();

    StandardXYItemRenderer renderer =
       new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES,
                                  toolTipGenerator,
                                  null
                                  );

    // Boolean.FALSE turns off shape filling for every series, so all markers are drawn as
    // outlines.
    renderer.setShapesFilled( Boolean.FALSE );
    plot.setRenderer( renderer );
    plot.setOrientation(PlotOrientation.VERTICAL);

    JFreeChart chart = 
          new JFreeChart( title, 
                          JFreeChart.DEFAULT_TITLE_FONT,
                          plot,
                          true);

    // Here the gradient runs horizontally, from white at the left to green 1000 pixels to the
    // right, unlike the vertical gradient in NormalizedRateSize.
    chart.setBackgroundPaint(new GradientPaint(0,0,Color.white, 1000,0,Color.green));

    return chart; 
  }

  public ChartPanel getChartPanel() {
    return panel;
  }

  public void paint(Graphics g) {
    super.paint(g);
  }


}
