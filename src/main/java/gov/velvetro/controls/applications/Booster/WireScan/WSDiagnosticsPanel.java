package gov.velvetro.controls.applications.Booster.WireScan;

import java.awt.Color;
import java.text.DecimalFormat;

import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Two charts: raw signal, and smoothed signal with turn markers. The same two XYSeries objects are
 * refilled for each wire position.
 */
public class WSDiagnosticsPanel extends JPanel 
{

	private static final String SIGNAL_TITLE_1="Raw Signal";
	private static final String SIGNAL_TITLE_2="Smooth Signal";
	
	private XYSeriesCollection dataset1;
	private XYSeries series1;
	private JFreeChart chart1;
	private XYPlot plot1;
	private XYItemRenderer renderer1;
	private ChartPanel chartPanel1;
	
	private XYSeriesCollection dataset2;
	private XYSeries series2;
	private JFreeChart chart2;
	private XYPlot plot2;
	private XYItemRenderer renderer2;
	private ChartPanel chartPanel2;
	
	private DecimalFormat dFormat;
	private StandardXYToolTipGenerator xyTTGenerator;	
	
	private String plotTitle;
	
	// Constructor for a dual plot or/and turns signal plotting.
	public WSDiagnosticsPanel(String title)
	{
		plotTitle=title;
		
		//Create a simple XY chart
		//Create dataset
		dataset1=new XYSeriesCollection();
		//Create chart
		chart1=ChartFactory.createXYLineChart(" ", "Time (Seconds)", "Y (Volts)", dataset1, PlotOrientation.VERTICAL, false, true, false);
		plot1=chart1.getXYPlot();
		renderer1=plot1.getRenderer();
		chartPanel1=new ChartPanel(chart1);
		chartPanel1.setDoubleBuffered(true);
		add(chartPanel1);
		
		dataset2=new XYSeriesCollection();
		//Create chart
		chart2=ChartFactory.createXYLineChart(" ", "Time (Seconds)", "Y (Volts)", dataset2, PlotOrientation.VERTICAL, false, true, false);
		plot2=chart2.getXYPlot();
		renderer2=plot2.getRenderer();
		chartPanel2=new ChartPanel(chart2);
		chartPanel2.setDoubleBuffered(true);
		add(chartPanel2);
		
		TextTitle title1=new TextTitle(plotTitle+"     "+SIGNAL_TITLE_1);
		chart1.setTitle(title1);
		
		series1=new XYSeries("DataSignalRaw");
		renderer1.setSeriesPaint(0, Color.BLUE);
		
		TextTitle title2=new TextTitle(plotTitle+"     "+SIGNAL_TITLE_2);
		chart2.setTitle(title2);
				
		series2=new XYSeries("DataSignalSmooth");
		renderer2.setSeriesPaint(0, Color.BLUE);
				
		dFormat=new DecimalFormat("##0.###E0");
		xyTTGenerator=new StandardXYToolTipGenerator("##0.###E0", dFormat, dFormat);
		renderer2.setBaseToolTipGenerator(xyTTGenerator);
	}
	
	// This plot routine uses an array of xy pairs, called xyData[][], in which xyData[i][0] is 
	// the x value, and xyData[i][1] is the y value.  This plots an XY Signal object. 
	public void plotRawXY(double position, double[][] xyData)
	{
		if(dataset1.getSeriesCount()>0)
		{
			// Leaves dataset1 holding only the current position's signal.
			dataset1.removeSeries(0);    // The index is always zero, i.e. new dataset, because its the new plot stack.
		}
		series1.clear();
		int dataLength=xyData.length;
		for(int i=0; i<dataLength; i++)
		{
			series1.add(xyData[i][0], xyData[i][1]);
		}
		dataset1.addSeries(series1);
		
		// Change title
		TextTitle title=new TextTitle(plotTitle+"     "+SIGNAL_TITLE_1+"   x = "+position+" MM");
		chart1.setTitle(title);
	}
	
	// This plot routine uses an array of xy pairs, called xyData[][], in which xyData[i][0] is 
	// the x value, and xyData[i][1] is the y value.  This plots an XY Signal object.
	public void plotSmoothXY(double position, double[][] xyData, int numberPoints)
	{
		if(dataset2.getSeriesCount()>0)
		{
			// Also drops the previous turn markers. series2 goes back in at index 0, keeping its
			// blue paint.
			dataset2.removeAllSeries(); // Remove the signal and all turn markers because its the new plot stack.
		}
		series2.clear();
		int dataLength=xyData.length;
		for(int i=0; i<dataLength; i++)
		{
			series2.add(xyData[i][0], xyData[i][1]);
		}
		dataset2.addSeries(series2);
		
		// Change title
		TextTitle title=new TextTitle(plotTitle+"     "+SIGNAL_TITLE_2+" ("+numberPoints+
				"pt Average)"+"   x = "+position+" MM");
		chart2.setTitle(title);
	}
	
	// Plot the Tn object as turn markers on the smooth signal plot.
	public void plotTurnsXY(Integer[] turns, double[][] xyValue, Color color)
	{
		int turnsLength=turns.length;
		double yLow=plot1.getRangeAxis().getLowerBound();   // Plot range is the same for both plots, so take plot1 value.
		double yHigh=plot1.getRangeAxis().getUpperBound();  // Plot range is the same for both plots, so take plot1 value.
		
		for(int i=0; i<turnsLength; i++)
		{
			// Turn values are sample indexes into xyValue. A marker is a vertical line at that
			// sample's time, and an index outside xyValue throws.
			turnMarker(i+1, xyValue[turns[i].intValue()][0], yLow, yHigh, color);
		}
	}
	
	// Used to designate the turn position in the plot
	private void turnMarker(int numTurn, double xValue, double yLow, double yHigh, Color color)
	{
		// Names restart at Turn1 on each call, so the red and green sets reuse names.
		XYSeries turnSeries=new XYSeries("Turn"+numTurn);
		turnSeries.add(xValue, yLow);
		turnSeries.add(xValue, yHigh);
		if(dataset2.getSeriesCount()>0)
		{
			// Paint is set on the index the new series is about to get, so each marker takes the
			// given colour.
			renderer2.setSeriesPaint(dataset2.getSeriesCount(), color);
		}
		dataset2.addSeries(turnSeries);
	}
	
}
