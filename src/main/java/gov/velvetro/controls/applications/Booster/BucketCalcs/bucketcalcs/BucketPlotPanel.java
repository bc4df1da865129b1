/*
 * Draws four time series on one JFreeChart XY plot: bucket area, bunch length, beam emittance and
 * beam momentum. Each series sits in its own dataset, and each dataset has its own range axis and
 * renderer colour. Bucket area uses the chart's default axis, bunch length a second axis on the
 * left, and emittance and momentum axes on the right. updateBucketPlot replaces the contents of
 * all four series with new arrays keyed by time.
 */
package gov.velvetro.controls.applications.Booster.BucketCalcs.bucketcalcs;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class BucketPlotPanel extends JPanel {

	private XYSeries bucketAreaSeries;
	private XYSeries bunchLenSeries;
	private XYSeries emittanceSeries;
	private XYSeries momentumSeries;
	private XYPlot xyplot;
	private boolean lock;

	public BucketPlotPanel() {
		super(new BorderLayout());
		initPlot();
	}


	private void initPlot() {
		JFreeChart chart;
		ChartPanel fPlotPanel;

		// The dataset is null here and is supplied through setDataset below. Only the legend is
		// turned on; tooltips and URLs are off.
		chart = ChartFactory.createXYLineChart("Booster RF Bucket Calculations", "Time (millisecs)", "Bucket Area", null, PlotOrientation.VERTICAL, true, false, false);
		chart.setBackgroundPaint(Color.lightGray);

		xyplot = chart.getXYPlot();
		xyplot.setBackgroundPaint(Color.black);

		//No left margin on plots
		ValueAxis valueAxis = xyplot.getDomainAxis();
		valueAxis.setLowerMargin(0.0d);
		valueAxis.setUpperMargin(0.0d);
		// The x axis stops at a fixed 36.5 ms, and the zero margins mean no blank space is padded
		// at either end.
		valueAxis.setUpperBound(36.5);
		valueAxis.setTickLabelsVisible(true);

		//Make data set and series bucket area
		XYSeriesCollection dataset = new XYSeriesCollection();
		xyplot.setDataset(dataset);
		bucketAreaSeries = new XYSeries("Bucket Area");
		dataset.addSeries(bucketAreaSeries);
		// createXYLineChart builds a NumberAxis and an XYLineAndShapeRenderer by default, which is
		// what makes these two casts hold.
		NumberAxis bucketAreaAxis = (NumberAxis)xyplot.getRangeAxis();
		bucketAreaAxis.setUpperBound(1.0);
		XYLineAndShapeRenderer xyitemrenderer = (XYLineAndShapeRenderer)xyplot.getRenderer();
		// Series index 0 is the only series in its dataset.
		xyitemrenderer.setSeriesPaint(0, Color.green);

		//Make data set and series for Bunch Length
		XYSeriesCollection bunchLenDataset = new XYSeriesCollection();
		xyplot.setDataset(1, bunchLenDataset);
		bunchLenSeries = new XYSeries("Bunch Len");
		bunchLenDataset.addSeries(bunchLenSeries);
		NumberAxis bunchLenAxis = new NumberAxis("Bunch Length (nS)");
		bunchLenAxis.setUpperBound(30.0);
		xyplot.setRangeAxis(1, bunchLenAxis);
		xyplot.setRangeAxisLocation(1, AxisLocation.BOTTOM_OR_LEFT);
		// The dataset index and the axis index must match. Without this mapping, dataset 1 would
		// be scaled against the default bucket-area axis.
		xyplot.mapDatasetToRangeAxis(1, new Integer(1));
		StandardXYItemRenderer xyItemRenderer_BL = new StandardXYItemRenderer();
		xyplot.setRenderer(1, xyItemRenderer_BL);
		xyItemRenderer_BL.setSeriesPaint(0, Color.red);

		//Make data set and series for beam emittance
		XYSeriesCollection emittanceDataset = new XYSeriesCollection();
		xyplot.setDataset(2, emittanceDataset);
		emittanceSeries = new XYSeries("Emittance");
		emittanceDataset.addSeries(emittanceSeries);
		NumberAxis emittanceAxis = new NumberAxis("Longitudinal Beam Emittance (eV-S)");
		emittanceAxis.setUpperBound(.30);
		xyplot.setRangeAxis(2, emittanceAxis);
		xyplot.setRangeAxisLocation(2, AxisLocation.BOTTOM_OR_RIGHT);
		xyplot.mapDatasetToRangeAxis(2, new Integer(2));
		StandardXYItemRenderer xyItemRenderer_E = new StandardXYItemRenderer();
		xyplot.setRenderer(2, xyItemRenderer_E);
		xyItemRenderer_E.setSeriesPaint(0, Color.yellow);

		//Make data set and series for beam momentum
		XYSeriesCollection momentumDataset = new XYSeriesCollection();
		xyplot.setDataset(3, momentumDataset);
		momentumSeries = new XYSeries("Momentum");
		momentumDataset.addSeries(momentumSeries);
		NumberAxis momentumAxis = new NumberAxis("Beam Momentum");
		momentumAxis.setUpperBound(140.0);
		xyplot.setRangeAxis(3, momentumAxis);
		xyplot.setRangeAxisLocation(3, AxisLocation.BOTTOM_OR_RIGHT);
		xyplot.mapDatasetToRangeAxis(3, new Integer(3));
		StandardXYItemRenderer xyItemRenderer_BM = new StandardXYItemRenderer();
		xyplot.setRenderer(3, xyItemRenderer_BM);
		xyItemRenderer_BM.setSeriesPaint(0, Color.blue);

		fPlotPanel = new ChartPanel(chart, true);
		fPlotPanel.setDoubleBuffered(true);
		add(fPlotPanel);

		// The lock flag makes an update that arrives while another one is filling the series
		// return at once. Its data is dropped, not queued.
		lock = false;
	}


	public void updateBucketPlot(double[] time, double[] bucketArea, double[] bunchLen, double[] emit, double[] mom) {

		if (lock == true) return;
		lock = true;
		int i;

		// The series are emptied first so the plot shows only the latest arrays. XYSeries keeps
		// points sorted by x and, by default, accepts duplicate times.
		bucketAreaSeries.clear();
		bunchLenSeries.clear();
		emittanceSeries.clear();
		momentumSeries.clear();

		// The time array sets the length of this loop. Each of the other four arrays must be at
		// least as long as time, or indexing will fail partway through the fill.
		for (i = 0; i < time.length; ++i) {
			double t = time[i];
			bucketAreaSeries.add(t, bucketArea[i]);
			bunchLenSeries.add(t, bunchLen[i]);
			emittanceSeries.add(t, emit[i]);
			momentumSeries.add(t, mom[i]);
		}
		lock = false;
		return;
	}
}
