/*
 * Builds a vertical bar chart in a Swing ChartPanel from rows of x and value pairs. The chartPanel
 * field initializer runs createChartPanel before the constructor body. That call builds a 64-point
 * cosine sample, then creates and styles the chart and stores chart and plot. The constructor then
 * only sizes the panel and turns on zooming.
 */
package gov.velvetro.controls.applications.RecyclerOrbit;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.ui.RectangleInsets;

public class PlotRecyclerOrbit {
	DefaultCategoryDataset dataSet = null;
	/**
	 * Runs during field initialization. chart and plot have no initializers of their own, so the
	 * values this call assigns to them are kept.
	 */
	ChartPanel chartPanel = (ChartPanel)createChartPanel();
	JFreeChart chart;
	CategoryPlot plot;
	double[][] data;

	public PlotRecyclerOrbit(){
		chartPanel.setPreferredSize(new java.awt.Dimension(300, 300));
		// The second argument false draws the zoom rectangle as an outline instead of filling it.
		chartPanel.setMouseZoomable(true, false);
	}
	
	public JPanel getChartPanel(){
		return chartPanel;
	}
	
	public JPanel createChartPanel(){
		chart = createChart(createDataSet((double[][])null));
        return new ChartPanel(chart);
	}//createPanel
	
	/**
	 * The legend and tooltips are on and URLs are off; the cast plot is kept in the plot field for
	 * later styling.
	 */
	public JFreeChart createChart(CategoryDataset ds) {

        // create a chart...
        JFreeChart fc = ChartFactory.createBarChart(
            "Recycler Orbit Length Plot",
            "Time",
            "Amps",
            ds,
            PlotOrientation.VERTICAL,
            true,
            true,
            false
        );
        // NOW DO SOME OPTIONAL CUSTOMISATION OF THE CHART...
        plot = (CategoryPlot) fc.getPlot();
		plot.setAxisOffset(new RectangleInsets(5.0, 5.0, 5.0, 5.0));
		
        plot.setBackgroundPaint(Color.white);
        plot.setDomainGridlinePaint(Color.lightGray);
        plot.setRangeGridlinePaint(Color.blue);
        plot.setDomainGridlinesVisible(true);
        plot.setRangeCrosshairVisible(true);
        plot.setRangeCrosshairStroke(new BasicStroke(0.1f));
        
		plot.setOutlinePaint(Color.green);

		CategoryAxis axis = plot.getDomainAxis();
		axis.setCategoryMargin(0.08);
		axis.setLowerMargin(0.02);
		axis.setUpperMargin(0.02);
		
		CategoryItemRenderer renderer = plot.getRenderer();
		renderer.setItemLabelsVisible(false);

		renderer.setSeriesOutlineStroke(0, new BasicStroke(0.1f));
		renderer.setBasePaint(Color.blue);
		renderer.setBaseStroke(new BasicStroke(0.1f));
		renderer.setStroke(new BasicStroke(0.1f));
		renderer.setOutlineStroke(new BasicStroke(0.1f));
        renderer.setSeriesStroke(0,new BasicStroke(0.1f));
        NumberAxis rangeAxis = (NumberAxis)plot.getRangeAxis();
        rangeAxis.setAutoRange(true);
		
		return fc;
	}
	
	public CategoryDataset createDataSet(double[][] dd){

		data = dd;
		if(data == null){
			//fill sample data
			data = new double[64][2];
			// Sample x values run 0, 2, ..., 126, each with value cos(x).
			for(int i = 0; i < 64; i++){
				data[i][0] = i * 2.0;
				data[i][1] = Math.cos(data[i][0]);
			}
		}
		
        dataSet = new DefaultCategoryDataset();
        // Always reads exactly 64 rows, so dd needs at least 64 rows of two columns. Each key is
        // the integer part of x with a 0 appended, so x = 6.0 gives "60". A repeated key replaces
        // the earlier value.
        for(int i = 0; i < 64; i++) {
            dataSet.addValue(data[i][1], "0", ((int)data[i][0]) + "0");
        }
        
        return dataSet;
	}//dataset
	
	public static final long serialVersionUID=1900;
}
