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
 * setHorizontalSemDataset works only after construction.
 */
public class HorizontalSem806Plot
{
    /**
     * Plot for the Horizontal Sem Data
     */
    private CategoryPlot horizontalSemPlot = null;

    /**
     * Dataset for the Horizontal Sem Data
     */
    private DefaultCategoryDataset horizontalSemData = null;

    /**
     * Data series for the HorizontalSemData
     */
    private String semDataSeries = "Sem Wire Values";

    /**
     * Creates Horizontal Sem 806 Plot Object
     * @param plotFrame - JControlsFrame
     */
    public HorizontalSem806Plot( JControlsFrame plotFrame )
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
        horizontalSemData = new DefaultCategoryDataset();

        // Makes 30 categories keyed "1" to "30", all set to 0.0. setHorizontalSemDataset must use
        // the same keys, or it would add new bars instead of replacing these.
        for( int i = 0 ; i < 30 ; i++ )
        {
            Integer wire = new Integer( i + 1 );
            horizontalSemData.addValue( 0.0, semDataSeries, wire.toString() );
        }
        return horizontalSemData;
    }

    /**
     * Sets the Sem Plot Data
     * @param semData - double[] of new Horizontal Sem data
     */
    public void setHorizontalSemDataset( double[] semData )
    {
        for( int i = 0 ; i < 30 ; i++ )
        {
            Integer wire = new Integer( i + 1 );
            // semData needs at least 30 entries, or this throws ArrayIndexOutOfBoundsException.
            // semData[0] goes to wire "1" and semData[29] to wire "30". Any extra entries are
            // ignored.
            horizontalSemData.setValue( semData[i], semDataSeries, wire.toString() );
        }
        horizontalSemPlot.setDataset( horizontalSemData );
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
            "D:SM806 Horizontal Data",   // Chart title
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
        horizontalSemPlot = (CategoryPlot)chart.getPlot();
        horizontalSemPlot.setBackgroundPaint( Color.lightGray );
        horizontalSemPlot.setRangeGridlinePaint( Color.white );
        horizontalSemPlot.setRangeAxisLocation( AxisLocation.BOTTOM_OR_LEFT );

        // Set Category Axis
        CategoryAxis categoryAxis = horizontalSemPlot.getDomainAxis();
        // A category margin of zero makes neighbouring wire bars touch. Only the 2% gaps at each
        // end of the axis remain.
        categoryAxis.setCategoryMargin( 0.0 );
        categoryAxis.setUpperMargin( 0.02 );
        categoryAxis.setLowerMargin( 0.02 );

        // Set Number Axis
        NumberAxis rangeAxis = (NumberAxis)horizontalSemPlot.getRangeAxis();
        // Range axis ticks are whole numbers. The 10% upper margin leaves room above the tallest
        // bar.
        rangeAxis.setStandardTickUnits( NumberAxis.createIntegerTickUnits() );
        rangeAxis.setUpperMargin( 0.1 );

        return chart;

    }

    /**
     * Creates JPanel for Horizontal SEM 806 Plot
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
