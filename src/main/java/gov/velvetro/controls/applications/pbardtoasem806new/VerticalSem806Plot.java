package gov.velvetro.controls.applications.pbardtoasem806new;

import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;

/**
 * Shows 30 SEM wire values as one bar series. createPanel fills the plot and dataset fields, so
 * setVerticalSemDataset works only after construction.
 */
public class VerticalSem806Plot
{
    /**
     * Plot for the Vertical Sem Data
     */
    private CategoryPlot verticalSemPlot = null;

    /**
     * Dataset for the Vertical Sem Data
     */
    private DefaultCategoryDataset verticalSemData = null;

   /**
     * Data series for the VerticalSemData
     */
    private String semDataSeries = "Sem Wire Values";

    /**
     * Creates Vertical Sem 806 Plot Object
     * @param plotFrame - JControlsFrame
     */
    public VerticalSem806Plot( JControlsFrame plotFrame )
    {

        // Create Chart
        JPanel chartPanel = createPanel();
        plotFrame.setVisible( true );
        plotFrame.getContentPane().add( chartPanel );
        chartPanel.setPreferredSize( new Dimension( 500, 270 ) ); // X, Y
        plotFrame.setLocationRelativeTo(null);
    }

    /**
     * Creates Sem Dataset
     * @return Sem Dataset
     */
    private CategoryDataset createSemDataset()
    {
        verticalSemData = new DefaultCategoryDataset();

        // Makes 30 categories keyed "1" to "30", all set to 0.0. setVerticalSemDataset must use
        // the same keys, or it would add new bars instead of replacing these.
        for( int i = 0 ; i < 30 ; i++ )
        {
            Integer wire = new Integer( i + 1 );
            verticalSemData.addValue( 0.0, semDataSeries, wire.toString() );
        }
        return verticalSemData;
    }

    /**
     * Sets the Sem Plot Data
     * @param semData - double[] of new Vertical Sem data
     */
    public void setVerticalSemDataset( double[] semData )
    {
        for( int i = 0 ; i < 30 ; i++ )
        {
            Integer wire = new Integer( i + 1 );
            // semData needs at least 30 entries, or this throws ArrayIndexOutOfBoundsException.
            // semData[0] goes to wire "1" and semData[29] to wire "30". Any extra entries are
            // ignored.
            verticalSemData.setValue( semData[i], semDataSeries, wire.toString() );
        }
        verticalSemPlot.setDataset( verticalSemData );
    }

     /**
     * Creates the bar chart.
     *
     * @param dataset  a dataset.
     *
     * @return The bar chart.
     */
    private JFreeChart createChart( CategoryDataset dataset )
    {

        // Create the chart
        JFreeChart chart = ChartFactory.createBarChart(
            "D:SM806 Vertical Data",   // Chart title
            "",                           // X axis label
            "Integrated Value",               // Y axis label
            dataset,                        // Dataset
            PlotOrientation.VERTICAL,
            true,                           // include legend
            true,
            false
        );
        chart.setBackgroundPaint( Color.white );

        // Set Category Plot
        verticalSemPlot = (CategoryPlot)chart.getPlot();
        verticalSemPlot.setBackgroundPaint( Color.lightGray );
        verticalSemPlot.setRangeGridlinePaint( Color.white );
        verticalSemPlot.setRangeAxisLocation( AxisLocation.BOTTOM_OR_LEFT );

        // Set Category Axis
        CategoryAxis categoryAxis = verticalSemPlot.getDomainAxis();
        // A category margin of zero makes neighbouring wire bars touch. Only the 2% gaps at each
        // end of the axis remain.
        categoryAxis.setCategoryMargin( 0.0 );
        categoryAxis.setUpperMargin( 0.02 );
        categoryAxis.setLowerMargin( 0.02 );

        // Set Number Axis
        NumberAxis rangeAxis = (NumberAxis)verticalSemPlot.getRangeAxis();
        // Range axis ticks are whole numbers. The 10% upper margin leaves room above the tallest
        // bar.
        rangeAxis.setStandardTickUnits( NumberAxis.createIntegerTickUnits() );
        rangeAxis.setUpperMargin( 0.1 );

        return chart;

    }

    /**
     * Creates JPanel for Vertical SEM 806 Plot
     * @return panel - a panel containing the chart.
     */
    public JPanel createPanel()
    {
        // Each call makes a new dataset and plot and overwrites the fields. Later updates reach
        // only the chart from the most recent call.
        JFreeChart chart = createChart( createSemDataset() );
        return new ChartPanel( chart );
    }

}
