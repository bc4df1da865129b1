/*
 * Draws a line chart of rows in the seven-column ramp layout, with column 1 as x and column 3 as
 * y. The chartPanel initializer builds a sample dataset and chart before the constructor runs,
 * which sets chart and plot. resetData later rebuilds the series from new rows and swaps it into
 * that plot, so it depends on that initialization.
 */
package gov.velvetro.controls.applications.RecyclerOrbit;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.RectangleInsets;

public class XYPlotRecycler {
	XYDataset dataset = null;
	ChartPanel chartPanel = createChartPanel();
	JFreeChart chart;
	XYPlot plot;
	double[][] data;
	public static boolean classBugs = true;

	public XYPlotRecycler(){
		chartPanel.setPreferredSize(new java.awt.Dimension(300, 300));
		// The second argument true fills the zoom rectangle while dragging.
		chartPanel.setMouseZoomable(true,true);
	}
	
	public JPanel getChartPanel(){
		return chartPanel;
	}
	
	public ChartPanel createChartPanel(){
		chart = createChart(createDataSet((double[][])null));
        return new ChartPanel(chart);
	}//createPanel
	
	public JFreeChart createChart(XYDataset ds) {
        // create a chart...
        chart = ChartFactory.createXYLineChart("5 Bumps Orbit Chart","Time","Value(Amps)",ds,
            PlotOrientation.VERTICAL,true,true,false
            );

        // NOW DO SOME OPTIONAL CUSTOMISATION OF THE CHART...
		chart.setBackgroundPaint(Color.white);
		
		chart.getLegend();

        plot = (XYPlot)(chart.getPlot());
        plot.setBackgroundPaint(Color.white);
		plot.setAxisOffset(new RectangleInsets(5.0, 5.0, 5.0, 5.0));
        plot.setDomainGridlinePaint(Color.lightGray);
        plot.setRangeGridlinePaint(Color.lightGray);

        NumberAxis rangeAxis = (NumberAxis)plot.getRangeAxis();
        rangeAxis.setAutoRange(true);
		return chart;
	}
	
	public XYDataset createDataSet(double[][] dd){
		
		data = dd;
		if(data == null){
			//fill sample data
			data = new double[RecyclerConstant.ARRAY_LENGTH][7];
			for(int i = 0; i < data.length; i++){
				data[i][1] = i * 2.0;
				data[i][3] = Math.cos(data[i][1]);
			}
		}
		
        // The series is sorted by x, so points are drawn in time order whatever the row order.
        final XYSeries series1 = new XYSeries("length dv", true);
        for(int i = 0; i < data.length; i++) {
        		// The first row is always kept. Any later row whose value is exactly 0 is left
        		// out, which drops the unused zero rows at the end and any real zero point too.
        		if(i>0 && data[i][3]==0 ) continue;
        		series1.add(data[i][1], data[i][3]);
        }
        
        dataset = new XYSeriesCollection();
        ((XYSeriesCollection)dataset).addSeries(series1);
        
        return dataset;
	}//dataset
	
	public void resetData(double[][] dd){
		dataset = createDataSet(dd);
		plot.setDataset(dataset);
	}
	public static final long serialVersionUID=1901;
	
	public static void pt(String msg){
		if(classBugs){
			System.out.println(msg);
		}
	}
	
}
