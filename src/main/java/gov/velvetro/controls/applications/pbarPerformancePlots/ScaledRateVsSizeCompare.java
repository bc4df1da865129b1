package gov.velvetro.controls.applications.pbarPerformancePlots;

import gov.velvetro.controls.framework.JSimpleControlsFrame;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.util.Date;

import javax.swing.JFrame;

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

/**
 * This class displays stack rate vs. stack size for 2 specified periods of time.
 */
public class ScaledRateVsSizeCompare extends JSimpleControlsFrame{


	private static final long serialVersionUID = 1L;
    protected ChartPanel panel;
	private String torDevice = "M:TOR109";

	public void updateChart(Date start, Date stop, Date start2, Date stop2) {
	
	        // create a chart...
	        JFreeChart chart = createMyChart(start, stop, start2, stop2);
	
	        // ...and plot it on screen
	        getContentPane().removeAll();
	        panel.setChart(chart);
	        getContentPane().add(panel);
	        setVisible(true);
	}

	    /**
    * 
    * @param title
    * @param start
    * @param stop
    * @param start2
    * @param stop2
    */
public ScaledRateVsSizeCompare( String title, Date start, Date stop, Date start2, Date stop2 ) {


	        setTitle( title );
	
	        // create a chart...
	        JFreeChart chart = createMyChart(start, stop, start2, stop2);
	
	        // ...and plot it on screen
	        panel = new ChartPanel(chart, true, true, true, true, true);
	        
	        getContentPane().add(panel);
      
	        // Clean up on exit
	        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
	        pack();
}
    

    /**
     * Creates a chart comparing the two periods.
     *
     * @param start  the start of the first period.
     * @param stop  the end of the first period.
     * @param start2  the start of the second period.
     * @param stop2  the end of the second period.
     *
     * @return The chart.
     */
    private JFreeChart createMyChart(Date start, Date stop, Date start2, Date stop2) {

            String title = "Scaled Stack Rate vs Stack Size";
            String domain = "Stack Size (mA)";
            Date switchDate = new Date(107,3,12,0,0);
            torDevice = "M:TOR109";
            // The label's device comes from the first period's stop only; the second period may
            // have been scaled by the other device.
            if (stop.compareTo(switchDate) > 0 ) {torDevice = "M:TR105B";}
            String range = "Stack Rate (mA/hour)/" + torDevice;
                     
            // create a dataset...
            XYDataset[] data = new XYDataset[2];
            data[0] = new ScaledRateSizeDataset(start, stop);
            data[1] = new ScaledRateSizeDataset(start2, stop2);
            // The cast succeeds because XYDataset extends SeriesDataset. Each part has one series,
            // so series 0 is the first period and series 1 the second, each keyed by its own time
            // range.
            CombinedDataset cData = new CombinedDataset((SeriesDataset[]) data);
            // create a chart...
            NumberAxis xAxis = new NumberAxis(domain);
            // Both axes include zero so the two periods share a common origin.
            xAxis.setAutoRangeIncludesZero(true);
            NumberAxis yAxis = new NumberAxis(range);
            yAxis.setAutoRangeIncludesZero(true);
            // The renderer is left null here and set below.
            XYPlot xyplot = new XYPlot(cData,xAxis,yAxis,null);

            XYToolTipGenerator toolTipGenerator = null;
            toolTipGenerator = new StandardXYToolTipGenerator();

            // Shapes only, with no connecting lines and no URL generator. Tool tips show each
            // point's values.
            StandardXYItemRenderer xyitemrenderer = new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, toolTipGenerator, null);
            // Outlined shapes keep points from both periods visible where they overlap.
            xyitemrenderer.setShapesFilled(Boolean.FALSE);
            xyplot.setRenderer(xyitemrenderer);

            xyplot.setOrientation(PlotOrientation.VERTICAL);
            JFreeChart chart = new JFreeChart(title,
                                              JFreeChart.DEFAULT_TITLE_FONT, xyplot, true);

        // Horizontal gradient, white at the left to green at x = 1000, unlike the single-period
        // chart.
        chart.setBackgroundPaint( new GradientPaint( 0,0, Color.white, 1000,0, Color.green ) );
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
