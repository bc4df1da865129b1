/*
 * Shows one house's trend of three series (tunnel temperature, tunnel humidity and house
 * temperature) as a dashed line chart over ten time columns. The constructor fills every cell with
 * 0.0 and styles the plot. Later, updateData overwrites the cells from one flat array of 30
 * values, so the constructor must run first.
 */
package gov.velvetro.controls.applications.TempHum;

import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.BasicStroke;
import java.awt.Color;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DatasetChangeEvent;

//***********************************************************************************************
//
//  This class will realize the temp & hum history trend plot
//
//***********************************************************************************************

public class HousePlot extends JControlsFrame {

    private static final long serialVersionUID = 1L;

    private String[] series;
    private JFreeChart chart;
    private CategoryPlot plot;
    private DatasetChangeEvent e;
    protected DefaultCategoryDataset dataset;

    public void updateData(double[] historyData, String[] time) {
        // historyData is read in blocks of ten: index i feeds series 0, i+10 feeds series 1 and
        // i+20 feeds series 2; for example, historyData[13] lands on Tunnel Hum at time[3].
        // setValue adds a new column when time[i] is not already a column key.
        for (int i = 0; i < 10; i++) {
            dataset.setValue(historyData[i], series[0], time[i]);
            dataset.setValue(historyData[i + 10], series[1], time[i]);
            dataset.setValue(historyData[i + 20], series[2], time[i]);
        }
        plot.datasetChanged(e);
    }

    /**
     * categories needs at least ten entries; they become the initial column keys.
     */
    public HousePlot (String house_nm, String[] categories) {
        System.out.println("init plot");
        dataset = new DefaultCategoryDataset();
        series = new String[]{"Tunnel Temp", "Tunnel Hum", "House Temp"};

        // Adding series 0, 1 and 2 in this order fixes their indexes, which the paint and stroke
        // calls below rely on.
        for (int i = 0; i < 10; i++) {
            dataset.addValue(0.0, series[0], categories[i]);
            dataset.addValue(0.0, series[1], categories[i]);
            dataset.addValue(0.0, series[2], categories[i]);
        }

        // create the chart...
        chart = ChartFactory.createLineChart(
                house_nm + " Tunnel &House Temp&Hum History Chart",        // chart title
                "SAVE TIME",                // domain axis label
                "VALUE",                   // range axis label
                dataset,                  // data
                PlotOrientation.VERTICAL, // orientation
                true,                     // include legend
                false,                    // tooltips
                false                     // urls

        );

        chart.getLegend();
        chart.setBackgroundPaint(new Color(204,204,255));

        //get a reference to the plot for further customisation....
        plot = chart.getCategoryPlot();
        plot.setBackgroundPaint(new Color(240,240,240));

        //set the colour of each series
        plot.getRenderer().setSeriesPaint(0, new Color(0,0,255));
        plot.getRenderer().setSeriesPaint(1, new Color(225,0,0));
        plot.getRenderer().setSeriesPaint(2, new Color(0,225,0));

        // The cast holds because a line chart's default renderer is a LineAndShapeRenderer. Dash
        // lengths of 10, 6 and 2, each with a 6 gap, tell the three series apart.
        LineAndShapeRenderer renderer = ((LineAndShapeRenderer) plot.getRenderer());
        renderer.setSeriesStroke(0, new BasicStroke(
                2.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND,
                1.0f, new float[] {10.0f, 6.0f}, 0.0f));
        renderer.setSeriesStroke(1, new BasicStroke(
                2.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND,
                1.0f, new float[] {6.0f, 6.0f}, 0.0f));
        renderer.setSeriesStroke(2, new BasicStroke(
                2.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND,
                1.0f, new float[] {2.0f, 6.0f}, 0.0f));
        renderer.setItemLabelsVisible(true);

        NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
        // setRange also turns off auto-ranging, so the axis stays at 0 to 120 and larger readings
        // fall off the chart.
        rangeAxis.setRange(0.0, 120.0);
        rangeAxis.setAutoRangeIncludesZero(false);
        rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());

        plot.getDomainAxis();

        // The panel replaces the frame's content, and validate lays it out.
        ChartPanel chartPanel = new ChartPanel(chart);
        setContentPane(chartPanel);
        validate();
    }
}
