/*
 * Turns a two-row array of points into a JFreeChart XY line chart, then shows it in a window or
 * writes it to a JPEG file; buildChart produces the chart that draw and saveAsJPEG take.
 */
package gov.velvetro.controls.applications.osda;

import java.io.File;
import java.io.FileOutputStream;

import javax.swing.WindowConstants;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartFrame;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class ChartMaker {

	public JFreeChart buildChart(double x[][], String title, String description,
			String xDescription, String yDescription) {
		XYSeries series = new XYSeries(description);
		// Row 0 holds the x values and row 1 the y values; the loop length comes from row 0.
		for (int i = 0; i < x[0].length; i++) {
			series.add(x[0][i], x[1][i]);
		}
		XYSeriesCollection coll = new XYSeriesCollection(series);
		// HORIZONTAL orientation draws the x axis vertically; legend on, tooltips and URLs off.
		JFreeChart chart = ChartFactory.createXYLineChart(title, xDescription, yDescription, coll,
				PlotOrientation.HORIZONTAL, true, false, false);
		return chart;
	}
	
	public void draw(JFreeChart chart) {
		ChartFrame frame = new ChartFrame("Line Chart", chart);
		// Closing this frame ends the whole JVM.
		frame.setDefaultCloseOperation( WindowConstants.EXIT_ON_CLOSE );
		frame.pack( );
		frame.setVisible( true );
	}
	
	public void saveAsJPEG(JFreeChart chart, String filename, int xdim, int ydim) {
		try {
			File f = new File(filename);
			// The stream is closed by try-with-resources; any failure is only printed, so callers
			// get no signal.
			try (FileOutputStream out = new FileOutputStream(f)) {
				ChartUtilities.writeChartAsJPEG(out, chart, xdim, ydim);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

}
