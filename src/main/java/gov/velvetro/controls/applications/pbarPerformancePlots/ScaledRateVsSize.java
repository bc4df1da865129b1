package gov.velvetro.controls.applications.pbarPerformancePlots;

import gov.velvetro.controls.framework.JSimpleControlsFrame;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.util.Date;

import javax.swing.JFrame;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.xy.XYDataset;

/**
 * This class displays the stack rate vs. stack size
 */
public class ScaledRateVsSize extends JSimpleControlsFrame{


	private static final long serialVersionUID = 1L;
        protected ChartPanel panel;
	    /**
	     * Overwritten on every createMyChart call; used only for the axis label.
	     */
	    private String torDevice = "M:TOR109";

	    /**
	     * Rebuilds the dataset and reuses the panel made in the constructor, so the constructor
	     * must run first.
	     */
	    public void updateChart(Date start, Date stop) {
	
	        // create a chart...
	        JFreeChart chart = createMyChart(start, stop);
	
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
    */
   public ScaledRateVsSize( String title, Date start, Date stop ) {


	        setTitle( title );
	
	        // create a chart...
	        JFreeChart chart = createMyChart(start,stop);
	
	        // ...and plot it on screen
	        panel = new ChartPanel(chart, true, true, true, true, true);
	        
	        getContentPane().add(panel);
      
	        // Clean up on exit
	        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
	        pack();
    }
    

    /**
     * Creates the scatter chart for the given period.
     *
     * @param start  the start of the period.
     * @param stop  the end of the period.
     *
     * @return The chart.
     */
    private JFreeChart createMyChart(Date start, Date stop) {
            String title = start.toString() + " -- " + stop.toString() ;
            String domain = "Stack Size (mA)";
            Date switchDate = new Date(107,3,12,0,0);
            torDevice = "M:TOR109";
            // Same stop-based switch rule as the dataset, so the label names the device the data
            // was scaled by.
            if (stop.compareTo(switchDate) > 0 ) {torDevice = "M:TR105B";}
            String range = "Stack Rate (mA/hour)/" + torDevice;
                     
            // create a dataset...
            XYDataset data = new ScaledRateSizeDataset(start, stop);

            // create a chart...
            JFreeChart chart = ChartFactory.createScatterPlot(
            title,
            domain,
            range,
            data,
            PlotOrientation.VERTICAL,
            true, // legend
            true, // tool tips
            false // urls
        );


        // Vertical gradient, white at the top to green at y = 1000.
        chart.setBackgroundPaint( new GradientPaint( 0,0, Color.white, 0,1000, Color.green ) );
        return chart;

    }

    
    public ChartPanel getChartPanel()
    {
        return panel;
    }
    
    
    public void paint(Graphics g)
    {
    	// Only delegates; painting is unchanged.
    	super.paint(g);
    }

    
}
