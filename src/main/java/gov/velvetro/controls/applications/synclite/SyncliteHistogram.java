package gov.velvetro.controls.applications.synclite;

import java.awt.Color;
import java.io.File;
import java.io.IOException;

import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.data.category.DefaultCategoryDataset;

/**
 * This class provides a simple interface for creating a histogram plot.
 * 
 */
public class SyncliteHistogram {
	
	private JFreeChart chart;
	private DefaultCategoryDataset dataset = new DefaultCategoryDataset();
	private ChartPanel panel;
	private CategoryPlot plot;
	
	/**
	 * Create a histogram plot object. Labels for the X and Y axes are automatically generated.
	 * 
	 * @param theData An array that contains the plot data
	 */
	public SyncliteHistogram(float [] theData) {
		this(theData, "Parameter", "Value");
	}
	
	/**
	 * Create a histogram plot object.
	 * 
	 * @param theData An array that contains the plot data
	 * @param xLabel A label for the X axis
	 * @param yLabel A label for the Y axis
	 */
	public SyncliteHistogram(float [] theData, String xLabel, String yLabel) {
		for(int i=0; i<theData.length; i++) {
			// One series named "Parameter" holds every bar; each bar's column key is its 1-based
			// index as text, so the third value is keyed "3".
			dataset.addValue(theData[i], "Parameter", Integer.toString(i + 1));
		}
		
		// No title, legend, tooltips or URLs, so the axis labels are the only text on the chart.
		chart = ChartFactory.createBarChart(null, xLabel, yLabel, dataset, PlotOrientation.VERTICAL, false, false, false);
		
		plot = chart.getCategoryPlot();
	
		CategoryItemRenderer renderer = plot.getRenderer();
		// Series 0 is the only series, so every bar is drawn blue.
		renderer.setSeriesPaint(0, Color.BLUE);
				
		// Properties and save menu items, zoom and tooltips are on; the print menu item is off.
		panel = new ChartPanel(chart, true, true, false, true, true);
	}
	
	/**
	 * Set a new histogram dataset.
	 * 
	 * @param floatData The new histogram data.
	 */
	public void setData(float [] floatData) {
		for(int j=0; j<floatData.length; j++) {
			// Values are matched to bars by position through the existing column keys, so the bar
			// count never changes. A shorter array leaves the trailing bars as they were, and a
			// longer one fails once j passes the existing column count.
			dataset.setValue(floatData[j], "Parameter", dataset.getColumnKey(j));
		}
	}
	
	/**
	 * Set a new histogram dataset.
	 * 
	 * @param doubleData The new histogram data.
	 */
	public void setData(double [] doubleData) {
		for(int j=0; j<doubleData.length; j++) {
			dataset.setValue(doubleData[j], "Parameter", dataset.getColumnKey(j));
		}
	}
	
	/**
	 * Get the ChartPanel object corresponding to this plot.
	 * 
	 * @return The ChartPanel object corresponding to this plot.
	 */
	public JPanel getPanel() {
		return panel;
	}

	/**
	 * Set a new label for the X axis.
	 * 
	 * @param xLabel The new label for the X axis.
	 */
	public void setXLabel(String xLabel) {
		CategoryAxis xAxis = plot.getDomainAxis();
		xAxis.setLabel(xLabel);
	}
	
	/**
	 * Set a new label for the Y axis.
	 * 
	 * @param yLabel The new label for the Y axis
	 */
	public void setYLabel(String yLabel) {
		ValueAxis yAxis = plot.getRangeAxis();
		yAxis.setLabel(yLabel);
	}
	
	/**
	 * Write the plot to a PNG image file.
	 * 
	 * @param file The image file
	 * @param width The image width
	 * @param height The image height
	 */
	public void saveChartAsPNG(File file, int width, int height) throws IOException {
		ChartUtilities.saveChartAsPNG(file, chart, width, height);
	}

}
