package gov.velvetro.controls.applications.TempHum;

import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.Color;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DatasetChangeEvent;

//***********************************************************************************************
//
//  This class will realize the summary plot of temp_hum application
//
//***********************************************************************************************

public class SummaryPlot extends JControlsFrame {

    private static final long serialVersionUID = 1L;

    private String[] series;
    private JFreeChart chart;
    private CategoryPlot plot;
    private DatasetChangeEvent e;
    protected DefaultCategoryDataset dataset;
    /**
     * Column keys for the dataset; bars appear in this order, A1 to F4.
     */
    static String[] house = {"A1","A2","A3","A4","B1","B2","B3","B4","C1","C2","C3","C4","D1","D2","D3","D4",
            "E1","E2","E3","E4","F1","F2","F3","F4"};
    /**
     * Holds the same labels as house, but the dataset is keyed by house.
     */
    static String[] categories = {"A1","A2","A3","A4","B1","B2","B3","B4","C1","C2","C3","C4","D1","D2",
            "D3","D4","E1","E2","E3","E4","F1","F2","F3","F4"};

    /**
     * newData needs at least 24 values in house order. Each chart has only series[0], whatever
     * select chose.
     */
    public void updateData(double[] newData) {

        for (int i = 0; i < 24; i++) {
            dataset.setValue(newData[i],series[0], house[i]);
        }
        plot.datasetChanged(e);
    }

    /**
     * Any select other than 0, 1 or 2 builds nothing: dataset, series and plot stay null and no
     * content pane is set.
     */
    public SummaryPlot(int select) {

        //This if-else case will initial different plot with different type, and use select to identify.
        //0 is tunnel temperature, 1 is tunnel humidity, 2 is house temperature.

        if (select == 0) {
            System.out.println("init temp_plot");
            dataset = new DefaultCategoryDataset();
            series = new String[] {"Tunnel Temp"};

            // Seeding 24 zero bars fixes the bar order before the first update.
            for (int i = 0; i < 24; i++) {
                dataset.addValue(0.0, series[0], house[i]);
            }

            // create the chart...
            chart = ChartFactory.createBarChart(
                    "Tunnel Temperature Summary Chart",       // chart title
                    "House Name",                // domain axis label
                    "Tunnel Temperature",         // range axis label
                    dataset,                    // data
                    PlotOrientation.HORIZONTAL,  // orientation
                    true,                      // include legend
                    true,                      // tooltips?
                    false                      // URLs?
            );

            chart.setBackgroundPaint(Color.lightGray);

            //get a reference to the plot for further customisation....
            plot = chart.getCategoryPlot();

            // set the background color for the plot...
            plot.setBackgroundPaint(new Color (240,240,240));

            // The three branches differ only in series name, titles and this bar colour.
            plot.getRenderer().setSeriesPaint(0, new Color(150,0,255));
            // Setting the upper bound to 150 switches auto-range off, so later updates no longer
            // rescale the axis.
            plot.getRangeAxis().setUpperBound(150);
            ChartPanel chartPanel = new ChartPanel(chart);
            setContentPane(chartPanel);
            validate();

        }
        else if (select == 1) {
            System.out.println("init Hum_plot");
            dataset = new DefaultCategoryDataset();
            series = new String[] {"Tunnel Hum"};

            for (int i = 0; i < 24; i++) {
                dataset.addValue(0.0, series[0], house[i]);
            }

            // create the chart...
            chart = ChartFactory.createBarChart(
                    "Tunnel Humidity Summary Chart",       // chart title
                    "House Name",                // domain axis label
                    "Tunnel Humidity",         // range axis label
                    dataset,                    // data
                    PlotOrientation.HORIZONTAL,  // orientation
                    true,                      // include legend
                    true,                      // tooltips?
                    false                      // URLs?
            );

            chart.setBackgroundPaint(Color.lightGray);

            //get a reference to the plot for further customisation....
            plot = chart.getCategoryPlot();

            // set the background color for the plot...
            plot.setBackgroundPaint(new Color (240,240,240));

            plot.getRenderer().setSeriesPaint(0, new Color(0,0,255));
            // Same fixed upper bound as the temperature chart, so humidity shares the 150 scale.
            plot.getRangeAxis().setUpperBound(150);
            ChartPanel chartPanel = new ChartPanel(chart);
            setContentPane(chartPanel);
            validate();
        }
        else if (select == 2) {
            System.out.println("init htemp_plot");
            dataset = new DefaultCategoryDataset();
            series = new String[] {"House Temp"};

            for (int i = 0; i < 24; i++) {
                dataset.addValue(0.0, series[0], house[i]);
            }

            // create the chart...
            chart = ChartFactory.createBarChart(
                    "House Temperature Summary Chart",       // chart title
                    "House Name",                // domain axis label
                    "House Temperature",         // range axis label
                    dataset,                    // data
                    PlotOrientation.HORIZONTAL,  // orientation
                    true,                      // include legend
                    true,                      // tooltips?
                    false                      // URLs?
            );

            chart.setBackgroundPaint(Color.lightGray);

            //get a reference to the plot for further customisation....
            plot = chart.getCategoryPlot();

            // set the background color for the plot...
            plot.setBackgroundPaint(new Color (240,240,240));

            plot.getRenderer().setSeriesPaint(0, new Color(0,255,0));
            // Setting the upper bound to 150 switches auto-range off here as well.
            plot.getRangeAxis().setUpperBound(150);
            ChartPanel chartPanel = new ChartPanel(chart);
            setContentPane(chartPanel);
            validate();
        }
    }
}
