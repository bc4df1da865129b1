/*
 * Builds a chart panel for one scope trace, volts against seconds, from rows of (time, voltage)
 * pairs. plotScopeData copies each row into a series while widening the stored extremes, then sets
 * both axes from them. It wraps the series, axes and a channel-coloured line renderer in a plot,
 * chart and 750 by 500 panel, which it returns for the caller to place.
 */
package gov.velvetro.controls.applications.TevtuneShottky;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Paint;

import javax.swing.JFrame;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYAreaRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**  
 * A JFrame Panel that allows the display of short traces.
 * On the abscissa is shown the time and on the ordinate the
 * amplitude of the signal as read by a Tektronix Scope.
 */

public class PlotScope extends JFrame {

	private static final long serialVersionUID = 1L;
private XYSeries xys ;
  private XYSeriesCollection data ;
  private JFreeChart chart ;

  private ChartPanel chartPanel;

  private XYPlot myPlot = null;
  private NumberAxis domainAxis = null;
  private NumberAxis rangeAxis   = null;
  private XYAreaRenderer dataRenderer;

  /**
   * Indexed by channel-1, as is ChannelName, so channel must be 1 to 4; e.g. channel 2 draws in
   * red as "Channel 2".
   */
  private final Paint[] xyColors = {Color.blue, Color.red, Color.green, Color.magenta} ; 
  private final String[] ChannelName = {"Channel 1", "Channel 2", "Channel 3", "Channel 4"} ;
                  
  /**
   * The extremes start at 0.0 and persist between calls, so the plotted ranges always include zero
   * and never shrink on a later call.
   */
  private double XplotMax  =0.0 ;
  private double XplotMin = 0.0;
  private double YplotMax = 0.0;
  private double YplotMin = 0.0;
  private double centerRange =0.0;

  public ChartPanel plotScopeData(double[][] scopeData, int channel) {
	  domainAxis = new NumberAxis(" Time Sec. ");
      rangeAxis   = new NumberAxis(" Volts ");
      xys   = new XYSeries(ChannelName[channel-1]);

      for(int i=0; i< scopeData.length; i++) {
            if(scopeData[i][1] > YplotMax) YplotMax = scopeData[i][1] ;
            if(scopeData[i][1] < YplotMin) YplotMin =scopeData[i][1] ;
            if(scopeData[i][0] > XplotMax) XplotMax = scopeData[i][0]; 
            if(scopeData[i][0] < XplotMin) XplotMin =scopeData[i][0] ; 
            xys.add(scopeData[i][0], scopeData[i][1]);
      }
      domainAxis.setAutoRangeIncludesZero(false);
      rangeAxis.setAutoRangeIncludesZero(false);
      domainAxis.setAutoRangeMinimumSize(XplotMax-XplotMin) ; 
      domainAxis.setRange(XplotMin, XplotMax) ;
      centerRange = (XplotMin+XplotMax)*0.5;
      domainAxis.centerRange(centerRange); 
      // Since YplotMin never exceeds 0, scaling by 1.1 moves each nonzero end outward by 10
      // percent. Example: voltages from -2 to 3 give -2.2 to 3.3, and an all-zero trace leaves
      // both extremes at 0 and gets 0 to 1.1.
      rangeAxis.setRange(YplotMin*1.1, YplotMax > YplotMin ? YplotMax*1.1 : YplotMax+1.1);
     
      data  = new XYSeriesCollection();

      data.addSeries(xys);
     
      dataRenderer = new XYAreaRenderer(XYAreaRenderer.LINES) ;

      dataRenderer.setSeriesPaint(0, xyColors[channel-1]);

      myPlot = new XYPlot(data, domainAxis, rangeAxis, dataRenderer); 

      chart   = new JFreeChart("", 
                          JFreeChart.DEFAULT_TITLE_FONT,
                          myPlot,
                          true ) ; 

      chartPanel = new ChartPanel(chart) ; 
      chartPanel.setPreferredSize(new Dimension(750,500)); 

      return chartPanel ; 
   
  }
}
