package gov.velvetro.controls.applications.Booster.LinacTripReports;

import java.awt.BorderLayout;
import java.awt.Color;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.time.FixedMillisecond;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

/**
 * The feature-rich JPanel that provides the zooming-in plot that shows the duration of a bit's alarm state.
 */
public class DetailPlotPanel extends JPanel {
    /** the panel title */
    private String                  title;
    /** the plot time series data */
    private TimeSeriesCollection    dataset;
    /** the plot object */
    private XYPlot                  plot;
    /** domain holds the date/time extremes */
    private Date[]                  domain;
    /** range holds the alarm state extremes */
    private Integer[]               range;
    
    /**
     * Constructor.
     * Creates a JPanel and ChartPanel to hold and display the alarm state plot.
     * @param title The plot title.
     * @param legend The plot legend (series name).
     * @param domain An array of the date/time extremes.
     * @param range An array of the alarm state extremes.
     */
    public DetailPlotPanel(String title, String legend, Date[] domain, Integer[] range) {
        super(new BorderLayout());
        
        this.title = title;
        this.domain = domain;
        this.range = range;
        
        //Init the plot and time series
        TimeSeries s1 = new TimeSeries(legend, FixedMillisecond.class);
        // Must run before the series is added, because it creates the dataset; with legend off,
        // series 0 is painted yellow.
        this.initPlot(false);
        
        //Do not populate the plot if the domain array is null
        if (this.domain == null) {
            // A null domain leaves an empty chart that still shows its title, and range is never
            // read.
            return;
        }
        
        //Populate the plot
        for (int i = 0; i < this.domain.length; i++) {
            // range must be at least as long as domain, since index i pairs a time with its state;
            // two equal dates make TimeSeries.add throw, as a series holds one value per
            // millisecond.
            s1.add(new FixedMillisecond(this.domain[i]), this.range[i]);
        }
        
        //Add the data to the set
        this.dataset.addSeries(s1);        

        this.validate();
    }

    /**
     * Initialize the plot.
     * Instantiates the plot and sets the visual aspect of the plot.
     * @param legend Legend display flag: true for yes, false for no.
     */
    private void initPlot(boolean legend) {
        //Init the plot title
        DateFormat df = new SimpleDateFormat("MM/dd/yy HH:mm");
        // The subtitle is the time the panel was built, not the span of the data.
        TextTitle t = new TextTitle(df.format(new Date()));

        //Init the dataset
        this.dataset = new TimeSeriesCollection();

        //Init the chart
        JFreeChart chart = ChartFactory.createTimeSeriesChart(
                title,
                "Alarm Date",
                "BAD <===> GOOD",
                this.dataset,
                legend,         //Legend
                true,           //Tooltip
                false   );      //URL
        chart.setBackgroundPaint(Color.lightGray);
        chart.addSubtitle(t);
        
        //Init the chart visuals
        this.plot = (XYPlot) chart.getPlot();
        // Fixed so states 0 (BAD) and 1 (GOOD) sit 0.05 inside the plot edges rather than on the
        // border, and the scale does not shift with the data.
        this.plot.getRangeAxis().setRange(-0.05, 1.05);
        
        //If the legend is being displayed use the default colors for the series, otherwise set series 0 to yellow
        if (!legend) {
            // Yellow stands out against the black plot background set below.
            this.plot.getRenderer().setSeriesPaint(0, Color.yellow);
        }

        this.plot.setBackgroundPaint(Color.black);

        //Init the chartPanel
        ChartPanel chartPanel = new ChartPanel(chart, true);
        this.add(chartPanel, BorderLayout.CENTER);
    }

    /**
     * Sets the date/time axis format.  With detail (including seconds) or without (simple minutes).
     * @param detail Detail format flag: true for seconds, false for no seconds.
     */
    public void detailDateTime(boolean detail) {
        // true shows month/day/year plus time down to milliseconds; null hands tick labels back to
        // the axis' own automatic format.
        if (detail) {
            ((DateAxis) plot.getDomainAxis()).setDateFormatOverride(new SimpleDateFormat("MM/dd/yy HH:mm:ss.SSS"));
        } else {
            ((DateAxis) plot.getDomainAxis()).setDateFormatOverride(null);
        }
        
        this.validate();
    }
}
